package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

/**
 * Manages retrieval of the InsightResourceBundle from the Server and its
 * persistance to the local disk.
 *
 * Also has handy lookup methods that get a string from the current or other
 * bundles by key, or if the key is unfound, the given default string.
 */
public class InsightResourceBundleManager
{
    public static final String RESOURCE_BUNDLE_FILE_EXT = "locale";

    /**
     * Bundle files live here as Bundle_<language>_<country>.locale with both codes lowercased,
     * e.g. "en","US" gives Bundle_en_us.locale.
     */
    public static String RESOURCE_BUNDLE_PATH = InsightUtilities.getUserHomeDirFilepath(".Locale-Files", "SelmeVia");

    /**
     * Debug out method.
     * @param toDebug the string to debug out
     */
    public static void debugOut(String toDebug)
    {
        debugOut(toDebug, 2);
    }


    /**
     * Method for leveled debugging.
     * @param debugString String to output.
     * @param level the debug level */
    public static void debugOut(String debugString, int level)
    {
        Debug.debugOut("IRBM: " + debugString, level);
    }

    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    protected static InsightResourceBundleManager IRB_MANAGER = new InsightResourceBundleManager();

    /**
     * Gets the singleton instance of the InsightResourceBundleManager.
     * @return the singleton instance of the InsightResourceBundleManager
     */
    public static InsightResourceBundleManager getInstance()
    {
        return(IRB_MANAGER);
    }

    /**
     * Takes one or more two dimensional ResourceBundlesString arrays and puts
     * the individual elements from each one dimensional array into a single
     * one dimension array.
     * @param rbs a multi-dimensional array of ResourceBundleStrings to
     * concatenate
     */
    public static ResourceBundleString[] concatRBSArrays(ResourceBundleString[][] rbs)
    {
        // A null outer array returns null, not an empty array. Null inner arrays are skipped, but
        // null elements inside them are kept, in their original order.
        ResourceBundleString[] toReturn = null;

        if (rbs != null)
        {
            Vector v = new Vector();
            ResourceBundleString currentArray[] = null;
            for (int i = 0; i < rbs.length; i++)
            {
                currentArray = rbs[i];
                for (int j = 0; currentArray != null && j < currentArray.length; j++)
                    v.add(currentArray[j]);
            }

            toReturn = new ResourceBundleString[v.size()];
            v.copyInto(toReturn);
        }

        return(toReturn);
    }


    /**
     * Constructs a final String for an individual ResourceBundleString by applying
     * the appropriate text key lookup and/or format (for KeyStrings) or simply
     * returning the contained value (for RawStrings).
     * @param string the ResourceBundleString to get a final String from.
     */
    public static String constructFinalString(ResourceBundleString string)
    {
        return(constructFinalString(new ResourceBundleString[] {string}));
    }


    /**
     * Constructs a final String from an array of ResourceBundleStrings by applying
     * the appropriate text key lookups and/or formats (for KeyStrings) or simply
     * returning the contained values (for RawStrings) concatenated together into one
     * final String.
     * @param strings the ResourceBundleStrings to get a final String from.
     */
    public static String constructFinalString(ResourceBundleString[] strings)
    {
        return(constructFinalString(strings, getInstance().getInsightResourceBundle()));
    }


    /**
     * Constructs a final String from an array of ResourceBundleStrings by applying
     * the appropriate text key lookups and/or formats (for KeyStrings) or simply
     * returning the contained values (for RawStrings) concatenated together into one
     * final String.
     * @param strings the ResourceBundleStrings to get a final String from.
     * @param bundleUsed the InsightResourceBundle to use for this operation.
     */
    public static String constructFinalString(ResourceBundleString[] strings, InsightResourceBundle bundleUsed)
    {
        // Returns null when the bundle or the array is null, or when anything unexpected is
        // thrown. An empty array returns "". Null entries are skipped.
        String finalValue = "";
        try
        {
            if (bundleUsed != null && strings != null)
            {
                ResourceBundleString currentString = null;
                String value = null;
                for (int i = 0; i < strings.length; i++)
                {
                    currentString = strings[i];
                    if (currentString != null)
                    {
                        try
                        {
                            value = null;
                            if (currentString instanceof KeyString)
                            {
                                // A KeyString with no value in the bundle falls back to its own
                                // key text, so the output never silently drops a piece.
                                value = bundleUsed.get(currentString.getString());
                                if (value == null)
                                    value = currentString.getString();
                            }
                            else
                                value = currentString.getString();

                            finalValue = finalValue + value;
                        }
                        catch (MissingResourceException mre)
                        {
                            // Falls back to the raw key text so one missing key does not abort the
                            // whole string.
                            finalValue = finalValue + currentString.getString();
                        }
                    }
                }
            }
            else
                finalValue = null;
        }
        catch (Exception exc)
        {
            debugOut("Exception in constructFinalString(): " + exc);
            finalValue = null;
        }

        return(finalValue);
    }


