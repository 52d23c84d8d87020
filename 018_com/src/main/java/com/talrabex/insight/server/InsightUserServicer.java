/*
 * Serves one connected client for the life of its socket. run waits for input, wraps the socket
 * streams, and then loops: it reads an int request code and dispatches it to one handler per code,
 * until the close code arrives or no input shows up within the wait limit. Each handler reads its
 * arguments from ois in a fixed order and usually queries or updates the user database through a
 * fresh DatabaseConnector and the server's SqlQueryGenerator. It then writes its answer to oos and
 * flushes, so the client must write and read in exactly that order. Most handlers catch and log
 * their own exceptions, leaving the loop to go on to the next code. Image group file requests go
 * through the server's ImageGroupFileManager while holding that manager's monitor. New IDs for
 * collections, users, groups and shares are taken as the column maximum plus one under a static
 * lock shared by every servicer in the JVM.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.UserGroupKey;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import com.talrabex.insight.server.usergroup.UserKey;
import com.talrabex.insight.server.usergroup.UserShareKey;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*	Handles all transactions with Insight clients.  This thread is created for and attached to
*	a valid Insight connection and services requests coming in from an individual client.
*<p>Communication with clients is via request codes and serialized objects.
*/
public class InsightUserServicer implements Runnable, InsightUserServicerCommands
{            
  
	/** Computes whether a "s" appears.  i.e. 34 collection(s).
	 * @param i the number of elements in the results
	 * @return Either an "s" or "" based on the size of the result set.
	 */
	public static String pluralize(int i)
	{
		// Only exactly 1 gives the empty suffix; 0, negative counts and 2 or more all give "s".
		// For example, 0 reads "0 collections", 1 reads "1 collection" and 5 reads "5
		// collections".
		if (i == 1)
		{
			return "";
		}
		else
		{
			return "s";
		}
	}

  /** A handle to the socket connected to the client.*/
  protected Socket theSocket;
  /** The IP address of the connected client.*/
  protected String ipAddress;
  /** The local address on which the client connected.*/
  protected String internalIPAddress;
  /** The stream from which we read objects sent by the client.*/
  protected ObjectInputStream ois;
  /** The stream to which we send objects.*/
  protected ObjectOutputStream oos;

  /** Reference to the server that spawned this current servicer.*/
  protected InsightUserServer ius;

  /**The String used to determine who we are connecting to and what type it is.*/
  protected String connectString;

	/**
	 * 1000 * 10, that is 10000, is passed with WAIT_PAUSE to InsightUtilities.waitForInput before
	 * the first request and before each later one. When that call returns 0 or less, run stops
	 * serving and closes the socket.
	 */
	protected static final int WAIT_LIMIT    = 1000 * 10;
	protected static final int WAIT_PAUSE    = 200;

	/** Held while a new collection, user, group or share takes the next ID. */
	protected static final Object NEW_AUTHORIZATION_ENTITY_LOCK = new Object();

	/** The user key lists: all users, the users of a user group, the users of a share. */
	protected static final int ALL_USERS = 0;
	/**
	 * For this filter and the next, run reads the group or share name from the stream before
	 * calling getUserKeyList. ALL_USERS reads no name and passes null.
	 */
	protected static final int FILTER_USERS_BY_GROUP = 1;
	protected static final int FILTER_USERS_BY_SHARE = 2;

	/** The table, ID column and name column of the authorization entities: user (0), user group (1), share (2). */
	protected static final String[] ENTITY_TABLES = { "UserList", "UserGroups", "USERSHARES" };
	/**
	 * The three arrays are indexed by the same entity type (0 user, 1 user group, 2 share), so
	 * they must keep the same order and length. removeAuthorizationEntity and
	 * getAuthorizationEntityInfo bound the type by ENTITY_TABLES.length and then index all three.
	 * addAuthorizationEntity keeps its own local copies of these lists, so a change here has to be
	 * made there as well.
	 */
	protected static final String[] ENTITY_ID_COLUMNS = { "UserID", "GroupID", "ShareID" };
	protected static final String[] ENTITY_NAME_COLUMNS = { "UserName", "GroupName", "ShareName" };

  /**
   * Cache of InsightResourceBundles filled by getCachedBundle. It is an instance field, so each
   * connection builds its own cache, and a bundle is reused only for repeat requests within this
   * same session.
   */
  protected Vector resourceBundles = new Vector();

  /**
   * Copied from the server's USE_DISTINCT_KEYWORD in the constructor. When false, the collection
   * and ID lookup queries are built without DISTINCT. getUserKeyList and readGroupKeys set
   * DISTINCT whatever this holds.
   */
  private boolean useDistinctKeyword = true;  //setting this to false means don't use the keyword in queries.

  /** The current version of the client.  Set automatically when it is received
   * from the client.*/
  protected InsightVersion clientVersion;

  /**
   *  Constructor.
   *  @param theSocket The Socket to which the client has connected to.
   *  @param connectString The String used to determine who we are connecting to and what
   *  type it is.
   *  @param ius The reference to the InsightUserServer that is controling us.
   */
  public InsightUserServicer(Socket theSocket, String connectString, InsightUserServer ius)
  {
    this.ius = ius;
    this.theSocket = theSocket;
    this.connectString = connectString;
    // Taken once from the socket's remote end. Every debug line is prefixed with it, and the log
    // lines of the collection handlers name the client by it.
    this.ipAddress = this.theSocket.getInetAddress().getHostAddress();
    // Mirrors the server flag into the per-servicer field that the query builders test.
    if (ius.USE_DISTINCT_KEYWORD) {
      this.useDistinctKeyword = true;
    } else {
      this.useDistinctKeyword = false;
    }

    // The local address the client reached. Only the comma-separated log lines of getCollections
    // and getCollectionsByUserGroupProfiles include it.
    this.internalIPAddress = this.theSocket.getLocalAddress().getHostAddress();
  }

  /** Reads request codes from the socket's input stream and dispatches each
   *  to the method that handles it.*/
  public void run()
  {
		// loopCount only numbers requests in the debug output. proceed is the loop flag, set to 0
		// by CLOSE_CONNECTION, by a wait that finds no input, or when the first input never
		// arrives.
		int loopCount = 0;
		int proceed   = 1;

    try
    {
      InputStream inStream = theSocket.getInputStream();
      OutputStream outStream = theSocket.getOutputStream();

      debugOut("waiting for input");

      // The object streams are built only after data shows up. A client that connects and sends
      // nothing within WAIT_LIMIT gets no streams, and the request loop below is skipped.
      if (InsightUtilities.waitForInput(inStream, WAIT_PAUSE, WAIT_LIMIT) > 0)
      {
        // Every object written and read in this session passes through these two wrappers: the
        // output from InsightPkgRemoverOutputStream.getInstance and the input wrapped in
        // InsightPkgSetterInputStream.
        oos = InsightPkgRemoverOutputStream.getInstance(outStream);
        ois = new InsightPkgSetterInputStream(inStream);
        // only the classes that clients send: the project's, java.lang, java.util, java.math, java.sql, and the awt and time zone classes in them
        ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.talrabex.insight.**;java.lang.*;java.util.*;java.math.*;java.sql.*;java.awt.Color;java.awt.Dimension;java.awt.Font;java.awt.Point;java.awt.Rectangle;sun.util.calendar.ZoneInfo;!*"));
      } 
      else 
      {
      	debugOut("no data found on input stream");
      	proceed = 0;
      }

      // Each pass waits for the next request code. A silence longer than the wait limit ends the
      // session just as CLOSE_CONNECTION does, and the socket is then closed below.
      while (proceed != 0)
			{
   			loopCount++;
  	 		debugOut("Asking for request #" + loopCount + ".");
			
  	 		if (InsightUtilities.waitForInput(inStream, WAIT_PAUSE, WAIT_LIMIT) > 0)
  	 		{
  				// The request code is a raw int written with writeInt. Each case then reads its
  				// own arguments from the stream. A code with no matching case gets no answer and
  				// the loop waits for the next code.
  				switch (ois.readInt())
  				{
  					case CLOSE_CONNECTION  : proceed = 0;
                                                
  					break;
  					case GET_SERVER_VERSION :
                //send the server version back to the client
                getServerVersion();
                break;
  					case SET_CLIENT_VERSION :
                //receive the client's version
                setClientVersion();
                break;
  					case START_SESSION  : startSession();

                                                break;
  					case GET_DEFAULT_BGURL : getDefaultBGURL();

                                                break;
  					case GET_COLLECTIONS_LANGUAGES : getCollectionsLanguages();

                                                break;
  					case GET_INSIGHTRESOURCE_BUNDLE :
                    getInsightResourceBundle();
                                                  
  						break;
  					case GET_RESOURCE_BUNDLE : getResourceBundle();
  						break;
  					case GET_USER_KEYS : getUserKeyList(null, ALL_USERS);
  						break;
  					// The group or share name is read here, before the call, so one getUserKeyList
  					// signature serves all three lists. A non-String object here throws
  					// ClassCastException into the catch of run, which ends the session.
  					case GET_USER_KEYS_BY_GROUP : getUserKeyList((String)ois.readObject(), FILTER_USERS_BY_GROUP);
  						break;
  					case GET_USER_KEYS_BY_SHARE : getUserKeyList((String)ois.readObject(), FILTER_USERS_BY_SHARE);
  						break;
  					// true makes setUserShareRights delete the user's existing rights row for the
  					// share before inserting the new one. ADD_USER_TO_SHARE below passes false and
  					// only inserts.
  					case SET_USER_SHARE_RIGHTS : setUserShareRights(true);
  						break;
  					case ADD_USER_TO_GROUP : addUserToGroup();
  						break;
  					case ADD_USER_TO_SHARE : setUserShareRights(false);
  						break;
  					// false selects the user group login map (UserGroupProfileMap);
  					// REMOVE_USER_FROM_SHARE passes true for USERSHAREMAP.
  					case REMOVE_USER_FROM_GROUP : removeUserFromGroupOrShare(false);
  						break;
  					case REMOVE_USER_FROM_SHARE : removeUserFromGroupOrShare(true);
  						break;
  					case ADD_AUTHORIZATION_ENTITY : addAuthorizationEntity();
  						break;
  					case REMOVE_AUTHORIZATION_ENTITY : removeAuthorizationEntity();
  						break;
  					case GET_AUTHORIZATION_ENTITY_INFO : getAuthorizationEntityInfo();
  						break;
  					case SAVE_AUTHORIZATION_ENTITY : saveAuthorizationEntity();
  						break;
  					case GET_MASTER_SERVER_LIST : getMasterServerList();
  						break;
  					case ADD_COLLECTION : addCollection();
  						break;
  					case ADD_COLLECTION_TO_GROUP : addCollectionToGroup();
  						break;
  					case DELETE_COLLECTION : deleteCollection();
  						break;
  					case GET_APPLICATION_HELP_BUNDLE : getApplicationHelpBundle();
  						break;
  					case GET_DEFAULT_FUZZY_DATE_HELP : getDefaultFuzzyHelpMessage();

                                                  break;
            case GET_SECURITY_SETTINGS : getInsightSecuritySettings();
                                                 
                                                 break;

  					case GET_IMG_GROUP_FILE  : getImageGroupFile();

                                                break;
  					case SAVE_IMG_GROUP_FILE  : saveImageGroupFile();
                                                  
  						break;
  					case DELETE_IMG_GROUP_FILE  : deleteImageGroupFile();
                                                  
  						break;
  					case DOES_IGF_EXIST : doesImageGroupFileExist();
                                                  
                                                break;
            case GET_IMG_GROUP_FILE_LIST  : getImageGroupFileList();

                                                  break;

            case GET_PRESENTATION_NAMES : getPresentationNames();

	                                              break;
            case GET_PRESENTATION : getPresentation();

	                                              break;
  					// Literal codes 2 and 12 reach the two legacy collection handlers. These
  					// answer with only a Vector, without the boolean that getCollections writes
  					// after it.
  					case 2  : getLegacyCollections();

                                                break;
  					case 12 : getLegacyCollections2();

                                                break;
  					// GET_COLLECTIONS_V3_2 and GET_COLLECTIONS_V5 run the same handler, as do
  					// GET_MEDE_COLLECTIONS and GET_MEDE_COLLECTIONS_V5. The two codes of each pair
  					// are answered identically.
  					case GET_COLLECTIONS_V3_2 : getCollections();

                                                break;
  					case GET_MEDE_COLLECTIONS : getMedeCollections();

                                                break;
  					case GET_COLLECTIONS_BY_USER_GROUPS : getCollectionsByUserGroupProfiles();

	                                                break;
  					case GET_INSIGHT_USER : getInsightUser();

                                                break;

  					case GET_LEGACY_USER_GROUP_LIST : getUserGroupList();

	                                              break;
  					case GET_COLLECTIONS_V5 : getCollections();

	                                              break;
  					case GET_MEDE_COLLECTIONS_V5 : getMedeCollections();

	                                              break;
  					case GET_USER_GROUP_KEYS : getUserGroupKeyList();

	                                              break;
  					case GET_SHARE_KEYS : getShareKeyList();

	                                              break;
  					case GET_GROUP_AND_SHARE_KEYS_FOR_USER : getUserGroupsAndSharesForUser();

	                                              break;
  					case GET_SHARE_TREE : getShareTree();

	                                              break;
  					case GET_SHARE_GROUP_COUNT : getShareGroupCount();

	                                              break;
  					case AUTHENTICATE_USERNAME_AND_PASSWORD : authenticateUsernameAndPassword();

	                                              break;
  				}
  			}
  			else
	  			proceed = 0;
      }
    }
    catch (Exception e)
    {
      // Reached by any exception not caught inside a handler, such as a failed read of the request
      // code itself when the client drops the connection. The loop ends and control falls through
      // to the closing code below.
      debugOut("Exception during communication:\n"+InsightUtilities.getStackTrace(e));
    }

    // The socket is closed first, then the input and output streams. An IOException from one close
    // skips the closes after it and is only logged.
    try
    {
      debugOut("Closing.");
      theSocket.close();
      ois.close();
      oos.close();
    }
    catch (IOException e)
    {
      debugOut("IOException on close().");
    }
  }

  /** Passes a message to the server's log.*/
  protected void log(String msg)
  {
    // The server owns the log; this servicer adds nothing to the message, so callers put the
    // client address in the text themselves.
    ius.log(msg);
  }

  //Methods to handle requests sent by clients.

