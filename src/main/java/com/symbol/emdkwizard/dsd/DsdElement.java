/*
 * Base class for definition elements. It keeps the owning Dsd, language texts in two index-aligned
 * lists, and raw attribute strings that subclasses copy from XML. Getters parse these strings on
 * demand, fall back to defaults, and evaluate presentif through DsdExpression.
 */
package com.symbol.emdkwizard.dsd;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DsdElement
{
	protected Dsd m_dsd;
	/**
	 * Entry i here is the language for text i in m_texts, so both lists must grow together.
	 */
	protected ArrayList<String> m_langs;
	protected ArrayList<String> m_texts;
	public String m_presentif = null;
	protected String m_indent = null;	
	protected String m_readsecurity = null;
	protected String m_writesecurity = null;
	protected String m_doc = null;
	
	public DsdElement(Dsd dsd)
	{
		m_dsd = dsd;
		m_langs = new ArrayList<String>();
		m_texts = new ArrayList<String>();
	}
	
	// if value starts with prefix (ignoring case) then return the rest of value
	// with a leading "'" and a trailing "'" removed
	// else return null
	protected String startWithIgnoreCase(String value, String prefix)
	{
		if (value == null) return null;
		if (prefix == null) return null;
		int valuelen = value.length();
		int prefixlen = prefix.length();
		// For example, value "ID'abc'" with prefix "id" gives "abc".
		if (valuelen < prefixlen) return null;
		if (!value.substring(0,  prefixlen).equalsIgnoreCase(prefix)) return null;
		value = value.substring(prefixlen);
		if (value.startsWith("'")) value = value.substring(1);
		if (value.endsWith("'")) value = value.substring(0, value.length() - 1);
		return value;
	}
	
	public boolean getPresentIf()
	{
		// An element with no condition is always present.
		if (m_presentif == null) return true;
		DsdExpression expr = new DsdExpression(m_presentif, m_dsd);
		return expr.eval();
	}
	
	public int getIndent()
	{
		if (m_indent == null) return 0;
		int value = 0;
		try {
			// Unparsable indent text prints the stack trace and yields 0.
			value = Integer.parseInt(m_indent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	public int getIntVal(String val, int def)
	{
		// For example, getIntVal("x", -1) returns -1.
		if (val == null) return def;
		try
		{
			return Integer.parseInt(val);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return def;
		}
	}
	
	// get the string value of named map entry
	// return null if named entry or its value does not exist
	protected String getMapString(NamedNodeMap map, String name)
	{
		Node mapnode = map.getNamedItem(name);
		if (mapnode == null) return null;
		String mapvalue = mapnode.getNodeValue();
		if (mapvalue == null) return null;
		return mapvalue;
	}
	
	protected int findLang(String lang)
	{
		if (lang == null) return -1;
		if (lang.length() == 0) return -1;
		if (m_langs == null) return -1;
		if (m_langs.size() == 0) return -1;
		// A text list shorter than the language list is treated as not found, so get never indexes
		// past m_texts.
		if (m_texts.size() < m_langs.size()) return -1;
		for (int i = 0; i < m_langs.size(); i++)
		{
			// Matching ignores case and returns the first hit.
			if (m_langs.get(i).equalsIgnoreCase(lang)) return i;
		}
		return -1;
	}
	
	public void addLang(String text, String lang)
	{
		// ignore duplicate lang cases
		if (findLang(lang) != -1) return;
		// A null or empty lang never matches in findLang, so it is always appended, but
		// getLangText can never return its text.
		m_langs.add(lang);
		m_texts.add(text);
	}
	
	public String getLangText(String lang)
	{		
		int i = findLang(lang);
		if (i == -1) return null;
		return m_texts.get(i);
	}
}