    /**
     * Convenience Method which calls get(String toExpand, String[] macros) with the passed int converted to a String.
     * @param toExpand the base string including macros to be expanded
     * @param aMacro int to replace the first macro in toExpand
     * @return the expanded String
     */
    public static String get(String toExpand, int aMacro)
    {
        return(get(toExpand, aMacro + ""));
    }


    /**
     * Convenience Method which calls get(String toExpand, String[] macros) with the passed String replacing the first macro.
     * @param toExpand the base string including macros to be expanded
     * @param aMacro String to replace the first macro in toExpand
     * @return the expanded String
     */
    public static String get(String toExpand, String aMacro)
    {
        return(get(toExpand, new String[] {aMacro}));
    }


    /**
     * Convenience Method which calls InsightUtilities.replaceSubstrings and
     * makes the incoming array of Strings into the values passed in as macros as replacements for
     * any macros in toExpand.
     * @param toExpand the base string including macros to be expanded
     * @param macros Strings to replace any macros in toExpand
     * @return the expanded String
     */
    public static String get(String toExpand, String[] macros)
    {
        // macros[i] is matched to macroIndicators[i], so "$S1" takes macros[0] and "$SA" takes
        // macros[9].
        return(InsightUtilities.replaceSubstrings(toExpand, macroIndicators, macros));
    }

    /**
     * Order matters: the index here is the index into the macros array. There are 30 entries,
     * $S1..$S9 then $SA..$SU.
     */
    public final static String[] macroIndicators =
    {
        "$S1", "$S2", "$S3", "$S4", "$S5", "$S6", "$S7", "$S8", "$S9",
        "$SA", "$SB", "$SC", "$SD", "$SE", "$SF", "$SG", "$SH", "$SI",
        "$SJ", "$SK", "$SL", "$SM", "$SN", "$SO", "$SP", "$SQ", "$SR",
        "$SS", "$ST", "$SU"
    };


    protected InsightResourceBundle insightResourceBundle = null;
    /**
     * Keys are language and country joined with no separator and lowercased, e.g. "enus". The put
     * and the lookup must build the key the same way.
     */
    protected Hashtable cachedResourceBundles = new Hashtable(2);


    public InsightResourceBundle getInsightResourceBundle()
    {
        // On the first call the locale comes from system properties, with en_US as the fallback.
        if (insightResourceBundle == null)
        {
            // only access user.region property once, as the property
            // won't be defined anymore once user.country is read.
            String languageCode = System.getProperty("user.language", "en");
            // user.region, when set, takes precedence over user.country.
            String countryCode = (System.getProperty("user.region") != null) ? System.getProperty("user.region") : System.getProperty("user.country", "US");

            setResourceBundleLocale(languageCode, countryCode);
        }

        return(insightResourceBundle);
    }


    public InsightResourceBundle getInsightResourceBundle(Locale requestedLocale)
    {
        return(retrieveBundle(requestedLocale));
    }


    public Locale getInsightLocale()
    {
        // Until a bundle with both codes is loaded, this reports the JVM default locale.
        if (  insightResourceBundle != null &&
              insightResourceBundle.languageCode != null &&
              insightResourceBundle.languageCode.length() > 0 &&
              insightResourceBundle.countryCode != null &&
              insightResourceBundle.countryCode.length() > 0
            )
        {
            return(new Locale(insightResourceBundle.languageCode, insightResourceBundle.countryCode));
        }

        return(Locale.getDefault());
    }


