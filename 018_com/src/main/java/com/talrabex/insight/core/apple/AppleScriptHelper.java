package com.talrabex.insight.core.apple;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.talrabex.insight.core.util.CoreUtilities;

/**
 * AppleScriptHelper is a convenience class to compile and execute AppleScript code.
 */
public class AppleScriptHelper
{
	/**
	 * Compiles and executes the given AppleScript as an NSAppleScript.
	 * Failures are logged, not thrown.
	 * @param launchScript The AppleScript source that will be executed
	 */
	public static void executeScript(String launchScript)
	{
		try
		{
			CoreUtilities.logInfo("Executing AppleScript");

			// NSAppleScript is created only after the shared Cocoa application instance has been
			// initialized.
			NSApplication.sharedApplication();

			CoreUtilities.logInfo(launchScript);

			NSAppleScript script = new NSAppleScript(launchScript);

			NSMutableDictionary errorMessage = new NSMutableDictionary();
			// The compile result is only logged; execution is attempted even when compilation
			// failed, and the error dictionary is never read.
			boolean compileSucceeded = script.compile(errorMessage);

			CoreUtilities.logInfo("Compiled successfully: " + compileSucceeded);

			script.execute(errorMessage);

			CoreUtilities.logInfo("Successfully executed appleScript");
		}
		catch (Exception ex)
		{
			// Every exception ends here, so callers can never tell whether the script ran.
			CoreUtilities.logError("executeAppleScript failed due to " + ex);
		}
	}

	public static void main(String[] args)
	{
		String url = "http://a772.g.akamai.net/5/772/51/40ea3c8c8a25ce/1a1a1aaa2198c627970773d80669d84574a8d80d3cb12453c02589f25382f668c9329e0375e8177bed52b320970678e35685f860d237a20133/shrek_2-tlr_240.mov";

		// The timeout caps the wait for QuickTime Player at 2 seconds, so the script returns even
		// if getURL stalls.
		String script =  "property qt_URL : {\"" + url + "\"} " +"\n" +
						 "with timeout of 2 seconds " +"\n"+
						 "  tell application \"QuickTime Player\" " +"\n"+
						 "   launch " +"\n"+
			 			 "   getURL qt_URL " +"\n"+
						 "  end tell "  + "\n" +
						 "end timeout";
		executeScript(script);
		// Exits explicitly, since the started Cocoa application may keep the JVM running.
		System.exit(0);
	}
}
