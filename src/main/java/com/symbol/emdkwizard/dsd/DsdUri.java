/*
 * Records a named URI element with a type string and an owning characteristic. Its scope comes
 * from that characteristic, or is null when none was given.
 */
package com.symbol.emdkwizard.dsd;

public class DsdUri extends DsdElement
{
	private String m_name = null;
	private DsdCharacteristic m_char = null;
	private String m_type = null;

	public DsdUri (String name, String type, DsdCharacteristic character, Dsd dsd)
	{
		super (dsd);
		m_name = name;
		m_char = character;
		m_type = type;
	}

	public String getName ()
	{
		return m_name;
	}

	public String getType ()
	{
		return m_type;
	}
	
	public DsdScope getScope ()
	{
		if (m_char == null)
			return null;
		return m_char.getScope ();
	}

}
