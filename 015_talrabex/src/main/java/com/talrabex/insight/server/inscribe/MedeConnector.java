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
 * The class provides Multi-Entity Data Editor specific extensions to the
 * TrinityConnector class.
 *
 */

public class MedeConnector extends TrinityConnector
{
	public static final String browserRTLImage = "http://www.vendor.example/support/remotelaunch/icon.gif";
	
	// Remote Launch link <a></a> HTML tag template.
	//	$S1 is the URL opened in the 'RedirectorLaunch' window.
	public static final String remoteLaunchLinkTemplate =	"<a" +
												" onFocus=\"this.blur()\"" +
												" href=\"javascript:" +
												"iw=window.open" +
												"('$S1','RedirectorLaunch'," +
												"'height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + '');" +
												" void(0);\">" +
												"[open in Insight&#8482;]" +
												"</a>";
	/**
	 * The amount of time (minutes) until an entity lock expires. 
	 */
	public static final int ENTITY_LOCK_TIMEOUT_MINS = 30;

	/**
	 * The number of ids to use in a query's "IN (...)" clause.
	 */
	public static final int ID_LIST_BLOCK_SIZE = 50;
	
	/**
	 * The object that is synchronized on when using entity locks.
	 */
	protected static final Object ENTITY_LOCK_OBJECT = new Object();
	
	/**
	 * Synchronization object for entity IDs.
	 */
	protected static final Object ENTITY_ID_LOCK_OBJECT = new Object();
	
	/**
	 * Synchronization object for change IDs.
	 */
	protected static final Object CHANGE_ID_LOCK_OBJECT = new Object();

	/**
	 * Creates a list of Insight Server field IDs out of the specified field profile objects.  For
	 * example, if the input profiles were for fields 9, 10 and 80, the result string
	 * would be: "FieldID IN (9, 10, 80)".  The elements of the profile arrays can be null
	 * and duplicate field IDs are automatically eliminated.
	 *
	 * @param profiles1 an array of TrinityFieldProfile objects
	 * @param profiles2 an array of TrinityFieldProfile objects
	 * @param tableName the name of the table that contains the "FieldID" column
	 */
	public static String createFieldIDClause(TrinityFieldProfile[] profiles1, TrinityFieldProfile[] profiles2, String tableName)
	{
		Vector fieldIDs = new Vector(1);

		for (int i = 0; profiles1 != null && i < profiles1.length; i++)
		{
			if (profiles1[i] != null && !intExistsInVector(fieldIDs, profiles1[i].fieldID))
				fieldIDs.addElement(new Integer(profiles1[i].fieldID));
		}

		for (int i = 0; profiles2 != null && i < profiles2.length; i++)
		{
			if (profiles2[i] != null && !intExistsInVector(fieldIDs, profiles2[i].fieldID))
				fieldIDs.addElement(new Integer(profiles2[i].fieldID));
		}

		String idList = InsightUtilities.getListString(fieldIDs);
		StringBuffer fieldIDClause = new StringBuffer();

		// When getListString() yields nothing, an empty string is returned instead of an empty IN
		// clause, so callers must check the result before adding it to a WHERE clause.
		if (idList.length() > 0)
		{
			String tablePrefix = "";

			if (tableName != null && tableName.length() > 0)
				tablePrefix = tableName + ".";

			fieldIDClause.append(tablePrefix + "FieldID IN (" + idList + ")");
		}

		return fieldIDClause.toString();
	}

	/**
	 * Creates a list of Insight Server entity IDs in the form of "EntityTypeID = XXX AND EntityID IN (...)".  The entity class IDs, EntityTypeID
	 * in this example, are grouped.  For example, if the input entity IDs included records with entity class IDs 9, 10 and 80, the
	 * result string would be: "(EntityTypeID = 9 AND EntityID IN (...)) OR (EntityTypeID = 10 AND EntityID IN (...)) OR
	 * (EntityTypeID = 80 AND EntityID IN (...))".  Duplicate entity IDs within a block are eliminated.
	 *
	 * @param entities a List of EntityKey objects
	 * @param tableName the name of the table that contains the "EntityTypeID" and "EntityID" columns
	 */
	public static String createEntitiesSubClause(List entities, String tableName)
	{
		return createEntitiesSubClause(entities, tableName, "EntityTypeID", "EntityID");
	}

