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
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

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
		if (text != null)
			Swing.onEdt(() -> { find(d, JTextField.class, f -> true).setText(text); return null; });
		click(d, buttonText);
	}

	static String fieldText(String title) throws Exception {
		ConfirmationDialog d = await(ConfirmationDialog.class, w -> title.equals(w.getTitle()));
		return find(d, JTextField.class, f -> true).getText();
	}

	@Test
	void createRenameCopyDeleteKeepTheFileInStepWithTheList(@TempDir Path dir) throws Exception {
		Bundle bundle = mock(Bundle.class);
		when(bundle.getVersion()).thenReturn(new Version("1.2.3"));
		try (MockedStatic<FrameworkUtil> framework = mockStatic(FrameworkUtil.class)) {
			framework.when(() -> FrameworkUtil.getBundle(any(Class.class))).thenReturn(bundle);
			ProfileManager manager = new ProfileManager(null, Projects.project(dir));

			Swing.Answers answers = new Swing.Answers(() -> {
				answer("Create a new Profile", "  ", "Create");
				message("Profile name is invalid!");
				answer("Create a new Profile", "A", "Create");
				click(await(ProfileEditor.class, e -> true), "Cancel");
				answer("Create a new Profile", "A", "Create");
				message("Profile name already exist!");
				answer("Create a new Profile", null, "Cancel");
				answer("Rename a Profile", "B", "Rename");
				assertEquals("Copy of B", fieldText("Copy a profile"));
				answer("Copy a profile", null, "Copy");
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
			assertEquals(List.of("Copy of B", "B"), shown);
			String xml = Files.readString(dir.resolve("assets/EMDKConfig.xml"));
			assertTrue(xml.contains("<parm name=\"created_wizard_version\" value=\"1.2.3\"/>"), xml);
			assertTrue(xml.matches("(?s).*<characteristic type=\"Profile\">\\s*<parm name=\"ProfileName\" value=\"B\"/>\\s*"
					+ "<parm name=\"ModifiedDate\" value=\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"/>\\s*</characteristic>"
					+ "\\s*<characteristic type=\"Profile\">\\s*<parm name=\"ProfileName\" value=\"Copy of B\"/>.*"), xml);
			assertFalse(xml.contains("\"A\"") || xml.contains("\"C\""), xml);

			button(manager, "Close").doClick();
			assertFalse(manager.isDisplayable());
		}
	}
}
