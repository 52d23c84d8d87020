/*
 * Stores and loads collection-server field standards, each held as one row in SLSTANDARDSLOOKUP
 * and one row in SLSTANDARDSSTARTUP that share a StandardID. Inserts write both rows, reads join
 * them back into CsFieldStandard objects, and deletes remove both rows and, unless the record is
 * save-only, the standard's fields and relations too. A second path builds a
 * CsFieldStandardsManager from SLSTANDARDFIELDS and SLFIELDSTANDARDRELATION and writes its mapping
 * changes back through a batch controller. Every method runs one query at a time on a connector
 * and closes it before setting the next query. Exceptions are logged with debugOut and swallowed,
 * so callers get empty or partial results, null or false instead of an exception.
 */
package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerTableNames;
import com.talrabex.insight.admin.manytomanymap.MapRecord;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Methods that take a DatabaseRecord cast it to CsFieldStandard inside their try block, so a
 * record of another type ends as a logged ClassCastException rather than a thrown one.
 */
public class CsFieldStandardRecordHandler extends DatabaseRecordHandler implements CollectionServerTableNames {

    public CsFieldStandardRecordHandler(AdministeredServerConnector serverConnector) {
        super(serverConnector);

        // COMPONENT_CODE is assigned after the superclass constructor has run, so the inherited
        // field holds this value for all later calls.
        COMPONENT_CODE = "CollectionServerFieldStandardRecordHandler";
    }

