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

public class InsightBackendConnector implements InsightBackend
{
	/** The level of debugging for this class */
	public static final int DEBUG_LEVEL = 3;

	/** The version ID of this backend */
	public String VERSION_ID = InsightVersion.releaseName();

	/** The component code for debug messages. */
	public String COMPONENT_CODE = "InsightBackendConnector";

	/** The value for this collection's default profile */
	public static final int DEFAULT_PROFILE = 1;

	/** The value for this collection's default group */
	public static final int DEFAULT_COLLECTION = 1;

	/** The default version of a database schema, before a version number is specifiied */
	public static float DEFAULT_DB_VERSION = 2f;

	/**
	 * Static, so a single lock object is shared by every connector instance in the JVM.
	 */
	public static Object MAX_IDS_LOCK_OBJ = new Object();

	/**
	 * A single backslash; the doubled one is Java string escaping.
	 */
	public static final String ESCAPE_CHARACTER = "\\";

	/** The value for single-character wildcard replacement operator used in user enter queries */
	public static final String CHAR_WILDCARD = "?";

	/** The value for multiple-character wildcard replacement operator used in user enter queries */
	public static final String STRING_WILDCARD = "*";

	/** The default value for the character wildcard. */
	public static final String DEFAULT_CHAR_WILDCARD = "_";

	/** The default value for the string wildcard. */
	public static final String DEFAULT_STRING_WILDCARD = "%";

	/** The default left hand delimiter for a wildcard escape. */
	public static final String DEFAULT_LEFT_ESCAPE_DELIM = "[";

	/** The default right hand delimiter for a wildcard escape. */
	public static final String DEFAULT_RIGHT_ESCAPE_DELIM = "]";

	/** The default locale (used for determining string sort order). */
	public static Locale DEFAULT_LOCALE =
			new Locale(System.getProperty("user.language", "en"),
					System.getProperty("user.region") != null ?
						System.getProperty("user.region") : System.getProperty("user.country", "US"));

	/** The mode for the default query. */
	public static final int DEFAULT_QUERY_MODE = 0;

	/** The default for turning the use of lower case commands. */
	public static final boolean DEFAULT_USE_LOWER_CASE_COMMAND = false;

	/** The default for turning the use of lower case commands on search values */
	public static final boolean DEFAULT_USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = false;

	/** The default for whether or not to use a value from a subquery. */
	public static final boolean DEFAULT_USE_VALUE_FROM_SUB_QUERY = false;

	/** The default for whether to use the INTERSECT keyword (versus NOT IN or LEFT JOIN...WHERE NULL). */
	public static final boolean DEFAULT_USE_INTERSECT_IN_KEYWORD = false;

	/** The default for whether to use the DISTINCT keyword. */
	public static final boolean DEFAULT_USE_DISTINCT_KEYWORD = true;

	/** The default for whether to filter duplicate entries from queries, via use of a UniqueList. */
	public static final boolean DEFAULT_USE_UNIQUELIST_CACHE = true;

	/** The default for whether to perform case-insensitive comparisons on query strings. */
	public static final boolean DEFAULT_CASE_INSENSITIVE_COMPARISON = true;

	/** The default for using a SQL count statement. */
	public static final boolean DEFAULT_USE_SQL_COUNT = true;

	/**
	 * The default for whether we use DISTINCT inside of a COUNT(...).
	 */
	public static final boolean DEFAULT_USE_DISTINCT_IN_COUNT = true;

	/** The default name of the media info table. */
	public static final String DEFAULT_MEDIA_INFO_TABLE_NAME = "IRMEDIAINFO";

	/** The string to append to fuzzy date fields for the start date. */
	public static final String FUZZY_DATE_FIELD_START_SUFFIX = "_Start";

	/** The string to append to fuzzy date fields for the end date. */
	public static final String FUZZY_DATE_FIELD_END_SUFFIX = "_End";

	/** Contains the relation types defined as hierarchy relations for this collection. */
	protected static Hashtable hierarchyRelationTypes = null;

	public static void debugFile(String msg)
	{
		// Uses this class's DEBUG_LEVEL of 3.
		debugFile(msg, DEBUG_LEVEL);
	}

