package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.AdministeredServer;
import com.talrabex.insight.admin.AdministeredServerConfigurationFileProperties;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * An extension of the AdministeredServerConfigurationFileProperties, this class holds a specific set of properties in addition to the base set of properties.
 * 
 */
public class CollectionServerConfigurationFileProperties
	extends AdministeredServerConfigurationFileProperties
{
	/**
	 * The EditComponent to be used to set the attributes of this class
	 */
	protected CollectionServerConfigurationFilePropertiesEditComponent editComponent = null;

	/**
	 * The name of the server.
	 */
	protected String serverName = null;

	/**
	 * An abbreviated name for this server (three letters or less).
	 */
	protected String serverShortName = null;

	/**
	 * The port number that the Insight Smart Server should listen to.  Default is 2845.
	 */
	protected String port = null;

	/**
	 * A number of minutes before this server expires a user's session automatically.  This will allow a server to not be held up by user sessions that abnormally terminated.
	 */
	protected String timeoutMinutes = null;

	/**
	 * A number of minutes before this server does user group update
	 */
	protected String userGroupUpdateMinutes = null;

	/**
	 * The name of a text file to log activity to.  Default is insight-server-log.txt
	 */
	protected String logFileName = null;

	/**
	 * Indicates how much debug information should be provided, if any.  DebugLevel 0 = off, 1 = low, 2 = medium, 3 = high.
	 */
	protected String debugLevel = null;

	/**
	 * The database connect string for the Insight Smart Server.
	 */
	protected String connectString = null;

	/**
	 * Indicates whether MS Access optimizations should be applied.
	 */
	protected String msAccessMode = null;

	/**
	 * Indicates whether or not the LOWER() command should be used to generate search queries.
	 */
	protected String lowerCaseMode = null;

	/**
	 * Indicates whether or not the DISTINCT keyword can be used.
	 */
	protected String useDistinctKeyword = null;

	/**
	 * Indicates whether or not the DISTINCT keyword can be used within a COUNT command.
	 */
	protected String useDistinctInCount = null;

	/**
	 * Indicates whether or not we should check the number of resulting records using the SQL COUNT command for generating unique list. It defaults to using the COUNT command (useCountToCheckThreshold = 1).
	 */
	protected String useCountToCheckThreshold = null;

	/**
	 * The SQL level of the host database
	 */
	protected String sqlLevel = null;

	/**
	 * The wildcard for a single character. This is a DB specific value.
	 */
	protected String characterWildcard = null;

	/**
	 * The wildcard for a string of characters. This is a DB specific value.
	 */
	protected String stringWildcard = null;

	/**
	 * The left delimiter to be used for escaping special reserved characters.  This is a DB specific value.
	 */
	protected String leftEscapeDelimiter = null;

	/**
	 * The right delimiter to be used for escaping special reserved characters.  This is a DB specific value.
	 */
	protected String rightEscapeDelimiter = null;

	/**
	 * The type of database connector to use.
	 */
	protected String databaseConnector = null;

	/**
	 * The name of the JDBC driver to use if the DatabaseConnector is set to JDBC.
	 */
	protected String jdbcDriverName = null;

	/**
	 * A prefix that will be applied to all JDBC urls.
	 */
	protected String jdbcUrlPrefix = null;

	/**
	 * The default username to use for establishing a database connection.  If this parameter is not specified, the connection will be made using DSN properties.
	 */
	protected String username = null;

	/**
	 * The default password to use for establishing a database connection.  If this parameter is not specified, the connection will be made using DSN properties.
	 */
	protected String password = null;

	/**
	 * The location of the text file to log database connection activity.
	 */
	protected String debugFilename = null;

	/**
	 * Indicates whether db debug is on.  0 -> off, 1 -> on.
	 */
	protected String debugModeOn = null;

	/**
	 * The default database connector.  This property is only used for display purposes, it will not be used by the server and it will not be saved to disk.
	 */
	protected String defaultDatabaseConnector = null;

	/**
	 * The default JDBC driver to use.  This property is only used for display purposes, it will not be used by the server and it will not be saved to disk.
	 */
	protected String defaultJdbcDriverName = null;

	/**
	 * The default JDBC url.  This property is only used for display purposes, it will not be used by the server and it will not be saved to disk.
	 */
	protected String defaultJdbcUrlPrefix = null;

	/**
	 * The default username for this server.  This property is only used for display purposes, it will not be used by the server and it will not be saved to disk.
	 */
	protected String defaultUsername = null;

	/**
	 * The default password for this server.  This property is only used for display purposes, it will not be used by the server and it will not be saved to disk.
	 */
	protected String defaultPassword = null;

	/**
	 * The default debug filename.  This property is only used for display purposes, it will not be used by the server and it will not be saved to disk.
	 */
	protected String defaultDebugFilename = null;

	/**
	 * The default database debug mode.  This property is only used for display purposes, it will not be used by the server and it will not be saved to disk.
	 */
	protected String defaultDebugModeOn = null;
	
	/**
	 * The path on the server to the presentation files.
	 */
	protected String presFilePath = null;
	
	/**
	 * The path on the server to the multi-view images.
	 */
	protected String mviFilePath = null;

	/**
	 * The path on the server to the linked files.
	 */
	protected String linkFilePath = null;
	
	/**
	 * Name of the text file to log search query activity to.  If this property is not provided, then the search query log feature will be disabled.
	 */
	protected String searchQueryLogFileName = null;
	
	/**
	 * The path on the server to fuzzy date help file.
	 */
	protected String fuzzyDateHelpFilePath = null;
	
	/**
	 * A message indicating that the client is out of date.
	 */
	protected String outdatedClientMessage = null;

	/**
	 * A URL giving the location of a suitable client.
	 */
	protected String clientUrl = null;

	/**
	 * A URL giving the location of a the latest Insight client JAR file.
	 */
	protected String jarFileUrl = null;
	
	/**
	 * Specifies the name of the media meta information table that the server will use for displaying supplemental media information in the data window.
	 */
	protected String mediaInfoTableName = null;
	
	/**
	 * the filename for tracking image export by users
	 */
	protected String exportLogFilename = null;
	
	/**
	 * Sorts on entire collections with more records than this number are ignored (0 allows always).
	 */
	protected String allowCollectionSortMax = null;
	
	/**
	 * The database connect string for the Insight User Server.  An empty parameter 
	 * here will tell this server to not run a user server. 
	 */
	protected String userConnectString = null;
	
	/**
	 * Informs the server whether or not the host database is a UCB database.
	 */
	protected String ucbDatabase = null;
	
	/**
	 * The location of the UCB/MIP properties file.
	 */
	protected String mipPropsFile = null;
	
	/**
	 * The full path and filename for the MIP table names file.
	 */
	protected String ucbTableNamesFile = null;
	
    /**
     * How often (in minutes) the server attempts to commit MEDE changes
     *  to the live set of data.
     */
    protected String medeCommitChangesMinutes = null;
    
    /**
	 * A link to the location of the MEDE help file.
	 */
	protected String medeHelpLink = null;
    
    /**
	 * A link to the location of the MEDE File menu help file.
	 */
	protected String medeFileMenuHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Edit menu help file.
	 */
	protected String medeEditMenuHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Window menu help file.
	 */
	protected String medeWindowMenuHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Help menu help file.
	 */
	protected String medeHelpMenuHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Search view help file.
	 */
	protected String medeSearchViewHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Editor view help file.
	 */
	protected String medeEditorViewHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Thumbnail view help file.
	 */
	protected String medeThumbnailViewHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Table view help file.
	 */
	protected String medeTableViewHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Preferences view help file.
	 */
	protected String medePreferencesViewHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Entity-to-media mapping window help file.
	 */
	protected String medeEntityMediaMapHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Search-and-replace window help file.
	 */
	protected String medeSearchReplaceHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Inbox/Outbox window help file.
	 */
	protected String medeInboxHelpLink = null;
    
    /**
	 * A link to the location of the MEDE Fuzzy Date window help file.
	 */
	protected String medeFuzzyDateHelpLink = null;
	
	/**
	 * Indicates whether or not the media security feature is enabled.
	 */
	protected String mediaSecurityEnabled = null;
	
	/**
	 * The base URL for the media security servlet.
	 */
	protected String mediaSecurityServletUrl = null;
	
	/**
	 * Indicates the length of time a media ticket is valid for.
	 */
	protected String mediaTicketDuration = null;
	
	/**
	 * Indicates a secret key that must be the same in the collection server and the servlet.
	 */
	protected String mediaSecuritySecretKey = null;
	
	/**
	 * Constructor, requires a reference to the server that this properties belongs to
	 * @param server the server that the properties belong to
	 * @param configFileName the name of the file to write the properties to
	 */
	public CollectionServerConfigurationFileProperties(AdministeredServer server, String configFileName)
	{
		super(server, configFileName);
		// Loads the file once at construction. Every field starts null, so any key absent from the
		// file stays null until it is edited.
		refresh();
	}

	/**
	 * Commits the properties to file
	 */
	public void commit()
	{
		debugOut("in commit()");

		// A fresh property set is built from the fields, so keys in the existing file that this
		// class does not know about are not carried into the rewritten file.
		EnhancedProperties props = new EnhancedProperties();

		// Required properties are always written. How the base class handles a null value is up to
		// that class.
		AdministeredServerConfigurationFileProperties.setRequiredProperty(props, "ServerName", serverName, "ServerName - the name of this server.");
		AdministeredServerConfigurationFileProperties.setRequiredProperty(props, "ServerShortName", serverShortName, "ServerShortName - an abbreviated name for this server (three letters or less).");
		AdministeredServerConfigurationFileProperties.setRequiredProperty(props, "PortNumber", port, "PortNumber - the port number that the Insight Smart Server should listen to.  Default is 2845.  (Note: the port number for the user server cannot be configured.)");
		AdministeredServerConfigurationFileProperties.setRequiredProperty(props, "TimeoutMinutes", timeoutMinutes, "TimeoutMinutes - a number of minutes before this server expires a user's session automatically.  This will allow a server to not be held up by user sessions that abnormally terminated.");
		AdministeredServerConfigurationFileProperties.setRequiredProperty(props, "UserGroupUpdateMinutes", userGroupUpdateMinutes, "UserGroupUpdateMinutes - indicates how often the server will dynamically update the user groups and connection pools with the current DB settings.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "DebugLevel", debugLevel, "DebugLevel - The level of debugging information provided on the server's console.  0 = off, 1 = low, 2 = medium, 3 = high.  This can be overridden with the -d [#] command-line parameter, as in \"serve -d 3\".");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "LogFilename", logFileName, "LogFilename - the name of a text file to log activity to.  Default is insight-server-log.txt");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "SearchQueryLogFilename", searchQueryLogFileName, "SearchQueryLogFilename - the name of a text file to log search query activity to. Not specifying a log filename will disable the search query logger.");
		AdministeredServerConfigurationFileProperties.setRequiredProperty(props, "DatabaseConnect", connectString, "DatabaseConnect - the database connect string for the Insight Smart Server. The Insight ADO connector does not expect \"DSN=\" to be at the front of a DSN, while the RDO connector does.  Note that in this configuration file, every single \\ needs to be typed as \\\\.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MSAccessMode", msAccessMode, "MSAccessMode - Setting this value to 1 indicates that the DB should be optimized for MS Access.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "UseLowerCaseCommand", lowerCaseMode, "UseLowerCaseCommand - Setting this value to 1 indicates that LOWER() command should be used when generating search queries. The default is 0.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "UseDistinctKeyword", useDistinctKeyword, "UseDistinctKeyword - Setting this value to 1 indicates that the use of the DISTINCT keywords is authorized.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "UseDistinctInCount", useDistinctInCount, "UseDistinctInCount - Setting this value to 1 indicates that the use of the DISTINCT keyword within a COUNT command is authorized.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "UseSqlCountToCheckThreshold", useCountToCheckThreshold, "UseSqlCountToCheckThreshold - When generating a unique list, setting this value to 1 indicates that the Insight backend should use the SQL COUNT command to determine if the number of values will violate the threshold constraint.  The default is on.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "DatabaseQueryMode", sqlLevel, "DatabaseQueryMode - The level of SQL 92 compilance that the host database implements. 0 = ENTRY_LEVEL_SQL_92, 1 = INTERMEDIATE_LEVEL_SQL_92.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "CharacterWildcard", characterWildcard, "CharacterWildcard, StringWildcard - The single character and string wildcard symbols used for the database. The defaults are: \"%\" for the string wildcard and \"_\" for the single character wildcard. NOTE: For Access DB -> Set CharacterWildcard to \"?\" and StringWildcard to \"*\"");
		// Only the first key of each pair gets the shared description, so the second key is
		// written with no text of its own.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "StringWildcard", stringWildcard);
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "LeftEscapeDelimiter", leftEscapeDelimiter, "LeftEscapeDelimiter, RightEscapeDelimiter - The left and right delimiter to use for escaping special reserved characters. The defaults are: \"[\" for the left escape delimiter and \"]\" for the right escape delimiter.  Note: For Oracle DB -> Set LeftEscapeDelimiter to \"\\\" and RightEscapeDelimiter to \"\" (empty string).  Also note: The use of these delimiters can be \"turned off\" by simply including the property but not assigning it to any value. i.e. Setting the value of each to \"\" (empty string).");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "RightEscapeDelimiter", rightEscapeDelimiter);

		// database connection properties.
		// User controlled.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "DatabaseConnector", databaseConnector, "DatabaseConnector - Specify the database connection to use.  Available options are JDBC, RDO (default), and ADO.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "JDBCDriverName", jdbcDriverName, "Classname of the JDBC driver to use if the DatabaseConnector is set to JDBC.  If the DatabaseConnector is set to anything else, this will be ignored.");
		// The URL prefix and password have no description; the text on the preceding key covers
		// the pair.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "JDBCUrlPrefix", jdbcUrlPrefix);
		// The username field is stored under the key DefaultUsername, so refresh() reads the same
		// key back into username.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "DefaultUsername", username, "Default username and password used to establish a database connection.  If this parameter is not specified, the connection will be made using DSN properties.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "DefaultPassword", password);
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "DatabaseDebugFilename", debugFilename, "DatabaseDebugFilename - the location of the text file to log database connection activity. Default is c:\\\\temp\\\\DatabaseConnector.txt");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "DatabaseDebugMode", debugModeOn, "DatabaseDebugMode - indicates whether debug is active.  0 -> off, 1 -> on.  The default is on.");

		// Helper routine settings.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "PresFilePath", presFilePath, "PresFilePath - the path to the presentation files on the server. Note: If there is more that one server running on a machine then this property must include the collection name.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MVIFilePath", mviFilePath, "MVIFilePath - the path to the Multi-view image files on the server. Note: If there is more that one server running on a machine then this property must include the collection name.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "LinkFilePath", linkFilePath, "LinkFilePath - the path to the file files on the server.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "FuzzyDateHelpFile", fuzzyDateHelpFilePath, "FuzzyDateHelpFile - Specify the path to the text file that contains the message that should be displayed for Fuzzy Dates.");

		// Version verification settings.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "OutdatedMessage", outdatedClientMessage, "OutdatedMessage - A message to show to the user if their client is out of date.  Note that this message is only customizable on Insight v2.12 and above.  Use \"\\n\" to insert a carriage return into the text.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "ClientURL", clientUrl, "ClientURL - A URL to a suitable Insight client.  This will be reported to the client if it fails to pass the version verification process.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "InsightJAR", jarFileUrl, "InsightJAR - A URL to the latest client JAR file.");
		
		// Meta data table properties.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MediaInfoTableName", mediaInfoTableName, "MediaInfoTableName - Specifies the name of the media meta information table that the server will use for displaying supplemental media information in the data window.");

		// Export Tracking Properties
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "ExportLogFilename", exportLogFilename, "ExportLogFilename - Determines the first part of the CSV filname for tracking image exporting.  This value is suffixed by a date string of the form \"-YYYYMMDD\" and the appropriate file extension.  Not specifying a log filename will disable the export logger.");
		
		// Backend sorting properties
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "AllowCollectionSortMax", allowCollectionSortMax, "AllowCollectionSortMax - Ignore sorts and thumbnail label changes on entire collections groups with more records than this number (if 0, allow always).");
		
		// User Server Connect String.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "UserDatabaseConnect", userConnectString, "UserDatabaseConnect - the database connect string for the Insight User Server.  An empty parameter here will tell this server to not run a user server.  Providing a DSN will override the User Server's DSN that it will read from InsightUserServer.dat.  A value of \"default\" will use the DSN provided in InsightUserServer.dat.");
		
		// UCB-specific properties
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "UCBDatabase", ucbDatabase, "UCBDatabase - Setting this value to 1 indicates that the DB is a UCB database.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MipPropsFile", mipPropsFile, "MipPropsFile - The location of the UCB/MIP properties file.  If this file does not exist, the server sets itself to not be a UCB/MIP-capable server.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "UcbTableNames", ucbTableNamesFile, "UcbTableNames - The location of the UCB/MIP table names file.  If this file does not exist, the names for the LUCI database will be used.");
		
		// MEDE properties
		// changes commit time for MEDE
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MedeCommitChangesMinutes", medeCommitChangesMinutes, "MedeCommitChangesMinutes - Indicates how often the server will attempt to process and commit eligible data changes to the live data (in minutes). Default is 5 minutes.");
		// help links for MEDE
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "InscribeHelp", medeHelpLink, "InscribeHelp - The link for \"Inscribe Help\" in the Help menu");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "FileMenuHelp", medeFileMenuHelpLink, "File menu help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "EditMenuHelp", medeEditMenuHelpLink, "Edit menu help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "WindowMenuHelp", medeWindowMenuHelpLink, "Window menu help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "HelpMenuHelp", medeHelpMenuHelpLink, "Help menu help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "SearchViewHelp", medeSearchViewHelpLink, "Search view/tab help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "EditorViewHelp", medeEditorViewHelpLink, "Editor view/tab help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "ThumbnailViewHelp", medeThumbnailViewHelpLink, "Thumbnail/Selection view/tab help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "TableViewHelp", medeTableViewHelpLink, "Table view/tab help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "PreferencesViewHelp", medePreferencesViewHelpLink, "Preferences view/tab help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "EntityMediaMapHelp", medeEntityMediaMapHelpLink, "Entity to media mapping window help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "SearchReplaceHelp", medeSearchReplaceHelpLink, "Search and replace window help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "InboxHelp", medeInboxHelpLink, "Inbox outbox window help filename");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "FuzzyDateHelp", medeFuzzyDateHelpLink, "Fuzzy Date help link");

		// Media security properties
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MediaSecurityEnabled", mediaSecurityEnabled, "MediaSecurityEnabled - Turns media security on or off.  Note: Enabling media security will have no effect unless the media SPS entries are directed to a correctly configured media security servlet.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MediaSecurityServletUrl", mediaSecurityServletUrl, "MediaSecurityServletUrl - The base URL for the media security servlet.");
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MediaTicketDuration", mediaTicketDuration, "MediaTicketDuration - How long does a media ticket last? (in minutes).");
		// The secret key is written in plain text to the configuration file, together with the
		// database password.
		AdministeredServerConfigurationFileProperties.setOptionalProperty(props, "MediaSecuritySecretKey", mediaSecuritySecretKey, "MediaSecuritySecretKey - The secret key password to use for encrypting and decrypting ticket numbers.  This password must be the same in both the collection server and servlet environments.");


		// A failure to open or write is logged and rethrown as an unchecked exception, so callers
		// can tell a failed commit from a good one. If store throws, the stream is not closed.
		try
		{
			FileOutputStream propsOut = new FileOutputStream(configFileName);
			// A null serverName gives "InsightServernull Configuration" as the header comment
			// line.
			props.store(propsOut, "InsightServer" + serverName + " Configuration");
			propsOut.close();
		}
		catch (Exception e)
		{
			debugOut("Exception while trying to write user server data to disc: " + e);
			throw new RuntimeException("Could not write configuration file " + configFileName, e);
		}
	}

	/**
	 * Refreshes the properties by reading them back in from the file and updating the properties with the values from the file.
	 */
	public void refresh()
	{
		debugOut("in refresh()");

		EnhancedProperties props = new EnhancedProperties();
		try
		{
			debugOut("Configuration file is " + configFileName + ".");
			// Only IOException is caught. If configFileName is null, the FileInputStream
			// constructor throws NullPointerException out of refresh() and out of the constructor.
			FileInputStream propsIn = new FileInputStream(configFileName);
			props.load(propsIn);
			// If load throws, this close is skipped and the stream stays open until garbage
			// collection.
			propsIn.close();
		}
		catch (IOException e)
		{
			debugOut("Cannot read configuration file!");
		}

		// props is always non-null here, so this block always runs. When the read above fails,
		// every getProperty call returns its own fallback, which is the current field value, so a
		// missing or unreadable file leaves all fields unchanged instead of clearing them.
		if (props != null)
		{
			// Each lookup passes the current field as the fallback, so a key absent from the file
			// keeps whatever value the field already had. On the first call from the constructor
			// that value is null.
			serverName = props.getProperty("ServerName", serverName);
			serverShortName = props.getProperty("ServerShortName", serverShortName);
			port = props.getProperty("PortNumber", port);
			timeoutMinutes = props.getProperty("TimeoutMinutes", timeoutMinutes);
			userGroupUpdateMinutes = props.getProperty("UserGroupUpdateMinutes", userGroupUpdateMinutes);
			debugLevel = props.getProperty("DebugLevel", debugLevel);
			logFileName = props.getProperty("LogFilename", logFileName);
			// SearchQueryLogFilename is read here and again with the helper settings; the second
			// read returns the same value.
			searchQueryLogFileName = props.getProperty("SearchQueryLogFilename", searchQueryLogFileName);
			connectString = props.getProperty("DatabaseConnect", connectString);
			msAccessMode = props.getProperty("MSAccessMode", msAccessMode);
			lowerCaseMode = props.getProperty("UseLowerCaseCommand", lowerCaseMode);
			useDistinctKeyword = props.getProperty("UseDistinctKeyword", useDistinctKeyword);
			useDistinctInCount = props.getProperty("UseDistinctInCount", useDistinctInCount);
			useCountToCheckThreshold = props.getProperty("UseSqlCountToCheckThreshold", useCountToCheckThreshold);
			sqlLevel = props.getProperty("DatabaseQueryMode", sqlLevel);
			characterWildcard = props.getProperty("CharacterWildcard", characterWildcard);
			stringWildcard = props.getProperty("StringWildcard", stringWildcard);
			leftEscapeDelimiter = props.getProperty("LeftEscapeDelimiter", leftEscapeDelimiter);
			rightEscapeDelimiter = props.getProperty("RightEscapeDelimiter", rightEscapeDelimiter);
			
			// database connection settings.
			databaseConnector = props.getProperty("DatabaseConnector", databaseConnector);
			// These user-controlled keys stay null when absent. The edit component relies on null
			// to mean "use the backend default".
			debugFilename = props.getProperty("DatabaseDebugFilename", debugFilename);
			debugModeOn = props.getProperty("DatabaseDebugMode", debugModeOn);
			jdbcDriverName = props.getProperty("JDBCDriverName", jdbcDriverName);
			jdbcUrlPrefix = props.getProperty("JDBCUrlPrefix", jdbcUrlPrefix);
			username = props.getProperty("DefaultUsername", username);
			password = props.getProperty("DefaultPassword", password);
			
			// Helper routine settings.
			presFilePath = props.getProperty("PresFilePath", presFilePath);
			mviFilePath = props.getProperty("MVIFilePath", mviFilePath);
			linkFilePath = props.getProperty("LinkFilePath", linkFilePath);
			searchQueryLogFileName = props.getProperty("SearchQueryLogFilename", searchQueryLogFileName);
			fuzzyDateHelpFilePath = props.getProperty("FuzzyDateHelpFile", fuzzyDateHelpFilePath);
			
			// Version verify settings.
			outdatedClientMessage = props.getProperty("OutdatedMessage", outdatedClientMessage);
			clientUrl = props.getProperty("ClientURL", clientUrl);
			jarFileUrl = props.getProperty("InsightJAR", jarFileUrl);
			
			// Meta data table settings.
			mediaInfoTableName = props.getProperty("MediaInfoTableName", mediaInfoTableName);
			
			// Export file settings
			exportLogFilename = props.getProperty("ExportLogFilename", exportLogFilename);
			
			// Backend sorting settings.
			allowCollectionSortMax = props.getProperty("AllowCollectionSortMax", allowCollectionSortMax);

			// User Server related settings.
			userConnectString = props.getProperty("UserDatabaseConnect", userConnectString);
			
			// UCB-specific properties
			ucbDatabase = props.getProperty("UCBDatabase", ucbDatabase);
			mipPropsFile = props.getProperty("MipPropsFile", mipPropsFile);
			ucbTableNamesFile = props.getProperty("UcbTableNames", ucbTableNamesFile);
			
			// MEDE-specific properties
			// changes commit time
			medeCommitChangesMinutes = props.getProperty("MedeCommitChangesMinutes", medeCommitChangesMinutes);
			// help links
			medeHelpLink = props.getProperty("InscribeHelp", medeHelpLink);
			medeFileMenuHelpLink = props.getProperty("FileMenuHelp", medeFileMenuHelpLink);
			medeEditMenuHelpLink = props.getProperty("EditMenuHelp", medeEditMenuHelpLink);
			medeWindowMenuHelpLink = props.getProperty("WindowMenuHelp", medeWindowMenuHelpLink);
			medeHelpMenuHelpLink = props.getProperty("HelpMenuHelp", medeHelpMenuHelpLink);
			medeSearchViewHelpLink = props.getProperty("SearchViewHelp", medeSearchViewHelpLink);
			medeEditorViewHelpLink = props.getProperty("EditorViewHelp", medeEditorViewHelpLink);
			medeThumbnailViewHelpLink = props.getProperty("ThumbnailViewHelp", medeThumbnailViewHelpLink);
			medeTableViewHelpLink = props.getProperty("TableViewHelp", medeTableViewHelpLink);
			medePreferencesViewHelpLink = props.getProperty("PreferencesViewHelp", medePreferencesViewHelpLink);
			medeEntityMediaMapHelpLink = props.getProperty("EntityMediaMapHelp", medeEntityMediaMapHelpLink);
			medeSearchReplaceHelpLink = props.getProperty("SearchReplaceHelp", medeSearchReplaceHelpLink);
			medeInboxHelpLink = props.getProperty("InboxHelp", medeInboxHelpLink);
			medeFuzzyDateHelpLink = props.getProperty("FuzzyDateHelp", medeFuzzyDateHelpLink);

			// Media security settings.
			mediaSecurityEnabled = props.getProperty("MediaSecurityEnabled", mediaSecurityEnabled);
			mediaSecurityServletUrl = props.getProperty("MediaSecurityServletUrl", mediaSecurityServletUrl);
			mediaTicketDuration = props.getProperty("MediaTicketDuration", mediaTicketDuration);
			mediaSecuritySecretKey = props.getProperty("MediaSecuritySecretKey", mediaSecuritySecretKey);
		}

		// Defaults come from InsightBackend.dat in the same directory as this configuration file.
		// They are only shown in the editor and are never written by commit().
		try
		{
			// Set up our Insight Backend config file name.
			File configFile = new File(configFileName);
			// getParent() is null when configFileName has no directory part, so this then looks
			// for "null" + separator + "InsightBackend.dat"; that open fails and is caught below,
			// leaving every default field null.
			String backendConfigFileName = configFile.getParent() + File.separator + "InsightBackend.dat";

			// Load up the properties.
			Properties backendProps = new Properties();
			// Any failure (a missing file, a null parent path) lands in the catch below and leaves
			// the defaults at their earlier values. On the constructor's call those are null.
			FileInputStream backendConfigIn = new FileInputStream(backendConfigFileName);
			backendProps.load(backendConfigIn);
			backendConfigIn.close();

			// Grab the default values.
			defaultDatabaseConnector = backendProps.getProperty("DatabaseConnector");
			defaultJdbcDriverName = backendProps.getProperty("JDBCDriverName");
			defaultJdbcUrlPrefix = backendProps.getProperty("JDBCUrlPrefix");
			defaultUsername = backendProps.getProperty("DefaultUsername");
			defaultPassword = backendProps.getProperty("DefaultPassword");
			defaultDebugFilename = backendProps.getProperty("DatabaseDebugFilename");
			defaultDebugModeOn = backendProps.getProperty("DatabaseDebugMode");
		}
		catch (Exception e)
		{
			debugOut("Exception while loading InsightBackend.dat: " + e);
		}
	}

	/**
	 * Returns the EditComponent to be used to edit the properties
	 * <p>
	 * Note: the edit component will be set up with selected values from the current property settings
	 * @return the edit component for the properties
	 */
	public EditComponent getEditComponent()
	{
		// Each call replaces editComponent. save() and cancel() act on the most recent one.
		editComponent = new CollectionServerConfigurationFilePropertiesEditComponent();

		// Set the values of the various fields.
		editComponent.getServerNameField().setText(serverName);
		editComponent.getServerShortNameField().setText(serverShortName);
		editComponent.getPortField().setText(port);
		editComponent.getTimeoutMinutesField().setText(timeoutMinutes);
		editComponent.getUserGroupUpdateMinutesField().setText(userGroupUpdateMinutes);
		editComponent.getLogFileNameField().setText(logFileName);
		// A null or non-numeric DebugLevel throws and is swallowed, leaving the combo at its
		// initial selection. The stored digit is used directly as the combo index, so "3" selects
		// the fourth entry.
		try	{ editComponent.getDebugLevelComboBox().setSelectedIndex(Integer.parseInt(debugLevel)); }
		catch (Exception e) {}
		editComponent.getDatabaseConnectStringField().setText(connectString);
		editComponent.getMsAccessModeCheckBox().setSelected("1".equals(msAccessMode));
		editComponent.getLowerCaseModeCheckBox().setSelected("1".equals(lowerCaseMode));
		editComponent.getUseDistinctKeywordCheckBox().setSelected("1".equals(useDistinctKeyword));
		editComponent.getUseDistinctInCountCheckBox().setSelected("1".equals(useDistinctInCount));
		editComponent.getUseSqlCountCheckBox().setSelected("1".equals(useCountToCheckThreshold));
		// DatabaseQueryMode is mapped to the combo index the same way, and an unparsable value is
		// ignored.
		try { editComponent.getSqlLevelComboBox().setSelectedIndex(Integer.parseInt(sqlLevel)); }
		catch (Exception e) {}
		editComponent.getCharacterWildcardField().setText(characterWildcard);
		editComponent.getStringWildcardField().setText(stringWildcard);
		editComponent.getLeftEscapeDelimiterField().setText(leftEscapeDelimiter);
		editComponent.getRightEscapeDelimiterField().setText(rightEscapeDelimiter);
		// A null user setting means "inherit the InsightBackend.dat value": the field shows the
		// default, and the matching enable box is cleared. save() reverses this by writing null
		// back when the box is unchecked, so commit() can leave the key out of the file.
		editComponent.getDatabaseConnectorComboBox().setSelectedItem((databaseConnector == null) ? defaultDatabaseConnector : databaseConnector);
		editComponent.getEnableDatabaseConnectorCheckBox().setSelected(databaseConnector != null);
		editComponent.getJdbcDriverNameField().setText((jdbcDriverName == null) ? defaultJdbcDriverName : jdbcDriverName);
		editComponent.getEnableJdbcDriverNameCheckBox().setSelected(jdbcDriverName != null);
		editComponent.getJdbcUrlPrefixField().setText((jdbcUrlPrefix == null) ? defaultJdbcUrlPrefix : jdbcUrlPrefix);
		editComponent.getEnableJdbcUrlPrefixCheckBox().setSelected(jdbcUrlPrefix != null);
		editComponent.getUsernameField().setText((username == null) ? defaultUsername : username);
		editComponent.getEnableUsernameCheckBox().setSelected(username != null);
		editComponent.getPasswordField().setText((password == null) ? defaultPassword : password);
		editComponent.getEnablePasswordCheckBox().setSelected(password != null);
		editComponent.getDebugFilenameField().setText((debugFilename == null) ? defaultDebugFilename : debugFilename);
		editComponent.getEnableDebugFilenameCheckBox().setSelected(debugFilename != null);
		// The debug-mode box is ticked only for the exact string "1"; a null override falls back
		// to the backend default, and a null default leaves the box unticked.
		editComponent.getDebugModeCheckBox().setSelected(("1".equals((debugModeOn == null) ? defaultDebugModeOn : debugModeOn)));
		editComponent.getEnableDebugModeCheckBox().setSelected(debugModeOn != null);
		
		editComponent.getPresFilePathField().setText(presFilePath);
		editComponent.getMviFilePathField().setText(mviFilePath);
		editComponent.getLinkFilePathField().setText(linkFilePath);
		editComponent.getSearchQueryLogFileField().setText(searchQueryLogFileName);
		editComponent.getFuzzyDateHelpFileField().setText(fuzzyDateHelpFilePath);
		
		editComponent.getOutdatedClientMessageField().setText(outdatedClientMessage);
		editComponent.getClientUrlField().setText(clientUrl);
		editComponent.getJarFileUrlField().setText(jarFileUrl);
		
		editComponent.getExportLogFilenameField().setText(exportLogFilename);
		editComponent.getAllowCollectionSortMaxField().setText(allowCollectionSortMax);
		editComponent.getMediaInfoTableNameField().setText(mediaInfoTableName);

		// User Server Setup
		if ((userConnectString != null) && (userConnectString.length() > 0))
		{
			editComponent.getUserServerConnectStringField().setText(userConnectString);
			editComponent.getRunUserServerCheckBox().setSelected(true);
		}
		
		// UCB-specific properties
		editComponent.getIsUcbCheckBox().setSelected("1".equals(ucbDatabase));
		editComponent.getMipPropsFileField().setText(mipPropsFile);
		editComponent.getUcbTableNamesFileField().setText(ucbTableNamesFile);
		
		// MEDE-specific properties
		// changes commit time
		editComponent.getMedeCommitChangesMinutesField().setText(medeCommitChangesMinutes);
		// help links
		editComponent.getMedeHelpLinkField().setText(medeHelpLink);
		editComponent.getMedeFileMenuHelpLinkField().setText(medeFileMenuHelpLink);
		editComponent.getMedeEditMenuHelpLinkField().setText(medeEditMenuHelpLink);
		editComponent.getMedeWindowMenuHelpLinkField().setText(medeWindowMenuHelpLink);
		editComponent.getMedeHelpMenuHelpLinkField().setText(medeHelpMenuHelpLink);
		editComponent.getMedeSearchViewHelpLinkField().setText(medeSearchViewHelpLink);
		editComponent.getMedeEditorViewHelpLinkField().setText(medeEditorViewHelpLink);
		editComponent.getMedeThumbnailViewHelpLinkField().setText(medeThumbnailViewHelpLink);
		editComponent.getMedeTableViewHelpLinkField().setText(medeTableViewHelpLink);
		editComponent.getMedePreferencesViewHelpLinkField().setText(medePreferencesViewHelpLink);
		editComponent.getMedeEntityMediaMapHelpLinkField().setText(medeEntityMediaMapHelpLink);
		editComponent.getMedeSearchReplaceHelpLinkField().setText(medeSearchReplaceHelpLink);
		editComponent.getMedeInboxHelpLinkField().setText(medeInboxHelpLink);
		editComponent.getMedeFuzzyDateHelpLinkField().setText(medeFuzzyDateHelpLink);
		
		// A new component, and so a new listener, is built on every call; the listener belongs
		// only to the component returned here.
		editComponent.getEditDefaultPropertiesButton().addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent event) { getAdministeredServer().editDefaultConfigurationFileProperties(); }
		});

		// Highlight the database connect string
		editComponent.getDatabaseConnectStringField().selectAll();

		// This runs after every field and box is filled, so enabling follows the loaded values and
		// not the component's initial state.
		editComponent.setOptionalFieldsEnabledAppropriately();

		return editComponent;
	}

	/**
	 * Saves the edited property settings to the AdministeredServer from the currently active edit component.
	 */
	public void save()
	{
		debugOut("Save...", 3);
		// Cleared before the comparisons. The hasChanged calls are expected to set it when any
		// value differs, and the branch at the end of save() depends on that.
		requiresCommit=false;
		
		// save() reads from the component made by the last getEditComponent() call. If cancel()
		// has nulled it, or it was never built, each of these reads throws NullPointerException.
		if (hasChanged(serverName, editComponent.getServerNameField().getText()))
			serverName = editComponent.getServerNameField().getText();
		if (hasChanged(serverShortName, editComponent.getServerShortNameField().getText()))
		    serverShortName = editComponent.getServerShortNameField().getText();
		if (hasChanged(port, editComponent.getPortField().getText()))
		    port = editComponent.getPortField().getText();
		if (hasChanged(timeoutMinutes, editComponent.getTimeoutMinutesField().getText()))
		    timeoutMinutes = editComponent.getTimeoutMinutesField().getText();
		if (hasChanged(userGroupUpdateMinutes, editComponent.getUserGroupUpdateMinutesField().getText()))
		    userGroupUpdateMinutes = editComponent.getUserGroupUpdateMinutesField().getText();
		if (hasChanged(logFileName, editComponent.getLogFileNameField().getText()))
		    logFileName = editComponent.getLogFileNameField().getText();
		// The combo index is stored as its decimal string, e.g. index 2 becomes "2". Because this
		// is compared with the stored string, a loaded value of "02" counts as changed and is
		// rewritten as "2".
		if (hasChanged(debugLevel, ""+editComponent.getDebugLevelComboBox().getSelectedIndex()))
		    debugLevel = ""+editComponent.getDebugLevelComboBox().getSelectedIndex();
		if (hasChanged(connectString, editComponent.getDatabaseConnectStringField().getText()))
		    connectString = editComponent.getDatabaseConnectStringField().getText();
		// Flags are compared as booleans, so any stored value other than "1" (null, "0", "yes")
		// reads as off. One of them is rewritten as "0" only when the box state actually differs.
		if (hasChanged("1".equals(msAccessMode), editComponent.getMsAccessModeCheckBox().isSelected()))
		    msAccessMode = editComponent.getMsAccessModeCheckBox().isSelected() ? "1" : "0";
		if (hasChanged("1".equals(lowerCaseMode), editComponent.getLowerCaseModeCheckBox().isSelected()))
		    lowerCaseMode = editComponent.getLowerCaseModeCheckBox().isSelected() ? "1" : "0";
		if (hasChanged("1".equals(useDistinctKeyword), editComponent.getUseDistinctKeywordCheckBox().isSelected()))
		    useDistinctKeyword = editComponent.getUseDistinctKeywordCheckBox().isSelected() ? "1" : "0";
		if (hasChanged("1".equals(useDistinctInCount), editComponent.getUseDistinctInCountCheckBox().isSelected()))
		    useDistinctInCount = editComponent.getUseDistinctInCountCheckBox().isSelected() ? "1" : "0";
		if (hasChanged("1".equals(useCountToCheckThreshold), editComponent.getUseSqlCountCheckBox().isSelected()))
		    useCountToCheckThreshold = editComponent.getUseSqlCountCheckBox().isSelected() ? "1" : "0";
		if (hasChanged(sqlLevel, ""+editComponent.getSqlLevelComboBox().getSelectedIndex()))
		    sqlLevel = ""+editComponent.getSqlLevelComboBox().getSelectedIndex();
		if (hasChanged(characterWildcard, editComponent.getCharacterWildcardField().getText()))
		    characterWildcard = editComponent.getCharacterWildcardField().getText();
		if (hasChanged(stringWildcard, editComponent.getStringWildcardField().getText()))
		    stringWildcard = editComponent.getStringWildcardField().getText();
		if (hasChanged(leftEscapeDelimiter, editComponent.getLeftEscapeDelimiterField().getText()))
		    leftEscapeDelimiter = editComponent.getLeftEscapeDelimiterField().getText();
		if (hasChanged(rightEscapeDelimiter, editComponent.getRightEscapeDelimiterField().getText()))
		    rightEscapeDelimiter = editComponent.getRightEscapeDelimiterField().getText();

		// User controlled properties.
		String db = null;
		// An unchecked enable box yields null, not the text shown. That clears the override, and
		// commit() then writes no key, so the backend default applies.
		if (editComponent.getEnableDatabaseConnectorCheckBox().isSelected())
		    db = (String)editComponent.getDatabaseConnectorComboBox().getSelectedItem();
		if (hasChanged(databaseConnector, db))
		    databaseConnector = db;

		String driver = null;
		if (editComponent.getEnableJdbcDriverNameCheckBox().isSelected())
		    driver = editComponent.getJdbcDriverNameField().getText();
		if (hasChanged(jdbcDriverName, driver))
		    jdbcDriverName = driver;

		String url = null;
		if (editComponent.getEnableJdbcUrlPrefixCheckBox().isSelected())
		    url = editComponent.getJdbcUrlPrefixField().getText();
		if (hasChanged(jdbcUrlPrefix, url))
		    jdbcUrlPrefix = url;

		String user = null;
		if (editComponent.getEnableUsernameCheckBox().isSelected())
		    user = editComponent.getUsernameField().getText();
		if (hasChanged(username, user))
		    username = user;

		String pass = null;
		if (editComponent.getEnablePasswordCheckBox().isSelected())
		    pass = editComponent.getPasswordField().getText();
		if (hasChanged(password, pass))
		    password = pass;

		String filename = null;
		if (editComponent.getEnableDebugFilenameCheckBox().isSelected())
		    filename = editComponent.getDebugFilenameField().getText();
		if (hasChanged(debugFilename, filename))
		    debugFilename = filename;

		String mode = null;
		// When the override is on, the mode becomes "1" or "0"; when it is off, it becomes null
		// and the key is left out of the file.
		if (editComponent.getEnableDebugModeCheckBox().isSelected())
		    mode = editComponent.getDebugModeCheckBox().isSelected() ? "1" : "0";
		if (hasChanged(debugModeOn, mode))
		    debugModeOn = mode;
		
		// Helper routine setting.
		if (hasChanged(presFilePath, editComponent.getPresFilePathField().getText()))
		    presFilePath = editComponent.getPresFilePathField().getText();
		if (hasChanged(mviFilePath, editComponent.getMviFilePathField().getText()))
		    mviFilePath = editComponent.getMviFilePathField().getText();
		if (hasChanged(linkFilePath, editComponent.getLinkFilePathField().getText()))
		    linkFilePath = editComponent.getLinkFilePathField().getText();
		if (hasChanged(searchQueryLogFileName, editComponent.getSearchQueryLogFileField().getText()))
		    searchQueryLogFileName = editComponent.getSearchQueryLogFileField().getText();
		if (hasChanged(fuzzyDateHelpFilePath, editComponent.getFuzzyDateHelpFileField().getText()))
		    fuzzyDateHelpFilePath = editComponent.getFuzzyDateHelpFileField().getText();

		// Version verify setting.
		if (hasChanged(outdatedClientMessage, editComponent.getOutdatedClientMessageField().getText()))
		    outdatedClientMessage = editComponent.getOutdatedClientMessageField().getText();
		if (hasChanged(clientUrl, editComponent.getClientUrlField().getText()))
		    clientUrl = editComponent.getClientUrlField().getText();
		if (hasChanged(jarFileUrl, editComponent.getJarFileUrlField().getText()))
		    jarFileUrl = editComponent.getJarFileUrlField().getText();
		
		// Metadata table setting.
		if (hasChanged(mediaInfoTableName, editComponent.getMediaInfoTableNameField().getText()))
		    mediaInfoTableName = editComponent.getMediaInfoTableNameField().getText();
		    
		// Export logging setting
		if (hasChanged(exportLogFilename, editComponent.getExportLogFilenameField().getText()))
		    exportLogFilename = editComponent.getExportLogFilenameField().getText();
		 
		 // Backend sorting setting
		if (hasChanged(allowCollectionSortMax, editComponent.getAllowCollectionSortMax()))
		    allowCollectionSortMax = editComponent.getAllowCollectionSortMax();
		
		// User Server
		String userSetting = null;
		// An unticked run box stores null, whatever text is left in the field. An empty field with
		// the box ticked stores "", which the connect-string description treats as "do not run a
		// user server".
		if (editComponent.getRunUserServerCheckBox().isSelected())
		    userSetting = editComponent.getUserServerConnectStringField().getText();
		if (hasChanged(userConnectString, userSetting))
			userConnectString = userSetting;
			
		// UCB-specific properties
		if (hasChanged("1".equals(ucbDatabase), editComponent.getIsUcbCheckBox().isSelected()))
		    ucbDatabase = editComponent.getIsUcbCheckBox().isSelected() ? "1" : "0";
		
		// MEDE-specific properties
		if (hasChanged(medeCommitChangesMinutes, editComponent.getMedeCommitChangesMinutesField().getText()))
			medeCommitChangesMinutes = editComponent.getMedeCommitChangesMinutesField().getText();
		
		// help links
		if (hasChanged(medeHelpLink, editComponent.getMedeHelpLinkField().getText()))
			medeHelpLink = editComponent.getMedeHelpLinkField().getText();
		if (hasChanged(medeFileMenuHelpLink, editComponent.getMedeFileMenuHelpLinkField().getText()))
			medeFileMenuHelpLink = editComponent.getMedeFileMenuHelpLinkField().getText();
		if (hasChanged(medeEditMenuHelpLink, editComponent.getMedeEditMenuHelpLinkField().getText()))
			medeEditMenuHelpLink = editComponent.getMedeEditMenuHelpLinkField().getText();
		if (hasChanged(medeWindowMenuHelpLink, editComponent.getMedeWindowMenuHelpLinkField().getText()))
			medeWindowMenuHelpLink = editComponent.getMedeWindowMenuHelpLinkField().getText();
		if (hasChanged(medeHelpMenuHelpLink, editComponent.getMedeHelpMenuHelpLinkField().getText()))
			medeHelpMenuHelpLink = editComponent.getMedeHelpMenuHelpLinkField().getText();
		if (hasChanged(medeSearchViewHelpLink, editComponent.getMedeSearchViewHelpLinkField().getText()))
			medeSearchViewHelpLink = editComponent.getMedeSearchViewHelpLinkField().getText();
		if (hasChanged(medeEditorViewHelpLink, editComponent.getMedeEditorViewHelpLinkField().getText()))
			medeEditorViewHelpLink = editComponent.getMedeEditorViewHelpLinkField().getText();
		if (hasChanged(medeThumbnailViewHelpLink, editComponent.getMedeThumbnailViewHelpLinkField().getText()))
			medeThumbnailViewHelpLink = editComponent.getMedeThumbnailViewHelpLinkField().getText();
		if (hasChanged(medeTableViewHelpLink, editComponent.getMedeTableViewHelpLinkField().getText()))
			medeTableViewHelpLink = editComponent.getMedeTableViewHelpLinkField().getText();
		if (hasChanged(medePreferencesViewHelpLink, editComponent.getMedePreferencesViewHelpLinkField().getText()))
			medePreferencesViewHelpLink = editComponent.getMedePreferencesViewHelpLinkField().getText();
		if (hasChanged(medeEntityMediaMapHelpLink, editComponent.getMedeEntityMediaMapHelpLinkField().getText()))
			medeEntityMediaMapHelpLink = editComponent.getMedeEntityMediaMapHelpLinkField().getText();
		if (hasChanged(medeSearchReplaceHelpLink, editComponent.getMedeSearchReplaceHelpLinkField().getText()))
			medeSearchReplaceHelpLink = editComponent.getMedeSearchReplaceHelpLinkField().getText();
		if (hasChanged(medeInboxHelpLink, editComponent.getMedeInboxHelpLinkField().getText()))
			medeInboxHelpLink = editComponent.getMedeInboxHelpLinkField().getText();
		if (hasChanged(medeFuzzyDateHelpLink, editComponent.getMedeFuzzyDateHelpLinkField().getText()))
			medeFuzzyDateHelpLink = editComponent.getMedeFuzzyDateHelpLinkField().getText();
		
		// The MIP and table-name paths are kept only while the UCB box is ticked. Unticking it
		// clears both to null, even though the field text stays in the component.
		String mipPropsSetting = null;
		String ucbTableNamesFileSetting = null;
		if (editComponent.getIsUcbCheckBox().isSelected())
		{
			mipPropsSetting = editComponent.getMipPropsFileField().getText();
			ucbTableNamesFileSetting = editComponent.getUcbTableNamesFileField().getText();
		}
		if (hasChanged(mipPropsFile, mipPropsSetting))
			mipPropsFile = mipPropsSetting;
		if (hasChanged(ucbTableNamesFile, ucbTableNamesFileSetting))
			ucbTableNamesFile = ucbTableNamesFileSetting;

		// Set whether or not anything changed. The base class decides what this flag controls.
		creationCompleted = true;
		
		// If no value differs, the edit is cancelled rather than committed, so the file is not
		// rewritten.
		if (requiresCommit)
			server.commitConfigurationFileProperties();
		else
			server.cancelConfigurationFilePropertiesEdit();
	}

	/**
	 * Cancels the property edit.
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);
		// The component reference is dropped here, so save() must not be called again until
		// getEditComponent() builds a new one.
		editComponent = null;
		server.cancelConfigurationFilePropertiesEdit();
	}

	/**
	 * Returns an ImageIcon to be used in the edit window.
	 * @return the edit window icon
	 */
	public ImageIcon getEditWindowIcon()
	{
		// The image path is relative and resolved by IconMaker.
		return IconMaker.createImage("images/collection-server-node-icon.gif");
	}

	/**
	 * Debugging function that prefixes the debug out message with CollectionServerConfigurationFileProperties: and sends it to the session debug out stream at level 2.
	 * @param debugOut the string to be written to the session debug out stream
	 */
	public static void debugOut(String debugOut)
	{
		// Level 2 matches the level stated for this class's routine messages; save and cancel log
		// at level 3.
		debugOut(debugOut, 2);
	}

	/**
	 * Debugging function that prefixes the debug out message with CollectionServerConfigurationFileProperties: and sends it to the session debug out stream at the specified debug level
	 * @param debugOut the string to be written to the session debug out stream
	 * @param debugLevel the debug level to write it at
	 */
	public static void debugOut(String debugOut, int debugLevel)
	{
		// The class-name prefix marks these messages apart from other output in the shared debug
		// stream.
		Debug.debugOut("CollectionServerConfigurationFileProperties: " + debugOut, debugLevel);
	}
}
