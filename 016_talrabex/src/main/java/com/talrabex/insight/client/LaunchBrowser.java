package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens a file or URL in a browser. On Mac OS X it uses the "open" command, otherwise
 * MacApplication, trying the first named application before the second.
 */
public class LaunchBrowser
{

	/**
	 * Only the first command-line argument is used; with no arguments nothing happens.
	 */
	public static void main(String[] args)
		throws LaunchBrowserException
	{
		if(args.length>0)
			launch(args[0]);
	}

	public static void launch(String argument)
		throws LaunchBrowserException
	{
		if((!argument.trim().toLowerCase().startsWith("http://")) &&
		   (!argument.trim().toLowerCase().startsWith("file://")))
		{
			launch(argument, false);
		}
		else launch(argument, true);
	}

	/**
	* If isURL then the argument must be a URL
	* @param isURL True if argument is a URL, false if its a file
	*/
	public static void launch(String argument, boolean isURL)
		throws LaunchBrowserException
	{
		if (isURL == false)
		{
			// On OS X both branches run the same "open" command, so isURL matters only off OS X.
			// Only an exception from exec itself is reported, not a failure of the opened program.
			if(InsightConstants.EXECUTING_ON_MAC_OS_X)
			{
				try
				{
					debugOut("*** executing cmd=open " + argument);
					Runtime.getRuntime().exec(new String[] {"open", argument});
				}
				catch (Exception e)
				{
					throw (new LaunchBrowserException("Could not launch " + argument));
				}
			}
			else
			{
				MacFile theFile = new MacFile(argument);
				// The file is checked before any browser is looked up, so a missing file is
				// reported instead of a browser error.
				if (!theFile.doesExist())
					throw new LaunchBrowserException("The file " + theFile.name + " does not exist in this directory");

				debugOut("*** (NOT on OSX) argument=" + argument + "\n");
					
				// Get the Netscape application
				try
				{
					// Only a FileNotFoundException from this constructor falls back to the second
					// browser. An IOException from launch, a FileNotFoundException included, is
					// caught by the inner handler first.
					MacApplication Netscape = new MacApplication("Netscape", "MOSS");

					// Launch the browser with the specified file
					try
					{
						Netscape.launch(theFile);
					}
					catch (IOException theException)
					{
						throw new LaunchBrowserException("Could not launch " + theFile.name);
					}					
				}
				// Netscape could not be found, try Internet Explorer
				catch (FileNotFoundException theException)
				{
					try
					{
						MacApplication IExploder = new MacApplication("Exploder", "MSIE");
						IExploder.launch(theFile);
					}
					catch(IOException theExcetption)
					{
						// Any IOException here, a failed launch included, gets this same message.
						throw new LaunchBrowserException("This computer doesn't have Netscape or Internet Explorer");
					}
				}
			}
		}
		// Calling launch method with a url argument. The argument is a string of a URL.
		else
		{
			if(InsightConstants.EXECUTING_ON_MAC_OS_X)
			{
				try
				{
					debugOut("*** executing cmd=open " + argument);
					Runtime.getRuntime().exec(new String[] {"open", argument});
				}
				catch (Exception e)
				{
					throw (new LaunchBrowserException("Could not launch " + argument));
				}
			}
			else
			{
				// Get and launch the Netscape application
				try
				{
					MacApplication Netscape = new MacApplication("Netscape", "MOSS");

					// Launch the browser with the specified URL
					try
					{
						Netscape.launch(argument);
					}
					catch (IOException theException)
					{
						throw new LaunchBrowserException("Could not launch " + argument);
					}					
				}
				catch (FileNotFoundException theException)
				{
					// If the Netscape application cannot be found, then get Internet Explorer
					try
					{
						MacApplication IExploder = new MacApplication("Exploder", "MSIE");
						IExploder.launch(argument);
					}
					catch(IOException theExcetption)
					{
						throw new LaunchBrowserException("This computer doesn't have Netscape or Internet Explorer");
					}
				}
			}
		}
	}

	/**
	 * Logs at level 2 by default.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("LaunchBrowser: " + s, level);
	}
}
