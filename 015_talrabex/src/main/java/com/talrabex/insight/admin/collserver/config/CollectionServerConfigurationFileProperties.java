/*
 * Loads, edits and writes back one collection server's properties-style configuration file,
 * keeping every setting as a string field. refresh reads the file named by configFileName into
 * those fields. It also reads seven database connection defaults from a defaults file in the same
 * directory. getEditComponent builds a fresh Swing panel from the fields, showing those defaults
 * wherever a database setting is unset; save copies the panel back into the fields and then asks
 * the server to commit or cancel; commit writes the fields into a newly built property set and
 * stores it over the file. The constructor runs refresh, and save and cancel work on the panel
 * made by the latest getEditComponent call.
 */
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
 * Each setting is held as text exactly as read or typed, and null means no value was read or set.
 * For the seven database connector settings, null also means inherited, so the panel shows the
 * matching default* value with its enable box off. The default* fields are filled only by refresh
 * and are never passed to commit's setters. The media security fields are read and written but
 * never shown in or saved from the panel, so they pass through unchanged.
 */
public class CollectionServerConfigurationFileProperties extends AdministeredServerConfigurationFileProperties
{
	/**
	 *	The GUI for this component when it's being edited.
	 */
	protected CollectionServerConfigurationFilePropertiesEditComponent editComponent = null;

	/**
	 *	First batch of server properties.
	 */
	protected String serverName = null,
			 serverShortName = null,
			 port = null,
			 timeoutMinutes = null,
			 userGroupUpdateMinutes = null,
			 logFileName = null,
			 debugLevel = null,
			 connectString = null,
			 msAccessMode = null,
			 lowerCaseMode = null,
			 useDistinctKeyword = null,
			 useDistinctInCount = null,
			 useCountToCheckThreshold = null,
			 sqlLevel = null,
			 characterWildcard = null,
			 stringWildcard = null,
			 leftEscapeDelimiter = null,
			 rightEscapeDelimiter = null;

	/**
	 *	Second batch of server properties.
	 */
	protected String databaseConnector = null,
			 jdbcDriverName = null,
			 jdbcUrlPrefix = null,
			 username = null,
			 password = null,
			 debugFilename = null,
			 debugModeOn = null;

	/**
	 *	Default properties for the database connector.  This is so that we can replace values with values from InsightBackend.dat
	 *	if they have not been defined in this collection's configuration file.
	 */
	protected String defaultDatabaseConnector = null,
			 defaultJdbcDriverName = null,
			 defaultJdbcUrlPrefix = null,
			 defaultUsername = null,
			 defaultPassword = null,
			 defaultDebugFilename = null,
			 defaultDebugModeOn = null;

	/**
	 *	Third batch of server properties.
	 */
	protected String presFilePath = null,
			 mviFilePath = null,
			 linkFilePath = null,
			 searchQueryLogFileName = null;

	/**
	 *	Fourth batch of server properties.
	 */
	protected String fuzzyDateHelpFilePath = null,
			 outdatedClientMessage = null,
			 clientUrl = null,
			 jarFileUrl = null,
			 mediaInfoTableName = null;

    /** The filename that central logger should use */
    protected String exportLogFilename = null;

	/** The maximum number of records that you can perform sort and thumbnail label changes on over an entire collection group */
	protected String allowCollectionSortMax = null;

	/** The value of the user server DSN **/
	protected String userConnectString = null;

	/** The value of the ucbDatabase flag **/
	protected String ucbDatabase = null;

   	/** Location of the properties file for UCB/MIP **/
	protected String mipPropsFile = null;

	/** Location of the UCB/MIP table names file **/
	protected String ucbTableNamesFile = null;

	/**
	 *	MEDE Properties
	 */
	protected String medeCommitChangesMinutes = null,
			medeHelpLink = null,
			medeFileMenuHelpLink = null,
			medeEditMenuHelpLink = null,
			medeWindowMenuHelpLink = null,
			medeHelpMenuHelpLink = null,
			medeSearchViewHelpLink = null,
			medeEditorViewHelpLink = null,
			medeThumbnailViewHelpLink = null,
			medeTableViewHelpLink = null,
			medePreferencesViewHelpLink = null,
			medeEntityMediaMapHelpLink = null,
			medeSearchReplaceHelpLink = null,
			medeInboxHelpLink = null,
			medeFuzzyDateHelpLink = null;

    //Media Security Settings
    protected String mediaSecurityEnabled = null,
	mediaSecurityServletUrl = null,
	mediaTicketDuration = null,
    mediaSecuritySecretKey = null;


/**
 *	Creates a new CollectionServerConfigurationFileProperties.
 *
 *	@param _server The associated AdministeredServer
 *	@param _fileName The name of the existing config file
 */

	public CollectionServerConfigurationFileProperties (AdministeredServer _server, String _fileName)
	{
		// refresh depends on configFileName and the server reference, so it runs only after the
		// superclass constructor has received them.
		super(_server, _fileName);

		// Loading here means a new instance already holds the file values and defaults; a missing
		// or unreadable file is only logged, leaving the affected fields null.
		refresh();
	}

/**
 *	Writes the contents of this configuration to the configuration file.
 */

