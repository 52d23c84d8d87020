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
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import com.talrabex.insight.server.inscribe.EntityIndexer;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Properties;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import javax.swing.JOptionPane;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import com.talrabex.insight.core.util.CSVLogger;
import java.io.StringWriter;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.mpd.MultipageDocumentLevel;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentPageLookup;
import com.talrabex.insight.server.mpd.MultipageDocumentPathEntry;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import com.talrabex.insight.server.InsightDataAnchor;
import java.io.FileInputStream;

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
	public static String DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss.S";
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
			if (fieldType == TrinityField.TYPE_DATE)
				value = TrinityIndexer.numeralizeDate(value) + "";

			// numeric values and the grouping are written as numeric literals
			if (fieldType == TrinityField.TYPE_INTEGER)
				checkNumeric(value);
			// The numeric value and the grouping are written into the SQL unquoted. A non-numeric
			// one throws here, before any query runs, so nothing is written and 0 is returned.
			checkNumeric(grouping);

			// try to find this value in the table already
			if (fieldType == TrinityField.TYPE_INTEGER)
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

				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, valueID + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, fieldID + "");
				sqlGenUtil.appendFieldAndValue(fieldList, "Enabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (enabled ? "1" : "0"));

				// determine what type of value we're adding and what the target field for the actual value is
				if (fieldType == TrinityField.TYPE_INTEGER)
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueNumber", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, value);
				else
					sqlGenUtil.appendFieldAndValue(fieldList, "ValueText", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, value);

				// insert the new value record
				connector.setQuery("INSERT INTO " + tableValues + " (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");
				connector.runUpdateQuery();
				connector.close();
			}

			// now insert the value mapping
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, uniqueCollectionID.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "ValueID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, valueID + "");
			sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, objectID + "");
			sqlGenUtil.appendFieldAndValue(fieldList, "Grouping", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, grouping);
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, "0");
			sqlGenUtil.appendFieldAndValue(fieldList, "Preferred", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (preferred ? "1" : "0"));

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


	protected Integer uniqueCollectionID;

	protected boolean doFileLoad,
					doIncrementalIndex,
					doFullIndex,
					doValueIndex,
					doTermIndex,
					doHierarchyIndex,
					automaticallyPostChanges,
					doFlatObjectDataBrowser,
					updateLiveCaches,
					convertFuzzyDates,
					generateMultipageDocuments,
					clearTempTablesOnExit = true,
					clearTempTablesOnEntry = true;

	
	protected int maxChars = -1;

	protected int debugLevel = 3;

	protected long startTime,
				   timeSpent = -1L,
				   lastTime,
				   maxValueID = 1,
				   maxTermID = 1;

	protected int objectCount;

	
	protected String connectString;

	protected Properties properties;


	protected CollectionKey targetCollectionKey;

	
	protected Vector keywords;

	protected Vector values;

	
	protected TrinityTable tables[];

	protected TrinityIndexerField fields[];

	protected TrinityIndexerField selectedFields[];

	protected List selectedFieldIDs;

	protected boolean selectedAllFields;

	protected TrinityJoin joins[];

	protected TrinityFieldGroup fieldGroups[];

	protected TrinityHierarchy hierarchies[];

	protected ThesaurusRelationType thesaurusRelationTypes[];

	protected TrinityIndexerField firstClassOneEntity;

	protected String primaryObjectTable;

	protected String primaryObjectKey;

	
	protected String elapsedTime;

	protected String remainingTime;

	protected Vector icTables;

	protected boolean primaryIdTableEmpty = true;

	protected DiacriticMappings dcMappings;

	protected long incrementalLastTime = 400L;

	
	protected String serverAddress = DEFAULT_SERVER_ADDRESS;

	protected int serverPort = DEFAULT_SERVER_PORT;

	protected DatabaseConnectorGenerator dbConnectorGenerator;

	protected SqlBatchController sqlBatchController;


	protected TrinityIndexerProgressListener progressListener;

	protected boolean indexCancelled;

	/** Set when the flat object data population fails with an exception. */
	private boolean flatObjectDataFailed = false;

	
	protected int preferredEntityTypeID;

	
	protected String loadFilePathname,
					 loadFilename_VALUES,
					 loadFilename_VTO,
					 loadFilename_TERMS,
					 loadFilename_TOM;

	
	protected DataOutputStream dos_VALUES,
							   dos_VTO,
							   dos_TERMS,
							   dos_TOM;


	/**
	 * <pre>
	 * 
	 * Builds an indexer whose remaining settings are read from the
	 * loaded properties.
	 * 
	 * </pre>
	 */
	public TrinityIndexer(Integer uniqueCollectionID, boolean doFileLoad, boolean doIncrementalIndex,
						  boolean doValueIndex, boolean doTermIndex, boolean doHierarchyIndex, 
						  boolean automaticallyPostChanges, boolean doFlatObjectDataBrowser, int maxChars,
						  boolean updateLiveCaches, boolean convertFuzzyDates, boolean generateMultipageDocuments,
						  boolean clearTempTablesOnExit)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.doFileLoad = doFileLoad;
		this.doIncrementalIndex = doIncrementalIndex;
		this.doValueIndex = doValueIndex;
		this.doTermIndex = doTermIndex;
		this.doHierarchyIndex = doHierarchyIndex;
		this.automaticallyPostChanges = automaticallyPostChanges;
		this.doFlatObjectDataBrowser = doFlatObjectDataBrowser;
		this.maxChars = maxChars;
		this.updateLiveCaches = updateLiveCaches;
		this.convertFuzzyDates = convertFuzzyDates;
		this.generateMultipageDocuments = generateMultipageDocuments;
		this.clearTempTablesOnExit = clearTempTablesOnExit;

		properties = loadProperties();
		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(properties);
		
		maxValueID = 1L;
		maxTermID = 1L;

		keywords = new Vector();
		icTables = new Vector();
		
		connectString = properties.getProperty("DatabaseConnect");
		// queryMode, globalEscapeDelimiter and unicodeFieldPrefix are static, so every indexer
		// built later overwrites them for all existing instances. A non-numeric DatabaseQueryMode
		// throws NumberFormatException out of the constructor.
		queryMode = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DEFAULT_QUERY_MODE + ""));
		globalEscapeDelimiter = properties.getProperty("GlobalEscapeDelimiter");
		unicodeFieldPrefix = properties.getProperty("UnicodeFieldPrefix");
		// This is rebuilt only after the three static query settings above are assigned. The
		// instance made at class load predates them.
		sqlQueryGeneratorUtil = getQueryGenerator();
		// This overwrites the public static default for the whole class, so later constructions
		// fall back to this value, not the original literal.
		DEFAULT_DATE_FORMAT_STRING = properties.getProperty("DateFormatString", DEFAULT_DATE_FORMAT_STRING);
		serverAddress = properties.getProperty("ServerAddress", DEFAULT_SERVER_ADDRESS);
		if (properties.getProperty("ServerPort") != null)
			serverPort = Integer.parseInt(properties.getProperty("ServerPort"));

		try 
		{
			// A non-numeric DebugLevel leaves debugLevel at 3 and the Debug level unchanged.
			debugLevel = Integer.parseInt(properties.getProperty("DebugLevel", "3"));
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc) { /* use default */ }
		
		debugOut("");
		dcMappings = new DiacriticMappings();
		debugOut("");
		// Empty mappings are dropped to null, so any use of dcMappings has to allow for null.
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
			debugOut("DiacriticMappings found.");
		
		// An empty or missing connect string ends the whole JVM with exit status 0 before any
		// connector is built. Only this constructor checks for it.
		if (connectString == null || connectString.length() == 0)
		{
			debugOut("Connect string is empty.  Stopping.");
			System.exit(0);
		}
		
		//get the sql batch size from the properties
		int batchSize = 100;	//default is 100
		try
		{
			// getProperty returns null when BatchSize is absent, and parseInt(null) throws
			// NumberFormatException. So both a missing and a malformed value fall back to 100.
			batchSize = Integer.parseInt(properties.getProperty("BatchSize"));
		}
		catch(NumberFormatException  nfexc)
		{
			batchSize = 100;
		}
		debugOut("");
		debugOut("SQL command batch size: " + batchSize);
		debugOut("");
		// This runs after the connect string and connector generator are set, since it opens a
		// connector at construction time.
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);
		
		if (doFileLoad)
		{
			String filePrefix;
			
			// loadFilePathname is never assigned before this point in this constructor, so the
			// prefix here is always the bare "Idx" in the working directory.
			if(loadFilePathname != null)
				filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
			else
				filePrefix = "Idx";
			// For collection ID 7 the four names are Idx_VALUES_UID7.txt,
			// Idx_VALUETOOBJECT_UID7.txt, Idx_TERMS_UID7.txt and Idx_TERMOBJECTMAP_UID7.txt. A
			// null ID yields "UIDnull" in each.
			loadFilename_VALUES = filePrefix + "_VALUES" + "_UID" +
								  uniqueCollectionID + ".txt";
			loadFilename_VTO = filePrefix + "_VALUETOOBJECT" + "_UID" +
							   uniqueCollectionID + ".txt";
			loadFilename_TERMS = filePrefix + "_TERMS" + "_UID" +
								 uniqueCollectionID + ".txt";
			loadFilename_TOM = filePrefix + "_TERMOBJECTMAP" + "_UID" +
							   uniqueCollectionID + ".txt";
		}
	}

	
	/**
	 * <pre>
	 * 
	 * Builds an indexer from explicitly given settings instead of
	 * the loaded properties.
	 * 
	 * </pre>
	 */
	public TrinityIndexer(Integer uniqueCollectionID, List selectedFieldIDs,
					      boolean doValueIndex, boolean doTermIndex, boolean doIncrementalIndex,
					      boolean doFileLoad, String loadFilePathname,
						  boolean doFlatObjectDataBrowser, int maxChars,
						  boolean doHierarchyIndex,
						  boolean generateMultipageDocuments, boolean convertFuzzyDates,
						  boolean updateLiveCaches,
						  String serverAddress, int serverPort, int batchSize, 
						  int queryMode, String globalEscapeDelimiter, String unicodeFieldPrefix,
						  String dateFormatString,
						  File diacriticsFile, boolean automaticallyPostChanges,
						  boolean saveTemporaryTables, boolean clearTemporaryTablesOnEntry,
						  int debugLevel, 
						  String connectString,
						  DatabaseConnectorGenerator dbConnectorGenerator)
	{
		this.uniqueCollectionID = uniqueCollectionID;
		this.doFileLoad = doFileLoad;
		this.loadFilePathname = loadFilePathname;
		this.doIncrementalIndex = doIncrementalIndex;
		this.doValueIndex = doValueIndex;
		this.doTermIndex = doTermIndex;
		this.doFlatObjectDataBrowser = doFlatObjectDataBrowser;
		this.maxChars = maxChars;
		this.doHierarchyIndex = doHierarchyIndex;
		this.automaticallyPostChanges = automaticallyPostChanges;
		this.updateLiveCaches = updateLiveCaches;
		this.convertFuzzyDates = convertFuzzyDates;
		this.generateMultipageDocuments = generateMultipageDocuments;
		// The flag is inverted: saving temporary tables means not clearing them on exit.
		this.clearTempTablesOnExit = !saveTemporaryTables;
		this.clearTempTablesOnEntry = clearTemporaryTablesOnEntry;
		this.selectedFieldIDs = selectedFieldIDs;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		TrinityIndexer.queryMode = queryMode;
		TrinityIndexer.globalEscapeDelimiter = globalEscapeDelimiter;
		TrinityIndexer.unicodeFieldPrefix = unicodeFieldPrefix;
		sqlQueryGeneratorUtil = getQueryGenerator();
		// A null dateFormatString makes the shared default null for every later user.
		DEFAULT_DATE_FORMAT_STRING = dateFormatString;
		this.dbConnectorGenerator = dbConnectorGenerator;
		this.connectString = connectString;

		maxValueID = 1L;
		maxTermID = 1L;

		keywords = new Vector();
		icTables = new Vector();
		

		try 
		{
			this.debugLevel = debugLevel;
			Debug.setDebugLevel(debugLevel);
		}
		catch (NumberFormatException nfexc) { /* use default */ }
		
		debugOut("");
		if (diacriticsFile != null)
			dcMappings = new DiacriticMappings(diacriticsFile);
		else
			dcMappings = new DiacriticMappings();
		debugOut("");
		if (!dcMappings.hasMappings())
		{
			debugOut("No DiacriticMappings found.");
			dcMappings = null;
		}
		else
			debugOut("DiacriticMappings found.");
		

		debugOut("");
		debugOut("SQL command batch size: " + batchSize);
		// connectString and dbConnectorGenerator are assigned above, before this connector is
		// requested.
		sqlBatchController = new SqlBatchController(getDatabaseConnector(), batchSize);
		
		debugOut("");
		if (doFileLoad)
		{
			String filePrefix;
			
			if(loadFilePathname != null)
				filePrefix = InsightUtilities.concatFilepath(loadFilePathname, "Idx");
			else
				filePrefix = "Idx";
			loadFilename_VALUES = filePrefix + "_VALUES" + "_UID" +
								  uniqueCollectionID + ".txt";
			loadFilename_VTO = filePrefix + "_VALUETOOBJECT" + "_UID" +
							   uniqueCollectionID + ".txt";
			loadFilename_TERMS = filePrefix + "_TERMS" + "_UID" +
								 uniqueCollectionID + ".txt";
			loadFilename_TOM = filePrefix + "_TERMOBJECTMAP" + "_UID" +
							   uniqueCollectionID + ".txt";
		}
	}

	
	/**
	 *	Returns the "preferred" entity type ID to index into.
	 * 
	 * @return    The "preferred" entity type ID.
	 */
	protected int getPreferredEntityTypeID(Integer uniqueCollectionID)
	{
		// This default is returned when the lookup throws.
		int prefEntityTypeID = EntityIndexer.DEFAULT_OBJ_ENTITY_TYPE_ID;
		
		DatabaseConnector connector = null;
		try
		{
			connector = getDatabaseConnector();
			SqlQueryGenerator query = getQueryGenerator();
			
			prefEntityTypeID = TrinityConnector.getPreferredEntityTypeID(uniqueCollectionID, connector, query);
		}
		catch(Exception exc)
		{
			debugOut("Exception while getting \"preferred\" entity type ID:\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// The connector is closed whether or not the lookup succeeded.
			if(connector != null)
				connector.close();
		}
		return prefEntityTypeID;
	}


	/**
	 *	Returns the field profile info for the given fieldID
	 * 
	 * @param fieldID The fieldID
	 * @return		A TrinityFieldProfile
	 */
	protected static TrinityFieldProfile getFieldProfile(int fieldID, DatabaseConnector connector){
		TrinityFieldProfile profile = new TrinityFieldProfile();
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRFIELDS", null, "*");
			query.addTable("IRTYPES", null, "TypeCode");
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID",  0);
			query.appendToWhere("(IRFIELDS.FieldID = " + fieldID +  ")");
			connector.setQuery(query.getQuery());
			debugOut("Get field profile query:\n" + connector.getQuery());
			connector.runQuery();
			// Only the first matching row is read.
			if (connector.more()){
				profile.fieldName = connector.getFieldByName("FieldName");
				profile.fieldID = connector.getIntegerField("FieldID");
				profile.fieldValueName = TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode"));			
			}
		} catch(Exception exc){
			debugOut("Exception in getFieldProfile():\n" + InsightUtilities.getStackTrace(exc));
		}
		// This closes the caller's connector on every path, including after a caught exception.
		// With no matching row, the profile comes back with its fields unset.
		connector.close();
		return profile;		
	}


	/**
	 *	Returns the field profile info for the field that matches the given fieldName.
	 * 
	 * @param fieldName The fieldName
	 * @return		A TrinityFieldProfile
	 */
	protected static TrinityFieldProfile getFieldProfile(String fieldName, DatabaseConnector connector){
		TrinityFieldProfile profile = new TrinityFieldProfile();
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRFIELDS", null, "*");
			query.addTable("IRTYPES", null, "TypeCode");
			query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID",  0);
			// The name is passed through prepStringForQuery before it goes into the WHERE text. If
			// names repeat, only the first row returned is used.
			query.appendToWhere("(IRFIELDS.FieldName = " + prepStringForQuery(fieldName) +  ")");
			connector.setQuery(query.getQuery());
			debugOut("Get field profile query:\n" + connector.getQuery());
			connector.runQuery();
			if (connector.more()){
				profile.fieldName = connector.getFieldByName("FieldName");
				profile.fieldID = connector.getIntegerField("FieldID");
				profile.fieldValueName = TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode"));			
			}
		} catch(Exception exc){
			debugOut("Exception in getFieldProfile():\n" + InsightUtilities.getStackTrace(exc));
		}
		
		connector.close();
		
		return profile;		
	}


	/**
	 *	Returns the browser thumbnail fields of the collection, gathering
	 * 	them from the database the first time they are asked for.
	 * 
	 * @param uniqueCollectionID
	 * @param connector
	 * @return		A List of the thumbnail field profiles
	 */
	public static List getBrowserThumbFields(Integer uniqueCollectionID, DatabaseConnector connector,
											 DatabaseConnector fieldsConnector)
	{
		// A null collection ID gets a new empty list that is never cached.
		if(uniqueCollectionID == null){
			return new Vector(4);
		}
		List thumbFields = (List)thumbFieldsCache.get(uniqueCollectionID);
		// Two callers that miss at the same time both query. The later put replaces the earlier
		// list.
		if(thumbFields == null){
			gatherBrowserFields(uniqueCollectionID, connector, fieldsConnector);
			// This can still be null if the whole cache was cleared between the gather and this
			// read.
			thumbFields = (List)thumbFieldsCache.get(uniqueCollectionID);
		}
		
		return thumbFields;
	}


	/**
	 *	Returns the browser sort fields of the collection, gathering
	 * 	them from the database the first time they are asked for.
	 * 
	 * @param uniqueCollectionID
	 * @param connector
	 * @return		A List of the sort field profiles
	 */
	public static List getBrowserSortFields(Integer uniqueCollectionID, DatabaseConnector connector,
											DatabaseConnector fieldsConnector)
	{
		// A null collection ID gets a new empty list that is never cached.
		if(uniqueCollectionID == null){
			return new Vector(4);
		}
		List sortFields = (List)sortFieldsCache.get(uniqueCollectionID);
		if(sortFields == null){
			gatherBrowserFields(uniqueCollectionID, connector, fieldsConnector);		
			sortFields = (List)sortFieldsCache.get(uniqueCollectionID);
		}
		return sortFields;
	}


	/**
	 *	Clears the entire thumbnail and sort fields cache.
	 */
	public static void clearBrowserFieldsCache()
	{
		debugOut("BrowserFieldsCache: clearing the cache");
		
		// The maps are replaced rather than emptied. Anyone already holding the old map reference
		// keeps reading it, and the lock is taken on the map being discarded.
		synchronized(thumbFieldsCache)
		{
			thumbFieldsCache = Collections.synchronizedMap(new HashMap());
		}
		
		synchronized(sortFieldsCache)
		{
			sortFieldsCache = Collections.synchronizedMap(new HashMap());
		}
	}


	/**
	 *	Clears the thumbnail and sort fields cache for the given collection.
	 */
	public static void clearBrowserFieldsCache(Integer uniqueCollectionID)
	{
		// Unlike the getters, a null ID here clears the cache for every collection.
		if(uniqueCollectionID == null)
		{	
			clearBrowserFieldsCache();
			return;
		}
		
		debugOut("BrowserFieldsCache: clearing the cache for UID:" + uniqueCollectionID);
		
		thumbFieldsCache.remove(uniqueCollectionID);
		sortFieldsCache.remove(uniqueCollectionID);
	}

	
	/**
	 *	Gathers all thumb and sort fields of the collection and caches them.
	 * 
	 * @param uniqueCollectionID
	 * @param connector
	 */
	private static void gatherBrowserFields(Integer uniqueCollectionID, DatabaseConnector connector,
											DatabaseConnector fieldsConnector){
		
		debugOut("Gathering browser thumb and sort fields for UID: " + uniqueCollectionID);
		debugOut("");
		
		List thumbFields = new Vector(4);
		List sortFields = new Vector(4);
		
		try {
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
			query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			// Only the configuration row whose VCID is "NA" is used.
			query.appendToWhere("VCID = " + prepStringForQuery("NA"));
			connector.setQuery(query.getQuery());
			debugOut("Get browser thumb and sort fields query:\n" + connector.getQuery());
			debugOut("");
			connector.runQuery();
			// Each list gets exactly four profiles, in field order 1 to 4, or none when no row
			// matches. The same fieldsConnector is passed to all eight lookups.
			if (connector.more()){
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField1"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField2"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField3"), fieldsConnector));
				thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField4"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField1"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField2"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField3"), fieldsConnector));
				sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField4"), fieldsConnector));
			} else	debugOut("Cannot gather browser thumb and sort fields for UID: " + uniqueCollectionID);

			connector.close();
			fieldsConnector.close();
			
		} 
		catch(Exception exc)
		{
			debugOut("Exception while gathering browser thumb and sort fields:\n" + InsightUtilities.getStackTrace(exc));
		}

		// The lists are cached even when the query failed or found no row. A failed gather
		// therefore leaves empty lists that later calls return without retrying, until the cache
		// is cleared.
		thumbFieldsCache.put(uniqueCollectionID, thumbFields);
		sortFieldsCache.put(uniqueCollectionID, sortFields);				
		}



	public void go() 
	{
		startTime = System.currentTimeMillis();

		// Incremental runs switch these three off, so the branch chain below goes to
		// doIncrementalIndexing. The commit then neither clears nor copies the value and term
		// destination tables, since it checks these same flags.
		if (doIncrementalIndex)  // if doIncrementalIndex delay value until
		{
			doFileLoad = false;  // after attempt to reuse values.
			doValueIndex = false;
			doTermIndex = false;
		}

		// 1.  Gather necessary info from the IS tables.
		// tables
		// fields
		// joins
		// fieldgroups

		try {

			// Only these four flags start the gather, index and commit phase. Cache updates, fuzzy
			// dates, multipage documents and the flat browser data further down run even when none
			// is set.
			if ( (doIncrementalIndex
				    || doValueIndex
				    || doTermIndex
				    || doHierarchyIndex
					  )
				   && !indexCancelled )
			{

				DatabaseConnector dbConnector = null;

				startTime = System.currentTimeMillis();

				debugOut("Connecting to database.");
				debugOut("");

				debugOut("Get preferred entity type ID.");
				// Needed before the hierarchy step, which reads preferredEntityTypeID.
				preferredEntityTypeID = getPreferredEntityTypeID( uniqueCollectionID );

				dbConnector = getDatabaseConnector();

				// 1. Gather necessary info from the IS tables.

				debugOut("");
				debugOut("Gathering Insight Source (IS) information from database.");

				// Tables must be gathered first. gatherJoinData resolves StartTableID and
				// EndTableID against the tables array.
				gatherTableData( uniqueCollectionID );
				gatherJoinData( uniqueCollectionID );
				gatherFieldGroupData();
				gatherFieldData();
				gatherStopList();

				// Clear out temporary indices if requested on entry.
				debugOut("");
				debugOut("Clearing out temporary indices.");
				debugOut("");

				if (clearTempTablesOnEntry) {
					try {
						clearTemporaryTables( uniqueCollectionID );
					} catch (Exception exc) {
						exitError("Exception while clearing temporary tables:\n" +
								InsightUtilities.convertStackTraceToString(exc) );
					}
				}

				//  Allow for selectedFields to be partially defined
				//     by selecting selectedFieldIDs when IS tables are read.
				//  Implicit assumption that fields ordered as in database col and no duplicates.
				//
				if (selectedFieldIDs == null) {
					// Replaced with an empty list so that the clear() and add() calls below never
					// see null.
					selectedFieldIDs = new Vector(0);  // selected fields can be null or 0 length.
				}
				if  ( (selectedFieldIDs != null)
				   && (selectedFieldIDs.size() >0) )    {
				 	List tempSelFields = new Vector(selectedFieldIDs.size());
					TrinityIndexerField aField;
					for (int i=0; i<selectedFieldIDs.size(); i++)  {
						try {
							// IDs that throw or resolve to no field are dropped without notice. If
							// none resolve, selectedFields keeps its prior value, and when that is
							// null all fields are used.
							aField = getField( ((Integer)selectedFieldIDs.get(i)).intValue() );
						} catch (Exception exc) {
							aField = null;
						}
						if (aField != null) tempSelFields.add(aField);
					} // end ; for (int i=0; i<selectedFieldIDs.size(); i++)
					if (tempSelFields.size()>0) {
						selectedFields =
						    (TrinityIndexerField[]) tempSelFields.toArray(new TrinityIndexerField[0]);
					}
				}
 				selectedAllFields = false;
				// Selection counts as "all fields" either when nothing was selected or when the
				// resolved count equals the field count. The check compares lengths, not contents.
				if  (selectedFields == null)   {
					selectedFields = fields;
					selectedAllFields = true;
				}
				else if (selectedFields.length == fields.length) {
						selectedAllFields = true;
				}
				// Rebuilt from the resolved fields so the list holds only valid IDs.
				// commitIndexingChanges puts these IDs into its FieldID IN (...) deletes.
				selectedFieldIDs.clear();
				for (int i=0; selectedFields!=null && i<selectedFields.length; i++) {
					selectedFieldIDs.add(new Integer(selectedFields[i].fieldID));
				}

				// Display selected fields in indexer log.
				debugOut("");
				debugOut("  " + selectedFields.length + " field(s) selected for indexing:");
				for( int i=0; i<selectedFields.length; i++ ) {
				// Fields 1 to 9 get one more space than 10 onward, so the names line up, e.g.
				// "Field  9:" and "Field 10:".
				if( i<9 ) {
						debugOut("  Field  " + (i + 1) + ": " + selectedFields[i].sourceName +
								 getPadderSubstring(selectedFields[i].sourceName.length()) + " (" + selectedFields[i].displayName + ")");
					}
					else {
						debugOut("  Field " + (i + 1) + ": " + selectedFields[i].sourceName +
								 getPadderSubstring(selectedFields[i].sourceName.length()) + " (" + selectedFields[i].displayName + ")");
					}
				}

				if (findFirstClassOneEntity() ) {
					debugOut("");
					debugOut("Class one entity found: " + firstClassOneEntity.sourceName );
				} else {
					exitError("Cannot find any class-one entities in IRFIELDGROUPS.");
				}

				debugOut("");

				//  Debugging objects total count without indexer printing debug output out of stay.
				Debug.debugOutStay("IDX: Counting objects - ", Debug.HIGH);
				// Counts rows in the table of the first class-one entity. If the count fails,
				// objectCount keeps its earlier value, 0 on a fresh instance.
				dbConnector.setQuery( ( "SELECT Count(*) AS ObjectCount FROM " +
								firstClassOneEntity.table.name + ";" ) );
				dbConnector.runQuery();
				if (dbConnector.more() ) {
					try {
						objectCount = dbConnector.getIntegerFieldByName("ObjectCount");
					} catch (Exception exc) {
						debugOut("Exception in constructor:\n" +
							 InsightUtilities.convertStackTraceToString(exc) );
					}
					Debug.debugOut( objectCount + " objects found.", Debug.HIGH);
				} else {
					Debug.debugOut("cannot determine object count.", Debug.HIGH);
				}
				dbConnector.close();

					// When only some fields were selected, the commit deletes destination rows for
					// those fields alone and keeps the rest.
					boolean incSelectedFields = !selectedAllFields;
						// incremental wrt selected fields (need for commit)

					// 2.  Start Indexing.

					debugOut("");
					debugOut("Indexing.");
					debugOut("");

					// Let's consider value and term indexing for full indexing.
					if ( doValueIndex && doTermIndex ) {
						// Value plus term is run as one full index. The chain below is else-if, so
						// at most one of the four indexing calls happens.
						doFullIndex = true;
					}

					if (doFullIndex && !indexCancelled)
					{
						doFullIndexing( uniqueCollectionID );
					}
					else if (doValueIndex && !indexCancelled)
					{
						doValueIndexing( uniqueCollectionID );
					}
					else if (doTermIndex && !indexCancelled)
					{
						doTermIndexing( uniqueCollectionID, false);
					}
					else if (doIncrementalIndex && !indexCancelled)
					{
						doIncrementalIndexing( uniqueCollectionID );
						// Incremental indexing commits as a whole, not per selected field.
						incSelectedFields = false;
					}
					clearDebugOutStay();

					// do hiearchy indexing after value and term indexing.
					if (doHierarchyIndex && !indexCancelled)
					{
						// Runs after the value and term step so it can use their results.
						// doValueIndex tells it whether values were rebuilt in this run.
						doHierarchyIndexing( uniqueCollectionID, doValueIndex );
					}

				// Commit the changes from temp tables to destination tables.
				if (!indexCancelled)
				{
					try {
						commitIndexingChanges( uniqueCollectionID, incSelectedFields );
					} catch (Exception exc) {
						exitError("Exception while clearing and copying to destination tables:\n" +
								InsightUtilities.convertStackTraceToString(exc) );
					}
				}

				debugOut("");
				timeSpent = System.currentTimeMillis() - startTime;
				// Milliseconds are shown as whole seconds, e.g. 125400 ms gives 125.
				debugOut( "Time spent indexing including waits: " + formatTimeString((int) (timeSpent / 1000l)));
			}

			if( (updateLiveCaches != false)
			&& (!indexCancelled) ) {
				debugOut("Updating live FSM and thumbnail caches...");
				startTime = System.currentTimeMillis();

				updateLiveCaches();

				debugOut("Time spent updating caches: " +
					 formatTimeString((int)((System.currentTimeMillis() - startTime) / 1000l)));
			}

			if( (convertFuzzyDates != false)
			&& (!indexCancelled) ) {
				debugOut("Converting fuzzy dates");
				doFuzzyDateIndexing(uniqueCollectionID);
			}

			if( (generateMultipageDocuments != false)
			&& (!indexCancelled) ) {
				doMultipageDocumentsGeneration( uniqueCollectionID );
			}

			if( (doFlatObjectDataBrowser != false)
			&& (!indexCancelled) ) {
				doBrowserFlatObjectDataPopulation( uniqueCollectionID, maxChars );
			}

		} // end ; try
		catch (Exception exc) {
			exitError("Exception while Indexing:\n" +
				 InsightUtilities.convertStackTraceToString(exc) );
		} catch (JdbcConnectorError err) {
			debugOut("  Caught JdbcConnectorError while Indexing: " +
				 InsightUtilities.getStackTrace(err) );
			exitError("Caught JdbcConnectorError while Indexing:\n" +
				       InsightUtilities.getStackTrace(err) );
		}

		// Reached after normal completion and after a caught failure alike.
		if (progressListener != null)
		{
			progressListener.stopTimer();
			progressListener.stopRemainingTimeTimer();
			progressListener.setCancelButtonText("Close");
		}

		if (sqlBatchController != null){
			sqlBatchController.setStillNeeded(false);
						// presumably is done queueing up jobs
						// that is why is finishing up.
		}
	}


	protected void commitIndexingChanges( Integer uniqueCollectionID, boolean incSelectedFields )
	{
		debugOut("");
		debugOut("Clearing old destination tables.");
		debugOut("");
		
		if (canClearDestinationTables() )
		{
			if (progressListener != null)  {
				progressListener.setDestinationTablesStatusText("Deleting Tables");
			}

			// Order matters. Term-to-object rows are deleted first, and terms are then removed
			// only if no map row still points to them.
			if (doTermIndex) {
				if (incSelectedFields == true)  {
					// With an empty selection, only the orphan cleanup below runs.
					if ( (selectedFieldIDs != null)
				   	&& (selectedFieldIDs.size() > 0) ) {
						clearTable( uniqueCollectionID, "DTTERMOBJECTMAP",
								"FieldID IN (" + InsightUtilities.getListString(selectedFieldIDs) + ")" );
					}
					clearTable(
						null,
						"DTTERMS",
						"TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)" );
				} else {
					 clearTable( uniqueCollectionID, "DTTERMOBJECTMAP" );
					 clearTable(
						null,
						"DTTERMS",
						"TermID NOT IN (SELECT TermID FROM DTTERMOBJECTMAP)" );
				}
			}

			// Values for the selected fields go first. Object links are then removed where their
			// ValueID is gone.
			if (doValueIndex) {
				if (incSelectedFields == true) {
					if ( (selectedFieldIDs != null)
				   	&& (selectedFieldIDs.size() > 0) ) {
						clearTable( uniqueCollectionID, "DTVALUES",
								"FieldID IN (" + InsightUtilities.getListString(selectedFieldIDs) + ")" );
					}
					clearTable( uniqueCollectionID, "DTVALUETOOBJECT",
							"ValueID NOT IN (SELECT ValueID FROM DTVALUES)" );
				} else {
					clearTable( uniqueCollectionID, "DTVALUES" );
					clearTable( uniqueCollectionID, "DTVALUETOOBJECT" );
				}
			}

		}
		else
		{
			exitError("Aborting indexing.");

		}

		if (!indexCancelled)
		{
			// Clear out the IDTEMP tables.
			DatabaseConnector garbageCollector = getDatabaseConnector();
			if (doIncrementalIndex)
			{
			}
			// IDTEMPOLD and IDTEMPNEW are emptied on every non-cancelled commit, incremental or
			// not.
			garbageCollector.setQuery("DELETE FROM IDTEMPOLD");
			garbageCollector.runUpdateQuerySafe();
			garbageCollector.setQuery("DELETE FROM IDTEMPNEW");
			garbageCollector.runUpdateQuerySafe();
			garbageCollector.close();

			debugOut("");
			debugOut("Copying from temporary tables to destination tables.");
			debugOut("");

			DatabaseConnector connector = getDatabaseConnector();

			if (doTermIndex)
			{
				// DISTINCT drops duplicate map rows collected in the temporary table. Terms and
				// values are copied as they are.
				connector.setQuery(
						"INSERT INTO DTTERMOBJECTMAP" +
						" SELECT Distinct * FROM ITTERMOBJECTMAP" );
				debugOut("  ITTERMOBJECTMAP -> DTTERMOBJECTMAP.");
				connector.runUpdateQuerySafe();
				connector.close();

				connector.setQuery("INSERT INTO DTTERMS SELECT * FROM ITTERMS");
				debugOut("  ITTERMS -> DTTERMS.");
				connector.runUpdateQuerySafe();
				connector.close();
			}

			if (doValueIndex)
			{
				connector.setQuery(
						"INSERT INTO DTVALUETOOBJECT" +
			 			" SELECT Distinct * FROM ITVALUETOOBJECT" );
				debugOut("  ITVALUETOOBJECT -> DTVALUETOOBJECT.");
				connector.runUpdateQuerySafe();
				connector.close();

				connector.setQuery("INSERT INTO DTVALUES SELECT * FROM ITVALUES");
				debugOut("  ITVALUES -> DTVALUES.");
				connector.runUpdateQuerySafe();
				connector.close();
			}

			//  Only commit hierarchies that were generated into final tables as below.  (What about old ones not in these?)
			for( int i = 0; hierarchies != null && i < hierarchies.length; i++ )
			{
				// Each generated hierarchy replaces only its own destination rows. Rows of other
				// hierarchies are left alone.
				String hierarchyIDClause = "HierarchyID = " + hierarchies[i].getHierarchyID();
				clearTable(null, "DTHIERARCHYNODES", hierarchyIDClause);
				clearTable(null, "DTHIERARCHYNODERELATIONS", hierarchyIDClause);
				clearTable(null, "DTHIERARCHYTOOBJECT", hierarchyIDClause);

				connector.setQuery("INSERT INTO DTHIERARCHYNODES SELECT * FROM ITHIERARCHYNODES"+
								   " WHERE " + hierarchyIDClause );
				debugOut("  ITHIERARCHYNODES -> DTHIERARCHYNODES WHERE " + hierarchyIDClause + ".");
				// Unlike the copies above, this uses runUpdateQuery, not runUpdateQuerySafe.
				connector.runUpdateQuery();
				connector.close();

				connector.setQuery("INSERT INTO DTHIERARCHYNODERELATIONS SELECT * FROM ITHIERARCHYNODERELATIONS"+
								  " WHERE " + hierarchyIDClause );
				debugOut("  ITHIERARCHYNODERELATIONS -> DTHIERARCHYNODERELATIONS WHERE " + hierarchyIDClause + ".");
 				connector.runUpdateQuery();
				connector.close();

				connector.setQuery("INSERT INTO DTHIERARCHYTOOBJECT SELECT * FROM ITHIERARCHYTOOBJECT"+
								   " WHERE " + hierarchyIDClause);
 				debugOut("  ITHIERARCHYTOOBJECT -> DTHIERARCHYTOOBJECT WHERE " + hierarchyIDClause + ".");
				connector.runUpdateQuery();
				connector.close();

			// Generate = 0 marks the hierarchy as done in ISHIERARCHIES.
			connector.setQuery("UPDATE ISHIERARCHIES SET Generate = 0 WHERE " + hierarchyIDClause);
			debugOut("  Marking hierarchy " + hierarchies[i].getHierarchyName() + " as generated.");
			connector.runUpdateQuery();
			connector.close();
		}

			debugOut("");
			debugOut("Resetting \"IC\" tables for future indexing.");
			debugOut("");

			if (progressListener != null)
			{
				// The bar maximum is the number of tables, but the loop below steps once per IC
				// table. The bar is set to full after cleanup.
				progressListener.setDestinationPb1Maximum(tables.length);
				progressListener.setDestinationTablesStatusText("Copying Values into Tables");
			}

			// Reset the IC... tables.
			for (int i = 0; icTables != null && i < icTables.size(); i++)
			{
				TrinityTable table = (TrinityTable) icTables.get(i);

				// Each IC table becomes a full copy of its source table, kept as the reference
				// state for later indexing.
				connector.setQuery("DELETE FROM IC" + table.name);
				connector.runUpdateQuery();
				connector.close();

			   	connector.setQuery( "INSERT INTO IC" + table.name + " SELECT * FROM " + table.name );
				connector.runUpdateQuery();
				connector.close();

				if (progressListener != null) { progressListener.setDestinationPb1Value(i + 1); }
			}

			if (clearTempTablesOnExit)
			{
				// Clean up the temp tables to free up disk space.
				debugOut("Cleaning up.  (Removing data from temporary tables.)");
				debugOut("");

				if (progressListener != null)
				{
					progressListener.setDestinationTablesStatusText("Clearing Temporary Tables");
				}

				// Same cleanup as on entry in go(), this time after the data has been copied.
				clearTemporaryTables(uniqueCollectionID);
			}

			if (progressListener != null)
			{
				progressListener.setDestinationPb1Value(tables.length);
				progressListener.setDestinationTablesStatusText("Completed");
			}
		}
	}


	// This method determines whether or not we're committing changes from temporary
	// tables to destination tables.  This is either determined automatically
	// (automaticallyPostChanges), by a console prompt (in the absence of a
	// progressListener) or by a confirm dialog through the progressListener.
	protected boolean canClearDestinationTables()
	{
		// Defaults make any failure a "no". If reading or the dialog throws, answerChar stays 'n'
		// and paneValue stays -1, so the method returns false.
		char answerChar = 'n';
		int paneValue = -1;

		if (!automaticallyPostChanges)
		{
			// This check will allow us to figure out what the user actually
			// indexed ("Values" and/or "Terms") so we're not telling them they're
			// committing the wrong thing when they aren't.
			String valueTermStr = "";
			if (doValueIndex) { valueTermStr += " Values"; }
			// Example: with both flags set this yields " Values and Terms".
			if (doTermIndex) { valueTermStr += ((valueTermStr.length()>0)? " and":"") + " Terms"; }

			debugOut(""); // New-Line.

			debugOut("Indexing complete.\n" +
				 "     About to delete contents of old DT" +
				 valueTermStr + " tables and" +
				 "\n     copy data from IT" +
				 valueTermStr + " tables into them." +
				 "\n     Please look at your IT" +
				 valueTermStr + " tables" +
				 "\n     and make sure that everything worked as you intended" +
				 "\n     before changes are committed." +
				 "\n\n     Really clear old destination tables? (y/n)", Debug.LOW);

			// Get a yes or no answer, from System.in without a progressListener,
			// otherwise through the progressListener's dialog.
			answerChar = 'n';
			byte[] answer = new byte[1];

			if (!automaticallyPostChanges)
			{
				try
				{
					if (progressListener == null)
					{
						// Keep reading and checking input until valid input ('y' or 'n')
						// is received.
						do
						{
							// Reads one byte per pass and repeats until it gets y, Y, n or N, or
							// input ends. Line breaks typed after an answer count as invalid bytes.
							if (System.in.read(answer) == -1)
							{
								break;
							}
							answerChar = (char) answer[0];

							// Keeping the statement below in the loop allows us to display it
							// error message above when someone enters invalid input (ie. not one
							// of y, n, Y, N), then check again below the error message.
							if (answerChar != 'y' && answerChar != 'Y' &&
							    answerChar != 'n' && answerChar != 'N')
							{
								debugOut("Please enter y for Yes or n for No", Debug.LOW);
							}
						}
						while (answerChar != 'y' && answerChar != 'Y' &&
							   answerChar != 'n' && answerChar != 'N');
					}
					else
					{
						debugOut("Get answer through progressListener.");
						progressListener.pauseTimer();
						progressListener.pauseRemainingTimeTimer();

						// On the dialog path answerChar stays 'n', so only paneValue decides the
						// result.
						paneValue =
							progressListener.showJOptionPaneConfirmDialog("Would you like to update the destination tables?",
										    				  "Commit Changes");

						if (paneValue == JOptionPane.YES_OPTION)
						{
							// Timers are restarted only on YES. Otherwise the commit is refused
							// and the run aborts.
							progressListener.restartTimer();
							progressListener.restartRemainingTimeTimer();
							progressListener.setBorderTitle("Updating Destination Tables");
							progressListener.setDestinationTablesStatusText("Started");
						}
					}
				}
				catch (Exception exc)
				{
					// Nothing to do right now.
				}
			}
		}

		// Returns true when posting is automatic, the console answer is 'y' or 'Y', or the dialog
		// returned YES_OPTION.
		if (answerChar != 'y' && answerChar != 'Y' &&
			!automaticallyPostChanges &&
			paneValue != JOptionPane.YES_OPTION)  {
			return false;
		}else {
			return true;
		}
	}


	protected void gatherCollectionData()
	{
		// Do nothing for now.
	}


	protected void gatherTableData( Integer uniqueCollectionID )
	{
		debugOut("");
		debugOut("Gathering table information.");

		try {

			DatabaseConnector dbConnector = getDatabaseConnector();
			dbConnector.setQuery( "SELECT * FROM ISTABLES" +
				      " WHERE UniqueCollectionID = " + uniqueCollectionID );
			dbConnector.runQuery();

			TrinityTable table;
			Vector tablesVector = new Vector();
			debugOut("");
			if (dbConnector.more() )
			{
				DatabaseConnector icConnector = getDatabaseConnector();

				// Each row of ISTABLES for this collection becomes a TrinityTable. Cancelling
				// stops the loop and keeps the tables read so far.
				while  ( dbConnector.more() && !indexCancelled )
				{
					table = new TrinityTable();
					table.tableID = getIntegerField( dbConnector, "TableID" );
					table.name = getStringField( dbConnector, "TableName" );

					try {
						// Only runQuerySafe because don't mind if
						// doesn't exist.
						icConnector.setQuery("SELECT COUNT(*)"
									 + " AS TableRowCount"
									 + " FROM IC" + table.name);
						icConnector.runQuerySafe();
						if(icConnector.more())
						{
							icTables.addElement(table);
							debugOut("  Found IC table for table " +
								 table.name);
						}
						icConnector.close();
					} catch (Exception exc) { // Don't risk failing
								  // for icTables.
					} catch (Error err) {} // Or giving errors.

					// Determine if table is the PrimaryObjectTable and,
					// if so, set the PrimaryObjectKey.
					boolean isPrimaryObjectTable = false;
					try
					{
						// A missing or unreadable column is treated as "not primary".
						isPrimaryObjectTable = dbConnector.getBooleanField("IsPrimaryObjectTable");
					}
					catch (Exception exc)
					{
						isPrimaryObjectTable = false;
					}

					String objectKey = null;
					try
					{
						objectKey = dbConnector.getField("PrimaryObjectKey");
					}
					catch (Exception exc)
					{
						objectKey = null;
					}

					// Set the table name and primary object key if
					// isPrimaryObjectTable = true.
					if (isPrimaryObjectTable)
					{
						primaryObjectTable = table.name;
						primaryObjectKey = objectKey;
					}

					debugOut("  Table #" + table.tableID + ": " + table.name);

					tablesVector.addElement(table);
					dbConnector.next();
				}
			}
			else
			{
				// A collection without ISTABLES rows cannot be indexed.
				exitError("Cannot gather table data from ISTABLES table.");
			}

			dbConnector.close();

			// Convert tables to an array.
			tables = new TrinityTable[tablesVector.size()];
			for (int i = 0; i < tables.length; i++)
			{
				tables[i] = (TrinityTable) tablesVector.elementAt(i);
			}

		} catch (Exception exc) {
			exitError("Exception while gathering table data:\n" +
				     InsightUtilities.convertStackTraceToString(exc) );
		}

		setPrimaryObjectTable();
		setPrimaryObjectKey();
	}


	protected void gatherJoinData(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Gathering join information.");

		try {

			DatabaseConnector dbConnector = getDatabaseConnector();
			dbConnector.setQuery( "SELECT * FROM ISJOINS" +
				      " WHERE UniqueCollectionID = " + uniqueCollectionID );
			dbConnector.runQuery();

			TrinityJoin join;
			Vector joinsVector = new Vector();
			debugOut("");
			if (dbConnector.more())
			{
				while  ( dbConnector.more() && !indexCancelled )
				{
					join = new TrinityJoin();

					join.joinID = getIntegerField( dbConnector, "JoinID" );
					join.startTableField = getStringField( dbConnector, "StartFieldName" );
					join.endTableField = getStringField( dbConnector, "EndFieldName" );
					join.nextJoinID = getIntegerField( dbConnector, "NextJoin" );

					int startTableID = 0;
					int endTableID = 0;

					// Retrieve the start and end TableIDs and lookup the cooresponding tables.
					startTableID = getIntegerField( dbConnector, "StartTableID" );
					endTableID = getIntegerField( dbConnector, "EndTableID" );

					// Both IDs are matched against the tables from gatherTableData. An ID with no
					// match leaves that end null, and the log line below then fails on it.
					for (int i = 0; i < tables.length; i++)
					{
						if (startTableID == tables[i].tableID) { join.startTable = tables[i]; }
						if (endTableID == tables[i].tableID) { join.endTable = tables[i]; }
					}

					debugOut(
						"  Join #" + join.joinID + ": " +
						join.startTable.name + " to " + join.endTable.name );

					joinsVector.addElement(join);
					dbConnector.next();
				}
			}
			else
			{
				debugOut("  No join data.");
			}

			dbConnector.close();

			// Convert joins to an array.
			joins = new TrinityJoin[joinsVector.size()];
			for (int i = 0; i < joins.length; i++)
			{
				joins[i] = (TrinityJoin) joinsVector.elementAt(i);
			}

			// Link each join to the join named by its nextJoinID.
			for (int i = 0; i < joins.length; i++)
			{
				// Links to the first join with a matching ID. A nextJoinID matching no join leaves
				// nextJoin unset.
				for (int next = 0; next < joins.length; next++)
				{
					if (joins[i].nextJoinID == joins[next].joinID)
					{
						joins[i].nextJoin = joins[next];
						break;
					}
				}
			}

		} catch (Exception exc) {
			exitError("Exception while gathering join data:\n" +
				      InsightUtilities.convertStackTraceToString(exc) );
		}
	}


	/**
	 * Gathers the hierarchies to generate from the ISHIERARCHIES table.
	 *
	 */
	protected void gatherHierarchyData()
	{
		debugOut("  Gathering hierarchy information.");

		DatabaseConnector connector = getDatabaseConnector();

		try {
			// select*
			connector.setQuery("SELECT * FROM ISHIERARCHIES WHERE Generate = 1");

			debugOut("Get hierarchies to generate query:\n" +
					connector.getQuery());

			connector.runQuerySafe();

			// create and add hierarchies
			List hierarchyList = new Vector(1);

			while (connector.more())
			{
				TrinityHierarchy aHierarchy = new TrinityHierarchy(
						connector.getIntegerField("HierarchyID"),
						connector.getStringField("HierarchyName"),
						connector.getStringField("HierarchyIDColumnName"),
						connector.getIntegerField("TermsTableID"),
						connector.getStringField("TermIDColumnName"),
						connector.getStringField("TermColumnName"),
						connector.getIntegerField("RelationshipsTableID"),
						connector.getStringField("RelationshipTypeColumnName"),
						connector.getStringField("RelTermID1ColumnName"),
						connector.getStringField("RelTermID2ColumnName"),
						connector.getBooleanField("IsANSICompliant"));

				// set objects for aHierarchy's termsTable and relationsTable
				aHierarchy.setTermsTable(getTable(
						aHierarchy.getTermsTableID()));

				aHierarchy.setRelationsTable(getTable(
						aHierarchy.getRelationsTableID()));

				// add hierarchy to list
				hierarchyList.add(aHierarchy);

				connector.next();
			}

			// toArray with a zero-length array returns an array sized to the list, so no rows
			// gives an empty array, not null.
			hierarchies = (TrinityHierarchy[]) hierarchyList.toArray(
					new TrinityHierarchy[0]);
		}

		catch (Exception exc) {
			exitError("Exception while gathering hierarchy data:\n" +
					InsightUtilities.getStackTrace(exc));
		}

		catch (Error err) {
			exitError("Error while gathering hierarchy data:\n" +
					InsightUtilities.getStackTrace(err));
		}

		// Reached after a caught failure only if exitError returns.
		connector.close();
	}


	/**
	 * Gathers the thesaurus relation types from the database.
	 *
	 */
	protected void gatherThesaurusRelationTypes()
	{
		debugOut("  Gathering thesaurus relation type information.");

		DatabaseConnector connector = getDatabaseConnector();

		try {
			// select*
			connector.setQuery("SELECT * FROM IRTHESAURUSRELATIONTYPES");

			debugOut("Get thesaurus relation types query:\n" +
					connector.getQuery());

			connector.runQuerySafe();

			// create and add relation types
			List relationTypes = new Vector(1);

			while (connector.more())
			{
				ThesaurusRelationType type = new ThesaurusRelationType(
						connector.getIntegerField("RelationTypeID"),
						connector.getFieldByName("RelationTypeName"),
						connector.getFieldByName("RelationTypeAbbr"),
						connector.getFieldByName("RelationTypeDesc"));

				relationTypes.add(type);

				connector.next();
			}

			thesaurusRelationTypes = (ThesaurusRelationType[]) relationTypes.toArray(
					new ThesaurusRelationType[0]);
		}

		catch (Exception exc) {
			exitError("Exception while gathering thesaurus relation types:\n" +
					InsightUtilities.getStackTrace(exc));
		}

		catch (Error err) {
			exitError("Error while gathering thesaurus relation types:\n" +
					InsightUtilities.getStackTrace(err));
		}

		connector.close();
	}


	/**
	 * Collects all the field-group information from the database.
	 */
	protected void gatherFieldGroupData()
	{
		debugOut("");
		debugOut("Gathering field-group information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			//connect, build query, run query
			dbConnector.setQuery(
					"SELECT * FROM IRFIELDGROUPS ORDER BY DisplayOrder;");
			
			dbConnector.runQuery();

			Vector fieldGroupsVector = new Vector();
			TrinityFieldGroup fieldGroup;

			debugOut("");
			// The while loop is the body of this if, so the else pairs with the if. An empty
			// IRFIELDGROUPS result goes to exitError, while a cancelled index only ends the loop
			// early and keeps the groups read so far.
			if (dbConnector.more())
			while (dbConnector.more() && !indexCancelled) {
				fieldGroup = new TrinityFieldGroup();

				fieldGroup.fieldGroupID = getIntegerField(dbConnector, "FieldGroupID");
				fieldGroup.displayName = getStringField(dbConnector, "DisplayName");
				fieldGroup.fieldGroupType = getIntegerField(dbConnector, "FieldGroupType");

				debugOut("  FieldGroup #" + fieldGroup.fieldGroupID + ": " + fieldGroup.displayName);
				fieldGroupsVector.addElement(fieldGroup);

				dbConnector.next();
			}
			// error obtaining field-group data
			else {
				exitError("Cannot gather field-group data from IRFIELDGROUPS table.");
			}

			dbConnector.close();

			fieldGroups = new TrinityFieldGroup[fieldGroupsVector.size()];

			for (int i = 0; i < fieldGroups.length; i++) {
				fieldGroups[i] = (TrinityFieldGroup) fieldGroupsVector.elementAt(i);
			}
		} catch (Exception exc) {
			exitError("Exception while gathering field-group data:\n" +
					InsightUtilities.convertStackTraceToString(exc));
		}
	}


	/**
	 * Collects and links all the field information from the database.
	 */
	protected void gatherFieldData()
	{
		debugOut("");
		debugOut("Gathering field information.");
		try {
			DatabaseConnector dbConnector = getDatabaseConnector();

			//select all fields and their type name to be used in the TrinityIndexerField object
			SqlQueryGenerator queryGenerator = getQueryGenerator();
			
			queryGenerator.addTable("IRFIELDS", null, "*");

			queryGenerator.addTable("IRTYPES", null, "*");

			queryGenerator.addJoin("IRFIELDS", new String[] {"FieldType"}, 
								   "IRTYPES", new String[] {"TypeID"}, 
								   0);
								
			queryGenerator.addOrderBy("IRFIELDS", "DisplayOrder");

			//connect, build query, run query
			dbConnector.setQuery(queryGenerator.getQuery());
			dbConnector.runQuery();

			Vector fieldsVector = new Vector();
			TrinityIndexerField field;
			int i;

			debugOut("");
			// Same if/while/else shape as the field-group loop: no rows goes to exitError, and
			// cancellation keeps only the fields read so far.
			if (dbConnector.more())
			while (dbConnector.more() && !indexCancelled) {
				field = new TrinityIndexerField();

				//pieces of the TrinityIndexerField
				field.fieldID = getIntegerField(dbConnector, "FieldID");
				field.displayName = getStringField(dbConnector, "DisplayName");
				field.setType(getStringField(dbConnector, "TypeCode"));
				field.sourceName = getStringField(dbConnector, "FieldName");
				// Only a stored value of exactly 1 makes the field searchable. Any other number
				// gives false.
				field.searchable = (getIntegerField(dbConnector, "KeywordSearchable") == 1);

				// set the preferred field name //
				field.setPreferredFieldName(getStringField(dbConnector,
						"PreferredFieldName"));

				// set hierarchy ID if available, process errors silently //
				try {
					// HierarchyID is optional. A failed read leaves the field's hierarchy ID as it
					// was, with no log entry.
					field.setHierarchyID(dbConnector.getIntegerField("HierarchyID"));
				}
				catch (Exception exc) {}

				// if field has a grouping field, set it //
				String groupingFieldName = null;
				try {
					groupingFieldName = dbConnector.getFieldByName(
							"GroupingFieldName");
				}
				catch (Exception exc) {
					groupingFieldName = null;
				}

				field.setGroupingFieldName(groupingFieldName);

				// get and set the grouping table, if any //
				int tableID = 0;

				// A missing or unreadable GroupingTableID becomes 0. That matches no table unless
				// one has ID 0, in which case that table becomes the grouping table.
				try {
					tableID = dbConnector.getIntegerField(
							"GroupingTableID");
				}
				catch (Exception exc) {
					tableID = 0;
				}

				// The tables, joins and fieldGroups arrays must already be loaded, and
				// gatherFieldGroupData must run first. If one is null, .length throws inside the
				// outer try and the run ends through exitError.
				for (i = 0; i < tables.length; i++) {
					if (tableID == tables[i].tableID) {
						field.setGroupingTable(tables[i]);
						break;
					}
				}

				//keep a pointer to the object table this field belongs to
				tableID = getIntegerField(dbConnector, "TableID");

				for (i = 0; i < tables.length; i++)
				{
					if (tableID == tables[i].tableID)
					{
						field.table = tables[i];
						break;
					}
				}

				//set first join
				int joinID = 0;

				joinID = getIntegerField(dbConnector, "JoinPath");
				field.joinID = joinID;

				// A JoinPath of 0 or less leaves field.join null. findFirstClassOneEntity relies
				// on that null.
				if (joinID > 0)
				{
					for (i = 0; i < joins.length; i++)
					{
						if (joinID == joins[i].joinID)
						{
							field.join = joins[i];
							break;
						}
					}
				}

				//set fieldGroup
				int fieldGroupID = 0;

				fieldGroupID = getIntegerField(dbConnector, "FieldGroupID");
				
				// A missing field group is only logged. The field is still added with a null
				// fieldGroup, so findFirstClassOneEntity skips it.
				if (fieldGroupID == 0)
				{
					debugOut("Error: " + field.displayName + 
							 " has no field-group set!");
				}
				
				for (i = 0; i < fieldGroups.length; i++)
				{
					if (fieldGroupID == fieldGroups[i].fieldGroupID)
					{
						field.fieldGroup = fieldGroups[i];
						break;
					}
				}

				if (field.fieldGroup != null)
				{
					debugOut("  Field #" + field.fieldID + ": " + 
							 field.displayName + ", field group " + 
							 field.fieldGroup.fieldGroupID);
				}
				else
				{
					debugOut("  Field #" + field.fieldID + ": " +
							 field.displayName + " has no field-group!");
				}

				debugOut("    first join: " + field.join);
				//add field
				fieldsVector.addElement(field);

				dbConnector.next();
			}
			// error obtaining field data
			else {
				exitError("Cannot gather collection data from IRFIELDS table.");
			}

			dbConnector.close();

			//construct array from vector
			fields = new TrinityIndexerField[fieldsVector.size()];

			for (i = 0; i < fields.length; i++) {
				fields[i] = (TrinityIndexerField) fieldsVector.elementAt(i);
			}
		}
		catch (Exception exc) {
			exitError("Exception while gathering field data:\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}
	}


	/**
	 * Collects the stop list from the database.
	 */
	protected void gatherStopList()
	{
		try {
			stopList = getStopList(getDatabaseConnector());
		}
		catch (Exception exc) {
			exitError("Exception while gathering stop list:\n" +
					InsightUtilities.convertStackTraceToString(exc));
		}
	}


	/**
	 * Returns a reference to the table object which has an internal ID
	 * matching the given tableID.
	 *
	 * @param tableID the internal ID number of the wanted table object.
	 * 
	 */
	protected TrinityTable getTable(int tableID) {
		for (int i = 0; (tables != null) && (i < tables.length); i++) {
			if (tables[i].getTableID() == tableID) {
				return tables[i];
			}
		}

		return null;
	}


	/**
	 * Returns the join with the given joinID, or null if it cannot be found
	 */
	protected TrinityJoin getJoin(int joinID) {
		for (int i = 0; (joins != null) && (i < joins.length); i++) {
			if (joins[i].joinID == joinID) {
				return joins[i];
			}
		}

		return null;
	}


	/**
	 * Returns the first field with the given fieldID, or null if it cannot be
	 * found
	 */
	protected TrinityIndexerField getField(int fieldID) {
		for (int i = 0; (fields != null) && (i < fields.length); i++) {
			if (fields[i].fieldID == fieldID) {
				return fields[i];
			}
		}

		return null;
	}


	/**
	 * Returns true if the string passed in is in the stop list,
	 * ignoring case.
	 */
	protected boolean isStopWord(String term) {
		// A null term or a missing stop list gives false, and null entries in the list are
		// skipped.
		for (int i = 0; (term != null) && (stopList != null) && (i < stopList.length); i++) {
			if ((stopList[i] != null) && stopList[i].equalsIgnoreCase(term)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Returns the first thesaurus relation type with the given type code, 
	 * or null if it cannot be found.
	 */
	protected ThesaurusRelationType getThesaurusRelationType(int typeCode) {
		for (int i = 0; (thesaurusRelationTypes != null) && (i <
				thesaurusRelationTypes.length); i++) {
			if (thesaurusRelationTypes[i].getTypeCode() == typeCode) {
				return thesaurusRelationTypes[i];
			}
		}

		return null;
	}


	/**
	 * Returns a relation type by abbreviation.
	 *
	 * @param abbr The abbreviation that uniquely specified a relation.
	 * 
	 */
	protected ThesaurusRelationType getThesaurusRelationType(String abbr) {
		// The abbreviation is compared ignoring case, and a null abbreviation gives null.
		for (int i = 0; (abbr != null) && (thesaurusRelationTypes != null) && 
				(i < thesaurusRelationTypes.length); i++) {
			if ((thesaurusRelationTypes[i].getAbbreviation() != null) && 
					thesaurusRelationTypes[i].getAbbreviation().equalsIgnoreCase(
					abbr)) {
				return thesaurusRelationTypes[i];
			}
		}

		return null;
	}


	/**
	 * Grab the primary object table for this collection, either from the props
	 * or set to default.
	 */
	protected void setPrimaryObjectTable() {
		// use default
		if ((primaryObjectTable == null) || (primaryObjectTable.length() == 0)) {
			// The hard default is assigned first, so it still applies when properties is null. A
			// value that is already non-empty is kept as it is.
			primaryObjectTable = "Objects";

			if (properties != null) {
				primaryObjectTable = properties.getProperty("PrimaryObjectTable",
						"Objects");
			}
		}
	}


	/**
	 * Grab the primary object key for this collection, either from the props
	 * or set to default.
	 */
	protected void setPrimaryObjectKey() {
		// use default
		if ((primaryObjectKey == null) || (primaryObjectKey.length() == 0)) {
			// Same rule as the primary object table: "ObjectID" unless the properties or an
			// earlier non-empty value say otherwise.
			primaryObjectKey = "ObjectID";

			if (properties != null) {
				primaryObjectKey = properties.getProperty("PrimaryObjectKey",
						"ObjectID");
			}
		}
	}


	/**
	 * Finds the first field that has a field group and no join, and keeps it
	 * as the first class-one entity.
	 */
	protected boolean findFirstClassOneEntity() {
		// fields must be loaded first. Fields come in DisplayOrder, so the lowest-ordered field
		// with a group and no join wins. On false, firstClassOneEntity keeps its previous value.
		for (int i = 0; i < fields.length; i++) {
			if ((fields[i].fieldGroup != null)
					&& (fields[i].join == null)) {
				firstClassOneEntity = fields[i];
				return true;
			}
		}

		return false;
	}


	/**
	 * Does term and value indexing for fields that qualify.
	 * Value indexing is done first and then term indexing.  Batch controller
	 * objects need to be set prior to calling this method.
	 */
	protected void doFullIndexing(Integer uniqueCollectionID) {
		// value indexing //
		if (!indexCancelled) {
			// Value indexing must come before term indexing. Cancellation is checked before each
			// step, so a cancel during value indexing skips term indexing.
			doValueIndexing(uniqueCollectionID);
		}

		// term indexing //
		if (!indexCancelled) {
			doTermIndexing(uniqueCollectionID, true);
		}

		debugOut("");
		// sqlBatchController must be set before this call. Dividing before the int cast keeps
		// large totals in range, and the cast drops the remainder: 125400 becomes 125.
		debugOut("SQL command execution time: " +
				formatTimeString((int)(sqlBatchController.getExecTime() / 1000L)));
	}


	//~ Methods ................................................................

	/*==========================================================
	 * doValueIndexing
	 *
	 * Reads the values of each selected field, registers them and
	 * writes them either directly or to the bulk load files.
	 *==========================================================*/
	protected void doValueIndexing(Integer uniqueCollectionID)
	{
		long sTime = System.currentTimeMillis();

		this.doValueIndex = true;

		debugOut("");
		debugOut("Value indexing for UID: " + uniqueCollectionID.toString());
		debugOut("");

		FileOutputStream fos_VALUES = null;
		FileOutputStream fos_VTO = null;
		BufferedOutputStream bos_VALUES = null;
		BufferedOutputStream bos_VTO = null;

		boolean isFirstRecord = true;

		// Both streams are opened before any field is read; the file names must already be set.
		if (this.doFileLoad)
		{
			try
			{
				fos_VALUES = new FileOutputStream(this.loadFilename_VALUES);
				bos_VALUES = new BufferedOutputStream(fos_VALUES);
				this.dos_VALUES = new DataOutputStream(bos_VALUES);

				fos_VTO = new FileOutputStream(this.loadFilename_VTO);
				bos_VTO = new BufferedOutputStream(fos_VTO);
				this.dos_VTO = new DataOutputStream(bos_VTO);
			}
			catch (IOException exc)
			{
				// doFileLoad is cleared before reporting, so if exitError returns, values go
				// through writeValue instead of the streams that failed to open.
				this.doFileLoad = false;
				exitError("Exception while indexing fields:\n" +
				          InsightUtilities.convertStackTraceToString(exc));
			}
		}

		// get the max value id
		this.maxValueID = getMaxValueID(true);
		debugOut("Max value ID: " + this.maxValueID);

		debugOut("Time spent getting maxValueID: " +
		         formatTimeString((int) ((System.currentTimeMillis() - sTime) / 1000)));

		// index each of the selected fields
		if (this.progressListener != null)
		{
			this.progressListener.setBorderTitle("Value Indexing");
			this.progressListener.setValuePb3Maximum(this.selectedFields.length);
		}

		for (int field = 0; field < this.selectedFields.length; field++)
		{
			if ( ! indexCancelled)
			{
				// Update new progress listener (3 progress bars)
				if (this.progressListener != null)
				{
					this.progressListener.reportTime(System.currentTimeMillis(), this.selectedFields.length);
					this.progressListener.setValuePb1Value(0);		// reading values for a field
					this.progressListener.setValuePb1Maximum(100);
					this.progressListener.setValuePb2Value(0);		// reading values for current collection
				}

				TrinityIndexerField currentField = selectedFields[field];

				// Fields already marked processed are skipped, so calling this again does not
				// index a field twice.
				if ( ! currentField.isProcessed())
				{
					TrinityFieldGroup fieldGroup = currentField.fieldGroup;
					if (fieldGroup != null)
					{
						MutableLong recordNumber = new MutableLong();
						long totalRecords = 0;

						// update the info box, so user can tell what we are working on
						int fieldPercent = 100 * field / ((this.selectedFields.length + 1) > 0 ?
						                                  this.selectedFields.length + 1 : 1);
						int fieldImpact = 100 / ((this.selectedFields.length + 1) > 0 ?
						                         this.selectedFields.length + 1 : 1);

						String fieldsList = "";
						fieldsList = currentField.sourceName;

						debugOut("  Field: " + fieldsList);

						if (this.progressListener != null)
							this.progressListener.setValueIndexingFieldText("" + fieldsList);

						Map vtiMap = new TreeMap();
						// This collection is a live view of vtiMap, so it holds every value
						// registerValue added, in the TreeMap's key order.
						Collection valuesToIndex = vtiMap.values();
						TrinityValueToIndex vti;

						boolean preferred = true;
						boolean allValuesNull = true;
						long lastObjectID = 0;
						String lastValue = "";
						String lastGrouping = "";

						long currTime;

						if ( ! indexCancelled)
						{
							try
							{
								DatabaseConnector dbConnector = this.getDatabaseConnector();

								// create a SQL query to get values for the field
								String fieldQuery = constructFieldQuery(currentField);

								clearDebugOutStay();
								Debug.debugOutStay("  Querying field values.\r", Debug.HIGH);

								currTime = System.currentTimeMillis();
								totalRecords = getRecordCount(dbConnector, fieldQuery);
								debugOut("Total record count: " + totalRecords);

								debugOut("Time spent getting record count: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));

								currTime = System.currentTimeMillis();

								// The row query gets its own connector; the one passed to
								// getRecordCount is not reused for it.
								dbConnector = this.getDatabaseConnector();
								dbConnector.setQuery(fieldQuery);
								dbConnector.runQuery();

								debugOut("Time spent getting records: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));
								clearDebugOutStay();

								currTime = System.currentTimeMillis();
								long aTime;
								long timeSpent;
								long totalPreferredTime = 0;
								long totalRegisterTime = 0;

								boolean objectIdAlreadyMarkedPreferred = false;

								// Cancellation is checked on every row, so a cancelled field stops
								// mid-read with part of its values registered.
								while (dbConnector.more() && !indexCancelled)
								{
									long objectID = getLongField(dbConnector, this.primaryObjectKey);

									// preferred field may or may not be set to 1 (or something other than 1, or
									// even to a string)
									if ((currentField.preferredFieldName == null) ||
									    (currentField.preferredFieldName.length() == 0))
									{
										preferred = true;
									}
									else
									{
										try
										{
											preferred = (dbConnector.
											             getIntegerFieldByName(currentField.preferredFieldName) == 1);
										}
										catch (Exception exc)
										{
											preferred = true;
										}
									}

									String value;
									String grouping = "0";
									// Grouping falls back to "0" when the column is null or cannot
									// be read, so a value always carries a grouping string.
									try
									{
										grouping = dbConnector.
										           getFieldByName(currentField.getGroupingFieldName());
										if (grouping == null)
											grouping = "0";
									}
									catch (Exception exc)
									{
										grouping = "0";
									}

									try
									{
										value = dbConnector.getFieldByName(currentField.sourceName);
									}
									catch (Exception exc)
									{
										// A null value is not registered, but the row still
										// advances the progress count below.
										value = null; // if there is no field with this name...
									}

									// Only a row that repeats the previous row's value, object and
									// grouping together is dropped, so the query's row order
									// decides which duplicates reach registerValue. The comparison
									// uses the untrimmed value, so rows differing only in
									// surrounding spaces are not treated as repeats.
									if (value != null)
									{
										// skip rows repeating the previous value, object and grouping
										if ((!value.equals(lastValue)) || (objectID != lastObjectID) ||
										    (!grouping.equals(lastGrouping)))
										{
											if (objectID != lastObjectID)
												objectIdAlreadyMarkedPreferred = false;
											lastObjectID = objectID;
											lastValue = value;
											lastGrouping = grouping;

											value = value.trim();

											// If the field type is a date field then we need to convert
											// the human readable format to a number suitable
											// for range searches
											if (currentField.fieldType == TrinityField.TYPE_DATE)
											{
												value = numeralizeDate(value) + "";
											}

											allValuesNull = false;

											if (preferred)
											{
												aTime = System.currentTimeMillis();
												// Only the first preferred value seen for an object
												// stays preferred; later ones are downgraded with a
												// warning. The flag is cleared whenever the object
												// ID changes, so this holds only while each object's
												// rows arrive next to each other.
												if (objectIdAlreadyMarkedPreferred)
												{
													debugOut("Warning: " + "Object " + objectID +
													         " has more than one " +
													         "preferred " + "value for this field." + "\n" +
													         "     Marking value \"" + value + "\" as not preferred.");
													preferred = false;
												}
												else
												{
													objectIdAlreadyMarkedPreferred = true;
												}
												timeSpent = System.currentTimeMillis() - aTime;
												totalPreferredTime += timeSpent;
											}

											// register the value and, if it differs, its normalized form
											aTime = System.currentTimeMillis();
											registerValue(vtiMap, value, true, objectID, preferred, grouping);

											if (this.dcMappings != null)
											{
												String normalizedVersion = this.dcMappings.normalize(value);

												// The normalized form is registered as not preferred
												// and with false as the third argument, and only
												// when it differs from the trimmed value.
												if (!value.equals(normalizedVersion))
													registerValue(vtiMap, normalizedVersion, false, objectID, false, grouping);
											}
											timeSpent = System.currentTimeMillis() - aTime;
											totalRegisterTime += timeSpent;
										}
									} // end if

									// maxValueID and maxTermID are passed only for progress
									// display.
									if (!indexCancelled)
									{
										updateValueReadProgress(recordNumber.addToValue(1), totalRecords, fieldPercent,
										                        fieldImpact, 1, // num fields per collec and we're only doing one
										                        maxValueID, maxTermID);
									}
									// go to the next entry in the database
									dbConnector.next();
								}

								debugOut("Total time spent processing records: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));

								// Closed only on the normal path; an exception goes to exitError
								// without reaching this line.
								dbConnector.close();

								if (allValuesNull)
								{
									clearDebugOutStay();
									debugOut("No values found for this field.");
								}
							} // end try
							catch (Exception exc)
							{
								exitError("Exception while indexing fields:\n" +
								          InsightUtilities.convertStackTraceToString(exc));
							}
						}

						// count the object references of the registered values
						totalRecords = 0;
						Iterator values = valuesToIndex.iterator();
						int i = 0;
						while (values.hasNext() && ! indexCancelled)
						{
							vti = (TrinityValueToIndex) values.next();
							totalRecords += vti.getObjectIDCount();
							i++;
						}

						debugOut("Total record count: " + totalRecords);
						recordNumber.setValue(0);

						clearDebugOutStay();
						if (!indexCancelled)
						{
							try
							{
								currTime = System.currentTimeMillis();

								values = valuesToIndex.iterator();

								i = 0;
								while (values.hasNext())
								{
									vti = (TrinityValueToIndex) values.next();

									// Checked before each write, so a cancel leaves the remaining
									// values of this field unwritten.
									if (indexCancelled)
										break;

									if (this.doFileLoad)
									{
										writeValueToFile(uniqueCollectionID, vti, currentField,
										                 recordNumber, totalRecords, fieldPercent, fieldImpact,
										                 isFirstRecord);
										// isFirstRecord lives outside the field loop, so only the
										// first value written in the whole run is flagged, not the
										// first of each field.
										isFirstRecord = false;
									}
									else
									{
										writeValue(uniqueCollectionID, vti, currentField,
										           recordNumber, totalRecords, fieldPercent, fieldImpact);
									}
									i++;
								}

								debugOut("");
								debugOut("Time spent writing values: " + formatTimeString((int) (
								         (System.currentTimeMillis() - currTime) / 1000)));
							}
							catch (Exception exc)
							{
								exitError("Exception while indexing values:\n" +
								          InsightUtilities.getStackTrace(exc));
							}
						}

						// Set even when the read or write loops stopped early on cancel.
						if (currentField instanceof TrinityIndexerField)
							currentField.setProcessed(true);

						vtiMap = null;
						valuesToIndex = null;
					}
					else
					{
						debugOut("Error: field " + currentField.sourceName + " has no field-group.");
					}
				}
			}

			clearDebugOutStay();

			// Update new progress listener (3 progress bars)
			if (this.progressListener != null)
				this.progressListener.setValuePb3Value(field + 1);
		} // end for (field)

		// close the files...
		try
		{
			// Closing each DataOutputStream also closes its buffered and file streams and flushes
			// them. This must happen before generateLoadControlFiles and loadedFiles read the load
			// files, and the field is nulled so a later run does not reuse a closed stream.
			if (this.dos_VALUES != null)
			{
				this.dos_VALUES.close();
				this.dos_VALUES = null;
			}

			if (this.dos_VTO != null)
			{
				this.dos_VTO.close();
				this.dos_VTO = null;
			}
		}
		catch (IOException exc)
		{
			exitError("Exception while indexing values:\n" + InsightUtilities.getStackTrace(exc));
		}

		// Commands the batch controller still holds are executed before its execution time is
		// reported.
		sqlBatchController.executeRemainingCommands();

		// With term indexing still to come, the execution time is reported as partial.
		if (!this.doTermIndex)
		{
			debugOut("");
			debugOut("SQL command execution time: " +
			         formatTimeString((int) (sqlBatchController.getExecTime() / 1000)));
		}
		else
		{
			debugOut("");
			debugOut("SQL command execution time so far: " +
			         formatTimeString((int) (sqlBatchController.getExecTime() / 1000)));
		}

		if (this.doFileLoad)
		{
			debugOut("Time spent in value indexing phase before file load: " +
			         formatTimeString((int) ((System.currentTimeMillis() - sTime) / 1000)));

			// Only the value and value-to-object files exist in this phase, so no term or
			// term-object-map scripts are written.
			generateLoadControlFiles(uniqueCollectionID, this.loadFilename_VALUES,
			                         this.loadFilename_VTO, null, null);

			// Load failure is reported through exitError after the control files are in place.
			if ( !loadedFiles(this.loadFilename_VALUES, this.loadFilename_VTO))
				exitError("Could not upload files.");
		}

		if (this.progressListener != null)
		{
			this.progressListener.setValueIndexingFieldText("Completed");
			this.progressListener.setValuePb1Value(100);
			this.progressListener.setValuePb2Value(100);
		}

		debugOut("Time spent in value indexing phase including waits: " +
		         formatTimeString((int) ((System.currentTimeMillis() - sTime) / 1000)));
	}

 // end doValueIndexing()

	/*==========================================================
	 * generateLoadControlFiles
	 *
	 * Writes SQL*Loader command and control files for each given
	 * load file; files that already exist are left alone.
	 *==========================================================*/
	protected void generateLoadControlFiles(Integer uniqueCollectionID, String valueFilename,
	                                        String vtoFilename, String termFilename, String tomFilename)
	{
		String filePrefix;
		if (this.loadFilePathname != null)
			filePrefix = InsightUtilities.concatFilepath(this.loadFilePathname, "Idx");
		else
			filePrefix = "Idx";

		// databaseName is fixed to null, so the Oracle branch always runs.
		String databaseName = null; // do not retrieve this from database, assume default
		String eol = "\r\n";
		String commandExt = ".cmd";
		String controlExt = ".ctl";
		String username = "usrid";
		String password = "pass";

		FileWriter fw;

		debugOut("");

		try
		{
			// If no database was defined, then assume Oracle
			if (databaseName == null || databaseName.equalsIgnoreCase("Oracle"))
			{
				// Generate Oracle bulk loader input files
				if (valueFilename != null)
				{
					String filename = filePrefix + "_VALUES" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					// An existing file is never overwritten, so a changed column layout takes
					// effect only after old command and control files are removed.
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITVALUES" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_VALUES" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_VALUES" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(valueFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITVALUES" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(UniqueCollectionID integer external," + eol +
						         " ValueID integer external," + eol +
						         " FieldID integer external," + eol +
						         " Enabled integer external," + eol +
						         " ValueNumber float external," + eol +
						         " ValueText char(4000) OPTIONALLY ENCLOSED BY X'22')" + eol);
						fw.close();
					}
				} // end if (valueFilename != null)

				if (vtoFilename != null)
				{
					String filename = filePrefix + "_VALUETOOBJECT" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITVALUETOOBJECT" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_VALUETOOBJECT" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_VALUETOOBJECT" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(vtoFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITVALUETOOBJECT" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(UniqueCollectionID integer external," + eol +
						         " ValueID integer external," + eol +
						         " ObjectID integer external," + eol +
						         " DisplayOrder integer external," + eol +
						         " Grouping integer external," + eol +
						         " Preferred integer external)" + eol);
						fw.close();
					}
				} // end if (vtoFilename != null)

				if (termFilename != null)
				{
					String filename = filePrefix + "_TERMS" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITTERMS" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_TERMS" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_TERMS" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(termFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITTERMS" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(TermID integer external," + eol +
						         " Keyword char(255) OPTIONALLY ENCLOSED BY X'22')" + eol);
						fw.close();
					}
				} // end if (termFilename != null)

				if (tomFilename != null)
				{
					String filename = filePrefix + "_TERMOBJECTMAP" + "_UID" +
					                  uniqueCollectionID + commandExt;

					File f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle command file already exists: " + filename);
					}
					else
					{
						// Create command file
						debugOut("Generating Oracle command file: " + filename);
						fw = new FileWriter(filename);
						fw.write("echo Importing " + "ITTERMOBJECTMAP" +
						         " data using the Oracle SQL*Loader utility" + eol + "sqlldr SILENT=HEADER,FEEDBACK " +
						         "CONTROL=" + "Idx" + "_TERMOBJECTMAP" + "_UID" +
						         uniqueCollectionID + controlExt + " USERID=" + username + "/" + password + eol);
						fw.close();
					}

					filename = filePrefix + "_TERMOBJECTMAP" + "_UID" +
					           uniqueCollectionID + controlExt;

					f = new File(filename);
					if (f.exists())
					{
						debugOut("Oracle control file already exists: " + filename);
					}
					else
					{
						// Create control file
						debugOut("Generating Oracle control file: " + filename);
						fw = new FileWriter(filename);
						fw.write("-- Control file for Oracle SQL Loader" + eol +
						         "-- Generated by " + "(c) Example Vendor Ltd." + eol + eol +
						         "OPTIONS(direct=false,skip=1)" + eol + "LOAD DATA" + eol +
						         "INFILE '" + new File(tomFilename).getName() + "'" +
						         " \"str '" + "]|#" + "'\"" + eol +
						         "INTO TABLE " + "ITTERMOBJECTMAP" + eol + "APPEND" + eol +
						         "FIELDS TERMINATED BY X'09' TRAILING NULLCOLS" + eol +
						         "(UniqueCollectionID integer external," + eol +
						         " TermID integer external," + eol +
						         " ObjectID integer external," + eol +
						         " FieldID integer external," + eol +
						         " Grouping integer external)" + eol);
						fw.close();
					}
				} // end if
			}
		} // end try
		catch (IOException exc)
		{
			debugOut("Got exception creating bulk load scripts");
		}
	}


	/**
	 * Writes message to debug out, suggests uploading of loadFiles, and blocks
	 * until told that the files have been successfully uploaded.
	 *
	 * @param filename1 Name of the file holding data to be loaded into table1
	 * (the Terms table).
	 *
	 * @param filename2 Name of the file holding data to be loaded into table2
	 * (the TermObjectMap table).
	 *
	 * @return  True if files have been successfully uploaded, false otherwise.
	 */
	protected boolean loadedFiles(String filename1, String filename2)
	{
		char answerChar = 'n';
		int paneValue = -1;

		if(!indexCancelled)
		{
			// print messages ...
			debugOut("");
			debugOut("Files ready for bulk load.\n" +
				"     Files   " + filename1 + "\n" +
				"     and     " + filename2 + "\n" +
				"     are ready for bulk upload." + "\n" +
				"     Please upload the files to the database and check whether" + "\n" +
				"     the data have been successfully uploaded." + "\n\n" +
				"     Have the files been successfully uploaded? (y/n)", Debug.LOW);
			answerChar = 'n';
			byte [] answer = new byte[1];
			try
			{
				if(progressListener == null)
				{
					// read answer from the command-prompt.
					BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
					do
					{
						// An empty line or end of input makes this throw. The catch below then
						// leaves a non-y answer, so the method returns false.
						answerChar = br.readLine().charAt(0);
						if(answerChar == 'y' || answerChar == 'Y' ||
								answerChar == 'n' || answerChar == 'N')
						{
							break;
						}
						debugOut("Please enter y for Yes or n for No", Debug.LOW);
					}
					while (true);
				}
				else
				{
					// display a confirm dialog so user can tell that data are loaded ...
					debugOut("Get answer through progressListener.");
					// Both timers are paused while waiting for the user, so the wait is not
					// counted in elapsed or remaining time. They are restarted only on a yes
					// answer.
					progressListener.pauseTimer();
					progressListener.pauseRemainingTimeTimer();

					paneValue = progressListener.showJOptionPaneConfirmDialog(
						"Files " + "  " + filename1 + "\n" +
						"and     " + filename2 + "\n" +
						"are ready for bulk upload." + "\n\n" +
						"Have the files been successfully uploaded?", "upload files");

					// 0 is the "yes" answer of the dialog
					if(paneValue == JOptionPane.YES_OPTION)
					{
						progressListener.restartTimer();
						progressListener.restartRemainingTimeTimer();
					}
				}
			}
			catch(Exception exc)
			{
				debugOut("Got exception reading answer");
			}
		}

		// Returns true when either the console answer is y/Y or the dialog returned 0. When
		// indexing is cancelled, neither changes, so the result is false.
		if(answerChar != 'y' && answerChar != 'Y' && paneValue != JOptionPane.YES_OPTION)
		{
			return false;
		}
		return true;
	}


	/**
	 * Parse the values and enumerate through the terms to index and write them all out.
	 * <br><br>
	 * @param uniqueCollectionID uniqueCollectionID of the Collection whose fields
	 * are being indexed.
	 * <br>
	 * @param readFromTemp Flag whether to read data from temporary or regular tables.
	 */
	protected void doTermIndexing(Integer uniqueCollectionID,
			boolean readFromTemp)
	{
		doTermIndex = true;

		long sTime = System.currentTimeMillis();
		debugOut("");
		debugOut("Term indexing for UID: " + uniqueCollectionID.toString());
		debugOut("");

		FileOutputStream fos_TERMS = null;
		FileOutputStream fos_TOM = null;

		BufferedOutputStream bos_TERMS = null;
		BufferedOutputStream bos_TOM = null;

		boolean isFirstRecord = true;
		boolean indexFailed = false;

		if(doFileLoad)
		{
			try
			{
				fos_TERMS = new FileOutputStream(loadFilename_TERMS);
				bos_TERMS = new BufferedOutputStream(fos_TERMS);
				dos_TERMS = new DataOutputStream(bos_TERMS);
				fos_TOM = new FileOutputStream(loadFilename_TOM);
				bos_TOM = new BufferedOutputStream(fos_TOM);
				dos_TOM = new DataOutputStream(bos_TOM);
			}
			catch(IOException exc)
			{
				// Clearing doFileLoad sends all terms through writeTerm instead of the files, and
				// skips the upload prompt later.
				doFileLoad = false;
				exitError("Exception while indexing fields:\n" + InsightUtilities.convertStackTraceToString(exc));
			}
		}

		// get the highest used TermID ...
		maxTermID = getMaxTermID(true);
		debugOut("Max term ID:  " + maxTermID);

		debugOut("Time spent getting maxTermID: " + formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));
		debugOut("");

		try
		{
			TrinityField currentField = null;
			boolean allValuesNull = true;
			MutableLong readRecordNumber = new MutableLong();
			long recordsToRead = 0;
			MutableLong writeRecordNumber = new MutableLong();
			long recordsToWrite = 0;

			SqlQueryGenerator query = TrinityIndexer.getQueryGenerator();

			// which valueTables to use ...
			String valueTable = readFromTemp ? "ITVALUES" : "DTVALUES";
			String valueToObjectTable = readFromTemp ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT";

			debugOut("Term indexing: valueTable=" + valueTable +
				", valueToObjectTable=" + valueToObjectTable);

			DatabaseConnector connector = getDatabaseConnector();

			// if a progress listener was provided, give it some maximum
			// values so it can be updated appropriately.

			if(progressListener != null)
			{
				progressListener.setBorderTitle("Term Indexing");
				progressListener.setTermPb3Maximum(selectedFields.length);
			}

			for(int field = 0; field < selectedFields.length; field++)
			{
				if(!indexCancelled)
				{
					currentField = selectedFields[field];
					if(currentField.isKeywordSearchable() && currentField.fieldGroup != null)
					{
						clearDebugOutStay();
						debugOut("  Fields: " + currentField.sourceName);

						if(progressListener != null)
						{
							if(!progressListener.isTimeRemainingEstimated())
								progressListener.reportTime(System.currentTimeMillis(), selectedFields.length);

							progressListener.setTermIndexingFieldText(currentField.sourceName + "");
							progressListener.setTermPb1Value(0);
							progressListener.setTermPb2Value(0);
						}

						allValuesNull = true;

						// create book-keeping (ttiMap) and container (termsToIndex) objects ...
						Map ttiMap = new TreeMap();
						// values() is a live view of ttiMap, so terms added later by registerTerms
						// show up here without copying. It is read in the key order of the
						// TreeMap, which is the lowercase term.
						Collection termsToIndex = ttiMap.values();
						
						// get records to process from database ...
						Debug.debugOutStay("  Querying terms." + "\r", Debug.HIGH);
						query.clear();
						query.addTable(valueTable, null, "*");
						query.addTable(valueToObjectTable, null, new String [] {"ObjectID", "Grouping"});
						query.addTable("IRTYPES", null, "TypeCode");
						query.addJoin(valueToObjectTable, valueTable, "ValueID", 0);
						query.addJoin(valueTable, "IRFIELDS", new String [] {"FieldID"}, 0);
						query.addJoin("IRFIELDS", new String [] {"FieldType"}, "IRTYPES", new String [] {"TypeID"}, 0);
						query.appendToWhere(valueTable + "." + "FieldID" + " = " + currentField.fieldID); // NOTE: fieldID, not IRFIELDID
						query.appendToWhere(valueTable + "." + "UniqueCollectionID" + " = " + uniqueCollectionID);

						// get the number of records to process
						String termsQuery = query.getQuery();
						debugOut("Term indexing: Query to get values to parse for terms:");
						debugOut("  " + termsQuery + "\n");
						
						long currTime = System.currentTimeMillis();
						recordsToRead = TrinityIndexer.getRecordCount(connector, termsQuery);
						debugOut("Term indexing: recordsToRead =" + recordsToRead);
						readRecordNumber.setValue(0);

						// query database for the records to be processed ...
						connector.setQuery(termsQuery);
						connector.runQuery();
						clearDebugOutStay();

						String value, grouping;
						long objectID;

						// measures how long registerTerms() takes.
						currTime = System.currentTimeMillis();
						long totalRegisterTime = 0;

						// iterate over the records ...
						while(connector.more())
						{
							// retrieve the value ...
							try
							{
								if(indexCancelled)
									break;
								// The column holding the value is resolved from the row's
								// TypeCode. Any failure here is treated as a null value, so the
								// row is skipped but still counted in the read progress.
								value = connector.getFieldByName(
										TrinityConnector.getFieldValueName(connector.getFieldByName("TypeCode")));
							}
							catch(Exception exc)
							{
								value = null;
							}

							// null values are skipped ...
							if(value != null)
							{
								allValuesNull = false;

								// trim the values first so we don't have spaces on the ends ...
								value = value.trim();
								objectID = connector.getLongField("ObjectID");
								grouping = connector.getField("Grouping");

									long aTime = System.currentTimeMillis();
									// A failure while registering one value is logged, and
									// indexing goes on with the next record.
									try
									{
										// process new value ...
										registerTerms(ttiMap, TrinityIndexer.parseTerms(value, stopList),
											objectID, currentField.fieldID, grouping);
									}
									catch (Exception e)
									{
										debugOut("Term indexing: Caught exception in registerTerms(): " +
											InsightUtilities.getStackTrace(e));
									}
									// This local shadows the timeSpent field, which is left
									// unchanged.
									long timeSpent = System.currentTimeMillis() - aTime;
									totalRegisterTime += timeSpent;


							}	// if Value not null

							if(!indexCancelled)
								updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);
							if(indexCancelled)
								break;

							connector.next();
						}	// while loop

					debugOut("Total time spent processing records: " +
						formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

						connector.close();

						if(allValuesNull)
						{
							clearDebugOutStay();
							debugOut("No terms found.");
						}

						// write the termsToIndex to the database ...
						recordsToWrite = 0;
						Iterator terms = null;
						if(!indexCancelled)
						{
							terms = termsToIndex.iterator();
							int i = 0;
							while(terms.hasNext() && !indexCancelled)
							{
								TrinityTermToIndex tti = (TrinityTermToIndex) terms.next();
								recordsToWrite += tti.getEntityIDCount();
								i++;
							}
							writeRecordNumber.setValue(0);
						}
						clearDebugOutStay();
	
						debugOut("Term indexing: recordsToWrite=" + recordsToWrite + "   ");
						if(!indexCancelled)
						{
							TrinityTermToIndex tti = null;
							try
							{
								currTime = System.currentTimeMillis();
								// write the Terms to the database ...
								terms = termsToIndex.iterator();
								int i = 0;
								while(terms.hasNext() && !indexCancelled)
								{
									tti = (TrinityTermToIndex) terms.next();

									if(doFileLoad)
									{
										writeTermToFile(uniqueCollectionID, tti,
											writeRecordNumber, recordsToWrite, isFirstRecord);
										// isFirstRecord is declared outside the field loop, so
										// only the very first term written in the whole run is
										// passed true.
										isFirstRecord = false;
									}
									else
									{
										writeTerm(uniqueCollectionID, tti, writeRecordNumber, recordsToWrite);
									}

									i++;
								}
								debugOut("Time spent writing terms: " +
									formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));
							}
							catch (Exception exc)
							{
								exitError("Term indexing: Exception while writing terms to database:"+"\n"+
								InsightUtilities.getStackTrace(exc));
							}
							catch (JdbcConnectorError je)
							{
								String reason = "";
								Exception cause = je.getRootCause();
								if(cause.getMessage() != null && cause.getMessage().length() > 0)
									reason = "Problem: " + cause.getMessage() + "\n";
								reason += "Term indexing: Exception while writing terms to database:" + "\n";
								exitError(reason +
									InsightUtilities.getStackTrace(cause));
							}
						}

						// release the structures so they can be garbage collected
						ttiMap = null;
						termsToIndex = null;
					} // if not null and searchable

					// The field progress bar is advanced for skipped fields too, so it reaches
					// selectedFields.length.
					if(progressListener != null)
						progressListener.setTermPb3Value(field+1);
				}	// if not cancelled
			}	// for selected fields loop
		}
		catch (Exception exc)
		{
			indexFailed = true;
			exitError("Exception while indexing terms:"+"\n"+
				InsightUtilities.getStackTrace(exc));
		}

		// The streams are closed after all fields and before the upload prompt, so buffered data
		// reach the files before the user loads them. Closing each DataOutputStream also closes
		// its buffered and file streams.
		try
		{
			if(dos_TERMS != null)
			{
				dos_TERMS.close();
				dos_TERMS = null;
			}
			if(dos_TOM != null)
			{
				dos_TOM.close();
				dos_TOM = null;
			}
		}
		catch(IOException e)
		{
			exitError("Exception while indexing terms:"+"\n"+
				InsightUtilities.getStackTrace(e));
		}

		if(doFileLoad && !indexFailed)
		{
			debugOut("Time spent in term indexing phase before file load: " +
				formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));

			// print message suggesting the user to upload data ...
			debugOut("");
			debugOut("*** NOTE: Term filtering will start once the files have been uploaded", Debug.LOW);
			debugOut("");

			// Only the term and term-object-map files are given; the first two file names are
			// null.
			generateLoadControlFiles(uniqueCollectionID,
				null, null, loadFilename_TERMS, loadFilename_TOM);

			if(!loadedFiles(loadFilename_TERMS, loadFilename_TOM))
			{
				exitError("Could not upload files.");
			}
		}

		// make sure any remaining commands are sent off to the database to get executed.
		if(!indexCancelled)
		{
			debugOut("Term indexing: telling SqlBatchController to execute any remaining commands.");

			try
			{
				sqlBatchController.executeRemainingCommands();
			}
			catch(Exception e)
			{
				debugOut("Term indexing: Exception executing remaining SQL commands: " +
					InsightUtilities.getStackTrace(e));
			}

			// filter terms that differ only by their case.
			long currTime = System.currentTimeMillis();
			filterTerms(uniqueCollectionID);
			debugOut("Time spent filtering terms: " +
				formatTimeString((int)((System.currentTimeMillis() - currTime)/1000)));

			clearDebugOutStay();

			// Total SQL execution time is reported here only when no value indexing follows.
			if(!doValueIndex)
			{
				debugOut("");
				debugOut("SQL command execution time: " +
					formatTimeString((int)(sqlBatchController.getExecTime()/1000)));
			}
		}

		if(progressListener != null)
			progressListener.setTermIndexingFieldText("Completed");

		debugOut("Time spent in term indexing phase including waits: " +
				formatTimeString((int)((System.currentTimeMillis() - sTime)/1000)));


	}


	/**
	 * Merge duplicate terms, i.e. terms which differ only by case.
	 */
	protected void filterTerms(Integer uniqueCollectionID)
	{
		debugOut("");
		debugOut("Filter terms.");

		if(progressListener != null)
			progressListener.setTermIndexingFieldText("Filtering Terms");

		try
		{
			boolean allValuesNull = true;
			MutableLong readRecordNumber = new MutableLong();
			long recordsToRead = 0;
			MutableLong writeRecordNumber = new MutableLong();
			long recordsToWrite = 0;
			// readFromTemp is always true here, so terms are always read from ITTERMS, matching
			// the IT tables the UPDATE and DELETE below change.
			boolean readFromTemp = true;

			// which termTable to use ...
			String termTable = readFromTemp ? "ITTERMS" : "DTTERMS";

			// query the terms table to find terms which differ only by case ...
			SqlQueryGenerator query = getQueryGenerator();

			// get records to process from database ...
			Debug.debugOutStay("  Querying values." + "\r", Debug.HIGH);
			query.addTable(termTable, null, "*");
			// Ordering by TermID makes the lowest TermID of each case-insensitive keyword the one
			// its filter entry is created with, and every later TermID a duplicate. For rows
			// (12,"Rome"), (40,"rome"), (57,"ROME") the entry keeps 12 and "Rome", and 40 and 57
			// become duplicates.
			query.addOrderBy(termTable, "TermID");

			// get the number of records to process
			String termsQuery = query.getQuery();
			DatabaseConnector connector = getDatabaseConnector();
			recordsToRead = TrinityIndexer.getRecordCount(connector, termsQuery);
			debugOut("Filter terms: recordsToRead =" + recordsToRead + "          ");

			// create book-keeping  object ...
			Map ttMap = new TreeMap();

			// query database for the records to be processed ...
			connector.setQuery(termsQuery);
			connector.runQuery();
			clearDebugOutStay();

			String keyword;
			String term;
			int termID;
		
			// iterate over the records ...
			while(connector.more() && !indexCancelled)
			{
				// retrieve the keyword ...
				try
				{
					keyword = connector.getFieldByName("Keyword");
				}
				catch(Exception exc)
				{
					keyword = null;
				}

				// null keywords are skipped ...
				if(keyword != null)
				{
					allValuesNull = false;

					// trim the keyword first so we don't have spaces on the ends ...
					keyword = keyword.trim();
					// Keywords are trimmed, then lowercased as the map key, so "Rome " and "rome"
					// fall into one entry.
					term = keyword.toLowerCase();

					termID = connector.getIntegerField("TermID");

					TrinityTermToFilter tt = (TrinityTermToFilter)ttMap.get(term);
					if(tt == null)
					{
						tt = new TrinityTermToFilter(termID, keyword);
						ttMap.put(term, tt);
					}
					else
					{
						tt.addDupeTermID(termID);
					}
				}

				// Every row advances the read progress, including rows whose keyword is null.
				updateTermReadProgress(readRecordNumber.addToValue(1), recordsToRead, maxTermID);
				connector.next();
			}
			connector.close();

			if(allValuesNull)
			{
				clearDebugOutStay();
			  debugOut("No terms found.");
			}

			// count the records to write ...
			recordsToWrite = 0;
			Iterator terms = ttMap.values().iterator();
			int dupeCount = 0;
			int totalDupeCount = 0;
			int i = 0;
			while(terms.hasNext() && !indexCancelled)
			{
				TrinityTermToFilter tt = (TrinityTermToFilter) terms.next();
				dupeCount = tt.getDupeTermIDCount();
				// Each duplicate counts twice, once for the map UPDATE and once for the Terms
				// DELETE. Two duplicates add 4 to recordsToWrite.
				if(dupeCount > 0)
				{
					totalDupeCount += dupeCount;
					recordsToWrite += dupeCount;  // for the term object map UPDATE
					recordsToWrite += dupeCount;  // for the terms DELETE
				}
				i++;
			}
			debugOut("Filter terms: dupeCount     =" + totalDupeCount    + "          ");
			debugOut("Filter terms: recordsToWrite=" + recordsToWrite + "          ");

			writeRecordNumber.setValue(0);
			clearDebugOutStay();

			// write the Terms to be changed to the database ...
			try
			{
				terms = ttMap.values().iterator();
				while(terms.hasNext() && !indexCancelled)
				{
					TrinityTermToFilter tt = (TrinityTermToFilter) terms.next();
					dupeCount = tt.getDupeTermIDCount();
					if(dupeCount > 0)
					{
						// build a comma separated list of termID's to use in
						// SQL queries, e.g., 3, 4, 5 ...
						String termList = "";
						Iterator dupeTermIDs = tt.getDupeTermIDs();
						while(dupeTermIDs.hasNext() && !indexCancelled)
						{
							int dupeTermID = ((Integer)dupeTermIDs.next()).intValue();
							if(termList.length() > 0)
								termList += ", ";
							termList += dupeTermID;
						}

						// 1. change the tom rows which have an incorrect (dupe) termID ...
						sqlBatchController.postSqlCommand(
							"UPDATE " + "ITTERMOBJECTMAP" + " " +
							"SET TermID = " + tt.getTermID() + " " +
							"WHERE TermID IN (" + termList + ")");
						updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);

						// 2. delete the incorrect duplicate records from the Terms table ...
						sqlBatchController.postSqlCommand(
							"DELETE FROM " + "ITTERMS" + " " +
							"WHERE TermID IN (" + termList + ")");
						updateTermWriteProgress(writeRecordNumber.addToValue(dupeCount), recordsToWrite, maxTermID);
					}
				}
			}
			catch (Exception exc)
			{
				exitError("Filter terms: Exception while updating database:"+"\n"+
					InsightUtilities.getStackTrace(exc));
			}

			// allow garbage collector to get rid of these objects if needed
			ttMap = null;
		}
		catch (Exception exc)
		{
			exitError("Exception while filtering terms:"+"\n"+
				InsightUtilities.getStackTrace(exc));
		}

		// make sure any remaining commands are sent off to the database to get executed.
		debugOut("Filter terms: telling SqlBatchController to execute any remaining commands.");

		try
		{
			sqlBatchController.executeRemainingCommands();
		}
		catch(Exception e)
		{
			debugOut("Filter terms: Exception caught while executing remaining SQL commands: " +
				InsightUtilities.getStackTrace(e));
		}

	}



	/**
	 * Separate the terms into bins (the map of TrinityTermToIndex objects) and
	 * set the associations between the terms and their respective records.
	 *
	 * @param map The map of TrinityTermToIndex objects
	 * @param terms The terms found in the value
	 * @param objectID The primary key in the relational DB
	 * @param fieldID The field key from the TOM
	 * @param grouping The grouping of the value
	 */
	protected void registerTerms(Map map, Vector terms, long objectID, int fieldID, String grouping) throws Exception
	{
		// A null terms vector registers nothing.
		for(int i = 0; terms != null && i < terms.size(); i++)
		{
			registerTerm(map, (String)terms.elementAt(i), objectID, fieldID, grouping);
		}
	}


	/**
	 * Adds a single term to the TrinityTermToIndex structure
	 *
	 * @param map The map of TrinityTermToIndex objects
	 * @param term The term
	 * @param objectID The primary key from the relational DB
	 * @param fieldID The field key from the TOM
	 * @param grouping The grouping of the value
	 */
	protected void registerTerm(Map map, String term, long objectID, int fieldID, String grouping) throws Exception
	{
		// A null map, term or grouping is ignored without error.
		if(map != null && term != null && grouping!= null)
		{
			try
			{
				// The lowercase key merges case variants into one entry, which keeps the casing of
				// the first term seen. Exceptions are logged and rethrown to the caller.
				String lcTerm = term.toLowerCase();
				TrinityTermToIndex tti = (TrinityTermToIndex) map.get(lcTerm);
				if(tti == null)
				{
					tti = new TrinityTermToIndex(term);
					map.put(lcTerm, tti);
				}
				tti.addObjectID(preferredEntityTypeID, objectID, fieldID, grouping);
			}
			catch (Exception e)
			{
				debugOut("Caught exception in registerTerm() [term=" + term + "]: " +
					InsightUtilities.getStackTrace(e));
				throw e;
			}
		}
	}


	/**
	 * Separate the Values into bins (the map of TrinityValueToIndex objects)
	 * and set the associations between the values and their respective records.
	 * <br>
	 * The keys for the map entries are of the following form:<br>
	 * lcValue-enabled<br>
	 *
	 * @param map The map of TrinityValueToIndex objects
	 * @param value The value
	 * @param enabled Whether the value is enabled
	 * @param objectID The primary key in the relational DB
	 * @param preferred Whether the value is the preferred one
	 * @param grouping The grouping of the value
	 */
	protected void registerValue(Map map, String value, boolean enabled,
		long objectID, boolean preferred, String grouping)
	{
		if(map != null && value != null)
		{
			String lcValue	= value.toLowerCase();
			// Enabled and disabled copies of a value are kept apart. "Paris" enabled gets the key
			// "paris-true", and disabled gets "paris-false".
			String key = lcValue + "-" + enabled;
			TrinityValueToIndex vti = (TrinityValueToIndex) map.get(key);
			if(vti == null)
			{
				// The entry keeps the casing of the first value seen for its key.
				vti = new TrinityValueToIndex(value, false,	 enabled);
				map.put(key, vti);
			}
			vti.addObjectID(objectID, preferred, grouping);
		}
	}


	/**
	 * Adds value to the database, if it isn't already there, and sets the mapping
	 * between the objectID and valueID in the TOM table.
	 * <br><br>
	 * @param uniqueCollectionID The uniqueCollectionID of the Collection whose
	 * fields are being indexed.
	 * <br>
	 * @param fullValue The full value as it appears in the value table
	 * @param objectID The primary key in the relational DB
	 * @param field The field the value comes from
	 */
	protected void addValueMapping(Integer uniqueCollectionID, String fullValue,
		long objectID, TrinityField field,
		String grouping, boolean preferred, boolean enabled)
	{
		DatabaseConnector connector = getDatabaseConnector();
		// maxValueID is wrapped so the overload can advance it, and the new value is copied back
		// afterwards.
		MutableLong maxValueIDWrapped = new MutableLong(maxValueID);

		addValueMapping(uniqueCollectionID, fullValue, objectID,
			field.fieldID, field.fieldType, grouping, preferred, enabled,
			true, maxValueIDWrapped, connector);

		maxValueID = maxValueIDWrapped.getValue();
	}


	/**
	 * Removes the mapping between value and object from the database.
	 *
	 * @param fullValue The full value as it appears in the value table
	 * @param objectID The primary key in the relational DB
	 * @param field The field the value comes from
	 */
	protected void removeValueMapping(String fullValue, long objectID,
		TrinityField field, String grouping, boolean enabled)
	{
		long valueID = 0;
    // get the value; dates (field type 3) are stored as numbers ...
    String value = fullValue.trim();
    // Dates are numeralized before lookup, so they are matched as numbers.
    if(field.fieldType == TrinityField.TYPE_DATE)
    	value = TrinityIndexer.numeralizeDate(value) + "";

    // create the state used to hold the connection, SQL commands, etc ...
		DatabaseConnector connector = getDatabaseConnector();

		boolean valueFound = false;

		// find the valueID we'll be changing; field type 2 is a number ...
		if(field.fieldType == TrinityField.TYPE_INTEGER)
		{
			// Number fields are matched on ValueNumber. A value that is not numeric throws
			// NumberFormatException from toNumericLiteral.
			connector.setQuery("SELECT ValueID, ValueNumber FROM ITVALUES "+
					"WHERE (ValueNumber = " + toNumericLiteral(value) + " " +
					"AND FieldID = " + field.fieldID + " " +
					"AND Enabled = " + (enabled ? "1" : "0") +")");
				}
		else
		{
			connector.setQuery("SELECT ValueID, ValueText FROM ITVALUES " +
					"WHERE (ValueText = " + TrinityIndexer.prepStringForQuery(value) + " " +
					"AND FieldID = " + field.fieldID + " " +
					"AND Enabled = " + (enabled ? "1" : "0") +")");
		}
		connector.runQuery();
		// Only the first matching value row is used.
		if(connector.more())
		{
			valueID = getLongField(connector, "ValueID");
			valueFound = true;
		}
		connector.close();

		// if we found an entry ...
		if(valueFound)
		{
		  // get rid of the mapping ...
			connector.setQuery("DELETE FROM ITVALUETOOBJECT " +
				"WHERE ObjectID = " + objectID + " AND ValueID = " + valueID + " " +
				"AND Grouping = " + toNumericLiteral(grouping));
			connector.runUpdateQuery();
			connector.close();
		}
		connector.close();
 	}


	/**
	 * Formats a numeric string as an SQL numeric literal.
	 *
	 * @param number The numeric string (may be null)
	 * @return The numeric literal, or "null" if number is null
	 * @throws NumberFormatException if number is not a valid number
	 */
	private static String toNumericLiteral(String number)
	{
		if(number == null)
			return "null";
		// The string is trimmed and normalized by BigDecimal, so " 007.50 " becomes "7.50".
		return new BigDecimal(number.trim()).toString();
	}

	
	/**
	 * Writes the specified value to the file rather than to the database.
	 * @param uniqueCollectionID the collection this information is being mapped to
	 * @param vti the value to index
	 * @param field the field used by this value
	 * @param recordNumber the current number of records indexed
	 * @param recordCount the total number of records being used for this indexing process
	 * @param fieldPercent the main percentage that should be used to show indexing progress
	 * @param fieldImpact the effect this object/value has on the main progress percentage
	 * @param isFirstRecord true if the header lines should be written to the files before the
	 * data; false otherwise.
	 * @throws IOException if an error occurs while accessing any of the files for output
	 */
	protected void writeValueToFile(Integer uniqueCollectionID, TrinityValueToIndex vti,
		TrinityField field, MutableLong recordNumber, long recordCount, int fieldPercent,
		int  fieldImpact, boolean isFirstRecord) throws IOException
	{
		// Don't save anything if indexing's been cancelled
		if(!indexCancelled) {
		
			// Add 1 to the max ValueID found since being unique is important
			maxValueID++;
			
			// Get the string version of the ValueID
			String valueID = maxValueID + "";
			
			// If this is the first record then write the header first
			if(isFirstRecord) {
			
				// Create a string writer that the data can be written to
				StringWriter sw = new StringWriter();
				
				// Write the header for the file
				CSVLogger.writeFirstRecord(sw, "UniqueCollectionID");
				CSVLogger.write(sw, "ValueID");
				CSVLogger.write(sw, "FieldID");
				CSVLogger.write(sw, "Enabled");
				CSVLogger.write(sw, "ValueNumber");
				CSVLogger.write(sw, "ValueText");
				CSVLogger.writeEndOfRecord(sw, "]|#");
				
				// Write that to the file
				dos_VALUES.writeBytes(sw.toString());
			}
			
			// Create another string writer that the data can be written to
			StringWriter sw = new StringWriter();
			
			// Write out the unique collection ID
			CSVLogger.writeFirstRecord(sw, uniqueCollectionID);
			
			// Write out the ValueID
			CSVLogger.write(sw, valueID);
			
			// Write the FieldID for the value
			CSVLogger.write(sw, field.fieldID + "");
			
			// Write if it is enabled for this value
			CSVLogger.write(sw, vti.isEnabled() ? "1" : "0");
			
			// Get the value
			String value = vti.getValue();
			
			// If it is a number...
			if(field.fieldType == TrinityField.TYPE_INTEGER)
			{
				// Then store it in the ValueNumber column
				CSVLogger.write(sw, value);
				CSVLogger.write(sw, null);
			}
			else // otherwise...
			{
				// Store it in the ValueText column
				CSVLogger.write(sw, null);
				CSVLogger.write(sw, value);
			}
			
			// Write the end of this record
			CSVLogger.writeEndOfRecord(sw, "]|#");

			// Write the data about the value to the file
			dos_VALUES.writeBytes(sw.toString());

			// Allow that string to be garbage collected
			sw = null;
			
			// Update the progress being shown for indexing
			updateValueWriteProgress(recordNumber.getValue(), recordCount, fieldPercent, fieldImpact,
				1, maxValueID, maxTermID);
			
			// If this is the first record then write the header first
			if(isFirstRecord) {
			
				// Create a string writer that the data can be written to
				StringWriter vtosw = new StringWriter();
				
				// Write the header for the file
				CSVLogger.writeFirstRecord(vtosw, "UniqueCollectionID");
				CSVLogger.write(vtosw, "ValueID");
				CSVLogger.write(vtosw, "ObjectID");
				CSVLogger.write(vtosw, "DisplayOrder");
				CSVLogger.write(vtosw, "Grouping");
				CSVLogger.write(vtosw, "Preferred");
				CSVLogger.writeEndOfRecord(vtosw, "]|#");
				
				// Write that to the file
				dos_VTO.writeBytes(vtosw.toString());
				
				// Allow that string to be garbage collected
				vtosw = null;
			}

			// Get an Iterator of the relationships between the value and the objects being
			// mapped to
			Iterator objectIDs = vti.getObjectIDs();
			
			// Run through it until it is exhausted or indexing is cancelled
			while(objectIDs.hasNext() && !indexCancelled) {
			
				// Get the value-object relationship
				TrinityValueObjectToMap valueObject =
					(TrinityValueObjectToMap)objectIDs.next();

				// Create another string writer that the data can be written to
				StringWriter vtosw = new StringWriter();
				
				// Write out the unique collection ID
				CSVLogger.writeFirstRecord(vtosw, uniqueCollectionID);

				// Write out the value's ID
				CSVLogger.write(vtosw, valueID);
				
				// Write out the object's ID that this value is being mapped to
				CSVLogger.write(vtosw, valueObject.getObjectID() + "");
				
				// Store the display order
				CSVLogger.write(vtosw, "0");
				
				// Write out the grouping to which the object belongs
				CSVLogger.write(vtosw, valueObject.getGrouping());
				
				// Store if preferred or not
				CSVLogger.write(vtosw, valueObject.isPreferred() ? "1" : "0");
				
				// Write the end of this record
				CSVLogger.writeEndOfRecord(vtosw, "]|#");

				// Write the data that maps the value to the object to the file
				dos_VTO.writeBytes(vtosw.toString());
				
				// Allow the string to be garbage collected
				vtosw = null;
				
				// And update the progress shown here also
				updateValueWriteProgress(recordNumber.addToValue(1), recordCount, fieldPercent,
					fieldImpact, 1, maxValueID, maxTermID);
			}
		}
	}

	
	protected void writeValue(Integer uniqueCollectionID, TrinityValueToIndex vti,
		TrinityField field, MutableLong recordNumber, long recordCount, int fieldPercent,
		int  fieldImpact)
	{
		// Don't save anything if indexing's been cancelled
		if(!indexCancelled) {

			// Add 1 to the max ValueID found since being unique is important
			maxValueID++;
			
			// Get the string version of the ValueID
			String valueID = maxValueID + "";

			// Construct the buffers that will be used to build the insert statements
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			
			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
			
			// Build up parts of an insert statement for the ITVALUES table
			sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
				SqlQueryGenerator.VALUE_TYPE_NUMBER, values, uniqueCollectionID.toString());
			sqlGenUtil.appendFieldAndValue(fields, "ValueID",
				SqlQueryGenerator.VALUE_TYPE_NUMBER, values, valueID);
			sqlGenUtil.appendFieldAndValue(fields, "FieldID",
				SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.fieldID + "");
			sqlGenUtil.appendFieldAndValue(fields, "Enabled",
				SqlQueryGenerator.VALUE_TYPE_NUMBER, values, vti.isEnabled() ? "1" : "0");
			
			// Get the value
			String value = vti.getValue();

			// If it is a number...
			if(field.fieldType == TrinityField.TYPE_INTEGER)
			{
				// Then store it in the ValueNumber column
				sqlGenUtil.appendFieldAndValue(fields, "ValueNumber",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, value);
			}
			else // otherwise...
			{
				// Store it in the ValueText column
				sqlGenUtil.appendFieldAndValue(fields, "ValueText",
					SqlQueryGenerator.VALUE_TYPE_STRING, values, value);
			}

			// Post the insert statement of the value itself
			sqlBatchController.postSqlCommand("INSERT INTO ITVALUES"
											+ " (" + fields.toString() + ")"
											+ " VALUES (" + values.toString() + ")");

			// Update the progress being shown for indexing
			updateValueWriteProgress(recordNumber.getValue(), recordCount, fieldPercent, fieldImpact,
				1, maxValueID, maxTermID);

			// Get an Iterator of the relationships between the value and the objects being
			// mapped to
			Iterator objectIDs = vti.getObjectIDs();
			
			// Run through it until it is exhausted or indexing is cancelled
			while(objectIDs.hasNext() && !indexCancelled) {
			
				// Get the value-object relationship
				TrinityValueObjectToMap valueObject =
					(TrinityValueObjectToMap)objectIDs.next();
					
				// Reset the field and values lists
				fields = new StringBuffer();
				values = new StringBuffer();
				
				// Build up parts of an insert statement for the ITVALUETOOBJECT table
				sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fields, "ValueID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, valueID);
				sqlGenUtil.appendFieldAndValue(fields, "ObjectID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, valueObject.getObjectID() + "");
				sqlGenUtil.appendFieldAndValue(fields, "DisplayOrder",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, "0");
				sqlGenUtil.appendFieldAndValue(fields, "Grouping",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, valueObject.getGrouping());
				sqlGenUtil.appendFieldAndValue(fields, "Preferred",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, valueObject.isPreferred() ? "1" : "0");
				
				// Post the insert statement of the value-object mapping
				sqlBatchController.postSqlCommand("INSERT INTO ITVALUETOOBJECT"
												+ " (" + fields.toString() + ")"
												+ " VALUES (" + values.toString() + ")");
												
				// And update the progress shown here also
				updateValueWriteProgress(recordNumber.addToValue(1), recordCount, fieldPercent,
					fieldImpact, 1, maxValueID, maxTermID);
			}
		}
	}


	protected void writeTermToFile(Integer uniqueCollectionID, TrinityTermToIndex tti,
		MutableLong recordNumber, long recordCount, boolean isFirstRecord) throws IOException
	{
		// Add one to the max TermID found since being unique is important
		maxTermID++;
		
		// Get the string version of the TermID
		String termID = maxTermID + "";
		
		// If this is the first record then write the header first
		if(isFirstRecord) {
		
			// Create a string writer that the data can be written to
			StringWriter sw = new StringWriter();
			
			// Write the header for the file
			CSVLogger.writeFirstRecord(sw, "TermID");
			CSVLogger.write(sw, "Keyword");
			CSVLogger.writeEndOfRecord(sw, "]|#");
			
			// Write that to the file
			dos_TERMS.writeBytes(sw.toString());
		}
		
		// Create another string writer that the data can be written to
		StringWriter sw = new StringWriter();
		
		// Write out the TermID
		CSVLogger.writeFirstRecord(sw, termID);
		
		// Write out the full content of the term
		CSVLogger.write(sw, tti.getTerm());
		
		// Write the end of this record
		CSVLogger.writeEndOfRecord(sw, "]|#");
		
		// Write the data about the term to the file
		dos_TERMS.writeBytes(sw.toString());
			
		// Allow that string to be garbage collected
		sw = null;
		
		// Update the progress being shown for indexing
		updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);
		
		// If this is the first record then write the header first
		if(isFirstRecord) {
		
			// Create a string writer that the data can be written to
			StringWriter tomsw = new StringWriter();
			
			// Write the header for the file
			CSVLogger.writeFirstRecord(tomsw, "UniqueCollectionID");
			CSVLogger.write(tomsw, "TermID");
			CSVLogger.write(tomsw, "ObjectID");
			CSVLogger.write(tomsw, "FieldID");
			CSVLogger.write(tomsw, "Grouping");
			CSVLogger.writeEndOfRecord(tomsw, "]|#");
			
			// Write that to the file
			dos_TOM.writeBytes(tomsw.toString());
			
			// Allow that string to be garbage collected
			tomsw = null;
		}
	
		// Get an Iterator of the objects the term should be mapped to or entity to
		// which it should be mapped
		Iterator objectIDs = tti.getEntityIDs();
		
		// Run through it until it is exhausted or indexing is cancelled
		while(objectIDs.hasNext() && !indexCancelled) {
		
			// Get the Vector of object mappings stored in the term-to-index
			Vector mappedObjects = (Vector)objectIDs.next();
			
			// For each mapping of an object to the term...
			for(int i = 0; i < mappedObjects.size() && !indexCancelled; i++) {
			
				// Get the term-object relationship
				TrinityTermObjectToMap termObject =
					(TrinityTermObjectToMap)mappedObjects.elementAt(i);

				// Create another string writer that the data can be written to
				StringWriter tomsw = new StringWriter();
				
				// Write out the unique collection ID
				CSVLogger.writeFirstRecord(tomsw, uniqueCollectionID);

				// Write out the TermID
				CSVLogger.write(tomsw, termID);

				// Write out the ObjectID
				CSVLogger.write(tomsw, termObject.getObjectID() + "");

				// Write out the FieldID
				CSVLogger.write(tomsw, termObject.getFieldID() + "");

				// Write out the grouping
				CSVLogger.write(tomsw, termObject.getGrouping());

				// Write the end of this record
				CSVLogger.writeEndOfRecord(tomsw, "]|#");

				// Write the data about the mapping to the file
				dos_TOM.writeBytes(tomsw.toString());

				// Allow that string to be garbage collected
				tomsw = null;
				
				// And update the progress being shown by indexing
				updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
			}
		}
	}

	
	protected void writeTerm(Integer uniqueCollectionID, TrinityTermToIndex tti,
		MutableLong recordNumber, long recordCount)
	{
		// Add one to the max TermID found since being unique is important
		maxTermID++;
		
		// Get the string version of the TermID
		String termID = maxTermID + "";
		
		// Construct the buffers that will be used to build the insert statements
		StringBuffer fields = new StringBuffer();
		StringBuffer values = new StringBuffer();

		SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
		
		// Build up parts of an insert statement for the ITTERMS table
		sqlGenUtil.appendFieldAndValue(fields, "TermID",
			SqlQueryGenerator.VALUE_TYPE_NUMBER, values, termID);
		sqlGenUtil.appendFieldAndValue(fields, "Keyword",
			SqlQueryGenerator.VALUE_TYPE_STRING, values, tti.getTerm());

		// Post the insert statement of the term itself
		sqlBatchController.postSqlCommand("INSERT INTO ITTERMS"
										+ " (" + fields.toString() + ")"
										+ " VALUES (" + values.toString() + ")");

		// Update the progress being shown for indexing
		updateTermWriteProgress(recordNumber.getValue(), recordCount, maxTermID);

		// Get an Iterator of the objects the term should be mapped to or entity to
		// which it should be mapped
		Iterator objectIDs = tti.getEntityIDs();

		// Run through it until it is exhausted or indexing is cancelled
		while(objectIDs.hasNext() && !indexCancelled) {

			// Get the Vector of object mappings stored in the term-to-index
			Vector mappedObjects = (Vector)objectIDs.next();

			// For each mapping of an object to the term...
			for(int i = 0; i < mappedObjects.size() && !indexCancelled; i++) {

				// Get the term-object relationship
				TrinityTermObjectToMap termObject =
					(TrinityTermObjectToMap)mappedObjects.elementAt(i);

				// Reset the field and values lists
				fields = new StringBuffer();
				values = new StringBuffer();

				// Build up parts of an insert statement for the ITTERMOBJECTMAP table
				sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, uniqueCollectionID.toString());
				sqlGenUtil.appendFieldAndValue(fields, "TermID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, termID);
				sqlGenUtil.appendFieldAndValue(fields, "ObjectID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, termObject.getObjectID() + "");
				sqlGenUtil.appendFieldAndValue(fields, "FieldID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, termObject.getFieldID() + "");
				sqlGenUtil.appendFieldAndValue(fields, "Grouping",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, values, termObject.getGrouping());

				// Post the insert statement of the term-object mapping
				sqlBatchController.postSqlCommand("INSERT INTO ITTERMOBJECTMAP"
												+ " (" + fields.toString() + ")"
												+ " VALUES (" + values.toString() + ")");
												
				// And update the progress shown by indexing
				updateTermWriteProgress(recordNumber.addToValue(1), recordCount, maxTermID);
			}
		}
	}


	protected void updateValueReadProgress(long recordNumber, long records, int fieldPercent,
		int fieldImpact, int fieldsInGroup, long maxValueID, long maxTermID)
	{
		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
			
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
			
			// Calculate the total percentage of all fields/tables
			int totalPercent =
				fieldPercent + ((fieldImpact * fieldsInGroup * percent) / 100);
			
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {
				
					// Calculate the total seconds that indexing will take
					totalSeconds =
						(seconds * 100.0) / (fieldPercent + ((fieldImpact * fieldsInGroup
						* percent) / 100.0));
					
					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}
				
				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);
				
				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);
				
				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
			
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Reading/indexing values " + recordNumber + "val ("
				+ percent + "%, " + totalPercent + "%)/" + maxValueID + "fv/"
				+ elapsedTime + "e/" + remainingTime + "r\r", Debug.HIGH);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setValuePb1Value(percent);
			}
			
		} // end of display update every 20th
	}


	protected void updateValueWriteProgress(long recordNumber, long records, int fieldPercent,
		int fieldImpact, int fieldsInGroup, long maxValueID, long maxTermID)
	{
		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
		
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
				
			// Calculate the total percentage of all fields/tables
			int totalPercent =
				fieldPercent + ((fieldImpact * fieldsInGroup * percent) / 100);			
			
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {
				
					// Calculate the total seconds that indexing will take
					totalSeconds =
						(seconds * 100.0) / (fieldPercent + ((fieldImpact * fieldsInGroup
						* percent) / 100.0));
					
					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}
				
				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);
				
				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);
				
				if(progressListener != null)
				{
				}
				
				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
			
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Writing values " + recordNumber + "rec ("
				+ percent + "%, " + totalPercent + "%)/" + maxValueID + "fv/"
				+ elapsedTime + "e/" + remainingTime + "r\r", Debug.HIGH);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setValuePb2Value(percent);
			}
			
		} // end of display update every 20th
	}


	protected void updateTermReadProgress(long recordNumber, long records, long maxTermID) {

		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
			
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
				
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {
				
					// Calculate the total seconds that indexing will take
					totalSeconds = (seconds * 100) / (percent > 0 ? percent : 1);
					
					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}
				
				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);
				
				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);
				
				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
			
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Reading/indexing terms " + recordNumber + "val ("
				+ percent + "%)/" + maxTermID + "t/" + elapsedTime + "e/"
				+ remainingTime + "r\r", Debug.HIGH);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setTermPb1Value(percent + 1);
			}
			
		} // end of display update every 20th
	}


	protected void updateTermWriteProgress(long recordNumber, long records, long maxTermID) {
	
		// Only perform this every twentieth time
		if(recordNumber % 20 == 0) {
		
			// Calculate the amount of time spent indexing so far
			long timeSpent = System.currentTimeMillis() - startTime;
			
			// Convert that into seconds
			int seconds = (int)(timeSpent / 1000);
			
			// Calculate the main percentage for this individual set
			int percent =
				(int)((recordNumber * 100) / (records > 0 ? records : 1));
			
			// If it has been more than a couple seconds since the system last
			// reported its progress
			if(timeSpent > (lastTime + 2000)) {
			
				double totalSeconds = 0.0;
				int remainingSeconds = 0;
				if(seconds > 5) {

					// Calculate the total seconds that indexing will take
					totalSeconds = (seconds * 100) / (percent > 0 ? percent : 1);

					// Calculate the remaining seconds from the total time and the seconds
					// spent so far
					remainingSeconds = (int)totalSeconds - seconds;
				}

				// Set the elapsed time String
				elapsedTime = elapsedTime(timeSpent);

				// Set the remaining time string
				remainingTime = formatTimeString(remainingSeconds);

				// Set the last time progress was reported to be the current time
				lastTime = timeSpent;
			}
		
			// Write out the current status of this indexing process
			Debug.debugOutStay("  Writing terms " + recordNumber + "rec ("
				+ percent + "%)/" + maxTermID + "t/"
				+ elapsedTime + "e/" + remainingTime + "r\r", Debug.HIGH);
				
			// If there is a place to show this progress...
			if(progressListener != null)
			{
				// Then set the progress bar to show this much progress
				progressListener.setTermPb2Value(percent + 1);
			}
			
		} // end of display update every 20th
	}


	//
	// Methods
	//

