package com.talrabex.insight.core.util;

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
 * This class manages cached BaseResourceBundles on disk.
 */
public class ResourceBundleManager
{
	 public final static String RESOURCE_BUNDLE_FILE_EXT = "locale";
	 public static String RESOURCE_BUNDLE_PATH = CoreUtilities.getUserHomeDirFilepath(".Locale-Files", "SelmeVia");
	 public static String HELPFILE_BUNDLE_PATH = CoreUtilities.getUserHomeDirFilepath(".Locale-Files"+CoreConsts.FILE_SEPARATOR+"help", "SelmeVia");
	 public static String PANELFILE_BUNDLE_PATH = CoreUtilities.getUserHomeDirFilepath(".Locale-Files"+CoreConsts.FILE_SEPARATOR+"panels", "SelmeVia");
	 public static ArrayList PRELOAD_LIST = new ArrayList();

	 public static String getHelpFilePath(String prefix, String langCode, String countryCode)
	{
		 // Unlike getFileName, case is left as given: ("App", "en", "US") ends in "App_en_US".
		 return HELPFILE_BUNDLE_PATH + CoreConsts.FILE_SEPARATOR + prefix + "_" + langCode + "_" + countryCode;
	}
	 public static String getPanelFilePath(String prefix, String langCode, String countryCode)
	{
		 return PANELFILE_BUNDLE_PATH + CoreConsts.FILE_SEPARATOR + prefix + "_" + langCode + "_" + countryCode;
	}
	protected static ResourceLoaderFactory resourceLoaderFactory;
		public static void setResourceLoaderFactory(ResourceLoaderFactory resourceLoaderFactory)
	{
		ResourceBundleManager.resourceLoaderFactory = resourceLoaderFactory;
	}
	public static void addBundlePreload(String bundlePrefix)
	{
		PRELOAD_LIST.add(bundlePrefix);
	}
	public static ResourceBundleManager getInstance()
	{
		return new ResourceBundleManager();
	}
/**
 * Static method used to perform macro substitution on a passed in String
 * @param toExpand A string containing macro symbols ($S1, $S2, ... $SU).  Each macro
 *		is replaced by the corresponding passed in value.
 * @param readIn The value to insert for the first macro.
 * @return The expanded string with substitutions made.
 */	 
	public static String get(String toExpand, int readIn)
	{
	 	// The int becomes the text for $S1 only.
	 	return get(toExpand, readIn+"");
	}	
	/**
	 * The macro symbols, in the order in which insertions are substituted.
	 */
	 public final static String[] macroIndicators = new String[]{"$S1",
		"$S2","$S3","$S4","$S5","$S6","$S7","$S8","$S9","$SA","$SB","$SC",
		"$SD","$SE","$SF","$SG","$SH","$SI","$SJ","$SK","$SL","$SM","$SN","$SO",
		"$SP","$SQ","$SR","$SS","$ST","$SU"};;
		
	public static String get(String toExpand, String readIn)
	{
		return get(toExpand, new String[]{readIn});
	}
	public static String get(String toExpand, String[] insertions)
	{
		// Insertion i is paired with macroIndicators[i]. There are thirty symbols, $S1 to $S9 and
		// then $SA to $SU.
		return CoreUtilities.replaceSubstrings(toExpand, macroIndicators, insertions);
	}
	protected BaseResourceBundle baseResourceBundle = null;
	// stores BaseResourceBundles keyed by a lowercased combination of the bundle's prefix, language and country
	protected static Hashtable cachedResourceBundles = new Hashtable(2);
	public BaseResourceBundle getBaseResourceBundle(String logString, String bundlePrefix, boolean refreshCache)
	{
		// The bundle is resolved only once per instance, so refreshCache has effect only on the
		// first call. getInstance returns a new instance each time, while the memory cache is
		// static and shared.
		if (baseResourceBundle == null){
			String countryCodeUser = System.getProperty("user.country", "US");
			// When set, user.region overrides user.country, here and in setResourceBundleLocale.
			if(System.getProperty("user.region")!=null)
				countryCodeUser = System.getProperty("user.region");
			setResourceBundleLocale(logString, bundlePrefix, System.getProperty("user.language", "en"), countryCodeUser, refreshCache);
			}
		return baseResourceBundle;
	}