	public void commit ()
	{
		// A fresh property set is built from the fields alone; the set read in refresh was local
		// and is gone, so keys the file held that are not listed below are not written back.
		debugOut("in commit()");

		EnhancedProperties configuration = new EnhancedProperties();

		// Six settings go through setRequiredProperty: the two names, the port, the two minute
		// intervals and DatabaseConnect. The rest go through setOptionalProperty. Each call gets
		// the key, the current field and a help text.
		setRequiredProperty(configuration, "ServerName", serverName, "ServerName - the name of this server.");
		setRequiredProperty(configuration, "ServerShortName", serverShortName, "ServerShortName - an abbreviated name for this server (three letters or less).");
		// The port and the minute intervals are written as whatever text was saved; nothing in
		// this class checks that they are numeric.
		setRequiredProperty(configuration, "PortNumber", port,
			"PortNumber - the port number that the Insight Smart Server should listen to.  Default is 2845.  " +
				"(Note: the port number for the user server cannot be configured.)");
		setRequiredProperty(configuration, "TimeoutMinutes", timeoutMinutes,
			"TimeoutMinutes - a number of minutes before this server expires a user's session automatically.  " +
				"This will allow a server to not be held up by user sessions that abnormally terminated.");
		setRequiredProperty(configuration, "UserGroupUpdateMinutes", userGroupUpdateMinutes,
			"UserGroupUpdateMinutes - indicates how often the server will " +
				"dynamically update the user groups and connection pools with the current DB settings.");

		// DebugLevel holds the combo box index that save stored as text, and getEditComponent
		// reads it back as an index. DatabaseQueryMode below round-trips the same way.
		setOptionalProperty(configuration, "DebugLevel", debugLevel,
			"DebugLevel - The level of debugging information provided on the server's console.  " +
				"0 = off, 1 = low, 2 = medium, 3 = high.  This can be overridden with the -d [#] " +
				"command-line parameter, as in \"serve -d 3\".");
		setOptionalProperty(configuration, "LogFilename", logFileName,
			"LogFilename - the name of a text file to log activity to.  " +
				"Default is insight-server-log.txt");
		setOptionalProperty(configuration,"SearchQueryLogFilename", searchQueryLogFileName,
			"SearchQueryLogFilename - the name of a text file to log search query activity to. " +
				"Not specifying a log filename will disable the search query logger.");


		setRequiredProperty(configuration, "DatabaseConnect", connectString,
			"DatabaseConnect - the database connect string for the Insight Smart Server. " +
				"The Insight ADO connector does not expect \"DSN=\" to be at the front of a DSN, " +
				"while the RDO connector does.  Note that in this configuration file, every single \\ needs " +
				"to be typed as \\\\.");
		setOptionalProperty(configuration, "MSAccessMode", msAccessMode,
			"MSAccessMode - Setting this value to 1 indicates that " +
				"the DB should be optimized for MS Access.");
		setOptionalProperty(configuration, "UseLowerCaseCommand", lowerCaseMode,
			"UseLowerCaseCommand - Setting this value to 1 indicates that " +
				"LOWER() command should be used when generating search queries. The default is 0.");
		setOptionalProperty(configuration,"UseDistinctKeyword",useDistinctKeyword,
			"UseDistinctKeyword - Setting this value to 1 indicates that " +
				"the use of the DISTINCT keywords is authorized.");
		setOptionalProperty(configuration, "UseDistinctInCount", useDistinctInCount,
			"UseDistinctInCount - Setting this value to 1 indicates that " +
				"the use of the DISTINCT keyword within a COUNT command is authorized.");
		setOptionalProperty(configuration, "UseSqlCountToCheckThreshold", useCountToCheckThreshold,
		        "UseSqlCountToCheckThreshold - When generating a unique list, "+
 		        "setting this value to 1 indicates that the Insight backend should use the SQL "+
			    "COUNT command to determine if the number of values will violate the threshold constraint.  "+
			    "The default is on.");
		setOptionalProperty(configuration, "DatabaseQueryMode", sqlLevel,
			"DatabaseQueryMode - The level of SQL 92 compilance that the host database implements. " +
				"0 = ENTRY_LEVEL_SQL_92, 1 = INTERMEDIATE_LEVEL_SQL_92.");
		setOptionalProperty(configuration, "CharacterWildcard", characterWildcard,
			"CharacterWildcard, StringWildcard - The single character and string wildcard symbols used for " +
				"the database. The defaults are: \"%\" for the string wildcard and \"_\" for the " +
				"single character wildcard. NOTE: For Access DB -> Set CharacterWildcard to \"?\" " +
				"and StringWildcard to \"*\"");
		// No help text of its own, because the CharacterWildcard text above covers both wildcards.
		// RightEscapeDelimiter, JDBCUrlPrefix and DefaultPassword follow the same pattern, with
		// their text on the preceding call.
		setOptionalProperty(configuration, "StringWildcard",stringWildcard);
		setOptionalProperty(configuration, "LeftEscapeDelimiter", leftEscapeDelimiter,
			"LeftEscapeDelimiter, RightEscapeDelimiter - The left and right delimiter to use for " +
				"escaping special reserved characters. The defaults are: \"[\" for the left escape " +
				"delimiter and \"]\" for the right escape delimiter.  Note: For Oracle DB -> Set " +
				"LeftEscapeDelimiter to \"\\\" and RightEscapeDelimiter to \"\" (empty string).  " +
				"Also note: The use of these delimiters can be \"turned off\" by simply including " +
				"the property but not assigning it to any value. i.e. Setting the value of " +
				"each to \"\" (empty string).");
		setOptionalProperty(configuration, "RightEscapeDelimiter", rightEscapeDelimiter);

		// The seven database connector keys pass the field as saved, which is null when its enable
		// box was unchecked. The default* values shown in the panel are never passed here.
		setOptionalProperty(configuration, "DatabaseConnector", databaseConnector,
			"DatabaseConnector - Specify the database connection to use.  Available options are " +
				"JDBC, RDO (default), and ADO.");
		setOptionalProperty(configuration, "JDBCDriverName", jdbcDriverName,
			"Classname of the JDBC driver to use if the DatabaseConnector is " +
				"set to JDBC.  If the DatabaseConnector is set to anything " +
				"else, this will be ignored.");
		setOptionalProperty(configuration, "JDBCUrlPrefix", jdbcUrlPrefix);
		setOptionalProperty(configuration, "DefaultUsername", username,
			"Default username and password used to establish a database connection.  If this " +
				"parameter is not specified, the connection will be made using DSN properties.");
		setOptionalProperty(configuration, "DefaultPassword", password);
		setOptionalProperty(configuration, "DatabaseDebugFilename", debugFilename,
			"DatabaseDebugFilename - the location of the text file to log " +
				"database connection activity. Default is c:\\\\temp\\\\DatabaseConnector.txt");
		setOptionalProperty(configuration, "DatabaseDebugMode", debugModeOn,
			"DatabaseDebugMode - indicates whether debug is active.  0 -> off, 1 -> on.  " +
				"The default is on.");

		setOptionalProperty(configuration, "PresFilePath", presFilePath,
			"PresFilePath - the path to the presentation files on the server. Note: If there is " +
				"more that one server running on a machine then this property must include " +
				"the collection name.");
		setOptionalProperty(configuration, "MVIFilePath", mviFilePath,
			"MVIFilePath - the path to the Multi-view image files on the server. Note: If there is " +
				"more that one server running on a machine then this property must include " +
				"the collection name.");
		setOptionalProperty(configuration, "LinkFilePath", linkFilePath,
			"LinkFilePath - the path to the file files on the server.");

		setOptionalProperty(configuration, "FuzzyDateHelpFile", fuzzyDateHelpFilePath,
			"FuzzyDateHelpFile - Specify the path to the text file that contains " +
				"the message that should be displayed for Fuzzy Dates.");
		setOptionalProperty(configuration, "OutdatedMessage", outdatedClientMessage,
			"OutdatedMessage - A message to show to the user if their client is " +
				"out of date.  Note that this message is only customizable on " +
				"Insight v2.12 and above.  Use \"\\n\" to insert a carriage return into the text.");
		setOptionalProperty(configuration, "ClientURL", clientUrl,
			"ClientURL - A URL to a suitable Insight client.  This will be " +
				"reported to the client if it fails to pass the version verification process.");
		setOptionalProperty(configuration, "InsightJAR", jarFileUrl,
			"InsightJAR - A URL to the latest client JAR file.");
		setOptionalProperty(configuration, "MediaInfoTableName", mediaInfoTableName,
			"MediaInfoTableName - Specifies the name of the media meta information table that the " +
				"server will use for displaying supplemental media information in the data window.");
		setOptionalProperty(configuration, "ExportLogFilename", exportLogFilename,
			"ExportLogFilename - Determines the first part of the CSV filname for tracking image exporting.  " +
				"This value is suffixed by a date string of the form \"-YYYYMMDD\" and the appropriate file " +
				"extension.  Not specifying a log filename will disable the export logger.");
		setOptionalProperty(configuration, "AllowCollectionSortMax", allowCollectionSortMax,
			"AllowCollectionSortMax - Ignore sorts and thumbnail label changes on entire collections groups " +
				"with more records than this number (if 0, allow always).");
		// userConnectString is null when the run-user-server box was unchecked at save; per the
		// help text, an empty value tells the server not to run a user server.
		setOptionalProperty(configuration, "UserDatabaseConnect", userConnectString,
			"UserDatabaseConnect - the database connect string for the Insight User Server.  " +
				"An empty parameter here will tell this server to not run a user server.  Providing " +
				"a DSN will override the User Server's DSN that it will read from " +
				"InsightUserServer.dat.  A value of \"default\" will use the DSN provided in " +
				"InsightUserServer.dat.");
		setOptionalProperty(configuration, "UCBDatabase", ucbDatabase,
			"UCBDatabase - Setting this value to 1 indicates that " +
				"the DB is a UCB database.");
		setOptionalProperty(configuration, "MipPropsFile", mipPropsFile,
			"MipPropsFile - The location of the UCB/MIP properties file.  If this file does not" +
				" exist, the server sets itself to not be a UCB/MIP-capable server.");
		setOptionalProperty(configuration, "UcbTableNames", ucbTableNamesFile,
			"UcbTableNames - The location of the UCB/MIP table names file.  If this file does not exist," +
				" the names for the LUCI database will be used.");

		// The MEDE interval and help links come from plain text fields, so they are written
		// exactly as typed, with no format or number check here.
		setOptionalProperty(configuration, "MedeCommitChangesMinutes",medeCommitChangesMinutes,
			"MedeCommitChangesMinutes - Indicates how often the server will attempt to process and commit" +
				" eligible data changes to the live data (in minutes). Default is 5 minutes.");

		setOptionalProperty(configuration, "InscribeHelp", medeHelpLink,
			"InscribeHelp - The link for \"Inscribe Help\" in the Help menu");
		setOptionalProperty(configuration, "FileMenuHelp", medeFileMenuHelpLink,
			"File menu help filename");
		setOptionalProperty(configuration, "EditMenuHelp", medeEditMenuHelpLink,
			"Edit menu help filename");
		setOptionalProperty(configuration, "WindowMenuHelp", medeWindowMenuHelpLink,
			"Window menu help filename");
		setOptionalProperty(configuration, "HelpMenuHelp", medeHelpMenuHelpLink,
			"Help menu help filename");
		setOptionalProperty(configuration, "SearchViewHelp", medeSearchViewHelpLink,
			"Search view/tab help filename");
		setOptionalProperty(configuration, "EditorViewHelp", medeEditorViewHelpLink,
			"Editor view/tab help filename");
		setOptionalProperty(configuration, "ThumbnailViewHelp", medeThumbnailViewHelpLink,
			"Thumbnail/Selection view/tab help filename");
		setOptionalProperty(configuration, "TableViewHelp", medeTableViewHelpLink,
			"Table view/tab help filename");
		setOptionalProperty(configuration, "PreferencesViewHelp", medePreferencesViewHelpLink,
			"Preferences view/tab help filename");
		setOptionalProperty(configuration, "EntityMediaMapHelp", medeEntityMediaMapHelpLink,
			"Entity to media mapping window help filename");
		setOptionalProperty(configuration, "SearchReplaceHelp", medeSearchReplaceHelpLink,
			"Search and replace window help filename");
		setOptionalProperty(configuration, "InboxHelp", medeInboxHelpLink,
			"Inbox outbox window help filename");
		setOptionalProperty(configuration, "FuzzyDateHelp", medeFuzzyDateHelpLink,
			"Fuzzy Date help link");

		// None of the four media security values is edited by the panel. Each is written back
		// exactly as refresh read it, or left null if the file lacked it.
		setOptionalProperty(configuration, "MediaSecurityEnabled", mediaSecurityEnabled,
		        "MediaSecurityEnabled - Turns media security on or off.  Note: Enabling media security will " +
		        "have no effect unless the media SPS entries are directed to a correctly configured " +
		        "media security servlet.");
			setOptionalProperty(configuration, "MediaSecurityServletUrl", mediaSecurityServletUrl,
		        "MediaSecurityServletUrl - The base URL for the media security servlet.");
			setOptionalProperty(configuration, "MediaTicketDuration", mediaTicketDuration,
		        "MediaTicketDuration - How long does a media ticket last? (in minutes).");
			setOptionalProperty(configuration, "MediaSecuritySecretKey", mediaSecuritySecretKey,
		        "MediaSecuritySecretKey - The secret key password to use for encrypting and decrypting " +
		        		"ticket numbers.  This password must be the same in both the collection server and servlet " +
		        		"environments.");


		// Declared outside the try so the finally block can close it however the try ends.
		FileOutputStream stream = null;

		try
		{
			// Opening a FileOutputStream truncates any existing file, so a failure during store
			// can leave the file partly written.
			stream = new FileOutputStream(configFileName);
			// The header comment is built by plain concatenation with no space, so a serverName of
			// "Main" gives "InsightServerMain Configuration".
			configuration.store(stream, "InsightServer" + serverName + " Configuration");

			stream.close();
		}
		catch (Exception e)
		{
			// Write failures are logged and rethrown unchecked, so the caller can tell the file
			// was not written. The in-memory fields keep the edited values.
			debugOut("Exception while trying to write user server data to disc: " + e);
			// Callers must expect this unchecked exception. Any exception from opening, storing or
			// closing is wrapped with the file name, and the original is kept as the cause.
			throw new RuntimeException("Could not write configuration file " + configFileName, e);
		}
		finally
		{
			// Closing a FileOutputStream that the try already closed has no effect. This second
			// close covers the path where store threw before the first close ran.
			try { if (stream != null) stream.close(); } catch (IOException err) { }
		}
	}

/**
 *	Reloads this configuration from the configuration file and the defaults from InsightBackend.dat.
 */

