/*
 * Holds an entry's type, name, display name, id, path and a flag for multiple values. toString
 * returns displayName, which both constructors set equal to name. clone returns a shallow copy of
 * the fields.
 */
package com.symbol.emdkwizard;

public class DsdEntry implements Cloneable
{
	public DsdEntry(String type, String name)
	{
		this.type = type;
		this.name = name;
		this.displayName = this.name;
	}

	public DsdEntry(String type, String name, String path, Boolean multiple)
	{
		this.type = type;
		this.name = name;
		this.displayName = this.name;
		this.path = path;
		this.multiple = multiple;
	}
	
	@Override
	public String toString()	{
		return this.displayName;
	}
	
	@Override
	public Object clone()
	{
		DsdEntry objClone = null;
		
		try {
			objClone = (DsdEntry) super.clone();
		}
		catch(CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		
		return objClone;
	}

	public String type;
	public String name;
	public String displayName;
	public String id;
	public String path;
	public Boolean multiple = false;
}
