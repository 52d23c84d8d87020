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

/**
 * The basic Insight client class, which talks to one or more Insight
 * collection servers over object streams.
 */

public class InsightSmartClient implements InsightServicerCommands
{
    public static final int DEBUG_LEVEL = 3;
	public static final String COMPONENT_CODE = "ISC";
	public static final int DEFAULT_PORT_NUMBER = 2845;
	public static final int RESOLUTIONS = 8;

	protected static long WAIT_LIMIT = 30000;			// 30 seconds
	protected static final int WAIT_PAUSE = 200;

	public static int TOTAL_CONNECTIONS = 0;

	// special caption field stuff
	public static final String COLLECTION_NAME_THUMB_FIELD = "Collection Name";
	public static final int COLLECTION_NAME_THUMB_FIELD_ID = 0;
	public static final String NONE_THUMB_FIELD = "None";
	public static final int NONE_THUMB_FIELD_ID = -1;

	// switch indicating whether PROXY assumes field standards are synchronized
	public static boolean ASSUME_SYNCHRONIZED_FIELD_STANDARDS = false;

	//PROXY
	private static final ProxyPagingList proxyPagingList = new ProxyPagingList(0);	// size <= 0 ~~> PROXY_MODE disabled,
																					// size > 0 ~~> good to go

	protected static boolean usingPackageRemoverOutputSream = true;

	/**
	 * Internal debug write routine that prepends the component code, 
	 * then calls Debug.debugOut() to send to usual output buffers.
	 *
	 * @param	inString	the actual typed message that functions can go on.
	 */
	protected static void debugOut( String inString ) { debugOut( inString, DEBUG_LEVEL ); }
	protected static void debugOut( String inString, int severDebugLevel ) 
	{
		Debug.debugOut( COMPONENT_CODE+": "+inString, severDebugLevel );
	}

	/**
	 *
	 * Set limit before super-timeout kills operation.
	 */
	public static void setWaitLimit( long newLimit ) { WAIT_LIMIT = newLimit; }

	/**
	 *
	 * Get indices of any 'Collection Name' Thumbnail Fields in the FieldMappings.
	 */
	public static Vector getCollectionNameFieldIndices( Vector fieldMappings )
	{
		Vector theIndices = new Vector(0);
		FieldMapping fm = null;
		for( int i=0; (fieldMappings != null && i<fieldMappings.size()); i++ )
		{
			fm = (FieldMapping)fieldMappings.get(i);

			if( fm != null && fm.fieldID == COLLECTION_NAME_THUMB_FIELD_ID )
				theIndices.add( new Integer(i) );
		}
		return theIndices;
	}

	/**
	 *
	 * Get indices of any 'Collection Name' Thumbnail Fields in the FieldMappings.
	 */
	public static Vector getCollectionNameFieldIndices( FieldMapping[] fieldMappings )
	{
		Vector theIndices = new Vector(0);
		FieldMapping fm = null;
		for( int i=0; (fieldMappings != null && i<fieldMappings.length); i++ )
		{
			fm = fieldMappings[i];

			if( fm != null && fm.fieldID == COLLECTION_NAME_THUMB_FIELD_ID )
				theIndices.add( new Integer(i) );
		}
		return theIndices;
	}

	/**
	 *
	 * Set the values at the given indices in the SmartClientResults.
	 */
	public static void setCollectionName( InsightSmartClientResults iscr, Vector colNamesIndices, String collectionName )
	{
		if( iscr != null && iscr.fieldData != null )
		{
			Integer tempIndex = null;
			for( int i=0; (colNamesIndices != null && i<colNamesIndices.size()); i++ )
			{
				tempIndex = (Integer)colNamesIndices.get(i);
				if( tempIndex.intValue() >= 0 && tempIndex.intValue() < iscr.fieldData.length )
					iscr.fieldData[tempIndex.intValue()] = collectionName;
			}
		}
	}

	//PROXY.............................................................................

    /*
     *	PROXY comment:  size <= 0 disables PROXY SERVER MODE
     *					size > 0 ~~> PROXY SERVER MODE ready
     */
    public static void enableProxyServerMode( int size )
    {
		synchronized( proxyPagingList )
		{
			proxyPagingList.setMaxQueryListSize( size );
		}
	}

