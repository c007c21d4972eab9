/*
 * Swing file filter that shows every directory, plus files whose names end with the given
 * extension, ignoring case. ".*" accepts any file, and a null extension rejects all files.
 */
package com.symbol.emdkwizard.dsd;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter
{
	private String m_extension = null;

	public ExtensionFilter (String ext)
	{
		m_extension = ext;
	}

	public boolean accept (File f)
	{
		if (f.isDirectory ())
			return true;

		String fname = f.getName ();
		if (fname == null)
			return false;

		if (m_extension == null)
			return false;
		if (m_extension.equalsIgnoreCase (".*"))
			return true;

    	// The name must be longer than the extension, so a file named just ".hex" is rejected.
    	if (fname.length () <= m_extension.length ())
    		return false;
		String extension = fname.substring (fname.length () - m_extension.length ());
		if (extension.equalsIgnoreCase (m_extension))
			return true;
		return false;
	}

	public String getDescription ()
	{
		return m_extension + " files";
	}
}
