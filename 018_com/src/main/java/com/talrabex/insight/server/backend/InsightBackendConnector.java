package com.talrabex.insight.server.backend;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.ThumbnailQuery;
import com.talrabex.insight.server.indexer.DiacriticMappings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.usergroup.UserGroup;
import com.talrabex.insight.server.usergroup.UserGroupConnectionPool;
import java.awt.Color;
import java.awt.Dimension;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import java.awt.Point;
import java.awt.Rectangle;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.ObjectKey;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentPathEntry;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import java.util.Map;
import java.util.TreeMap;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.SimpleDate;
import java.util.StringTokenizer;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import java.util.Collections;
import java.util.Comparator;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.ObjectDimension;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import java.math.BigDecimal;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightSmartServicer;
import com.talrabex.insight.server.IscrMap;
import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.MiscFieldCriterion;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkAuthorshipInfo;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.LinkFieldStandard;
import com.talrabex.insight.server.links.WebLinkData;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.util.HashMap;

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
	protected int imageGroupOpen = GROUP_CLOSED;

		/** The ID of the current group we are looking at. */
	protected int groupID = 0;

		/** Indicates whether or not this collection is read-only. */
	protected boolean readOnly = true;

		/** The base image group ID when a group is open. */
	protected int baseGroupID = 0;

		/** The active group's type. */
	protected int groupType = COLLECTION;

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

