/*
 * Records an identifier's name and type string from a DSD. Its scope comes through the owning
 * characteristic, or is null when there is none.
 */
package com.symbol.emdkwizard.dsd;

public class DsdIdent extends DsdElement
{
	private String m_name;
	private DsdCharacteristic m_char;
	private String m_type;
	
	public DsdIdent(String name, String type, DsdCharacteristic characteristic, Dsd dsd)
	{
		super(dsd);
		m_name = name;
		m_char = characteristic;
		m_type = type;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public String getType()
	{
		return m_type;
	}
	
	public DsdScope getScope()
	{
		if (m_char == null)
			return null;
		return m_char.getScope();
	}
}
