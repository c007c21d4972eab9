/*
 * Holds a named button and its caption, stored as the first language text in DsdElement's
 * per-language lists.
 */
package com.symbol.emdkwizard.dsd;

public class DsdButton extends DsdElement
{
	private String m_name;
	
	public DsdButton(String name, String lang, String caption, Dsd dsd)
	{
		super(dsd);
		m_name = name;
		addLang(caption, lang);
	}
	
	public String getName()
	{
		return m_name;
	}
}
