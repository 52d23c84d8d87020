/*
 * Compiles and runs an AppleScript source string through the Cocoa Java bridge, logging each step,
 * and logs any exception instead of throwing it, so callers get no failure signal. The demo entry
 * point builds a script that asks a media application to open a movie URL inside a two-second
 * timeout, runs it, then ends the JVM.
 */
package com.talrabex.insight.core.apple;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.talrabex.insight.core.util.CoreUtilities;

public class AppleScriptHelper {

    public static void executeScript(String script) {

        try {

            CoreUtilities.logInfo("Executing AppleScript");

            /* sharedApplication inits the app so we're able to talk to other cocoa apps */
            NSApplication.sharedApplication();

            CoreUtilities.logInfo(script);

            // The same errors dictionary is handed to both compile and execute, so it gathers
            // messages from either step.
            NSAppleScript appleScript = new NSAppleScript(script);
            NSMutableDictionary errors = new NSMutableDictionary();

            boolean compileResults = appleScript.compile(errors);
            CoreUtilities.logInfo("Compiled successfully: "+compileResults);

            appleScript.execute(errors);

            CoreUtilities.logInfo("Successfully executed appleScript");
        }
        catch (Exception e) {
            CoreUtilities.logError("executeAppleScript failed due to "+e);
        }
    }

    /*
    * Quick test of AppleScript call
    */
    public static void main(String args[]) {
        String url = "http://a772.g.akamai.net/5/772/51/40ea3c8c8a25ce/1a1a1aaa2198c627970773d80669d84574a8d80d3cb12453c02589f25382f668c9329e0375e8177bed52b320970678e35685f860d237a20133/shrek_2-tlr_240.mov";

        // The URL is wrapped as a one-item AppleScript list property, and the timeout block bounds
        // how long the script waits on the application.
        String script = "property qt_URL : {\"" +url+ "\"} \n" +
                        "with timeout of 2 seconds \n" +
                        "  tell application \"QuickTime Player\" \n" +
                        "   launch \n" +
                        "   getURL qt_URL \n" +
                        "  end tell \n" +
                        "end timeout";
        executeScript(script);

        // Exits explicitly once the script has returned.
        System.exit(0);
    }
}
