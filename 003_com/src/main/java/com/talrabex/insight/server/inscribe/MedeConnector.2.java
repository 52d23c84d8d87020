package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
*  DBMS connector for Medē packages. This class extends TrinityConnector
*  with Medē-specific functionality.
*/
public class MedeConnector extends TrinityConnector
{


//## Entity changing functions ......................................


	/** This function groups the given entity changes into entity change lists
	 *  and saves each list with the supplied approval level and user ID.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param entityChanges The entity changes to be saved.
	 *  @param changeLevel The approval level to apply to the entity changes
	 *					   when they are saved.
	 *  @param userID The ID of the user making the changes.
	 *  @param verifyEntityLock Whether to verify the entity lock.
	 *  @return Whether the given entity changes were successfully saved.
	*/
	public boolean saveEntityChanges(Integer uniqueCollectionID, List entityChanges, int changeLevel, int userID, boolean verifyEntityLock) {
		boolean succeeded = false;

		// A null or empty change list, or a negative level or user ID, returns false without
		// saving anything.
		if (entityChanges != null && entityChanges.size() > 0 && changeLevel > -1 && userID > -1) {
			EntityChangeListBuilder entityChangeListBuilder = new EntityChangeListBuilder();
			for (int i = 0; i < entityChanges.size(); i++)
				entityChangeListBuilder.addEntityChange((EntityChange)entityChanges.get(i));

			List entityChangeLists = entityChangeListBuilder.getEntityChangeLists();
			for (int i = 0; entityChangeLists != null && i < entityChangeLists.size(); i++) {
				EntityChangeList changes = (EntityChangeList)entityChangeLists.get(i);
				changes.setApprovalLevel(changeLevel);
				changes.setUserID(userID);

				// Lists are saved in builder order, each with its own connector. The first failure
				// returns false while earlier lists stay saved. No key map is passed, so newly
				// assigned entity IDs are not reported back.
				if (!saveEntityChanges(uniqueCollectionID, changes, verifyEntityLock, null, null, null))
					return false;
			}
			// end for all the entity change lists to save

			succeeded = true;
		}

		return succeeded;
	}


	/** This function saves the entity changes contained in the entity change
	 *  list with the approval level of the given profile and user collection,
	 *  verifying the entity lock. If the changes are for a new temporary
	 *  entity, an entity ID is assigned to the entity and the new key is
	 *  returned in the entity key map.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param entityChangeList The entity change list containing the entity
	 *						    changes to be saved.
	 *  @param userProfileID The user's current profile ID number.
	 *  @param userCollectionID The user's collection.
	 *  @param entityKeyChanges A map, where the key is the old entity key
	 *							string and the value is the EntityKeyWrapper
	 *							which describes the new entity ID number.
	 *  @return Whether the given entity changes were successfully saved.
	*/
	public boolean saveEntityChanges(Integer uniqueCollectionID, EntityChangeList entityChangeList, int userProfileID, int userCollectionID, Map entityKeyChanges) {
		// This overload always verifies the entity lock.
		return saveEntityChanges(uniqueCollectionID, entityChangeList, userProfileID, userCollectionID, true, entityKeyChanges);
	}


	/** This function saves the entity changes contained in the entity change
	 *  list with the approval level of the given profile and user collection.
	 *  If the changes are for a new temporary entity, an entity ID is assigned
	 *  to the entity and the new key is returned in the entity key map.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param entityChangeList The entity change list containing the entity
	 *						    changes to be saved.
	 *  @param userProfileID The user's current profile ID number.
	 *  @param userCollectionID The user's collection.
	 *  @param verifyEntityLock Whether to verify the entity lock.
	 *  @param entityKeyChanges A map, where the key is the old entity key
	 *							string and the value is the EntityKeyWrapper
	 *							which describes the new entity ID number.
	 *  @return Whether the given entity changes were successfully saved.
	*/
	public boolean saveEntityChanges(Integer uniqueCollectionID, EntityChangeList entityChangeList, int userProfileID, int userCollectionID, boolean verifyEntityLock, Map entityKeyChanges) {
		boolean succeeded = false;

		if (entityChangeList != null) {
			// A profile and collection without an approval level give a negative level, which the
			// next overload turns into false.
			int changeLevel = getApprovalLevel(userProfileID, userCollectionID);
			succeeded = saveEntityChanges(uniqueCollectionID, entityChangeList, changeLevel, verifyEntityLock, entityKeyChanges, null);
		}

		return succeeded;
	}


