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

public class InsightBackendConnector implements InsightBackend {

    public String IG_TABLE_FIELDS = "Fields";
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
    public String IG_TABLE_GROUPS = "Groups";
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";
    public String IG_TABLE_KEYWORDS = "Keywords";
    public String IG_TABLE_MAX_IDS = "MaxIDs";
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
    public String IG_TABLE_OBJECTS = "Objects";
    public String IG_TABLE_REVERSE_LOOKUP = "ReverseLookup";

    protected String[] fields;
    protected String[] sortFields = new String[1];

    /**
     * Used to determine whether to use the sql command "LOWER" on the field
     * names.  If this is true, then the field name will be converted to
     * lower case before preforming the sql query.
     */
    protected boolean useLowerCaseCommand = false;

    /**
     * similar to useLowerCaseCommand, if this is true then the search value
     * will be converted to lower case in the sql string rather than in java.
     */
    protected boolean useLowerCaseCommandOnSearchValue = false;

    /**
     * Used to determine whether fuzzy dates are supported, if so the tables have
     * _Start & _End fields.
     */
    protected boolean supportsFuzzyDates = false;

    protected DatabaseConnector searchDatabaseConnector = null;
    protected int totalRecords = 0;

    public static Object MAX_IDS_LOCK_OBJ = new Object();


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
                        if (oiFC.booleanOperator == 1) {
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
                        if (mviFC.booleanOperator == 1) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1)");
                } else if ((fc != null) && (fc instanceof MpdFieldCriterion)) {
                    mpdFC = (MpdFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (mpdFC.booleanOperator == 1) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }
                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1)");

                } else if ((fc != null) && (fc instanceof AudioFieldCriterion)) {
                    audioFC = (AudioFieldCriterion)fc;
                    if (criteriaString.length() > 0) {
                        if (audioFC.booleanOperator == 1) {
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
                        if (videoFC.booleanOperator == 1) {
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
                        if (qtvrFC.booleanOperator == 1) {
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
                        if (miscFC.booleanOperator == 1) {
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
                                    fuzzyStr = fuzzyStr + "(" +
                                            convertFieldName(field.fieldName+"_Start") + " >= " +
                                            fuzzyFC.getStartJulian()  + " AND " +
                                            convertFieldName(field.fieldName+"_End") + " <= " +
                                            fuzzyFC.getEndJulian() + ")";
                                }
                            }
                        }
                        if (fuzzyStr.length() > 0) {
                            if (criteriaString.length() > 0) {
                                if (fuzzyFC.booleanOperator == 1) {
                                    criteriaString.append(" AND ");
                                } else {
                                    criteriaString.append(" OR ");
                                }
                            }
                            criteriaString.append("(" + fuzzyStr + ")");
                        }
                    }
                } else if ((fc != null) && (fc instanceof LinkFieldCriterion) &&
                        (fc.relationship != 0 ||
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
                            if (linkFC.booleanOperator == 1) {
                                criteriaString.append(" AND ");
                            } else {
                                criteriaString.append(" OR ");
                            }
                        }
                        criteriaString.append(linkFCStr);
                    }
                } else if ((fc != null) && (fc.fieldMapping != null) &&  (fc.relationship != 0)) {
                    finalFields = fc.fieldMapping.getFinalFields();
                    if (finalFields != null) {
                        fcInitiated = false;
                        for (j = 0; j < finalFields.size(); j++) {
                            field = (Field)(finalFields.elementAt(j));
                            if ((field != null) && (field.fieldType != 0)) {
                                if (!fcInitiated) {
                                    if (criteriaString.length() > 0) {
                                        if (fc.booleanOperator == 1) {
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
    }// end getNextGroupId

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
}
