package com.talrabex.insight.admin.collserver.mediacreation;

import java.io.File;

/**
 *  This class wraps a java.io.File object, which is the actual
 *  source file of a media batch item.
 */
public class CcMediaBatchSourceFileItem
{
	/**
	 * May be null; every accessor then reports an empty name or path.
	 */
	protected File file = null;

	/** Constructor */
	public CcMediaBatchSourceFileItem(File file)
	{
		this.file = file;
	}

	/** Returns the name of the source file. */
	public String getFileName()
	{
		return (file == null ? "" : file.getName());
	}

	/** Returns the name of the source file without the extension */
	public String getFileNameWithoutExtension()
	{
		// Cuts at the last dot, so "a.b.tif" gives "a.b"; a name without a dot comes back whole.
		return (getFileName().lastIndexOf('.') != -1 ? getFileName().substring(0,getFileName().lastIndexOf('.')) : getFileName());
	}

	/** Returns the file's extension, including the dot */
	public String getFileExtension()
	{
		// Includes the dot, e.g. ".tif"; a name without a dot gives "".
		return (getFileName().lastIndexOf('.') != -1 ? getFileName().substring(getFileName().lastIndexOf('.')) : "");
	}

	/** Returns the path of the source file. */
	public String getFilePath()
	{
		return (file == null ? "" : file.getPath());
	}

	/** Returns the name of the directory containing the source file. */
	public String getFileParent()
	{
		// getParent returns null for a file that has no parent, so this can return null.
		return (file == null ? "" : file.getParent());
	}

	/** Appropriate toString method to display the file name. */
	public String toString()
	{
		return getFileName();
	}

}