	protected void getServerVersion()
	{
		debugOut("in getServerVersion().");

		try
		{
			// The server's answer is a freshly built InsightVersion object. The client reads
			// exactly one object back and sends nothing further for this request.
			oos.writeObject(new InsightVersion());
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getServerVersion():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Receives the client's InsightVersion. readFolderID and getImageGroupFileList test it to
	 * decide what to read and send, so it affects later image group file requests in this session.
	 */
	protected void setClientVersion()
	{
		debugOut("in setClientVersion().");

		try
		{
			// Until this request arrives, clientVersion stays null, and readFolderID then reads no
			// folder ID.
			clientVersion = (InsightVersion)ois.readObject();
			debugOut("Setting client version: "+clientVersion);
		}
		catch (Exception e)
		{
			debugOut("Exception in setClientVersion():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	protected void startSession()
	{
		debugOut("in startSession().");

		try
		{
			// All three strings are read, in the order session ID, language, user name, even
			// though only the ID and name are used. This keeps the stream aligned with what the
			// client wrote.
			String sessionID = (String)ois.readObject();
			String language  = (String)ois.readObject();
			String userName  = (String)ois.readObject();

			//session is not checked; always answer with the error code
			oos.writeInt(30);

      log("Client " + userName + "-" + sessionID + "-" +ipAddress + ": started bogus session.");

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in startSession():\n"+InsightUtilities.getStackTrace(e));
		}
	}

  /** Finds and returns a references all Collections the specific User has access to.*/
  protected void getLegacyCollections()
  {
    // The answer is this Vector of CollectionInfo objects. It is still written when the name and
    // password match no row, then empty.
    Vector collections = new Vector(2);
    debugOut("in getLegacyCollections().");

    try
    {
      //get requester info
      String userName = (String)ois.readObject();
      String userPass = (String)ois.readObject();

      debugOut("Retrieving available collections for " +userName);
      log("Client " + ipAddress + ": Simulating authentication for outdated client user '"+userName+"'.");

      //query db for collections
      DatabaseConnector dbConn = getDatabaseConnector();

      //best column retrieval order is "Collections.*, UserAssignment.ProfileID, UserList.UserID, UserList.UserName"
      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      // Joins UserList to UserAssignment on UserID and UserAssignment to Collections on ServerID.
      // The result is one row per collection assigned to the user, each carrying the assignment's
      // ProfileID.
      sqlQueryGen.addTable("Collections", null, "*");
      sqlQueryGen.addTable("UserAssignment", null, "ProfileID");
      sqlQueryGen.addTable("UserList", null, new String[]{"UserID","UserName"});
      sqlQueryGen.addJoin("UserList", "UserAssignment", "UserID", 0);
      sqlQueryGen.addJoin("UserAssignment", "Collections", "ServerID", 0);
      String safeUserName = (userName == null) ? null : sqlQueryGen.escapeQuotes(userName);
      String safeUserPass = (userPass == null) ? null : sqlQueryGen.escapeQuotes(userPass);
      // Both the name and the password must match in the WHERE clause, so the result set is also
      // the authentication: any row means the user is accepted. escapeQuotes is applied to both
      // values above because they are spliced between single quotes here.
      sqlQueryGen.appendToWhere("(((UserList.UserName)='"+safeUserName+"') AND ((UserList.Password)='"+safeUserPass+"'))");
      sqlQueryGen.addOrderBy("Collections", "CollectionName");
      dbConn.setQuery(sqlQueryGen.getQuery());
      //the password is masked in the logged query
      debugOut("Collections query: \n"+String.valueOf(dbConn.getQuery()).replace("'"+safeUserPass+"'", "'***'"), 3);

      dbConn.runQuery();

      // The first more() only chooses which log line is written; the loop below then reads every
      // row, in CollectionName order.
      if (dbConn.more())
      {

        //build arraylist
        while (dbConn.more())
        {
          //build the CollectionInfo type and add it.
          collections.addElement(new CollectionInfo(dbConn.getIntegerFieldByName("UserID"),
             				                                  dbConn.getFieldByName("UserName"),
             				                                  dbConn.getFieldByName("InstitutionID"),
             					                                dbConn.getFieldByName("CollectionID"),
             					                                dbConn.getIntegerFieldByName("ServerID"),
             					                                dbConn.getFieldByName("CollectionName"),
             					                                dbConn.getIntegerFieldByName("ProfileID"),
             				                                  dbConn.getFieldByName("ServerAddress"),
             				                                  dbConn.getIntegerFieldByName("ServerPort")));

         	// next() advances the cursor; without it, more() keeps seeing the same row and the
         	// loop never ends.
         	dbConn.next();
        }

        log("Client " + ipAddress + ": Authenticated outdated client user '"+userName+"' with " + collections.size() + " collection" + pluralize(collections.size()) + ".");
      }
      else
      {
         debugOut("Either username or password is incorrect or no available collections; no match.");
         log("Client " + ipAddress + ": Unable to authenticate outdated client user '"+userName+".");
      }

      // The connector is closed before the answer is written, so a failed write does not leave it
      // open.
      dbConn.close();

      oos.writeObject(collections);

      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getAvailableCollections():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /** Finds and returns a references all Collections the specific User has access to.*/
  protected void getLegacyCollections2()
  {
    // Same flow as getLegacyCollections, but answers with TrinityCollectionInfo or
    // VirtualCollectionInfo objects built from the user's login groups rather than from
    // UserAssignment.
    Vector collections = new Vector();
    debugOut("in getLegacyCollections2().");

    try
    {
      //get requester info
      String userName  = (String)ois.readObject();
      String userPass = (String)ois.readObject();

      debugOut("Retrieving available collections for " +userName);
      log("Client " + ipAddress + ": Authenticating user '"+userName+"'.");

      //query db for collections
      DatabaseConnector dbConn = getDatabaseConnector();
      TrinityCollectionInfo collection = null;

      //best column retrieval order is "UserList.UserID, UserList.User, Collections.*, UserGroups.*, UserGroupProfileMap.UserGroupProfileID"
      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
			// UserGroupProfileMap links a user (UserID) to a login group (UserGroupLoginID =
			// UserGroups.GroupID), and UserGroupServerMap links groups to Collections rows through
			// ServerID. A user whose two groups both hold a collection gets two rows for it, and
			// this legacy handler keeps both.
			sqlQueryGen.addTable("UserList", null, new String[]{"UserID", "UserName"});
      sqlQueryGen.addTable("Collections", null, "*");
      sqlQueryGen.addTable("UserGroups", null, "*");
      sqlQueryGen.addTable("UserGroupProfileMap", null, "UserGroupProfileID");
      sqlQueryGen.addJoin("UserGroupProfileMap", "UserList", "UserID", 0);
      sqlQueryGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "UserGroups", "GroupID", 0);
      sqlQueryGen.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
			sqlQueryGen.addJoin("UserGroupServerMap", "Collections", "ServerID", 0);
      String safeUserName = (userName == null) ? null : sqlQueryGen.escapeQuotes(userName);
      String safeUserPass = (userPass == null) ? null : sqlQueryGen.escapeQuotes(userPass);
      sqlQueryGen.appendToWhere("((UserList.UserName='"+safeUserName+"') AND (UserList.Password='"+safeUserPass+"'))");
      sqlQueryGen.addOrderBy("Collections", "CollectionName");
      dbConn.setQuery(sqlQueryGen.getQuery());
      //the password is masked in the logged query
      debugOut("Collections query: \n"+String.valueOf(dbConn.getQuery()).replace("'"+safeUserPass+"'", "'***'"), 3);

      dbConn.runQuery();

      if (dbConn.more())
      {
        //build list of available collections
        while (dbConn.more())
        {
					collection = null;
					// A row with IsVirtualCollection 1 goes to getVirtualCollection, which runs
					// its own member query on a second connector. That call returns null when the
					// query fails or finds no members, and the null check below then drops the
					// row.
					if (dbConn.getIntegerFieldByName("IsVirtualCollection") == 1)
					{
						collection = getVirtualCollection(dbConn.getIntegerFieldByName("UserID"),
							                                dbConn.getFieldByName("UserName"),
						  	                              dbConn.getFieldByName("InstitutionID"),
								                              dbConn.getFieldByName("CollectionID"),
								                              dbConn.getFieldByName("VCID"),
								                              dbConn.getIntegerFieldByName("ServerID"),
								                              dbConn.getFieldByName("CollectionName"),
								                              dbConn.getFieldByName("GroupName"),
									                            dbConn.getFieldByName("GroupCodeKey"),
									                            dbConn.getIntegerFieldByName("UserGroupProfileID"));
					}
					else
					{
	          //build the TrinityCollectionInfo type and add it.
	          collection = new TrinityCollectionInfo(dbConn.getIntegerFieldByName("UserID"),
						                                       dbConn.getFieldByName("UserName"),
						                                       dbConn.getFieldByName("InstitutionID"),
						 	                                     dbConn.getFieldByName("CollectionID"),
						                                       dbConn.getIntegerFieldByName("ServerID"),
						                                       dbConn.getFieldByName("CollectionName"),
						                                       dbConn.getFieldByName("ServerAddress"),
						                                       dbConn.getIntegerFieldByName("ServerPort"),
						                                       dbConn.getFieldByName("GroupName"),
						                                       dbConn.getFieldByName("GroupCodeKey"),
						                                       dbConn.getIntegerFieldByName("UserGroupProfileID"));
					}

					if (collection != null)
					{
						// The locale is built from the row's LanguageCode and CountryCode as they
						// stand, with none of the fallbacks getCollections applies.
						collection.setGroupDisplayName(dbConn.getFieldByName("DisplayName"));
						collection.setLocaleUserServer((new Locale(dbConn.getFieldByName("LanguageCode"),
																											 dbConn.getFieldByName("CountryCode"))));

						// The session group name and code key start out as the row's own group
						// name and code key.
						collection.setSessionGroupName(collection.getUserGroupName());
						collection.setSessionCodeKey(collection.getUserGroupCodeKey());

						// CollectionUniqueID is read in its own try, so a missing column or value
						// leaves the ID unset without dropping the collection.
						try { collection.setCollectionUniqueID(dbConn.getStringField("CollectionUniqueID")); } catch (Exception e) {}

						//add collection to vector
						debugOut("InstitutionID: " + collection.getInstitutionID() +
		              	   "  CollectionID: " + collection.getCollectionID());
              collections.addElement(collection);
					}

         	dbConn.next();
        }

				for (int i = 0; i < collections.size(); i++)
				{
					log("Client "+ipAddress+": User '"+userName+"' authenticated with "+collections.size()+" collection"+pluralize(collections.size())+".");
				}
      }
      else
      {
        log("Client " + ipAddress + ": User '"+userName+"' not authenticated.");
      }

      dbConn.close();

      // Only the Vector is written; clients of codes 2 and 12 read one object back.
      oos.writeObject(collections);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getCollections():\n"+InsightUtilities.getStackTrace(e));
    }
  }


  /** Finds and returns a references all Collections the specific User has access to.*/
  protected void getCollections()
  {
    // The current form of the login request: user name and password in, a Vector of collection
    // infos plus a boolean out, with duplicates removed and locales filled in from defaults when
    // the row has none.
    Vector collections = new Vector();
    debugOut("in getCollections().");

    try
    {
      //get requester info
      String userName  = (String)ois.readObject();
      String userPass = (String)ois.readObject();

      debugOut("Retrieving available collections for " +userName);

      //query db for collections
      DatabaseConnector dbConn = getDatabaseConnector();
      TrinityCollectionInfo collection = null;

      //best column retrieval order is "UserList.UserID, UserList.User, Collections.*, UserGroups.*, UserGroupProfileMap.UserGroupProfileID"
      //also retrieves languageCode and countryCode, and LocaleUserServer needs to know these vals
      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      // DISTINCT is set only when the server flag allows it. Duplicate collection infos that still
      // come through are dropped by the contains check further down, which relies on the equals of
      // the collection info classes.
      if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
      sqlQueryGen.addTable("UserList", null, new String[]{"UserID", "UserName"});
      sqlQueryGen.addTable("Collections", null, "*");
      sqlQueryGen.addTable("UserGroups", null, "*");
      sqlQueryGen.addTable("UserGroupProfileMap", null, "UserGroupProfileID");
      sqlQueryGen.addJoin("UserGroupProfileMap", "UserList", "UserID", 0);
      sqlQueryGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "UserGroups", "GroupID", 0);
      sqlQueryGen.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
	    sqlQueryGen.addJoin("UserGroupServerMap", "Collections", "ServerID", 0);
      String safeUserName = (userName == null) ? null : sqlQueryGen.escapeQuotes(userName);
      String safeUserPass = (userPass == null) ? null : sqlQueryGen.escapeQuotes(userPass);
      sqlQueryGen.appendToWhere("((UserList.UserName='"+safeUserName+"') AND (UserList.Password='"+safeUserPass+"'))");
      sqlQueryGen.addOrderBy("Collections", "CollectionName");

      dbConn.setQuery(sqlQueryGen.getQuery());
      //the password is masked in the logged query
      debugOut("Collections query: \n"+String.valueOf(dbConn.getQuery()).replace("'"+safeUserPass+"'", "'***'"), 3);

      dbConn.runQuery();

			// lang and country are declared outside the loop and set afresh for every row by the
			// try below.
			String lang;
			String country;
      if (dbConn.more())
      {
        //build list of available collections
        while (dbConn.more())
        {
					collection = null;
					if (dbConn.getIntegerFieldByName("IsVirtualCollection") == 1)
					{
						collection = getVirtualCollection(dbConn.getIntegerFieldByName("UserID"),
							                                dbConn.getFieldByName("UserName"),
						  	                              dbConn.getFieldByName("InstitutionID"),
								                              dbConn.getFieldByName("CollectionID"),
								                              dbConn.getFieldByName("VCID"),
								                              dbConn.getIntegerFieldByName("ServerID"),
								                              dbConn.getFieldByName("CollectionName"),
								                              dbConn.getFieldByName("GroupName"),
									                            dbConn.getFieldByName("GroupCodeKey"),
									                            dbConn.getIntegerFieldByName("UserGroupProfileID"));
					}
					else
					{
	          //build the TrinityCollectionInfo type and add it.
	          collection = new TrinityCollectionInfo(dbConn.getIntegerFieldByName("UserID"),
						                                       dbConn.getFieldByName("UserName"),
						                                       dbConn.getFieldByName("InstitutionID"),
						 	                                     dbConn.getFieldByName("CollectionID"),
						                                       dbConn.getIntegerFieldByName("ServerID"),
						                                       dbConn.getFieldByName("CollectionName"),
						                                       dbConn.getFieldByName("ServerAddress"),
						                                       dbConn.getIntegerFieldByName("ServerPort"),
						                                       dbConn.getFieldByName("GroupName"),
						                                       dbConn.getFieldByName("GroupCodeKey"),
						                                       dbConn.getIntegerFieldByName("UserGroupProfileID"));

						// Only non-virtual rows get these two settings: the personal collection
						// server flag, true when IsPersonalCollectionServer is 1, and the record
						// type from the Type column.
						collection.setLicensedPersonalCollectionServer(dbConn.getIntegerFieldByName("IsPersonalCollectionServer") == 1);
						collection.setUserServerRecordType(dbConn.getIntegerFieldByName("Type"));
					}

					if (collection != null)
					{
						collection.setGroupDisplayName(dbConn.getFieldByName("DisplayName"));

						// When reading either column throws, both values fall back to the JVM's
						// user.language and user.region properties, with en and US used only when
						// a property is unset.
						try
						{
							lang = dbConn.getFieldByName("LanguageCode");
							country = dbConn.getFieldByName("CountryCode");
						}
						catch (Exception e)
						{
							lang = System.getProperty("user.language", "en"); //get default
							country = System.getProperty("user.region", "US");
						}

						// Empty or null codes also trigger the fallback, and both values are
						// replaced together. A row with LanguageCode fr and an empty CountryCode
						// therefore gets the JVM's language as well, not fr with a default
						// country.
						if (lang == null || lang.length() == 0 ||
						    country == null || country.length() == 0)
						{
							lang = System.getProperty("user.language", "en"); //get default
							country = System.getProperty("user.region", "US");
						}

						Locale locale = null;
						// After the fallback both values are normally non-empty. This test still
						// leaves the collection without a locale when a system property is set to
						// an empty string.
						if (lang != null && lang.length() > 0 &&
						    country != null && country.length() > 0) locale = new Locale(lang, country);
						if (locale != null) collection.setLocaleUserServer(locale);

						collection.setSessionGroupName(collection.getUserGroupName());
						collection.setSessionCodeKey(collection.getUserGroupCodeKey());

						try { collection.setCollectionUniqueID(dbConn.getStringField("CollectionUniqueID")); } catch (Exception e) {}

						//add collection to vector
						debugOut("InstitutionID: " + collection.getInstitutionID() +
		              	   "  CollectionID: " + collection.getCollectionID());
              // contains compares with equals, so an info equal to one already listed, for example
              // the same collection reached through a second login group, is not added again.
              if (!collections.contains(collection))
              {
              	collections.addElement(collection);
              }
					}

         	dbConn.next();
        }

	      // The log line is comma separated: time, client address, local address, user name,
	      // outcome and collection count. The failure line below ends with an empty count field.
	      log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + userName + "," + "Authenticated" + "," + collections.size());
      }
      else
      {
	      log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + userName + "," + "Invalid Login" + ",");
      }

      dbConn.close();
      // After the Vector comes a boolean copied from the server's
      // assumeSynchronizedFieldStandards; clients of this request read both values, in this order.
      oos.writeObject(collections);
      oos.writeBoolean(ius.assumeSynchronizedFieldStandards);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getCollections():\n"+InsightUtilities.getStackTrace(e));
    }
  }


	/** Clients pass in the names or IDs of their user group profiles for authentication.*/
	protected void getCollectionsByUserGroupProfiles()
	{
		Vector collections = new Vector();
		debugOut("in getCollectionsByUserGroupProfiles().");

		try
		{
			//get requester info
			int userID = -1;
			String userName = (String)ois.readObject();
			// A comma-separated list such as "12/4, 13" naming profiles and optionally groups, by
			// ID or by name; parseUserGroupProfiles turns it into group ID keys with profile ID
			// values.
			String userGroupProfileIDsStr = (String)ois.readObject();
			debugOut("Retrieving available collections for user: " + userName + ", profiles: "+userGroupProfileIDsStr);

			//the string may contain several profiles
      EnhancedProperties profileIDs = parseUserGroupProfiles(userGroupProfileIDsStr);

      // An empty map, meaning no entry could be resolved, skips the database entirely. Invalid
      // Login is logged, and the empty Vector and the boolean are still written.
      if (profileIDs.size() > 0)
      {
				//query db for collections
				DatabaseConnector dbConn = getDatabaseConnector();
				TrinityCollectionInfo collection = null;

				//also retrieves languageCode and countryCode, and LocaleUserServer needs to know these vals
				SqlQueryGenerator sqlQueryGen = getQueryGenerator();
		    if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
				sqlQueryGen.addTable("Collections", null, "*");
		    sqlQueryGen.addTable("UserGroups", null, "*");
		    sqlQueryGen.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
		    sqlQueryGen.addJoin("UserGroupServerMap", "Collections", "ServerID", 0);
		    // The map keys are group IDs that either passed Integer.parseInt or came from an int
		    // lookup, so only integer text reaches this IN list. Each collection later gets its
		    // group's profile ID from the map. For input "12/4", the map is {4 = 12}, the query
		    // selects GroupID 4, and every collection of group 4 carries profile 12.
		    sqlQueryGen.appendToWhere("UserGroups.GroupID IN ("+InsightUtilities.getUniqueListString(profileIDs.keySet().iterator())+")");
				sqlQueryGen.addOrderBy("Collections", "CollectionName");

				dbConn.setQuery(sqlQueryGen.getQuery());
				debugOut("Collections query: \n"+dbConn.getQuery(), 3);

				dbConn.runQuerySafe();

				String lang;
				String country;
	      if (dbConn.more())
	      {
					//build list of available collections
	        while (dbConn.more())
	        {
	        	collection = null;
						if (dbConn.getIntegerField("IsVirtualCollection") == 1)
						{
			        collection = getVirtualCollection(userID,
			                                          userName,
			         		                              dbConn.getFieldByName("InstitutionID"),
			         					                        dbConn.getFieldByName("CollectionID"),
			         					                        dbConn.getFieldByName("VCID"),
			         					                        dbConn.getIntegerFieldByName("ServerID"),
			         					                        dbConn.getFieldByName("CollectionName"),
			         					                        dbConn.getFieldByName("GroupName"),
			                                             dbConn.getFieldByName("GroupCodeKey"),
			         					                        profileIDs.getIntegerProperty(dbConn.getStringField("GroupID"), 0));
						}
						else
						{
			        //build the TrinityCollectionInfo type and add it.
			        collection = new TrinityCollectionInfo(userID,
			                                               userName,
			         		                                 dbConn.getFieldByName("InstitutionID"),
			         					                           dbConn.getFieldByName("CollectionID"),
			         					                           dbConn.getIntegerFieldByName("ServerID"),
			         					                           dbConn.getFieldByName("CollectionName"),
			         				                             dbConn.getFieldByName("ServerAddress"),
			         				                             dbConn.getIntegerFieldByName("ServerPort"),
			         					                           dbConn.getFieldByName("GroupName"),
			                                             dbConn.getFieldByName("GroupCodeKey"),
			         					                           profileIDs.getIntegerProperty(dbConn.getStringField("GroupID"), 0));
							// As in getCollections, only non-virtual rows get the personal
							// collection server flag and the record type.
							collection.setLicensedPersonalCollectionServer(dbConn.getIntegerField("IsPersonalCollectionServer") == 1);
							collection.setUserServerRecordType(dbConn.getIntegerField("Type"));
						}

						if (collection != null)
						{
	            collection.setGroupDisplayName(dbConn.getFieldByName("DisplayName"));

							try
							{
								lang = dbConn.getFieldByName("LanguageCode");
								country = dbConn.getFieldByName("CountryCode");
							}
							catch (Exception e)
							{
								lang = System.getProperty("user.language", "en"); //get default
								country = System.getProperty("user.region", "US");
							}

							if (lang == null || lang.length() == 0 ||
							    country == null || country.length() == 0)
							{
								lang = System.getProperty("user.language", "en"); //get default
								country = System.getProperty("user.region", "US");
							}

							Locale locale = null;
							if (lang != null && lang.length() > 0 &&
							    country != null && country.length() > 0) locale = new Locale(lang, country);
							if (locale != null) collection.setLocaleUserServer(locale);

	            collection.setSessionGroupName(collection.getUserGroupName());
	            collection.setSessionCodeKey(collection.getUserGroupCodeKey());

							try { collection.setCollectionUniqueID(dbConn.getStringField("CollectionUniqueID")); } catch (Exception e) {}

	        		//add collection to vector
			        debugOut("InstitutionID: " + collection.getInstitutionID() +
           	                "  CollectionID: " + collection.getCollectionID());
              if (!collections.contains(collection))
              {
              	collections.addElement(collection);
              }
						}

	         	dbConn.next();
	        }

	        // Same comma-separated log format as getCollections, so both login paths can be read
	        // from one log.
	        log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + userName + "," + "Authenticated" + "," + collections.size());
	      }
	      else
	      {
	        log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + userName + "," + "Invalid Login" + ",");
	      }

	      dbConn.close();
			}
			else
			{
        // A request whose profile string yields no entries is logged as Invalid Login, the same as
        // a query that returns no rows.
        log(Calendar.getInstance().getTime() + "," + ipAddress + "," + internalIPAddress + "," + userName + "," + "Invalid Login" + ",");
			}

      // The answer has the same shape as getCollections: a Vector followed by the server's
      // boolean.
      oos.writeObject(collections);
      oos.writeBoolean(ius.assumeSynchronizedFieldStandards);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getCollectionsByUserGroupProfiles():\n"+InsightUtilities.getStackTrace(e));
    }
    catch (java.lang.Error err)
    {
      // Errors are caught here as well as exceptions, so for example an OutOfMemoryError while
      // building the list is logged and run goes on to the next request code.
      debugOut("Error in getCollectionsByUserGroupProfiles():\n"+InsightUtilities.getStackTrace(err));
    }
	}

	/** Parses a comma separated list of "profile/group" entries into a map of
	 *  user group ID to user group profile ID; names are resolved to IDs.*/
	protected EnhancedProperties parseUserGroupProfiles(String inputStr)
	{
		// The list is split on commas, and each entry on a backslash or a slash; whitespace is
		// added to both delimiter sets below.
		String listDelim = ",";
		String delim1 = "\\";
		String delim2 = "/";

		String profileID = null;
		String userGroupID = null;
		String token = null;

		EnhancedProperties groupProfileIDs = new EnhancedProperties();

		if (inputStr != null && inputStr.length() > 0)
		{
			StringTokenizer listTokenizer;
			StringTokenizer tempTokenizer = null;

			// Whitespace also separates list entries, so "12 13" yields two entries, and a group
			// or profile name that contains a space is split into two entries.
			listTokenizer = new StringTokenizer(inputStr, listDelim + " \t\n\r\f", false);

			while (listTokenizer.hasMoreTokens())
			{
				token = listTokenizer.nextToken();
				debugOut("token: " + token);

				profileID = null;
				userGroupID = null;

				// Within an entry, the first part is the profile and the second the user group.
				// For example "12/4" gives profile 12 and group 4.
				tempTokenizer = new StringTokenizer(token, delim1 + delim2 + " \t\n\r\f", false);

				while (tempTokenizer.hasMoreTokens())
				{
					if (profileID == null)
					{
						profileID = tempTokenizer.nextToken();   //could be name, could be integer
						// A part that parses as an int is kept as written. Otherwise it is treated
						// as a profile name and looked up, and an unknown name becomes "0" rather
						// than being dropped.
						try { Integer.parseInt(profileID); }
						catch (Exception e) { profileID = getUserGroupProfileID(profileID) + ""; }
					}
					else if (userGroupID == null)
					{
						// The group part follows the same rule, with names looked up in UserGroups
						// and unknown ones becoming "0".
						userGroupID = tempTokenizer.nextToken();
						try { Integer.parseInt(userGroupID); }
						catch (Exception e) { userGroupID = getUserGroupID(userGroupID) + ""; }
					}
					else
					{
						//further parts of the entry are ignored
						break;
					}
				}

				//if only profile is present, get userGroupID as well
				try
				{
					// A profile-only entry takes its group from UserGroupProfiles. For example,
					// "12" becomes profile 12 with whatever UserGroupID that profile row holds, or
					// 0 when there is none.
					if (profileID != null && userGroupID == null)
					{
						userGroupID = getUserGroupIDFromProfile(Integer.parseInt(profileID)) + "";
					}
				}
				catch (Exception e)
				{
					debugOut("Exception converting" + profileID + " to an int:\n" + InsightUtilities.getStackTrace(e));
				}

				debugOut("Found userGroupProfileID: " + profileID + ", userGroupID: " + userGroupID);

				// The map is keyed by group ID, so a later entry for the same group replaces the
				// earlier profile. For example, "12/4,13/4" leaves {4 = 13}.
				if (profileID != null && userGroupID != null)
				{
					groupProfileIDs.setProperty(userGroupID, profileID);
				}
			}
		}

		return groupProfileIDs;
	}


	/** Looks up the user group profile ID for a user group profile name;
	 * returns 0 if none is found.
	 */
	protected int getUserGroupProfileID(String groupProfileName)
	{
		// The result is 0 both when no row matches and when the query fails, since both catches
		// only log. With equal names, the ordering by ID makes the lowest profile ID win.
		int groupProfileID = 0;
		DatabaseConnector dbConn = getDatabaseConnector();

		try
		{
			debugOut("Retrieving user group profile ID for " +groupProfileName);

	    SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
      sqlQueryGen.addTable("UserGroupProfiles", null, "UserGroupProfileID");
      sqlQueryGen.appendToWhere("UserGroupProfileName = '" + sqlQueryGen.escapeQuotes(groupProfileName) + "'");
			sqlQueryGen.addOrderBy("UserGroupProfiles", "UserGroupProfileID");

			dbConn.setQuery(sqlQueryGen.getQuery());
			debugOut("Get user group profile ID query: \n"+dbConn.getQuery(), 3);

			dbConn.runQuerySafe();

	    if (dbConn.more())
			{
				groupProfileID = dbConn.getIntegerField("UserGroupProfileID");
			}
		}
		catch (java.lang.Exception e)
		{
			debugOut("Exception in getUserGroupProfileID():\n"+InsightUtilities.getStackTrace(e));
		}
		catch (java.lang.Error err)
		{
			debugOut("Error in getUserGroupProfileID():\n"+InsightUtilities.getStackTrace(err));
		}

		// Reached on every path, because both catches swallow what they catch, so the connector is
		// always closed.
		dbConn.close();
		return groupProfileID;
	}


	/** Looks up the GroupID for a user group name; returns 0 if none is found.
	 */
	protected int getUserGroupID(String groupName)
	{
		// Same pattern as getUserGroupProfileID: 0 means either no such group name or a failed
		// query, and the lowest GroupID wins when group names repeat.
		int groupID = 0;

		DatabaseConnector dbConn = getDatabaseConnector();
		try
		{
			debugOut("Retrieving user group ID for " +groupName);

	    SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
      sqlQueryGen.addTable("UserGroups", null, "GroupID");
      sqlQueryGen.appendToWhere("GroupName = '" + sqlQueryGen.escapeQuotes(groupName) + "'");
			sqlQueryGen.addOrderBy("UserGroups", "GroupID");

			dbConn.setQuery(sqlQueryGen.getQuery());
			debugOut("Get user group ID query: \n"+dbConn.getQuery(), 3);

			dbConn.runQuerySafe();

	    if (dbConn.more())
			{
				groupID = dbConn.getIntegerField("GroupID");
			}
		}
		catch (java.lang.Exception e)
		{
			debugOut("Exception in getUserGroupID():\n"+InsightUtilities.getStackTrace(e));
		}
		catch (java.lang.Error err)
		{
			debugOut("Error in getUserGroupID():\n"+InsightUtilities.getStackTrace(err));
		}

		dbConn.close();
		return groupID;
	}


	/**
	 * The UserGroupID column of a profile row, or 0 when there is no such profile or the query
	 * fails. parseUserGroupProfiles uses it for profile-only entries.
	 */
	protected int getUserGroupIDFromProfile(int profileID)
	{
		int groupID = 0;

		DatabaseConnector dbConn = getDatabaseConnector();
		try
		{
	    SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
      sqlQueryGen.addTable("UserGroupProfiles", null, "UserGroupID");
      // profileID is an int, so it is appended to the WHERE text directly, with no quoting.
      sqlQueryGen.appendToWhere("UserGroupProfileID = " + profileID);
			sqlQueryGen.addOrderBy("UserGroupProfiles", "UserGroupID");

			dbConn.setQuery(sqlQueryGen.getQuery());
			debugOut("Get user group ID query: \n"+dbConn.getQuery(), 3);

			dbConn.runQuerySafe();

	    if (dbConn.more())
			{
				groupID = dbConn.getIntegerField("UserGroupID");
			}
		}
		catch (java.lang.Exception e)
		{
			debugOut("Exception in getUserGroupID():\n"+InsightUtilities.getStackTrace(e));
		}
		catch (java.lang.Error err)
		{
			debugOut("Error in getUserGroupID():\n"+InsightUtilities.getStackTrace(err));
		}

		dbConn.close();
		return groupID;
	}


  /** Sends the user's collections that are enabled for Mede.*/
  protected void getMedeCollections()
  {
    Vector collections = new Vector();
    debugOut("in getMedeCollections().");

    try
    {
      //get requester info
      String userName  = (String)ois.readObject();
      String userPass = (String)ois.readObject();

      debugOut("Retrieving available collections for " +userName);
      log("Client " + ipAddress + ": Authenticating user '"+userName+"'.");

      //query db for collections
      DatabaseConnector dbConn = getDatabaseConnector();
      TrinityCollectionInfo collection = null;

      //best column retrieval order is "UserList.UserID, UserList.User, Collections.*, UserGroups.*, UserGroupProfileMap.UserGroupProfileID"
      //also retrieves languageCode and countryCode, and LocaleUserServer needs to know these vals
      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
    	if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
      sqlQueryGen.addTable("UserList", null, new String[]{"UserID", "UserName"});
      sqlQueryGen.addTable("Collections", null, "*");
      sqlQueryGen.addTable("UserGroups", null, "*");
      sqlQueryGen.addTable("UserGroupProfileMap", null, "UserGroupProfileID");
      sqlQueryGen.addJoin("UserGroupProfileMap", "UserList", "UserID", 0);
      sqlQueryGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "UserGroups", "GroupID", 0);
      sqlQueryGen.addJoin("UserGroups", "UserGroupServerMap", "GroupID", 0);
			sqlQueryGen.addJoin("UserGroupServerMap", "Collections", "ServerID", 0);
			String safeUserName = (userName == null) ? null : sqlQueryGen.escapeQuotes(userName);
			String safeUserPass = (userPass == null) ? null : sqlQueryGen.escapeQuotes(userPass);
			sqlQueryGen.appendToWhere("((UserList.UserName='" + safeUserName + "') AND (UserList.Password='" + safeUserPass + "'))");
			// A further WHERE condition on MedeEnabled = 1 limits the answer to collections
			// enabled for Mede; otherwise the query is the one getCollections builds.
			sqlQueryGen.appendToWhere("(Collections.MedeEnabled=1)");
			sqlQueryGen.addOrderBy("Collections", "CollectionName");

			dbConn.setQuery(sqlQueryGen.getQuery());
			//the password is masked in the logged query
			debugOut("Collections query: \n"+String.valueOf(dbConn.getQuery()).replace("'"+safeUserPass+"'", "'***'"), 3);

			dbConn.runQuery();

			String lang;
			String country;
      if (dbConn.more())
      {
        //build list of available collections
        while (dbConn.more())
        {
					collection = null;
					if (dbConn.getIntegerFieldByName("IsVirtualCollection") == 1)
					{
						collection = getVirtualCollection(dbConn.getIntegerFieldByName("UserID"),
							                                dbConn.getFieldByName("UserName"),
						  	                              dbConn.getFieldByName("InstitutionID"),
								                              dbConn.getFieldByName("CollectionID"),
								                              dbConn.getFieldByName("VCID"),
								                              dbConn.getIntegerFieldByName("ServerID"),
								                              dbConn.getFieldByName("CollectionName"),
								                              dbConn.getFieldByName("GroupName"),
									                            dbConn.getFieldByName("GroupCodeKey"),
									                            dbConn.getIntegerFieldByName("UserGroupProfileID"));
					}
					else
					{
	          //build the TrinityCollectionInfo type and add it.
	          collection = new TrinityCollectionInfo(dbConn.getIntegerFieldByName("UserID"),
						                                       dbConn.getFieldByName("UserName"),
						                                       dbConn.getFieldByName("InstitutionID"),
						 	                                     dbConn.getFieldByName("CollectionID"),
						                                       dbConn.getIntegerFieldByName("ServerID"),
						                                       dbConn.getFieldByName("CollectionName"),
						                                       dbConn.getFieldByName("ServerAddress"),
						                                       dbConn.getIntegerFieldByName("ServerPort"),
						                                       dbConn.getFieldByName("GroupName"),
						                                       dbConn.getFieldByName("GroupCodeKey"),
						                                       dbConn.getIntegerFieldByName("UserGroupProfileID"));

						collection.setLicensedPersonalCollectionServer(dbConn.getIntegerFieldByName("IsPersonalCollectionServer") == 1);
						collection.setUserServerRecordType(dbConn.getIntegerFieldByName("Type"));
					}

					if (collection != null)
					{
						collection.setGroupDisplayName(dbConn.getFieldByName("DisplayName"));

						try
						{
							lang = dbConn.getFieldByName("LanguageCode");
							country = dbConn.getFieldByName("CountryCode");
						}
						catch (Exception e)
						{
							lang = System.getProperty("user.language", "en"); //get default
							country = System.getProperty("user.region", "US");
						}

						if (lang == null || lang.length() == 0 ||
						    country == null || country.length() == 0)
						{
							lang = System.getProperty("user.language", "en"); //get default
							country = System.getProperty("user.region", "US");
						}

						Locale locale = null;
						if (lang != null && lang.length() > 0 &&
						    country != null && country.length() > 0) locale = new Locale(lang, country);
						if (locale != null) collection.setLocaleUserServer(locale);

						collection.setSessionGroupName(collection.getUserGroupName());
						collection.setSessionCodeKey(collection.getUserGroupCodeKey());

						try { collection.setCollectionUniqueID(dbConn.getStringField("CollectionUniqueID")); } catch (Exception e) {}

						//add collection to vector
						debugOut("InstitutionID: " + collection.getInstitutionID() +
		              	   "  CollectionID: " + collection.getCollectionID());
              if (!collections.contains(collection))
              {
              	collections.addElement(collection);
              }
					}

         	dbConn.next();
        }

        // Unlike getCollections, this handler logs in the plain sentence form rather than the
        // comma-separated form.
        log("Client " + ipAddress + ": User '"+userName+"' authenticated with "+collections.size()+" collection" + pluralize(collections.size()) + ".");
      }
      else
      {
        log("Client " + ipAddress + ": User '"+userName+"' not authenticated.");
      }

      dbConn.close();

      oos.writeObject(collections);
      oos.writeBoolean(ius.assumeSynchronizedFieldStandards);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getCollections():\n"+InsightUtilities.getStackTrace(e));
    }
  }


