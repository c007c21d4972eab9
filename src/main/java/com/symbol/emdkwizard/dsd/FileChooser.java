/*
 * Wraps a JFileChooser that starts in C:\Temp and is filtered to one extension. getOpenFile and
 * getSaveFile show a dialog and return the chosen path with the extension ensured, or null when
 * the user does not approve.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public class FileChooser implements ActionListener
{
	protected JFileChooser m_chooser = null;
	protected String m_ext = null;

	public FileChooser (String ext)
	{
		m_ext = ext;
		m_chooser = new JFileChooser (new File ("C:" + File.separator + "Temp" + File.separator));
		m_chooser.addActionListener (this);
		if (m_ext != null)
			m_chooser.setFileFilter (new ExtensionFilter (m_ext));
	}

	public void actionPerformed (ActionEvent e)
	{
		// do nothing
	}

	/**
	 * Appends the extension only when the tail differs, ignoring case. "data" becomes "data.hex",
	 * while "DATA.HEX" is kept as is. With no extension set it returns null, so both dialogs then
	 * yield null even after a file is picked.
	 */
	protected String addExt (String file)
	{
		if (file == null)
			return null;
		if (m_ext == null)
			return null;
		int filelen = file.length ();
		int extlen = m_ext.length ();
		String extension = filelen >= extlen ? file.substring (filelen - extlen, filelen) : "";
		if (!extension.equalsIgnoreCase (m_ext))
			file += m_ext;
		return file;
	}

	public String getOpenFile ()
	{
		int returnVal = m_chooser.showOpenDialog (null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
		    File file = m_chooser.getSelectedFile ();
		    if (file != null)
		    	return addExt (file.getPath ());
		}
		return null;
	}

	public String getSaveFile ()
	{
		int returnVal = m_chooser.showSaveDialog (null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
		    File file = m_chooser.getSelectedFile ();
		    if (file != null)
		    	return addExt (file.getPath ());
		}
		return null;
	}
}
