/*
 * Static helpers for a licensing layer: resolving the local host name, logging key status flags
 * and the contents of an EzLicenseInfo, and pulling license keys out of export files of several
 * formats. Key loading runs in stages: getFileType maps a file name to a format code, readFile
 * loads the trimmed lines with a null after the last one, and getKey is called repeatedly with the
 * line index it returned last time, yielding one stripped key per call until it returns null. Most
 * problems go to the warning log, while some key and cookie errors end the process through
 * System.exit.
 */
package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;
import com.vs.ezlicrun.EzLicenseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * General static utility methods for licensing
 *
 */
public class InsightLicenseUtilities implements InsightLicenseConstants {

    /**
     * Get the local host name, or null if it cannot be resolved.
     */
    public static String getHostName() {
    	try {
	    	String hostname = InetAddress.getLocalHost().getHostName();
	    	return hostname;
		}
		catch (Exception e) {
			// Any lookup failure is only logged, so callers must handle a null host name.
			CoreUtilities.logWarning("Unable to resovle Local Host Name: \n" + e.toString());
			return null;
		}
	}
	
	public static final boolean stringToBoolean(String value) {
		// The value must be non-null; matching ignores case, so "NO" and "False" also give false.
		value = value.toLowerCase();
		// Anything other than the three false words is true, including "" and "yes"; for example
		// "maybe" gives true.
		return !(value.equals("0") || value.equals("false") || value.equals("no"));
	}
	
	public static void checkWarnings(int warnings) {
		// A zero mask logs nothing, not even the header; each set bit adds one line, and a blank
		// line closes the block.
		if (warnings != 0) {	
			CoreUtilities.logWarning("Warnings:");
			if ((warnings & 1) != 0)
				CoreUtilities.logWarning("Time Limited Key Is About To Expire");
			if ((warnings & 2) != 0)
				CoreUtilities.logWarning("Quota Limited Key Is About To Expire");
			if ((warnings & 4) != 0)
				CoreUtilities.logWarning("Time Limited Key Has Expired");
			if ((warnings & 8) != 0)
				CoreUtilities.logWarning("Quota Limited Key Has Expired");
			if ((warnings & 0x20) != 0)
				CoreUtilities.logWarning("Expiration Days Grace In API Call Too Large - Truncated To 5 / 25% Of Lifespan");
			if ((warnings & 0x10) != 0)
				CoreUtilities.logWarning("Quota Grace In API Call Too Large - Truncated To 5 / 25% Of Original Quota");
			CoreUtilities.logWarning("");
		}
	}

