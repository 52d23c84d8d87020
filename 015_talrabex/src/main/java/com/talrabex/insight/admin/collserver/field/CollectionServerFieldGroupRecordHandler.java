package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  CollectionServer specific record handler for CollectionServerFieldGroups. This class
 *  gets called when ever CollectionServerFieldGroups are to be retrieved or updated in the server
 *  database.
 */
public class CollectionServerFieldGroupRecordHandler extends DatabaseRecordHandler
{

    /**
     *  Creates a new CollectionServerFieldGroupRecordHandler.
     *
     *  @param serverConnector  The administered server connector used to reach the server database.
     */
    public CollectionServerFieldGroupRecordHandler(AdministeredServerConnector serverConnector){
        super(serverConnector);
        COMPONENT_CODE = "CollectionServerFieldGroupRecordHandler";
    }

    /**
     *  Called when a CollectionServerFieldGroup is to be created.
     *
     *  @param fieldGroupRec  The CollectionServerFieldGroup to insert.
     */
    public void doInsert(DatabaseRecord fieldGroupRec){
        debugOut("in doInsert()");
        boolean groupInserted = false;

        try{
            // The cast assumes the record is a CollectionServerFieldGroup; any other record type
            // throws ClassCastException, which the catch below only logs, so nothing is written.
            CollectionServerFieldGroup fieldGroup = (CollectionServerFieldGroup)fieldGroupRec;

            DatabaseConnector databaseConn = getDatabaseConnector();

            //Inserts the new group into the IRFIELDGROUPS table.
            String insertFieldGroupQuery = "INSERT INTO IRFIELDGROUPS" +
                                           " (FieldGroupID, DisplayName, FieldGroupType, DisplayOrder)" +
                                           " VALUES (" +
                                           fieldGroup.fieldGroupID + ", " +
                                           prepForInsertQuery(fieldGroup.displayName) + ", " +
                                           fieldGroup.fieldGroupType + ", " +
                                           fieldGroup.displayOrder + ")";

            // The group row is inserted before any field is pointed at it, so IRFIELDS never
            // refers to a FieldGroupID that IRFIELDGROUPS lacks.
            databaseConn.setQuery(insertFieldGroupQuery);
            debugOut("insertFieldGroupQuery query: \n"+ databaseConn.getQuery(), 3);
            if(databaseConn.runUpdateQuery() < 0){
                throw new Exception("The field group row was not inserted.");
            }
            groupInserted = true;
            // The same connector is reused after close for each field update below; every
            // statement is set, run and closed in turn.
            databaseConn.close();

            //Updates all the fields that belong the group we are inserting.
            Enumeration fieldIDs = fieldGroup.fields.elements();
            // One UPDATE per field ID; an empty fields Vector leaves the group in place with no
            // members. The statements are not in one transaction, so a failure partway is undone
            // by the catch below.
            while(fieldIDs.hasMoreElements()){
                Integer id = (Integer)fieldIDs.nextElement();

                String updateFieldGroupQuery = "UPDATE IRFIELDS" +
                                               " SET FieldGroupID=" + fieldGroup.fieldGroupID +
                                               " WHERE (FieldID=" + id + ")";
                databaseConn.setQuery(updateFieldGroupQuery);
                if(databaseConn.runUpdateQuery() < 0){
                    throw new Exception("Field " + id + " was not moved to the field group.");
                }
                databaseConn.close();
            }
        }
        catch(Exception e){
            debugOut("Exception in doInsert(): "+ e);
            // The group is removed and its fields cleared, so commitRecord's read-back finds no
            // group, restores the backup and reports the failure.
            if(groupInserted){
                doDelete(fieldGroupRec);
            }
        }
    }

    /**
     *  Called when a Collection Server Field Group is to be deleted.
     *
     *  @param fieldGroupRec  The CollectionServerFieldGroup to be deleted.
     */
    public void doDelete(DatabaseRecord fieldGroupRec){
        debugOut("in doDelete()");

        try{
            DatabaseConnector databaseConn = getDatabaseConnector();

            //Delete the field group from the field group table.
            String deleteFieldGroupQuery = "DELETE FROM IRFIELDGROUPS" +
                                           " WHERE FieldGroupID = "+ fieldGroupRec.getIndex();

            // The group row goes first, then its fields are reset; if the second step fails,
            // fields keep a FieldGroupID that no longer exists in IRFIELDGROUPS.
            databaseConn.setQuery(deleteFieldGroupQuery);
            debugOut("deleteFieldGroupQuery query: \n"+ databaseConn.getQuery(), 3);
            databaseConn.runUpdateQuery();
            databaseConn.close();

            //Note the deleted group on the field, so it does not have a group after this is all done.
            String updateFieldQuery = "UPDATE IRFIELDS" +
                                      " SET FieldGroupID=0" +
                                      " WHERE (FieldGroupID=" + fieldGroupRec.getIndex() + ")";

            // FieldGroupID 0 marks a field with no group, so every field of the deleted group is
            // cleared in one statement.
            databaseConn.setQuery(updateFieldQuery);
            databaseConn.runUpdateQuery();
            databaseConn.close();
        }
        catch(Exception e){
            debugOut("Exception in doDelete(): "+ e);
        }
    }

