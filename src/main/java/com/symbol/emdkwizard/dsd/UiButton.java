/*
 * Swing button UI element for a DsdParm, labeled with the parameter name and added to the given
 * pane with the given constraints. Clicking a button whose parameter is named "ActivitySelection",
 * ignoring case, opens an ActivitySelectionDialog seeded with the current selection and stores the
 * result back in the parameter. Clicks on other buttons do nothing.
 */
package com.symbol.emdkwizard.dsd;

import com.symbol.emdkwizard.dialogs.ActivitySelectionDialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class UiButton extends UiElement
{
	JButton m_button;
	JFrame m_DialogOwner;

	public UiButton (DsdParm parm, XmlUi xmlui, Container pane, JLabel helpLabel, GridBagConstraints c)
	{
		super (parm, xmlui, helpLabel);
		// With a null parameter no button is created or added.
		if (m_parm == null)
			return;
		m_button = new JButton (m_parm.getName ());
		m_button.addActionListener (this);
		pane.add (m_button, c);
		m_component = m_button;
		addComponentEvents (m_button);
	}
	
	/**
	 * Same as the other constructor, but it also records the owner frame for the selection dialog.
	 * The other constructor leaves m_DialogOwner null.
	 */
	public UiButton (DsdParm parm, XmlUi xmlui, Container pane, JLabel helpLabel, JFrame owner, GridBagConstraints c)
	{
		super (parm, xmlui, helpLabel);
		if (m_parm == null)
			return;
		m_DialogOwner = owner;
		m_button = new JButton (m_parm.getName ());
		m_button.addActionListener (this);
		pane.add (m_button, c);
		m_component = m_button;
		addComponentEvents (m_button);
	}

	public String validate ()
	{
		return super.validate ();
	}

	public void actionPerformed (ActionEvent e)
	{
		if (m_parm.getName ().equalsIgnoreCase ("ActivitySelection" ))
		{
			ActivitySelectionDialog actDlg = new ActivitySelectionDialog (m_DialogOwner, m_parm.getActivitySelection ());
			// Whatever the dialog returns replaces the parameter's current selection.
			m_parm.setActivitySelection (actDlg.getActivitySelection ());
		}
	}
}
