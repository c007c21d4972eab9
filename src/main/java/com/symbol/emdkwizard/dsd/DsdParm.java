/*
 * Models one parameter of a DSD definition. addAll copies the parm's XML attributes and checks
 * them against its datatype. The parm then holds a current text and code pair, which
 * setDefaultValue, setText and setCodeIndex fill in. References to lists, files, URIs, idents,
 * buttons, prompts, help and encodes are kept as names and looked up through the shared Dsd on
 * every call. getValue and getSkipIf make this parm the Dsd's current parm before parsing or
 * evaluating, and isValueValid checks a value against the datatype, size, range and mask
 * attributes.
 */
package com.symbol.emdkwizard.dsd;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DsdParm extends DsdElement {

	/**
	 * Set by setText, setCodeIndex and flagModified, and cleared by clearValue. While it is set,
	 * setDefaultValue leaves the text alone, unless a dynamic selection is active.
	 */
	private boolean m_valueSpecified = false;
	/**
	 * When set, getText returns the "<?>" placeholder and wasValueSpecified reports false,
	 * whatever was entered.
	 */
	private boolean m_dynamicSelected = false;

	private String  m_name = null;
	private String  m_text = null;
	/**
	 * DsdParmTable.genOutTable outputs a parm that has a data file even if no value was specified.
	 */
	private File    m_datafile = null;
	private String  m_code = null; 
	/**
	 * Owning characteristic, which supplies the scope, the indent, the present-if condition and
	 * fallback security levels.
	 */
	private DsdCharacteristic m_char = null;
	private Object  m_tag = null;

	/**
	 * Reference names only. Each getter resolves them again through m_dsd on every call.
	 */
	private String  m_promptref = null;
	private String  m_helpref = null;
	private String  m_listref = null;
	private String  m_fileref = null;
	private String  m_uriref = null;
	private String  m_identref = null;
	private String  m_encoderef = null;

	/**
	 * The "value" attribute, such as "[.text]" or "[.code]". When it is null, getValueType picks
	 * code if a list exists and text otherwise.
	 */
	private String  m_value = null;
	/**
	 * May begin with a "[.code]=" or "[.text]=" prefix, which setDefaultValue handles.
	 */
	private String  m_default = null;
	private String  m_skipif = null;
	private String  m_datatype = null;
	private String  m_minsize = null;
	private String  m_maxsize = null;
	private String  m_mininteger = null;
	private String  m_maxinteger = null;
	private String  m_mask = null;
	private String  m_dynamic = null;
	private String  m_encrypt = null;
	private String  m_btnref = null;

	public Boolean isEncoded = false;

	/**
	 * Shared by every parm. It is used only for Boolean parms that have no list of their own.
	 */
	private static DsdList m_booleanList = null;

	public DsdParm(String name, DsdCharacteristic ch, Dsd dsd) {
		super(dsd);
		m_tag = null;
		m_name = name;
		// Text and code start as empty strings, not null.
		m_text = "";
		m_code = "";
		m_char = ch;
		m_valueSpecified = false;
		m_dynamicSelected = false;
		// Built once, by the first construction, with the false entry first. So a Boolean parm
		// without a default takes entry 0.
		if (m_booleanList == null) {
			m_booleanList = new DsdList("!Boolean", "checkbox", null );
			m_booleanList.add("false", "false", "0");
			m_booleanList.add("true" , "true", "1");
		}
	}

	public String getName() {
		return m_name;
	}

	public String getText() {
		if (m_dynamicSelected)return "<?>";
		return m_text;
	}

	public String getCode() { 
		return m_code; 
	}

	/**
	 * A null or empty code gives 0. Any other non-numeric code, such as "abc", makes parseInt
	 * throw.
	 */
	public int getIntCode() throws Exception {
		if (m_code==null)return 0;
		if (m_code.length()==0)return 0;
		return Integer.parseInt(m_code);
	}

	public Object getTag() { 
		return m_tag; 
	}

	public void setDataFile(File f) { 
		m_datafile = f; 
	}

	public File getDataFile() {
		return m_datafile;
	}

	public boolean getEncrypt() {
		// Only "1" counts as true. A value such as "true" gives false.
		if (m_encrypt==null)return false;
		if (m_encrypt.equalsIgnoreCase("1"))return true;
		return false;
	}

	public boolean isDynamic() {
		if (m_dynamic==null)return false;
		return m_dynamic.equalsIgnoreCase("1");
	}

	public void setTag(Object obj) {
		m_tag = obj;
	}

	public DsdCharacteristic getCharacteristic() {
		return m_char;
	}

	public DsdScope getScope() {
		return getCharacteristic().getScope();
	}

	public boolean wasValueSpecified() {
		if (!m_valueSpecified)return false;
		if (wasDynamicSelected())return false;
		return true;
		
	}

	public boolean wasDynamicSelected() {
		return m_dynamicSelected;
	}

	public void setDynamic(boolean doDynamic) { 
		m_dynamicSelected = doDynamic; 
	}

	/**
	 * The flag must be cleared first, because setDefaultValue returns early while a value counts
	 * as specified.
	 */
	public void clearValue() {
		m_valueSpecified = false;
		setDefaultValue();
	}

	public int getTextIndex(String text) {
		DsdList list = getList();
		// With no list the result is 0, the same as a match on the first entry.
		if (list==null)return 0;
		return list.getTextIndex(text);
	}

	public int getCodeIndex(String code) {
		DsdList list = getList();
		if (list==null)return 0;
		return list.getCodeIndex(code);
	}

	public int getCodeIndex() {
		return getCodeIndex(m_code);
	}

	public boolean isValidDataType() {
		if (isBoolean())return true;
		if (isInteger())return true;
		if (isString())return true;
		if (isDate())return true;
		if (isTime())return true;
		if (isHex())return true;
		if (isIPV4())return true;
		return false;
	}

	public boolean isBoolean() {
		if (m_datatype==null)return false;
		return m_datatype.equalsIgnoreCase("Boolean");
	}

	public boolean isInteger() {
		if (m_datatype==null)return false;
		return m_datatype.equalsIgnoreCase("Integer");
	}

	public boolean isString() {
		if (m_datatype==null)return false;
		return m_datatype.equalsIgnoreCase("String");
	}

	public boolean isDate() {
		if (m_datatype==null)return false;
		return m_datatype.equalsIgnoreCase("Date");
	}

	public boolean isTime() {
		if (m_datatype==null)return false;
		return m_datatype.equalsIgnoreCase("Time");
	}

	public boolean isHex() {
		if (m_datatype==null)return false;
		return m_datatype.equalsIgnoreCase("Hex");
	}

	public boolean isIPV4() {
		if (m_datatype==null)return false;
		return m_datatype.equalsIgnoreCase("IPV4");
	}

	public DsdList getList() {
		// A list found by listref in this parm's scope wins. Boolean parms then fall back to the
		// shared list, and any other parm gets null.
		DsdList  list = m_dsd.findList(m_listref, getScope());
		if (list != null)return list;
		if (isBoolean() )return m_booleanList;
		return null;
	}

	public DsdButton getButton() {
		// Buttons are looked up with a null scope, unlike lists, files, URIs and idents.
		return m_dsd.findButton(m_btnref, null);
	}

	public boolean hasFile() {
		if (getFile()!=null)return true;
		return false;
	}

	public DsdFile getFile() {
		if (m_fileref==null)return null;
		DsdFile file = m_dsd.findFile(m_fileref, getScope());
		if (file != null)return file;
		return null;
	}

	public boolean hasUri() {
		if (getUri()!=null)return true;
		return false;
	}

	public DsdUri getUri() {
		if (m_uriref==null)return null;
		DsdUri uri = m_dsd.findUri(m_uriref, getScope());
		if (uri != null)return uri;
		return null;
	}

	public boolean hasIdent() {
		if (getIdent()!=null)return true;
		return false;
	}

	public DsdIdent getIdent() {
		if (m_identref==null)return null;
		DsdIdent ident = m_dsd.findIdent(m_identref, getScope());
		if (ident != null)return ident;
		return null;
	}

	public boolean hasList() {
		if (getList()!=null)return true;
		return false;
	}

	public String getListText(String code) {
		if (code == null)return null;
		// Maps code to index to text. The index comes from the same list lookup that getList
		// returns.
		int  i = getCodeIndex(code);
		DsdList list = getList();
		if (list==null)return null;
		return list.getText(i);
	}

	public String getListCode(String text) {
		if (text==null)return null;
		DsdList list = getList();
		if (list==null)return null;
		return list.getCode(text);
	}

	public void setDefaultValue() {
		// Does nothing once the user has specified a value.
		if (wasValueSpecified())return;
		if (m_default==null) {
			DsdList list;
			list = getList();
			// With no default, the first list entry is used. Without a list the text is "0" for
			// Integer parms and empty otherwise.
			if (list != null) {
				m_text = list.getText(0);
			}
			else {
				if (isInteger()) {
					m_text = "0";
				}
				else {
					m_text = "";
				}
			}
		}
		else {
			m_text = m_default;
			String code;
			String text;
			// Each of these is whatever startWithIgnoreCase yields for its prefix, and null means
			// that prefix did not apply.
			code = startWithIgnoreCase(m_default,"[.code]=");
			text = startWithIgnoreCase(m_default,"[.text]=");
			if (code!=null) {
				// A code prefix is mapped to that code's list text. If that yields null, the raw
				// code is kept as the text.
				m_text = getListText(code);
				if (m_text==null) {
					m_text = code;
				}
			}
			else {
				if (text!=null) {
					m_text = text;
				}
			}
		}
		// The code is always derived from the final text, so it is null when there is no list.
		m_code = getListCode(m_text);
	}

	public boolean getPresentIf() {
		// A parm is present only if its characteristic is also present.
		if (m_char == null)return super.getPresentIf();
		if (!m_char.getPresentIf())return false;
		return super.getPresentIf();
	}

	public boolean getSkipIf() {
		if (m_skipif==null)return false;
		DsdExpression expr = new DsdExpression(m_skipif, m_dsd);
		// Must happen before eval, so references in the expression can see this parm. A new
		// expression is built on every call.
		m_dsd.setCurrentParm(this);
		return expr.eval();
	}

	public int getIndent() {
		if (m_char!=null)return m_char.getIndent();
		return 0;
	}

	/**
	 ************************************************************************************************
	 * @return the default prompt text for this DsdParm element.
	 *         the prompt reference is resolved to a prompt and
	 *         then the prompt text is returned.
	 *         the prompt reference should always resolve to a
	 *         prompt but lack of a reference or lack of a prompt
	 *         with the reference can result in a return of null
	 ************************************************************************************************
	 */
	public String getPromptText() {
		DsdPrompt 	prompt;

		// Prompts are looked up without a scope, and only the "en" text is returned.
		prompt = m_dsd.findPrompt(m_promptref);
		if (prompt==null) {
			return null;
		}

		return prompt.getLangText("en");
	}

	public void setCodeIndex(int i) {
		DsdList list = getList();
		// With no list this does nothing, and the value flag stays as it was.
		if (list != null) {
			m_text = list.getText(i);
			m_code = list.getCode(i);
			m_valueSpecified = true;
		}
	}

	public void setText(String s) {
		if (hasList()) {
			int  i;
			// With a list, s is matched as display text only when the value attribute is
			// "[.text]". Otherwise it is matched as a list code.
			if (m_value!=null && m_value.equalsIgnoreCase("[.text]")) {
				i = getTextIndex(s);
			}
			else {
				i = getCodeIndex(s);
			}
			setCodeIndex(i);
		}
		else {
			m_text = s;
		}
		// Set even without a list, where s is stored directly as the text.
		m_valueSpecified = true;
	}

	/**
	 ************************************************************************************************
	 * @return true if the parm value is to be output as its 'code' and false if its text is to be used
	 ************************************************************************************************
	 */
	private boolean isValueCode() {
		// Only a plain "[.code]" counts. Any other bracketed reference is treated as text.
		String vtype;
		vtype = getValueType();
		return vtype.equalsIgnoreCase("[.code]");
	}

	private String getValueType() {
		String vtype = m_value;
		if (vtype==null) {
			if (hasList()) {
				vtype = "[.code]";
			}
			else {
				vtype = "[.text]";
			}
		}
		return vtype;
	}

	public String getValue() {
		// Set first because DsdParmTable.findParm falls back to the current parm when no name
		// matches.
		m_dsd.setCurrentParm(this);
		String 	  vtype = getValueType();
		DsdParse parse;
		parse = new DsdParse(vtype, m_dsd);
		// A value type that does not start with '[' is returned unchanged as a literal.
		if (!parse.parseLiteral("["))return vtype;
		try {
			vtype = parse.parseParmStr();
		} catch (Exception e) {
			// A failed reference lookup or a missing closing bracket gives null, not an exception.
			return null;
		}
		if (!parse.parseLiteral("]"))return null;
		return vtype;
	}

	public Node getActivitySelection() {
		// The activity selection lives on the shared Dsd, not on this parm.
		return m_dsd.getActivitySelection();
	}

	public void setActivitySelection(Node node) {
		m_dsd.setActivitySelection(node);
	}

	public void flagModified() {
		m_valueSpecified = true;
	}

	/****************************************************************************************************
	 *               RETURNS  True if the parm is valid
	 *                        False if the parm is invalid
	 ****************************************************************************************************/
	public boolean isValueValid(String value) {

		int    i;
		int    maxlen;
		int    minlen;
		int    maxval;
		int    minval;
		int    len;
		int    intval;

		DsdMask       mask;
		DsdParse      parse;
		SimpleDateFormat dsdFormatter;

		// A skipped parm is always valid.
		if (getSkipIf())return true;

		if (value==null) {
			// A null argument means the parm's own current value is validated.
			value = getValue();
		}
		if (value==null)return false;

		// List values are accepted with no further checks.
		if (hasList())return true;

		//Validate date
		if (isDate()) {
			// An empty date skips the format check but still goes through the size and mask checks
			// below.
			if (value.length() > 0){	
				dsdFormatter = new SimpleDateFormat("yyyy-MM-dd");
				// Strict, and the whole value must be taken by the pattern.
				dsdFormatter.setLenient(false);
				ParsePosition end = new ParsePosition(0);
				// Non-lenient parsing rejects impossible field values. The ParsePosition check
				// also rejects any characters left after the pattern.
				if (dsdFormatter.parse(value, end) == null || end.getIndex() < value.length()) {
					return false;
				}
			}
		}

		//Validate time
		if (isTime()) {
			if (value.length()>0){	
				dsdFormatter = new SimpleDateFormat("HH:mm:ss");
				// Strict, and the whole value must be taken by the pattern.
				dsdFormatter.setLenient(false);
				ParsePosition end = new ParsePosition(0);
				if (dsdFormatter.parse(value, end) == null || end.getIndex() < value.length()) {
					return false;
				}
			}
		}

		//Validate Hex
		if (isHex()) {
			len    = value.length();
			minlen = getIntVal(m_minsize, 0 	);
			// maxlen defaults to the value's own length, so a missing maxsize never fails. With
			// minsize "2", the value "A" fails because 1 < 2.
			maxlen = getIntVal(m_maxsize, len	);
			if (len<minlen || len>maxlen) {
				return false;
			}
			for (i=0; i<value.length(); i++) {
				if (Character.isDigit(value.charAt(i)))continue;
				if ("abcdefABCDEF".contains(value.substring(i, i+1)))continue;
				return false;
			}
			// Hex returns here, so it never reaches the mask check.
			return true;
		}

		//Validate IPV4
		if (isIPV4()) {
			// Needs four dotted integers, each from 0 to 255. Any failure from parseInteger is
			// caught and returned as false.
			parse = new DsdParse(value, m_dsd);
			try {
				parse.parseInteger(0, 255);
				if (!parse.parseLiteral("."))return false;
				parse.parseInteger(0, 255);
				if (!parse.parseLiteral("."))return false;
				parse.parseInteger(0, 255);
				if (!parse.parseLiteral("."))return false;
				parse.parseInteger(0, 255);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		// Date and time values that passed the format checks also reach the size and mask checks
		// here.
		if (isString() || isDate() || isTime()) {
			len    = value.length();
			minlen = getIntVal(m_minsize, 0 );
			maxlen = getIntVal(m_maxsize, len);
			if (len<minlen || len>maxlen) {
				return false;
			}
			if (m_mask==null)return true;
			mask = new DsdMask(m_mask);
			if (mask.matches(value))return true;
			return false;
		}

		if (isInteger()) {
			// Bounds default to ±32767, so with no maxinteger the value "40000" is rejected.
			// parseInt also rejects a value such as "12.5".
			minval = getIntVal(m_mininteger, -32767);
			maxval = getIntVal(m_maxinteger,  32767);
			try {
				intval = Integer.parseInt(value);
				if (intval<minval || intval>maxval)return false;
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		// Parms with no datatype accept any non-null value.
		return true;
	}

	/**
	 ************************************************************************************************
	 * @return the encode element referenced by this parm, or null if there is none
	 ************************************************************************************************
	 */
	private DsdEncode getHexEncode() {
		if (m_encoderef==null)return null;
		// Encodes are looked up by name alone, with no scope.
		DsdEncode encode = m_dsd.findEncode(m_encoderef);
		if (encode == null)return null;
		return encode;
	}

	public String getHexPrefix() {
		DsdEncode encode = getHexEncode();
		if (encode ==null)return null;
		String codeHex = encode.getCodeHex();
		if (codeHex==null)return null;
		return codeHex;
	}

	/**
	 * Result is the code hex and the data hex separated by one space. It is null when there is no
	 * encode, no code or no data.
	 */
	public String getHex() {
		String codeHex;
		codeHex = getHexPrefix();
		DsdEncode encode = getHexEncode();
		if (encode ==null)return null;
		if (codeHex==null)return null;
		// The encode builds the data part from this parm.
		String dataHex = encode.getDataHex(this);
		if (dataHex == null)return null;

		return codeHex+" "+dataHex;
	}

	public DsdParm parseParm(DsdEncode encode, StringBuilder hex) {
		if (hex==null)return null;
		if (hex.length()==0)return null;
		if (encode==null)return null;
		if (m_encoderef==null)return null;
		if (!getPresentIf())return null;
		// Only the encode this parm references by name is accepted, compared by identity.
		// Otherwise, or when the parm is absent or hex is empty, the result is null.
		if (m_dsd.findEncode(m_encoderef)!=encode)return null;
		return encode.parseData(this, hex);
	}

	/**
	 ************************************************************************************************
	 * @return the default help text for this DsdParm.  the help text reference is
	 *         resolved to help text and then that help text is returned.
	 ************************************************************************************************
	 */
	public String getHelp() {
		DsdHelp helpobj;

		if (m_helpref==null) {
			return null;
		}
		helpobj = m_dsd.findHelp(m_helpref);
		if (helpobj==null) {
			return null;
		}

		return helpobj.getLangText("en");
	}//getHelp()

	private String minmax(int min, int max, String newline) {
		StringBuilder sb = new StringBuilder("");

		// min 0 means no minimum and max -1 means no maximum. For example, (2, 10) gives " >= 2,
		// <= 10", (8, 8) gives "8", (0, 5) gives "  <= 5", and (0, -1) gives an empty string with
		// no newline.
		if (min>0 && max!=-1) {
			if (min==max) {
				sb.append(min);
			}
			else {
				sb.append(" >= ");
				sb.append(min);
				sb.append(", ");
				sb.append(" <= ");
				sb.append(max);
			}
		}
		else {
			if (min!=0) {
				sb.append("  >= ");
				sb.append(min);
			}
			if (max!=-1) {
				sb.append("  <= ");
				sb.append(max);
			}
		}
		if (sb.length()>0) {
			sb.append(newline);
		}

		return sb.toString();
	}//minmax()

	/**
	 * Builds documentation from the help text, the doc attribute, each list entry, and the size
	 * and integer ranges, in that order.
	 */
	public String getDocRefs(String newline) {
		StringBuilder sb;

		String   uitext;
		String   itemtext;

		DsdList    list;
		DsdHelp    help;
		
		sb = new StringBuilder("");

		if (m_helpref != null) {
			help = m_dsd.findHelp(m_helpref);
			if (help!=null) {
				sb.append(help.toString());
				sb.append(newline);
			}
		}
		if (m_doc!=null) {
			sb.append(m_doc);
		}

		list = getList();
		if (list!=null) {
			sb.append(newline);
			for (int i = 0; i<list.getLength(); i++) {
				itemtext = list.getText(i);
				// Entries are listed by code when the value type is code, otherwise by text.
				if (isValueCode()) {
					itemtext = list.getCode(i);
				}
				// UI strings are read at the same index, so getUis must run parallel to the
				// entries.
				uitext   = list.getUis().get(i);
				if (itemtext!=null && itemtext.length()==0) {
					sb.append("'' (empty string)");
				}
				else {
					sb.append("'");
					sb.append(itemtext);
					sb.append("'");
				}
				// The UI text is appended only when it differs from the shown item, ignoring case.
				if (itemtext!=null && !itemtext.equalsIgnoreCase(uitext)) {
					sb.append(" = '");
					sb.append(uitext);
					sb.append("'");
				}
				sb.append(newline);
			}
		}

		// Unset attributes give (0, -1), which adds nothing.
		sb.append(minmax(getIntVal(m_minsize    , 0), getIntVal(m_maxsize    , -1), newline));
		sb.append(minmax(getIntVal(m_mininteger , 0), getIntVal(m_maxinteger , -1), newline));

		return sb.toString();
	}//getDocRefs()

	/**
	 * Returns an error message, or null when the attributes are acceptable. Only attributes that
	 * are present overwrite fields, and all of them are copied before any check runs.
	 */
	public String addAll(NamedNodeMap map) {
		String t;
		
		if ((t=getMapString(map,"promptref"))!=null) {
			m_promptref = t;
		}
		if ((t=getMapString(map,"helpref"))!=null) {
			m_helpref = t;
		}
		if ((t=getMapString(map,"listref"))!=null) {
			m_listref = t;
		}
		if ((t=getMapString(map,"fileref"))!=null) {
			m_fileref = t;
		}
		if ((t=getMapString(map,"uriref"))!=null) {
			m_uriref = t;
		}
		if ((t=getMapString(map,"identref"))!=null) {
			m_identref = t;
		}
		if ((t=getMapString(map,"encoderef"))!=null) {
			m_encoderef = t;
		}

		if ((t=getMapString(map,"doc"))!=null) {
			m_doc = t;
		}
		if ((t=getMapString(map,"value"))!=null) {
			m_value = t;
		}
		if ((t=getMapString(map,"default"))!=null) {
			m_default = t;
		}
		if ((t=getMapString(map,"presentif"))!=null) {
			m_presentif = t;
		}
		if ((t=getMapString(map,"skipif"))!=null) {
			m_skipif = t;
		}
		if ((t=getMapString(map,"datatype"))!=null) {
			m_datatype = t;
		}
		if ((t=getMapString(map,"encrypt"))!=null) {
			m_encrypt = t;
		}
		if ((t=getMapString(map,"minsize"))!=null) {
			m_minsize = t;
		}
		if ((t=getMapString(map,"maxsize"))!=null) {
			m_maxsize = t;
		}
		if ((t=getMapString(map,"mininteger"))!=null) {
			m_mininteger = t;
		}
		if ((t=getMapString(map,"maxinteger"))!=null) {
			m_maxinteger = t;
		}
		if ((t=getMapString(map,"mask"))!=null) {
			m_mask = t;
		}
		if ((t=getMapString(map,"readsecurity"))!=null) {
			m_readsecurity = t;
		}
		if ((t=getMapString(map,"writesecurity"))!=null) {
			m_writesecurity = t;
		}
		if ((t=getMapString(map,"dynamic"))!=null) {
			m_dynamic = t;
		}
		if ((t=getMapString(map,"buttonref"))!=null) {
			m_btnref = t;
		}

		// The name comes from the constructor, not from the attribute map.
		if (m_name==null) {
			return "Parm element has no name";
		}
		if (m_name.length()==0) {
			return "Parm element name is empty";
		}

		if (m_datatype != null) {
			if (!isValidDataType()) {
				return "Parm element '"+m_name+"' has invalid attribute datatype='"+m_datatype+"'";
			}
		}
		if (m_mininteger != null) {
			if (!isInteger()) {
				return "Parm element '"+m_name+"' has attribute mininteger but is not of datatype integer";
			}
		}
		if (m_maxinteger != null) {
			if (!isInteger()) {
				return "Parm element '"+m_name+"' has attribute maxinteger but is not of datatype integer";
			}
		}
		// Size limits are allowed only for string, hex, date and time. Integer limits are allowed
		// only for integer.
		if (m_minsize != null) {
			if (!isString() && !isHex() && !isDate() && !isTime()) {
				return "Parm element '"+m_name+"' has attribute minsize but is not of datatype string, hex, date, or time";
			}
		}
		if (m_maxsize != null) {
			if (!isString() && !isHex() && !isDate() && !isTime()) {
				return "Parm element '"+m_name+"' has attribute maxsize but is not of datatype string, hex, date, or time";
			}
		}
		return null;
	}//addAll()

	public int getReadSecurity() {
		int readsec; 
		// -1 means unset. The parm then inherits from its characteristic, or keeps -1 if it has
		// none.
		readsec = getIntVal(m_readsecurity, -1);
		if (readsec==-1 && m_char!=null) {
			readsec = m_char.getReadSecurity();
		}
		return readsec;
	}

	public int getWriteSecurity() {
		int writesec; 
		writesec = getIntVal(m_writesecurity, -1);
		if (writesec==-1 && m_char!=null) {
			writesec = m_char.getWriteSecurity();
		}
		return writesec;
	}
}//DsdParm
