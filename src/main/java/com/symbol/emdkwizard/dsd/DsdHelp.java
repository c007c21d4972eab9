/*
 * Help text for a named element, stored per language through addLang. toString shows the English
 * entry, with the scope taken from the owning characteristic.
 */
package com.symbol.emdkwizard.dsd;

public class DsdHelp extends DsdElement
{
	private String m_name;
	private DsdCharacteristic m_char;
	
	public DsdHelp(String name, String text, String lang, DsdCharacteristic characteristic, Dsd dsd)
	{
		super(dsd);
		m_name = name;
		m_char = characteristic;
		addLang(text, lang);
	}

	public String getName()
	{
		return m_name;
	}
	
	private DsdCharacteristic getCharacteristic()
	{
		return m_char;
	}
	
	public DsdScope getScope()
	{
		// Needs a non-null characteristic; there is no null check here.
		return getCharacteristic().getScope();
	}
	
	@Override
	public String toString()
	{
		String result = getLangText("en");
		// Missing English text yields an empty string, never null.
		if (result == null)
			return "";
		return result;
	}
}
