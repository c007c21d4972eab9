/*
 * Holds a file name and extension declared in a DSD, and takes its scope from the owning
 * characteristic.
 */
package com.symbol.emdkwizard.dsd;

public class DsdFile extends DsdElement
{
	private String m_name;
	private String m_extension;
	private DsdCharacteristic m_char;
	
	public DsdFile(String name, String extension, DsdCharacteristic characteristic, Dsd dsd)
	{
		super(dsd);
		m_name = name;
		m_extension = extension;
		m_char = characteristic;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public String getExtension()
	{
		return m_extension;
	}
	
	public DsdScope getScope()
	{
		// With no characteristic the file has no scope, and null is returned.
		if (m_char == null)
			return null;
		return m_char.getScope();
	}
}
