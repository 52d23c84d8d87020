package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *  Builds the Trinity index for a collection: command-line entry point,
 *  debug and formatting helpers, term parsing and stop-list lookup, and the routines
 *  that add value and term mappings to the database.
 */
public class TrinityIndexer implements InsightTableNames
{
	protected String[] stopList;
	public static final String COMPONENT_NAME = "Insight (v" + InsightVersion.version() + ") Database Indexer";
	public static final String COMPONENT_CODE = "IDX";
	public static final String BUILD_DATE = "1Dec2011";
	public static final int DEFAULT_DEBUG_LEVEL = 3;
	public static final String PROPS_FILE = "InsightTrinityIndexer.dat";
	public static final String PADDER = "                               ";
	public static final long PROGRESS_DISPLAY_DELAY = 200L;
	public static final String DEFAULT_PRIMARY_OBJECT_TABLE = "Objects";
	public static final String DEFAULT_PRIMARY_OBJECT_KEY = "ObjectID";
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd hh:mm:ss.S";
	public static int DEFAULT_QUERY_MODE = 0;
	public static String DEFAULT_SERVER_ADDRESS = "localhost";
	public static int DEFAULT_SERVER_PORT = 2845;
	public static final int DEFAULT_MAX_CHARS = 30;
	public static final int MAXIMUM_MAX_CHARS = 100;
	public static final String FZ_DEBUG_FILENAME = "FuzzydateErrors.txt";
	public static final String DEFAULT_LOADFILE_NAME = "Idx";
	public static final String DEFAULT_LOADFILE_EXTENSION = ".txt";
	public static final String DEFAULT_LOADFILE_ENDOFRECORD = "]|#";
	public static final boolean USE_DISTINCT_KEYWORD = true;
	/**
	 * Single get and put calls are synchronized. A check-then-put sequence still needs its own
	 * lock on the map.
	 */
	public static Map thumbFieldsCache = Collections.synchronizedMap(new HashMap());
	public static Map sortFieldsCache = Collections.synchronizedMap(new HashMap());
	/**
	 * Copied from DEFAULT_QUERY_MODE once, at class load. Later changes to that public field do
	 * not reach queryMode.
	 */
	protected static int queryMode = TrinityIndexer.DEFAULT_QUERY_MODE;
	protected static String globalEscapeDelimiter = null;
	protected static String unicodeFieldPrefix = null;
	/**
	 * Static initialisers run in textual order, so the fields above already hold their initial
	 * values when getQueryGenerator runs.
	 */
	protected static SqlQueryGenerator sqlQueryGeneratorUtil = getQueryGenerator();

