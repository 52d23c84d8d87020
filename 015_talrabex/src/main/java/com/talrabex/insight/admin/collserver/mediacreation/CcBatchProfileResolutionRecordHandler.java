/*
 * Maps batch-profile resolution records to and from rows of the CCIMAGECREATIONRESOLUTIONS table,
 * where ResolutionSetID holds the profile id and ResolutionSize the resolution number, so the pair
 * identifies one row. The insert, delete and read methods each open their own DatabaseConnector,
 * build SQL text, run it and close the connection. Any exception is caught and written through
 * debugOut, so callers never see a failure: writes simply do nothing and reads return an empty
 * vector or null. The MediaType column decides which settings group is written or read back: JPEG
 * columns, SID columns, or neither for other formats.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * <p>Title: CcBatchProfileResolutionRecordHandler</p>
 * <p>Description: A helper that translates between database records and profile resolution objects
 * and deals with object updates on the server. </p>
 */
public class CcBatchProfileResolutionRecordHandler extends DatabaseRecordHandler {
    
    /**
     * Hands the connector to the base class; the read methods later use the inherited
     * serverConnector field to get the administered server that each rebuilt resolution is tied
     * to.
     */
    public CcBatchProfileResolutionRecordHandler(AdministeredServerConnector serverConnector) {
        super(serverConnector);
        // Set after the super call, so it replaces whatever value the base class set for this
        // inherited field.
        this.COMPONENT_CODE = "CcBatchProfileResolutionRecordHandler";
    }
    
