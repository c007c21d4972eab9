/*
 * Shows a list-backed parameter as a single check box whose state maps to list position 0
 * (unchecked) or 1 (checked). The constructor sets the starting state from the stored code. Each
 * click writes the index back and asks XmlUi to redraw the parent. validate applies the index
 * again before checking the value.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/*
 * This class turns a DsdParm that has a list into a check box.
 * 
 */
public class UiCheckBox extends UiElement {

	JCheckBox m_checkbox;
	DsdList   m_list;


	public UiCheckBox( DsdParm input, XmlUi xmlUi, Container parent, JLabel helpLabel, GridBagConstraints gbc ) {
		super( input, xmlUi, helpLabel );

		// Access list via getList method
		m_list = input.getList();

		// Create the checkbox
		m_checkbox = new JCheckBox( "" );

		if( m_list != null ) {
			// Checked means the stored code differs from the list's first code; with no list the
			// box starts unchecked.
			m_checkbox.setSelected(!input.getCode().equals( m_list.getCode(0)));
		}
		m_checkbox.addActionListener( this );
		parent.add( m_checkbox, gbc );
		m_component = m_checkbox;
		
		addComponentEvents(m_checkbox);
		
	}

	@Override
	public String validate( ) {
		String s = super.validate();
		if( s != null ) {
			return s;
		}

		if( m_parm.hasList() ) {
			// getSelectedObjects is null only when the box is unchecked, which gives index 0.
			m_parm.setCodeIndex( (m_checkbox.getSelectedObjects() == null) ? 0: 1);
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
		JCheckBox checkbox = (JCheckBox)e.getSource();
		if (checkbox == null) return;
		if (m_parm == null) return;
		if (checkbox.isSelected()) {
			m_parm.setCodeIndex(1);
		} else {
			m_parm.setCodeIndex(0);	
		}
			
		m_xmlui.displayXmlUi(m_checkbox.getParent(), help);		
	}

}
