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
 * Static helpers for host lookup, license diagnostics and reading license key files in several
 * text formats.
 */
public class InsightLicenseUtilities implements InsightLicenseConstants
{

    /**
     * Returns null rather than throwing when the local host name cannot be resolved, so callers
     * must handle null.
     */
    public static String getHostName() {
        try {
            String hostname = InetAddress.getLocalHost().getHostName();
            return hostname;
        } catch (Exception e) {
            CoreUtilities.logWarning("Unable to resovle Local Host Name: \n" + e.toString());
            return null;
        }
    }
    /** Get a boolean from a string. */
    public static final boolean stringToBoolean(String str) {
        // Any value other than "0", "false" or "no" (in any case) counts as true, including an
        // empty string; a null argument throws.
        str = str.toLowerCase();
        return !(str.equals("0") || str.equals("false") || str.equals("no"));
    }

    /** Check for warnings from checkLicense */
    public static void checkWarnings (int warnings)       {
        // Each set bit logs one line, so several warnings can appear for one check; zero logs
        // nothing, not even the header.
        if (warnings != 0) {
            CoreUtilities.logWarning("Warnings:");
            if ((warnings & 1) != 0)           CoreUtilities.logWarning("Time Limited Key Is About To Expire");
            if ((warnings & 2) != 0)           CoreUtilities.logWarning("Quota Limited Key Is About To Expire");
            if ((warnings & 4) != 0)           CoreUtilities.logWarning("Time Limited Key Has Expired");
            if ((warnings & 8) != 0)           CoreUtilities.logWarning("Quota Limited Key Has Expired");
            if ((warnings & 0x20) != 0)        CoreUtilities.logWarning("Expiration Days Grace In API Call Too Large - Truncated To 5 / 25% Of Lifespan");
            if ((warnings & 0x10) != 0)        CoreUtilities.logWarning("Quota Grace In API Call Too Large - Truncated To 5 / 25% Of Original Quota");

            // The empty line separates this warning block from later log output.
            CoreUtilities.logWarning("");
        }
    }

