/*
 * Describes a staging server by display name, scheme, host and base path, and keeps a static
 * registry of servers that is shared by all callers and created on the first add. Dialogs fill the
 * registry, list its names for a combo box, map a URI back to a server by scheme, host and parent
 * directory, and build file URIs from a server plus a file name.
 */
package com.symbol.emdkwizard.dsd;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class StagingServer
{
	static ArrayList<StagingServer> m_servers = null;
    private String m_name;
    private String m_scheme;
    private String m_host;
    private String m_path;

	public StagingServer (String name, String scheme, String host, String path)
	{
	    m_name = name;
		m_scheme = scheme;
		m_host = host;
		m_path = path;
	}

	public String getName ()
	{
	    return m_name;
	}

	public String getScheme ()
	{
	    return m_scheme;
	}

	public String getHost ()
	{
	    return m_host;
	}

	public String getPath ()
	{
	    return m_path;
	}

	public static void add (StagingServer server)
	{
		if (m_servers == null)
			m_servers = new ArrayList<StagingServer> ();
		m_servers.add (server);
	}

	public static void remove (StagingServer server)
	{
		if (m_servers == null)
			return;
		m_servers.remove (server);
	}

	/**
	 * Returns null only when nothing was ever added. An out-of-range index throws from
	 * ArrayList.get.
	 */
	public static StagingServer get (int i)
	{
		if (m_servers == null)
			return null;
		return m_servers.get (i);
	}

	public static int size ()
	{
		if (m_servers == null)
			return 0;
		return m_servers.size ();
	}

	public static StagingServer find (URI uri)
	{
		if (uri == null)
			return null;
		for (StagingServer s : m_servers)
		{
			if (!uri.getScheme ().equalsIgnoreCase (s.getScheme ()))
				continue;
			if (!uri.getHost ().equalsIgnoreCase (s.getHost ()))
				continue;
			String path = uri.getPath ();
			if (path == null || path.length () == 0)
				continue;
			File file = new File (path);
			String name = file.getName ();
			// Removes the file name and the slash before it to leave the parent directory.
			String parent = path.substring (0, path.length() - name.length() - 1);
			if (parent.equalsIgnoreCase (s.getPath ()))
				return s;
		}
		return null;
	}

	public static String [] getNames ()
	{
		// Returns null, not an empty array, when no servers are registered.
		if (m_servers == null)
			return null;
		if (m_servers.size () == 0)
			return null;
		String [] strings = new String [m_servers.size ()];
		for (int i = 0; i < m_servers.size (); ++ i)
			strings [i] = m_servers.get (i).getName ();
		return strings;
	}

	public String getUriString (String fileName)
	{
        try
        {
    		String path = getPath () + "/" + fileName;
    		URI uri = new URI (getScheme (), getHost (), path, null);
    		return uri.toString ();
        }
        catch (Exception e)
        {
            return e.toString ();
        }
	}
}
