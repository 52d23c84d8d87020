package com.talrabex.insight.client;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that accepts files by their extension (the part of the name
 * after the last dot, compared without regard to case).  It serves both as a
 * <code>FilenameFilter</code> (FileDialog, File.list) and as a Swing
 * <code>FileFilter</code> (JFileChooser), where folders are accepted so that
 * the user can move through them.
 */
public class ExtensionFileFilter extends FileFilter implements FilenameFilter
{
	/** The accepted extensions, lower case, without the dot. */
	protected List extensions = new ArrayList();

	/** Description of the accepted files, may be null. */
	protected String description = null;

	/** Whether the extension list is shown in the description. */
	protected boolean extensionListInDescription = true;

	/**
	 * Creates a filter that accepts files with the given extension.
	 *
	 * @param extension	extension without the dot, e.g. "grp"
	 */
	public ExtensionFileFilter(String extension)
	{
		this(new String[] { extension }, null);
	}

	/**
	 * Creates a filter that accepts files with the given extension.
	 *
	 * @param extension		extension without the dot, e.g. "grp"
	 * @param description	description of the files, e.g. "Image Group Files"
	 */
	public ExtensionFileFilter(String extension, String description)
	{
		this(new String[] { extension }, description);
	}

	/**
	 * Creates a filter that accepts files with any of the given extensions.
	 *
	 * @param extensions	extensions without the dot
	 */
	public ExtensionFileFilter(String[] extensions)
	{
		this(extensions, null);
	}

	/**
	 * Creates a filter that accepts files with any of the given extensions.
	 *
	 * @param extensions	extensions without the dot
	 * @param description	description of the files
	 */
	public ExtensionFileFilter(String[] extensions, String description)
	{
		for(int i = 0; i < extensions.length; i++)
			addExtension(extensions[i]);

		this.description = description;
	}

	/**
	 * Adds an extension to the accepted ones.
	 *
	 * @param extension	extension, with or without the leading dot
	 */
	public void addExtension(String extension)
	{
		// Only one leading dot is removed: "..grp" is kept as ".grp".
		if(extension.startsWith("."))
			extension = extension.substring(1);

		// Stored lower case so that acceptName matches "GRP" and "grp" alike; a duplicate is kept
		// and shows twice in the description.
		extensions.add(extension.toLowerCase());
	}

	/**
	 * Gets the extension of the given file name.
	 *
	 * @param name	file name
	 * @return		the lower case extension, or null if the name has none
	 */
	public static String getExtension(String name)
	{
		// Only the last dot counts: "a.tar.gz" gives "gz", and ".profile" gives "profile".
		int dot = name.lastIndexOf('.');

		// A name with no dot, or ending in a dot, has no extension and is never accepted.
		if(dot < 0 || dot == name.length() - 1)
			return null;

		return name.substring(dot + 1).toLowerCase();
	}

	/**
	 * Whether the file name has one of the accepted extensions.
	 *
	 * @param name	file name
	 * @return		true if it is accepted
	 */
	protected boolean acceptName(String name)
	{
		String extension = getExtension(name);

		return extension != null && extensions.contains(extension);
	}

	/**
	 * FileFilter: accepts folders and the files with an accepted extension.
	 */
	public boolean accept(File file)
	{
		if(file == null)
			return false;

		// Folders always pass so a JFileChooser can open them; the FilenameFilter form below has
		// no such rule.
		if(file.isDirectory())
			return true;

		return acceptName(file.getName());
	}

	/**
	 * FilenameFilter: accepts the names with an accepted extension.
	 */
	public boolean accept(File dir, String name)
	{
		// dir is not used: a folder whose name has an accepted extension passes here.
		return acceptName(name);
	}

	/**
	 * FileFilter: the description shown in a file chooser, e.g.
	 * "Image Group Files (*.grp)".
	 */
	public String getDescription()
	{
		// Example: extensions grp and txt with description "Groups" give "Groups (*.grp, *.txt)".
		StringBuffer list = new StringBuffer();

		for(int i = 0; i < extensions.size(); i++)
		{
			if(i > 0)
				list.append(", ");
			list.append("*.").append(extensions.get(i));
		}

		// Without a description the bare list is returned, whatever extensionListInDescription
		// says.
		if(description == null)
			return list.toString();

		if(extensionListInDescription)
			return description + " (" + list + ")";

		return description;
	}

	/**
	 * Sets the description of the accepted files.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Sets whether the extension list is shown in the description.
	 */
	public void setExtensionListInDescription(boolean show)
	{
		extensionListInDescription = show;
	}

	/**
	 * Whether the extension list is shown in the description.
	 */
	public boolean isExtensionListInDescription()
	{
		return extensionListInDescription;
	}
}
