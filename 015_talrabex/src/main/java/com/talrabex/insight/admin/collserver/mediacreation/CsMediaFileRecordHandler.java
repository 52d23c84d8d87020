package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
* Handles the Insight Collection Server database records for media files.
*/

public class CsMediaFileRecordHandler
    extends DatabaseRecordHandler
{

    /**
     * Constructs a new media record handler.
     *
     * @param serverConnector Connection to the media server
     */
    public CsMediaFileRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "CsMediaFileRecordHandler";
    }

    /**
     * Inserts a batch of media file records, maps each media ID to its collection once,
     * and removes the media IDs from the reserved media ID table.
     */
    public void insertMultipleRecords(Vector mediaRecords)
    {
        DatabaseConnector dbConnector = getDatabaseConnector();

        try
        {
            debugOut("Inserting " + mediaRecords.size() + " media file records.", 2);

            // Records the media IDs whose collection mapping was inserted in this batch, so a
            // media ID listed at several resolutions gets only one IRCOLLECTIONMEDIAMAP row.
            Set insertedMediaIDs = new HashSet();
            Enumeration mediaRecordsEnum = mediaRecords.elements();
            while (mediaRecordsEnum.hasMoreElements())
            {
                CsMediaFile record = (CsMediaFile) mediaRecordsEnum.nextElement();

                // Format and filename are strings and pass through prepForInsertQuery. The numeric
                // fields are concatenated as they are.
                String query =
                    "INSERT INTO IRIMAGEFILES (" +
                    "ImageID, " +
                    "ResolutionSize, " +
                    "Format, " +
                    "MediaType, " +
                    "LPSid, " +
                    "Filename, " +
                    "Width, " +
                    "Height) VALUES (" +
                        record.mediaID + ", " +
                        record.resolutionSize + ", " +
                        prepForInsertQuery(record.format) + ", " +
                        record.mediaType + ", " +
                        record.lpsId + ", " +
                        prepForInsertQuery(record.filename) + ", " +
                        record.width + ", " +
                        record.height + ")";

                debugOut("Insert media command:\n" + query, 2);
                dbConnector.setQuery(query);
                dbConnector.runUpdateQuery();

                // Each resolution of a media file is its own IRIMAGEFILES row, but the collection
                // mapping is per media ID. For example, three records with media ID 42 at sizes 0,
                // 1 and 2 give three image rows and one map row.
                if (!insertedMediaIDs.contains(new Long(record.mediaID)))
                {
                    dbConnector.setQuery("INSERT INTO IRCOLLECTIONMEDIAMAP " +
                        "(UniqueCollectionID, MediaID) VALUES " +
                        "(" + record.collection.getUniqueCollectionID() + ", " + record.mediaID + ")");
                    dbConnector.runUpdateQuery();
                    insertedMediaIDs.add(new Long(record.mediaID));
                }

				// Remove the reserved MediaID from the table
                dbConnector.setQuery("DELETE FROM IRRESERVEDMEDIAIDS WHERE ReservedMediaID = " +
                    record.mediaID);

                // The delete runs for every record, so a media ID reserved once is released on its
                // first resolution. Deletes for its later resolutions find no row.
                dbConnector.runUpdateQuery();
            }
        }
        catch (Exception e)
        {
        	// Any failure stops the loop, and rows already written stay in place. Only the debug
        	// log records the failure, so the caller cannot tell a partial batch from a complete
        	// one.
        	debugOut("Exception in doInsert():\n" + InsightUtilities.getStackTrace(e), 2);
        }
        finally
        {
            // The connector is closed on every path, including after an exception.
            dbConnector.close();
        }
    }

    /**
     * Method is not implemented and should never be called.
     */
    public void doInsert(DatabaseRecord record)
    {
    }

    /**
     * Method is not implemented and should never be called.
     */
    public void doDelete(DatabaseRecord record)
    {
    	debugOut("in doDelete()");
    }

    /**
     * Method is not implemented and should never be called.
     */
    public Vector getRecords()
    {
        return null;
    }

    /**
     * Gets the database records for the proxy media files of a collection.
     *
     * @param uniqueCollectionID The unique collection identifier for the desired collection.
     */
    public Vector getRecords(Integer uniqueCollectionID)
    {
        // With no flag given, only proxy rows (ResolutionSize 0) are returned.
        return getRecords(uniqueCollectionID, true);
    }

    /**
     * Gets the database records for the media files of a collection.
     *
     * @param uniqueCollectionID The unique collection identifier for the desired collection.
     * @param proxyOnly If set true only proxies are included, if false all resolutions
     *                  are included
     */
    public Vector getRecords(Integer uniqueCollectionID, boolean proxyOnly)
    {
        debugOut("in getRecords()");

        Vector results = new Vector();

        try
        {
            DatabaseConnector dbConnector = getDatabaseConnector();
            getQueryGenerator();
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("IRIMAGEFILES", null, "*");

            queryGenerator.addJoin
                (
                "IRIMAGEFILES",
                "ImageID",
                "IRCOLLECTIONMEDIAMAP",
                "MediaID",
                0
                );

            queryGenerator.appendToWhere
            (
            "IRCOLLECTIONMEDIAMAP.UniqueCollectionID =" + uniqueCollectionID
            );

            if (proxyOnly)
            {
                // ResolutionSize 0 marks the proxy, which is the same value
                // verifyBatchDatabaseEntries counts as the first resolution.
                queryGenerator.appendToWhere("(IRIMAGEFILES.ResolutionSize=0)");
            }

            // Results are ordered by ImageID, so the resolutions of one media file sit next to
            // each other.
            queryGenerator.addOrderBy("IRIMAGEFILES", "ImageID");

            dbConnector.setQuery(queryGenerator.getQuery());
            debugOut("Media files query is:\n" + dbConnector.getQuery());
            dbConnector.runQuery();

            if (dbConnector.more())
            {
                while (dbConnector.more())
                {
                    long imageID = dbConnector.getLongField("ImageID");
                    int resolutionSize = dbConnector.getIntegerFieldByName("ResolutionSize");

                    // Every row is given the Collection looked up for uniqueCollectionID, because
                    // the query is filtered to that collection alone.
                    results.addElement(new CsMediaFile(
                        ((CollectionServer)serverConnector.getAdministeredServer()).getServerNode()
                            .getCollectionNode(uniqueCollectionID).getCollection(),
                        imageID,
                        resolutionSize,
                        dbConnector.getFieldByName("Format"),
                        dbConnector.getIntegerFieldByName("MediaType"),
                        dbConnector.getIntegerFieldByName("LPSid"),
                        dbConnector.getFieldByName("Filename"),
                        dbConnector.getIntegerFieldByName("Width"),
                        dbConnector.getIntegerFieldByName("Height")
                        ));

                    // Advance the record in the database to the next entry
                    dbConnector.next();
                }
            }

            dbConnector.close();

        }
        catch (Exception e)
        {
    		// On failure, the rows read so far are returned. A query error gives an empty Vector,
    		// never null.
    		debugOut("Exception in getRecords(): " + e);
        }

        debugOut("size : " + results.size());
        return results;
    }

    /**
     * Gets the record for the specified CsMediaFile object
     *
     * @param record The CsMediaFile whose database record is to be retrieved
     */
    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        debugOut("in getRecord()");

        CsMediaFile cms = null;

        // The media ID is narrowed to int for the query. An ID above Integer.MAX_VALUE would wrap
        // and match the wrong row.
        int mediaID = (int) ((CsMediaFile) record).mediaID;
        int viewSide = ((CsMediaFile) record).resolutionSize;

        try
        {
            DatabaseConnector dbConnector = getDatabaseConnector();
            getQueryGenerator();
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable
                (
                "IRIMAGEFILES",
                null,
                "*"
                );

            queryGenerator.appendToWhere
                (
                "(IRIMAGEFILES.ImageID=" + mediaID + ")"
                +"AND ("
                + "IRIMAGEFILES"
                + ".ResolutionSize="
                + viewSide
                + ")"
                );

            queryGenerator.addOrderBy("IRIMAGEFILES", "ImageID");

            dbConnector.setQuery(queryGenerator.getQuery());
            debugOut("Media file query is:\n"
                            + dbConnector.getQuery());
            dbConnector.runQuery();

            // Only the first row is read. ImageID plus ResolutionSize is expected to pick out at
            // most one row. If nothing matches, or an exception occurs, null is returned.
            if (dbConnector.more())
            {
                    cms = new CsMediaFile(
                    ((CsMediaFile) record).collection,
                    dbConnector.getLongField("ImageID"),
                    dbConnector.getIntegerFieldByName("ResolutionSize"),
                    dbConnector.getFieldByName("Format"),
                    dbConnector.getIntegerFieldByName("MediaType"),
                    dbConnector.getIntegerFieldByName("LPSid"),
                    dbConnector.getFieldByName("Filename"),
                    dbConnector.getIntegerFieldByName("Width"),
                    dbConnector.getIntegerFieldByName("Height")
                    );
            }

            dbConnector.close();
        }
        catch (Exception e)
        {
    		debugOut("Exception in getRecord(): " + e);

        }

        return cms;
    }

    /**
     * Method is not implemented and should never be called.
     */
    public String getNextValidIDQuery()
    {
        return "";
    }

    /**
     * Method is not implemented and should never be called.
     */
    public void updateMaxIDValue(long maxID)
    {
    }

    /**
     * Gets the current max value of the ImageID field.
     */
    public long getMaxID()
    {
        // Stays 0 when the query fails, and is also 0 when the table is empty, provided the driver
        // reads a NULL MAX as 0.
        long maxID = 0;

        try
        {
            DatabaseConnector dbConnector = getDatabaseConnector();

            dbConnector.setQuery("SELECT MAX(ImageID) AS MaxID FROM IRIMAGEFILES");
            debugOut("Get max ID query:\n" + dbConnector.getQuery(), 3);
            dbConnector.runQuery();

            if (dbConnector.more())
            {
                maxID = dbConnector.getLongField("MaxID");
            }

            dbConnector.close();
        }
        catch (Exception e)
        {
        	debugOut("Exception in getMaxID(): " + InsightUtilities.getStackTrace(e));
        }

        return maxID;
    }

    /**
     * Verify that a collection of CcMediaSourceRecord's have their proxies in the database.
     */
    public boolean verifyBatchDatabaseEntries(List mediaRecords)
    {
        // A null list counts as unverified. An empty list returns true.
        if (mediaRecords == null)
        {
            return false;
        }

        // One connector is reused for every record and closed after each query, and once more at
        // the end.
        DatabaseConnector conn = getDatabaseConnector();
        boolean hasPrevious = false;
        int previousRowCount = 0;
        for (int index = 0; index < mediaRecords.size(); index++)
        {
            CcMediaSourceRecord record = (CcMediaSourceRecord) mediaRecords.get(index);
            long mediaID = record.getDestMediaID();
            int rowCount = 0;

            try
            {
                // Counts resolution rows 0, 1 and 2 for the record's destination media ID. A
                // complete set gives 3.
                conn.setQuery("SELECT COUNT(*) AS Count FROM IRIMAGEFILES " +
                    "WHERE ((ImageID=" + mediaID + ")" +
	                    " AND (ResolutionSize=0 OR ResolutionSize=1 OR ResolutionSize=2))");

                conn.runQuery();

                // A failed query leaves rowCount at 0, and that value still takes part in the
                // comparison below.
                if (conn.more()) { rowCount = conn.getIntegerFieldByName("Count"); }
            }
            catch (Exception e)
            {
                debugOut("Exception in verifyBatchDatabaseEntries(): " + e);
            }
            finally
            {
                conn.close();
            }

            // Ensure that the record has resolution rows and no previous items had a differing number of records
            if ((rowCount == 0) || (hasPrevious && (previousRowCount != rowCount)))
            {
                return false;
            }

            hasPrevious = true;
            previousRowCount = rowCount;
        }

        conn.close();

        return true;
    }
}
