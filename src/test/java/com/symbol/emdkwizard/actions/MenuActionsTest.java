/*
 * Runs the About, Profile and Import menu actions against mocked workbench, workspace and OSGi
 * calls, with registry values supplied as lines written to the file named by the EMDK_REGISTRY
 * environment variable. SWT message boxes and the Swing dialog wrapper are captured with
 * mockConstruction, so the tests check what was built and opened and no window is shown. The
 * import test lays out sample projects on disk under the PUBLIC folder and backs each IProject
 * mock with sets of existing and open names, so two runs can be compared.
 */
package com.symbol.emdkwizard.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

import com.symbol.emdkwizard.SwtToAwtDialog;

class MenuActionsTest {
	/**
	 * Registry key whose values the tests supply.
	 */
	static final String KEY = "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\EMDK for Android";

	static void registry(String lines) throws Exception {
		// Each line is key|value name|type|data; the variable must be set, because new File with a
		// null name throws.
		Files.write(new File(System.getenv("EMDK_REGISTRY")).toPath(), lines.getBytes());
	}

	@Test
	void aboutShowsTheKitNameAndBundleVersion() throws Exception {
		// Expected message: the DisplayName data, then Profile Manager v with the bundle version,
		// then a blank line and a fixed notice.
		registry(KEY + "|DisplayName|REG_SZ|Sample Kit 3.1\n");
		Bundle bundle = mock(Bundle.class);
		when(bundle.getVersion()).thenReturn(new Version("2.4.6"));
		AboutMenuAction about = new AboutMenuAction();
		about.init(mock(IWorkbenchWindow.class));
		try (MockedStatic<FrameworkUtil> framework = mockStatic(FrameworkUtil.class);
				MockedConstruction<MessageBox> boxes = mockConstruction(MessageBox.class)) {
			framework.when(() -> FrameworkUtil.getBundle(AboutMenuAction.class)).thenReturn(bundle);
			about.run(null);

			MessageBox box = boxes.constructed().get(0);
			verify(box).setText("EMDK Profile Manager");
			verify(box).setMessage("Sample Kit 3.1\nProfile Manager v2.4.6\n\n© 2014 Sample Devices Ltd. All rights reserved.");
			verify(box).open();
		}
	}

	@Test
	void profileManagerNeedsAnOpenSelectedProject() {
		// Deep stubs let the test stub window.getSelectionService().getSelection() through the
		// whole chain.
		IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IProject project = mock(IProject.class);
		IResource resource = mock(IResource.class);
		when(resource.getProject()).thenReturn(project);
		IAdaptable element = mock(IAdaptable.class);
		when(element.getAdapter(IResource.class)).thenReturn(resource);
		ProfileMenuAction action = new ProfileMenuAction();
		action.init(window);
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class);
				MockedConstruction<MessageBox> boxes = mockConstruction(MessageBox.class);
				MockedConstruction<SwtToAwtDialog> dialogs = mockConstruction(SwtToAwtDialog.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);

			// Three runs: an empty selection, a resource whose project is not open (a mock's
			// isOpen is false by default), then an open one; each of the first two builds a
			// message box, and only the last builds and opens the dialog.
			when(window.getSelectionService().getSelection()).thenReturn(StructuredSelection.EMPTY);
			action.run(null);
			when(window.getSelectionService().getSelection()).thenReturn(new StructuredSelection(element));
			action.run(null);
			when(project.isOpen()).thenReturn(true);
			action.run(null);

			assertEquals(2, boxes.constructed().size());
			verify(boxes.constructed().get(1)).setMessage("Please select a project to generate the profile");
			assertEquals(1, dialogs.constructed().size());
			verify(dialogs.constructed().get(0)).open();
		}
	}

	@Test
	void importAddsEverySampleOnceAndReopensClosedOnes() throws Exception {
		registry(KEY + "|VersionMajor|REG_DWORD|3\n" + KEY + "|VersionMinor|REG_DWORD|1\n");
		// VersionMajor 3 and VersionMinor 1 pick the v3.1 samples folder.
		Path samples = Path.of(System.getenv("PUBLIC") + "\\EMDK for Android\\v3.1\\Samples");
		for (String name : List.of("one/.project", "group/two/.project")) {
			Files.createDirectories(samples.resolve(name).getParent());
			// Each .project file holds its own relative path, which the mocked
			// loadProjectDescription returns as the project name, so the two names differ.
			Files.write(samples.resolve(name), name.getBytes());
		}
		Set<String> existing = new HashSet<>();
		Set<String> open = new HashSet<>();
		Map<String, IProject> projects = new HashMap<>();
		IWorkspace workspace = mock(IWorkspace.class, RETURNS_DEEP_STUBS);
		when(workspace.loadProjectDescription(any(IPath.class))).thenAnswer(call -> {
			IProjectDescription description = mock(IProjectDescription.class);
			String file = ((IPath) call.getArgument(0)).toOSString();
			when(description.getName()).thenReturn(new String(Files.readAllBytes(Path.of(file))));
			return description;
		});
		// computeIfAbsent hands back the same mock for a name on every run, so verify can count
		// calls across both runs.
		when(workspace.getRoot().getProject(anyString())).thenAnswer(call -> projects.computeIfAbsent(call.getArgument(0), name -> {
			IProject project = mock(IProject.class);
			when(project.exists()).thenAnswer(c -> existing.contains(name));
			when(project.isOpen()).thenAnswer(c -> open.contains(name));
			// The try is needed because create and open declare CoreException, which the
			// computeIfAbsent lambda can't throw.
			try {
				doAnswer(c -> existing.add(name)).when(project).create(any(IProjectDescription.class), any());
				doAnswer(c -> open.add(name)).when(project).open(any());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return project;
		}));
		try (MockedStatic<ResourcesPlugin> resources = mockStatic(ResourcesPlugin.class)) {
			resources.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);
			ImportMenuAction action = new ImportMenuAction();

			action.run(null);
			assertEquals(Set.of("one/.project", "group/two/.project"), open);
			// Closing one project between runs checks that the second run reopens it without
			// creating it again.
			open.remove("one/.project");
			action.run(null);

			assertEquals(Set.of("one/.project", "group/two/.project"), existing);
			assertEquals(Set.of("one/.project", "group/two/.project"), open);
			verify(projects.get("one/.project"), times(1)).create(any(IProjectDescription.class), any());
			// one was opened by each run and two only by the first, since two was still open for
			// the second.
			verify(projects.get("one/.project"), times(2)).open(any());
			verify(projects.get("group/two/.project"), times(1)).open(any());
		}
		// No run deletes projects from the workspace.
		verify(workspace, never()).delete(any(IResource[].class), any(Boolean.class), any());
	}
}