	public void refresh()
	{
		// Works in two independent stages, each with its own try, so failing to read the
		// configuration file does not stop the defaults from being read, and the reverse.
		debugOut("in refresh()");

		EnhancedProperties configuration = new EnhancedProperties();

		try
		{
			debugOut("Configuration file is " + configFileName + ".");

			// A missing file raises FileNotFoundException, which is an IOException, so it lands in
			// the catch below and the property set stays empty.
			FileInputStream stream = new FileInputStream(configFileName);

			configuration.load(stream);
			stream.close();
		}
		catch (IOException err)
		{
			// Nothing is rethrown, so the lookups below still run against whatever was loaded.
			debugOut("Cannot read configuration file!");
		}

		if (configuration != null)
		{
			// Each lookup passes the field's current value as the fallback for a missing key. With
			// the usual two-argument getProperty behaviour, missing keys stay null on the
			// constructor's first call. On a later refresh, a key dropped from the file keeps the
			// value already in memory instead of clearing it.
			serverName = configuration.getProperty("ServerName", serverName);
			serverShortName = configuration.getProperty("ServerShortName", serverShortName);
			port = configuration.getProperty("PortNumber", port);
			timeoutMinutes = configuration.getProperty("TimeoutMinutes", timeoutMinutes);
			userGroupUpdateMinutes = configuration.getProperty("UserGroupUpdateMinutes", userGroupUpdateMinutes);
			debugLevel = configuration.getProperty("DebugLevel", debugLevel);
			logFileName = configuration.getProperty("LogFilename", logFileName);
			searchQueryLogFileName = configuration.getProperty("SearchQueryLogFilename", searchQueryLogFileName);
			connectString = configuration.getProperty("DatabaseConnect", connectString);
			msAccessMode = configuration.getProperty("MSAccessMode", msAccessMode);
			lowerCaseMode = configuration.getProperty("UseLowerCaseCommand", lowerCaseMode);
			useDistinctKeyword = configuration.getProperty("UseDistinctKeyword", useDistinctKeyword);
			useDistinctInCount = configuration.getProperty("UseDistinctInCount", useDistinctInCount);
			useCountToCheckThreshold = configuration.getProperty("UseSqlCountToCheckThreshold", useCountToCheckThreshold);
			sqlLevel = configuration.getProperty("DatabaseQueryMode", sqlLevel);
			characterWildcard = configuration.getProperty("CharacterWildcard", characterWildcard);
			stringWildcard = configuration.getProperty("StringWildcard", stringWildcard);
			leftEscapeDelimiter = configuration.getProperty("LeftEscapeDelimiter", leftEscapeDelimiter);
			rightEscapeDelimiter = configuration.getProperty("RightEscapeDelimiter", rightEscapeDelimiter);
			databaseConnector = configuration.getProperty("DatabaseConnector", databaseConnector);
			debugFilename = configuration.getProperty("DatabaseDebugFilename", debugFilename);
			debugModeOn = configuration.getProperty("DatabaseDebugMode", debugModeOn);
			jdbcDriverName = configuration.getProperty("JDBCDriverName", jdbcDriverName);
			jdbcUrlPrefix = configuration.getProperty("JDBCUrlPrefix", jdbcUrlPrefix);
			username = configuration.getProperty("DefaultUsername", username);
			password = configuration.getProperty("DefaultPassword", password);
			presFilePath = configuration.getProperty("PresFilePath", presFilePath);
			mviFilePath = configuration.getProperty("MVIFilePath", mviFilePath);
			linkFilePath = configuration.getProperty("LinkFilePath", linkFilePath);
			searchQueryLogFileName = configuration.getProperty("SearchQueryLogFilename", searchQueryLogFileName);
			fuzzyDateHelpFilePath = configuration.getProperty("FuzzyDateHelpFile", fuzzyDateHelpFilePath);
			outdatedClientMessage = configuration.getProperty("OutdatedMessage", outdatedClientMessage);
			clientUrl = configuration.getProperty("ClientURL", clientUrl);
			jarFileUrl = configuration.getProperty("InsightJAR", jarFileUrl);
			mediaInfoTableName = configuration.getProperty("MediaInfoTableName", mediaInfoTableName);
			exportLogFilename = configuration.getProperty("ExportLogFilename", exportLogFilename);
			allowCollectionSortMax = configuration.getProperty("AllowCollectionSortMax", allowCollectionSortMax);
			userConnectString = configuration.getProperty("UserDatabaseConnect", userConnectString);
			ucbDatabase = configuration.getProperty("UCBDatabase", ucbDatabase);
			mipPropsFile = configuration.getProperty("MipPropsFile", mipPropsFile);
			ucbTableNamesFile = configuration.getProperty("UcbTableNames", ucbTableNamesFile);
			medeCommitChangesMinutes = configuration.getProperty("MedeCommitChangesMinutes", medeCommitChangesMinutes);

			medeHelpLink = configuration.getProperty("InscribeHelp", medeHelpLink);
			medeFileMenuHelpLink = configuration.getProperty("FileMenuHelp", medeFileMenuHelpLink);
			medeEditMenuHelpLink = configuration.getProperty("EditMenuHelp", medeEditMenuHelpLink);
			medeWindowMenuHelpLink = configuration.getProperty("WindowMenuHelp", medeWindowMenuHelpLink);
			medeHelpMenuHelpLink = configuration.getProperty("HelpMenuHelp", medeHelpMenuHelpLink);
			medeSearchViewHelpLink = configuration.getProperty("SearchViewHelp", medeSearchViewHelpLink);
			medeEditorViewHelpLink = configuration.getProperty("EditorViewHelp", medeEditorViewHelpLink);
			medeThumbnailViewHelpLink = configuration.getProperty("ThumbnailViewHelp", medeThumbnailViewHelpLink);
			medeTableViewHelpLink = configuration.getProperty("TableViewHelp", medeTableViewHelpLink);
			medePreferencesViewHelpLink = configuration.getProperty("PreferencesViewHelp", medePreferencesViewHelpLink);
			medeEntityMediaMapHelpLink = configuration.getProperty("EntityMediaMapHelp", medeEntityMediaMapHelpLink);
			medeSearchReplaceHelpLink = configuration.getProperty("SearchReplaceHelp", medeSearchReplaceHelpLink);
			medeInboxHelpLink = configuration.getProperty("InboxHelp", medeInboxHelpLink);
			medeFuzzyDateHelpLink = configuration.getProperty("FuzzyDateHelp", medeFuzzyDateHelpLink);

			mediaSecurityEnabled = configuration.getProperty("MediaSecurityEnabled",mediaSecurityEnabled);
			mediaSecurityServletUrl = configuration.getProperty("MediaSecurityServletUrl",mediaSecurityServletUrl);
			mediaTicketDuration = configuration.getProperty("MediaTicketDuration",mediaTicketDuration);
			mediaSecuritySecretKey = configuration.getProperty("MediaSecuritySecretKey",mediaSecuritySecretKey);

        }

		try
		{
			// Read the default database settings from the InsightBackend.dat file next to the configuration file

			File serverConfigFile = new File(configFileName);
			// The defaults file is looked up beside the configuration file. For example,
			// dir/coll.dat gives dir/InsightBackend.dat, using the platform separator.
			String dictionaryConfig = serverConfigFile.getParent() + File.separator + "InsightBackend.dat";
			// A plain java.util.Properties is used here, so getProperty returns null for any key
			// the defaults file lacks, and the matching default* field becomes null.
			Properties dictionaryProps = new Properties();
			FileInputStream dictScan = new FileInputStream(dictionaryConfig);

			dictionaryProps.load(dictScan);
			dictScan.close();

			// Only these seven keys are taken. They pair one-to-one with the seven enable-checkbox
			// settings in getEditComponent, where a null field shows the default instead.
			defaultDatabaseConnector = dictionaryProps.getProperty("DatabaseConnector");
			defaultJdbcDriverName = dictionaryProps.getProperty("JDBCDriverName");
			defaultJdbcUrlPrefix = dictionaryProps.getProperty("JDBCUrlPrefix");
			defaultUsername = dictionaryProps.getProperty("DefaultUsername");
			defaultPassword = dictionaryProps.getProperty("DefaultPassword");
			defaultDebugFilename = dictionaryProps.getProperty("DatabaseDebugFilename");
			defaultDebugModeOn = dictionaryProps.getProperty("DatabaseDebugMode");
		}
		catch (Exception e)
		{
			// Any failure, including a missing defaults file, is only logged. The default* fields
			// keep what they held before, which is null on the first call.
			debugOut("Exception while loading InsightBackend.dat: " + e);
		}
	}

/**
 *	Used to aquire the EditComponent for this configuration.
 */