	public static void disableProxyServerMode()
	{
		synchronized( proxyPagingList )
		{
			proxyPagingList.setMaxQueryListSize( 0 );
		}
	}

	public static boolean isProxyServerMode()
	{
		boolean yes = false;
		synchronized( proxyPagingList )
		{
			yes = proxyPagingList.getMaxQueryListSize() > 0;
		}
		return yes;
	}
	// ..................................................................................


	public static void main( String args[] )
	{	
		Vector collections = new Vector();
		new InsightSmartClient( collections );
	}

	
	public static void setUsingPackageRemoverOutputStream( boolean usingPRemover )
	{
		usingPackageRemoverOutputSream = usingPRemover;
	}

	public static boolean isUsingPackageRemoverOutputStream()
	{
		return usingPackageRemoverOutputSream;
	}


	protected Vector collections;					// flattened list of TrinityCollectionInfos

	protected Vector failedConnections = new Vector(1);		// TrinityCollectionInfos that could not be connected
	protected Vector successfulConnections = new Vector(1);	// TrinityCollectionInfos that were connected
	protected Vector collectionConnections = new Vector(1);	// collection socket, Readers and Writers

	public boolean continueThumbRetrieval=true;
	public boolean continueUniqueListRetrieval = true;

	public int skippedThumbnails;
	public int tallyCount;
	public Vector thumbnailDistributions;





	/***********************************************************************************************************
	* BASIC COLLECTION MANIPULATION METHODS                                                                    *
	************************************************************************************************************/

	/**
	 *	Creates an InsightSmartClient with one or more collections.  
	 *  The constructor expects a list of collection infos, which is flattened
	 *  before connecting.
	 * Collections that cannot be connected are kept in the list of failed connections.
	 *
	 * @param collectionList the list of all servers to use in the greater collection, some of which might not exist or be accessible.
	 */ 
	public InsightSmartClient( List collectionList )
	{
		collections = VirtualCollectionInfo.flattenCollectionList( collectionList );

		for( int i=0; i<collections.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.get(i);
			CollectionConnection cc = createCollectionConnection( tci );
			if( cc == null )
				failedConnections.add( tci );
			else
			{
				collectionConnections.add( cc );
				successfulConnections.add( tci );
				TOTAL_CONNECTIONS = successfulConnections.size();
			}
		}
	}


	/**
	 * Creates an InsightSmartClient with a single TrinityCollectionInfo.
	 *
	 * @param collectionList the list of all servers to use in the greater collection, some of which might not exist or be accessible.
	 * @param collectionNameToMatch the CollectionKey of the collection to be used; only the matching collection gets connected.
	 */ 
	public InsightSmartClient( List collectionList, CollectionKey collectionNameToMatch )
	{
		collections = VirtualCollectionInfo.flattenCollectionList( collectionList );

		TrinityCollectionInfo tci = getTrinityCollectionInfo( collectionNameToMatch );
		if( tci != null )
		{
			CollectionConnection cc = createCollectionConnection( tci );
			if( cc == null )
				failedConnections.add( tci );
			else
			{
				collectionConnections.add( cc );
				successfulConnections.add( tci );
				TOTAL_CONNECTIONS = successfulConnections.size();
			}
		}
	}


	/**
	 *	Creates an InsightSmartClient with a single collection.  
	 *  The constructor expects the collection address and port
	 *  number.
	 *
	 * @param server the address of the collection server
	 * @param port the port through which to contact the collection server
	 */ 
	public InsightSmartClient( String server, int port )
	{
		this( new TrinityCollectionInfo( server, port ) );
	}

