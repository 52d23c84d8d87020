package com.talrabex.insight.core.util;

import com.talrabex.insight.core.iface.UIResourceBundle;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class is the wrapper of the actual resource bundle class.
 * Resources managed include: Version, languageCode, countryCode, bundlePrefix,
 * properties, and misc. custom fonts.  Fonts are stored inside this object so
 * that a Font can be easily created as any given Component needs it.
 */
public class BaseResourceBundle extends ResourceBundle implements Serializable, UIResourceBundle {

	static final long serialVersionUID = -2904220918587373795L;

	// Used to display BOTH properties that are found as well as those not found
	protected static boolean SHOW_ALL_DEBUG = false;

	/** Prefixes.  Each property is distinguished with 2 characters -- followed by the property name. */
	public static final String PROPERTY_PREFIX    = "P_";
	public static final String DISPLAY_PREFIX     = "D_";
	public static final String TEXT_PREFIX        = "T_";
	public static final String TOOLTIP_PREFIX     = "TT_";

	/** Internal Properties. */
	public static final String VERSION         = "P_VERSION";
	public static final String LANGUAGE_CODE   = "P_LANGUAGE_CODE";
	public static final String COUNTRY_CODE    = "P_COUNTRY_CODE";
	public static final String BUNDLE_PREFIX   = "P_BUNDLE_PREFIX";
	public static final String FONT_URL        = "P_FONT_URL";
	public static final String USE_IME         = "P_USE_IME";

	/** Display Properties. */
	public static final String MENU_HEIGHT     	  = "D_MENU_HEIGHT";
	public static final String GW_BOTTOM_OFFSET   = "D_GW_BOTTOM_OFFSET";
	public static final String BOLD_ALLOWED       = "D_BOLD_ALLOWED";
	public static final String CHAR_ENCODING      = "D_CHAR_ENCODING";
	public static final String MIN_HTML_FONT_SIZE = "D_MIN_HTML_FONT_SIZE";

	/** Metric properties */
	public static final String METRIC_FEET        = "FEET";
	public static final String METRIC_INCHES      = "INCHES";
	public static final String METRIC_METERS      = "METERS";
	public static final String METRIC_CENTIMETERS = "CENTIMETERS";
	public static final String DEFAULT_METRIC     = "D_DEFAULT_METRIC";

	/** Font Properties. */
	public static final String TITLE_FONT          = "D_TITLE_FONT";
	public static final String ALT_TITLE_FONT      = "D_ALT_TITLE_FONT";
	public static final String BUTTON_FONT         = "D_BUTTON_FONT";
	public static final String TEXT_FONT           = "D_TEXT_FONT";
	public static final String ALT_TEXT_FONT       = "D_ALT_TEXT_FONT";
	public static final String SMALL_FONT          = "D_SMALL_FONT";
	public static final String STORY_FONT          = "D_STORY_FONT";
	public static final String PRINT_FONT          = "D_PRINT_FONT";
	public static final String PRINT_HEADLINE_FONT = "D_PRINT_HEADLINE_FONT";
	public static final String FONT_NAME           = "_NAME";
	public static final String FONT_STYLE          = "_STYLE";
	public static final String FONT_SIZE           = "_SIZE";
	protected static final String FONT_STYLE_PLAIN  = "FONT_STYLE_PLAIN";
	protected static final String FONT_STYLE_BOLD   = "FONT_STYLE_BOLD";
	protected static final String FONT_STYLE_ITALIC = "FONT_STYLE_ITALIC";

