package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MiscFieldCriterion;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class wraps the Insight Backend to allow the server to talk to a Backend via a DatabaseConnector, irregardless
 * of what form the database takes.
 */
public class InsightBackendConnector implements InsightBackend
{
    /** Lock object to support snychronization of IDs */
    public static Object MAX_IDS_LOCK_OBJ = new Object();

    // Database tables
    public String IG_TABLE_FIELDS = "Fields";
    /**
     * The table names are per-instance and not final, and every query built here reads them at
     * build time.
     */
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
    public String IG_TABLE_GROUPS = "Groups";
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";
    public String IG_TABLE_KEYWORDS = "Keywords";
    public String IG_TABLE_MAX_IDS = "MaxIDs";
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
    public String IG_TABLE_OBJECTS = "Objects";
    public String IG_TABLE_REVERSE_LOOKUP = "ReverseLookup";

    /** database fields */
    protected String[] fields;

    /** The fields used for sorting */
    protected String[] sortFields = new String[1];

    /** If true, then controls the code to use LOWER() when comparing field values for searcing - ie. - caseSensitive = false */
    protected boolean useLowerCaseCommand = false;

    /** If true, then controls the code to append the LOWER command on the search value when comparing field values for searcing - ie. - caseSensitive = false */
    protected boolean useLowerCaseCommandOnSearchValue = false;

    // Indicates whether the backend has the fields defined to support fuzzy date searching.
    protected boolean supportsFuzzyDates = false;

    /** The DatabaseConnector used fro search methods */
    protected DatabaseConnector searchDatabaseConnector = null;

    /**
     * Returns the Image ID of the row you're pointing to (as a long)
     *
     * @return long, the image ID
     */
    public long getImageID()
    {
        try
        {
            return Long.parseLong(searchDatabaseConnector.getFieldByName("ImageID"));
        }
        catch (Exception ex)
        {
            debugOut("error in getImageID.");
        }

        // -1 signals a missing or non-numeric ImageID.
        return -1L;
    }

    /**
     * Returns the Image ID of the row you're pointing to (as a long)
     *
     * @return long, the image ID
     */
    public long getImageRef()
    {
        return getImageID();
    }

    /**
     * Gets the media type for the current row.
     *
     * @return int, the Media Type for the current row
     */
    public int getMediaType()
    {
        int retVal = 0;

        try
        {
            retVal = searchDatabaseConnector.getIntegerFieldByName("MediaType");
        }
        catch (Exception ex)
        {
            debugOut("Exception in getMediaType(): " + ex);
        }

        // Zero, negative or unreadable media types are reported as 1, so callers always get a
        // value of at least 1.
        if (retVal < 1)
        {
            retVal = 1;
        }

        return retVal;
    }

    /**
     * Returns the database absolute ordering field
     *
     * @return int, the absolute order
     */
    public int getAbsoluteOrder()
    {
        int retVal = 0;

        try
        {
            retVal = searchDatabaseConnector.getIntegerField("AbsoluteOrder");
        }
        catch(Exception ex)
        {
            debugOut("Exception in getAbsoluteOrder(): " + ex);
        }

        // Negative or unreadable orders are reported as 0.
        if (retVal < 0)
        {
            retVal = 0;
        }

        return retVal;
    }

    /**
     * Returns true if that object has an MVI series. Otherwise false.
     *
     * @return booloean, true/false if mvi series
     */
    public boolean hasMviSeries()
    {
        boolean retVal = false;

        try
        {
            // Only a stored value of exactly 1 counts. Other values, or a failed read, give false.
            retVal = (searchDatabaseConnector.getIntegerFieldByName("MviSeries") == 1);
        }
        catch(Exception ex) { }

        return retVal;
    }

    /**
     * Returns true if that object has an MPD series. Otherwise false.
     *
     * @return booloean, true/false if mpd series
     */
    public boolean hasMpdSeries()
    {
        boolean retVal = false;

        try
        {
            retVal = (searchDatabaseConnector.getIntegerFieldByName("MpdSeries") == 1);
        }
        catch(Exception ex) { }

        return retVal;
    }

