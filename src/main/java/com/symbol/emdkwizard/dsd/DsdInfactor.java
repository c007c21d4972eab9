package com.symbol.emdkwizard.dsd;

import java.util.ArrayList;

public class DsdInfactor 
{
	private DsdParse m_parse;
	private ArrayList<String> m_items1;
	private ArrayList<String> m_items2;
	private boolean m_isValid;	
	
	// This gets in "1:2,2:3,3:4,4:5,5:6"
	// a list of ranges, or in the case of a oneof, a list of single items, in which the second item is null
	private boolean validate ()
	{
		// Each item is either "n" or an inclusive range "n:m". The list is valid only if at least
		// one item parsed.
		m_parse.reset();
		do
		{
			try
			{
				int num1 = m_parse.parseInteger();
				if (m_parse.parseLiteral(":"))
				{
					int num2 = m_parse.parseInteger();
					// A range item
					m_items1.add(Integer.toString(num1));
					m_items2.add(Integer.toString(num2));
				}
				else
				{
					// A single item
					m_items1.add(Integer.toString(num1));
					m_items2.add(null);
				}
				// Stops at the end of the text even if no comma follows.
				if (m_parse.done())
					break;
			}
			catch (Exception e)
			{
				// Malformed list
				return false;
			}
		}
		while (m_parse.parseLiteral(","));
		
		// Items added before a parse failure stay in the lists. Because isValid is false in that
		// case, test() ignores them.
		if (m_items1.size() > 0)
			return true;
		return false;
	}
	
	public DsdInfactor(String in, Dsd dsd)
	{
		m_parse = new DsdParse(in, dsd);
		m_items1 = new ArrayList<String>();
		m_items2 = new ArrayList<String>();
		m_isValid = validate();
	}
	
	public boolean isValid()
	{
		return m_isValid;
	}
	
	// Test the Integer value to see if it is in this list
	public boolean test(int value)
	{
		// Single items must match exactly. Ranges include both ends, so "1:3" matches 1, 2 and 3.
		if (!isValid())
			return false;
		if (m_items1 == null)
			return false;
		if (m_items2 == null)
			return false;
		if (m_items1.size() == 0)
			return false;
		if (m_items2.size() == 0)
			return false;
		
		for (int i=0; i < m_items1.size(); i++)
		{
			String item1 = m_items1.get(i);
			if (item1 == null)
				return false;
			String item2 = m_items2.get(i);

			try
			{
				if (item2 == null)
				{
					if (Integer.parseInt(item1) == value)
							return true;
				}
				else
				{
					if ((value >= Integer.parseInt(item1)) && (value <= Integer.parseInt(item2)))
						return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
}
