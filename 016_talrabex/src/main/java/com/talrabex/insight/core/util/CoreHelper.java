package com.talrabex.insight.core.util;

import java.net.URLEncoder;
import java.util.StringTokenizer;

public class CoreHelper
{

	public static boolean launchBrowser (String theURLorFile)
	{
		return launchBrowser(theURLorFile, true);
	}

	public static boolean launchBrowser (String theURLorFile, boolean urlEncode)
	{
		String convertedURL = null;

	    if (urlEncode && theURLorFile.trim().toLowerCase().startsWith("http"))
			convertedURL = encode(theURLorFile);
	    else convertedURL = "\"" + theURLorFile + "\"";

	    try
	    {
			if (System.getProperty ("os.name").startsWith ("Windows"))
			{
	       Runtime.getRuntime().exec (CoreUtilities.getUserDirFilepath ("launch ") + convertedURL);
			}
		else if (System.getProperty ("os.name").toLowerCase().startsWith ("mac"))
		{

			if (!theURLorFile.trim().toLowerCase().startsWith("http"))
			{
				convertedURL = "file://" + spaceAndUrlEncode (theURLorFile);
				CoreUtilities.logInfo ("For MAC launching URL: " + convertedURL);
			}
			LaunchBrowser.launch (convertedURL);
		}

		// True is returned unless launching throws, including when os.name matches neither branch.
		return true;

	    }
	    catch (Exception e)
	    {
		CoreUtilities.logInfo ("Exception while opening browser with URL or file: " + e);
       	   return false;
	    }


	}

	public static String encode(String urlToConvert)
	{
		// Replaces every space with %20

		StringTokenizer st = new StringTokenizer (urlToConvert, " ", true);
		// Returning the delimiters makes each space its own token, so "a  b" becomes "a%20%20b".
		StringBuffer convertedURL = new StringBuffer (urlToConvert.length() + 2);



		while (st.hasMoreTokens())
		{
			String nextToken = st.nextToken();
			if (nextToken.equals (" "))
				convertedURL.append ("%20");
			else convertedURL.append (nextToken);
		}

		return convertedURL.toString();
	}

	public static String spaceAndUrlEncode (String urlToConvert)
	{
			// URLEncoder turns each %20 into %2520, which is undone afterwards. "/my dir/f"
			// becomes "/my%20dir/f" once %2F is turned back into slashes.
			if (urlToConvert.startsWith ("/"))
				return "/" + CoreUtilities.replaceSubstrings (CoreUtilities.replaceSubstrings (
						URLEncoder.encode (encode (urlToConvert.substring (1))), "%2520", "%20", false), "%2F", "/", false);
			else return CoreUtilities.replaceSubstrings (
						URLEncoder.encode (encode (urlToConvert)), "%2520", "%20", false);
	}

	public static String encodeFilename (String nameToConvert)
	{
	     return CoreUtilities.cleanFilename (nameToConvert);
	}


}
