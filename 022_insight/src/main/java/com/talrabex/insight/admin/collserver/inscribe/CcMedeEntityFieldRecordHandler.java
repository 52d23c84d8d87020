/*
 * Stores, deletes and reads rows of the ISEntityFields table, turning each row into a
 * CcMedeEntityField and back. Each method gets a connector from getDatabaseConnector(), builds SQL
 * either by concatenating strings or through a SqlQueryGenerator, runs it, then closes the
 * connector. A row is keyed by the pair EntityTypeID and FieldID. The deletes and getRecord look a
 * row up by the record's original IDs, while getUpdatedRecord uses its current IDs, so an edited
 * record can be found both before and after its key changes. Every failure is caught and only
 * logged, so callers see an unchanged table, an empty or partial Vector, or null rather than an
 * exception.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/** This class handles directly talking to the database to store, retrieve, and manipulate
  * CcMedeEntityField objects.
  */

public class CcMedeEntityFieldRecordHandler extends DatabaseRecordHandler{


    /**
     * Sets COMPONENT_CODE only after the base constructor has returned, so any code run inside
     * super(serverCon) still sees the base class's value of that field.
     */
    public CcMedeEntityFieldRecordHandler(AdministeredServerConnector serverCon)
    {
        super(serverCon);
        //--------
        COMPONENT_CODE = "CcMedeEntityFieldRecordHandler";
        //--------


    }