	/**
	 * Main entry point for the application from the command line.
	 *
	 * @param args String[] The command line switches; run with -help to list them.
	 */
	public static void main(String[] args)
	{
	    // the command line argument flags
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

		// process the command line arguments
		if (args.length >= 1)
		{
			// Unrecognised tokens are stepped over by the final else. A repeated -uid keeps the
			// last parsed value.
			int argPosition = 0;
			while(argPosition < args.length)
			{
				if ((args[argPosition].equalsIgnoreCase("-uid")) ||
		            (args[argPosition].equalsIgnoreCase("-uniquecollectionid")))
				{
					argPosition++;
		            if (argPosition < args.length)
		            {
		               try
		               {
		                  // If the token after -uid is not an integer, argPosition is not
		                  // advanced. That token is then examined again as a switch, and uid keeps
		                  // its previous value.
		                  uid = Integer.parseInt(args[argPosition]);
		                  argPosition++;
		               }
		               catch (Exception exc){ /* fail silently */ }
		            }
		        }
				else if ((args[argPosition].equalsIgnoreCase("-h")) ||
	                     (args[argPosition].equalsIgnoreCase("-hierarchy")) )
				{
				    argPosition++;
					doHierarchyIndex = true;
				}
				else if ((args[argPosition].equalsIgnoreCase("-f")) ||
			             (args[argPosition].equalsIgnoreCase("-force")) )
				{
				    argPosition++;
					automaticallyPostChanges = true;
				}
				else if ((args[argPosition].equalsIgnoreCase("-stt")) ||
			             (args[argPosition].equalsIgnoreCase("-savetemptables")) )
				{
				    argPosition++;
					clearTempTablesOnExit = false;
				}
				else if ((args[argPosition].equalsIgnoreCase("-u")) ||
			             (args[argPosition].equalsIgnoreCase("-updatecaches")) )
				{
				    argPosition++;
					updateLiveCaches = true;
				}
				else if ((args[argPosition].equalsIgnoreCase("-fd")) ||
			             (args[argPosition].equalsIgnoreCase("-fuzzydates")) )
				{
				    argPosition++;
					convertFuzzyDates = true;
				}
				else if ((args[argPosition].equalsIgnoreCase("-mpd")) ||
			             (args[argPosition].equalsIgnoreCase("-mpdgen")) )
				{
				    argPosition++;
					generateMultipageDocuments = true;
				}
				else if (args[argPosition].equalsIgnoreCase("-flatobjbrow"))
				{
				    argPosition++;
					doFlatObjectDataBrowser = true;

					// process the extra parameter for controling max chars
					if (argPosition < args.length)
					{
						try
						{
							// A token after -flatobjbrow that is not an integer is left in place
							// and read as the next switch, so maxChars is optional.
							maxChars = Integer.parseInt(args[argPosition]);
							argPosition++;
						}
						catch (Exception exc){ /* fail silently */ }
					}
				}
				else if ((args[argPosition].equalsIgnoreCase("-b")) ||
				         (args[argPosition].equalsIgnoreCase("-bulk")))
				{
					argPosition++;
					doFileLoad = true;
				}
				else if ((args[argPosition].equalsIgnoreCase("-?")) ||
				         (args[argPosition].equalsIgnoreCase("-help")) ||
				         (args[argPosition].equalsIgnoreCase("/?")	))
				{
					argPosition++;
					// Display usage options
					System.out.println("Switches: \n" +
										   "   -uid <id>  OR   -uniquecollectionid <id> : Unique Collection Identifier.\n" +
										   "                                              Example: -uid 1\n"              +
										   "                                              Run without -uid to see a list of collections\n"    +
										   "   -b    OR   -bulk               : Create files to bulk load into the database.\n" +
										   "   -f    OR   -force              : Do not prompt about overwriting old tables.\n" +
										   "   -stt  OR   -savetemptables     : Save (do not clear) the temp tables on exit.\n" +
										   "   -h    OR   -hierarchy          : Index hierarchies.\n" +
										   "   -u    OR   -updatecaches       : Update the caches on live collection server.\n" +
										   "   -fd   OR   -fuzzydates         : Index fuzzy dates.\n" +
										   "   -mpd  OR   -mpdgen             : Generate multipage documents.\n" +
										   "   -flatobjbrow     [maxChars]    : Populate flat object data for Browser.\n" +
										   "   -?    OR   /?                  : Show this help message.");
					// Help ends the run with status -1 before later switches or the collection
					// check are processed.
					System.exit(-1);
				}
				else
				{ argPosition++; }
			}
		}
		// a unique collection ID is required
		if(uid <= 0){
			// Also reached when -uid was absent, zero, negative or unparseable; exits with status
			// 0.
			System.out.println("\n Unique Collection ID is not specified.  Use -help for the usage options");
			System.exit(0);
		}

		// announce that we are starting up
		System.out.println("\n" + COMPONENT_NAME + "\nBuild of " + BUILD_DATE + "\n");

		// create the task engine and let 'er rip
		TrinityIndexer ti = new TrinityIndexer(new Integer(uid),
				                               doFileLoad,
										       doIncrementalIndex,
										       doValueIndex,
										       doTermIndex,
										       doHierarchyIndex,
										       automaticallyPostChanges,
										       doFlatObjectDataBrowser,
											   maxChars,
											   updateLiveCaches,
											   convertFuzzyDates,
											   generateMultipageDocuments,
											   clearTempTablesOnExit);
		ti.go();
	}

	/**
     * This 1 argument convenience method assumes a default debug level of 3.
     */
    public static void debugOut(String text)
	{ debugOut(text, DEFAULT_DEBUG_LEVEL); }

