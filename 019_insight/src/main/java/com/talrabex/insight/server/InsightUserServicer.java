package com.talrabex.insight.server;

import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.UserGroupKey;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import com.talrabex.insight.server.usergroup.UserKey;
import com.talrabex.insight.server.usergroup.UserShareKey;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handler object for the InsightUserServer.  It is passed an accepted
 * socket and an existing databaseConnectString.
 */

public class InsightUserServicer implements Runnable,
										InsightUserServicerCommands,
										InsightTableNames
{
	/** This is how long (in milliseconds) the user servicer will wait for input */
	protected static final int WAIT_LIMIT = 10000;

	/** This is how long (in milliseconds) the user servicer will wait between checks for input  ***/
	protected static final int WAIT_PAUSE = 200;

	/** A user key list with no user/group/share filtering **/
	protected static final int ALL_USERS = 0;

	/** A user key list filtered by a specific user group name **/
	protected static final int FILTER_USERS_BY_GROUP = 1;

	/** A user key list filtered by a specific share name **/
	protected static final int FILTER_USERS_BY_SHARE = 2;

	/** The folder under which Locale files should be searched for  **/
	protected static final String LOCALE_FILE_DIR = "Locale-Files";

	private static final Set LOCKED_USERS = Collections.synchronizedSet(new HashSet());

	private static final Set LOCKED_GROUPS = Collections.synchronizedSet(new HashSet());

	private static final Set LOCKED_SHARES = Collections.synchronizedSet(new HashSet());

	private static final Object NEW_AUTHORIZATION_ENTITY_LOCK = new Object();

	/** the trinity client's socket */
	protected Socket theSocket;

	protected String ipAddress, internalIPAddress;
	protected ObjectInputStream ois;
	protected ObjectOutputStream oos;
	protected InsightUserServer ius;
	protected String connectString;

    /** Returns the plural suffix for words depending on the amount of results:
	 * s for all values not equal to 1, nothing for 1.
	 * @param amount the amount of things
	 * @return the proper plural ending
	 */
	public static String pluralize(int amount)
	{
		if (amount == 1) return "";
		else return "s";
	}

    /** Local cache of InsightResourceBundles. **/
    protected Vector resourceBundles = new Vector();
    private boolean useDistinctKeyword = true;
    protected InsightVersion clientVersion;

	/** Creates an servicer with the given connection */
	public InsightUserServicer(Socket theSocket, String connectString, InsightUserServer ius)
	{
		super();
		this.ius = ius;
		this.theSocket = theSocket;
		this.connectString = connectString;
		ipAddress = this.theSocket.getInetAddress().getHostAddress();
		useDistinctKeyword = ius.USE_DISTINCT_KEYWORD;
		internalIPAddress = this.theSocket.getLocalAddress().getHostAddress();
	}

	/**
	 * Handles incoming requests until an end request is read or no more
	 * input arrives.
	 */
   	public void run()
	{
		int request;
		int requestNumber = 0; // the number of requests received: for debugging
		boolean proceed = true;
		InputStream tempIS = null;
		OutputStream tempOS = null;
		try
		{
			tempIS = theSocket.getInputStream();
			tempOS = theSocket.getOutputStream();
			debugOut("waiting for input");
			if (InsightUtilities.waitForInput(tempIS, WAIT_PAUSE, WAIT_LIMIT) > 0)
			{
				oos = InsightPkgRemoverOutputStream.getInstance(tempOS);
				ois = new InsightPkgSetterInputStream(tempIS);
				// only the classes that clients send: the project's, java.lang, java.util, java.math, java.sql, and the awt and time zone classes in them
				ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.talrabex.insight.**;java.lang.*;java.util.*;java.math.*;java.sql.*;java.awt.Color;java.awt.Dimension;java.awt.Font;java.awt.Point;java.awt.Rectangle;sun.util.calendar.ZoneInfo;!*"));
			} //end if
			else
			{
				debugOut("no data found on input stream");
				proceed = false;
			} //end else

			while (proceed)
			{
				// ask for a request
				requestNumber++;
				debugOut("Asking for request #" + requestNumber + ".");
				if (InsightUtilities.waitForInput(tempIS, WAIT_PAUSE, WAIT_LIMIT) > 0)
					request = ois.readInt();
				else
				{
					proceed = false;
					continue;
				} // end if/else for input check

				switch (request)
				{
					case 0: //closes this servicer
					{
						proceed = false;
						break;
					}
					case 3:
					{
						startSession();
						break;
					}
					case 14:
					{
						getLegacyCollections_5_0_07();
						break;
					}
					case 15:
					{
						getCollectionsLanguages();
						break;
					}
					case 16:
					{
						getInsightResourceBundle();
						break;
					}
					case 17:
					{
						getDefaultBGURL();
						break;
					}
					case 19:
					{
						getLegacyMedeCollections_5_0_07();
						break;
					}
					case 20:
					{
						getInsightUser();
						break;
					}
					case 21:
					{
						getCollectionsByUserGroups();
						break;
					}
					case 22:
					{
						getInsightSecuritySettings();
						break;
					}
					case 23:
					{
						getServerVersion();
						break;
					}
					case 24:
					{
						setClientVersion();
						break;
					}
					case 25:
					{
						getPresentationNames();
						break;
					}
					case 26:
					{
						getPresentation();
						break;
					}
					case 27:
					{
						this.getResourceBundle();
						break;
					}
					case 28:
					{
						getCollections();
						break;
					}
					case 29:
					{
						getMedeCollections();
						break;
					}
					case 30:
					{
						getUserGroupKeyList(null);
						break;
					}
					case 31:
					{
						getShareKeyList(null);
						break;
					}
					case 32:
					{
						getUserKeyList(null, ALL_USERS);
						break;
					}
					case 33:
					{
						getUserGroupsAndSharesForUser();
						break;
					}
					case 34:
					{
						getUserKeyListByGroup();
						break;
					}
					case 35:
					{
						getUserKeyListByShare();
						break;
					}
					case 36:
					{
						setUserShareRights();
						break;
					}
					case 37:
					{
						addUserToGroup();
						break;
					}
					case 38:
					{
						addUserToShare();
						break;
					}
					case 39:
					{
						removeUserFromGroup();
						break;
					}
					case 40:
					{
						removeUserFromShare();
						break;
					}
					case 41:
					{
						addAuthorizationEntity();
						break;
					}
					case 42:
					{
						removeAuthorizationEntity();
						break;
					}
					case 43:
					{
						getMasterServerList();
						break;
					}
					case 44:
					{
						getApplicationHelpBundle();
						break;
					}
					case 45:
					{
						authenticateUsernameAndPassword();
						break;
					}
					case 46:
					{
						addCollection();
						break;
					}
					case 47:
					{
						addCollectionToGroup();
						break;
					}
					case 48:
					{
						getAuthorizationEntityInfo();
						break;
					}
					case 49:
					{
						saveAuthorizationEntity();
						break;
					}
					case 6:
					{
						getImageGroupFileList();
						break;
					}
					case 7:
					{
						getImageGroupFile();
						break;
					}
					case 8:
					{
						saveImageGroupFile();
						break;
					}
					case 9:
					{
						deleteImageGroupFile();
						break;
					}
					case 13:
					{
						doesImageGroupFileExist();
						break;
					}
					case 11:
					{
						getLegacyShareList_5_0_07();
						break;
					}
					case 18:
					{
						getDefaultFuzzyHelpMessage();
						break;
					}
				} //end switch(request)
			} //end while (proceed)
		} //end try
		catch (Exception e)
		{
			debugOut("Exception during communication:\n" + InsightUtilities.getStackTrace(e));
		} //end catch (Exception)

		finally
		{
			debugOut("Closing.");
 			try { theSocket.close(); }
			catch (IOException e){ debugOut("IOException on theSocket.close()."); }
			try { if (ois != null) ois.close(); }
			catch (IOException e){ debugOut("IOException on ois.close()."); }
			try { if (oos != null) oos.close(); }
			catch (IOException e){ debugOut("IOException on oos.close()."); }
			debugOut("Servicer thread closed for address: " + ipAddress);
		} //end finally
	} //end run()

	protected void log(String logMsg)
	{
		ius.log(logMsg);
	}

	/**
	 * Sends the server's version of the Insight system to the client.
	 */
	protected void getServerVersion()
	{
		debugOut("in getServerVersion().");
		try
		{
			oos.writeObject(new InsightVersion());
			oos.flush();
		} // end try

		catch (Exception exc)
		{
			debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
	} // End getServerVersion()

	/**
	 * Stores the sent version of the Insight Trinity system from the connected client.
	 */
	protected void setClientVersion()
	{
		debugOut("in setClientVersion().");
		try
		{
			clientVersion = (InsightVersion)ois.readObject();
			debugOut("Setting client version: " + clientVersion);
		} // end try

		catch (Exception exc)
		{
			debugOut("Exception in setClientVersion():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
	} // End setClientVersion()

	/**
	 * Logs the client into the IUS.  Does nothing else
	 */
	protected void startSession()
	{
		debugOut("in startSession().");

		Object lock = null;
		try
		{
			// Read in the login info
			String username = (String)ois.readObject();
			String password = (String)ois.readObject();

			// A third value is sent by the client and is not used
			String collectionName = (String)ois.readObject();

			// Activate locks for the user
			lock = getUserManagementLock(username, null, null);

			// write result code
			oos.writeInt(30);

			// log event
			log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + username + "," + "Mimic Session");

			// flush out
			oos.flush();
		}// end try

		catch (Exception e)
		{
			debugOut("Exception in startSession():\n" + InsightUtilities.getStackTrace(e));
		}// end catch (Exception)

		finally
		{
		    releaseUserManagementLock(lock);
        } // end finally
	}//end startSession()

	/**
	 * Sends the collections available to the requested user to the client.
	 * @param medeOnly If only MEDE enabled collections should be returned
	 * @param legacyOnly If only legacy collections should be returned
	 */
	private void getCollections(boolean medeOnly, boolean legacyOnly)
	{
		debugOut("in getCollections().");
		// a Vector-list of collections
		Vector collections = new Vector();
		DatabaseConnector jdbc = null;
		try
		{
			// read in the info
			String username = (String)ois.readObject();
			String password = (String)ois.readObject();
			debugOut("Retrieving available collections for " + username);

			log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + username + "," + "Retrieving collections");

			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			if (useDistinctKeyword)
				coll_query.setDistinctKeyword("DISTINCT");

			String[] userFields = {"UserID", "UserName"};
			coll_query.addTable("UserList", null, userFields);

			coll_query.addTable("Collections", null, "*");
			coll_query.addTable("UserGroups", null, "*");

			coll_query.addJoin("UserList", "UserGroupMap", "userID", 0);
			coll_query.addJoin("UserGroupMap", "UserGroups", "GroupID", 0);
			coll_query.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
			coll_query.addJoin("UserGroupServerMap", "Collections", "ServerID", 0);

			// add the where clause for the username and (optionally) password
			if (password != null)
			{
				coll_query.appendToWhere("((UserList.UserName='"
										+ SqlQueryGenerator.escapeQuotes(username) + "')"
										+ " AND (UserList.Password='"
										+ SqlQueryGenerator.escapeQuotes(password) + "'))");
			} //end if (password != null)
			else
			{
				coll_query.appendToWhere("(UserList.UserName='"
										+ SqlQueryGenerator.escapeQuotes(username) + "')");
			} //end else (password == null)

			if (medeOnly)
			{
				coll_query.appendToWhere("(Collections.MedeEnabled=1)");
			}

			if (legacyOnly)
				coll_query.appendToWhere("(Collections.Type = 0)");

			coll_query.addOrderBy("Collections", "CollectionName");

			jdbc.setQuery(coll_query.getQuery());
			debugOut("Collections query: \n" +jdbc.getQuery(), 3);

			jdbc.runQuery();
			TrinityCollectionInfo c = null;
			if (jdbc.more())
			{
				while (jdbc.more())
				{
					// add it to the list
					c = null;
					int userID = jdbc.getIntegerField("UserID");
					String uName = jdbc.getFieldByName("UserName");
					String instID = jdbc.getFieldByName("InstitutionID");
					String collID = jdbc.getFieldByName("CollectionID");
					String vcID = jdbc.getFieldByName("VCID");
					int serverID = jdbc.getIntegerFieldByName("ServerID");
					String collName = jdbc.getFieldByName("CollectionName");
					String groupName = jdbc.getFieldByName("GroupName");
					String groupCodeKey = jdbc.getFieldByName("GroupCodeKey");

					if(jdbc.getIntegerFieldByName("IsVirtualCollection") == 1)
					{
						c = getVirtualCollection(userID, uName, instID, collID, vcID, serverID, collName, groupName, groupCodeKey, userID);
					} // end if (virtualCOllection)

					else
					{
						c = new TrinityCollectionInfo(userID,
													 uName,
													 instID,
													 collID,
													 serverID,
													 collName,
													 jdbc.getFieldByName("ServerAddress"),
													 jdbc.getIntegerFieldByName("ServerPort"),
													 groupName, groupCodeKey, userID);
						c.setUserServerRecordType(jdbc.getIntegerField("Type"));
					} // end else

					if(c == null)
					{
						jdbc.next();
						continue;
					} // end if

					if(!legacyOnly)
					{
						List shareList = getShareListByUserID(userID);
						c.userGroupShells = (UserGroupShell[])shareList.toArray(new UserGroupShell[0]);
					} // end if
					c.setGroupDisplayName(jdbc.getFieldByName("DisplayName"));

					String langCode = null;
					String countryCode = null;
					try
					{
						langCode = jdbc.getFieldByName("LanguageCode");
						countryCode = jdbc.getFieldByName("CountryCode");
					}
					catch(Exception e)
					{
						langCode = System.getProperty("user.language", "en");
						countryCode = System.getProperty("user.region", "US");
					} // end catch
					
					if(langCode == null || langCode.length() == 0 || countryCode == null || countryCode.length() == 0)
					{
						langCode = System.getProperty("user.language", "en");
						countryCode = System.getProperty("user.region", "US");
					}
					
					Locale locale = null;
					if(langCode != null && langCode.length() > 0 && countryCode != null && countryCode.length() > 0)
					{
						locale = new Locale(langCode, countryCode);
					}
					

					if(locale != null)
						c.setLocaleUserServer(locale);

					c.setSessionGroupName(c.getUserGroupName());
					c.setSessionCodeKey(c.getUserGroupCodeKey());

					// Read in the Collection's Unique ID
					try
					{
						c.setCollectionUniqueID(jdbc.getStringField("CollectionUniqueID"));
					} // end try

					catch (Exception exc)
					{
						// Nothing to do.  Field may not exist in database
					} // end catch (Exception)

					debugOut("InstitutionID: " + c.getInstitutionID() + "  CollectionID: " +
						c.getCollectionID());

					if (!collections.contains(c))
					{	
						collections.addElement(c);
					}

					jdbc.next();
				} // End while
				log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + username + "," + "Authenticated" + "," + collections.size());
			} //end if (jdbc.more())
			else
			{
				log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + username + "," + "Invalid Login" + ",");
			} // end else

			jdbc.close();

			//send the collections and set status:
			oos.writeObject(collections);
			oos.writeBoolean(ius.assumeSynchronizedFieldStandards);
			
			oos.flush();
		} //end try

		catch (Exception e)
		{
			debugOut("Exception in getCollections():\n" + InsightUtilities.getStackTrace(e));
		} //end catch (Exception)

		finally
		{
			if (jdbc != null)
				jdbc.close();
		} // End finally
	} //end getCollections(boolean medeOnly, boolean legacyOnly)

	/**
	 * Sends all legacy collections (those of type = 0) to the client.
	 */
	protected void getLegacyCollections_5_0_07()
	{
		getCollections(false, true);
	} // End getLegacyCollections

	/**
	 * Sends all collections to the client.
	 */
	protected void getCollections()
	{
		getCollections(false, false);
	} // End getCollections()

	/**
	 * Sends the collections associated with the given user groups to the client
	 */
	protected void getCollectionsByUserGroups()
	{
		debugOut("in getCollectionsByUserGroups().");
		// a Vector-list of collections
		Vector collections = new Vector();
		DatabaseConnector jdbc = null;
		try
		{
			// read in the info
			int userID = -1;
			String username = (String)ois.readObject();
			String groupsAndShares = (String)ois.readObject();

			boolean medeOnly = false;
			if(InsightVersion.compareVersions(new InsightVersion(4, 0, 50), clientVersion,
											  8) == true)
			{
				debugOut("Reading value of medeOnly parameter.");
				medeOnly = ois.readBoolean();
			} // end if

			debugOut("Retrieving available collections for user: " + username + ", groupsAndShares: " + groupsAndShares);

			List parsedGroupsAndShares = parseUserGroupsAndShares(groupsAndShares);

			if(parsedGroupsAndShares.size() > 0)
			{

				// dispatch the connection and query objects
				jdbc = getDatabaseConnector();
				SqlQueryGenerator coll_query = getQueryGenerator();

				if (useDistinctKeyword)
					coll_query.setDistinctKeyword("DISTINCT");

				coll_query.addTable("Collections", null, "*");
				coll_query.addTable("UserGroups", null, "*");
				coll_query.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
				coll_query.addJoin("UserGroupServerMap", "Collections", "ServerID", 0);

				coll_query.appendToWhere("(UserGroups.GroupID IN ("+
												InsightUtilities.getUniqueListString
												((List)parsedGroupsAndShares.get(0))+
												"))");

				if(medeOnly == true)
				{
					coll_query.appendToWhere("(Collections.MedeEnabled = 1)");
				} // end if (medeOnly)

				if(InsightVersion.compareVersions(clientVersion, new InsightVersion(5, 0, 0),
												  8) == true)
				{
					coll_query.appendToWhere("Collections.Type = 0");
				} // end if
				
				coll_query.addOrderBy("Collections", "CollectionName");

				jdbc.setQuery(coll_query.getQuery());
				debugOut("Collections query: \n" +
							  jdbc.getQuery(), 3);

				jdbc.runQuerySafe();
				TrinityCollectionInfo c = null;
				if (jdbc.more())
				{
					while (jdbc.more())
					{
						// add it to the list
						c = null;

						if(jdbc.getIntegerField("IsVirtualCollection") == 1)
						{
							c = getVirtualCollection(userID,
													 username,
													 jdbc.getFieldByName("InstitutionID"),
													 jdbc.getFieldByName("CollectionID"),
													 jdbc.getFieldByName("VCID"),
													 jdbc.getIntegerFieldByName("ServerID"),
													 jdbc.getFieldByName("CollectionName"),
													 jdbc.getFieldByName("GroupName"),
													 jdbc.getFieldByName("GroupCodeKey"),
													 userID);
						} // end if (virtualCOllection)

						else
						{
							c = new TrinityCollectionInfo(userID,
														 username,
														 jdbc.getFieldByName("InstitutionID"),
														 jdbc.getFieldByName("CollectionID"),
														 jdbc.getIntegerFieldByName("ServerID"),
														 jdbc.getFieldByName("CollectionName"),
														 jdbc.getFieldByName("ServerAddress"),
														 jdbc.getIntegerFieldByName("ServerPort"),
														 jdbc.getFieldByName("GroupName"),
														 jdbc.getFieldByName("GroupCodeKey"),
														 userID);
							c.setUserServerRecordType(jdbc.getIntegerField("Type"));
						} // end else
						if(c == null)
						{
							jdbc.next();
							continue;
						} // end if

						c.userGroupShells = (UserGroupShell[])((List)parsedGroupsAndShares.get(1)).toArray(new UserGroupShell[0]);
						c.setGroupDisplayName(jdbc.getFieldByName("DisplayName"));

						String langCode = null;
						String countryCode = null;
						try
						{
							langCode = jdbc.getFieldByName("LanguageCode");
							countryCode = jdbc.getFieldByName("CountryCode");
						}
						catch(Exception e)
						{
							langCode = System.getProperty("user.language", "en");
							countryCode = System.getProperty("user.region", "US");
						} // end catch
						if(langCode == null || langCode.length() == 0 || countryCode == null || countryCode.length() == 0)
						{
							langCode = System.getProperty("user.language", "en");
							countryCode = System.getProperty("user.region", "US");
						}
						Locale locale = null;
						if(langCode != null && langCode.length() > 0 && countryCode != null && countryCode.length() > 0)
						{
							locale = new Locale(langCode, countryCode);
						}

						if(locale != null)
							c.setLocaleUserServer(locale);

						c.setSessionGroupName(c.getUserGroupName());
						c.setSessionCodeKey(c.getUserGroupCodeKey());

						// Read in the Collection's Unique ID
						try
						{
							c.setCollectionUniqueID(jdbc.getStringField("CollectionUniqueID"));
						} // end try

						catch (Exception exc)
						{
							// Nothing to do.  Field may not exist in database
						} // end catch (Exception)

						debugOut("InstitutionID: " + c.getInstitutionID() + "  CollectionID: " +
							c.getCollectionID());

						if (!collections.contains(c))
							collections.addElement(c);

						jdbc.next();
					} // End while
					log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + username + "," + "Authenticated" + "," + collections.size());
				} //end if (jdbc.more())
				else
				{
					log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + username + "," + "Invalid Login" + ",");
				} // end else

				jdbc.close();
			} // end if(parsedGroupsAndShares.size() > 0)
			else
			{
				log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + username + "," + "Invalid Login" + ",");
			} //end else

			//send the collections

			oos.writeObject(collections);
			oos.writeBoolean(ius.assumeSynchronizedFieldStandards);
			
			oos.flush();
		} //end try

		catch (Exception e)
		{
			debugOut("Exception in getCollectionsByUserGroupProfiles():\n" + InsightUtilities.getStackTrace(e));
		} //end catch (Exception)

		catch (Error e)
		{
			debugOut("Error in getCollectionsByUserGroupProfiles():\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			if (jdbc != null)
				jdbc.close();
		} // End finally
	} //end getCollectionsByUserGroups()

	/**
	 * parses a user group/share string set into a groups list (index 0) and shares list (index 1) and
	 * returns them
	 * @param groupsAndShares the String representation of the groups and shares requested
	 * @return a List containing the parsed values
	 */
	protected List parseUserGroupsAndShares(String groupsAndShares)
	{
		debugOut("parsing groups and shares string " + groupsAndShares);
		final String groupsAndSharesSeparatorStr = ":";
		final String groupSeparatorStr = ",";
		final String shareSeparatorStr = "/";
		List parsedGroupsAndShares = new ArrayList();

		if(groupsAndShares == null)
			return parsedGroupsAndShares;

		// need to parse the groups/shares together
		groupsAndShares = groupsAndShares.trim();

		if(groupsAndShares.equals("") || groupsAndShares.startsWith(groupsAndSharesSeparatorStr))
			return parsedGroupsAndShares;

		StringTokenizer mainTokenizer = new StringTokenizer(groupsAndShares,
															groupsAndSharesSeparatorStr);

		if(mainTokenizer.countTokens() > 2)
		{
			debugOut("poorly formed groups and shares string");
			return parsedGroupsAndShares;
		} // end if

		String groupString = mainTokenizer.nextToken().trim();
		String shareString = null;

		if(mainTokenizer.hasMoreTokens() == true)
			shareString = mainTokenizer.nextToken().trim();

		// Build list of groups
		Set groups = new HashSet();
		StringTokenizer groupTokenizer = new StringTokenizer(groupString,
															 groupSeparatorStr);
		while(groupTokenizer.hasMoreTokens() == true)
		{
			String nextGroupID = groupTokenizer.nextToken().trim();

			if(nextGroupID.equals(""))
				continue;

			Integer groupIDInt = null;
			try
			{
				groupIDInt = new Integer(nextGroupID);
			} // end try
			catch(NumberFormatException nfe)
			{
				// Try to load the group ID based on name
				groupIDInt = new Integer(getUserGroupID(nextGroupID));
				if(groupIDInt.equals(new Integer(0)))
				{
					debugOut("no group id for name " + nextGroupID);
					groupIDInt = null;
				} // end if
			} // end catch (NFE)
			if(groupIDInt != null)
				groups.add(groupIDInt);
		} // end while

		// Check to see if any groups were added
		if(groups.size() == 0)
		{
			return parsedGroupsAndShares;
		} // end if

		else
		{
			List sortedGroups = new ArrayList(groups);
			Collections.sort(sortedGroups);
			parsedGroupsAndShares.add(sortedGroups);
		} // end else

		// Get the Shares
		Set shares = new HashSet();
		List shareList = new ArrayList();

		// Check for any shares
		if(shareString != null)
		{
			StringTokenizer shareTokenizer = new StringTokenizer(shareString,
																 groupSeparatorStr);

			while(shareTokenizer.hasMoreTokens() == true)
			{
				String nextShareID = shareTokenizer.nextToken().trim();

				if(nextShareID.equals(""))
					continue;

				StringTokenizer tempShareTokenizer = new StringTokenizer(nextShareID,
																		 shareSeparatorStr);

				String mainShareToken = tempShareTokenizer.nextToken().trim();

				Integer shareIDInt = null;
				UserGroupShell ugs = null;
				try
				{
					shareIDInt = new Integer(mainShareToken.trim());
					ugs = getShare(shareIDInt.intValue());
				} // end try

				catch (NumberFormatException nfe)
				{
					ugs = getShare(mainShareToken);
				} // end catch

				// If this has been added,
				// we'll get a null value in the if statement
				if (ugs != null && shares.add(new Integer(ugs.getShareID())))
				{
					// Check for priv settings
					if(tempShareTokenizer.hasMoreTokens() == true)
					{
						String privString = tempShareTokenizer.nextToken().trim().toLowerCase();

						if(privString.indexOf('w') != -1)
							ugs.setWritePriv(true);

						if(privString.indexOf('d') != -1)
							ugs.setDeletePriv(true);

						if(privString.indexOf('c') != -1)
							ugs.setCreateFolderPriv(true);
					} // end if (privs)

					shareList.add(ugs);
				} // end if (add successful)
			} // end while (more tokens)
		} // end if
		parsedGroupsAndShares.add(shareList);
		return parsedGroupsAndShares;
	} // end parseUserGroupsAndShares(String)

	/**
	 * Returns the ID number of the specified user group profile.
	 * @param userGroupProfileName The name of the user group profile
	 * @return The ID number associated with the user group profile
	 */
	protected int getUserGroupProfileID(String userGroupProfileName)
	{
		int userGroupProfileID = 0;

		DatabaseConnector jdbc = null;
		try
		{
			debugOut("Retrieving user group profile ID for " + userGroupProfileName);

			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			if (useDistinctKeyword)
				coll_query.setDistinctKeyword("DISTINCT");

			coll_query.addTable("UserGroupProfiles", null, "UserGroupProfileID");

			// add the where clause for the name
			coll_query.appendToWhere("UserGroupProfileName = '" +
									 InsightBackendConnector.escapeQuotes(userGroupProfileName) + "'");

			coll_query.addOrderBy("UserGroupProfiles", "UserGroupProfileID");

			jdbc.setQuery(coll_query.getQuery());
			debugOut("Get user group profile ID query: \n" +
					 jdbc.getQuery(), 3);
			jdbc.runQuerySafe();

			if(jdbc.more())
			{
				userGroupProfileID = jdbc.getIntegerField("UserGroupProfileID");
			} // end if to retrieve user group profile id
		} // end try

		catch (Exception exc)
		{
			debugOut("Exception in getUserGroupProfileID():\n" +
				InsightUtilities.getStackTrace(exc));
		} // end catch

		catch (Error err)
		{
			debugOut("Error in getUserGroupProfileID():\n" +
				InsightUtilities.getStackTrace(err));
		} // end catch (Error)

		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally

		return userGroupProfileID;
	} // End getUserGroupProfileID(String)

	/**
	 * Returns the ID number of the specified user share.
	 * @param userShareName The name of the user share
	 * @return The ID number associated with the user share
	 */
	protected int getUserShareID(String userShareName)
	{
		int userShareID = 0;

		DatabaseConnector jdbc = null;
		try
		{
			debugOut("Retrieving user share ID for " + userShareName);

			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			coll_query.addTable("UserShares", null, "ShareID");

			// add the where clause for the name
			coll_query.appendToWhere("ShareName = '" +
									 InsightBackendConnector.escapeQuotes(userShareName) + "'");

			jdbc.setQuery(coll_query.getQuery());
			debugOut("Get user share ID query: \n" +
					 jdbc.getQuery(), 3);
			jdbc.runQuerySafe();

			if(jdbc.more())
			{
				userShareID = jdbc.getIntegerField("ShareID");
			} // end if to retrieve user share id
		} // end try

		catch (Exception exc)
		{
			debugOut("Exception in getUserShareID():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch

		catch (Error err)
		{
			debugOut("Error in getUserShareID():\n" + InsightUtilities.getStackTrace(err));
		} // end catch (Error)

		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally

		return userShareID;
	}

	/**
	 * Returns the ID number of the specified user group.
	 * @param userGroupName The name of the user group
	 * @return The ID number associated with the user group
	 */
	protected int getUserGroupID(String userGroupName)
	{
		int userGroupID = 0;

		DatabaseConnector jdbc = null;
		try
		{
			debugOut("Retrieving user group ID for " + userGroupName);

			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			if (useDistinctKeyword)
				coll_query.setDistinctKeyword("DISTINCT");

			coll_query.addTable("UserGroups", null, "GroupID");

			// add the where clause for the name
			coll_query.appendToWhere("GroupName = '" +
									 InsightBackendConnector.escapeQuotes(userGroupName) + "'");

			coll_query.addOrderBy("UserGroups", "GroupID");

			jdbc.setQuery(coll_query.getQuery());
			debugOut("Get user group ID query: \n" +
					 jdbc.getQuery(), 3);
			jdbc.runQuerySafe();

			if(jdbc.more())
			{
				userGroupID = jdbc.getIntegerField("GroupID");
			} // end if to retrieve user group id
		} // end try

		catch (Exception exc)
		{
			debugOut("Exception in getUserGroupID():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)

		catch (Error err)
		{
			debugOut("Error in getUserGroupID():\n" + InsightUtilities.getStackTrace(err));
		} // end catch (Error)

		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally

		return userGroupID;
	} // End getUserGroupID(String)

	/**
	 * Returns the ID number of the specified user group.
	 * @param userGroupProfileID The ID of the user group profile to extract the priv group id from
	 * @return The ID number associated with the user group owned by the user group profile
	 */
	protected int getUserGroupIDFromProfile(int userGroupProfileID)
	{
		int userGroupID = 0;

		DatabaseConnector jdbc = null;
		try
		{
			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			if (useDistinctKeyword)
				coll_query.setDistinctKeyword("DISTINCT");

			coll_query.addTable("UserGroupProfiles", null, "UserGroupID");

			// add the where clause for the profile id
			coll_query.appendToWhere("UserGroupProfileID = " + userGroupProfileID);

			coll_query.addOrderBy("UserGroupProfiles", "UserGroupID");

			jdbc.setQuery(coll_query.getQuery());
			debugOut("Get user group ID query: \n" +
					 jdbc.getQuery(), 3);
			jdbc.runQuerySafe();

			if(jdbc.more())
			{
				userGroupID = jdbc.getIntegerField("UserGroupID");
			} // end if to retrieve user group id
		} // end try

		catch (Exception exc)
		{
			debugOut("Exception in getUserGroupID():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)

		catch (Error err)
		{
			debugOut("Error in getUserGroupID():\n" + InsightUtilities.getStackTrace(err));
		} // end catch (Error)

		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally

		return userGroupID;
	} // End getUserGroupIDFromProfile(int)

	/**
	 * Sends all the MEDE-enabled collections in the database to the client.
	 */
	protected void getMedeCollections()
	{
		getCollections(true, false);
	} // end getMedeCollections()

	/**
	 * Sends all the MEDE-enabled legacy collections in the database to the client.
	 */
	protected void getLegacyMedeCollections_5_0_07()
	{
		getCollections(true, true);
	} // End getLegacyMedeCollections_5_0_07()

	/**
	 * Returns whether or not the given username and password is valid
	 * within the IUS.
	 */
	protected void authenticateUsernameAndPassword()
	{
		debugOut("in authenticateUsernameAndPassword().");
		DatabaseConnector jdbc = null;
		try
		{
			String username = (String)ois.readObject();
			String password = (String)ois.readObject();

			SqlQueryGenerator coll_query = getQueryGenerator();

			coll_query.addTable("UserList", null, "*");
			coll_query.appendToWhere("UserList.UserName = '" +
				SqlQueryGenerator.escapeQuotes(username) + "'");
			coll_query.appendToWhere("UserList.Password = '" +
				SqlQueryGenerator.escapeQuotes(password) + "'");

			jdbc = getDatabaseConnector();
			jdbc.setQuery(coll_query.getQuery());
			jdbc.runQuery();

			if(jdbc.more())
			{
				oos.writeBoolean(true);
			} // end if (valid username/password)

			else
			{
				oos.writeBoolean(false);
			} // end else

			jdbc.close();

			oos.flush();
		} // end try

		catch (Exception exc)
		{
			debugOut("Exception in authenticateUsernameAndPassword():\n" +
				InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)

		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally
	} // End authenticateUsernameAndPassword()

	protected void getInsightUser()
	{
		debugOut("in getInsightUser().");
		DatabaseConnector jdbc = null;
		Object lock = null;
		try
		{
			String username = (String)ois.readObject();

			lock = getUserManagementLock(username, null, null);

			debugOut("Retrieving user object for " + username);

			SqlQueryGenerator coll_query = getQueryGenerator();

			if (useDistinctKeyword)
				coll_query.setDistinctKeyword("DISTINCT");

			String[] allFields = {"*"};
			coll_query.addTable("UserList", null, allFields);
			coll_query.appendToWhere("UserList.UserName = '" +
					InsightBackendConnector.escapeQuotes(username) + "'");
			coll_query.addOrderBy("UserList", "UserID");

			InsightUser iu = new InsightUser();
			jdbc = getDatabaseConnector();
			jdbc.setQuery(coll_query.getQuery());

			debugOut("Insight user query: \n" + jdbc.getQuery(), 3);

			jdbc.runQuery();
			boolean success = false;

			if (jdbc.more())
			{
				success = true;

				iu.setUserID(jdbc.getIntegerField("UserID"));
				iu.setPassword(null);
				iu.setLoginName(jdbc.getFieldByName("UserName"));
				iu.setFirstName(jdbc.getFieldByName("FirstName"));
				iu.setLastName(jdbc.getFieldByName("LastName"));
				iu.setOrganization(jdbc.getFieldByName("Organization"));
				iu.setEmail(jdbc.getFieldByName("Email"));
				iu.setAddress(jdbc.getFieldByName("Address"));
				iu.setCity(jdbc.getFieldByName("City"));
				iu.setState(jdbc.getFieldByName("State"));
				iu.setPostalCode(jdbc.getFieldByName("PostalCode"));
				iu.setCountry(jdbc.getFieldByName("Country"));
				iu.setPhone(jdbc.getFieldByName("Phone"));

				iu.setCreatedTimestamp(jdbc.getFieldByName("CreatedTimestamp"));
			} // End if jdbc.more()

			jdbc.close();

			if(success)
			{
				coll_query = getQueryGenerator();
				coll_query.addTable("IAAdministrationAccounts", null, "ServerAdminPermissions");
				coll_query.appendToWhere("UserName = '" +
						SqlQueryGenerator.escapeQuotes(iu.getLoginName()) + "'");
				jdbc.setQuery(coll_query.getQuery());
				jdbc.runQuery();

				if(jdbc.more())
					iu.setUserServerPrivs(jdbc.getIntegerField("ServerAdminPermissions", 0));
				jdbc.close();
			} // end if (success)
			oos.writeObject(iu);
			oos.flush();
		} // End try

		catch (Exception exc)
		{
			debugOut("Exception in getInsightUser():\n" +
				InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)

		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(lock);
	    }
	} // End getInsightUser()

	/**
	 * Finds and sends the languages that all of the collections in the database
	 * use.
	 */
	protected void getCollectionsLanguages()
	{
		debugOut("in getCollectionsLanguages().");
		// a Vector-list of languages
		Vector languages = new Vector();
		DatabaseConnector jdbc = null;
		try
		{
			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			if (useDistinctKeyword)
				coll_query.setDistinctKeyword("DISTINCT");

			String[] languageFields = {"LanguageCode", "CountryCode"};
			coll_query.addTable("Collections", null, languageFields);
			coll_query.addOrderBy("Collections", "LanguageCode");

			jdbc.setQuery(coll_query.getQuery());
			debugOut("Languages query: \n" +
							  jdbc.getQuery(), 3);
			jdbc.runQuery();

			Locale _lang_new = null;
			if (jdbc.more())
			{
				while (jdbc.more())
				{
					// add it to the list
					_lang_new = null;

					String lang = jdbc.getFieldByName("LanguageCode");
					String country = jdbc.getFieldByName("CountryCode");

					debugOut("Language code: " + lang + ", Country code: " + country);

					if (lang != null && country != null)
					{
						_lang_new = new Locale(lang,
											   country);
						if (!languages.contains(_lang_new))
							languages.addElement(_lang_new);
					} // end if

					jdbc.next();
				} // end while
			} //end if (jdbc.more())
			jdbc.close();

			//send the languages
			oos.writeObject(languages);
			oos.flush();
		} //end try

		catch (Exception e)
		{
			debugOut("Exception in getCollectionsLanguages():\n" + InsightUtilities.getStackTrace(e));
		} //end catch (Exception)

		finally
		{
			if (jdbc != null)
				jdbc.close();
		} // End finally
	} //end getCollectionsLanguages()

	/**
	 * Retrieves an InsightResourceBundle from the local cache and sends it to
	 * the requesting Client.
	 */
	protected void getInsightResourceBundle()
	{
		debugOut("in getInsightResourceBundle().");

		try
		{
			// Read in the values
			String languageCode = (String)ois.readObject();
			String countryCode = (String)ois.readObject();
			int clientVersion = ois.readInt();

			boolean fileOutOfDate = true;
			InsightResourceBundle rb = null;

			rb = getCachedInsightBundle(languageCode, countryCode);

			// Check client with the Server's file
			if(rb != null)
			{
				// Set the file is up to date flag
				fileOutOfDate = (rb.version != clientVersion);
			} // End if(rb != null)

			debugOut("Retrieving bundle for language " + languageCode + ", country " + countryCode + ": " + fileOutOfDate);

			oos.writeBoolean(fileOutOfDate);

			if(fileOutOfDate)
			{
				oos.writeObject(rb);
			} // end if (out of date)

			oos.flush();
		} // end try

		catch (Exception exc)
		{
			// Print error message
			debugOut("Exception in getInsightResourceBundle():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
	} // End getInsightResourceBundle()

	/**
	 * Method to be used by clients to fetch a specific BaseResourceBundle requested.
	 */
	protected void getResourceBundle()
	{
		debugOut("in getResourceBundle().");
		try
		{
			// Read the values
			String bundlePrefix = (String)ois.readObject();
			String languageCode = (String)ois.readObject();
			String countryCode = (String)ois.readObject();
			int clientVersion = ois.readInt();

			BaseResourceBundle rb = null;
			boolean fileOutOfDate = true;

			// Try to get bundle from cache
			rb = getCachedResourceBundle(bundlePrefix, languageCode, countryCode);

			// Check client with Servers file
			if(rb != null)
			{
				// Set the file is out of date flag
				fileOutOfDate = (rb.version != clientVersion);
			} // End if(rb != null)

			// Print debug message
			if (fileOutOfDate)
			{
				debugOut("Resource bundle for prefix: " + bundlePrefix + " language: " + languageCode +
					" country: " + countryCode + " is out of date and will be shipped to client");
			} // End
			else
			{
				debugOut("Resource bundle for prefix: " + bundlePrefix + " language: " + languageCode +
					" country: " + countryCode + " is up to date for this client.");
			} // End else

			// Ship out results
			oos.writeBoolean(fileOutOfDate);

			if(fileOutOfDate)
			{
				oos.writeObject(rb);
			} // End if(fileOutOfDate)

			oos.flush();
		} // End try

		catch (Exception exc)
		{
			// Print error message
			debugOut("Exception in getResourceBundle():\n" + InsightUtilities.getStackTrace(exc));
		} // End catch(Exception)
	} // End getResourceBundle()

	/**
	 * Gets the appropriate help bundle for the given files
	 */
	protected void getApplicationHelpBundle()
	{
		debugOut("in getApplicationHelpBundle");
		try
		{
			// Read the values
			String prefix = (String)ois.readObject();
			String lang = (String)ois.readObject();
			String country = (String)ois.readObject();
			File localeBundle = getLocaleBundle(prefix, country, lang);

			// Print debug message
			if (localeBundle != null)
			{
				debugOut("Helpfile bundle for prefix: " + prefix + " language: " + lang +
					" country: " + country + " is out of date and will be shipped to client");
			} // End
			else
			{
				debugOut("Helpfile bundle for prefix: " + prefix + " language: " + lang +
					" country: " + country + " is not available for this client.");
			} // End else

			// Ship out results
			oos.writeBoolean(localeBundle != null);

			if(localeBundle != null)
			{
				byte[] fileData = getFileAsByteArray(localeBundle);
				oos.writeInt(fileData.length);
				oos.write(fileData);
			} // end if (bundle available)
			oos.flush();
		} // End try

		catch (Exception exc)
		{
			// Print error message
			debugOut("Exception in getApplicationHelpBundle()" + InsightUtilities.getStackTrace(exc));
		} // End catch(Exception)
	} // End getApplicationHelpBundle()

	/**
	 * Attempts to get the specified locale bundle for the specified collection
	 */
	private File getLocaleBundle(String title, String country, String lang)
	{
		if(!isSafePathPart(title) || !isSafePathPart(country) || !isSafePathPart(lang))
		{
			debugOut("Invalid locale bundle request.");
			return null;
		} // end if

		String fileName = LOCALE_FILE_DIR + System.getProperty("file.separator")
			 + lang + "_" + country + System.getProperty("file.separator") +
			 title + "Locale" + "_" + lang + "_" + country + ".jar";

		File localeFile = new File(fileName);
		File returnFile = null;

		// Try to load the file
		if(localeFile.exists() == true && localeFile.canRead() == true)
		{
			returnFile = localeFile;
		} //end if (localeFile.exists() == true && localeFile.canRead() == true)
		else
		{
			debugOut("Unable to locate locale bundle: " + fileName);
		} //end else
		return returnFile;
	} // end getLocaleBundle(String, String, String)

	/**
	 * Returns the content of a file as a byte array
	 * @param file A File object to convert
	 */
	private byte[] getFileAsByteArray(File file)
	{
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			long length = file.length();
			if (length > Integer.MAX_VALUE)
				return new byte[0];
			byte[] bytes = new byte[(int)length];

			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length &&
				   (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)
				offset += numRead;

			// Ensure all the bytes have been read in
			if (offset < bytes.length)
				throw new IOException("Could not completely read file "+file.getName());

			// Close the input stream and return bytes
			is.close();
			return bytes;
		} // Try block having FileNotFoundException and IOException
		catch(Throwable exc)
		{
			debugOut("Exception in getFileAsByteArray: " + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)

		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				} // end try
				catch (IOException ioe) { }
			} // end if (input stream != null)
		} // End finally()
		return new byte[0];
	} //End getFileAsByteArray(File)

	/**
	 * Checks our local cache and returns the InsightResourceBundle requested
	 * by this client.  If the InsightResourceBundle for those locales don't
	 * exist yet, one will be created on demand and added to the local cache.
	 *
	 * @param languageCode ISO 639, ALPHA -2 language code
	 * @param countryCode ISO 3166,	ALPHA-2 country code
	 *
	 * @return InsightResourceBundle object for the given locales or null.
	 */
	protected InsightResourceBundle getCachedInsightBundle(String languageCode, String countryCode)
	{
		InsightResourceBundle irb = null;

		try
		{
			if (resourceBundles == null)
				resourceBundles = new Vector();

			// Check through local cache...add when necessary.
			for (int i = 0; i < resourceBundles.size(); i++)
			{
				if (resourceBundles.elementAt(i) instanceof InsightResourceBundle)
					irb = (InsightResourceBundle)resourceBundles.elementAt(i);

				if (irb != null && languageCode != null && languageCode.equals(irb.languageCode)
					&& countryCode != null && countryCode.equals(irb.countryCode))
					return irb;
			} //End for (int i = 0; i < resourceBundles.size(); i++)

			try
			{
				if (!isSafePathPart(languageCode) || !isSafePathPart(countryCode))
					throw new IOException("Invalid locale codes");
				irb = new InsightResourceBundle(LOCALE_FILE_DIR +
					System.getProperty("file.separator") + languageCode + "_" +
					countryCode + System.getProperty("file.separator") +
					"InsightLocale_" + languageCode + "_" + countryCode + ".conf");
			} // end try
			catch(Exception e)
			{
				debugOut("There was a problem loading the requested InsightResourceBundle.  Creating the default one instead. exc:\n" + InsightUtilities.getStackTrace(e));
				irb = new InsightResourceBundle(LOCALE_FILE_DIR +
					System.getProperty("file.separator") + "en_US" +
					System.getProperty("file.separator") +
					"InsightLocale_en_US.conf");
			} //End catch(Exception e)
			if (irb != null)
			{
				// If for some reason we couldn't find one to match, add the
				// requested generated one so we won't have to create it over
				// and over again.
				resourceBundles.addElement(irb);
			} //End if (irb != null)
		}
		catch (Exception e)
		{
			debugOut("Exception in getCachedBundle():\n" + InsightUtilities.getStackTrace(e));
		} //End catch (Exception e)

		return irb;
	} //End getCachedInsightBundle(String languageCode, String countryCode)

	/**
	 * Returns the server's BaseResourceBundle for the specified details.
	 * @param bundlePrefix Prefix of the bundle to locate.
	 * @param languageCode Language of the bundle to locate.
	 * @param countryCode Country of the bundle to locate.
	 */
	protected BaseResourceBundle getCachedResourceBundle(String bundlePrefix, String languageCode, String countryCode)
	{
		BaseResourceBundle irb = null;

		try
		{
			if (resourceBundles == null)
				resourceBundles = new Vector();

			// Check through local cache...add when necessary.
			for (int i = 0; i < resourceBundles.size(); i++)
			{
				if (resourceBundles.elementAt(i) instanceof BaseResourceBundle)
					irb = (BaseResourceBundle)resourceBundles.elementAt(i);

				if (irb != null && bundlePrefix != null && bundlePrefix.equals(irb.bundlePrefix)
					&& languageCode != null && languageCode.equals(irb.languageCode)
					&& countryCode != null && countryCode.equals(irb.countryCode))
					return irb;
			} //End for (int i = 0; i < resourceBundles.size(); i++)

			try
			{
				if (!isSafePathPart(languageCode) || !isSafePathPart(countryCode))
					throw new IOException("Invalid locale codes");
				irb = new BaseResourceBundle(LOCALE_FILE_DIR +
					System.getProperty("file.separator") + languageCode + "_" +
					countryCode + System.getProperty("file.separator") + bundlePrefix + "_" +
					languageCode + "_" + countryCode + ".conf");
			} // end try
			catch(Exception e)
			{
				debugOut("There was a problem loading the requested InsightResourceBundle.  Creating the default one instead. exc:\n" + InsightUtilities.getStackTrace(e));
				irb = new BaseResourceBundle(LOCALE_FILE_DIR +
					System.getProperty("file.separator") + "en_US" +
					System.getProperty("file.separator") + bundlePrefix + "_en_US.conf");
			} //End catch(Exception e)
			if (irb != null)
			{
				// If for some reason we couldn't find one to match, add the
				// requested generated one so we won't have to create it over
				// and over again.
				resourceBundles.addElement(irb);
			} //End if (irb != null)
		}
		catch (Exception e)
		{
			debugOut("Exception in getCachedBundle():\n" + InsightUtilities.getStackTrace(e));
		} //End catch (Exception e)

		return irb;
	} //End getCachedResourceBundle(String bundlePrefix, String languageCode, String countryCode)

	/**
	 * Returns the default URL for a PNG/GIF background and a default, average,
	 * background color.  This is a wrapper for the defaultBGColor and
	 * DefaultBGURL constructor variables so that these values may not be
	 * hard-coded in the client.
	 */
	public void getDefaultBGURL()
	{
		debugOut("in getDefaultBGURL()");


		Hashtable rtnObjects = new Hashtable();
		int red = 0;
		int green = 0;
		int blue = 0;

		debugOut("InsightUserServer.MULTIPLE_COLLECTION_IMAGE in UserServer is: " + InsightUserServer.MULTIPLE_COLLECTION_IMAGE);

		if (InsightUserServer.MULTIPLE_COLLECTION_IMAGE.equals("collection-images/back.gif"))
		{
			red = 51;
			green = 51;
			blue = 51;
		} //End if (InsightUserServer.MULTIPLE_COLLECTION_IMAGE.equals("collection-images/back.gif"))
		else
		{
			red = InsightUserServer.MULTIPLE_COLLECTION_COLOR_R;
			green = InsightUserServer.MULTIPLE_COLLECTION_COLOR_G;
			blue = InsightUserServer.MULTIPLE_COLLECTION_COLOR_B;
		} //End else

		Color c = new Color(red, green, blue);
		rtnObjects.put("DefaultBGURL", InsightUserServer.MULTIPLE_COLLECTION_IMAGE);
		rtnObjects.put("DefaultColor", c);

		debugOut("DefaultBGURL is: " + rtnObjects.get("DefaultBGURL"));
		debugOut("DefaultColor is: " + rtnObjects.get("DefaultColor").toString());

		try
		{
			oos.writeObject(rtnObjects);
			oos.flush();
		} //End try
		catch (IOException e)
		{
			debugOut("Caught an IOException flushing out the defaultBGColor and DefaultColor. exc:\n" + InsightUtilities.getStackTrace(e));
		} //End catch (IOExeption e)
	} //End getDefaultBGURL()

	/**
	 * Returns VirtualCollectionInfo for the specified Virtual Collection server
	 * @param serverID the server ID of the virtual collection
	 */
	protected VirtualCollectionInfo getVirtualCollection(int userID, String userName, String instID,
													   String collID, String vcID, int serverID,
													   String collName, String groupName,
													   String groupKey, int userServerRecordType)
	{
		debugOut("in getVirtualCollectionInfo().");
		// Virtual collection information to return
		VirtualCollectionInfo vci = null;
		DatabaseConnector jdbc = null;

		// A String containing the query to run
		SqlQueryGenerator coll_query = null;

		try
		{
			// dispatch the jdbc connector and query objects
			jdbc = getDatabaseConnector();
			coll_query = getQueryGenerator();

			// Build the query
			String[] fields = {"*"};
			coll_query.addTable("Collections", null, fields);
			coll_query.addJoin("VirtualCollectionMap", "CollectionServerID", "Collections", "ServerID", 0);
			coll_query.appendToWhere("VirtualCollectionMap.VirtualCollectionServerID = " + serverID);

			// Log the query
			jdbc.setQuery(coll_query.getQuery());
			debugOut("Virtual collection query: \n" + jdbc.getQuery(), 3);

			jdbc.runQuery();
			TrinityCollectionInfo nextTCI = null;

			if(jdbc.more())
			{
				vci = new VirtualCollectionInfo(userID, userName, instID,
												collID, vcID, serverID,
												collName, groupName, groupKey, userServerRecordType);
				Vector vcForVci = new Vector();
				while (jdbc.more())
				{
					nextTCI = new TrinityCollectionInfo(userID, userName, jdbc.getFieldByName("InstitutionID"),
														jdbc.getFieldByName("CollectionID"),
														jdbc.getIntegerFieldByName("ServerID"),
														jdbc.getFieldByName("CollectionName"),
														jdbc.getFieldByName("ServerAddress"),
														jdbc.getIntegerFieldByName("ServerPort"),
														groupName, groupKey, userServerRecordType);
					nextTCI.setGroupDisplayName("VCI-Member");
					nextTCI.setSessionGroupName(nextTCI.getUserGroupName());
					nextTCI.setSessionCodeKey(nextTCI.getUserGroupCodeKey());

					// Read in the Collection's Unique ID
					try
					{
						nextTCI.setCollectionUniqueID(jdbc.getStringField("CollectionUniqueID"));
					} // end try

					catch (Exception exc)
					{
						// Nothing to do.  Field may not exist in database
					} // end catch (Exception)

					debugOut("VC: Name: " + nextTCI.getCollectionName() + ", InstitutionID: " + nextTCI.getInstitutionID() + ", CollectionID: " + nextTCI.getCollectionID() +
							", Server address: " + nextTCI.getServerAddress() + ", Server port: " + nextTCI.getServerPort());

					vcForVci.addElement(nextTCI);
					nextTCI = null;

					jdbc.next();
				} // End while(jdbc.more())
				vci.setCollections(vcForVci);
			} // End if(jdbc.more())
		} //end try

		catch(Exception e)
		{
			vci = null;
			debugOut("Exception in getVirtualCollection():\n" + InsightUtilities.getStackTrace(e));
		} // end catch (Exception)

		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally

		return vci;
	} //end getVirtualCollection

	/**
	 * Get a share from a known share ID.
	 * @param shareID The unique ID of the share we want.
	 * @return A UserGroupShell object for the given share ID or null if the
	 * ID does not exist in the database.
	 */
	private UserGroupShell getShare(int shareID)
	{
		UserGroupShell ugs = null;
		DatabaseConnector jdbc = null;
		SqlQueryGenerator sqlQgen = null;

		try
		{
			jdbc = getDatabaseConnector();
			sqlQgen = getQueryGenerator();
			sqlQgen.addTable("UserShares", null,
							 new String[]{"ShareName",
								"LegacyCodeKey",
								"OwnerID"});
			sqlQgen.appendToWhere("ShareID = " +
								  shareID);
			jdbc.setQuery(sqlQgen.getQuery());
			jdbc.runQuery();
			if (jdbc.more())
			{
				ugs = new UserGroupShell(shareID,
					jdbc.getIntegerField("OwnerID", -1),
					jdbc.getFieldByName("ShareName"),
					jdbc.getFieldByName("LegacyCodeKey"),
					false, false, false);
			} //End if (jdbc.more())
		} //End try
		catch (Exception e)
		{
			debugOut("In getShare(id), exception:\n" + InsightUtilities.getStackTrace(e));
		} //End catch (Exception e)
		finally
		{
			if(jdbc != null)
			{
				jdbc.close();
			} //End if (jdbc != null)
		} //End finally

		return ugs;
	} //End getShare(int shareID)

	/**
	 * Get a share from a known share name.
	 * @param shareName The name of the share we want.
	 * @return A UserGroupShell object for the given share name or null if the
	 * name does not exist in the database.
	 */
	private UserGroupShell getShare(String shareName)
	{
		UserGroupShell ugs = null;
		DatabaseConnector jdbc = null;
		SqlQueryGenerator sqlQgen = null;

		try
		{
			jdbc = getDatabaseConnector();
			sqlQgen = getQueryGenerator();
			sqlQgen.addTable("UserShares", null,
							 new String[]{"ShareID",
								"LegacyCodeKey",
								"OwnerID"});
			sqlQgen.appendToWhere("ShareName = '" +
								  SqlQueryGenerator.escapeQuotes(shareName) + "'");
			jdbc.setQuery(sqlQgen.getQuery());
			jdbc.runQuery();
			if (jdbc.more())
			{
				ugs = new UserGroupShell(
					jdbc.getIntegerField("ShareID"),
					jdbc.getIntegerField("OwnerID", -1),
					shareName,
					jdbc.getFieldByName("LegacyCodeKey"),
					false, false, false);
			} //End if (jdbc.more())
		} //End try
		catch (Exception e)
		{
			debugOut("In getShare(name), exception:\n" + InsightUtilities.getStackTrace(e));
		} //End catch (Exception e)
		finally
		{
			if(jdbc != null)
			{
				jdbc.close();
			} //End if (jdbc != null)
		} //End finally

		return ugs;
	} //End getShare(String shareName)

	/**
	 * Sends the user group keys and share keys of a user to this client.
	 */
	protected void getUserGroupsAndSharesForUser()
	{
		try
		{
			String userName = (String)ois.readObject();
			getUserGroupKeyList(userName);
			getShareKeyList(userName);
		} //End try
		catch (Exception e)
		{
			debugOut("Exception in getUserGroupKeysByUsername:\n" + InsightUtilities.getStackTrace(e));
		} //End catch (Exception e)
	} //End getUserGroupsAndSharesForUser()

	/**
	 * Sends a List of UserGroupKeys to the client for all of the groups in the
	 * system or, optionally, for a specific user if the userName parameter is not null.
	 *
	 * @param userName Optional: a user name to filter the returned list by
	 */
	protected void getUserGroupKeyList(String userName)
	{
		debugOut("In getUserGroupKeys().");
		DatabaseConnector jdbc = null;
		Object managementLock = null;
		try
		{
			managementLock = getUserManagementLock(userName, null, null);

			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			coll_query.addTable("UserGroups", null, new String[] { "GroupName", "GroupCodeKey", "DisplayName" });

			// Add the where clause if user name is not null
			if(userName != null)
			{
				coll_query.addJoin("UserGroups", "UserGroupMap", "GroupID", 0);
				coll_query.addJoin("UserGroupMap", "UserList", "UserID", 0);
				coll_query.appendToWhere("UserList.UserName = '" + SqlQueryGenerator.escapeQuotes(userName) + "'");
			} // end if (user != null)

			coll_query.addOrderBy("UserGroups", "GroupName");

			jdbc.setQuery(coll_query.getQuery());
			jdbc.runQuery();

			List userGroups = new ArrayList();

			while(jdbc.more())
			{
				String groupName = jdbc.getFieldByName("GroupName");
				String codeKey = jdbc.getFieldByName("GroupCodeKey");

				userGroups.add(new UserGroupKey(groupName, codeKey));

				jdbc.next();
			} // end while(jdbc.more())

			oos.writeObject(userGroups);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception getting the user group key list:\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end getUserGroupKeyList()


	/**
	 * Returns a List of UserGroupShells for the shares of the given user,
	 * or null if an error occurred.
	 * @param userID A user ID to filter the share list by.
	 */
	private List getShareListByUserID(int userID)
	{
		debugOut("in getShareListByUserID(userID).");
		DatabaseConnector jdbc = null;
		try
		{
			Vector insightShares = new Vector();

			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			coll_query.addTable("UserShares", null,
								new String[] { "ShareID",
									"ShareName",
									"LegacyCodeKey",
									"OwnerID"});
			coll_query.addTable("UserShareMap", null,
								new String[] { "WritePriv",
									"DeletePriv",
									"CreateFolderPriv"});
			coll_query.addJoin("UserShares",
							   "UserShareMap",
							   "ShareID", 0);

			// Add the where clause for the user ID
			coll_query.appendToWhere("UserShareMap.UserID = " +
									 userID);

			coll_query.addOrderBy("UserShares",
								  "ShareName");

			jdbc.setQuery(coll_query.getQuery());

			// Log the query
			debugOut("share list query: \n" + jdbc.getQuery(), 3);
			jdbc.runQuery();

			int shareID=0;
			int ownerID=0;
			String shareName=null;
			String legacyCodeKey=null;
			boolean write=false;
			boolean delete=false;
			boolean createFolder = false;
			UserGroupShell ins = null;

			while (jdbc.more())
			{
				try
				{
					shareID = jdbc.getIntegerFieldByName("ShareID");
					ownerID = jdbc.getIntegerField("OwnerID", -1);
					shareName = jdbc.getFieldByName("ShareName");
					legacyCodeKey = jdbc.getFieldByName("LegacyCodeKey");
					write = jdbc.getIntegerFieldByName("WritePriv")==1;
					delete = jdbc.getIntegerFieldByName("DeletePriv")==1;
					createFolder = jdbc.getIntegerFieldByName("CreateFolderPriv")==1;
					if (legacyCodeKey == null)
						ins = new UserGroupShell(shareID, ownerID, shareName, write, delete, createFolder);
					else
						ins = new UserGroupShell(shareID, ownerID, shareName, legacyCodeKey, write, delete, createFolder);
					insightShares.addElement(ins);
				}
				catch (Exception e)
				{
					debugOut("In getShareListByUserID(), exception adding " +
							 "UserGroupShell:\n" + InsightUtilities.getStackTrace(e));
				}
				jdbc.next();
			} //End while (jdbc.more())
			jdbc.close();

			return insightShares;
		}
		catch (Exception e)
		{
			debugOut("Exception in getShareList(userID):\n" + InsightUtilities.getStackTrace(e));
		} // End catch (Exception)
		finally
		{
			if(jdbc != null)
			{
				jdbc.close();
			}// end if (jdbc != null)
		} // end finally
		return null;
	} // end getShareListByUserID(int)

	/**
	 * Gets and sends the user keys filtered by a specific user group name.
	 */
	protected void getUserKeyListByGroup()
	{
		try
		{
			String groupName = (String)ois.readObject();
			getUserKeyList(groupName, FILTER_USERS_BY_GROUP);
		} //End try
		catch (Exception e)
		{
			debugOut("Exception in getUserKeyListByGroup():\n" + InsightUtilities.getStackTrace(e));
		} //End catch
	} //End getUserKeyListByGroup()

	/**
	 * Gets and sends the user keys filtered by a specific share name.
	 */
	protected void getUserKeyListByShare()
	{
		try
		{
			String shareName = (String)ois.readObject();
			getUserKeyList(shareName, FILTER_USERS_BY_SHARE);
		} //End try
		catch (Exception e)
		{
			debugOut("Exception in getUserKeyListByShare():\n" + InsightUtilities.getStackTrace(e));
		} //End catch
	} //End getUserKeyListByShare()

	/**
	 * Sends a List of UserKeys with the user name, first name, and last name for all of the
	 * users in the system, a subset of the users that are members of a specific user group, or
	 * a subset of the users that are members of a specific user share.
	 *
	 * @param filterName Optional: the group or share name to filter by
	 * @param filterType If and how the user keys will be filtered.  Possible values are:
	 *     ALL_USERS, FILTER_USERS_BY_GROUP, FILTER_USERS_BY_SHARE
	 */
	protected void getUserKeyList(String filterName, int filterType)
	{
		debugOut("in getUserKeyList().");
		DatabaseConnector jdbc = null;
		Object managementLock = null;
		try
		{
			List userKeys = new ArrayList();

			if(filterType == FILTER_USERS_BY_GROUP)
			{
				managementLock = getUserManagementLock(null, filterName, null);
			} // end if (a specific group is being requested)
			else if(filterType == FILTER_USERS_BY_SHARE)
			{
				managementLock = getUserManagementLock(null, null, filterName);
			} // end else if (a specific share is being requested)

			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			coll_query.addTable("UserList", null, new String[] { "UserName", "FirstName", "LastName" });

			if((filterType == FILTER_USERS_BY_GROUP) || (filterType == FILTER_USERS_BY_SHARE))
			{
				if((filterName == null) || filterName.equals(""))
				{
					oos.writeObject(userKeys);
					oos.flush();
					return;
				} // end if (filter name is invalid)
				else
				{
					if(filterType == FILTER_USERS_BY_GROUP)
					{
						coll_query.addJoin("UserGroupMap", "UserList", "UserID", 0);
						coll_query.addJoin("UserGroups", "UserGroupMap", "GroupID", 0);
						coll_query.appendToWhere("UserGroups.GroupName = '" + SqlQueryGenerator.escapeQuotes(filterName) + "'");
					} // end if (group being filtered by)
					else if(filterType == FILTER_USERS_BY_SHARE)
					{
						coll_query.addTable("UserShareMap", null, new String[] { "WritePriv", "DeletePriv", "CreateFolderPriv" });
						coll_query.addJoin("UserShareMap", "UserList", "UserID", 0);
						coll_query.addJoin("UserShares", "UserShareMap", "ShareID", 0);
						coll_query.appendToWhere("UserShares.ShareName = '" + SqlQueryGenerator.escapeQuotes(filterName) + "'");
					} // end else if (share being filtered by)
				} // end else (filter name is not null)
			} // end if (specific group/share is being requested)

			coll_query.addOrderBy("UserList", "UserName");

			jdbc.setQuery(coll_query.getQuery());
			jdbc.runQuery();

			while(jdbc.more())
			{
				UserKey key = new UserKey(jdbc.getField("UserName"),
										  jdbc.getField("FirstName"),
										  jdbc.getField("LastName"));

				if(filterType == FILTER_USERS_BY_SHARE)
				{
					key.setShareWritePriv(jdbc.getBooleanField("WritePriv"));
					key.setShareDeletePriv(jdbc.getBooleanField("DeletePriv"));
					key.setShareCreatePriv(jdbc.getBooleanField("CreateFolderPriv"));
				} // end if (share being filtered by)

				userKeys.add(key);

				jdbc.next();
			} // end while(jdbc.more())

			oos.writeObject(userKeys);

			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in getUserKeyList():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} //end getUserKeyList(String, int)

	/**
	 * Sends a List of ShareKeys to the client for all of the shares in the
	 * system or, optionally, for a specific user if the userName parameter
	 * is not null.
	 * @param userName Optional: a user name to filter the returned list by
	 */
	protected void getShareKeyList(String userName)
	{
		debugOut("in getShareKeyList().");
		DatabaseConnector jdbc = null;
		Object managementLock = null;

		try
		{
			List insightShares = new ArrayList();

			managementLock = getUserManagementLock(userName, null, null);

			// dispatch the connection and query objects
			jdbc = getDatabaseConnector();
			SqlQueryGenerator coll_query = getQueryGenerator();

			coll_query.addTable("UserShares", null,
								new String[] { "ShareName",
									"LegacyCodeKey",
									"OwnerID" });

			// Add the where clause if user name is not null
			if(userName != null)
			{
				coll_query.addTable("UserShareMap", null,
									new String[] { "WritePriv",
										"DeletePriv",
										"CreateFolderPriv" });
				coll_query.addJoin("UserShares",
								   "UserShareMap",
								   "ShareID", 0);
				coll_query.addJoin("UserShareMap",
								   "UserList",
								   "UserID", 0);
				coll_query.appendToWhere("UserList.UserName = '" +
										 SqlQueryGenerator.escapeQuotes(userName) + "'");
			} //End if (userName != null)

			coll_query.addOrderBy("UserShares",
								  "ShareName");

			jdbc.setQuery(coll_query.getQuery());

			jdbc.runQuery();

			while (jdbc.more())
			{
				String shareName = jdbc.getField("ShareName");
				String legacyCodeKey = jdbc.getField("LegacyCodeKey");
				int ownerID = jdbc.getIntegerField("OwnerID", -1);

				UserShareKey key = new UserShareKey(shareName, legacyCodeKey);

				if(userName != null)
				{
					key.setWritePriv(jdbc.getBooleanField("WritePriv"));
					key.setDeletePriv(jdbc.getBooleanField("DeletePriv"));
					key.setCreatePriv(jdbc.getBooleanField("CreateFolderPriv"));
				} // end if(userName != null)

				insightShares.add(key);
				jdbc.next();
			} // end

			oos.writeObject(insightShares);
			oos.flush();
		} //end try
		catch(Exception exc)
		{
			debugOut("Exception in getShareKeyList():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end getShareKeyList()

	/**
	 * Sends a List of UserGroupShells to the client for the shares of the
	 * user whose ID is read from the client.
	 */
	protected void getLegacyShareList_5_0_07()
	{
		debugOut("in getLegacyShareList().");
		try
		{
			int userID = ois.readInt();

			List l = getShareListByUserID(userID);
			if (l != null)
			{
				oos.writeObject(l);
				oos.flush();
			} //End if (l != null)
			else
			{
				debugOut("An error occured getting the share list.\n");
			} //End else
		} //End try
		catch (Exception e)
		{
			debugOut("Exception in getLegacyShareList():\n" + InsightUtilities.getStackTrace(e));
		} //End catch (Exception e)
	} //End getLegacyShareList()

	/**
	 * Adds a user to a share; sends a boolean success indicator to the client
	 * upon completion.
	 */
	protected void addUserToShare()
	{
		debugOut("in addUserToShare().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			boolean success = false;
			String userName = (String)ois.readObject();
			String shareName = (String)ois.readObject();

			boolean write = ois.readBoolean();
			boolean delete = ois.readBoolean();
			boolean createFolder = ois.readBoolean();

			managementLock = getUserManagementLock(userName, null, shareName);

			List ids = entitiesExist(userName, null, shareName);

			if(ids != null)
			{
				int userID = ((Integer)ids.get(0)).intValue();
				int shareID = ((Integer)ids.get(2)).intValue();

				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();

				SqlQueryGenerator.appendFieldAndValue(fields,
													  "UserID",
													  2,
													  values, userID);
				SqlQueryGenerator.appendFieldAndValue(fields,
													  "ShareID",
													  2,
													  values, shareID);
				SqlQueryGenerator.appendFieldAndValue(fields,
													  "WritePriv",
													  2,
													  values, write);
				SqlQueryGenerator.appendFieldAndValue(fields,
													  "DeletePriv",
													  2,
													  values, delete);
				SqlQueryGenerator.appendFieldAndValue(fields,
													  "CreateFolderPriv",
													  2,
													  values, createFolder);

				jdbc = getDatabaseConnector();
				jdbc.setQuery("INSERT INTO UserShareMap (" +
							  fields + ") VALUES (" + values + ")");
				int rows = jdbc.runUpdateQuery();
				jdbc.close();

				if(rows == -1)
				{
					oos.writeBoolean(false);
					oos.flush();
					return;
				} // end if(something went wrong)
				success = true;
			} // end if(ids != null)

			oos.writeBoolean(success);

			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in addUserToShare():\n" + InsightUtilities.getStackTrace());
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end addUserToShare()

	/**
	 * Sets the privs for a user in a given share; sends a boolean success indicator to the client
	 * upon completion.
	 */
	protected void setUserShareRights()
	{
		debugOut("in setUserShareRights().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			boolean success = false;
			String userName = (String)ois.readObject();
			String shareName = (String)ois.readObject();


			boolean write = ois.readBoolean();
			boolean delete = ois.readBoolean();
			boolean createFolder = ois.readBoolean();

			managementLock = getUserManagementLock(userName, null, shareName);

			List ids = entitiesExist(userName, null, shareName);

			if(ids != null)
			{
				int userID = ((Integer)ids.get(0)).intValue();
				int shareID = ((Integer)ids.get(2)).intValue();

				// Attempt to remove the old entry
				jdbc = getDatabaseConnector();
				jdbc.setQuery("DELETE FROM UserShareMap WHERE UserID = " + userID +
							  " AND ShareID = " + shareID);
				int results = jdbc.runUpdateQuerySafe();
				jdbc.close();

				if(results > -1)
				{
					// Create fields and values strings
					StringBuffer fields = new StringBuffer();
					StringBuffer values = new StringBuffer();

					SqlQueryGenerator.appendFieldAndValue(fields,
														  "UserID",
														  2,
														  values, userID);
					SqlQueryGenerator.appendFieldAndValue(fields,
														  "ShareID",
														  2,
														  values, shareID);
					SqlQueryGenerator.appendFieldAndValue(fields,
														  "WritePriv",
														  2,
														  values, write);
					SqlQueryGenerator.appendFieldAndValue(fields,
														  "DeletePriv",
														  2,
														  values, delete);
					SqlQueryGenerator.appendFieldAndValue(fields,
														  "CreateFolderPriv",
														  2,
														  values, createFolder);

					jdbc.setQuery("INSERT INTO UserShareMap (" +
								  fields + ") VALUES (" + values + ")");

					int rows = jdbc.runUpdateQuery();

					jdbc.close();
					if(rows > -1)
					{
						success = true;
					} // end if deleted and inserted successfully
				} // end if(deleted ok)
			} // end if(ids each contain values)
			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in setUserShareRights():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end setUserShareRights()

	/**
	 * Adds a collection to the database, but not to any groups.
	 */
	protected void addCollection()
	{
		debugOut("in addCollection");
		DatabaseConnector jdbc = null;

		try
		{
			synchronized(NEW_AUTHORIZATION_ENTITY_LOCK)
			{
				TrinityCollectionInfo tci = (TrinityCollectionInfo)ois.readObject();
				int newServerID = 0;
				jdbc = getDatabaseConnector();
				jdbc.setQuery("Select Max(ServerID) AS MaxID FROM Collections");
				jdbc.runQuery();
				if(jdbc.more())
				{
					newServerID = jdbc.getIntegerField("MaxID") + 1;
				} // end if (jdbc.more())
				jdbc.close();

				if(newServerID == 0)
				{
					oos.writeBoolean(false);
					oos.flush();
					return;
				} // end if (no rows returned)

				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();

				SqlQueryGenerator.appendFieldAndValue(fields, "ServerID", 2, values, newServerID);
				SqlQueryGenerator.appendFieldAndValue(fields, "InstitutionID", 1, values, SqlQueryGenerator.escapeQuotes(tci.getInstitutionID()));
				SqlQueryGenerator.appendFieldAndValue(fields, "CollectionID", 1, values, SqlQueryGenerator.escapeQuotes(tci.getCollectionID()));
				SqlQueryGenerator.appendFieldAndValue(fields, "CollectionName", 1, values, SqlQueryGenerator.escapeQuotes(tci.getCollectionName()));
				SqlQueryGenerator.appendFieldAndValue(fields, "ServerAddress", 1, values, SqlQueryGenerator.escapeQuotes(tci.getServerAddress()));
				SqlQueryGenerator.appendFieldAndValue(fields, "ServerPort", 2, values, tci.getServerPort());
				SqlQueryGenerator.appendFieldAndValue(fields, "MedeEnabled", 2, values, 1);
				SqlQueryGenerator.appendFieldAndValue(fields, "IsVirtualCollection", 2, values, 0);
				SqlQueryGenerator.appendFieldAndValue(fields, "VCID", 1, values, SqlQueryGenerator.escapeQuotes(tci.getVCID()));

				if(tci.getLocaleUserServer() != null)
				{
					SqlQueryGenerator.appendFieldAndValue(fields, "LanguageCode", 1, values, SqlQueryGenerator.escapeQuotes(tci.getLocaleUserServer().getLanguage()));
					SqlQueryGenerator.appendFieldAndValue(fields, "CountryCode", 1, values, SqlQueryGenerator.escapeQuotes(tci.getLocaleUserServer().getCountry()));
				} // end if(tci.getLocaleUserServer() != null)
				else
				{
					SqlQueryGenerator.appendFieldAndValue(fields, "LanguageCode", 1, values, "en");
					SqlQueryGenerator.appendFieldAndValue(fields, "CountryCode", 1, values, "US");
				} // end else
				SqlQueryGenerator.appendFieldAndValue(fields, "Type", 2, values, 0);

				jdbc.setQuery("INSERT INTO Collections (" + fields + ") VALUES (" +
						values + ")");
				boolean added = false;
				if(jdbc.runUpdateQuery() == 1)
				{
					added = true;
				} // end if
				jdbc.close();
				oos.writeBoolean(added);
				oos.flush();
			} // end synch
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in addCollection():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally
	} // end addCollection()

	/**
	 * Adds a collection to a user group
	 */
	protected void addCollectionToGroup()
	{
		debugOut("in addCollectionToGroup");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			boolean success = false;

			CollectionKey ck = (CollectionKey)ois.readObject();
			String serverAddress = (String)ois.readObject();
			int serverPort = ois.readInt();

			String userGroupName = (String)ois.readObject();

			managementLock = getUserManagementLock(null, userGroupName, null);

			List ids = entitiesExist(null, userGroupName, null);

			if(ids != null)
			{
				int groupID = ((Integer)ids.get(1)).intValue();

				SqlQueryGenerator coll_query = getQueryGenerator();
				coll_query.addTable("Collections", null, "ServerID");
				coll_query.appendToWhere("CollectionID = '" + SqlQueryGenerator.escapeQuotes(ck.getCollectionID()) + "'");
				coll_query.appendToWhere("InstitutionID = '" + SqlQueryGenerator.escapeQuotes(ck.getInstitutionID()) + "'");
				coll_query.appendToWhere("VCID = '" + SqlQueryGenerator.escapeQuotes(ck.getVCID()) + "'");
				coll_query.appendToWhere("ServerAddress = '" + SqlQueryGenerator.escapeQuotes(serverAddress) + "'");
				coll_query.appendToWhere("ServerPort = " + serverPort);
				coll_query.appendToWhere("Type = 0");

				jdbc = getDatabaseConnector();
				jdbc.setQuery(coll_query.getQuery());
				jdbc.runQuery();

				boolean isValidCollection = true;
				int serverID = 0;
				if(jdbc.more())
				{
					serverID = jdbc.getIntegerField("ServerID");
					jdbc.next();
				} // end if(jdbc.more())
				else
				{
					isValidCollection = false;
				} // end else (jdbc doesn't have more)

				// Check to ensure that there was only one collection that matched the given values
				if(jdbc.more())
				{
					isValidCollection = false;
				} // end if(jdbc.more())
				jdbc.close();

				if(isValidCollection == true)
				{
					coll_query = getQueryGenerator();
					coll_query.addTable("UserGroupServerMap", "*");
					coll_query.appendToWhere("ServerID = " + serverID);
					coll_query.appendToWhere("GroupID = " + groupID);

					jdbc.setQuery(coll_query.getQuery());
					jdbc.runQuery();

					if(!jdbc.more())
					{
						jdbc.close();
						StringBuffer fields = new StringBuffer();
						StringBuffer values = new StringBuffer();

						SqlQueryGenerator.appendFieldAndValue(fields, "ServerID", 2, values, serverID);
						SqlQueryGenerator.appendFieldAndValue(fields, "GroupID", 2, values, groupID);

						jdbc.setQuery("INSERT INTO UserGroupServerMap (" + fields + ") VALUES (" + values + ")");

						if(jdbc.runUpdateQuery() == 1)
						{
							success = true;
						} // end if
						jdbc.close();
					} // end
					else
					{
						jdbc.close();
						success = true;
					} // end else
				} // end if(isValidCollection == true)
			} //end if(ids != null)

			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in addCollectionToGroup():\n" + InsightUtilities.getStackTrace());
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end addCollectionToGroup()

	/**
	 * Adds a user to the given user group; sends a boolean success indicator to the client
	 * upon completion.
	 */
	protected void addUserToGroup()
	{
		debugOut("in addUserToGroup().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			boolean success = false;
			String userName = (String)ois.readObject();
			String userGroupName = (String)ois.readObject();

			managementLock = getUserManagementLock(userName, userGroupName, null);

			List ids = entitiesExist(userName, userGroupName, null);
			if(ids != null)
			{
				int userID = ((Integer)ids.get(0)).intValue();
				int groupID = ((Integer)ids.get(1)).intValue();

				StringBuffer fields = new StringBuffer();
				StringBuffer values = new StringBuffer();

				SqlQueryGenerator.appendFieldAndValue(fields,
													  "UserID",
													  2,
													  values, userID);
				SqlQueryGenerator.appendFieldAndValue(fields,
													  "GroupID",
													  2,
													  values, groupID);

				jdbc = getDatabaseConnector();
				jdbc.setQuery("INSERT INTO UserGroupMap (" +
							  fields + ") VALUES (" + values + ")");
				int rows = jdbc.runUpdateQuery();

				jdbc.close();

				if(rows == -1)
				{
					oos.writeBoolean(false);
					oos.flush();
					return;
				} // end if(something went wrong)
				success = true;
			} // end if(ids != null)

			oos.writeBoolean(success);
			oos.flush();

		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in addUserToGroup():\n" + InsightUtilities.getStackTrace());
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end addUserToGroup()

	/**
	 * Removes a user from the given user group; sends a boolean success indicator to the client
	 * upon completion.
	 */
	protected void removeUserFromGroup()
	{
		debugOut("in removeUserFromGroup().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			boolean success = false;
			String userName = (String)ois.readObject();
			String userGroupName = (String)ois.readObject();

			managementLock = getUserManagementLock(userName, userGroupName, null);

			List ids = entitiesExist(userName, userGroupName, null);
			if(ids != null)
			{
				int userID = ((Integer)ids.get(0)).intValue();
				int groupID = ((Integer)ids.get(1)).intValue();

				jdbc = getDatabaseConnector();
				jdbc.setQuery("DELETE FROM UserGroupMap WHERE UserID = " + userID +
							  " AND GroupID = " + groupID);
				int rows = jdbc.runUpdateQuery();
				jdbc.close();

				if(rows == -1)
				{
					oos.writeBoolean(false);
					oos.flush();
					return;
				} // end if(something went wrong)
				success = true;
			} // end if(ids != null)

			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in removeUserFromGroup():\n" + InsightUtilities.getStackTrace());
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end removeUserFromGroup()

	/**
	 * Removes a user from the given share; sends a boolean success indicator sent to the client
	 * upon completion.
	 */
	protected void removeUserFromShare()
	{
		debugOut("in removeUserFromShare().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			boolean success = false;
			String userName = (String)ois.readObject();
			String userShareName = (String)ois.readObject();

			managementLock = getUserManagementLock(userName, null, userShareName);

			List ids = entitiesExist(userName, null, userShareName);
			if(ids != null)
			{
				int userID = ((Integer)ids.get(0)).intValue();
				int userShareID = ((Integer)ids.get(2)).intValue();

				jdbc = getDatabaseConnector();
				jdbc.setQuery("DELETE FROM UserShareMap WHERE UserID = " + userID +
							  " AND ShareID = " + userShareID);
				int rows = jdbc.runUpdateQuery();
				jdbc.close();

				if(rows == -1)
				{
					oos.writeBoolean(false);
					oos.flush();
					return;
				} // end if(something went wrong)
				success = true;
			} // end if(ids != null)

			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in removeUserFromShare():\n" + InsightUtilities.getStackTrace());
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end removeUserFromShare()

	/**
	 * Saves the authorization entities to their entity tables in the database; sends a boolean
	 * success indicator back to the client.
	 */
	protected void saveAuthorizationEntity()
	{
		debugOut("in saveAuthorizationEntity().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			// Holds whether or not the save in the database should succeed
			boolean success = false;

			int entityType = ois.readInt();
			Object entityInfo = ois.readObject();

			List ids = null;
			String query = null;

			switch(entityType)
			{
				case 0: // user
				{
					InsightUser user = (InsightUser)entityInfo;

					String userName = user.getLoginName();

					managementLock = getUserManagementLock(userName, null, null);

					ids = entitiesExist(userName, null, null);

					// Escape the fields
					userName = SqlQueryGenerator.escapeQuotes(userName);
					String password = (user.getPassword() == null ? null : SqlQueryGenerator.escapeQuotes(user.getPassword()));
					String organization = (user.getOrganization() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getOrganization()));
					String email = (user.getEmail() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getEmail()));
					String phone = (user.getPhone() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getPhone()));
					String address = (user.getAddress() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getAddress()));
					String city = (user.getCity() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getCity()));
					String state = (user.getState() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getState()));
					String postalCode = (user.getPostalCode() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getPostalCode()));
					String country = (user.getCountry() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getCountry()));
					String firstName = (user.getFirstName() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getFirstName()));
					String lastName = (user.getLastName() == null ? "" : SqlQueryGenerator.escapeQuotes(user.getLastName()));

					query = "UPDATE UserList SET UserID = " + user.getUserID() + ", " + "UserName = '" + userName + "', " +
					"Organization = '" + organization + "', " +
					"Email = '" + email + "', " +
					"Phone = '" + phone + "', " +
					"Address = '" + address + "', " +
					"City = '" + city + "', " +
					"State = '" + state + "', " +
					"PostalCode = '" + postalCode + "', " +
					"Country = '" + country + "', " +
					"FirstName = '" + firstName + "', " +
					"LastName = '" + lastName + "'";

					if(password != null)
					{
						query = query + ", Password = '" + password + "'";
					} // end if(password != null)

					query = query + " WHERE UserName = '" + userName + "'";
					break;
				} // end case user

				case 1: // group
				{
					List groupInfo = (List)entityInfo;
					String userGroupName = (String)groupInfo.get(1);

					managementLock = getUserManagementLock(null, userGroupName, null);

					ids = entitiesExist(null, userGroupName, null);

					// Escape the fields
					userGroupName = SqlQueryGenerator.escapeQuotes(userGroupName);

					String groupCodeKey = (((String)groupInfo.get(2)) == null ? "" : SqlQueryGenerator.escapeQuotes((String)groupInfo.get(2)));
					String groupDisplayName = (((String)groupInfo.get(3)) == null ? "" : SqlQueryGenerator.escapeQuotes((String)groupInfo.get(3)));
					String groupDescription = (((String)groupInfo.get(4)) == null ? "" : SqlQueryGenerator.escapeQuotes((String)groupInfo.get(4)));

					query = "UPDATE UserGroups SET " +
						"GroupID = " + toSqlInteger(groupInfo.get(0)) + ", " +
						"GroupName = '" + userGroupName + "', " +
						"GroupCodeKey = '" + groupCodeKey + "', " +
						"DisplayName = '" + groupDisplayName + "', " +
						"Description = '" + groupDescription + "', " +
						"ModifiedTimestamp = '" + new SimpleDate().get() + "' " +
						"WHERE GroupName = '" + userGroupName + "'";
					break;
				} // end case group

				case 2: // share
				{
					List shareInfo = (List)entityInfo;
					String shareName = (String)shareInfo.get(1);

					managementLock = getUserManagementLock(null, null, shareName);

					ids = entitiesExist(null, null, shareName);

					// Escape the fields
					shareName = SqlQueryGenerator.escapeQuotes(shareName);

					String legacyCodeKey = (((String)shareInfo.get(2)) == null ? "" : SqlQueryGenerator.escapeQuotes((String)shareInfo.get(2)));

					query = "UPDATE UserShares SET " +
						"ShareID = " + toSqlInteger(shareInfo.get(0)) + ", " +
						"ShareName = '" + shareName + "', " +
						"LegacyCodeKey = '" + legacyCodeKey + "', " +
						"OwnerID = " + toSqlInteger(shareInfo.get(3)) + ", " +
						"ModifiedTimestamp = '" + new SimpleDate().get() + "' " +
						"WHERE ShareName = '" + shareName + "'";
					break;
				} // end case share
			} // end switch(entityType)

			if(ids != null)
			{
				jdbc = getDatabaseConnector();
				jdbc.setQuery(query);
				if(jdbc.runUpdateQuery() == 1)
				{
					success = true;
				} // end if (jdbc.runUpdateQuery() == 1)
			} // end if(ids != null)

			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in saveAuthorizationEntity():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end saveAuthorizationEntity()

	/**
	 * Removes the specified authorization entity from the database; sends a boolean back to the
	 * client upon completion.
	 */
	protected void removeAuthorizationEntity()
	{
		debugOut("in removeAuthorizationEntity().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			// Holds whether or not the entity was removed from the database
			boolean success = false;

			int entityType = ois.readInt();
			String entityName = (String)ois.readObject();

			List ids = null;
			// Holds the id of the entity that will be removed; used to remove its
			// membership listings from the map tables
			int entityID = 0;
			String query = null;
			String mapQuery = null;
			String subListQuery = null;
			switch(entityType)
			{
				case 0: // user
				{
					// Activate the user locks
					managementLock = getUserManagementLock(entityName, null, null);

					ids = entitiesExist(entityName, null, null);
					if(ids != null)
					{
						entityID = ((Integer)ids.get(0)).intValue();
					} // end if

					query = "DELETE FROM UserList WHERE UserName = '" + SqlQueryGenerator.escapeQuotes(entityName) + "'";
					mapQuery = "DELETE FROM UserGroupMap WHERE UserID = " + entityID;
					subListQuery = "DELETE FROM UserShareMap WHERE UserID = " + entityID;
					break;
				} // end case user

				case 1: // group
				{
					// Activate the user group locks
					managementLock = getUserManagementLock(null, entityName, null);

					ids = entitiesExist(null, entityName, null);
					if(ids != null)
					{
						entityID = ((Integer)ids.get(1)).intValue();
					} // end if

					query = "DELETE FROM UserGroups WHERE GroupName = '" + SqlQueryGenerator.escapeQuotes(entityName) + "'";
					mapQuery = "DELETE FROM UserGroupMap WHERE GroupID = " + entityID;
					break;
				} // end case group

				case 2: // share
				{
					// Activate the user share locks
					managementLock = getUserManagementLock(null, null, entityName);

					ids = entitiesExist(null, null, entityName);
					if(ids != null)
					{
						entityID = ((Integer)ids.get(2)).intValue();
					} // end if(ids != null)

					query = "DELETE FROM UserShares WHERE ShareName = '" + SqlQueryGenerator.escapeQuotes(entityName) + "'";
					mapQuery = "DELETE FROM UserShareMap WHERE ShareID = " + entityID;
					break;
				} // end case share
			} // end switch(entityType)

			if(ids != null)
			{
				try
				{
					jdbc = getDatabaseConnector();

					// Run the query to remove the entity from its table
					jdbc.setQuery(query);
					jdbc.runUpdateQuerySafe();
					jdbc.close();

					// Run the query to remove the membership list
					jdbc.setQuery(mapQuery);
					jdbc.runUpdateQuerySafe();
					jdbc.close();

					// Run the query to remove the user's share memberships
					if(subListQuery != null)
					{
						jdbc.setQuery(subListQuery);
						jdbc.runUpdateQuerySafe();
						jdbc.close();
					} // end if(subListQuery != null)

					success = true;
				} // end try
				catch(JdbcConnectorError jce)
				{
					debugOut("Error in removeAuthorizationEntity():\n" +
						InsightUtilities.getStackTrace(jce));
					oos.writeBoolean(false);
					oos.flush();
					return;
				} // end catch(JdbcConnectorError)
			} // end if(ids != null)

			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in removeAuthorizationEntity():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end removeAuthorizationEntity()

	/**
	 * Retrieves the specified entity information from the database and sends to the client; a null
	 * List will be sent back to the client if there was a problem retrieving the information from
	 * the database.
	 */
	protected void getAuthorizationEntityInfo()
	{
		debugOut("in getAuthorizationEntityInfo().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			int entityType = ois.readInt();
			String entityName = (String)ois.readObject();
			List ids = null;

			switch(entityType)
			{
				case 0: // user
				{
					// Activate the user locks
					managementLock = getUserManagementLock(entityName, null, null);

					ids = entitiesExist(entityName, null, null);
					break;
				} // end case user

				case 1: // group
				{
					// Activate the user group locks
					managementLock = getUserManagementLock(null, entityName, null);

					ids = entitiesExist(null, entityName, null);
					break;
				} // end case group

				case 2: // share
				{
					// Activate the user share locks
					managementLock = getUserManagementLock(null, null, entityName);

					ids = entitiesExist(null, null, entityName);
					break;
				} // end case share
			} // end switch(entityType)

			List returnList = null;
			if(ids != null)
			{
				// Holds the query to run
				SqlQueryGenerator queryGen = getQueryGenerator();
				switch(entityType)
				{
					case 0: // user
					{
						// User currently cannot be retrieved
						returnList = new ArrayList();
						break;
					} // end case user

					case 1: // group
					{
						queryGen.addTable("UserGroups", null, "*");

						// Add the where clause to query the database
						queryGen.appendToWhere("GroupName = '" + SqlQueryGenerator.escapeQuotes(entityName) + "'");
						break;
					} // end case group

					case 2: // share
					{
						queryGen.addTable("UserShares", null, "*");

						// Add the where clause to query the database
						queryGen.appendToWhere("ShareName = '" + SqlQueryGenerator.escapeQuotes(entityName) + "'");
						break;
					} // end case share
				} // end switch(entityType)

				if(entityType != 0)
				{
					jdbc = getDatabaseConnector();
					jdbc.setQuery(queryGen.getQuery());
					jdbc.runQuery();

					if(jdbc.more())
					{
						// List to hold the entity's information
						returnList = new ArrayList();
						switch(entityType)
						{
							case 1: // group
							{
								returnList.add(new Integer(jdbc.getIntegerField("GroupID")));
								returnList.add(jdbc.getStringField("GroupName"));
								returnList.add(jdbc.getStringField("GroupCodeKey"));
								returnList.add(jdbc.getStringField("DisplayName"));
								returnList.add(jdbc.getStringField("Description"));

								returnList.add(jdbc.getStringField("CreatedTimestamp"));
								returnList.add(jdbc.getStringField("ModifiedTimestamp"));
								break;
							} // end case group

							case 2: // share
							{
								returnList.add(new Integer(jdbc.getIntegerField("ShareID")));
								returnList.add(jdbc.getStringField("ShareName"));
								returnList.add(jdbc.getStringField("LegacyCodeKey"));
								returnList.add(new Integer(jdbc.getIntegerField("OwnerID")));
								returnList.add(jdbc.getStringField("CreatedTimestamp"));
								returnList.add(jdbc.getStringField("ModifiedTimestamp"));
								break;
							} // end case share
						} // end switch
						jdbc.next();
					} // end if(jdbc.more())
					jdbc.close();
				} // end if(entityType != user)
			} // end if(ids != null)
			oos.writeObject(returnList);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in getAuthorizationEntityInfo():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end getAuthorizationEntityInfo()

	/**
	 * Adds the specified authorization entity to the database; returns a boolean value
	 * indicating whether or not the entity was added to the database.
	 */
	protected void addAuthorizationEntity()
	{
		debugOut("in addAuthorizationEntity().");
		Object managementLock = null;
		DatabaseConnector jdbc = null;

		try
		{
			// Holds whether or not the entity was added to the database
			boolean added = false;

			int entityType = ois.readInt();
			Object entityName = ois.readObject();

			String groupCodeKey = null;
			String realEntityName = null;
			if(entityType == 1)
			{
				realEntityName = (String)((List)entityName).get(0);
				groupCodeKey = (String)((List)entityName).get(1);
			} // end if(group)
			else
			{
				realEntityName = (String)entityName;
			} // end else

			List ids = null;

			// Holds the query to get the highest ID in use for the entity
			String query = null;

			switch(entityType)
			{
				case 0: // user
				{
					// Activate the user locks
					managementLock = getUserManagementLock(realEntityName, null, null);

					ids = entitiesExist(realEntityName, null, null);

					query = "SELECT MAX(UserID) AS MaxID FROM (Select UserID FROM UserList UNION SELECT UserID FROM UserGroupMap) MaxUnion";
					break;
				} // end case

				case 1: // group
				{
					// Activate the user group locks
					managementLock = getUserManagementLock(null, realEntityName, null);

					ids = entitiesExist(null, realEntityName, null);

					query = "SELECT MAX(GroupID) AS MaxID FROM (Select GroupID FROM UserGroups UNION SELECT GroupID FROM UserGroupMap) MaxUnion";
					break;
				} // end case group

				case 2: // share
				{
					// Activate the user share locks
					managementLock = getUserManagementLock(null, null, realEntityName);

					ids = entitiesExist(null, null, realEntityName);

					query = "SELECT MAX(ShareID) AS MaxID FROM (Select ShareID FROM UserShares UNION Select ShareID FROM UserShareMap) MaxUnion";
					break;
				} // end case share
			} // end switch(entityType)

			if(ids == null)
			{
				// Holds the query to insert the entity into the database
				String addQuery = null;

				synchronized(NEW_AUTHORIZATION_ENTITY_LOCK)
				{
					int nextEntityID = 0;
					jdbc = getDatabaseConnector();
					jdbc.setQuery(query);

					try
					{
						jdbc.runQuerySafe();
						if(jdbc.more())
						{
							nextEntityID = jdbc.getIntegerField("MaxID");
						} // end if (jdbc.more())
						jdbc.close();
					} // end try
					catch(JdbcConnectorError jce)
					{
						debugOut("Error in addAuthorizationEntity():\n" +
								 InsightUtilities.getStackTrace(jce));
						oos.writeBoolean(false);
						oos.flush();
						return;
					} // end catch(JdbcConnectorError jce)

					StringBuffer valueList = null;
					StringBuffer fieldList = null;
					switch(entityType)
					{
						case 0: // user
						{
							// Create the value and field list
							valueList = new StringBuffer();
							fieldList = new StringBuffer();

							// Increment the next entity id and add to database
							nextEntityID = nextEntityID + 1;

							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "UserID",
																  2,
																  valueList, nextEntityID);
							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "UserName",
																  1,
																  valueList,
																  SqlQueryGenerator.escapeQuotes(realEntityName));
							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "CreatedTimestamp",
																  1,
																  valueList,
																  new SimpleDate().get());
							addQuery = "INSERT INTO UserList (" + fieldList + ") VALUES (" +
								valueList + ")";
							break;
						} // end case user

						case 1: // group
						{
							valueList = new StringBuffer();
							fieldList = new StringBuffer();

							// Increment the next entity id and add to database
							nextEntityID = nextEntityID + 1;

							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "GroupID",
																  2,
																  valueList, nextEntityID);
							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "GroupName",
																  1,
																  valueList,
																  SqlQueryGenerator.escapeQuotes(realEntityName));
							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "GroupCodeKey",
																  1,
																  valueList,
																  SqlQueryGenerator.escapeQuotes(groupCodeKey));
							String createDateTime = new SimpleDate().get();
							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "CreatedTimestamp",
																  1,
																  valueList,
																  createDateTime);
							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "ModifiedTimestamp",
																  1,
																  valueList,
																  createDateTime);
							addQuery = "INSERT INTO UserGroups (" + fieldList + ") VALUES (" +
								valueList + ")";
							break;
						} // end case group

						case 2: // share
						{
							valueList = new StringBuffer();
							fieldList = new StringBuffer();

							// Increment the next entity id and add to database
							nextEntityID = nextEntityID + 1;

							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "ShareID",
																  2,
																  valueList, nextEntityID);
							SqlQueryGenerator.appendFieldAndValue(fieldList,
																  "ShareName",
																  1,
																  valueList,
																  SqlQueryGenerator.escapeQuotes(realEntityName));
							String createDateTime = new SimpleDate().get();
							SqlQueryGenerator.appendFieldAndValue(fieldList, "CreatedTimestamp", 1, valueList, createDateTime);
							SqlQueryGenerator.appendFieldAndValue(fieldList, "ModifiedTimestamp", 1, valueList, createDateTime);
							addQuery = "INSERT INTO UserShares (" + fieldList + ") VALUES (" +
								valueList + ")";
							break;
						} // end case share
					} // End switch(entityType)
					jdbc.setQuery(addQuery);
					try
					{
						if(jdbc.runUpdateQuerySafe() > -1)
						{
							added = true;
						} // end if
					} // end try
					catch(JdbcConnectorError jce)
					{
						debugOut("Error in addAuthorizationEntity():\n" +
								 InsightUtilities.getStackTrace(jce));
					} // end catch(JdbcConnectorError jce)
				} // end synchronized
			} // end if(ids == null)

			oos.writeBoolean(added);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in addAuthorizationEntity():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
			releaseUserManagementLock(managementLock);
		} // end finally
	} // end addAuthorizationEntity

	/**
	 * Finds a list of the server addresses and ports for all master servers connected to the
	 * given master user server and sends the list of master servers to the client.
	 */
	protected void getMasterServerList()
	{
		debugOut("in getMasterServerList().");
		DatabaseConnector jdbc = null;
		try
		{
			InsightUser user = (InsightUser)ois.readObject();

			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable("Collections", null, "*");
			queryGen.appendToWhere("Type = 2");
			jdbc = getDatabaseConnector();
			jdbc.setQuery(queryGen.getQuery());
			debugOut("get master server list query:\n" + jdbc.getQuery());
			jdbc.runQuerySafe();
			List serverList = new ArrayList();
			while(jdbc.more())
			{
				TrinityCollectionInfo masterTCI = new TrinityCollectionInfo(user.getUserID(),
					user.getLoginName(), jdbc.getFieldByName("InstitutionID"),
					jdbc.getFieldByName("CollectionID"),
					jdbc.getIntegerFieldByName("ServerID"),
					jdbc.getFieldByName("CollectionName"),
					jdbc.getFieldByName("ServerAddress"),
					jdbc.getIntegerFieldByName("ServerPort"), null, null, -1);
				masterTCI.setUserServerRecordType(jdbc.getIntegerField("Type"));
				serverList.add(masterTCI);
				jdbc.next(); // Get the next master server
			} // end while

			oos.writeObject(serverList);
			oos.flush();
		} // end try
		catch(Error err)
		{
			debugOut("Error in getMasterServerList():\n" + InsightUtilities.getStackTrace(err));
		} // end catch(Error)
		catch(Exception exc)
		{
			debugOut("Exception in getMasterServerList():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch (Exception)
		finally
		{
			if(jdbc != null)
				jdbc.close();
		} // end finally
	} // end getMasterServerList()

	/**
	 * Determines whether or not the given image group file exists.
	 */
	protected void doesImageGroupFileExist()
	{
		debugOut("in doesImageGroupFileExist().");

		Object lock = null;
		try
		{
			String shareName = (String)ois.readObject();
			String userName = (String)ois.readObject();
			String fileName = (String)ois.readObject();
			boolean returnValue = false;

			// Request the lock for the share so nothing can read or write
			// to the share that is having an ImageGroupFile retrieved from it
			lock = getUserManagementLock(null, null, shareName);

			synchronized(ius.getImageGroupFileManager())
			{
				returnValue = ius.getImageGroupFileManager().doesImageGroupFileExist(shareName, userName, fileName);
			} // end synchronized(ius.getImageGroupFileManager())
			oos.writeBoolean(returnValue);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in doesImageGroupFileExist():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			releaseUserManagementLock(lock);
		} // end finally
	} // end doesImageGroupFileExist()

	/**
	 * Sends the list of image group files for the given share and user to the client,
	 * followed by a map of their presentation names for clients that accept it.
	 */
	protected void getImageGroupFileList()
	{
		debugOut("in getImageGroupFileList().");

		Object lock = null;
		try
		{
			String shareName = (String)ois.readObject();
			String userName = (String)ois.readObject();
			Vector returnVector = new Vector(0);
			Map presNameMap = new Hashtable(0);

			// Request the lock for the share so no one can do anything
			// but read from this share that has had an ImageGroupFile
			// retrieved from it
			lock = getUserManagementLock(null, null, shareName);

			synchronized(ius.getImageGroupFileManager())
			{
				returnVector = ius.getImageGroupFileManager().getImageGroupFileList(shareName, userName);
				// Build the map of presentation names
				for(int i=0; returnVector != null && i < returnVector.size(); i++)
				{
					String nextFileName = (String)returnVector.get(i);
					presNameMap.put(nextFileName,
						ius.getImageGroupFileManager().getPresentationNames(shareName, userName, nextFileName));
				} // end for(int i=0; i < returnVector.size(); i++)
			} // end synchronized(ius.getImageGroupFileManager())
			oos.writeObject(returnVector);

			// Check if the Client's version is capable of accepting the list of
			// presentations
			if(InsightVersion.compareVersions(clientVersion, new InsightVersion(4, 0, 1),
											  7) == true)
			{
				oos.writeObject(presNameMap);
			} // end if (client accepts the presentation names)

			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in getImageGroupFileList():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			releaseUserManagementLock(lock);
		} // end finally
	} // end getImageGroupFileList()

	/**
	 * Gets all the layers from the ImageGroupFile specified by the given fileName.  This will
	 * result in any InputStreams that were in the ImageGroupFile being closed.
	 */
	protected void getImageGroupFile()
	{
		debugOut("in getImageGroupFile().");

		Object lock = null;
		try
		{
			String shareName = (String)ois.readObject();
			String userName = (String)ois.readObject();
			String fileName = (String)ois.readObject();
			ImageGroupFile returnIGF = null;

			// Request the lock for the specified share so no one can do anything
			// to this share but read from it
			lock = getUserManagementLock(null, null, shareName);

			synchronized(ius.getImageGroupFileManager())
			{
				returnIGF = ius.getImageGroupFileManager().getImageGroupFile(shareName, userName, fileName);
			} // end synchronized(ius.getImageGroupFileManager())

			// Check to see if we were able to retrieve an ImageGroupFile
			if(returnIGF != null)
			{
				// Get rid of unused space in ImageGroupFile object
				returnIGF.trimToSize();
			} // end if

			oos.writeObject(returnIGF);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in getImageGroupFile():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			releaseUserManagementLock(lock);
		} // end finally
	} // end getImageGroupFile()

	/**
	 * Attempts to save the ImageGroupFile that was sent to this client.
	 */
	protected void saveImageGroupFile()
	{
		debugOut("in saveImageGroupFile().");

		Object lock = null;
		try
		{
			String shareName = (String)ois.readObject();
			String userName = (String)ois.readObject();
			ImageGroupFile imageGroupFileToSave = (ImageGroupFile)ois.readObject();

			boolean success = false;
			boolean overwrite = ois.readBoolean();

			// Request the lock for the given share so no one can do anything but
			// read from this share that is having an ImageGroupFile saved to it
			lock = getUserManagementLock(null, null, shareName);

			synchronized(ius.getImageGroupFileManager())
			{
				success = ius.getImageGroupFileManager().saveImageGroupFile(shareName, userName,
					imageGroupFileToSave, overwrite);
			} // end synchronized(ius.getImageGroupFileManager())

			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in saveImageGroupFile():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			releaseUserManagementLock(lock);
		} // end finally
	} // end saveImageGroupFile()

	/**
	 * Attempts to delete the ImageGroupFile or image specified in the given parameters.
	 */
	protected void deleteImageGroupFile()
	{
		debugOut("in deleteImageGroupFile().");

		Object lock = null;
		try
		{
			String oldUserName = (String)ois.readObject();
			String newUserName = (String)ois.readObject();
			String shareName = (String)ois.readObject();
			String fileToDelete = (String)ois.readObject();
			String imageName = (String)ois.readObject();
			boolean isFileNotImage = ois.readBoolean();

			boolean success = false;

			// Request the lock for the given share so no one can do anything but read
			// from this share that is having an ImageGroupFile deleted from it
			lock = getUserManagementLock(oldUserName, null, shareName);

			synchronized(ius.getImageGroupFileManager())
			{
				success = ius.getImageGroupFileManager().deleteImageGroupFile(oldUserName,
					newUserName, shareName, fileToDelete, imageName, isFileNotImage);
			} // end synchronized(ius.getImageGroupFileManager())

			oos.writeBoolean(success);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in deleteImageGroupFile():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			releaseUserManagementLock(lock);
		} // end finally
	} // end deleteImageGroupFile()

	/**
	 * Gets a list of the presentation names that are in the specified image group file.
	 */
	protected void getPresentationNames()
	{
		debugOut("in getPresentationNames().");

		Object lock = null;
		try
		{
			String shareName = (String)ois.readObject();
			String userName = (String)ois.readObject();
			String fileName = (String)ois.readObject();
			List presentationNames = null;

			// Request the lock for the specified share so no one can do anything
			// to this share but read from it
			lock = getUserManagementLock(null, null, shareName);

			synchronized(ius.getImageGroupFileManager())
			{
				presentationNames = ius.getImageGroupFileManager().getPresentationNames(shareName, userName, fileName);
			} // end synchronized(ius.getImageGroupFileManager())

			if(presentationNames == null)
			{
				presentationNames = new Vector(0);
			} // end if

			oos.writeObject(presentationNames);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			releaseUserManagementLock(lock);
		} // end finally
	} // end getPresentationNames()

	/**
	 * Gets a particular presentation in the given image group file and sends it to the client;
	 * sends a null if the presentation could not be found.
	 */
	protected void getPresentation()
	{
		debugOut("in getPresentation().");

		Object lock = null;
		try
		{
			String shareName = (String)ois.readObject();
			String userName = (String)ois.readObject();
			String fileName = (String)ois.readObject();
			String presentationName = (String)ois.readObject();
			ImageSeries presentation = null;

			// Request the lock for the specified share so no one can do anything
			// to this share but read from it
			lock = getUserManagementLock(null, null, shareName);

			synchronized(ius.getImageGroupFileManager())
			{
				presentation = ius.getImageGroupFileManager().getPresentation(shareName, userName, fileName, presentationName);
			} // end synchronized(ius.getImageGroupFileManager())

			oos.writeObject(presentation);
			oos.flush();
		} // end try
		catch(Exception exc)
		{
			debugOut("Exception in getPresentation():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
		finally
		{
			releaseUserManagementLock(lock);
		} // end finally
	} // end getPresentation()

	/**
	 * Returns the default help message from the IUS configuration file for
	 * a Fuzzy Trinity Client Help display.
	 */
	protected void getDefaultFuzzyHelpMessage()
	{
		debugOut("in getDefaultFuzzyHelpMessage().");
		try
		{
			oos.writeObject(ius.getDefaultFuzzyHelpMessage());
			oos.flush();
		} // end try

		catch(Exception exc)
		{
			debugOut("Exception in getDefaultFuzzyHelpMessage():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
	} // end getDefaultFuzzyHelpMessage()

	/**
	 * Sends the Insight Security Settings to the requesting client
	 */
	protected void getInsightSecuritySettings()
	{
		debugOut("in getInsightSecuritySettings().");
		try
		{
			oos.writeObject(ius.getSecuritySettings());
			oos.flush();
		} // end try

		catch(Exception exc)
		{
			debugOut("Exception in getInsightSecuritySettings():\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)
	} // end getInsightSecuritySettings()

	/** Gets a connection using the IUS's connector generator. **/
	protected DatabaseConnector getDatabaseConnector()
	{
		return ius.getDatabaseConnectorGenerator().getConnector(connectString);
	} //End getDatabaseConnector()

	/** Returns the QueryGenerator that this instance uses. **/
	protected SqlQueryGenerator getQueryGenerator()
	{
		return ius.getQueryGenerator();
	} //End getQueryGenerator()

	/** Writes a debug message to the error output from IUS. **/
	protected void debugOut(String mesg)
	{
		InsightUserServer.debugOut("IUS/" + ipAddress + ": " + mesg);
	} //End debugOut(String mesg)

	/** Writes a debug message to the error output from IUS without a newline. **/
	protected void debugOutStay(String mesg)
	{
		InsightUserServer.debugOutStay("IUS/" + ipAddress + ": " + mesg);
	} //End debugOutStay(String mesg)

	/** Writes a debug message to the error output from IUS. **/
	protected void debugOut(String mesg, int detailReq)
	{
		InsightUserServer.debugOut("IUS/" + ipAddress + ": " + mesg,
			detailReq);
	} //end debugOut(String, int)

	/**
	 * Tries to obtain a mutually exclusive access to the entities that will
	 * be potentially modified.  The returned List holds the user name, group name
	 * and share name (or null) so that the lock can be released when needed.
	 */
	private Object getUserManagementLock(String userName, String groupName,
										 String shareName)
	{
		List lockList = new ArrayList();

		if(userName != null)
		{
			synchronized(userName.intern())
			{
				while(LOCKED_USERS.contains(userName))
				{
					try
					{
						Thread.sleep(10);
					} // end try

					catch(InterruptedException ie){};
				} // end while

				LOCKED_USERS.add(userName);

				lockList.add(userName);
			} // end synchronized
		} // end if(userName != null)

		else
		{
			lockList.add(null);
		} // end else (userName == null)

		if(groupName != null)
		{
			synchronized(groupName.intern())
			{
				while(LOCKED_GROUPS.contains(groupName))
				{
					try
					{
						Thread.sleep(10);
					} // end try

					catch(InterruptedException ie){};
				} // end while

				LOCKED_GROUPS.add(groupName);

				lockList.add(groupName);
			} // end synchronized(groupName.intern())
		} // end if (group name != null)
		else
		{
			lockList.add(null);
		} // end else

		if(shareName != null)
		{
			synchronized(shareName.intern())
			{
				while(LOCKED_SHARES.contains(shareName))
				{
					try
					{
						Thread.sleep(10);
					} // end try

					catch(InterruptedException ie){};
				} // end while

				LOCKED_SHARES.add(shareName);

				lockList.add(shareName);
			} // end synchronized(shareName.intern())
		} // end if(shareName != null)
		else
		{
			lockList.add(null);
		} // end else

		return lockList;
	} // end getUserManagementLock(String, String, String)

	/**
	 * Releases the user, group and share locks held by the given lock object.
	 */
	private void releaseUserManagementLock(Object lock)
	{
		if(lock != null)
		{
			LOCKED_USERS.remove(((List)lock).get(0));
			LOCKED_GROUPS.remove(((List)lock).get(1));
			LOCKED_SHARES.remove(((List)lock).get(2));
		} // end if(lock != null)
	} // end releaseUserManagementLock(Object)

	/**
	 * Returns whether the given value may be used as a single path part.
	 */
	private static boolean isSafePathPart(String part)
	{
		return part != null && part.indexOf("..") == -1
			&& part.indexOf('/') == -1 && part.indexOf('\\') == -1;
	} // end isSafePathPart(String)

	/**
	 * Returns the given value as an integer literal for a query, or null.
	 */
	private static String toSqlInteger(Object value)
	{
		if(value == null)
			return "null";
		return String.valueOf(Integer.parseInt(value.toString().trim()));
	} // end toSqlInteger(Object)

	/**
	 * Determines whether or not the the given user(s), user group(s), and/or share(s) currently
	 * exist in the database; returns null if not all of the given entities exist, else a List
	 * that contains the IDs of the entities entered.  List.get(0)==userID, List.get(1)==groupID,
	 * List.get(2)==shareID
	 */
	private List entitiesExist(String userName, String userGroupName, String shareName)
	{
		debugOut("In entitiesExist()");
		DatabaseConnector jdbc = null;
		boolean entitiesExist = true;
		List entityIDs = new ArrayList();
		try
		{
			// Holds the different entity names that were passed in
			String[] entityNames =
				{userName, userGroupName, shareName};
			// Holds the tables that will be looked at
			String[] entityTables =
				{"UserList", "UserGroups", "UserShares"};
			// Holds the name fields of the tables that will be looked at
			String[] nameFields =
				{"UserName", "GroupName", "ShareName"};
			// Holds the ID fields of the tables that will be looked at
			String[] idFields =
				{"UserID", "GroupID", "ShareID"};

			// Holds the query to run
			SqlQueryGenerator queryGen = null;
			int index = 0;
			while(entitiesExist && index < 3)
			{
				if(entityNames[index] != null)
				{
					entitiesExist = false;
					if(jdbc == null)
					{
						jdbc = getDatabaseConnector();
					} // end if

					// Build the query
					queryGen = getQueryGenerator();
					queryGen.addTable(entityTables[index], null, new String[]{idFields[index]});
					queryGen.appendToWhere(nameFields[index] + " = '" + SqlQueryGenerator.escapeQuotes(entityNames[index]) + "'");
					jdbc.setQuery(queryGen.getQuery());
					debugOut("entitiesExist query " + index + "is: " + jdbc.getQuery());

					jdbc.runQuery();
					while(jdbc.more())
					{
						// More than one matching row means the entity is ambiguous
						if(entitiesExist)
						{
							entitiesExist = false;
							break;
						} // end if (entitiesExist)
						entitiesExist = true;
						entityIDs.add(new Integer(jdbc.getIntegerField(idFields[index])));
						jdbc.next();
					} // end while(jdbc.more())
					jdbc.close();
				} // end if(entityNames[index] != null)
				else
				{
					entityIDs.add(null);
				} // end else (entityNames[index] == null)
				index++;
			} // end while (index < 3)
		} // end try

		catch(Exception exc)
		{
			entitiesExist = false;
			debugOut("Exception in entitiesExist:\n" + InsightUtilities.getStackTrace(exc));
		} // end catch(Exception)

		finally
		{
			if(jdbc != null)
			{
				jdbc.close();
			} // end if (jdbc != null)
		} // end finally

		return entitiesExist ? entityIDs : null;
	} // end entitiesExist(String, String, String)
}
