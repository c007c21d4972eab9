/*
 * Turns button clicks into calls on the shared XmlUi: each button's label doubles as its action
 * command, and actionPerformed compares that command with the XmlUi label fields in a fixed order,
 * running the first match. Buttons must be created through add so that the command equals the
 * label and this object receives the event.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class Button implements ActionListener 
{
	Container m_contentPane;
	XmlUi m_xmlui;
	
	public Button(Container contentPane, XmlUi xmlui)
	{
		m_contentPane = contentPane;
		m_xmlui = xmlui;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		String action = e.getActionCommand();

		// Checks run in order and return on the first hit, so if two label fields hold the same
		// text the earlier action wins; a command matching no label does nothing.
		if (action.equals(m_xmlui.m_uiButtonLabelLoadXml))
		{
			m_xmlui.loadXml();
			return;
		}
		if (action.equals(m_xmlui.m_uiButtonLabelSaveXml))
		{
			m_xmlui.saveXml();
			return;
		}
		if (action.equals(m_xmlui.m_uiButtonLabelReset))
		{
			m_xmlui.reset();
			return;
		}
		if (action.equals(m_xmlui.m_uiButtonLabelLoadHex))
		{
			m_xmlui.loadHex();
			return;
		}
		if (action.equals(m_xmlui.m_uiButtonLabelSaveHex))
		{
			m_xmlui.saveHex();
			return;
		}
		if (action.equals(m_xmlui.m_uiButtonLabelSaveRtf))
		{
			m_xmlui.saveRtf();
			return;
		}
		if (action.equals(m_xmlui.m_uiButtonLabelQuit))
		{
			m_xmlui.quit();
			return;
		}
		if (action.equals(m_xmlui.m_uiButtonLabelLoadDsd))
		{
			// The current UI is shut down before a new definition is chosen, and start runs only
			// when chooseDsd reports a choice.
			m_xmlui.quit();
			if (!m_xmlui.chooseDsd()) return;
			m_xmlui.start();
			return;
		}
		return;
	}
	
	public void add(String label)
	{
		JButton b = new JButton(label);
		b.setActionCommand(label);
		b.addActionListener(this);
		m_contentPane.add(b);
	}
}
