/*
 * Shows a list-backed parameter as a two-column panel holding a text field with the parameter's
 * text and a combo box of the list's UI strings. Selecting an entry stores its position as the
 * parameter's code index and has XmlUi redraw the panel's parent. validate stores the current
 * selection again before asking the parameter to check its value. Focus on either control updates
 * the help label.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 * This class turns a DsdParm that has a list into a combo box.
 * 
 */
public class UiComboBox extends UiElement {

	JPanel m_panel;
	JTextField  m_valueField = new JTextField();
	JComboBox<String> m_combobox;
	DsdList   m_list;
	ArrayList<String> m_uis;	

	public UiComboBox( DsdParm input, XmlUi xmlUi, Container parent, JLabel helpLabel, GridBagConstraints gbc ) {
		super( input, xmlUi, helpLabel );
		
		m_valueField.setText(m_parm.getText());
		
		m_panel = new JPanel();
		
		// Zero rows with two columns lays the text field and the combo box side by side.
		m_panel.setLayout( new GridLayout( 0, 2) );

		// Access list via getList method
		m_list = input.getList();
		
		if( m_list != null ) {
			m_uis  = m_list.getUis();
			
		}

		if( m_uis != null ) {
			// The combo box is built only when the list has UI strings, and it starts on the
			// stored value.
			m_combobox = new JComboBox<String>( m_uis.toArray(new String[m_uis.size()]) );
			m_combobox.setSelectedIndex( input.getCodeIndex() );
		}
		
		m_panel.add(m_valueField);
		m_panel.add(m_combobox);	
		parent.add(m_panel, gbc);
				
		if (m_combobox != null)
			m_combobox.addActionListener(this);
		// The text field, not the combo box, is reported as this element's component.
		m_component = m_valueField;
		
		addComponentEvents(m_valueField);
		addComponentEvents(m_combobox);
		
	}

	@Override
	public String validate( ) {
	String s = super.validate();
	if( s != null ) {
		return s;
	}

	if( m_parm.hasList() ) {			
		// Position i in the combo box is stored as code index i, the same position used when the
		// UI strings were read from the list.
		m_parm.setCodeIndex( m_combobox.getSelectedIndex());
		boolean valid = m_parm.isValueValid( null );
		if( !valid ) {
			return m_parm.getName() +"' value is invalid" ;
		}
	} else {
		return "Not a ComboBox";
	}
	return null;
}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JComboBox<String> combo = (JComboBox<String>)e.getSource();
		if (combo == null) return;
		if (m_parm == null) return;
		
		int index = combo.getSelectedIndex();		
		m_parm.setCodeIndex(index);
					
		m_xmlui.displayXmlUi(m_panel.getParent(), help);		
	}
}
