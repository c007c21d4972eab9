package com.symbol.emdkwizard.dsd;

public class DsdHex
{
	public static final String HEX_LETTERS = "abcdefABCDEF";
	public static final String hexChars = "0123456789ABCDEF";
	public static final String hex00 = "00";
	
	/**
	 * The index selects a byte, where 0 is the least significant. Returns two uppercase hex
	 * digits, for example 0x12345678 at index 1 gives "56". An index outside 0..3 gives "".
	 */
	public static String getIntHexChar (int value, int index)
	{
		if (index < 0)
			return "";
		if (index > 3)
			return "";
		while (index > 0)
		{
			value = value >> 8;
			
			index--;
		}
		
		int hi = (value >> 4) & 0x0f;
		int lo = value & 0x0f;
		return hexChars.substring(hi, hi+1) + hexChars.substring(lo, lo+1);
	}
	
	
	/**
	 * Bytes are listed least significant first and separated by spaces. For example, 0x12345678
	 * with size 4 gives "78 56 34 12". A size outside 1..4 gives null.
	 */
	public static String getIntHex (int value, int size)
	{
		if (size <= 0)
			return null;
		if (size > 4)
			return null;

		String hex = getIntHexChar(value, 0);
		if (size > 1)
			hex += " " + getIntHexChar(value, 1);
		if (size > 2)
			hex += " " + getIntHexChar(value, 2);
		if (size > 3)
			hex += " " + getIntHexChar(value, 3);
		return hex;
	}

	
	public static String int32toHex (int value)
	{
		return getIntHex (value, 4);
	}

	
	// hex-string = hex | hex-string SP hex
	public static int parseHexByte (StringBuilder hex, boolean skip)
	{
		// get two digits
		if (hex == null)
			return -1;
		// Returns 0..255, or -1 on failure. Only uppercase digits are accepted. On failure the
		// builder is left unchanged.
		if (hex.length() < 2)
			return -1;
		char digit1 = hex.charAt(0);
		// convert the first hex digit
		int value1 = hexChars.indexOf(digit1);
		if (value1 == -1)
			return -1;
		// convert the second hex digit
		char digit2 = hex.charAt(1);
		int value2 = hexChars.indexOf(digit2);
		if (value2 == -1)
			return -1;
		
		// In skip mode the two digits and one following space or line break are consumed. Any
		// other character after the digits is rejected.
		if (skip)
		{
			// Strip out these two found in hex leaving the SP or the end
			if (hex.length() > 2)
			{
				if (hex.charAt(2) != ' ' && hex.charAt(2) != '\n')
					return -1;
				
				hex.delete(0, 3);
			}
			else
				hex.delete(0, 2);
		}
		
		// combine the value of the two digits
		int hival = value1 << 4;
		int loval = value2;
		return hival + loval;
	}

	
	// Little Endian
	public static int hextoInt32 (StringBuilder hex)
	{
		// This is the inverse of int32toHex. For example, "78 56 34 12" gives 0x12345678, and "FF
		// FF FF FF" gives -1. Any bad byte returns 0, which cannot be told apart from a real zero.
		int byte1 = parseHexByte(hex, true);
		if (byte1 == -1)
			return 0;
		int byte2 = parseHexByte(hex, true);
		if (byte2 == -1)
			return 0;
		int byte3 = parseHexByte(hex, true);
		if (byte3 == -1)
			return 0;
		int byte4 = parseHexByte(hex, true);
		if (byte4 == -1)
			return 0;
		
		return byte1 + (byte2 << 8) + (byte3 << 16) + (byte4 << 24); 
	}	
}