	public BaseResourceBundle getBaseResourceBundle(String logString, String bundlePrefix)
		{ return getBaseResourceBundle(logString, bundlePrefix, false); }
	/**
	 * Get the BaseResourceBundle for a given locale and bundle prefix.
	 * 
	 * @param bundlePrefix The prefix of related resource bundles.
	 * @param requestedLocale The Locale to retrieve.
	 * @return The BaseResourceBundle for the passed in values, or a fallback bundle.
	 */
	public BaseResourceBundle getBaseResourceBundle(String logString, String bundlePrefix, Locale requestedLocale) 
	{
		BaseResourceBundle bundle = retrieveBundle(logString, bundlePrefix, requestedLocale);

		return bundle;
	}
	/**
	 * Get the locale (country and language) being used by the bundle manager.
	 */
	public Locale getBundleLocale()
	{
		// The default locale is returned unless the bundle has both a non-empty language code and
		// a non-empty country code.
		Locale currentLocale =  Locale.getDefault();
		if (
			baseResourceBundle != null &&
			baseResourceBundle.languageCode != null &&
			baseResourceBundle.languageCode.length() > 0 &&
			baseResourceBundle.countryCode != null &&
			baseResourceBundle.countryCode.length() > 0
		)
			currentLocale = new Locale(baseResourceBundle.languageCode, baseResourceBundle.countryCode);
		
		return currentLocale;
	}
	/* Toggles the current locale between en_US and zh_TW. */
public void reloadLocale(String logString, String bundlePrefix)
	{
		CoreUtilities.logInfo("Reloading locale.");
		try
		{
			Locale currentLocale = getBundleLocale();
			if( currentLocale != null )
			{
				// Only en_US and zh_TW are toggled; any other current locale leaves the bundle as
				// it is. Exceptions from retrieval are caught and logged below.
				if( currentLocale.getLanguage().equals("en") && currentLocale.getCountry().equals("US"))
				{
					setResourceBundleLocale(logString, bundlePrefix, "zh", "TW", false);
				}
				else if( currentLocale.getLanguage().equals("zh") && currentLocale.getCountry().equals("TW"))
				{
					setResourceBundleLocale(logString, bundlePrefix, "en", "US", false);
				}
			}
		}
		catch(Exception exc)
		{
			CoreUtilities.logException("Insight: Error creating BaseResourceBundle: ", exc);
		}
	}

/*		set the passed locale to be the current resource bundle locale
 * 		also set it as the presently active locale*/
public void setResourceBundleLocale(String logString, String bundlePrefix, String langCode, String countryCode, boolean clearMemCache)
 {
 	BaseResourceBundle newBundle = null;

	// If any of the three values is null or empty, language and country fall back to the system
	// properties, but bundlePrefix is passed on unchanged.
	if(bundlePrefix == null || bundlePrefix.length() == 0 || 
		langCode == null || langCode.length() == 0 || 
		countryCode == null || countryCode.length() == 0)
	{
		CoreUtilities.logInfo("Bundle prefix, Language code or region code is null or invalid, setting to System default.");

		langCode = System.getProperty("user.language", "en");
		countryCode = System.getProperty("user.country", "US");
		if(System.getProperty("user.region")!=null)
			countryCode = System.getProperty("user.region");
	}

	newBundle = retrieveBundle(logString, bundlePrefix, langCode, countryCode, clearMemCache);

	// Falls back to en_US when the requested locale yields nothing; if that also fails, the
	// current bundle is kept.
	if(newBundle == null)
	{
		CoreUtilities.logInfo("Could not find Resource Bundle Locale, setting to English");
		newBundle = retrieveBundle(logString, bundlePrefix, "en", "US", clearMemCache);
	}
	
	if(newBundle != null)
	{
		BaseResourceBundle tempBundle = baseResourceBundle;
		baseResourceBundle = newBundle;
		tempBundle = null;
	}

// Runs even when no bundle was found, so the UI repaints with whichever bundle is current.
System.gc();
    Repainter.repaintImmediately();
}
/**
 * Follows the required logic to ensure both a valid
 * BaseResourceBundle is return and that if a better
 * version is available it is also cached.
 */
protected BaseResourceBundle retrieveBundle(String logString, String bundlePrefix, Locale requestedLocale)
	{ return retrieveBundle(logString, bundlePrefix, requestedLocale.getLanguage(), requestedLocale.getCountry(), false); }
protected BaseResourceBundle retrieveBundle(String logString, String bundlePrefix, String theLanguageCode, String theCountryCode, boolean clearMemoryCache)
	{
		boolean useNullBundle = true;
		if(!useNullBundle)
		{
			try
			{
				return new BaseResourceBundle();
			}catch(Exception exc)
			{ 
				CoreUtilities.logInfo("RBM: Exception while creating default BaseResourceBundle: " + exc); 
			}
		}

		String languageCode = theLanguageCode;
		String countryCode = theCountryCode;
		
		long startTime = System.currentTimeMillis();

		BaseResourceBundle toReturn = null;
		int localVersion = -1;
		boolean addToCache = true;

	// am I in the memory cache?
		String key = "";
		key += bundlePrefix;
		key += languageCode;
		key += countryCode;
		key = key.toLowerCase();
		// The key joins prefix, language and country with no separator and lowercases all of it,
		// so "App", "en", "US" gives "appenus". clearMemoryCache only skips this lookup; a fresh
		// result may still be stored under the key below.
		try
		{
			toReturn = clearMemoryCache ? null : ((BaseResourceBundle)cachedResourceBundles.get(key));
		}catch(Exception exc)
		{
			toReturn = null;
		}

		if(toReturn == null)
		{
	// am I on disk?
			BaseResourceBundle localBundle = load(bundlePrefix, languageCode, countryCode);
			if(localBundle != null)
			{
				localVersion = localBundle.version;
				CoreUtilities.logInfo("RBM: Found a BaseResourceBundle on disk for bundle prefix: " + bundlePrefix + " language: " + theLanguageCode + " country: " + theCountryCode + " version: " + localVersion);
			}else{
				CoreUtilities.logInfo("RBM: Could not find a matching BaseResourceBundle on disk.");
			}
			// resourceLoaderFactory must have been set before the first memory-cache miss, or this
			// line throws NullPointerException.
			ResourceLoader resourceLoader = resourceLoaderFactory.getResourceLoader();
			// am I out on the (remote) server?
			try
			{
				if(resourceLoader.isConnectionGood())
				{
					BaseResourceBundle serverBundle = resourceLoader.getBaseResourceBundle(bundlePrefix, languageCode, countryCode, localVersion);
					// localVersion stays -1 when nothing is on disk, so any server bundle with
					// version 0 or higher wins. The server bundle is saved to disk before its
					// language code is checked.
					if(serverBundle != null && serverBundle.version > localVersion)
					{
						save(bundlePrefix, serverBundle);
						toReturn = serverBundle;
						CoreUtilities.logInfo("RBM: Received a new BaseResourceBundle for bundle prefix: " + bundlePrefix + " language: " + serverBundle.languageCode + " country: " + serverBundle.countryCode + " version: " + serverBundle.version);

						// A server bundle whose P_LANGUAGE_CODE differs from the requested
						// language is not returned; the local bundle is used instead, although the
						// server copy has already been written to disk.
						if(languageCode.equals(toReturn.get("P_LANGUAGE_CODE")))
						{ 
							InputStream stream;
							if((stream = resourceLoader.getLocaleBundle(logString, languageCode,countryCode,localVersion))!=null) 
							{
								CoreUtilities.logInfo("RBM: Received a new locale jarfile for this application");
								updateLocaleDirectory( stream, bundlePrefix, languageCode, countryCode );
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
						} else { CoreUtilities.logInfo("RBM: A matching locale jarfile for prefix '"+logString+"' is not available"); toReturn = localBundle; }

					} else  { 
						toReturn = localBundle; 
						CoreUtilities.logInfo("RBM: According to the server, this bundle is current");
					}
				}else{
					CoreUtilities.logInfo("RBM: Failed to retrieve a BaseResourceBundle for prefix '" + bundlePrefix+"'");
					toReturn = localBundle;
				} // if that failed, fall back to whatever is on local disk.
			}finally{
				resourceLoader.closeConnection();
			}

			CoreUtilities.logHigh("Time taken to retrieve BaseResourceBundle: " + (System.currentTimeMillis() - startTime));

			boolean useSetCached = true;

	// I have a BaseResourceBundle... should I cache the one I currently have?
			if(toReturn != null && !cachedResourceBundles.contains(toReturn))
			{
				if(useSetCached && LocaleDisplayabilityVerifier.isLocaleDisplayable(bundlePrefix, toReturn))
				{
					toReturn.setCached(addToCache);
				}else{
					// A bundle that fails the displayability check is replaced by the current
					// bundle or an empty one, and that replacement is what gets cached under this
					// key.
					if(baseResourceBundle != null)
					{
						toReturn = baseResourceBundle;
					}else{
						try
						{
							toReturn = new BaseResourceBundle();
						}catch(Exception exc)
						{ }	// well, it's all we've got.
					}
				}
			}else if(toReturn != null){
			// logically, we couldn't have retrieved a bundle, and have one in local cache already.
				addToCache = false;
				// A bundle already cached under another key is replaced by an empty
				// BaseResourceBundle, and this key is left uncached.
				try
				{
					toReturn = new BaseResourceBundle();
				}catch(Exception exc)
				{
				}	// well, it's all we've got.
			}

			if(toReturn != null && addToCache) cachedResourceBundles.put(key, toReturn);
		}

		return toReturn;
	}
	/**
	 * Go through normal retrieval procedures and get the 
	 * request resource bundle string from the correct BaseResourceBundle.
	 * Macros are substituted into the found string or into the default string.
	 * If nothing is found and no default is given, the key itself is returned.
	 *
	 * Overloaded methods for ease of use are found below.
	 */
	public String getResourceString(String logString, String logStringKeggy, String resourceBundleKey)
		{ return getResourceString(logString, logStringKeggy,  resourceBundleKey, null, (String[])null, null); }

	public String getResourceString(String logString, String logStringKeggy,  String resourceBundleKey, int macro)
		{ return getResourceString(logString, logStringKeggy,  resourceBundleKey, null, macro); }

	public String getResourceString(String logString, String logStringKeggy,  String resourceBundleKey, String macro)
		{ return getResourceString(logString, logStringKeggy,  resourceBundleKey, (Locale)null, macro); }

	public String getResourceString(String logString, String logStringKeggy, String resourceBundleKey, String[] macros)
		{ return getResourceString(logString, logStringKeggy, resourceBundleKey, null, macros, null); }

	public String getResourceString(String logString, String logStringKeggy,  String resourceBundleKey, Locale locale, int macro)
		{ return getResourceString(logString, logStringKeggy, resourceBundleKey, locale, macro+""); }

	public String getResourceString(String logString, String logStringKeggy,  String resourceBundleKey, Locale locale, String macro)
		{ return getResourceString(logString, logStringKeggy,  resourceBundleKey, locale, new String[]{macro}, null); }

	public String getResourceString(String logString, String logStringKeggy,  String resourceBundleKey, String macro, String defaultStringIfIllegal)
		{ return getResourceString(logString, logStringKeggy, resourceBundleKey, null, new String[]{macro}, defaultStringIfIllegal); }

	public String getResourceString(String logString, String logStringKeggy, String resourceBundleKey, Locale locale, String[] macros, String defaultStringIfIllegal)
	{
		String resourceStringToReturn = null;
        // Without a locale, the instance's current bundle is used and loaded on first use; with a
        // locale, retrieveBundle is called for that locale on every call.
        BaseResourceBundle bundleUsed = (locale == null) ?
       														getBaseResourceBundle(logString, logStringKeggy)
															: getBaseResourceBundle(logString, logStringKeggy, locale);

		if(bundleUsed != null && resourceBundleKey != null)
		{
			resourceStringToReturn = bundleUsed.get(resourceBundleKey);
			if(CoreUtilities.isNonEmpty(resourceStringToReturn))
			{
				if(macros != null && macros.length > 0)
				{
					resourceStringToReturn = get(resourceStringToReturn, macros);
				}

				return resourceStringToReturn;
			}
		}

		// A bundle value that is null or empty falls through to here. A non-empty default gets the
		// same macro expansion; a null default returns the key itself, and an empty default
		// returns the empty string.
		if(CoreUtilities.isNonEmpty(defaultStringIfIllegal))
		{
			resourceStringToReturn = defaultStringIfIllegal;

			if(macros != null && macros.length > 0)
			{
				resourceStringToReturn = get(
					resourceStringToReturn, macros);
			}
		}else{
			if(defaultStringIfIllegal == null)
				resourceStringToReturn = resourceBundleKey;
			else
				resourceStringToReturn = defaultStringIfIllegal;
		}

		return resourceStringToReturn;
	}

	/**
	 * Go through normal retrieval procedures and get the
	 * request Font from the correct BaseResourceBundle,
	 * or the passed in default Font if none is found.
	 *
	 * Overloaded methods for ease of use are found below.
	 */
	public Font getResourceFont(String logString, String logStringKeggy, String resourceBundleKey)
		{return getResourceFont(logString, logStringKeggy, resourceBundleKey, (Font)null, (Locale)null);}

	public Font getResourceFont(String logString, String logStringKeggy, String resourceBundleKey, Font defaultFontIfIllegal)
		{return getResourceFont(logString, logStringKeggy, resourceBundleKey, defaultFontIfIllegal, (Locale)null);}

	public Font getResourceFont(String logString, String logStringKeggy, String resourceBundleKey, Font defaultFontIfIllegal, Locale locale)
	{
		Font fontToReturn = defaultFontIfIllegal;
        BaseResourceBundle bundleUsed = (locale == null) ?
       														getBaseResourceBundle(logString, logStringKeggy)
															: getBaseResourceBundle(logString, logStringKeggy, locale);

		// The default font, possibly null, is returned when the bundle, the key or the font is
		// missing.
		if(bundleUsed != null && resourceBundleKey != null)
		{
			Font timberMatey =  bundleUsed.getFont(resourceBundleKey);

			if(timberMatey != null) fontToReturn = timberMatey;
		}

		return fontToReturn;
	}
	
	public boolean save(String bundlePrefix, BaseResourceBundle bundle)
	{
		if(bundle != null)
		{	
		
			File bundleFile = new File(getFilePath(bundlePrefix, bundle.languageCode, bundle.countryCode));		
			// An existing file is deleted before writing, so a failed write leaves no file and
			// returns false. The directory is created only when the file did not already exist.
			if(bundleFile.exists())
			{
				bundleFile.delete();
			}else{
				String directoryPath = getDirectoryPath();
				File directory = new File(directoryPath);
				directory.mkdirs(); 
			}
				
			try
			{				
				FileOutputStream fos = new FileOutputStream(bundleFile);
            	ObjectOutputStream oos = CorePkgRemoverOutputStream.getInstance(fos);
            	oos.writeObject(bundle);
            	oos.close();
            	fos.close();
				
			}catch(Exception exc)
			{
				CoreUtilities.logInfo("Exception in save(): " + exc);
				return false;
			}
			
			// True only when the file is present after the streams are closed.
			return bundleFile.exists();
		}else
			return false;
	}
	
	public BaseResourceBundle load(String bundlePrefix, String languageCode, String countryCode)
	{
		BaseResourceBundle toReturn = null;
		
		String path = getFilePath(bundlePrefix, languageCode, countryCode);
		CoreUtilities.logInfo("RBM: Finding file at " + path);
		File bundleFile = new File(path);
		// Returns null when the file is missing or cannot be read or cast; the error is logged,
		// not thrown.
		if(bundleFile.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(bundleFile);				
            	ObjectInputStream ois = new CorePkgSetterInputStream(fis);
            	toReturn = (BaseResourceBundle)ois.readObject();
            	
            	ois.close();
				fis.close();
			}
			catch(Exception exc)
			{
				CoreUtilities.logException("Exception in load(): ", exc);
			}			
		}else{
			CoreUtilities.logInfo("RBM: File is missing: " + path);
		}		
		
		return toReturn;
	}

