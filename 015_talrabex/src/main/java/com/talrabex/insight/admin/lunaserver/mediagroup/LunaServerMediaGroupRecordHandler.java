/*
 * Reads and writes rows of the MEDIAGROUPS table for LunaServerMediaGroup objects by building SQL
 * text and running it through a DatabaseConnector. Each writer and reader opens a connector, runs
 * one query and closes the connector again in finally. Every exception is caught and only logged,
 * so callers see a failure only through a returned value or a later read. updateRecord ties the
 * methods together: it keeps a copy of the stored row, writes the new one and reads it back. If
 * the row read back differs, it inserts the saved copy again and throws
 * RecordCommitFailedException.
 */
package com.talrabex.insight.admin.lunaserver.mediagroup;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Handles persistence methods for media group objects
 *
 */
public class LunaServerMediaGroupRecordHandler extends DatabaseRecordHandler
{
    public LunaServerMediaGroupRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "LunaServerPresentationRecordHandler";
    }

    /**
     * Commit a new record
     * @param record dbObject to be saved
     */
    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");

        DatabaseConnector connector = null;
        try
        {
            // The cast throws ClassCastException for any other record type, and the catch below
            // only logs it.
            LunaServerMediaGroup mediaGroup = (LunaServerMediaGroup)record;
            connector = getDatabaseConnector();
            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();
            // Each append adds a column name to fields and its value to values in the same order,
            // which keeps the two lists aligned for the INSERT.
            SqlQueryGenerator queryGeneratorUtil = getQueryGeneratorUtil();
            // field types: 2 = integer, 1 = string
            queryGeneratorUtil.appendFieldAndValue(fields, "ID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, mediaGroup.id);  //index
            queryGeneratorUtil.appendFieldAndValue(fields, "UserID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, mediaGroup.userId);
            queryGeneratorUtil.appendFieldAndValue(fields, "FolderID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, mediaGroup.folderId);
            queryGeneratorUtil.appendFieldAndValue(fields, "DisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, values, mediaGroup.displayName);
            queryGeneratorUtil.appendFieldAndValue(fields, "Password", SqlQueryGenerator.VALUE_TYPE_STRING, values, mediaGroup.password);
            queryGeneratorUtil.appendFieldAndValue(fields, "Description", SqlQueryGenerator.VALUE_TYPE_STRING, values, mediaGroup.description);
            queryGeneratorUtil.appendFieldAndValue(fields, "Publiclyviewable", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, mediaGroup.isPubliclyViewable);
            queryGeneratorUtil.appendFieldAndValue(fields, "Name", SqlQueryGenerator.VALUE_TYPE_STRING, values, mediaGroup.name);

            StringBuffer insertMediaGroupQuery = new StringBuffer();
            insertMediaGroupQuery.append("INSERT INTO MEDIAGROUPS (");
            insertMediaGroupQuery.append(fields);
            insertMediaGroupQuery.append(") VALUES (");
            insertMediaGroupQuery.append(values);
            insertMediaGroupQuery.append(")");

            connector.setQuery(insertMediaGroupQuery.toString());

            debugOut("insertMediaGroupQuery query: \n" + connector.getQuery(), 3);
            connector.runUpdateQuery();
            connector.close();

        }
        catch (Exception ex)
        {
            // A failed insert is only logged; updateRecord finds out by reading the row back.
            debugOut("Exception in commitMediaGroupRecord(): " + ex);
        }
        finally
        {
            // Closing again here covers the case where runUpdateQuery throws and the close inside
            // the try is skipped.
            if (connector != null)
            {
                connector.close();
            }
        }

    }

    /**
     * Updates an existing record
     * @param record dbObject to be updated
     */
    public void doUpdate(DatabaseRecord record)
    {
        debugOut("in doUpdate()");

        DatabaseConnector connector = null;
        try
        {
            LunaServerMediaGroup mediaGroup = (LunaServerMediaGroup)record;
            connector = getDatabaseConnector();

            StringBuffer updateMediaGroupQuery = new StringBuffer();
            updateMediaGroupQuery.append("UPDATE MEDIAGROUPS SET ");
            // Only UserID is changed, matched on ID, and the other columns keep their stored
            // values. Any other field changed in memory will therefore not match the row that
            // updateRecord reads back.
            updateMediaGroupQuery.append("UserID = ").append(mediaGroup.userId);
            // The id is an int appended straight into the text; an UPDATE with no matching row
            // changes nothing.
            updateMediaGroupQuery.append(" WHERE ID = ").append(mediaGroup.id);

            connector.setQuery(updateMediaGroupQuery.toString());

            debugOut("updateMediaGroupQuery query: \n" + connector.getQuery(), 3);
            connector.runUpdateQuery();
            connector.close();

        }
        catch (Exception ex)
        {
            debugOut("Exception in doUpdate(): " + ex);
        }
        finally
        {
            if (connector != null)
            {
                connector.close();
            }
        }

    }

    /**
     * Deletes an existing record
     * @param record dbObject to be deleted
     */
    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");

        DatabaseConnector connector = null;
        try
        {
            connector = getDatabaseConnector();
            StringBuffer deleteMediaGroupQuery = new StringBuffer();
            deleteMediaGroupQuery.append("DELETE FROM MEDIAGROUPS");
            // Only getIndex is used, so any DatabaseRecord can be passed, not only a media group.
            deleteMediaGroupQuery.append(" WHERE ID = ").append(record.getIndex());

            connector.setQuery(deleteMediaGroupQuery.toString());

            debugOut("deleteMediaGroupQuery query: \n" + connector.getQuery(), 3);
            connector.runUpdateQuery();
            connector.close();

        }
        catch (Exception ex)
        {
            debugOut("Exception in deleteMediaGroupRecord(): " + ex);
        }
        finally
        {
            if (connector != null)
            {
                connector.close();
            }
        }

    }

    /**
     *  Gets a Vector of all the dbObjects in the database
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");
        Vector records = new Vector();
        DatabaseConnector connector = null;
        try
        {
            // Rows are keyed by id, so a later row with the same ID would replace an earlier one.
            Hashtable mediaGroups = new Hashtable();

            connector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            //build query
            queryGenerator.addTable("MEDIAGROUPS", null, "*");
            queryGenerator.addOrderBy("MEDIAGROUPS", "DISPLAYNAME");
            //set query
            connector.setQuery(queryGenerator.getQuery());

            debugOut("Media Groups query: \n" + connector.getQuery(), 3);
            connector.runQuery();

            //load array
            while (connector.more())
            {
                // PubliclyViewable becomes true only when the stored value is exactly 1; 0 or any
                // other number gives false.
                LunaServerMediaGroup lunaServerMediaGroup = new LunaServerMediaGroup(((LunaServer)serverConnector.getAdministeredServer()),
                                                                                     connector.getIntegerFieldByName("ID"),
                                                                                     connector.getIntegerFieldByName("USERID"),
                                                                                     connector.getFieldByName("DisplayName"),
                                                                                     connector.getFieldByName("Password"),
                                                                                     connector.getFieldByName("Description"),
                                                                                     connector.getIntegerFieldByName("FolderID"),
                                                                                     (connector.getIntegerFieldByName("PubliclyViewable") == 1),
                                                                                     connector.getFieldByName("Name"));

                mediaGroups.put(new Integer(lunaServerMediaGroup.id), lunaServerMediaGroup);

                // Moves to the next row before more() is checked again.
                connector.next();
            }

            connector.close();

            //create result Vector
            Enumeration enum1 = mediaGroups.elements();
            while (enum1.hasMoreElements())
            {
            	LunaServerMediaGroup mediaGroup = (LunaServerMediaGroup)enum1.nextElement();
                records.addElement(mediaGroup);
            }

        }
        catch (Exception ex)
        {
            debugOut("Exception in getMediaGroupRecords(): " + ex);
        }
        finally
        {
            if (connector != null)
            {
                connector.close();
            }
        }
        // Returns an empty Vector, never null, when there are no rows or the query failed.
        return records;
    }

    /**
     * Gets a dbObject from the database
     * @param record dbObject to get from database
     * @return DatabaseRecord object retreived from the database
     */
    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        debugOut("in getRecord()");
        LunaServerMediaGroup result = null;
        // Only the passed record's index picks the row; its other fields are not used.
        int mediaGroupId = record.getIndex();

        DatabaseConnector connector = null;
        try
        {
            connector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("MEDIAGROUPS", null, "*");
            queryGenerator.appendToWhere("ID = " + mediaGroupId);

            connector.setQuery(queryGenerator.getQuery());

            debugOut("Media Group query: \n" + connector.getQuery(), 3);
            connector.runQuery();

            // Only the first matching row is read. With no match, result stays null, which
            // updateRecord treats as meaning no row exists.
            if (connector.more())
            {
                result = new LunaServerMediaGroup(((LunaServer)serverConnector.getAdministeredServer()),
                                                  connector.getIntegerFieldByName("ID"),
                                                  connector.getIntegerFieldByName("USERID"),
                                                  connector.getFieldByName("DisplayName"),
                                                  connector.getFieldByName("Password"),
                                                  connector.getFieldByName("Description"),
                                                  connector.getIntegerFieldByName("FolderID"),
                                                  (connector.getIntegerFieldByName("PubliclyViewable") == 1),
                                                  connector.getFieldByName("Name"));
                connector.next();
            }

            connector.close();
        }
        catch (Exception ex)
        {
            debugOut("Exception in getRecord(): " + ex);
        }
        finally
        {
            if (connector != null)
            {
                connector.close();
            }
        }
        // Null when no row matched or when an exception was caught.
        return result;
    }

    /**
     * Gets the proper sql query to get the next valid id of a particular dbObject.
     *
     * @return string sufficient to retreive next valid id
     */
    public String getNextValidIDQuery()
    {
        // Lists every existing ID in ascending order under the candidate index alias, for example
        // SELECT ID AS <alias> FROM MEDIAGROUPS ORDER BY ID.
        return "SELECT ID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME + " FROM " + "MEDIAGROUPS" + " ORDER BY ID";
    }

    public void updateMaxIDValue(long maxID)
    {
    }

	public void updateRecord(DatabaseRecord record) throws RecordCommitFailedException
	{
        debugOut("in commitRecord().");

        debugOut("Getting backup record.");
        // The stored row is read first so it can be inserted again if the write cannot be
        // confirmed; null means no row was found for this id.
        DatabaseRecord backupRecord = getRecord(record);
        if (backupRecord != null)
        {
            debugOut("Updating new record.");
            // A row already exists, so only its UserID is updated in place.
            doUpdate(record);
        }
        else
        {
            // getRecord also returns null when its query fails, so the delete clears any row that
            // may still have this id before the insert.
            debugOut("Deleting current record.");
            doDelete(record);
            debugOut("Inserting new record.");
            doInsert(record);
        }

        debugOut("Retrieving updated record.");
        // The written row is read back and compared column by column; a match is the only way this
        // method returns without throwing.
        DatabaseRecord updatedRecord = getUpdatedRecord(record);
        if (updatedRecord != null && updatedRecord.equalsRecord(record))
        {
            return;
        }
        else
        {
            if (updatedRecord == null)
            {
                debugOut("Updated record: " + updatedRecord);
            }
            else
            {
                debugOut("updatedRecord.equalsRecord(record): " + updatedRecord.equalsRecord(record));
            }

            if (backupRecord != null)
            {
                debugOut("Commit failed, restoring backup record.");
                // Puts back the row captured before the write.
                doInsert(backupRecord);
            }
            else
            {
                debugOut("Record could not be created.");
            }
        }

        // Reached on every missing or mismatched read-back; it carries both the attempted record
        // and the backup, which is null when no row existed before.
        throw new RecordCommitFailedException(record, backupRecord);
    }

}
