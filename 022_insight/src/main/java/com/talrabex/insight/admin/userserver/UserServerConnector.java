/*
 * Connects the administrator to the UserServer database and routes record work to one handler per
 * record kind. The constructor reads the database-connector generator and connect string from the
 * supplied properties, settles the distinct keyword, then builds the four handlers, each given
 * this connector. commitRecord and deleteRecord choose a handler by the record's runtime type, and
 * the record-list and next-ID methods hand their work to those same handlers.
 * getCollectionsLanguages is the only method that builds and runs its own query. Every other
 * method relies on the constructor having filled the handler fields, which start out null.
 */
package com.talrabex.insight.admin.userserver;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.RecordDeleteFailedException;
import com.talrabex.insight.admin.userserver.collection.UserServerCollection;
import com.talrabex.insight.admin.userserver.collection.UserServerCollectionRecordHandler;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroup;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserGroupRecordHandler;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserProfile;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserProfileRecordHandler;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUserRecordHandler;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class UserServerConnector extends AdministeredServerConnector

{



	// Constants

	public static String US_TABLE_COLLECTIONS = "Collections";

	public static String US_TABLE_VIRTUAL_COLLECTION_MAP = "VirtualCollectionMap";

	public static String US_TABLE_USER_LIST = "UserList";

	public static String US_TABLE_USER_GROUPS = "UserGroups";

	public static String US_TABLE_USER_GROUP_SERVER_MAP = "UserGroupServerMap";

	public static String US_TABLE_USER_GROUP_PROFILES = "UserGroupProfiles";

	public static String US_TABLE_USER_GROUP_PROFILE_MAP = "UserGroupProfileMap";



	// Members

	protected UserServerCollectionRecordHandler userServerCollectionHandler = null;

	protected UserServerUserRecordHandler userServerUserHandler = null;

	protected UserServerUserGroupRecordHandler userServerUserGroupHandler = null;

	protected UserServerUserProfileRecordHandler userServerUserProfileHandler = null;



	//--------------------------------------------------------------------------------------------------------------



	public UserServerConnector(UserServer server, Properties configFileProperties)

	{

		// Set before anything else so that every message from debugOut in this class carries this
		// prefix.
		COMPONENT_CODE = "UserServerConnector";

		this.server = server;

		// The generator is chosen from the same properties that supply the connect string on the
		// next line, so one configuration drives both.
		dbConnectorGenerator = DatabaseConnectorGenerator.getCustomGenerator(configFileProperties);

		setConnectString(configFileProperties.getProperty(server.getConnectStringKey()));

		// Order matters: the no-distinct check below runs second and wins, so msAccessMode true
		// with useDistinctKeyword false leaves the keyword as "".
		if (msAccessMode)

		{

			distinctKeyword = "DISTINCTROW";

		}

		if (!useDistinctKeyword)

		{

			distinctKeyword = "";

		}



		// Created last, once the connection settings are in place, so each handler holds a fully
		// configured connector.
		userServerCollectionHandler = new UserServerCollectionRecordHandler(this);

		userServerUserHandler = new UserServerUserRecordHandler(this);

		userServerUserGroupHandler = new UserServerUserGroupRecordHandler(this);

		userServerUserProfileHandler = new UserServerUserProfileRecordHandler(this);

	}



	//--------------------------------------------------------------------------------------------------------------



	public void commitRecord(DatabaseRecord r)

		throws RecordCommitFailedException

	{

		// A null record is silently ignored; no handler is called and no exception is thrown.
		if (r != null)

		{

			// The first matching instanceof test wins, and any record that is none of the four
			// kinds falls through to the superclass, which can still throw
			// RecordCommitFailedException.
			if (r instanceof UserServerCollection)

			{

				userServerCollectionHandler.commitRecord(r);

			}

			else if (r instanceof UserServerUser)

			{

				userServerUserHandler.commitRecord(r);

			}

			else if (r instanceof UserServerUserGroup)

			{

				userServerUserGroupHandler.commitRecord(r);

			}

			else if (r instanceof UserServerUserProfile)

			{

				userServerUserProfileHandler.commitRecord(r);

			}

			else

			{

				super.commitRecord(r);

			}

		}

	}



	//--------------------------------------------------------------------------------------------------------------



	public void deleteRecord(DatabaseRecord r)

		throws RecordDeleteFailedException

	{

		// Mirrors commitRecord: null is ignored, the four record kinds go to their handlers, and
		// anything else goes to the superclass.
		if (r != null)

		{

			if (r instanceof UserServerCollection)

			{

				userServerCollectionHandler.deleteRecord(r);

			}

			else if (r instanceof UserServerUser)

			{

				userServerUserHandler.deleteRecord(r);

			}

			else if (r instanceof UserServerUserGroup)

			{

				userServerUserGroupHandler.deleteRecord(r);

			}

			else if (r instanceof UserServerUserProfile)

			{

				userServerUserProfileHandler.deleteRecord(r);

			}

			else

			{

				super.deleteRecord(r);

			}

		}

	}



	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns a Vector of UserServerCollection records from

	 *  the database for this UserServer

	 */

	public Vector getCollectionRecords()

	{

		return userServerCollectionHandler.getRecords();

	}



	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns the next valid ID to be associated with a new collection.

	 */

	public int getNextValidCollectionID()

	{

		// The handler works out the ID; UserServerNode uses it when it creates a new, not yet
		// committed collection.
		return userServerCollectionHandler.getNextValidID();

	}



	//--------------------------------------------------------------------------------------------------------------



	public Vector getCollectionsLanguages()

	{

		Vector locales = new Vector();

		Locale l = null;

		DatabaseConnector dbc = null;

		SqlQueryGenerator qg = null;



		debugOut("In getCollectionsLanguages().");



		try

		{

			dbc = getDatabaseConnector();



			qg = getQueryGenerator();



			// This query sets the literal "DISTINCT" rather than the distinctKeyword field chosen
			// in the constructor, and sets nothing when useDistinctKeyword is false.
			if (useDistinctKeyword)

			{

				qg.setDistinctKeyword("DISTINCT");

			}



			// Only the LanguageCode and CountryCode columns of Collections are read, and the rows
			// are ordered by language so locales come back grouped by language.
			qg.addTable(US_TABLE_COLLECTIONS,

				null, new String[] {

					 "LanguageCode"

					,"CountryCode"

				});

			qg.addOrderBy(US_TABLE_COLLECTIONS, "LanguageCode");



			dbc.setQuery(qg.getQuery());



			debugOut("Languages query: \n" + dbc.getQuery(), 3);



			dbc.runQuery();



			if (dbc.more())

			{

				while (dbc.more())

				{

					// Each row becomes a Locale; two collections tagged en/US give equal Locale
					// objects, so the contains check keeps only one. This removes duplicates even
					// when the query returns repeated rows.
					l = new Locale(dbc.getFieldByName("LanguageCode"),

						dbc.getFieldByName("CountryCode"));



					if (!locales.contains(l))

					{

						locales.addElement(l);

					}



					dbc.next();

				}

			}



			dbc.close();

		}

		catch (Exception e)

		{

			// Every exception is caught and only logged, so the caller gets whatever locales were
			// gathered before the failure, or an empty Vector if the query never ran.
			debugOut("Exception in getCollectionsLanguages(): " + e);

		}



		return locales;

	}

	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns a Vector of UserServerUser records from

	 *  the database for this UserServer

	 */

	public Vector getUserRecords()

	{

		return userServerUserHandler.getRecords();

	}



	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns the next valid ID to be associated with a new user.

	 */

	public int getNextValidUserID()

	{

		return userServerUserHandler.getNextValidID();

	}



	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns a Vector of UserServerUserGroup records from

	 *  the database for this UserServer

	 */

	public Vector getUserGroupRecords()

	{

		return userServerUserGroupHandler.getRecords();

	}



	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns the next valid ID to be associated with a new user group.

	 */

	public int getNextValidUserGroupID()

	{

		return userServerUserGroupHandler.getNextValidID();

	}



	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns a Vector of UserServerUserProfile records from

	 *  the database for this UserServer

	 */

	public Vector getUserProfileRecords()

	{

		return userServerUserProfileHandler.getRecords();

	}



	//--------------------------------------------------------------------------------------------------------------



	/**

	 *  Returns the next valid ID to be associated with a new user profile.

	 */

	public int getNextValidUserProfileID()

	{

		return userServerUserProfileHandler.getNextValidID();

	}



	//--------------------------------------------------------------------------------------------------------------



	protected void debugOut(String message, int debugLevel)

	{

		// Adds the component prefix and passes the caller's level through to Debug unchanged.
		Debug.debugOut(COMPONENT_CODE + ": " + message, debugLevel);

	}



	//--------------------------------------------------------------------------------------------------------------



	protected void debugOut(String message)

	{

		// The one-argument form always logs at level 3, the same level the languages query text is
		// logged at.
		Debug.debugOut(COMPONENT_CODE + ": " + message, 3);

	}







}