//
// Incremental Indexing
//

    protected void doIncrementalIndexing(Integer uniqueCollectionID)
    {
        debugOut("");
        debugOut("Incremental indexing.");
        debugOut("");

        // The first bar has 2 + fields steps: one after reading the ID counters, one after the
        // table copies, and one per field. Skipped fields and fields without a group still advance
        // it, because the step is taken before the skip.
        int pb1Value = 1;
        if (progressListener != null)
        {
            progressListener.setIncrementalIndexingText("Started");
            progressListener.setIncrementalPb1Maximum(2+selectedFields.length);
        }

        if (indexCancelled == false)
        {
            // The ID counters are refreshed from the existing index before any value is added.
            maxValueID = getMaxValueID(false);
            debugOut("Max value ID: " +maxValueID);
            maxTermID = getMaxTermID(false);
            debugOut("Max term ID:  " +maxTermID);
            debugOut("");

            if (progressListener != null)
            {
                progressListener.setIncrementalPb1Value(pb1Value++);
            }

            if (indexCancelled == false)
            {
                // Copy destination tables into temporary incremental tables.
                debugOut("Copy destination tables into temporary tables.");
                debugOut("");
                // These copies must finish before the field loop, because the preferred-value
                // checks read ITVALUES and ITVALUETOOBJECT. DTTERMS is copied whole, while the
                // other three tables are restricted to this collection, and the two map tables are
                // de-duplicated with DISTINCT.
                DatabaseConnector copier = getDatabaseConnector();
                // Copy relevant records from DTTERMOBJECTMAP into ITTERMOBJECTMAP.
                copier.setQuery("INSERT INTO ITTERMOBJECTMAP SELECT Distinct * FROM DTTERMOBJECTMAP WHERE UniqueCollectionID = " +uniqueCollectionID);
                debugOut("  DTTERMOBJECTMAP -> ITTERMOBJECTMAP.");
                copier.runUpdateQuery();
                copier.close();
                // Copy relevant records from DTVALUETOOBJECT into ITVALUETOOBJECT.
                copier.setQuery("INSERT INTO ITVALUETOOBJECT SELECT Distinct * FROM DTVALUETOOBJECT WHERE UniqueCollectionID = " +uniqueCollectionID);
                debugOut("  DTVALUETOOBJECT -> ITVALUETOOBJECT.");
                copier.runUpdateQuery();
                copier.close();
                // Copy all records from DTTERMS into ITTERMS.
                copier.setQuery("INSERT INTO ITTERMS SELECT * FROM DTTERMS");
                debugOut("  DTTERMS -> ITTERMS.");
                copier.runUpdateQuery();
                copier.close();
                // Copy relevant records from DTVALUES into ITVALUES.
                copier.setQuery("INSERT INTO ITVALUES SELECT * FROM DTVALUES WHERE UniqueCollectionID = " +uniqueCollectionID);
                debugOut("  DTVALUES -> ITVALUES.");
                copier.runUpdateQuery();
                copier.close();

                if (progressListener != null)
                {
                    progressListener.setIncrementalPb1Value(pb1Value++);
                }

                boolean updateFound;
                TrinityIndexerField currentField;
                TrinityValueToIndex vti;
                boolean preferred;

                // List of all values (ValueToIndex objects (TVTIs)) to index.
                Vector incrementalVTIs;

                for (int field = 0; field < selectedFields.length && indexCancelled == false; field++)
                {
                    if (progressListener != null)
                    {
                        progressListener.setIncrementalPb1Value(pb1Value++);
                    }

                    updateFound = false;
                    // The queue is rebuilt for each field and holds both removed and added values,
                    // in that order, for term indexing.
                    incrementalVTIs = new Vector();
                    long timeInQuery = System.currentTimeMillis();

                    //
                    // Build insertion of source data for this table/field
                    //

                    currentField = selectedFields[field];

                    // Skip fields whose table is not part of incremental indexing.
                    if (!icTables.contains(currentField.table))
                    {
                        continue;
                    }

                    clearDebugOutStay();
                    debugOut("");
                    debugOut("Field: " +currentField.sourceName);

                    TrinityFieldGroup fieldGroup = currentField.fieldGroup;

                    if (fieldGroup != null)
                    {
                        doValueIndex = true;
                        doTermIndex = true;

                        int recordNumber = 0;
                        // For example, with 4 fields the divisor is 5, so field 2 starts at 40%
                        // and each field weighs 20%.
                        int fieldPercent = field * 100 / (selectedFields.length+1 > 0 ? selectedFields.length+1 : 1);
                        int fieldImpact = 100 / (selectedFields.length+1 > 0 ? selectedFields.length+1 : 1);

                        try
                        {
                            DatabaseConnector dbConnector = null;
                            dbConnector = getDatabaseConnector();

                            String tableName = currentField.table.name;
                            String fieldName = currentField.sourceName;
                            String framingClause = "";
                            String framingClauseWhere = "";
                            String framingClauseNoPart = "";
                            String framingClauseWhereNoPart = "";
                            String[] framingClauseResults = null;
                            // The join built with false frames the live tables for the new-data
                            // query. The one built with true frames the IC copies for the old-data
                            // query.
                            framingClauseResults = constructInnerJoin(currentField, false);
                            framingClauseNoPart = framingClauseResults[0];
                            framingClauseWhereNoPart = framingClauseResults[1];
                            framingClauseResults = constructInnerJoin(currentField, true);
                            framingClause = framingClauseResults[0];
                            framingClauseWhere = framingClauseResults[1];

                            // The staging tables are emptied for every field so that rows left
                            // from the previous field never take part in this field's comparison.
                            dbConnector.setQuery("DELETE FROM IDTEMPOLD");
                            dbConnector.runUpdateQuery();
                            dbConnector.close();
                            dbConnector.setQuery("DELETE FROM IDTEMPNEW");
                            dbConnector.runUpdateQuery();
                            dbConnector.close();

                            //
                            // Insert and run new (incremental) data query.
                            //

                            // Build up new-data query.
                            String groupingFieldName = "0";
                            String icGroupingFieldName = "0";

                            // Without a grouping field, the literal 0 is selected so both queries
                            // still yield a comparable Grouping column. The IC-prefixed name is
                            // used only when the grouping table is itself one of the incremental
                            // tables; otherwise both queries read grouping from the same table.
                            if ((currentField.getGroupingFieldName() != null) &&
                                (currentField.getGroupingFieldName().length() > 0) &&
                                (currentField.getGroupingTable() != null))
                            {
                                // Find grouping value for this field, if there is one.
                                groupingFieldName = currentField.getGroupingTable().name + "." + currentField.getGroupingFieldName();
                                icGroupingFieldName = groupingFieldName;

                                // If grouping field's table is part of this query, set up IC version
                                // of name.
                                if (icTables.contains(currentField.getGroupingTable()))
                                {
                                    icGroupingFieldName = "IC" + groupingFieldName;
                                }
                            }

                            // Find preferred value for this field, if there is one.
                            String preferredFieldName = "";
                            if ((currentField.getPreferredFieldName() != null) &&
                                (currentField.getPreferredFieldName().length() > 0))
                            {
                                preferredFieldName = currentField.getPreferredFieldName();
                            }
                            else
                            {
                                preferredFieldName = "1";
                            }

                            String valueFieldName = "";
                            boolean isDate = false;
                            // Type 3 fields are stored in ValueDate and all others in ValueText;
                            // the unused column is selected as NULL. The comparison joins only on
                            // the column chosen here.
                            if (currentField.fieldType == TrinityField.TYPE_DATE)
                            {
                                valueFieldName = "ValueDate";
                                isDate = true;
                            }
                            else
                            {
                                valueFieldName = "ValueText";
                            }

                            // Build new-data query.
                            dbConnector.setQuery("INSERT INTO IDTEMPNEW (ObjectID, ValueText, ValueDate, Grouping, Preferred) " +
                                                 "SELECT " +primaryObjectTable +"." +primaryObjectKey +" AS ObjectID, " +
                                                 (!isDate ? (tableName +"." +fieldName) : "NULL") +" AS ValueText, " +
                                                 (isDate ? (tableName +"." +fieldName) : "NULL") +" AS ValueDate, " +
                                                 groupingFieldName +" AS Grouping, " +
                                                 preferredFieldName +" AS Preferred" +
                                                 " FROM " +framingClauseNoPart +
                                                 " WHERE ((" +tableName +"." +fieldName +" IS NOT NULL)" +
                                                 ((framingClauseWhereNoPart != null) && (framingClauseWhereNoPart.length()>0) ? (" AND " +framingClauseWhereNoPart) : "") +
                                                 ") ORDER BY " +primaryObjectTable +"." +primaryObjectKey);
                            Debug.debugOutStay("  Load IDTEMPNEW table.\r", Debug.HIGH);
                            dbConnector.runUpdateQuery();
                            dbConnector.close();

                            // Build old-data query from the IC table copies.
                            dbConnector.setQuery("INSERT INTO IDTEMPOLD (ObjectID, ValueText, ValueDate, Grouping, Preferred) " +
                                                 "SELECT " +"IC" +primaryObjectTable +"." +primaryObjectKey +" AS ObjectID, " +
                                                 (!isDate ? ("IC" +tableName +"." +fieldName) : "NULL") +" AS ValueText, " +
                                                 (isDate ? ("IC" +tableName +"." +fieldName) : "NULL") +" AS ValueDate, " +
                                                 icGroupingFieldName +" AS Grouping, " +
                                                 preferredFieldName +" AS Preferred" +
                                                 " FROM " +framingClause +
                                                 " WHERE ((" +"IC" +tableName +"." +fieldName +" IS NOT NULL)" +
                                                 ((framingClauseWhere != null) && (framingClauseWhere.length()>0) ? (" AND " +framingClauseWhere) : "") +
                                                 ") ORDER BY " +"IC" +primaryObjectTable +"." +primaryObjectKey);
                            Debug.debugOutStay("  Load IDTEMPOLD table.\r", Debug.HIGH);
                            dbConnector.runUpdateQuery();
                            dbConnector.close();

                            //
                            // Compare old and new data to find changes.
                            // If there are removed or added elements,
                            // insert them as values.
                            //

                            SqlQueryGenerator queryGenerator = getQueryGenerator();

                            // A row counts as removed when no IDTEMPNEW row matches it on all four
                            // of ObjectID, the value column, Grouping and Preferred. A change to
                            // only the grouping or the preferred flag therefore shows up as one
                            // removal here plus one addition in the next query.
                            queryGenerator.addTable("IDTEMPOLD", null, new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"});
                            queryGenerator.addJoin("IDTEMPNEW", "IDTEMPOLD", new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"}, 2);
                            queryGenerator.appendToWhere("IDTEMPNEW.ObjectID IS NULL");
                            dbConnector.setQuery(queryGenerator.getQuery());

                            Debug.debugOutStay("  Query removed values.\r", Debug.HIGH);
                            dbConnector.runQuery();

                            if (dbConnector.more())
                            {
                                clearDebugOutStay();
                                debugOut("  Found removed values.");
                                long removeStartTime = System.currentTimeMillis();

                                long objectIdToRemove = -1;
                                String valueToRemove = "";

                                // Get the number of records for getting incremental values.
                                int numValues = getRecordCount(getDatabaseConnector(), dbConnector.getQuery());
                                int currentValue = 0;

                                while ((indexCancelled == false) &&
                                       (dbConnector.more()))
                                {
                                    currentValue++;
                                    timeInQuery = System.currentTimeMillis();
                                    updateFound = true;

                                    // Values are trimmed after reading, while the old/new join
                                    // compared the untrimmed column values.
                                    valueToRemove = getStringField(dbConnector, valueFieldName).trim();
                                    objectIdToRemove = getLongField(dbConnector, "ObjectID");
                                    String grouping = getStringField(dbConnector, "Grouping");

                                    // Update progress indicator
                                    if (System.currentTimeMillis() - incrementalLastTime > 200)
                                    {
                                        incrementalLastTime = System.currentTimeMillis();
                                        updateProgressIncrementalValue(currentValue, numValues, valueToRemove, removeStartTime);
                                    }

                                    // Remove original mapping from string-to-ID.
                                    vti = new TrinityValueToIndex(valueToRemove, true, true);
                                    vti.addObjectID(objectIdToRemove, true, grouping);
                                    incrementalVTIs.addElement(vti);

                                    removeValueMapping(valueToRemove, objectIdToRemove, currentField, grouping, true);

                                    // Remove normalized-diacritical mapping from string-to-ID.
                                    if ((dcMappings != null) && (currentField.fieldType == TrinityField.TYPE_STRING))
                                    {
                                        String normalizedVersion = dcMappings.normalize(valueToRemove);
                                        if (!valueToRemove.equals(normalizedVersion))
                                        {
                                            vti = new TrinityValueToIndex(normalizedVersion, true, false);
                                            vti.addObjectID(objectIdToRemove, true, grouping);
                                            incrementalVTIs.addElement(vti);

                                            removeValueMapping(normalizedVersion, objectIdToRemove, currentField, grouping, false);
                                        }
                                    }

                                    dbConnector.next();
                                }
                            }

                            // Closes the removed-values result set before the connector is reused
                            // for the added-values query.
                            dbConnector.close();

                            clearDebugOutStay();

                            // If the run is cancelled during removals, additions for this field
                            // are skipped. Removals already applied are not reverted here.
                            if (indexCancelled == false)
                            {
                                //
                                // Query values added since the last index.
                                //

                                queryGenerator = getQueryGenerator();

                                queryGenerator.addTable("IDTEMPNEW", null, new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"});
                                queryGenerator.addJoin("IDTEMPNEW", "IDTEMPOLD", new String[] {"ObjectID",valueFieldName,"Grouping","Preferred"}, 1);
                                queryGenerator.appendToWhere("IDTEMPOLD.ObjectID IS NULL");
                                dbConnector.setQuery(queryGenerator.getQuery());

                                Debug.debugOutStay("  Query added values.\r", Debug.HIGH);
                                dbConnector.runQuery();

                                if (dbConnector.more())
                                {
                                    clearDebugOutStay();
                                    debugOut("  Found added values.");
                                    long addStartTime = System.currentTimeMillis();

                                    long objectIdToAdd = -1;
                                    String valueToAdd = "";

                                    // Get the number of records for getting incremental values.
                                    int numValues = getRecordCount(getDatabaseConnector(), dbConnector.getQuery());
                                    int currentValue = 0;

                                    while ((indexCancelled == false) &&
                                           (dbConnector.more()))
                                    {
                                        currentValue++;
                                        timeInQuery = System.currentTimeMillis();
                                        updateFound = true;

                                        valueToAdd = getStringField(dbConnector, valueFieldName).trim();
                                        objectIdToAdd = dbConnector.getLongField("ObjectID");
                                        String grouping = getStringField(dbConnector, "Grouping");

                                        // Update progress indicator
                                        if (System.currentTimeMillis() - incrementalLastTime > 200)
                                        {
                                            incrementalLastTime = System.currentTimeMillis();
                                            updateProgressIncrementalValue(currentValue, numValues, valueToAdd, addStartTime);
                                        }

                                        //
                                        // Check for other preferred values
                                        //

                                        preferred = true;
                                        int currentlyPreferred = 0;
                                        int toBePreferred = 0;

                                        // Counts the preferred values already held for this object
                                        // and field in the IT copies. Those copies are filled at
                                        // the start of the run, so this step depends on that copy
                                        // having run first.
                                        DatabaseConnector preferredConnector = getDatabaseConnector();
                                        preferredConnector.setQuery("SELECT COUNT(*) AS PrefCount" +
                                                                " FROM ITVALUES, ITVALUETOOBJECT" +
                                                                " WHERE ITVALUES.ValueID = ITVALUETOOBJECT.ValueID" +
                                                                " AND ITVALUES.FieldID = " +currentField.fieldID +
                                                                " AND " +"ITVALUETOOBJECT" +".ObjectID = " +objectIdToAdd +
                                                                " AND " +"ITVALUETOOBJECT" +".Preferred = 1");
                                        preferredConnector.runQuery();
                                        if (preferredConnector.more())
                                        {
                                            try
                                            {
                                                currentlyPreferred = preferredConnector.getIntegerField("PrefCount");
                                            }
                                            catch (Exception exc)
                                            {
                                                debugOut("Exception counting preferred values:"
                                                                    +"\n" +
                                                                    InsightUtilities.getStackTrace(exc));
                                            }
                                        }
                                        preferredConnector.close();

                                        if ((currentField.getPreferredFieldName() != null) &&
                                            (currentField.getPreferredFieldName().length() > 0))
                                        {
                                            preferred = (getIntegerField(dbConnector, "Preferred") == 1 ? true: false);

                                            // Counts source rows for this object that the
                                            // preferred column marks with 1, within the same
                                            // framing used for the new-data query.
                                            preferredConnector.setQuery("SELECT COUNT(*) AS PrefCount" +
                                                                    " FROM " +framingClauseNoPart +
                                                                    " WHERE " +primaryObjectTable +"." +primaryObjectKey +" = " +objectIdToAdd +
                                                                    " AND " +currentField.getPreferredFieldName() +" = 1" +
                                                                    ((framingClauseWhereNoPart != null) && (framingClauseWhereNoPart.length()>0) ? (" AND " +framingClauseWhereNoPart) : ""));
                                            preferredConnector.runQuery();
                                            if (preferredConnector.more())
                                            {
                                                try
                                                {
                                                    toBePreferred = preferredConnector.getIntegerField("PrefCount");
                                                }
                                                catch (Exception exc)
                                                {
                                                    debugOut("Exception counting new preferred values:"
                                                                        +"\n" +
                                                                        InsightUtilities.getStackTrace(exc));
                                                }
                                            }
                                            preferredConnector.close();
                                        }

                                        // If no value is preferred yet, make this one preferred.
                                        if ((currentlyPreferred == 0) && (toBePreferred == 0))
                                        {
                                            preferred = true;
                                        }
                                        else if ((currentlyPreferred > 0) && preferred == true)
                                        {
                                            clearDebugOutStay();
                                            debugOut("Warning: Object " +objectIdToAdd
                                                    +" has more than one preferred value for this field."
                                                    +"\n     Marking value \"" +valueToAdd
                                                    +"\" as not preferred." );

                                            preferred = false;
                                        }

                                        // Add original mapping from string-to-ID.
                                        vti = new TrinityValueToIndex(valueToAdd, false, true);
                                        vti.addObjectID(objectIdToAdd, preferred, grouping);
                                        incrementalVTIs.addElement(vti);

                                        addValueMapping(uniqueCollectionID, valueToAdd, objectIdToAdd, currentField, grouping, preferred, true);

                                        // Add normalized-diacritical mapping from string-to-ID.
                                        if ((dcMappings != null) && (currentField.fieldType == TrinityField.TYPE_STRING))
                                        {
                                            String normalizedVersion = dcMappings.normalize(valueToAdd);
                                            if (!valueToAdd.equals(normalizedVersion))
                                            {
                                                vti = new TrinityValueToIndex(normalizedVersion, false, false);
                                                vti.addObjectID(objectIdToAdd, preferred, grouping);
                                                incrementalVTIs.addElement(vti);

                                                // The normalized mapping is always stored as not
                                                // preferred, even when the original value is
                                                // preferred. The queued entry still carries the
                                                // original's flag for term indexing.
                                                addValueMapping(uniqueCollectionID, normalizedVersion, objectIdToAdd, currentField, grouping, false, false);
                                            }
                                        }

                                        dbConnector.next();
                                    }
                                }
                            }

                            dbConnector.close();

                            clearDebugOutStay();

                        }
                        catch (Exception exc)
                        {
                            // Failures in the value comparison are reported through exitError
                            // together with the stack trace.
                            exitError( "Exception while incrementally indexing fields:" +"\n"
                                    + InsightUtilities.convertStackTraceToString(exc));
                        }

                        //
                        // Index terms of the incremental values
                        //

                        if (currentField.isKeywordSearchable() && incrementalVTIs.size() > 0)
                        {
                            clearDebugOutStay();
                            debugOut("  Indexing terms." );

                            for (int i=0; i<incrementalVTIs.size() && indexCancelled == false; i++)
                            {
                                // Counts queued values, not objects, and is passed along with the
                                // list size for term progress.
                                recordNumber++;

                                try
                                {
                                    vti = (TrinityValueToIndex) incrementalVTIs.elementAt(i);
                                    if (vti != null)
                                    {
                                        String value = vti.getValue();
                                        if ((value != null) && (value.length() > 0))
                                        {
                                            // Values are lowercased before term parsing, so terms
                                            // are indexed without case.
                                            value = value.toLowerCase();
                                            Iterator objectIDs = vti.getObjectIDs();
                                            while (objectIDs.hasNext() && indexCancelled == false)
                                            {
                                                TrinityValueObjectToMap mappedObject = (TrinityValueObjectToMap) objectIDs.next();
                                                parseKeywords(uniqueCollectionID, mappedObject.getObjectID(), value, currentField, mappedObject.getGrouping(), vti.removal, recordNumber, incrementalVTIs.size());
                                            }
                                        }
                                    }
                                }
                                catch ( Exception exc )
                                {
                                    exitError( "Exception while incrementally indexing values:"+"\n"
                                          + InsightUtilities.convertStackTraceToString( exc ) );
                                }
                            }
                        }

                        if (updateFound == false)
                        {
                            clearDebugOutStay();
                            debugOut("  No changes found.");
                        }
                    }
                    else
                    {
                        // Fields without a field group are reported and skipped; nothing is
                        // indexed for them.
                        debugOut("Error: field " +currentField.sourceName+ " has no field-group.");
                    }
                }
            }
        }

        if (progressListener != null)
        {
            progressListener.setIncrementalIndexingText("Completed");
        }

        return;
    }


    /**
     * Shows progress for one removal or addition pass, measured from that pass's own start time.
     * Values longer than 28 characters are cut and get "..." appended.
     */
    protected void updateProgressIncrementalValue(int valueNumber, int values, String value, long incrementalStartTime)
    {
        String outputValue = value;
        if (outputValue.length() > 28)
        {
            outputValue = outputValue.substring(0, 28);
            outputValue = outputValue.concat("...");
        }

        // Calculate percentage complete
        int percent = valueNumber * 100 / (values>0 ? values : 1);

        // Calculate estimated time to completion (ETATC)
        long timeSpent = System.currentTimeMillis() - incrementalStartTime;
        int seconds = (int)(timeSpent/1000);
        double totalSeconds = 0;
        int remainingSeconds = 0;
        if (seconds > 1)
        {
            // For example, 30 s spent at 25% gives 120 s total and 90 s remaining. Under 2 s, no
            // estimate is made and 0 is shown.
            totalSeconds = (double)seconds / percent * 100;
            remainingSeconds = (int)totalSeconds - seconds;
        }
        else
        {
            totalSeconds = 0;
            remainingSeconds = 0;
        }

        String incrementalElapsedTime = elapsedTime(timeSpent);
        String incrementalRemainingTime = TrinityIndexer.formatTimeString( remainingSeconds );

	    clearDebugOutStay();
        Debug.debugOutStay("  Progress: "+percent+"%   "+incrementalElapsedTime+"e/"+incrementalRemainingTime+"r, value: "+outputValue+"\r", Debug.HIGH);

        return;
    }


    /**
     * Unlike the value progress, elapsed time here is measured from the indexer-wide startTime,
     * and the result is stored in lastTime.
     */
    protected void updateProgressIncrementalTerm(long recordNumber, long records, String term)
    {
        String outputTerm = term;

        if (outputTerm.length() > 28)
        {
            outputTerm = outputTerm.substring(0, 28);
            outputTerm = outputTerm.concat("...");
        }

        long timeSpent = ( System.currentTimeMillis() - startTime );
        int seconds = (int) (timeSpent/1000);
		// Calculate progress as a percent
		int percent = (int) (recordNumber * 100 / (records > 0 ? records : 1));
        double totalSeconds = 0;
        int remainingSeconds = 0;

        if( seconds > 1 )
    	{
			totalSeconds = (double)seconds / percent * 100 ;
		    remainingSeconds = (int)totalSeconds - seconds;
    	}else{
		    totalSeconds = 0;
		    remainingSeconds = 0;
    	}

        String elapsedTime = elapsedTime( timeSpent );
    	String remainingTime = TrinityIndexer.formatTimeString( remainingSeconds );

        lastTime = timeSpent;

	    clearDebugOutStay();
        Debug.debugOutStay( "  Progress: " + percent + "%   "+elapsedTime +"e/" +remainingTime +"r, term: " +outputTerm +"\r", Debug.HIGH);

        return;
    }


    /**
     * Forwards with both trailing arguments set to 0.
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID, String fullString, TrinityField field, String grouping, boolean removal, long recordNumber, long recordCount)
    {
        parseKeywords(uniqueCollectionID, objectID, fullString, field, grouping, removal, recordNumber, recordCount, 0, 0);
    }



    /**
     * This method is a central location for handling the tokenizing and storing
     * of string values, for inclusion in a string field.
     *
     * @param uniqueCollectionID  The unique ID of the collction we are adding
     *      the mappings to.
     * @param objectID  The object ID of the record we are parsing
     * @param fullString  The string value of the record we are parsing
     * @param field  The Trinity field we are associated to
     * @param grouping  The grouping we are dealing with
     * @param removal  If we are removeing the string
     * @param recordNumber  The number of the object we are currently parsing
     * @param recordCount  The total number of objects we are parsing
     * @param fieldPercent  The percentage this field represents of the total work
     * @param fieldImpact  The progress progress this field has performed
     */
    protected void parseKeywords(Integer uniqueCollectionID, long objectID,
        String fullString, TrinityField field, String grouping, boolean removal,
        long recordNumber, long recordCount, int fieldPercent, int fieldImpact)
    {
        Vector terms = parseTerms(fullString, stopList);
        for (int i = 0; i < terms.size(); i++)
        {
            String word = (String)terms.elementAt(i);

            // In a full index, progress is reported both before and after each word's mapping is
            // written.
            if (doFullIndex)
                updateProgress(recordNumber, recordCount, fieldPercent,
                    fieldImpact, 1, maxValueID, maxTermID);

            if (doFullIndex)
            {
                // The term ID counter is wrapped so that addTermMapping can advance it. It is
                // copied back after each call so that the next word continues from the new
                // maximum. Without the copy-back, later words would reuse IDs that are already
                // assigned.
                MutableLong maxTermIDWrapped = new MutableLong(maxTermID);
                // A full index always adds mappings, and the removal flag is ignored. Only the
                // incremental branch below honours it.
                addTermMapping(uniqueCollectionID, word, objectID,
                    field.getFieldID(), grouping, false, true, maxTermIDWrapped,
                    getDatabaseConnector());
                maxTermID = maxTermIDWrapped.getValue();

                updateProgress(recordNumber, recordCount, fieldPercent,
                    fieldImpact, 1, maxValueID, maxTermID);
            }
            else
            {
                MutableLong maxTermIDWrapped = new MutableLong(maxTermID);
                addTermMapping(uniqueCollectionID, word, objectID,
                    field.getFieldID(), grouping, removal, true,
                    maxTermIDWrapped, getDatabaseConnector());
                maxTermID = maxTermIDWrapped.getValue();

                // Incremental progress is throttled to at most one update every 200 ms. Because
                // incrementalLastTime starts at 400, the first term reached in a run passes this
                // check.
                if ((System.currentTimeMillis() - incrementalLastTime) > 200)
                {
                    incrementalLastTime = System.currentTimeMillis();

                    updateProgressIncrementalTerm(recordNumber, recordCount,
                        word);
                }
            }
        }
    }


    /**
     * This method runs indexing for all listed hierarchies.
     *
     * @param uniqueCollectionID  The unique ID of the collction we are adding
     *      the mappings to.
     * @param readFromTemp  If we should read from the temp tables
     */
    protected void doHierarchyIndexing(Integer uniqueCollectionID,
        boolean readFromTemp)
    {
        debugOut("");
        debugOut("Hierarchy generation.");
        debugOut("");

        gatherHierarchyData();
        gatherThesaurusRelationTypes();

        if (progressListener != null)
        {
            progressListener.setBorderTitle("Hierarchy Indexing");
            progressListener.setHierarchyStatusText("Started");
            progressListener.setHierarchyPb1Maximum(hierarchies != null ?
                hierarchies.length : 0);
            progressListener.setHierarchyPb1Value(0);
            progressListener.setHierarchyPb2Maximum(hierarchies != null ?
                hierarchies.length : 0);
            progressListener.setHierarchyPb2Value(0);
            progressListener.setHierarchyPb3Maximum(hierarchies != null ?
                hierarchies.length : 0);
            progressListener.setHierarchyPb3Value(0);
        }

        // With no hierarchies, both loops below do nothing. The status is still set to Completed.
        if (hierarchies == null || hierarchies.length == 0)
        {
            debugOut("");
            debugOut("No hierarchies to generate.");
            debugOut("");
        }

        // Both passes stop at the next hierarchy once indexing is cancelled. A hierarchy already
        // in progress checks the flag inside its own loops.
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            TrinityHierarchy currentHierarchy = hierarchies[i];

            processHierarchy(currentHierarchy);
            // The in-memory nodes are released as soon as they are written. This is possible
            // because createHierarchyMappings reads the nodes back from ITHIERARCHYNODES rather
            // than from the hierarchy object.
            currentHierarchy.clearHierarchyNodes();

            if (progressListener != null)
                progressListener.setHierarchyPb2Value(i+1);
        }

        if (progressListener != null)
        {
            progressListener.setHierarchyPb3Maximum(hierarchies != null ?
                hierarchies.length : 0);
            // The third bar starts at 1 before the mapping pass begins, and each completed
            // hierarchy then sets it to its own count.
            progressListener.setHierarchyPb3Value(1);
        }

        // This second pass must run only after the first loop has finished. The mapping query
        // joins against the ITHIERARCHYNODES rows that processHierarchy inserted, so reordering
        // the passes or merging them into one loop would map against nodes that do not exist yet.
        for (int i = 0; !indexCancelled && hierarchies != null && i < hierarchies.length; i++)
        {
            TrinityHierarchy currentHierarchy = hierarchies[i];

            createHierarchyMappings(uniqueCollectionID, currentHierarchy,
                readFromTemp);

            if (progressListener != null)
                progressListener.setHierarchyPb3Value(i+1);
        }

        if (progressListener != null && !indexCancelled)
            progressListener.setHierarchyStatusText("Completed");

        if (progressListener != null)
        {
            String hierarchyStatusText = progressListener.getHierarchyStatusText();

            if (!hierarchyStatusText.equals("Completed"))
                progressListener.setHierarchyStatusText("Cancelled");
        }
    }


    /**
     * This method reads the terms and term relationships of one hierarchy and
     * writes its nodes and node relations.
     *
     * @param hierarchy  The hierarchy to be processed
     */
    protected void processHierarchy(TrinityHierarchy hierarchy)
    {
        clearDebugOutStay();
        if (hierarchy != null)
        {
            debugOut("");
            debugOut("  Processing hierarchy: " +
                hierarchy.getHierarchyName());
            debugOut("");

            // Either missing table ends processing before a connector is obtained, so nothing is
            // written for this hierarchy.
            if (hierarchy.getTermsTable() == null)
            {
                debugOut("Terms table is not defined -> terms table ID: " +
                    hierarchy.getTermsTableID());
                return;
            }

            if (hierarchy.getRelationsTable() == null)
            {
                debugOut("Term relationships table is not defined -> term " +
                    "relations table ID: " + hierarchy.getRelationsTableID());
                return;
            }

            DatabaseConnector connector = getDatabaseConnector();
            try
            {
                // Terms are read only when the hierarchy has no nodes yet. Nodes that are already
                // loaded are reused, and the terms query is not repeated.
                if (hierarchy.getHierarchyNodes() == null || hierarchy.getHierarchyNodes().size() == 0)
                {
                    clearDebugOutStay();
                    debugOut("  Fetching lexicon.");
                    String query;
                    SqlQueryGenerator query2 = getQueryGenerator();

                    query2.addTable(hierarchy.getTermsTable().getTableName(), new String[] {
                        hierarchy.getTermIDColumnName(), hierarchy.getTermColumnName()
                    });
                    if (hierarchy.getHierarchyIDColumnName() != null && hierarchy.getHierarchyIDColumnName().length() > 0)
                        query2.appendToWhere(hierarchy.getHierarchyIDColumnName() + " = " +
                            hierarchy.getHierarchyID());
                    query = query2.getQuery();

                    int recordNumber,
 recordCount;

                    recordNumber = 0;
                    recordCount = getRecordCount(connector, query);
                    connector.setQuery(query);
                    debugOut("Get hierarchy terms query:\n" + connector.getQuery());
                    connector.runQuerySafe();

                    while (!indexCancelled && connector.more())
                    {
                        TrinityHierarchyNode node = new TrinityHierarchyNode();

                        node.hierarchyID = hierarchy.getHierarchyID();
                        node.termID = connector.getIntegerField(hierarchy.getTermIDColumnName());
                        node.term = connector.getStringField(hierarchy.getTermColumnName());
                        // A null term becomes an empty string, and any other term is trimmed. This
                        // keeps the ValueText join in createHierarchyMappings consistent.
                        if (node.term == null)
                            node.term = "";
                        else
                            node.term = node.term.trim();
                        hierarchy.addHierarchyNode(node);
                        recordNumber++;
                        updateProgress(System.currentTimeMillis() - startTime,
                            recordNumber, recordCount,
                            "  Reading hierarchy term (" + recordNumber +
                            " / " + recordCount + ") ", "");
                        connector.next();
                    }

                    connector.close();
                }
                clearDebugOutStay();
                // Relationships are read only when there are nodes to attach them to. A hierarchy
                // with no terms skips straight to assembly with an empty list.
                if (hierarchy.getHierarchyNodes() != null && hierarchy.getHierarchyNodes().size() > 0)
                {
                    clearDebugOutStay();
                    debugOut("  Fetching lexicon relationships.");

                    String query;
                    SqlQueryGenerator query2 = getQueryGenerator();

                    query2.addTable(hierarchy.getRelationsTable().getTableName(), new String[] {
                        hierarchy.getRelTermID1ColumnName(), hierarchy.getRelTermID2ColumnName()
                    });
                    if (hierarchy.isAnsiCompliant())
                    {
                        SqlTable table = query2.getTableByTableName(hierarchy.getRelationsTable().getTableName());
                        if (table != null)
                            table.addColumnSelection(hierarchy.getRelationTypeColumnName());
                    }

                    if (hierarchy.getHierarchyIDColumnName() != null && hierarchy.getHierarchyIDColumnName().length() > 0)
                        query2.appendToWhere(hierarchy.getHierarchyIDColumnName() + " = " +
                            hierarchy.getHierarchyID());
                    query = query2.getQuery();

                    int recordNumber,
 recordCount;

                    recordNumber = 0;
                    recordCount = getRecordCount(connector, query);
                    connector.setQuery(query);
                    debugOut("Get term relationships query:\n" + connector.getQuery());
                    connector.runQuerySafe();

                    // Without ANSI compliance, the relations table has no type column, so every
                    // row gets this one fixed type. In ANSI mode, the type is looked up per row
                    // from the type column.
                    ThesaurusRelationType relationType = getThesaurusRelationType(4);
                    ThesaurusRelationType inverseRelationType = null;

                    while (!indexCancelled && connector.more())
                    {
                        if (hierarchy.isAnsiCompliant())
                            relationType = getThesaurusRelationType(connector.getStringField(hierarchy.getRelationTypeColumnName()));

                        if (relationType != null)
                            inverseRelationType = getThesaurusRelationType(
                                ThesaurusRelationType.getInverseTypeCode(relationType.getTypeCode()));

                        hierarchy.addNodeRelationship(
                            connector.getIntegerField(hierarchy.getRelTermID1ColumnName()),
                            connector.getIntegerField(hierarchy.getRelTermID2ColumnName()),
                            relationType, inverseRelationType);
                        recordNumber++;
                        updateProgress(System.currentTimeMillis() - startTime,
                            recordNumber, recordCount, "  Reading term " +
                            "relationship (" + recordNumber + " / " + recordCount +
                            ") ", "");
                        connector.next();
                    }

                    connector.close();
                }

                List hierarchyNodes = hierarchy.getHierarchyNodes();
                if (hierarchyNodes != null)
                {
                    clearDebugOutStay();
                    debugOut("  Assembling parent/child relationships.");

                    // The list is sorted in place, so the order of the hierarchy's own node list
                    // changes as well.
                    Collections.sort(hierarchyNodes);

                    // The next free hierarchy index is carried from one root to the next, so the
                    // index ranges of separate trees follow on without overlapping. Roots receive
                    // their ranges in the order set by the sort above, so changing the sort order
                    // renumbers every node.
                    int lastHIndex = 0;

                    for (int i = 0; !indexCancelled && i < hierarchyNodes.size();
                        i++)
                    {
                        TrinityHierarchyNode node = (TrinityHierarchyNode)hierarchyNodes.get(i);

                        // Only root nodes start an index assignment. Children are presumably
                        // numbered through their root's call, since non-root nodes are otherwise
                        // skipped here.
                        if (node.getParent() == null)
                            lastHIndex = node.setHierarchyNodesIndices(
                                lastHIndex, 0);
                    }

                    debugOut("  Writing hierarchy nodes.");
                    SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

                    for (int i = 0; !indexCancelled && hierarchyNodes != null &&
                        i < hierarchyNodes.size(); i++)
                    {
                        TrinityHierarchyNode node = (TrinityHierarchyNode)hierarchyNodes.get(i);

                        updateProgress(System.currentTimeMillis() - startTime,
                            i+1, hierarchyNodes.size(), "  Inserting node (" +
                            (i+1) + " / " + hierarchyNodes.size() + ")", "");

                        StringBuffer fieldList = new StringBuffer();
                        StringBuffer valueList = new StringBuffer();
                        sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.hierarchyID);
                        sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIndex",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.hierarchyIndex);
                        sqlGenUtil.appendFieldAndValue(fieldList, "ValueID",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.termID);
                        sqlGenUtil.appendFieldAndValue(fieldList, "ValueText",
                            SqlQueryGenerator.VALUE_TYPE_STRING, valueList, node.term);
                        sqlGenUtil.appendFieldAndValue(fieldList, "Parent",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.parentIndex);
                        sqlGenUtil.appendFieldAndValue(fieldList, "StartOfChildren",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.start);
                        sqlGenUtil.appendFieldAndValue(fieldList, "EndOfChildren",
                            SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.end);

                        // One ITHIERARCHYNODES row is written per node, carrying its index, parent
                        // index and the start and end of its children's range.
                        connector.setQuery("INSERT INTO ITHIERARCHYNODES" +
                            " (" + fieldList.toString() + ")" +
                            " VALUES (" + valueList.toString() + ")");
                        connector.runUpdateQuerySafe();
                        connector.close();

                        Iterator relationTypeItr = node.getRelationTypes();
                        int count = 0;
                        // One ITHIERARCHYNODERELATIONS row is written for each relative under each
                        // relation type the node holds.
                        while (relationTypeItr.hasNext())
                        {
                            ThesaurusRelationType relationType = (ThesaurusRelationType)relationTypeItr.next();
                            List relatives = node.getRelatives(relationType);
                            for (int k = 0; relatives != null && k < relatives.size(); k++)
                            {
                                TrinityHierarchyNode nodeRelative = (TrinityHierarchyNode)relatives.get(k);
                                count++;

                                fieldList = new StringBuffer();
                                valueList = new StringBuffer();

                                sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID",
                                    SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.hierarchyID);
                                sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIndex",
                                    SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, node.hierarchyIndex);
                                sqlGenUtil.appendFieldAndValue(fieldList, "RelHierarchyIndex",
                                    SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, nodeRelative.hierarchyIndex);
                                sqlGenUtil.appendFieldAndValue(fieldList, "RelationTypeID",
                                    SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, relationType.getRelationTypeID());

                                connector.setQuery("INSERT INTO ITHIERARCHYNODERELATIONS" +
                                    " (" + fieldList.toString() + ")" +
                                    " VALUES (" + valueList.toString() + ")");
                                connector.runUpdateQuerySafe();
                                connector.close();
                            }
                        }

                    }

                }
            }
            catch (Exception exc)
            {
                exitError("Exception in processHierarchy():\n" + InsightUtilities.getStackTrace(exc));

            }
            catch (Error err)
            {
                exitError("Error in processHierarchy():\n" + InsightUtilities.getStackTrace(err));
            }

            clearDebugOutStay();
            // The connector is closed on both the normal and the failure path.
            connector.close();
        }
    }


    /**
     * This method maps the nodes of a hierarchy to the objects whose values in
     * the fields associated with the hierarchy match the node terms.
     *
     * @param uniqueCollectionID  The unique ID of the collction we are adding
     *    the mappings to.
     * @param hierarchy  The hierarchy
     * @param readFromTemp  If we should be reading from the temp tables or the
     *      live tables
     */
    protected void createHierarchyMappings(Integer uniqueCollectionID,
        TrinityHierarchy hierarchy, boolean readFromTemp)
    {
        clearDebugOutStay();
        if (hierarchy != null)
        {
            debugOut("  Map hierarchy " + hierarchy.getHierarchyName() +
                " to objects.");
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                // readFromTemp chooses between the IT value tables filled by the current run and
                // the DT tables, with the same column layout assumed for both.
                String valueTable = readFromTemp ? "ITVALUES" : "DTVALUES";
                String valueToObjectTable = readFromTemp ? "ITVALUETOOBJECT" :
                    "DTVALUETOOBJECT";

                Vector fieldsVec = new Vector();

                debugOut("  Finding associated fields.");
                List hFields = new Vector(0);
                List hFieldIDs = new Vector(0);
                // Only fields whose hierarchy ID equals this hierarchy's ID contribute values to
                // the mapping.
                for (int i = 0; i < fields.length; i++)
                {
                    if (fields[i].getHierarchyID() == hierarchy.getHierarchyID())
                    {
                        hFields.add(fields[i]);
                        hFieldIDs.add(new Integer(fields[i].getFieldID()));
                    }
                }

                // A hierarchy with no associated fields gets no object mappings, but its nodes
                // remain written.
                if (hFieldIDs.size() == 0)
                {
                    debugOut("  No fields associated to hierarchy " +
                        hierarchy.getHierarchyName());
                }
                else
                {
                    String mappingsQuery;
                    SqlQueryGenerator query = getQueryGenerator();

                    query.addTable(valueToObjectTable,
                        null, new String[] {
                            "ObjectID AS ObjectID" });
                    query.addTable("ITHIERARCHYNODES",
                        null, new String[] {
                            "HierarchyID AS HierarchyID",
                            "HierarchyIndex AS HierarchyIndex" });
                    query.addJoin(valueToObjectTable, valueTable,
                        "ValueID", 0);
                    query.addJoin(valueTable, "IRFIELDS", new String []{"FieldID"},
                        0);
                    query.addJoin("IRFIELDS", new String[]{"FieldType"}, "IRTYPES",
                        new String[]{"TypeID"}, 0);
                    // Objects are matched to nodes by exact equality of the value text and the
                    // node term. This is why node terms are trimmed and null terms are stored as
                    // an empty string when they are read.
                    query.addJoin(valueTable, "ITHIERARCHYNODES", "ValueText",
                        0);
                    // The field and hierarchy restrictions keep values from unrelated fields, and
                    // nodes of other hierarchies, from matching a node whose term is the same text.
                    query.appendToWhere(valueTable + ".FieldID IN (" +
                        InsightUtilities.getListString(hFieldIDs) + ")");
                    query.appendToWhere("ITHIERARCHYNODES.HierarchyID = ?");

                    mappingsQuery = query.getQuery();
                    // This is a single INSERT ... SELECT, so all mappings for the hierarchy are
                    // produced inside the database without rows passing through this process. It
                    // writes only the object, hierarchy ID and hierarchy index columns.
                    connector.setQuery("INSERT INTO " +
                        "ITHIERARCHYTOOBJECT (ObjectID, HierarchyID, " +
                        "HierarchyIndex) " + mappingsQuery, new Integer(hierarchy.getHierarchyID()));
                    debugOut("Insert hierarchy-to-object mappings command:" +
                        "\n" + connector.getQuery());
                    connector.runUpdateQuerySafe();
                    connector.close();
                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in createHierarchyMappings():\n" + InsightUtilities.getStackTrace(exc));

            }
            catch (Error err)
            {
                debugOut("Error in createHierarchyMappings():\n" + InsightUtilities.getStackTrace(err));
            }

            // The connector is closed whether or not the insert succeeded.
            connector.close();
        }

        clearDebugOutStay();
    }


    /**
     * This method asks the collection server to rebuild its live caches.
     */
    protected void updateLiveCaches()
    {
        if (progressListener != null)
        {
            progressListener.setBorderTitle("Update Thumbnail Cache Indexing");
            progressListener.setUpdateStatusText("Started");
            progressListener.setUtcPb1Maximum(5);
        }

        // After a cancellation, the status stays at Started, and neither the cache nor the server
        // is touched.
        if (!indexCancelled)
        {
            // The browser fields cache is cleared locally before the server is contacted, so it is
            // cleared even when the server cannot be reached.
            clearBrowserFieldsCache();

            // tell server to update its live caches
            TrinityCollectionInfo tci = new TrinityCollectionInfo(serverAddress, serverPort);
            tci.setUniqueCollectionID(uniqueCollectionID);

            InsightSmartClient isc = new InsightSmartClient(tci);

            if (isc.areConnectionsGood())
            {
                if (!indexCancelled)
                {
                    // if the collection server version is compatible, tell it
                    //    to rebuild its own caches
                    InsightVersion serverVersion = isc.getServerVersion();
                    // Only servers that pass this version comparison are asked to rebuild. Older
                    // servers get a status message and a progress value of 0.
                    if (!indexCancelled && InsightVersion.compareVersions(serverVersion, new InsightVersion(3, 10, 12), 7))
                    {
                        // A false result means the server did not start a new rebuild. The status
                        // text treats this as the server still being busy with an earlier request,
                        // and both outcomes fill the bar to its maximum of 5.
                        boolean serverRebuildStarted = isc.rebuildFsmAndThumbCache(false, null);

                        if (progressListener != null)
                        {
                            if (serverRebuildStarted)
                            {
                                progressListener.setUpdateStatusText("Completed - Server rebuilding live caches.");
                                progressListener.setUtcPb1Value(5);
                            }
                            else
                            {
                                progressListener.setUpdateStatusText("Server busy rebuilding live caches from earlier request.");
                                progressListener.setUtcPb1Value(5);
                            }
                        }
                    }
                    else if (!indexCancelled && progressListener != null)
                    {
                        progressListener.setUpdateStatusText("Server version is " + serverVersion + " and not compatible with update live caches.");
                        progressListener.setUtcPb1Value(0);
                    }
                }
            }
            else if (progressListener != null)
            {
                progressListener.setUpdateStatusText("Could not contact collection server.");
                progressListener.setUtcPb1Value(0);
            }
            // Connections are closed whether or not they were good or the run was cancelled in
            // between.
            isc.closeConnections();
        }
    }


