package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.ThumbnailQuery;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Backend over a JDBC database whose SQL dialect is tuned by the settings passed as a parameter
 * Hashtable; see packageParameters() and unpackageParameters() for the keys.
 */
public class InsightBackendConnector
	implements InsightBackend
{
		/** The default debug level.*/
	public static final int DEBUG_LEVEL = 3;


		/** The version ID. */
	public String VERSION_ID = InsightVersion.releaseName();

		/** The code for this component to be printed with debugOut().*/
	public String COMPONENT_CODE = "InsightBackendConnector";


		/** The default profile value. */
	public static final int DEFAULT_PROFILE = 1;

		/** The default collection ID.*/
	public static final int DEFAULT_COLLECTION = 1;

		/** The default db version (i.e. the db version to assume any time the DB version can't be accurately determined). */
	public static float DEFAULT_DB_VERSION = 2.0f;


		/** Shared lock object. */
	public static Object MAX_IDS_LOCK_OBJ = new Object();


		/** The wildcard and escape delimiter constants. */
	public static final String ESCAPE_CHARACTER         = "\\";
	/**
	 * User-facing wildcard symbols: "?" for a single character and "*" for a string.
	 */
	public static final String CHAR_WILDCARD            = "?";
	public static final String STRING_WILDCARD          = "*";
	/**
	 * Initial values of CHAR_WILDCARD_SYMBOL and STRING_WILDCARD_SYMBOL, the wildcards written
	 * into SQL, used until unpackageParameters() supplies others.
	 */
	public static final String DEFAULT_CHAR_WILDCARD    = "_";
	public static final String DEFAULT_STRING_WILDCARD  = "%";
	/**
	 * Initial values of LEFT_ESCAPE_DELIM and RIGHT_ESCAPE_DELIM.
	 */
	public static final String DEFAULT_LEFT_ESCAPE_DELIM  = "[";
	public static final String DEFAULT_RIGHT_ESCAPE_DELIM = "]";

		/** The default locale. */
	public static Locale DEFAULT_LOCALE =
		new Locale( System.getProperty("user.language", "en"),
			System.getProperty("user.region") != null? System.getProperty("user.region") : System.getProperty("user.country", "US"));

		/** The default query mode value. */
	public static final int DEFAULT_QUERY_MODE = 0;

		/** The default use lower case command value. */
	public static final boolean DEFAULT_USE_LOWER_CASE_COMMAND = false;

		/** The default "use lower-case command on search value" value. */
	public static final boolean DEFAULT_USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = false;

		/** The default use value from sub query value. */
	public static final boolean DEFAULT_USE_VALUE_FROM_SUB_QUERY = false;

		/** The default use intersect in keyword value. */
	public static final boolean DEFAULT_USE_INTERSECT_IN_KEYWORD = false;

		/** The default use distinct keyword value. */
	public static final boolean DEFAULT_USE_DISTINCT_KEYWORD = true;

		/** The default use unique list cache value. */
	public static final boolean DEFAULT_USE_UNIQUELIST_CACHE = true;

		/** The default case insensitive comparison value. */
	public static final boolean DEFAULT_CASE_INSENSITIVE_COMPARISON = true;

		/** The default use SQL count value. */
	public static final boolean DEFAULT_USE_SQL_COUNT = true;

		/** The default use distinct in count value. */
	public static final boolean DEFAULT_USE_DISTINCT_IN_COUNT = true;

		/** The default Media Info table name. */
	public static final String DEFAULT_MEDIA_INFO_TABLE_NAME = "IRMEDIAINFO";

		/** The fuzzy date field suffixes for the start and end tag of each field. */
	public static final String FUZZY_DATE_FIELD_START_SUFFIX = "_Start";
	/**
	 * Suffixes added to a fuzzy date field name to form its start and end fields, e.g. "Date"
	 * gives "Date_Start" and "Date_End".
	 */
	public static final String FUZZY_DATE_FIELD_END_SUFFIX = "_End";

		/** Hashtable to hold backend-implementation-specific hierarchy relation type values. */
	protected static Hashtable hierarchyRelationTypes = null;

	public static void debugFile( String toWrite )
	{
		// Delegates with DEBUG_LEVEL, so it is a no-op like the two-argument form.
		debugFile( toWrite, DEBUG_LEVEL );
	}

		/** File debug output is switched off. */
	public static void debugFile( String toWrite, int debugLevel )
    {
	}


		/** Contructs a Hashtable with the "natural" data structure for the same parameters that this class'
		  * constructor takes.  Use in conjunction with unpackageParameters() to restore the values. */
	public static Hashtable packageParameters( String connectString, //the JDBC connect string for the database
			boolean msAccessMode, //set to true to switch on Microsoft Access SQL syntax
			String charWildcard, //String to use for char wildcard.
			String stringWildcard, //String to use for string wildcard.
			String leftEscapeDelim, //String to use for left escape delimiter.
			String rightEscapeDelim, //String to use for right escape delimiter.
			Locale locale, //The locale to use for all alphanumeric sorting and comparisons.
			int queryMode, //The query mode to use.
			String globalEscapeDelimiter, //The escape delimiter to use around strings.
			String unicodeFieldPrefix, //The prefix to place on each field in a query search value if it contains Unicode data.
			boolean useLowerCaseCommand, //Set to true to use lower()/ucase()/etc. SQL commands (where appropriate), false to not.
			boolean useLowerCaseCommandOnSearchValue, //Set to true to use lower()/ucase()/etc. SQL commands (where appropriate),
			                                          //on the search value, false to not.
			boolean useValueFromSubQuery, //Set this to true if a database could support the nested select statement to get the
					                      //field codes from fields matching a given value or wildcard value, false if not.
			boolean useIntersectInKeyword, //Set this to true if your database supports the INTERSECT keyword.
			boolean useDistinctKeyword, //Set this to true if your database supports the DISTINCT keyword.
			boolean useUniqueListCache, //Set this to true if you want to use the unique list cache (performance feature).
			boolean caseInsensitiveComparison, //Set this to true for case-insensitive comparisons.
			boolean useSqlCountForThreshold, //Set this to true if the database supports the COUNT aggregate function.  Set to
					                         //false if you only want to use record searching to determine thresholds in every case.
			boolean useDistinctInCount, //Set this to false if the database does not support distinct in count().
			boolean fuzzyDates, //set to true to indicate this backend supports fuzzy dates at the SQL query level.
			DatabaseConnectorGenerator dbConnectGen, //the DatabaseConnectorGenerator to get database connectors from
			String mediaInfoTableName, //name of media info table
			DiacriticMappings dcMappings //Diacritic mappings
		)
	{
		// Object arguments that are null are left out, so unpackageParameters() keeps its defaults
		// for them. Primitive arguments are always stored, boxed. Each key must match the one
		// unpackageParameters() reads.
		Hashtable toReturn = new Hashtable();
		if( connectString != null )
			toReturn.put( "ConnectString", connectString );

		toReturn.put( "MsAccessMode", new Boolean(msAccessMode) );
		if( charWildcard != null )
			toReturn.put( "CharWildcard", charWildcard );

		if( stringWildcard != null )
			toReturn.put( "StringWildcard", stringWildcard );

		if( leftEscapeDelim != null )
			toReturn.put( "LeftEscapeDelim", leftEscapeDelim );

		if( rightEscapeDelim != null )
			toReturn.put( "RightEscapeDelim", rightEscapeDelim );

		if( locale != null )
			toReturn.put( "Locale", locale );

		toReturn.put( "QueryMode", new Integer(queryMode) );
		if( globalEscapeDelimiter != null )
			toReturn.put( "GlobalEscapeDelimiter", globalEscapeDelimiter );

		if( unicodeFieldPrefix != null )
			toReturn.put( "UnicodeFieldPrefix", unicodeFieldPrefix );

		toReturn.put( "UseLowerCaseCommand", new Boolean(useLowerCaseCommand) );
		toReturn.put( "UseLowerCaseCommandOnSearchValue", new Boolean(useLowerCaseCommandOnSearchValue) );
		toReturn.put( "UseValueFromSubQuery", new Boolean(useValueFromSubQuery) );
		toReturn.put( "UseIntersectInKeyword", new Boolean(useIntersectInKeyword) );
		toReturn.put( "UseDistinctKeyword", new Boolean(useDistinctKeyword) );
		toReturn.put( "UseUniqueListCache", new Boolean(useUniqueListCache) );
		toReturn.put( "CaseInsensitiveComparison", new Boolean(caseInsensitiveComparison) );
		toReturn.put( "UseSqlCount", new Boolean(useSqlCountForThreshold) );
		toReturn.put( "UseDistinctInCount", new Boolean(useDistinctInCount) );
		toReturn.put( "SupportsFuzzyDates", new Boolean(fuzzyDates) );
		if( dbConnectGen != null )
			toReturn.put("DbConnectGen", dbConnectGen);

		if( mediaInfoTableName != null )
			toReturn.put("MediaInfoTableName", new String(mediaInfoTableName) );

		if( dcMappings!=null ) {
			toReturn.put( "DIACRITIC_MAPPINGS", dcMappings);
		}

		return toReturn;
	}

	/**
	 * A null table changes nothing. Otherwise a missing or null key keeps that field's current
	 * value, except DIACRITIC_MAPPINGS and dbConnectorGenerator, which are always reassigned.
	 */
	public void unpackageParameters( Hashtable parameters ) {
		if (parameters != null) {
			String cString = (String) parameters.get("ConnectString");
			Boolean accessMode = (Boolean) parameters.get("MsAccessMode");
			String cWildcard = (String) parameters.get("CharWildcard");
			String sWildcard = (String) parameters.get("StringWildcard");
			String lEscDelim = (String) parameters.get("LeftEscapeDelim");
			String rEscDelim = (String) parameters.get("RightEscapeDelim");
			Locale locale = (Locale) parameters.get("Locale");
			Integer qMode = (Integer) parameters.get("QueryMode");
			String gEscapeDelimiter = (String) parameters.get("GlobalEscapeDelimiter");
			String unicodePrefix = (String) parameters.get("UnicodeFieldPrefix");
			Boolean useLower = (Boolean) parameters.get("UseLowerCaseCommand");
			Boolean useLowerOnSearchValue = (Boolean) parameters.get("UseLowerCaseCommandOnSearchValue");
			Boolean useSubQuery = (Boolean) parameters.get("UseValueFromSubQuery");
			Boolean useIntersect = (Boolean) parameters.get("UseIntersectInKeyword");
			Boolean useDistinct = (Boolean) parameters.get("UseDistinctKeyword");
			Boolean useULCache = (Boolean) parameters.get("UseUniqueListCache");
			Boolean ignoreCase = (Boolean) parameters.get("CaseInsensitiveComparison");
			Boolean useSqlCount = (Boolean) parameters.get("UseSqlCount");
			Boolean useDistinctCount = (Boolean) parameters.get("UseDistinctInCount");
			Boolean fuzzyDates = (Boolean) parameters.get("SupportsFuzzyDates");
			DatabaseConnectorGenerator dbConnectGen = (DatabaseConnectorGenerator) parameters.get("DbConnectGen");
			String miTableName = (String) parameters.get("MediaInfoTableName");

			// Always overwritten, so a table without this key leaves DIACRITIC_MAPPINGS null.
			DIACRITIC_MAPPINGS = (DiacriticMappings)parameters.get("DIACRITIC_MAPPINGS");

			if (cString != null)
				setConnectString( cString );

			if (accessMode != null)
				msAccessMode = accessMode.booleanValue();

			if (cWildcard != null)
				CHAR_WILDCARD_SYMBOL = cWildcard;

			if (sWildcard != null)
				STRING_WILDCARD_SYMBOL = sWildcard;

			if (lEscDelim != null)
				LEFT_ESCAPE_DELIM = lEscDelim;

			if (rEscDelim != null)
				RIGHT_ESCAPE_DELIM = rEscDelim;

			if (locale != null)
				collectionLocale = locale;

			if (qMode != null)
				queryMode = qMode.intValue();

			if (gEscapeDelimiter != null)
				globalEscapeDelimiter = gEscapeDelimiter;

			if (unicodePrefix != null)
				unicodeFieldPrefix = unicodePrefix;

			if (useLower != null)
				useLowerCaseCommand = useLower.booleanValue();

			if (useLowerOnSearchValue != null)
				useLowerCaseCommandOnSearchValue = useLowerOnSearchValue.booleanValue();

			if (useSubQuery != null)
				useValueFromSubQuery = useSubQuery.booleanValue();

			if (useIntersect != null)
				useIntersectInKeyword = useIntersect.booleanValue();

			if (useDistinct != null)
				useDistinctKeyword = useDistinct.booleanValue();

			if (useULCache != null)
				useUniqueListCache = useULCache.booleanValue();

			if (ignoreCase != null)
				caseInsensitiveComparison = ignoreCase.booleanValue();

			if (useSqlCount != null)
				useSqlCountForThreshold = useSqlCount.booleanValue();

			if (useDistinctCount != null)
				useDistinctInCount = useDistinctCount.booleanValue();

			if (fuzzyDates != null)
				supportsFuzzyDates = fuzzyDates.booleanValue();

			// Without a generator in the table, the default generator is used, so
			// dbConnectorGenerator is non-null whenever parameters is non-null.
			if (dbConnectGen == null) {
				dbConnectorGenerator = DatabaseConnectorGenerator.getDefaultGenerator();
			}
			else {
				dbConnectorGenerator = dbConnectGen;
			}

			// An empty table name is ignored as well as a null one, so IG_MEDIA_INFO keeps its
			// current name.
			if (miTableName != null && miTableName.length() > 0)
				IG_MEDIA_INFO = miTableName;

			//re-init queryGeneratorUtil to be the correct type
			//of query generator for this collection
			sqlQueryGeneratorUtil = getQueryGenerator();
		}
	}

		/** Takes a Vector of ImageToProcess objects and separates them into partitions by group ID.
		  * Partitions appear in order of first occurrence of their group ID.  An entry with the same
		  * group ID, object ID, image ID and multiview flag as one already in its partition is skipped. */
	public static Vector groupImagesToProcess( Vector images )
	{
		Vector partitions = new Vector(0);
		ImageToProcess itp;
		ImageToProcess itpToCheck;
		Vector aPartition = null;
		int j = 0;
		boolean found = false;
		// Example: entries (group 5, object 1, image 1), (7, 2, 2), (5, 1, 1), (5, 3, 4), all with
		// the same multiview flag, give [[(5,1,1), (5,3,4)], [(7,2,2)]]. The third entry is
		// dropped as a duplicate of the first.
		for( int i = 0; (images != null) && (i < images.size()); i++ )
		{
			itp = (ImageToProcess)images.elementAt(i);
			if( itp != null )
			{
				aPartition = null;
				for( j = 0; j < partitions.size(); j++ )
				{
					aPartition = (Vector)partitions.elementAt(j);
					if( (aPartition != null) && (aPartition.size() > 0) && (((ImageToProcess)aPartition.firstElement()).groupID == itp.groupID) )
						break;

					// Reset on every miss, so aPartition is non-null after the loop only when a
					// matching partition was found.
					aPartition = null;
				}

				if( aPartition == null )
				{
					aPartition = new Vector(1);
					partitions.addElement(aPartition);
				}

				// The duplicate test needs all four of group ID, object ID, image ID and multiview
				// flag to match. Entries differing only in hasMultiview are both kept.
				found = false;
				for( j = 0; j < aPartition.size(); j++ )
				{
					itpToCheck = (ImageToProcess)aPartition.elementAt(j);
					if( (itpToCheck != null) && (itpToCheck.groupID == itp.groupID) &&
							(itpToCheck.objectID == itp.objectID) && (itpToCheck.imageID == itp.imageID) && (itpToCheck.hasMultiview == itp.hasMultiview) )
					{
						found = true;
						break;
					}
				}

				if( !found )
					aPartition.addElement(itp);
			}
		}
		return partitions;
	}


		/** Name of the ArtistStory table. */
	public String IG_TABLE_ARTIST_STORY = "ArtistStory";

		/** Name of the CollectionConfigurationInfo table. */
	public String IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";

		/** Name of the Fields table. */
	public String IG_TABLE_FIELDS = "Fields";

		/** Name of the Group Image Map table. */
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";

		/** Name of the Groups table. */
	public String IG_TABLE_GROUPS = "Groups";

		/** Name of the Image Files table. */
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";

		/** Name of the Image Series table. */
	public String IG_TABLE_IMAGE_SERIES = "ImageSeries";

		/** Name of the Image Series Slides table. */
	public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";

		/** Name of the Initial Search Criteria table. */
	public String IG_TABLE_INITIAL_SEARCH = "InitialSearchCriteria";

		/** Name of the Keywords table. */
	public String IG_TABLE_KEYWORDS = "Keywords";

		/** Name of the LPS table. */
	public String IG_TABLE_LPS = "LPS";

		/** Name of the MaxIDs table. */
	public String IG_TABLE_MAX_IDS = "MaxIDs";

		/** Name of the Object Image Map table. */
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

		/** Name of the Objects table. */
	public String IG_TABLE_OBJECTS = "Objects";

		/* The primary key field in the Objects table. */
	public String IG_TABLE_OBJECTS_KEY = "ObjectID";

		/** Name of the Profile table. */
	public String IG_TABLE_PROFILE = "Profile";

		/** Name of the Reverse Lookup table. */
	public String IG_TABLE_REVERSE_LOOKUP = "ReverseLookup";

		/** Name of the SPS table. */
	public String IG_TABLE_SPS = "SPS";

		/** Name of the Vocabulary table. */
	public String IG_TABLE_VOCABULARY = "Vocabulary";

		/** Name of the Media Info table. */
	public String IG_MEDIA_INFO = DEFAULT_MEDIA_INFO_TABLE_NAME;


		/** Array of field codes that will be queried for. */
	protected String[] fields;

		/** Array of field codes that will queried against for sort order. */
	protected String[] sortFields = new String[1];

		/** The JDBC connect string. */
	protected String connectString = "";

		/** The size of the thumbnail images the web client requests. */
	protected int requestedThumbnailSize = 0x000000;

		/** Indicates whether the connector is in "image group open" mode. */
	protected int imageGroupOpen = 0;

		/** The ID of the current group we are looking at. */
	protected int groupID = 0;

		/** Indicates whether or not this collection is read-only. */
	protected boolean readOnly = true;

		/** The base image group ID when a group is open. */
	protected int baseGroupID = 0;

		/** The active group's type. */
	protected int groupType = 1;

		/** The active group's name. */
	protected String groupName = new String("");

		/** Set to true to switch to using Microsoft Access-format SQL syntax (default is false).  */
	protected boolean msAccessMode = false;

		/** The query mode to use for query presentation and search value handling. */
	protected int queryMode = DEFAULT_QUERY_MODE;

		/** The escape delimiter to use around strings.  Set to null (default) to do no global escaping. */
	protected String globalEscapeDelimiter = null;

		/** The prefix to place on each field in a query search value if it contains Unicode data.  Set to null (default)
		  * to do no unicode field prefixing. */
	protected String unicodeFieldPrefix = null;

		/** Set to true if you want all commands to be lower-cased before being used, false not to. */
	protected boolean useLowerCaseCommand = false;

		/** Set to true if you want all commands applied to search values to be lower-cased before being used, false not to.
		  * This is separate from useLowerCaseCommand so that fields and search values can be handled differently. */
	protected boolean useLowerCaseCommandOnSearchValue = false;

		/** Set this to true if a database could support the nested select statement to get the field
		  * codes from fields matching a given value or wildcard value, false if not.*/
	protected boolean useValueFromSubQuery = false;

		/** Set this to true if your database supports the INTERSECT keyword. */
	protected boolean useIntersectInKeyword = false;

		/** Set this to true if your database supports the DISTINCT keyword. */
	protected boolean useDistinctKeyword = true;

		/** Set this to true if you want to use the unique list cache (performance feature). */
	protected boolean useUniqueListCache = true;

		/** Set this to true if you want comparisons to ignore case. */
	protected boolean caseInsensitiveComparison = true;

		/** Set to true if the database supports the COUNT aggregate function. */
	protected boolean useSqlCountForThreshold = true;

		/** Set to true if the database supports distinct in count(). */
	protected boolean useDistinctInCount = true;

		/** Set to true if this connector supports fuzzy dates when doing its searches and browses. */
	protected boolean supportsFuzzyDates = false;

		/** The distinct keyword to use based on above. */
	protected String distinctKeyword = "DISTINCT";

		/** The collection's locale. */
	protected Locale collectionLocale = DEFAULT_LOCALE;

		/** The database's CHAR/STRING wildcards. */
	protected String CHAR_WILDCARD_SYMBOL = DEFAULT_CHAR_WILDCARD;
	/**
	 * Replaced only by a non-null "StringWildcard" value.
	 */
	protected String STRING_WILDCARD_SYMBOL = DEFAULT_STRING_WILDCARD;

		/** The database's escape specifiers. */
	protected String LEFT_ESCAPE_DELIM = DEFAULT_LEFT_ESCAPE_DELIM;
	/**
	 * Replaced only by a non-null "RightEscapeDelim" value.
	 */
	protected String RIGHT_ESCAPE_DELIM = DEFAULT_RIGHT_ESCAPE_DELIM;

		/** The primary database connector we use. */
	protected DatabaseConnector searchDatabaseConnector = null;

		/** The secondary database connector we use for pulling up collection configuration info and group summaries. */
	protected DatabaseConnector collectionConfigurationConnector = null;

		/** The total number of records for our current search or browse. */
	protected int totalRecords = 0;

		/** The factory object used to generate db connectors. */
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;

		/** Diacritic mappings table. */
	protected DiacriticMappings DIACRITIC_MAPPINGS = null;

		/** The query generator for utility methods (ex. getting query to get field values) */
	protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

		/** The constructor. Instantiates our fields. */
	public InsightBackendConnector( Hashtable parameters )
	{
		// Field initializers have already run, so every setting starts at its default, and this
		// call replaces only those whose key is present and non-null.
		unpackageParameters( parameters );

		sortFields[0] = "ImageID";
		// Must follow unpackageParameters(), because msAccessMode and useDistinctKeyword are only
		// final once it has run.
		if( msAccessMode )
			distinctKeyword = "DISTINCTROW";

		// Checked after the Access switch on purpose: when DISTINCT is unsupported the keyword is
		// left empty, even in Access mode.
		if( !useDistinctKeyword )
			distinctKeyword = "";
	}

		/** Sets the JDBC connect string.
		  * @param connectString The JDBC connect string for the database
		  */
	@Override
	public void setConnectString( String connectString )
	{
		// A null connect string keeps the previous value. The debug call does nothing, because
		// debugFile() is empty.
		if( connectString != null )
			this.connectString = connectString;
		else
			debugFile("setConnectString received null.");
	}

		/**
		  * Close/getRidOf the active database connections when this object
		  * is GC'd.
		  */
	@Override
	public void finalize()
	{
		// Runs only when the garbage collector finalizes this object, whose timing is not
		// guaranteed. Each connector is closed only if it was created.
		if( searchDatabaseConnector != null )
			searchDatabaseConnector.close();

		if( collectionConfigurationConnector != null )
			collectionConfigurationConnector.close();
	}


		/** Sets the version id for this backend. */
	public void setVersionID( String versionID )
	{
		VERSION_ID = versionID;
	}

		/** Sets the backend component code for this backend. */
	public void setComponentCode( String componentCode )
	{
		COMPONENT_CODE = componentCode;
	}

		/** Returns the Insight version of this backend. */
	@Override
	public String getVersionId()
	{
		return VERSION_ID;
	}

		/** Returns the human-readably name of this backend implementation. */
	@Override
	public String getImplementationName()
	{
		// Relies on dbConnectorGenerator, which is assigned only when the constructor received a
		// non-null parameter table.
		return "Std. " + dbConnectorGenerator.getConnectorTypeString() + " Insight Backend";
	}

		/** Method that can be called to debug query equality, i.e. have a single line
		  * in debug output notifying whether two queries for the same functionality were
		  * the same.
		  * @param oldQuery The old query for this functionality.
		  * @param newQuery The new query for this functionality - in the ideal world
		  *        you would receive the same one. */
	public void doQueryEqualityTest( String oldQuery, String newQuery )
	{
		boolean equal = false;
		// Two null queries count as equal. Exactly one null counts as unequal.
		if( (oldQuery == null) && (newQuery == null) )
			equal = true;
		else if( (oldQuery != null) && (newQuery == null) )
			equal = false;
		else if( (oldQuery == null) && (newQuery != null) )
			equal = false;
		else if( (oldQuery != null) && (newQuery != null) )
			equal = oldQuery.equals(newQuery);

		if( equal )
			debugOut("\n\n\nQuery equality test:  *-*-*-*-*-*"
				+ " Queries are equal. *-*-*-*-*-*\n\n");
		else
			debugOut("\n\n\nQuery equality test:  *-*-*-*-*-*"
				+ " QUERIES ARE NOT EQUAL!!! *-*-*-*-*-*\n\n");
	}

		/** Checks whether the ISENTITYTYPES table holds any records.
		  * @return True if there is a record in the ISENTITYTYPES table,
		  *         false if not or if the query fails. */
	public boolean isMedeEnabled()
	{
		// Any row at all in ISENTITYTYPES counts as enabled. A failing query, for example when the
		// table does not exist, counts as not enabled.
		debugOut("In isMedeEnabled().");
		boolean medeEnabled = false;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("ISENTITYTYPES", null, "*");
			connector.setQuery( query.getQuery() );
			debugOut("Get entity types query: " + connector.getQuery());
			connector.runQuery();
			medeEnabled = connector.more();
		}
		catch( Exception exc )
		{
			debugOut("Exception in isMedeEnabled(), exc:\n" + InsightUtilities.getStackTrace(exc));
		}

		// The connector is closed on both the success and the exception path, since the catch
		// swallows every Exception.
		connector.close();
		return medeEnabled;
	}

		/** Retrieves the database version number.
		  * @return The database version number if there is one. If not,
		  *         returns DEFAULT_DB_VERSION
		  */
	public float getDatabaseVersion()
	{
		debugOut("in getDatabaseVersion().");
		// DEFAULT_DB_VERSION is returned when IRVERSION has no row, the query fails, or the first
		// Version value cannot be parsed.
		float dbVersion = DEFAULT_DB_VERSION;
		DatabaseConnector dbConnect = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try //try block for dbConnect.close()
		{
			queryGenerator.addTable("IRVERSION", null, "Version");
			dbConnect.setQuery( queryGenerator.getQuery() );
			debugOut("Get database version query:\n" + dbConnect.getQuery());
			dbConnect.runQuery();
			// Only the first row is read. Any further rows are ignored.
			if( dbConnect.more() )
			{
				String dbVersionString = dbConnect.getFieldByName("Version");

				try
				{ //parse dbVersionString to get dbVersion

					// A null field value makes parseFloat throw as well, and the catch below
					// handles it, so the default version is kept.
					dbVersion = Float.parseFloat(dbVersionString);
				} //parse dbVersionString to get dbVersion
				catch( Exception exc )
				{
					debugOut("Exception parsing DB version: not a float:\n" + InsightUtilities.getStackTrace(exc));
				}
			}
		} //try block for dbConnect.close()
		catch( Exception exc )
		{
			debugOut("Exception in getDatabaseVersion(), exc:\n" + InsightUtilities.getStackTrace(exc));
		}

		dbConnect.close();

		debugOut("Returning database version: " + dbVersion);
		return dbVersion;
	}

		/** Method used to get all unique collection IDs in the current database.
		  * @return List containing all the distinct Integer unique collection ID's in the
		  *         IRCOLLECTIONCONFIGURATIONINFO table, null if the query fails. */
	public List getUniqueCollectionIDs()
	{
		debugOut("In getUniqueCollectionIDs()");
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();

		try
		{
			String uniqColl = "UniqueCollectionID";
			List toReturn = new ArrayList();
			// Asks for the literal DISTINCT rather than distinctKeyword, so Access mode does not
			// switch this query to DISTINCTROW.
			if( useDistinctKeyword )
				query.setDistinctKeyword("DISTINCT");

			query.addTable("IRCOLLECTIONCONFIGURATIONINFO", uniqColl);
			query.addOrderBy("IRCOLLECTIONCONFIGURATIONINFO", uniqColl);
			connector.setQuery( query.getQuery() );
			Integer colID;
			Set distinctSet = new HashSet();
			connector.runQuery();
			while( connector.more() )
			{
				colID = new Integer(connector.getIntegerField(uniqColl));
				if( useDistinctKeyword )
					toReturn.add(colID);
				else
				{
					// Without DISTINCT in SQL, duplicates are removed here. The HashSet only
					// records IDs already seen, so the list keeps the ascending ORDER BY order.
					if( distinctSet.add(colID) )
						toReturn.add(colID);
				}

				connector.next();
			}

			// No rows give an empty list. Only a failure gives null, so callers can tell the two
			// apart.
			return toReturn;
		}
		catch( Exception exc )
		{
			debugOut("Exception in getUniqueCollectionIDs():\n" + InsightUtilities.getStackTrace(exc));
			return null;
		}
		finally
		{
			if( connector != null )
				connector.close();
		}
	}

		/** Get thumbnail queries for the specified unique collection.
		  * @param uniqueCollectionID the ID of the unique collection we want
		  *        thumbnail queries for */
	public Vector getThumbnailQueries( Integer uniqueCollectionID )
	{
		debugOut("in getThumbnailQueries().");
		Vector thumbQueries = new Vector();
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try
		{
			queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null, new String[]{"*"});
			queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[]{"GroupID"});
			// Joins each collection's InitialGroupOpen and VCID to a group's Name and VCID, which
			// links every collection to its initial group's ID.
			queryGenerator.addJoin(IG_TABLE_COLLECTION_INFO, new String[]{"InitialGroupOpen", "VCID"},
					             IG_TABLE_GROUPS, new String[]{"Name", "VCID"},
					             0);
			queryGenerator.appendToWhere(IG_TABLE_GROUPS + ".GroupType = " + 1);
			// The ID is concatenated into the SQL text as it is.
			queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".UniqueCollectionID = " + uniqueCollectionID);
			dbConnector.setQuery( queryGenerator.getQuery() );
			debugOut("Get thumbnail queries query: \n" + dbConnector.getQuery());
			dbConnector.runQuery();
			ThumbnailQuery tq = null;
			boolean isPersonalCollection = false;
			while( dbConnector.more() )
			{
				try
				{
					// A read failure on IsPersonalCollection, such as a missing column, is treated
					// as "not personal", so such rows are still returned.
					isPersonalCollection = dbConnector.getBooleanField("IsPersonalCollection");
				}
				catch( Exception exc )
				{
					isPersonalCollection = false;
				}

				// Personal collections get no thumbnail query. That is why false is always passed
				// to ThumbnailQuery below.
				if( !isPersonalCollection )
				{
					tq = new ThumbnailQuery( new CollectionKeyWrapper(dbConnector.getFieldByName("InstitutionID"),
					                                                  dbConnector.getFieldByName("CollectionID"),
					                                                  dbConnector.getFieldByName("VCID")),
					                         dbConnector.getIntegerFieldByName("GroupID"),
					                         0,
					                         dbConnector.getIntegerFieldByName("ThumbCacheProfileID"),
					                         dbConnector.getIntegerFieldByName("UserCollection"),
					                         false //isPersonalCollection
					                       );
					debugOut("Adding thumbnail query: " + tq.toKeyString());
					thumbQueries.addElement( tq );
				}

				dbConnector.next();
			}
		}
		catch( Exception exc )
		{
			// Queries added before a failure stay in the returned Vector, so an error can give a
			// partial result rather than an empty one.
			debugOut("Exception in getThumbnailQueries():\n" + InsightUtilities.getStackTrace(exc));
		}

		dbConnector.close();
		return thumbQueries;
	}

}
