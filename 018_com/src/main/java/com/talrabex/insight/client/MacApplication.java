/*
 * Finds a Mac application by its creator code and opens files with it. It runs the application's
 * path as a command, with the file path as its single argument.
 */
package com.talrabex.insight.client;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MacApplication
{
	public String name;
	public File theApplication;
	public MRJOSType creatorCode;

	public MacApplication(String name, String creatorCode)
		throws FileNotFoundException
	{
		this.name = name;
		this.creatorCode = new MRJOSType(creatorCode);
		// The lookup runs once, here. Both launch methods reuse theApplication.
		this.theApplication = MRJFileUtils.findApplication(this.creatorCode);
	}

	public void launch(MacFile mFile)
		throws IOException
	{
		String[] execCmd = {this.theApplication.toString(), mFile.getFile().toString()};

		// The path and file go in as separate array elements, so spaces in them are not split. The
		// returned Process is dropped without waiting.
		Runtime.getRuntime().exec(execCmd);
	}

	public void launch(String file)
		throws IOException
	{
		String[] execCmd = {this.theApplication.toString(), file};

		Runtime.getRuntime().exec(execCmd);
	}
}
