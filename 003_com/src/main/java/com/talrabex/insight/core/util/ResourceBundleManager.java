package com.talrabex.insight.core.util;

import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.iface.ResourceLoaderFactory;
import com.talrabex.insight.core.io.CorePkgRemoverOutputStream;
import com.talrabex.insight.core.io.CorePkgSetterInputStream;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class manages resource bundles, caching them in memory and on disk
 * and updating them from the server when a newer version is available.
 * <p>
 * The general flow works like this:
 *<p>
 * 1. A bundle prefix and locale are passed in to look up the bundle.<br>
 * 2. If not cached in memory, check on disk.<br>
 * 3. Ask the server whether it has a newer version than the one on disk.<br>
 * 4. If the server sends a newer version, save it and update the locale
 * jarfile.<br>
 * 5. Return the Bundle.
 */
public class ResourceBundleManager
{
    public static final String RESOURCE_BUNDLE_FILE_EXT = "locale";
    public static String RESOURCE_BUNDLE_PATH = CoreUtilities.getUserHomeDirFilepath(".Locale-Files", "ExampleVendor");

    public static String HELPFILE_BUNDLE_PATH = CoreUtilities.getUserHomeDirFilepath(".Locale-Files" + CoreConsts.FILE_SEPARATOR + "help", "ExampleVendor");
    public static String PANELFILE_BUNDLE_PATH = CoreUtilities.getUserHomeDirFilepath(".Locale-Files" + CoreConsts.FILE_SEPARATOR + "panels", "ExampleVendor");
    public static ArrayList PRELOAD_LIST = new ArrayList();
    protected static ResourceLoaderFactory resourceLoaderFactory;

    /**
     * Returns the /<b>help</b> directory that hold all the help html files and subfolders
     *
     * @param languageCode The language code of the help file being fetched
     * @param countryCode The country code of the help file being fetched
     */
    public static String getHelpFilePath(String prefix, String languageCode, String countryCode)
    {
		// Unlike bundle file names, the country code keeps its case here. For example "app", "en",
		// "US" gives ".../help/app_en_US".
		return HELPFILE_BUNDLE_PATH + CoreConsts.FILE_SEPARATOR + prefix + "_" + languageCode + "_" + countryCode;
	}

    /**
     * Returns the /<b>panels</b> directory that hold all the panel files and subfolders
     *
     * @param languageCode The language code of the panel file being fetched
     * @param countryCode The country code of the panel file being fetched
     */
    public static String getPanelFilePath(String prefix, String languageCode, String countryCode)
    {
		return PANELFILE_BUNDLE_PATH + CoreConsts.FILE_SEPARATOR + prefix + "_" + languageCode + "_" + countryCode;
	}

    /////////// Static Block ////////////////

    /**
     * Sets the factory used to get ResourceLoader instances.
     *
     * @param resourceLoaderFactory A factory for getting
     *  ResourceLoader instances.
     * @see ResourceLoaderFactory
     * @see ResourceLoader
     */
    public static void setResourceLoaderFactory(ResourceLoaderFactory resourceLoaderFactory)
    {
        ResourceBundleManager.resourceLoaderFactory = resourceLoaderFactory;
    }

    /**
     * Adds a bundle prefix to the preload list.
     *
     * @param prefix The resourceBundle prefix you want added to the preLoad
     */
    public static void addBundlePreload(String prefix)
    {
        ResourceBundleManager.PRELOAD_LIST.add(prefix);
    }

    public static ResourceBundleManager getInstance()
    {
        return new ResourceBundleManager();
    }

    /**
     * Replace macros with their values
     */
    public static String get(String toExpand, int aMacro)
    {
        // The int is turned into its decimal text and used as the $S1 value.
        return get(toExpand, aMacro + "");
    }

    public static String get(String toExpand, String aMacro)
    {
        String[] macros = { aMacro };
        return get(toExpand, macros);
    }

    /**
     * Handles macroexpansion of single and multiple String arguments.
     *
     * @param toExpand The String containing macros i.e. $S1 $S2, etc.
     * @param macros A String[] containing all the replacements
     */
    public static String get(String toExpand, String[] macros)
    {
        return CoreUtilities.replaceSubstrings(toExpand, macroIndicators, macros);
    }

