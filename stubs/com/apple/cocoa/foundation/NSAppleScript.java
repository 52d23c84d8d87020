/*
 * Stand-in for the Cocoa-Java bridge of Mac OS X (com.apple.cocoa), which no registry serves:
 * only the members the project calls. AppleScript runs through the osascript tool of
 * Mac OS X where it exists; elsewhere running a script fails with an error entry.
 */
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.InputStream;

public class NSAppleScript
{
	/** Key of the error message put into the error dictionary. */
	public static final String AppleScriptErrorMessage = "NSAppleScriptErrorMessage";

	protected static final String OSASCRIPT = "/usr/bin/osascript";

	protected String source;

	public NSAppleScript(String source)
	{
		this.source = source;
	}

	/**
	 * Checks the script with osascript's compiler (osacompile).
	 * @return false, with an entry in errorInfo, when the script cannot be compiled
	 */
	public boolean compile(NSMutableDictionary errorInfo)
	{
		return run(new String[] { "/usr/bin/osacompile", "-o", tempScriptPath(), "-e", source }, errorInfo);
	}

	/**
	 * Runs the script with osascript.
	 * @return false, with an entry in errorInfo, when the script failed
	 */
	public boolean execute(NSMutableDictionary errorInfo)
	{
		// In this stub execute gives a boolean; the Cocoa bridge gives the result as an
		// NSAppleEventDescriptor, null on failure.
		return run(new String[] { OSASCRIPT, "-e", source }, errorInfo);
	}

	protected String tempScriptPath()
	{
		return new File(System.getProperty("java.io.tmpdir"), "NSAppleScript.scpt").getPath();
	}

	protected boolean run(String[] command, NSMutableDictionary errorInfo)
	{
		if (!new File(command[0]).exists())
		{
			errorInfo.put(AppleScriptErrorMessage, "AppleScript is not available on this system");
			return false;
		}
		try
		{
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream out = p.getInputStream();
			String output = new String(out.readAllBytes());
			if (p.waitFor() == 0)
				return true;
			errorInfo.put(AppleScriptErrorMessage, output);
		}
		catch (Exception e)
		{
			errorInfo.put(AppleScriptErrorMessage, e.toString());
		}
		return false;
	}
}
