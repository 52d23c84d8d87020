package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Backend connector for the Multi-Entity Data Editor. Builds SQL clauses for
 * entity and field lookups, manages entity locks and saves entity changes.
 */
public class MedeConnector extends TrinityConnector
{
	/** The icon image for the remote launch link. */
	public static final String browserRTLImage =
		"http://www.product-vendor.example/support/remotelaunch/icon.gif";

	/** The remote launch redirector link template. */
	public static final String remoteLaunchLinkTemplate =
		"<a onFocus=\"this.blur()\" href=\"javascript:" +
			"iw=window.open('$S1','RedirectorLaunch','" +
				"height=300," +
				"width=500," +
				"x=' + ((screen.width-257) /2) + '," +
				"left=' + ((screen.width-257) /2) + '," +
				"y=' + ((screen.height-298) /2) + '," +
				"top=' + ((screen.height-257) /2) + '" +
			"'); void(0);\">[open in Insight&#8482;]</a>";

	/** The lock timeout (30 minutes). */
	public static final int ENTITY_LOCK_TIMEOUT_MINS = 30;

	/**
	 * The number of IDs to put in each entity SQL sub-clause.
	 **/
	public static final int ID_LIST_BLOCK_SIZE = 50;

	/** This object is locked on when reading or changing entity locks. */
	protected static final Object ENTITY_LOCK_OBJECT = new Object();

	/** This object is locked on when getting new entity IDs. */
	protected static final Object ENTITY_ID_LOCK_OBJECT = new Object();

	/** This object is locked on when getting new entity change IDs. */
	protected static final Object CHANGE_ID_LOCK_OBJECT = new Object();

	/** Create a where clause sub-string for required fields. */
	public static String createFieldIDClause(
		TrinityFieldProfile[] fieldProfiles,
		TrinityFieldProfile[] sortProfiles,
		String tableName)
	{
		Vector idUnion = new Vector(1);
		String listingStr = "";
		StringBuffer unionString = new StringBuffer();

		// Null profile arrays and null entries are skipped. Field IDs appear once each, with field
		// profiles first, then new IDs from the sort profiles.
		for(int i = 0; fieldProfiles != null && i < fieldProfiles.length; i++)
		{
			if(fieldProfiles[i] != null && !intExistsInVector(idUnion, fieldProfiles[i].fieldID))
			{
				idUnion.addElement(new Integer(fieldProfiles[i].fieldID));
			}
		}

		for(int i = 0; sortProfiles != null && i < sortProfiles.length; i++)
		{
			if(sortProfiles[i] != null && !intExistsInVector(idUnion, sortProfiles[i].fieldID))
			{
				idUnion.addElement(new Integer(sortProfiles[i].fieldID));
			}
		}

		listingStr = InsightUtilities.getListString(idUnion);

		// With no IDs the result is an empty string rather than "FieldID IN ()". Callers must not
		// append it to a WHERE clause unguarded.
		if(listingStr.length() > 0)
		{
            String tablePrefix = "";
            
            if ( (tableName != null) && (tableName.length() > 0) )
            {
                tablePrefix = tableName + ".";
            }

			unionString.append(tablePrefix + "FieldID IN (" + listingStr + ")");
		}

		return unionString.toString();
	}

	/** Create a sql sub-string for use in where clauses.  For entity types. */
	public static String createEntitiesSubClause(
		List entityKeys,
		String tableName)
	{
		return createEntitiesSubClause(entityKeys, tableName, "EntityTypeID", "EntityID");
	}

