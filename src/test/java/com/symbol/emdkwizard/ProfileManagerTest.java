/*
 * Drives ProfileManager through its buttons over a project mapped to a temporary folder, with
 * FrameworkUtil answering a bundle of version 1.2.3. When a click opens a modal dialog it blocks
 * the test thread, so a Swing.Answers script, written in the same order as the clicks, fills in
 * and closes the name dialogs, message boxes and editors. The tests then check the list model and
 * the saved assets/EMDKConfig.xml, or check that a failed write leaves the old file as it was.
 */
package com.symbol.emdkwizard;

import static com.symbol.emdkwizard.Swing.await;
import static com.symbol.emdkwizard.Swing.button;
import static com.symbol.emdkwizard.Swing.click;
import static com.symbol.emdkwizard.Swing.find;
import static com.symbol.emdkwizard.Swing.message;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

class ProfileManagerTest {
	/** Types text into the showing name dialog and presses its first button. */
	static void answer(String title, String text, String buttonText) throws Exception {
		ConfirmationDialog d = await(ConfirmationDialog.class, w -> title.equals(w.getTitle()));
		// A null text leaves the field as the dialog filled it, as with the name the Copy dialog
		// proposes.
		if (text != null)
			Swing.onEdt(() -> { find(d, JTextField.class, f -> true).setText(text); return null; });
		click(d, buttonText);
	}

	static String fieldText(String title) throws Exception {
		// Reads the field without closing the dialog, so a later answer can still press its
		// button.
		ConfirmationDialog d = await(ConfirmationDialog.class, w -> title.equals(w.getTitle()));
		return find(d, JTextField.class, f -> true).getText();
	}

	/** Answers FrameworkUtil.getBundle with a bundle of version 1.2.3 until closed. */
	static MockedStatic<FrameworkUtil> bundle() {
		Bundle bundle = mock(Bundle.class);
		when(bundle.getVersion()).thenReturn(new Version("1.2.3"));
		MockedStatic<FrameworkUtil> framework = mockStatic(FrameworkUtil.class);
		// Every class passed to getBundle gets this bundle; the caller must close the returned
		// mock to end the stubbing.
		framework.when(() -> FrameworkUtil.getBundle(any(Class.class))).thenReturn(bundle);
		return framework;
	}

	@Test
	void createRenameCopyDeleteKeepTheFileInStepWithTheList(@TempDir Path dir) throws Exception {
		try (MockedStatic<FrameworkUtil> framework = bundle()) {
			ProfileManager manager = new ProfileManager(null, Projects.project(dir));

			Swing.Answers answers = new Swing.Answers(() -> {
				// A blank name is refused with a message and the Create dialog shows again, so the
				// first click covers both tries; the editor's Cancel still keeps profile A.
				answer("Create a new Profile", "  ", "Create");
				message("Profile name is invalid!");
				answer("Create a new Profile", "A", "Create");
				click(await(ProfileEditor.class, e -> true), "Cancel");
				// The second Create finds A already present and is cancelled; Rename turns A into
				// B, and Copy proposes Copy of B.
				answer("Create a new Profile", "A", "Create");
				message("Profile name already exist!");
				answer("Create a new Profile", null, "Cancel");
				answer("Rename a Profile", "B", "Rename");
				assertEquals("Copy of B", fieldText("Copy a profile"));
				answer("Copy a profile", null, "Copy");
				// C is created, left with Cancel and then deleted, so it never reaches the file.
				answer("Create a new Profile", "C", "Create");
				click(await(ProfileEditor.class, e -> true), "Cancel");
				answer("Delete a Profile", null, "Delete");
				return null;
			});
			button(manager, "Create").doClick();
			button(manager, "Create").doClick();
			button(manager, "Rename").doClick();
			button(manager, "Copy").doClick();
			button(manager, "Create").doClick();
			button(manager, "Delete").doClick();
			answers.finish();

			List<String> shown = Collections.list(manager.listModel.elements());
			// The list shows the copy first, while the file holds B's Profile before the copy's,
			// each with ProfileName and a date-and-time ModifiedDate; created_wizard_version
			// carries the mocked bundle version.
			assertEquals(List.of("Copy of B", "B"), shown);
			String xml = Files.readString(dir.resolve("assets/EMDKConfig.xml"));
			assertTrue(xml.contains("<parm name=\"created_wizard_version\" value=\"1.2.3\"/>"), xml);
			assertTrue(xml.matches("(?s).*<characteristic type=\"Profile\">\\s*<parm name=\"ProfileName\" value=\"B\"/>\\s*"
					+ "<parm name=\"ModifiedDate\" value=\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"/>\\s*</characteristic>"
					+ "\\s*<characteristic type=\"Profile\">\\s*<parm name=\"ProfileName\" value=\"Copy of B\"/>.*"), xml);
			assertFalse(xml.contains("\"A\"") || xml.contains("\"C\""), xml);

			button(manager, "Close").doClick();
			// Close leaves the manager window no longer displayable.
			assertFalse(manager.isDisplayable());
		}
	}

	@Test
	void aFailedWriteKeepsTheStoredProfiles(@TempDir Path dir) throws Exception {
		Path config = Files.createDirectories(dir.resolve("assets")).resolve("EMDKConfig.xml");
		Files.writeString(config, String.format(ProfileEditorTest.CONFIG, ""));
		IProject project = Projects.project(dir);
		IFile file = Projects.file(config);
		CoreException full = new CoreException(new Status(IStatus.ERROR, "test", "disk full"));
		// Creating and rewriting the file both throw, so every save fails.
		doThrow(full).when(file).create(any(InputStream.class), anyBoolean(), any());
		doThrow(full).when(file).setContents(any(InputStream.class), anyBoolean(), anyBoolean(), any());
		// Replaces the stub from Projects.project, so every path the project asks for maps to this
		// failing file.
		when(project.getFile(any(String.class))).thenReturn(file);
		try (MockedStatic<FrameworkUtil> framework = bundle()) {
			ProfileManager manager = new ProfileManager(null, project);
			Swing.Answers answers = new Swing.Answers(() -> {
				answer("Create a new Profile", "B", "Create");
				ProfileEditor editor = await(ProfileEditor.class, e -> true);
				click(editor, "Apply");
				click(editor, "Cancel");
				return null;
			});
			button(manager, "Create").doClick();
			answers.finish();
		}
		// The file still holds profile P after the failed Apply, so B was never written over it.
		assertTrue(Files.readString(config).contains("<parm name=\"ProfileName\" value=\"P\"/>"));
	}
}