//meaning for sql databases

	/**
	 * Get the session limit for the given user group.
	 *
	 * @param pool The UserGroupConnectionPool object associated with the
	 * user group you would like to query for.
	 * @return The maximum number of users allowed in the associated user
	 * group, or 0 if the pool is null or no maximum is available.
	 */
	public int getSessionLimit(UserGroupConnectionPool pool)
	{
		// Stays 0 when no row matches or the query throws. The connector is closed either way,
		// because the catch swallows the exception.
		int sessionLimit = 0;

		if (pool != null) {
			DatabaseConnector dbConnector = getDatabaseConnector();

			String sessionQuery
				= "SELECT "
				+ "IRCONNECTIONPOOLS.MaximumConnections "
				+ "FROM "
				+ "IRCONNECTIONPOOLS "
				+ "WHERE "
				+ "(ConnectionPoolID = " + pool.getPoolID() + ");";

	debugOut("Session query: " + sessionQuery);
			try {
				dbConnector.setQuery(sessionQuery);
				dbConnector.runQuery();
				if (dbConnector.more()) {
					sessionLimit = dbConnector.getIntegerFieldByName("MaximumConnections");
				}
			} catch (Exception e) { debugOut("Exception in getSessionLimit(): " + e); }
			dbConnector.close();
		}
		return sessionLimit;
	}




	/**
	 * Returns one UserGroup per IRUSERGROUPS row, ordered by GroupID. The result is empty when the
	 * query fails before the first row.
	 */
	public Vector getUserGroupList()
	{
		Vector userGroupList = new Vector();
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try {
			queryGenerator.addTable("IRUSERGROUPS",null,"*");
			queryGenerator.addOrderBy("IRUSERGROUPS", "GroupID");

			dbConnector.setQuery(queryGenerator.getQuery());
	debugOut("User group list query: " + dbConnector.getQuery());
			dbConnector.runQuery();


			int groupID = 0;
			String groupName = null;
			String groupCodeKey = null;
			int profileID = 0;
			int poolID = 0;
			int reserve = 0;
			String validIPAddresses = null;
			String browserValidIPAddresses = null;
			Integer uniqueCollectionID = null;
			UserGroup userGroup = null;

			while (dbConnector.more()) {
				groupID = dbConnector.getIntegerFieldByName("GroupID");
				groupName = dbConnector.getFieldByName("GroupName");
				groupCodeKey = dbConnector.getFieldByName("GroupCodeKey");
				profileID = dbConnector.getIntegerFieldByName("ProfileID");
				poolID = dbConnector.getIntegerFieldByName("ConnectionPoolID");
				reserve = dbConnector.getIntegerFieldByName("ConnectionReserve");
				// -1 marks a group that has no UniqueCollectionID.
				uniqueCollectionID = new Integer(dbConnector.getIntegerField("UniqueCollectionID", -1));

				validIPAddresses = null;
				browserValidIPAddresses = null;
				try {
					validIPAddresses = dbConnector.getFieldByName("IPAddressRanges");
				} catch (Exception exc) {
					validIPAddresses = null;
				}

				try {
					browserValidIPAddresses = dbConnector.getFieldByName("BrowserIPAddressRanges");
				} catch (Exception exc) {
					browserValidIPAddresses = null;
				}

				// A missing column or a failed read both give null here, and null falls back to
				// allowing every IPv4 address.
				if (validIPAddresses == null) {
	debugOut("WARNING: Could not find field \"IPAddressRanges\" in table IRUSERGROUPS, using default range of all IPs.");
					validIPAddresses = "0.0.0.0-255.255.255.255";
				}

				// This must come after the default above, so the browser range inherits that
				// default when both columns are missing.
				if (browserValidIPAddresses == null) {
	debugOut("WARNING: Could not find field \"BrowserIPAddressRanges\" in table IRUSERGROUPS, using value of IPAddressRanges.");
					browserValidIPAddresses = validIPAddresses;
				}
				userGroup = new UserGroup(uniqueCollectionID, groupID, groupName, groupCodeKey,
										  profileID, poolID, reserve, validIPAddresses, browserValidIPAddresses);
				userGroupList.addElement(userGroup);
				// more() tests the current row, so next() is what ends the loop. An exception
				// stops the loop, and the groups read so far are still returned.
				dbConnector.next();
			}
		} catch (Exception e) { debugOut("Exception in getUserGroupList(): " + e); }
		dbConnector.close();

		return userGroupList;
	}



	/**
	 * Get a list of UserGroupConnectionPool objects from the database.
	 *
	 * @param serverParent The InsightSmartServer instance that owns these pools.
	 * @return A Vector of UserGroupConnectionPools.  If an error occurs, the
	 * pools read so far are returned.
	 */
	public Vector getUserGroupConnectionPoolList(InsightSmartServer serverParent)
	{
		Vector poolList = new Vector();
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try {
			queryGenerator.addTable("IRCONNECTIONPOOLS",null,"*");
			queryGenerator.addOrderBy("IRCONNECTIONPOOLS","ConnectionPoolID");

			dbConnector.setQuery(queryGenerator.getQuery() );
	debugOut("Connection pool list query: " + dbConnector.getQuery());
			dbConnector.runQuery();

			int poolID = 0;
			String poolName = null;
			int maxConnects = 0;
			UserGroupConnectionPool pool = null;

			while (dbConnector.more()) {
				poolID = dbConnector.getIntegerFieldByName("ConnectionPoolID");
				poolName = dbConnector.getFieldByName("PoolName");
				maxConnects = dbConnector.getIntegerFieldByName("MaximumConnections");
				pool = new UserGroupConnectionPool(poolID, poolName, maxConnects, serverParent);
				poolList.addElement(pool);
				dbConnector.next();
			}

		} catch (Exception e) { debugOut("Exception in getConnectionPoolList(): " + InsightUtilities.getStackTrace(e)); }
		dbConnector.close();
		return poolList;
	}




	public String escapeQuotes(String s) {
		return getQueryGeneratorUtil().escapeQuotes(s);
	}


	public String prepStringForQuery(String s) {
		return getQueryGeneratorUtil().prepStringForQuery(s);
	}


	public String prepStringForQuery(String s, boolean escapeAnyQuotes) {
		return getQueryGeneratorUtil().prepStringForQuery(s, escapeAnyQuotes);
	}


	public String escapeSpecialCharacters(String s)
	{
		return escapeSpecialCharacters(s, LEFT_ESCAPE_DELIM, RIGHT_ESCAPE_DELIM);
	}


	public String escapeSpecialCharacters(String s, String leftEscapeDelim, String rightEscapeDelim)
	{
		// Quotes are always escaped, even when both delimiters are empty and nothing else is
		// changed.
		String newString = escapeQuotes(s);

		// If only one delimiter is empty, the characters are still wrapped, using just the other
		// one.
		if (InsightUtilities.isEmpty(leftEscapeDelim) &&
		    InsightUtilities.isEmpty(rightEscapeDelim))
		{
			return newString;
		}

		// "[" is escaped first because, with the default delimiters, every later replacement
		// inserts a "[". Escaping it afterwards would wrap those inserted brackets again. With the
		// defaults, "a_b%" becomes "a[_]b[%]".
		newString = InsightUtilities.replaceSubstrings(newString, "[", leftEscapeDelim
													  + "[" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "{", leftEscapeDelim
													  + "{" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "(", leftEscapeDelim
													  + "(" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "_", leftEscapeDelim
													  + "_" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "#", leftEscapeDelim
													  + "#" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "-", leftEscapeDelim
													  + "-" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "^", leftEscapeDelim
													  + "^" + rightEscapeDelim, false);
		newString = InsightUtilities.replaceSubstrings(newString, "%", leftEscapeDelim
													  + "%" + rightEscapeDelim, false);

		return newString;
	}


	public String underscoreFieldName(String fieldName)
	{
		if (fieldName != null) {
			return fieldName.replace(' ', '_');
		}
		return null;
	}


	/**
	 * fields must be set before this is called. Null entries stay null.
	 */
	public void underscoreFields()
	{
		for (int i = 0; i < fields.length; i++) {
			fields[i] = underscoreFieldName(fields[i]);
		}
	}


	/**
	 * Only the value 1 counts as open. Any other value, including the initial 0, means closed.
	 */
	public boolean isOpen()
	{
		return (imageGroupOpen == GROUP_OPEN);
	}


	public int getGroupID()
	{
		return groupID;
	}


	public int getBaseGroupID()
	{
		return baseGroupID;
	}


	public boolean isReadOnly()
	{
		return readOnly;
	}


	/**
	 * Returns the ObjectID of the first mapping row for imageID, or -1 when there is none or the
	 * query fails.
	 */
	public long getObjectID(long imageID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		long objectID = -1;
		try {
			String idQuery = "SELECT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP +
			                 " WHERE (ImageID = " + imageID + ")";

			databaseConnector.setQuery(idQuery);

			databaseConnector.runQuery();
			if (databaseConnector.more())
			{
				objectID = databaseConnector.getLongField("ObjectID");
			}
		}
		catch (Exception exc) {
			debugOut("Exception in getObjectID(): " + exc);
		}
		databaseConnector.close();

		return objectID;
	}


	/**
	 * Returns the ImageID of the first mapping row for objectID, or -1 when there is none or the
	 * query fails.
	 */
	public long getImageID(long objectID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		long imageID = -1;
		try {
			String idQuery = "SELECT ImageID FROM " + IG_TABLE_OBJECT_IMAGE_MAP +
			                 " WHERE (ObjectID = " + objectID + ")";

			databaseConnector.setQuery(idQuery);

			databaseConnector.runQuery();
			if (databaseConnector.more())
			{
				imageID = databaseConnector.getLongField("ImageID");
			}
		}
		catch (Exception exc) {
			debugOut("Exception in getImageID(): " + exc);
		}
		databaseConnector.close();

		return imageID;
	}


	public void getVirtualCollectionID(VirtualCollectionInfo vci)
	{

	}


	public Vector getDescriptionData(TrinityCollectionInfo info)
	{
		return getDescriptionData(info.getInstitutionID(), info.getCollectionID(), info.getVCID());
	}


	/**
	 * Returns a two-element Vector (short description, long description URL) from the first
	 * matching row. Both are empty strings if reading either one fails. Returns null when no row
	 * matches.
	 */
	public Vector getDescriptionData(String institutionID, String collectionID,
									 String vcID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null,
								new String[]{"ShortDescription", "LongDescriptionURL"});

		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID" +
									 "=" + prepStringForQuery(institutionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".CollectionID" +
									 "=" + prepStringForQuery(collectionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".VCID" +
									 "=" + prepStringForQuery(vcID));

		databaseConnector.setQuery(queryGenerator.getQuery());
debugOut("Data query: \n" + databaseConnector.getQuery());
		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			Vector dataInfo = new Vector(2);
			String shortDesc = "";
			String longDesc = "";
			try
			{
				shortDesc = databaseConnector.getFieldByName("ShortDescription");
				longDesc = databaseConnector.getFieldByName("LongDescriptionURL");
			}
			catch (Exception exc)
			{
				shortDesc = "";
				longDesc = "";
debugOut("Exception in getDescriptionData(): " + exc);
			}

			dataInfo.addElement(shortDesc);
			dataInfo.addElement(longDesc);
			databaseConnector.close();
			return dataInfo;
		}

		databaseConnector.close();
		return null;
	}

	//This method opens the CollectionConfiguration table based on the
	//given institution ID, collection ID and VCID, and keeps the result in
	//an open DatabaseConnector.
	//If more than one collection config is opened, only the new one will be usable.
	public void openCollectionConfiguration(String institutionID, String collectionID, String vcID)
	{
debugOut("In openCollectionConfiguration().");
		collectionConfigurationConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		queryGenerator.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID" +
									 "=" + prepStringForQuery(institutionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".CollectionID" +
									 "=" + prepStringForQuery(collectionID));
		queryGenerator.appendToWhere(IG_TABLE_COLLECTION_INFO + ".VCID" +
									 "=" + prepStringForQuery(vcID));

		collectionConfigurationConnector.setQuery(queryGenerator.getQuery());
		collectionConfigurationConnector.runQuery();

	}


	//Returns configuration data from the
	//table opened with openCollectionConfiguration() method, if available
	public String getCollectionConfigurationValue(String fieldName)
	{
		String fieldValue = null;

		if (collectionConfigurationConnector != null)
		{
			try
			{
				fieldValue = collectionConfigurationConnector.getFieldByName(fieldName);
			}
			catch (Exception exc)
			{
debugOut("Exception in InsightBackendConnector.getCollectionConfigurationValue(): " + exc);
			}
		}
		else
		{
debugOut("gCCV(): No collection configuration info available.");
		}

		return fieldValue;
	}


	/**
	 * Safe to call repeatedly: the null check makes later calls do nothing.
	 */
	public void closeCollectionConfiguration()
	{
		if (collectionConfigurationConnector != null)
		{
			collectionConfigurationConnector.close();
			collectionConfigurationConnector = null;
		}
	}


	/**
	 * Unlike the other lookups, this one does not filter on VCID, so it reads the first row for
	 * the institution and collection, whichever VC that row belongs to.
	 */
	public String getCollectionConfigurationFieldValue(String institutionID, String collectionID,
															String fieldName)
	{
debugOut("In getCollectionConfigurationFieldValue().");
		String fieldValue = null;
		DatabaseConnector databaseConnector = getDatabaseConnector();
		String configQuery = "SELECT " + IG_TABLE_COLLECTION_INFO + ".*";

		configQuery += " FROM " + IG_TABLE_COLLECTION_INFO +
		 			   " WHERE ("
					   + "(" + IG_TABLE_COLLECTION_INFO + ".InstitutionID = "
					   + prepStringForQuery(institutionID) + ") AND ("
					   + IG_TABLE_COLLECTION_INFO + ".CollectionID = "
					   + prepStringForQuery(collectionID) + "))";

		databaseConnector.setQuery(configQuery);
		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			try
			{
				fieldValue = databaseConnector.getFieldByName(fieldName);
			}
			catch (Exception exc)
			{
debugOut("Exception in InsightBackendConnector.getCollectionConfigurationFieldValue(): " + exc);
			}
		}
		else
		{
debugOut("No collection configuration info available for id ["
		 + institutionID + ", " + collectionID + "].");
		}
		databaseConnector.close();

		return fieldValue;
	}



	/**
	 * Fills info from its CollectionConfigurationInfo row, matched on institution, collection and
	 * VCID. Extra data depends on the kind of collection: a virtual collection also gets its
	 * parent's info, while a parent collection gets the group IDs of its virtual collections.
	 */
	protected void getConfigurationInfo(TrinityCollectionInfo info, boolean setCollectionName)
	{
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();

		query.addTable(IG_TABLE_COLLECTION_INFO, null, "*");
		query.appendToWhere(IG_TABLE_COLLECTION_INFO + ".InstitutionID = " + prepStringForQuery(info.getInstitutionID())
			+ " AND " + IG_TABLE_COLLECTION_INFO + ".CollectionID = " + prepStringForQuery(info.getCollectionID())
			+ " AND " + IG_TABLE_COLLECTION_INFO + ".VCID = " + prepStringForQuery(info.getVCID()));

		connector.setQuery(query.getQuery());
debugOut("Config info query: \n" + connector.getQuery());
		connector.runQuery();

		if (connector.more())
		{
			try
			{
				if (setCollectionName)
					info.setCollectionName(connector.getFieldByName("CollectionName"));

				info.setPcUsrGrpMemberPrivs(connector.getIntegerField("PcUserGroupMemberPrivs"));
				info.setPcNonUsrGrpMemberPrivs(connector.getIntegerField("PcNonUserGroupMemberPrivs"));
				info.setUniqueCollectionID(new Integer(connector.getIntegerFieldByName("UniqueCollectionID")));
				info.setNativeStandardID(connector.getIntegerFieldByName("NativeStandardID"));
				info.setInitialActivity(connector.getIntegerFieldByName("InitialActivity"));
				info.setInitialGroupOpen(connector.getFieldByName("InitialGroupOpen"));
				// Integer flags are treated as true for any non-zero value.
				info.setDisplayArtistStories(connector.getIntegerFieldByName("DisplayArtistStories") != 0);
				info.setVerticalBarX(connector.getIntegerFieldByName("VerticalBarX"));
				info.setHorizontalBarY(connector.getIntegerFieldByName("HorizontalBarY"));
				// java.awt.Color throws IllegalArgumentException for any component outside 0-255,
				// which leaves the whole record incomplete.
				info.setBackgroundColor(new Color(connector.getIntegerFieldByName("BackgroundColorR"),
												  connector.getIntegerFieldByName("BackgroundColorG"),
												  connector.getIntegerFieldByName("BackgroundColorB") ));
				info.setUserCollection(connector.getIntegerFieldByName("UserCollection"));
				info.setLargeThumbnailThreshold(connector.getIntegerFieldByName("LargeThumbnailThreshold"));
				info.setDefaultViewResolution(connector.getIntegerFieldByName("DefaultViewResolution"));
				info.setGroupTopInset(connector.getIntegerFieldByName("GroupTopInset"));
				info.setGroupLeftInset(connector.getIntegerFieldByName("GroupLeftInset"));
				info.setGroupSpacingH(connector.getIntegerFieldByName("GroupSpacingH"));
				info.setGroupSpacingV(connector.getIntegerFieldByName("GroupSpacingV"));
				info.setMenuXPosition(connector.getIntegerFieldByName("MenuXPosition"));
				info.setMaximumWindows(connector.getIntegerFieldByName("MaximumWindows"));
				info.setInterWindowSpacing(connector.getIntegerFieldByName("InterWindowSpacing"));
				info.setMinImageWindowSize( new Dimension(connector.getIntegerFieldByName("MinImageWindowSizeWidth"),
														  connector.getIntegerFieldByName("MinImageWindowSizeHeight")) );
				info.setDragSpeedCoeffecient(connector.getIntegerFieldByName("DragSpeedCoeffecient"));
				info.setInitialGroupROnly(connector.getIntegerFieldByName("InitialGroupROnly") != 0);
				info.setHelpGroup(connector.getFieldByName("HelpGroup"));
				info.setHelpImage(connector.getFieldByName("HelpImage"));
				info.setSimultaneousIWLoads(connector.getIntegerFieldByName("SimultaneousIWLoads"));
				info.setSimultaneousGWLoads(connector.getIntegerFieldByName("SimultaneousGWLoads"));
				info.setMacWidthAdjustment(connector.getIntegerFieldByName("MacWidthAdjustment"));
				info.setBGURL(connector.getFieldByName("BGURL"));
				info.setScaleFast(connector.getIntegerFieldByName("FastScaling") != 0);

				// These columns are optional. A failed read falls back to an empty statement or
				// false, and the remaining setters leave info as it was, so an absent column does
				// not stop the load.
				try {
					info.setCopyrightStatement(connector.getStringField("CopyrightStatement"));
				} catch (Exception exc) { info.setCopyrightStatement(""); }

				try {
					info.setForceCollectionName(connector.getBooleanField("ForceCollectionNameDisplay"));
				} catch (Exception exc) { info.setForceCollectionName(false); }

				try {
					info.setRemoteLaunchBaseUrl(connector.getStringField("RemoteLaunchBaseURL"));
				} catch (Exception exc) {}

				try {
					info.setRemoteLaunchHyperlinkTemplate(connector.getStringField("RemoteLaunchHyperlinkTemplate"));
				} catch (Exception exc) {}

				try {
					info.setBrowserRtlUrl(connector.getStringField("BrowserRTLURL"));
				} catch (Exception exc) {}

				try {
					info.setCreatedTimestamp(connector.getStringField("CreatedTimestamp"));
				} catch (Exception exc) {}

				info.setSearchCriteria(getInitialSearchCriteria(info.getInstitutionID(), info.getCollectionID(), info.getVCID()));
				// This is reached only when every required read above succeeded. Any exception
				// jumps to the catch and leaves info incomplete, which the caller checks through
				// isInfoComplete().
				info.setInfoComplete();

				//If the current collection is a VC, also load the info of its parent
				//collection, so we don't have to make two calls
				//for this information when entering a VC
				if (!info.getVCID().equals("NA"))
				{
					TrinityCollectionInfo parentTci =
						new TrinityCollectionInfo(info.getUserID(), info.getUserName(), info.getInstitutionID(), info.getCollectionID(),
												  info.getServerID(), info.getCollectionName(), info.getServerAddress(),
												  info.getServerPort(), info.getUserGroupName(), info.getUserGroupCodeKey(),
												  info.getUserGroupProfileID());
					parentTci.setVCID("NA");
					getConfigurationInfo(parentTci, true);
					if (parentTci.isInfoComplete())
						info.setParentTci(parentTci);
				}

				//Else if the current collection is a Parent collection, get the info needed
				//to build the VirtualCollectionsPanel right now, to save round trip communication
				else
				{
					// All fields of the first result have been copied into info by now, so the
					// connector is closed and reused for the second query.
					connector.close();
					query = getQueryGenerator();
					query.addTable(IG_TABLE_COLLECTION_INFO, null, "VCID");
					query.addTable(IG_TABLE_GROUPS, null, "GroupID");

					query.appendToWhere(IG_TABLE_COLLECTION_INFO + ".UniqueCollectionID = " + info.getUniqueCollectionID());

					// Groups are matched by name: each configuration row's InitialGroupOpen value
					// is joined to Groups.Name to get that group's GroupID.
					query.addJoin(IG_TABLE_COLLECTION_INFO, "InitialGroupOpen", IG_TABLE_GROUPS, "Name", 0);

					connector.setQuery(query.getQuery());
debugOut("VC groups query: \n" + connector.getQuery());
					connector.runQuery();

					List vcGroups = new ArrayList();
					Integer id;
					while (connector.more())
					{
						// Rows with VCID "NA" are the parent collection itself, so only virtual
						// collections add a group.
						if (!connector.getFieldByName("VCID").equals("NA"))
						{
							id = new Integer(connector.getIntegerField("GroupID", -1));
							// -1 is the default from getIntegerField when GroupID is absent, so
							// those rows add nothing.
							if (id.intValue() != -1)
							{
								vcGroups.add(id);
							}
						}
						connector.next();
					}
					info.setVirtualCollectionGroups(vcGroups);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in getConfigurationInfo(): " + InsightUtilities.getStackTrace(exc));
			}
		}
		else
		{
			debugOut("No collection configuration info available for " + info.getCollectionName());
		}
		connector.close();
	}


	/**
	 * The collection name already held by info is kept. Only the parent lookup inside the
	 * recursion overwrites it.
	 */
	public void getConfigurationInfo(TrinityCollectionInfo info)
	{
		getConfigurationInfo(info, false);
	}


    /**
     *  Utility method to contruct proper SQL query criteria for determining whether
     *      an image belongs to a virtual collection.
     */
    protected String constructVirtualGroupQuery(String imageTableName, int virtualCollectionID)
    {
        // The virtual collection ID is matched against the image table's GroupID. For example,
        // ("Images", 5) gives "(Images.GroupID=5)".
        return ("(" + imageTableName + ".GroupID=" + virtualCollectionID + ")");
    }


    /**
     *  Method to retrieve the initial-search criteria for the given institution, collection
     *      and virtual collection
     *
     *  @return                     A Vector of FieldCriterion objects
     */
    public Vector getInitialSearchCriteria(String institutionID, String collectionID, String virtualCollectionID)
    {
       Vector            congo = new Vector();
       DatabaseConnector cxn   = getDatabaseConnector();
       SqlQueryGenerator gen   = getQueryGenerator();

       try
       {
            // Initial-search rows are joined to Fields on FieldID, so a criterion whose FieldID
            // has no Fields row is not returned.
            gen.addTable(        IG_TABLE_INITIAL_SEARCH,   null, "*" );
            gen.addTable(        IG_TABLE_FIELDS,           null, "*" );
            gen.addJoin(         IG_TABLE_INITIAL_SEARCH,   IG_TABLE_FIELDS, new String[] { "FieldID" }, 0 );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".InstitutionID = " + prepStringForQuery(institutionID) );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".CollectionID = "  + prepStringForQuery(collectionID) );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".VCID = "          + prepStringForQuery(virtualCollectionID) );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".SearchType = 1"   );      // only search type 1 is returned
            // The Vector keeps CriteriaOrder sequence.
            gen.addOrderBy(      IG_TABLE_INITIAL_SEARCH, "CriteriaOrder"    );
            cxn.setQuery(        gen.getQuery() );

            debugOut("Initial search criteria query:\n" + cxn.getQuery() );

            cxn.runQuery();

            if (cxn.more())
            {
                FieldCriterion fc = null;
                Field          f  = null;

                while (cxn.more())
                {
                    fc = new FieldCriterion(
                                cxn.getIntegerFieldByName("BooleanOp"),
                                cxn.getIntegerFieldByName("EquivalenceOp"),
                                new StringCriterionValue( cxn.getFieldByName("Criterion") ));

                    f  = new Field(cxn.getIntegerFieldByName("FieldId"),cxn.getFieldByName("FieldName"),cxn.getIntegerFieldByName("SearchType"));
                    // No separate display name is stored here, so the field name is used.
                    f.fieldDisplayName  = f.fieldName;
                    f.fieldDisplayOrder = cxn.getIntegerField("DisplayOrder");

                    fc.field = f;
                    congo.addElement(fc);

                    cxn.next();
                }
            }
       }
       catch (Exception exq)
       {
            // On failure, the criteria read so far are returned and the connection is still
            // closed.
            debugOut( "Exception in getInitialSearchCriteria(): " + exq );
       }

       cxn.close();
       return(congo);
    }


    /**
     * This returns an empty array, not null, when there are no criteria or the query fails.
     */
    public FieldCriterion[] getSearchCriteriaAsArray(String institutionID, String collectionID, String virtualCollectionID)
    {
        Vector vc = getInitialSearchCriteria(institutionID, collectionID, virtualCollectionID);

        FieldCriterion[] a = new FieldCriterion[ vc.size() ];
        vc.copyInto(a);

        return a;
    }


    /*************************************************************
    * method that gets the privs for a given profile and collection *
    *************************************************************/
    @Override
    public int[]  getPrivs( int profileID, int collectionID )
    {
        // There are 13 privilege slots, indexed as the comments below show. Everything defaults to
        // 0 except the max viewable size, which defaults to 2. These defaults are returned when no
        // profile row exists or the query fails.
        int[] privArray = new int[13];
        privArray[0] =  0;      // export priv
        privArray[1] =  0;      // print priv
        privArray[2] =  0;      // edit priv
        privArray[3] =  0;      // Edit Vocab Privs
        privArray[4] =  2;      // Max viewable size from Edit
        privArray[5] =  0;      // HTML Export Priv
        privArray[6] =  0;      // save groups priv
        privArray[7] =  0;      // remove groups priv
        privArray[8] =  0;      // Edit Insight Notes
        privArray[9] =  0;      // Edit Doc Links
        privArray[10] = 0;      // Edit Metadata Profiles
        privArray[11] = 0;      // Edit Personal Collections
        privArray[12] = 0;      // Export Presentation Priv

        DatabaseConnector cxn         = getDatabaseConnector();
        SqlQueryGenerator gen         = getQueryGenerator();

        try
        {
            gen.addTable(IG_TABLE_PROFILE, null, "*");
            gen.appendToWhere( "ProfileId = "  + profileID );
            gen.appendToWhere( "CollectionId = " + collectionID );      // filter by collection id

            cxn.setQuery( gen.getQuery() );
            cxn.runQuery();

            // Only the first matching row is used.
            if ( cxn.more() )
            {
                // If reading a column fails, the slots filled before the failure keep their
                // database values and the rest keep their defaults.
                try
                {
                    privArray[0] =  cxn.getIntegerFieldByName("ExportPriv");        // export priv
                    privArray[1] =  cxn.getIntegerFieldByName("PrintPriv");         // print priv
                    privArray[2] =  cxn.getIntegerFieldByName("EditPriv");          // edit priv
                    // The vocabulary privilege is read only when the edit privilege is positive;
                    // otherwise it stays 0.
                    if (privArray[2] > 0)
                    {
                        privArray[3] =  cxn.getIntegerFieldByName("EditVocabPriv");         // edit vocab priv
                    }
                    privArray[4] =  cxn.getIntegerFieldByName("MaxViewableSize");       // Max ViewableSize
                    privArray[5] =  cxn.getIntegerFieldByName("HTMLExport");            // HTML Export Priv
                    privArray[6] =  cxn.getIntegerFieldByName("SaveGroups");            // Save Groups Priv
                    privArray[7] =  cxn.getIntegerFieldByName("DeleteGroups");          // Delete Groups Priv
                    privArray[8] =  cxn.getIntegerFieldByName("EditMviPriv");           // Edit Insight Notes
                    privArray[9] =  cxn.getIntegerFieldByName("EditLinkPriv");          // Edit Doc Links
                    privArray[10] = cxn.getIntegerFieldByName("EditMpdPriv");           // Edit Metadata Profiles
                    privArray[11] = cxn.getIntegerFieldByName("EditPersonalCollections");// Edit Personal Collections
                    privArray[12] = cxn.getIntegerFieldByName("ExportPresentationPriv");// Export Presentation Priv
                }
                catch (Exception exc) { debugOut("Exception in getPrivs():" + exc + "\n"); }    // if it fails, just use defaults
            }
        }
        catch (Exception exq)
        {
            debugOut("Exception in getPrivs():\n" + InsightUtilities.getStackTrace(exq));
        }
        cxn.close();
        return privArray;
    }


    public ImageSeries[] getImageSeriesList(int groupID)
    {
        Vector v = new Vector();
        DatabaseConnector cxn = getDatabaseConnector();
        String     query = null;
        try
        {
            // Series are returned in whatever order the database gives them. An empty array is
            // returned when there are none or the query fails.
            query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".* FROM " + IG_TABLE_IMAGE_SERIES + " WHERE (GroupID = " + groupID + ");";
            cxn.setQuery(query);

            cxn.runQuery();

            ImageSeries imSeries = null;

            while (cxn.more())
            {
                imSeries = new ImageSeries( cxn.getFieldByName("SeriesName"),
                                            cxn.getIntegerFieldByName("ImageSeriesID") );
                v.addElement(imSeries);
                cxn.next();
            }

        }
        catch (Exception exq)
        {
            debugOut( "Exception in getImageSeriesList(): " + exq );
        }

        cxn.close();

        ImageSeries[] outVector = new ImageSeries[ v.size() ];
        v.copyInto(outVector);
        return outVector;
    }


   /**
   *    API:      getImageSeries
   *    Purpose:  retrieves a specific image series with its slides, using thumbnails
   *              of the given size for the given profile
   *
   *    returns:  an ImageSeries object that matches passed in params
   */
    public ImageSeries getImageSeries(int imageSeriesID, int insightProfileID, int insightSize)
    {
        ImageSeries imSeries = null;

        DatabaseConnector cxn = getDatabaseConnector();
        String     query = null;
        try
        {
           query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".*, " + IG_TABLE_GROUPS + ".Name"
                 + " FROM " + IG_TABLE_GROUPS
                 + " INNER JOIN " + IG_TABLE_IMAGE_SERIES + " ON " + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_IMAGE_SERIES + ".GroupID"
                 + " WHERE (ImageSeriesID = " + imageSeriesID + ");";
           cxn.setQuery(query);

           cxn.runQuery();

           // If no series row matches, null is returned. An exception partway through the slide
           // loop returns the series with the slides added so far.
           if (cxn.more())
           {
                String seriesName = cxn.getFieldByName("SeriesName");

                imSeries = new ImageSeries( seriesName, imageSeriesID);


                Vector imgVec = imSeries.getSlideVector();

                ImageSeriesSlide slide;

                // The series name has already been read, so the connection can be closed and
                // reused for the slide query.
                cxn.close();

                // Only image files at insightSize resolution, reached through the profile's
                // SPSNum, are joined in. A slide with no file at that size for this profile
                // returns no row and is left out of the series.
                query = new StringBuilder()
                    .append("SELECT ").append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".*, ")
                    .append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".DisplayOrder, ")
                    .append(IG_TABLE_LPS).append(".LPS, ")
                    .append(IG_TABLE_SPS).append(".URL, ")
                    .append(IG_TABLE_IMAGE_FILES).append(".FileName, ")
                    .append(IG_TABLE_IMAGE_FILES).append(".ResolutionSize, ")
                    .append(IG_TABLE_PROFILE).append(".ProfileId, ")
                    .append(IG_TABLE_PROFILE).append(".CollectionId")
                    .append(" FROM ").append(IG_TABLE_PROFILE).append(" INNER JOIN (((")
                    .append(IG_TABLE_IMAGE_FILES).append(" INNER JOIN ").append(IG_TABLE_LPS)
                    .append(" ON ").append(IG_TABLE_IMAGE_FILES).append(".LPSid = ").append(IG_TABLE_LPS).append(".LPSid)")
                    .append(" INNER JOIN ").append(IG_TABLE_SPS)
                    .append(" ON ").append(IG_TABLE_IMAGE_FILES).append(".ResolutionSize = ").append(IG_TABLE_SPS).append(".ResolutionSize")
                    .append(" AND ").append(IG_TABLE_IMAGE_FILES).append(".Format = ").append(IG_TABLE_SPS).append(".Format")
                    .append(" AND ").append(IG_TABLE_IMAGE_FILES).append(".MediaType = ").append(IG_TABLE_SPS).append(".MediaType)")
                    .append(" INNER JOIN ").append(IG_TABLE_IMAGE_SERIES_SLIDES)
                    .append(" ON ").append(IG_TABLE_IMAGE_FILES).append(".ImageID = ")
                    .append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".ImageID) ON (").append(IG_TABLE_PROFILE).append(".SPSNum = ").append(IG_TABLE_SPS).append(".SPSNum)")
                    .append(" WHERE (((").append(IG_TABLE_IMAGE_FILES).append(".ResolutionSize)=").append(insightSize).append(") AND ((")
                    .append(IG_TABLE_PROFILE).append(".ProfileId)=").append(insightProfileID).append(") AND (ImageSeriesID=").append(imageSeriesID).append("))")
                    .append(" ORDER BY ").append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".DisplayOrder;")
                    .toString();

                debugOut("Image series query is: \n" + query);

                cxn.setQuery(query);

                cxn.runQuery();

                // This starts at -1 so that the first saved slide, which has DisplayOrder 0,
                // passes the greater-than check.
                int oldOrder = -1;
                int newOrder = 0;
                String imageURL;
                int  linkCount;
                Dimension totalSize;
                Rectangle windowRectangle;
                Point     viewportPoint;
                boolean enabled, maximized, minimized;
                long objectID = -1, finalObjectID=-1;
                long oldIssID = -1;
                boolean addSlide = true;

                while (cxn.more())
                {
                    newOrder = cxn.getIntegerFieldByName("DisplayOrder");

                    // Rows come back sorted by DisplayOrder, and the joins can return several rows
                    // for one slide. Only the first row for each DisplayOrder becomes a slide; any
                    // later row with the same order is skipped.
                    if (newOrder > oldOrder)
                    {
                        oldOrder = newOrder;                    // get the thumbnail URL
                        imageURL = getMediaUrl(cxn);
                        debugOut("Slide " + newOrder + ": Thumbnail URL: " + imageURL);

                        enabled = (cxn.getIntegerFieldByName("Enabled") == 1);
                        linkCount =             cxn.getIntegerFieldByName("LinkCount");
                        maximized = (cxn.getIntegerFieldByName("Maximized")== 1);
                        minimized = (cxn.getIntegerFieldByName("Minimized") == 1);
                        totalSize =             new Dimension( cxn.getIntegerFieldByName("TotalWidth"),
                                                               cxn.getIntegerFieldByName("TotalHeight"));
                        // Both values at -1 is the marker saveImageSeries writes for a missing
                        // size, so it reads back as null.
                        if (totalSize.width == -1 && totalSize.height == -1)
                        {
                            totalSize = null;
                        }

                        windowRectangle =       new Rectangle( cxn.getIntegerFieldByName("XPosition"),
                                                               cxn.getIntegerFieldByName("YPosition"),
                                                               cxn.getIntegerFieldByName("Width"),
                                                               cxn.getIntegerFieldByName("Height"));
                        // Only width and height are checked. X and Y are ignored when deciding the
                        // window is absent.
                        if (windowRectangle.width == -1 && windowRectangle.height == -1)
                        {
                            windowRectangle = null;
                        }

                        viewportPoint = new Point( cxn.getIntegerFieldByName("ViewLeft"),
                                                   cxn.getIntegerFieldByName("ViewTop"));
                        // (-1, -1) is the stored marker for no viewport position.
                        if (viewportPoint.x == -1 && viewportPoint.y == -1)
                        {
                            viewportPoint = null;
                        }

                        finalObjectID = -1;
                        addSlide = true;
                        int id = cxn.getIntegerFieldByName("SlideID");
                        objectID = cxn.getLongField("ObjectID");
                        long imageID = cxn.getLongField("ImageID");
                        // A stored ObjectID of 0 means the slide has none, so one is looked up
                        // from its ImageID. In that case a row with the same SlideID as the
                        // previous slide is not added.
                        if (objectID ==0)       // no object ID stored for this slide
                        {
                            finalObjectID = getObjectID(imageID);
                            if (id == oldIssID)
                            {
                                addSlide = false;
                            }
                         }
                        else
                        {
                            finalObjectID = objectID;
                        }
                        // This is updated for every slide that passes the order check, whichever
                        // branch set finalObjectID.
                        oldIssID = id;
                        // The resolution comes from the slide row's resolution column, not from
                        // insightSize.
                        slide = new ImageSeriesSlide(imageSeriesID, finalObjectID, imageID, new CollectionKeyWrapper( "", "", null ), cxn.getIntegerFieldByName("resolution"), windowRectangle, viewportPoint, totalSize, enabled, linkCount, null, maximized, minimized);
                        debugOut("Setting slide objectID: " + slide.getObjectID() );
                        debugOut("Adding: " + slide);
                        if (addSlide)
                        {
                            imgVec.addElement(slide);
                        }
                    }
                    cxn.next();
                }
           }
        }

        catch (Exception exq)
        {
            debugOut("Exception in getImageSeries: " + exq);
        }

        cxn.close();
        return imSeries;
    }


   /**
   *    API:      saveImageSeries
   *    Purpose:  saves an image series under the given group, replacing any stored series
   *              with the same ID
   *
   *    returns:  the ID of the saved series, or 0 if it could not be found after saving
   */
   public int saveImageSeries(int groupID, ImageSeries imageSeries)
   {
      // 0 is returned when the new series row cannot be found or an exception occurs.
      int imageSeriesID = 0;
      debugOut("saveImageSeries()");

      DatabaseConnector cxn = getDatabaseConnector();
      String    query = null;

      try
      {
           query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".*"
                 + " FROM " + IG_TABLE_IMAGE_SERIES
                 + ""
                 + " WHERE (ImageSeriesID = " + imageSeries.getImageSeriesID() + ");";
           cxn.setQuery(query);

           cxn.runQuery();

           // An existing series is replaced, not updated. Its slides are deleted before its title
           // row, then a new title row is inserted. The saved series can therefore get a new ID
           // that differs from imageSeries.getImageSeriesID(); only the return value carries the
           // new ID.
           if (cxn.more())
           {
              // delete slides from image series slides table based on existing imageseriesID
              cxn.close();
              cxn.setQuery("DELETE FROM " + IG_TABLE_IMAGE_SERIES_SLIDES + " WHERE ImageSeriesID=" + imageSeries.getImageSeriesID() + ";");
              debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES_SLIDES + ": " + cxn.getQuery());
              cxn.runUpdateQuery();

              cxn.close();
              // delete title record from image series table based on image series id
              cxn.setQuery("DELETE FROM " + IG_TABLE_IMAGE_SERIES + " WHERE ImageSeriesID=" + imageSeries.getImageSeriesID() + ";");
                debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES + ": "  + cxn.getQuery());
              cxn.runUpdateQuery();

           }

           cxn.close(); // possibly before query was already running.

           // insert new title record
           cxn.setQuery("INSERT INTO " + IG_TABLE_IMAGE_SERIES + " (SeriesName, GroupID) VALUES (" + prepStringForQuery(imageSeries.getSeriesName()) + ", " + groupID + ");");
           cxn.runUpdateQuery();

           cxn.close();

           // get that series ID back out again
           cxn.setQuery("SELECT " + IG_TABLE_IMAGE_SERIES + ".* FROM " + IG_TABLE_IMAGE_SERIES
                   + " WHERE ((SeriesName = " + prepStringForQuery(imageSeries.getSeriesName()) + ") AND (GroupID = " + groupID + "))"
                   + " ORDER BY ImageSeriesID;");
           cxn.runQuery();

           // Every match is read and the last row read wins: the highest ID, the newest insert.
           if (cxn.more())      // there can be many hits, just get the bottom one
           {
               while (cxn.more() )
               {
                   imageSeriesID = cxn.getIntegerFieldByName("ImageSeriesID");
                   cxn.next();
               }

               // do the insert into the image series slides table now that we have the image series id
               if (imageSeriesID > 0)
               {
                   Vector slideVector = imageSeries.getSlideVector();

                   ImageSeriesSlide slide;
                    Rectangle r;
                   int x,y,w,h, resolution, displayOrder, enabled, maximized, minimized, totalWidth, totalHeight, viewLeft, viewTop, linkCount;

                   for (int i = 0; i < slideVector.size(); i++)
                   {
                       slide = (ImageSeriesSlide)slideVector.elementAt(i);

                        debugOut("Saving: " + slide);

                       // -1 is the "absent" marker that getImageSeries turns back into a null
                       // rectangle. Only width and height both at -1 are treated as absent.
                       x = y = w = h =  -1;            // default, in case slide isn't visible
                        r = slide.getWindowRectangle();
                        if (r != null)
                        {
                            x = r.x;
                            y = r.y;
                            w = r.width;
                            h = r.height;
                        }

                        // (-1, -1) is read back as a null viewport position.
                        viewLeft = viewTop = -1;
                        Point viewportPoint = slide.getViewportPosition();
                        if (viewportPoint != null)
                        {
                            viewLeft = viewportPoint.x;
                            viewTop  = viewportPoint.y;
                        }
                        // (-1, -1) is read back as a null total size.
                        totalWidth = totalHeight = -1;
                        Dimension totalSize = slide.getTotalSize();

                        if (totalSize != null)
                        {
                            totalWidth = totalSize.width;
                            totalHeight =  totalSize.height;
                        }

                       // Booleans are stored as 1 or 0. getImageSeries treats only 1 as true.
                       enabled =   slide.isEnabled() ? 1: 0;
                       linkCount =  slide.getLinkCount();
                       resolution = slide.getResolution();
                       maximized = slide.isMaximized() ? 1: 0;
                       minimized = slide.isMinimized() ? 1: 0;

                       // The slide's index in the vector becomes its DisplayOrder. Each save
                       // therefore renumbers slides 0..n-1, and getImageSeries reads them back in
                       // that order.
                       displayOrder = i;
                       // The connection is closed before each insert so it can be reused for the
                       // next statement.
                       cxn.close();
                       cxn.setQuery("INSERT INTO " + IG_TABLE_IMAGE_SERIES_SLIDES +
                                                    " (ImageSeriesID, ObjectID, ImageID, DisplayOrder,"
                                                    + " Resolution, XPosition, YPosition, Width, Height,"
                                                    + " TotalWidth, TotalHeight, ViewLeft, ViewTop,"
                                                    + " Enabled, LinkCount, Maximized, Minimized) VALUES ("
                                                    + imageSeriesID  + ", "
                                                    + slide.getObjectID() + ", "
													+ slide.getImageID() + ", "
                                                    + displayOrder + ", "
                                                    + resolution + ", "
                                                    + x + ", "
                                                    + y + ", "
                                                    + w + ", "
                                                    + h + ", "
                                                    + totalWidth + ", "
                                                    + totalHeight + ", "
                                                    + viewLeft + ", "
                                                    + viewTop + ","
                                                    + " " + enabled + ", "
                                                    +  linkCount +", "
                                                    + maximized + ", "
                                                    + minimized + ")");
                        debugOut("Insert query: " + cxn.getQuery());
                        cxn.runUpdateQuery();
                    }
                }
            }
        }
        catch (Exception exq)
        {
            debugOut("Exception in saveImageSeries: " + exq);
            imageSeriesID = 0;
        }

        cxn.close();
        return imageSeriesID;
    }


	/**
	 * Loads the multipage document series containing the image of the supplied key,
	 * together with its levels, level node definitions and pages; for each page the
	 * path of the page in the series hierarchy is added.
	 *
	 * @param		key
	 *				an ObjectKey identifying the image to search for within the MPD
	 * @return		MultipageDocumentSeries corresponding to the MPD, or null if not found
	 */
	public MultipageDocumentSeries getMultipageDocument(ObjectKey key) {
		MultipageDocumentSeries series = null;
		DatabaseConnector dbConnector = getDatabaseConnector();

		try {
			if (key != null) {
				// query the documents database table for the documents containing this image
				SqlQueryGenerator queryGenerator = getQueryGenerator();
				queryGenerator.addTable("IRIMAGETODOCUMENTMAP", null, new String[0]);
				queryGenerator.addTable("ISDOCUMENTS", null, "*");
				queryGenerator.addJoin("IRIMAGETODOCUMENTMAP", "ISDOCUMENTS", new String[] { "DocumentID" }, 0);
				queryGenerator.appendToWhere("IRIMAGETODOCUMENTMAP.ImageID = " + key.getImageID());
				queryGenerator.addOrderBy("ISDOCUMENTS", "DocumentID");

				dbConnector.setQuery(queryGenerator.getQuery());
				debugOut("Get document query:\n" + dbConnector.getQuery());
				dbConnector.runQuery();

				if (dbConnector.more()) {
					// add series and page information
					// initialize the series object
					series = new MultipageDocumentSeries(dbConnector.getFieldByName("DocumentID"), dbConnector.getFieldByName("DocumentName"));

					// get the number of levels and the series link visibility mode
					int levelCount = dbConnector.getIntegerFieldByName("MaxLevelCount");
					int linkVisibilityMode = dbConnector.getIntegerFieldByName("LinkVisibilityMode");
					series.setLinkVisibilityMode(linkVisibilityMode);

					String levelName = "";
					for (int level = 1; level <= levelCount; level++) {
						levelName = dbConnector.getFieldByName("LevelName"+level);
						if (levelName != null)
							series.addLevel(levelName, level);
					}

					// query the document level descriptions table
					queryGenerator = getQueryGenerator();
					queryGenerator.addTable("ISDOCUMENTLEVELDESCRIPTIONS", null, "*");
					queryGenerator.appendToWhere("ISDOCUMENTLEVELDESCRIPTIONS.DocumentID = " + series.getDocumentID());
					dbConnector.setQuery(queryGenerator.getQuery());
					debugOut("Get document levels query:\n" + dbConnector.getQuery());
					dbConnector.runQuery();

					// add the level node definitions
					while (dbConnector.more()) {
						series.addLevelNodeDefinition(dbConnector.getIntegerFieldByName("LevelID"), dbConnector.getIntegerFieldByName("LevelValue"), dbConnector.getFieldByName("LevelTerm"));
						dbConnector.next();
					}

					// query the documents database table for pages
					queryGenerator = getQueryGenerator();
					queryGenerator.addTable("ISDOCUMENTPAGES", null, "*");
					queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, "MediaType");
					queryGenerator.addJoin("ISDOCUMENTPAGES", IG_TABLE_IMAGE_FILES, new String[] { "ImageID" }, 0);
					queryGenerator.appendToWhere("ISDOCUMENTPAGES.DocumentID = " + series.getDocumentID());

					queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + 0);

					// sort by DisplayOrder, then page levels
					queryGenerator.addOrderBy("ISDOCUMENTPAGES", "DisplayOrder");
					for (int level = 1; level <= levelCount; level++)
						queryGenerator.addOrderBy("ISDOCUMENTPAGES", "Level" + level);

					dbConnector.setQuery(queryGenerator.getQuery());
					debugOut("Get document pages query:\n" + dbConnector.getQuery());
					dbConnector.runQuery();

					// for each page, add the corresponding entry and path information
					CollectionKey collectionKey = new CollectionKeyWrapper(key.getInstitutionID(), key.getCollectionID(), key.getVCID());
					MultipageDocumentPage aPage = null;
					int nodeValue = 0;
					int linkCount = 0;
					while (dbConnector.more()) {
						aPage = new MultipageDocumentPage(series, dbConnector.getLongField("ObjectID"), dbConnector.getLongField("ImageID"), dbConnector.getIntegerFieldByName("MediaType"), collectionKey);
						linkCount = 0;
						try {
							linkCount = dbConnector.getIntegerFieldByName("LinkCount");
						} catch (Exception exc) {
							linkCount = 0;
						} // catch
						aPage.setLinkCount(linkCount);

						for (int level = 1; level <= levelCount; level++) {
							nodeValue = dbConnector.getIntegerFieldByName("Level" + level);
							if (nodeValue > 0) {
								aPage.addToPath(level, nodeValue);
							} else {
								break;
							}
						}

						// add the page as an entry in the series
						series.addPage(aPage);

						dbConnector.next();
					}

					series.assembleDocumentHierarchy();
				} else {
					debugOut("Unable to find MPD for imageID: " + key.getImageID());
				} // if
			}
		} catch (Exception exc) {
			debugOut("Exception in getMultipageDocument(), exc:\n" + InsightUtilities.convertStackTraceToString(exc));
		}

		dbConnector.close();

		return series;
	}


	/**
	 * Saves the multipage document series (and its pages) back to the db.
	 * @param mpdSeries		the MultipageDocument series to save
	 * @return				true if the series was saved successfully
	 */
	public boolean saveMultipageDocumentSeries(MultipageDocumentSeries mpdSeries) {
		boolean successfullySaved = false;
		DatabaseConnector connection = getDatabaseConnector();

		try {
			String documentID = mpdSeries.getDocumentID();

			// delete all previous pages
			connection.setQuery("DELETE FROM ISDOCUMENTPAGES WHERE DocumentID = " + documentID);
			debugOut("Delete previous pages:\n" + connection.getQuery());
			connection.runUpdateQuery();

			connection.close();

			Vector pages = mpdSeries.getPages();
			MultipageDocumentPage page = null;
			Vector path = null;
			MultipageDocumentPathEntry pathEntry;
			StringBuffer fieldList;
			StringBuffer valueList;
			SqlQueryGenerator sqlGenUtil;

			debugOut("Document " + mpdSeries.getDocumentName() + " contains " + pages.size() + " page(s).");

			// add the pages back in
			for (int i = 0; i < pages.size(); i++) {
				page = (MultipageDocumentPage)pages.elementAt(i);

				path = page.getPath();

				fieldList = new StringBuffer();
				valueList = new StringBuffer();
				sqlGenUtil = getQueryGeneratorUtil();

				sqlGenUtil.appendFieldAndValue(fieldList, "DocumentID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, documentID);
				sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, ((i + 1) + ""));
				sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, page.getObjectID() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, page.getImageID() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkCount", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, page.getLinkCount() + "");

				path = page.getPath();
				for (int j = 0; (path != null) && (j < path.size()); j++) {
					pathEntry = (MultipageDocumentPathEntry)path.elementAt(j);
					if (pathEntry.getLevelNumber() > -1)
						sqlGenUtil.appendFieldAndValue(fieldList, "Level" + pathEntry.getLevelNumber(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, pathEntry.getNodeValue() + "");
				}

				// insert the page
				connection.setQuery("INSERT INTO ISDOCUMENTPAGES (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")" );
				debugOut("Document page " + (i + 1) + " insert query:\n" + connection.getQuery());
				connection.runUpdateQuery();
			}

			// save the document link visibility mode
			connection.setQuery("UPDATE ISDOCUMENTS SET LinkVisibilityMode = " + mpdSeries.getLinkVisibilityMode() +
			" WHERE " + "ISDOCUMENTS" + ".DocumentID = " + documentID);
			debugOut("Update link visibility mode query:\n" + connection.getQuery());
			connection.runUpdateQuery();

			successfullySaved = true;
		} catch (Exception exc) {
			debugOut("Exception in saveMultipageDocumentSeries():\n" + InsightUtilities.convertStackTraceToString(exc));
			successfullySaved = false;
		}

		connection.close();

		return successfullySaved;
	}


	/**
	 * Searches for the supplied string in the MPD having the supplied ID.
	 * Returns an object containing the objectIDs and imageIDs of the pages
	 * of the document that were found to contain the supplied string.
	 * If it does not contain anything, then nothing was found in the
	 * document that matched the search string.
	 *
	 * @param		documentID	the ID of the MPD
	 * @param		toSearch	the string to search for
	 * @return		an MpdSearchResults holding the found objectIDs and imageIDs
	 */
	public MpdSearchResults searchMultipageDocument(String documentID, String toSearch) {
		debugOut("In searchMultipageDocument(" + documentID + ", " + toSearch + ").");

		MpdSearchResults searchResults = new MpdSearchResults();

		long documentIdValue;
		try {
			documentIdValue = Long.parseLong(documentID.trim());
		} catch (Exception exc) {
			debugOut("Invalid document ID in searchMultipageDocument(): " + documentID);
			return searchResults;
		}

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator sqlGen = getQueryGenerator();

		if (useDistinctKeyword)
			sqlGen.setDistinctKeyword("DISTINCT");

		// perform the search
		sqlGen.addTable("ISDOCUMENTPAGES", new String[] { "ObjectID", "ImageID" });
		sqlGen.addJoin(IG_TABLE_REVERSE_LOOKUP, "ISDOCUMENTPAGES", "ObjectID", 0);
		sqlGen.addJoin(IG_TABLE_REVERSE_LOOKUP, IG_TABLE_KEYWORDS, "ValueID", 0);

		sqlGen.appendToWhere("ISDOCUMENTPAGES.DocumentID = " + documentIdValue);
		sqlGen.appendToWhere(createEquivalenceRelationshipClause(IG_TABLE_KEYWORDS + ".ValueText", 1, 2, escapeSpecialCharacters(toSearch), false));

		dbConnector.setQuery(sqlGen.getQuery());
		debugOut("Mpd search query:\n" + dbConnector.getQuery());
		dbConnector.runQuery();

		// collect the object and image ids
		try {
			while (dbConnector.more()) {
				searchResults.addResult(dbConnector.getFieldByName("ObjectID"), dbConnector.getFieldByName("ImageID"));
				dbConnector.next();
			} // while
		} catch (Exception exc) {
			debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(exc));
		} // catch

		dbConnector.close();
		return searchResults;
	}


	/**
	 * Finds and returns the number of unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only counts records for images in the supplied groupID.
	 *
	 * @param fieldName			the name of the field to count the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be counted
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @return					an <code>int</code> representing the number of unique
	 *							records in the underlying database for the supplied
	 *							parameters
	 */
	protected int getUniqueListCount(String fieldName, int groupID, int relationship, String searchText) {
		return getUniqueListCount(fieldName, groupID, relationship, searchText, null);
	}


	/**
	 * Finds and returns the number of unique String values for the supplied field.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only counts records for images in the supplied groupID.
	 *
	 * @param field				the field name or <code>LinkFieldMapping</code> to count
	 *							the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be counted
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param linkCodes			a <code>Vector</code> of the link codes that will be used
	 *							to refine the search
	 * @return					an <code>int</code> representing the number of unique
	 *							records in the underlying database for the supplied
	 *							parameters
	 */
	protected int getUniqueListCount(Object field, int groupID, int relationship, String searchText, Vector linkCodes) {
		DatabaseConnector connector = getDatabaseConnector();
		int count = 0;

		try {
			connector.setQuery(SqlQueryGenerator.getCountQuery(getUniqueListQuery(field, groupID, relationship, searchText, linkCodes), "ResultCount", true, useDistinctInCount));

			debugOut("Unique list count query:\n" + connector.getQuery());
			connector.runQuery();

			if (connector.more()) {
				count = connector.getIntegerField("ResultCount");
			}
		} catch (Exception exc) {
			debugOut("Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace(exc));
		}

		connector.close();

		return count;
	}


	/**
	 * Returns a SQL query to get the unique list of elements from the supplied field name.
	 *
	 * @param fieldName			the name of the field to get the list from
	 * @param groupID			the id of the group
	 * @param relationship		the relationship to search by (equals, contains, etc...)
	 * @param searchText		the text to search for
	 * @return					a <code>String</code> holding the SQL query
	 */
	protected String getUniqueListQuery(String fieldName, int groupID, int relationship, String searchText) {
		return getUniqueListQuery(fieldName, groupID, relationship, searchText, null);
	}


	/**
	 * Returns a SQL query to get the unique list of elements from the supplied field.
	 *
	 * @param field				the field name or <code>LinkFieldMapping</code> to get the list from
	 * @param groupID			the id of the group
	 * @param relationship		the relationship to search by (equals, contains, etc...)
	 * @param searchText		the text to search for
	 * @param linkCodes			a <code>Vector</code> holding the link codes to be used for
	 *							the query of a <code>LinkFieldMapping</code>
	 * @return					a <code>String</code> holding the SQL query
	 */
	protected String getUniqueListQuery(Object field, int groupID, int relationship, String searchText, Vector linkCodes) {
		SqlQueryGenerator query = getQueryGenerator();

		if (field instanceof LinkFieldMapping) {
			// get all the elements in the supplied link code
			FieldMapping fm = (LinkFieldMapping)field;

			String where = "GroupID = " + groupID;

			String linkCodesClause = createLinkCodeClause(linkCodes);
			if (linkCodesClause.length() > 0) {
				where += " AND " + linkCodesClause;
			}

			String equivalenceClause = createEquivalenceRelationshipClause(fm.fieldName, 1, relationship, escapeSpecialCharacters(searchText), false);
			if (equivalenceClause.length() > 0) {
				where += " AND " + equivalenceClause;
			}

			if (useDistinctKeyword)
				query.setDistinctKeyword("DISTINCT");

			query.addTable("IRLINKREPOSITORY", new String[] { fm.fieldName });
			query.addJoin("IRLINKREPOSITORY", IG_TABLE_GROUP_IMAGE_MAP, "ImageID", 0);
			query.appendToWhere(where);
		} else {
			String fieldName = (String)field;
			if (useDistinctKeyword)
				query.setDistinctKeyword("DISTINCT");

			query.addTable(IG_TABLE_OBJECTS, null, fieldName);
			query.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, new String[0]);
			query.addJoin(IG_TABLE_OBJECTS, IG_TABLE_OBJECT_IMAGE_MAP, new String[] { "ObjectID" }, 0);
			query.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_GROUP_IMAGE_MAP, new String[] { "ImageID" }, 0);
			query.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID));

			if (relationship != FieldCriterion.NO_RELATIONSHIP && searchText != null) {
				String convertedFieldName = IG_TABLE_OBJECTS + "." + fieldName;

				if (useLowerCaseCommand)
					convertedFieldName = "LOWER(" + convertedFieldName + ")";

				boolean useLowerOnSearchValue = false;
				String searchValue = escapeSpecialCharacters(searchText);
				if (useLowerCaseCommand) {
					if (searchValue == null) {
						searchValue = "LOWER('" + searchValue + "')";
					}else if (useLowerCaseCommandOnSearchValue) {
						useLowerOnSearchValue = true;
					} else {
						searchValue = searchValue.toLowerCase();
					}
				}

				query.appendToWhere(createEquivalenceRelationshipClause(convertedFieldName, 1, relationship, searchValue, useLowerOnSearchValue));
			}

			query.addOrderBy(IG_TABLE_OBJECTS, fieldName);
		}

		return query.getQuery();
	}


	/**
	 * Finds and returns all unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 * No filters are used to restrict the returned elements.
	 *
	 * @param fieldName			the name of the field to get the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	@Override
	public CriterionValue[] getUniqueList(String fieldName, int groupID) {
		return getUniqueList(fieldName, groupID, 0, null, -1, null);
	}


	/**
	 * Finds and returns all unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 * This method will not cache the results.
	 *
	 * @param fieldName			the name of the field to get the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param linkCodes			a Vector of link codes (Strings)
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	@Override
	public CriterionValue[] getUniqueList(String fieldName, int groupID, int relationship, String searchText, int threshold, Vector linkCodes) {
		return getUniqueList(fieldName, groupID, relationship, searchText, threshold, false, linkCodes);
	}


	/**
	 * Finds and returns all unique String values for the supplied field name.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 *
	 * @param fieldName			the name of the field to get the values of
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param keepInCache		not used by this method
	 * @param linkCodes			a Vector of link codes (Strings), not used by this method
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters, or null if the threshold was exceeded
	 */
	@Override
	public CriterionValue[] getUniqueList(String fieldName, int groupID, int relationship, String searchText, int threshold, boolean keepInCache, Vector linkCodes) {
		String underscoredFieldName = fieldName.replace(' ', '_');

		// results are added to this vector
		Vector recordsVector = new Vector();
		boolean thresholdViolated = false;

		DatabaseConnector databaseConnector = null;
		// query the database and put the results in the recordsVector
		debugOut("in getUniqueList() with fieldName (underscored) = " + underscoredFieldName);

		databaseConnector = getDatabaseConnector();
		try {
			// check to see if threshold is violated
			if (threshold > -1) {
				if (useSqlCountForThreshold) {
					int resultCount = getUniqueListCount(fieldName, groupID, relationship, searchText);

					if (resultCount > threshold)
						thresholdViolated = true;
				}
			}

			if (!thresholdViolated) {
				// issue the query
				databaseConnector.setQuery(getUniqueListQuery(fieldName, groupID, relationship, searchText));

				debugOut("getUniqueList query is:\n" + databaseConnector.getQuery());
				databaseConnector.runQuery();

				// make sure the query returned a result set
				if (databaseConnector.more()) {
					int recordCount = 0;

					CriterionValue value = null;
					while (databaseConnector.more()) {
						value = new StringCriterionValue(databaseConnector.getFieldByName(underscoredFieldName));
						if (value != null && !value.isEmpty()) {
							if (!recordsVector.contains(value)) {
								// add the value to the array we will send back
								recordsVector.addElement(value);
								recordCount++;
							}
						}
						databaseConnector.next();
					}
					debugOut(recordCount + " elements found.");
				}
			}
		} catch (Exception exc) {
			debugOut("Exception in getUniqueList(): " + exc);
		}

		// disconnect from the database
		databaseConnector.close();

		// we made it this far without threshold violation; see if we violated it at the end
		if (!thresholdViolated && threshold > -1 && recordsVector.size() > threshold) {
			thresholdViolated = true;
		}

		// create the array to send back to the calling method
		CriterionValue[] toReturn = null;
		if (!thresholdViolated) {
			toReturn = new CriterionValue[recordsVector.size()];
			recordsVector.copyInto(toReturn);
		}

		return toReturn;
	}


	/**
	 * Finds and returns all unique String values for the supplied FieldMapping.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 *
	 * @param fm				the FieldMapping for the query
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID, int relationship, String searchText, int threshold) {
		return getUniqueList(fm, groupID, relationship, searchText, threshold, null);
	}


	/**
	 * Finds and returns all unique String values for the supplied FieldMapping.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 * This method will not cache the results.
	 *
	 * @param fm				the FieldMapping for the query
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param linkCodes			a Vector of link codes (Strings) that will be added to the db query
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters
	 */
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID, int relationship, String searchText, int threshold, Vector linkCodes) {
		return getUniqueList(fm, groupID, relationship, searchText, threshold, false, linkCodes);
	}


	/**
	 * Finds and returns all unique String values for the supplied FieldMapping.
	 * The field name and text are embedded in the SQL query that is executed.
	 * Only returns records for images in the supplied groupID.
	 *
	 * @param fm				the FieldMapping for the query
	 * @param groupID			a <code>int</code> specifying the id of the Group whose
	 *							values will be returned
	 * @param relationship		the relationship to search on
	 * @param searchText		the text to search for
	 * @param threshold			an int value of the threshold maximum that should be
	 *							reached before not returning any results
	 * @param keepInCache		not used by this method
	 * @param linkCodes			a Vector of link codes (Strings) that will be added to the db query
	 * @return					an array of <code>CriterionValue</code> objects representing
	 *							the unique records in the underlying database for the supplied
	 *							parameters, or null if the threshold was exceeded
	 */
	public CriterionValue[] getUniqueList(FieldMapping fm, int groupID, int relationship, String searchText, int threshold, boolean keepInCache, Vector linkCodes) {
		// results are added to this vector
		Vector totalResults = new Vector();

		Vector fields = fm.getFinalFields();
		Field f = null;
		CriterionValue[] results = null;
		boolean thresholdViolated = false;

		if (fm instanceof LinkFieldMapping) {
			if (threshold > -1) {
				if (useSqlCountForThreshold) {
					int resultCount = getUniqueListCount(fm, groupID, relationship, searchText, linkCodes);

					if (resultCount > threshold)
						thresholdViolated = true;
				}
			}

			if (!thresholdViolated) {
				DatabaseConnector dbConnector = getDatabaseConnector();

				// we have a LinkFieldMapping and so only need to get one field's results
				dbConnector.setQuery(getUniqueListQuery(fm, groupID, relationship, searchText, linkCodes));
				debugOut("Unique Link List Query:\n" + dbConnector.getQuery());
				dbConnector.runQuery();

				CriterionValue value = null;
				Map dupeValueChecker = new TreeMap();
				while (dbConnector.more()) {
					try {
						String fieldValue = dbConnector.getFieldByName(fm.fieldName);
						if (!dupeValueChecker.containsKey(fieldValue)) {
							dupeValueChecker.put(fieldValue, fieldValue);
							value = new StringCriterionValue(fieldValue);
							if (value != null && !value.isEmpty()) {
								totalResults.addElement(value);
							} // if
						}  // if
					} catch (Exception exc) {
						debugOut("Caught exception while retrieving results in getUniqueList():\n" + InsightUtilities.convertStackTraceToString(exc));
					}
					dbConnector.next();
				}

				debugOut(totalResults.size() + " elements found.");

				dbConnector.close();
			}
		} else {
			// grab Fields from the FieldMapping
			if (fields != null) {
				for (int i = 0; i < fields.size(); i++) {
					f = (Field)fields.elementAt(i);
					if (f != null) {
						// get the list with this field
						results = getUniqueList(f.fieldName, groupID, relationship, searchText, threshold, null);

						if (results == null) {
							// set the threshold violated flag
							thresholdViolated = true;
							break;
						} else {
							// add these results to the totalResults vector
							for (int j = 0; j < results.length; j++) {
								totalResults.addElement(results[j]);
							}
						}
					}
				}
			}
		}

		// see if we met the threshold as we finished
		if (!thresholdViolated && (threshold > -1) && (totalResults.size() > threshold)) {
			thresholdViolated = true;
		}

		CriterionValue[] toReturn = null;
		if (!thresholdViolated) {
			// create the array to send back to the calling method
			toReturn = new CriterionValue[totalResults.size()];
			totalResults.copyInto(toReturn);
		}

		// return the results we got
		return toReturn;
	}


	/**
	 * Returns the unique non-empty values of the Artist field in the Objects table
	 * for the current groupID, or null if no group is set.
	 *
	 * @return		a CriterionValue[] of the unique Artist values of the database
	 *				table Objects
	 */
	public CriterionValue[] getArtistList() {
		if (groupID != 0)
			return getUniqueList("Artist", groupID);
		else
			return null;
	}


	/**
	 * Returns the unique non-empty values of the Category field in the Objects table
	 * for the current groupID.
	 *
	 * @return		a CriterionValue[] of the unique Category values of the database
	 *				table Objects
	 */
	public CriterionValue[] getCategoryList() {
		return getUniqueList("Category", groupID);
	}


	/**
	 * Returns a string containing any information for the given artist.
	 *
	 * @return		the artist story
	 */
	@Override
	public String getArtistInformation(String artistName) {
		debugOut("in getArtistInformation() for " + artistName);

		String story = null;
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();

		try {
			queryGenerator.addTable(IG_TABLE_ARTIST_STORY, null, "Story");
			queryGenerator.addTable(IG_TABLE_OBJECTS, null, new String[0]);
			queryGenerator.addJoin(IG_TABLE_ARTIST_STORY, IG_TABLE_OBJECTS, new String[] { "ArtistID" }, 0);
			queryGenerator.appendToWhere(IG_TABLE_OBJECTS + ".Artist = " + prepStringForQuery(artistName));

			databaseConnector.setQuery(queryGenerator.getQuery());
			databaseConnector.runQuery();

			if (databaseConnector.more()) {
				story = databaseConnector.getFieldByName("Story");
			}
		} catch (Exception exc) {
			debugOut("Exception in getArtistInformation(): " + exc);
		}

		databaseConnector.close();

		if (story == null) {
			return "No information available for " + artistName + ".";
		} else {
			return story;
		}
	}



    /**
     *		Return the artist's information with each paragraph wrapped in a <p> element.
     *
     *@param  artistName   The artist's name.
     *@return              The artist's information as HTML paragraphs.
     */
    public String getArtistInformationWrap (String artistName)
    {
        // StringTokenizer throws on a null string, so getArtistInformation must return non-null
        // text here.
        String artistInfo = getArtistInformation(artistName);
        StringBuffer returnedInfo = new StringBuffer();

        // Any run of newline, form-feed or carriage-return characters counts as one separator and
        // empty tokens are skipped, so "a\r\n\r\nb" gives "<p>a</p><p>b</p>" with no empty
        // paragraphs.
        StringTokenizer st = new StringTokenizer(artistInfo, "\n\f\r");
        while(st.hasMoreTokens())
        {
            returnedInfo.append("<p>" + CoreUtilities.attValueEncode(st.nextToken()) + "</p>");
        } // end while

        return returnedInfo.toString();
    }

 // end getArtistInformationWrap method


    /*
     * Vocabulary list stuff.
     */

    /**
     * 	Returns values for a single field from the Vocabulary table.
     * 	@param tableName the table name for the field from which the value is coming (i.e. VisualCollections table)
     * 	@param fieldName the field name for the field from which the value is coming (i.e. VCID)
     * 	@return a list of values for the field asked for
     */
    public Vector getVocabulary(String tableName, String fieldName)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();
        getQueryGenerator();
        Vector resultsVector    = new Vector();

        // Failures are only logged, so callers get an empty or partly filled Vector rather than an
        // exception.
        try
        {
            String vocabQuery = "SELECT VocabValue FROM "
                                   + IG_TABLE_VOCABULARY
                                   + " WHERE ((FieldName = " + prepStringForQuery(fieldName) + ") AND (TableName = " + prepStringForQuery(tableName) + "))"
                                   + " ORDER BY VocabValue";

            databaseConnector.setQuery(vocabQuery);
            debugOut(IG_TABLE_VOCABULARY + " query is\n" + databaseConnector.getQuery() );
            databaseConnector.runQuery();

            while (databaseConnector.more())
            {
                resultsVector.addElement(databaseConnector.getFieldByName("VocabValue"));
                databaseConnector.next();
            } // end while more entries
        }
        catch (Exception exc)
        {
            debugOut("Exception in getVocabulary(): " + exc);
        }
        databaseConnector.close();

        // Values come back sorted by VocabValue.
        return resultsVector;
    }

 // end getVocabulary method


    /**
     * 	Adds a vocabulary list item
     */
    public void addVocabulary(String tableName, String fieldName, String value)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            databaseConnector.setQuery("INSERT INTO "
                    + IG_TABLE_VOCABULARY
                    + " (TableName, FieldName, VocabValue)"
                    + " VALUES ("
                    + prepStringForQuery(tableName) + ", "
                    + prepStringForQuery(fieldName) + ", "
                    + prepStringForQuery(value)
                    + ");");

            debugOut("Adding vocabulary with the following query:\n" + databaseConnector.getQuery());
            // A failed insert is only logged, so the caller cannot tell it from success.
            databaseConnector.runUpdateQuery();
        }
        catch (Exception exc)
        {
            debugOut("Exception in addVocabulary(): " + exc);
        }
        databaseConnector.close();
    }

 // end addVocabulary method


    /**
     * 	Removes a vocabulary list item
     */
    public void removeVocabulary(String tableName, String fieldName, String value)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            databaseConnector.setQuery("DELETE FROM "
                                       + IG_TABLE_VOCABULARY
                                       + " WHERE ((FieldName = " + prepStringForQuery(fieldName) + ")"
                                       + " AND (TableName = " + prepStringForQuery(tableName) + ")"
                                       + " AND (VocabValue = " + prepStringForQuery(value) + "));");

            debugOut("Removing vocabulary with the following query:\n" + databaseConnector.getQuery());
            // Deletes every row whose table, field and value all match, so duplicate entries go
            // together.
            databaseConnector.runUpdateQuery();
        }
        catch (Exception exc)
        {
            debugOut("Exception in removeVocabulary(): " + exc);
        }
        databaseConnector.close();
    }

 // end removeVocabulary method



    /**
     * Queries the IRCOLLECTIONCONFIGURATIONINFO table for the UniqueCollectionID
     * matching the collection, institution and VCID of the given key.
     *
     * @return a Integer which represents the UniqueCollectionID or null if
     *  no entry is found
     */
    public Integer getUniqueCollectionID (CollectionKey key)
    {
        DatabaseConnector connector = getDatabaseConnector();
        SqlQueryGenerator query 	= getQueryGenerator();

        Integer uniqueCollectionID = null;

        try
        {
            String cID	= key.getCollectionID();
            String iID	= key.getInstitutionID();
            String vcID	= key.getVCID();

            query.addTable(
                "IRCOLLECTIONCONFIGURATIONINFO",
                null,
                "UniqueCollectionID"
            ); // end of call to query.addTable(...)

            query.appendToWhere(
                "CollectionID = " + prepStringForQuery(cID) + " AND " +
                "InstitutionID = " + prepStringForQuery(iID) + " AND "  +
                "VCID = " + prepStringForQuery(vcID)
            ); // end of call to query.appendToWhere(...)

            connector.setQuery(query.getQuery());
            connector.runQuery();

            // If several rows match, the loop keeps overwriting the result, so the last row's ID
            // is returned.
            while(connector.more())
            {
                uniqueCollectionID = new Integer(connector.getIntegerFieldByName("UniqueCollectionID"));
                connector.next();
            } // end of more entries
        }
        catch(Exception exc)
        {
            debugOut("Exception in getUniqueCollectionID():\n" + InsightUtilities.getStackTrace(exc));
        }
        finally
        {
            // The connector is always closed, even when building the query throws.
            if(connector != null)
                connector.close();
        } // end of finally

        // Null means no row matched or the query failed; the two cases are not told apart.
        return uniqueCollectionID;
    }

 // end of getUniqueCollectionID(...)




    /**
     * 	Determines the collection language from the CollectionConfigurationInfo
     *  table and returns a Locale based on that information.  If none is found
     *  a default is created based on the JVM.
     *
     *	@return a Locale based on the collection's defined language or
     *	 a default if none is found.
     */
    public Locale getCollectionLanguage()
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator 	= getQueryGenerator();
        Locale theLocale					= null;

        try
        {
            debugOut("in getCollectionLanguage().");

            queryGenerator.addTable(	IG_TABLE_COLLECTION_INFO,
                null,
                new String[] { "LanguageCode", "CountryCode" });

            databaseConnector.setQuery(queryGenerator.getQuery());
            debugOut("Get collection language query:\n" + databaseConnector.getQuery());

            databaseConnector.runQuery();

            // Only the first row is read; the query has no WHERE clause or ordering, so any
            // further rows are ignored.
            if (databaseConnector.more())
            {
                theLocale =
                    new Locale(databaseConnector.getFieldByName("LanguageCode"),
                        databaseConnector.getFieldByName("CountryCode"));
                collectionLocale = theLocale;
            }
            else
            {
                // user.region is preferred over user.country; with neither set, the country is
                // "US" and the language falls back to "en".
                String countryCode = (System.getProperty("user.region") != null) ?
                                            System.getProperty("user.region") :
                                            System.getProperty("user.country", "US");
                theLocale =
                    new Locale(System.getProperty("user.language", "en"), countryCode);
                collectionLocale = theLocale;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getCollectionLanguage(): " + exc);
            // On an exception the same JVM-based fallback as the empty-result case is used, so
            // this method never returns null.
            String countryCode = (System.getProperty("user.region") != null) ?
                                            System.getProperty("user.region") :
                                            System.getProperty("user.country", "US");
            theLocale =
                new Locale(System.getProperty("user.language", "en"), countryCode);
            collectionLocale = theLocale;
        }
        debugOut("Collection Server Locale is:  " + theLocale);
        databaseConnector.close();

        return theLocale;
    }

 // end of method getCollectionLanguage()




    /**
     *  Return a URL for the given standard type, or null if there is no
     *  url for the standard type.
     *
     *	@param	standardName	The name of the standard to retrieve a
     *							url for.
     *	@return	The URL for the standard or null if there is none
     *			for this type of standard.
     */
    public String getStandardDescription(String standardName)
    {
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator 	= getQueryGenerator();
        // With no matching row the result stays the empty string; only an exception produces null.
        String toReturn						= new String();

        try
        {
            debugOut("in getStandardDescription().");

            queryGenerator.addTable(	"SLSTANDARDSLOOKUP",
                null,
                "StandardDescriptionURL");

            queryGenerator.appendToWhere(
                "StandardName = " + prepStringForQuery(standardName)
            ); // end of append to where

            databaseConnector.setQuery(queryGenerator.getQuery());
            debugOut("getStandardDescription query is:\n" + databaseConnector.getQuery());

            databaseConnector.runQuery();
            if(databaseConnector.more())
                toReturn = databaseConnector.getFieldByName("StandardDescriptionURL");
        }
        catch (Exception exc)
        {
            debugOut("Exception in getStandardDescription(): " + exc);
            toReturn = null;
        }

        databaseConnector.close();
        return toReturn;
    }

 // end of method getStandardDescription(String)


    /*
     *	ImageGroups interface
     *
     */

    /**
     *  Returns a List of GroupInformation objects for the virtual collections
     *
     *	@return 	A List of GroupInformation objects representing the virtual
     *				collection groups in the collection which are returned.
     */
    public List getVirtualCollectionList(Integer uniqueCollectionID)
    {
        List groups = new Vector(0);
        GroupInformation gi = null;
        String strGroupName = null;
        DatabaseConnector connector = getDatabaseConnector();
        String vcID = null;

        try
        {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(
                IG_TABLE_GROUPS,
                null,
                new String[] {
                    "GroupID",
                    "Name",
                    "VCID"
                } // end of string array
            ); // end of call to query.addTable(...)

            // Type 1 groups are the ones getCollectionList also reads; this list keeps only those
            // whose VCID is not "NA".
            query.appendToWhere( "GroupType = " + 1 );

            // A null ID leaves the query unfiltered by collection.
            if(uniqueCollectionID != null)
                query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

            query.addOrderBy(IG_TABLE_GROUPS, "Name");

            connector.setQuery(query.getQuery());

            connector.runQuery();

            if(connector.more())
            {
                while (connector.more())
                {
                    strGroupName = connector.getStringField("Name");
                    vcID = connector.getStringField("VCID");

                    // Must have a name and not be a default collection (VCID "NA")
                    if(strGroupName != null && !vcID.equals("NA"))
                    {
                        gi = new GroupInformation();
                        gi.setGroupName(strGroupName);
                        gi.setGroupID(connector.getIntegerField("GroupID"));
                        gi.setVcID(vcID);
                        groups.add(gi);
                    } // end if group has a name

                    connector.next();
                } // end while more groups
            } // end if there are extant groups
        }
        catch (Exception e)
        {
            debugOut("Exception in getAbstractGroupList():\n" +
                     InsightUtilities.getStackTrace(e));
        } // end of try-catch

        // On an exception, groups read before the failure are still returned.
        connector.close();
        return groups;
    }

 // end of getVirtualCollectionList()



    /**
    *  Returns a List of GroupInformation objects for the collections that can be searched.
    *
    *	@return 	A List of GroupInformation objects representing the groups
    *				in the collection which are returned.
    */
    public List getGroupList(Integer uniqueCollectionID, String vcID)
    {
        // Type 2 groups within the given VCID.
        return getAbstractGroupList(2, vcID, uniqueCollectionID);
    }

 // end of getGroupList()



    /**
     *  Returns a List of GroupInformation objects for the installed
     *  collections.
     *
     *	@return 	A List of GroupInformation objects representing the
     *				collections in this installation.
     */
    public List getCollectionList()
    {
        // Type 1 groups with VCID "NA"; the null ID leaves out the UniqueCollectionID filter.
        return getAbstractGroupList(1, "NA", null);
    }

 // end of getCollectionList()



    /**
     *  The real work of getting various types of group lists.
     *
     *	@param 	type		An int representing the
     *							type of groups to be returned
     *	@return	A List of Group Information objects of the appropriate type.
     */
    protected List getAbstractGroupList(int type, String vcID, Integer uniqueCollectionID)
    {
        List groups 		= new Vector(0);
        DatabaseConnector connector = getDatabaseConnector();
        String strGroupName = null;
        GroupInformation gi = null;

        try
        {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable(
                IG_TABLE_GROUPS,
                null,
                new String[] { "GroupID", "Name" } // end of string array
            ); // end of call to query.addTable(...)

            query.appendToWhere("GroupType = " + type);
            // The VCID filter is always applied, so a null or empty vcID only matches rows stored
            // with that value.
            query.appendToWhere("VCID = "  + prepStringForQuery(vcID));

            if(uniqueCollectionID != null)
                query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

            query.addOrderBy(IG_TABLE_GROUPS, "Name");

            connector.setQuery(query.getQuery());
            connector.runQuery();

            if(connector.more())
            {
                // if there are extant groups for the current VC do this stuff
                while (connector.more())
                {
                    strGroupName  = connector.getStringField("Name");

                    // Rows with a null Name are skipped but still advanced past.
                    if(strGroupName != null)
                    {
                        gi = new GroupInformation();
                        gi.setGroupName(strGroupName);
                        gi.setGroupID(connector.getIntegerField("GroupID"));
                        groups.add(gi);

                    } // end if group has a name

                    connector.next();
                } // end while more groups
            } // end if there are extant groups
        }
        catch (Exception e)
        {
            debugOut( "Exception in getAbstractGroupList():\n" +
                      InsightUtilities.getStackTrace(e));
        } // end of try-catch

        // On an exception, groups gathered before the failure are still returned.
        connector.close();
        return groups;
    }

 // end of getAbstractGroupList()



    /**
     *  Initializes creation of a new group.
     *
     *	@return	An int which is -1 if success, or a negative error code if failed:
     *    				-1 Image group created successfully
     *    				-4 Unable to create new group
     *    				-6 Can't create a new group before closing a previous one
     */
    public int newGroup(Integer uniqueCollectionID, String vcID)
    {
        // Success is reported as -1, not as the new ID; the caller reads the ID from the groupID
        // field.
        int newID = 0;
        // Every group created here has type 3.
        int groupTypeToCreate = TEMPORARY_GROUP;
        debugOut("creating new group");
        if (imageGroupOpen == GROUP_CLOSED)
        {
            // get a new group id
            newID = getNextGroupId();
            debugOut( "new group ID = " + newID );
            // getNextGroupId must return a positive ID; 0 or less gives -4 and leaves the
            // connector state unchanged.
            if (newID > 0)
            {
                String timeStamp = new SimpleDate().get();
                // The placeholder name embeds the new ID, so two temporary groups never share a
                // name. Both timestamps get the same value.
                quickUpdate(
                    "INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, Name, GroupType, VCID, " +
                    "UniqueCollectionID, CreatedTimestamp, LastModifiedTimestamp) VALUES (" +
                    newID + ", " +
                    "'temp3599 new temporary " + newID + "', " +
                    groupTypeToCreate + ", " +
                    prepStringForQuery(vcID) + ", " +
                    uniqueCollectionID + ", " +
                    "'" + timeStamp + "', " +
                    "'" + timeStamp + "')"
                ); // end of call to quickUpdate(...)

                // These fields are set only after the insert has been issued, and they make this
                // the one open group until it is closed.
                readOnly = false;
                groupType = groupTypeToCreate;
                imageGroupOpen = GROUP_OPEN;
                groupID = newID;

                return -1;
            } // end if valid group id is returned
            else
            {
                // unable to get group id
                return -4;
            } // end else unable to get group id
        } // end if there is no active image group
        else
        {
            // active image group already in progress
            return -6;
        } // end else there is already an active image group
    }

 // end newGroup()



    /**
     *  Initializes creation of a new group from an old group.
     *
     *	@param oldGroupID The group id of the old group which
     *				   the new group will be based on.
     *	@return	An int which is -1 if success, or a negative error code if failed:
     *    				-1 Image group created successfully
     *    				-4 Unable to create new group
     *    				-6 Can't create a new group before closing a previous one
     */
    protected int newGroup(Integer uniqueCollectionID, int oldGroupID, String vcID)
    {
        int newID = 0;
        // baseGroupID is assigned before the open-group check, so it changes even when -6 is
        // returned.
        baseGroupID = oldGroupID;
        int groupTypeToCreate = TEMPORARY_GROUP;
        debugOut( "creating new group from existing group " + oldGroupID + ", VCID: " + vcID);

        if (imageGroupOpen == GROUP_CLOSED)
        {
            // get a new group id
            newID = getNextGroupId();
            debugOut( "new group ID = " + newID );

            // Same positive-ID rule as newGroup(Integer, String): 0 or less gives -4.
            if (newID > 0)
            {
                String timeStamp = new SimpleDate().get();
                // Base holds the old group's ID as a quoted string value.
                quickUpdate(
                    "INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, " +
                    "Name, GroupType, Base, VCID, UniqueCollectionID, " +
                    "CreatedTimestamp, LastModifiedTimestamp) VALUES (" +
                    newID + ", " +
                    "'temp3599 open temporary " + newID + "', " +
                    groupTypeToCreate + ", " +
                    prepStringForQuery(baseGroupID + "") + ", " +
                    prepStringForQuery(vcID) + ", " +
                    uniqueCollectionID + ", " +
                    "'" + timeStamp + "', " +
                    "'" + timeStamp + "')"
                );

                readOnly = false;
                groupType = groupTypeToCreate;
                imageGroupOpen = GROUP_OPEN;
                groupID = newID;

                return -1;
            }
            else
            {
                // unable to get group id
                return -4;
            }
        }
        // active image group already in progress
        return -6;
    }

 // end newGroup(int)



    /**
     *  Adds an image ID to the given image group.
     *
     *	@param imageID  The imageID to be added to the group.
     *  @return	An boolean which is true if the image was added.
     */
    public boolean addImage(int groupAddingTo, long imageID)
    {
        // Adds a plain row: not multiview, not multipage, order 0.
        return addImage(groupAddingTo, imageID, false, false, 0);
    }

 // end addImage(int, long)



    /**
     *  Adds an image ID to the given image group.
     *
     *	@param imageID  The imageID to be added to the group.
     *	@param hasMultiview The image has multiview images
     *  @return	An boolean which is true if the image was added.
     */
    public boolean addImage(int groupAddingTo, long imageID, boolean hasMultiview, boolean hasMultipage, int absoluteOrder)
    {
        boolean success = false;

        debugOut("Add image to specific group: " + imageID + " to group " +
                 groupAddingTo + ", hasMultiview: " + hasMultiview);

        DatabaseConnector addDatabaseConnector = getDatabaseConnector();

        try
        {
            // A row counts as already present only when GroupID, ImageID, MviSeries and MpdSeries
            // all match, so one image can sit in a group once per flag combination.
            addDatabaseConnector.
                setQuery("SELECT ImageID FROM " +
                         IG_TABLE_GROUP_IMAGE_MAP +
                         " WHERE ((GroupID = " + groupAddingTo + ") " +
                         "AND (ImageID = " + imageID + ") " +
                         "AND (MviSeries = " + (hasMultiview ? 1 : 0) + ")" +
                         " AND (MpdSeries = " + (hasMultipage ? 1 : 0) + "))");

            addDatabaseConnector.runQuery();

            // An existing row makes the result false and nothing is inserted.
            if ((addDatabaseConnector.more()))
            {
                success = false;
            }
            else
            {
                // ObjectID is always stored as 0 and AbsoluteOrder is left to the table; the
                // absoluteOrder argument is not written here.
                quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP +
                            " (GroupID, ImageID, MviSeries, MpdSeries, ObjectID)" +
                            " VALUES (" + groupAddingTo + ", " + imageID + 
                            ", " + (hasMultiview ? 1 : 0) +
                            ", " + (hasMultipage ? 1 : 0) + ", 0)");

                success = true;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in addImage(): " + exc);
            success = false;
        }
        addDatabaseConnector.close();

        return success;
    }

 // end addImage(int, long, boolean)



    /**
     * Updates the absolute ordering of images in a group
     * @param groupAddingTo the group to update
     * @param isAbsoluteOrdering true if the group in question has absolute ordering turned on
     * @param imagesInGroup a list of images and their absolute order
     * @return true if it succeeded, false if some exception occured
     */
    public boolean reorderImagesInGroup(int groupAddingTo, boolean isAbsoluteOrdering, Vector imagesInGroup)
    {
        boolean success = false;

        // imagesInGroup must be non-null in both branches, since its size is read here, outside
        // the try.
        debugOut("reordering images in group: " + groupAddingTo + " absoluteOrdering: " + isAbsoluteOrdering + " images: " + imagesInGroup.size());

        DatabaseConnector modDatabaseConnector = getDatabaseConnector();

        try
        {
            if(isAbsoluteOrdering == true)
            {
                Vector updateQueryBatch = new Vector(imagesInGroup.size());

                // Update each image's order
                for(int i = 0; i < imagesInGroup.size(); i++)
                {
                    // Each element must be a Long[] of two entries, {imageID, order}; any other
                    // type throws ClassCastException, which ends up returning false.
                    Long imagePair[] = (Long [])imagesInGroup.elementAt(i);
                    Long imageID = imagePair[0];
                    Long imageOrder = imagePair[1];

                    // Every row for this image in the group gets the order, whatever its MviSeries
                    // or MpdSeries.
                    String updateQuery = "UPDATE " + IG_TABLE_GROUP_IMAGE_MAP + " SET AbsoluteOrder = " + imageOrder + " " +
                                         "WHERE ((GroupID = " + groupAddingTo + ") " +
                                         "AND (ImageID = " + imageID + "))";

                    updateQueryBatch.add(updateQuery);
                } // end of loop through imagesInGroup

                // All updates go as one batch, so no per-image statement is issued before the
                // whole list has been built.
                modDatabaseConnector.executeBatch(updateQueryBatch, true);
            }
            else
            {
                // reset all set absolute orders
                quickUpdate("UPDATE " + IG_TABLE_GROUP_IMAGE_MAP + " SET AbsoluteOrder = 0 WHERE GroupID = " + groupAddingTo);
            } // end of else, new absolute ordering is off

            success = true;
        }
        catch (Exception exc)
        {
            debugOut("Exception in reorderImagesInGroup(): " + exc);
            success = false;
        }
        modDatabaseConnector.close();

        return success;
    }

 // end reorderImagesInGroup method



    /**
     * Adds one set of images a group at a time for a list of many such sets
     * @param images a Vector of Vector's containing ImageToProcess objects
     */
    public void addBatchImages(Vector images)
    {
        debugOut("in addBatchImages().");

        // A null or empty list does no database work at all.
        if(images != null && images.size() >= 1)
        {
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                debugOut(images.size() + " images to add.");

                long timer 			= System.currentTimeMillis();
                Vector insertQueryBatch  = new Vector();
                // The groupings are assumed to share one GroupID each, since only the first
                // element's groupID is used for the lookup.
                Vector groupedImages 	= groupImagesToProcess(images);
                Vector grouping			= null;
                ImageToProcess itp		= null;

                for(int i = 0; groupedImages != null && i < groupedImages.size(); i++)
                {
                    grouping = (Vector)groupedImages.elementAt(i);

                    // Null or empty groupings are skipped without touching their items.
                    if(grouping != null && grouping.size() > 0)
                    {
                        // get group id from first element
                        itp = (ImageToProcess)grouping.firstElement();

                        String query = "SELECT * FROM " +
                        IG_TABLE_GROUP_IMAGE_MAP +
                        " WHERE (GroupID = " + itp.groupID + ")";

                        debugOut("Select current group contents query:\n" + query);

                        // check for existing contents that match what we are adding
                        connector.setQuery(query);

                        connector.runQuery();

                        // remove elements in the current grouping with imageIDs that already exist there
                        while(connector.more() && grouping.size() > 0)
                        {
                            long imageID	= connector.getLongField	("ImageID");
                            boolean hasMvi  = connector.getBooleanField	("MviSeries");

                            int j = 0;
                            while(j < grouping.size())
                            {
                                itp = (ImageToProcess)grouping.elementAt(j);

                                // Null entries are dropped as well. A match compares ImageID and
                                // MviSeries only, so MpdSeries plays no part in finding existing
                                // rows.
                                if ((itp == null) ||
                                        ((itp.imageID == imageID) &&
                                         (itp.hasMultiview == hasMvi)))
                                {
                                    // j is not advanced after a removal, because the next element
                                    // moves into index j.
                                    grouping.removeElementAt(j);
                                    if (itp != null)
                                    {
                                        // Items already in the group are marked unsuccessful and
                                        // never inserted.
                                        itp.success = false;
                                    }
                                } // end if there is a match, remove from processing
                                else
                                {
                                    j++;
                                } // end if not a match move to next
                            } // end while elements in current grouping
                            connector.next();
                        } // end while more images in group

                        connector.close();

                        for(int j = 0; grouping != null && j < grouping.size(); j++)
                        {
                            itp = (ImageToProcess)grouping.elementAt(j);
                            StringBuffer fieldList = new StringBuffer();
                            StringBuffer valueList = new StringBuffer();

                            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

                            sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", 		SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, itp.groupID);
                            sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 		SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, itp.imageID);
                            sqlGenUtil.appendFieldAndValue(fieldList, "MviSeries", 		SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (itp.hasMultiview) ? 1 : 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "MpdSeries",      SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (itp.hasMultipage) ? 1 : 0);
                            // Unlike addImage, the batch path stores each item's absoluteOrder.
                            sqlGenUtil.appendFieldAndValue(fieldList, "AbsoluteOrder",  SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, itp.absoluteOrder);
                            sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 		SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);

                            String insertQuery = "INSERT INTO "
                                                 + IG_TABLE_GROUP_IMAGE_MAP
                                                 + " ("
                                                 + fieldList.toString()
                                                 + ")"
                                                 + " VALUES ("
                                                 + valueList.toString()
                                                 + ")";

                            // An identical insert produced earlier in the same call, for example
                            // the same image listed twice, is queued once; both items are still
                            // marked successful.
                            if(!insertQueryBatch.contains(insertQuery))
                            {
                                insertQueryBatch.addElement(insertQuery);
                            } // end if not in queryBatch

                            // success is set when the insert is queued, before the batch runs; a
                            // failure below clears it again.
                            itp.success = true;
                        } // end for elements in this grouping
                    } // end if this grouping has some elements
                } // end for all groupings

                debugOut("Time to assemble batch: " + (System.currentTimeMillis() - timer));
                debugOut("Batch size: " + ((insertQueryBatch != null)? insertQueryBatch.size() : 0));
                timer = System.currentTimeMillis();

                // The batch runs once after all groupings, so the duplicate checks above see only
                // rows that existed before this call.
                if(insertQueryBatch != null && insertQueryBatch.size() > 0)
                    connector.executeBatch(insertQueryBatch,  true);
                else
                    debugOut("No images to insert.");
                debugOut("Time to execute batch: " + (System.currentTimeMillis() - timer));
            }
            catch (Exception exc)
            {
                debugOut( "Exception in addBatchImages():\n" +
                          InsightUtilities.getStackTrace(exc));
                markBatchFailed(images);
            } // end of catch any exceptions
            catch (Error err)
            {
                debugOut( "Error in addBatchImages():\n" +
                          InsightUtilities.getStackTrace(err));
                markBatchFailed(images);
            } // end of catch any errors

            connector.close();
        }
        else
        {
            debugOut("No images to insert.");
        } // end if there are images to populate
    }

 // end addBatchImages

    private void markBatchFailed(Vector images)
    {
        for (int i = 0; i < images.size(); i++)
        {
            if (images.elementAt(i) instanceof ImageToProcess)
                ((ImageToProcess)images.elementAt(i)).success = false;
        }
    }



    /**
     *  Removes an image ID from the current image group.
     *
     *	@param imageID  The imageID to be removed from the group.
     *  @return	An int which is -1 if success, or a negative error code if failed:
     *			 		-1 Image removed successfully
     *			 		-2 Can't remove an image; no image group is open
     */
    public int removeImage(long imageID)
    {
        debugOut("remove image " + imageID);

        // Needs a group opened by newGroup in this connector; readOnly keeps this from running
        // before that.
        if (imageGroupOpen == GROUP_OPEN && !readOnly)
        {
            // The inner call's result is not checked; it always reports -1.
            removeImage(groupID, imageID);
            return -1;
        }
        else
        {
            // no active image group
            return -2;
        }
    }

 // end of removeImage(long)



    /**
     *  Removes an image ID from the given image group.
     *
     *	@param imageID  The imageID to be removed from the group.
     *  @return	Always -1 (image removed).
     */
    public int removeImage(int groupRemovingFrom, long imageID)
    {
        // Only rows with MviSeries 0 are deleted, so multiview rows for the same image stay in the
        // group.
        debugOut("remove from specific group: " + imageID + " to group " + groupRemovingFrom);

        // delete the image from the given group in the group contents table
        quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP +
                    " WHERE ((GroupID = " + groupRemovingFrom + ")" +
                    " AND (ImageID = " + imageID + ") AND (MviSeries = 0))");

        // The delete's outcome is not checked, so -1 is returned whether or not a row existed.
        return -1;
    }

 // end of removeImage(int, long)



    /**
     *	Synchronizes the states of the images in an image series; does nothing here.
     *
     *	@param	seriesID	Series id to look for duplicates.
     *	@param	groupID		Group ID to search in
     */
    protected void synchronizeImageSeries(int seriesID, int groupID)
    {
    }

 // end synchronizeImageSeries method



    /**
     *  Returns information about an group
     *
     *	@param 	theGroupName 	The name of the group to return information on.
     *	@return	The GroupInformation object representing that group.
     */
    public GroupInformation getGroupInformation(
        Integer uniqueCollectionID,
        String theGroupName,
        String vcID,
        int profileID,
        int userCollection)
    {
        GroupInformation results = null;
        // The group is looked up by name within the collection and VCID; the profile and user
        // arguments only affect the per-media checks below.
        int groupID				 = getGroupID(uniqueCollectionID, theGroupName, vcID);
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
            // An ID below 1 means no usable group, and null is returned.
            if(groupID >= 1)
            {
                results = new GroupInformation();

                results.setGroupID(groupID);
                results.setGroupName(theGroupName);
                results.setContainsAudio(	groupContainsMediaType(ImageFile.MEDIA_TYPE_AUDIO,  groupID, profileID, userCollection));
                results.setContainsVideo(	groupContainsMediaType(ImageFile.MEDIA_TYPE_VIDEO,  groupID, profileID, userCollection));
                results.setContainsQtvr(	groupContainsMediaType(ImageFile.MEDIA_TYPE_QTVR,  groupID, profileID, userCollection));
                results.setContainsMisc(	groupContainsMediaType(ImageFile.MEDIA_TYPE_MISC,  groupID, profileID, userCollection));
                results.setContainsBook(	groupContainsMediaType(ImageFile.MEDIA_TYPE_BOOK,  groupID, profileID, userCollection));
                results.setContainsMultiviews( 	groupHasMultiviewImages(groupID, profileID, userCollection));
                results.setContainsMultipages( 	groupHasMultipageDocuments(groupID, profileID, userCollection));
                results.setAbsoluteOrdering(		groupIsAbsoluteOrdered(groupID, profileID, userCollection));
            } // end if valid group obtained
        }
        catch (Exception exc)
        {
            debugOut("Exception in getGroupInformation():\n" +
                     InsightUtilities.getStackTrace(exc));
        } // end of catch any exceptions

        databaseConnector.close();
        // Null is also returned if any check throws after the object was created, because results
        // was already set and the exception is only logged; callers cannot tell this from a
        // missing group.
        return results;
    }


	/**
	* Checks if a group exists given the group name, vcid and uniqueCollectionID
	*
	* Returns true if the group exists, false otherwise.
	*/
	public boolean doesGroupExist(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		// Any positive GroupID counts as existing; the negative codes from getGroupID (-4 no
		// match, -3 exception) and 0 all read as false.
		return (getGroupID(uniqueCollectionID, theGroupName, vcID) > 0);
	}


	@Override
	public int getGroupID(Integer uniqueCollectionID, String theGroupName, String vcID)
	{
		debugOut("Retreiving group ID for " + theGroupName + ", VCID: " + vcID);
		DatabaseConnector groupDatabaseConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator = getQueryGenerator();
		try
		{
			queryGenerator.addTable(IG_TABLE_GROUPS, null, "GroupID");
            // Both strings go through prepStringForQuery; rows with GroupType 3 are never matched.
            queryGenerator.appendToWhere("(Name = "+ prepStringForQuery(theGroupName)+") AND (VCID = "+ prepStringForQuery(vcID)+") AND (UniqueCollectionID = "+uniqueCollectionID +") AND (NOT (GroupType = " + 3 + "))");
			groupDatabaseConnector.setQuery(queryGenerator.getQuery());
			debugOut("Get group ID query:\n" + groupDatabaseConnector.getQuery());
			groupDatabaseConnector.runQuery();
			// Only the first matching row is read.
			if(groupDatabaseConnector.more())
			{
				//Should get only one
				int theGroupID = groupDatabaseConnector.getIntegerFieldByName("GroupID");
				groupDatabaseConnector.close();
				return theGroupID;
			}
			else
			{
				debugOut("No records match.");
				groupDatabaseConnector.close();
				// -4 means no matching row, -3 means an exception; callers can tell these apart
				// from a real id.
				return -4;
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getGroupID():\n" + InsightUtilities.getStackTrace(exc));
			groupDatabaseConnector.close();
			return -3;
		}
	}


	@Override
	public int getType(int theGroupID)
	{
		DatabaseConnector groupDatabaseConnector = getDatabaseConnector();
		try
		{
			String typeQuery = "SELECT GroupType FROM "+ IG_TABLE_GROUPS +" WHERE (GroupID = " + theGroupID + ")";
			groupDatabaseConnector.setQuery(typeQuery);
			groupDatabaseConnector.runQuery();
			if(groupDatabaseConnector.more())
			{
				int theType = groupDatabaseConnector.getIntegerFieldByName("GroupType");
				groupDatabaseConnector.close();
				return theType;
			}
			else
			{
				groupDatabaseConnector.close();
				// Same codes as getGroupID: -4 for no row, -3 for an exception.
				return -4;
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getType(): " + exc);
			groupDatabaseConnector.close();
			return -3;
		}
	}


	/**
	* Returns the images in the group with the given groupID.
	*
	* If profileID >= 0 then the media URLs will be different to reflect this
	* profile pull.
	*/
	@Override
	public Vector getImagesInGroup(int groupID, int profileID, int userCollection,
			CollectionKey key)
	{
      // Delegates with an empty sort-field list.
      return getImagesInGroup(groupID, profileID, userCollection, key, new Vector());
	}


	public Vector getImagesInGroup(int groupID, int profileID, int userCollection, CollectionKey key,
   		Vector sortFields)
	{
		debugOut("in getImagesInGroup.");
		Vector results = new Vector();
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = getQueryGenerator();
		try
		{
         	query.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, new String[] {
            	"GroupID", "ImageID", "MpdSeries", "AbsoluteOrder" });
        	query.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[] {"ObjectID"});
			query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
         		"ResolutionSize", "MediaType", "Format", "Width", "Height", "Filename",
            });
            query.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES,
            	new String[] { "ImageID" }, 0);
			query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP,
        		new String[] { "ImageID" }, 0);
            query.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID));
         	// SPS and LPS are joined only when profileID or userCollection is non-negative.
         	// Otherwise no URL column is selected and getMediaUrl returns the bare file name.
         	boolean includeSps = profileID >= 0 || userCollection >= 0;
         	if(includeSps)
         	{
            	query.addTable(IG_TABLE_SPS, null, "URL");
            	query.addTable(IG_TABLE_LPS, null, "LPS");
            	query.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES,
               		new String[] { "Format", "ResolutionSize", "MediaType" },
                  	0);
            	query.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES,
               		new String[] { "LPSid" }, 0);
            	// Limits SPS rows to the SPSNum of the Profile row matching both profileID and
            	// userCollection; the subquery also yields no row for SOURCE-format image files.
            	query.appendToWhere(IG_TABLE_SPS +".SPSNum = (" +
               		"SELECT SPSNum FROM " + IG_TABLE_PROFILE + " WHERE " +
                  	IG_TABLE_PROFILE +".ProfileId = " + profileID +
                  	" AND " + IG_TABLE_IMAGE_FILES +".Format != 'SOURCE'" +
                  	" AND " + IG_TABLE_PROFILE +".CollectionId = " + userCollection +
                  ")");
         	}
         	boolean isAbsoluteOrdered = groupIsAbsoluteOrdered(
         	groupID, profileID, userCollection);
         	// This order (ObjectID, ImageID, MpdSeries, ResolutionSize) is what lets the loop
         	// below build each ImageInGroup from consecutive rows; reordering these calls splits
         	// or merges groups.
         	query.addOrderBy(IG_TABLE_OBJECT_IMAGE_MAP, "ObjectID");
         	query.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "ImageID");
         	query.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "MpdSeries");
         	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
         	connector.setQuery(query.getQuery());
         	debugOut("Query i:\n" + connector.getQuery());
         	connector.runQuery();
         	long lastObjectID = 0l, objectID = 0l;
         	long lastImageID = 0l, imageID = 0l;
         	int absoluteOrder = 0;
         	boolean lastHasMpd = false, hasMpd = false;
         	int resolution = -1;
			ImageInGroup iig = null;
         	long prevObjectID=0l;
         	long prevImageID=0l;
         	boolean prevHasMpd = false;
         	int prevResolution = -1;
         	Dimension imageDimension = null;
         	String formatString = null;
         	int mediaType = 1;
         	String URL = null;
         	while(connector.more())
         	{
            	try
            	{
               		objectID = connector.getLongField("ObjectID");
            	}
            	catch(Exception exc)
            	{
					// If ObjectID cannot be read, the previous row's object id is reused so the
					// row stays with the current group.
					objectID = prevObjectID;
            	}
            	imageID = new Long(connector.getFieldByName("ImageID")).longValue();
            	resolution = connector.getIntegerFieldByName("ResolutionSize");
            	try
            	{
               		hasMpd = connector.getBooleanField("MpdSeries");
            	}
            	catch(Exception exc)
            	{
               		hasMpd = false;
            	}
            	try
            	{
               		// On a read failure absoluteOrder keeps the value from the previous row.
               		absoluteOrder = connector.getIntegerField("AbsoluteOrder");
            	}
            	catch(Exception exc){}
            	// A row becomes an ImageFile only when image, object, MpdSeries flag or resolution
            	// differs from the previous row, so repeated rows with the same four values are
            	// dropped. This relies on the ORDER BY above putting such rows next to each other.
            	if(prevImageID != imageID || prevObjectID != objectID
            		|| prevHasMpd != hasMpd || prevResolution != resolution)
            	{
               		prevObjectID = objectID;
					prevImageID = imageID;
					prevHasMpd = hasMpd;
					prevResolution = resolution;
					// Get image data
               		int format = 0;
					int width = connector.getIntegerFieldByName("Width");
					int height = connector.getIntegerFieldByName("Height");
					imageDimension = new Dimension(width, height);
					format = ImageFile.getFormatTypeToInt(
										connector.getFieldByName("Format"));
               		mediaType = 1;
               		try
               		{
               			mediaType = connector.getIntegerFieldByName("MediaType");
               		}
               		catch(Exception exc)
               		{
               			mediaType = 1;
               		}
               		// MediaType values below 1, or ones that cannot be read, are stored as 1.
               		if(mediaType < 1)
               		{
               			mediaType = 1;
               		}
               		// Get media URL
               		URL = getMediaUrl(connector);
               		ImageFile imageFile = new ImageFile(imageDimension, resolution,
               			URL, format, mediaType);
               		// A new ImageInGroup starts whenever object, image or MpdSeries changes; rows
               		// that differ only in resolution add another ImageFile to the current one.
               		// Rows (obj 5, img 7, res 1), (5, 7, 2), (5, 8, 1) give two entries, the first
               		// holding two files. lastImageID of 0 marks the first row.
               		if(lastImageID == 0l || objectID != lastObjectID ||
                  	imageID != lastImageID || hasMpd != lastHasMpd)
               		{
                  		if(iig != null)
                     	{
							results.addElement(iig);
						}
						iig = new ImageInGroup(objectID, imageID, hasMpd, key, new Vector());
               			iig.setAbsoluteOrder(absoluteOrder);
						lastObjectID = objectID;
						lastImageID = imageID;
						lastHasMpd = hasMpd;
						debugOut("Created IIG: " + iig);
               		}
               		iig.imageFiles.addElement(imageFile);
            	}
            	connector.next();
         	}
		 	debugOut("Outside of while loop.");
		 	// An ImageInGroup is only appended when the next one starts, so the last one has to be
		 	// added here.
		 	if(iig != null)
		 	{
            	results.addElement(iig);
		 	}
         	// Sorted only for absolute-ordered groups, ascending by AbsoluteOrder.
         	// Collections.sort is stable, so equal orders keep the query order.
         	if(results.size() > 0 && isAbsoluteOrdered)
         	{
            	Collections.sort(results, new Comparator()
            	{
               		@Override
               		public int compare(Object o1, Object o2)
               		{
                  		int i1 = ((ImageInGroup)o1).getAbsoluteOrder();
                  		int i2 = ((ImageInGroup)o2).getAbsoluteOrder();
                  		if(i1 == i2)
                  		{
                    		return 0;
                  		}
                  		else if(i1 < i2)
                  		{
                      		return -1;
                  		}
                  		return 1;
               		}
            	});
         	}
      	}
		catch(Exception exc)
		{
			debugOut("Exception in getImagesInGroup():\n"+
				InsightUtilities.getStackTrace(exc));
		}
		// Reached on both success and exception; after an exception mid-loop the result holds only
		// the groups appended so far, and the one being built is lost.
		connector.close();
		return results;
	}


   	/** Returns all of the ImageFiles for every image ID in a Vector, or an empty Vector if none found.*/
   	public Vector getImageFiles(Vector imageIDs, int resolution, int profileID, int userCollection)
   	{
      	debugOut("in getImageFiles().");
      	Vector imageFiles = new Vector();
      	// A null or empty id list returns an empty Vector without opening a connector.
      	if (imageIDs != null && imageIDs.size() > 0)
      	{
         	DatabaseConnector connector = getDatabaseConnector();
         	try
         	{
            	SqlQueryGenerator query = getQueryGenerator();
            	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
                    "Format", "MediaType", "ResolutionSize", "ImageID",
                    "Filename", "Width", "Height",
            	});
         		// Only files at the given resolution are returned, for every id in the list.
         		query.appendToWhere("("+ IG_TABLE_IMAGE_FILES +".ImageID IN " +
            		"("+ InsightUtilities.getListString(imageIDs) +")) AND " +
               		"("+ IG_TABLE_IMAGE_FILES +".ResolutionSize = " + resolution +")");
            	boolean includeSps = profileID >= 0 || userCollection >= 0;
            	if(includeSps)
            	{
               		query.addTable(IG_TABLE_SPS, null, "URL");
               		query.addTable(IG_TABLE_LPS, null, "LPS");
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
						new String[]{"LPSid"}, 0);
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
                		new String[] {"Format", "ResolutionSize", "MediaType"},
                  		0);
               		query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
                  		new String[] { "SPSNum" }, 0);
               		query.appendToWhere(
                  		IG_TABLE_PROFILE +".ProfileId = " + profileID +
                  		" AND " + IG_TABLE_PROFILE +".CollectionId = " + userCollection);
           		}
            	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
            	connector.setQuery(query.getQuery());
            	debugOut("Get image files query:\n" + connector.getQuery());
            	connector.runQuery();
            	while(connector.more())
            	{
               		ImageFile imageFile = getImageFile(connector);
               		if(imageFile != null)
               		{
                  		imageFiles.addElement(imageFile);
               		}
               		connector.next();
            	}
         	}
         	catch(Exception exc)
         	{
            	debugOut("Exception in getImageFiles():\n" +
               		InsightUtilities.getStackTrace(exc));
         	}
         	connector.close();
      	}
      	return imageFiles;
   	}


   	/** Returns the ImageFiles for the given image IDs as a Vector of Vectors, one per image ID,
   	 *  or an empty Vector if none found.*/
   	public Vector getImageFiles(Vector imageIDs, int profileID, int userCollection, boolean includeJP2)
   	{
      	debugOut("in getImageFiles().");
      	Vector imageFiles = new Vector();
      	if (imageIDs != null && imageIDs.size() > 0)
      	{
         	DatabaseConnector connector = getDatabaseConnector();
         	try
         	{
            	SqlQueryGenerator query = getQueryGenerator();
            	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
                    "Format", "MediaType", "ResolutionSize", "ImageID",
                    "Filename", "Width", "Height",
            	});
         		query.appendToWhere(IG_TABLE_IMAGE_FILES +".ImageID IN " +
            		"("+ InsightUtilities.getListString(imageIDs) +")");
            	boolean includeSps = profileID >= 0 || userCollection >= 0;
            	if(includeSps)
            	{
               		query.addTable(IG_TABLE_SPS, null, "URL");
               		query.addTable(IG_TABLE_LPS, null, "LPS");
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
						new String[]{"LPSid"}, 0);
               		query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
                		new String[] {"Format", "ResolutionSize", "MediaType"},
                  		0);
               		query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
                  		new String[] { "SPSNum" }, 0);
               		query.appendToWhere(
                  		IG_TABLE_PROFILE +".ProfileId = " + profileID +
                  		" AND " + IG_TABLE_PROFILE +".CollectionId = " + userCollection);

               		// The JP2 filter applies only when SPS is joined; without a profile or
               		// collection JP2 files are returned.
               		if(!includeJP2)
               		{
               			query.appendToWhere(IG_TABLE_SPS +".Format <> " + prepStringForQuery("JP2"));
               		}
           		}
            	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
            	// Ordered by ImageID then ResolutionSize, so files inside each partition arrive in
            	// resolution order.
            	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
            	connector.setQuery(query.getQuery());
            	debugOut("Get image files query:\n" + connector.getQuery());
            	connector.runQuery();
            	while(connector.more())
            	{
               		ImageFile imageFile = getImageFile(connector);
               		if(imageFile != null)
               		{
               			Vector aPartition = null;

               			// A partition is identified by the ImageID of its first file, so each
               			// inner Vector holds files for exactly one image.
               			for (int i = 0; i < imageFiles.size(); i++)
               			{
               				aPartition = (Vector)imageFiles.get(i);
               				if (InsightUtilities.isNonEmpty(aPartition) && (((ImageFile)aPartition.get(0)).getImageID() == imageFile.getImageID()) )
               				{
               					break;
               				}
               				else
               				{
               					aPartition = null;
               				}
               			}

               			if(aPartition == null)
               			{
               				// First file for an image id not seen yet starts a new partition;
               				// partitions keep the order in which image ids first appear.
               				aPartition = new Vector(0);

               				imageFiles.add(aPartition);
               			}

	                	aPartition.add(imageFile);
               		}
               		connector.next();
            	}
         	}
         	catch(Exception exc)
         	{
            	debugOut("Exception in getImageFiles():\n"+
               		InsightUtilities.getStackTrace(exc));
         	}
         	connector.close();
      	}
      	return imageFiles;
   	}


   	/** Returns a Vector of all the ImageFiles for the image with the given ImageID, or
        *  an empty Vector if none found.*/
   	@Override
   	public Vector getImageFiles(long imageID, int profileID, int userCollection, boolean includeJP2)
   	{
      	debugOut("in getImageFiles().");
      	Vector imageFiles = new Vector();
      	DatabaseConnector connector = getDatabaseConnector();
      	try
      	{
         	SqlQueryGenerator query = getQueryGenerator();
         	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            	"Format", "MediaType", "ResolutionSize", "ImageID",
               	"Filename", "Width", "Height",
         	});
         	query.appendToWhere(IG_TABLE_IMAGE_FILES +".ImageID = " + imageID);
         	boolean includeSps = profileID >= 0 || userCollection >= 0;
         	if(includeSps)
         	{
            	query.addTable(IG_TABLE_SPS, null, "URL");
            	query.addTable(IG_TABLE_LPS, null, "LPS");
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
					new String[]{"LPSid"}, 0);
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
               		new String[] {"Format", "ResolutionSize", "MediaType"},
                	0);
            	query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
               		new String[] { "SPSNum" }, 0);
            	query.appendToWhere(IG_TABLE_PROFILE +".ProfileId = " + profileID);
            	query.appendToWhere(IG_TABLE_PROFILE +".CollectionId = " + userCollection);
            	// SOURCE files are excluded only when the profile tables are joined.
            	query.appendToWhere(IG_TABLE_IMAGE_FILES +".Format != 'SOURCE'");

            	if(!includeJP2)
            	{
            		query.appendToWhere(IG_TABLE_SPS +".Format <> " + prepStringForQuery("JP2"));
            	}
         	}
         	query.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
         	connector.setQuery(query.getQuery());
         	debugOut("Get image files query:\n" + connector.getQuery());
         	connector.runQuery();
         	// At most nine rows are read, in ResolutionSize order; rows for which getImageFile
         	// returns null still count toward the nine.
         	if(connector.more())
         	{
            	// Get up to the first nine items
            	for (int i = 0; i < 9; i++)
            	{
               		ImageFile imageFile = getImageFile(connector);
               		if(imageFile != null)
               		{
                  		imageFiles.addElement(imageFile);
               		}
               		connector.next();
               		if(!connector.more())
               		{
                  		break;
               		}
            	}
         	}
      	}
      	catch(Exception exc)
      	{
         	debugOut("Exception in getImageFiles():\n"+
            	InsightUtilities.getStackTrace(exc));
      	}
      	connector.close();
      	return imageFiles;
   	}


   	@Override
   	public ImageFile getImageFile(long imageID, int resolution, int profileID, int userCollection)
   	{
      	debugOut("in getImageFile().");
      	ImageFile imageFile = null;
      	DatabaseConnector connector = getDatabaseConnector();
      	try
      	{
         	SqlQueryGenerator query = getQueryGenerator();
         	query.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            	"Format", "MediaType", "ResolutionSize", "ImageID",
               	"Filename", "Width", "Height",
         	});
         	query.appendToWhere(IG_TABLE_IMAGE_FILES +".ImageID = " + imageID
            	+" AND "+ IG_TABLE_IMAGE_FILES +".ResolutionSize = " + resolution);
         	boolean includeSps = profileID >= 0 || userCollection >= 0;
         	if(includeSps)
         	{
            	query.addTable(IG_TABLE_SPS, null, "URL");
            	query.addTable(IG_TABLE_LPS, null, "LPS");
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS,
					new String[]{"LPSid"}, 0);
            	query.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
               		new String[] {"Format", "ResolutionSize", "MediaType"},
                  	0);
            	query.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE,
               		new String[] { "SPSNum" }, 0);
            	query.appendToWhere(IG_TABLE_PROFILE +".ProfileId = " + profileID);
            	query.appendToWhere(IG_TABLE_PROFILE +".CollectionId = " + userCollection);
         	}
         	connector.setQuery(query.getQuery());
         	debugOut("Get image file query:\n" + connector.getQuery());
         	connector.runQuery();
         	// Only the first matching row is used; null is returned when there is no row or an
         	// exception occurs.
         	if(connector.more())
         	{
            	imageFile = getImageFile(connector);
         	}
      	}
      	catch(Exception exc)
      	{
         	debugOut("Exception in getImageFile():\n" +
         		InsightUtilities.getStackTrace(exc));
      	}
      	connector.close();
      	return imageFile;
   	}


   	/**
    * Returns a NEW ImageFile object representing the image file that
    * the current cursor position in the database result set
    * returned by connector. Null is returned if connector does not
    * points to a valid row of results.
    */
   	public ImageFile getImageFile(DatabaseConnector connector)
   	{
      	ImageFile imageFile = null;
      	try
      	{
         	// Returns null when the cursor is past the last row. The cursor is not advanced here;
         	// callers call next() themselves.
         	if(connector != null && connector.more())
         	{
            	Dimension imageDim =
               		new Dimension(
                  		connector.getIntegerField("Width"),
                  		connector.getIntegerField("Height"));
            	int resolution = connector.getIntegerField("ResolutionSize");
            	String url = getMediaUrl(connector);
            	debugOut("media url = " + url);

            	int format = ImageFile.getFormatTypeToInt(
               		connector.getFieldByName("Format"));
            	int mediaType = 1;
            	try
            	{
               		// Unlike getImagesInGroup, only an unreadable MediaType becomes 1; values
               		// below 1 are kept.
               		mediaType = connector.getIntegerField("MediaType");
            	}
            	catch(Exception exc)
            	{
               		mediaType = 1;
            	}
            	imageFile = new ImageFile(imageDim, resolution, url, format, mediaType);
	    		// imageID is set after construction because the constructor does not take it.
	    		imageFile.imageID = connector.getLongField("ImageID");
         	}
      	}
      	catch(Exception exc)
      	{
         	debugOut("Exception in getImageFile():\n" +
            	InsightUtilities.getStackTrace(exc));
      	}
      	return imageFile;
	}


	/** Constructs the URL for the media, using the values in the DatabaseConnector.*/
	public String getMediaUrl( DatabaseConnector connector )
	{
		try
		{
			if( connector != null )
			{
				String urlColumn = "URL";
				String lpsColumn = "LPS";
				String fileNameColumn = "FileName";
				String[] columnNames = connector.getFieldNames();
				boolean foundColumn = false;

				// The URL column is present only when SPS was joined, so its presence is checked
				// by name, ignoring case, before it is read.
				for(int i = 0; columnNames != null && i < columnNames.length; i++)
				{
					if( columnNames[i] != null && columnNames[i].equalsIgnoreCase(urlColumn) )
					{
						foundColumn = true;
						break;
					}
				}

				if( foundColumn && connector.getFieldByName(urlColumn) != null &&
					connector.getFieldByName(urlColumn).length() > 0 )
				{
					// Joins URL, LPS and FileName with slashes: "base", "p" and "f.jpg" give
					// "base/p/f.jpg".
					return connector.getFieldByName(urlColumn) + "/" +
						connector.getFieldByName( lpsColumn ) + "/" + connector.getFieldByName( fileNameColumn );
				}
				else
				{
					// With no URL column, or a null or empty URL, the bare FileName value is
					// returned.
					return connector.getFieldByName(fileNameColumn);
				}
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getMediaUrl():\n"+
         		InsightUtilities.getStackTrace(e));
			return null;
		}
		catch(Error e)
		{
			debugOut("Error in getMediaUrl():\n"+
         		InsightUtilities.getStackTrace(e));
			return null;
		}
	}



	public ImageGroupFile getImageGroupFile(int groupID, int profileID,
   		int userCollection, CollectionKey key, int thumbnailSize)
	{
		// Delegates with true as the final argument.
		return getImageGroupFile(groupID, profileID, userCollection,
			key, thumbnailSize, true);
	}



	// ImageInGroup methods
	public ImageGroupFile getImageGroupFile(int imageGroupID, int imageProfile, int sessionCollectionID,
			CollectionKey collectionKey, int imgHeight, boolean setImagesInGroup)
	{
		// When setImagesInGroup is false, the file is built with an empty vector and no database
		// call is made.
		Vector imagesInGroup = new Vector(0);
		if(setImagesInGroup)
			imagesInGroup = getImagesInGroup(imageGroupID, imageProfile, sessionCollectionID,
					collectionKey);
		return new ImageGroupFile("(unspecified)",
				imagesInGroup);
	}


	/**
	 * MISNOMER ALERT: This method does NOT open a group; it creates a temporary group from a vector of images.
	 * For openGroup, see openGroupWithInfo method
	 */
	public GroupInformation openGroup(Integer collectionID, Vector images, String sessionID)
	{
		GroupInformation groupInfo = null;

		// newGroup returning -1 is treated as success here, and the new group's ID is then read
		// from the groupID field. A null images vector is tested first, so newGroup is never
		// called for it and null is returned.
		if((images != null) && (newGroup(collectionID, sessionID) == ERROR_SUCCESS))
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			try
			{
				groupInfo = new GroupInformation();
				groupInfo.setGroupID(groupID);

				debugOut("Adding " + images.size() + " images into temporary group.");

				// Add entries into GroupImageMap table
				for(int i = 0; i < images.size(); i++)
				{
					ImageInGroup image = (ImageInGroup)images.elementAt(i);

					StringBuffer fieldsSB = new StringBuffer();
					StringBuffer valuesSB = new StringBuffer();

					SqlQueryGenerator util = getQueryGeneratorUtil();
					util.appendFieldAndValue(fieldsSB, "GroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valuesSB, groupID);
					util.appendFieldAndValue(fieldsSB, "ImageID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valuesSB, image.getImageID());
					util.appendFieldAndValue(fieldsSB, "MviSeries", SqlQueryGenerator.VALUE_TYPE_NUMBER, valuesSB, 0);
					// A multipage image gets MpdSeries 1 and any other image gets 0; MviSeries and
					// ObjectID are always written as 0.
					util.appendFieldAndValue(fieldsSB, "MpdSeries", SqlQueryGenerator.VALUE_TYPE_NUMBER, valuesSB, image.isMultipage() ? 1 : 0);
					util.appendFieldAndValue(fieldsSB, "ObjectID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valuesSB, 0);
					// Carry over the absolute order
					util.appendFieldAndValue(fieldsSB, "AbsoluteOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valuesSB,
							image.getAbsoluteOrder());

					dbConnector.setQuery("INSERT INTO " +
							IG_TABLE_GROUP_IMAGE_MAP + " (" + fieldsSB.toString() + ")" +
							" VALUES (" + valuesSB.toString() + ")");

					dbConnector.runUpdateQuery();

					// The connector is closed after every insert so that the next setQuery starts
					// on a closed connection; it is closed once more after the loop or a failure.
					dbConnector.close();
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in openGroup():\n" +
					InsightUtilities.getStackTrace(exc));
				// Any failure returns null, including one part-way through the loop; rows already
				// inserted are not removed here.
				groupInfo = null;
			}
			catch(Error err)
			{
				debugOut("Error in openGroup():\n" +
					InsightUtilities.getStackTrace(err));
				groupInfo = null;
			}
			dbConnector.close();
		}
		return groupInfo;

	}


	/**
	 * Returns: the new group ID on success
	 *  -3, exception
	 *  -4, could not create an entry in GroupInfo
	 */
	@Override
	public int openClientSideGroup(Integer collectionID, String groupName,
			String userID, Vector images)
	{
		// Any result from newGroup other than -1 is reported as -4, whatever that result was.
		int ret = newGroup(collectionID, userID);

		if(ret == -1)
		{
			DatabaseConnector dbConnector = getDatabaseConnector();

			try
			{
				ImageInGroup image = null;

				// A null images vector throws here inside the try and yields -3, after newGroup
				// has already run.
				debugOut("Adding " + images.size() + " images into temporary group.");

				// Add entries into GroupImageMap table
				for(int i = 0; i < images.size(); i++)
				{
					image = (ImageInGroup)images.elementAt(i);

					// Only GroupID, ImageID and ObjectID are written, so MviSeries, MpdSeries and
					// AbsoluteOrder take the table's defaults, unlike in openGroup.
					dbConnector.setQuery("INSERT INTO " +
							IG_TABLE_GROUP_IMAGE_MAP +
							" (GroupID, ImageID, ObjectID) VALUES " +
							"(" + groupID + ", " + image.getImageID() + ", 0);");

					dbConnector.runUpdateQuery();
					dbConnector.close();
				}
			}
			catch(Exception exc)
			{
				debugOut("Exception in openClientSideGroup(): " + exc);
				// The failure code is stored in the groupID field itself, so ret below picks it up
				// through the same assignment as the success path.
				groupID = -3;
			}
			dbConnector.close();
			ret = groupID;
		}
		else
			ret = -4;
		return ret;
	}

	
	/**
	 * Helper method to set the Multiview flag on a particular Image ID in a group.
	 * 
	 * Example method call:
	 * m.setMviSeries(groupID, imageID, true);
	 * 
	 * @param imageId Image ID to set multiview flag
	 * @param hasMvi True if the Image with image ID will have its multiview flag set,
	 * false if the flag will be removed.
	 */
	public void setMviSeries(int groupId, long imageId, boolean hasMvi) {
		
		if (hasMvi) {
			// Each call with hasMvi true inserts a new row flagged MviSeries = 1 with
			// AbsoluteOrder 0; it does not update an existing membership row.
			quickUpdate("INSERT INTO " +
					IG_TABLE_GROUP_IMAGE_MAP + "(GroupID, ImageID, MviSeries, ObjectID, " +
					"AbsoluteOrder) " +
					"VALUES(" + groupId + ", " + imageId + ", 1, 0, 0)");
		}
		else {
			// Only the row flagged MviSeries = 1 is deleted, so a plain membership row for the
			// same image in the group stays.
			quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP +
					" WHERE (GroupID = " + groupId + " AND ImageID = " + imageId +
					" AND MviSeries = 1)");
		}
		
	}


	/**
	 * Determine if any of the images with groupID have multiview data in a multiview series
	 *
	 * @return true if any image has a multiview ID in the specifed group
	 */
	public boolean groupHasMultiviewImages(int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupHasMultiviewImages(" + groupID + ", " + profileID +
			", " + collectionID + ")");

		boolean hasMultiviewImages = false;

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();

		try
		{
			// Select all images in the group that are in a multiview series.
			queryGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			queryGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[]{"ImageID"},
				0);
			queryGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID) +
				" AND " + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1");

			// If the caller wants to consider the image format, then join.
			boolean considerPortal = (profileID >= 0) || (collectionID >= 0);
			if (considerPortal)
			{
				queryGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
					0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[]{"Format",
					"ResolutionSize", "MediaType"}, 0);

				queryGen.appendToWhere(IG_TABLE_SPS + ".SPSNum = " +
					"(SELECT SPSNum FROM " + IG_TABLE_PROFILE +
					" WHERE " + IG_TABLE_PROFILE + ".ProfileId = " + profileID +
					" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + ")");
			}

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("Query is:\n" + dbConnector.getQuery());
			dbConnector.runQuery();

			 // The result is true as soon as one row comes back; a failed query gives false, the
			 // same as an empty group.
			 hasMultiviewImages = dbConnector.more();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultiviewImages():\n" +
				InsightUtilities.getStackTrace(exc));
			hasMultiviewImages = false;
		}

		dbConnector.close();

		return(hasMultiviewImages);
	}



	/**
	* Determine if any of the images with groupID are flagged as multiple page documents
	*
	* @return true if any image in the specifed group is flagged as a multipage document
	*/
	public boolean groupHasMultipageDocuments(int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupHasMultipageDocuments(" + groupID + ", " + profileID +
			", " + collectionID + ")");

		boolean hasMultipageDocuments = false;

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();

		try
		{
			// Select all images in the group that are in a multipage series.
			queryGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
			queryGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[]{"ImageID"},
				0);
			queryGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID) +
				" AND " + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1");

			// If the caller wants to consider the image format, then join.
			boolean considerPortal = (profileID >= 0) || (collectionID >= 0);
			if (considerPortal)
			{
				queryGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
					0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[]{"Format",
					"ResolutionSize", "MediaType"}, 0);

				queryGen.appendToWhere(IG_TABLE_SPS + ".SPSNum = " +
					"(SELECT SPSNum FROM " + IG_TABLE_PROFILE +
					" WHERE " + IG_TABLE_PROFILE + ".ProfileId = " + profileID +
					" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + ")");
			}

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("MPD query:\n" + dbConnector.getQuery());
			dbConnector.runQuery();

			hasMultipageDocuments = dbConnector.more();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultipageDocuments(): " + exc);
			hasMultipageDocuments = false;
		}

		dbConnector.close();

		return(hasMultipageDocuments);
	}


	/**
	* Determine if any of the images with groupID have a non-zero absolute order
	*
	* @return true if any image has a non-zero absolute order
	*/
	public boolean groupIsAbsoluteOrdered(int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupIsAbsoluteOrdered(" + groupID + ", " + profileID +
			", " + collectionID + ")");

		DatabaseConnector dbConnector = getDatabaseConnector();
		int count = 0;
		
		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable(IG_TABLE_GROUP_IMAGE_MAP, "*");
			// This filters on GroupID directly instead of using constructVirtualGroupQuery, and
			// profileID and collectionID are only logged.
			query.appendToWhere("GroupID = " + groupID);
			query.appendToWhere("AbsoluteOrder > 0");

			dbConnector.setQuery(SqlQueryGenerator.getCountQuery(query.getQuery(), "AbsCount"));
			
			debugOut("groupIsAbsoluteOrdered query:\n" + dbConnector.getQuery());
			dbConnector.runQuerySafe();
			
			// With no row returned, the count stays 0 and the method answers false, the same as
			// after an exception.
			if (dbConnector.more())
				count = dbConnector.getIntegerField("AbsCount");
			
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupIsAbsoluteOrdered():\n" +
				InsightUtilities.getStackTrace(exc));
		}

		dbConnector.close();

		return (count > 0);
		
	}

	
	/**
	 * check if group contains mediaType media
	 *
	 * @return true if any image in the group has mediaType as one of its media types
	 */
	public boolean groupContainsMediaType(int mediaType, int groupID, int profileID,
			int collectionID)
	{
		debugOut("in groupContainsMediaType(" + mediaType + ", " + groupID + ", " +
			profileID + ", " + collectionID + ")");

		boolean containsMediaType = false;

		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();

		try
		{
			// Select all images in the group that have the given media type.
			queryGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
			queryGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[]{"ImageID"},
				0);
			queryGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID) +
				" AND " + IG_TABLE_IMAGE_FILES + ".MediaType = " + mediaType);

			// If the caller wants to consider the image format, then join.
			boolean considerPortal = (profileID >= 0) || (collectionID >= 0);
			if (considerPortal)
			{
				queryGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
					0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[]{"Format",
					"ResolutionSize", "MediaType"}, 0);

				queryGen.appendToWhere(IG_TABLE_SPS + ".SPSNum = " +
					"(SELECT SPSNum FROM " + IG_TABLE_PROFILE +
					" WHERE " + IG_TABLE_PROFILE + ".ProfileId = " + profileID +
					" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + ")");
			}

			dbConnector.setQuery(queryGen.getQuery());
			debugOut("Group contains media type query is:\n" + dbConnector.getQuery());
			dbConnector.runQuery();

			containsMediaType = dbConnector.more();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupContainsMediaType():\n" +
				InsightUtilities.getStackTrace(exc));
			containsMediaType = false;
		}

		dbConnector.close();

		return(containsMediaType);
	}

	
	/**
	 * Remove all ImageSeries avMeta data for a group
	 */
	protected void removeAllImageSeries(int groupID)
	{
		debugOut("Removing any ImageSeries for group ID " + groupID);

		DatabaseConnector dbConnector = getDatabaseConnector();

		try{
			// Group IDs below 1 are skipped, so nothing is deleted for 0 or negative values.
			if (groupID >= 1)
			{
				dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES + " WHERE GroupID = " + groupID);

				// get all ImageSeries for group and remove
				dbConnector.runQuery();
				int imageSeriesID = 0;
				while(dbConnector.more())
				{
					imageSeriesID = dbConnector.getIntegerFieldByName("ImageSeriesID");

					removeImageSeries(imageSeriesID);

					dbConnector.next();
				}
			}
		}catch(Exception exc){
			debugOut("Exception in removeAllImageSeries: " + exc);
		}

		dbConnector.close();
	}


	/**
	 * Remove an ImageSeries from the database
	 */
	public void removeImageSeries(int imageSeriesID)
	{
		// Slides are deleted before their series, so no slide row is left pointing at a series
		// that is already gone.
		quickUpdate("DELETE FROM " + IG_TABLE_IMAGE_SERIES_SLIDES + " WHERE ImageSeriesID = " + imageSeriesID);
		quickUpdate("DELETE FROM " + IG_TABLE_IMAGE_SERIES + " WHERE ImageSeriesID = " + imageSeriesID);
	}


	/**
	 * copy ImageSeries avMeta data from one group to another
	 */
	protected void copyAllImageSeries(int fromGroupID, int toGroupID)
	{
		copyAllImageSeries(fromGroupID, toGroupID, null);
	}


	/**
	 * copy ImageSeries avMeta data from one group to another
	 */
	protected void copyAllImageSeries(int fromGroupID, int toGroupID, GroupInformation newGI)
	{
		debugOut("Copying any ImageSeries from " + fromGroupID + " to " + toGroupID);

		DatabaseConnector dbConnector = getDatabaseConnector();

		try{
			// Both group IDs must be 1 or more, or nothing is copied.
			if (fromGroupID >= 1 && toGroupID >= 1)
			{
				dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES + " WHERE GroupID = " + fromGroupID);

				// get all ImageSeries info from group to be copied
				dbConnector.runQuery();
				int imageSeriesID = 0;
				String seriesName = null;
				while(dbConnector.more())
				{
					imageSeriesID = dbConnector.getIntegerFieldByName("ImageSeriesID");
					seriesName = dbConnector.getFieldByName("SeriesName");

					copyImageSeries(imageSeriesID, seriesName, toGroupID);

					dbConnector.next();
				}
			}
		}catch(Exception exc){
			debugOut("Exception in copyAllImageSeries: " + exc);
		}

		dbConnector.close();
	}


	/**
	 * Copy an ImageSeries avMeta group and its slides to a group
	 *
	 * @return int ImageSeriesID of the copy, or -4 if it could not be created
	 *
	 */
	protected int copyImageSeries(int imageSeriesID, String seriesName, int destGroupID)
	{
		debugOut("Copying ImageSeries " + imageSeriesID + " to group " + destGroupID);
		// -4 is returned when the new series row cannot be found again; an exception during the
		// slide copy still returns the new ID.
		int newImageSeriesID = -4;

		DatabaseConnector dbConnector = getDatabaseConnector();
		try{
			// insert seriesName and groupID into ImageSeries table
			dbConnector.setQuery("INSERT INTO " + IG_TABLE_IMAGE_SERIES +
				" (SeriesName, GroupID) VALUES " +
				"(" + prepStringForQuery(seriesName) + ", " + destGroupID + ");");
			dbConnector.runUpdateQuery();
			dbConnector.close();

			// get ImageSeriesID generated
			dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES +
					" WHERE (SeriesName = " + prepStringForQuery(seriesName) + " AND GroupID = " + destGroupID + ");");
			dbConnector.runQuery();
			if(dbConnector.more())
			{
				newImageSeriesID = dbConnector.getIntegerFieldByName("ImageSeriesID");
				dbConnector.close();

				// get ImageSeriesSlide info for current ImageSeriesID
				dbConnector.setQuery("SELECT * FROM " + IG_TABLE_IMAGE_SERIES_SLIDES +
					" WHERE (ImageSeriesID = " + imageSeriesID + ");");

				dbConnector.runQuery();
				while(dbConnector.more())
				{
					long objectID = dbConnector.getLongField("ObjectID");
					// Every slide column is copied unchanged except ImageSeriesID, which is
					// replaced by the new series' ID.
					long imageID = dbConnector.getLongField("ImageID");
					int displayOrder = dbConnector.getIntegerFieldByName("DisplayOrder");
					int resolution = dbConnector.getIntegerFieldByName("Resolution");
					int xPosition = dbConnector.getIntegerFieldByName("XPosition");
					int yPosition = dbConnector.getIntegerFieldByName("YPosition");
					int width = dbConnector.getIntegerFieldByName("Width");
					int height = dbConnector.getIntegerFieldByName("Height");
					int viewTop = dbConnector.getIntegerFieldByName("ViewTop");
					int viewLeft = dbConnector.getIntegerFieldByName("ViewLeft");
					int enabled = dbConnector.getIntegerFieldByName("Enabled");
					int linkCount = dbConnector.getIntegerFieldByName("LinkCount");
					int totalWidth = dbConnector.getIntegerFieldByName("TotalWidth");
					int totalHeight = dbConnector.getIntegerFieldByName("TotalHeight");
					int maximized = dbConnector.getIntegerFieldByName("Maximized");
					int minimized = dbConnector.getIntegerFieldByName("Minimized");

					// copy ImageSeriesSlide info into new ImageSeriesSlide for new ImageSeriesID
					String query = "INSERT INTO " + IG_TABLE_IMAGE_SERIES_SLIDES +
					" (ImageSeriesID, ObjectID, ImageID," +
					" DisplayOrder, Resolution, Maximized, Minimized, XPosition, YPosition, Width, Height," +
					" ViewTop, ViewLeft, Enabled, LinkCount, TotalWidth, TotalHeight)" +
					" VALUES " +
					"(" + newImageSeriesID + ", " + objectID + ", " + imageID + ", " + displayOrder + ", " + resolution +
					", " + maximized + ", " + minimized + ", " + xPosition + ", " + yPosition + ", " + width + ", " + height +
					", " + viewTop + ", " + viewLeft + ", " + enabled + ", " + linkCount + ", " + totalWidth + ", " + totalHeight + ")";

					// Slide rows are written through quickUpdate so that dbConnector keeps walking
					// the source slides' result set.
					quickUpdate(query);

					dbConnector.next();
				}
			}else
				debugOut("Could not create copy of ImageSeries data.");
		}
		catch(Exception exc){
			debugOut("Exception in copyImageSeries: " + exc);
		}

		dbConnector.close();
		return newImageSeriesID;
	}


	/**
	 * Open a group read-only and return its group information
	 */
	public GroupInformation openGroupWithInfo(Integer imageCollection, String collectionName,
			String userID)
	{
		// This form always opens the group read-only.
		return openGroupWithInfo(imageCollection, collectionName, userID, true);
	}


	/**
	 * Open a group read-only and return its group ID
	 */
	@Override
	public int openGroup(Integer imageCollection, String collectionName,
			String userID)
	{
		// This form always opens the group read-only.
		return openGroup(imageCollection, collectionName, userID, true);
	}


	/**
	 * Open a group and return its group ID
	 */
	@Override
	public int openGroup(Integer imageCollection, String collectionName,
			String userID, boolean isReadOnly)
	{
		GroupInformation groupInfo = openGroupWithInfo(imageCollection,
				collectionName, userID, isReadOnly);
		return groupInfo.getGroupID();
	}


    /**
     * Opens a group by name. The result's group ID carries a status, not the id: -1 opened, -4 not
     * found or edit copy failed, -3 exception, -6 a group is already open. The real id stays in
     * the groupID field.
     */
    public GroupInformation openGroupWithInfo(Integer uniqueCollectionID, String theGroupName, String vcID, boolean isReadOnly)
    {
        debugOut("in openGroupWithInfo().");
        debugOut("theGroupName: " + theGroupName + ", vcID: " + vcID + ", isReadOnly: " + isReadOnly);

        GroupInformation groupInformation = null;

        groupInformation = new GroupInformation();
        groupInformation.setGroupName(theGroupName);

        // check to see if one is already open
        if (imageGroupOpen == GROUP_CLOSED)
        {
            // nope
            // set some internals
            groupName = theGroupName;
            // These fields are overwritten even if the lookup below then fails.
            readOnly = isReadOnly;

            if (readOnly)
            {
                debugOut("open group (RO) " + groupName);
            }
            else
            {
                debugOut("open group (RW) " + groupName);
            }

            // A write open needs a non-null vcID. The "NA" check runs outside the try, so a null
            // escapes as NullPointerException.
            DatabaseConnector openGroupDatabaseConnector = getDatabaseConnector();

            // get the group id from the database
            if (readOnly)
            {
                // openGroup via Name
                // is opened for image selection queries
                openGroupDatabaseConnector.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE ((Name = " + prepStringForQuery(theGroupName) + ") AND (VCID = " + prepStringForQuery(vcID) + ") AND ((GroupType = " + 2 + ") OR (GroupType = " + 1 + ")) AND UniqueCollectionID = " + uniqueCollectionID + ")");

                // fix group type
                groupType = COLLECTION;
            }
            else
            {
                // openGroup via Name
                // this is opened for write operations
                // the group type is promoted to 3 (open for write)

                // NOTE: this group type means that there's a hidden group
                // which is what you get when you open a group for edit
                if (!vcID.equals("NA"))
                {
                    // looking for *ONE* particular collection/exhibit
                    openGroupDatabaseConnector.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE ((Name = " + prepStringForQuery(theGroupName) + ") AND (VCID = " + prepStringForQuery(vcID) + ") AND ((GroupType = " + 2 + ") OR (GroupType = " + 1 + ")) AND UniqueCollectionID = " + uniqueCollectionID + ")");
                }
                else
                {
                    // looking for a generic, ImageGroup
                    openGroupDatabaseConnector.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE ((Name = " + prepStringForQuery(theGroupName) + ") AND (VCID = " + prepStringForQuery(vcID) + ") AND (GroupType = " + 2 + ") AND UniqueCollectionID = " + uniqueCollectionID + ")");
                }

                // fix group type
                groupType = TEMPORARY_GROUP;
            }

            try
            {
                debugOut("Open group with info query:\n" + openGroupDatabaseConnector.getQuery());

                openGroupDatabaseConnector.runQuery();

                if (openGroupDatabaseConnector.more())
                {
                    // collection exists
                    // grab collection's ID
                    groupID = openGroupDatabaseConnector.getIntegerFieldByName("GroupID");

                    openGroupDatabaseConnector.close();

                    // is this opened for rw?
                    if (!readOnly)
                    {
                        // yes...
                        // create group and copy info
                        int oldGroupID = groupID;
                        // groupID is read again after newGroup returns and used as the copy
                        // target, with oldGroupID as source. Deleting first leaves the target
                        // holding exactly the source rows.
                        if (newGroup(uniqueCollectionID, oldGroupID, vcID) == ERROR_SUCCESS)
                        {
                            // update contents
                            quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                            quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP + "(GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder)" + " SELECT " + groupID + " AS GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder" + " FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + oldGroupID);

                            // Set only on success, so a failed open leaves it 0 and another open
                            // may be tried.
                            imageGroupOpen = GROUP_OPEN;

                            groupInformation.setGroupID(ERROR_SUCCESS);
                        }
                        else
                        {
                            // open for edit failed
                            groupInformation.setGroupID(ERROR_NOMATCH);
                        }
                    }
                    else
                    {
                        // it's read-only
                        imageGroupOpen = GROUP_OPEN;

                        groupInformation.setGroupID(ERROR_SUCCESS);
                    }
                }
                else
                {
                    // this collection doesn't exist
                    openGroupDatabaseConnector.close();

                    groupInformation.setGroupID(ERROR_NOMATCH);
                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in openGroup: " + exc);
                openGroupDatabaseConnector.close();

                groupInformation.setGroupID(EXCEPTION_ERROR);
            }
        }
        else
        {
            // an image group is already open
            // this isn't good
            groupInformation.setGroupID(ERROR_GROUPOPEN);
        }

        return groupInformation;
    }


    /**
     * Only a group opened for write is saved here. -2 is returned both when nothing is open and
     * when the group is read-only.
     */
    @Override
    public int saveAs(Integer uniqueCollectionID, String name, String vcID, List updatedObjectIds)
    {
        if (imageGroupOpen == GROUP_OPEN)
        {
            // is it read-only?
            if (!readOnly)
            {
                // nope
                return saveAs(uniqueCollectionID, groupID, name, vcID, updatedObjectIds);
            }

            return -2;
        }

        return -2;
    }


    @Override
    public int saveAs(Integer uniqueCollectionID, int groupID, String name, String vcID, List updatedObjectIds)
    {
        // Copies the contents of edit group groupID into its base group, creating or retargeting
        // the base by name. It gives -1, or -3 when no new group ID was available. The parameter
        // shadows the groupID field; baseGroupID and groupName are overwritten.
        DatabaseConnector baseGroupDatabaseConnector = getDatabaseConnector();

        // A null list turns off change tracking entirely.
        boolean generateUpdateIDList = (updatedObjectIds != null);

        // set baseGroupID to one pointed to by group
        try
        {
            baseGroupDatabaseConnector.setQuery("SELECT * FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);

            baseGroupDatabaseConnector.runQuery();

            if (baseGroupDatabaseConnector.more())
            {
                debugOut("base group found.");

                try
                {
                    // Base is read as text and parsed. A null or non-numeric value throws into the
                    // catch, leaving baseGroupID 0, which is handled as an unsaved group.
                    baseGroupID = Integer.parseInt(baseGroupDatabaseConnector.getFieldByName("Base"));

                    // get the group information
                    baseGroupDatabaseConnector.setQuery("SELECT Name, GroupType FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + baseGroupID);
                    baseGroupDatabaseConnector.runQuery();
                    if (baseGroupDatabaseConnector.more())
                    {
                        groupName = baseGroupDatabaseConnector.getFieldByName("Name");

                        int groupType = baseGroupDatabaseConnector.getIntegerField("GroupType");

                        // This local shadows the field, so the field keeps the type from the last
                        // open. The list stays enabled only for a base of type 1. If the base row
                        // is missing, groupName keeps whatever an earlier call left in it.
                        generateUpdateIDList &= (groupType == COLLECTION);
                    }

                    debugOut("base group is " + baseGroupID + " / " + groupName + ".");
                }
                catch (Exception e)
                {
                    baseGroupID = 0;
                }
            }
            else
            {
                baseGroupID = 0;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in saveAs() while determining base group: " + exc);

            baseGroupID = 0;
        }

        baseGroupDatabaseConnector.close();

        // only want to generate the modifier list if the group is a collection and it's not unsaved
        generateUpdateIDList &= (baseGroupID != 0);

        debugOut("Saving as " + groupID + " / " + name + " with base group " + baseGroupID);

        // is this a new group?
        if ((baseGroupID == 0) || (!name.equals(groupName)))
        {
            // yep...now check to see if the group exists
            int group = getGroupID(uniqueCollectionID, name, vcID);
            if (group > 0)
            {
                // already exists, so point to existing
                baseGroupID = group;
                groupName = name;
                // Base is written through prepStringForQuery as text, the same form that is parsed
                // back when resolving the base.
                quickUpdate("UPDATE " + IG_TABLE_GROUPS + " SET Base = " + prepStringForQuery(group + "") + ", VCID = " + prepStringForQuery(vcID) + ", LastModifiedTimestamp = '" + new SimpleDate().get() + "' WHERE GroupID = " + groupID + ";");
            }
            else
            {
                // doesn't exist -- create it
                int newID = getNextGroupId();
                // If newID is not positive, nothing is inserted or replaced and -3 is returned.
                if (newID > 0)
                {
                    String timestamp = new SimpleDate().get();

                    // New base groups are type 2, with created and modified timestamps equal.
                    quickUpdate("INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, Name, GroupType, VCID, UniqueCollectionID, CreatedTimestamp, LastModifiedTimestamp) VALUES (" + newID + ", " + prepStringForQuery(name) + ", " + 2 + ", " + prepStringForQuery(vcID) + ", " + uniqueCollectionID + ", " + "'" + timestamp + "', " + "'" + timestamp + "')");

                    baseGroupID = newID;
                    groupName = name;
                    quickUpdate("UPDATE " + IG_TABLE_GROUPS + " SET Base = " + prepStringForQuery(newID + "") + ", VCID = " + prepStringForQuery(vcID) + ", LastModifiedTimestamp = '" + new SimpleDate().get() + "' WHERE GroupID = " + groupID + ";");
                }
                else
                    return -3;
            }
        }

        // before we actually commit any changes, need to generate a modified object ID list
        // this list will be used to clear thumbnail caches
        // modifiers --> any object who's associated image were added or removed from the group
        Set changedIDSet = new HashSet();

        if (generateUpdateIDList)
        {
            String changedIDQuery = null;
            // Builds the set of objects whose images differ between the base group and the edit
            // group. Images in baseGroupID but not in groupID were removed; the reverse were
            // added. Example: base images 10, 11, 12 and edit images 11, 12, 13 give 10 and 13,
            // then every ObjectID mapped to either.
            try
            {
                // FULL OUTER JOIN is not available everywhere; LEFT and RIGHT joins are tried below on failure
                changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base FULL OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE ( (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL) OR (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL)))";

                // collect the image ids first and query with a literal list instead of a sub query
                if (useValueFromSubQuery)
                {
                    // Image ids are fetched first and inlined, so ids 10 and 13 become "IN
                    // (10,13)".
                    StringBuffer imageIDsBuffer = new StringBuffer();
                    String subQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base FULL OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE ( (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL) OR (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL)";

                    debugOut("Execute sub query\n" + subQuery);

                    baseGroupDatabaseConnector.setQuery(subQuery);
                    baseGroupDatabaseConnector.runQuerySafe();

                    while (baseGroupDatabaseConnector.more())
                    {
                        if (imageIDsBuffer.length() > 0)
                            imageIDsBuffer.append(",");

                        imageIDsBuffer.append(baseGroupDatabaseConnector.getIntegerField("ImageID"));

                        baseGroupDatabaseConnector.next();
                    }

                    // avoid an empty IN list
                    if (imageIDsBuffer.length() == 0)
                        imageIDsBuffer.append("NULL");

                    // With the NULL placeholder the clause reads IN (NULL), which matches no row,
                    // so no object ids are collected.
                    changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (" + imageIDsBuffer.toString() + ")";

                    baseGroupDatabaseConnector.close();
                }

                debugOut("Execute query\n" + changedIDQuery);

                baseGroupDatabaseConnector.setQuery(changedIDQuery);
                baseGroupDatabaseConnector.runQuerySafe();

                while (baseGroupDatabaseConnector.more())
                {
                    changedIDSet.add(new Long(baseGroupDatabaseConnector.getLongField("ObjectID")));

                    baseGroupDatabaseConnector.next();
                }
            }
            catch (Throwable exc)
            {
                // Ids added before the failure stay in the set, and the HashSet drops the repeats
                // the retry adds. LEFT finds only removed images and RIGHT only added ones, so
                // together they give the same union as the full join.
                debugOut("Exception in saveAs() while determining modified object ids using FULL OUTER JOIN.  Retrying with LEFT and RIGHT: " + exc);
                baseGroupDatabaseConnector.close();

                // Let's TRY this again, shall we?
                // LEFT...
                try
                {
                    debugOut("try LEFT OUTER JOIN");

                    changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base LEFT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL))";

                    // collect the image ids first and query with a literal list instead of a sub query
                    if (useValueFromSubQuery)
                    {
                        StringBuffer imageIDsBuffer = new StringBuffer();
                        String subQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base LEFT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_base.groupid = " + baseGroupID + " AND table_temp.imageid IS NULL)";

                        debugOut("Execute sub query\n" + subQuery);

                        baseGroupDatabaseConnector.setQuery(subQuery);
                        baseGroupDatabaseConnector.runQuerySafe();

                        while (baseGroupDatabaseConnector.more())
                        {
                            if (imageIDsBuffer.length() > 0)
                                imageIDsBuffer.append(",");

                            imageIDsBuffer.append(baseGroupDatabaseConnector.getIntegerField("ImageID"));

                            baseGroupDatabaseConnector.next();
                        }

                        // avoid an empty IN list
                        if (imageIDsBuffer.length() == 0)
                            imageIDsBuffer.append("NULL");

                        changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (" + imageIDsBuffer.toString() + ")";

                        baseGroupDatabaseConnector.close();
                    }

                    debugOut("Execute LEFT OUTER JOIN query\n" + changedIDQuery);

                    baseGroupDatabaseConnector.setQuery(changedIDQuery);
                    baseGroupDatabaseConnector.runQuery();

                    while (baseGroupDatabaseConnector.more())
                    {
                        changedIDSet.add(new Long(baseGroupDatabaseConnector.getLongField("ObjectID")));

                        baseGroupDatabaseConnector.next();
                    }

                    baseGroupDatabaseConnector.close();

                    debugOut("try RIGHT OUTER JOIN");

                    changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base RIGHT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL))";

                    if (useValueFromSubQuery)
                    {
                        StringBuffer imageIDsBuffer = new StringBuffer();
                        String subQuery = "SELECT (CASE WHEN table_base.imageid IS NULL THEN table_temp.imageid ELSE table_base.imageid END) AS ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP + " table_base RIGHT OUTER JOIN " + IG_TABLE_GROUP_IMAGE_MAP + " table_temp " + "ON (table_base.imageid = table_temp.imageid AND table_base.groupid = " + baseGroupID + " AND table_temp.groupid = " + groupID + ") " + "WHERE (table_temp.groupid = " + groupID + " AND table_base.imageid IS NULL)";

                        debugOut("Execute sub query\n" + subQuery);

                        baseGroupDatabaseConnector.setQuery(subQuery);
                        baseGroupDatabaseConnector.runQuerySafe();

                        while (baseGroupDatabaseConnector.more())
                        {
                            if (imageIDsBuffer.length() > 0)
                                imageIDsBuffer.append(",");

                            imageIDsBuffer.append(baseGroupDatabaseConnector.getIntegerField("ImageID"));

                            baseGroupDatabaseConnector.next();
                        }

                        // avoid an empty IN list
                        if (imageIDsBuffer.length() == 0)
                            imageIDsBuffer.append("NULL");

                        changedIDQuery = "SELECT DISTINCT ObjectID FROM " + IG_TABLE_OBJECT_IMAGE_MAP + " WHERE ImageID IN (" + imageIDsBuffer.toString() + ")";

                        baseGroupDatabaseConnector.close();
                    }

                    debugOut("Execute RIGHT OUTER JOIN query\n" + changedIDQuery);

                    baseGroupDatabaseConnector.setQuery(changedIDQuery);
                    baseGroupDatabaseConnector.runQuery();

                    while (baseGroupDatabaseConnector.more())
                    {
                        changedIDSet.add(new Long(baseGroupDatabaseConnector.getLongField("ObjectID")));

                        baseGroupDatabaseConnector.next();
                    }
                }
                catch (Exception e)
                {
                    // A failure here is only logged. The contents are still replaced below and -1
                    // returned, with possibly fewer object ids reported.
                    debugOut("Exception in saveAs() during second attempt at reading modified object ids.  Thumbnail caches may not be updated.");
                }
            }

            baseGroupDatabaseConnector.close();

            // add all the object ids
            updatedObjectIds.addAll(changedIDSet);
        }

        // update contents
        quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + baseGroupID);
        // This copy runs only after the changed-object list is built. Once the base holds the edit
        // group's rows, the two sets match and the difference queries would find nothing. The
        // delete before it keeps the base from holding both old and new rows.
        quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP + "(GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder)" + " SELECT " + baseGroupID + " AS GroupID, ImageID, MviSeries, MpdSeries, ObjectID, AbsoluteOrder" + " FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);

        return -1;
    }


    /**
     * A type 3 edit group is removed together with the group its Base names. A type 2 group
     * removes only itself. Any other type, including 1, is refused with -3, the same code as an
     * exception. -4 means not found. The baseGroupID field is overwritten.
     */
    @Override
    public int deleteGroup(int groupID)
    {
        DatabaseConnector baseGroupDatabaseConnector = getDatabaseConnector();

        // set baseGroupID to one pointed to by group
        try
        {
            int groupType = -1;

            baseGroupDatabaseConnector.setQuery("SELECT * FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
            baseGroupDatabaseConnector.runQuery();
            if (baseGroupDatabaseConnector.more())
            {
                debugOut("IG.deleteGroup(), group found.");

                try
                {
                    groupType = baseGroupDatabaseConnector.getIntegerFieldByName("GroupType");

                    if (groupType == TEMPORARY_GROUP)
                    {
                        baseGroupID = baseGroupDatabaseConnector.getIntegerFieldByName("Base");

                        // remove the named group entry
                        quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                        // The group row goes after its map rows; the base group's rows follow
                        // below.
                        quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
                    }
                    else if (groupType == PERMANENT_GROUP)
                    {
                        baseGroupID = groupID;
                    }
                    else
                    {
                        debugOut("IG.deleteGroup(), cannot delete a collection group.");
                        baseGroupDatabaseConnector.close();
                        return -3;
                    }

                    // Closed before the deletes, because the success path returns without reaching
                    // the close at the end.
                    baseGroupDatabaseConnector.close();

                    // remove the group
                    quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + baseGroupID);
                    quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + baseGroupID);

                    return -1;
                }
                catch (Exception e)
                {
                    // Falls through to the final close and returns -3.
                    debugOut("Exception in deleteGroup() while determining group: " + e);
                }
            }
            else
            {
                debugOut("IG.deleteGroup(), group not found.");

                baseGroupDatabaseConnector.close();

                return -4;
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in deleteGroup() while determining group: " + exc);
        }

        baseGroupDatabaseConnector.close();

        return -3;
    }


    
    /**
     * Closes the image group currently in use. If a temp image group is open, then drop the group
     * and its image mappings.
     *
     * @return   -1 if the group was closed, -2 if no group is open.
     */
    @Override
    public int closeGroup() {
        if (imageGroupOpen == GROUP_OPEN) {
            if (groupType == TEMPORARY_GROUP) {
                quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
            }
            if (searchDatabaseConnector != null) {
                searchDatabaseConnector.close();
            }
            imageGroupOpen = GROUP_CLOSED;
            groupID = 0;
            readOnly = true;
            return -1;
        } else
            return -2;
    }



    /**
     * Close the temporary group denoted by the passed in ID.
     *
     * @param   groupID   A unique key (the database record key) that represents the group
     *                    to be closed.
     *
     * @return   A status code: -1 if the group was dropped, -4 if no such temporary group
     *           was found, -3 if the operation failed.
     */
    @Override
    public int closeGroup(int groupID) {

        DatabaseConnector databaseConnector = getDatabaseConnector();

        try {
            databaseConnector.setQuery("SELECT * FROM "
                                       + IG_TABLE_GROUPS + " WHERE ((GroupID = " + groupID
                                           + ") AND (GroupType = " + 3 + "))");
            databaseConnector.runQuery();
            debugOut("closeGroup query is " + databaseConnector.getQuery());

            // See if we find any records.  If so, drop the group.
            if (databaseConnector.more()) {
                debugOut("at least one group matches.");
                // This next query removes all references in GroupImageMap to
                // this group.
                quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                // Finally, remove the group record
                quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
                databaseConnector.close();
                return -1;
            } else {
                // Group wasn't found...
                databaseConnector.close();
                return -4;
            }
        } catch (Exception exc) {
            debugOut("Exception in closeGroup(): " + exc);
            databaseConnector.close();
            return -3;
        }
    }



    /**
     * Gets the number of images contained in the selected group.
     * 
     * @return int  The image count.
     */
    public int getImageCountOfGroup(int groupID) {

        String query = "SELECT Count(ImageID) AS Images FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID
                + ";";
        DatabaseConnector databaseConnector = getDatabaseConnector();
        
        try {
            databaseConnector.setQuery(query);
            databaseConnector.runQuery();
            if (databaseConnector.more()) {
                int count = databaseConnector.getIntegerFieldByName("Images");
                databaseConnector.close();
                return count;
            } else {
                return 0;
            }
        }
        catch (Exception exc) {
            return 0;
        } finally {
            databaseConnector.close();
        }
    }



    /**
     * States whether this driver allows object add/edit.
     * Can be overridden by a child class.
     */
    public boolean canEditObjects() { return true; }



    /**
     * Adds an object into the objects table, gives it a placeholder image and maps
     * that image to the matching collections.
     * 
     * @return
     *   True if the object data was added;
     *   false, if the data was not added for some reason
     */
    @Override
    public boolean addObject(Field[] fields, String[] values, String collectionName, String vcID) {
        DatabaseConnector fullInfoFieldDatabaseConnector = getDatabaseConnector();
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try {
            // 
            // create a new object ID for use with this object.  
            // 
            fullInfoFieldDatabaseConnector.setQuery("SELECT Max(" + IG_TABLE_OBJECTS_KEY + ") AS MaxID FROM "
                                             + IG_TABLE_OBJECTS + ";");
            fullInfoFieldDatabaseConnector.runQuery();
            if (fullInfoFieldDatabaseConnector.more()) {
                int newID = fullInfoFieldDatabaseConnector.getIntegerFieldByName("MaxID") + 1;
                fullInfoFieldDatabaseConnector.close();

                // Add object data
                String addObjectQuery = "INSERT INTO " + IG_TABLE_OBJECTS + " (" + IG_TABLE_OBJECTS_KEY + "";

                // add field names
                for (int i = 0; i < fields.length; i++) {
                    addObjectQuery += ", " + fields[i].fieldName.replace(' ', '_');
                }
                // add opening of the VALUES section to contain the values.
                // start with the key
                addObjectQuery += ") VALUES (" + newID;

                // add field values
                for (int i = 0; i < values.length; i++) {
                    addObjectQuery += ", ";
                    if (fields[i].fieldType == Field.TYPE_STRING) {
                        addObjectQuery += prepStringForQuery(values[i]);
                    } else {
                        // it could the delimited string values with multivalue fields:
                        addObjectQuery += (values[i].length() > 0) ? numericValueForQuery(values[i]) : "";
                        if ((fields[i].fieldType == Field.TYPE_INTEGER) && (values[i].length() == 0)) {
                            // Kluge for dealing with how Insight sends data, vs. what the
                            // database will take.
                            addObjectQuery += "0";
                        }
                    }
                }
                addObjectQuery += ");";

                debugOut("Add Object query is:\n" + addObjectQuery);
                fullInfoFieldDatabaseConnector.setQuery(addObjectQuery);
                fullInfoFieldDatabaseConnector.runUpdateQuery();
                fullInfoFieldDatabaseConnector.close();

                // at this point, the object is saved, and we have its new object ID.
                // We now need to assign a placeholder image to the object.

                // Open the ImageFiles table, get the minimum negative id, then subtract
                // one to denote a new negative image ID, and then insert three new records
                // into the ImageFiles table (one for each image resolution.)
                databaseConnector.setQuery("SELECT MIN(ImageID) AS MinimumID FROM " + IG_TABLE_IMAGE_FILES + ";");
                databaseConnector.runQuery();
                if (databaseConnector.more()) {
                    long newImageID = databaseConnector.getLongField("MinimumID") - 1;
                    debugOut("New Image ID = " + newImageID);

                    // create a placeholder thumbnail (for each size) so we have a placeholder that will show up in
                    // image query result hit lists until we attach a real image.
                    int size = 96;
                    for (int res = 0; res <= 2; res++) {
                        databaseConnector.close();
                        databaseConnector.setQuery(
                            "INSERT INTO " + IG_TABLE_IMAGE_FILES + 
                                " (ImageID, ResolutionSize, Format, LPSid, FileName, Width, Height)" +
                                " VALUES (" +
                                newImageID + ", " +
                                res + ", " +
                                "'JPEG', -1, " +
                                "'placeholder" + res + ".jpg', " +
                                size + ", " +
                                size + ");"
                        );
                        size *= 2;
                        debugOut("Insert into " + IG_TABLE_IMAGE_FILES + " query:\n" + databaseConnector.getQuery());
                        databaseConnector.runUpdateQuery();
                    }
                    databaseConnector.close();

                    // With the new image defined, now map the image to the object.
                    databaseConnector.setQuery("INSERT INTO " + IG_TABLE_OBJECT_IMAGE_MAP
                                               + " (ObjectID, ImageID)"
                                               + " VALUES (" + newID + ", " + newImageID + ");");
                    debugOut("Insert into " + IG_TABLE_OBJECT_IMAGE_MAP + " query:\n" + databaseConnector.getQuery());
                    databaseConnector.runUpdateQuery();
                    databaseConnector.close();

                    // At this point, the object has been added and mapped to its new image.
                    // Join the new image to its associated collection(s).
                    databaseConnector.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS + " WHERE (Name = "
                            + prepStringForQuery(collectionName) + " AND VCID = "
                            + prepStringForQuery(vcID) +
                            " AND GroupType = " + 1 + ")");
                    debugOut("Find collections query:\n" + databaseConnector.getQuery());
                    databaseConnector.runQuery();

                    int groupID;
                    DatabaseConnector imageMapDatabaseConnector = null;
                    while (databaseConnector.more()) {
                        groupID = databaseConnector.getIntegerFieldByName("GroupID");
                        // Join the new image with the current collection
                        imageMapDatabaseConnector = getDatabaseConnector();
                        imageMapDatabaseConnector.setQuery("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP
                                                       + " (GroupID, ImageID, ObjectID, AbsoluteOrder)"
                                                       + " VALUES (" + groupID + ", " + newImageID + ", 0, 0);");
                        debugOut("Insert into " + IG_TABLE_GROUP_IMAGE_MAP + " query:\n" + imageMapDatabaseConnector.getQuery());
                        imageMapDatabaseConnector.runUpdateQuery();
                        imageMapDatabaseConnector.close();
                        databaseConnector.next();
                    }
                    databaseConnector.close();
                    return true;
                }
                databaseConnector.close();
            } else {
                fullInfoFieldDatabaseConnector.close();
            }
        }
        catch (Exception exc) {
            // close any potentially open connections...
            fullInfoFieldDatabaseConnector.close();
            databaseConnector.close();
        }
        
        return false;
    }

    
    
    /**
     * Updates the given fields of an object in our table.
     * 
     * @return
     *   True if the object data was updated;
     *   false, if the data was not updated for some reason.
     */
    @Override
    public boolean editObject(long objectID, Field[] fields, String[] values) {
        try {
            StringBuffer editObjectQuery = new StringBuffer("UPDATE " + IG_TABLE_OBJECTS + " ");

            for (int i = 0; i < fields.length; i++) {
                if (i == 0) {
                    editObjectQuery.append("SET ");
                } else {
                    editObjectQuery.append(", ");
                }
                if (fields[i].fieldType == Field.TYPE_STRING) {
                    editObjectQuery.append(fields[i].fieldName.replace(' ', '_') + " = " + prepStringForQuery(values[i]));
                } else {
                    editObjectQuery.append(fields[i].fieldName.replace(' ', '_') + " = " + ((values[i].length() > 0) ? numericValueForQuery(values[i]) : ""));
                }
                if ((fields[i].fieldType == Field.TYPE_INTEGER)  && (values[i].length() == 0)) {
                    // Kluge for dealing with how Insight sends data, vs. what the
                    // database will take.
                    editObjectQuery.append("0");
                }
            }
            editObjectQuery.append(" WHERE " + IG_TABLE_OBJECTS_KEY + " = " + objectID + ";");
            
            debugOut("Edit Object query is:\n" + editObjectQuery);
            DatabaseConnector fullInfoFieldDatabaseConnector = getDatabaseConnector();
            boolean okay = true;
            try {
                fullInfoFieldDatabaseConnector.setQuery(editObjectQuery.toString());
                fullInfoFieldDatabaseConnector.runUpdateQuery();
            }
            catch (Exception exc) {
                okay = false;
            }
            fullInfoFieldDatabaseConnector.close();
            return okay;
        }
        catch (Exception exc) {
            return false;
        }
    }

    
    
    /**
     * Gets the data of the given object.
     * <P>
     * First the Fields catalog is read for the field definitions (display order, type,
     * vocabulary, string type, multi-value and date flags), then the object's record is
     * read from the objects table.
     * <P>
     * The result holds two entries per field: the Field, then its value as a string
     * (an empty string where the column is null). An empty array is returned if the
     * object is not found.
     */
    @Override
    public Object[] getObjectData(long objectID) {
        debugOut("getObjectData, objectID is " + objectID);

        Field[] gatherFields = new Field[0];
        int fieldCount = 0;
        String fieldQuery = "SELECT " + IG_TABLE_FIELDS
                + ".* FROM " + IG_TABLE_FIELDS
                + " WHERE (NOT (" + IG_TABLE_FIELDS + ".FieldType)=" + 0 + ")"
                + " ORDER BY " + IG_TABLE_FIELDS + ".DisplayOrder;";
        DatabaseConnector fullInfoFieldDatabaseConnector = getDatabaseConnector();
        try {
            fullInfoFieldDatabaseConnector.setQuery(fieldQuery);
            fullInfoFieldDatabaseConnector.runQuery();
            Vector fieldsVector = new Vector();
            boolean vocabField;
            int stringType;
            boolean multiValue;
            boolean sortable;
            boolean date;
            Field aField;
            while (fullInfoFieldDatabaseConnector.more()) {
                vocabField = (fullInfoFieldDatabaseConnector.getIntegerFieldByName("VocabField")
                    == 1);
                stringType = fullInfoFieldDatabaseConnector.getIntegerFieldByName("LongString");
                multiValue = (fullInfoFieldDatabaseConnector.getIntegerFieldByName("MultiValue")
                    == 1);
                sortable = fullInfoFieldDatabaseConnector.getIntegerFieldByName("Sortable")
                           == 1;
                date = false;
                try {
                    date = fullInfoFieldDatabaseConnector.getIntegerFieldByName("IsDate")
                        == 1;
                }
                catch (Exception exc) { /* column must not exist. ignore */ }
                
                aField = new Field(fullInfoFieldDatabaseConnector.getIntegerFieldByName("FieldId"),
                    IG_TABLE_OBJECTS,
                    fullInfoFieldDatabaseConnector.getFieldByName("FieldName"),
                    fullInfoFieldDatabaseConnector.getIntegerFieldByName("FieldType")
                );
                aField.vocabulary = vocabField;
                aField.stringType = stringType;
                aField.multiValue = multiValue;
                aField.date = date;
                
                fieldsVector.addElement(aField);
                fullInfoFieldDatabaseConnector.next();
            }

            // We have all the fields... Copy 'em over.
            gatherFields = new Field [fieldsVector.size()];
            fieldsVector.copyInto(gatherFields);
            fieldCount = gatherFields.length;
            debugOut(fieldCount + " fields to query.");
        } catch (Exception exc) {
            debugOut("Exception in getObjectData while gathering fields: " + exc);
        }
        fullInfoFieldDatabaseConnector.close();
            
        // at this point we have all the field objects.  Now we need to issue
        // the Full Info Query.

        String select = "SELECT " + IG_TABLE_OBJECTS + ".*";
        String from = " FROM " + IG_TABLE_OBJECTS + "";
        String where = " WHERE (" + IG_TABLE_OBJECTS_KEY + " = " + objectID + ");";
        String query = select + from + where;
        debugOut("full info query is...\n " + query);

        DatabaseConnector fullInformationDatabaseConnector = getDatabaseConnector();
        try {
            fullInformationDatabaseConnector.setQuery(query);
            fullInformationDatabaseConnector.runQuery();

            if (fullInformationDatabaseConnector.more()) {
                debugOut("At least one element found.");
                // Since we know our max size, initialize to that max size.
                // Same as a vector read would do given the same intelligence.
                int fullInfoSize = fieldCount * 2;
                int position = 0;

                Object[] bufferResults = new Object[fullInfoSize];
                String result = null;
                for (int i = 0; i < fieldCount; i++) {
                    // JDBC easily throws "Invalid column name" exceptions, so we
                    // must catch a style
                    // of exception here in order to prevent our code from breaking in
                    // an easily avoidable fashion.
                    try {
                        result = fullInformationDatabaseConnector.getFieldByName(gatherFields[i].fieldName.replace(' ', '_'));
                        if (result != null) {
                                bufferResults[position++] = gatherFields[i];
                                bufferResults[position++] = result;
                        } else {
                                bufferResults[position++] = gatherFields[i];
                                bufferResults[position++] = "";
                        }
                    } catch (Exception exc) {
                        debugOut("Exception while attempting to gather data from field " + gatherFields[i].fieldName);
                        debugOut(exc.toString());
                    }
                }

                fullInformationDatabaseConnector.close();
                // the pairs of the fields skipped above (no column of the object table) are left out
                return (position == fullInfoSize) ? bufferResults : java.util.Arrays.copyOf(bufferResults, position);
            } else {
                debugOut("No matching elements.");
                fullInformationDatabaseConnector.close();
                return new Object [0];
            }
        }
        catch (Exception exc) {
            debugOut("Exception in getObjectData: " + exc);
            fullInformationDatabaseConnector.close();
            return new Object [0];
        }
    }

    
    
    /**
     * For the given unique collection id and imageID, return the dimension for
     * that image.
     **/
    @Override
    public ObjectDimension getObjectDimension(Integer uniqueCollectionID, long imageID) {
        debugOut("getObjectDimension(), image ID: " + imageID);

        ObjectDimension objectDimension = new ObjectDimension(imageID);

        DatabaseConnector dbConnect = getDatabaseConnector();
        try {
            // get the width and height field id's for the given dimension id
            String dimQuery = "SELECT * FROM IROBJECTDIMENSION WHERE UniqueCollectionID = " + uniqueCollectionID;
            dbConnect.setQuery(dimQuery);
            dbConnect.runQuery();
            if (dbConnect.more()) { // Should only be one record
                int widthFieldID = dbConnect.getIntegerFieldByName("WidthFieldID");
                int heightFieldID = dbConnect.getIntegerFieldByName("HeightFieldID");
                int metric = dbConnect.getIntegerFieldByName("Metric");
                objectDimension.metric = metric;

                // get the field names
                dbConnect.setQuery("SELECT FieldId, FieldName FROM " + IG_TABLE_FIELDS +
                    " WHERE (FieldId = " + widthFieldID + " OR FieldId = " + heightFieldID + ")");
                debugOut("Query: \n" + dbConnect.getQuery());
                dbConnect.runQuery();

                if (dbConnect.more()) {
                    String widthFieldName = null;
                    String heightFieldName = null;
                    int fieldID;
                    while (dbConnect.more()) {
                        fieldID = dbConnect.getIntegerFieldByName("FieldId");
                        if (fieldID == widthFieldID)
                            widthFieldName = underscoreFieldName(dbConnect.getFieldByName("FieldName"));
                        if (fieldID == heightFieldID)
                            heightFieldName = underscoreFieldName(dbConnect.getFieldByName("FieldName"));
                        dbConnect.next();
                    }

                    if (widthFieldName != null && heightFieldName != null) {
                        // For the associated image get the width and height data
                        SqlQueryGenerator queryGenerator = getQueryGenerator();

                        queryGenerator.addTable(IG_TABLE_OBJECTS, null, new String[] {"ObjectID", widthFieldName, heightFieldName});
                        queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[]{});
                        queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS,
                            new String[]{"ObjectID"}, 0);
                        queryGenerator.appendToWhere(IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = " + imageID);

                        dbConnect.setQuery(queryGenerator.getQuery());
                        debugOut("Dimension query: \n" + dbConnect.getQuery());
                        dbConnect.runQuery();

                        if (dbConnect.more()) {
                            objectDimension.objectID = dbConnect.getLongField("ObjectID");
                            objectDimension.convertDimension(dbConnect.getFieldByName(widthFieldName),
                                                             dbConnect.getFieldByName(heightFieldName));
                        }
                    }
                }
            }

        } catch (Exception exc) {
            debugOut("Exception in getObjectDimension: " + exc);
        }
        dbConnect.close();
        return objectDimension;
    }



    /**
     * Gets the values of the displayed fields of the given object.
     * <P>
     * First the Fields catalog is read for the displayed fields, then the object is
     * read, joined with its image files at the requested thumbnail size and their LPS.
     * A FieldValue is returned for each displayed field that has a non-null value.
     * An empty array is returned if nothing matches.
     */
    @Override
    public FieldValue[] getFullInformation(long objectID) {

        debugOut("getFullInformation, objectID is " + objectID);

        // First, get the list of Fields that are currently displayed.
        String fieldQuery = "SELECT "
            + IG_TABLE_FIELDS + ".FieldID, "
            + IG_TABLE_FIELDS + ".FieldName, "
            + IG_TABLE_FIELDS + ".TableName, "
            + IG_TABLE_FIELDS + ".DisplayOrder, "
            + IG_TABLE_FIELDS + ".FieldType"
            + " FROM " + IG_TABLE_FIELDS
            + " WHERE " + IG_TABLE_FIELDS
            + ".Displayed = 1"
            + " AND " + IG_TABLE_FIELDS
            + ".FieldType <> " + 0
            + " ORDER BY " + IG_TABLE_FIELDS + ".DisplayOrder";
        DatabaseConnector connector = getDatabaseConnector();
        connector.setQuery(fieldQuery);
        connector.runQuery();

        String[] gatherFields = new String[0];
        Integer[] gatherFieldIDs = new Integer[0];
        Vector gatherFieldsVector = new Vector();
        Vector gatherFieldIDsVector = new Vector();

        String theFieldName = "";
        while (connector.more()) {
            theFieldName = "";
            int theFieldID = 0;
            try {
                theFieldName = connector.getFieldByName("FieldName");
                theFieldID = connector.getIntegerField("FieldID");
            } catch (Exception exc) {
                theFieldName = "";
                debugOut("Exception in getFullInformation(): " + exc);
            }
            gatherFieldsVector.addElement(theFieldName.replace(' ', '_'));
            gatherFieldIDsVector.addElement(new Integer(theFieldID));
            connector.next();
        }
        connector.close();
        int fieldCount = gatherFieldsVector.size();
        debugOut(fieldCount + " fields to query.");
        gatherFields = new String[gatherFieldsVector.size()];
        gatherFieldsVector.copyInto(gatherFields);
        gatherFieldIDs = new Integer[gatherFieldIDsVector.size()];
        gatherFieldIDsVector.copyInto(gatherFieldIDs);

        // at this point we have all the field names.  Now we need to issue
        // the Full Info Query.
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        queryGenerator.addTable(IG_TABLE_OBJECTS, null, "*");
        queryGenerator.addTable(IG_TABLE_LPS, null, new String[]{});
        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{});
        queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[]{});
        queryGenerator.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES,
            new String[]{"LPSid"}, 0);
        queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_IMAGE_FILES,
            new String[]{"ImageID"}, 0);
        queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS,
            new String[]{"ObjectID"}, 0);
        queryGenerator.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = "
            + requestedThumbnailSize + ") AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + objectID + ")");

        connector.setQuery(queryGenerator.getQuery());
        debugOut("Full info query :\n" + connector.getQuery());
        connector.runQuery();

        if (connector.more()) {
            debugOut("At least one element found.");
            // Since we know our max size, initialize to that max size.
            // Same as a vector read would do given the same intelligence.
            int fullInfoSize = fieldCount * 2;

            Vector bufferResults = new Vector(fullInfoSize);
            String result = null;
            for (int i = 0; i < fieldCount; i++) {
                // JDBC easily throws "Invalid column name" exceptions, so we
                // must catch a style
                // of exception here in order to prevent our code from breaking in
                // an easily avoidable fashion.
                try {
                    result = connector.getStringField(gatherFields[i]);
                    if (result != null) {
                        bufferResults.addElement(new FieldValue(gatherFieldIDs[i].intValue(),
                            gatherFields[i].replace('_', ' '), result, false));
                    }
                } catch (Exception exc) {
                    debugOut("Exception while attempting to gather data from field " + gatherFields[i]
                            + ":\n" + InsightUtilities.getStackTrace(exc));
                }
            }
            FieldValue[] results = new FieldValue[bufferResults.size()];
            bufferResults.copyInto(results);

            connector.close();
            return results;

        } else {
            debugOut("No matching elements.");
            connector.close();
            return new FieldValue [0];
        }
    }



    //===============================================================
    // METHOD : getFullInformationWrap()
    //===============================================================
    /**
     * Returns an HTML string that contains all object metadata for a single object.
     *
     * @param objectID   a unique identifier to access the metadata for one object
     * @param width      width attribute of the generated HTML table
     * @return an HTML formatted string of all fields and values in the database for the object
     */
    public String getFullInformationWrap(long objectID, String width) {
        FieldValue[] fullInformation = getFullInformation(objectID);

        StringBuffer formatted = new StringBuffer("<table border=0 cellpadding=0 cellspacing=5 width=\"" + CoreUtilities.attValueEncode(width) + "\">");

        for (int i = 0; i < fullInformation.length; i++) {
            if (fullInformation[i] != null) {
                formatted.append("<tr><td width=40% align=left valign=top><font size=-1><b>" + fullInformation[i].displayName + ":</b></font></td><td width=60% align=left valign=top><font size=-1>" + CoreUtilities.attValueEncode(fullInformation[i].value) + "</font></td></tr>");
            }
        }

        formatted.append("</table>");

        return formatted.toString();
    }


    //===============================================================
    // METHOD : getImage()
    //===============================================================
    /**
     * Returns a URL ( <code> protocol://host/filename </code> ) to point to a single image,
     * using profile 1 and collection 1.
     *
     * @param imageID         a unique identifier to point to one image in the database
     * @param resolutionCode  an integer resolution code
     * @return an absolute URL to fetch an object
     */
    @Override
    public String getImage(long imageID, int resolutionCode) {
        return getImage(imageID, resolutionCode, 1, 1);
    }


    //===============================================================
    // METHOD : getImageFromObjectID()
    //===============================================================
    /**
     * Returns a URL ( <code> protocol://host/filename </code> ) to point to a single image using an objectID
     *
     * @param objectID        a unique identifier of the object the image is mapped to
     * @param resolutionCode  an integer resolution code
     * @return an absolute URL to fetch an object, or an empty string if none is found
     */
    @Override
    public String getImageFromObjectID(String objectID, int resolutionCode, int profileID, int userCollection) {
        debugOut("in getImageFromObjectID(): objectID: " + objectID + ", resolutionCode: " + resolutionCode);

        Long numericObjectID = parseId(objectID);

        if (numericObjectID == null) {
            //nothing found
            return "";
        }

        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        //assemble query
        queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, "ObjectID");

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "FileName", "LPSid", "Width as ImageWidth", "Height as ImageHeight"
        });

        queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP, new String[] {
            "ImageID"
        }, 0);

        queryGenerator.appendToWhere(IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + numericObjectID.longValue() + " AND " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode);

        boolean includeSps = (profileID >= 0) || (userCollection >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[] {
                "ResolutionSize", "Format", "MediaType"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
        }

        //run query
        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Get image from objectID query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        //try and get the url
        if (databaseConnector.more()) {
            debugOut("At least one element found.");

            String URL = "";

            try {
                //attempt to insert values from database to URL
                URL = getMediaUrl(databaseConnector);
            }
            catch (Exception exc) {
                URL = "";
                debugOut("Exception in getImageFromObjectID(): " + exc);
            }

            //clean up
            databaseConnector.close();

            debugOut("The URL is " + URL);

            return URL;
        }
        else {
            //nothing found
            databaseConnector.close();

            return "";
        }
    }


    //===============================================================
    // METHOD : getImage()
    //===============================================================
    /**
     * Returns a URL ( <code> protocol://host/filename </code> ) to point to a single image.
     *
     * @param imageID         a unique identifier to point to one image in the database
     * @param resolutionCode  an integer resolution code
     * @return an absolute URL to fetch an object, or an empty string if none is found
     */
    @Override
    public String getImage(long imageID, int resolutionCode, int profileID, int userCollection) {
        debugOut("getImage " + imageID + " at resolution " + resolutionCode);

        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        //assemble query
        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "ImageID", "FileName"
        });

        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID + " AND " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode);

        boolean includeSps = (profileID >= 0) || (userCollection >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
        }

        //run query
        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Get image query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        //try and get the url
        if (databaseConnector.more()) {
            debugOut("At least one element found.");

            String URL = "";

            try {
                //attempt to insert values from database to URL
                URL = getMediaUrl(databaseConnector);
            }
            catch (Exception exc) {
                URL = "";
                debugOut("Exception in getImage(): " + exc);
            }

            //clean up
            databaseConnector.close();

            debugOut("The URL is " + URL);

            return URL;
        }
        else {
            //nothing found
            databaseConnector.close();

            return "";
        }
    }


    //===============================================================
    // METHOD : getURLs()
    //===============================================================
    /**
     * Returns pairs of URL and format for the image, using profile 1 and collection 1.
     *
     * @param imageID  a unique identifier to point to one image in the database
     * @return an array holding a URL followed by its format for each resolution
     */
    @Override
    public Object[] getURLs(long imageID) {
        return getURLs(imageID, 1, 1);
    }


    //===============================================================
    // METHOD : getURLs()
    //===============================================================
    /**
     * Returns pairs of URL and format for the image.
     *
     * @param imageID  a unique identifier to point to one image in the database
     * @return an array holding a URL followed by its format for each resolution
     */
    @Override
    public String[] getURLs(long imageID, int profileID, int collectionID) {
        Object[] urls = getURLsAndDimensions(imageID, profileID, collectionID);

        // 2 url strings for each resolutions
        String[] urlstrings = new String[18];
        int stringPosition = 0;

        for (int i = 0; i < urls.length; i+=3) {
            urlstrings[ stringPosition++ ] = (String) urls[i];
            urlstrings[ stringPosition++ ] = (String) urls[i+1];
        }

        return urlstrings;
    }


    /**
     * For advanced controllers, to get the URL strings and image dimensions for the images, all at once
     *
     * @param imageIDs  an array listing unique identifiers to point to multiple images in the database
     *
     * <br><br>return an array holding, per image id, an array of nine resolutions with three places each:
     *<br>    index 0 - url for the first resolution. (String)
     *<br>    index 1 - Format for the first resolution, or null if it's not supported. (String)
     *<br>    index 2 - Dimension for the first resolution, or null if it's not supported (Dimension)
     *<br>    index 3 - url for the second resolution. (String)
     *<br>    index 4 - Format for the second resolution, or null if it's not supported. (String)
     *<br>    index 5 - Dimension for the second resolution, or null if it's not supported (Dimension)
     *<br><br>      etc etc etc
     *<br>    index 24 - url for the ninth resolution. (String)
     *<br>    index 25 - Format for the ninth resolution, or null if it's not supported. (String)
     *<br>    index 26 - Dimension for the ninth resolution, or null if it's not supported (Dimension)
     */
    public Object[] getURLsAndDimensions(String[] imageIDs, int profileID, int userCollectionID) {
        Object returnUrls[] = new Object[imageIDs.length];
        String imageIDList = "";

        debugOut("in getURLsAndDimensions() for images.");

        int i = 0;

        for (i = 0; i < imageIDs.length && imageIDs[i] != null; i++) {
            Long numericImageID = parseId(imageIDs[i]);

            if (numericImageID == null) {
                continue;
            }
            if (imageIDList.length() > 0) {
                imageIDList += ", ";
            }
            imageIDList += numericImageID.longValue();
        }
        if (imageIDList.equals("")) {
            Arrays.fill(returnUrls, new Object[27]);
            return returnUrls;
        }

        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "Format", "ImageID", "FileName", "Width", "Height"
        });
        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID IN (" + imageIDList + ")");

        boolean includeSps = (profileID >= 0) || (userCollectionID >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollectionID);
        }
        queryGenerator.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
        queryGenerator.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        while (databaseConnector.more()) {
            String imageID = null;

            try {
                imageID = databaseConnector.getLongField("ImageID") + "";
            }
            catch (Exception exc) {
                debugOut("Exception in getURLsAndDimensions() for images: " + exc);
                imageID = null;
            }
            if (imageID == null) {
              databaseConnector.next();
              continue;
            }
            Object urls[] = new Object[27];
            String URL = "";

            // read consecutive rows of the same image, at most nine resolutions
            for (i = 0; i < 9; i++) {
                URL = "";

                try {
                    URL = getMediaUrl(databaseConnector);
                    urls[ (i * 3) ] = URL;
                    urls[ (i * 3) + 1] = databaseConnector.getFieldByName("Format");
                    urls[ (i * 3) + 2] = new Dimension(databaseConnector.getIntegerFieldByName("Width"), databaseConnector.getIntegerFieldByName("Height"));
                }
                catch (Exception exc) {
                    URL = "";
                    debugOut("Exception in getURLsAndDimensions() for images: " + exc);
                }
                databaseConnector.next();
                if (!databaseConnector.more()) {
                    break;
                }
                String nextImageID = null;

                try {
                    nextImageID = databaseConnector.getLongField("ImageID") + "";
                }
                catch (Exception exc) {
                    debugOut("Exception in getURLsAndDimensions() for images: " + exc);
                    nextImageID = null;
                }
                if ( (nextImageID == null) || (!nextImageID.equals(imageID))) {
                    break;
                }
            }

            for (i = 0; i < imageIDs.length && imageIDs[i] != null; i++) {
                if (imageIDs[i].equals(imageID)) {
                    returnUrls[i] = urls;
                }
            }
        }
        Object urls[] = null;

        // images without any rows share one empty array
        for (i = 0; i < returnUrls.length; i++) {
            if (returnUrls[i] == null) {
                if (urls == null) {
                    urls = new Object[27];

                }
                returnUrls[i] = urls;
            }
        }

        databaseConnector.close();

        return returnUrls;
    }


    /**
     * For advanced controllers, to get the URL strings and image dimensions for the image, all at once
     *
     * @param imageID  a unique identifier to point to one image in the database
     *
     * <br><br>return an array of nine resolutions with three places each:
     *<br>    index 0 - url for the first resolution. (String)
     *<br>    index 1 - Format for the first resolution, or null if it's not supported. (String)
     *<br>    index 2 - Dimension for the first resolution, or null if it's not supported (Dimension)
     *<br>    index 3 - url for the second resolution. (String)
     *<br>    index 4 - Format for the second resolution, or null if it's not supported. (String)
     *<br>    index 5 - Dimension for the second resolution, or null if it's not supported (Dimension)
     *<br><br>      etc etc etc
     *<br>    index 24 - url for the ninth resolution. (String)
     *<br>    index 25 - Format for the ninth resolution, or null if it's not supported. (String)
     *<br>    index 26 - Dimension for the ninth resolution, or null if it's not supported (Dimension)
     */
    @Override
    public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID) {
        return getURLsAndDimensions(imageID, profileID, collectionID, null);
    }


    /**
     * For advanced controllers, to get the URL strings and image dimensions for the image, all at once
     *
     * @param imageID  a unique identifier to point to one image in the database
     * @param maxResolution  if not null, images of media type 1 above this resolution size are skipped
     *
     * <br><br>return an array of nine resolutions with three places each:
     *<br>    index 0 - url for the first resolution. (String)
     *<br>    index 1 - Format for the first resolution, or null if it's not supported. (String)
     *<br>    index 2 - Dimension for the first resolution, or null if it's not supported (Dimension)
     *<br>    index 3 - url for the second resolution. (String)
     *<br>    index 4 - Format for the second resolution, or null if it's not supported. (String)
     *<br>    index 5 - Dimension for the second resolution, or null if it's not supported (Dimension)
     *<br><br>      etc etc etc
     *<br>    index 24 - url for the ninth resolution. (String)
     *<br>    index 25 - Format for the ninth resolution, or null if it's not supported. (String)
     *<br>    index 26 - Dimension for the ninth resolution, or null if it's not supported (Dimension)
     */
    public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID, Integer maxResolution) {
        debugOut("in getURLsAndDimensions().");

        Object urls[] = new Object[27];
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "Format", "ImageID", "FileName", "Width", "Height", "ResolutionSize", "MediaType"
        });
        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);

        boolean includeSps = (profileID >= 0) || (collectionID >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + " AND " + IG_TABLE_IMAGE_FILES + ".Format != 'SOURCE'");
        }

        queryGenerator.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        if (databaseConnector.more()) {
            String URL = "";

            for (int i = 0; i < 9; i++) {
                URL = "";

                try {
                    int mediaType = databaseConnector.getIntegerField("MediaType");

                    if ( (maxResolution != null) && (mediaType == ImageFile.MEDIA_TYPE_IMAGE) && (databaseConnector.getIntegerField("ResolutionSize") > maxResolution)) {
                      databaseConnector.next();
                      if (!databaseConnector.more()) {
                          break;
                      }
                      continue;
                    }

                    URL = getMediaUrl(databaseConnector);
                    urls[ (i * 3) ] = URL;
                    urls[ (i * 3) + 1] = databaseConnector.getFieldByName("Format");
                    urls[ (i * 3) + 2] = new Dimension(databaseConnector.getIntegerFieldByName("Width"), databaseConnector.getIntegerFieldByName("Height"));

                }
                catch (Exception exc) {
                    URL = "";
                    debugOut("Exception in getURLsAndDimensions(): " + exc);
                }

                databaseConnector.next();

                if (!databaseConnector.more()) {
                    break;
                }
            }
        }
        databaseConnector.close();

        return urls;
    }


    /**
    * For advanced controllers, to get the URL, as well as the filename and ResolutionSize, all at once
    *
    * @param imageID  a unique identifier to point to one image in the database
    * @param resolutionSize  the resolution to be returned, or a negative value for the source image
    *
    * <br><br>return an array of three objects.
    *<br>    index 0 - url . (String)
    *<br>    index 1 - full file name of the media (String)
    *<br>    index 2 - the resolution size (Integer)
    */
    public Object[] getMediaURL(long imageID, int profileID, int collectionID, int resolutionSize) {
        debugOut("in getMediaURL().");

        Object[] urlInfo = new Object[3];
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "Format", "ImageID", "FileName", "Width", "Height", "ResolutionSize", "MediaType"
        });
        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);
        if (resolutionSize < 0) {
            queryGenerator.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".Format = 'SOURCE'" + " and " +
                                          IG_TABLE_IMAGE_FILES + ".MediaType = 1" + ") or " +
                                          "(" + IG_TABLE_IMAGE_FILES + ".MediaType != 1 and " +
                                          IG_TABLE_IMAGE_FILES + ".ResolutionSize = 2" + ")");
        }
        else {
            queryGenerator.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".MediaType = 1" + " and " +
                                          IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionSize + ")");
        }

        boolean includeSps = (profileID >= 0) || (collectionID >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
        }

        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        if (databaseConnector.more()) {
            try {
                urlInfo[0] = getMediaUrl(databaseConnector);
                urlInfo[1] = databaseConnector.getFieldByName("FileName");
                int resolution = databaseConnector.getIntegerFieldByName("ResolutionSize");

                urlInfo[2] = new Integer(resolution);

                debugOut("getMediaURL: Source URL: " + urlInfo[0]);
                debugOut("getMediaURL: Source File Name: " + urlInfo[1]);
                debugOut("getMediaURL: ResolutionSize: " + urlInfo[2]);
            }
            catch (Exception exc) {
                debugOut("Exception in getMediaURL(): " + exc);
            }
            databaseConnector.close();
            return urlInfo;
        }
        else {
            //nothing found
            databaseConnector.close();

            return urlInfo;
        }
    }


    //===============================================================
   // METHOD : attemptBrowserLogin()
   //===============================================================
    /**
     * Determines if the passed password/username combination is a valid login
     * for the given collection ID.  If this succeeds, we return back the UserID,
     * otherwise return 0 indicating a login failure.
     */
    public int attemptBrowserLogin(String username, String password, int collectionID) {
        int loginUserID = 0;

        try {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            SqlQueryGenerator sqlGen = getQueryGenerator();

            if (useDistinctKeyword) {
                sqlGen.setDistinctKeyword("DISTINCT");
            }

            sqlGen.addTable("USERLIST", null, "UserID");

            sqlGen.addJoin("UserGroupProfileMap", "USERLIST", "UserID", 0);
            sqlGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "USERGROUPS", "GroupID", 0);

            sqlGen.addJoin("USERGROUPS", "USERGROUPSERVERMAP", "GroupID", 0);
            sqlGen.addJoin("USERGROUPSERVERMAP", "COLLECTIONS", "ServerID", 0);

            sqlGen.appendToWhere("((USERLIST.UserName=" + prepStringForQuery(username) + ")" + " AND " + "(" + "USERLIST" + ".Password=" + prepStringForQuery(password) + ")" + " AND " + "(" + "COLLECTIONS" + ".CollectionID=" + collectionID + "))");

            databaseConnector.setQuery(sqlGen.getQuery());
            databaseConnector.runQuery();

            if (databaseConnector.more()) {
                loginUserID = databaseConnector.getIntegerFieldByName("UserID");
            }

            //cleanup
            databaseConnector.close();
        }
        catch (Exception e) {
            debugOut("Exception in attemptBrowserLogin(): " + e);
            debugFile("Exception in attemptBrowserLogin(): " + e, 1);
        }

        return loginUserID;
    }


    //===============================================================
    // METHOD : setSortField()
    //===============================================================
    /**
     * Sets the attribute by which you may wish to sort the result set.  Spaces in the
     * name are replaced by underscores.
     *
     * @param field the name of the attribute you wish to sort by.
     * @see #setSortFields
     * @see #getSortFields
     */
    @Override
    public void setSortField(String field) {
        sortFields = new String[1];
        sortFields[0] = field.replace(' ', '_');
    }


    //===============================================================
    // METHOD : setSortFields()
    //===============================================================
    /**
     * Sets the attributes by which you may wish to sort the result set.  The order of the
     * array determines the order in which the values are sorted.  Spaces in the names are
     * replaced by underscores.
     *
     * @param fields the names of the attributes you wish to sort by.
     * @see #setSortField
     * @see #getSortFields
     */
    @Override
    public void setSortFields(String[] fields) {
        sortFields = new String[fields.length];

        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                sortFields[i] = fields[i].replace(' ', '_');
                debugOut("Sort field " + i + " = " + sortFields[i]);
            }
            else {
                sortFields[i] = null;
            }
        }
    }


    /**
     * Sets the size of the thumbnails to be returned.
     */
    @Override
    public void setThumbnailSize(int size) {
        requestedThumbnailSize = size;
    }


    //===============================================================
    // METHOD : getSortFields()
    //===============================================================
    /**
     * Returns the names of the fields by which the user would like
     * to sort.
     *
     * @return names of the attributes you wish to sort by.
     * @see #setSortField
     * @see #setSortFields
     */
    @Override
    public String[] getSortFields() {
        return sortFields;
    }


    /**
     * Returns the value of requestedThumbnailSize.
     * @return the value of the requestedThumbnailSize variable
     */
    @Override
    public int getThumbnailSize() {
        return requestedThumbnailSize;
    }


    /**
    * Convert a name that has spaces into underscores for the query.
    * Height and Width are given aliases instead.
    *
    * @param fieldName The field to modify for the query
    */
   protected String convertFieldName(String fieldName)
   {
       if(fieldName.equalsIgnoreCase("Width"))
           return IG_TABLE_OBJECTS + ".Width as objectWidth";
       else if(fieldName.equalsIgnoreCase("Height"))
           return IG_TABLE_OBJECTS + ".Height as objectHeight";

       return IG_TABLE_OBJECTS + "." + underscoreFieldName(fieldName);
   }


   /**
    * Convert a sort field into underscores for the query.  ImageID, Height and Width
    * are used as they are.
    *
    * @param sort  The string to modify for the sort portion of the query
    */
   protected String convertSortField(String sort)
   {
       if(sort.equalsIgnoreCase("ImageID"))
           return IG_TABLE_IMAGE_FILES + ".ImageID";
       else if(sort.equalsIgnoreCase("Width"))
           return IG_TABLE_OBJECTS + ".Width";
       else if(sort.equalsIgnoreCase("Height"))
           return IG_TABLE_OBJECTS + ".Height";

       return IG_TABLE_OBJECTS + "." + underscoreFieldName(sort);
   }


   /**
    * Convert a keyword, making sure to escape special characters and replacing any wildcard characters
    * with the ones that are supported by the underlying database.
    *
    * @param keyword The keyword to process
    * @return A processed keyword
    */
   protected String convertKeyword(String keyword) {
       String toReturn = escapeSpecialCharacters(keyword);
       toReturn = InsightUtilities.replaceSubstrings(toReturn, "?", CHAR_WILDCARD_SYMBOL);
       toReturn = InsightUtilities.replaceSubstrings(toReturn, "*", STRING_WILDCARD_SYMBOL);

       return toReturn;
   }


   /**
    * Parses a numeric identifier.
    *
    * @param id the identifier as text
    * @return the identifier as a number, or null if it is not a number
    */
   private static Long parseId(String id) {
       if (id == null) {
           return null;
       }
       try {
           return Long.valueOf(id.trim());
       }
       catch (NumberFormatException e) {
           return null;
       }
   }


	/**
	 * Creates a string which can be appended to the "SELECT" portion of an SQL
	 * query.  Null, empty and repeated field names are skipped; each remaining
	 * name is converted with convertFieldName() and the results are joined with ", ".
	 * @param fieldNames An array of field names which need to be retrieved at a minimum
	 * @returns A String which contains the comma-separated select list
	 */
	protected String createFieldSelectList(String[] fieldNames)
	{
		boolean addThisField;
		String ret = "";
		int count = 0;

		// A null array throws NullPointerException. An array holding only null or empty names
		// yields "". For example, {"A", null, "A", "B"} gives convertFieldName("A") + ", " +
		// convertFieldName("B").
		for (int i = 0; i < fieldNames.length; i++)
		{
			addThisField = (fieldNames[i] != null) && (fieldNames[i].length() > 0);
			if (addThisField)
			{
				//check to make sure we aren't repeating fields
				for (int uniqueCheck = 0; uniqueCheck < i; uniqueCheck++)
				{
					if ((fieldNames[uniqueCheck] != null) && fieldNames[i].equals(fieldNames[uniqueCheck]))
					{
						addThisField = false;
						break;
					}
				}

				if (addThisField)
				{
					if (ret.length() > 0)
						ret += ", ";
					ret += convertFieldName(fieldNames[i]);
					count++;
				}
			}
		}
		return ret;
	}


	/**
	 * Returns a string that can be used as the second half of an SQL statement's 'order by' clause.
	 * Null, empty and repeated field names are skipped; each remaining name is converted with
	 * convertSortField().
	 * @param sortFields An array which contains strings with the fieldnames which need to be specifically sorted on.
	 * @returns a String which is the list of fields which the returned data needs to be sorted on (without the 'order by' key phrase).
	 */
	protected String createOrderBy(String[] sortFields)
	{
		boolean addThisField;
		String ret = new String();
		int count = 0;

		for (int i = 0; i < sortFields.length; i++)
		{
			addThisField = (sortFields[i] != null) && (sortFields[i].length() > 0);
			if (addThisField)
			{
				//check to make sure we aren't repeating fields
				for (int uniqueCheck = 0; uniqueCheck < i; uniqueCheck++)
				{
					// Duplicate handling matches createFieldSelectList: the first occurrence is
					// kept and input order is preserved.
					if ((sortFields[uniqueCheck] != null) && (sortFields[i].equals(sortFields[uniqueCheck])))
					{
						addThisField = false;
						break;
					}
				}

				if (addThisField)
				{
					if (count > 0)
						ret += ", ";
					ret += convertSortField(sortFields[i]);
					count++;
				}
			}
		}
		return ret;
	}


	/**
	 * Creates an SQL clause based on data passed into the method
	 * @param fieldName The name of the field the clause applies to
	 * @param fieldType The number of the field type
	 * @param relationship The relationship code that the part of the statement will be using (=, LIKE, &gt;, ...); 0 yields an empty clause
	 * @param searchValue The string which contains the search criteria for which we are searching.
	 * @param useLowerOnSearchValue Whether string search values are wrapped in LOWER()
	 * @returns String the SQL clause
	 */
	public String createEquivalenceRelationshipClause(String fieldName, int fieldType, int relationship, String searchValue, boolean useLowerOnSearchValue)
	{
		String toReturn = "";

		// Relationship 0 returns an empty string and no clause at all.
		if (relationship != FieldCriterion.NO_RELATIONSHIP)
		{
			// A null fieldName makes this StringBuffer constructor throw NullPointerException.
			StringBuffer buffer = new StringBuffer(fieldName);

			// Relationship codes map to operators. 1 is equality, 2 is contains, 3 is starts-with,
			// 4 is ends-with, 5 to 8 are >, <, >= and <=, 9 is does-not-contain and 10 is
			// not-equal. 11 and 12 both ignore the search value and the field type.
			switch (relationship)
			{
				case FieldCriterion.EQUALTO:
					// fieldType 1 is the only type that can take LOWER(). fieldType 3 is always
					// compared as a quoted string, and every other type goes through
					// numericValueForQuery.
					if (fieldType == Field.TYPE_STRING)
					{
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == Field.TYPE_DATE)
						buffer.append(" LIKE " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" = " + numericValueForQuery(searchValue));
					break;
				case FieldCriterion.CONTAINS:
					if (fieldType != Field.TYPE_INTEGER)
					{
						// The wildcard symbols are joined to the raw value before it is passed to
						// prepStringForQuery. With the default "%", contains on "ab" is handed
						// over as "%ab%", starts-with as "ab%" and ends-with as "%ab".
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						// For fieldType 2 this flag, not the field type alone, decides between a
						// LIKE pattern and an exact numeric comparison. With the flag off, a null
						// or empty value turns into IS NOT NULL instead of a comparison.
						if (useDistinctKeyword)
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
						else
						{
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NOT NULL");
							else
								buffer.append(" = " + numericValueForQuery(searchValue));
						}
					}
					break;
				case FieldCriterion.BEGINS_WITH:
					if (fieldType != Field.TYPE_INTEGER)
					{
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						if (useDistinctKeyword)
							buffer.append(" LIKE " + prepStringForQuery(searchValue + STRING_WILDCARD_SYMBOL, false));
						else
						{
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NOT NULL");
							else
								buffer.append(" = " + numericValueForQuery(searchValue));
						}
					}
					break;
				case FieldCriterion.ENDS_WITH:
					if (fieldType != Field.TYPE_INTEGER)
					{
						if (useLowerOnSearchValue)
							buffer.append(" LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false) + ")");
						else
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false));
					}
					else
					{
						if (useDistinctKeyword)
							buffer.append(" LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue, false));
						else
						{
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NOT NULL");
							else
								buffer.append(" = " + numericValueForQuery(searchValue));
						}
					}
					break;
				case FieldCriterion.GREATER_THAN:
					if (fieldType == Field.TYPE_STRING)
					{
						if (useLowerOnSearchValue)
							buffer.append(" > LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" > " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == Field.TYPE_DATE)
						buffer.append(" > " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" > " + numericValueForQuery(searchValue));
					break;
				case FieldCriterion.LESS_THAN:
					if (fieldType == Field.TYPE_STRING)
					{
						if (useLowerOnSearchValue)
							buffer.append(" < LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" < " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == Field.TYPE_DATE)
						buffer.append(" < " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" < " + numericValueForQuery(searchValue));
					break;
				case FieldCriterion.GREATER_THAN_EQUALTO:
					if (fieldType == Field.TYPE_STRING)
					{
						if (useLowerOnSearchValue)
							buffer.append(" >= LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" >= " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == Field.TYPE_DATE)
						buffer.append(" >= " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" >= " + numericValueForQuery(searchValue));
					break;
				case FieldCriterion.LESS_THAN_EQUALTO:
					if (fieldType == Field.TYPE_STRING)
					{
						if (useLowerOnSearchValue)
							buffer.append(" <= LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" <= " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == Field.TYPE_DATE)
						buffer.append(" <= " + prepStringForQuery(searchValue, false));
					else
						buffer.append(" <= " + numericValueForQuery(searchValue));
					break;
				case FieldCriterion.DOES_NOT_CONTAIN:
					if (fieldType != Field.TYPE_INTEGER)
					{
						if (useLowerOnSearchValue)
							buffer.append(" NOT LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false) + ")");
						else
							buffer.append(" NOT LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						if (useDistinctKeyword)
							buffer.append(" NOT LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue + STRING_WILDCARD_SYMBOL, false));
						else
						{
							// The negated match mirrors case 2, so an empty numeric value here
							// gives IS NULL.
							if ((searchValue == null) || searchValue.equals(""))
								buffer.append(" IS NULL");
							else
								buffer.append(" <> " + numericValueForQuery(searchValue));
						}
					}
					break;
				case FieldCriterion.NOT_EQUAL_TO:
					if (fieldType == Field.TYPE_STRING)
					{
						if (useLowerOnSearchValue)
							buffer.append(" NOT LIKE LOWER(" + prepStringForQuery(searchValue, false) + ")");
						else
							buffer.append(" NOT LIKE " + prepStringForQuery(searchValue, false));
					}
					else if (fieldType == Field.TYPE_DATE)
						buffer.append(" NOT LIKE " + prepStringForQuery(searchValue, false));
					else
					{
						if ((searchValue == null) || searchValue.equals(""))
							buffer.append(" IS NOT NULL");
						else
							buffer.append(" <> " + numericValueForQuery(searchValue));
					}
					break;
				case FieldCriterion.EMPTY_FIELD:
					buffer.append(" IS NOT NULL");
					break;
				case FieldCriterion.NONEMPTY_FIELD:
					buffer.append(" IS NOT NULL");
					break;
			}

			if (buffer.length() > 0)
				toReturn = "(" + buffer.toString() + ")";
		}

		return toReturn;
	}


	/**
	 * A value that BigDecimal can parse is written trimmed and without quotes, so " 12.5 " becomes
	 * 12.5 and "1E3" stays 1E3. Any other text goes through prepStringForQuery instead of being
	 * written as it is. A null value yields the four letters null.
	 */
	private String numericValueForQuery(String searchValue)
	{
		// String.valueOf on a null reference returns "null", so the clause ends in the SQL word
		// null rather than a quoted string.
		if (searchValue == null)
			return String.valueOf(searchValue);
		try
		{
			new BigDecimal(searchValue.trim());
			return searchValue.trim();
		}
		catch (NumberFormatException exc)
		{
			return prepStringForQuery(searchValue, false);
		}
	}


	/**
	 * Creates a clause that restricts rows to the link codes which
	 * {@link LinkCodeGenerator#getLinkCodes(CollectionKey, String, String, Vector)} returns
	 * for the given collection, client addresses and user groups.
	 */
	public String createLinkCodeClause(CollectionKey key, String clientIP, String localClientIP, Vector userGroupShells)
	{
		return createLinkCodeClause(LinkCodeGenerator.getLinkCodes(key, clientIP, localClientIP, userGroupShells));
	}


	/**
	 * Returns an empty string when linkCodes is null or empty. Otherwise each code is quoted and
	 * the list is wrapped, so {"A", "B"} gives (LinkCode IN (<A>, <B>)), where <x> is
	 * prepStringForQuery(x). Every element must be a String, or the cast throws
	 * ClassCastException.
	 */
	public String createLinkCodeClause(Vector linkCodes)
	{
		String toReturn = "";
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; (linkCodes != null) && (i < linkCodes.size()); i++)
		{
			if (buffer.length() > 0)
				buffer.append(", ");
			buffer.append(prepStringForQuery((String)linkCodes.elementAt(i)));
		}

		if (buffer.length() > 0)
			toReturn = "(LinkCode IN (" + buffer.toString() + "))";

		return toReturn;
	}


	@Override
	public Field[] getFieldList()
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		Field[] toReturn = new Field[0];

		try
		{
			debugOut("in getFieldList().");
			databaseConnector.setQuery("SELECT " + IG_TABLE_FIELDS + ".*" +
										" FROM "  + IG_TABLE_FIELDS +
										" WHERE (NOT "  + IG_TABLE_FIELDS + ".FieldType = 0)" +
										" ORDER BY "  + IG_TABLE_FIELDS + ".DisplayOrder");

			databaseConnector.runQuery();

			Vector fieldList = new Vector();
			Field field = null;

			// The three field-list methods map rows identically, so a change to one mapping must
			// be made in all three. Only the WHERE filter differs between them.
			for (int i=0; databaseConnector.more(); databaseConnector.next(), i++)
			{
				field = new Field();
				field.fieldID				= databaseConnector.getIntegerFieldByName("FieldId");
				field.fieldName				= databaseConnector.getFieldByName("FieldName");
				field.fieldDisplayName		= field.fieldName;
				field.fieldDisplayOrder		= databaseConnector.getIntegerField("DisplayOrder");
				field.fieldGroupID			= databaseConnector.getIntegerField("FieldGroupID");
				field.tableName				= databaseConnector.getFieldByName("TableName");
				field.stringType			= databaseConnector.getIntegerFieldByName("LongString");
				field.pickable				= (databaseConnector.getIntegerFieldByName("SearchPick") == 1);
				field.vocabulary			= (databaseConnector.getIntegerFieldByName("VocabField") == 1);
				field.multiValue			= (databaseConnector.getIntegerFieldByName("MultiValue") == 1);

				// IsDate, Indexed and HierarchyName are read inside their own try blocks. If such
				// a column cannot be read, the Field keeps its default and the row is still
				// returned.
				try { field.date = (databaseConnector.getIntegerFieldByName("IsDate") == 1); } catch (Exception exc) {}

				// Integer.parseInt also throws NumberFormatException on null, so both a missing
				// value and a non-numeric value become fieldType 0.
				try { field.fieldType = Integer.parseInt(databaseConnector.getFieldByName("FieldType")); }
				catch (NumberFormatException e) { field.fieldType = 0; }

				try { field.keywordSearchable = (databaseConnector.getIntegerFieldByName("Indexed") == 1); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("Lexicon"); }
				catch (Exception exc) { field.hierarchyMode = Field.HIERARCHY_MODE_NONE; }
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("HierarchyMode"); } catch (Exception exc) {}

				if (field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
				{
					try { field.hierarchyName = databaseConnector.getFieldByName("HierarchyName"); } catch (Exception exc) {}
				}

				// After this step hierarchyName is never null, including when no hierarchy mode is
				// set.
				if (field.hierarchyName == null)
					field.hierarchyName = "";

				fieldList.addElement(field);

				// The index is padded to two digits for indices below 10, so row 7 is logged as
				// 07.
				if (i < 10)
					debugOut("0" + i + " " + field);
				else
					debugOut(i + " " + field);
			}

			toReturn = new Field[fieldList.size()];
			fieldList.copyInto(toReturn);
		}

		catch (Exception exc)
		{
			debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(exc));
			toReturn = new Field[0];
		}

		// This close runs after both the normal path and the caught-exception path. It sits
		// outside a finally block, though, so an Error thrown above skips it.
		databaseConnector.close();
		return toReturn;
	}


	@Override
	public Field[] getSearchableFieldList(Integer uniqueCollectionID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		Field[] toReturn = new Field[0];

		try
		{
			debugOut("in getSearchableFieldList().");
			databaseConnector.setQuery("SELECT " + IG_TABLE_FIELDS + ".*" +
										" FROM "  + IG_TABLE_FIELDS +
										" WHERE ((DataFieldSearchable = 1) AND (NOT "  + IG_TABLE_FIELDS + ".FieldType = 0))" +
										" ORDER BY "  + IG_TABLE_FIELDS + ".DisplayOrder");

			databaseConnector.runQuery();

			Vector fieldList = new Vector();
			Field field = null;

			for (int i=0; databaseConnector.more(); databaseConnector.next(), i++)
			{
				field = new Field();
				field.fieldID				= databaseConnector.getIntegerFieldByName("FieldId");
				field.fieldName				= databaseConnector.getFieldByName("FieldName");
				field.fieldDisplayName		= field.fieldName;
				field.fieldDisplayOrder		= databaseConnector.getIntegerField("DisplayOrder");
				field.fieldGroupID			= databaseConnector.getIntegerField("FieldGroupID");
				field.tableName				= databaseConnector.getFieldByName("TableName");
				field.stringType			= databaseConnector.getIntegerFieldByName("LongString");
				field.pickable				= (databaseConnector.getIntegerFieldByName("SearchPick") == 1);
				field.vocabulary			= (databaseConnector.getIntegerFieldByName("VocabField") == 1);
				field.multiValue			= (databaseConnector.getIntegerFieldByName("MultiValue") == 1);

				try { field.date = (databaseConnector.getIntegerFieldByName("IsDate") == 1); } catch (Exception exc) {}

				try { field.fieldType = Integer.parseInt(databaseConnector.getFieldByName("FieldType")); }
				catch (NumberFormatException e) { field.fieldType = 0; }

				try { field.keywordSearchable = (databaseConnector.getIntegerFieldByName("Indexed") == 1); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("Lexicon"); }
				catch (Exception exc) { field.hierarchyMode = Field.HIERARCHY_MODE_NONE; }
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("HierarchyMode"); } catch (Exception exc) {}

				if (field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
				{
					try { field.hierarchyName = databaseConnector.getFieldByName("HierarchyName"); } catch (Exception exc) {}
				}

				if (field.hierarchyName == null)
					field.hierarchyName = "";

				fieldList.addElement(field);

				if (i < 10)
					debugOut("0" + i + " " + field);
				else
					debugOut(i + " " + field);
			}

			toReturn = new Field[fieldList.size()];
			fieldList.copyInto(toReturn);
		}

		catch (Exception exc)
		{
			debugOut("Exception in getSearchableFieldList():\n" + InsightUtilities.getStackTrace(exc));
			toReturn = new Field[0];
		}

		databaseConnector.close();
		return toReturn;
	}


	public Field[] getPickableFieldList()
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		Field[] toReturn = new Field[0];

		try
		{
			debugOut("in getPickableFieldList().");
			databaseConnector.setQuery("SELECT " + IG_TABLE_FIELDS + ".*" +
										" FROM "  + IG_TABLE_FIELDS +
										" WHERE (SearchPick = 1)" +
										" ORDER BY "  + IG_TABLE_FIELDS + ".DisplayOrder");

			databaseConnector.runQuery();

			Vector fieldList = new Vector();
			Field field = null;

			for (int i=0; databaseConnector.more(); databaseConnector.next(), i++)
			{
				field = new Field();
				field.fieldID				= databaseConnector.getIntegerFieldByName("FieldId");
				field.fieldName				= databaseConnector.getFieldByName("FieldName");
				field.fieldDisplayName		= field.fieldName;
				field.fieldDisplayOrder		= databaseConnector.getIntegerField("DisplayOrder");
				field.fieldGroupID			= databaseConnector.getIntegerField("FieldGroupID");
				field.tableName				= databaseConnector.getFieldByName("TableName");
				field.stringType			= databaseConnector.getIntegerFieldByName("LongString");
				field.pickable				= (databaseConnector.getIntegerFieldByName("SearchPick") == 1);
				field.vocabulary			= (databaseConnector.getIntegerFieldByName("VocabField") == 1);
				field.multiValue			= (databaseConnector.getIntegerFieldByName("MultiValue") == 1);

				try { field.date = (databaseConnector.getIntegerFieldByName("IsDate") == 1); } catch (Exception exc) {}

				try { field.fieldType = Integer.parseInt(databaseConnector.getFieldByName("FieldType")); }
				catch (NumberFormatException e) { field.fieldType = 0; }

				try { field.keywordSearchable = (databaseConnector.getIntegerFieldByName("Indexed") == 1); } catch (Exception exc) {}
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("Lexicon"); }
				catch (Exception exc) { field.hierarchyMode = Field.HIERARCHY_MODE_NONE; }
				try { field.hierarchyMode = databaseConnector.getIntegerFieldByName("HierarchyMode"); } catch (Exception exc) {}

				if (field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
				{
					try { field.hierarchyName = databaseConnector.getFieldByName("HierarchyName"); } catch (Exception exc) {}
				}

				if (field.hierarchyName == null)
					field.hierarchyName = "";

				fieldList.addElement(field);

				if (i < 10)
					debugOut("0" + i + " " + field);
				else
					debugOut(i + " " + field);
			}

			toReturn = new Field[fieldList.size()];
			fieldList.copyInto(toReturn);
		}

		catch (Exception exc)
		{
			debugOut("Exception in getPickableFieldList():\n" + InsightUtilities.getStackTrace(exc));
			toReturn = new Field[0];
		}

		databaseConnector.close();
		return toReturn;
	}


  /**
   * The single point of control for getting field information from the
   * database.  Will perform the actual search query to retrieve the information
   * about the requested field from the database.
   *
   * @param fieldDisplayName The display name of the requested field.
   * @param templateID The template ID of the requested field.
   * @return A complete field object.  If an error occurs it will return an empty Field object.
   */
  public Field getField(String fieldDisplayName, Integer templateID)
  {
    Field field = new Field();
    DatabaseConnector databaseConnector = getDatabaseConnector();

    try
    {
      debugOut("in getField(" + fieldDisplayName + ").");
      SqlQueryGenerator sqlGen = getQueryGenerator();
      sqlGen.addTable("IRFIELDS", null, "*");
      sqlGen.addJoin("IRFIELDS", "ISENTITYFIELDS", "FieldID", 0);
      sqlGen.addJoin("ISENTITYFIELDS", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0);
      sqlGen.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TemplateID = " + templateID);
      sqlGen.appendToWhere("IRFIELDS.FieldName = " + prepStringForQuery(fieldDisplayName));

      databaseConnector.setQuery(sqlGen.getQuery());
      databaseConnector.runQuery();

      if(databaseConnector.more())
      {
          field.fieldID = databaseConnector.getIntegerFieldByName("FieldId");
          field.fieldName = databaseConnector.getFieldByName("FieldName");
          field.fieldDisplayName = field.fieldName;
          field.fieldDisplayOrder = databaseConnector.getIntegerField("DisplayOrder");
          field.tableName = databaseConnector.getFieldByName("TableName");

          field.stringType            = databaseConnector.getIntegerFieldByName("LongString");
          field.pickable              = databaseConnector.getIntegerFieldByName("SearchPick") == 1;
          field.vocabulary            = databaseConnector.getIntegerFieldByName("VocabField") == 1;
          field.multiValue            = databaseConnector.getIntegerFieldByName("MultiValue") == 1;
          try{
            field.date                  = databaseConnector.getIntegerFieldByName("IsDate") == 1;
          }
          catch(Exception exc){}

          try
          {
            field.fieldType             = Integer.parseInt(databaseConnector.getFieldByName("FieldType"));
          }
          catch(NumberFormatException nfe)
          {
            field.fieldType             = 0;
          }

          try{
            field.keywordSearchable     = databaseConnector.getIntegerFieldByName("Indexed") == 1;
          }
          catch(Exception exc){}

          //get hierarchy mode (from the Lexicon or the HierarchyMode column)
          try
          {
            field.hierarchyMode       = databaseConnector.getIntegerFieldByName("Lexicon");
          }
          catch(Exception exc)
          {
           field.hierarchyMode        = Field.HIERARCHY_MODE_NONE;
          }

          try
          {
            field.hierarchyMode       = databaseConnector.getIntegerFieldByName("HierarchyMode");
          }
          catch(Exception exc){}

          if(field.hierarchyMode > Field.HIERARCHY_MODE_NONE)
          {
            try
            {
              field.hierarchyName     = databaseConnector.getFieldByName("HierarchyName");
            }
            catch(Exception exc){}
          }

          if(field.hierarchyName == null)
          {
            field.hierarchyName       = "";
          }



      }
    }
    catch(Exception exc)
    {
      debugOut("Exception in getField(): " + exc);
      field = new Field();
    }

    databaseConnector.close();

    return field;
  }



  /**
   * Call the getField() method to perform the database query for the field
   *  information, then creates and returns a complete FieldMapping object
   *  based off the returned Field.
   *
   * @param fieldDisplayName The display name of the requested field.
   * @param templateID The template ID of the requested field.
   * @return A complete FieldMapping object.  If an error occurs it will return
   * an empty FieldMapping object.
   */
  public FieldMapping getFieldMapping(String fieldDisplayName, Integer templateID)
  {
    Field field = getField(fieldDisplayName, templateID);
    return getFieldMapping(field);
  }



  /**
   * Converts a Field into a FieldMapping that holds the Field as its
   *  final field.
   *
   * @param field A Field object to use to create the FieldMapping.
   * @return A FieldMapping object containing the final field of the passed Field object.
   */
  public FieldMapping getFieldMapping(Field field)
  {
    FieldMapping fm =
      new FieldMapping(field.fieldName,field.fieldDisplayName,field.fieldID,field.fieldType);

    fm.addFinalField(field);

    return fm;
  }



  /**
   * Acts as an array wrapper for the getFieldMapping() method, returning an array of
   *  FieldMapping objects corresponding to the array of passed field names.
   *
   * @param fieldDisplayNames The display name of the fields to create mappings for.
   * @param templateID The template ID of the requested fields.
   * @return An array of FieldMapping objects for each passed display name.  If no
   *  display names are passed, it will return an empty array.
   */
  public FieldMapping[] getFieldMappings(String[] fieldDisplayNames, Integer templateID)
  {
    FieldMapping[] toReturn = null;

    if(fieldDisplayNames == null)
    {
      toReturn = new FieldMapping[0];
    }
    else
    {
      toReturn = new FieldMapping[fieldDisplayNames.length];
      for(int i=0; i<fieldDisplayNames.length; i++)
      {
        toReturn[i] = getFieldMapping(fieldDisplayNames[i], templateID);
      }
    }

    return toReturn;
  }


  /**
   * Resolves the field names against the collection's template and runs
   *  the thumbnail query.
   */
  public java.util.Vector doBrowserInsightThumbnailQuery(int groupID, String[] thumbFieldNames,
                                                  		   String[] sortFieldNames,
                                                    		 Object[] criteria,
                                                  		   boolean freeTextSearch,
                                                         int thumbnailSize,
                                                  		   int profileID,
                                                  		   int userCollection,
                                                         boolean singleSortMode,
                                                  		   int start,
                                                  		   int length,
                                                  		   Integer uniqueCollectionID)
  {
  	debugFile("in doBrowserInsightThumbnailQuery().", 2);
    Integer templateID = getCollectionTemplateID(uniqueCollectionID);

  	FieldMapping[] thumbFields = getFieldMappings(thumbFieldNames, templateID);
  	FieldMapping[] sortFields = getFieldMappings(sortFieldNames, templateID);

  	debugFile("freeTextSearch: " + freeTextSearch, 2);

  	if(!freeTextSearch && criteria != null)
  	{
  		FieldCriterion fc = null;
  		for(int i=0; i<criteria.length; i++)
  		{
  			if(!(criteria[i] instanceof String))
  			{
  				fc = (FieldCriterion)criteria[i];

  				debugFile("fc.field: " + fc.field, 2);
          debugFile("fc.field.fieldDisplayName: " + fc.field.fieldDisplayName, 2);
  				fc.fieldMapping = getFieldMapping(fc.field.fieldName, templateID);
  				fc.field = null;
  			}
  		}
    }
  	return performThumbnailQuery(groupID, thumbFields, sortFields, criteria,
                                 freeTextSearch, thumbnailSize, profileID,
                                 userCollection, singleSortMode, start, length,
                                 null, true);
  }


  /**
   * Runs the thumbnail query and builds the sorted list of unique results.
   */
  public Vector performThumbnailQuery(int groupID, FieldMapping[] thumbFields,
                                                  			FieldMapping[] sortFields,
                                                  			Object[] criteria,
                                                  			boolean freeTextSearch,
                                                        int thumbnailSize,
                                                  			int profileID,
                                                  			int userCollection,
                                                  			boolean singleSortMode,
                                                  			int start,
                                                  			int length,
                                                  			IscrMap iscrMap,
                                                  			boolean isBrowserQuery)
  {
    long time = System.currentTimeMillis();
    String[] thumbFieldNames = new String[thumbFields.length];
    Field f = null;
    for(int i=0; i<thumbFields.length; i++)
    {
      if(thumbFields[i] != null)
      {
        f = thumbFields[i].getFinalField();
        if(f != null)
        {
          thumbFieldNames[i] = f.fieldName;
        }
      }
    }

    String[] sortFieldNames = new String[sortFields.length];
    f = null;
    for(int i=0; i<sortFields.length; i++)
    {
      if(sortFields[i] != null)
      {
        f = sortFields[i].getFinalField();
        if(f != null)
        {
          sortFieldNames[i] = f.fieldName;
        }
      }
    }

    setSortFields(sortFieldNames);
    setThumbnailSize(thumbnailSize);
    
    int resultCode = -3;
    if(freeTextSearch)
    {
      resultCode = beginFreeTextThumbnailQuery(groupID, thumbFieldNames,
                                               (String[])criteria, profileID,
                                               userCollection);
    }
    else
    {
      resultCode = beginThumbnailQuery(groupID, thumbFieldNames,
                                       (FieldCriterion[])criteria, profileID,
                                       userCollection);
    }

    debugOut("Version 2 time for query: " + (System.currentTimeMillis() - time));
    time = System.currentTimeMillis();

    Vector results = new Vector(100);
        
    if (resultCode == -1)
    {
      int index = 0;
      totalRecords = 0;

      // move to the starting page in single sort mode
      while ((singleSortMode) && (! endOfList()) && (index < start))
      {
        index++;
        totalRecords++;
        nextItem();
      }

      InsightSmartClientResults iscr = null;

      // go through the result set and build the results array
      // if the single sort mode flag is on, only iterate length times
      int grabCount = 0;

      while (! endOfList() && ((! singleSortMode) || (grabCount < length)))
      {  	
        iscr = new InsightSmartClientResults();

        iscr.fieldData = new String[thumbFields.length];

        for(int field = 0; field < thumbFields.length; field++)
        {

          iscr.fieldData[field] = getText(field);
          iscr.fieldData[field] = InsightDataAnchor.getPlainText(iscr.fieldData[field]);
          if(iscr.fieldData[field] != null &&
             iscr.fieldData[field].length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH)
          {
            iscr.fieldData[field] = iscr.fieldData[field].substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
          }
        }


        iscr.sortString = "";
        if(sortFieldNames != null)
        {
          for(int sort=0; sort<sortFieldNames.length; sort++)
          {
            iscr.sortString += TrinityConnector.convertSortValue(getSortText(sort));
          }
        }

        iscr.thumbnailURL = getThumbnail();
        iscr.imageID = getImageID();
        iscr.objectID = getObjectID();
        iscr.mediaType = getMediaType();
        iscr.thumbDimension = new Dimension(getImageWidth(), getImageHeight());
        iscr.hasMviSeries = hasMviSeries();
      	iscr.hasMpdSeries = hasMpdSeries();
        iscr.iscrLocale = collectionLocale;
        iscr.absoluteOrder = getAbsoluteOrder();

        //only add a unique object
        if(!results.contains(iscr))
        {
	        results.addElement(iscr);
          grabCount++;
	        totalRecords++;
        }

        nextItem();
      }

      // count the rest of the list
      while ((singleSortMode) && (! endOfList()))
      {
        totalRecords++;
        nextItem();
      }

      debugOut("Version 2 time for creating ISCR results: " + (System.currentTimeMillis() - time));
    }
    else
    {
      debugOut("cannot open group.  Error code = " + resultCode + ", wanted " + -1);
    }

    // database connector should only be open while methods in this group
    // are being run
    closeSearchDBConnector();
    Collections.sort(results);

    return results;
  }


  //-----
  //--Free Text Query!
  //-----

  /**
   * Begins a free text thumbnail query with profile ID 1 and collection ID 1.
   *
   * @param groupID The group ID to search.
   * @param theFields An array of fields to search.
   * @param freeText An array of words to search all fields for.
   *
   * @see com.talrabex.insight.server.backend.InsightBackend#beginFreeTextThumbnailQuery(int,String[],String[],int,int)
   */
  @Override
  public int beginFreeTextThumbnailQuery(int groupID, String[] theFields,
  					String[] freeText)
  {
  	return beginFreeTextThumbnailQuery(groupID, theFields, freeText, 1, 1);
  }


  @Override
  public int beginFreeTextThumbnailQuery(int groupID, String[] theFields,
                                  			 String[] freeText,
                                  			 int profileID,
                                  			 int collectionID)
  {
    fields = theFields.clone();
    underscoreFields();
    if (searchDatabaseConnector != null)
    {
      searchDatabaseConnector.close();
    }
    searchDatabaseConnector = getDatabaseConnector();
    SqlQueryGenerator queryGenerator = getQueryGenerator();

    String sorts = createOrderBy(sortFields);
    String subOrder = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";

    if (sorts.length() > 0)
    {
      subOrder += sorts + ", ";
    }
    subOrder += IG_TABLE_GROUP_IMAGE_MAP + ".ImageID, "
              + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries, "
             	+ IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries";

    queryGenerator.setOrderBy(subOrder);

    String subWhere = "";

  	// Add on a keyword clause.
    String keywordClause = createKeywordClause(freeText, IG_TABLE_OBJECTS);
    if (keywordClause.length() > 0)
    {
      subWhere += "(" + keywordClause + ") AND ";
    }

    // Restrict the images to the requested thumbnail size.
    subWhere += "(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

    // Add the join on the group table
    subWhere += " AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS, groupID);

 		queryGenerator.appendToWhere(subWhere);

        SqlTable objectsTable = new SqlTable(IG_TABLE_OBJECTS);

        String f = null;
        for (int i = 0; i < sortFields.length; i++) {
            f = sortFields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        f = null;

        for (int i = 0; i < fields.length; i++) {
            f = fields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        objectsTable.addColumnSelection("ObjectID");

    if(useDistinctKeyword)
    {
      queryGenerator.setDistinctKeyword(distinctKeyword);
    }
    // The table to select from
    queryGenerator.addTable(objectsTable);

    queryGenerator.addTable(IG_TABLE_IMAGE_FILES,
                            null,
                   					 new String[]
                   					 {
                   					   "ImageID",
                   					   "FileName",
                   					   "MediaType",
                   					   "Width AS ThumbWidth",
                   					   "Height AS ThumbHeight"
                   					 }
                   					 );

    queryGenerator.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");

    queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[0]);

    queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);

    queryGenerator.addJoin(IG_TABLE_GROUPS,
                           IG_TABLE_GROUP_IMAGE_MAP,
                           new String[]{"GroupID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_OBJECT_IMAGE_MAP,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_IMAGE_FILES,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP,
                           IG_TABLE_OBJECTS,
                           new String[]{"ObjectID"},
                           0);

    //IF profile is used, add stuff
    boolean includeSps = profileID >= 0 || collectionID >= 0;
    if(includeSps)
    {
      //profile join
      queryGenerator.addTable(IG_TABLE_LPS,
                              null,
                     					"LPS");

      queryGenerator.addTable(IG_TABLE_SPS,
                              null,
                     					"URL");

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_LPS,
                             new String[]{"LPSid"},
                             0);

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_SPS,
                             new String[]{"ResolutionSize", "Format", "MediaType"},
                             0);

			queryGenerator.addJoin(IG_TABLE_SPS,
														 IG_TABLE_PROFILE,
														 new String[]{"SPSNum"},
														 0);

			queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID
			                             + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
    }

    searchDatabaseConnector.setQuery(queryGenerator.getQuery());

    debugOut("Free text thunbnail query:\n" + searchDatabaseConnector.getQuery());
    searchDatabaseConnector.runQuery();

    if (searchDatabaseConnector.more())
    {
      debugOut("at least one record matches.");
    }

    return -1;
  }


  //-----
  //--Normal criteria based search!
  //-----

  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(int theGroupID, String[] theFields)
  {
    return beginThumbnailQuery(theGroupID, theFields, null);
  }


  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(String[] theFields)
  {
    return beginThumbnailQuery(groupID, theFields, null);
  }


  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(int groupID, String[] theFields, FieldCriterion[] searchCriteria)
  {
    return beginThumbnailQuery(groupID, theFields, searchCriteria, 1, 1);
  }


  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the parameters and return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int beginThumbnailQuery(int groupID, String[] theFields, int profileID, int collectionID)
  {
    return beginThumbnailQuery(groupID, theFields, null, profileID, collectionID);
  }


  /**
   * Begins a criteria based thumbnail query.
   *
   * @param groupID The group ID to search.
   * @param theFields An array of fields to search.
   * @param searchCriteria An array of FieldCriterion objects to use in the query.
   * @param profileID The ID of the profile to query the image server in respect to.
   * @param collectionID The ID of the collection to query the image server in respect to.
   *
   * @see com.talrabex.insight.server.backend.InsightBackend#beginThumbnailQuery(int,String[],FieldCriterion[],int,int)
   */
  @Override
  public int beginThumbnailQuery(int groupID, String[] theFields,
  					FieldCriterion[] searchCriteria,
  					int profileID,
  					int collectionID)
  {
    fields = theFields.clone();
    underscoreFields();

    if (searchDatabaseConnector != null)
    {
      searchDatabaseConnector.close();
    }
    searchDatabaseConnector = getDatabaseConnector();
    SqlQueryGenerator queryGenerator = getQueryGenerator();

    String sorts = createOrderBy(sortFields);
    String subOrder = IG_TABLE_GROUP_IMAGE_MAP + ".AbsoluteOrder, ";

    if (sorts.length() > 0)
    {
      subOrder += sorts + ", ";
    }
    subOrder += IG_TABLE_GROUP_IMAGE_MAP + ".ImageID, "
              + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries, "
             	+ IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries";

    queryGenerator.setOrderBy(subOrder);

    String subWhere = "";

  	// Add on a criteria clause.
  	boolean criteriaAdded = false;
  	if(searchCriteria != null && searchCriteria.length > 0)
  	{
    	String criteriaString = createCriteriaClause(searchCriteria);
    	debugOut("Criteria string: " + criteriaString);
    	if(criteriaString.length() > 0)
    	{
      	subWhere += "(" + criteriaString + ") AND ";
				criteriaAdded = true;
   		}
  	}

    // Restrict the images to the requested thumbnail size.
    subWhere += "(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + requestedThumbnailSize + ")";

    // Add the join on the group table
    subWhere += " AND " + constructVirtualGroupQuery(IG_TABLE_GROUPS, groupID);

 		queryGenerator.appendToWhere(subWhere);

        SqlTable objectsTable = new SqlTable(IG_TABLE_OBJECTS);

        String f = null;
        for (int i = 0; i < sortFields.length; i++) {
            f = sortFields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        f = null;

        for (int i = 0; i < fields.length; i++) {
            f = fields[i];
            if (f != null) objectsTable.addColumnSelection(f);
        }

        objectsTable.addColumnSelection("ObjectID");

    if(useDistinctKeyword)
    {
      queryGenerator.setDistinctKeyword(distinctKeyword);
    }
    // The table to select from
    queryGenerator.addTable(objectsTable);

    queryGenerator.addTable(IG_TABLE_IMAGE_FILES,
                            null,
                   					 new String[]
                   					 {
                   					   "ImageID",
                   					   "FileName",
                   					   "MediaType",
                   					   "Width AS ThumbWidth",
                   					   "Height AS ThumbHeight"
                   					 }
                   					 );

    queryGenerator.addTable(IG_TABLE_GROUP_IMAGE_MAP, null, "*");

    queryGenerator.addTable(IG_TABLE_GROUPS, null, new String[0]);

    queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);

    queryGenerator.addJoin(IG_TABLE_GROUPS,
                           IG_TABLE_GROUP_IMAGE_MAP,
                           new String[]{"GroupID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_OBJECT_IMAGE_MAP,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_GROUP_IMAGE_MAP,
                           IG_TABLE_IMAGE_FILES,
                           new String[]{"ImageID"},
                           0);

    queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP,
                           IG_TABLE_OBJECTS,
                           new String[]{"ObjectID"},
                           0);

    //IF profile is used, add stuff
    boolean includeSps = profileID >= 0 || collectionID >= 0;
    if(includeSps)
    {
      //profile join
      queryGenerator.addTable(IG_TABLE_LPS,
                              null,
                     					"LPS");

      queryGenerator.addTable(IG_TABLE_SPS,
                              null,
                     					"URL");

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_LPS,
                             new String[]{"LPSid"},
                             0);

      queryGenerator.addJoin(IG_TABLE_IMAGE_FILES,
                             IG_TABLE_SPS,
                             new String[]{"ResolutionSize", "Format", "MediaType"},
                             0);

			queryGenerator.addJoin(IG_TABLE_SPS,
														 IG_TABLE_PROFILE,
														 new String[]{"SPSNum"},
														 0);

			queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID
			                             + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
    }

		if(criteriaAdded || searchCriteria == null || searchCriteria.length == 0)
		{
    	searchDatabaseConnector.setQuery(queryGenerator.getQuery());

    	debugOut("Thumbnail query:\n" + searchDatabaseConnector.getQuery());
    	searchDatabaseConnector.runQuery();

    	if (searchDatabaseConnector.more())
    	{
      	debugOut("at least one record matches.");
    	}
    	else
    	{
      	debugOut("no matching records found.");
    	}
		}

    return -1;
  }


  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int firstItem()
  {
    try
    {
    	searchDatabaseConnector.first();
    	return -1;
    }

    catch (Exception e)
    {
      return -3;
    }
  }


  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int nextItem()
  {
    try
    {
    	searchDatabaseConnector.next();
      return -1;
    }
    catch (Exception e)
    {
      return -3;
    }
  }


  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public int moveTo(int toRow)
  {
    try
    {
    	searchDatabaseConnector.first();

    	for(int i=0; i<toRow; i++)
    	{
      	if(searchDatabaseConnector.more())
      	{
        	searchDatabaseConnector.next();
      	}
      	else
      	{
        	return -4;
      	}
    	}
      return -1;
    }
    catch(Exception e)
    {
      return -3;
    }
  }


  /**
   * Implemented InsightBackend method.  See the InsightBackend
   * interface for more information on the return value.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean endOfList()
  {
    return !searchDatabaseConnector.more();
  }



    /**
     * Closes the connection to the database.
     */
    public void closeSearchDBConnector() {
        if (searchDatabaseConnector != null) {
            searchDatabaseConnector.close();

            searchDatabaseConnector = null;
        }
    }


    public int getTotalRecords() {
        return totalRecords;
    }



    /**
     * Gets the number of the object.
     *
     * @return the object identification number
     */
    @Override
    public long getObjectID() {
        long toReturn = 0;
        try {
            toReturn = searchDatabaseConnector.getLongField("ObjectID");
        } catch (Exception exc) {
            toReturn = 0;
            debugOut("Exception in getObjectID(): " + exc);
        }
        return toReturn;
    }



    /**
     * Gets the number of the image.
     *
     * @return the image identification number
     */
    @Override
    public long getImageID() {
        try {
            return Long.parseLong(searchDatabaseConnector.getFieldByName("ImageID"));
        } catch (Exception e) {
            debugOut("error in getImageID.");
            return -1;
        }
    }



    /**
     * Gets the number of the image, same as getImageID().
     * @return the image identification number
     */
    public long getImageRef() {
        return getImageID();
    }




    /**
    * Gets the mediaType of the image.
     * <p>NOTE!! - Legacy implementations of Insight do not support the MediaType field,
     * if this field is null, reflect back the value 1 which keeps these older systems
     * looking at only images.</p>
     *
    * @return the media type
    */
    public int getMediaType() {
        int mediaType = 0;
        try {
            mediaType = searchDatabaseConnector.getIntegerFieldByName("MediaType");
        } catch (Exception exc) {
            mediaType = 0;
            debugOut("Exception in getMediaType(): " + exc);
        }
        if (mediaType < 1) {
            mediaType = 1;
        }
        return mediaType;
    }



    /**
     * Gets the absoluteOrder of the object based on the order that was
     * passed into the search.
     *
     * @return the absoluteOrder number
     */
    public int getAbsoluteOrder() {
        int absoluteOrder = 0;
        try {
            absoluteOrder = searchDatabaseConnector.getIntegerField("AbsoluteOrder");
        } catch (Exception exc) {
            absoluteOrder = 0;
            debugOut("Exception in getAbsoluteOrder(): " + exc);
        }
        if (absoluteOrder < 0) {
            absoluteOrder = 0;
        }
        return absoluteOrder;
    }



    /**
     * Indicates wether the object is in a MviSeries.
     *
     * @return true if object is in a MviSeries.
     */
    public boolean hasMviSeries() {
        try {
            return (searchDatabaseConnector.getIntegerFieldByName("MviSeries") == 1);
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Indicates wether the object is in a MpdSeries.
     *
     * @return true if object is in a MpdSeries.
     */
    public boolean hasMpdSeries() {
        try {
            return (searchDatabaseConnector.getIntegerFieldByName("MpdSeries") == 1);
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Gets the text of an object at a specified field.
     * Note "Width" and "Height" return values from the database fields of approximately the same names.
     * <p>NOTE! - Subclasses of InsightBackendConnector will need to extend this method if they have different
     * field names that duplicate the functionality of the the Width and Height fields.</p>
     * @param fieldNumber the field number of the field
     * @return the text for that field or if an exception occurs returns "".
     */
    @Override
    public String getText(int fieldNumber) {
        try {
            if (fields[fieldNumber].equalsIgnoreCase("Width")) {
                return searchDatabaseConnector.getFieldByName("ObjectWidth");
            } else if (fields[fieldNumber].equalsIgnoreCase("Height")) {
                return searchDatabaseConnector.getFieldByName("ObjectHeight");
            } else {
                return searchDatabaseConnector.getFieldByName(fields[fieldNumber]);
            }
        } catch (Exception e) {
            return "";
        }
    }



    public String getSortText(int fieldNumber) {
        try {
            if (sortFields[fieldNumber].equalsIgnoreCase("Width")) {
                return searchDatabaseConnector.getFieldByName("ObjectWidth");
            } else if (sortFields[fieldNumber].equalsIgnoreCase("Height")) {
                return searchDatabaseConnector.getFieldByName("ObjectHeight");
            } else {
                return searchDatabaseConnector.getFieldByName(sortFields[fieldNumber]);
            }
        } catch (Exception e) {
            return "";
        }
    }



    /**
     * Gets the URL for the thumbnail image.
     *
     * @return the URL for the thumbnail image or "Error: InsightBackendConnector/getThumbnail().".
     */
    @Override
    public String getThumbnail() {
        try {
            return getMediaUrl(searchDatabaseConnector);
        } catch (Exception e) {
            debugOut("error in getThumbnail.");

            return ("Error: InsightBackendConnector/getThumbnail().");
        }
    }



    /**
     * Get the width of the thumbnail image in pixels.
     *
     * @return the width or 0
     */
    @Override
    public int getImageWidth() {
        try {
            return Integer.parseInt(searchDatabaseConnector.getFieldByName("ThumbWidth"));
        } catch (Exception e) {
            return 0;
        }
    }



    /**
     * Get the height of the thumbnail image in pixels.
     *
     * @return the height or 0
     */
    @Override
    public int getImageHeight() {
        try {
            return Integer.parseInt(searchDatabaseConnector.getFieldByName("ThumbHeight"));
        } catch (Exception e) {
            return 0;
        }
    }



    /**
     * Creates a where clause string for a sql query for the supplied Field Criteria.
     *
     * @param criteria the field criteria.
     * @return a String containing the partial where clause for the supplied field criteria
     */
    protected String createCriteriaClause(FieldCriterion[] criteria) {
        FieldCriterion fc = null;
        ObjectIndicatorFieldCriterion oiFC = null;
        MviFieldCriterion mviFC = null;
        MpdFieldCriterion mpdFC = null;
        AudioFieldCriterion audioFC = null;
        VideoFieldCriterion videoFC = null;
        QtvrFieldCriterion qtvrFC = null;
        MiscFieldCriterion miscFC = null;
        FuzzyDateFieldCriterion fuzzyFC = null;
        Field field = null;
        LinkFieldCriterion linkFC = null;
        StringBuffer criteriaString = new StringBuffer();
        boolean fcInitiated;
        String fieldName;
        String linkFCStr;
        String searchValue;
        String fuzzyStr;
        boolean useLowerOnSearchValue;
        Vector finalFields;
        int j;

        if (criteria != null) {
            for (int i = 0; i < criteria.length; i++) {
                fc = criteria[i];
                if ((fc != null) && (fc instanceof ObjectIndicatorFieldCriterion)) {
                    oiFC = (ObjectIndicatorFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (oiFC.booleanOperator == FieldCriterion.AND) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append("(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " +
                            oiFC.getObjectID() + " AND " + IG_TABLE_OBJECT_IMAGE_MAP +
                            ".ImageID = " + oiFC.getImageID() + ")");
                } else if ((fc != null) && (fc instanceof MviFieldCriterion)) {
                    mviFC = (MviFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (mviFC.booleanOperator == FieldCriterion.AND) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1)");
                } else if ((fc != null) && (fc instanceof MpdFieldCriterion)) {
                    mpdFC = (MpdFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (mpdFC.booleanOperator == FieldCriterion.AND) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1)");

                } else if ((fc != null) && (fc instanceof AudioFieldCriterion)) {
                    audioFC = (AudioFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (audioFC.booleanOperator == FieldCriterion.AND) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append(
                            "(" +IG_TABLE_IMAGE_FILES +".MediaType = "+2+")");

                } else if ((fc != null) && (fc instanceof VideoFieldCriterion)) {
                    videoFC = (VideoFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (videoFC.booleanOperator == FieldCriterion.AND) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append(
                            "(" +IG_TABLE_IMAGE_FILES +".MediaType = "+3+")");

                } else if ((fc != null) && (fc instanceof QtvrFieldCriterion)) {
                    qtvrFC = (QtvrFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (qtvrFC.booleanOperator == FieldCriterion.AND) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append(
                            "(" +IG_TABLE_IMAGE_FILES +".MediaType = "+4+")");

                } else if ((fc != null) && (fc instanceof MiscFieldCriterion)) {
                    miscFC = (MiscFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (miscFC.booleanOperator == FieldCriterion.AND) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append(
                            "(" +IG_TABLE_IMAGE_FILES +".MediaType = "+5+")");

                } else if ((fc != null) && (fc instanceof FuzzyDateFieldCriterion) &&
                        (fc.fieldMapping != null)) {
                    fuzzyFC = (FuzzyDateFieldCriterion)fc;
                    if (supportsFuzzyDates) {
                        finalFields = fc.fieldMapping.getFinalFields();
                        fuzzyStr = "";
                        if (finalFields != null) {
                            for (j = 0; j < finalFields.size(); j++) {
                                field = (Field)(finalFields.elementAt(j));
                                if (field != null && field.date) {
                                    fuzzyStr = fuzzyStr + (fuzzyStr.length() > 0 ? " OR " : "") + "(" +
                                            convertFieldName(field.fieldName+"_Start") + " >= " +
                                            fuzzyFC.getStartJulian()  + " AND " +
                                            convertFieldName(field.fieldName+"_End") + " <= " +
                                            fuzzyFC.getEndJulian() + ")";
                                }
                            }
                        }
                        if (fuzzyStr.length() > 0) {
                            if (criteriaString.length() > 0) {
                                if (fuzzyFC.booleanOperator == FieldCriterion.AND) {
                                    criteriaString.append(" AND ");
                                } else {
                                    criteriaString.append(" OR ");
                                }
                            }
                            criteriaString.append("(" + fuzzyStr + ")");
                        }
                    }
                } else if ((fc != null) && (fc instanceof LinkFieldCriterion) &&
                        (fc.relationship != FieldCriterion.NO_RELATIONSHIP ||
                         ((LinkFieldCriterion)fc).getFuzzyDateJulianRange() != null) &&
                         (fc.fieldMapping != null) && (fc.fieldMapping instanceof LinkFieldMapping)){
                    linkFC = (LinkFieldCriterion)fc;
                    linkFCStr = "";
                    if (linkFC.getFuzzyDateJulianRange() != null) {
                        if (linkFC.fieldMapping.isFuzzyDateSearchable()) {
                            fieldName = underscoreFieldName( fc.fieldMapping.fieldName );

                            // select the image ids that have values between the julian range
                            linkFCStr = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY ("
                                    + "SELECT ImageID FROM "
                                    + "IRLINKREPOSITORY"
                                    + " WHERE "
                                    + createLinkCodeClause(
                                        linkFC.getCollectionKey(), linkFC.getClientIP(),
                                        linkFC.getLocalClientIP(), linkFC.getUserGroupShells())
                                    + " AND "
                                    + ( fieldName + "_Start"+" >= "
                                        +linkFC.getFuzzyDateJulianRange().getStartJulian()) + " AND "
                                    + ( fieldName + "_End"+" <= "
                                        + linkFC.getFuzzyDateJulianRange().getEndJulian() + "))");
                        }
                        // else fuzzy date is not supported, don't add the criteria
                    } else {
                        if (useLowerCaseCommand) {
                            fieldName = "(LOWER(" + underscoreFieldName(fc.fieldMapping.fieldName) + "))";
                        } else {
                            fieldName = "(" + underscoreFieldName(fc.fieldMapping.fieldName) + ")";
                        }

                        useLowerOnSearchValue = false;
                        searchValue = escapeSpecialCharacters(fc.equivalence.getSearchValue());
                        if (useLowerCaseCommand) {
                            if (searchValue == null) {
                                searchValue = "LOWER('"+searchValue+"')";
                            } else if (useLowerCaseCommandOnSearchValue) {
                                useLowerOnSearchValue = true;
                            } else {
                                searchValue = searchValue.toLowerCase();
                            }
                        }

                        // select the image ids that are in the link repository that have values matching the criteria
                        linkFCStr = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY ("
                                + "SELECT ImageID FROM "
                                + "IRLINKREPOSITORY"
                                + " WHERE "
                                + createLinkCodeClause(
                                    linkFC.getCollectionKey(), linkFC.getClientIP(),
                                    linkFC.getLocalClientIP(), linkFC.getUserGroupShells())
                                + " AND "
                                + createEquivalenceRelationshipClause(
                                    fieldName, 1, fc.relationship,
                                    searchValue, useLowerOnSearchValue)
                                + "))";
                    }

                    if (linkFCStr.length() > 0) {
                        if (criteriaString.length() > 0) {
                            if (linkFC.booleanOperator == FieldCriterion.AND) {
                                criteriaString.append(" AND ");
                            } else {
                                criteriaString.append(" OR ");
                            }
                        }
                        criteriaString.append(linkFCStr);
                    }
                } else if ((fc != null) && (fc.fieldMapping != null) &&  (fc.relationship != FieldCriterion.NO_RELATIONSHIP)) {
                    finalFields = fc.fieldMapping.getFinalFields();
                    if (finalFields != null) {
                        fcInitiated = false;
                        for (j = 0; j < finalFields.size(); j++) {
                            field = (Field)(finalFields.elementAt(j));
                            if ((field != null) && (field.fieldType != Field.TYPE_UNSEARCHABLE)) {
                                if (!fcInitiated) {
                                    if (criteriaString.length() > 0) {
                                        if (fc.booleanOperator == FieldCriterion.AND) {
                                            criteriaString.append(" AND ");
                                        } else {
                                            criteriaString.append(" OR ");
                                        }
                                    }
                                    if (fc.paren == 1) {
                                        criteriaString.append("(");
                                    }
                                    criteriaString.append("(");
                                    fcInitiated = true;
                                } else {
                                    criteriaString.append(" OR ");
                                }
                                if (useLowerCaseCommand) {
                                    fieldName = "(LOWER(" + convertFieldName(field.fieldName) + "))";
                                } else {
                                    fieldName = "(" + convertFieldName(field.fieldName) + ")";
                                }
                                useLowerOnSearchValue = false;
                                searchValue = escapeSpecialCharacters(fc.equivalence.getSearchValue());
                                if (useLowerCaseCommand) {
                                    if (searchValue == null) {
                                        searchValue = "LOWER('"+searchValue+"')";
                                    } else if (useLowerCaseCommandOnSearchValue) {
                                        useLowerOnSearchValue = true;
                                    } else {
                                        searchValue = searchValue.toLowerCase();
                                    }
                                }
                                criteriaString.append(createEquivalenceRelationshipClause(
                                        fieldName, field.fieldType, fc.relationship, searchValue,
                                        useLowerOnSearchValue));
                            }
                        }
                        if (fcInitiated) {
                            criteriaString.append(")");
                            if (fc.paren == 2) {
                                criteriaString.append(")");
                            }
                        }
                    }
                }
            }
        }
        return criteriaString.toString();
    }



    /**
     * Creates a where clause string for a sql query for the supplied keywords.
     *
     * @param keywords the keywords.
     * @param tableName the name the table to put into the ID field, if is null or empty "" it will not
     * be placed before the field name, default:""
     * @return a string containing the partial where clause for the supplied keywords
     */
    protected String createKeywordClause(String[] keywords, String tableName) {
        boolean firstKeyword = true;
        StringBuffer keywordClause = new StringBuffer();
        StringTokenizer tokenizer = null;
        String fieldName;
        String searchValue = null;

        String tablePrefix = "";
        if (tableName != null && tableName.length() > 0) {
            tablePrefix = tableName + ".";
        }

        if ((keywords != null) && (keywords.length > 0)) {
            fieldName = IG_TABLE_KEYWORDS + ".ValueText";

            if (useLowerCaseCommand) {
                fieldName = "LOWER("+fieldName+")";
            }

            for (int i = 0; i < keywords.length; i++) {
                tokenizer = new StringTokenizer (keywords[i]);
                while (tokenizer.hasMoreTokens()) {
                    if (!firstKeyword) {
                        keywordClause.append(" AND ");
                    }
                    searchValue = convertKeyword(tokenizer.nextToken());
                    boolean useLowerOnSearchValue = false;
                    if (useLowerCaseCommand) {
                        if (searchValue == null) {
                            searchValue = "LOWER('"+searchValue+"')";
                        } else if (useLowerCaseCommandOnSearchValue) {
                            useLowerOnSearchValue = true;
                        } else {
                            searchValue = searchValue.toLowerCase();
                        }
                    }

                    keywordClause.append(
                            "(" +tablePrefix + "ObjectID = ANY (" +
                                 "SELECT "+ IG_TABLE_REVERSE_LOOKUP +".ObjectID " +
                                 "FROM "+ IG_TABLE_REVERSE_LOOKUP +", " +
                                         IG_TABLE_KEYWORDS +" " +
                                 "WHERE ("+ IG_TABLE_REVERSE_LOOKUP +".ValueID = " +
                                           IG_TABLE_KEYWORDS +".ValueID) " +
                                 "AND ");

                    if (useLowerOnSearchValue) {
                        keywordClause.append(
                                "(" + fieldName + " LIKE LOWER(" + prepStringForQuery(searchValue, false)+ "))))");

                    } else {
                        keywordClause.append(
                                "(" + fieldName + " LIKE " + prepStringForQuery(searchValue, false)+ ")))");
                    }

                    firstKeyword = false;
                }
            }
        }
        return keywordClause.toString();
    }

    protected int getNextGroupId() {
        int nextGroupID = 0;
        synchronized (MAX_IDS_LOCK_OBJ) {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            try {
                databaseConnector.setQuery("SELECT MaxGroupID FROM " + IG_TABLE_MAX_IDS);
                databaseConnector.runQuery();
                nextGroupID = databaseConnector.getIntegerFieldByName("MaxGroupID");
                databaseConnector.close();

                if (nextGroupID <= 0) {
                    databaseConnector.setQuery(
                            "SELECT Max(GroupID) AS MaxGroupID FROM " + IG_TABLE_GROUPS);
                    databaseConnector.runQuery();
                    nextGroupID = databaseConnector.getIntegerFieldByName("MaxGroupID");
                    databaseConnector.close();
                }

                nextGroupID++;

                databaseConnector.setQuery("UPDATE " +
                        IG_TABLE_MAX_IDS + " Set MaxGroupID = " + nextGroupID);
                databaseConnector.runUpdateQuery();
            } catch(Exception exc) {
                debugOut("Excetpion in getNextGroupId():\n" + InsightUtilities.getStackTrace(exc));
                nextGroupID = -3;
            }
            databaseConnector.close();
        } // end synchronized block for locking the maxID records.

        return nextGroupID;
    }

// end getNextGroupId

    /**
     * By checking the database tables, it would determine whether the fuzzy dates are enabled and to be used
     * or not.
     * @return true if it uses fuzzy dates, false otherwise.
     */
    public boolean getFuzzyDateSupport() {
        boolean supported = false;
        String message = "";
        Vector columnNames = null;
        DatabaseConnector dateConnector = getDatabaseConnector();
        DatabaseConnector tester = getDatabaseConnector();
        try {
            // first check if there are any date fields
            String query = "SELECT * FROM "
                    + IG_TABLE_FIELDS + " WHERE IsDate = 1;";
            dateConnector.setQuery(query);
            dateConnector.runQuery();
            if (dateConnector.more()) {
                columnNames = new Vector();
                while (dateConnector.more()) {
                    String fieldName = dateConnector.getFieldByName("FieldName");
                    columnNames.addElement( fieldName.replace(' ', '_') + "_Start" );
                    columnNames.addElement( fieldName.replace(' ', '_') + "_End" );
                    dateConnector.next();
                }
                supported = SqlQueryGenerator.doesColumnExist(
                        tester, columnNames, IG_TABLE_OBJECTS);
            } else {
                supported = false;
                message = "No date fields founds.";
            }
        } catch (Exception exc) {
            debugOut("Exception in getFuzzyDateSupport(), exc:\n" +
                    InsightUtilities.convertStackTraceToString(exc));
            supported = false;
        } catch (Error err) {
            debugOut("Error in getFuzzyDateSupport(), err: " +
                    InsightUtilities.convertStackTraceToString(err));
            supported = false;
        }
        dateConnector.close();
        tester.close();
        if (supported) {
            debugOut("Fuzzy dates supported.");
        } else {
            if (columnNames != null && columnNames.size() > 0) {
                for (int i = 0; i < columnNames.size(); i++) {
                    if (message.length() == 0) {
                        message += "Field(s) ";
                    } else {
                        message += ", ";
                        if (i == columnNames.size() - 1) {
                            message += "or ";
                        }
                    }
                    message += IG_TABLE_OBJECTS + "." + columnNames.elementAt(i);
                }
                message += " are not defined.";
            }
            debugOut("Fuzzy dates not supported: " + message);
        }
        return supported;
    }


/**
* Returns whether or not specified linkData exists in the database for links
* that are being managed against the given datastore.
*
*/
	public boolean containsLinkData(String linkCode)
	{
		boolean contains = false;

		if (linkCode != null && linkCode.length() > 0)
		{
			DatabaseConnector connector = getDatabaseConnector();

			SqlQueryGenerator queryGenerator;
			queryGenerator = getQueryGenerator();

			try
			{
				queryGenerator.addTable("IRLINKREPOSITORY", null, new String[] {"COUNT(*) AS LinkCount"});
				queryGenerator.appendToWhere("IRLINKREPOSITORY.LinkCode LIKE " + prepStringForQuery(linkCode));

				connector.setQuery(queryGenerator.getQuery());

				debugOut("Link data contains query:\n" + connector.getQuery());

				connector.runQuery();

				// count the matching link records
				contains = connector.getIntegerFieldByName("LinkCount") > 0;
			}
			catch(Exception exc)
			{
				debugOut("Exception in containsLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
			}

			connector.close();
		}

		return (contains);
	}


/**
* Adds the link data represented by the given list of "LinkData" objects
* to the datastore using the given link code.
*
*/
	public void addMultipleLinkData(Vector links, String linkCode, LinkFieldStandard linkStandard)
	{
		DatabaseConnector connector = null;

		for (int i=0; (links != null && linkCode != null && i<links.size()); i++)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			LinkData linkData = (LinkData)links.elementAt(i);

			addLinkData(linkData, linkCode, linkStandard, connector);
		}
	}


/**
* Adds the link data represented by the given "LinkData" object
* to the datastore using the given link code.
*
*/
	public boolean addLinkData(LinkData linkData, String linkCode, LinkFieldStandard linkStandard)
	{
        return (addLinkData(linkData, linkCode, linkStandard, null));
	}


/**
* Adds the link data represented by the given "LinkData" object
* to the datastore using the given link code and the given database connector.
*
*/
	public boolean addLinkData(LinkData linkData, String linkCode, LinkFieldStandard linkStandard, DatabaseConnector connector)
	{
		boolean success = false;
		StringBuffer sqlSB;

		if (linkCode != null && linkCode.length() > 0 && linkData != null && linkData.getAuthorshipInfo() != null)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			try
			{
				// in case data already exists
				removeSpecificLinkData(connector, linkCode, linkData.getRegion(), linkData.getImageID());

				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();

				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

				// build the insert query

				// these are interface fields, not datamapping fields
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkCode", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, linkCode);
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkTimeStamp", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, System.currentTimeMillis() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "LinkRegion", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, InsightUtilities.convertRectToCleanString(linkData.getRegion()));
				sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, linkData.getImageID() + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, linkData.getObjectID() + "");

				LinkAuthorshipInfo authorInfo = linkData.getAuthorshipInfo();

				// these are core fields
				evaluateLinkField(linkStandard.getFieldMapping("Author"), fieldList, valueList, authorInfo.getAuthor(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Subject"), fieldList, valueList, authorInfo.getSubject(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Category"), fieldList, valueList, authorInfo.getCategory(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Organization"), fieldList, valueList, authorInfo.getOrganization(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Email"), fieldList, valueList, authorInfo.getEmail(), null);
				evaluateLinkField(linkStandard.getFieldMapping("Username"), fieldList, valueList, authorInfo.getUsername(), null);
				evaluateLinkField(linkStandard.getFieldMapping("DateStamp"), fieldList, valueList, null, new Long(authorInfo.getDateStamp()));

				// these are type-specific fields
				if (linkData instanceof AnnotationLinkData)
					evaluateLinkField(linkStandard.getFieldMapping("AnnotationText"), fieldList, valueList, ((AnnotationLinkData)linkData).getText(), null);

				if (linkData instanceof WebLinkData)
					evaluateLinkField(linkStandard.getFieldMapping("WebAddress"), fieldList, valueList, ((WebLinkData)linkData).getWebAddress(), null);

				// All set, create SQL
				sqlSB = new StringBuffer();

				sqlSB.append("INSERT INTO ");
				sqlSB.append("IRLINKREPOSITORY (");
				sqlSB.append(fieldList.toString());
				sqlSB.append(")");

				sqlSB.append(" VALUES (");
				sqlSB.append(valueList.toString());
				sqlSB.append(")");

				connector.setQuery(sqlSB.toString());

				debugOut("Link data insert query:\n" + connector.getQuery());

				connector.runUpdateQuery();

				success = true;
			}
			catch(Exception exc)
			{
				debugOut("Exception in addLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
			}

			connector.close();
		}

		return (success);
	}


/**
* Removes the link data represented by the given list of "LinkData" objects
* from the datastore using the given link code.
*
*/
	public void removeMultipleLinkData(Vector links, String linkCode)
	{
		DatabaseConnector connector = null;

		for (int i=0; (links != null && linkCode != null && i<links.size()); i++)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			LinkData linkData = (LinkData)links.elementAt(i);

			removeSpecificLinkData(connector, linkCode, linkData.getRegion(), linkData.getImageID());
		}
	}


/**
* Removes the specific link data represented by the given parameters from
* the datastore using the given link code.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @return boolean if link data was removed successfully
*/
	public boolean removeSpecificLinkData(String linkCode, Rectangle region, long imageID)
	{
		return (removeSpecificLinkData(null, linkCode, region, imageID));
	}


/**
* Removes the specific link data represented by the given parameters from
* the datastore using the given link code using the given connection object.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @return boolean if link data was removed successfully
*/
	public boolean removeSpecificLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID)
	{
		return (removeLinkData(connector, (region == null? "" : linkCode), region, imageID));
	}


/**
* Removes all link data represented by a link code containing the given
* link code fragment.
*
* @param the link code fragment to search against for matching link records
* @return boolean if link data was removed successfully
*/
	public boolean removeLinkDataWithFragment(String linkCodeFragment)
	{
		return (removeLinkData(null, (linkCodeFragment == null? "" : linkCodeFragment), null, 0, true));
	}


/**
* Removes all link data represented by the given link code.
*
* @param the link code
* @return boolean if link data was removed successfully
*/
	public boolean removeLinkDataWithLinkCode(String linkCode)
	{
		return (removeLinkData(null, (linkCode == null? "" : linkCode), null, 0));
	}


/**
* Removes all link data for the given database
*
*/
	public boolean removeAllLinkData()
	{
		return (removeLinkData(null, null, null, 0));
	}


/**
* Removes any link data represented by the given linkCode, region, and/or
* imageID.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @return boolean if link data was removed successfully
*/
	private boolean removeLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID)
	{
		return (removeLinkData(connector, linkCode, region, imageID, false));
	}


/**
* Removes any link data represented by the given linkCode, region, and/or
* imageID.
*
* @param the code identifying the link record(s)
* @param the region of the specific link record
* @param the imageID of the specific link record
* @param if the given linkCode has to only be "contained" in the code
* @return boolean if link data was removed successfully
*/
	private boolean removeLinkData(DatabaseConnector connector, String linkCode, Rectangle region, long imageID, boolean contains)
	{
		boolean success = false;
		String query = "DELETE FROM IRLINKREPOSITORY";
		String deleteQuery = "";

		if (linkCode == null && region == null)
		{
			deleteQuery = query;
		}
		else if (linkCode != null && linkCode.length() > 0)
		{
			if (contains == true)
				query += " WHERE LinkCode LIKE " + prepStringForQuery("*" + linkCode + "*");
			else
				query += " WHERE LinkCode LIKE " + prepStringForQuery(linkCode);

			if (region != null)
			{
				query += " AND LinkRegion LIKE " + prepStringForQuery(InsightUtilities.convertRectToCleanString(region));
				query += " AND ImageID = " + imageID;
			}

			deleteQuery = query;
		}

		if (deleteQuery.length() > 0)
		{
			if (connector == null)
				connector = getDatabaseConnector();

			try
			{
				connector.setQuery(deleteQuery);

				debugOut("Remove link data query:\n" + connector.getQuery());

				connector.runUpdateQuery();

				success = true;
			}
			catch(Exception exc)
			{
				debugOut("Exception in removeLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
			}

			connector.close();
		}

		return (success);
	}


/**
* Does the work of checking the given fieldMapping, determining if it is
* the right type of field mapping, and then, if so, appending the value to
* list of fields and values to be inserted into the database.
* <P>If the given fieldMapping is a Date field, then the given Long value is
* used instead of the given String value, and the date string is converted into the
* default Insight date format.
*
* @param the field mapping to check to see if its a link field
* @param the field list to push values onto
* @param the value list to push values onto
* @param the String value to append for this field
* @param the Long value to append for this field (only if its a date field)
*/
	private void evaluateLinkField(FieldMapping fm, StringBuffer fieldList, StringBuffer valueList, String value, Long longValue)
	{
		// see if a field mapping is present
		if (fm != null && fm instanceof LinkFieldMapping)
		{
			String newValue = value;

			// see if we're dealing with dates
			if (fm.isDate() == true && longValue != null)
				newValue = InsightUtilities.formatDate(longValue.longValue());

			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

			sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName,
				SqlQueryGenerator.VALUE_TYPE_STRING, valueList, newValue);

			// if this is a fuzzy searchable field, we need to put its start and end julian dates
			// in the database too. we take our original longValue and convert it to a fuzzy date
			// which will be used as the basis for creating start and end dates.

			if (fm.isFuzzyDateSearchable() && longValue != null)
			{
				// convert date
				newValue = InsightUtilities.formatDate(longValue.longValue(), 1);
				FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(newValue);

				// Add field
				if (range != null)
				{
					sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName+"_Start",
						SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, range.getStartJulian()+"");
					sqlGenUtil.appendFieldAndValue(fieldList, fm.fieldName+"_End",
						SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, range.getEndJulian()+"");
				}
			}
		}
	}


/**
* Returns this connector's database object.
*
*/
    public DatabaseConnector getDatabaseConnector()
    {
        // forward only by default
        return (getDatabaseConnector(true));
    }


/**
* Returns this connector's database object.
*
*/
    public DatabaseConnector getDatabaseConnector(boolean forwardOnly)
    {
         return (dbConnectorGenerator.getConnector(connectString, forwardOnly));
    }


/**
* Returns the SqlQueryGenerator built for this particular backend.
*
*/
    public SqlQueryGenerator getQueryGenerator()
    {
        return (new SqlQueryGenerator(queryMode, globalEscapeDelimiter, unicodeFieldPrefix));
    }


    public SqlQueryGenerator getQueryGeneratorUtil()
    {
        return (sqlQueryGeneratorUtil);
    }


/**
* Use this ONLY to quickly run a query and then immediately
* close the database connection without parsing the returned
* result set.
*
* @param An sql-99 compliant query string
*/
    protected void quickQuery(String query)
    {
        debugOut("Quick-query:\n" + query);

        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
           databaseConnector.setQuery(query);
           databaseConnector.runQuery();
        }
        catch(Exception exc)
        {
            debugOut("Exception in quickQuery: " + exc);
        }

        databaseConnector.close();
    }


/**
* Use this ONLY to quickly run an update query and then immediately
* close the database connection.
*
* @param An sql-99 compliant query string, INSERT, UPDATE, or DELETE
*/
    protected void quickUpdate(String query)
    {
        debugOut("Quick-update:\n" + query);

        DatabaseConnector databaseConnector = getDatabaseConnector();

        try
        {
           databaseConnector.setQuery(query);
           databaseConnector.runUpdateQuery();
        }
        catch(Exception exc)
        {
            debugOut("Exception in quickUpdate: " + exc);
        }

        databaseConnector.close();
    }


/**
* Debug message for this particular class.
*
*/
    protected void debugOut(String msg)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + msg, Debug.HIGH);
    }


    protected void newLine()
    {
        Debug.debugOut("", Debug.HIGH);
    }


/******************************************************
 * Implementation of InsightBackend
 *****************************************************/

/**
* This method return null as the default implementation. This method must be overriden in order to get the full object data.
*/
	public ObjectDataRecord getFullObjectData(long objectID, FieldStandardsManager fsm, String standardName)
	{
		return (null);
	}


/**
* This method return null as the default implementation. This method must be overriden in order to get the full media data.
*/
	public MediaMetaData getFullMediaData(long mediaID, int resolution)
	{
		return (null);
	}


/**
* This method is not implemented for this backend. It will simply return a -1, as the null return value of an integer.
*/
	public int getMaxResolutionSize(long imageID)
	{
		return (-1);
	}


/**
* Returns the collection template ID for the given unique collection ID from the
* shared collection template map. If the map is not initialized or the requested
* key does not exist, the map is reloaded first.
*
* @param 	uniqueCollectionID  the ID of the collection to look up.
*/
	protected Integer getCollectionTemplateID(Integer uniqueCollectionID)
	{
		Map idMap = FieldStandardsManager.getCollectionTemplateMap();

		if (idMap == null || idMap.get(uniqueCollectionID) == null)
			idMap = setCollectionTemplateMap();

		return ((Integer)idMap.get(uniqueCollectionID));
	}


/**
* Loads a map with uniqueCollectionIDs as keys and native standard IDs as values,
* and stores it in the shared pool if caching is enabled.
*/
	protected Map setCollectionTemplateMap()
	{
		Map mappings = null;

		synchronized (FieldStandardsManager.FIELD_POOL_LOCK)
		{
			mappings = new HashMap();

			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				SqlQueryGenerator sqlGen = getQueryGenerator();

				sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String[] {"UniqueCollectionID", "NativeStandardID"});

				connector.setQuery(sqlGen.getQuery());

				connector.runQuery();

				while (connector.more())
				{
					mappings.put(new Integer(connector.getIntegerField("UniqueCollectionID")),
							new Integer(connector.getIntegerField("NativeStandardID")));

					connector.next();
				}

				if (FieldStandardsManager.isCacheCollectionTemplateMap())
					FieldStandardsManager.setCollectionTemplateMap(mappings);
			}
			catch(Exception exc)
			{
				debugOut("Exception in setCollectionTemplateMap():\n" + InsightUtilities.getStackTrace(exc));
			}
			finally
			{
				if (connector != null)
					connector.close();
			}
		}

		return (mappings);
	}
}