    /**
     * This convenience method simply sends the text, prefixed with the component code,
     * to the <code>Debug</code> class.
     *
     * @param text String The debug message.
     * @param debugLevel int Determines whether or not the particular debug message gets displayed.
     */
    public static void debugOut(String text, int debugLevel)
	{ Debug.debugOut(COMPONENT_CODE+": "+text, debugLevel); }

    /**
     * This 1 argument convenience method assumes a default debug level of 3.
     */
    public static void debugOutStay(String text)
	{ debugOutStay(text, DEFAULT_DEBUG_LEVEL); }

    /**
     * This convenience method simply sends the text to the <code>Debug</code>
     * class.  The difference from debugOut is that debugOutStay terminates the message
     * with a carriage return, so the cursor <i>stays</i> on the current line.
     *
     * @param text String The debug message.
     * @param debugLevel int Determines whether or not the particular debug message gets displayed.
     */
    public static void debugOutStay(String text, int debugLevel)
	{
        // let Debug.debugOutStay do the real work
		Debug.debugOutStay(COMPONENT_CODE+": "+text+"\r", debugLevel);
	}

    /**
     * Convenience method for clearing a line of text on System.out that was output with debugOutStay(),
     * by writing a line of blanks over it.
     */
    public static void clearDebugOutStay()
	{ Debug.debugOutStay("                                                                               \r", DEFAULT_DEBUG_LEVEL); }

    /**
     * This method calculates that exact substring that would bring a variable length string up
     * to the same length as the padder string constant.  Useful for padding status output on
     * System.out via debugOutStay calls.
     * @param strLength int The length of the string you need padding on.
     */
    public static String getPadderSubstring(int strLength)
	{
		// Returns PADDER.length() - strLength blanks, so text plus padding always spans PADDER's
		// width. Text that long or longer gets no padding. A negative length makes substring
		// throw.
		if (strLength < PADDER.length())
			return PADDER.substring(strLength);
		else
			return "";
	}

	/**
	 * Executes a database query and calculates a record count for the query.
	 *
	 * @param connector DatabaseConnector The database connection wrapper object.
	 * @param query String The SQL query to count records for.
	 * @return int The total record count for the query.
	 */
	public static int getRecordCount(DatabaseConnector connector, String query)
	{
		// variable declarations
		int count = 0;

		// A null connector, a failed query and a count of zero all return 0, so 0 does not tell
		// failure from no records.
		if (connector != null)
		{
			try
			{
				// try to get the count from the database
				connector.setQuery( SqlQueryGenerator.getCountQuery(query, "ValueCount") );
				connector.runQuery();
				count = connector.getIntegerField("ValueCount");
			}
			catch (Exception exc)
			{
				// something went wrong
				count = 0;
				debugOut("Exception getting record count:\n" + InsightUtilities.getStackTrace(exc));
			}
			// Reached on both the success and the exception path, because the catch does not
			// return.
			connector.close();
		}

		return count;
	}

	/**
	 * Takes the specified date string and attempts to convert it into the a millisecond date value.
	 *
	 * @param dateString String The date string to convert.
	 * @return long The milliseconds value represented by the specified date string.
	 */
	public static long numeralizeDate(String dateString)
	{
		// variable declarations
		long toReturn = 0;

		try
		{
			// convert the date string
			toReturn = InsightUtilities.numeralizeDate(dateString, DEFAULT_DATE_FORMAT_STRING);
		}

		catch (Exception exc)
		{ debugOut("Couldn't convert date " + dateString + " into millisecond value. Exception:\n" + InsightUtilities.getStackTrace(exc)); }

		return toReturn;
	}

	/**
	 * Takes the passed in number of seconds and creates an HH:MM:SS output string for those seconds.<br>
	 * Example: <pre>1034 (seconds) -> 00:17:14</pre>
	 * @param seconds int The total seconds to be converted into a string.
	 * @return String The complete time string, made up of hours, mintues and then seconds.
	 */
	public static String formatTimeString(int seconds)
	{
		// variable declarations
		int mins = 0;
		int hours = 0;
		String toReturn = "";

		// Hours are not wrapped at 24, so 90000 seconds gives "25:00:00". Each part is padded to
		// two digits only, so 100 hours or more prints three.
		mins = (seconds / 60);
		seconds = (seconds % 60);

		// For 3725 seconds: 62 minutes and 5 seconds, then 1 hour and 2 minutes, giving
		// "01:02:05".
		hours = (mins / 60);
		mins = (mins % 60);

		if(hours < 10)
			toReturn += "0" + hours + ":";
		else
			toReturn += hours + ":";

		if(mins < 10)
			toReturn += "0" + mins + ":";
		else
			toReturn += mins + ":";

		if(seconds < 10)
			toReturn += "0" + seconds + "";
		else
			toReturn += seconds + "";

		return toReturn;
	}