	/** This function saves the entity changes contained in the entity change
	 *  list with the given approval level. If the changes are for a new
	 *  temporary entity, an entity ID is assigned to the entity and the new
	 *  key is returned in the entity key map.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param entityChangeList The entity change list containing the entity
	 *						    changes to be saved.
	 *  @param approvalLevel The approval level to apply to the entity changes
	 *						 when they are saved.
	 *  @param verifyEntityLock Whether to verify the entity lock.
	 *  @param entityKeyChanges A map, where the key is the old entity key
	 *							string and the value is the EntityKeyWrapper
	 *							which describes the new entity ID number.
	 *  @param sqlBatchController An optional SqlBatchController to be used for
	 *							  all interface to the database.
	 *  @return Whether the given entity changes were successfully saved.
	*/
	public boolean saveEntityChanges(Integer uniqueCollectionID, EntityChangeList entityChangeList, int approvalLevel, boolean verifyEntityLock, Map entityKeyChanges, SqlBatchController sqlBatchController) {
		boolean succeeded = false;

		// Zero is a valid approval level; only negative values are rejected. The level is written
		// into the list itself, replacing any level it carried.
		if (entityChangeList != null && approvalLevel > -1) {
			entityChangeList.setApprovalLevel(approvalLevel);
			// No connector is passed, so the internal save obtains its own and closes it.
			succeeded = saveEntityChanges(uniqueCollectionID, entityChangeList, verifyEntityLock, entityKeyChanges, null, sqlBatchController);
		}

		return succeeded;
	}


