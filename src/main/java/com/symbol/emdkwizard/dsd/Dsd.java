package com.symbol.emdkwizard.dsd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.zip.CRC32;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import net.iharder.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Process DSD packets
 *
 */
public class Dsd
{
//===========================================================================
// DSD TAGS
//===========================================================================

	public static final String TAG_PRESENTIF =			"presentif";
	public static final String TAG_DOC =				"doc";
	public static final String TAG_INDENT =				"indent";
	public static final String TAG_READSECURITY =		"readsecurity";
	public static final String TAG_WRITESECURITY =		"writesecurity";
	public static final String TAG_PROMPTREF =			"promptref";
	public static final String TAG_HELPREF =			"helpref";
	public static final String TAG_LISTREF =			"listref";
	public static final String TAG_FILEREF =			"fileref";
	public static final String TAG_IDENTREF =			"identref";
	public static final String TAG_URIREF =				"uriref";
	public static final String TAG_ENCODEREF =			"encoderef";
	public static final String TAG_VALUE =				"value";
	public static final String TAG_DEFAULT =			"default";
	public static final String TAG_SKIPIF =				"skipif";
	public static final String TAG_DATATYPE =			"datatype";
	public static final String TAG_ENCRYPT =			"encrypt";
	public static final String TAG_MINSIZE =			"minsize";
	public static final String TAG_MAXSIZE =			"maxsize";
	public static final String TAG_MININTEGER =			"mininteger";
	public static final String TAG_MAXINTEGER =			"maxinteger";
	public static final String TAG_MASK =				"mask";
	public static final String TAG_CODE =				"code";
	public static final String TAG_CODESIZE =			"codesize";
	public static final String TAG_METHOD =				"method";
	public static final String TAG_DATA =				"data";
	public static final String TAG_DATASIZE =			"datasize";
	public static final String TAG_PROMPT =				"prompt";
	public static final String TAG_NAME =				"name";
	public static final String TAG_HINT =				"hint";
	public static final String TAG_TYPE =				"type";
	public static final String TAG_LANG =				"lang";
	public static final String TAG_HELP =				"help";
	public static final String TAG_LIST =				"list";
	public static final String TAG_UI =					"ui";
	public static final String TAG_TEXT =				"text";
	public static final String TAG_FILE =				"file";
	public static final String TAG_URI =				"uri";
	public static final String TAG_IDENT =				"ident";
	public static final String TAG_EXT =				"extension";
	public static final String TAG_ENCODE =				"encode";
	public static final String TAG_DSD =				"wap-semanticsdoc";
	public static final String TAG_TEXTNODE =			"#text";
	public static final String TAG_DYNAMIC =			"dynamic";



//===========================================================================
// DSD DATA TYPES
//===========================================================================

	public static final String TYPE_BOOLEAN =			"Boolean";
	public static final String TYPE_INTEGER =			"Integer";
	public static final String TYPE_STRING =			"String";
	public static final String TYPE_DATE =				"Date";
	public static final String TYPE_TIME =				"Time";
	public static final String TYPE_HEX =				"Hex";
	public static final String TYPE_IPV4 =				"IPV4";
	public static final String TYPE_BINARY =			"Binary";

//===========================================================================
// OPTIONAL DSD TAGS
//===========================================================================

	public static final String TAG_BUTTON =				"button";
	public static final String TAG_BUTTONREF =			"buttonref";
	
//===========================================================================
// DSD HINT VALUES
//===========================================================================

	public static final String HINT_DROPDOWN =			"dropdown";
	public static final String HINT_COMBOBOX =			"combobox";
	public static final String HINT_RADIOBUTTONS =		"radiobuttons";
	public static final String HINT_CHECKBOX =			"checkbox";

//===========================================================================
// OTHER STRINGS
//===========================================================================

	public static final String SELF_REF_CODE =			"[.code]";
	public static final String SELF_REF_TEXT =			"[.text]";
	
	public static final String FORMAT_DATE =			"yyyy-MM-dd";
	public static final String FORMAT_TIME =			"HH:mm:ss";
	
	public static final String CHAR_EQUALS =			"=";
	public static final String CHAR_OPENBRACKET =		"[";
	public static final String CHAR_CLOSEBRACKET =		"]";
	public static final String CHAR_DOT =				".";
	public static final String CHAR_SPACE =				" ";
    public static final String CHAR_NEWLINE =           "\n";

    public static final String LANG_EN =				"en";
    
    public static final String DSD_EXT =				".dsd";
    
//===========================================================================
// DSD DOCUMENT INSTANCE VARIABLES
//===========================================================================

	private String m_file;
	private ArrayList<DsdPrompt> m_promptTable;
	private ArrayList<DsdHelp> m_helpTable;
	private ArrayList<DsdEncode> m_encodeTable;
	private ArrayList<DsdList> m_listTable;
	private ArrayList<DsdFile> m_fileTable;
	private ArrayList<DsdUri> m_uriTable;
	private ArrayList<DsdIdent> m_identTable;
	private ArrayList<DsdButton> m_btnTable;
	private ArrayList<DsdCharacteristic> m_charTable;
	private DsdParmTable m_parmTable;
	private XmlDoc m_doc;
	private XmlVersion m_version;
	private DsdParm m_currentParm;
	private DsdCharacteristic m_topChar;
	/**
	 * This is the characteristic being processed during load. It follows the nesting and returns
	 * to the parent after each recursive call.
	 */
	private DsdCharacteristic m_currentChar;
	/**
	 * This is the resource identifier: the CRC32 of the top characteristic type, cast to int. It
	 * is never 0 after a successful load.
	 */
	private int m_id;
	private boolean m_valid;
	private String m_error;
	/**
	 * Holds a clone of the last ADF characteristic seen in XML input.
	 */
	private Node m_adfNode;
    private Node m_activitySelectionNode;

	/**
	 * Returns a clone of the Activity Selection node
	 * Clone is returned to prevent updating by app parser
	 * @return activity selection node
	 */
	public Node getActivitySelection()
	{
		Node actSelNode = null;
		if (m_activitySelectionNode != null)
		{
			actSelNode = m_activitySelectionNode.cloneNode(true);
		}
		return actSelNode;
	}

	/**
	 * Sets the Activity Selection node
     * @param node activity selection node
	 */
	public void setActivitySelection(Node node)
	{
		// The node is stored as given, without cloning. toXml writes its element children in place
		// of the ActivitySelection parm.
		m_activitySelectionNode = node;
	}

	/**
	 * Adds a PARM to the DSD parm table
	 * @param parm Parm data
	 */
	public void addParm(DsdParm parm)
	{
		if (m_parmTable != null)
			m_parmTable.add(parm);
	}

	/**
	 * Adds a Characteristic to the DSD char table
	 * @param characteristic Characteristic
	 */
	public void addCharacteristic(DsdCharacteristic characteristic)
	{
		if (m_charTable != null)
			m_charTable.add(characteristic);
	}



	/**
     * Get the top Characteristic type name
     * @return top Characteristic type name
     */
    public String getTopChar()
    {
    	if (m_doc == null)
    		return null;
    	
    	if (m_topChar == null)
    		return null;
    	
    	return m_topChar.getType();
    }

    /**
	 * Get the version string
     * @return version string if success, null if version not found
     */
    public String getVersion()
    {
    	if (m_doc == null)
    		return null;
    	
    	if (m_version == null)
    		return null;
    	
    	if (!m_version.isValid())
    		return null;
    	
		return m_version.toString();
    }

    /**
	 * Get the document file name and version string
     * @return document file name and version if success, null if no valid version
     */
    public String toString()
    {
    	// Returns null without a valid version, so callers must handle null.
    	if (m_doc == null)
    		return null;
    	
    	if (m_version == null)
    		return null;
    	
    	if (!m_version.isValid())
    		return null;
    	
		return (getDocumentFileName() + " - " + m_version.toString());
    }

