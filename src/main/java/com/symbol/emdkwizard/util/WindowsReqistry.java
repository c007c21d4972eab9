package com.symbol.emdkwizard.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads values of Windows' registry through "reg query". Every failure gives null.
 */
public class WindowsReqistry
{
	private static final String REG_SZ = "REG_SZ";
	private static final String REG_DWORD = "REG_DWORD";

	/**
	 * @param key registry key, wrapped in double quotes when it holds spaces
	 * @param valueName name of the value
	 * @param bits registry view, "32" or "64"
	 * @return the string data, or null
	 */
	public static String readString(String key, String valueName, String bits)
	{
		return query(key, valueName, bits, REG_SZ);
	}

	/**
	 * @return the DWORD data as a decimal string, or null
	 */
	public static String readDWord(String key, String valueName, String bits)
	{
		String hex = query(key, valueName, bits, REG_DWORD);
		if (hex == null)
			return null;
		try
		{
			return Long.toString(Long.parseLong(hex.substring(2), 16));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Runs reg query and returns the data that follows the type on the value's line.
	 */
	private static String query(String key, String valueName, String bits, String type)
	{
		try
		{
			Process process = Runtime.getRuntime().exec("reg query " + key + " /v " + valueName + " /reg:" + bits);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String result = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.trim().split("\\s{4,}", 3);
				if (fields.length == 3 && fields[0].equalsIgnoreCase(valueName) && fields[1].equals(type))
					result = fields[2];
			}
			reader.close();
			if (process.waitFor() != 0)
				return null;
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
