package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.List;
import java.util.Vector;

/**
 * Trinity connector used to manage inscriber data.
 */
public class MedeConnector extends TrinityConnector {

    /**
     * Runs the given query string and builds an EntityChangeListBuilder using the resulting records.
     * @param query - String, the query to run.
     * @return EntityChangeListBuilder, the list builder.
     */
    protected EntityChangeListBuilder buildEntityChangeLists(String query)
    {
    	return buildEntityChangeLists(query, null);

    }

   /**
    * Runs the given query string and builds an EntityChangeListBuilder using the resulting records.
    * @param query - String, the query to run.
    * @param entityChangeListBuilder - EntityChangeListBuilder, builder to upate, if null will create new one.
    * @return EntityChangeListBuilder, the list builder.
    */
   protected EntityChangeListBuilder buildEntityChangeLists(String query, EntityChangeListBuilder entityChangeListBuilder)
   {
	   debugOut("in buildEntityChangeLists().");
	   // A null builder is replaced, so callers always get a non-null builder back.
	   if (entityChangeListBuilder == null)
	   {
	        entityChangeListBuilder = new EntityChangeListBuilder();
	   }

	   try {
		   if (query != null) {
			   DatabaseConnector dbc = getDatabaseConnector();
			   dbc.setQuery(query);
			   debugOut("Build entity change lists query:\n" + dbc.getQuery());
			   dbc.runQuery();
			   // Every row is passed to the builder, even when getEntityChange returns null for an
			   // unknown category.
			   while (dbc.more())
			   {
			       entityChangeListBuilder.addEntityChange(getEntityChange(dbc));
			       dbc.next();
			   }
			   // close is skipped when an exception is thrown, because there is no finally here.
			   dbc.close();
		   }
	   }
	   catch (Exception e) {
	        // Errors are only logged, so the caller gets back whatever the builder held before the
	        // failure.
	        debugOut("Exception in buildEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));
	   }

       return entityChangeListBuilder;

   }


   /**
    * Runs the given query string and builds an EntityChangeListBuilder using the resulting records. This allows to do some
    * processing in batch
    * @param query - String, the query to run.
    * @param entityChangeListBuilder - EntityChangeListBuilder, builder to upate, if null will create new one.
    * @param hasMore - MutableBoolean, on return will be set to true if there are more records to process
    * @param changeBatchSize - int, the number of entity change lists per batch, 0 or less processes all records
    * @return EntityChangeListBuilder, the list builder.
    */
   protected EntityChangeListBuilder buildEntityChangeLists(String query, EntityChangeListBuilder entityChangeListBuilder, MutableBoolean hasMore, int changeBatchSize)
   {
	   // currentECL tracks the list that the previous row was added to. A change of list marks the
	   // start of another entity.
	   EntityChangeList currentECL = null;
	   EntityChangeList ecl = null;

	   debugOut("in buildEntityChangeLists() with BatchSize=" + changeBatchSize);
	   if (entityChangeListBuilder == null)
	   {
	        entityChangeListBuilder = new EntityChangeListBuilder();
	   }

	   DatabaseConnector dbc = null;
	   int batchCount = 0;
	   boolean moreEntities = false;
	   try {
		   if (query != null) {
			   dbc = getDatabaseConnector();
			   dbc.setQuery(query);
			   debugOut("Build entity change lists query:\n" + dbc.getQuery());
			   dbc.runQuery();
			   // A batch size of 0 or less reads every row, and hasMore stays false.
			   if (changeBatchSize <= 0){
			   // for now ignore changeBatchSize <=0 and process all records
				   while (dbc.more())
				   {
				       EntityChange ec = getEntityChange(dbc);
				       ecl = entityChangeListBuilder.addEntityChange(ec, true);
				       dbc.next();
				   }
			   } else {
				   batchCount=0;
				   currentECL = null;
				   String currentKey = null;
				   while (dbc.more())
				   {
				       // A new list is counted when the row's entity key differs from the last
				       // row's key. Batches are therefore measured in entity change
				       // lists, not in rows. This relies on the query returning rows of one entity
				       // next to each other.
				       String rowKey = dbc.getIntegerField("EntityTypeID") + ":" + dbc.getLongField("EntityID");
				       if (!rowKey.equals(currentKey)) {
				    	   batchCount++;
				    	   // With changeBatchSize 3, the first three distinct lists are kept, and
				    	   // the loop stops when a fourth distinct list appears, before any of its
				    	   // rows is added. For example, rows for entities A, A, B, C, D stop at D.
				    	   if (batchCount <= changeBatchSize) {
				    		    // go to next entitylist
				    		    currentKey = rowKey;
				    	   } else {
				    		   // here we have finished this batch, check if more
				    		    debugOut("Processed a batch of EntityChangeList");
				    		    // The row that opens the next list is left unread, so more rows
				    		    // remain for a later batch.
				    		    moreEntities = true;
				    		    break;
				    	   }
				       }
				       EntityChange ec = getEntityChange(dbc);
				       ecl = entityChangeListBuilder.addEntityChange(ec, true);
				       currentECL = ecl;
				       dbc.next();
				   }
			   }
			   // hasMore is only set when a query ran. With a null query the caller's
			   // MutableBoolean keeps its old value.
			   hasMore.setValue(moreEntities);
			   dbc.close();
		   }
	   }
	   catch (Exception e) {
	        debugOut("Exception in buildEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));
	        // On any failure hasMore is cleared, so a caller looping on it stops instead of
	        // retrying. The connector is not closed on this path.
	        hasMore.setValue(false);
	   }
       

       return entityChangeListBuilder;

   }

   /**
    * Get all entity keys (as Entity objects) that are dependent on the given entity.
    * @param entityKey - EntityKey, the entity for which to retrieve it's dependencies.
    * @return List, a List of Entity objects.
    */
   protected List getDependentEntities(EntityKey entityKey)
   {
       List dependentEntitiesList = new Vector();
       DatabaseConnector dbc = null;
       try {
           // this SQL query returns all entities in the DTEntityToEntityMap table that this entity points to and have IsDependent = true
           // in the ISEntityTypes table. This is used to select the dependent entities (children).
           StringBuffer dependentEntitiesQuery = new StringBuffer("SELECT M.* FROM DTEntityToEntityMap M, ISEntityTypes T WHERE (M.EntityTypeID = " +
               entityKey.getEntityTypeID() + " AND M.EntityID = " + entityKey.getEntityID() + " AND M.RelEntityTypeID = T.EntityTypeID" +
               " AND T.IsDependent = 1)");
           dbc = getDatabaseConnector();
           dbc.setQuery(dependentEntitiesQuery.toString());
           debugOut("Get dependent entities query:\n" + dbc.getQuery());
           // runQuerySafe is used here, unlike the change-list readers, which use runQuery.
           dbc.runQuerySafe();
           while (dbc.more())
           {
               int relEntityTypeID = dbc.getIntegerField("RelEntityTypeID");
               long relEntityID = dbc.getLongField("RelEntityID");
               // Each dependent is reported by its related type and id taken from the map row, not
               // by the entity that was passed in.
               dependentEntitiesList.add(new Entity(relEntityTypeID, relEntityID));
               dbc.next();
           }
       // Let Errors or other Throwables get propogated out of this method
       } catch (Exception e) {
           debugOut("Exception in getDependentEntities():\n" + InsightUtilities.getStackTrace(e));
           // On failure, the rows collected so far are returned. The list may be partial but is
           // never null.
           return dependentEntitiesList;
       } finally {
           if (dbc != null) {
                dbc.close();
           }
       }
       return dependentEntitiesList;

   }

   /**
    * Get all entity types (as String objects) that are dependent on the given entity type (from ISEntityRelationships).
    * @param entityTypeID - int, the entity type for which to retrieve dependent types.
    * @return List, a List of String objects.
    */
   protected List getDependentEntityTypeIDs(int entityTypeID)
   {
       List dependentEntityTypesList = new Vector();
       DatabaseConnector dbc = null;
       try {
           // To find valid dependent types, run a search on the ISEntityTypes table
           // to see if the IsDependent field is set to 1, and then see if the type
           // is related to the given type in ISEntityRelationships. Return the appropriate types.
           StringBuffer dependentEntityTypesQuery = new StringBuffer("SELECT R.RelEntityTypeID " +
               "FROM ISEntityTypes T, ISEntityRelationships R " +
               // the following line pulls out dependencies among other things
               "WHERE ((T.EntityTypeID = R.RelEntityTypeID) AND " +
               // AND the type is dependant
               " R.EntityTypeID = " + entityTypeID + " AND T.IsDependent = 1)");
           dbc = getDatabaseConnector();
           dbc.setQuery(dependentEntityTypesQuery.toString());
           debugOut("Get dependent entity types query:\n" + dbc.getQuery());
           dbc.runQuerySafe();
           while (dbc.more())
           {
               int relEntityTypeID = dbc.getIntegerField("RelEntityTypeID");
               // Type ids are stored as Strings, so callers must compare with String values and
               // not Integer values.
               dependentEntityTypesList.add(relEntityTypeID+""); // must convert type to String!
               dbc.next();
           }
       // Let Errors or other Throwables get propogated out of this method
       } catch (Exception e) {
           debugOut("Exception in getDependentEntityTypeIDs():\n" + InsightUtilities.getStackTrace(e));
           return dependentEntityTypesList;
       } finally {
           if (dbc != null) {
                dbc.close();
           }
       }
       return dependentEntityTypesList;

   }

   /**
    * Constructs a SQL query to retrieve all IREntityChanges records for a list of entities.
    * @param entityKeys - List, the list of EntityKeys.
    * @return String, the SQL query.
    */
   protected String constructDependentChangesQuery(Integer existingUniqueCollectionID, List entityKeys, int userID, int changeStatus,
                                                   List changeCategories, int lastEditorUserID, int approvalLevel, int approvalMode)
   {

       // extract entity information from Keys and construct the list to insert
       if ((entityKeys != null) && (entityKeys.size() != 0)) {
           try {
               StringBuffer entityListBuffer = new StringBuffer("(");
               for (int i = 0; i < entityKeys.size(); i++) {
                   EntityKey entity = (EntityKey)entityKeys.get(i);
                   if (i > 0) {
                       entityListBuffer.append(" OR ");
                   }
                   // The keys are joined with OR inside one parenthesised group, so the later AND
                   // filters apply to all of them. For two keys this gives "((EntityTypeID=1 AND
                   // EntityID=5) OR (EntityTypeID=2 AND EntityID=9)) AND ...".
                   entityListBuffer.append("(EntityTypeID=" + entity.getEntityTypeID() + " AND EntityID=" + entity.getEntityID() + ")");
               } // end of for (int i = 0; i < entityKeys.size(); i++)
               entityListBuffer.append(") AND ChangeStatus = " + changeStatus + " AND UserID = " + userID);

               // A lastEditorUserID of 0 or less means no editor filter.
               if (lastEditorUserID > 0) {
                   entityListBuffer.append(" AND LastEditorUserID = " + lastEditorUserID);
               }

               // Mode 1: only changes below the given approval level.
               if (approvalMode == 1) {
                   entityListBuffer.append(" AND ApprovalLevel < " + approvalLevel);
               } // end of if (approvalMode == 1)
               // Mode 2: only changes at exactly the given approval level.
               else if (approvalMode == 2) {
                   entityListBuffer.append(" AND ApprovalLevel = " + approvalLevel);
               } // end of else if (approvalMode == 2)

               // if the changes are to be of a certain category, (ie.
               // only delete pending linguistic changes) then add that
               // to the query.
               if ((changeCategories != null) && (changeCategories.size() > 0)) {
                   entityListBuffer.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
               }

               SqlQueryGenerator qg = getQueryGenerator();
               qg.addTable("IREntityChanges", null, "*");
               qg.appendToWhere(entityListBuffer.toString());
               // A null collection id is concatenated as the text "null", and this yields no
               // matching rows in SQL.
               qg.appendToWhere("UniqueCollectionID = " + existingUniqueCollectionID);

               // Ordering by ChangeTimeStamp returns the changes in the order they were made.
               qg.addOrderBy("IREntityChanges", "ChangeTimeStamp");
              
               String query = qg.getQuery();
               return query;
           } // end of try
           // Let Errors or other Throwables get propogated out of this method
           catch (Exception e) {
               debugOut("Exception in constructDependentChangesQuery():\n" + InsightUtilities.getStackTrace(e));

               return null;
           } // end of catch (Exception e)
       } // end of if ((entityKeys != null) && (entityKeys.size() != 0))
       else {
           return null;
       } // end of else of if ((entityKeys != null) && (entityKeys.size() != 0))

   }

   /**
    * Add entity change lists for unchanged (by user) entities to the given builder.
    * @param unchangedEntitiesQuery - String, the query string to run.
    * @param entityChangeListBuilder - EntityChangeListBuilder, the builder to add to.
    */
   protected void addUnchangedEntityChangeLists(String unchangedEntitiesQuery, EntityChangeListBuilder entityChangeListBuilder)
   {

	   debugOut("in addUnchangedEntityChangeLists().");

	   // The replacement builder is local and never returned. With a null argument the rows are
	   // read but the results are discarded.
	   if (entityChangeListBuilder == null)
	   {
		   entityChangeListBuilder = new EntityChangeListBuilder();
	   }

	   DatabaseConnector dbc = null;
       try {
           if (unchangedEntitiesQuery != null) {
               dbc = getDatabaseConnector();
               dbc.setQuery(unchangedEntitiesQuery);
               debugOut("Unchanged entities query:\n" + dbc.getQuery());
               dbc.runQuerySafe();
               while (dbc.more())
               {
                   int entityTypeID = dbc.getIntegerField("EntityTypeID");
                   long entityID = dbc.getLongField("EntityID");
                   // Passing true creates an empty list for this key if none exists, so unchanged
                   // entities still appear in the builder.
                   entityChangeListBuilder.getEntityChangeList(new EntityKeyWrapper(entityTypeID, entityID), true);

                   dbc.next();
               }
           }
       // Let Errors or other Throwables get propogated out of this method
       } catch (Exception e) {
           debugOut("Exception in addUnchangedEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));

           return;
       } finally {
           if (dbc != null) {
                dbc.close();
           }
       }
   }

   /**
    * This method returns the number of Entity Changes for the given entity key.
    * If changeStatus is greater than -1, the count will exclude changes with
    * ChangeStatus != changeStatus argument passed in.
    *
    * @param entityTypeID - Indicates the EntityTypeID value of the query key
    * @param entityID - Indicates the EntityID value of the query key
    * @param changeStatus - Indicates the expected change status
    * @param dbc - DatabaseConnector to use for Database access, can be null
    * @return int - Returns the number of Entity Changes found for the given query key
    */
    public int getEntityChangesCount(int entityTypeID, long entityID, int changeStatus, DatabaseConnector dbc)
    {
        // odbc is closed at the end even when the caller supplied it, so a passed connector cannot
        // be reused afterwards.
        DatabaseConnector odbc = dbc;

        int changesCount = 0;

        // If a DatabaseConnector wasn't passed in, create one
        if (odbc == null)
        {
            odbc = getDatabaseConnector();
        }
       try {
           StringBuffer entityChangesQuery = new StringBuffer("SELECT COUNT(*) AS ChangesCount" +
          			" FROM IREntityChanges WHERE EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID +
			(changeStatus > -1 ? " AND ChangeStatus = " + changeStatus : ""));

           odbc.setQuery(entityChangesQuery.toString());
           debugOut("Get entity changes count query:\n" + odbc.getQuery());
           odbc.runQuery();
           if (odbc.more())
           {
        	   // A COUNT query returns one row. The check on more() only guards against a failed
        	   // query, and then 0 is returned.
        	   changesCount = odbc.getIntegerField("ChangesCount"); 
          }
       } catch (Exception e) {
           debugOut("Exception in getEntityChangesCount():\n" + InsightUtilities.getStackTrace(e));
       }

       // close runs after the catch and not in a finally, so an Error thrown above would leave the
       // connector open.
       odbc.close();

       return changesCount;
    }

    /**
     * Retrieve a list of (record-based) EntityChanges for a given entity.
     * @param entityTypeID - int
     * @param entityID - long
     * @return List
     */
    public List getEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID, int changeStatus)
    {
        SqlQueryGenerator qg = getQueryGenerator();
        qg.addTable("IREntityChanges", "*");
        // A changeStatus of -1 or below skips the status filter. The collection filter is always
        // added.
        qg.appendToWhere("EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID
        	+ (changeStatus > -1 ? " AND ChangeStatus = " + changeStatus : "")
        	+ " AND UniqueCollectionID = " + uniqueCollectionID);

        qg.addOrderBy("IREntityChanges", "ChangeTimeStamp");
        String query = qg.getQuery();

        List entityChanges = getEntityChanges(query);

        return entityChanges;
    }

    /**
     * Run a query to get all desired entity changes.
     * @param query - String, the query to run.
     * @return List
     */
    public List getEntityChanges(String query)
    {
        // The result is never null. An empty list is returned for a null query or on failure.
        List entityChanges = new Vector(0);

        if (query != null) {
            DatabaseConnector dbc = getDatabaseConnector();
            try {
                dbc.setQuery(query);
                debugOut("Get entity changes query:\n" + dbc.getQuery());
                dbc.runQuery();
                while (dbc.more())
                {
                    EntityChange ec = getEntityChange(dbc);
                    // Rows with a category that getEntityChange does not recognise come back as
                    // null and are dropped here.
                    if (ec != null) {
                        entityChanges.add(ec);
                    }
                    dbc.next();
                }
            } catch (Exception e) {
                debugOut("Exception in getEntityChanges():\n" + InsightUtilities.getStackTrace(e));
            }

            dbc.close();
        }

        return entityChanges;
    }

    /**
     * Read an entity change from the current record in the given connection.
     * @param dbc - DatabaseConnector, the connection.
     * @return EntityChange
     */
    public EntityChange getEntityChange(DatabaseConnector dbc)
    {
       EntityChange ec = null;

       try {
           // Reading is done only while the cursor is on a row. Otherwise null is returned.
           if ((dbc != null) && dbc.more()) {
               int changeCategory = dbc.getIntegerField("ChangeCategory");

               // Categories 1 to 5 each map to their own EntityChange subclass. Any other category
               // yields null.
               if (changeCategory == 1) {
                   ec = new EntityFieldChange(dbc.getLongField("ChangeID"), dbc.getIntegerField("ChangeType"),
                                          dbc.getIntegerField("ChangeStatus"), dbc.getIntegerField("ApprovalLevel"),
                                          dbc.getBooleanField("CommittedToInvertedData"), dbc.getBooleanField("CommittedToSourceData"),
                                          dbc.getIntegerField("EntityTypeID"), dbc.getIntegerField("EntityID"),
                                          dbc.getIntegerField("UserID"), new SimpleDate(dbc.getField("ChangeTimeStamp")),
                                          dbc.getIntegerField("FieldID"), dbc.getField("ValueChange"));
                   // meta data is optional, failures reading it are ignored
                   try
                   {
                       // MetaData is read in its own try block, so a bad or missing column still
                       // leaves the field change usable.
                       String metaData = dbc.getStringField("MetaData");
                       if (InsightUtilities.isNonEmpty(metaData))
                       {
                            ((EntityFieldChange)ec).setMetaData(InsightUtilities.loadPropertiesFromString(metaData));
                       }
                   }
                   catch (Exception e)
                   {
                   }
               } // end of if (changeCategory == 1)
               else if (changeCategory == 2) {
                   ec = new EntityMapChange(dbc.getLongField("ChangeID"), dbc.getIntegerField("ChangeType"),
                                          dbc.getIntegerField("ChangeStatus"), dbc.getIntegerField("ApprovalLevel"),
                                          dbc.getBooleanField("CommittedToInvertedData"), dbc.getBooleanField("CommittedToSourceData"),
                                          dbc.getIntegerField("EntityTypeID"), dbc.getIntegerField("EntityID"),
                                          dbc.getIntegerField("UserID"), new SimpleDate(dbc.getField("ChangeTimeStamp")),
                                          dbc.getIntegerField("RelEntityTypeID"), dbc.getIntegerField("RelEntityID"));
               } // end of else if (changeCategory == 2)
               else if (changeCategory == 3) {
                   ec = new EntityMediaMapChange(dbc.getLongField("ChangeID"), dbc.getIntegerField("ChangeType"),
                                          dbc.getIntegerField("ChangeStatus"), dbc.getIntegerField("ApprovalLevel"),
                                          dbc.getBooleanField("CommittedToInvertedData"), dbc.getBooleanField("CommittedToSourceData"),
                                          dbc.getIntegerField("EntityTypeID"), dbc.getIntegerField("EntityID"),
                                          dbc.getIntegerField("UserID"), new SimpleDate(dbc.getField("ChangeTimeStamp")),
                                          dbc.getLongField("MediaID"));
               } // end of else if (changeCategory == 3)
               else if (changeCategory == 4) {
                   // Category 4 builds a plain EntityChange and passes the category itself to the
                   // constructor.
                   ec = new EntityChange(dbc.getLongField("ChangeID"), 4, dbc.getIntegerField("ChangeType"),
                                          dbc.getIntegerField("ChangeStatus"), dbc.getIntegerField("ApprovalLevel"),
                                          dbc.getBooleanField("CommittedToInvertedData"), dbc.getBooleanField("CommittedToSourceData"),
                                          dbc.getIntegerField("EntityTypeID"), dbc.getIntegerField("EntityID"),
                                          dbc.getIntegerField("UserID"), new SimpleDate(dbc.getField("ChangeTimeStamp")));
               } // end of else if (changeCategory == 4)
               else if (changeCategory == 5) {
                  ec = new EntityAddChange(dbc.getLongField("ChangeID"), dbc.getIntegerField("ChangeType"),
                                         dbc.getIntegerField("ChangeStatus"), dbc.getIntegerField("ApprovalLevel"),
                                         dbc.getBooleanField("CommittedToInvertedData"), dbc.getBooleanField("CommittedToSourceData"),
                                         dbc.getIntegerField("EntityTypeID"), dbc.getIntegerField("EntityID"),
                                         dbc.getIntegerField("UserID"), new SimpleDate(dbc.getField("ChangeTimeStamp")));
               } // end of else if (changeCategory == 5)
           } // end of if ((dbc != null) && dbc.more())
       } // end of try
       catch (Exception e) {
           debugOut("Exception in getEntityChange():\n" + InsightUtilities.getStackTrace(e));
       } // end of catch (Exception e)

       return ec;
    }

    /**
     * Remove all pending entity changes for a given entity.
     * @param entityTypeID - int
     * @param entityID - long
     * @param dbc - DatabaseConnector
     * @return void
     */
    protected void removePendingEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID,
                                              DatabaseConnector dbc, SqlBatchController sbc)
    {
        // Status 1 is treated as pending here. It is the same value that approveEntityChanges
        // matches as pending.
        removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 1, dbc, sbc);
    }