	/**
	 * Returns the list of stop words contained in the database.
	 * @param connector DatabaseConnector The connection to use for getting the list of stop words.
	 * @return String[] The list of stop words in the database.
	 */
	public static String[] getStopList(DatabaseConnector connector)
    {
		// variable declarations
		String[] stopList = new String[0];
		String stringToStop;
		Vector stopListVector;

		debugOut("");
		debugOut("Gathering stop-list information.");
		try
		{
			connector.setQuery("SELECT * FROM ISSTOPLIST");
			connector.runQuery();

			stopListVector = new Vector();
			debugOut("");
			while (connector.more())
			{
				// Terms are compared case-sensitively with lowercased words in parseTerms, so
				// entries take effect only when stored in lowercase.
				stringToStop = connector.getStringField("Term");
				stopListVector.add(stringToStop);
				debugOut("  Stop-list term #" + stopListVector.size() + ": " + stringToStop);

				connector.next();
			}
			connector.close();

			// The array is replaced only after every row has been read, so a failure part way
			// through returns the empty array, not a partial list.
			stopList = (String[])stopListVector.toArray(new String[0]);
		}
		catch (Exception e)
		{ debugOut("Exception in getStopList():\n" + InsightUtilities.getStackTrace(e)); }
		catch (Error e)
		{ debugOut("Error in getStopList():\n" + InsightUtilities.getStackTrace(e)); }

		return stopList;
	}

	/**
	 * Splits the passed in String into terms.<br>
     * @param value String
	 * @param stopList String[]
	 * @return Vector
	 */
	public static Vector parseTerms(String value, String[] stopList)
	{
		// variable declarations
		Vector terms = new Vector();
		// Returns the distinct, non-stop-listed words in order of first appearance. An empty
		// vector comes back when isNonEmpty rejects the value.
		String word = null;
		String valueLowercase;
		int first = 0;
        int skippableCount = 0;
        int wordLetterCounts = 0;
        List wordsFounds;
        boolean skippable;
        boolean okay;

		// parse the passed in value
		if (InsightUtilities.isNonEmpty(value))
		{
			// get the value in lowercase characters
			valueLowercase = value.toLowerCase();

			// next, loop through each character in the data
			wordsFounds = new Vector();
			word = null;
            first = 0;
			// Runs over the lowercased copy because isSkippableCharacter treats codes 65 to 90,
			// the ASCII capitals, as separators; scanning the original text would split words at
			// every capital.
			for (int i=0; i < valueLowercase.length(); )
			{
                // find out if this next character is a word separator
                skippable = isSkippableCharacter(valueLowercase.charAt(i));
                // Every character is either a separator counted here or a letter of an extracted
                // word, so the two counts must add up to the string length. "ab,cd" gives 4
                // letters plus 1 separator, which is 5. The check after the loop logs the value
                // when they differ.
                if (skippable)
                    skippableCount++;

                word = null;

                // if we're at the end of the string, grab the substring that starts at where ever
                // we were at when we found the previous separator (or beginning of string) until now
                // and process this term
                if (i == (valueLowercase.length() - 1))
                {
        		    // if we are indicating that we are at the end of a word AND we are at the
                    // beginning of the word, then don't worry about correcting the indices or
                    // adding this word to the final list (it was an artifact of a previous word)
                	if (skippable && first < i)
                	{
			            // A trailing separator ends the last word without being part of it, so
			            // "ab," yields "ab" from substring(0, 2).
			            word = valueLowercase.substring(first, i);
                		i++;
                    }

                    // if we are in the middle of a word, then terminate the word and process it
                	else if (!skippable && first <= i)
                	{
		                // The last character belongs to the word, so the substring runs to the
		                // end. In "ab,cd" first is 3 and "cd" is taken.
		                word = valueLowercase.substring(first);
                		i++;
                    }
                    // else, if we have found the end of a series of "word separator" characters,
                    // just skip the characters and increment
                    else
                    {
                		i++;
                    }
                }                
                // else if we've found the beginning or end of a word
                else if (skippable)
                {
                    // if we have found the end of a word grab the portion of the index that
                    // we have extracted so far and preserve it
                    if (first < i)
                		word = valueLowercase.substring(first, i);

                    i++;
                    // The next word starts after this separator. In a run of separators, first
                    // keeps moving with i, so first < i stays false and no empty word is produced.
                    first = i;
                }
                // else, if we have not yet found the end of a word just keep the current start position
                // and incement the new end position
                else 
                {
                    i++;
                }

                // if we have extracted a word from the valueLowercase data
                if (word != null)
                {
                    // scan the word against the list of words that we don't care about
					wordLetterCounts += word.length();
                    // Every extracted word is kept here, including duplicates and stop words, only
                    // for the consistency message after the loop.
                    wordsFounds.add(word);
                    okay = true;
					// Words are already lowercase and the comparison uses equals, so a stop-list
					// entry containing capitals never matches. A null stop list excludes nothing.
					for (int stopListElement=0;
							 ((stopList != null) && (stopListElement < stopList.length));
							 stopListElement++)
					{
						if (stopList[stopListElement].equals(word))
						{
							// set a flag so that we know that this word is a NO-GO
                            okay = false;
                            break;
						}
					}

					// if we didn't find the word in the list that we don't want to index
                    // then see if we have already added this word to our results list
					if (okay && (!terms.contains(word)))
					{
                        // add the extracted word to the result list
						terms.addElement(word);
					}
                }
			} // end: for each character in the data

			// make sure that we have accounted for all of the characters in the string being parsed
			if ((wordLetterCounts + skippableCount) != valueLowercase.length())
				debugOut("Potential term parsing error!" +
                         "\nValue: " + valueLowercase +
                         "\nTerms:" + wordsFounds );
		}

		// return the list of unique, non-stoplisted, split, terms
		return terms;
	}