    /**
     * Returns the caption text for the current row.
     *
     * @return String, the caption text for the field specified in the catalog file
     */
    public String getText(int caption)
    {
        try
        {
            // Catalog names "Width" and "Height", in any case, map to the ObjectWidth and
            // ObjectHeight columns. Any failure, including a caption index outside fields, returns
            // "".
            if (fields[caption].equalsIgnoreCase("Width"))
            {
                return searchDatabaseConnector.getFieldByName("ObjectWidth");
            }
            else if (fields[caption].equalsIgnoreCase("Height"))
            {
                return searchDatabaseConnector.getFieldByName("ObjectHeight");
            }
            else
            {
                return searchDatabaseConnector.getFieldByName(fields[caption]);
            }
        }
        catch (Exception ex) { }

        return "";
    }

    /**
     * Gets the text for the field specified for sorting
     *
     * @param caption, the index of the sort field we're referencing
     *
     * @return String, the sort text
     */
    public String getSortText(int caption)
    {
        try
        {
            // sortFields starts with one slot, so only index 0 works until it is replaced. Any
            // other index returns "".
            if (sortFields[caption].equalsIgnoreCase("Width"))
            {
                return searchDatabaseConnector.getFieldByName("ObjectWidth");
            }
            else if (sortFields[caption].equalsIgnoreCase("Height"))
            {
                return searchDatabaseConnector.getFieldByName("ObjectHeight");
            }
            else
            {
                return searchDatabaseConnector.getFieldByName(sortFields[caption]);
            }
        }
        catch (Exception ex) { }

        return "";
    }

    /**
     * Retrieves the 'filehandle' (URL) to the stored media for the current row (ie.the actual image, audio, mpd, mvi, etc. files.)
     *
     * @return String, the URL to the storec media (ie. the actual image, audio, mpd, mvi, etc. files)
     */
    public String getThumbnail()
    {
        try
        {
            return getMediaUrl(searchDatabaseConnector);
        }
        catch(Exception ex)
        {
            debugOut("error in getThumbnail.");
        }

        // On failure a non-null message string is returned instead of a URL, so callers cannot
        // tell the two apart by checking for null.
        return new String("Error: InsightBackendConnector/getThumbnail().");
    }

    /**
     * Returns the width of the final image we're going to send to the client side
     *
     * @return int, the wifth of the image
     */
    public int getImageWidth()
    {
        try
        {
            // 0 is returned when the thumbnail width is missing or not numeric.
            return Integer.parseInt(searchDatabaseConnector.getFieldByName("ThumbWidth"));
        }
        catch (Exception ex) { }

        return 0;
    }

    /**
     * Returns the height of the final image we're going to send to the client side
     *
     * @return int, the height of the image
     */
    public int getImageHeight()
    {
        try
        {
            // 0 is returned when the thumbnail height is missing or not numeric.
            return Integer.parseInt(searchDatabaseConnector.getFieldByName("ThumbHeight"));
        }
        catch (Exception ex) { }

        return 0;
    }