	public static String createEntitiesSubClause(
		List entityKeys,
		String tableName,
		String entityTypeIDColumnName,
		String entityIDColumnName
	)
	{
		StringBuffer subClause = new StringBuffer();

		// A blank or whitespace-only table name means no prefix is used. Otherwise the name is
		// trimmed and given a trailing dot.
		if(tableName != null && tableName.trim().length() > 0)
		{
			tableName = tableName.trim() + ".";
		}
		else
		{
			tableName = "";
		}

		// Group the entities by type (so that we build the sub-clause smarter :-)
		List groupedEntities = groupEntitiesByType(entityKeys);

		// This is set from each key read. All keys in entitiesByType share a type, so the value
		// written into the clause matches the whole block.
		int entityTypeID = 0;
		List entityIDs = new Vector(0);

		for(int i = 0; i < groupedEntities.size(); i++)
		{
			List entitiesByType = (List)groupedEntities.get(i);
			// j is advanced only inside the while loop, and each pass of this outer loop emits one
			// block of at most ID_LIST_BLOCK_SIZE distinct IDs. Example: 120 IDs of one type give
			// blocks of 50, 50 and 20, joined with OR.
			for(int j = 0; j < entitiesByType.size(); )
			{
				entityIDs.clear();
				int idCount = 0;
				while(j < entitiesByType.size())
				{
					EntityKey entityKey = (EntityKey)entitiesByType.get(j++);
					entityTypeID = entityKey.getEntityTypeID();
					Long entityID = new Long(entityKey.getEntityID());

					// The duplicate check covers only the current block. An ID repeated after a
					// block boundary can therefore show up in two sub-clauses, which is harmless
					// in an OR.
					if(entityIDs.contains(entityID))
					{
						continue;	// -- skip this one
					}

					entityIDs.add(entityID);

					idCount++;
					if(idCount >= ID_LIST_BLOCK_SIZE)
					{
						break;	// quit out and make this a smaller query.
					}
				}

				if(entityIDs.size() > 0)
				{
					if(subClause.length() > 0)
					{
						subClause.append(" OR ");
					}

					subClause.append("(" + tableName + entityTypeIDColumnName + " = " + entityTypeID +
						" AND " + tableName + entityIDColumnName + " IN (" + InsightUtilities.getListString(entityIDs) + "))");
				}
			}
		}

		return subClause.toString();
	}

	public static List createEntitiesSubClauseList(
		List entityKeys,
		String tableName)
	{
		return createEntitiesSubClauseList(entityKeys, tableName, "EntityTypeID", "EntityID");
	}

	/**
	 * This function breaks the whole query out into its sub-clauses.
	 * This is done so that internally we can do multiple executions of the
	 * query.
	 * This does exactly the same thing as createEntitiesSubClause but splits the output
	 * every three clauses.
	 */
	public static List createEntitiesSubClauseList(
		List entityKeys,
		String tableName,
		String entityTypeIDColumnName,
		String entityIDColumnName
	)
	{
		List subClauseList = new Vector(0);
		StringBuffer subClause = new StringBuffer();

		if(tableName != null && tableName.trim().length() > 0)
		{
			tableName = tableName.trim() + ".";
		}
		else
		{
			tableName = "";
		}

		// Group the entities by type (so that we build the sub-clause smarter :-)
		List groupedEntities = groupEntitiesByType(entityKeys);

		int entityTypeID = 0;
		List entityIDs = new Vector(0);

		int breakCount = 0;
		for(int i = 0; i < groupedEntities.size(); )
		{
			List entitiesByType = (List)groupedEntities.get(i++);
			for(int j = 0; j < entitiesByType.size(); )
			{
				entityIDs.clear();
				int idCount = 0;
				while(j < entitiesByType.size())
				{
					EntityKey entityKey = (EntityKey)entitiesByType.get(j++);
					entityTypeID = entityKey.getEntityTypeID();
					Long entityID = new Long(entityKey.getEntityID());

					if(entityIDs.contains(entityID))
					{
						continue;	// -- skip this one
					}

					entityIDs.add(entityID);

					idCount++;
					if(idCount >= ID_LIST_BLOCK_SIZE)
					{
						break;	// quit out and make this a smaller query.
					}
				}

				if(entityIDs.size() > 0)
				{
					if(subClause.length() > 0)
					{
						subClause.append(" OR ");
					}

					subClause.append("(" + tableName + entityTypeIDColumnName + " = " + entityTypeID +
						" AND " + tableName + entityIDColumnName + " IN (" + InsightUtilities.getListString(entityIDs) + "))");

					// Now check to see if we should add this to the list.
					breakCount++;
					// Once a fourth sub-clause has been added, the accumulated text is split off,
					// so each list entry holds at most three OR-ed sub-clauses, that is at most
					// 150 IDs. Example: 7 blocks of one type give entries of 3, 3 and 1
					// sub-clauses.
					if(breakCount > 2 )
					{
						// Double check to make sure we need to keep adding clauses
						// before we split the clause.
						if( j < entitiesByType.size() || i < groupedEntities.size())
						{
							subClauseList.add(subClause.toString());
							subClause = new StringBuffer();
							breakCount = 0;
						}
					}
				}
			}
		}

		// The trailing clause is always added, so the result never comes back empty. For empty or
		// null input it holds a single empty string, and callers must check for that.
		subClauseList.add(subClause.toString());

		return subClauseList;
	}