    /**
     * Adds a standard only when no lookup row already has the same StandardName; a duplicate name
     * returns quietly with nothing written. The lookup row is written first and then the startup
     * row, and if the startup insert reports a negative count the lookup row is removed again.
     */
    public void doInsert(DatabaseRecord newRecord) {
        debugOut("in doInsert()");
        try {
            CsFieldStandard newStandard = (CsFieldStandard)newRecord;

            DatabaseConnector dbc = getDatabaseConnector();
            SqlQueryGenerator qg = getQueryGenerator();

            // Selects only StandardName, restricted to rows whose name equals the new standard's
            // name, as a cheap existence check.
            qg.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
            qg.appendToWhere("StandardName = " + prepForInsertQuery(newStandard.standardName));
            dbc.setQuery(qg.getQuery());

            // a standard with this name already exists
            dbc.runQuery();
            // Any returned row means the name is taken; the connector is closed before the early
            // return so it is not left open.
            if (dbc.more()) {
                dbc.close();
                return;
            }
            dbc.close();

            // The two buffers grow in step: each appendFieldAndValue call adds one column name and
            // its matching value, so the column list and value list of the INSERT stay aligned.
            StringBuffer columns = new StringBuffer();
            StringBuffer values = new StringBuffer();
            SqlQueryGenerator qgu = getQueryGeneratorUtil();

            qgu.appendFieldAndValue(columns, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.standardID);
            qgu.appendFieldAndValue(columns, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, values, newStandard.standardName);
            qgu.appendFieldAndValue(columns, "Standard_Type", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.type);
            qgu.appendFieldAndValue(columns, "Version", SqlQueryGenerator.VALUE_TYPE_STRING, values, newStandard.version);
            qgu.appendFieldAndValue(columns, "Version_Info", SqlQueryGenerator.VALUE_TYPE_STRING, values, newStandard.versionInfo);
            qgu.appendFieldAndValue(columns, "Standards_Order", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.orderPosition);
            qgu.appendFieldAndValue(columns, "StandardDescriptionURL", SqlQueryGenerator.VALUE_TYPE_STRING, values, newStandard.descriptionUrl);

            // Parent and creator IDs are nullable Integers; a null one is left out of the column
            // list entirely, so the database supplies its own value for that column.
            if (newStandard.parentStandardID != null) {
                qgu.appendFieldAndValue(columns, "ParentStandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.parentStandardID.intValue());
            }

            if (newStandard.standardCreatorID != null) {
                qgu.appendFieldAndValue(columns, "StandardCreatorID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.standardCreatorID.intValue());
            }

            qgu.appendFieldAndValue(columns, "IsTemplate", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.isTemplate);
            qgu.appendFieldAndValue(columns, "IsPCTemplate", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.isPCTemplate);
            qgu.appendFieldAndValue(columns, "IsPublishedTemplate", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, newStandard.isPublished);
            qgu.appendFieldAndValue(columns, "CreatedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING, values, newStandard.createdTimestamp);

            // The lookup row goes in before the startup row because the failure branch below
            // undoes the lookup row by the same standardID.
            dbc.setQuery(
                "INSERT INTO SLSTANDARDSLOOKUP"
                + " (" + columns + ") VALUES (" + values + ")");
            debugOut("insertStandardsLookupQuery query: \n" + dbc.getQuery(), 3);
            dbc.runUpdateQuery();
            dbc.close();

            // The startup row is built by plain concatenation; createThumbCache becomes 1 for true
            // and 0 for false, and the eight thumbnail and sort field IDs are written as bare
            // numbers.
            dbc.setQuery(
                "INSERT INTO SLSTANDARDSSTARTUP"
                + " (StandardID, CreateThumbCache, "
                    + "Thumbnail1FieldID, "
                    + "Thumbnail2FieldID, "
                    + "Thumbnail3FieldID, "
                    + "Thumbnail4FieldID, "
                    + "Sort1FieldID, "
                    + "Sort2FieldID, "
                    + "Sort3FieldID, "
                    + "Sort4FieldID) VALUES ("
                    + newStandard.standardID + ", "
                    + (newStandard.createThumbCache ? 1 : 0) + ", "
                    + newStandard.thumbnail1FieldID + ", "
                    + newStandard.thumbnail2FieldID + ", "
                    + newStandard.thumbnail3FieldID + ", "
                    + newStandard.thumbnail4FieldID + ", "
                    + newStandard.sort1FieldID + ", "
                    + newStandard.sort2FieldID + ", "
                    + newStandard.sort3FieldID + ", "
                    + newStandard.sort4FieldID + ")");
            debugOut("insertStandardsStartupQuery query: \n" + dbc.getQuery(), 3);
            // A negative result from runUpdateQuery is treated as a failed startup insert.
            if (dbc.runUpdateQuery() < 0) {
                // The lookup row is deleted again so it does not stay behind without a startup row.
                dbc.close();
                // This delete uses the setQuery form with a ? placeholder bound to the standard ID
                // as an Integer.
                dbc.setQuery("DELETE FROM SLSTANDARDSLOOKUP WHERE StandardID = ?", Integer.valueOf(newStandard.standardID));
                dbc.runUpdateQuery();
            }
            dbc.close();

        } catch(Exception exc) {
            debugOut("Exception in doInsert(): " + exc);
        }
    }

    /**
     * Removes a standard's lookup and startup rows by the record's index. When the record is not
     * save-only it also removes the standard's field rows and every relation that refers to it. If
     * one statement throws, the statements after it are skipped and the stack trace is logged.
     */
    public void doDelete(DatabaseRecord deleteAbleRecord) {
        debugOut("in doDelete()");
        try {
            CsFieldStandard delRecord = (CsFieldStandard)deleteAbleRecord;

            DatabaseConnector dbc = getDatabaseConnector();

            dbc.setQuery("DELETE FROM SLSTANDARDSLOOKUP WHERE StandardID = "+delRecord.getIndex());
            debugOut("Delete from SLSTANDARDSLOOKUP command:\n"+dbc.getQuery(), 3);
            dbc.runUpdateQuery();
            dbc.close();

            dbc.setQuery("DELETE FROM SLSTANDARDSSTARTUP WHERE StandardID = "+delRecord.getIndex());
            debugOut("Delete from SLSTANDARDSSTARTUP command:\n"+dbc.getQuery(), 3);
            dbc.runUpdateQuery();
            dbc.close();

            // A save-only delete stops after the two standard rows, leaving the standard's field
            // rows and relation rows in place.
            if (!delRecord.isSaveOnly()) {
                dbc.setQuery("DELETE FROM SLSTANDARDFIELDS WHERE StandardID = "+delRecord.getIndex());
                debugOut("Delete from SLSTANDARDFIELDS command:\n"+dbc.getQuery(), 3);
                dbc.runUpdateQuery();
                dbc.close();

                // Relation rows name the mapping side only by standard name, so rows where this
                // standard is the source are matched by StandardID and rows where it is the target
                // by MappingStandardName.
                dbc.setQuery("DELETE FROM SLFIELDSTANDARDRELATION WHERE StandardID = "+delRecord.getIndex() +
                            " OR MappingStandardName = " + prepForInsertQuery(delRecord.getName()));
                debugOut("Delete from SLFIELDSTANDARDRELATION command:\n"+dbc.getQuery(), 3);
                dbc.runUpdateQuery();
                dbc.close();
            }

        } catch(Exception exc) {
            debugOut("Exception in doDelete():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

    /**
     * Joins each lookup row with its startup row on StandardID, ordered by Standards_Order, and
     * builds one CsFieldStandard per row. Returns an empty Vector when there are no rows, and on
     * an exception returns whatever was collected before it.
     */
    public Vector getRecords() {
        debugOut("in getRecords()");
        Vector result = new Vector();

        try {
            DatabaseConnector dbc = getDatabaseConnector();
            SqlQueryGenerator qg = getQueryGenerator();

            // All lookup columns are selected, but from the startup table only the nine thumbnail
            // and sort columns, so StandardID and the other lookup values are read from the lookup
            // side.
            qg.addTable("SLSTANDARDSLOOKUP", null, "*");
            qg.addTable("SLSTANDARDSSTARTUP", null, new String []  {
                                                            "CreateThumbCache",
                                                            "Thumbnail1FieldID",
                                                            "Thumbnail2FieldID",
                                                            "Thumbnail3FieldID",
                                                            "Thumbnail4FieldID",
                                                            "Sort1FieldID",
                                                            "Sort2FieldID",
                                                            "Sort3FieldID",
                                                            "Sort4FieldID"
            });
            qg.addJoin("SLSTANDARDSLOOKUP", "SLSTANDARDSSTARTUP", "StandardID", 0);
            qg.addOrderBy("SLSTANDARDSLOOKUP", "Standards_Order");
            dbc.setQuery(qg.getQuery());
            debugOut("Standards query: \n" + dbc.getQuery(), 3);

            dbc.runQuery();

            boolean isMappingStd;

            if (dbc.more()) {
                int rowCount = 0;
                while (dbc.more()) {
                    try {
                        // If reading IsMappingStandard throws, the standard is taken as not a
                        // mapping standard instead of aborting the whole list.
                        isMappingStd = dbc.getBooleanField("IsMappingStandard");
                    } catch (Exception e) {
                        isMappingStd = false;
                    }

                    // -1 signals that a null is passed to the constructor for
                    // the parent and creator std id fields
                    int intParentStandardID = dbc.getIntegerField("ParentStandardID", -1);
                    int intStandardCreatorID = dbc.getIntegerField("StandardCreatorID", -1);

                    // The argument order must match the CsFieldStandard constructor.
                    // CreateThumbCache is true only when the stored value is exactly 1, so 0 or 2
                    // both give false; Standards_Order falls back to -1, and the three template
                    // flags fall back to false.
                    result.addElement(
                                      new CsFieldStandard(
                                                            (CollectionServer)serverConnector.getAdministeredServer(),
                                                            dbc.getIntegerFieldByName("StandardID"),
                                                            dbc.getFieldByName("StandardName"),
                                                            dbc.getIntegerFieldByName("Standard_Type"),
                                                            isMappingStd,
                                                            dbc.getFieldByName("Version"),
                                                            dbc.getFieldByName("Version_Info"),
                                                            dbc.getIntegerField("Standards_Order",-1),
                                                            dbc.getFieldByName("StandardDescriptionURL"),
                                                            (dbc.getIntegerFieldByName("CreateThumbCache") == 1 ? true : false),
                                                            dbc.getIntegerFieldByName("Thumbnail1FieldID"),
                                                            dbc.getIntegerFieldByName("Thumbnail2FieldID"),
                                                            dbc.getIntegerFieldByName("Thumbnail3FieldID"),
                                                            dbc.getIntegerFieldByName("Thumbnail4FieldID"),
                                                            dbc.getIntegerFieldByName("Sort1FieldID"),
                                                            dbc.getIntegerFieldByName("Sort2FieldID"),
                                                            dbc.getIntegerFieldByName("Sort3FieldID"),
                                                            dbc.getIntegerFieldByName("Sort4FieldID"),
                                                            (intParentStandardID == -1 ? null : new Integer(intParentStandardID)),
                                                            (intStandardCreatorID == -1 ? null : new Integer(intStandardCreatorID)),
                                                            dbc.getBooleanField("IsTemplate", false),
                                                            dbc.getBooleanField("IsPCTemplate", false),
                                                            dbc.getBooleanField("IsPublishedTemplate", false),
                                                            dbc.getFieldByName("CreatedTimestamp")
                                                            ));
            // Advancing the cursor at the end of each pass is what ends the while loop once
            // dbc.more() turns false.
            dbc.next();
            }
    }

            dbc.close();

        } catch(Exception exc) {
            debugOut("Exception in getRecords(): " + exc);
        }

        return result;
    }

    /**
     * Runs the same join as getRecords but filtered to the given record's index, so only
     * dr.getIndex() is used and any DatabaseRecord works as a key. Returns null when no row
     * matches or when an exception occurs.
     */
    public DatabaseRecord getRecord(DatabaseRecord dr){
        debugOut("in getRecord()");
        CsFieldStandard stnd = null;
        int standardID = dr.getIndex();

        try {
            DatabaseConnector dbc = getDatabaseConnector();
            SqlQueryGenerator qg = getQueryGenerator();

            qg.addTable("SLSTANDARDSLOOKUP", null, "*");
            qg.addTable("SLSTANDARDSSTARTUP", null, new String []  {
                                                            "CreateThumbCache",
                                                            "Thumbnail1FieldID",
                                                            "Thumbnail2FieldID",
                                                            "Thumbnail3FieldID",
                                                            "Thumbnail4FieldID",
                                                            "Sort1FieldID",
                                                            "Sort2FieldID",
                                                            "Sort3FieldID",
                                                            "Sort4FieldID"
            });
            qg.addJoin("SLSTANDARDSLOOKUP", "SLSTANDARDSSTARTUP", "StandardID", 0);

            // The column is qualified with the table name because both joined tables carry
            // StandardID.
            qg.appendToWhere("SLSTANDARDSLOOKUP.StandardID = " + standardID);
            dbc.setQuery(qg.getQuery());
            debugOut("Standard query: \n" + dbc.getQuery(), 3);

            dbc.runQuery();

            boolean isMappingStd;

            // An if rather than a while, so only the first matching row is turned into a standard.
            if (dbc.more()) {
                int rowCount = 0;
                    try {
                        isMappingStd = dbc.getBooleanField("IsMappingStandard");
                    } catch (Exception e) {
                        isMappingStd = false;
                    }

                    // -1 signals that a null is passed to the constructor for
                    // the parent and creator std id fields
                    int intParentStandardID = dbc.getIntegerField("ParentStandardID", -1);
                    int intStandardCreatorID = dbc.getIntegerField("StandardCreatorID", -1);

                    // Built field for field as in getRecords; a change to how one method reads a
                    // column has to be made in the other as well.
                    stnd = new CsFieldStandard(
                                                            (CollectionServer)serverConnector.getAdministeredServer(),
                                                            dbc.getIntegerFieldByName("StandardID"),
                                                            dbc.getFieldByName("StandardName"),
                                                            dbc.getIntegerFieldByName("Standard_Type"),
                                                            isMappingStd,
                                                            dbc.getFieldByName("Version"),
                                                            dbc.getFieldByName("Version_Info"),
                                                            dbc.getIntegerField("Standards_Order",-1),
                                                            dbc.getFieldByName("StandardDescriptionURL"),
                                                            (dbc.getIntegerFieldByName("CreateThumbCache") == 1 ? true : false),
                                                            dbc.getIntegerFieldByName("Thumbnail1FieldID"),
                                                            dbc.getIntegerFieldByName("Thumbnail2FieldID"),
                                                            dbc.getIntegerFieldByName("Thumbnail3FieldID"),
                                                            dbc.getIntegerFieldByName("Thumbnail4FieldID"),
                                                            dbc.getIntegerFieldByName("Sort1FieldID"),
                                                            dbc.getIntegerFieldByName("Sort2FieldID"),
                                                            dbc.getIntegerFieldByName("Sort3FieldID"),
                                                            dbc.getIntegerFieldByName("Sort4FieldID"),
                                                            (intParentStandardID == -1 ? null : new Integer(intParentStandardID)),
                                                            (intStandardCreatorID == -1 ? null : new Integer(intStandardCreatorID)),
                                                            dbc.getBooleanField("IsTemplate", false),
                                                            dbc.getBooleanField("IsPCTemplate", false),
                                                            dbc.getBooleanField("IsPublishedTemplate", false),
                                                            dbc.getFieldByName("CreatedTimestamp")
                                                            );
                dbc.next();
            }

            dbc.close();

        } catch(Exception exc) {
            debugOut("Exception in getRecords(): " + exc);
        }

        return stnd;
    }

    /**
     * Lists every existing StandardID in ascending order, with the column renamed to
     * AdministeredServerConnector.CANDIDATE_INDEX_NAME so code reading the result by that name
     * gets the standard IDs.
     */
    public String getNextValidIDQuery()
    {
        return "SELECT StandardID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + "SLSTANDARDSLOOKUP"
            + " ORDER BY StandardID";
    }

    /**
     * Fills a new manager in two passes: first one addFieldStandard call per field row, ordered by
     * standard and then field ID; then one setFieldMapping call per relation row; then
     * setCollectionStandard. If there are no field rows, relations are not read,
     * setCollectionStandard is not called and an empty manager is returned.
     */
    public CsFieldStandardsManager getFieldStandardsManager() {
        debugOut("In getFieldStandardsManager().");
        CsFieldStandardsManager manager = new CsFieldStandardsManager((CollectionServer)serverConnector.getAdministeredServer());

        DatabaseConnector dbc = getDatabaseConnector();

        try {
            SqlQueryGenerator qg = getQueryGenerator();

            // The aliases FieldStandardName and FieldStandardID sit next to "*" so the standard's
            // name and ID can be read under names that come from one specific table.
            qg.addTable("SLSTANDARDSLOOKUP", null, new String [] {"*", "StandardName AS FieldStandardName"});
            qg.addTable("SLSTANDARDFIELDS", null, new String [] {"*", "StandardID AS FieldStandardID"});
            qg.addJoin("SLSTANDARDFIELDS", "SLSTANDARDSLOOKUP", "StandardID", 0);
            qg.addOrderBy("SLSTANDARDSLOOKUP", "StandardID");
            qg.addOrderBy("SLSTANDARDFIELDS", "StandardFieldID");
            dbc.setQuery(qg.getQuery());
            debugOut("Standard fields query: \n" + dbc.getQuery());

            dbc.runQuery();

            boolean isMappingStd;

            if (dbc.more()) {
                int count = 0;
                while (dbc.more()) {
                    try {
                        isMappingStd = dbc.getBooleanField("IsMappingStandard");
                    } catch (Exception e) {
                        isMappingStd = false;
                    }

                    // Each row is one field of one standard; the standard's name, ID, type and
                    // mapping flag repeat on every field row of that standard.
                    manager.addFieldStandard(dbc.getFieldByName("FieldStandardName"),
                                             dbc.getIntegerFieldByName("FieldStandardID"),
                                             dbc.getIntegerFieldByName("Standard_Type"),
                                             isMappingStd,
                                                         dbc.getFieldByName("StandardFieldName"),
                                                         dbc.getFieldByName("StandardFieldDisplayName"),
                                                         dbc.getIntegerFieldByName("StandardFieldID")
                                                         );
                    dbc.next();
                }
                dbc.close();

                // clear() drops the tables, join and ordering of the first query so none of them
                // leak into the relation query.
                qg.clear();
                qg.addTable("SLFIELDSTANDARDRELATION", null, "*");
                qg.addOrderBy("SLFIELDSTANDARDRELATION", "StandardID");
                qg.addOrderBy("SLFIELDSTANDARDRELATION", "StandardFieldID");
                qg.addOrderBy("SLFIELDSTANDARDRELATION", "MappingStandardFieldID");
                dbc.setQuery(qg.getQuery());
                debugOut("Field relations query: \n" + dbc.getQuery());

                dbc.runQuery();
                while (dbc.more()) {
                    // Relations are looked up by standard name on both sides, together with the
                    // field IDs, not by StandardID.
                    manager.setFieldMapping(
                                            dbc.getFieldByName("StandardName"),
                                            dbc.getIntegerFieldByName("StandardFieldID"),
                                            dbc.getFieldByName("MappingStandardName"),
                                            dbc.getIntegerFieldByName("MappingStandardFieldID"));
                        dbc.next();
                }
                dbc.close();
                // Called only after both the field pass and the relation pass have finished.
                manager.setCollectionStandard();

            } else {
                debugOut("Field standards not defined.");
            }

        } catch(Exception exc) {
            debugOut("Exception in getFieldStandardsManager():\n" + InsightUtilities.getStackTrace(exc));
        }
        // Runs on both the normal and the exception path, so the connector is closed even when a
        // query throws partway.
        dbc.close();

        return manager;
    }

    /**
     * Walks the manager's change list, where each MapRecord pairs a source field (object A) with a
     * target field (object B). TYPE_MAPPED adds a relation row, TYPE_UNMAPPED deletes the matching
     * one, and any other mapping type is ignored. Returns false after logging if anything throws,
     * true otherwise.
     */
    public boolean saveStandardFieldMappings(CsFieldStandardsManager manager) {
        debugOut("in saveStandardFieldMappings()");
        try {
            SqlBatchController batchController =  new SqlBatchController(getDatabaseConnector(), 100);

            List changes = manager.getChanges();
            MapRecord mr;

            CsFieldStandardField fieldA;
            CsFieldStandardField fieldB;

            SqlQueryGenerator qgu = getQueryGeneratorUtil();

            for (Iterator it = changes.iterator(); it.hasNext(); ) {
                mr = (MapRecord)it.next();
                fieldA = (CsFieldStandardField)mr.getObjectA();
                fieldB = (CsFieldStandardField)mr.getObjectB();

                if (mr.getMappingType() == MapRecord.TYPE_MAPPED) {

                    StringBuffer columns = new StringBuffer();
                    StringBuffer values = new StringBuffer();

                    // Integer IDs are joined with an empty string to pass them as text, so field
                    // ID 7 is passed as "7".
                    qgu.appendFieldAndValue(columns, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, fieldA.getStandardID()+"");
                    qgu.appendFieldAndValue(columns, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, values, fieldA.getStandardName());
                    qgu.appendFieldAndValue(columns, "StandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, fieldA.getFieldID()+"");
                    qgu.appendFieldAndValue(columns, "MappingStandardName", SqlQueryGenerator.VALUE_TYPE_STRING, values, fieldB.getStandardName());
                    qgu.appendFieldAndValue(columns, "MappingStandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, fieldB.getFieldID()+"");

                    String query = "INSERT INTO SLFIELDSTANDARDRELATION (" + columns.toString() + ")"
                                + " VALUES (" + values.toString() + ")";

                    batchController.postSqlCommand(query);



                } else if (mr.getMappingType() == MapRecord.TYPE_UNMAPPED) {
                    // The delete matches on StandardName rather than StandardID, together with
                    // both field IDs and the mapping standard's name.
                    batchController.postSqlCommand(
                        "DELETE FROM SLFIELDSTANDARDRELATION"
                        + " WHERE StandardName = " + prepForInsertQuery(fieldA.getStandardName())
                        + " AND StandardFieldID = " + fieldA.getFieldID()
                        + " AND MappingStandardName = " + prepForInsertQuery(fieldB.getStandardName())
                        + " AND MappingStandardFieldID = " + fieldB.getFieldID());
                }
            }

            // Called once after every change has been posted, so commands the batch controller
            // still holds are executed before the method returns true.
            batchController.executeRemainingCommands();
        } catch (Exception exc) {
            debugOut("Exception in saveStandardFieldMappings(): " + InsightUtilities.getStackTrace(exc));
            return false;
        }

        return true;
    }

    /**
     * Collects every Standards_Order value in ascending order and lets
     * serverConnector.findFirstAvailableIndex pick the result from that list. Returns 0 when an
     * exception occurs.
     */
    public final int getNextValidDisplayOrder(){
        debugOut("in getNextValidDisplayOrder()");
        int result = 0;
        try{
            DatabaseConnector dbc = getDatabaseConnector();
            dbc.setQuery("SELECT Standards_Order FROM SLSTANDARDSLOOKUP ORDER BY Standards_Order");
            dbc.runQuery();
            Vector v = new Vector();
            if (dbc.more()) {
                while(dbc.more()){
                    v.addElement(new Integer(dbc.getIntegerFieldByName("Standards_Order")));
                    dbc.next();
                }
            }
            dbc.close();
            result = serverConnector.findFirstAvailableIndex(v);
        }catch(Exception exc){
            debugOut("Exception in getNextValidDisplayOrder(): "+exc);
        }


        return result;
    }

    /**
     * Raises MaxStandardID in IRMAXIDS to maxIDValue only when the new value is larger and the
     * stored value is not 0. For example, stored 40 and given 45 updates it to 45; given 30 leaves
     * it; a stored 0 is never changed.
     */
    public void updateMaxIDValue(long maxIDValue)
    {
        DatabaseConnector dbc = null;

        try {
            dbc = getDatabaseConnector();

            SqlQueryGenerator qg = getQueryGenerator();
            qg.addTable("IRMAXIDS", null,  new String [] {
                "MaxStandardID" });
            dbc.setQuery(qg.getQuery());

            dbc.runQuery();
            // max stays 0 when IRMAXIDS has no row or MaxStandardID is null, and that 0 blocks the
            // update below.
            int max = 0;
            if (dbc.more()) {
                max = dbc.getIntegerField("MaxStandardID", 0);
            }
            dbc.close();

            // The int max is widened to long for this comparison with maxIDValue.
            if (maxIDValue > max && max != 0)
            {
                dbc = getDatabaseConnector();

                // The UPDATE has no WHERE clause, so it sets MaxStandardID on every row of
                // IRMAXIDS.
                dbc.setQuery("UPDATE IRMAXIDS SET MaxStandardID = " + maxIDValue);
                dbc.runUpdateQuery();
                dbc.close();
            }
        }
        catch (Exception e) {
            debugOut("Exception in updateMaxIDValue():\n" + InsightUtilities.getStackTrace(e));
            return;
        }
        finally
        {
            // The finally block closes whichever connector dbc last referred to, also after the
            // exception path has returned.
            if (dbc != null)
            {
                dbc.close();
            }
        }
    }

}