	/**
	 * Creates a list of entity IDs in the form of "ClassID = XXX AND EntityID IN (...)".  For more details see
	 * createEntitiesSubClause(List entities, String tableName).
	 *
	 * @param entities a List of EntityKey objects
	 * @param tableName the name of the table that contains the "EntityTypeID" and "EntityID" columns
	 * @param classColumn the name of the class ID column in the table
	 * @param entityColumn the name of the entity ID column in the table
	 */
	public static String createEntitiesSubClause(List entities, String tableName, String classColumn, String entityColumn)
	{
		StringBuffer entitiesSubClause = new StringBuffer();
		String tablePrefix = "";

		// The table name is trimmed. A null or blank name leaves the columns unqualified.
		if (tableName != null && tableName.trim().length() > 0)
			tablePrefix = tableName.trim() + ".";

		List entsByType = groupEntitiesByType(entities);
		int classID = 0;
		List entityIDsByClass = new Vector(0);

		for (int i = 0; i < entsByType.size(); i++)
		{
			List ents = (List)entsByType.get(i);

			for (int offset = 0; offset < ents.size();)
			{
				entityIDsByClass.clear();

				for (int j = 0; offset < ents.size();)
				{
					EntityKey entityPrimaryKey = (EntityKey)ents.get(offset++);

					// Every key in one group has the same entity type, so the class ID left here
					// by the last key read is correct for the whole block.
					classID = entityPrimaryKey.getEntityTypeID();
					Long entityID = new Long(entityPrimaryKey.getEntityID());

					if (!entityIDsByClass.contains(entityID))
					{
						entityIDsByClass.add(entityID);

						// Only distinct IDs count toward the block size. The offset has already
						// moved past the entity that filled the block, so the next block resumes
						// at the following entity. For example, 120 distinct entities of type 9
						// give three terms of 50, 50 and 20 IDs. Duplicates are removed only
						// within one block, so the same ID can reappear in a later block.
						if (++j >= ID_LIST_BLOCK_SIZE)
							break;
					}
				}

				if (entityIDsByClass.size() > 0)
				{
					if (entitiesSubClause.length() > 0)
						entitiesSubClause.append(" OR ");

					String entityIDs = InsightUtilities.getListString(entityIDsByClass);

					entitiesSubClause.append("(" + tablePrefix + classColumn + " = " +
										classID + " AND " + tablePrefix + entityColumn + " IN (" +
										entityIDs + "))");
				}
			}
		}

		return entitiesSubClause.toString();
	}
	
	/**
	 * Overloaded version of createEntitiesSubClause(List, String, String, String), which
	 * returns multiple clauses of at most three terms each.
	 *
	 * @param entities a List of EntityKey objects
	 * @param tableName the name of the table that contains the "EntityTypeID" and "EntityID" columns
	 */
	public static List createEntitiesSubClauseList(List entities, String tableName)
	{
		return createEntitiesSubClauseList(entities, tableName, "EntityTypeID", "EntityID");
	}

