/*
 * A Swing editor for a DSD parameter set: it loads the DSD through Dsd.openDsd, builds one input
 * widget per presentable parm, and loads or saves the values as XML or HEX and the definitions as
 * an RTF table. start() queues main() on the event thread, and main() picks and loads a DSD,
 * builds the window, then calls displayXmlUi to fill the scrollable form. m_dsd, m_frame,
 * m_contentPane, m_helpLabel and m_uis are shared across calls, and redisplay only rebuilds once
 * main() has created m_frame. The save paths first run validate(), which asks every widget in
 * m_uis to check its value.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class XmlUi {
	public String m_uiWindowTitle = "";
	public String DSD = "DSD: ";
	public String VERSION = "Version = ";


	// Document column headers
	public String m_docColumnHeaderCharNames = "Characteristic Name(s)";
	public String m_docColumnHeaderParmName = "Parm Name";
	public String m_docColumnHeaderParmInfo = "Parm Usage Information";
	public String m_docColumnHeaderReadSec = "Read Security Level";
	public String m_docColumnHeaderWriteSec = "Write Security Level";

	// UI placeholers
	public String m_uiColumnHeaderPrompt = "Prompt:";
	public String m_uiColumnHeaderValue = "Value:";
	public String m_uiColumnHeaderHelp = "Help:";

	// UI button labels
	public String m_uiButtonLabelLoadXml = "Load XML";
	public String m_uiButtonLabelLoadHex = "Load HEX";
	public String m_uiButtonLabelLoadDsd = "Load DSD";
	public String m_uiButtonLabelSaveXml = "Save XML";
	public String m_uiButtonLabelSaveHex = "Save HEX";
	public String m_uiButtonLabelSaveRtf = "Save RTF";
	public String m_uiButtonLabelReset = "Reset";
	public String m_uiButtonLabelUnused = "";
	public String m_uiButtonLabelQuit = "Quit";

	private Dsd m_dsd = null;
	private JFrame m_frame = null;
	private Container m_contentPane = null;
	private JLabel m_helpLabel = null;
	private ArrayList<UiElement> m_uis;
	private String m_dsdFile;
	private boolean m_bValidationFailure = false;

	public XmlUi( ) {
		super();
	}


	/**
	 * Re-opens the DSD from the remembered path, so any edited values are replaced by a fresh
	 * copy, then rebuilds the form from it.
	 */
	public void reset() {
		loadDsd();
		redisplay();
	}

	public void quit() {
		m_frame.dispose();
	}

	public void saveRtf() {
		if (m_dsd == null) return;
		// No RTF is written until main() has created the window, even when a DSD is already
		// loaded.
		if (m_frame == null) return;

		DsdRtfDoc doc = new DsdRtfDoc();
		doc.setFontSize(8);
		doc.textLine(null);
		doc.boldLine(DSD + m_dsd.getTopChar() + ", " + VERSION + m_dsd.getVersion());
		doc.textLine(null);
		doc.addHeaderRow();
		doc.setColumn(m_docColumnHeaderCharNames);
		doc.setColumn(m_docColumnHeaderParmName);
		doc.setColumn(m_docColumnHeaderParmInfo);
		doc.setColumn(m_docColumnHeaderReadSec);
		doc.setColumn(m_docColumnHeaderWriteSec);
		doc.endRow();
		
		int i;
		DsdCharacteristic c;
		// Characteristics are read by index until getChar returns null, so an empty DSD produces
		// only the title and header row.
		for (i = 0; (c = m_dsd.getChar( i )) != null; i++) {
			doc.addDetailRow();
			DsdScope scope = c.getScope();
			if (scope != null) doc.setColumn(scope.getDisplay(doc.newline()));
			else doc.setColumn(null);
			// Characteristic rows leave the parm-name column empty; their description goes in the
			// usage column.
			doc.setColumn(null);    // char name
			doc.setColumn(c.getDesc()); // char description
			doc.setColumn(Integer.toString(c.getReadSecurity()));
			doc.setColumn(Integer.toString(c.getWriteSecurity()));
			doc.endRow();
		}

		DsdParm parm;
		for (i = 0; (parm = m_dsd.getParm( i)) != null; i++) {
			doc.addDetailRow();

			DsdScope scope = parm.getScope();
			if (scope != null) doc.setColumn(scope.getDisplay(doc.newline()));
			else doc.setColumn(null);
			doc.setColumn(parm.getName());
			doc.setColumn(parm.getDocRefs(doc.newline()));

			doc.setColumn(Integer.toString(parm.getReadSecurity()));
			doc.setColumn(Integer.toString(parm.getWriteSecurity()));
			doc.endRow();
		}

		doc.endDoc();
		// The file name comes from the DSD itself, and nothing is written when the document came
		// out empty.
		if (doc.length() > 0) doc.writeFile(m_dsd.getDocumentFileName());
	}

	public boolean getValidationFailureStatus() {
		return m_bValidationFailure;
	}

	private boolean validate() {
		String msg;
		// The flag is cleared on every run, so it reflects only the most recent validation.
		m_bValidationFailure = false;
		if (m_dsd == null) return false;

		for (UiElement u : m_uis) {
			if ((msg = u.validate()) != null) {
				m_bValidationFailure = true;
				displayMessage("Validation Error", msg);
			}
		}
		// The result says only that a DSD is loaded; individual failures are shown in dialogs and
		// recorded in m_bValidationFailure.
		return true;
	}


	public void loadXml(String dsdXml) {
		if (m_dsd == null) return;

		try {
			// Unlike the file-chooser overload below, this does not rebuild the form afterwards.
			m_dsd.fromXml(dsdXml);
		} catch (Exception e) {
			displayMessage("Error", e.getMessage());
		}
	}
	
	
	public void loadXml() {
		if (m_dsd == null) return;

		XmlFileChooser xmlChooser = new XmlFileChooser();

		String filename = xmlChooser.getOpenFile( );
		if (filename == null) displayMessage("Error", "No XML file selected!");
		else {
			File file = new File(filename);

			try {
				m_dsd.fromXml(file);
			}
			catch (Exception e) {
				displayMessage("Exception", e.getMessage());
			}
			// The form is rebuilt even after an exception, so it shows whatever state fromXml left
			// behind.
			redisplay();
		}
	}

	/**
	 * Produces the XML string representation of the current DSD data
	 * 
	 * @param bSaveAndValidate: Save screen data into DSD object and validate before 
	 * producing the XML string.
	 * 
	 * @return the XML document string
	 */
	public String getXml(boolean bSaveAndValidate) {
		// With false, the XML reflects the DSD object as it stands, without checking the widgets.
		if (bSaveAndValidate) 
			validate();
		return m_dsd.toXml(true);
	}

	public void saveXml() {
		if (!validate( )) return;
		if (m_dsd.isEmpty()) {
			displayMessage("Error", "Nothing to save");
			return;
		}

		XmlFileChooser xmlChooser = new XmlFileChooser();

		String xmlFile = xmlChooser.getSaveFile( );
		if (xmlFile == null) return;

		// toXmlFile reports failure through its boolean result, which becomes the error dialog
		// here.
		if (!m_dsd.toXmlFile( new File( xmlFile))) {
			displayMessage("Error", "File could not be saved");
			return;
		}
	}

	public void loadHex() {
		if (m_dsd == null) return;

		HexFileChooser hexChooser = new HexFileChooser();

		String filename = hexChooser.getOpenFile( );
		if (filename == null) displayMessage("Error", "No HEX file selected!");
		else {
			File file = new File(filename);

			try {
				m_dsd.fromHex(file);
			}
			catch (Exception e) {
				displayMessage("Exception", e.getMessage());
			}
			redisplay();
		}
	}

	public void saveHex() {
		if (!validate( )) return;
		if (m_dsd.isEmpty()) {
			displayMessage("Error", "Nothing to save");
			return;
		}

		HexFileChooser hexChooser = new HexFileChooser();

		String hexFile = hexChooser.getSaveFile( );
		if (hexFile != null) {
			if (!m_dsd.toHexFile(new File(hexFile))) {
				displayMessage("Error", "File could not be saved");
				return;
			}
		}
	}

	public void displayXmlUi(Container paramArea, JLabel helpLabel) {
		DsdParm parm;
		int i;

		// Only the given panel is cleared, so in main() the header, help line and buttons outside
		// the form panel survive a rebuild.
		paramArea.removeAll();
		m_contentPane = paramArea; 
		m_helpLabel = helpLabel;
		m_contentPane.setLayout(new GridBagLayout());

		// Build prompt column layout
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipady = 0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		// Each prompt label is indented 10 pixels and spaced 5 pixels below the row above it.
		c.insets = new Insets(5,10,0,0);
		c.gridwidth = 1;

		// Build characteristic group panel layout
		GridBagConstraints cGroup = new GridBagConstraints();
		cGroup.fill = GridBagConstraints.HORIZONTAL;
		cGroup.ipady = 0;
		cGroup.weighty = 1.0;
		cGroup.anchor = GridBagConstraints.EAST;
		cGroup.insets = new Insets(5,10,0,0);
		// REMAINDER makes each group header occupy a whole row of its own.
		cGroup.gridwidth = GridBagConstraints.REMAINDER;

		// Build group label font
		Font font = m_contentPane.getFont();
		// The raw attribute map of the pane's font gets a bold weight, so group headers match the
		// form font except for weight.
		Map attributes = font.getAttributes();
		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		Font groupFont = font.deriveFont(attributes);

		m_uis = new ArrayList<UiElement>();
		// A DSD with no parm at index 0 gets a placeholder message on the frame instead of a form.
		if (m_dsd != null && m_dsd.getParm(0) == null) {
			m_frame.getContentPane().add(new JTextArea("\nNo UI to present\n"));
		}
		else {	
			Map<DsdCharacteristic, JLabel> char2DescMap = new HashMap<DsdCharacteristic, JLabel>();
			Map<DsdCharacteristic, Integer> charPresentMap = new HashMap<DsdCharacteristic, Integer>();

			// First pass: count the presentable parms of each characteristic
			if (m_dsd != null) {
				for (i = 0; (parm = m_dsd.getParm( i)) != null; i++) {
					DsdCharacteristic parmCh = parm.getCharacteristic();
					boolean presentif = parm.getPresentIf();

					String promptvalue = parm.getPromptText();

					Integer n = charPresentMap.get(parmCh);
					// Each characteristic counts only parms that are both present and have prompt
					// text. For example, parms A (present, prompt) and B (not present) under one
					// characteristic give a count of 1.
					if ( n == null)
						charPresentMap.put(parmCh, new Integer( presentif && promptvalue != null? 1 : 0));
					else
						charPresentMap.put(parmCh, new Integer( n + (presentif && promptvalue != null? 1 : 0)));
				}

				for (i = 0; (parm = m_dsd.getParm( i)) != null; i++) {
					// Each parm starts a new row: the prompt takes one cell anchored east, and the
					// widget later gets REMAINDER to end the row.
					c.gridwidth = 1;
					c.anchor = GridBagConstraints.EAST;

					DsdCharacteristic parmCh = parm.getCharacteristic();
					JLabel lbl = char2DescMap.get(parmCh);

					// A header is added once per characteristic, just before its first parm, and
					// only when the first pass counted at least one visible parm. Characteristics
					// whose parms are all hidden therefore get no empty group.
					if (lbl == null && charPresentMap.get(parmCh) > 0) {
						JPanel panel = new JPanel(new BorderLayout());
						lbl = new JLabel(parmCh.getDesc());
						lbl.setForeground(Color.WHITE);
						lbl.setBackground(Color.DARK_GRAY);
						lbl.setFont(groupFont);
						panel.add(lbl, BorderLayout.WEST);
						panel.setBackground(Color.DARK_GRAY);

						// Remembering the label is what keeps later parms of the same
						// characteristic from adding a second header.
						char2DescMap.put(parmCh, lbl);

						m_contentPane.add(panel, cGroup);
					}

					boolean presentif = parm.getPresentIf();
					if (presentif) {
						String promptvalue = parm.getPromptText();
						if (promptvalue != null) {
							JLabel label = new JLabel(promptvalue);
							label.setHorizontalAlignment(SwingConstants.RIGHT);
							m_contentPane.add(label, c);
							c.gridwidth = GridBagConstraints.REMAINDER;
							c.anchor = GridBagConstraints.WEST;
							// The default is applied before the widget is built, so the new widget
							// starts from it.
							parm.setDefaultValue();

							DsdList list = parm.getList();
							DsdFile file = parm.getFile();
							DsdUri uri = parm.getUri();
							DsdIdent ident = parm.getIdent();
							DsdButton btn = parm.getButton();
							// The widget type is chosen in a fixed order: list, then file, URI,
							// name identifier, button, and finally a plain text field.
							if (list != null) {
								String hint;

								// A list without a hint is treated as "dropdown", which falls
								// through to UiDropDown.
								if ((hint = list.getHint()) == null)
									hint = "dropdown";

								// The hint is matched by substring in this order, so a hint
								// containing both "combobox" and "checkbox" becomes a combo box.
								if (hint.contains("combobox"))
									m_uis.add(new UiComboBox( parm, this, m_contentPane, helpLabel, c));
								else if (hint.contains("radiobuttons"))
									m_uis.add(new UiRadioButtons( parm, this, m_contentPane, helpLabel, c));
								else if (hint.contains("checkbox"))
									m_uis.add(new UiCheckBox( parm, this, m_contentPane, helpLabel, c));
								else
									m_uis.add(new UiDropDown( parm, this, m_contentPane, helpLabel, c));
							}
							else if (file != null)
								m_uis.add(new UiFileChooser( parm, this, m_contentPane, helpLabel, c));
							else if (uri != null)
								m_uis.add(new UiUriChooser( parm, this, m_contentPane, helpLabel, c));
							else if (ident != null && ident.getType().equalsIgnoreCase("name"))
								m_uis.add(new UiIdentChooser( parm, this, m_contentPane, helpLabel, c));
							else if (btn != null)
								m_uis.add(new UiButton( parm, this, m_contentPane, helpLabel, m_frame, c));
							else
								m_uis.add(new UiTextField( parm, this, m_contentPane, helpLabel, c));
						}
					}
				}
			}
		}
		// Components are added to a pane that may already be visible, so layout and painting must
		// be refreshed.
		paramArea.revalidate();
		paramArea.repaint();
	}


	public void displayMessage(String title, String message) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public boolean chooseDsd() {
		DsdFileChooser dsdChooser = new DsdFileChooser();

		m_dsdFile = dsdChooser.getOpenFile( );
		// The chosen path is kept in m_dsdFile even when a later load fails, so reset() retries
		// the same file.
		if (m_dsdFile != null) return true;
		return false;
	}

	public void loadDsd() {
		loadDsd(m_dsdFile);
	}

	public void loadDsd(String dsdPath) {
		m_dsdFile = dsdPath;
		// A null path leaves any previously loaded DSD in place.
		if (m_dsdFile == null) return;

		try { m_dsd = Dsd.openDsd(m_dsdFile); }
		catch (DsdDocLoadException e) {
			displayMessage("Error", e.getMessage());
			return;
		}
		if (m_dsd == null) {
			// A null result closes the window, if one exists, before reporting the error.
			if (m_frame != null) quit();
			displayMessage("Error Message", "DSD file open returned null");
			return;
		}
	}
	
	/**
	 * Rebuilds the form of the window, if one is shown, from the current values.
	 */
	private void redisplay() {
		if (m_frame != null) displayXmlUi(m_contentPane, m_helpLabel);
	}

	/**
	 * Builds the window: the parameter form of the DSD, its help text and the buttons. Without a
	 * DSD chosen yet, the user picks one first.
	 */
	private void main() {
		// The chooser opens only when no path has been set yet; a cancelled choice ends startup
		// without a window.
		if (m_dsdFile == null && !chooseDsd()) return;
		loadDsd();
		// A failed load leaves m_dsd null, so no window is built.
		if (m_dsd == null) return;

		m_frame = new JFrame(m_uiWindowTitle + DSD + m_dsd.getTopChar() + ", " + VERSION + m_dsd.getVersion());
		m_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		m_frame.getContentPane().setLayout(new BorderLayout());

		JPanel header = new JPanel(new GridLayout(1, 2));
		header.add(new JLabel(m_uiColumnHeaderPrompt, SwingConstants.RIGHT));
		header.add(new JLabel(m_uiColumnHeaderValue));
		m_frame.getContentPane().add(header, BorderLayout.NORTH);

		JPanel form = new JPanel();
		JPanel formTop = new JPanel(new BorderLayout());
		formTop.add(form, BorderLayout.NORTH);
		// The form sits at the top of a BorderLayout panel inside the scroll pane, so it keeps its
		// preferred height instead of stretching to fill the window.
		m_frame.getContentPane().add(new JScrollPane(formTop), BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		JLabel help = new JLabel(" ");
		south.add(new JLabel(m_uiColumnHeaderHelp), BorderLayout.WEST);
		south.add(help, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		// These labels come from the public fields above, so they can be changed before start() is
		// called.
		Button button = new Button(buttons, this);
		button.add(m_uiButtonLabelLoadXml);
		button.add(m_uiButtonLabelLoadHex);
		button.add(m_uiButtonLabelLoadDsd);
		button.add(m_uiButtonLabelSaveXml);
		button.add(m_uiButtonLabelSaveHex);
		button.add(m_uiButtonLabelSaveRtf);
		button.add(m_uiButtonLabelReset);
		button.add(m_uiButtonLabelQuit);
		south.add(buttons, BorderLayout.SOUTH);
		m_frame.getContentPane().add(south, BorderLayout.SOUTH);

		// Passing the inner form panel makes it the m_contentPane that later redisplay calls
		// rebuild.
		displayXmlUi(form, help);
		m_frame.setSize(900, 600);
		m_frame.setLocationRelativeTo(null);
		m_frame.setVisible(true);
	}

	public void start() {
		// Building the window is queued on the Swing event dispatch thread rather than run on the
		// caller's thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				XmlUi.this.main();
			}
		});
	}
}