  /**
   * Sends an InsightUser filled from the UserList row of the name the client gives, plus the
   * server admin permissions when the name is in the admin accounts table.
   */
  protected void getInsightUser()
  {
    debugOut("in getInsightUser().");
    try
		{
      //get requester info
      String userName  = (String)ois.readObject();

      debugOut("Retrieving user object for " +userName);

      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
			// Every UserList column of the named user is selected; ordering by UserID makes the
			// first row used the lowest ID when names repeat.
			sqlQueryGen.addTable("UserList", null, new String[]{"*"});
			sqlQueryGen.appendToWhere("UserList.UserName = '" + sqlQueryGen.escapeQuotes(userName) + "'");
			sqlQueryGen.addOrderBy("UserList", "UserID");

			// The user object is sent even when no row matches. Its fields then stay at their
			// InsightUser defaults, and a null login name skips the admin query below.
			InsightUser topUser = new InsightUser();

      DatabaseConnector dbConn = getDatabaseConnector();

			dbConn.setQuery(sqlQueryGen.getQuery());
			debugOut("Insight user query: \n"+dbConn.getQuery(), 3);

			dbConn.runQuery();

      if (dbConn.more())
      {
      	topUser.setUserID(dbConn.getIntegerField("UserID"));
      	topUser.setLoginName(dbConn.getFieldByName("UserName"));
      	topUser.setFirstName(dbConn.getFieldByName("FirstName"));
      	topUser.setLastName(dbConn.getFieldByName("LastName"));
      	topUser.setFullName(dbConn.getFieldByName("FullName"));
      	topUser.setOrganization(dbConn.getFieldByName("Organization"));
      	topUser.setEmail(dbConn.getFieldByName("Email"));
      	topUser.setAddress(dbConn.getFieldByName("Address"));
      	topUser.setCity(dbConn.getFieldByName("City"));
      	topUser.setState(dbConn.getFieldByName("State"));
      	topUser.setPostalCode(dbConn.getFieldByName("PostalCode"));
      	topUser.setCountry(dbConn.getFieldByName("Country"));
      	topUser.setPhone(dbConn.getFieldByName("Phone"));
      	topUser.setCreatedTimestamp(dbConn.getFieldByName("CreatedTimestamp"));
      }

      dbConn.close();

      // As elsewhere in this class, the connector is reused for the next query after close.
      if (topUser.getLoginName() != null)
      {
      	sqlQueryGen = getQueryGenerator();
      	sqlQueryGen.addTable(InsightTableNames.USER_TABLE_ADMIN_ACCOUNTS, null, "ServerAdminPermissions");
      	sqlQueryGen.appendToWhere("UserName = '" + sqlQueryGen.escapeQuotes(topUser.getLoginName()) + "'");
      	dbConn.setQuery(sqlQueryGen.getQuery());
      	dbConn.runQuery();

      	// ServerAdminPermissions falls back to 0 through the second argument when the column has
      	// no value.
      	if (dbConn.more())
      		topUser.setUserServerPrivs(dbConn.getIntegerField("ServerAdminPermissions", 0));
      	dbConn.close();
      }
      oos.writeObject(topUser);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getInsightUser():\n"+InsightUtilities.getStackTrace(e));
    }
  }


