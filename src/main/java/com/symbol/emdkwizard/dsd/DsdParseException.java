/*
 * A checked exception that carries one of the ERR_ codes below and an optional description. m_code
 * stays 0 only if it is constructed with 0.
 */
package com.symbol.emdkwizard.dsd;

public class DsdParseException extends Exception {
	private static final long serialVersionUID = 1942190712654204205L;

	public static final int ERR_PARM_NOT_FOUND     = 1;
	public static final int ERR_FIELD_NOT_FOUND    = 2;
	public static final int ERR_NUM_OUT_OF_RANGE   = 3;

	int    m_code = 0;
	String m_desc = null;

	public DsdParseException(int code, String desc) {
		m_code = code;
		m_desc = desc;
	}//DsdParseException()

	public DsdParseException(int code) {
		m_code = code;
		m_desc = null;
	}//DsdParseException()

}//DsdParseException
