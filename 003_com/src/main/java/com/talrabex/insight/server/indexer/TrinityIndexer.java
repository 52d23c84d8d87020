package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Command-line database indexer. main reads the switches and runs go(); the static helpers handle
 * debug output, term parsing and value-table inserts.
 */
public class TrinityIndexer implements InsightTableNames
{
	/**
	 * The stop-list terms
	 */
	protected String[] stopList;

	/**
	 * A very useful title used in the debugging statements
	 */
	public static final String COMPONENT_NAME = "Insight (v" + InsightVersion.version() + ") Database Indexer";

	/**
	 * This component's code for debugging statements
	 *
	 * @link Debug
	 */
	public static final String COMPONENT_CODE = "IDX";

	/**
	 * A useful date stamp for debugging statements.
	 */
	public static final String BUILD_DATE = "30Jul2010";

	/**
	 * Instead of global debug levels, initially this will be the default debug level
	 * for this component's debugging functions
	 */
	public static final int DEFAULT_DEBUG_LEVEL = 3;

	/**
	 * The name of the properties file
	 */
	public static final String PROPS_FILE = "InsightTrinityIndexer.dat";

	/**
	 * A very useful debug item
	 */
	public static final String PADDER = "                               ";

	/**
	 * The default delay for displaying the progress percent (in milliseconds)
	 */
	public static final long PROGRESS_DISPLAY_DELAY = 200L;

	/// DATABASE DEFAULTS

	/**
	 * The default table which holds the primary object records
	 */
	public static final String DEFAULT_PRIMARY_OBJECT_TABLE = "Objects";

	/**
	 * The default key field for the primary object table
	 */
	public static final String DEFAULT_PRIMARY_OBJECT_KEY = "ObjectID";

	/**
	 * The default format string used when numeralizing dates.
	 */
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";

	/**
	 * The default query mode
	 */
	public static int DEFAULT_QUERY_MODE = 0;

	/**
	 * The Trinity address
	 */
	public static String DEFAULT_SERVER_ADDRESS = "localhost";

	/**
	 * The Trinity port to connect to
	 */
	public static int DEFAULT_SERVER_PORT = 2845;

	/// WORD INDEXER DEFAULTS

	/**
	 * The maximum number of characters to display when viewing flattened object data.
	 */
	public static final int DEFAULT_MAX_CHARS = 30;
	public static final int MAXIMUM_MAX_CHARS = 100;

	/// LOAD FILE DEFAULTS

	/**
	 * The name of the file that fuzzy date errors are written to.
	 */
	public static final String FZ_DEBUG_FILENAME = "FuzzydateErrors.txt";

	/**
	 * The default base name of the load files that this program creates
	 */
	public static final String DEFAULT_LOADFILE_NAME = "Idx";

	/**
	 * The default extension name of the load files that this program creates
	 */
	public static final String DEFAULT_LOADFILE_EXTENSION = ".txt";

	/**
	 * The default "end of record" string for use in load files that this program creates
	 */
	public static final String DEFAULT_LOADFILE_ENDOFRECORD = "]|#";

	/**
	 * Whether to use the DISTINCT keyword in queries
	 */
	public static final boolean USE_DISTINCT_KEYWORD = true;

	/**
	 * These are the fields that are used to make thumbnails
	 */
	public static Map thumbFieldsCache = Collections.synchronizedMap(new HashMap());

	/**
	 * This is the fields that are used to sort PrimaryObjects records
	 */
	public static Map sortFieldsCache = Collections.synchronizedMap(new HashMap());

	/**
	 * The query mode
	 */
	protected static int queryMode = DEFAULT_QUERY_MODE;

	/**
	 * The value to use for escape delimiters
	 */
	protected static String globalEscapeDelimiter = null;

	/**
	 * The prefix used for unicode fields
	 */
	protected static String unicodeFieldPrefix = null;

	/**
	 * The shared query generator used for utility calls throughout the indexer.
	 */
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();



