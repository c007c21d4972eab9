/*
 * Builds an RTF document as text in the inherited buffer m_doc. The constructor opens the outer
 * group and a color table, then callers append bold or plain paragraphs and table rows. endDoc
 * closes the outer group before writeFile saves the bytes from getBytes. Each table row is defined
 * by addHeaderRow or addDetailRow, filled by five setColumn calls and finished by endRow, so the
 * number of setColumn calls must match the five cell definitions.
 */
package com.symbol.emdkwizard.dsd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DsdRtfDoc extends DsdDocumentation
{
    private static final String CRLF = "\r\n";

    public DsdRtfDoc ()
    {
        super (".rtf");
        m_doc.append ("{\\rtf1\\ansi" + CRLF);
        // The leading semicolon makes color 0 the default. Color 1 is a gray of 191,191,191, which
        // header cells select through \clcbpat1.
        m_doc.append ("{\\colortbl;\\cbackgroundone\\ctint255\\cshade191\\red191\\green191\\blue191;}" + CRLF);
    }

	public void boldLine (String str)
	{
		// Null or empty text emits nothing, while textLine still writes an empty paragraph.
		if (str == null || str.length () <= 0)
			return;

		m_doc.append ("{\\b" + CRLF);
		m_doc.append (str + CRLF);
		m_doc.append ("\\b0" + CRLF);
		m_doc.append ("\\par" + CRLF);
		m_doc.append ("}" + CRLF);
	}

	public void textLine (String str)
	{
        m_doc.append ("{" + CRLF);
		if (str != null && str.length () > 0)
		    m_doc.append (str + CRLF);
		m_doc.append ("\\par" + CRLF);
		m_doc.append ("}" + CRLF);
	}

	/**
	 * Returns the line-break control word instead of appending it, so a caller can embed it inside
	 * text passed to the other methods.
	 */
	public String newline ()
	{
		return "\\line" + CRLF;
	}

	public void addHeaderRow ()
	{
		super.addHeaderRow ();
		// \trgaph144 sets the cell gap. The \cellx values are cumulative right edges in twips, so
		// 2000, 4000, 8000, 9000 and 10000 give column widths of 2000, 2000, 4000, 1000 and 1000.
		m_doc.append ("\\trowd\\trgaph144" + CRLF);
		m_doc.append ("\\clcbpat1\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx2000" + CRLF);
		m_doc.append ("\\clcbpat1\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx4000" + CRLF);
		m_doc.append ("\\clcbpat1\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx8000" + CRLF);
		m_doc.append ("\\clcbpat1\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx9000" + CRLF);
		m_doc.append ("\\clcbpat1\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx10000" + CRLF);
        m_doc.append ("\\clcbpat1\\intbl" + CRLF);
    }

    public void addDetailRow ()
	{
        super.addDetailRow ();
		m_doc.append ("\\trowd\\trgaph144" + CRLF);
		m_doc.append ("\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx2000" + CRLF);
		m_doc.append ("\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx4000" + CRLF);
		m_doc.append ("\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx8000" + CRLF);
		m_doc.append ("\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx9000" + CRLF);
		m_doc.append ("\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx10000" + CRLF);
        m_doc.append ("\\intbl" + CRLF);
	}

	public void setFontSize (int size)
	{
		// RTF font sizes count half-points, so a size of 10 is written as \fs20.
		m_doc.append ("\\fs" + 2 * size + CRLF);
	}

    public void setColumn (String str)
	{
        if (str == null)
            str = "";
		// m_header comes from the base class and wraps the cell text in bold only for header rows.
		if (m_header)
			m_doc.append ("\\b" + CRLF);
		m_doc.append (str);
		if (m_header)
			m_doc.append ("\\b0" + CRLF);
		m_doc.append ("\\cell" + CRLF);
	}

    public void endRow ()
	{
		m_doc.append ("\\row" + CRLF);
	}

    public void endDoc ()
	{
		m_doc.append ("}" + CRLF);
	}

	/**
	 * Overwrites the named file. Returns false on any exception while opening or writing. A
	 * failure to close is printed but still returns true.
	 */
	public boolean writeFile (String name)
	{
	    File file = new File(name);
	    FileOutputStream fos = null;

	    try
	    {
    	    fos = new FileOutputStream (file);
    	    fos.write (getBytes ());
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace ();
	        return false;
	    }
	    finally
	    {
	        if (fos != null)
	        {
	            try { fos.close (); }
	            catch (IOException e) { e.printStackTrace (); }
	        }
	    }
	    return true;
	}
}
