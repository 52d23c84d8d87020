/*
 * Reads, adds and edits catalogue objects, their image rows and their group membership by building
 * SQL text from the table-name fields and running it through DatabaseConnector objects from
 * getDatabaseConnector. Each method opens its own connector or connectors, concatenates a query,
 * walks rows with more() and next(), and closes the connector before it returns. The table-name
 * fields are shared state read at call time by every query, and requestedThumbnailSize picks the
 * image resolution joined in getFullInformation. Non-text values pass through checkNumericValue,
 * which throws on non-numeric text, so addObject and editObject then return false.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectDimension;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend {
    /**
     * These table names are public, non-final instance fields that are concatenated into queries
     * at call time, so assigning a different name redirects every later query of this instance.
     */
    public String IG_TABLE_FIELDS = "Fields";
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
    public String IG_TABLE_GROUPS = "Groups";
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";
    public String IG_TABLE_LPS = "LPS";
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
    public String IG_TABLE_OBJECTS = "Objects";
    /**
     * Key column of the objects table: addObject reads its maximum and lists it first in the
     * insert, and editObject and getObjectData filter on it.
     */
    public String IG_TABLE_OBJECTS_KEY = "ObjectID";

    /**
     * getObjectData declares a local array with the same name, so that method neither reads nor
     * fills this field.
     */
    protected String[] fields;

    /**
     * getFullInformation compares this with ImageFiles.ResolutionSize. With the default 0, only
     * resolution-0 rows match, which for objects from addObject are the 96-pixel placeholder0.jpg
     * rows.
     */
    protected int requestedThumbnailSize = 0;

    // Returns -1 when the group was closed, -4 when no closable group matches, -3 on a database error.
    public int closeGroup(int groupID) {
        // The select matches only a row that has both this GroupID and GroupType 3, so a group of
        // any other type yields -4 and is left untouched.
        DatabaseConnector connector = getDatabaseConnector();
        try {
            connector.setQuery("SELECT * FROM " +
                    IG_TABLE_GROUPS + " WHERE ((GroupID = "+ groupID +") AND (GroupType = "+
                    3 +"))");
            connector.runQuery();
            debugOut("closeGroup query is " + connector.getQuery());
            if (connector.more()) {
                debugOut("at least one group matches.");
                // Membership rows are removed before the group row itself, through quickUpdate
                // rather than the still-open select connector, which is closed only after both
                // deletes.
                quickUpdate("DELETE FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE GroupID = " + groupID);
                quickUpdate("DELETE FROM " + IG_TABLE_GROUPS + " WHERE GroupID = " + groupID);
                connector.close();    // Close the connection...
                return -1;
            } else {
                connector.close();    // Close the connection...
                return -4;
            }
        } catch (Exception e) {
            // Any exception, including one from a delete after the first has already run, ends
            // here and yields -3. There is no finally, so each branch closes the connector itself.
            debugOut("Exception in closeGroup(): " + e);
            connector.close();    // Close the connection...
        }

        return -3;
    }

    /**
     * Counts GroupImageMap rows for the group. Because any exception or a missing row also gives
     * 0, a caller cannot tell a failed query from an empty group. The finally block closes the
     * connector on both the early return and the fall-through.
     */
    public int getImageCountOfGroup(int groupID) {
        String query =
                "SELECT Count(ImageID) AS Images FROM "+ IG_TABLE_GROUP_IMAGE_MAP +
                " WHERE GroupID = "+ groupID + ";";

        DatabaseConnector connector = getDatabaseConnector();
        try {
            connector.setQuery(query);
            connector.runQuery();

            if (connector.more()) {
                int nImages = connector.getIntegerFieldByName("Images");
                return nImages;
            }
        } catch (Exception e) {
            // Any failure counts as zero images.
        } finally {
             // Close the connection...
            connector.close();
        }
        return 0;
    }

    public boolean canEditObjects() {
        return true;
    }

    /**
     * Writes the object row, then three ImageFiles rows, then the ObjectImageMap link, then one
     * GroupImageMap row per matching collection, in that order. A failure in a later step leaves
     * the earlier rows in place.
     */
    public boolean addObject(Field[] fieldsToAdd, String[] fieldValues, String groupName, String userVCID) {
        // Step 1:
        // Determine highest ObjectID
        DatabaseConnector connector = getDatabaseConnector();
        DatabaseConnector connector2 = getDatabaseConnector();
        try {
            connector.setQuery("SELECT Max("+ IG_TABLE_OBJECTS_KEY +
                    ") AS MaxID FROM " + IG_TABLE_OBJECTS + ";");
            connector.runQuery();

            if (connector.more()) {
                // The new key is the current maximum plus one, so a maximum of 41 gives ObjectID
                // 42. The select connector is closed and then reused for the insert.
                int objectID = connector.getIntegerFieldByName("MaxID") + 1;
                connector.close(); // Close the query...

                // Step 2:
                // Insert fields.
                String insertQuery = "INSERT INTO " + IG_TABLE_OBJECTS + " (" + IG_TABLE_OBJECTS_KEY + "";
                for (int i = 0; i < fieldsToAdd.length; i++) {
                    // Spaces in field names become underscores, so "Date Made" becomes column
                    // Date_Made, the same mapping getObjectData and editObject use.
                    insertQuery += ", " + fieldsToAdd[i].fieldName.replace(' ', '_');
                }
                insertQuery += ") VALUES (" + objectID;
                // fieldValues and fieldsToAdd are parallel arrays matched by index. A longer
                // fieldValues throws ArrayIndexOutOfBoundsException, which the outer catch turns
                // into false.
                for (int i = 0; i < fieldValues.length; i++) {
                    insertQuery += ", ";
                    if (fieldsToAdd[i].fieldType == 1) {
                        insertQuery += prepStringForQuery(fieldValues[i]);
                    } else {
                        // checkNumericValue throws on text such as "12a" while the string is still
                        // being built. No update has run at that point, so bad input writes
                        // nothing and the method returns false.
                        insertQuery += escapeQuotes(checkNumericValue(fieldValues[i]));
                        // checkNumericValue lets an empty string through as "", so type-2 fields
                        // get a literal 0 appended, giving "..., 0" instead of an empty slot.
                        if (fieldsToAdd[i].fieldType == 2 && fieldValues[i].length() == 0) insertQuery += "0";
                    }
                }


                insertQuery += ");";
                debugOut("Add Object query is:\n"+ insertQuery);

                connector.setQuery(insertQuery);
                connector.runUpdateQuery();
                connector.close();

                // Step 3:
                // Take an ImageID one below the current minimum.
                connector2.setQuery("SELECT MIN(ImageID) AS MinimumID FROM " + IG_TABLE_IMAGE_FILES + ";");
                connector2.runQuery();
                if (connector2.more()) {
                    // New image ids count downward from the smallest existing one, so a minimum of
                    // -7 gives -8.
                    long imageID = connector2.getLongField("MinimumID");
                    imageID -= 1;
                    debugOut("New Image ID = "+imageID);

                    // Step 4: insert into ImageFiles.

                    int rezSize = 96;

                    // Three rows are inserted for i = 0, 1 and 2, with ResolutionSize equal to i,
                    // file names placeholder0.jpg to placeholder2.jpg, and square sizes 96, 192
                    // and 384. close() runs at the top of each pass so the connector can take the
                    // next query.
                    for (int i = 0; i <= 2; i++) {
                        connector2.close();
                        connector2.setQuery("INSERT INTO " + IG_TABLE_IMAGE_FILES +
                                " (ImageID, ResolutionSize, Format, LPSid, FileName, Width, Height)" +
                                " VALUES ("+ imageID +", "+ i +", " +
                                "'JPEG', -1, " +
                                "'placeholder"+ i +".jpg', " + rezSize + ", " + rezSize + ");");
                        rezSize *= 2;
                        debugOut("Insert into "+ IG_TABLE_IMAGE_FILES +" query:\n"+ connector2.getQuery());
                        connector2.runUpdateQuery();
                    }
                    connector2.close();


                    // Step 5: insert into ObjectImageMap.
                    connector2.setQuery("INSERT INTO " + IG_TABLE_OBJECT_IMAGE_MAP +
                            " (ObjectID, ImageID) VALUES ("+ objectID +", "+ imageID +");");
                    debugOut("Insert into "+ IG_TABLE_OBJECT_IMAGE_MAP +" query:\n"+ connector2.getQuery());
                    connector2.runUpdateQuery();
                    connector2.close();



                    // Step 6: insert into GroupImageMap for all VC collections
                    // with our proposed name...
                    connector2.setQuery("SELECT GroupID FROM " + IG_TABLE_GROUPS +
                            " WHERE (Name = " + prepStringForQuery(groupName) + " AND VCID = " +
                            prepStringForQuery(userVCID) + " AND GroupType = " +
                            1 + ")" );

                    // The lookup matches every group with this name and VCID whose GroupType is 1,
                    // so several matching collections each receive the new image.
                    debugOut("Find collections query:\n" + connector2.getQuery());

                    connector2.runQuery();

                    DatabaseConnector connector3 = null;
                    // The inserts use a fresh connector3 for each row so that connector2 keeps its
                    // open result set while the loop advances. Each map row stores ObjectID 0 and
                    // AbsoluteOrder 0.
                    while (connector2.more()) {
                        int groupID = connector2.getIntegerFieldByName("GroupID");

                        connector3 = getDatabaseConnector();

                        connector3.setQuery("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP +
                                " (GroupID, ImageID, ObjectID, AbsoluteOrder) VALUES ("+ groupID +", "+
                                imageID + ", 0, 0);");
                        debugOut("Insert into "+ IG_TABLE_GROUP_IMAGE_MAP +" query:\n"+
                                connector3.getQuery());
                        connector3.runUpdateQuery();
                        connector3.close();

                        connector2.next();
                    }
                    connector2.close();
                    // Returns true once the image rows exist, even when no group matched the name.
                    return true;
                } // End of if of min ID
                // Reached only when the MIN query returns no row. The object row inserted in step
                // 2 remains, but the method reports false.
                connector2.close();
            } else {
                connector.close();
            }
        } catch (Exception e) {
            // Any exception closes both connectors, whichever step it came from, and falls through
            // to false.
            connector.close();
            connector2.close();
        }

        return false;
    }


    /**
     * Builds a single UPDATE that sets every listed column, using the same underscore mapping and
     * value handling as addObject, then filters on the object key.
     */
    public boolean editObject(long objectID, Field[] fieldsToEdit, String[] newValues) {
        try {
            StringBuffer query = new StringBuffer("UPDATE ");
            query.append(IG_TABLE_OBJECTS);
            query.append(" ");
            for (int i = 0; i < fieldsToEdit.length; i++) {
                // The first column is preceded by SET and every later one by a comma, e.g. "SET
                // Title = ..., Height = ...".
                if (i == 0) {
                    query.append("SET ");
                } else {
                    query.append(", ");
                }

                if (fieldsToEdit[i].fieldType == 1) {
                    query.append(fieldsToEdit[i].fieldName.replace(' ', '_') + " = " + prepStringForQuery(newValues[i]));
                } else {
                    query.append(fieldsToEdit[i].fieldName.replace(' ', '_') + " = " + escapeQuotes(checkNumericValue(newValues[i])));
                }

                // An empty type-2 value has 0 appended after the empty checked text, so the clause
                // reads Height = 0.
                if (fieldsToEdit[i].fieldType == 2 && newValues[i].length() == 0) query.append("0");
            }

            query.append(" WHERE "+ IG_TABLE_OBJECTS_KEY +" = " + objectID + ";");
            debugOut("Edit Object query is:\n"+ query.toString());
            // The connector is obtained only after the text is complete, so a value rejected by
            // checkNumericValue throws before any connector exists, and the outer catch returns
            // false.
            DatabaseConnector connector = getDatabaseConnector();
            boolean retval = true;
            // Update failures are caught here separately so that the close below still runs before
            // false is returned.
            try {
                connector.setQuery(query.toString());
                connector.runUpdateQuery();
            } catch (Exception e) {
                retval = false;
            }

            connector.close();

            return retval;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns alternating Field and value entries for the given objectID.
     */
    public Object[] getObjectData(long objectID) {
        // Works in two phases: it loads the definitions of all fields with nonzero FieldType in
        // DisplayOrder, then reads the object row and pairs each definition with its column value.
        debugOut("getObjectData, objectID is " + objectID);

        // Query the IG_TABLE_FIELDS table to dynamically find all the fields
        // whose values are to be returned.
        Field[] fields = new Field[0];
        int nFields = 0;

        String fieldsQuery =
                "SELECT "+ IG_TABLE_FIELDS +".* FROM "+ IG_TABLE_FIELDS +" " +
                        "WHERE (NOT ("+ IG_TABLE_FIELDS +".FieldType)=0) ORDER BY "+ IG_TABLE_FIELDS +".DisplayOrder;";

        DatabaseConnector fieldList = getDatabaseConnector();

        try {
            fieldList.setQuery(fieldsQuery);
            fieldList.runQuery();

            Vector fieldVector = new Vector();

            while (fieldList.more()) {
                // Generate the field...
                boolean vocabulary = fieldList.getIntegerFieldByName("VocabField") == 1;

                int stringType = fieldList.getIntegerFieldByName("LongString");

                boolean multi = fieldList.getIntegerFieldByName("MultiValue") == 1;

                boolean sortable = (fieldList.getIntegerFieldByName("Sortable") == 1)? true : false;

                boolean isDate = false;
                // A database without an IsDate column makes this lookup throw, and the field is
                // then treated as not a date.
                try {
                    isDate = fieldList.getIntegerFieldByName("IsDate") == 1;
                } catch (Exception e) {
                // Not here (may be an old DB).
                }

                // Every Field built here is tagged with the objects table name, whatever table the
                // definition row names.
                Field f = new Field(
                        fieldList.getIntegerFieldByName("FieldId"),
                        IG_TABLE_OBJECTS,
                        fieldList.getFieldByName("FieldName"),
                        fieldList.getIntegerFieldByName("FieldType"));

                f.vocabulary = vocabulary;
                f.stringType = stringType;
                f.multiValue = multi;
                f.date = isDate;

                fieldVector.addElement(f);

                fieldList.next();
            }

            // If the definition query fails part way, this copy is skipped, fields stays empty and
            // nFields stays 0, so the method later returns an empty array even for an existing
            // object.
            fields = new Field[fieldVector.size()];
            fieldVector.copyInto(fields);

            nFields = fields.length;
            debugOut(nFields + " fields to query.");

        } catch (Exception e) {
            debugOut("Exception in getObjectData while gathering fields: " + e);
        }
        fieldList.close();

        String query = "SELECT "+ IG_TABLE_OBJECTS +".*" +
                " FROM "+ IG_TABLE_OBJECTS +"";
        query += " WHERE ("+ IG_TABLE_OBJECTS_KEY +" = "+ objectID+ ");";

        debugOut("full info query is...\n "+ query);

        // Get the result set.
        DatabaseConnector qresult = getDatabaseConnector();

        try {
            qresult.setQuery(query);
            qresult.runQuery();

            // Are there any values?
            if (qresult.more()) {
                debugOut("At least one element found.");

                // Pair up fields and values.
                Object objects[] = new Object[nFields * 2];

                // cntr indexes the field definitions and j the output array. Each field takes two
                // slots, so 3 fields give 6 entries.
                int cntr = 0;
                int j = 0;

                String fieldName = null;
                while (cntr < nFields) {
                    try {
                        // The variable holds the column's value. A null value is stored as "", so
                        // every pair that is read has a string in its odd slot.
                        fieldName = qresult.getFieldByName(fields[cntr].fieldName.replace(' ', '_'));

                        if (fieldName != null) {
                            objects[j++] = fields[cntr];
                            objects[j++] = fieldName;

                        } else {
                            objects[j++] = fields[cntr];
                            objects[j++] = "";
                        }
                    } catch (Exception e) {
                        // A field whose read throws is skipped without advancing j, so its slots
                        // and those after the last written pair stay null at the end of the array.
                        debugOut("Exception while attempting to gather data from field " + fields[cntr].fieldName);
                        debugOut(e.toString());
                    }

                    cntr++;
                }


                // Close the connection...
                qresult.close();

                return objects;
            } else {
                debugOut("No matching elements.");
                // Close the connection...
                qresult.close();
                // No row with this key gives an empty array, the same result as an exception
                // below.
                return new Object[0];
            }
        } catch (Exception e) {
            debugOut("Exception in getObjectData: " + e);
            // Close the connection...
            qresult.close();
        }
        return new Object[0];
    }


    /**
     *  Returns an ObjectDimension object for this image.
     *
     *  The dimension field ids and the metric are read from IROBJECTDIMENSION
     *  for the collection, the field names from $IG_TABLE_FIELDS, and then the
     *  dimension values of the object mapped to the image.
     */
    public ObjectDimension getObjectDimension(Integer collectionUniqueID, long objectID) {
        // The parameter is used as an ImageID in the final filter, and the ObjectID found through
        // the image map replaces the value given to the constructor.
        debugOut("getObjectDimension(), image ID: " + objectID);

        // dim is returned in every case, so on failure the caller gets whatever the constructor
        // and any partial steps set.
        ObjectDimension dim = new ObjectDimension(objectID);

        int width_id = -1;
        int height_id = -1;

        DatabaseConnector connector = getDatabaseConnector();
        try {
            connector.setQuery("SELECT * FROM IROBJECTDIMENSION WHERE UniqueCollectionID = " +
                collectionUniqueID);

            connector.runQuery();
            // Only the first IROBJECTDIMENSION row for the collection is used, and it supplies the
            // two field ids and the metric.
            if( connector.more() ) {
                width_id = connector.getIntegerFieldByName("WidthFieldID");
                height_id = connector.getIntegerFieldByName("HeightFieldID");
                dim.metric = connector.getIntegerFieldByName("Metric");

                // Query IG_TABLE_FIELDS to get the names...
                connector.setQuery("SELECT FieldId, FieldName FROM "+ IG_TABLE_FIELDS +
                    " WHERE (FieldId = "+ width_id +" OR FieldId = "+ height_id +")");

                debugOut("Query: \n" + connector.getQuery());
                connector.runQuery();

                if (connector.more()) {
                    String width_field = null;
                    String height_field = null;

                    // Each row is checked against both ids, so when width and height share one id,
                    // a single row fills both names.
                    while (connector.more()) {
                        int id = connector.getIntegerFieldByName("FieldId");
                        if (id == width_id) {
                            width_field = underscoreFieldName(connector.getFieldByName("FieldName"));
                        }

                        if (id == height_id) {
                            height_field = underscoreFieldName(connector.getFieldByName("FieldName"));
                        }
                        connector.next();
                    }

                    // Now that we have the dimension field names, and the object ID, run a query.
                    if (width_field != null && height_field != null) {
                        // The generated query selects ObjectID and both dimension columns from the
                        // objects table, joined to ObjectImageMap on ObjectID and filtered by the
                        // image id. Only its first row is read.
                        SqlQueryGenerator gen = getQueryGenerator();
                        gen.addTable(IG_TABLE_OBJECTS, null,
                            new String[] {"ObjectID", width_field, height_field});

                        gen.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);
                        gen.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS, new String[]{"ObjectID"},
                            0);

                        gen.appendToWhere(IG_TABLE_OBJECT_IMAGE_MAP +".ImageID = " + objectID);
                        connector.setQuery(gen.getQuery());

                        debugOut("Dimension query: \n"+ connector.getQuery());
                        connector.runQuery();

                        if (connector.more()) {
                            dim.objectID = connector.getLongField("ObjectID");
                            dim.convertDimension(
                                connector.getFieldByName(width_field),
                                connector.getFieldByName(height_field));

                        }
                    }
                }

            }
        } catch (Exception  e) {
            // Exceptions are only logged, and the partly filled dim is still returned after the
            // connector closes.
            debugOut("Exception in getObjectDimension: " + e);
        }

        // Close the query...
        connector.close();

        return dim;
    }

    /**
     * Returns the non-null displayed fields of the given object and their values.
     * Only fields in which Displayed = 1 and FieldType <> 0 are queried.
     * @param objectID ObjectID of the object of concern in the ObjectImageMap table.
     * @return An array of FieldValue, sorted by the stored DisplayOrder values.
     */
    public FieldValue[] getFullInformation(long objectID) {
        // Neither query here is inside a try, so an exception from setQuery or runQuery reaches
        // the caller instead of producing an empty result.
        debugOut("getFullInformation, objectID is " + objectID);

        // Enumerate the displayed fields.
        String query =
                "SELECT "+ IG_TABLE_FIELDS +".FieldID, "+ IG_TABLE_FIELDS +".FieldName, "+ IG_TABLE_FIELDS +".TableName, "+ IG_TABLE_FIELDS +".DisplayOrder, "+ IG_TABLE_FIELDS +".FieldType "+
                "FROM "+ IG_TABLE_FIELDS +" WHERE "+ IG_TABLE_FIELDS +".Displayed = 1 AND "+ IG_TABLE_FIELDS +".FieldType <> "+ 0 +
                " ORDER BY "+ IG_TABLE_FIELDS +".DisplayOrder";

        // Query the database for field values...
        DatabaseConnector connector = getDatabaseConnector();

        connector.setQuery(query);
        connector.runQuery();

        String displayFields[] = new String[0];
        Integer fieldIDs[] = new Integer[0];

        Vector displayFieldsVector = new Vector();
        Vector fieldIDsVector = new Vector();

        String fieldName = "";
        while (connector.more()) {
            fieldName = "";
            int fieldID = 0;
            // When a read fails, the name becomes "" and the id stays 0, and both are still added,
            // which keeps the two vectors aligned by index.
            try {
                fieldName = connector.getFieldByName("FieldName");
                fieldID = connector.getIntegerField("FieldID");


            } catch (Exception e) {
                fieldName = "";
                debugOut("Exception in getFullInformation(): " + e);
            }
            displayFieldsVector.addElement(fieldName.replace(' ', '_'));
            fieldIDsVector.addElement(new Integer(fieldID));
            connector.next();
        }

        // The same connector object is used again below for the second query after this close().
        connector.close();

        int nFields = displayFieldsVector.size();

        debugOut(nFields + " fields to query.");

        displayFields = new String[displayFieldsVector.size()];
        displayFieldsVector.copyInto(displayFields);

        fieldIDs     = new Integer[fieldIDsVector.size()];
        fieldIDsVector.copyInto(fieldIDs);

        // Joins Objects, LPS, ImageFiles and ObjectImageMap and filters on the thumbnail size and
        // the object. With requestedThumbnailSize 0, only ImageFiles rows whose ResolutionSize is
        // 0 take part.
        SqlQueryGenerator gen = getQueryGenerator();
        gen.addTable(IG_TABLE_OBJECTS,  null, "*");
        gen.addTable(IG_TABLE_LPS, null, new String[0]);
        gen.addTable(IG_TABLE_IMAGE_FILES, null, new String[0]);
        gen.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, new String[0]);

        gen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[]{"LPSid"},
            0);

        gen.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[]{"ImageID"},
            0);

        gen.addJoin(IG_TABLE_OBJECT_IMAGE_MAP, IG_TABLE_OBJECTS, new String[]{"ObjectID"},
            0);

        gen.appendToWhere("("+ IG_TABLE_IMAGE_FILES +".ResolutionSize = "+ requestedThumbnailSize +") AND ("+
        IG_TABLE_OBJECT_IMAGE_MAP +".ObjectID = "+ objectID +")");


        connector.setQuery(gen.getQuery());
        debugOut("Full info query :\n"+ connector.getQuery());

        connector.runQuery();

        // Only the first joined row is read, even if several image rows match.
        if (connector.more()) {
            debugOut("At least one element found.");

            // Pair up fields and values, skipping fields without a value.
            int cntr = 0;

            Vector ffVector = new Vector(nFields * 2);

            while (cntr < nFields) {
                try {
                    // Fields whose value is null are dropped, so the result can be shorter than
                    // nFields but keeps DisplayOrder. Underscores turn back into spaces for
                    // display, e.g. Date_Made becomes "Date Made".
                    String value = connector.getStringField(displayFields[cntr]);
                    if (value != null) {
                        FieldValue fv = new FieldValue(fieldIDs[cntr].intValue(),
                                                        displayFields[cntr].replace('_', ' '),
                                                        value, false);
                        ffVector.addElement(fv);
                    }
                } catch (Exception e) {
                    debugOut("Exception while attempting to gather data from field " +
                            displayFields[cntr] + ":\n" + InsightUtilities.getStackTrace(e));
                }

                cntr++;
            }

            FieldValue fields[] = new FieldValue[ffVector.size()];
            ffVector.copyInto(fields);

            // Close the connection...
            connector.close();
            return fields;
        } else {
            debugOut("No matching elements.");
            // Close the connection...
            connector.close();
            return new FieldValue[0];
        }
    }


    /**
     * Returns one formatted string suitable for stream-writing out to an HTML file. This
     * result is the same as that produced by calling getFullInformation (above) and traversing the
     * result, with the exception that it has been wrapped in an HTML <table>.
     * @param imageID The identifier passed on to getFullInformation.
     * @param columnWidth The 'width' attribute of the enclosing <table> tag.
     * @see #getFullInformation
     */
    public String getFullInformationWrap(long imageID, String columnWidth) {
        // Each FieldValue becomes one table row with a bold name cell at 40% width and an encoded
        // value cell at 60%. An object with no values yields only the opening and closing table
        // tags.
        FieldValue[] fvs = getFullInformation(imageID);
        StringBuffer displayTable = new StringBuffer("<table border=0 cellpadding=0 cellspacing=5 width=\"" +
            CoreUtilities.attValueEncode(columnWidth) + "\">");

        for (int i = 0; i < fvs.length; i++) {
            if (fvs[i] != null) {
                displayTable.append("<tr><td width=40% align=left valign=top><font size=-1><b>" + fvs[i].displayName +
                        ":</b></font></td><td width=60% align=left valign=top><font size=-1>" + CoreUtilities.attValueEncode(fvs[i].value) +
                        "</font></td></tr>");
            }
        }

        displayTable.append("</table>");
        return displayTable.toString();
    }

    /**
     * Shorthand for getImage(objectID, width, 1, 1).
     */
    public String getImage(long objectID, int width) {
        // Passes 1 and 1 as the two extra arguments of the four-argument overload.
        return getImage(objectID, width, 1, 1);
    }

    /**
     * A null value passes through unchanged, and anything else is trimmed before the check. Every
     * part of the pattern is optional: " 3.5e2 " returns "3.5e2", "" returns "", and "12a" throws
     * IllegalArgumentException, which the callers in this class catch and turn into false.
     */
    private static String checkNumericValue(String value) {
        if (value == null) return value;
        String trimmed = value.trim();
        if (!trimmed.matches("[-+]?[0-9]*\\.?[0-9]*([eE][-+]?[0-9]+)?")) {
            throw new IllegalArgumentException("Value is not numeric: " + value);
        }
        return trimmed;
    }

}