	public static void displayLicenseParams(EzLicenseInfo licenseInfo) {
		CoreUtilities.logWarning("License Key Information:");

		// A version of 21 prints as "2.1" by splitting tens and units, while zero or negative
		// means a legacy key.
		CoreUtilities.logWarning("Key Version: " + (licenseInfo.getKeyVersion() <= 0 ? "Legacy (1.1 or earlier)" : ("" + (licenseInfo.getKeyVersion() / 10) + "." + (licenseInfo.getKeyVersion() % 10))));

		if (licenseInfo.getChainedKeyId() != null)
			System.out.println("Replacement For Key With Id: " + licenseInfo.getChainedKeyId());

		int bitmap = licenseInfo.getLicenseModeBitmap();
		// Several mode bits can be set together, so each is tested on its own and may print
		// several labels.
		CoreUtilities.logWarning("License Mode Bitmap: " + (bitmap));
		if ((bitmap & 1) != 0)
			CoreUtilities.logWarning("TIME LIMITED");
		if ((bitmap & 4) != 0)
			CoreUtilities.logWarning("OPTIONS");
		if ((bitmap & 2) != 0)
			CoreUtilities.logWarning("METERED");
		if ((bitmap & 8) != 0)
			CoreUtilities.logWarning("CUSTOM KEY");
		if ((bitmap & 0x10) != 0)
			CoreUtilities.logWarning("CUSTOM COOKIE");

		long lvalue = licenseInfo.getUsageValue();
		// Usage and quota are printed only when positive, so a zero value means the limit does not
		// apply and is left out.
		if (lvalue > 0)
			CoreUtilities.logWarning("Usage Limit Value: " + (lvalue));
		lvalue = licenseInfo.getQuotaValue();
		if (lvalue > 0)
			CoreUtilities.logWarning("Quota Value: " + (lvalue));

		String options = licenseInfo.getOptions();
		if (options != null && !options.equals(""))
			CoreUtilities.logWarning("Options: [" + (options) + "]");

		Date expDate = licenseInfo.getExpirationDate();
		if (expDate != null)
			CoreUtilities.logWarning("Expiration Date: " + (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss z").format(expDate)));

		String hostName = licenseInfo.getUserHostNetName();
		// The host net name must be non-null; two reserved names, matched ignoring case, stand for
		// no node lock and for multi-host use instead of a real host.
		if (hostName.equalsIgnoreCase("developmentlicense"))
			CoreUtilities.logWarning("Host Node Lock Disabled");
		else if (hostName.equalsIgnoreCase("multihostlicense"))
			CoreUtilities.logWarning("Multi Host License");
		else
			CoreUtilities.logWarning("Licensed Host: " + (hostName));

		if (licenseInfo.getEnforce())
			CoreUtilities.logWarning("Operating system check enforced.");

		String customCookie = licenseInfo.getCustomCookie();
		if (customCookie != null && !customCookie.equals(""))
			CoreUtilities.logWarning("Custom Cookie: [" + (customCookie) + "]");

		String customKey = licenseInfo.getCustomKey();
		if (customKey != null && !customKey.equals(""))
			CoreUtilities.logWarning("Custom Key: [" + (customKey) + "]");
			
	    // the password itself is never written to the log
	    if (licenseInfo.getAppPwd() != null && !licenseInfo.getAppPwd().equals(""))
			CoreUtilities.logWarning("Application Password: [****]");
	}

	/**
	 * Get the key cookie from a file.
	 */
	private static String getKeyCookieFromFile()	{
		// The relative path is resolved against the process working directory.
		File cf = new File("mycookiefile");
		if (!cf.exists())	{
		    CoreUtilities.logWarning("*** File for key cookie does not exist ***");
			// Exit codes tell the failure apart: 2 for a missing file or read error, 3 for an
			// empty file, 1 for an overlong cookie.
			System.exit(2);
		}

		BufferedReader in = null;
		try	{
			in = new BufferedReader(new FileReader(cf));
			String kookie = null;
			kookie = in.readLine();			// ignore any further lines in the file
			if (kookie == null)	{
			    CoreUtilities.logWarning("*** Invalid key cookie file - empty ***");
				System.exit(3);
			}
			kookie = kookie.trim();
			// The 800-character limit is checked after trimming, the same limit getKey puts on key
			// text.
			if (kookie.length() > 800)	{
			    CoreUtilities.logWarning("*** Invalid key cookie: string too long. ***");
				System.exit(1);
			}
			return(kookie);
		}
		catch (Exception ex)	{
		    CoreUtilities.logWarning("*** IO Error reading key cookie file ***");
		    CoreUtilities.logWarning("Exception: " + ex.getClass().getName() + ", Message: " + ex.getMessage());
			ex.printStackTrace();
			System.exit(2);
		}
		finally	{
			try	{
				if (in != null)
					in.close();
			}
			catch (Exception exx)	{
			}
		}
		return(null);

	}	// getKeyCookieFromFile

	/**
	 * Return a file type based on suffix.
	 */
	public static int getFileType(String filename)	{
		int dotpos = filename.lastIndexOf('.');
		// A suffix needs at least three characters after a dot that is not the first character:
		// "keys.txt" (dot at 4, length 8) passes, while "a.ab" or ".txt" returns 0.
		if (dotpos > 0 && dotpos <= (filename.length() - 4))	{
			String suffix = filename.substring(dotpos + 1);
			// Matching is case-sensitive, so "KEYS.TXT" falls through to the unknown-type branch
			// and returns -1.
			if (suffix.equals("txt"))
				return 1;
			else if (suffix.equals("xml"))
				return 2;
			else if (suffix.equals("csv"))
				return 3;
			else if (suffix.equals("tab"))
				return 4;
			else if (suffix.equals("ini"))
				return 5;
			else if (suffix.equals("key"))
				return 6;
			CoreUtilities.logAlways("*** Unknown file type: '" + suffix + "'.  Giving up. ***");
			return -1;
		}
		return 0;
	}

	/**
	 * Strip extranneous white spaces from the string provided.
	 */
	public static String strip(String instr)	{
		String retstr = "";
		try	{
			// Spaces, newlines and tabs are removed everywhere in the string, not only at the
			// ends: "AB C\tD" becomes "ABCD".
			StringTokenizer stk = new StringTokenizer(instr, " \n\t");	// treat undesirable chars as delimiters
			while (stk.hasMoreTokens())	{
				String tokstr = stk.nextToken();
				retstr += tokstr;
			}
		}
		catch (Exception ex)	{
		    // On an exception the text gathered so far, possibly "", is still returned.
		    CoreUtilities.logWarning("*** Got exception: " + ex.getMessage());
		}
		return (retstr);

	}	// strip
	
	/**
	 * Get the next key text from the bunch of file lines specified,
	 * if possible.
	 */
	protected static Object[] getKey(String[] filelines, int numlines, int currLine, int fileType)	{
		// The result pairs the stripped key text with the index of the next unread line, which the
		// caller passes back in as currLine; null means no more keys or a bad format.
		Object[] ret = new Object[2];
		ret[0] = null;
		ret[1] = null;
		int idx = -1;
		String keytext = null;

		// error check parms
		if (currLine >= numlines)
			return null;
		// Index 0 marks the first call, so only then are the header lines of the text and XML
		// formats checked and skipped.
		if (currLine == 0)	{
			switch (fileType)	{
			case 1:
				if (!filelines[currLine++].startsWith("License Key List:") || !filelines[currLine++].startsWith("----------------"))	{
				    CoreUtilities.logWarning("*** Not a valid EasyLicenser text export file ***");
				    CoreUtilities.logWarning("Bad line #: " + currLine + ", contents: " + filelines[currLine-1]);
					return null;
				}
				// After the two header lines the text format skips three more lines, so reading
				// resumes at index 5.
				currLine += 3;
				break;
			case 2:
				if (!filelines[currLine++].startsWith("<?xml") || !filelines[currLine++].startsWith("<key-list>"))	{
				    CoreUtilities.logWarning("*** Not a valid EasyLicenser XML export file ***");
				    CoreUtilities.logWarning("Bad line #: " + currLine + ", contents: " + filelines[currLine-1]);
					return null;
				}
				break;
			default:
				break;
			}
		}
		else	{
			switch (fileType)	{
			case 2:
				// The closing list tag ends an XML file normally, with no warning.
				if ((filelines[currLine] != null) && filelines[currLine].startsWith("</key-list>"))
					return null;
				break;
			default:
				break;
			}

			// The null that readFile places after the last line marks end of data.
			if (filelines[currLine] == null)
				return null;
		}

		switch(fileType)	{
		case 1:		// skip to the line after the "License key:" label
			// Lines come trimmed from readFile, so a label with leading spaces still matches; the
			// key is on the line after the label, and one more line is skipped after it.
			while ((currLine < numlines) && !filelines[currLine].startsWith("License key:"))
				currLine++;
			if (++currLine >= numlines)	{
			    CoreUtilities.logWarning("*** Premature termination of text file ***");
				return null;
			}
			keytext = filelines[currLine].trim();
			currLine += 2;
			break;
		case 2:		// the key text is on the line following the one that starts with "<key id="
			if (!filelines[currLine].startsWith("<key id="))	{
			    CoreUtilities.logWarning("*** Invalid XML record - treating as EOF ***");
			    CoreUtilities.logWarning("Bad line #: " + (currLine+1) + ", contents: " + filelines[currLine]);
				return null;
			}
			if (++currLine >= numlines)	{
			    CoreUtilities.logWarning("*** Premature termination of XML file ***");
				return null;
			}
			keytext = filelines[currLine].trim();
			// Two steps move past the key line and one further line, leaving currLine on the next
			// record's "<key id=" line.
			currLine++;					// now skip to next line
			currLine++;
			break;
		case 3:			// key follows the last delimiter ...
		case 4:
			idx = filelines[currLine].lastIndexOf((fileType == 3) ? "," : "\t");
			// An index of 0 or below rejects lines with no delimiter and lines whose only
			// delimiter is the first character; in "ab,cd,KEY" the key is "KEY".
			if (idx <= 0)	{
			    CoreUtilities.logWarning("*** Invalid " + ((fileType == 3) ? "csv" : "tab") + " file format - treating as EOF ***");
			    CoreUtilities.logWarning("Bad line #: " + (currLine+1) + ", contents: " + filelines[currLine]);
				return null;
			}
			keytext = filelines[currLine].substring(idx+1).trim();
			currLine++;
			break;
		case 5:		// key follows the first "=" ...
			// Only the first "=" splits the line, so "k=a=b" gives key text "a=b".
			if ((idx = filelines[currLine].indexOf("=")) <= 0)	{
			    CoreUtilities.logWarning("*** Invalid property file format - treating as EOF ***");
				return null;
			}
			keytext = filelines[currLine].substring(idx+1).trim();
			currLine++;
			break;
		case 6:		// each line holds only a key
			keytext = filelines[currLine].trim();
			currLine++;
			break;
		}

		if (keytext.length() > 800)	{
		    CoreUtilities.logWarning("Key length exceeds limit of 800 characters");
			System.exit(2);
		}
		ret[0] = strip(keytext);
		// The Integer carries the updated line index back, since Java cannot pass currLine by
		// reference.
		ret[1] = new Integer(currLine);
		return ret;

	}	// getKey

	/**
	 * Read all lines up to terminating null line of file provided.
	 */
	protected static Object[] readFile(String filename, int maxfilelines)	{
		// The result holds the line array and, on success, the line count as an Integer.
		Object[] ret = new Object[2];					// return string list and number of lines read
		String[] filelines = new String[maxfilelines];	// array of lines read, terminated by null
		ret[0] = filelines;
		ret[1] = null;

		File kf = new File(filename);
		if (!kf.exists())	{
		    CoreUtilities.logWarning("*** License key file '" + filename + "' not found ***");
			return null;
		}

		int numlines = 0;
		BufferedReader in = null;
		try	{
			in = new BufferedReader(new FileReader(kf));
			String keyline = null;
			while ((keyline = in.readLine()) != null)	{
				// Reading stops once maxfilelines lines are stored; a non-null keyline after the
				// loop means unread lines remain.
				if (numlines < maxfilelines)	{
					// Each line is trimmed here, which getKey relies on for its startsWith checks.
					filelines[numlines++] = keyline.trim();
				}
				else
					break;
			}

			if (keyline != null)	{
			    CoreUtilities.logWarning("*** Invalid key: too many lines.  Limit is " + maxfilelines + ". ***");
				return null;
			}
			// The null placed after the last stored line is the end marker getKey checks.
			filelines[numlines] = null;		// null the last line, signalling EOF
		}
		catch (Exception ex)	{
		    CoreUtilities.logWarning("*** IO Error reading license key file ***");
		    CoreUtilities.logWarning("Exception: " + ex.getClass().getName() + ", Message: " + ex.getMessage());
			return null;
		}
		finally	{
			try	{
				if (in != null)
					in.close();
			}
			catch (Exception exx)	{
			}
		}
		ret[1] = new Integer(numlines);
		return ret;

	}	// readFile


	public static void displayUnlicensedDialog(String title, String message) {
        int answer = JOptionPane.YES_OPTION;
        // A new frame owns the dialog; createDialog makes a modal dialog, so show blocks until the
        // user closes it.
        JFrame frame = new JFrame();
		JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE);
	    JDialog dialog = pane.createDialog(frame, title);
		dialog.show();
	}
}
