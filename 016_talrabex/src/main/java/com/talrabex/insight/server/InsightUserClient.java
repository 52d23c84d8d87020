package com.talrabex.insight.server;

import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.util.BaseResourceBundle;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class functions as an interface to the InsightUserServer's networking
 * API.
 */
public class InsightUserClient implements InsightUserServicerCommands, ResourceLoader
{
	//debug constants
	public static final int DEBUG_LEVEL = 3;
	public static final String COMPONENT_CODE = "IUC";

	//constants
	public static final int		DEFAULT_PORT_NUMBER = 2840;
	public static final int		TYPE_SHARE = 2;
	public static final int		TYPE_USER = 0;
	public static final int		TYPE_USER_GROUP = 1;

	/**
	 * Shared by all instances. It is null until getCollectionsByUserGroups reads a list from a
	 * server at or above 5.10.13, and each such call overwrites it.
	 */
	public static List USER_SHARES_STATIC;

	/**
	 * This is the maximum number of milliseconds to wait for server to send
	 * information when waiting for InputStream.available() to return enough bytes.
	 */
	protected static final long WAIT_LIMIT = 5000;

	/**
	 * This is the number of milliseconds to wait between calls to
	 * InputStream.available().
	 */
	protected static final int WAIT_PAUSE = 200;

	//compatibility flag for 3.1 user servers
	public static boolean IS_3_1_USER_SERVER = false;

	//static methods

	/**
	 * Flag indicating if an InsightPkgRemoverOutputStream should be used
	 * for communications with the server.
	 */
	protected static boolean usingPackageRemoverOutputSream = true;


	/**
	 * Messages are prefixed with COMPONENT_CODE and logged at DEBUG_LEVEL 3 unless a level is
	 * given.
	 */
	public static void debugOut(String theMessage) { debugOut(theMessage, DEBUG_LEVEL); }

	public static void debugOut(String theMessage, int debugLevel) {
		Debug.debugOut(COMPONENT_CODE + ": " + theMessage, debugLevel);
	}

	/**
	 * Sets whether or not an InsightPkgRemoverOutputStream should be used
	 * to facilitate client/server communications.
	 *
	 * @param usePkgRemover boolean - true if such an streams should be used,
	 *            otherwise false.
	 */
	public static void setUsingPackageRemoverOutputStream(boolean usePkgRemover) {
		// Read only in the constructor, so the change applies to clients created after this call.
		usingPackageRemoverOutputSream = usePkgRemover;
	}

	/**
	 * Returns whether or not an InsightPkgRemoverOutputStream is being used
	 * to facilitate client/server communications.
	 */
	public static boolean isUsingPackageRemoverOutputStream() {
		return usingPackageRemoverOutputSream;
	}


	//members
	public String SERVER_ADDRESS = "127.0.0.1";

	protected int totalRecords = 0;	//total number of records

	/**
	 * Field initializers run before the constructor body, and that body connects using this field,
	 * so the connection always goes to port 2840.
	 */
	protected int LISTEN_PORT_NUMBER = 2840;

	private InsightVersion serverVersion = null;

	protected Socket 				connectSocket;
	protected InputStream 			theInputStream;	//input stream from server
	protected OutputStream 			theOutputStream; //output stream to server
	protected ObjectInputStream 	ois; 			//object input stream
	protected ObjectOutputStream 	oos; 			//object output stream

	/**
	 * Constructor. Connects to server on port number 2840 by default.
	 *
	 * @param iServerAddress String - the server IP address
	 */
	public InsightUserClient(String iServerAddress) {
		try {
			SERVER_ADDRESS = iServerAddress;
			debugOut("Connecting to " + SERVER_ADDRESS + " on port " + LISTEN_PORT_NUMBER + ".");

			//connect to server's socket
			connectSocket = new Socket(SERVER_ADDRESS, LISTEN_PORT_NUMBER);

			//only set tcp no delay if not using the pkg remover out stream
			if (!usingPackageRemoverOutputSream)  {
				connectSocket.setTcpNoDelay(true);
			}

			debugOut("Creating streams.");
			theInputStream = connectSocket.getInputStream();
			theOutputStream = connectSocket.getOutputStream();

			//create output object streams for writing requests to server
			debugOut("Creating output object stream.");
			// The output object stream is built before the input one. Constructing an
			// ObjectOutputStream writes the serialization header, and constructing an
			// ObjectInputStream reads the peer's header. Reversing the order can leave both ends
			// waiting on each other's header.
			oos = usingPackageRemoverOutputSream ?
				(ObjectOutputStream)InsightPkgRemoverOutputStream.getInstance(theOutputStream) :
				new ObjectOutputStream(theOutputStream);

			//create input object streams for getting user info from server
			debugOut("Creating input object stream.");
			ois = new InsightPkgSetterInputStream(theInputStream);
		}
		catch (Exception e) {
			debugOut("Exception in InsightUserClient constructor: " + e);
		}

		// The server version is fetched here, before any other request, because later methods
		// choose command codes and extra fields from serverVersion. It stays null for 3.1 servers,
		// on a failed connect, or when no version reply arrives in time.
		if (!IS_3_1_USER_SERVER && isConnectionGood()) {
			serverVersion = getServerVersion();
			setClientVersion();
		}
	}

	/**
	 * This method returns true if the connection with the server seems
	 * good, false if not. This is currently only determined by whether or
	 * not the connection's object streams are alive and well.
	 * @return true if connection is good, else false.
	 */
	public boolean isConnectionGood() {
		// This only checks that both object streams were created. It does not detect a socket
		// closed later by waitForInput.
		return (oos != null) && (ois != null);
	}