	/** Text Properties. */
	public static final String BLUE                         = "T_BLUE";
	public static final String ORANGE                       = "T_ORANGE";
	public static final String YELLOW                       = "T_YELLOW";
	public static final String LIME_GREEN                   = "T_LIME_GREEN";
	public static final String TURQUOISE                    = "T_TURQUOISE";
	public static final String RED                          = "T_RED";
	public static final String MAGENTA                      = "T_MAGENTA";
	public static final String LIGHT_BLUE                   = "T_LIGHT_BLUE";
	public static final String MAUVE                        = "T_MAUVE";
	public static final String TAN                          = "T_TAN";
	public static final String OLIVE                        = "T_OLIVE";
	public static final String ANCILLARY_DATA_NOT_FOUND     = "T_T_ANCILLARY_DATA_NOT_FOUND";
	public static final String CANCEL                       = "T_CANCEL";
	public static final String CONFIRM_NEW_FONT_TITLE_BAR   = "T_CONFIRM_NEW_FONT_TITLE_BAR";
	public static final String FONT_DOWNLOAD_INSTRUCTIONS   = "T_FONT_DOWNLOAD_INSTRUCTIONS";
	public static final String FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR   = "T_FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR";
	public static final String IS_TEXT_LEGIBLE              = "T_IS_TEXT_LEGIBLE";
	public static final String NO                           = "T_NO";
	public static final String OK                           = "T_OK";
	public static final String OK_LC                        = "T_OK_LC";
	public static final String SPACE_CHAR                   = "T_SPACE_CHAR";
	public static final String YES                          = "T_YES";

	public static final String VERIFICATION_TEST_STRING     = "T_VERIFICATION_TEST_STRING";

	// Public Objects used by the application
	public int version;
	public String bundlePrefix, languageCode, countryCode, fontUrl;

	// Display settings and font descriptors
	protected int menuHeight;
	protected int gwBottomOffset;
	protected boolean boldAllowed;
	protected String charEncoding;
	protected int minHtmlFontSize;
	protected int defaultMetric;
	protected FontDescriptor titleFont;
	protected FontDescriptor altTitleFont;
	protected FontDescriptor buttonFont;
	protected FontDescriptor textFont;
	protected FontDescriptor altTextFont;
	protected FontDescriptor smallFont;
	protected FontDescriptor storyFont;
	protected FontDescriptor printFont;
	protected FontDescriptor printHeadlineFont;



	/**
	 * Command line execution -- checks a property file against the defined keys
	 */
	public static void doMain(String[] args) {

		String inputFileName= "";
		boolean showHelp= false;
		CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_HIGH);

		for(int i=0; i<args.length; ++i) {
			if(args[i].equals("-showAll")) {
				SHOW_ALL_DEBUG = true;

			} else if(args[i].equals("-file")) {
				// A trailing "-file" with no name is ignored, and the missing file is then
				// reported.
				if(args.length > i+1 && args[i+1] != null) {
					++i;
					inputFileName = args[i];
				}
				continue;

			} else if(args[i].equals("-h") || args[i].equals("-help") || args[i].equals("/help") ||
						args[i].equals("-?") || args[i].equals("/?") || args[i].equals("/h") ) {
				showHelp = true;
				showHelp();
			}
		}