	public static List groupEntitiesByType(List entities)
	{
		List entityGroupings = new Vector(0);
		List grouping = null;  // collection of entities to be added to entityGroupings

		// A null list yields an empty grouping list. The sub-clause builders then return an empty
		// string.
		for(int i = 0; entities != null && i < entities.size(); i++)
		{
			EntityKey entity = (EntityKey)entities.get(i);

			grouping = null;
			// The search goes backwards, so the most recently created group is checked first. Each
			// group is keyed by the type of its first element, and input order is kept within each
			// group.
			for(int j = entityGroupings.size() - 1; j >= 0; j--)
			{
				grouping = (List)entityGroupings.get(j);
				// This casts each element to EntityKey. A list element of another class throws
				// ClassCastException, and a null element throws NullPointerException.
				if(((EntityKey)grouping.get(0)).getEntityTypeID() == entity.getEntityTypeID())
				{
					break;
				}

				grouping = null;
			}

			if(grouping == null)
			{
				// brand new - have to put a new vector in the entityGroupings
				// Use size 1 vector so that it only gets bigger if necessary.
				grouping = new Vector(1);
				entityGroupings.add(grouping);
			}

			grouping.add(entity);
		}

		return entityGroupings;
	}

	public String MEDE_VERSION_ID = InsightVersion.releaseName();
	public String MEDE_COMPONENT_CODE = "MedeConnector";

	/////////////
	// Members:
	/////////////

	protected MedePublisher publisher;

	public MedeConnector(Hashtable parameters, MedePublisher publisher)
	{
		super(parameters);

		setVersionID(MEDE_VERSION_ID);
		setComponentCode(MEDE_COMPONENT_CODE);

		setMedePublisher(publisher);
	}

	@Override
	public String getImplementationName()
	{
		// dbConnectorGenerator must already be set, which the superclass constructor is expected
		// to do from the parameters.
		return "Multi-Entity Data Editor " + dbConnectorGenerator.getConnectorTypeString() + " Insight Backend";
	}

	public void setMedePublisher(MedePublisher publisher)
	{
		this.publisher = publisher;
	}

	/** Get the user's profile permissions.
		 @param profileID the profile's id number which should correspond
		 to a valid record in the IRPROFILE table.
		 @param userCollection the user's collection.
		 @return the MEDE permissions of the matching IRPROFILE entry, or 0 if none is found or on error. */
	public int getMedePermissions(int profileID, int userCollection)
	{
		// 0 is returned both when no IRPROFILE row matches and on error, so callers cannot tell a
		// missing profile from a profile with no MEDE permissions.
		int permissions = 0;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRPROFILE", null, "MEDEPermissions");
			query.appendToWhere("ProfileId = " + profileID );
			query.appendToWhere("CollectionId = " + userCollection );

			connector.setQuery(query.getQuery());
			connector.runQuery();
			if(connector.more())
			{
				permissions = connector.getIntegerField("MEDEPermissions");
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getMedePermissions():\n" + InsightUtilities.getStackTrace(exc));
			permissions = 0;
		}

		connector.close();
		return permissions;
	}

	/** Get the approval level for a profile and collection.
		 @param profileID the profile's id number which should correspond
		 to a valid record in the IRPROFILE table.
		 @param userCollection the user's collection.
		 @return an integer representing the approval level.  Return -1 to indicate there was an error. */
	public int getApprovalLevel(int profileID, int userCollection)
	{
		int approvalLevel = -1;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable("IRPROFILE", null, "ApprovalLevel");
			query.appendToWhere("ProfileId = " + profileID );
			query.appendToWhere("CollectionId = " + userCollection );

			connector.setQuery(query.getQuery());
			connector.runQuery();
			if(connector.more())
			{
				approvalLevel = connector.getIntegerField("ApprovalLevel");
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getApprovalLevel():\n" + InsightUtilities.getStackTrace(exc));
			approvalLevel = -1;
		}

		connector.close();
		return approvalLevel;
	}