	protected void updateLocaleDirectory(InputStream byteStream,  String bundlePrefix, String languageCode, String countryCode)
	{
		if (byteStream == null) return;
			File helpDir = new File(getHelpFilePath(bundlePrefix, languageCode, countryCode));
			File panelDir = new File(getPanelFilePath(bundlePrefix, languageCode, countryCode));
			// Both target directories are emptied before any entry is read, so a stream that fails
			// midway leaves them partly filled.
			if ( helpDir.exists() )
				CoreUtilities.cleanDirectory( helpDir, false, true, true );
			else
				helpDir.mkdirs();

			if ( panelDir.exists() )
				CoreUtilities.cleanDirectory( panelDir, false, true, true );
			else
				panelDir.mkdirs();

			try 
			{
				ZipInputStream in = new ZipInputStream(byteStream);
				int len;
				ZipEntry zipEntry;
			
				try 
				{
					while ((zipEntry = in.getNextEntry()) != null) {
					
					String outFilename = zipEntry.getName();
					if ( outFilename.startsWith( "META" ) )
						continue;
					
					// entries are flattened into the help or panel directory
					String htmlName = outFilename;
					int index;
					// Paths are flattened to their last segment, so "docs/help/intro.html" becomes
					// intro.html; entries with the same name in different folders overwrite each
					// other.
					if ( ( index = Math.max( outFilename.lastIndexOf( "/" ), outFilename.lastIndexOf( "\\" ) ) ) >= 0 )
						htmlName = outFilename.substring(index + 1);
					// Directory entries end in a separator and so yield an empty name; these, and
					// "." or "..", are skipped.
					if ( htmlName.length() == 0 || htmlName.equals( "." ) || htmlName.equals( ".." ) )
						continue;
					File dir;
					// Any entry whose full path contains "help" goes to the help directory;
					// everything else goes to the panel directory.
					if (outFilename.indexOf("help") >= 0) {
						dir = helpDir;
					} else {
						dir = panelDir;
					}
					FileOutputStream out = new FileOutputStream(new File(dir, htmlName));
					byte[] buf = new byte[1024];
					
					while ((len = in.read(buf)) > 0) 
					{
						out.write(buf, 0, len);
					}
					
					out.close();
					
					}			
				}
				catch (IOException e) 
				{
					// An IOException stops the remaining entries, but the zip stream is still
					// closed below.
					CoreUtilities.logInfo("Exception in saveHelp: " + e);
				}
			
				in.close();
			
			} catch (Exception exc) {
				CoreUtilities.logInfo("Exception in saveHelp: " + exc);
			}
			finally 
			{
				System.gc();
			}

	}
	
