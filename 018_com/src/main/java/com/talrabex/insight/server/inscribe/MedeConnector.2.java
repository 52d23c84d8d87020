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

public class MedeConnector extends TrinityConnector
{
	protected boolean saveEntityChanges(Integer uniqueCollectionID, EntityChangeList tracker,
		boolean verifyEntityLock, Map entityIDChanges, DatabaseConnector connector,
		SqlBatchController sqlBatchController)
	{
		// Returns false for a null tracker, a lock held by another user, a failed related save or
		// any exception.
		boolean saved = false;

		if (tracker != null)
		{
			if (connector == null)
				connector = getDatabaseConnector();//use a new connector if none passed in

			try
			{
				//temp entities are not checked for a lock
				if (Entity.isTempEntityID(tracker.getEntityID()) ||
					!verifyEntityLock || tracker.getUserID() == getEntityLockUserID(
					tracker.getEntityTypeID(), tracker.getEntityID(), connector))
				{
					String oldEntityKeyString;

					if (Entity.isTempEntityID(tracker.getEntityID()))
					{
						// The key string is taken before the ID is replaced, so the map links the
						// old temp key to the new real ID.
						oldEntityKeyString = tracker.getEntityKeyString();

						//replace the temp ID with a real one
						tracker.setEntityID(getNextEntityID());

						if (entityIDChanges != null)
							entityIDChanges.put(oldEntityKeyString, new EntityKeyWrapper(tracker.getEntityTypeID(),
								tracker.getEntityID(), tracker));
					}

					List relChanges = tracker.getRelatedChangeLists();
					for (int i = 0; (relChanges != null) && i < relChanges.size(); i++)
					{
						EntityChangeList relChange = (EntityChangeList)relChanges.get(i);
						// Related change lists are saved first with lock checks off, sharing this
						// connector and batch; the first failure stops the save and returns false
						// before this entity's own changes are written.
						if (!saveEntityChanges(uniqueCollectionID, relChange, false, entityIDChanges, connector, sqlBatchController))
						{
							debugOut("Changes for entity " + relChange.getEntityKeyString() +
								" could not be saved.");

							// The shared connector is closed here, so a caller that passed one in
							// gets it back closed.
							connector.close();

							return false; //bail out if anything fails
						}
					}

					//add this entity's stored changes with change status 1
					tracker.addEntityChanges(getEntityChanges(uniqueCollectionID, tracker.getEntityTypeID(),
						tracker.getEntityID(), 1));

					//remove the pending changes
					removePendingEntityChanges(uniqueCollectionID, tracker.getEntityTypeID(),
						tracker.getEntityID(), connector, sqlBatchController);

					//get real change IDs in bulk for the changes with temp IDs
					long tempChangeID;
					List changes = tracker.getFilteredChanges();
					if (changes != null && changes.size() > 0)
					{
						int changeCount = 0;
						for (int i = 0; i < changes.size(); i++)
						{
							EntityChange change = (EntityChange)changes.get(i);
							if (change != null && change.getChangeCategory() != 0 &&
								EntityChange.isTempChangeID(change.getChangeID()))
							{
								changeCount++;
							}
						}

						// One ID block is reserved for all temp-ID changes, so the IDs come out
						// consecutive; the count must use the same test as the loop below or IDs
						// collide or run past the block. Example: three qualifying changes from
						// base 500 get 500, 501, 502.
						tempChangeID = getNextEntityChangeID(null, changeCount);
						for (int i = 0; i < changes.size(); i++)
						{
							EntityChange change = (EntityChange)changes.get(i);
							// Changes of category 0 and changes that already have real IDs keep
							// their IDs but are still written.
							if (change != null && change.getChangeCategory() != 0 &&
								EntityChange.isTempChangeID(change.getChangeID()))
							{
								change.setChangeID(tempChangeID++);
							}

							writeEntityChange(uniqueCollectionID, change, connector, false, sqlBatchController);
						}
					}

					saved = true;
				}
			}
			catch (Exception exception)
			{
				debugOut("Exception in saveEntityChanges():\n" + InsightUtilities.getStackTrace(
					exception));
			}

			// The connector is closed whether or not the save worked, including one the caller
			// passed in.
			connector.close();
		}

		return saved;
	}


