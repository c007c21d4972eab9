/*
 * Represents one characteristic element with its type, optional description and parent. It fills
 * its attributes from an XML attribute map and resolves read and write security by walking up the
 * parent chain.
 */
package com.symbol.emdkwizard.dsd;

import org.w3c.dom.NamedNodeMap;

public class DsdCharacteristic extends DsdElement
{
	private String m_type;
	private DsdScope m_scope;
	private DsdCharacteristic m_parent;
	private String m_desc;
	
	public DsdCharacteristic(String type, DsdCharacteristic parent, Dsd dsd)
	{
		super(dsd);
		m_type = type;
		// A root characteristic gets a fresh scope, and a child gets a scope built from its
		// parent's scope; either way the scope then holds this element.
		if (parent == null) m_scope = new DsdScope();
		else m_scope = new DsdScope(parent.getScope());
		m_scope.add(this);
		m_parent = parent;
	}
	
	public DsdCharacteristic(String type, String desc, DsdCharacteristic parent, Dsd dsd)
	{
		super(dsd);
		m_type = type;
		m_desc = desc;
		if (parent == null) m_scope = new DsdScope();
		else m_scope = new DsdScope(parent.getScope());
		m_scope.add(this);
		m_parent = parent;
	}
	
	public String getType()
	{
		return m_type;
	}
	
	public String getDesc()
	{
		return m_desc;
	}
	
	public DsdScope getScope()
	{
		return m_scope;
	}

	public DsdCharacteristic getParent()
	{
		return m_parent;
	}
	
	/**
	 * Returns null on success or an error message. Absent attributes keep their earlier values,
	 * and the type check runs only after all attributes are copied.
	 */
	public String addAll(NamedNodeMap map)
	{
		String t;
		if ((t = getMapString(map, "presentif")) != null) m_presentif = t;
		if ((t = getMapString(map, "doc")) != null) m_doc = t;
		if ((t = getMapString(map, "indent")) != null) m_indent = t;
		if ((t = getMapString(map, "readsecurity")) != null) m_readsecurity = t;
		if ((t = getMapString(map, "writesecurity")) != null) m_writesecurity = t;
		if (m_type == null) return "Characteristric element has no type";
		if (m_type.length() == 0) return "Characteristric element type is empty";
		return null;
	}
	
	public int getReadSecurity()
	{
		int readsec;
		// An absent or unparsable value becomes -1 and defers to the parent. For example, a child
		// without readsecurity under a parent with "3" yields 3, and -1 comes back when no
		// ancestor sets a valid value.
		readsec = getIntVal(m_readsecurity, -1);
		if ((readsec == -1) && (m_parent != null))
		{
			readsec = m_parent.getReadSecurity();
		}
		return readsec;
	}
	
	public int getWriteSecurity()
	{
		int writesec;
		writesec = getIntVal(m_writesecurity, -1);
		if ((writesec == -1) && (m_parent != null))
		{
			writesec = m_parent.getWriteSecurity();
		}
		return writesec;
	}
}
