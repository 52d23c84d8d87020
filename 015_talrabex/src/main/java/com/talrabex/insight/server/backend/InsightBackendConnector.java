/*
 * Connects the Insight server to its SQL backend. A Hashtable of settings, built by
 * packageParameters and read back by unpackageParameters in the constructor, fixes the wildcards,
 * escape delimiters, locale, query flags and connector generator before any query runs. Each query
 * method takes a fresh connector from getDatabaseConnector and a generator from getQueryGenerator,
 * builds and runs one query, reads rows with more/next and closes the connector, falling back to a
 * default result when the query throws. A static helper sorts images to process into buckets by
 * group ID and drops duplicates.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.ThumbnailQuery;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import com.talrabex.insight.server.usergroup.UserGroupConnectionPool;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend
{
	public static final int DEBUG_LEVEL = 3;
	/**
	 * VERSION_ID and COMPONENT_CODE are per-instance fields despite their constant-style names;
	 * setVersionID and setComponentCode replace them on one connector only.
	 */
	public String VERSION_ID = InsightVersion.releaseName();
	public String COMPONENT_CODE = "InsightBackendConnector";

	public static final int DEFAULT_PROFILE = 1;
	public static final int DEFAULT_COLLECTION = 1;
	/**
	 * Version that getDatabaseVersion reports when IRVERSION gives no row, the query throws, or
	 * the stored text is rejected by Float.parseFloat.
	 */
	public static float DEFAULT_DB_VERSION = 2.0f;
	public static Object MAX_IDS_LOCK_OBJ = new Object();

	//Defines
	public static final String ESCAPE_CHARACTER = "\\";
	public static final String CHAR_WILDCARD = "?";
	public static final String STRING_WILDCARD = "*";

	/**
	 * Defaults for CHAR_WILDCARD_SYMBOL and STRING_WILDCARD_SYMBOL; "_" and "%" are the
	 * one-character and any-length wildcards of SQL LIKE, and a backend can supply other symbols
	 * under the CharWildcard and StringWildcard keys.
	 */
	public static final String DEFAULT_CHAR_WILDCARD = "_";
	public static final String DEFAULT_STRING_WILDCARD = "%";
	/**
	 * Default bracket pair for LEFT_ESCAPE_DELIM and RIGHT_ESCAPE_DELIM, replaced by the
	 * LeftEscapeDelim and RightEscapeDelim keys when present.
	 */
	public static final String DEFAULT_LEFT_ESCAPE_DELIM = "[";
	public static final String DEFAULT_RIGHT_ESCAPE_DELIM = "]";
	/**
	 * Built once per JVM from system properties: the language comes from user.language (default
	 * "en") and the region from user.region if set, else from user.country (default "US"), so with
	 * none set the locale is en_US.
	 */
	public static Locale DEFAULT_LOCALE = new Locale(System.getProperty("user.language",
			"en"), System.getProperty("user.region") != null ?
					System.getProperty("user.region") : System.getProperty("user.country", "US"));
	public static final int DEFAULT_QUERY_MODE = 0;

	public static final boolean DEFAULT_USE_LOWER_CASE_COMMAND = false;
	public static final boolean DEFAULT_USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE = false;
	public static final boolean DEFAULT_USE_VALUE_FROM_SUB_QUERY = false;
	public static final boolean DEFAULT_USE_INTERSECT_IN_KEYWORD = false;
	/**
	 * These defaults survive whenever a key is missing from the parameter table, because
	 * unpackageParameters only overwrites a field whose entry is present.
	 */
	public static final boolean DEFAULT_USE_DISTINCT_KEYWORD = true;
	public static final boolean DEFAULT_USE_UNIQUELIST_CACHE = true;
	public static final boolean DEFAULT_CASE_INSENSITIVE_COMPARISON = true;
	public static final boolean DEFAULT_USE_SQL_COUNT = true;
	public static final boolean DEFAULT_USE_DISTINCT_IN_COUNT = true;

	public static final String DEFAULT_MEDIA_INFO_TABLE_NAME = "IRMEDIAINFO";

	public static final String FUZZY_DATE_FIELD_START_SUFFIX = "_Start";
	public static final String FUZZY_DATE_FIELD_END_SUFFIX = "_End";

	/**
	 * Table names are per-instance and not final; IG_MEDIA_INFO starts as IRMEDIAINFO and is
	 * replaced only by a non-empty MediaInfoTableName parameter.
	 */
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
	public String IG_MEDIA_INFO = DEFAULT_MEDIA_INFO_TABLE_NAME;

	//FIELDS
	protected String fields[];
	/**
	 * Single sort column, which the constructor sets to ImageID.
	 */
	protected String sortFields[] = new String[1];
	protected String connectString = "";
	protected int requestedThumbnailSize = 0;
	protected int imageGroupOpen = GROUP_CLOSED;
	protected int groupID = 0;
	protected boolean readOnly = true;
	protected int baseGroupID = 0;
	protected int groupType = COLLECTION;
	protected String groupName = new String("");
	protected boolean msAccessMode = false;
	protected int queryMode = DEFAULT_QUERY_MODE;
	protected String globalEscapeDelimiter = null;
	protected String unicodeFieldPrefix = null;
	protected boolean useLowerCaseCommand = DEFAULT_USE_LOWER_CASE_COMMAND;
	protected boolean useLowerCaseCommandOnSearchValue =
			DEFAULT_USE_LOWER_CASE_COMMAND_ON_SEARCH_VALUE;
	protected boolean useValueFromSubQuery = DEFAULT_USE_VALUE_FROM_SUB_QUERY;
	protected boolean useIntersectInKeyword = DEFAULT_USE_INTERSECT_IN_KEYWORD;
	protected boolean useDistinctKeyword = DEFAULT_USE_DISTINCT_KEYWORD;
	protected boolean useUniqueListCache = DEFAULT_USE_UNIQUELIST_CACHE;
	protected boolean caseInsensitiveComparison = DEFAULT_CASE_INSENSITIVE_COMPARISON;
	protected boolean useSqlCountForThreshold = DEFAULT_USE_SQL_COUNT;
	protected boolean useDistinctInCount = DEFAULT_USE_DISTINCT_IN_COUNT;
	protected boolean supportsFuzzyDates = false;
	/**
	 * The constructor changes this to DISTINCTROW in MS Access mode, and to an empty string when
	 * useDistinctKeyword is false.
	 */
	protected String distinctKeyword = "DISTINCT";

	protected Locale collectionLocale = DEFAULT_LOCALE;
	protected String CHAR_WILDCARD_SYMBOL = DEFAULT_CHAR_WILDCARD;
	protected String STRING_WILDCARD_SYMBOL = DEFAULT_STRING_WILDCARD;
	protected String LEFT_ESCAPE_DELIM = DEFAULT_LEFT_ESCAPE_DELIM;
	protected String RIGHT_ESCAPE_DELIM = DEFAULT_RIGHT_ESCAPE_DELIM;

	protected DatabaseConnector searchDatabaseConnector = null;
	protected DatabaseConnector collectionConfigurationConnector = null;
	protected int totalRecords = 0;
	protected DatabaseConnectorGenerator dbConnectorGenerator = null;
	protected DiacriticMappings DIACRITIC_MAPPINGS = null;

	/**
	 * Field initializers run before the constructor body, so this first value is replaced by
	 * getQueryGenerator() once unpackageParameters receives a non-null table.
	 */
	protected SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGeneratorUtil();


	protected static Hashtable hierarchyRelationTypes = null;

	//-----------------------------------------------------------------------------
	public InsightBackendConnector(Hashtable parameters)
	//-----------------------------------------------------------------------------
	{
		// Runs after every field initializer, so any parameter present overrides the defaults
		// declared above.
		unpackageParameters(parameters);

		sortFields[0] = "ImageID";

		if (msAccessMode)
		{
			distinctKeyword = "DISTINCTROW";
		}

		// This check must come after the MS Access one: with msAccessMode true and
		// useDistinctKeyword false the keyword ends up empty, not DISTINCTROW.
		if (!useDistinctKeyword)
		{
			distinctKeyword = "";
		}
	}

	//------------------------------------------------
	public static void debugFile(String message)
	//------------------------------------------------
	{
		// Delegates with the default level 3 to the two-argument form.
		debugFile(message, 3);
	}

	//------------------------------------------------
	public static void debugFile(String message, int level)
	//------------------------------------------------
	{
		// file debugging is disabled
	}

	//------------------------------------------------
	public void setConnectString(String connectString)
	//------------------------------------------------
	{
		// A null argument leaves the previous connect string in place and is only logged.
		if (connectString != null)
		{
			this.connectString = connectString;
		}
		else
		{
			debugFile("setConnectString received null.");
		}
	}

	//----------------------------------------------------------------------
	public static Hashtable packageParameters(String connectString,
											  boolean msAccessMode,
											  String CHAR_WILDCARD_SYMBOL,
											  String STRING_WILDCARD_SYMBOL,
											  String LEFT_ESCAPE_DELIM,
											  String RIGHT_ESCAPE_DELIM,
											  java.util.Locale collectionLocale,
											  int queryMode,
											  String globalEscapeDelimiter,
											  String unicodeFieldPrefix,
											  boolean useLowerCaseCommand,
											  boolean useLowerCaseCommandOnSearchValue,
											  boolean useValueFromSubQuery,
											  boolean useIntersectInKeyword,
											  boolean useDistinctKeyword,
											  boolean useUniqueListCache,
											  boolean caseInsensitiveComparison,
											  boolean useSqlCount,
											  boolean useDistinctInCount,
											  boolean supportsFuzzyDates,
											  DatabaseConnectorGenerator dbConnectorGenerator,
											  String mediaInfoTableName,
											  DiacriticMappings DIACRITIC_MAPPINGS)
	//----------------------------------------------------------------------
	{
		// Builds the table that unpackageParameters reads, so the key strings in both methods must
		// match exactly. Null objects are left out so the reader keeps its own defaults, while
		// every boolean and the query mode are always stored.
		Hashtable parameters = new Hashtable();

		if (connectString != null)
		{
			parameters.put("ConnectString", connectString);
		}

		// set other parameters ...
		parameters.put("MsAccessMode", new Boolean(msAccessMode));

		if (CHAR_WILDCARD_SYMBOL != null)
		{
			parameters.put("CharWildcard", CHAR_WILDCARD_SYMBOL);
		}
		if (STRING_WILDCARD_SYMBOL != null)
		{
			parameters.put("StringWildcard", STRING_WILDCARD_SYMBOL);
		}
		if (LEFT_ESCAPE_DELIM != null)
		{
			parameters.put("LeftEscapeDelim", LEFT_ESCAPE_DELIM);
		}
		if (RIGHT_ESCAPE_DELIM != null)
		{
			parameters.put("RightEscapeDelim", RIGHT_ESCAPE_DELIM);
		}
		if (collectionLocale != null)
		{
			parameters.put("Locale", collectionLocale);
		}

		// Boxed because a Hashtable holds objects; the reader unwraps it with intValue().
		parameters.put("QueryMode", new Integer(queryMode));

		if (globalEscapeDelimiter != null)
		{
			parameters.put("GlobalEscapeDelimiter", globalEscapeDelimiter);
		}

		if (unicodeFieldPrefix != null)
		{
			parameters.put("UnicodeFieldPrefix", unicodeFieldPrefix);
		}

		parameters.put("UseLowerCaseCommand", new Boolean(useLowerCaseCommand));

		parameters.put("UseLowerCaseCommandOnSearchValue",
				new Boolean(useLowerCaseCommandOnSearchValue));

		parameters.put("UseValueFromSubQuery", new Boolean(useValueFromSubQuery));

		parameters.put("UseIntersectInKeyword", new Boolean(useIntersectInKeyword));

		parameters.put("UseDistinctKeyword", new Boolean(useDistinctKeyword));

		parameters.put("UseUniqueListCache", new Boolean(useUniqueListCache));

		parameters.put("CaseInsensitiveComparison", new Boolean(caseInsensitiveComparison));

		parameters.put("UseSqlCount", new Boolean(useSqlCount));

		parameters.put("UseDistinctInCount", new Boolean(useDistinctInCount));

		parameters.put("SupportsFuzzyDates", new Boolean(supportsFuzzyDates));

		if (dbConnectorGenerator != null)
		{
			parameters.put("DbConnectGen", dbConnectorGenerator);
		}

		// The reader ignores an empty name here, which keeps IG_MEDIA_INFO at IRMEDIAINFO.
		parameters.put("MediaInfoTableName", new String(mediaInfoTableName));

		if (DIACRITIC_MAPPINGS != null)
		{
			parameters.put("DIACRITIC_MAPPINGS", DIACRITIC_MAPPINGS);
		}

		return parameters;
	}

	//----------------------------------------------
	public void unpackageParameters(Hashtable parameters)
	//----------------------------------------------
	{
		// A null table changes nothing, so every field keeps its declared default;
		// dbConnectorGenerator and the query generator are assigned only inside this branch.
		if (parameters != null)
		{
			// All values are read first and cast to the types packageParameters stores; a value of
			// another type under one of these keys throws ClassCastException here.
			String connectString = (String)parameters.get("ConnectString");

			// set other parameters ...
			Boolean msAccessMode = (Boolean)parameters.get("MsAccessMode");
			String CHAR_WILDCARD_SYMBOL = (String)parameters.get("CharWildcard");
			String STRING_WILDCARD_SYMBOL = (String)parameters.get("StringWildcard");
			String LEFT_ESCAPE_DELIM = (String)parameters.get("LeftEscapeDelim");
			String RIGHT_ESCAPE_DELIM = (String)parameters.get("RightEscapeDelim");
			Locale collectionLocale = (Locale)parameters.get("Locale");
			Integer queryMode = (Integer)parameters.get("QueryMode");
			String globalEscapeDelimiter = (String)parameters.get("GlobalEscapeDelimiter");
			String unicodeFieldPrefix = (String)parameters.get("UnicodeFieldPrefix");
			Boolean useLowerCaseCommand = (Boolean)parameters.get("UseLowerCaseCommand");
			Boolean useLowerCaseCommandOnSearchValue = (Boolean)parameters.get("UseLowerCaseCommandOnSearchValue");
			Boolean useValueFromSubQuery = (Boolean)parameters.get("UseValueFromSubQuery");
			Boolean useIntersectInKeyword = (Boolean)parameters.get("UseIntersectInKeyword");
			Boolean useDistinctKeyword = (Boolean)parameters.get("UseDistinctKeyword");
			Boolean useUniqueListCache = (Boolean)parameters.get("UseUniqueListCache");
			Boolean caseInsensitiveComparison = (Boolean)parameters.get("CaseInsensitiveComparison");
			Boolean useSqlCount = (Boolean)parameters.get("UseSqlCount");
			Boolean useDistinctInCount = (Boolean)parameters.get("UseDistinctInCount");
			Boolean supportsFuzzyDates = (Boolean)parameters.get("SupportsFuzzyDates");
			DatabaseConnectorGenerator dbConnectorGenerator =
					(DatabaseConnectorGenerator)parameters.get("DbConnectGen");
			String mediaInfoTableName = (String)parameters.get("MediaInfoTableName");
			// Assigned without a null check, unlike the settings below, so a table lacking this
			// key clears any mappings set earlier.
			DIACRITIC_MAPPINGS = (DiacriticMappings)parameters.get("DIACRITIC_MAPPINGS");

			if (connectString != null)
			{
				// Goes through setConnectString rather than a direct assignment; the null check
				// above means its logging branch is not reached from here.
				setConnectString(connectString);
			}

			if (msAccessMode != null)
			{
				this.msAccessMode = msAccessMode;
			}
			if (CHAR_WILDCARD_SYMBOL != null)
			{
				this.CHAR_WILDCARD_SYMBOL = CHAR_WILDCARD_SYMBOL;
			}
			if (STRING_WILDCARD_SYMBOL != null)
			{
				this.STRING_WILDCARD_SYMBOL = STRING_WILDCARD_SYMBOL;
			}
			if (LEFT_ESCAPE_DELIM != null)
			{
				this.LEFT_ESCAPE_DELIM = LEFT_ESCAPE_DELIM;
			}
			if (RIGHT_ESCAPE_DELIM != null)
			{
				this.RIGHT_ESCAPE_DELIM = RIGHT_ESCAPE_DELIM;
			}
			if (collectionLocale != null)
			{
				this.collectionLocale = collectionLocale;
			}
			if (queryMode != null)
			{
				this.queryMode = queryMode.intValue();
			}
			if (globalEscapeDelimiter != null)
			{
				this.globalEscapeDelimiter = globalEscapeDelimiter;
			}
			if (unicodeFieldPrefix != null)
			{
				this.unicodeFieldPrefix = unicodeFieldPrefix;
			}
			if (useLowerCaseCommand != null)
			{
				this.useLowerCaseCommand = useLowerCaseCommand.booleanValue();
			}
			if (useLowerCaseCommandOnSearchValue != null)
			{
				this.useLowerCaseCommandOnSearchValue = useLowerCaseCommandOnSearchValue.booleanValue();
			}
			if (useValueFromSubQuery != null)
			{
				this.useValueFromSubQuery = useValueFromSubQuery.booleanValue();
			}
			if (useIntersectInKeyword != null)
			{
				this.useIntersectInKeyword = useIntersectInKeyword.booleanValue();
			}
			if (useDistinctKeyword != null)
			{
				this.useDistinctKeyword = useDistinctKeyword.booleanValue();
			}
			if (useUniqueListCache != null)
			{
				this.useUniqueListCache = useUniqueListCache.booleanValue();
			}
			if (caseInsensitiveComparison != null)
			{
				this.caseInsensitiveComparison = caseInsensitiveComparison.booleanValue();
			}
			if (useSqlCount != null)
			{
				// The UseSqlCount key feeds useSqlCountForThreshold, whose name differs from the
				// key.
				useSqlCountForThreshold = useSqlCount.booleanValue();
			}
			if (useDistinctInCount != null)
			{
				this.useDistinctInCount = useDistinctInCount.booleanValue();
			}
			if (supportsFuzzyDates != null)
			{
				this.supportsFuzzyDates = supportsFuzzyDates.booleanValue();
			}
			// A missing generator falls back to DatabaseConnectorGenerator.getDefaultGenerator(),
			// so after any non-null table this field holds a generator.
			if (dbConnectorGenerator == null)
			{
				this.dbConnectorGenerator = DatabaseConnectorGenerator.getDefaultGenerator();
			}
			else
			{
				this.dbConnectorGenerator = dbConnectorGenerator;
			}
			// Both a null and an empty name keep the current IG_MEDIA_INFO.
			if (mediaInfoTableName != null && mediaInfoTableName.length() > 0)
			{
				IG_MEDIA_INFO = mediaInfoTableName;
			}

			// Comes after every assignment above; moving it earlier would call getQueryGenerator()
			// before those fields hold their new values.
			sqlQueryGeneratorUtil = getQueryGenerator();
		}
	}

	//----------------------------------------------------------------
	public void finalize()
	//----------------------------------------------------------------
	{
		// Each connector is checked separately because either one may never have been set.
		if (searchDatabaseConnector != null)
		{
			searchDatabaseConnector.close();
		}
		if (collectionConfigurationConnector != null)
		{
			collectionConfigurationConnector.close();
		}
	}

	//-----------------------------------------------------
	public void setVersionID(String VersionID)
	//-----------------------------------------------------
	{
		this.VERSION_ID = VersionID;
	}

	//----------------------------------------------------------------
	public void setComponentCode(String componentCode)
	//----------------------------------------------------------------
	{
		this.COMPONENT_CODE = componentCode;
	}

	//---------------------------------------------
	public String getVersionId()
	//---------------------------------------------
	{
		return (VERSION_ID);
	}

	//----------------------------------------------
	public String getImplementationName()
	//----------------------------------------------
	{
		// Relies on dbConnectorGenerator, which unpackageParameters assigns only when it is given
		// a non-null table.
		return ("Std. " + dbConnectorGenerator.getConnectorTypeString() +
				" Insight Backend");
	}

	//----------------------------------------------
	public void doQueryEqualityTest(String firstQuery, String secondQuery)
	//----------------------------------------------
	{
		boolean equal = false;
		// Two nulls count as equal, exactly one null as unequal, and otherwise String.equals
		// decides; the outcome is only logged, not returned.
		if (firstQuery == null && secondQuery == null)
		{
			equal = true;
		}
		else if (firstQuery != null && secondQuery == null)
		{
			equal = false;
		}
		else if (firstQuery == null && secondQuery != null)
		{
			equal = false;
		}
		else if (firstQuery != null && secondQuery != null)
		{
			equal = firstQuery.equals(secondQuery);
		}

		if (equal)
		{
			debugOut("\n\n\nQuery equality test:  *-*-*-*-*-* Queries are equal. *-*-*-*-*-*\n\n");
		}
		else
		{
			debugOut("\n\n\nQuery equality test:  *-*-*-*-*-* QUERIES ARE NOT EQUAL!!! *-*-*-*-*-*\n\n");
		}
	}

	//----------------------------------------------
	public boolean isMedeEnabled()
	//----------------------------------------------
	{
		debugOut("In isMedeEnabled().");
		boolean enabled = false;
		// Like the other query methods, this takes its own connector and closes it before
		// returning.
		DatabaseConnector databaseConnector = getDatabaseConnector();
		try
		{
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			queryGenerator.addTable("ISENTITYTYPES", null, "*");
			databaseConnector.setQuery(queryGenerator.getQuery());
			debugOut("Get entity types query: " + databaseConnector.getQuery());
			databaseConnector.runQuery();
			// any entity type row means the feature is enabled
			enabled = databaseConnector.more();
		}
		catch (Exception e)
		{
			debugOut("Exception in isMedeEnabled(), exc:\n" + InsightUtilities.getStackTrace(e));
		}
		// Reached both after success and after a caught Exception, so the connector is closed
		// either way; enabled stays false when the query fails.
		databaseConnector.close();
		return enabled;
	}

	//----------------------------------------------
	public float getDatabaseVersion()
	//----------------------------------------------
	{
		debugOut("in getDatabaseVersion().");
		// Worked cases: a Version value of "2.5" yields 2.5; "abc" fails parsing and leaves 2.0;
		// no row at all also leaves 2.0.
		float version = DEFAULT_DB_VERSION;
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try
		{
			queryGenerator.addTable("IRVERSION", null, "Version");
			databaseConnector.setQuery(queryGenerator.getQuery());
			debugOut("Get database version query:\n" + databaseConnector.getQuery());
			databaseConnector.runQuery();
			if (databaseConnector.more())
			{
				String versionString = databaseConnector.getFieldByName("Version");
				try
				{
					version = Float.parseFloat(versionString);
				}
				catch (Exception e)
				{
					debugOut("Exception parsing DB version: not a float:\n" + InsightUtilities.getStackTrace(e));
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getDatabaseVersion(), exc:\n" + InsightUtilities.getStackTrace(e));
		}
		databaseConnector.close();
		debugOut("Returning database version: " + version);
		return version;
	}

	//----------------------------------------------
	public List getUniqueCollectionIDs()
	//----------------------------------------------
	{
		debugOut("In getUniqueCollectionIDs()");
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try
		{
			String fieldName = "UniqueCollectionID";
			List collectionIDs = new ArrayList();
			// With DISTINCT the database removes duplicates; otherwise the HashSet below removes
			// them while keeping the ORDER BY sequence.
			if (useDistinctKeyword)
			{
				queryGenerator.setDistinctKeyword("DISTINCT");
			}
			queryGenerator.addTable("IRCOLLECTIONCONFIGURATIONINFO", fieldName);
			queryGenerator.addOrderBy("IRCOLLECTIONCONFIGURATIONINFO", fieldName);
			databaseConnector.setQuery(queryGenerator.getQuery());
			// Example without DISTINCT: rows 3, 3, 5 make seenIDs.add return true, false, true, so
			// the list becomes [3, 5].
			Set seenIDs = new HashSet();
			databaseConnector.runQuery();
			while (databaseConnector.more())
			{
				Integer collectionID = new Integer(databaseConnector.getIntegerField(fieldName));
				if (useDistinctKeyword)
				{
					collectionIDs.add(collectionID);
				}
				else if (seenIDs.add(collectionID))
				{
					// without DISTINCT in the query, duplicates are removed here
					collectionIDs.add(collectionID);
				}
				databaseConnector.next();
			}
			return collectionIDs;
		}
		catch (Exception e)
		{
			debugOut("Exception in getUniqueCollectionIDs():\n" + InsightUtilities.getStackTrace(e));
			// Failure returns null, while a query that finds no rows returns an empty list, so
			// callers must handle both results.
			return null;
		}
		finally
		{
			// The finally block closes the connector on the normal return, on the null return and
			// on any other exit.
			if (databaseConnector != null)
			{
				databaseConnector.close();
			}
		}
	}

	//----------------------------------------------
	public Vector getThumbnailQueries(Integer uniqueCollectionID)
	//----------------------------------------------
	{
		debugOut("in getThumbnailQueries().");
		Vector thumbnailQueries = new Vector();
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try
		{
			// Joins each collection configuration row to the group whose Name equals its
			// InitialGroupOpen and whose VCID matches, limited to GroupType 1 and the requested
			// UniqueCollectionID.
			queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null, new String[]{"*"});
			queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[]{"GroupID"});
			queryGenerator.addJoin(IG_TABLE_COLLECTION_INFO, new String[]{"InitialGroupOpen", "VCID"}, IG_TABLE_GROUPS,
					new String[]{"Name", "VCID"}, 0);
			queryGenerator.appendToWhere(IG_TABLE_GROUPS + ".GroupType = " + 1);
			queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".UniqueCollectionID = " + uniqueCollectionID);
			databaseConnector.setQuery(queryGenerator.getQuery());
			debugOut("Get thumbnail queries query: \n" + databaseConnector.getQuery());
			databaseConnector.runQuery();
			while (databaseConnector.more())
			{
				boolean isPersonalCollection;
				try
				{
					// Any exception while reading the flag is treated as not personal, so that row
					// still yields a query.
					isPersonalCollection = databaseConnector.getBooleanField("IsPersonalCollection");
				}
				catch (Exception e)
				{
					isPersonalCollection = false;
				}

				// personal collections get no thumbnail query
				if (!isPersonalCollection)
				{
					// The key is built from InstitutionID, CollectionID and VCID, and the integer
					// arguments come from the same joined row.
					ThumbnailQuery thumbnailQuery = new ThumbnailQuery(
							new CollectionKeyWrapper(databaseConnector.getFieldByName("InstitutionID"),
									databaseConnector.getFieldByName("CollectionID"),
									databaseConnector.getFieldByName("VCID")),
							databaseConnector.getIntegerFieldByName("GroupID"), 0,
							databaseConnector.getIntegerFieldByName("ThumbCacheProfileID"),
							databaseConnector.getIntegerFieldByName("UserCollection"), false);
					debugOut("Adding thumbnail query: " + thumbnailQuery.toKeyString());
					thumbnailQueries.addElement(thumbnailQuery);
				}
				databaseConnector.next();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getThumbnailQueries():\n" + InsightUtilities.getStackTrace(e));
		}
		// An exception part-way through the rows stops reading but still returns the queries
		// gathered so far, never null.
		databaseConnector.close();
		return thumbnailQueries;
	}

	//----------------------------------------------
	public int getSessionLimit(UserGroupConnectionPool pool)
	//----------------------------------------------
	{
		// Stays 0 when pool is null, when IRCONNECTIONPOOLS has no row for the pool, or when the
		// query throws.
		int sessionLimit = 0;
		if (pool != null)
		{
			DatabaseConnector databaseConnector = getDatabaseConnector();
			// Plain SQL built by concatenating the pool ID, without the query generator.
			String query = "SELECT IRCONNECTIONPOOLS.MaximumConnections FROM IRCONNECTIONPOOLS WHERE (ConnectionPoolID = "
					+ pool.getPoolID() + ");";
			debugOut("Session query: " + query);
			try
			{
				databaseConnector.setQuery(query);
				databaseConnector.runQuery();
				if (databaseConnector.more())
				{
					sessionLimit = databaseConnector.getIntegerFieldByName("MaximumConnections");
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in getSessionLimit(): " + e);
			}
			// Closed only inside this branch, because the connector is obtained only when a pool
			// is given.
			databaseConnector.close();
		}
		return sessionLimit;
	}

	//============================================================
	public static Vector groupImagesToProcess(Vector theImages)
	//============================================================
	{
		// The result is a Vector of Vectors, one per distinct groupID in first-seen order; null
		// input returns an empty Vector and null elements are skipped. Example: A(group 1),
		// B(group 2), and C(group 1 with the same object, image and multiview flag as A) give
		// [[A], [B]]; if C has a different imageID the result is [[A, C], [B]].
		Vector imageGroup = null;
		ImageToProcess currentImage;
		ImageToProcess imageToTest;
		int index;
		boolean processed = false;
		Vector imageGroups = new Vector(0);
		for (int groupIndex = 0; (theImages != null) && (groupIndex < theImages.size()); groupIndex++)
		{
			// for all images that need to be processed, place them in
			// distinct 'groups'...
			currentImage = (ImageToProcess)theImages.elementAt(groupIndex);
			if (currentImage != null)
			{
				// Matches on the first element's groupID only, since every image in a bucket
				// shares that groupID.
				for (index = 0; index < imageGroups.size(); index++)
				{
					imageGroup = (Vector)imageGroups.elementAt(index);
					if ((imageGroup != null) &&
							(imageGroup.size() > 0) &&
							(((ImageToProcess)imageGroup.firstElement()).groupID == currentImage.groupID))
					{
						// got a group with a match for this image
						break;
					}
					else
					{
						// reset in case the last element in imageGroups didn't match,
						// so that a new group gets created
						imageGroup = null;
					}
				}

				if (imageGroup == null)
				{
					// no group currently matches - so, create new ImageGroup
					imageGroup = new Vector(1);
					imageGroups.addElement(imageGroup);
				}

				// know we have a group vector, so add image to it - if not already there
				for (index = 0; index < imageGroup.size(); index++)
				{
					imageToTest = (ImageToProcess)imageGroup.elementAt(index);
					// An image counts as a duplicate only when groupID, objectID, imageID and
					// hasMultiview all match an image already in the bucket.
					if ((imageToTest != null) && (imageToTest.groupID == currentImage.groupID) &&
							(imageToTest.objectID == currentImage.objectID) &&
							(imageToTest.imageID == currentImage.imageID) &&
							(imageToTest.hasMultiview == currentImage.hasMultiview))
					{
						processed = true;
						break;
					}
				}

				if (!processed)
				{
					imageGroup.addElement(currentImage);
				}

				// Reset for the next image; without it, one duplicate would stop every later image
				// from being added.
				processed = false;
			}
		}

		return imageGroups;
	}
}
