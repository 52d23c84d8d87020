/*
 * Stand-in for the Cocoa-Java bridge of Mac OS X (com.apple.cocoa), which no registry serves:
 * only the members the project calls. AppleScript runs through the osascript tool of
 * Mac OS X where it exists; elsewhere running a script fails with an error entry.
 */
package com.apple.cocoa.application;

public class NSApplication
{
	private static NSApplication sharedApplication = null;

	public static synchronized NSApplication sharedApplication()
	{
		if (sharedApplication == null)
			sharedApplication = new NSApplication();
		return sharedApplication;
	}
}
