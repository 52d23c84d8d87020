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

public class InsightSmartClient
  implements InsightServicerCommands
{

  public static final int DEBUG_LEVEL = 3;
  public static final String COMPONENT_CODE = "ISC";
  public static final int DEFAULT_PORT_NUMBER = 2845;
  public static final int RESOLUTIONS = 8;

  protected static long WAIT_LIMIT = 30000;
  protected static final int WAIT_PAUSE = 200;
  public static int TOTAL_CONNECTIONS = 0;
  public static final String COLLECTION_NAME_THUMB_FIELD = "Collection Name";
  public static final int COLLECTION_NAME_THUMB_FIELD_ID = 0;
  public static final String NONE_THUMB_FIELD = "None";
  public static final int NONE_THUMB_FIELD_ID = -1;


  /**
   * By default, InsightSmartClient will not assume that field standards are
   * enforced for two collections being searched across.
   */
  public static boolean ASSUME_SYNCHRONIZED_FIELD_STANDARDS = false;

  protected Vector collections;

  /**
   * Shared by every instance, and always synchronized on itself when it is read or changed.
   */
  private static final ProxyPagingList proxyPagingList = new ProxyPagingList(0);

  /**
   * Debug an output message to the standard output.
   * @param output the string to output.
   */
  protected static void debugOut(String output)
  {
    Debug.debugOut("ISC: " + output, DEBUG_LEVEL);
  }

  /**
   * Debug an output message to the standard output using the debug level provided.
   * @param output the string to output.
   * @param level the level to output at.
   */
  protected static void debugOut(String output, int level)
  {
    Debug.debugOut("ISC: " + output, level);
  }

  /**
   * Changes the time an InsightSmartClient waits for a server to respond.
   * @param waitLimit the new wait-limit, in milliseconds.
   */
  public static void setWaitLimit(long waitLimit)
  {
    // WAIT_LIMIT is static, so the new limit applies to every instance.
    WAIT_LIMIT = waitLimit;
  }

  /**
   * Finds the indices of the <code>Collection Name</code> fields in a list
   * of caption fields, so that these fields can later be filled in with
   * the name of the collection the results came from:
   * <pre>
   * <code>
   * Vector cNameFieldIndices =
   *   InsightSmartClient.getCollectionNameFieldIndices(fieldMappings);
   * </code>
   * </pre>
   * @param captionFields A <code>Vector</code> of <code>FieldMapping</code>s
   *   for the metadata fields present in the results.
   * @return the Vector of indices for all caption fields in the caption
   *   fields list provided that are <code>Collection Name</code> fields.
   */
  public static Vector<Integer> getCollectionNameFieldIndices(Vector captionFields)
  {
    Vector<Integer> cNameFieldIndices = new Vector<Integer>(0);
    FieldMapping fm = null;

    // By convention, we are only searching on "Collection Name" String field values
    for (int i = 0; (captionFields != null && i < captionFields.size()); i++)
    {
      fm = (FieldMapping) captionFields.get(i);
      if (fm != null)
      {
        if (fm.fieldID == COLLECTION_NAME_THUMB_FIELD_ID)
        {
          cNameFieldIndices.add(new Integer(i));
        }
      }
    }

    return cNameFieldIndices;
  }

  /**
   * Finds the indices of the <code>Collection Name</code> fields in an array
   * of caption fields, so that these fields can later be filled in with
   * the name of the collection the results came from:
   * <pre>
   * <code>
   * Vector cNameFieldIndices =
   *   InsightSmartClient.getCollectionNameFieldIndices(fieldMappings);
   * </code>
   * </pre>
   * @param captionFields A <code>FieldMapping</code>[] array for the
   *   metadata fields present in the results.
   * @return the Vector of indices for all caption fields in the caption
   *   fields list provided that are <code>Collection Name</code> fields.
   */
  public static Vector<Integer> getCollectionNameFieldIndices(FieldMapping[] captionFields)
  {
    Vector<Integer> cNameFieldIndices = new Vector<Integer>(0);
    FieldMapping fm = null;

    // By convention, we are only searching on "Collection Name" String field values
    for (int i = 0; (captionFields != null && i < captionFields.length); i++)
    {
      fm = captionFields[i];
      if (fm != null)
      {
        if (fm.fieldID == COLLECTION_NAME_THUMB_FIELD_ID)
        {
          cNameFieldIndices.add(new Integer(i));
        }
      }
    }

    return cNameFieldIndices;
  }

  /**
   * Sets each <code>Collection Name</code> field (as specified by the
   * <code>cNameFieldIndices</code>) of the {@link InsightSmartClientResults}
   * instance's {@link InsightSmartClientResults#fieldData} metadata fields
   * to the <code>collectionName</code> parameter:
   * <pre>
   * <code>
   * InsightSmartClient.setCollectionName(iscr, cNameFieldIndices,
   *   collectionName);
   * </code>
   * </pre>
   * Indices outside of the field data are skipped.
   * @param iscr A single InsightSmartClientResults object whose
   *   <code>Collection Name</code> fields are to be set.
   * @param cNameFieldIndices The Vector of indices for <code>Collection Name</code>
   *   metadata fields within the {@link InsightSmartClientResults#fieldData}
   *   array.
   * @param collectionName The string to set the <code>Collection Name</code> caption
   *   field to.
   */
  public static void setCollectionName(InsightSmartClientResults iscr, Vector cNameFieldIndices,
                                       String collectionName)
  {
    // A null result, null fieldData or null index list leaves everything unchanged. Every index
    // element must be an Integer, or the cast throws.
    if (iscr != null && iscr.fieldData != null)
    {
      for (int i = 0; (cNameFieldIndices != null && i < cNameFieldIndices.size()); i++)
      {
        int idx = ((Integer) cNameFieldIndices.get(i)).intValue();
        if (idx >= 0 && idx < iscr.fieldData.length)
        {
          iscr.fieldData[idx] = collectionName;
        }
      }
    }
  }

  /**
   * Enables proxy server mode by setting the maximum query list size of the
   * shared proxy paging list.
   * @param nProxies the maximum number of query lists to keep.
   */
  public static void enableProxyServerMode(int nProxies)
  {
    // Proxy mode counts as enabled only while the maximum is greater than zero, so zero or a
    // negative value leaves it disabled.
    synchronized (proxyPagingList)
    {
      proxyPagingList.setMaxQueryListSize(nProxies);
    }
  }

  /**
    * Disables proxy server mode.
    */
   public static void disableProxyServerMode()
   {
    synchronized (proxyPagingList)
     {
       proxyPagingList.setMaxQueryListSize(0);
     }
   }

  /**
    * @return true if proxy server mode is enabled, false otherwise.
    */
  public static boolean isProxyServerMode()
  {
    boolean retCode = false;

    synchronized (proxyPagingList)
    {
      retCode = proxyPagingList.getMaxQueryListSize() > 0;
    }
     return retCode;
  }

  /**
  * Creates a client with an empty list of collection infos.
  * @param args unused command line parameters.
  */
  public static void main(String[] args)
  {
    // The empty list means no collection is flattened, so no connection is opened.
    List emptyCollectionInfos = new Vector();
    InsightSmartClient icc = new InsightSmartClient(emptyCollectionInfos);
  }

  /**
   * Static, so the setting is shared by every instance and applies only to connections created
   * after it changes.
   */
  protected static boolean usingPackageRemoverOutputSream = true;


  /**
   * Sets whether new connections write their commands through an
   * InsightPkgRemoverOutputStream instead of a plain ObjectOutputStream.
   * When it is not used, TCP no-delay is turned on for new sockets.
   * @param arg set the flag for usage of the
   *   InsightPkgRemoverOutputStream.
   */
  public static void setUsingPackageRemoverOutputStream(boolean arg)
  {
    usingPackageRemoverOutputSream = arg;
  }

  /**
   * @return true if using InsightPkgRemover... for commands over the wire.
   */
  public static boolean isUsingPackageRemoverOutputStream()
  {
    return usingPackageRemoverOutputSream;
  }

  protected Vector failedConnections = new Vector(1);
  protected Vector successfulConnections = new Vector(1);
  protected Vector collectionConnections = new Vector(1);

  public boolean continueThumbRetrieval = true;
  public boolean continueUniqueListRetrieval = true;
  public int skippedThumbnails;
  public int tallyCount;
  public Vector thumbnailDistributions;

  /**
   * Takes a list of TrinityCollectionInfo implementations and makes and
   * maintains collection connections, with sockets and streams, to each of
   * the collections in its flattened list.  If there are any failed
   * connections, this class maintains a Vector of them.
   *
   * @see com.talrabex.insight.server.TrinityCollectionInfo
   * @see com.talrabex.insight.server.CollectionConnection
   *
   * @param collectionInfos a list of TrinityCollectionInfo implementations representing
   *              information on collection(s) for connections.
   */
  public InsightSmartClient(List collectionInfos)
  {
    TrinityCollectionInfo tci;
    CollectionConnection connection;

    collections = VirtualCollectionInfo.flattenCollectionList(collectionInfos);

    for(int i = 0; i < collections.size(); i++)
    {
      tci = (TrinityCollectionInfo) collections.get(i);
      connection = createCollectionConnection(tci);
      if(connection == null)
        failedConnections.add(tci);
      else
      {
        collectionConnections.add(connection);
        successfulConnections.add(tci);
        // TOTAL_CONNECTIONS is static and is overwritten, not summed, so it holds the successful
        // count of the most recently constructed client.
        TOTAL_CONNECTIONS = successfulConnections.size();
      }
    }
  }

  /**
   * Takes a list of TrinityCollectionInfo implementations and makes and
   * maintains a collection connection only to the collection that agrees
   * with the given key.  If the connection fails, this class maintains it
   * in a Vector of failed connections.
   *
   * @see com.talrabex.insight.server.TrinityCollectionInfo
   * @see com.talrabex.insight.server.CollectionConnection
   *
   * @param collectionInfos a List of TrinityCollectionInfo implementations representing
   *              information on collection(s) for connections.
   * @param theKey the collection key that specifies the connection to
   *              be held by this InsightSmartClient instance.
   */
  public InsightSmartClient(List collectionInfos, CollectionKey theKey)
  {
    TrinityCollectionInfo tci;
    CollectionConnection connection;

    collections = VirtualCollectionInfo.flattenCollectionList(collectionInfos);

    //only one TCI for this constructor
    tci = getTrinityCollectionInfo(theKey);
    // A key that matches no flattened collection opens nothing and records no failure, so
    // areConnectionsGood() still returns true with zero connections.
    if(tci != null)
    {
      connection = createCollectionConnection(tci);
      if(connection == null)
        failedConnections.add(tci);
      else
      {
        collectionConnections.add(connection);
        successfulConnections.add(tci);
        TOTAL_CONNECTIONS = successfulConnections.size();
      }
    }
  }

  /**
   * This constructor takes only a host and port.
   *
   * @param serverAddress  the name of the collection server to which we are connecting
   * @param serverPort  the port number to use for the connection
   */
  public InsightSmartClient(String serverAddress, int serverPort)
  {
    this(new TrinityCollectionInfo(serverAddress, serverPort));
  }

  /**
   * This constructor takes a TCI and connects to each collection of its
   * flattened form.  The given TCI itself is recorded as failed or
   * successful for each of these connections.
   *
   * @param tci  the trinity collection info for server, port, etc.
   */
  public InsightSmartClient(TrinityCollectionInfo tci)
  {
    TrinityCollectionInfo aTci;
    CollectionConnection connection;

    collections = VirtualCollectionInfo.flattenSingleInfo(tci);

    for(int i = 0; i < collections.size(); i++)
    {
      aTci = (TrinityCollectionInfo) collections.get(i);
      connection = createCollectionConnection(aTci);
      if(connection == null)
        failedConnections.add(tci);
      else
      {
        collectionConnections.add(connection);
        successfulConnections.add(tci);
        TOTAL_CONNECTIONS = successfulConnections.size();
      }
    }
  }

  /**
   * A helper for the constructors above

   * @param tci A TrinityCollectionInfo for server, port, etc,
   *                for connection to the collection.
   *
   * @return  the connection, or null if it could not be made.
   */
  public CollectionConnection createCollectionConnection(TrinityCollectionInfo tci)
  {
    try
    {
      debugOut("Creating collection connection for: " + tci.getCollectionName());
      CollectionConnection connection = new CollectionConnection();

      debugOut("Connecting to " + tci.serverAddress + " on port "+ tci.serverPort + ".");
      connection.connectSocket = new Socket(tci.serverAddress, tci.serverPort);
      // The flag is read only when a connection is created, so changing it later does not affect
      // sockets that are already open.
      if (!usingPackageRemoverOutputSream)
      {
        connection.connectSocket.setTcpNoDelay(true);
      }

      debugOut("Creating streams.");
      connection.theInputStream = connection.connectSocket.getInputStream();
      connection.theOutputStream = connection.connectSocket.getOutputStream();

      debugOut("Creating output object stream.");
      // The output stream is built before the input stream. A plain ObjectOutputStream writes its
      // stream header when constructed, which lets the peer open its own object input stream.
      connection.oos =
        usingPackageRemoverOutputSream ? InsightPkgRemoverOutputStream.getInstance(connection.theOutputStream) : new ObjectOutputStream(connection.theOutputStream);

      debugOut("Creating input object stream.");
      connection.ois = new InsightPkgSetterInputStream(connection.theInputStream);

      connection.tci = tci;

      // Make sure we have opened the stream ok.
      if(connection.connectSocket == null || connection.oos == null || connection.ois == null)
      {
        return null;
      }

      return connection;
    }
    catch(Exception exc)
    {
      debugOut("Exception in createCollectionConnection(): " + exc, 2);
      return null;
    }
  }

  /**
   * Do all (defined in the vector of TrinityCollectionInfos) of our
   * collection connections apparently work?
   *
   * @return  true if there are no failed connection informations, false, otherwise.
   */
  public boolean areConnectionsGood()
  {
    // This is also true when no collections were given, because only recorded failures count.
    return failedConnections.size() == 0;
  }

  /**
   * Does this collection connection apparently work?
   *
   * @param theKey  the collection key of the connection.
   * @return  true if a connection for the key exists, false, otherwise.
   */
  public boolean isConnectionGood(CollectionKey theKey)
  {
    return (getCollectionConnection(theKey) != null);
  }

  /**
   * Provide access to any collection connections that failed the making
   * of socket or stream connections.
   *
   * @return  all trinity collection connections that failed for socket/stream issues.
   */
  public Vector getFailedConnections()
  {
    return failedConnections;
  }

  public Vector getSuccessfulConnections()
  {
    return successfulConnections;
  }

  /** Method to close all server connection streams and sockets. */
  public void closeConnections()
  {
    CollectionConnection cc;

    debugOut("Requesting close connection to all collections.");
    // The closed connections stay in collectionConnections, so later calls still find them.
    Enumeration e = collectionConnections.elements();
    while(e.hasMoreElements())
    {
      cc = (CollectionConnection) e.nextElement();
      if(cc.oos != null)
      {
        try
        {
          // Write a run of zero ints before closing the socket.
          for (int i = 0; i < 80; i++)
          {
            cc.oos.writeInt(0);
          }
          cc.oos.flush();

          debugOut("Closing socket.");
          cc.connectSocket.close();
        } 
        catch(Exception exc)
        {
          debugOut("Exception in closeConnections(): " + exc, 2);
        }
      }
    }
  }

  protected CollectionConnection getFirstCollectionConnection()
  {
    if (collectionConnections != null)
    {
      if (collectionConnections.size() > 0)
      {
        // Returns the earliest successful connection, in the order of the flattened collection
        // list.
        return (CollectionConnection) collectionConnections.get(0);
      }
    }

    return null;
  }

  /**
   * Method to return the collection connection associated with the
   *  given collection.
   * A CollectionConnection represents all of the interconnectivity for
   *  a particular server, namely the TCI, the socket connected to
   *  the collection server, and the ObjectInput and ObjectOutput
   *  streams the connection will use.
   *
   * @param theKey  the collection connection for a particular collection key
   * @return  the collection connection for the given collection, or null.
   */
  protected CollectionConnection getCollectionConnection(CollectionKey theKey)
  {
    CollectionConnection cc = null;

    if (theKey != null)
    {
      // The first connection whose TCI agrees with the key wins, and a null key is logged and
      // returns null.
      for(int i = 0; i < collectionConnections.size(); i++)
      {
        cc = (CollectionConnection)collectionConnections.get(i);
        if (CollectionKeyDistributor.keysAgree(cc.tci, theKey))
        {
          return cc;
        }
      }

      debugOut("The CollectionConnection for [InstitutionID = '" +
               theKey.getInstitutionID() + "', CollectionID = '" +
               theKey.getCollectionID() + "', VCID = '" +
               theKey.getVCID() + "'] was not found.", 2);
    }
    else
    {
      debugOut("The CollectionConnection could not be found for CollectionKey: " +
               theKey, 2);
    }

    return null;
  }

  protected TrinityCollectionInfo getTrinityCollectionInfo(CollectionKey theKey)
  {
    TrinityCollectionInfo tci = null;

    if (theKey != null)
    {
      // Searches all flattened collections, including those whose connection failed.
      for(int i = 0; i < collections.size(); i++)
      {
        tci = (TrinityCollectionInfo) collections.get(i);
        if (CollectionKeyDistributor.keysAgree(tci, theKey))
        {
          return tci;
        }
      }

      debugOut("The TrinityCollectionInfo for [InstitutionID = '" +
               theKey.getInstitutionID() + "', CollectionID = '" +
               theKey.getCollectionID() + "', VCID = '" +
               theKey.getVCID() + "'] was not found.", 2);
    }
    else
    {
      debugOut("The TrinityCollectionInfo could not be found for CollectionKey: " +
               theKey, 2);
    }

    return null;
  }

  /**
   * Stops thumbnail and unique list retrieval.
   */
  public void stopRetrieval()
  {
    // Both flags are public, and nothing in this class sets them back to true.
    continueThumbRetrieval = false;
    continueUniqueListRetrieval = false;
  }

  /**
   * Should this instance of an InsightSmartClient continue retrieving
   * thumbnails?
   *
   * @return true if NOT stopping retrieval.
   */
  public boolean continueThumbRetrieval()
  {
    return continueThumbRetrieval;
  }

  /**
   * Should this instance of an InsightSmartClient continue retrieving
   * unique lists?
   *
   * @return true if NOT stopping retrieval.
   */
  public boolean continueUniqueListRetrieval()
  {
    return continueUniqueListRetrieval;
  }

  /**
   * Provide an InsightSmartClient-based utility for applications to get their
   * client IP address over the CollectionServer connection.
   * @param theKey the collection key of the connection to ask.
   * @return the client's IP address, or null.
   */
  public String getClientIP(CollectionKey theKey)
  {
    String clientIP = null;
    InsightRequest request = null;
    CollectionConnection cc;

    try
    {
      // An unknown or null key yields a null connection. The NullPointerException that follows is
      // caught, so this returns null.
      cc = getCollectionConnection(theKey);

      request =
          InsightRequest.newRequest(87, cc.tci, getLocalAddress());
      cc.oos.writeObject(request);
      cc.oos.flush();
      debugOut("Waiting for data.");
      // The reply is read only when waitForInput reports more than zero. Otherwise clientIP stays
      // null.
      if(waitForInput(cc) > 0)
        clientIP = (String) cc.ois.readObject();
    }
    catch(Exception exc)
    {
      debugOut("Exception in getClientIP():\n" +
                InsightUtilities.convertStackTraceToString(exc), 2);
      clientIP = null;
    }
    return clientIP;
  }

  /**
   * Get the local address of the first collection connection's socket.
   *
   * @return the local IP address, or "(none)".
   */
  public String getLocalAddress()
  {
    // This requires at least one connection: with none, get(0) throws, and every caller turns that
    // into its own caught exception. The address is always taken from the first connection,
    // whichever server the request goes to.
    CollectionConnection cc = (CollectionConnection) collectionConnections.get(0);

    InetAddress ia = cc.connectSocket.getLocalAddress();
    if (ia != null)
    {
      return ia.getHostAddress();
    }

    return "(none)";
  }

  /**
   * Method that allows all of the collection servers a chance to
   * start sessions to their collections.
   *
   * @see UserGroupSessionResults
   *
   * @return all of the trinity collection infos for which a session
   *         was started.
   */
  public Vector startSessions()
  {
    UserGroupSessionResults sessionResults = new UserGroupSessionResults();
    int commandType = 119;
    InsightRequest request;
    Vector trinityCollectionInfos = new Vector();
    CollectionConnection cc;
    Enumeration e = collectionConnections.elements();

    while(e.hasMoreElements())
    {
      cc = (CollectionConnection) e.nextElement();
      // The try is per connection, so a failure on one server still lets the others start
      // sessions. Only servers that report sessionStarted are returned.
      try
      {
        debugOut("Starting a session.", 3);

        request =
          InsightRequest.newRequest(commandType, cc.tci, getLocalAddress());

        request.addCollectionKeyParam(cc.tci);

        cc.oos.writeObject(request);
        cc.oos.flush();

        debugOut("Waiting for a response.", 3);
        if(waitForInput(cc) > 0)
        {
          sessionResults = (UserGroupSessionResults) cc.ois.readObject();

          if(sessionResults != null &&
            sessionResults.sessionStarted)
          {
            // The session results and profile ID are stored on the TCI before it is returned.
            // Later requests read the profile ID from cc.tci.
            cc.tci.sessionResults = sessionResults;
            cc.tci.setProfileID(sessionResults.profileID);
            trinityCollectionInfos.add(cc.tci);
          }
          else
          {
            debugOut("No available sessions on server.");
          }
        }

      }

      catch(Exception exc)
      {
        debugOut("Exception in startSessions(): " + exc, 2);
      }
    }

    return trinityCollectionInfos;
  }


  /**
   * Method to end all sessions of an InsightSmartClient in the collection(s)
   * being requested.
   */
  public void endSession()
  {
    int commandType = 120;
    InsightRequest request;
    CollectionConnection cc;
    Enumeration e = collectionConnections.elements();

    while(e.hasMoreElements())
    {
      cc = (CollectionConnection) e.nextElement();
      // No reply is read after the end-session request. Each connection has its own try, so one
      // failure does not stop the rest.
      try
      {
        debugOut("Ending session.", 3);
        request =
          InsightRequest.newRequest(commandType, cc.tci, getLocalAddress());

        request.addCollectionKeyParam(cc.tci);

        cc.oos.writeObject(request);
        cc.oos.flush();
      }
      catch(Exception exc)
      {
        debugOut("Exception in endSession(): " + exc, 2);
      }
    }

  }

  /**
   * Sends a keep-alive message with the session group name, the session
   * code key and the local address to every collection server.
   */
  public void sendKeepAlive()
  {
    CollectionConnection cc;

    // The try surrounds the whole loop, so an exception on one server stops keep-alives to every
    // later server. Unlike the other commands, this writes a raw int and objects rather than an
    // InsightRequest.
    try
    {
      Enumeration e = collectionConnections.elements();
      while(e.hasMoreElements())
      {
        cc = (CollectionConnection) e.nextElement();
        debugOut("Contacting collection server; keeping alive.", 3);
        cc.oos.writeInt(56);
        cc.oos.writeObject(cc.tci.sessionGroupName);
        cc.oos.writeObject(cc.tci.sessionCodeKey);
        cc.oos.writeObject(getLocalAddress());
        cc.oos.flush();
      }
    }
    catch(Exception exc)
    {
      debugOut("Exception in keepAlive().", 2);
    }
  }

  /**
   * Asks the collection servers to remove the thumbnail caches of the
   * given groups.
   *
   * @param groupInfos the GroupInformation instances whose caches are removed.
   */
  public void removeThumbnailCaches(Vector groupInfos)
  {
    GroupInformation gi;
    InsightRequest request;
    CollectionConnection cc;

    // A null groupInfos, or a group whose key matches no connection, throws inside the try and
    // ends the loop, so the remaining groups are not sent.
    try
    {
      for (int i = 0; i < groupInfos.size(); i++)
      {
        gi = (GroupInformation) groupInfos.get(i);
        debugOut("Remove thumbnail cache for group: " + gi.getGroupID());
        cc = getCollectionConnection(gi.getTci());
        request =
          InsightRequest.newRequest(80, cc.tci, getLocalAddress());
        request.addIntegerParam("GROUP_ID", gi.getGroupID());
        cc.oos.writeObject(request);
        cc.oos.flush();
      }
    }
    catch(Exception exc)
    {
      debugOut("Exception in removeThumbnailCaches(): " + exc, 2);
    }
  }

  /**
   * Asks the collection server to remove the thumbnail cache of the given group.
   *
   * @param gi the group whose cache is removed.
   */
  public void removeThumbnailCache(GroupInformation gi)
  {
    InsightRequest request;
    CollectionConnection cc;

    try
    {
      if (gi != null && gi.getTci() != null)
      {
        debugOut("Remove thumbnail cache for group: " + gi.getGroupID());
        // The null checks above do not cover a key that matches no connection. That case throws a
        // NullPointerException here, which is caught.
        cc = getCollectionConnection(gi.getTci());
        request =
          InsightRequest.newRequest(80, cc.tci, getLocalAddress());
        request.addIntegerParam("GROUP_ID", gi.getGroupID());
        cc.oos.writeObject(request);
        cc.oos.flush();
      }
    }
    catch(Exception exc)
    {
      debugOut("Exception in removeThumbnailCache(): " + exc, 2);
    }
  }

  /**
   * Retrieves the thumbnails named by the tally marks for each of the given
   * groups from the collection server of the group's collection.  The
   * <code>Collection Name</code> fields of the results are set to the name
   * of the collection they came from.
   *
   * @param tallyMarks  the ThumbnailTallyMarks naming the objects and images
   *                    to retrieve.
   * @param groupInfos the GroupInformation instances of the groups to retrieve.
   * @param fields the caption fields to retrieve for each thumbnail.
   *
   * @return an array of InsightSmartClientResults instances.
   */
  public InsightSmartClientResults[] getSpecifiedThumbnails(Vector tallyMarks,
                                                            Vector groupInfos,
                                                            FieldMapping[] fields)
  {
    GroupInformation gi;
    InsightRequest request;
    CollectionConnection cc;
    InsightSmartClientResults iscr;

    // Results of all collections.
    Vector iscrResults = new Vector();

    // Keep Collection Name metadata fields for filling in:
    Vector captionFields = InsightUtilities.toVector(fields);
    // Indices are computed once because every request below sends the same captionFields. They are
    // used as positions in each result's fieldData.
    Vector cNameFieldIndices = getCollectionNameFieldIndices(captionFields);

    Enumeration e = groupInfos.elements();
    while(e.hasMoreElements())
    {
      gi = (GroupInformation) e.nextElement();

      // Find the connection of this group's collection.
      cc = null;
      Enumeration e2 = collectionConnections.elements();
      while(e2.hasMoreElements())
      {
        CollectionConnection collectionConnection = (CollectionConnection) e2.nextElement();
        // The first connection whose key agrees with the group is used. Groups with no connection,
        // or with no matching tally marks, send no request.
        if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, gi.getTci()))
        {
          cc = collectionConnection;
          break;
        }
      }

      // Build the criteria from the tally marks of this collection.
      Vector criteria = new Vector();
      Enumeration e21 = tallyMarks.elements();
      while (cc != null && e21.hasMoreElements())
      {
        ThumbnailTallyMark tallyMark = (ThumbnailTallyMark) e21.nextElement();
        // Tally marks are matched only on institution and collection ID, ignoring case.
        if (tallyMark.getInstitutionID().equalsIgnoreCase(cc.tci.getInstitutionID()) &&
            tallyMark.getCollectionID().equalsIgnoreCase(cc.tci.getCollectionID()))
        {
          ObjectIndicatorFieldCriterion oifc = new ObjectIndicatorFieldCriterion();
          oifc.setObjectID(tallyMark.getObjectID());
          oifc.setImageID(tallyMark.getImageID());

          criteria.add(oifc);
        }
      }

      if(cc != null && criteria != null && criteria.size() > 0)
      {
        try
        {
          request =
            InsightRequest.newRequest(83, cc.tci, getLocalAddress());

          request.addCollectionKeyParam(cc.tci);
          request.addStringParam("COLLECTION_NAME", cc.tci.getCollectionName());
          request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
          request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
          request.addBooleanParam("EXCLUDE_SPS", false);

          // Required group IDs
          request.addIntegerParam("GROUP_ID", gi.getGroupID());

          // The caption fields
          request.addObjectParam("CAPTION_FIELDS", captionFields);

          // The objects and images to retrieve.
          request.addObjectParam("SEARCH_CRITERIA", criteria);

          cc.oos.writeObject(request);
          cc.oos.flush();

          debugOut("Waiting for data.");
          // Results are read only when the wait returns more than zero. A failure for one group is
          // caught, and the other groups are still processed.
          if(waitWhileKeepAlive(1, cc) > 0)
          {
            debugOut("Receiving data.", 3);

            Vector results = (Vector) cc.ois.readObject();
            for (int i = 0; i < results.size(); i++)
            {
              iscr = (InsightSmartClientResults) results.get(i);
              setCollectionName(iscr, cNameFieldIndices, cc.tci.getCollectionName());
              iscrResults.add(iscr);
            }
          }
        }
        catch(Exception exc)
        {
          debugOut("Exception in getSpecifiedThumbnails():\n" +
          InsightUtilities.getStackTrace(exc), 2);
        }
      }
    }

    // The array holds the results of all groups in group order. It is empty, never null, when
    // nothing was retrieved.
    InsightSmartClientResults[] toReturn = new InsightSmartClientResults[iscrResults.size()];
    iscrResults.copyInto(toReturn);

    return toReturn;
  }

}
