package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *This class provides standard database insert, delete, and retrieval
 *methods acting on media groups as well as providing a hook to allow
 *additional retrieval methods to be added later.
 *<br><p>Note:<br>
 *This class extends DatabaseRecordHandler and implements the following methods:<br>
 *doInsert(DatabaseRecord);<br>
 *doDelete(DatabaseRecord);<br>
 *Vector getRecords();<br>
 *DatabaseRecord getRecord();<br>
 *At present the above mentioned methods capture all the functionality
 *required of retrieval methods. Further retrieval methods should be added if
 *requirements change adding further detail to the above methods.
 */
public class CsMediaGroupRecordHandler extends DatabaseRecordHandler
{
  /**
   *Basic constructor, requires that an AdministeredServerConnector is provided for
   *the purpose of obtaining a database connection
   *@param serverConnector an AdministeredServerConnector which will be used to generate
   *a DatabaseConnector object for connecting to the database
   */
  public CsMediaGroupRecordHandler(AdministeredServerConnector serverConnector)
  {
    super(serverConnector);

    // COMPONENT_CODE is set after super() returns, so anything the superclass constructor does
    // runs before this code is assigned.
    COMPONENT_CODE = "CsMediaGroupRecordHandler";
  }

  /**
   *Generates the necessary insert statements for the IRGROUPS and IRGROUPIMAGEMAP tables
   *@param record the CsMediaGroup object which is to be inserted into the the IRGROUPS and
   *IRGROUPIMAGEMAP tables
   */
  public void doInsert(DatabaseRecord record)
  {
    debugOut("in doInsert()");

    try
    {
      // A record that is not a CsMediaGroup throws ClassCastException here; it is caught below and
      // only logged, so nothing is inserted.
      CsMediaGroup mediaGroup = (CsMediaGroup) record;

      // obtain a database connector
      DatabaseConnector dbConnector = getDatabaseConnector();
      // set the query on it for creating the media group
      dbConnector.setQuery("INSERT INTO IRGROUPS " +
                    "(UniqueCollectionID, GroupID, Name, " +
                    "Base, GroupType, VCID, " +
                    "CreatedTimestamp, LastModifiedTimestamp) " +
                    "VALUES (" +
                    mediaGroup.getUniqueCollectionID() + ", " +
                    mediaGroup.groupID + ", " +
                    prepForInsertQuery(mediaGroup.groupName) + ", " +
                    prepForInsertQuery(mediaGroup.base + "") + ", " +
                    mediaGroup.groupType + ", " +
                    prepForInsertQuery(mediaGroup.vcID) + ", " +
                    prepForInsertQuery(mediaGroup.createdTimestamp) + ", " +
                    prepForInsertQuery(mediaGroup.lastModifiedTimestamp) + ")");

      // perform the actual insert
      debugOut("insertGroupQuery query: \n" + dbConnector.getQuery(), 3);
      // The group row is written before its image mappings, so a failure partway through the loop
      // leaves the IRGROUPS row with only some of its mappings.
      dbConnector.runUpdateQuery();
      dbConnector.close();

      // run through the constituent media indices for this media group and create them
      for (Enumeration enumeration = mediaGroup.constituentMediaIndices.elements(); enumeration.hasMoreElements();)
      {
        // Every element of constituentMediaIndices must be a CsMediaFile, or the cast fails and
        // the remaining mappings are skipped.
        CsMediaFile mediaFile = (CsMediaFile) enumeration.nextElement();
        // set our query for each individual constituent index
        dbConnector.setQuery("INSERT INTO IRGROUPIMAGEMAP " +
                      "(GroupID, ImageID, MviSeries, MpdSeries, " +
                      "ObjectID, AbsoluteOrder) " +
                      "VALUES (" +
                      mediaGroup.groupID + ", " +
                      mediaFile.getMediaID() + ", " +
                      (mediaFile.isMVI ? 1 : 0) + ", " +
                      (mediaFile.isMPD ? 1 : 0) + ", " +
                      // ObjectID and AbsoluteOrder are always written as 0
                      "0, " +
                      "0)");

        // perform the actual insert
        debugOut("insertGroupImageMappingsQuery query: \n" + dbConnector.getQuery(), 3);
        // The same connector is reused after close(), on the assumption that setQuery and
        // runUpdateQuery reopen it; each mapping is its own update with no shared transaction.
        dbConnector.runUpdateQuery();
        dbConnector.close();
      }
    } catch (Exception exc)
    {
      // Failures are only logged, so callers cannot tell from this method whether the insert
      // succeeded.
      debugOut("Exception in doInsert(): " + InsightUtilities.getStackTrace(exc));
    }
  }