	public EditComponent getEditComponent()
	{
		// A new panel is built on every call and replaces the stored one, so save and cancel act
		// on the panel most recently returned here.
		editComponent = new CollectionServerConfigurationFilePropertiesEditComponent();

		editComponent.getServerNameField().setText(serverName);
		editComponent.getServerShortNameField().setText(serverShortName);
		editComponent.getPortField().setText(port);
		editComponent.getTimeoutMinutesField().setText(timeoutMinutes);
		editComponent.getUserGroupUpdateMinutesField().setText(userGroupUpdateMinutes);
		editComponent.getLogFileNameField().setText(logFileName);

		// parseInt throws on null or non-numeric text, and setSelectedIndex throws for an index
		// outside the list. Both are swallowed, leaving the combo box at its initial selection;
		// for example, "2" selects the third entry.
		try { editComponent.getDebugLevelComboBox().setSelectedIndex(Integer.parseInt(debugLevel)); }
		catch (Exception err) { }

		editComponent.getDatabaseConnectStringField().setText(connectString);
		// "1".equals is null-safe, so a flag absent from the file shows as unchecked. Any other
		// text, such as "true" or " 1", also shows as unchecked.
		editComponent.getMsAccessModeCheckBox().setSelected("1".equals(msAccessMode));
		editComponent.getLowerCaseModeCheckBox().setSelected("1".equals(lowerCaseMode));
		editComponent.getUseDistinctKeywordCheckBox().setSelected("1".equals(useDistinctKeyword));
		editComponent.getUseDistinctInCountCheckBox().setSelected("1".equals(useDistinctInCount));
		editComponent.getUseSqlCountCheckBox().setSelected("1".equals( useCountToCheckThreshold));

		try { editComponent.getSqlLevelComboBox().setSelectedIndex(Integer.parseInt(sqlLevel)); }
		catch (Exception err) { }

		editComponent.getCharacterWildcardField().setText(characterWildcard);
		editComponent.getStringWildcardField().setText(stringWildcard);
		editComponent.getLeftEscapeDelimiterField().setText(leftEscapeDelimiter);
		editComponent.getRightEscapeDelimiterField().setText(rightEscapeDelimiter);
		// For each of the seven database settings, a null field shows the default and leaves the
		// enable box off. For example, with no JDBCDriverName in the file but one in the defaults
		// file, the field shows the default and the box is unchecked. Unless the box is turned on,
		// save writes null back.
		editComponent.getDatabaseConnectorComboBox().setSelectedItem(databaseConnector == null ?
				defaultDatabaseConnector : databaseConnector);
		editComponent.getEnableDatabaseConnectorCheckBox().setSelected(databaseConnector != null);
		editComponent.getJdbcDriverNameField().setText(jdbcDriverName == null ?
				defaultJdbcDriverName : jdbcDriverName);
		editComponent.getEnableJdbcDriverNameCheckBox().setSelected(jdbcDriverName != null);
		editComponent.getJdbcUrlPrefixField().setText(jdbcUrlPrefix == null ?
				defaultJdbcUrlPrefix : jdbcUrlPrefix);
		editComponent.getEnableJdbcUrlPrefixCheckBox().setSelected(jdbcUrlPrefix != null);
		editComponent.getUsernameField().setText(username == null ?
				defaultUsername : username);
		editComponent.getEnableUsernameCheckBox().setSelected(username != null);
		editComponent.getPasswordField().setText(password == null ?
				defaultPassword : password);
		editComponent.getEnablePasswordCheckBox().setSelected(password != null);
		editComponent.getDebugFilenameField().setText(debugFilename == null ?
				defaultDebugFilename : debugFilename);
		editComponent.getEnableDebugFilenameCheckBox().setSelected(debugFilename != null);
		// The debug mode box uses the same fallback: its checked state comes from the file value
		// when present, otherwise from defaultDebugModeOn, with "1" meaning on.
		editComponent.getDebugModeCheckBox().setSelected("1".equals(debugModeOn == null ?
				defaultDebugModeOn : debugModeOn));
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

		// only check the "run user server" box when a non-empty user connect string is defined

		if (userConnectString != null && userConnectString.length() > 0)
		{
			// An empty string is treated like null: neither the text field nor the box is set, so
			// both keep the state the new panel starts with.
			editComponent.getUserServerConnectStringField().setText(userConnectString);
			editComponent.getRunUserServerCheckBox().setSelected(true);
		}

		editComponent.getIsUcbCheckBox().setSelected("1".equals(ucbDatabase));
		editComponent.getMipPropsFileField().setText(mipPropsFile);
		editComponent.getUcbTableNamesFileField().setText(ucbTableNamesFile);
		editComponent.getMedeCommitChangesMinutesField().setText(medeCommitChangesMinutes);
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

		// The edit-defaults button forwards to the administered server rather than changing fields
		// here, because the default* values are read from the separate defaults file.
		editComponent.getEditDefaultPropertiesButton().addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// getAdministeredServer is called when the button is clicked, not when the
					// listener is added.
					getAdministeredServer().editDefaultConfigurationFileProperties();
				}
			}
		);

        // Selecting the connect string means typing in that field replaces it.
        // setOptionalFieldsEnabledAppropriately is called last, after every box and field has been
        // filled, so it sees their final states.
        editComponent.getDatabaseConnectStringField().selectAll();
        editComponent.setOptionalFieldsEnabledAppropriately();

		return editComponent;
	}

