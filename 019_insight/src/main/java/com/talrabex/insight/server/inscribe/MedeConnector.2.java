/*
 * Persists and queries entity change records for one collection, identified by ucID, using the
 * database helpers inherited from TrinityConnector. saveEntityChanges is the central write path:
 * it gives permanent IDs to temporary entities and changes, saves related change lists first, and
 * writes each change through writeEntityChange, optionally through a shared SqlBatchController.
 * importEntities builds add, field and map changes for new entities and passes them to
 * saveEntityChanges. deleteEntity clears pending changes and may record a deletion change, while
 * the remaining methods read change records back with SQL whose filters are built as strings.
 * Caught exceptions are logged through debugOut rather than rethrown, so callers see failure as
 * false, an empty list or null.
 */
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
	/**
	 * Returns true only when the lock condition holds and every step, including each related save,
	 * finishes without an exception. A null changeList returns false without touching the
	 * database. conn and batchController may be null; when they are given, every nested save uses
	 * them too.
	 */
	protected boolean saveEntityChanges(Integer ucID, EntityChangeList changeList, boolean ignoreLock,
			Map dbIdMap, DatabaseConnector conn, SqlBatchController batchController)
	{
		boolean success = false;
		if (changeList != null)
		{
			// Records whether this call fetched the connection itself, which decides whether it is
			// closed at the end.
			boolean ownConn = (conn == null);
			if (conn == null)
			{
				conn = getDatabaseConnector();
			}

			try
			{

	// A temporary entity ID always passes. Otherwise the list's user must hold the entity lock
	// only when ignoreLock is true; when it is false, the lock is not looked up.
	if (Entity.isTempEntityID(changeList.getEntityID()) || (!ignoreLock || (changeList.getUserID() == getEntityLockUserID(changeList.getEntityTypeID(), changeList.getEntityID(), conn))))
	{
		if (Entity.isTempEntityID(changeList.getEntityID()))
		{
			// The key is read before the ID is replaced, so dbIdMap maps the old temporary key to
			// a wrapper holding the new permanent ID.
			String key = changeList.getEntityKeyString();
			changeList.setEntityID(getNextEntityID());
			if (dbIdMap != null)
			{
				dbIdMap.put(key, new EntityKeyWrapper(changeList.getEntityTypeID(), changeList.getEntityID(), changeList));
			}
		}

		List dbECLs = changeList.getRelatedChangeLists();

		for (int i = 0; dbECLs != null && i < dbECLs.size(); i++)
		{
			EntityChangeList dbECL = (EntityChangeList)dbECLs.get(i);
			// Related lists are saved first, sharing conn, dbIdMap and the batch; passing false skips
			// the lock check for them. The first failure closes conn and aborts the parent save,
			// though related lists already saved stay saved.
			if (!saveEntityChanges(ucID, dbECL, false, dbIdMap, conn, batchController))
			{
				debugOut("Changes for entity "+dbECL.getEntityKeyString()+" could not be saved.");
				conn.close();
				return false;
			}
		}

		// Stored changes for the entity are merged into the list before removePendingEntityChanges
		// deletes their rows, so they can be written back below with the new changes. Reversing
		// these two calls would read back nothing.
		changeList.addEntityChanges(getEntityChanges(ucID, changeList.getEntityTypeID(), changeList.getEntityID(), 1));
		removePendingEntityChanges(ucID, changeList.getEntityTypeID(), changeList.getEntityID(), conn, batchController);

		List ecs = changeList.getFilteredChanges();
		if (ecs != null && ecs.size() > 0)
		{
			// Count the number of changes that need temporary IDs
			// so we can figure out our range of unique change IDs
			int count = 0;
			// An entry counts only if it is non-null, has a category other than 0 and still has a
			// temporary change ID. The whole block of IDs is reserved with one call.
			for (int i = 0; i < ecs.size(); i++)
			{
				EntityChange ec = (EntityChange)ecs.get(i);
				if (ec != null &&
					ec.getChangeCategory() != 0 &&
					EntityChange.isTempChangeID(ec.getChangeID()))
				{
					// Yep, it needs a new ID
					count++;
				}
			}
			// Get the next unique change ID
			long nextID = getNextEntityChangeID(null, count);

			// Set all the new entity change IDs
			for (int i = 0; i < ecs.size(); i++)
			{
				// This pass uses the same test as the counting pass, so exactly count IDs are
				// used. With a reserved start of 900 and two temporary changes, they get 900 and
				// 901 in list order. Every change is written, whether or not it needed a new ID.
				EntityChange ec = (EntityChange)ecs.get(i);
				if (ec != null &&
					ec.getChangeCategory() != 0 &&
					EntityChange.isTempChangeID(ec.getChangeID()))
				{
					// Yep, it needs a new ID
					ec.setChangeID(nextID++);
				}
				// And finally write the change out to the DB
				writeEntityChange(ucID, ec, conn, false, batchController);
			}
		}

		// Also reached when the filtered list is empty, so a list with nothing to write still
		// counts as saved.
		success = true;
	}

			}

			catch (Exception e)
			{
				// Any writes made before the exception, including those of related lists, are not
				// undone here, and success stays false.
				debugOut("Exception in saveEntityChanges():\n"+InsightUtilities.getStackTrace(e));
			}

			// The connection is closed here on both success and exception, but only when it was
			// fetched above; one passed in by the caller stays open.
			if (ownConn)
			{
				conn.close();
			}
		}
		return success;
	}

	/**
	 * Returns the keys from entities that have a stored change row with ChangeCategory 4 and
	 * ChangeStatus 1 in this collection. An empty or null input returns an empty list without
	 * using a connection.
	 */
	public List getDeletedEntities(Integer ucID, List entities, DatabaseConnector conn)
	{
		List deleteKeys = new Vector(0);

		if (entities != null && entities.size() > 0)
		{
			if (conn == null)
			{
				conn = getDatabaseConnector();
			}

			try {

	// Only the entity keys are filtered by this clause. If it comes back empty, no query runs and
	// the result stays empty.
	String wherePart = createEntitiesSubClause(entities, "");

	if (wherePart.length() > 0)
	{
		SqlQueryGenerator queryGen = getQueryGenerator();
		queryGen.addTable("IREntityChanges", null, new String[] {
			"EntityTypeID",
			"EntityID",
		});
		queryGen.appendToWhere("ChangeCategory = 4 AND ChangeStatus = 1 AND ("+wherePart+") " +
			"AND UniqueCollectionID = "+ucID);

		conn.setQuery(queryGen.getQuery());
		debugOut("Get deleted entities query:\n"+conn.getQuery());
		conn.runQuery();

		while (conn.more())
		{
			// Each row is mapped back to the matching key object from the input list. Rows with no
			// match are dropped, so the result holds only keys that were passed in.
			EntityKey key = Entity.getEntityKey(entities, conn.getIntegerField("EntityTypeID"), conn.getIntegerField("EntityID"));
			if (key != null)
			{
				deleteKeys.add(key);
			}
			conn.next();
		}
	}

			} catch (Exception e) {
				debugOut("Exception in getDeletedEntities():\n"+InsightUtilities.getStackTrace(e));
			}

			// Unlike saveEntityChanges, this closes the connection whether the caller passed it in
			// or it was fetched here.
			conn.close();
		}

		return deleteKeys;
	}

	/**
	 * Returns false without any database work when entityID is temporary or the approval level is
	 * -1. Otherwise it succeeds only if userID holds the entity lock.
	 */
	public boolean deleteEntity(Integer ucID, int entityTypeID, long entityID, int userID, int collectionID, int groupID, boolean wc)
	{
		boolean success = false;
		if (!Entity.isTempEntityID(entityID))
		{
			int appLevel = getApprovalLevel(collectionID, groupID);
			if (appLevel > -1)
			{
				DatabaseConnector conn = getDatabaseConnector();

				try {

	if (userID == getEntityLockUserID(entityTypeID, entityID, conn))
	{
		// Pending changes are removed even when wc is false. The call still succeeds in that case,
		// with no deletion record written.
		removePendingEntityChanges(ucID, entityTypeID, entityID, conn, null);

		if (wc)
		{
			// The new record has category 4, the value getDeletedEntities filters on. It is
			// written with no batch controller, and its fourth writeEntityChange argument is true
			// where saveEntityChanges passes false.
			EntityChange ec = new EntityChange(EntityChange.getNextTempChangeID(),
					4, 2,
					1, appLevel, false, false,
					entityTypeID, entityID, userID, new SimpleDate());
			writeEntityChange(ucID, ec, conn, true, null);
		}

		success = true;
	}

				} catch (Exception e) {
					debugOut("Exception in deleteEntity():\n"+InsightUtilities.getStackTrace(e));
				} catch (Error e) {
					debugOut("Error in deleteEntity():\n"+InsightUtilities.getStackTrace(e));
				}

				conn.close();
			}
		}
		return success;
	}

	/**
	 * Returns the sorted permanent IDs given to the imported entities, or null if the approval
	 * level is -1 or an exception or error stops the import before the end. The return value of
	 * each individual save is not checked.
	 */
	public List importEntities(Integer ucID, int userID, int collectionID,
		int groupID, Collection entities)
	{
		int count = 0;

		Set entityIDs = new HashSet();

		int appLevel = getApprovalLevel(collectionID, groupID);
		if (appLevel > -1)
		{
			SqlBatchController batchController = null;

			try {

	long nextEntityID = 1;
	if (entities.size() > 0)
	{
		// One range is reserved for all entities: for 3 entities and a returned start of 500, the
		// set gets 500, 501 and 502. The loop below assigns the same numbers in iteration order.
		nextEntityID = getNextEntityID(entities.size());
		long id = nextEntityID;
		for (int i = 0; i < entities.size(); i++)
		{
			entityIDs.add(new Long(id++));
		}
	}

	for (Iterator it = entities.iterator(); it.hasNext(); )
	{
		Entity entity = (Entity)it.next();
		entity.setEntityID(nextEntityID++);
		debugOut("Entity found, set ID to: "+entity.getEntityID());
	}

	// Every entity's save shares this one batch controller. saveEntityChanges is given a null
	// connection, so each save fetches and closes its own.
	batchController = new SqlBatchController(getDatabaseConnector(), 100);

	for (Iterator it = entities.iterator(); it.hasNext(); )
	{
		Entity entity = (Entity)it.next();
		int entityTypeID = entity.getEntityType().getEntityTypeID();

		// Each entity gets one add change, then one field change per value of each field, then one
		// map change per related entity. All use temporary change IDs, which saveEntityChanges
		// replaces with permanent ones.
		EntityChangeList changeList = new EntityChangeList(entity, false);

		EntityChange ec = new EntityAddChange(EntityChange.getNextTempChangeID(),
				1, 1,
				appLevel, false, false, entityTypeID, entity.getEntityID(), userID, new SimpleDate());

		changeList.addEntityChange(ec);

		Vector fieldValues = (Vector)entity.getFieldValues();

		if (fieldValues != null && fieldValues.size() > 0)
		{
			for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
			{
				EntityFieldValue fieldValue = (EntityFieldValue)fieldValues.get(i);
				int fieldID = fieldValue.getField().fieldID;
				if (((Vector)fieldValue.getValues()).size() > 0)
				{
					Vector values = (Vector)fieldValue.getValues();
					for (int j = 0; j < values.size(); j++)
					{
						String value = (String)values.get(j);
						if (changeList != null)
						{
							changeList.addEntityChange(new EntityFieldChange(EntityChange.getNextTempChangeID(),
									1, 1,
									appLevel, false, false, entityTypeID, entity.getEntityID(), userID, new SimpleDate(),
									fieldID, value));
						}
					}
				}
			}
		}

		// relate to other entities
		Vector relatedEntities = (Vector)entity.getRelatedEntities();
		if (relatedEntities != null && relatedEntities.size() > 0)
		{
			for (int i = 0; relatedEntities != null && i < relatedEntities.size(); i++)
			{
				Entity relatedEntity = (Entity)relatedEntities.get(i);

				if (changeList != null)
				{
					changeList.addEntityChange(
						new EntityMapChange(EntityChange.getNextTempChangeID(),
							1, 1,
							appLevel,
							false, false, entityTypeID, entity.getEntityID(),
							userID, new SimpleDate(), relatedEntity.getEntityTypeID(),
							relatedEntity.getEntityID()));
				}
			}
		}
		saveEntityChanges(ucID, changeList, false, null, null, batchController);
	}

	// Acts as a flag: reaching this line means every entity was processed, and only then is an ID
	// list returned.
	count = 1;

			} catch (Exception e) {
				debugOut("Exception in importEntities():\n"+InsightUtilities.getStackTrace(e));
			} catch (Error e) {
				debugOut("Error in importEntities():\n"+InsightUtilities.getStackTrace(e));
			} finally {
				try {
					if (batchController != null)
					{
						// Commands still queued in the batch are executed even after a failure,
						// and any exception from that flush is discarded.
						batchController.executeRemainingCommands();
					}
				} catch (Exception e) {}
				if (batchController != null)
				{
					batchController.setStillNeeded(false);
				}
			}
		}

		List idList = null;
		if (count > 0)
		{
			idList = new ArrayList(entityIDs);
			Collections.sort(idList);
		}
		return idList;
	}

	/**
	 * Returns each user with at least one matching change row, listed once because of DISTINCT and
	 * ordered by first then last name. The list is empty when the approval level is -1 or the
	 * query fails.
	 */
	public List getEntityChangeUsers(Integer ucID, int collectionID, int groupID,
			int changeStatus, List changeCategories, int dateFilterType, int editLevel)
	{
		List users = new Vector(0);

		int appLevel = getApprovalLevel(collectionID, groupID);
		if (appLevel > -1)
		{
			DatabaseConnector conn = getDatabaseConnector();

			try {

	StringBuffer whereBuf = new StringBuffer();
	whereBuf.append("IREntityChanges.ChangeStatus = "+changeStatus);

	// A positive dateFilterType is compared with LastEditorUserID. Zero or a negative value adds
	// no filter.
	if (dateFilterType > 0)
	{
		whereBuf.append(" AND IREntityChanges.LastEditorUserID = "+dateFilterType);
	}

	// editLevel 1 keeps rows below the caller's approval level, and 2 keeps rows at that level.
	// With appLevel 3 and editLevel 1, the clause is ApprovalLevel < 3; any other editLevel adds
	// no filter.
	if (editLevel == 1)
	{
		whereBuf.append(" AND IREntityChanges.ApprovalLevel < "+appLevel);
	}
	else if (editLevel == 2)
	{
		whereBuf.append(" AND IREntityChanges.ApprovalLevel = "+appLevel);
	}

	if (changeCategories != null && changeCategories.size() > 0)
	{
		whereBuf.append(" AND IREntityChanges.ChangeCategory IN (" +
		InsightUtilities.getListString(changeCategories) + ")");
	}

	SqlQueryGenerator queryGen = getQueryGenerator();
	queryGen.setDistinctKeyword("DISTINCT");
	queryGen.addTable("IRUsers", null, "*");
	queryGen.addJoin("IRUsers", "UserID", "IREntityChanges", "UserID", 0);
	queryGen.appendToWhere(whereBuf.toString());
	queryGen.appendToWhere("IREntityChanges.UniqueCollectionID = "+ucID);
	queryGen.addOrderBy("IRUsers", "FirstName");
	queryGen.addOrderBy("IRUsers", "LastName");

	conn.setQuery(queryGen.getQuery());
	debugOut("Get entity change users query:\n"+conn.getQuery());
	conn.runQuery();

	while (conn.more())
	{
		InsightUser user = getInsightUser(conn);
		if (user != null)
		{
			users.add(user);
		}
		conn.next();
	}

			} catch (Exception e) {
				debugOut("Exception in getEntityChangeMedeUsers():\n"+InsightUtilities.getStackTrace(e));
			}

			conn.close();
		}
		return users;
	}

	/**
	 * Builds change lists for one entity type and user in stages, all sharing one
	 * EntityChangeListBuilder. First come direct changes, then parents reached through changed
	 * dependent entities, then dependents of those parents, then added or mapped dependents.
	 * Shallow entities and media files are attached last.
	 */
	public List getEntityChangeLists(Integer ucID, int entityTypeID, int userID, int collectionID,
			int groupID, int changeStatus, List changeCategories, int dateFilterType, int editLevel)
	{
		EntityChangeListBuilder ecls = new EntityChangeListBuilder();

		int appLevel = getApprovalLevel(collectionID, groupID);
		if (appLevel > -1)
		{
			try {

	StringBuffer whereBuf = new StringBuffer();
	whereBuf.append("EntityTypeID = "+entityTypeID+" AND ChangeStatus = "+changeStatus+" AND UserID = "+userID);

	if (dateFilterType > 0) {
		whereBuf.append(" AND LastEditorUserID = "+dateFilterType);
	}

	if (editLevel == 1) {
		whereBuf.append(" AND ApprovalLevel < "+appLevel);
	}
	if (editLevel == 2) {
		whereBuf.append(" AND ApprovalLevel = "+appLevel);
	}

	if (changeCategories != null && changeCategories.size() > 0)
	{
		whereBuf.append(" AND ChangeCategory IN (" +
		InsightUtilities.getListString(changeCategories) + ")");
	}

	SqlQueryGenerator queryGen = getQueryGenerator();
	queryGen.addTable("IREntityChanges", null, "*");
	queryGen.appendToWhere(whereBuf.toString());
	queryGen.appendToWhere("UniqueCollectionID = "+ucID);
	queryGen.addOrderBy("IREntityChanges", "ChangeTimeStamp");

	// This first query selects the entity type's own change rows, ordered by time.
	ecls = buildEntityChangeLists(queryGen.getQuery());

	whereBuf = new StringBuffer();
	// This second query starts from DTEntityToEntityMap rows whose related entity is of a type
	// marked IsDependent and has matching change rows, and selects the map's EntityTypeID and
	// EntityID.
	whereBuf.append("DTEntityToEntityMap.EntityTypeID = "+entityTypeID+" AND "+"IREntityChanges"+".ChangeStatus = "+changeStatus+" AND "+"IREntityChanges"+".UserID = "+userID+" AND "+"ISEntityTypes"+".IsDependent = 1");

	if (editLevel == 1) {
		whereBuf.append(" AND IREntityChanges.ApprovalLevel < "+appLevel);
	} else if (editLevel == 2) {
		whereBuf.append(" AND IREntityChanges.ApprovalLevel = "+appLevel);
	}

	if (changeCategories != null && changeCategories.size() > 0)
	{
		whereBuf.append(" AND IREntityChanges.ChangeCategory IN (" +
		InsightUtilities.getListString(changeCategories) + ")");
	}

	queryGen = getQueryGenerator();
	queryGen.addTable("DTEntityToEntityMap", new String[] { "EntityTypeID", "EntityID" });
	queryGen.addJoin("DTEntityToEntityMap", new String[] { "RelEntityTypeID", "RelEntityID" }, "IREntityChanges", new String[] {"EntityTypeID", "EntityID"}, 0);
	queryGen.addJoin("IREntityChanges", "ISEntityTypes", "EntityTypeID", 0);
	queryGen.appendToWhere(whereBuf.toString());
	queryGen.appendToWhere("IREntityChanges.UniqueCollectionID = "+ucID);
	queryGen.addOrderBy("IREntityChanges", "ChangeTimeStamp");

	addUnchangedEntityChangeLists(queryGen.getQuery(), ecls);

			} catch (Exception e) {
				// A failure in either query is only logged, and the later stages still run on
				// whatever the builder already holds.
				debugOut("Exception in getEntityChangeLists():\n"+InsightUtilities.getStackTrace(e));
			}

			// Now get updates to dependent entities that have been changed
			// but build them relative to their direct parent, not as top-level changes

			List parentKeys = ecls.getEntityKeys();
			List dependents = new Vector(0);

			for (int i = 0; i < parentKeys.size(); i++)
			{
				EntityKey parentEntity = (EntityKey)parentKeys.get(i);

				List childEntities = getDependentEntities(parentEntity);

				if (childEntities != null && childEntities.size() > 0)
				{
					// Each parent's dependents are registered under it before their changes are
					// loaded, so the single query below attaches their changes to the parent
					// rather than as top-level lists.
					ecls.addDependentEntityChangeLists(parentEntity, childEntities);

					dependents.addAll(childEntities);
				}
			}

			if (dependents.size() > 0)
			{
				String query = constructDependentChangesQuery(ucID, dependents, userID, changeStatus, changeCategories, dateFilterType, appLevel, editLevel);
				if (query != null)
				{
					ecls = buildEntityChangeLists(query, ecls);
				}
			}

			// Runs after dependent changes are merged, so a parent list emptied of its own changes
			// survives if its dependents added some.
			ecls.removeEmptyChangeLists();

			// Get list of child entities for all the ECLs we have right now
			// Then go through and get the full list of changes for the child entities
			// NOTE: Only relevant for adds and relates/unrelates

			boolean hasAppea = changeCategories.contains(new Integer(1));
			boolean hasMapp = changeCategories.contains(new Integer(2));

			if (hasAppea || hasMapp)
			{
				List origECLs = null;
				// The returned type IDs are compared as strings, which is why the related type ID
				// is turned into a string with "" + before contains is called.
				List childETypeIDs = getDependentEntityTypeIDs(entityTypeID);

				if (childETypeIDs != null && childETypeIDs.size() > 0)
				{
				
					origECLs = getEntityChangeLists(ucID, entityTypeID,
							userID, collectionID, groupID, changeStatus, Arrays.asList(new String[] { "2" }), dateFilterType, editLevel);

					Vector additionalCats = new Vector(0);

					for (int i = 0; origECLs != null && i < origECLs.size(); i++)
					{
						EntityChangeList ecl = (EntityChangeList)origECLs.get(i);
						List changes = ecl.getEntityChanges();
						for (int ii = 0; changes != null && ii < changes.size(); ii++)
						{
							try {
								// Changes that are not EntityMapChange instances fail this cast,
								// and the empty catch skips them.
								EntityMapChange ec = (EntityMapChange)changes.get(ii);

								// Only handle related change if the related entity type is a dependent of
								// the original entity type
								if (childETypeIDs.contains("" + ec.getRelatedEntityTypeID()))
								{
									// Only get the related entity if it has been added

									if (ec.getChangeType() == 1)
									{
										if (hasAppea)
										{
											StringBuffer wBuf = new StringBuffer();
											// The dependent entity's add changes are attached to
											// the parent's list, followed by the map change
											// itself. If the dependent has no matching add
											// changes, neither is attached.
											wBuf.append("SELECT * FROM IREntityChanges WHERE EntityTypeID = "+ec.getRelatedEntityTypeID()+" AND EntityID = "+ec.getRelatedEntityID()+" AND ChangeStatus = "+changeStatus +" AND UserID = "+userID);

											if (dateFilterType > 0) wBuf.append(" AND LastEditorUserID = "+dateFilterType);

											if (editLevel == 1) {
												wBuf.append(" AND ApprovalLevel < "+appLevel);
											} else if (editLevel == 2) {
												wBuf.append(" AND ApprovalLevel = "+appLevel);
											}
											wBuf.append(" AND ChangeCategory IN (1)");
											wBuf.append(" AND ChangeType = 1");
											wBuf.append(" AND UniqueCollectionID = " + ucID);
											wBuf.append(" ORDER BY ChangeTimeStamp");

											List dependentChanges = getEntityChanges(wBuf.toString());

											if (dependentChanges != null && dependentChanges.size() > 0)
											{
												for (int iii = 0; iii < dependentChanges.size(); iii++)
												{
													ecls.addEntityChange(ec.getEntityTypeID(), ec.getEntityID(), (EntityChange)dependentChanges.get(iii));
												}
												ecls.addEntityChange(ec.getEntityTypeID(), ec.getEntityID(), ec);
											}
										}

										if (hasMapp)
										{
											StringBuffer wBuf = new StringBuffer();
											wBuf.append("SELECT * FROM IREntityChanges WHERE EntityTypeID = "+ec.getRelatedEntityTypeID()+" AND EntityID = "+ec.getRelatedEntityID()+" AND ChangeStatus = "+changeStatus +" AND UserID = "+userID+" AND UniqueCollectionID = "+ucID);		

											if (dateFilterType > 0) wBuf.append(" AND LastEditorUserID = "+dateFilterType);

											if (editLevel == 1 ){
												wBuf.append(" AND ApprovalLevel < "+appLevel);
											} else if (editLevel == 2 ){
												wBuf.append(" AND ApprovalLevel = "+appLevel);
											}
											wBuf.append(" AND ChangeCategory IN (2)");
											wBuf.append(" AND ChangeType = 1");
											wBuf.append(" ORDER BY ChangeTimeStamp");

											// The dependent is registered under the map change
											// before its category 2 changes are built into the
											// same builder.
											ecls.addDependentEntityChangeList(ec, new Entity(ec.getRelatedEntityTypeID(), ec.getRelatedEntityID()));
											buildEntityChangeLists(wBuf.toString(), ecls);
										}
									}
								}
							}
							catch (Exception e){}
						}
					}
				}
			}

			// getEntityKeys(true) is used here, where getEntityKeys() was used for the dependent
			// lookup above.
			ecls.setEntities(getShallowEntities(ucID, ecls.getEntityKeys(true)));

			Vector mediaIDs = ecls.getMediaIDs();
			if (mediaIDs != null && mediaIDs.size() > 0)
			{
				// Image files are fetched only when some change references media. Otherwise no
				// media files are set.
				ecls.setMediaFiles(getImageFiles(mediaIDs, 0, collectionID, groupID));
			}
		}
		return ecls.getEntityChangeLists();
	}
}
