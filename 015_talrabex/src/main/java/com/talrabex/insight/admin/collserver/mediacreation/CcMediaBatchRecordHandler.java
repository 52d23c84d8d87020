/*
 * Stores media batches as rows of the CCMEDIABATCHES table and reads them back as CcMediaBatch
 * objects. Each operation builds its SQL with a SqlQueryGenerator, runs it through a
 * DatabaseConnector and closes that connector. An insert writes the batch row, clears the old
 * element records for its batch ID, then commits each element with a fresh element ID. A delete
 * removes the row and then the elements through a second record handler. Publishing copies the
 * media IDs of elements whose ElementStatus is 1 into IRGROUPIMAGEMAP and stamps those elements;
 * every method catches its exceptions and only logs them.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerTableNames;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * DatabaseRecordHandler for CcMediaBatch objects.
 */
public class CcMediaBatchRecordHandler extends DatabaseRecordHandler implements CollectionServerTableNames
{
    // Have one too, for when we need to delete batch elements
    protected CcMediaBatchElementRecordHandler batchElementRh;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public CcMediaBatchRecordHandler(AdministeredServerConnector serverConnector)
    {
        // The element handler is built on the same server connector, so doDelete removes batch
        // elements through the same server as the batch rows.
        super(serverConnector);
        COMPONENT_CODE = "CcMediaBatchRH";
        this.batchElementRh = new CcMediaBatchElementRecordHandler(serverConnector);
    }

    //--------------------------------------------------------------------------
    // DatabaseRecordHandler overrides
    //--------------------------------------------------------------------------