    /**
     * Thirty markers: $S1 to $S9, then $SA to $SU. Position in this array pairs each marker with
     * the macro value at the same index; for example macros[9] is for $SA.
     */
    public static final String[] macroIndicators = {"$S1", "$S2", "$S3", "$S4", "$S5", "$S6", "$S7", "$S8", "$S9", "$SA", "$SB", "$SC", "$SD", "$SE", "$SF", "$SG", "$SH", "$SI", "$SJ", "$SK", "$SL", "$SM", "$SN", "$SO", "$SP", "$SQ", "$SR", "$SS", "$ST", "$SU"};

    ///////////////////// Instance Block /////////////////////

    /**
     * This bundle contains a series of String values used to customize an application
     * and other stuff subject to change
     */
    protected BaseResourceBundle baseResourceBundle = null;

    /**
     * This is a hashtable containing the most recently used BaseResourceBundle objects so as to
     * avoid needing to reload the bundles from the disk file every time one is requested.
     */
    protected static Hashtable cachedResourceBundles = new Hashtable(2);

    //////////// Functional Block /////////////

    /**
     * The base resource bundle for the current user's locale
     * The most commonly needed resource bundle.
     *
     * @param prefix The bundle prefix used to determine
     * which bundle file to load, i.e. controltip_en_us.locale
     * might have a bundle prefix of controltip.
     *
     * @param refreshCache Forces value to be loaded from server, rather than cache.
     */
    public BaseResourceBundle getBaseResourceBundle(String root, String prefix, boolean refreshCache)
    {
        // Loads only once per instance. getInstance returns a new manager each time, so repeat
        // lookups through it stay cheap only because of the static cache.
        if(baseResourceBundle == null)
        {
			String languageCode = System.getProperty("user.language", "en");
			// user.region, when set, takes precedence over user.country. Without either, US is
			// used.
			String countryCode = System.getProperty("user.region") != null ? System.getProperty("user.region") : System.getProperty("user.country", "US");
            setResourceBundleLocale(root, prefix, languageCode, countryCode, refreshCache);
        }
        return this.baseResourceBundle;
    }

    public BaseResourceBundle getBaseResourceBundle(String root, String prefix)
	{
		return getBaseResourceBundle(root, prefix, false);
	}

    /**
     * Returns a BaseResourceBundle used for a requested locale
     */
    public BaseResourceBundle getBaseResourceBundle(String root, String prefix, Locale requestedLocale)
    {
        return retrieveBundle(root, prefix, requestedLocale);
    }

    /**
     * Returns a Locale instance matching the locale used for this bundle.
     */
    public Locale getBundleLocale()
    {
        // Both codes must be non-empty, otherwise the JVM default locale is reported instead.
        if(this.baseResourceBundle != null && this.baseResourceBundle.languageCode != null && this.baseResourceBundle.languageCode.length() > 0 && this.baseResourceBundle.countryCode != null && this.baseResourceBundle.countryCode.length() > 0)
            return new Locale(this.baseResourceBundle.languageCode, this.baseResourceBundle.countryCode);
        else
            return Locale.getDefault();
    }

    /**
    * Toggles the locale between en_US and zh_TW. Used for debugging and
    * code testing purposes.
    */
    public void reloadLocale(String root, String prefix)
    {
		CoreUtilities.logInfo("Reloading locale.");
		try
		{
			Locale currentLocale = getBundleLocale();
			if(currentLocale != null)
			{
				// Only en_US and zh_TW toggle; any other current locale is left unchanged.
				if (currentLocale.getLanguage().equals("en") && currentLocale.getCountry().equals("US"))
				{
					setResourceBundleLocale(root, prefix, "zh", "TW", false);
				}
				else if (currentLocale.getLanguage().equals("zh") && currentLocale.getCountry().equals("TW"))
				{
					setResourceBundleLocale(root, prefix, "en", "US", false);
				}
			}
		}
		catch(Exception exc)
		{
			CoreUtilities.logException("Insight: Error creating BaseResourceBundle: ", exc);
		}
	}