    /**
     * Inserts one row for the given resolution. The argument must be a CcBatchProfileResolution;
     * any other record type fails the cast, the ClassCastException is logged, and no row is
     * written.
     */
    public void doInsert(DatabaseRecord rec) {
        debugOut("in doInsert()");
        
        try {
            CcBatchProfileResolution resolution = (CcBatchProfileResolution)rec;
            
            //create connection to database
            DatabaseConnector con = getDatabaseConnector();
    
            //create columns and values buffer to populate
            StringBuffer columns = new StringBuffer();
            // Columns and values are filled in step, so the Nth column name in one buffer always
            // matches the Nth value in the other when they are joined into the INSERT statement.
            StringBuffer values = new StringBuffer();
    
            //fill in the data (2 = integer column, 1 = string column)
            SqlQueryGenerator queryGenerator = getQueryGeneratorUtil();
            // Integer getters are turned into text by concatenating with "", so a profile id of 7
            // is passed as "7" and a resolution number of 2 as "2".
            queryGenerator.appendFieldAndValue(columns, "ResolutionSetID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getProfileID() + "");
            queryGenerator.appendFieldAndValue(columns, "ResolutionSize", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getResolutionNumber() + "");
            queryGenerator.appendFieldAndValue(columns, "MediaType", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getFormat() + "");
                // These two columns are always given an empty value. The SQL that results depends
                // on how appendFieldAndValue renders an empty number or string.
                queryGenerator.appendFieldAndValue(columns, "ResolutionPixelsIndex", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, "");
                queryGenerator.appendFieldAndValue(columns, "DirectoryName", SqlQueryGenerator.VALUE_TYPE_STRING, values, "");
            // Only JPEG and SID resolutions get extra settings columns. Any other format writes
            // just the five common columns above.
            if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG){
                queryGenerator.appendFieldAndValue(columns, "JpegCompression", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getJpegSettings().jpegCompression + "");
                // Booleans are stored as 1 or 0 in number columns. The read methods compare the
                // stored value with 1, so anything other than 1 reads back as false.
                queryGenerator.appendFieldAndValue(columns, "JpegBrightnessEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getJpegSettings().useBrightness ? "1" : "0");
                queryGenerator.appendFieldAndValue(columns, "JpegEdgeTrimEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getJpegSettings().automaticTrimEdges ? "1" : "0");
                queryGenerator.appendFieldAndValue(columns, "JpegForceUpsize", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getJpegSettings().forceUpsize ? "1" : "0");
                queryGenerator.appendFieldAndValue(columns, "JpegBrightness", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getJpegSettings().brightness + "");
                queryGenerator.appendFieldAndValue(columns, "JpegEdgeTrim", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getJpegSettings().edgeThreshold + "");
            }else if (resolution.getFormat() == ImageFile.IMAGE_TYPE_SID ){
                // Each SID setting is written as a pair: an enabled flag (1 or 0) followed by the
                // value it enables, for compression, zoom levels, gamma and weight.
                queryGenerator.appendFieldAndValue(columns, "SidCompressionEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().nonDefaultSidCompressionRatio ? "1" : "0");
                queryGenerator.appendFieldAndValue(columns, "SidCompression", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().sidCompressionRatio + "");
                queryGenerator.appendFieldAndValue(columns, "SidZoomLevelsEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().nonDefaultSidZoomLevels ? "1" : "0");
                queryGenerator.appendFieldAndValue(columns, "SidZoomLevels", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().sidZoomLevels + "");
                queryGenerator.appendFieldAndValue(columns, "SidGammaEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().nonDefaultSidGamma ? "1" : "0");
                queryGenerator.appendFieldAndValue(columns, "SidGamma", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().sidGamma + "");
                queryGenerator.appendFieldAndValue(columns, "SidWeightEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().nonDefaultSidWeight ? "1" : "0");
                queryGenerator.appendFieldAndValue(columns, "SidWeight", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, resolution.getSidSettings().sidWeight + "");
            }
            
            
            //create query
            con.setQuery("INSERT INTO " + "CCIMAGECREATIONRESOLUTIONS" + " (" + columns.toString() + ")" +
                     " VALUES (" + values.toString() + ")");
                     
            // The level argument of 3 marks this as detailed query output, unlike the plain
            // in-method trace at the top.
            debugOut("Insert profile resolution query:\n" + con.getQuery(), 3);
            
            //execute query
            con.runUpdateQuery();
            
            //close connection
            con.close();
        }catch(Exception e) {
            // The error is only logged; the caller gets no signal that the row was not inserted.
            debugOut("Exception in doInsert(): " + e);
        }
    }

    /**
     * Deletes exactly the row matching both keys. For profile 4 and resolution 2 the query is
     * "DELETE FROM CCIMAGECREATIONRESOLUTIONS WHERE ResolutionSetID = 4 AND ResolutionSize = 2".
     */
    public void doDelete(DatabaseRecord rec) {
        debugOut("in doDelete()");
        
        try {
            //create connection to database
            DatabaseConnector con = getDatabaseConnector();

            //create delete query
            con.setQuery("DELETE FROM " + "CCIMAGECREATIONRESOLUTIONS" +
                      " WHERE " + "ResolutionSetID" + " = "+
                      ((CcBatchProfileResolution)rec).getProfileID() + " AND "+
                      "ResolutionSize = " + ((CcBatchProfileResolution)rec).getResolutionNumber());

            debugOut("deleteResolutionQuery query: \n" + con.getQuery(), 3);
            
            //execute query
            con.runUpdateQuery();

            //close connection
            con.close();
        }catch(Exception e) {
            // Failures are swallowed the same way as in doInsert, so a delete that did not happen
            // is silent to the caller.
            debugOut("Exception in doDelete(): " + e);
        }
    }
    
    /**
     * Remove all records associated with the given profile from the database
     * @param profileID int
     */
    public void clearRecords(int profileID){
        // Unlike doDelete, this filters on ResolutionSetID alone, so it removes every resolution
        // of the profile in one statement. For profileID 4 the condition is "ResolutionSetID = 4".
        debugOut("in clearRecords()");
        
        try {
            //create connection to database
            DatabaseConnector con = getDatabaseConnector();

            //create delete query
            con.setQuery("DELETE FROM " + "CCIMAGECREATIONRESOLUTIONS" +
                      " WHERE " + "ResolutionSetID" + " = "+
                      + profileID);

            debugOut("deleteResolutionsQuery query: \n" + con.getQuery(), 3);
            
            //execute query
            con.runUpdateQuery();

            //close connection
            con.close();
        }catch(Exception e) {
            // The message names doDelete(), so failures here show up in the log as if they came
            // from doDelete().
            debugOut("Exception in doDelete(): " + e);
        }
    }
    
    /**
     * Returns every resolution in the table, ordered by profile id and then resolution number.
     * Resolutions of one profile therefore sit next to each other in ascending resolution order.
     */
    public Vector getRecords() {
        debugOut("in getRecords()");
        
        Vector records = new Vector();

        try {
            //create connection to database
            DatabaseConnector con = getDatabaseConnector();
            
            //create query to get all profile resolutions
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            // "*" pulls every column, because the builder below needs the JPEG and SID columns as
            // well as the keys.
            queryGenerator.addTable("CCIMAGECREATIONRESOLUTIONS", null, "*");
            queryGenerator.addOrderBy("CCIMAGECREATIONRESOLUTIONS","ResolutionSetID");
            queryGenerator.addOrderBy("CCIMAGECREATIONRESOLUTIONS","ResolutionSize");
            con.setQuery(queryGenerator.getQuery());
            
            debugOut("Resolutions query: \n" + con.getQuery(), 3);
            
            con.runQuery();

            //build resolution record(s)
            if (con.more()){
                while (con.more()){
                    // Each row becomes a resolution built from its format (MediaType) and
                    // resolution number. Its parent is a new CcBatchProfile made only from the
                    // stored ResolutionSetID, not a profile loaded from elsewhere.
                    CcBatchProfileResolution resolution = new CcBatchProfileResolution(
                                                            (CollectionServer)serverConnector.getAdministeredServer(),
                                                            con.getIntegerFieldByName("MediaType"),
                                                            con.getIntegerFieldByName("ResolutionSize"));
                    resolution.setBatchProfileParent(new CcBatchProfile(con.getIntegerFieldByName("ResolutionSetID"),null));
                    // Settings objects are attached only for JPEG and SID rows; for other formats
                    // the settings columns in the row are ignored.
                    if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG) {
                        resolution.setJpegSettings(
                                new CcImageCreationSpecialSettingsJpeg(resolution,
                                                                       con.getIntegerFieldByName("JpegCompression"),
                                                                       con.getIntegerFieldByName("JpegBrightnessEnabled")==1,
                                                                       con.getIntegerFieldByName("JpegEdgeTrimEnabled")==1,
                                                                       con.getIntegerFieldByName("JpegForceUpsize")==1,
                                                                       con.getIntegerFieldByName("JpegBrightness"),
                                                                       con.getIntegerFieldByName("JpegEdgeTrim")));
                    }else if (resolution.getFormat() == ImageFile.IMAGE_TYPE_SID){
                        resolution.setSidSettings(
                                new CcImageCreationSpecialSettingsSid(resolution,
                                                                      con.getIntegerFieldByName("SidCompressionEnabled")==1,
                                                                      con.getIntegerFieldByName("SidCompression"),
                                                                      con.getIntegerFieldByName("SidZoomLevelsEnabled")==1,
                                                                      con.getIntegerFieldByName("SidZoomLevels"),
                                                                      con.getIntegerFieldByName("SidGammaEnabled")==1,
                                                                      con.getIntegerFieldByName("SidGamma"),
                                                                      con.getIntegerFieldByName("SidWeightEnabled")==1,
                                                                      con.getIntegerFieldByName("SidWeight")));
                    }
                    // Every row is added here, including format 13, which getRecordsForProfile
                    // filters out.
                    records.addElement(resolution);
                    // Advances the cursor. Without it more() would keep reporting the same row and
                    // the loop would not end.
                    con.next();
                }
            }

            //close connection
            con.close();
        }catch(Exception e) {
            // Whatever rows were built before the failure stay in the vector, so a partial list
            // can be returned instead of an empty one.
            debugOut("Exception in getRecords(): " + e);
        }
        
        return records;
    }
    
    /**
     * Builds the same objects as getRecords, but limited to one profile and with the JPEG 2000
     * licence check applied. The trace message still reads getRecords.
     */
    public Vector getRecordsForProfile(int profileID){
        debugOut("in getRecords()");

        Vector records = new Vector();

        try {
            //create connection to database
            DatabaseConnector con = getDatabaseConnector();

            //create query to get the profile's resolutions
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("CCIMAGECREATIONRESOLUTIONS", null, "*");
            queryGenerator.addOrderBy("CCIMAGECREATIONRESOLUTIONS","ResolutionSetID");
            queryGenerator.addOrderBy("CCIMAGECREATIONRESOLUTIONS","ResolutionSize");
            // The extra condition limits the query to one profile's rows, so the ordering only
            // affects the resolution number within that profile.
            queryGenerator.appendToWhere("ResolutionSetID="+profileID);
            con.setQuery(queryGenerator.getQuery());

            // This query is logged without a level, unlike the level-3 query logging in the other
            // methods.
            debugOut("Resolutions query: \n" + con.getQuery());

            con.runQuery();

            //build resolution record(s)
            if (con.more()){
                while (con.more()){
                    CcBatchProfileResolution resolution = new CcBatchProfileResolution(
                                                            (CollectionServer)serverConnector.getAdministeredServer(),
                                                            con.getIntegerFieldByName("MediaType"),
                                                            con.getIntegerFieldByName("ResolutionSize"));
                    // The parent is built from the profileID argument rather than the column
                    // value; the WHERE condition makes the two equal.
                    resolution.setBatchProfileParent(new CcBatchProfile(profileID,null));
                    if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG) {
                        resolution.setJpegSettings(
                                new CcImageCreationSpecialSettingsJpeg(resolution,
                                                                       con.getIntegerFieldByName("JpegCompression"),
                                                                       con.getIntegerFieldByName("JpegBrightnessEnabled") == 1,
                                                                       con.getIntegerFieldByName("JpegEdgeTrimEnabled") == 1,
                                                                       con.getIntegerFieldByName("JpegForceUpsize") == 1,
                                                                       con.getIntegerFieldByName("JpegBrightness"),
                                                                       con.getIntegerFieldByName("JpegEdgeTrim")));
                    }else if (resolution.getFormat() == ImageFile.IMAGE_TYPE_SID){
                        resolution.setSidSettings(
                                new CcImageCreationSpecialSettingsSid(resolution,
                                                                      con.getIntegerFieldByName("SidCompressionEnabled") == 1,
                                                                      con.getIntegerFieldByName("SidCompression"),
                                                                      con.getIntegerFieldByName("SidZoomLevelsEnabled") == 1,
                                                                      con.getIntegerFieldByName("SidZoomLevels"),
                                                                      con.getIntegerFieldByName("SidGammaEnabled") == 1,
                                                                      con.getIntegerFieldByName("SidGamma"),
                                                                      con.getIntegerFieldByName("SidWeightEnabled") == 1,
                                                                      con.getIntegerFieldByName("SidWeight")));
                    }
                    // do not add format 13 (JPEG 2000) unless that encoder is licensed.
                    if(resolution.getFormat() != 13 || 
                       InsightAdministrator.LICENSED_JP2K_ENCODER)
                    {
                      // A row is kept if its format is not 13, or if
                      // InsightAdministrator.LICENSED_JP2K_ENCODER is true. With the flag false, a
                      // profile with resolutions of formats 1 and 13 returns only the format 1
                      // entry.
                      records.addElement(resolution);
                    }
                    // The cursor moves on whether or not the row was kept, so a skipped format-13
                    // row cannot stall the loop.
                    con.next();
                }
            }

            //close connection
            con.close();
        }catch(Exception e) {
            debugOut("Exception in getRecords(): " + e);
        }

        // Returns an empty vector when the profile has no rows, when every row was filtered out,
        // or when the query failed.
        return records;
    }

    /**
     * Looks up the single row for the keys of the given record and returns a newly built
     * resolution, or null if no row matches or an error occurs. The result has no batch profile
     * parent set, unlike the objects returned by the list methods.
     */
    public DatabaseRecord getRecord(DatabaseRecord rec) {
        debugOut("in getRecord()");
        
        CcBatchProfileResolution resolution = null;
        
        // The keys are read before the try block, so a record of the wrong type throws a
        // ClassCastException out of this method instead of being logged.
        int profileID = ((CcBatchProfileResolution)rec).getProfileID();
        int resolutionNum = ((CcBatchProfileResolution)rec).getResolutionNumber();

        try {
            //create connection to database
            DatabaseConnector con = getDatabaseConnector();
            
            //create query to get the requested resolution
            SqlQueryGenerator queryGenerator = getQueryGenerator();
            queryGenerator.addTable("CCIMAGECREATIONRESOLUTIONS", null, "*");
            queryGenerator.appendToWhere("ResolutionSetID = " + profileID + " AND " + "ResolutionSize = " + resolutionNum);
            con.setQuery(queryGenerator.getQuery());
            
            debugOut("Resolution query: \n" + con.getQuery(), 3);
            
            con.runQuery();

            //build resolution record
            if (con.more()){
                // Only the first matching row is used; since the two keys identify one row, at
                // most one is expected.
                resolution = new CcBatchProfileResolution((CollectionServer)serverConnector.getAdministeredServer(),
                                                            con.getIntegerFieldByName("MediaType"),
                                                            con.getIntegerFieldByName("ResolutionSize"));
                if (resolution.getFormat() == ImageFile.IMAGE_TYPE_JPEG) {
                    resolution.setJpegSettings(
                            new CcImageCreationSpecialSettingsJpeg(resolution,
                                                                    con.getIntegerFieldByName("JpegCompression"),
                                                                   con.getIntegerFieldByName("JpegBrightnessEnabled")==1,
                                                                   con.getIntegerFieldByName("JpegEdgeTrimEnabled")==1,
                                                                   con.getIntegerFieldByName("JpegForceUpsize")==1,
                                                                   con.getIntegerFieldByName("JpegBrightness"),
                                                                   con.getIntegerFieldByName("JpegEdgeTrim")));
                }else if (resolution.getFormat() == ImageFile.IMAGE_TYPE_SID){
                    resolution.setSidSettings(
                            new CcImageCreationSpecialSettingsSid(resolution,
                                                                  con.getIntegerFieldByName("SidCompressionEnabled")==1,
                                                                  con.getIntegerFieldByName("SidCompression"),
                                                                  con.getIntegerFieldByName("SidZoomLevelsEnabled")==1,
                                                                  con.getIntegerFieldByName("SidZoomLevels"),
                                                                  con.getIntegerFieldByName("SidGammaEnabled")==1,
                                                                  con.getIntegerFieldByName("SidGamma"),
                                                                  con.getIntegerFieldByName("SidWeightEnabled")==1,
                                                                  con.getIntegerFieldByName("SidWeight")));
                }
                // Moves past the row that was read; the result set is not read further.
                con.next();
            }

            //close connection
            con.close();
        }catch(Exception e) {
            // The message names getRecords(), not getRecord(). On failure the method returns null,
            // or a partly built resolution if the error came after construction.
            debugOut("Exception in getRecords(): " + e);
        }
        
        // Callers must check for null before using the result.
        return resolution;
    }
    
    /**
     * Runs nothing itself; it returns SQL text that selects every ResolutionSetID under the
     * connector's CANDIDATE_INDEX_NAME alias, in ascending order. A profile with three resolutions
     * contributes its id three times.
     */
    public String getNextValidIDQuery() {
        //generate the query
        return ("SELECT " + "ResolutionSetID" + " AS " +
                AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + "CCIMAGECREATIONRESOLUTIONS" +
                " ORDER BY " + "ResolutionSetID");
    }
    
    /**
     * Empty body: the maxID argument is ignored and nothing is stored or queried.
     */
    public void updateMaxIDValue(long maxID) {
    }
    
}