    /**
     * Inserts a CcMediaBatch object into the database.
     */
    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        try
        {
            // If the record is not a CcMediaBatch, the cast throws; the outer catch logs it and
            // nothing is written.
            CcMediaBatch batch = (CcMediaBatch) record;

            // The two buffers grow in step: each appendFieldAndValue call adds one column name to
            // fields and its value to values, so the nth column always lines up with the nth
            // value.
            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();
            SqlQueryGenerator qGen = getQueryGeneratorUtil();

            // Field type codes: 1 = text, 2 = numeric
            qGen.appendFieldAndValue(fields, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batch.getUniqueCollectionID().intValue());
            qGen.appendFieldAndValue(fields, "BatchID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batch.getBatchID());
            qGen.appendFieldAndValue(fields, "BatchName", SqlQueryGenerator.VALUE_TYPE_STRING, values, batch.getBatchName());
            qGen.appendFieldAndValue(fields, "BatchStatus", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batch.getBatchStatus());
            qGen.appendFieldAndValue(fields, "ResolutionProfileID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batch.getBatchProfileID());
            qGen.appendFieldAndValue(fields, "DestDir", SqlQueryGenerator.VALUE_TYPE_STRING, values, batch.getDestDir());
            qGen.appendFieldAndValue(fields, "LPSDir", SqlQueryGenerator.VALUE_TYPE_STRING, values, batch.getLpsDir());
            qGen.appendFieldAndValue(fields, "LogFilepath", SqlQueryGenerator.VALUE_TYPE_STRING, values, batch.getLogFilepath());
            qGen.appendFieldAndValue(fields, "MappingFilepath", SqlQueryGenerator.VALUE_TYPE_STRING, values, batch.getMappingFilepath());
            qGen.appendFieldAndValue(fields, "MappingFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batch.getMappingFieldID());
            qGen.appendFieldAndValue(fields, "StartingMediaID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batch.getStartingMediaID());
            qGen.appendFieldAndValue(fields, "BookBatch", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, batch.isBookBatch());

            DatabaseConnector connector = getDatabaseConnector();
            // For a filled batch this gives INSERT INTO CCMEDIABATCHES (UniqueCollectionID,
            // BatchID, ...) VALUES (...), with the twelve columns in the order appended above.
            String query = "INSERT INTO CCMEDIABATCHES (" + fields.toString() + ")"
                + " VALUES (" + values.toString() + ")";
            connector.setQuery(query);
            debugOut("Insert media batch query:\n" + connector.getQuery(), Debug.HIGH);
            connector.runUpdateQuery();
            // The batch row is written and its connector closed before any element work begins, so
            // a failure among the elements leaves the batch row in place.
            connector.close();

            // Wipe out any old batch element records
            ((CollectionServerConnector) serverConnector).clearBatchElementRecords(batch.getBatchID());

            // A null list skips the loop, because the null test is part of the loop condition and
            // is checked before each element is read.
            List batchElements = batch.batchElements;
            for (int i = 0; (batchElements != null) && (i < batchElements.size()); i++)
            {
                CcMediaBatchElement element = (CcMediaBatchElement) batchElements.get(i);

                if (element != null)
                {
                    try
                    {
                        // The element gets a new ID scoped to this batch's ID before it is
                        // committed, so elements never keep IDs from records that
                        // clearBatchElementRecords just removed.
                        element.setBatchElementID(((CollectionServerConnector) serverConnector).getNextValidMediaBatchElementID(batch.getBatchID()));
                        ((CollectionServerConnector) serverConnector).commitRecord(element);
                    }
                    catch (Exception e)
                    {
                        debugOut("Exception while writing batch element to the database: " + e);

                        // This replaces the batch's list but not the local batchElements
                        // reference, so the loop keeps walking the original list and tries the
                        // remaining elements.
                        batch.batchElements = new Vector(0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The exception is logged with its stack trace and not rethrown, so the caller gets a
            // normal return whether or not the insert succeeded.
            debugOut("Exception in doInsert():\n" + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Deletes a CcMediaBatch object from the database.
     */
     public void doDelete(DatabaseRecord record)
     {
         debugOut("in doDelete()");

         try
         {
             CcMediaBatch batch = (CcMediaBatch) record;

             DatabaseConnector connector = getDatabaseConnector();
             // Only BatchID is matched, so every row carrying this batch ID is removed.
             String query = "DELETE FROM CCMEDIABATCHES WHERE BatchID = " + batch.getBatchID();
             connector.setQuery(query);
             debugOut("Delete batch query: \n" + connector.getQuery(), Debug.HIGH);
             connector.runUpdateQuery();         
             connector.close();

             // Elements are deleted after the batch row; if the row delete throws, this call is
             // skipped and the elements stay.
             batchElementRh.deleteBatchElements(batch);
         }
         catch (Exception e)
         {
             debugOut("Exception in doDelete():\n" + InsightUtilities.getStackTrace(e));
         }
     }

    /** 
     * Requests a Vector of CcMediaBatch objects from the database.
     *
     * @return             The Vector of CcMediaBatch objects.
     */
    public Vector getRecords()
    {
        // Passing null leaves out the collection filter, so batches of every collection are
        // returned.
        return getRecords(null);
    }

    /** 
     * Requests a Vector of CcMediaBatch objects from the database.
     *
     * @return             The Vector of CcMediaBatch objects.
     */
    public Vector getRecords(Integer collId)
    {
        debugOut("in getRecords()");

        Vector records = new Vector();

        try
        {
            SqlQueryGenerator qGen = getQueryGenerator();
            qGen.addTable("CCMEDIABATCHES", null, "*");
            // With collId 7 the WHERE clause becomes UniqueCollectionID = 7; with null there is no
            // WHERE clause.
            if (collId != null)
                qGen.appendToWhere("UniqueCollectionID = " + collId);
            qGen.addOrderBy("CCMEDIABATCHES", "BatchID");

            DatabaseConnector connector = getDatabaseConnector();
            connector.setQuery(qGen.getQuery());
            debugOut("Batches query: \n" + connector.getQuery(), Debug.HIGH);
            connector.runQuery();

            Integer collectionID;
            Collection coll;
            CcMediaBatch mBatch;
            // The cursor moves forward only at the end of each pass, after the row has been fully
            // read into a batch.
            while (connector.more())
            {
                // Find the collection for this batch
                collectionID = new Integer(connector.getIntegerFieldByName("UniqueCollectionID"));
                // The Collection comes from the server's node tree, not from the database; if that
                // lookup throws, the loop ends and the Vector holds only the batches built before
                // that row.
                coll = ((CollectionServer) serverConnector.getAdministeredServer()).getServerNode().getCollectionNode(collectionID).getCollection();
                
                mBatch = new CcMediaBatch(collectionID,
                    coll,
                    connector.getIntegerField("BatchID"),
                    connector.getField("BatchName"),
                    connector.getIntegerField("BatchStatus"),
                    connector.getIntegerField("ResolutionProfileID"),
                    connector.getField("DestDir"),
                    connector.getField("LPSDir"),
                    connector.getField("LogFilepath"),
                    connector.getField("MappingFilepath"),
                    connector.getIntegerField("MappingFieldID"),
                    connector.getLongField("StartingMediaID"),
                    connector.getBooleanField("BookBatch"));

                records.addElement(mBatch);
                connector.next();
            }

            connector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecords():\n" + InsightUtilities.getStackTrace(e));
        }

        // An empty Vector comes back both when no rows match and when the query fails.
        return records;
    }

    /**
     * Retrieves a particular CcMediaBatch object from the database.
     */
    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        // Looks up by the BatchID of the passed record and returns a new object; the passed record
        // is not filled in.
        debugOut("in getRecord()");

        CcMediaBatch mediaBatch = null;

        try
        {
            CcMediaBatch newMediaBatch = (CcMediaBatch) record;

            SqlQueryGenerator qGen = getQueryGenerator();
            qGen.addTable("CCMEDIABATCHES", null, "*");
            qGen.appendToWhere("BatchID = " + newMediaBatch.getBatchID());

            DatabaseConnector connector = getDatabaseConnector();
            connector.setQuery(qGen.getQuery());
            debugOut("Find batch query: \n" + connector.getQuery(), Debug.HIGH);
            connector.runQuery();

            Collection coll;
            // Only the first matching row is used; with no match mediaBatch stays null.
            if (connector.more())
            {
                // The collection ID is taken from the passed record, not from the row, so the
                // result carries whatever collection the caller supplied.
                coll = ((CollectionServer) serverConnector.getAdministeredServer()).getServerNode().getCollectionNode(newMediaBatch.getUniqueCollectionID()).getCollection();
                mediaBatch = new CcMediaBatch(newMediaBatch.getUniqueCollectionID(),
                    coll,
                    connector.getIntegerField("BatchID"),
                    connector.getField("BatchName"),
                    connector.getIntegerField("BatchStatus"),
                    connector.getIntegerField("ResolutionProfileID"),
                    connector.getField("DestDir"),
                    connector.getField("LPSDir"),
                    connector.getField("LogFilepath"),
                    connector.getField("MappingFilepath"),
                    connector.getIntegerField("MappingFieldID"),
                    connector.getLongField("StartingMediaID"),
                    connector.getBooleanField("BookBatch"));
            }

            connector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecord():\n" + InsightUtilities.getStackTrace(e));
        }

        return mediaBatch;
    }

    /**
     * Returns a query to get the next valid value for a primary key field.
     *
     * @return             An SQL query.
     */
    public String getNextValidIDQuery()
    {
        // Produces SELECT BatchID AS <CANDIDATE_INDEX_NAME> FROM CCMEDIABATCHES ORDER BY BatchID,
        // which lists every existing batch ID in order under the alias the connector defines.
        StringBuffer query = new StringBuffer();
        query.append("SELECT ");
        query.append("BatchID");
        query.append(" AS ");
        query.append(AdministeredServerConnector.CANDIDATE_INDEX_NAME);
        query.append(" FROM ");
        query.append("CCMEDIABATCHES");
        query.append(" ORDER BY ");
        query.append("BatchID");

        return query.toString();
    }

    /**
     * Raises the stored maximum batch ID to the given value if it is larger
     * and a non-zero maximum is already stored.
     */
    public void updateMaxIDValue(long maxID)
    {
        DatabaseConnector connector = null;

        try
        {
            connector = getDatabaseConnector();
            SqlQueryGenerator qGen = getQueryGenerator();

            qGen.addTable("IRMAXIDS", null, new String[] { "MAXBATCHID" });

            connector.setQuery(qGen.getQuery());
            connector.runQuery();

            // Stays 0 when IRMAXIDS has no row, and 0 is also the fallback passed to
            // getIntegerField.
            int tableMaxID = 0;
            if (connector.more())
            {
                tableMaxID = connector.getIntegerField("MAXBATCHID", 0);
            }
            
            connector.close();

            // With 40 stored, maxID 55 writes 55 and maxID 30 changes nothing; with 0 stored
            // nothing is written whatever maxID is.
            if ((maxID > tableMaxID) && (tableMaxID != 0))
            {
                connector = getDatabaseConnector();
                // The UPDATE has no WHERE clause, so it sets MAXBATCHID on every row of IRMAXIDS.
                connector.setQuery("UPDATE IRMAXIDS SET MAXBATCHID = " + maxID);
                connector.runUpdateQuery();
                connector.close();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in updateMaxIDValue():\n" + InsightUtilities.getStackTrace(e));
        }
        finally
        {
            // Closes whichever connector was opened last, which covers an exception thrown before
            // the close calls above.
            if (connector != null)
                connector.close();
        }
    }

    /**
     * Builds the list of batch IDs referencing the passed in CcBatchProfile.
     * @pre - The db must contain the CCMEDIABATCHES table.
     * @param profile - The profile that we're looking for in the CcMediaBatch table.
     * @return List - A List of IDs of the batches referencing the profile.
     */
    public List getRecordsReferencingProfile(CcBatchProfile profile)
    {
        // The profile's ID is matched against ResolutionProfileID, the column doInsert fills from
        // getBatchProfileID.
        debugOut("in getRecordsReferencingProfile()");

        List list = new ArrayList();

        try
        {
            SqlQueryGenerator qGen = getQueryGenerator();
            qGen.addTable("CCMEDIABATCHES", null, "*");
            qGen.appendToWhere("ResolutionProfileID=" + profile.profileID);
            qGen.addOrderBy("CCMEDIABATCHES", "BatchID");

            DatabaseConnector connector = getDatabaseConnector();

            connector.setQuery(qGen.getQuery());
            debugOut("Batches query: \n" + connector.getQuery(), Debug.HIGH);
            connector.runQuery();
            
            while(connector.more())
            {
                list.add(new Integer(connector.getIntegerFieldByName("BatchID")));
                connector.next();
            }
            
            connector.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecordsReferencingProfile():\n" + InsightUtilities.getStackTrace(e));
        }

        // The list holds Integer batch IDs ordered by BatchID; it is empty when nothing matches or
        // the query fails.
        return list;
    }
    
    /**
     * Publishes the specified media batch to the collection.
     *
     * @post - A record will be added to the IRGROUPIMAGEMAP table in the specified group for each processed element's media ID.
     *
     * @param batch The media batch to publish.
     * @param group The group to publish the media batch to.
     */
    public void publishMediaBatch(CcMediaBatch batch, CsMediaGroup group)
    {
        debugOut("in publishMediaBatch()");

        // Two connectors are needed: one keeps the result set of element media IDs open while the
        // other runs an INSERT for each row.
        DatabaseConnector connector = getDatabaseConnector();
        DatabaseConnector updateConnector = getDatabaseConnector();

        try
        {
            SqlQueryGenerator qGen = getQueryGenerator();
            qGen.addTable("CCMEDIABATCHELEMENTS", null, "DestMediaID");
            qGen.appendToWhere("BatchID = " + batch.getBatchID());
            // The two appendToWhere calls give BatchID = n and ElementStatus = 1, and the
            // timestamp update below uses the same two conditions.
            qGen.appendToWhere("ElementStatus = 1");
            
            connector.setQuery(qGen.getQuery());
            debugOut("Get media IDs to publish:\n" + connector.getQuery(), Debug.HIGH);
            connector.runQuery();

            SqlQueryGenerator qutil = getQueryGeneratorUtil();

            while (connector.more())
            {
                // New buffers are made for each row, so each INSERT carries only that row's
                // values.
                StringBuffer fieldBuf = new StringBuffer();
                StringBuffer valBuf = new StringBuffer();

                qutil.appendFieldAndValue(fieldBuf, "GroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valBuf, group.getGroupID());
                qutil.appendFieldAndValue(fieldBuf, "ImageID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valBuf, connector.getLongField("DestMediaID"));
                // MviSeries, MpdSeries and ObjectID are always written as 0 for published media.
                qutil.appendFieldAndValue(fieldBuf, "MviSeries", SqlQueryGenerator.VALUE_TYPE_NUMBER, valBuf, 0);
                qutil.appendFieldAndValue(fieldBuf, "MpdSeries", SqlQueryGenerator.VALUE_TYPE_NUMBER, valBuf, 0);
                qutil.appendFieldAndValue(fieldBuf, "ObjectID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valBuf, 0);

                updateConnector.setQuery("INSERT INTO IRGROUPIMAGEMAP (" + fieldBuf.toString() + ")" + " VALUES (" + valBuf.toString() + ")");
                debugOut("Publish media ID query:\n" + updateConnector.getQuery());
                updateConnector.runUpdateQuery();
                // The update connector is closed after each insert and reused on the next pass
                // with a new query.
                updateConnector.close();

                connector.next();
            }

            // Update batch element records with publish timestamp
            updateConnector.setQuery("UPDATE CCMEDIABATCHELEMENTS SET LastPublishedTimestamp = '" + (new SimpleDate()).get() + "'" 
                + " WHERE ElementStatus = " + 1 
                + " AND BatchID = " + batch.getBatchID());
            // The timestamp is a single SimpleDate value taken once, so every stamped element gets
            // the same LastPublishedTimestamp.
            debugOut("Publish batch element timestamp update query:\n" + updateConnector.getQuery());
            updateConnector.runUpdateQuery();

            updateConnector.close();         
        }
        catch (Exception e)
        {
            debugOut("Exception in publishMediaBatch():\n" + InsightUtilities.getStackTrace(e));
        }

        // These closes run after any exception as well; an exception part way through leaves the
        // inserts already made and skips the timestamp update.
        connector.close();
        updateConnector.close();
    }

    /**
     * Logs at MEDIUM level when no level is given.
     */
    public void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    public void debugOut(String msg, int level)
    {
        // Each message is prefixed with CcMediaBatchRH: so its source shows in the shared debug
        // output.
        Debug.debugOut("CcMediaBatchRH: " + msg, level);
    }
}
