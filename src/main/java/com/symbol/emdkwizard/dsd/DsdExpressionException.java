package com.symbol.emdkwizard.dsd;

public class DsdExpressionException extends Exception 
{
	/**
	 * Holds one of the ERR_* codes below, plus an optional description.
	 */
	private static final long serialVersionUID = -5341835777292422293L;

	public static final int ERR_FACTOR_NOT_FOUND = 1;
	public static final int ERR_CLOSE_PAREN_NOT_FOUND = 2;
	public static final int ERR_INFACTOR_NOT_FOUND = 3;
	public static final int ERR_CLOSE_BRACKET_NOT_FOUND = 4;
	public static final int ERR_CLOSE_QUOTE_NOT_FOUND = 5;
	public static final int ERR_UNSUPPORTED_OPERATOR = 6;
	public static final int ERR_TERM_NOT_FOUND = 7;
	
	// The exception code is this object is one of the above: ERR_*
	int m_code=0;

	// This is additional information associated with the exception
	String m_desc=null;
	
	public DsdExpressionException (int code, String desc)
	{
		super();
		m_code = code;
		m_desc = desc;
	}
	
	/**
	 * With this constructor the description stays null.
	 */
	public DsdExpressionException (int code)
	{
		super();
		m_code = code;
		m_desc = null;
	}
}
