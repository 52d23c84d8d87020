/*
 * Opens one socket connection per collection server, sends request objects to it and reads the
 * replies, tracking which collections connected and which failed. Each constructor flattens the
 * collection list it is given and tries a connection for each entry (or for the one entry matching
 * a key), then sorts the infos into successful and failed lists. Most request methods find a
 * connection by collection key, write an InsightRequest tagged with the first connection's local
 * address, flush, wait for input, and read one object back. The stream choice, wait limit, proxy
 * paging list and connection total are static and so shared by every client. The stream flag is
 * read when a connection is created, so it must be set before a client is constructed for that
 * client to use it.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.usergroup.UserGroupSessionResults;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class InsightSmartClient implements InsightServicerCommands
{
	// flag for debug messages
	public static final int DEBUG_LEVEL = 3;
	public static final String COMPONENT_CODE = "ISC";

	public static final int DEFAULT_PORT_NUMBER = 2845;
	public static final int RESOLUTIONS = 8;

	// 30 seconds to wait for keep alive or receiving data from server stream
	protected static long WAIT_LIMIT = 30000L;
	protected static final int WAIT_PAUSE = 200;
	/**
	 * Each constructor sets this to its own successful list's size after every added connection,
	 * so it reflects the last client built, not a sum across clients.
	 */
	public static int TOTAL_CONNECTIONS = 0;

	public static final String COLLECTION_NAME_THUMB_FIELD = "Collection Name";
	/**
	 * getCollectionNameFieldIndices compares each mapping's fieldID against this value to find
	 * collection name caption slots.
	 */
	public static final int COLLECTION_NAME_THUMB_FIELD_ID = 0;
	public static final String NONE_THUMB_FIELD = "None";
	public static final int NONE_THUMB_FIELD_ID = -1;
	public static boolean ASSUME_SYNCHRONIZED_FIELD_STANDARDS = false;

	/**
	 * Shared by all instances; every access below synchronizes on it, and proxy mode means its max
	 * query list size is above zero.
	 */
	private static final ProxyPagingList proxyPagingList = new ProxyPagingList(0);

	/**
	 * Read by createCollectionConnection at connect time, so changing it affects only connections
	 * opened afterward.
	 */
	protected static boolean usingPackageRemoverOutputSream = true;

	protected static void debugOut(String method, int debugLevel)
	{
		// Both overloads add the "ISC: " prefix; the one-argument form logs at DEBUG_LEVEL, which
		// is 3.
		Debug.debugOut("ISC: " + method, debugLevel);
	}

	protected static void debugOut(String errorCode)
	{
		Debug.debugOut("ISC: " + errorCode, DEBUG_LEVEL);
	}

	public static void setWaitLimit(long newLimit)
	{
		// The field is static, so the new limit applies to every client, including ones already
		// built.
		WAIT_LIMIT = newLimit;
	}

	/**
	 * Gets a list of Integer indices corresponding to field mapping examples
	 * from the mapping list, arranged in the same order as these fields occur
	 * on the list, that are the {@link #COLLECTION_NAME_THUMB_FIELD} field.
	 * @param mappings - A list of FieldMapping instances.
	 * @return A list of indices corresponding to field mapping examples from the mapping
	 * list, arranged in the same order as these fields occur on the list,
	 * that are the {@link #COLLECTION_NAME_THUMB_FIELD} field.
	**/
	public static Vector getCollectionNameFieldIndices(Vector mappings)
	{
		// Example: mappings with fieldIDs [5, 0, -1, 0] give [1, 3]; null entries are skipped but
		// still occupy a position, so the indices stay aligned with the list.
		Vector indices = new Vector(0);
		FieldMapping mapping = null;

		// The null test sits in the loop condition, so a null list yields an empty Vector instead
		// of throwing.
		for(int i=0; mappings != null && i<mappings.size(); i++)
		{
			mapping = (FieldMapping)mappings.get(i);
			if(mapping != null)
			{
				if(mapping.fieldID == COLLECTION_NAME_THUMB_FIELD_ID)
				{
					indices.add(new Integer(i));
				}
			}
		}

		return indices;
	}

	/**
	 * Gets a list of Integer indices corresponding to field mappings
	 * from the mapping list, arranged in the same order as these mappings occur
	 * on the list, that are the {@link #COLLECTION_NAME_THUMB_FIELD} field.
	 * @param mappings - A array of field mappings instances.
	 * @return A list of indices corresponding to field mapping examples from the mapping
	 * list, arranged in the same order as these fields occur on the list,
	 * that are the {@link #COLLECTION_NAME_THUMB_FIELD} field.
	**/
	public static Vector getCollectionNameFieldIndices(FieldMapping[] mappings)
	{
		// Same matching as the Vector overload; a null array gives an empty result.
		Vector indices = new Vector(0);
		FieldMapping mapping = null;

		for(int i=0; mappings != null && i<mappings.length; i++)
		{
			mapping = mappings[i];
			if(mapping != null)
			{
				if(mapping.fieldID == COLLECTION_NAME_THUMB_FIELD_ID)
				{
					indices.add(new Integer(i));
				}
			}
		}
		return indices;
	}

