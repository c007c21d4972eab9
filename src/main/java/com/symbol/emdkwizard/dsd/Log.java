package com.symbol.emdkwizard.dsd;

/**
 * Debug calls are kept but do nothing. Callers still build their message strings.
 */
public class Log
{
	// logging is disabled
	public static void d (String thing, String message)
	{
	}
}
