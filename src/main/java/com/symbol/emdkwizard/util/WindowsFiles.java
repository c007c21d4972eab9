package com.symbol.emdkwizard.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File system searches.
 */
public class WindowsFiles
{
	/**
	 * @param root folder to search, at any depth
	 * @param fileName exact name of the files to find
	 * @return full paths of the files found
	 */
	public static List<String> search(File root, String fileName)
	{
		List<String> found = new ArrayList<String>();
		File[] files = root.listFiles();
		if (files == null)
			return found;
		for (File file : files)
		{
			if (file.isDirectory())
				found.addAll(search(file, fileName));
			else if (file.getName().equals(fileName))
				found.add(file.getAbsolutePath());
		}
		return found;
	}
}