    /**
    * Display all parameters returned by license record for debugging purposes.
    */
    public static void displayLicenseParams(EzLicenseInfo licenseInfo)
    {
        long lvalue;
        Date expDate;
        String strvalue;

        CoreUtilities.logWarning("License Key Information:");
        // Key versions are encoded as major*10+minor, e.g. 23 prints as "2.3"; zero or below
        // prints as legacy.
        CoreUtilities.logWarning("Key Version: " + (licenseInfo.getKeyVersion() <= 0 ? "Legacy (1.1 or earlier)" : ((String.valueOf(licenseInfo.getKeyVersion() / 10) + "." + String.valueOf(licenseInfo.getKeyVersion() % 10)))));
        if (licenseInfo.getChainedKeyId() != null)
        {
            System.out.println("Replacement For Key With Id: " + licenseInfo.getChainedKeyId());
        }

        // Each set bit in the mode bitmap logs its own line, so a key can report several modes at
        // once.
        int bitmap = licenseInfo.getLicenseModeBitmap();
        CoreUtilities.logWarning("License Mode Bitmap: " + bitmap);
        if ((bitmap & 1) != 0) CoreUtilities.logWarning("TIME LIMITED");
        if ((bitmap & 4) != 0) CoreUtilities.logWarning("OPTIONS");
        if ((bitmap & 2) != 0) CoreUtilities.logWarning("METERED");
        if ((bitmap & 8) != 0) CoreUtilities.logWarning("CUSTOM KEY");
        if ((bitmap & 0x10) != 0) CoreUtilities.logWarning("CUSTOM COOKIE");

        lvalue = licenseInfo.getUsageValue();
        // Zero or negative usage and quota values are treated as unset and are not logged.
        if (lvalue > 0) CoreUtilities.logWarning("Usage Limit Value: " + lvalue);

        lvalue = licenseInfo.getQuotaValue();
        if (lvalue > 0) CoreUtilities.logWarning("Quota Value: " + lvalue);

        strvalue = licenseInfo.getOptions();
        if (strvalue != null && !strvalue.equals("")) CoreUtilities.logWarning("Options: [" + strvalue + "]");

        expDate = licenseInfo.getExpirationDate();
        // The "hh" pattern is a 12-hour clock with no AM/PM marker, so 01:00 and 13:00 print
        // alike.
        if (expDate != null) CoreUtilities.logWarning("Expiration Date: " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss z").format(expDate));

        strvalue = licenseInfo.getUserHostNetName();
        // Two reserved host names switch off node locking or allow several hosts; any other value
        // is the one licensed host.
        if (strvalue.equalsIgnoreCase("DEVELOPMENTLICENSE")) CoreUtilities.logWarning("Host Node Lock Disabled");
        else if (strvalue.equalsIgnoreCase("MULTIHOSTLICENSE")) CoreUtilities.logWarning("Multi Host License");
        else CoreUtilities.logWarning("Licensed Host: " + strvalue);

        if (licenseInfo.getEnforce()) CoreUtilities.logWarning("Operating system check enforced.");

        strvalue = licenseInfo.getCustomCookie();
        if (strvalue != null && !strvalue.equals("")) CoreUtilities.logWarning("Custom Cookie: [" + strvalue + "]");

        strvalue = licenseInfo.getCustomKey();
        if (strvalue != null && !strvalue.equals("")) CoreUtilities.logWarning("Custom Key: [" + strvalue + "]");

        // The password itself is never written to the log
        if (licenseInfo.getAppPwd() != null && !licenseInfo.getAppPwd().equals("")) CoreUtilities.logWarning("Application Password: [********]");
    }

    /**
    * Obtain key cookie from file contents.
    * Exits with specific statuses on error.
    */
    private static String getKeyCookieFromFile()
    {
        // Reads the first line of a fixed file name relative to the working directory and ends the
        // JVM on any failure, so this never returns to the caller with an error.
        String kookie;
        BufferedReader in = null;

        File cf = new File("mycookiefile");
        if (cf.exists() == false)
            {
            CoreUtilities.logWarning("*** File for key cookie does not exist ***");
            // Exit status 2 is used for both a missing file and a read failure.
            System.exit(2); // non-fixable key record error
            }

        try {
            // Get cookie from file.
            in = new BufferedReader(new FileReader(cf));
            kookie = null;
            kookie = in.readLine();

            if (kookie == null)
                {
                CoreUtilities.logWarning("*** Invalid key cookie file - empty ***");
                System.exit(3); // no license info available in resource
                }

            // The length limit is applied after trimming, so surrounding whitespace does not count
            // toward the 800 characters.
            kookie = kookie.trim();

            // Defensively check for abnormally long input string length
            if (kookie.length() > 800)
                {
                CoreUtilities.logWarning("*** Invalid key cookie: string too long. ***");
                System.exit(1); // invalid parameter specified
                }

            return kookie;
            }
        catch (Exception ex)
            {
            CoreUtilities.logWarning("*** IO Error reading key cookie file ***");
            CoreUtilities.logWarning("Exception: " + ex.getClass().getName() + ", Message: " + ex.getMessage());
            ex.printStackTrace();
            System.exit(2);
            }
        finally
            {
            try { if (in != null) in.close(); }
            catch (Exception exx) { }
            }

        // Not possible to get here!
        return null;
        }

    //==================================================================
    // Return one of the numeric codes for supported key file
    // formats or zero if not an identifiable type.
    // Also returns -1 for unknown suffixes.
    //
    // Accepted suffixes are ".txt", ".xml", ".csv", ".tab", ".key", and ".ini" for
    // text, XML, and comma, tab, property separated text files, and a single key string in a file, respectively.
    //==================================================================
    public static int getFileType(String filename)
    {
        // Returns 0 when there is no dot, the dot is the first character, or fewer than three
        // characters follow it; e.g. "a.tx" gives 0 while "a.txt" gives 1.
        int dotpos = filename.lastIndexOf('.');
        if ((dotpos <= 0) || (dotpos > (filename.length() - 4)))                   return 0;
        String suffix = filename.substring(dotpos + 1);

        // Suffix matching is case sensitive, so ".TXT" falls through to -1.
        if (suffix.equals("txt"))      return 1;
        else if (suffix.equals("xml")) return 2;
        else if (suffix.equals("csv")) return 3;
        else if (suffix.equals("tab")) return 4;
        else if (suffix.equals("ini")) return 5;
        else if (suffix.equals("key")) return 6;
        else                         {
                                     CoreUtilities.logAlways("*** Unknown file type: '" + suffix + "'.  Giving up. ***");
                                     return -1;
                                     }
        }

    //====================================================
    // Clean up the string passed, removing all spaces,
    // tabs and newlines
    //====================================================
    public static String strip(String instr) {
        // Removes only spaces, tabs and newlines; carriage returns and other whitespace are kept.
        // A null input is caught and yields an empty string.
        String retstr = "";
        try {
            StringTokenizer stk = new StringTokenizer(instr, " \n\t");
            while (stk.hasMoreTokens())
                {
                String tokstr = stk.nextToken();
                retstr = retstr + tokstr;
                }
            } catch (Exception ex) {
	        CoreUtilities.logWarning("*** Got exception: " + ex.getMessage());
            }
        return retstr;
    }

    //=====================================================================
    // Given the text array of the file contents, return the next key value.
    // For textual file forms, line numbers are assumed to be 0-based.
    // Returns array of two objects, the first the key string and second
    // the next line number to try (position for next call).
    //
    // Returns null if no more keys in the file.
    //=====================================================================
    protected static Object[] getKey(String filelines[], int numlines, int currLine, int fileType)
    {
        // Callers loop by passing back ret[1] as currLine until null is returned.
        Object ret[] = new Object[2];
        ret[0] = null;
        ret[1] = null;
        int idx = -1;
        String keytext = null;

        // No lines left to process
        if (currLine >= numlines) return null;

        // Process file headers
        if (currLine == 0)
            {
            switch (fileType)
                {
                case 1:
                     { // Process EasyLicenser text file header
                     // The second startsWith test runs only when the first passes, so currLine
                     // advances once or twice and the logged bad line is always the last one read.
                     if (!((filelines[currLine++].startsWith("License Key List:")) &&
                           (filelines[currLine++].startsWith("----------------"))))
                         {
                         CoreUtilities.logWarning("*** Not a valid EasyLicenser text export file ***");
                         CoreUtilities.logWarning("Bad line #: " + currLine + ", contents: " + filelines[currLine-1]);
                         return null;
                         }
                     // Two header lines plus three skipped lines put the first key record at index
                     // 5.
                     currLine += 3; // skip blank lines in file to get to first key record
                     break;
                     }
                case 2:
                     { // Process EasyLicenser XML file header
                     if (!((filelines[currLine++].startsWith("<?xml")) &&
                           (filelines[currLine++].startsWith("<key-list>"))))
                         {
                         CoreUtilities.logWarning("*** Not a valid EasyLicenser XML export file ***");
                         CoreUtilities.logWarning("Bad line #: " + currLine + ", contents: " + filelines[currLine-1]);
                         return null;
                         }
                     break;
                     }
                 default:
                     { // No header to process
                     break;
                     }
                }
            }
        else
            {
            // Later calls rely on readFile having set the entry after the last line to null to
            // detect the end.
            switch (fileType)
                {
                case 2:
                     { // Process XML EOF
                     if ((filelines[currLine] != null) && (filelines[currLine].startsWith("</key-list>"))) return null;
                     break;
                     }
                 default:
                     { // no special checks required
                     break;
                     }
                }

            if (filelines[currLine] == null) return null; // EOF
            }

        // We're ready to process key record that starts at currLine in allowed file format
        switch (fileType)
            {
            case 1: // EasyLicenser text file format
                 { // Find key in text
                 while ((currLine < numlines) && (!filelines[currLine].startsWith("License key:"))) currLine++;
                 if ((++currLine) >= numlines)
	             {
                     CoreUtilities.logWarning("*** Premature termination of text file ***");
                     return null;
                     }
                 keytext = filelines[currLine].trim();
                 currLine += 2;
                 break;
                 }
            case 2:
                 { // XML file format
                 // Each XML record has the key text on the line right after the "<key id=" line,
                 // followed by a closing line that the two increments skip.
                 if (!filelines[currLine].startsWith("<key id="))
                     {
                     CoreUtilities.logWarning("*** Invalid XML record - treating as EOF ***");
                     CoreUtilities.logWarning("Bad line #: " + (currLine + 1) + ", contents: " + filelines[currLine]);
                     return null;
                     }
                 if ((++currLine) >= numlines)
                     {
                     CoreUtilities.logWarning("*** Premature termination of XML file ***");
                     return null;
                     }
                 keytext = filelines[currLine].trim();
                 currLine++;
                 currLine++;
                 break;
                 }
            case 3: // comma separated file form
            case 4:
                 { // tab separated file form
                 // The key is taken after the last separator, so earlier columns may contain
                 // commas or tabs; a separator at position 0 or none at all ends the scan.
                 idx = filelines[currLine].lastIndexOf((fileType == 3) ? "," : "\t");
                 if (idx <= 0)
                     {
                     CoreUtilities.logWarning("*** Invalid " + ((fileType == 3) ? "csv" : "tab") + " file format - treating as EOF ***");
                     CoreUtilities.logWarning("Bad line #: " + (currLine + 1) + ", contents: " + filelines[currLine]);
                     return null;
                     }
                 keytext = filelines[currLine].substring(idx + 1).trim();
                 currLine++;
                 break;
                 }
            case 5:
                 { // Java property file form.  Assume only one, and equals sign separated
                 // The key is everything after the first '=', so the value itself may contain '='.
                 if ((idx = filelines[currLine].indexOf("=")) <= 0)
                     {
                     CoreUtilities.logWarning("*** Invalid property file format - treating as EOF ***");
                     return null;
                     }
                 keytext = filelines[currLine].substring(idx + 1).trim();
                 currLine++;
                 break;
                 }
            case 6:
                 { // Just get key string from single-key text file
                 keytext = filelines[currLine].trim();
                 currLine++;
                 break;
                 }
            default: // Something is really borked
                 {
                 break;
                 }
            }

        // Reject keys longer than 800 characters to catch gross errors.
        if (keytext.length() > 800)
            {
            CoreUtilities.logWarning("Key length exceeds limit of 800 characters");
            System.exit(2);
            }

        // Pass back both the key text and the next line pos to inspect
        ret[0] = strip(keytext);
        ret[1] = new Integer(currLine);

        return ret;
        }

    //====================================================================================
    // Read up to specified maximum number of lines from file specified and return
    // them in a 0-based array of strings.
    // Returns array of two objects, the first being the String array of lines and
    // the second being the Integer count of actual lines read.
    // Returns null if the file is missing, too long or cannot be read.
    //====================================================================================
    protected static Object[] readFile(String filename, int maxfilelines)
    {
        Object ret[] = new Object[2];
        // The array is allocated at the full maximum even for short files.
        String filelines[] = new String[maxfilelines];
        ret[0] = filelines;
        ret[1] = null;

        File kf = new File(filename);

        if (kf.exists() == false)
	    {
            CoreUtilities.logWarning("*** License key file '" + filename + "' not found ***");
            return null;
            }

        int numlines = 0;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(kf));
            String keyline = null;
            // The count check comes after readLine, so when the file has more than maxfilelines
            // lines, keyline is still non-null on loop exit and the file is rejected.
            while (((keyline = in.readLine()) != null) && (numlines < maxfilelines))
                {
                // Lines are stored trimmed, which the header and label prefix checks in getKey
                // depend on.
                filelines[numlines++] = keyline.trim();
                }

            if (keyline != null)
                {
                CoreUtilities.logWarning("*** Invalid key: too many lines.  Limit is " + maxfilelines + ". ***");
                return null;
                }

            // Mark next as null to indicate end of array
            if (numlines < maxfilelines) filelines[numlines] = null;
            }
        catch (Exception ex)
            {
            CoreUtilities.logWarning("*** IO Error reading license key file ***");
            CoreUtilities.logWarning("Exception: " + ex.getClass().getName() + ", Message: " + ex.getMessage());
            return null;
            }
        finally
            {
            try { if (in != null) in.close(); }
            catch (Exception exx) { }
            }

        ret[1] = new Integer(numlines);

        return ret;
        }

    //=====================================================
    // Show a warning dialog with the given title and message.
    public static void displayUnlicensedDialog(String title, String message)
    {
        int answer = 0;
        // A new hidden frame is the dialog owner so it can be shown without an existing window.
        JFrame frame = new JFrame();

        JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE);
        JDialog dialog = pane.createDialog(frame, title);
        // show() on a modal option-pane dialog blocks until the user closes it.
        dialog.show();
    }
}
