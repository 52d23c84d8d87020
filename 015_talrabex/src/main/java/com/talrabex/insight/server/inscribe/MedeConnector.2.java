package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
* <code>MedeConnector</code> extends <code>TrinityConnector</code>, providing additional changelist-related methods for Mede.  This includes
* saving and deleting changes to entities, importing entities, etc.
*/
public class MedeConnector extends TrinityConnector
{
	//---------------------------------------------------------
	// Public Methods
	//---------------------------------------------------------

	/**
	* Saves an <code>EntityChangeList</code> to the server.  Related change lists are saved first.  An entity with a
	* temporary ID gets a real entity ID; the mapping between its temporary key string and an <code>EntityKeyWrapper</code>
	* is put into <code>wrappers</code>.  The list's pending changes are reloaded from the database, removed there and
	* the list's filtered changes are written anew.
	*
	* @param changeID			the ID of the changelist collection
	* @param changeList			the <code>EntityChangeList</code> to save
	* @param checkLock			whether or not to check if the entity is locked by the list's user
	* @param wrappers			<code>Map</code> for states of unsaved new entities
	* @param dbCon				an optional <code>DatabaseConnector</code> to use
	* @param sbc				an <code>SqlBatchController</code> to handle queries
	*
	* @return <code>true</code> if the entity changes could be saved successfully; otherwise <code>false</code>
	*
	* @see EntityChangeList
	* @see EntityChange
	* @see EntityKeyWrapper
	*/
	protected boolean saveEntityChanges(Integer changeID, EntityChangeList changeList, boolean checkLock, Map wrappers, DatabaseConnector dbCon, SqlBatchController sbc)
	{
		boolean success = false;

		if(changeList != null)
		{
			if(dbCon == null)
				dbCon = getDatabaseConnector();

			try
			{
				// The lock is only checked for an existing entity when checkLock is true; then the
				// list's user must be the one holding the lock. New entities with temporary IDs
				// are never checked.
				if(Entity.isTempEntityID(changeList.getEntityID()) || !checkLock ||
					changeList.getUserID() == getEntityLockUserID(changeList.getEntityTypeID(), changeList.getEntityID(), dbCon))
				{
					//a new entity gets its real ID first
					if(Entity.isTempEntityID(changeList.getEntityID()))
					{
						// The key string is read before setEntityID, so wrappers is keyed by the
						// temporary key and maps it to the new real ID.
						String tempEntityKeyString = changeList.getEntityKeyString();
						changeList.setEntityID(getNextEntityID());
						if(wrappers != null)
							wrappers.put(tempEntityKeyString, new EntityKeyWrapper(changeList.getEntityTypeID(), changeList.getEntityID(), changeList));
					}

					//get related changelists that should be saved as one
					List relatedChangeLists = changeList.getRelatedChangeLists();
					// Related lists are saved first, recursively, with the lock check off and
					// sharing wrappers, dbCon and sbc. If any one fails, this list's changes are
					// not written and false is returned.
					for(int i = 0; (relatedChangeLists != null) && (i < relatedChangeLists.size()); i++)
					{
						EntityChangeList otherChangeList = (EntityChangeList)relatedChangeLists.get(i);
						if(!saveEntityChanges(changeID, otherChangeList, false, wrappers, dbCon, sbc))
						{
							debugOut("Changes for entity " + otherChangeList.getEntityKeyString() + " could not be saved.");
							dbCon.close();
							return false;
						}
					}

					//update the change list's list of changes with the list from the DB
					changeList.addEntityChanges(getEntityChanges(changeID, changeList.getEntityTypeID(), changeList.getEntityID(), 1));
					//delete any currently pending changes
					removePendingEntityChanges(changeID, changeList.getEntityTypeID(), changeList.getEntityID(), dbCon, sbc);

					//save each individual change
					List changeList2 = changeList.getFilteredChanges();
					// At this point the pending database rows have been merged into the list and
					// then deleted. That order matters: the rewrite below replaces those rows
					// instead of duplicating them, and deleting before reading would lose them.
					if(changeList2 != null && changeList2.size() > 0)
					{
						//new changes will have temp IDs,
						//so we determine how many new IDs we need
						int numTempChangeIDs = 0;
						// Counting first lets one call reserve a contiguous block of IDs. For
						// example, with 3 temporary changes and a returned start of 500, they get
						// 500, 501 and 502.
						for(int i = 0; i < changeList2.size(); i++)
						{
							EntityChange change = (EntityChange)changeList2.get(i);
							if(change != null && change.getChangeCategory() != 0 &&
								EntityChange.isTempChangeID(change.getChangeID()))
								numTempChangeIDs++;
						}

						//get the range of IDs from the DB now that we know how many we need
						long nextTempChangeID = getNextEntityChangeID(null, numTempChangeIDs);
						// This condition must stay identical to the counting loop, or more IDs are
						// handed out than were reserved.
						for(int i = 0; i < changeList2.size(); i++)
						{
							EntityChange change = (EntityChange)changeList2.get(i);
							if(change != null && change.getChangeCategory() != 0 &&
								EntityChange.isTempChangeID(change.getChangeID()))
								change.setChangeID(nextTempChangeID++);
							// Every entry is written, including ones that already had real IDs and
							// those of category 0, which keep their IDs.
							writeEntityChange(changeID, change, dbCon, false, sbc);
						}
					}

					// The result is true only when the lock check passed and nothing threw. A lock
					// held by another user yields false without writing anything.
					success = true;
				}
			}
			catch(Exception e){debugOut("Exception in saveEntityChanges():\n" + InsightUtilities.getStackTrace(e));}

			// dbCon is closed here whether it was passed in by the caller or created above.
			dbCon.close();
		}

		return success;
	}