	/** This is the internal version of saveEntityChanges, whereby the
	 *  connector may be passed in instead of generated locally. This function
	 *  saves the entity changes contained in the entity change list, according
	 *  to the approval level specified in the list object. Pending changes of
	 *  the entity are merged into the list and then removed before the
	 *  filtered changes are written. If the changes are for a new temporary
	 *  entity, an entity ID is assigned to the entity and the new key is
	 *  returned in the entity key map. The connector is closed afterwards.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param entityChangeList The entity change list containing the changes
	 *						    to save.
	 *  @param verifyEntityLock Whether to verify the entity lock.
	 *  @param entityKeyChanges A map, where the key is the old entity key
	 *							string and the value is the EntityKeyWrapper
	 *							which describes the new entity ID number.
	 *  @param connector The database connector object to be used, or null.
	 *  @param sqlBatchController An optional SqlBatchController to be used for
	 *							  all interface to the database.
	 *  @return Whether the given entity changes were successfully saved.
	*/
	protected boolean saveEntityChanges(Integer uniqueCollectionID, EntityChangeList entityChangeList, boolean verifyEntityLock, Map entityKeyChanges, DatabaseConnector connector, SqlBatchController sqlBatchController) {
		boolean succeeded = false;

		if (entityChangeList != null) {
			// Whether it is supplied or obtained here, the connector is closed before this method
			// returns.
			if (connector == null)
				connector = getDatabaseConnector();

			try {
				// Proceed for new, temporary entities, when the lock is not verified,
				// or when the user holds the entity lock.

				if (Entity.isTempEntityID(entityChangeList.getEntityID()) || (!verifyEntityLock) ||
					entityChangeList.getUserID() == getEntityLockUserID(entityChangeList.getEntityTypeID(), entityChangeList.getEntityID(), connector)) {

					String oldEntityKeyString = null;
					// The temporary key string is read before the ID is replaced, because the key
					// map is keyed by the old key.
					if (Entity.isTempEntityID(entityChangeList.getEntityID())) {
						oldEntityKeyString = entityChangeList.getEntityKeyString();
						entityChangeList.setEntityID(getNextEntityID());

						// Return the new entity ID number in the entity key map.

						if (entityKeyChanges != null)
							entityKeyChanges.put(oldEntityKeyString, new EntityKeyWrapper(entityChangeList.getEntityTypeID(), entityChangeList.getEntityID(), entityChangeList));
					}

					// Save any related entity change lists first, so that newly created entity
					// IDs are known.

					List relatedEntityChangeLists = entityChangeList.getRelatedChangeLists();
					// Related lists are saved first, without lock checks, sharing this key map, each
					// with its own connector. The first failure returns false before any of this entity's own
					// changes are written, while related lists saved earlier stay saved.
					for (int i = 0; relatedEntityChangeLists != null && i < relatedEntityChangeLists.size(); i++) {
						EntityChangeList relatedEntityChangeList = (EntityChangeList)relatedEntityChangeLists.get(i);
						if (!saveEntityChanges(uniqueCollectionID, relatedEntityChangeList, false, entityKeyChanges, null, sqlBatchController)) {
							debugOut("Changes for entity " + relatedEntityChangeList.getEntityKeyString() + " could not be saved.");
							connector.close();
							return false;
						}
					}

					// Merge the entity's pending changes into this list.

					entityChangeList.addEntityChanges(getEntityChanges(uniqueCollectionID, entityChangeList.getEntityTypeID(), 
                                                                       entityChangeList.getEntityID(), 1));

					// Remove the pending changes stored for this entity.

					removePendingEntityChanges(uniqueCollectionID, entityChangeList.getEntityTypeID(), entityChangeList.getEntityID(), connector, sqlBatchController);

					// Now write the actual entity or field change entries.

					List entityChanges = entityChangeList.getFilteredChanges();
					// Pending changes were merged into the list before being removed above, so
					// they are written here together with the new ones.
					if (entityChanges != null && entityChanges.size() > 0) {
						// First, count the changes which need a new change ID, and reserve that many IDs.

						int numAvailIDs = 0;
						// The count uses exactly the same test as the write loop below, so the
						// reserved block is used up with no gaps. For example, three
						// non-zero-category changes with temporary IDs and a reserved start of 500
						// are written as 500, 501 and 502. Other changes keep their IDs but are
						// still written.
						for (int i = 0; i < entityChanges.size(); i++) {
							EntityChange entityChange = (EntityChange)entityChanges.get(i);
							if (entityChange != null && entityChange.getChangeCategory() != 0 && EntityChange.isTempChangeID(entityChange.getChangeID()))
								numAvailIDs++;
						}

						// This is called even when the count is zero.
						long nextAvailID = getNextEntityChangeID(null, numAvailIDs);

						// Now, write all the changes, with proper assignment of the next available IDs.

						for (int i = 0; i < entityChanges.size(); i++) {
							EntityChange entityChange = (EntityChange)entityChanges.get(i);
							if (entityChange != null && entityChange.getChangeCategory() != 0 && EntityChange.isTempChangeID(entityChange.getChangeID()))
								entityChange.setChangeID(nextAvailID++);

							writeEntityChange(uniqueCollectionID, entityChange, connector, false, sqlBatchController);
						}
					}
					// end if the entity has changes to save

					succeeded = true;
				}
				// end if the changes may be saved

			} catch (Exception e) {
				// Exceptions are logged and give false. Changes already written or batched before
				// the exception are not undone here.
				debugOut("Exception in saveEntityChanges():\n" + InsightUtilities.getStackTrace(e));
			}

			connector.close();
		}
		// end if an entity change list was supplied to be saved

		return succeeded;
	}


