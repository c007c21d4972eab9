package com.symbol.emdkwizard.util;

/**
 * Text kept in a parm ready for an XML attribute value: stringEncode escapes the five XML special
 * characters and stringDecode gives back exactly the original text.
 */
public class StringValues
{
	public static String stringEncode(String text)
	{
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String stringDecode(String text)
	{
		if (text == null)
			return null;
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