    /**
     * Only toggles between en_US and zh_TW. Any other current locale is left unchanged.
     */
    public void reloadLocale()
    {
        debugOut("Reloading locale.");

        try
        {
            Locale currentLocale = getInsightLocale();

            if (currentLocale != null)
            {
                if (currentLocale.getLanguage().equals("en") && currentLocale.getCountry().equals("US"))
                    setResourceBundleLocale("zh", "TW");
                else if (currentLocale.getLanguage().equals("zh") && currentLocale.getCountry().equals("TW"))
                    setResourceBundleLocale("en", "US");
            }
        }
        catch (Exception exc)
        {
            System.out.println("Insight: Error creating InsightResourceBundle: " + exc);
        }
    }


    public void setResourceBundleLocale(String languageCode, String countryCode)
    {
        try
        {
            InsightResourceBundle tempBundle = null;
            InsightResourceBundle newBundle = null;

            // A null or empty code on either side discards both, and the system locale is used
            // instead.
            if (languageCode == null || languageCode.length() == 0 ||
                countryCode == null || countryCode.length() == 0)
            {
                debugOut("Language code or region code is null or invalid, setting to System default.");

                languageCode = System.getProperty("user.language", "en");
                countryCode = (System.getProperty("user.region") != null) ? System.getProperty("user.region") : System.getProperty("user.country", "US");
            }

            newBundle = retrieveBundle(languageCode, countryCode);

            if (newBundle == null)
            {
                debugOut("Could not find Resource Bundle Locale, setting to English");

                newBundle = retrieveBundle("en", "US");
            }

            // The current bundle is replaced only when a new one was obtained. Otherwise the
            // previous bundle stays active.
            if(newBundle != null)
            {
                tempBundle = insightResourceBundle;
                insightResourceBundle = newBundle;

                tempBundle = null;
            }

            // Runs even when the bundle did not change.
            InsightConstants.main.repaintApplication();
        }
        catch (Exception exc)
        {
            debugOut("Exception in setResourceBundleLocale():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

    protected InsightResourceBundle retrieveBundle(Locale locale)
    {
        return(retrieveBundle(locale.getLanguage(), locale.getCountry()));
    }

    protected InsightResourceBundle retrieveBundle(String theLanguageCode, String theCountryCode)
    {
        // When bundles are switched off, a fresh default bundle is returned. If its constructor
        // throws, execution falls through to the normal lookup.
        if (!InsightConstants.USE_RESOURCE_BUNDLE)
        {
            try {
                return(new InsightResourceBundle());
            }
            catch (Exception exc)
            {
                debugOut("Exception while creating default InsightResourceBundle: " + exc);
            }
        }

        String languageCode = theLanguageCode;
        String countryCode = theCountryCode;
        long startTime = System.currentTimeMillis();
        InsightResourceBundle toReturn = null;
        InsightUserClient iuc = null;

        // check to see if a bundle for this local is in our live cache
        // used to prevent the client from checking with the server
        // and/or disk every time a menu or dialog is recreated.
        try
        {
            // This lookup uses the requested codes, but the put below uses the codes of the bundle
            // actually returned. A substituted locale is therefore cached under a different key.
            String key = new StringBuffer().append(languageCode).append(countryCode).toString().toLowerCase();
            toReturn = (InsightResourceBundle)cachedResourceBundles.get(key);
        }
        catch (Exception exc)
        {
            toReturn = null;
        }

        // didn't find one in the cache, check the local disk and the server
        if (toReturn == null)
        {
            // -1 is sent to the server to mean that no local copy exists.
            int localVersion = -1;

            InsightResourceBundle localBundle = load(languageCode, countryCode);

            if (localBundle != null)
            {
                debugOut("Found an InsightResourceBundle on disk.");
                localVersion = localBundle.version;
            }
            else
                debugOut("Could not find a matching InsightResourceBundle on disk.");

                iuc = new InsightUserClient(InsightConstants.main.getUserServerAddress());
                if (iuc.isConnectionGood())
                {
                    // A null reply leaves the local bundle in use, and that bundle may itself be
                    // null.
                    InsightResourceBundle irb = iuc.getInsightResourceBundle(languageCode, countryCode, localVersion);

                    if (irb != null)
                    {
                        // received a translation file
                        save(irb);
                        toReturn = irb;

                        debugOut("Received new InsightResourceBundle for locale: " + toReturn.get("P_LANGUAGE_CODE") + toReturn.get("P_COUNTRY_CODE"));

                        // check to see if, despite all efforts, we got a valid match for this locale
                        if (!languageCode.equals(toReturn.get("P_LANGUAGE_CODE")))
                        {
                            debugOut("The matching Resource Bundle is not available");
                            InsightConstants.main.showResourceBundleLoadFailureMessage(languageCode, countryCode);
                        }
                    }
                    else
                        toReturn = localBundle;
                }
                else
                {
                    debugOut("Failed to retrieve an InsightResourceBundle.");
                    toReturn = localBundle;
                }
                iuc.closeConnection();

            debugOut("Time taken to retrieve InsightResourceBundle: " + (System.currentTimeMillis() - startTime), 3);

            // Bundles that cannot be displayed are not cached. The active bundle is kept, or a
            // default one is used.
            if (toReturn != null && !cachedResourceBundles.contains(toReturn))
            {
               if (LocaleDisplayabilityVerifier.isLocaleDisplayable(toReturn))
               {
                  cachedResourceBundles.put(new StringBuffer().append(toReturn.languageCode)
                                                   .append(toReturn.countryCode)
                                                   .toString()
                                                   .toLowerCase(),
                                            toReturn);
               }
               else
               {
                  // if the bundle can't be displayed, keep the existing one
                  // or fall back to the default bundle.
                  if (insightResourceBundle != null)
                     toReturn = insightResourceBundle;
                  else
                  {
                     try {
                        toReturn = new InsightResourceBundle();
                        // Turning this off makes every later retrieval return a default bundle at
                        // the top of this method.
                        InsightConstants.USE_RESOURCE_BUNDLE = false;
                         }
                     catch (Exception exc)
                        {
                     }
                  }
               }
            }
            else
            {
               // Reached when no bundle was found, or an equal one is already cached. A default
               // bundle is returned and bundles are switched off.
               try {
                  toReturn = new InsightResourceBundle();
                  InsightConstants.USE_RESOURCE_BUNDLE = false;
                   }
               catch (Exception exc)
                   {
               }
            }

        }

        return(toReturn);
    }


    public String getResourceString(String resourceBundleKey)
    {
        // The cast selects the four-argument overload.
        return(getResourceString(resourceBundleKey, null, (String [])null, null));
    }


    public String getResourceString(String resourceBundleKey, int aMacro)
    {
        return(getResourceString(resourceBundleKey, null, aMacro));
    }


    public String getResourceString(String resourceBundleKey, String aMacro)
    {
        // The cast is needed because a bare null would also match the (String, String, String)
        // overload.
        return(getResourceString(resourceBundleKey, (Locale)null, aMacro));
    }


    public String getResourceString(String resourceBundleKey, String[] macros)
    {
        return(getResourceString(resourceBundleKey, null, macros, null));
    }


    public String getResourceString(String resourceBundleKey, Locale locale, int aMacro)
    {
        return(getResourceString(resourceBundleKey, locale, aMacro + ""));
    }


    public String getResourceString(String resourceBundleKey, Locale locale, String aMacro)
    {
        return(getResourceString(resourceBundleKey, locale, new String[]{aMacro}, null));
    }


    public String getResourceString(String resourceBundleKey, String aMacro, String defaultString)
    {
        return(getResourceString(resourceBundleKey, null, new String[]{aMacro}, defaultString));
    }


    /**
     * Resolution order: the bundle value with macros expanded, then defaultString with macros
     * expanded. A null default returns the key itself. An empty default is returned as is. Macros
     * are applied only when the array is non-empty.
     */
    public String getResourceString(String resourceBundleKey, Locale locale, String[] macros, String defaultString)
    {
        // A null locale means the current bundle. Any other locale goes through the cache, disk
        // and server lookup.
        InsightResourceBundle bundleUsed = (locale == null) ? getInsightResourceBundle() : getInsightResourceBundle(locale);
        String resourceStr = null;

        if (bundleUsed != null && resourceBundleKey != null)
        {
            resourceStr = bundleUsed.get(resourceBundleKey);
            if (InsightUtilities.isNonEmpty(resourceStr))
            {
                if (macros != null && macros.length > 0)
                    resourceStr = get(resourceStr, macros);

                return(resourceStr);
            }
        }

        if (InsightUtilities.isNonEmpty(defaultString))
        {
            if (macros != null && macros.length > 0)
                defaultString = get(defaultString, macros);
        }
        else if (defaultString == null)
            defaultString = resourceBundleKey;

        return(defaultString);
    }


    public Font getResourceFont(String resourceBundleKey)
    {
        return(getResourceFont(resourceBundleKey, null, null));
    }


    public Font getResourceFont(String resourceBundleKey, Font defaultFont)
    {
        return(getResourceFont(resourceBundleKey, defaultFont, null));
    }


    public Font getResourceFont(String resourceBundleKey, Font defaultFont, Locale locale)
    {
        InsightResourceBundle bundleUsed = (locale == null) ? getInsightResourceBundle() : getInsightResourceBundle(locale);
        Font font;

        if (bundleUsed != null && resourceBundleKey != null)
        {
            font = bundleUsed.getFont(resourceBundleKey);
            if (font != null)
                return(font);
        }

        // Also returned when the key is null or no bundle is available.
        return(defaultFont);
    }


    /**
     * An existing file is deleted first. The directory is created only when the file was absent.
     * Returns true only if the file exists after writing.
     */
    public boolean save(InsightResourceBundle bundle)
    {
        if (bundle != null)
        {
            File aFile = new File(getFilePath(bundle.languageCode, bundle.countryCode));

            if (aFile.exists())
                aFile.delete();
            else
            {
                String directoryPath = getDirectoryPath();
                File directory = new File(directoryPath);

                directory.mkdirs();
            }

            try {
                FileOutputStream fos = new FileOutputStream(aFile);
                // The file is written through InsightPkgRemoverOutputStream and read back through
                // InsightPkgSetterInputStream in load(), so the two must stay paired.
                ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);

                oos.writeObject(bundle);
                oos.close();
                fos.close();
            }
            catch (Exception exc)
            {
                debugOut("Exception in save(): " + exc);
                return(false);
            }

            return(aFile.exists());
        }
        else
            return(false);
    }


    /**
     * Returns null when the file is missing or cannot be read. Read errors are only logged, at
     * level 3.
     */
    public InsightResourceBundle load(String languageCode, String countryCode)
    {
        InsightResourceBundle toReturn = null;
        String path = getFilePath(languageCode, countryCode);

        debugOut("Finding file at " + path);

        File aFile = new File(path);
        if (aFile.exists())
        {
            try {
                FileInputStream fis = new FileInputStream(aFile);
                ObjectInputStream ois = new InsightPkgSetterInputStream(fis);

                toReturn = (InsightResourceBundle)ois.readObject();
                ois.close();
                fis.close();
            }
            catch (Exception exc)
            {
                debugOut("Exception in load(): " + exc, 3);
            }
        }
        else
            debugOut("File is missing: " + path);

        return(toReturn);
    }


    protected String getDirectoryPath()
    {
        return(new StringBuffer().append(RESOURCE_BUNDLE_PATH).append(File.separator).toString());
    }


    protected String getFilePath(String languageCode, String countryCode)
    {
        return(new StringBuffer(getDirectoryPath()).append(getFileName(languageCode, countryCode))
                                                      .append(".")
                                                .append(RESOURCE_BUNDLE_FILE_EXT)
                                                      .toString());
    }


    protected String getFileName(String languageCode, String countryCode)
    {
        // Only the codes are lowercased, e.g. ("EN","US") gives "Bundle_en_us".
        return(new StringBuffer("Bundle_").append(new String(new StringBuffer().append(languageCode).append("_").append(countryCode).toString()).toLowerCase()).toString());
    }
}