	public List getDeletedEntities(Integer uniqueCollectionID, List entityKeys, DatabaseConnector connector)
	{
		List deletedEntities = new Vector(0);

		if (entityKeys != null && entityKeys.size() > 0)
		{
			if (connector == null)
				connector = getDatabaseConnector();//use a new connector if none passed in
			try
			{
				// An empty clause means no key could be matched, so no query is run and the list
				// stays empty.
				String entityClause = createEntitiesSubClause(entityKeys, "");
				if (entityClause.length() > 0)
				{
					SqlQueryGenerator query = getQueryGenerator();

					query.addTable("IRENTITYCHANGES", null, new String[] { "EntityTypeID", "EntityID" });

					// Category 4 with status 1 marks a stored delete change.
					query.appendToWhere("ChangeCategory = 4 AND " +
						"ChangeStatus = 1 AND (" + entityClause + ")" +
						" AND UniqueCollectionID = " + uniqueCollectionID);

					connector.setQuery(query.getQuery());

					debugOut("Get deleted entities query:\n" + connector.getQuery());

					connector.runQuery();

					while(connector.more())
					{
						// Rows are matched back to the passed-in keys, so only keys the caller
						// supplied are returned.
						EntityKey deletedKey = Entity.getEntityKey(entityKeys, connector.getIntegerField("EntityTypeID"), connector.getLongField("EntityID"));
						if (deletedKey != null)
							deletedEntities.add(deletedKey);

						connector.next();
					}
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getDeletedEntities():\n" + InsightUtilities.getStackTrace(e));
			}

			connector.close();
		}

		return deletedEntities;
	}


	public boolean deleteEntity(Integer uniqueCollectionID, int entityTypeID, long entityID, int userID, int profileID, int userCollection, boolean isAtomic, boolean ignoreLocks)
	{
		boolean succeeded = false;

		//Can't delete entities that weren't saved into the db yet.
		if (!Entity.isTempEntityID(entityID))
		{
			int approvalLevel = getApprovalLevel(profileID, userCollection);
			// A level of -1 or lower means the profile may not change this collection, and nothing
			// is done.
			if (approvalLevel > -1)
			{
				DatabaseConnector connector = getDatabaseConnector();

				try
				{
					if (ignoreLocks || userID == getEntityLockUserID(entityTypeID, entityID, connector))
					{
						//Remove all pending changes
						removePendingEntityChanges(uniqueCollectionID, entityTypeID, entityID, connector, null);

						//And write the delete change
						if (isAtomic)
						{
							EntityChange deleteChange = new EntityChange(EntityChange.getNextTempChangeID(),
								4, 2, 1, approvalLevel, false, false,
								entityTypeID, entityID, userID, new SimpleDate());

							writeEntityChange(uniqueCollectionID, deleteChange, connector, true, null);
						}

						succeeded = true;
					}
				}
				catch(Exception e)
				{
					debugOut("Exception in deleteEntity():\n" + InsightUtilities.getStackTrace(e));
				}
				catch (Error err)
				{
					debugOut("Error in deleteEntity():\n" + InsightUtilities.getStackTrace(err));
				}

				connector.close();
			}
		}

		return succeeded;
	}


	public List importEntities(Integer uniqueCollectionID, int userID, int profileID,
		int userCollection, Collection importEntities)
	{
		boolean succeeded = false;
		long entityID;
		Set entityIDs = new HashSet();
		SqlBatchController sqlBatchController = null;

		int approvalLevel = getApprovalLevel(profileID, userCollection);
		if (approvalLevel > -1)
		{
			try
			{
				//get entity IDs in bulk
				entityID = 1L;
				if (importEntities.size() > 0)
				{
					// IDs are reserved as one block, one per entity, in iteration order. Example:
					// three entities from base 40 get 40, 41, 42, and the returned set holds the
					// same numbers.
					entityID = getNextEntityID(importEntities.size());
					long id = entityID;
					for (int i = 0; i < importEntities.size(); i++)
						entityIDs.add(new Long(id++));
				}

				Iterator iter = importEntities.iterator();

				while (iter.hasNext())
				{
					Entity importEntity = (Entity)iter.next();
					importEntity.setEntityID(entityID++);
					debugOut("Entity found, set ID to: " + importEntity.getEntityID());
				}

				// Commands are sent in groups of 100; the rest are flushed in the finally block.
				sqlBatchController = new SqlBatchController(getDatabaseConnector(), 100);

				iter = importEntities.iterator();

				while (iter.hasNext())
				{
					Entity importEntity = (Entity)iter.next();

					EntityType entityType = importEntity.getEntityType();
					int entityTypeID = entityType.getEntityTypeID();

					EntityChangeList tracker = new EntityChangeList(importEntity, false);
					tracker.addEntityChange(new EntityAddChange(EntityChange.getNextTempChangeID(),
						1, 1, approvalLevel, false, false,
						entityTypeID, importEntity.getEntityID(), userID, new SimpleDate()));

					Vector entityFieldValues = (Vector)importEntity.getFieldValues();
					if (entityFieldValues != null && entityFieldValues.size() > 0)
					{
						for(int i=0; (entityFieldValues != null) && i<entityFieldValues.size(); i++)
						{
							EntityFieldValue aValue = (EntityFieldValue)entityFieldValues.get(i);
							int fieldID = aValue.getField().fieldID;

							if (((Vector)aValue.getValues()).size() > 0)
							{
								Vector fieldValues = (Vector)aValue.getValues();
								for(int k=0; k<fieldValues.size(); k++)
								{
									String fieldValue = (String)fieldValues.get(k);

									if (tracker != null)
									{
										tracker.addEntityChange(new EntityFieldChange(
											EntityChange.getNextTempChangeID(),
											1, 1,
											approvalLevel, false, false,
											entityTypeID, importEntity.getEntityID(),
											userID, new SimpleDate(), fieldID, fieldValue));
									}
								}
							}
						}
					}

					Vector entityRelatedEntities = (Vector)importEntity.getRelatedEntities();
					if (entityRelatedEntities != null && entityRelatedEntities.size() > 0)
					{
						for(int i=0; (entityRelatedEntities != null) && i<entityRelatedEntities.size(); i++)
						{
							Entity aEntity = (Entity)entityRelatedEntities.get(i);
							if (tracker != null)
							{
								tracker.addEntityChange(new EntityMapChange(EntityChange.getNextTempChangeID(),
									1, 1, approvalLevel, false, false,
									entityTypeID, importEntity.getEntityID(), userID, new SimpleDate(),
									aEntity.getEntityTypeID(), aEntity.getEntityID()));
							}
						}
					}
					// Per-entity save failures are not checked, so succeeded stays true even if
					// some entities were not written.
					saveEntityChanges(uniqueCollectionID, tracker, approvalLevel, false, null, sqlBatchController);
				}

				succeeded = true;
			}
			catch(Exception e)
			{
				debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(e));
			}
			catch (Error err)
			{
				debugOut("Error in importEntities():\n" + InsightUtilities.getStackTrace(err));
			}
			finally
			{
				//batch no more
				try
				{
					if (sqlBatchController != null)
						sqlBatchController.executeRemainingCommands();
				}
				catch (Exception exce){}
				if (sqlBatchController != null)
					sqlBatchController.setStillNeeded(false);
			}
		}

		// Null means the import failed or the user has no approval level; otherwise the new IDs
		// are returned in ascending order.
		List ret = null;
		if (succeeded)
		{
			ret = new ArrayList(entityIDs);
			Collections.sort(ret);
		}

		return ret;
	}


