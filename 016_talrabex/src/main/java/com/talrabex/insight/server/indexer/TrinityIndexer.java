package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Description: Class to create an index of a repository.</p>
 */

public class TrinityIndexer
implements InsightTableNames
{

    public static final String COMPONENT_NAME = "Insight (v" + InsightVersion.version() + ") Database Indexer";
    public static final String COMPONENT_CODE = "IDX";
    public static final String BUILD_DATE = "23August2007";

    public static final int DEFAULT_DEBUG_LEVEL = 3;

    public static final String PROPS_FILE = "InsightTrinityIndexer.dat";

    public static final String PADDER = "                               ";

    public static final long PROGRESS_DISPLAY_DELAY = 200; // milliseconds between progress display writes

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
     * These caches are shared static state. They are wrapped so that concurrent indexer threads
     * can use single get and put calls without extra locking.
     */
    public static Map thumbFieldsCache = Collections.synchronizedMap(new HashMap());
    public static Map sortFieldsCache = Collections.synchronizedMap(new HashMap());

    protected static int queryMode =  DEFAULT_QUERY_MODE;
    protected static String globalEscapeDelimiter = null;
    protected static String unicodeFieldPrefix = null;
    protected static SqlQueryGenerator sqlQueryGeneratorUtil  = getQueryGenerator();



    public static void main(String[] args)
    {
        boolean bulkLoad = false;
        boolean loadIntoIndex = false;
        boolean removeFromIndex = false;
        boolean useTempIndexFile = false;
        boolean indexHierarchy = false;
        boolean forceOverwrite = false;
        boolean flatObjectBrowser = false;
        int maxChars = DEFAULT_MAX_CHARS;
        boolean updateCaches = false;
        boolean fuzzyDates = false;
        boolean multiPageDocs = false;
        boolean clearTempTables = true;
        int uniqueCollectionID = 0;

        // get the command-line parameters...
        if(args.length >= 1)
        {
            // The index is advanced inside each branch, because some switches consume a following
            // value. Unknown arguments are skipped one at a time.
            for(int I = 0 ; I < args.length ; )
            {
                if(args[I].equalsIgnoreCase("-uid") 
                	|| args[I].equalsIgnoreCase("-uniquecollectionid") )
                {
                	I++;
                	// If the value after -uid is missing or not an integer, uniqueCollectionID
                	// stays 0. The value is then re-read as a switch on the next pass and ignored,
                	// so the run stops at the ID check below.
                	if(I < args.length)
                	{
                		try
                		{
                			uniqueCollectionID = Integer.parseInt(args[I]);
                			I++;
                		}
                		catch(Exception e){}
                	}
                }  
                else if(args[I].equalsIgnoreCase("-h") 
                        || args[I].equalsIgnoreCase("-hierarchy"))
                {
                    I++;
                    indexHierarchy = true;
                }
                else if(args[I].equalsIgnoreCase("-f") || args[I].equalsIgnoreCase("-force"))
                {
                    I++;
                    forceOverwrite = true;
                }
                else if(args[I].equalsIgnoreCase("-stt")
                        || args[I].equalsIgnoreCase("-savetemptables"))
                {
                    I++;
                    clearTempTables = false;
                }
                else if(args[I].equalsIgnoreCase("-u")
                        || args[I].equalsIgnoreCase("-updatecaches"))
                {
                    I++;
                    updateCaches = true;
                }
                else if(args[I].equalsIgnoreCase("-fd")
                        || args[I].equalsIgnoreCase("-fuzzydates"))
                {
                    I++;
                    fuzzyDates = true;
                }
                else if(args[I].equalsIgnoreCase("-mpd")
                        || args[I].equalsIgnoreCase("-mpdgen"))
                {
                    I++;
                    multiPageDocs = true;
                }
                else if(args[I].equalsIgnoreCase("-flatobjbrow"))
                {
                    I++;
                    flatObjectBrowser = true;

                     // maxChars is optional
                    if(I < args.length)
                    {
                        try
                        {
                            maxChars = Integer.parseInt(args[I]);
                            I++;
                        }
                        catch(Exception e){}
                    }
                }
                else if(args[I].equalsIgnoreCase("-b")
                        || args[I].equalsIgnoreCase("-bulk"))
                {
                    I++;
                    bulkLoad = true;
                }
                
                else if(args[I].equalsIgnoreCase("-?") 
                        || args[I].equalsIgnoreCase("-help")
                        || args[I].equalsIgnoreCase("/?"))
                {
                    I++;
                    System.out.println(
                            	"Switches: \n" +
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
                    			"   -?    OR   /?                  : Show this help message."
                            );
                    // Help exits with -1. A missing collection ID exits with 0.
                    System.exit(-1);
                }
                else
                {
                    I++;
                }
            }
        }
		// The ID must be positive. Zero, a negative number or an unparseable value all stop the
		// run here.
		if( uniqueCollectionID <= 0)
		{
        	System.out.println("\n Unique Collection ID is not specified.  Use -help for the usage options");
        	System.exit(0);
		}

        System.out.println("\n" + COMPONENT_NAME + "\nBuild of " + BUILD_DATE + "\n");

        // loadIntoIndex, removeFromIndex and useTempIndexFile are not set by any switch and are
        // passed as false.
        TrinityIndexer indexer = new TrinityIndexer(new Integer(uniqueCollectionID), bulkLoad, loadIntoIndex, removeFromIndex,
                useTempIndexFile, indexHierarchy, forceOverwrite, flatObjectBrowser, maxChars, updateCaches,
                fuzzyDates, multiPageDocs, clearTempTables);

         // index/reindex the database
        indexer.go();
    }

    /**
     * Output a debug message (at default level 3)
     * @param aMessage  the message to write
     */
    public static void debugOut(String aMessage)
    {
        debugOut(aMessage, 3);
    }

    /**
     * Output a debug message
     * @param aMessage  the message to write
     * @param aLevel  level at which to output message
     */
    public static void debugOut(String aMessage, int aLevel)
    {
        Debug.debugOut("IDX: " + aMessage, aLevel);
    }

    /**
     * Output a debug message (at default level 3)
     * @param aMessage  the message to write
     */
    public static void debugOutStay(String aMessage)
    {
        debugOutStay(aMessage, 3);
    }

    /**
     * Output a self-overwriting debug message (to be used for progress messages)
     * @param aMessage  the message to write
     * @param aLevel  level at which to output message
     */
    public static void debugOutStay(String aMessage, int aLevel)
    {
        // The trailing carriage return moves the cursor back to the line start, so the next
        // progress message overwrites this one.
        Debug.debugOutStay("IDX: " + aMessage + "\r", aLevel);
    }

    /**
     * Clear progress messages
     */
    public static void clearDebugOutStay()
    {
        // Overwrites a progress line with spaces at level 3, the same level debugOutStay uses by
        // default.
        Debug.debugOutStay("                                                                               \r", 3);
    }

    /**
     * Get a padding substring
     * @param aLength  length of spaces to return
     */
    public static String getPadderSubstring(int aLength)
    {
        if(aLength < PADDER.length())
            return PADDER.substring(aLength);
        else
            return "";
    }

    /**
     * Retrieve a count of records in the current database table
     * @param aConnector  DatabaseConnector to use for operations
     * @param aTable  table to use for query
     */
    public static int getRecordCount(DatabaseConnector aConnector, String aTable)
    {
        int result = 0;

        if(aConnector != null)
        {
            try
            {
                aConnector.setQuery(SqlQueryGenerator.getCountQuery(aTable, "ValueCount"));

                aConnector.runQuery();
                result = aConnector.getIntegerField("ValueCount");
            }
            catch(Exception blah)
            {
                result = 0;
                debugOut("Exception getting record count:\n" + InsightUtilities.getStackTrace(blah));
            }

            aConnector.close();
        }

        return result;
    }

    /**
     * Get a LONG value for this date
     */
    public static long numeralizeDate(String aDate)
    {
        long result = 0;

        try
        {
            result = InsightUtilities.numeralizeDate(aDate, DEFAULT_DATE_FORMAT_STRING);
        }
        catch(Exception blah)
        {
            debugOut("Couldn't convert date " + aDate + " into millisecond value. Exception:\n" + InsightUtilities.getStackTrace(blah));
        }

        return result;
    }

    /**
     * Format a time string into NN:NN:NN
     */
    public static String formatTimeString(int aSeconds)
    {
        int min = aSeconds / 60;
        int sec = aSeconds % 60;
        int hours = min / 60;
        min = min % 60;

        String tString = "";
        if(hours < 10)
        {
            tString += "0" + hours + ":";
        }
        else
        {
            tString += hours + ":";
        }
        if(min < 10)
        {
            tString += "0" + min + ":";
        }
        else
        {
            tString += min + ":";
        }
        if(sec < 10)
        {
            tString += "0" + sec;
        }
        else
        {
            tString += sec;
        }

        return tString;
    }

    /**
     * Retrieve the stop list from the database
     * @param aConnector  DatabaseConnector to use for operations
     */
    public static String[] getStopList(DatabaseConnector aConnector)
    {
        String[] result = new String[0];
        Vector list = null;

        debugOut("");
        debugOut("Gathering stop-list information.");

        try
        {
            aConnector.setQuery("SELECT * FROM ISSTOPLIST");

            aConnector.runQuery();
            list = new Vector();
            debugOut("");

            int loop = 0;
            while(aConnector.more())
            {
                String temp = aConnector.getStringField("Term");

                list.add(temp);

                debugOut("  Stop-list term #" + (++loop) + ": " + temp);

                aConnector.next();
            }

            aConnector.close();

            // save it off for the return
            result = (String[])list.toArray(new String[]{});
        }
        catch(Exception blahException)
        {
            debugOut("Exception in getStopList():\n" + InsightUtilities.getStackTrace(blahException));
        }
        catch(Error blahError)
        {
            debugOut("Error in getStopList():\n" + InsightUtilities.getStackTrace(blahError));
        }

        return result;
    }

    /**
     * Parse an incoming value into searchable term(s).
     * @param aValue  the incoming value to parse into indexable components
     * @param aStopList  list of stopwords to leave out of the result
     */
    public static Vector parseTerms(String aValue, String[] aStopList)
    {
        Vector result = new Vector();
        String value = "";
        int charCount = 0;
        int pCharCount = 0;

        if(InsightUtilities.isNonEmpty(aValue))
        {
            // Lowercasing happens before the scan, so upper-case ASCII (65-90), which
            // isSkippableCharacter treats as a separator, never reaches it here. Stop-list entries
            // must also be lower case, because they are compared with equals.
            value = aValue.toLowerCase();

            List tList = new Vector();
            boolean isWhiteSpace = false;
            String tKeyword = null;
            int start = 0;
            // Scan one character at a time and cut a keyword at each skippable character. For
            // example, "Red, blue" becomes "red, blue" and yields "red" and "blue". The letters
            // give charCount 3 + 4 = 7 and the comma and space give pCharCount 2, which sums to
            // the length of 9.
            for(int I = 0 ; I < value.length() ; )
            {
                isWhiteSpace = isSkippableCharacter(value.charAt(I));
                if(isWhiteSpace)
                {
                    pCharCount++;
                }
                tKeyword = null;

                 // if at end of value
                if(I == value.length() - 1)
                {
                     // then throw out a keyword
                    if(isWhiteSpace && start < I)
                    {
                        tKeyword = value.substring(start, I);
                    }
                    else if(!isWhiteSpace && start <= I)
                    {
                        tKeyword = value.substring(start);
                    }
                    I++;
                }
                else if(isWhiteSpace)
                {
                     // if not at end, collect up chars looking for keyword
                    if(start < I)
                    {
                        tKeyword = value.substring(start, I);
                    }
                    I++;
                    start = I;
                }
                else // I < value.length() - 1
                {
                    I++;
                }

                if(tKeyword != null)
                {
                    // Stop words and repeated words still count toward charCount, so the length
                    // check below covers every keyword cut, not only the ones returned.
                    charCount += tKeyword.length();
                    tList.add(tKeyword);

                    boolean addIt = true;

                     // see if this is on a stopword list
                    for(int J = 0 ; aStopList != null && J < aStopList.length ; J++)
                    {
                        if(aStopList[J].equals(tKeyword))
                        {
                            addIt = false;
                            break;
                        }
                    }

                     // make sure we don't add the same word twice (like in multiple lines)
                    if(addIt && !result.contains(tKeyword))
                        result.addElement(tKeyword);
                }
            }//for(int)

            // A mismatch is only logged. The terms already collected are still returned.
            if(charCount + pCharCount != value.length())
            {
                debugOut("Potential term parsing error!\nValue: " + value + "\nTerms:" + tList);
            }
        }

        return result;
    }

    public static boolean isSkippableCharacter(char aChar)
    {
        boolean result = false;

        // Skip ASCII character range
        if( (aChar >= 0 && aChar <= 44) ||
            (aChar >= 46 && aChar <= 47) ||
            (aChar >= 58 && aChar <= 96) ||
            (aChar >= 123 && aChar <= 127) )
        {
            result = true;
        }

        // Skip additional separator ranges
       else if( (aChar >= '\uA141' && aChar <= '\uA17e') ||
               (aChar >= '\uA1a1' && aChar <= '\uA1bf') ||
               (aChar >= '\uA3A1' && aChar <= '\uA3B2') ||
               (aChar >= '\uA3a7' && aChar <= '\uA3a9') ||
               (aChar >= '\uA3b0' && aChar <= '\uA3bb') ||
               (aChar >= '\uA3fb' && aChar <= '\uA3Fd') )
        {
           result = true;
        }
       else if( (aChar == '\uA1c4') ||
               (aChar == '\uA3ac') ||
               (aChar == '\uA3Ae') ||
               (aChar == '\uA3Db') ||
               (aChar == '\uA3bf') ||
               (aChar == '\uA3dd') ||
               (aChar == '\uA3e0') )
       {
          result = true;
       }

       return result;
    }


    public static String escapeQuotes(String aValue)
    {
        return getQueryGeneratorUtil().escapeQuotes(aValue);
    }


    /**
     * Put quotes around a String that's been cleared of illegal sequences
     * @param aValue  the string to adjust
     */
    public static String prepStringForQuery(String aValue)
    {
        return getQueryGeneratorUtil().prepStringForQuery(aValue);
    }


    /***
     * Adds a field to object mapping for the given field, value, object, and field grouping.
     * If the field value already exists for the given field, then it uses that ValueID, else creates one
     * Subsequently creates the Field to Object map with field value and given grouping
     * 
     * @param aValue  value to associate to the object
     * @param aObjectID  object ID to associate the value to
     * @param aFieldID  field ID under which the value was found
     * @param aFieldValueType  field type (2 = number, 3 = date, otherwise text)
     * @param aGrouping  grouping identifier for the field (parent ID if this is a hierarchy)
     * @param aPreferredTerm  whether to set this value as the preferred value for this object/field
     * @param aEnabled  whether the value is used in general application queries
     * @param aIsItem  whether this object is an item (otherwise a division)
     * @param aValueIDCounter  counter object to hold last assigned value ID
     * @param aConnector  DatabaseConnector to use for operations
     */
    public static synchronized long addValueMapping(Integer uniqueCollectionID, String aValue, long aObjectID,
            int aFieldID, int aFieldValueType, String aGrouping, boolean aPreferredTerm, boolean aEnabled, boolean aIsItem,
            MutableLong aValueIDCounter, DatabaseConnector aConnector)
    {
        long valueID = 0;
        String tValuesTable = aIsItem ? "ITVALUES" : "DTVALUES";
        String tValueToObjectTable = aIsItem ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT";

        try
        {            
            // Add Value to <DT/IT>VALUES table if it doesn't already exist
            String tValue = aValue.trim();
            boolean tCreateValue = false;

             // for dates, value is in numeral ms. format for multiple querying possibilities
            if(aFieldValueType == 3)
            {
                long val = numeralizeDate(tValue);
                tValue = val + "";
            }

            if(aFieldValueType == 2)
            {
                 // numeric values are written into the statement as a plain decimal literal
                tValue = new BigDecimal(tValue).toPlainString();

                // Attempt to find value previously in the values table for the given field
                aConnector.setQuery("SELECT ValueID, ValueNumber FROM " + tValuesTable +
                        " WHERE (ValueNumber = " + tValue +
                        " AND FieldID = " + aFieldID +
                        " AND Enabled = " + (aEnabled ? "1" : "0") +
                        " AND UniqueCollectionID = " + uniqueCollectionID + ")");
            }
            else // text
            {
                aConnector.setQuery("SELECT ValueID, ValueText FROM " + tValuesTable +
                        " WHERE (ValueText = " + prepStringForQuery(tValue) +
                        " AND FieldID = " + aFieldID +
                        " AND Enabled = " + (aEnabled ? "1" : "0") +
                        " AND UniqueCollectionID = " + uniqueCollectionID + ")");
            }

            aConnector.runQuery();

            if(aConnector.more()) // value exists
            {
                valueID = aConnector.getLongField("ValueID"); 
                tCreateValue = false;
            }
            else // doesn't exist
            {
                tCreateValue = true;
            }

            aConnector.close();

            SqlQueryGenerator tQueryGenerator = getQueryGeneratorUtil();
            if (tCreateValue)
            {
                StringBuffer tFieldsString = new StringBuffer();
                StringBuffer tValuesString = new StringBuffer();

                // With a counter, IDs come from memory and the table is not queried. The counter
                // must start at the table's current maximum, or inserts will collide with existing
                // IDs. Without a counter, MAX+1 is read for every new value.
                if(aValueIDCounter != null)
                {
                    aValueIDCounter.addToValue(1);
                    valueID = aValueIDCounter.getValue();
                }
                else
                {
                    valueID = getMaxValueID(aConnector, tValuesTable) + 1;
                }

                tQueryGenerator.appendFieldAndValue(tFieldsString, "UniqueCollectionID", 2,
                        tValuesString, uniqueCollectionID.toString());
                tQueryGenerator.appendFieldAndValue(tFieldsString, "ValueID", 2,
                        tValuesString, valueID + "");
                tQueryGenerator.appendFieldAndValue(tFieldsString, "FieldID", 2,
                        tValuesString, aFieldID + "");
                tQueryGenerator.appendFieldAndValue(tFieldsString, "Enabled", 2,
                        tValuesString, aEnabled ? "1" : "0");
                // ValueNumber is written unquoted (type 2) and ValueText as quoted text (type 1),
                // matching the column used by the lookup above.
                if(aFieldValueType == 2)
                {
                    tQueryGenerator.appendFieldAndValue(tFieldsString, "ValueNumber", 2, tValuesString, tValue);
                }
                else
                {
                    tQueryGenerator.appendFieldAndValue(tFieldsString, "ValueText", 1, tValuesString, tValue);
                }

                aConnector.setQuery(new StringBuilder()
                        .append("INSERT INTO ").append(tValuesTable).append(" (")
                        .append(tFieldsString.toString()).append(")")
                        .append(" VALUES (")
                        .append(tValuesString.toString()).append(")").toString());

                aConnector.runUpdateQuery();
                aConnector.close();
            }//if(tCreateValue)


            // Add Object to the <DT/IT>VALUETOOBJECT table
            StringBuffer tFieldsString = new StringBuffer();
            StringBuffer tValuesString = new StringBuffer();
            tQueryGenerator.appendFieldAndValue(tFieldsString, "UniqueCollectionID", 2
                    , tValuesString, uniqueCollectionID.toString() );
            tQueryGenerator.appendFieldAndValue(tFieldsString, "ValueID", 2
                    , tValuesString, valueID + "" );
            tQueryGenerator.appendFieldAndValue(tFieldsString, "ObjectID", 2
                    , tValuesString, aObjectID + "" );
            // aGrouping is passed through as numeric type 2, so it must already be a numeric
            // literal.
            tQueryGenerator.appendFieldAndValue(tFieldsString, "Grouping", 2
                    , tValuesString, aGrouping );
            tQueryGenerator.appendFieldAndValue(tFieldsString, "DisplayOrder", 2
                    , tValuesString, "0" );
            tQueryGenerator.appendFieldAndValue(tFieldsString, "Preferred", 2
                    , tValuesString, (aPreferredTerm ? "1" : "0") );

            aConnector.setQuery(new StringBuilder()
                    .append("INSERT INTO ").append(tValueToObjectTable).append(" (")
                    .append(tFieldsString.toString()).append(")")
                    .append(" VALUES (")
                    .append(tValuesString.toString()).append(")").toString());
            aConnector.runUpdateQuery();
            aConnector.close();


        }
        catch (Exception e)
        {
            debugOut("Exception in addValueMapping():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error er)
        {
            debugOut("Error in addValueMapping():\n" + InsightUtilities.getStackTrace(er));
        }

        return valueID;
    }


    /**
     * Add a term mapped to the given object/field/value.
     * @param aTerm  term to associate to the object
     * @param aObjectID  object ID to associate the value to
     * @param aFieldID  field ID under which the value was found
     * @param aGrouping  grouping identifier for the field (parent ID if this is a hierarchy)
     * @param aRemove  whether to remove this mapping instead of adding it
     * @param aIsItem  whether this object is an item (otherwise a division)
     * @param aTermIDCounter  counter object to hold last assigned term ID
     * @param aConnector  DatabaseConnector to use for operations
     */
    public static synchronized long addTermMapping(Integer uniqueCollectionID, String aTerm, long aObjectID,
            int aFieldID, String aGrouping, boolean aRemove, boolean aIsItem, MutableLong aTermIDCounter,
            DatabaseConnector aConnector)
    {
        long tTermID = 0;

        try
        {
            boolean tCreateTerm = false;
            String tTermsTable = aIsItem ? "ITTERMS" : "DTTERMS";
            String tTermToObjectTable = aIsItem ? "ITTERMOBJECTMAP" : "DTTERMOBJECTMAP";


            // attempt to find term in terms table
            aConnector.setQuery("SELECT TermID FROM " + tTermsTable + " WHERE Keyword = " + prepStringForQuery(aTerm));

            aConnector.runQuery();

            if(aConnector.more()) // TermID exists in database
            {
                try
                {
                    tTermID = aConnector.getLongField("TermID");
                }
                catch(Exception e)
                {
                    debugOut("Exception in addTermMapping():\n" + InsightUtilities.getStackTrace(e));
                }

                tCreateTerm = false;
            }
            else // TermID does not exist in database
            {
                tCreateTerm = true;
            }

            aConnector.close();

            // Removal deletes only the object mapping. The term row itself is always left in
            // place.
            if(aRemove)
            {
                // An unknown term cannot have mappings, so there is nothing to delete.
                if(!tCreateTerm) // then the term is already existing in the DB
                {
                    aConnector.setQuery("DELETE FROM " + tTermToObjectTable +
                            " WHERE TermID = " + tTermID +
                            " AND ObjectID = " + aObjectID +
                            " AND FieldID = " + aFieldID +
                            " AND Grouping = " + aGrouping);
                    aConnector.runUpdateQuery();
                    aConnector.close();
                }
            }
            else
            {
                if(tCreateTerm) // Add new TermID to Terms Table
                {
                    // The same counter rule as for values applies: the counter must be seeded with
                    // the table's current maximum TermID.
                    if(aTermIDCounter != null)
                    {
                        aTermIDCounter.addToValue(1);
                        tTermID = aTermIDCounter.getValue();
                    }
                    else
                    {
                        tTermID = getMaxTermID(aConnector, tTermsTable) + 1;
                    }

                    aConnector.setQuery(new StringBuilder()
                            .append("INSERT INTO ").append(tTermsTable)
                            .append(" (TermID, Keyword)")
                            .append(" VALUES (")
                            .append(tTermID).append(", ").append(prepStringForQuery(aTerm))
                            .append(")").toString());
                    aConnector.runUpdateQuery();
                    aConnector.close();
                }

                 // Add Object to the <DT/IT>TERMOBJECTMAP table
                aConnector.setQuery(new StringBuilder()
                        .append("INSERT INTO ").append(tTermToObjectTable)
                        .append(" (UniqueCollectionID, TermID, FieldID, ObjectID, Grouping)")
                        .append(" VALUES (")
                        .append(uniqueCollectionID).append(", ")
                        .append(tTermID).append(", ")
                        .append(aFieldID).append(", ")
                        .append(aObjectID).append(", ")
                        .append(aGrouping)
                        .append(")").toString());
                aConnector.runUpdateQuery();
                aConnector.close();
            }//else

        }
        catch (Exception e)
        {
            debugOut("Exception in addTermMapping():\n" + InsightUtilities.getStackTrace(e));
        }
        catch (Error er)
        {
            debugOut("Error in addTermMapping():\n" + InsightUtilities.getStackTrace(er));
        }

        return tTermID;
    }


    /**
     * Return the value of the last assigned ValueID in the given table.  Used by the mappers.
     * @param aConnector  DatabaseConnector to use for operations
     * @param aTableName  the table to examine for the MAX
     * @return  the MAX value in the ValueID field of the given table
     */
    public static long getMaxValueID(DatabaseConnector aConnector, String aTableName)
    {
        long result = 0;

        aConnector.setQuery("SELECT Max(ValueID) AS MaxID FROM " + aTableName);
        aConnector.runQuery();

        if(aConnector.more())
        {
            try
            {
                result = aConnector.getLongField("MaxID");
            }
            catch(Exception e)
            {
                debugOut("Exception in getMaxValueID():\n" + InsightUtilities.getStackTrace(e));
            }
        }

        aConnector.close();

        return result;
    }


    /**
     * Return the value of the last assigned TermID in the given table.  Used by the mappers.
     * @param aConnector  DatabaseConnector to use for operations
     * @param aTableName  the table to examine for the MAX
     * @return  the MAX value in the TermID field of the given table
     */
    public static long getMaxTermID(DatabaseConnector aConnector, String aTableName)
    {
        long result = 0;

        aConnector.setQuery("SELECT Max(TermID) AS MaxID FROM " + aTableName);
        aConnector.runQuery();

        if(aConnector.more())
        {
            try
            {
                result = aConnector.getLongField("MaxID");
            }
            catch(Exception e)
            {
                debugOut("Exception in getMaxTermID():\n" + InsightUtilities.getStackTrace(e));
            }
        }

        aConnector.close();

        return result;
    }


     /************************** General support utilities ************************/
    /**
     * Retrieve the flat object record for the given ID, creating it if needed
     * @param aRecords  map to holds records for later insertion
     * @param aObjectID  object ID to use to get the flat object record
     * @param aPInfoFields  preferred information field IDs
     * @param aPopulateFieldIDs  IDs for fields being populated, if any
     * @return  TrinityFlatObjectRecord with requested or initialized fields
     */
    public static TrinityFlatObjectRecord getFlatObjectRecord(Map aRecords, long aObjectID, List aPInfoFields, List
            aPopulateFieldIDs)
    {
        Long tID = new Long(aObjectID);
        TrinityFlatObjectRecord result = (TrinityFlatObjectRecord)aRecords.get(tID);

        if(result == null)
        {
            result = new TrinityFlatObjectRecord(aObjectID, aPInfoFields, aPopulateFieldIDs);
            aRecords.put(tID, result);
        }

        return result;
    }



    /***************************** FIELD PROFILE METHODS ****************************/


    /**
     * Retrieve the field profile (basic information about the field) for the given field ID,
     * used in deciding how to process data coming from it
     * @param aFieldID  ID of the field to retrieve
     * @param aConnector  DatabaseConnector to use for operations
     * @return  TrinityFieldProfile with field information
     * @see com.talrabex.insight.server.indexer.TrinityFieldProfile
     */
    protected static TrinityFieldProfile getFieldProfile(int aFieldID, DatabaseConnector aConnector)
    {
        TrinityFieldProfile result = new TrinityFieldProfile();

        try
        {
            SqlQueryGenerator tQueryGenerator = getQueryGenerator();
            tQueryGenerator.addTable("IRFIELDS", null, "*");
            tQueryGenerator.addTable("IRTYPES", null, "TypeCode");
            tQueryGenerator.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 
                    0);
            tQueryGenerator.appendToWhere("(IRFIELDS.FieldID = " + aFieldID + ")");

            aConnector.setQuery(tQueryGenerator.getQuery());
            debugOut("Get field profile query:\n" + aConnector.getQuery());
            aConnector.runQuery();

            if(aConnector.more())
            {
                result.fieldName = aConnector.getFieldByName("FieldName");
                result.fieldID = aConnector.getIntegerField("FieldID");

                String tFieldType = aConnector.getFieldByName("TypeCode");
                result.fieldValueName = TrinityConnector.getFieldValueName(tFieldType);
            }
        }
        catch(Exception blahException)
        {
            debugOut("Exception in getFieldProfile():\n" + InsightUtilities.getStackTrace(blahException));
        }

        aConnector.close();
        return result;
    }


    /**
     * Retrieve the field profile (basic information about the field) for the given field name,
     * used in deciding how to process data coming from it
     * @param aFieldName  name of the field to retrieve
     * @param aConnector  DatabaseConnector to use for operations
     * @return  TrinityFieldProfile with field information
     * @see com.talrabex.insight.server.indexer.TrinityFieldProfile
     */
    protected static TrinityFieldProfile getFieldProfile(String aFieldName, DatabaseConnector aConnector)
    {
        TrinityFieldProfile result = new TrinityFieldProfile();

        try
        {
            SqlQueryGenerator tQueryGenerator = getQueryGenerator();
            tQueryGenerator.addTable("IRFIELDS", null, "*");
            tQueryGenerator.addTable("IRTYPES", null, "TypeCode");
            tQueryGenerator.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID",
                    0);
            tQueryGenerator.appendToWhere("(IRFIELDS.FieldName = " + prepStringForQuery(aFieldName) + ")");

            aConnector.setQuery(tQueryGenerator.getQuery());
            debugOut("Get field profile query:\n" + aConnector.getQuery());
            aConnector.runQuery();

            if(aConnector.more())
            {
                result.fieldName = aConnector.getFieldByName("FieldName");
                result.fieldID = aConnector.getIntegerField("FieldID");

                String tFieldType = aConnector.getFieldByName("TypeCode");
                result.fieldValueName = TrinityConnector.getFieldValueName(tFieldType);
            }
        }
        catch(Exception blahException)
        {
            debugOut("Exception in getFieldProfile():\n" + InsightUtilities.getStackTrace(blahException));
        }

        aConnector.close();
        return result;
    }




}