    /**
	 * Form a new file based on an existing file and new DSD filename
     * @param fileName DSD filename to use
     * @return new file
     */
    private String newFile(String fileName)
    {
    	if (fileName == null)
    		return null;
    	
    	if (m_file == null)
    		return null;
        
    	File oldFile = new File(m_file);
    	String parent = oldFile.getParent();
    	if (parent == null)
    		return fileName;
    	
    	// This is the path of a sibling DSD: parent directory, separator, name and .dsd.
    	return (parent + File.separator + fileName + DSD_EXT);
    }
    
    
    /**
	 * Reset to new file
     * @param file DSD resource filename to use
     * @throws DsdDocLoadException 
     */
    private void reset(String file) throws DsdDocLoadException
    {
        // Every table and state field is cleared before loading, because the same instance is
        // reset in place when a hex or XML packet names another DSD.
        m_file = file;
        m_promptTable = new ArrayList<DsdPrompt>();
        m_helpTable = new ArrayList<DsdHelp>();
        m_encodeTable = new ArrayList<DsdEncode>();
        m_listTable = new ArrayList<DsdList>();
        m_fileTable = new ArrayList<DsdFile>();
        m_uriTable = new ArrayList<DsdUri>();
        m_identTable = new ArrayList<DsdIdent>();
        m_btnTable = new ArrayList<DsdButton>();
        m_charTable = new ArrayList<DsdCharacteristic>();
        m_parmTable = new DsdParmTable(this);
        m_doc = null;
        m_version = null;
        m_currentParm = null;
        m_topChar = null;
        m_currentChar = null;
        m_id = 0;
        m_valid = false;
        m_error = null;
        m_adfNode = null;
        m_activitySelectionNode = null;
        
        // The emdk_name prompt, help, encode and parm are added to the DOM before processDocument
        // runs, so they enter the tables like any element read from the file. Any failure while
        // loading or editing, including a DSD with no characteristic element, is rethrown as
        // DsdDocLoadException.
        try 
        {
        	m_doc = XmlDoc.getNewXmlDoc(new File(m_file));
        	
        	if (m_doc != null){
        		
        		Document tempDoc = m_doc.getXmlDocument();
        		
				// Create new prompt 
				Element prompt =  tempDoc.createElement(TAG_PROMPT);
				// Set attributes of new prompt
				prompt.setAttribute(TAG_NAME, "emdk_name");
				prompt.setAttribute(TAG_LANG, LANG_EN);
				prompt.setAttribute(TAG_VALUE,"Name:");
				
				// Find existing prompt
				XPathExpression exprPrompt = XPathFactory.newInstance().newXPath().compile("/wap-semanticsdoc/prompt");
				Node promptNode = (Node)exprPrompt.evaluate(tempDoc, XPathConstants.NODE);
				
				// Add new prompt before existing prompt
				tempDoc.getDocumentElement().insertBefore(prompt, promptNode);
				
				// Create new help
				Element help = tempDoc.createElement(TAG_HELP);
				// Set attributes of new help
				help.setAttribute(TAG_NAME, "emdk_name");
				help.setAttribute(TAG_LANG, LANG_EN);
				help.setAttribute(TAG_VALUE,"Name to identify each feature. This is required when editing features " +
						"programmatically.");
				
				// Find existing help
				XPathExpression exprHelp = XPathFactory.newInstance().newXPath().compile("/wap-semanticsdoc/help");
				Node helpNode = (Node)exprHelp.evaluate(tempDoc, XPathConstants.NODE);
				
				// Add new help before existing help
				tempDoc.getDocumentElement().insertBefore(help, helpNode);
				
				// Create new encode
				Element encode= tempDoc.createElement(TAG_ENCODE);
				// Set attributes of new encode
				encode.setAttribute(TAG_NAME, "emdk_name");
				encode.setAttribute(TAG_CODE, "1013423");
				encode.setAttribute(TAG_CODESIZE, "3");
				encode.setAttribute(TAG_METHOD, "string");
				
				// Find existing encode
				XPathExpression exprEncode = XPathFactory.newInstance().newXPath().compile("/wap-semanticsdoc/encode");
				// The new encode is placed before the first existing encode, so it is registered
				// first. A file encode that reuses the name emdk_name or the same code is then
				// rejected as a duplicate and the load fails.
				Node encodeNode = (Node)exprEncode.evaluate(tempDoc, XPathConstants.NODE);
				
				// Add new encode before existing encode
				tempDoc.getDocumentElement().insertBefore(encode, encodeNode);
				
				// Create new parm
				Element parm = tempDoc.createElement("parm");
				// Set attributes of new parm
				parm.setAttribute(TAG_NAME,"emdk_name");
				parm.setAttribute(TAG_PROMPTREF, "emdk_name");
				parm.setAttribute(TAG_DATATYPE, TYPE_STRING);
				parm.setAttribute(TAG_HELPREF, "emdk_name");
				parm.setAttribute(TAG_ENCODEREF,  "emdk_name");
				parm.setAttribute(TAG_DOC,  "Supported actions are:");
				
				// Find the first characteristic
				XPathExpression exprFirstCharac = XPathFactory.newInstance().newXPath().compile("/wap-semanticsdoc/characteristic");
				Node firstCharacNode = (Node)exprFirstCharac.evaluate(tempDoc, XPathConstants.NODE);

				// Add the new parm as the first parm in the first characteristic
				firstCharacNode.insertBefore(parm, firstCharacNode.getFirstChild());

				
        	}

		} 
        catch (Exception e) 
        {
			throw new DsdDocLoadException("DSD load error - " + e.getMessage());
		}

        // This default message ensures a false return from processDocument always has text for the
        // exception.
        m_error = "Unknown error";
        m_valid = processDocument(null);

        if (!m_valid) {
            throw new DsdDocLoadException("DSD process error - " + m_error);
        }

    }

    /**
     * Constructor
     * @param file DSD resource filename to use
     * @throws DsdDocLoadException 
     */
    public Dsd(String file) throws DsdDocLoadException
    {
        // A failed load or process throws here rather than leaving a half-loaded instance.
        reset(file);
    }

    /**
     * Get the DSD characteristic at index
     * @param index characteristic index to use
     * @return DSD Characteristic instance if found, null otherwise
     */
    public DsdCharacteristic getChar(int index)
    {
        // index must not be negative; only the upper bound is checked here.
        if (index >= m_charTable.size())
            return null;

        return m_charTable.get(index);
    }

    /**
     * Find the DSD characteristic with the given type
     * @param type - type of characteristic to find
     * @return DSD characteristic
     */
    public DsdCharacteristic findChar(String type)
    {
        if (m_charTable == null)
            return null;
        
        for (DsdCharacteristic c : m_charTable)
        {
            if (c.getType().equalsIgnoreCase(type))
                return c;
        }
        
        return null;
    }
    
    /**
     * Find the parm with the given name
     * @param name - parm name to search for
     * @return DSD parm if found, null if not found
     */
    public DsdParm findParm(String name)
    {
        if (m_parmTable == null)
            return null;
        
        return m_parmTable.findParm(name);
    }
    
    
    