	protected String getDirectoryPath()
	{
		return RESOURCE_BUNDLE_PATH + File.separator;	
	}
	
	protected String getFilePath(String bundlePrefix, String languageCode, String countryCode)
	{
		return getDirectoryPath() + getFileName(bundlePrefix, languageCode, countryCode) + "." + RESOURCE_BUNDLE_FILE_EXT;
	}

	protected String getFileName(String bundlePrefix, String languageCode, String countryCode)
	{
		// Only the language and country are lowercased, so ("App", "EN", "US") gives "App_en_us",
		// while the memory-cache key lowercases the prefix too.
		return  bundlePrefix + "_" + (new String((languageCode + "_" + countryCode)).toLowerCase());
	}


	
/**
 * Converts a single ResourceBundleString into its final String value using the current bundle.
 * @return the final String, or null if it could not be constructed
 */
public static String constructFinalString(String logString, String bundlePrefix, ResourceBundleString string)
{

	return constructFinalString(logString, bundlePrefix, new ResourceBundleString[]{string});
}

/**
 * Converts the ResourceBundleStrings in the passed in array into their final String values
 * using the current bundle and concatenates them.
 *
 * @param strings The strings to combine.
 * @return the final String, or null if it could not be constructed
 */
public static String constructFinalString(String logString, String bundlePrefix,  ResourceBundleString[] strings)
{
	// Each call uses a new manager instance, so the bundle comes from the static memory cache or
	// is retrieved again.
	return constructFinalString(logString, bundlePrefix, strings, getInstance().getBaseResourceBundle(logString, bundlePrefix));
}
/**
 * Converts the ResourceBundleStrings in the passed in array into their final String values
 * and concatenates them.  KeyStrings are used as lookup keys into the passed in bundle; if a
 * key is not found, the key itself is used.  Other ResourceBundleStrings are used as they are.
 *
 * @param strings The strings to combine.
 * @param bundleUsed The resource bundle to be used in constructing the final String
 * @return the final String, or null if the bundle or the array is null or an error occurs
 */
public static String constructFinalString(String logString, String bundlePrefix, ResourceBundleString[] strings, 
													BaseResourceBundle bundleUsed)
{
	String finalValue = "";

	try
	{
		// Returns null when the bundle or array is null or any unexpected exception occurs. An
		// empty array gives "", and null elements are skipped.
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
						// KeyStrings are looked up in the bundle and fall back to their own text
						// when missing or when the lookup throws MissingResourceException; other
						// strings are used as they are.
						if(currentString instanceof KeyString)
						{
							value = bundleUsed.get(currentString.getString());
							if(value == null)
								value = currentString.getString();
						}else{
							value = currentString.getString();
						}

						finalValue += value;
					} catch(MissingResourceException mre)
					{
						finalValue += currentString.getString();
					}
				}
			}
		}else{
			finalValue = null;
		}
	}catch(Exception exc) { finalValue = null; }

	return finalValue;
}

}
