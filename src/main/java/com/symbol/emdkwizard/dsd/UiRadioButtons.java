/*
 * Shows a list-backed parameter as a bordered group of radio buttons, one per UI string, with the
 * button at the stored code index preselected. Clicking a button finds its label's position in the
 * list, stores that as the code index and redraws through XmlUi. validate passes when any button
 * is selected. The ButtonGroup keeps at most one button selected.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/*
 * This class turns a DsdParm that has a list into a group of radio buttons.
 *
 */
public class UiRadioButtons extends UiElement {

	JPanel m_panel = new JPanel( );
	JTextField  m_valueField;
	DsdList   m_list;
	ArrayList<String> m_uis;
	ArrayList<JRadioButton> m_rbs;
	ButtonGroup m_bg;

	public UiRadioButtons( DsdParm input, XmlUi xmlUi, Container parent, JLabel helpLabel,  GridBagConstraints gbc ) {
		super( input, xmlUi, helpLabel );

		// Access list via getList method
		m_list = input.getList();

		if( m_list != null ) {
			m_uis  = m_list.getUis();
		}

		// Put radio buttons on column or row
		if( m_uis != null && m_uis.size() <= 3 ) {
			m_panel.setLayout( new GridLayout( 0, m_uis.size()) );
		}
		else {
			m_panel.setLayout( new GridLayout( 0, 1) );
		}

		// Create radio button group and add them to container
		m_panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		m_rbs = new ArrayList<JRadioButton>();
		m_bg  = new ButtonGroup();
		if( m_uis != null ) {
			for( int i = 0; i < m_uis.size(); i++ ) {
				String item = m_uis.get( i );
				JRadioButton rb = new JRadioButton( item );
				rb.addActionListener( this );
				if( m_parm.getCodeIndex() == i ) {
					rb.setSelected( true );
				}
				m_bg.add( rb );
				m_panel.add( rb );
				m_rbs.add( rb );
			}
		}

		parent.add( m_panel, gbc );
		// The panel is the reported component, but focus listeners go on each button below so the
		// help updates as the user tabs through them.
		m_component = m_panel;
		
		for (JRadioButton rb : m_rbs) {
			addComponentEvents(rb);
		}
	}

	@Override
	public String validate( ) {
		String s = super.validate();
		if( s != null ) {
			return s;
		}

		if( m_parm.hasList() ) {
			for( JRadioButton rb : m_rbs ) {
				if( rb.isSelected() ) {
					return null;
				}
			}
		} else {
			return "Not a Radio Button";
		}
		return m_parm.getName() +"' value is invalid" ;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JRadioButton button = (JRadioButton)e.getSource();
		if (button == null) return;
		if (m_parm == null) return;

		for( int i = 0; i < m_uis.size(); i++ ) {
			// Matching ignores case; if two labels differ only in case, the later index is the one
			// stored.
			if( button.getText().equalsIgnoreCase( m_uis.get( i ) )) {
				m_parm.setCodeIndex( i );
			}
		}

		m_xmlui.displayXmlUi(m_panel.getParent(), help);
	}
}
