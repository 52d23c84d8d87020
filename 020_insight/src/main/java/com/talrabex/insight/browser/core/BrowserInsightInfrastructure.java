/*
 * Holds the application-wide settings for the browser web application and the per-collection
 * database and media-security tables that request handling reads. customConfigure reads properties
 * in order: the license check and the Java version check come first, then paths, logging flags and
 * redirector settings. It then calls customConfigureCollectionDrivers, customConfigureCollection
 * and customConfigureCollectionSecurity; the collection arrays stay null until the second of these
 * runs. Collection number N lives at array index N-1. Servers listed under "Server.N" keys expand
 * into further slots, starting at maxUsed, and triplet strings are mapped to those slot numbers in
 * both directions. The static state is shared by every instance, and the methods that change it at
 * request time are synchronized.
 */
package com.talrabex.insight.browser.core;

import com.talrabex.insight.browser.wrappers.BrowserInsightCollectionConfiguration;
import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.techempower.EnhancedProperties;
import com.techempower.JdbcConnector;
import com.techempower.Version;
import com.techempower.gemini.BasicInfrastructure;
import com.techempower.gemini.Context;
import com.techempower.gemini.GeminiApplication;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//##########################################################################################
//##########################################################################################

/**
 * Browser Insight Infrastructure Class.  Holds the Browser Insight
 * infrastructure settings.
 */
