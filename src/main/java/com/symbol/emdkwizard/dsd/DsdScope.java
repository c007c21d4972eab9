/*
 * Represents an ordered path of characteristics from outermost to innermost. Every comparison is
 * by object identity, not by content. within tests for a prefix, equals tests for the same path,
 * toString joins the types with dots, and getDisplay stacks them on indented lines.
 */
package com.symbol.emdkwizard.dsd;

import java.util.ArrayList;

public class DsdScope
{
	private ArrayList<DsdCharacteristic> m_characteristics = new ArrayList<DsdCharacteristic> ();

	public DsdScope ()
	{
	}

    /**
     * Copies the list of references, not the characteristics themselves. A null source gives an
     * empty scope.
     */
    public DsdScope (DsdScope from)
    {
        if (from == null)
            return;
        for (DsdCharacteristic c : from.m_characteristics)
        {
	        add (c);
        }
    }

    public void add (DsdCharacteristic c)
    {
        m_characteristics.add (c);
    }

    public int getLength ()
    {
        return m_characteristics.size ();
    }

    /**
     * Indexes at or past the length return null instead of throwing. within and equals rely on
     * this when comparing positions.
     */
    public DsdCharacteristic get (int i)
    {
        if (i >= getLength ())
            return null;
        return m_characteristics.get (i);
    }

    /**
     * True when this scope is a prefix of the given one. For example, [a,b] is within [a,b,c], but
     * [a,c] is not. An equal scope counts as within, and so does an empty one.
     */
    public boolean within (DsdScope scope)
    {
        if (scope == null)
            return false;
        if (getLength () > scope.getLength ())
            return false;
	    for (int i = 0; i < getLength (); ++i)
	    {
	        if (get (i) != scope.get (i))
	            return false;
	    }
	    return true;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections that call equals(Object)
     * fall back to identity of the scopes.
     */
    public boolean equals (DsdScope scope)
    {
        if (scope == null)
            return false;
        if (getLength () != scope.getLength ())
            return false;
	    for (int i = 0; i < getLength (); ++i)
	    {
	        if (get (i) != scope.get (i))
	            return false;
	    }
	    return true;
    }

    public String toString ()
    {
        StringBuilder sb = new StringBuilder ("");

    	for (DsdCharacteristic c : m_characteristics)
    	{
    	    if (sb.length () != 0)
    	        sb.append (".");
    	    sb.append (c.getType ());
    	}
    	return sb.toString ();
    }

    /**
     * Each level gets two more spaces than the last: a, then newline plus "  b", then newline plus
     * "    c".
     */
    public String getDisplay (String newline)
    {
        StringBuilder sb = new StringBuilder ("");
        String indent = "";
        int i;

    	for (i = 0; i < m_characteristics.size (); ++i)
    	{
    	    DsdCharacteristic c = m_characteristics.get (i);
    	    if (sb.length () > 0)
    	    {
        	    sb.append (newline);
        	    sb.append (indent);
    	    }
    	    sb.append (c.getType ());
    	    indent += "  ";
    	}
    	return sb.toString ();
    }
}