		if(inputFileName!=null && inputFileName.length()>0) {
			verifyAgainstPropsFile(inputFileName);

		} else {
			if(!showHelp) {
				CoreUtilities.logWarning("No properties file specified.");
				showHelp();
			}
		}
		// Always exits the VM, even after a help request or a failed check.
		System.exit(0);
	}	// doMain





	/**
	 * Loads the bundle for the default locale from the file named
	 * baseName_<language>.
	 */
	public static BaseResourceBundle getInstance(String baseName)
	throws CoreException {
		return getInstance(baseName, null);
	}	// getInstance





	/**
	 * Same as getInstance(baseName), but includes the locale to use.
	 */
	public static BaseResourceBundle getInstance(String baseName, Locale locale)
	throws CoreException {
		try {
			if(locale == null) locale = Locale.getDefault();
            // Only the language is used, never the country. With baseName "msgs" and an English
            // locale, the file is "msgs_en", with no extension added.
            String fileName = baseName+"_"+locale.getLanguage();
			return new BaseResourceBundle(CoreUtilities.readToBytes(fileName));
		} catch(IOException ioe) {
			throw new CoreException(ioe);
		}
	}	// getInstance





	/**
	 * Converts the FontStyle from a String value to an actual int. Options are:
	 * FONT_STYLE_PLAIN, FONT_STYLE_BOLD, FONT_STYLE_ITALIC.
	 * Default is FONT_STYLE_PLAIN.
	 */
	public static int getFontStyleFromString(String fontStyle) {
		// Any unrecognized or null style string maps to Font.PLAIN.
		int style = Font.PLAIN;
		if (FONT_STYLE_PLAIN.equals(fontStyle)) {
			style = Font.PLAIN;
		} else if (FONT_STYLE_BOLD.equals(fontStyle)) {
			style = Font.BOLD;
		} else if (FONT_STYLE_ITALIC.equals(fontStyle)) {
			style = Font.ITALIC;
		}
		return style;
	}	// getFontStyleFromString





	/**
	 * Explains the command line options
	 */
	public static void showHelp() {
		System.out.println("\nUsage: ResourceBundle -file <properties file name> [-showAll] \n\n" +
				"         -file     The path to the properties file to check against.\n" +
				"         -showAll  Show keys that were found correctly, in ition to\n" +
				"                   problems found."
		);
	}	// showHelp





	/**
	 * Checks the instantiated class against a properties flat-file.
	 */
	protected static void verifyAgainstPropsFile(String fileName) {

		try {
			BaseResourceBundle bundle = new BaseResourceBundle(fileName);
			Class bundleClass = bundle.getClass();

			Properties props = new Properties();
			props.load(new FileInputStream(fileName));

			String key;		// message key
			Field field;
			Vector spuriousMessages = new Vector();		// Vector to store key=value pairs found in a properties
						//  file that are not defined strings in this class


			// Check for "spurious" keys in the Properties file
			for(Enumeration e = props.propertyNames(); e.hasMoreElements();) {
				// Drops the two-character prefix ("P_", "D_", "T_") so the rest matches a
				// constant's field name, e.g. "D_TITLE_FONT_SIZE" becomes "TITLE_FONT_SIZE" and
				// then "TITLE_FONT". A three-character prefix such as "TT_" leaves a leading
				// underscore, so such keys never match a field and are reported as not defined.
				key = trimFontSuffix(((String)e.nextElement()).substring(2));
				try {
					field = bundleClass.getField(key);
				} catch(NoSuchFieldException nsfe) {
					field = null;
				}

				if(field == null){
					spuriousMessages.addElement(new String("NOT DEFINED: Key: "+key));
				} else {
					if(SHOW_ALL_DEBUG) {
						spuriousMessages.addElement(new String("DEFINED:     Key: "+key));
					}
				}
			}	// for(;;)

			CoreUtilities.logInfo("");
			CoreUtilities.logInfo("Keys present in the properties file, but that are not defined strings:");
			if(spuriousMessages.isEmpty()) {
				CoreUtilities.logInfo("  No spurious keys found.");
			} else {
				for(Enumeration emes = spuriousMessages.elements(); emes.hasMoreElements();) {
					CoreUtilities.logInfo((String)emes.nextElement());
				}
			}


			Vector missingMessages = new Vector();		// Vector to store key=value pairs that was not in a properties
						//  file, but were found in code in the Bundle


			// Check to see if all keys defined in this class appear in the Properties file
			Field[] fields = bundleClass.getFields();
			// Class.forName can throw, but it is caught by the catch-all below together with the
			// reflection errors from field.get.
			Class stringClass = Class.forName("java.lang.String");
			String fieldName, fieldVal, fontKey, name, style, size, value;
			for(int i=0; i<fields.length; ++i) {
				field = fields[i];
				if(field.getType().equals(stringClass)) {
					int modifiers = field.getModifiers();
					// Only public static final String constants count as keys. The instance fields
					// bundlePrefix and the like are public Strings too, but they are not static,
					// so this check leaves them out.
					if(Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
						fieldVal = (String) field.get(bundle);
						// Any display key ending in "_FONT" is treated as a font prefix. Only its
						// _NAME, _SIZE and _STYLE sub-keys are looked up, never the prefix itself,
						// since readFont builds the key names the same way.
						if (fieldVal.startsWith(DISPLAY_PREFIX) && fieldVal.endsWith("_FONT")) {

							// Do check for font properties -- these need to be "pieced" together from various keys
							fontKey = fieldVal;

							// name
							fieldName = fontKey+FONT_NAME;
							name = props.getProperty(fieldName,null);
							// Pads the key to 30 characters so that the "Value:" column lines up
							// in the log. Longer keys are left as they are.
							for( ; fieldName.length()<30; fieldName=fieldName+" ");
							if (name == null || name.length() == 0) {
								missingMessages.addElement(new String("NOT FOUND:   Key: "+fieldName+" Value: "+name));
							} else if(SHOW_ALL_DEBUG) {
								missingMessages.addElement(new String("FOUND:       Key: "+fieldName+" Value: "+name));
							}

							// size
							fieldName = fontKey+FONT_SIZE;
							size = props.getProperty(fieldName,null);
							for( ; fieldName.length()<30; fieldName=fieldName+" ");
							if (size == null || size.length() == 0) {
								missingMessages.addElement(new String("NOT FOUND:   Key: "+fieldName+" Value: "+size));
							} else if(SHOW_ALL_DEBUG) {
								missingMessages.addElement(new String("FOUND:       Key: "+fieldName+" Value: "+size));
							}

							// style
							fieldName = fontKey+FONT_STYLE;
							style = props.getProperty(fieldName,null);
							for( ; fieldName.length()<30; fieldName=fieldName+" ");
							if (style == null || style.length() == 0) {
								missingMessages.addElement(new String("NOT FOUND:   Key: "+fieldName+" Value: "+style));
							} else if(SHOW_ALL_DEBUG) {
								missingMessages.addElement(new String("FOUND:       Key: "+fieldName+" Value: "+style));
							}

						} else {
							// Not a font key
							value = props.getProperty(fieldVal, null);
							for( ; fieldVal.length()<30; fieldVal=fieldVal+" ");
							if (value == null || value.length() == 0) {
								missingMessages.addElement(new String("NOT FOUND:   Key: "+fieldVal+" Value: "+value));
							} else if(SHOW_ALL_DEBUG) {
								missingMessages.addElement(new String("FOUND:       Key: "+fieldVal+" Value: "+value));
							}
						}
					}
				}
			}	// for( i<fields.length )

			CoreUtilities.logInfo("");
			CoreUtilities.logInfo("Defined key strings not found in the properties file:");
			CoreUtilities.logInfo("  (NOTE: Keys beginning with \"D_\" are optional)");
			if(missingMessages.isEmpty()) {
				CoreUtilities.logInfo("  No missing keys found.");
			} else {
				for(Enumeration emes = missingMessages.elements(); emes.hasMoreElements();) {
					CoreUtilities.logInfo((String)emes.nextElement());
				}
			}
		} catch(Exception e) {
			CoreUtilities.logException("Exception in verifyAgainstPropsFile(): ", e);
		}
	}	// verifyAgainstPropsFile
	
	
	
	
	
	
	/**
	 * Removes the font suffixes that are used to calculate the font keys
	 */
	protected static String trimFontSuffix(String fontKey) {
		// MIN_HTML_FONT_SIZE ends in "_FONT_SIZE" but is a plain display key with a field of its
		// own; trimming it to "MIN_HTML" would report it as spurious.
		if(fontKey.equals("MIN_HTML_FONT_SIZE")) return fontKey;

		String trimmedKey = fontKey;

		if(fontKey.endsWith("_FONT_NAME")) {
			String fontName = fontKey.substring(0, fontKey.length()-FONT_NAME.length());
			trimmedKey = fontName;
		} else if(fontKey.endsWith("_FONT_STYLE")) {
			String fontStyle = fontKey.substring(0, fontKey.length()-FONT_STYLE.length());
			trimmedKey = fontStyle;
		} else if(fontKey.endsWith("_FONT_SIZE")) {
			String fontSize = fontKey.substring(0, fontKey.length()-FONT_SIZE.length());
			trimmedKey = fontSize;
		}

		return trimmedKey;
	}





	/** Hashtable which holds the properties resource bundle values and keys */
	protected Hashtable cachedProps = null;

	protected transient Properties loadingProps = null;

	/** Indicates that Resource Bundle is completely loaded */
	protected boolean propertiesLoaded = false;

	/** Indicates whether the ResourceBundle has been cached */
	protected boolean cached = false;







	/**
	 * Same as BaseResourceBundle(File)
	 */
	public BaseResourceBundle(String propertyFileName)
	throws IOException {
		this(new File(propertyFileName));
	}	// BaseResourceBundle(String)





	/**
	 * Same as BaseResourceBundle(InputStream)
	 */
	public BaseResourceBundle(File propertyFile)
	throws IOException {
		this(new FileInputStream(propertyFile));
	}	// BaseResourceBundle(File)





	/**
	 * Loads a BaseResourceBundle instance from the specified stream
	 */
	public BaseResourceBundle(InputStream propertyStream)
	throws IOException {
		loadProperties(propertyStream);
	}	// BaseResourceBundle(InputStream)






	/**
	 * Builds an empty bundle. loadingProps is null, so cacheProperties leaves an empty table and
	 * every lookup misses. The fonts and display fields keep their Java defaults (null, 0, false)
	 * because loadProperties() is never called.
	 */
	public BaseResourceBundle() {
		// Note: use this method only when not loading properties -- such as when
		//  the app has cached the ResourceBundle.
		cacheProperties();
		propertiesLoaded = true;
	}

	public BaseResourceBundle(boolean cached) {
		this();
		// Set after this() so that terminate() on a cached bundle keeps its state.
		setCached(cached);
	}





	/**
	 * Indicates whether the ResourceBundle has been cached
	 */
	public void setCached(boolean cached) {
		this.cached = cached;
	}




	/**
	 * Indicates whether the ResourceBundle has been cached
	 */
	public boolean isCached() {
		return cached;
	}





	/**
	 * Terminates all object data
	 */
	public void terminate() {

		/* Don't release these objects if it's a cached bundle */
		if(cached) {
			return;
		}

        // Fonts
		charEncoding = null;
		titleFont = null;
		altTitleFont = null;
		buttonFont = null;
		textFont = null;
		altTextFont = null;
		smallFont = null;
		storyFont = null;
		printFont = null;
		printHeadlineFont = null;

		// Properties
		cachedProps.clear();
		cachedProps = null;
	}





	/**
	 * Loads the properties file with the specified stream.
	 */
	protected void loadProperties(InputStream propertyStream)
	throws IOException {
		loadingProps = new Properties();
		// The order of the steps matters. The fields are parsed first, while propertiesLoaded is
		// false and lookups go to loadingProps. The table is then copied into cachedProps, and
		// only after that is the flag set and the transient table dropped.
		loadingProps.load(propertyStream);
		propertyStream.close();

		/* Now load the props into the object */
		loadProperties();

		/* Cache props for later access */
		cacheProperties();

		/* Indicates recently loaded ResourceBundle */
		propertiesLoaded = true;

		// Dropped because it is transient and no longer consulted once propertiesLoaded is true,
		// so the serialized state is cachedProps alone.
		loadingProps = null;
	}	// loadProperties(InputStream)




	/**
	 * Loads internal objects from parsed property file
	 */
	protected void loadProperties() {

		bundlePrefix = readProperty(BUNDLE_PREFIX);
		languageCode = readProperty(LANGUAGE_CODE);
		countryCode = readProperty(COUNTRY_CODE);
		fontUrl = readProperty(FONT_URL);

		try {
			// A missing or non-numeric P_VERSION yields version 0. The parse of null throws, and
			// that exception is caught here.
			version = Integer.parseInt(readProperty(VERSION));
		} catch(Exception e) {
			version = 0;
		}

		try {
			this.menuHeight = Integer.parseInt(readProperty(MENU_HEIGHT, "18"));
		} catch(Exception e) {
			this.menuHeight = 18;
		}
		try {
			this.gwBottomOffset = Integer.parseInt(readProperty(GW_BOTTOM_OFFSET, "0"));
		} catch(Exception e) {
			this.gwBottomOffset = 0;
		}
		try {
		  // Only the value 1 enables bold. An absent key defaults to "0", which means false, but a
		  // value that cannot be parsed falls to the catch and gives true.
		  this.boldAllowed = (Integer.parseInt(readProperty(BOLD_ALLOWED, "0"))==1);
		} catch(Exception e) {
		  this.boldAllowed = true;
		}
		try {
			this.minHtmlFontSize = Integer.parseInt(readProperty(MIN_HTML_FONT_SIZE, "1"));
		} catch(Exception e) {
			this.minHtmlFontSize = 1;
		}
		
		try {
			this.defaultMetric = ObjectDimension.getMetricFromString(readProperty(DEFAULT_METRIC, METRIC_CENTIMETERS));
		} catch(Exception e) {
			// Fallback used when the metric name cannot be converted. Its meaning is whatever
			// ObjectDimension assigns to 4.
			this.defaultMetric = 4;
		}
		// Default encoding name used when D_CHAR_ENCODING is absent.
		this.charEncoding = readProperty(CHAR_ENCODING, "8859_1");

		/** Fonts */
		this.titleFont = readFont(TITLE_FONT, new Font("Sansserif", Font.BOLD, 12));
		this.altTitleFont = readFont(ALT_TITLE_FONT, new Font("Sansserif", Font.BOLD, 12));
		this.buttonFont = readFont(BUTTON_FONT, new Font("Dialog", Font.BOLD, 12));
		this.textFont = readFont(TEXT_FONT, new Font("Sansserif", Font.BOLD, 11));
		this.altTextFont = readFont(ALT_TEXT_FONT, new Font("Sansserif", Font.BOLD, 11));
		this.smallFont = readFont(SMALL_FONT, new Font("Dialog", Font.BOLD, 10));
		this.storyFont = readFont(STORY_FONT, new Font("Dialog", Font.BOLD, 12));
		this.printFont = readFont(PRINT_FONT, new Font("Serif", Font.PLAIN, 10));
		this.printHeadlineFont = readFont(PRINT_HEADLINE_FONT, new Font("Sansserif", Font.BOLD, 13));
    }




	/**
	 * Copies the loaded properties into the cache table.
	 */
	protected void cacheProperties() {
		cachedProps = new Hashtable();

		if(loadingProps == null) return;

		for(Enumeration e=loadingProps.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String strVal = (String) loadingProps.get(key);
			cachedProps.put(key, strVal);
		}
	}




	/**
	 * Reads the specified property from the properties file
	 *
	 * @param      String  key, the property key
	 */
	public String readProperty(String key) {
		return readProperty(key, null);
	}





	/**
	 * Reads the specified property from the properties file.
	 * Uses the specified default value if property does not exist
	 *
	 * @param      String  key
	 * @param      String defVal, default value
	 */
	public String readProperty(String key, String defVal) {
		String value = null;

		try {
			value = getString(key);
		} catch(MissingResourceException mre) {
			value = defVal;
		}

		return value;
	}






	/**
	 * This method returns requested property key value. The properties should
	 * be defined in a resource bundle.
	 */
	public Object handleGetObject(String strKey)
	throws MissingResourceException {

		/* Check if properties are completely loaded */
		if(!propertiesLoaded) {
			// While loadProperties() runs, propertiesLoaded is still false and cachedProps has not
			// yet been filled. Lookups must therefore read the raw Properties, or every
			// readProperty call made during loading would fall back to its default.
			if(loadingProps != null) {
				return loadingProps.get(strKey);
			}

		} else if(cachedProps != null) {
			// Once loading is done, loadingProps is set to null and the cache is the only source.
			// After terminate() it is also null, and lookups return null.
			return cachedProps.get(strKey);
		}

		// Returning null makes ResourceBundle.getString throw MissingResourceException, which
		// readProperty turns into its default value.
		return null;
	}	// handleGetObject








	/**
	 * Returns the Keys for this ResourceBundle
	 */
	public Enumeration getKeys() {
		if(!propertiesLoaded) {
			// Throws NullPointerException on a bundle that is not loaded and has no loadingProps.
			// Every constructor shown sets propertiesLoaded before it returns.
			return loadingProps.propertyNames();
		}

		return cachedProps.keys();
	}






	/**
	 * Reads a font (using the FontDescriptor class) from the properties file with
	 * no default.
	 *
	 * @param      String  Font prefix key
	 */
	public FontDescriptor readFont(String fontPrefix) {
		return readFont(fontPrefix, null);
	}





	/**
	 * Reads a font (using the FontDescriptor class) from the properties file.
	 * Uses the specified default font if the FontDescriptor properties do not exist
	 *
	 * @param      String 	Font prefix key
	 * @param      Font 	defaultFont, default
	 */
	public FontDescriptor readFont(String fontPrefix, Font defaultFont) {
		FontDescriptor descriptor = null;

		try	{
			String name = getString(fontPrefix+FONT_NAME);
			int style = getFontStyleFromString(getString(fontPrefix+FONT_STYLE));
			// All three keys are required. If any one is missing or the size is not a number, the
			// whole font falls back to defaultFont, or to null when there is no default. An
			// unknown style string quietly becomes PLAIN.
			int size = Integer.parseInt(getString(fontPrefix+FONT_SIZE).trim());

			if (name != null) {
				descriptor = new FontDescriptor(name, style, size);
			}
		} catch(Exception e) {
			// No descriptor is produced when defaultFont is null, so readFont(prefix) returns null
			// for an incomplete font entry.
			if(defaultFont != null) descriptor = new FontDescriptor(defaultFont);
		}

		return descriptor;
	}	// readFont






	/**
	 * Reads a property String from the Resource Bundle.  Returns null if the
	 * property does not exist, or an empty String ("") if it cannot be read.
	 */
	public String get(String key) {
		String result = "";
		try {
			// The "" set above is returned only if the lookup throws. A missing key gives null,
			// not "".
			result = (String) handleGetObject(key);
		} catch(Exception e) {}
		return result;
	}





	/**
	 * Reads a property Integer from the Resource Bundle.  If the property does not
	 * exist, then the default value of "0" is returned.
	 */
	public int getInteger(String key) {
		return getInteger(key, 0);
	}





	/**
	 * Read a property int from the Resource Bundle.  If the property does not exist,
	 * then the specified default value is returned.
	 */
	public int getInteger(String key, int defaultNum) {
		int realVal = defaultNum;

		try {
			// Missing keys (null) and non-numeric values both throw here and leave the default,
			// e.g. "12a" gives defaultNum.
			realVal = Integer.parseInt((String)handleGetObject(key));
		} catch(Exception e) {}

		return realVal;
	}	// getInteger





	/**
	 * Special method to read property height values.
	 */
	public int getHeightValue(String propertyKey) {
		if (propertyKey != null) {
			if (propertyKey.equals(MENU_HEIGHT)) return menuHeight;
			if (propertyKey.equals(GW_BOTTOM_OFFSET)) return gwBottomOffset;
		}

		return 0;
	}// getHeightValue






	/**
	 * Returns true if bold fonts are allowed.
	 */
	public boolean isBoldAllowed() {
		return boldAllowed;
	}// isBoldAllowed






	/**
	 * Returns the default measurement metric unit.
	 */
	public int getDefaultMetric() {
		return defaultMetric;
	}// getDefaultMetric





	/**
	 * Returns the Font associated with the font key.  If there is no font for
	 * the associated key, then the default button font is returned.
	 *
	 * @return	null if no default could be set (ie - when something is really wrong)
	 */
	public Font getFont(String propertyKey) {
		try	{
			if (propertyKey != null) {
				// A font field that readFont left null causes a NullPointerException here, and the
				// method returns null instead.
				if (propertyKey.equals(TITLE_FONT)) 	   return titleFont.getFont();
				if (propertyKey.equals(ALT_TITLE_FONT))    return altTitleFont.getFont();
				if (propertyKey.equals(BUTTON_FONT))       return buttonFont.getFont();
				if (propertyKey.equals(TEXT_FONT)) 	   	   return textFont.getFont();
				if (propertyKey.equals(ALT_TEXT_FONT))     return altTextFont.getFont();
				if (propertyKey.equals(SMALL_FONT)) 	   return smallFont.getFont();
				if (propertyKey.equals(STORY_FONT)) 	   return storyFont.getFont();
				if (propertyKey.equals(PRINT_FONT)) 	   return printFont.getFont();
				if (propertyKey.equals(PRINT_HEADLINE_FONT)) return printHeadlineFont.getFont();
			}

			/* As a fallback measure, return the regular ol button font. */
			return buttonFont.getFont();

		} catch (Exception ex) {
		}

		return null;
	}	// getFont





	/**
	 * Returns the FontDescriptor associated with the font key.  If there is no font for
	 * the associated key, then the default button font is returned.
	 */
	public FontDescriptor getFontDescriptor(String propertyKey) {
		if (propertyKey != null) {
			if (propertyKey.equals(TITLE_FONT))    		   return titleFont;
			if (propertyKey.equals(ALT_TITLE_FONT)) 	   return altTitleFont;
			if (propertyKey.equals(BUTTON_FONT)) 		   return buttonFont;
			if (propertyKey.equals(TEXT_FONT))    		   return textFont;
			if (propertyKey.equals(ALT_TEXT_FONT)) 		   return altTextFont;
			if (propertyKey.equals(SMALL_FONT)) 		   return smallFont;
			if (propertyKey.equals(STORY_FONT)) 		   return storyFont;
			if (propertyKey.equals(PRINT_FONT)) 		   return printFont;
			if (propertyKey.equals(PRINT_HEADLINE_FONT))   return printHeadlineFont;
		}

		/* As a fallback measure, return the regular ol button font. */
		return buttonFont;
	}	// getFontDescriptor





	/**
	 * Returns the character encoding for the selected language
	 */
	public String getCharEncoding() {
		return charEncoding;
	}





	/**
	 * The minimum font size that will be allowed to use for HTML/CSS font
	 * sizes.
	 */
	public int getMinHtmlFontSize() {
		return minHtmlFontSize;
	}






	/**
	 * Compares the bundle prefix, version, language code and country code
	 * with those of the given bundle.
 	 *
	 * @param	bundle  The ResourceBundle to compare against.
	 *
	 * @return true if all of these values match, false otherwise.
	 */
	public boolean equals(BaseResourceBundle bundle) {

		boolean returnVal = false;

		try {
			if(bundle == null) {
				returnVal = false;
			} else if(	(bundlePrefix == null ? bundle.bundlePrefix == null : bundlePrefix.equals(bundle.bundlePrefix)) &&
						version  == bundle.version &&
						languageCode.equals(bundle.languageCode) &&
						countryCode.equals(bundle.countryCode) ) {

						returnVal = true;
			}

		} catch(Exception e) {
			CoreUtilities.logException("Exception in equals(): ", e);
			returnVal = false;
		}

		return returnVal;
	}	// equals




}	// BaseResourceBundle