    /**
     * Sets the ResourceBundle Language Locale.
     * Falls back to English if no bundle is found for the request.
     *
     * @param languageCode String like "en"
     * @param countryCode String like "gb"
     * @param refreshCache Causes code to reload from server, instead
     *  of using in-memory cache.
     *
     */
    public void setResourceBundleLocale(String root, String prefix, String languageCode, String countryCode, boolean refreshCache)
    {
        BaseResourceBundle newBundle = null;
        // Only the language and country are replaced by system defaults. An empty or null prefix
        // is still passed on to retrieveBundle unchanged.
        if(prefix == null || prefix.length() == 0 || languageCode == null || languageCode.length() == 0 || countryCode == null || countryCode.length() == 0)
        {
            CoreUtilities.logInfo("Bundle prefix, Language code or region code is null or invalid, setting to System default.");
            languageCode = System.getProperty("user.language", "en");
            countryCode = System.getProperty("user.region") != null ? System.getProperty("user.region") : System.getProperty("user.country", "US");
        }

        // Fallback order is the requested locale, then en_US, then an empty bundle.
        newBundle = retrieveBundle(root, prefix, languageCode, countryCode, refreshCache);

        if(newBundle == null)
        {
            CoreUtilities.logInfo("Could not find Resource Bundle Locale, setting to English");
            newBundle = retrieveBundle(root, prefix, "en", "US", refreshCache);
        }

        // Without an English bundle either, an empty bundle stands in.
        if(newBundle == null)
        {
            try
            {
                newBundle = new BaseResourceBundle();
            }
            catch(Exception exc)
            {
            }
        }

        // Update local instance only after new one is loaded.
        if(newBundle != null)
        {
            BaseResourceBundle tempBundle = this.baseResourceBundle;
            this.baseResourceBundle = newBundle;
            tempBundle = null;
        }

        // Try to free up some memory.
        System.gc();

        // Immediately update any UI.
        Repainter.repaintImmediately();
    }

    
    /**
     * This function handles caching of cachedResourceBundles (the hashtable of previously used bundles)
     *
     * @param l The language Locale to get a BaseResourceBundle for
     */
    protected BaseResourceBundle retrieveBundle(String root, String prefix, Locale l)
    {
        return retrieveBundle(root, prefix, l.getLanguage(), l.getCountry(), false);
    }

