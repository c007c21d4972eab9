/*
 * Shows a list-backed parameter as a bare combo box, built only when the parameter has a list.
 * Each selection change stores the chosen position as the code index and triggers a redraw through
 * XmlUi. validate reads the selection again from m_component before asking the parameter to check
 * its value.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class UiDropDown extends UiElement {
    
	JComboBox<String> m_combobox;
	
   public UiDropDown( DsdParm input, XmlUi xmlUi, Container parent, JLabel helpLabel, GridBagConstraints gbc ) {
        super( input, xmlUi, helpLabel );
        
        // Access list via getList method
        DsdList list = input.getList();
        if( list != null ) {
            ArrayList<String> uis = list.getUis();
            m_combobox = new JComboBox<String>( uis.toArray(new String[uis.size()]) );
            // Starts on the entry whose position equals the stored code index.
            m_combobox.setSelectedIndex( input.getCodeIndex() );
            m_combobox.addActionListener( this );
            parent.add( m_combobox, gbc );
            m_component = m_combobox;
            addComponentEvents(m_combobox);
        }
    }

    @Override
    public String validate( ) {
        String s = super.validate();
        if( s != null ) {
            return s;
        }

        if( m_parm.hasList() ) {            
            // m_component holds the combo box set in the constructor; getSelectedIndex gives -1
            // when nothing is selected.
            JComboBox<String> cmb = (JComboBox<String>)(m_component);
            m_parm.setCodeIndex( cmb.getSelectedIndex());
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
        // Uses the same position-to-index mapping as validate, applied on every selection change.
        m_parm.setCodeIndex(combo.getSelectedIndex());
        m_xmlui.displayXmlUi(m_combobox.getParent(), help);
    }

}