    /**
     * Constructs and returns the search criteria clause for a backend query, given an vector
     * of available/appropriate field criterion objects.
     *
     * @param fieldCriteria FieldCriterion[]
     * @return String
     */
    protected String createCriteriaClause(FieldCriterion[] fieldCriteria)
    {
        StringBuffer retBuf = new StringBuffer();

        if (fieldCriteria != null)
        {
            ObjectIndicatorFieldCriterion objectIndicatorFieldCriterion = null;
            MviFieldCriterion mviFieldCriterion = null;
            MpdFieldCriterion mpdFieldCriterion = null;
            AudioFieldCriterion audioFieldCriterion = null;
            VideoFieldCriterion videoFieldCriterion = null;
            QtvrFieldCriterion qtvrFieldCriterion = null;
            MiscFieldCriterion miscFieldCriterion = null;
            FuzzyDateFieldCriterion fuzzyDateFieldCriterion = null;
            LinkFieldCriterion linkFieldCriterion = null;

            for (int i = 0; i < fieldCriteria.length; i++)
            {
                if (fieldCriteria[i] == null)
                {
                    // The criterion in this position is null - skip it and go to the next.
                    continue;
                }
                else if (fieldCriteria[i] instanceof ObjectIndicatorFieldCriterion) // find the record that matches the given Object ID and Image ID
                {
                    objectIndicatorFieldCriterion = (ObjectIndicatorFieldCriterion)fieldCriteria[i];

                    // The joiner comes from the criterion being added: booleanOperator 1 gives AND
                    // and any other value gives OR. Nothing is joined before the first clause, so
                    // the first criterion's operator is ignored. AND/OR between criteria is
                    // grouped only by SQL precedence unless paren is used.
                    if (retBuf.length() > 0)
                    {
                        if (objectIndicatorFieldCriterion.booleanOperator == 1)
                        {
                            retBuf.append(" AND ");
                        }
                        else
                        {
                            retBuf.append(" OR ");
                        }
                    }

                    retBuf.append("(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + objectIndicatorFieldCriterion.getObjectID() + " AND " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = " + objectIndicatorFieldCriterion.getImageID() + ")");
                }
                else if (fieldCriteria[i] instanceof MviFieldCriterion) // find all records that have MVI series
                {
                    mviFieldCriterion = (MviFieldCriterion)fieldCriteria[i];

                    if (retBuf.length() > 0)
                    {
                        if (mviFieldCriterion.booleanOperator == 1)
                        {
                            retBuf.append(" AND ");
                        }
                        else
                        {
                            retBuf.append(" OR ");
                        }
                    }

                    retBuf.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1)");
                }
                else if (fieldCriteria[i] instanceof MpdFieldCriterion) // find all records that have MPD series
                {
                    mpdFieldCriterion = (MpdFieldCriterion)fieldCriteria[i];

                    if (retBuf.length() > 0)
                    {
                        if (mpdFieldCriterion.booleanOperator == 1)
                        {
                            retBuf.append(" AND ");
                        }
                        else
                        {
                            retBuf.append(" OR ");
                        }
                    }

                    retBuf.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1)");
                }
                else if (fieldCriteria[i] instanceof AudioFieldCriterion) // find all records that have AUDIO media files
                {
                    audioFieldCriterion = (AudioFieldCriterion)fieldCriteria[i];

                    if (retBuf.length() > 0)
                    {
                        if (audioFieldCriterion.booleanOperator == 1)
                        {
                            retBuf.append(" AND ");
                        }
                        else
                        {
                            retBuf.append(" OR ");
                        }
                    }

                    // Media type codes used by these filters are 2 audio, 3 video, 4 QTVR and 5
                    // other. They must match the MediaType values stored in ImageFiles.
                    retBuf.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 2 + ")");
                }
                else if (fieldCriteria[i] instanceof VideoFieldCriterion) // find all records that have VIDEO media files
                {
                    videoFieldCriterion = (VideoFieldCriterion)fieldCriteria[i];

                    if (retBuf.length() > 0)
                    {
                        if (videoFieldCriterion.booleanOperator == 1)
                        {
                            retBuf.append(" AND ");
                        }
                        else
                        {
                            retBuf.append(" OR ");
                        }
                    }

                    retBuf.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 3 + ")");
                }
                else if(fieldCriteria[i] instanceof QtvrFieldCriterion) // find all records that have QTVR media files
                {
                    qtvrFieldCriterion = (QtvrFieldCriterion)fieldCriteria[i];

                    if (retBuf.length() > 0)
                    {
                        if (qtvrFieldCriterion.booleanOperator == 1)
                        {
                            retBuf.append(" AND ");
                        }
                        else
                        {
                            retBuf.append(" OR ");
                        }
                    }

                    retBuf.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 4 + ")");
                }
                else if(fieldCriteria[i] instanceof MiscFieldCriterion) // find all records that have Other media files
                {
                    miscFieldCriterion = (MiscFieldCriterion)fieldCriteria[i];

                    if (retBuf.length() > 0)
                    {
                        if (miscFieldCriterion.booleanOperator == 1)
                        {
                            retBuf.append(" AND ");
                        }
                        else
                        {
                            retBuf.append(" OR ");
                        }
                    }

                    retBuf.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 5 + ")");
                }
                else if (fieldCriteria[i] instanceof FuzzyDateFieldCriterion && fieldCriteria[i].fieldMapping != null)
                {
                    fuzzyDateFieldCriterion = (FuzzyDateFieldCriterion)fieldCriteria[i];

                    // When fuzzy dates are unsupported the criterion is dropped silently, with no
                    // joiner, so the rest of the query still runs.
                    if (supportsFuzzyDates)
                    {
                        String fuzzyDateQuery = "";
                        Vector finalFields = fieldCriteria[i].fieldMapping.getFinalFields();
                        Field field = null;

                        if (finalFields != null)
                        {
                            for (int fieldInx = 0; fieldInx < finalFields.size(); fieldInx++)
                            {
                                field = (Field)finalFields.elementAt(fieldInx);
                                // Only fields flagged as dates take part. The range is
                                // containment: a stored span must start on or after the start day
                                // and end on or before the end day. For example, Date_Start
                                // 2451600 and Date_End 2451700 match the range 2451545 to 2451910.
                                if (field != null && field.date)
                                {
                                    fuzzyDateQuery = fuzzyDateQuery + (fuzzyDateQuery.length() > 0 ? " OR " : "") +
                                            "(" +
                                            convertFieldName(field.fieldName + "_Start") + " >= " + fuzzyDateFieldCriterion.getStartJulian() +
                                            " AND " +
                                            convertFieldName(field.fieldName + "_End") + " <= " + fuzzyDateFieldCriterion.getEndJulian() +
                                            ")";
                                }
                            }
                        }

                        // An empty date clause, with no date fields in the mapping, adds nothing
                        // and no joiner.
                        if (fuzzyDateQuery.length() > 0)
                        {
                            if (retBuf.length() > 0)
                            {
                                if (fuzzyDateFieldCriterion.booleanOperator == 1)
                                {
                                    retBuf.append(" AND ");
                                }
                                else
                                {
                                    retBuf.append(" OR ");
                                }
                            }
                            retBuf.append("(" + fuzzyDateQuery + ")");
                        }
                    }
                }
                else if (fieldCriteria[i] instanceof LinkFieldCriterion &&
                        (fieldCriteria[i].relationship != 0 ||
                        ((LinkFieldCriterion)fieldCriteria[i]).getFuzzyDateJulianRange() != null) &&
                        fieldCriteria[i].fieldMapping != null && fieldCriteria[i].fieldMapping instanceof LinkFieldMapping)
                {
                    linkFieldCriterion = (LinkFieldCriterion)fieldCriteria[i];
                    String linkClause = "";

                    // A fuzzy date range takes precedence over a relationship on the same link
                    // criterion. The relationship is ignored when a range is present.
                    if (linkFieldCriterion.getFuzzyDateJulianRange() != null)
                    {
                        // We have a fuzzy date condition.

                        if (linkFieldCriterion.fieldMapping.isFuzzyDateSearchable())
                        {
                            // The fuzzy date field/column family in the catalog is configured to be fuzzy date
                            // searchable, so construct the clause for that.
                            String fuzzyDateColumnPrefix = underscoreFieldName(fieldCriteria[i].fieldMapping.fieldName);
                            // Link matches are resolved by subquery against IRLINKREPOSITORY,
                            // limited by the link code clause built from the collection key,
                            // client addresses and group shells. This table name is fixed and is
                            // not taken from the configurable IG_TABLE_* names.
                            linkClause = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (" +
                                    "SELECT ImageID FROM " + "IRLINKREPOSITORY" + " WHERE " + createLinkCodeClause(linkFieldCriterion.getCollectionKey(), linkFieldCriterion.getClientIP(), linkFieldCriterion.getLocalClientIP(), linkFieldCriterion.getUserGroupShells()) +
                                    " AND " + fuzzyDateColumnPrefix + "_Start" + " >= " + linkFieldCriterion.getFuzzyDateJulianRange().getStartJulian() +
                                    " AND " + fuzzyDateColumnPrefix + "_End" + " <= " + linkFieldCriterion.getFuzzyDateJulianRange().getEndJulian() +
                                    "))";
                        }
                    }
                    else
                    {
                        // We have a relationship condition.

                        String originalFieldValue = "";
                        String searchValue = "";
                        boolean appendLowerCmd = false;

                        // Case-insensitive mode: the column is wrapped in LOWER(). The search
                        // value is lowercased here in Java, or, when
                        // useLowerCaseCommandOnSearchValue is set, appendLowerCmd asks for LOWER()
                        // to be applied in SQL instead.
                        if (useLowerCaseCommand) // LOWER() command support
                        {
                            originalFieldValue = "(LOWER(" + underscoreFieldName(fieldCriteria[i].fieldMapping.fieldName) + "))";
                        }
                        else
                        {
                            originalFieldValue = "(" + underscoreFieldName(fieldCriteria[i].fieldMapping.fieldName) + ")";
                        }

                        searchValue = escapeSpecialCharacters(fieldCriteria[i].equivalence.getSearchValue());

                        if (useLowerCaseCommand) // LOWER() command support
                        {
                            if (searchValue == null)
                            {
                                searchValue = "LOWER('" + searchValue + "')";
                            }
                            else
                            {
                                if (useLowerCaseCommandOnSearchValue)
                                {
                                    appendLowerCmd = true;
                                }
                                else
                                {
                                    searchValue = searchValue.toLowerCase();
                                }
                            }
                        }

                        linkClause = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (" +
                                "SELECT ImageID FROM " + "IRLINKREPOSITORY" + " WHERE " + createLinkCodeClause(linkFieldCriterion.getCollectionKey(), linkFieldCriterion.getClientIP(), linkFieldCriterion.getLocalClientIP(), linkFieldCriterion.getUserGroupShells()) +
                                " AND " + createEquivalenceRelationshipClause(originalFieldValue, 1, fieldCriteria[i].relationship, searchValue, appendLowerCmd) +
                                "))";
                    }

                    if (linkClause.length() > 0)
                    {
                        if (retBuf.length() > 0)
                        {
                            if (linkFieldCriterion.booleanOperator == 1)
                            {
                                retBuf.append(" AND ");
                            }
                            else
                            {
                                retBuf.append(" OR ");
                            }
                        }

                        retBuf.append(linkClause);
                    }
                }
                else if (fieldCriteria[i] != null && fieldCriteria[i].fieldMapping != null && fieldCriteria[i].relationship != 0)
                {
                    String originalFieldValue = "";
                    String searchValue = "";
                    boolean appendLowerCmd = false;
                    boolean foundMultipleFields = false;
                    Vector finalFields = fieldCriteria[i].fieldMapping.getFinalFields();
                    Field field = null;

                    if (finalFields != null)
                    {
                        for (int fieldInx = 0; fieldInx < finalFields.size(); fieldInx++)
                        {
                            field = (Field)finalFields.elementAt(fieldInx);

                            // Every final field with a non-zero fieldType is tested against the
                            // same value, and the tests are ORed in one group. For example, a
                            // mapping to Title and Subtitle gives "(<Title test> OR <Subtitle
                            // test>)". Fields with fieldType 0 are skipped.
                            if (field != null && field.fieldType != 0)
                            {
                                // The flag records that the group has been opened. If no field
                                // qualifies, nothing is appended, not even the joiner, and the
                                // criterion is dropped.
                                if (foundMultipleFields == false)
                                {
                                    if (retBuf.length() > 0)
                                    {
                                        if (fieldCriteria[i].booleanOperator == 1)
                                        {
                                            retBuf.append(" AND ");
                                        }
                                        else
                                        {
                                            retBuf.append(" OR ");
                                        }
                                    }

                                    // paren 1 opens an extra group before this criterion and paren
                                    // 2 closes one after it, so a caller can group several
                                    // criteria. For example, A OR B marked 1 and 2, followed by
                                    // AND C, gives "((A) OR (B)) AND (C)". The counts of 1s and 2s
                                    // must match or the SQL is unbalanced.
                                    if (fieldCriteria[i].paren == 1)
                                    {
                                        retBuf.append("(");
                                    }

                                    retBuf.append("(");
                                    foundMultipleFields = true;
                                }
                                else
                                {
                                    retBuf.append(" OR ");
                                }

                                // The column name and search value are rebuilt for each field
                                // because the column changes, while the value is the same for
                                // every field.
                                if (useLowerCaseCommand) // LOWER() command support
                                {
                                    originalFieldValue = "(LOWER(" + convertFieldName(field.fieldName) + "))";
                                }
                                else
                                {
                                    originalFieldValue = "(" + convertFieldName(field.fieldName) + ")";
                                }

                                searchValue = escapeSpecialCharacters(fieldCriteria[i].equivalence.getSearchValue());

                                if (useLowerCaseCommand) // LOWER() command support
                                {
                                    if (searchValue == null)
                                    {
                                        searchValue = "LOWER('" + searchValue + "')";
                                    }
                                    else
                                    {
                                        if (useLowerCaseCommandOnSearchValue)
                                        {
                                            appendLowerCmd = true;
                                        }
                                        else
                                        {
                                            searchValue = searchValue.toLowerCase();
                                        }
                                    }
                                }

                                retBuf.append(createEquivalenceRelationshipClause(originalFieldValue, field.fieldType, fieldCriteria[i].relationship, searchValue, appendLowerCmd));
                            }
                        }
                    }

                    if (foundMultipleFields)
                    {
                        retBuf.append(")");

                        if (fieldCriteria[i].paren == 2)
                        {
                            retBuf.append(")");
                        }
                    }
                }
            }
        }

        return retBuf.toString();
    }

    /**
     * Constructs a keyword clause from an array of criteria and an optional Table name or alias.
     * The fields are ANDED together.
     *
     * @param keywords
     * @param table
     * @return keyword clause
     */
    protected String createKeywordClause(String[] keywords, String table)
    {
        StringBuffer whereClause = new StringBuffer();
        String valueTextField = null;
        String firstTableInJoin;
        StringTokenizer tokenz = null;
        boolean first = true;
        String keyword = null;

        if (table != null && table.length() > 0)
        {
            // The table or alias prefixes only the outer ObjectID. The subquery always uses the
            // ReverseLookup and Keywords table names.
            firstTableInJoin = table + ".";
        }
        else
        {
            firstTableInJoin = "";
        }

        if (keywords != null && keywords.length > 0)
        {
            valueTextField = IG_TABLE_KEYWORDS + ".ValueText";
            boolean appendLowerCmd = false;

            if (useLowerCaseCommand) // LOWER() command support
            {
                valueTextField = "LOWER(" + valueTextField + ")";
            }

            for (int i = 0; i < keywords.length; i++)
            {
                // Every whitespace-separated word of every keyword becomes its own subquery, and
                // all are ANDed. For example, {"red barn", "oak"} requires an object to match
                // "red", "barn" and "oak". Empty or blank entries add nothing, and if all are
                // blank the result is "".
                tokenz = new StringTokenizer(keywords[i]);

                while (tokenz.hasMoreTokens())
                {
                    // first is set once for the whole array, so words from different keywords are
                    // joined like words within one keyword.
                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        whereClause.append(" AND ");
                    }

                    // convertKeyword runs before lowercasing, so any case handling applies to its
                    // output.
                    keyword = convertKeyword(tokenz.nextToken());
                    appendLowerCmd = false;

                    if (useLowerCaseCommand) // LOWER() command support
                    {
                        if (keyword == null)
                        {
                            keyword = "LOWER('" + keyword + "')";
                        }
                        else
                        {
                            if (useLowerCaseCommandOnSearchValue)
                            {
                                appendLowerCmd = true;
                            }
                            else
                            {
                                keyword = keyword.toLowerCase();
                            }
                        }
                    }

                    whereClause.append("(" + firstTableInJoin + "ObjectID = ANY (SELECT ");
                    whereClause.append(IG_TABLE_REVERSE_LOOKUP + ".ObjectID");
                    whereClause.append(" FROM " + IG_TABLE_REVERSE_LOOKUP + ", " + IG_TABLE_KEYWORDS);
                    whereClause.append(" WHERE (" + IG_TABLE_REVERSE_LOOKUP + ".ValueID = " + IG_TABLE_KEYWORDS + ".ValueID) AND ");

                    if (appendLowerCmd)
                    {
                        // The extra closing parenthesis closes LOWER(. Both forms open and close
                        // the same number of groups.
                        whereClause.append("(" + valueTextField + " LIKE LOWER(" +
                                prepStringForQuery(keyword, false) + "))))");
                    }
                    else
                    {
                        whereClause.append("(" + valueTextField + " LIKE " +
                                prepStringForQuery(keyword, false) + ")))");
                    }
                }
            }
        }

        return whereClause.toString();
    }


    /**
     * Gets the next available Group ID.
     *
     * @return The groupID.
     */
    protected int getNextGroupId()
    {
        // -3 is the failure value. A valid result is always at least 1, since the base is raised
        // to at least 0 before the increment.
        int groupId = -3;

        // Synchronize because if multiple threads hit this method all at once, each thread could
        // get the same ID.
        synchronized (MAX_IDS_LOCK_OBJ)
        {
            DatabaseConnector db = getDatabaseConnector();

            try
            {
                db.setQuery("SELECT MaxGroupID FROM " + IG_TABLE_MAX_IDS);
                db.runQuery();

                groupId = db.getIntegerFieldByName("MaxGroupID");
                // The connector is closed before it is reused, because the same object runs the
                // fallback query and the UPDATE.
                db.close();

                // A stored MaxGroupID of zero or less, or a failed read that leaves 0, means no
                // counter has been kept yet, so the highest existing GroupID is used as the base.
                // For example, MaxIDs holding 0 with Groups topping out at 17 yields 18.
                if (groupId <= 0)
                {
                    // No max ID stored - fall back to the highest existing group ID.
                    db.setQuery("SELECT Max(GroupID) AS MaxGroupID FROM " + IG_TABLE_GROUPS);
                    db.runQuery();

                    groupId = db.getIntegerFieldByName("MaxGroupID");
                    db.close();
                }

                // The returned ID is always one past the base. For example, MaxIDs holding 41
                // makes this call return 42 and store 42, so the next call starts from 42.
                groupId++;

                // update the DB to prevent duplicate groupIDs from being generated
                db.setQuery("UPDATE " + IG_TABLE_MAX_IDS + " Set MaxGroupID = " + groupId);
                db.runUpdateQuery();
            }
            catch (Exception ex)
            {
                debugOut("Excetpion in getNextGroupId():\n" + InsightUtilities.getStackTrace(ex));
                // Any failure, including one in the final UPDATE after the increment, reports -3,
                // so callers never get an ID that might not have been recorded.
                groupId = -3;
            }

            db.close();
        }

        return groupId;
    }

    /**
     * This method will determine if this backend supports the fuzzy date searching feature.  If this method
     * returns false, then no fuzzy date search field/column related criteria will be added to the search query.
     *
     * @return True if fuzzy date searching is supported, False otherwise.
     */
    public boolean getFuzzyDateSupport()
    {
        boolean fuzzyDateSupport = false;
        String error = "";
        Vector fieldNames = null;
        DatabaseConnector db1 = getDatabaseConnector();
        DatabaseConnector db2 = getDatabaseConnector();

        try
        {
            db1.setQuery("SELECT * FROM " + IG_TABLE_FIELDS + " WHERE IsDate = 1;");
            db1.runQuery();

            if (db1.more())
            {
                fieldNames = new Vector();

                // There are date fields!
                while (db1.more())
                {
                    String fieldName = db1.getFieldByName("FieldName");

                    // Add fields to check for to list
                    fieldNames.addElement(fieldName.replace(' ', '_') + "_Start");
                    fieldNames.addElement(fieldName.replace(' ', '_') + "_End");

                    db1.next();
                }

                // Check for columns with metadata.
                fuzzyDateSupport = SqlQueryGenerator.doesColumnExist(db2, fieldNames, IG_TABLE_OBJECTS);
            }
            else
            {
                error = "No date fields founds.";
            }
        }
        catch (Exception ex)
        {
            debugOut("Exception in getFuzzyDateSupport(), exc:\n" + InsightUtilities.convertStackTraceToString(ex));
            fuzzyDateSupport = false;
        }
        catch (Error err)
        {
            debugOut("Error in getFuzzyDateSupport(), err: " + InsightUtilities.convertStackTraceToString(err));
            fuzzyDateSupport = false;
        }

        db1.close();
        db2.close();

        // Debug output
        if (fuzzyDateSupport)
        {
            debugOut("Fuzzy dates supported.");
        }
        else
        {
            if (fieldNames != null && fieldNames.size() > 0)
            {
                for (int i = 0; i < fieldNames.size(); i++)
                {
                    // Builds a readable list of the missing columns. For example, two columns give
                    // "Field(s) Objects.A_Start, or Objects.A_End are not defined."
                    if (error.length() == 0)
                    {
                        error += "Field(s) ";
                    }
                    else
                    {
                        error += ", ";
                        if (i == fieldNames.size() - 1)
                        {
                            error += "or ";
                        }
                    }

                    error += IG_TABLE_OBJECTS + "." + (String)fieldNames.elementAt(i);
                }

                error += " are not defined.";
            }

            debugOut("Fuzzy dates not supported: " + error);
        }

        return fuzzyDateSupport;
    }

    /**
     * Determines if the backend contains link data for any of the images for the given link code.  Returns false if
     * there is none.
     *
     * @param linkCodeLike
     * @return boolean true indicates at least one link repository row matches the link code
     */
    public boolean containsLinkData(String linkCodeLike)
    {
        boolean foundLinkCode = false;

        // A null or empty link code returns false without touching the database.
        if (linkCodeLike != null && linkCodeLike.length() > 0)
        {
            DatabaseConnector db = getDatabaseConnector();
            SqlQueryGenerator newQuery = getQueryGenerator();

            try
            {
                newQuery.addTable("IRLINKREPOSITORY", null, new String[] {"COUNT(*) AS LinkCount"});
                // linkCodeLike is used as a LIKE pattern, so any wildcards must already be in it.
                newQuery.appendToWhere("IRLINKREPOSITORY.LinkCode LIKE " + prepStringForQuery(linkCodeLike));

                db.setQuery(newQuery.getQuery());
                debugOut("Link data contains query:\n" + db.getQuery());
                db.runQuery();

                foundLinkCode = db.getIntegerFieldByName("LinkCount") > 0;
            }
            catch (Exception exc)
            {
                // A failed count is reported as no link data.
                debugOut("Exception in containsLinkData():\n" + InsightUtilities.convertStackTraceToString(exc));
            }

            db.close();
        }

        return foundLinkCode;
    }
}