	/**
	 *  The main method which takes command line arguments
	 *
	 *  @param args		arguments
	 *
	 */
	public static void main(String[] args)
	{
		boolean doFileLoad = false;
		boolean doIncrementalIndex = false;
		boolean doValueIndex = false;
		boolean doTermIndex = false;
		boolean doHierarchyIndex = false;
		boolean automaticallyPostChanges = false;
		boolean doFlatObjectDataBrowser = false;
		int maxChars = DEFAULT_MAX_CHARS;
		boolean updateLiveCaches = false;
		boolean convertFuzzyDates = false;
		boolean generateMultipageDocuments = false;
		boolean clearTempTablesOnExit = true;
		int uid = 0;

		if(args.length >= 1)
		{
			int argPosition = 0;

			while(argPosition < args.length)
			{
				// If the text after -uid is not a number, the position is not advanced. That text
				// is then read again as a switch, so "-uid -h" still turns on hierarchy indexing
				// and leaves uid at 0.
				if(args[argPosition].equalsIgnoreCase("-uid") || args[argPosition].equalsIgnoreCase("-uniquecollectionid"))
				{
					++argPosition;

					if(argPosition < args.length)
					{
						try
						{
							uid = Integer.parseInt(args[argPosition]);
							++argPosition;
						}
						catch(Exception exc) { }
					}
				}
				else if(args[argPosition].equalsIgnoreCase("-h") || args[argPosition].equalsIgnoreCase("-hierarchy"))
				{
					++argPosition;
					doHierarchyIndex = true;
				}
				else if(args[argPosition].equalsIgnoreCase("-f") || args[argPosition].equalsIgnoreCase("-force"))
				{
					++argPosition;
					automaticallyPostChanges = true;
				}
				else if(args[argPosition].equalsIgnoreCase("-stt") || args[argPosition].equalsIgnoreCase("-savetemptables"))
				{
					++argPosition;
					clearTempTablesOnExit = false;
				}
				else if(args[argPosition].equalsIgnoreCase("-u") || args[argPosition].equalsIgnoreCase("-updatecaches"))
				{
					++argPosition;
					updateLiveCaches = true;
				}
				else if(args[argPosition].equalsIgnoreCase("-fd") || args[argPosition].equalsIgnoreCase("-fuzzydates"))
				{
					++argPosition;
					convertFuzzyDates = true;
				}
				else if(args[argPosition].equalsIgnoreCase("-mpd") || args[argPosition].equalsIgnoreCase("-mpdgen"))
				{
					++argPosition;
					generateMultipageDocuments = true;
				}
				else if(args[argPosition].equalsIgnoreCase("-flatobjbrow"))
				{
					++argPosition;
					doFlatObjectDataBrowser = true;

					// The count after -flatobjbrow is optional. A non-numeric next argument keeps
					// DEFAULT_MAX_CHARS and is read again as a switch.
					if(argPosition < args.length)
					{
						try
						{
							maxChars = Integer.parseInt(args[argPosition]);
							++argPosition;
						}
						catch(Exception exc) { }
					}
				}
				else if(args[argPosition].equalsIgnoreCase("-b") || args[argPosition].equalsIgnoreCase("-bulk"))
				{
					++argPosition;
					doFileLoad = true;
				}
				else if(args[argPosition].equalsIgnoreCase("-?") || args[argPosition].equalsIgnoreCase("-help") || args[argPosition].equalsIgnoreCase("/?"))
				{
					++argPosition;
					System.out.println("Switches: \n" +
									   "   -uid <id>  OR   -uniquecollectionid <id> : Unique Collection Identifier.\n" +
									   "                                              Example: -uid 1\n" +
									   "                                              Run without -uid to see a list of collections\n" +
									   "   -b    OR   -bulk               : Create files to bulk load into the database.\n" +
									   "   -f    OR   -force              : Do not prompt about overwriting old tables.\n" +
									   "   -stt  OR   -savetemptables     : Save (do not clear) the temp tables on exit.\n" +
									   "   -h    OR   -hierarchy          : Index hierarchies.\n" +
									   "   -u    OR   -updatecaches       : Update the caches on live collection server.\n" +
									   "   -fd   OR   -fuzzydates         : Index fuzzy dates.\n" +
									   "   -mpd  OR   -mpdgen             : Generate multipage documents.\n" +
									   "   -flatobjbrow     [maxChars]    : Populate flat object data for Browser.\n" +
									   "   -?    OR   /?                  : Show this help message.");
					System.exit(-1);
				}
				else
				{
					// Unrecognised arguments are skipped without any message.
					++argPosition;
				}
			}
		}

		// Without a positive -uid nothing is indexed and the program exits with status 0.
		if(uid <= 0)
		{
			System.out.println("\n Unique Collection ID is not specified.  Use -help for the usage options");
			System.exit(0);
		}

		System.out.println("\n" + COMPONENT_NAME + "\nBuild of " + BUILD_DATE + "\n");

		TrinityIndexer ti = new TrinityIndexer(new Integer(uid), doFileLoad, doIncrementalIndex, doValueIndex,
											   doTermIndex, doHierarchyIndex, automaticallyPostChanges,
											   doFlatObjectDataBrowser, maxChars, updateLiveCaches, convertFuzzyDates,
											   generateMultipageDocuments, clearTempTablesOnExit);

		ti.go();
	}

