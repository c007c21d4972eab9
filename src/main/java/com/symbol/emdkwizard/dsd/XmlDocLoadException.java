/*
 * An exception that carries a numeric code, one of the three CODE_ constants, along with its
 * message. It can also name the characteristic involved.
 */
package com.symbol.emdkwizard.dsd;

/**
 * Carries an error code and message, and optionally the characteristic involved.
 */
public class XmlDocLoadException extends Exception {
	private static final long serialVersionUID = 7916898391159377274L;
	public static final int CODE_FATAL_ERROR = 1;
	public static final int CODE_FORMAT_ERROR = 2;
	public static final int CODE_VERSION_ERROR = 3;
	private int m_code;
	private String m_char;
	
	public XmlDocLoadException(int code, String message) {
		super(message);
		m_code = code;
	}
	
	public XmlDocLoadException(int code, String message, String characteristic) {
		super(message);
		m_code = code;
		m_char = characteristic;
	}
	
	public int getCode() {
		return m_code;
	}
	
	/**
	 * Returns null when the two-argument constructor was used.
	 */
	public String getCharacteristic() {
		return m_char;
	}
}
