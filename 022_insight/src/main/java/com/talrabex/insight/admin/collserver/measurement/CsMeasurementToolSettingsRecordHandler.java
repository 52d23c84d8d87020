package com.talrabex.insight.admin.collserver.measurement;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 *  The database record handler for CsMeasurementToolSettings
 *  records.
 */
public class CsMeasurementToolSettingsRecordHandler extends DatabaseRecordHandler{

    /**
     * Initializer for the record.
     * @param   serverConnector The AdministeredServerConnector used to
     * connect to the Insight Administrator.
     */
    public CsMeasurementToolSettingsRecordHandler(AdministeredServerConnector serverConnector){
        super(serverConnector);
        COMPONENT_CODE = "CsMeasurementToolSettingsRecordHandler";
    }

    /**
     * Implementation of inherited method. This method is called by the
     * parent classes insert method.
     * @param record The DatabaseRecord to insert into the sql database.
     */
    public void doInsert(DatabaseRecord record) {
        debugOut("in doInsert()");

        try{
            // The cast fails for any other record type; that exception is caught below and only
            // logged, so the caller is not told the insert failed.
            CsMeasurementToolSettings settings = (CsMeasurementToolSettings) record;
            DatabaseConnector connector = getDatabaseConnector();
            String insertSettingsQuery;

            // Null text values become empty strings before quoting, so a null is stored as empty
            // text.
            String qualifierVal = "";
            if(settings.widthQualifierValue != null)
                qualifierVal = settings.widthQualifierValue;
            String heightQualifierVal = "";
            if(settings.heightQualifierValue != null)
                heightQualifierVal = settings.heightQualifierValue;
            String metricNameMap = "";
            if(settings.metricNameMap != null)
                metricNameMap = settings.metricNameMap;

            // Numeric IDs are concatenated unquoted; only the three text values pass through
            // prepForInsertQuery.
            insertSettingsQuery = "INSERT INTO IRObjectDimension (" +
                "WidthFieldID, " +
                "WidthQualifierFieldID, " +
                "WidthQualifierValue, " +
                "WidthMetricFieldID, " +
                "HeightFieldID, " +
                "HeightQualifierFieldID, " +
                "HeightQualifierValue, " +
                "HeightMetricFieldID, " +
                "Metric, " +
                "MetricNameMap) " +
                "VALUES (" +
                    settings.widthFieldID + ", " +
                    settings.widthQualifierFieldID + ", " +
                    prepForInsertQuery(qualifierVal) + ", " +
                    settings.widthMetricFieldID + ", " +
                    settings.heightFieldID + ", " +
                    settings.heightQualifierFieldID + ", " +
                    prepForInsertQuery(heightQualifierVal)+ ", " +
                    settings.heightMetricFieldID + ", " +
                    settings.metric + ", " +
                    prepForInsertQuery(metricNameMap)+ ")";

            connector.setQuery(insertSettingsQuery);
            debugOut("insertSettingsQuery query: \n" + connector.getQuery(), 3);

            connector.runQuery();
            // The connector is closed only when the query succeeds; on an exception the catch just
            // logs.
            connector.close();
        } catch (Exception e){
            debugOut("Exception in doInsert(): " + e);
        }

    }//END METHOD doInsert


    /**
     * Implementation of inherited method. This method is called by the
     * parent classes delete method.
     * @param   record The DatabaseRecord to delete from the sql database.
     */
    public void doDelete(DatabaseRecord record) {
        debugOut("in doDelete()");

        try{
            DatabaseConnector connector = getDatabaseConnector();
            // The delete has no WHERE clause, so it clears every row of IRObjectDimension whatever
            // record is passed in.
            connector.setQuery("DELETE FROM IRObjectDimension");
            debugOut("deleteSettingsQuery query: \n" + connector.getQuery(), 3);
            connector.runQuery();
            connector.close();
        } catch (Exception e){
            debugOut("Exception in doDelete(): " + e);
        }//End try - catch

    }//END METHOD doDelete