	/**
	 * Sends the distinct locales built from the LanguageCode and CountryCode columns of
	 * Collections, in LanguageCode order; the request reads no arguments.
	 */
	protected void getCollectionsLanguages()
	{
		Vector languages = new Vector();
		debugOut("in getCollectionsLanguages().");

		try
		{
			DatabaseConnector dbConn = getDatabaseConnector();

			SqlQueryGenerator sqlQueryGen = getQueryGenerator();
			if (useDistinctKeyword) sqlQueryGen.setDistinctKeyword("DISTINCT");
			sqlQueryGen.addTable("Collections", null, new String[]{"LanguageCode", "CountryCode"});
			sqlQueryGen.addOrderBy("Collections", "LanguageCode");

			dbConn.setQuery(sqlQueryGen.getQuery());
			debugOut("Languages query: \n"+dbConn.getQuery(), 3);

			dbConn.runQuery();

			if (dbConn.more())
			{
				String lang = null;
				String country = null;
				Locale locale = null;
				while (dbConn.more())
				{
					lang = dbConn.getFieldByName("LanguageCode");
					country = dbConn.getFieldByName("CountryCode");
					debugOut("Language code: " + lang + ", Country code: " + country);

					// Rows with a null language or country are skipped. contains keeps each Locale
					// once even when DISTINCT is off.
					if (lang != null && country != null)
					{
						locale = new Locale(lang, country);
						if (!languages.contains(locale)) languages.addElement(locale);
					}

					dbConn.next();
				}
			}

			dbConn.close();

			oos.writeObject(languages);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionsLanguages():\n"+InsightUtilities.getStackTrace(e));
		}
	}


