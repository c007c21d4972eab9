/*
 * Holds one application's package name and an ordered list of its activity names, and converts
 * them to and from a characteristic XML node. One constructor parses an existing node, and the
 * mutators edit the list by index. getApplicationNode writes the current state back out as a
 * Application characteristic with a package parm and an Activities sub-characteristic.
 */
package com.symbol.emdkwizard.dialogs;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivitySelectionApplication {
	private final static String XML_ELE_CHARACTERISTIC = "characteristic";
	private final static String XML_ELE_PARM = "parm";
	private final static String XML_ATTR_TYPE = "type";
	private final static String XML_ATTR_NAME = "name";
	private final static String XML_ATTR_VALUE = "value";
	
	private final static String XML_ATTR_ACTIVITY = "activity";
	private final static String XML_ATTR_ACTIVITIES = "Activities";
	private final static String XML_ATTR_PACKAGE = "package";
	private final static String XML_ATTR_APPLICATION = "Application";
	
	private String m_appName;
	private ArrayList<String> m_activityList;
	
	public ActivitySelectionApplication(String applicationName)
	{
		m_appName = applicationName;
		m_activityList = new ArrayList<String>();
	}
	
	/**
	 * Example: a node whose children are a parm named "package" with value "com.x" and a
	 * characteristic with type "Activities" holding a parm named "activity" with value "Main"
	 * yields app name "com.x" and the list [Main]. A null node leaves an empty name and an empty
	 * list.
	 */
	public ActivitySelectionApplication(Node node)
	{
		m_appName = "";
		m_activityList = new ArrayList<String>();
		if(node==null) return;
		NodeList children = node.getChildNodes();
		
		for(int i=0;i<children.getLength();i++)
		{
			NamedNodeMap attrMap =  children.item(i).getAttributes();
			// Text and comment nodes have no attribute map, so whitespace between elements is
			// skipped here.
			if(attrMap == null) continue;
			Node typeNode = attrMap.getNamedItem(XML_ATTR_TYPE);
			// Any child with a type attribute is treated as an activity group, whatever the type's
			// value; only its direct parm children are read.
			if(typeNode != null)
			{
				NodeList actNodes = children.item(i).getChildNodes();
				for(int j=0;j<actNodes.getLength();j++)
				{
					NamedNodeMap actAttrMap = actNodes.item(j).getAttributes();
					if(actAttrMap == null) continue;
					Node actNameNode = actAttrMap.getNamedItem(XML_ATTR_NAME);
					Node actValueNode = actAttrMap.getNamedItem(XML_ATTR_VALUE);
					String strActName="", strActValue="";
					if(actNameNode != null) strActName = actNameNode.getNodeValue();
					if(actValueNode != null) strActValue = actValueNode.getNodeValue();
					// Name matching ignores case. A missing name becomes "" and never matches,
					// while a missing value adds "" to the list.
					if(strActName.equalsIgnoreCase(XML_ATTR_ACTIVITY))
						m_activityList.add(strActValue);
				}
				
			}else
			{
				Node nameNode = attrMap.getNamedItem(XML_ATTR_NAME);
				Node valueNode = attrMap.getNamedItem(XML_ATTR_VALUE);
				String strName="", strValue="";
				if(nameNode != null) strName = nameNode.getNodeValue();
				if(valueNode != null) strValue = valueNode.getNodeValue();
				if(strName.equalsIgnoreCase(XML_ATTR_PACKAGE))
					m_appName = strValue;
				else if(strName.equalsIgnoreCase(XML_ATTR_ACTIVITY))
					m_activityList.add(strValue);
			}
		}
	}
	
	public void addActivity(String activityName)
	{
		m_activityList.add(activityName);
	}
	
	public String getAppName()
	{
		return m_appName;
	}
	
	/**
	 * Returns a fresh array, so changing it does not alter the stored list.
	 */
	public String[] getActivityList()
	{
		return m_activityList.toArray(new String[m_activityList.size()]);
	}
	
	/**
	 * Builds a new DOM document on each call and returns its root characteristic element. Returns
	 * null if the document builder cannot be created.
	 */
	public Node getApplicationNode()
	{
		Node node = null;
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			Document document = builder.newDocument();
			
			Element root = document.createElement(XML_ELE_CHARACTERISTIC);
			root.setAttribute(XML_ATTR_TYPE, XML_ATTR_APPLICATION);
			
			Element packageParm = document.createElement(XML_ELE_PARM);
			packageParm.setAttribute(XML_ATTR_NAME, XML_ATTR_PACKAGE);
			packageParm.setAttribute(XML_ATTR_VALUE, m_appName);
			root.appendChild(packageParm);
			
			Element actChar = document.createElement(XML_ELE_CHARACTERISTIC);
			actChar.setAttribute(XML_ATTR_TYPE, XML_ATTR_ACTIVITIES);
			// List order is kept, and an empty list still produces an empty Activities
			// characteristic.
			for(String activity : m_activityList)
			{
				Element act = document.createElement(XML_ELE_PARM);
				act.setAttribute(XML_ATTR_NAME, XML_ATTR_ACTIVITY);
				act.setAttribute(XML_ATTR_VALUE, activity);
				actChar.appendChild(act);
			}
			root.appendChild(actChar);
			document.appendChild(root);
			
			node = document.getFirstChild();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return node;
	}
	
	public void setAppName(String name){
		m_appName = name;
	}
	
	public void setActivityName(int index, String name){
		// The index must already exist in the list, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		m_activityList.set(index, name);
	}
	
	public void removeActivity(int index){
		// Later activities shift down one index, so any indices held by callers past this point
		// move.
		m_activityList.remove(index);
	}
}
