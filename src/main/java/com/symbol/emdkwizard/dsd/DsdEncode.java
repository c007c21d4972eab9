/*
 * Describes how one parameter is turned into a space-separated hex byte string and read back.
 * addAll loads and checks the attributes, getCodeHex and getDataHex produce code and data bytes by
 * encoding method, and parseEncode and parseData read them back from a shared StringBuilder,
 * consuming bytes as they go. parseEncode consumes the code only when it matches, leaving the data
 * bytes for parseData, which stores the decoded value in the DsdParm.
 */
package com.symbol.emdkwizard.dsd;

import net.iharder.Base64;
import org.w3c.dom.NamedNodeMap;

public class DsdEncode extends DsdElement
{
	private String m_name;
	private String m_code;
	private String m_codesize;
	private String m_method;
	private String m_data;
	private String m_datasize;
	
	public DsdEncode(String name, Dsd dsd)
	{
		super(dsd);
		m_name = null;
		m_code = null;
		m_codesize = null;
		m_method = null;
		m_data = null;
		m_datasize = null;
		m_name = name;
	}
	public String getName()
	{
		return m_name;
	}
	/**
	 * Returns the first problem found or null. name, code, codesize and method are required, and
	 * datasize is required only for method Integer, compared without case.
	 */
	public String addAll(NamedNodeMap map)
	{
		String t;
		if ((t = getMapString(map, "code")) != null) m_code = t;
		if ((t = getMapString(map, "codesize")) != null) m_codesize = t;
		if ((t = getMapString(map, "method")) != null) m_method = t;
		if ((t = getMapString(map, "data")) != null) m_data = t;
		if ((t = getMapString(map, "datasize")) != null) m_datasize = t;
		if (m_name == null) return "Encode element has no name";
		if (m_name.length() == 0) return "Encode element name is empty";
		if (m_code == null) return "Encode element '" + m_name + "' has no code";
		if (m_codesize == null) return "Encode element '" + m_name + "' has no codesize";
		if (m_method == null) return "Encode element '" + m_name + "' has no method";
		if (m_method.equalsIgnoreCase("Integer") && m_datasize == null)
		{
			return "Encode element '" + m_name + "' has method Integer but has no datasize attribute";
		}
		return null;
	}
	private int getCodeSize()
	{
		// Missing or unparsable codesize gives 0, which parseEncode treats as failure.
		if (m_codesize == null) return 0;
		try
		{
			return Integer.parseInt(m_codesize);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	public int getCode()
	{
		// -1 is the failure value, so parseEncode rejects any element whose code cannot be parsed.
		if (m_code == null) return -1;
		try
		{
			return Integer.parseInt(m_code);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	public String getCodeHex()
	{
		return DsdHex.getIntHex(getCode(), getCodeSize());
	}
	private int getDataSize()
	{
		if (m_datasize == null) return 0;
		try
		{
			return Integer.parseInt(m_datasize);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	public String getMethod()
	{
		return m_method;
	}
	public boolean isMethod(String methodName)
	{
		String method = getMethod();
		if (method == null) return false;
		if (method.equalsIgnoreCase(methodName)) return true;
		return false;
	}
	public boolean isInteger()
	{
		return isMethod("Integer");
	}
	public boolean isBoolean()
	{
		return isMethod("Boolean");
	}
	public boolean isString()
	{
		return isMethod("String");
	}
	public boolean isHex()
	{
		return isMethod("Hex");
	}
	public boolean isIPV4()
	{
		return isMethod("IPV4");
	}
	public boolean isBinary()
	{
		return isMethod("Binary");
	}
	private String getData(DsdParm parm)
	{
		if (m_method == null) return null;		
		String data = m_data;
		// Without a data attribute, a parm with a list encodes its code and any other parm encodes
		// its value. The tokens "[.code]" and "[.text]" are matched without case, and any other
		// data text is encoded as a fixed literal.
		if (data == null)
		{
			if (parm.hasList()) data = "[.code]";
			else data = "[.text]";
		}
		if (data.equalsIgnoreCase("[.code]"))
		{
			data = parm.getCode();
		}
		else if (data.equalsIgnoreCase("[.text]"))
		{
			data = parm.getValue();
		}
		return data;
	}
	public String getDataHex(DsdParm parm)
	{
		String data = getData(parm);
		if (data == null) return null;
		String hex = "";
		int intData;
		// Integer writes datasize bytes; a value that is not a decimal int gives null.
		if (isInteger())
		{
			try
			{
				intData = Integer.parseInt(data);
			}
			catch (Exception e)
			{
				return null;
			}
			return DsdHex.getIntHex(intData, getDataSize());
		}
		else if (isBoolean())
		{
			try
			{
				intData = Integer.parseInt(data);
			}
			catch (Exception e)
			{
				return null;
			}
			return DsdHex.getIntHex(intData, 1);
		}
		else if (isString())
		{
			// String writes one byte per char and then a 00 terminator, so "AB" gives three bytes
			// and an empty string gives just "00".
			for (int i = 0; i < data.length(); i++)
			{
				if (i == 0) hex = DsdHex.getIntHexChar(data.charAt(0), 0);
				else hex += " " + DsdHex.getIntHexChar(data.charAt(i), 0);
			}
			hex += (hex.length() == 0 ? "" : " ") + "00";
			return hex;
		}
		else if (isHex())
		{
			// Hex data must be exactly 2*datasize digits with datasize 1..255. Output is a length
			// byte, the digit pairs copied unchanged, then 00; for example, datasize 2 with "0A1B"
			// gives the length byte, "0A", "1B" and "00".
			int dataSize = getDataSize();
			if (dataSize <= 0) return null;
			if (dataSize > 255) return null;
			if (data.length() != dataSize * 2) return null;
			hex = DsdHex.getIntHex(dataSize, 1);
			for (int i = 0; i < data.length(); i += 2)
			{
				hex += " " + data.substring(i, i + 2);
			}
			if (hex.length() > 0)
			{
				hex += " " + "00";
			}
			return hex;
		}
		else if (isIPV4())
		{
			// IPV4 data holds four integers separated by single spaces, such as "192 168 0 1", and
			// each becomes one byte. A missing separator or any exception gives null.
			DsdParse parse = new DsdParse(data, m_dsd);
			try
			{
				int octet1 = parse.parseInteger();
				if (!parse.parseLiteral(" ")) return null;
				int octet2 = parse.parseInteger();
				if (!parse.parseLiteral(" ")) return null;
				int octet3 = parse.parseInteger();
				if (!parse.parseLiteral(" ")) return null;
				int octet4 = parse.parseInteger();
				return DsdHex.getIntHexChar(octet1, 0) + " " +
					   DsdHex.getIntHexChar(octet2, 0) + " " +
					   DsdHex.getIntHexChar(octet3, 0) + " " +
					   DsdHex.getIntHexChar(octet4, 0);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		else if (isBinary())
		{
			try
			{
				// Binary data is Base64 text. Output is a 32-bit length from int32toHex followed
				// by each decoded byte, every token followed by a space. An empty decode or a
				// decode error gives null.
				byte[] binary = Base64.decode(data.getBytes());
				int size = binary.length;
				if (size <= 0) return null;
				StringBuilder sb = new StringBuilder(DsdHex.int32toHex(size) + " ");
				for (int i = 0; i < size; i++)
				{
					sb.append(DsdHex.getIntHexChar(binary[i], 0) + " ");
				}
				return sb.toString();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Reads codeSize bytes, least significant first as DsdHex.getIntHex writes them, into one
	 * int. The text needs at least codeSize*3-1 chars;
	 * for example, 2 bytes need "0A 1B", 5 chars.
	 */
	private int parseHexCode(int codeSize, StringBuilder hex, boolean skip)
	{
		if (hex == null) return -1;
		// Too short a text or a non-positive size returns -1 before anything is consumed.
		if (hex.length() < (codeSize * 3) - 1) return -1;
		if (codeSize <= 0) return -1;
		int value = 0;
		for (int shift = 0; codeSize > 0; codeSize--, shift += 8)
		{
			int byteValue = DsdHex.parseHexByte(hex, skip);
			if (byteValue == -1) return -1;
			// For example, "0A 1B" with codeSize 2 gives 10 + (27 << 8) = 6922.
			value += byteValue << shift;
		}
		return value;
	}
	
	public boolean parseEncode(StringBuilder hex)
	{
		if (hex == null) return false;
		if (hex.length() == 0) return false;
		int codeSize = getCodeSize();
		if (codeSize <= 0) return false;
		int code = getCode();
		if (code == -1) return false;
		// The match is tried on a copy so that a mismatch leaves hex untouched.
		int codeValue = parseHexCode(codeSize, new StringBuilder(hex), true);
		if (codeValue == -1) return false;
		if (code != codeValue) return false;
		// On a match, the same bytes are parsed again from the real builder to consume them.
		parseHexCode(codeSize, hex, true);
		return true;
	}
	
	// return null if parse fail
	private String parseDataValue(DsdParm parm, StringBuilder hex)
	{
		if (hex == null) return null;
		if (hex.length() == 0) return null;		
		if (parm == null) return null;
		int byteValue;
		int dataSize = getDataSize();
		StringBuilder outValue = new StringBuilder("");
		if (isInteger())
		{
			int intValue = 0;
			if (dataSize <= 0) return null;
			if (dataSize > 4) return null;
			// Integer is 1..4 bytes, least significant first. For example, "01 02" with datasize 2
			// gives 513.
			for (int i = 0; i < dataSize; i++)
			{
				byteValue = DsdHex.parseHexByte(hex, true);
				if (byteValue < 0) return null;
				intValue += byteValue << (8 * i);
			}
			outValue.append(intValue);
			return outValue.toString();
		}
		else if (isBoolean())
		{
			// Boolean reads one byte and returns it as decimal text.
			byteValue = DsdHex.parseHexByte(hex, true);
			if (byteValue < 0) return null;
			outValue.append(byteValue);
			return outValue.toString();
			
		}
		else if (isString())
		{
			byteValue = DsdHex.parseHexByte(hex, true);
			if (byteValue < 0) return null;
			// Reads bytes up to and including the 00 terminator; without one the data is refused.
			while (byteValue != 0)
			{
				outValue.append((char) byteValue);
				byteValue = DsdHex.parseHexByte(hex, true);
				if (byteValue < 0) return null;
			}
			return outValue.toString();
		}
		else if (isHex())
		{
			if (dataSize <= 0) return null;
			if (dataSize > 255) return null;
			// The first byte is the length and must equal datasize, and the 00 that getDataHex
			// writes ends the bytes. The bytes come back as two-digit pairs with no separators,
			// the form getDataHex takes.
			int actualDataSize = DsdHex.parseHexByte(hex, true);
			if (actualDataSize != dataSize) return null;
			for (int i = 0; i < dataSize; i++)
			{
				byteValue = DsdHex.parseHexByte(hex, true);
				if (byteValue < 0) return null;
				outValue.append(DsdHex.getIntHex(byteValue, 1));
			}
			if (DsdHex.parseHexByte(hex, true) != 0) return null;
			return outValue.toString();
		}
		else if (isIPV4())
		{
			// IPV4 reads four bytes and returns them as decimal numbers separated by single
			// spaces, the form getDataHex reads.
			for (int i = 0; i < 4; i++)
			{
				byteValue = DsdHex.parseHexByte(hex, true);
				if (byteValue < 0) return null;
				outValue.append(byteValue);
				if (i < 3) outValue.append(" ");
			}
			return outValue.toString();
		}
		else if (isBinary())
		{
			// Binary reads a 32-bit length, then that many bytes, and returns them re-encoded as
			// Base64. A non-positive length gives null.
			int size = DsdHex.hextoInt32(hex);
			if (size <= 0) return null;
			byte[] binary = new byte[size];
			for (int i = 0; i < size; i++)
			{
				byteValue = DsdHex.parseHexByte(hex, true);
				if (byteValue < 0) return null;
				binary[i] = (byte) byteValue;
			}
			return Base64.encodeBytes(binary);
		}
		return null;
	}
	
	// consume data values from hex
	// return null if parse fail
	public DsdParm parseData(DsdParm parm, StringBuilder hex)
	{
		if (hex == null) return null;
		if (hex.length() == 0) return null;
		if (parm == null) return null;
		// The parm is changed only on success. On failure hex may already be partly consumed, so
		// callers that need to retry must work on a copy.
		String value = parseDataValue(parm, hex);
		if (value == null) return null;
		parm.setText(value);
		return parm;
	}
}