  /**
   *Generates all the necessary delete statements for the IRGROUPS and IRGROUPIMAGEMAP tables.
   *First we delete all records for the indicated CsMediaGroup from the IRGROUPS table. Secondly,
   *we obtain a count of the remaining CsMediaGroup recrods with the same group id. If the resulting
   *count is greater than 0, then it indicates that the group is a dynamic group (e.g. one with multiple
   *parent virtual collections). If this is the case, we want to leave the records in the IRGROUPIMAGEMAP
   *table alone rather than just deleting them. If the count is 0, then we need to delete all media
   *file-to-group mappings.
   *@param record the CsMediaGroup object for which all records are to be delete from the IRGROUPS
   *and IRGROUPIMAGEMAP tables
   */
  public void doDelete(DatabaseRecord record)
  {
    debugOut("in doDelete()");

    try
    {
      // request a database connection
      DatabaseConnector dbConnector = getDatabaseConnector();

      // we want to remove the group from the DB -- and only the group with the given VCID
      dbConnector.setQuery("DELETE FROM IRGROUPS " +
                    "WHERE GroupID = " + record.getIndex() +
                    " AND UniqueCollectionID = " + ((CsMediaGroup) record).getUniqueCollectionID() +
                    " AND VCID = " + prepForInsertQuery(((CsMediaGroup) record).getVCID()));

      // perform the actual delete
      debugOut("deleteGroupQuery query: \n" + dbConnector.getQuery(), 3);
      // The group row is removed first, so the count below sees only the rows that remain for
      // other collections or VCIDs.
      dbConnector.runUpdateQuery();
      dbConnector.close();

      // now we need to check if we should remove the entries in IRGROUPIMAGEMAP
      // if there are more than one IRGROUPS entries with the given group id, then
      // that means it is a multi-parent group which means we DO NOT want to remove
      // IRGROUPIMAGEMAP records

      // construct a query to get a count of IRGROUPS with the same group id
      dbConnector.setQuery("SELECT COUNT(*) AS GroupCount FROM IRGROUPS " +
                    "WHERE GroupID = " + record.getIndex());

      debugOut("getGroupCount query: \n" + dbConnector.getQuery(), 3);
      // The count covers every UniqueCollectionID and VCID sharing this GroupID, unlike the delete
      // above, which is narrowed to one collection and VCID.
      dbConnector.runQuery();
      // If the count query returns no row, groupCount stays 0 and the mappings are treated as
      // unshared and deleted.
      int groupCount = 0;
      if (dbConnector.more())
      {
        groupCount = dbConnector.getIntegerFieldByName("GroupCount");
      }
      dbConnector.close();

      // if the count is > 0, return without doing anything else
      if (groupCount > 0)
      {
        // A count of exactly 1 also returns here, since one other IRGROUPS row still uses this
        // GroupID after the delete above.
        return;
      }

      // if the group is not associated with a vc, then there are no image mappings
      // to remove, so skip it
      if ( ((CsMediaGroup) record).getVCID().equals("NA") )
      {
        // A null VCID throws NullPointerException here; it is caught below and logged after the
        // group row has already been deleted.
        return;
      }

      // build a delete query which will remove all records from the IRGROUPIMAGEMAP table
      // that aren't parts of series mappings
      String deleteGroupImageMappingsQuery =
              "DELETE FROM IRGROUPIMAGEMAP WHERE GroupID = " + record.getIndex();

      // decorate the delete query to exclude series mappings from being deleted
      String deleteIndividualGroupImageMappingQuery = deleteGroupImageMappingsQuery +
                    " AND MPDSERIES = 0 AND MVISERIES = 0";

      // set the query on the connector
      dbConnector.setQuery(deleteIndividualGroupImageMappingQuery);

      // perform the actual delete query
      debugOut("deleteGroupImageMappingsQuery query: \n" + dbConnector.getQuery(), 3);
      // Only mappings with both series flags at 0 are removed; series mappings for this GroupID
      // are left in place.
      dbConnector.runUpdateQuery();

      dbConnector.close();
    } catch (Exception exc)
    {
      debugOut("Exception in doDelete(): " + exc);
    }
  }

  /**
   *Calls <code>getRecords(Integer,int)</code> with a collectionID of <code>null</code>
   *@return a <code>Vector</code> containing all <code>CsMediaGroup</code> records found
   */
  public Vector getRecords()
  { 
    // null and -1 cause the method to run without any special filtering
    return getRecords(null, -1);
  }
  
  /**
   *Calls <code>getRecords(collectionID,int)</code> with a groupType of <code>-1</code>.
   *@param collectionID the collection id of the parent collection for which a list of media 
   *groups is to be returned
   *@return a <code>Vector</code> containing the <code>CsMediaGroup</code> records matching the 
   *given filter
   */
  public Vector getRecords(Integer collectionID)
  {
    // -1 means no group type filter; see getRecords(Integer, int).
    return getRecords(collectionID, -1);
  }