	/**
	 * A simple utility for displaying messages to the console and log, at the default debug level.
	 *
	 * @param text			The message to debug
	 */
	public static void debugOut(String text)
	{
		debugOut(text, DEFAULT_DEBUG_LEVEL);
	}


	/**
	 * A simple utility for displaying messages to the console and log.
	 *
	 * @param text			The message to debug
	 * @param level			The level to debug at
	 */
	public static void debugOut(String text, int level)
	{
		Debug.debugOut( (COMPONENT_CODE + ": " + text), level);
	}


	/**
	 * A simple utility for displaying messages to the console and log on the same line, at the default debug level
	 *
	 * @param text			The message to debug
	 */
	public static void debugOutStay(String text)
	{
		debugOutStay(text, DEFAULT_DEBUG_LEVEL);
	}


	/**
	 * A simple utility for displaying messages to the console and log
	 *
	 * @param text			The message to debug
	 * @param level			The level to debug at
	 */
	public static void debugOutStay(String text, int level)
	{
		// The trailing carriage return lets the next status message overwrite this one on the same
		// console line.
		Debug.debugOutStay( (COMPONENT_CODE + ": " + text + "\r"), level);
	}


	/**
	 * Some debug output to clear the status that was on the previous line
	 */
	public static void clearDebugOutStay()
	{
		// Overwrites the previous status line with spaces and returns the cursor to its start.
		Debug.debugOutStay("                                                                               \r", DEFAULT_DEBUG_LEVEL);
	}


	/**
	 * A useful spacer for debugging statements
	 * @param strLength		The length of the real string
	 * @return The string to use to make things pretty
	 */
	public static String getPadderSubstring(int strLength)
	{
		// Pads a label to PADDER's width: a 10-character label gets PADDER.length() - 10 spaces.
		// Labels at or over that width get no padding. strLength must not be negative.
		if(strLength < PADDER.length())
			return PADDER.substring(strLength);
		else
			return "";
	}


	/**
	 * A useful utility which counts the number of records returned from the
	 * query e.g. SELECT COUNT(*) ...  but will also work for large queries as well
	 *
	 * @param connector		The connector
	 * @param query			The query to run
	 * @return The record count
	 */
	public static int getRecordCount(DatabaseConnector connector, String query)
	{
		int count = 0;

		if(connector != null)
		{
			try
			{
				// The given query is wrapped so its row count comes back in the column ValueCount.
				connector.setQuery(SqlQueryGenerator.getCountQuery(query, "ValueCount"));
				connector.runQuery();
				count = connector.getIntegerField("ValueCount");
			}
			catch(Exception exc)
			{
				// 0 is returned both for an empty result and for a failed query.
				count = 0;
				debugOut("Exception getting record count:\n" + InsightUtilities.getStackTrace(exc));
			}

			// The connector is closed on success and on failure alike.
			connector.close();
		}

		return count;
	}