	/** This function returns the keys of those entities from the input list
	 *  which have an approved deletion change.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param entities A list of entities to filter, for deletion.
	 *  @param connector The database connector object to be used, or null.
	 *  @return The list of keys of the deleted entities.
	*/
	public List getDeletedEntities(Integer uniqueCollectionID, List entities, DatabaseConnector connector) {
		// The result is never null; on empty input it is empty, and on an exception it holds
		// whatever was collected.
		List deletedEntities = new Vector(0);

		if (entities != null && entities.size() > 0) {
			if (connector == null)
				connector = getDatabaseConnector();

			try {
				// Create a where clause which matches the given entities.

				String entitySubClause = createEntitiesSubClause(entities, "");

				// An empty subclause means no query runs and the result stays empty.
				if (entitySubClause.length() > 0) {
					// Find the approved deletion changes for these entities in this collection.
					SqlQueryGenerator basicQueryGen = getQueryGenerator();
					basicQueryGen.addTable("IRENTITYCHANGES", null, new String[] { "EntityTypeID", "EntityID" });
					basicQueryGen.appendToWhere("ChangeCategory = 4 AND ChangeStatus = 1 AND (" +
												entitySubClause + ") AND " +
												"UniqueCollectionID = " + uniqueCollectionID);
					connector.setQuery(basicQueryGen.getQuery());

					debugOut("Get deleted entities query:\n" + connector.getQuery());

					connector.runQuery();
					while (connector.more()) {
						// Rows are mapped back to keys from the input list, and rows matching no
						// input entity are dropped.
						EntityKey entityKey = Entity.getEntityKey(entities, connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID"));
						if (entityKey != null)
							deletedEntities.add(entityKey);
						connector.next();
					}
				}

			} catch (Exception e) {
                debugOut("Exception in getDeletedEntities():\n" + InsightUtilities.getStackTrace(e));
			}

			// The connector is closed even when the caller supplied it.
			connector.close();
		}

		return deletedEntities;
	}


	/** This function removes the pending changes of an entity and, if
	 *  requested, writes a deletion change for it.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param entityTypeID The entity type ID number of the entity to delete.
	 *  @param entityID The entity ID number of the entity to delete.
	 *  @param userID The ID of the user making the deletion.
	 *  @param profileID The user's current profile ID number.
	 *  @param userCollectionID The user's collection.
     *  @param delete Whether to write a deletion change for this entity.
	 *  @param ignoreLocks Whether to ignore whether the entity lock belongs to
	 *					   the user making the deletion.
	 *  @return Whether the entity was successfully deleted.
	*/
	public boolean deleteEntity(Integer uniqueCollectionID, int entityTypeID, long entityID, int userID, int profileID, int userCollectionID, boolean delete, boolean ignoreLocks) {
		boolean succeeded = false;

		// Temporary IDs are refused without touching the database.
		if (!Entity.isTempEntityID(entityID)) {
			int changeLevel = getApprovalLevel(profileID, userCollectionID);
	
			if (changeLevel > -1) {
				DatabaseConnector connector = getDatabaseConnector();
	
				try {
					if (ignoreLocks || userID == getEntityLockUserID(entityTypeID, entityID, connector)) {
						// First remove all pending changes for this entity.
	
						removePendingEntityChanges(uniqueCollectionID, entityTypeID, entityID, connector, null);
	
						// Write the deletion change only when requested.

                        if (delete) {
                            EntityChange deleteChange = new EntityChange(EntityChange.getNextTempChangeID(), 4, 2, 1,
                                            changeLevel, false, false, entityTypeID, entityID, userID, new SimpleDate());
                            writeEntityChange(uniqueCollectionID, deleteChange, connector, true, null);
                        }

						// With delete false this only discards pending changes and still reports
						// success.
						succeeded = true;
					}
					// end if the user has a lock on the entity

				} catch (Exception e) {
					debugOut("Exception in deleteEntity():\n" + InsightUtilities.getStackTrace(e));
				} catch (Error e) {
					debugOut("Error in deleteEntity():\n" + InsightUtilities.getStackTrace(e));
				}

				connector.close();
			}
			// end if the user has an approval level
		}
		// end if the ID provided is not a temporary ID

		return succeeded;
	}


    /** This function assigns new entity IDs to the given entities and saves
     *  add changes for each entity, its field values and its related
     *  entities.
     *
     *  @param uniqueCollectionID The unique collection ID number.
     *  @param userID ID of the user making the entity list import.
     *  @param userProfileID The user's current profile ID number.
     *  @param userCollectionID The user's collection.
     *  @param entityList The list of new entities to import into the 
     *                    repository.
     *  @return The sorted list of entity IDs generated as part of this
     *          import, or null if the import failed.
    */
    public List importEntities(Integer uniqueCollectionID, int userID, int userProfileID, int userCollectionID, Collection entityList) {
        boolean succeeded = false;
        Set newIDs = new HashSet();
        SqlBatchController batchController = null;
        int changeLevel = getApprovalLevel(userProfileID, userCollectionID);
        
        if (changeLevel > -1) {
            try {
                // First, determine the next valid entity ID, and increase the available number.
                long nextAvailID = 1;
                
                // For an empty list no IDs are reserved, the loops do nothing and an empty list is
                // returned. A null list throws inside the try and the method returns null.
                if (entityList.size() > 0) {
                    nextAvailID = getNextEntityID(entityList.size());
                    
                    // The reserved IDs form one contiguous block. With three entities and a start
                    // of 120, the new IDs are 120, 121 and 122, handed out below in iterator
                    // order.
                    for (long availID = nextAvailID; availID < nextAvailID + entityList.size(); availID++)
                        newIDs.add(new Long(availID));
                } // end if there are entities to import
                
                // Assign IDs to each entity in the list.
                for (Iterator listIter = entityList.iterator(); listIter.hasNext(); ) {
                    // IDs are assigned in a separate first pass, so every entity in the collection
                    // has its final ID before any relationship change below reads it.
                    Entity entity = (Entity)listIter.next();
                    entity.setEntityID(nextAvailID++);
                    debugOut("Entity found, set ID to: " + entity.getEntityID());
                } // end for all entities in the list
                
                // Now add the changes for each entity.
                batchController = new SqlBatchController(getDatabaseConnector(), 100);                
                // All saves share one batch controller, so their writes are queued and flushed in
                // the finally block.
                for (Iterator listIter = entityList.iterator(); listIter.hasNext(); ) {
                    Entity entity = (Entity)listIter.next();
                    EntityType entityType = entity.getEntityType();
                    int entityTypeID = entityType.getEntityTypeID();
                    EntityChangeList ecl = new EntityChangeList(entity, false);
                    
                    ecl.addEntityChange(new EntityAddChange(EntityChange.getNextTempChangeID(), 1, 
                                                            1, changeLevel, false, false, 
                                                            entityTypeID, entity.getEntityID(), userID, new SimpleDate()));
                    
                    // Field values and their values must be Vectors; any other type throws, is
                    // caught below, and the import returns null.
                    Vector fieldValues = (Vector)entity.getFieldValues();
                    if (fieldValues != null && fieldValues.size() > 0) {
                        for (int fieldCounter = 0; fieldValues != null && fieldCounter < fieldValues.size(); fieldCounter++) {
                            EntityFieldValue eFieldValue = (EntityFieldValue) fieldValues.get(fieldCounter);
                            int entityFieldID = eFieldValue.getField().fieldID;
                            
                            Vector eFieldValueValues = (Vector)eFieldValue.getValues();
                            
                            if (eFieldValueValues.size() > 0) {
                                for (int valueCount = 0; valueCount < eFieldValueValues.size(); valueCount++) {
                                    // Each value of a multi-valued field becomes its own field
                                    // change.
                                    String fieldValue = (String)eFieldValueValues.get(valueCount);
                                    if (ecl != null)
                                        ecl.addEntityChange(new EntityFieldChange(EntityChange.getNextTempChangeID(), 1, 
                                                                                  1, changeLevel, false, false, 
                                                                                  entityTypeID, entity.getEntityID(), userID, new SimpleDate(), 
                                                                                  entityFieldID, fieldValue));
                                } // end for all field values available for this field
                            } // end if the field has any values
                        } // end for all fields in the entity to be changed
                    } // end if the entity has any field values
                    
                    // Add the entity's relationship changes.
                    Vector relatedEntities = (Vector)entity.getRelatedEntities();
                    if (relatedEntities != null && relatedEntities.size() > 0) {
                        for (int relCount = 0; relatedEntities != null && relCount < relatedEntities.size(); relCount++) {
                            Entity relatedEntity = (Entity)relatedEntities.get(relCount);
                            
                            if (ecl != null)
                                ecl.addEntityChange(new EntityMapChange(EntityChange.getNextTempChangeID(), 1, 
                                                                        1, changeLevel, false, false, entityTypeID, 
                                                                        entity.getEntityID(), userID, new SimpleDate(), 
                                                                        relatedEntity.getEntityTypeID(), relatedEntity.getEntityID()));
                        } // end for all related entities
                    } // end if there are related entities
                    
                    // Now save the entity change list, without lock checking.
                    if (!saveEntityChanges(uniqueCollectionID, ecl, changeLevel, false, null, batchController))
                        throw new Exception("Changes for entity " + ecl.getEntityKeyString() + " could not be saved.");
                } // end for                
                
    		    succeeded = true;
    		            
            } catch (Exception e) {
    		    debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(e));
    		} catch (Error e) {
                debugOut("Error in importEntities():\n" + InsightUtilities.getStackTrace(e));
            } finally {
                // Queued commands are flushed on failure as well as success, and exceptions from
                // the flush are ignored.
                try {
                    if (batchController != null)
                        batchController.executeRemainingCommands();
                } catch (Exception ignore) { }
                
                if (batchController != null)
                    batchController.setStillNeeded(false);
            } // end of finally block
        } // end if the user has an approval level
        
        // Sort and return the generated IDs.
        List listIDs = null;
        // The set is copied and sorted because HashSet iteration order is unspecified.
        if (succeeded) {
            listIDs = new ArrayList(newIDs);
            Collections.sort(listIDs);
        } // end if the imports succeeded
        
        return listIDs;
    } // end importEntities


//## Entity change user functions ......................................


