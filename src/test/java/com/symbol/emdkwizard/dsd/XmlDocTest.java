/*
 * Checks the XML that XmlUi writes and that Dsd reads. Text typed into a form is escaped exactly
 * once, and a parm marked Dynamic is written as a parm-query and comes back selected after a
 * reload. A bare characteristic loads without a wrapper document, and a parm-query on a parm that
 * is not dynamic raises XmlDocLoadException.
 */
package com.symbol.emdkwizard.dsd;

import static com.symbol.emdkwizard.dsd.Forms.DSD_ROOT;
import static com.symbol.emdkwizard.dsd.Forms.part;
import static com.symbol.emdkwizard.dsd.Forms.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class XmlDocTest {
	/**
	 * Holds &, <, a double quote and a single quote, and each must be written as one entity.
	 */
	static final String TYPED = "a&b<c \"d\" 'e'";

	@Test
	void formTextIsEscapedOnceAndDynamicParmsRoundTrip() {
		XmlUi ui = new XmlUi();
		ui.loadDsd(DSD_ROOT + "Basics.dsd");
		JPanel form = new JPanel();
		ui.displayXmlUi(form, new JLabel());
		((JTextField) row(form, "Label:")).setText(TYPED);
		((JCheckBox) part(form, "Note:", 1)).setSelected(true);

		String xml = ui.getXml(true);

		assertFalse(ui.getValidationFailureStatus());
		// Output is wrapped in wap-provisioningdoc, with the characteristic on its own line.
		assertTrue(xml.startsWith("<wap-provisioningdoc>\n<characteristic type=\"Basics\" version=\"1.0\">\n"), xml);
		assertTrue(xml.contains("<parm name=\"Label\" value=\"a&amp;b&lt;c &quot;d&quot; &apos;e&apos;\"/>"), xml);
		assertTrue(xml.contains("<parm-query name=\"Note\"/>"), xml);

		XmlUi reopened = new XmlUi();
		reopened.loadDsd(DSD_ROOT + "Basics.dsd");
		reopened.loadXml(xml);
		JPanel again = new JPanel();
		reopened.displayXmlUi(again, new JLabel());

		assertEquals(TYPED, ((JTextField) row(again, "Label:")).getText());
		assertTrue(((JCheckBox) part(again, "Note:", 1)).isSelected());
		// Identical output after the reload shows that reloaded text is not escaped a second time.
		assertEquals(xml, reopened.getXml(true));
	}

	@Test
	void bareCharacteristicLoadsAndOnlyDynamicParmsMayBeQueried() throws Exception {
		Dsd dsd = new Dsd(DSD_ROOT + "Basics.dsd");
		// There is no wrapper document, and the comment inside the characteristic is skipped.
		dsd.fromXml("<characteristic type=\"Basics\" version=\"1.0\"><!-- c --><parm name=\"Count\" value=\"7\"/></characteristic>");
		assertEquals("7", dsd.findParm("Count").getValue());
		assertFalse(dsd.findParm("Note").wasDynamicSelected());

		XmlDocLoadException e = assertThrows(XmlDocLoadException.class, () -> dsd.fromXml(
				"<characteristic type=\"Basics\" version=\"1.0\"><parm-query name=\"Count\"/></characteristic>"));
		assertTrue(e.getMessage().contains("is not allowed to be dynamic"), e.getMessage());
	}
}
