/*
 * Keeps one shared manager that chooses the active InsightResourceBundle and looks up localized
 * strings and fonts from it. A bundle for a language and country comes from an in-memory cache.
 * Failing that, it is read from a serialized file under the user home directory. The server is
 * then asked with the on-disk version number, and any bundle it returns is saved back to disk. The
 * active bundle is set lazily from system properties on first use and replaced through
 * setResourceBundleLocale. Static helpers join ResourceBundleString arrays and fill $S
 * placeholders with caller data.
 */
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

public class InsightResourceBundleManager
{
	public static void debugOut(String str) {
		debugOut(str, Debug.MEDIUM);
	}
	/**
	 * Every message gets a fixed prefix so this class's output can be told apart in the shared
	 * debug log.
	 */
	public static void debugOut(String str, int level) { Debug.debugOut("IRBM: " + str, level); }

/**
 * Extension added after the bundle file name, giving names such as Bundle_en_us.locale.
 */
public static final String		RESOURCE_BUNDLE_FILE_EXT= "locale";

/**
 * Directory that save and load use for bundle files. It is public and not final, so the location
 * can be changed at run time.
 */
public static String							RESOURCE_BUNDLE_PATH		= InsightUtilities.getUserHomeDirFilepath(".Locale-Files", "SelmeVia");

// singleton instance
protected static InsightResourceBundleManager	IRB_MANAGER				= new InsightResourceBundleManager();
/**
 * Thirty placeholder tokens, passed as the search list to InsightUtilities.replaceSubstrings
 * together with the caller's data array.
 */
public static final String[]		macroIndicators			= {"$S1", "$S2",
																	"$S3",
																	"$S4",
																	"$S5",
																	"$S6",
																	"$S7",
																	"$S8",
																	"$S9",
																	"$SA",
																	"$SB",
																	"$SC",
																	"$SD",
																	"$SE",
																	"$SF",
																	"$SG",
																	"$SH",
																	"$SI",
																	"$SJ",
																	"$SK",
																	"$SL",
																	"$SM",
																	"$SN",
																	"$SO",
																	"$SP",
																	"$SQ",
																	"$SR",
																	"$SS",
																	"$ST",
																	"$SU"};

//*****************************************************************************
public static InsightResourceBundleManager getInstance() { return IRB_MANAGER; }

/**
 * Flattens a two-level array into one array, keeping order. Null inner arrays are skipped, but
 * null elements inside an inner array are kept. A null outer array gives null, and an empty one
 * gives an empty array. Example: {{a,b}, null, {c}} gives {a,b,c}.
 */
public static ResourceBundleString[] concatRBSArrays(ResourceBundleString[][] rbArrays) {
	ResourceBundleString[]		resultArray		= null;
	
	if (rbArrays != null) {
		Vector		places		= new Vector();
		for (int a = 0; a < rbArrays.length; a++) {
			ResourceBundleString[]		tempArray		= rbArrays[a];
			for (int t = 0; (tempArray != null) && (t < tempArray.length); t++)
				places.add(tempArray[t]);
		}
		resultArray = new ResourceBundleString[places.size()];
		places.copyInto(resultArray);
	}
	
	return resultArray;
}

public static String constructFinalString(ResourceBundleString tmp) {
	return constructFinalString(new ResourceBundleString[]{tmp});
}

public static String constructFinalString(ResourceBundleString tmpArray[]) {
	// Uses the active bundle, which getInsightResourceBundle loads on its first call.
	return constructFinalString(tmpArray, InsightResourceBundleManager.getInstance().getInsightResourceBundle());
}

/**
 * Appends each element in turn. A KeyString is looked up as a key in the bundle, and its raw text
 * is used when the lookup gives null or throws MissingResourceException. Any other
 * ResourceBundleString is appended as it is. Null elements are skipped. A null bundle or array, or
 * any other exception, gives null rather than a partial string.
 */
public static String constructFinalString(ResourceBundleString tmpArray[], InsightResourceBundle irb) {
	String	result	= "";
	try {
		if ((irb != null) && (tmpArray != null)) {
			for (int i=0; i<tmpArray.length; i++) {
				ResourceBundleString	tmp	= tmpArray[i];
				String					localizedStr	= null;
				if (tmp !=  null) {
					try {
						localizedStr	= null;
						
						if (tmp instanceof KeyString) {
							// first, see if there is a matching key
							localizedStr	= irb.get(tmp.getString());
							if (localizedStr == null)
								localizedStr	= tmp.getString();
						} else {
							localizedStr	= tmp.getString();
						}
						result	+= localizedStr;
					} catch (MissingResourceException e) {
						// just append the raw string
						result	+= tmp.getString();
						continue;
					}
				}
			}
		} else {
			result	= null;
		}
	} catch (Exception e) {
		debugOut("Exception in constructFinalString(): " + e);
		result	= null;
	}
	
	return result;
}

/**
 * Turns the index into its decimal text before filling, e.g. 3 becomes "3".
 */
public static String get(String key, int index) {
	return get(key, index + "");
}

public static String get(String key, String data) {
	return get(key, new String[]{data});
}

/**
 * Here key is the template text itself, not a lookup key; getResourceString passes the already
 * localized string.
 */
public static String get(String key, String data[]) {	
	return InsightUtilities.replaceSubstrings(key, macroIndicators, data);
}

//*****************************************************************************
protected InsightResourceBundle						insightResourceBundle		= null;
/**
 * Loaded bundles, keyed by lower-cased language plus country, e.g. "enus" for en and US. Only
 * bundles that pass the displayability check are put here.
 */
protected Hashtable									cachedResourceBundles		= new Hashtable(2);

//*****************************************************************************
public InsightResourceBundleManager() {}

//*****************************************************************************
public InsightResourceBundle getInsightResourceBundle() {
	// Lazy first load. The language comes from user.language (default en), and the country from
	// user.region when set, otherwise user.country (default US).
	if (insightResourceBundle == null) {
		setResourceBundleLocale(System.getProperty("user.language", "en"), 
								((System.getProperty("user.region") != null) ? (System.getProperty("user.region")) : (System.getProperty("user.country", "US"))));
	}
	
	// May still be null, because setResourceBundleLocale logs its exceptions instead of throwing
	// them.
	return insightResourceBundle;
}

/**
 * Fetches a bundle for that locale without making it the active one.
 */
public InsightResourceBundle getInsightResourceBundle(Locale loc) {	return retrieveBundle(loc); }

public Locale getInsightLocale() {
	// Falls back to the JVM default locale until an active bundle has both codes set.
	if ((insightResourceBundle == null) || (insightResourceBundle.languageCode == null) || (insightResourceBundle.languageCode.length() <= 0) || 
			(insightResourceBundle.countryCode == null) || (insightResourceBundle.countryCode.length() <= 0))
		return Locale.getDefault();
	else
		return new Locale(insightResourceBundle.languageCode, insightResourceBundle.countryCode);
}

public void reloadLocale() {
	debugOut("Reloading locale.");
	
	try {
		Locale		locale		= getInsightLocale();
		if (locale != null) {
			
			// to set to the other locale
			if ((locale.getLanguage().equals("en")) && (locale.getCountry().equals("US"))) {
				setResourceBundleLocale("zh", "TW");
			} else if ((locale.getLanguage().equals("zh")) && (locale.getCountry().equals("TW"))) {
				setResourceBundleLocale("en", "US");
			}
		}
	} catch (Exception ex) {
		System.out.println("Insight: Error creating InsightResourceBundle: " + ex);
	}
}

/**
 * Makes the bundle for the given codes active and then repaints the application. Null or empty
 * codes are replaced by the system values. If no bundle comes back, en_US is tried. If that also
 * gives null, the current bundle stays active. Exceptions are logged, not thrown.
 */
public void setResourceBundleLocale(String languageCode, String countryCode) {
	try {
		// init variables
		InsightResourceBundle	newInsightRB	= null;
		
		// check if variables passed in are bad
		if ((languageCode == null || languageCode.length() == 0) || (countryCode == null || countryCode.length() == 0)) {
			// if so try and use the System settings
			debugOut("Language code or region code is null or invalid, setting to System default.");
			languageCode	= System.getProperty("user.language", "en");
			countryCode		= ((System.getProperty("user.region") != null) ? (System.getProperty("user.region")) : (System.getProperty("user.country", "US")));
		}
		
		// get the resource bundle this may possibly retrieve from the server and thus block
		newInsightRB = retrieveBundle(languageCode, countryCode);
		
		// if newInsightRB is null then no resource bundle was found for the locale, fall back to English
		if (newInsightRB == null) {
			debugOut("Could not find Resource Bundle Locale, setting to English");
			languageCode = "en";
			countryCode = "US";
			newInsightRB = retrieveBundle(languageCode, countryCode);
		}
		
		// setting new Insight Resource Bundle
		if (newInsightRB != null) {
			InsightResourceBundle	oldRB	= insightResourceBundle;
			insightResourceBundle	= newInsightRB;
			oldRB					= null;
		}
		
		// repaint the viewer
		InsightConstants.main.repaintApplication();
	} catch (Exception ex) {
		debugOut("Exception in setResourceBundleLocale():\n" + InsightUtilities.getStackTrace(ex));
	}
}

protected InsightResourceBundle retrieveBundle(Locale loc) { return retrieveBundle(loc.getLanguage(), loc.getCountry()); }

// get the resource bundle this may possibly retrieve from the server and thus block
protected InsightResourceBundle retrieveBundle(String languageCode, String countryCode) {
	// With bundles turned off, a new default bundle is returned without touching the cache, disk
	// or server. If creating it throws, the normal lookup below still runs.
	if (!InsightConstants.USE_RESOURCE_BUNDLE) {
		try {	// use the default bundle
			return new InsightResourceBundle();
		} catch (Exception e) {
			debugOut("Exception while creating default InsightResourceBundle: " + e);
		}
	}
	
	String					langCd			= languageCode;
	String					countryCd		= countryCode;
	InsightResourceBundle	temp			= null;
	long					startTime		= System.currentTimeMillis();
	InsightUserClient		client			= null;
	int						version			= -1;				// version of the bundle found on disk

	// first check if bundle is cached
	try {
		// check if the hashtable contains a resource bundle of this name
		temp = (InsightResourceBundle)cachedResourceBundles.get(new String(langCd + countryCd).toLowerCase());
	} catch (Exception e) {
		temp = null;
	}
	
	// On a cache hit the cached bundle is returned at once, with no disk or server access.
	if (temp == null) {
		// try and load the ResourceBundle from disk
		temp = load(langCd, countryCd);
		
		// remember the version found on disk
		if (temp != null) {
			debugOut("Found an InsightResourceBundle on disk.");

			// Sent to the server with the request; it stays -1 when nothing was found on disk.
			version	= temp.version;
		} else
			debugOut("Could not find a matching InsightResourceBundle on disk.");
		
		// Now check with the server for an updated version
		client = new InsightUserClient(InsightConstants.main.getUserServerAddress());

		if (client.isConnectionGood()) {
			
			InsightResourceBundle newBundle = client.getInsightResourceBundle(langCd, countryCd, version);

			// A null reply keeps the disk copy, if there is one.
			if (newBundle != null) {
				// this will overwrite any older copy on disk
				save(newBundle);
				
				temp = newBundle;
				debugOut("Received new InsightResourceBundle for locale: " + temp.get("P_LANGUAGE_CODE") + temp.get("P_COUNTRY_CODE"));
				
				// A reply whose P_LANGUAGE_CODE differs from the requested language is reported to
				// the user, but that bundle is still used.
				if (!langCd.equals(temp.get("P_LANGUAGE_CODE"))) {
					debugOut("The matching Resource Bundle is not available");
					InsightConstants.main.showResourceBundleLoadFailureMessage(langCd, countryCd);
				}
			} 
		} else {	// could not contact server
			// then use your on-disk catalog
			debugOut("Failed to retrieve an InsightResourceBundle.");
		}
		
		// Runs whether or not the connection was good.
		client.closeConnection();
		
		debugOut("Time taken to retrieve InsightResourceBundle: " + (System.currentTimeMillis()-startTime), Debug.HIGH);
		
		// A missing bundle, or one equal to a bundle already cached, is replaced by the default
		// bundle. Bundles are also switched off, so every later retrieveBundle call returns a new
		// default bundle.
		if ((temp == null) || (cachedResourceBundles.contains(temp))) {
			try {
				temp	= new InsightResourceBundle(); // fall back to the default bundle
				InsightConstants.USE_RESOURCE_BUNDLE = false;
			} catch (Exception e) {
			}
		} else {
			// Only bundles the verifier accepts are cached. Otherwise the active bundle is kept,
			// or the default one is used if none is active yet.
			if (LocaleDisplayabilityVerifier.isLocaleDisplayable(temp))
				cachedResourceBundles.put((new String(temp.languageCode + temp.countryCode).toLowerCase()), temp);
			else if (insightResourceBundle != null)
				temp	= insightResourceBundle;
			else {
				try {
					temp	= new InsightResourceBundle(); // fall back to the default bundle
					InsightConstants.USE_RESOURCE_BUNDLE = false;
				} catch (Exception e) {
				}
			}
		}
	}
	
	return temp;
}

//*****************************************************************************
public String getResourceString(String key) { return getResourceString(key, null, (String[])null, null); }

public String getResourceString(String key, int data) { return getResourceString(key, null, data); }

public String getResourceString(String key, String data) { return getResourceString(key, (Locale)null, data); }

public String getResourceString(String key, String[] datas) { return getResourceString(key, null, datas, null); }

/**
 * Converts the number to text, e.g. 5 to "5", before filling.
 */
public String getResourceString(String key, Locale loc, int data) { return getResourceString(key, loc, data + ""); }

public String getResourceString(String key, Locale loc, String data) { return getResourceString(key, loc, new String[]{data}, null); }

public String getResourceString(String key, String data, String deflt) { return getResourceString(key, null, new String[]{data}, deflt); }

/**
 * Looks up key in the chosen bundle and fills the data into a non-empty result. When the lookup
 * gives nothing, a default that passes isNonEmpty is filled the same way. A null default gives the
 * key itself, and any other default is returned unchanged. Example: a missing key "X" with a null
 * default returns "X".
 */
public String getResourceString(String key, Locale loc, String[] datas, String deflt) {
	// A null locale means the active bundle; any other locale goes through retrieveBundle, which
	// may contact the server.
	InsightResourceBundle	bundle	= ((loc == null) ? getInsightResourceBundle() : getInsightResourceBundle(loc));
	String					temp	= null;
	
	if ((bundle != null) && (key != null)) {
		temp	= bundle.get(key);
		if (InsightUtilities.isNonEmpty(temp)) {
			if ((datas == null) || (datas.length <= 0))
				return temp;
			else
				return InsightResourceBundleManager.get(temp, datas);
		}
	}
	
	if (InsightUtilities.isNonEmpty(deflt)) {
		if ((datas == null) || (datas.length <= 0))
			temp	= deflt;
		else
			temp	= InsightResourceBundleManager.get(deflt, datas);
	} else if (deflt == null) {
		temp	= key;
	} else {
		temp	= deflt;
	}
	
	return temp;
}

//*****************************************************************************
public Font getResourceFont(String key) { return getResourceFont(key, null, null); }


public Font getResourceFont(String key, Font deflt) { return getResourceFont(key, deflt, null); }

/**
 * Returns the bundle's font for key, or deflt when there is no bundle, no key or no such font.
 */
public Font getResourceFont(String key, Font deflt, Locale loc) {
	InsightResourceBundle	bundle	= ((loc == null) ? getInsightResourceBundle() : getInsightResourceBundle(loc));
	Font					font	= null;
	
	if ((bundle != null) && (key != null)) {
		font	= bundle.getFont(key);
		if (font != null)
			return font;
	}
	
	return deflt;
}

//*****************************************************************************
public boolean save(InsightResourceBundle irb) {
	// Writes the bundle serialized, under a name built from its own codes, replacing any existing
	// file. The directory is created only when the file is missing. Returns true only if the write
	// did not throw and the file exists afterwards.
	if (irb != null) {
		File IRBFile = new File(getFilePath(irb.languageCode, irb.countryCode));
		
		if (IRBFile.exists())
			IRBFile.delete();
		else {
			// Create the directory to store the bundle file
			String newDirPath = getDirectoryPath();
			File providerDirFile = new File(newDirPath);
			
			providerDirFile.mkdirs();
		}
		
		try {
			FileOutputStream	fileOut	= new FileOutputStream(IRBFile);
			// Load reads these files with InsightPkgSetterInputStream, so the two streams must
			// change together.
			ObjectOutputStream	objOut	= InsightPkgRemoverOutputStream.getInstance(fileOut);
			
			objOut.writeObject(irb);
			
			// The object stream is closed before the file stream it wraps.
			objOut.close();
			fileOut.close();
		} catch (Exception e) {
			debugOut("Exception in save(): " + e);
			return false;
		}
		
		return IRBFile.exists();
	}
	
	return false;
}

/**
 * Reads a bundle serialized by save. A missing file, or any read or cast error, gives null, and
 * read errors are logged at high level.
 */
public InsightResourceBundle load(String languageCode, String countryCode) {
	InsightResourceBundle	temp		= null;
	String					filePath	= getFilePath(languageCode, countryCode);
	
	debugOut("Finding file at " + filePath);
	
	File IRBFile = new File(filePath);
	if (IRBFile.exists()) {
		try {
			FileInputStream		fileIn	= new FileInputStream(IRBFile);
			ObjectInputStream	objIn	= new InsightPkgSetterInputStream(fileIn);
			
			temp = (InsightResourceBundle)objIn.readObject();
			objIn.close();
			fileIn.close();
		} catch (Exception e) {
			debugOut("Exception in load(): " + e, Debug.HIGH);
		}
	} else {
		debugOut("File is missing: " + filePath);
	}

	return temp;
}

protected String getDirectoryPath() {
	return RESOURCE_BUNDLE_PATH + File.separator;
}

protected String getFilePath(String languageCode, String countryCode) {
	// Example: en and US give the directory path followed by Bundle_en_us.locale.
	return (getDirectoryPath() + getFileName(languageCode, countryCode) + "." + RESOURCE_BUNDLE_FILE_EXT); 
}
    
protected String getFileName(String languageCode, String countryCode) {
	// Lower-casing lets codes in any case, such as en_US and EN_us, share one file.
	return new String("Bundle_" + new String(languageCode + "_" + countryCode).toLowerCase());
}
}