    /**
     * Remove all rejected entity changes for a given entity.
     * @param entityTypeID - int
     * @param entityID - long
     * @param dbc - DatabaseConnector
     * @return void
     */
    protected void removeRejectedEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID, DatabaseConnector dbc)
    {
        // Status 2 is treated as rejected, matching the value that approveEntityChanges writes on
        // rejection.
        removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 2, dbc, null);
    }

   /**
    * Remove all entity changes with the given change status for a given entity.
    * @param entityTypeID - int
    * @param entityID - long
    * @param dbc - DatabaseConnector
    * @return void
    */
    protected void removeEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID, int changeStatus, DatabaseConnector dbc,
                                       SqlBatchController sbc)
    {
        // When a batch controller is given, the DELETE is built, logged and added to the controller.
        if (sbc != null)
        {
            // with a batch controller the command is posted to the batch, not run here
            String removeECsCmd = "DELETE FROM IREntityChanges WHERE EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID +
                      " AND ChangeStatus = " + changeStatus + " AND UniqueCollectionID = " + uniqueCollectionID;
            debugOut("[Batched] Remove entity changes cmd:\n" + removeECsCmd);
            sbc.postSqlCommand(removeECsCmd);
        }
        else
        {
            DatabaseConnector  odbc = dbc;

            if (odbc == null)
            {
                odbc = getDatabaseConnector();
            }

            try {
               odbc.setQuery("DELETE FROM IREntityChanges WHERE EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID +
                          " AND ChangeStatus = " + changeStatus + " AND UniqueCollectionID = " + uniqueCollectionID);
               debugOut("Remove entity changes cmd:\n" + odbc.getQuery());
               odbc.runUpdateQuery();
            } catch (Exception e) {
               debugOut("Exception in removeEntityChanges():\n" + InsightUtilities.getStackTrace(e));
            }

            // A connector passed in by the caller is closed here as well.
            odbc.close();
       }
    }

    /**
     * Approve or reject the desired entity changes.
     * @param uniqueCollectionID - Integer
     * @param setApprovalLevel - boolean, true means the changes will have their approval levels set to the
     * level of the given approver, if false, the changes will be set to rejected.
     * @param approverID - int, the user approving/rejecting.
     * @param clientType - int, the client type used to look up the approver's approval level.
     * @param entityTypeID - int, the type of the entity to approve data changes for.
     * @param entityID - long, the id of the entity to approve data changes for.
     * @param userID - int, the user ID of the original change request.
     * @param changeCategories - List, a list of the types of changes to approve/reject.
     * @param changeIDs - List, a list of the changes to approve/reject.
     * @param lastEditorUserID - int, the user recorded as last editor of the changes.
     * @return boolean
     */
    public boolean approveEntityChanges(Integer uniqueCollectionID, boolean setApprovalLevel, int approverID, int clientType,
                                        int entityTypeID, long entityID, int userID, List changeCategories,
                                        List changeIDs, int lastEditorUserID)
    {
        boolean success = false;
        // An approval level of 0 or less stops the method before any SQL is built, and false is
        // returned.
        int approvalLevel = getApprovalLevel(approverID, clientType); // the approval level of the approver

        if (approvalLevel > 0)
        {
            DatabaseConnector dbc = getDatabaseConnector();
            try {
               boolean ranCmd = false;

               StringBuffer approveChangesCmd = new StringBuffer();

               approveChangesCmd.append("UPDATE IREntityChanges");

                if (setApprovalLevel)
                {
                    approveChangesCmd.append(" SET ApprovalLevel = " + approvalLevel);
                } // end of if (setApprovalLevel)
                else
                {
                    // Rejecting sets status 2 and leaves ApprovalLevel unchanged.
                    approveChangesCmd.append(" SET ChangeStatus = 2");
                } // end of else of if (setApprovalLevel)

                approveChangesCmd.append(", LastEditorUserID = " + lastEditorUserID);
                approveChangesCmd.append(", LastEditorTimeStamp = '" + escapeQuotes(new SimpleDate().get()) + "'");

               // only pending changes below the approver's level are affected
           	   approveChangesCmd.append(" WHERE ChangeStatus = 1" +
                                     " AND ApprovalLevel < " + approvalLevel);

                // If we have entity changes to approve, approve them based on the change IDs.
                if ((changeIDs != null) && (changeIDs.size() > 0))
                {
                    approveChangesCmd.append(" AND ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
                    ranCmd = true;
                } // end of if ((changeIDs != null) && (changeIDs.size() > 0))
                else if ((entityTypeID > -1) && (entityID > -1) && (userID > -1)){
                    approveChangesCmd.append(" AND EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID +
                                             " AND UserID = " + userID);

                     // if the changes are to be of a certain category, (ie.
                     // only delete pending linguistic changes) then add that
                     // to the query.
                     if ((changeCategories != null) && (changeCategories.size() > 0)) {
                         approveChangesCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
                     }
                     approveChangesCmd.append(" AND UniqueCollectionID = " +uniqueCollectionID);

                    ranCmd = true;
                } // end of else if ((entityTypeID > -1) && (entityID > -1) && (userID > -1))
                else if ((entityTypeID > -1) && (userID > -1))
                {
                    approveChangesCmd.append(" AND EntityTypeID = " + entityTypeID + " AND UserID = " + userID);

                     // if the changes are to be of a certain category, (ie.
                     // only delete pending linguistic changes) then add that
                     // to the query.
                     if ((changeCategories != null) && (changeCategories.size() > 0)) {
                         approveChangesCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
                     }
                     approveChangesCmd.append(" AND UniqueCollectionID = " +uniqueCollectionID);

                    ranCmd = true;
                } // end of else if ((entityTypeID > -1) && (userID > -1))
                else if (userID > -1)
                {
                    approveChangesCmd.append(" AND UserID = " + userID);

                     // if the changes are to be of a certain category, (ie.
                     // only delete pending linguistic changes) then add that
                     // to the query.
                     if ((changeCategories != null) && (changeCategories.size() > 0)) {
                         approveChangesCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
                     }
                     approveChangesCmd.append(" AND UniqueCollectionID = " +uniqueCollectionID);

                    ranCmd = true;
                } // end of else if (userID > -1)

                // If no ids and no user were given, nothing is run, which avoids updating every
                // pending change below the approver's level.
                if (ranCmd)
                {
                    dbc.setQuery(approveChangesCmd.toString());
                    debugOut("Approve/reject entity changes cmd:\n" + dbc.getQuery());
                    dbc.runUpdateQuerySafe();
                    success = true;
                } // end of if (ranCmd)
                else
                {
                    debugOut("Approve/reject entity cmd INCOMPLETE:\n" + approveChangesCmd.toString());
                   success = false;
                } // end of else of if (ranCmd)
           } // end of try
           catch (Exception e) {
               debugOut("Exception in approveEntityChanges():\n" + InsightUtilities.getStackTrace(e));
               success = false;
           } // end of catch (Exception e)
           catch (Error e) {
               debugOut("Error in approveEntityChanges():\n" + InsightUtilities.getStackTrace(e));
               success = false;
           } // end of catch (Error e)

           // The connector is closed after either outcome, because both catches fall through to
           // this line.
           dbc.close();
        } // end of if (approvalLevel > 0)

        return success;
    }

}