  /**
   * Reads the language, the country and the client's bundle version number. It answers with a
   * boolean and, when true, the bundle itself, so the client needs both reads only when it is
   * behind.
   */
  protected void getInsightResourceBundle()
  {
  	boolean gotIt      = false;
    InsightResourceBundle irb = null;
    debugOut("in getInsightResourceBundle().");

    try
    {
    	String language     = (String)ois.readObject();
    	String country      = (String)ois.readObject();
    	int    irbVersionNum = ois.readInt();

      irb = getCachedBundle(language, country);

      // gotIt means "send". It is true when the cached bundle's version differs from the client's,
      // or when no bundle could be loaded, in which case a null follows. For example, client 3
      // against server 4 is true and the bundle is sent; 4 against 4 is false and nothing more is
      // written.
      if (irb != null) gotIt = irb.version != irbVersionNum;
      else gotIt = true;

    	debugOut("Retrieving bundle for language " + language + ", country " + country + ": " + gotIt);

      oos.writeBoolean(gotIt);
      if (gotIt)
      {
        oos.writeObject(irb);
      }

      oos.flush();
      System.gc();
    }

    catch (Exception e)
    {
      debugOut("Exception in getInsightResourceBundle():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * The name is used as given. getCachedBundle checks the client-built names with
   * checkedLocaleFileName before calling this, and its fallback name is a constant.
   */
  protected static InsightResourceBundle loadLocaleBundle(String fileName) throws java.io.IOException
  {
  	return new InsightResourceBundle(openLocaleFile(fileName));
  }

  /**
   * A file of the locale bundles: the file in the folder the user server runs in, else the copy
   * shipped with the server settings (classpath resource server/&lt;name&gt;).
   */
  protected static InputStream openLocaleFile(String fileName) throws IOException
  {
  	java.io.File file = new java.io.File(fileName);
  	// A file of that name in the working folder wins over the classpath copy.
  	if (file.isFile())
  		return new java.io.FileInputStream(file);
  	// The classpath lookup uses the name under server/, through this class's loader.
  	InputStream in = InsightUserServicer.class.getClassLoader().getResourceAsStream("server/" + fileName);
  	if (in == null)
  		throw new java.io.FileNotFoundException(fileName + " (not in the run folder, nor server/" + fileName + " on the classpath)");
  	return in;
  }

  /** The name of a locale file with no folder part, else a FileNotFoundException. */
  private static String checkedLocaleFileName(String fileName) throws java.io.FileNotFoundException
  {
  	// Rejects a name that contains a slash or a backslash, or that File.getName would shorten. For
  	// example, "InsightLocale_de_DE.conf" passes and "x/de.conf" throws. Callers catch the
  	// FileNotFoundException as a bundle that could not be found.
  	if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || !fileName.equals(new java.io.File(fileName).getName()))
  		throw new java.io.FileNotFoundException(fileName);
  	return fileName;
  }

  /**
   * Sends the BaseResourceBundle &lt;prefix&gt;_&lt;language&gt;_&lt;country&gt;.conf (the en_US one when the
   * locale has none) when the client's copy is of another version.
   */
  protected void getResourceBundle()
  {
    debugOut("in getResourceBundle().");
    try
    {
      String bundlePrefix = (String)ois.readObject();
      String languageCode = (String)ois.readObject();
      String countryCode = (String)ois.readObject();
      // This local int shadows the clientVersion field for the rest of this method only.
      int clientVersion = ois.readInt();

      BaseResourceBundle rb = null;
      // There are two candidates, tried in order. For example, prefix Viewer with fr and CA tries
      // Viewer_fr_CA.conf, then Viewer_en_US.conf; the loop stops at the first one that loads.
      String[] fileNames = { bundlePrefix + "_" + languageCode + "_" + countryCode + ".conf", bundlePrefix + "_en_US.conf" };
      for (int i = 0; rb == null && i < fileNames.length; i++)
      {
        try
        {
          rb = new BaseResourceBundle(openLocaleFile(checkedLocaleFileName(fileNames[i])));
        }
        catch (IOException exc)
        {
          debugOut("There was a problem loading the requested resource bundle. exc: " + exc);
        }
      }

      // The bundle is sent when none could be loaded (a null is written) or when its version
      // differs from the client's. The boolean tells the client whether an object follows.
      boolean fileOutOfDate = (rb == null) || (rb.version != clientVersion);
      debugOut("Resource bundle for prefix: " + bundlePrefix + " language: " + languageCode + " country: " + countryCode
        + (fileOutOfDate ? " is out of date and will be shipped to client" : " is up to date for this client."));
      oos.writeBoolean(fileOutOfDate);
      if (fileOutOfDate)
      {
        oos.writeObject(rb);
      }
      oos.flush();
    }
    catch (Exception exc)
    {
      debugOut("Exception in getResourceBundle():\n" + InsightUtilities.getStackTrace(exc));
    }
  }

  /**
   * Sends the locale jar file &lt;prefix&gt;Locale_&lt;language&gt;_&lt;country&gt;.jar of an application, when
   * there is one.
   */
  protected void getApplicationHelpBundle()
  {
    debugOut("in getApplicationHelpBundle");
    try
    {
      String prefix = (String)ois.readObject();
      String lang = (String)ois.readObject();
      String country = (String)ois.readObject();
      byte[] fileData = null;
      try
      {
        // The whole jar is read into memory. For example, prefix Viewer with en and US reads
        // ViewerLocale_en_US.jar; a name that fails the check or is not found leaves fileData
        // null.
        fileData = openLocaleFile(checkedLocaleFileName(prefix + "Locale_" + lang + "_" + country + ".jar")).readAllBytes();
      }
      catch (IOException exc)
      {
        debugOut("Unable to locate locale bundle: " + exc);
      }

      // The reply is raw data, not an object: a boolean, then, only when true, an int length
      // followed by that many bytes.
      oos.writeBoolean(fileData != null);
      if (fileData != null)
      {
        oos.writeInt(fileData.length);
        oos.write(fileData);
      }
      oos.flush();
    }
    catch (Exception exc)
    {
      debugOut("Exception in getApplicationHelpBundle()" + InsightUtilities.getStackTrace(exc));
    }
  }

  /**
   * Sends the master servers (the Collections rows of Type 2), as collection infos of the user.
   */
  protected void getMasterServerList()
  {
    debugOut("in getMasterServerList().");
    try
    {
      InsightUser user = (InsightUser)ois.readObject();

      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      sqlQueryGen.addTable("Collections", null, "*");
      // Only Collections rows of Type 2 are sent; the request carries no filter besides the
      // InsightUser.
      sqlQueryGen.appendToWhere("Type = 2");
      DatabaseConnector dbConn = getDatabaseConnector();
      dbConn.setQuery(sqlQueryGen.getQuery());
      dbConn.runQuery();

      List serverList = new java.util.ArrayList();
      while (dbConn.more())
      {
        // The user ID and name come from the InsightUser the client sent, not from the database.
        // The group name and code key are null, and the profile ID is -1.
        serverList.add(new TrinityCollectionInfo(user.getUserID(), user.getLoginName(), dbConn.getFieldByName("InstitutionID"),
          dbConn.getFieldByName("CollectionID"), dbConn.getIntegerField("ServerID"), dbConn.getFieldByName("CollectionName"),
          dbConn.getFieldByName("ServerAddress"), dbConn.getIntegerField("ServerPort"), null, null, -1));
        dbConn.next();
      }
      dbConn.close();

      oos.writeObject(serverList);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getMasterServerList():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Adds a collection (a Collections row of Type 0), to no user group yet; answers whether it
   * was added and then its ServerID.
   */
  protected void addCollection()
  {
    debugOut("in addCollection().");
    try
    {
      TrinityCollectionInfo tci = (TrinityCollectionInfo)ois.readObject();
      // Without a locale on the info, the new row is stored as en and US.
      Locale locale = (tci.getLocaleUserServer() != null) ? tci.getLocaleUserServer() : Locale.US;
      boolean added;
      int serverID;

      // The ID is taken and the row inserted under the static lock, so two servicers in this JVM
      // cannot both take the same maximum plus one.
      synchronized (NEW_AUTHORIZATION_ENTITY_LOCK)
      {
        serverID = getNextID("Collections", "ServerID");
        DatabaseConnector dbConn = getDatabaseConnector();
        // MedeEnabled 1, IsVirtualCollection 0 and Type 0 are fixed in the SQL; every other value
        // is bound as a parameter.
        dbConn.setQuery("INSERT INTO Collections (ServerID, InstitutionID, CollectionID, CollectionName, ServerAddress, ServerPort,"
          + " MedeEnabled, IsVirtualCollection, VCID, LanguageCode, CountryCode, Type) VALUES (?, ?, ?, ?, ?, ?, 1, 0, ?, ?, ?, 0)",
          Integer.valueOf(serverID), tci.getInstitutionID(), tci.getCollectionID(), tci.getCollectionName(), tci.getServerAddress(),
          Integer.valueOf(tci.getServerPort()), tci.getVCID(), locale.getLanguage(), locale.getCountry());
        // Only an update count of exactly 1 counts as added.
        added = (dbConn.runUpdateQuery() == 1);
        dbConn.close();
      }

      oos.writeBoolean(added);
      // The ServerID follows only after true, so the client must read the int only when the
      // boolean says added.
      if (added) oos.writeInt(serverID);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in addCollection():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Removes a collection (its Collections row, found by institution, collection and VC ID and by its
   * server address and port, as other collection servers may list the same IDs) and the
   * rows that point at its ServerID (user groups, users, virtual collections); answers whether it
   * was removed.
   */
  protected void deleteCollection()
  {
    debugOut("in deleteCollection().");
    try
    {
      TrinityCollectionInfo tci = (TrinityCollectionInfo)ois.readObject();
      boolean removed = false;

      DatabaseConnector dbConn = getDatabaseConnector();
      // Every row matching all five values is collected, so more than one ServerID can be removed
      // by one request.
      dbConn.setQuery("SELECT ServerID FROM Collections WHERE InstitutionID = ? AND CollectionID = ? AND VCID = ?"
        + " AND ServerAddress = ? AND ServerPort = ?", tci.getInstitutionID(), tci.getCollectionID(), tci.getVCID(),
        tci.getServerAddress(), Integer.valueOf(tci.getServerPort()));
      dbConn.runQuery();
      List serverIDs = new java.util.ArrayList();
      while (dbConn.more())
      {
        serverIDs.add(Integer.valueOf(dbConn.getIntegerField("ServerID")));
        dbConn.next();
      }
      dbConn.close();

      // The rows that point at the ServerID are deleted before the Collections row itself. The
      // VirtualCollectionMap delete uses "? IN (two columns)", so it drops links in which the
      // collection is either the virtual collection or a member.
      String[] deletes = { "DELETE FROM UserGroupServerMap WHERE ServerID = ?", "DELETE FROM UserAssignment WHERE ServerID = ?",
        "DELETE FROM VirtualCollectionMap WHERE ? IN (VirtualCollectionServerID, CollectionServerID)",
        "DELETE FROM Collections WHERE ServerID = ?" };
      for (int i = 0; i < serverIDs.size(); i++)
      {
        for (int d = 0; d < deletes.length; d++)
        {
          // Each statement binds the same ServerID as its only parameter.
          dbConn.setQuery(deletes[d], serverIDs.get(i));
          int count = dbConn.runUpdateQuery();
          dbConn.close();
          // Only the final delete, of the Collections row, decides the answer, and a true result
          // is kept once reached. For example, with two matching IDs where only the first row is
          // deleted, the answer is still true.
          if (d == deletes.length - 1) removed = (count > 0) || removed;
        }
      }

      // false when no row matched the five values, since the loop then never runs.
      oos.writeBoolean(removed);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in deleteCollection():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Gives a user group (by name) the collection of a key at a server address and port (the one
   * Collections row of Type 0 that matches); answers whether the group has it now.
   */
  protected void addCollectionToGroup()
  {
    debugOut("in addCollectionToGroup().");
    try
    {
      CollectionKey ck = (CollectionKey)ois.readObject();
      String serverAddress = (String)ois.readObject();
      int serverPort = ois.readInt();
      String userGroupName = (String)ois.readObject();
      boolean success = false;

      // getEntityID gives -1 for an unknown group name, which the test below treats as failure.
      int groupID = getEntityID("UserGroups", "GroupID", "GroupName", userGroupName);
      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      sqlQueryGen.addTable("Collections", null, "ServerID");
      sqlQueryGen.appendToWhere("CollectionID = '" + sqlQueryGen.escapeQuotes(ck.getCollectionID()) + "'");
      sqlQueryGen.appendToWhere("InstitutionID = '" + sqlQueryGen.escapeQuotes(ck.getInstitutionID()) + "'");
      sqlQueryGen.appendToWhere("VCID = '" + sqlQueryGen.escapeQuotes(ck.getVCID()) + "'");
      sqlQueryGen.appendToWhere("ServerAddress = '" + sqlQueryGen.escapeQuotes(serverAddress) + "'");
      sqlQueryGen.appendToWhere("ServerPort = " + serverPort);
      sqlQueryGen.appendToWhere("Type = 0");
      List serverIDs = new java.util.ArrayList();
      DatabaseConnector dbConn = getDatabaseConnector();
      dbConn.setQuery(sqlQueryGen.getQuery());
      dbConn.runQuery();
      while (dbConn.more())
      {
        serverIDs.add(Integer.valueOf(dbConn.getIntegerField("ServerID")));
        dbConn.next();
      }
      dbConn.close();

      // Exactly one matching Type 0 row is required; no match, or several servers with the same
      // keys, answers false without touching the map.
      if (groupID >= 0 && serverIDs.size() == 1)
      {
        dbConn.setQuery("SELECT COUNT(*) AS MapCount FROM UserGroupServerMap WHERE ServerID = ? AND GroupID = ?", serverIDs.get(0), Integer.valueOf(groupID));
        dbConn.runQuery();
        // An existing mapping counts as success without inserting, so repeating the request
        // answers true again.
        success = dbConn.more() && dbConn.getIntegerField("MapCount") > 0;
        dbConn.close();
        if (!success)
        {
          dbConn.setQuery("INSERT INTO UserGroupServerMap (ServerID, GroupID) VALUES (?, ?)", serverIDs.get(0), Integer.valueOf(groupID));
          success = (dbConn.runUpdateQuery() == 1);
          dbConn.close();
        }
      }

      oos.writeBoolean(success);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in addCollectionToGroup():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Adds a user (entity type 0: the user name), a user group (1: a list of its name and code key)
   * or a share (2: its name) that does not exist yet; answers whether it was added.
   */
  protected void addAuthorizationEntity()
  {
    debugOut("in addAuthorizationEntity().");
    try
    {
      int entityType = ois.readInt();
      Object entity = ois.readObject();
      // For a user group the entity is a List of name and code key; for the other types it is the
      // name String.
      String name = (entityType == 1) ? (String)((List)entity).get(0) : (String)entity;
      // These local copies mirror ENTITY_TABLES, ENTITY_ID_COLUMNS and ENTITY_NAME_COLUMNS.
      String[] tables = { "UserList", "UserGroups", "USERSHARES" };
      String[] idColumns = { "UserID", "GroupID", "ShareID" };
      String[] nameColumns = { "UserName", "GroupName", "ShareName" };
      boolean added = false;

      synchronized (NEW_AUTHORIZATION_ENTITY_LOCK)
      {
        // The range check, the test that the name is not taken yet, and the insert all run under
        // the static lock, so two servicers in this JVM cannot add the same name at once.
        if (entityType >= 0 && entityType < tables.length && getEntityID(tables[entityType], idColumns[entityType], nameColumns[entityType], name) < 0)
        {
          // A single timestamp text serves as both the created and the modified time.
          String now = new SimpleDate().get();
          // The columns are UserID, UserName, CreatedTimestamp for a user; GroupID, GroupName,
          // GroupCodeKey, CreatedTimestamp, ModifiedTimestamp for a group; and ShareID, ShareName,
          // CreatedTimestamp, ModifiedTimestamp for a share. values below is built in the same
          // order.
          String fields = idColumns[entityType] + ", " + nameColumns[entityType] + ((entityType == 1) ? ", GroupCodeKey" : "")
            + ", CreatedTimestamp" + ((entityType != 0) ? ", ModifiedTimestamp" : "");
          List values = new java.util.ArrayList();
          values.add(Integer.valueOf(getNextID(tables[entityType], idColumns[entityType])));
          values.add(name);
          if (entityType == 1) values.add((String)((List)entity).get(1));
          values.add(now);
          if (entityType != 0) values.add(now);

          DatabaseConnector dbConn = getDatabaseConnector();
          // The placeholder list is one "?" plus ", ?" repeated size minus one times. For example,
          // a group's five values give "(?, ?, ?, ?, ?)".
          dbConn.setQuery("INSERT INTO " + tables[entityType] + " (" + fields + ") VALUES (?" + ", ?".repeat(values.size() - 1) + ")", values.toArray());
          // Any result above -1 counts as added, including an update count of 0.
          added = (dbConn.runUpdateQuery() > -1);
          dbConn.close();
        }
      }

      oos.writeBoolean(added);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in addAuthorizationEntity():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Lets a user (by name) log in to a user group (by name), with the group's first profile;
   * answers whether that was done.
   */
  protected void addUserToGroup()
  {
    debugOut("in addUserToGroup().");
    try
    {
      String userName = (String)ois.readObject();
      String userGroupName = (String)ois.readObject();
      boolean success = false;

      int userID = getEntityID("UserList", "UserID", "UserName", userName);
      int groupID = getEntityID("UserGroups", "GroupID", "GroupName", userGroupName);
      if (userID >= 0 && groupID >= 0)
      {
        DatabaseConnector dbConn = getDatabaseConnector();
        // The group's lowest profile ID. When the group has no profile, MIN gives no value and the
        // default 0 is stored.
        dbConn.setQuery("SELECT MIN(UserGroupProfileID) AS ProfileID FROM UserGroupProfiles WHERE UserGroupID = ?", Integer.valueOf(groupID));
        dbConn.runQuery();
        int profileID = dbConn.more() ? dbConn.getIntegerField("ProfileID", 0) : 0;
        dbConn.close();
        // The insert is attempted directly, with no check for an existing row; success requires
        // exactly one inserted row.
        dbConn.setQuery("INSERT INTO UserGroupProfileMap (UserID, UserGroupLoginID, UserGroupProfileID) VALUES (?, ?, ?)",
          Integer.valueOf(userID), Integer.valueOf(groupID), Integer.valueOf(profileID));
        success = (dbConn.runUpdateQuery() == 1);
        dbConn.close();
      }

      oos.writeBoolean(success);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in addUserToGroup():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Sends the UserKeys (user name, first and last name) of all users, of the users who log in to
   * a user group, or of the users of a share with their rights there; by user name.
   */
  protected void getUserKeyList(String filterName, int filterType)
  {
    debugOut("in getUserKeyList().");
    try
    {
      List userKeys = new java.util.ArrayList();
      // A group or share filter with a null or empty name sends an empty list without querying.
      if (filterType == ALL_USERS || (filterName != null && filterName.length() > 0))
      {
        SqlQueryGenerator sqlQueryGen = getQueryGenerator();
        // DISTINCT is set here regardless of useDistinctKeyword, because the joins can return one
        // user more than once.
        sqlQueryGen.setDistinctKeyword("DISTINCT");
        sqlQueryGen.addTable("UserList", null, new String[]{"UserName", "FirstName", "LastName"});
        if (filterType == FILTER_USERS_BY_GROUP)
        {
          sqlQueryGen.addJoin("UserGroupProfileMap", "UserList", "UserID", 0);
          sqlQueryGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "UserGroups", "GroupID", 0);
          // The name is bound as a parameter. The parameter array below has one element for a
          // filtered list and none for all users.
          sqlQueryGen.appendToWhere("UserGroups.GroupName = ?");
        }
        else if (filterType == FILTER_USERS_BY_SHARE)
        {
          // The share filter also selects the three rights columns, read into each key below.
          sqlQueryGen.addTable("USERSHAREMAP", null, new String[]{"WritePriv", "DeletePriv", "CreateFolderPriv"});
          sqlQueryGen.addJoin("USERSHAREMAP", "UserList", "UserID", 0);
          sqlQueryGen.addJoin("USERSHARES", "USERSHAREMAP", "ShareID", 0);
          sqlQueryGen.appendToWhere("USERSHARES.ShareName = ?");
        }
        sqlQueryGen.addOrderBy("UserList", "UserName");
        DatabaseConnector dbConn = getDatabaseConnector();
        dbConn.setQuery(sqlQueryGen.getQuery(), (filterType == ALL_USERS) ? new Object[0] : new Object[] { filterName });
        dbConn.runQuery();
        while (dbConn.more())
        {
          UserKey key = new UserKey(dbConn.getFieldByName("UserName"), dbConn.getFieldByName("FirstName"), dbConn.getFieldByName("LastName"));
          // Rights are set only for the share list; the other two lists keep UserKey's defaults.
          if (filterType == FILTER_USERS_BY_SHARE)
          {
            key.setShareWritePriv(dbConn.getBooleanField("WritePriv"));
            key.setShareDeletePriv(dbConn.getBooleanField("DeletePriv"));
            key.setShareCreatePriv(dbConn.getBooleanField("CreateFolderPriv"));
          }
          userKeys.add(key);
          dbConn.next();
        }
        dbConn.close();
      }
      oos.writeObject(userKeys);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getUserKeyList():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Gives a user (by name) the write, delete and create folder rights on a share (by name): adds
   * the user to the share (request 38), or replaces the user's rights there (36, replace);
   * answers whether that was done.
   */
  protected void setUserShareRights(boolean replace)
  {
    debugOut("in setUserShareRights().");
    try
    {
      String userName = (String)ois.readObject();
      String shareName = (String)ois.readObject();
      boolean write = ois.readBoolean();
      boolean delete = ois.readBoolean();
      boolean createFolder = ois.readBoolean();
      boolean success = false;

      int userID = getEntityID("UserList", "UserID", "UserName", userName);
      int shareID = getEntityID("USERSHARES", "ShareID", "ShareName", shareName);
      if (userID >= 0 && shareID >= 0)
      {
        DatabaseConnector dbConn = getDatabaseConnector();
        // success starts true so that the insert runs when no delete is asked for.
        success = true;
        if (replace)
        {
          dbConn.setQuery("DELETE FROM USERSHAREMAP WHERE UserID = ? AND ShareID = ?", Integer.valueOf(userID), Integer.valueOf(shareID));
          // The delete counts as done even when it removes nothing, so the rights can be replaced
          // for a user who had none on the share yet.
          success = (dbConn.runUpdateQuery() > -1);
          dbConn.close();
        }
        if (success)
        {
          // Each right is stored as the integer 1 or 0.
          dbConn.setQuery("INSERT INTO USERSHAREMAP (ShareID, UserID, WritePriv, DeletePriv, CreateFolderPriv) VALUES (?, ?, ?, ?, ?)",
            Integer.valueOf(shareID), Integer.valueOf(userID), Integer.valueOf(write ? 1 : 0), Integer.valueOf(delete ? 1 : 0),
            Integer.valueOf(createFolder ? 1 : 0));
          success = (dbConn.runUpdateQuery() == 1);
          dbConn.close();
        }
      }

      oos.writeBoolean(success);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in setUserShareRights():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Takes a user (by name) out of a user group (request 39) or a share (40, share) by name;
   * answers whether that was done.
   */
  protected void removeUserFromGroupOrShare(boolean share)
  {
    debugOut("in removeUserFromGroupOrShare().");
    try
    {
      String userName = (String)ois.readObject();
      String name = (String)ois.readObject();
      boolean success = false;

      int userID = getEntityID("UserList", "UserID", "UserName", userName);
      // The same name argument resolves against USERSHARES or UserGroups depending on the flag; -1
      // means unknown.
      int id = share ? getEntityID("USERSHARES", "ShareID", "ShareName", name) : getEntityID("UserGroups", "GroupID", "GroupName", name);
      if (userID >= 0 && id >= 0)
      {
        DatabaseConnector dbConn = getDatabaseConnector();
        // For groups, the user's login mapping is matched on UserGroupLoginID.
        dbConn.setQuery(share ? "DELETE FROM USERSHAREMAP WHERE UserID = ? AND ShareID = ?"
          : "DELETE FROM UserGroupProfileMap WHERE UserID = ? AND UserGroupLoginID = ?", Integer.valueOf(userID), Integer.valueOf(id));
        // Deleting zero rows still answers true, so removing a user who was not a member succeeds.
        success = (dbConn.runUpdateQuery() > -1);
        dbConn.close();
      }

      oos.writeBoolean(success);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in removeUserFromGroupOrShare():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Removes a user, user group or share (entity type 0, 1, 2; by name) and its memberships (the
   * user groups a user logs in to, the users of a share); answers whether it was removed.
   */
  protected void removeAuthorizationEntity()
  {
    debugOut("in removeAuthorizationEntity().");
    try
    {
      int entityType = ois.readInt();
      String name = (String)ois.readObject();
      boolean removed = false;

      // A type outside 0 to 2 yields -1, and the answer is false without any query.
      int id = (entityType >= 0 && entityType < ENTITY_TABLES.length)
        ? getEntityID(ENTITY_TABLES[entityType], ENTITY_ID_COLUMNS[entityType], ENTITY_NAME_COLUMNS[entityType], name) : -1;
      if (id >= 0)
      {
        List deletes = new java.util.ArrayList();
        // The entity row is deleted first. A user then loses its UserGroupProfileMap and
        // USERSHAREMAP rows by UserID, a group loses its login mappings by UserGroupLoginID, and a
        // share loses its USERSHAREMAP rows by ShareID.
        deletes.add("DELETE FROM " + ENTITY_TABLES[entityType] + " WHERE " + ENTITY_ID_COLUMNS[entityType] + " = ?");
        if (entityType != 2) deletes.add("DELETE FROM UserGroupProfileMap WHERE " + ((entityType == 0) ? "UserID" : "UserGroupLoginID") + " = ?");
        if (entityType != 1) deletes.add("DELETE FROM USERSHAREMAP WHERE " + ENTITY_ID_COLUMNS[entityType] + " = ?");
        DatabaseConnector dbConn = getDatabaseConnector();
        removed = true;
        for (int i = 0; i < deletes.size(); i++)
        {
          dbConn.setQuery((String)deletes.get(i), Integer.valueOf(id));
          // Every delete still runs, but the answer stays false once any of them returns -1 or
          // less.
          removed = (dbConn.runUpdateQuery() > -1) && removed;
          dbConn.close();
        }
      }

      oos.writeBoolean(removed);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in removeAuthorizationEntity():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Sends the row of a user, user group or share (entity type 0, 1, 2; by name) as the managed
   * entities read it: nothing for a user (an empty list); a group's ID, name, code key, display
   * name, description (none in this table), created and modified time; a share's ID, name, code
   * key, owner ID, created and modified time (a share listed from a user group, its group file
   * folder: the group's, with no owner). Null when there is no such entity.
   */
  protected void getAuthorizationEntityInfo()
  {
    debugOut("in getAuthorizationEntityInfo().");
    try
    {
      int entityType = ois.readInt();
      String name = (String)ois.readObject();
      List info = null;

      if (entityType >= 0 && entityType < ENTITY_TABLES.length)
      {
        SqlQueryGenerator sqlQueryGen = getQueryGenerator();
        sqlQueryGen.addTable(ENTITY_TABLES[entityType], null, "*");
        sqlQueryGen.appendToWhere(ENTITY_NAME_COLUMNS[entityType] + " = ?");
        DatabaseConnector dbConn = getDatabaseConnector();
        // The name is bound as the only parameter; the first matching row is used.
        dbConn.setQuery(sqlQueryGen.getQuery(), name);
        dbConn.runQuery();
        if (dbConn.more())
        {
          info = new java.util.ArrayList();
          // For a user, the list stays empty. A group gets seven items: ID, name, code key,
          // display name, a null description, created and modified times. A share gets six: ID,
          // name, code key, owner ID, created and modified times.
          if (entityType != 0)
          {
            info.add(Integer.valueOf(dbConn.getIntegerField(ENTITY_ID_COLUMNS[entityType])));
            info.add(dbConn.getFieldByName(ENTITY_NAME_COLUMNS[entityType]));
          }
          if (entityType == 1)
          {
            info.add(dbConn.getFieldByName("GroupCodeKey"));
            info.add(dbConn.getFieldByName("DisplayName"));
            info.add(null);
          }
          else if (entityType == 2)
          {
            info.add(dbConn.getFieldByName("LegacyCodeKey"));
            info.add(Integer.valueOf(dbConn.getIntegerField("OwnerID")));
          }
          if (entityType != 0)
          {
            info.add(dbConn.getFieldByName("CreatedTimestamp"));
            info.add(dbConn.getFieldByName("ModifiedTimestamp"));
          }
        }
        dbConn.close();
        // When no share has the name, a user group of that name is sent in the share form with
        // owner ID -1 at index 3, which is the share's owner ID position.
        if (info == null && entityType == 2)
        {
          dbConn.setQuery("SELECT GroupID, GroupName, GroupCodeKey, CreatedTimestamp, ModifiedTimestamp FROM UserGroups WHERE GroupName = ?", name);
          dbConn.runQuery();
          if (dbConn.more())
          {
            info = new java.util.ArrayList(java.util.Arrays.asList(Integer.valueOf(dbConn.getIntegerField("GroupID")), dbConn.getFieldByName("GroupName"),
              dbConn.getFieldByName("GroupCodeKey"), Integer.valueOf(-1), dbConn.getFieldByName("CreatedTimestamp"), dbConn.getFieldByName("ModifiedTimestamp")));
          }
          dbConn.close();
        }
      }

      oos.writeObject(info);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getAuthorizationEntityInfo():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Saves a user (entity type 0: an InsightUser; its password only when it has one), a user group
   * (1: the list getAuthorizationEntityInfo sends) or a share (2: likewise), found by its name;
   * answers whether it was saved.
   */
  protected void saveAuthorizationEntity()
  {
    debugOut("in saveAuthorizationEntity().");
    try
    {
      int entityType = ois.readInt();
      Object entity = ois.readObject();
      String now = new SimpleDate().get();
      DatabaseConnector dbConn = getDatabaseConnector();

      if (entityType == 0)
      {
        InsightUser user = (InsightUser)entity;
        List values = new java.util.ArrayList(java.util.Arrays.asList(user.getOrganization(), user.getEmail(), user.getPhone(),
          user.getAddress(), user.getCity(), user.getState(), user.getPostalCode(), user.getCountry(), user.getFirstName(),
          user.getLastName(), user.getFullName()));
        // The password is added before the user name only when it is not null, matching the
        // optional ", Password = ?" in the SQL; the name stays last for the WHERE.
        if (user.getPassword() != null) values.add(user.getPassword());
        values.add(user.getLoginName());
        dbConn.setQuery("UPDATE UserList SET Organization = ?, Email = ?, Phone = ?, Address = ?, City = ?, State = ?, PostalCode = ?,"
          + " Country = ?, FirstName = ?, LastName = ?, FullName = ?" + ((user.getPassword() != null) ? ", Password = ?" : "")
          + " WHERE UserName = ?", values.toArray());
      }
      else if (entityType == 1)
      {
        List group = (List)entity;
        // Index 1 (the name) finds the group, index 2 gives the code key and index 3 the display
        // name, as getAuthorizationEntityInfo lays them out. A null code key or display name is
        // stored as an empty string.
        dbConn.setQuery("UPDATE UserGroups SET GroupCodeKey = ?, DisplayName = ?, ModifiedTimestamp = ? WHERE GroupName = ?",
          Objects.toString(group.get(2), ""), Objects.toString(group.get(3), ""), now, group.get(1));
      }
      else if (entityType == 2)
      {
        List share = (List)entity;
        // Index 3 is bound as the owner ID as it stands. A list that came from the group fallback
        // updates a USERSHARES row only if a share with that name exists.
        dbConn.setQuery("UPDATE USERSHARES SET LegacyCodeKey = ?, OwnerID = ?, ModifiedTimestamp = ? WHERE ShareName = ?",
          Objects.toString(share.get(2), ""), share.get(3), now, share.get(1));
      }
      // For a type outside 0 to 2 no query is set, and && skips runUpdateQuery; the answer is
      // false. Otherwise exactly one row must change.
      boolean saved = (entityType >= 0 && entityType <= 2) && (dbConn.runUpdateQuery() == 1);
      dbConn.close();

      oos.writeBoolean(saved);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in saveAuthorizationEntity():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /** The ID of the row of a user, group or share table with the given name, or -1. */
  protected int getEntityID(String table, String idColumn, String nameColumn, String name) throws Exception
  {
    SqlQueryGenerator sqlQueryGen = getQueryGenerator();
    sqlQueryGen.addTable(table, null, idColumn);
    sqlQueryGen.appendToWhere(nameColumn + " = ?");
    DatabaseConnector dbConn = getDatabaseConnector();
    dbConn.setQuery(sqlQueryGen.getQuery(), name);
    dbConn.runQuery();
    // Only the first row is used; -1 when none matches. Query exceptions pass to the calling
    // handler.
    int id = dbConn.more() ? dbConn.getIntegerField(idColumn) : -1;
    dbConn.close();
    return id;
  }

  /** The ID after the highest of an ID column (1 in an empty table). */
  protected int getNextID(String table, String idColumn) throws Exception
  {
    DatabaseConnector dbConn = getDatabaseConnector();
    dbConn.setQuery("SELECT MAX(" + idColumn + ") AS MaxID FROM " + table);
    dbConn.runQuery();
    // MAX of an empty table has no value, so the default 0 plus 1 gives 1; a maximum of 41 gives
    // 42. The result is unique only among writers holding NEW_AUTHORIZATION_ENTITY_LOCK.
    int id = (dbConn.more() ? dbConn.getIntegerField("MaxID", 0) : 0) + 1;
    dbConn.close();
    return id;
  }

  /**
   * Returns a cached InsightResourceBundle for the language and country, or loads
   * InsightLocale_<language>_<country>.conf, falling back to the en_US file, and caches what was
   * loaded.
   */
  protected InsightResourceBundle getCachedBundle(String language, String country)
  {
  	InsightResourceBundle irb = null;
  	try
  	{
			if (resourceBundles == null) resourceBundles = new Vector();

			for (int i = 0; i < resourceBundles.size(); i++)
			{
				irb = (InsightResourceBundle)resourceBundles.elementAt(i);
				// A linear search; Objects.equals lets a null language or country match a bundle
				// with null codes.
				if (Objects.equals(irb.languageCode, language) && Objects.equals(irb.countryCode, country))
				{
					return irb;
				}
			}

			try
			{
				// The file name is built from client text, so it is checked for folder parts
				// first; a failed check lands in the catch like a missing file.
				irb = loadLocaleBundle(checkedLocaleFileName("InsightLocale_" + language + "_" + country + ".conf"));
			}
			catch(Exception exc)
			{
				debugOut("There was a problem loading the requested InsightResourceBundle.  Creating the default one instead. exc:\n"+InsightUtilities.getStackTrace(exc));
				// The en_US fallback is cached as loaded and matches later lookups only by the
				// codes it carries.
				irb = loadLocaleBundle("InsightLocale_en_US.conf");
			}

			if (irb != null) resourceBundles.addElement(irb);
		}
  	catch (Exception e)
  	{
  		debugOut("Exception in getCachedBundle():\n"+InsightUtilities.getStackTrace(e));
  	}
  	return irb;
  }

  /**
   * Reads no arguments; sends a Hashtable with DefaultBGURL (the server's image path) and
   * DefaultColor (a Color).
   */
  public void getDefaultBGURL()
  {
  	debugOut("in getDefaultBGURL()");
  	Hashtable whatSet = new Hashtable();
  	Color defaultBGColor;

  	debugOut("InsightUserServer.MULTIPLE_COLLECTION_IMAGE in UserServer is: " + InsightUserServer.MULTIPLE_COLLECTION_IMAGE);
  	// When the image path is exactly collection-images/back.gif, the color is the fixed grey (51,
  	// 51, 51); any other image uses the server's configured R, G and B values.
  	if (InsightUserServer.MULTIPLE_COLLECTION_IMAGE.equals("collection-images/back.gif"))
  	{
  		defaultBGColor = new Color(51, 51, 51);
  	}
  	else
  	{
  		defaultBGColor = new Color(InsightUserServer.MULTIPLE_COLLECTION_COLOR_R, InsightUserServer.MULTIPLE_COLLECTION_COLOR_G, InsightUserServer.MULTIPLE_COLLECTION_COLOR_B);
  	}
		whatSet.put("DefaultBGURL", InsightUserServer.MULTIPLE_COLLECTION_IMAGE);
		whatSet.put("DefaultColor", defaultBGColor);

		debugOut("DefaultBGURL is: " + whatSet.get("DefaultBGURL"));
		debugOut("DefaultColor is: " + whatSet.get("DefaultColor").toString());
		try
		{
			oos.writeObject(whatSet);
			oos.flush();
		}
		catch (IOException e)
		{
			debugOut("Caught an IOException flushing out the defaultBGColor and DefaultColor. exc:\n"+InsightUtilities.getStackTrace(e));
		}
  }

  /**
   * Builds a VirtualCollectionInfo whose member list holds one TrinityCollectionInfo per
   * collection mapped to the virtual collection's ServerID. It returns null when no members are
   * found or the query fails.
   */
  protected VirtualCollectionInfo getVirtualCollection(
  			int userID,
	  		String userName,
	  		String instIDStr,
	  		String collIDStr,
	  		String vcIDStr,
	  		int    vcServerID,
	  		String vcDisplayName,
	  		String groupName,
	  		String groupCodeKey,
	  		int    userGroupProfileID
	  	)
  {
  	debugOut("in getVirtualCollectionInfo().");
  	VirtualCollectionInfo vc = null;
 		DatabaseConnector dbConn = getDatabaseConnector();

    try
    {
      //get list of constituent collections
      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      sqlQueryGen.addTable("Collections", null, new String[]{"*"});
      // Members are the Collections rows whose ServerID appears as CollectionServerID in
      // VirtualCollectionMap for this virtual ServerID.
      sqlQueryGen.addJoin("VirtualCollectionMap", "CollectionServerID", "Collections", "ServerID", 0);
      // vcServerID is an int, so it is appended to the WHERE text directly.
      sqlQueryGen.appendToWhere("VirtualCollectionMap.VirtualCollectionServerID = " + vcServerID);

			dbConn.setQuery(sqlQueryGen.getQuery());
			debugOut("Virtual collection query: \n"+dbConn.getQuery(), 3);

			dbConn.runQuery();

      // With no member rows the method returns null, and the login handlers then drop the virtual
      // collection.
      if (dbConn.more())
      {
      	// The virtual collection itself gets an empty server address and port 0; the member
      	// entries carry the addresses.
      	vc = new VirtualCollectionInfo(
      	    			userID,
	  						userName,
	  						instIDStr,
	  						collIDStr,
	  						vcIDStr,
	  						vcServerID,
	  						vcDisplayName,
	  						"", 0,
	  						groupName,
								groupCodeKey,
	  						userGroupProfileID);

				Vector colls = new Vector();
				TrinityCollectionInfo coll = null;

				while (dbConn.more())
				{
					coll = new TrinityCollectionInfo(
					    				userID,
					    				userName,
					    				dbConn.getFieldByName("InstitutionID"),
					 	                dbConn.getFieldByName("CollectionID"),
					                    dbConn.getIntegerFieldByName("ServerID"),
					                    dbConn.getFieldByName("CollectionName"),
					                    dbConn.getFieldByName("ServerAddress"),
					                    dbConn.getIntegerFieldByName("ServerPort"),
							  			        groupName,
												groupCodeKey,
							  			        userGroupProfileID);

					// Each member is marked with the group display name VCI-Member, while sharing
					// the user's group name, code key and profile ID.
					coll.setGroupDisplayName("VCI-Member");
					coll.setSessionGroupName(coll.getUserGroupName());
					coll.setSessionCodeKey(coll.getUserGroupCodeKey());

					try { coll.setCollectionUniqueID(dbConn.getStringField("CollectionUniqueID")); } catch (Exception e) {}

					debugOut(
					    "VC: Name: " + coll.getCollectionName() +
					    ", InstitutionID: " + coll.getInstitutionID() +
							", CollectionID: " + coll.getCollectionID() +
							", Server address: " + coll.getServerAddress() +
							", Server port: " + coll.getServerPort());

					colls.addElement(coll);
					dbConn.next();
				}

				vc.setCollections(colls);
			}
		}
		catch (Exception e)
		{
			// Any failure while building, even after some members were read, returns null rather
			// than a partial virtual collection.
			vc = null;
			debugOut("Exception in getVirtualCollection():\n"+InsightUtilities.getStackTrace(e));
		}

		dbConn.close();
		return vc;
	}

  /**
   * Reads one user group profile ID and sends the user groups joined to it, as UserGroupShells
   * with save and delete privileges taken from the profile.
   */
  protected void getUserGroupList()
  {
    debugOut("in getUserGroupList().");
    try
    {
    	int userGroupProfileID = ois.readInt();
    	Vector groupList = new Vector();

      DatabaseConnector dbConn = getDatabaseConnector();

      SqlQueryGenerator sqlQueryGen = getQueryGenerator();
      sqlQueryGen.addTable("UserGroups", null, new String[]{"GroupID", "GroupName", "GroupCodeKey"});
      sqlQueryGen.addTable("UserGroupProfiles", null, new String[]{"SavePriv", "DeletePriv"});
			sqlQueryGen.addJoin("UserGroupProfiles", "UserGroupID", "UserGroups", "GroupID", 0);
      // The profile ID is an int, so it is appended directly; the join on UserGroupID selects the
      // group that profile belongs to.
      sqlQueryGen.appendToWhere("UserGroupProfiles.UserGroupProfileID = " + userGroupProfileID);
			sqlQueryGen.addOrderBy("UserGroups", "GroupName");

			dbConn.setQuery(sqlQueryGen.getQuery());
			debugOut("Group list query: \n"+dbConn.getQuery(), 3);

			dbConn.runQuery();

      while (dbConn.more())
      {
				// Each row has its own try, so a row that fails to convert is skipped with a debug
				// line and the other groups are still sent.
				try
				{
	      	int groupID = dbConn.getIntegerFieldByName("GroupID");
	      	String groupName = dbConn.getFieldByName("GroupName");
					String groupCodeKey = dbConn.getFieldByName("GroupCodeKey");
	      	boolean canSave = (dbConn.getIntegerFieldByName("SavePriv") == 1) ? true : false;
	      	boolean canDelete = (dbConn.getIntegerFieldByName("DeletePriv") == 1) ? true : false;

					groupList.addElement(new UserGroupShell(groupID, -1, groupName, groupCodeKey, canSave, canDelete, false));
				}
				catch (Exception shellException)
				{
					debugOut("In getUserGroupList(), exception adding UserGroupShell:\n"+InsightUtilities.getStackTrace(shellException));
				}

      	dbConn.next();
      }

      dbConn.close();
      oos.writeObject(groupList);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getUserGroupList():\n"+InsightUtilities.getStackTrace(e));
    }
  }

	/**
	 * Answers whether the user name and password (read from the client) are those of a
	 * user of the user database.
	 */
	protected void authenticateUsernameAndPassword()
	{
		debugOut("in authenticateUsernameAndPassword().");
		boolean authenticated = false;
		DatabaseConnector dbConn = null;
		try
		{
			String userName = (String)ois.readObject();
			String userPass = (String)ois.readObject();
			dbConn = getDatabaseConnector();
			SqlQueryGenerator sqlQueryGen = getQueryGenerator();
			sqlQueryGen.addTable("UserList", null, "UserID");
			sqlQueryGen.appendToWhere("UserList.UserName = ?");
			sqlQueryGen.appendToWhere("UserList.Password = ?");
			dbConn.setQuery(sqlQueryGen.getQuery(), userName, userPass);
			dbConn.runQuery();
			// A null name or password answers false whatever rows come back.
			authenticated = (userName != null) && (userPass != null) && dbConn.more();
		}
		catch (Exception e)
		{
			debugOut("Exception in authenticateUsernameAndPassword():\n"+InsightUtilities.getStackTrace(e));
		}
		finally
		{
			// The connector is closed in finally, which covers an exception during the query.
			if (dbConn != null) dbConn.close();
		}
		try
		{
			// The boolean is written even after an exception, then false, so the client always
			// gets an answer to read.
			oos.writeBoolean(authenticated);
			oos.flush();
		}
		catch (IOException e)
		{
			debugOut("Exception in authenticateUsernameAndPassword():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the keys (name, code key) of all user groups.
	 */
	protected void getUserGroupKeyList()
	{
		debugOut("in getUserGroupKeyList().");
		try
		{
			// null asks for all groups with no rights, as UserGroupKeys.
			oos.writeObject(readGroupKeys(null, false));
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserGroupKeyList():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the shares: the group file folders of all user groups, then the shares of USERSHARES.
	 */
	protected void getShareKeyList()
	{
		debugOut("in getShareKeyList().");
		try
		{
			// null with asShares gives every group as a share without rights, followed by every
			// USERSHARES share, also without rights.
			oos.writeObject(readGroupKeys(null, true));
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getShareKeyList():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the user groups the user (read from the client) logs in to, then the shares
	 * (the group file folders of those groups) with the rights the user's group profile
	 * gives there, and the shares of USERSHARES the user has, with the user's rights there.
	 */
	protected void getUserGroupsAndSharesForUser()
	{
		debugOut("in getUserGroupsAndSharesForUser().");
		try
		{
			String userName = (String)ois.readObject();
			// Two objects are written, groups first and then shares, and the client reads both in
			// that order.
			oos.writeObject(readGroupKeys(userName, false));
			oos.writeObject(readGroupKeys(userName, true));
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserGroupsAndSharesForUser():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Reads user groups: all of them, or those the named user logs in to.
	 *
	 * @param asShares whether they are returned as shares (UserShareKeys with the rights of
	 *                 the user's profile) rather than UserGroupKeys, followed by the shares of
	 *                 USERSHARES (all, or the user's with the user's rights).
	 */
	protected List readGroupKeys(String userName, boolean asShares) throws Exception
	{
		List keys = new Vector();
		DatabaseConnector dbConn = getDatabaseConnector();
		try
		{
			SqlQueryGenerator sqlQueryGen = getQueryGenerator();
			// DISTINCT is always set, since a user may map to the same group through more than one
			// profile row.
			sqlQueryGen.setDistinctKeyword("DISTINCT");
			sqlQueryGen.addTable("UserGroups", null, new String[]{"GroupID", "GroupName", "GroupCodeKey"});
			if (userName != null)
			{
				sqlQueryGen.addTable("UserGroupProfiles", null, new String[]{"SavePriv", "DeletePriv"});
				sqlQueryGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "UserGroups", "GroupID", 0);
				sqlQueryGen.addJoin("UserGroupProfileMap", "UserList", "UserID", 0);
				// The profile join is a left outer join, so a group whose mapped profile has no
				// UserGroupProfiles row still appears.
				sqlQueryGen.addJoin("UserGroupProfileMap", "UserGroupProfileID", "UserGroupProfiles", "UserGroupProfileID", SqlQueryGenerator.JOIN_LEFT_OUTER);
				sqlQueryGen.appendToWhere("UserList.UserName = ?");
			}
			sqlQueryGen.addOrderBy("UserGroups", "GroupName");
			dbConn.setQuery(sqlQueryGen.getQuery(), (userName == null) ? new Object[0] : new Object[] { userName });
			debugOut("Group key query: \n"+dbConn.getQuery(), 3);
			dbConn.runQuery();
			while (dbConn.more())
			{
				String groupName = dbConn.getFieldByName("GroupName");
				String groupCodeKey = dbConn.getFieldByName("GroupCodeKey");
				if (asShares)
				{
					UserShareKey share = new UserShareKey(groupName, groupCodeKey);
					// Write and create rights both follow SavePriv, and delete follows DeletePriv.
					// With no user name, all three are false.
					boolean save = (userName != null) && (dbConn.getIntegerFieldByName("SavePriv") == 1);
					share.setWritePriv(save);
					share.setCreatePriv(save);
					share.setDeletePriv((userName != null) && (dbConn.getIntegerFieldByName("DeletePriv") == 1));
					keys.add(share);
				}
				else
				{
					keys.add(new UserGroupKey(groupName, groupCodeKey));
				}
				dbConn.next();
			}
			// USERSHARES shares are appended after the groups in the same list, ordered by
			// ShareName.
			if (asShares)
			{
				// The first result set is closed before the connector is reused for the share
				// query.
				dbConn.close();
				sqlQueryGen = getQueryGenerator();
				sqlQueryGen.addTable("USERSHARES", null, new String[]{"ShareName", "LegacyCodeKey"});
				if (userName != null)
				{
					sqlQueryGen.addTable("USERSHAREMAP", null, new String[]{"WritePriv", "DeletePriv", "CreateFolderPriv"});
					sqlQueryGen.addJoin("USERSHARES", "USERSHAREMAP", "ShareID", 0);
					sqlQueryGen.addJoin("USERSHAREMAP", "UserList", "UserID", 0);
					sqlQueryGen.appendToWhere("UserList.UserName = ?");
				}
				sqlQueryGen.addOrderBy("USERSHARES", "ShareName");
				dbConn.setQuery(sqlQueryGen.getQuery(), (userName == null) ? new Object[0] : new Object[] { userName });
				dbConn.runQuery();
				while (dbConn.more())
				{
					UserShareKey share = new UserShareKey(dbConn.getFieldByName("ShareName"), dbConn.getFieldByName("LegacyCodeKey"));
					share.setWritePriv((userName != null) && dbConn.getBooleanField("WritePriv"));
					share.setDeletePriv((userName != null) && dbConn.getBooleanField("DeletePriv"));
					share.setCreatePriv((userName != null) && dbConn.getBooleanField("CreateFolderPriv"));
					keys.add(share);
					dbConn.next();
				}
			}
		}
		finally
		{
			// The connector is closed here even when a query throws; the exception then passes to
			// the calling handler.
			dbConn.close();
		}
		return keys;
	}

	/**
	 * Reads the share folder ID that clients of version 5.10.0 and later send with the
	 * image group file requests; 0 (the group's own folder) for older clients.
	 */
	protected int readFolderID() throws IOException
	{
		// A null clientVersion, before setClientVersion has been called, reads nothing and gives
		// 0. Handlers call this at the point in their argument order where the client writes the
		// folder ID, which differs between requests.
		if ((clientVersion != null) && InsightVersion.compareVersions(clientVersion, new InsightVersion(5, 10, 0), 7))
		{
			return ois.readInt();
		}
		return 0;
	}

  /**
   * Reads the unique key, group and file name, and then the folder ID: after the file name here,
   * whereas the other image group file handlers read it right after the group.
   */
  protected void doesImageGroupFileExist()
  {
    debugOut("in doesImageGroupFileExist().");
    try
		{
			String uniqueKey    = (String)ois.readObject();
      String userGroup  = (String)ois.readObject();
      String fileName = (String)ois.readObject();
			int folderID = readFolderID();
			int userProfileID = 0;

			boolean imgGroupFileFound;
			// Every ImageGroupFileManager call in this class holds the manager's monitor, so
			// servicers in this JVM access the group files one at a time.
			synchronized (ius.getImageGroupFileManager())
			{
				imgGroupFileFound = ius.getImageGroupFileManager().doesImageGroupFileExist(
														uniqueKey,
														userGroup,
														folderID,
														fileName);
			}

			oos.writeBoolean(imgGroupFileFound);
			oos.flush();

    }
    catch (Exception e)
    {
      debugOut("Exception in doesImageGroupFileExist():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Request 53 (clients from 5.10 on): the share's image group files in all its folders, as a
   * List of IGFLocators (see ImageGroupFileManager.getShareTree).
   */
  protected void getShareTree()
  {
    debugOut("in getShareTree().");
    try
    {
      String userGroup = (String)ois.readObject();
      String codeKey = (String)ois.readObject();
      List tree;
      synchronized (ius.getImageGroupFileManager())
      {
        tree = ius.getImageGroupFileManager().getShareTree(userGroup, codeKey);
      }
      // The tree is copied into an ArrayList before writing, so the client receives an ArrayList
      // whatever list type the manager returns; the write happens outside the lock.
      oos.writeObject(new java.util.ArrayList(tree));
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getShareTree():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  /**
   * Request 54 (clients from 5.10 on): the number of image group files in the share, all folders.
   */
  protected void getShareGroupCount()
  {
    debugOut("in getShareGroupCount().");
    try
    {
      String userGroup = (String)ois.readObject();
      String codeKey = (String)ois.readObject();
      int count;
      synchronized (ius.getImageGroupFileManager())
      {
        // The count is sent as a raw int, not an object.
        count = ius.getImageGroupFileManager().getGroupFileCountForShare(userGroup, codeKey);
      }
      oos.writeInt(count);
      oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getShareGroupCount():\n"+InsightUtilities.getStackTrace(e));
    }
  }

  protected void getImageGroupFileList()
  {
    debugOut("in getImageGroupFileList().");
    try
		{
			String uniqueKey = (String)ois.readObject();
			String userGroup = (String)ois.readObject();
			int folderID = readFolderID();

			Vector groupFileNames = new Vector(0);
			Map groupFileNameDetails = new Hashtable(0);
			synchronized (ius.getImageGroupFileManager())
			{
				// The file names and, below, each file's presentation names are read within one
				// hold of the lock, so both parts of the answer come from the same state.
				groupFileNames = ius.getImageGroupFileManager().getImageGroupFileList(uniqueKey, userGroup, folderID);

				String tmpFile = null;
				for(int i = 0; groupFileNames != null && i < groupFileNames.size(); i++)
				{
					tmpFile = (String)groupFileNames.get(i);
					// The map goes from file name to that file's presentation names list.
					groupFileNameDetails.put(tmpFile, ius.getImageGroupFileManager().getPresentationNames(uniqueKey, userGroup, folderID, tmpFile));
				}
			}

			//send list of groups to client
			oos.writeObject(groupFileNames);

      // Only clients that pass the version check get the second object, the details map; older
      // ones read just the list.
      if (InsightVersion.compareVersions(clientVersion, new InsightVersion(4,0,1), 7) == true)
      {
				oos.writeObject(groupFileNameDetails);
      }

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getImageGroupFileList():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	protected void getImageGroupFile()
  {
    debugOut("in getImageGroupFile().");
    try
		{
			String uniqueKey     = (String)ois.readObject();
			String userGroup   = (String)ois.readObject();
			// Here the folder ID comes before the group file name in the argument order.
			int folderID = readFolderID();
			String groupFileName = (String)ois.readObject();

			ImageGroupFile imgGroupFile = null;
			synchronized (ius.getImageGroupFileManager())
			{
				imgGroupFile = ius.getImageGroupFileManager().getImageGroupFile(
														uniqueKey,
														userGroup,
														folderID,
														groupFileName);
			}
			if (imgGroupFile != null)
      {
				imgGroupFile.trimToSize();
      }

			// A null is written when the manager finds no such file.
			oos.writeObject(imgGroupFile);

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getImageGroupFile():\n"+InsightUtilities.getStackTrace(e));
		}
	}

  protected void saveImageGroupFile()
  {
    debugOut("in saveImageGroupFile().");
    try
		{
			String uniqueKey     = (String)ois.readObject();
			String userGroup     = (String)ois.readObject();
			int folderID = readFolderID();
			ImageGroupFile imageGroupFile = (ImageGroupFile)ois.readObject();
			// The replace flag comes after the file object; the manager decides with it what
			// happens when the file already exists.
			boolean replace = ois.readBoolean();
			int userProfileID = 0;

			boolean success = false;
			synchronized (ius.getImageGroupFileManager())
			{
				success = ius.getImageGroupFileManager().saveImageGroupFile(
														uniqueKey,
														userGroup,
														folderID,
														imageGroupFile,
														replace);
			}
			oos.writeBoolean(success);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveImageGroupFile():\n"+InsightUtilities.getStackTrace(e));
		}
	}

  protected void deleteImageGroupFile()
  {
    debugOut("in deleteImageGroupFile().");
    try
		{
			String userName               = (String)ois.readObject();
			String userPassword           = (String)ois.readObject();
			String uniqueKey              = (String)ois.readObject();
			String userGroup              = (String)ois.readObject();
			int folderID = readFolderID();
			String imageGroupFileToDelete = (String)ois.readObject();
    	// The manager receives the user name, password and deletePriv flag exactly as the client
    	// sent them, alongside the file location.
    	boolean deletePriv            = ois.readBoolean();
			int userProfileID = 0;

			boolean result = false;
			synchronized (ius.getImageGroupFileManager())
			{
				result = ius.getImageGroupFileManager().deleteImageGroupFile(
														userName,
														userPassword,
														uniqueKey,
														userGroup,
														folderID,
														imageGroupFileToDelete,
														deletePriv);
			}
			oos.writeBoolean(result);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteImageGroupFile():\n"+InsightUtilities.getStackTrace(e));
		}
	}

	protected void getPresentationNames()
  {
    debugOut("in getPresentationNames().");
    try
		{
			String uniqueKey    = (String)ois.readObject();
      String userGroup  = (String)ois.readObject();
			int folderID = readFolderID();
      String fileName = (String)ois.readObject();

			List presList = null;
			synchronized (ius.getImageGroupFileManager())
			{
	      presList = ius.getImageGroupFileManager().getPresentationNames(
														uniqueKey,
														userGroup,
														folderID,
														fileName);
			}

			// A missing list is replaced with an empty Vector, so the client always receives a
			// list.
			if (presList == null) presList = new Vector(0);

			oos.writeObject(presList);
			oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getPresentationNames():\n"+InsightUtilities.getStackTrace(e));
    }
  }


  protected void getPresentation()
  {
    debugOut("in getPresentation().");
    try
		{
			String uniqueKey           = (String)ois.readObject();
      String userGroup         = (String)ois.readObject();
			int folderID = readFolderID();
      String fileName        = (String)ois.readObject();
      String presentationName = (String)ois.readObject();

			ImageSeries presentation = null;
			synchronized (ius.getImageGroupFileManager())
			{
	      presentation = ius.getImageGroupFileManager().getPresentation(
														uniqueKey,
														userGroup,
														folderID,
														fileName,
														presentationName);
			}

			// A null is written when the manager has no such presentation.
			oos.writeObject(presentation);
			oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getPresentation():\n"+InsightUtilities.getStackTrace(e));
    }
  }

	protected void getDefaultFuzzyHelpMessage()
	{
    debugOut("in getDefaultFuzzyHelpMessage().");
    try
		{
			// Reads no arguments; sends the server's default fuzzy date help object as it is.
			oos.writeObject(ius.getDefaultFuzzyHelpMessage());
			oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getDefaultFuzzyHelpMessage():\n"+InsightUtilities.getStackTrace(e));
    }
	}

	protected void getInsightSecuritySettings()
	{
    debugOut("in getInsightSecuritySettings().");
    try
		{
			// Reads no arguments; sends the server's security settings object.
			oos.writeObject(ius.getSecuritySettings());
			oos.flush();
    }
    catch (Exception e)
    {
      debugOut("Exception in getInsightSecuritySettings():\n"+InsightUtilities.getStackTrace(e));
    }
	}

	/**
	*	Gets a connector to the UserServer database.
	*/
  protected DatabaseConnector getDatabaseConnector()
	{
		// Each call asks the server's generator for a connector for connectString; every handler
		// closes what it opened once its result set is read.
		return ius.getDatabaseConnectorGenerator().getConnector(connectString);
	}


  /**
  *	Gets the UserServer's query generator.
  */
  protected SqlQueryGenerator getQueryGenerator()
  {
    // Each query in this class starts from a generator returned by this call, then adds tables,
    // joins, conditions and ordering.
    return ius.getQueryGenerator();
  }

  /**
   *  Passes the message, prefixed with the client address, to the InsightUserServer debug output.
   *  @param msg The message to be printed out.
   */
  protected void debugOut(String msg)
  {
    InsightUserServer.debugOut("IUS/"+ipAddress+": "+msg);
  }

  /**
   *  Passes the message, prefixed with the client address, to the InsightUserServer debug output.
   *  @param msg The message to be printed out.
   */
  protected void debugOutStay(String msg)
  {
    // Same prefixing as debugOut, but passed to the server's debugOutStay.
    InsightUserServer.debugOutStay("IUS/"+ipAddress+": "+msg);
  }

  /**
   *  Passes the message, prefixed with the client address, to the InsightUserServer debug output.
   *  @param msg The message to be printed out.
   *  @param level Determines if the message is printed to out.
   */
  protected void debugOut(String msg, int level)
  {
    // Queries in this class are logged at level 3, and the server decides from the level whether
    // the message is printed.
    InsightUserServer.debugOut("IUS/"+ipAddress+": "+msg, level);
  }

}       // End of InsightUserServicer class