/**
 * Sets the collection name thumb/caption field value to the specified name
 * in the specified thumbnail's field data.
 * @param thumb - A thumbnail providing the thumb/caption field data.
 * @param collectionNameFields - The field data indices
 * for those that are labeled as the {@link #COLLECTION_NAME_THUMB_FIELD} field.
 * @param collectionName - The name of the collection to be used in the caption.
**/
public static void setCollectionName(InsightSmartClientResults thumb, Vector collectionNameFields, String collectionName)
{
	int curFieldIndex = 0;

	// A null thumb or null fieldData leaves the thumb untouched, and a null index list skips the
	// loop.
	if(thumb != null && thumb.fieldData != null)
	{
		for(int i=0; collectionNameFields != null && i<collectionNameFields.size(); i++)
		{
			// The cast requires Integer elements, which is what getCollectionNameFieldIndices
			// produces.
			curFieldIndex = ((Integer)collectionNameFields.get(i)).intValue();
			// Out-of-range indices are skipped silently; for example, with fieldData of length 3
			// and indices [1, 3], only slot 1 is overwritten.
			if(curFieldIndex >= 0 && curFieldIndex < thumb.fieldData.length)
			{
				thumb.fieldData[curFieldIndex] = collectionName;
			}
		}
	}
}

public static void enableProxyServerMode(int numPagesCached)
{
	synchronized(proxyPagingList)
	{
		// A positive page count turns proxy mode on for every client; zero or a negative count
		// leaves isProxyServerMode returning false.
		proxyPagingList.setMaxQueryListSize(numPagesCached);
	}
}

public static void disableProxyServerMode()
{
	synchronized(proxyPagingList)
	{
		proxyPagingList.setMaxQueryListSize(0);
	}
}

public static boolean isProxyServerMode()
{
	synchronized(proxyPagingList)
	{
		return (proxyPagingList.getMaxQueryListSize() > 0);
	}
}