  /**
   *Retrieves the CsMediaGroup records from the IRGROUPS table, optionally filtered by
   *group type and parent collection. Constituent media indices are not loaded.
   *@param collectionID the collection id of the parent collection for which a list of media 
   *groups is to be returned, or null for all collections
   *@param groupType code specifying the type of media groups to include in the returned records,
   *or -1 for all types
   *@return a Vector of the matching CsMediaGroup objects
   */
  public Vector getRecords(Integer collectionID, int groupType)
  {
    debugOut("in getRecords()");
    Vector results = new Vector();

    try
    {
      // hashtable to hold records keyed by unique group id
      Hashtable recordsByGroupID = new Hashtable();

      DatabaseConnector dbConnector = getDatabaseConnector();
      SqlQueryGenerator queryGenerator = getQueryGenerator();

      queryGenerator.addTable("IRGROUPS", null, "*");
      // -1 is the sentinel for all types, so a real group type of -1 can never be selected on its
      // own.
      if (groupType != -1)
      {
        queryGenerator.appendToWhere("IRGROUPS.GroupType = " + groupType);
      }
      if (collectionID != null)
      {
        queryGenerator.appendToWhere("IRGROUPS.UniqueCollectionID = " + collectionID);
      }
      queryGenerator.addOrderBy("IRGROUPS", "GroupID");

      dbConnector.setQuery(queryGenerator.getQuery());

      debugOut("Groups query: \n" + dbConnector.getQuery(), 3);
      dbConnector.runQuery();
      
      // The outer more() check only guards the loop; with no rows the result is an empty Vector,
      // not null.
      if (dbConnector.more())
      {
        // first we fill up recordsByGroupID with all our CsMediaGroups
        while (dbConnector.more())
        {
          // create a new CsMediaGroup with all its details
          CsMediaGroup mediaGroup = new CsMediaGroup(
            (CollectionServer)serverConnector.getAdministeredServer(), 
            new Integer(dbConnector.getIntegerFieldByName("UniqueCollectionID")),
            dbConnector.getIntegerFieldByName("GroupID"),
            dbConnector.getFieldByName("Name"),
            dbConnector.getIntegerFieldByName("Base"),
            dbConnector.getIntegerFieldByName("GroupType"),
            dbConnector.getFieldByName("VCID"),
            dbConnector.getFieldByName("CreatedTimestamp"),
            dbConnector.getFieldByName("LastModifiedTimestamp"));

          // add it to the hashtable, keyed by unique group id
          recordsByGroupID.put(new String(mediaGroup.getUniqueGroupID()), mediaGroup);
          // next() must be called on every pass, or more() never changes and the loop does not
          // end.
          dbConnector.next();
        }
      }
      dbConnector.close();

      // Hashtable enumeration order is unspecified, so the GroupID ordering of the SQL is lost; a
      // row whose unique group id matches an earlier one replaces it.
      for (Enumeration e = recordsByGroupID.elements(); e.hasMoreElements(); )
      {
        results.addElement(e.nextElement());
      }
    }
    catch (Exception e)
    {
      // Whatever was collected before an exception is discarded, because results is filled only
      // after the loop finishes, so callers receive an empty Vector.
      debugOut("Exception in getRecords(): " + e);
    }

    return(results);
  }