    /**
     * Inserts one row built from the record's fields, and the record must be a CcMedeEntityField
     * or the cast throws and the exception is only logged. The column list and the VALUES list are
     * matched by position, so adding a column means editing both in the same place. Each boolean
     * is written as 1 or 0, which is what the read methods expect when they test a flag column for
     * == 1.
     */
    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        try
        {
            CcMedeEntityField field = (CcMedeEntityField) record;

            //get the appropriate database connector
            DatabaseConnector dbcon = getDatabaseConnector();

            //get the appropriate values for strings...  to remove potential NULL
            String fieldTableCol = (field.fieldValueColumnName == null ? "" :  field.fieldValueColumnName );
            // A null column name becomes "" before quoting, so prepForInsertQuery always receives
            // a String here, while integerRange further down is passed as it stands.
            String prefValueCol = (field.preferredValueColumnName == null ? "" : field.preferredValueColumnName );

            // The hierarchy column names get the same null-to-empty step and are quoted by the
            // same inherited static prepForInsertQuery, here called without the class name.
            String hierarchyIDCol = field.hierarchyIDColumnName != null ? field.hierarchyIDColumnName : "";
            String hierarchyNodeIDCol = field.hierarchyNodeIDColumnName != null ? field.hierarchyNodeIDColumnName : "";

            //set the query and run it
            dbcon.setQuery("INSERT INTO ISEntityFields"
                    + " (EntityTypeID, FieldID, JoinID, FieldTableID, FieldValueColumnName, PreferredValueColumnName,"
                    + " RestrictionLevel, IsRequired, IntegerRange, IsValueListAllowed, MinApprovalToAddNewValue,"
                    + " RepeatValuesAllowed, DisplayInRelatedEntities, AlwaysValidateNewValues, HierarchyIDColumnName,"
                    + " HierarchyNodeIDColumnName)"
                    + " VALUES ("
                    + field.entityTypeID + ", "
                    + field.fieldID + ", "
                    + field.joinID + ", "
                    + field.fieldTableID + ", "
                    + DatabaseRecordHandler.prepForInsertQuery(fieldTableCol) + ", "
                    + DatabaseRecordHandler.prepForInsertQuery(prefValueCol) + ", "
                    + field.restrictionLevel + ", "
                    + (field.isRequired ? 1 : 0) + ", "
                    + DatabaseRecordHandler.prepForInsertQuery(field.integerRange) + ", "
                    + (field.valueListAllowed ? 1 : 0) + ", "
                    + field.minApprovalToAddValue + ", "
                    + (field.repeatedValuesAllowed ? 1 : 0) + ", "
                    + (field.displayInRelatedEntities ? 1 : 0) + ", "
                    + (field.alwaysValidateNewValues ? 1 : 0) + ", "
                    + prepForInsertQuery(hierarchyIDCol) + ", "
                    + prepForInsertQuery(hierarchyNodeIDCol) + ")");

            // The SQL is logged at level 3 before it runs, so the exact statement is in the log
            // even when runQuery throws.
            debugOut("insertEntityFieldQuery query: \n" + dbcon.getQuery(), 3);
            dbcon.runQuery();

            //close the db connection
            dbcon.close();
        }
        catch(Exception e)
        {
            debugOut("Exception in doInsert(): " + e);
        }

    }


    /**
     * Deletes by originalEntityTypeID and originalFieldID rather than the current IDs, so the row
     * removed is the one the record was loaded from even if its IDs were edited since. If no row
     * matches, nothing is deleted and nothing is reported.
     */
    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");

        try
        {
            //get the appropriate database connector
            DatabaseConnector dbcon = getDatabaseConnector();

            CcMedeEntityField field = (CcMedeEntityField) record;

            //set the query and run it
            dbcon.setQuery("DELETE FROM ISEntityFields"
                    + " WHERE EntityTypeID = " + field.originalEntityTypeID
                    + " AND FieldID = " + field.originalFieldID);
            debugOut("deleteEntityFieldQuery query: \n" + dbcon.getQuery(), 3);
            dbcon.runQuery();

            //close the db connection
            dbcon.close();
        } catch(Exception e)
        {
            debugOut("Exception in doDelete(): " + e);
        }

    }

    /**
     * Removes every field row of one entity type. For example, entityTypeID 4 deletes all rows
     * with EntityTypeID = 4, whatever their FieldID.
     */
    public void doDelete(int entityTypeID)
    {
        debugOut("in doDelete(int)");

        try
        {
            //get the appropriate database connector
            DatabaseConnector dbcon = getDatabaseConnector();

            //set the query and run it
            dbcon.setQuery("DELETE FROM ISEntityFields"
                    + " WHERE EntityTypeID = " + entityTypeID);
            debugOut("deleteEntityFieldQuery query: \n" + dbcon.getQuery(), 3);
            dbcon.runQuery();

            //close the db connection
            dbcon.close();
        } catch(Exception e)
        {
            debugOut("Exception in doDelete(int): " + e);
        }

    }


    /**
     * Returns every row of the table as CcMedeEntityField objects, or an empty Vector when the
     * table is empty or the query fails before any row is read.
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");

        Vector returnFields = new Vector();

        try
        {
            //get the appropriate database connector
            DatabaseConnector dbcon = getDatabaseConnector();

            //get the appropriate query generator
            SqlQueryGenerator gen = getQueryGenerator();

            //add the table
            gen.addTable("ISEntityFields", null, "*");
            // The order of these two calls sets the sort: EntityTypeID is primary and FieldID
            // breaks ties, giving for example (1,2), (1,5), (2,1).
            gen.addOrderBy("ISEntityFields", "EntityTypeID");
            gen.addOrderBy("ISEntityFields", "FieldID");

            //set the query and run it
            dbcon.setQuery(gen.getQuery());
            debugOut("Record fields query: \n" + dbcon.getQuery(), 3);
            dbcon.runQuery();
            if(dbcon.more())
            {
                while(dbcon.more())
                {
                    // Each integer flag column becomes a boolean by == 1, so 0, 2 or any other
                    // value reads as false. The administered server is cast to CollectionServer,
                    // and a failed cast lands in the catch below like any other error.
                    CcMedeEntityField field = new CcMedeEntityField((CollectionServer)serverConnector.getAdministeredServer(),
                                                            dbcon.getIntegerFieldByName("EntityTypeID"),
                                                            dbcon.getIntegerFieldByName("FieldID"),
                                                            dbcon.getIntegerFieldByName("JoinID"),
                                                            dbcon.getIntegerFieldByName("FieldTableID"),
                                                            dbcon.getFieldByName("FieldValueColumnName"),
                                                            dbcon.getFieldByName("PreferredValueColumnName"),
                                                            dbcon.getIntegerFieldByName("RestrictionLevel"),
                                                            (dbcon.getIntegerFieldByName("IsRequired") == 1),
                                                            dbcon.getFieldByName("IntegerRange"),
                                                            (dbcon.getIntegerFieldByName("IsValueListAllowed") == 1),
                                                            dbcon.getIntegerFieldByName("MinApprovalToAddNewValue"),
                                                            (dbcon.getIntegerFieldByName("RepeatValuesAllowed") == 1),
                                                            (dbcon.getIntegerFieldByName("DisplayInRelatedEntities") == 1),
                                                            (dbcon.getIntegerFieldByName("AlwaysValidateNewValues") == 1),
                                                            dbcon.getFieldByName("HierarchyIDColumnName"),
                                                            dbcon.getFieldByName("HierarchyNodeIDColumnName"));

                    returnFields.addElement(field);

                    // Advances to the next row; without it more() would keep reporting the same
                    // row and the loop would never end.
                    dbcon.next();
                }
            }

            dbcon.close();
        } catch(Exception e)
        {
            debugOut("Exception in getRecords(): " + e);
        }

        // Returned even after an exception, in which case it holds only the rows built before the
        // failure.
        return returnFields;
    }


    /** Gets a record with as much information filled in as the one passed in has.
      * Uses the original entity type ID and field ID from the passed in record to get the
      * full record back.
      */
    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        debugOut("in getRecord()");

        CcMedeEntityField returnRecord = null;

        try
        {
            // The record only supplies the lookup key, and any other type fails the cast and
            // yields null.
            CcMedeEntityField startRecord = (CcMedeEntityField) record;
            // Uses the original IDs, matching doDelete, so the lookup finds the stored row as it
            // was before any unsaved edit to the record's IDs.
            int entityTypeID = startRecord.originalEntityTypeID;
            int fieldID = startRecord.originalFieldID;

            //get the appropriate database connector
            DatabaseConnector dbcon = getDatabaseConnector();

            //get the appropriate query generator
            SqlQueryGenerator gen = getQueryGenerator();

            //add the table
            gen.addTable("ISEntityFields", null, "*");

            // Both values are ints, so the condition needs no quoting. A record with original IDs
            // (3, 8) produces "EntityTypeID = 3 AND FieldID = 8".
            gen.appendToWhere("EntityTypeID = " + entityTypeID
                         + " AND FieldID = " + fieldID);

            //set the query and run it
            dbcon.setQuery(gen.getQuery());
            debugOut("Record field query: \n" + dbcon.getQuery(), 3);
            dbcon.runQuery();
            // At most the first matching row is read. If none matches, returnRecord stays null.
            if(dbcon.more())
            {
                returnRecord = new CcMedeEntityField((CollectionServer)serverConnector.getAdministeredServer(),
                                                        dbcon.getIntegerFieldByName("EntityTypeID"),
                                                        dbcon.getIntegerFieldByName("FieldID"),
                                                        dbcon.getIntegerFieldByName("JoinID"),
                                                        dbcon.getIntegerFieldByName("FieldTableID"),
                                                        dbcon.getFieldByName("FieldValueColumnName"),
                                                        dbcon.getFieldByName("PreferredValueColumnName"),
                                                        dbcon.getIntegerFieldByName("RestrictionLevel"),
                                                        (dbcon.getIntegerFieldByName("IsRequired") == 1),
                                                        dbcon.getFieldByName("IntegerRange"),
                                                        (dbcon.getIntegerFieldByName("IsValueListAllowed") == 1),
                                                        dbcon.getIntegerFieldByName("MinApprovalToAddNewValue"),
                                                        (dbcon.getIntegerFieldByName("RepeatValuesAllowed") == 1),
                                                        (dbcon.getIntegerFieldByName("DisplayInRelatedEntities") == 1),
                                                        (dbcon.getIntegerFieldByName("AlwaysValidateNewValues") == 1),
                                                        dbcon.getFieldByName("HierarchyIDColumnName"),
                                                        dbcon.getFieldByName("HierarchyNodeIDColumnName"));

                dbcon.next();
            }

            dbcon.close();
        } catch(Exception e)
        {
            debugOut("Exception in getRecord(): " + e);
        }

        // Null when no row matched or when any step threw.
        return returnRecord;
    }


    /** Sends out an SQL query to get back all of the full record information on the
     * entity field record that has been updated, looked up by its current entity type ID
     * and field ID. */
    public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
    {
        debugOut("in getUpdatedRecord()");

        CcMedeEntityField returnRecord = null;

        try
        {
            CcMedeEntityField startRecord = (CcMedeEntityField) record;
            // Uses the current IDs where getRecord uses the original ones. After an update that
            // moves FieldID from 5 to 7, getRecord with original ID 5 finds nothing, while this
            // method finds the row under 7.
            int entityTypeID = startRecord.entityTypeID;
            int fieldID = startRecord.fieldID;

            //get the appropriate database connector
            DatabaseConnector dbcon = getDatabaseConnector();

            //get the appropriate query generator
            SqlQueryGenerator gen = getQueryGenerator();

            //add the table
            gen.addTable("ISEntityFields", null, "*");

            gen.appendToWhere("EntityTypeID = " + entityTypeID
                         + " AND FieldID = " + fieldID);

            //set the query and run it
            dbcon.setQuery(gen.getQuery());
            debugOut("Record field query: \n" + dbcon.getQuery(), 3);
            dbcon.runQuery();
            if(dbcon.more())
            {
                // Builds the record from the row in the same column-to-argument order as
                // getRecords and getRecord, so a change to the constructor must be made in all
                // three places.
                returnRecord = new CcMedeEntityField((CollectionServer)serverConnector.getAdministeredServer(),
                                                        dbcon.getIntegerFieldByName("EntityTypeID"),
                                                        dbcon.getIntegerFieldByName("FieldID"),
                                                        dbcon.getIntegerFieldByName("JoinID"),
                                                        dbcon.getIntegerFieldByName("FieldTableID"),
                                                        dbcon.getFieldByName("FieldValueColumnName"),
                                                        dbcon.getFieldByName("PreferredValueColumnName"),
                                                        dbcon.getIntegerFieldByName("RestrictionLevel"),
                                                        (dbcon.getIntegerFieldByName("IsRequired") == 1),
                                                        dbcon.getFieldByName("IntegerRange"),
                                                        (dbcon.getIntegerFieldByName("IsValueListAllowed") == 1),
                                                        dbcon.getIntegerFieldByName("MinApprovalToAddNewValue"),
                                                        (dbcon.getIntegerFieldByName("RepeatValuesAllowed") == 1),
                                                        (dbcon.getIntegerFieldByName("DisplayInRelatedEntities") == 1),
                                                        (dbcon.getIntegerFieldByName("AlwaysValidateNewValues") == 1),
                                                        dbcon.getFieldByName("HierarchyIDColumnName"),
                                                        dbcon.getFieldByName("HierarchyNodeIDColumnName"));

                dbcon.next();
            }

            dbcon.close();
        } catch(Exception e)
        {
            // The message names getRecord(), so failures from this method and from getRecord look
            // the same in the log.
            debugOut("Exception in getRecord(): " + e);
        }

        return returnRecord;
    }


    /**
     * Selects every FieldID across all entity types, aliased to
     * AdministeredServerConnector.CANDIDATE_INDEX_NAME and sorted ascending. Choosing a free ID
     * from this list is left to the caller.
     */
    public String getNextValidIDQuery()
    {
        return "SELECT FieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME
                    + " FROM " + "ISEntityFields"
                    + " ORDER BY FieldID";
    }

}