	public static void debugFile(String msg, int debugLevel)
	{
	} //debugFile()


	/**
	 * Makes the parameters for use by the constructor in a hashtable that can be sent
	 * across an interface easily.
	 */
	public static Hashtable packageParameters(String connectString, boolean msAccessMode,
			   String charWildcard, String stringWildcard, String leftEscapeDelim,
			   String rightEscapeDelim, Locale locale, int queryMode, String globalEscapeDelimiter,
			   String unicodeFieldPrefix, boolean useLowerCaseCommand,
			   boolean useLowerCaseCommandOnSearchValue, boolean useValueFromSubQuery,
			   boolean useIntersectInKeyword, boolean useDistinctKeyword, boolean useUniqueListCache,
			   boolean caseInsensitiveComparison, boolean useSqlCountForThreshold,
			   boolean useDistinctInCount, boolean fuzzyDates, DatabaseConnectorGenerator dbConnectGen,
			   String mediaInfoTableName, DiacriticMappings dcMappings)
	{
		// Null strings and objects are left out of the table, so unpackageParameters keeps its
		// defaults for them. Booleans and the query mode are always stored. The keys must match
		// those read in unpackageParameters exactly.
		Hashtable toReturn = new Hashtable();

		if (connectString != null)
			toReturn.put("ConnectString", connectString);

		toReturn.put("MsAccessMode", new Boolean(msAccessMode));

		if (charWildcard != null)
			toReturn.put("CharWildcard", charWildcard);

		if (stringWildcard != null)
			toReturn.put("StringWildcard", stringWildcard);

		if (leftEscapeDelim != null)
			toReturn.put("LeftEscapeDelim", leftEscapeDelim);

		if (rightEscapeDelim != null)
			toReturn.put("RightEscapeDelim", rightEscapeDelim);

		if (locale != null)
			toReturn.put("Locale", locale);

		toReturn.put("QueryMode", new Integer(queryMode));

		if (globalEscapeDelimiter != null)
			toReturn.put("GlobalEscapeDelimiter", globalEscapeDelimiter);

		if (unicodeFieldPrefix != null)
			toReturn.put("UnicodeFieldPrefix", unicodeFieldPrefix);

		toReturn.put("UseLowerCaseCommand", new Boolean(useLowerCaseCommand));

		toReturn.put("UseLowerCaseCommandOnSearchValue", new Boolean(useLowerCaseCommandOnSearchValue));

		toReturn.put("UseValueFromSubQuery", new Boolean(useValueFromSubQuery));
		toReturn.put("UseIntersectInKeyword", new Boolean(useIntersectInKeyword));
		toReturn.put("UseDistinctKeyword", new Boolean(useDistinctKeyword));
		toReturn.put("UseUniqueListCache", new Boolean(useUniqueListCache));
		toReturn.put("CaseInsensitiveComparison", new Boolean(caseInsensitiveComparison));
		toReturn.put("UseSqlCount", new Boolean(useSqlCountForThreshold));
		toReturn.put("UseDistinctInCount", new Boolean(useDistinctInCount));
		toReturn.put("SupportsFuzzyDates", new Boolean(fuzzyDates));

		if (dbConnectGen != null)
			toReturn.put("DbConnectGen", dbConnectGen);

		if (mediaInfoTableName != null)
			toReturn.put("MediaInfoTableName", new String(mediaInfoTableName));

		if (dcMappings != null) {
			toReturn.put("DIACRITIC_MAPPINGS",dcMappings);
		}

		return toReturn;
	} //packageParameters().


