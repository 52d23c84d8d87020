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
 * This class provides database access for the multi-entity data editor (MEDE).
 */
public class MedeConnector
	extends TrinityConnector
	{
	public static final int ENTITY_LOCK_TIMEOUT_MINS = 30;
	public static final int ID_LIST_BLOCK_SIZE = 50;

	/**
	 * Locks used to synchronize access to the database.
	 */
	protected static final Object ENTITY_LOCK_OBJECT = new Object();
	protected static final Object ENTITY_ID_LOCK_OBJECT = new Object();
	protected static final Object CHANGE_ID_LOCK_OBJECT = new Object();

	/**
	 * Creates a single SQL subclause that tests FieldID values for a given
	 * set of certain TrinityFieldProfile objects.
	 */
	public static String createFieldIDClause(
			TrinityFieldProfile[] commonFields, TrinityFieldProfile[] addrFields, String tableAlias)
		{
		Vector usedFieldIDs = new Vector(1);
		String titleFieldIDs;
		StringBuffer clause;

		//First, get all field IDs that will be used in the entity. //
		for(int i = 0; commonFields != null && i < commonFields.length; i++)
			{
			// Null profiles are skipped and repeated field IDs are kept once, so fields shared by
			// both arrays appear only once in the IN list.
			if(commonFields[i] != null && !intExistsInVector(usedFieldIDs, commonFields[i].fieldID))
				{
				usedFieldIDs.addElement(new Integer(commonFields[i].fieldID));
				}
			}
		for(int i = 0; addrFields != null && i < addrFields.length; i++)
			{
			if(addrFields[i] != null && !intExistsInVector(usedFieldIDs, addrFields[i].fieldID))
				{
				usedFieldIDs.addElement(new Integer(addrFields[i].fieldID));
				}
			}

		//Convert the field IDs to useful SQL query string, and append to the clause //
		titleFieldIDs = InsightUtilities.getListString(usedFieldIDs);
		clause = new StringBuffer();
		// With no usable field IDs the result is an empty string, not "FieldID IN ()"; callers
		// must handle an empty clause.
		if(titleFieldIDs.length() > 0)
			{
			String tableName = "";

			if(tableAlias != null && tableAlias.length() > 0)
				{
				tableName = tableAlias + ".";
				}
			clause.append(tableName + "FieldID IN (" + titleFieldIDs + ")");
			}

		return clause.toString();
		}

	/**
	 * Creates a complicated SQL query clause that tests certain EntityTypeID/
	 * EntityID pairs.
	 */
	public static String createEntitiesSubClause(List entities, String tableAlias)
		{
		return createEntitiesSubClause(entities, tableAlias, "EntityTypeID", "EntityID");
		}

	/**
	 * Creates a complicated SQL query clause that tests certain EntityTypeID/
	 * EntityID pairs.  An alternative to the other createEntitiesSubClause
	 * method, this allows column names to be specified for the EntityTypeID
	 * and EntityID fields.
	 */
	public static String createEntitiesSubClause(List entities, String tableAlias, String typeField,
			String idField)
		{
		StringBuffer buf = new StringBuffer();
		String tableName;

		// The alias is trimmed, so a blank alias yields unqualified column names.
		if(tableAlias != null && tableAlias.trim().length() > 0)
			{
			tableName = tableAlias.trim() + ".";
			}
		else
			{
			tableName = "";
			}

		List entityLists = MedeConnector.groupEntitiesByType(entities);
		int thisTypeID = 0;
		List entityIDs = new Vector(0);	  //  For each entity in the specified list, check all rows whose EntityTypeID and EntityID match that entity's type/ID combination
		for(int i = 0; i < entityLists.size(); i++)
			{
			List entityList = (List)entityLists.get(i);

			int j = 0;
			while(j < entityList.size())
				{
				entityIDs.clear();

				//  Chunk the list of entities into smaller pieces so that none of the SQL can get too big  //
				int chunkSize = 0;
				// Fills one chunk of at most ID_LIST_BLOCK_SIZE distinct IDs; j has already
				// advanced past every entity consumed, so the outer loop resumes where this chunk
				// stopped.
				while(j < entityList.size())
					{
					EntityKey entity = (EntityKey)entityList.get(j);
					j++;

					// Every entity in entityList shares one type ID (groupEntitiesByType
					// guarantees this), so the last value read is valid for the whole chunk.
					thisTypeID = entity.getEntityTypeID();
					Long entityID = new Long(entity.getEntityID());
					// Duplicates are only detected within the current chunk; an ID repeated across
					// two chunks appears in both IN lists, which is harmless in an OR clause.
					if(entityIDs.contains(entityID))
						continue;		//  Skip duplicate entities

					entityIDs.add(entityID);
					chunkSize++;

					if(chunkSize >= MedeConnector.ID_LIST_BLOCK_SIZE)
						break;
					}

				//  Add this chunk to the SQL clause  //
				if(entityIDs.size() > 0)
					{
					// Produces e.g. "(t.EntityTypeID = 4 AND t.EntityID IN (7,9))"; chunks are
					// joined with OR, so an empty or null entity list gives an empty string.
					String newClause = new StringBuffer().append("(").append(tableName).append(typeField)
							.append(" = ").append(thisTypeID).append(" AND ").append(tableName)
							.append(idField).append(" IN (").append(InsightUtilities.getListString(entityIDs))
							.append("))").toString();

					if(buf.length() > 0)
						{
						buf.append(" OR ");
						}
					buf.append(newClause);
					}
				}
			}

		return buf.toString();
		}

	/**
	 * Creates a List of complicated SQL query clauses that test certain
	 * EntityTypeID/EntityID pairs.  This method is similar to
	 * createEntitysubClause, except this method returns a List (the clauses
	 * are all intended to be ORed together) containing many smaller
	 * sub-clauses instead of one big sub-clause.
	 */
	public static List createEntitiesSubClauseList(List entities, String tableAlias)
		{
		return createEntitiesSubClauseList(entities, tableAlias, "EntityTypeID", "EntityID");
		}

	/**
	 * Creates a list of complicated SQL query clauses that test certain
	 * EntityTypeID/EntityID pairs.  This method is similar to createEntitySubClause
	 * (for more info, see that method's description), but this method returns a
	 * List (the clauses are intended to be ORed together) instead of a single String.
	 * An alternative to the other createEntitiesSubClauseList method, this allows
	 * column names to be specified for the EntityTypeID and EntityID fields.
	 */
	public static List createEntitiesSubClauseList(List entities, String tableAlias, String typeField,
			String idField)
		{
		List clauseList = new Vector(0);
		StringBuffer buf = new StringBuffer();
		String tableName;

		if(tableAlias != null && tableAlias.trim().length() > 0)
			{
			tableName = tableAlias.trim() + ".";
			}
		else
			{
			tableName = "";
			}

		List entityLists = MedeConnector.groupEntitiesByType(entities);
		int thisTypeID = 0;
		List entityIDs = new Vector(0);	  //  For each entity in the specified list, check all rows whose EntityTypeID and EntityID match that entity's type/ID combination
		int groups = 0;
		for(int i = 0; i < entityLists.size(); i++)
			{
			List entityList = (List)entityLists.get(i);

			int j = 0;
			while(j < entityList.size())
				{
				entityIDs.clear();

				//  Chunk the list of entities into smaller pieces so that none of the SQL can get too big  //
				int chunkSize = 0;
				while(j < entityList.size())
					{
					EntityKey entity = (EntityKey)entityList.get(j);
					j++;

					thisTypeID = entity.getEntityTypeID();
					Long entityID = new Long(entity.getEntityID());
					if(entityIDs.contains(entityID))
						continue;		//  Skip duplicate entities

					entityIDs.add(entityID);
					chunkSize++;

					if(chunkSize >= MedeConnector.ID_LIST_BLOCK_SIZE)
						break;
					}

				//  Add this chunk's clause to the clause buffer  //
				if(entityIDs.size() > 0)
					{
					String newClause = new StringBuffer().append("(").append(tableName).append(typeField)
							.append(" = ").append(thisTypeID).append(" AND ").append(tableName)
							.append(idField).append(" IN (").append(InsightUtilities.getListString(entityIDs))
							.append("))").toString();

					if(buf.length() > 0)
						{
						buf.append(" OR ");
						}
					buf.append(newClause);
					groups++;
					}

				//  If we have enough chunks for a sub-clause and more entities follow, finish this clause and start a new one  //
				if(groups > 2 && (j < entityList.size() || i + 1 < entityLists.size()))
					{
					clauseList.add(buf.toString());
					buf = new StringBuffer();
					groups = 0;
					}
				}
			}

		//  Add the last clause to the clause list  //
		clauseList.add(buf.toString());

		return clauseList;
		}

	/**
	 * Divides a list of EntityKeys into separate lists that group EntityKeys by
	 * entity type ID.
	 */
	public static List groupEntitiesByType(List entities)
		{
		List result = new Vector(0);
		List group = null;

		// A null input list yields an empty result rather than an exception.
		for(int i = 0; entities != null && i < entities.size(); i++)
			{
			EntityKey entity = (EntityKey)entities.get(i);

			group = null;
			// Searching from the newest group backwards; groups are created in first-seen order of
			// type IDs, and entities keep their input order inside each group. For types 3,5,3 the
			// result is [[3,3],[5]].
			for(int j = result.size()-1; j >= 0; j--)
				{
				group = (List)result.get(j);
				// Every group holds at least one key because it is only created just before an
				// add, so get(0) cannot fail.
				if(((EntityKey)group.get(0)).getEntityTypeID() == entity.getEntityTypeID())
					{
					//  First EntityKey in the group contains the same entity type ID as this
					//  EntityKey, so the two should be in the same group
					break;
					}
				else
					{
					//  This group is of the wrong type, so skip and maybe create a new one for this entity
					group = null;
					}
				}

			if(group == null)
				{
				group = new Vector(1);
				result.add(group);
				}

			group.add(entity);
			}

		return result;
		}

	/** Class version ID. */
	public String MEDE_VERSION_ID = InsightVersion.releaseName();

	/** Class component code. **/
	public String MEDE_COMPONENT_CODE = "MedeConnector";
	
	protected MedePublisher	publisher;

	/**
	 * Constructor.
	 */
	public MedeConnector(Hashtable settings, MedePublisher pub)
		{
		super(settings);
		setVersionID(MEDE_VERSION_ID);
		setComponentCode(MEDE_COMPONENT_CODE);
		
		setMedePublisher(pub);
		}
		
	/**
	 * Describe this database interface implementation.
	 */
	public String getImplementationName()
		{
		return "Multi-Entity Data Editor " + dbConnectorGenerator.getConnectorTypeString()
						+ " Insight Backend";
		}

	/**
	 * Sets the publisher for this connector.
	 */
	public void setMedePublisher(MedePublisher pub)
		{
		publisher = pub;
		}
		
	/**
	 * Gets the permission flags for Inscribe on this collection.
	 *
	 * @param profileID profile ID
	 * @param collID collection ID
	 * @return the permission flags if the permissions were found normally, 0 if not
	 */
	public int getMedePermissions(int profileID, int collID)
		{
		DatabaseConnector connector = getDatabaseConnector();
		int rc = 0;

		try{
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable("IRProfile", null, "MEDEPermissions");
			queryGen.appendToWhere("ProfileId = " + profileID);
			queryGen.appendToWhere("CollectionId = " + collID);

			connector.setQuery(queryGen.getQuery());
			connector.runQuery();

			if(connector.more())
				rc = connector.getIntegerField("MEDEPermissions");
			}
		catch(Exception e)
			{
			debugOut("Exception in getMedePermissions():\n" + InsightUtilities.getStackTrace(e));
			rc = 0;
			}

		connector.close();
		return rc;
		}
		
	/**
	 * Gets the approval level of a given profile for a given collection.
	 *
	 * @param profileID profile ID
	 * @param collID collection ID
	 * @return approval level, or -1 if an error occurs
	 */
	public int getApprovalLevel(int profileID, int collID)
		{
		DatabaseConnector connector = getDatabaseConnector();
		int rc = -1;

		try{
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable("IRProfile", null, "ApprovalLevel");
			queryGen.appendToWhere("ProfileId = " + profileID);
			queryGen.appendToWhere("CollectionId = " + collID);

			connector.setQuery(queryGen.getQuery());
			connector.runQuery();

			if(connector.more())
				rc = connector.getIntegerField("ApprovalLevel");
			}
		catch(Exception e)
			{
			debugOut("Exception in getApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
			rc = -1;
			}

		connector.close();
		return rc;
		}

	/**
	 * Gets the ID of the user who is editing a specified entity.
	 *
	 * @param entityTypeID ID of an EntityType
	 * @param entityID ID of an entity
	 * @return the locking user's ID, or -1 if the entity is unlocked or an error occurs
	 */
	public int getEntityLockUserID(int entityTypeID, long entityID)
		{
		return getEntityLockUserID(entityTypeID, entityID, null);
		}

	/**
	 * Gets the ID of the user who is editing a specified entity.
	 *
	 * @param entityTypeID ID of an EntityType
	 * @param entityID ID of an entity
	 * @return the locking user's ID, or -1 if the entity is unlocked or an error occurs
	 */
	public int getEntityLockUserID(int entityTypeID, long entityID, DatabaseConnector conn)
		{
		DatabaseConnector connector;
		int userID = -1;

		if(conn != null)
			{
			connector = conn;
			}
		else
			{
			connector = getDatabaseConnector();
			}

		try{
			//  NOTE: This transaction is just a read query
			synchronized(MedeConnector.ENTITY_LOCK_OBJECT)
				{
				SqlQueryGenerator queryGen = getQueryGenerator();
				queryGen.addTable("IREntityLocks", null, "UserID");
				queryGen.appendToWhere("IREntityLocks.EntityTypeID = " + entityTypeID + " AND "
						+ "IREntityLocks" + ".EntityID = " + entityID);

				connector.setQuery(queryGen.getQuery());
				debugOut("Get entity lock user ID:\n" + connector.getQuery());
				connector.runQuery();

				if(connector.more())
					{
					userID = connector.getIntegerField("UserID");
					}
				}
			}
		catch(Exception e)
			{
			debugOut("Exception in getEntityLockUserID():\n" + InsightUtilities.getStackTrace(e));
			userID = -1;
			}

		// The connector is closed even when the caller supplied it, so a passed-in connection must
		// be re-prepared before further queries.
		if(connector != null)
			{
			connector.close();
			}

		return userID;
		}

	/**
	 * Returns an EntityLock for a certain entity.  If the entity is not locked
	 * yet, it is locked for the specified user.  The lock status is 1 if the
	 * specified user holds the lock, and 2 if the lock is blocked or an error occurs.
	 */
	public EntityLock getEntityLock(int entityTypeID, long entityID, int lockingUserID)
		{
		EntityLock entityLock = new EntityLock(entityTypeID, entityID);
		DatabaseConnector connector = getDatabaseConnector();

		try
			{
			// Check-then-insert must be atomic within this JVM; without the monitor two threads
			// could both see the entity unlocked and both insert a lock row.
			synchronized (ENTITY_LOCK_OBJECT)
				{
				//get the InsightUser that holds the lock on this entity. //
				SqlQueryGenerator queryGen = getQueryGenerator();
				queryGen.addTable("IRUsers", null, "*");
				queryGen.addTable("IREntityLocks", null, new String[] { "EntityTypeID",
						"EntityID", "IsLocked", "LockTimeStamp" });
				queryGen.addJoin("IRUsers", "IREntityLocks", "UserID", 0);
				queryGen.appendToWhere("EntityTypeID = " + entityTypeID + " AND EntityID = "
						+ entityID);

				connector.setQuery(queryGen.getQuery());
				debugOut("Check entity lock query:\n" + connector.getQuery());

				connector.runQuery();

				// Any existing row means the entity is locked; status 1 only when that holder is
				// the requesting user, otherwise 2.
				if(connector.more())
					{
					//Entity is locked. Add the locking user's data to this EntityLock. //
					entityLock.setLockingUser(getInsightUser(connector));
					entityLock.setLockTimeStamp(new SimpleDate(connector.getFieldByName("LockTimeStamp")));

					//Make sure the correct status is set //
					if(entityLock.getLockingUser() != null
							&& entityLock.getLockingUser().getUserID() == lockingUserID)
						{
						entityLock.setLockStatus(1);
						}
					else
						{
						entityLock.setLockStatus(2);
						}
					}
				else
					{
					//Entity is unlocked. //
					connector.close();
					connector.setQuery("SELECT * FROM IRUsers WHERE UserID = " + lockingUserID);
					connector.runQuery();
					if(connector.more())
						{
						entityLock.setLockingUser(getInsightUser(connector));
						}
					else
						{
						entityLock.setLockingUser(null);
						}

					//Lock it for the attemptingUserID if a valid locking user //
					//was returned by the query.  If not, the lock is blocked.
					if(entityLock.getLockingUser() != null)
						{
						//Delete any previous instances of this entity's lock. //
						connector.close();
						// Stale rows for the entity are removed first so the insert below leaves
						// exactly one lock row.
						connector.setQuery("DELETE FROM IREntityLocks "
								+ "WHERE EntityTypeID = " + entityTypeID
								+ " AND EntityID = " + entityID);
						connector.runUpdateQuery();

						int isLocked = 1;
						entityLock.setLockTimeStamp(new SimpleDate());

						StringBuffer fields = new StringBuffer();
						StringBuffer values = new StringBuffer();

						SqlQueryGenerator.appendFieldAndValue(fields, "EntityTypeID", 2, values, entityTypeID);
						SqlQueryGenerator.appendFieldAndValue(fields, "EntityID", 2, values, entityID);
						SqlQueryGenerator.appendFieldAndValue(fields, "UserID", 2, values, entityLock.getLockingUser().getUserID());
						SqlQueryGenerator.appendFieldAndValue(fields, "IsLocked", 2, values, isLocked);
						// Type codes passed to appendFieldAndValue are 2 for numeric values and 1
						// for the timestamp; the timestamp is what unlockEntities compares against
						// to expire locks.
						SqlQueryGenerator.appendFieldAndValue(fields, "LockTimeStamp", 1, values, entityLock.getLockTimeStamp().get());

						//Insert a lock for this entity. //
						connector.close();
						connector.setQuery("INSERT INTO IREntityLocks ("
								+ fields.toString() + ")" + " VALUES ("
								+ values.toString() + ")");
						debugOut("Insert entity lock cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();

						entityLock.setLockStatus(1);
						}
					else
						{
						entityLock.setLockStatus(2);
						}
					}

				//Hide the locking user's ID. //
				if(entityLock.getLockingUser() != null)
					{
					entityLock.getLockingUser().setUserID(-1);
					}

				} //end synchronized block. //
			}
		catch (Exception e)
			{
			debugOut("Exception in getEntityLock():\n" + InsightUtilities.getStackTrace(e));
			entityLock.setLockStatus(2);
			}
		catch (Error e)
			{
			debugOut("Error in getEntityLock():\n" + InsightUtilities.getStackTrace(e));
			entityLock.setLockStatus(2);
			}

		connector.close();
		return entityLock;
		}

	/**
	 * Unlocks an entity.
	 *
	 * @return true if the entity's lock was removed, false if the entity still has
	 * 		unapproved changes or an error occurs
	 */
	public boolean unlockEntity(int entityTypeID, long entityID)
		{
		return unlockEntity(entityTypeID, entityID, -1, false);
		}

	/**
	 * Unlocks an entity.
	 *
	 * @param userID user ID to check against the entity's locking user; if it doesn't match, the
	 * 		entity's lock will not be relinquished
	 * @return true if the entity's lock was removed, false if the entity still has
	 * 		unapproved changes, the user ID check fails or an error occurs
	 */
	public boolean unlockEntity(int entityTypeID, long entityID, int userID, boolean checkUserID)
		{
		boolean rc;
		int count = 0;
		DatabaseConnector connector = getDatabaseConnector();

		try{
			// The pending-change count, the owner check and the delete run under one monitor so a
			// lock cannot be granted or changed between the check and the removal.
			synchronized(MedeConnector.ENTITY_LOCK_OBJECT)
				{
				// Status 1 changes are treated as unapproved; while any exist the lock is kept.
				count = getEntityChangesCount(entityTypeID, entityID, 1, connector);
				if(count != 0 || (checkUserID && getEntityLockUserID(entityTypeID, entityID, connector) != userID))
					{
					//  An unapproved change still exists for this entity, so it can't be
					//  unlocked, or user ID check is on and the entity's locking user doesn't match
					//  the one that was passed in
					rc = false;
					}
				else
					{
					//  Relinquish this entity's lock
					String cmd = "DELETE FROM IREntityLocks WHERE EntityTypeID = " + entityTypeID
							+ " AND EntityID = " + entityID;
					// Repeating the user check in the DELETE guards against the lock changing
					// owner between the check and the delete.
					if(checkUserID)
						{
						cmd += " AND UserID = " + userID;
						}

					connector.setQuery(cmd);
					debugOut("Unlock entity cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					rc = true;
					}
				}	//  synchronized(MedeConnector.ENTITY_LOCK_OBJECT)
			}	//  try
		catch(Exception e)
			{
			debugOut("Exception in unlockEntity():\n" + InsightUtilities.getStackTrace(e));
			rc = false;
			}
		catch(Error err)
			{
			debugOut("Error in unlockEntity():\n" + InsightUtilities.getStackTrace(err));
			rc = false;
			}

		connector.close();
		return rc;
		}

	/**
	 * Unlocks edit locks that have expired, and edit locks of the specified
	 * entities, as long as they no longer have pending changes.
	 *
	 * @param entityList a List of EntityKeys indicating the entities whose locks will be checked
	 * 		for unused locks; if null, only expired locks are checked
	 */
	public void unlockEntities(List entityList)
		{
		unlockEntities(ENTITY_LOCK_TIMEOUT_MINS, entityList);
		}

	/**
	 * Unlocks entities whose locks are stale and aren't used for pending
	 * changes, and the specified entities whose locks aren't used for
	 * pending changes.
	 *
	 * @param numMinutes number of minutes; locks older than this value are expired and will be removed
	 * @param entityList a List of EntityKeys indicating the entities whose locks will be checked
	 * 		for unused locks; if null, only expired locks are checked
	 */
	public void unlockEntities(int numMinutes, List entityList)
		{
		DatabaseConnector connector = getDatabaseConnector();
		DatabaseConnector tempConn = getDatabaseConnector();
		// Two connectors are needed because deletes run while the select's result set is still
		// being read.
		try{
			SimpleDate timeStamp = new SimpleDate();
			// Locks older than now minus numMinutes count as expired; with the default of 30, a
			// lock taken 31 minutes ago is removed if it has no status 1 changes.
			timeStamp.add(Calendar.MINUTE, -numMinutes);

			//  First, get all locks that have expired (i.e. are older than numMinutes)
			//  and don't have unapproved edits behind them and remove all such locks
			connector.setQuery("SELECT EntityTypeID, EntityID FROM IREntityLocks WHERE " +
						"( SELECT COUNT(*) FROM IREntityChanges WHERE IREntityLocks.EntityTypeID = IREntityChanges.EntityTypeID" +
						" AND IREntityLocks.EntityID = IREntityChanges.EntityID AND ChangeStatus = 1) = 0" +
						" AND LockTimeStamp < '" + timeStamp.get() + "'" +
						" ORDER BY LockTimeStamp");

			debugOut("Get expired entity locks query:\n" + connector.getQuery());
			connector.runQuerySafe();
			while(connector.more())
				{
				tempConn.setQuery("DELETE FROM IREntityLocks WHERE EntityTypeID = " +
						connector.getIntegerField("EntityTypeID") +
						" AND EntityID = " + connector.getLongField("EntityID"));
				debugOut("Unlock entity cmd:\n" + tempConn.getQuery());
				tempConn.runUpdateQuery();
				tempConn.close();
				connector.next();
				}
			connector.close();

			//  If an entity list was specified, remove the edit locks that don't have unapproved changes for these entities
			if(entityList != null && entityList.size() > 0)
				{
				// The entity list is processed 50 keys at a time so each generated OR clause stays
				// bounded.
				int chunkSize = ID_LIST_BLOCK_SIZE;
				List chunkList = new Vector(Math.min(chunkSize, entityList.size()));
				for(int i = 0; entityList != null && i < entityList.size();)
					{
					chunkList.clear();

					for(int j = i; j < entityList.size() && chunkList.size() < chunkSize; j++)
						{
						chunkList.add(entityList.get(j));
						i++;
						}
					String clause = createEntitiesSubClause(chunkList, "IREntityLocks");

					// An empty clause is skipped, because appending "AND ()" would produce invalid
					// SQL.
					if(chunkList.size() > 0 && clause != null && clause.length() > 0)
						{
						//  Next, get all locks whose entities have no unapproved changes and remove all such locks
						connector.setQuery("SELECT EntityTypeID, EntityID FROM IREntityLocks WHERE " +
								"( SELECT COUNT(*) FROM IREntityChanges WHERE IREntityLocks.EntityTypeID = IREntityChanges.EntityTypeID" +
								" AND IREntityLocks.EntityID = IREntityChanges.EntityID AND ChangeStatus = 1) = 0" +
								" AND (" + clause + ")" +
								" ORDER BY LockTimeStamp");

						debugOut("Get unnecessary entity locks query:\n" + connector.getQuery());
						connector.runQuerySafe();
						while(connector.more())
							{
							tempConn.setQuery("DELETE FROM IREntityLocks WHERE EntityTypeID = " +
									connector.getIntegerField("EntityTypeID") +
									" AND EntityID = " + connector.getLongField("EntityID"));
							debugOut("Unlock entity cmd:\n" + tempConn.getQuery());
							tempConn.runUpdateQuery();
							tempConn.close();
							connector.next();
							}
						connector.close();
						}
					}
				}
			}
		catch (Exception e)
			{
			debugOut("Exception in unlockEntities():\n" + InsightUtilities.getStackTrace(e));
			}
		catch (Error err)
			{
			debugOut("Error in unlockEntities():\n" + InsightUtilities.getStackTrace(err));
			}

		connector.close();
		tempConn.close();
		}

	/**
	 * Saves a list of entity changes using the approval level of the specified
	 * profile at the specified collection.
	 */
	public boolean saveEntityChanges(Integer contextID, List changes, int profileID, int collID, int userID,
			boolean validate)
		{
		boolean rc;

		// A negative user ID or an empty change list fails at once without reading the approval
		// level.
		if(changes != null && changes.size() > 0 && userID > -1)
			{
			rc = saveEntityChanges(contextID, changes, getApprovalLevel(profileID, collID), userID, validate);
			}
		else
			{
			rc = false;
			}
		return rc;
		}
		
	/**
	 * Saves a list of entity changes using the specified approval level and user.
	 * The changes are grouped into EntityChangeLists, which are saved one by one
	 * until one of them fails.
	 */
	public boolean saveEntityChanges(Integer contextID, List changes, int approvalLevel, int userID, boolean validate)
		{
		boolean rc = true;

		// getApprovalLevel returns -1 on error or when no profile row exists, so that case is
		// rejected here and nothing is saved.
		if(changes != null && changes.size() > 0 && approvalLevel > -1 && userID > -1)
			{
			EntityChangeListBuilder changeListBuilder = new EntityChangeListBuilder();
			for(int i = 0; i < changes.size(); i++)
				{
				changeListBuilder.addEntityChange((EntityChange)changes.get(i));
				}

			List changeLists = changeListBuilder.getEntityChangeLists();
			// Saving stops at the first list that fails; lists saved before it are not rolled back
			// here.
			for(int i = 0; changeLists != null && i < changeLists.size() && rc; i++)
				{
				EntityChangeList changeList = (EntityChangeList)changeLists.get(i);

				changeList.setApprovalLevel(approvalLevel);
				changeList.setUserID(userID);
					
				rc = saveEntityChanges(contextID, changeList, validate, null, null, null);
				}
			}
		else
			{
			rc = false;
			}

		return rc;
		}

	/**
	 * Saves one EntityChangeList in the database using the approval level of the
	 * specified profile at the specified collection.
	 *
	 * @param changeList the EntityChangeList to save
	 * @param profileID profile ID
	 * @param collID collection ID
	 * @return true if operation was successful; false otherwise
	 */
	public boolean saveEntityChanges(Integer contextID, EntityChangeList changeList, int profileID, int collID,
			Map fpMap)
		{
		return saveEntityChanges(contextID, changeList, profileID, collID, true, fpMap);
		}
		
	/**
	 * Saves one EntityChangeList in the database using the approval level of the
	 * specified profile at the specified collection.
	 *
	 * @param changeList the EntityChangeList to save
	 * @param profileID profile ID
	 * @param collID collection ID
	 * @return true if operation was successful; false otherwise
	 */
	public boolean saveEntityChanges(Integer contextID, EntityChangeList changeList, int profileID, int collID,
			boolean validate, Map fpMap)
		{
		boolean rc = true;

		if(changeList != null)
			{
			// A -1 approval level from the lookup is rejected by the overload called here.
			return saveEntityChanges(contextID, changeList, getApprovalLevel(profileID, collID), validate, fpMap, null);
			}
		else
			{
			rc = false;
			}

		return rc;
		}
		
	/**
	 * Saves one EntityChangeList in the database using the specified approval level.
	 *
	 * @param changeList the EntityChangeList to save
	 * @param approvalLevel Insight approval level
	 * @return true if operation was successful; false otherwise
	 */
	public boolean saveEntityChanges(Integer contextID, EntityChangeList changeList, int approvalLevel,
			boolean validate, Map fpMap, SqlBatchController batchController)
		{
		boolean rc = true;

		if(changeList != null && approvalLevel > -1)
			{
			changeList.setApprovalLevel(approvalLevel);
			rc = saveEntityChanges(contextID, changeList, validate, fpMap, null, batchController);
			}
		else
			{
			rc = false;
			}

		return rc;
		}
	}
