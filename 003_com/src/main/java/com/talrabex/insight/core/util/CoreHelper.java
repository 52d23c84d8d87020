package com.talrabex.insight.core.util;

import java.net.URLEncoder;
import java.util.StringTokenizer;

public class CoreHelper 
{			
	// launch browser with filename
	public static boolean launchBrowser(String theURLorFile) 
	{
		return launchBrowser(theURLorFile, true);
	}

	// launch browser with filename
	public static boolean launchBrowser(String theURLorFile, boolean urlEncode) 
	{
		String convertedURL = null;
		
		// Only http addresses are space-encoded; anything else is wrapped in double quotes.
		if (urlEncode && theURLorFile.trim().toLowerCase().startsWith("http")) 
		{
			convertedURL = encode(theURLorFile);
		}
		else 
		{
			convertedURL = "\"" + theURLorFile + "\"";
		}
		
		try 
		{
			if (System.getProperty("os.name").startsWith("Windows")) 
			{
				// Runs the "launch" program from the user directory with the converted address as
				// its only argument.
				Runtime.getRuntime().exec(new String[] { CoreUtilities.getUserDirFilepath("launch"), convertedURL });
			}
			else if (System.getProperty("os.name").toLowerCase().startsWith("mac")) 
			{
				if (!theURLorFile.trim().toLowerCase().startsWith("http")) 
				{	
					// Local paths become file URLs, which replaces the quoted form.
					convertedURL = "file://" + spaceAndUrlEncode(theURLorFile);

					CoreUtilities.logInfo("For MAC launching URL: " + convertedURL);
				}
			
				LaunchBrowser.launch(convertedURL);			

			}
			else
			{
				// other systems (Linux, Unix): the desktop's opener of URLs and files, or the program named
				// by the system property insight.browser
				Runtime.getRuntime().exec(new String[] { System.getProperty("insight.browser", "xdg-open"),
					convertedURL.startsWith("\"") ? theURLorFile : convertedURL });
			}
			
			// True only means the launch was started. Any exception is logged and gives false.
			return true;
		}
		catch(Exception e) 
		{
			CoreUtilities.logInfo("Exception while opening browser with URL or file: " + e);
			return false;
		}
	}

	// replaces each space with %20
    public static String encode(String urlToConvert) 
	{
		// Delimiters are returned as tokens so that each space can be replaced; "a b" becomes
		// "a%20b".
		StringTokenizer st = new StringTokenizer(urlToConvert, " ", true);
		StringBuffer convertedURL = new StringBuffer(urlToConvert.length() + 2);
					
		while(st.hasMoreTokens()) 
		{
			String nextToken = st.nextToken();
			if (nextToken.equals(" ")) 
			{
				convertedURL.append("%20");
			}
			else 
			{
				convertedURL.append(nextToken);
			}
		}

		return convertedURL.toString();
	}


	// URL encodes the path with spaces kept as %20; a leading forward slash is kept out of the
	// encoding and inner forward slashes are restored afterwards so that they are not escaped.
	public static String spaceAndUrlEncode(String urlToConvert)
	{ 
		// URLEncoder turns each %20 produced by encode into %2520, which is restored here, and
		// encoded slashes are put back. Example: "/My Docs/a.html" gives "/My%20Docs/a.html".
		return ((urlToConvert.startsWith("/"))
			? "/" + CoreUtilities.replaceSubstrings(CoreUtilities.replaceSubstrings(URLEncoder.encode(encode(urlToConvert.substring(1))), "%2520", "%20", false), "%2F", "/", false)
			: CoreUtilities.replaceSubstrings(CoreUtilities.replaceSubstrings(URLEncoder.encode(encode(urlToConvert)), "%2520", "%20", false), "%2F", "/", false));
	}
	
    public static String encodeFilename(String nameToConvert)
    {
        return CoreUtilities.cleanFilename(nameToConvert);
    }
}
