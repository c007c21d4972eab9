package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Implements a control panel (JPanel) composed of a text field and a button that opens the UriChooserDialog.
 * The Uri of a parameter specification is examined. A type attribute, if specified, modifies the 
 * behavior of the chooser button.
 * 
 * The constructor creates and initializes contained GUI components and their action listeners. If no type
 * attribute is specified in a Uri, then the button is omitted.
 * 
 * A specified type will have the following consequences:
 *      - parts:
 *          Opens the UriChooserDialog that includes GUI components for composing a URI from its parts.
 *      - internal:
 *          Opens the StagingServerUriChooserDialog.
 */
public class UiUriChooser extends UiElement {
	/**
	 * Panel holding the read-only value field and, when the Uri has a type, the "..." button
	 * beside it.
	 */
	JPanel m_panel;
	JButton m_button;
	JTextField m_valueField;
	DsdUri m_uri;
	String m_type;
	
	/**
	 * Constructs a GUI element consisting of a JPanel that contains a text field and a button
	 * for opening the chooser dialog
	 * @param parm reference to DsdParm
	 * @param xmlui alternative reference to XmlUi instance
	 * @param pane Reference to the parent container for this control panel 
	 * @param helpLabel Reference to a text field to display help
	 * @param constraints Bundle of controller hints for positioning this control panel in its parent pane
	 */	
	public UiUriChooser(DsdParm parm, XmlUi xmlui, Container pane, JLabel helpLabel, GridBagConstraints constraints) {
		super(parm, xmlui, helpLabel);
		// m_parm may be null; then no type is read, the field starts empty and no button is
		// created.
		if(m_parm != null) {
			m_uri = m_parm.getUri();
			if(m_uri != null) {
				m_type = m_uri.getType();
			}
		}		
    	m_panel = new JPanel();
    	// One column lets the field fill the panel; two columns put the button to its right.
    	if(m_type == null) {
    		m_panel.setLayout(new GridLayout(0, 1));
    	}
    	else {
    		m_panel.setLayout(new GridLayout(0, 2));
    	}
    	m_valueField = new JTextField("");
    	// The field is disabled, so the user cannot type into it and the value changes only
    	// through the chooser dialog or setText.
    	m_valueField.setEnabled(false);
    	if(m_parm != null) {
    		m_valueField.setText(m_parm.getText());
    	}
    	m_panel.add(m_valueField);    		
    	if(m_type != null) {    	
    		m_button = new JButton("...");
    		m_button.addActionListener(this);
    		m_panel.add(m_button);
    	}
    	pane.add(m_panel, constraints);
    	m_component = m_valueField;
    	// Fixing the preferred size at its initial value keeps the panel from resizing when longer
    	// text is set later.
    	m_valueField.setPreferredSize(m_valueField.getPreferredSize());
		addComponentEvents(m_valueField);
		addComponentEvents(m_button);    	
	}
	
    /** 
     * Provides access to the JPanel containing the parameter value field and the button that 
     * opens the Chooser dialog
     */	
	public JPanel getPanel() {
		return m_panel;
	}

	/**
	 * Provides access to the text field that contains a potentially complex URI
	 */
	public JTextField getField() {
		return m_valueField;
	}
	
	/**
	 * Opens the UriChooser dialog when the user clicks on the "..." button.
	 * The dialog assists with building a correct uri
	 */
	public void actionPerformed(ActionEvent e) {
		if(m_parm == null)
			return;    	
		// Events from other sources skip the dialogs but still copy the field into m_parm below.
		if(e.getSource() == m_button) {
			if(m_type == null) {
				return;
			}
			else if(m_type.equalsIgnoreCase("parts")) {
				UriChooserDialog uricd = new UriChooserDialog(m_valueField.getText());
				// The dialog is application modal, so this returns only after it is hidden by OK,
				// Cancel or closing the window.
				uricd.setVisible(true);
				String text = uricd.getText();
				// Null means Cancel or a URI that could not be built; the field then keeps its
				// previous value.
				if(text != null) {
					setText(text);
				}
			}
			else if(m_type.equalsIgnoreCase("internal")) {
				UriChooserDialog uricd = new StagingServerUriChooserDialog(m_valueField.getText());
				uricd.setVisible(true);
				String text = uricd.getText();
				if(text != null) {
					setText(text);
				}
			}
		} // end of if
		// Set the modified URI value into the DsdParm's value.
		m_parm.setText(m_valueField.getText());
	} // end of actionPerformed()
	
	/**
	 * Updates only the field; m_parm receives the text on the next actionPerformed.
	 */
	public void setText(String text) {
		m_valueField.setText(text);
	}
}