	/** This function returns the distinct users who have entity changes in
	 *  the given unique collection with the given status, optionally limited
	 *  by last editor, approval level and change categories.
	 *
	 *  @param uniqueCollectionID The unique collection ID number.
	 *  @param userProfileID The profile ID number of the user performing the
	 *						 search.
	 *  @param userCollectionID The user's collection.
	 *  @param status The change status value to use to filter these entity
	 *					  change users.
	 *  @param categoryList A list of change category values used to filter the
	 *						change users; null or empty for no filter.
	 *  @param userID The last editor user ID to filter by, if above 0.
	 *  @param ucMode Whether to return users with changes of any approval
	 *				      level (0), below the searching user's level (1),
	 *					  or at it (2).
	 *  @return List of users with entity changes matching the search
	 *			parameters.
	*/
	public List getEntityChangeUsers(Integer uniqueCollectionID, int userProfileID, int userCollectionID, int status, List categoryList, int userID, int ucMode) {
		List changeUsers = new Vector(0);

		int approvalLevel = getApprovalLevel(userProfileID, userCollectionID);

		// Without an approval level no query runs and an empty list is returned.
		if (approvalLevel > -1) {
			DatabaseConnector connector = getDatabaseConnector();

			try {
				// Any ucMode other than 1 or 2 adds no approval-level restriction, and a userID of
				// zero or less adds no editor restriction.
				StringBuffer whereClause = new StringBuffer();

				whereClause.append("IRENTITYCHANGES.ChangeStatus = " + status);

				// Only apply an editor user ID to match if there is one provided.

				if (userID > 0)
					whereClause.append(" AND IRENTITYCHANGES.LastEditorUserID = " + userID);

				// Restrict by approval level relative to the searching user's level.

				if (ucMode == 1)
					whereClause.append(" AND IRENTITYCHANGES.ApprovalLevel < " + approvalLevel);
				else if (ucMode == 2)
					whereClause.append(" AND IRENTITYCHANGES.ApprovalLevel = " + approvalLevel);

				// Only apply a category list subclause when that list contains a usable list.

				if (categoryList != null && categoryList.size() > 0)
					whereClause.append(" AND IRENTITYCHANGES.ChangeCategory IN (" + InsightUtilities.getListString(categoryList) + ")");

				// Formulate the query, constrained to the given collection.

				SqlQueryGenerator basicQueryGen = getQueryGenerator();
				// DISTINCT keeps a user with many matching changes to one row. Results are ordered
				// by first name, then last name.
				basicQueryGen.setDistinctKeyword("DISTINCT");
				basicQueryGen.addTable("IRUSERS", null, "*");
				basicQueryGen.addJoin("IRUSERS", "UserID", "IRENTITYCHANGES", "UserID", 0);
				basicQueryGen.appendToWhere(whereClause.toString());
				basicQueryGen.appendToWhere("IRENTITYCHANGES.UniqueCollectionID = " + uniqueCollectionID);
				basicQueryGen.addOrderBy("IRUSERS", "FirstName");
				basicQueryGen.addOrderBy("IRUSERS", "LastName");
				connector.setQuery(basicQueryGen.getQuery());

				debugOut("Get entity change users query:\n" + connector.getQuery());

				connector.runQuery();

				while (connector.more()) {
					InsightUser aUser = getInsightUser(connector);
					if (aUser != null)
						changeUsers.add(aUser);

					connector.next();
				}

			} catch (Exception e) {
				// On an exception the users collected so far are returned.
				debugOut("Exception in getEntityChangeMedeUsers():\n" + InsightUtilities.getStackTrace(e));
			}

			connector.close();
		}
		// end if the user has an approval level

		return changeUsers;
	}


}
