/*
 * Preset file chooser that filters for the .hex extension and appends it.
 */
package com.symbol.emdkwizard.dsd;

public class HexFileChooser extends FileChooser
{
	public HexFileChooser ()
	{
		super (".hex");
	}
}