    /**
     *  Field Groups are only retrieved per template; this always returns null.
     */
    public Vector getRecords(){
        // Callers must use getRecords(Integer) instead; a null return here means "not supported",
        // not "no groups".
        return null;
    }

    /**
     *  Called to retrieve all the CollectionServerFieldGroups for the specified template ID.
     *
     *  @param templateID  The template ID for which to retireve all the CollectionServerFieldGroups.
     *
     *  @return   The Vectors of all Field Groups in the specified template.
     *
     */
    public Vector getRecords(Integer templateID){
        debugOut("in getRecords()");

        Vector fieldGroups = new Vector();
        try{
            DatabaseConnector databaseConn = getDatabaseConnector();

            // The generator is fetched but unused; the query below is built by hand because it
            // needs subqueries.
            getQueryGenerator();
            // A group is listed when no field uses it at all, so empty groups appear under every
            // template, or when at least one of its fields belongs to an entity type mapped to
            // this template.
            String queryBuffer =
                "SELECT * FROM IRFIELDGROUPS" +
                " WHERE (FieldGroupID NOT IN (SELECT DISTINCT FieldGroupID FROM IRFIELDS)) OR " +
                        "(FieldGroupID IN (SELECT DISTINCT FieldGroupID FROM IRFIELDS, ISENTITYFIELDS, ISTEMPLATEENTITYTYPEMAP" +
                                " WHERE IRFIELDS.FieldID = ISENTITYFIELDS.FieldID" +
                                " AND ISENTITYFIELDS.EntityTypeID = ISTEMPLATEENTITYTYPEMAP.EntityTypeID" +
                                " AND TemplateID = "+ templateID +"))";

            databaseConn.setQuery(queryBuffer);
            debugOut("Field groups query: \n"+ databaseConn.getQuery(), 3);
            databaseConn.runQuery();

            // Every row builds a group from the same template node looked up by templateID; if
            // that node is missing, the first row throws and the catch returns only the groups
            // already built.
            if(databaseConn.more()){
                while(databaseConn.more()){

                    CollectionServerFieldGroup newGroup = new CollectionServerFieldGroup(
                        ((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().getCatalogTemplateNode(templateID).getTemplate(),
                        databaseConn.getIntegerFieldByName("FieldGroupID"),
                        databaseConn.getFieldByName("DisplayName"),
                        databaseConn.getIntegerFieldByName("FieldGroupType"),
                        databaseConn.getIntegerFieldByName("DisplayOrder"));

                    // Each group runs a second query for its field IDs, so n groups cost n + 1
                    // queries.
                    newGroup.setFields(getFieldIdsInGroup(newGroup));

                    fieldGroups.addElement(newGroup);

                    databaseConn.next();
                }
            }
            databaseConn.close();
        }
        catch(Exception e){
            debugOut("Exception in getRecords(): "+ e);
        }
        // Always returns a Vector, empty when nothing matched or when an exception was logged.
        return fieldGroups;
    }

    /**
     *  Called to retrieve a specific Field Group in the server database.
     *
     *  @param rec  The database record to get
     *
     *  @return   The specified records
     *
     */
    public DatabaseRecord getRecord(DatabaseRecord rec){
        debugOut("in getRecord()");

        CollectionServerFieldGroup newGroup = null;
        // The id and template come from the passed record, so it must be a
        // CollectionServerFieldGroup with its index set.
        int id = rec.getIndex();
        CatalogTemplate template = ((CollectionServerFieldGroup)rec).getTemplate();
        try{
            DatabaseConnector databaseConn = getDatabaseConnector();

            SqlQueryGenerator queryGen = getQueryGenerator();
            queryGen.addTable("IRFIELDGROUPS", null, "*");
            queryGen.appendToWhere("FieldGroupID = "+ id);
            databaseConn.setQuery(queryGen.getQuery());
            debugOut("FieldGroup query: \n" + databaseConn.getQuery(), 3);
            databaseConn.runQuery();

            if(databaseConn.more()){
                newGroup = new CollectionServerFieldGroup(
                    template,
                    databaseConn.getIntegerFieldByName("FieldGroupID"),
                    databaseConn.getFieldByName("DisplayName"),
                    databaseConn.getIntegerFieldByName("FieldGroupType"),
                    databaseConn.getIntegerFieldByName("DisplayOrder"));

                databaseConn.next();
            }
            databaseConn.close();

            // When no row matched, newGroup is still null here; setFields then throws, the catch
            // logs it, and null is returned.
            newGroup.setFields(getFieldIdsInGroup(newGroup));
        }
        catch(Exception e){
            debugOut("Exception in getRecords(): "+ e);
        }
        // Null means either no such group or a failed query; callers cannot tell which.
        return newGroup;
    }

    /**
     *  Method that provides the database specific query for the next valid (unused) ID on
     *  a specific object type in the server database.
     *
     *  @return   The query used to get the next valid integer ID.
     */
    public String getNextValidIDQuery(){
        // Group IDs share one number space with entity types and fields, so all four ID columns
        // are unioned and sorted for the caller to pick an unused value.
        return "SELECT " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                       " FROM (" +
                               "SELECT FieldGroupID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                               " FROM " + "IRFIELDGROUPS" +
                               " UNION " +
                               "SELECT EntityTypeID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                               " FROM " + "ISENTITYTYPES" +

                               " UNION " +
                               "SELECT FieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                               " FROM " + "IRFIELDS" +
                               " UNION " +
                               "SELECT FieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                               " FROM " + "ISENTITYFIELDS" +

                               ") MaxUnion" +
                       " ORDER BY " + AdministeredServerConnector.CANDIDATE_INDEX_NAME;
    }

    /**
     *  Gets a Vector of the Intger IDs that have a direct link to the specifed Field Group.
     *
     *  @param group  The CollectionServerFieldGroup for which to find the contained fields.
     *
     *  @return  The Vector of IDs that have a direct link to the this ID.
     */
    protected Vector getFieldIdsInGroup(CollectionServerFieldGroup group)
        throws Exception
    {
        // A null group yields an empty Vector rather than an exception.
        if(group == null){
            return new Vector();
        }
        Vector fields = new Vector();

        DatabaseConnector databaseConn = getDatabaseConnector();

        SqlQueryGenerator queryGen = getQueryGenerator();
        queryGen.addTable("IRFIELDS", null, "*");
        // Ordering by FieldID makes the returned ID Vector ascending.
        queryGen.addOrderBy("IRFIELDS", "FieldID");
        queryGen.appendToWhere("FieldGroupID = "+ group.fieldGroupID);
        databaseConn.setQuery(queryGen.getQuery());
        databaseConn.runQuery();

        if(databaseConn.more()){

            while(databaseConn.more()){
                int fieldID = databaseConn.getIntegerFieldByName("FieldID");
                String fieldName = databaseConn.getFieldByName("FieldName");
                String displayName = databaseConn.getFieldByName("DisplayName");
                // The field object is built only to read its index back, so the stored ID equals
                // the FieldID column.
                CollectionServerField field = new CollectionServerField(
                    group.getTemplate(),
                    fieldID,
                    null,
                    null,
                    null,
                    null,
                    null);

                fields.addElement(new Integer(field.getIndex()));

                databaseConn.next();
            }
        }
        databaseConn.close();

        return fields;

    }

    /**
     *  Updates the MaxEntityTypeID value in the IRMAXIDS table of the server database.
     *
     *  @param maxID  The new value of the maxID field in the server database.
     */
    public void updateMaxIDValue(long maxID)
    {

        DatabaseConnector databaseConn = null;
        try{
             //now make sure that the server database max value
              //does not need to be updated (if maxID > the DB value)
            databaseConn = getDatabaseConnector();

            SqlQueryGenerator queryGen = getQueryGenerator();

            queryGen.addTable("IRMAXIDS", null, new String[] {"MaxEntityTypeID"});
            databaseConn.setQuery(queryGen.getQuery());
            databaseConn.runQuery();

            int dbMaxID = 0;
            // With no IRMAXIDS row, dbMaxID stays 0 and no update happens.
            if(databaseConn.more()){
                dbMaxID = databaseConn.getIntegerField("MaxEntityTypeID", 0);
            }
            databaseConn.close();

            // Only raises the stored maximum, never lowers it; for example with 40 stored, maxID
            // 45 writes 45 and maxID 30 does nothing. A stored 0 is treated as "no record" and
            // left untouched.
            if((maxID > dbMaxID) && (dbMaxID != 0)){

                //the server database has a record in it that we need to update
                databaseConn = getDatabaseConnector();
                databaseConn.setQuery("UPDATE IRMAXIDS SET MaxEntityTypeID = "+ maxID);
                databaseConn.runUpdateQuery();
                databaseConn.close();
            }
        }catch(Exception e){
            debugOut("Exception in updateMaxIDValue():\n"+ InsightUtilities.getStackTrace(e));
        }finally{
            // Closes again even on success; the connector is already closed in that case.
            if(databaseConn != null) { databaseConn.close(); }
        }
    }
}
