/*
 * Compiles and runs an AppleScript source string through the Cocoa-Java NSAppleScript bridge,
 * logging each stage and turning any exception into an error log entry instead of rethrowing it;
 * main builds a sample script, passes it in and then exits the JVM.
 */
package com.talrabex.insight.core.apple;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.talrabex.insight.core.util.CoreUtilities;

/**
 *  Used to to run an AppleScript on a MAC OS X.
 */
public class AppleScriptHelper
{
	/** Used to run a hard coded apple script from a function in the mac.
	 */
	public static void executeScript(String appleScriptName)
	{
		try
		{
			CoreUtilities.logInfo("Executing AppleScript");

			// Obtains the shared Cocoa application object before the script object is created, so
			// the application instance exists when the script runs.
			NSApplication.sharedApplication();

			CoreUtilities.logInfo(appleScriptName);
	        NSAppleScript ascript = new NSAppleScript(appleScriptName);
	        NSMutableDictionary refmutabledictionary = new NSMutableDictionary();

	        // The compile result is only logged, so execution is attempted even when it is false;
	        // error details are left in the shared dictionary, which this method does not inspect.
	        boolean compileResults = ascript.compile(refmutabledictionary);
	        CoreUtilities.logInfo("Compiled successfully: " + compileResults);
			ascript.execute(refmutabledictionary);

			CoreUtilities.logInfo("Successfully executed appleScript");
		}

		catch (Exception ex)
		{
			CoreUtilities.logError("executeAppleScript failed due to " + ex);
		}
	}

	public static void main(String args[])
	{
		String url = "http://a772.g.akamai.net/5/772/51/40ea3c8c8a25ce/1a1a1aaa2198c627970773d80669d84574a8d80d3cb12453c02589f25382f668c9329e0375e8177bed52b320970678e35685f860d237a20133/shrek_2-tlr_240.mov";

        // The script stores the address in a one-item list property and wraps the application
        // calls in a two-second timeout.
        String script =
                "property qt_URL : {\"" + url + "\"} \n" +
                "with timeout of 2 seconds \n" +
                "  tell application \"QuickTime Player\" \n" +
                "   launch \n" +
                "   getURL qt_URL \n" +
                "  end tell \n" +
                "end timeout";

		executeScript(script);

		// Exits the JVM once the call returns, whether the script ran or only an error was logged.
		System.exit(0);
	}
}
