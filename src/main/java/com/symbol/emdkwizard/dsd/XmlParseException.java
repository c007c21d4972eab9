package com.symbol.emdkwizard.dsd;

/**
 * An exception that holds one of the four ERR_ codes and an optional description. No message is
 * passed to the superclass, so getMessage returns null.
 */
public class XmlParseException extends Exception {
	private static final long serialVersionUID = 1293808072947490386L;
	public final static int ERR_NAME_NOT_FOUND = 1;
	public final static int ERR_NUM_NOT_FOUND = 2;
	public final static int ERR_UPTO_NOT_FOUND = 3;
	public final static int ERR_NUM_OUT_OF_RANGE = 4;
	
	int m_code = 0;
	String m_desc = null;
	
	public XmlParseException(int code, String desc) {
		m_code = code;
		m_desc = desc;
	}
	
	public XmlParseException(int code) {
		m_code = code;
		m_desc = null;
	}
}
