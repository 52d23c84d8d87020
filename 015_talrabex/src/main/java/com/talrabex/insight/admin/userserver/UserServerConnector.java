package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.RecordDeleteFailedException;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.collection.UserServerCollectionRecordHandler;
import com.talrabex.insight.admin.userserver.share.UserServerShare;
import com.talrabex.insight.admin.userserver.share.UserServerShareRecordHandler;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroup;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroupRecordHandler;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserRecordHandler;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * UserServerConnector is a class that contains convenience methods for conecting
 * to, querying against, and obtaining information from a UserServer database.
 */
public class UserServerConnector extends AdministeredServerConnector
{
	public static final String US_TABLE_COLLECTIONS = "Collections";
	public static final String US_TABLE_VIRTUAL_COLLECTION_MAP = "VirtualCollectionMap";
	public static final String US_TABLE_USER_LIST = "UserList";
	public static final String US_TABLE_USER_GROUPS = "UserGroups";
	public static final String US_TABLE_USER_GROUP_SERVER_MAP = "UserGroupServerMap";
	public static String US_TABLE_USER_GROUP_PROFILES = "UserGroupProfiles";
	public static String US_TABLE_USER_GROUP_PROFILE_MAP = "UserGroupProfileMap";
	public static final String US_TABLE_USER_SHARES = "USERSHARES";
	public static final String US_TABLE_USER_GROUP_MAP = "USERGROUPMAP";
	public static final String US_TABLE_USER_SHARE_MAP = "USERSHAREMAP";

	protected UserServerCollectionRecordHandler userServerCollectionHandler = null;
	protected UserServerUserRecordHandler userServerUserHandler = null;
	protected UserServerUserGroupRecordHandler userServerUserGroupHandler = null;
	protected UserServerShareRecordHandler userServerUserShareHandler = null;

	/**
	 * Constructs a UserServerConnector using the specified properties against
	 * the specified UserServer.
	 */
	public UserServerConnector(UserServer server, Properties props)
	{
		COMPONENT_CODE = "UserServerConnector";

		this.server = server;

		// The generator is chosen from the properties built by UserServer.getUserServerConnector:
		// driver, URL prefix and connector.
		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(props);

		setConnectString(props.getProperty(server.getConnectStringKey()));

		// In msAccessMode the keyword becomes DISTINCTROW, but useDistinctKeyword false still
		// overrides it to empty. The order of these two checks matters.
		if (msAccessMode)
		{
			distinctKeyword = "DISTINCTROW";
		}

		if (!useDistinctKeyword)
		{
			distinctKeyword = "";
		}

		// The handlers are created last, after the connect string and distinct keyword are set,
		// because each one is given this connector.
		userServerCollectionHandler = new UserServerCollectionRecordHandler(this);
		userServerUserHandler = new UserServerUserRecordHandler(this);
		userServerUserGroupHandler = new UserServerUserGroupRecordHandler(this);
		userServerUserShareHandler = new UserServerShareRecordHandler(this);
	}

	/////////////////////////////////////////////
	// Record assistance methods
	/////////////////////////////////////////////

	/**
	 * Commits the specified DatabaseRecord to the database that this
	 * UserServerConnector connects to.
	 */
 	public void commitRecord(DatabaseRecord record) throws RecordCommitFailedException
	{
		// A null record is ignored. Each collection, user, group or share record goes to its own
		// handler, and any other type goes to the superclass.
		if (record != null)
		{
			if (record instanceof UserServerCollection)
			{
				userServerCollectionHandler.commitRecord(record);
			}
			else if (record instanceof UserServerUser)
			{
				userServerUserHandler.commitRecord(record);
			}
			else if (record instanceof UserServerUserGroup)
			{
				userServerUserGroupHandler.commitRecord(record);
			}
			else if (record instanceof UserServerShare)
			{
				userServerUserShareHandler.commitRecord(record);
			}
			else
			{
				super.commitRecord(record);
			}
		}
	}