public class BrowserInsightInfrastructure extends BasicInfrastructure
	implements CoreConstants
{

	/**
	 * Shared by all instances; each constructor overwrites it with its own application.
	 */
	protected static GeminiApplication app = null;

	/**
	 * Upper bound for collection numbers; it sizes every per-collection array and bounds the loops
	 * over "Collection.N" and "Server.N" keys, and customConfigure overwrites it from
	 * MaxBrowserUniqueID.
	 */
	protected static int iCollectionCount				= 100;	// maximum unique browser IDs
  protected static String sDefaultCollectionDriver 		= "JTurbo"; // default DB driver to use
	/**
	 * Driver name per collection slot, at index number minus one; unset keys get
	 * sDefaultCollectionDriver.
	 */
	protected static String []collectionDrivers			= null; // DB driver per collection

	/**
	 * Holds Boolean.TRUE for each collection id that has passed checkCollectionConfiguration, so
	 * later checks skip loading the configuration again.
	 */
	private static Map sCollectionInstances = new HashMap();

	/**
	 * Maps a collection number written as a string to the media-security properties built by
	 * customConfigureCollectionSecurity(int).
	 */
	private static Map collectionSecurity = new HashMap();

	//#################################################################################
	// file settings
	protected String styleSheet	= "browser-insight-styles.css";
	/**
	 * Relative default; the HTMLDirectory property replaces it.
	 */
	protected String htmlPath	= "html/";
	protected String imagePath	= "images/";
	protected String jspPath	= "/jsp/";

	/**
	 * getStyleSheet appends the file name directly, so this value must end with a separator.
	 */
	protected String cssPath	= "css/";
	/**
	 * getJavascriptFile inserts its own "/" after this value, so no trailing slash is needed.
	 */
	protected String javascriptPath = "js/";
	/**
	 * Returned by getServerVersion; replaced by the ServerVersion property.
	 */
	protected int serverVersion = 3;

	/**
	 * Fallback when InsightUserAddress is not set.
	 */
	protected String insightUserAddress		= "localhost";
	/**
	 * Empty unless DefaultBrowserInsightUsername is set; the password below follows the same rule.
	 */
	protected String defaultInsightUsername	= "";
	protected String defaultInsightUserPassword = "";

	// externally configurable redirector database settings
	protected boolean redirectorDbUseLowerCaseCommand				= false;
	protected boolean redirectorDbUseLowerCaseCommandOnSearchValue	= false;
	protected boolean redirectorDbUseDistinctKeyword				= false;
	/**
	 * createRedirectorConnector passes this username and the password below to every connector it
	 * builds.
	 */
	protected String redirectorDbUsername			= "";
	protected String redirectorDbPassword			= "";
	protected String redirectorDbJdbcDriver			= "com.inzoom.jdbcado.Driver";
	protected String redirectorDbJdbcUrlprefix		= "jdbc:izmado:";
	/**
	 * Passed to JdbcConnector as the database name in createRedirectorConnector; the
	 * redirectorDbName property replaces it.
	 */
	protected String redirectorDbName = 
		"Provider=MSDASQL;Driver={Microsoft Access Driver (*.mdb)};Dbq=D:\\Projects\\Insight\\BrowserInsightJSP\\redirectorDatabase\\insightredirector.mdb";
	/**
	 * Returned unchanged by getRedirectorUrl unless the redirectorUrl property replaces it.
	 */
	protected String redirectorUrl = 
		"http://insight.example/browserinsight/browserinsight?" +
			"cmd=redirector&" +
			"cid=4&" +
			"iia=0&" + 
			"gwia=1&" +  
			"gwisp=&" + 
			"ir=-1&" +
			"id=-1&" + 
			"ig=Sample%20Archive&" + 
			"iwas=2&" + 
			"gc=0&" + 
			"iwx=0&" +
			"iwy=0&" +
			"d=0&" + 
			"isl=1";

	//#################################################################################
	// security settings
	protected boolean useSecureLogin = false;	// flag to use secure login

	//#################################################################################
	// debugging settings
	protected String databaseDebugFilename		= "DatabaseConnector.txt";
	/**
	 * Becomes true only when DatabaseDebugMode is exactly "1".
	 */
	protected boolean databaseDebugMode			= false;
	protected String proxyDebugFilename			= "Browser-Insight-Proxy.txt";
	/**
	 * Becomes true only when BrowserInsightProxyDebugMode is exactly "1".
	 */
	protected boolean proxyDebugMode			= false;

	//#################################################################################
	// logging settings
	protected String logDirectory = "logs";

	/**
	 * Query log name; only the name is held here, and logDirectory is held separately.
	 */
	protected String searchQueryLogFilename	= "Browser-Insight-Query-Log.txt";
	/**
	 * On by default: the property defaults to "1", so logging stays on unless the property is set
	 * to some other text.
	 */
	protected boolean searchQueryLogMode	= true;
	
	/**
	 * Like the query log flag, this is on unless UseUniqueListCache is set to something other than
	 * "1".
	 */
	protected boolean uniqueListCacheMode   = true;
	protected boolean caseInsensitiveComparisonMode   = true;

	/**
	 * On unless SessionLogMode is set to something other than "1".
	 */
	protected boolean sessionLogMode		= true;
	/**
	 * getSessionLogFile builds per-collection names from this; an empty value makes it return
	 * null.
	 */
	protected String sessionLogFilename		= "Browser-Insight-Session-Log.txt";
	/**
	 * Cache from triplet string to the session log name that getSessionLogFile built for it.
	 */
	private static HashMap sessionLogNames = new HashMap();

	//#################################################################################
	// other settings
	protected boolean mozillaSupport = true;			// flag to turn on or off Mozilla support

	//#################################################################################
	// database dependent/specific settings for each collection
	protected static String []collectionConnectString		= null;	// remote insight connect strings
	/**
	 * Username per collection slot; "" when the key is absent.
	 */
	protected static String []collectionUsername			= null;	// database username
	protected static String []collectionPassword			= null;	// database password
  
  /**
   * Per-slot media security flag; false unless the yes/no property says otherwise.
   */
  protected static boolean []collectionMediaSecurityEnabled		= null;	// flag for media security enabled
  protected static String []collectionMediaSecurityURL		= null;	// servlet URL
  protected static String []collectionMediaTicketDuration		= null;	// ticket duration
  protected static String []collectionMediaSecuritySecretKey		= null;	// shared secret key
  /**
   * Kept as text; isMediaSecurityTicketless turns it into a boolean.
   */
  protected static String []collectionMediaSecurityTicketless	= null;	// ticketless mode

	//#################################################################################
	// these are values for remote servers which will be populated as needed
	protected static Map serverTrinityList		= new HashMap();	
	/**
	 * Maps a slot number written as a string back to its triplet string, the reverse of
	 * serverTrinityList.
	 */
	protected static Map serverReverseTrinityList	= new HashMap();	
	/**
	 * The next free slot number for server-discovered collections. After customConfigureCollection
	 * it is at least 11, since slots 1 to 10 are kept for directly configured collections.
	 */
	protected static int maxUsed = 0;
	/**
	 * Port to triplet string, filled only by addPortTriplet.
	 */
	protected static Map serverTripletMap = new HashMap();
	/**
	 * Maps a server key to a slot value. customConfigureCollection writes under the server index,
	 * getTrinityKey writes under the server string it is given, and getIDFromAddress reads under
	 * "address:port".
	 */
	protected static Map serverCidMap = new HashMap();

	//#################################################################################
	// speedHorizon tuning
	protected int speedSearchMaxValues = 250;
	/**
	 * Total pages of search results kept cached, replaced by ProxySearchCacheTotalPages; the next
	 * field counts the previous pages among them.
	 */
	protected int proxySearchCacheTotalPages = 7;
	protected int proxySearchCachePrevPages = 2;
     
	/**
	 * Mode number replaced by CollectionSelectionWindowMode; this class gives it no meaning beyond
	 * returning it.
	 */
	protected int collectionSelectionWindowMode = 0;

	// set default language
	protected String defaultLanguage = "0";	

	// set for licensing information
	protected static String DEFAULT_LICENSE_FILE_PATH = "../License-Files";
	/**
	 * Set by customConfigure from the license check; when false, configuration stops before any
	 * other setting is read.
	 */
	protected boolean LICENSED_BROWSER_INSIGHT = false;
	/**
	 * Starts at the static default and can be replaced by LicenseFilePath before the license
	 * check.
	 */
	protected String licenseFilePath = DEFAULT_LICENSE_FILE_PATH;

//##########################################################################################

	public BrowserInsightInfrastructure(GeminiApplication app)
	{
		// The base infrastructure is built before the static application reference is replaced.
		super(app);
		BrowserInsightInfrastructure.app = app;
	}

	/**
	* Get the maximum number of collections available.
	* If the user defines a limit of 50 collections to
	* be used, this will return 50.  It will throw an
	* exception if used for loading collections that
	* are not between 1 and the maximum inclusive.
	*/
	public static int getMaxBrowserUniqueID()
	{ return iCollectionCount; }

	/**
	 * Returns null when the collection is usable and an error message otherwise. The first
	 * successful call loads the configuration, checks the required fields, copies the media flags
	 * into tinfo and caches TRUE; later calls only copy the flags. Because the method is
	 * synchronized, the check and the cache update happen one call at a time.
	 */
	public static synchronized String checkCollectionConfiguration(String collectionId, TrinityCollectionInfo tinfo)
	{
		Object oi = sCollectionInstances.get(collectionId);
		if (oi == Boolean.TRUE)
		{
			// On this cached path nothing is caught, so an id that is not a number within the
			// array range throws out of the method.
			tinfo.setMediaSecurityEnabled(getMediaSecurityEnabled(collectionId));
			tinfo.setMediaSecurityTicketlessMode(isMediaSecurityTicketless(collectionId));
		} else if (oi instanceof String)
			return (String)oi;
		else
		{
			try
    		{
				// Loading can throw; the catch below turns any exception into a message naming the
				// collection.
				BrowserInsightCollectionConfiguration collectionInstance = BrowserInsightHelper.getCollectionConfiguration(collectionId, tinfo);
				// A non-null result is the first missing field's message, returned without caching
				// anything.
				String configCheck = checkForErrors(collectionInstance);	
				if (configCheck != null)
					return configCheck;

				tinfo.setMediaSecurityEnabled(getMediaSecurityEnabled(collectionId));
				tinfo.setMediaSecurityTicketlessMode(isMediaSecurityTicketless(collectionId));

				// The id is cached only after the checks pass, so a failed collection is loaded
				// and checked again on the next call.
				sCollectionInstances.put(collectionId, Boolean.TRUE);	
			}catch(Exception e)
			{ return "Caught exception getting collection configuration for collection "+collectionId+".\n"+e; }
		}

		return null;
	}

	private static String checkForErrors(BrowserInsightCollectionConfiguration collectionInstance)
	{
		// Fields are checked in a fixed order and the first empty one decides the message. Only an
		// exact "" fails, so a null value passes the check.
		if ("".equals(collectionInstance.getConfigurationValue("CollectionName")))
			return "No collection name is present for the collection specified.  "+
				"It is possible that there is no such collection available.";

		if ("".equals(collectionInstance.getConfigurationValue("BrowserBGGroupLeft")))
			return "No left background is specified for the collection.  "+
				"This is potentially a misconfiguration.";

		if ("".equals(collectionInstance.getConfigurationValue("DefaultSortField1")))
			return "No default sort field is specified for the collection.  "+
				"This is potentially a misconfiguration.";

		if ("".equals(collectionInstance.getConfigurationValue("ThumbnailDataField1")))
			return "No thumbnail label field is specified for the collection.  "+
				"This is potentially a misconfiguration.";		
		
		return null;
	}

	/**
	* Grabs our custom initialization properties and sets them.
	*/
	public void customConfigure(EnhancedProperties properties, Version version)
	{
		// Each step below falls back to the field's current value when its property is absent.
		log.debug(version.getProductName() + " calling customConfigure...");

		// This must be read before the license check, which uses the path.
		licenseFilePath					= properties.getProperty("LicenseFilePath", licenseFilePath);

    // check for license before anything else.
		LICENSED_BROWSER_INSIGHT = new InsightLicenseManager(licenseFilePath).checkBrowserInsightLicense();
		// Returning here leaves every field at its default and the collection arrays null, so any
		// per-collection lookup after this throws NullPointerException.
		if (!LICENSED_BROWSER_INSIGHT)
		{
			log.debug(" ATTENTION: No valid license found, please contact Example Vendor for a new license key.",
				100);
			return;
		}

		// The log message ties the value 140 to Java 1.4.0; the early return has the same effect
		// as the license case.
		if (CoreUtilities.detectJavaVersion() < 140)
		{
			log.debug("\n\n\n !!!!! Java Version must be 1.4.0 or greater.  Not continuing configuration. !!!!!\n\n\n", 
				100);
			return;
		}

		htmlPath 							= properties.getProperty("HTMLDirectory",			htmlPath);
		jspPath 							= properties.getProperty("JSPDirectory",			jspPath);
		imagePath 							= properties.getProperty("ImageDirectory",			imagePath);
		javascriptPath 						= properties.getProperty("JavaScriptDirectory",		javascriptPath);
		cssPath 							= properties.getProperty("CSSDirectory",			cssPath);
		// Read before customConfigureCollection, so this value sets the size of every collection
		// array and the loop bounds.
		iCollectionCount 				= properties.getIntegerProperty("MaxBrowserUniqueID",iCollectionCount);
		logDirectory 						= properties.getProperty("Log.File.LogDirectory",	logDirectory);

		// Adds a trailing separator so callers can append a file name; for example, "logs" becomes
		// "logs/" where the separator is "/".
		if(!logDirectory.endsWith(File.separator))
		{
			logDirectory += File.separator;
		}

	    serverVersion = properties.getIntegerProperty("ServerVersion", serverVersion);

		defaultLanguage = properties.getProperty("language", defaultLanguage);

		// Get User Client address from properties.
		insightUserAddress	= properties.getProperty("InsightUserAddress", insightUserAddress);

		defaultInsightUsername = properties.getProperty("DefaultBrowserInsightUsername", defaultInsightUsername);
		defaultInsightUserPassword = properties.getProperty("DefaultBrowserInsightPassword", defaultInsightUserPassword);

		// for external access to database 
		redirectorDbUseLowerCaseCommand = properties.getYesNoProperty("redirectorDbUseLowerCaseCommand", redirectorDbUseLowerCaseCommand);
		redirectorDbUseLowerCaseCommandOnSearchValue = properties.getYesNoProperty("redirectorDbUseLowerCaseCommandOnSearchValue", redirectorDbUseLowerCaseCommandOnSearchValue);
		redirectorDbUseDistinctKeyword = properties.getYesNoProperty("redirectorDbUseDistinctKeyword", redirectorDbUseDistinctKeyword);

		redirectorDbUsername = properties.getProperty("redirectorDbUsername", redirectorDbUsername);
		redirectorDbPassword = properties.getProperty("redirectorDbPassword", redirectorDbPassword);

		redirectorDbJdbcDriver = properties.getProperty("redirectorDbJdbcDriver", redirectorDbJdbcDriver);
		redirectorDbJdbcUrlprefix = properties.getProperty("redirectorDbJdbcUrlprefix", redirectorDbJdbcUrlprefix);
		redirectorDbName = properties.getProperty("redirectorDbName", redirectorDbName);

        redirectorUrl = properties.getProperty("redirectorUrl", redirectorUrl);

		useSecureLogin				= properties.getYesNoProperty("LoginSSL", useSecureLogin);

		// BrowserInsight Debugging Mode
		databaseDebugFilename = properties.getProperty( "DatabaseDebugFilename", databaseDebugFilename );
		// Any value other than "1", including "yes", leaves debugging off.
		databaseDebugMode = properties.getProperty( "DatabaseDebugMode", "0" ).equals( "1" );

		log.debug("databaseDebugFilename = " + databaseDebugFilename );
		log.debug("databaseDebugMode     = " + databaseDebugMode );

		proxyDebugFilename = properties.getProperty( "BrowserInsightProxyDebugFilename", proxyDebugFilename );
		proxyDebugMode = properties.getProperty( "BrowserInsightProxyDebugMode", "0" ).equals( "1" );

		log.debug("proxyDebugFilename = " + proxyDebugFilename );
		log.debug("proxyDebugMode     = " + proxyDebugMode );

		// Query logging
		searchQueryLogFilename = properties.getProperty("SearchQueryLogFile", searchQueryLogFilename);
		// The default "1" keeps query logging on when the property is absent.
		searchQueryLogMode = properties.getProperty("SearchQueryLogMode", "1" ).equals( "1" );

		log.debug("searchQueryLogFile = " + searchQueryLogFilename );
		log.debug("searchQueryLogMode = " + searchQueryLogMode );

		// Cache mode
		uniqueListCacheMode = properties.getProperty("UseUniqueListCache", "1" ).equals( "1" );
				
		log.debug("uniqueListCacheMode = " + uniqueListCacheMode );
		
		// Comparison mode
		caseInsensitiveComparisonMode = properties.getProperty("CaseInsensitiveComparison", "1" ).equals( "1" );
				
		log.debug("caseInsensitiveComparisonMode = " + caseInsensitiveComparisonMode );
		
		// session logging
		sessionLogFilename = properties.getProperty( "SessionLogFile", sessionLogFilename ); 
		sessionLogMode = properties.getProperty( "SessionLogMode", "1" ).equals( "1" );

		log.debug("sessionLogFilename = " + sessionLogFilename );
		log.debug("sessionLogMode = " + sessionLogMode );

		mozillaSupport = properties.getProperty("MozillaSupport", "1").equals("1");
		
		log.debug("mozillaSupport = " + mozillaSupport );

		speedSearchMaxValues = properties.getIntegerProperty("SpeedSearchMaxValues", speedSearchMaxValues);
	    
		log.debug("speedSearchMaxValues = " + speedSearchMaxValues );

		proxySearchCacheTotalPages = properties.getIntegerProperty("ProxySearchCacheTotalPages", 
			proxySearchCacheTotalPages);
		proxySearchCachePrevPages = properties.getIntegerProperty("ProxySearchCachePrevPages", 
			proxySearchCachePrevPages);
    
		log.debug("proxySearchCacheTotalPages = " + proxySearchCacheTotalPages );
		log.debug("proxySearchCachePrevPages = " + proxySearchCachePrevPages );

	    collectionSelectionWindowMode = properties.getIntegerProperty("CollectionSelectionWindowMode", collectionSelectionWindowMode);
	    
		log.debug("collectionSelectionWindowMode = " + collectionSelectionWindowMode );

		// WirelessCompatibilityMode "1" turns off the package-remover output stream on both
		// clients; any other value, or no value, turns it on. The log line prints the inverse of
		// the smart client's flag.
		InsightSmartClient.setUsingPackageRemoverOutputStream(!properties.getProperty( 
		    "WirelessCompatibilityMode", "0" ).equals("1"));
		InsightUserClient.setUsingPackageRemoverOutputStream(!properties.getProperty(   
		    "WirelessCompatibilityMode", "0" ).equals("1"));
		log.debug("WirelessCompatibilityMode = " + !InsightSmartClient.isUsingPackageRemoverOutputStream());
		
		// This is logged before the three collection steps below, which can still log their own
		// messages.
		log.debug(version.getProductName() + " infrastructure ready.");

		// The order is needed: customConfigureCollection allocates and fills the arrays that
		// customConfigureCollectionSecurity reads.
		customConfigureCollectionDrivers(properties);
		customConfigureCollection(properties);
		customConfigureCollectionSecurity();
  }

	
	/**
	* Here we grab the Process Login URL
	* This URL is called when the user presses the login button
	*/
	public String getProcessLoginCmdURL(Context context)
    {
	     // get the set session language with the login command
		 String language = (String)context.getSessionValue("session-language", getDefaultLanguage());
	     // The language comes from the session, or from the default when the session has none. For
	     // example, with language "0" the URL ends in "&language=0"; secure login only prefixes
	     // the secure domain.
	     if( useSecureLogin )
	     {
       	   return getSecureDomain() + context.getServletCmdURL( "process-login" ) + "&" +
	     		"language" + "="  + language;
	     }

	     return context.getServletCmdURL( "process-login" ) + "&" +
	   		"language" + "=" + language;
    }

	/**
	 * Gets the HTML File Directory.
	 */
  public String getHtmlDirectory()
  { return htmlPath; }

	/**
	 * Gets the Image Directory.
	 */
  public String getImageDirectory()
  { return imagePath; }

	/**
	 * Gets the JavaScript Directory.
	 */
  public String getJavaScriptDirectory()
  { return javascriptPath; }

	/**
	 * Gets a script tag for the given JavaScript file.
	 */
  public String getJavascriptFile(String filename)
  { return "<script src=\"" + javascriptPath + "/" + filename + "\"></script>"; }

	/**
	 * Gets the JSP file directory.
	 */
  public String getJspDirectory()
  { return jspPath; }

	/**
	 * Gets the style sheet.
	 */
  public String getStyleSheet()
  { return cssPath + styleSheet; }

	/**
	 * Gets the style sheet link.
	 */
  public String getStyleLink()
  {
    // For example, with the defaults this gives href="css/browser-insight-styles.css".
    return "<link rel=\"STYLESHEET\" type=\"text/css\" href=\"" + getStyleSheet() + "\">";
  }

	/**
	 * Gets the iNet server version to communicate with.
	 */
	public int getServerVersion()
	{ return serverVersion; }

  /**
  *  The limit to which SpeedHorizon queries will return values
  *  between the min and max segment chunks
  */
  public int getSpeedSearchMaxValues()
  { return speedSearchMaxValues; }
  
  /**
   * Returns the CollectionSelectionWindowMode value read in customConfigure.
   */
  public int getCollectionSelectionWindowMode()
  { return collectionSelectionWindowMode; }

	/**
	 * Configures the DB profile of each driver used by a collection or server.
	 * The drivers are read from properties.
	 */
	protected void customConfigureCollectionDrivers(EnhancedProperties properties)
	{
		// Driver names already profiled; the set is shared between collection and server keys, so
		// a driver used by both is configured once.
		HashSet HS = new HashSet();
		for (int i=1; i<=iCollectionCount; i++)
		{
			// Every index from 1 to iCollectionCount is visited, and absent keys yield the default
			// driver, so the default driver's profile is always configured when the count is at
			// least one.
			addDBDDriver(properties.getProperty("Collection."+i+".insightDBDriver", sDefaultCollectionDriver), HS, properties);
			addDBDDriver(properties.getProperty("Server."+i+".insightDBDriver", sDefaultCollectionDriver), HS, properties);
		}
	}

	/**
	 * Configures the profile of the specified driver unless it was already configured.
	 */
	protected void addDBDDriver(String driver, Set HS, EnhancedProperties properties)
	{
		// add returns false for a name already in the set, so repeated drivers are skipped.
		if (HS.add(driver))
		{ // database driver not already set, so set it
			// Each setting below is applied only when "<driver>.<setting>" is defined; otherwise
			// the profile keeps what getProfile returned.
			BrowserInsightDBProfile P = BrowserInsightDBProfile.getProfile(driver);
      if (properties.isDefined(driver+"."+"useDistinctKeyword"))
 			{
				P.setUseDistinctKeyword(properties.getYesNoProperty(driver+"."+"useDistinctKeyword"));
				log.debug("set DistinctKeyword for "+driver+ " "+properties.getYesNoProperty(driver+"."+"useDistinctKeyword"));
			}

      if (properties.isDefined(driver+"."+"useLowerCaseCommand"))
 			{
				P.setUseLowerCaseCommand(properties.getYesNoProperty(driver+"."+"useLowerCaseCommand"));
				log.debug("set UseLowerCaseCommand for "+driver+ " "+properties.getYesNoProperty(driver+"."+"useLowerCaseCommand"));
			}

      if (properties.isDefined(driver+"."+"useLowerCaseCommandOnSearchValue"))
 			{
				P.setUseLowerCaseCommandOnSearchValue(
					properties.getYesNoProperty(
						driver+"."+"useLowerCaseCommandOnSearchValue"));
				log.debug("set UseLowerCaseCommandOnSearchValue for "+driver+ " "+
					properties.getYesNoProperty(
						driver+"."+"useLowerCaseCommandOnSearchValue"));
			}

      if (properties.isDefined(driver+"."+"JDBCDriver"))
 			{
				P.setJDBCDriver(properties.getProperty(driver+"."+"JDBCDriver"));
				log.debug("set JDBCDriver for "+driver+ " "+properties.getProperty(driver+"."+
					"JDBCDriver"));
			}

      if (properties.isDefined(driver+"."+"JDBCUrlPrefix"))
			{
				P.setJDBCUrlPrefix(properties.getProperty(driver+"."+"JDBCUrlPrefix"));
				log.debug("set JDBCUrlPrefix for "+driver+ " "+properties.getProperty(driver+"."+"JDBCUrlPrefix"));
			}

      if (properties.isDefined(driver+"."+"JDBCConnectionPool"))
			{
				P.setJDBCConnectionPool(properties.getIntegerProperty(driver+"."+"JDBCConnectionPool"));
				log.debug("set JDBCConnectionPool for "+driver+ " "+properties.getIntegerProperty(driver+"."+"JDBCConnectionPool"));
			}

      if (properties.isDefined(driver+"."+"JDBCConnectionValidatePeriod"))
			{
				// The property value is multiplied by 1000 before it is stored; for example, 30
				// becomes 30000.
				P.setJDBCConnectionValidatePeriod(1000 * properties.getIntegerProperty(driver+"."+"JDBCConnectionValidatePeriod"));
				log.debug("set JDBCConnectionValidatePeriod for "+driver+ " "+1000*properties.getIntegerProperty(driver+"."+"JDBCConnectionValidatePeriod"));
			}

      // The three escape delimiters, the unicode prefix, the query mode and the subquery flag
      // below are set without a log line.
      if(properties.isDefined(driver+"."+"leftEscapeDelimiter"))
			{
				P.setLeftEscapeDelimiter(properties.getProperty(driver+"."+"leftEscapeDelimiter"));
			}

      if(properties.isDefined(driver+"."+"rightEscapeDelimiter"))
			{
				P.setRightEscapeDelimiter(properties.getProperty(driver+"."+"rightEscapeDelimiter"));
			}

      if(properties.isDefined(driver+"."+"globalEscapeDelimiter"))
			{
				P.setGlobalEscapeDelimiter(properties.getProperty(driver+"."+"globalEscapeDelimiter"));
			}

      if(properties.isDefined(driver+"."+"unicodeFieldPrefix"))
			{
				P.setUnicodeFieldPrefix(properties.getProperty(driver+"."+"unicodeFieldPrefix"));
			}

      if(properties.isDefined(driver+"."+"queryMode"))
			{
				P.setQueryMode(properties.getIntegerProperty(driver+"."+"queryMode"));
			}

      if(properties.isDefined(driver+"."+"useValueFromSubQuery"))
			{
				P.setUseValueFromSubQuery(properties.getYesNoProperty(driver+"."+"useValueFromSubQuery"));
			}
		}
	}




	
	/**
	* Get the custom configuration properties
	* Read all collection names, database connection strings, usernames and passwords
	*/
	protected void customConfigureCollection(EnhancedProperties properties)
	{

		// Direct collections fill their own slots first; collections found on servers then take
		// slots from maxUsed upward.
		log.debug("CollectionCustomConfiguration");

		// initialize constants for collection
		collectionConnectString     		= new String[iCollectionCount];
		collectionUsername          		= new String[iCollectionCount];
		collectionPassword          		= new String[iCollectionCount];
		
	  	collectionMediaSecurityEnabled 		 = new boolean[iCollectionCount];
	  	collectionMediaSecurityURL 			 = new String[iCollectionCount];
	  	collectionMediaTicketDuration		 = new String[iCollectionCount];
	  	collectionMediaSecuritySecretKey	 = new String[iCollectionCount];
	  	collectionMediaSecurityTicketless	 = new String[iCollectionCount];

		collectionDrivers              		= new String[iCollectionCount];

		// obtain  database details for allowed collections
		String td;
		// Absent keys give "" for connect string, user and password, the default driver, false
		// security, "-1" duration, "default" key and "no" ticketless.
		for (int i=1; i<=iCollectionCount; i++)
		{
			td = "Collection."+i+".connectString";
			collectionConnectString[i-1] = properties.getProperty(td, "");

			td = "Collection."+i+".username";
			collectionUsername[i-1] = properties.getProperty(td, "");

			td = "Collection."+i+".password";
			collectionPassword[i-1] = properties.getProperty(td, "");

			td = "Collection."+i+".insightDBDriver";
			collectionDrivers[i-1] = properties.getProperty(td, sDefaultCollectionDriver);

			td = "Collection."+i+".mediaSecurityEnabled";
			collectionMediaSecurityEnabled[i-1] = properties.getYesNoProperty(td, false);

			td = "Collection."+i+".mediaSecurityServletUrl";
			collectionMediaSecurityURL[i-1] = properties.getProperty(td, "");

			td = "Collection."+i+".mediaTicketDuration";
			collectionMediaTicketDuration[i-1] = properties.getProperty(td, "-1");

			td = "Collection."+i+".mediaSecuritySecretKey";
			collectionMediaSecuritySecretKey[i-1] = properties.getProperty(td, "default");

						  td = "Collection."+i+".mediaTicketless";
						  collectionMediaSecurityTicketless[i-1] = properties.getProperty(td, "no");

			// maxUsed ends at the highest collection number that has a connect string.
			if(!(collectionConnectString[i-1]).equals(""))
			{
				maxUsed = i;
				log.debug("Collection " + i + ": " + collectionConnectString[i-1]);
				log.debug("Collection " + i + ": " + collectionDrivers[i-1]);
				log.debug("Collection " + i + ": " + collectionUsername[i-1]);
			}
		}

		// At least slots 1 to 10 stay reserved, then maxUsed moves to the next slot. For example,
		// if the highest configured collection is 3, maxUsed goes to 10 and then 11; if it is 14,
		// maxUsed goes to 15.
		if (maxUsed < 10) 
			maxUsed = 10;
		maxUsed++;
		
		String sconnect;
		String suser;
		String spass;
		String sdrivers;
		List stlist;
		for (int i=1; i<=iCollectionCount; i++)
		{

			// Server keys use the same defaults as collection keys.
			td				= "Server."			+ i + ".connectString";
			sconnect 		= properties.getProperty(td, "");

			td				= "Server."					+ i + ".username";
			suser 			= properties.getProperty(td, "");

			td				= "Server."					+ i + ".password";
			spass 			= properties.getProperty(td, "");

			td				= "Server."			+ i + ".insightDBDriver";
			sdrivers 		= properties.getProperty(td, sDefaultCollectionDriver);

			td             	= "Server." 	+ i + ".mediaSecurityEnabled";
			boolean sEnabled= properties.getYesNoProperty(td, false);

			td             	= "Server."		+ i + ".mediaSecurityServletUrl";
			String sURL	 	= properties.getProperty(td, "");

			td				= "Server." 			+ i + ".mediaTicketDuration";
			String sTicket  = properties.getProperty(td, "-1");

			td			   	= "Server." 				+ i + ".mediaSecuritySecretKey";
			String sKey     = properties.getProperty(td, "default");

			td			   	= "Server." 			+ i + ".mediaTicketless";
			String sTicketless     = properties.getProperty(td, "no");

			// if there's a server to connect, we will add all its collections
			if (sconnect != null && sconnect.length() > 1)
			{
				log.debug("server " + i + ": " + sconnect);
				log.debug("server " + i + ": " + sdrivers);
				log.debug("server " + i + ": " + suser);

				// Each triplet returned for the server takes the next slot, and all of them copy
				// the server's connection and security settings.
				stlist = BrowserInsightHelper.getTrinityList(sconnect, suser, spass, sdrivers);

				for (int J=0; J<stlist.size(); J++)
				{
                    // Make sure we are not exceeding the max collection count
                    if (maxUsed >= iCollectionCount) 
                    {
                        log.debug("MaxCollectionCount reached -- cannot add more collections than "+iCollectionCount);
                        break;
                    }

					log.debug("adding " + maxUsed + ": " + stlist.get(J));
					collectionConnectString[maxUsed-1] = sconnect;
					collectionUsername[maxUsed-1] = suser;
					collectionPassword[maxUsed-1] = spass;
					collectionDrivers[maxUsed-1] = sdrivers;
					collectionMediaSecurityEnabled[maxUsed-1] = sEnabled;
					collectionMediaSecurityURL[maxUsed-1] = sURL;
					collectionMediaTicketDuration[maxUsed-1] = sTicket;
					collectionMediaSecuritySecretKey[maxUsed-1] = sKey;
					collectionMediaSecurityTicketless[maxUsed-1] = sTicketless;

					// The value is maxUsed-1, and each added collection overwrites it, so the
					// server index ends mapped from its last added collection.
					serverCidMap.put(java.lang.Integer.toString(i), java.lang.Integer.toString(maxUsed-1));
					// The triplet maps to the slot number in both directions, which
					// checkTrinityKey, getTrinityKey and lookupTrinity read.
					serverTrinityList.put((String)stlist.get(J), java.lang.Integer.toString(maxUsed));
					serverReverseTrinityList.put(java.lang.Integer.toString(maxUsed), (String)stlist.get(J));
					maxUsed++;
				}
			}
		}
	}

	/**
	 * A later triplet for the same port replaces the earlier one.
	 */
	public void addPortTriplet (String port, String triplet)
	{ serverTripletMap.put(port, triplet); }

	
	/**
	* Builds the media security properties for the given collection.
	*/
	public static void customConfigureCollectionSecurity(int c)
	{
		// c is a 1-based collection number; the values come from index c-1, and a new object
		// replaces any earlier entry for c.
		com.talrabex.insight.server.EnhancedProperties securityProperties = new com.talrabex.insight.server.EnhancedProperties();

		String propertyPrefix = "Collection." + c + ".";

		securityProperties.put("MediaSecurityServletUrl", collectionMediaSecurityURL[c-1]);
		securityProperties.put("MediaTicketDuration", collectionMediaTicketDuration[c-1]);
		securityProperties.put("MediaSecuritySecretKey", collectionMediaSecuritySecretKey[c-1]);
		// The flag is read the same way as isMediaSecurityTicketless, so "yes" or "1" gives true. It
		// is stored as text, since the handler reads it with getBooleanProperty.
		securityProperties.put("MediaSecurityTicketless", String.valueOf(isMediaSecurityTicketless(Integer.toString(c))));

		// The key is c as a string, so getSecurityProperties("5") finds collection 5.
		collectionSecurity.put(Integer.toString(c), securityProperties);
	}


	/**
	 * Builds entries for every slot from 1 to iCollectionCount, including empty slots that hold
	 * only the default values.
	 */
	public static void customConfigureCollectionSecurity()
	{
    	for(int c = 1; c <= iCollectionCount; c++)
    	{ customConfigureCollectionSecurity(c); }
	}

	/**
	 * An id without an entry makes the cast result null, and the chained get then throws
	 * NullPointerException.
	 */
	public String getMediaServletURL(String collectionID)
	{ return (String)((com.talrabex.insight.server.EnhancedProperties)collectionSecurity.get(collectionID)).get("MediaSecurityServletUrl"); }


	/**
	 * Returns null for an id that has no entry.
	 */
	public com.talrabex.insight.server.EnhancedProperties getSecurityProperties(String collectionID)
	{ return (com.talrabex.insight.server.EnhancedProperties)collectionSecurity.get(collectionID); }

	/**
	 * True only when the triplet has been assigned a slot.
	 */
	public static boolean checkTrinityKey(String tripletString)
	{
		if (serverTrinityList.get(tripletString) == null)
			return false;
		return true;
	}

	/**
	 * Returns null for a null tinfo instead of building a triplet.
	 */
	public static String constructTrinityKey(TrinityCollectionInfo tinfo)
	{ return (tinfo!=null) ? CoreUtilities.constructTripletText(tinfo.getInstitutionID(), tinfo.getCollectionID(), tinfo.getVCID()) : null; }

	/**
	 * Looks up "address:port" in serverCidMap. If a slot n is found and free slots remain, it
	 * copies slot n's settings into slot maxUsed, maps the triplet to it, builds its security
	 * entry and returns the new number. For example, n=12 and maxUsed=40 fill slot 40, return "40"
	 * and leave maxUsed at 41.
	 */
	public synchronized static String getIDFromAddress(TrinityCollectionInfo tinfo)
	{
		String addy = tinfo.getServerAddress()+":"+tinfo.getServerPort();
		String tmp = (String)serverCidMap.get(addy);
		int n = -1;
		// A missing entry passes null to parseInt, which throws NumberFormatException, so n stays
		// -1 and the method returns null.
		try
		{ n = Integer.parseInt(tmp); }
		catch (NumberFormatException nfe)
		{ }

		// This uses the same bound as customConfigureCollection, so the last slot is never handed
		// out here either.
		if (n != -1 && maxUsed < iCollectionCount)
		{
			collectionConnectString[maxUsed-1] = collectionConnectString[n-1];
			collectionUsername[maxUsed-1] = collectionUsername[n-1];
			collectionPassword[maxUsed-1] = collectionPassword[n-1];
			collectionDrivers[maxUsed-1] = collectionDrivers[n-1];
			collectionMediaSecurityEnabled[maxUsed-1] = collectionMediaSecurityEnabled[n-1];
			collectionMediaSecurityURL[maxUsed-1] = collectionMediaSecurityURL[n-1];
			collectionMediaTicketDuration[maxUsed-1] = collectionMediaTicketDuration[n-1];
			collectionMediaSecuritySecretKey[maxUsed-1] = collectionMediaSecuritySecretKey[n-1];
			collectionMediaSecurityTicketless[maxUsed-1] = collectionMediaSecurityTicketless[n-1];

			serverTrinityList.put(CoreUtilities.constructTripletText(
				tinfo.getInstitutionID(), tinfo.getCollectionID(), tinfo.getVCID()), java.lang.Integer.toString(maxUsed));
			serverReverseTrinityList.put(java.lang.Integer.toString(maxUsed),
				CoreUtilities.constructTripletText(tinfo.getInstitutionID(), tinfo.getCollectionID(), tinfo.getVCID()));
			// The security entry is built now because customConfigureCollectionSecurity() ran
			// before this slot existed.
			customConfigureCollectionSecurity(maxUsed);
				

			maxUsed++;
			return Integer.toString(maxUsed - 1);
		}
		else
			return null;
	}

	public static String getTrinityKey(String tripletString)
	{ return getTrinityKey(tripletString, null); }

	/**
	 * Returns the slot for the triplet, or null. When a server string is given and the triplet is
	 * found, it records server to slot, which getIDFromAddress later reads.
	 */
	public synchronized static String getTrinityKey(String tripletString, String server)
	{
		String res = (String)serverTrinityList.get(tripletString);

		if (res != null && server != null)
		{ serverCidMap.put(server, res); }

		return res;
	}

	/**
	 * The first value for a key wins; the reverse map is written only together with the forward
	 * map.
	 */
	public synchronized static void addTrinityToList(String key, String value)
	{
		if (!serverTrinityList.containsKey(key))
		{
			System.out.println("adding: "+key+" ---> "+value);
			serverTrinityList.put(key, value);
			serverReverseTrinityList.put(value, key);
		}
	}

	/**
	 * When cid has no triplet yet, one is built from tinfo and stored, so tinfo is used only in
	 * that case; the stored triplet is returned either way.
	 */
	public synchronized static String lookupTrinity(String cid, TrinityCollectionInfo tinfo)
	{
		String tmp = (String)serverReverseTrinityList.get(cid);
		if (tmp == null)
		{ serverReverseTrinityList.put(cid, CoreUtilities.constructTripletText(tinfo.getInstitutionID(),
			tinfo.getCollectionID(), tinfo.getVCID())); }
		return (String)serverReverseTrinityList.get(cid);
	}

	/**
	 * cid must be a 1-based slot number as text; non-numeric text throws NumberFormatException and
	 * an out-of-range number throws ArrayIndexOutOfBoundsException.
	 */
	public String getInsightDBDriver(String cid)
	{ return collectionDrivers[Integer.parseInt(cid)-1]; }

	public static boolean getMediaSecurityEnabled(String cid)
	{ return collectionMediaSecurityEnabled[Integer.parseInt(cid)-1]; }

	/**
	 * "yes" or "1" in any case gives true; "no", "0", null or any other text gives false.
	 */
	public static boolean isMediaSecurityTicketless(String cid)
	{
		boolean ticketless = false;
		
		String tmsTicketless = collectionMediaSecurityTicketless[Integer.parseInt(cid)-1];
		
		if(tmsTicketless != null)
		{
			if(tmsTicketless.equalsIgnoreCase("Yes") || tmsTicketless.equalsIgnoreCase("1"))
				ticketless = true;
			else if(tmsTicketless.equalsIgnoreCase("No") || tmsTicketless.equalsIgnoreCase("0"))
				ticketless = false;
		}
		
		return ticketless;
	}

	/**
	 * Uses the same 1-based indexing, and the same exceptions on bad ids, as getInsightDBDriver;
	 * the password and connect string getters follow the same rule.
	 */
	public static String getDatabaseUsername(String cid)
	{ return collectionUsername[Integer.parseInt(cid)-1]; }

	public static String getDatabasePassword(String cid)
	{ return collectionPassword[Integer.parseInt(cid)-1]; }

	public static String getDatabaseConnectString(String cid)
	{ return collectionConnectString[Integer.parseInt(cid)-1]; }

	/**
	 * Return default Insight username.
	 */
	public String getDefaultInsightUsername()
	{return defaultInsightUsername;}

	/**
	 * Return default Insight password.
	 */
	public String getDefaultInsightPassword()
	{return defaultInsightUserPassword;}

	/**
	 * Return Insight user client address.
	 */
	public String getInsightUserAddress()
	{return insightUserAddress;}

	/**
	 * Return default language.
	 */
	public String getDefaultLanguage()
	{return defaultLanguage;}

 	/**
	 * Return database debug file name
	 */
	public String getDatabaseDebugFile()
	{ return databaseDebugFilename; }

 	/**
	 * Return database debug debug mode
	 */
	public boolean getDatabaseDebugMode()
	{ return databaseDebugMode; }

	/**
	 *  Return log file directory
	 */
	public String getSessionAndLogDirectory()
	{ return logDirectory; }

 	/**
	 * Return proxy debug file name
	 */
	public String getProxyDebugFile()
	{ return proxyDebugFilename; }

 	/**
	 * Return proxy debug debug mode
	 */
	public boolean getProxyDebugMode()
	{ return proxyDebugMode; }

	/**
	 * Return searchQueryLogFilename
	 */
	public String getSearchQueryLogFile()
	{ return searchQueryLogFilename; }

	/**
	 * Return searchQueryLogMode
	 */
	public boolean getSearchQueryLogMode()
	{ return searchQueryLogMode; }
	
	/**
	 * Return uniqueListCacheMode
	 */
	public boolean getUniqueListCacheMode()
	{ return uniqueListCacheMode; }
	
	/**
	 * Return caseInsensitiveComparisonMode
	 */
	public boolean getCaseInsensitiveComparisonMode()
	{ return caseInsensitiveComparisonMode; }

	/**
	 * Return sessionLogFile name 
	 */
	public String getSessionLogFile(String tripletString, TrinityCollectionInfo db)
	{
		// The first call for a triplet builds and caches the name, so later calls return it even
		// if db differs. For example, collection 7 with the default file gives
		// "CID-7_Browser-Insight-Session-Log.txt". An empty base name returns null and caches
		// nothing.
		String res = null;

		res = (String)sessionLogNames.get(tripletString);
		if (res == null)
		{
			if (sessionLogFilename != null && !sessionLogFilename.equals(""))
			{
				res = "CID-"+db.getCollectionID()+"_"+sessionLogFilename;
				sessionLogNames.put(tripletString, res);
			}
		}

		return res;
	}

	/**
	 * Return boolean whether session log is on or not.
	 */
	public boolean getSessionLogMode()
	{ return sessionLogMode; }

	/**
	 * Return mozilla support status
	 */
	public boolean getMozillaSupport()
	{ return mozillaSupport; }

  /**
	 * How many total pages of search results 
   * to keep cached in total
	 */
  public int getProxySearchCacheTotalPages()
  { return proxySearchCacheTotalPages; }

  /**
	 * How many total pages of search results 
   * to keep cached in PREVIOUS
	 */
  public int getProxySearchCachePrevPages()
  { return proxySearchCachePrevPages; }

	/**
	 * This helper method creates a JdbcConnector that is configured to
	 * connect to the redirector database.
	 */
	public JdbcConnector createRedirectorConnector(String driver)
	{
		// A new connector is built on each call; the driver comes from the caller, not from
		// redirectorDbJdbcDriver.
		JdbcConnector connector = new JdbcConnector(redirectorDbName, driver); 

		connector.setJdbcURLPrefix(redirectorDbJdbcUrlprefix);
		connector.setUsername(redirectorDbUsername);
		connector.setPassword(redirectorDbPassword);

		// Each use opens its own connection, and result sets are forward-only.
		connector.setForceNewConnection(true);
		connector.setForwardOnly(true);

		return connector;
	}

	public JdbcConnector getRedirectorConnector(String driver)
	{
		// Delegates directly, so each call returns a new connector and none is shared between
		// calls.
		return createRedirectorConnector(driver);
	}

	public String getRedirectorUrl()
	{
		// Returns the default URL or the one read from the redirectorUrl property.
		return redirectorUrl;
	}
}