	/**
	 * Overloaded version of createEntitiesSubClause(List, String, String, String), which
	 * returns multiple clauses of at most three terms each.
	 *
	 * @param entities a List of EntityKey objects
	 * @param tableName the name of the table that contains the "EntityTypeID" and "EntityID" columns
	 * @param classColumn the name of the class ID column in the table
	 * @param entityColumn the name of the entity ID column in the table
	 */
	public static List createEntitiesSubClauseList(List entities, String tableName, String classColumn, String entityColumn)
	{
		List entityClauses = new Vector(0);
		
		StringBuffer entitiesSubClause = new StringBuffer();
		String tablePrefix = "";

		if (tableName != null && tableName.trim().length() > 0)
			tablePrefix = tableName.trim() + ".";

		List entsByType = groupEntitiesByType(entities);
		int classID = 0;
		List entityIDsByClass = new Vector(0);

		int termNum = 0;
		
		for (int i = 0; i < entsByType.size(); i++)
		{
			List ents = (List)entsByType.get(i);

			for (int offset = 0; offset < ents.size();)
			{
				entityIDsByClass.clear();

				for (int j = 0; offset < ents.size();)
				{
					EntityKey entityPrimaryKey = (EntityKey)ents.get(offset++);

					classID = entityPrimaryKey.getEntityTypeID();
					Long entityID = new Long(entityPrimaryKey.getEntityID());

					if (!entityIDsByClass.contains(entityID))
					{
						entityIDsByClass.add(entityID);

						if (++j >= ID_LIST_BLOCK_SIZE)
							break;
					}
				}

				if (entityIDsByClass.size() > 0)
				{
					if (entitiesSubClause.length() > 0)
						entitiesSubClause.append(" OR ");

					String entityIDs = InsightUtilities.getListString(entityIDsByClass);

					entitiesSubClause.append("(" + tablePrefix + classColumn + " = " +
										classID + " AND " + tablePrefix + entityColumn + " IN (" +
										entityIDs + "))");

					// Do not exceed three terms per clause.
					++termNum;
					// The clause is closed after its third term only when more terms follow,
					// either from the rest of this group or from a later group. Otherwise the
					// final add below takes it, so no empty trailing clause is produced. For
					// example, four terms give two clauses, the first with three ORed terms and
					// the second with one, while exactly three terms give a single clause.
					if (termNum > 2 && (offset < ents.size() || i < entsByType.size() - 1))
					{
						entityClauses.add(entitiesSubClause.toString());
						entitiesSubClause = new StringBuffer();
						termNum = 0;
					}
				}
			}
		}
		// The last clause is always added, so an empty or null entity list yields a list holding
		// one empty string rather than an empty list.
		entityClauses.add(entitiesSubClause.toString());

		return entityClauses;
	}

	/**
	 * Splits entities into groups as specified by entity type IDs.  For example, if the input entity IDs included records with entity
	 * class IDs 9, 10 and 80, this method will create 3 groups.  Duplicate entity IDs are not automatically eliminated.
	 * The ordering of the entities is preserved within each group.
	 *
	 * @param entities a List of EntityKey objects
	 */
	public static List groupEntitiesByType(List entities)
	{
		// A null entity list yields an empty list.
		List entitiesByType = new Vector(0);
		List entsByType = null;

		for (int i = 0; entities != null && i < entities.size(); i++)
		{
			EntityKey entityKey = (EntityKey)entities.get(i);

			// see if we can find a 'ents' list with entities from the same entity class
			for (int j = entitiesByType.size() - 1; j >= 0; j--)
			{
				// Groups are searched newest first and matched by the type of their first member.
				// Since each group holds only one type, checking one member is enough. Groups keep
				// the order in which their type first appears.
				entsByType = (List)entitiesByType.get(j);

				// we found a version of 'ents' that has entities in the same class, stop looking
				if (((EntityKey)entsByType.get(0)).getEntityTypeID() == entityKey.getEntityTypeID())
					break;

				// we did not find a version of 'ents' that contains entities in this same class
				entsByType = null;
			}

			// add this entity to the 'ents' we just found
			if (entsByType != null)
			{
				entsByType.add(entityKey);
			}

			// did not find a 'ents' with entities in the same class yet
			else
			{
				entsByType = new Vector(1);
				entsByType.add(entityKey);

				entitiesByType.add(entsByType);
			}
		}

		return entitiesByType;
	}

	public String MEDE_VERSION_ID = InsightVersion.releaseName();

	public String MEDE_COMPONENT_CODE = "MedeConnector";

	/**
	 * The MedePublisher used by this connector.
	 */
	protected MedePublisher publisher;

