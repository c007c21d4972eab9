/*
 * Builds parameter forms from the sample DSDs and checks several things: which widget each parm
 * gets, the effect of presentif on visibility, list values round-tripping through XML, and
 * DsdParm's datatype checks. The form helper, also used by ChooserDialogsTest, loads the DSD and
 * then any XML, and lays the widgets out in a new panel. Forms.row and Forms.part read that panel.
 */
package com.symbol.emdkwizard.dsd;

import static com.symbol.emdkwizard.dsd.Forms.DSD_ROOT;
import static com.symbol.emdkwizard.dsd.Forms.part;
import static com.symbol.emdkwizard.dsd.Forms.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class FormTest {
	static JPanel form(XmlUi ui, String dsd, String xml) {
		ui.loadDsd(DSD_ROOT + dsd);
		// A null xml leaves the DSD defaults in place, such as Count's 10.
		if (xml != null)
			ui.loadXml(xml);
		JPanel form = new JPanel();
		ui.displayXmlUi(form, new JLabel());
		return form;
	}

	@Test
	void everyWidgetKindShowsForItsParm() {
		JPanel basics = form(new XmlUi(), "Basics.dsd", null);
		// assertEquals on the exact class keeps a password field, which is a JTextField subclass,
		// from passing for Label.
		assertEquals(JTextField.class, row(basics, "Label:").getClass());
		assertInstanceOf(JPasswordField.class, row(basics, "Secret:"));
		// The Note row is a panel whose child 1 is the "Dynamic" checkbox.
		assertEquals("Dynamic", ((JCheckBox) part(basics, "Note:", 1)).getText());
		assertEquals("10", ((JTextField) row(basics, "Count:")).getText());

		JPanel options = form(new XmlUi(), "Options.dsd", null);
		assertInstanceOf(JComboBox.class, row(options, "Mode:"));
		assertInstanceOf(JComboBox.class, part(options, "Speed:", 1));
		assertInstanceOf(JRadioButton.class, part(options, "Channel:", 0));
		assertInstanceOf(JCheckBox.class, row(options, "Enabled:"));

		JPanel resources = form(new XmlUi(), "Resources.dsd", null);
		for (String prompt : List.of("Package file:", "Source URI:", "Staging URI:", "Account:"))
			assertEquals("...", ((JButton) part(resources, prompt, 1)).getText(), prompt);
		assertEquals("No File", ((JLabel) part(resources, "Package file:", 0)).getText());

		JPanel activities = form(new XmlUi(), "ActivitySelection.dsd", null);
		assertEquals("ActivitySelection", ((JButton) row(activities, "Activities:")).getText());
	}

	@Test
	void presentifShowsTheLevelOnlyInManualMode() {
		XmlUi ui = new XmlUi();
		JPanel options = form(ui, "Options.dsd", null);
		// Level is hidden while Mode is not Manual, so row finds no label for it and returns null.
		assertNull(row(options, "Level:"));

		((JComboBox<?>) row(options, "Mode:")).setSelectedItem("Manual");
		assertEquals("5", ((JTextField) row(options, "Level:")).getText());
		// Showing Level adds its default 5 to the XML, and hiding it removes the parm from the XML
		// again.
		assertTrue(ui.getXml(true).contains("<parm name=\"Level\" value=\"5\"/>"));

		((JComboBox<?>) row(options, "Mode:")).setSelectedItem("Off");
		assertNull(row(options, "Level:"));
		assertFalse(ui.getXml(true).contains("Level"));
	}

	@Test
	void presentifTermsChainLeftToRightAndCompareQuotedText() throws Exception {
		Dsd dsd = new Dsd(DSD_ROOT + "Options.dsd");
		dsd.findParm("Mode").setText("1");
		// With Mode set to 1, the chain evaluates to (false and false) or true, which is true.
		assertTrue(new DsdExpression("[Mode]==0 and [Mode]==0 or [Mode]==1", dsd).eval());
		// Quoted text on the left is compared with Mode's display text, "Manual" for value 1.
		assertTrue(new DsdExpression("'Manual'==[Mode.text]", dsd).eval());
	}

	@Test
	void listWidgetsShowTheirSavedValueAgain() {
		XmlUi ui = new XmlUi();
		JPanel options = form(ui, "Options.dsd", null);
		((JComboBox<?>) part(options, "Speed:", 1)).setSelectedItem("Fast");
		((JRadioButton) part(options, "Channel:", 1)).doClick();
		((JCheckBox) row(options, "Enabled:")).doClick();
		String xml = ui.getXml(true);
		// The XML stores the value of the chosen entry, 3 for "Fast", and not its label.
		assertTrue(xml.contains("<parm name=\"Speed\" value=\"3\"/>"), xml);

		XmlUi reopened = new XmlUi();
		JPanel again = form(reopened, "Options.dsd", xml);
		assertEquals("Fast", ((JComboBox<?>) part(again, "Speed:", 1)).getSelectedItem());
		assertTrue(((JRadioButton) part(again, "Channel:", 1)).isSelected());
		assertTrue(((JCheckBox) row(again, "Enabled:")).isSelected());
		// The reopened form writes XML identical to the first.
		assertEquals(xml, reopened.getXml(true));
	}

	@Test
	void valuesMustKeepTheirDatatypeRules() throws Exception {
		Dsd dsd = new Dsd(DSD_ROOT + "Basics.dsd");
		// Rows come in pairs, each named by the first row of the pair. The first row lists values
		// that must pass and the next row values that must fail. For example, Count accepts 1 and
		// 1000 but rejects 0 and 1001, and Label takes 40 characters but not 41.
		String[][] cases = {
				{"Count", "1", "1000"}, {"Count", "0", "1001", "ten"},
				{"Address", "10.0.0.255"}, {"Address", "10.0.0", "10.0.0.256", "a.b.c.d"},
				{"Day", "2024-02-29"}, {"Day", "31/01/2024", "2024"},
				{"Hour", "23:59:00"}, {"Hour", "8:30", "noon"},
				{"Serial", "ZX-009"}, {"Serial", "zx-009", "ZX-09", "ZX_009"},
				{"Label", "forty characters fit here 0123456789012"}, {"Label", "forty-one characters do not fit 123456789"}};
		for (int i = 0; i < cases.length; i += 2) {
			DsdParm parm = dsd.findParm(cases[i][0]);
			for (int j = 1; j < cases[i].length; j++)
				assertTrue(parm.isValueValid(cases[i][j]), cases[i][0] + " " + cases[i][j]);
			for (int j = 1; j < cases[i + 1].length; j++)
				assertFalse(parm.isValueValid(cases[i + 1][j]), cases[i][0] + " " + cases[i + 1][j]);
		}
	}
}