public static void main(String[] args)
{
		// Passes an empty list to the list constructor.
		Vector theConnects = new Vector();

		new InsightSmartClient(theConnects);
}

	/**
	 * Controls whether the connection output streams use an
	 * InsightPkgRemoverOutputStream or not.  The default behavior is to use
	 * the InsightPkgRemoverOutputStream.
	 * @param usePackageRemoverOutputStream - if true, will use the
	 * InsightPkgRemoverOutputStream. Otherwise, will use the
	 * ObjectOutputStream.
	 */
	public static void setUsingPackageRemoverOutputStream(boolean usePackageRemoverOutputStream)
	{
		usingPackageRemoverOutputSream = usePackageRemoverOutputStream;
	}

	public static boolean isUsingPackageRemoverOutputStream()
	{
		return usingPackageRemoverOutputSream;
	}

	/**
	 * Flattened TrinityCollectionInfo entries; getTrinityCollectionInfo searches it, including
	 * entries that never got a connection.
	 */
	protected Vector collections;

	protected Vector failedConnections = new Vector(1);
	/**
	 * In the list constructor a connection and its info are added together, so
	 * collectionConnections and successfulConnections share the same order.
	 */
	protected Vector successfulConnections = new Vector(1);

	protected Vector collectionConnections = new Vector(1);
	/**
	 * stopRetrieval clears both flags; they are public and can also be set directly.
	 */
	public boolean continueThumbRetrieval = true;
	public boolean continueUniqueListRetrieval = true;
	public int skippedThumbnails;
	public int tallyCount;
	public Vector thumbnailDistributions;

	public InsightSmartClient(List loc)
	{
		// The cast below requires every flattened entry to be a TrinityCollectionInfo.
		collections = VirtualCollectionInfo.flattenCollectionList(loc);

		for(int i = 0; i < collections.size(); i++)
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.get(i);

			CollectionConnection trinconn = createCollectionConnection(tci);

			if(trinconn == null)
			{
				// A failure does not stop the loop; the remaining collections are still tried, and
				// areConnectionsGood returns false afterwards.
				failedConnections.add(tci);
			}
			else
			{
				collectionConnections.add(trinconn);
				successfulConnections.add(tci);
				TOTAL_CONNECTIONS = successfulConnections.size();
			}
		}
	}

	public InsightSmartClient(List colList, CollectionKey collKey)
	{
		collections = VirtualCollectionInfo.flattenCollectionList(colList);

		// Only the collection matching the key is connected. A null key or no match leaves both
		// lists empty, so areConnectionsGood still returns true.
		TrinityCollectionInfo tci = getTrinityCollectionInfo(collKey);

		if(tci != null)
		{
			CollectionConnection trinconn = createCollectionConnection(tci);

			if(trinconn == null)
			{
				failedConnections.add(tci);
			}
			else
			{
				collectionConnections.add(trinconn);
				successfulConnections.add(tci);
				TOTAL_CONNECTIONS = successfulConnections.size();
			}
		}
	}

	public InsightSmartClient(String trinAdd, int trinPort)
	{
		this(new TrinityCollectionInfo(trinAdd, trinPort));
	}

	public InsightSmartClient(TrinityCollectionInfo loc)
	{
		// Each flattened entry gets its own connection attempt, as in the list constructor.
		collections = VirtualCollectionInfo.flattenSingleInfo(loc);

		for(int i = 0; i < collections.size(); i++)
		{
			CollectionConnection trinconn = createCollectionConnection((TrinityCollectionInfo)collections.get(i));

			if(trinconn == null)
			{
				failedConnections.add(loc);
			}
			else
			{
				collectionConnections.add(trinconn);
				successfulConnections.add(loc);
				TOTAL_CONNECTIONS = successfulConnections.size();
			}
		}
	}

	/**
	 *@precondition: The tci and all of it's variables to which this class is concerned are initialized.
	 * This means that the serverAddress and serverPort are initialized.
	 */
	public CollectionConnection createCollectionConnection(TrinityCollectionInfo tci)
	{
		try
		{
			// A null tci throws here; the exception is caught below and the method returns null,
			// like any other connection failure.
			debugOut("Creating collection connection for: " + tci.getCollectionName());

			CollectionConnection tesConnect = new CollectionConnection();

			debugOut("Connecting to " + tci.serverAddress + " on port " + tci.serverPort + ".");
			// The Socket constructor connects at once, so an unreachable host or refused port
			// throws and ends in the null return.
			tesConnect.connectSocket = new Socket(tci.serverAddress, tci.serverPort);
			if (!usingPackageRemoverOutputSream) {
				// Nagle's algorithm is disabled only when the plain ObjectOutputStream path is
				// used.
				tesConnect.connectSocket.setTcpNoDelay(true);
			}

			// Establish a Connection

			debugOut("Creating streams.");
			tesConnect.theInputStream = tesConnect.connectSocket.getInputStream();
			tesConnect.theOutputStream = tesConnect.connectSocket.getOutputStream();

			debugOut("Creating output object stream.");
			if (usingPackageRemoverOutputSream) {
				tesConnect.oos = InsightPkgRemoverOutputStream.getInstance(tesConnect.theOutputStream);
			}
			else {
				// A plain ObjectOutputStream writes its stream header to the socket as soon as it
				// is constructed.
				tesConnect.oos = new ObjectOutputStream(tesConnect.theOutputStream);
			}

			debugOut("Creating input object stream.");
			tesConnect.ois = new InsightPkgSetterInputStream(tesConnect.theInputStream);
			tesConnect.tci = tci;

			// A connection missing its socket or either object stream counts as failed and gets
			// null, the same result as an exception.
			if(tesConnect.connectSocket == null || tesConnect.oos == null || tesConnect.ois == null)
			{
				return null;
			}

			return tesConnect;
		} catch (Exception e) {
			debugOut("Exception in createCollectionConnection(): " + e, 2);
		}

		return null;
	}

	public boolean areConnectionsGood()
	{
		// True whenever nothing has failed, including when no connection was attempted.
		return failedConnections.size() == 0;
	}

	public boolean isConnectionGood(CollectionKey key)
	{
		// Uses the same lookup as the request methods, so a key whose collection failed to connect
		// gives false.
		return getCollectionConnection(key) != null;
	}

	public Vector getFailedConnections()
	{
		// Returns the client's own Vector, not a copy.
		return failedConnections;
	}

	public Vector getSuccessfulConnections()
	{
		return successfulConnections;
	}

	public void closeConnections()
	{
		debugOut("Requesting close connection to all collections.");

		Enumeration e = collectionConnections.elements();
		while (e.hasMoreElements())
		{
			CollectionConnection tesConnect = (CollectionConnection)e.nextElement();

			// Connections without an output stream are left untouched.
			if (tesConnect.oos != null)
			{
				try
				{
					// Writes 80 zero ints and flushes before closing the socket; the write must
					// come first because the socket is closed right after.
					for (int i = 0; i < 80; i ++) {
						tesConnect.oos.writeInt(0);
					}
					tesConnect.oos.flush();

					debugOut("Closing socket.");
					// The connection stays in collectionConnections after closing, and a failure
					// on one connection is logged before the loop moves on to the next.
					tesConnect.connectSocket.close();
				}
				catch (Exception eer)
				{
					debugOut("Exception in closeConnections(): " + eer, 2);
				}
			}
		}
	}

	/**
	 * Gets the first CollectionConnection in the list of stored CollectionConnection instances.
	**/
	protected CollectionConnection getFirstCollectionConnection()
	{
		if(collectionConnections != null && collectionConnections.size() > 0)
		{
			// getLocalAddress reads this same first entry.
			return (CollectionConnection)collectionConnections.get(0);
		}

		return null;
	}

	protected CollectionConnection getCollectionConnection(CollectionKey key)
	{
		if(key != null)
		{
			CollectionConnection curCollConn = null;
			for(int i=0; i<collectionConnections.size(); i++)
			{
				curCollConn = (CollectionConnection)collectionConnections.get(i);

				// The first connection whose info agrees with the key wins, so duplicate keys
				// resolve to the earliest connection.
				if(CollectionKeyDistributor.keysAgree(curCollConn.tci, key))
				{
					return curCollConn;
				}
			}

			debugOut("The CollectionConnection for [InstitutionID = '" + key.getInstitutionID() + "', CollectionID = '" +
					key.getCollectionID() + "', VCID = '" + key.getVCID() + "'] was not found.", 2);
		}
		else
		{
			// The key is null on this branch, so the message prints "null".
			debugOut("The CollectionConnection could not be found for CollectionKey: " + key, 2);
		}

		return null;
	}

	protected TrinityCollectionInfo getTrinityCollectionInfo(CollectionKey key)
	{
		if(key != null)
		{
			TrinityCollectionInfo curColl = null;

			for(int i=0; i<collections.size(); i++)
			{
				curColl = (TrinityCollectionInfo)collections.get(i);

				// Searches every flattened collection, not only the connected ones, which lets the
				// key constructor find an info before connecting.
				if(CollectionKeyDistributor.keysAgree(curColl, key))
				{
					return curColl;
				}
			}

			debugOut("The TrinityCollectionInfo for [InstitutionID = '" + key.getInstitutionID() + "', CollectionID = '" +
					key.getCollectionID() + "', VCID = '" + key.getVCID() + "'] was not found.", 2);
		}
		else
		{
			debugOut("The TrinityCollectionInfo could not be found for CollectionKey: " + key, 2);
		}

		return null;
	}

	public void stopRetrieval()
	{
		// Clears both flags together; continueThumbRetrieval() and continueUniqueListRetrieval()
		// report them to callers.
		continueThumbRetrieval = false;
		continueUniqueListRetrieval = false;
	}

	public boolean continueThumbRetrieval()
	{
		return continueThumbRetrieval;
	}

	public boolean continueUniqueListRetrieval()
	{
		return continueUniqueListRetrieval;
	}

	public String getClientIP(CollectionKey key)
	{
		String returnString = null;

		try
		{
			// An unknown key gives null here, and the NullPointerException at the next use is
			// caught below, so the method returns null.
			CollectionConnection tesConnect = getCollectionConnection(key);

			// Request the data!
			InsightRequest req = InsightRequest.newRequest(87, tesConnect.tci, getLocalAddress());

			tesConnect.oos.writeObject(req);
			tesConnect.oos.flush();

			// Wait!
			debugOut("Waiting for data.");
			int state = waitForInput(tesConnect);

			// A state of zero or less returns null without reading, so no reply object is
			// consumed.
			if(state > 0)
			{
				// Receive the data
				returnString = (String)tesConnect.ois.readObject();
			}
		} catch (Exception e) {
			debugOut("Exception in getClientIP():\n" +
					InsightUtilities.convertStackTraceToString(e), 2);
			returnString = null;
		}

		return returnString;
	}

	public String getLocalAddress()
	{
		String localAddress = null;
		InetAddress localHost = null;

		// currently this returns the IP address of the first CollectionConnection instance created
		localHost = ((CollectionConnection)collectionConnections.get(0)).connectSocket.getLocalAddress();

		// The address always comes from the first connection, whichever collection a request
		// targets.
		if(localHost != null)
		{
			localAddress = localHost.getHostAddress();
		}
		else
		{
			localAddress = "(none)";
		}

		return localAddress;
	}

	public Vector startSessions()
	{
		// Each read replaces this object; only results reporting sessionStarted are kept.
		UserGroupSessionResults result = new UserGroupSessionResults();
		Vector sessionsStarted = new Vector();

		Enumeration e = collectionConnections.elements();

		CollectionConnection conn;

		while (e.hasMoreElements())
		{
			conn = (CollectionConnection)e.nextElement();

			try
			{
				debugOut("Starting a session.", 3);
				InsightRequest req = InsightRequest.newRequest(119, conn.tci, getLocalAddress());
				req.addCollectionKeyParam(conn.tci);
				conn.oos.writeObject(req);
				conn.oos.flush();

				// Receive the data
				debugOut("Waiting for a response.", 3);
				// A connection with no input in time is skipped without a log message, and its
				// info is left out of the returned list.
				if(waitForInput(conn) > 0)
				{
					result = (UserGroupSessionResults)conn.ois.readObject();

					if(result != null && result.sessionStarted)
					{
						// The result and profile ID are stored on the shared info object, and
						// later requests read them from it; getSpecifiedThumbnails sends
						// getProfileID as PROFILE_ID.
						conn.tci.sessionResults = result;
						conn.tci.setProfileID(result.profileID);
						sessionsStarted.add(conn.tci);
					}
					else
					{
						debugOut("No available sessions on server.");
					}
				}
			}
			catch(Exception eer)
			{
				debugOut("Exception in startSessions(): " + eer, 2);
			}
		}

		return sessionsStarted;
	}

	public void endSession()
	{
		Enumeration e = collectionConnections.elements();

		CollectionConnection conn;

		while (e.hasMoreElements())
		{
			conn = (CollectionConnection)e.nextElement();

			try
			{
				debugOut("Ending session.", 3);
				// Sends the request and flushes without waiting for or reading a reply.
				InsightRequest req = InsightRequest.newRequest(120, conn.tci, getLocalAddress());
				req.addCollectionKeyParam(conn.tci);
				conn.oos.writeObject(req);
				conn.oos.flush();
			}
			catch(Exception eer)
			{
				debugOut("Exception in endSession(): " + eer, 2);
			}
		}
	}

	public void sendKeepAlive()
	{
		try
		{
			Enumeration e = collectionConnections.elements();
			CollectionConnection tesConnect = null;
			while (e.hasMoreElements()) {
				tesConnect = (CollectionConnection)e.nextElement();
				// ok, we've got the connection, fire!

				debugOut("Contacting collection server; keeping alive.", 3);

				// Writes a raw int and three objects in this order instead of an InsightRequest.
				// Because the try block wraps the whole loop, a failure on one connection skips
				// every connection after it.
				tesConnect.oos.writeInt(56);
				tesConnect.oos.writeObject(tesConnect.tci.sessionGroupName);
				tesConnect.oos.writeObject(tesConnect.tci.sessionCodeKey);
				tesConnect.oos.writeObject(getLocalAddress());
				tesConnect.oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in keepAlive().", 2);
		}
	}

	public void removeThumbnailCaches(Vector groupList)
	{
		try
		{
			// The try block wraps the loop, so an exception for one group, such as a group whose
			// key matches no connection, stops the remaining groups.
			for(int i=0; i<groupList.size(); i++)
			{
				GroupInformation gi = (GroupInformation)groupList.get(i);

				debugOut("Remove thumbnail cache for group: " + gi.getGroupID());

				CollectionConnection tesConnect = getCollectionConnection(gi.getTci());

				// Request the cache removal
				InsightRequest req = InsightRequest.newRequest(80, tesConnect.tci, getLocalAddress());
				req.addIntegerParam("GROUP_ID", gi.getGroupID());
				tesConnect.oos.writeObject(req);
				tesConnect.oos.flush();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in removeThumbnailCaches(): " + e, 2);
		}
	}

	public void removeThumbnailCache(GroupInformation gi)
	{
		try
		{
			// A null group or a group without a tci is ignored.
			if(gi != null && gi.getTci() != null)
			{
				debugOut("Remove thumbnail cache for group: " + gi.getGroupID());

				CollectionConnection tesConnect = getCollectionConnection(gi.getTci());

				// Request the cache removal
				InsightRequest req = InsightRequest.newRequest(80, tesConnect.tci, getLocalAddress());
				req.addIntegerParam("GROUP_ID", gi.getGroupID());
				tesConnect.oos.writeObject(req);
				tesConnect.oos.flush();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in removeThumbnailCache(): " + e, 2);
		}
	}

	public InsightSmartClientResults[] getSpecifiedThumbnails(Vector specifiedThumbs, Vector groupList,
		FieldMapping[] fieldMappings)
	{
		Vector resultsVec = new Vector();

		// The caption fields and their collection name indices are computed once and reused for
		// every group.
		Vector captionFields = InsightUtilities.toVector(fieldMappings);

		Enumeration groupEnum = groupList.elements();
		Vector specThumbsIndependent = null;
		Vector thumbsDependent = null;
		ThumbnailTallyMark currentTM = null;

		Enumeration tnmEnum = null;

		Enumeration collEnum = null;
		CollectionConnection conn = null;
		GroupInformation gi = null;

		Vector collectionNameFields = getCollectionNameFieldIndices(captionFields);

		while (groupEnum.hasMoreElements())
		{
			gi = (GroupInformation)groupEnum.nextElement();

			conn = null;

			collEnum = collectionConnections.elements();

			while (collEnum.hasMoreElements())
			{
				CollectionConnection curConn = (CollectionConnection)collEnum.nextElement();

				// Picks the first connection that agrees with the group's collection; if none
				// does, conn stays null and the group is skipped below.
				if(CollectionKeyDistributor.keysAgree(curConn.tci, gi.getTci()))
				{
					conn = curConn;
					break;
				}
			}

			// get all of the thumbs with respect to their collection
			tnmEnum = specifiedThumbs.elements();
			specThumbsIndependent = new Vector();

			// The loop checks conn first, so with no connection it collects no criteria.
			while(conn != null && tnmEnum.hasMoreElements())
			{
				currentTM = (ThumbnailTallyMark)tnmEnum.nextElement();

				// Thumbs are matched to the connection by institution ID and collection ID,
				// ignoring case; each match becomes a criterion carrying its object and image IDs.
				if(currentTM.getInstitutionID().equalsIgnoreCase(conn.tci.getInstitutionID()) &&
					currentTM.getCollectionID().equalsIgnoreCase(conn.tci.getCollectionID()))
				{
					ObjectIndicatorFieldCriterion curSearchCriterion = new ObjectIndicatorFieldCriterion();
					curSearchCriterion.setObjectID(currentTM.getObjectID());
					curSearchCriterion.setImageID(currentTM.getImageID());
					specThumbsIndependent.add(curSearchCriterion);
				}

			}
			thumbsDependent = specThumbsIndependent;

			// Groups with no connection or no matching thumbs send no request.
			if(conn == null || thumbsDependent == null || thumbsDependent.size() <= 0)
			{
				continue;
			}

			try
			{
				// Request the data!
				InsightRequest req = InsightRequest.newRequest(83, conn.tci, getLocalAddress());
				req.addCollectionKeyParam(conn.tci);
				req.addStringParam("COLLECTION_NAME", conn.tci.getCollectionName());
				req.addIntegerParam("PROFILE_ID", conn.tci.getProfileID());
				req.addIntegerParam("USER_COLLECTION", conn.tci.getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);
				req.addIntegerParam("GROUP_ID", gi.getGroupID());
				req.addObjectParam("CAPTION_FIELDS", captionFields);
				req.addObjectParam("SEARCH_CRITERIA", thumbsDependent);

				conn.oos.writeObject(req);
				conn.oos.flush();

				// Wait!
				debugOut("Waiting for data.");
				// The reply is read only when the wait returns a positive state.
				int waitState = waitWhileKeepAlive(1, conn);

				if(waitState > 0)
				{
					debugOut("Receiving data.", 3);
					Vector results = (Vector)conn.ois.readObject();
					InsightSmartClientResults newResult = null;

					for(int i = 0; i < results.size(); i++)
					{
						newResult = (InsightSmartClientResults)results.get(i);
						// Fills each result's collection name caption slots with this connection's
						// collection name before adding it.
						setCollectionName(newResult, collectionNameFields, conn.tci.getCollectionName());
						resultsVec.add(newResult);
					}
				}

			} catch (Exception e) {
				// The catch is inside the group loop, so one group's failure is logged and the
				// next group is still processed.
				debugOut("Exception in getSpecifiedThumbnails():\n" +
						InsightUtilities.getStackTrace(e), 2);
			}
			conn = null;
		}

		// Results are ordered by group first, then in the order each server returned them.
		InsightSmartClientResults[] theResults = new InsightSmartClientResults[resultsVec.size()];
		resultsVec.copyInto(theResults);
		return theResults;
	}

}
