/*
 * Abstract builder that subclasses fill by appending formatted text to m_doc through the line,
 * row, column and font hooks. The row methods only flip m_header for later column calls to read,
 * and the accessors expose the accumulated text.
 */
package com.symbol.emdkwizard.dsd;

public abstract class DsdDocumentation
{
	protected String m_ext;
	protected StringBuilder m_doc;
	protected boolean m_header;

	public DsdDocumentation(String type)
	{
		m_ext = type;
		m_doc = new StringBuilder("");
	}
	
	public abstract String newline();
	
	public abstract void textLine(String text);
	
	public abstract void boldLine(String text);
	
	public void addHeaderRow()
	{
		m_header = true;
	}
	
	public void addDetailRow()
	{
		m_header = false;
	}
	
	public abstract void setFontSize(int size);
	
	public abstract void setColumn(String column);
	
	public abstract void endRow();
	
	public abstract void endDoc();
	
	@Override
	public String toString()
	{
		return m_doc.toString();
	}
	
	public int length()
	{
		return m_doc.length();
	}
	
	public byte[] getBytes()
	{
		// Converts with the platform default charset.
		return m_doc.toString().getBytes();
	}
	
	public abstract boolean writeFile(String fileName);
}