	public List getEntityChangeUsers(Integer uniqueCollectionID, int profileID, int userCollection,
		int changeStatus, List changeCategories, int editorUserID, int approvalLevelVerb)
	{
		List moderationUsers = new Vector(0);

		int approvalLevel = getApprovalLevel(profileID, userCollection);

		if (approvalLevel > -1)
		{
			InsightUser aUser;
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				StringBuffer itemClause = new StringBuffer();

				//always interested in status
				itemClause.append("IRENTITYCHANGES.ChangeStatus = " + changeStatus);

				// An editor ID of 0 or lower leaves out the last-editor filter.
				if (editorUserID > 0)
				{
					//only interested in a specific last editor
					itemClause.append(" AND IRENTITYCHANGES.LastEditorUserID = " +
						editorUserID);
				}

				// Verb 1 keeps changes below the caller's approval level, verb 2 those at it; any
				// other value adds no level filter.
				if (approvalLevelVerb == 1)
				{
					//only interested in changes below this approval level
					itemClause.append(" AND IRENTITYCHANGES.ApprovalLevel < " + approvalLevel);
				}
				else if (approvalLevelVerb == 2)
				{
					//only interested in changes at this approval level
					itemClause.append(" AND IRENTITYCHANGES.ApprovalLevel = " + approvalLevel);
				}

				//filter on change category when given
				if ((changeCategories != null) && (changeCategories.size() > 0))
				{
					itemClause.append(" AND IRENTITYCHANGES.ChangeCategory IN (" +
						InsightUtilities.getListString(changeCategories) + ")");
				}

				SqlQueryGenerator query = getQueryGenerator();

				// DISTINCT is needed because the join gives one row per change, and a user with
				// several changes would repeat.
				query.setDistinctKeyword("DISTINCT");

				//all we want is some user info
				query.addTable("IRUSERS", null, "*");

				//only users that have entity changes
				query.addJoin("IRUSERS", "UserID", "IRENTITYCHANGES", "UserID", 0);

				//add dynamic where clauses
				query.appendToWhere(itemClause.toString());

				//limit to collection's change lists
				query.appendToWhere("IRENTITYCHANGES.UniqueCollectionID = " + uniqueCollectionID);

				query.addOrderBy("IRUSERS", "FirstName");
				query.addOrderBy("IRUSERS", "LastName");

				connector.setQuery(query.getQuery());

				debugOut("Get entity change users query:\n" + connector.getQuery());

				connector.runQuery();

				while(connector.more())
				{
					aUser = getInsightUser(connector);
					if (aUser != null)
						moderationUsers.add(aUser);

					connector.next();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getEntityChangeMedeUsers():\n" + InsightUtilities.getStackTrace(e));
			}

			connector.close();
		}

		return moderationUsers;
	}