    /**
     * This function handles caching of cachedResourceBundles (the hashtable of previously used bundles)
     *
     * @param theLanguageCode String representing the language used by the Locale to get.
     * @param theCountryCode String representing the country code used by the Locale to get.
     * @param refreshCache Cause code to skip in-memory caching, forcing to look
     *  for updates from server.
     * @return BaseResourceBundle Returns an existing BaseResourceBundle, or a new one if none was cached
     */
    protected BaseResourceBundle retrieveBundle(String root, String prefix, String theLanguageCode, String theCountryCode, boolean refreshCache)
    {
        // When bundles are disabled, return a default bundle.
        boolean useBundle = true;
        if(!useBundle)
        {
            try
            {
                return new BaseResourceBundle();
            }
            catch(Exception exc)
            {
                CoreUtilities.logInfo("RBM: Exception while creating default BaseResourceBundle: " + exc);
            }
        }

        String languageCode = theLanguageCode;
        String countryCode = theCountryCode;

        long startTime = System.currentTimeMillis();
        BaseResourceBundle toReturn = null;
        // Cache key, lower-cased: "controltip", "en", "US" gives "controltipenus". Because the
        // parts are joined with no separator, different splits of the same letters share one
        // entry.
        String key = (prefix + languageCode + countryCode).toLowerCase();
        
        try
        {
            // refreshCache only bypasses the in-memory lookup. A newly retrieved bundle still
            // replaces the cached entry below.
            toReturn = refreshCache == true ? null : (BaseResourceBundle)cachedResourceBundles.get(key);
        }
        catch(Exception exc)
        {
            toReturn = null;
        }

        if(toReturn == null)
        {
            // Retrieve local bundle, if possible.
            BaseResourceBundle localBundle = load(prefix, languageCode, countryCode);

            int localVersion = -1;
            if(localBundle != null)
            {
                localVersion = localBundle.version;
                CoreUtilities.logInfo("RBM: Found a BaseResourceBundle on disk for bundle prefix: "
									  + prefix
                                      + " language: "
                                      + theLanguageCode
                                      + " country: "
                                      + theCountryCode
                                      + " version: "
                                      + localVersion);
            }
            else
                CoreUtilities.logInfo("RBM: Could not find a matching BaseResourceBundle on disk.");

            // Ask server for a new bundle
            ResourceLoader resourceLoader = resourceLoaderFactory.getResourceLoader();
            try
            {
                if(resourceLoader.isConnectionGood())
                {
                    BaseResourceBundle serverBundle;
                    // With no disk copy localVersion is -1, so any server bundle of version 0 or
                    // higher is accepted. The server bundle is saved before the language check
                    // below, so it stays on disk under its own codes even when the disk bundle is
                    // returned instead.
                    if((serverBundle = resourceLoader.getBaseResourceBundle(prefix, languageCode, countryCode, localVersion)) != null && serverBundle.version > localVersion)
                    {
                        // Set return value
                        save(prefix, serverBundle);
                        toReturn = serverBundle;

                        CoreUtilities.logInfo("RBM: Received a new BaseResourceBundle for bundle prefix: "
                                              + prefix
                                              + " language: "
                                              + serverBundle.languageCode
                                              + " country: "
                                              + serverBundle.countryCode
                                              + " version: "
                                              + serverBundle.version);

                        // Only fetch the locale jarfile if the bundle's language matches;
                        //  otherwise fall back to the bundle on disk.
                        if(languageCode.equals(toReturn.get("P_LANGUAGE_CODE")))
                        {
                            InputStream stream = null;
                            // find the correct jarfile data
                            if((stream = resourceLoader.getLocaleBundle(root, languageCode, countryCode, localVersion)) != null)
                            {
                                CoreUtilities.logInfo("RBM: Received a new locale jarfile for this application");
                                updateLocaleDirectory(stream, prefix, languageCode, countryCode);
                                try
                                {
                                    stream.close();
                                    System.gc();
                                }
                                catch(IOException e)
                                {
                                    CoreUtilities.logException("RBM: close error on locale jarfile stream", e);
                                }
                            }
                            else
                            {
                                CoreUtilities.logInfo("RBM: Alas, the server has no new locale jarfile for this application");
                            }
                        }
                        else
                        {
                            CoreUtilities.logInfo("RBM: A matching locale jarfile for prefix '" + root + "' is not available");
                            toReturn = localBundle;
                        }
                    }
                    else
                    {
                        toReturn = localBundle;

                        CoreUtilities.logInfo("RBM: According to the server, this bundle is current");
                    }
                }
                else
                {
                    CoreUtilities.logInfo("RBM: Failed to retrieve a BaseResourceBundle for prefix '" + prefix + "'");
                    toReturn = localBundle;
                }
            }
            finally
            {
                // Runs whether or not the connection was good and also when the server calls
                // throw, so the loader is always closed after a miss.
                resourceLoader.closeConnection();
            }

            CoreUtilities.logHigh("Time taken to retrieve BaseResourceBundle: " + (System.currentTimeMillis() - startTime));

            // Cache the bundle unless it is only a temporary fallback.
            boolean cacheBundle = true;
            //check to see if need to replace bundle based on displayability
            if(toReturn == null || cachedResourceBundles.contains(toReturn))
            {
                // Don't cache if we are just returning a bundle that is temporarily used.
                cacheBundle = false;

                try
                {
                    if(toReturn != null)
                        toReturn = new BaseResourceBundle();
                }
                catch(Exception exc)
                {
                }
            }
            else
            {
                if(LocaleDisplayabilityVerifier.isLocaleDisplayable(prefix, toReturn))
                {
                    toReturn.setCached(true);
                }
                else
                {
                    // When the bundle cannot be displayed, the current bundle or an empty one
                    // stands in. cacheBundle stays true, so that substitute is cached under this
                    // key. Later calls then skip disk and server unless refreshCache is set.
                    if(this.baseResourceBundle != null)
                    {
                        toReturn = this.baseResourceBundle;
                    }
                    else
                    {
                        try
                        {
                            toReturn = new BaseResourceBundle();
                        }
                        catch(Exception exc)
                        {
                        }
                    }
                }
            }

            // Cache the bundle if we want to.
            if(toReturn != null && cacheBundle == true)
            {
                cachedResourceBundles.put(key, toReturn);
            }
        }
        return toReturn;
    }