	/**
	 * This function finds the userID from an entity lock.
	 **/
	public int getEntityLockUserID(int entityTypeID, long entityID)
	{
		return getEntityLockUserID(entityTypeID, entityID, null);
	}

	public int getEntityLockUserID(int entityTypeID, long entityID, DatabaseConnector connector)
	{
		// -1 means no lock row was found or the query failed. Callers comparing against a real
		// userID treat both as a mismatch.
		int lockingUserID = -1;
		if(connector == null)
		{
			connector = getDatabaseConnector();
		}

		try
		{
			// This read shares ENTITY_LOCK_OBJECT with lock creation and removal, so it never sees
			// a half-replaced lock row within this JVM.
			synchronized(ENTITY_LOCK_OBJECT)
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("IRENTITYLOCKS", null, "UserID");
				query.appendToWhere(
                    "IRENTITYLOCKS.EntityTypeID = "
					+ entityTypeID
					+ " AND "
					+ "IRENTITYLOCKS"
					+ ".EntityID = "
					+ entityID
				);

				connector.setQuery(query.getQuery());
				debugOut("Get entity lock user ID:\n" + connector.getQuery());
				connector.runQuery();
				if(connector.more())
				{
					lockingUserID = connector.getIntegerField("UserID");
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getEntityLockUserID():\n" + InsightUtilities.getStackTrace(exc));
			lockingUserID = -1;
		}

		// A connector passed in by the caller is closed here too. unlockEntity relies on the same
		// connector being reusable afterwards for its DELETE.
		if(connector != null)
		{
			connector.close();
		}

		return lockingUserID;
	}

	/** Check an entity's lock status, creating a lock for the user if none exists.
			@param entityTypeID the entity's type.
			@param entityID the entity's ID.
			@param userID the record id number in the IRUSERS table of the user requesting the lock. */
	public EntityLock getEntityLock(int entityTypeID, long entityID, int userID)
	{
		EntityLock lock = new EntityLock(entityTypeID, entityID);
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			// Synchronize with the other entity lock operations.
			synchronized(ENTITY_LOCK_OBJECT)
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("IRUSERS", null, "*");
				query.addTable("IRENTITYLOCKS", null, new String[]{ "EntityTypeID", "EntityID", "IsLocked", "LockTimeStamp" });

				query.addJoin(
					"IRUSERS",
					"IRENTITYLOCKS",
					"UserID",
					0
				);

				query.appendToWhere("EntityTypeID = " + entityTypeID + " AND " + "EntityID = " + entityID);

				connector.setQuery(query.getQuery());
				debugOut("Check entity lock query:\n" + connector.getQuery());
				connector.runQuery();
				// A joined row means some user holds a lock. Status 1 is returned to its holder
				// and 2 to anyone else. Lock age is not checked here; expiry is left to
				// unlockEntities.
				if(connector.more())
				{
					// Get the locking user and timestamp from the current lock.
					lock.setLockingUser(getInsightUser(connector));
					lock.setLockTimeStamp(new SimpleDate(connector.getFieldByName("LockTimeStamp")));

					if(lock.getLockingUser() != null && lock.getLockingUser().getUserID() == userID)
					{
						// The requesting user already holds the lock.
						lock.setLockStatus(1);
					}
					else
					{
						lock.setLockStatus(2);
					}
				}
				else
				{
					// The connector is closed and reused for each statement in turn. Its earlier
					// result set has already been read.
					connector.close();
					connector.setQuery("SELECT * FROM IRUSERS WHERE UserID = " + userID);
					connector.runQuery();
					lock.setLockingUser(connector.more() ? getInsightUser(connector) : null);

					// No previous lock exists, so get one.
					if(lock.getLockingUser() == null)
					{
						lock.setLockStatus(2);
					}
					else
					{
						// Delete any potential duplicate entity locks.
						connector.close();
						connector.setQuery(
							"DELETE FROM IRENTITYLOCKS" +
								" WHERE EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID
						);
						connector.runUpdateQuery();

						lock.setLockTimeStamp(new SimpleDate());

						// Add the new lock.
						StringBuffer fieldList = new StringBuffer(), valueList = new StringBuffer();
						SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
						sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2, valueList, entityTypeID);
						sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", 2, valueList, entityID);
						sqlGenUtil.appendFieldAndValue(fieldList, "UserID", 2, valueList, lock.getLockingUser().getUserID());
						sqlGenUtil.appendFieldAndValue(fieldList, "IsLocked", 2, valueList, 1);
						sqlGenUtil.appendFieldAndValue(fieldList, "LockTimeStamp", 1, valueList, lock.getLockTimeStamp().get());

						connector.close();
						connector.setQuery("INSERT INTO IRENTITYLOCKS" +
							" (" + fieldList.toString() + ")" + " VALUES ("	+ valueList.toString() + ")");
						debugOut("Insert entity lock cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();

						lock.setLockStatus(1);
					}
				}

				// The caller gets the lock with the user's ID set to -1. Code inspecting the
				// returned lock cannot use getUserID() to identify the holder.
				if(lock.getLockingUser() != null)
				{
					// Clear the locking user's ID before returning the lock.
					lock.getLockingUser().setUserID(-1);
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getEntityLock():\n" + InsightUtilities.getStackTrace(exc));
			lock.setLockStatus(2);
		}
		catch(Error err)
		{
			debugOut("Error in getEntityLock():\n" + InsightUtilities.getStackTrace(err));
			lock.setLockStatus(2);
		}

		connector.close();
		return lock;
	}

	/** Unlock an entity.  Deletes all entity lock info from the database.
			@param entityTypeID the entity's type.
			@param entityID the entity's ID. */
	public boolean unlockEntity(int entityTypeID, long entityID)
	{
		return unlockEntity(entityTypeID, entityID, -1, false);
	}

	/** Unlock an entity.  Deletes all entity lock info from the database.
			@param entityTypeID the entity's type.
			@param entityID the entity's ID.
			@param userID the user ID number of who to allow to unlock
			@param includeUserID indicates whether or not to delete the lock for a specific user */
	public boolean unlockEntity(int entityTypeID, long entityID, int userID, boolean includeUserID)
	{
		boolean unlocked = false;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			// Synchronize between checking entity lock status and creating new locks.
			synchronized(ENTITY_LOCK_OBJECT)
			{
				// The lock is removed only when the entity has no changes with status 1. With
				// includeUserID, the stored lock user must also equal userID. Both checks and the
				// delete run under the same monitor as lock creation.
				if(getEntityChangesCount(entityTypeID, entityID, 1, connector) == 0 && // and no pending changes for this entity.
					(!includeUserID || getEntityLockUserID(entityTypeID, entityID, connector) == userID))	// make sure we got the expected user ID for the lock.
				{
					String unlockEntityCmd = "DELETE FROM IRENTITYLOCKS" +
						" WHERE EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID;

					if(includeUserID)
					{
						// The extra UserID condition guards the delete in case the lock row
						// changed after the check.
						unlockEntityCmd += " AND UserID = " + userID;
					}

					connector.setQuery(unlockEntityCmd);
					debugOut("Unlock entity cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					// unlocked becomes true once the delete was attempted; the affected row count
					// is not checked.
					unlocked = true;
				}
				else
				{
					unlocked = false;
				}
			}
        }
        catch(Exception exc)
        {
            debugOut("Exception in unlockEntity():\n"
                + InsightUtilities.getStackTrace(exc));
            unlocked = false;
        }
        catch(Error err)
        {
            debugOut("Error in unlockEntity():\n"
                + InsightUtilities.getStackTrace(err));
            unlocked = false;
         }

        connector.close();
        return unlocked;
    }

	/** Unlock all entities that have been locked for more than 30 minutes. */
	public void unlockEntities(List processedEntityKeys)
	{
		unlockEntities(ENTITY_LOCK_TIMEOUT_MINS, processedEntityKeys);
	}

	/**
	 * Unlock all entities that have been locked for more than
	 * 'lockTimeoutMinutes' minutes.
	 *
	 * @param lockTimeoutMinutes The number of minutes after which entity locks with no changes will expire.
	 * @param processedEntityKeys A list of keys representing completed entities that may need to be unlocked.
	 */
	public void unlockEntities(int lockTimeoutMinutes, List processedEntityKeys)
	{
		DatabaseConnector connector = getDatabaseConnector();
		DatabaseConnector entityUnlocker = getDatabaseConnector();

		try
		{
			// The cutoff is now minus lockTimeoutMinutes. Example: with 30 and a current time of
			// 12:00, locks stamped before 11:30 that have no status-1 changes are deleted.
			SimpleDate expirationDate = new SimpleDate();
			expirationDate.add(Calendar.MINUTE, -lockTimeoutMinutes);

			connector.setQuery(
				"SELECT EntityTypeID, EntityID FROM IRENTITYLOCKS" +
				" WHERE ( SELECT COUNT(*) FROM IRENTITYCHANGES" +
				" WHERE IRENTITYLOCKS.EntityTypeID = IRENTITYCHANGES.EntityTypeID" +
				" AND IRENTITYLOCKS.EntityID = IRENTITYCHANGES.EntityID" +
				" AND ChangeStatus = 1) = 0 AND LockTimeStamp < '" + expirationDate.get() + "'" +
				" ORDER BY LockTimeStamp"
			);

			debugOut("Get expired entity locks query:\n" + connector.getQuery());
			connector.runQuerySafe();

			// connector still holds the open result set, so the deletes go through the separate
			// entityUnlocker connector.
			while(connector.more())
			{
				// Delete the expired lock with a separate connector.
				entityUnlocker.setQuery("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = " + connector.getIntegerField("EntityTypeID") +
					" AND EntityID = " + connector.getLongField("EntityID"));

				debugOut("Unlock entity cmd:\n" + entityUnlocker.getQuery());
				entityUnlocker.runUpdateQuery();
				entityUnlocker.close();

				connector.next();
			}

			connector.close();

			if(processedEntityKeys != null && processedEntityKeys.size() > 0)
			{
				final int ENTITY_KEY_PAGE_SIZE = 50;

				List entityKeyPage = new Vector(Math.min(ENTITY_KEY_PAGE_SIZE, processedEntityKeys.size()));

				String entitiesSubClause;
				// i advances in the inner loop, so each page takes the next 50 keys. Example: 120
				// keys make pages of 50, 50 and 20.
				for(int i = 0; processedEntityKeys != null && i < processedEntityKeys.size(); )
				{
					entityKeyPage.clear();
					for(int j = i; j < processedEntityKeys.size() && entityKeyPage.size() < ENTITY_KEY_PAGE_SIZE; ++j)
					{
						entityKeyPage.add(processedEntityKeys.get(j));
						++i;
					}

					entitiesSubClause = createEntitiesSubClause(entityKeyPage, "IRENTITYLOCKS");
					// Only locks on the processed entities with no status-1 changes are removed,
					// whatever their age.
					if(entityKeyPage.size() > 0 && entitiesSubClause != null && entitiesSubClause.length() > 0)
					{
						connector.setQuery(
							"SELECT EntityTypeID, EntityID FROM IRENTITYLOCKS" +
							" WHERE ( SELECT COUNT(*) FROM IRENTITYCHANGES" +
							" WHERE IRENTITYLOCKS.EntityTypeID = IRENTITYCHANGES.EntityTypeID" +
							" AND IRENTITYLOCKS.EntityID = IRENTITYCHANGES.EntityID" +
							" AND ChangeStatus = 1) = 0 AND (" + entitiesSubClause + ")" +
							" ORDER BY LockTimeStamp"
						);

						debugOut("Get unnecessary entity locks query:\n" + connector.getQuery());
						connector.runQuerySafe();

						while(connector.more())
						{
							// connector holds the result set, so the deletes go through
							// the separate entityUnlocker connector.
							entityUnlocker.setQuery("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = " + connector.getIntegerField("EntityTypeID") +
								" AND EntityID = " + connector.getLongField("EntityID"));

							debugOut("Unlock entity cmd:\n" + entityUnlocker.getQuery());
							entityUnlocker.runUpdateQuery();
							entityUnlocker.close();

							connector.next();
						}

						connector.close();
					}
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in unlockEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
		catch(Error err)
		{
			debugOut("Error in unlockEntities():\n" + InsightUtilities.getStackTrace(err));
		}

		// Both connectors are closed again here, so an exception part way through still releases
		// them.
		connector.close();
		entityUnlocker.close();
	}

	/**
	 Save a list of entity changes as single change lists.
			@param uniqueCollectionID a unique id number to be associated with
			each entity change committed with this collection.  If null, value
			is retrieved from DB.
			@param changes a list of entity changes.
			@param profileID the profile the user is using
			@param userCollection the user's collection
			@param userID the user ID of the user who is saving the changes */
	public boolean saveEntityChanges(
	    Integer uniqueCollectionID, List changes, int profileID, int userCollection, int userID, boolean verifyEntityLock)
	{
		// An empty change list or a negative userID returns false without querying the approval
		// level.
		if(changes != null && changes.size() > 0 && userID > -1)
		{
			return saveEntityChanges(uniqueCollectionID, changes, getApprovalLevel(profileID, userCollection), userID, verifyEntityLock);
		}

		return false;
	}

	/**
     * Parses a list of entity changes into single change lists and then
     * saves them.
     *
	 * @param uniqueCollectionID a unique id number to be associated with
	 * each entity change committed with this collection.  If null, value
	 * is retrieved from DB.
	 * @param changes a list of entity changes.
	 * @param approvalLevel the approval level of the user who is saving the changes
	 * @param userID the user ID of the user who is saving the changes */
	public boolean saveEntityChanges(
        Integer uniqueCollectionID, List changes, int approvalLevel,
        int userID, boolean verifyEntityLock)
	{
		// An approvalLevel of -1 is the error value from getApprovalLevel, so a failed lookup
		// stops the save.
		if(changes != null && changes.size() > 0 && approvalLevel > -1 && userID > -1)
		{
			EntityChangeListBuilder builder = new EntityChangeListBuilder();

			for(int i = 0; i < changes.size(); i++)
			{
				builder.addEntityChange((EntityChange)changes.get(i));
			}

			List changeLists = builder.getEntityChangeLists();
			for(int i = 0; changeLists != null && i < changeLists.size(); i++)
			{
				EntityChangeList changeList = (EntityChangeList)changeLists.get(i);

				changeList.setApprovalLevel(approvalLevel);
				changeList.setUserID(userID);

				// Change lists are saved one by one and the loop stops at the first failure. Lists
				// saved before it are not undone here.
				if(!saveEntityChanges(uniqueCollectionID, changeList, verifyEntityLock, null, null, null))
				{
					// bail if one fails.
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/** Save an entity change list.
	 @param uniqueCollectionID a unique id number to be associated with
	 each entity change committed with this collection.  If null, value
	 is retrieved from DB.
	 @param tracker an entity change list.
	 @param profileID the profile the user is using
	 @param userCollection the user's collection */
	public boolean saveEntityChanges(
	    Integer uniqueCollectionID, EntityChangeList tracker, int profileID,
	    int userCollection, Map entityIDChanges)
	{
		// This overload always verifies the entity lock.
		return saveEntityChanges(uniqueCollectionID, tracker, profileID, userCollection, true, entityIDChanges);
	}

	/** Save an entity change list.
	 @param uniqueCollectionID a unique id number to be associated with
	 each entity change committed with this collection.  If null, value
	 is retrieved from DB.
	 @param tracker an entity change list.
	 @param profileID the profile the user is using
	 @param userCollection the user's collection */
	public boolean saveEntityChanges(
	    Integer uniqueCollectionID, EntityChangeList tracker, int profileID,
	    int userCollection, boolean verifyEntityLock, Map entityIDChanges)
	{
		if(tracker != null)
		{
			return saveEntityChanges(uniqueCollectionID, tracker, getApprovalLevel(profileID, userCollection), verifyEntityLock, entityIDChanges, null);
		}

		return false;
	}

	/** Save an entity change list.
	 @param uniqueCollectionID a unique id number to be associated with
	 each entity change committed with this collection.  If null, value
	 is retrieved from DB.
	 @param tracker an entity change list.
	 @param approvalLevel the level of approval for this change.
	 @param verifyEntityLock indicates if this code should verify the lock before attempting to save.  This is
	 to avoid excess locks checks when saving many EntityChangeLists */
	public boolean saveEntityChanges(
	    Integer uniqueCollectionID, EntityChangeList tracker, int approvalLevel,
	    boolean verifyEntityLock, Map entityIDChanges, SqlBatchController sqlBatchController)
	{
		// approvalLevel is stamped on the tracker before delegating. A negative level, including
		// the -1 from a failed lookup, returns false and saves nothing.
		if(tracker != null && approvalLevel > -1)
		{
			tracker.setApprovalLevel(approvalLevel);
			return saveEntityChanges(uniqueCollectionID, tracker, verifyEntityLock, entityIDChanges, null, sqlBatchController);
		}

		return false;
	}
}