    /**
     * returns a vector containing the CsMeasurementToolSettings read from
     * the first row of the IRObjectDimension table.
     * @return Vector  a vector containing the CsMeasurementToolSettings of the
     * first row of the IRObjectDimension table, empty if there is none.
     */
    public Vector getRecords() {
        debugOut("in getRecords()");
        Vector retVec = new Vector();

        try{
            DatabaseConnector connector = getDatabaseConnector();
            SqlQueryGenerator gen = getQueryGenerator();

            gen.addTable("IRObjectDimension", null, "*");
            connector.setQuery(gen.getQuery());
            debugOut("Settings query: \n" + connector.getQuery(), 3);
            connector.runQuery();

            // Only the first row is read, so the result holds at most one settings object; later
            // rows are ignored.
            if(connector.more()) {
                retVec.addElement(new CsMeasurementToolSettings(
                        (CollectionServer)serverConnector.getAdministeredServer(),
                        connector.getIntegerFieldByName("WidthFieldID"),
                        connector.getIntegerFieldByName("WidthQualifierFieldID"),
                        connector.getFieldByName("WidthQualifierValue"),
                        connector.getIntegerFieldByName("WidthMetricFieldID"),
                        connector.getIntegerFieldByName("HeightFieldID"),
                        connector.getIntegerFieldByName("HeightQualifierFieldID"),
                        connector.getFieldByName("HeightQualifierValue"),
                        connector.getIntegerFieldByName("HeightMetricFieldID"),
                        connector.getIntegerFieldByName("Metric"),
                        connector.getFieldByName("MetricNameMap")
                ));
            }//end if

             connector.close();
        }catch (Exception e){
            debugOut("Exception in getRecords(): " + e);
        }//End try - catch

        // On any exception an empty vector is returned, the same result as when no row is stored.
        return retVec;

    }//END METHOD getRecords


    /**
     *  Implementation of the inherited method; there is no ID query
     *  for these records.
     *
     *  @return an empty string.
     */
    public String getNextValidIDQuery(){
        // An empty string signals that no ID query applies to these records.
        return "";

    }//END METHOD getNextValidIDQuery


    /**
     * Returns a single record matching recordToFind.
     * @param recordToFind The record to match against the sql table.
     */
    public DatabaseRecord getRecord(DatabaseRecord recordToFind) {
        debugOut("in getRecord()");

        CsMeasurementToolSettings theSettings = (CsMeasurementToolSettings)recordToFind;
        // A record is matched only by width field ID, height field ID and metric; qualifier
        // fields, metric fields and the name map are not compared.
        return getTheRecord(theSettings.widthFieldID,
            theSettings.heightFieldID, theSettings.metric);

    }//END METHOD getRecord


    /**
     * Reads the stored settings and returns them if they match the passed-in
     * width field ID, height field ID and metric.
     * <BR> If there are any exceptions, no stored settings, or the settings do not match,
     *      null is returned.
     *
     * @return  DatabaseRecord The DatabaseRecord containing information read from the database.
     *          null is returned in the case of an exception, or if no matching value is found.
     */
    protected DatabaseRecord getTheRecord(int widthFieldID, int heightFieldID, int metric) {
        debugOut("in getTheRecord()");

        try{
            // The lookup rereads the stored row through getRecords instead of querying by key, so
            // it sees only the first row of the table.
            Vector theSettingsVec = getRecords();
            CsMeasurementToolSettings theSettings = null;
            if(theSettingsVec != null && theSettingsVec.size() > 0)
                theSettings = (CsMeasurementToolSettings)theSettingsVec.get(0);

            // A stored row whose key values differ yields null, the same as no row or an
            // exception.
            if(theSettings == null || theSettings.widthFieldID != widthFieldID
                    || theSettings.heightFieldID != heightFieldID || theSettings.metric != metric) {
                return null;
            } else {
                return theSettings;
            }//end if
        }catch (Exception e){
            debugOut("Exception in getTheRecord(): " + e);
        }//End try - catch
        return null;

    }//END METHOD getTheRecord

}//END CLASS CsMeasurementToolSettingsRecordHandler
