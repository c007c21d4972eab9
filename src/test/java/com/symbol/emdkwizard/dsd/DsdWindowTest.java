/*
 * Exercises the standalone window that XmlUi.start opens. The test picks a DSD in a file chooser,
 * types values, saves and reloads them as XML and HEX, resets, exports RTF, switches to another
 * DSD and quits. The other tests check that Dsd refuses HEX or XML that names a DSD of another
 * type, and that a hex value of the wrong size is rejected. The helpers find the window by its
 * title and a text field by its prompt, and they answer whichever file chooser is showing. press
 * clicks a button and then answers the chooser it opens.
 */
package com.symbol.emdkwizard.dsd;

import static com.symbol.emdkwizard.Swing.await;
import static com.symbol.emdkwizard.Swing.click;
import static com.symbol.emdkwizard.Swing.find;
import static com.symbol.emdkwizard.Swing.message;
import static com.symbol.emdkwizard.Swing.onEdt;
import static com.symbol.emdkwizard.dsd.Forms.DSD_ROOT;
import static com.symbol.emdkwizard.dsd.Forms.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.zip.CRC32;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DsdWindowTest {
	/** Answers the showing file chooser with that file, or cancels it for null. */
	static void choose(Path file) throws Exception {
		// Waits for a dialog that contains a JFileChooser, then takes that chooser out of it.
		JFileChooser chooser = find(await(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null), JFileChooser.class, c -> true);
		onEdt(() -> {
			if (file == null)
				chooser.cancelSelection();
			else {
				chooser.setSelectedFile(file.toFile());
				chooser.approveSelection();
			}
			return null;
		});
		onEdt(() -> null);
	}

	static JFrame window(String type) throws Exception {
		return await(JFrame.class, f -> f.getTitle().contains(type));
	}

	static JTextField field(JFrame frame, String prompt) throws Exception {
		// Takes the first panel that has a row with this prompt, then the component beside the
		// label. The cast fails if that component is not a text field.
		return onEdt(() -> (JTextField) row(find(frame, JPanel.class, p -> row(p, prompt) != null), prompt));
	}

	static void type(JFrame frame, String prompt, String text) throws Exception {
		JTextField f = field(frame, prompt);
		onEdt(() -> { f.setText(text); return null; });
	}

	static void press(JFrame frame, String label, Path file) throws Exception {
		click(frame, label);
		choose(file);
	}

	@Test
	void windowSavesAndLoadsXmlAndHexResetsAndSwitchesDsd(@TempDir Path dir) throws Exception {
		// The DSDs are copied into the temp directory so that saves land there, including
		// Basics.rtf, which is written next to Basics.dsd.
		for (String dsd : List.of("Basics.dsd", "Options.dsd"))
			Files.copy(Path.of(DSD_ROOT, dsd), dir.resolve(dsd));
		new XmlUi().start();
		// start first shows a file chooser for the DSD, and this call answers it.
		choose(dir.resolve("Basics.dsd"));
		JFrame frame = window("Basics");
		List<String> labels = onEdt(() -> buttonRow(frame));
		// buttonRow collects these labels because the button row is the only parent it finds with
		// exactly eight children.
		assertEquals(List.of("Load XML", "Load HEX", "Load DSD", "Save XML", "Save HEX", "Save RTF", "Reset", "Quit"), labels);

		type(frame, "Name:", "first");
		// The "&" and "<>" are saved as entities and come back as raw text after loading.
		type(frame, "Label:", "one & <two>");
		type(frame, "Count:", "300");
		press(frame, "Save XML", dir.resolve("saved.xml"));
		press(frame, "Save HEX", dir.resolve("saved.hex"));
		assertTrue(Files.readString(dir.resolve("saved.xml")).contains("<parm name=\"Label\" value=\"one &amp; &lt;two&gt;\"/>"));

		// Reset returns each field to its DSD default: an empty Label and a Count of 10.
		click(frame, "Reset");
		assertEquals("", field(frame, "Label:").getText());
		assertEquals("10", field(frame, "Count:").getText());
		press(frame, "Load XML", dir.resolve("saved.xml"));
		assertEquals("one & <two>", field(frame, "Label:").getText());
		assertEquals("300", field(frame, "Count:").getText());

		// Resetting first ensures the values checked afterwards come from the HEX file and not
		// from the earlier XML load.
		click(frame, "Reset");
		press(frame, "Load HEX", dir.resolve("saved.hex"));
		assertEquals("first", field(frame, "Name:").getText());
		assertEquals("one & <two>", field(frame, "Label:").getText());
		assertEquals("300", field(frame, "Count:").getText());

		click(frame, "Load XML");
		// Cancelling the chooser must bring up the notice that no file was selected.
		choose(null);
		message("No XML file selected!");
		click(frame, "Load HEX");
		choose(null);
		message("No HEX file selected!");

		click(frame, "Save RTF");
		String rtf = Files.readString(dir.resolve("Basics.rtf"));
		assertTrue(rtf.startsWith("{\\rtf"), rtf);
		assertTrue(rtf.contains("Basic Values") && rtf.contains("Serial") && rtf.contains("Two letters, a dash and three digits"), rtf);

		// Loading another DSD opens a new window and disposes the old one, so the old frame is no
		// longer displayable.
		press(frame, "Load DSD", dir.resolve("Options.dsd"));
		JFrame options = window("Options");
		assertFalse(frame.isDisplayable());
		click(options, "Quit");
		assertFalse(options.isDisplayable());
	}

	@Test
	void hexAndXmlNamingADsdOfAnotherTypeAreRefused(@TempDir Path dir) throws Exception {
		Files.copy(Path.of(DSD_ROOT, "Options.dsd"), dir.resolve("Options.dsd"));
		Files.copy(Path.of(DSD_ROOT, "Basics.dsd"), dir.resolve("basics.dsd"));
		Files.copy(Path.of(DSD_ROOT, "Basics.dsd"), dir.resolve("Extra.dsd"));
		Dsd dsd = new Dsd(dir.resolve("Options.dsd").toString());
		CRC32 crc = new CRC32();
		crc.update("basics".getBytes());
		// The id is the CRC32 of "basics", written with int32toHex. A HEX stream that starts with
		// it names basics.dsd, which holds a Basics DSD, while dsd is Options.
		String id = DsdHex.int32toHex((int) crc.getValue());
		// The test fails if either load runs past 10 seconds without throwing.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			assertThrows(DsdDocLoadException.class, () -> dsd.fromHex(id + " 01 41 00"));
			assertThrows(XmlDocLoadException.class, () -> dsd.fromXml("<characteristic type=\"Extra\" version=\"1.0\"/>"));
		});
	}

	@Test
	void hexDataLoadsBackAndBadHexEnds(@TempDir Path dir) throws Exception {
		// Key is encoded with method Hex and datasize 2, so its value must be exactly two bytes,
		// that is four hex digits.
		String codes = Files.writeString(dir.resolve("Codes.dsd"), "<wap-semanticsdoc version=\"1.0\"><prompt name=\"Key\" lang=\"en\" value=\"Key:\"/>"
				+ "<encode name=\"Key\" code=\"9\" codesize=\"1\" method=\"Hex\" datasize=\"2\"/><characteristic type=\"Codes\" doc=\"Codes\">"
				+ "<parm name=\"Key\" promptref=\"Key\" encoderef=\"Key\" datatype=\"Hex\"/></characteristic></wap-semanticsdoc>").toString();
		Dsd dsd = new Dsd(codes);
		dsd.findParm("Key").setText("0A1B2");
		// "0A1B2" has five digits and does not fit two bytes, so toHex returns null.
		assertNull(dsd.toHex());
		dsd.findParm("Key").setText("0A1B");
		String hex = dsd.toHex();

		Dsd back = new Dsd(codes);
		assertTrue(back.fromHex(hex));
		assertEquals("0A1B", back.findParm("Key").getValue());
		// The first 11 characters of the valid stream are kept and other bytes follow them. The
		// load must finish within 5 seconds, and afterwards emdk_name stays empty.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> back.fromHex(hex.substring(0, 11) + " AF 76 0F 41 42"));
		assertEquals("", back.findParm("emdk_name").getValue());
	}

	static List<String> buttonRow(JFrame frame) {
		List<String> labels = new java.util.ArrayList<>();
		// The predicate always returns false, so find visits every button and records the text of
		// those whose parent has exactly eight children.
		find(frame, AbstractButton.class, b -> { if (b.getParent().getComponentCount() == 8) labels.add(b.getText()); return false; });
		return labels;
	}
}
