package com.symbol.emdkwizard.dsd;

/**
 * A "major.minor" version in which both parts are non-negative integers. Comparison uses the
 * integer values, so 1.10 is greater than 1.9 (10 > 9).
 */
public class XmlVersion {
	private String m_version;
	private boolean m_valid;

	private int m_majorInt; // parsed 1st token as integer
	private int m_minorInt; // parsed 2nd token as integer
	private String m_majorStr; // parsed 1st token as string
	private String m_minorStr; // parsed 2nd token as string

	public boolean isValid() {
		return m_valid;
	}

	public String toString() {
		// Invalid versions have no text form, so an error message built from one shows "null".
		if (!m_valid) return null;
		return m_majorStr + "." + m_minorStr;
	}

	public XmlVersion(String version) {
		m_version = version;
		parseVersion();
	}

	public boolean lessThan(XmlVersion version) throws Exception {
		if (compare(version) < 0) return true;
		return false;
	}

	public boolean lessThanOrEqualTo(XmlVersion version) throws Exception {
		if (compare(version) <= 0) return true;
		return false;
	}

	public boolean greaterThan(XmlVersion version) throws Exception {
		if (compare(version) > 0) return true;
		return false;
	}

	public boolean greaterThanOrEqualTo(XmlVersion version) throws Exception {
		if (compare(version) >= 0) return true;
		return false;
	}

	public boolean equalTo(XmlVersion version) throws Exception {
		if (compare(version) == 0) return true;
		return false;
	}


	// Internal compare; callers use .equalTo(), .lessThan(), .greaterThan() and the like
	// return  0 if both version are equal
	// return  1 if version is less than this object
	// return -1 if version is greater than this object
	private int compare(XmlVersion version) throws Exception {
		// Throws when either side is null or invalid rather than treating such versions as
		// ordered.
		if (version == null) throw new Exception("Null compare version");
		if (!version.isValid()) throw new Exception("Invalid compare version '" + version.toString() + "'");
		if (m_version == null) throw new Exception("Null source version");
		if (!isValid()) throw new Exception("Invalid source version");

		if (m_majorInt < version.m_majorInt) return -1;
		if (m_majorInt > version.m_majorInt) return 1;

		// Both major parts are equal

		if (m_minorInt < version.m_minorInt) return -1;
		if (m_minorInt > version.m_minorInt) return 1;

		return 0;
	}


	/**
	 * Parses twice. The first pass checks the exact integer.integer form and takes the numeric
	 * values. The second pass keeps both tokens as text for toString.
	 */
	private void parseVersion() {
		XmlParse parse;

		m_valid = false;
		if (m_version == null) return;

		parse = new XmlParse(m_version);

		try {
			// parse as major.minor integers
			m_majorInt = parse.parseInteger();
			if (!parse.parseLiteral(".")) return;
			m_minorInt = parse.parseInteger();
			// Trailing text after the minor number makes the version invalid.
			if (!parse.done()) return;

			parse.reset();
			m_majorStr = parse.parseUpTo(".");
			if (!parse.parseLiteral(".")) return;
			m_minorStr = parse.remainder();
			// Negative numbers are rejected.
			if (m_majorStr == null || m_minorStr == null || m_majorInt < 0 || m_minorInt < 0) return;

		} catch (Exception e) {
			// Any parse exception leaves m_valid false.
			e.printStackTrace();
			return;
		}
		m_valid = true;
	}
}