//=======================================================================================
	protected void doFuzzyDateIndexing(Integer uniqueCollectionID) {
		// Fills the Julian start and end columns of every date-flagged value in the collection.
		// The count query only sizes the progress bar.
		if(!indexCancelled) {
			DatabaseConnector testQuery = getDatabaseConnector();
			String[] columnNames = {"ValueDate_Start", "ValueDate_End"};
			// The Julian range is stored in ValueDate_Start and ValueDate_End, so indexing runs
			// only when DTVALUES has both columns.
			boolean columnsExist = SqlQueryGenerator.doesColumnExist(testQuery, columnNames, "DTVALUES");
			debugOut("columnsExist value: " + columnsExist);
			testQuery.close();

			if (columnsExist) {
				DatabaseConnector countQuery = getDatabaseConnector();
				String countTool = "SELECT COUNT( DTVALUES.ValueID ) AS RecordCount FROM DTVALUES, IRTYPES, IRFIELDS"
					+ " WHERE DTVALUES.FieldID = IRFIELDS.FieldID"
					+ " AND IRFIELDS.FieldType = IRTYPES.TypeID"
					+ " AND IRFIELDS.IsDate = 1 AND DTVALUES.UniqueCollectionID = " + uniqueCollectionID;
					
				countQuery.setQuery(countTool);
				countQuery.runQuery();
				int recordCount = 0;

				try {
					// If the count cannot be read, the progress maximum is 0. The rows are still
					// processed.
					recordCount = countQuery.getIntegerFieldByName("RecordCount");
				}
				catch (Exception e) {
					recordCount = 0;
				}

				int monitor = 1;

				countQuery.close();

				if (progressListener != null) {
					progressListener.setBorderTitle("Fuzzy Date Indexing");
					progressListener.setFdPb1Maximum(recordCount);	
					progressListener.setFdIndexingStatusText("Started");
				}
				DatabaseConnector valuesQuery = getDatabaseConnector();
				String valueID = "";
				String valueText = "";
				String valueNumber = "";
				String typeCode = "";

				String queryTool = "SELECT " +
					"DTVALUES.ValueID, " +
					"DTVALUES.ValueText, " +
					"DTVALUES.ValueNumber, " +
					"IRTYPES.TypeCode" +
				" FROM DTVALUES, IRTYPES, IRFIELDS" +
					" WHERE " +
					"DTVALUES.FieldID = IRFIELDS.FieldID" +
					" AND IRFIELDS.FieldType = IRTYPES.TypeID" +
					" AND IRFIELDS.IsDate = 1" +
					" AND DTVALUES.UniqueCollectionID = " + uniqueCollectionID;
					
				debugOut(queryTool);
				valuesQuery.setQuery(queryTool); 
				valuesQuery.runQuery();

				debugOut("valuesQuery.more() is: " + valuesQuery.more());

				if (valuesQuery.more()) {
					// The fuzzy date machine's debug file name is set only while rows are
					// processed and is reset to null after the loop.
					UcbFuzzyDateMachine.setFZDebugFilename("FuzzydateErrors.txt");
					DatabaseConnector updateTool = getDatabaseConnector();
				
					while (valuesQuery.more() && !indexCancelled) {

						if (!indexCancelled) {
							Debug.debugOutStay("Processing fuzzy date #" + (monitor++) 
								+ " of " + recordCount + ".\r", Debug.HIGH);

							try {
								valueID = valuesQuery.getFieldByName("ValueID");
								valueText = valuesQuery.getFieldByName("ValueText");
								valueNumber = valuesQuery.getFieldByName("ValueNumber");
								typeCode = valuesQuery.getFieldByName("TypeCode");
							}
							catch (Exception exc) {
								debugOut("Exception while retrieving values from the values query:\n" +
									InsightUtilities.convertStackTraceToString(exc));
								valueID = "";
								valueText = "";
								valueNumber = "";
								typeCode = "";
							}

							if (valueText == null)
								valueText = "";

							if (valueNumber == null)
								valueNumber = "";

							if (typeCode == null)
								typeCode = "";

							FuzzyDateJulianRange fuzzyDateJulianRange = null;

							// Type code "T" takes the date from the text column and "N" from the
							// number column. Any other code, or an empty value, leaves the row's
							// Julian columns unchanged.
							if (typeCode.equals("T") && !valueText.equals(""))
								fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueText);

							else if (typeCode.equals("N") && !valueNumber.equals(""))
								fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueNumber);

							if (fuzzyDateJulianRange != null) {
								String insertJulianDates = "UPDATE DTVALUES SET " +
									"ValueDate_Start = " + fuzzyDateJulianRange.getStartJulian() + ", " + 
									"ValueDate_End = " + fuzzyDateJulianRange.getEndJulian() + 
									" WHERE ValueID = " + valueID + ";";
								updateTool.setQuery(insertJulianDates);
								updateTool.runUpdateQuery();
							}

							if (progressListener != null)
								progressListener.setFdPb1Value(monitor);

							valuesQuery.next();
						}
					}
					// "Completed" is set only when every row was read. Stopping on indexCancelled
					// leaves rows unread.
					if ((progressListener != null) && !valuesQuery.more())
						progressListener.setFdIndexingStatusText("Completed");

					clearDebugOutStay();
					updateTool.close();
					UcbFuzzyDateMachine.setFZDebugFilename(null);
				}
				else if (progressListener != null)
					progressListener.setFdIndexingStatusText("Completed");

				valuesQuery.close();
			} //end: if(columnsExist)
			else { //one or both of the date columns does not exist
				debugOut("The database is not properly set up in DTValues"
					+ " to run this function.");
				debugOut("Add the ValueDate_Start and ValueDate_End"
					+ " columns to the DTValues table, then rerun the program.");
			}

			// Any status other than "Completed" is reported as "Cancelled", for example after the
			// loop stopped on indexCancelled.
			if(progressListener != null) {
				String compare = progressListener.getFdIndexingStatusText();
				if(!compare.equals("Completed"))
					progressListener.setFdIndexingStatusText("Cancelled");
			}
		}
	}

