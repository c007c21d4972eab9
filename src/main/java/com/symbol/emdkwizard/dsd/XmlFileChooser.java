package com.symbol.emdkwizard.dsd;

/**
 * A FileChooser constructed with the ".xml" argument.
 */
public class XmlFileChooser extends FileChooser {

	public XmlFileChooser() {
		super(".xml");
	}
}
