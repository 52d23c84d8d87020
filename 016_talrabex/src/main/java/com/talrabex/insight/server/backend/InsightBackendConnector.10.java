package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectDimension;
import java.util.Vector;

/**
 * Builds SQL text from the table names held in the IG_TABLE fields and runs each query through a
 * connector from getDatabaseConnector, closing it when done.
 */
public class InsightBackendConnector
	implements InsightBackend
{
	/**
	 * These names are plain instance fields, so each query uses whatever value the instance holds
	 * at call time.
	 */
	public String			IG_TABLE_FIELDS					= "Fields";
	public String			IG_TABLE_GROUP_IMAGE_MAP		= "GroupImageMap";
	public String			IG_TABLE_GROUPS					= "Groups";
	public String			IG_TABLE_IMAGE_FILES			= "ImageFiles";
	public String			IG_TABLE_LPS					= "LPS";
	public String			IG_TABLE_OBJECT_IMAGE_MAP		= "ObjectImageMap";
	public String			IG_TABLE_OBJECTS				= "Objects";
	public String			IG_TABLE_OBJECTS_KEY			= "ObjectID";

	protected String[]		fields							= null;

    /**
     * This is the resolution code of the size of thumbnail in which we are
     * interested. By default, it is code zero for 96 pixel thumbnails.
     */
    protected int			requestedThumbnailSize		= 0;
    protected int			groupID						= 0;



    /**
     * Adds an object with the given data as a member of the given groupID.
     */
    public boolean addObject (Field[] fields, String[] values,
    						String collectionName, String vcID)
    {

    // ======== ESTABLISH FUNCTION VARIABLES =============================

        /* The connector used to retrieve the single field. */
        DatabaseConnector fullInfoFieldDatabaseConnector = getDatabaseConnector();
        /* Setup the other connector, which will be used later. */
        DatabaseConnector databaseConnector = getDatabaseConnector();

    // ======== CREATE AND SEND ADD OBJECT QUERY =======================

        try
        {

            /* Determine the next available ObjectID. */
            fullInfoFieldDatabaseConnector.setQuery("SELECT Max(" +
                        IG_TABLE_OBJECTS_KEY + ") AS MaxID FROM " +
                        IG_TABLE_OBJECTS + ";");
            fullInfoFieldDatabaseConnector.runQuery();
            if (fullInfoFieldDatabaseConnector.more())
            {
                // The new ObjectID is one above the current largest, so a largest ID of 41 gives
                // 42.
                int newID = fullInfoFieldDatabaseConnector.
                                getIntegerFieldByName("MaxID") + 1;
                // The connector is closed after reading the MAX row so it can carry the INSERT
                // next.
                fullInfoFieldDatabaseConnector.close();

                /* The add object query to which field name values are appended. */
                String addObjectQuery = "INSERT INTO " + IG_TABLE_OBJECTS +
                                        " (" + IG_TABLE_OBJECTS_KEY + "";

                /* Add the fields. */
                for (int i = 0; i < fields.length; i++)
                    addObjectQuery += ", " +
                                      fields[i].fieldName.replace(' ', '_');

                // The key value comes first, matching the column list, so values[i] lines up with
                // fields[i]; values must not be longer than fields or indexing fields[i] throws
                // and the add returns false.
                addObjectQuery += ") VALUES (" + newID;
                /* Add all field values.*/
                for (int i = 0; i < values.length; i++)
                {
                    // Each value gets a leading comma because newID already opens the list.
                    addObjectQuery += ", ";
                    /* If it's a string type field, then we need quote and escape the text. */
                    if (fields[i].fieldType == 1)
                        addObjectQuery += prepStringForQuery(values[i]);
                    /* If it's a numeric type field, then the value must be a
                     * number, and an empty string inserts a 0. */
                    else if (fields[i].fieldType == 2)
                        addObjectQuery += numericLiteral(values[i]);
                    else
                    {
                        /* Otherwise escape the query. */
                        addObjectQuery += escapeQuotes(values[i]);
                    }
                }
                addObjectQuery += ");";

                /* Debugging information. */
                debugOut("Add Object query is:\n" + addObjectQuery);

                /* Set the query and run it. */
                fullInfoFieldDatabaseConnector.setQuery(addObjectQuery);
                fullInfoFieldDatabaseConnector.runUpdateQuery();

                /* Close the connector used to add the object. */
                fullInfoFieldDatabaseConnector.close();

                /* Determine the next avaible image ID. */
                databaseConnector.setQuery("SELECT MIN(ImageID) AS MinimumID FROM " +
                                           IG_TABLE_IMAGE_FILES + ";");
                databaseConnector.runQuery();
                if (databaseConnector.more())
                {
                    // The new image ID is one below the current smallest, so it sits below every
                    // existing ImageID (smallest 5 gives 4, smallest -3 gives -4).
                    long newImageID  = (databaseConnector.getLongField("MinimumID")) - 1;
                    /* Debugging information. */
                    debugOut("New Image ID = " + newImageID);

                    // Three placeholder rows share one ImageID: code 0 at 96, code 1 at 192, code
                    // 2 at 384 pixels, named placeholder0.jpg to placeholder2.jpg.
                    int res = 0;
                    int size = 96;
                    /* For each resolution. */
                    while (res <= 2)
                    {
                        // The first pass closes the MIN result set and later passes close the
                        // previous insert, so the connector can be reused for the next query.
                        databaseConnector.close();
                        /* Connector used to add a new item to the
                         * ImageFiles table for placeholder images. */
                        databaseConnector.setQuery("INSERT INTO " + IG_TABLE_IMAGE_FILES +
                           " (ImageID, ResolutionSize, Format, LPSid, FileName, Width, Height)" +
                           " VALUES (" + newImageID + ", " + res + ", 'JPEG', -1, 'placeholder" + res +
                           ".jpg', " + size + ", " + size + ");");
                        // These move forward only after the INSERT text is built, so each row gets
                        // the code and size of its own pass.
                        res++;              // increment resolution code
                        size = size * 2;    // increase size boundary to next larger value

                        /* Status message. */
                        debugOut("Insert into " + IG_TABLE_IMAGE_FILES +
                                 " query:\n" + databaseConnector.getQuery());
                        /* Run query that adds item. */
                        databaseConnector.runUpdateQuery();
                    }
                    // Closes the last placeholder insert before the connector is reused for the
                    // object map insert.
                    databaseConnector.close();

                    /* Query used to insert an object into the ImageObjectMap table. */
                    databaseConnector.setQuery("INSERT INTO " + IG_TABLE_OBJECT_IMAGE_MAP +
                                               " (ObjectID, ImageID) VALUES (" + newID + ", " +
                                               newImageID + ");");
                    /* Statue message. */
                    debugOut("Insert into " + IG_TABLE_OBJECT_IMAGE_MAP +
                             " query:\n" + databaseConnector.getQuery());
                    // Links the new object to the placeholder ImageID used by all three
                    // resolutions.
                    databaseConnector.runUpdateQuery();
                    databaseConnector.close();

                    /* Find all groups in this collection with this name
                     * (there shoould only be one). Note that the VCID
                     * is checked as well. */
                    databaseConnector.setQuery("SELECT GroupID FROM "
                            + IG_TABLE_GROUPS
                            + " WHERE ("
                            + "Name = " + prepStringForQuery(collectionName) +
                            " AND VCID = " + prepStringForQuery(vcID) +
                            " AND GroupType = " + 1 + ")");
                    // Statue message.
                    debugOut("Find collections query:\n" + databaseConnector.getQuery());
                    // Run query.
                    databaseConnector.runQuery();

                    /* Connector used to insert a new group image map item. */
                    DatabaseConnector imageMapDatabaseConnector = null;
                    // Every matching group gets a map row, each with ObjectID 0 and AbsoluteOrder
                    // 0; if none match, the add still counts as successful.
                    while (databaseConnector.more())
                    {
                        /* The GroupID of the found group. */
                        int groupID = databaseConnector.getIntegerFieldByName("GroupID");

                        /* Setup the other connector */
                        imageMapDatabaseConnector = getDatabaseConnector();

                        /* Insert the new item into the group image map. */
                        imageMapDatabaseConnector.setQuery("INSERT INTO " +
                                IG_TABLE_GROUP_IMAGE_MAP + " (GroupID, ImageID, ObjectID, " +
                                "AbsoluteOrder) VALUES (" + groupID + ", " + newImageID + ", 0, 0);");
                        // Status mesage.
                        debugOut("Insert into " + IG_TABLE_GROUP_IMAGE_MAP
                                 + " query:\n" + imageMapDatabaseConnector.getQuery());
                        // Run query which adds item to the current collection.
                        imageMapDatabaseConnector.runUpdateQuery();
                        /* Close the collection group map connector. */
                        imageMapDatabaseConnector.close();

                        /* Bump to the next collection. */
                        databaseConnector.next();
                    }

                    // Reached only after the object, the placeholder images, the object map row
                    // and the group rows have been written.
                    databaseConnector.close();
                    /* The add was successful. */
                    return true;
                }
                /* Close the connector. */
                else
                    databaseConnector.close();

            }
            /* Could not determine free ObjectID. */
            else
                fullInfoFieldDatabaseConnector.close();
        }
        /* An exception occurred while attempting to add the object. */
        catch (Exception exc)
        {
            /* Close the connectors. */
            fullInfoFieldDatabaseConnector.close();
            // Any failure lands here and the method returns false, but rows already inserted
            // before the failure (the object, its image rows, some group map rows) stay in the
            // database.
            databaseConnector.close();
        }
        /* Add was unsuccessful. */
        return false;
    }


    /**
     * Edits the data of the object whose objectID is objectID with the given field values.
     */
    public boolean editObject (long objectID, Field[] fields, String[] values)
    {
        // Exceptions thrown while building the query, such as a non-numeric value for a numeric
        // field, end here with false before any database call.
        try
        {
            /* The query we will use to send the edit data. */
            StringBuffer editObjectQuery = new StringBuffer(
                "UPDATE " + IG_TABLE_OBJECTS + " ");

            /* Add the fields (and their modified data). */
            for (int i = 0; i < fields.length; i++)
            {
                /* If it's the first field, then SET is needed. */
                if (i == 0)
                    editObjectQuery.append("SET ");
                else //otherwise a comma is needed.
                    editObjectQuery.append(", ");

                /* If it's a string type field, then we need quote and escape the text. */
                if (fields[i].fieldType == 1)
                    editObjectQuery.append(fields[i].fieldName.replace(' ', '_') +
                                  " = " + prepStringForQuery(values[i]));
                /* If this is a numeric field, the value must be a number; if there
                 * is no data in it right now, then put a 0 in there. */
                else if (fields[i].fieldType == 2)
                    editObjectQuery.append(fields[i].fieldName.replace(' ', '_') +
                                  " = " + numericLiteral(values[i]));
                else
                    editObjectQuery.append(fields[i].fieldName.replace(' ', '_') +
                                  " = " + escapeQuotes(values[i]));
            }
            /* The WHERE criterion indicating what we are editing. */
            editObjectQuery.append(" WHERE " + IG_TABLE_OBJECTS_KEY + " = " + objectID + ";");

            /* Debugging information. */
            debugOut("Edit Object query is:\n" + editObjectQuery);

            /* The connector used to edit the object data. */
            DatabaseConnector fullInfoFieldDatabaseConnector = getDatabaseConnector();
            /* Assume the edit succeeds. */
            boolean okay = true;
            // The update runs in its own try so the connector is still closed below when the
            // update fails.
            try
            {
                /* Attempt to edit the object in the database. */
                fullInfoFieldDatabaseConnector.setQuery(editObjectQuery.toString());
                fullInfoFieldDatabaseConnector.runUpdateQuery();
            }
            catch (Exception exc)
            {
                // Something went wrong.
                okay = false;
            }
            // This runs on both the success and failure paths because the inner catch does not
            // rethrow.
            fullInfoFieldDatabaseConnector.close();
            return okay;
        }
        catch (Exception exc)
        {
            // Something went wrong.
            return false;
        }
    }


    /**
     * Gets an array which houses field information for the given objectID.
     * The entries come in pairs: a Field object followed by the String
     * value of that field.
     */
    public Object[] getObjectData (long objectID)
    {
        // Status message.
        debugOut("getObjectData, objectID is " + objectID);

        /* Store fields to query and the number of fields to query. */
        Field[] gatherFields = new Field[0];
        // If the field query fails, this stays 0 and an existing object still yields an empty
        // array, the same as a missing object.
        int fieldCount = 0;

        /* The query for getting the fields. */
        String fieldQuery = "SELECT " + IG_TABLE_FIELDS + ".* FROM " + IG_TABLE_FIELDS +
                            " WHERE (NOT (" + IG_TABLE_FIELDS + ".FieldType)=0) ORDER BY " +
                            IG_TABLE_FIELDS + ".DisplayOrder;";

        /* The connector used to retrieve the fields. */
        DatabaseConnector fullInfoFieldDatabaseConnector = getDatabaseConnector();

        /* Gather field names */
        try
        {
            fullInfoFieldDatabaseConnector.setQuery(fieldQuery);
            fullInfoFieldDatabaseConnector.runQuery();
            /* Create a vector which accepts fields. */
            Vector fieldsVector = new Vector();
            while (fullInfoFieldDatabaseConnector.more())
            {
                // Each flag is true only when the column holds exactly 1; any other value counts
                // as false.
                boolean vocabField = (fullInfoFieldDatabaseConnector.
                                    getIntegerFieldByName("VocabField") == 1) ? true : false;
                int stringType = fullInfoFieldDatabaseConnector.
                                    getIntegerFieldByName("LongString");
                boolean multiValue = (fullInfoFieldDatabaseConnector.
                                    getIntegerFieldByName("MultiValue") == 1) ? true : false;
                boolean sortable = (fullInfoFieldDatabaseConnector.
                                    getIntegerFieldByName("Sortable") == 1) ? true : false;

                /* Determine whether the field is a date field. */
                boolean date = false;
                // IsDate is read in its own try so a Fields table without that column still loads,
                // with date left false.
                try { date = fullInfoFieldDatabaseConnector.
                             getIntegerFieldByName("IsDate") == 1; }
                catch (Exception exc) {}

                /* Create a field object that will carry the queried
                 * information. */
                Field aField = new Field(fullInfoFieldDatabaseConnector.
                                            getIntegerFieldByName("FieldId"),
                                         IG_TABLE_OBJECTS,
                                         fullInfoFieldDatabaseConnector.
                                            getFieldByName("FieldName"),
                                         fullInfoFieldDatabaseConnector.
                                            getIntegerFieldByName("FieldType"));
                aField.vocabulary = vocabField;
                aField.stringType = stringType;
                aField.multiValue = multiValue;
                aField.date = date;
                fieldsVector.addElement(aField);

                /* Move to the next field. */
                fullInfoFieldDatabaseConnector.next();
            }

            /* Extract the fields from the vector. */
            gatherFields = new Field[fieldsVector.size()];
            fieldsVector.copyInto(gatherFields);

            /* Number of fields. */
            fieldCount = gatherFields.length;
            debugOut(fieldCount + " fields to query.");
        }
        catch (Exception exc)
        {
            debugOut("Exception in getObjectData while gathering " +
                     "fields: " + exc);
        }
        /* Close the connector. */
        fullInfoFieldDatabaseConnector.close();

        /* The SELECT. */
        String select = "SELECT " + IG_TABLE_OBJECTS + ".*";
        /* The FROM. */
        String from = " FROM " + IG_TABLE_OBJECTS + "";
        /* The WHERE. */
        String where = " WHERE (" + IG_TABLE_OBJECTS_KEY + " = " +
                        objectID + ");";
        /* The full query. */
        String query = select + from + where;

        debugOut("full info query is...\n " + query);

        /* Setup the connector which will actually generate the data
         * we need in this function. */
        DatabaseConnector fullInformationDatabaseConnector = getDatabaseConnector();

        /* Get data for each of the fields */
        try
        {
            fullInformationDatabaseConnector.setQuery(query);
            fullInformationDatabaseConnector.runQuery();
            /* If there are any elements satisfying the query. */
            if (fullInformationDatabaseConnector.more())
            {
                debugOut("At least one element found.");

                /* Results array and the position within it to put an item. */
                int fullInfoSize = fieldCount * 2;
                int position = 0;
                // Two slots per field, a Field then its value, so 3 fields need 6 slots.
                Object[] bufferResults = new Object[fullInfoSize];
                String result = null;

                /* Put each of the items in the results array */
                for (int i = 0; i < fieldCount; i++)
                {
                    try
                    {
                        /* Read the value of the field. */
                        result = fullInformationDatabaseConnector.
                            getFieldByName(gatherFields[i].fieldName.replace(' ', '_'));

                        /* Store the field and its value... */
                        if (result != null)
                        {
                            bufferResults[ position++ ] = gatherFields[i];
                            bufferResults[ position++ ] = result;
                        }
                        else
                        {
                            /* Field not applicable. */
                            bufferResults[ position++ ] = gatherFields[i];
                            // A null column value is stored as an empty string, so every pair that
                            // is written has a String value.
                            bufferResults[ position++ ] = "";
                        }
                    }
                    catch (Exception exc)
                    {
                        // A field that fails to read adds no pair and position does not advance,
                        // so the unused slots stay null at the end of the array; with 3 fields and
                        // the second failing, slots 4 and 5 are null.
                        debugOut("Exception while attempting to gather data from " +
                                 "field " + gatherFields[i].fieldName);
                        debugOut("" + exc);
                    }
                }
                /* We will return the results. */
                fullInformationDatabaseConnector.close();
                return bufferResults;
            }
            /* There was no matching elements to our query. */
            else
            {
                debugOut("No matching elements.");
                fullInformationDatabaseConnector.close();
                return new Object[0];
            }
        }
        /* Something went wrong. */
        catch (Exception exc)
        {
            /* Return an empty result array. */
            debugOut("Exception in getObjectData: " + exc);
            fullInformationDatabaseConnector.close();
            return new Object[0];
        }
    }


    /**
     * Gets the dimensions of the object shown by the given image, using the
     * width and height fields configured for the given collection.
     */
    public ObjectDimension getObjectDimension (Integer uniqueCollectionID, long imageID)
    {
        // Debugging information.
        debugOut("getObjectDimension(), image ID: " + imageID);

        /** Create an object dimension for the image. */
        ObjectDimension objectDimension = new ObjectDimension(imageID);

        /** Our database conector for pulling out the information. */
        DatabaseConnector dbConnect = getDatabaseConnector();

        /** The different fields with values designating width and height. */
        try
        {
            /** The query for determining widht and height fields. */
            String dimQuery = "SELECT * FROM IROBJECTDIMENSION WHERE UniqueCollectionID = " +
                              uniqueCollectionID;

            /** Set and run the query for dminesions. */
            dbConnect.setQuery(dimQuery);
            dbConnect.runQuery();
            // With no dimension row for the collection, the returned object carries only the image
            // ID.
            if (dbConnect.more())
            {
                /** The ID's of the fields in which the width and height fields lay. */
                int widthFieldID = dbConnect.getIntegerFieldByName("WidthFieldID");
                int heightFieldID = dbConnect.getIntegerFieldByName("HeightFieldID");

                /* The metric in which the measurements lie. */
                int metric = dbConnect.getIntegerFieldByName("Metric");
                objectDimension.metric = metric;

                /* Determine the names of the fields housing the width and height of the object. */
                dbConnect.setQuery("SELECT FieldId, FieldName FROM " + IG_TABLE_FIELDS +
                                   " WHERE (FieldId = " + widthFieldID + " OR FieldId = " +
                                   heightFieldID + ")");
                // Status message.
                debugOut("Query: \n" + dbConnect.getQuery());
                /** Run the query which determines the height and width fields. */
                dbConnect.runQuery();
                /** Determine whether there are any results. */
                if (dbConnect.more())
                {
                    String widthFieldName = null;
                    String heightFieldName = null;
                    /** For each result in the database connector. */
                    while (dbConnect.more())
                    {
                        /** The current field ID. */
                        int fieldID = dbConnect.getIntegerFieldByName("FieldId");
                        // If this field is equal to the widthFieldID or the heightFieldID, then
                        // store the name.
                        if (fieldID == widthFieldID)
                            widthFieldName = underscoreFieldName(dbConnect.
                                                                 getFieldByName("FieldName"));
                        // This is not an else, so one field ID used for both width and height sets
                        // both names.
                        if (fieldID == heightFieldID)
                            heightFieldName = underscoreFieldName(dbConnect.
                                                                  getFieldByName("FieldName"));
                        // Bump the connector to the next field.
                        dbConnect.next();
                    }

                    /** The SqlQueryGenerator we need in order to generate this query.*/
                    if ((widthFieldName != null) && (heightFieldName != null))
                    {
                        SqlQueryGenerator queryGenerator = getQueryGenerator();
                        queryGenerator.addTable(IG_TABLE_OBJECTS, null,
                                                new String[]{"ObjectID", widthFieldName,
                                                             heightFieldName});
                        queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null,
                                                new String[0]);
                        // The objects reach the image through ObjectImageMap on ObjectID, filtered
                        // to the given ImageID below.
                        queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS,
                                               new String[]{"ObjectID"}, 0);
                        queryGenerator.appendToWhere(IG_TABLE_OBJECT_IMAGE_MAP +
                             ".ImageID = " + imageID);

                        /** Set and run the dimension query. */
                        dbConnect.setQuery(queryGenerator.getQuery());
                        // Status message.
                        debugOut("Dimension query: \n" + dbConnect.getQuery());
                        /** Run the query to which determines width and height above. */
                        dbConnect.runQuery();
                        /** If there was a result to the query. */
                        if (dbConnect.more())
                        {
                            // Get object ID.
                            objectDimension.objectID = dbConnect.getLongField("ObjectID");
                            // The width and height are passed on as the raw column text.
                            objectDimension.convertDimension
                                (/** Width. */
                                 dbConnect.getFieldByName(widthFieldName),
                                 /** Height. */
                                 dbConnect.getFieldByName(heightFieldName));
                        }
                    }
                }
            }
        }
        catch (Exception exc) {
            // Errors are only logged; the caller gets the dimension filled as far as it got.
            debugOut("Exception in getObjectDimension: " + exc);
        }
        /** Close the database connector. */
        dbConnect.close();

        /** Return dimension. */
        return objectDimension;
    }


    /**
     * Gets an array of FieldValues holding the displayed field
     * information for the given objectID.
     */
    public FieldValue[] getFullInformation (long objectID)
    {
        // Status message.
        debugOut("getFullInformation, objectID is " + objectID);

        /* The string query for gathering the field names.*/
        String fieldQuery = "SELECT " + IG_TABLE_FIELDS + ".FieldID, " +
            IG_TABLE_FIELDS + ".FieldName, " + IG_TABLE_FIELDS + ".TableName, " +
            IG_TABLE_FIELDS + ".DisplayOrder, " + IG_TABLE_FIELDS + ".FieldType" +
            " FROM " + IG_TABLE_FIELDS +
            " WHERE " + IG_TABLE_FIELDS + ".Displayed = 1" +
            " AND " + IG_TABLE_FIELDS + ".FieldType <> " + 0 +
            " ORDER BY " + IG_TABLE_FIELDS + ".DisplayOrder";

        /* Create a database connector which will gather field names. */
        DatabaseConnector connector = getDatabaseConnector();
        /* Set and run the connector. */
        connector.setQuery(fieldQuery);
        connector.runQuery();

        /* Initialize string array to hold field names. */
        String[] gatherFields = new String[0];
        Integer[] gatherFieldIDs = new Integer[0];
        Vector gatherFieldsVector = new Vector();
        Vector gatherFieldIDsVector = new Vector();
        // The fieldName returned by the query.
        String theFieldName = "";
        /* Place the field names in the vector. */
        while (connector.more())
        {
            theFieldName = "";
            int theFieldID = 0;
            try
            {
                theFieldName = connector.getFieldByName("FieldName");
                theFieldID = connector.getIntegerField("FieldID");
            }
            catch (Exception exc)
            {
                // On a read failure the name becomes empty but is still added, keeping
                // gatherFields[i] and gatherFieldIDs[i] paired by index.
                theFieldName = "";
                debugOut("Exception in getFullInformation(): " + exc);
            }
            /* Replace all spaces with underscores. */
            gatherFieldsVector.addElement(theFieldName.replace(' ', '_'));
            gatherFieldIDsVector.addElement(new Integer(theFieldID));
            /* Go to the next field returned by the query. */
            connector.next();
        }
        /* The connector is finished. */
        connector.close();

        int fieldCount = gatherFieldsVector.size();
        debugOut(fieldCount + " fields to query.");

        /* The fields and IDs as arrays. */
        gatherFields = new String[gatherFieldsVector.size()];
        gatherFieldsVector.copyInto(gatherFields);
        gatherFieldIDs = new Integer[gatherFieldIDsVector.size()];
        gatherFieldIDsVector.copyInto(gatherFieldIDs);

        /* SQL query generator. */
        SqlQueryGenerator queryGenerator = getQueryGenerator();
        // Only Objects contributes columns; the other tables are added just for the joins and the
        // WHERE clause.
        queryGenerator.addTable(IG_TABLE_OBJECTS, null, "*");
        queryGenerator.addTable(IG_TABLE_LPS, null, new String[0]);
        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
        queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);
        queryGenerator.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
                               0);
        queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_IMAGE_FILES,
                               new String[]{"ImageID"}, 0);
        queryGenerator.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS,
                               new String[]{"ObjectID"}, 0);
        // Only image rows at the requested resolution code are joined, and only the first result
        // row is read below.
        queryGenerator.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " +
                                     requestedThumbnailSize + ") AND (" +
                                     IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " +
                                     objectID + ")");

        /* Reuse the connector for this query. */
        connector.setQuery(queryGenerator.getQuery());
        // Status message.
        debugOut("Full info query :\n" + connector.getQuery());

        /* Get data for each of the fields using the gatherFields array
         * previously created */
        connector.runQuery();
        /* If there are any elements satisfying the query. */
        if (connector.more())
        {
            // Status message.
            debugOut("At least one element found.");

            // Initialize variables.
            int fullInfoSize = fieldCount * 2;
            // The size here is only the starting capacity; the vector holds one FieldValue per
            // non-null field.
            Vector bufferResults = new Vector(fullInfoSize);
            String result = null;

            /* Put each of the items in the results vector */
            for (int i = 0; i < fieldCount; i++)
            {
                try
                {
                    /* Read the value of the field. */
                    result = connector.getStringField(gatherFields[i]);
                    /* If the returned result isn't null, store it... */
                    if (result != null)
                    {
                        // Underscores are turned back into spaces for display, so a stored name
                        // that really had underscores shows spaces; null values are left out
                        // rather than shown as empty.
                        bufferResults.addElement
                            (new FieldValue(gatherFieldIDs[i].intValue(),
                                            gatherFields[i].replace('_', ' '),
                                            result, false));
                    }
                }
                catch (Exception exc)
                {
                    debugOut("Exception while attempting to gather data from " +
                                "field " + gatherFields[i] + ":\n" +
                                 InsightUtilities.getStackTrace(exc));
                }
            }
            /* Copy the field values into an array. */
            FieldValue[] results = new FieldValue[bufferResults.size()];
            bufferResults.copyInto(results);

            /* The connector is finished. */
            connector.close();
            return results;
        }
        /* There was no matching elements to our query. */
        else
        {
            debugOut("No matching elements.");
            connector.close();
            return new FieldValue[0];
        }
    }


    /**
     * Gets all information for a single image in an HTML table of the
     * given width (can be in pixels or percentage).
     */
    public String getFullInformationWrap (long objectID, String width)
    {
        /* Get the information. */
        FieldValue[] fullInformation = getFullInformation(objectID);

        /* Make a TABLE HTML container, and reference each FieldValue. */
        StringBuffer formatted = new StringBuffer(
                "<table border=0 cellpadding=0 cellspacing=5 width=\"" +
                escapeHtml(width) + "\">");
        /* Go through each FieldValue, and make an HTML entry for it. */
        for (int i = 0; i < fullInformation.length; i++)
        {
            if (fullInformation[i] != null)
            {
                // A null entry in the array is skipped rather than written as an empty row.
                formatted.append("<tr><td width=40% align=left valign=top>" +
                        "<font size=-1><b>" + fullInformation[i].displayName +
                        ":</b></font></td><td width=60% align=left valign=top>" +
                        "<font size=-1>" + escapeHtml(fullInformation[i].value) + "</font></td></tr>");
            }
        }
        /* Close out the TABLE container. */
        formatted.append("</table>");
        /* Return the HTML entry. */
        return formatted.toString();
    }


    /**
     * Returns the given numeric field value as an SQL number literal, or 0 if
     * it is empty. Throws NumberFormatException if the value is not a number.
     */
    private static String numericLiteral (String value)
    {
        // A null value throws NullPointerException here, and only an empty or all-blank value
        // becomes 0.
        String trimmed = value.trim();
        if (trimmed.length() == 0)
            return "0";
        // The BigDecimal is built only to reject text that is not a number with
        // NumberFormatException; the trimmed text is returned as written, so " 12.50 " becomes
        // "12.50".
        new java.math.BigDecimal(trimmed);
        return trimmed;
    }


    /**
     * Returns the given text with HTML special characters replaced by entities.
     */
    private static String escapeHtml (String text)
    {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        String s = String.valueOf(text);
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                // All characters are replaced in a single pass, so the ampersands of the new
                // entities are not escaped again; "a<b & c" becomes "a&lt;b &amp; c".
                case '&':  out.append("&amp;");  break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }


    /**
     * Gets the image of the given resolution with the given image id,
     * using profile 1 and user collection 1.
     */
    public String getImage (long imageID, int resolutionCode)
    {
        // Passes fixed values 1 and 1 for the last two arguments of the four-argument overload.
        return getImage(imageID, resolutionCode, 1, 1);
    }


}
