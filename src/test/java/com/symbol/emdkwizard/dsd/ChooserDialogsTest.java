/*
 * Drives the chooser dialogs that a parameter form's "..." buttons and its ActivitySelection
 * button open, then checks the form's value fields and the XML that XmlUi writes. Each test builds
 * a form through FormTest.form, clicks a button, and waits for the dialog by its title. It then
 * fills the dialog's text fields by position and presses OK or Cancel. The choose helper bundles
 * that whole sequence and reads back the row's value field, so most checks are one call per
 * dialog.
 */
package com.symbol.emdkwizard.dsd;

import static com.symbol.emdkwizard.Swing.await;
import static com.symbol.emdkwizard.Swing.click;
import static com.symbol.emdkwizard.Swing.find;
import static com.symbol.emdkwizard.Swing.onEdt;
import static com.symbol.emdkwizard.dsd.FormTest.form;
import static com.symbol.emdkwizard.dsd.Forms.part;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChooserDialogsTest {
	static JDialog dialog(String title) throws Exception {
		return await(JDialog.class, d -> title.equals(d.getTitle()));
	}

	/** The n-th text field of the dialog. */
	static JTextField field(Container c, int n) {
		// The one-element array lets the lambda count down. The predicate is true only on the call
		// where the counter is still 0, so n = 0 matches the first field tested and n = 2 matches
		// the third.
		int[] left = {n};
		return find(c, JTextField.class, f -> left[0]-- == 0);
	}

	static void type(JTextField field, String text) throws Exception {
		// The body returns null because onEdt is given a value-returning lambda here, as its other
		// uses that read values show.
		onEdt(() -> { field.setText(text); return null; });
	}

	/** Presses "..." of a row, answers its dialog, and returns the row's value field. */
	static String choose(JPanel form, String prompt, String title, String button, String... fields) throws Exception {
		click((Container) Forms.row(form, prompt), "...");
		JDialog d = dialog(title);
		// A null entry leaves that dialog field as it was, so a later field can be set without
		// touching an earlier one.
		for (int i = 0; i < fields.length; i++)
			if (fields[i] != null)
				type(field(d, i), fields[i]);
		click(d, button);
		// Child 0 of the row panel holds the value text, and child 1 is the "..." button, as
		// FormTest checks.
		return onEdt(() -> ((JTextField) part(form, prompt, 0)).getText());
	}

	@Test
	void uriAndNameChoosersBuildValuesAndCancelKeepsThem() throws Exception {
		XmlUi ui = new XmlUi();
		JPanel form = form(ui, "Resources.dsd", null);

		assertEquals("http://example.test/files/app.bin", choose(form, "Source URI:", "URI Parts Selector", "OK", "example.test", "/files", "app.bin"));
		// Cancel drops the host "other.test" that was typed, so the earlier value stays.
		assertEquals("http://example.test/files/app.bin", choose(form, "Source URI:", "URI Parts Selector", "Cancel", "other.test"));

		assertEquals("http://localhost/staging/pkg.bin", choose(form, "Staging URI:", "Staging Server URI Selector", "OK", "pkg.bin"));
		assertEquals("http://localhost/staging/pkg.bin", choose(form, "Staging URI:", "Staging Server URI Selector", "Cancel", "other.bin"));

		// With the combo left as it is, the typed "agent" comes back with a "com.symbol.staging."
		// prefix.
		assertEquals("com.symbol.staging.agent", choose(form, "Account:", "Name Selector", "OK", "agent"));
		click((Container) Forms.row(form, "Account:"), "...");
		JDialog names = dialog("Name Selector");
		// Choosing combo entry 0 makes the typed name stand alone, so "plain.name" is stored
		// without a prefix.
		onEdt(() -> { find(names, JComboBox.class, c -> true).setSelectedIndex(0); return null; });
		type(field(names, 0), "plain.name");
		click(names, "OK");
		assertEquals("plain.name", onEdt(() -> ((JTextField) part(form, "Account:", 0)).getText()));
		assertEquals("plain.name", choose(form, "Account:", "Name Selector", "Cancel", "dropped"));

		// The XML must hold the last OK value of each parm, and never a value typed before Cancel.
		String xml = ui.getXml(true);
		assertTrue(xml.contains("<parm name=\"Source\" value=\"http://example.test/files/app.bin\"/>"), xml);
		assertTrue(xml.contains("<parm name=\"Staging\" value=\"http://localhost/staging/pkg.bin\"/>"), xml);
		assertTrue(xml.contains("<parm name=\"Account\" value=\"plain.name\"/>"), xml);
	}

	/**
	 * Preloads a Source parm, so the URI dialog opens already split into that URI's parts.
	 */
	static JPanel sourceForm(String uri) {
		return form(new XmlUi(), "Resources.dsd", "<characteristic type=\"Resources\" version=\"1.0\"><parm name=\"Source\" value=\"" + uri + "\"/></characteristic>");
	}

	@Test
	void uriPartsKeepPortQueryAndRootFileAndAnUnreadableUriOpensOnTheDefault() throws Exception {
		// Pressing OK without typing anything must rebuild the same URI, so the port 8080, the
		// query ?x=1 and a file at the root all survive the split and the rejoin.
		assertEquals("http://example.test:8080/app.bin?x=1", choose(sourceForm("http://example.test:8080/app.bin?x=1"), "Source URI:", "URI Parts Selector", "OK"));

		// The space in "my file.bin" makes the URI unreadable, so the dialog opens on its default
		// host "localhost" instead.
		click((Container) Forms.row(sourceForm("http://example.test/my file.bin"), "Source URI:"), "...");
		JDialog d = dialog("URI Parts Selector");
		assertEquals("localhost", field(d, 0).getText());
		click(d, "Cancel");
	}

	@Test
	void fileChooserKeepsTheFileInBase64AndShowsItsSize(@TempDir Path dir) throws Exception {
		// The 0 byte checks that binary content survives, and the five bytes give the label "5
		// Bytes".
		Path file = Files.write(dir.resolve("data.bin"), new byte[] {1, 2, 3, 0, 5});
		XmlUi ui = new XmlUi();
		JPanel form = form(ui, "Resources.dsd", null);

		click((Container) Forms.row(form, "Package file:"), "...");
		// Answers the JFileChooser that the "..." button opened.
		DsdWindowTest.choose(file);
		assertEquals("5 Bytes", ((JLabel) part(form, "Package file:", 0)).getText());

		String xml = ui.getXml(true);
		assertTrue(xml.contains("<parm name=\"Package\" value=\"" + Base64.getEncoder().encodeToString(new byte[] {1, 2, 3, 0, 5}) + "\"/>"), xml);
		// A fresh XmlUi shows the size again from the Base64 value alone, without reading the
		// file.
		JPanel again = form(new XmlUi(), "Resources.dsd", xml);
		assertEquals("5 Bytes", ((JLabel) part(again, "Package file:", 0)).getText());
	}

	@Test
	void activitySelectionEditsApplicationsAndTheirActivities() throws Exception {
		XmlUi ui = new XmlUi();
		JPanel form = form(ui, "ActivitySelection.dsd", null);

		click(form, "ActivitySelection");
		JDialog d = dialog("Activity Selection");
		// For each package, Create and Apply with index 0 edit the application (field 0). Apply
		// with index 1 then adds the activity app + ".Main" (field 1).
		for (String app : new String[] {"com.one", "com.two", "com.three"}) {
			click(d, "Create", 0);
			type(field(d, 0), app);
			click(d, "Apply", 0);
			type(field(d, 1), app + ".Main");
			click(d, "Apply", 1);
		}
		JList<?> apps = find(d, JList.class, l -> true);
		// Renames com.one to com.first, which keeps its activity com.one.Main. It then deletes
		// com.two at index 1, leaving com.first followed by com.three.
		onEdt(() -> { apps.setSelectedIndex(0); return null; });
		type(field(d, 0), "com.first");
		click(d, "Apply", 0);
		onEdt(() -> { apps.setSelectedIndex(1); return null; });
		click(d, "Delete", 0);
		click(d, "Ok");

		String xml = ui.getXml(true);
		// All whitespace is removed so the check ignores the indentation in the written XML.
		assertTrue(xml.replaceAll("\\s", "").contains("<characteristictype=\"Application\"><parmname=\"package\"value=\"com.first\"/>"
				+ "<characteristictype=\"Activities\"><parmname=\"activity\"value=\"com.one.Main\"/></characteristic></characteristic>"
				+ "<characteristictype=\"Application\"><parmname=\"package\"value=\"com.three\"/>"), xml);

		XmlUi reopened = new XmlUi();
		JPanel again = form(reopened, "ActivitySelection.dsd", xml);
		click(again, "ActivitySelection");
		JDialog shown = dialog("Activity Selection");
		JList<?> shownApps = find(shown, JList.class, l -> true);
		assertEquals(2, shownApps.getModel().getSize());
		assertEquals("com.three", shownApps.getModel().getElementAt(1));
		click(shown, "Cancel");
		// Cancel on the reopened dialog must leave the loaded XML unchanged.
		assertEquals(xml, reopened.getXml(true));
	}
}