	/** Unpacks the parameters from a hashtable into this object */
	public void unpackageParameters(Hashtable parameters)
	{
		// With a null table every setting keeps its field default, and dbConnectorGenerator and
		// sqlQueryGeneratorUtil are not assigned here.
		if (parameters != null)
		{
			String cString = (String)parameters.get("ConnectString");
			Boolean accessMode = (Boolean)parameters.get("MsAccessMode");
			String cWildcard = (String)parameters.get("CharWildcard");
			String sWildcard = (String)parameters.get("StringWildcard");
			String lEscDelim = (String)parameters.get("LeftEscapeDelim");
			String rEscDelim = (String)parameters.get("RightEscapeDelim");
			Locale locale = (Locale)parameters.get("Locale");
			Integer qMode = (Integer)parameters.get("QueryMode");
			String gEscapeDelimiter = (String)parameters.get("GlobalEscapeDelimiter");
			String unicodePrefix = (String)parameters.get("UnicodeFieldPrefix");
			Boolean useLower = (Boolean)parameters.get("UseLowerCaseCommand");
			Boolean useLowerOnSearchValue = (Boolean)parameters.get("UseLowerCaseCommandOnSearchValue");
			Boolean useSubQuery = (Boolean)parameters.get("UseValueFromSubQuery");
			Boolean useIntersect = (Boolean)parameters.get("UseIntersectInKeyword");
			Boolean useDistinct = (Boolean)parameters.get("UseDistinctKeyword");
			Boolean useULCache = (Boolean)parameters.get("UseUniqueListCache");
			Boolean ignoreCase = (Boolean)parameters.get("CaseInsensitiveComparison");
			Boolean useSqlCount = (Boolean)parameters.get("UseSqlCount");
			Boolean useDistinctCount = (Boolean)parameters.get("UseDistinctInCount");
			Boolean fuzzyDates = (Boolean)parameters.get("SupportsFuzzyDates");

			DatabaseConnectorGenerator dbConnectGen =
					(DatabaseConnectorGenerator)parameters.get("DbConnectGen");

			String miTableName = (String)parameters.get("MediaInfoTableName");

			// Assigned without a null check, unlike the other settings, so a table lacking this
			// key leaves the mappings null instead of keeping an earlier value.
			DIACRITIC_MAPPINGS = (DiacriticMappings)parameters.get("DIACRITIC_MAPPINGS");

			if (cString != null)
				setConnectString(cString);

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

			if(useLower != null)
				useLowerCaseCommand = useLower.booleanValue();

			if(useLowerOnSearchValue != null)
				useLowerCaseCommandOnSearchValue = useLowerOnSearchValue.booleanValue();

			if(useSubQuery != null)
				useValueFromSubQuery = useSubQuery.booleanValue();

			if(useIntersect != null)
				useIntersectInKeyword = useIntersect.booleanValue();

			if(useDistinct != null)
				useDistinctKeyword = useDistinct.booleanValue();

			if(useULCache != null)
				useUniqueListCache = useULCache.booleanValue();

			if(ignoreCase != null)
				caseInsensitiveComparison = ignoreCase.booleanValue();

			if(useSqlCount != null)
				useSqlCountForThreshold = useSqlCount.booleanValue();

			if (useDistinctCount != null)
				useDistinctInCount = useDistinctCount.booleanValue();

			if (fuzzyDates != null)
				supportsFuzzyDates = fuzzyDates.booleanValue();

			// A missing generator falls back to the default one; getQueryGenerator below and
			// getImplementationName rely on this field being set first.
			if (dbConnectGen == null)
				dbConnectorGenerator = DatabaseConnectorGenerator.getDefaultGenerator();
			else
				dbConnectorGenerator = dbConnectGen;

			// An empty table name is treated like a missing one and the current media info table
			// name is kept.
			if (miTableName != null && miTableName.length() > 0)
				IG_MEDIA_INFO = miTableName;

			// set the sql query generator util to be the appropriate
			// extension of SqlQueryGenerator
			sqlQueryGeneratorUtil = getQueryGenerator();

		} // if (parameters != null)
	} //unpackageParameters()


