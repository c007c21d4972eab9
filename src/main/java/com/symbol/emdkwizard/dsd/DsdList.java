/*
 * Keeps a named list of choices in three parallel lists: ui strings, display texts and codes,
 * where a code is the value stored for a text. Lookups go between text and code by index or by
 * case-insensitive match.
 */
package com.symbol.emdkwizard.dsd;

import java.util.ArrayList;

public class DsdList 
{
	private String m_name;
	private String m_hint;
	private DsdCharacteristic m_char;	// The parent characteristic
	private ArrayList<String> m_texts;
	private ArrayList<String> m_codes;
	private ArrayList<String> m_uis;
	
	public DsdList(String name, String hint, DsdCharacteristic characteristic)
	{
		m_name = name;
		m_hint = hint;
		m_char = characteristic;
		m_texts = new ArrayList<String>();
		m_codes = new ArrayList<String>();
		m_uis = new ArrayList<String>();
	}

	public String getName()
	{
		return m_name;
	}
	
	public String getHint()
	{
		return m_hint;
	}
	
	public DsdScope getScope()
	{
		if (m_char == null)
			return null;
		return m_char.getScope();
	}
	
	/**
	 * Fallbacks chain: a missing ui takes the text, a missing text takes the ui, and a missing
	 * code takes the text. add(null, "High", null) stores "High" three times.
	 */
	public void add (String ui, String text, String code)
	{
		if (ui == null)
			ui = text;
		m_uis.add(ui);
		
		if (text == null)
			text = ui;
		m_texts.add(text);
		if (code == null)
			code = text;
		m_codes.add(code);
	}

	/**
	 * This overload adds no ui, so getUis() may end up shorter than the text list. The code falls
	 * back to the text, as in the overload above.
	 */
	public void add (String text)
	{
		m_texts.add(text);
		m_codes.add(text);
	}

	public int getLength()
	{
		return m_texts.size();
	}

	public String getText(int i)
	{
		// Only the upper bound is checked; a negative index throws from ArrayList.
		if (i >= getLength())
			return null;
		return m_texts.get(i);
	}
	
	public String getCode(String textvalue)
	{
		// The loop is sized by codes but reads texts. Both add overloads grow these two lists
		// together, so they stay the same length. On duplicates the first match wins.
		for (int i=0; i < m_codes.size(); i++)
			if (m_texts.get(i).equalsIgnoreCase(textvalue))
				return m_codes.get(i);
		return null;
	}
	
	public String getCode(int i)
	{
		if (i >= getLength())
			return null;
		return m_codes.get(i);
	}
	
	public int getTextIndex(String textValue)
	{
		if (m_texts == null)
			return 0;
		for (int i=0; i < m_texts.size(); i++)
			if (m_texts.get(i).equalsIgnoreCase(textValue))
				return i;
		// Not found returns 0, the same value as a match on the first item.
		return 0;
	}

	public int getCodeIndex(String codeValue)
	{
		if (m_codes == null)
			return 0;
		for (int i=0; i < m_codes.size(); i++)
			if (m_codes.get(i).equalsIgnoreCase(codeValue))
				return i;
		return 0;
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller change this list.
	 */
	public ArrayList<String> getUis()
	{
		return m_uis;
	}
}