	/**
	 * Convenience method to give me a numeric representation of a date, using the default format string
	 *
	 * @param dateString			The string to be converted
	 * @return the long value of the string representation
	 */
	public static long numeralizeDate(String dateString)
	{
		// Returned when the string can't be parsed, so unparsable dates come out as 0.
		long toReturn = 0L;

		try
		{
			return InsightUtilities.numeralizeDate(dateString, DEFAULT_DATE_FORMAT_STRING);
		}
		catch(Exception exc)
		{
			debugOut("Couldn't convert date " + dateString + " into millisecond value. Exception:\n" +
					 InsightUtilities.getStackTrace(exc));
		}

		return toReturn;
	}


	/**
	 * Formats a string for displaying a time quantity in such a fashion as
	 * 00:00:00 for HH:MM:SS.
	 *
	 * @param seconds The number of seconds
	 * @return The formatted string
	 */
	public static String formatTimeString(int seconds)
	{
		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours are not
		// wrapped at 24, so 360000 seconds gives "100:00:00".
		int mins = seconds / 60;
		seconds = seconds % 60;
		int hours = mins / 60;
		mins = mins % 60;

		String toReturn = "";

		if(hours < 10)
			toReturn += "0" + hours + ":";
		else
			toReturn += hours + ":";

		if(mins < 10)
			toReturn += "0" + mins + ":";
		else
			toReturn += mins + ":";

		if(seconds < 10)
			toReturn += "0" + seconds;
		else
			toReturn += seconds;

		return toReturn;
	}


	/**
	 * This method will return the stop-list terms read from the database
	 *
	 * @param connector		The connector to use
	 * @return The stop-list
	 */
	public static String[] getStopList(DatabaseConnector connector)
	{
		// Stays empty on any failure, so callers then index every term.
		String[] stopList = new String[0]; // Return an empty string array if there's a problem.

		debugOut("");
		debugOut("Gathering stop-list information.");

		try
		{
			connector.setQuery("SELECT * FROM ISSTOPLIST");
			connector.runQuery();

			Vector stopListVector = new Vector();

			debugOut("");

			while(connector.more())
			{
				String stringToStop = connector.getStringField("Term");
				stopListVector.add(stringToStop);

				debugOut("  Stop-list term #" + stopListVector.size() + ": " + stringToStop);

				connector.next();
			}

			connector.close();

			stopList = (String[]) stopListVector.toArray(new String[0]);
		}
		catch(Exception e)
		{
			debugOut("Exception in getStopList():\n" + InsightUtilities.getStackTrace(e));
		}
		catch(Error e)
		{
			debugOut("Error in getStopList():\n" + InsightUtilities.getStackTrace(e));
		}

		return stopList;
	}


	/**
	 * This method will extract all of the terms from an input value.  So, essentially,
	 * it will extract all of the lowercased words from an input string: For instance if you gave it the
	 * text:  "I went to the store." it would return a vector of "i", "went", "to", "the", "store"
	 *
	 * @param value			The value to parse into terms
	 * @param stopList		The list of stop terms to not index. Set to null to index all terms.
	 * @return The vector of Strings that are the terms.
	 */
	public static Vector parseTerms(String value, String[] stopList)
	{
		Vector terms = new Vector();

		// An empty value gives an empty vector.
		if(InsightUtilities.isNonEmpty(value))
		{
			String valueLowercase = value.toLowerCase();
			int skippableCount = 0;

			// 'wordLetterCounts' and 'wordsFounds' are kept for debugging purposes.
			int wordLetterCounts = 0;
			List wordsFounds = new Vector();

			String word = null;
			int first = 0;
			// The loop has no increment in its header; each branch below advances i exactly once,
			// and first marks where the current word began.
			for(int i = 0; i < valueLowercase.length(); /*No default increment, so only increment in if blocks.*/)
			{
				boolean skippable = isSkippableCharacter(valueLowercase.charAt(i));

				if(skippable)
					++skippableCount;

				word = null;

				// At the last character a trailing skippable is left out of the word, while a
				// trailing word character is kept. For "store." the word is "store"; for "store"
				// it is also "store".
				if(i == (valueLowercase.length() - 1))
				{
					if(skippable && (first < i))
						word = valueLowercase.substring(first, i);
					else if((!skippable) && (first <= i))
						word = valueLowercase.substring(first);

					++i;
				}
				else if(skippable)
				{
					if(first < i)
						word = valueLowercase.substring(first, i);

					++i;
					first = i;
				}
				else
					++i;

				if(word != null)
				{
					wordLetterCounts += word.length();
					wordsFounds.add(word);

					// Check for the stop term
					boolean okay = true;
					// Matching is exact and case-sensitive against the lowercased word, so stop
					// terms only take effect when they are stored in lowercase.
					for(int stopListElement = 0; (stopList != null) && (stopListElement < stopList.length); ++stopListElement)
					{
						if(stopList[stopListElement].equals(word))
						{
							okay = false;
							break;
						}
					}

					if(okay)
					{
						// Each term is kept once, in order of first appearance. "the cat the"
						// gives "the", "cat".
						if(!terms.contains(word))
							terms.addElement(word);
					}
				}
			}

			// Every character is either skippable or part of a word, so word letters plus
			// skippable characters must add up to the length. A mismatch is only logged and the
			// terms are still returned.
			if((wordLetterCounts + skippableCount) != valueLowercase.length())
			{
				debugOut("Potential term parsing error!\n" +
						 "Value: " + valueLowercase + "\n" +
						 "Terms:" + wordsFounds);
			}
		}

		return terms;
	}