	/**
	 * Groups the given Vector of ImageToProcess's by their groupID.
	 * This is provided since sometimes a set of images may span
	 * multiple groups, and thus needs to be partitioned by
	 * groupID for later processing.
	 */
	public static Vector groupImagesToProcess(Vector images)
	{
		// Starts empty and grows by one partition per distinct groupID.
		Vector partitions = new Vector(0);  // size will grow
		ImageToProcess itp = null;
		Vector aPartition = null;
		ImageToProcess itpToCheck = null;
		boolean found = false;

		// partition the given images by their groupID
		// - loop through the images
		//   - find/create the appropriate partition
		for (int i = 0; images != null && i < images.size(); i++)
		{
			itp = (ImageToProcess)images.elementAt(i);

			// Null entries are skipped. A null or empty input Vector gives an empty result, never
			// null.
			if (itp != null)
			{
				aPartition = null;

				// try to find a partition for this image
				for (int j = 0; j < partitions.size(); j++)
				{
					aPartition = (Vector)partitions.elementAt(j);
					// A partition is identified by the groupID of its first element, so empty
					// partitions never match. Partitions and their images keep the order in which
					// they were first seen.
					if (aPartition != null && aPartition.size() > 0 &&
						((ImageToProcess)aPartition.firstElement()).groupID == itp.groupID)
						break;

					// Reset on every miss so that, if no partition matches, aPartition ends null
					// and a new partition is created, instead of the last one scanned being
					// reused.
					aPartition = null;
				}
				// - if needed, create a new partition
				if (aPartition == null)
				{
					aPartition = new Vector(1);
					partitions.addElement(aPartition);
				}

				// see if the image is already in the partition
				found = false;
				for (int j = 0; j < aPartition.size(); j++)
				{
					itpToCheck = (ImageToProcess)aPartition.elementAt(j);
					// An image counts as a duplicate only when groupID, objectID, imageID and
					// hasMultiview all match. Two entries that differ only in hasMultiview are
					// both kept.
					if (itpToCheck != null && itpToCheck.groupID == itp.groupID &&
						itpToCheck.objectID == itp.objectID &&
						itpToCheck.imageID == itp.imageID &&
						itpToCheck.hasMultiview == itp.hasMultiview)
					{
						found = true;
						break;
					}
				}
				// - if not, add the image to the partition
				if (!found)
				{
					aPartition.addElement(itp);
				}
			} // if (itp != null)
		} // for (int i = 0; i < images.size(); i++)

		return partitions;
	} //groupImagesToProcess()

	// company defined table names
	public String IG_TABLE_ARTIST_STORY = "ArtistStory";
	public String IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";
	public String IG_TABLE_FIELDS = "Fields";
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String IG_TABLE_GROUPS = "Groups";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_IMAGE_SERIES = "ImageSeries";
	public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";
	public String IG_TABLE_INITIAL_SEARCH = "InitialSearchCriteria";
	public String IG_TABLE_KEYWORDS = "Keywords";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_MAX_IDS = "MaxIDs";
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
	public String IG_TABLE_OBJECTS = "Objects";
	public String IG_TABLE_OBJECTS_KEY = "ObjectID";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_REVERSE_LOOKUP = "ReverseLookup";
	public String IG_TABLE_SPS = "SPS";
	public String IG_TABLE_VOCABULARY = "Vocabulary";

	// the name of the media info table
	public String IG_MEDIA_INFO = DEFAULT_MEDIA_INFO_TABLE_NAME;

	/** Specifies the fields that will be returned from the database. */
	protected String [] fields;

	/** The sort fields to use when returning results. */
	protected String []sortFields = new String[1];

	// Database Info
	/** The jdbc string used to connect to the database  */
	protected String connectString = "";

	/** The number of thumbnails returned per array query. */
	protected int requestedThumbnailSize = 0;

	/** The open level of the group of images being searched in. */
	protected int imageGroupOpen = GROUP_CLOSED;

	/**  The group currently being edited. */
	protected int groupID = 0;

	/**If a group is being edited, is it readonly?*/
	protected boolean readOnly = true;

	/** The 'readonly' base of the group being edited. */
	protected int baseGroupID = 0;

	/** The current GroupType we are working on. */
	protected int groupType = COLLECTION;

	/** The Name of the current group we are working on. */
	protected String groupName = new String("");

	/** flag to determine standard ms access (non-SQL) queries */
	protected boolean msAccessMode = false;

	/** The query mode to use when building the query. */
	protected int queryMode = DEFAULT_QUERY_MODE;

	/**
	 * The global escape delimiter to use in the query.
	 */
	protected String globalEscapeDelimiter = null;

	/** The name of the prefix for a unicode field. */
	protected String unicodeFieldPrefix = null;

	/**
	 * If true, then sql calls will use lower case
	 */
	 protected boolean useLowerCaseCommand = DEFAULT_USE_LOWER_CASE_COMMAND;

