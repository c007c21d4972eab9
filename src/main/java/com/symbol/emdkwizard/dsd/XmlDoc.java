package com.symbol.emdkwizard.dsd;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A DSD or XML packet loaded as a DOM, with helpers to walk its characteristic and parm elements
 * and to write provisioning XML. Comments are dropped at load, so walkers only meet elements and
 * text. Values handed to formParm are written as given: text fields keep them already escaped
 * (StringValues.stringEncode), and list codes and Base64 data need no escaping.
 */
public class XmlDoc
{
	public static final String TAG_PROVISIONINGDOC =	"wap-provisioningdoc";
	public static final String TAG_CHARACTERISTIC =		"characteristic";
	public static final String TAG_PARM =				"parm";
	/**
	 * A parm whose value is supplied at run time is written as a query parm without a value.
	 */
	public static final String TAG_PARM_QUERY =			"parm-query";
	public static final String TAG_TYPE =				"type";
	public static final String TAG_VERSION =			"version";
	public static final String TAG_NAME =				"name";
	public static final String TAG_VALUE =				"value";
	public static final String TAG_DOC =				"doc";

	private Document m_doc;

	private XmlDoc(Document doc)
	{
		m_doc = doc;
	}

	private static XmlDoc parse(InputSource source)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			return new XmlDoc(factory.newDocumentBuilder().parse(source));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @return the loaded document, or null if the file cannot be read or parsed
	 */
	public static XmlDoc getNewXmlDoc(File file)
	{
		if (file == null)
			return null;
		return parse(new InputSource(file.toURI().toString()));
	}

	/**
	 * @return the loaded document, or null if the text cannot be parsed
	 */
	public static XmlDoc getNewXmlDoc(String xml)
	{
		if (xml == null)
			return null;
		return parse(new InputSource(new StringReader(xml)));
	}

	public Document getXmlDocument()
	{
		return m_doc;
	}

	/**
	 * @param node parent node, or null for the document
	 * @return the root element for null, otherwise the first child node of node
	 */
	public Node getFirstChild(Node node)
	{
		if (node == null)
			return m_doc.getDocumentElement();
		return node.getFirstChild();
	}

	/**
	 * @return the next element after node among its siblings, or null
	 */
	public Node getNextSubNode(Node node)
	{
		Node next = node.getNextSibling();
		while (next != null && next.getNodeType() != Node.ELEMENT_NODE)
			next = next.getNextSibling();
		return next;
	}

	/**
	 * @param node parent node, or null for the document: then a characteristic root is itself the
	 *            first characteristic, and any other root (wap-provisioningdoc) is searched
	 * @return the first characteristic element, or null
	 */
	public Node getFirstCharacteristic(Node node)
	{
		if (node == null)
		{
			node = m_doc.getDocumentElement();
			if (isCharacteristic(node))
				return node;
		}
		Node child = node.getFirstChild();
		while (child != null && !isCharacteristic(child))
			child = child.getNextSibling();
		return child;
	}

	/**
	 * @return the next characteristic element among the siblings of node, or null
	 */
	public Node getNextCharacteristic(Node node)
	{
		Node next = node.getNextSibling();
		while (next != null && !isCharacteristic(next))
			next = next.getNextSibling();
		return next;
	}

	public boolean isCharacteristic(Node node)
	{
		return node != null && TAG_CHARACTERISTIC.equalsIgnoreCase(node.getNodeName());
	}

	public boolean isParm(Node node)
	{
		return node != null && (TAG_PARM.equalsIgnoreCase(node.getNodeName()) || isDynamic(node));
	}

	/**
	 * @return true for a query parm, as written by formDynamicParm
	 */
	public boolean isDynamic(Node node)
	{
		return node != null && TAG_PARM_QUERY.equalsIgnoreCase(node.getNodeName());
	}

	private String getAttribute(Node node, String name)
	{
		if (!(node instanceof Element) || !((Element) node).hasAttribute(name))
			return null;
		return ((Element) node).getAttribute(name);
	}

	public String getCharacteristicType(Node node)
	{
		return getAttribute(node, TAG_TYPE);
	}

	public String getCharacteristicDoc(Node node)
	{
		return getAttribute(node, TAG_DOC);
	}

	/**
	 * @return the version attribute of the characteristic, or null if it has none
	 */
	public XmlVersion getCharacteristicVersion(Node node)
	{
		String version = getAttribute(node, TAG_VERSION);
		if (version == null)
			return null;
		return new XmlVersion(version);
	}

	public String getParmName(Node node)
	{
		return getAttribute(node, TAG_NAME);
	}

	public String getParmValue(Node node)
	{
		return getAttribute(node, TAG_VALUE);
	}

	public static String formDocOpen()
	{
		return "<" + TAG_PROVISIONINGDOC + ">";
	}

	public static String formDocClose()
	{
		return "</" + TAG_PROVISIONINGDOC + ">";
	}

	public static String formCharOpen(String type)
	{
		return "<" + TAG_CHARACTERISTIC + " " + TAG_TYPE + "=\"" + type + "\">";
	}

	public static String formCharOpen(String type, String version)
	{
		return "<" + TAG_CHARACTERISTIC + " " + TAG_TYPE + "=\"" + type + "\" " + TAG_VERSION + "=\"" + version + "\">";
	}

	public static String formCharClose()
	{
		return "</" + TAG_CHARACTERISTIC + ">";
	}

	public static String formParm(String name, String value)
	{
		return "<" + TAG_PARM + " " + TAG_NAME + "=\"" + name + "\" " + TAG_VALUE + "=\"" + value + "\"/>";
	}

	public static String formDynamicParm(String name)
	{
		return "<" + TAG_PARM_QUERY + " " + TAG_NAME + "=\"" + name + "\"/>";
	}
}