    //////// Convenience Methods ////////

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @return String Value after resource key has been looked up. If not found,
     *  then returns the key.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey)
    {
        return getResourceString(root, prefix, resourceBundleKey, null, (String[])null, null);
    }

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param aMacro Int replacement value for $S1 macro.
     * @return String Value after resource key has been looked up. If not found,
     *  then returns the key.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey, int aMacro)
    {
        return getResourceString(root, prefix, resourceBundleKey, null, aMacro);
    }

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param aMacro String replacement value for $S1 macro.
     * @return String Value after resource key has been looked up. If not found,
     *  then returns the key.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey, String aMacro)
    {
        return getResourceString(root, prefix, resourceBundleKey, (Locale)null, aMacro);
    }

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param macros String replacement values for $S1-$SU macros.
     * @return String Value after resource key has been looked up. If not found,
     *  then returns the key.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey, String[] macros)
    {
        return getResourceString(root, prefix, resourceBundleKey, null, macros, null);
    }

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param aMacro Int replacement value for $S1 macro.
     * @param locale The Locale to match retrieval of this string to.
     *  Overrides the default locale
     * @return String Value after resource key has been looked up. If not found,
     *  then returns the key.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey, java.util.Locale locale, int aMacro)
    {
        return getResourceString(root, prefix, resourceBundleKey, locale, aMacro + "");
    }

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param aMacro String replacement value for $S1 macro.
     * @param locale The Locale to match retrieval of this string to.
     *  Overrides the default locale
     * @return String Value after resource key has been looked up. If not found,
     *  then returns the key.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey, java.util.Locale locale, String aMacro)
    {
        return getResourceString(root, prefix, resourceBundleKey, locale, new String[]{aMacro}, null);
    }

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param aMacro String replacement value for $S1 macro.
     * @param defaultString String value to use if retrieval from locale
     *  fails. If not empty, it will subjected to macro expansion.
     * @return String Value after resource key has been looked up. If not found,
     *  then returns defaultString, or the key if defaultString is null.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey, String aMacro, String defaultString)
    {
        return getResourceString(root, prefix, resourceBundleKey, null, new String[]{aMacro}, defaultString);
    }

    /**
     * Convenience method get getting a String from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param macros Replacement value for $S1-$SU macro.
     * @param locale The Locale to match retrieval of this string to.
     *  Overrides the default locale
     * @param defaultString String value to use if retrieval from locale
     *  fails. If not empty, it will subjected to macro expansion.
     * @return String Value after resource key has been looked up. If not found,
     *  then returns defaultString, or the key if defaultString is null.
     */
    public String getResourceString(String root, String prefix, String resourceBundleKey, java.util.Locale locale, String[] macros, String defaultString)
    {
        BaseResourceBundle bundleUsed = (locale == null ? getBaseResourceBundle(root, prefix) : getBaseResourceBundle(root, prefix, locale));
        if(bundleUsed != null && resourceBundleKey != null)
        {
            String resourceStr = bundleUsed.get(resourceBundleKey);
            // An empty string in the bundle counts as missing and falls through to defaultString.
            if(CoreUtilities.isNonEmpty(resourceStr))
            {
                // Macros are applied only when at least one replacement is given; otherwise $S
                // markers stay in the text.
                if(macros != null && macros.length > 0)
                    resourceStr = get(resourceStr, macros);
                return resourceStr;
            }
        }

        // An empty defaultString is returned as "" rather than the key. Only a null defaultString
        // falls back to the key.
        if(CoreUtilities.isNonEmpty(defaultString))
        {
            if(macros != null && macros.length > 0)
                defaultString = get(defaultString, macros);
        }
        else if(defaultString == null)
            defaultString = resourceBundleKey;

        return defaultString;
    }

    /**
     * Convenience method get getting a Font from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @return Font Value after resource key has been looked up. If not found,
     *  then returns null.
     */
    public Font getResourceFont(String root, String prefix, String resourceBundleKey)
    {
        return getResourceFont(root, prefix, resourceBundleKey, null, null);
    }

    /**
     * Convenience method get getting a Font from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param defaultFont Returns this Font if not found in the bundle.
     * @return Font Value after resource key has been looked up.
     */
    public Font getResourceFont(String root, String prefix, String resourceBundleKey, Font defaultFont)
    {
        return getResourceFont(root, prefix, resourceBundleKey, defaultFont, null);
    }

    /**
     * Convenience method get getting a Font from a BaseResourceBundle
     *
     * @param prefix The prefix used by the bundles to determine filename
     * @param resourceBundleKey String resource key
     * @param locale The Locale to match retrieval of this string to.
     *  Overrides the default locale
     * @param defaultFont Returns this Font if not found in the bundle.
     * @return Font Value after resource key has been looked up.
     */
    public Font getResourceFont(String root, String prefix, String resourceBundleKey, Font defaultFont, java.util.Locale locale)
    {
        Font font;
        BaseResourceBundle bundleUsed = (locale == null ? getBaseResourceBundle(root, prefix) : getBaseResourceBundle(root, prefix, locale));
        // A null key or a font missing from the bundle yields defaultFont, which may be null.
        if(bundleUsed != null && resourceBundleKey != null && (font = bundleUsed.getFont(resourceBundleKey)) != null)
            return font;
        return defaultFont;
    }

    ////////// Disk methods ////////////

    /**
     * Saves an object to the disk.
     */
    public boolean save(String prefix, BaseResourceBundle bundle)
    {
        if(bundle != null)
        {
            // The file is named after the bundle's own language and country codes, which may
            // differ from the codes that were requested.
            File aFile = new File(getFilePath(prefix, bundle.languageCode, bundle.countryCode));

            // An existing file is deleted before writing. The directory is created only when the
            // file is absent, since an existing file implies the directory exists.
            if(aFile.exists())
                aFile.delete();
            else
            {
                // Directory needs to be made.
                String directoryPath = getDirectoryPath();
                File directory = new File(directoryPath);
                directory.mkdirs();
            }

            try
            {
                FileOutputStream fos = new FileOutputStream(aFile);
                // load reads these files back through CorePkgSetterInputStream, so the two streams
                // must stay matched or saved bundles will not load.
                ObjectOutputStream oos = CorePkgRemoverOutputStream.getInstance(fos);
                oos.writeObject(bundle);
                oos.close();
                fos.close();
            }
            catch(Exception exc)
            {
                CoreUtilities.logInfo("Exception in save(): " + exc);
                return false;
            }
            // Reports success by whether the file exists after writing, not by what was written.
            return aFile.exists();
        }
        return false;
    }

    /**
     * Loads a BaseResourceBundle from the disk
     */
    public BaseResourceBundle load(String prefix, String languageCode, String countryCode)
    {
        BaseResourceBundle toReturn = null;
        String path = getFilePath(prefix, languageCode, countryCode);
        CoreUtilities.logInfo("RBM: Finding file at " + path);

        File aFile = new File(path);
        if(aFile.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(aFile);
                ObjectInputStream ois = new CorePkgSetterInputStream(fis);
                // Any read failure, such as a corrupt file or a changed class, is logged and
                // yields null. retrieveBundle then treats that as no disk copy, with version -1.
                toReturn = (BaseResourceBundle)ois.readObject();
                ois.close();
                fis.close();
            }
            catch(Exception exc)
            {
                CoreUtilities.logException("Exception in load(): ", exc);
            }
        }
        else
        {
            CoreUtilities.logInfo("RBM: File is missing: " + path);
        }

        return toReturn;
    }

    /**
     * Unpacks a locale jarfile into the help and panel directories
     * for the given prefix, language and country.
     */
    protected void updateLocaleDirectory(InputStream byteStream, String prefix, String languageCode, String countryCode)
    {
        if(byteStream != null)
        {
			File helpDir = new File(getHelpFilePath(prefix, languageCode, countryCode));
			File panelDir = new File(getPanelFilePath(prefix, languageCode, countryCode));

			// Both directories are emptied before any entry is read, so a stream that fails
			// partway leaves them holding only the entries written so far.
			if (helpDir.exists())
			{
				// if it already exists clean out the directory
				CoreUtilities.cleanDirectory(helpDir, false, true, true);
			}
			else
			{
				helpDir.mkdirs();
			}
			if (panelDir.exists())
			{
				// if it already exists clean out the directory
				CoreUtilities.cleanDirectory(panelDir, false, true, true);
			}
			else
			{
				panelDir.mkdirs();
			}

            try
            {
                final int BUFFER = 1024;
                ZipInputStream in = new ZipInputStream(byteStream);
                ZipEntry zipEntry;
                try
                {
                    while((zipEntry = in.getNextEntry()) != null)
                    {
                        String outFilename = zipEntry.getName();

                        //ignore entries from META-INF directory
                        if (outFilename.startsWith("META")) continue;

                        String htmlName = outFilename;

                        // remove directory structure info and create file in destDir
                        int index;
                        // Drops all directory parts so every file lands flat in one directory. For
                        // example "help/en/index.html" becomes "index.html". Two entries that
                        // share a file name end up with the later one overwriting the earlier.
                        if((index = Math.max(outFilename.lastIndexOf("/"), outFilename.lastIndexOf("\\"))) >= 0)
                            htmlName = outFilename.substring(index + 1);

                        //decide which destination directory the entry should go to
                        File dir = outFilename.indexOf("help") >= 0 ? helpDir : panelDir;
                        File outFile = new File(dir, htmlName);
                        // Entry names are flattened before this check, so a name that flattens to
                        // ".." resolves outside dir and is skipped. A directory entry such as
                        // "help/" flattens to "", giving dir itself, whose parent is not dir, so
                        // it is skipped too.
                        if(!isDirectChild(dir, outFile))
                        {
                            CoreUtilities.logInfo("RBM: Skipping locale jarfile entry " + outFilename);
                            continue;
                        }
                        FileOutputStream out = new FileOutputStream(outFile);

                        int len;
                        byte[] buf = new byte[BUFFER];
                        // Reads stop at the end of the current zip entry, not the end of the whole
                        // stream, so each output file gets exactly one entry's bytes.
                        while((len = in.read(buf)) > 0)
                        {
                            out.write(buf, 0, len);
                        }
                        out.close();
                    }
                }
                catch(IOException e)
                {
                    CoreUtilities.logInfo("Exception in saveHelp: " + e);
                }
                // Reached after an IOException as well, since the inner catch does not rethrow.
                in.close();
            }
            catch(Exception exc)
            {
                CoreUtilities.logInfo("Exception in saveHelp: " + exc);
            }
            finally
            {
                // Encourage garbage collection.
                System.gc();
            }
        }
    }

    private static boolean isDirectChild(File dir, File file) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links, so the check compares real locations
        // rather than spelled paths. The IOException it may throw lands in the inner catch and
        // ends the loop, leaving later entries unwritten.
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    protected String getDirectoryPath()
    {
        return RESOURCE_BUNDLE_PATH + File.separator;
    }

    protected String getFilePath(String prefix, String languageCode, String countryCode)
    {
        return getDirectoryPath() + getFileName(prefix, languageCode, countryCode) + "." + RESOURCE_BUNDLE_FILE_EXT;
    }

    protected String getFileName(String prefix, String languageCode, String countryCode)
    {
        // Only the language and country are lower-cased; the prefix keeps its case. For example
        // "controltip", "en", "US" gives "controltip_en_us", stored as "controltip_en_us.locale".
        return prefix + "_" + new String(languageCode + "_" + countryCode).toLowerCase();
    }

    //////// Static Methods ///////////

    /**
     * Converts ResourceBundleStrings to a single string, where all KeyStrings
     * get converted to their localized values from the bundle file
     */
    public static String constructFinalString(String root, String prefix, ResourceBundleString string)
    {
        ResourceBundleString strings[] = { string };
        return constructFinalString(root, prefix, strings);
    }

    /**
    	* used to return multiple resource bundle strings that are appended together
    */
    public static String constructFinalString(String root, String prefix, ResourceBundleString strings[])
    {
        // Uses a fresh manager, so the bundle comes from the static cache or a full disk and
        // server lookup for the default locale.
        return constructFinalString(root, prefix, strings, ResourceBundleManager.getInstance().getBaseResourceBundle(root, prefix));
    }

    public static String constructFinalString(String root, String prefix, ResourceBundleString strings[], BaseResourceBundle bundleUsed)
    {
        String finalValue = "";

        try
        {
            // A null bundle or array, or any unexpected exception, yields null rather than a
            // partial string. Null elements are skipped.
            if(bundleUsed != null && strings != null)
            {
                for(int i = 0; i < strings.length; i++)
                {
                    ResourceBundleString currentString = strings[i];
                    if(currentString != null)
                    {
                        try
                        {
                            String value = null;
                            if(currentString instanceof KeyString)
                            {
                                // A KeyString is looked up in the bundle, and its own text is used
                                // when the key is missing or null. Other strings are appended
                                // verbatim.
                                value = bundleUsed.get(currentString.getString());
                                if(value == null)
                                    value = currentString.getString();
                            }
                            else
                                value = currentString.getString();

                            finalValue += value;
                        }
                        catch(MissingResourceException mre)
                        {
                            finalValue += currentString.getString();
                        }
                    }
                }
            }
            else
                finalValue = null;
        }
        catch(Exception exc)
        {
            finalValue = null;
        }
        return finalValue;
    }
}