	/**
	 * If true, then sql calls will use lower case on the search value
	 */
	 protected boolean useLowerCaseCommandOnSearchValue = DEFAULT_USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE;

	 /**
	  * If true, then we want to use the results from the sub query
	  * of a table for our parent query.
	  */
	 protected boolean useValueFromSubQuery = DEFAULT_USE_VALUE_FROM_SUB_QUERY;

	 /**
	  * If true, then we can use use the "intersect" sql command in our keyword sub queries.
	  * Otherwise, we use "not in" or "left join ... ()"
	  */
	 protected boolean useIntersectInKeyword = DEFAULT_USE_INTERSECT_IN_KEYWORD;

	/** If true, then we can use the DISTINCT keyword in our queries. */
	protected boolean useDistinctKeyword = DEFAULT_USE_DISTINCT_KEYWORD;

	/**
	 * If true, then we use a UniqueList cache to filter out duplicate entries from our queries.
	 */
	protected boolean useUniqueListCache = DEFAULT_USE_UNIQUELIST_CACHE;

	/**
	 * If true, then we convert string field values to lower case before doing a comparison.
	 */
	protected boolean caseInsensitiveComparison = DEFAULT_CASE_INSENSITIVE_COMPARISON;

	/**
	 * If true, then we do a separate query to get the total count of matching records.
	 */
	protected boolean useSqlCountForThreshold = DEFAULT_USE_SQL_COUNT;

	/**
	 * Whether we use DISTINCT with the COUNT(...).
	 */
	protected boolean useDistinctInCount = DEFAULT_USE_DISTINCT_IN_COUNT;

	/** Flag specifying if we are using fuzzy dates. */
	protected boolean supportsFuzzyDates = false;

	/** The distinct keyword we are currently using. */
	protected String distinctKeyword = "DISTINCT";

	/** The locale for this collection. */
	protected Locale collectionLocale = DEFAULT_LOCALE;


	// wildcard symbols for sql.
	protected String CHAR_WILDCARD_SYMBOL = DEFAULT_CHAR_WILDCARD;
	protected String STRING_WILDCARD_SYMBOL = DEFAULT_STRING_WILDCARD;
	protected String LEFT_ESCAPE_DELIM = DEFAULT_LEFT_ESCAPE_DELIM;
	protected String RIGHT_ESCAPE_DELIM = DEFAULT_RIGHT_ESCAPE_DELIM;

	/** Used for database access. */
	protected DatabaseConnector searchDatabaseConnector = null;

	/** Used for database access to ({@link #IG_TABLE_COLLECTION_INFO collection info} table. */
	protected DatabaseConnector collectionConfigurationConnector = null;

	/** Total number of records that meet the last search criteria */
	protected int totalRecords = 0;

	/**
	 * The generator which we use to create our connectors
	 * and sql query generators.
	 */
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;

	/** The diacritic mappings passed in with the parameters, if any. */
	protected DiacriticMappings DIACRITIC_MAPPINGS = null;

	/**
	 * The object used in utility functions that need to access the database.
	 */
	protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();

	/** Constructor */
	public InsightBackendConnector (Hashtable parameters)
	{
		// unpackage the given parameters
		this.unpackageParameters(parameters);

		// set the sort field
		sortFields[0] = "ImageID";

		// By this point unpackageParameters has run, so msAccessMode and useDistinctKeyword hold
		// the passed values rather than the defaults. The empty-keyword check comes second so that
		// it overrides DISTINCTROW; swapping the two would let DISTINCTROW through when DISTINCT
		// use is off.
		if (msAccessMode)
			distinctKeyword = "DISTINCTROW";

		if (!useDistinctKeyword)
			distinctKeyword = "";
	} //InsightBackendConnector()


	public void setConnectString(String connectString)
	{
		// A null argument keeps the current connect string, initially "".
		if (connectString != null)
			this.connectString = connectString;
		else
		{
			debugFile("setConnectString received null.");
		}
	}


	public void finalize()
	{
		// Each connector is closed only if it was opened, so a connector that never ran a query is
		// still finalized without error.
		if (searchDatabaseConnector != null)
			searchDatabaseConnector.close();
		if (collectionConfigurationConnector != null)
			collectionConfigurationConnector.close();
	}


