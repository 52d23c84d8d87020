package com.talrabex.insight.admin;

import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 *  This class is used to launch the web-based help for the Insight Administrator.
 */
public class InsightAdministratorHelp
{
	/** The URL or relative file location of the web-based help. */
	public static final String WEB_HELP = "http://www.vendor.example/admin/help.html";

	/** The URL of the vendor home page */
	public static final String LUNA_HOME = "http://www.vendor.example/";

	/**
	 * This method is called to launch the browser and open the html document
	 * that is the web-based help document.
	 */
	public boolean launchHelp()
	{
		return startBrowser(InsightAdministrator.HELP_FILE);
	}

	/**
	 * This method is called to launch the browser and open the vendor home page.
	 */
	public boolean launchLunaHome()
	{
		return startBrowser(LUNA_HOME);
	}

	/**
	 * This method opens a URL or file in a browser window.
	 */
	public boolean startBrowser(String pathOfFile)
	{
		// resolve non-web paths relative to the local doc directory
		if( !pathOfFile.toLowerCase().startsWith("http") )
		{
			// Anything not starting with "http", compared without regard to case, is resolved
			// under the doc directory of the working directory.
			pathOfFile =
				System.getProperty("user.dir") + File.separator +
				"doc" + File.separator + pathOfFile;
		}

		try
		{
			// A browser is launched only on Windows and Mac OS X. On any other system nothing
			// runs, yet the method still returns true.
			if( System.getProperty("os.name").startsWith("Windows") )
			{
				Runtime.getRuntime().exec(
					new String[] { "cmd", "/c", "start", "iexplore", pathOfFile } );
			}
			else if( System.getProperty("os.name").toLowerCase().startsWith("mac os x") )
			{
				Runtime.getRuntime().exec(
					"open file://" + spaceAndUrlEncode(pathOfFile) );			
			}

			return true;
		}
		catch( Exception e )
		{
			System.out.println( "Exception while opening browser with URL or file: " + e );
		}

		return false;
	}

	/**
	 * converts a path to a form suitable for use in an URL
	 */
	public static String spaceAndUrlEncode( String path )
	{
		String fixedPath;

		if( path.startsWith("/") )
		{
			// The leading slash is kept out of the encoding so it stays literal. Spaces become
			// %20, and URL encoding then turns that into %2520, which is changed back to %20.
			fixedPath = "/" +
				InsightUtilities.replaceSubstrings(
					URLEncoder.encode( encode(path.substring(1)) ), "%2520", "%20", false );
		}
		else
		{
			fixedPath = 
				InsightUtilities.replaceSubstrings(
					URLEncoder.encode( encode(path) ), "%2520", "%20", false );
		}

		fixedPath = InsightUtilities.replaceSubstrings( fixedPath, "%2F", "/", false );

		return fixedPath;
	}

	/**
	 * Replaces every space in the given string with "%20".
	 */
	public static String encode(String s){
		StringTokenizer t = new StringTokenizer(s, " ",true);
		StringBuffer sb = new StringBuffer(s.length()+2);
		while(t.hasMoreTokens()){
			String tmp = t.nextToken();
			if(tmp.equals(" "))
				sb.append("%20");
			else
				sb.append(tmp);
		}
		return sb.toString();
	}
}