/**
 *	Save the changes made to the EditComponent (stored temporarily in memory).
 */

	public void save()
	{
		// Requires the panel from a preceding getEditComponent call with no cancel in between,
		// since editComponent is dereferenced throughout. Clearing requiresCommit first means its
		// value at the end reflects only what happens during this call.
		debugOut("Save...", Debug.HIGH);

		requiresCommit = false;

		// Each field is replaced only when hasChanged reports a difference from the panel value;
		// the panel is read again for the assignment rather than reusing the compared value.
		if (hasChanged(serverName, editComponent.getServerNameField().getText()))
		{
			serverName = editComponent.getServerNameField().getText();
		}
		if (hasChanged(serverShortName, editComponent.getServerShortNameField().getText()))
		{
			serverShortName = editComponent.getServerShortNameField().getText();
		}
		if (hasChanged(port, editComponent.getPortField().getText()))
		{
			port = editComponent.getPortField().getText();
		}
		if (hasChanged(timeoutMinutes, editComponent.getTimeoutMinutesField().getText()))
		{
			timeoutMinutes = editComponent.getTimeoutMinutesField().getText();
		}
		if (hasChanged(userGroupUpdateMinutes, editComponent.getUserGroupUpdateMinutesField().getText()))
		{
			userGroupUpdateMinutes = editComponent.getUserGroupUpdateMinutesField().getText();
		}
		if (hasChanged(logFileName, editComponent.getLogFileNameField().getText()))
		{
			logFileName = editComponent.getLogFileNameField().getText();
		}
		// The combo index is stored as text, so index 2 becomes "2" and a cleared selection (index
		// -1) becomes "-1". A debugLevel absent from the file (null) is compared against that
		// text.
		if (hasChanged(debugLevel, "" + editComponent.getDebugLevelComboBox().getSelectedIndex()))
		{
			debugLevel = "" + editComponent.getDebugLevelComboBox().getSelectedIndex();
		}
		if (hasChanged(connectString, editComponent.getDatabaseConnectStringField().getText()))
		{
			connectString = editComponent.getDatabaseConnectStringField().getText();
		}
		// The checked state is compared with the flag as "1".equals reads it. A null flag with the
		// box left unchecked gives false on both sides. A detected change always writes "1" or
		// "0", never null.
		if (hasChanged("1".equals(msAccessMode), editComponent.getMsAccessModeCheckBox().isSelected()))
		{
			msAccessMode = editComponent.getMsAccessModeCheckBox().isSelected() ? "1" : "0";
		}
		if (hasChanged("1".equals(lowerCaseMode), editComponent.getLowerCaseModeCheckBox().isSelected()))
		{
			lowerCaseMode = editComponent.getLowerCaseModeCheckBox().isSelected() ? "1" : "0";
		}
		if (hasChanged("1".equals(useDistinctKeyword), editComponent.getUseDistinctKeywordCheckBox().isSelected()))
		{
			useDistinctKeyword = editComponent.getUseDistinctKeywordCheckBox().isSelected() ? "1" : "0";
		}
		if (hasChanged("1".equals(useDistinctInCount), editComponent.getUseDistinctInCountCheckBox().isSelected()))
		{
			useDistinctInCount = editComponent.getUseDistinctInCountCheckBox().isSelected() ? "1" : "0";
		}
		if (hasChanged("1".equals(useCountToCheckThreshold), editComponent.getUseSqlCountCheckBox().isSelected()))
		{
			useCountToCheckThreshold = editComponent.getUseSqlCountCheckBox().isSelected() ? "1" : "0";
		}

		if (hasChanged(sqlLevel, "" + editComponent.getSqlLevelComboBox().getSelectedIndex()))
		{
			sqlLevel = "" + editComponent.getSqlLevelComboBox().getSelectedIndex();
		}
		if (hasChanged(characterWildcard, editComponent.getCharacterWildcardField().getText()))
		{
			characterWildcard = editComponent.getCharacterWildcardField().getText();
		}
		if (hasChanged(stringWildcard, editComponent.getStringWildcardField().getText()))
		{
			stringWildcard = editComponent.getStringWildcardField().getText();
		}
		if (hasChanged(leftEscapeDelimiter, editComponent.getLeftEscapeDelimiterField().getText()))
		{
			leftEscapeDelimiter = editComponent.getLeftEscapeDelimiterField().getText();
		}
		if (hasChanged(rightEscapeDelimiter, editComponent.getRightEscapeDelimiterField().getText()))
		{
			rightEscapeDelimiter = editComponent.getRightEscapeDelimiterField().getText();
		}

		// Each database setting first gets a candidate: the panel value when its enable box is
		// checked, otherwise null. Unchecking a box therefore makes the setting inherited again,
		// and commit then passes null for its key.
		String newDatabaseConnector = null;

		if (editComponent.getEnableDatabaseConnectorCheckBox().isSelected())
		{
			// The cast is needed because getSelectedItem returns Object.
			newDatabaseConnector = (String)editComponent.getDatabaseConnectorComboBox().getSelectedItem();
		}
		if (hasChanged(databaseConnector, newDatabaseConnector))
		{
			databaseConnector = newDatabaseConnector;
		}

		String newJdbcDriverName = null;

		if (editComponent.getEnableJdbcDriverNameCheckBox().isSelected())
		{
			newJdbcDriverName = editComponent.getJdbcDriverNameField().getText();
		}
		if (hasChanged(jdbcDriverName, newJdbcDriverName))
		{
			jdbcDriverName = newJdbcDriverName;
		}

		String newJdbcUrlPrefix = null;

		if (editComponent.getEnableJdbcUrlPrefixCheckBox().isSelected())
		{
			newJdbcUrlPrefix = editComponent.getJdbcUrlPrefixField().getText();
		}
		if (hasChanged(jdbcUrlPrefix, newJdbcUrlPrefix))
		{
			jdbcUrlPrefix = newJdbcUrlPrefix;
		}

		String newUsername = null;

		if (editComponent.getEnableUsernameCheckBox().isSelected())
		{
			newUsername = editComponent.getUsernameField().getText();
		}
		if (hasChanged(username, newUsername))
		{
			username = newUsername;
		}

		String newPassword = null;

		if (editComponent.getEnablePasswordCheckBox().isSelected())
		{
			newPassword = editComponent.getPasswordField().getText();
		}
		if (hasChanged(password, newPassword))
		{
			password = newPassword;
		}

		String newDebugFilename = null;

		if (editComponent.getEnableDebugFilenameCheckBox().isSelected())
		{
			newDebugFilename = editComponent.getDebugFilenameField().getText();
		}
		if (hasChanged(debugFilename, newDebugFilename))
		{
			debugFilename = newDebugFilename;
		}

		String newDebugModeOn = null;

		if (editComponent.getEnableDebugModeCheckBox().isSelected())
		{
			// Both boxes matter here: the enable box decides between null and a value, and the
			// mode box picks "1" or "0".
			newDebugModeOn = editComponent.getDebugModeCheckBox().isSelected() ? "1" : "0";
		}
		if (hasChanged(debugModeOn, newDebugModeOn))
		{
			debugModeOn = newDebugModeOn;
		}

		if (hasChanged(presFilePath, editComponent.getPresFilePathField().getText()))
		{
			presFilePath = editComponent.getPresFilePathField().getText();
		}
		if (hasChanged(mviFilePath, editComponent.getMviFilePathField().getText()))
		{
			mviFilePath = editComponent.getMviFilePathField().getText();
		}
		if (hasChanged(linkFilePath, editComponent.getLinkFilePathField().getText()))
		{
			linkFilePath = editComponent.getLinkFilePathField().getText();
		}
		if (hasChanged(searchQueryLogFileName, editComponent.getSearchQueryLogFileField().getText()))
		{
			searchQueryLogFileName = editComponent.getSearchQueryLogFileField().getText();
		}
		if (hasChanged(fuzzyDateHelpFilePath, editComponent.getFuzzyDateHelpFileField().getText()))
		{
			fuzzyDateHelpFilePath = editComponent.getFuzzyDateHelpFileField().getText();
		}
		if (hasChanged(outdatedClientMessage, editComponent.getOutdatedClientMessageField().getText()))
		{
			outdatedClientMessage = editComponent.getOutdatedClientMessageField().getText();
		}
		if (hasChanged(clientUrl, editComponent.getClientUrlField().getText()))
		{
			clientUrl = editComponent.getClientUrlField().getText();
		}
		if (hasChanged(jarFileUrl, editComponent.getJarFileUrlField().getText()))
		{
			jarFileUrl = editComponent.getJarFileUrlField().getText();
		}
		if (hasChanged(mediaInfoTableName, editComponent.getMediaInfoTableNameField().getText()))
		{
			mediaInfoTableName = editComponent.getMediaInfoTableNameField().getText();
		}
		if (hasChanged(exportLogFilename, editComponent.getExportLogFilenameField().getText()))
		{
			exportLogFilename = editComponent.getExportLogFilenameField().getText();
		}
		// This value comes from getAllowCollectionSortMax on the panel rather than from a text
		// field's getText.
		if (hasChanged(allowCollectionSortMax, editComponent.getAllowCollectionSortMax()))
		{
			allowCollectionSortMax = editComponent.getAllowCollectionSortMax();
		}

		// Unchecking run-user-server sets the connect string to null, whatever text is left in its
		// field.
		String newUserConnectString = null;

		if (editComponent.getRunUserServerCheckBox().isSelected())
		{
			newUserConnectString = editComponent.getUserServerConnectStringField().getText();
		}

		if (hasChanged(userConnectString, newUserConnectString))
		{
			userConnectString = newUserConnectString;
		}

		if (hasChanged("1".equals(ucbDatabase), editComponent.getIsUcbCheckBox().isSelected()))
		{
			ucbDatabase = editComponent.getIsUcbCheckBox().isSelected() ? "1" : "0";
        }

		if (hasChanged(medeCommitChangesMinutes,editComponent.getMedeCommitChangesMinutesField().getText()))
		{
			medeCommitChangesMinutes = editComponent.getMedeCommitChangesMinutesField().getText();
		}

		if (hasChanged(medeHelpLink, editComponent.getMedeHelpLinkField().getText()))
		{
		    medeHelpLink = editComponent.getMedeHelpLinkField().getText();
		}
		if (hasChanged(medeFileMenuHelpLink, editComponent.getMedeFileMenuHelpLinkField().getText()))
		{
		    medeFileMenuHelpLink = editComponent.getMedeFileMenuHelpLinkField().getText();
		}
		if (hasChanged(medeEditMenuHelpLink, editComponent.getMedeEditMenuHelpLinkField().getText()))
		{
			medeEditMenuHelpLink = editComponent.getMedeEditMenuHelpLinkField().getText();
		}
		if (hasChanged(medeWindowMenuHelpLink, editComponent.getMedeWindowMenuHelpLinkField().getText()))
		{
		    medeWindowMenuHelpLink = editComponent.getMedeWindowMenuHelpLinkField().getText();
		}
		if (hasChanged(medeHelpMenuHelpLink, editComponent.getMedeHelpMenuHelpLinkField().getText()))
		{
		    medeHelpMenuHelpLink = editComponent.getMedeHelpMenuHelpLinkField().getText();
		}
		if (hasChanged(medeSearchViewHelpLink, editComponent.getMedeSearchViewHelpLinkField().getText()))
		{
			medeSearchViewHelpLink = editComponent.getMedeSearchViewHelpLinkField().getText();
		}
		if (hasChanged(medeEditorViewHelpLink, editComponent.getMedeEditorViewHelpLinkField().getText()))
		{
			medeEditorViewHelpLink = editComponent.getMedeEditorViewHelpLinkField().getText();
		}
		if (hasChanged(medeThumbnailViewHelpLink, editComponent.getMedeThumbnailViewHelpLinkField().getText()))
		{
			medeThumbnailViewHelpLink = editComponent.getMedeThumbnailViewHelpLinkField().getText();
		}
		if (hasChanged(medeTableViewHelpLink, editComponent.getMedeTableViewHelpLinkField().getText()))
		{
			medeTableViewHelpLink = editComponent.getMedeTableViewHelpLinkField().getText();
		}
		if (hasChanged(medePreferencesViewHelpLink, editComponent.getMedePreferencesViewHelpLinkField().getText()))
		{
		    medePreferencesViewHelpLink = editComponent.getMedePreferencesViewHelpLinkField().getText();
		}
		if (hasChanged(medeEntityMediaMapHelpLink, editComponent.getMedeEntityMediaMapHelpLinkField().getText()))
		{
		    medeEntityMediaMapHelpLink = editComponent.getMedeEntityMediaMapHelpLinkField().getText();
		}
		if (hasChanged(medeSearchReplaceHelpLink, editComponent.getMedeSearchReplaceHelpLinkField().getText()))
		{
			medeSearchReplaceHelpLink = editComponent.getMedeSearchReplaceHelpLinkField().getText();
		}
		if (hasChanged(medeInboxHelpLink, editComponent.getMedeInboxHelpLinkField().getText()))
		{
			medeInboxHelpLink = editComponent.getMedeInboxHelpLinkField().getText();
		}
		if (hasChanged(medeFuzzyDateHelpLink, editComponent.getMedeFuzzyDateHelpLinkField().getText()))
		{
			medeFuzzyDateHelpLink = editComponent.getMedeFuzzyDateHelpLinkField().getText();
		}

		// The two UCB/MIP file paths are kept only while the UCB box is checked. Unchecking it
		// nulls both, while ucbDatabase becomes "0".
		String newMipPropsFile = null,
		       newUcbTableNames = null;

		if (editComponent.getIsUcbCheckBox().isSelected())
		{
			newMipPropsFile = editComponent.getMipPropsFileField().getText();
			newUcbTableNames = editComponent.getUcbTableNamesFileField().getText();
		}

		if (hasChanged(mipPropsFile, newMipPropsFile))
		{
			mipPropsFile = newMipPropsFile;
		}

		if (hasChanged(ucbTableNamesFile, newUcbTableNames))
		{
			ucbTableNamesFile = newUcbTableNames;
		}

		// Set before either server call, so it is true whether the edit ends in commit or cancel.
		creationCompleted = true;

		// Chooses commitConfigurationFileProperties only when requiresCommit is true at this
		// point. Otherwise the edit is closed through the cancel path even though save was called,
		// and editComponent is still held.
		if (requiresCommit)
		{
			server.commitConfigurationFileProperties();
		}
		else
		{
			server.cancelConfigurationFilePropertiesEdit();
		}
	}