	/**
	 * This method will return true if the inputted character is a skippable character.
	 *
	 * @param c		The character
	 * @return whether or not to skip the character
	 */
	public static boolean isSkippableCharacter(char c)
	{
		// Uppercase A-Z (65-90) fall inside 58-96 and count as skippable, so callers must
		// lowercase first, as parseTerms does. Digits, '-' (45) and lowercase a-z are word
		// characters, so "x-ray" stays one term.
		if((c >= (char) 0) && (c <= (char) 44) ||    //  <= ,
		   (c >= (char) 46) && (c <= (char) 47) ||   // >= . && <= /
		   (c >= (char) 58) && (c <= (char) 96) ||   // >= : && <= `
		   (c >= (char) 123) && (c <= (char) 127) || // >= { && <= DEL
		   (c >= (char) 41281) && (c <= (char) 41342) || // 0xA141 - 0xA17E
		   (c >= (char) 41377) && (c <= (char) 41407) || // 0xA1A1 - 0xA1BF
		   (c >= (char) 41889) && (c <= (char) 41906) || // 0xA3A1 - 0xA3B2
		   (c >= (char) 41895) && (c <= (char) 41897) || // 0xA3A7 - 0xA3A9
		   (c >= (char) 41904) && (c <= (char) 41915) || // 0xA3B0 - 0xA3BB
		   (c >= (char) 41979) && (c <= (char) 41981) || // 0xA3FB - 0xA3FD
		   (c == (char) 41412) || // 0xA1C4
		   (c == (char) 41900) || // 0xA3AC
		   (c == (char) 41902) || // 0xA3AE
		   (c == (char) 41947) || // 0xA3DB
		   (c == (char) 41919) || // 0xA3BF
		   (c == (char) 41949) || // 0xA3DD
		   (c == (char) 41952))   // 0xA3E0
		{
			return true;
		}

		return false;
	}




	/// SOME UTILITY METHODS FOR ADDING INFORMATION TO THE VALUES TABLES

	/**
	 * This method will escape quotation marks
	 *
	 * @param s			The string to apply escaping to
	 */
	public static String escapeQuotes(String s)
	{
		return getQueryGeneratorUtil().escapeQuotes(s);
	}


	/**
	 * This string is used commonly; it just goes through some
	 * string processing to quote out quotes
	 *
	 * @param s		The string to prepare
	 *
	 * @return The transformed string
	 */
	public static String prepStringForQuery(String s)
	{
		return getQueryGeneratorUtil().prepStringForQuery(s);
	}