	/**
	 * Passes the connectSettings to the TrinityConnector constructor.
	 *
	 * @param connectSettings a Hashtable containing the connection settings
	 * @param publisher the MedePublisher for this connector; may be null
	 */
	public MedeConnector(Hashtable connectSettings, MedePublisher publisher)
	{
		super(connectSettings);

		// Instance field initializers run only after super(connectSettings) returns, so
		// MEDE_VERSION_ID and MEDE_COMPONENT_CODE are still unset while the superclass constructor
		// runs and are applied here instead.
		setVersionID(MEDE_VERSION_ID);
		setComponentCode(MEDE_COMPONENT_CODE);

		setMedePublisher(publisher);
	}

	public String getImplementationName()
	{
		return "Multi-Entity Data Editor " + dbConnectorGenerator.getConnectorTypeString() + " Insight Backend";
	}

	/**
	 * Sets the MedePublisher object for this instance of MedeConnector.
	 */
	public void setMedePublisher(MedePublisher publisher)
	{
		this.publisher = publisher;
	}

	/**
	 * Returns the MEDEPermissions associated with a profile for a specific collection.
	 *
	 * @param profileID the ID of the profile
	 * @param collectionID the ID of the collection
	 */
	public int getMedePermissions(int profileID, int collectionID)
	{
		// Returns 0 both when no profile row exists and when the query fails. The connector is
		// closed on both paths.
		int medePermissions = 0;

		DatabaseConnector dbConnector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator qg = getQueryGenerator();

			qg.addTable("IRPROFILE", null, "MEDEPermissions");
			qg.appendToWhere("ProfileId = " + profileID);
			qg.appendToWhere("CollectionId = " + collectionID);

			dbConnector.setQuery(qg.getQuery());
			dbConnector.runQuery();

			if (dbConnector.more())
			{
				medePermissions = dbConnector.getIntegerField("MEDEPermissions");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getMedePermissions():\n" + InsightUtilities.getStackTrace(e));
			medePermissions = 0;
		}

		dbConnector.close();

		return medePermissions;
	}

	/**
	 * Returns the ApprovalLevel associated with a profile for a specific collection.
	 *
	 * @param profileID the ID of the profile
	 * @param collectionID the ID of the collection
	 */
	public int getApprovalLevel(int profileID, int collectionID)
	{
		// Returns -1 when no profile row exists or the query fails. The saveEntityChanges
		// overloads refuse to save with a level below 0.
		int approvalLevel;

		DatabaseConnector db = getDatabaseConnector();

		try
		{
			SqlQueryGenerator qg = getQueryGenerator();

			qg.addTable("IRPROFILE", null, "ApprovalLevel");
			qg.appendToWhere("ProfileId = " + profileID);
			qg.appendToWhere("CollectionId = " + collectionID);

			db.setQuery(qg.getQuery());
			db.runQuery();

			if (db.more())
				approvalLevel = db.getIntegerField("ApprovalLevel");
			else
				approvalLevel = -1;
		}
		catch (Exception e)
		{
			debugOut("Exception in getApprovalLevel():\n" + InsightUtilities.getStackTrace(e));
			approvalLevel = -1;
		}

		db.close();

		return approvalLevel;
	}

	/**
	 * Returns the user ID of whoever holds the lock for the specified entity key.  If the
	 * entity is not locked, -1 is returned.
	 */
	public int getEntityLockUserID(int entityTypeID, long entityID)
	{
		return getEntityLockUserID(entityTypeID, entityID, null);
	}

