package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectDimension;
import java.util.Vector;

public class InsightBackendConnector
    implements InsightBackend
{

    /**
     * This is the name of the table that contains the records for the definition of each
     * Insight Field
     */
    public String IG_TABLE_FIELDS = "Fields";

    /**
     * This is the name of the table that maps image elements to groups
     */
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";

    /**
     * This is the name of the table that contains group records
     */
    public String IG_TABLE_GROUPS = "Groups";

    /**
     * This is the name of the table containing the information regarding the (image) files
     * related to an image element's records
     */
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";

    /**
     * This is the name of the table which maps image file records to LPS servers.
     */
    public String IG_TABLE_LPS = "LPS";

    /**
     * This is the name of the table that maps image elements to image files
     */
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

    /**
     * This is the name of the table that contains information about image elements stored
     * in Insight
     */
    public String IG_TABLE_OBJECTS = "Objects";

    /**
     * This is the name of the Primary Key column in the image elements (ie, objects) table.
     */
    public String IG_TABLE_OBJECTS_KEY = "ObjectID";

    /** List of fields we are interested in our hit list */
    protected String[] fields;

    /**
     * This is that requested size class of the thumnbail resolution (0=96x96, 1=192x192,
     * 2=384x384).
     */
    protected int requestedThumbnailSize = 0;

    /** Is the group open or not? (1 = open, 0 = not open) */
    protected int imageGroupOpen = 0;

    /**
     * This is the database record key for the group of interest.
     */
    protected int groupID = 0;

    /**
     * Indicates whether or not we are in a read-only or a read-write group.
     * Starts off read only.
     */
    protected boolean readOnly = true;

    /**
     * Type of group we are working with.  3 denotes a temporary group.
     */
    protected int groupType = 1;

    /**
     * This is the database connection that is used for searches.
     */
    protected DatabaseConnector searchDatabaseConnector = null;

    
    /**
     * Closes the image group currently in use. If a temp image group is open, then drop the group
     * and its image mappings.
     *
     * @return   -1 if the group was closed, -2 if no group is open.
     */
    @Override
    public int closeGroup() {
        if (imageGroupOpen == 1) {
            if (groupType == 3) {
                quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
            }
            if (searchDatabaseConnector != null) {
                searchDatabaseConnector.close();
            }
            imageGroupOpen = 0;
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
                    if (fields[i].fieldType == 1) {
                        addObjectQuery += prepStringForQuery(values[i]);
                    } else {
                        // it could the delimited string values with multivalue fields:
                        addObjectQuery += escapeQuotes(values[i]);
                        if ((fields[i].fieldType == 2) && (values[i].length() == 0)) {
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
                if (fields[i].fieldType == 1) {
                    editObjectQuery.append(fields[i].fieldName.replace(' ', '_') + " = " + prepStringForQuery(values[i]));
                } else {
                    editObjectQuery.append(fields[i].fieldName.replace(' ', '_') + " = " + escapeQuotes(values[i]));
                }
                if ((fields[i].fieldType == 2)  && (values[i].length() == 0)) {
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
                return bufferResults;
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

}