	/**
	* Returns a <code>List</code> of <code>EntityKey</code>'s for entities which have saved deletion changes in the collection,
	* and which also match one of the input <code>EntityKey</code>'s.
	*
	* @param changeID		the ID of the changelist collection to query
	* @param entityKeys		list of <code>EntityKey</code>'s to check
	* @param dbCon			an optional <code>DatabaseConnector</code> to use
	*
	* @return <code>List</code> of deleted <code>EntityKey</code>'s
	*/
	public List getDeletedEntities(Integer changeID, List entityKeys, DatabaseConnector dbCon)
	{
		List deletedEntities = new Vector(0);

		if(entityKeys != null && entityKeys.size() > 0)
		{
			if(dbCon == null)
				dbCon = getDatabaseConnector();

			try
			{
				// If the clause comes out empty, no query runs and an empty list is returned.
				String entityClause = createEntitiesSubClause(entityKeys, "");
				if(entityClause.length() > 0)
				{
					SqlQueryGenerator sqg = getQueryGenerator();
					sqg.addTable("IRENTITYCHANGES", null, new String[] {"EntityTypeID", "EntityID"});
					// Only rows with category 4 and status 1 in this collection count as saved
					// deletions.
					sqg.appendToWhere("ChangeCategory = 4 AND ChangeStatus = 1 AND " +
						"(" + entityClause + ")" + " AND UniqueCollectionID = " + changeID);

					dbCon.setQuery(sqg.getQuery());
					debugOut("Get deleted entities query:\n" + dbCon.getQuery());
					dbCon.runQuery();

					while(dbCon.more())
					{
						// Each row is mapped back to the caller's own EntityKey object; a row with
						// no matching key is dropped.
						EntityKey entityKey = Entity.getEntityKey(entityKeys, dbCon.getIntegerField("EntityTypeID"), dbCon.getLongField("EntityID"));
						if(entityKey != null)
							deletedEntities.add(entityKey);

						dbCon.next();
					}
				}
			}
			catch(Exception e){debugOut("Exception in getDeletedEntities():\n" + InsightUtilities.getStackTrace(e));}

			dbCon.close();
		}

		return deletedEntities;
	}

