package com.talrabex.insight.server.inscribe;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.indexer.TrinityFieldProfile;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MedeConnector extends TrinityConnector
{
	/**
	 * The template puts $S1 in the window.open URL argument; the window is centred from the screen
	 * size.
	 */
	static public final String browserRTLImage = "http://www.vendor.example/support/remotelaunch/icon.gif";

	static public final String remoteLaunchLinkTemplate =
		"<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1'," +
		"'RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257)" +
		" /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) " +
		"/2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in " +
		"Insight&#8482;]</a>";

	/**
	 * Default age after which a lock with no pending changes is removed by unlockEntities().
	 */
	static public final int ENTITY_LOCK_TIMEOUT_MINS = 30;
	/**
	 * Cap on ids in one IN list.
	 */
	static public final int ID_LIST_BLOCK_SIZE = 50;
	/**
	 * Static, so lock check, insert and delete are serialized across all instances in this JVM,
	 * though not across processes sharing the database.
	 */
	static protected final Object ENTITY_LOCK_OBJECT = new Object();
	static protected final Object ENTITY_ID_LOCK_OBJECT = new Object();
	static protected final Object CHANGE_ID_LOCK_OBJECT = new Object();

	/**
	 * Returns "[table.]FieldID IN (...)" over the distinct field IDs of both arrays, field
	 * profiles first. Null arrays and null entries are skipped; with no IDs the result is "", so
	 * callers must not append it blindly.
	 */
	static public String createFieldIDClause(TrinityFieldProfile[] fieldProfiles, TrinityFieldProfile[] sortProfiles, String tableName)
	{
		Vector idUnion = new Vector(1);

		// Combine the two arrays of profiles into one vector and then extract the ids
		// from the union profile vector
		//
		for (int i = 0; ((fieldProfiles != null) && (i < fieldProfiles.length)); i++)
		{
			if ((fieldProfiles[i] != null) && !intExistsInVector(idUnion, fieldProfiles[i].fieldID))
			{
				idUnion.addElement(new Integer(fieldProfiles[i].fieldID));
			}
		}

		for (int i = 0; ((sortProfiles != null) && (i < sortProfiles.length)); i++)
		{
			if ((sortProfiles[i] != null) && !intExistsInVector(idUnion, sortProfiles[i].fieldID))
			{
				idUnion.addElement(new Integer(sortProfiles[i].fieldID));
			}
		}

		// Create the IN () string from the id union vector and add it to the clause string
		//
		String listingStr = InsightUtilities.getListString(idUnion); // comma separated list
		StringBuffer unionString = new StringBuffer();

		if (listingStr.length() > 0)
		{
			String tablePrefix = "";

			// Create the sub clause needed in the SQL
			// Ex: FieldID IN (1, 2, 3, 4)
			//
			if ((tableName != null) && (tableName.length() > 0))
			{
				tablePrefix = tableName + ".";
			}

			unionString.append(tablePrefix + "FieldID IN (" + listingStr + ")");
		}

		return( unionString.toString() );
	}

	/**
	 *	This method asks for the entityTypeID and entityID separated into two fields,
	 *	assuming they are named EntityTypeID and EntityID, respectively, in the table
	 *	given by the table name. It will form a string for use in a SQL SELECT statement.
	 */
	static public String createEntitiesSubClause(List entityKeys, String tableName)
	{
		return( createEntitiesSubClause(entityKeys, tableName, "EntityTypeID", "EntityID") );
	}

	/**
	 * Builds "(type = T AND id IN (...))" clauses OR-joined, one per block of up to
	 * ID_LIST_BLOCK_SIZE distinct ids per type. Example: 120 distinct ids of one type give three
	 * clauses of 50, 50 and 20 ids. Returns "" for a null or empty key list.
	 */
	static public String createEntitiesSubClause(List entityKeys, String tableName,
																				String entityTypeIDColumnName,
																				String entityIDColumnName)
	{
		StringBuffer subClause = new StringBuffer();
		List entitiesByType = null;
		EntityKey entityKey = null;
		Long entityID = null;
		int entityTypeID = 0;
		List groupedEntities = null;
		List entityIDs = new Vector(0);

		// A non-blank table name is trimmed and given a trailing dot; otherwise the columns are
		// left unqualified.
		if ((tableName != null) && (tableName.trim().length() > 0))
		{
			tableName = tableName.trim() + '.';
		}
		else
		{
			tableName = "";
		}

		groupedEntities = groupEntitiesByType(entityKeys);

		// For each entity group, create entity SQL clauses in blocks of up to
		// ID_LIST_BLOCK_SIZE entity ids
		//
		for (int i = 0; (i < groupedEntities.size()); i++)
		{
			entitiesByType = (List)groupedEntities.get(i);
			for (int j = 0; (j < entitiesByType.size()); )
			{
				entityIDs.clear();

				// Build one or more lists of IDs for this particular EntityTypeID
				//
				for (int idCount = 0; j < entitiesByType.size(); )
				{
					entityKey = (EntityKey)entitiesByType.get(j++);

					entityTypeID = entityKey.getEntityTypeID();
					entityID = new Long(entityKey.getEntityID());

					// Duplicate ids are skipped and do not count toward the block limit.
					if (!entityIDs.contains(entityID))
					{
						entityIDs.add(entityID);

						// Enforce list boundaries
						//
						idCount++;
						if (idCount >= ID_LIST_BLOCK_SIZE)
						{
							break;
						}
					}
				}

				if (entityIDs.size() > 0)
				{
					if (subClause.length() > 0)
					{
						subClause.append(" OR ");
					}

					// Append entity clause
					//
					subClause.append("(" + tableName + entityTypeIDColumnName + " = " + entityTypeID +
							  " AND " + tableName + entityIDColumnName + " IN (" +
								InsightUtilities.getListString(entityIDs) + "))");
				}
			}
		}

		return( subClause.toString() );
	}

	static public List createEntitiesSubClauseList(List entityKeys, String tableName)
	{
		return( createEntitiesSubClauseList(entityKeys, tableName, "EntityTypeID", "EntityID") );
	}

	/**
	 * Splits the same OR-joined clauses as createEntitiesSubClause into several strings of at most
	 * three blocks each, so each string can go into its own query. With no keys the list holds a
	 * single empty string, never an empty list.
	 */
	static public List createEntitiesSubClauseList(List entityKeys, String tableName,
																								String entityTypeIDColumnName,
																								String entityIDColumnName)
	{
		List subClauseList = new Vector(0);
		StringBuffer subClause = new StringBuffer();
		List entitiesByType = null;
		EntityKey entityKey = null;
		Long entityID = null;
		int entityTypeID = 0;
		List groupedEntities = null;
		List entityIDs = new Vector(0);
		int breakCount = 0;

		if ((tableName != null) && (tableName.trim().length() > 0))
		{
			tableName = tableName.trim() + '.';
		}
		else
		{
			tableName = "";
		}

		groupedEntities = groupEntitiesByType(entityKeys);

		// For each entity group, create entity SQL clauses in blocks of up to
		// ID_LIST_BLOCK_SIZE entity ids
		//
		for (int i = 0; (i < groupedEntities.size()); )
		{
			entitiesByType = (List)groupedEntities.get(i++);
			for (int j = 0; (j < entitiesByType.size()); )
			{
				entityIDs.clear();

				// Build one or more lists of IDs for this particular EntityTypeID
				//
				for (int idCount = 0; j < entitiesByType.size(); )
				{
					entityKey = (EntityKey)entitiesByType.get(j++);

					entityTypeID = entityKey.getEntityTypeID();
					entityID = new Long(entityKey.getEntityID());

					if (!entityIDs.contains(entityID))
					{
						entityIDs.add(entityID);

						// Enforce list boundaries
						//
						idCount++;
						if (idCount >= ID_LIST_BLOCK_SIZE)
						{
							break;
						}
					}
				}

				if (entityIDs.size() > 0)
				{
					if (subClause.length() > 0)
					{
						subClause.append(" OR ");
					}

					// Append entity clause
					//
					subClause.append("(" + tableName + entityTypeIDColumnName + " = " + entityTypeID +
							  " AND " + tableName + entityIDColumnName + " IN (" +
								InsightUtilities.getListString(entityIDs) + "))");

					// Split the clauses into separate list elements every three blocks.
					//
					++breakCount;
					// A new element is started only when keys remain in this group or more groups
					// follow, so the final element is never an empty string when there was input.
					// Example: seven blocks give elements of 3, 3 and 1 blocks.
					if (breakCount > 2)
					{
						if ((j < entitiesByType.size()) || (i < groupedEntities.size()))
						{
							subClauseList.add(subClause.toString());
							subClause = new StringBuffer();
							breakCount = 0;
						}
					}
				}
			}
		}

		subClauseList.add(subClause.toString());

		return( subClauseList );
	}


	/**
	 * Groups keys by entity type, keeping the order in which each type first appears. Every group
	 * holds at least one key, so get(0) below is safe. A null list gives no groups.
	 */
	static public List groupEntitiesByType(List entities)
	{
		List entityGroupings = new Vector(0);
		EntityKey entity = null;
		List grouping = null;

		for (int i = 0; ((entities != null) && (i < entities.size())); i++)
		{
			entity = (EntityKey)entities.get(i);
			grouping = null;

			// Check grouping vector for an entity with the same type ID as this entity
			//
			for (int j = entityGroupings.size() - 1; j >= 0; j--)
			{
				grouping = (List)entityGroupings.get(j);
				if (((EntityKey)grouping.get(0)).getEntityTypeID() == entity.getEntityTypeID())
				{
					break;
				}
				else
				{
					grouping = null;
				}
			}

			// If not found, add entity group to entity groupings
			//
			if (grouping == null)
			{
				grouping = new Vector(1);
				entityGroupings.add(grouping);
			}

			grouping.add(entity);
		}

		return( entityGroupings );
	}

	public String MEDE_VERSION_ID = InsightVersion.releaseName();
	public String MEDE_COMPONENT_CODE = "MedeConnector";

	protected MedePublisher publisher;

	/* constructor for the connector */
 	public MedeConnector(Hashtable parameters, MedePublisher publisher)
 	{
 		// The base class must be built before the version, component code and publisher are set on
 		// it.
 		super(parameters);

 		setVersionID(MEDE_VERSION_ID);
 		setComponentCode(MEDE_COMPONENT_CODE);
 		setMedePublisher(publisher);
 	}

	/* get the printable name of this connector */
 	public String getImplementationName()
 	{
 		return( "Multi-Entity Data Editor " + dbConnectorGenerator.getConnectorTypeString() + " Insight Backend" );
 	}

	/**
	  * Sets the publisher used by this connector.
	  */
 	public void setMedePublisher(MedePublisher publisher)
 	{
 		this.publisher = publisher;
 	}

	/**
	 * Returns 0 when no profile row matches or the query fails.
	 */
	public int getMedePermissions(int profileID, int userCollection)
	{
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = null;
		int permissions = 0;

		try
		{
			query = getQueryGenerator();
			query.addTable("IRPROFILE", null, "MEDEPermissions");
			query.appendToWhere("ProfileId = " + profileID);
			query.appendToWhere("CollectionId = " + userCollection);

			connector.setQuery(query.getQuery());
			connector.runQuery();

			if (connector.more())
			{
				permissions = connector.getIntegerField("MEDEPermissions");
			}
		}
		catch (Exception exc)
		{
		 	debugOut("Exception in getMedePermissions():\n" + InsightUtilities.getStackTrace(exc));
		 	permissions = 0;
		}

		connector.close();
		return( permissions );
	}


	/**
	 * Returns -1 when no profile row matches or the query fails.
	 */
	public int getApprovalLevel(int profileID, int userCollection)
	{
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = null;
		int approvalLevel = -1;

		try
		{
			query = getQueryGenerator();
			query.addTable("IRPROFILE", null, "ApprovalLevel");
			query.appendToWhere("ProfileId = " + profileID);
			query.appendToWhere("CollectionId = " + userCollection);

			connector.setQuery(query.getQuery());
			connector.runQuery();

			if (connector.more())
			{
				approvalLevel = connector.getIntegerField("ApprovalLevel");
			}
		}
		catch (Exception exc)
		{
		 	debugOut("Exception in getApprovalLevel():\n" + InsightUtilities.getStackTrace(exc));
		 	approvalLevel = -1;
		}

		connector.close();
		return( approvalLevel );
	}


	public int getEntityLockUserID(int entityTypeID, long entityID)
	{
		return( getEntityLockUserID(entityTypeID, entityID, null) );
	}

	/**
	 * Returns the UserID holding the lock, or -1 when there is none or the query fails. The
	 * connector is closed on return even when the caller passed it in.
	 */
	public int getEntityLockUserID(int entityTypeID, long entityID, DatabaseConnector connector)
	{
		SqlQueryGenerator query = null;
		int lockingUserID = -1;

		if (connector == null)
		{
			connector = getDatabaseConnector();
		}

		try
		{
			synchronized (ENTITY_LOCK_OBJECT)
			{
				query = getQueryGenerator();
				query.addTable("IRENTITYLOCKS", null, "UserID");
				query.appendToWhere("IRENTITYLOCKS.EntityTypeID = " + entityTypeID +
														" AND IRENTITYLOCKS" + ".EntityID = " + entityID);

				connector.setQuery(query.getQuery());
				debugOut("Get entity lock user ID:\n" + connector.getQuery());
				connector.runQuery();

				if (connector.more())
				{
					lockingUserID = connector.getIntegerField("UserID");
				}
			}
		}
		catch (Exception exc)
		{
		 	debugOut("Exception in getEntityLockUserID():\n" + InsightUtilities.getStackTrace(exc));
		 	lockingUserID = -1;
		}

		if (connector != null)
		{
			connector.close();
		}

		return( lockingUserID );
	}


	/**
	 *	Returns the status information about the attempt (or to be attempted)
	 * to lock the entity with which this object is associated.
	 *
	 * @param userID a user id to see what locks this user already has
	 *              if this is "-1", then no user locks will be found
	 *              i.e. looking to see if an entity is locked by any possible user.
	 *              If looking to see if entity is locked by an specific user
	 *              set this param with the user ID.
	 */
	public EntityLock getEntityLock(int entityTypeID, long entityID, int userID)
	{
		// Lock status 1 means the entity is now locked by userID; 2 means another user holds it,
		// userID was not found, or an error occurred.
		EntityLock lock = new EntityLock(entityTypeID, entityID);
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator query = null;

		try
		{
			synchronized (ENTITY_LOCK_OBJECT)
			{
				query = getQueryGenerator();
				query.addTable("IRUSERS", null, "*");
				query.addTable("IRENTITYLOCKS", null, new String[] { "EntityTypeID", "EntityID", "IsLocked",
									"LockTimeStamp" });
				query.addJoin("IRUSERS", "IRENTITYLOCKS", "UserID", 0);
				query.appendToWhere("EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID);

				connector.setQuery(query.getQuery());
				debugOut("Check entity lock query:\n" + connector.getQuery());
				connector.runQuery();

				// If a record was returned, and the user ID in the record equals
				// the given user ID, then the entity has been locked by the
				// given user.
				//
				if (connector.more())
				{
					lock.setLockingUser(getInsightUser(connector));
					lock.setLockTimeStamp(new SimpleDate(connector.getFieldByName("LockTimeStamp")));

					// A lock already held by the same user counts as acquired, so locking again is
					// harmless and refreshes nothing.
					if ((lock.getLockingUser() != null) && (lock.getLockingUser().getUserID() == userID))
					{
						lock.setLockStatus(EntityLock.LOCK_SUCCEEDED);
					}
					else
					{
						lock.setLockStatus(EntityLock.LOCK_FAILED);
					}
				}

				// Else Insert a record for the entity into the IRENTITYLOCKS table
				// associated with the current user saying that this entity has been locked.
				//
				else
				{
					// The lock SELECT is closed before the connector is reused for the user
					// lookup.
					connector.close();

					// Get the user
					//
					connector.setQuery("SELECT * FROM IRUSERS WHERE UserID = " + userID);
					connector.runQuery();
					lock.setLockingUser(connector.more() ? getInsightUser(connector) : null);

					// If user not found, set status message and return given lock
					//
					if (lock.getLockingUser() == null)
					{
						lock.setLockStatus(EntityLock.LOCK_FAILED);
					}
					else
					{
						// Delete any locks on this entity first
						//
						connector.close();
						// Clears every row for this entity before inserting, so the entity ends up
						// with exactly one lock row.
						connector.setQuery("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = " +
								entityTypeID + " AND EntityID = " + entityID);
						connector.runUpdateQuery();

						// Insert entity lock
						//
						lock.setLockTimeStamp(new SimpleDate());

						StringBuffer fieldList = new StringBuffer();
						StringBuffer valueList = new StringBuffer();
						SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

						sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", 2,
								valueList, entityTypeID);
						sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", 2,
								valueList, entityID);
						sqlGenUtil.appendFieldAndValue(fieldList, "UserID", 2,
								valueList, lock.getLockingUser().getUserID());
						sqlGenUtil.appendFieldAndValue(fieldList, "IsLocked", 2,
								valueList, 1);
						// The timestamp goes in with a type code different from the numeric
						// fields.
						sqlGenUtil.appendFieldAndValue(fieldList, "LockTimeStamp", 1,
								valueList, lock.getLockTimeStamp().get());

						connector.close();

						connector.setQuery("INSERT INTO IRENTITYLOCKS (" + fieldList.toString() + ")" +
								" VALUES (" + valueList.toString() + ")");
						debugOut("Insert entity lock cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();
						lock.setLockStatus(EntityLock.LOCK_SUCCEEDED);
					}
				}

				if (lock.getLockingUser() != null)
				{
					// The returned lock never carries the locking user's real ID, whether the lock
					// was found or created.
					lock.getLockingUser().setUserID(-1);
				}
			}
		}
		catch (Exception exc)
		{
		 	debugOut("Exception in getEntityLock():\n" + InsightUtilities.getStackTrace(exc));
		 	lock.setLockStatus(EntityLock.LOCK_FAILED);
		}
		catch (Error err)
		{
		 	debugOut("Error in getEntityLock():\n" + InsightUtilities.getStackTrace(err));
		 	lock.setLockStatus(EntityLock.LOCK_FAILED);
		}

		connector.close();
		return( lock );
	}


	/**
	 *	Returns whether or not the given entity was successfully deleted from
	 *	the IRENTITYLOCKS table.
	 */
	public boolean unlockEntity(int entityTypeID, long entityID)
	{
		return( unlockEntity(entityTypeID, entityID, -1, false) );
	}

	/**
	 * Deletes the lock only when getEntityChangesCount with status 1 is zero and, if includeUserID
	 * is set, the lock belongs to userID. Returns false when it does not delete or on error.
	 */
	public boolean unlockEntity(int entityTypeID, long entityID, int userID, boolean includeUserID)
	{
		boolean unlocked = false;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			synchronized (ENTITY_LOCK_OBJECT)
			{
				// This shares the connector with the two checks, which close it; the DELETE below
				// then sets a new query on it.
				if ((getEntityChangesCount(entityTypeID, entityID, 1, connector) == 0) &&
						(!includeUserID || (getEntityLockUserID(entityTypeID, entityID, connector) == userID)))
				{
					String unlockEntityCmd = "DELETE FROM IRENTITYLOCKS" +
																	 " WHERE EntityTypeID = " + entityTypeID +
																	 " AND EntityID = " + entityID;
					if (includeUserID)
					{
						unlockEntityCmd += " AND UserID = " + userID;
					}

					connector.setQuery(unlockEntityCmd);
					debugOut("Unlock entity cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					unlocked = true;
				}
				else
				{
					unlocked = false;
				}
			}
		}
		catch (Exception exc)
		{
		 	debugOut("Exception in unlockEntity():\n" + InsightUtilities.getStackTrace(exc));
		 	unlocked = false;
		}
		catch (Error err)
		{
		 	debugOut("Error in unlockEntity():\n" + InsightUtilities.getStackTrace(err));
		 	unlocked = false;
		}

		connector.close();
		return( unlocked );
	}


	public void unlockEntities(List processedEntityKeys)
	{
		unlockEntities(ENTITY_LOCK_TIMEOUT_MINS, processedEntityKeys);
	}


	/**
	 * First removes every lock older than lockTimeoutMinutes that has no changes with ChangeStatus
	 * 1, then removes locks for the given keys under the same change test regardless of age.
	 * Errors are only logged.
	 */
	public void unlockEntities(int lockTimeoutMinutes, List processedEntityKeys)
	{
		DatabaseConnector connector = getDatabaseConnector();
		// A second connector is needed because deletes run while the first one is still reading
		// results.
		DatabaseConnector entityUnlocker = getDatabaseConnector();
		SimpleDate expirationDate = null;

		try
		{
			// Remove all entity locks that have timed out
			//
			// Find expiration date
			//
			expirationDate = new SimpleDate();
			// Example: with 30 minutes at 12:00, locks stamped before 11:30 qualify.
			expirationDate.add(Calendar.MINUTE, -lockTimeoutMinutes);

			// Find locks with 0 incomplete entity changes and lock timestamps before the
			// expiration date
			//
			connector.setQuery("SELECT EntityTypeID, EntityID FROM IRENTITYLOCKS" +
												 " WHERE ( SELECT COUNT(*) FROM IRENTITYCHANGES WHERE" +
												 " IRENTITYLOCKS.EntityTypeID = IRENTITYCHANGES.EntityTypeID" +
												 " AND IRENTITYLOCKS.EntityID = IRENTITYCHANGES.EntityID" +
												 " AND ChangeStatus = 1) = 0" +
												 " AND LockTimeStamp < '" + expirationDate.get() + "'" +
												 " ORDER BY LockTimeStamp");
			debugOut("Get expired entity locks query:\n" + connector.getQuery());
			connector.runQuerySafe();

			while (connector.more())
			{
				entityUnlocker.setQuery("DELETE FROM IRENTITYLOCKS" +
																" WHERE EntityTypeID = " + connector.getIntegerField("EntityTypeID") +
																" AND EntityID = " + connector.getLongField("EntityID"));
				debugOut("Unlock entity cmd:\n" + entityUnlocker.getQuery());
				entityUnlocker.runUpdateQuery();
				entityUnlocker.close();

				connector.next();
			}
			connector.close();

			// If the list of entities to unlock is non-null and non-zero, then check
			// them to see if there are still any of them which needn't be locked.  This
			// can occur if, say, a client application logs in and locks all assets as
			// it processes them and then logs out without disconnecting.
			//
			if ((processedEntityKeys != null) && (processedEntityKeys.size() > 0))
			{
				// The list of EntityKeys will be iterated over in blocks of this
				// size.
				//
				final int ENTITY_KEY_PAGE_SIZE = 50;

				// i advances inside the inner loop, so each pass takes the next page of up to 50
				// keys.
				List entityKeyPage = new Vector(Math.min(ENTITY_KEY_PAGE_SIZE, processedEntityKeys.size()));
				String entitiesSubClause;

				for (int i = 0; (processedEntityKeys != null) && (i < processedEntityKeys.size()); )
				{
					// Build the individual boolean clauses for the query
					//
					entityKeyPage.clear();
					for (int j = i; (j < processedEntityKeys.size()) && (entityKeyPage.size() < ENTITY_KEY_PAGE_SIZE); j++)
					{
						entityKeyPage.add(processedEntityKeys.get(j));
						i++;
					}
					// One page may still produce several OR-joined type clauses, since the keys
					// are grouped by type.
					entitiesSubClause = createEntitiesSubClause(entityKeyPage, "IRENTITYLOCKS");

					// Get each of the unnecessary entity locks from the database and
					// delete them.
					//
					if ((entityKeyPage.size() > 0) && (entitiesSubClause != null) && (entitiesSubClause.length() > 0))
					{
						connector.setQuery("SELECT EntityTypeID, EntityID FROM IRENTITYLOCKS" +
															 " WHERE ( SELECT COUNT(*) FROM IRENTITYCHANGES WHERE" +
															 " IRENTITYLOCKS.EntityTypeID = IRENTITYCHANGES.EntityTypeID" +
															 " AND IRENTITYLOCKS.EntityID = IRENTITYCHANGES.EntityID" +
															 " AND ChangeStatus = 1) = 0" +
															 " AND " + "(" + entitiesSubClause + ")" +
															 " ORDER BY LockTimeStamp");
						debugOut("Get unnecessary entity locks query:\n" + connector.getQuery());
						connector.runQuerySafe();

						while (connector.more())
						{
							entityUnlocker.setQuery("DELETE FROM IRENTITYLOCKS" +
																			" WHERE EntityTypeID = " + connector.getIntegerField("EntityTypeID") +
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
		catch (Exception exc)
		{
		 	debugOut("Exception in unlockEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
		catch (Error err)
		{
		 	debugOut("Error in unlockEntities():\n" + InsightUtilities.getStackTrace(err));
		}

		connector.close();
		entityUnlocker.close();
	}

	/**
	 *	Saves the given changes using the approval level of the given profile and collection.
	 */
 	public boolean saveEntityChanges(Integer uniqueCollectionID, List changes, int profileID, int userCollection, int userID, boolean verifyEntityLock)
 	{
 		boolean changesSaved = false;
 		int approvalLevel = 0;

 		// Send the changes on with the looked-up approval level
 		//
 		if ((changes != null) && (changes.size() > 0) && (userID > -1))
 		{
 			approvalLevel = getApprovalLevel(profileID, userCollection);
 			changesSaved = saveEntityChanges(uniqueCollectionID, changes, approvalLevel, userID, verifyEntityLock);
 		}

 		return( changesSaved );
 	}

} // class MedeConnector