	/**
	 * Returns true if the supplied character should be considered a word-separator
     * for parsing data in to terms, otherwise, this returns false.
	 * @param c char
	 * @return boolean
	 */
	public static boolean isSkippableCharacter(char c)
	{
		// ASCII punctuation and control characters, plus a number of
		// double-byte symbol ranges, are treated as separators
		if ( (c >= 0 && c <= 44)
          || (c >= 46 && c <= 47)
          || (c >= 58 && c <= 96)
          || (c >= 123 && c <= 127)

          || (c >= 41281 && c <= 41342)
          || (c >= 41377 && c <= 41407)
          || (c >= 41889 && c <= 41906)
          || (c >= 41895 && c <= 41897)
          || (c >= 41904 && c <= 41915)
          || (c >= 41979 && c <= 41981)

          // one-off symbols outside the ranges above
          || c == 41412
          || c == 41900
          || c == 41902
          || c == 41947
          || c == 41919
          || c == 41949
          || c == 41952)
        {
			// this character should be skipped for the purpose of phrase extraction
            return true;
        }
        else
        {
            // in this case, the character is OK to include in to the data to be parsed
            return false;
        }
	}
	
    /**
     * Escapes the special characters in the provided string using the configured SQL query generator.
     * @param s String The string to prep for the query.
     * @return String The string that is ready to be used in an SQL query.
    */
    public static String escapeQuotes(String s)
    { return getQueryGeneratorUtil().escapeQuotes(s); }

    /**
     * Escapes the special characters in the provided string and quotes it
     * so that it is ready to be used in an SQL query.
     * @param s String The string to prep for the query.
     * @return String The string that is ready to be used in an SQL query.
    */
    public static String prepStringForQuery(String s)
    { return getQueryGeneratorUtil().prepStringForQuery(s); }