	/**
	* Marks an entity for deletion.  Any pending changes for the entity are removed, and optionally a deletion record is
	* added to the database for this entity.
	*
	* @param changeID		the ID of the changelist collection to delete the entity from
	* @param etID			the entity type ID of the entity to delete
	* @param eID			the entity ID to delete
	* @param uID			the ID of the user deleting the entity
	* @param stID			the site type ID of where the change is being made
	* @param sID			the site ID of where the change is being made
	* @param writeDeletion	<code>true</code> if a deletion change should be written
	* @param skipLockCheck	<code>true</code> if the entity lock should not be checked
	*
	* @return <code>true</code> if the entity has been marked for deletion
	*/
	public boolean deleteEntity(Integer changeID, int etID, long eID, int uID, int stID, int sID, boolean writeDeletion, boolean skipLockCheck)
	{
		boolean success = false;

		//entities with temporary IDs are not in the database
		if(!Entity.isTempEntityID(eID))
		{
			int approvalLevel = getApprovalLevel(stID, sID);
			// A negative approval level means nothing is done and false is returned, as in the
			// other public methods.
			if(approvalLevel > -1)
			{
				DatabaseConnector dbCon = getDatabaseConnector();

				try
				{
					// If someone else holds the lock, nothing is removed and false is returned.
					if(skipLockCheck || (uID == getEntityLockUserID(etID, eID, dbCon)))
					{
						//remove any pending changes for the entity in this collection
						removePendingEntityChanges(changeID, etID, eID, dbCon, null);

						// Without writeDeletion, only the pending changes are removed, and the
						// result is still true.
						if(writeDeletion)
						{
							EntityChange deleteChange = new EntityChange(EntityChange.getNextTempChangeID(),
												4, 2, 1, approvalLevel, false, false, etID, eID, uID, new SimpleDate());

							//write the deletion change to the DB
							writeEntityChange(changeID, deleteChange, dbCon, true, null);
						}
						success = true;
					}
				}
				catch(Exception e){debugOut("Exception in deleteEntity():\n" + InsightUtilities.getStackTrace(e));}
				catch(Error e){debugOut("Error in deleteEntity():\n" + InsightUtilities.getStackTrace(e));}

				// The connection is closed even after an Exception or Error, both of which are
				// caught above.
				dbCon.close();
			}
		}

		return success;
	}