  /**
   *Retrieves a CsMediaGroup from the database corresponding to the groupID and VCID
   *found in the provided CsMediaGroup object.
   *@param record the CsMediaGroup object containing the data field against which the database
   *is to be searched for a corresponding record
   *@return the CsMediaGroup found to match the provided CsMediaGroup object, including its list
   *of constituent medias
   */
  public DatabaseRecord getRecord(DatabaseRecord record)
  { 
    debugOut("in getRecord()");
    CsMediaGroup mediaGroup = null;

    int recordIndex = record.getIndex();
    // A record that is not a CsMediaGroup throws ClassCastException here, outside the try block,
    // so it reaches the caller.
    String vcid = ( (CsMediaGroup)record).getVCID();
    try
    {
      DatabaseConnector dbConnector = getDatabaseConnector();
      SqlQueryGenerator queryGenerator = getQueryGenerator();
      
      queryGenerator.addTable("IRGROUPS", null, "*");
      // This query does not filter on UniqueCollectionID, so when several collections share this
      // GroupID and VCID, only the first row returned is used.
      queryGenerator.appendToWhere("GroupID = " + recordIndex);
      queryGenerator.appendToWhere("VCID = " + prepForInsertQuery(vcid));

      dbConnector.setQuery(queryGenerator.getQuery());

      debugOut("Group query: \n" + dbConnector.getQuery(), 3);
      dbConnector.runQuery();
      
      if (dbConnector.more() )
      {
        // create a new CsMediaGroup with all its details
        mediaGroup = new CsMediaGroup(
                      (CollectionServer)serverConnector.getAdministeredServer(), 
                      new Integer(dbConnector.getIntegerFieldByName("UniqueCollectionID")),
                      dbConnector.getIntegerFieldByName("GroupID"),
                      dbConnector.getFieldByName("Name"),
                      dbConnector.getIntegerFieldByName("Base"),
                      dbConnector.getIntegerFieldByName("GroupType"),
                      dbConnector.getFieldByName("VCID"),
                      dbConnector.getFieldByName("CreatedTimestamp"),
                      dbConnector.getFieldByName("LastModifiedTimestamp"));
        dbConnector.next();
      }
      dbConnector.close();

      // A fresh generator is needed so the IRGROUPS table and conditions from the first query are
      // not carried over.
      queryGenerator = getQueryGenerator();
      queryGenerator.addTable("IRGROUPIMAGEMAP", null, new String[] {"GroupID", "ImageID", "MVISERIES", "MPDSERIES"});
      queryGenerator.appendToWhere("IRGROUPIMAGEMAP.GroupID = " + recordIndex);
      // We only want to get regular images (ie, the constituents of the groups in which they are contained), hence, the MVISeries and MPDSeries flags both need to be 0
      queryGenerator.appendToWhere("IRGROUPIMAGEMAP.MPDSERIES = 0");
      queryGenerator.appendToWhere("IRGROUPIMAGEMAP.MVISERIES = 0");

      queryGenerator.addOrderBy("IRGROUPIMAGEMAP", "ImageID");

      dbConnector.setQuery(queryGenerator.getQuery());

      debugOut("Constituent image query is:\n" + dbConnector.getQuery());
      dbConnector.runQuery();

      // With no matching group, the mapping rows are read but ignored and null is returned.
      if(dbConnector.more() && mediaGroup != null)
      {
        while (dbConnector.more())
        {
          // add all the mappings this media group has
          mediaGroup.addConstituentMediaIndex(dbConnector.getLongField("ImageID"), dbConnector.getLongField("MVISERIES"),dbConnector.getLongField("MPDSERIES"));
          dbConnector.next();
        }
      }
      dbConnector.close();
    }
    catch (Exception e)
    {
      // On an exception, the group may be returned without some or all of its constituents, or as
      // null.
      debugOut("Exception in getRecords(): " + e);
    }

    return mediaGroup;
  }

  /**
   *Constructs the String query necessary to return the next valid index for the
   *IRGROUPS table
   *@return the query which will return a ResultSet containing the next valid
   *group ID
   */
  public String getNextValidIDQuery()
  {
    // This returns every existing GroupID in order; choosing the next free index from this list is
    // left to the caller.
    return "SELECT GroupID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
            " FROM " + "IRGROUPS" + " ORDER BY GroupID";
  }

  /**
   *Updates MAXGROUPID in the IRMAXIDS table to the given value when that value is
   *greater than the stored, non-zero maximum.
   *@param maxID the new maximum ID value
   */
  public void updateMaxIDValue(long maxID)
  {
    DatabaseConnector dbConnector = null;
    try
    {
      dbConnector = getDatabaseConnector();
      SqlQueryGenerator queryGenerator = getQueryGenerator();
      queryGenerator.addTable("IRMAXIDS", null, new String[] {"MAXGROUPID"});

      dbConnector.setQuery(queryGenerator.getQuery());
      dbConnector.runQuery();

      // A missing IRMAXIDS row, or a stored value of 0, leaves writeoffID at 0, and the update
      // below is skipped.
      int writeoffID = 0;

      if(dbConnector.more())
      {
        // Comparing a long maxID with an int field works, but stored values beyond the int range
        // cannot be read here.
        writeoffID = dbConnector.getIntegerField("MAXGROUPID", 0);
      }

      dbConnector.close();
      // A zero maximum is never overwritten; e.g. stored 500 and maxID 600 gives 600, stored 500
      // and maxID 400 leaves it unchanged.
      if (maxID > writeoffID && writeoffID != 0)
      {
        dbConnector = getDatabaseConnector();
        // There is no WHERE clause, so every IRMAXIDS row gets this MAXGROUPID.
        dbConnector.setQuery("UPDATE IRMAXIDS SET MAXGROUPID = " + maxID);
        dbConnector.runUpdateQuery();
        dbConnector.close();
      }
    }
    catch(Exception exc)
    {
      debugOut("Exception in updateMaxIDValue():\n" + InsightUtilities.getStackTrace(exc));
    }
    finally
    {
      if (dbConnector != null)
      {
        // The finally block closes the connector again after the normal close() calls, so close()
        // must tolerate being called twice.
        dbConnector.close();
      }
    }
  }

}
