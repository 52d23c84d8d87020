/*
 * Opens a URL or file in the desktop browser, opens a presentation file, and percent-encodes
 * spaces in URLs, all through static methods. launchBrowser picks its launch command from the
 * os.name property: on Windows it runs the user-directory "launch" file, and on Mac it goes
 * through LaunchBrowser. Debug messages get an "InsightHelper: " prefix and go to Debug at level 2
 * unless another level is given. main is an interactive loop for trying encode.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
* This class provides some helper methods for use with Insight.
*/
public class InsightHelper
{
	/**
	* Launches the browser with the given URL. Url Encodes spaces
	*/
	public static boolean launchBrowser(String url)
	{
		return launchBrowser(url, true);
	}

	/**
	* Launches the browser with the given URL.
	*/
	public static boolean launchBrowser(String url, boolean doEncoding)
	{
		debugOut("in launchBrowser("+url+").");

		Process p = null;
		String launchStr = null;

		// Spaces are encoded only for http-prefixed input when doEncoding is true; any other input
		// is wrapped in double quotes instead.
		if(doEncoding && url.trim().toLowerCase().startsWith("http")){
			launchStr = encode(url);
		}
		else{
			launchStr = "\""+url+"\"";
		}

		debugOut("Launching URL: "+launchStr);

		try{
			if(System.getProperty("os.name").startsWith("Windows")){
				String[] cmd = {InsightUtilities.getUserDirFilepath("launch"), launchStr};
				Runtime.getRuntime().exec(cmd);
			}
			else if(System.getProperty("os.name").toLowerCase().startsWith("mac")){
				// On Mac, non-http input is treated as a local path and replaces the quoted string
				// with a file URL.
				if(!url.trim().toLowerCase().startsWith("http")){
					launchStr = "file://"+ spaceAndUrlEncode(url);
					debugOut("For MAC launching URL: "+launchStr);
				}
				LaunchBrowser.launch(launchStr);
			}

			// Reaches true whenever no exception is thrown, including when os.name matches neither
			// branch and nothing was launched.
			return true;
		}catch(Exception e){
			debugOut("Exception while opening browser with URL or file: "+e);
			return false;
		}
	}


	public static boolean launchPowerpoint(String powerpointFile)
	{
		debugOut("in launchPowerPoint("+powerpointFile+").");

		Process p = null;
		String launchStr = "\""+powerpointFile+"\"";

		try{
			// Only Windows starts PowerPoint, through cmd's start command; other systems return
			// true without acting.
			if(System.getProperty("os.name").startsWith("Windows")){

				String[] cmd = {"cmd", "/c", "start", "powerpnt", launchStr};
				p = Runtime.getRuntime().exec(cmd);
			}
			return true;
		}catch(Exception e){
			debugOut("Exception while opening PowerPoint with file: "+e);
			return false;
		}
 	}

	public static String encode(String url)
	{
		// Returning the delimiters as tokens makes each single space its own token, so "a b"
		// becomes "a%20b" while all other characters are copied unchanged.
		StringTokenizer st = new StringTokenizer(url, " ", true);
		StringBuffer buf = new StringBuffer(url.length()+2);
		
		while(st.hasMoreTokens()){

			String token = st.nextToken();
			if(token.equals(" ")){
				buf.append("%20");
			}
			else {
				buf.append(token);
			}
		}
		return buf.toString();
	}

	public static String spaceAndUrlEncode(String url)
	{
		// URLEncoder turns the %20 from encode into %2520 and slashes into %2F, so both are
		// restored afterwards; for example "/my dir/a" becomes "/my%20dir/a".
		if(url.startsWith("/")){
			return "/"+
				InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(
					URLEncoder.encode(
						encode(url.substring(1))), 
							"%2520", "%20", false), "%2F", "/", false);
		}

		return InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(
			URLEncoder.encode(
				encode(url)), 
					"%2520", "%20", false), "%2F", "/", false);
	}


	public static String encodeFilename(String filename)
	{
		return InsightUtilities.cleanFilename(filename);
	}


	/**
	* If debugging is on, the string passed in is output.
	*/
	public static void debugOut(String out)
	{
		debugOut(out, 2);
	}

	/**
	* If debugging is on, the string passed in is output.
	*/
	public static void debugOut(String out, int level)
	{
		Debug.debugOut("InsightHelper: "+out, level);

		return;
	}


	// Reads URLs from standard input and prints them with spaces encoded
	public static void main(String[] args){
		BufferedReader stdIn = null;
		
		stdIn = new BufferedReader(new InputStreamReader(System.in));
		
		while(true){
			try{
				System.out.println("\nEnter a URL to convert: ");
				String usrInput = stdIn.readLine();
				System.out.println("URL to convert: "+usrInput);

				String resultStr = encode(usrInput);
				System.out.println("Converted URL: "+resultStr);
			}
			catch (IOException ioe){
				System.out.println("Unable to read string.");
			}
		}
	}

}