	/**
	 * This method will add a value mapping to one of the values and
	 * value to object mapping tables.
	 *
	 * @param uniqueCollectionID		The unique collection ID
	 * @param fullValue		The value
	 * @param objectID		The object ID
	 * @param fieldID		The field ID
	 * @param fieldType		The field type
	 * @param grouping		The grouping
	 * @param preferred		Whether to denote the preferred flag
	 * @param enabled		Whether to denote the enabled flag
	 * @param useTempTables		Whether to use the temp tables. Otherwise it'll use DT tables
	 * @param maxValueID	A MutableLong that is the max value ID used across the entire
	 *						process.  If this is null, the max value ID is read from the
	 *						values table.  If this is not null, then we just add to it.
	 * @param connector		The connector to use
	 * @return The value ID
	 */
	public static synchronized long addValueMapping(Integer uniqueCollectionID, String fullValue, long objectID, int fieldID, int fieldType,
													   String grouping, boolean preferred, boolean enabled, boolean useTempTables,
													   MutableLong maxValueID, DatabaseConnector connector)
	{
		// Stays 0 if the lookup fails before an ID is found or assigned, so 0 is also the result
		// on failure.
		long valueID = 0L;
		// The temp tables are used when useTempTables is set, otherwise the DT tables. Lookup,
		// insert and mapping all use the same pair.
		String tableValues = useTempTables ? "ITVALUES" : "DTVALUES";
		String tableValueToObjectMap = useTempTables ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT";

		try
		{
			// Trimming happens before both the lookup and the insert, so " abc" and "abc" share
			// one value row.
			String value = fullValue.trim();
			// For this type the stored and matched value is the millisecond number from
			// numeralizeDate. A date that can't be parsed becomes "0".
			if(fieldType == 3)
				value = numeralizeDate(value) + "";

			// See if there's already a ValueID mapping for the current field search value.
			boolean valueFound = false;

			// The lookup key is value, FieldID, Enabled and collection. The same text under
			// another field or enabled flag gets its own ValueID.
			if(fieldType == 2)
			{
				connector.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues +
								   " WHERE (ValueNumber = " + value +
								   " AND FieldID = " + fieldID +
								   " AND Enabled = " + (enabled ? "1" : "0") +
								   " AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}
			else
			{
				connector.setQuery("SELECT ValueID, ValueText FROM " + tableValues +
								   " WHERE (ValueText = " + prepStringForQuery(value) +
								   " AND FieldID = " + fieldID +
								   " AND Enabled = " + (enabled ? "1" : "0") +
								   " AND UniqueCollectionID = " + uniqueCollectionID + ")");
			}

			connector.runQuery();

			if(connector.more())
			{
				valueID = connector.getLongField("ValueID");
				valueFound = true;
			}

			// The connector is closed after each statement before it is reused for the next one.
			connector.close();

			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

			// If there isn't, then we need to make a new ValueID in the values table.
			if(!valueFound)
			{
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();

				// Get an incrementing value ID: from the stored MutableLong if given,
				// otherwise from the current maximum in the values table.
				if(maxValueID != null)
				{
					// The shared counter is advanced before use, so a counter holding 41 yields
					// ValueID 42 and is left at 42 for the next caller.
					maxValueID.addToValue(1L);
					valueID = maxValueID.getValue();
				}
				else
				{
					// Without a shared counter the next ID is one past the current maximum in the
					// table.
					valueID = getMaxValueID(connector, tableValues);
					++valueID;
				}

				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, valueID + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, fieldID + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "Enabled", 2, valueList, enabled ? "1" : "0");

				if(fieldType == 2)
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueNumber", 2, valueList, value);
				else
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueText", 1, valueList, value);

				connector.setQuery("INSERT INTO " + tableValues + " (" +
								   fieldList.toString() + ")" +
								   " VALUES (" + valueList.toString() + ")");

				connector.runUpdateQuery();
				connector.close();
			}

			// ... and enter the mapping entry into the relational table.
			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();

			sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, valueID + "");
			sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, objectID + "");
			sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", 2, valueList, grouping);
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "Preferred", 2, valueList, preferred ? "1" : "0");

			connector.setQuery("INSERT INTO " + tableValueToObjectMap + " (" +
							   fieldList.toString() + ")" +
							   " VALUES (" + valueList.toString() + ")");

			connector.runUpdateQuery();
			connector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in addValueMapping():\n" + InsightUtilities.getStackTrace(e));
		}
		catch(Error e)
		{
			debugOut("Error in addValueMapping():\n" + InsightUtilities.getStackTrace(e));
		}

		return valueID;
	}


} // end of TrinityIndexer class
