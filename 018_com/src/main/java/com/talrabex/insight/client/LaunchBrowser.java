package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

public class LaunchBrowser
{
public static void debugOut(String str) { debugOut(str, Debug.MEDIUM); }
public static void debugOut(String str, int level) { Debug.debugOut("LaunchBrowser: " + str, level); }

/**
 * With no arguments nothing is launched.
 */
public static void main (String args[]) throws LaunchBrowserException {
	if(args.length > 0)
		launch(args[0]);
}

public static void launch(String fileName) throws LaunchBrowserException {
	// if fileName has a URL scheme then it is browseable in a browser and we want a true URL format
	if(fileName.trim().toLowerCase().startsWith("http://") || fileName.trim().toLowerCase().startsWith("file://")) {
		launch(fileName, true);
	} else { // a pure filepath is given
		launch(fileName, false);
	}
}

public static void launch(String fileName, boolean isUrl) throws LaunchBrowserException {
	// if this is not a url but a filepath
	if(!isUrl) {
		if(InsightConstants.EXECUTING_ON_MAC_OS_X) {
			try {
				debugOut("*** executing cmd=open " + fileName);
				// try and open the file with the default application
					Runtime.getRuntime().exec(new String[] { "open", fileName });
				} catch(Exception e) {
					throw new LaunchBrowserException("Could not launch " + fileName);
				}
			} else { // java is executing on a non-mac platform
				// this code assumes that the fileName is an actual file (ie.  not a directory or segment from the JRE)
				// if the Help File is not in the proper directory return a LaunchBrowserException
				MacFile helpFile = new MacFile(fileName);
				// A missing file throws before any application is tried.
				if(!helpFile.doesExist())
					throw new LaunchBrowserException("The file " + helpFile.name + " does not exist in this directory");
				
				debugOut("*** (NOT on OSX) argument="+fileName + "\n");
				
				try {
					// try and open the Help File in a Netscape Browser
					MacApplication Netscape = new MacApplication("Netscape", "MOSS");
					try {
						Netscape.launch(helpFile);
					} catch(IOException ioe) {
						throw new LaunchBrowserException("Could not launch "+ helpFile.name);
					}
				} catch(FileNotFoundException nscpExc) {
					// use Microsoft Internet Explorer if Netscape isnt there
					try {
						MacApplication Exploder = new MacApplication("Exploder", "MSIE");
						Exploder.launch(helpFile);
					} catch(IOException ie) {
						throw new LaunchBrowserException("This computer doesn't have Netscape or Internet Explorer");
					}
				}
		}
	} else { // given the url of the location
		if(InsightConstants.EXECUTING_ON_MAC_OS_X) {
			try {
				debugOut("*** executing cmd=open " + fileName);

				// try and open the URL with the default browser
				Runtime.getRuntime().exec("open " + fileName);
			} catch(Exception e) {
				throw new LaunchBrowserException("Could not launch " + fileName);
			}
		} else { // java is executing on a non-mac platform
			
			try {
				// try and open the URL in a Netscape Browser
				MacApplication Netscape = new MacApplication("Netscape", "MOSS");
				try {
					Netscape.launch(fileName);
				} catch(IOException ioe) {
					throw new LaunchBrowserException("Could not launch " + fileName);
				}
			} catch (FileNotFoundException nscpExc) {
				// use Microsoft Internet Explorer if Netscape isnt there
				try {
					MacApplication Exploder = new MacApplication("Exploder", "MSIE");
					Exploder.launch(fileName);
				} catch(IOException ie) {
					throw new LaunchBrowserException("This computer doesn't have Netscape or Internet Explorer");
				}
			}
		}
	}
}

}
