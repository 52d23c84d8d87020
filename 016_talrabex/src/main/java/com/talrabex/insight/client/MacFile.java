/*
 * Pairs a file path with a File so its creator code can be read or set through MRJFileUtils, and
 * checked for existence.
 */
package com.talrabex.insight.client;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;
import java.io.IOException;

public class MacFile
{
	public File theFile;
	public String name;

	public MacFile(String theName)
	{
		// Building the File does not require the path to exist; doesExist reports that.
		theFile = new File(theName);
		name = theName;
	}

	public MRJOSType checkCreator() throws IOException
	{
		return(MRJFileUtils.getFileCreator(theFile));
	}

	/**
	 * Writes the given application's creator code onto this file.
	 */
	public void setCreator(MacApplication with) throws IOException
	{
		MRJFileUtils.setFileCreator(theFile, with.creatorCode);
	}

	public boolean doesExist()
	{
		return(theFile.exists());
	}

	public File getFile()
	{
		return(theFile);
	}
}