//end doFuzzyDateIndexing


//=======================================================================================
	protected void doMultipageDocumentsGeneration(Integer uniqueCollectionID) {
		// One connector is passed to every per-document step and is closed after all documents are
		// done.
		if (!indexCancelled) {
			DatabaseConnector connector = getDatabaseConnector();

			debugOut("");
			debugOut("\t\tMULTIPAGE DOCUMENT GENERATION");
			debugOut("");

			try {

				debugOut("Retrieving the multipage documents to generate.");
				Vector documents = getMultipageDocumentsToGenerate(connector);
				debugOut("");
				debugOut(documents.size() + " document(s) to generate.");

				if (progressListener != null) {
					progressListener.setBorderTitle("Multipage Document Indexing");
					progressListener.setMpdPb1Maximum(documents.size());
				}

				// For each document, pages are built in memory, then the stored pages are
				// replaced, then the target group is remapped. indexCancelled is checked between
				// these steps, so a cancel can leave new pages written while the group mapping is
				// not yet updated.
				for (int i=0;i<documents.size() && !indexCancelled;i++) {

					if (!indexCancelled) {
						MultipageDocumentSeries document = (MultipageDocumentSeries)documents.elementAt(i);

						if (progressListener != null)
							progressListener.setMpdIndexingFieldText( document.getDocumentName() );

						debugOut("");
						debugOut("");

						if (indexCancelled)
							break;

						doMultipageDocumentGeneration(uniqueCollectionID, document, connector);

						if (indexCancelled)
							break;

						writeMultipageDocumentPages(document, connector);

						if (indexCancelled)
							break;

						mapMpdToTargetGroup(document, connector);
					}

					if (progressListener != null)
						progressListener.setMpdPb1Value(i+1);
				}
			}
			catch (Exception exc) {
				debugOut("Exception in doMultipageDocumentsGeneration():\n" +
					InsightUtilities.convertStackTraceToString(exc));
			}

			if(!indexCancelled) {
				connector.setQuery("SELECT * FROM ISDOCUMENTS");
				connector.runQuery();
			}

			connector.close();

			if (progressListener != null)
				progressListener.setMpdIndexingFieldText("Completed");
		} //end: !indexCancelled
	}