	/**
	 * Deletes the specified DatabaseRecord from the database that this
	 * UserServerConnector connects to.
	 */
	public void deleteRecord(DatabaseRecord record) throws RecordDeleteFailedException
	{
		// Deletion is routed by record type, in the same way as commitRecord.
		if (record != null)
		{
			if (record instanceof UserServerCollection)
			{
				userServerCollectionHandler.deleteRecord(record);
			}
			else if (record instanceof UserServerUser)
			{
				userServerUserHandler.deleteRecord(record);
			}
			else if (record instanceof UserServerUserGroup)
			{
				userServerUserGroupHandler.deleteRecord(record);
			}
			else if (record instanceof UserServerShare)
			{
				userServerUserShareHandler.deleteRecord(record);
			}
			else
			{
				super.deleteRecord(record);
			}
		}
	}

	/**
	 * Returns a Vector of all the UserServerCollectionRecord records in the database.
	 */
	public Vector getCollectionRecords(boolean reload)
	{
		return userServerCollectionHandler.getRecords(reload);
	}

	/**
	 * Returns the next valid CollectionID that can be used for a new UserServerCollectionRecord.
	 */
	public int getNextValidCollectionID()
	{
		return userServerCollectionHandler.getNextValidID();
	}

	/**
	 * Examines each UserServerCollection in the db to determine which languages
	 * are represented by those collections.
	 * Returns a Vector of Locales.
	 */
	public Vector getCollectionsLanguages()
	{
		Vector allLanguages = new Vector();
		DatabaseConnector dc = null;
		debugOut("In getCollectionsLanguages().");

		try
		{
			dc = getDatabaseConnector();
			SqlQueryGenerator sqg = getQueryGenerator();
			if(useDistinctKeyword)
			{
				// The query generator's keyword is set to DISTINCT directly, not to the
				// distinctKeyword field. The contains check below removes duplicate language and
				// country pairs in any case, including when DISTINCT is not used.
				sqg.setDistinctKeyword("DISTINCT");
			}
			// Only the language and country columns are read, ordered by language, so each row
			// becomes one Locale.
			sqg.addTable(US_TABLE_COLLECTIONS, null, new String[] {"LanguageCode", "CountryCode"});
			sqg.addOrderBy(US_TABLE_COLLECTIONS, "LanguageCode");

			dc.setQuery(sqg.getQuery());

			debugOut("Languages query: \n" + dc.getQuery(), Debug.HIGH);

			dc.runQuery();

			if (dc.more())
			{
				while (dc.more())
				{
					Locale language = new Locale(dc.getFieldByName("LanguageCode"),
												  dc.getFieldByName("CountryCode"));
					if (!allLanguages.contains(language))
					{
						allLanguages.addElement(language);
					}

					dc.next();
				}
			}

			dc.close();
		}
		catch (Exception ex)
		{
			// Any database failure is only logged. The Locales gathered so far are returned,
			// possibly an empty Vector and never null. The connection is not closed on that path.
			debugOut("Exception in getCollectionsLanguages(): " + ex);
		}

		return allLanguages;
	}

	/**
	 * Returns a Vector of all the UserServerUser records in the database.
	 */
	public Vector getUserRecords()
	{
		return userServerUserHandler.getRecords();
	}

	/**
	 * Returns the next valid UserID to use for a new UserServerUser.
	 */
	public int getNextValidUserID()
	{
		return userServerUserHandler.getNextValidID();
	}

	/**
	 * Returns a Vector of all the UserServerUserGroup records in the database.
	 */
	public Vector getUserGroupRecords()
	{
		return userServerUserGroupHandler.getRecords();
	}

	/**
	 * Returns a Vector of all the UserServerShare records in the database.
	 */
	public Vector getUserShareRecords()
	{
		return userServerUserShareHandler.getRecords();
	}

	/**
	 * Returns the next valid UserGroupID to use for a new UserServerUserGroup.
	 */
	public int getNextValidUserGroupID()
	{
		return userServerUserGroupHandler.getNextValidID();
	}

	/**
	 * Returns the next valid ShareID to use for a new UserServerShare.
	 */
	public int getNextValidShareID()
	{
		return userServerUserShareHandler.getNextValidID();
	}

	/////////////////////////
	// Debugging methods
	/////////////////////////

	/**
	 * Prints the specified debugging message at the specified debug level.
	 */
	protected void debugOut(String msg, int level)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + msg, level);
	}

	/**
	 * Prints the specified debugging message at debug level 3.
	 */
	protected void debugOut(String msg)
	{
		// The default debug level here is 3, not the 2 used by UserServer.debugOut.
		Debug.debugOut(COMPONENT_CODE + ": " + msg, Debug.HIGH);
	}
}