	/** Sets the version id for debugging */
	public void setVersionID(String versionID)
	{
		VERSION_ID = versionID;
	}


	/** Sets the component id for debugging */
	public void setComponentCode(String componentCode)
	{
		COMPONENT_CODE = componentCode;
	}


	/**
	 * Gets the backend version ID.
	 *
	 * @return The version ID of this backend.
	 */
	public String getVersionId()
	{
		return VERSION_ID;
	}


	/** Returns what implementation of the collection manager is running. */
	public String getImplementationName()
	{
		// Dereferences dbConnectorGenerator, which unpackageParameters sets only when it received
		// a non-null table.
		return "Std. "+dbConnectorGenerator.getConnectorTypeString()+" Insight Backend";
	} //getImplementationName()


	/** Runs a test to see if the two queries are equal. */
	public void doQueryEqualityTest(String oldQuery, String newQuery)
	{
		boolean equal = false;

		// Two null queries count as equal; one null and one non-null do not.
		if ((oldQuery == null) && (newQuery == null))
			equal = true;
		else if ((oldQuery != null) && (newQuery == null))
			equal = false;
		else if ((oldQuery == null) && (newQuery != null))
			equal = false;
		else if ((oldQuery != null) && (newQuery != null))
			equal = oldQuery.equals(newQuery);

		if (equal)
			debugOut("\n\n\nQuery equality test:  *-*-*-*-*-* Queries are equal. *-*-*-*-*-*\n\n");
		else
			debugOut("\n\n\nQuery equality test:  *-*-*-*-*-* QUERIES ARE NOT EQUAL!!! *-*-*-*-*-*\n\n");
	} //doQueryEqualityTest()


	/** Checks to see if we have entity data in Insight. */
	public boolean isMedeEnabled()
	{
		debugOut("In isMedeEnabled().");

		// create default return value
		boolean medeEnabled = false;

		// get a database connector
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			// A fresh generator per call, so clauses added here do not leak into
			// sqlQueryGeneratorUtil.
			SqlQueryGenerator query = getQueryGenerator();

			// try to grab everything from this table (any entities?)
			query.addTable("ISENTITYTYPES", null, "*");

			connector.setQuery(query.getQuery());

			debugOut("Get entity types query: "+connector.getQuery());

			connector.runQuery();

			// if any result, then medeEnabled = true
			medeEnabled = connector.more();
		}
		catch (Exception exc)
		{
			debugOut("Exception in isMedeEnabled(), exc:\n"+InsightUtilities.getStackTrace(exc));
		}

		// Closed after the catch, so the connector is released whether or not the query failed.
		connector.close();

