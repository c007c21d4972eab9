/*
 * Extends XmlParse to read parm references of the form name or name.field and resolve them through
 * the Dsd. The field defaults to code.
 */
package com.symbol.emdkwizard.dsd;

public class DsdParse extends XmlParse {

	private Dsd    m_dsd = null;

	public DsdParse(String source, Dsd dsd) {
		super(source);
		m_dsd = dsd;
	}//DsdParse()

	/**
	 * Only the code field is allowed here. It is converted with getIntCode, so an empty code gives
	 * 0.
	 */
	public int parseParmInt() throws Exception {
		DsdParm parm;
		int     value;
		String  name;
		String  field = "code";

		name = parseName();
		parm = m_dsd.findParm(name);
		if (parm==null) {
			throw new DsdParseException(DsdParseException.ERR_PARM_NOT_FOUND);
		}
		if (parseLiteral(".")) {
			field = parseName();
		}
		if (!field.equalsIgnoreCase("code")) {
			// This throws DsdExpressionException, but with a DsdParseException error code.
			throw new DsdExpressionException(DsdParseException.ERR_FIELD_NOT_FOUND);
		}
		value = parm.getIntCode();

		return value;
	}//parseParmInt()

	public String parseParmStr() throws Exception {
		DsdParm parm;
		String  value;
		String  name;
		String  field = "code";

		name  = parseName();
		parm  = m_dsd.findParm(name);
		if (parm==null) {
			throw new DsdParseException(DsdParseException.ERR_PARM_NOT_FOUND);
		}

		if (parseLiteral(".")) {
			field = parseName();
		}
		// Any other field, such as "text" or "foo", yields the parm's text.
		if (field.equalsIgnoreCase("code")) {
			value = parm.getCode();
		}
		else {
			value = parm.getText();
		}

		return value;
	}//parseParmStr()

}//DsdParse