    /**
     * Verifies that a non-blank string is a numeric literal before it is placed unquoted in SQL.
     * @param s String The numeric string.
     * @return String The same string.
     * @throws NumberFormatException if the string is not a number.
     */
    private static String checkNumeric(String s)
    {
        // new BigDecimal throws NumberFormatException for anything that is not a decimal literal.
        // The result is discarded; only the exception matters. Null and blank strings pass
        // unchecked, and the original untrimmed string is returned.
        if (s != null && s.trim().length() > 0)
            new BigDecimal(s.trim());
        return s;
    }

	/**
	 * Method to add value mapping information in to the database, to match the processed object.
	 * @param uniqueCollectionID Integer The UniqueCollectionID to apply to the value.
	 * @param fullValue String The value to map to the processed object.
	 * @param objectID long The object ID to add the document mapping to.
	 * @param fieldID int The numeric ID of the field that this value should be added to.
	 * @param fieldType int The type of the field.
	 * @param grouping String The grouping of the metadata.
	 * @param preferred boolean Flag indicating whether or not this terms is to be the preferred one for the current object+field combination.
	 * @param enabled boolean Flag indicating whether the value is enabled.
	 * @param useTempTables boolean Flag indicating whether or not to use temporary tables.
	 * @param maxValueID MutableLong The running maximum value ID, or null to read it from the database.
	 * @param connector DatabaseConnector The database connection to use for this method call.
	 * @return long The numeric ID of the value.
	 */
	public static synchronized long addValueMapping(Integer uniqueCollectionID, String fullValue, long objectID, int fieldID, int fieldType, String grouping, boolean preferred, boolean enabled, boolean useTempTables, MutableLong maxValueID, DatabaseConnector connector)
	{
		// variable declarations
		long valueID = 0;
		boolean valueFound = false;
		StringBuffer fieldList, valueList;
		String tableValues = (useTempTables ? "ITVALUES" : "DTVALUES");
		String tableValueToObjectMap = (useTempTables ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT");

		// See if there is already an entry in the values table for this value
		try
		{
			// A null fullValue throws here and the method returns 0. Date fields (type 3) become
			// their millisecond value, which is then matched and stored as text in ValueText,
			// since only type 2 uses ValueNumber. An unparseable date becomes "0".
			String value = fullValue.trim();

			// perform additional processing if this field is a date field
			if (fieldType == 3)
				value = TrinityIndexer.numeralizeDate(value) + "";

			// numeric values and the grouping are written as numeric literals
			if (fieldType == 2)
				checkNumeric(value);
			// The numeric value and the grouping are written into the SQL unquoted. A non-numeric
			// one throws here, before any query runs, so nothing is written and 0 is returned.
			checkNumeric(grouping);

			// try to find this value in the table already
			if (fieldType == 2)
				connector.setQuery("SELECT ValueID, ValueNumber FROM " + tableValues + " WHERE (ValueNumber = " + value + " AND FieldID = " + fieldID + " AND Enabled = " + (enabled ? "1" : "0") + " AND UniqueCollectionID = " + uniqueCollectionID + ")");
			else
				connector.setQuery("SELECT ValueID, ValueText FROM " + tableValues + " WHERE (ValueText = " + prepStringForQuery(value) + " AND FieldID = " + fieldID + " AND Enabled = " + (enabled ? "1" : "0") + " AND UniqueCollectionID = " + uniqueCollectionID + ")");

			// A value is reused only if the value, field, Enabled flag and collection all match.
			// The same text with the other Enabled flag gets its own row.
			connector.runQuery();

			// check the query results and add a new value to the values table if we need to
			if (connector.more())
			{
				// old value found, just record its ID field
				valueID = connector.getLongField("ValueID");
				valueFound = true;

			}
			connector.close();

            // get the SQL generator utility object used to build the field and value lists
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

			if (!valueFound)
			{
				// No old value found, need to add new value to database records
				fieldList = new StringBuffer();
				valueList = new StringBuffer();

				// prep-and-post record for values table. First we need to increment maxValueID
				if(maxValueID != null)
				{
					// The counter is advanced before it is read, so a counter holding 10 hands out
					// 11. It stays advanced even if the insert below fails.
					maxValueID.addToValue(1L);
					valueID = maxValueID.getValue();
				}
				else
				{
					// Without a counter, the next ID is MAX(ValueID)+1 over the whole table,
					// across all collections. The static synchronized method holds the class lock,
					// so threads of this process cannot read the same maximum between read and
					// insert.
					valueID = getMaxValueID(connector, tableValues);
					valueID++;
				}

				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, valueID + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", 2, valueList, fieldID + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "Enabled", 2, valueList, (enabled ? "1" : "0"));

				// determine what type of value we're adding and what the target field for the actual value is
				if (fieldType == 2)
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueNumber", 2, valueList, value);
				else
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueText", 1, valueList, value);

				// insert the new value record
				connector.setQuery("INSERT INTO " + tableValues + " (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");
				connector.runUpdateQuery();
				connector.close();
			}

			// now insert the value mapping
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", 2, valueList, valueID + "");
			sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, objectID + "");
			sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", 2, valueList, grouping);
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "Preferred", 2, valueList, (preferred ? "1" : "0"));

			// finish constructing the SQL
			String queryText = "INSERT INTO " + tableValueToObjectMap + " (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")";

