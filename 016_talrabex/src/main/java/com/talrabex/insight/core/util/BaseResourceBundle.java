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
 * This class holds internationalized data for a specific locale.
 * <P>Contains multiple String resources that provide locale dependent values for the
 * following:
 * <LI>String resource for the character encoding</LI>
 * <LI>Font mappings</LI>
 * <LI>Resources for such things as button labels</LI>
 * <P>BaseResourceBundle has a built in function for verifying a properties
 * file against the keys declared in this class.
 */
public class BaseResourceBundle extends ResourceBundle
                                implements Serializable, UIResourceBundle {

	static final long serialVersionUID = -2904220918587373795L;

	/**
	 * When true the static method verifyAgainstPropsFile() will display
     * all properties that it is scanning versus just displaying keys
     * that are in the properties file but not recognized as ResourceBundle keys
     * in this class.
	 */
	protected static boolean SHOW_ALL_DEBUG = false;

	/** Root String for key Properties. */
	public static final String PROPERTY_PREFIX = "P_";
	/** Root String for key Display properties. */
	public static final String DISPLAY_PREFIX = "D_";
	/** Root String for Label/text key properties. */
	public static final String TEXT_PREFIX = "T_";
	/** Root String for tool tip text prefixes. */
	public static final String TOOLTIP_PREFIX = "TT_";

	// Properties identifying the resource bundle.
	//
	/** The Resource bundle version number. */
	public static final String VERSION = "P_VERSION";
	/** The language code of the resource bundle. */
	public static final String LANGUAGE_CODE = "P_LANGUAGE_CODE";
	/** The country (or country equivalent) code of the resource bundle. */
	public static final String COUNTRY_CODE = "P_COUNTRY_CODE";
	/** The prefix of the resource bundle. */
	public static final String BUNDLE_PREFIX = "P_BUNDLE_PREFIX";
	/** Optional property that may contain a URL to a page that corresponds to
     *  the languageCode & countryCode.
     */
	public static final String FONT_URL = "P_FONT_URL";
	/** Key for the input method engine flag. */
	public static final String USE_IME = "P_USE_IME";

	// Display heights that can vary with the resource bundle.
	//
	/** Menu height property. */
	public static final String MENU_HEIGHT = "D_MENU_HEIGHT";
	/** Bottom offset height property. */
	public static final String GW_BOTTOM_OFFSET = "D_GW_BOTTOM_OFFSET";

	/** Reflects the acceptability of the Bold font style. */
	public static final String BOLD_ALLOWED = "D_BOLD_ALLOWED";

    /** String for the character encoding of the resource bundle. */
    public static final String CHAR_ENCODING      = "D_CHAR_ENCODING";
    /** Minimum HTML font size for the locale. */
    public static final String MIN_HTML_FONT_SIZE = "D_MIN_HTML_FONT_SIZE";
    /** Property FEET. */
	public static final String METRIC_FEET        = "FEET";
    /** Property INCHES. */
	public static final String METRIC_INCHES      = "INCHES";
    /** Property METERS. */
	public static final String METRIC_METERS      = "METERS";
    /** Property CENTIMETERS. */
	public static final String METRIC_CENTIMETERS = "CENTIMETERS";
	/** Property for whether FEET/INCHES or METERS/CENTIMETERS are used. */
	public static final String DEFAULT_METRIC     = "D_DEFAULT_METRIC";

	// Globally used Font-Containing Properties with a "_FONT" suffix
	/** Font properties with a "_FONT" suffix process this key value. */
	public static final String TITLE_FONT             = "D_TITLE_FONT";
	/** Font properties with a "_FONT" suffix process this key value. */
	public static final String ALT_TITLE_FONT         = "D_ALT_TITLE_FONT";
	/** Font properties with a "_FONT" suffix process this key value. */
	public static final String BUTTON_FONT            = "D_BUTTON_FONT";
	/** Font properties with a "_FONT" suffix process this key value. */
	public static final String TEXT_FONT              = "D_TEXT_FONT";
	/** Font properties with a "_FONT" suffix process this key value. */
	public static final String ALT_TEXT_FONT          = "D_ALT_TEXT_FONT";
	/** Font properties with a "_FONT" suffix process this key value. */
	public static final String SMALL_FONT             = "D_SMALL_FONT";
    /** Optional font property */
	public static final String STORY_FONT             = "D_STORY_FONT";
	/** Optional font property */
	public static final String PRINT_FONT             = "D_PRINT_FONT";
	/** Optional font property */
	public static final String PRINT_HEADLINE_FONT    = "D_PRINT_HEADLINE_FONT";

	// Suffixes for the 3 Font descriptor parts
	/** Font properties with a "_FONT" suffix make processing the font attributes easier. */
	public static final String FONT_NAME  = "_NAME";
	/** Font properties with a "_FONT" suffix make processing the font attributes easier. */
	public static final String FONT_STYLE = "_STYLE";
	/** Font properties with a "_FONT" suffix make processing the font attributes easier. */
	public static final String FONT_SIZE  = "_SIZE";

	// Styles names that can be retrieved from locale specific resources,
	// and translated into java Font styles.
	//
    /** Font style as used inside a resource bundle, but translated to Font.PLAIN. */
	protected static final String FONT_STYLE_PLAIN  = "FONT_STYLE_PLAIN";
    /** Font style as used inside a resource bundle, but translated to Font.BOLD. */
	protected static final String FONT_STYLE_BOLD   = "FONT_STYLE_BOLD";
    /** Font style as used inside a resource bundle, but translated to Font.ITALIC. */
	protected static final String FONT_STYLE_ITALIC = "FONT_STYLE_ITALIC";

	// Labels with a "T_" prefix may contain localized text.
	//
    /** Property T_BLUE. */
	public static final String BLUE       = "T_BLUE";
    /** Property T_ORANGE. */
	public static final String ORANGE     = "T_ORANGE";
    /** Property T_YELLOW. */
	public static final String YELLOW     = "T_YELLOW";
    /** Property T_LIME_GREEN. */
	public static final String LIME_GREEN = "T_LIME_GREEN";
    /** Property T_TURQUOISE. */
	public static final String TURQUOISE  = "T_TURQUOISE";
    /** Property T_RED. */
	public static final String RED        = "T_RED";
    /** Property T_MAGENTA. */
	public static final String MAGENTA    = "T_MAGENTA";
    /** Property T_LIGHT_BLUE. */
	public static final String LIGHT_BLUE = "T_LIGHT_BLUE";
    /** Property T_MAUVE. */
	public static final String MAUVE      = "T_MAUVE";
    /** Property T_TAN. */
	public static final String TAN        = "T_TAN";
    /** Property T_OLIVE. */
	public static final String OLIVE      = "T_OLIVE";

    /** Property T_T_ANCILLARY_DATA_NOT_FOUND. */
	public static final String ANCILLARY_DATA_NOT_FOUND = "T_T_ANCILLARY_DATA_NOT_FOUND";
    /** Property T_CANCEL. */
	public static final String CANCEL = "T_CANCEL";
    /** Property T_CONFIRM_NEW_FONT_TITLE_BAR. */
	public static final String CONFIRM_NEW_FONT_TITLE_BAR = "T_CONFIRM_NEW_FONT_TITLE_BAR";
    /** Property T_FONT_DOWNLOAD_INSTRUCTIONS. */
	public static final String FONT_DOWNLOAD_INSTRUCTIONS = "T_FONT_DOWNLOAD_INSTRUCTIONS";
    /** Property T_FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR. */
	public static final String FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR = "T_FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR";
    /** Property T_IS_TEXT_LEGIBLE. */
	public static final String IS_TEXT_LEGIBLE = "T_IS_TEXT_LEGIBLE";
    /** Property T_NO. */
	public static final String NO = "T_NO";
    /** Property T_OK. */
	public static final String OK = "T_OK";
    /** Property T_OK_LC. */
	public static final String OK_LC = "T_OK_LC";
	/** Property T_SPACE_CHAR. */
	public static final String SPACE_CHAR = "T_SPACE_CHAR";
    /** Property T_YES. */
	public static final String YES = "T_YES";

	/** Property T_VERIFICATION_TEST_STRING. */
	public static final String VERIFICATION_TEST_STRING = "T_VERIFICATION_TEST_STRING";


	/** Misc data from the properties for information only. */
	public int version;
	public String bundlePrefix;
    /** Language code of the locale. */
	public String languageCode;
    /** Country code of the locale. */
	public String countryCode;
    /** Optional font-testing page that corresponds to the locale. */
	public String fontUrl;

    /** Main GUI menu height to use in this locale. */
	protected int menuHeight;
    /** Bottom offset height to use in this locale. */
	protected int gwBottomOffset;
    /** Whether the Bold font style is allowed. */
	protected boolean boldAllowed;
	/** Character encoding of the locale, 8859_1 by default. */
	protected String charEncoding;
    /** Minimum HTML font size for the locale. */
    protected int minHtmlFontSize;
    /** Default metric of the locale. */
	protected int defaultMetric;

    /** Main font property. */
	protected FontDescriptor titleFont;
    /** Alternate title font property. */
	protected FontDescriptor altTitleFont;
    /** Main font property. */
	protected FontDescriptor buttonFont;
    /** Main font property. */
	protected FontDescriptor textFont;
    /** Alternate font property. */
	protected FontDescriptor altTextFont;
    /** Small font property. */
	protected FontDescriptor smallFont;
    /** Story font property. */
	protected FontDescriptor storyFont;
    /** Print font property. */
	protected FontDescriptor printFont;
    /** Print headline font property. */
	protected FontDescriptor printHeadlineFont;


/******************************************************************************/
/********************************* Main Method ********************************/
/******************************************************************************/

	/**
	 * Used from the command line, doMain is a utility that verifies
	 * a resource bundle properties file against the symbols declared
	 * in this class.  From the command line:
	 * <pre>
	 *   ResourceBundle -file propsFile [-showAll]
	 * </pre>
	 * Where:
	 * <pre>
	 *   propsFile     is the properties file to verify.
	 *   -showAll is an optional flag that causes the verify
	 *                 method to print information for all
	 *                 recognized resources, not just those
	 *                 that aren't found in the properties file.
	 * </pre>
	 */
	public static void doMain(String[] args) {

		CoreUtilities.setDebugLevel(CoreUtilities.DEBUG_HIGH);
		String propsFile = "";
		boolean helpShown = false;
		
		for(int i=0; i<args.length; i++) {
			if(args[i].equals("-showAll")) {
				// This static flag controls both verification passes, so it has to be set before
				// verifyAgainstPropsFile runs.
				SHOW_ALL_DEBUG = true;
				continue;
			} else if(args[i].equals("-file")) {
				// Takes the next argument as the file path only if one exists. A trailing "-file"
				// leaves propsFile empty.
				if(args.length>=i+2 && args[i+1]!=null) {
					i++;
					propsFile = args[i];
				}
				continue;
			} else if( args[i].equals("-h") || args[i].equals("-help") ||
					   args[i].equals("/help") || args[i].equals("-?") ||
					   args[i].equals("/?") || args[i].equals("/h") ) {
				
				helpShown = true;
				showHelp();
			}

		}

		// With no file given, help is shown unless a help flag has already printed it.
		if( ( propsFile != null && propsFile.length()>0 ) ) {
			verifyAgainstPropsFile(propsFile);
		} else {
			if(!helpShown) {
				CoreUtilities.logWarning("No properties file specified.");
				showHelp();
			}
		}
		// The process always exits with status 0, even when verification logged problems or an
		// exception.
		System.exit(0);
	}


	/**
	 * Retrieve the BaseResourceBundle for the default locale
	 * @return BaseResourceBundle the default locale BaseResourceBundle
	 */
	public static BaseResourceBundle getInstance(String bundleNameBase)
	    throws CoreException {
		// A null locale here is replaced by Locale.getDefault() in the two-argument form.
		return getInstance(bundleNameBase, null);
	}


	/**
	 * Retrieve an instance of the specified bundle based on locale.
	 * The actual bundle resource should be named baseName + "_" + language.
	 *
	 * <B>NOTE:</B> Locale === Language, no countries and no variants!
     *
     * @param bundleNameBase The base name and dir path if any.
     * @param localeToUse    Which locale to load. The null default is Locale.getDefault().
	 * @return               BaseResourceBundle The populated resource bundle
	 */
	public static BaseResourceBundle getInstance(String bundleNameBase,
	                                             Locale localeToUse)
	    throws CoreException {

		try {
			if(localeToUse == null) {
				localeToUse = Locale.getDefault();
			}
			// NOTE: Language, no country, no variant!
			String bundleName = bundleNameBase + "_" + localeToUse.getLanguage();
		    return new BaseResourceBundle(CoreUtilities.readToBytes(bundleName));
		} catch(java.io.IOException ioe) {
			// The IOException from reading the bundle is wrapped, so callers handle only
			// CoreException.
			throw new CoreException(ioe);
		}
	}


	/**
	 * Return the Font style representation of a BaseResourceBundle font style String
	 */
	public static int getFontStyleFromString(String fontStyleString) {

		// 0 is the value of Font.PLAIN, so null or unknown strings give plain style.
		int toReturn = 0;

		if ( FONT_STYLE_PLAIN.equals(fontStyleString) ) {
			toReturn = Font.PLAIN;
		} else if ( FONT_STYLE_BOLD.equals(fontStyleString) ) {
			toReturn = Font.BOLD;
		} else if ( FONT_STYLE_ITALIC.equals(fontStyleString) ) {
			toReturn = Font.ITALIC;
		}

		return toReturn;
	}


	/**
	 * Print the help information for the command line.
	 */
	public static void showHelp() {
		System.out.println( "\nUsage: ResourceBundle -file <properties file name> [-showAll] \n"+
							"\n" +
							"         -file     The path to the properties file to check against.\n" +
							"         -showAll  Show keys that were found correctly, in ition to\n" +
							"                   problems found."
		);
	}

/******************************************************************************/
/******************************** Verify Method *******************************/
/******************************************************************************/

	/**
	 * Verifies a resource bundle properties file against the symbols declared
	 * in this class.  The results are posted to the CoreUtilities as
	 * CoreUtilities.logInfo().
	 * @param propsFile String
	 */
	protected static void verifyAgainstPropsFile(String propsFile) {
		try {
			// Building the bundle from the file first makes a file that is unreadable or badly
			// formed fail here, before either check runs. The file is read a second time below
			// into a plain Properties for the raw key list.
			BaseResourceBundle bundle = new BaseResourceBundle(propsFile);
			Class bundleClass = bundle.getClass();

			Properties theProps = new Properties();
			theProps.load(new FileInputStream(propsFile));

			// Check to see that every key in the props file has a corresponding
			// String in this class.
			//
			Vector messages = new Vector();

			Enumeration propsKeys = theProps.propertyNames();

			while(propsKeys.hasMoreElements()) {
				String currentKey = (String)propsKeys.nextElement();
				// Every key is cut by the length of "P_", two characters, whatever its real
				// prefix, so "D_MENU_HEIGHT" and "T_OK" are checked as "MENU_HEIGHT" and "OK". The
				// result is then looked up as a public field name, not as a key value. A key
				// shorter than two characters throws here and ends the whole check through the
				// outer catch.
				currentKey = currentKey.substring("P_".length());

				// Font keys carry name, style and size suffixes
				currentKey = trimFontSuffix(currentKey);

				Field theField = null;

				try {
					theField = bundleClass.getField(currentKey);
				} catch(NoSuchFieldException nsfe) {
					theField = null;
				}

				if(theField == null) {
					messages.addElement(new String("NOT DEFINED: Key: "+currentKey));
				} else {
					if(SHOW_ALL_DEBUG) {
						messages.addElement(new String("DEFINED:     Key: "+currentKey));
					}
				}
			}

			// Output the messages
			CoreUtilities.logInfo("");
			CoreUtilities.logInfo("Keys present in the properties file, but that are not defined strings:");

			if(messages.isEmpty()) {
				CoreUtilities.logInfo("  No spurious keys found.");
			} else {
				Enumeration theMessages = messages.elements();
				while(theMessages.hasMoreElements()) {
					CoreUtilities.logInfo((String)theMessages.nextElement());
				}
			}

			// Check to see that every declared field in this class has a
			// corresponding entry in the properties file:
			//
			messages = new Vector();

			Field[] publicFields = bundleClass.getFields();
			for(int i=0; i<publicFields.length; i++) {
				Field keyField = publicFields[i];

				// Only public static final String fields count as keys. The instance String fields
				// such as bundlePrefix are public but not static, so they are skipped by the
				// modifier test below.
				if(keyField.getType().equals(Class.forName("java.lang.String"))) {
					int modifiers = keyField.getModifiers();

					if(Modifier.isPublic(modifiers)
					   && Modifier.isStatic(modifiers)
					   && Modifier.isFinal(modifiers) ) {

						// The field is static, so the bundle argument is ignored by get(). It only
						// has to be some object.
						String key = (String) keyField.get(bundle);

						// A font key is never stored under its own name. It is checked as three
						// entries, key plus "_NAME", "_SIZE" and "_STYLE". For example,
						// "D_TITLE_FONT" needs "D_TITLE_FONT_NAME", "D_TITLE_FONT_SIZE" and
						// "D_TITLE_FONT_STYLE".
						if ( key.startsWith(DISPLAY_PREFIX ) && key.endsWith("_FONT")) {

							// Test for the Font name
							String fontKey = key;
							fontKey += FONT_NAME;

							String value = theProps.getProperty(fontKey,null);

							// Pads the key to 30 characters so the "Value:" column lines up in the
							// log. The padding happens after the lookup, so it never changes the
							// key that is searched for.
							while(fontKey.length() < 30) {
								fontKey += " ";
							}

							if(value == null || value.length()==0) {
								messages.addElement(new String("NOT FOUND:   Key: "+fontKey+" Value: "+value));
							} else {
								if(SHOW_ALL_DEBUG) {
									messages.addElement(new String("FOUND:       Key: "+fontKey+" Value: "+value));
								}
							}

							// Test for the Font size
							fontKey = key;
							fontKey += FONT_SIZE;

							value = theProps.getProperty(fontKey,null);

							while(fontKey.length() < 30) {
								fontKey += " ";
							}

							if(value == null || value.length()==0) {
								messages.addElement(new String("NOT FOUND:   Key: "+fontKey+" Value: "+value));
							} else {
								if(SHOW_ALL_DEBUG) {
									messages.addElement(new String("FOUND:       Key: "+fontKey+" Value: "+value));
								}
							}

							// Test for the Font style
							fontKey = key;
							fontKey += FONT_STYLE;

							value = theProps.getProperty(fontKey,null);

							while(fontKey.length() < 30) {
								fontKey += " ";
							}

							if(value == null || value.length()==0) {
								messages.addElement(new String("NOT FOUND:   Key: "+fontKey+" Value: "+value));
							} else {
								if(SHOW_ALL_DEBUG) {
									messages.addElement(new String("FOUND:       Key: "+fontKey+" Value: "+value));
								}
							}
						} else {

							String value = theProps.getProperty(key,null);

							// Padding changes the local key only after getProperty has already
							// used it.
							while(key.length() < 30) {
								key += " ";
							}

							if(value == null || value.length()==0) {
								messages.addElement(new String("NOT FOUND:   Key: "+key+" Value: "+value));
							} else {
								if(SHOW_ALL_DEBUG) {
									messages.addElement(new String("FOUND:       Key: "+key+" Value: "+value));
								}
							}
						}
					}
				}
			}

			// Output the messages
			CoreUtilities.logInfo("");
			CoreUtilities.logInfo("Defined key strings not found in the properties file:");
			CoreUtilities.logInfo("  (NOTE: Keys beginning with \"D_\" are optional)");

			if(messages.isEmpty()) {
				CoreUtilities.logInfo("  No missing keys found.");
			} else {
				Enumeration theMessages = messages.elements();
				while(theMessages.hasMoreElements()) {
					CoreUtilities.logInfo((String)theMessages.nextElement());
				}
			}

		} catch(Exception exc) {
			CoreUtilities.logException("Exception in verifyAgainstPropsFile(): ",exc);
		}
	}

	/**
	 * This method trims the _NAME, _STYLE and _SIZE suffixes from font keys so
	 * that property entries can be checked against the set of known properties.
	 */
	protected static String trimFontSuffix(String currentKey) {
		// This key ends in "_FONT_SIZE" but is a plain setting, not a font part. It must be tested
		// before the suffix branches, or it would be cut to "MIN_HTML_FONT".
		if(currentKey.equals("MIN_HTML_FONT_SIZE")) {
			return currentKey;
		} else if(currentKey.endsWith("_FONT_NAME")) {
			// With the suffix removed, the three keys "X_FONT_NAME", "X_FONT_STYLE" and
			// "X_FONT_SIZE" all map to "X_FONT", so one font gives three lookups of the same name.
			return currentKey.substring(0,currentKey.length()-"_NAME".length());
		} else if(currentKey.endsWith("_FONT_STYLE")) {
			return currentKey.substring(0,currentKey.length()-"_STYLE".length());
		} else if(currentKey.endsWith("_FONT_SIZE")) {
			return currentKey.substring(0,currentKey.length()-"_SIZE".length());
		}

		return currentKey;
	}

/******************************************************************************/
/********************************* Constructors *******************************/
/******************************************************************************/

	/** Hash table with cached resource strings */
	protected Hashtable cachedProps = null;
	/** This table stores the file properties during the loading, then nulls */
	protected transient Properties loadingProps = null;
	/** Determines if properties have been loaded. */
	protected boolean propertiesLoaded = false;
	/** When true, terminate() leaves this instance's contents intact. */
	protected boolean cached = false;


	/**
	 * Constructor. Reads resources from a file.
	 * @param localeToLoad is the full or partial path and file name of the
	 * properties that correlate with the locale.
	 */
	public BaseResourceBundle(String localeToLoad) throws IOException {
		this(new File(localeToLoad));
	}

	/**
	 * Constructor. Reads the resources from a file.
	 * @param localeToLoad is the file of the properties that correlate with the locale.
	 */
	public BaseResourceBundle(File localeToLoad) throws IOException {
		this(new FileInputStream(localeToLoad));
	}


	/**
	 * Constructor. Reads the resources from a stream.
	 * @param localeToLoad is the input stream of the properties.
	 */
	public BaseResourceBundle(InputStream localeToLoad) throws IOException {
		loadProperties(localeToLoad);
	}


	/**
	 * Constructor. Creates an empty resource bundle.
	 */
	public BaseResourceBundle() {
			// With no loadingProps, this leaves cachedProps as an empty table. Every lookup then
			// misses, so callers get their defaults.
			cacheProperties();
			propertiesLoaded = true;
	}


    /**
     * Constructor. Creates an empty resource bundle, optionally flagged as
     * cached so that terminate() leaves it intact.
     */
    public BaseResourceBundle(boolean isNeverClear)
    {
		this();
        // this() has already loaded an empty bundle. This flag only controls whether terminate()
        // clears it later.
        setCached(isNeverClear);
    }


	/**
	 * Sets if this resource bundle must not be cleared by terminate()
	 * @param on boolean
	 */
	public void setCached(boolean on) {
		cached = on;
	}

	/**
	 * Tests to see if this resource bundle has been flagged not to be cleared
	 * @return boolean
	 */
	public boolean isCached() {
		return cached;
	}

	/** Sets all values to null for GC, unless this instance is cached */
	public void terminate()
    {
        // Bypass clearing if this is a cached instance
        if (cached) return;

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

		// Once this runs, cachedProps is null and get() and handleGetObject return null for every
		// key. The instance must not be used after terminate() unless it was flagged cached.
		cachedProps.clear();
        cachedProps = null;
    }


	/**
	 * Helper method, from the constructor, reads the properties/resources from a Stream
     * into this ResourceBundle.
	 * @param is The input stream to read from.
	 */
	protected void loadProperties(InputStream is) throws IOException
    {
		loadingProps = new Properties();
		loadingProps.load(is);
		// The stream is closed only when load succeeds. If load throws an IOException, the stream
		// is left open and the exception reaches the constructor's caller.
		is.close();

		// The order matters. Fields are read while propertiesLoaded is still false, so lookups hit
		// loadingProps. The table is then copied into cachedProps, and only after that is the flag
		// set and loadingProps dropped.
		loadProperties();
		cacheProperties();
		propertiesLoaded = true;
		loadingProps = null;
	}

	/**
	 * This method reads the properties from the loadingProps internal variable
	 * into the fields of this BaseResourceBundle.
	 * <P>Caution: The loadingProps are not nulled by this method.
	 */
	protected void loadProperties() {

		bundlePrefix                = readProperty(BUNDLE_PREFIX);
		languageCode                = readProperty(LANGUAGE_CODE);
		countryCode                 = readProperty(COUNTRY_CODE);
		fontUrl                     = readProperty(FONT_URL);

		// Read the Version number
		try {
			// A missing key gives null here, parseInt throws, and the version becomes 0.
			version = Integer.parseInt(readProperty(VERSION));
		} catch(Exception exc) {
			version = 0;
		}

		// Heights
		try {
			// The default "18" makes a missing key give 18. The catch gives the same 18 for a
			// value that cannot be parsed.
			menuHeight = Integer.parseInt(readProperty(MENU_HEIGHT,"18"));
		} catch(Exception exc) {
			menuHeight = 18;
		}

		try {
			gwBottomOffset = Integer.parseInt(readProperty(GW_BOTTOM_OFFSET,"0"));
		} catch (Exception exc) {
			gwBottomOffset = 0;
		}

		try {
			// Only the value 1 enables bold, and a missing key reads as "0", which means not
			// allowed. A value that is present but not numeric falls to the catch and means
			// allowed.
			boldAllowed = Integer.parseInt(readProperty(BOLD_ALLOWED,"0"))==1;
		} catch(Exception exc) {
			boldAllowed = true;
		}

		try {
			minHtmlFontSize = Integer.parseInt(readProperty(MIN_HTML_FONT_SIZE,"1"));
		} catch(Exception exc) {
			minHtmlFontSize = 1;
		}

		// Centimeters by default
		try {
			// A missing key falls back to the "CENTIMETERS" name. The catch instead sets the int 4
			// directly, for values getMetricFromString rejects.
			defaultMetric = ObjectDimension.getMetricFromString(readProperty(DEFAULT_METRIC,METRIC_CENTIMETERS));
		}
		catch(Exception exc) {
			defaultMetric = 4;
		}

		// Default to Latin-1
		charEncoding               = readProperty(CHAR_ENCODING,"8859_1");

		// Font descriptors
		//
		titleFont                  = readFont(TITLE_FONT,     new Font("Sansserif", Font.BOLD, 12));
		altTitleFont               = readFont(ALT_TITLE_FONT, new Font("Sansserif", Font.BOLD, 12));
		buttonFont                 = readFont(BUTTON_FONT,    new Font("Dialog", Font.BOLD, 12));
		textFont                   = readFont(TEXT_FONT,      new Font("Sansserif", Font.BOLD, 11));
		altTextFont                = readFont(ALT_TEXT_FONT,  new Font("Sansserif", Font.BOLD, 11));
		smallFont                  = readFont(SMALL_FONT,     new Font("Dialog", Font.BOLD, 10));
		storyFont                  = readFont(STORY_FONT,     new Font("Dialog", Font.BOLD, 12));
        printFont                  = readFont(PRINT_FONT,     new Font("Serif",  Font.PLAIN, 10));
        printHeadlineFont          = readFont(PRINT_HEADLINE_FONT, new Font("Sansserif", Font.BOLD, 13));
	}

	/**
	 * Helper method. Caches the properties/resources in the loadingProps into
	 * the cachedProps Hash table.
	 */
	protected void cacheProperties() {
		// A new table is made even when there is nothing to copy. After loading, handleGetObject
		// and getKeys therefore never see a null table, until terminate() runs.
		cachedProps = new Hashtable();

		if (loadingProps == null) {
			return;
		}

		Enumeration keys = loadingProps.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) loadingProps.get(key);

			cachedProps.put(key, value);
		}
	}

	/**
	 * Reads a property from the resource bundle.  Note: if the property
	 * doesn't exist, a null value is returned.
	 * @param	key	A String containing the key of the property to read.
	 * @return	A String containing the value of the property.
	 */
	public String readProperty(String key) {
		return readProperty(key, null);
	}

	/**
	 * Reads a property from the resource bundle.  Note: if the property
	 * doesn't exist, the defaultValue is returned.
	 * @param	key	A String containing the key of the property to read.
	 * @param	defaultValue	A string containing the default value to return
	 *               if the property doesn't exist.
	 * @return	a String containing the value of the property, or the default
	 *          if there is no such key.
	 */
	public String readProperty(String key, String defaultValue) {
		String toReturn = null;

		try {
			toReturn = getString(key);
		}
		// No such key, so return default.
		catch(MissingResourceException mre) {
			toReturn = defaultValue;
		}

		return toReturn;
	}

	/**
	 * Gets an object for the given property key, from the loading properties
	 * while loading and from the cached properties afterwards.
	 */
	public Object handleGetObject(String key) throws MissingResourceException {

		// Before loading finishes, lookups go to loadingProps. loadProperties() reads every field
		// through getString, which calls this method, while cachedProps does not exist yet.
		// Swapping this order would make all reads during loading return defaults.
		if(propertiesLoaded == false) {
			if(loadingProps != null) {
				return loadingProps.get(key);
			}
		} else {
			if(cachedProps != null) {
				return cachedProps.get(key);
			}
		}

		// Returning null lets ResourceBundle.getString raise MissingResourceException.
		// readProperty and readFont turn that exception into their default values.
		return null;
	}

	/**
     * Enumerates the known keys in the Resource Bundle
	 */
	public Enumeration getKeys() {
		if(propertiesLoaded == false) {
			// Reached only while loading is in progress. Calling this outside that window, before
			// properties are loaded, finds loadingProps null and throws.
			return loadingProps.propertyNames();
        }
		return cachedProps.keys();
	}

	/**
	 * Get a font descriptor from the properties/resources.  Note: if no such font is found,
	 * a null value is returned.
	 * @param fontName A String containing the name of the font to read.
	 * @return A FontDescriptor representation of the desired font.
	 */
	public FontDescriptor readFont(String fontName) {
		return readFont(fontName, null);
	}


	/**
	 * Get a font descriptor from the properties/resources.
	 * @param fontName A string containing the name of the font to read.
	 * @param defaultFont A font to use if the font can't be read; only if
	 *                    this is null will a null be returned.
	 */
	public FontDescriptor readFont(String fontName, Font defaultFont) {

		FontDescriptor toReturn = null;

		try {
			// Get the name, style and size of the font
			String fontNameValue = getString(fontName + FONT_NAME);
			// A style name that is missing or unknown throws nothing, because
			// getFontStyleFromString returns 0. A style outside the three known names therefore
			// gives plain style.
			int    fontStyleValue = getFontStyleFromString(getString(fontName + FONT_STYLE));
			// The size text is trimmed because values in properties files can carry trailing
			// spaces. Any missing part of the font, or a bad size, throws and falls to the default
			// font.
			int    fontSizeValue = Integer.parseInt(getString(fontName + FONT_SIZE).trim());	// note: can throw numberformatexception

			if(fontNameValue != null) {
				toReturn = new FontDescriptor(fontNameValue, fontStyleValue, fontSizeValue);
			}
		}
		// Return default font if the font can't be read.
		catch(Exception exc) {
			if(defaultFont != null) {
				// With a null default, the result stays null. getFont then throws on the null and
				// the catch returns null.
				toReturn = new FontDescriptor(defaultFont);
			}
		}

		return toReturn;
	}


	/**
	 * Returns the specified string resource.
	 * @param key      the string value to get.
     * @return        the specified resource string, or "" if the lookup fails.
	 */
	public String get(String key) {
		try {
			// A missing key returns null, not "". The "" is returned only when the lookup throws,
			// such as when the value is not a String.
			return(String) handleGetObject(key);
		} catch(Exception exc) {
			return "";
		}
	}

	/**
	 * Returns the specified resource as an int.
	 * @param key          the string value to get.
	 * @return             the specified resource value, or 0 if the key
     *                     is not found or not a number.
	 */
	public int getInteger(String key) {
        return getInteger(key,0);
	}

	public int getInteger(String key, int iNotFound) {

		int iReturn = iNotFound;

		try {
			// A missing key gives parseInt(null), which throws NumberFormatException. That lands
			// in the catch, so a missing key and a non-number both give iNotFound.
			iReturn = Integer.parseInt((String)handleGetObject(key));
		} catch (Exception exc) {
			iReturn = iNotFound;
		}

		return iReturn;
	}

	/**
	 * Get the height value for the given height property key, or 0 if the
	 * key isn't recognized.
	 * @return int
	 */
	public int getHeightValue(String heightToGet) {
		if(heightToGet != null) {
          	// Only the two height keys are recognised. Any other key, including null, gives 0.
          	if( heightToGet.equals(MENU_HEIGHT)) {
	  			return menuHeight;
			}
          	if( heightToGet.equals(GW_BOTTOM_OFFSET)) {
	  			return gwBottomOffset;
			}
       	}

		return 0;
	}


	/**
	 * Returns the boldAllowed var.
	 */
	public boolean isBoldAllowed() {
		return boldAllowed;
	}


	/**
	 * Returns the defaultMetric
	 */
	public int getDefaultMetric() {
		return defaultMetric;
	}


	/**
	 * Returns fonts as Font objects.
	 * @param fontDesc The type of font you want, i.e. what property key to use.
	 * @return Returns the loaded Font, or buttonFont if the key isn't recognized.
     *         Returns null if the font can't be retrieved.
	 */
	public Font getFont(String fontDesc) {
		try {
			if(fontDesc != null) {
				if(fontDesc.equals(TITLE_FONT)) {
					return titleFont.getFont();
				}else if(fontDesc.equals(ALT_TITLE_FONT)) {
					return altTitleFont.getFont();
				} else if(fontDesc.equals(BUTTON_FONT)) {
					return buttonFont.getFont();
				} else if(fontDesc.equals(TEXT_FONT)) {
					return textFont.getFont();
				} else if(fontDesc.equals(ALT_TEXT_FONT)) {
					return altTextFont.getFont();
				} else if(fontDesc.equals(SMALL_FONT)) {
					return smallFont.getFont();
				} else if(fontDesc.equals(STORY_FONT)) {
					return storyFont.getFont();
				} else if(fontDesc.equals(PRINT_FONT)) {
					return printFont.getFont();
				} else if(fontDesc.equals(PRINT_HEADLINE_FONT)) {
					return printHeadlineFont.getFont();
				}
			}
			// A null or unrecognised key falls back to the button font. If the chosen descriptor
			// is null, for example after terminate(), the catch below returns null.
			return buttonFont.getFont();        // the default font = buttonFont
		}
		catch(Exception exc) {
		}
		return null;
	}


	/**
	 * Returns font descriptors.
	 * @param fontDesc The type of font you want, i.e. what property key to use.
	 * @return  Returns the loaded FontDescriptor, or buttonFont if the key
     *          isn't recognized.
	 */
	public FontDescriptor getFontDescriptor(String fontDesc) {

		if(fontDesc != null) {

			if(fontDesc.equals(TITLE_FONT)) {
				return titleFont;
			}else if(fontDesc.equals(ALT_TITLE_FONT)) {
				return altTitleFont;
			} else if(fontDesc.equals(BUTTON_FONT)) {
				return buttonFont;
			} else if(fontDesc.equals(TEXT_FONT)) {
				return textFont;
			} else if(fontDesc.equals(ALT_TEXT_FONT)) {
				return altTextFont;
			} else if(fontDesc.equals(SMALL_FONT)) {
				return smallFont;
			} else if(fontDesc.equals(STORY_FONT)) {
				return storyFont;
			} else if(fontDesc.equals(PRINT_FONT)) {
				return printFont;
			} else if(fontDesc.equals(PRINT_HEADLINE_FONT)) {
				return printHeadlineFont;
			}
		}
		// The same fallback applies here: an unknown or null key returns the button font
		// descriptor, which can itself be null.
		return buttonFont;        // the default font = buttonFont
	}


	/**
	 * Returns the character encoding property
	 */
	public String getCharEncoding() {
		return charEncoding;
	}


	/**
	 * Returns the minimum HTML font size for this locale.
	 */
	public int getMinHtmlFontSize() {
		return minHtmlFontSize;
	}


    /**
     * Compares this Resource Bundle to another. "Equal" means having the same
     * bundle prefix, version, language code and country code
	 *
	 * @param bundle the BaseResourceBundle to compare to
	 * @return true if equal, false if not
     */
    public boolean equals(BaseResourceBundle bundle)
    {
		boolean toReturn = false;

		try {

            if(bundle == null)  return false;

            else if((bundlePrefix == null ? bundle.bundlePrefix == null : bundlePrefix.equals(bundle.bundlePrefix)) &&
				    version == bundle.version &&
					languageCode.equals(bundle.languageCode) &&
					countryCode.equals(bundle.countryCode)) {

				toReturn = true;
			}
        } catch(Exception exc) {
			CoreUtilities.logException("Exception in equals(): ",exc);
			toReturn = false;
		}

		return toReturn;
	}
}