//end doMultipageDocumentsGeneration



	protected Vector getMultipageDocumentsToGenerate() {
		return getMultipageDocumentsToGenerate(null);
	}


//=======================================================================================
	protected Vector getMultipageDocumentsToGenerate(DatabaseConnector connector) {
		// Returns null when indexing was already cancelled. If reading fails partway, it returns
		// the documents read so far. The connector passed in, or the one opened here, is closed
		// before returning.
		if (!indexCancelled) {
			Vector documents = new Vector();

			try {

				if (connector == null)
					connector = getDatabaseConnector();
					
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("ISDOCUMENTS", null, "*");
				query.appendToWhere("ISDOCUMENTS.GenerateDocument = 1");
				connector.setQuery(query.getQuery());
				debugOut("Get documents query:\n" + connector.getQuery());
				connector.runQuery();
				while (connector.more() && !indexCancelled) {
					debugOut("");
					MultipageDocumentSeries aDoc = new MultipageDocumentSeries(
						connector.getFieldByName("DocumentID"), connector.getFieldByName("DocumentName"));
					aDoc.setTargetGroupID(connector.getIntegerField("TargetGroupID"));

					// A missing or unreadable identity field is stored as 0, which
					// doMultipageDocumentGeneration treats as no identity filter.
					try {
						aDoc.setIdentityFieldID(connector.getIntegerField("IdentityFieldID"));
					}
					catch (Exception exc) {
						aDoc.setIdentityFieldID(0);
					}

					if (aDoc.getIdentityFieldID() <=0)
						debugOut("Document '" + aDoc.getDocumentName() + "' has not defined" +
							" an identity field.");

					else
						debugOut("Document '" + aDoc.getDocumentName() + "' identity field ID: " +
							aDoc.getIdentityFieldID());

					try {
						aDoc.setIdentityValue(connector.getFieldByName("IdentityValue"));
					}
					catch (Exception exc) {
						aDoc.setIdentityValue(null);
					}

					if (aDoc.getIdentityValue() == null || aDoc.getIdentityValue().length() == 0)
						debugOut("Document '" + aDoc.getDocumentName() + "' has not defined" +
					 		" an identity value.");

					else
						debugOut("Document '" + aDoc.getDocumentName() + "' identity value: " +
							aDoc.getIdentityValue());

					// Levels are read from the numbered columns LevelName1/LevelFieldID1 up to
					// MaxLevelCount. A level with no name, or with a field ID of zero or less, is
					// skipped, so level numbers can have gaps, e.g. 1 and 3.
					int levelCount = connector.getIntegerField("MaxLevelCount");
					String levelName = "";
					for (int level=1;level<=levelCount;level++) {
						levelName = connector.getFieldByName("LevelName" + level);
						int levelFieldID = connector.getIntegerField("LevelFieldID" + level);

						if (levelName != null && levelFieldID >0)
							aDoc.addLevel(levelName, level, levelFieldID);
					}

					documents.addElement(aDoc);
					connector.next();
				}

			}
			catch (Exception exc) {
				debugOut("Exception in getMultipageDocumentsToIndex():\n" +
					InsightUtilities.convertStackTraceToString(exc));
			}

			if (connector != null)
				connector.close();

			return documents;
		} //end: !indexCancelled
		return null;
	}


	
	protected void doMultipageDocumentGeneration(Integer uniqueCollectionID, MultipageDocumentSeries document) {
		doMultipageDocumentGeneration(uniqueCollectionID, document, null);
	}