/**
 *	Discard the changes made to the EditComponent (stored temporarily in memory).
 */

	public void cancel()
	{
		// Dropping the panel means getEditComponent must run again before save. No field is
		// touched, so the values from the last refresh or save remain.
		debugOut("Cancel...", Debug.HIGH);

		editComponent = null;

		// The server is told in the same way as the no-change ending of save.
		server.cancelConfigurationFilePropertiesEdit();
	}

    /**
     *	Used to aquire the icon for the Edit Component
     */

	public ImageIcon getEditWindowIcon()
	{
		// The icon is created through IconMaker on each call; nothing is cached here.
		return IconMaker.createImage("images/collection-server-node-icon.gif");
	}

/**
 *	For debugging purposes.
 *
 *	@param message The debug message.
 *
 */

	static public void debugOut(String message)
	{
		// Messages from this class default to Debug.MEDIUM; save and cancel pass Debug.HIGH
		// explicitly.
		debugOut(message, Debug.MEDIUM);
	}

/**
 *	For debugging purposes.
 *
 *	@param message The debug message.
 *	@param level The level of the debug message.
 *
 */

	static public void debugOut(String message, int level)
	{
		// Every message gets the class name as a prefix, so its source is clear in the shared
		// debug output.
		Debug.debugOut("CollectionServerConfigurationFileProperties: " + message, level);
	}

}
