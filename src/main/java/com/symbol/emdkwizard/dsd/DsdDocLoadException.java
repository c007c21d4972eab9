/*
 * Checked exception that carries only a message string.
 */
package com.symbol.emdkwizard.dsd;

public class DsdDocLoadException extends Exception
{
	private static final long serialVersionUID = -4097132014954282934L;

	public DsdDocLoadException(String s)
	{
		super(s);
	}
}