	public List getEntityChangeLists(Integer uniqueCollectionID, int entityTypeID, int editorUserID,
		int profileID, int collectionID, int changeStatus, List changeCategories, int moderatorID, int approvalLevelVerb)
	{
		EntityChangeListBuilder changeListBuilder = new EntityChangeListBuilder();

		int approvalLevel = getApprovalLevel(profileID, collectionID);

		if (approvalLevel > -1)
		{
			try
			{
				StringBuffer itemClause = new StringBuffer();

				//we want all of the changes for this entity type, so no entity ID here
				itemClause.append("EntityTypeID = " + entityTypeID + " AND " +
					"ChangeStatus = " + changeStatus + " AND " +
					"UserID = " + editorUserID);

				if (moderatorID > 0)
				{
					//only interested in changes last edited by this user
					itemClause.append(" AND LastEditorUserID = " +
						moderatorID);
				}

				if (approvalLevelVerb == 1)
				{
					//only interested in changes below this approval level
					itemClause.append(" AND ApprovalLevel < " + approvalLevel);
				}
				else if (approvalLevelVerb == 2)
				{
					//only interested in changes at this approval level
					itemClause.append(" AND ApprovalLevel = " + approvalLevel);
				}

				//filter on change category when given
				if ((changeCategories != null) && (changeCategories.size() > 0))
				{
					itemClause.append(" AND ChangeCategory IN (" +
						InsightUtilities.getListString(changeCategories) + ")");
				}
				SqlQueryGenerator query = getQueryGenerator();

				query.addTable("IRENTITYCHANGES", null, "*");

				//add dynamic where clauses
				query.appendToWhere(itemClause.toString());

				//limit to collection's change lists
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

				query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");

				// This first pass gets direct changes to entities of this type; the second pass
				// below adds entities whose dependent entities have changes, even if they have
				// none of their own.
				changeListBuilder = buildEntityChangeLists(query.getQuery());//get the basic changes

				//also include entities of this type whose dependent entities have changes
				itemClause = new StringBuffer();
				itemClause.append("DTENTITYTOENTITYMAP.EntityTypeID = " + entityTypeID + " AND " +
					"IRENTITYCHANGES".toString() + ".ChangeStatus = " + changeStatus + " AND " +
					"IRENTITYCHANGES".toString() + ".UserID = " + editorUserID + " AND " +
					"ISENTITYTYPES".toString() + ".IsDependent = 1");
				if (approvalLevelVerb == 1)
				{
					//only interested in changes below this approval level
					itemClause.append(" AND IRENTITYCHANGES.ApprovalLevel < " + approvalLevel);
				}
				else if (approvalLevelVerb == 2)
				{
					//only interested in changes at this approval level
					itemClause.append(" AND IRENTITYCHANGES.ApprovalLevel = " + approvalLevel);
				}

				//filter on change category when given
				if ((changeCategories != null) && (changeCategories.size() > 0))
				{
					itemClause.append(" AND IRENTITYCHANGES.ChangeCategory IN (" +
						InsightUtilities.getListString(changeCategories) + ")");
				}
				query = getQueryGenerator();

				query.addTable("DTENTITYTOENTITYMAP", new String[] { "EntityTypeID", "EntityID" });

				query.addJoin("DTENTITYTOENTITYMAP", new String[] { "RelEntityTypeID", "RelEntityID" },
					"IRENTITYCHANGES", new String[] { "EntityTypeID", "EntityID" },
					0);

				query.addJoin("IRENTITYCHANGES", "ISENTITYTYPES", "EntityTypeID", 0);

				//add dynamic where clauses
				query.appendToWhere(itemClause.toString());

				//limit to collection's change lists
				query.appendToWhere("IRENTITYCHANGES.UniqueCollectionID = " + uniqueCollectionID);

				query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");

				addUnchangedEntityChangeLists(query.getQuery(), changeListBuilder);
			}
			catch(Exception e)
			{
				debugOut("Exception in getEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));
			}
			// After an exception in the query passes, work goes on with whatever the builder
			// already holds.
			List entityKeys = changeListBuilder.getEntityKeys();

			//get the dependent entities of each entity and link them to it
			List dependentEntityKeys;
			List allDependentEntityKeys = new Vector();
			for (int i = 0; i < entityKeys.size(); i++)
			{
				//find related entities where the entity is a parent
				dependentEntityKeys = getDependentEntities((EntityKey)entityKeys.get(i));
				if (dependentEntityKeys != null && dependentEntityKeys.size() > 0)
				{
					//link the dependent entities to their parent entity's change list
					changeListBuilder.addDependentEntityChangeLists((EntityKey)entityKeys.get(i), dependentEntityKeys);

					// Dependent keys from all parents are gathered so their changes are fetched in
					// one query.
					allDependentEntityKeys.addAll(dependentEntityKeys);//collect all dependent entities to get their changes at once
				}
			}//end for each entity key

			if (allDependentEntityKeys.size() > 0)
			{
				String changesQuery = constructDependentChangesQuery(uniqueCollectionID,
					allDependentEntityKeys, editorUserID, changeStatus, changeCategories,
					moderatorID, approvalLevel, approvalLevelVerb);

				if (changesQuery != null)
					changeListBuilder = buildEntityChangeLists(changesQuery, changeListBuilder);
			}

			//drop change lists that ended up without changes
			changeListBuilder.removeEmptyChangeLists();

			boolean gettingFieldChanges = changeCategories != null && changeCategories.contains(
				new Integer(1));
			boolean gettingEntityMapChanges = changeCategories != null && changeCategories.contains(
				new Integer(2));
			if (gettingFieldChanges || gettingEntityMapChanges)
			{
				List dependentEntityTypeIDs = getDependentEntityTypeIDs(entityTypeID);
				if (dependentEntityTypeIDs != null && dependentEntityTypeIDs.size() > 0)
				{
					//get the mapping changes of this entity type
					List aEntities = getEntityChangeLists(uniqueCollectionID, entityTypeID,
						editorUserID, profileID, collectionID, changeStatus,
						Arrays.asList(new String[] { "2" }),
						moderatorID, approvalLevelVerb);

					List newFieldChanges = new Vector(0);
					for (int i = 0; aEntities != null && i < aEntities.size(); i++)
					{
						EntityChangeList aChangeList = (EntityChangeList)aEntities.get(i);
						List aChanges = aChangeList.getEntityChanges();
						for (int j = 0; aChanges != null && j < aChanges.size(); j++)
						{
							// A change that is not an EntityMapChange fails the cast and is
							// skipped here.
							try//don't want any failures here to make the final list not come back properly
							{
								EntityMapChange aEntityMapChange = (EntityMapChange)aChanges.get(j);
								// The ID is compared as a string, which assumes
								// getDependentEntityTypeIDs returns string elements.
								if (dependentEntityTypeIDs.contains(
									aEntityMapChange.getRelatedEntityTypeID() + "") &&
									aEntityMapChange.getChangeType() == 1)//only map changes of change type 1
								{
									//add the related entity's field changes to this entity's change list
									if (gettingFieldChanges)
									{
										//we want all of the field changes of the related entity
										StringBuffer changesQuery = new StringBuffer();
										changesQuery.append("SELECT * FROM IRENTITYCHANGES WHERE " +
											"EntityTypeID = " + aEntityMapChange.getRelatedEntityTypeID() +
											" AND EntityID = " + aEntityMapChange.getRelatedEntityID() +
											" AND ChangeStatus = " + changeStatus +
											" AND UserID = " + editorUserID);

										if (moderatorID > 0)
										{
											//only interested in changes last edited by this user
											changesQuery.append(" AND LastEditorUserID = " +
												moderatorID);
										}

										if (approvalLevelVerb == 1)
										{
											//only interested in changes below this approval level
											changesQuery.append(" AND ApprovalLevel < " +
												approvalLevel);
										}
										else if (approvalLevelVerb == 2)
										{
											//only interested in changes at this approval level
											changesQuery.append(" AND ApprovalLevel = " +
												approvalLevel);
										}

										//only field changes
										changesQuery.append(" AND ChangeCategory IN (1)");

										changesQuery.append(" AND ChangeType = 1");

										//limit to collection's changes
										changesQuery.append(" AND UniqueCollectionID = " + uniqueCollectionID);

										changesQuery.append(" ORDER BY ChangeTimeStamp");

										List theseFieldChanges = getEntityChanges(
											changesQuery.toString());
										if (theseFieldChanges != null && theseFieldChanges.size() > 0)
										{
											for (int k = 0; k < theseFieldChanges.size(); k++)
											{
												changeListBuilder.addEntityChange(
													aEntityMapChange.getEntityTypeID(),
													aEntityMapChange.getEntityID(),
													(EntityChange)theseFieldChanges.get(k));

											}
											// The map change itself is added only when the related
											// entity has field changes, so it is not listed
											// without them.
											changeListBuilder.addEntityChange(
												aEntityMapChange.getEntityTypeID(),
												aEntityMapChange.getEntityID(), aEntityMapChange);
										}

									}

									if (gettingEntityMapChanges)
									{
										//the map changes of the related entity
										StringBuffer changesQuery = new StringBuffer();
										changesQuery.append("SELECT * FROM IRENTITYCHANGES WHERE " +
											"EntityTypeID = " + aEntityMapChange.getRelatedEntityTypeID() +
											" AND EntityID = " + aEntityMapChange.getRelatedEntityID() +
											" AND ChangeStatus = " + changeStatus +
											" AND UserID = " + editorUserID +
											" AND UniqueCollectionID = " + uniqueCollectionID);

										if (moderatorID > 0)
										{
											//only interested in changes last edited by this user
											changesQuery.append(" AND LastEditorUserID = " +
												moderatorID);
										}

										if (approvalLevelVerb == 1)
										{
											//only interested in changes below this approval level
											changesQuery.append(" AND ApprovalLevel < " +
												approvalLevel);
										}
										else if (approvalLevelVerb == 2)
										{
											//only interested in changes at this approval level
											changesQuery.append(" AND ApprovalLevel = " +
												approvalLevel);
										}

										//only map changes
										changesQuery.append(" AND ChangeCategory IN (2)");

										changesQuery.append(" AND ChangeType = 1");

										changesQuery.append(" ORDER BY ChangeTimeStamp");

										//link the related entity to the mapping change
										changeListBuilder.addDependentEntityChangeList(
											aEntityMapChange,
											new Entity(aEntityMapChange.getRelatedEntityTypeID(),
												aEntityMapChange.getRelatedEntityID()));

										buildEntityChangeLists(changesQuery.toString(), changeListBuilder);
									}
								}
							}
							catch (Exception exc){}//ignore the failure
						}
					}
				}
			}

			// Dependent entities are included so the shallow entities fetched cover every change
			// list.
			entityKeys = changeListBuilder.getEntityKeys(true);//include the dependent entities

			List entities = getShallowEntities(uniqueCollectionID, entityKeys);
			changeListBuilder.setEntities(entities);

			Vector mediaIDs = changeListBuilder.getMediaIDs();
			// Media files are loaded only when some change list refers to media.
			if (mediaIDs != null && mediaIDs.size() > 0)
			{
				Vector images = getImageFiles(mediaIDs, 0, profileID, collectionID);

				changeListBuilder.setMediaFiles(images);
			}
		}

		List toReturn = changeListBuilder.getEntityChangeLists();

		return toReturn;
	}





}//end MedeConnector