    /**
     * Process a document 
     * @param node - element under which to process or null for total document
     * @return true if success, false if error
     */
    private boolean processDocument(Node node)
    {
		if (m_doc == null)
		{
			m_error = "No DSD found";
			return false;
		}
		
    	// This method is recursive: it is called with null for the document root, then with each
    	// wap-semanticsdoc and characteristic element. It stops at the first error with its
    	// message in m_error, and the tables keep whatever was added before that.
    	Node child = m_doc.getFirstChild(node);
        if (child == null)
        {
        	m_error = "DSD has no elements";
        	return false;
        }

        // Every child must be a known element. Whitespace text nodes are skipped, and anything
        // else unrecognised fails the load.
        while (child != null)
        {
        	String nodeName = child.getNodeName();
        	
        	if (nodeName == null)
        	{
            	m_error = "Element has no name";
        		return false;
        	}
        	
        	if (nodeName.length() == 0)
        	{
            	m_error = "Element name is empty";
        		return false;
        	}
        	
        	if (nodeName.equalsIgnoreCase(TAG_PROMPT))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "Prompt element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		Node valuenode = map.getNamedItem(TAG_VALUE);
        		Node langnode = map.getNamedItem(TAG_LANG);
        		String name = null;
        		String value = null;
        		String lang = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();
        		if (valuenode != null)
        			value = valuenode.getNodeValue();
        		if (langnode != null)
        			lang = langnode.getNodeValue();
        		if (name == null)
        		{
                	m_error = "Prompt element has no name";
            		return false;
        		}
        		if (value == null)
        		{
                	m_error = "Prompt element '" + name + "' has no value";
            		return false;
        		}
        		// The prompt is tied to the characteristic it appears in, or to null at document
        		// level.
        		m_promptTable.add(new DsdPrompt(name, value, lang, m_currentChar, this));
            }
        	else if (nodeName.equalsIgnoreCase(TAG_HELP))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "Help element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		Node valuenode = map.getNamedItem(TAG_VALUE);
        		Node langnode = map.getNamedItem(TAG_LANG);
        		String name = null;
        		String value = null;
        		String lang = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();
        		if (valuenode != null)
        			value = valuenode.getNodeValue();
        		if (langnode != null)
        			lang = langnode.getNodeValue();
        		if (name == null)
        		{
                	m_error = "Help element has no name";
            		return false;
        		}
        		if (value == null)
        		{
                	m_error = "Help element '" + name + "' has no value";
            		return false;
        		}
        		m_helpTable.add(new DsdHelp(name, value, lang, m_currentChar, this));
            }
        	else if (nodeName.equalsIgnoreCase(TAG_LIST))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "List element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		String name = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();
        		if (name == null)
        		{
                	m_error = "List element has no name";
            		return false;
        		}
        		Node hintnode = map.getNamedItem(TAG_HINT);
        		String hint = null;
        		if (hintnode != null)
        			hint = hintnode.getNodeValue();
        		
        		DsdList list = new DsdList(name, hint, null);
        		
                Node item = m_doc.getFirstChild(child);
                if (item == null)
        		{
                	m_error = "List element '" + name + "' has no items";
            		return false;
        		}
                
                while (item != null)
                {
            		// Children other than item elements are skipped. Only text is required on an
            		// item; ui and code may be null.
            		if (item.getNodeName().equalsIgnoreCase("item"))
            		{
                		NamedNodeMap submap = item.getAttributes();
                		if (submap == null)
                		{
                        	m_error = "Item element has no attributes";
                    		return false;
                		}
                		
                		Node uinode = submap.getNamedItem(TAG_UI);
                		Node textnode = submap.getNamedItem(TAG_TEXT);
                		Node codenode = submap.getNamedItem(TAG_CODE);
                		String itemui = null;
                		String itemtext = null;
                		String itemcode = null;
                		if (uinode != null)
                			itemui = uinode.getNodeValue();
                		if (textnode != null)
                			itemtext = textnode.getNodeValue();
                		if (codenode != null)
                			itemcode = codenode.getNodeValue();
                		if (itemtext == null)
                		{
            	        	m_error = "Item element has no text";
            	    		return false;
                		}
                		list.add(itemui, itemtext, itemcode);
                    }
                    
                	item = item.getNextSibling();
                }

