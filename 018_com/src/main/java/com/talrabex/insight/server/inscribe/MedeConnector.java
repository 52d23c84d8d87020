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
import com.talrabex.insight.server.InsightUser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.backend.SqlColumnSelection;
import java.util.HashMap;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.StringCriterionValue;
import java.math.BigDecimal;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightSmartServicer;
import com.talrabex.insight.server.KeywordsFieldCriterion;
import java.awt.Dimension;
import java.util.Locale;
import java.util.StringTokenizer;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldStandardsManager;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.OrphanSearchFieldCriterion;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.MappingStandard;
import com.talrabex.insight.server.hierarchy.HierarchyNodeFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.profile.CollectionProfile;
import com.talrabex.insight.server.theme.ThemeFileManager;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.core.catalog.iface.BaseEntityType;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.core.catalog.CatalogTemplate;
import com.talrabex.insight.core.catalog.TemplateEntityField;
import com.talrabex.insight.core.catalog.TemplateEntityType;
import com.talrabex.insight.core.catalog.iface.BaseTemplateElement;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.util.IntegerRange;
import com.talrabex.insight.server.CollectionKey;
import java.util.TreeSet;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.core.catalog.iface.ICatalogEdit;
import com.talrabex.insight.core.catalog.iface.IEntityFieldEdit;
import com.talrabex.insight.core.catalog.iface.IEntityType;
import com.talrabex.insight.core.catalog.iface.IEntityTypeEdit;
import com.talrabex.insight.core.catalog.iface.ITemplate;
import com.talrabex.insight.core.catalog.iface.ITemplateEdit;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import java.util.Comparator;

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
						lock.setLockStatus(EntityLock.LOCK_SUCCEEDED);
					}
					else
					{
						lock.setLockStatus(EntityLock.LOCK_FAILED);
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
						lock.setLockStatus(EntityLock.LOCK_FAILED);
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
						sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, entityTypeID);
						sqlGenUtil.appendFieldAndValue(fieldList, "EntityID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, entityID);
						sqlGenUtil.appendFieldAndValue(fieldList, "UserID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, lock.getLockingUser().getUserID());
						sqlGenUtil.appendFieldAndValue(fieldList, "IsLocked", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 1);
						sqlGenUtil.appendFieldAndValue(fieldList, "LockTimeStamp", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, lock.getLockTimeStamp().get());

						connector.close();
						connector.setQuery("INSERT INTO IRENTITYLOCKS" +
							" (" + fieldList.toString() + ")" + " VALUES ("	+ valueList.toString() + ")");
						debugOut("Insert entity lock cmd:\n" + connector.getQuery());
						connector.runUpdateQuerySafe();

						lock.setLockStatus(EntityLock.LOCK_SUCCEEDED);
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
			lock.setLockStatus(EntityLock.LOCK_FAILED);
		}
		catch(Error err)
		{
			debugOut("Error in getEntityLock():\n" + InsightUtilities.getStackTrace(err));
			lock.setLockStatus(EntityLock.LOCK_FAILED);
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
						// batch, each with its own connector; the first failure stops the save and
						// returns false before this entity's own changes are written.
						if (!saveEntityChanges(uniqueCollectionID, relChange, false, entityIDChanges, null, sqlBatchController))
						{
							debugOut("Changes for entity " + relChange.getEntityKeyString() +
								" could not be saved.");

							// The connector is closed here, so a caller that passed one in gets it
							// back closed.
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
							if (change != null && change.getChangeCategory() != EntityChange.CATEGORY_UNKNOWN &&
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
							if (change != null && change.getChangeCategory() != EntityChange.CATEGORY_UNKNOWN &&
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
					// A failed save ends the import as failed.
					if (!saveEntityChanges(uniqueCollectionID, tracker, approvalLevel, false, null, sqlBatchController))
						throw new Exception("Changes for entity " + tracker.getEntityKeyString() + " could not be saved.");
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
				catch (Throwable exce)
				{
					succeeded = false;
					debugOut("Exception in importEntities():\n" + InsightUtilities.getStackTrace(exce));
				}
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
									aEntityMapChange.getChangeType() == EntityChange.CHANGE_TYPE_NEW)//only map changes of change type 1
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

		return changeListBuilder.getEntityChangeLists();
	}

	/**
	 * Convenience method for ConstructEntityChangeLists Query
	 */
	protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery)
	{
		// Passing null makes the full overload create a fresh builder.
		return buildEntityChangeLists(entityChangeListQuery, null);

	}

 // end buildEntityChangeLists(ConstructEntityChangeLists Query)

	/**
	 * buildEntityChangeLists uses results from the given query to build up
	 * a list of Vectors. Each Vector contains EntityChangeObjects representing
	 * the properties of the entity identified by the Vectors key, and the
	 * changes made to the entity's fields, media mappings, and entityToEntity mappings.
	 * @param 	entityChangeListQuery	ConstructEntityChangeLists Query
	 * @param	builder		the builder in which to add changes to, or null
	 *						(create a new one)
	 * @return	the builder passed in, with entity change added to it (well, if a
	 *			builder was passed in, will be the same object as the input; if
	 *			not, then will be a new list builder, with lists for each entity
	 * 			in the given query result
	 */
	protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery,
													   		 EntityChangeListBuilder builder)
	{
		debugOut("in buildEntityChangeLists().");

		// A null builder is replaced with a new one, so callers always get a non-null builder
		// back, even when the query is null or fails.
		if ( builder == null )
			builder = new EntityChangeListBuilder();

		try
		{
			if (entityChangeListQuery != null)
			{
				// Get an instance of the Base Connector.
				DatabaseConnector connector = getDatabaseConnector();
				connector.setQuery(entityChangeListQuery);

				debugOut("Build entity change lists query:\n" +
						 connector.getQuery());

				// loop through all of the entity changes by Entity
				connector.runQuery();
				while (connector.more())
				{
					// The builder receives whatever getEntityChange returns, including null for an
					// unknown ChangeCategory.
					builder.addEntityChange(getEntityChange(connector));

					connector.next();
				}

				// This close is skipped if an exception is thrown, because it is not in a finally
				// block.
				connector.close();

			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in buildEntityChangeLists():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		return builder;

	}

 // end buildEntityChangeLists(*)

	/**
	 * buildEntityChangeLists uses results from the given query to build up
	 * a list of Vectors. Each Vector contains EntityChangeObjects representing
	 * the properties of the entity identified by the Vectors key, and the
	 * changes made to the entity's fields, media mappings, and entityToEntity mappings.
	 * @param 	entityChangeListQuery	ConstructEntityChangeLists Query
	 * @param	builder		the builder in which to add changes to, or null
	 *						(create a new one)
	 * @return	the builder passed in, with entity change added to it (well, if a
	 *			builder was passed in, will be the same object as the input; if
	 *			not, then will be a new list builder, with lists for each entity
	 * 			in the given query result
	 */
	protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery,
													   		 EntityChangeListBuilder builder,
													   		 MutableBoolean haveMore,
													   		 int batchSize)
	{
		debugOut("in buildEntityChangeLists() with BatchSize=" + batchSize);

		if ( builder == null )
			builder = new EntityChangeListBuilder();

		try
		{
			if (entityChangeListQuery != null)
			{
				// Get an instance of the Base Connector.
				DatabaseConnector connector = getDatabaseConnector();
				connector.setQuery(entityChangeListQuery);

				debugOut("Build entity change lists query:\n" +
						 connector.getQuery());

				// loop through all of the entity changes by Entity
				connector.runQuery();
				// This stays false unless the batch loop stops early, so a complete read reports
				// no more work.
				boolean moreToProcess = false;

				// A batchSize of zero or less turns batching off: every row is added and haveMore
				// ends up false.
				if (batchSize <= 0)
				{
					while (connector.more())
					{
						// No batching: every change is taken in.
						builder.addEntityChange(getEntityChange(connector), true, true);

					    connector.next();
					}
				}
				else
				{
					EntityChangeList prevList = null;
					EntityChangeList list;
					int batchCount = 0; // count of EntityChangeLists brought in/out of the given changeList buildup

					// Batch mode counts distinct EntityChangeLists, not rows. The second argument
					// lets the builder open a new list only while batchCount < batchSize; after
					// that, rows for lists already in the batch are still taken in.
					while (connector.more())
					{
						// no add new batch if your full
						list = builder.addEntityChange(getEntityChange(connector), batchCount < batchSize, true);

						// null means the EntityChange was not part of the batch
						if (list == null)
						{
							// A null result with the batch already full means this row belongs to
							// an entity outside the batch. The loop stops without calling next(),
							// and haveMore tells the caller to run the query again for the rest.
							if (batchCount >= batchSize)
							{
								debugOut("Processed a batch of EntityChangeList");
								moreToProcess = true;
								break;
							}
							// A null result below the limit still uses up one batch slot, so the
							// loop cannot run on indefinitely over rows the builder turns down.
							batchCount++;
						}
						else if (list != prevList)
						{
							// allow next one (that is in list) to be processed before checking batch size again
							batchCount++;
							prevList = list;
						}

						connector.next();
					}
				}

				// if more to process, indicate so; otherwise, we are done
				haveMore.setValue(moreToProcess);

				connector.close();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in buildEntityChangeLists():\n" +
					  InsightUtilities.getStackTrace(exc));
			// On failure haveMore is forced to false, so a caller looping on it stops instead of
			// retrying the same query over and over.
			haveMore.setValue(false);
		}

		return builder;

	}

 // end buildEntityChangeLists(*)


	/**
	 * Returns the entities mapped from the given key whose related entity type is flagged
	 * IsDependent = 1. Any failure is logged and yields the list gathered so far, possibly empty.
	 */
	protected List getDependentEntities(EntityKey key)
	{
		List dependentEntities = new Vector();

		// Get an instance of the BaseConnector
		DatabaseConnector connector = null;

		try
		{
			// establish the get dependent entities query
			StringBuffer dependentEntitiesQuery =
				new StringBuffer("SELECT M.* FROM DTENTITYTOENTITYMAP M, ISENTITYTYPES T WHERE (" +
								 "M.EntityTypeID = " + key.getEntityTypeID() +
								 " AND M.EntityID = " + key.getEntityID() +
								 " AND M.RelEntityTypeID = T.EntityTypeID" +
								 " AND T.IsDependent = 1)");
			connector = getDatabaseConnector();
			connector.setQuery(dependentEntitiesQuery.toString());
			debugOut("Get dependent entities query:\n" + connector.getQuery());

			// run query
			connector.runQuerySafe();

			while (connector.more())
			{
				int depEntityTypeID = connector.getIntegerField("RelEntityTypeID");
				long depEntityID = connector.getLongField("RelEntityID");

				// The type and id come from the Rel* columns, so the list holds the mapped
				// dependents, not the parent key.
				dependentEntities.add(new Entity(depEntityTypeID, depEntityID));

				connector.next();
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getDependentEntities():\n" +
					  InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// close the Base Connector.
			if (connector != null)
			{
				connector.close();
			}
		}

		return dependentEntities;

	}

 // end getDependentEntities(*)

	/**
	 * Returns the dependent entity type ids as decimal strings, not Integers; callers that compare
	 * must use strings. An error yields an empty or partial list.
	 */
	protected List getDependentEntityTypeIDs(int parentEntityTypeID)
	{
		List dependentEntityTypes = new Vector();

		// Get an instance of the BaseConnector
		DatabaseConnector connector = null;

		try
		{
			// establish the get dependent entities query
			StringBuffer dependentEntitiesQuery =
				new StringBuffer("SELECT R.RelEntityTypeID FROM ISENTITYTYPES T, ISENTITYRELATIONSHIPS R " +
								 "WHERE ((T.EntityTypeID = R.RelEntityTypeID) AND  R.EntityTypeID = "+parentEntityTypeID+" AND T.IsDependent = 1)");
			connector = getDatabaseConnector();
			connector.setQuery(dependentEntitiesQuery.toString());
			debugOut("Get dependent entity types query:\n" + connector.getQuery());

			// run query
			connector.runQuerySafe();

			while (connector.more())
			{
				int depEntityTypeID = connector.getIntegerField("RelEntityTypeID");

				// Adding "" turns the int into its string form, so the list holds strings such as
				// "12" rather than Integers.
				dependentEntityTypes.add(depEntityTypeID+"");
				connector.next();
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getDependentEntityTypeIDs():\n" +
					  InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// close the Base Connector.
			if (connector != null)
			{
				connector.close();
			}
		}

		return dependentEntityTypes;

	}

 // end getDependentEntityTypeIDs(int parentEntityTypeID)



	/**
	 * Builds a query listing the changes of the given dependent entities
	 * with the given uniqueCollectionID and by the given change category(ies)
	 * by the given user
	 * @param	uniqueCollectionID
	 * @param 	dependentEntities	list of EntityKey objects of the dependent entities
	 * @param	userID	 			id of the user who published the changes
	 * @param	changeCategories 	a list of strings indicating the type of changes to view
	 * @param	approvalLevel 		approval level to compare against
	 * @param	approvalLevelMode	1 for below approvalLevel, 2 for equal to it, otherwise ignored
	 * @return 	the query string, or null if there are no dependent entities or on error
	 */
	protected String constructDependentChangesQuery(Integer uniqueCollectionID,
			 										List dependentEntities,
													int userID,
													int changeStatus,
													List changeCategories,
													int lastEditorUserID,
													int approvalLevel,
													int approvalLevelMode)
	{
		// This stays null when there are no dependents or building fails; callers must check for
		// null before running the query.
		String dependentChangesQuery = null;

		if (dependentEntities != null && dependentEntities.size() != 0) {
			try
			{
				// construct the sub-clause
				StringBuffer subclause = new StringBuffer("(");
				// The entity pairs are OR-ed together and wrapped in one pair of parentheses, so
				// the AND filters below apply to every pair. For two keys this gives
				// ((EntityTypeID=3 AND EntityID=7) OR (EntityTypeID=3 AND EntityID=8)).
				for (int i = 0; i < dependentEntities.size(); i ++) {
					EntityKey eKey = (EntityKey) dependentEntities.get(i);
					if (i > 0) {
						subclause.append(" OR ");
					}
					subclause.append("(EntityTypeID=" + eKey.getEntityTypeID() +
									 " AND EntityID=" + eKey.getEntityID() + ")");
				}

				subclause.append(")");

				subclause.append(" AND ChangeStatus = " + changeStatus);
				subclause.append(" AND UserID = " + userID);

				// A lastEditorUserID of zero or less means no editor filter.
				if (lastEditorUserID > 0)
				{
					subclause.append(" AND LastEditorUserID = " + lastEditorUserID);
				}
				if (approvalLevelMode == EntityChange.APPROVAL_LEVEL_LOWER) {
					subclause.append(" AND ApprovalLevel < " + approvalLevel);
				}
				else if (approvalLevelMode == EntityChange.APPROVAL_LEVEL_EQUAL) {
					subclause.append(" AND ApprovalLevel = " + approvalLevel);
				}
				// getNumericListString throws if a category is not a whole number; the catch below
				// then returns null.
				if (changeCategories != null && changeCategories.size() > 0) {
					subclause.append(" AND ChangeCategory IN (" +
									getNumericListString(changeCategories) + ")");
				}

				// Construct Query
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("IRENTITYCHANGES", null, "*");
				query.appendToWhere(subclause.toString());
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");

				dependentChangesQuery = query.getQuery();

			}
			catch (Exception exc)
			{
				debugOut("Exception in constructDependentChangesQuery():\n" +
						  InsightUtilities.getStackTrace(exc));
				dependentChangesQuery = null;
			}
		}

		return dependentChangesQuery;

	}

 // end constructDependentChangesQuery(*)





	/**
	 * Makes sure each entity returned by the query has a list in the builder, even with no
	 * changes. The columns read are EntityTypeID and EntityID.
	 */
	protected void addUnchangedEntityChangeLists(String unchangedEntitiesQuery,
												 EntityChangeListBuilder builder)
	{
		debugOut("in addUnchangedEntityChangeLists().");

		// A new builder made here is never returned, so passing null only runs the query for
		// nothing.
		if ( builder == null )
			builder = new EntityChangeListBuilder();

		// Get an instance of the BaseConnector
		DatabaseConnector connector = null;

		try
		{
			if (unchangedEntitiesQuery != null)
			{
				connector = getDatabaseConnector();
				connector.setQuery(unchangedEntitiesQuery);

				debugOut("Unchanged entities query:\n" +
						 connector.getQuery());

				connector.runQuerySafe();
				while (connector.more())
				{
					int entityTypeID = connector.getIntegerField("EntityTypeID");
					long entityID = connector.getLongField("EntityID");
					// The true argument asks the builder to create the list when it is missing;
					// rows that repeat an entity add nothing further.
					builder.getEntityChangeList(new EntityKeyWrapper(entityTypeID, entityID), true);

					connector.next();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in addUnchangedEntityChangeLists():\n" +
					  InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// close the Base Connector.
			if (connector != null)
			{
				connector.close();
			}
		}

	}

 // end addUnchangedEntityChangeLists(*)

	/**
	 * Gets the number of changes in the IRENTITYCHANGES Table for the given entity.
	 * @param	entityTypeID
	 * @param	entityID
	 * @param	changeStatus ignore ChangeStatus if changeStatus <= -1
	 * @return 	the number of changes
	 */
	public int getEntityChangesCount(int entityTypeID, long entityID, int changeStatus, DatabaseConnector connector)
	{
		int count = 0;
		// A connector passed in is still closed at the end, so the caller cannot reuse it
		// afterwards.
		if (connector == null)
			connector = getDatabaseConnector();

		try
		{
			// set query
			connector.setQuery("SELECT COUNT(*) AS ChangesCount FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID +
							   " AND EntityID = " + entityID +
							   ((changeStatus > -1) ? " AND ChangeStatus = " + changeStatus : ""));

			debugOut("Get entity changes count query:\n" +
					  connector.getQuery());

			// run query
			connector.runQuery();

			if ( connector.more() )
			{
				// With no result row the count stays 0; an error also gives 0.
				count = connector.getIntegerField("ChangesCount");
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityChangesCount():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		connector.close();

		return count;

	}

  // end getEntityChangesCount


	/**
	 * Gets a list of EntityChange objects from the IRENTITYCHANGES Table for the
	 * given entity.
	 * @param	entityTypeID
	 * @param	entityID
	 * @param	changeStatus ignore ChangeStatus if changeStatus <= -1
	 * @return 	a List of EntityChange objects or an empty List if none were found
	 */
	public List getEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID, int changeStatus)
	{
		//intelligently construct query
		SqlQueryGenerator query = getQueryGenerator();
		query.addTable("IRENTITYCHANGES", "*");
		query.appendToWhere("EntityTypeID = " + entityTypeID +
							" AND EntityID = " + entityID +
							((changeStatus > -1) ? " AND ChangeStatus = " + changeStatus : "") +
							" AND UniqueCollectionID = " + uniqueCollectionID );
		query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");

		return getEntityChanges(query.getQuery());

	}

  // end getEntityChanges


	/**
	 * Gets a list of EntityChange objects from the IRENTITYCHANGES Table for the
	 * given entity.
	 * @param	query 	query to execute
	 * @return 	a List of EntityChange objects or an empty List if none were found
	 */
	public List getEntityChanges(String query)
	{
		// Never returns null. A null query or a failed read gives an empty or partial list.
		List entityChanges = new Vector(0); // don't anticipate lots of returned values as a rule

		if (query != null)
		{
			// Get an instance of the BaseConnector
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				// set query
				connector.setQuery(query);

				debugOut("Get entity changes query:\n" + connector.getQuery());

				// run query
				connector.runQuery();
				while ( connector.more())
				{
					EntityChange change = getEntityChange(connector);
					// Rows with an unknown ChangeCategory become null and are dropped here.
					if (change != null)
						entityChanges.add(change);

					connector.next();
				}

			}
			catch (Exception exc)
			{
				debugOut("Exception in getEntityChanges():\n" +
						  InsightUtilities.getStackTrace(exc));
			}

			// close the Base Connector.
			connector.close();

		}

		return entityChanges;

	}

  // end getEntityChanges


	/**
	 * Gets an EntityChange object from the current row in the given connector, and
	 * translates it to an appropriate type of EntityChangeObject.
	 * @param	connector 	connector positioned on the row to read
	 * @return 	the EntityChange for the current row, or null if none could be read
	 */
	public EntityChange getEntityChange(DatabaseConnector connector)
	{
		EntityChange change  = null;

		try
		{
			// Reads only the current row and does not advance; the caller moves the cursor.
			if (connector != null)
			{
				if (connector.more())
				{
				  	// finds change category information about this change
					// set the change
					int category = connector.getIntegerField("ChangeCategory");

					// Categories 1 to 5 map to field, entity map, media map, plain and add
					// changes. Any other value returns null.
					if (category == 1)
					{
						// CommittedToInvertedData is read as an int and counts as true when it is
						// greater than zero, while CommittedToSourceData is read as a boolean.
						change = new EntityFieldChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
 								   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp")),
								   connector.getIntegerField("FieldID"),
								   connector.getField("ValueChange")
								);

						// Bad or missing MetaData is ignored on purpose, so the field change is
						// still returned without metadata.
						try {
							String metaData = connector.getStringField("MetaData");
							if (InsightUtilities.isNonEmpty(metaData)) {
								((EntityFieldChange)change).setMetaData(InsightUtilities.loadPropertiesFromString(metaData));
							}
						}
						catch (Exception exc) {}
					}
					// Entity to Entity Change
					else if (category == 2)
					{
						change = new EntityMapChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
 								   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp")),
								   connector.getIntegerField("RelEntityTypeID"),
								   connector.getLongField("RelEntityID")
								);
					}

					// Entity to Media Change
					else if (category == 3)
					{
						change = new EntityMediaMapChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
					   			   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp")),
								   connector.getLongField("MediaID")
								);
					}

					else if (category == 4)
					{
					// The category is passed in explicitly because the plain EntityChange
					// constructor has no subclass to fix it.
					change = new EntityChange(connector.getLongField("ChangeID"),
									4,
									connector.getIntegerField("ChangeType"),
									connector.getIntegerField("ChangeStatus"),
									connector.getIntegerField("ApprovalLevel"),
									connector.getIntegerField("CommittedToInvertedData") > 0,
									connector.getBooleanField("CommittedToSourceData"),
								    connector.getIntegerField("EntityTypeID"),
									connector.getLongField("EntityID"),
									connector.getIntegerField("UserID"),
									new SimpleDate(connector.getField("ChangeTimeStamp"))
								);
					}

					// Entity Add Change
					else if (category == 5)
					{
						change = new EntityAddChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
								   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp"))
								);
					}
				}
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityChange():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		return change;

	}

  // end getEntityChange


	protected void removePendingEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID,
											  DatabaseConnector connector, SqlBatchController sqlBatchController)
	{
		// Status 1 is treated as pending throughout this class; see the WHERE clauses in approve
		// and cancel.
		removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 1, connector, sqlBatchController);

	}

 // end removePendingEntityChanges(*)

	protected void removeRejectedEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID,
											   DatabaseConnector connector)
	{
		// Status 2 is the value a rejection sets in approveEntityChanges.
		removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 2, connector, null);

	}

 // end removeRejectedEntityChanges(*)

	protected void removeEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID, int changeStatus,
									   DatabaseConnector connector, SqlBatchController sqlBatchController)
	{
		// When a batch controller is given, the DELETE is posted to the batch, then the method
		// returns; nothing in this branch runs it now or closes the connector.
		if (sqlBatchController != null) {
			String sqlCommand = "DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID +
					" AND EntityID = " + entityID + " AND ChangeStatus = " + changeStatus +
					" AND UniqueCollectionID = " + uniqueCollectionID;
			debugOut("[Batched] Remove entity changes cmd:\n" + sqlCommand);
			sqlBatchController.postSqlCommand(sqlCommand);

			return;
		}

		if (connector == null)
		{
			// Get an instance of the BaseConnector
			connector = getDatabaseConnector();
		}

		try
		{
			connector.setQuery("DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID +
									 " AND EntityID = " + entityID +
									 " AND ChangeStatus = " + changeStatus +
									 " AND UniqueCollectionID = " + uniqueCollectionID);

			debugOut("Remove entity changes cmd:\n" + connector.getQuery());

			// run query
			connector.runUpdateQuery();

		}
		catch (Exception exc)
		{
			debugOut("Exception in removeEntityChanges():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		// close the Base Connector.
		connector.close();

	}

 // end removeEntityChanges(*)



	/**
	 * Returns false when the profile has no approval level above zero, when no filter branch
	 * matches, or when the update fails. Approving raises ApprovalLevel to the caller's level;
	 * rejecting sets ChangeStatus to 2.
	 */
	public boolean approveEntityChanges(Integer uniqueCollectionID,
										boolean approve,
										int profileID,
										int userCollection,
										int entityTypeID,
										long entityID,
										int userID,
										List changeCategories,
										List changeIDs,
										int editorUserID)
	{
		boolean succeeded = false;

		int approvalLevel = getApprovalLevel(profileID, userCollection);

		if (approvalLevel > 0)
		{
			// Get an instance of the BaseConnector
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				boolean cmdComplete = false;

				StringBuffer updateCmd = new StringBuffer();

				updateCmd.append("UPDATE IRENTITYCHANGES");

				if (approve)
				{
					updateCmd.append(" SET ApprovalLevel = " + approvalLevel);
				}
				else
				{
					updateCmd.append(" SET ChangeStatus = 2");
				}

				updateCmd.append(", LastEditorUserID = " + editorUserID);
				updateCmd.append(", LastEditorTimeStamp = " + prepStringForQuery(
						((new SimpleDate()).get())));

				// Only pending changes below the caller's level are touched, so a user cannot act
				// again on changes already approved at or above their own level.
				updateCmd.append(" WHERE ChangeStatus = 1 AND ApprovalLevel < " + approvalLevel);

				// Explicit changeIDs take precedence: the entity, user, category and collection
				// filters are then ignored.
				if (changeIDs != null && changeIDs.size() > 0)
				{
					updateCmd.append(" AND ChangeID IN (" + getNumericListString(changeIDs) + ")");
					cmdComplete = true;
				}
				else
				{
					// The filters are tried from narrowest to widest. A userID of -1 or less with
					// no changeIDs leaves the command incomplete, so nothing is updated across the
					// whole table.
					if (entityTypeID > -1 && entityID > -1 && userID > -1)
					{
						updateCmd.append(" AND EntityTypeID = " + entityTypeID +
											" AND EntityID = " + entityID +
											" AND UserID = " + userID);

						if (changeCategories != null && changeCategories.size() > 0)
						{
							updateCmd.append(" AND ChangeCategory IN (" + getNumericListString(changeCategories) + ")");
						}

						updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
						cmdComplete = true;
					}
					else if (entityTypeID > -1 && userID > -1)
					{
						updateCmd.append(" AND EntityTypeID = " + entityTypeID +
											" AND UserID = " + userID);

						if (changeCategories != null && changeCategories.size() > 0)
						{
							updateCmd.append(" AND ChangeCategory IN (" + getNumericListString(changeCategories) + ")");
						}

						updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
						cmdComplete = true;
					}
					else if (userID > -1)
					{
						updateCmd.append(" AND UserID = " + userID);

						if (changeCategories != null && changeCategories.size() > 0)
						{
							updateCmd.append(" AND ChangeCategory IN (" + getNumericListString(changeCategories) + ")");
						}

						updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
						cmdComplete = true;
					}
				}

				if (cmdComplete)
				{
					connector.setQuery(updateCmd.toString());

					debugOut("Approve/reject entity changes cmd:\n" + connector.getQuery());

					// run query
					connector.runUpdateQuerySafe();
					succeeded = true;

				}
				else
				{
					debugOut("Approve/reject entity cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in approveEntityChanges():\n" +
						  InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch (Error err)
			{
				debugOut("Error in approveEntityChanges():\n" +
						  InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			// close the Base Connector.
			connector.close();

		}

		return succeeded;

	}

 // end approveEntityChanges(*)

	/**
	 * Sets pending changes to status 4. Only changes listed in changeIDs are affected; without
	 * them nothing runs and the result is false.
	 */
	public boolean cancelEntityChanges(Integer uniqueCollectionID,
									   int profileID,
									   int userCollection,
									   int entityTypeID,
									   long entityID,
									   List changeIDs,
									   int editorUserID)
	{
		boolean succeeded = false;

		int approvalLevel = getApprovalLevel(profileID, userCollection);

		if (approvalLevel > 0)
		{
			// Get an instance of the BaseConnector
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				boolean cmdComplete = false;

				StringBuffer updateCmd = new StringBuffer();

				updateCmd.append("UPDATE IRENTITYCHANGES");

				updateCmd.append(" SET ChangeStatus = 4");

				updateCmd.append(", LastEditorUserID = " + editorUserID);
				updateCmd.append(", LastEditorTimeStamp = " + prepStringForQuery(
						((new SimpleDate()).get())));

				updateCmd.append(" WHERE ChangeStatus = 1");
				// A change can be cancelled either by a user with a higher approval level or by
				// its own author, matched through editorUserID.
				updateCmd.append(" AND (ApprovalLevel < " + approvalLevel
						+ " OR UserID = " + editorUserID + ")");

				if (changeIDs != null && changeIDs.size() > 0)
				{
					updateCmd.append(" AND ChangeID IN (" + getNumericListString(changeIDs) + ")");
					cmdComplete = true;
				}

				if (cmdComplete)
				{
					connector.setQuery(updateCmd.toString());

					debugOut("Cancel entity changes cmd:\n" + connector.getQuery());

					// run query
					connector.runUpdateQuerySafe();
					succeeded = true;

				}
				else
				{
					debugOut("Cancel entity cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in cancelEntityChanges():\n" +
						  InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch (Error err)
			{
				debugOut("Error in cancelEntityChanges():\n" +
						  InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			// close the Base Connector.
			connector.close();

		}

		return succeeded;

	}

 // end cancelEntityChanges(*)

	/**
	 * Builds a comma-separated list of the given numeric values for use in an IN clause.
	 * @param	values	list of numbers or their string forms
	 * @return	the list string
	 * @throws	NumberFormatException if a value is not a whole number
	 */
	private static String getNumericListString(List values)
	{
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < values.size(); i++)
		{
			if (i > 0)
				list.append(", ");
			// Each value goes through Long.parseLong, so only whole numbers ever reach the SQL
			// text; anything else throws NumberFormatException. For example, ["3", 4] becomes "3,
			// 4". An empty list gives an empty string, but every caller checks the size first.
			list.append(Long.parseLong(String.valueOf(values.get(i)).trim()));
		}
		return list.toString();
	}



	/**
	 * Marks rejected entity changes (ChangeStatus 2) as canceled (ChangeStatus 4) when their
	 * approval level is below the editor's approval level or the editor made them.
	 *
	 * @param changeIDs - a list of change ids that need to be canceled, assuming the approval
	 *		level is high enough.
	 *
	 * @return true if the update command was run.
	 */
	public boolean cancelRejectedEntityChanges(Integer uniqueCollectionID, int profileID, int userCollection, int entityTypeID, long entityID, int userID, List changeCategories, List changeIDs, int editorUserID) {

		boolean	succeeded	= false;
		// Zero or a negative approval level skips the update entirely and returns false.
		int		approvalLevel	= getApprovalLevel(profileID,userCollection);

		if (approvalLevel > 0) {

			DatabaseConnector connector = getDatabaseConnector();

			try {

				boolean	cmdComplete = false;
				StringBuffer	updateCmd = new StringBuffer();

				updateCmd.append("UPDATE IRENTITYCHANGES");
				updateCmd.append(" SET ChangeStatus = 4");
				updateCmd.append(", LastEditorUserID = "				+ editorUserID);
				updateCmd.append(", LastEditorTimeStamp = "			+ prepStringForQuery(new SimpleDate().get()));
				updateCmd.append(" WHERE ChangeStatus = 2");
				// Only rejected changes (status 2) are canceled. They must either sit below the
				// editor's level or have been made by the editor.
				updateCmd.append(" AND (ApprovalLevel < "			+ approvalLevel + " OR UserID = " + editorUserID + ")");

				// update specific changes
				if (changeIDs != null && changeIDs.size() > 0) {
					updateCmd.append(" AND ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
					cmdComplete = true;
				}
				// update changes for a specific entity edited by a specific user
				else if (entityTypeID > -1 && entityID > -1 && userID > -1) {
					updateCmd.append(" AND EntityTypeID = " + entityTypeID + " AND EntityID = " + entityID + " AND UserID = " + userID);
					if (changeCategories != null && changeCategories.size() > 0) {
						updateCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
					cmdComplete = true;
				}
				// update changes for an entity type edited by a specific user
				else if (entityTypeID > -1 && userID > -1) {
					updateCmd.append(" AND EntityTypeID = " + entityTypeID + " AND UserID = " + userID);
					if (changeCategories != null && changeCategories.size() > 0) {
						updateCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
					cmdComplete = true;
				}
				// update changes for a specific user
				else if (userID > -1) {
					updateCmd.append(" AND UserID = " + userID);
					if (changeCategories != null && changeCategories.size() > 0) {
						updateCmd.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					}
					updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
					cmdComplete = true;
				}

				// If no filter applied, the statement would cancel every qualifying rejected
				// change. So it is only logged and never run.
				if (cmdComplete) {
					connector.setQuery(updateCmd.toString());
					debugOut("Cancel rejected entity changes cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();
					succeeded = true;
				}
				else {
					debugOut("Cancel rejected entity changes cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}

			} catch (Exception exc) {
				debugOut("Exception in cancelRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
				succeeded = false;
			} catch (Error err) {
				debugOut("Error in cancelRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			connector.close();
		}

		return succeeded;
	}


	/**
	 * Write an entity change to the database.
	 * It figures out all the specific fields etc. for the change based on the info in the
	 * change object.
	 *
	 * @param change - the EntityChange describing the change to write.
	 * @param connector - the connector to use in writing the change. If this and the batch
	 *			controller are null the routine will create its own connection via the
	 *			getDatabaseConnector() method.
	 * @param okToSetChangeID - whether or not it's ok to set a new changeID for the change if it
	 *			has a temporary changeID.
	 * @param sqlBatchController - if not null, the insert command is posted to it instead of
	 *			being run directly.
	 *
	 * @return true if the change was actually written.
	 */
	protected boolean writeEntityChange(Integer uniqueCollectionID, EntityChange change, DatabaseConnector connector, boolean okToSetChangeID, SqlBatchController sqlBatchController) {

		boolean	written = false;

		// A change category of 0 is treated as nothing to write, and the method returns false
		// without touching any connection.
		if (change != null && change.getChangeCategory() != EntityChange.CATEGORY_UNKNOWN) {

			// A connection is opened here only when neither a connector nor a batch controller was
			// given. It is closed at the end whenever no batch controller is in use, and that
			// includes a connector the caller passed in.
			if (connector == null && sqlBatchController == null) {
				connector = getDatabaseConnector();
			}

			try {
				// See if we need to give the change a new ID...
				if (okToSetChangeID && EntityChange.isTempChangeID(change.getChangeID())) {
					// Temporary IDs are swapped for a real one before the ID is copied into the
					// insert. The change object itself keeps the new ID.
					change.setChangeID(getNextEntityChangeID(null));
				}

				// Grab latest time stamp...
				change.setTimeStamp(new SimpleDate());

				// The stuff which always goes into the entity changes table...
				final StringBuffer	fieldList = new StringBuffer();
				final StringBuffer	valueList = new StringBuffer();
				SqlQueryGenerator	sqlGenUtil = getQueryGeneratorUtil();

					sqlGenUtil.appendFieldAndValue(fieldList,  "UniqueCollectionID",			SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	uniqueCollectionID.toString() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeID",						SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getChangeID() + "" );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeCategory",				SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getChangeCategory() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeType",					SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getChangeType() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ChangeStatus",					SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getChangeStatus() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "ApprovalLevel",				SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getApprovalLevel() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "EntityTypeID",					SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getEntityTypeID() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "EntityID",						SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getEntityID() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "UserID",						SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	change.getUserID() );
					sqlGenUtil.appendFieldAndValue(fieldList,	"ChangeTimeStamp",				SqlQueryGenerator.VALUE_TYPE_STRING,	valueList,	change.getTimeStamp().get() );
					sqlGenUtil.appendFieldAndValue(fieldList,   "CommittedToInvertedData",		SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	(change.isInvertedDataCommit() ? "1" : "0") );
					sqlGenUtil.appendFieldAndValue(fieldList,   "CommittedToSourceData",		SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	(change.isSourceDataCommit() ? "1" : "0") );
					sqlGenUtil.appendFieldAndValue(fieldList,   "LastEditorUserID",				SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	"0" );

				// Stuff which goes in for entity field changes...
				if (change instanceof EntityFieldChange) {
					EntityField eField = publisher.getEntityField(uniqueCollectionID, change.getEntityTypeID(),((EntityFieldChange)change).getFieldID());
					sqlGenUtil.appendFieldAndValue(fieldList,	"FieldID",							SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	((EntityFieldChange)change).getFieldID() );
					// The value is truncated to the field's maximum length so the stored text
					// fits. A null eField here goes to the generic exception handler, and nothing
					// is written.
					sqlGenUtil.appendFieldAndValue(fieldList,	"ValueChange",						SqlQueryGenerator.VALUE_TYPE_STRING,	valueList,	InsightUtilities.truncate(((EntityFieldChange)change).getValueChange(), eField.getMaxValueLength()) );

					Map metaData = ((EntityFieldChange)change).getMetaData();
					// The MetaData column is only included when there are entries. An empty map
					// leaves the column out of the insert.
					if (metaData != null && metaData.size() > 0) {
						sqlGenUtil.appendFieldAndValue(fieldList, "MetaData", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, InsightUtilities.convertMapContentToString(metaData));
					}
				}
				// Stuff which goes in for entity relationship changes...
				else if (change instanceof EntityMapChange) {
					sqlGenUtil.appendFieldAndValue(fieldList,	"RelEntityTypeID",					SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	((EntityMapChange)change).getRelatedEntityTypeID() );
					sqlGenUtil.appendFieldAndValue(fieldList,	"RelEntityID",						SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	((EntityMapChange)change).getRelatedEntityID() );
				}
				// Stuff which goes in for media entity map changes...
				else if (change instanceof EntityMediaMapChange) {
					sqlGenUtil.appendFieldAndValue(fieldList,	"MediaID",							SqlQueryGenerator.VALUE_TYPE_NUMBER,	valueList,	((EntityMediaMapChange)change).getMediaID() + "" );
				}

				// Now construct and run our insert...
				final String sqlCommand = "INSERT INTO IRENTITYCHANGES ("
					+ fieldList.toString() + ")"
					+ " VALUES ("
					+ valueList.toString() + ")";
				// In batched mode the command is only posted, not run. So true means it was
				// queued, not that it was executed.
				if(sqlBatchController != null) {
					debugOut("[Batched] Write entity change command:\n" + sqlCommand);
					sqlBatchController.postSqlCommand(sqlCommand);
				} else {
					debugOut("Write entity change command:\n" + sqlCommand);
					connector.setQuery(sqlCommand);
					connector.runUpdateQuerySafe();
				}

				// This is reached only if building and running or posting the insert threw
				// nothing. Any exception or error leaves written false.
				written = true;

			} catch (Exception exc) {
				debugOut("Exception in writeEntityChange():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in writeEntityChange():\n" + InsightUtilities.getStackTrace(err));
			}

			if (sqlBatchController == null) {
				connector.close();
			}
		}

		return written;
	}



	public int getInvertedCommitApprovalLevel(Integer uniqueCollectionID) {
		int approvalLevel = -1;
		DatabaseConnector connector = getDatabaseConnector();
		try {
			connector.setQuery("SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToInvertedData = 1 AND UniqueCollectionID = " + uniqueCollectionID);
			debugOut("Get inverted commit approval level:\n"+ connector.getQuery());
			connector.runQuerySafe();
			// Only the first matching row is read. With no row, -1 is returned, and callers read
			// that as no commit level.
			if (connector.more()) {
				approvalLevel = connector.getIntegerField("ApprovalLevel");
			}
		} catch (Exception exc) {
			debugOut("Exception in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in getInvertedCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(err));
		}
		connector.close();

		return approvalLevel;
	}



	public int getSourceCommitApprovalLevel(Integer uniqueCollectionID) {
		int approvalLevel = -1;
		DatabaseConnector connector = getDatabaseConnector();
		try {
			connector.setQuery("SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE CommitToSourceData = 1 AND UniqueCollectionID = " + uniqueCollectionID);
			debugOut("Get source commit approval level:\n"+ connector.getQuery());
			connector.runQuerySafe();
			if (connector.more()) {
				approvalLevel = connector.getIntegerField("ApprovalLevel");
			}
		} catch (Exception exc) {
			debugOut("Exception in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(exc));
		} catch (Error err) {
			debugOut("Error in getSourceCommitApprovalLevel():\n" + InsightUtilities.getStackTrace(err));
		}
		connector.close();

		return approvalLevel;
	}


	/**
	 * Returns a vector of entity change lists that need to be committed based on
	 * the specified requisites.
	 *
	 * @param uniqueCollectionID
	 * @param requireInvertedCommit Whether or not the change lists should have records
	 *		 which need to be committed to the inverted file.
	 * @param requireSourceCommit Whether or not the change lists should have records
	 *		 which need to be committed to the source data.
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with entity changes that need to be committed.
	 *		 If no approval level applies an empty list will be returned.
	 */
	public List getEntityChangeListsToCommit(Integer uniqueCollectionID, boolean requireInvertedCommit, boolean requireSourceCommit) {
		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;
		int sourceApprovalLevel	= -1;

		if (requireInvertedCommit)
			invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (requireSourceCommit)
			sourceApprovalLevel = getSourceCommitApprovalLevel(uniqueCollectionID);

		// An approval level of -1 means no row was found or the level wasn't requested. If neither
		// level applies, no query runs and an empty list is returned.
		if (invertedApprovalLevel > -1 || sourceApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (invertedApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				// Rows with CommittedToInvertedData 2 are partially committed and are left out
				// here on purpose. They are handled through getEntityChangeListsPartiallyCommitted
				// and markChangesCommittedFullState.
				subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData <> 1" + 
					" AND CommittedToInvertedData <> 2)");
			}

			if (sourceApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				subClause.append("(ApprovalLevel >= " + sourceApprovalLevel + " AND CommittedToSourceData <> 1)");
			}

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery() );
			changesToCommit = builder.getEntityChangeLists();
		}

		return changesToCommit;
	}



	/**
	 * Returns a vector of entity change lists that need to be committed based on
	 * the specified requisites, one batch at a time.
	 *
	 * @param uniqueCollectionID
	 * @param requireInvertedCommit Whether or not the change lists should have records
	 *		 which need to be committed to the inverted file.
	 * @param requireSourceCommit Whether or not the change lists should have records
	 *		 which need to be committed to the source data.
	 * @param mQuery Holds the change list query between calls; built on the first call.
	 * @param haveMore Set to whether more batches remain.
	 * @param batchSize Batch size; if not positive, all change lists are returned at once.
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with entity changes that need to be committed.
	 *		 If no approval level applies an empty list will be returned.
	 */
	public List getEntityChangeListsToCommit(Integer uniqueCollectionID, boolean requireInvertedCommit, boolean requireSourceCommit, MutableObject mQuery, MutableBoolean haveMore, int batchSize) {
		// Once the query has been stored in mQuery, later calls skip the approval lookups and go
		// straight to the builder for the next batch. Callers must pass the same mQuery and clear
		// it before starting a new run.
		String	changeListQuery = (String)mQuery.getValue();
		if (changeListQuery != null) {		
			EntityChangeListBuilder builder = buildEntityChangeLists(changeListQuery, null, haveMore, batchSize);
			return builder.getEntityChangeLists();
		}

		// A non-positive batch size falls back to the unbatched overload and reports no more
		// batches. In that case mQuery is left unset.
		if (batchSize <= 0) {
			haveMore.setValue(false);
			return getEntityChangeListsToCommit(uniqueCollectionID, requireInvertedCommit, requireSourceCommit);
		}

		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;
		int sourceApprovalLevel	= -1;

		if (requireInvertedCommit)
			invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (requireSourceCommit)
			sourceApprovalLevel = getSourceCommitApprovalLevel(uniqueCollectionID);

		if (invertedApprovalLevel > -1 || sourceApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (invertedApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData <> 1" + 
					" AND CommittedToInvertedData <> 2)");
			}

			if (sourceApprovalLevel > -1) {
				if (subClause.length() > 0)
					subClause.append(" OR ");

				subClause.append("(ApprovalLevel >= " + sourceApprovalLevel + " AND CommittedToSourceData <> 1)");
			}

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			// Ordering by EntityID gives a stable order for the batched builder across calls. The
			// unbatched form has no ORDER BY.
			query.addOrderBy("IRENTITYCHANGES", "EntityID");
			
			// The query is stored before the first batch is built, so the first branch of the next
			// call resumes the same query.
			mQuery.setValue(query.getQuery());
			
			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery(), null, haveMore, batchSize);
			changesToCommit = builder.getEntityChangeLists();
		}
		else {
			// If no approval level applies, haveMore is cleared, so a calling loop ends after this
			// empty result.
			haveMore.setValue(false);
		}

		return changesToCommit;
	}


	/**
	 * Returns a vector of entity change lists that need to be committed fully 
	 *
	 * @param uniqueCollectionID
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with partially committed entity changes.
	 *		 If no inverted commit approval level exists an empty list will be returned.
	 */
	public List getEntityChangeListsPartiallyCommitted(Integer uniqueCollectionID) {
		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;

		invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (invertedApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (subClause.length() > 0)
				subClause.append(" OR ");

			subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData = 2)");

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery() );
			changesToCommit = builder.getEntityChangeLists();
		}

		return changesToCommit;
	}

	
	/**
	 * Returns a vector of entity change lists that need to be committed fully, one batch at a time.
	 *
	 * @param uniqueCollectionID
	 * @param mQuery Holds the change list query between calls; built on the first call.
	 * @param haveMore Set to whether more batches remain.
	 * @param batchSize Batch size; if not positive, all change lists are returned at once.
	 *
	 * @return a List object containing an EntityChangeList for each entity type
	 *		 that has records with partially committed entity changes.
	 *		 If no inverted commit approval level exists an empty list will be returned.
	 */
	public List getEntityChangeListsPartiallyCommitted(Integer uniqueCollectionID, MutableObject mQuery, MutableBoolean haveMore, int batchSize) {
		String	changeListQuery = (String)mQuery.getValue();
		if (changeListQuery != null) {		
			EntityChangeListBuilder builder = buildEntityChangeLists(changeListQuery, null, haveMore, batchSize);
			return builder.getEntityChangeLists();
		}

		if (batchSize <= 0) {
			haveMore.setValue(false);
			return getEntityChangeListsPartiallyCommitted(uniqueCollectionID);
		}

		List changesToCommit = new Vector(0);

		int invertedApprovalLevel = -1;

		invertedApprovalLevel = getInvertedCommitApprovalLevel(uniqueCollectionID);

		if (invertedApprovalLevel > -1) {

			StringBuffer	subClause = new StringBuffer();

			if (subClause.length() > 0)
				subClause.append(" OR ");

			subClause.append("(ApprovalLevel >= " + invertedApprovalLevel + " AND CommittedToInvertedData = 2)");

			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRENTITYCHANGES", "*");

			query.appendToWhere( subClause.toString() );
			query.appendToWhere( " UniqueCollectionID = " + uniqueCollectionID );

			query.addOrderBy("IRENTITYCHANGES", "EntityID");

			mQuery.setValue(query.getQuery());

			EntityChangeListBuilder builder = buildEntityChangeLists( query.getQuery(), null, haveMore, batchSize);
			changesToCommit = builder.getEntityChangeLists();
		}
		else {
			haveMore.setValue(false);
		}

		return changesToCommit;
	}


	/**
	This method gets the ChangeIDs for this entityID from the database whose change category is in the changeList
	*/
	public List getApprovalExtraItems(Integer uniqueCollectionID, long entityID, List changeList) {

		List retList = new ArrayList();
		SqlQueryGenerator query = getQueryGenerator();
		query.addTable("IRENTITYCHANGES", "ChangeID");
		query.appendToWhere("EntityID = "+entityID);
		query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
		StringBuffer categoryList = new StringBuffer();
		int count = 0;
		// The changeList elements must be Integers. An empty list produces "ChangeCategory in ()",
		// and the result is whatever the query run yields after that.
		for (Iterator iter = changeList.iterator(); iter.hasNext();) {
			Integer changeType = (Integer)iter.next();
			if (count++ != 0) {
				categoryList.append("," + changeType);
			} else {
				categoryList.append(changeType.intValue());
			}
		}
		query.appendToWhere("ChangeCategory in (" + categoryList.toString() + ")");
		DatabaseConnector connector = getDatabaseConnector();
		try {
			connector.setQuery(query.getQuery());
			connector.runQuery();
			while (connector.more()) {
				// ChangeIDs are returned as strings, not numbers.
				retList.add("" + connector.getIntegerField("ChangeID"));
				connector.next();
			}
		} catch (Exception exc) {
			debugOut("Exception in markChangesCommitted():\n" + InsightUtilities.getStackTrace(exc));
		}
		connector.close();

		return retList;
	}



	/**
	 * Marks a specified list of entity change records in the database as 'committed.'
	 *
	 * @param changes
	 * @param invertedCommit True to denote the records as having been committed to the inverted data file.
	 * @param sourceCommit	 True to denote the records as having been committed to the source.
	 * @param partiallyCommitted True to mark the inverted data commit as partial.
	 */
	public void markChangesCommitted(List changes, boolean invertedCommit, boolean sourceCommit, boolean partiallyCommitted) {

		// An empty list, or a call with neither commit flag, returns before any connection is
		// opened. The later SET clause therefore always has at least one assignment.
		if (changes == null || changes.size() < 1 || (!invertedCommit && !sourceCommit))
			return;

		StringBuffer	setClause = new StringBuffer();

		if (invertedCommit) {
			if (setClause.length() > 0)
				setClause.append(", ");
			// The value 2 marks a partial inverted commit. Rows in this state are excluded by the
			// commit queries and picked up by getEntityChangeListsPartiallyCommitted.
			if(partiallyCommitted)
				setClause.append("CommittedToInvertedData = 2");
			else
				setClause.append("CommittedToInvertedData = 1");
			
		}

		if (sourceCommit) {
			if (setClause.length() > 0)
				setClause.append(", ");

			setClause.append("CommittedToSourceData = 1");
		}

		// Run the update in batches of at most 50 change IDs...
		DatabaseConnector connector = getDatabaseConnector();
		int i = 0;
		while (i < changes.size()) {
			// Each batch takes the lesser of the remaining count and 50. For example, 120 changes
			// give batches of 50, 50 and 20.
			int idCount = changes.size() - i < 50 ? changes.size() - i : 50;
			List changeIDs = new Vector(idCount);
			for (int j = 0; j < idCount; j++) {
				// The index i moves forward here, inside the inner loop, and not in the while
				// header. Every change is visited exactly once, and the last batch stops at the
				// end of the list.
				changeIDs.add(new Long(((EntityChange)changes.get(i)).getChangeID()));
				i++;
			}

			try {
				// Each batch reuses the one connector and closes it afterwards, so the next batch
				// depends on the connector being usable again once closed. A failed batch breaks
				// the loop, which leaves later batches unmarked while earlier batches stay marked.
				connector.setQuery("UPDATE IRENTITYCHANGES SET " + setClause.toString() + " WHERE ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
				debugOut("Mark changes commited cmd:\n" + connector.getQuery());
				connector.runUpdateQuerySafe();
			} catch (Exception exc) {
				debugOut("Exception in markChangesCommitted():\n" + InsightUtilities.getStackTrace(exc));
				break;
			} catch (Error err) {
				debugOut("Error in markChangesCommitted():\n" + InsightUtilities.getStackTrace(err));
				break;
			}

			connector.close();
		}

		connector.close();
	}


	/**
	 * Converts the changeIDs in full state from partially committed to committed
	 * using changeIDStrList as the list of changes, all of which should change together. 
	 */
	public void markChangesCommittedFullState(List changeIDStrList) {

		// A null list does nothing. Each entry is a comma separated group of IDs that is updated
		// in one statement, so the whole group moves to fully committed together.
		if (changeIDStrList != null) { 

			DatabaseConnector connector = getDatabaseConnector();

			try {
				for(int i = 0; i < changeIDStrList.size(); i++) {
					String changeIDStr = (String)changeIDStrList.get(i);

					String changeIDListStr;
					try {
						// An entry that won't parse is logged and skipped, and the remaining
						// entries are still processed.
						changeIDListStr = toChangeIDListString(changeIDStr);
					} catch (NumberFormatException nfe) {
						debugOut("Invalid change ID list in markChangesCommittedFullState(): " + changeIDStr);
						continue;
					}

					connector.setQuery("UPDATE IRENTITYCHANGES SET CommittedToInvertedData = 1" +
						" WHERE ChangeID IN (" + changeIDListStr + ")" +
						" AND CommittedToInvertedData = 2");

					debugOut("Mark partially committed changes as commited cmd:\n" + connector.getQuery());
					connector.runUpdateQuerySafe();

					connector.close();
				}

			} catch (Exception exc) {
				debugOut("Exception in markChangesCommittedFullState():\n" + InsightUtilities.getStackTrace(exc));
			} catch (Error err) {
				debugOut("Error in markChangesCommittedFullState():\n" + InsightUtilities.getStackTrace(err));
			}
			connector.close();
		}
	}


	/**
	 * Parses a comma separated list of change IDs and returns it as a numeric list string.
	 */
	private static String toChangeIDListString(String changeIDStr) throws NumberFormatException {
		// Null is reported as a NumberFormatException so the caller handles it the same way as a
		// malformed list.
		if (changeIDStr == null) {
			throw new NumberFormatException("null");
		}
		String[] parts = changeIDStr.split(",");
		List ids = new Vector(parts.length);
		for (int k = 0; k < parts.length; k++) {
			// Every part must parse as a long after trimming. For example, " 12, 7" becomes 12 and
			// 7, while "12,,7" throws on the empty part.
			ids.add(new Long(Long.parseLong(parts[k].trim())));
		}
		return InsightUtilities.getListString(ids);
	}


	/**
	 *	Marks as fully committed (ChangeStatus 3) all changes of the collection that have been
	 *	committed to inverted data and/or source data, as required by the approval levels.
	 *	If a level commits to inverted data then the change must be committed
	 *	to at least one server, if a level commits to source data then the
	 *	change must be committed to the source server.
	 */
	public void markChangesFullyCommitted( Integer uniqueCollectionID )
	{
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			//build the WHERE clause
			boolean requiresInvertedCommit = false;
			boolean requiresSourceCommit = false;

			//find out if any of the approval levels commit to inverted or source
			connector.setQuery( "SELECT * FROM IRAPPROVALLEVELS " +
								"WHERE (CommitToInvertedData = 1 OR CommitToSourceData = 1) AND UniqueCollectionID = " + uniqueCollectionID );

			debugOut( "Get approval level information:\n" + connector.getQuery() );

			connector.runQuerySafe();

			// The loop stops early once both flags are true. Each flag, once set, is never cleared
			// by a later level.
			while( connector.more() )
			{
				if( ! requiresInvertedCommit )
				{
					requiresInvertedCommit = connector.getBooleanField( "CommitToInvertedData" );
				}
				if( ! requiresSourceCommit )
				{
					requiresSourceCommit = connector.getBooleanField( "CommitToSourceData" );
				}
				if( requiresInvertedCommit && requiresSourceCommit ) break;

				connector.next();
			}
			connector.close();

			// With no level committing anywhere, the clause holds only the collection filter, so
			// every change in the collection is marked with status 3.
			StringBuffer whereClause = new StringBuffer();

			//check if it needs to be committed against inverted data
			if( requiresInvertedCommit )
			{
				//it needs to go against at least one server
				if( whereClause.length() > 0 ) whereClause.append( " AND " );
				else whereClause.append( " WHERE " );
				// A value above zero means the change was committed to at least one server.
				whereClause.append( "CommittedToInvertedData > 0" );
			}

			//check if it needs to be committed against source data
			if( requiresSourceCommit )
			{
				//it needs to go against the source data server
				if( whereClause.length() > 0 ) whereClause.append( " AND " );
				else whereClause.append( " WHERE " );
				whereClause.append( "CommittedToSourceData = 1" );
			}

			//make sure we only update for changes in this collection
			if( whereClause.length() > 0 ) whereClause.append( " AND UniqueCollectionID = " + uniqueCollectionID );
			else whereClause.append( " WHERE UniqueCollectionID = " + uniqueCollectionID );

			//update the changes
			connector.setQuery( "UPDATE IRENTITYCHANGES SET ChangeStatus = 3" + whereClause.toString() );

			debugOut( "Mark changes fully committed cmd:\n" + connector.getQuery() );

			connector.runUpdateQuerySafe();

		}
		catch( Exception exc ) { debugOut( "Exception in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(exc) ); }
		catch( Error err ) { debugOut( "Error in markEligibleChangesFullyCommitted():\n" + InsightUtilities.getStackTrace(err) ); }
		// The connector is closed again here so that it is released even when the try block fails
		// before its own close().
		connector.close();
	}



    public List getEntityTypeRelationships( Integer collectionID )
    {
		debugOut( "In getEntityTypeRelationships()." );

		// Relationships come from the publisher, not from a query here.
		return publisher.getEntityRelationships( collectionID );
    }


	/**
	 *	Returns the entity types of the given collection, with their relationships and fields.
	 */
	public List getEntityTypes( Integer collectionID )
	{
		debugOut( "In getEntityTypes()." );

		EntityTypeBuilder builder = new EntityTypeBuilder();
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			EntityType entityType = null;
			SqlQueryGenerator query = getQueryGenerator();

			List entityTypes = publisher.getEntityTypes( collectionID );
			for( int i = 0; entityTypes != null && i < entityTypes.size(); ++i )
			{
				entityType = (EntityType)entityTypes.get( i );
				builder.addEntityType( entityType );

				// The index is padded to two digits in the debug log only, for indices below 10.
				if( i < 10) debugOut( "0" + i + " " + entityType );
				else debugOut( i + " " + entityType );
			}

			query.clear();
			query.addTable( "ISENTITYRELATIONSHIPS", "*" );
			query.addJoin( "ISENTITYRELATIONSHIPS", "ISENTITYTYPES", "EntityTypeID", 0 );
			query.addJoin( "ISENTITYTYPES", "ISTEMPLATEENTITYTYPEMAP", "EntityTypeID", 0 );
			// Only relationships whose entity type is mapped to the collection's native standard
			// template for VCID 'NA' are loaded.
			query.appendToWhere(	"ISTEMPLATEENTITYTYPEMAP" + "." + "TemplateID" + " IN " +
									"(SELECT " + "NativeStandardID" + " FROM " + "IRCOLLECTIONCONFIGURATIONINFO" +
									" WHERE " + "IRCOLLECTIONCONFIGURATIONINFO" + "." + "UniqueCollectionID" + " = " + collectionID +
									" AND " + "IRCOLLECTIONCONFIGURATIONINFO" + "." + "VCID" + " = " + prepStringForQuery( "NA" ) + ")" );

			connector.setQuery( query.getQuery() );

			debugOut( "Entity type relationships query:\n" + connector.getQuery() );

			connector.runQuery();
			while( connector.more() )
			{
				builder.setEntityTypeRelationship(	connector.getIntegerField( "EntityTypeID" ),
													connector.getIntegerField( "RelEntityTypeID" ) );
				connector.next();
			}
			connector.close();

			List entityFields = publisher.getEntityFields( collectionID );
			for( int i = 0; entityFields != null && i < entityFields.size(); ++i )
			{
				EntityField entityField = (EntityField)entityFields.get( i );
				builder.addEntityField( entityField );
			}
		}
		catch( Exception exc )	{ debugOut( "Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(exc) ); }

		connector.close();

		return(builder.getEntityTypes());
	}


	/**
	 *	Returns the entity with the specified EntityTypeID and FieldID that has a field value
	 *	equal to the specified value (as text, or as number if the value is an integer).
	 *
	 *	NOTE: this method only returns one entity! If more than one entity matches the given
	 *	field value, the first one is returned; the match count goes to outResultCnt if given.
	 */
	public Entity getEntityByFieldValue( Integer collectionID, int entityTypeID, int fieldID, String valueStr, MutableInteger outResultCnt )
	{
		Entity resultEntity = null;

		// A null or empty value skips the lookup and returns null.
		if( valueStr != null && valueStr.length() > 0 )
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				//get the value information for entities of the given type that have the given value
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable( "DTVALUETOENTITYMAP", new String[] { "EntityTypeID", "EntityID" } );
				query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
				query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );

				String valueSubClause = "DTVALUES" + "." + "ValueText" + " = " + prepStringForQuery( valueStr );
				try
				{
					// When the text parses as a long, rows whose numeric column equals it also
					// match. For example, "42" matches ValueText '42' or ValueNumber 42, while
					// "4.2" only matches as text.
					long valueNum = Long.parseLong( valueStr );	//also match the numeric value
					valueSubClause += " OR " + "DTVALUES" + "." + "ValueNumber" + " = " + valueNum;
				}
				catch( Exception exc ){}    //ignore non integer

				query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityTypeID + " AND " +
										"DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID + " AND " +
										"DTVALUES" + "." + "FieldID" + " = " + fieldID + " AND " +
										"DTVALUES" + "." + "Enabled" + " = 1 AND (" + valueSubClause + ")" );

				query.addOrderBy( "DTVALUES", "ValueText" );
				query.addOrderBy( "DTVALUES", "ValueNumber" );
				query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID" );

				String getFieldValueQuery = query.getQuery();

				if( outResultCnt != null )
				{
					// The count is taken with a separate query over the same SQL before the main
					// query runs, and it counts rows, not distinct entities.
					connector.setQuery( SqlQueryGenerator.getCountQuery(getFieldValueQuery, "ResultCount") );
					debugOut( "Get entity by field value COUNT query:\n" + connector.getQuery() );
					connector.runQuery();
					if( connector.more() ) outResultCnt.setValue( connector.getIntegerField( "ResultCount" ) );
					connector.close();
				}

				connector.setQuery( getFieldValueQuery );

				debugOut( "Get entity by field value query:\n" + connector.getQuery() );

				connector.runQuery();
				// Only the first row in ValueText, ValueNumber, EntityID order is used, so when
				// several entities match, the one with the lowest EntityID among equal values
				// wins.
				if( connector.more() )
				{
					// The type ID from the matched row replaces the parameter before the entity is
					// loaded.
					entityTypeID = connector.getIntegerField( "EntityTypeID" );
					long entityID = connector.getLongField( "EntityID" );

					//we've got our entity
					resultEntity = getEntity( collectionID, entityTypeID, entityID );
				}

			}
			catch( Exception exc ) { debugOut( "Exception in getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(exc) ); }
			connector.close();
		}

		return(resultEntity);
	}




	public List getEntitiesByFieldValue( Integer collectionID, int entityTypeID, int fieldID, String valueStr, int startIdx, int maxCnt, MutableInteger outResultCnt )
	{
		List entities = new Vector(0);

		// A null or empty value skips the lookup and returns an empty list, and outResultCnt is
		// left unchanged.
		if( valueStr != null && valueStr.length() > 0 )
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				//get the value information for entities of the given type that have the given value
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable( "DTVALUETOENTITYMAP", new String[] { "EntityTypeID", "EntityID" } );
				query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
				query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );

				String valueSubClause = "DTVALUES" + "." + "ValueText" + " = " + prepStringForQuery( valueStr );
				try
				{
					// When the text parses as a long, rows whose numeric column equals it also
					// match. For example, "42" matches ValueText '42' or ValueNumber 42, while
					// "4.2" only matches as text.
					long valueNum = Long.parseLong( valueStr );	//also match the numeric value
					valueSubClause += " OR " + "DTVALUES" + "." + "ValueNumber" + " = " + valueNum;
				}
				catch( Exception exc ){}    //ignore non integer

				query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityTypeID + " AND " +
										"DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID + " AND " +
										"DTVALUES" + "." + "FieldID" + " = " + fieldID + " AND " +
										"DTVALUES" + "." + "Enabled" + " = 1 AND (" + valueSubClause + ")" );

				query.addOrderBy( "DTVALUES", "ValueText" );
				query.addOrderBy( "DTVALUES", "ValueNumber" );
				query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID" );

				connector.setQuery( query.getQuery() );

				debugOut( "Get entities by field value query:\n" + connector.getQuery() );

				connector.runQuerySafe();
				List entityKeys = new Vector(0);
				int resultCnt = 0;
				int idx = 0;
				int cnt = 0;
				// Rows before startIdx are skipped but still counted. For example, with startIdx
				// 20 and maxCnt 10, rows 0 to 19 are passed over and rows 20 to 29 are collected.
				while( connector.more() && idx < startIdx )
				{
					++idx;
					++resultCnt;
					connector.next();
				}
				// Everything before startIdx was already skipped, so this loop only collects up to
				// maxCnt rows; a maxCnt of -1 means no upper limit on the page size.
				while( connector.more() && idx >= startIdx && ( maxCnt == -1 || cnt < maxCnt ) )
				{
					EntityKeyWrapper entityKey = new EntityKeyWrapper(
                                                connector.getIntegerField( "EntityTypeID" ),
                                                connector.getLongField( "EntityID" ));
                    // The collection part of the key is ignored, so the contains() check compares
                    // only the type and entity IDs.
                    entityKey.setIgnoreCollectionKey(true);
                    // A single entity can match through more than one value row, so duplicate keys
                    // are dropped here. The page can therefore hold fewer than maxCnt entities
                    // while cnt still counts every row.
                    if( ! entityKeys.contains( entityKey ) ) entityKeys.add( entityKey );

					++cnt;
					++idx;
					++resultCnt;
					connector.next();
				}
				// The remaining rows are walked only to count them, so outResultCnt holds the full
				// number of matching rows and not just the size of the page that was returned.
				while( connector.more() )
				{
					++resultCnt;
					connector.next();
				}
				connector.close();

				if( outResultCnt != null ) outResultCnt.setValue( resultCnt );

				//get the entities
				entities = getEntities( collectionID, entityKeys, false, false );

			}
			catch( Exception exc ) { debugOut( "Exception in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(exc) ); }
			catch( Error err ) { debugOut( "Error in getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(err) ); }
			connector.close();
		}

		return(entities);

	}


	public int getEntityValueCount( Integer collectionID, EntityKey entityKey )
	{
		return(getEntityValueCount( collectionID, entityKey, null ));
	}


	/**
	 *  Returns the number of enabled values for the given entity.
	 */
	public int getEntityValueCount( Integer collectionID, EntityKey entityKey, DatabaseConnector connector )
	{
		int valueCount = 0;
		// When no connector is passed in, a new one is obtained. A connector that is passed in is
		// still closed at the end, so the caller cannot reuse it afterwards.
		if( connector == null ) connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("DTVALUETOENTITYMAP", null, 
					new Object[] {new SqlColumnSelection("COUNT(*) AS ResultCount", false)});
			query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
			query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityKey.getEntityTypeID() + " AND " +
									"DTVALUETOENTITYMAP" + "." + "EntityID" + " = " + entityKey.getEntityID() + " AND " +
									"DTVALUES" + "." + "Enabled" + " = 1" );

			connector.setQuery( query.getQuery() );

			debugOut( "Get entity value count query:\n" + connector.getQuery() );

			connector.runQuerySafe();
			// The query returns one COUNT row, and 0 stays the result if no row comes back or the
			// query fails.
			if( connector.more() ) valueCount = connector.getIntegerField( "ResultCount" );
		}
		catch( Exception exc ) { debugOut( "Exception in getEntityValueCount():\n" + InsightUtilities.getStackTrace(exc) ); }
		connector.close();

		return(valueCount);
	}


	/**
	 *	Returns the fully populated entity with the given EntityTypeID/EntityID
	 */
	public Entity getEntity( Integer collectionID, int entityTypeID, long entityID )
	{
		SqlQueryGenerator query = getQueryGenerator();
		query.addTable( "DTVALUETOENTITYMAP", "*" );
		query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
		query.addTable( "IRFIELDS", "FieldID" );
		query.addTable( "IRTYPES", "TypeCode" );
		query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
		query.addJoin( "DTVALUES", "IRFIELDS", "FieldID", 0 );
		query.addJoin( "IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0 );
		query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "EntityTypeID" + " = " + entityTypeID + " AND " +
								"DTVALUETOENTITYMAP" + "." + "EntityID" + " = " + entityID + " AND " +
								"DTVALUES" + "." + "Enabled" + " = 1" );
		// Rows are ordered by field display order first, so the builder receives values in the
		// order they are displayed.
		query.addOrderBy( "IRFIELDS", "DisplayOrder" );
		query.addOrderBy( "DTVALUETOENTITYMAP", "DisplayOrder"  );
		query.addOrderBy( "DTVALUES", "ValueText" );
		query.addOrderBy( "DTVALUES", "ValueNumber" );

		EntityBuilder builder = buildEntities( query.getQuery() );
		return builder.getEntity( entityTypeID, entityID );
	}


	/**
	 *	Returns the (possibly) fully populated entities with the given EntityTypeID/EntityID pairs
	 */
	public List getEntities( Integer collectionID, List entityKeys, boolean addIfMissing, boolean getParentRelations )
	{
		List entities = new Vector( 0 );
		DatabaseConnector connector = null;

		try
		{
			if( entityKeys != null && entityKeys.size() > 0 )
			{
				String subClause = createEntitiesSubClause( entityKeys, "DTVALUETOENTITYMAP" );
				if( subClause.length() > 0 )
				{
					SqlQueryGenerator query = getQueryGenerator();
					query.addTable( "DTVALUETOENTITYMAP", "*" );
					query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
					query.addTable( "IRFIELDS", "FieldID" );
					query.addTable( "IRTYPES", "TypeCode" );
					query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
					query.addJoin( "DTVALUES", "IRFIELDS", "FieldID", 0 );
					query.addJoin( "IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0 );
					query.appendToWhere(	"DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID );
					query.appendToWhere(	"DTVALUES" + "." + "Enabled" + " = 1 AND " + subClause.toString() );
					query.addOrderBy( "IRFIELDS", "DisplayOrder" );
					query.addOrderBy( "DTVALUETOENTITYMAP", "DisplayOrder" );

					EntityBuilder builder = buildEntities( query.getQuery() );

					//get the entities, using the previously retrieved entityKeys to maintain the sort order
					for( int i = 0; i < entityKeys.size(); ++i )
					{
						Entity anEntity = builder.getEntity( (EntityKey)entityKeys.get(i), addIfMissing );
						if( anEntity != null ) entities.add( anEntity );
					}

					if( getParentRelations && entities.size() > 0 )
					{
						//we need to get the relation information associated with entityKeys
						// Each entity is matched under its own type, so parents are found for
						// entities of every type.
						StringBuffer inClause = new StringBuffer( "(" );
						List inParams = new ArrayList();
						boolean firstIdx = true;
						Iterator it = entities.iterator();
						while( it.hasNext() )
						{
							Entity entity = (Entity)it.next();
							inClause.append( (firstIdx ? "" : " OR ") + "(RelEntityTypeID = ? AND RelEntityID = ?)" );
							inParams.add( new Integer( entity.getEntityTypeID() ) );
							inParams.add( new Long( entity.getEntityID() ) );
							firstIdx = false;
						}
						inClause.append( ")" );
						String parentsQuery = "SELECT * FROM " + "DTENTITYTOENTITYMAP" + " WHERE " + "UniqueCollectionID" + " = " + collectionID + " AND " +
												inClause;

						connector = getDatabaseConnector();
						connector.setQuery( parentsQuery, inParams.toArray() );
						connector.runQuery();

						//get a mapping of the entity keys to their parent entity keys
						Map entityParentsMap = new HashMap();
						while( connector.more() )
						{
							try
							{
								// This creates a key-only Entity for the child, used as the map
								// key and later resolved back to the built entity through the
								// builder.
								Entity entity = new Entity( connector.getIntegerField( "RelEntityTypeID" ), connector.getLongField( "RelEntityID" ) );

								List parents = (List)entityParentsMap.get( entity );
								if( parents == null )
								{
									parents = new ArrayList();
									entityParentsMap.put( entity, parents );
								}

								parents.add( new Entity( connector.getIntegerField( "EntityTypeID" ), connector.getLongField( "EntityID" ) ) );
							}
							catch( Exception exc )
							{
								// Any failure while reading a parent row discards all results and
								// returns an empty list. The connector is still closed by the
								// finally block.
								return new Vector();
							}
							connector.next();
						}

						//add the parent keys to the entities as appropriate
						Iterator it2 = entityParentsMap.keySet().iterator();
						while( it2.hasNext() )
						{
							Entity keyEntity = (Entity)it2.next();
							Entity entity = builder.getEntity( keyEntity );
							if( entity != null )
							{
								Iterator it3 = ((List)entityParentsMap.get( keyEntity )).iterator();
								while( it3.hasNext() ) entity.addParentEntity( (Entity)it3.next() );
							}
						}
					}
				}
			}
		} finally {
			// A connector is only opened when parent relations are requested, so it can still be
			// null here.
			if (connector != null)
				connector.close();
		}
		return(entities);
	}


	/**
	 *	Returns the shallow entities with the given EntityTypeID/EntityID pairs
	 */
	public List getShallowEntities( Integer collectionID, List entityKeys )
	{
		List entities = new Vector( 0 );
		if( entityKeys != null && entityKeys.size() > 0 )
		{
			String subClause = createEntitiesSubClause( entityKeys, "DTVALUETOENTITYMAP" );
			if( subClause.length() > 0 )
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable( "DTVALUETOENTITYMAP", "*" );
				query.addTable( "DTVALUES", new String[] { "ValueText", "ValueNumber" } );
				query.addTable( "IRFIELDS", "FieldID" );
				query.addTable( "IRTYPES", "TypeCode" );
				query.addJoin( "DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0 );
				query.addJoin( "DTVALUES", "IRFIELDS", "FieldID", 0 );
				query.addJoin( "IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0 );
				// Only rows with RelEntityTypeID and RelEntityID of 0 are read, which leaves out
				// relation-scoped values for these shallow entities.
				query.appendToWhere(	"DTVALUETOENTITYMAP" + "." + "RelEntityTypeID" + " = 0 AND " + "DTVALUES" + "." + "UniqueCollectionID"  + " = " + collectionID + " AND " +
										"DTVALUETOENTITYMAP" + "." + "RelEntityID" + " = 0 AND " +
										"DTVALUES" + "." + "Enabled" + " = 1 AND (" + subClause.toString() + ")" );
				query.addOrderBy( "IRFIELDS", "DisplayOrder" );
				query.addOrderBy( "DTVALUETOENTITYMAP", "DisplayOrder" );

				EntityBuilder builder = buildEntities( query.getQuery() );

				entities = builder.getEntities();
			}
		}

		return(entities);
	}


	//===================================== Protected Methods =======================================================


	/**
	 *	Builds a list of entity objects from the set of database records returned by the specified query
	 */
	protected EntityBuilder buildEntities( String entityQuery )
	{
		debugOut( "In buildEntities()." );

		EntityBuilder builder = new EntityBuilder();
		DatabaseConnector connector = null;
		try
		{
			// A null query produces an empty builder and no database access.
			if( entityQuery != null )
			{
				connector = getDatabaseConnector();
				connector.setQuery( entityQuery );

				debugOut( "Build entities query:\n" + connector.getQuery() );

				connector.runQuery();
				while( connector.more() )
				{
					builder.addEntityData(	connector.getIntegerField( "EntityTypeID" ),
											connector.getLongField( "EntityID" ),
											connector.getIntegerField( "RelEntityTypeID" ),
											connector.getLongField( "RelEntityID" ),
											connector.getIntegerField( "ParentEntityTypeID" ),
											connector.getLongField( "ParentEntityID" ),
											connector.getIntegerField( "FieldID" ),
											getFieldValue( connector ) );
					connector.next();
				}
				connector.close();
			}
		}
		catch( Exception exc ) { debugOut( "Exception in buildEntities():\n" + InsightUtilities.getStackTrace(exc) ); }

		if( connector != null ) connector.close();

		// This runs even when the query fails or entityQuery is null, so the builder returned is
		// always in a consistent state, even if it is empty.
		builder.ensureParentChildRelationships();

		return(builder);
	}

	/**
	 * Returns the image files of the given thumbnail size mapped to the entity.
	 */
	public List getMappedMediaFiles( EntityKey entity, int profileID, int userCollection, int thumbnailSize)
	{
		// An empty list, not null, is returned for a null entity or a failed query.
		List mappedMediaFiles = new Vector( 0);
		if ( entity == null)
		{
			return mappedMediaFiles;
		}

		DatabaseConnector connector = getDatabaseConnector();
		try
		{
			SqlQueryGenerator query = getQueryGenerator();
			query.addTable( "IRENTITYMEDIAMAP", null, new String[] { "MediaID" });
			query.addTable( "IRIMAGEFILES", null, new String[] { "ImageID", "ResolutionSize", "Width", "Height", "Filename", "Format", "MediaType" });
			query.addJoin( "IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);

			query.appendToWhere( "IRIMAGEFILES.ResolutionSize = " + thumbnailSize + " AND " +
							 "IRENTITYMEDIAMAP.EntityTypeID = " + entity.getEntityTypeID() + " AND " +
							 "IRENTITYMEDIAMAP.EntityID IN (" + entity.getEntityID() + ")");

			// Server paths are only joined in when a profile or user collection is given.
			boolean includeSps = (profileID >= 0 || userCollection >= 0);
			if ( includeSps)
			{
				query.addTable( "IRSPS", null, "URL");
				query.addTable( "IRLPS", null, "LPS");

				query.addJoin( "IRIMAGEFILES", "IRLPS", "LPSid", 0);
				query.addJoin( "IRIMAGEFILES", "IRSPS", new String[] { "ResolutionSize", "Format", "MediaType" }, 0);
				query.addJoin( "IRSPS", "IRPROFILE", new String[] { "SPSNum" }, 0);

				// Only the ids that are given (non-negative) are tested.
				if ( profileID >= 0)
					query.appendToWhere( "IRPROFILE.ProfileId = " + profileID);
				if ( userCollection >= 0)
					query.appendToWhere( "IRPROFILE.CollectionId = " + userCollection);
			}

			// Run the query.
			connector.setQuery( query.getQuery());
			debugOut( "Get mapped media files query:\n" + connector.getQuery());
			connector.runQuerySafe();
			while ( connector.more())
			{
				mappedMediaFiles.add( getImageFile( connector));
				connector.next();
			}
		}
		catch (Exception exc)
		{ debugOut( "Exception in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace( exc)); }
		catch (Error err)
		{ debugOut( "Error in getMappedMediaFiles():\n" + InsightUtilities.getStackTrace( err)); }

		// The connector is closed after both normal completion and caught failures, since
		// Exception and Error are both caught above.
		connector.close();
		return mappedMediaFiles;
	}


	/**
	 * For each specified <code>EquivalenceClass</code>, this method executes a query that converts
	 * the wrapper entity keys into entities (with all their UI attributes).
	 * @param   uniqueCollectionID
	 * @param classes A List of <code>EquivalenceClass</code> objects whose wrappered values
	 * should be converted.
	 */
	public void populateEntityEquivalenceClassData( Integer uniqueCollectionID, List classes)
	{
		Iterator it = classes.iterator();
		while (it.hasNext())
		{
			EquivalenceClass aClass = (EquivalenceClass)it.next();

			// Only classes that do not yet hold all their entities are converted.
			if (!aClass.hasAllEntities())
			{
				Map neededEntityMap = aClass.getWrapperElements();
				// The wrapper map is emptied after its keys are converted, so a second call does
				// not convert the same wrappers again.
				aClass.addEntityElements( getEntities( uniqueCollectionID, new ArrayList(neededEntityMap.values()), false, true));
				neededEntityMap.clear();
			}
		}
	}


	/**
	 * Runs a search that finds equivalence-classes (based on {@link EquivalenceCriterion} rules).
	 * See the {@link EntityEquivalenceQuery} for more information.
	 * <p>
	 * <b>NOTE:</b> Current implementation includes only field-based criterion (i.e. no entity-based
		criterion is checked.)
	 * @param   uniqueCollectionID  
	 * @param   query   An EntityEquivalenceQuery with at least one EquivalenceCriterion rule,
						with some Equivalence threshold parameters.
	 * @return A List of EquivalenceClass objects, where each EquivalenceClass has a list of
				EntityKey elements; null if the search fails.
	 */
	public List doEntityEquivalenceSearch( Integer uniqueCollectionID, EntityEquivalenceQuery query)
	{
		DatabaseConnector connector = null;
		// Class identifier -> EquivalenceClass map.
		Map classMap = new HashMap();

		try
		{
			connector = getDatabaseConnector();
			EquivalenceRule rule = query.getRule();
			int typeID = rule.getEntityType().getTypeID();

			// Get the query (and the entity keys in the alphabetical order (by value field).
			connector.setQuery( getEquivalenceClassQuery( uniqueCollectionID, rule));
			connector.runQuery();
			String classIdentifier;
			EquivalenceEntityKeyWrapper key;
			EquivalenceClass equivClass;

			while (connector.more())
			{
				// Identifiers are lowered so that values differing only in case fall into the same
				// class, matching the LOWER comparison in the query.
				classIdentifier = connector.getField( "FieldValue").toLowerCase();
				key = new EquivalenceEntityKeyWrapper( typeID, connector.getLongField( "EntityID"), classIdentifier);
				equivClass = (EquivalenceClass)classMap.get( classIdentifier);
				if (equivClass == null)  // There's no equivalence class yet.
				{
					equivClass = new EquivalenceClass( rule);
					classMap.put( classIdentifier, equivClass);
				}
				equivClass.addWrapperElement( key);
				connector.next();
			}

			// Classes are returned in hash order, not in the alphabetical order of the query rows.
			return new ArrayList(classMap.values());

		}
		catch (Exception exc)
		{
			debugOut( "Exception in doEntityEquivalenceSearch: " + InsightUtilities.getStackTrace( exc));
			return null;
		}
		finally
		{
			// Closing in finally covers both the return of the classes and the null return on
			// failure.
			if (connector != null)
				connector.close();
		}
	}



	/**
	 * Given an EquivalenceRule, this method returns a SQL query that retreives each entity
	 * in the Equivalence class, ordered by the field value.
	 * <p>
	 * Only the first equivalence criterion of the rule is used, and only Field-based
	 * equivalence criteria produce a query; otherwise an empty String is returned.
	 * <p>
	 * The resulting query will look something like this: 
	 * <p>
	 * SELECT VTE1.ValueID, VTE1.EntityID, V1.ValueText AS FieldValue 
	 * FROM DTVALUETOENTITYMAP VTE1 INNER JOIN DTVALUES V1 ON VTE1.ValueID = V1.ValueID 
	 * WHERE 
	 * V1.FieldID = 1000 AND V1.UniqueCollectionID = 0 AND
	 * VTE1.EntityTypeID = 2 AND 2 <= 
	 * 		(SELECT COUNT(*) 
	 * 		FROM DTVALUETOENTITYMAP VTE2, DTVALUES V2 
	 * 		WHERE LOWER(V2.ValueText) = LOWER(V1.ValueText) 
	 * 		AND VTE2.ValueID = V2.ValueID AND V2.FieldID = 1000 AND VTE2.EntityTypeID = 2 AND V2.UniqueCollectionID = 0)
	 * ORDER BY FieldValue 
	 * <p>
	 * A search text in the criterion adds a clause from createFieldEquivalenceValueClause
	 * before AND VTE2.ValueID = V2.ValueID.
	 */
	protected String getEquivalenceClassQuery( Integer uniqueCollectionID, EquivalenceRule rule)
	{
		String query = "";

		EntityType type = rule.getEntityType();

		// Only the first criterion of the rule is read; a rule with no criteria throws
		// IndexOutOfBoundsException here.
		EquivalenceCriterion crit = (EquivalenceCriterion)((rule.getCriteria()).get(0));
		if ( crit instanceof FieldEquivalenceCriterion)
		{

			EntityField field = ((FieldEquivalenceCriterion)crit).getCriterionField();
			// Field type 2 keeps its values in the number column.
			String valueFieldName = (field.getField().getFieldType() == Field.TYPE_INTEGER) ?
										"ValueNumber" : "ValueText";
			// Lowering is skipped for field type 2 because its values live in the number column,
			// where LOWER would not apply.
			boolean useLower = (useLowerCaseCommand && field.getField().getFieldType() != Field.TYPE_INTEGER);

			// The subquery counts how many entity mappings share this value, so only values
			// reaching the rule's count threshold are returned; with a threshold of 2, a value
			// held by one entity is left out.
			query = "SELECT VTE1.ValueID, VTE1.EntityID, V1." + valueFieldName + " AS FieldValue" +
					" FROM DTVALUETOENTITYMAP VTE1 INNER JOIN DTVALUES V1 ON VTE1.ValueID = V1.ValueID" +
					" WHERE V1.FieldID = " + field.getFieldID() +
					" AND V1.UniqueCollectionID = " + uniqueCollectionID +
					" AND VTE1.EntityTypeID = " + type.getEntityTypeID() + " AND " +
					rule.getCountThreshold() + " <= " +
						"(SELECT COUNT(*) FROM DTVALUETOENTITYMAP VTE2, DTVALUES V2 WHERE " +
							(useLower ?
								" LOWER(V2." + valueFieldName + ") = LOWER(V1." + valueFieldName + ")" :
								" V2." + valueFieldName + " = V1." + valueFieldName) +
							createFieldEquivalenceValueClause( (FieldEquivalenceCriterion)crit, valueFieldName, useLower) +
							" AND VTE2.ValueID = V2.ValueID AND V2.FieldID = " + field.getFieldID() +
								" AND VTE2.EntityTypeID = " + type.getEntityTypeID() +
								" AND V2.UniqueCollectionID = " + uniqueCollectionID + ")" +
					" ORDER BY FieldValue";
		}
		return query;
	}


	/**
	 * This method is used to construct the where clause for a criterion that deals with
	 * field-based equivalence criterion.  The query is fairly simple for number-based criterion -
	 * searching for V1.ValueNumber = searchValue.<br>
	 * For a text-based criterion, a LIKE comparison with wildcards around the search value is used.
	 */
	public String createFieldEquivalenceValueClause( FieldEquivalenceCriterion crit, String valueFieldName, boolean useLower)
	{
		String searchValue = crit.getSearchText();
		int fieldType = crit.getCriterionField().getField().getFieldType();

		// A null search text adds nothing, so the equivalence query groups on the field value
		// alone.
		if (searchValue == null)
			return "";

		if ( useLower)
		{
			// When the database lowers the search value itself, only escaping is done here;
			// otherwise the value is lowered in Java so both sides of the LIKE compare in lower
			// case.
			if (useLowerCaseCommandOnSearchValue)
				searchValue = escapeSpecialCharacters( searchValue);
			else
				searchValue = escapeSpecialCharacters( searchValue).toLowerCase();
		}

		StringBuffer buffer =  new StringBuffer( " AND ");

		if ( useLower)
			buffer.append( "LOWER(V1.").append( valueFieldName).append( ")");
		else
			buffer.append( "V1.").append( valueFieldName);


		// Only field type 2 without the DISTINCT setting is compared by equality; every other
		// case, including type 2 with DISTINCT, falls through to a LIKE match on the text.
		if ((fieldType == Field.TYPE_INTEGER) && (!useDistinctKeyword))
		{
			String numberValue = searchValue.trim();
			// Number values are written as plain numeric literals.
			new BigDecimal( numberValue);
			buffer.append( " = " + numberValue);
		}
		else
		{
			// This LOWER(...) wrapper pairs with the Java-side branch above: exactly one of the
			// two lowers the search value, never both and never neither.
			if ( useLower && useLowerCaseCommandOnSearchValue)
				buffer.append( " LIKE LOWER(" + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue +
										   STRING_WILDCARD_SYMBOL, false) + ")");
			else
				buffer.append( " LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + searchValue +
										   STRING_WILDCARD_SYMBOL, false));
		}

		return buffer.toString();
	}


	protected String getUniqueListQuery( Integer uniqueCollectionID, int entityTypeID, int fieldID,
						  String valueField, int fieldType, int relationship, String comparator)
	{
		SqlQueryGenerator query = getQueryGenerator();
		if (useDistinctKeyword)
			query.setDistinctKeyword( "DISTINCT");

		query.addTable( "DTVALUES", null, valueField);
		query.addJoin( "DTVALUES", "DTVALUETOENTITYMAP", "ValueID", 0);
		query.appendToWhere( "DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeID + " AND " +
							 "DTVALUES.UniqueCollectionID = " + uniqueCollectionID + " AND " +
							 "DTVALUES.FieldID = " + fieldID + " AND " +
							 "DTVALUES.Enabled = 1");

		if (relationship != FieldCriterion.NO_RELATIONSHIP && comparator != null)
		{
			String convertedFieldName = "DTVALUES." + valueField;
			if ( useLowerCaseCommand && fieldType != Field.TYPE_INTEGER)
				convertedFieldName = "LOWER(" + convertedFieldName + ")";

			boolean useLowerOnSearchValue = false;
			String searchValue = escapeSpecialCharacters( comparator);
			if (searchValue == null)
				searchValue = "";

			// Without a LOWER on the search value the comparator is lowered here; this also
			// happens for number fields, where lowering digits leaves them unchanged.
			if ( useLowerCaseCommand)
				if ( useLowerCaseCommandOnSearchValue && fieldType != Field.TYPE_INTEGER)
					useLowerOnSearchValue = true;
				else
					searchValue = searchValue.toLowerCase();

			// A number field with an empty comparator adds no relationship clause, since an empty
			// numeric literal would not be valid SQL; text fields always get the clause.
			if (fieldType != Field.TYPE_INTEGER ||
				(searchValue != null && !searchValue.equals("")))
			{
				query.appendToWhere( createEquivalenceRelationshipClause( convertedFieldName, fieldType, relationship,
																searchValue, useLowerOnSearchValue));
			}
		}

		if (useDistinctKeyword)
			query.addOrderBy( "DTVALUES", valueField);

		return query.getQuery();
	}


	protected int getUniqueListCount( Integer uniqueCollectionID, int entityTypeID, int fieldID,
						  String valueField, int fieldType, int relationship, String comparator)
	{
		DatabaseConnector connector = getDatabaseConnector();
		int count = 0;
		try
		{
			// The count wraps the same query that the list uses, so the threshold check and the
			// fetched rows apply the same filters.
			connector.setQuery( SqlQueryGenerator.getCountQuery( getUniqueListQuery( uniqueCollectionID, entityTypeID,
						  fieldID, valueField, fieldType, relationship, comparator), "ResultCount", true, useDistinctInCount));
			debugOut( "Unique list count query:\n" + connector.getQuery());
			connector.runQuery();
			if ( connector.more())
				count = connector.getIntegerField( "ResultCount");
		}
		catch ( Exception exc)
		{ debugOut( "Exception in getUniqueListCount():\n" + InsightUtilities.getStackTrace( exc)); }
		connector.close();
		return count;
	}


	/**
	 * Gets a list of unique values for a given entity-field pair where constraints may
	 * be applied to the list. For example, given an Entity Type of 'Person' and a field
	 * of "FirstName" we may want a unique list of First Names that contain the letter "j";
	 * relationship would be set to a "contains" relationship and the
	 * comparator String would be set to "j."
	 * @param   uniqueCollectionID
	 * @param	entityTypeID	the entity type for which the list is to be generated
	 * @param	field			the field for which the list is to be generated
	 * @param	relationship	the relationship of the comparator to the field values
	 * @param	comparator		comparator that specifies the constraints for the list to be
	 *							retrieved. This String is used in each record comparison
	 *							depending on the relationship specified.
	 * @param	threshold		the maximum number of unique values to retrieve.
	 *							Setting this to -1 will cause all items to be retrieved.
	 *							If this threshold is passed no unique values will be returned.
	 */
	public CriterionValue[] getUniqueList( Integer uniqueCollectionID, int entityTypeID, Field field,
										   int relationship, String comparator, int threshold)
	{
		debugOut( "in getUniqueList().");
		Vector recordsList = new Vector();
		boolean thresholdViolated = false;
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			int fieldID = field.fieldID;
			int fieldType = field.fieldType;
			String valueField = getFieldValueName( field.typeCode);

			// If we have a threshold, check to see if we've exceeded it using a SQL count.
			thresholdViolated = (threshold > -1 &&
								 useSqlCountForThreshold &&
								getUniqueListCount( uniqueCollectionID, entityTypeID, fieldID, valueField,
											   fieldType, relationship, comparator) > threshold);

			// Fill the Vector if we have under the threshold elements - or we have no threshold.
			if ( !thresholdViolated)
			{
				connector.setQuery( getUniqueListQuery( uniqueCollectionID, entityTypeID, fieldID, valueField,
											   fieldType, relationship, comparator));
				debugOut("Get unique list query:\n" + connector.getQuery());
				connector.runQuery();

				if (connector.more())
				{
					String value = null;
					CriterionValue theValue = null;

					// Keeping track of found values - only unique ones should be shown.
					Hashtable dupeValueChecker = new Hashtable();
					while (connector.more())
					{
						value = connector.getFieldByName( valueField);

						// Rows can repeat a value when DISTINCT is off; the hashtable keeps the
						// first of each and drops later ones, comparing case-sensitively.
						if (!dupeValueChecker.containsKey( value))
						{
							dupeValueChecker.put( value, value);
							theValue = new StringCriterionValue( value);
							if (theValue != null && !theValue.isEmpty())
							{
								recordsList.add( theValue);
							}
						}

						connector.next();
					}

					debugOut( recordsList.size() + " elements found.");
				}
			}
		}
		catch (Exception exc)
		{
			debugOut( "Exception in getUniqueList():\n" + InsightUtilities.getStackTrace( exc));
		}
		connector.close();

		// The size check runs even after a failed query, so a partial result larger than the
		// threshold still yields null.
		if ( !thresholdViolated && threshold > -1 && recordsList.size() > threshold)
			thresholdViolated = true;

		CriterionValue[] toReturn = null;
		// Null, not an empty array, tells the caller the threshold was exceeded.
		if ( !thresholdViolated)
		{
			toReturn = new CriterionValue[recordsList.size()];
			recordsList.copyInto( toReturn);
		}
		return toReturn;
	}



	//===========================================================================
	//                      v- Search Methods -v
	//===========================================================================

	/**
	 * Performs a search and returns the requested page of results.
	 *
	 * @param	uniqueCollectionID
	 * @param	esq					EntitySearchQuery that contains the search parameters
	 * @param	profileID			the SPS profile ID being used
	 * @param	userCollection		the user collection to search for media in
	 * @param   start               The item number to start at for the resulting Iql page.
	 * @param   length              The length of the resulting Iql page.
	 * @param	entitiesToFind		The list of entities to retrieve values or null;
	 *								If null is specified the list of all Entities will be retrieved
	 *								filtered according to the constraints of the
	 *								EntitySearchQuery
	 * @param	includeMediaFiles	Whether or not to look up the associated
	 *								media files for the results.
	 * @param	entityIDsOnly		Whether or not only entity IDs should be
	 *								returned in the captions; This argument gives a much
	 *								faster search performance because the DTVALUES table
	 *								does not need to be joined for retrieving these entities.
	 * @param	excludeSPS			passed on to the media file lookup when
	 *								<b>includeMediaFiles</b> is true.
	 * @return	List of search results for the requested page.
	 */
	public List getEntitySearchResults( Integer uniqueCollectionID, EntitySearchQuery esq, int profileID, int userCollection,
										int start, int length,
										List entitiesToFind, boolean includeMediaFiles, boolean entityIDsOnly, boolean excludeSPS)
	{
		long time = System.currentTimeMillis();
		List results = doEntitySearch( uniqueCollectionID, esq, entitiesToFind, entityIDsOnly);
		debugOut( "Do entity search time: " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		List requestedPage;
		if (start > -1 && length > -1)
		{
			requestedPage = new Vector( length);
			// The page is taken from the full result list in memory; a start past the end gives an
			// empty page, and a negative start or length returns every result.
			for ( int i = start;i < results.size() && requestedPage.size() < length;i++)
			{
				requestedPage.add( results.get( i));
			}
		}
		else
		{
			requestedPage = results;
		}
		debugOut( "Fetch requested page (" + start + ", " + length + ") time: " + (System.currentTimeMillis() - time));
		if ( includeMediaFiles)
		{
			time = System.currentTimeMillis();
			getEsrMediaFiles( requestedPage, 0, profileID, userCollection, excludeSPS);
			debugOut( "Get ESR media files time: " + (System.currentTimeMillis() - time));
		}
		return requestedPage;
	}


	/**
	 * Executes a query to search for entities in the database based on the constraints and
	 * search parameters specified in the EntitySearchQuery.
	 * <p>
	 * If target entity keys are given, only those entities are searched; otherwise a keyword
	 * search or a field criteria search is done, as set in <i>searchParams</i>.
	 * </p>
	 * @param	uniqueCollectionID
	 * @param   searchParams		the EntitySearchQuery that specifies the search
	 *								constraints and parameters.
	 * @param	targetEntityKeys	the entities to search in; null to search all
	 * @param	entityIDsOnly		Whether or not only entity IDs should be
	 *								returned in the captions; This argument gives a much
	 *								faster search performance because the DTVALUES table
	 *								does not need to be joined for retrieving these entities.
	 * @return	List of search results.
	 */
	public List doEntitySearch( Integer uniqueCollectionID, EntitySearchQuery searchParams, List targetEntityKeys, boolean entityIDsOnly)
	{
		List results = new Vector( 0);

		boolean searchCollectionEntityMap = true;

		// Get the caption and sort fields and their profiles.
		List captionFields = searchParams.getCaptionFields();
		List sortFields = searchParams.getSortFields();

		TrinityFieldProfile[] captionProfiles = getFieldProfiles( captionFields);
		TrinityFieldProfile[] sortProfiles = getFieldProfiles( sortFields);

		SqlQueryGenerator query = getQueryGenerator();

		// The clause handles are kept so that the missing-entity query can remove these two
		// conditions after the main query text is taken.
		int preferredClauseID = -1;  // The reference to the Preferred condition - so it can be removed later.
		int fieldIDClauseID = 0;

		if (entityIDsOnly)  // Search the DTVALUETOENTITYMAP table only.
		{
			query.setDistinctKeyword( "DISTINCT");
			query.addTable( "DTVALUETOENTITYMAP", null, new String[] { "EntityTypeID", "EntityID"});
			query.appendToWhere( "DTVALUETOENTITYMAP.UniqueCollectionID = " + uniqueCollectionID);
		}
		else  // Search both DTVALUETOENTITYMAP & DTVALUES tables.
		{
			query.addTable( "DTVALUES", null, new String[] { "ValueText", "ValueNumber", "FieldID"});
			query.addTable( "DTVALUETOENTITYMAP", null, new String[] { "EntityTypeID", "EntityID"});
			query.addJoin( "DTVALUES", "DTVALUETOENTITYMAP", "ValueID", 0);
			preferredClauseID = query.appendToWhere( "DTVALUETOENTITYMAP.Preferred = 1");
	        String fieldIDClause = createFieldIDClause( captionProfiles, sortProfiles, "DTVALUES");
	        if ( fieldIDClause.length() > 0)
	            fieldIDClauseID = query.appendToWhere( fieldIDClause);
			query.appendToWhere( "DTVALUES.UniqueCollectionID = " + uniqueCollectionID);
		}

		// The entity type filter is left off when target keys are given, because the keys
		// themselves fix the entities searched.
		if ((targetEntityKeys == null || targetEntityKeys.size() == 0))
			query.appendToWhere( "DTVALUETOENTITYMAP.EntityTypeID = " + searchParams.getEntityTypeID());

		boolean criteriaAdded = false;

		String subClause = "";
		if (targetEntityKeys != null && targetEntityKeys.size() > 0)
			subClause = createEntitiesSubClause( targetEntityKeys, "DTVALUETOENTITYMAP");
		else if (searchParams.isKeywordSearch())
		{
			subClause = createKeywordClause( uniqueCollectionID, searchParams.getKeywords(), "DTVALUETOENTITYMAP", searchParams.getEntityTypeID());
			// Keyword and criteria searches filter through their own clause, so the collection
			// entity map is not searched for them.
			searchCollectionEntityMap = false;
		}
		else if (searchParams.getFieldCriteria() != null && searchParams.getFieldCriteria().size() > 0)
		{
			subClause = createCriteriaClause( searchParams.getFieldCriteria(), searchParams.getEntityTypeID());
			searchCollectionEntityMap = false;
		}

		if (subClause.length() > 0)
		{
			query.appendToWhere( subClause);
			criteriaAdded = true;
		}

		if (entityIDsOnly)
		{
			query.addOrderBy( "DTVALUETOENTITYMAP", "EntityTypeID");
			query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID");
		}
		else
		{
			query.addOrderBy( "DTVALUES", "FieldID");
			query.addOrderBy( "DTVALUES", "ValueText");
			query.addOrderBy( "DTVALUES", "ValueNumber");
			query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID");
		}

		// Only search if we added a criterion or doing Keyword search without words
		// or doing a field criterion search without any criteria.
		if ( criteriaAdded ||
			 (searchParams.isKeywordSearch() && (searchParams.getKeywords() == null || searchParams.getKeywords().size() == 0)) ||
			 (!searchParams.isKeywordSearch() && (searchParams.getFieldCriteria() == null || searchParams.getFieldCriteria().size() == 0)))
		{
			// The main query text must be read before the generator is altered below for the
			// missing-entity query.
			String entityQuery = query.getQuery();
			String missingEntityQuery = null;

			if ( !entityIDsOnly)
			{
				// Get all Entities that don't have a value for any of the sortFields or the captionFields.
				query.clearColumnSelections( "DTVALUES");
				query.clearColumnSelections( "DTVALUETOENTITYMAP");
				query.addColumnSelection( "DTVALUETOENTITYMAP", "EntityID");
				// Removing the Preferred and field ID conditions widens the query to every mapped
				// entity, and the NOT IN below then keeps only those with no caption or sort
				// value.
				String removed = query.removeWhereAppendage( fieldIDClauseID);
				removed = query.removeWhereAppendage( preferredClauseID);

				// The default builds the exclusion as a SQL subquery; the other path runs the
				// subquery first and inlines the IDs as a literal list, which can grow long for
				// large collections.
				if (!useValueFromSubQuery)
				{
					query.appendToWhere( "DTVALUETOENTITYMAP.EntityID NOT IN " +
							"(SELECT EntityID FROM DTVALUES, DTVALUETOENTITYMAP" +
							" WHERE DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID AND (" +
					        createFieldIDClause( captionProfiles, sortProfiles, "DTVALUES") + ")" +
							" AND DTVALUETOENTITYMAP.EntityTypeID = " + searchParams.getEntityTypeID() + ")");
				}
				else
				{
					StringBuffer entityList = new StringBuffer();
					String tempquery = "SELECT EntityID FROM DTVALUES, DTVALUETOENTITYMAP" +
							" WHERE DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID AND (" +
					        createFieldIDClause( captionProfiles, sortProfiles, "DTVALUES") + ")" +
							" AND DTVALUETOENTITYMAP.EntityTypeID = " + searchParams.getEntityTypeID();

					DatabaseConnector connector = getDatabaseConnector();
					connector.setQuery( tempquery);
					debugOut( "Sub entity search query:\n" + tempquery);
					long time = System.currentTimeMillis();
					connector.runQuery();
					debugOut( "Sub entity search query time: " + (System.currentTimeMillis() - time));
					try
					{
						while (connector.more())
						{
							if (entityList.length() > 0)
								entityList.append( ",");
							// IDs are joined with commas, so three matches give "4,9,12" for the
							// IN list.
							entityList.append( connector.getIntegerField( "EntityID"));
							connector.next();
						}
					}
					catch ( Exception exc)
					{ debugOut( "Exception in createKeywordClause():\n" + InsightUtilities.getStackTrace( exc)); }
					connector.close();
					// An empty list excludes nothing, and "NOT IN ()" is not valid SQL.
					if (entityList.length() > 0)
						query.appendToWhere( "DTVALUETOENTITYMAP.EntityID NOT IN (" + entityList.toString() + ")");
				}
				// The caption and sort ordering is dropped because this query selects only
				// EntityID.
				query.clearOrderBys();
				query.addOrderBy( "DTVALUETOENTITYMAP", "EntityID");

				missingEntityQuery = query.getQuery( true);
			}

			results = gatherEntityResults(  uniqueCollectionID, searchParams, entityQuery, missingEntityQuery, captionProfiles, sortProfiles,
							entityIDsOnly, searchCollectionEntityMap, targetEntityKeys);
		}

		return results;
	}


    /**
     * Executes the queries for the results part of an entity search request.
     *
     */
    protected List gatherEntityResults(Integer uniqueCollectionID, EntitySearchQuery searchParams,
            String entityQuery, String missingEntityQuery, TrinityFieldProfile[] captionProfiles,
            TrinityFieldProfile[] sortProfiles, boolean entityIDsOnly, boolean searchCollectionEntityMap,
            List targetEntityKeys)
    {
        // The count is cleared first so that a missing argument or a failed query leaves
        // totalRecords at zero and not at a stale value from an earlier call.
        totalRecords = 0;
        List results = new Vector(0);

        // Check for required arguments.
        if (entityQuery != null &&
                (entityIDsOnly || (missingEntityQuery != null && ((sortProfiles != null && sortProfiles.length > 0)
                        || (captionProfiles != null && captionProfiles.length > 0)))))
        {
            long time = System.currentTimeMillis();
            DatabaseConnector connector = getDatabaseConnector();
            connector.setQuery(entityQuery);
            debugOut("Entity search query:\n" + connector.getQuery());
            connector.runQuery();
            debugOut("Entity search query time: " + (System.currentTimeMillis() - time));

            try
            {
                // Results are keyed by "typeID-entityID" so that the several rows one entity gets
                // (one per caption or sort field) collapse into a single result.
                Map entityMap = new Hashtable();
                Set entityIDSet = new HashSet();
                EntitySearchResult esr = null;
                Integer theFieldID = null;
                Map captionIdxMap = new Hashtable();
                Map sortIdxMap = new Hashtable();
                List captionIndices = null;
                List sortIndices = null;
                results = new Vector(50);
                time = System.currentTimeMillis();

                // Fill the caption field and sort field index maps.
                for (int i = 0; captionProfiles != null && i < captionProfiles.length; i++)
                {
                    captionIdxMap.put(new Integer(captionProfiles[i].fieldID),
                            getFieldIndices(captionProfiles, captionProfiles[i].fieldID));
                }

                for (int i = 0; sortProfiles != null && i < sortProfiles.length; i++)
                {
                    sortIdxMap.put(new Integer(sortProfiles[i].fieldID),
                            getFieldIndices(sortProfiles, sortProfiles[i].fieldID));
                }

                while (connector.more())
                {
                    int entityTypeID = connector.getIntegerField("EntityTypeID");
                    long entityID = connector.getLongField("EntityID");
                    esr = getEntitySearchResult(entityMap, entityTypeID, entityID);

                    // Only the first row for an entity creates its result; later rows for the same
                    // entity just add field values to it.
                    if (esr == null)
                    {
                        esr = new EntitySearchResult(entityTypeID, entityID);
                        esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                        esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                        registerEntitySearchResult(entityMap, esr);
                        results.add(esr);
                        entityIDSet.add(new Long(entityID));
                    }

                    // Get the field value for this captionData and sortData fields.
                    if (!entityIDsOnly && esr != null &&
                            ((esr.getCaptionData() != null && esr.getCaptionData().length > 0) ||
                            (esr.getSortData() != null && esr.getSortData().length > 0)))
                    {
                        theFieldID = new Integer(connector.getIntegerField("FieldID"));
                        captionIndices = (List)captionIdxMap.get(theFieldID);
                        sortIndices = (List)sortIdxMap.get(theFieldID);
                        String valueName = null;

                        // Rows whose FieldID matches no profile still count towards creating the
                        // entity but contribute no value.
                        if (captionIndices != null && captionIndices.size() > 0 ||
                                sortIndices != null && sortIndices.size() > 0)
                        {
                            // Use the value name of the first matching caption or sort profile.
                            if (captionIndices != null && captionIndices.size() > 0)
                                valueName = captionProfiles[((Integer)captionIndices.get(0)).intValue()].fieldValueName;
                            else
                                valueName = sortProfiles[((Integer)sortIndices.get(0)).intValue()].fieldValueName;

                            // Get the field value.
                            String fieldValue = getFieldValue(connector, valueName);

                            // Strip the Insight tags so both the captionData and the sortData values
                            // are plain text.
                            fieldValue = InsightDataAnchor.getPlainText(fieldValue);

                            // Values are cut to the thumbnail field maximum after the tags are
                            // stripped, so the limit applies to plain text; for example, with a
                            // limit of 100 a 250-character value keeps its first 100 characters.
                            if (fieldValue.length() > InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH)
                            {
                                fieldValue =
                                        fieldValue.substring(0, InsightSmartServicer.MAXIMUM_THUMBNAIL_FIELD_LENGTH);
                            }

                            for (int i = 0; captionIndices != null && i < captionIndices.size(); i++)
                            {
                                int fieldIdx = ((Integer)captionIndices.get(i)).intValue();
                                esr.setCaption(fieldValue, fieldIdx);
                            }

                            for (int i = 0; sortIndices != null && i < sortIndices.size(); i++)
                            {
                                int fieldIdx = ((Integer)sortIndices.get(i)).intValue();
                                esr.setSort(fieldValue, fieldIdx);
                            }
                        }
                    }

                    connector.next();
                }

                // Each query closes the connector before the same connector is reused for the next
                // query.
                connector.close();
                debugOut("Add ESR time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();

                if (!entityIDsOnly)
                {
                    // *** Fill out the remaining entities that had no value for the caption or sort
                    // fields, adding an empty record for each.
                    connector.setQuery(missingEntityQuery);
                    debugOut("Missing entity query:\n" + connector.getQuery());
                    connector.runQuery();
                    debugOut("Missing entity query time: " + (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();

                    while (connector.more())
                    {
                        // The missing-entity query returns only EntityID, so the type comes from
                        // the search parameters and every entity added here shares that one type.
                        int entityTypeID = searchParams.getEntityTypeID();
                        long entityID = connector.getLongField("EntityID");
                        esr = getEntitySearchResult(entityMap, entityTypeID, entityID);

                        if (esr == null)
                        {
                            esr = new EntitySearchResult(entityTypeID, entityID);
                            esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                            esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                            registerEntitySearchResult(entityMap, esr);
                            results.add(esr);
                            entityIDSet.add(new Long(entityID));
                        }

                        connector.next();
                    }

                    connector.close();
                    debugOut("Add missing entity time: " + (System.currentTimeMillis() - time));
                }

                List collectionEntityMapResults = new ArrayList();

                // *** Add search collection results.
                if (searchCollectionEntityMap)
                {
                    // Restrict to the target entities not already found.
                    String entityIDClause = null;

                    // With no target keys, the collection-map query below runs with no EntityID
                    // restriction and can return every mapped entity of this type in the
                    // collection.
                    if (targetEntityKeys != null && targetEntityKeys.size() > 0)
                    {
                        List neededEntityIDs = new ArrayList();
                        Iterator it = targetEntityKeys.iterator();

                        while (it.hasNext())
                        {
                            Long targetID = new Long(((EntityKey)it.next()).getEntityID());

                            if (!entityIDSet.contains(targetID))
                                neededEntityIDs.add(targetID);
                        }

                        if (neededEntityIDs.size() > 0)
                        {
                            entityIDClause = "EntityID IN (" + InsightUtilities.getListString(neededEntityIDs) + ")";
                        }
                        else
                        {
                            // Every target entity was already found by the main queries, so the
                            // collection-map query is skipped entirely rather than run without an
                            // ID restriction.
                            searchCollectionEntityMap = false;
                        }
                    }

                    if (searchCollectionEntityMap)
                    {
                        // Retrieve the collection results.
                        int entityTypeID = searchParams.getEntityTypeID();
                        SqlQueryGenerator sqlGen = this.getQueryGenerator();
                        sqlGen.addTable("ISCOLLECTIONENTITYMAP", null, "EntityID");
                        sqlGen.addOrderBy("ISCOLLECTIONENTITYMAP", "EntityID");
                        sqlGen.appendToWhere("EntityTypeID = " + entityTypeID);

                        if (entityIDClause != null)
                            sqlGen.appendToWhere(entityIDClause);

                        sqlGen.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
                        connector.setQuery(sqlGen.getQuery());
                        connector.runQuery();

                        while (connector.more())
                        {
                            long entityID = connector.getLongField("EntityID");
                            esr = getEntitySearchResult(entityMap, entityTypeID, entityID);

                            if (esr == null)
                            {
                                // This entity is not in the map yet.
                                esr = new EntitySearchResult(entityTypeID, entityID);
                                esr.setCaptionData(new String[(captionProfiles != null) ? captionProfiles.length : 0]);
                                esr.setSortData(new String[(sortProfiles != null) ? sortProfiles.length : 0]);
                                registerEntitySearchResult(entityMap, esr);
                                // Collection-only entities go to a separate list, not to results,
                                // so they are neither sorted nor added to entityIDSet.
                                collectionEntityMapResults.add(esr);
                            }

                            connector.next();
                        }

                        connector.close();
                    }
                }

                // Sorting happens before the collection-map entries are added, so those entries
                // always stay ahead of the sorted results in the returned order.
                if (!entityIDsOnly)
                {
                    time = System.currentTimeMillis();
                    Collections.sort(results);
                    debugOut("Sort results time: " + (System.currentTimeMillis() - time));
                }

                // This flag may have been cleared above when every target key was already found,
                // so no collection rows are prepended in that case.
                if (searchCollectionEntityMap)
                {
                    // Add the search collection items to the front of the list
                    results.addAll(0, collectionEntityMapResults);
                }

                // Counts the prepended collection entries as well, so the total matches the
                // returned list size.
                totalRecords = results.size();
            }
            catch (Exception exc)
            {
                debugOut("Exception in gatherEntityResults():\n" + InsightUtilities.getStackTrace(exc));
            }
            finally
            {
                // Closes the connector again on both the success and the exception paths.
                if (connector != null)
                    connector.close();
            }
        }

        return results;
    }


    /**
     * Retrieves the media files for a given list of ESRs.
     *
     *
     * @param esrList a list of EntitySearchResult objects
     * @param thumbnailSize resolution size of the thumbnail to retrieve
     * @param profileID the profile ID to get media files for
     * @param userCollection the user collection ID
     * @param excludeSPS whether to leave out the SPS and LPS joins
     */
    public void getEsrMediaFiles(List esrList, int thumbnailSize, int profileID, int userCollection, boolean excludeSPS)
    {
        if (esrList != null && esrList.size() > 0)
        {
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                // Assumes every result in the list has the same entity type as the first, since
                // the query filters on that one type.
                int entityTypeID = ((EntitySearchResult)esrList.get(0)).getEntityTypeID();
                List entityIDs = new Vector(esrList.size());
                EntitySearchResult esr;

                for (int i = 0; i < esrList.size(); i++)
                {
                    esr = (EntitySearchResult)esrList.get(i);

                    // Entities that already have thumbnails are left out of the query so their
                    // files are not added twice.
                    if (esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0)
                        entityIDs.add(new Long(esr.getEntityID()));
                }

                SqlQueryGenerator query = getQueryGenerator();

                query.addTable("IRENTITYMEDIAMAP", null, new String[] {"EntityTypeID", "EntityID", "MediaID"});
                query.addTable("IRIMAGEFILES", null,
                        new String[] {"ResolutionSize", "Width AS ThumbWidth", "Height AS ThumbHeight",
                            "Filename", "Format", "MediaType"});

                query.addJoin("IRENTITYMEDIAMAP", "MediaID", "IRIMAGEFILES", "ImageID", 0);

                // If every entity already has thumbnails, entityIDs is empty and the IN list is
                // formatted from an empty list.
                query.appendToWhere("IRIMAGEFILES.ResolutionSize = " + thumbnailSize + " AND " +
                        "IRENTITYMEDIAMAP" + ".EntityTypeID = " + entityTypeID + " AND " +
                        "IRENTITYMEDIAMAP" + ".EntityID IN (" + InsightUtilities.getListString(entityIDs) + ")");

                // Without the SPS and LPS joins there is no IRPROFILE join, so the profile and
                // collection filter is added only in this branch.
                if (!excludeSPS)
                {
                    query.addTable("IRSPS", null, "URL");
                    query.addTable("IRLPS", null, "LPS");

                    query.addJoin("IRIMAGEFILES", "IRLPS", "LPSid", 0);
                    query.addJoin("IRIMAGEFILES", "IRSPS", new String[] {"ResolutionSize", "Format", "MediaType"},
                            0);
                    query.addJoin("IRSPS", "IRPROFILE", new String[] {"SPSNum"}, 0);

                    query.appendToWhere("IRPROFILE.ProfileId = " + profileID +
                            " AND " + "IRPROFILE" + ".CollectionId = " + userCollection);
                }

                connector.setQuery(query.getQuery());
                debugOut("Get media files query:\n" + connector.getQuery());
                connector.runQuery();

                while (connector.more())
                {
                    // Rows are matched back by a linear scan of the list, so the cost grows with
                    // the rows returned times the list size.
                    esr = getEntitySearchResult(esrList, connector.getIntegerField("EntityTypeID"),
                            connector.getLongField("EntityID"));

                    if (esr != null)
                    {
                        ImageFile imageFile = new ImageFile();
                        imageFile.imageID = connector.getLongField("MediaID");
                        imageFile.imageSize = new Dimension(connector.getIntegerField("ThumbWidth"),
                                connector.getIntegerField("ThumbHeight"));
                        imageFile.resolution = connector.getIntegerField("ResolutionSize");
                        imageFile.URL = getMediaUrl(connector);
                        imageFile.format = ImageFile.getFormatTypeToInt(connector.getFieldByName("Format"));
                        imageFile.mediaType = connector.getIntegerField("MediaType");

                        esr.addThumbnailFile(imageFile);
                    }

                    connector.next();
                }
            }
            catch (Exception exc)
            {
                debugOut("Exception in setEsrMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
            }

            // Closed after the try block; an Error thrown inside skips this close.
            connector.close();
        }
    }

 // END getEsrMediaFiles

    /**
     * Executes the media results portion of a media search request, then
     * retrieves the mapped entities and their search results to fill the
     * results list.
     *
     */
    public List getMediaSearchResults(Integer uniqueCollectionID, MediaSearchQuery msq, int profileID, int userCollection, int start, int length, EntitySearchQuery esq, boolean excludeSPS)
    {
        long time = System.currentTimeMillis();

        // Create the media query.
        SqlQueryGenerator query = this.getQueryGenerator();
        query.addTable("IRIMAGEFILES", null, new String[] {"ImageID", "ResolutionSize", "Width", "Height", "Filename", "Format", "MediaType"});
        query.appendToWhere(createMediaCriteriaClause(msq.getSearchCriteria()));
        // A negative profile ID and a negative user collection together mean no SPS, LPS or
        // profile joins.
        boolean includeSps = profileID >= 0 || userCollection >= 0;

        if (includeSps)
        {
            query.addTable("IRSPS", null, "URL");
            query.addTable("IRLPS", null, "LPS");
            query.addJoin("IRIMAGEFILES", "IRLPS", "LPSid", 0);
            query.addJoin("IRIMAGEFILES", "IRSPS", new String[] {"ResolutionSize", "Format", "MediaType"}, 0);
            query.addJoin("IRSPS", "IRPROFILE", new String[] {"SPSNum"}, 0);

            query.appendToWhere("IRPROFILE.ProfileId = " + profileID + " AND " +
                    "IRPROFILE" + "." + "CollectionId" + " = " + userCollection);
        }

        query.addJoin("IRIMAGEFILES", "ImageID", "IRCOLLECTIONMEDIAMAP", "MediaID", 0);
        query.appendToWhere("IRCOLLECTIONMEDIAMAP.UniqueCollectionID = " + uniqueCollectionID);

        if (msq.getKeywordCriterion() != null)
        {
            KeywordsFieldCriterion crit = msq.getKeywordCriterion();
            List keywords = Arrays.asList(new String[] {crit.getEquivalence().getSearchValue()});
            // DISTINCT is needed because the keyword joins fan out one image row per matching
            // object and value row.
            query.setDistinctKeyword("DISTINCT");
            query.addJoin("IRIMAGEFILES", "IROBJECTIMAGEMAP", "ImageID", 0);
            query.addJoin("IROBJECTIMAGEMAP", "ObjectID", "DTVALUETOENTITYMAP", "EntityID", 0);
            query.appendToWhere(createKeywordClause(uniqueCollectionID, keywords, "DTVALUETOENTITYMAP", msq.getPrimaryEntityTypeID()));
        }

        // Ordering by ImageID gives a stable order, so the start and length paging returns the
        // same pages across calls.
        query.addOrderBy("IRIMAGEFILES", "ImageID");

        // Execute the media query.
        List requestedPage = gatherMediaSearchResults(query.getQuery(), start, length);
        // Read now, because the nested entity search below overwrites totalRecords; it is put back
        // before returning.
        int totalMediaRecords = getTotalRecords();

        // Retrieve the ESRs for the returned page.
        if (esq != null)
        {
            List targetEntityKeys = getMappedEntityKeys(requestedPage, esq.getEntityTypeID());

            if (targetEntityKeys != null && targetEntityKeys.size() > 0)
            {
                // Fetch the ESRs for all mapped entities, without a range.
                List entitySearchResults = getEntitySearchResults(uniqueCollectionID, esq, profileID, userCollection, -1, -1,
                                                                  targetEntityKeys, false, false, excludeSPS);

                // Map the ESRs.
                for (int i = 0; i < requestedPage.size(); i++)
                {
                    ((MediaSearchResult)requestedPage.get(i)).addEntitySearchResults(entitySearchResults);
                }
            }
        }

        // Restores the media total that the nested entity search replaced.
        totalRecords = totalMediaRecords;
        debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));

        return requestedPage;
    }


    /**
     * Executes the query for the results part of a media search request.
     *
     */
    protected List gatherMediaSearchResults(String mediaQuery, int start, int length)
    {
        totalRecords = 0;
        List results = new Vector(0);

        // Check for required arguments.
        if (mediaQuery != null)
        {
            long time = System.currentTimeMillis();
            DatabaseConnector connector = getDatabaseConnector();

            try
            {
                connector.setQuery(mediaQuery);
                debugOut("Media search query:\n" + connector.getQuery());
                connector.runQuerySafe();
                debugOut("Media search query time: " + (System.currentTimeMillis() - time));

                // If length is zero or less, the page loop below adds nothing, but all rows are
                // still counted.
                results = new Vector(length);
                time = System.currentTimeMillis();

                // Read through the result set to get to the media results we want.
                for (int i = 0; connector.more() && i < start; i++)
                {
                    totalRecords++;
                    connector.next();
                }

                // Create the MediaSearchResult objects for the requested media entities.
                while (connector.more() && results.size() < length)
                {
                    results.add(new MediaSearchResult(getImageFile(connector)));
                    totalRecords++;
                    connector.next();
                }

                // Count the remaining media results to arrive at a total.
                while (connector.more())
                {
                    totalRecords++;
                    connector.next();
                }

                debugOut("Add media files time: " + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();
            }
            catch (Exception exc)
            {
                debugOut("Exception in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(exc));
            }
            catch (Error err)
            {
                debugOut("Error in gatherMediaFileResults():\n" + InsightUtilities.getStackTrace(err));
            }

            connector.close();
        }

        return results;
    }


    /**
     * Gets the mapped entities for a given list of media entities.
     *
     * @param mediaSearchResults a List of MediaSearchResult objects
     * @return the mapped entities for the given media entities
     */
    public List getMappedEntityKeys(List mediaSearchResults, int entityTypeID)
    {
        List mappedEntityKeys = new Vector(0);
        DatabaseConnector connector = getDatabaseConnector();

        try
        {
            // Get the media IDs.
            List mediaIDs = new Vector(mediaSearchResults.size());

            for (int i = 0; mediaSearchResults != null && i < mediaSearchResults.size(); i++)
            {
                mediaIDs.add(new Long(((MediaSearchResult)mediaSearchResults.get(i)).getMediaID()));
            }

            SqlQueryGenerator query = this.getQueryGenerator();
            // DISTINCT keeps one row per entity and media pair even if the map holds duplicates;
            // one entity linked to several media still shows up once per media item.
            query.setDistinctKeyword("DISTINCT");
            query.addTable("IRENTITYMEDIAMAP", null, new String[] {"EntityTypeID", "EntityID", "MediaID"});
            query.appendToWhere("MediaID IN (" + InsightUtilities.getListString(mediaIDs) +  ")" +
                    " AND EntityTypeID = " + entityTypeID);

            connector.setQuery(query.getQuery());
            debugOut("Get mapped entities query:\n" + connector.getQuery());
            connector.runQuerySafe();

            // Build and return the list of mapped entities.
            while (connector.more())
            {
                EntityKey key = new EntityKeyWrapper(connector.getIntegerField("EntityTypeID"),
                        connector.getLongField("EntityID"));
                mappedEntityKeys.add(key);

                // Add the entity to the corresponding MSR.
                MediaSearchResult msr = getMediaSearchResult(mediaSearchResults, connector.getLongField("MediaID"));

                if (msr != null)
                    msr.addEntityKey(key);

                connector.next();
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getMappedEntities():\n" + InsightUtilities.getStackTrace(exc));
        }
        catch (Error err)
        {
            debugOut("Error in getMappedEntities():\n" + InsightUtilities.getStackTrace(err));
        }

        connector.close();

        return mappedEntityKeys;
    }


    /**
     * Gets the corresponding MediaSearchResult object for a given mediaID.
     *
     *
     * @param msrList a List of MediaSearchResult objects
     * @param mediaID the ID of the media entity
     * @return the MSR with the given ID
     */
    protected MediaSearchResult getMediaSearchResult(List msrList, long mediaID)
    {
        for (int i = 0; msrList != null && i < msrList.size(); i++)
        {
            MediaSearchResult msr = (MediaSearchResult)msrList.get(i);

            if (msr.getMediaID() == mediaID)
                return msr;
        }

        return null;
    }


    /**
     * Gets a count of the number of relationships a given entity has with
     * other entities.
     *
     *
     * @param entityTypeID the type ID of the entity
     * @param entityID the ID of the entity
     * @return the number of relationships the given entity has with other entities
     */
    public int getReferencedEntityCount(int entityTypeID, long entityID)
    {
        int count = 0;
        DatabaseConnector connector = getDatabaseConnector();

        try
        {
            SqlQueryGenerator query = getQueryGenerator();

            query.addTable("DTENTITYTOENTITYMAP", "*");
            query.appendToWhere("RelEntityTypeID = " + entityTypeID);
            query.appendToWhere("RelEntityID = " + entityID);

            // Wraps the select in a count query whose single column is named ReferenceCount; the
            // count stays zero if no row comes back or the query fails.
            connector.setQuery(SqlQueryGenerator.getCountQuery(query.getQuery(), "ReferenceCount"));
            debugOut("Get referenced entity count query:\n" + connector.getQuery());
            connector.runQuerySafe();

            if (connector.more())
            {
                count = connector.getIntegerField("ReferenceCount");
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(exc));
        }

        connector.close();

        return count;
    }


    /**
     * Creates a key for an entity using its type ID and entity ID.
     *
     */
    protected String getKey(int entityTypeID, long entityID)
    {
        // For example, type 3 and entity 1042 give the key "3-1042"; the dash keeps keys such as
        // "1-23" and "12-3" apart.
        return entityTypeID + "-" + entityID;
    }


    /**
     * Gets the corresponding EntitySearchResult object from a list for a
     * given entity ID and type ID.
     *
     *
     * @param esrList a List of ESRs
     * @param entityTypeID the type ID of the entity
     * @param entityID the ID of the entity
     * @return the corresponding EntitySearchResult object from the list
     */
    protected EntitySearchResult getEntitySearchResult(List esrList, int entityTypeID, long entityID)
    {
        // Find the proper ESR object in the list.
        for (int i = 0; esrList != null && i < esrList.size(); i++)
        {
            EntitySearchResult esr = (EntitySearchResult)esrList.get(i);

            // Both IDs have to match, because entity IDs are only unique within one type.
            if (esr.getEntityTypeID() == entityTypeID && esr.getEntityID() == entityID)
                return esr;
        }

        return null;
    }


    /**
     * Gets the corresponding EntitySearchResult object from a map using the
     * entity's type ID and entity ID as the key.
     *
     */
    protected EntitySearchResult getEntitySearchResult(Map map, int entityTypeID, long entityID)
    {
        if (map != null)
        {
            return (EntitySearchResult)map.get(getKey(entityTypeID, entityID));
        }

        return null;
    }


    /**
     * Adds the given ESR to the map using the ESR's type ID and entity ID as the key.
     *
     */
    protected EntitySearchResult registerEntitySearchResult(Map map, EntitySearchResult esr)
    {
        if (map != null)
        {
            map.put(getKey(esr.getEntityTypeID(), esr.getEntityID()), esr);
        }

        return esr;
    }


    /**
     * Converts a List of Field objects into an array of TrinityFieldProfile
     * objects.
     *
     *
     * @param fields a List of Field objects
     * @return an array of TrinityFieldProfile objects corresponding to the given fields
     */
    protected TrinityFieldProfile[] getFieldProfiles(List fields)
    {
        debugOut("In getFieldProfiles().");
        // The array keeps the list's size and positions, so a null Field leaves a null slot at
        // that index rather than closing the gap.
        TrinityFieldProfile[] fieldProfiles = new TrinityFieldProfile[(fields == null) ? 0 : fields.size()];

        if (fields != null)
        {
            for (int i = 0; i < fields.size(); i++)
            {
                Field aField = (Field)fields.get(i);

                if (aField != null)
                {
                    TrinityFieldProfile fieldProfile = new TrinityFieldProfile();
                    fieldProfile.fieldName = aField.fieldName;
                    fieldProfile.fieldID = aField.fieldID;
                    fieldProfile.fieldValueName = getFieldValueName(aField.typeCode);

                    fieldProfiles[i] = fieldProfile;
                }
            }
        }

        return fieldProfiles;
    }

	/**
	 * Reports whether an enabled value with this field, entity type and collection matches the
	 * given text; when the text parses as a long, a matching numeric value also counts. Null or
	 * empty input returns false without touching the database.
	 */
	public boolean isValueInValueList(Integer uniqueCollectionID, String value, int fieldID, int entityTypeID)
	{
		boolean foundValue = false;

		if ((value != null) && (value.length() > 0))
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("DTVALUETOENTITYMAP", new String[]{"EntityTypeID", "EntityID"});
				query.addTable("DTVALUES", new String[]{"ValueText", "ValueNumber"});
				query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

				String valueSubQuery = "DTVALUES.ValueText = "+ prepStringForQuery(value);

				// lets see if we can parse out a number - if we can then search for it
				try
				{
					// Only whole numbers are tried here; "12.5" or "1e3" throw, the exception is
					// swallowed and only the text comparison is used.
					long valueNum = Long.parseLong(value);
					valueSubQuery += " OR DTVALUES.ValueNumber = "+ valueNum;
				}
				catch (Exception e) { }

				query.appendToWhere("DTVALUES.UniqueCollectionID = "+ uniqueCollectionID);
				query.appendToWhere("DTVALUETOENTITYMAP.EntityTypeID = "+ entityTypeID
						+ " AND " + "DTVALUES" + ".FieldID = "+ fieldID
						+ " AND " + "DTVALUES" + ".Enabled = 1"
						+ " AND ("+ valueSubQuery +")");

				connector.setQuery(query.getQuery());

				debugOut("Is value in value list query:\n"+ connector.getQuery());

				connector.runQuery();

				// One row is enough to prove a match, so the result set is not read any further.
				if (connector.more())
				{
					foundValue = true;
					connector.close();
				}
			}
			catch (Exception e)
			{
				debugOut("Exception in isValueInValueList():\n"+ InsightUtilities.getStackTrace(e));
			}

			// This runs on every path, so on a match the connector is closed a second time after
			// the close inside the if.
			connector.close();
		}

		return foundValue;
	}


	/**
	 * Returns a <code>List</code> of <code>EntityKey</code> instances representing the duplicate
	 * sub entities of a particular root entity. A duplicate entity, for the purposes of this method
	 * is a sub entity within the same sub-entity type with the same data as the original sub entity.
	 *
	 * @param entity The <code>Entity</code> instance whose duplicates are requested.
	 *
	 * @return The <code>List</code> of <code>EntityKey</code> instances, each representing a
	 * duplicate sub entity.
	 */
	public List getKeysOfDuplicateEntities(Integer uniqueCollectionID, Entity entity)
	{
		// An empty list, never null, is returned for a null entity and when an exception or error
		// cuts the search short.
		List dupes = new Vector(0);
		if (entity != null)
		{
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				// Each run gets its own search query ID so that its rows in ITSEARCHRESULTS do not
				// mix with other searches that share the table.
				int searchQueryID = getNextSearchQueryID(connector);
				clearSearchResults(searchQueryID, connector);

				long time = System.currentTimeMillis();

				// generate a set of queries to run that will populate the temporary search results
				// table (ITSEARCHRESULTS) with the dupe entities
				List resultPopulationCmds = getDuplicateEntityPopulationQueries
					(uniqueCollectionID, searchQueryID, entity);

				// loop through the search results commands, and run them
				for (int i = 0; (resultPopulationCmds != null) && (i < resultPopulationCmds.size());
					 i++)
				{
					connector.setQuery((String)(resultPopulationCmds.get(i)));
					debugOut("Find dupe entities cmd["+ i +"]:\n"+ connector.getQuery());
					// The commands must run in list order, because each criteria step joins
					// against the rows written by the step before it.
					connector.runUpdateQuerySafe();
					connector.close();
				}

				debugOut("Duplicate entity population time: "+
						 (System.currentTimeMillis() - time));

				time = System.currentTimeMillis();

				// get the total list of dupes
				connector.setQuery(getDuplicateEntitiesQuery(searchQueryID));
				debugOut("Get duplicate entities query:\n"+ connector.getQuery());
				connector.runQuerySafe();
				while (connector.more())
				{
					// Candidates are read back before the results table is cleared, since the
					// clear just below removes the rows this loop reads.
					dupes.add(new EntityKeyWrapper
						(connector.getIntegerField("EntityTypeID"),
						 connector.getLongField("EntityID"), entity));

						connector.next();
				}

				debugOut("Get duplicate entities query time: "+
						 (System.currentTimeMillis() - time));

				time = System.currentTimeMillis();

				// okay, we've got this potential list of dupes - but they may not actually BE
				// dupes. So lets verify them by totalling up all the field values of the dupe
				// and weeding out the dupes that don't have the same number of field values as
				// the target entity.
				clearSearchResults(searchQueryID);
				if (dupes.size() > 0)
				{
					debugOut("Verify the duplicate entities.");

					int entityValueCount = entity.getValueCountDeep();
					debugOut("Target entity value count: "+ entityValueCount);

					// The index only advances when nothing is removed, because remove(i) shifts
					// the next candidate into slot i.
					for (int i=0; i < dupes.size();)
					{
						EntityKey dupeEntityKey = (EntityKey)dupes.get(i);
						int dupeEntityValueCount = getEntityValueCount
							(uniqueCollectionID, dupeEntityKey, connector);

						debugOut("Dupe entity candidate: " + dupeEntityKey.getEntityKeyString() +
								 ", value count: " + dupeEntityValueCount);

						if (dupeEntityValueCount != entityValueCount)
						{
							debugOut("Removing dupe entity candidate: " +
									 dupeEntityKey.getEntityKeyString());

							dupes.remove(i);
						}

						else
						{
							i++;
						}
					}
				}
			}

			catch (Exception e)
			{
				debugOut("Exception in getKeysOfDuplicateEntities():\n"+
						 InsightUtilities.getStackTrace(e));
			}

			catch(Error e)
			{
				debugOut("Error in getKeysOfDuplicateEntities():\n"+
						 InsightUtilities.getStackTrace(e));
			}

			connector.close();
		}

		return dupes;
	}


	/**
	 * Generates a query that produces a list of all the duplicate entities (once populated in
	 * the search results table).
	 *
	 * @param searchQueryID The SearchQueryID (associated with the duplicate entity list)
	 *
	 * @return The generated query.
	 */
	protected String getDuplicateEntitiesQuery(int searchQueryID)
	{
		SqlQueryGenerator query = getQueryGenerator();

		query.addTable("ITSEARCHRESULTS",
			null,
			new String[] {"ObjectID AS EntityTypeID",
						  "MediaID AS EntityID"});

		query.appendToWhere("ITSEARCHRESULTS.SearchQueryID = "+ searchQueryID);

		return query.getQuery();
	}


	/**
	 * Returns a <code>List</code> of query or update commands (<code>String</code> instances) which
	 * will insert entries into the search results table corresponding to entities which are
	 * effective duplicates to the passed in entity.
	 *
	 * @param uniqueCollectionID The unique collection ID (table namespace)
	 * @param searchQueryID The search query ID (table namespace)
	 * @param entity The entity whose duplicate sub-entities are requested
	 *
	 * @return The <code>List</code> of query or update commands to run in order to fill the
	 * temporary search results table (ITSEARCHRESULTS) with the sub-entity keys (ObjectID, MediaID)
	 * of all the duplicate sub-entities of the passed in entity.
	 */
	protected List getDuplicateEntityPopulationQueries(Integer uniqueCollectionID,
													   int searchQueryID,
													   Entity entity)
	{
		// Criteria IDs run 0, 1, 2, ... over every usable value of every field, with no gaps: when
		// a value yields no command, the counter is stepped back so the next value takes that ID.
		List commands = new Vector(0);
		if (entity != null)
		{
			List fieldValues = entity.getFieldValuesDeep();
			int criteriaID = -1;

			for (int i = 0; (fieldValues != null) && (i < fieldValues.size()); i++)
			{
				EntityFieldValue entityFv = (EntityFieldValue)(fieldValues.get(i));
				List values = entityFv.getValues();

				for (int j = 0; (values != null) && (j < values.size()); j++)
				{
					criteriaID++;
					String cmd = getSingleDuplicateEntityPopulationQuery
						(uniqueCollectionID, searchQueryID, criteriaID, entity,
						 entityFv.getField(), (String)(values.get(j)));

					if ((cmd != null) && (cmd.length() > 0))
					{
						commands.add(cmd);
					}

					else
					{
						criteriaID--;
					}
				}
			}

			// After the chain, only rows tagged with the last criteria ID have matched every
			// value; the delete drops the earlier steps. With a single criterion (ID 0) there is
			// nothing to delete. If no command was made, criteriaID stays -1 and the list is
			// empty.
			if (criteriaID > 0)
			{
				commands.add("DELETE FROM ITSEARCHRESULTS WHERE SearchQueryID = " + searchQueryID +
							 " AND CriteriaID <> " + criteriaID);
			}
		}

		return commands;
	}


	/**
	 * This generates a single query (or update statement) which will result in a set of entries
	 * being populated into the temporary search results table (ITSEARCHRESULTS). The set of
	 * populated entries is the subset of entity keys (ObjectID, MediaID) for entities that are
	 * duplicates of the passed in entity based on having another entity in the same entity type
	 * that has a value matching the passed in field and value.
	 *
	 * @param uniqueCollectionID The unique collection ID (table namespace).
	 * @param searchQueryID The search query ID (table namespace).
	 * @param criteriaID The search criteria ID (table namespace).
	 * @param rootEntity The entity whose duplicate sub-entities are being sought.
	 * @param field The <code>Field</code> to match with the value and entity type.
	 * @param value The value to match with the field and entity type.
	 *
	 * @return A <code>String</code> containing the generated query or update command which will
	 * return all the entity keys of the duplicate sub-entites of the passed in entity which are
	 * duplicates because of the matching field and value.
	 */
	protected String getSingleDuplicateEntityPopulationQuery(Integer uniqueCollectionID,
															 int searchQueryID,
															 int criteriaID,
															 EntityKey rootEntity,
															 Field field,
															 String value)
	{
		try
		{
			if ((rootEntity != null) && (field != null) && (value != null) && (value.length() > 0))
			{
				SqlQueryGenerator query = getQueryGenerator();
				// The distinct keyword keeps one row per entity when it has several matching
				// values for the same field, so the INSERT does not write duplicate keys for the
				// same step.
				if (useDistinctKeyword)
				{
					query.setDistinctKeyword(distinctKeyword);
				}
				// The search and criteria IDs go in as literal columns, so each inserted row is
				// tagged with the step that produced it.
				query.addTable("DTVALUETOENTITYMAP", null,
								new Object[]{new SqlColumnSelection(searchQueryID +" AS SearchQueryID", false),
											 new SqlColumnSelection(criteriaID +" AS CriteriaID", false),
											 new SqlColumnSelection("EntityTypeID AS ObjectID", true),
											 new SqlColumnSelection("EntityID AS MediaID", true)});
				query.addJoin("DTVALUETOENTITYMAP", "DTVALUES", "ValueID", 0);

				String cvrtValue;
				// Field type 1 is compared as quoted text; any other type goes through
				// prepNonTextValueForQuery.
				if (field.fieldType == Field.TYPE_STRING)
				{
					cvrtValue = prepStringForQuery(value);
				}
				else
				{
					cvrtValue = prepNonTextValueForQuery(value);
				}

				StringBuffer whereClause = new StringBuffer();
				// The root entity itself is excluded with NOT IN, so it never shows up as its own
				// duplicate.
				whereClause.append("DTVALUETOENTITYMAP.EntityTypeID = " + rootEntity.getEntityTypeID() +
								   " AND " + "DTVALUES" + ".UniqueCollectionID = " + uniqueCollectionID +
								   " AND " + "DTVALUETOENTITYMAP" + ".EntityID NOT IN (" +
								   rootEntity.getEntityID() + ")" + " AND " +
								   "DTVALUES" + ".FieldID = " + field.fieldID + " AND " +
								   "DTVALUES" + ".Enabled = 1" + " AND " +
								   "DTVALUES" + "." + getFieldValueName(field.typeCode) +
								   " = " + cvrtValue);

				// From the second criterion on, rows are limited to entities already found by the
				// step before (criteriaID - 1). This makes the chain an intersection: an entity
				// survives only if it matches every value so far.
				if (criteriaID > 0)
				{
					query.addJoin("DTVALUETOENTITYMAP", new String[]{"EntityTypeID", "EntityID"},
								  "ITSEARCHRESULTS", new String[]{"ObjectID", "MediaID"},
								  0);
					whereClause.append(" AND (ITSEARCHRESULTS.CriteriaID = " + (criteriaID - 1) +
									   " AND " + "ITSEARCHRESULTS" + ".SearchQueryID = " +
									   searchQueryID + ")");
				}

				query.appendToWhere(whereClause.toString());

				return "INSERT INTO ITSEARCHRESULTS " + query.getQuery();
			}
		}

		catch (Exception e)
		{
			debugOut("Exception in getSingleDuplicateEntityPopulationQuery():\n"+
					 InsightUtilities.getStackTrace(e));
		}

		// Null is returned for a null root, field or value, for an empty value, and on any
		// exception; the caller skips null commands.
		return null;
	}


	/**
	 * A value that parses as a BigDecimal is used trimmed and unquoted, such as " 42 " becoming
	 * 42. Anything else is quoted as text, without trimming. A null value throws here, but the
	 * only caller has already checked for it.
	 */
	private String prepNonTextValueForQuery(String value)
	{
		String trimmed = value.trim();
		try
		{
			new BigDecimal(trimmed);
			return trimmed;
		}
		catch (NumberFormatException e)
		{
			return prepStringForQuery(value);
		}
	}


	/**
	 * Returns a <code>List</code> of <code>EntityField</code> instances representing the field
	 * informatino for an entity type.
	 *
	 * @param entityTypeID The entity type for which field info is requested
	 *
	 * @return The <code>List</code> of <code>EntityField</code> instances corresponding to this
	 * entity type
	 */
	public List getEntityTypeFields(int entityTypeID)
	{
		List fields = new Vector();
		DatabaseConnector connector = getDatabaseConnector();

		try
		{
			SqlQueryGenerator query = getQueryGenerator();

			query.addTable("IRFIELDS", "*");
			query.addTable("ISENTITYFIELDS", "*");
			query.addJoin("IRFIELDS", "ISENTITYFIELDS", "FieldID", 0);
			query.appendToWhere("ISENTITYFIELDS.EntityTypeID = "+ entityTypeID);
			query.addOrderBy("IRFIELDS", "DisplayOrder");

			connector.setQuery(query.getQuery());
			debugOut("getEntityTypeFields query:\n"+ connector.getQuery());

			connector.runQuery();

			// These are set on every row, so a value from one row never carries over to the next.
			String srcHierarchyIDColumnName = null;
			String srcHierarchyNodeIDColumnName = null;

			while (connector.more())
			{
				int fieldID = connector.getIntegerField("FieldID");
				int joinID = connector.getIntegerField("JoinID");
				int fieldTableID = connector.getIntegerField("TableID");
				String valueColumnName = connector.getFieldByName("DisplayName");
				String prefValueColumnName = connector.getFieldByName("PreferredFieldName");
				try
				{
					// Reading each hierarchy column is wrapped on its own, so when the column is
					// absent the value falls back to null instead of ending the whole read.
					srcHierarchyIDColumnName = connector.getStringField("HierarchyIDColumnName");
				}

				catch(Exception e)
				{
					srcHierarchyIDColumnName = null;
				}

				try
				{
					srcHierarchyNodeIDColumnName = connector.getStringField("HierarchyNodeIDColumnName");
				}

				catch(Exception e)
				{
					srcHierarchyNodeIDColumnName = null;
				}

				fields.add(new EntityField
					(entityTypeID, fieldID, joinID, fieldTableID, valueColumnName,
					 prefValueColumnName, srcHierarchyIDColumnName, srcHierarchyNodeIDColumnName));

				connector.next();
			}
		}

		catch (Exception e)
		{
			debugOut("Exception in getEntityTypeFields():\n"+ InsightUtilities.getStackTrace(e));
		}

		connector.close();
		return fields;
	}


	/**
	 * Every whitespace-separated token of every keyword adds one clause, and the clauses are
	 * joined with AND, so an entity must match all tokens. Text already in keywordClause is joined
	 * to with AND too.
	 */
	protected void createKeywordClauseWithoutIntersect(StringBuffer keywordClause, List keywords, boolean useContains, Integer uniqueCollectionID, String tablePrefix, int entityTypeID)
	{
		StringTokenizer tokenizer = null;
		for (int i = 0; (keywords != null) && (i < keywords.size()); i++)
		{
			String aKeyword = (String)keywords.get(i);
			tokenizer = new StringTokenizer(aKeyword);

			while(tokenizer.hasMoreTokens())
			{
				if (keywordClause.length() > 0)
				{
					keywordClause.append(" AND ");
				}

				String convertKeyword;
				// The lowercase call comes after convertKeyword, so it applies to the converted
				// form.
				if (useLowerCaseCommand)
				{
					convertKeyword = convertKeyword(tokenizer.nextToken()).toLowerCase();
				}
				else
				{
					convertKeyword = convertKeyword(tokenizer.nextToken());
				}

				if (!useValueFromSubQuery)
				{
					keywordClause.append("(" + tablePrefix +"EntityID IN (" +
									 "SELECT " + "DTTERMTOENTITYMAP" + ".EntityID" +
									 " FROM " + "DTTERMTOENTITYMAP" + ", " + "DTTERMS" +
									 " WHERE " + "DTTERMTOENTITYMAP" + ".TermID = " + "DTTERMS" + ".TermID" +
									 " AND " + "DTTERMTOENTITYMAP" + ".EntityTypeID = " + entityTypeID +
									 " AND " + "DTTERMTOENTITYMAP" + ".UniqueCollectionID = " + uniqueCollectionID);

					if (useContains)
					{
						keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + convertKeyword + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(convertKeyword, false));
					}
				}
				else
				{
					// In this mode each token's subquery runs right away, and its entity IDs are
					// put into the clause as a literal list.
					StringBuffer keywordQuery = new StringBuffer();
					StringBuffer entityList = new StringBuffer();

					keywordQuery.append("SELECT DTTERMTOENTITYMAP.EntityID FROM DTTERMTOENTITYMAP, DTTERMS WHERE DTTERMTOENTITYMAP.TermID = DTTERMS.TermID AND DTTERMTOENTITYMAP.EntityTypeID = " +
										entityTypeID + " AND " + "DTTERMTOENTITYMAP" + ".UniqueCollectionID = " + uniqueCollectionID);
					if (useContains)
					{
						keywordQuery.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + convertKeyword + STRING_WILDCARD_SYMBOL, false));
					}
					else
					{
						keywordQuery.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(convertKeyword, false));
					}

					DatabaseConnector connector = getDatabaseConnector();
					connector.setQuery(keywordQuery.toString());
					debugOut("Entity sub search query:\n" + connector.getQuery());

					long time = System.currentTimeMillis();
					connector.runQuery();
					debugOut("Entity search query time: " + (System.currentTimeMillis() - time));

					try
					{
						while (connector.more())
						{
							if (entityList.length() > 0)
							{
								entityList.append(",");
							}
							entityList.append(connector.getIntegerField("EntityID"));

							connector.next();
						}
					}

					catch (Exception e)
					{
						debugOut("Exception in createKeywordClause():\n" + InsightUtilities.getStackTrace(e));
					}

					connector.close();
					// No matching entities: IN (NULL) is valid SQL and matches no rows.
					if (entityList.length() == 0)
					{
						entityList.append("NULL");
					}
                                        keywordClause.append("(" + tablePrefix +"EntityID IN (" + entityList.toString());
				}

				keywordClause.append("))");
			}
		}
	}



	/**
	 * Token subqueries are combined with INTERSECT inside one IN (...). The closing "))" is
	 * appended even when there are no tokens, which leaves only "))" in the clause.
	 */
	protected void createKeywordClauseWithIntersect(StringBuffer keywordClause, List keywords, boolean useContains, Integer uniqueCollectionID, String tablePrefix, int entityTypeID)
	{
		StringTokenizer tokenizer = null;
		for (int i = 0; (keywords != null) && (i < keywords.size()); i++)
		{
			String aKeyword = (String)keywords.get(i);
			tokenizer = new StringTokenizer(aKeyword);

			while(tokenizer.hasMoreTokens())
			{
				// An empty buffer marks the first token, which opens the IN clause; every later
				// token is joined with INTERSECT.
				if (keywordClause.length() == 0)
				{
					keywordClause.append("(" + tablePrefix +"EntityID IN (");
				}
				else
				{
					keywordClause.append(" INTERSECT ");
				}

				String convertKeyword;
				if (useLowerCaseCommand)
				{
					convertKeyword = convertKeyword(tokenizer.nextToken()).toLowerCase();
				}
				else
				{
					convertKeyword = convertKeyword(tokenizer.nextToken());
				}

				keywordClause.append("SELECT " + "DTTERMTOENTITYMAP" + ".EntityID" +
									 " FROM " + "DTTERMTOENTITYMAP" + ", " + "DTTERMS" +
									 " WHERE " + "DTTERMTOENTITYMAP" + ".TermID = " + "DTTERMS" + ".TermID" +
									 " AND " + "DTTERMTOENTITYMAP" + ".EntityTypeID = " + entityTypeID +
									 " AND " + "DTTERMTOENTITYMAP" + ".UniqueCollectionID = " + uniqueCollectionID);

				if (useContains)
				{
					keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(STRING_WILDCARD_SYMBOL + convertKeyword + STRING_WILDCARD_SYMBOL, false));
				}
				else
				{
					keywordClause.append(" AND DTTERMS.Keyword LIKE " + prepStringForQuery(convertKeyword, false));
				}
			}
		}

		keywordClause.append("))");
	}


	protected String createKeywordClause(Integer uniqueCollectionID, List keywords, String tableName, int entityTypeID)
	{
		StringBuffer keywordClause = new StringBuffer();
                String tablePrefix = "";
                if ((tableName != null) && (tableName.length() > 0))
                {
                        tablePrefix = tableName + ".";
                }
		// For these locales a keyword is matched as a substring, with wildcards on both sides,
		// instead of as a whole term, because word splitting on whitespace does not line up with
		// stored terms in these scripts.
		boolean useContains = ((collectionLocale.equals(Locale.TRADITIONAL_CHINESE)) ||
							   (collectionLocale.equals(new Locale("zh","CN"))) ||
							   (collectionLocale.equals(Locale.JAPAN)) ||
							   (collectionLocale.equals(Locale.KOREA)));

		// Both paths give an AND of all tokens: one as a single INTERSECT subquery, the other as
		// separate IN clauses.
		if (useIntersectInKeyword)
		{
		    createKeywordClauseWithIntersect(keywordClause, keywords, useContains, uniqueCollectionID, tablePrefix, entityTypeID);
		}
		else
		{
		    createKeywordClauseWithoutIntersect(keywordClause, keywords, useContains, uniqueCollectionID, tablePrefix, entityTypeID);
		}

		return keywordClause.toString();
	}

	/**
	 *  Creates the criteria SQL clause from list of criteria.
	 */
	protected String createCriteriaClause(List criteria, int entityTypeID)
	{
		// Builds the WHERE fragment for an entity search; returns an empty string when no
		// criterion produces SQL. Media, hierarchy, fuzzy-date and link criteria are deliberately
		// skipped here and handled by the media subquery instead.
		StringBuffer criteriaString = new StringBuffer();
		// Criteria are grouped first so that several values on the same field and operator
		// collapse into one subquery instead of one per criterion.
		Vector grouped = groupFieldCriterions(criteria);
		Object obj = null;

		for (int i = 0; i < grouped.size(); i++)
		{
			obj = grouped.get(i);

			if ((obj instanceof ObjectIndicatorFieldCriterion)
					|| (obj instanceof MviFieldCriterion)
					 || (obj instanceof MpdFieldCriterion)
					  || (obj instanceof AudioFieldCriterion)
					   || (obj instanceof VideoFieldCriterion)
					    || (obj instanceof QtvrFieldCriterion)
					     || (obj instanceof HierarchyNodeFieldCriterion)
						 || (obj instanceof FuzzyDateFieldCriterion)
						  || (obj instanceof LinkFieldCriterion))
			{
				//these will be added to the media subquery to match up records
			}
			else if (obj instanceof OrphanSearchFieldCriterion)
			{
				//check for criteria spacting
				if (criteriaString.length() > 0)
				{
					// The joining operator comes from the criterion being appended, not the
					// previous one; booleanOperator 1 means AND and any other value means OR.
					if (((FieldCriterion)obj).booleanOperator == FieldCriterion.AND)
					{
						criteriaString.append(" AND ");
					}
					else
					{
						criteriaString.append(" OR ");
					}
				}

				// Matches entities that have no row at all in IRENTITYMEDIAMAP, correlated through
				// the outer DTVALUETOENTITYMAP row.
				criteriaString.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP WHERE " +
									  "IRENTITYMEDIAMAP.EntityTypeID = DTVALUETOENTITYMAP.EntityTypeID AND " +
									  "IRENTITYMEDIAMAP.EntityID = DTVALUETOENTITYMAP.EntityID) = 0)");

			}
			else if (obj instanceof Vector)
			{
				Vector fcGroup = (Vector)obj;
				// Every group holds at least one criterion, because groupFieldCriterions only
				// creates a group when adding its first member, and all members share the same
				// field.
				FieldCriterion theFC = (FieldCriterion)fcGroup.firstElement();
				Field field = theFC.field;

				if (field != null)
				{
					//check for criteria spacting
					if (criteriaString.length() > 0)
					{
						if (theFC.booleanOperator == FieldCriterion.AND)
						{
							criteriaString.append(" AND ");
						}
						else
						{
							criteriaString.append(" OR ");
						}
					}

					criteriaString.append("(");

					String inText = null;

					//check if we need to do a NOT IN subquery (negated criteria)
					if ((fcGroup.size() == 1) && (((FieldCriterion)fcGroup.get(0)).relationship == FieldCriterion.EMPTY_FIELD))
					{
						// NOT IN is only used for a lone criterion with relationship 11; inside a
						// larger group that relationship goes through the normal IN path.
						inText = "NOT IN";
					}
					else		//do a normal IN subquery
					{
						inText = "IN";
					}

					StringBuffer fieldQuery = new StringBuffer();

					fieldQuery.append("SELECT EntityID FROM DTVALUES, DTVALUETOENTITYMAP WHERE " +
										"(DTVALUES.ValueID = DTVALUETOENTITYMAP.ValueID) AND " +
										"(DTVALUETOENTITYMAP.EntityTypeID = " + entityTypeID + " AND " +
										 "FieldID = " + field.fieldID + " AND " +
										  "(");

					FieldCriterion fc = null;

					// Each criterion in the group adds one comparison inside the parentheses
					// opened in the subquery header; the operator of every criterion after the
					// first decides how it joins the one before it.
					for (int j = 0; j < fcGroup.size(); j++)
					{
						fc = (FieldCriterion)fcGroup.get(j);

						if (j > 0)
						{
							if (fc.booleanOperator == FieldCriterion.AND)
							{
								fieldQuery.append(" AND ");
							}
							else
							{
								fieldQuery.append(" OR ");
							}
						}

						String searchValue = fc.equivalence.getSearchValue();

						//escape special chars for field type 1, only quotes otherwise
						if (field.fieldType == Field.TYPE_STRING)
						{
							// Fields of type 1 get full special-character escaping, while all
							// other types only have their quotes escaped.
							searchValue = escapeSpecialCharacters(searchValue);
						}
						else
						{
							searchValue = escapeQuotes(searchValue);
						}

						String convertedFieldName = null;
						boolean useLowerOnSearchValue = false;

						//check the cases where we should try and use the lowercase command
						if (useLowerCaseCommand)
						{
							//dont apply lower command to fields of type 2
							if (field.fieldType == Field.TYPE_INTEGER)
							{
								// Fields of type 2 are never wrapped in LOWER, so their search
								// value is still lowercased in Java below.
								convertedFieldName = "DTVALUES." + getFieldValueName(field.typeCode);
							}
							else
							{
								convertedFieldName = "LOWER(DTVALUES." + getFieldValueName(field.typeCode) + ")";
							}

							//dont apply lower command to searchValue if we should do it at the field
							if (useLowerCaseCommandOnSearchValue && field.fieldType != Field.TYPE_INTEGER)
							{
								// Lowercasing is left to SQL on the value side, so the Java value
								// keeps its case.
								useLowerOnSearchValue = true;
							}
							else
							{
								searchValue = searchValue.toLowerCase();
							}
						}
						else		//dont apply lower command to fields
						{
							//add the DTVALUES to the field
							convertedFieldName = "DTVALUES." + getFieldValueName(field.typeCode);
						}

						//get equivalence clause and add to top-level
						fieldQuery.append(createEquivalenceRelationshipClause(
												convertedFieldName,
												field.fieldType,
												fc.relationship,
												searchValue,
												useLowerOnSearchValue
											));
					}

					// Closes the value-comparison group and the EntityTypeID/FieldID group opened
					// in the subquery header.
					fieldQuery.append("))");

					// The outer clause ends with three closing parentheses: one for the list, one
					// for the EntityID test and one for the "(" appended before the subquery.
					if (!useValueFromSubQuery)
					{
						//use subquery criteria.ID IN (entityids)
						criteriaString.append("(DTVALUETOENTITYMAP.EntityID " + inText +
											   " (" + fieldQuery.toString() + ")))");
					}
					else
					{
						//run the subquery first and use its entity ids as a list
						StringBuffer entityList = new StringBuffer();

						// In this mode the subquery runs immediately and its ids are inlined as a
						// literal list, so every group costs one database round trip while the
						// clause is being built.
						DatabaseConnector connector = getDatabaseConnector();
						connector.setQuery(fieldQuery.toString());

						debugOut("Sub entity search query:\n" + connector.getQuery());
						long time = System.currentTimeMillis();
						connector.runQuery();
						debugOut("Sub entity search query time: " + (System.currentTimeMillis() - time));

						try
						{
							while (connector.more())
							{
								if (entityList.length() > 0)
								{
									entityList.append(",");
								}

								entityList.append(connector.getIntegerField("EntityID"));

								connector.next();
							}
						}
						catch (Exception exc)
						{
							// A failure while reading rows is only logged; the partial list built
							// so far is still used.
							debugOut("Exception in createCriteriaClause():\n" + InsightUtilities.getStackTrace(exc));
						}

						connector.close();

						if (entityList.length() == 0)
						{
							// no matching entity: IN is never true and NOT IN always is
							criteriaString.append(("IN".equals(inText) ? "(1 = 0)" : "(1 = 1)") + ")");
						}
						else
						{
							criteriaString.append("(DTVALUETOENTITYMAP.EntityID " + inText +
												   " (" + entityList.toString() + ")))");
						}
					}
				}
			}
		}

		return criteriaString.toString();
	}


	/**
	 *  Combines like searchable criterias into Vectors grouped by Field.
	 */
	protected Vector groupFieldCriterions(List criteria)
	{
		Vector toReturn = new Vector();

		if (criteria != null && criteria.size() > 0)
		{
			//ints and bools used for speeding up comparisons
			boolean found = false;

			//objects held only for speed
			Object obj = null;
			Vector fcGroup = null;
			FieldCriterion criterion = null;
			FieldCriterion fc = null;

			for (int i = 0; i < criteria.size(); i++)
			{
				criterion = (FieldCriterion)criteria.get(i);

				if (criterion != null)
				{
					// Type-0 criteria with a null field, fieldType 0 or relationship 0 are dropped
					// entirely rather than passed through.
					if (criterion.getType() == FieldCriterion.BASIC_FC)
					{
						//must have a field and be searcable to group it
						if (criterion.field != null
								&& criterion.field.fieldType != Field.TYPE_UNSEARCHABLE
									&& criterion.relationship != FieldCriterion.NO_RELATIONSHIP)
						{
							found = false;

							//look for a group where this can fit in
							for (int j = 0; j < toReturn.size(); j++)
							{
								obj = toReturn.get(j);

								if (obj instanceof Vector)
								{
									fcGroup = (Vector)obj;
									fc = (FieldCriterion)fcGroup.firstElement();

									//check type and boolean first
									if (criterion.getType() == fc.getType()
											&& criterion.booleanOperator == fc.booleanOperator
											&& criterion.field != null
											 && fc.field != null
											  && criterion.field.fieldID == fc.field.fieldID)
									{
										//group it and exit
										fcGroup.add(criterion);
										found = true;
										break;
									}
								}
							}

							if (!found)
							{
								//must create a new group
								fcGroup = new Vector(1);
								fcGroup.add(criterion);
								toReturn.add(fcGroup);
							}
						}
					}
					else
					{
						//other criterias are just added to the vector unmodified
						toReturn.add(criterion);
					}
				}
			}
		}

		return toReturn;
	}


	/**
	 * Builds the media-side WHERE fragment against IRIMAGEFILES. Type-0 criteria compare fieldName
	 * directly as a column name, with no lowercasing. Any criterion that is neither an orphan
	 * search nor type 0 is skipped.
	 */
	protected String createMediaCriteriaClause(List mediaCriteria)
	{
		StringBuffer criteriaString = new StringBuffer();

		for (int i = 0; mediaCriteria != null && i < mediaCriteria.size(); i++)
		{
			FieldCriterion fc = (FieldCriterion)mediaCriteria.get(i);

			if (fc instanceof OrphanSearchFieldCriterion)
			{
				//check for criteria spacting
				if (criteriaString.length() > 0)
				{
					if (fc.booleanOperator == FieldCriterion.AND)
					{
						criteriaString.append(" AND ");
					}
					else
					{
						criteriaString.append(" OR ");
					}
				}

				// Matches image rows that are not mapped to any entity.
				criteriaString.append("((SELECT COUNT(*) FROM IRENTITYMEDIAMAP WHERE " +
									  "IRENTITYMEDIAMAP.MediaID = IRIMAGEFILES.ImageID) = 0)");
			}
			else if (fc.getType() == FieldCriterion.BASIC_FC)
			{
				//check for criteria spacting
				if (criteriaString.length() > 0)
				{
					if (fc.booleanOperator == FieldCriterion.AND)
					{
						criteriaString.append(" AND ");
					}
					else
					{
						criteriaString.append(" OR ");
					}
				}

				String searchValue = fc.equivalence.getSearchValue();

				//escape special chars for field type 1, only quotes otherwise
				if (fc.field.fieldType == Field.TYPE_STRING)
				{
					searchValue = escapeSpecialCharacters(searchValue);
				}
				else
				{
					searchValue = escapeQuotes(searchValue);
				}

				String convertedFieldName = "IRIMAGEFILES." + fc.field.fieldName;

				criteriaString.append(createEquivalenceRelationshipClause(
										convertedFieldName,
										fc.field.fieldType,
										fc.relationship,
										searchValue,
										false
									));
			}
		}

		return criteriaString.toString();
	}


	/**
	 *  Writes the modified parts of a CollectionBuildingObject to the database.
	 */
	public boolean updateCollectionBuildingObject(CollectionBuildingObject cbo)
	{
		// Returns true only if every requested section updates. The first failing section returns
		// false immediately, so earlier sections stay written.
		if (cbo != null
				&& cbo.getTCI() != null)
		{
			//instiantiate catalog template
			TrinityCollectionInfo tci = cbo.getTCI();
			BaseTemplate catalogTemplate = getCatalogTemplate(cbo.getFieldStandardTemplateName());

			//we can't continue without a catalogtemplate, so return false
			if (catalogTemplate == null)
			{
				return false;
			}

			DatabaseConnector connector = getDatabaseConnector();

			boolean rc = true;

			try
			{
				//for updating a custom field standard we need to get the standardid first
				int customStandardID = 0;

				// The custom standard is the row in SLSTANDARDSLOOKUP with Standard_Type 4 whose
				// name is the collection name. Both the field-standard and mapping updates need
				// its id, and 0 means it was not found.
				if (cbo.isFieldStandardModified() || cbo.isMappingStandardsModified())
				{
					//instiantiate a sql query generator
					SqlQueryGenerator sqlGen = getQueryGenerator();

					//set up the query
					sqlGen.addTable("SLSTANDARDSLOOKUP", null, "StandardID");
					sqlGen.appendToWhere("Standard_Type = 4");
					sqlGen.appendToWhere("StandardName = " + sqlGen.prepStringForQuery(cbo.getCollectionName()));

					//run and get the need info
					connector.setQuery(sqlGen.getQuery());
					connector.runQuery();

					if (connector.more())
					{
						customStandardID = connector.getIntegerField("StandardID", customStandardID);
					}

					connector.close();

					//we are expecting a customStandardID, don't continue if we don't have one
					if (customStandardID == 0)
					{
						return false;
					}
				}

				//see if the field standard has changed
				if (cbo.isFieldStandardModified())
				{
					//assume a problem by passing false
					rc = false;

					//generate fields lists
					List thumbFields = new ArrayList();
					List sortFields = new ArrayList();
					String fieldName;
					BaseEntityField field;

					//get the list of fields based on name
					for (Iterator it = cbo.getThumbnailFields().iterator();it.hasNext();)
					{
						fieldName = (String)it.next();
						field = catalogTemplate.getLinkedEntityFieldByName(fieldName);

						if (field == null)
						{
							field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
						}

						if (field != null)
						{
							thumbFields.add(new Integer(field.getID()));
						}
						else	//if the field isn't found, store value of -1 in the DB
						{
							thumbFields.add(new Integer(-1));
						}
					}

					//get the list of fields based on name
					for (Iterator it = cbo.getSortFields().iterator();it.hasNext();)
					{
						fieldName = (String)it.next();
						field = catalogTemplate.getLinkedEntityFieldByName(fieldName);

						if (field == null)
						{
							field = catalogTemplate.getLinkedEntityFieldByDisplayName(fieldName);
						}

						if (field != null)
						{
							sortFields.add(new Integer(field.getID()));
						}
						else	//if the field isn't found, store value of -1 in the DB
						{
							sortFields.add(new Integer(-1));
						}
					}

					// Exactly four thumbnail and four sort entries are read. Lists shorter than
					// four throw, and that exception is caught below, so the method returns false.
					// Entries past the fourth are ignored.
					String browserFieldsUpdate = "UPDATE IRCOLLECTIONCONFIGURATIONINFO SET ThumbnailDataField1 = "
													+ prepStringForQuery(((Integer)thumbFields.get(0))+"")
													+ ", "
												+ "ThumbnailDataField2 = "
													+ prepStringForQuery(((Integer)thumbFields.get(1))+"")
													+ ", "
												+ "ThumbnailDataField3 = "
													+ prepStringForQuery(((Integer)thumbFields.get(2))+"")
													+ ", "
												+ "ThumbnailDataField4 = "
													+ prepStringForQuery(((Integer)thumbFields.get(3))+"")
													+ ", "
												+ "DefaultSortField1 = "
													+ prepStringForQuery(((Integer)sortFields.get(0))+"")
													+ ", "
												+ "DefaultSortField2 = "
													+ prepStringForQuery(((Integer)sortFields.get(1))+"")
													+ ", "
												+ "DefaultSortField3 = "
													+ prepStringForQuery(((Integer)sortFields.get(2))+"")
													+ ", "
												+ "DefaultSortField4 = "
													+ prepStringForQuery(((Integer)sortFields.get(3))+"")
												+ " WHERE UniqueCollectionID = "
													+ cbo.getUniqueCollectionID()
												+ " AND VCID = " + prepStringForQuery("NA");

					connector.setQuery(browserFieldsUpdate);

					rc = connector.runUpdateQuery() > 0;

					connector.close();

					if (rc)
					{
						//also update the standards startup table
						String JVAupdate = "UPDATE SLSTANDARDSSTARTUP SET Thumbnail1FieldID = "
												+ ((Integer)thumbFields.get(0))
												+ ", "
										 + "Thumbnail2FieldID = "
												+ ((Integer)thumbFields.get(1))
												+ ", "
										 + "Thumbnail3FieldID = "
												+ ((Integer)thumbFields.get(2))
												+ ", "
										 + "Thumbnail4FieldID = "
												+ ((Integer)thumbFields.get(3))
												+ ", "
										 + "Sort1FieldID = "
												+ ((Integer)sortFields.get(0))
												+ ", "
										 + "Sort2FieldID = "
												+ ((Integer)sortFields.get(1))
												+ ", "
										 + "Sort3FieldID = "
												+ ((Integer)sortFields.get(2))
												+ ", "
										 + "Sort4FieldID = "
												+ ((Integer)sortFields.get(3))
												+ " "
										 + " WHERE StandardID = "
												+ customStandardID;

						connector.setQuery(JVAupdate);

						rc = connector.runUpdateQuery() > 0;

						connector.close();
					}

					//return false since we found a problem
					if (!rc)
					{
						return rc;
					}
				}

				//see if anything else has been modified
				if (cbo.isCollectionDescriptionModified()
						|| cbo.isCopyrightModified()
							|| cbo.isCollectionURLModified()
								|| cbo.isPCUserGroupEditableModified()
		 							|| cbo.isPCNonUserGroupEditableModified())
				{
					//assume a problem by passing false
					rc = false;

					//create the header for the query
					String propsUpdate = "UPDATE IRCOLLECTIONCONFIGURATIONINFO SET ";
					// The SET list is built comma-separated. The first value appended carries no
					// leading comma, so any combination of modified flags produces valid SQL.
					StringBuffer fields = new StringBuffer();

					//check each of the possiblities
					if (cbo.isCollectionDescriptionModified())
					{
						String val = "ShortDescription = " + prepStringForQuery(cbo.getDescription());
						fields.append(val);
					}

					//check each of the possiblities
					if (cbo.isCopyrightModified())
					{
						String val = "CopyrightStatement = " + prepStringForQuery(cbo.getCollectionCopyright());
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//check each of the possiblities
					if (cbo.isCollectionURLModified())
					{
						String val = "LongDescriptionURL = " + prepStringForQuery(cbo.getCollectionURL());
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//check each of the possiblities
					if (cbo.isPCUserGroupEditableModified())
					{
						String val = "PcUserGroupMemberPrivs = " + cbo.getTCI().getPcUsrGrpMemberPrivs();
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//check each of the possiblities
					if (cbo.isPCNonUserGroupEditableModified())
					{
						String val = "PcNonUserGroupMemberPrivs = " + cbo.getTCI().getPcNonUsrGrpMemberPrivs();
						fields.append((fields.length() > 0 ? ", "+val : val ));
					}

					//add everything into query
					propsUpdate += fields
									+ " WHERE UniqueCollectionID = "
									+ cbo.getUniqueCollectionID();

					//add vcid for clarity on id
					if (cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
					{
						// Virtual collections are matched by their VCID, and all others by the
						// literal "NA".
						propsUpdate += " AND VCID = " + prepStringForQuery(tci.getVCID());
					}
					else
					{
						propsUpdate += " AND VCID = " + prepStringForQuery("NA");
					}

					//run the query
					connector.setQuery(propsUpdate);
					rc = connector.runUpdateQuery() > 0;
					connector.close();

					//return false since the update failed
					if (!rc)
					{
						return rc;
					}
				}

				//see if the mapping standards have changed
				if (cbo.isMappingStandardsModified())
				{
					//assume problem by passing false
					rc = false;

					List mappingStandards = cbo.getMappingStandards();

					//handle null mapping standards
					if (mappingStandards == null)
					{
						//prep the sql to clear out slcollectionstandardmap
						String clearStmt = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = "
														+ cbo.getUniqueCollectionID();

						List batch = generateDefaultCollectionStandardMapUpdateBatch(
																	cbo, catalogTemplate,
																	customStandardID);

						//add the sql to clear at the beginning of batch
						batch.add(0,clearStmt);

						//now run the batch now
						connector.executeBatch(batch,false);

						//finished running sql, close the connection
						connector.close();
					}
					else
					{
						//prep some sql to clear out slcollectionstandardmap (except custom and master catalog)
						String clearStmt = "DELETE FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = "
														+ cbo.getUniqueCollectionID()
														+ " AND StandardID NOT IN ("
														+ customStandardID
														+ ", "
														+ catalogTemplate.getTemplateID()
														+ ")";

						List batch = new ArrayList();
						batch.add(clearStmt);

						for (int i = 0; i < mappingStandards.size(); i++)
						{
							MappingStandard std = (MappingStandard)mappingStandards.get(i);

							batch.add(	"INSERT INTO SLCOLLECTIONSTANDARDMAP " +
											"(UniqueCollectionID, StandardID, Standards_Order) VALUES " +
												"(" + cbo.getUniqueCollectionID() + ", " + std.getStandardID()
													+ ", " + (i+100)
												+ ")"
									);
						}

						connector.executeBatch(batch,false);
						connector.close();
					}

					// The manager's enabled order is reloaded from the table after the batch. The
					// result of the batch is not checked, so rc is set to true regardless.
					updateFieldStandardsManagerEnabledOrder(cbo.getUniqueCollectionID());
					rc = true;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in updateCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(exc));
			}
			finally
			{
				if (connector != null)
				{
					connector.close();
				}
			}

			return rc;
		}
		else
		{
			return false;
		}
	}


	/**
	 *    updates the FSM with the enabled standards order of the collection
	 */
	protected void updateFieldStandardsManagerEnabledOrder(Integer uniqueCollectionID)
	{
		DatabaseConnector connector = getDatabaseConnector();
		try
		{
		    FieldStandardsManager fsm = InsightSmartServer.getPrimaryServerInstance().getFSM(uniqueCollectionID);

		    if( fsm != null )
		    {
		        List enabledStandards = new ArrayList();
		        List potentialStandards = new ArrayList();

		        SqlQueryGenerator query = getQueryGenerator();
				query.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
				query.addTable("SLCOLLECTIONSTANDARDMAP", null, "*");
				query.addJoin("SLSTANDARDSLOOKUP", "SLCOLLECTIONSTANDARDMAP", "StandardID", 0);

				query.addOrderBy("SLCOLLECTIONSTANDARDMAP", "Standards_Order");
		        query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);

		        connector.setQuery(query.getQuery());
				connector.runQuery();

		        while (connector.more())
		        {
		            enabledStandards.add(connector.getFieldByName("StandardName"));
					connector.next();
		        }

				fsm.setEnabledStandardsOrder(enabledStandards);
		    }
		}
		catch (Throwable exc)
		{
			debugOut("Exception when updating field standards:\n" + InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			if(connector != null )
			{
				connector.close();
			}
		}
	}

	

	//-------------------------------------------------------------------------------
	/**
	* Saves the user defined virtual collection in the Trinity database.
	*/
	public boolean saveVirtualCollection(CollectionBuildingObject cbo, ThemeFileManager themeManager)
	{
		debugOut("in saveVirtualCollection().");
		DatabaseConnector connector = null;
		try {
			TrinityCollectionInfo parentTCI = cbo.getCollectionParent();

			TrinityCollectionInfo tci = cbo.getTCI();

			// lock so that only one thread at a time reads IDs and allocates new ones
			synchronized (MAX_IDS_LOCK_OBJ) {
				connector = getDatabaseConnector();
				SqlQueryGenerator sqlGen = getQueryGenerator();
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
				List statementBatch = new ArrayList();

				//------------------------------------------------------------------------
				//Write Collection configuration entry in IRCollectionConfigurationInfo
				sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
				sqlGen.appendToWhere("CollectionID = '" + escapeQuotes(parentTCI.getCollectionID()) + "'");
				sqlGen.appendToWhere("InstitutionID = '" + escapeQuotes(parentTCI.getInstitutionID()) + "'");
				// 'NA' selects the parent's base configuration row rather than a row that belongs
				// to another virtual collection.
				sqlGen.appendToWhere("VCID = 'NA'");
				// This query reuses the connector that later executes the batch. Each result set
				// is closed before the next query is set on it.
				connector.setQuery(sqlGen.getQuery());
				connector.runQuerySafe();

				boolean foundUnique = false;
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				while (connector.more()) {

					// ensure that there is only one IRCollectionConfigurationInfo row w/ the triplet
					if (foundUnique) {
						foundUnique = false;
						break;
					}
					foundUnique = true;

					// replace spaces in collectionName with underscores and use it as VCID
					String VCID = ("VC_" + cbo.getCollectionName()).replace(' ', '_');
					if (VCID.length() > 50) {
						VCID = VCID.substring(0, 50);
					}

					cbo.setVCID(VCID);
					// The new configuration row reuses the parent's UniqueCollectionID. The
					// IRUserGroups and IRGroups rows below are keyed by this same value, so it
					// must be set here before those sections run.
					cbo.setUniqueCollectionID(new Integer(connector.getIntegerField("UniqueCollectionID")));
					// Throws NumberFormatException if the parent CollectionID is not numeric. The
					// catch below turns that into a false return before anything is written.
					cbo.setCollectionID(Integer.parseInt(parentTCI.getCollectionID()));
		
					sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupOpen", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, cbo.getCollectionName());
					sqlGenUtil.appendFieldAndValue(fieldList, "VCID", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, cbo.getVCID());
					sqlGenUtil.appendFieldAndValue(fieldList, "CollectionName", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, cbo.getCollectionName());
					sqlGenUtil.appendFieldAndValue(fieldList, "BGURL", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, tci.getBGURL());
					sqlGenUtil.appendFieldAndValue(fieldList, "CopyrightStatement", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, tci.getCopyrightStatement());
					sqlGenUtil.appendFieldAndValue(fieldList, "ShortDescription", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, cbo.getDescription());
					sqlGenUtil.appendFieldAndValue(fieldList, "LongDescriptionURL", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, cbo.getCollectionURL());
					sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, new SimpleDate().get());
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbCacheProfileID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("ThumbCacheProfileID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "UserCollection", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("UserCollection"));
					sqlGenUtil.appendFieldAndValue(fieldList, "IsPersonalCollection", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, "0");
					sqlGenUtil.appendFieldAndValue(fieldList, "InstitutionID", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("InstitutionID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "CollectionID", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("CollectionID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fieldList, "NativeStandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("NativeStandardID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "InitialActivity", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("InitialActivity"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DisplayArtistStories", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("DisplayArtistStories"));
					sqlGenUtil.appendFieldAndValue(fieldList, "VerticalBarX", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, tci.getVerticalBarX());
					sqlGenUtil.appendFieldAndValue(fieldList, "HorizontalBarY", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, tci.getHorizontalBarY());
					sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorR", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, tci.getBackgroundColor().getRed());
					sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorG", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, tci.getBackgroundColor().getGreen());
					sqlGenUtil.appendFieldAndValue(fieldList, "BackgroundColorB", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, tci.getBackgroundColor().getBlue());
					sqlGenUtil.appendFieldAndValue(fieldList, "LargeThumbnailThreshold", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("LargeThumbnailThreshold"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultViewResolution", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("DefaultViewResolution"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupTopInset", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("GroupTopInset"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupLeftInset", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("GroupLeftInset"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingH", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("GroupSpacingH"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupSpacingV", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("GroupSpacingV"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MenuXPosition", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("MenuXPosition"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MaximumWindows", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("MaximumWindows"));
					sqlGenUtil.appendFieldAndValue(fieldList, "InterWindowSpacing", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("InterWindowSpacing"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeWidth", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("MinImageWindowSizeWidth"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MinImageWindowSizeHeight", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("MinImageWindowSizeHeight"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DragSpeedCoeffecient", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("DragSpeedCoeffecient"));
					sqlGenUtil.appendFieldAndValue(fieldList, "InitialGroupROnly", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("InitialGroupROnly"));
					sqlGenUtil.appendFieldAndValue(fieldList, "HelpGroup", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("HelpGroup"));
					sqlGenUtil.appendFieldAndValue(fieldList, "HelpImage", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("HelpImage"));
					sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousIWLoads", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("SimultaneousIWLoads"));
					sqlGenUtil.appendFieldAndValue(fieldList, "SimultaneousGWLoads", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("SimultaneousGWLoads"));
					sqlGenUtil.appendFieldAndValue(fieldList, "MacWidthAdjustment", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("MacWidthAdjustment"));
					sqlGenUtil.appendFieldAndValue(fieldList, "FastScaling", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("FastScaling"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ForceCollectionNameDisplay", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("ForceCollectionNameDisplay"));
					sqlGenUtil.appendFieldAndValue(fieldList, "LanguageCode", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("LanguageCode"));
					sqlGenUtil.appendFieldAndValue(fieldList, "CountryCode", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("CountryCode"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserSecurity", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("BrowserSecurity"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlURL", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("BrowserRtlURL"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserRtlImage", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, "http://www.vendor.example/support/remotelaunch/icon.gif");
					sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchBaseURL", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("RemoteLaunchBaseURL"));
					sqlGenUtil.appendFieldAndValue(fieldList, "RemoteLaunchHyperlinkTemplate ", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, "<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch',"
                                                + "'height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',"
                                                + "y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">"
                                                + "[open in Insight&#8482;]</a>");
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField1", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("ThumbnailDataField1"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField2", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("ThumbnailDataField2"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField3", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("ThumbnailDataField3"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ThumbnailDataField4", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("ThumbnailDataField4"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField1", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("DefaultSortField1"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField2", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("DefaultSortField2"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField3", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("DefaultSortField3"));
					sqlGenUtil.appendFieldAndValue(fieldList, "DefaultSortField4", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("DefaultSortField4"));
					// Queued rather than executed so that all three inserts run in a single
					// executeBatch call after both lookups have succeeded.
					statementBatch.add("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO ("
						+ fieldList + ") VALUES (" + valueList + ")");

					connector.next();
				}
				connector.close();

				// Zero rows and more than one row both land here. The loop resets foundUnique when
				// it meets a second row, so a non-unique triplet is treated like a missing one.
				if (!foundUnique) {
					debugOut("Failed to find unique row (by triplet) in IRCollectionConfigurationInfo "
						+ "for parent TCI.");
					return false;
				}

				//------------------------------------------------------------------------
				// Write User Group Entry in IRUserGroups table
				int userGroupID = getNextUserGroupID();

				fieldList = new StringBuffer();
				valueList = new StringBuffer();
				// The display name of this profile, built from the collection name and unique ID,
				// becomes the new user group's name.
				CollectionProfile aProfile = new CollectionProfile(
					1, 1,
					0, cbo.getCollectionName(), cbo.getUniqueCollectionID());
				String groupName = aProfile.getDisplayName();
				String codeKey   = "admin";
				cbo.setCollectionUserGroupName(groupName);
				cbo.setCollectionUserGroupCodeKey(codeKey);

				// begin to build sql query to execute
				sqlGen = getQueryGenerator();
				sqlGen.addTable("IRUSERGROUPS", null, "*");

				// we will create usergroup based on the given parent tci usergroup
				sqlGen.appendToWhere("GroupName = '" + escapeQuotes(parentTCI.getUserGroupName()) + "'");
				sqlGen.appendToWhere("GroupCodeKey = '" + escapeQuotes(parentTCI.getUserGroupCodeKey()) + "'");
				connector.setQuery(sqlGen.getQuery());
				connector.runQuerySafe();

				foundUnique = false;
				while (connector.more()) {

					// ensure that there is only one IRUserGroups row w/ the group name and code key
					if (foundUnique) {
						foundUnique = false;
						break;
					}
					foundUnique = true;

					sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, userGroupID);
					sqlGenUtil.appendFieldAndValue(fieldList, "ProfileID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("ProfileID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupName", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, groupName);
					sqlGenUtil.appendFieldAndValue(fieldList, "GroupCodeKey", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, codeKey);
					sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionPoolID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("ConnectionPoolID"));
					sqlGenUtil.appendFieldAndValue(fieldList, "ConnectionReserve", SqlQueryGenerator.VALUE_TYPE_NUMBER,
						valueList, connector.getIntegerField("ConnectionReserve"));
					sqlGenUtil.appendFieldAndValue(fieldList, "IPADDRESSRANGES", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("IPADDRESSRANGES"));
					sqlGenUtil.appendFieldAndValue(fieldList, "BrowserIPAddressRanges", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, connector.getStringField("BrowserIPAddressRanges"));
					sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING,
						valueList, new SimpleDate().get());
					connector.next();
				}
				connector.close();

				if (!foundUnique) {
					debugOut("Failed to find unique usergroup (by codename, codekey) in IRUserGroups.");
					return false;
				}
				// Added only after uniqueness is confirmed. This differs from the configuration
				// section, which queues its insert inside the loop.
				statementBatch.add("INSERT INTO IRUSERGROUPS (" + fieldList + ") " + "VALUES (" + valueList + ")");

				//------------------------------------------------------------------------
				// Write Group Access to view Collection in IRGroups table
				fieldList = new StringBuffer();
				valueList = new StringBuffer();

				int groupID = getNextGroupId();
				sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
					valueList, cbo.getUniqueCollectionID().toString());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
					valueList, groupID);
				sqlGenUtil.appendFieldAndValue(fieldList, "Name", SqlQueryGenerator.VALUE_TYPE_STRING,
					valueList, cbo.getCollectionName());
				sqlGenUtil.appendFieldAndValue(fieldList, "GroupType", SqlQueryGenerator.VALUE_TYPE_NUMBER,
					valueList, 1);
				sqlGenUtil.appendFieldAndValue(fieldList, "VCID", SqlQueryGenerator.VALUE_TYPE_STRING,
					valueList, cbo.getVCID());

				// current timestamp for created and modified timestamp
				String timestamp = new SimpleDate().get();

				sqlGenUtil.appendFieldAndValue(fieldList, "CreatedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING,
					valueList, timestamp);
				sqlGenUtil.appendFieldAndValue(fieldList, "LastModifiedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING,
					valueList, timestamp);
				statementBatch.add(
					"INSERT INTO IRGROUPS (" + fieldList.toString() + ")" + " VALUES (" + valueList.toString() + ")");
				// execute batch of statements
				connector.executeBatch(statementBatch, true);
				connector.close();
				return true;

			} // end-synchronized block
		} catch (Throwable exc) {
			// Catching Throwable also covers Errors and runtime exceptions such as
			// NumberFormatException, so callers only ever see the boolean result.
			debugOut("Exception in saveVirtualCollection():\n" + InsightUtilities.getStackTrace(exc));
			return false;
		} finally {
			// The connector may already have been closed on the success path. This close also
			// covers early returns and exceptions thrown inside the synchronized block.
			if (connector != null) {
				connector.close();
			}
		}
	}


    /**
     * Saves the newly built CollectionBuildingObject to the DB
     * 
     * @param cbo the collection to save to the DB
     * @return true if the collection was successfuly saved, false otherwise
     */
    public boolean saveCollectionBuildingObject(CollectionBuildingObject cbo, ThemeFileManager themeManager, int pcOwnerUserGroupID)
    {
        debugOut("in saveCollectionBuildingObject().");
        // a collection building object that is not a temp collection is just updated
        if(!cbo.isTemporary())
        {
            return updateCollectionBuildingObject(cbo);
        }

        // save virtual collections to the DB from here
        if(cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
            return saveVirtualCollection(cbo, themeManager);

        // if we get here, cbo must be a normal new (temp) collection
        if(cbo == null || cbo.getTCI() == null)
            return false;

        boolean successStatus = false;
        // the connector is closed at the end in any case
        DatabaseConnector dc = getDatabaseConnector();
        try
        {
            // intentionally spilling field info exceptions -- will be caught below
            TrinityCollectionInfo tci = cbo.getTCI();

            BaseTemplate catalogTemplate = getCatalogTemplate(cbo.getFieldStandardTemplateName());
            if( catalogTemplate == null )
            {
                return false;
            }

            // map the thumb and sort field names to IDS
            List thumbIds = new ArrayList();
            List sortIds = new ArrayList();
            BaseEntityField ef;
            Iterator it = cbo.getThumbnailFields().iterator();
            while(it.hasNext())
            {
                String f = (String)it.next();
                ef = catalogTemplate.getLinkedEntityFieldByName(f);
                if(ef == null)
                    ef = catalogTemplate.getLinkedEntityFieldByDisplayName(f);

                if(ef != null)
                    thumbIds.add( ef.getID() );
                else
                    thumbIds.add( -1 );
            }
            it = cbo.getSortFields().iterator();
            while(it.hasNext())
            {
                String f = (String)it.next();
                ef = catalogTemplate.getLinkedEntityFieldByName(f);
                if(ef == null)
                    ef = catalogTemplate.getLinkedEntityFieldByDisplayName(f);

                if(ef != null)
                    sortIds.add( ef.getID() );
                else
                    sortIds.add( -1 );
            }

            // first save the collection id, a unique id, and a thumbCacheProfile id
            // (if not personal!)
            int[] ids;
            int thumbCacheProfileID = 0;
            // the whole save runs in a synchronized block so only one attempt to grab ids
            // runs at one time; this also locks out calls to getNextProfileID()
            synchronized (MAX_IDS_LOCK_OBJ)
            {
                ids = getNextCollectionID(dc);
                cbo.setCollectionID(ids[0]);
                cbo.setUniqueCollectionID(new Integer(ids[1]));
    
                // only non-personal collections get a thumb cache profile id
                if(!cbo.isPersonalCollection())
                	thumbCacheProfileID = getNextProfileID();

            // set the native standard id to that of the chosen template
            tci.setNativeStandardID(catalogTemplate.getTemplateID());

            String pcStandardName = cbo.getCollectionName();
            StringBuffer fields;
            StringBuffer values;
            String queryStr;
            // use this query generator!
            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

            int ownerID = getInsightUserID(tci.getPcOwner(), true, dc);

            // IRCOLLECTIONCONFIGURATIONINFO table
            fields = new StringBuffer("");
            values = new StringBuffer("");

            // a personal collection needs its owner, privileges and the browser
            // background images
            if(cbo.isPersonalCollection())
            {
                String trackURL = themeManager.getBrowserBaseThemeURL();
                sqlGenUtil.appendFieldAndValue(fields, "IsPersonalCollection",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, "1");
                sqlGenUtil.appendFieldAndValue(fields, "PcOwnerID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, ownerID);
                sqlGenUtil.appendFieldAndValue(fields, "PcOwnerUserGroupID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, pcOwnerUserGroupID);
                sqlGenUtil.appendFieldAndValue(fields, "PcUserGroupMemberPrivs",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, tci.getPcUsrGrpMemberPrivs());
                sqlGenUtil.appendFieldAndValue(fields, "PcNonUserGroupMemberPrivs",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, tci.getPcNonUsrGrpMemberPrivs());
                sqlGenUtil.appendFieldAndValue(fields, "UserCollection",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, 0);
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGMenu",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, trackURL + "menu_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGroupLeft",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, trackURL + "groupleft_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGroupLeftNS",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, trackURL + "groupleft_bg_ns.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGroupRight",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, trackURL + "groupright_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGWBottom",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, trackURL + "gwbottom_bg.jpg");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserBGGWTop",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, trackURL + "gwtop_bg.jpg");
            }
            // not personal, so link to the newly created thumbnail cache profile
            else
            {
	        	sqlGenUtil.appendFieldAndValue(fields, "ThumbCacheProfileID",
	                                                  SqlQueryGenerator.VALUE_TYPE_NUMBER,
	                                                  values, thumbCacheProfileID);

                sqlGenUtil.appendFieldAndValue(fields, "UserCollection",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, cbo.getUniqueCollectionID().intValue());

                sqlGenUtil.appendFieldAndValue(fields, "IsPersonalCollection",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, "0");
            }

            // both normal and personal collections need all of these fields
            sqlGenUtil.appendFieldAndValue(fields, "InstitutionID",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, cbo.getInstitutionID());
            sqlGenUtil.appendFieldAndValue(fields, "CollectionID",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, cbo.getCollectionID());
            sqlGenUtil.appendFieldAndValue(fields, "VCID",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, cbo.getVCID());
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "NativeStandardID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getNativeStandardID()+"");
            sqlGenUtil.appendFieldAndValue(fields, "CollectionName",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, tci.getCollectionName());
            sqlGenUtil.appendFieldAndValue(fields, "InitialActivity",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getInitialActivity());
            sqlGenUtil.appendFieldAndValue(fields, "InitialGroupOpen",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, tci.getCollectionName());
            sqlGenUtil.appendFieldAndValue(fields, "DisplayArtistStories",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, "0");
            sqlGenUtil.appendFieldAndValue(fields, "VerticalBarX",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getVerticalBarX());
            sqlGenUtil.appendFieldAndValue(fields, "HorizontalBarY",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getHorizontalBarY());
            sqlGenUtil.appendFieldAndValue(fields, "BackgroundColorR",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getBackgroundColor().getRed());
            sqlGenUtil.appendFieldAndValue(fields, "BackgroundColorG",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getBackgroundColor().getGreen());
            sqlGenUtil.appendFieldAndValue(fields, "BackgroundColorB",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getBackgroundColor().getBlue());
            sqlGenUtil.appendFieldAndValue(fields, "LargeThumbnailThreshold",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getLargeThumbnailThreshold());
            sqlGenUtil.appendFieldAndValue(fields, "DefaultViewResolution",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getDefaultViewResolution());
            sqlGenUtil.appendFieldAndValue(fields, "GroupTopInset",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getGroupTopInset());
            sqlGenUtil.appendFieldAndValue(fields, "GroupLeftInset",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getGroupLeftInset());
            sqlGenUtil.appendFieldAndValue(fields, "GroupSpacingH",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getGroupSpacingH());
            sqlGenUtil.appendFieldAndValue(fields, "GroupSpacingV",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getGroupSpacingV());
            sqlGenUtil.appendFieldAndValue(fields, "MenuXPosition",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getMenuXPosition());
            sqlGenUtil.appendFieldAndValue(fields, "MaximumWindows",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getMaximumWindows());
            sqlGenUtil.appendFieldAndValue(fields, "InterWindowSpacing",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getInterWindowSpacing());
            sqlGenUtil.appendFieldAndValue(fields, "MinImageWindowSizeWidth",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getMinImageWindowSize().width);
            sqlGenUtil.appendFieldAndValue(fields, "MinImageWindowSizeHeight",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getMinImageWindowSize().height);
            sqlGenUtil.appendFieldAndValue(fields, "DragSpeedCoeffecient",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getDragSpeedCoeffecient());
            sqlGenUtil.appendFieldAndValue(fields, "InitialGroupROnly",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, "1");
            sqlGenUtil.appendFieldAndValue(fields, "HelpGroup",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, tci.getHelpGroup());
            sqlGenUtil.appendFieldAndValue(fields, "HelpImage",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, tci.getHelpImage());
            sqlGenUtil.appendFieldAndValue(fields, "SimultaneousIWLoads",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getSimultaneousIWLoads());
            sqlGenUtil.appendFieldAndValue(fields, "SimultaneousGWLoads",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getSimultaneousGWLoads());
            sqlGenUtil.appendFieldAndValue(fields, "MacWidthAdjustment",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getMacWidthAdjustment());
            sqlGenUtil.appendFieldAndValue(fields, "BGURL",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, tci.getBGURL());
            sqlGenUtil.appendFieldAndValue(fields, "FastScaling",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getScaleFast() ? "1" : "0");
            sqlGenUtil.appendFieldAndValue(fields, "CopyrightStatement",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, tci.getCopyrightStatement());
            sqlGenUtil.appendFieldAndValue(fields, "ForceCollectionNameDisplay",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, tci.getForceCollectionName() ? "1" : "0");
            sqlGenUtil.appendFieldAndValue(fields, "ShortDescription",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, cbo.getDescription());
            sqlGenUtil.appendFieldAndValue(fields, "LongDescriptionURL",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, cbo.getCollectionURL());
            sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, new SimpleDate().get());
            sqlGenUtil.appendFieldAndValue(fields, "LanguageCode",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, "en");
            sqlGenUtil.appendFieldAndValue(fields, "CountryCode",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, "US");

	        sqlGenUtil.appendFieldAndValue(fields, "BrowserSecurity",
	        									SqlQueryGenerator.VALUE_TYPE_NUMBER,
	        									values, 1);
	        sqlGenUtil.appendFieldAndValue(fields, "BrowserRtlURL",
	        									SqlQueryGenerator.VALUE_TYPE_STRING,
	        									values, InsightSmartServer.getPrimaryServerInstance().getBrowserRemoteLaunchURL());
	        sqlGenUtil.appendFieldAndValue(fields, "BrowserRtlImage",
	        									SqlQueryGenerator.VALUE_TYPE_STRING,
	        									values, "http://www.selmevia.com/support/remotelaunch/icon.gif");
	        sqlGenUtil.appendFieldAndValue(fields, "RemoteLaunchBaseURL",
	        									SqlQueryGenerator.VALUE_TYPE_STRING,
	        									values, InsightSmartServer.getPrimaryServerInstance().getJvaRemoteLaunchURL());
	        sqlGenUtil.appendFieldAndValue(fields, "RemoteLaunchHyperlinkTemplate ",
	        									SqlQueryGenerator.VALUE_TYPE_STRING,
	        									values, "<a onFocus=\"this.blur()\" href=\"javascript:iw=window.open('$S1','RedirectorLaunch','height=300,width=500,x=' + ((screen.width-257) /2) + ',left=' + ((screen.width-257) /2) + ',y=' + ((screen.height-298) /2) + ',top=' + ((screen.height-257) /2) + ''); void(0);\">[open in Insight&#8482;]</a>");

            // populate the thumbnail and sort fields
            for(int i=0; i<thumbIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "ThumbnailDataField"+(i+1),
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, ((Integer)thumbIds.get(i)).toString());
            for(int i=0; i<sortIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "DefaultSortField"+(i+1),
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, ((Integer)sortIds.get(i)).toString());

            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IRCOLLECTIONCONFIGURATIONINFO (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert collection info cmd:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // recalculate the browser fields xml cache
            TrinityIndexer.clearBrowserFieldsCache( cbo.getUniqueCollectionID() );
            // also clear the publisher's entity info for the new collection
            if(publisher != null)
            	publisher.clearEntityInfo(cbo.getUniqueCollectionID());

            // IRApprovalLevels table
            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "ApprovalLevel",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "CommitToInvertedData",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 1);
            sqlGenUtil.appendFieldAndValue(fields, "CommitToSourceData",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IRAPPROVALLEVELS (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert approval level:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // IROBJECTDIMENSION table
            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHFIELDID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTFIELDID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "METRIC",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHQUALIFIERFIELDID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHQUALIFIERVALUE",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, "");
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTQUALIFIERFIELDID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTQUALIFIERVALUE",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, "");
            sqlGenUtil.appendFieldAndValue(fields, "WIDTHMETRICFIELDID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "HEIGHTMETRICFIELDID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 0);
            sqlGenUtil.appendFieldAndValue(fields, "METRICNAMEMAP",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, "");

            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IROBJECTDIMENSION (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert object dimension level:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // IRGROUPS table
            int groupID = getNextGroupId();

            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, cbo.getUniqueCollectionID().toString());
            sqlGenUtil.appendFieldAndValue(fields, "GroupID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, groupID);
            sqlGenUtil.appendFieldAndValue(fields, "Name",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, cbo.getCollectionName());
            sqlGenUtil.appendFieldAndValue(fields, "GroupType",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 1);
            sqlGenUtil.appendFieldAndValue(fields, "VCID",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, cbo.getVCID());
            String timestamp = new SimpleDate().get();
            sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, timestamp);
            sqlGenUtil.appendFieldAndValue(fields, "LastModifiedTimestamp",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, timestamp);

            // finish the query string and execute DB update
            dc.setQuery("INSERT INTO IRGROUPS (" +
                        fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            debugOut("Insert collection group:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // non-personal collections get one profile per studio sub profile and a
            // user group
            if(!cbo.isPersonalCollection() )
            {
                CollectionProfile aProfile;
                String profileName = null;
                String pcProfileCodeKey = "admin";
                for(int i=0; i<CollectionProfile.STUDIO_PROFILE_IDS.length; i++)
                {
					aProfile =
					    new CollectionProfile(thumbCacheProfileID + i,
                                              1,
                                              CollectionProfile.STUDIO_PROFILE_IDS[i],
                                              cbo.getCollectionName(),
                                              cbo.getUniqueCollectionID() );
					// the user group is named after the sub profile 0
					if(CollectionProfile.STUDIO_PROFILE_IDS[i] == 0 )
					    profileName = aProfile.getDisplayName();

					// IRPROFILE table
					fields = new StringBuffer("");
					values = new StringBuffer("");

					sqlGenUtil.appendFieldAndValue(fields, "ProfileID",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.getId());
					sqlGenUtil.appendFieldAndValue(fields, "CollectionID",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, cbo.getUniqueCollectionID().intValue());
					sqlGenUtil.appendFieldAndValue(fields, "SpsNum",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.getSps());
					sqlGenUtil.appendFieldAndValue(fields, "ExportPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.getMaxExportSize());
					sqlGenUtil.appendFieldAndValue(fields, "PrintPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isPrint());
					sqlGenUtil.appendFieldAndValue(fields, "EditPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isEdit());
					sqlGenUtil.appendFieldAndValue(fields, "EditVocabPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isEditVocab());
					sqlGenUtil.appendFieldAndValue(fields, "MaxViewableSize",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.getMaxViewableSize());
					sqlGenUtil.appendFieldAndValue(fields, "HTMLExport",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isHTMLExport());
					sqlGenUtil.appendFieldAndValue(fields, "SaveGroups",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isSaveGroup());
					sqlGenUtil.appendFieldAndValue(fields, "DeleteGroups",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isDeleteGroup());
					sqlGenUtil.appendFieldAndValue(fields, "EditMVIPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isEditMVI());
					sqlGenUtil.appendFieldAndValue(fields, "EditLinkPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isEditLink());
					sqlGenUtil.appendFieldAndValue(fields, "EditMPDPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isEditMPD());
					sqlGenUtil.appendFieldAndValue(fields, "DisplayName",
					                                     SqlQueryGenerator.VALUE_TYPE_STRING,
					                                     values, aProfile.getDisplayName());
					sqlGenUtil.appendFieldAndValue(fields, "ApprovalLevel",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.getApprovalLevel());
					sqlGenUtil.appendFieldAndValue(fields, "MedePermissions",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.getMedePermissions());
					sqlGenUtil.appendFieldAndValue(fields, "ExportPresentationPriv",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.getMaxPresentationExportSize());
					sqlGenUtil.appendFieldAndValue(fields, "EditPersonalCollections",
					                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
					                                     values, aProfile.isEditPersonalCollections());

					queryStr = "INSERT INTO IRPROFILE (" + fields + ") VALUES (" + values + ")";
					dc.setQuery(queryStr);
					dc.runUpdateQuerySafe();
					dc.close();
				}

                // IRUSERGROUPS table
                int userGroupID = getNextUserGroupID();
                fields = new StringBuffer("");
                values = new StringBuffer("");
                sqlGenUtil.appendFieldAndValue(fields, "UniqueCollectionID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, cbo.getUniqueCollectionID().intValue());
                sqlGenUtil.appendFieldAndValue(fields, "GroupID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, userGroupID);
                // the user group uses the first profile created above
                sqlGenUtil.appendFieldAndValue(fields, "ProfileID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, thumbCacheProfileID);
                sqlGenUtil.appendFieldAndValue(fields, "GroupName",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, profileName);
                sqlGenUtil.appendFieldAndValue(fields, "GroupCodeKey",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, pcProfileCodeKey);
                sqlGenUtil.appendFieldAndValue(fields, "ConnectionPoolID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, 1);
                sqlGenUtil.appendFieldAndValue(fields, "ConnectionReserve",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, 0);
                // allow all IP addresses
                sqlGenUtil.appendFieldAndValue(fields, "IPADDRESSRANGES",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, "0.0.0.0 - 255.255.255.255");
                sqlGenUtil.appendFieldAndValue(fields, "BrowserIPAddressRanges",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, "0.0.0.0 - 255.255.255.255");
                sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                     SqlQueryGenerator.VALUE_TYPE_STRING,
                                                     values, new SimpleDate().get());

                queryStr = "INSERT INTO IRUSERGROUPS (" + fields + ") VALUES (" + values + ")";
                dc.setQuery(queryStr);
                dc.runUpdateQuerySafe();
                dc.close();

                // store the group info in the CBO
                cbo.setCollectionUserGroupName(profileName);
                cbo.setCollectionUserGroupCodeKey(pcProfileCodeKey);
            }

            // SLSTANDARDSLOOKUP table
            int customStandardID = getNextFieldStandardID();
            fields = new StringBuffer("");
            values = new StringBuffer("");

            sqlGenUtil.appendFieldAndValue(fields, "StandardID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, customStandardID);
            sqlGenUtil.appendFieldAndValue(fields, "Standard_Type",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, 4);
            sqlGenUtil.appendFieldAndValue(fields, "StandardName",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, pcStandardName);
            sqlGenUtil.appendFieldAndValue(fields, "ParentStandardID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, catalogTemplate.getTemplateID());
            sqlGenUtil.appendFieldAndValue(fields, "Version",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, "1.0");
            sqlGenUtil.appendFieldAndValue(fields, "IsTemplate",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, false);
            sqlGenUtil.appendFieldAndValue(fields, "CreatedTimestamp",
                                                 SqlQueryGenerator.VALUE_TYPE_STRING,
                                                 values, new SimpleDate().get());

            queryStr = ("INSERT INTO SLSTANDARDSLOOKUP (" + fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            dc.setQuery(queryStr);
            debugOut("Insert standards lookup query:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // SLSTANDARDSSTARTUP table
            fields = new StringBuffer("");
            values = new StringBuffer("");
            sqlGenUtil.appendFieldAndValue(fields, "StandardID",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, customStandardID);
            // do not do thumb cache start up for personal collections
            sqlGenUtil.appendFieldAndValue(fields, "CreateThumbCache",
                                                 SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                 values, cbo.isPersonalCollection() ? 0 : 1);
            for(int i=0; i<thumbIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "Thumbnail"+(i+1)+"FieldID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, ((Integer)thumbIds.get(i)).intValue());
            for(int i=0; i<sortIds.size(); i++)
                sqlGenUtil.appendFieldAndValue(fields, "Sort"+(i+1)+"FieldID",
                                                     SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                                     values, ((Integer)sortIds.get(i)).intValue());

            queryStr = ("INSERT INTO SLSTANDARDSSTARTUP (" + fields.toString() + ")" +
                        " VALUES (" + values.toString() + ")");
            dc.setQuery(queryStr);
            debugOut("Insert standards startup query:\n" + dc.getQuery());
            dc.runUpdateQuerySafe();
            dc.close();

            // default field standard mappings
            List v = generateDefaultCollectionStandardMapUpdateBatch(cbo, catalogTemplate, customStandardID);
            if(v != null && v.size()>0)
            {
                dc.executeBatch(v, true);
                dc.close();
            }

            successStatus = true;
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in saveCollectionBuildingObject():\n" +
                     InsightUtilities.getStackTrace(e));
        }
        catch (Error e)
        {
            debugOut("Error in saveCollectionBuildingObject():\n" +
                     InsightUtilities.getStackTrace(e));
            return false;
        }
        finally
        {
            if(dc != null)
            	dc.close();
        }

        return successStatus;
    }


    /**
     * Builds the INSERT statements that map a collection to its default standards:
     * the custom standard first, the catalog template second, then the bibliographic
     * standards that are set up in the lookup table.
     */
	private List generateDefaultCollectionStandardMapUpdateBatch(
			CollectionBuildingObject cbo, BaseTemplate catalogTemplate,
			int customStandardID) throws Exception {
		// The connector is used only for the lookup read; the INSERT statements are returned as
		// text for the caller to run, and the finally block closes the connector even when the
		// read throws.
		DatabaseConnector connector = getDatabaseConnector();
		try {
			List batch = new ArrayList();
			Map prefs = new HashMap();

			// Only type 3 standards are carried over; other types are never added to a new
			// collection by default.
			String query = "SELECT StandardID, Standards_Order FROM SLSTANDARDSLOOKUP "
					+ "WHERE Standard_Type = 3";
			connector.setQuery(query);
			connector.runQuerySafe();
			while (connector.more()) {
				// Rows with no order (read as -1) or a negative order are skipped, so only ordered
				// standards are copied to the new collection.
				int order = connector.getIntegerField("Standards_Order", -1);
				if (order >= 0) {
					// Keyed by order, so two lookup rows sharing one Standards_Order keep only the
					// last one read.
					prefs.put(Integer.valueOf(order), Integer
							.valueOf(connector.getIntegerField("StandardID")));
				}
				connector.next();
			}

			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();

			SqlQueryGenerator sqlGen = getQueryGeneratorUtil();

			// add custom as first choice
			sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, cbo.getUniqueCollectionID()
							.intValue());
			sqlGen.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
					valueList, customStandardID);
			sqlGen.appendFieldAndValue(fieldList, "Standards_Order",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 1);

			batch.add("INSERT INTO SLCOLLECTIONSTANDARDMAP (" + fieldList
					+ ") VALUES (" + valueList + ")");

			// add MEDE
			fieldList = new StringBuffer();
			valueList = new StringBuffer();

			sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, cbo.getUniqueCollectionID()
							.intValue());
			sqlGen.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
					valueList, catalogTemplate.getTemplateID());
			sqlGen.appendFieldAndValue(fieldList, "Standards_Order",
					SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 2);

			batch.add("INSERT INTO SLCOLLECTIONSTANDARDMAP (" + fieldList
					+ ") VALUES (" + valueList + ")");

			// add whatever was previously set up
			for (Iterator it = prefs.keySet().iterator(); it.hasNext();) {
				Integer order = (Integer) it.next();
				Integer id = (Integer) prefs.get(order);

				fieldList = new StringBuffer();
				valueList = new StringBuffer();

				sqlGen.appendFieldAndValue(fieldList, "UniqueCollectionID",
						SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, cbo.getUniqueCollectionID()
								.intValue());
				sqlGen.appendFieldAndValue(fieldList, "StandardID",
						SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, id.intValue());
				sqlGen.appendFieldAndValue(fieldList, "Standards_Order",
						SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, order.intValue() + 3);

				batch.add("INSERT INTO SLCOLLECTIONSTANDARDMAP (" + fieldList
						+ ") VALUES (" + valueList + ")");
			}

			return batch;
		} finally {
			if (connector != null) {
				connector.close();
			}
		}
	}


    /**
     *  Assigns a database ID to all the BaseEntityFields and BaseEntityTypes linked to the specified
     * BaseTemplate
     */
    private boolean createEntityTypeAndFieldIDs (DatabaseConnector connector, BaseTemplate template)
    {
    	Set newTypes = template.getLinkedTypes();
    	Set newFields = template.getLinkedFields();

    	Iterator it = newTypes.iterator();
    	while (it.hasNext())
    	{
    		BaseEntityType type = (BaseEntityType) it.next();
    		// IDs come from the same sequence for types and fields, so the two never collide
    		// within one connector run.
    		type.setID(getNextFieldID(connector));

    		// A -1 ID means the allocation failed; returning at once leaves the earlier items with
    		// their new IDs and the rest unassigned.
    		if (type.getID() == -1)
    		{
    			return false;
    		}
    	}

    	it = newFields.iterator();
    	while (it.hasNext())
    	{
    		BaseEntityField field = (BaseEntityField) it.next();
    		field.setID(getNextFieldID(connector));

    		if (field.getID() == -1)
    		{
    			return false;
    		}
    	}

    	return true;
    }


    /**
     * Get a catalog template with the specified name.  Returns null if the template cannot be found
     * @param templateName  The name of the template
     * @return  the template, or null if not found
     */
    public BaseTemplate getCatalogTemplate(String templateName)
    {
    	Set templates = getCatalogTemplates();
    	if (templates == null)
    		return null;

    	Iterator it = templates.iterator();
    	while (it.hasNext())
    	{
    		BaseTemplate template = (BaseTemplate) it.next();

    		// Names are matched exactly and case-sensitively; with duplicate names, whichever the
    		// set yields first wins.
    		if (template.getTemplateName().equals(templateName))
    		{
    			return template;
    		}
    	}

    	return null;
    }


    /**
     * Get the catalog template with the specified ID
     * @param templateID The actual unique ID of the template
     */
    public BaseTemplate getCatalogTemplate(int templateID)
    {
    	Set templates = getCatalogTemplates();
    	if (templates == null)
    		return null;

    	Iterator it = templates.iterator();
    	while (it.hasNext())
    	{
    		BaseTemplate template = (BaseTemplate) it.next();

    		if (template.getTemplateID() == templateID)
    		{
    			return template;
    		}
    	}

    	return null;
    }


    /**
     * Get a list of all the MappingStandards in the database
     */
    public List getMappingStandards ()
    {
    	DatabaseConnector connector = getDatabaseConnector();
    	List mappingStandards = new ArrayList();

    	try
    	{
    		SqlQueryGenerator sqlGen = getQueryGenerator();
    		sqlGen.addTable("SLSTANDARDFIELDS", null, new String[] {"StandardID", "StandardName", "StandardFieldID",
    																"StandardFieldName", "StandardFieldDisplayName",
    																"StandardFieldType", "LongString"});
    		sqlGen.addTable("SLSTANDARDSLOOKUP", null, "Standard_Type");
    		sqlGen.addJoin("SLSTANDARDFIELDS", "SLSTANDARDSLOOKUP", "StandardID", 0);
    		sqlGen.appendToWhere("SLSTANDARDSLOOKUP.Standard_Type = 3 OR " +
    							 "SLSTANDARDSLOOKUP.Standard_Type = 2");
    		// Standards with a negative order are hidden here, matching the skip in the default
    		// mapping batch.
    		sqlGen.appendToWhere("SLSTANDARDSLOOKUP.Standards_Order > -1");
    		// Rows arrive sorted by Standards_Order, so the first time each StandardID is seen
    		// marks its place in the result.
    		sqlGen.addOrderBy("SLSTANDARDSLOOKUP", "Standards_Order");

    		connector.setQuery(sqlGen.getQuery());
    		connector.runQuery();

    		Map standardsMap = new HashMap();
    		Map fieldsMap = new HashMap();
    		List standardsOrder = new ArrayList();
    		List standardTypes = new ArrayList();

    		while (connector.more())
    		{
    			FieldMapping fm = new FieldMapping(connector.getFieldByName("StandardFieldName"),
    											   connector.getFieldByName("StandardFieldDisplayName"),
    											   connector.getIntegerField("StandardFieldID"),
    											   connector.getIntegerField("StandardFieldType"));

    			fm.setStringType(connector.getIntegerField("LongString"));

    			Integer standardID = Integer.valueOf(connector.getIntegerField("StandardID"));
    			String standardName = (String) standardsMap.get(standardID);

    			// The name and type are taken only from the first row of each standard; later rows
    			// for the same ID just add field mappings.
    			if (standardName == null)
    			{
    				standardName = connector.getFieldByName("StandardName");

    				standardsMap.put(standardID, standardName);
    				standardsOrder.add(standardID);
    				// Kept in a list parallel to standardsOrder, so index i of both always refers
    				// to the same standard.
    				standardTypes.add(Integer.valueOf(connector.getIntegerField("Standard_Type", 0)));
    			}

    			Set mappings = (Set) fieldsMap.get(standardID);
    			if (mappings == null)
    			{
    				mappings = new HashSet();
    				fieldsMap.put(standardID, mappings);
    			}

    			// Held in a HashSet, so a standard's field mappings come back in no fixed order
    			// and equal mappings collapse to one.
    			mappings.add(fm);

    			connector.next();
    		}

    		// The order of the list is pretty important - we'd like to keep them the same order; the structure
    		// used to guarantee this is the plain list "standardsOrder"
    		for (int i=0; i<standardsOrder.size(); i++)
    		{
    			Integer standardID = (Integer) standardsOrder.get(i);
    			String standardName = (String) standardsMap.get(standardID);
    			Set fieldMappings = (Set) fieldsMap.get(standardID);

    			mappingStandards.add(MappingStandard.createMappingStandard(standardID.intValue(),
    																	   ((Integer) standardTypes.get(i)).intValue(),
    															   	   	   standardName, fieldMappings));
    		}
    	}
    	catch (Throwable exc)
    	{
    		// Any failure is logged and swallowed; callers get whatever standards were built
    		// before the error, possibly an empty list, never an exception.
    		debugOut("Exception in getMappingStandards(): " + InsightUtilities.getStackTrace(exc));
    	}
    	finally
    	{
    		if (connector != null)
    		{
    			connector.close();
    		}
    	}
    	return mappingStandards;
    }

	/* ========================================================================= */
	/* Catalog template methods */
	/* ========================================================================= */

	/**
	 * Returns the set of valid catalog templates in the system.
	 * @return Set (of CatalogTemplate objects)
	 */
	public Set getCatalogTemplates()
	{
		DatabaseConnector sqc = getDatabaseConnector();

		try
		{
			//create template hash
			Map stdsHash = new HashMap();

			SqlQueryGenerator sqg = getQueryGenerator();

			sqg.addTable("SLSTANDARDSLOOKUP", "*");
			sqg.appendToWhere("IsTemplate = 1");

			sqc.setQuery(sqg.getQuery());
			sqc.runQuerySafe();

			//create a hashtable to store the stdids that got an error so they can be
			//excluded from all queries
			Set stdIdsWithErrors = new HashSet();

			while (sqc.more())
			{
				//get internal standard id
				int stdID = sqc.getIntegerField("StandardID", -1);

				// A failure on one row is recorded against its template id and reading continues
				// with the next row.
				try
				{
					//get standard name
					CatalogTemplate ct = new CatalogTemplate(
							stdID, sqc.getStringField("StandardName"));

					if (ct == null)
						throw(new Exception());

					ct.setVersion(sqc.getStringField("Version"));
					ct.setVersionInfo(sqc.getStringField("Version_Info"));
					ct.setDescriptionURL(sqc.getStringField("StandardDescriptionURL"));
					ct.setCreatorID(sqc.getIntegerField("StandardCreatorID", 0));
					ct.setPersonalCollectionTemplate(sqc.getBooleanField("IsPCTemplate"));

					ct.setPublished(sqc.getBooleanField("IsPublishedTemplate"));
					
					//get created date
					String timeStamp = sqc.getStringField("CreatedTimestamp");
					if (timeStamp != null)
					{
						//parse timestamp
						SimpleDate sd = new SimpleDate(timeStamp);
						ct.setCreatedDate(sd.getDate());
					}

					stdsHash.put(new Integer(ct.getTemplateID()), ct);
				}
				catch (Exception e)
				{
					// Rows without a readable id cannot be tied to a template, so their errors are
					// only skipped.
					if (stdID != -1)
					{
						stdIdsWithErrors.add(new Integer(stdID));
						debugOut("Exception reading database record for template id = "
								+ stdID);
					}
				}

				sqc.next();
			}

			sqc.close();

			sqg = getQueryGenerator();

			// sets of child elements (entity types and fields), keyed by template id and parent entity type id
			Map stdFieldsHash = new HashMap();
			Map entityTypes = new HashMap();

			sqg.addTable("ISTEMPLATEENTITYTYPEMAP", "*");
			sqg.addTable("ISENTITYRELATIONSHIPS", "EntityTypeID As ParentTypeID");
			sqg.addTable("ISENTITYTYPES", new String[] { "EntityTypeName", "EntityTypeDisplayName" ,
			                                             "RestrictionLevel", "IsVocabulary", "IsDependent", "IsDupeCheckEnabled",
			                                             "IsRefCheckEnabled", "IsPreferredEntity", "EntityTypeDisplayOrder",
			                                             "EntityTableID", "EntityIDColumnName" });
			sqg.addTable("IRFIELDGROUPS", "FieldGroupType");

			sqg.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID",
	                      0);
			sqg.addJoin("ISENTITYTYPES", "EntityTypeID", "IRFIELDGROUPS", "FieldGroupID", 0);
			sqg.addJoin("ISENTITYTYPES", "EntityTypeID", "ISENTITYRELATIONSHIPS", "RelEntityTypeID", 1);

			sqc.setQuery(sqg.getQuery());
			sqc.runQuerySafe();


			// Wraps a template element with its database display order so the TreeSet bins keep
			// members sorted by order, then by name.
			class ComparableElement implements Comparable
			{
				private int order = 0;
				private BaseTemplateElement data = null;

				public ComparableElement (int order, BaseTemplateElement data)
				{
					this.order = order;
					this.data = data;
				}

				@Override
                public int compareTo (Object o)
				{
					// Ties on order fall back to name; equal order and equal name return -1 rather
					// than 0, so the TreeSet never treats two elements as duplicates and keeps
					// every same-named element. The price is that compareTo is not symmetric, so
					// contains and remove on these sets cannot find an element.
					if ( ((ComparableElement)o).order == this.order )
					{
						int tmp = this.data.getName().compareTo(((ComparableElement)o).data.getName());
						if (tmp == 0)
							return -1;
						else
							return tmp;
					}
					else
					{
						// Lower order sorts first; for example orders 2 and 5 put the order-2
						// element ahead, whatever the names.
						return ( ((ComparableElement)o).order < this.order ) ? 1 : -1;
					}
				}

				public BaseTemplateElement getData()
				{
					return this.data;
				}
			}


			/*
			 * initialize entity type and field group mappings inside template
			 */
			while (sqc.more())
			{
				//get internal standard id
				int stdID = sqc.getIntegerField("TemplateID", -1);

				// When the id is unknown ct is null, and a preferred-entity row then throws and is
				// recorded as an error for that id.
				CatalogTemplate ct = (CatalogTemplate)stdsHash.get(new Integer(stdID));

				try
				{
					TemplateEntityType entityType = TemplateEntityType.createTemplateEntityType(ct,
							sqc.getIntegerField("EntityTypeID"), sqc.getStringField("EntityTypeName"),
							sqc.getStringField("EntityTypeDisplayName"));
					if (entityType == null)
						throw(new Exception());

					/** cache entity type instance, per template */
					entityTypes.put(stdID + ":" + entityType.getID(), entityType);

					entityType.setUnvalidatedAttribute(0,
								new Boolean(sqc.getBooleanField("IsDependent")));
					entityType.setDupeCheckEnabled(sqc.getBooleanField("IsDupeCheckEnabled"));
					entityType.setFieldGroupType(sqc.getIntegerField("FieldGroupType"));
					entityType.setRefCheckEnabled(sqc.getBooleanField("IsRefCheckEnabled"));
					entityType.setRestrictionLevel(sqc.getIntegerField("RestrictionLevel"));
					entityType.setUnvalidatedAttribute(1, new Boolean(sqc.getBooleanField("IsVocabulary")));

					entityType.setTableID(sqc.getIntegerField("EntityTableID", -1));
					entityType.setEntityIDColumnName(sqc.getField("EntityIDColumnName"));

					if (sqc.getBooleanField("IsPreferredEntity"))
					{
						ct.setPrimaryEntityType(entityType);
					}

					// initialize child entity types (entity type relationships)
					int parentTypeID = -1;
					// Only rows that joined to a parent relationship (ParentTypeID other than -1)
					// are binned under the parent; top-level entity types are cached but not
					// binned.
					if ( -1 != ( parentTypeID = sqc.getIntegerField("ParentTypeID", -1)))
					{
						String key = stdID + ":" + parentTypeID;
						Set typeMembers = (Set) stdFieldsHash.get(key);

						if (typeMembers == null)
						{
							typeMembers = new TreeSet();
							stdFieldsHash.put( key, typeMembers);
						}

						int dbDisplayOrder = sqc.getIntegerField("EntityTypeDisplayOrder");
						entityType.setDbDisplayOrder( dbDisplayOrder );

						typeMembers.add( new ComparableElement(dbDisplayOrder, entityType) );
					}
				}
				catch (Exception e)
				{
					if (stdID != -1)
					{
						stdIdsWithErrors.add(new Integer(stdID));
						debugOut("Exception reading type record for template with id = " + stdID);
					}
				}

				sqc.next();
			}


			sqc.close();

			sqg = getQueryGenerator();

			sqg.addTable("ISENTITYFIELDS", "*");
			sqg.addTable("IRFIELDS", new String[] { "DisplayName", "FieldName", "FieldType",
					"DelimiterType", "DisplayOrder", "DataFieldSearchable", "KeywordSearchable",
					"DisplayedInData", "SearchPick", "LongString", "IsDate", "HierarchyMode", "HierarchyID", "SelectListBehavior" });
			sqg.addTable("SLSTANDARDFIELDS", new String[] { "StandardID AS TemplateID",
					"FieldDescriptionURL", "DisplayedInThumbnail", "Sortable"});

			sqg.addJoin("ISTEMPLATEENTITYTYPEMAP", "ISENTITYTYPES", "EntityTypeID", 0);
			sqg.addJoin("ISENTITYTYPES", "ISENTITYFIELDS", "EntityTypeID", 0);
			sqg.addJoin("ISENTITYFIELDS", "IRFIELDS", "FieldID", 0);
			sqg.addJoin("IRFIELDS", "FieldID", "SLSTANDARDFIELDS", "StandardFieldID", 0);



			/*
             * from the resultset, initialize the fields of each loaded template
			 * and add each field to the element set of its entity type.
			 */

			StringBuffer inClause = new StringBuffer();

			// Builds a comma-separated id list such as "3, 7, 12" from the templates read in the
			// first pass, so only fields of loaded templates are fetched. If no template was read
			// the list is empty.
			for( Iterator catIt=stdsHash.keySet().iterator(); catIt.hasNext(); )
			{
				inClause.append(catIt.next());
				if (catIt.hasNext())
					inClause.append(", ");
			}

			sqg.appendToWhere("SLSTANDARDFIELDS.StandardID IN ("+inClause+")");

			sqc.setQuery(sqg.getQuery());
			sqc.runQuerySafe();

			while (sqc.more())
			{
				int stdID = sqc.getIntegerField("TemplateID", -1);

				try
				{

					TemplateEntityField field = TemplateEntityField.getTemplateEntityField(
							(CatalogTemplate)stdsHash.get(new Integer(stdID)),
							TemplateEntityField.SHORT_TEXT, sqc.getIntegerField("FieldID"),
							sqc.getStringField("FieldName"), sqc.getStringField("DisplayName"));


					// add the child type id to the hashtable if necessary
					String key = stdID + ":" + sqc.getIntegerField("EntityTypeID");
					// Fields are binned under their own entity type id, the same map that holds
					// child entity types, so one bin can mix fields and child types, all ordered
					// together.
					Set typeMembers = (Set) stdFieldsHash.get(key);

					if (typeMembers == null)
					{
						typeMembers = new TreeSet();
						stdFieldsHash.put( key, typeMembers);
					}

					int dbDisplayOrder = sqc.getIntegerField("DisplayOrder");
					field.setDbDisplayOrder( dbDisplayOrder );

					typeMembers.add( new ComparableElement(dbDisplayOrder, field) );

					field.setAllowRepeatingValues(sqc.getBooleanField("RepeatValuesAllowed"));
					field.setDataDisplayType(sqc.getIntegerField("LongString"));
					field.setDataFieldSearchable(sqc.getBooleanField("DataFieldSearchable"));
					field.setDelimiterType(sqc.getIntegerField("DelimiterType"));
					field.setDescriptionUrl(sqc.getStringField("FieldDescriptionURL"));
					field.setDisplayedInData(sqc.getBooleanField("DisplayedInData"));
					field.setDisplayInRelatedEntities(sqc.getBooleanField("DisplayInRelatedEntities"));
					field.setFieldType(sqc.getIntegerField("FieldType"));
					field.setFuzzyDate(sqc.getBooleanField("IsDate"));

					int heirarchyID = sqc.getIntegerField("HierarchyID", 0);
					if ( heirarchyID != 0 )
						field.setHierarchy( getHierarchyName( heirarchyID ) );
					field.setHierarchyMode(sqc.getIntegerField("HierarchyMode"));

					field.setFieldValueColumnName(sqc.getStringField("FieldValueColumnName"));
					IntegerRange ir = IntegerRange.getIntegerRange(sqc.getStringField("IntegerRange"));
					if (ir != null)
					{
						field.setIntegerRange(ir);
					}

					field.setKeywordSearchable(sqc.getBooleanField("KeywordSearchable"));
					field.setMinApprovalToAddValue(sqc.getIntegerField("MinApprovalToAddNewValue"));
					field.setPickable(sqc.getBooleanField("SearchPick"));
					field.setRequired(sqc.getBooleanField("IsRequired"));
					field.setRestrictionLevel(sqc.getIntegerField("RestrictionLevel"));
					field.setSelectListBehavior(sqc.getIntegerField("SelectListBehavior"));
					field.setSortOption(sqc.getBooleanField("Sortable"));
					field.setThumbnailOption(sqc.getBooleanField("DisplayedInThumbnail"));
					field.setUseUniqueValues(sqc.getBooleanField("AlwaysValidateNewValues"));
					field.setValueListAllowed(sqc.getBooleanField("IsValueListAllowed"));
				}
				catch (Exception e)
				{
					if (stdID != -1)
					{
						stdIdsWithErrors.add(new Integer(stdID));
						debugOut("Exception reading type record for template with id = "
							+ stdID);
					}
				}

				sqc.next();
			}


			sqc.close();

			/*
			 * Relate the entity type Components with the fields and set their display orders
			 */

			// iterate through the bins in the Sets Maps
			for ( Iterator binIt=stdFieldsHash.keySet().iterator(); binIt.hasNext(); )
			{
				Object keyID = binIt.next();
				// Bins whose key never matched a loaded entity type are left without a parent.
				TemplateEntityType entityType = (TemplateEntityType) entityTypes.get( keyID );

				// skip bins that aren't being used for entity types
				if (entityType == null)
					continue;

				// relate the bin members to the entityType
				Set binSet = (Set) stdFieldsHash.get( keyID );
				for ( Iterator setIt=binSet.iterator(); setIt.hasNext(); )
				{
					BaseTemplateElement element = ((ComparableElement)setIt.next()).getData();
					if (element == null)
						continue;

					element.setParentEntityType(entityType);
				}
			}

			//clone the hash table values to a new data set which we will iterate through
			//in order to weed out invalid templates
			Set cleanedStds = new HashSet(stdsHash.values());
			// Iterates over a copy of the template values, so removing an invalid template through
			// the iterator leaves stdsHash unchanged.
			for (Iterator it = cleanedStds.iterator(); it.hasNext(); )
			{
				CatalogTemplate tmplt = (CatalogTemplate)it.next();

				//if a template does not map to a primary entity type, it is invalid and must
				//be removed from the collection
				if (tmplt.getPrimaryEntityType() == null)
				{
					it.remove();
					continue;
				}

				//see if this template got an error during any assembly process - if it has, it
				//won't be included in the client's set of templates
				if (stdIdsWithErrors.contains(new Integer(tmplt.getTemplateID())))
				{
					it.remove();
					continue;
				}

				//template is valid - proceed with further initialization of template properties

				tmplt.calculateDisplayOrders();
			}

			//load field mappings
			for (Iterator it = cleanedStds.iterator(); it.hasNext(); )
			{
				CatalogTemplate tmplt = (CatalogTemplate)it.next();

				sqg = getQueryGenerator();

				sqg.addTable("SLFIELDSTANDARDRELATION", null, new String[] { "MappingStandardFieldID",
						"StandardFieldID", "MappingStandardName" });
				sqg.addTable("SLSTANDARDFIELDS", null, new String[] { "StandardFieldName",
						"StandardFieldDisplayName", "StandardFieldType", "StandardID" });

				sqg.addJoin("SLFIELDSTANDARDRELATION", new String[] { "MappingStandardFieldID", "MappingStandardName" },
						"SLSTANDARDFIELDS", new String[] { "StandardFieldID", "StandardName" }, 0);

				//restrict query to the current template
				sqg.appendToWhere("SLFIELDSTANDARDRELATION.StandardID = "+tmplt.getTemplateID());

				sqc.setQuery(sqg.getQuery());
				// Uses runQuery, not runQuerySafe as the earlier loading queries do.
				sqc.runQuery();

				while (sqc.more())
				{
					//create and store the new mapping on the based on the database value in the mapping's field
					IEntityField field = tmplt.getEntityFieldByID(sqc.getIntegerField("StandardFieldID"));

					//the tmpltID may be referenced in the field map but not have a field assigned to it
					//if this is the case, the mapping should be disregarded
					if (field != null)
					{
						FieldMapping fm = new FieldMapping(sqc.getFieldByName("StandardFieldName"),
								sqc.getFieldByName("StandardFieldDisplayName"),
								sqc.getIntegerField("MappingStandardFieldID"),
								sqc.getIntegerField("StandardFieldType"));

						fm.setFieldStandardName(sqc.getFieldByName("MappingStandardName"));

						// The mapping is keyed by the StandardID of the mapped field row, not by
						// this template's id.
						field.addFieldMapping(sqc.getIntegerField("StandardID"), fm);
					}

					sqc.next();
				}

				sqc.close();
			}

			//load startup settings
			for (Iterator it = cleanedStds.iterator(); it.hasNext(); )
			{
				// Four matches the four ThumbnailNFieldID and SortNFieldID columns read below; the
				// arrays and the id arrays must stay the same length.
				int numAllowed = 4;
				BaseEntityField[] thumbFields = new BaseEntityField[numAllowed];
				BaseEntityField[] sortFields = new BaseEntityField[numAllowed];

				CatalogTemplate tmplt = (CatalogTemplate)it.next();

				sqg = getQueryGenerator();

				sqg.addTable("SLSTANDARDSSTARTUP", null, "*");

				sqg.appendToWhere("StandardID = "+tmplt.getTemplateID());

				sqc.setQuery(sqg.getQuery());
				sqc.runQuery();

				// Only the first startup row is read. With no row the template's thumbnail and
				// sort fields are left untouched.
				if (sqc.more())
				{
					//ids of target fields for thumbnails and sorting
					int startupThumbIDs[] = {sqc.getIntegerField("Thumbnail1FieldID", -1),
											 sqc.getIntegerField("Thumbnail2FieldID", -1),
											 sqc.getIntegerField("Thumbnail3FieldID", -1),
											 sqc.getIntegerField("Thumbnail4FieldID", -1) };

					int startupSortIDs[] = {sqc.getIntegerField("Sort1FieldID", -1),
											sqc.getIntegerField("Sort2FieldID", -1),
											sqc.getIntegerField("Sort3FieldID", -1),
											sqc.getIntegerField("Sort4FieldID", -1) };


					// initialize the arrays with null values to update the template
					for( int a=0; a < numAllowed; a++ )
					{
						thumbFields[a] = null;
						sortFields[a] = null;
					}

					//populate the arrays of field references using the startup ids
					for(int i=0; i<thumbFields.length; i++)
					{
						BaseEntityField baseField = null;

						baseField = tmplt.getEntityFieldByID(startupThumbIDs[i]);
						// An id of -1, or one that matches no field of this template, leaves a
						// null slot in that position.
						thumbFields[i] = (baseField == null ) ? null : baseField;
					}

					for(int i=0; i<sortFields.length; i++)
					{
						BaseEntityField baseField = null;

						baseField = tmplt.getEntityFieldByID(startupSortIDs[i]);
						sortFields[i] = (baseField == null ) ? null : baseField;
					}

					try
					{
						tmplt.setThumbnailFields(thumbFields);
						tmplt.setSortFields(sortFields);
					}
					catch (IllegalArgumentException e)
					{
						//no op
					}
				}

				sqc.close();
			}

			// Returns null, not an empty set, when any step outside the per-row handlers throws.
			return cleanedStds;
		}
		catch (Throwable e)
		{
			debugOut("Exception getting catalog template: " + InsightUtilities.getStackTrace(e));
			return null;
		}
		finally
		{
			// The finally block closes the connector again after every path; the loop bodies have
			// already closed it after each query.
			if (sqc != null)
			{
				sqc.close();
			}
		}
	}


	/**
	 * Deletes the indicated template from the database
	 * @param template
	 * @return boolean is successful
	 */
	public boolean deleteCatalogTemplate(BaseTemplate template)
	{
		int templateID = template.getTemplateID();
		debugOut("deleteCatalogTemplate("+templateID+") entered");
		DatabaseConnector sqc = getDatabaseConnector();
		try
		{
			// Temporary templates are never deleted here, and the method reports failure for them.
			if(template.isTemporary())
				return(false);
			
			List deps = getDependentCollections(templateID);
			// Every dependent entry is checked. Deletion is refused when a collection key has any
			// non-empty institution, collection or VC id.
			for (int i = 0; i < deps.size(); i++)
			{
				CollectionKey ck = (CollectionKey)((Object[])deps.get(i))[1];
				if( !ck.getInstitutionID().equals("") ||
					!ck.getCollectionID().equals("") || 
					!ck.getVCID().equals(""))
				{
					return(false);
				}
			}

			getQueryGeneratorUtil();

			// create SQL statements for delete batch
			List statementBatch = new ArrayList();
			String sql = null;

			sql = "delete from SLFIELDSTANDARDRELATION where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDFIELDS where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			SqlQueryGenerator sqg = null;

			//create a delete statement for the field group based on the entity type id for the given
			//template id
			sqg = this.getQueryGenerator();
			sqg.addTable("IRFIELDS", "FIELDGROUPID");

			sqg.addJoin("IRFIELDS","ISENTITYFIELDS", "FIELDID", 0);
			sqg.addJoin("ISENTITYFIELDS","ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);

			sqg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = "+templateID);

			// The field group and field subqueries join through ISENTITYFIELDS and
			// ISTEMPLATEENTITYTYPEMAP, so they must run before those rows are deleted below.
			sql = "delete from IRFIELDGROUPS where FIELDGROUPID in ("+sqg.getQuery()+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			//create delete statement for field entries based on the entity type id for the given
			//template id
			sqg = this.getQueryGenerator();
			sqg.addTable("ISENTITYFIELDS", "FIELDID");

			sqg.addJoin("ISENTITYFIELDS","ISTEMPLATEENTITYTYPEMAP", "ENTITYTYPEID", 0);

			sqg.appendToWhere("ISTEMPLATEENTITYTYPEMAP.TEMPLATEID = "+templateID);

			// IRFIELDS rows are found through ISENTITYFIELDS, which is deleted by the next
			// statement, so this one has to come first.
			sql = "delete from IRFIELDS where FIELDID in ("+sqg.getQuery()+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			//delete all fields associated with the template
			sql = "delete from ISENTITYFIELDS where ENTITYTYPEID in " +
					"(select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = " + templateID +")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			// Relationships and entity types are found through ISTEMPLATEENTITYTYPEMAP, so the map
			// rows are deleted only after them.
			sql = "delete from ISENTITYRELATIONSHIPS where ENTITYTYPEID in " +
					"(select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);
			
			sql = "delete from ISENTITYTYPES where ENTITYTYPEID in " +
					"(select ENTITYTYPEID from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			//if we are deleting this template, all its associated entity types should be removed
			//from the type map table
			sql = "delete from ISTEMPLATEENTITYTYPEMAP where TEMPLATEID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDSSTARTUP where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			// Startup rows of child standards are found through SLSTANDARDSLOOKUP, so they go
			// before the lookup rows are removed.
			sql = "delete from SLSTANDARDSSTARTUP where STANDARDID in " +
					"(select standardid from SLSTANDARDSLOOKUP WHERE ParentStandardID = "+templateID+")";
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDSLOOKUP where STANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			sql = "delete from SLSTANDARDSLOOKUP where PARENTSTANDARDID = "+templateID;
			debugOut("deleteCatalogTemplate: "+sql);
			statementBatch.add(sql);

			// Every statement is built first and sent as one batch in list order, which keeps the
			// dependency order above.
			sqc.executeBatch(statementBatch, true);
			debugOut("deleteCatalogTemplate("+templateID+") completed normally");

			return(true);
		}
		catch (Throwable e)
		{
			debugOut("Exception deleting catalog template: " + InsightUtilities.getStackTrace(e));
			return(false);
		}
		finally
		{
			if (sqc != null)
			{
				sqc.close();
			}
		}
	}


	/**
	 *  Store all of the relevant settings to the tables. IDs are assigned to the
	 *  template's entity types and fields before the statements are built.
	 *  @param template BaseTemplate
	 *  @return boolean
	 */
	public boolean saveCatalogTemplate(BaseTemplate template) {
	    DatabaseConnector connector = getDatabaseConnector();
	    SqlQueryGenerator query = null;

        try {
            //only temporary templates with a primary entity type can be saved
            if(!(template.isTemporary())
                || template.getPrimaryEntityType() == null)
                return (false);

            //make sure the standard is not already being used
            if((getAllStandardNames()).contains(template.getTemplateName()))
                return (false);

            template.setTemplateID(getNextFieldStandardID());
            // Assigning the ID is expected to take the template out of the temporary state. If it
            // still reports itself temporary, nothing is written and the save fails, even though
            // the template now carries a new ID.
            if(template.isTemporary())
                return (false);
            int templateID = template.getTemplateID();

            //assign all the IDs
            if (!createEntityTypeAndFieldIDs(connector, template)) {
                //there was a problem...
                template.setTemplateID(-1);
                return false;
            }
            // Display orders are computed here so the entity type and field rows below read final
            // values.
            template.calculateDisplayOrders();  //set all the display orders

            List templateStatementBatch = new ArrayList();  //initialize the statement string
            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();
            String stmt;

            SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, templateID);
            sqlGenUtil.appendFieldAndValue(fieldList, "Standard_Type", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 1);
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList,template.getTemplateName());
            // A new template is recorded as its own parent.
            sqlGenUtil.appendFieldAndValue(fieldList, "ParentStandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, templateID);
            sqlGenUtil.appendFieldAndValue(fieldList, "Version", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, template.getVersion());
            sqlGenUtil.appendFieldAndValue(fieldList, "Version_Info", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, template.getVersionInfo());
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardDescriptionURL", SqlQueryGenerator.VALUE_TYPE_STRING,valueList,template.getDescriptionURL());
            sqlGenUtil.appendFieldAndValue(fieldList, "IsTemplate", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, true);
            sqlGenUtil.appendFieldAndValue(fieldList, "IsPCTemplate", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, template.isPersonalCollectionTemplate());
            sqlGenUtil.appendFieldAndValue(fieldList, "IsPublishedTemplate", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, template.isPublished());
            sqlGenUtil. appendFieldAndValue(fieldList, "CreatedTimestamp", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, new SimpleDate().get());
            stmt = "INSERT INTO " + "SLSTANDARDSLOOKUP" + " "
                + "(" + fieldList + ")" + " "
                + "VALUES"
                + " " + "(" + valueList + ")";
            templateStatementBatch.add(stmt);

            fieldList = new StringBuffer();
            valueList = new StringBuffer();
            sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, templateID);
            sqlGenUtil.appendFieldAndValue(fieldList, "CreateThumbCache", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 1);
            BaseEntityField thumbs[] = template.getThumbnailFields();
            BaseEntityField sorts[] = template.getSortFields();
            // Both the thumbnail and the sort arrays must hold at least four entries. An empty
            // slot is stored as -1 rather than skipped, so all eight columns are always written.
            for(int i = 0; i < 4; i++) {
                sqlGenUtil.appendFieldAndValue(fieldList, "Thumbnail"+(i+1)+"FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (thumbs[i] == null) ? -1 : thumbs[i].getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "Sort"+(i+1)+"FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (sorts[i] == null) ? -1 : sorts[i].getID());
            }
            stmt = "INSERT INTO " + "SLSTANDARDSSTARTUP" + " "
                + "(" + fieldList + ")" + " "
                + "VALUES" + " "
                + "(" + valueList + ")";
            templateStatementBatch.add(stmt);

            //iterate through the entity types and make statements for each one
            for(Iterator it = template.getLinkedTypes().iterator(); it.hasNext(); ) {
                BaseEntityType type = (BaseEntityType)it.next();
                // A type with no table yet (-1) gets a fresh table ID for this save only. The new
                // ID is not stored back on the type. It is used for the entity type row and for
                // every field row of that type.
                int tableID = type.getTableID();
                if (tableID == -1) {
                    tableID = getNextTableID();
                }
                // This is never null here, because the first check rejects templates without a
                // primary entity type.
                int primaryTypeID = template.getPrimaryEntityType().getID();

                //make sure this entity type is going to be put in the DB
                if(!(template.isPersonalCollectionTemplate() && !type.isPrimaryType())) {
                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    sqlGenUtil.appendFieldAndValue(fieldList, "TemplateID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, templateID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getID());
                    stmt = "INSERT INTO " + "ISTEMPLATEENTITYTYPEMAP" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, type.getName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, type.getDisplayName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getRestrictionLevel());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsVocabulary", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.isVocabulary());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsDependent", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.isDependent());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsDupeCheckEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.isDupeCheckEnabled());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsRefCheckEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.isRefCheckEnabled());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsPreferredEntity", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.isPrimaryType());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getDisplayOrder());
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, tableID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityIDColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, type.getEntityIDColumnName());
                    stmt = "INSERT INTO " + "ISENTITYTYPES" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    //relationships are only stored for non-personal-collection templates
                    if(!template.isPersonalCollectionTemplate()) {
                        for(Iterator it2 = type.getRelatedEntityTypes().iterator(); it2.hasNext(); ) {
                            BaseEntityType relType = (BaseEntityType)it2.next();
                            fieldList = new StringBuffer();
                            valueList = new StringBuffer();
                            sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getID());
                            sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, relType.getID());
                            // Join, source map, allowed and publish values are always written as 0
                            // for new relationships.
                            sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "SourceMapTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "RelatedEntitiesAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                            sqlGenUtil.appendFieldAndValue(fieldList, "PublishRelatedMedia", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);  //assuming false by default
                            stmt = "INSERT INTO " + "ISENTITYRELATIONSHIPS" + " (" + fieldList + ") VALUES"
                                + " (" + valueList + ")";
                            templateStatementBatch.add(stmt);
                        }
                    }

                }

                //Group
                fieldList = new StringBuffer();
                valueList = new StringBuffer();
                sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, type.getDisplayName());
                sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getFieldGroupType());
                sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getDisplayOrder());
                stmt = "INSERT INTO " + "IRFIELDGROUPS" + " (" + fieldList + ") VALUES"
                    + " (" + valueList + ")";
                templateStatementBatch.add(stmt);

                //iterate through all the fields and add a statement for them
                for(Iterator it2 = type.getEntityFields().iterator(); it2.hasNext(); ) {
                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    BaseEntityField field = (BaseEntityField)(it2.next());
                    IntegerRange intRange = field.getIntegerRange();

                    //check to see if the type should be PC's primary one
                    int typeID = (template.isPersonalCollectionTemplate()) ? primaryTypeID : type.getID();

                    sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, typeID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                    sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getRestrictionLevel());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsRequired", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isRequired());
                    // A field without an integer range stores an empty string instead of null.
                    sqlGenUtil.appendFieldAndValue(fieldList, "IntegerRange", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, (intRange == null) ? "" : intRange.toString());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsValueListAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isValueListAllowed());
                    sqlGenUtil.appendFieldAndValue(fieldList, "MinApprovalToAddNewValue", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getMinApprovalToAddValue());
                    sqlGenUtil.appendFieldAndValue(fieldList, "RepeatValuesAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isAllowRepeatingValues());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayInRelatedEntities", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDisplayInRelatedEntities());
                    sqlGenUtil.appendFieldAndValue(fieldList, "AlwaysValidateNewValues", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isUseUniqueValues());
                    sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIDColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, "");
                    sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyNodeIDColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, "");
                    // This is the same table ID chosen for the owning type, so all fields of a
                    // type share its table.
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, tableID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldValueColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getFieldValueColumnName());
                    stmt = "INSERT INTO " + "ISENTITYFIELDS" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getDisplayName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getFieldType());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DelimiterType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDelimiterType());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDisplayOrder());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DataFieldSearchable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDataFieldSearchable());
                    sqlGenUtil.appendFieldAndValue(fieldList, "KeywordSearchable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isKeywordSearchable());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayedInData", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDisplayedInData());
                    sqlGenUtil.appendFieldAndValue(fieldList, "SearchPick", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isPickable());
                    sqlGenUtil.appendFieldAndValue(fieldList, "LongString", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDataDisplayType());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsDate", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isFuzzyDate());
                    sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyMode", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getHierarchyMode());
                    // The hierarchy is looked up only when the hierarchy mode is not 0. Otherwise
                    // 0 is stored without a query.
                    sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (field.getHierarchyMode() == 0) ? 0 : getHierarchyID(field.getHierarchy()));
                    sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getSelectListBehavior());
                    sqlGenUtil.appendFieldAndValue(fieldList, "TableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, tableID);
                    stmt = "INSERT INTO " + "IRFIELDS" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    //Standard Field
                    fieldList = new StringBuffer();
                    valueList = new StringBuffer();
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, templateID);
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, template.getTemplateName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldDisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getDisplayName());
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getFieldType());
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldDisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDisplayOrder());
                    sqlGenUtil.appendFieldAndValue(fieldList, "StandardPickedField", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isPickable());
                    sqlGenUtil.appendFieldAndValue(fieldList, "LongString", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDataDisplayType());
                    sqlGenUtil.appendFieldAndValue(fieldList, "FieldDescriptionURL", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getDescriptionUrl());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DataFieldSearchable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDataFieldSearchable());
                    sqlGenUtil.appendFieldAndValue(fieldList, "DisplayedInThumbnail", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isThumbnailOption());
                    sqlGenUtil.appendFieldAndValue(fieldList, "Sortable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isSortOption());
                    sqlGenUtil.appendFieldAndValue(fieldList, "IsDate", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isFuzzyDate());
                    sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getSelectListBehavior());
                    stmt = "INSERT INTO " + "SLSTANDARDFIELDS" + " (" + fieldList + ") VALUES"
                        + " (" + valueList + ")";
                    templateStatementBatch.add(stmt);

                    //Field Mappings
                    int standardsWithMappings[] = field.getStandardsWithMappings();
                    // One relation row is written per mapping, per standard that has mappings. A
                    // field with no mappings adds no rows.
                    for(int i = 0; i < standardsWithMappings.length; i++) {
                        List fieldMappings = field.getFieldMappings(standardsWithMappings[i]);
                        for(Iterator it3 = fieldMappings.iterator(); it3.hasNext(); ) {
                            FieldMapping mapping = (FieldMapping)it3.next();
                            fieldList = new StringBuffer();
                            valueList = new StringBuffer();
                            sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, templateID);
                            sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, template.getTemplateName());
                            sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
                            sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, mapping.getFieldStandardName());
                            sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, mapping.getFieldID());
                            stmt = "INSERT INTO " + "SLFIELDSTANDARDRELATION" + " (" + fieldList + ") VALUES"
                                + " (" + valueList + ")";
                            templateStatementBatch.add(stmt);
                        }
                    }
                }
            }

            // Every statement goes into one list and is run here in a single batch call. An
            // exception while building statements therefore writes nothing, because no statement
            // has been run yet.
            connector.executeBatch(templateStatementBatch, true);
            return (true);
        } catch(Throwable exc) {
            debugOut("Exception saving catalog template: " + InsightUtilities.getStackTrace(exc));
            // back to the temporary ID, so a later save can try again
            if (template != null)
                template.setTemplateID(-1);
        } finally {
            // The connector is closed on every path, including the early returns inside the try.
            if (connector != null) {
                connector.close();
            }
        }

        return (false);
	}


    /**
     * Get a set of all the standard names.
     * @return The set, or null if an error occurred.
     */
    public Set getAllStandardNames() {
        // The connector is closed in the finally block, so the early return still releases it.
        DatabaseConnector connector = getDatabaseConnector();
        try {
            Set rc = new HashSet();
            SqlQueryGenerator sqlGen = getQueryGenerator();
            sqlGen.addTable("SLSTANDARDSLOOKUP", null, "StandardName");
            connector.setQuery(sqlGen.getQuery());
            connector.runQuery();
            while(connector.more()) {
                rc.add(connector.getFieldByName("StandardName"));
                connector.next();
            }
            return rc;
        } catch (Throwable exc) {
            debugOut("Exception getting standard names: " + InsightUtilities.getStackTrace(exc));
        } finally {
            if (connector != null) {
                connector.close();
            }
        }
        // Reached only after an exception, so null means the lookup failed, not that no names
        // exist.
        return null;
    }


    /**
     * Gets a List of Object arrays signifying the collections that source a particular standard. The arrays will
     * have three elements:
     *      0 - The collection name
     *      1 - CollectionKeyWrapper built from the institution ID, collection ID and VCID
     *      2 - The UniqueCollectionID for the collection
     *
     * @param baseTemplateID The id of the standard to retrieve collections from
     * @return The list, empty if there are none.
     */
    public List getDependentCollections(int baseTemplateID) {
        List fields = new Vector();
        DatabaseConnector connector = getDatabaseConnector();
        try
        {
            SqlQueryGenerator query = getQueryGenerator();
            query.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, new String [] {
                                                                    "CollectionName",
                                                                    "CollectionID",
                                                                    "VCID",
                                                                    "UniqueCollectionID",
                                                                    "InstitutionID"
                                                                    });
            // The ID is an int, so it can be joined straight into the where clause.
            query.appendToWhere("IRCOLLECTIONCONFIGURATIONINFO.NATIVESTANDARDID = " + baseTemplateID);
            connector.setQuery(query.getQuery());
            debugOut("getDependentCollections query:\n" + connector.getQuery());
            connector.runQuery();
            Integer uniqCollID;
            String collectionName = null;
            String institutionID = null;
            String vcid;
            while(connector.more())
            {
                collectionName = connector.getFieldByName("CollectionName");
                institutionID = connector.getFieldByName("InstitutionID");
                String collectionID = connector.getFieldByName("CollectionID");
                vcid = connector.getFieldByName("VCID");
                CollectionKeyWrapper key = new CollectionKeyWrapper(institutionID, collectionID, vcid);
                // The unique collection ID is boxed so it can sit in the Object array next to the
                // name and key.
                uniqCollID = new Integer(connector.getIntegerField("UniqueCollectionID"));

                // Each entry has three elements in the order given above. Callers index into it by
                // position.
                fields.add(new Object[] {collectionName, key, uniqCollID});
                connector.next();
            }
        } catch(Exception exc) {
            debugOut("Exception in getDependentCollections():\n" + InsightUtilities.getStackTrace(exc));
        }

        // This close sits after the try rather than in a finally. It runs after a normal loop and
        // after a caught exception. On an exception the list holds only the rows read so far.
        connector.close();
        return fields;
    }


    // Assigns a new ID only to an element that has none yet; true if one was assigned.
    private boolean setTemplateElementID(DatabaseConnector connector, BaseTemplateElement element) {
        // An element that already has an ID keeps it. False here means nothing was assigned, not
        // that an error happened.
        if (element.getID() != -1) {
            return false;
        }
        element.setID(getNextFieldID(connector));
        // False is also returned when the generator hands back -1. Callers cannot tell this apart
        // from an element that already had an ID.
        return element.getID() != -1;
    }

    /**
     * Updates the catalog template in TRINITY
     *
     * @param template the new template definition to submit to TRINITY
     * @param origTemplate the original template before anything was changed (used for sanity checking)
     * @return success status; true if everything went ok; false otherwise
     */
    public boolean updateCatalogTemplate(final BaseTemplate template, BaseTemplate origTemplate)
    {
        if(template.getPrimaryEntityType() == null)
        {
            return false;
        }

        if(template.isTemporary())
        {
            return false;
        }

        DatabaseConnector connector = this.getDatabaseConnector();

        try
        {
            int templateID = template.getTemplateID();
            ArrayList templateStatementBatch = new ArrayList();
            // The catalog is re-read here so the edits are compared with what TRINITY holds now,
            // not with what MEDE loaded earlier.
            BaseTemplate checkTemplate = this.getCatalogTemplate(templateID);
            // Diffing the original template against the fresh copy finds changes made in TRINITY
            // since MEDE loaded it. Any such difference stops the save, so neither side's edits
            // get overwritten.
            List changeList = origTemplate.getChangedValues(checkTemplate, false);

            if(changeList.size() != 0)
            {
                // The TRINITY catalog includes changes that MEDE doesn't know anything about.
                // Return false to indicate that changes cannot be saved.
                return(false);
            }

            // This diff runs the other way, from the submitted template against the current
            // catalog, and it yields the edits to apply.
            changeList = template.getChangedValues(checkTemplate, true);

            // sort the edits by change type
            Collections.sort(changeList, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    // Subtracting is safe here only while change types stay small. A gap larger
                    // than the int range would overflow and reverse the comparison.
                    return(((ITemplateEdit)o1).getChangeType() - ((ITemplateEdit)o2).getChangeType());
                }
            });

            Iterator changeListIter = changeList.iterator();

            while(changeListIter.hasNext())
            {
                ITemplateEdit edit = (ITemplateEdit)changeListIter.next();

                switch(edit.getChangeType())
                {
                    case ITemplateEdit.ENTITY_DELETE:
                        templateStatementBatch.addAll(this.getEntityDeleteStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case ITemplateEdit.ENTITY_ADD:
                        templateStatementBatch.addAll(this.getEntityAddStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case ITemplateEdit.ENTITY_PROPERTY_CHANGE:
                        templateStatementBatch.addAll(this.getEntityChangeStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case ITemplateEdit.ENTITY_MOVE:
                        templateStatementBatch.addAll(this.getEntityMoveStatements(template, (IEntityTypeEdit)edit));
                        break;

                    case ITemplateEdit.FIELD_ADD:
                        templateStatementBatch.addAll(this.getFieldAddStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case ITemplateEdit.FIELD_DELETE:
                        templateStatementBatch.addAll(this.getFieldDeleteStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case ITemplateEdit.FIELD_PROPERTY_CHANGE:
                        templateStatementBatch.addAll(this.getFieldChangeStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case ITemplateEdit.FIELD_MOVE:
                        templateStatementBatch.addAll(this.getFieldMoveStatements(template, (IEntityFieldEdit)edit));
                        break;

                    case ITemplateEdit.TEMPLATE_PROPERTY_CHANGE:
                        templateStatementBatch.addAll(this.getTemplateChangeStatements((ICatalogEdit)edit));
                        break;

                    default:
                        // A change type that isn't handled fails the whole update before anything
                        // is executed. The catch below turns it into a false return.
                        throw new Exception("unsupported change type: " + edit.getChangeType());
                }
            }

            // An empty batch still counts as success. This happens, for example, when every edit
            // yields no statements, as entity moves do.
            if(templateStatementBatch.size() > 0)
            {
                this.executeBatch(connector, templateStatementBatch);
                this.debugOut("updateCatalogTemplate(" + templateID + ") completed normally");
            }
            else
            {
                this.debugOut("updateCatalogTemplate(" + templateID + ") completed normally, no updates generated");
            }

            return(true);
        }
        catch(JdbcConnectorError exc)
        {
            Throwable cause = exc.getCause();

            // The message comes from the wrapped cause, so a JdbcConnectorError with no cause
            // would throw here instead.
            System.out.println("JDBC Exception when updating catalog template: " + cause.getMessage());
            exc.printStackTrace();
        }
        catch(Throwable exc)
        {
            System.out.println("Exception updating catalog template: " + InsightUtilities.getStackTrace(exc));

            return(false);
        }
        finally
        {
            if(connector != null)
            {
                connector.close();
            }
        }

        return(false);
    }


    /**
     * executes the batch of statements on the connection
     *
     * @param connector the connection
     * @param stmtBatch the list of statements
     *
     * @return the results of the execution
     */
    protected int[] executeBatch(DatabaseConnector connector, List stmtBatch)
        throws Throwable
    {
        // The second argument is passed through as-is to the connector's batch execution.
        return(connector.executeBatch(stmtBatch, true));
    }


    /**
     * get-method to record changes in the entity type properties
     */
    protected List getEntityChangeStatements(BaseTemplate template, IEntityTypeEdit entityChange)
    {
        ArrayList retList = new ArrayList();

        StringBuffer fgList = new StringBuffer();
        StringBuffer updtList = new StringBuffer();
        IEntityType target = entityChange.getTargetEntityType();

        // Each SET list keeps its own separator, because a property may touch one table, the
        // other, or both. For example, display order writes to both tables, while table ID writes
        // only to ISENTITYTYPES.
        String commaPref = "";
        String fgCommaPref = "";

        Iterator changes = entityChange.getPropertyChanges().iterator();

        while(changes.hasNext())
        {
            ITemplateEdit.ITemplatePropertyChange change = (ITemplateEdit.ITemplatePropertyChange)changes.next();

            switch(change.getPropertyID())
            {
                case ITemplateEdit.EDIT_DISPLAY_NAME:
                    // String values go through prepStringForQuery. Integer and boolean values are
                    // concatenated directly into the SQL.
                    updtList.append(commaPref + "EntityTypeDisplayName = " + this.prepStringForQuery(change.getStringValue()));
                    fgList.append(fgCommaPref + "DisplayName = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case ITemplateEdit.EDIT_NAME:
                    updtList.append(commaPref + "EntityTypeName = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case ITemplateEdit.EDIT_DISPLAY_ORDER:
                    updtList.append(commaPref + "EntityTypeDisplayOrder = " + change.getIntValue());
                    fgList.append(fgCommaPref + "DisplayOrder = " + change.getIntValue());
                    break;

                case IEntityTypeEdit.EDIT_TABLE_ID:
                    updtList.append(commaPref + "EntityTableID = " + change.getIntValue());
                    break;

                case IEntityTypeEdit.EDIT_TABLE_COLNAME: // ID column name
                    updtList.append(commaPref + "EntityIDColumnName = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case IEntityTypeEdit.EDIT_RESTRICTION_LEVEL:
                    updtList.append(commaPref + "RestrictionLevel = " + change.getIntValue());
                    break;

                case IEntityTypeEdit.EDIT_IS_VOCABULARY:
                    updtList.append(commaPref + "IsVocabulary = " + change.getBooleanAsIntValue());
                    break;

                case IEntityTypeEdit.EDIT_IS_DEPENDENT:
                    updtList.append(commaPref + "IsDependent = " + change.getBooleanAsIntValue());
                    break;

                case IEntityTypeEdit.EDIT_IS_DUPCHECK_ENABLED:
                    updtList.append(commaPref + "IsDupCheckEnabled = " + change.getBooleanAsIntValue());
                    break;

                case IEntityTypeEdit.EDIT_IS_REFCHECK_ENABLED:
                    updtList.append(commaPref + "IsRefCheckEnabled = " + change.getBooleanAsIntValue());
                    break;

                case ITemplateEdit.EDIT_IS_PCCOLLECTION:
                    // NO-OP
                    continue;

                case IEntityTypeEdit.EDIT_FIELDGROUP_TYPE:
                    fgList.append(fgCommaPref + "FieldGroupType = " + change.getIntValue());
                    break;

                default:
                    this.debugOut("Unknown entity edit encountered: " + change.getPropertyID());
                    continue;
            }

            // The separator switches to ", " only after the first fragment lands in its own list.
            // A property that writes to only one table leaves the other list's separator empty.
            if(commaPref.equals("") && updtList.length() > 0)
            {
                commaPref = ", ";
            }

            if(fgCommaPref.equals("") && fgList.length() > 0)
            {
                fgCommaPref = ", ";
            }
        }

        if(updtList.length() > 0)
        {
            retList.add("UPDATE ISENTITYTYPES SET " + updtList + " WHERE EntityTypeID = " + target.getID());
        }

        if(fgList.length() > 0)
        {
            retList.add("UPDATE IRFIELDGROUPS SET " + fgList + " WHERE FieldGroupID = " + target.getID());
        }

        return(retList);
    }


    /**
     * get-method to record when an entity type is deleted
     */
    protected List getEntityDeleteStatements(BaseTemplate template, IEntityTypeEdit entityDelete)
    {
        List retList = new ArrayList();

        int entityTypeID = entityDelete.getTargetEntityType().getID();

        retList.add("DELETE FROM IRENTITYMEDIAMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISCOLLECTIONENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISTEMPLATEENTITYTYPEMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM IRFIELDS WHERE FieldGroupID = " + entityTypeID);
        retList.add("DELETE FROM IRFIELDGROUPS WHERE FieldGroupID = " + entityTypeID);
        retList.add("DELETE FROM ISENTITYTYPES WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISENTITYRELATIONSHIPS WHERE RelEntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ISENTITYFIELDS WHERE EntityTypeID = " + entityTypeID);

        retList.add("DELETE FROM IRENTITYLOCKS WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM DTENTITYTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM DTTERMTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM DTVALUETOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ITENTITYTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ITTERMTOENTITYMAP WHERE EntityTypeID = " + entityTypeID);
        retList.add("DELETE FROM ITVALUETOENTITYMAP WHERE EntityTypeID = " + entityTypeID);


        /*
         * - We don't touch the following tables:
         *       IRMEDIA
         *       IRMEDIAFILES
         *       IRROLEMEDIAMAP
         *       IRCOLLECTIONMEDIAMAP
         *       IRROLETERMMAP
         *       ISMEDIACONTENT
         *       ISMEDIASERVERS
         *       IREDITMEDIA
         */
        return(retList);
    }


    /**
     * get-method to record all changes that should happen when an entity type is added
     */
    protected List getEntityAddStatements(BaseTemplate template, IEntityTypeEdit entityAdd)
    {
        List retList = new ArrayList();

        TemplateEntityType newEntity = (TemplateEntityType)entityAdd.getTargetEntityType();

        DatabaseConnector elementConnector = this.getDatabaseConnector();
        boolean elementIDSet = this.setTemplateElementID(elementConnector, newEntity);
        if(elementConnector != null) elementConnector.close();

        // nothing is generated unless the entity got its ID
        if(elementIDSet)
        {
            int tableID = newEntity.getTableID();

            StringBuffer fieldList = new StringBuffer();
            StringBuffer valueList = new StringBuffer();

            // use our connector's util for generic dml
            SqlQueryGenerator sqlGenUtil = this.getQueryGeneratorUtil();

            // -1 marks an entity that has no table yet, and a fresh table ID is taken for it.
            if(tableID == -1)
            {
                // no table assigned yet
                tableID = this.getNextTableID();
            }

            // Personal collection templates get only the IRFIELDGROUPS row. The template map,
            // entity type and relationship rows are written only for other templates.
            if(!template.isPersonalCollectionTemplate())
            {
                // add to template map
                sqlGenUtil.appendFieldAndValue(fieldList, "TemplateID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, template.getTemplateID());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getID());
                retList.add("INSERT INTO ISTEMPLATEENTITYTYPEMAP (" + fieldList + ") VALUES (" + valueList + ")");
                fieldList = new StringBuffer();
                valueList = new StringBuffer();

                // add as entity
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, newEntity.getName());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, newEntity.getDisplayName());
                sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getRestrictionLevel());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsVocabulary", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.isVocabulary());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsDependent", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.isDependent());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsDupeCheckEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.isDupeCheckEnabled());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsRefCheckEnabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.isRefCheckEnabled());
                sqlGenUtil.appendFieldAndValue(fieldList, "IsPreferredEntity", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.isPrimaryType());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeDisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getDisplayOrder());
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, tableID);
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityIDColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, newEntity.getEntityIDColumnName());
                retList.add("INSERT INTO ISENTITYTYPES (" + fieldList + ") VALUES (" + valueList + ")");

                // add as entity relation
                TemplateEntityType relType = (TemplateEntityType)newEntity.getParentEntityType();
                fieldList = new StringBuffer();
                valueList = new StringBuffer();
                sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, relType.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "RelEntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getID());
                sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                sqlGenUtil.appendFieldAndValue(fieldList, "SourceMapTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                sqlGenUtil.appendFieldAndValue(fieldList, "RelatedEntitiesAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                sqlGenUtil.appendFieldAndValue(fieldList, "PublishRelatedMedia", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
                retList.add("INSERT INTO ISENTITYRELATIONSHIPS (" + fieldList + ") VALUES (" + valueList + ")");
            }

            // add as field group
            fieldList = new StringBuffer();
            valueList = new StringBuffer();

            sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getID());
            sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, newEntity.getDisplayName());
            sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getFieldGroupType());
            sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, newEntity.getDisplayOrder());
            retList.add("INSERT INTO IRFIELDGROUPS (" + fieldList + ") VALUES (" + valueList + ")");
        }

        return(retList);
    }


    /**
     * get-method to record all changes that should happen when an entity type is moved
     */
    protected List getEntityMoveStatements(BaseTemplate template, IEntityTypeEdit entityMove)
    {
        return new ArrayList();
    }


    /**
     * gets the sql statements required to change template properties
     *
     * @param templateChange the change in the template entity
     * @return the update statements
     */
    protected List getTemplateChangeStatements(ICatalogEdit templateChange)
    {
        ArrayList retList = new ArrayList();

        StringBuffer updtList = new StringBuffer();
        ITemplate target = templateChange.getTargetTemplate();

        target.getTemplateID();

        String commaPref = "";

        Iterator changes = templateChange.getPropertyChanges().iterator();

        while(changes.hasNext())
        {
            ITemplateEdit.ITemplatePropertyChange change = (ITemplateEdit.ITemplatePropertyChange)changes.next();

            switch(change.getPropertyID())
            {
                case ITemplateEdit.EDIT_CREATORID:
                    updtList.append(commaPref + "StandardCreatorID = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case ITemplateEdit.EDIT_DESCRIPTION_URL:
                    updtList.append(commaPref + "StandardDescriptionURL = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case ITemplateEdit.EDIT_NAME:
                    updtList.append(commaPref + "StandardName = " + this.prepStringForQuery(change.getStringValue()));
                    // A name change also updates the StandardName copies kept in
                    // SLFIELDSTANDARDRELATION and SLSTANDARDFIELDS. Those statements are added
                    // before the lookup UPDATE, which is appended last.
                    retList.add("UPDATE SLFIELDSTANDARDRELATION SET StandardName = " + this.prepStringForQuery(change.getStringValue()) + " WHERE StandardID = " + target.getTemplateID());
                    retList.add("UPDATE SLSTANDARDFIELDS SET StandardName = " + this.prepStringForQuery(change.getStringValue()) + " WHERE StandardID = " + target.getTemplateID());
                    break;

                case ITemplateEdit.EDIT_VERSION:
                    updtList.append(commaPref + "Version = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case ITemplateEdit.EDIT_VERSION_INFO:
                    updtList.append(commaPref + "Version_Info = " + this.prepStringForQuery(change.getStringValue()));
                    break;

                case ITemplateEdit.EDIT_PUBLISHED:
                    updtList.append(commaPref + "IsPublishedTemplate = " + change.getBooleanAsIntValue());
                    break;

                case ITemplateEdit.EDIT_IS_PCCOLLECTION: // personal collection flag
                    updtList.append(commaPref + "IsPCTemplate = " + change.getBooleanAsIntValue());
                    break;

                default:
                    // Unknown property IDs append nothing.
                    break;
            }

            // As in the entity version, the separator is set only once the list has content.
            if(commaPref.equals("") && updtList.length() > 0)
            {
                commaPref = ", ";
            }
        }

        if(updtList.length() > 0)
        {
            retList.add("UPDATE SLSTANDARDSLOOKUP SET " + updtList + " WHERE StandardID = " + target.getTemplateID());
        }

        return(retList);
    }

	//A list of strings that are the sql statements for
	//updating the fields (including standards) that have
	//changed for the current field

	protected List getFieldChangeStatements(BaseTemplate template, IEntityFieldEdit fieldChange)
	{
		
		//---------------------------------
		//A list of strings that are the sql statements for
		//updating the fields (including standards) that have
		//changed for the current field
		//---------------------------------
		ArrayList retList = new ArrayList();
		ITemplateEdit.ITemplatePropertyChange property;
		IEntityField target = fieldChange.getTargetField();
		String fieldCommaPref = "";
		StringBuffer fieldList = new StringBuffer();
		String stdsFieldCommaPref = "";
		StringBuffer stdsFieldList = new StringBuffer();
		String entityCommaPref = "";
		StringBuffer entityList = new StringBuffer();
		String prepped;

		//---------------------------------
		//Loop through each modified
		//property on the field
		//---------------------------------
		for (Iterator changes = fieldChange.getPropertyChanges().iterator(); changes.hasNext();)
		{
			property = (ITemplateEdit.ITemplatePropertyChange)changes.next();
			
			//For each type of modification, build the
			//update strings
			switch (property.getPropertyID())
			{
				case ITemplateEdit.EDIT_DISPLAY_NAME:

					prepped = prepStringForQuery(property.getStringValue());
					// The same quoted value is written to both the irfields and slstandardfields
					// clauses so the two tables keep one display name for the field.
					fieldList.append(fieldCommaPref+"DisplayName = "+prepped);
					
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldDisplayName = "+prepped);
					break;

				case ITemplateEdit.EDIT_NAME:

					prepped = prepStringForQuery(property.getStringValue());
					fieldList.append(fieldCommaPref+"FieldName = "+prepped);
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldName = "+prepped);
					// A rename also changes the value column name in isentityfields; if a later
					// change of property 121 is in the same edit, both assignments land in one
					// UPDATE and the database decides which one applies.
					entityList.append(entityCommaPref+"FieldValueColumnName = "+prepped);
					break;

				case IEntityFieldEdit.EDIT_IS_REQUIRED:

					entityList.append(entityCommaPref+"IsRequired = "+property.getBooleanAsIntValue());
					break;

				case IEntityFieldEdit.EDIT_INTRANGE:

					// The range is sent as its string form, quoted like any other text value,
					// matching how the add path stores it (a removed range as an empty string).
					entityList.append(entityCommaPref+"IntegerRange = "+prepStringForQuery((property.getIntegerRange() == null) ? "" : property.getIntegerRange().toString()));
					break;

				case IEntityFieldEdit.EDIT_FIELD_TYPE:
					
					fieldList.append(fieldCommaPref+"FieldType = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldType = "+property.getIntValue());
					break;

 				// Property 0 is a real case (display order), not a missing value, so a zero ID
 				// must not be treated as "unset" anywhere upstream.
 				case ITemplateEdit.EDIT_DISPLAY_ORDER:
					
					fieldList.append(fieldCommaPref+"DisplayOrder = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"StandardFieldDisplayOrder = "+property.getIntValue());
					break;
					
 				case IEntityFieldEdit.EDIT_REPEAT_VALUES:

					entityList.append(entityCommaPref+"RepeatValuesAllowed = "+property.getBooleanAsIntValue());
					break;
					
 				case ITemplateEdit.EDIT_DESCRIPTION_URL:

					stdsFieldList.append(stdsFieldCommaPref+"FieldDescriptionURL = "+prepStringForQuery(property.getStringValue()));
					break;
				
 				case IEntityFieldEdit.EDIT_IS_DATA_FIELD_SEARCHABLE:
					
					fieldList.append(fieldCommaPref+"DataFieldSearchable = "+property.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"DataFieldSearchable = "+property.getBooleanAsIntValue());
					break;

 				case IEntityFieldEdit.EDIT_IS_KEYWORD_SEARCHABLE:
					
					fieldList.append(fieldCommaPref+"KeywordSearchable = "+property.getBooleanAsIntValue());
					break;
 								
 				case IEntityFieldEdit.EDIT_ENFORCE_UNIQUE:

					entityList.append(entityCommaPref+"AlwaysValidateNewValues = "+property.getBooleanAsIntValue());
					break;
					
 				case IEntityFieldEdit.EDIT_DISPLAY_DATA:

					fieldList.append(fieldCommaPref+"DisplayedInData = "+property.getBooleanAsIntValue());
					break;
					
 				case IEntityFieldEdit.EDIT_DATA_DISPLAY_TYPE:

					fieldList.append(fieldCommaPref+"LongString = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"LongString = "+property.getIntValue());
					break;

 				case IEntityFieldEdit.EDIT_IS_THUMBNAIL:

					stdsFieldList.append(stdsFieldCommaPref+"DisplayedInThumbnail = "+property.getBooleanAsIntValue());
					break;

 				case IEntityFieldEdit.EDIT_IS_SORT:

					stdsFieldList.append(stdsFieldCommaPref+"Sortable = "+property.getBooleanAsIntValue());
					break;

 				case IEntityFieldEdit.EDIT_VALUE_LIST_ALLOWED:

					entityList.append(entityCommaPref+"IsValueListAllowed = "+property.getBooleanAsIntValue());
					break;
					
 				case IEntityFieldEdit.EDIT_RESTRICTION_LEVEL:

					entityList.append(entityCommaPref+"RestrictionLevel = "+property.getIntValue());
					break;

 				case IEntityFieldEdit.EDIT_MIN_APPROVAL:

					entityList.append(entityCommaPref+"MinApprovalToAddNewValue = "+property.getIntValue());
					break;

 				case IEntityFieldEdit.EDIT_DISPLAY_IN_RELATED:

					entityList.append(entityCommaPref+"DisplayInRelatedEntities = "+property.getBooleanAsIntValue());
					break;

				case IEntityFieldEdit.EDIT_PICKABLE:
				
					fieldList.append(fieldCommaPref+"SearchPick = "+property.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"StandardPickedField = "+property.getBooleanAsIntValue());
					break;

				case 118:

					fieldList.append(fieldCommaPref+"HierarchyID = "+property.getIntValue());
					break;

				case 119:

					fieldList.append(fieldCommaPref+"HierarchyMode = "+property.getIntValue());
					break;

 				case IEntityFieldEdit.EDIT_TABLE_ID:

					fieldList.append(fieldCommaPref+"TableID = "+property.getIntValue());
					
					//Keep isentityfields synced up with irfields
					entityList.append(entityCommaPref+"FieldTableID = "+property.getIntValue());					
					break;

 				case IEntityFieldEdit.EDIT_COLUMN_NAME:

					entityList.append(entityCommaPref+"FieldValueColumnName = "+prepStringForQuery(property.getStringValue()));
					break;
					
 				case IEntityFieldEdit.EDIT_DELIM_TYPE:

					fieldList.append(fieldCommaPref+"DelimiterType = "+property.getIntValue());
					break;
					
 				case IEntityFieldEdit.EDIT_IS_FUZZY_DATE:

					fieldList.append(fieldCommaPref+"IsDate = "+property.getBooleanAsIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"IsDate = "+property.getBooleanAsIntValue());
					break;
					
 				case IEntityFieldEdit.EDIT_THUMBFIELD_CHANGE:
					
					// Thumbnail, sort and mapping changes do not go into the column lists; they
					// add whole statements at once, so they come before the three UPDATE
					// statements in the returned list.
					retList.addAll(generateThumbFieldUpdate(template, target, property.getBooleanValue()));
					break;

 				case IEntityFieldEdit.EDIT_SORTFIELD_CHANGE:
					
					retList.addAll(generateSortFieldUpdate(template, target, property.getBooleanValue()));
					break;

 				case IEntityFieldEdit.EDIT_SELECT_LIST_BEHAVIOR:
					
					fieldList.append(fieldCommaPref+"SelectListBehavior = "+property.getIntValue());
					stdsFieldList.append(stdsFieldCommaPref+"SelectListBehavior = "+property.getIntValue());
					break;
					
 				case IEntityFieldEdit.EDIT_FIELD_MAPPING:
					
					retList.addAll(generateFieldMapping(template, target, true));
					break;

				default:

					// Unknown IDs are only logged; the remaining properties are still applied.
					debugOut("Unknown field edit encountered: "+property.getPropertyID());
					break;
			}
			
			// The separator flags are set only after the switch, so the first property that writes
			// to a list never gets a leading comma and every later one does; a case that appends
			// twice to the same list would produce two clauses with no comma between them.
			if (stdsFieldCommaPref.equals("") && stdsFieldList.length() > 0)
				stdsFieldCommaPref=", ";
			if (entityCommaPref.equals("") && entityList.length() > 0)
				entityCommaPref=", ";
			if (fieldCommaPref.equals("") && fieldList.length() > 0)
				fieldCommaPref=", ";
				
		}
		
		//---------------------------------
		//If anything was put in the slstandardfields update
		//string then add the sql statement to the return list
		//---------------------------------
		if (stdsFieldList.length() != 0)
			retList.add("UPDATE SLSTANDARDFIELDS SET "+stdsFieldList+" WHERE StandardFieldID = "+target.getID());

		//---------------------------------
		//If anything was put in the isentityfields update
		//string then add the sql statement to the return list
		//---------------------------------
		if (entityList.length() != 0)
			retList.add("UPDATE ISENTITYFIELDS SET "+entityList+" WHERE FieldID = "+target.getID());
			
		//---------------------------------
		//If anything was put in the irfields update
		//string then add the sql statement to the return list
		//---------------------------------
		if (fieldList.length() != 0)
			retList.add("UPDATE IRFIELDS SET "+fieldList+" WHERE FieldID = "+target.getID());
					
		//---------------------------------
		//Return the update strings
		//---------------------------------
		return(retList);
	}


	/**
	 * The template's sort slots decide which SortNFieldID column is written.
	 */
	protected List generateSortFieldUpdate(BaseTemplate template, IEntityField field, boolean isSortable)
	{
		BaseEntityField[] sortables = template.getSortFields();
		
		return(generateFieldThumbSortUpdate(sortables, template, "Sort", field, isSortable));
	}

	
	protected List generateThumbFieldUpdate(BaseTemplate template, IEntityField field, boolean isThumbable)
	{
		BaseEntityField[] thumbables = template.getThumbnailFields();
		
		return(generateFieldThumbSortUpdate(thumbables, template, "Thumbnail", field, isThumbable));
	}


	/**
	 * Slot numbers in the column names are one-based, so array index 0 maps to Thumbnail1FieldID
	 * or Sort1FieldID. When setting, only the first slot already holding the field is written, and
	 * nothing is emitted if no slot holds it. When clearing, one guarded UPDATE per slot is
	 * emitted so that any slot holding the field is reset to -1 and the rest are left untouched.
	 */
	protected List generateFieldThumbSortUpdate(BaseEntityField[] subtypes, BaseTemplate template, String type, IEntityField field, boolean isSortable)
	{
		List retList = new ArrayList();
		
		//--------------------------------------------------
		//If the field is to be set, write it into the
		//matching slot for the template
		//--------------------------------------------------
		if (isSortable)
		{
			//--------------------------------------------------
			//Loop through the slots and find the first one
			//that already holds the current field
			//--------------------------------------------------
			for (int ix=0; ix<subtypes.length; ix++)
			{
				// Empty slots are null and are skipped.
				if (subtypes[ix] != null && subtypes[ix].getID() == field.getID())
				{
					retList.add("UPDATE SLSTANDARDSSTARTUP SET "+type+(ix+1)+"FieldID = "+field.getID()+" WHERE StandardID = "+template.getTemplateID());
					break;
				}
			}
		}
		
		//--------------------------------------------------
		//Else find the current field in the slots and
		//clear it out (set value to -1)
		//--------------------------------------------------
		else
		{ 
			// For an array of three slots this yields three statements, from Thumbnail1FieldID
			// through Thumbnail3FieldID.
			for (int ix=0; ix<subtypes.length; ix++)
				retList.add("UPDATE SLSTANDARDSSTARTUP SET "+type+(ix+1)+"FieldID = -1 WHERE "+type+(ix+1)+"FieldID = "+field.getID()+" and StandardID = "+template.getTemplateID());
		}

		return(retList);
	}

	
	/**
	 * On update, every existing mapping row for this field and template is deleted first, then all
	 * current mappings are reinserted, so stale mappings disappear. The delete must stay ahead of
	 * the inserts in the list.
	 */
	protected List generateFieldMapping(BaseTemplate template, IEntityField field, boolean isUpdate)
	{
		List retList = new ArrayList();
			
		if (isUpdate)
			retList.add("DELETE FROM SLFIELDSTANDARDRELATION WHERE StandardID = "+template.getTemplateID()+" AND StandardFieldID = "+field.getID());

		SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
		int[] standardsWithMappings = field.getStandardsWithMappings();
		// A field with no mapped standards produces only the delete, or nothing at all when
		// adding.
		for (int i=0; i<standardsWithMappings.length; i++)
		{
			//Get all the mappings
			List fieldMappings = field.getFieldMappings(standardsWithMappings[i]);
			
			for (Iterator mappingsIt = fieldMappings.iterator(); mappingsIt.hasNext(); )
			{
				FieldMapping mapping = (FieldMapping)mappingsIt.next();
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();
				
				//The standard that this mapping is for
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, template.getTemplateID());
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, template.getTemplateName());
	
				//The ID of the current field
				sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
				
				//The field on the standard that is mapped
				//to by this field
				sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, mapping.getFieldStandardName());
				sqlGenUtil.appendFieldAndValue(fieldList, "MappingStandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, mapping.getFieldID());
	
				retList.add("INSERT INTO SLFIELDSTANDARDRELATION ("+fieldList+") VALUES ("+valueList+")");
			}
		}

		return(retList);
	}


	/**
	 *	Returns a list of the sql update statements
	 * 	required to properly remove this field from
	 * 	existing collections and item records
	 *
	 *	@param	fieldDelete	The delete action that triggered this transaction
	 *
	 */
	protected List getFieldDeleteStatements(BaseTemplate template, IEntityFieldEdit fieldDelete)
	{
		List retList = new ArrayList();
		// The cast assumes the target is a BaseEntityField.
		BaseEntityField field = (BaseEntityField)fieldDelete.getTargetField();
		
		int fieldID = field.getID();
	
		//--------------------------------------------------
		//Remove the field from the thumbnail and sort slots,
		//link fields, initial search criteria and entity changes
		//--------------------------------------------------
		retList.addAll(generateThumbFieldUpdate(template, field, false));
		retList.addAll(generateSortFieldUpdate(template, field, false));
		retList.add("DELETE FROM IRLINKFIELDS WHERE FieldID = "+fieldID);
		retList.add("DELETE FROM IRINITIALSEARCHCRITERIA WHERE FieldID = "+fieldID);
		retList.add("DELETE FROM IRENTITYCHANGES WHERE FieldID = "+fieldID);		
	
		//--------------------------------------------------
		//Now remove the field from the field table
		//--------------------------------------------------
		retList.add("DELETE FROM ISENTITYFIELDS WHERE FieldID = "+fieldID);
		retList.add("DELETE FROM IRFIELDS WHERE FieldID = "+fieldID);
		
		//--------------------------------------------------
		//Now clean up the relations mappings for this field
		//on the current template
		//--------------------------------------------------
		retList.add("DELETE FROM SLFIELDSTANDARDRELATION WHERE StandardFieldID = "+fieldID+" AND StandardID = "+template.getTemplateID());
		// The standard-field row and mappings are removed only for this template.
		retList.add("DELETE FROM SLSTANDARDFIELDS WHERE StandardFieldID = "+fieldID+" AND StandardID = "+template.getTemplateID());
		
		return(retList);
	}


	/**
	 *	Called whenever a new field is added to a collection or item standard so
	 *	that the linked slstandardfields, mappings, and isentityfields/irfields entries
	 *	can be made for this field
	 *
	 *	@param	fieldAdd	The add field action that triggered this call
	 *
	 */
	protected List getFieldAddStatements(BaseTemplate template, IEntityFieldEdit fieldAdd)
	{
		List retList = new ArrayList();

		BaseEntityField newField = (BaseEntityField)fieldAdd.getTargetField();
		
		//------------------------------
		//Give the new field its ID; nothing is
		//generated if that fails
		//------------------------------
		if (setTemplateElementID(getDatabaseConnector(), newField))
		{
		
			//Now make an entry in the isentityfields for the new field
			StringBuffer fieldList = new StringBuffer();
			StringBuffer valueList = new StringBuffer();
	
			SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();
	
			//------------------------------
			//Make an isentityfields entry
			//An empty integer range is written when the
			//field has none
			//------------------------------
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			BaseEntityField field = (BaseEntityField)fieldAdd.getTargetField();
			BaseEntityType type = (BaseEntityType)field.getParentEntityType();
			IntegerRange intRange = field.getIntegerRange();
		
			int primaryTypeID = template.getPrimaryEntityType().getID();
		
			//Get the entity type id for the field
			int typeID = template.isPersonalCollectionTemplate() ? primaryTypeID: type.getID();
			
			sqlGenUtil.appendFieldAndValue(fieldList, "EntityTypeID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, typeID);
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "JoinID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, 0);
			sqlGenUtil.appendFieldAndValue(fieldList, "RestrictionLevel", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getRestrictionLevel());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsRequired", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isRequired());
			// A null range is stored as an empty string, not as NULL.
			sqlGenUtil.appendFieldAndValue(fieldList, "IntegerRange", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, (intRange == null) ? "" : intRange.toString());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsValueListAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isValueListAllowed());
			sqlGenUtil.appendFieldAndValue(fieldList, "MinApprovalToAddNewValue", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getMinApprovalToAddValue());
			sqlGenUtil.appendFieldAndValue(fieldList, "RepeatValuesAllowed", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isAllowRepeatingValues());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayInRelatedEntities", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDisplayInRelatedEntities());
			sqlGenUtil.appendFieldAndValue(fieldList, "AlwaysValidateNewValues", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isUseUniqueValues());
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyIDColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, "");
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyNodeIDColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, "");
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldTableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getTableID());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldValueColumnName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getName());
			retList.add("INSERT INTO ISENTITYFIELDS ("+fieldList+") VALUES ("+valueList+")");
		
			//------------------------------
			//Make an irfields entry
			//------------------------------
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldGroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getDisplayName());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getName());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getFieldType());
			sqlGenUtil.appendFieldAndValue(fieldList, "DelimiterType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDelimiterType());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDisplayOrder());
			sqlGenUtil.appendFieldAndValue(fieldList, "DataFieldSearchable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDataFieldSearchable());
			sqlGenUtil.appendFieldAndValue(fieldList, "KeywordSearchable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isKeywordSearchable());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayedInData", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDisplayedInData());
			sqlGenUtil.appendFieldAndValue(fieldList, "SearchPick", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isPickable());
			sqlGenUtil.appendFieldAndValue(fieldList, "LongString", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDataDisplayType());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsDate", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isFuzzyDate());
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyMode", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getHierarchyMode());
			// Hierarchy mode 0 stores hierarchy ID 0 without resolving the hierarchy.
			sqlGenUtil.appendFieldAndValue(fieldList, "HierarchyID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, (field.getHierarchyMode() == 0) ? 0 : getHierarchyID(field.getHierarchy()));
			sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getSelectListBehavior());
			sqlGenUtil.appendFieldAndValue(fieldList, "TableID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, type.getTableID());
			retList.add("INSERT INTO IRFIELDS ("+fieldList+") VALUES ("+valueList+")");		
	
			//-------------------------------------------------------------
			//Add to the slstandardfields for the template that this
			//field is being put into
			//-------------------------------------------------------------
			fieldList = new StringBuffer();
			valueList = new StringBuffer();
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, template.getTemplateID());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, template.getTemplateName());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getID());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getName());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldDisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getDisplayName());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldType", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getFieldType());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardFieldDisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDisplayOrder());
			sqlGenUtil.appendFieldAndValue(fieldList, "StandardPickedField", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isPickable());
			sqlGenUtil.appendFieldAndValue(fieldList, "LongString", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getDataDisplayType());
			sqlGenUtil.appendFieldAndValue(fieldList, "FieldDescriptionURL", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, field.getDescriptionUrl());
			sqlGenUtil.appendFieldAndValue(fieldList, "DataFieldSearchable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isDataFieldSearchable());
			sqlGenUtil.appendFieldAndValue(fieldList, "DisplayedInThumbnail", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isThumbnailOption());
			sqlGenUtil.appendFieldAndValue(fieldList, "Sortable", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isSortOption());
			sqlGenUtil.appendFieldAndValue(fieldList, "IsDate", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.isFuzzyDate());
			sqlGenUtil.appendFieldAndValue(fieldList, "SelectListBehavior", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, field.getSelectListBehavior());
			retList.add("INSERT INTO SLSTANDARDFIELDS ("+fieldList+") VALUES ("+valueList+")");
			
			//------------------------------
			//Add any mappings needed for the new field
			//------------------------------
			retList.addAll(generateFieldMapping(template, field, false));
			
			//------------------------------
			//Finally set the thumbnail and sort slots that
			//already hold the new field
			//------------------------------
			checkForThumbSortUpdate(template, field, retList);
		}
	
		//Return the list of query strings that need to be executed
		return(retList);
	}


	/**
	 *	Adds the thumbnail and sort slot updates for the specified field if
	 *	the template lists it among its thumbnail or sort fields
	 *
	 *	@param	field		The field that we're looking to place onto the template
	 *	@param	retList		The list of sql statements to add to, if the sort/thumb updates are needed
	 *
	 */
	protected void checkForThumbSortUpdate(BaseTemplate template, BaseEntityField field, List retList)
	{
		BaseEntityField[] sorts = template.getSortFields();
		BaseEntityField[] thumbs = template.getThumbnailFields();
		
		for (int ix=0; ix<thumbs.length; ix++)
		{
			if (thumbs[ix] != null && thumbs[ix].getID() == field.getID())
			{
				retList.addAll(generateThumbFieldUpdate(template, field, true));
				break;
			}
		}

		for (int ix=0; ix<sorts.length; ix++)
		{
			if (sorts[ix] != null && sorts[ix].getID() == field.getID())
			{
				retList.addAll(generateSortFieldUpdate(template, field, true));
				break;
			}
		}
	}


	/**
	 * Moves produce no statements.
	 */
	protected List getFieldMoveStatements(BaseTemplate template, IEntityFieldEdit fieldMove)
	{
		//Do nothing

		return new ArrayList();
	}
}
