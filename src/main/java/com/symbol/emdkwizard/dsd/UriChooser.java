/*
 * Shows a DsdParm's text in an editable field, with a "..." button beside it only when the parm's
 * URI has a type. A click on the button opens a modal UriChooserDialog for type "parts", or a
 * StagingServerUriChooserDialog for type "internal". After the dialog closes, the text it returns
 * replaces the field. A null result, such as from Cancel, leaves the field unchanged.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UriChooser implements ActionListener {
	DsdParm m_parm = null;
	JPanel m_panel;
	JButton m_button;
	JTextField m_valueField;
	DsdUri m_uri;
	String m_type;
	
	public UriChooser(DsdParm parm) {
		m_parm = parm;
		if(m_parm != null) {
			m_uri = m_parm.getUri();
			if(m_uri != null) {
				m_type = m_uri.getType();
			}
		}		
    	m_panel = new JPanel();
    	// With no type there is no button, so the grid has one column and the field takes the
    	// whole panel.
    	if(m_type == null) {
    		m_panel.setLayout(new GridLayout(0, 1));
    	}
    	else {
    		m_panel.setLayout(new GridLayout(0, 2));
    	}
    	m_valueField = new JTextField("");
    	if(m_parm != null) {
    		m_valueField.setText(m_parm.getText());
    	}
    	m_panel.add(m_valueField);    		
    	if(m_type != null) {    	
    		m_button = new JButton("...");
    		m_button.addActionListener(this);
    		m_panel.add(m_button);
    	}
	}
	
	public JPanel getPanel() {
		return m_panel;
	}

	public JTextField getField() {
		return m_valueField;
	}
	
	public void actionPerformed(ActionEvent e) {
		if(m_parm == null)
			return;    	
		// An unknown type creates a button that does nothing, because neither name matches.
		if(e.getSource() == m_button) {
			if(m_type == null) {
				return;
			}
			else if(m_type.equalsIgnoreCase("parts")) {
				UriChooserDialog uricd = new UriChooserDialog(m_valueField.getText());
				// Both dialogs are application-modal, so setVisible blocks here until the dialog
				// is hidden and getText reads the final fields.
				uricd.setVisible(true);
				String text = uricd.getText();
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
		}
	}
	
	public void setText(String text) {
		m_valueField.setText(text);
	}
}