		return medeEnabled;
	} //isMedeEnabled()


	/** Grabs the version of the database. */
	public float getDatabaseVersion()
	{
		debugOut("in getDatabaseVersion().");

		float dbVersion = DEFAULT_DB_VERSION;
		DatabaseConnector dbConnect = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try
		{
			queryGenerator.addTable("IRVERSION", null, "Version");

			dbConnect.setQuery(queryGenerator.getQuery());
			debugOut("Get database version query:\n"+dbConnect.getQuery());

			dbConnect.runQuery();

			// Only the first row is read. With no row, an unparsable value or any query error, the
			// result stays DEFAULT_DB_VERSION, for example 2.0.
			if (dbConnect.more())
			{
				String dbVersionString = dbConnect.getFieldByName("Version");

				try
				{
					dbVersion = Float.parseFloat(dbVersionString);
				}
				catch (Exception exc)
				{
					debugOut("Exception parsing DB version: not a float:\n"+InsightUtilities.getStackTrace(exc));
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getDatabaseVersion(), exc:\n"+InsightUtilities.getStackTrace(exc));
		}

		dbConnect.close();

		debugOut("Returning database version: "+dbVersion);

		return dbVersion;
	} //getDatabaseVersion()


	/** Gets the list of unique collection IDs. */
	public List getUniqueCollectionIDs()
	{
		debugOut("In getUniqueCollectionIDs()");

		DatabaseConnector connector = getDatabaseConnector();

		SqlQueryGenerator query = getQueryGenerator();

		try
		{
			String uniqColl = "UniqueCollectionID";
			List toReturn = new ArrayList();

			// When DISTINCT is used the database removes duplicates; otherwise the HashSet below
			// drops repeats. Either way the ORDER BY keeps the IDs ascending, and the first
			// occurrence is the one kept.
			if (useDistinctKeyword)
				query.setDistinctKeyword("DISTINCT");

			query.addTable("IRCOLLECTIONCONFIGURATIONINFO", uniqColl);

			query.addOrderBy("IRCOLLECTIONCONFIGURATIONINFO", uniqColl);

			connector.setQuery(query.getQuery());

			Set distinctSet = new HashSet();

			connector.runQuery();

			while (connector.more())
			{
				// The column is read as an int and boxed, so the HashSet compares the values
				// themselves.
				Integer colID = new Integer(connector.getIntegerField(uniqColl));

				if (useDistinctKeyword)
					toReturn.add(colID);

				else if (distinctSet.add(colID))
					toReturn.add(colID);

				// Advances explicitly; more() only tests for a current row.
				connector.next();
			}

			return toReturn;
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUniqueCollectionIDs():\n"+InsightUtilities.getStackTrace(exc));

			// Returns null on any failure, but an empty list when the table has no rows. The
			// finally block closes the connector on both paths.
			return null;
		}
		finally
		{
			if (connector != null)
				connector.close();
		}
	} //getUniqueCollectionIDs()


	/** Gets the vector of ThumbnailQuery's for this collection from the database. */
	public Vector getThumbnailQueries(Integer uniqueCollectionID)
	{
		debugOut("in getThumbnailQueries().");

  		Vector thumbQueries = new Vector();
		// Each call opens its own connector and closes it before returning.
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		ThumbnailQuery tq = null;
		boolean isPersonalCollection = false;

		try
		{
			queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null, new String [] {"*"});

			queryGenerator.addTable(IG_TABLE_GROUPS, null, new String [] {"GroupID"});

			// Joins each collection's InitialGroupOpen to a group Name within the same VCID, so
			// one row is produced per matching group.
			queryGenerator.addJoin(IG_TABLE_COLLECTION_INFO, new String [] {"InitialGroupOpen", "VCID"},
						IG_TABLE_GROUPS, new String [] {"Name", "VCID"},
							0);

			// Only groups of GroupType 1 are joined.
			queryGenerator.appendToWhere(IG_TABLE_GROUPS+".GroupType = "+1);
			// The ID is concatenated into the SQL text, so a null argument yields "= null", which
			// matches no row.
			queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO+".UniqueCollectionID = "+uniqueCollectionID);

			dbConnector.setQuery(queryGenerator.getQuery());

			debugOut("Get thumbnail queries query: \n"+dbConnector.getQuery());

			dbConnector.runQuery();

			while (dbConnector.more())
			{
				try
				{
					// A missing or unreadable IsPersonalCollection column counts as not personal,
					// so such rows still yield thumbnail queries.
					isPersonalCollection = dbConnector.getBooleanField("IsPersonalCollection");
				}
				catch (Exception exc)
				{
					isPersonalCollection = false;
				}

				if (!isPersonalCollection)
				{
					tq = new ThumbnailQuery(new CollectionKeyWrapper(dbConnector.getFieldByName("InstitutionID"),
						dbConnector.getFieldByName("CollectionID"), dbConnector.getFieldByName("VCID")),
							dbConnector.getIntegerFieldByName("GroupID"), 0,
							dbConnector.getIntegerFieldByName("ThumbCacheProfileID"),
							dbConnector.getIntegerFieldByName("UserCollection"), false);

					debugOut("Adding thumbnail query: "+tq.toKeyString());

					thumbQueries.addElement(tq);
				}

				// Advanced for every row, including skipped personal collections, so the loop
				// cannot stall on one row.
				dbConnector.next();
			}
		}
		catch (Exception exc)
		{
			// On failure the queries gathered before the error are still returned, never null.
			debugOut("Exception in getThumbnailQueries():\n"+InsightUtilities.getStackTrace(exc));
		}

		dbConnector.close();

		return thumbQueries;
	} //getThumbnailQueries()


}
