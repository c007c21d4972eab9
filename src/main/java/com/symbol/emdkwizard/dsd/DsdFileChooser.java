/*
 * A FileChooser whose constructor is given the ".dsd" extension string.
 */
package com.symbol.emdkwizard.dsd;

public class DsdFileChooser extends FileChooser
{
	public DsdFileChooser()
	{
		super(".dsd");
	}
}