//=======================================================================================
	protected void doMultipageDocumentGeneration(Integer uniqueCollectionID, MultipageDocumentSeries document, DatabaseConnector connector) {

		// Builds the document's pages in memory from the level fields of the collection's objects.
		// Nothing is written here. The connector is closed at the end, including one supplied by
		// the caller.
		try {
			if (document != null) {

				if (connector == null)
					connector = getDatabaseConnector();

				debugOut("Generating document: [" + document.getDocumentID()+ ", " + document.getDocumentName() + "].");

				//build the query to get the object IDs that match the identity value
				SqlQueryGenerator query = getQueryGenerator();
				String identitySubQuery = "";
				// The identity filter applies only when the identity field ID is above zero and
				// the identity value is non-empty. A value that parses as a long, such as "42",
				// matches ValueText '42' or ValueNumber 42. A value such as "A1" matches ValueText
				// only.
				if (document.getIdentityFieldID()>0 && document.getIdentityValue()!=null && document.getIdentityValue().length()>0) {

					boolean identityValueIsLong = false;
					long identityValueAsLong = 0;
					try {
						identityValueAsLong = Long.parseLong(document.getIdentityValue());
						identityValueIsLong = true;
					}
					catch (Exception exc) {
						identityValueIsLong = false;
					}

					query.addTable("DTVALUETOOBJECT", null, "ObjectID");
					query.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[]{"ValueID"}, 0);
					query.appendToWhere(
						"DTVALUES.FieldID = " + document.getIdentityFieldID()
						+ " AND " + 
						"DTVALUES.UniqueCollectionID = " + uniqueCollectionID
						+ " AND (" + 
						"DTVALUES.ValueText = " + prepStringForQuery(document.getIdentityValue())
						+ (identityValueIsLong ? " OR DTVALUES.ValueNumber = " + identityValueAsLong : "") 
						+ ")"
					);

					identitySubQuery = query.getQuery();

					query.clear();
				}

				Vector levels = document.getLevels();
				boolean createPage = false;
				int counter = 0;
				MultipageDocumentPageLookup pageLookup = new MultipageDocumentPageLookup();
				// Every page starts with a link count of 0 and an empty collection key.
				CollectionKey emptyKey = new CollectionKeyWrapper("", "", "");
				for (int i=0;i<levels.size() && !indexCancelled;i++) {

					MultipageDocumentLevel aLevel = (MultipageDocumentLevel)levels.elementAt(i);
					debugOut("Processing document level " +
						"[" + aLevel.getLevelNumber() + "] using field [" + aLevel.getFieldID() + "].");
					// pages are only created on the first level; later levels extend their paths
					createPage = i==0;

					query.clear();
					query.addTable("IROBJECTIMAGEMAP",null,"*");
					query.addTable("DTVALUES", null, "*");
					query.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[]{"ValueID"}, 0);
					query.addJoin("DTVALUETOOBJECT", "IROBJECTIMAGEMAP", new String[]{"ObjectID"}, 0);
					query.addJoin("IROBJECTIMAGEMAP", "IRIMAGEFILES", new String[]{"ImageID"}, 0);
					query.appendToWhere("DTVALUES.FieldID = " + aLevel.getFieldID());
					query.appendToWhere("DTVALUES.ValueText <> '0'" + " OR " + "DTVALUES.ValueNumber > 0");
					query.appendToWhere("IRIMAGEFILES.ResolutionSize = 0");
					query.appendToWhere("DTVALUES.UniqueCollectionID = " + uniqueCollectionID);
					if (identitySubQuery!=null && identitySubQuery.length() > 0) {
						query.appendToWhere("DTVALUETOOBJECT.ObjectID IN (" + identitySubQuery + ")");
					}
					connector.setQuery(query.getQuery());
					connector.runQuery();
					counter = 0;
					while (connector.more() && !indexCancelled) {

						// The node value is read from ValueText as an integer and falls back to
						// ValueNumber when that is zero or less. Rows where both are zero or less
						// add nothing to any page.
						int nodeValue = connector.getIntegerField("ValueText");
						if (nodeValue <=0)
							nodeValue = connector.getIntegerField("ValueNumber");

						if (nodeValue >0) {

							long objectID = connector.getLongField("ObjectID");
							long imageID = connector.getLongField("ImageID");
							MultipageDocumentPage aPage = pageLookup.getPage(objectID, imageID);

							// Only the first level creates pages. Later levels only extend pages
							// already found by object ID and image ID, so an object and image pair
							// that is absent from level one never becomes a page.
							if (aPage == null && createPage) {
								aPage = new MultipageDocumentPage(document, objectID, imageID, 0, emptyKey);
								document.addPage(aPage);
								pageLookup.addPage(aPage);
							}

							if (aPage != null)
								aPage.addToPath(aLevel.getLevelNumber(), nodeValue);
						}

						connector.next();
						counter++;
						debugOutStay("Processed " + counter + " node values.  Generated " + document.getPages().size() + " document page(s).        ");
					}
					clearDebugOutStay();
				}

				// Pages are ordered only after every level has added to their paths.
				document.orderPages();
				pageLookup.clear();
				debugOut("Generated " + document.getPages().size()
					+ " page(s) for document: [" + document.getDocumentID() + ", " + document.getDocumentName() + "].");
			} //end: if(document != null)
		}
		catch (Exception exc) {
			debugOut("Exception in doMultipageDocumentGeneration():\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}

		if (connector != null)
			connector.close();
	}



	protected void writeMultipageDocumentPages(MultipageDocumentSeries document) {
		writeMultipageDocumentPages(document, null);
	}


//=======================================================================================
	protected void writeMultipageDocumentPages(MultipageDocumentSeries document, DatabaseConnector connector) {
		try {

			if (document != null) {

				if (connector == null)
					connector = getDatabaseConnector();

				String documentID = document.getDocumentID();
				String documentName = document.getDocumentName();
				debugOut("Writing pages for document: [" + documentID + ", " + documentName + "].");
				debugOut("Removing previous pages for document: [" + documentID + ", " + documentName + "].");
				// Earlier pages for the document are deleted first so that a rerun replaces them
				// rather than adding to them.
				connector.setQuery("DELETE FROM ISDOCUMENTPAGES WHERE DocumentID = " + document.getDocumentID());
				debugOut("Delete previous pages:\n" + connector.getQuery());
				connector.runUpdateQuery();
	
				connector.close();

				Vector pages = document.getPages();
				debugOut("Document: [" + documentID + ", " + documentName + "] contains " + pages.size() + " page(s).");

				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

				for (int i=0;i<pages.size() && !indexCancelled;i++) {
					MultipageDocumentPage page = (MultipageDocumentPage)pages.elementAt(i);
					Vector path = page.getPath();

					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();

					sqlGenUtil.appendFieldAndValue(fieldList, "DocumentID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, documentID);
					// DisplayOrder is the 1-based position of the page in the order left by
					// orderPages.
					sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (i+1) + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, page.getObjectID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, page.getImageID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "LinkCount", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, page.getLinkCount() + "");

					path = page.getPath();
					for (int j=0;path!=null&&j<path.size() && !indexCancelled;j++) {
						MultipageDocumentPathEntry entry = (MultipageDocumentPathEntry)path.elementAt(j);
						// Each path entry becomes a column named after its level number, e.g.
						// level 3 writes Level3. Entries with a level number below zero are left
						// out.
						if (entry.getLevelNumber() >-1)
							sqlGenUtil.appendFieldAndValue(fieldList, "Level" + entry.getLevelNumber(), SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, entry.getNodeValue() + "");
					}

					connector.setQuery("INSERT INTO ISDOCUMENTPAGES (" + fieldList.toString() + ")"
						+ " VALUES (" + valueList.toString() + ")");

					debugOutStay("Writing page " + (i+1) + " of " + pages.size() + ".        ");
					connector.runUpdateQuery();
				}
				clearDebugOutStay();
			} //end if(document != null)
		}
		catch (Exception exc) {
			debugOut("Exception in writeMultipageDocumentPages():\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}

		if (connector != null)
			connector.close();
	}



	protected void mapMpdToTargetGroup(MultipageDocumentSeries document) {
		mapMpdToTargetGroup(document, null);
	}



//=======================================================================================
	protected void mapMpdToTargetGroup(MultipageDocumentSeries document, DatabaseConnector connector) {
		try {

			// Nothing is mapped unless a target group above zero is set and at least one page was
			// generated.
			if (document.getTargetGroupID() >0 && document.getPages().size()>0) {
				if(connector == null)
					connector = getDatabaseConnector();
	
				// The first page's image stands for the whole document in both the document map
				// and the group map.
				long imageID = ((MultipageDocumentPage)document.getPages().firstElement()).getImageID();
				debugOut("Mapping DocumentID [" + document.getDocumentID() + "] to GroupID " +
					"[" + document.getTargetGroupID() + "] using ImageID [" + imageID + "]");
	
				connector.setQuery("SELECT ImageID FROM IRIMAGETODOCUMENTMAP" +
					" WHERE DocumentID = " + document.getDocumentID());
				connector.runQuery();
			
				Vector imageIDs = new Vector();
				Long anImageID = null;
			
				// Images previously mapped to this document, other than the new one, are collected
				// so their MpdSeries group entries can be removed below.
				while (connector.more() && !indexCancelled) {
					anImageID = new Long(connector.getLongField("ImageID"));
					if (anImageID.longValue() != imageID)
						imageIDs.addElement(anImageID);
					connector.next();
				}
			
				connector.close();
				for (int i=0;i<imageIDs.size() && !indexCancelled;i++) {
					connector.setQuery("DELETE FROM IRGROUPIMAGEMAP WHERE (ImageID = " +
						((Long)imageIDs.elementAt(i)).longValue() + " AND MpdSeries = 1)");
					connector.runUpdateQuery();
					connector.close();
				}
			
				// Existing rows for this image or this document are removed, so after the insert
				// below exactly one row links them.
				connector.setQuery("DELETE FROM IRIMAGETODOCUMENTMAP WHERE ImageID = " +
					imageID + " OR DocumentID = " + document.getDocumentID());
				connector.runUpdateQuery();
			
				connector.setQuery("INSERT INTO IRIMAGETODOCUMENTMAP(ImageID, " +
					"DocumentID) VALUES (" + imageID + ", " + document.getDocumentID() + ")");
				connector.runUpdateQuery();

				// The image's document mapping in the target group was kept above, so it is
				// inserted only when missing.
				connector.setQuery("SELECT ImageID FROM IRGROUPIMAGEMAP WHERE GroupID = ? AND ImageID = ? AND MpdSeries = 1",
					new Integer(document.getTargetGroupID()), new Long(imageID));
				connector.runQuery();
				boolean groupMapped = connector.more();
				connector.close();

				if (!groupMapped) {
					connector.setQuery("INSERT INTO IRGROUPIMAGEMAP(GroupID, ImageID, " +
						"MviSeries, MpdSeries, " +
						"ObjectID) VALUES(" + document.getTargetGroupID() + ", " + imageID + ", 0, 1, 0)");
					connector.runUpdateQuery();
				}
			} // end: document.getTargetGroupID() > 0 ...
		}
		catch (Exception exc) {
			debugOut("Exception in mapMpdToTargetGroup():\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}

		if (connector != null)
			connector.close();
	}

	
	/**
	 * Populates DTFLATOBJECTDATA with the browser thumbnail and sort fields of the passed collection.
	 * @param uniqueCollectionID The UniqueCollectionID to process 
	 * @param maxChars The maximum character length to put in the DATATHUMBNAIL/SORT fields.
	 */
	protected void doBrowserFlatObjectDataPopulation(Integer uniqueCollectionID, int maxChars)
	{
		if(!indexCancelled)
		{
			flatObjectDataFailed = false;
			clearDebugOutStay();
			debugOut("Populating DTFLATOBJECTDATA with browser thumb and sort fields." );
			debugOut("" );
	
			// Values above 100 are capped to 100; zero or negative values pass through and are
			// shown as unlimited.
			if(maxChars > 100) maxChars = 100;
	
			if(progressListener != null)
			{
				progressListener.setBorderTitle("Browser Indexing (max chars: " +
												(maxChars > 0 ? maxChars + "" : "unlimited") + ")");
				progressListener.setBrowserStatusText("Started");
			}
				
			try
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				query.appendToWhere("VCID = " + prepStringForQuery("NA"));
	
				DatabaseConnector connector = getDatabaseConnector();
				// A second connector is used for the field profile lookups so they do not disturb
				// the result set still open on connector.
				DatabaseConnector fieldsConnector = getDatabaseConnector();
	
				List thumbFields = new Vector(4);
				List sortFields = new Vector(4);
	
				connector.setQuery(query.getQuery());
				debugOut("Get browser thumb and sort fields query:\n" + connector.getQuery());
				debugOut("" );
				connector.runQuery();
				// Only the first configuration row is used. If there is none, both lists stay
				// empty and population still runs with them.
				if(connector.more() && !indexCancelled)
				{
					//get the fields from the query
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField1"),
													fieldsConnector));
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField2"),
													fieldsConnector));
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField3"),
													fieldsConnector));
					thumbFields.add(getFieldProfile(connector.getIntegerField("ThumbnailDataField4"),
													fieldsConnector));
	
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField1"),
													fieldsConnector));
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField2"),
													fieldsConnector));
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField3"),
													fieldsConnector));
					sortFields.add(getFieldProfile(connector.getIntegerField("DefaultSortField4"),
													fieldsConnector));
				}
				connector.close();
				fieldsConnector.close();
				
				doFlatObjectDataPopulation(uniqueCollectionID, thumbFields, sortFields, maxChars);
			}
			catch(Exception exc)
			{
				debugOut("Exception in doBrowserFlatObjectDataPopulation():\n" +
						 InsightUtilities.getStackTrace(exc));
				flatObjectDataFailed = true;
			}

			// Completed is set only if the run was neither cancelled nor failed; any other status
			// left at this point is then replaced with Cancelled.
			if(progressListener != null && !indexCancelled && !flatObjectDataFailed)
				progressListener.setBrowserStatusText("Completed");
			if(progressListener != null)
			{
				//If the current status text does not equal "Completed", the process was stopped
				//before it normally would have finished, so we set the status text to "Cancelled"
				String browserStatusText = progressListener.getBrowserStatusText();
				if(!browserStatusText.equals("Completed"))
					progressListener.setBrowserStatusText("Cancelled");
			}
		}
	}

		
	/**
	 * Populates DTFLATOBJECTDATA with the thumbnail and sort content for the passed collection ID.
	 * @param uniqueCollectionID The UniqueCollectionID to process 
	 * @param thumbFields The list of fields to use for thumbnail content.
	 * @param sortFields The list of fields to use for sort content.
	 * @param maxChars The maximum character length to put in the DATATHUMBNAIL/SORT fields.
	 */
	protected void doFlatObjectDataPopulation(Integer uniqueCollectionID, List thumbFields,
											  List sortFields, int maxChars)		
	{
		if(!indexCancelled)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				// read the objectIDs of the collection
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("DTVALUETOOBJECT", null, "ObjectID");
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				query.setDistinctKeyword("DISTINCT");
	
				String objectsQuery = query.getQuery();
				debugOut("Objects query:\n" + objectsQuery);

				connector.setQuery(objectsQuery);
				connector.runQuery();

				// A TreeMap keeps the records in key order, so the inserts below are posted in
				// that order.
				Map objRecords = new TreeMap();
				
				//fill map with flat object records
				while (connector.more() && !indexCancelled)
				{
					// The return value is ignored here; the call is made for its effect on
					// objRecords before any values are read.
					getFlatObjectRecord(objRecords, connector.getLongField("ObjectID"),
						thumbFields, sortFields);
					connector.next();
				}
				connector.close();
				
				//fill out each object with values; the values query is run only once for all
				//objects
				query = getQueryGenerator();
				query.addTable("DTVALUETOOBJECT", null, "ObjectID");
				query.addTable("DTVALUES", null, new String [] {"FieldID", "ValueText", "ValueNumber"});
				query.addTable("IRTYPES", null, "TypeCode");
				query.addJoin("DTVALUETOOBJECT", "DTVALUES", "ValueID", 0);
				query.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
				query.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
				// The casts require both lists to be Vectors; doBrowserFlatObjectDataPopulation
				// creates them that way, and any other caller passing a different List type gets a
				// ClassCastException.
				query.appendToWhere("(" +
					TrinityConnector.createFieldIDClause((Vector)thumbFields, (Vector)sortFields, "DTVALUES")
					+ " AND (" + "DTVALUES" + ".UniqueCollectionID = " + uniqueCollectionID + ")" +
					" AND (" + "DTVALUETOOBJECT" + ".Preferred = 1" + ")" +
					" AND (" + "DTVALUES" + ".Enabled = 1" + "))");
	
				String valuesQuery = query.getQuery();
				connector = getDatabaseConnector();
				clearDebugOutStay();
				debugOut("Reading the object values.");
				debugOut("");
				debugOut("Sort field character limit: " + (maxChars > 0 ? maxChars + "" : "unlimited") );
				debugOut("" );
								
				debugOut("Counting records.");
				debugOut("" );
				MutableLong recordNumber = new MutableLong();
				long totalRecords = 0;
				// When cancelled, counting is skipped and totalRecords stays 0.
				if(!indexCancelled)
					totalRecords = getRecordCount(connector, valuesQuery);
				int recordsProcessed = 0;
			  if(progressListener != null) {
				int totalRecordsInt = (int)totalRecords;
			    progressListener.setBrowserPb1Maximum(totalRecordsInt);
				progressListener.setBrowserPb1Value(0);
			  }
				if(!indexCancelled)
				{
					connector.setQuery(valuesQuery);
					debugOut("Values query:\n" + valuesQuery);
					debugOut("" );
					connector.runQuery();
				}
			  
				while(!indexCancelled && connector.more()) {
					// Every value row of the same ObjectID is added to the same record, so one
					// record collects all its thumbnail and sort values.
					TrinityFlatObjectRecord objRec = getFlatObjectRecord(objRecords,
						connector.getLongField("ObjectID"), thumbFields, sortFields);
					objRec.addFieldValue(connector.getIntegerField("FieldID"),
 						InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(connector)),
						maxChars);
					updateFlatObjectReadProgress(recordNumber.addToValue(1), totalRecords);
					connector.next();
					// The maximum is set again on every row along with the value; recordsProcessed
					// counts the same rows as recordNumber.
					if(progressListener != null) {
						int totalRecordsInt = (int)totalRecords;
						progressListener.setBrowserPb1Maximum(totalRecordsInt);
						progressListener.setBrowserPb1Value(++recordsProcessed);
					}
				}

				connector.close();

				debugOut("");
				
				// Existing rows for this collection are removed only after all values have been
				// read, just before the new records are written, and not when cancelled.
				if(!indexCancelled)
					clearTable(uniqueCollectionID, "DTFLATOBJECTDATA");
				
				debugOut("");
				clearDebugOutStay();
				debugOut("Writing the flat object records.");
				debugOut("" );

				recordNumber.setValue(0);
				// The write phase counts objects, not value rows.
				totalRecords = objRecords.size();
				recordsProcessed = 0;
				if(progressListener != null) {
					progressListener.setBrowserPb3Maximum((int)totalRecords);
					progressListener.setBrowserPb3Value(0);
				}
				
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				for(Iterator itr = objRecords.values().iterator(); itr.hasNext() && !indexCancelled; ) {
					sqlBatchController.postSqlCommand(
						((TrinityFlatObjectRecord)itr.next()).getInsertStatement(
							uniqueCollectionID, "DTFLATOBJECTDATA", sqlGenUtil));
					updateFlatObjectWriteProgress(recordNumber.addToValue(1), totalRecords);
					if(progressListener != null)
						progressListener.setBrowserPb3Value(++recordsProcessed);
				}
				
				// When cancelled, commands still held by the batch controller are not executed.
				if(!indexCancelled)
					sqlBatchController.executeRemainingCommands(); // Make sure to exec the remainder!
				clearDebugOutStay();
			}
			catch(Exception exc)
			{
				debugOut("Exception in doFlatObjectDataPopulation():\n" +
						 InsightUtilities.getStackTrace(exc));
				flatObjectDataFailed = true;
			}

			// Closes whichever connector is current if an exception skipped the close inside the
			// try; on the normal path that connector is closed a second time.
			connector.close();
		}
	}


	/**
	 * Updates the progress for a create flat object operation.
	 * @param recordNumber The record number currently being processed.
	 * @param totalRecords The total number of records which will be processed.
	 */
	protected void updateFlatObjectReadProgress(long recordNumber, long totalRecords)
	{
		if(recordNumber % 20 == 0)
		{
			long timeSpent = System.currentTimeMillis() - this.startTime;
			int seconds = (int)(timeSpent / 1000);
			// For example, record 40 of 200 gives 20%; a total of 0 is treated as 1.
			int percent = (int)((recordNumber * 100) / (totalRecords > 0 ? totalRecords : 1)); // guard zero divide
			double totalSeconds = 0;
			int remainingSeconds = 0;

			// lastTime holds elapsed milliseconds here, so the time strings refresh at most every
			// 2 seconds; between refreshes the previous strings are printed again.
			if((timeSpent > (lastTime + 2000)))
			{
				// No estimate is made in the first 5 seconds; remainingSeconds stays 0.
				if(seconds > 5)
				{
					// For example, 30 seconds at 25% projects 120 seconds in total, leaving 90.
					totalSeconds = (double) seconds / percent * 100.0;
					remainingSeconds = ((int) (totalSeconds)) - seconds;
				}

				elapsedTime = elapsedTime(timeSpent);
				remainingTime = formatTimeString(remainingSeconds);
				lastTime = timeSpent;
			}

			// The trailing carriage return makes each update overwrite the same console line.
			Debug.debugOutStay("  Reading object values " + recordNumber + "val (" + percent +
				"%)" + '/' + elapsedTime + "e" + '/' + remainingTime + "r\r", Debug.HIGH);
		}
	}


	/**
	 * Updates the progress for a create flat object operation.
	 * @param recordNumber The record number currently being processed.
	 * @param totalRecords The total number of records which will be processed.
	 */
	protected void updateFlatObjectWriteProgress(long recordNumber, long totalRecords)
	{
		// Only every 20th record updates the display.
		if(recordNumber % 20 == 0)
		{
			long timeSpent = System.currentTimeMillis() - this.startTime;
			int seconds = (int)(timeSpent / 1000);
			int percent = (int)((recordNumber * 100) / (totalRecords > 0 ? totalRecords : 1)); // guard zero divide
			double totalSeconds = 0;
			int remainingSeconds = 0;

			if((timeSpent > (lastTime + 2000)))
			{
				if(seconds > 5)
				{
					// For example, 60 seconds at 50% projects 120 seconds in total, leaving 60.
					totalSeconds = (double) seconds / percent * 100.0;
					remainingSeconds = ((int) (totalSeconds)) - seconds;
				}

				elapsedTime = elapsedTime(timeSpent);
				remainingTime = formatTimeString(remainingSeconds);
				lastTime = timeSpent;
			}

			Debug.debugOutStay("  Writing object records " + recordNumber + "rec (" + percent +
				"%)" + '/' + elapsedTime + "e" + '/' + remainingTime + "r\r", Debug.HIGH);
		}
	}

	
	/**
	 * Creates and returns a DatabaseConnector object.
	 * @return The DatabaseConnector object that was created.
	 */
	protected DatabaseConnector getDatabaseConnector() 
	{
		// Each call returns a new connector, which the caller must close.
		return dbConnectorGenerator.getConnector(connectString);
	}

	/**
	 * Creates and returns a SqlQueryGenerator object based on the current query generator mode.
	 * @return A SqlQueryGenerator which is ready to use.
	 */
	protected static SqlQueryGenerator getQueryGenerator() 
	{
		// A new generator is built on every call, so each query starts empty and uses the current
		// static settings.
		return new SqlQueryGenerator(queryMode, 
			globalEscapeDelimiter, unicodeFieldPrefix);
	}

	
	protected static SqlQueryGenerator getQueryGeneratorUtil() 
	{
		return sqlQueryGeneratorUtil;
	}

	
	protected String getStringField(DatabaseConnector db, String fieldName) 
	{
		String toReturn = null;
		try {
			toReturn = db.getFieldByName(fieldName);
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}

	
	protected int getIntegerField(DatabaseConnector db, String fieldName) 
	{
		int toReturn = 0;
		try {
			toReturn = db.getIntegerFieldByName(fieldName);
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}

	
	protected long getLongField(DatabaseConnector db, String fieldName) 
	{
		long toReturn = 0;
		try {
			toReturn = db.getLongField(fieldName);
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"\nException:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}


	protected java.sql.Date getDateField(DatabaseConnector db, String fieldName) 
	{
		java.sql.Date toReturn = null;
		try {
			toReturn = db.getDateFieldByName(fieldName);
			
		} catch(Exception exc) {
			exitError("Could not find field \"" + fieldName + "\" in query:\n" + db.getQuery() +
				"Exception:\n" + InsightUtilities.convertStackTraceToString(exc));
		}
		return toReturn;
	}

	
	/**
	 * Removes all records from the temporary tables.
	 */
	protected void clearTemporaryTables(Integer uniqueCollectionID)
	{
		if(progressListener != null)
			progressListener.setBorderTitle("Clearing Temporary Tables");
		clearTable(null, "ITTERMOBJECTMAP" );
		clearTable(null, "ITTERMS" );
		clearTable(null, "ITVALUES" );
		clearTable(null, "ITVALUETOOBJECT" );
		clearTable(null, "ITHIERARCHYNODES" );
		clearTable(null, "ITHIERARCHYNODERELATIONS" );
		clearTable(null, "ITHIERARCHYTOOBJECT" );
		clearTable(null, "IDTEMPOLD" );
		clearTable(null, "IDTEMPNEW" );
	}


	/**
	 * Displays an error message, closes any open data output streams and then either reports the
	 * failure to the progress listener or exits.
	 * @param error The error message to display.
	 */
	protected void exitError(String error)
	{
		debugOut("");
		debugOut("");
		debugOut(error);
		debugOut("");

		// The -1 sentinel means the time is measured only on the first call; later calls report
		// that same value.
		if(timeSpent == -1)
			timeSpent = System.currentTimeMillis() - startTime;

		debugOut("Time spent indexing: " + formatTimeString((int)(timeSpent/1000)));

		try
		{
			// Each stream is set to null once closed so a later call does not close it again.
			if(dos_VALUES != null) { dos_VALUES.close(); dos_VALUES = null; }
			if(dos_VTO != null) { dos_VTO.close(); dos_VTO = null; }
			if(dos_TERMS != null) { dos_TERMS.close(); dos_TERMS = null; }
			if(dos_TOM != null) { dos_TOM.close(); dos_TOM = null; }
		}
		catch(IOException exc) { }

		// With a listener this returns to the caller after raising the cancel flag, so the
		// get*Field helpers go on and return their defaults (null or 0); without one the process
		// exits with -1.
		if(progressListener != null)
		{
			setIndexCancelled(true);
			progressListener.indexerFailure(error);
		}
		else
		{
			System.exit(-1);
		}
	}

	
	protected Properties loadProperties( File configFile )
	{
		Properties toReturn = new Properties();

	  	try
		{
			debugOut("Configuration file is " + configFile + ".");
		  	FileInputStream fis = new FileInputStream( configFile );

		  	toReturn.load( fis );
		  	fis.close();
		}
	  	catch( Exception exc )
		{
		  	System.out.println( "IDX: Cannot read configuration file: " + configFile );
			System.out.println( "IDX: Server terminating due to configuration file problems." );
			System.out.println("IDX: Exception in loadProperties():\n" +
				InsightUtilities.convertStackTraceToString(exc));

		  	// Okay, something happened. We couldn't read in the configuration file.
			System.exit(0);
		}

	  	return toReturn;
	}


	protected Properties loadProperties()
	{
		Properties toReturn = new Properties();

	  	try
		{
			debugOut("Configuration file is InsightTrinityIndexer.dat.");
		  	// The file name is relative, so it is looked up in the working directory.
		  	FileInputStream fis = new FileInputStream( "InsightTrinityIndexer.dat" );

		  	toReturn.load( fis );
		  	fis.close();
		}
	  	catch( Exception exc )
		{
		  	System.out.println( "IDX: Cannot read configuration file: InsightTrinityIndexer.dat" );
			System.out.println( "IDX: Server terminating due to configuration file problems." );
			System.out.println("IDX: Exception in loadProperties():\n" +
				InsightUtilities.convertStackTraceToString(exc));

		  	// Okay, something happened. We couldn't read in the InsightTrinityIndexer.dat file.
			System.exit(0);
		}

	  	return toReturn;
	}


	/**
	 * Gets the maximum ValueID currently in the database.
	 * @return The maximum ValueID currently in the database.
	 */
	protected long getMaxValueID()
	{
		return getMaxValueID(false);
	}


	/**
	 * Gets the maximum ValueID currently in the database.
	 * @param incSelectedFieldIDs Not used.
	 * @return The maximum ID currently in the database.
	 */
	protected long getMaxValueID(boolean incSelectedFieldIDs)
	{
		long maxID = 0;
		StringBuffer maxIDQuery = new StringBuffer("SELECT MAX(ValueID) AS MaxID FROM DTVALUES");
			
		DatabaseConnector connector = getDatabaseConnector();
		connector.setQuery(maxIDQuery.toString());
		// If no row comes back or the field cannot be read, 0 is returned.
		connector.runQuerySafe();
		
		if(connector.more())
		{
			try
			{
				maxID  = connector.getLongField("MaxID");
			}
			catch(Exception exc)
			{
				debugOut("Exception in getMaxValueID():\n" + InsightUtilities.getStackTrace(exc));
			}
		}
		
		connector.close();
		
		return maxID;
	}


	/**
	 * Gets the maximum TermID currently in the database.
	 * @return The maximum TermID currently in the database.
	 */
	protected long getMaxTermID()
	{
		return getMaxTermID(false);
	}


	/**
	 * Gets the maximum TermID currently in the database.
	 * @param incSelectedFieldIDs Not used.
	 * @return The maximum TermID currently in the database.
	 */
	protected long getMaxTermID(boolean incSelectedFieldIDs)
	{
		long maxID = 0;
		StringBuffer maxIDQuery = new StringBuffer("SELECT MAX(DTTERMS.TermID) AS MaxID FROM " +
			"DTTERMS");

		DatabaseConnector connector = getDatabaseConnector();
		connector.setQuery(maxIDQuery.toString());
		// If no row comes back or the field cannot be read, 0 is returned.
		connector.runQuerySafe();

		if(connector.more())
		{
			try
			{
				maxID = connector.getLongField("MaxID");
			}
			catch(Exception exc)
			{
				debugOut("Exception in getMaxTermID():\n" + InsightUtilities.getStackTrace(exc));
			}

		}

		connector.close();
		return maxID;
	}


	/**
	 * Updates the progress display for an operation.
	 * @param msTimeSpent The miliseconds spent on the operation done thus far.
	 * @param progress The current progress (should be <= progressEnd).
	 * @param progressEnd The maximum progress that can be reported (used to make %).
	 * @param progressPrefix The label used to describe how much progress has been made (ie. 
	 *		 "Hierarchy", "Term", "Field").
	 * @param progressSuffix The unit which the progress is measured in (ie. "obj", "val").
	 */
	protected void updateProgress(long msTimeSpent, long progress, long progressEnd,
			String progressPrefix, String progressSuffix)
	{
		// Only every 20th progress value is printed.
		if(progress % 20 == 0)
		{
			String progressString =
				getProgressString(msTimeSpent, progress, progressEnd);
		    Debug.debugOutStay("  " + progressPrefix + " " + progressString + " " + progressSuffix +
				 "\r", Debug.HIGH);

			lastTime = System.currentTimeMillis();
		}
	}

// updateProgress()

	/**
	 * Returns a formatted string indicating the completion of an operation based upon the progress
	 * currently reported and the running time of the op.
	 * @param msTimeSpent The actual time this operation has been running.
	 * @param progress The amount of the operation that is completed.
	 * @param progressEnd The total possible number of progress elements.
	 * @return The progress string.
	 */
	protected String getProgressString(long msTimeSpent, long progress, long progressEnd)
	{
		long timeSpent = msTimeSpent/1000;
		// For example, 100 of 400 after 50 seconds gives 25%, a projected 200 seconds and 150
		// remaining.
		long percent = (progress * 100)/(progressEnd > 0 ? progressEnd : 1);
		double totalSeconds = (timeSpent * 100.0/percent);
		long remainingSeconds = ((long)totalSeconds) - timeSpent;
		String elapsedTime = formatTimeString((int)timeSpent);
		String remainingTime = formatTimeString((int)remainingSeconds);

		return "(" + percent + "%" + ", " + elapsedTime + "e" + '/' + remainingTime + "r)";
	}

// getProgressString()

	/**
	 * Updates the progress display for the indexing of a field group.
	 * @param recordNumber The record number currently being processed for this field type.
	 * @param records The number of records to be processed for this field type.
	 * @param fieldPercent The percentage complete for all previous field types.
	 * @param fieldImpact The impact approximation for this field type.
	 * @param fieldsInGroup The number ofSubfields in this field type.
	 * @param maxValueID The maximum ValueID used so far.
	 * @param maxTermID The maximum TermID used so far.
	 */
	protected void updateProgress(long recordNumber, long records, int fieldPercent, int fieldImpact,
			int fieldsInGroup, long maxValueID, long maxTermID)
	{
		long timeSpent = System.currentTimeMillis() - this.startTime;
		int seconds = (int)(timeSpent / 1000);
		int percent = (int)((recordNumber * 100) / (records > 0 ? records : 1)); // guard zero divide
		// For example, fieldPercent 40, fieldImpact 10, 3 fields and 50% of this group give 40 +
		// 15 = 55%.
		int totalPercent = fieldPercent + (fieldImpact * fieldsInGroup * percent) / 100;
		double totalSeconds = 0;
		int remainingSeconds = 0;

		if((timeSpent > (lastTime + 2000)))
		{
			if(seconds > 5)
			{
				// Floating point division avoids truncating the combined percentage; with 30
				// seconds at 55% the total is about 54.5 seconds, leaving 24.
				totalSeconds = seconds * 100.0 / (fieldPercent +
					(fieldImpact * fieldsInGroup * percent) / 100.0);

				remainingSeconds = ((int) (totalSeconds)) - seconds;
			}

			elapsedTime = elapsedTime(timeSpent);
			remainingTime = formatTimeString(remainingSeconds);
			lastTime = timeSpent;
		}

		Debug.debugOutStay("  " + recordNumber + "obj" + " (" + percent + "%, " + totalPercent +
			"%)" + '/' + maxValueID + "fv" + '/' + maxTermID + "t" + '/' + elapsedTime + "e" + '/' +
			remainingTime + "r\r", Debug.HIGH);

	}

// updateProgress()

	/**
	 * Gets the string representation of a number of milliseconds which have elapsed.
	 * @param millis The number of milliseconds that have elapsed.
	 * @return A string representing the time that has passed.
	 */
	protected String elapsedTime(long millis)
	{
		// Truncates to whole seconds, so 1999 ms shows as 1 second.
		int seconds = (int)(millis / 1000);
		return formatTimeString(seconds);
	}

// elapsedTime()

	/**
	 * Groups all passed fields by their join path.
	 */
	protected Vector groupFieldsByJoinPath(TrinityIndexerField [] fields)
	{
		Vector groupings = new Vector();
		Vector aGrouping = null;
		boolean found = false;

		// A null array yields an empty Vector.
		for(int i=0; fields != null && i < fields.length; i++)
		{
			found = false;
			// Groups keep the order in which each joinID is first seen, and fields keep their
			// order within a group; joinIDs 2, 5, 2 give [[f0, f2], [f1]].
			for(int j=0; j < groupings.size(); j++)
			{
				aGrouping = (Vector)groupings.elementAt(j);
				if(aGrouping.size() > 0 &&
						((TrinityIndexerField)aGrouping.firstElement()).joinID == fields[i].joinID)
				{
					found = true;
					break;
				}
			}

			if(!found || aGrouping == null)
			{
				aGrouping = new Vector(1);
				groupings.addElement(aGrouping);
			}

			aGrouping.addElement(fields[i]);
			// Cleared so the next field starts without a grouping selected.
			aGrouping = null;
		}

		return groupings;
	}


	/**
	 * Constructs an SQL query for retrieving all the DTVALUES records for the provided field,
	 * without hierarchy mode.
	 * @param field The field for whom the query is to be constructed.
	 * @return The built query as a string.
	 */
	protected String constructFieldQuery(TrinityField field)
	{
		// Builds the query with hierarchy mode turned off.
		return constructFieldQuery(field, false);
	}


    /**
     * Constructs a query that selects the values of the indicated field,
     * joined to the primary object table.
     *
     * @param field the set of Trinity info for the field to search.
     * @param hierarchyMode whether the query is built for a hierarchy index.
     * @return a String version of a complete SQL query, or null if the field
     *  is null.
     */
    protected String constructFieldQuery(TrinityField field, boolean hierarchyMode) {

        if (field != null) {

            SqlQueryGenerator queryGenerator = getQueryGenerator();

            // Hierarchy mode is tested before doValueIndex, so it wins whatever the index type. An
            // object index reads the ID-prefixed primary table and also selects its Removal
            // column.
            if (!doValueIndex && !hierarchyMode) {
                queryGenerator.addTable("ID" + primaryObjectTable, null,
                    new String[] { primaryObjectKey, "Removal" });
            }
            else if (hierarchyMode) {
                queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey + " AS " + primaryObjectKey);
            }
            else {
                queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey);
            }

            SqlTable sourceTable = new SqlTable(field.table.name);
            if (hierarchyMode) {
                sourceTable.addColumnSelection(field.sourceName + "ID AS " + field.sourceName + "ID");
            }

            if (field.getPreferredFieldName() != null && field.getPreferredFieldName().length() > 0) {
                sourceTable.addColumnSelection(field.getPreferredFieldName());
            }

            sourceTable.addColumnSelection(field.sourceName);
            queryGenerator.addTable(sourceTable);

            if (field.getGroupingFieldName() != null && field.getGroupingFieldName().length() > 0 &&
                    field.getGroupingTable() != null) {

                sourceTable = new SqlTable(field.getGroupingTable().name);
                sourceTable.addColumnSelection(field.getGroupingFieldName());
                queryGenerator.addTable(sourceTable);
            }

            // These three branches must match the table choice above, so that the ORDER BY names a
            // table that is in the query.
            if (!doValueIndex && !hierarchyMode) {
                queryGenerator.addOrderBy("ID" + primaryObjectTable, primaryObjectKey);
            }
            else if (hierarchyMode) {
                queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);
            }
            else {
                queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);
                // The second sort key is skipped when the field is the primary key itself, which
                // would only repeat the first ordering.
                if (!primaryObjectTable.equals(field.table.name) || !primaryObjectKey.equals(field.sourceName)) {
                    queryGenerator.addOrderBy(field.table.name, field.sourceName);
                }
            }

            // Every link of the join chain is added in order until nextJoin is null.
            TrinityJoin join = field.join;

            while (join != null) {
                queryGenerator.addJoin(join.startTable.name, new String[] {join.startTableField},
                    join.endTable.name, new String[] {join.endTableField}, 0);

                join = join.nextJoin;
            }
            return queryGenerator.getQuery();
        }
        return null;
    }


    protected String constructFieldsQuery(Vector fields) {

        if (fields != null && fields.size() > 0) {
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable(primaryObjectTable, null, primaryObjectKey);
            TrinityField field = null;
            Vector sourceFieldNames = new Vector(fields.size());
            Vector preferredFieldNames = new Vector(fields.size());

            for (int i = 0; i < fields.size(); i++)
            {
                field = (TrinityField) fields.elementAt(i);

                // Names are de-duplicated with equals, so a column shared by several fields is
                // selected once. Empty or null names are skipped.
                if (field.sourceName != null && field.sourceName.length() > 0 &&
                        !sourceFieldNames.contains(field.sourceName)) {
                    sourceFieldNames.addElement(field.sourceName);
                }

                if (field.getPreferredFieldName() != null && field.getPreferredFieldName().length() > 0
                        && !preferredFieldNames.contains(field.getPreferredFieldName())) {
                    preferredFieldNames.addElement(field.getPreferredFieldName());
                }
            }

            // The source table and join chain come from the first field only, so all columns
            // gathered above are selected from that one table.
            field = (TrinityField) fields.firstElement();

            SqlTable sourceTable = new SqlTable(field.table.name);

            // Source columns are added before preferred columns, which fixes the column order of
            // the result.
            for (int i = 0; i < sourceFieldNames.size(); i++) {
                sourceTable.addColumnSelection((String) sourceFieldNames.elementAt(i));
            }

            for (int i = 0; i < preferredFieldNames.size(); i++) {
                sourceTable.addColumnSelection((String) preferredFieldNames.elementAt(i));
            }
            queryGenerator.addTable(sourceTable);
            queryGenerator.addOrderBy(primaryObjectTable, primaryObjectKey);

            TrinityJoin join = field.join;

            while (join != null)
            {
                queryGenerator.addJoin(join.startTable.name, new String[] {join.startTableField},
                    join.endTable.name, new String[] {join.endTableField}, 0);

                join = join.nextJoin;
            }

            return queryGenerator.getQuery();
        }

        return null;
    }


    /**
     * Builds the FROM list and WHERE clause for the field's join chain and returns them as {from,
     * where}. A null field gives two empty strings.
     */
    protected String[] constructInnerJoin(TrinityField field,
            boolean makeICInnerJoin)
    {
        StringBuffer innerJoinFrom = new StringBuffer();
        StringBuffer innerJoinWhere = new StringBuffer();

        if (field != null)
        {
            TrinityJoin join = field.join;
            String startTable;
            String endTable;

            while (join != null)
            {
                startTable = join.startTable.name;
                endTable = join.endTable.name;

                if (makeICInnerJoin)
                {
                    // icTables holds table objects, so membership is by the join's table object
                    // and not by its name.
                    if (icTables.contains(join.startTable)) {
                        startTable = "IC" + join.startTable.name;
                    }

                    if (icTables.contains(join.endTable)) {
                        endTable = "IC" + join.endTable.name;
                    }
                }

                // The first join adds both of its tables. Later joins add only their end table,
                // because each is expected to start where the previous one ended. For example,
                // joins A.x=B.y and B.z=C.w give "A, B, C" and "(A.x = B.y) AND (B.z = C.w)".
                if (innerJoinFrom.length() == 0)
                {
                    innerJoinFrom.append(startTable + ", " + endTable);
                    innerJoinWhere.append("(" + startTable + "." + join.startTableField +
                        " = " + endTable + "." + join.endTableField + ")");
                }
                else
                {
                    innerJoinFrom.append(", " + endTable);
                    innerJoinWhere.append(" AND (" + startTable + "." + join.startTableField +
                        " = " + endTable + "." + join.endTableField + ")");
                }

                join = join.nextJoin;
            }

            // With no joins, the FROM list is just the primary table, IC-prefixed when requested,
            // and the WHERE part stays empty.
            if (innerJoinFrom.length() == 0) {
                innerJoinFrom.append((makeICInnerJoin ? "IC" : "") + primaryObjectTable);
            }
        }

        return new String[] { innerJoinFrom.toString(), innerJoinWhere.toString() };
    }


    /**
     * Deletes the rows of a table for a particular UniqueCollectionID.
     *
     * @param uniqueCollectionID the id that values are being deleted for, or
     *             null for all rows.
     * @param tableName the name of the table to clear.
     */
    protected void clearTable(Integer uniqueCollectionID, String tableName) {

        clearTable(uniqueCollectionID, tableName, "");
    }


    /**
     * Deletes the rows of a table that match the given condition and
     * UniqueCollectionID.
     *
     * @param uniqueCollectionID the id that values are being deleted for, or
     *             null to ignore it.
     * @param tableName the name of the table to clear.
     * @param condition an additional SQL condition, inserted as given.
     */
    protected void clearTable(Integer uniqueCollectionID,
            String tableName, String condition) {

        String where = "";

        // The condition is inserted verbatim. For example, "Removal = 1" with id 5 gives " WHERE
        // Removal = 1 AND UniqueCollectionID = 5". With no condition and a null id, every row is
        // deleted.
        if (condition != null && condition.length() > 0) {

            where = " WHERE " + condition;

            if (uniqueCollectionID != null) {
                where = where + " AND UniqueCollectionID = " + uniqueCollectionID;
            }
        }
        else if (uniqueCollectionID != null) {
            where = " WHERE UniqueCollectionID = " + uniqueCollectionID;
        }

        debugOut("  Deleting contents of " + tableName + where + ".");
        quickUpdateQuery("DELETE FROM " + tableName + where);
    }


    /**
     * Executes a simple un-parameterized update or insert query.
     *
     * @param query String the query to execute.
     */
    protected void quickQuery(String query) {

        debugOut("  Executing query: " + query);
        DatabaseConnector dbConnector = getDatabaseConnector();
        dbConnector.setQuery(query);
        dbConnector.runUpdateQuerySafe();
        dbConnector.close();
    }


    protected void quickUpdateQuery(String query) {

        debugOut("  Executing update query: " + query);
        DatabaseConnector dbConnector = getDatabaseConnector();
        dbConnector.setQuery(query);

        // The connector is closed even if the update throws, unlike quickQuery, which skips close
        // on an exception.
        try {
            dbConnector.runUpdateQuerySafe();
        }
        finally {
            if (dbConnector != null) {
                dbConnector.close();
            }
        }
    }


    /**
     * Sets whether indexing is cancelled. On cancellation the SQL batch
     * controller is told it is no longer needed; the fuzzy date debug file
     * name is reset in either case.
     */
    public void setIndexCancelled(boolean cancel) {

        indexCancelled = cancel;

        // Setting the flag back to false does not tell the batch controller it is needed again.
        if (indexCancelled && sqlBatchController != null) {
            sqlBatchController.setStillNeeded(false);
        }

        // This reset runs on every call, whether or not indexing is being cancelled.
        UcbFuzzyDateMachine.setFZDebugFilename(null);
    }


    public void setProgressListener(TrinityIndexerProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