	/**
	 * Each request writes an int command code, then its arguments in a fixed order, and must then
	 * read every part of the reply. Leaving part of a reply unread shifts every later reply on
	 * this connection. Returns null if no reply arrives within WAIT_LIMIT ms or on any exception.
	 */
	public InsightVersion getServerVersion() {
		debugOut("in getServerVersion().");
		InsightVersion version = null;

		try {
			oos.writeInt(23);
			oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				version = (InsightVersion)ois.readObject();
				debugOut("Server version: " + version);
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e));
		}

		return version;
	}

	/**
	 * Sends this client's version without waiting for a reply; a failure is only logged.
	 */
	public void setClientVersion() {

		debugOut("in setClientVersion().");

		try {
			oos.writeInt(24);
			oos.writeObject(new InsightVersion());
			oos.flush();
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in setClientVersion():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Needs a created socket. If the constructor failed before the socket existed, connectSocket
	 * is null and this throws NullPointerException.
	 */
	public String getLocalAddress() {

		InetAddress localAddress = connectSocket.getLocalAddress();
		String localAddressStr = localAddress != null ? localAddress.getHostAddress() : "(none)";
		return localAddressStr;
	}

	/**
	 * Checks login credentials with the User Server and returns the results
	 * of the check.
	 *
	 * @param iUserName String - the username to check.
	 * @param iPassword String - the password to check against the server.
	 * @return whether or not the provided login credentials succeeded.
	 */
	public boolean authenticateUsernameAndPassword(String iUserName, String iPassword) {

		boolean theAuthStatus = false; //auth fails by default

		try {
			debugOut("in authenticateUsernameAndPassword()");
			// The username and the password go out as two serialized objects. The result stays
			// false on timeout or error.
			oos.writeInt(45);
			oos.writeObject(iUserName);
			oos.writeObject(iPassword);
			oos.flush();
			debugOut("Waiting for data.");

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				theAuthStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in authenticateUsernameAndPassword():\n" + InsightUtilities.getStackTrace(e));
		}
		return theAuthStatus;
	}

	/**
	 * Gets an insight user from server.
	 *
	 * @param iUserName String - the username to lookup.
	 * @return the InsightUser from the server.
	 */
	public InsightUser getInsightUser(String iUserName) {

		InsightUser theInsightUser = null;

		try {
			debugOut("Getting insight user.");
			oos.writeInt(20);
			oos.writeObject(iUserName);
			oos.flush();
			debugOut("Waiting for data.");

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				theInsightUser = (InsightUser)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getInsightUser():\n" + InsightUtilities.getStackTrace(e));
		}
		return theInsightUser;
	}

	/**
	 * Gets a vector of all the collections on the server.
	 *
	 * @param iUserKey the user key
	 * @param iUserGroupKey the user group key
	 * @return vector of AdvTrinityCollectionInfo objects.
	 */
	public Vector getAvailableCollections(String iUserKey, String iUserGroupKey) {

		Vector theCollectionsVec = new Vector();

		try {
			debugOut("Getting collections vector.");

			// Servers at or above 5.0.8 get command 28, others get 14, with the same arguments
			// either way. The reply is the collection vector followed by a boolean that sets the
			// global InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS flag, so both parts
			// must be read.
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,0,8), 7) == true) {
				oos.writeInt(28);
			}
			else {
				oos.writeInt(14);
			}

			oos.writeObject(iUserKey);
			oos.writeObject(iUserGroupKey);
			oos.flush();

			//try a 15 second timeout...
			debugOut("Waiting for available collections data.");
			// 15 * 1000 = 15000 ms, which allows 75 polls of 200 ms.
			if (waitForInput(1, (15 * 1000)) > 0) {
				debugOut("Receiving data.");
				// readObject may yield null, and that null is returned to the caller in place of
				// the empty vector.
				theCollectionsVec = (Vector)ois.readObject();
				InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS = ois.readBoolean();
			}

			if (theCollectionsVec != null) {
				debugOut("Received " + theCollectionsVec.size() + " collections.");
			}
			else {
				debugOut("Received no collections.");
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getAvailableCollections():\n" + InsightUtilities.getStackTrace(e));
		}
		return theCollectionsVec;
	}

	/**
	 * Gets a vector of the MEDE collections on the server.
	 *
	 * @param iUserKey the user key
	 * @param iUserGroupKey the user group key
	 * @return vector of AdvTrinityCollectionInfo objects.
	 */
	public Vector getMedeCollectionsByUserGroups(String iUserKey, String iUserGroupKey) {
		return getCollectionsByUserGroups(iUserKey, iUserGroupKey, true/*iMedeOnlyFlag*/);
	}

	/**
	 * Gets a vector of the collections on the server.
	 *
	 * @param iUserKey the user key
	 * @param iUserGroupKey the user group key
	 * @return vector of AdvTrinityCollectionInfo objects.
	 */
	public Vector getCollectionsByUserGroups(String iUserKey, String iUserGroupKey) {
		return getCollectionsByUserGroups(iUserKey, iUserGroupKey, false/*iMedeOnlyFlag*/);
	}


	/**
	 * Gets a vector of the collections on the server.
	 *
	 * @param iUserKey the user key
	 * @param iUserGroupKey the user group key
	 * @param iMedeOnlyFlag true to request only MEDE collections
	 * @return vector of AdvTrinityCollectionInfo objects.
	 */
	public Vector getCollectionsByUserGroups(String iUserKey, String iUserGroupKey, boolean iMedeOnlyFlag) {

		Vector theCollectionsVec = new Vector();

		try {
			debugOut("Getting collections by user groups.");

			oos.writeInt(21);
			oos.writeObject(iUserKey);
			oos.writeObject(iUserGroupKey);
			oos.writeBoolean(iMedeOnlyFlag);
			oos.flush();

			//try a 15 second timeout...
			debugOut("Waiting for available collections data.");
			if (waitForInput(1, (15 * 1000)) > 0) {
				debugOut("Receiving data.");
				theCollectionsVec = (Vector)ois.readObject();
				InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS = ois.readBoolean();
				// Servers at or above 5.10.13 append the user share list. It replaces the static
				// USER_SHARES_STATIC, which all instances share. The static is left unchanged for
				// older servers or when no reply arrives.
				if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,13), 7) == true) {
					USER_SHARES_STATIC = (List)ois.readObject();
				}
			}

			if (theCollectionsVec != null) {
				debugOut("Received " + theCollectionsVec.size() + " collections.");
			}
			else {
				debugOut("Received no collections.");
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getCollectionsByUserGroups():\n" + InsightUtilities.getStackTrace(e));
		}
		return theCollectionsVec;
	}

	/**
	 * Gets a vector of the MEDE collections on the server.
	 *
	 * @return vector of AdvTrinityCollectionInfo objects.
	 */
	public Vector getAvailableMedeCollections(String iUserKey, String iUserGroupKey) {

		Vector theCollectionVec = new Vector();

		try {
			debugOut("Getting MEDE collections vector.");

			// Same split as getAvailableCollections: 29 for servers at or above 5.0.8, otherwise
			// 19.
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,0,8), 7) == true) {
				oos.writeInt(29);
			}
			else {
				oos.writeInt(19);
			}

			oos.writeObject(iUserKey);
			oos.writeObject(iUserGroupKey);
			oos.flush();

			debugOut("Waiting for available collections data.");
			if (waitForInput(1, (15 * 1000)) > 0) //give this baby a 15 second timeout...
			{
				debugOut("Receiving data.");
				theCollectionVec = (Vector)ois.readObject();
				InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS = ois.readBoolean();
			}

			if (theCollectionVec != null) {
				debugOut("Received " + theCollectionVec.size() + " collections.");
			}
			else {
				debugOut("Received no collections.");
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getAvailableCollections().");
		}
		return theCollectionVec;
	}

	/**
	 * Gets the languages of the available collections.
	 */
	public Vector getAvailableCollectionsLanguages() {

		Vector theLanguagesVec = new Vector();

		try {
			debugOut("in getAvailableCollectionsLanguages().");
			oos.writeInt(15);
			oos.flush();

			debugOut("Waiting for available collection languages data.");
			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				theLanguagesVec = (Vector)ois.readObject(); //get the data
			}

			if (theLanguagesVec != null) {
				debugOut("Received " + theLanguagesVec.size() + " collection languages.");
			}
			else {
				debugOut("Received no collection languages.");
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getAvailableCollectionsLanguages():\n" + InsightUtilities.getStackTrace(e));
		}

		return theLanguagesVec;
	}

	/**
	 * Gets a resource bundle based on name and locale from server.
	 *
	 * @param iName String
	 * @param iLocale String
	 */
	public InsightResourceBundle getInsightResourceBundle(String iName, String iLocale, int resLoaderType) {

		InsightResourceBundle theResourceBundle = null;

		debugOut("in getInsightResourceBundle().");

		try {
			// A null or empty name or locale returns null without writing anything, so the stream
			// stays aligned.
			if (iName == null || iName.length() <= 0 || iLocale == null || iLocale.length() <= 0) {
				return null; //no resource bundle found
			}

			//send server the command to get a resource bundle
			oos.writeInt(16);
			oos.writeObject(iName);
			oos.writeObject(iLocale);
			oos.writeInt(resLoaderType);
			oos.flush();

			// The reply starts with a flag, and a bundle object follows only when the flag is
			// true. An object of any other type yields null.
			if (waitForInput() > 0) {

				//get boolean back - false means no resource bundle returned
				if (ois.readBoolean() == true) {
					//get the object...
					Object theObject = ois.readObject();

					if (theObject != null && theObject instanceof InsightResourceBundle) {
						theResourceBundle = (InsightResourceBundle)theObject; //cast to resource bundle
					}
				}
				else {
					theResourceBundle = null; //no resource bundle returned
				}
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getInsightResourceBundle(): " + e);
		}

		return theResourceBundle;
	}

	/**
	 * Get a BaseResourceBundle from server.
	 *
	 * @param iName String - preference/base bundle
	 * @param iLanguage String - language
	 * @param iCountry String - country abbreviation
	 * @return BaseResourceBundle
	 */
	public BaseResourceBundle getBaseResourceBundle(String iName, String iLanguage, String iCountry, int resLoaderType) {

		BaseResourceBundle theResourceBundle = null;

		debugOut("in getBaseResourceBundle().");

		try {
			// All three strings are required; if any is null or empty, nothing is sent.
			if (iName == null || iName.length() <= 0 || iLanguage == null || iLanguage.length() <= 0 ||
				iCountry == null || iCountry.length() <= 0)
			{
					return null; //no resource bundle found
			}

			//send server the command to get a resource bundle
			oos.writeInt(27);
			oos.writeObject(iName);
			oos.writeObject(iLanguage);
			oos.writeObject(iCountry);
			oos.writeInt(resLoaderType);
			oos.flush();

			if (waitForInput() > 0) {

				//get boolean back - false means no resource bundle returned
				if (ois.readBoolean() == true) {
					//get the object...
					Object theObject = ois.readObject();

					if (theObject instanceof BaseResourceBundle) {
						theResourceBundle = (BaseResourceBundle)theObject; //cast to resource bundle
					}
				}
				else {
					theResourceBundle = null; //no resource bundle returned
				}
			}
		}
		catch (Exception e) { //err, no biggy
			e.printStackTrace();
		}

		return theResourceBundle;
	}

	public InputStream getLocaleBundle(String iName, String iLanguage, String iCountry, int resLoaderType) {

		debugOut("in getLocaleBundle()");

		InputStream theLocaleBundleIS = null;

		try {
			if (iName == null || iName.length() <= 0 || iLanguage == null || iLanguage.length() <= 0 ||
				iCountry == null || iCountry.length() <= 0)
			{
				return null; //no resource bundle found
			}

			// Unlike the other bundle requests, resLoaderType is not sent. The reply is a flag,
			// then an int length, then that many raw bytes.
			oos.writeInt(44);
			oos.writeObject(iName);
			oos.writeObject(iLanguage);
			oos.writeObject(iCountry);
			oos.flush();

			if (waitForInput() > 0) {
				if (ois.readBoolean() == true) {
					// A negative length throws NegativeArraySizeException, which is caught, and
					// null is returned. A length of 0 gives an empty stream, because read with a
					// zero count returns 0 at once and ends the loop.
					int length = ois.readInt();
					byte[] theResourceBytes = new byte[length];

					int cnt = 0;
					int index = 0;
					// read may return fewer bytes than asked for, so this loops until the array is
					// full (the remaining count becomes 0 and read returns 0) or the stream ends
					// (-1). There is no timeout here; it blocks until bytes arrive or the socket
					// closes.
					while ((cnt=ois.read(theResourceBytes, index, theResourceBytes.length-index)) > 0) {
						index += cnt;
					}

					// The stream ended early: the partial data is dropped and null is returned.
					if (index < theResourceBytes.length) {
						debugOut("Bad read detected in getLocaleBundle");
					}
					else {
						theLocaleBundleIS = CoreUtilities.getByteArrayAsInputStream(theResourceBytes);
					}
				}
			}
		}
		catch (Exception e) { //err, no biggy
			e.printStackTrace();
		}

		return theLocaleBundleIS;
	}



	public Hashtable getDefaultBGURL() {
		debugOut("In InsightUserClient.getDefaultBGURL()");

		// An empty table is returned when no reply arrives or the server sends null. The built-in
		// defaults below are used only on IOException or ClassNotFoundException. Other exceptions,
		// such as NullPointerException on an unconnected client or ClassCastException, reach the
		// caller.
		Hashtable result = new Hashtable();

		try	{
			oos.writeInt(17);
			oos.flush();
			if (waitForInput() > 0) {
				Object obj = ois.readObject();
				if (obj != null) {
					result = (Hashtable)obj;
				}
			}
		}
		catch(IOException ex){
			debugOut("Caught IOException in GetDefaultBGURL");
			result = new Hashtable();
			result.put("DefaultBGURL", "collection-images/back.gif");
			result.put("DefaultColor", new Color(0, 41, 74));
		}
		catch(ClassNotFoundException ex){
			debugOut("Caught ClassNotFoundException in GetDefaultBGURL");
			result = new Hashtable();
			result.put("DefaultBGURL", "collection-images/back.gif");
			result.put("DefaultColor", new Color(0, 41, 74));
		}

		return result;

	}

	/**
	 * Retrieves a list of user group info, depending on the specified type.
	 *
	 * @param type int - the type of info requested
	 * @return Vector - contains info about the requested types.
	 */
	public Vector getLegacyUserGroupList(int type) {

		Vector list = new Vector();

		try {
			debugOut("Getting user group list.");
			oos.writeInt(11);
			oos.writeInt(type);
			oos.flush();

			debugOut("Waiting for a response.");
			if (waitForInput() > 0) {
				list = (Vector)ois.readObject();

				// A null reply becomes an empty vector. On an exception the initial empty vector
				// is kept.
				if (list == null) { //i'm bullet proof
					list = new Vector();
				}
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getUserGroupList(): " + e);
		}
		return list;
	}

	/**
	 * Retrieves a list of user keys stored on the server.
	 *
	 * @param groupKey String - the group that the users belong to
	 * @return List - contains all user keys stored on the server, empty if none.
	 */
	public List getUserKeyListByGroup(String groupKey) {

		List list = new ArrayList();

		try {
			debugOut("Getting user keys list.");
			oos.writeInt(34);
			oos.writeObject(groupKey);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				list = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getUserKeyListByGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		// This check runs after the catch, so a null reply and a failed cast both end as an empty
		// list.
		if (list == null) { //bullet proof post catch...
			list = new ArrayList();
		}

		return list;
	}

	/**
	 * Retrieves a list of user keys stored on the server.
	 *
	 * @param shareKey String - the share that the users belong to
	 * @return List - contains all user keys stored on the server, empty if none.
	 */
	public List getUserKeyListByShare(String shareKey) {

		List list = new ArrayList();

		try {
			debugOut("Getting user keys list.");
			oos.writeInt(35);
			oos.writeObject(shareKey);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				list = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getUserKeyListByShare():\n" + InsightUtilities.getStackTrace(e));
		}

		if (list == null) { //bullet proof post catch...
			list = new ArrayList();
		}

		return list;
	}


	/**
	 * Retrieves a list of user keys stored on the server.
	 *
	 * @return List - contains all user keys stored on the server, empty if none.
	 */
	public List getUserKeyList() {

		List list = new ArrayList();

		try {
			debugOut("Getting user keys list.");
			oos.writeInt(32);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				list = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getUserKeyList():\n" + InsightUtilities.getStackTrace(e));
		}

		if (list == null) { //bullet proof post catch...
			list = new ArrayList();
		}

		return list;
	}

	/**
	 * Retrieves a list of share keys stored on the server.
	 *
	 * @return List - contains all share keys stored on the server, empty if none.
	 */
	public List getShareKeyList() {

		List list = new ArrayList();

		try {
			debugOut("Getting user share list.");
			oos.writeInt(31);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				list = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getShareList():\n" + InsightUtilities.getStackTrace(e));
		}

		if (list == null) { //bullet proof post catch...
			list = new ArrayList();
		}

		return list;
	}

	public List getShareTree(String shareKey, String userKey) {

		// servers older than 5.10 only provide the flat image group file list
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == false) {
			// Older servers get the flat file list in place of a tree. No map holder is passed, so
			// any server map sent with that reply is read and discarded.
			return getImageGroupFileList(shareKey, userKey, 0/*index*/, null/*map holder*/);
		}

		List list = new ArrayList();

		try {
			debugOut("Getting user share tree");
			oos.writeInt(53);
			oos.writeObject(shareKey);
			oos.writeObject(userKey);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				// A null reply is returned as null here, unlike the key-list methods, which
				// substitute an empty list.
				list = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getShareTree():\n" + InsightUtilities.getStackTrace(e));
		}
		return list;
	}

	public int getShareGroupCount(String shareKey, String userKey) {

		// servers older than 5.10 only provide the flat image group file list
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == false) {
			// For older servers the count is the size of the flat file list, which is 0 if that
			// request fails.
			return getImageGroupFileList(shareKey, userKey, 0/*index*/, null/*map holder*/).size();
		}

		int groupCount = 0;

		try {
			debugOut("Getting user share group count");
			oos.writeInt(54);
			oos.writeObject(shareKey);
			oos.writeObject(userKey);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				debugOut("Receiving data...");
				groupCount = ois.readInt();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getShareGroupCount():\n" + InsightUtilities.getStackTrace(e));
		}

		return groupCount;
	}



	public List getShareSubfolderList(String shareKey, int groupIndex) {
		List list = new ArrayList();

		// Don't send a request for the 5.10 method if the server is older.
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == false) {
			// Returns before writing anything, so older servers never receive command 50.
			return list; // empty
		}

		try {
			debugOut("Getting user share subfolder list.");
			oos.writeInt(50);
			oos.writeObject(shareKey);
			oos.writeInt(groupIndex);
			oos.flush();

			debugOut("Waiting for response.");
			// The 100000 ms limit allows up to 500 pauses of 200 ms.
			if (waitForInput(1, 100000) > 0) {
				list = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getShareSubfolderList():\n" + InsightUtilities.getStackTrace(e));
		}

		if (list == null) { //bullet proof post catch...
			list = new ArrayList();
		}

		return list;
	}


	public Boolean createShareSubfolder(String userKey, String shareKey, int groupIndex, String folderName, boolean isMultiPagePDF) {

		// Don't send a request for the 5.10 method if the server is older.
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == false) {
			// Returns without contacting older servers.
			return Boolean.FALSE;
		}

		boolean createFolderStatus = false;

		try {
			debugOut("Creating user share subfolder");
			oos.writeInt(51);
			oos.writeObject(userKey);
			oos.writeObject(shareKey);
			oos.writeInt(groupIndex);
			oos.writeObject(folderName);
			// The multi-page flag goes out as an int, 1 or 0, here but as a boolean in
			// deleteShareSubfolder. Each form must match what the server reads for that command.
			oos.writeInt(isMultiPagePDF == true ? 1 : 0);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				createFolderStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in createShareSubfolder():\n" + InsightUtilities.getStackTrace(e));
		}
		return new Boolean(createFolderStatus);
	}

	public Boolean deleteShareSubfolder(String shareKey, int groupIndex, boolean isMultiPagePDF) {

		// Don't send a request for the 5.10 method if the server is older.
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == false) {
			return Boolean.FALSE;
		}

		// Starts as true, so a missing reply or an exception returns TRUE. Only an explicit false
		// from the server gives FALSE.
		boolean deleteFolderStatus = true;

		try {
			debugOut("Deleting user share subfolder");
			oos.writeInt(52);
			oos.writeObject(shareKey);
			oos.writeInt(groupIndex);
			oos.writeBoolean(isMultiPagePDF);
			oos.flush();

			debugOut("Waiting for response.");
			if (waitForInput() > 0) {
				deleteFolderStatus = ois.readBoolean();
				debugOut("delete folder response: " + deleteFolderStatus);
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in deleteShareSubfolder():\n" + InsightUtilities.getStackTrace(e));
		}
		return new Boolean(deleteFolderStatus);
	}


	/**
	 * Retrieves the list of user group keys stored on the server.
	 *
	 * @return List - contains all group keys stored on the server, empty if none.
	 */
	public List getUserGroupKeyList() {

		List list = null;

		try {
			debugOut("Getting user group key list.");
			oos.writeInt(30);
			oos.flush();

			debugOut("Waiting for a response.");
			if (waitForInput() > 0) {
				list = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getUserGroupKeyList():\n" + InsightUtilities.getStackTrace(e));
		}

		if (list == null) { //bullet proof post catch...
			list = new ArrayList();
		}

		return list;
	}

	/**
	 * Retrieves the user group list and the share list for the given user.
	 *
	 * @return List - holds the user group list and the share list, or null if
	 *         either could not be retrieved.
	 */
	public List getUserGroupsAndSharesForUser(String userKey) {

		List list = null;

		try {
			debugOut("Getting user groups and shares lists for " + userKey + ".");
			oos.writeInt(33);
			oos.writeObject(userKey);
			oos.flush();

			debugOut("Waiting for a response.");
			if (waitForInput() > 0) {
				List userGroupList = (List)ois.readObject();
				List shareList = (List)ois.readObject();

				// Both lists are read before the check, which keeps the stream aligned. The result
				// is [groupList, shareList], or null if either list is null.
				if (userGroupList != null && shareList != null) {
					list = new ArrayList();
					list.add(userGroupList);
					list.add(shareList);
				}
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getUserGroupsAndSharesForUser(" + userKey +
					"):\n" + InsightUtilities.getStackTrace(e));
		}

		return list;
	}

	public boolean doesImageGroupFileExist(String shareKey, String version, String igFileName, int groupIndex) {

		boolean existStatus = false;

		try {
			oos.writeInt(13);
			oos.writeObject(shareKey);
			oos.writeObject(version);
			oos.writeObject(igFileName);

			// The group index is sent only to servers at or above 5.10.0. Its position among the
			// fields differs per command and must match the server's read order.
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == true) {
			oos.writeInt(groupIndex);
			}
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				existStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in doesImageGroupFileExist(): " + e);
		}

		return existStatus;
	}


	/**
	 * Gets a list of all the IG files for a particular collection name on the
	 * server.
	 *
	 * @return Vector - containing the IG file names.
	 */
	public Vector getImageGroupFileList(String userKey, String igVersion,
			int groupIndex, MutableObject _serverMapHolder) {

		Vector igFileVec = new Vector();

		try {
			oos.writeInt(6);
			oos.writeObject(userKey);
			oos.writeObject(igVersion);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == true) {
			oos.writeInt(groupIndex);
			}
			oos.flush();

			debugOut("Waiting for file list.");
			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				igFileVec = (Vector)ois.readObject();
				// Servers at or above 4.0.1 append a server map after the vector. It is read even
				// without a holder, so the next reply starts at the right place.
				if (InsightVersion.compareVersions(serverVersion, new InsightVersion(4,0,1), 7) == true) {
					Map serverMap = (Map)ois.readObject();
					if (_serverMapHolder != null) {
						_serverMapHolder.setValue(serverMap); // Set the server map in the holder.
					}
				}
			}

			if (igFileVec == null) { //bullet proof...
				igFileVec = new Vector();
			}

			debugOut("Received " + igFileVec.size() + " image group files.");
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getImageGroupFileList(): " + e);
		}

		return igFileVec;
	}

	/**
	 * Gets the specified image group file from the server.
	 *
	 * @param shareKey String - the share key
	 * @param version String - the image group version
	 * @param groupIndex int - the group index
	 * @param igFileName String - the image group file name
	 * @return ImageGroupFile - object containing the image group file.
	 */
	public ImageGroupFile getImageGroupFile(String shareKey, String version,
			int groupIndex, String igFileName) {

		ImageGroupFile theImageGroupFile = null;

		try {
			oos.writeInt(7);
			oos.writeObject(shareKey);
			oos.writeObject(version);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == true) {
			oos.writeInt(groupIndex);
			}

			oos.writeObject(igFileName);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				theImageGroupFile = (ImageGroupFile)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getImageGroupFile(): " + e);
		}
		return theImageGroupFile;
	}

	/**
	 * Saves the specified image group file to the server.
	 *
	 * @param shareKey String - the share key
	 * @param version String - the image group version
	 * @param groupIndex int - the group index
	 * @param igFile ImageGroupFile - the image group file
	 * @param _encrypt boolean - encryption flag sent to the server
	 */
	public boolean saveImageGroupFile(String shareKey, String version, int groupIndex,
				ImageGroupFile igFile, boolean _encrypt) {

		boolean saveStatus = false;

		try {
			// Trims the caller's object in place before sending. A null igFile fails here, before
			// any bytes are written, and false is returned.
			igFile.trimToSize(); // trim before sending
			oos.writeInt(8);
			oos.writeObject(shareKey);
			oos.writeObject(version);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == true) {
			oos.writeInt(groupIndex);
			}

			oos.writeObject(igFile);
			oos.writeBoolean(_encrypt);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				saveStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in saveImageGroupFile(): " + e);
		}
		return saveStatus;
	}

	public boolean deleteImageGroupFile(String shareKey, String version,
			String igFilePath, String igFileName, int groupIndex, String userAccount, boolean _isEncrypted) {

		boolean deleteStatus = false;

		try {
			oos.writeInt(9);
			oos.writeObject(shareKey);
			oos.writeObject(version);
			oos.writeObject(igFilePath);
			oos.writeObject(igFileName);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == true) {
			oos.writeInt(groupIndex);
			}

			oos.writeObject(userAccount);
			oos.writeBoolean(_isEncrypted);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				deleteStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in deleteImageGroupFile(): " + e);
		}
		return deleteStatus;
	}

	/**
	 * Gets a list of presentation names from the server.
	 *
	 * @param shareKey String - the share key
	 * @param version String - the image group version
	 * @param groupIndex int - the group index
	 * @param igFileName String - the image group file name
	 * @return list of names (non null) on success, empty list if no presentations found.
	 */
	public List getPresentationNames(String shareKey, String version,
			int groupIndex, String igFileName) {

		debugOut("in getPresentationNames().");

		List thePresentationNamesList = null;

		try {
			// Servers below 4.0.1 get an empty list with no request sent.
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(4,0,1), 7) == false) {
				return new Vector(0);
			}

			oos.writeInt(25);
			oos.writeObject(shareKey);
			oos.writeObject(version);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == true) {
			oos.writeInt(groupIndex);
			}

			oos.writeObject(igFileName);
			oos.flush();

			//see if there is a return value
			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				thePresentationNamesList = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			// Logged at level 2, not the default DEBUG_LEVEL 3.
			debugOut("Exception in getPresentationNames():\n" +
					InsightUtilities.getStackTrace(e), 2);
		}

		if (thePresentationNamesList == null) { //bullet proof post exception
			thePresentationNamesList = new Vector(0);
		}

		return thePresentationNamesList;
	}

	/**
	 * Gets a ImageSeries representing the desired presentation from the server.
	 *
	 * @param shareKey String - the share key
	 * @param version String - the image group version
	 * @param groupIndex int - the group index
	 * @param igFileName String - the image group file name
	 * @param presentationName String - the presentation name
	 * @return ImageSeries object on success, null on fail/no such presentation.
	 */
	public ImageSeries getPresentation(String shareKey, String version,
			int groupIndex, String igFileName, String presentationName) {

		debugOut("in getPresentation().");

		ImageSeries thePresentation = null;

		try {
			// Servers below 4.0.1 get null with no request sent.
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(4,0,1), 7) == false) {
				return null;
			}

			oos.writeInt(26);
			oos.writeObject(shareKey);
			oos.writeObject(version);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,0), 7) == true) {
			oos.writeInt(groupIndex);
			}

			oos.writeObject(igFileName);
			oos.writeObject(presentationName);
			oos.flush();

			//see if there is a return value
			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				thePresentation = (ImageSeries)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getPresentation():\n" + InsightUtilities.getStackTrace(e), 2);
		}

		return thePresentation;
	}

	/**
	 * Get the default fuzzy search help message.
	 * @return the default fuzzy search help message.
	 */
	public String getDefaultFuzzyHelpMessage() {

	       	// This text is kept when no reply arrives or an exception occurs. A null reply from
	       	// the server replaces it with null.
	       	String theFuzzyHelpMessage = "No help available.";

		try {
			oos.writeInt(18);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				theFuzzyHelpMessage = (String)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getDefaultFuzzyHelpMessage(): " + e);
		}
		return theFuzzyHelpMessage;
	}

	public InsightSecuritySettings getInsightSecuritySettings() {

		debugOut("in getInsightSecuritySettings().");

		InsightSecuritySettings theSettings = new InsightSecuritySettings();

		try {
			// 3.1 servers get default settings with no request sent.
			if (IS_3_1_USER_SERVER == true) {
				return theSettings;
			}

			oos.writeInt(22);
			oos.flush();

			if (waitForInput() > 0) {
				theSettings = (InsightSecuritySettings)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getInsightSecuritySettings():\n" + InsightUtilities.getStackTrace(e));
		}

		return theSettings;
	}


	public boolean addUserToShare(String userKey, String shareKey, boolean canRead, boolean canWrite, boolean canKeywords) {

		debugOut("In addUserToShare.");
		boolean addStatus = false;

		try {
			oos.writeInt(38);
			oos.writeObject(userKey);
			oos.writeObject(shareKey);
			oos.writeBoolean(canRead);
			oos.writeBoolean(canWrite);
			oos.writeBoolean(canKeywords);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				addStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in addUserToShare():\n" + InsightUtilities.getStackTrace(e));
		}

		return addStatus;
	}

	public boolean setUserShareRights(String userKey, String shareKey, boolean canRead, boolean canWrite, boolean canKeywords) {

		debugOut("In setUserShareRights.");
		boolean setStatus = false;

		try {
			oos.writeInt(36);
			oos.writeObject(userKey);
			oos.writeObject(shareKey);
			oos.writeBoolean(canRead);
			oos.writeBoolean(canWrite);
			oos.writeBoolean(canKeywords);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				setStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in setUserSHareRights():\n" + InsightUtilities.getStackTrace(e));
		}

		return setStatus;
	}


	public boolean addCollection(TrinityCollectionInfo collectionInfo) {

		debugOut("In addCollection.");
		boolean addStatus = false;

		try {
			oos.writeInt(46);
			oos.writeObject(collectionInfo);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				addStatus = ois.readBoolean();

				// On success, servers at or above 5.10.14 append the new server ID, which is
				// stored into the caller's collectionInfo. A false reply carries no ID, so nothing
				// more is read.
				if (addStatus == true && InsightVersion.compareVersions(serverVersion, new InsightVersion(5,10,14), 7) == true) {
					int serverID = ois.readInt();
					collectionInfo.setServerID(serverID);
				}
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in addCollection():\n" + InsightUtilities.getStackTrace(e));
		}

		return addStatus;
	}

	public boolean deleteCollection(TrinityCollectionInfo collectionInfo) {

		debugOut("In deleteCollection.");
		boolean deleteStatus = false;

		try {
			oos.writeInt(55);
			oos.writeObject(collectionInfo);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				deleteStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in deleteCollection():\n" + InsightUtilities.getStackTrace(e));
		}

		return deleteStatus;
	}


	public boolean addCollectionToGroup(CollectionKey key, String userKey, int groupIndex, String userAccount) {

		debugOut("In addCollectionToGroup.");
		boolean addStatus = false;

		try {
			oos.writeInt(47);
			oos.writeObject(key);
			oos.writeObject(userKey);
			oos.writeInt(groupIndex);
			oos.writeObject(userAccount);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				addStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in addUserToGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		return addStatus;
	}

	public boolean addUserToGroup(String userKey, String groupKey) {

		debugOut("In addUserToGroup.");
		boolean addStatus = false;

		try {
			oos.writeInt(37);
			oos.writeObject(userKey);
			oos.writeObject(groupKey);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				addStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in addUserToGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		return addStatus;
	}

	public boolean removeUserFromGroup(String userKey, String groupKey) {

		debugOut("In removeUserFromGroup.");
		boolean removeStatus = false;

		try {
			oos.writeInt(39);
			oos.writeObject(userKey);
			oos.writeObject(groupKey);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				removeStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in removeUserFromGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		return removeStatus;
	}

	public boolean removeUserFromShare(String userKey, String shareKey) {

		debugOut("In removeUserFromShare.");
		boolean removeStatus = false;

		try {
			oos.writeInt(40);
			oos.writeObject(userKey);
			oos.writeObject(shareKey);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				removeStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in removeUserFromShare():\n" + InsightUtilities.getStackTrace(e));
		}

		return removeStatus;
	}


	public List getAuthorizationEntityInfo(int entityType, String entityKey) {

		debugOut("In getAuthorizationEntityInfo.");
		// Null, not an empty list, on timeout or failure.
		List theInfo = null;

		try {

			oos.writeInt(48);
			oos.writeInt(entityType);
			oos.writeObject(entityKey);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				theInfo = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in getAuthorizationEntityInfo():\n" + InsightUtilities.getStackTrace(e));
		}

		return theInfo;
	}

	public boolean addAuthorizationEntity(int entityType, Object theEntity) {

		debugOut("In addAuthorizationEntity.");
		boolean addStatus = false;

		try {
			oos.writeInt(41);
			oos.writeInt(entityType);
			oos.writeObject(theEntity);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				addStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in addAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return addStatus;
	}



	public boolean saveAuthorizationEntity(int entityType, Object entity) {

		debugOut("In saveAuthorizationEntity");
		boolean saveStatus = false;

		try {
			oos.writeInt(49);
			oos.writeInt(entityType);
			oos.writeObject(entity);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				saveStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in removeAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return saveStatus;
	}

	public boolean removeAuthorizationEntity(int entityType, Object theEntity) {

		debugOut("In removeAuthorizationEntity.");
		boolean removeStatus = false;

		try {
			oos.writeInt(42);
			oos.writeInt(entityType);
			oos.writeObject(theEntity);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				removeStatus = ois.readBoolean();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in removeAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return removeStatus;
	}

	public List getMasterServerList(InsightUser theUser) {

		debugOut("In getMasterServerList()");
		// Null, not an empty list, on timeout or failure.
		List masterServerList = null;

		try {
			oos.writeInt(43);
			oos.writeObject(theUser);
			oos.flush();

			if (waitForInput() > 0) {
				debugOut("Receiving data.");
				masterServerList = (List)ois.readObject();
			}
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in removeAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return masterServerList;
	}

	/**
	 * Closes all communications down with the server.
	 */
	public void closeConnection() {

		debugOut("Requesting close connection.");

		try {
			// The close code 0 is written five times in a row, then flushed once.
			for (int i = 0; i < 5; i++) {
				oos.writeInt(0); //tell server to close down
			}
			oos.flush();
			debugOut("Closing socket.");
			// Closing the socket also closes its input and output streams.
			connectSocket.close();
		}
		catch (Exception e) { //err, no biggy
			debugOut("Exception in closeConnection().");
		}
	}

	/**
	 * Closes all communications down with the server.
	 */
	public void close() {
		closeConnection();
	}

	//main for testing
	public static void main(String iArgs[]) {
	        // Connects to a local server and runs the version handshake. The connection is never
	        // closed.
	        new InsightUserClient("127.0.0.1");
	}

	//protected methods
	/**
	 * Waits for input to become available to read by this client connection.
	 *
	 * @return int - an integer representing how many bytes are available to be read
	 */
	protected int waitForInput() {
		// Waits for at least one byte within WAIT_LIMIT, which is 5000 ms or 25 polls.
		return waitForInput(1, WAIT_LIMIT);
	}


	/**
	 * Waits for input to become available to read by this client
	 * connection.
	 *
	 * @param bytesNeeded int - the number of bytes to be read before returning
	 * @return int - an integer representing how many bytes are available to be read
	 */
	protected int waitForInput(int bytesNeeded) {
		return waitForInput(bytesNeeded, WAIT_LIMIT);
	}

	/**
	 * Waits for input to become available to read by this client
	 * connection.
	 *
	 * @param bytesNeeded int - the number of bytes to be read before returning
	 * @param waitLimit long - the maximum number of milliseconds to wait
	 * @return int - an integer representing how many bytes are available to be read
	 */
	protected int waitForInput(int bytesNeeded, long waitLimit) {
		// Polls available() every WAIT_PAUSE ms until at least bytesNeeded bytes are buffered or
		// waitLimit ms have been counted. The counter goes up before each sleep, so the default
		// 5000 ms limit allows 25 pauses of 200 ms, 15000 ms allows 75, and 100000 ms allows 500.
		// Only bytes on the raw socket stream are counted, and one byte is enough to return, so
		// the caller's readObject then blocks until the rest of the reply arrives. Returns 0 when
		// there is no input stream or available() throws.
		int available = 0;
		int waitCount = 0;

		//check to see what is available from server...
		try {
			if (theInputStream != null) {
				do {
					if (theInputStream.available() >= bytesNeeded) {
						break; //bail out as there is enough data
					}
					waitCount += WAIT_PAUSE;
					try { Thread.sleep(WAIT_PAUSE); } catch (InterruptedException e) {}
				} while (waitCount < waitLimit);

				available = theInputStream.available();

				// After this close, every later request on this client fails inside its own try
				// block and returns that method's default. isConnectionGood() still returns true,
				// because ois and oos stay assigned.
				if (available < bytesNeeded) {
					//no reply in time; close so a late reply is never read as another request's answer
					connectSocket.close();
				}
			}
		}
		catch (IOException e) { //err, no biggy
		}
		return available;
	}
}