	/**
	* Imports a <code>Collection</code> of <code>Entity</code>'s into Mede.  Each Entity gets a new entity ID and an <code>"add"</code>
	* change on its entity type itself.  Any field values or entity relations are added as changes as well, all marked with the new entity ID.
	*
	* @param changeID		the ID of the changelist collection this import originates from
	* @param userID			the ID of the user importing the entities
	* @param siteTypeID		the site type ID of where the change is being made
	* @param siteID			the site ID of where the change is being made
	* @param entities		<code>Collection</code> of the Entity's to import
	*
	* @return sorted <code>List</code> of the entity ID's that were assigned for these imports, or <code>null</code>
	* if the import failed
	*
	* @see EntityAddChange
	* @see EntityFieldChange
	* @see EntityMapChange
	*/
	public List importEntities(Integer changeID, int userID, int siteTypeID, int siteID, Collection entities)
	{
		boolean success = false;
		Set tempEntityIDs = new HashSet();
		int approvalLevel = getApprovalLevel(siteTypeID, siteID);

		if(approvalLevel > -1)
		{
			SqlBatchController sbc = null;

			try
			{
				// The start value of 1 is used only when entities is empty; in that case both
				// loops do nothing. A null entities throws NullPointerException, which is caught,
				// so null is returned.
				long tempEntityID = 1L;
				if(entities.size() > 0)
				{
					//get the range of IDs from the DB now that we know how many we need
					tempEntityID = getNextEntityID(entities.size());

					// The set holds the same contiguous block handed out below. For example, 3
					// entities with a returned start of 200 give 200, 201 and 202.
					for(long currentID = tempEntityID; currentID < (tempEntityID + entities.size()); currentID++)
						tempEntityIDs.add(new Long(currentID));
				}

				for(Iterator iter = entities.iterator(); iter.hasNext();)
				{
					// IDs follow the collection's iteration order.
					Entity entity = (Entity)iter.next();
					entity.setEntityID(tempEntityID++);
					debugOut("Entity found, set ID to: " + entity.getEntityID());
				}

				sbc = new SqlBatchController(getDatabaseConnector(), 100);
				for(Iterator iter = entities.iterator(); iter.hasNext();)
				{
					Entity entity = (Entity)iter.next();
					int entityTypeID = entity.getEntityType().getEntityTypeID();

					// Each list holds the add change first, then one field change per value, then
					// one map change per related entity.
					EntityChangeList changelist = new EntityChangeList(entity, false);

					//make the initial add change for the entity type itself
					changelist.addEntityChange(new EntityAddChange(EntityChange.getNextTempChangeID(),
															1, 1,
															approvalLevel, false, false, entityTypeID, entity.getEntityID(), userID, new SimpleDate()));

					//add any field values
					Vector fieldValues = (Vector)entity.getFieldValues();
					if(fieldValues != null && fieldValues.size() > 0)
					{
						for(int i = 0; fieldValues != null && i < fieldValues.size(); i++)
						{
							EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);
							int fieldTypeID = fieldValue.getField().fieldID;

							//for each field, make one change for each field value.
							//For fields without a value, we cannot really create a change for them.
							if( ((Vector)fieldValue.getValues()).size() > 0)
							{
								Vector textValues = (Vector)fieldValue.getValues();
								for(int j = 0; j < textValues.size(); j++)
								{
									String fieldValString = (String)textValues.get(j);
									if(changelist != null)
									{
										changelist.addEntityChange(new EntityFieldChange(EntityChange.getNextTempChangeID(),
																1, 1,
																approvalLevel, false, false, entityTypeID, entity.getEntityID(), userID, new SimpleDate(),
																fieldTypeID, fieldValString));
										}
								}
							}
						}
					}

					//add any entity relations
					Vector relatedEntities = (Vector)entity.getRelatedEntities();
					if(relatedEntities != null && relatedEntities.size() > 0)
					{
						for(int i = 0; relatedEntities != null && i < relatedEntities.size(); i++)
						{
							Entity relatedEntity = (Entity)relatedEntities.get(i);
							if(changelist != null)
							{
								changelist.addEntityChange(new EntityMapChange(EntityChange.getNextTempChangeID(),
														1, 1,
														approvalLevel, false, false, entityTypeID, entity.getEntityID(), userID, new SimpleDate(), relatedEntity.getEntityTypeID(), relatedEntity.getEntityID()));
							}
						}
					}

					saveEntityChanges(changeID, changelist, approvalLevel, false, null, sbc);
				}

				success = true;
			}
			catch(Exception e){debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(e));}
			catch(Error e){debugOut("Error in importEntities():\n" + InsightUtilities.getStackTrace(e));}
			finally
			{
				// Batched commands still queued are flushed even after an exception; a failure
				// from the flush marks the import as failed.
				try{
					if(sbc != null)
						sbc.executeRemainingCommands();
				}catch(Throwable e){
					success = false;
					debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(e));
				}
				if(sbc != null)
					sbc.setStillNeeded(false);
			}
		}

		// null signals failure. On success the list holds the reserved IDs in ascending order, and
		// is empty when no entities were given.
		List tempIDs = null;
		if(success)
		{
			tempIDs = new ArrayList(tempEntityIDs);
			Collections.sort(tempIDs);
		}

		return tempIDs;
	}

	/**
	* Returns a <code>List</code> of distinct <code>InsightUser</code>'s with changes under the specified criteria.  If <code>lastEditorID</code> is positive, <code>LastEditorUserID</code>
	* will also be filtered by.
	*
	* @param changeID		ID of the changelist collection to query
	* @param stID			the site type ID of where the change is being made
	* @param sID			the site ID of where the change is being made
	* @param status			the desired change status
	* @param categories		<code>List</code> of desired change categories
	* @param lastEditorID	filter by this user ID if it is valid
	* @param filterMethod	integer filter value to use; if <code>1</code>, <code>ApprovalLevel < approvalLevel</code>,
	*						if <code>2</code>, <code>ApprovalLevel = approvalLevel</code>; any other value, nothing is applied.
	*
	* @return <code>List</code> of distinct matching <code>InsightUser</code>s
	*/
	public List getEntityChangeUsers(Integer changeID, int stID, int sID, int status, List categories, int lastEditorID, int filterMethod)
	{
		List entityChangeUsers = new Vector(0);
		int approvalLevel = getApprovalLevel(stID, sID);

		if(approvalLevel > -1)
		{
			DatabaseConnector dbCon = getDatabaseConnector();

			try
			{
				StringBuffer sb = new StringBuffer();
				sb.append("IRENTITYCHANGES.ChangeStatus = " + status);

				// The editor filter applies only for positive IDs; zero or negative values ignore
				// it.
				if(lastEditorID > 0)
					sb.append(" AND IRENTITYCHANGES.LastEditorUserID = " + lastEditorID);

				// Any filterMethod other than 1 or 2 adds no approval-level condition.
				if(filterMethod == 1)
					sb.append(" AND IRENTITYCHANGES.ApprovalLevel < " + approvalLevel);
				else if(filterMethod == 2)
					sb.append(" AND IRENTITYCHANGES.ApprovalLevel = " + approvalLevel);

				if(categories != null && categories.size() > 0)
					sb.append(" AND IRENTITYCHANGES.ChangeCategory IN (" + InsightUtilities.getListString(categories) + ")");

				SqlQueryGenerator sqg = getQueryGenerator();
				// DISTINCT makes a user with many changes appear only once in the result, which is
				// sorted by first name and then last name.
				sqg.setDistinctKeyword("DISTINCT");
				sqg.addTable("IRUSERS", null, "*");
				sqg.addJoin("IRUSERS", "UserID", "IRENTITYCHANGES", "UserID", 0);
				sqg.appendToWhere(sb.toString());
				sqg.appendToWhere("IRENTITYCHANGES.UniqueCollectionID = " + changeID);
				sqg.addOrderBy("IRUSERS", "FirstName");
				sqg.addOrderBy("IRUSERS", "LastName");

				dbCon.setQuery(sqg.getQuery());
				debugOut("Get entity change users query:\n" + dbCon.getQuery());
				dbCon.runQuery();

				while(dbCon.more())
				{
					InsightUser change = getInsightUser(dbCon);
					if(change != null)
						entityChangeUsers.add(change);

					dbCon.next();
				}
			}
			catch(Exception e){debugOut("Exception in getEntityChangeMedeUsers():\n" + InsightUtilities.getStackTrace(e));}

			dbCon.close();
		}

		return entityChangeUsers;
	}

	/**
	* Returns a <code>List</code> of {@link EntityChangeList EntityChangeList}'s for a given collection, entity type ID, user ID, status,
	* and optionally categories, last editor ID and approval level filter.<br><br>
	*
	* Change lists are also built for the dependent entities of the changed entities.  If inserts or updates are requested,
	* changes of dependent entities related through map changes are added as well.
	*
	* @param changeID		the collection ID to query
	* @param entityTypeID	entity type ID to filter changes by
	* @param userID			desired owner of the changelist
	* @param stID			the site type ID used for the approval level
	* @param sID			the site ID used for the approval level
	* @param status			desired change status
	* @param categories		<code>List</code> of desired change categories
	* @param lastEditorID	last user to modify the changelist, used if positive
	* @param filterMethod	approval level filter; <code>1</code> for lower levels, <code>2</code> for the same level
	*
	* @return <code>List</code> of {@link EntityChangeList EntityChangeList}'s which match the query parameters
	*/
	public List getEntityChangeLists(Integer changeID, int entityTypeID, int userID, int stID, int sID, int status,
							 List categories, int lastEditorID, int filterMethod)
	{
		EntityChangeListBuilder changeLists = new EntityChangeListBuilder();
		int approvalLevel = getApprovalLevel(stID, sID);

		if(approvalLevel > -1)
		{
			try
			{
				StringBuffer filter = new StringBuffer();
				filter.append("EntityTypeID = " + entityTypeID + " AND " +
							  "ChangeStatus = " + status + " AND " +
							  "UserID = " + userID);

				if(lastEditorID > 0)
					filter.append(" AND LastEditorUserID = " + lastEditorID);

				if(filterMethod == 1)
					filter.append(" AND ApprovalLevel < " + approvalLevel);
				else if(filterMethod == 2)
					filter.append(" AND ApprovalLevel = " + approvalLevel);

				if(categories != null && categories.size() > 0)
					filter.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(categories) + ")");

				//get all base changelists
				SqlQueryGenerator sqg = getQueryGenerator();
				sqg.addTable("IRENTITYCHANGES", null, "*");
				sqg.appendToWhere(filter.toString());
				sqg.appendToWhere("UniqueCollectionID = " + changeID);
				sqg.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");
				// Base lists come from this entity type's own changes, ordered by timestamp.
				changeLists = buildEntityChangeLists(sqg.getQuery());

				//get all other changelists that are dependents of these changelists
				filter = new StringBuffer();
				filter.append(
							  "DTENTITYTOENTITYMAP.EntityTypeID = " + entityTypeID + " AND " +
							  "IRENTITYCHANGES" + ".ChangeStatus = " + status + " AND " +
							  "IRENTITYCHANGES" + ".UserID = " + userID + " AND " +
							  "ISENTITYTYPES" + ".IsDependent = 1"
							 );

				if(filterMethod == 1)
					filter.append(" AND IRENTITYCHANGES.ApprovalLevel < " + approvalLevel);
				else if(filterMethod == 2)
					filter.append(" AND IRENTITYCHANGES.ApprovalLevel = " + approvalLevel);

				if(categories != null && categories.size() > 0)
					filter.append(" AND IRENTITYCHANGES.ChangeCategory IN (" + InsightUtilities.getListString(categories) + ")");

				sqg = getQueryGenerator();
				// This adds lists for dependent-type entities whose changes relate back to an
				// entity of this type through the entity map.
				sqg.addTable("DTENTITYTOENTITYMAP", new String[] {"EntityTypeID", "EntityID"});
				sqg.addJoin("DTENTITYTOENTITYMAP", new String[] {"RelEntityTypeID", "RelEntityID"}, "IRENTITYCHANGES",
							new String[] {"EntityTypeID", "EntityID"}, 0);
				sqg.addJoin("IRENTITYCHANGES", "ISENTITYTYPES", "EntityTypeID", 0);
				sqg.appendToWhere(filter.toString());
				sqg.appendToWhere("IRENTITYCHANGES" + ".UniqueCollectionID = " + changeID);
				sqg.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");
				addUnchangedEntityChangeLists(sqg.getQuery(), changeLists);
			}
			catch(Exception e){debugOut("Exception in getEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));}

			//build changelists for the dependent entities of the changed entities as well
			List changedKeys = changeLists.getEntityKeys();
			List allDependents = new Vector();
			EntityKey currKey = null;
			for (int i = 0; i < changedKeys.size(); i++)
			{
				currKey = (EntityKey) changedKeys.get(i);
				List dependents = getDependentEntities(currKey);
				if (dependents != null && dependents.size() > 0)
				{
					changeLists.addDependentEntityChangeLists(currKey, dependents);
					allDependents.addAll(dependents);
				}
			}

			if(allDependents.size() > 0)
			{
				// One query covers the dependents of all changed keys together.
				String query = constructDependentChangesQuery(changeID, allDependents, userID, status, categories, lastEditorID, approvalLevel, filterMethod);
				if (query != null)
				{
					changeLists = buildEntityChangeLists(query, changeLists);
				}
			}

			// get rid of any empty change lists:
			changeLists.removeEmptyChangeLists();

			// if inserts or updates are requested, also add changes of dependent entities
			// that are related through map changes
			boolean doingInsert = categories != null && categories.contains(new Integer(1));
			// categories must hold Integer objects for these checks to match; String entries never
			// do.
			boolean doingUpdate = categories != null && categories.contains(new Integer(2));
			if(doingInsert || doingUpdate)
			{
				List deps = getDependentEntityTypeIDs(entityTypeID);
				if(deps != null && deps.size() > 0)
				{
					// The nested call passes the String "2" as its category. It still filters on
					// category 2 in SQL, but it fails the Integer contains checks, so the nested
					// call does not recurse again.
					List allServerlistChanges = getEntityChangeLists(changeID, entityTypeID, userID, stID, sID, status, Arrays.asList(new String[] {"2"}), lastEditorID, filterMethod);

					new Vector(0);
					EntityChangeList tmpChanges = null;
					List tmpList = null;
					for(int i = 0; allServerlistChanges != null && i < allServerlistChanges.size(); i++)
					{
						tmpChanges = (EntityChangeList)allServerlistChanges.get(i);
						tmpList = tmpChanges.getEntityChanges();
						for(int j = 0; tmpList != null && j < tmpList.size(); j++)
						{
							try
							{
								// A change that is not an EntityMapChange throws
								// ClassCastException here and is skipped by the empty catch below.
								EntityMapChange mapChange = (EntityMapChange)tmpList.get(j);

								//if the related entity is of a dependent type,
								//then we need to grab its changes
								if(deps.contains(mapChange.getRelatedEntityTypeID()+"") && mapChange.getChangeType() == 1)
								{
									if(doingInsert)
									{
										StringBuffer q = new StringBuffer();
										q.append("SELECT * FROM ")
										 .append("IRENTITYCHANGES")
										 .append(" WHERE EntityTypeID = " + mapChange.getRelatedEntityTypeID() + " AND EntityID = " + mapChange.getRelatedEntityID())
										 .append(" AND ChangeStatus = " + status + " AND UserID = " + userID);

										if(lastEditorID > 0)
											q.append(" AND LastEditorUserID = " + lastEditorID);

										if(filterMethod == 1)
											q.append(" AND ApprovalLevel < " + approvalLevel);
										else if(filterMethod == 2)
											q.append(" AND ApprovalLevel = " + approvalLevel);

										q.append(" AND ChangeCategory IN (1)")
										 .append(" AND ChangeType = 1")
										 .append(" AND UniqueCollectionID = " + changeID)
										 .append(" ORDER BY ChangeTimeStamp");

										List insertChanges = getEntityChanges(q.toString());

										// The map change itself is added only when the related
										// entity has insert changes. Those insert changes go into
										// the parent entity's list, not the related entity's.
										if(insertChanges != null && insertChanges.size() > 0)
										{
											for(int k = 0; k < insertChanges.size(); k++)
												changeLists.addEntityChange(mapChange.getEntityTypeID(), mapChange.getEntityID(), (EntityChange)insertChanges.get(k));

											changeLists.addEntityChange(mapChange.getEntityTypeID(), mapChange.getEntityID(), mapChange);
										}
									}

									if(doingUpdate)
									{
										StringBuffer q = new StringBuffer();
										q.append("SELECT * FROM ")
										 .append("IRENTITYCHANGES")
										 .append(" WHERE EntityTypeID = " + mapChange.getRelatedEntityTypeID() + " AND EntityID = " + mapChange.getRelatedEntityID())
										 .append(" AND ChangeStatus = " + status + " AND UserID = " + userID)
										 .append(" AND UniqueCollectionID = " + changeID);

										if(lastEditorID > 0)
											q.append(" AND LastEditorUserID = " + lastEditorID);

										if(filterMethod == 1)
											q.append(" AND ApprovalLevel < " + approvalLevel);
										else if(filterMethod == 2)
											q.append(" AND ApprovalLevel = " + approvalLevel);

										q.append(" AND ChangeCategory IN (2)")
										 .append(" AND ChangeType = 1")
										 .append(" ORDER BY ChangeTimeStamp");

										// Update changes of the related entity get their own
										// dependent list tied to the map change, rather than being
										// merged into the parent's list.
										Entity dependentEntity = new Entity(mapChange.getRelatedEntityTypeID(), mapChange.getRelatedEntityID());
										changeLists.addDependentEntityChangeList(mapChange, dependentEntity);
										buildEntityChangeLists(q.toString(), changeLists);
									}
								}
							}
							catch(Exception e)
							{}
						}
					}
				}
			}

			// Shallow entities are loaded for every key collected, including those of dependent
			// lists.
			changeLists.setEntities(getShallowEntities(changeID, changeLists.getEntityKeys(true)));

			// fetch the references for the media ids
			Vector allMediaIDs = changeLists.getMediaIDs();
			// Media files are looked up only when some list refers to media IDs.
			if (allMediaIDs != null && allMediaIDs.size() > 0)
				changeLists.setMediaFiles(getImageFiles(allMediaIDs, 0, stID, sID));
		}

		return changeLists.getEntityChangeLists();
	}

	//---------------------------------------------------------
	// Protected Methods
	//---------------------------------------------------------

	/**
	* Builds entity change lists from the given query into a new builder.
	*
	* @param query  the query to use
	*
	* @return the <code>EntityChangeListBuilder</code> holding the built change lists
	*/
	protected EntityChangeListBuilder buildEntityChangeLists(String query){return buildEntityChangeLists(query, null);}
}
