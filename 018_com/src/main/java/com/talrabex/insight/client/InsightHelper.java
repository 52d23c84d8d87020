package com.talrabex.insight.client;

import com.talrabex.insight.core.apple.AppleScriptHelper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * <p><code>InsightHelper</code> contains helper methods for launching
 * a native web browser, PowerPoint, Keynote and QuickTime from a Java
 * application on Windows and Mac OS X, and for encoding URLs and
 * file paths.
 *
 * This class contains a main method that allows command line operation.
 */

public class InsightHelper {

    /**
     * Opens a URL in the web browser, using encoding.
     *
     * @param urlString A <code>String</code> containing
     *             the URL that the browser should open.
     * @return A <code>boolean</code> specifying whether the URL was launched
     * correctly or not.
     */
    public static boolean launchBrowser(String urlString) {
        return launchBrowser(urlString, true);
    }

    /**
     * Opens a URL in the web browser.
     *
     * @param urlString A <code>String</code> containing
     *             the URL that the browser should open.
     * @param encode A <code>boolean</code> representing whether
     *             to encode the URL or not
     * @return A <code>boolean</code> specifying whether the URL was launched
     * correctly or not.
     */
    public static boolean launchBrowser(String urlString, boolean encode) {
        debugOut("in launchBrowser(" + urlString + ").");
        //Try to launch the browser as best as possible.
        String commandLine;
        String launchUrl;

        // Only links whose trimmed text starts with "http" (any case) get spaces turned into %20.
        // Everything else is wrapped in double quotes. This check sits outside the try, so a null
        // urlString with encode set throws NullPointerException to the caller.
        if (encode && urlString.trim().toLowerCase().startsWith("http")) {
            //Encode url to replace spaces with %20 and then resend to the browser.
            launchUrl = encode(urlString);
        }
        else {
            launchUrl = "\"" + urlString + "\"";
        }

        debugOut("Launching URL: " + launchUrl);

        try
        {
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                // assumes Windows
                //NOTE: requires launch.exe in relative directory
                //NOTE: the "\"\"" is to handle any spaces in the URL

                commandLine = InsightUtilities.getUserDirFilepath("launch");
                // The array form of exec passes launchUrl as one argument with no whitespace
                // splitting.
                Runtime.getRuntime().exec(new String[] { commandLine, launchUrl });
            }
            else if ((System.getProperty("os.name").toLowerCase().startsWith("mac")))
            {
                // This tests the raw urlString, not launchUrl, so the branch is the same whatever
                // the encode flag is.
                if(urlString.trim().toLowerCase().startsWith("http"))
                {
                    LaunchBrowser.launch(launchUrl);//no need to encode Http URL, just pass directly
                    
                }
                else
                {
                	//It is a local file so parse the file path and send to mac specific encode function
                	//and then use LaunchBrowser to open it in the operating system application
                    launchUrl = "file://" + macFilePathEncode(urlString);
                    debugOut("For MAC launching URL: " + launchUrl);    
                    LaunchBrowser.launch(launchUrl);
                }
            }
            else
            {
                // other systems (Linux, Unix): the desktop's opener of URLs and files, or the program named
                // by the system property insight.browser
                Runtime.getRuntime().exec(new String[] { System.getProperty("insight.browser", "xdg-open"), urlString.trim() });
            }
        }
        catch (java.lang.Exception err)
        {
           debugOut("Exception while opening browser with URL or file: " + err);
           return false;
        }
        // True only means no exception was raised while starting the launch. It does not mean the
        // page was shown.
        return true;
    }


    /**
     * Attempts to launch the specified powepoint file using PowerPoint
     * @param String filePathname - the path to the file that you want to open
     * in PowerPoint.
     * @return A <code>boolean</code> specifying whether the file was launched
     * correctly or not.
     */
    public static boolean launchPowerpoint(String filePathname)
    {
        debugOut("in launchPowerPoint(" + filePathname + ").");

        //Try to launch the browser as best as possible.
        String commandLine;
        String quotedPathname = "\"" + filePathname + "\"";

        try
        {
             if (System.getProperty("os.name").startsWith("Windows"))
             {
                //executing on windows
                commandLine = "cmd /c start powerpnt " + quotedPathname;

                // exec(String) splits on whitespace. The quotes are there for cmd, which re-reads
                // the rest of the line.
                Runtime.getRuntime().exec(commandLine);
             }
             else if(InsightConstants.EXECUTING_ON_MAC_OS_X)
             {
                debugOut("in launchPowerPoint(" + filePathname + ") for Mac.");
                // Passing the path as its own array element keeps spaces without quoting.
                String[] args={"open",filePathname};
                Runtime.getRuntime().exec(args);
             }
        }
        catch (java.lang.Exception err)
        {
           debugOut("Exception while opening PowerPoint with file: " + err);
           return false;
        }
        return true;
    }


    /**
     * Attempts to launch the specified Keynote file using Keynote
     * @param String filePathname - the path to the file that you want to open
     * in Keynote.
     */
    public static boolean launchKeynote(String filePathname)
    {
	    debugOut("in launchKeynote(" + filePathname + ").", Debug.HIGH);

        try
        {
            //The debugxml property allows launching off the Mac as well
            if (new Boolean(System.getProperty("debugxml","false")).booleanValue() || InsightConstants.EXECUTING_ON_MAC_OS_X)
            {
                debugOut("in launchKeynote: launching keynote application", Debug.HIGH);

                String[] args={"open",filePathname};
                Runtime.getRuntime().exec(args);
            }
        }
        catch (java.lang.Exception err)
        {
           debugOut("Exception while opening Keynote with file: " + err);
           return false;
        }
        return true;
    }


    /**
     * <p>Launches Quicktime.</p>
     * @param <code>String mediaUrl</code>  - the url of the file that you
     * want to open with QuickTime.
     */
    public static boolean launchQuicktime(String mediaUrl) {
        debugOut("in launchQuicktime(" + mediaUrl + ").", Debug.HIGH);

        try {

            String commandLine;

            if (System.getProperty("os.name").startsWith("Windows"))
            {

                //Quote the url so the command shell takes it as a single argument
                String quotedUrl = "\"" + encode(String.valueOf(mediaUrl)).replace("\"", "%22") + "\"";
                commandLine = "cmd /c start quicktimeplayer -u " + quotedUrl;
                Runtime.getRuntime().exec(commandLine);
                return true;
            }
            else if(InsightConstants.EXECUTING_ON_MAC_OS_X)
            {
                debugOut("in launchQuicktime: launching Quicktime application", Debug.HIGH);

                //Escape the url so it stays inside the AppleScript string literal
                String scriptUrl = (mediaUrl == null) ? null
                        : mediaUrl.replace("\\", "\\\\").replace("\"", "\\\"");

                // here is a multi-line AppleScript version:
                AppleScriptHelper.executeScript(

                    "property qt_URL : {\"" + scriptUrl + "\"} \n" +

                    "with timeout of 10 seconds \n" +
                        "  tell application \"QuickTime Player\" \n" +
                            "    launch \n" +
                            "    stop every movie \n" +
                            "    getURL qt_URL \n" +
                            "    play Movie 1 \n" +
                        "  end tell \n" +
                    "end timeout \n"+

                    "repeat 8 times \n" +
                        "  tell app \"QuickTime Player\" to activate \n" +
                        "  delay 1.0 \n" +
                    "end repeat"
                );

                return true;
            }
        }
        catch (Exception err) {

            debugOut("Exception while opening Quicktime with url: " + err);
            return false;
        }
        // Unlike the other launchers, this returns false on systems that are neither Windows nor
        // Mac.
        return false;
    }


    //**************************************************************************
    // This section contains helper methods for java commandlines

    /**
     * This method encodes a URL by replacing spaces
     * with their URL encoded counterpart %20.
     *
     * @param <code>String urlString</code>  - the url to encode.
     */
    public static String encode(String urlString) {

        // The capacity is only a starting size, because the buffer grows as "%20" is appended.
        StringBuffer urlFragment = new StringBuffer(urlString.length() + 2);

        //Use a StringTokenizer, with " " as the delimiter
        StringTokenizer st = new StringTokenizer(urlString, " ", true);
        String token;

        while (st.hasMoreTokens()) {

            //Grab the next token and check for a matching string
            token = st.nextToken();

            if (token.equals(" ")) {
                urlFragment.append("%20");
            }
            else {
                urlFragment.append(token);
            }
        }

        return urlFragment.toString();
    }


    /**
     * This method encodes a path by replacing spaces with %20 and
     * then URL encoding the result, keeping the / separators as they are.
     * @param the path to the java FILE that you are requesting.
     * @return a String with the encoded path
     */
    public static String spaceAndUrlEncode(String toPath) {

        if (toPath.startsWith("/")) {
            //relative path handling
            return ("/" + InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(URLEncoder.encode(encode(toPath.substring(1))), "%2520", "%20", false), "%2F", "/", false));
        }

        return InsightUtilities.replaceSubstrings(InsightUtilities.replaceSubstrings(URLEncoder.encode(encode(toPath)), "%2520", "%20", false), "%2F", "/", false);
    }

    /**
     * URL Encode of Filepaths. It parses each character and uses
     * java.net.URLEncoder to encode every character except spaces,
     * which become %20, and slashes, which are kept.
     *
     * @param String filepath to encode
     * @return String encoded correctly to use in HTML, or null for a null or empty filepath
     */
	public static String macFilePathEncode(String filepath) throws java.io.UnsupportedEncodingException {

		String encodedPath = null;

		// A null or empty filepath returns null rather than "".
		if ((filepath != null) && (filepath.length() > 0))
		{
			encodedPath = "";
			String currentLetter;

			for (int i = 0; i < filepath.length(); i++)
			{
				currentLetter = filepath.substring(i , i + 1);

				if (" ".equals(currentLetter))
				{
					encodedPath += "%20";
				}
				else if ("/".equals(currentLetter))
				{
					encodedPath += "/"; //keep slashes in tact
				}
				else
				{
					//Use Java's URLEncoder to encode each char individually
					encodedPath += java.net.URLEncoder.encode(currentLetter, "UTF-8");
				}
			}
		}

		return encodedPath;
	}
    /**
     * Cleans a collection filename to make it ready for url/file handling.
     * @param filename the filename to encode
     * @return String with the cleaned filename
     */
    public static String encodeFilename(String filename)
    {
        return InsightUtilities.cleanFilename(filename);
    }
    //**************************************************************************




    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }


    /**
     * Prints out a debug message prefixed with the class name.
     * @param String message -the message to print
     * @return nothing
     */
	public static void debugOut(String message, int importance)
    {
		Debug.debugOut("InsightHelper: " + message, importance);
    }


    public static void main(String[] args){

        // set up the standard in io to get information from the user.
		BufferedReader io;
		io = new BufferedReader(new InputStreamReader(System.in));

        String urlString;

        // Loop forever, retrieving a URL and encoding it until the
        // user exits the program.
        while(true){
			try {

				System.out.println("\nEnter a URL to convert: ");
				urlString = io.readLine();

                System.out.println("URL to convert: " + urlString);

                urlString = encode(urlString);

                System.out.println("Converted URL: " + urlString);

            } catch (IOException ioe) {
				System.out.println("Unable to read string.");
			}
		}
    }

}