	/**
	 *	Creates an InsightSmartClient with a single collection.  
	 *  The constructor expects the information about the one collection
	 * for this trinity server.
	 *
	 * @param mainTrinityInfo the TrinityCollectionInfo for the single trinity collection to be served.
	 */ 
	public InsightSmartClient( TrinityCollectionInfo mainTrinityInfo )
	{
		this.collections = VirtualCollectionInfo.flattenSingleInfo( mainTrinityInfo );

		for( int i=0; i<collections.size(); i++ )
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collections.get(i);
			CollectionConnection cc = createCollectionConnection( tci );
			if( cc == null )
				failedConnections.add( mainTrinityInfo );
			else
			{
				collectionConnections.add( cc );
				successfulConnections.add( mainTrinityInfo );
				TOTAL_CONNECTIONS = successfulConnections.size();
			}
		}
	}





	/**
	 *	Creates the individual connection to a collection server.  This
	 * connection established the streams and sockets for DB and other
	 * interactions in a unified connection.
	 *
	 * @param tci the TrinityCollectionInfo for the collection to contact.
	 * @return a CollectionConnection connecting this client with the single collection.
	 */ 
	public CollectionConnection createCollectionConnection( TrinityCollectionInfo tci )
	{				
		try
		{
			debugOut("Creating collection connection for: "+tci.getCollectionName() );
			CollectionConnection cc = new CollectionConnection();
				
			debugOut("Connecting to "+tci.serverAddress+" on port "+tci.serverPort+".");
			cc.connectSocket = new Socket( tci.serverAddress, tci.serverPort );
			if( !usingPackageRemoverOutputSream )
				cc.connectSocket.setTcpNoDelay( true );
			debugOut("Creating streams.");
			cc.theInputStream = cc.connectSocket.getInputStream();
			cc.theOutputStream = cc.connectSocket.getOutputStream();

			debugOut("Creating output object stream.");
			cc.oos = usingPackageRemoverOutputSream ?
			InsightPkgRemoverOutputStream.getInstance( cc.theOutputStream) :
			new ObjectOutputStream( cc.theOutputStream );

			debugOut("Creating input object stream.");
			cc.ois = new InsightPkgSetterInputStream( cc.theInputStream );
				
			cc.tci = tci;

			// only hand out the connection if the socket and both streams exist
			if( cc.connectSocket != null && cc.oos != null && cc.ois != null )
				return cc;
			return null;
		}
		catch( Exception err )
		{
			debugOut( "Exception in createCollectionConnection(): "+err, 2 );
			return null;
		}
	}

	/**
	 *	Returns whether or not there are failed connections for this collection.
	 *
	 * @return true if there are no failed connectection; false, otherwise.
	 */
	public boolean areConnectionsGood()
	{
		return failedConnections.size() == 0;
	}

	/**
	 *	Returns whether or not there is a connection for the server collection
	 * described by the collection key.
	 *
	 * @param cKey  the CollectionKey dealing with the specific collection.
	 * @return true if a connection for this collection exists; false, otherwise.
	 */
	public boolean isConnectionGood( CollectionKey cKey )
	{
		return getCollectionConnection( cKey ) != null;
	}

	/**
	 *	Returns the list of collections for which no connection
	 * could be made.
	 *
	 * @return A list of TrinityCollectionInfo's for which we cannot get a connection.
	 */
	public Vector getFailedConnections()
	{
		return failedConnections;
	}

	/**
	 *	Returns the list of collections that were connected.
	 *
	 * @return A list of TrinityCollectionInfo's
	 */
	public Vector getSuccessfulConnections()
	{
		return successfulConnections;
	}

	/**
	 *	Closes all active connections to the collections, sending
	 * no-op zeros before each socket is closed.
	 */
	public void closeConnections()
	{
		debugOut("Requesting close connection to all collections.");

		Enumeration en = collectionConnections.elements();
		while( en.hasMoreElements() )
		{
			CollectionConnection cc = (CollectionConnection)en.nextElement();

			if( cc.oos != null )
			{
				try
				{
					// we are writing 0s as no-ops so as not to interfere with real packets
					for( int i=0; i<80; i++ )
						cc.oos.writeInt( 0 );
					cc.oos.flush();

					debugOut("Closing socket.");
					cc.connectSocket.close();
				}
				catch( Exception err )
				{
					debugOut( "Exception in closeConnections(): "+err, 2 );
				}
			}
		}
	}

	/**
	 * This function returns a CollectionConnection from those known to this
	 * client.
	 * 
	 * @return The first available CollectionConnection.  Null if no CollectionConnections exist;
	 */
	protected CollectionConnection getFirstCollectionConnection()
	{
		if( collectionConnections != null && collectionConnections.size() > 0 )
			return (CollectionConnection)collectionConnections.get(0);	
		return null;
	}


	/**
	 * This function returns a particular CollectionConnection based on the
	 * specifications in the CollectionKey.
	 * 
	 * @param cKey  the CollectionKey describing the collection for which we want a CollectionConnection.
     * @return The CollectionConnection for this collection.  Null if none available.
	 */
	protected CollectionConnection getCollectionConnection( CollectionKey cKey )
	{
		// if no key, assume no connection
		if( cKey != null )
		{
			CollectionConnection cc = null;

			for( int i=0; i<collectionConnections.size(); i++ )
			{
				cc = (CollectionConnection)collectionConnections.get(i);
				
				if( CollectionKeyDistributor.keysAgree( cc.tci, cKey ) )
					return cc;
			}
			
			debugOut( "The CollectionConnection for [InstitutionID = '"+cKey.getInstitutionID()+"', "+
				"CollectionID = '"+cKey.getCollectionID()+"', VCID = '"+cKey.getVCID()+"'] was not found.", 2 );
		}
		else
		{
			debugOut( "The CollectionConnection could not be found for CollectionKey: "+cKey, 2 );
		}
		return null;
	}


	/**
	 * This function returns a particular TrinityCollectionInfo based on the
	 * specifications in the CollectionKey.
	 * 
	 * @param cKey  the CollectionKey describing the collection for which we want a TrinityCollectionInfo.
	 * @return The TrinityCollectionInfo for this collection.  Null if none available.
	 */
	protected TrinityCollectionInfo getTrinityCollectionInfo( CollectionKey cKey )
	{
		// if no key, assume no TCI
		if( cKey != null )
		{
			TrinityCollectionInfo tci = null;

			for( int i=0; i<collections.size(); i++ )
			{
				tci = (TrinityCollectionInfo)collections.get(i);
				
				if( CollectionKeyDistributor.keysAgree( tci, cKey ) )
					return tci;
			}
			
			debugOut( "The TrinityCollectionInfo for [InstitutionID = '"+cKey.getInstitutionID()+"', "+
				"CollectionID = '"+cKey.getCollectionID()+"', VCID = '"+cKey.getVCID()+"'] was not found.", 2 );
		}
		else
		{
			debugOut( "The TrinityCollectionInfo could not be found for CollectionKey: "+cKey, 2 );
		}
		return null;
	}




	/***********************************************************************************************************
	* Methods concerning having condition variables. 
	************************************************************************************************************/




	/**
	 * Stop the retrieval of thumbnails and unique lists.
	 */
	public void stopRetrieval()
	{
		continueThumbRetrieval=false;
		continueUniqueListRetrieval = false;
	}

	/**
	 * Whether to continue retrieving thumbnails or not.
	 *
	 * @return true if retrieving more thumbnails requested; false, otherwise.
	 */
	public boolean continueThumbRetrieval()
	{
		return continueThumbRetrieval;
	}

	/**
	 * Whether to continue retrieving unique lists or not.
	 *
	 * @return true if retrieving more unique list results requested; false, otherwise.
	 */
	public boolean continueUniqueListRetrieval()
	{
		return continueUniqueListRetrieval;
	}





	/***********************************************************************************************************
	* COMMUNICATION TO AND FROM THE COLLECTIONS                                                                *
	************************************************************************************************************/



	/**
	 * This method returns the client's IP address (the machine running this application) as
	 * that will appear to the collection.
	 *
	 * @param cKey  the CollectionKey describing the collection for which to get the address.
	 */
	public String getClientIP( CollectionKey cKey )
	{
		String clientIP = null;

		try
		{
			CollectionConnection cc = getCollectionConnection( cKey );		

			InsightRequest igr = InsightRequest.newRequest( 87, 
			    cc.tci, getLocalAddress() );
			cc.oos.writeObject( igr );
			cc.oos.flush();

			debugOut("Waiting for data.");
	
			if( waitForInput( cc ) > 0 )
				clientIP = (String)cc.ois.readObject();
		}
		catch( Exception err )
		{
			debugOut("Exception in getClientIP():\n"+InsightUtilities.convertStackTraceToString(err), 2 );
			clientIP = null;
		}
		return clientIP;
	}

	/**
	 * Yes...funky location for this method...but useful
	 * here for debugging.  Returns the IP address 
	 * of the client machine as it goes out from the
	 * active connection.
	 * The local connectSocket of a collectionConnection
	 * must be open.
	 *
	 * @return the string representation of this client instance's address.
	 */
	public String getLocalAddress()
	{
		InetAddress ia = ((CollectionConnection)collectionConnections.get(0)).connectSocket.getLocalAddress();
		if( ia != null )
			return ia.getHostAddress();
		return "(none)";
	}


	/**
	 *	Starts a session with each connected collection.
	 *
	 * @return the TrinityCollectionInfos for which a session was started.
	 */ 
	public Vector startSessions()
	{
		UserGroupSessionResults ugsResults = null;
		Vector sessionTCIs = new Vector();
		Enumeration en = collectionConnections.elements();

		while( en.hasMoreElements() )
		{
			CollectionConnection cc = (CollectionConnection)en.nextElement();

			try
			{
				debugOut( "Starting a session.",3 );
	
				InsightRequest igr = InsightRequest.newRequest( 119, 
			    	cc.tci, getLocalAddress() );
				igr.addCollectionKeyParam( cc.tci );

				cc.oos.writeObject( igr );
				cc.oos.flush();

				debugOut( "Waiting for a response.",3 );

				if( waitForInput( cc ) > 0 )
				{
					ugsResults = (UserGroupSessionResults)cc.ois.readObject();

					if( ugsResults != null && ugsResults.sessionStarted == true )
					{
						cc.tci.sessionResults = ugsResults;
						cc.tci.setProfileID( ugsResults.profileID );
						sessionTCIs.add( cc.tci );
					}
					else
						debugOut("No available sessions on server.");
				}

			}
			catch( Exception err )
			{
	   			debugOut("Exception in startSessions(): "+err, 2);
			}
		}
		return sessionTCIs;
	}

	/**
	 *	Ends a session and closes its processes on the collection.
	 */ 
	public void endSession()
	{
		Enumeration en = collectionConnections.elements();
		while( en.hasMoreElements() )
		{
			CollectionConnection cc = (CollectionConnection)en.nextElement();

			try
			{
				debugOut("Ending session.",3 );

				InsightRequest igr = InsightRequest.newRequest( 120, cc.tci, 
				    getLocalAddress() );
				igr.addCollectionKeyParam( cc.tci );

				cc.oos.writeObject( igr );
				cc.oos.flush();
			}
			catch( Exception err )
			{
	   			debugOut("Exception in endSession(): "+err, 2);
			}
		}
	}

	/**
	 *	Sends keep alive message to the collection server to indicate that
	 * this client is still active.
	 */ 
	public void sendKeepAlive()
	{
		try
		{
			Enumeration en = collectionConnections.elements();
			while( en.hasMoreElements() )
			{
				CollectionConnection cc = (CollectionConnection)en.nextElement();

				debugOut( "Contacting collection server; keeping alive.", 3 ); 
				cc.oos.writeInt( 56 );
						// identify the session to be kept alive
						cc.oos.writeObject( cc.tci.sessionGroupName );
						cc.oos.writeObject( cc.tci.sessionCodeKey );
						cc.oos.writeObject( getLocalAddress() );
				cc.oos.flush();
			}
		}
		catch( Exception err )
		{
			debugOut( "Exception in keepAlive().", 2 );
		}
	}


	/**
	 *	Asks the collections of the given groups to remove the 
	 * caches of thumbnail images they have been maintaining for these groups.
	 *
	 * @param removeGroups The list of GroupInformations for which to remove the cache.
	 */ 
	public void removeThumbnailCaches( Vector removeGroups )
	{
		try
		{
			for( int i=0; i<removeGroups.size(); i++ )
			{
				GroupInformation gi = (GroupInformation)removeGroups.get( i );
	
				debugOut( "Remove thumbnail cache for group: "+gi.getGroupID() );
	
				CollectionConnection cc = getCollectionConnection( gi.getTci() );		

				InsightRequest igr = InsightRequest.newRequest( 80, 
				cc.tci, getLocalAddress() );
				igr.addIntegerParam( "GROUP_ID", gi.getGroupID() );
	
				cc.oos.writeObject( igr );
				cc.oos.flush();
			}
		}				
		catch( Exception err )
		{
			debugOut( "Exception in removeThumbnailCaches(): "+err, 2 );
		}
	}


	/**
	 *	Asks the collection of the given group to remove the cache of
	 * thumbnail images it has been maintaining for this group.
	 *
	 * @param removeGroup The GroupInformation for the group for which to remove the cache.
	 */ 
	public void removeThumbnailCache( GroupInformation removeGroup )
	{
		try
		{
			if( removeGroup != null && removeGroup.getTci() != null )
			{	
				debugOut( "Remove thumbnail cache for group: "+removeGroup.getGroupID() );
	
				CollectionConnection cc = getCollectionConnection( removeGroup.getTci() );		

				InsightRequest igr = InsightRequest.newRequest( 80, 
				cc.tci, getLocalAddress() );
				igr.addIntegerParam( "GROUP_ID", removeGroup.getGroupID() );
	
				cc.oos.writeObject( igr );
				cc.oos.flush();
			}
		}				
		catch( Exception err )
		{
			debugOut( "Exception in removeThumbnailCache(): "+err, 2 );
		}
	}



	/**
	 * This method retrieves thumbnails from any number of Collections returning an array of results.
	 *
	 * @param tallyMarks the list of objects/images for which to get thumbnails.
	 * @param groupInfos the GroupInformations whose collections are asked for thumbnails.
	 * @param cptnFields the caption fields to retrieve with each thumbnail.
	 * @return An array of InsightSmartClientResults.
	 */
	public InsightSmartClientResults[] getSpecifiedThumbnails( Vector tallyMarks, Vector groupInfos, FieldMapping[] cptnFields )
	{
		Vector resultsList = new Vector();
		GroupInformation gi = null;
		CollectionConnection cc = null;

		Vector useCaptionFields = InsightUtilities.toVector( cptnFields );
		Vector colNamesIndices = getCollectionNameFieldIndices( useCaptionFields );

		Enumeration en = groupInfos.elements();
		while( en.hasMoreElements() )
		{
			gi = (GroupInformation)en.nextElement();

			cc = null;
			Enumeration ids = collectionConnections.elements();
			while( ids.hasMoreElements() )
			{
				cc = (CollectionConnection)ids.nextElement();

				if( CollectionKeyDistributor.keysAgree( cc.tci, gi.getTci() ) )
					break;
				cc = null;
			}

			Vector criteria = new Vector();
			Enumeration trs = tallyMarks.elements();

			// only the tally marks belonging to this connection's collection are requested
			ThumbnailTallyMark iscr = null;
			while( cc != null && trs.hasMoreElements() )
			{
				iscr = (ThumbnailTallyMark)trs.nextElement();
				if( iscr.getInstitutionID().equalsIgnoreCase( cc.tci.getInstitutionID() ) &&
					iscr.getCollectionID().equalsIgnoreCase( cc.tci.getCollectionID() ) )
				{
					ObjectIndicatorFieldCriterion sc = new ObjectIndicatorFieldCriterion();
					sc.setObjectID( iscr.getObjectID() );
					sc.setImageID( iscr.getImageID() );
					criteria.add( sc );
				}
			}

			if( cc != null && criteria != null && criteria.size() > 0 )
			{
				try
				{
					InsightRequest igr = InsightRequest.newRequest( 83, 
	    					cc.tci, getLocalAddress() );
					igr.addCollectionKeyParam( cc.tci );
					igr.addStringParam( "COLLECTION_NAME", cc.tci.getCollectionName() );
					igr.addIntegerParam( "PROFILE_ID", cc.tci.getProfileID() );
					igr.addIntegerParam( "USER_COLLECTION", cc.tci.getUserCollection() );
					igr.addBooleanParam( "EXCLUDE_SPS", false );

					igr.addIntegerParam( "GROUP_ID", gi.getGroupID() );
					igr.addObjectParam( "CAPTION_FIELDS", useCaptionFields );
					igr.addObjectParam( "SEARCH_CRITERIA", criteria );
	
					cc.oos.writeObject( igr );
					cc.oos.flush();
	
					debugOut("Waiting for data.");
					if( waitWhileKeepAlive( 1, cc ) > 0 )
					{
						debugOut( "Receiving data.",3 );
						Vector results = (Vector)cc.ois.readObject(); 

						for( int i=0; i<results.size(); i++ )
						{
							InsightSmartClientResults result = (InsightSmartClientResults)results.get( i );
							setCollectionName( result, colNamesIndices, cc.tci.getCollectionName() );
							resultsList.add( result );
						}
					}
				}
				catch( Exception err )
				{
		   			debugOut("Exception in getSpecifiedThumbnails():\n"+InsightUtilities.getStackTrace(err), 2 );
				}
			}
		}
		InsightSmartClientResults[] realResults = new InsightSmartClientResults[resultsList.size()];
		resultsList.copyInto( realResults );
		return realResults;
	}

}
