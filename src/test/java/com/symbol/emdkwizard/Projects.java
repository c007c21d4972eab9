/*
 * Backs Mockito mocks of IProject, IFolder and IFile with a real folder, so the dialogs' workspace
 * calls read and write files under it. Each answer is computed at call time, so exists reflects
 * the disk as it is at that moment.
 */
package com.symbol.emdkwizard;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/** An IProject over a folder, with the folder and file calls that the profile dialogs make. */
public class Projects {
	public static IProject project(Path dir) throws Exception {
		IProject project = mock(IProject.class);
		// Paths are resolved against dir, and each call returns a new mock over the resolved path.
		when(project.getFolder(any(String.class))).thenAnswer(call -> folder(dir.resolve(rel(call.getArgument(0)))));
		when(project.getFile(any(String.class))).thenAnswer(call -> file(dir.resolve(rel(call.getArgument(0)))));
		return project;
	}

	static String rel(String path) {
		// The leading slash is dropped because Path.resolve given an absolute path would ignore
		// dir.
		return path.replaceFirst("^/", "");
	}

	static IFolder folder(Path dir) throws Exception {
		IFolder folder = mock(IFolder.class);
		when(folder.exists()).thenAnswer(c -> Files.isDirectory(dir));
		// create also makes any missing parent folders.
		doAnswer(c -> Files.createDirectories(dir)).when(folder).create(anyInt(), anyBoolean(), any());
		return folder;
	}

	static IFile file(Path file) throws Exception {
		IFile ifile = mock(IFile.class);
		when(ifile.exists()).thenAnswer(c -> Files.exists(file));
		when(ifile.getRawLocation()).thenReturn(new org.eclipse.core.runtime.Path(file.toString()));
		doAnswer(c -> Files.deleteIfExists(file)).when(ifile).delete(anyBoolean(), any());
		// create copies without replacing, so it fails when the file exists, while setContents
		// overwrites.
		doAnswer(c -> Files.copy((InputStream) c.getArgument(0), file)).when(ifile).create(any(InputStream.class), anyBoolean(), any());
		doAnswer(c -> Files.copy((InputStream) c.getArgument(0), file, StandardCopyOption.REPLACE_EXISTING)).when(ifile)
				.setContents(any(InputStream.class), anyBoolean(), anyBoolean(), any());
		return ifile;
	}
}