			// execute the SQL
			connector.setQuery(queryText);
			connector.runUpdateQuery();
			connector.close();
		}

		catch (Exception e)
		{ debugOut("Exception in addValueMapping():\n" + InsightUtilities.getStackTrace(e)); }
		catch (Error e)
		{ debugOut("Error in addValueMapping():\n" + InsightUtilities.getStackTrace(e)); }

		// 0 means the method failed before an ID was assigned. A failure after assignment still
		// returns that ID.
		return valueID;
	}

	/**
	 * Adds a mapping between a term and an object in the database.
	 * @param uniqueCollectionID Integer The ID of the current unique collection.
	 * @param word String The term to add an index entry for in the database.
	 * @param objectID long The object ID to add the index entry for.
	 * @param fieldID int The field that the term was found in.
	 * @param grouping String The grouping of the field.
	 * @param removal boolean Flag indicating whether to delete the mapping (true) or add it (false).
	 * @param useTempTables boolean Flag indicating whether or not to use temporary tables.
	 * @param maxTermID MutableLong The running maximum term ID, or null to read it from the database.
	 * @param connector DatabaseConnector The database connection to use for this call.
	 * @return long The termID as used in the database.
	 */
	public static synchronized long addTermMapping(Integer uniqueCollectionID, String word, long objectID, int fieldID, String grouping, boolean removal, boolean useTempTables, MutableLong maxTermID, DatabaseConnector connector)
	{
		// variable declarations
		long termID = 0;
		String queryText;
		boolean keywordFound = false;
		String tableTerms = (useTempTables ? "ITTERMS" : "DTTERMS");
		String tableTermToObjectMap = (useTempTables ? "ITTERMOBJECTMAP" : "DTTERMOBJECTMAP");

		try
		{
			// the grouping is written as a numeric literal
			checkNumeric(grouping);

			// do we need to find a term for this keyword?
			connector.setQuery("SELECT TermID FROM " + tableTerms + " WHERE Keyword = " + prepStringForQuery(word));
			// The keyword lookup is not limited to the collection, so one term row and its TermID
			// are shared by every collection using the table.
			connector.runQuery();
			if (connector.more())
			{
				try
				{
					termID = connector.getLongField("TermID");
				}
				catch(Exception exc)
				{ debugOut("Exception in addTermMapping():\n" + InsightUtilities.getStackTrace(exc)); }
				keywordFound = true;
			}
			connector.close();

			// if this is a removal operation
			if (removal)
			{
				// then remove the term-to-object mapping from the mapping table
				if (keywordFound){
					// Removal deletes only this object, field and grouping mapping and keeps the
					// term row. An unknown keyword makes removal do nothing.
					connector.setQuery("DELETE FROM " + tableTermToObjectMap + " WHERE TermID = " + termID + " AND ObjectID = " + objectID + " AND FieldID = " + fieldID + " AND Grouping = " + grouping);
					connector.runUpdateQuery();
					connector.close();				
				}
			}
			else
			{
				// add the term to the database if it is not there yet
				if (!keywordFound)
				{
					// Same ID rule as for values: the counter is advanced and then read, otherwise
					// MAX(TermID)+1 is used.
					if(maxTermID != null)
					{
						maxTermID.addToValue(1L);
						termID = maxTermID.getValue();
					}
					else
					{
						// get the current max term id from the database for the incrementer
						termID = getMaxTermID(connector, tableTerms);

						// increment to the next term id available
						termID++;
					}

					// construct the query for inserting a term record into the database
					queryText = "INSERT INTO " + tableTerms
									+ " (TermID, Keyword)"
									+ " VALUES (" + termID + ", " + prepStringForQuery(word) + ")";

					// send the INSERT statement to the database
					connector.setQuery(queryText);
					connector.runUpdateQuery();
					connector.close();
				}

				// to apply the update to the database table
				queryText = "INSERT INTO " + tableTermToObjectMap
								+ " (UniqueCollectionID, TermID, FieldID, ObjectID, Grouping)"
								+ " VALUES (" + uniqueCollectionID + ", "
											  + termID + ", "
											  + fieldID + ", "
											  + objectID + ", "
											  + grouping + ")";

				// send the mapping insert query to the database
				connector.setQuery(queryText);
				// In add mode the mapping is always inserted, even for an existing term. Grouping
				// goes in unquoted, which is why it was checked as numeric above.
				connector.runUpdateQuery();
				connector.close();
			}
		}
		catch (Exception e)
		{ debugOut("Exception in addTermMapping():\n" + InsightUtilities.getStackTrace(e)); }
		catch (Error e)
		{ debugOut("Error in addTermMapping():\n" + InsightUtilities.getStackTrace(e)); }

		return termID;
	}

	/**
	 * Gets the current largest value id from the database.
	 * @param connector DatabaseConnector The connection to the database.
	 * @param tableValues String The values table to read.
	 * @return long The current largest value id used in the database.
	 */
	public static long getMaxValueID(DatabaseConnector connector, String tableValues)
	{
		// setQuery and runQuery sit outside the try, so their failures reach the caller. Only a
		// failure reading MaxID is logged here, leaving 0. If no row comes back, 0 is returned and
		// the caller's first ID is 1.
		long maxValueID = 0;
		connector.setQuery("SELECT Max(ValueID) AS MaxID FROM " + tableValues);
		connector.runQuery();
		if (connector.more()){
			try
			{
				maxValueID = connector.getLongField("MaxID");
			}
			catch(Exception exc)
			{ debugOut("Exception in getMaxValueID():\n" + InsightUtilities.getStackTrace(exc)); }
		}
		connector.close();

		return maxValueID;
	}

	/**
	 * Gets the current largest term id from the database.
	 * @param connector DatabaseConnector The connection to the database.
	 * @param tableTerms String The terms table to read.
	 * @return long The current largest term id used in the database.
	 */
	public static long getMaxTermID(DatabaseConnector connector, String tableTerms)
	{
		// Same failure rules as getMaxValueID: query failures propagate, and a read failure or no
		// row gives 0.
		long maxTermID = 0;
		connector.setQuery("SELECT Max(TermID) AS MaxID FROM " + tableTerms);
		connector.runQuery();
		if (connector.more())
		{
			try
			{
				maxTermID = connector.getLongField("MaxID");
			}
			catch(Exception exc)
			{ debugOut("Exception in getMaxTermID():\n" + InsightUtilities.getStackTrace(exc)); }
		}
		connector.close();

		return maxTermID;
	}

	/**
	 * Convenience method for getting a flat object record out of the map if it already exists,
	 * otherwise, it creates a new one, adds it to map and then returns it.
	 */
	public static TrinityFlatObjectRecord getFlatObjectRecord(Map objRecords, long objectID, List thumbFields, List sortFields)
	{
		// Records are keyed by Long. A map filled with Integer keys would never match, and a
		// second record would be created.
		Long key = new Long(objectID);

		TrinityFlatObjectRecord objRec = (TrinityFlatObjectRecord) objRecords.get(key);
		// thumbFields and sortFields are used only when a record is created; an existing record is
		// returned unchanged. get and put are separate calls, so callers sharing the map across
		// threads need a common lock around this method even if the map is synchronized.
		if (objRec == null)
		{
			// create the new object and add it to the objRecords map
			objRec = new TrinityFlatObjectRecord(objectID, thumbFields, sortFields);
			objRecords.put(key, objRec);
		}

		return objRec;
	}
}
