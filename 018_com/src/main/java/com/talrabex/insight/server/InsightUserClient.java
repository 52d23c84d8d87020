/*
 * Implements the client side of a request and reply protocol with a user server over one TCP
 * socket, using Java object streams. The constructor opens the socket, builds the streams and,
 * unless IS_3_1_USER_SERVER is set, exchanges versions so that serverVersion is known. Each
 * request method then writes a leading int code and its arguments, flushes, calls waitForInput to
 * poll the raw socket stream for a reply, and reads the reply in a fixed order. Many methods check
 * serverVersion first to decide which code to send or which fields to write and read. Failures are
 * caught and logged, and a default result is returned.
 */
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

public class InsightUserClient
	implements InsightUserServicerCommands, ResourceLoader
{


	public static final int				DEBUG_LEVEL = 3;
	public static final String			COMPONENT_CODE = "IUC";
	/**
	 * Fixed port used by every connection the constructor makes, because LISTEN_PORT_NUMBER is
	 * initialised from it before the constructor body runs.
	 */
	public static final int				DEFAULT_PORT_NUMBER = 2840;
    /**
     * Default reply timeout in milliseconds. With WAIT_PAUSE of 200, waitForInput sleeps at most
     * 5000 / 200 = 25 times before it gives up.
     */
    protected static final long 		WAIT_LIMIT = 5000;
    protected static final int 			WAIT_PAUSE = 200;

    /**
     * When true, the constructor skips the version exchange, so serverVersion stays null, and
     * getInsightSecuritySettings returns its default without sending anything. The flag is static,
     * so it applies to every client in the process.
     */
    public static boolean				IS_3_1_USER_SERVER = false;

	public static final int				TYPE_USER = 0;
	public static final int				TYPE_USER_GROUP = 1;
    public static final int				TYPE_SHARE = 2;

    /**
     * Read only in the constructor, so changing it affects connections made after the change and
     * leaves existing clients as they are. When true, the output side uses
     * InsightPkgRemoverOutputStream and Nagle's algorithm stays on. When false, a plain
     * ObjectOutputStream is used with TCP_NODELAY.
     */
    protected static boolean			usingPackageRemoverOutputSream = true;
    /**
     * Process-wide list that getCollectionsByUserGroups overwrites on each successful call when
     * the server version check passes. It keeps its old value otherwise.
     */
    public static List					USER_SHARES_STATIC = null;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.HIGH);
	}

	/**
	 * Prefixes the component code to every message. The one-argument overload logs at Debug.HIGH.
	 */
	public static void debugOut(String s, int dbgLevel)
	{
		Debug.debugOut("IUC: " + s, dbgLevel);
	}

    public static void setUsingPackageRemoverOutputStream(boolean usingPackageRemoverOutputSream)
    {
        InsightUserClient.usingPackageRemoverOutputSream = usingPackageRemoverOutputSream;
    }

    public static boolean isUsingPackageRemoverOutputStream()
    {
        return usingPackageRemoverOutputSream;
    }

	/**
	 * Overwritten by the constructor with the address it is given before the socket is opened.
	 */
	public 	   String			SERVER_ADDRESS = "127.0.0.1";
	protected  int				totalRecords = 0;
	/**
	 * Instance copy of the port. The constructor reads it before any subclass could change it.
	 */
	protected  int				LISTEN_PORT_NUMBER = DEFAULT_PORT_NUMBER;
	/**
	 * Filled once by the constructor. It is null if the server did not answer in time, the
	 * constructor failed, or IS_3_1_USER_SERVER is set. All later version checks compare against
	 * this value.
	 */
	private    InsightVersion	serverVersion = null;

	protected  Socket connectSocket;

    protected  InputStream			theInputStream;
    protected  OutputStream			theOutputStream;
    protected  ObjectInputStream	ois;
    protected  ObjectOutputStream	oos;

    /**
     * Exceptions are logged and swallowed, so a failed connect still yields an object. Callers
     * should test isConnectionGood before sending requests. When the connection is good and
     * IS_3_1_USER_SERVER is false, the constructor blocks for up to WAIT_LIMIT while it asks for
     * the server version.
     */
    public InsightUserClient(String theServerAddr)
	{
		try
		{
	    	SERVER_ADDRESS = theServerAddr;

        	debugOut("Connecting to " + SERVER_ADDRESS + " on port " + LISTEN_PORT_NUMBER + ".");

			connectSocket = new Socket(SERVER_ADDRESS, LISTEN_PORT_NUMBER);

			// Small request writes are sent right away only on the plain ObjectOutputStream path.
			// The other stream keeps the socket's default buffering.
			if (usingPackageRemoverOutputSream == false)
			{
				connectSocket.setTcpNoDelay(true);
			}

			debugOut("Creating streams.");

			theInputStream = connectSocket.getInputStream();
			theOutputStream = connectSocket.getOutputStream();

			debugOut("Creating output object stream.");

			// The output stream is built before the input stream. A standard ObjectInputStream
			// constructor blocks until it reads the peer's stream header, so building both input
			// sides first would leave each end waiting for the other.
			oos = usingPackageRemoverOutputSream == true ?
					InsightPkgRemoverOutputStream.getInstance(theOutputStream) :
					new ObjectOutputStream(theOutputStream);

			debugOut("Creating input object stream.");

			ois = new InsightPkgSetterInputStream(theInputStream);
		}
		catch (Exception e)
		{
			debugOut("Exception in InsightUserClient constructor: " + e);
		}

        // The server version is fetched before the client version is sent. Every later
        // version-dependent branch relies on serverVersion having been set here.
        if (IS_3_1_USER_SERVER == false && isConnectionGood() == true)
		{
			serverVersion = getServerVersion();
            setClientVersion();
		}
	}

	/**
	 * Checks only that both object streams were built. It stays true after waitForInput closes the
	 * socket on a timeout, so it does not tell whether the socket is still open.
	 */
	public boolean isConnectionGood()
	{
		return oos != null && ois != null;
	}

	public InsightVersion getServerVersion()
	{
		debugOut("in getServerVersion().");

		InsightVersion result = null;

		try
		{
			// This request carries no arguments. The reply is a single InsightVersion object. On a
			// timeout, waitForInput closes the socket and the method returns null.
			oos.writeInt(23);
			oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = (InsightVersion) ois.readObject();

				debugOut("Server version: " + result);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

    /**
     * One-way message: it writes code 24 and a fresh InsightVersion of this client, and reads no
     * reply. Nothing is left unread on the input stream.
     */
    public void setClientVersion()
	{
		debugOut("in setClientVersion().");

		try
		{
			oos.writeInt(24);
			oos.writeObject(new InsightVersion());
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in setClientVersion():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	public String getLocalAddress()
	{
		InetAddress inetAddr = connectSocket.getLocalAddress();

		return inetAddr != null ? inetAddr.getHostAddress() : "(none)";
	}

	/**
	 * The reply is a single boolean. A timeout or any exception gives false, so false does not
	 * tell a rejected login from a lost connection.
	 */
	public boolean authenticateUsernameAndPassword(String user, String password)
	{
		boolean result = false;

		try
		{
			debugOut("in authenticateUsernameAndPassword()");

			oos.writeInt(45);
			oos.writeObject(user);
			oos.writeObject(password);
			oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in authenticateUsernameAndPassword():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public InsightUser getInsightUser(String userKey)
	{
		InsightUser result = null;

		try
		{
			debugOut("Getting insight user.");

			oos.writeInt(20);
			oos.writeObject(userKey);
			oos.flush();

			debugOut("Waiting for data.");

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = (InsightUser) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getInsightUser():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public Vector getAvailableCollections(String username, String password)
	{
	    Vector result = new Vector();

		try
		{
	    	debugOut("Getting collections vector.");

	    	// The version check picks between two codes that carry the same arguments and the same
	    	// reply layout.
	    	if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 0, 8), 7) == true)
    		{
	    		oos.writeInt(28);
    		}
    		else
    		{
    			oos.writeInt(14);
    		}

	    	oos.writeObject(username);
	    	oos.writeObject(password);
			oos.flush();

	    	debugOut("Waiting for available collections data.");

			// This reply gets a longer wait of 15000 ms, which is 75 polls of 200 ms. A timeout
			// leaves the empty Vector as the result.
			if (waitForInput(1, 15000/*waitLimit*/) > 0)
			{
				debugOut("Receiving data.");

				// A null Vector from the server replaces the empty default, so this method can
				// return null.
				result = (Vector) ois.readObject();
				// The trailing boolean must be read even though only a static field uses it, or it
				// would be left in the stream and read as the start of the next reply. It
				// overwrites InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS for the whole
				// process.
				InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS = ois.readBoolean();
			}

			if (result != null)
			{
	    		debugOut("Received " + result.size() + " collections.");
			}
			else
			{
			    debugOut("Received no collections.");
			}
		}
		catch (Exception e)
		{
	    	debugOut("Exception in getAvailableCollections():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * Both overloads below delegate to the three-argument form, differing only in the flag they
	 * send.
	 */
	public Vector getMedeCollectionsByUserGroups(String userKey, String userGroupKey)
	{
		return getCollectionsByUserGroups(userKey, userGroupKey, true);
	}

	public Vector getCollectionsByUserGroups(String userKey, String userGroupKey)
	{
		return getCollectionsByUserGroups(userKey, userGroupKey, false);
	}

	/**
	 * The reply holds a Vector, a boolean and, when the version check passes, a List. All three
	 * are read in that order to keep the stream aligned with the server.
	 */
	public Vector getCollectionsByUserGroups(String userKey, String userGroupKey, boolean isMedeCollection)
	{
	    Vector result = new Vector();

		try
		{
	    	debugOut("Getting collections by user groups.");

			oos.writeInt(21);
	    	oos.writeObject(userKey);
	    	oos.writeObject(userGroupKey);
	    	oos.writeBoolean(isMedeCollection);
			oos.flush();

	    	debugOut("Waiting for available collections data.");

			if (waitForInput(1, 15000/*waitLimit*/) > 0)
			{
				debugOut("Receiving data.");

				result = (Vector) ois.readObject();
				InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS = ois.readBoolean();

				// The extra list is read only when the server is new enough to send it. Reading it
				// for an older server would consume the start of the next reply.
				if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 13), 7) == true)
				{
					USER_SHARES_STATIC = (List) ois.readObject();
				}
			}

			if (result != null)
			{
	    		debugOut("Received " + result.size() + " collections.");
			}
			else
			{
			    debugOut("Received no collections.");
			}
		}
		catch (Exception e)
		{
	    	debugOut("Exception in getCollectionsByUserGroups():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * Same flow and reply layout as getAvailableCollections, with its own pair of request codes. A
	 * failure is logged without the stack trace.
	 */
	public Vector getAvailableMedeCollections(String username, String password)
	{
	    Vector result = new Vector();

		try
		{
	    	debugOut("Getting MEDE collections vector.");

	    	if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 0, 8), 7) == true)
    		{
	    		oos.writeInt(29);
    		}
    		else
    		{
    			oos.writeInt(19);
    		}

	    	oos.writeObject(username);
	    	oos.writeObject(password);
			oos.flush();

	    	debugOut("Waiting for available collections data.");

			if (waitForInput(1, 15000/*waitLimit*/) > 0)
			{
				debugOut("Receiving data.");

				result = (Vector) ois.readObject();
				InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS = ois.readBoolean();
			}

			if (result != null)
			{
	    		debugOut("Received " + result.size() + " collections.");
			}
			else
			{
			    debugOut("Received no collections.");
			}
		}
		catch (Exception e)
		{
	    	debugOut("Exception in getAvailableCollections().");
		}

		return result;
	}

	/**
	 * No arguments are sent. A timeout returns an empty Vector, and a null reply returns null.
	 */
	public Vector getAvailableCollectionsLanguages()
	{
	    Vector result = new Vector();

		try
		{
	    	debugOut("in getAvailableCollectionsLanguages().");

			oos.writeInt(15);
			oos.flush();

	    	debugOut("Waiting for available collection languages data.");

			if (waitForInput() > 0)
			{
	    		debugOut("Receiving data.");

				result = (Vector) ois.readObject();
			}

			if (result != null)
			{
	    		debugOut("Received " + result.size() + " collection languages.");
			}
			else
			{
			    debugOut("Received no collection languages.");
			}
		}
		catch (Exception e)
		{
	    	debugOut("Exception in getAvailableCollectionsLanguages():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * Nothing is sent if either string is null or empty, so such input returns null without
	 * touching the connection.
	 */
	public InsightResourceBundle getInsightResourceBundle(String baseResourceBundle, String locale, int serverID)
	{
		InsightResourceBundle result = null;

		debugOut("in getInsightResourceBundle().");

		try
		{
			if (baseResourceBundle != null && baseResourceBundle.length() > 0 &&
				locale != null && locale.length() > 0)
			{
				oos.writeInt(16);
				oos.writeObject(baseResourceBundle);
				oos.writeObject(locale);
				oos.writeInt(serverID);
				oos.flush();

				if (waitForInput() > 0)
				{
					// A leading boolean says whether a bundle follows. When it is false, no object
					// is read, so the stream stays aligned. When it is true, an object of another
					// type is read and discarded, and the result is null.
					if (ois.readBoolean() == true)
					{
						Object object = ois.readObject();

						if (object != null && object instanceof InsightResourceBundle)
						{
							result = (InsightResourceBundle) object;
						}
					}
					else
					{
						result = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getInsightResourceBundle(): " + e);
		}

		return result;
	}

	/**
	 * Needs all three strings non-empty before anything is sent. The reply is the same
	 * boolean-then-object form as getInsightResourceBundle. Failures are printed with
	 * printStackTrace rather than debugOut.
	 */
	public BaseResourceBundle getBaseResourceBundle(String baseResourceBundle, String locale, String insightResourceBundle, int serverID)
	{
		BaseResourceBundle result = null;

		debugOut("in getBaseResourceBundle().");

		try
		{
			if (baseResourceBundle != null && baseResourceBundle.length() > 0 &&
				locale != null && locale.length() > 0 &&
				insightResourceBundle != null && insightResourceBundle.length() > 0)
			{
				oos.writeInt(27);
				oos.writeObject(baseResourceBundle);
				oos.writeObject(locale);
				oos.writeObject(insightResourceBundle);
				oos.writeInt(serverID);
				oos.flush();

				if (waitForInput() > 0)
				{
					if (ois.readBoolean() == true)
					{
						Object object = ois.readObject();

						if (object instanceof BaseResourceBundle)
						{
							result = (BaseResourceBundle) object;
						}
					}
					else
					{
						result = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike the other bundle requests, serverID is not sent. The bundle comes back as a
	 * length-prefixed block of raw bytes and is returned as an in-memory stream, or null.
	 */
	public InputStream getLocaleBundle(String baseResourceBundle, String locale, String bundleName, int serverID)
	{
		debugOut("in getLocaleBundle()");

		InputStream result = null;

		try
		{
			if (baseResourceBundle != null && baseResourceBundle.length() > 0 &&
				locale != null && locale.length() > 0 &&
				bundleName != null && bundleName.length() > 0)
			{
				oos.writeInt(44);
				oos.writeObject(baseResourceBundle);
				oos.writeObject(locale);
				oos.writeObject(bundleName);
				oos.flush();

				if (waitForInput() > 0)
				{
					if (ois.readBoolean() == true)
					{
						// The length comes first. A negative length throws when the array is made,
						// and the catch turns that into a null result.
						int size = ois.readInt();
						byte[] bytes = new byte[size];

						int pos = 0;
						int read = 0;

						// Keep reading from the stream
						// until we get it all
						while ((read = ois.read(bytes, pos, bytes.length - pos)) > 0)
						{
							pos += read;
						}

						// The loop ends when read returns -1 at end of stream, or 0 once the
						// requested length reaches 0 after a full buffer. For example, size 10
						// read as 6 then 4 gives pos 10 and a good result. A zero size gives an
						// empty stream. A stream that ends after 6 bytes leaves pos 6 and returns
						// null.
						if (pos < bytes.length)
						{
							debugOut("Bad read detected in getLocaleBundle");
						}
						else
						{
							result = CoreUtilities.getByteArrayAsInputStream(bytes);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public Hashtable getDefaultBGURL()
	{
		debugOut("In InsightUserClient.getDefaultBGURL()");

		Hashtable result = new Hashtable();

		try
		{
			// A timeout or a null reply returns an empty Hashtable. Only the two checked
			// exceptions below switch to the built-in defaults. A runtime exception, such as a
			// reply of another type or a null stream, is thrown to the caller.
			oos.writeInt(17);
			oos.flush();

			if (waitForInput() > 0)
			{
				Object object = ois.readObject();

				if (object != null)
				{
					result = (Hashtable) object;
				}
			}
		}
		catch (IOException ioe)
		{
			// Fallback entries under the same two keys the server reply is expected to use.
			debugOut("Caught IOException in GetDefaultBGURL");

			result = new Hashtable();

			result.put("DefaultBGURL", "collection-images/back.gif");
			result.put("DefaultColor",new Color(0, 41, 74));
		}
		catch (ClassNotFoundException cnfe)
		{
			debugOut("Caught ClassNotFoundException in GetDefaultBGURL");

			result = new Hashtable();

			result.put("DefaultBGURL", "collection-images/back.gif");
			result.put("DefaultColor",new Color(0, 41, 74));
		}

		return result;
	}

	/**
	 * The type is sent as given. A null reply is replaced by an empty Vector, and a timeout also
	 * returns an empty Vector.
	 */
	public Vector getLegacyUserGroupList(int type)
	{
		Vector result = new Vector();

		try
		{
			debugOut("Getting user group list.");

			oos.writeInt(11);
			oos.writeInt(type);
			oos.flush();

			debugOut("Waiting for a response.");

			if (waitForInput() > 0)
			{
				result = (Vector) ois.readObject();

				if (result == null)
				{
					result = new Vector();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserGroupList(): " + e);
		}

		return result;
	}

	/**
	 * The next three lookups share one pattern: an optional key, a List reply, and an empty
	 * ArrayList whenever the reply is null, late or failed.
	 */
	public List getUserKeyListByGroup(String userGroupKey)
	{
		List result = new ArrayList();

		try
		{
			debugOut("Getting user keys list.");

			oos.writeInt(34);
			oos.writeObject(userGroupKey);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserKeyListByGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		return result != null ? result : new ArrayList();
	}

	public List getUserKeyListByShare(String shareKey)
	{
		List result = new ArrayList();

		try
		{
			debugOut("Getting user keys list.");

			oos.writeInt(35);
			oos.writeObject(shareKey);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserKeyListByShare():\n" + InsightUtilities.getStackTrace(e));
		}

		return result != null ? result : new ArrayList();
	}

	public List getUserKeyList()
	{
		List result = new ArrayList();

		try
		{
			debugOut("Getting user keys list.");

			oos.writeInt(32);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserKeyList():\n" + InsightUtilities.getStackTrace(e));
		}

		return result != null ? result : new ArrayList();
	}

	public List getShareKeyList()
	{
		List result = new ArrayList();

		try
		{
			debugOut("Getting user share list.");

			oos.writeInt(31);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getShareList():\n" + InsightUtilities.getStackTrace(e));
		}

		return result != null ? result : new ArrayList();
	}

    public List getShareTree(String userKey, String userGroupKey)
	{
		// When compareVersions rejects 5.10.0, the older file-list request is used instead. It
		// passes userKey and userGroupKey as its directory name and extension, with id 0 and no
		// extra-info holder. On the newer path a null reply is returned as null, because there is
		// no null guard.
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == false)
		{
			// run this for backwards compatibility for older servers
			return getImageGroupFileList(userKey, userGroupKey, 0, null);
		}

		List result = new ArrayList();

		try
		{
			debugOut("Getting user share tree");

			oos.writeInt(53);
			oos.writeObject(userKey);
			oos.writeObject(userGroupKey);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getShareTree():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * The older-server path counts the entries of the same file-list request. The newer path reads
	 * a single int, and 0 is returned on a timeout or failure.
	 */
	public int getShareGroupCount(String userKey, String userGroupKey)
	{
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == false)
		{
			// run this for backwards compatibility for older servers
			return getImageGroupFileList(userKey, userGroupKey, 0, null).size();
		}

		int result = 0;

		try
		{
			debugOut("Getting user share group count");

			oos.writeInt(54);
			oos.writeObject(userKey);
			oos.writeObject(userGroupKey);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				debugOut("Receiving data...");

				result = ois.readInt();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getShareGroupCount():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * Older servers get an empty list without any request being sent.
	 */
	public List getShareSubfolderList(String shareKey, int id)
	{
		List result = new ArrayList();

		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == false)
		{
			// older servers have no subfolders
			return result;
		}

		try
		{
			debugOut("Getting user share subfolder list.");

			oos.writeInt(50);
			oos.writeObject(shareKey);
			oos.writeInt(id);
			oos.flush();

			debugOut("Waiting for response.");

			// Waits up to 100000 ms, which is 500 polls, far longer than the default. The caller's
			// thread blocks that long if the server is slow.
			if (waitForInput(1, 100000L) > 0)
			{
				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getShareSubfolderList():\n" + InsightUtilities.getStackTrace(e));
		}

		return result != null ? result : new ArrayList();
	}

	/**
	 * Returns Boolean.FALSE for older servers without sending anything.
	 */
	public Boolean createShareSubfolder(String userKey, String userGroupKey, int id, String folderName, boolean isSystem)
	{
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == false)
		{
			// older servers have no subfolders
			return Boolean.FALSE;
		}

		boolean result = false;

		try
		{
			debugOut("Creating user share subfolder");

			oos.writeInt(51);
			oos.writeObject(userKey);
			oos.writeObject(userGroupKey);
			oos.writeInt(id);
			oos.writeObject(folderName);
			// The system flag goes over the wire as an int 1 or 0, not as a boolean, so the server
			// must read an int here.
			oos.writeInt(isSystem == true ? 1 : 0);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in createShareSubfolder():\n" + InsightUtilities.getStackTrace(e));
		}

		return new Boolean(result);
	}

	public Boolean deleteShareSubfolder(String shareKey, int folderId, boolean deleteFiles)
	{
		if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == false)
		{
			// older servers have no subfolders
			return Boolean.FALSE;
		}

		// The true starting value is reset to false inside the try before anything is written.
		// That way any failure after that point, or a timeout, reports false.
		boolean result = true;

		try
		{
			debugOut("Deleting user share subfolder");

			result = false;

			oos.writeInt(52);
			oos.writeObject(shareKey);
			oos.writeInt(folderId);
			oos.writeBoolean(deleteFiles);
			oos.flush();

			debugOut("Waiting for response.");

			if (waitForInput() > 0)
			{
				result = ois.readBoolean();
				debugOut("delete folder response: " + result);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteShareSubfolder():\n" + InsightUtilities.getStackTrace(e));
		}

		return new Boolean(result);
	}

	public List getUserGroupKeyList()
	{
		List result = null;

		try
		{
			debugOut("Getting user group key list.");

			oos.writeInt(30);
			oos.flush();

			debugOut("Waiting for a response.");

			if (waitForInput() > 0)
			{
				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserGroupKeyList():\n" + InsightUtilities.getStackTrace(e));
		}

		return result != null ? result : new ArrayList();
	}

	/**
	 * On success it returns a two-element list, with the groups at index 0 and the shares at index
	 * 1. If either part is null or the reply is late, it returns null.
	 */
	public List getUserGroupsAndSharesForUser(String userKey)
	{
		List result = null;

		try
		{
			debugOut("Getting user groups and shares lists for " + userKey + ".");

			oos.writeInt(33);
			oos.writeObject(userKey);
			oos.flush();

			debugOut("Waiting for a response.");

			if (waitForInput() > 0)
			{
				List userGroups = (List) ois.readObject();
				List shares = (List) ois.readObject();

				if (userGroups != null && shares != null)
				{
					result = new ArrayList();

					result.add(userGroups);
					result.add(shares);
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getUserGroupsAndSharesForUser(" + userKey + "):\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean doesImageGroupFileExist(String directoryName, String imageGroupFilename, String userKey, int id)
	{
		boolean result = false;

		try
		{
			oos.writeInt(13);
			oos.writeObject(directoryName);
			oos.writeObject(imageGroupFilename);
			oos.writeObject(userKey);

			// The folder id is written only for servers that pass the 5.10.0 check. Older servers
			// expect the message to end after userKey.
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == true)
			{
				oos.writeInt(id);
			}

			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in doesImageGroupFileExist(): " + e);
		}

		return result;
	}

	/**
	 * Returns a non-null Vector once the request has been sent. An exception can still leave a
	 * partly filled result in place.
	 */
	public Vector getImageGroupFileList(String directoryName, String extension, int id, MutableObject extraInfo)
	{
		Vector result = new Vector();

		try
		{
			oos.writeInt(6);
			oos.writeObject(directoryName);
			oos.writeObject(extension);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == true)
			{
				oos.writeInt(id);
			}

			oos.flush();

			debugOut("Waiting for file list.");

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = (Vector) ois.readObject();

				// For servers that pass the 4.0.1 check, a second Map object always follows the
				// Vector. It is read even when extraInfo is null so that the stream stays in step,
				// and it is handed over only when a holder was given.
				if (InsightVersion.compareVersions(serverVersion, new InsightVersion(4, 0, 1), 7) == true)
				{
					Map extra = (Map) ois.readObject();

					if (extraInfo != null)
					{
						extraInfo.setValue(extra);
					}
				}
			}

			if (result == null)
			{
				result = new Vector();
			}

			debugOut("Received " + result.size() + " image group files.");
		}
		catch (Exception e)
		{
			debugOut("Exception in getImageGroupFileList(): " + e);
		}

		return result;
	}

	/**
	 * The optional id sits between filename and userKey, so the field order changes with the
	 * server version.
	 */
	public ImageGroupFile getImageGroupFile(String directoryName, String filename, int id, String userKey)
	{
		ImageGroupFile result = null;

		try
		{
			oos.writeInt(7);
			oos.writeObject(directoryName);
			oos.writeObject(filename);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == true)
			{
				oos.writeInt(id);
			}

			oos.writeObject(userKey);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = (ImageGroupFile) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getImageGroupFile(): " + e);
		}

		return result;
	}

	public boolean saveImageGroupFile(String directoryName, String filename, int id, ImageGroupFile imageGroupFile, boolean overwrite)
	{
		boolean result = false;

		try
		{
			// Trimmed before it is sent to shrink the serialized form. A null imageGroupFile
			// throws here, which is caught before any byte is written, so the method returns
			// false.
			imageGroupFile.trimToSize();

			oos.writeInt(8);
			oos.writeObject(directoryName);
			oos.writeObject(filename);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == true)
			{
				oos.writeInt(id);
			}

			oos.writeObject(imageGroupFile);
			oos.writeBoolean(overwrite);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in saveImageGroupFile(): " + e);
		}

		return result;
	}

	/**
	 * Writes seven fields, six for older servers. A timeout or failure returns false.
	 */
	public boolean deleteImageGroupFile(String directoryName, String filename, String systemName, String ownerID, int id, String userKey, boolean renaming)
	{
		boolean result = false;

		try
		{
			oos.writeInt(9);
			oos.writeObject(directoryName);
			oos.writeObject(filename);
			oos.writeObject(systemName);
			oos.writeObject(ownerID);

			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == true)
			{
				oos.writeInt(id);
			}

			oos.writeObject(userKey);
			oos.writeBoolean(renaming);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteImageGroupFile(): " + e);
		}

		return result;
	}

	/**
	 * Both version checks apply: the first decides whether anything is sent, the second whether
	 * the id is written.
	 */
	public List getPresentationNames(String directoryName, String filename, int id, String userKey)
	{
		debugOut("in getPresentationNames().");

		List result = null;

		try
		{
			// if prior to version 4.0.1 the result is null
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(4, 0, 1), 7) == true)
			{
				oos.writeInt(25);
				oos.writeObject(directoryName);
				oos.writeObject(filename);

				if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == true)
				{
					oos.writeInt(id);
				}

				oos.writeObject(userKey);
				oos.flush();

				if (waitForInput() > 0)
				{
					debugOut("Receiving data.");

					result = (List) ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
		}

		// if the connected server prior to 4.0.1 or the call fails create an empty list so our calling code will be happy
		if (result == null)
		{
			result = new Vector(0);
		}

		return result;
	}

	/**
	 * Returns null for servers that fail the 4.0.1 check, on a timeout, or on failure. Unlike
	 * getPresentationNames, it has no non-null fallback.
	 */
	public ImageSeries getPresentation(String directoryName, String filename, int id, String owner, String presentationName)
	{
		debugOut("in getPresentation().");

		ImageSeries result = null;

		try
		{
			// if prior to version 4.0.1 the result is null
			if (InsightVersion.compareVersions(serverVersion, new InsightVersion(4, 0, 1), 7) == true)
			{
				oos.writeInt(26);
				oos.writeObject(directoryName);
				oos.writeObject(filename);

				if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7) == true)
				{
					oos.writeInt(id);
				}

				oos.writeObject(owner);
				oos.writeObject(presentationName);
				oos.flush();

				if (waitForInput() > 0)
				{
					debugOut("Receiving data.");

					result = (ImageSeries) ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getPresentation():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
		}

		return result;
	}

	/**
	 * The placeholder text survives only a timeout or failure. A null String from the server is
	 * returned as null.
	 */
	public String getDefaultFuzzyHelpMessage()
	{
		String result = "No help available.";

		try
		{
			oos.writeInt(18);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = (String) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getDefaultFuzzyHelpMessage(): " + e);
		}

		return result;
	}

	/**
	 * Starts from a default InsightSecuritySettings. That default is returned when
	 * IS_3_1_USER_SERVER is set or the reply is late. A null reply replaces it with null.
	 */
	public InsightSecuritySettings getInsightSecuritySettings()
	{
		debugOut("in getInsightSecuritySettings().");

		InsightSecuritySettings result = new InsightSecuritySettings();

		try
		{
			if (IS_3_1_USER_SERVER == false)
			{
				oos.writeInt(22);
				oos.flush();

				if (waitForInput() > 0)
				{
			  		result = (InsightSecuritySettings) ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getInsightSecuritySettings():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * Sends the same fields in the same order as setUserShareRights, and differs only in the
	 * leading code.
	 */
	public boolean addUserToShare(String userKey, String shareKey, boolean read, boolean write, boolean delete)
	{
		debugOut("In addUserToShare.");

		boolean result = false;

		try
		{
			oos.writeInt(38);
	    	oos.writeObject(userKey);
	    	oos.writeObject(shareKey);
	    	oos.writeBoolean(read);
	    	oos.writeBoolean(write);
	    	oos.writeBoolean(delete);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addUserToShare():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean setUserShareRights(String userKey, String shareKey, boolean read, boolean write, boolean delete)
	{
		debugOut("In setUserShareRights.");

		boolean result = false;

		try
		{
			oos.writeInt(36);
	    	oos.writeObject(userKey);
	    	oos.writeObject(shareKey);
	    	oos.writeBoolean(read);
	    	oos.writeBoolean(write);
	    	oos.writeBoolean(delete);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in setUserSHareRights():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * On success with a server that passes the 5.10.14 check, an int follows the boolean. It is
	 * written into the caller's trinityCollectionInfo, so the argument is changed as a side
	 * effect.
	 */
	public boolean addCollection(TrinityCollectionInfo trinityCollectionInfo)
	{
		debugOut("In addCollection.");

		boolean result = false;

		try
		{
			oos.writeInt(46);
	    	oos.writeObject(trinityCollectionInfo);

			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();

				if (result == true)
				{
					if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 14), 7) == true)
					{
						trinityCollectionInfo.setServerID(ois.readInt());
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addCollection():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean deleteCollection(TrinityCollectionInfo trinityCollectionInfo)
	{
		debugOut("In deleteCollection.");

		boolean result = false;

		try
		{
			oos.writeInt(55);
	    	oos.writeObject(trinityCollectionInfo);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteCollection():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * The type int is sent between the group key and the share key. The server must read the four
	 * fields in this order.
	 */
	public boolean addCollectionToGroup(CollectionKey collectionKey, String groupKey, int type, String shareKey)
	{
		debugOut("In addCollectionToGroup.");

		boolean result = false;

		try
		{
			oos.writeInt(47);
	    	oos.writeObject(collectionKey);
	    	oos.writeObject(groupKey);
	    	oos.writeInt(type);
	    	oos.writeObject(shareKey);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addUserToGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean addUserToGroup(String userKey, String userGroupKey)
	{
		debugOut("In addUserToGroup.");

		boolean result = false;

		try
		{
			oos.writeInt(37);
	    	oos.writeObject(userKey);
	    	oos.writeObject(userGroupKey);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addUserToGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean removeUserFromGroup(String userKey, String userGroupKey)
	{
		debugOut("In removeUserFromGroup.");

		boolean result = false;

		try
		{
			oos.writeInt(39);
	    	oos.writeObject(userKey);
	    	oos.writeObject(userGroupKey);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeUserFromGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean removeUserFromShare(String userKey, String shareKey)
	{
		debugOut("In removeUserFromShare.");

		boolean result = false;

		try
		{
			oos.writeInt(40);
	    	oos.writeObject(userKey);
	    	oos.writeObject(shareKey);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeUserFromShare():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * Returns the list as sent, which can be null, and returns null on a timeout or failure.
	 */
	public List getAuthorizationEntityInfo(int entityType, String entityKey)
	{
		debugOut("In getAuthorizationEntityInfo.");

		List result = null;

		try
		{
			oos.writeInt(48);
			oos.writeInt(entityType);
	    	oos.writeObject(entityKey);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getAuthorizationEntityInfo():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * The add, save and remove calls below share one layout: code, entityType int, entity object,
	 * and a boolean reply.
	 */
	public boolean addAuthorizationEntity(int entityType, Object entity)
	{
		debugOut("In addAuthorizationEntity.");

		boolean result = false;

		try
		{
			oos.writeInt(41);
			oos.writeInt(entityType);
	    	oos.writeObject(entity);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean saveAuthorizationEntity(int entityType, Object entity)
	{
		debugOut("In saveAuthorizationEntity");

		boolean result = false;

		try
		{
			oos.writeInt(49);
			oos.writeInt(entityType);
	    	oos.writeObject(entity);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public boolean removeAuthorizationEntity(int entityType, Object entity)
	{
		debugOut("In removeAuthorizationEntity.");

		boolean result = false;

		try
		{
			oos.writeInt(42);
			oos.writeInt(entityType);
	    	oos.writeObject(entity);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	/**
	 * Sends the whole InsightUser object and returns the List reply. The result is null on a
	 * timeout or failure.
	 */
	public List getMasterServerList(InsightUser user)
	{
		debugOut("In getMasterServerList()");

		List result = null;

		try
		{
			oos.writeInt(43);
	    	oos.writeObject(user);
			oos.flush();

			if (waitForInput() > 0)
			{
				debugOut("Receiving data.");

				result = (List) ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeAuthorizationEntity():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}

	public void closeConnection()
	{
		debugOut("Requesting close connection.");

		try
		{
			// Five zero ints are flushed before the socket is closed. A null stream or a write
			// failure is caught, and in that case the socket is left open.
			for (int i=0; i<5; i++)
			{
				oos.writeInt(0);
			}

			oos.flush();

			debugOut("Closing socket.");

			connectSocket.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in closeConnection().");
		}
	}

	/**
	 * Alias kept for callers that expect a close method. It does exactly what closeConnection
	 * does.
	 */
	public void close()
	{
		closeConnection();
	}

	/**
	 * Connects to the loopback address on the default port, which runs the version exchange, and
	 * exits without closing the connection.
	 */
	public static void main(String[] args)
	{
		new InsightUserClient("127.0.0.1");
	}

	/**
	 * Waits for at least one byte using the default 5000 ms limit.
	 */
	protected int waitForInput()
	{
		return waitForInput(1, WAIT_LIMIT);
	}

	protected int waitForInput(int bytes)
	{
		return waitForInput(bytes, WAIT_LIMIT);
	}

	/**
	 * Waits until either the specified number of bytes or timeLimit milliseconds is exceeded.
	 * Returns the current number of bytes available.
	 */

	protected int waitForInput(int numBytesNeeded, long timeLimit)
	{
		// Returns 0 if the raw input stream was never created or an IOException occurs. The poll
		// checks the socket stream, not ois, so bytes already buffered inside ois are not counted.
		int result = 0;

		try
		{
		    if (theInputStream != null)
			{
				// Counts only the sleep time, not the time actually elapsed, so the real wait can
				// run longer than timeLimit.
				long waited = 0;

				// Loops while too few bytes are available. A limit of 0 or below 200 still sleeps
				// once, and an interrupted sleep is ignored and the loop goes on.
				while (theInputStream.available() < numBytesNeeded)
				{
					waited += WAIT_PAUSE;

					try
					{
						Thread.sleep((long)WAIT_PAUSE);
					}
					catch (InterruptedException ex)
					{
					}

					if (waited >= timeLimit)
					{
						break;
					}
				}

				// The byte count returned can be more than needed. Reaching the count only shows
				// that the reply has started, so readObject may still block until the rest
				// arrives.
				result = theInputStream.available();

				if (result < numBytesNeeded)
				{
					// no reply in time; close so a late reply is never read as another request's answer
					connectSocket.close();
				}
			}
		}
		catch (IOException ioe)
		{
		}

		return result;
	}

}