                m_listTable.add(list);
        	}
        	else if (nodeName.equalsIgnoreCase(TAG_FILE))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "File element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		Node extensionnode = map.getNamedItem(TAG_EXT);
        		String name = null;
        		String extension = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();
        		if (extensionnode != null)
        			extension = extensionnode.getNodeValue();
        		if (name == null)
        		{
                	m_error = "File element has no name";
            		return false;
        		}
        		if (extension == null)
        		{
                	m_error = "File element '" + name + "' has no extension";
            		return false;
        		}
        		
        		DsdFile file = new DsdFile(name, extension, null, this);
        		m_fileTable.add(file);
        	}
        	else if (nodeName.equalsIgnoreCase(TAG_URI))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "Uri element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		Node typenode = map.getNamedItem(TAG_TYPE);
        		String name = null;
        		String type = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();
        		if (typenode != null)
        			type = typenode.getNodeValue();
        		if (name == null)
        		{
                	m_error = "Uri element has no name";
            		return false;
        		}

        		DsdUri uri = new DsdUri(name, type, null, this);
        		m_uriTable.add(uri);
        	}
        	else if (nodeName.equalsIgnoreCase(TAG_IDENT))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "Ident element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		Node typenode = map.getNamedItem(TAG_TYPE);
        		String name = null;
        		String type = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();
        		if (typenode != null)
        			type = typenode.getNodeValue();
        		if (name == null)
        		{
                	m_error = "Ident element has no name";
            		return false;
        		}

        		DsdIdent ident = new DsdIdent(name, type, null, this);
        		m_identTable.add(ident);
        	}
        	else if (nodeName.equalsIgnoreCase(TAG_ENCODE))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "Encode element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		String name = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();

        		DsdEncode encode = new DsdEncode(name, this);
        		String err = encode.addAll(map);
        		if (err != null)
        		{
            		m_error = err;
        			return false;
        		}
        		
        		// Encodes must be unique both by name, ignoring case, and by code. Otherwise
        		// findEncode would return only the first of them.
        		if (findEncode(name) != null)
        		{
                	m_error = "Encode element with name '" + name + "' cannot be duplicated";
            		return false;
        		}
        		
        		int code = encode.getCode();
        		if (findEncode(code) != null)
        		{
                	m_error = "Encode element with code '" + code + "' cannot be duplicated";
            		return false;
        		}
        		
        		m_encodeTable.add(encode);
        	}
        	else if (m_doc.isCharacteristic(child))
        	{
        		String type = m_doc.getCharacteristicType(child);
        		String desc = m_doc.getCharacteristicDoc(child);
        		// A nested characteristic gets the enclosing one as parent. m_currentChar returns
        		// to that parent after the recursive call at the end of this branch.
        		m_currentChar = new DsdCharacteristic(type, desc, m_currentChar, this);
        		m_charTable.add(m_currentChar);
        		if (m_topChar == null)
        		{
        			m_topChar = m_currentChar;

        			// generate resource identifier for top characteristic
        			CRC32 crc32 = new CRC32();
        	      	crc32.reset();
        	      	String objType = m_topChar.getType();
        	      	if (objType != null)
        	      	{
        	      		crc32.update(objType.getBytes());
        	      	}
        	      	// CRC32 gives an unsigned 32-bit value as a long, and the cast keeps the low
        	      	// 32 bits. For example, 0xF0000000 becomes -268435456. findDsd applies the
        	      	// same cast, so the two compare equal.
        	      	m_id = (int) crc32.getValue();
        	      	
        	      	// Zero is reserved because findDsd treats an id of 0 as no DSD. A type whose
        	      	// CRC is zero could never be found again from a hex packet.
        	      	if (m_id == 0)
        	      	{
                    	m_error = "Characterstic type '" + type + "' cannot be used since it results in a zero CRC";
                		return false;
        	      	}
        		}
        		else 
        		{
        			// A characteristic whose scope holds only itself has no enclosing
        			// characteristic, so it would be a second top-level one.
        			DsdScope scope = m_currentChar.getScope();
        			if ((scope.getLength() == 1) && (scope.get(0) == m_currentChar))
            		{
                    	m_error = "DSD cannot include second top-level Characterstic type '" + type + "'";
                		return false;        				
            		}
        		}
        		
        		NamedNodeMap map = child.getAttributes();
        		String err = m_currentChar.addAll(map);
        		if (err != null)
        		{
            		m_error = err;
        			return false;
        		}
        		
        		if (!processDocument(child))
        			return false;
        		
        		m_currentChar = m_currentChar.getParent();
        	}
        	else if (m_doc.isParm(child))
        	{
                // m_topChar is set by the first characteristic, so a parm before it is out of
                // place.
                if (m_topChar == null)
        		{
                	m_error = "Parm element cannot appear outside a Characteristic element";
            		return false;        		
        		}
        		
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "Parm element has no attributes";
            		return false;
        		}
        		
        		Node namenode = map.getNamedItem(TAG_NAME);
        		String name = null;
        		if (namenode != null)
        			name = namenode.getNodeValue();
        		DsdParm parm = new DsdParm(name, m_currentChar, this);
        		String err = parm.addAll(map);
        		if (err != null)
        		{
            		m_error = err;
        			return false;
        		}
        		
        		// check for dynamic parms                		
        		if (m_doc.isDynamic(child))
        		{
        			parm.setDynamic(true);
        		}
        		
        		m_parmTable.add(parm);
        	}
        	else if (nodeName.equalsIgnoreCase(TAG_DSD))
        	{
        		NamedNodeMap map = child.getAttributes();
        		if (map == null)
        		{
                	m_error = "wap-semanticsdoc element has no attributes";
            		return false;
        		}
        		
        		Node versionnode = map.getNamedItem(XmlDoc.TAG_VERSION);
        		String version =null;
        		if (versionnode != null)
        			version = versionnode.getNodeValue();
        		if (version == null)
        		{
                	m_error = "wap-semanticsdoc element has no version";
            		return false;
        		}
        		
        		if (version.length() == 0)
        		{
                	m_error = "wap-semanticsdoc element has empty version";
            		return false;
        		}
        		
        		// The root version is what openScope writes on the top characteristic and what
        		// fromXmlDoc compares XML versions against.
        		m_version = new XmlVersion(version);
        		if (!m_version.isValid())
        		{
                	m_error = "wap-semanticsdoc element has invalid version '" + m_version.toString() + "'";
            		return false;
        		}

        		if (!processDocument(child))
        			return false;
        		
        	}
        	else if (nodeName.equalsIgnoreCase(TAG_TEXTNODE))
        	{
        		// ignore this
        	}
        	else if (nodeName.equalsIgnoreCase(TAG_BUTTON))
        	{
        		if (!processButton(child))
        		{
        			// error string already set
        			return false;
        		}
        	}
        	else
        	{
            	m_error = "Unknown element '" + nodeName + "'";
        		return false;
        	}
        	child = child.getNextSibling();
        }
        return true;
    }

    /**
     * Returns false with m_error set unless name, lang and value are all present. Buttons are not
     * tied to a scope.
     */
    private boolean processButton(Node child) {

    	boolean bStatus = true;
		NamedNodeMap map = child.getAttributes();
		if (map == null)
		{
    		m_error = "Button element has no attributes";
    		bStatus = false;
		}
		else
		{	
			Node namenode = map.getNamedItem(TAG_NAME);
			Node langnode = map.getNamedItem(TAG_LANG);
			Node valnode = map.getNamedItem(TAG_VALUE);
			
			String name = null;
			String lang = null;
			String val = null;
			if (namenode != null)
			{
				name = namenode.getNodeValue();
			}
			if (langnode != null)
			{
				lang = langnode.getNodeValue();
			}
			if (valnode != null)
			{
				val = valnode.getNodeValue();
			}
			
			if ((name == null) || (lang == null) || (val == null))
			{
	    		m_error = "Button element missing attributes";
	    		bStatus = false;				
			}
			else
			{
				DsdButton btn = new DsdButton(name, lang, val, this);
				
				m_btnTable.add(btn);
			}
		}
		return bStatus;
	}

	/**
     * Create a new DSD instance
     * @param file DSD resource filename to use
     * @return DSD instance if success, null if error
     * @throws DsdDocLoadException 
     */
    public static Dsd openDsd(String file) throws DsdDocLoadException
    {
    	// The constructor already throws when processing fails, so a failed load reaches the
    	// caller as DsdDocLoadException.
    	Dsd dsd = new Dsd(file);

    	if (dsd.m_valid)
    		return dsd;
    	
    	return null;
    }
    
    /**
     * Set current parm code index
     * @param code Code index for parm
     */
	public void setCurrentCode(int code) {
		if (m_currentParm != null)
		{
			m_currentParm.setCodeIndex(code);
		}
	}
	
	/**
     * Set current parm text string
     * @param text text string for parm
     */
	public void setCurrentText(String text) {
		if (m_currentParm != null)
		{
			m_currentParm.setText(text);
		}
	}
	
	/**
     * Set current parm
     * @param parm parm to set as current
     */
	public void setCurrentParm(DsdParm parm) {
		m_currentParm = parm;
	}
	
	/**
     * Get currently selected parm
     * @return currently selected parm
     */
	public DsdParm getCurrentParm() {
		return m_currentParm;
	}
	
    /**
     * Get the size of the parm table
     * @return parm table size
     */
    public int getSize()
    {
        return m_parmTable.size();
    }

    /**
     * Get the DSD parm at index
     * @param index parm index to use
     * @return DSD parm instance if found, null otherwise
     */
    public DsdParm getParm(int index)
    {
        if (index >= m_parmTable.size())
            return null;

        return m_parmTable.get(index);
    }

    /**
     * Get the DSD list with the given name at the given scope
     * @param name name to use
     * @param scope scope to use
     * @return DSD list instance if found, null otherwise
     */
    public DsdList findList(String name, DsdScope scope)
    {
        if (name == null)
            return null;
        
        if (scope == null)
            return null;
        
        for (DsdList list : m_listTable)
        {
            if (list.getName().equalsIgnoreCase(name))
            {
                DsdScope listScope = list.getScope();
                // An entry with no scope matches any requested scope. The first name match in
                // document order that fits is returned.
                if (listScope == null)
                    return list;
                
                if (listScope.within(scope))
                    return list;
            }
        }
        return null;
    }

    /**
     * Get the DSD button with the given name 
     * @param name name to use
     * @param scope scope (not used)
     * @return DSD Button instance if found, null otherwise
     */
    public DsdButton findButton(String name, DsdScope scope)
    {
        if (name == null)
            return null;
        
        // The scope argument is ignored, and the first name match, ignoring case, wins.
        for (DsdButton btn : m_btnTable)
        {
            if (btn.getName().equalsIgnoreCase(name))
            {
                return btn;
            }
        }
        return null;
    }
    
    /**
     * Get the DSD file with the given name at the given scope
     * @param name name to use
     * @param scope scope to use
     * @return DSD file instance if found, null otherwise
     */
    public DsdFile findFile(String name, DsdScope scope)
    {
        if (name == null)
            return null;
        
        if (scope == null)
            return null;
        
        for (DsdFile file : m_fileTable)
        {
            if (file.getName().equalsIgnoreCase(name))
            {
                DsdScope fileScope = file.getScope();
                if (fileScope == null)
                    return file;
                
                if (fileScope.within(scope))
                    return file;
            }
        }
        return null;
    }

    /**
     * Get the DSD uri with the given name at the given scope
     * @param name name to use
     * @param scope scope to use
     * @return DSD uri instance if found, null otherwise
     */
    public DsdUri findUri(String name, DsdScope scope)
    {
        if (name == null)
            return null;
        
        if (scope == null)
            return null;
        
        for (DsdUri uri : m_uriTable)
        {
            if (uri.getName().equalsIgnoreCase(name))
            {
                DsdScope uriScope = uri.getScope();
                if (uriScope == null)
                    return uri;
                
                if (uriScope.within(scope))
                    return uri;
            }
        }
        return null;
    }

    /**
     * Get the DSD ident with the given name at the given scope
     * @param name name to use
     * @param scope scope to use
     * @return DSD ident instance if found, null otherwise
     */
    public DsdIdent findIdent(String name, DsdScope scope)
    {
        if (name == null)
            return null;
        
        if (scope == null)
            return null;
        
        for (DsdIdent ident : m_identTable)
        {
            if (ident.getName().equalsIgnoreCase(name))
            {
                DsdScope identScope = ident.getScope();
                if (identScope == null)
                    return ident;
                
                if (identScope.within(scope))
                    return ident;
            }
        }
        return null;
    }
    
    /**
     * Get the DSD prompt with the given name
     * @param name name to use
     * @return DSD prompt instance if found, null otherwise
     */
    public DsdPrompt findPrompt(String name)
    {
        if (name == null)
            return null;
        
        for (DsdPrompt prompt : m_promptTable)
        {
            if (prompt.getName().equalsIgnoreCase(name))
                return prompt;
        }
        return null;
    }

    /**
     * Get the DSD help with the given name
     * @param name name to use
     * @return DSD help instance if found, null otherwise
     */
    public DsdHelp findHelp(String name)
    {
        if (name == null)
            return null;
        
        for (DsdHelp help : m_helpTable)
        {
            if (help.getName().equalsIgnoreCase(name))
            {
                return help;
            }
        }
        return null;
    }

    /**
     * Get the DSD encode with the given name
     * @param name name to use
     * @return DSD encode instance if found, null otherwise
     */
    public DsdEncode findEncode(String name)
    {
        if (name == null)
            return null;

        for (DsdEncode encode : m_encodeTable)
        {
            if (encode.getName().equalsIgnoreCase(name))
            {
                return encode;
            }
        }
        return null;
    }
    
    /**
     * Get the DSD encode with the given code
     * @param code code to use
     * @return DSD encode instance if found, null otherwise
     */
    public DsdEncode findEncode(int code)
    {
        // Codes are unique after load, so at most one entry matches.
        for (DsdEncode encode : m_encodeTable)
        {
            if (encode.getCode() == code)
            {
                return encode;
            }
        }
        return null;
    }
    
    /**
     * Get Dsd resource as ascii hex string
     * @return ascii hex string
     */
    public String toHex()
    {
    	if (m_parmTable == null)
    		return null;
    	
    	DsdParmTable outTable = m_parmTable.genOutTable();
    	if (outTable == null)
    		return null;
        
    	StringBuilder hex = new StringBuilder("");
    	
        // Parms with no hex, null or empty, are left out; the rest are joined by single spaces.
        for (int i = 0; i < outTable.size(); i++)
        {
            DsdParm p = outTable.get(i);
            String ph = null;
            if (p != null)
            	ph = p.getHex();
            
            if ((ph != null)&&(ph.length() != 0)) 
            {            	
            	if (hex.length() != 0)
            		hex.append(CHAR_SPACE);
            	hex.append(ph);
            }
        }
        
        // With no parm output there is nothing to send, so null is returned even though the id is
        // known.
        if (hex.length() == 0) {
        	return null;
        }

        // The resource id comes first. xmlFromHex reads it back before any parm and uses it to
        // pick the DSD.
        return DsdHex.int32toHex(m_id) + CHAR_SPACE + hex.toString();
    }

    
    
    /**
     * Create a scope opening
     * @param parm parm to use
     * @param currChar current characteristic pointer
     * @param newlines - true for new lines
     * @return scope opening
     */
    private String openScope(DsdParm parm, DsdCharacteristic currChar, boolean newlines)
    {
    	DsdCharacteristic pc = parm.getCharacteristic();
    	if (pc == null)
    		return "";
    	
    	// The parm is in the same characteristic as the previous one, so there is no scope change.
    	if (pc.equals(currChar)) 
    		return "";
    	
    	DsdScope ps = parm.getScope();
    	if (ps == null)
    		return "";

    	StringBuilder xml = new StringBuilder("");
    	// Nothing is open yet, so every level of the parm's scope is opened from the outside in.
    	// Only the top characteristic carries the DSD version.
    	if (currChar == null) 
    	{
    		for (int i = 0; (i < ps.getLength()); i++) 
    		{
    			DsdCharacteristic c = ps.get(i);
    			if (c != null)
    			{
    				if (c.equals(m_topChar))
    					xml.append(XmlDoc.formCharOpen(c.getType(),m_version.toString()));
    				else
    					xml.append(XmlDoc.formCharOpen(c.getType()));
    			}
    			
    			if (newlines)
    				xml.append("\n");
    		}
    		
    		return xml.toString();
    	}
    	
    	DsdScope cs = currChar.getScope();
    	if (cs == null)
    		return "";

    	// Walk both scopes to the first level where they differ. Close the rest of the open chain,
    	// then open the rest of the parm's chain. Example: open [A,B,C] and parm [A,D] differ at
    	// index 1, giving two closes and then one open for D.
    	for (int i = 0; (i < ps.getLength()) || (i < cs.getLength()); i++)
    	{
    		if (ps.get(i) != cs.get(i))
    		{
    			for (int j = i; j < cs.getLength(); j++)
    			{
    				xml.append(XmlDoc.formCharClose());
    				if (newlines)
    					xml.append("\n");
    			}

    			for (int j = i; j < ps.getLength(); j++)
    			{
    				DsdCharacteristic c = ps.get(j);
    				if (c != null)
    				{
    					xml.append(XmlDoc.formCharOpen(c.getType()));
    					if (newlines)
    						xml.append("\n");
    				}
    			}

    			return xml.toString();
    		}
    	}

    	// The scopes match at every level, so nothing needs to change.
    	return "";
    }

    /**
     * Create a scope closing
     * @param parm parm to use
     * @param newlines - true for new lines
     * @return scope closing
     */
    private String closeScope(DsdParm parm, boolean newlines)
    {
    	DsdScope scope = parm.getScope();
    	if (scope == null)
    		return "";
    	
    	StringBuilder xml = new StringBuilder("");
    	// This is called only after the last parm, when the open chain equals that parm's scope.
    	// One close per level therefore ends every open characteristic.
    	for (int i = scope.getLength()-1; i >= 0; i--) 
    	{
    		xml.append(XmlDoc.formCharClose());
    		if (newlines)
				xml.append("\n");
    	}
    	
    	return xml.toString();
    }

    /**
     * Is document empty?
     * @return true if empty
     */
    public boolean isEmpty()
    {
        if (m_parmTable == null)
            return true;

        // Empty means no output table is produced. toHex, toXml and the file writers return null
        // or false in the same case.
        DsdParmTable outParmTable = m_parmTable.genOutTable();
        if (outParmTable == null)
            return true;

        return false;                
    }

    /**
     * Get DSD data as HEX file
     * @param hexFile HEX file to write DSD data into
     * @return true if success, false if error
     */
    public boolean toHexFile(File hexFile)
    {
        if (m_parmTable == null)
            return false;

        DsdParmTable outParmTable = m_parmTable.genOutTable();
        if (outParmTable == null)
            return false;

        FileOutputStream fos = null;
        try
        {
        	// Layout: the id on its own line, then one line per non-file parm. Each file parm gets
        	// a header line (prefix, space, 32-bit length) followed by its bytes in hex.
        	fos = new FileOutputStream(hexFile);

        	// write header
    		fos.write(DsdHex.int32toHex(m_id).getBytes());
    		fos.write(CHAR_NEWLINE.getBytes());

    		// write parms
            for (int i = 0; i < outParmTable.size(); i++)
            {
                DsdParm p = outParmTable.get(i);
                File file = null;
                if (p != null)
                	file = p.getDataFile();
                
                if (file != null)
                {
                	// File parm - write inline
                	long len = file.length();
                	
                	// file must be max (2^32)-1
                	if (0 < (len >> 32))
                		return false;

            		String prefix = p.getHexPrefix();
                	// A file parm without a hex prefix produces no output at all.
                	if (prefix != null)
                	{
                		fos.write(prefix.getBytes());
                		fos.write(CHAR_SPACE.getBytes());
                		fos.write(DsdHex.int32toHex((int) (len & 0xffffffff)).getBytes());
                		fos.write(CHAR_NEWLINE.getBytes());
                		
                		// Create stream reader and writer and write the hex data
                		FileInputStream fis = null;
                		try
                		{
                    		fis = new FileInputStream(file);
                    		
                    		int count = 0;
                    		// One line is written per read of up to 16 bytes, space-separated. A
                    		// 20-byte file usually gives a line of 16 and a line of 4.
                    		byte[] bytes = new byte[16];
                    		while ((count = fis.read(bytes)) != -1)
                    		{
                    			for (int n = 0 ; n < count ; n++)
                    			{
                    				fos.write(DsdHex.getIntHex(bytes[n], 1).getBytes());
                    				if (n < (count-1))
                        				fos.write(CHAR_SPACE.getBytes());
                    			}
                    			fos.write(CHAR_NEWLINE.getBytes());
                    		}
                		}
                		catch (Exception e)
                		{
                			e.printStackTrace();
                			return false;
                		}
                		finally
                		{
                			if (fis != null)
                			{
                				fis.close();
                			}
                		}
                	}
                }
                else
                {
	                String ph = null;
	                if (p != null)
	                	ph = p.getHex();
	
	                if ((ph != null)&&(ph.length() != 0)) {
	        			fos.write(ph.getBytes());
	        			fos.write(CHAR_NEWLINE.getBytes());
	                }
                }
            }        	
        }
        catch (Exception e)
        {
        	// A write failure returns false, and lines already written stay in the file.
        	return false;
        }
        finally
        {
        	if (fos != null)
        	{
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        
        return true;
    }
    
    /**
     * Get DSD data as XML file
     * @param xmlFile XML file to write DSD data into
     * @return true if success, false if error
     */
    public boolean toXmlFile(File xmlFile)
    {
        if (m_parmTable == null)
            return false;

        DsdParmTable outParmTable = m_parmTable.genOutTable();
        if (outParmTable == null)
            return false;

        FileOutputStream fos = null;
        try
        {
        	fos = new FileOutputStream(xmlFile);
        	
        	// write document header
        	fos.write(XmlDoc.formDocOpen().getBytes());
        	fos.write("\n".getBytes());

        	// This tracks the characteristic last written, so openScope emits only the scope
        	// changes between consecutive parms.
        	DsdCharacteristic currOpenChar = null;
            for (int i = 0; i < outParmTable.size(); i++)
            {
                DsdParm p = outParmTable.get(i);
                if (p != null)
                {
                	// open any needed scopes
                	fos.write(openScope(p, currOpenChar, true).getBytes());
                	currOpenChar = p.getCharacteristic();
       				if (p.wasDynamicSelected()) 
    				{
       					// write dynamic parm
       					fos.write(XmlDoc.formDynamicParm(p.getName()).getBytes());
    				}
       				else
       				{
        				File infile = p.getDataFile();
        				if (infile != null)
        				{
        					// write parm value tag open
        					String parmOpen = "<" + XmlDoc.TAG_PARM + " " + XmlDoc.TAG_NAME + "=\"" + p.getName() + "\" " +
        							TAG_VALUE + "=\"";
        					fos.write(parmOpen.getBytes());

        					// create output file, convert input to temp output file and write
        					File outfile = new File(infile.getPath() + ".base64");
        					Base64.encodeFileToFile(infile.getPath(), outfile.getPath());

        					FileInputStream fis = null;
        					try
        					{
        						// read back temp output file and write parm data
        						fis = new FileInputStream(outfile);
        						byte[] buf = new byte[1024];
        						int bytesRead;
        						while((bytesRead = fis.read(buf))>0)
        						{
        							fos.write(buf, 0, bytesRead);
        						}
        						
        						// write parm value tag close
        						String parmClose = "\"/>";
	        					fos.write(parmClose.getBytes());
        					}
        					finally
        					{
        						if (fis != null)
        						{
        							fis.close();
        						}
        					}
        				}
        				else
        				{
        					// write non-dynamic, non-file parm
        					fos.write(XmlDoc.formParm(p.getName(), p.getValue()).getBytes());
        				}
        			}

           			fos.write("\n".getBytes());

           			if (i == outParmTable.size()-1)
                	{
                		// close all open scopes
                		fos.write(closeScope(p, true).getBytes());
                	}        				
                    
                }
            }
            
            // write document close tag
        	fos.write(XmlDoc.formDocClose().getBytes());
        	fos.write("\n".getBytes());
        }
        catch (Exception e)
        {
        	return false;
        }
        finally
        {
        	if (fos != null)
        	{
				try 
				{
					fos.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
        	}
        }

        return true;
    }
    
	/**
     * Get a file parm as an XML parm element with base64 encoded value
     * @param p file parm
     * @return XML parm element, empty string on error
     */
	private String getFileData(DsdParm p)
	{
		// This stays empty if encoding or reading fails, and the parm is then left out of the XML.
		String strFileData = "";
	    
		File infile = p.getDataFile();			
		ByteArrayOutputStream os = null;
		FileInputStream fis = null;
		
		try
		{
			os = new ByteArrayOutputStream();
			
			// write parm value tag open
			String parmOpen = "<" + XmlDoc.TAG_PARM + " " + XmlDoc.TAG_NAME + "=\"" + p.getName() + "\" " +
					TAG_VALUE + "=\"";
			os.write(parmOpen.getBytes());

			// create output file, convert input to temp output file and write
			File outfile = new File(infile.getPath() + ".base64");
			Base64.encodeFileToFile(infile.getPath(), outfile.getPath());

			// read back temp output file and write parm data
			fis = new FileInputStream(outfile);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = fis.read(buf)) > 0) 
			{
				os.write(buf, 0, bytesRead);
			}							
			fis.close();
			outfile.delete();

			String parmClose = "\"/>";
			os.write(parmClose.getBytes());

			strFileData = os.toString();

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (fis != null)
				{
					fis.close();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		return strFileData;

	}

	/**
     * Get DSD data as XML String
     * @param newlines - true for new lines
     * @return xml string
     */
    public String toXml(boolean newlines)
    {
        if (m_parmTable == null)
            return null;

        // The ActivitySelection parm is flagged modified before genOutTable, so the output table
        // is built with it marked.
        addActivitySelection();

        DsdParmTable outParmTable = m_parmTable.genOutTable();
        if (outParmTable == null)
            return null;

        StringBuilder xml = new StringBuilder();
        
        xml.append(XmlDoc.formDocOpen());
    	if (newlines)
        	xml.append("\n");

    	DsdCharacteristic currOpenChar = null;
        for (int i = 0; i < outParmTable.size(); i++)
        {
            DsdParm p = outParmTable.get(i);
            if (p != null)
            {
            	// open any needed scopes
            	xml.append(openScope(p, currOpenChar, newlines));
            	currOpenChar = p.getCharacteristic();
				if (p.wasDynamicSelected()) 
				{
					// write dynamic parm
					xml.append(XmlDoc.formDynamicParm(p.getName()));
				}
				else if (p.getName().equalsIgnoreCase("ActivitySelection")) {
                    System.out.println(p.getName() + ", " + p.getValue());
					xml.append(activitySelectionToString());
				}
        		else
        		{
        			if ( p.getDataFile() != null)
    				{
            			xml.append(getFileData(p));
    				}
    				else
    				{
            			xml.append(XmlDoc.formParm(p.getName(), p.getValue()));
    				}
        		}
            	if (newlines)
            		xml.append("\n");

            	if (i == outParmTable.size()-1)
            	{
            		// close all open scopes
            		xml.append(closeScope(p, newlines));
            	}
            }
        }
        xml.append(XmlDoc.formDocClose());
    	if (newlines)
    		xml.append("\n");

        return xml.toString();
    }
    
    /**
     * Find the encode that parses the start of the hex data
     * @param hex hex data to parse
     * @return matching DsdEncode, null if none matches
     */
    private DsdEncode parseEncode(StringBuilder hex)
    {
        for (DsdEncode encode : m_encodeTable)
        {
        	if (encode.parseEncode(hex))
        		return encode;
        }
        return null;
    }

    /**
     * Parse parameter portion of message
     * @param encode encode already parsed for the parm
     * @param hex parm data
     * @return parm parsed and removed from string if parm was found, null otherwise
     */
    private DsdParm parseParm(DsdEncode encode, StringBuilder hex)
    {
        for (int i = 0; i < m_parmTable.size(); i++)
        {
            DsdParm parm = m_parmTable.get(i);
            // A null entry ends the search for this encode rather than being skipped.
            if (parm == null)
                return null;                
            parm = parm.parseParm(encode, hex);
            if (parm != null)
                return parm;
        }
        return null;
    }

    /**
     * Parses the given DSD HEX packet. All corresponding elements 
     * will be updated. Load error occurs if no matching DSD found. 
     * 
     * @param file DSD HEX file
     * @return true if success, false if error
     */
    public boolean fromHex(File file) throws DsdDocLoadException
    {
    	FileInputStream fis = null;
    	byte[] data;
    	try
    	{
    		fis = new FileInputStream(file);
    		long len = file.length();
    		// The whole file is read into one byte array, so its length must fit in an int.
    		data = new byte[(int)len];
    		fis.read(data);
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    	finally
    	{
			try 
			{
				if (fis != null)
					fis.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}    		
    	}
    	// The bytes are decoded with the platform default charset.
    	String hex = new String(data);
    	return fromHex(hex);
    }

    /**
     * Parses the given DSD HEX packet. All corresponding elements 
     * will be updated. Load error occurs if no matching DSD found. 
     * 
     * @param hex DSD HEX as ascii string
     * @return true if success, false if error
     */
    public boolean fromHex(String hex) throws DsdDocLoadException
    {    	
    	if (xmlFromHex(hex, false) != null)
    		return true;
    	
    	return false;
    }

    /**
     * Get DSD type from a DSD filename includes full pathname
     * @param dsdFileName DSD filename
     * @return type (name without .dsd extension)
     */
    private String getDsdType(String dsdFileName) 
    {
    	String type = dsdFileName;
    	if (type == null)
    		return null;
    	if (type.length() == 0)
    		return null;
    	
    	if (hadDsdExt(type)) 
    	{
    		type = type.substring(0, type.length() - DSD_EXT.length());
    	}
    	if (type.length() == 0)
    		return null;

    	// extract filename from path
    	int loc = type.lastIndexOf('/');
    	if (loc != -1)
    		type = type.substring(loc+1);
    	
    	if (type.length() == 0)
    		return null;
    	
    	return type;
    }
    
    /**
     * Did the given filename have the DSD extension?
     * @param dsdFileName DSD filename
     * @return true if had extension, false otherwise
     */
    private boolean hadDsdExt(String dsdFileName) 
    {
    	return (dsdFileName.toLowerCase().endsWith(DSD_EXT));
    }
    
    /**
     * Find DSD filename for a resource identifier
     * @param id resource identifier
     * @return DSD filename for the resource identifier
     */
    private String findDsd(final int id)
    {
    	// An id of 0 never names a DSD, since a zero CRC is refused at load.
    	if ((id == 0)||(m_file == null))
    		return null;

		File oldFile = new File(m_file);
		File parent = oldFile.getParentFile();
		if (parent != null)
		{
			FilenameFilter dsdFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return hadDsdExt(name);
				}				
			};
	    	// Only .dsd files in the directory of the current DSD are candidates.
	    	String[] dsdList = parent.list(dsdFilter);
	    	if (dsdList != null)
	    	{
	    		for (String name : dsdList)
	    		{
		    	    CRC32 crc32 = new CRC32();
		    	    crc32.reset();
		    	    String dsdType = getDsdType(name);
		    	    if (dsdType != null)
		    	    {
		    	        // This is the same CRC that processDocument uses for m_id, but taken over
		    	        // the filename without .dsd. A match therefore requires the file to be
		    	        // named after its top characteristic type.
		    	        crc32.update(dsdType.getBytes());
		    	    }
		    	    int dsdId = (int) crc32.getValue();
		    	    if (dsdId == id)
		    	    	return dsdType;
	    		}
	    	}
		}
		
		return null;
    }
    
    /**
     * Parses the given DSD HEX packet. All corresponding elements will be updated. An 
     * xml representation of these changes is returned. If the DSD does not match the one
     * currently loaded, a new matching one will be loaded, if it can be found. If no 
     * matching one can be found, an error will be thrown.
     * 
     * @param hex DSD HEX as ascii string
     * @param newlines - true for new lines
     * @return xml string if success, null if error
     * @throws DsdDocLoadException 
     */
    public String xmlFromHex(String hex, boolean newlines) throws DsdDocLoadException
    {
    	if (hex == null)
    		return null;
    	if (hex.length() == 0)
    		return null;
    	
        if (m_encodeTable == null)
        	return null;
        if (m_encodeTable.size() == 0)
        	return null;

        if (m_parmTable == null)
        	return null;
        if (m_parmTable.size() == 0)
    		return null;

        StringBuilder sb_hex = new StringBuilder(hex);
        
        // The first 32-bit value is the resource id written by toHex and toHexFile.
        int dsd_id = DsdHex.hextoInt32(sb_hex);
        
        // The packet names another DSD. Find the sibling file whose name hashes to this id, reload
        // in place, and parse the original string again. The retry matches only if the reloaded
        // file's top characteristic type equals its filename, so that its m_id equals dsd_id;
        // otherwise the packet is refused.
        if (dsd_id != m_id)
        {
        	// Find and reset to the DSD file matching the identifier
        	
        	String type = findDsd(dsd_id);
        	if (type == null)
        		throw new DsdDocLoadException("Cannot find matching DSD");
        	
        	String file = newFile(type);
        	if (file != null)
                reset(file);
        	if (dsd_id != m_id)
        		throw new DsdDocLoadException("Cannot find matching DSD");

        	return xmlFromHex(hex, newlines);
        }
        
        // Values are cleared first, so a packet rejected below still leaves the table cleared or
        // partly filled.
        m_parmTable.clearValues();
        DsdEncode encode = null;
        // Each pass matches an encode at the front of the hex, then the parm that takes its data.
        // The loop stops as soon as either finds no match.
        while ((encode = parseEncode(sb_hex)) != null)
        {
        	DsdParm parm = parseParm(encode, sb_hex);
        	if (parm == null)
        		break;
        }
        
    	// Leftover text means the packet did not fully match this DSD, so the whole packet is
    	// rejected.
    	if (sb_hex.length() > 0)
        {
    		return null;
        }

    	return toXml(newlines);
    }

    /**
     * Get the document file name (DSD filename with .rtf extension)
     *
     * @return A string representing the document file name
     */
    public String getDocumentFileName()
    {
        String docfile = m_file;
        String dsdext = DSD_EXT;
        // m_file must be at least as long as .dsd. A trailing .dsd in any case is replaced by
        // .rtf; otherwise .rtf is appended. Example: a/B.DSD gives a/B.rtf.
        int docfilelen = docfile.length();
        int extlen = dsdext.length();
        if (docfile.substring(docfilelen - extlen, docfilelen).equalsIgnoreCase(dsdext)) {
            return docfile.substring(0, docfilelen - extlen) + ".rtf";
        } else {
            return docfile + ".rtf";
        }
    }
    
    /**
     * Process a single parameter node in an XML packet
     * @param doc - XML document class
     * @param scope - current scope of parent characteristic
     * @param p - XML parameter node
     * @throws XmlDocLoadException if error
     */
    private void processInParm(XmlDoc doc, DsdScope scope, Node p) throws XmlDocLoadException
    {
    	if (p == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, 
		    		"Internal error - null parameter pointer");
    	
    	if (!doc.isParm(p))
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "Parameter expected but missing");
    	
    	String name = doc.getParmName(p);
    	if (name == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "Parameter name is missing");
    	
    	if (name.length() == 0)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "Parameter name is empty");
    
    	String value = doc.getParmValue(p);
    	
    	DsdParm parm = findParm(name);
    	if (parm == null) 
    	{
    		// These parameters are skipped when not defined in the DSD
    		if (name.equals("low_power_timeout") || name.equals("datacapture_led_id"))
    		{
    			return;
    		}
    		else
    		{
    			throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    					"Parameter '" + name + "' not defined in DSD");
    		}
    	}
    	
    	// A parm must appear in exactly the characteristic nesting it has in the DSD.
    	if (!parm.getScope().equals(scope))
    	{
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    				"Parameter '" + parm.getPromptText() + "' not found in proper scope");
    	}
    	
		// Dynamic input needs a parm the DSD marks dynamic. Its value is reset to the default
		// before setText below applies whatever value the XML carried, which may be null.
		if (doc.isDynamic(p)) 
		{
			if (!parm.isDynamic())
			{
	    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
	    				"Parameter '" + parm.getPromptText() + "' is not allowed to be dynamic");
			}
			parm.setDefaultValue();
			parm.setDynamic(true);
		}
		else 
		{
			// Non-dynamic parms must carry a value, and they drop any dynamic flag left from
			// earlier input.
			if (value == null)
			{
	    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
	    				"Parameter '" + parm.getPromptText() + "' is missing a value");
			}
			parm.setDynamic(false);
		}
		
    	parm.setText(value);
    }
    
	/**
     * Process a single characteristic node in an XML packet
     * @param doc - XML document class
     * @param scope - current scope of parent characteristic
     * @param c - XML characteristic node
     * @throws XmlDocLoadException if error
     */
    private void processInChar(XmlDoc doc, DsdScope scope, Node c) throws XmlDocLoadException
    {
    	if (c == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, 
		    		"Internal error - null characteristic pointer");
    	
    	if (!doc.isCharacteristic(c))
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "Characteristic expected but missing");
    	
    	String charname = doc.getCharacteristicType(c);
    	if (charname == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "Characteristic name is missing");
    	
    	if (charname.length() == 0)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "Characteristic name is empty");

    	// Keep copies of "ADF" and "ActivitySelection" characteristics instead of processing them
    	if (charname.equalsIgnoreCase("ADF") || charname.equalsIgnoreCase("ActivitySelection")) {
    		if (charname.equalsIgnoreCase("ADF")) {
    			m_adfNode = c.cloneNode(true);
    		} else {
				m_activitySelectionNode = c.cloneNode(true);
				// This runs after the clone is stored, because it reads emdk_name from
				// m_activitySelectionNode.
				updateActivitySelectionData();
    		}
			return;
    	}
    	
    	// Other characteristics must exist in this DSD, looked up by type without regard to case.
    	DsdCharacteristic characteristic = findChar(charname);
    	if (characteristic == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    				"Characteristic '" + charname + "' not defined in DSD");
    	
    	// add this characteristic to scope
    	scope.add(characteristic);
    	
    	// process all sub-nodes in characteristic
    	Node child = doc.getFirstChild(c);
    	while (child != null)
    	{
    		if (doc.isCharacteristic(child))
    		{
        		// Each nested characteristic gets its own scope built from this one, so sibling
        		// characteristics do not add levels to each other.
        		DsdScope newScope = new DsdScope(scope);
        		processInChar(doc, newScope, child);
    		}
    		// Children that are neither characteristic nor parm are ignored here, unlike DSD
    		// loading, which rejects unknown elements.
    		if (doc.isParm(child))
    		{
    			processInParm(doc, scope, child);
    		}
        	child = doc.getNextSubNode(child);
    	}
    }
    
	/**
     * Extract resource data from top-level ActivitySelection characteristic
     * and set the name parm from it.
     */
    private void updateActivitySelectionData() {
    	try {
    	XPath xPath = XPathFactory.newInstance().newXPath();
		XPathExpression exprName = xPath.compile("./parm[@name='emdk_name']/@value");
        // With no matching attribute, XPath string evaluation yields an empty string, so emdk_name
        // is set to empty text.
        String nameString = (String)exprName.evaluate(m_activitySelectionNode, XPathConstants.STRING);
        // Set the name parm in the existing table with the found value
        DsdParm parm = findParm("emdk_name");
        if (parm != null) {
        	parm.setText(nameString);
        }
    	} catch (Exception ex) {
    		// Errors are only printed, and the name parm keeps its previous text.
    		ex.printStackTrace();
    	}
	}
    
    /**
     * Get a text representation of an XML node
     * @param node - DOM node
     * @return - String containing node text, or empty string on error
	 */
	private String node2str(Node node) {
		String strNode = "";
		try {
			if (node != null)
		    {
				StringWriter sw = new StringWriter();
				Transformer t = TransformerFactory.newInstance().newTransformer();
				// The fragment is spliced into a larger document, so it must not start with an XML
				// declaration.
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				t.transform(new DOMSource(node), new StreamResult(sw));
				strNode = sw.toString();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return strNode;
	}

	/**
     * Get the text for the ActivitySelection node
	 * @return - String containing ActivitySelection XML text
	 */
    private String activitySelectionToString() {
    	String strActSel = "";
    	// copies every element child of the ActivitySelection characteristic except the resource name parm
		if (m_activitySelectionNode != null)
		{
			NodeList children = m_activitySelectionNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				// Only element children are copied; whitespace text and comments are dropped.
				if (Node.ELEMENT_NODE == children.item(i).getNodeType())
				{
					NamedNodeMap attr = children.item(i).getAttributes();
					Node name;
					// The emdk_name parm is left out; on input its value was moved into the
					// table's emdk_name parm.
					if ((attr == null) || ((name = attr.getNamedItem(TAG_NAME)) == null)
							|| !name.getNodeValue().equalsIgnoreCase("emdk_name"))
					{
						strActSel += node2str(children.item(i));
					}
				}
			}
		}
    	return strActSel;
    }

    /**
     * Flag the ActivitySelection parm as modified
     */
    private void addActivitySelection() {
		DsdParm parm = findParm("ActivitySelection");
		if (parm != null)
		{
			parm.flagModified();
		}
    }

    /**
     * Parses the given XML packet. All corresponding elements 
     * will be updated. 
     * 
     * @param doc XML document to use
	 * @throws DsdDocLoadException 
     */
    private void fromXmlDoc(XmlDoc doc) throws XmlDocLoadException, DsdDocLoadException
    {
    	if (doc == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, 
    		    		"Internal error - null document pointer");
    	
    	if (m_parmTable == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, 
		    		"Internal error - null parm table pointer");
    	
    	if (m_parmTable.size() == 0)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, 
		    		"Internal error - empty parm table");
    	
    	// Values are cleared before validation, so a rejected packet still leaves the table
    	// cleared.
    	m_parmTable.clearValues();
    	
    	// Use the first characteristic node
    	Node c = doc.getFirstCharacteristic(null);
    	if (c == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    				"XML has no top-level characteristic");
    	
    	String type = doc.getCharacteristicType(c);
    	if (type == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    				"XML top-level characteristic has no type");

    	if (type.length() == 0)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    				"XML top-level characteristic type is empty");
    	
    	XmlVersion version = doc.getCharacteristicVersion(c);
    	if (version == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    				"XML top-level characteristic '" + type + "' has no version");
    	
    	if (!version.isValid())
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
    				"XML top-level characteristic '" + type + 
    				"' has invalid version '" + version.toString() + "'");
    	
    	// An exception from the comparison is only printed, and the version is treated as not
    	// newer.
    	boolean versionError = false;
    	try {
    		versionError = version.greaterThan(m_version);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	if (versionError)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_VERSION_ERROR, 
    				"XML uses newer version '" + version.toString() + 
    				"' than DSD version '" + m_version.toString() + "'");
        
    	// Ensure that the first top level characteristic type matches the DSD
    	if (!type.equalsIgnoreCase(m_topChar.getType())){
			// The requested DSD filename does not match the current DSD, so load the proper file
			String file = newFile(type);
	        if (file != null)
	            reset(file);
	        if (!type.equalsIgnoreCase(m_topChar.getType()))
	    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, 
	    				"XML top-level characteristic type '" + type + "' does not match its DSD");

            // Revalidate the xml document
            fromXmlDoc(doc);
            return;
    	}
    	
    	// All top-level characteristics are processed, each starting from this same scope object.
    	DsdScope scope = new DsdScope();
    	while (c != null)
    	{
    		processInChar(doc, scope, c);
    		c = doc.getNextCharacteristic(c);
    	}
    }
    
    /**
     * Parses the given XML packet. All corresponding elements 
     * will be updated. 
     * 
     * @param xml XML as ascii string
     * @throws DsdDocLoadException 
     */
    public void fromXml(String xml) throws XmlDocLoadException, DsdDocLoadException
    {
    	// XML string cannot be null or empty
    	if (xml == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, "XML string is null");
    	
    	if (xml.length() == 0)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, "XML string is empty");
    	
    	XmlDoc doc = XmlDoc.getNewXmlDoc(xml);
    	if (doc == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "XML document load failure");
    	
    	fromXmlDoc(doc);
    }
    
    /**
     * Parses the given XML file. All corresponding elements 
     * will be updated. 
     * 
     * @param file XML file
     * @throws DsdDocLoadException 
     */
    public void fromXml(File file) throws XmlDocLoadException, DsdDocLoadException
    {
    	if (file == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FATAL_ERROR, "File is null");
    	
    	XmlDoc doc = XmlDoc.getNewXmlDoc(file);
    	if (doc == null)
    		throw new XmlDocLoadException(XmlDocLoadException.CODE_FORMAT_ERROR, "XML document load failure");
    	
    	fromXmlDoc(doc);
    }


}
