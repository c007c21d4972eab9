package com.symbol.emdkwizard.dsd;

public class DsdMask 
{
	private String m_mask;
	private int m_masklen = 0;

	public DsdMask(String mask)
	{
		m_mask = mask;
		if (m_mask != null)
			m_masklen = m_mask.length();
	}

	//        ('?', "any one character"),
	//        ('9', "any one digit"),
	//        ('A', "any one letter"),
	//        ('a', "any one lower case character"),
	//        ('U', "any one upper case character"),
	//        (any other character, "that character only");

	public boolean matches(String s)
	{
		// A null or empty mask accepts anything, including null.
		if (m_masklen == 0)
			return true;
		if (s == null)
			return false;
		int slen = s.length();
		// The string must have exactly the mask's length. For example, mask "99-AA" matches
		// "12-ab" but not "12-abc".
		if (slen != m_masklen)
			return false;
		for (int i=0; i < slen; i++)
		{
			int sourceChar = s.charAt(i);
			int maskChar = m_mask.charAt(i);
			if (maskChar == '?')
				continue;
			// Every mask character also matches itself literally, before its class rule is
			// checked.
			if (sourceChar == maskChar)
				continue;
			if (maskChar == '9')
				if (Character.isDigit(sourceChar))
					continue;
			if (maskChar == 'A')
				if (Character.isLetter(sourceChar))
					continue;
			if (maskChar == 'a')
				if (Character.isLowerCase(sourceChar))
					continue;
			if (maskChar == 'U')
				if (Character.isUpperCase(sourceChar))
					continue;
			return false;
		}
		return true;
	}
}
