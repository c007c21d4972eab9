/*
 * A small parser that consumes tokens from the front of a working copy of the text. Each parse
 * method first skips spaces and tabs, then deletes what it matched. save and restore keep one
 * snapshot for backtracking: call save before a trial parse, and restore undoes it. Calling
 * restore without a prior save sets the working copy to null, after which done returns true and
 * the parse methods throw.
 */
package com.symbol.emdkwizard.dsd;

public class XmlParse {
	protected String m_text;
	protected StringBuilder m_work;
	protected StringBuilder m_save;
	
	public XmlParse(String text) {
		m_text = text;
		reset();
	}
	
	public void reset() {
		m_work = new StringBuilder(m_text);
		m_save = null;
	}
	
	public void save() {
		m_save = new StringBuilder(m_work.toString());
	}
	
	public void restore() {
		m_work = m_save;
		m_save = null;
	}
	
	public String remainder() {
		if(m_work == null) {
			return null;
		}
		return m_work.toString();
	}
	
	public void skipWhiteSpace() {
		if(m_work == null) {
			return;
		}
		// Only space and tab count as whitespace, so newlines stay in the text and stop parseName
		// and parseInteger.
		while(m_work.length() > 0 && 
			  (m_work.charAt(0) == ' ' || m_work.charAt(0)  == '\t')) {
			m_work.deleteCharAt(0);
		}		
	}
	
	public String parseName() throws Exception {
		skipWhiteSpace();
		if(m_work == null) {
			throw new XmlParseException(XmlParseException.ERR_NAME_NOT_FOUND);
		}
		if(m_work.length() == 0) {
			throw new XmlParseException(XmlParseException.ERR_NAME_NOT_FOUND);
		}
		String name = "";
		// Returns "" without throwing when the first character is not a letter or digit.
		while(m_work.length() > 0 &&
			  Character.isLetterOrDigit(m_work.charAt(0))) {
			name += m_work.substring(0, 1);
			m_work.deleteCharAt(0);
		}
		return name;
	}

	public int parseInteger(int min, int max) throws Exception {
		int val = parseInteger();
		if(val < min || val > max) {
			throw new XmlParseException(XmlParseException.ERR_NUM_OUT_OF_RANGE);
		}
		return val;
	}

	public int parseInteger() throws Exception {
		skipWhiteSpace();
		if(m_work == null) {
			throw new XmlParseException(XmlParseException.ERR_NUM_NOT_FOUND);
		}
		if(m_work.length() == 0) {
			throw new XmlParseException(XmlParseException.ERR_NUM_NOT_FOUND);
		}
		String value = "";
		// Example: " -42abc" gives -42 and leaves "abc". A lone "-", or text with no leading
		// digit, reaches Integer.parseInt as "-" or "", which throws NumberFormatException. So do
		// values beyond the int range.
		if(m_work.length() > 0 &&
			(m_work.charAt(0) == '-' || Character.isDigit(m_work.charAt(0)))) {
			value = m_work.substring(0, 1);
			m_work.deleteCharAt(0);
		}
		while(m_work.length() > 0 &&
			  Character.isDigit(m_work.charAt(0))) {
			value += m_work.substring(0, 1);
			m_work.deleteCharAt(0);
		}
			return Integer.parseInt(value);
	}
	
	public boolean parseLiteral(String literal) {
		skipWhiteSpace();
		if(m_work == null) {
			return false;
		}
		if(literal == null) {
			return false;
		}
		int worklen = m_work.length();
		int literallen = literal.length();
		if(worklen < literallen) {
			return false;
		}
		// The match ignores case. Whitespace is consumed even when the literal does not match.
		if(!m_work.substring(0, literallen).equalsIgnoreCase(literal)) {
			return false;
		}
		m_work.delete(0, literallen);
		return true;
	}	

	public boolean done() {
		if(m_work == null) {
			return true;
		}
		if(m_work.length() == 0) {
			return true;
		}
		return false;
	}
	
	public String parseUpTo(String literal) throws Exception {
		skipWhiteSpace();
		if(m_work == null) {
			throw new XmlParseException(XmlParseException.ERR_UPTO_NOT_FOUND);
		}
		if(m_work.length() == 0) {
			throw new XmlParseException(XmlParseException.ERR_UPTO_NOT_FOUND);
		}
		int loc = m_work.indexOf(literal);
		if(loc == -1) {
			throw new XmlParseException(XmlParseException.ERR_UPTO_NOT_FOUND);
		}
		// The literal itself stays in the text: for "abc-->x" and "-->" this returns "abc" and
		// leaves "-->x".
		String value = m_work.substring(0, loc);
		m_work.delete(0, loc);
		return value;
	}
}