	/**
	 * Returns the user ID of whoever holds the lock for the specified entity key.  If the
	 * entity is not locked, -1 is returned.  The DatabaseConnector is closed afterwards.
	 */
	public int getEntityLockUserID(int entityTypeID, long entityID, DatabaseConnector dbConnector)
	{
		int entityLockUserID = -1;

		if (dbConnector == null)
		{
			// create our own DatabaseConnector
			dbConnector = getDatabaseConnector();
		}

		try
		{
			synchronized (ENTITY_LOCK_OBJECT)
			{
				SqlQueryGenerator qg = getQueryGenerator();

				qg.addTable("IRENTITYLOCKS", null, "UserID");
				qg.appendToWhere("IRENTITYLOCKS.EntityTypeID = " + entityTypeID + " AND " + "IRENTITYLOCKS" + ".EntityID = " + entityID);

				dbConnector.setQuery(qg.getQuery());

				debugOut("Get entity lock user ID:\n" + dbConnector.getQuery());

				dbConnector.runQuery();

				if (dbConnector.more())
					entityLockUserID = dbConnector.getIntegerField("UserID");
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getEntityLockUserID():\n" + InsightUtilities.getStackTrace(e));
			entityLockUserID = -1;
		}

		// A connector passed in by the caller is closed here too, so the caller must set a new
		// query before using it again.
		if (dbConnector != null)
			dbConnector.close();

		return entityLockUserID;
	}

	/**
	 * Gets the specified entity lock.  If it doesn't exist and the user is valid, we insert it.
	 *
	 * @param entityTypeID the entity class ID for a particular entity record
	 * @param entityID the entity ID for a particular entity record
	 * @param userID the ID of the user who is trying to lock the entity
	 */
	public EntityLock getEntityLock(int entityTypeID, long entityID, int userID)
	{
		// Status 1 is set only when the caller holds the lock. Status 2 covers a lock held by
		// another user, an unknown caller, and any exception or error below.
		EntityLock entityLock = new EntityLock(entityTypeID, entityID);

		DatabaseConnector dbConnector = getDatabaseConnector();

		try
		{
			// synchronization is needed to make sure getEntityLockUserID() and unlockEntity() are atomic
			synchronized (ENTITY_LOCK_OBJECT)
			{
				SqlQueryGenerator qg = getQueryGenerator();

				qg.addTable("IRUSERS", null, "*");
				qg.addTable("IRENTITYLOCKS", null, new String[]{"EntityTypeID", "EntityID", "IsLocked", "LockTimeStamp"});
				qg.addJoin("IRUSERS", "IRENTITYLOCKS", "UserID", 0);
				qg.appendToWhere("EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID);
				dbConnector.setQuery(qg.getQuery());

				debugOut("Check entity lock query:\n" + dbConnector.getQuery());

				dbConnector.runQuery();

				// locked, determine if it's locked by us or someone else
				if (dbConnector.more())
				{
					entityLock.setLockingUser(getInsightUser(dbConnector));
					entityLock.setLockTimeStamp(new SimpleDate(dbConnector.getFieldByName("LockTimeStamp")));

					// we already own this lock
					if (entityLock.getLockingUser() != null && entityLock.getLockingUser().getUserID() == userID)
					{
						entityLock.setLockStatus(1);
					}

					// a different user locked this entity
					else
					{
						entityLock.setLockStatus(2);
					}
				}

				// not locked, try to get a lock for ourselves
				else
				{
					// validate the user ID provided by the client
					dbConnector.close();

					// The connector was closed so it can be reused for this lookup. The returned
					// lock names the caller as locking user only when that user exists.
					dbConnector.setQuery("SELECT * FROM IRUSERS WHERE UserID = " + userID);

					dbConnector.runQuery();

					entityLock.setLockingUser(dbConnector.more() ? getInsightUser(dbConnector) : null);

					if (entityLock.getLockingUser() == null)
					{
						// A user ID with no IRUSERS row gets the same status as a lock held by
						// someone else, and no lock row is written.
						entityLock.setLockStatus(2);
					}

					// delete old entity locks
					else
					{
						dbConnector.close();

						// The lock query above joins IRUSERS, so a lock row whose UserID has no
						// matching user is not found there. Deleting every row for this entity
						// first leaves the insert below as the only lock row for it.
						dbConnector.setQuery("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID);

						dbConnector.runUpdateQuery();

						// insert an entity lock for this user
						entityLock.setLockTimeStamp(new SimpleDate());

						StringBuffer fieldNameList = new StringBuffer();
						StringBuffer fieldValueList = new StringBuffer();
						SqlQueryGenerator qgU = getQueryGeneratorUtil();

						qgU.appendFieldAndValue(fieldNameList, "EntityTypeID", 2, fieldValueList, entityTypeID);
						qgU.appendFieldAndValue(fieldNameList, "EntityID", 2, fieldValueList, entityID);
						qgU.appendFieldAndValue(fieldNameList, "UserID", 2, fieldValueList, entityLock.getLockingUser().getUserID());
						qgU.appendFieldAndValue(fieldNameList, "IsLocked", 2, fieldValueList, 1);
						qgU.appendFieldAndValue(fieldNameList, "LockTimeStamp", 1, fieldValueList, entityLock.getLockTimeStamp().get());

						dbConnector.close();

						dbConnector.setQuery("INSERT INTO IRENTITYLOCKS (" + fieldNameList.toString() + ")" + " VALUES (" + fieldValueList.toString() + ")");

						debugOut("Insert entity lock cmd:\n" + dbConnector.getQuery());

						dbConnector.runUpdateQuerySafe();

						entityLock.setLockStatus(1);
					}
				}

				// clear the user ID of the locking user
				if (entityLock.getLockingUser() != null)
					entityLock.getLockingUser().setUserID(-1);
			}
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

		dbConnector.close();

		return entityLock;
	}

	/**
	 * Unlocks an entity if it has no pending changes.  If there are pending changes on the entity,
	 * its entity lock remains.  This method will unlock an entity no matter who owns that entity lock.
	 */
	public boolean unlockEntity(int entityTypeID, long entityID)
	{
		return unlockEntity(entityTypeID, entityID, -1, false);
	}

	/**
	 * Unlocks an entity if it has no pending changes.  If there are pending changes on the entity,
	 * its entity lock remains.  If checkUserID is true, this method will only unlock an entity if the
	 * specified user ID matches the user who has the lock; otherwise the entity is unlocked regardless
	 * of who owns its lock.
	 */
	public boolean unlockEntity(int entityTypeID, long entityID, int userID, boolean checkUserID)
	{
		boolean unlockSuccess;

		DatabaseConnector dbConnector = getDatabaseConnector();

		// The nested getEntityLockUserID() call synchronizes on the same object again, which is
		// allowed because Java monitors are reentrant. Holding the lock across the change count,
		// the owner check and the delete keeps another thread from taking or changing this lock in
		// between.
		try
		{
			// synchronization is needed to make sure getEntityChangesCount(), getEntityLockUserID(), and unlockEntity() are atomic
			synchronized (ENTITY_LOCK_OBJECT)
			{
				// we're only removing this lock if there are no uncommitted changes associated with it
				if (getEntityChangesCount(entityTypeID, entityID, 1, dbConnector) == 0)
				{
					// if requested, verify that the user specified is actually the one who owns this lock
					if (!checkUserID || getEntityLockUserID(entityTypeID, entityID, dbConnector) == userID)
					{
						// go ahead and remove that entity lock
						String cmd = "DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID;

						// specify the user ID as an added validation measure
						if (checkUserID)
							cmd += " AND UserID = " + userID;

						// getEntityLockUserID() closes the connector it is given, so when the
						// owner was checked the connector is reused here by setting a new query,
						// the same close-then-reuse pattern used in getEntityLock().
						dbConnector.setQuery(cmd);

						debugOut("Unlock entity cmd:\n" + dbConnector.getQuery());

						dbConnector.runUpdateQuerySafe();

						// we successfully removed the lock record
						unlockSuccess = true;
					}

					// we aren't the owner of this lock, we can't delete it
					else
					{
						unlockSuccess = false;
					}
				}

				// we have pending changes and can't delete the lock
				else
				{
					unlockSuccess = false;
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in unlockEntity():\n" + InsightUtilities.getStackTrace(e));
			unlockSuccess = false;
		}
		catch (Error e)
		{
			debugOut("Error in unlockEntity():\n" + InsightUtilities.getStackTrace(e));
			unlockSuccess = false;
		}

		dbConnector.close();

		return unlockSuccess;
	}

	/**
	 * This method will unlock the specified entities if they are not necessary.
	 *
	 * @param entities a list of EntityKey objects
	 */
	public void unlockEntities(List entities)
	{
		unlockEntities(ENTITY_LOCK_TIMEOUT_MINS, entities);
	}

	/**
	 * Removes expired entity locks older than the specified number of minutes, then unlocks
	 * the specified entities that have no uncommitted changes.
	 *
	 * @param entities a list of EntityKey objects
	 */
	public void unlockEntities(int minutes, List entities)
	{
		DatabaseConnector dbConnector = getDatabaseConnector();
		// A second connector runs each DELETE while the first is still reading the SELECT results,
		// so the deletes do not replace the rows being read.
		DatabaseConnector dbConnector2 = getDatabaseConnector();

		try
		{
			/*
				This will remove all the old expired locks that
				have no uncommitted changes.
			 */
			// locks older than this time are expired
			SimpleDate expirationTime = new SimpleDate();
			// For example, with the default of 30 minutes, a lock stamped more than 30 minutes
			// before now is expired, but only if its entity has no change with ChangeStatus 1.
			expirationTime.add(Calendar.MINUTE, -minutes);

			dbConnector.setQuery("SELECT EntityTypeID, EntityID FROM IRENTITYLOCKS" + " WHERE ( SELECT COUNT(*) FROM IRENTITYCHANGES" + " WHERE IRENTITYLOCKS.EntityTypeID = IRENTITYCHANGES.EntityTypeID AND IRENTITYLOCKS.EntityID = IRENTITYCHANGES.EntityID AND ChangeStatus = 1) = 0" + " AND LockTimeStamp < '" + expirationTime.get() + "'" + " ORDER BY LockTimeStamp");

			debugOut("Get expired entity locks query:\n" + dbConnector.getQuery());

			dbConnector.runQuerySafe();

			while (dbConnector.more())
			{
				dbConnector2.setQuery("DELETE FROM IRENTITYLOCKS" + " WHERE EntityTypeID = " + dbConnector.getIntegerField("EntityTypeID") + " AND EntityID = " + dbConnector.getLongField("EntityID"));

				debugOut("Unlock entity cmd:\n" + dbConnector2.getQuery());

				dbConnector2.runUpdateQuery();
				dbConnector2.close();

				dbConnector.next();
			}

			dbConnector.close();

			if (entities != null && entities.size() > 0)
			{
				// refine locking list
				for (int offset = 0; entities != null && offset < entities.size();)
				{
					// Entities are checked in blocks of at most 50 keys. A block with several
					// types still produces one ORed term per type.
					List entityLocksToCheck = new Vector(Math.min(ID_LIST_BLOCK_SIZE, entities.size()));

					// The offset advances together with i, so each outer pass resumes after the
					// last key taken.
					for (int i = offset; i < entities.size() && entityLocksToCheck.size() < ID_LIST_BLOCK_SIZE; i++)
					{
						entityLocksToCheck.add(entities.get(i));
						offset++;
					}

					String entitiesSubClause = createEntitiesSubClause(entityLocksToCheck, "IRENTITYLOCKS");

					if (entityLocksToCheck.size() > 0 && entitiesSubClause != null && entitiesSubClause.length() > 0)
					{
						// These locks are removed regardless of age or owner, as long as the
						// entity has no change with ChangeStatus 1.
						dbConnector.setQuery("SELECT EntityTypeID, EntityID FROM IRENTITYLOCKS" + " WHERE ( SELECT COUNT(*) FROM IRENTITYCHANGES" + " WHERE IRENTITYLOCKS.EntityTypeID = IRENTITYCHANGES.EntityTypeID AND IRENTITYLOCKS.EntityID = IRENTITYCHANGES.EntityID AND ChangeStatus = 1) = 0" + " AND (" + entitiesSubClause + ")" + " ORDER BY LockTimeStamp");

						debugOut("Get unnecessary entity locks query:\n" + dbConnector.getQuery());

						dbConnector.runQuerySafe();

						while (dbConnector.more())
						{
							dbConnector2.setQuery("DELETE FROM IRENTITYLOCKS" + " WHERE EntityTypeID = " + dbConnector.getIntegerField("EntityTypeID") + " AND EntityID = " + dbConnector.getLongField("EntityID"));

							debugOut("Unlock entity cmd:\n" + dbConnector2.getQuery());

							dbConnector2.runUpdateQuery();
							dbConnector2.close();

							dbConnector.next();
						}

						dbConnector.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Failures are only logged. Because the method returns nothing, a caller cannot tell
			// whether any lock was left in place.
			debugOut("Exception in unlockEntities():\n" + InsightUtilities.getStackTrace(e));
		}
		catch (Error e)
		{
			debugOut("Error in unlockEntities():\n" + InsightUtilities.getStackTrace(e));
		}

		dbConnector.close();
		dbConnector2.close();
	}

	/**
	 * Saves the changes using the approval level of the specified profile and collection.
	 */
	public boolean saveEntityChanges(Integer contextID, List changeList, int profileID, int collectionID, int userID, boolean updateRenditions)
	{
		// The approval level is looked up only when there is something to save. A -1 from
		// getApprovalLevel() makes the next overload return false.
		if (changeList != null && changeList.size() > 0 && userID > -1)
			return saveEntityChanges(contextID, changeList, getApprovalLevel(profileID, collectionID), userID, updateRenditions);

		return false;
	}

	/**
	 * Groups the changes by entity and saves each entity's changes.
	 */
	public boolean saveEntityChanges(Integer contextID, List changeList, int approvalLevel, int userID, boolean updateRenditions)
	{
		// Returns false for a null or empty list, a negative approval level or a negative user ID.
		boolean returnVal = false;

		// build an EntityChangeList for each entity
		if (changeList != null && changeList.size() > 0 && approvalLevel > -1 && userID > -1)
		{
			EntityChangeListBuilder changeListBuilder = new EntityChangeListBuilder();

			for (int i = 0; i < changeList.size(); i++)
				changeListBuilder.addEntityChange((EntityChange)changeList.get(i));

			List entityChangeLists = changeListBuilder.getEntityChangeLists();

			for (int i = 0; entityChangeLists != null && i < entityChangeLists.size(); i++)
			{
				EntityChangeList entityChangeList = (EntityChangeList)entityChangeLists.get(i);

				// set the approval level and user ID
				entityChangeList.setApprovalLevel(approvalLevel);
				entityChangeList.setUserID(userID);

				// The first entity that fails stops the loop and returns false. Entities saved
				// before it are not revisited here.
				if (!saveEntityChanges(contextID, entityChangeList, updateRenditions, null, null, null))
				{
					// we failed to save this entity, exit now
					return false;
				}
			}

			// we saved all of the entities' changes
			returnVal = true;
		}

		return returnVal;
	}

	/**
	 * Saves the changes with renditions updated.
	 */
	public boolean saveEntityChanges(Integer contextID, EntityChangeList changeList, int profileID, int collectionID, Map revisionIDCache)
	{
		return saveEntityChanges(contextID, changeList, profileID, collectionID, true, revisionIDCache);
	}

	/**
	 * Saves the changes using the approval level of the specified profile and collection.
	 */
	public boolean saveEntityChanges(Integer contextID, EntityChangeList changeList, int profileID, int collectionID, boolean updateRenditions, Map revisionIDCache)
	{
		boolean returnVal = false;

		if (changeList != null)
			returnVal = saveEntityChanges(contextID, changeList, getApprovalLevel(profileID, collectionID), updateRenditions, revisionIDCache, null);

		return returnVal;
	}

	/**
	 * Sets the approval level on the change list and saves it.
	 */
	public boolean saveEntityChanges(Integer contextID, EntityChangeList changeList, int approvalLevel, boolean updateRenditions, Map revisionIDCache, SqlBatchController batchController)
	{
		boolean returnVal = false;

		if (changeList != null && approvalLevel > -1)
		{
			changeList.setApprovalLevel(approvalLevel);

			DatabaseConnector dbConnector = null;

			// The connector passed on is always null from this overload.
			returnVal = saveEntityChanges(contextID, changeList, updateRenditions, revisionIDCache, dbConnector, batchController);
		}

		return returnVal;
	}

}
