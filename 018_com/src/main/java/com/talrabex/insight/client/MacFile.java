/*
 * Wraps a path as a File so its Mac creator code can be read, or set from a MacApplication's code.
 * MacApplication.launch takes the path from getFile.
 */
package com.talrabex.insight.client;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;
import java.io.IOException;

/**
 * Wraps a path so its Mac creator code can be read and set.
 */
public class MacFile
{
	public String name;
	public File theFile;

	public MacFile(String name)
	{
		// Creating the File does not touch the disk; use doesExist to check that the path exists.
		this.theFile	= new File(name);
		this.name		= name;
	}

	public MRJOSType checkCreator()
		throws IOException
	{
		return MRJFileUtils.getFileCreator(theFile);
	}

	public void setCreator(MacApplication aApp)
		throws IOException
	{
		MRJFileUtils.setFileCreator(this.theFile, aApp.creatorCode);
	}

	public boolean doesExist()
	{
		return theFile.exists();
	}

	public File getFile()
	{
		return theFile;
	}
}
