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
import java.util.Hashtable;
import java.util.ArrayList;
import java.util.Collections;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.util.Locale;
import com.talrabex.insight.server.links.LinkFieldMapping;
import java.util.HashSet;
import java.util.Set;
import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.personalcollections.PersonalCollection;
import java.util.Map;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.ucb.FuzzyDateFieldCriterion;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import java.io.ByteArrayOutputStream;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import java.io.IOException;
import java.util.Iterator;
import javax.swing.ImageIcon;

/**
 * The basic Insight client class, which talks to one or more Insight
 * collection servers over object streams.
 */

public class InsightSmartClient implements InsightServicerCommands
{
    /**
     * DEBUG_LEVEL is the level the one-argument debugOut passes on.
     */
    public static final int DEBUG_LEVEL = 3;
	public static final String COMPONENT_CODE = "ISC";
	public static final int DEFAULT_PORT_NUMBER = 2845;
	public static final int RESOLUTIONS = 8;

	/**
	 * Default time limit in milliseconds for waitForInput and waitWhileKeepAlive. Several calls
	 * wait five times this, which is 150000 ms with the default. The field is static, so
	 * setWaitLimit changes it for every client in the process.
	 */
	protected static long WAIT_LIMIT = 30000;			// 30 seconds
	protected static final int WAIT_PAUSE = 200;

	/**
	 * This static count is overwritten with the successful connection count of whichever client
	 * connected last, and only when that client made at least one connection. With clients of 3
	 * and then 1 connections it reads 1.
	 */
	public static int TOTAL_CONNECTIONS = 0;

	// special caption field stuff
	public static final String COLLECTION_NAME_THUMB_FIELD = "Collection Name";
	/**
	 * Caption mappings whose fieldID equals this value get the collection name written into their
	 * result positions by setCollectionName, replacing whatever the server put there.
	 */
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
	/**
	 * Every message is prefixed with "ISC: " so this client's lines can be told apart in the
	 * shared debug output.
	 */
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
		// Positions are returned rather than mappings, so they index
		// InsightSmartClientResults.fieldData directly. A null vector gives an empty result and
		// null entries are skipped. For mappings with fieldIDs 5, 0, 7, 0 the result is [1, 3].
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
		// Same rule as the Vector form: positions of mappings whose fieldID is
		// COLLECTION_NAME_THUMB_FIELD_ID, and an empty result for a null array.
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
		// Nothing happens when the result, its fieldData or the index list is null. Positions
		// outside fieldData are skipped, so indices [0, 3] against a fieldData of length 3 only
		// write position 0. Every entry must be an Integer; any other type throws
		// ClassCastException out of this method.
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
		// The list is static and shared by every client, so mode changes and isProxyServerMode
		// lock on the same object. A size of 0 or less turns proxy mode off.
		synchronized( proxyPagingList )
		{
			proxyPagingList.setMaxQueryListSize( size );
		}
	}

	public static void disableProxyServerMode()
	{
		synchronized( proxyPagingList )
		{
			// Same effect as enableProxyServerMode(0).
			proxyPagingList.setMaxQueryListSize( 0 );
		}
	}

	public static boolean isProxyServerMode()
	{
		boolean yes = false;
		synchronized( proxyPagingList )
		{
			// Proxy mode is defined only by the list's maximum size being positive; there is no
			// separate flag.
			yes = proxyPagingList.getMaxQueryListSize() > 0;
		}
		return yes;
	}
	// ..................................................................................


	public static void main( String args[] )
	{	
		// With an empty list no connection is attempted.
		Vector collections = new Vector();
		new InsightSmartClient( collections );
	}

	
	public static void setUsingPackageRemoverOutputStream( boolean usingPRemover )
	{
		// The flag is read in createCollectionConnection, so a change only affects connections
		// created afterwards. Existing connections keep the stream they were built with.
		usingPackageRemoverOutputSream = usingPRemover;
	}

	public static boolean isUsingPackageRemoverOutputStream()
	{
		return usingPackageRemoverOutputSream;
	}


	/**
	 * Filled in the constructors and not changed later by this class. getCollectionCount counts
	 * it, including collections that failed to connect.
	 */
	protected Vector collections;					// flattened list of TrinityCollectionInfos

	/**
	 * Each connection attempt adds one entry to either failedConnections or successfulConnections.
	 * collectionConnections gains an entry whenever successfulConnections does, so those two stay
	 * the same length and in the same order.
	 */
	protected Vector failedConnections = new Vector(1);		// TrinityCollectionInfos that could not be connected
	protected Vector successfulConnections = new Vector(1);	// TrinityCollectionInfos that were connected
	/**
	 * Key lookups scan this vector in order and take the first connection whose key agrees, so the
	 * order decides which connection serves a key that several connections match. Index 0 is the
	 * connection that getLocalAddress and the single-collection methods use.
	 */
	protected Vector collectionConnections = new Vector(1);	// collection socket, Readers and Writers

	/**
	 * These flags are public and not volatile. stopRetrieval clears both, and no method in this
	 * class sets them back to true. After a stop, every getThumbnails call therefore returns an
	 * empty array at once until a caller sets continueThumbRetrieval to true again.
	 */
	public boolean continueThumbRetrieval=true;
	public boolean continueUniqueListRetrieval = true;

	/**
	 * getDistributionIndexes writes skippedThumbnails and tallyCount, and getRelevantTallyMarks
	 * reads skippedThumbnails. The two calls must run on the same instance with no other
	 * distribution calculation between them.
	 */
	public int skippedThumbnails;
	public int tallyCount;
	/**
	 * Holds the distributions of the last thumbnail search; each search replaces it at the start.
	 */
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
		// Each flattened info is tried in turn. A failure is recorded and the loop goes on, so one
		// unreachable server does not stop the others. Connecting is sequential, so the
		// constructor takes as long as all the socket connects together.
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
		// Only the info whose key agrees with collectionNameToMatch is connected. When none
		// agrees, or the key is null, both lists stay empty and no connection exists. Methods that
		// use connection 0 then fail inside their catch blocks, or throw where getLocalAddress is
		// called outside a try.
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
		// Builds a one-entry info for the address and port and delegates to the single-info
		// constructor.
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
		// Unlike the list constructors, both result lists record mainTrinityInfo for every
		// flattened entry, while each connection's tci is the flattened entry it was built from.
		// Key lookups use cc.tci, so they match the flattened entries.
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
		// Any exception, whether from the connect or from building a stream, is logged and gives
		// null, which the constructors record as a failed connection.
		try
		{
			debugOut("Creating collection connection for: "+tci.getCollectionName() );
			CollectionConnection cc = new CollectionConnection();
				
			debugOut("Connecting to "+tci.serverAddress+" on port "+tci.serverPort+".");
			// The connect blocks with no timeout set here.
			cc.connectSocket = new Socket( tci.serverAddress, tci.serverPort );
			// Nagle's algorithm is switched off only with the plain ObjectOutputStream, so each
			// small flushed request goes out at once instead of waiting to be merged with later
			// writes.
			if( !usingPackageRemoverOutputSream )
				cc.connectSocket.setTcpNoDelay( true );
			debugOut("Creating streams.");
			cc.theInputStream = cc.connectSocket.getInputStream();
			cc.theOutputStream = cc.connectSocket.getOutputStream();

			debugOut("Creating output object stream.");
			// Keep the output stream ahead of the input stream. A standard ObjectOutputStream
			// sends its header when built, and a standard ObjectInputStream waits in its
			// constructor for the peer's header. Creating the input side first at both ends would
			// stall both.
			cc.oos = usingPackageRemoverOutputSream ?
			InsightPkgRemoverOutputStream.getInstance( cc.theOutputStream) :
			new ObjectOutputStream( cc.theOutputStream );

			debugOut("Creating input object stream.");
			cc.ois = new InsightPkgSetterInputStream( cc.theInputStream );
				
			// The info is attached only after every stream exists.
			cc.tci = tci;

			// only hand out the connection if the socket and both streams exist
			if( cc.connectSocket != null && cc.oos != null && cc.ois != null )
				return cc;
			return null;
		}
		catch( Exception err )
		{
			debugOut( "Exception in createCollectionConnection(): "+err, Debug.MEDIUM );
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
		// Also true for a client that had no collections at all, or whose key matched nothing,
		// because only failures are recorded. A true result does not mean that any connection
		// exists.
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
		// A null key gives false. Only the connection list is checked, so a connection whose
		// socket has since been closed still counts as good.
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
		// The returned vector is the client's own field, not a copy; changes the caller makes
		// change this client's record.
		return failedConnections;
	}

	/**
	 *	Returns the list of collections that were connected.
	 *
	 * @return A list of TrinityCollectionInfo's
	 */
	public Vector getSuccessfulConnections()
	{
		// As with getFailedConnections, the live field is returned.
		return successfulConnections;
	}

	/**
	 *	Closes all active connections to the collections, sending
	 * no-op zeros before each socket is closed.
	 */
	public void closeConnections()
	{
		debugOut("Requesting close connection to all collections.");

		// Closed connections stay in collectionConnections, so later requests through them fail on
		// write and end in the callers' catch blocks.
		Enumeration en = collectionConnections.elements();
		while( en.hasMoreElements() )
		{
			CollectionConnection cc = (CollectionConnection)en.nextElement();

			// A connection without an object output stream is skipped, and its socket is left
			// open.
			if( cc.oos != null )
			{
				// There is one try per connection, so a write failure on one server is logged and
				// the loop still closes the others. A connection whose writes fail is not closed,
				// because the close follows the writes inside the same try.
				try
				{
					// we are writing 0s as no-ops so as not to interfere with real packets
					for( int i=0; i<80; i++ )
						cc.oos.writeInt( 0 );
					// The flush pushes the 320 bytes of zeros out before the socket closes;
					// closing first could drop what is still buffered in the object stream.
					cc.oos.flush();

					debugOut("Closing socket.");
					cc.connectSocket.close();
				}
				catch( Exception err )
				{
					debugOut( "Exception in closeConnections(): "+err, Debug.MEDIUM );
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
		// Returns null for an empty list rather than throwing, unlike the many methods that call
		// collectionConnections.get(0) directly.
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
			// Most request methods use the returned connection without a null check. An unmatched
			// key therefore ends as a NullPointerException in their catch block, and they return
			// their default value.
			CollectionConnection cc = null;

			for( int i=0; i<collectionConnections.size(); i++ )
			{
				cc = (CollectionConnection)collectionConnections.get(i);
				
				// The first agreeing connection wins, even if a later one also agrees.
				if( CollectionKeyDistributor.keysAgree( cc.tci, cKey ) )
					return cc;
			}
			
			debugOut( "The CollectionConnection for [InstitutionID = '"+cKey.getInstitutionID()+"', "+
				"CollectionID = '"+cKey.getCollectionID()+"', VCID = '"+cKey.getVCID()+"'] was not found.", Debug.MEDIUM );
		}
		else
		{
			debugOut( "The CollectionConnection could not be found for CollectionKey: "+cKey, Debug.MEDIUM );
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
			// Every flattened collection is searched, connected or not, so a returned info does
			// not mean a connection exists for it.
			TrinityCollectionInfo tci = null;

			for( int i=0; i<collections.size(); i++ )
			{
				tci = (TrinityCollectionInfo)collections.get(i);
				
				if( CollectionKeyDistributor.keysAgree( tci, cKey ) )
					return tci;
			}
			
			debugOut( "The TrinityCollectionInfo for [InstitutionID = '"+cKey.getInstitutionID()+"', "+
				"CollectionID = '"+cKey.getCollectionID()+"', VCID = '"+cKey.getVCID()+"'] was not found.", Debug.MEDIUM );
		}
		else
		{
			debugOut( "The TrinityCollectionInfo could not be found for CollectionKey: "+cKey, Debug.MEDIUM );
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
		// Only the flags change. The wait loops in this class notice at their next poll, once a
		// second for thumbnails and every 200 ms for unique lists. No stream is closed and nothing
		// is cancelled on the server.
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
		// An unknown key or a timeout gives null. The request carries the address of connection 0
		// from getLocalAddress, not of the connection the key selects.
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
			debugOut("Exception in getClientIP():\n"+InsightUtilities.convertStackTraceToString(err), Debug.MEDIUM );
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
		// Always reads connection 0. With no connections, Vector.get throws
		// ArrayIndexOutOfBoundsException, and nearly every request method calls this.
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
		// Sessions are started one connection at a time, each inside its own try, so a failure on
		// one server only leaves that server out of the result.
		UserGroupSessionResults ugsResults = null;
		Vector sessionTCIs = new Vector();
		Enumeration en = collectionConnections.elements();

		while( en.hasMoreElements() )
		{
			CollectionConnection cc = (CollectionConnection)en.nextElement();

			try
			{
				debugOut( "Starting a session.",Debug.HIGH );
	
				InsightRequest igr = InsightRequest.newRequest( 119, 
			    	cc.tci, getLocalAddress() );
				igr.addCollectionKeyParam( cc.tci );

				cc.oos.writeObject( igr );
				cc.oos.flush();

				debugOut( "Waiting for a response.",Debug.HIGH );

				if( waitForInput( cc ) > 0 )
				{
					// The reply must be a UserGroupSessionResults; anything else becomes a
					// ClassCastException that is caught below.
					ugsResults = (UserGroupSessionResults)cc.ois.readObject();

					if( ugsResults != null && ugsResults.sessionStarted == true )
					{
						// The session results and profile ID are kept on the connection's info,
						// where later requests read PROFILE_ID.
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
	   			debugOut("Exception in startSessions(): "+err, Debug.MEDIUM);
			}
		}
		// Holds only the infos whose session started. A server that timed out or refused is left
		// out, noted only in the log.
		return sessionTCIs;
	}

	/**
	 *	Ends a session and closes its processes on the collection.
	 */ 
	public void endSession()
	{
		// Nothing is read back, so the caller cannot learn whether a session ended. Each
		// connection has its own try.
		Enumeration en = collectionConnections.elements();
		while( en.hasMoreElements() )
		{
			CollectionConnection cc = (CollectionConnection)en.nextElement();

			try
			{
				debugOut("Ending session.",Debug.HIGH );

				InsightRequest igr = InsightRequest.newRequest( 120, cc.tci, 
				    getLocalAddress() );
				igr.addCollectionKeyParam( cc.tci );

				cc.oos.writeObject( igr );
				cc.oos.flush();
			}
			catch( Exception err )
			{
	   			debugOut("Exception in endSession(): "+err, Debug.MEDIUM);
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
			// This uses the raw int form, not an InsightRequest. One try wraps the whole loop, so
			// a failure on one connection skips the keep-alive for every connection after it.
			// Nothing is read back.
			Enumeration en = collectionConnections.elements();
			while( en.hasMoreElements() )
			{
				CollectionConnection cc = (CollectionConnection)en.nextElement();

				debugOut( "Contacting collection server; keeping alive.", Debug.HIGH ); 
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
			debugOut( "Exception in keepAlive().", Debug.MEDIUM );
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
			// One try wraps the loop, so the first failure stops the remaining groups. That
			// includes a group whose key matches no connection. A null vector throws inside the
			// try and is only logged.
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
			debugOut( "Exception in removeThumbnailCaches(): "+err, Debug.MEDIUM );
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
			// A null group, or one without an info, sends nothing. An unmatched key ends in the
			// catch.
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
			debugOut( "Exception in removeThumbnailCache(): "+err, Debug.MEDIUM );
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
		// Each group gets its own request with only its collection's marks. Results are
		// concatenated in group order, so the array is not sorted across collections.
		Vector resultsList = new Vector();
		GroupInformation gi = null;
		CollectionConnection cc = null;

		// colNamesIndices is computed from the same caption list that is sent, so its positions
		// line up with fieldData in the results.
		Vector useCaptionFields = InsightUtilities.toVector( cptnFields );
		Vector colNamesIndices = getCollectionNameFieldIndices( useCaptionFields );

		Enumeration en = groupInfos.elements();
		while( en.hasMoreElements() )
		{
			gi = (GroupInformation)en.nextElement();

			// cc stays null when no connection agrees with the group's key, and the group is then
			// skipped.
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
				// Marks are matched by institution and collection ID only, ignoring case and VCID,
				// unlike keysAgree. These calls are outside the try, so a mark with a null
				// institution or collection ID makes the whole method throw.
				if( iscr.getInstitutionID().equalsIgnoreCase( cc.tci.getInstitutionID() ) &&
					iscr.getCollectionID().equalsIgnoreCase( cc.tci.getCollectionID() ) )
				{
					ObjectIndicatorFieldCriterion sc = new ObjectIndicatorFieldCriterion();
					sc.setObjectID( iscr.getObjectID() );
					sc.setImageID( iscr.getImageID() );
					criteria.add( sc );
				}
			}

			// criteria is never null here. A group with no matching marks sends no request.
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
					// The keep-alive wait lets a slow server hold the call past WAIT_LIMIT for as
					// long as it keeps sending KeepAliveMessages. A timeout leaves this group
					// without results.
					if( waitWhileKeepAlive( 1, cc ) > 0 )
					{
						debugOut( "Receiving data.",Debug.HIGH );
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
		   			debugOut("Exception in getSpecifiedThumbnails():\n"+InsightUtilities.getStackTrace(err), Debug.MEDIUM );
				}
			}
		}
		// copyInto fills the array in resultsList order.
		InsightSmartClientResults[] realResults = new InsightSmartClientResults[resultsList.size()];
		resultsList.copyInto( realResults );
		return realResults;
	}

                    //number missing/problem thumbs

  /**
   * Retrieves the thumbnails associated with the given search in the collections of the
   * given listeners.  This variant takes two arrays of FieldMapping objects, one array for
   * fields required to be in the query and one array for fields that are not required.
   * <P>
   * If every collection already has a thumbnail distribution, those distributions are used.
   * Otherwise a <code>QueryGetter</code> is started for each collection to query it, and the
   * method waits until all of them are done.  The distributions are then turned into tally
   * marks, and a <code>ThumbnailGetter</code> for each collection retrieves the thumbnails
   * for the tally marks selected for that collection.
   *
   * @param maxThumbs             passed to the calculation of the distribution indexes and
   *                              to the selection of the relevant tally marks.
   * @param pageSize              passed to the retrieval and selection of the tally marks.
   * @param queryText             the text handed to each <code>QueryGetter</code>.
   * @param andFields             an array of FieldMappings required to be in the query.
   * @param orFields              an array of FieldMappings that are not required to be in the query.
   * @param keywords              the search keywords.
   * @param delete                passed negated to the <code>ThumbnailQuery</code>.
   * @param maxTallyMarks         passed to the <code>ThumbnailQuery</code>.
   * @param listeners             a Vector of <code>ResultsProgressListener</code> objects.
   * @return                      an array of <code>InsightSmartClientResults</code> objects, an
   *                              empty array if retrieval was stopped during the search, or
   *                              <code>null</code> if retrieval was stopped afterwards.
   *
   * @see                         InsightSmartClientResults
   */
  @SuppressWarnings("deprecation")
	public InsightSmartClientResults[] getThumbnails (int maxThumbs, int pageSize, String queryText, FieldMapping[] andFields, FieldMapping[] orFields, List keywords, boolean delete, int maxTallyMarks, Vector listeners)
  {
    CollectionConnection retrievedCollectionConnection = null;
    int dynamicTallyIndexes[];
    Integer currentIndex;
    Hashtable dynamicIndexTable;
    // The thumbnail collector is local to this call, while thumbnailDistributions and the counters
    // below are shared by every call on this instance.
    ThumbnailResultCollector thumbnailResultContainer = new ThumbnailResultCollector();
    QueryResultCollector queryResultContainer = new QueryResultCollector();
    // These are instance fields reset at the start of every call, so two calls on the same
    // instance share them.
    thumbnailDistributions = new Vector();
    Vector selectedTallyMarks = new Vector();
    Vector totalTallyMarks = new Vector();
    skippedThumbnails = 0;
    tallyCount = 0;
    // getLocalAddress runs before the try, so with no connections this method throws instead of
    // returning an empty array.
    String localAddress = getLocalAddress();
    Hashtable proxyAddresses = new Hashtable();
    // The mode is read once, so the finish() call in the finally block matches the adds made in
    // this call even if the mode changes meanwhile.
    boolean proxyServerMode = isProxyServerMode();

    // This stays true only if every listener with a matching connection already has a
    // distribution. A listener with no matching connection is skipped and does not force a query.
    boolean dynamicThumbnailDistributionAvailable = true;
    Vector queryGetters = new Vector();

    try
    {
      // Check stop retrieval.
      if (!continueThumbRetrieval())
      {
        // This is checked before any listener is touched, so a client that is already stopped
        // contacts no server and gets an empty array.
        throw new StopRetrievalException();
      }

      // Convert the array of fields to a Vector (the result is not used).
      InsightUtilities.toVector(andFields);

      // Loop through our listeners and collect the known distributions
      Enumeration listenerEnumerator = listeners.elements();
      // Listeners are handled in vector order in all four passes. Each pass repeats the connection
      // lookup rather than reusing the first pass's result.
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          // The first connection whose key agrees with the listener's group is used, and later
          // matches are ignored. The same lookup is repeated in each pass below.
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
             listener.getGroupInfo().getThumbnailDistribution();
          if(dynamicThumbnailDistribution == null)
          {
            // A distribution is missing: drop the collected ones and query
            // every collection instead.
            dynamicThumbnailDistributionAvailable = false;
            queryResultContainer.clearResults();
            // The break leaves the whole listener loop. One missing distribution therefore
            // discards every distribution collected so far, and all collections are queried
            // instead. The totalRecords already set on earlier connections from their
            // distributions stays in place.
            break;
          }
          // getRecordCount sums totalRecords, so it is set from the stored distribution even
          // though no query runs on this path.
          retrievedCollectionConnection.totalRecords = dynamicThumbnailDistribution.totalCount;
          queryResultContainer.addResult(dynamicThumbnailDistribution);

          debugOut("Found distribution for collection " + retrievedCollectionConnection.tci.collectionName + ":");
          for(int i = 0; i < dynamicThumbnailDistribution.tally.length; i++)
          {
            debugOut(" " + dynamicThumbnailDistribution.tally[i]);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
        }
      }

      if(!dynamicThumbnailDistributionAvailable)
      {
    	  // keywords is dereferenced only on this query path, so it must be non-null whenever a
    	  // distribution is missing. It is converted once, and the same array goes to every query.
    	  Object[] keywordsArray = keywords.toArray();

    	  listenerEnumerator = listeners.elements();
    	  while (listenerEnumerator.hasMoreElements())
    	  {
    		  // Check stop retrieval.
    		  if (!continueThumbRetrieval())
    		  {
    			  throw new StopRetrievalException();
    		  }

    		  ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
    		  retrievedCollectionConnection = null;

    		  Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
    		  while (collectionConnectionsEnumerator.hasMoreElements())
    		  {
    			  CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
    			  if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
    			  {
    				  retrievedCollectionConnection = collectionConnection;
    				  break;
                }
              }

            if (retrievedCollectionConnection != null)
            {
            	// A single collection that cannot search the KEYWORDS field ends retrieval for
            	// every collection. stopRetrieval() is called first, and the catch below turns the
            	// throw into an empty result array.
            	if(ThumbnailQuery.isKeywordsFieldSearch(keywordsArray) && !retrievedCollectionConnection.tci.supportsKeywordsFieldSearching)
            	{
            		debugOut("Error in getThumbnails(): " + retrievedCollectionConnection.tci.getCollectionName() + " does not support KEYWORDS in data field search", Debug.MEDIUM);
            		stopRetrieval();
            		throw new StopRetrievalException();
            	}

            	// serverContacted is only called for listeners that have a matching connection.
            	listener.serverContacted(true);
            	// The query receives the negation of delete.
            	ThumbnailQuery thumbnailQuery = new ThumbnailQuery(
            			new CollectionKeyWrapper(retrievedCollectionConnection.tci.getInstitutionID(),
            					retrievedCollectionConnection.tci.getCollectionID(),
            					retrievedCollectionConnection.tci.getVCID()),
            					retrievedCollectionConnection.tci.getCollectionName(),
            					listener.getGroupInfo().getGroupID(),
            					andFields,
            					orFields,
            					keywordsArray,
            					!delete,
            					maxTallyMarks,
            					retrievedCollectionConnection.tci.getProfileID(),
            					retrievedCollectionConnection.tci.getUserCollection(),
            					retrievedCollectionConnection.tci.isPersonalCollection());

            	listener.getGroupInfo().setThumbnailQuery(thumbnailQuery);

            	if(InsightVersion.isBetweenVersions(retrievedCollectionConnection.tci.getServerVersion(),
            			new InsightVersion(3,10,9),
            			new InsightVersion(3,50,0)))
            	{
            		// For servers in this version range, the group info keeps the dynamic wrapper,
            		// and the QueryGetter below reads the query back from the group info. The
            		// paging list below still receives the unwrapped thumbnailQuery.
            		listener.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbnailQuery));
            	}

            	// In proxy server mode the query is registered in the paging
            	// list and its paging ID is appended to the local address.
            	if(proxyServerMode)
            	{
            		// The paging list is static, so its IDs come from one list shared by every
            		// InsightSmartClient.
            		int pagingInstanceID = proxyPagingList.add(retrievedCollectionConnection,
            				thumbnailQuery);

                	// With paging IDs 4 and 7, the first QueryGetter gets "addr(4)" and the
                	// second "addr(7)". Each collection's address is also what the later passes
                	// hand to getCollectionSpecificTallyMarks and to its ThumbnailGetter.
                	proxyAddresses.put(retrievedCollectionConnection, localAddress + "(" + pagingInstanceID + ")");
            	}

            	QueryGetter queryGetter = new QueryGetter(listener.getGroupInfo().getThumbnailQuery(), retrievedCollectionConnection.tci, retrievedCollectionConnection, proxyAddresses.containsKey(retrievedCollectionConnection) ? (String)proxyAddresses.get(retrievedCollectionConnection) : localAddress, listener, queryResultContainer, queryText);
            	queryGetters.add(queryGetter);
            	queryGetter.start();

            }
            else
            {
              debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
            }
          }

          // This polls once a second until every started QueryGetter has reported to the
          // collector. If retrieval is stopped in the meantime, stop() and removeClient() are
          // called once for each getter before throwing.
          while (!queryResultContainer.doneCollecting())
          {
            //sleep every second to let other threads do work
        	Thread.sleep(1000);

            // Stop the query threads if retrieval was stopped
        	if (!continueThumbRetrieval())
            {
        	  debugOut("Stopping QueryGetter threads.");
          	  for(int i=0; i<queryGetters.size(); i++)
          	  {
          	    QueryGetter currentQueryGetter = (QueryGetter)queryGetters.get(i);
          		currentQueryGetter.stop();
          		queryResultContainer.removeClient();
        	  }
                throw new StopRetrievalException();
          }
        }
      }

      // This holds either the distributions the listeners already had or the ones the QueryGetters
      // collected, never a mix.
      thumbnailDistributions = queryResultContainer.getResults();

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        if(thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
              (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
          // A null tally becomes an empty array, so getDistributionIndexes can take its length.
          // Entries of other types are left unchanged.
          if(dynamicThumbnailDistribution.tally == null){dynamicThumbnailDistribution.tally = new DynamicDistributionBucketInfo[0];}
        }
      }

      // The result should hold one index per distribution, in the same order; this is checked just
      // below.
      dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, maxThumbs);
      // Sized for one entry per distribution.
      dynamicIndexTable = new Hashtable(thumbnailDistributions.size());

      // Check if the number of thumbnail distributions is equal to the length of our
      // tally mark indexes.
      if(dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size())
      {
    	  // Indexes must pair one-to-one, by position, with thumbnailDistributions, because the
    	  // table below stores each distribution with the index at its position. This is not a
    	  // StopRetrievalException, so the catch only logs it. The method then returns whatever
    	  // the thumbnail collector holds, and no ThumbnailGetter has been started.
    	  throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
      }

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        // Each index is keyed by the distribution object itself, so the per-listener lookup below
        // depends on that object's equality.
        dynamicIndexTable.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));
      }

      debugOut("Got tallyIndexes.");

      //Now that we know the thumbnailDistribution for each collection...
      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          // serverContacted and findingPage are called before the tally lookup, so a listener
          // hears that a page is being found even when no index turns up for its distribution.
          listener.serverContacted(true);
          listener.findingPage();
          Vector tm = null;

          // Initialize currentIndex to null; just in case an error occurs.
          currentIndex = null;

          // Look up the tally index calculated for this collection's
          // distribution.
          if(listener.getGroupInfo().getThumbnailDistribution() != null)
          {
            // Hashtable.get throws on a null key, hence the null check above. The lookup only
            // finds an index when this listener's distribution equals one of the collected
            // results. Otherwise currentIndex stays null and this collection adds no tally marks.
            currentIndex = ((Integer)dynamicIndexTable.get(listener.getGroupInfo().getThumbnailDistribution()));
          }

          // Get the tally marks for the current collection.
          if(currentIndex != null)
          {
            debugOut(retrievedCollectionConnection.tci.getCollectionName() + " -> " + currentIndex.intValue());

            // currentIndex is unboxed to the int parameter. It is the bucket position
            // getDistributionIndexes chose in this collection's distribution, and pageSize goes as
            // LENGTH.
            tm = getCollectionSpecificTallyMarks(
              currentIndex, pageSize, listener.getGroupInfo(),
              retrievedCollectionConnection.tci,
              retrievedCollectionConnection, proxyAddresses.containsKey(retrievedCollectionConnection) ? (String)proxyAddresses.get(retrievedCollectionConnection) : localAddress);
          }
          else
          {
            debugOut("Could not find tally index for " + retrievedCollectionConnection.tci.getCollectionName());
          }

          if (tm != null)
          {
            debugOut("tm.size(): " + tm.size());
            // Make sure we get all the tally marks into one vector.
            for(int i = 0; i < tm.size(); i++)
            {
              totalTallyMarks.add((ThumbnailTallyMark)tm.get(i));
            }
          }
          else
          {
            debugOut("No TTMs returned from collection [" +
               retrievedCollectionConnection.tci.getInstitutionID() + ", " +
               retrievedCollectionConnection.tci.getCollectionID() + "].");
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
        }
      }

      // Selection runs over the marks of all collections together, so each collection's share of
      // maxThumbs is decided here. The marks are then split back out by collection key below.
      selectedTallyMarks = getRelevantTallyMarks(
         maxThumbs, pageSize, totalTallyMarks);

      debugOut("Size of selectedTallyMarks: " + selectedTallyMarks.size(), Debug.HIGH);

      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          // Pick-out all TTMs returned from this collection.
          Vector collectionSpecificTallyMarks = new Vector();
          for (int i=0; i<selectedTallyMarks.size(); i++)
          {
            ThumbnailTallyMark ttm = (ThumbnailTallyMark)selectedTallyMarks.get(i);
            // Marks are routed back to a collection by key agreement. A mark whose key agrees with
            // no matched connection is never passed to a getter.
            if (CollectionKeyDistributor.keysAgree(ttm, retrievedCollectionConnection.tci)) {
              collectionSpecificTallyMarks.add(ttm);
            }
          }

          debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());

          // A collection with no selected marks gets no ThumbnailGetter.
          if (collectionSpecificTallyMarks.size() > 0)
          {
            debugOut("About to create ThumbnailGetter, asking for "
                     + collectionSpecificTallyMarks.size() + " thumbs", Debug.HIGH);
            ThumbnailGetter thumbnailGetter =
               new ThumbnailGetter(
                  collectionSpecificTallyMarks, listener,
                  thumbnailResultContainer, retrievedCollectionConnection, this, proxyAddresses.containsKey(retrievedCollectionConnection) ? (String)proxyAddresses.get(retrievedCollectionConnection) : localAddress);
            // Getters run concurrently and all feed the shared collector. The wait after this pass
            // reads the continueThumbRetrieval field directly, once a second.
            thumbnailGetter.start();
            debugOut("ThumbnailGetter started", Debug.HIGH);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
        }
      }

      //sleep every second to let other threads do work
      while (!thumbnailResultContainer.doneCollecting() && continueThumbRetrieval)
        Thread.sleep(1000);
    }
    catch (Exception e)
    {
      // Only a stop yields an empty array. Any other exception is logged, and execution falls
      // through to the final check, which returns the results collected so far. The finally block
      // runs on both paths.
      if (e instanceof StopRetrievalException)
      {
        // Retrieval was stopped; return an empty array of results instead.
        return(new InsightSmartClientResults[0]);
      }

      // Non-stop exceptions end up here and are logged, including the index mismatch thrown above.
      debugOut("Exception in getThumbnails():\n" +
               InsightUtilities.getStackTrace(e), Debug.MEDIUM);
    }
    finally
    {
      // Check if we need to clean up the paging list.
      if(proxyServerMode)
      {
        // This runs on every exit, including the early return in the catch, so finish() is called
        // even when retrieval stops.
        proxyPagingList.finish();
      }
    }

    // Check stop retrieval.
    if (continueThumbRetrieval())
    {
      // This is reached after the thumbnail wait finishes, or after a non-stop exception that was
      // logged. In either case the collector's current results are returned.
      return (thumbnailResultContainer.getResults());
    }
    else
    {
      // Retrieval was stopped after the catch could see it, for example during the thumbnail wait.
      // Callers get null here, but an empty array for a stop thrown inside the try.
      return (null);
    }
  }



  /**
   * Retrieves the thumbnails associated with the given search in the collections of the
   * given listeners.  This variant takes one array of FieldMapping objects; the queries
   * it builds get an empty array of optional fields.
   * <P>
   * If every collection already has a thumbnail distribution, those distributions are used.
   * Otherwise a <code>QueryGetter</code> is started for each collection to query it, and the
   * method waits until all of them are done.  The distributions are then turned into tally
   * marks, and a <code>ThumbnailGetter</code> for each collection retrieves the thumbnails
   * for the tally marks selected for that collection.
   *
   * @param maxThumbs             passed to the calculation of the distribution indexes and
   *                              to the selection of the relevant tally marks.
   * @param pageSize              passed to the retrieval and selection of the tally marks.
   * @param queryText             the text handed to each <code>QueryGetter</code>.
   * @param andFields             an array of FieldMappings required to be in the query.
   * @param keywords              the search keywords.
   * @param maxTallyMarks         passed to the <code>ThumbnailQuery</code>.
   * @param listeners             a Vector of <code>ResultsProgressListener</code> objects.
   * @return                      an array of <code>InsightSmartClientResults</code> objects, an
   *                              empty array if retrieval was stopped during the search, or
   *                              <code>null</code> if retrieval was stopped afterwards.
   *
   * @see                         InsightSmartClientResults
   */
  @SuppressWarnings("deprecation")
	public InsightSmartClientResults[] getThumbnails (int maxThumbs, int pageSize, String queryText, FieldMapping[] andFields, List keywords ,int maxTallyMarks, Vector listeners)
  {
    CollectionConnection retrievedCollectionConnection = null;
    int dynamicTallyIndexes[];
    Integer currentIndex;
    Hashtable dynamicIndexTable;
    ThumbnailResultCollector thumbnailResultContainer = new ThumbnailResultCollector();
    QueryResultCollector queryResultContainer = new QueryResultCollector();
    // These instance fields are reset per call and shared by concurrent calls on the same
    // instance.
    thumbnailDistributions = new Vector();
    Vector selectedTallyMarks = new Vector();
    Vector totalTallyMarks = new Vector();
    skippedThumbnails = 0;
    tallyCount = 0;
    // As in the variant with orFields, getLocalAddress runs outside the try and throws when there
    // are no connections.
    String localAddress = getLocalAddress();
    Hashtable proxyAddresses = new Hashtable();
    // Read once so that finish() in finally pairs with the adds of this call.
    boolean proxyServerMode = isProxyServerMode();

    // This stays true only if every matched listener already carries a distribution.
    boolean dynamicThumbnailDistributionAvailable = true;
    Vector queryGetters = new Vector();

    try
    {
      // Check stop retrieval.
      if (!continueThumbRetrieval())
      {
        throw new StopRetrievalException();
      }

      // Convert the array of fields to a Vector (the result is not used).
      InsightUtilities.toVector(andFields);

      // Loop through our listeners and collect the known distributions
      Enumeration listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
             listener.getGroupInfo().getThumbnailDistribution();
          if(dynamicThumbnailDistribution == null)
          {
            // A distribution is missing: drop the collected ones and query
            // every collection instead.
            dynamicThumbnailDistributionAvailable = false;
            queryResultContainer.clearResults();
            // The break leaves the listener loop. One missing distribution discards every
            // collected one and sends all collections to the query path, while totalRecords set on
            // earlier connections is kept.
            break;
          }
          // getRecordCount sums this count from the stored distribution.
          retrievedCollectionConnection.totalRecords = dynamicThumbnailDistribution.totalCount;
          queryResultContainer.addResult(dynamicThumbnailDistribution);

          debugOut("Found distribution for collection " + retrievedCollectionConnection.tci.collectionName + ":");
          for(int i = 0; i < dynamicThumbnailDistribution.tally.length; i++)
          {
            debugOut(" " + dynamicThumbnailDistribution.tally[i]);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
        }
      }

      if(!dynamicThumbnailDistributionAvailable)
      {
    	  // keywords must be non-null here, because this path converts it. It is converted once,
    	  // and the same array goes to every query.
    	  Object[] keywordsArray = keywords.toArray();

    	  listenerEnumerator = listeners.elements();
    	  while (listenerEnumerator.hasMoreElements())
    	  {
    		  // Check stop retrieval.
    		  if (!continueThumbRetrieval())
    		  {
    			  throw new StopRetrievalException();
    		  }

    		  ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
    		  retrievedCollectionConnection = null;

    		  Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
    		  while (collectionConnectionsEnumerator.hasMoreElements())
    		  {
    			  CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
    			  if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
    			  {
    				  retrievedCollectionConnection = collectionConnection;
    				  break;
                }
              }

            if (retrievedCollectionConnection != null)
            {
            	listener.serverContacted(true);
            	// This differs from the variant with orFields in four ways: it has no optional
            	// fields, it passes a fixed false where that variant passes !delete, it adds a
            	// trailing true argument, and it does no KEYWORDS-field support check before
            	// building the query.
            	ThumbnailQuery thumbnailQuery = new ThumbnailQuery(
            			new CollectionKeyWrapper(retrievedCollectionConnection.tci.getInstitutionID(),
            					retrievedCollectionConnection.tci.getCollectionID(),
            					retrievedCollectionConnection.tci.getVCID()),
            					retrievedCollectionConnection.tci.getCollectionName(),
            					listener.getGroupInfo().getGroupID(),
            					andFields,
            					new FieldMapping [] {},
            					keywordsArray,
            					false,
            					maxTallyMarks,
            					retrievedCollectionConnection.tci.getProfileID(),
            					retrievedCollectionConnection.tci.getUserCollection(),
            					retrievedCollectionConnection.tci.isPersonalCollection(),
            					true);

            	listener.getGroupInfo().setThumbnailQuery(thumbnailQuery);

            	if(InsightVersion.isBetweenVersions(retrievedCollectionConnection.tci.getServerVersion(),
            			new InsightVersion(3,10,9),
            			new InsightVersion(3,50,0)))
            	{
            		// The wrapped query replaces the plain one in the group info, and the
            		// QueryGetter reads it from there. The paging list gets the unwrapped query.
            		listener.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbnailQuery));
            	}

            	// In proxy server mode the query is registered in the paging
            	// list and its paging ID is appended to the local address.
            	if(proxyServerMode)
            	{
            		int pagingInstanceID = proxyPagingList.add(retrievedCollectionConnection,
            				thumbnailQuery);

                	// Each collection gets its own "(id)" on the local address, as in the variant
                	// with orFields.
                	proxyAddresses.put(retrievedCollectionConnection, localAddress + "(" + pagingInstanceID + ")");
            	}

            	QueryGetter queryGetter = new QueryGetter(listener.getGroupInfo().getThumbnailQuery(), retrievedCollectionConnection.tci, retrievedCollectionConnection, proxyAddresses.containsKey(retrievedCollectionConnection) ? (String)proxyAddresses.get(retrievedCollectionConnection) : localAddress, listener, queryResultContainer, queryText);
            	queryGetters.add(queryGetter);
            	queryGetter.start();
            }
            else
            {
              debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
            }
          }

          // This polls once a second for the QueryGetters. On a stop, each getter is stopped and
          // unregistered before throwing.
          while (!queryResultContainer.doneCollecting())
          {
            //sleep every second to let other threads do work
        	Thread.sleep(1000);

            // Stop the query threads if retrieval was stopped
        	if (!continueThumbRetrieval())
            {
        	  debugOut("Stopping QueryGetter threads.");
          	  for(int i=0; i<queryGetters.size(); i++)
          	  {
          	    QueryGetter currentQueryGetter = (QueryGetter)queryGetters.get(i);
          		currentQueryGetter.stop();
          		queryResultContainer.removeClient();
        	  }
                throw new StopRetrievalException();
          }
        }
      }

      // This holds either the listeners' own distributions or the queried ones, never a mix.
      thumbnailDistributions = queryResultContainer.getResults();

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        if(thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution)
        {
          DynamicThumbnailDistribution dynamicThumbnailDistribution =
              (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
          // A null tally becomes an empty array before the indexes are computed.
          if(dynamicThumbnailDistribution.tally == null){dynamicThumbnailDistribution.tally = new DynamicDistributionBucketInfo[0];}
        }
      }

      // maxThumbs is the zero-based position searched for. The indexes must pair with the
      // distributions by position, as in the variant with orFields.
      dynamicTallyIndexes = getDistributionIndexes(thumbnailDistributions, maxThumbs);
      dynamicIndexTable = new Hashtable(thumbnailDistributions.size());

      // Check if the number of thumbnail distributions is equal to the length of our
      // tally mark indexes.
      if(dynamicTallyIndexes == null || dynamicTallyIndexes.length != thumbnailDistributions.size())
      {
    	  // Indexes pair with distributions by position. A mismatch is logged in the catch, and
    	  // the method returns the collector's results without starting any ThumbnailGetter.
    	  throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
      }

      for(int i = 0; i < thumbnailDistributions.size(); i++)
      {
        dynamicIndexTable.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));
      }

      debugOut("Got tallyIndexes.");

      //Now that we know the thumbnailDistribution for each collection...
      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          listener.serverContacted(true);
          listener.findingPage();
          Vector tm = null;

          // Initialize currentIndex to null; just in case an error occurs.
          currentIndex = null;

          // Look up the tally index calculated for this collection's
          // distribution.
          if(listener.getGroupInfo().getThumbnailDistribution() != null)
          {
            // The null check above keeps a null key away from Hashtable.get. A distribution that
            // equals none of the collected results leaves currentIndex null, and the collection
            // then adds no tally marks.
            currentIndex = ((Integer)dynamicIndexTable.get(listener.getGroupInfo().getThumbnailDistribution()));
          }

          // Get the tally marks for the current collection.
          if(currentIndex != null)
          {
            debugOut(retrievedCollectionConnection.tci.getCollectionName() + " -> " + currentIndex.intValue());

            tm = getCollectionSpecificTallyMarks(
              currentIndex, pageSize, listener.getGroupInfo(),
              retrievedCollectionConnection.tci,
              retrievedCollectionConnection, proxyAddresses.containsKey(retrievedCollectionConnection) ? (String)proxyAddresses.get(retrievedCollectionConnection) : localAddress);
          }
          else
          {
            debugOut("Could not find tally index for " + retrievedCollectionConnection.tci.getCollectionName());
          }

          if (tm != null)
          {
            debugOut("tm.size(): " + tm.size());
            // Make sure we get all the tally marks into one vector.
            for(int i = 0; i < tm.size(); i++)
            {
              totalTallyMarks.add((ThumbnailTallyMark)tm.get(i));
            }
          }
          else
          {
            debugOut("No TTMs returned from collection [" +
               retrievedCollectionConnection.tci.getInstitutionID() + ", " +
               retrievedCollectionConnection.tci.getCollectionID() + "].");
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
        }
      }

      // Marks from all collections are selected together, which decides how much of the page each
      // collection supplies.
      selectedTallyMarks = getRelevantTallyMarks(
         maxThumbs, pageSize, totalTallyMarks);

      debugOut("Size of selectedTallyMarks: " + selectedTallyMarks.size(), Debug.HIGH);

      listenerEnumerator = listeners.elements();
      while (listenerEnumerator.hasMoreElements())
      {
        // Check stop retrieval.
        if (!continueThumbRetrieval())
        {
          throw new StopRetrievalException();
        }

        ResultsProgressListener listener = (ResultsProgressListener)listenerEnumerator.nextElement();
        retrievedCollectionConnection = null;

        Enumeration collectionConnectionsEnumerator = collectionConnections.elements();
        while (collectionConnectionsEnumerator.hasMoreElements())
        {
          CollectionConnection collectionConnection = (CollectionConnection)collectionConnectionsEnumerator.nextElement();
          if (CollectionKeyDistributor.keysAgree(collectionConnection.tci, listener.getGroupInfo().getTci()))
          {
            retrievedCollectionConnection = collectionConnection;
            break;
          }
        }

        if (retrievedCollectionConnection != null)
        {
          // Pick-out all TTMs returned from this collection.
          Vector collectionSpecificTallyMarks = new Vector();
          for (int i=0; i<selectedTallyMarks.size(); i++)
          {
            ThumbnailTallyMark ttm = (ThumbnailTallyMark)selectedTallyMarks.get(i);
            if (CollectionKeyDistributor.keysAgree(ttm, retrievedCollectionConnection.tci)) {
              collectionSpecificTallyMarks.add(ttm);
            }
          }

          debugOut("collectionSpecificTallyMarks.size(): " + collectionSpecificTallyMarks.size());

          if (collectionSpecificTallyMarks.size() > 0)
          {
            debugOut("About to create ThumbnailGetter, asking for "
                     + collectionSpecificTallyMarks.size() + " thumbs", Debug.HIGH);
            ThumbnailGetter thumbnailGetter =
               new ThumbnailGetter(
                  collectionSpecificTallyMarks, listener,
                  thumbnailResultContainer, retrievedCollectionConnection, this, proxyAddresses.containsKey(retrievedCollectionConnection) ? (String)proxyAddresses.get(retrievedCollectionConnection) : localAddress);
            // Getters run concurrently. The wait after this pass polls the collector once a second
            // while the continueThumbRetrieval field is true.
            thumbnailGetter.start();
            debugOut("ThumbnailGetter started", Debug.HIGH);
          }
        }
        else
        {
          debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
        }
      }

      //sleep every second to let other threads do work
      while (!thumbnailResultContainer.doneCollecting() && continueThumbRetrieval)
        Thread.sleep(1000);
    }
    catch (Exception e)
    {
      // A stop gives an empty array. Other exceptions are logged, and the collector's results are
      // returned below.
      if (e instanceof StopRetrievalException)
      {
        // Retrieval was stopped; return an empty array of results instead.
        return(new InsightSmartClientResults[0]);
      }

      debugOut("Exception in getThumbnails():\n" +
               InsightUtilities.getStackTrace(e), Debug.MEDIUM);
    }
    finally
    {
      // Check if we need to clean up the paging list.
      if(proxyServerMode)
      {
        // finish() runs on every exit, including the stop return.
        proxyPagingList.finish();
      }
    }

    // Check stop retrieval.
    if (continueThumbRetrieval())
    {
      return (thumbnailResultContainer.getResults());
    }
    else
    {
      // A stop noticed after the try gives null. A stop inside the try gives an empty array.
      return (null);
    }
  }


    public List getImageListByCurrentSort(int tallyIndex, int length, String searchTerm, FieldMapping mapping[], FieldMapping displayFields[], List filePrefixes, boolean excludeUnavailableImages, Vector tallyListeners)
    {
        // Runs the same passes as getThumbnails but stops after gathering tally marks. It returns
        // every mark from every collection, sorted, without picking a page and without starting
        // ThumbnailGetters. tallyIndex is the offset handed to getDistributionIndexes, and length
        // goes to each collection as LENGTH.
        QueryResultCollector resultCollector = new QueryResultCollector();

        // This overwrites the same field that getThumbnails writes.
        thumbnailDistributions = new Vector();
        Vector tallyMarks = new Vector();
        // argSource is the local address. It is read before the try, so the method throws when
        // there are no connections.
        String argSource = getLocalAddress();
        Hashtable proxyAddresses = new Hashtable();
        // Read once so that the finish() call in finally matches the adds made here.
        boolean isProxy = isProxyServerMode();
        Vector queryGetterThreads = new Vector();

        try
        {
            // Turns false when a matched listener has no distribution, and the queries below then
            // rebuild every distribution.
            boolean gotDistributions = true;

            if (!continueThumbRetrieval())
                throw new StopRetrievalException();

			InsightUtilities.toVector(mapping);
			ResultsProgressListener tally;
			CollectionConnection currConnection;
			Enumeration connectionsEnum;

			// The first pass collects the distributions the listeners already hold, as in
			// getThumbnails.
			for (Enumeration tlsEnum = tallyListeners.elements(); tlsEnum.hasMoreElements();)
            {
                if (!continueThumbRetrieval())
                {
                    throw new StopRetrievalException();
                }

				tally = (ResultsProgressListener)tlsEnum.nextElement();
				currConnection = null;

				for (connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
				{
					currConnection = (CollectionConnection)connectionsEnum.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currConnection.tci, tally.getGroupInfo().getTci()))
						break;

					currConnection = null;
				}

				if (currConnection != null)
				{
					DynamicThumbnailDistribution distrib;
					distrib = tally.getGroupInfo().getThumbnailDistribution();

					if (distrib == null)
					{
						gotDistributions = false;
						resultCollector.clearResults();
						// One missing distribution drops every distribution gathered so far.
						break;
					}
					else
					{
						currConnection.totalRecords = distrib.totalCount;
						resultCollector.addResult(distrib);
						debugOut("Found distribution for collection "+currConnection.tci.collectionName+":");
						for (int i = 0; i < distrib.tally.length; i++)
							debugOut(" "+distrib.tally[i]);
					}
				}
				else
					debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
			}

			// A missing distribution means the queries have to be run to collect them.
			if (gotDistributions == false)
			{
                // filePrefixes is only dereferenced here, so it must be non-null whenever a
                // distribution is missing. The same array is used as the keywords of every query
                // and is what the KEYWORDS check examines.
                Object myFilePrefixes2[] = filePrefixes.toArray();
                ThumbnailQuery thumbnailQuery;
                QueryGetter queryGetterThread;

                for (Enumeration tlsEnum = tallyListeners.elements(); tlsEnum.hasMoreElements();)
                {
                    if (!continueThumbRetrieval())
                        throw new StopRetrievalException();

                    tally = (ResultsProgressListener)tlsEnum.nextElement();
                    currConnection = null;

                    for (connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
                    {
                        currConnection = (CollectionConnection)connectionsEnum.nextElement();
                        if (CollectionKeyDistributor.keysAgree(currConnection.tci, tally.getGroupInfo().getTci()))
                            break;

                        currConnection = null;
                    }

                    if (currConnection != null)
                    {
                        // A single collection that cannot search KEYWORDS stops the whole
                        // retrieval, and the stop flag stays cleared afterwards.
                        if (ThumbnailQuery.isKeywordsFieldSearch(myFilePrefixes2) && !currConnection.tci.supportsKeywordsFieldSearching)
                        {
                            debugOut("Error in getThumbnails(): "+currConnection.tci.getCollectionName()+" does not support KEYWORDS in data field search", Debug.MEDIUM);
                            stopRetrieval();
                            throw new StopRetrievalException();
                        }

                        tally.serverContacted(true);

                         // mapping is the required field list, displayFields the optional one and
                         // filePrefixes the keywords. !excludeUnavailableImages fills the slot
                         // where getThumbnails passes !delete, and the maximum tally mark count is
                         // 0.
                         thumbnailQuery = new ThumbnailQuery(new CollectionKeyWrapper(currConnection.tci.getInstitutionID(),
                                    currConnection.tci.getCollectionID(), currConnection.tci.getVCID()),
                                    currConnection.tci.getCollectionName(), tally.getGroupInfo().getGroupID(), mapping,
                                    displayFields, myFilePrefixes2, !excludeUnavailableImages,
                                    0, currConnection.tci.getProfileID(), currConnection.tci.getUserCollection(),
                                    currConnection.tci.isPersonalCollection());
                        tally.getGroupInfo().setThumbnailQuery(thumbnailQuery);

                       if (InsightVersion.isBetweenVersions(currConnection.tci.getServerVersion(), new InsightVersion(3,10,9), new InsightVersion(3,50,0)))
                           tally.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbnailQuery));

                        if(isProxy)
                        {
                            // listrow is the paging ID; the collection's address becomes argSource
                            // followed by "(id)".
                            int listrow = proxyPagingList.add(currConnection, thumbnailQuery);
                            proxyAddresses.put(currConnection, argSource + "(" + listrow + ")");
                        }
                        queryGetterThread = new QueryGetter(tally.getGroupInfo().getThumbnailQuery(),
                                    currConnection.tci, currConnection, proxyAddresses.containsKey(currConnection) ? (String)proxyAddresses.get(currConnection) : argSource, tally,
                                    resultCollector, searchTerm);
                        queryGetterThreads.add(queryGetterThread);
                        queryGetterThread.start();
                    }
                    else
                        debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
                }

                // To ensure all tallies have completed before queryGetterThreads are killed
                while (! resultCollector.doneCollecting())
                {
                    Thread.sleep(1000);

                    if (!continueThumbRetrieval())
                    {
                        debugOut("Stopping QueryGetter threads.");
                        for (int i = 0; i < queryGetterThreads.size(); i++)
                        {
                            ((QueryGetter)queryGetterThreads.get(i)).stop();
                            resultCollector.removeClient();
                        }
                        throw new StopRetrievalException();
                    }
                }
			}

            // This holds either the listeners' own distributions or the queried ones, never both.
            thumbnailDistributions = resultCollector.getResults();

            // Make sure all of the tally arrays are set to some value; a missing one
            // is replaced by an array of size 0.
            for (int i = 0; i < thumbnailDistributions.size(); i++) {
            	if (thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution) {
    				DynamicThumbnailDistribution currentDistribution = (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
    				if (currentDistribution.tally == null) {
    					currentDistribution.tally = new DynamicDistributionBucketInfo[0];
    				}
            	}
            }

            // tallyIndex plays the part that maxThumbs plays in getThumbnails: the zero-based
            // position whose bucket is looked for.
            int dynamicTallyIndexes[] = getDistributionIndexes(thumbnailDistributions, tallyIndex);
            // Despite its name, this table maps each distribution to its bucket index, as
            // dynamicIndexTable does in getThumbnails.
            Hashtable thumbnailQueries = new Hashtable(thumbnailDistributions.size());

            // A mismatch throws the same logged exception as in getThumbnails, and no tally marks
            // are requested.
            if ((dynamicTallyIndexes != null) && (dynamicTallyIndexes.length == thumbnailDistributions.size()))
            {
                for (int i = 0; i < thumbnailDistributions.size(); i++)
                    thumbnailQueries.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));

                debugOut("Got tallyIndexes.");

                for (Enumeration tlsEnum = tallyListeners.elements(); tlsEnum.hasMoreElements();)
                {
                    if (!continueThumbRetrieval())
                        throw new StopRetrievalException();

                    tally = (ResultsProgressListener)tlsEnum.nextElement();
                    currConnection = null;

                    for (connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
                    {
                        currConnection = (CollectionConnection)connectionsEnum.nextElement();
                        if (CollectionKeyDistributor.keysAgree(currConnection.tci, tally.getGroupInfo().getTci()))
                            break;

                        currConnection = null;
                    }

                    if (currConnection != null)
                    {
                        Vector tempTallyMarks = null;
                        tally.serverContacted(true);
                        tally.findingPage();
                        Integer dti = null;

                        if (tally.getGroupInfo().getThumbnailDistribution() != null)
                        {
                            // A distribution that equals none of the collected ones leaves dti
                            // null, and that collection adds no marks.
                            dti = (Integer)thumbnailQueries.get(tally.getGroupInfo().getThumbnailDistribution());
                        }

                        if (dti != null)
                        {
                            debugOut(currConnection.tci.getCollectionName() + " -> " + dti.intValue());
                                // dti is unboxed to the int index. The address carries the paging
                                // ID when proxy mode registered one.
                                tempTallyMarks = getCollectionSpecificTallyMarks(dti.intValue(), length, tally.getGroupInfo(), currConnection.tci, currConnection, proxyAddresses.containsKey(currConnection) ? (String)proxyAddresses.get(currConnection) : argSource);
                        }
                        else
                            debugOut("Could not find tally index for " + currConnection.tci.getCollectionName());

                        if (tempTallyMarks != null)
                        {
                            debugOut("tm.size(): " + tempTallyMarks.size());
                            for (int j = 0; j < tempTallyMarks.size(); j++)
    							tallyMarks.add((ThumbnailTallyMark)tempTallyMarks.get(j));
                        }
                        else
                            debugOut("No TTMs returned from collection [" + currConnection.tci.getInstitutionID() + ", " + currConnection.tci.getCollectionID() + "].");
                    }
                    else
                        debugOut("Could not find correct CollectionConnection.", Debug.MEDIUM);
                }

                // ThumbnailTallyMark must be Comparable for Collections.sort. This is the same
                // order that getRelevantTallyMarks sorts by.
                Collections.sort(tallyMarks);
            }
            else
                throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
        }
        catch (Exception e)
        {
            // A stop gives an empty ArrayList. Any other exception is logged and the marks
            // gathered so far are returned, so unlike getThumbnails this never returns null.
            if (e instanceof StopRetrievalException)
                return new ArrayList();
            else
                 debugOut("Exception in getThumbnails():\n"+ InsightUtilities.getStackTrace(e),Debug.MEDIUM);

        }
        finally
        {
        	if(isProxy)
        	{
        		proxyPagingList.finish();
        	}
        }
        // The returned List is the tallyMarks Vector itself.
        return tallyMarks;
    }


    protected int[] getDistributionIndexes(Vector distributions, int offset)
    {
        // offset is the zero-based position of the first wanted thumbnail. Adding one turns it
        // into the count the walk must reach, so offset 6 stops at the first step whose running
        // total is at least 7.
        offset++;
        Object obj = null;
        // Both instance fields are reset here and updated during the walk, so callers read them
        // after this call returns.
        tallyCount = 0;
        skippedThumbnails = 0;
        try
        {
            // Null or empty distributions give null.
            if ((distributions != null) && (distributions.size() > 0))
            {
                int distributionIndexes[] = new int[distributions.size()];

                for (int i = 0; i < distributionIndexes.length; i++)
                    distributionIndexes[i] = 0;

                // -1 marks the first step, which counts the first bucket of every distribution at
                // once. After that, only the bucket just moved to is added.
                int lastIndexChanged = -1;
                // Stays true only if the distributions were exhausted before any bucket was counted.
                boolean nothingToSearch = true;

                // Worked example with A counts [5, 5], B counts [3, 4] and offset 20 (target 21).
                // Step 1 adds A[0] and B[0] for 8. If A's bucket has the smaller start string, A
                // moves on and the total is 13. Next B moves, giving 17. Then A moves past its end
                // and adds nothing, and B moves past its end. Both are exhausted below 21, so null
                // is returned. With offset 6 (target 7), step 1 already reaches 8 and [0, 0] is
                // returned.
                while (!areDistributionsExhausted(distributions, distributionIndexes))
                {
                    nothingToSearch = false;
                    // skippedThumbnails is the running total before this step's addition.
                    // getRelevantTallyMarks subtracts it from the offset to index into the
                    // gathered marks.
                    skippedThumbnails = tallyCount;

                    if (lastIndexChanged == -1)
                    {
                        for (int i = 0; i < distributions.size(); i++)
                        {
                            obj = distributions.get(i);
                            if (obj != null)
                            {
                                DynamicThumbnailDistribution currentDistribution = (DynamicThumbnailDistribution)obj;
                                if (currentDistribution != null)
                                    if (distributionIndexes[i] < currentDistribution.tally.length)
                                        tallyCount += currentDistribution.tally[distributionIndexes[i]].getCount();
                            }
                        }
                    }
                    else
                    {
                        DynamicThumbnailDistribution currentDistribution = (DynamicThumbnailDistribution)distributions.get(lastIndexChanged);
                        if (currentDistribution != null)
                            if (distributionIndexes[lastIndexChanged] < currentDistribution.tally.length)
                                tallyCount += currentDistribution.tally[distributionIndexes[lastIndexChanged]].getCount();
                    }

                    // The walk stops at the first step whose running total covers the target,
                    // returning each distribution's current bucket position.
                    if (offset <= tallyCount)
                    {
                        return distributionIndexes;
                    }

                    // The distribution whose current bucket has the smallest start string,
                    // compared ignoring case, moves on by one bucket, so buckets are visited in
                    // start-string order across collections.
                    int leftmostDistributionIndex = getLeftmostDistributionIndex(distributions, distributionIndexes);
                    distributionIndexes[leftmostDistributionIndex]++;
                    lastIndexChanged = leftmostDistributionIndex;
                }

                // The distributions ran out. If nothing was counted at all, because every tally
                // was empty, an all-zero array is returned. If buckets were counted but their
                // total stayed below the target, null is returned. getThumbnails turns null into
                // its index-mismatch exception, so paging past the last result returns the
                // collector's results with no getter started.
                if (nothingToSearch)
                {
                    return distributionIndexes;
                }
                else
                    return null;
            }
            else
                return null;
        }
        catch (Exception e)
        {
            // Any exception is logged and gives null; a null distribution entry reaching
            // areDistributionsExhausted is one example.
            debugOut("Exception in getDistributionIndexes():\n"+ InsightUtilities.getStackTrace(e),Debug.MEDIUM);
        }

        return null;
    }


    private boolean areDistributionsExhausted(Vector distributions, int distributionIndexes[])
    {
        // True when every distribution's index is at or past the end of its tally. A null tally
        // counts as exhausted, and a null distribution entry throws NullPointerException.
        boolean arraysAreExhausted = true;
        int i = 0;

        while (arraysAreExhausted && (i < distributionIndexes.length))
        {
            if (((DynamicThumbnailDistribution)distributions.get(i)).tally != null)
                if (distributionIndexes[i] < ((DynamicThumbnailDistribution)distributions.get(i)).tally.length)
                    arraysAreExhausted = false;

            i++;
        }

        return arraysAreExhausted;
    }


    private int getLeftmostDistributionIndex(Vector distributions, int distributionIndexes[])
    {
        // getDistributionIndexes only calls this while some distribution has a bucket left, so a
        // bucket is found. The -1 default would otherwise make the caller's increment throw.
        int leftmostDistributionIndex = -1;
        String smallestStartString = null;
        DynamicDistributionBucketInfo currentBucket = null;
        DynamicThumbnailDistribution currentDistribution = null;

        try
        {
            for (int i = 0; i < distributions.size(); i++)
            {
                currentDistribution = (DynamicThumbnailDistribution)distributions.get(i);
                try
                {
                    if (distributionIndexes[i] < currentDistribution.tally.length)
                        currentBucket = currentDistribution.tally[distributionIndexes[i]];
                }
                catch (Exception e)
                {
                }

                // Ties keep the earlier distribution, because the comparison must be strictly
                // below zero.
                if ((smallestStartString == null) || ((currentBucket != null) && (currentBucket.getStartString() != null) && (currentBucket.getStartString().compareToIgnoreCase(smallestStartString) < 0)))
                    if (currentBucket != null)
                    {
                        smallestStartString = currentBucket.getStartString();
                        leftmostDistributionIndex = i;
                    }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            debugOut("getLeftmostDistributionIndex(): Reached end of array bounds.  leftmostDistributionIndex=" + leftmostDistributionIndex);
        }
        catch (Exception e)
        {
            debugOut("Exception in getLeftmostDistributionIndex():\n" + InsightUtilities.getStackTrace(e));
        }

        return leftmostDistributionIndex;
    }


    protected Vector getCollectionSpecificTallyMarks(int tallyIndex, int length, GroupInformation gi, TrinityCollectionInfo tci, CollectionConnection cc, String argSource)
    {
        Vector tallyMarks = null;
        debugOut("in getCollectionSpecificTallyMarks()");

        try
        {
            // The ThumbnailQuery stored on the group info is sent, so the query pass must have set
            // it there, or a query kept from an earlier search is used. tallyIndex is the bucket
            // position from getDistributionIndexes, and length is sent as LENGTH.
            InsightRequest tmr = InsightRequest.newRequest(73, cc.tci, argSource);
            tmr.addObjectParam("THUMBNAIL_QUERY", gi.getThumbnailQuery());
            tmr.addIntegerParam("TALLY_INDEX", tallyIndex);
            tmr.addIntegerParam("LENGTH", length);

            cc.oos.writeObject(tmr);
            cc.oos.flush();

            debugOut("getTallyMarks(): Waiting for data.");
            // Five times the normal limit, which is 150000 ms by default.
            int hasInput = waitForInput(1, WAIT_LIMIT*5, cc);
            if (hasInput > 0)
            {
                debugOut("getTallyMarks(): Data retrieval begun");

                Object obj = cc.ois.readObject();

                // The method returns null on a timeout and for a reply that is not a Vector.
                if (obj instanceof Vector)
                    tallyMarks = (Vector)obj;
                else // Unexpected reply type
                    debugOut("Error in getCollectionSpecificTallyMarks: Object returned is instanceof " + obj.getClass());

                debugOut("Number of tallyMarks returned by ISS: " + tallyMarks.size());
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getCollectionSpecificTallyMarks():\n" + InsightUtilities.getStackTrace(e),Debug.MEDIUM);
        }

        return tallyMarks;
    }


    protected Vector getRelevantTallyMarks(int offset, int length, Vector tallyMarks)
    {
        debugOut("in getRelevantTallyMarks(" + offset + ", " + length+ ", tallyMarks)", Debug.HIGH);
        Vector relevantTallyMarks = new Vector();
        // The global offset is turned into a position in the gathered marks by subtracting
        // skippedThumbnails from the last getDistributionIndexes call. For example, offset 10,
        // skippedThumbnails 8 and length 5 select positions 2 to 6. Positions past the end are
        // left out, so fewer than length marks can come back.
        offset = offset - skippedThumbnails;
        debugOut("localIndex: " + offset);
        // Sorts the caller's vector in place, in the same order getImageListByCurrentSort uses.
        Collections.sort(tallyMarks);

        debugOut("localIndex: " + offset + ", skippedThumbnails: " + skippedThumbnails + ", tallyMarks.size(): " + tallyMarks.size());

        for (int k = offset; k < length+offset; k++)
            if (k < tallyMarks.size())
                relevantTallyMarks.add((ThumbnailTallyMark)tallyMarks.get(k));

        return relevantTallyMarks;
    }


    public int getRecordCount()
    {
        // Sums totalRecords, which thumbnail searches, term searches and Ucb thumbnail requests
        // set. A connection that never ran one adds 0.
        int totalRecordCount = 0;
        try
        {
            for (Enumeration connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
            {
                totalRecordCount += ((CollectionConnection)connectionsEnum.nextElement()).totalRecords;
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecordCount().");
        }

        return totalRecordCount;
    }


    public void shutdown()
    {
        // A raw int command with no reply read. One try covers the loop, so a failure stops the
        // commands to later connections.
        debugOut("Shutdown server.");
        try
        {
            CollectionConnection currConnection;
            for (Enumeration connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
            {
                currConnection = (CollectionConnection)connectionsEnum.nextElement();
                currConnection.oos.writeInt(19);
                currConnection.oos.flush();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in shutdown().", Debug.MEDIUM);
        }

    }


    public Vector verifyVersion(int majorVersion, int minorVersion, int bugFixVersion)
    {
        debugOut("Verifying that client version is correct.");
        // The result keeps a VersionResult only for connections whose server refused the client
        // version and whose server version is still unknown afterwards.
        Vector versionResponses = new Vector();
        try
        {
            CollectionConnection currConnection;
            for (Enumeration connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
            {
                currConnection = (CollectionConnection)connectionsEnum.nextElement();

                // Raw protocol: the command int and three version ints go out, and the reply
                // starts with a boolean.
                currConnection.oos.writeInt(21);
                currConnection.oos.writeInt(majorVersion);
                currConnection.oos.writeInt(minorVersion);
                currConnection.oos.writeInt(bugFixVersion);
                currConnection.oos.flush();

                int hasInput = waitForInput(currConnection);
                if (hasInput > 0)
                {
                    boolean verified = currConnection.ois.readBoolean();
                    if (!verified)
                    {
                        // Both branches read the same two strings; mustReinstall only decides
                        // isZipUpdate.
                        boolean mustReinstall = currConnection.ois.readBoolean();

                        VersionResult versionResult = new VersionResult();

                        if (mustReinstall)
                        {
                            versionResult.isZipUpdate = true;
                            versionResult.suitableUpdateURL = (String)currConnection.ois.readObject();
                            versionResult.message = (String)currConnection.ois.readObject();
                        }
                        else
                        {
                            versionResult.isZipUpdate = false;
                            versionResult.suitableUpdateURL = (String)currConnection.ois.readObject();
                            versionResult.message = (String)currConnection.ois.readObject();
                        }

                        versionResult.tci = currConnection.tci;

                        versionResponses.add(versionResult);
                    }

                    try
                    {
                        // The server version is read only if its bytes have already arrived, since
                        // available() does not wait. When they have not arrived, majorVersion is
                        // at least 3 and minorVersion is 0 or less, the server is asked again with
                        // 3, 50, 21 through getServerVersion. A version object that arrives after
                        // this check stays in the stream ahead of the next reply.
                        if (currConnection.theInputStream.available() > 0)
                        {
                            InsightVersion serverVersion = (InsightVersion)currConnection.ois.readObject();
                            debugOut("Server version: " + serverVersion, Debug.MEDIUM);
                            currConnection.tci.setServerVersion(serverVersion);
                        }
                        else
                        {
                            if ((majorVersion >= 3) && (minorVersion <= 0))
                                currConnection.tci.setServerVersion(getServerVersion(currConnection, 3, 50, 21));
                        }
                    }
                    catch (Exception e)
                    {
                        debugOut("Exception reading server version: " + InsightUtilities.getStackTrace(e));
                    }
                }
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in verifyVersion(): " + e, Debug.MEDIUM);
        }

        int i = 0;

        // Removes from versionResponses every result whose collection reported a server version.
        while ((versionResponses != null) && (i < versionResponses.size()))
        {
            if (((VersionResult)versionResponses.get(i)).tci.getServerVersion() != null)
                versionResponses.removeElementAt(i);
            else
                i++;
        }

        return versionResponses;
    }


    public InsightVersion getServerVersion()
    {
        // Each call makes a fresh round trip on connection 0; nothing is cached.
        return getServerVersion(6, 32, 0);
    }


    public InsightVersion getServerVersion(int majorVersion, int minorVersion, int bugFixVersion)
    {
        try
        {
            return getServerVersion((CollectionConnection)collectionConnections.get(0), 6, 32, 0);
        }
        catch (Exception e)
        {
            debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e),Debug.MEDIUM);
        }

        return null;
    }


    public InsightVersion getServerVersion(CollectionConnection cc, int majorVersion, int minorVersion, int bugFixVersion)
    {
        // The same exchange as verifyVersion on one connection. Refusal details are read and
        // dropped, and the version object is returned only if its bytes are already available;
        // otherwise the result is null.
        debugOut("in getServerVersion().");

        try
        {
            cc.oos.writeInt(21);
            cc.oos.writeInt(majorVersion);
            cc.oos.writeInt(minorVersion);
            cc.oos.writeInt(bugFixVersion);
            cc.oos.flush();

            InsightVersion serverVersion = null;
            int hasInput = waitForInput(cc);
            if (hasInput > 0)
            {
                boolean verified = cc.ois.readBoolean();
                if (!verified)
                {
                    boolean mustReinstall = cc.ois.readBoolean();

                    VersionResult versionResult = new VersionResult();

                    if (mustReinstall)
                    {
                        versionResult.isZipUpdate = true;
                        versionResult.suitableUpdateURL = (String)cc.ois.readObject();
                        versionResult.message = (String)cc.ois.readObject();
                    }
                    else
                    {
                        versionResult.isZipUpdate = false;
                        versionResult.suitableUpdateURL = (String)cc.ois.readObject();
                        versionResult.message = (String)cc.ois.readObject();
                    }
                }

                try
                {
                    if (cc.theInputStream.available() > 0)
                    {
                        serverVersion = (InsightVersion)cc.ois.readObject();
                        debugOut("Server version: " + serverVersion, Debug.MEDIUM);
                    }
                }
                catch (Exception e)
                {
                    debugOut("Exception reading server version:\n" + InsightUtilities.getStackTrace(e));
                }
            }

            return serverVersion;
        }
        catch (Exception e)
        {
            debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e),Debug.HIGH);
        }

        return null;
    }




    //***********************************
    //**** SmartClient Methods
    //***********************************

    /**
     * Get the properties from the collectionServers
     */
    public Hashtable getServerProps()
    {
        debugOut("Retrieving server properties.");

        // Merge rules: the first server that returns properties supplies the table that is
        // returned, and later servers change that table in place. LexiconTree, JTIP, UCB_DB,
        // ObjectsEditable and CollectionConfiguration become FALSE as soon as a later server lacks
        // them or reports FALSE. FuzzyDate becomes TRUE if any later server reports TRUE.
        // AllowCollectionSortMax keeps the smallest positive Integer. Mismatches in Implementation
        // and Version are only logged.
        Hashtable returnMe = null;
        Hashtable props = null;
        CollectionConnection connection = null;
        boolean firstConnection = true;

        try
        {
            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements();)
            {
                props = null;
                connection = (CollectionConnection)e.nextElement();
                InsightRequest request = InsightRequest.newRequest(20, connection.tci, getLocalAddress());
                connection.oos.writeObject(request);
                connection.oos.flush();
                boolean resp1 = waitForInput(connection) > 0;

                if (resp1)
                {
                    // A table without "Language" sets the info's locale to null.
                    props = (Hashtable)connection.ois.readObject();

                    // Store the locale reported by the server in the tci.
                    connection.tci.setLocaleCollectionServer((Locale)props.get("Language"));

                    Locale tciLocale = connection.tci.getLocaleCollectionServer();
                    debugOut("The tci locale for this collections is: " + tciLocale, Debug.HIGH);
                }

                // A server that timed out does not become the base table, because firstConnection
                // is only cleared after this point.
                if (props == null)
                    continue;

                if (firstConnection){
                    returnMe = props;
                }
                else{
                    /* compare the returned properties with the returnMe (initial props).
                        Then if one of them is different, log a debug message and
                        decide on a shared value
                    */
                    if(!propertiesEqual(props,returnMe,"Implementation")){
                        debugOut("Non-matching implementations",Debug.MEDIUM);
                    }

                    if(!propertiesEqual(props,returnMe,"Version")){
                        debugOut("Non-matching versions",Debug.MEDIUM);
                    }

                    if(!propertiesEqual(props,returnMe,"LexiconTree")){
                        debugOut ("Non-matching LexiconTree",2);
                        // If the first server reports TRUE and a later one FALSE or nothing, the
                        // result is FALSE. A first server with FALSE stays FALSE whatever follows.
                        if(props.get("LexiconTree") == null || props.get("LexiconTree").equals(Boolean.FALSE))
                            returnMe.put("LexiconTree",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"FuzzyDate")){
                        debugOut ("Non-matching FuzzyDate",2);
                        // This flag is combined the other way: any TRUE wins.
                        if(props.get("FuzzyDate") != null && props.get("FuzzyDate").equals(Boolean.TRUE))
                            returnMe.put("FuzzyDate",Boolean.TRUE);



                        // This is only checked when FuzzyDate differs. The help text is then
                        // emptied unless the base already holds the same non-null text.
                        if(returnMe.get("FuzzyDateHelpText") == null || !returnMe.get("FuzzyDateHelpText").equals(props.get("FuzzyDateHelpText")))
                                    returnMe.put("FuzzyDateHelpText", "");



                    }

                    if(!propertiesEqual(props,returnMe,"JTIP")){
                        debugOut ("Non-matching JTIP",2);
                        if(props.get("JTIP") == null || props.get("JTIP").equals(Boolean.FALSE))
                            returnMe.put("JTIP",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"UCB_DB")){
                        debugOut ("Non-matching UCB_DB",2);
                        if(props.get("UCB_DB") == null || props.get("UCB_DB").equals(Boolean.FALSE))
                            returnMe.put("UCB_DB",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"ObjectsEditable")){
                        debugOut ("Non-matching ObjectsEditable",2);
                       if(props.get("ObjectsEditable") == null || props.get("ObjectsEditable").equals(Boolean.FALSE))
                            returnMe.put("ObjectsEditable",Boolean.FALSE);
                    }


                      if(!propertiesEqual(props,returnMe,"CollectionConfiguration")){
                        debugOut ("Non-matching versions",2);
                        if(props.get("CollectionConfiguration") == null || props.get("CollectionConfiguration").equals(Boolean.FALSE))
                            returnMe.put("CollectionConfiguration",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"AllowCollectionSortMax")){
                        debugOut ("Non-matching AllowCollectionSortMax",2);
                      if (props.get("AllowCollectionSortMax") instanceof Integer){
                        // For example, 500 followed by 200 gives 200, while 500 followed by 0
                        // keeps 500, because values of 0 or less never replace. A later value that
                        // is not an Integer is ignored. When the base has no value, the later
                        // Integer is taken as it is.
                        Integer ascmInt = (Integer)props.get("AllowCollectionSortMax");
                        if(returnMe.get("AllowCollectionSortMax") == null)
                            returnMe.put("AllowCollectionSortMax",ascmInt);
                        else if(((Integer)returnMe.get("AllowCollectionSortMax")).intValue() > ascmInt.intValue() &&
                                ascmInt.intValue() > 0)
                            returnMe.put("AllowCollectionSortMax",ascmInt);
                      }

                    }

                }

                firstConnection = false;
            }
        }
        catch (Exception exception)
        {
            // An exception stops the merge, and the table built so far, or null, is returned.
            debugOut("Exception in getServerProps(): " + exception + "\n" + InsightUtilities.getStackTrace(exception), Debug.MEDIUM);
        }

        return returnMe;
    }



    /**
     * Check if 2 hashtables from SmartClient.getServerProps() are equal for one property;
     * two null values count as equal.
     *
     * @param h1                  One hashtable.
     * @param h2                  One hashtable.
     * @param property            The property that is checked.
     */
    public boolean propertiesEqual(Hashtable h1, Hashtable h2, String property)
    {
        // A null table or a null property name gives false, even where both values would be null.
        boolean isEqual = false;
        if (h1 != null && h2 != null && property != null)
        {
            if (h1.get(property) == null && h2.get(property) == null)
                isEqual = true;
            else if (h1.get(property) != null && (h2.get(property) != null))
                isEqual = h1.get(property).equals(h2.get(property));
            else // just one is null
                isEqual = false;
        }

        return isEqual;
    }



	/** Removes a vocabulary value from the given table/field. */
	public void removeVocabulary(String table, String field, String value, CollectionKey colKey){
		debugOut("Removing vocabulary \"" + value + "\" from " + table + "." + field);
		try {
			// No reply is read, so the caller cannot learn whether the removal happened.
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(28, connection.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", table);
			request.addObjectParam("FIELD_NAME", field);
			request.addObjectParam("VALUE", value);

			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception rve) {
			debugOut("Exception in removeVocabulary(): " + rve, Debug.MEDIUM);
		}
	}


	/** Adds a vocabulary value to the given table/field. */
	public void addVocabulary(String table, String field, String value, CollectionKey colKey) {
		debugOut("Adding vocabulary \"" + value + "\" to " + table + "." + field);
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(27, connection.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", table);
			request.addObjectParam("FIELD_NAME", field);
			request.addObjectParam("VALUE", value);

			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception exception) {
			debugOut("Exception in addVocabulary(): " + exception, Debug.MEDIUM);
		}
	}


    /** Returns a collection of vocabulary values for the given table.field. */
	public Vector getVocabulary(String table, String field, CollectionKey colKey) {
		debugOut("Getting vocabulary for " + table + "." + field);
		// An empty vector is returned on failure or timeout; a null reply is returned as null.
		Vector returnMe = new Vector();
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(26, connection.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", table);
			request.addObjectParam("FIELD_NAME", field);

			connection.oos.writeObject(request);
			connection.oos.flush();

			boolean resp1 = waitForInput(connection) > 0;
			if(resp1)
				returnMe = (Vector)connection.ois.readObject();
        }
		catch (Exception exception) {
			debugOut("Exception in getVocabulary(): " + exception, Debug.MEDIUM);
		}

		return returnMe;
	}


    public Object[] getObjectData(ObjectKey objKey)
    {
        debugOut("Getting full object data for " + objKey.getObjectID(), Debug.HIGH);
        // objKey also serves as the collection key. An empty array is returned on failure or
        // timeout.
        Object returnMe[] = new Object [0];

        try
        {
            CollectionConnection connection = getCollectionConnection(objKey);

            InsightRequest request =
                InsightRequest.newRequest(23, connection.tci, getLocalAddress());
            request.addLongParam("OBJECT_ID", objKey.getObjectID());
            connection.oos.writeObject(request);
            connection.oos.flush();
            boolean resp1 = waitForInput(connection) > 0;

            if(resp1)
            {
                returnMe = (Object[])connection.ois.readObject();
            }
        }
        catch (Exception exception)
        {
            debugOut("Exception in getObjectData(): " + exception, Debug.MEDIUM);
        }

        return returnMe;
    }


    /**
     * AddObject is used to add an object to the collection.
     *
     * <p><b>Methodology:</b><br>
     * <p>To add an object, add each field name to a vector and
     * each field value to another vector.  Send them along with the 
     * request to the server.
     *
     * @param field List of field names
     * @param fieldValue List of field values
     */
    public boolean addObject(Field field[], String fieldValue[], CollectionKey colKey)
    {
        debugOut("Add Object.");

        // Field names and values go as two parallel vectors, so value i belongs to field i.
        // COLLECTION_NAME carries the info's initial group, not its collection name.
        boolean returnMe = false;     //the return from this method

        try
        {
            CollectionConnection connection = getCollectionConnection(colKey);

            InsightRequest request =
                InsightRequest.newRequest(25, connection.tci, getLocalAddress());
            request.addStringParam("COLLECTION_NAME", connection.tci.getInitialGroupOpen());
            request.addStringParam("VCID", connection.tci.getVCID());
            request.addObjectParam("FIELDS", InsightUtilities.toVector(field));
            request.addObjectParam("VALUES", InsightUtilities.toVector(fieldValue));
            connection.oos.writeObject(request);
            connection.oos.flush();
            boolean resp1 = waitForInput(connection) > 0;

            if(resp1){
                // The reply is a single boolean read straight from the stream.
                returnMe = connection.ois.readBoolean();
            }
        }
        catch (Exception exception)
        {
            debugOut("Exception in addObject(): " + exception, Debug.MEDIUM);
        }

        return returnMe;
    }


    /**
     * EditObject is used to edit an object in the collection.
     *
     * <p><b>Methodology:</b><br>
     * <p>To edit an object, simply send the ID of the object, a vector of
     * field names and a vector of new values.  It returns a boolean that reports
     * whether the function was executed successfully.
     *
     * @param field A list of field names.
     * @param fieldValue The corresponding field values to field.
     * @param objectID The unique ID of the object being edited.
     */
     public boolean editObject(Field[] field, String[] fieldValue, ObjectKey objectID)
     {
         debugOut("Edit Object.");

         boolean returnMe = false;

         try
         {
            CollectionConnection connection = getCollectionConnection(objectID);

            InsightRequest request =
                InsightRequest.newRequest(24, connection.tci, getLocalAddress());
            request.addLongParam("OBJECT_ID", objectID.getObjectID());
            request.addObjectParam("FIELDS", InsightUtilities.toVector(field));
            request.addObjectParam("VALUES", InsightUtilities.toVector(fieldValue));
            connection.oos.writeObject(request);
            connection.oos.flush();
            boolean resp1 = waitForInput(connection) > 0;

            if(resp1)
            returnMe = connection.ois.readBoolean();
         }
         catch (Exception exception)
         {
             debugOut("Exception in editObject(): " + exception, Debug.MEDIUM);
         }

         return returnMe;
     }


	/** Adds a image to the given group. */
	public boolean addImage(int groupID, long mediaID, boolean hasMVI,
							boolean hasMultiPage, int absoluteOrder, CollectionKey colKey){
		debugOut("Add Image: group = " + groupID + ", image = " + mediaID + ", hasMultiview = " + hasMVI);
		boolean returnMe = false;
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(5, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("MEDIA_ID", mediaID);

            request.addBooleanParam("HAS_MVI", hasMVI);
            request.addBooleanParam("HAS_MULTI_PAGE", hasMultiPage);

			request.addIntegerParam("ABSOLUTE_ORDER", absoluteOrder);
			connection.oos.writeObject(request);
			connection.oos.flush();
			boolean resp = waitForInput(connection) > 0;

			if(resp)
				returnMe = connection.ois.readBoolean();
        }
		catch (Exception exception) {
			debugOut("Exception in addImage(): " + exception, Debug.MEDIUM);
		}
		return returnMe;
	}


    /**
    * Sends the data to collection connections so they can add the images currently in the next/prev system
    *
    * @param images The images to process, the first Vector is a Vector of Vectors, the internal
    * Vectors each contain a list of images that need to be added to the presentation, and they are all destined
    * for the same tci.
    * @return The image vectors that were sent, each followed by the server's reply when one arrived.
    */
    public Vector addImages(Vector images)
    {
        debugOut("in addImages()");
        // The result holds each sent vector, followed by the server's reply only where one
        // arrived. A timed-out batch adds just its sent vector, so callers cannot count on strict
        // pairs. One try wraps the loop, so a failure stops the remaining batches.
        Vector returnMe = new Vector();

        try
        {
            if (images != null)
            {
                    //each image contains a vector of images that go to the same collection, so add them sequentially
                for (int i = 0; i < images.size(); i++)
                {
                    Vector ofImages = (Vector)images.get(i);

                    if ((ofImages != null) && (ofImages.size() > 0))
                    {
                        //get the first image, it will tell us the collection it is going to
                        CollectionConnection connection = getCollectionConnection((ImageToProcess)ofImages.get(0));

                        if (connection != null)
                        {
                            InsightRequest request = InsightRequest.newRequest(79, connection.tci, getLocalAddress());
                            request.addObjectParam("IMAGES", ofImages);
                            connection.oos.writeObject(request);
                            connection.oos.flush();

                                //add the info to the return
                            returnMe.add(ofImages);

                            if (waitForInput(connection) > 0)
                            {
                                //read the images added
                                returnMe.add((Vector)connection.ois.readObject());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            debugOut("Exception in addImages(): " + exception, Debug.MEDIUM);
        }

        return returnMe;
    }


	/** Removes the given image from the given group. */
	public void removeImage(int groupID, long mediaID, CollectionKey colKey){
		debugOut("Remove Image: group = " + groupID + ", image = " + mediaID);
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(6, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("MEDIA_ID", mediaID);
			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception exception) {
			debugOut("Exception in removeImage(): " + exception, Debug.MEDIUM);
		}
	}


	/** Removes the given vector of images from the given group. */
	public void removeImages(int groupID, Vector mediaIDs, CollectionKey colKey){
		debugOut("Removing images from group " + groupID);

		try {

			// This loop only logs, but it casts every entry to Long, so a list holding any other
			// type fails before anything is sent.
			for(int i = 0; i< mediaIDs.size(); i++){
				long id = ((Long)mediaIDs.get(i)).longValue();
				debugOut("Removing image " + id);
			}


			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request = InsightRequest.newRequest(78, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addObjectParam("MEDIA_IDS", mediaIDs);

			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception e) {
			debugOut("Exception in removeImages(): " + e, Debug.MEDIUM);
		}
	}


	/** Returns an empty group file followed by the new group information from each server. */
	public Vector newGroup(){
		// Element 0 is always a new empty ImageGroupFile, followed by one GroupInformation for
		// each server that answered, in connection order.
		Vector returnMe = new Vector();

		returnMe.add(new ImageGroupFile());

		//request a new group from every connection
		debugOut("New group.", Debug.HIGH);
		// One try covers the loop, so a failure stops the requests to later servers.
		try {
			for (Enumeration e = collectionConnections.elements(); e.hasMoreElements();) {
				CollectionConnection connection = null;
				connection = (CollectionConnection)e.nextElement();

				InsightRequest request =
					InsightRequest.newRequest(7, connection.tci, getLocalAddress());
				request.addStringParam("VCID", connection.tci.getVCID());
				connection.oos.writeObject(request);
				connection.oos.flush();

				//wait for data
				debugOut("Waiting for data.", Debug.HIGH);
				boolean resp1 = waitForInput(connection) > 0;

				if(resp1){//wait and return a int groupID
					GroupInformation gi = new GroupInformation();
					int groupID = connection.ois.readInt();
					gi.setGroupID(groupID);
					gi.setTci(connection.tci);

					returnMe.add(gi);
				}
			}

        }
		catch (Exception exception) {
			debugOut("Exception in newGroup(): " + exception, Debug.MEDIUM);
		}
		return returnMe;
	}


	/** Saves the group to the default name. */
	public boolean saveGroup(ImageGroupFile ifg, int groupID, CollectionKey colKey){
		boolean returnMe = false;

		// A null file returns false without contacting a server.
		if(ifg != null){
			try {
				CollectionConnection connection = getCollectionConnection(colKey);
				InsightRequest request =
					InsightRequest.newRequest(77, connection.tci, getLocalAddress());
				request.addObjectParam("IMAGE_GROUP_FILE", ifg);
				request.addIntegerParam("GROUP_ID", groupID);
				request.addStringParam("VCID", colKey.getVCID());
				request.addBooleanParam("WAIT_FOR_SERVER", true);

				// Servers that pass compareVersions against 5.50.5 are waited on with keep-alives;
				// the others get a plain wait.
				boolean waitWhileKeepAlive = InsightVersion.compareVersions(connection.tci.getServerVersion(),new
					InsightVersion(5,50,5),7);

				connection.oos.writeObject(request);
				connection.oos.flush();

				//wait for data
				debugOut("Waiting for data.");
				if(waitWhileKeepAlive){
				    if (waitWhileKeepAlive(1,connection) > 0)
				        returnMe = connection.ois.readBoolean();
                }
				else if (waitForInput(connection) > 0)
                    returnMe = connection.ois.readBoolean();
			}
            catch (Exception exception) {
                debugOut("Exception in saveGroup(): " + exception, Debug.MEDIUM);
            }
		}
		return returnMe;
	}


	/** Saves the group's images and multiview series to each matching server. */
	public boolean saveVirtualGroup(ImageGroupFile ifg, Vector gis, CollectionKey colKey){
		// The first server that does not answer true makes the method return false, and later
		// servers are not saved. If no group matches colKey's VCID, false is returned without
		// sending any request.
		boolean returnMe = false;
		if(ifg != null){
			try {

				//build CollectionKeyDistributors for both mvis and images in the ifg
				CollectionKeyDistributor mikd = new CollectionKeyDistributor();
				// Both kinds of series are partitioned by collection key, so each server receives
				// only its own entries.
				Vector mvis = ifg.getMviSerieses();
				for(int i = 0; i < mvis.size(); i++){
					MultiviewImageSeries mvi = (MultiviewImageSeries)mvis.get(i);
					mikd.addCollectionKey(mvi);
				}

				CollectionKeyDistributor ikd = new CollectionKeyDistributor();
				Vector images = ifg.getImageSerieses();
				for(int i = 0; i < images.size(); i++){
					ImageSeries i1 = (ImageSeries)images.get(i);
					ikd.addCollectionKey(i1);
				}

				//save only the images and mvis that belong to each matching group
				for(int i = 0; i < gis.size(); i++){
					GroupInformation gi = (GroupInformation)gis.get(i);
					// Groups whose VCID is "NA" are never saved here.
					if(!gi.getTci().getVCID().equals("NA") && gi.getTci().getVCID().equals(colKey.getVCID())){


						//get the connection for this group
						CollectionConnection connection = getCollectionConnection(gi.getTci());

						//if getCollectionConnection didn't find it, don't send it
						if(connection != null){
							//clear out other stuff
							ImageGroupFile ifg1 = new ImageGroupFile(ifg.getGroupName());

							//get the correct images for this group.
							Vector images1 = ikd.getPartition(gi.getTci());
							if(images1 != null)
								ifg1.setImageSerieses(images1);

							//get the correct mvis for this group.
							Vector mvi1 = mikd.getPartition(gi.getTci());
							if(mvi1 != null)
								ifg1.setMviSerieses(mvi1);

							InsightRequest request =
								InsightRequest.newRequest(77, connection.tci, getLocalAddress());
							request.addObjectParam("IMAGE_GROUP_FILE", ifg1);
							request.addIntegerParam("GROUP_ID", gi.getGroupID());
							request.addStringParam("VCID", gi.getTci().getVCID());

							connection.oos.writeObject(request);
							connection.oos.flush();

							//wait for data
							debugOut("Waiting for data.");
							returnMe = false;
							if (waitForInput(connection) > 0)
								returnMe = connection.ois.readBoolean();

							//if it doesn't return anything or if it returns false
							if(!returnMe){
								debugOut("Unable to save group '" + ifg1.getGroupName() + "' to server [InstID: " + gi.getTci().getInstitutionID() + ", CollID: " + gi.getTci().getCollectionID() + " , VCID: " + gi.getTci().getVCID() + "]", Debug.MEDIUM);

								return returnMe;
							}
						}
					}
				}
			}
            catch (Exception exception) {
                debugOut("Exception in saveVirtualGroup(): " + exception, Debug.MEDIUM);
            }
		}
		return returnMe;
	}


	/** Saves the group to the given name. */
	public boolean saveAs(int groupID, String name, CollectionKey colKey){
		debugOut("Save as: group = " + groupID + ", name = " + name);
		boolean returnMe = false;
		try {
			CollectionConnection connection = getCollectionConnection(colKey);
			InsightRequest request =
				InsightRequest.newRequest(8, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addStringParam("GROUP_NAME", name);
			request.addStringParam("VCID", colKey.getVCID());
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			boolean waitWhileKeepAlive = InsightVersion.compareVersions(connection.tci.getServerVersion(),new
				InsightVersion(5,50,5),7);

			connection.oos.writeObject(request);
			connection.oos.flush();

			//wait for data
			debugOut("Waiting for data.");

			if(waitWhileKeepAlive){
				if (waitWhileKeepAlive(1,connection) > 0)
					returnMe = connection.ois.readBoolean();
			}
			else if (waitForInput(connection) > 0)
				returnMe = connection.ois.readBoolean();

        }
		catch (Exception exception) {
			debugOut("Exception in saveAs(): " + exception, Debug.MEDIUM);
		}
		return returnMe;
	}


	/** Deletes the given image groups. */
	public void deleteGroup(Vector gis){
		// One try covers all groups, so the first failure stops the rest, including one caused by
		// an unmatched key. Nothing is read back.
		try {
			for(int i = 0; i < gis.size(); i++){
				GroupInformation gi = (GroupInformation)gis.get(i);
				debugOut("Delete group: " + gi.getGroupID());
				CollectionConnection connection = getCollectionConnection(gi.getTci());

				InsightRequest request =
						InsightRequest.newRequest(40, connection.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				connection.oos.writeObject(request);
				connection.oos.flush();
			}
        }
		catch (Exception exception) {
			debugOut("Exception in deleteGroup(): " + exception, Debug.MEDIUM);
		}
	}


	/**
	 * Closes the group on the server side. This will close the group
	 * for each image collection (SPS).
	 *
	 * @param groupInfos The vector of GroupInformation objects
	 */
	public void closeGroup (Vector groupInfos) {
		// Same pattern as deleteGroup: one try for all groups and nothing read back.
		try {
			Enumeration groups = groupInfos.elements();
			while (groups.hasMoreElements()) {
				GroupInformation gi = (GroupInformation)groups.nextElement();
				debugOut("Close group: " + gi.getGroupID());

				CollectionConnection cc = getCollectionConnection(gi.getTci());
				InsightRequest req = InsightRequest.newRequest(9, cc.tci, getLocalAddress());
				req.addIntegerParam("GROUP_ID", gi.getGroupID());

				cc.oos.writeObject(req);
				cc.oos.flush();
			}
		} catch (Exception e) {
			debugOut("Exception in closeGroup(): " + e, Debug.MEDIUM);
		}
	}


	/**
	 * Checks to see if the group already exists on the given collection
	 *
	 * @param groupName The name of the group to check for
	 * @return true if group exists on the collection, false otherwise.
	 */
	public boolean doesGroupExist (String groupName, CollectionKey ck) {
		boolean exists = false;
		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(68, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", ck.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				exists = cc.ois.readBoolean();
			}
		} catch (Exception e) {
			debugOut("Exception in doesGroupExist(): " + e, Debug.MEDIUM);
		}
		return exists;
	}


	/**
	 * Returns the ID of the group.
	 *
	 * @param groupName The name of the group
	 * @return id The ID number of the group
	 */
	public int getGroupId (String groupName, CollectionKey ck) {
		// 0 is returned when no reply arrives. This request sends the connection's VCID, while
		// doesGroupExist sends the key's.
		int id = 0;
		debugOut("Get group ID: " + groupName);
		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(10, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", cc.tci.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				id = cc.ois.readInt();
				debugOut("Group ID: " + id);
			}
		} catch (Exception e) {
			debugOut("Exception in getGroupID(): " + e, Debug.MEDIUM);
		}
		return id;
	}


	/**
	 * Returns the GroupInformation object of the group.
	 *
	 * @param groupName The name of the group
	 * @param ck A CollectionKey object
	 */
	public GroupInformation getGroupInfo (String groupName, CollectionKey ck) {
		// A timeout and a null reply both give null, because the log line after a null reply
		// throws into the catch.
		GroupInformation gi = null;
		debugOut("Get group information: " + groupName);
		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(38, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", ck.getVCID());
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				gi = (GroupInformation)cc.ois.readObject();
				debugOut("Group ID: " + gi.getGroupID());
			}
		} catch (Exception e) {
			debugOut( "Exception in getGroupInfo(): " + e, Debug.MEDIUM);
		}
		return gi;
	}


	/**
	 * Gathers all the selected ImageInGroup objects across the whole group.
	 *
	 * @param colKeys a collection of ImageInGroup objects.
	 */
	public Vector getSelectedImagesInGroup (Vector colKeys) {
		debugOut("in getSelectedImagesInGroup()");

		Vector distribution = null;
		Vector distributedGroup = null;
		ImageInGroup tempImageInGroup = null;
		Vector mediaIDs = null;
		Vector objectIDs = null;
		Vector selectedImagesVec = new Vector();
		CollectionConnection cc = null;
		InsightRequest req = null;
		Vector result = null;

		try {
			// One request goes to each collection. The images are partitioned by collection key,
			// and each partition's object and media IDs go as parallel vectors. Results are
			// concatenated in partition order.
			CollectionKeyDistributor distributor = new CollectionKeyDistributor();
			for (int i = 0; i < colKeys.size(); i++) {
				distributor.addCollectionKey((ImageInGroup)colKeys.get(i));
			}
			distribution = distributor.getDistribution();
			for (int z = 0; z < distribution.size(); z++) {
				boolean hasData = false;
				distributedGroup = (Vector)distribution.get(z);

				tempImageInGroup = null;
				objectIDs = new Vector(distributedGroup.size());
				mediaIDs = new Vector(distributedGroup.size());

				for (int x = 0; x < distributedGroup.size(); x++) {
					tempImageInGroup = (ImageInGroup)distributedGroup.get(x);
					objectIDs.add(new Long(tempImageInGroup.getObjectID()));
					mediaIDs.add(new Long(tempImageInGroup.getImageID()));
				}

				// Every image in a partition agrees on the key, so the last one is enough to
				// select the connection.
				cc = getCollectionConnection(tempImageInGroup);

				if (cc != null) {
					req = InsightRequest.newRequest(62, cc.tci, getLocalAddress());
					req.addCollectionKeyParam(tempImageInGroup);
					req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
					req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
					req.addBooleanParam("EXCLUDE_SPS", false);
					req.addObjectParam("OBJECT_IDS", objectIDs);
					req.addObjectParam("MEDIA_IDS", mediaIDs);
					req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
					req.addStringParam("VCID", cc.tci.getVCID());

					cc.oos.writeObject(req);
					cc.oos.flush();


					debugOut("Waiting for data.");
					//first check version from tci in cc, then either simply waitForInput or do the waitWhileKeepAlive
					if (
							InsightVersion.compareVersions(
							cc.tci.getServerVersion(),
							new InsightVersion(3, 50, 0),
							7)) {

						if (waitWhileKeepAlive(1,cc) > 0) {
							hasData = true;
						} else {
							hasData = false;
						}
					} else {
						if (waitForInput(cc) > 0) {
							hasData = true;
						} else {
							hasData = false;
						}
					}

					if (hasData) {
						result = (Vector)cc.ois.readObject();
						for (int i = 0; i < result.size(); i++) {
							selectedImagesVec.add(result.get(i));
						}
					}
				}
			}

		} catch (Exception e) {
			// An exception stops the remaining partitions, but the images already gathered are
			// still returned.
			debugOut("Exception in getSelectedImagesInGroup():\n"
				+InsightUtilities.getStackTrace(e), Debug.MEDIUM);
		}

		debugOut("Gathered " + selectedImagesVec.size() + " selected images "
			+ "in the group.");
		return selectedImagesVec;
	}



	/**
	 * Gathers all the ImageInGroup objects across the whole group.
	 *
	 * @param gis The vector of GroupInformation objects
	 */
	public Vector getImagesInGroup (Vector gis, FieldMapping[] fields ) {
		// A null field list becomes an empty array, so SORT_FIELDS is always sent as a vector.
		Vector imagesInGroup = new Vector();
		if(fields == null) {
			fields = new FieldMapping[0];
		}

		try {

			Enumeration groups = gis.elements();
			GroupInformation gi;

			while (groups.hasMoreElements()) {
				gi = (GroupInformation)groups.nextElement();
				debugOut("Getting images in group "
					+ gi.getGroupID() + ".");

				CollectionConnection cc = getCollectionConnection(gi.getTci());
				InsightRequest req = InsightRequest.newRequest(33, cc.tci, getLocalAddress());
				req.addIntegerParam("GROUP_ID", gi.getGroupID());
				req.addIntegerParam("PROFILE_ID", gi.getTci().getProfileID());
				req.addIntegerParam("USER_COLLECTION", gi.getTci().getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);
				req.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(fields));
				req.addCollectionKeyParam(gi.getTci());

				cc.oos.writeObject(req);
				cc.oos.flush();
				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0) {
					// The reply is a count followed by that many objects; a count of 0 or less
					// reads nothing more.
					int size = cc.ois.readInt();
					debugOut("Awaiting " + size
						+ " images.");
					for (int i = 0; i < size; i++) {
						imagesInGroup.add((ImageInGroup)cc.ois.readObject());
					}
				}
			}
			debugOut("Gathered " + imagesInGroup.size()
				+ " images in the group.");

		} catch (Exception e) {
			debugOut("Exception in getImagesInGroup(): " + e, Debug.MEDIUM);
		}
		// ImageInGroup must be Comparable. The sort runs even after an exception, on whatever was
		// gathered.
		Collections.sort(imagesInGroup);
		return imagesInGroup;
	}


	/**
	 * Returns the image files of the image given the mediaID
	 *
	 * @param mediaID The ID of the image
	 *
	 * @return The image files of the image
	 */
	public Vector getImageFiles (long mediaID, CollectionKey ck) {
		debugOut("Getting image files "
			+ mediaID + ".");
		Vector imageFiles = new Vector();

		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(34, cc.tci, getLocalAddress());
			req.addLongParam("MEDIA_ID", mediaID);
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			req.addStringParam("VCID", cc.tci.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				imageFiles = (Vector)cc.ois.readObject();
			}
		} catch (Exception e) {
			debugOut("Exception in getImageFiles():" + e, Debug.MEDIUM);
		}
		return imageFiles;
	}



	/**
	 * Returns the image file of the image given the mediaID and resolution
	 *
	 * @param mediaID The ID of the image
	 * @param resolution The requested resolution of the image
	 *
	 * @return The ImageFile of the requested resolution
	 */
	public ImageFile getImageFile (long mediaID, CollectionKey ck, int resolution) {
		debugOut("Getting image file "
			+ mediaID + ".");
		ImageFile imageFile = null;

		try {
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest req = InsightRequest.newRequest(35, cc.tci, getLocalAddress());
			req.addLongParam("MEDIA_ID", mediaID);
			req.addIntegerParam("RESOLUTION", resolution);
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			req.addStringParam("VCID", cc.tci.getVCID());
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				imageFile = (ImageFile)cc.ois.readObject();
			}
		} catch (Exception e) {
			debugOut("Exception in getImageFile(): " + e, Debug.MEDIUM);
		}
		return imageFile;
	}


	/**
	 * Returns the image count.
	 *
	 * @param gi The GroupInformation of the group
	 */
	public int getImageCount (GroupInformation gi) {
		debugOut("Getting image count.");
		int imageCount = 0;

		try {
			CollectionConnection cc = getCollectionConnection(gi.getTci());
			InsightRequest req = InsightRequest.newRequest(69, cc.tci, getLocalAddress());
			req.addObjectParam("GROUP_INFORMATION", gi);
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				imageCount = cc.ois.readInt();
			}
		} catch (Exception e) {
			debugOut("Exception in getImageCount(): " + e, Debug.MEDIUM);
		}
		return imageCount;
	}


	/**
	 * Fills the ImageGroupFile with the images in the group
	 * and sets its creator.
	 *
	 * @param igf An ImageGroupFile object
	 */
	public void updateImageGroupFile (ImageGroupFile igf, String creator, String title, Vector groupInfos) {
		try {
			if (igf != null) {
				igf.setImagesInGroup(getImagesInGroup(groupInfos, null));
				igf.setCreator(creator, title);
			}
		} catch (Exception e) {
			debugOut("Exception in getImageGroupFile(): " + e, Debug.MEDIUM);
		}
	}



	/**
	 * Opens the ImageGroupFile at each connected collection
	 *
	 * @param igf The ImageGroupFile object to gather GroupInformations for
	 * @return A vector consisting of the given ImageGroupFile followed by each of
	 * the GroupInformation objects for it. This includes the GroupName and GroupID
	 */
	public Vector openImageGroupFile (ImageGroupFile igf) {
		// igf must be non-null, because the log line below dereferences it outside the try.
		GroupInformation gi = null;
		Vector gis = new Vector();

		gis.add(igf);
		debugOut("Open image group file: " + igf.getGroupName());

		try {
			Vector allIIG = igf.getImagesInGroup();
			Vector allMVIs = igf.getMviSerieses();
			Vector imagesForThisCC = null;
			Vector mviForThisCC = null;

			// Every connection gets a request, with empty lists when the file holds none of its
			// images, so each server opens a group.
			for (int c = 0; c < collectionConnections.size(); c++) {
				CollectionConnection connection = (CollectionConnection)collectionConnections.get(c);

				imagesForThisCC = new Vector();
				mviForThisCC = new Vector();

				for (int j = 0; j < allIIG.size(); j++) {
					ImageInGroup iig = (ImageInGroup)allIIG.get(j);
					if (CollectionKeyDistributor.keysAgree(iig, connection.tci)) {
						imagesForThisCC.add(iig);
					}
				}
				for (int j = 0; j < allMVIs.size(); j++) {
					MultiviewImageSeries mvis = (MultiviewImageSeries)allMVIs.get(j);
					if (CollectionKeyDistributor.keysAgree(mvis, connection.tci)) {
						mviForThisCC.add(new Long(mvis.getImageID()));
					}
				}

				InsightRequest req = InsightRequest.newRequest(58, connection.tci, getLocalAddress());
				req.addStringParam("VCID", connection.tci.getVCID());
				req.addObjectParam("IMAGES", imagesForThisCC);
				req.addObjectParam("MVI_IDS", mviForThisCC);
				req.addIntegerParam("PROFILE_ID", connection.tci.getProfileID());
				req.addIntegerParam("USER_COLLECTION", connection.tci.getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);

				connection.oos.writeObject(req);
				connection.oos.flush();
				debugOut("Waiting for data.");
				if (waitWhileKeepAlive(1, connection) > 0) {
					gi = (GroupInformation)connection.ois.readObject();
					gi.setGroupName(igf.getGroupName());
					gi.setTci(connection.tci);
					gis.add(gi);
					debugOut("Group ID: " + gi.getGroupID());

					// Each multiview series takes the group ID of the group opened on its own
					// collection.
					for (int j = 0; j < allMVIs.size(); j++) {
						MultiviewImageSeries mvis = (MultiviewImageSeries)allMVIs.get(j);
						if (CollectionKeyDistributor.keysAgree(mvis, connection.tci)) {
							mvis.setGroupID(gi.getGroupID());
						}
					}
				}
			}
		} catch (Exception e) {
			debugOut("Exception in openImageGroupFile(): " + e);
		}
		return gis;
	}



	/**
	 * Opens the local group on the server side
	 *
	 * @param groupName The name of the group to open
	 * @param objectKeys A vector of the images in the group
	 * @param ck A CollectionKey to find your way over to this image collection
	 *
	 * @return The new ID for the group
	 */
	public int openGroupFile (String groupName, Vector objectKeys, CollectionKey ck) {
		debugOut("Open local group: " + groupName);

		InsightRequest req;
		int groupID = 0;

		try {
			CollectionConnection cc = getCollectionConnection(ck);
			req = InsightRequest.newRequest(32, cc.tci, getLocalAddress());
			req.addStringParam("GROUP_NAME", groupName);
			req.addStringParam("VCID", cc.tci.getVCID());
			req.addObjectParam("IMAGES_IN_GROUP", objectKeys);
			cc.oos.writeObject(req);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0) {
				groupID = cc.ois.readInt();
				debugOut("Group ID: " + groupID);
			}
		} catch (Exception e) {
			debugOut("Exception in openLocalGroup(): " + e, Debug.MEDIUM);
		}
		return groupID;
	}


	/**
	 * Opens the group on the servers.
	 *
	 * @param groupName The name of the group you're opening
	 * @param ck A CollectionKey pointing to where the group's main office is
	 * @param requestedCCAddress The address (vcid) of the CC where this was initiated
	 * @param thumbnailSize The thumbnail size sent with the request for non-localized groups
	 * @param localized Whether the group is localized
	 * @return A vector of GroupInformation objects and ImageGroupFile objects,
	 * the 0th index being the ImageGroupFile
	 */
	public Vector openGroup (String groupName, CollectionKey ck, String requestedCCAddress, int thumbnailSize, boolean localized) {

		// Element 0 of the result is always the ImageGroupFile, on both paths.
		Vector gis = new Vector();
		ImageGroupFile igf = new ImageGroupFile(groupName);
		CollectionConnection connection;
		InsightRequest req;
		GroupInformation gi;
		int groupID = 0;

		debugOut("Open group: " + groupName);

		// Handle the case where the group is "localized"
		if (localized) {
			igf.setGroupName(groupName);
			gis.add(igf);
			try {
				connection = getCollectionConnection(ck);
				req = InsightRequest.newRequest(38, connection.tci, getLocalAddress());
				req.addStringParam("GROUP_NAME", groupName);
				req.addStringParam("VCID", ck.getVCID());
				req.addIntegerParam("PROFILE_ID", connection.tci.getProfileID());
				req.addIntegerParam("USER_COLLECTION", connection.tci.getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);
				connection.oos.writeObject(req);
				connection.oos.flush();
				debugOut("Waiting for data.");
				if (waitForInput(connection) > 0) {
					gi = (GroupInformation)connection.ois.readObject();
					if (gi != null) {
						gi.setTci(connection.tci);
						gis.add(gi);
						debugOut("Received: " + gis);
						igf.setMviSerieses(getMultiviewImages(gi.getGroupID(), connection.tci));
					} else {
						debugOut("Error opening group on server side.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				debugOut("Exception in openGroup().", Debug.MEDIUM);
			}
		} else {
			// All else

			// Open the group on the group-hosting collection
			try {
				connection = getCollectionConnection(ck);

				// Create the request and send it out
				req = InsightRequest.newRequest(11, connection.tci, getLocalAddress());
				req.addStringParam("GROUP_NAME", groupName);
				// The key sent combines ck's institution and collection IDs with
				// requestedCCAddress as the VCID.
				req.addCollectionKeyParam(new CollectionKeyWrapper(ck.getInstitutionID(), ck.getCollectionID(), requestedCCAddress));
				req.addIntegerParam("PROFILE_ID", connection.tci.getProfileID());
				req.addIntegerParam("USER_COLLECTION", connection.tci.getUserCollection());
				req.addBooleanParam("EXCLUDE_SPS", false);
				req.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);
				connection.oos.writeObject(req);
				connection.oos.flush();
				debugOut("Waiting for data.");

				gi = null;

				if (waitWhileKeepAlive(1, connection) > 0) {
					// The reply order is fixed: ImageGroupFile, GroupInformation, then the int
					// group ID.
					igf = (ImageGroupFile)connection.ois.readObject();
					gi = (GroupInformation)connection.ois.readObject();
					groupID = connection.ois.readInt();
					if (gi != null) {
					} else {
						debugOut("Error opening group on server side.");
					}
				}

				// After a timeout igf is still the empty file built above, and it is still added.
				igf.setGroupName(groupName);
				gis.add(igf);

				if (gi != null) {
					gi.setGroupName(groupName);
					gi.setGroupID(groupID);
					gi.setTci(connection.tci);
					gis.add(gi);
					debugOut("Received: " + gis);
				}

				// Open the group on the other image collections (if any)
				CollectionConnection cc = null;
				// The local Enumeration shadows the field, which is why the field is reached
				// through this.
				Enumeration collectionConnections = this.collectionConnections.elements();
				while (collectionConnections.hasMoreElements()) {
					cc = (CollectionConnection)collectionConnections.nextElement();
					// The hosting collection was opened above. Every other connection gets a new
					// empty group under the same name.
					if (CollectionKeyDistributor.keysAgree(ck, cc.tci)) {
						continue;
					}

					gi = null;
					req = InsightRequest.newRequest(7, cc.tci, getLocalAddress());
					req.addStringParam("VCID", cc.tci.getVCID());
					cc.oos.writeObject(req);
					cc.oos.flush();
					debugOut("Waiting for data.");
					if (waitForInput(cc) > 0) {
						gi = new GroupInformation();
						gi.setGroupName(groupName);
						gi.setGroupID(cc.ois.readInt());
						gi.setTci(cc.tci);
					}
					if (gi != null) {
						gis.add(gi);
					} else {
						debugOut("Error opening group on server side.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				debugOut("Exception in openGroup().", Debug.MEDIUM);
			}
		}

		return gis;
	}



	/**
	Opens a group on all servers that have a group with that name, and returns a Vector where
	the 0th element is an ImageGroupFile (filled with all the imageServies for this group) and
	the rest of the elements are GroupInformation objects that hold information about the group
	(like the groupName, ID, description)

	@return Returns a Vector holding the ImageGroupFile followed by the GroupInformation objects;
	only the ImageGroupFile if nothing could be opened
	*/
	public Vector openVirtualGroup(String groupName, CollectionKey cCode,
		int thumbnailSize, boolean openWholeVCIS)
	{
		// Element 0 is an ImageGroupFile that collects the series of every group that opens.
		Vector groupInfos = new Vector();
		ImageGroupFile allMasterImageSeries = new ImageGroupFile(groupName);
		groupInfos.add(allMasterImageSeries);

		debugOut("Open virtual group: " + groupName);

		try
		{

			// With openWholeVCIS, each connection in cCode's VCID only looks up existing group
			// information and its multiview series; image series are not gathered.
			if(openWholeVCIS)
			{
				CollectionConnection smartClientConn = null;

				for(int i=0; i<collectionConnections.size(); i++)
				{
					smartClientConn = (CollectionConnection)collectionConnections.get(i);

					if(cCode.getVCID().equals(smartClientConn.tci.getVCID()))
					{
						InsightRequest iReq = InsightRequest.newRequest(
							38, smartClientConn.tci,
							getLocalAddress());

						iReq.addStringParam("GROUP_NAME", groupName);
						iReq.addStringParam("VCID", smartClientConn.tci.getVCID());
						iReq.addIntegerParam("PROFILE_ID", smartClientConn.tci.getProfileID());
						iReq.addIntegerParam("USER_COLLECTION",
							smartClientConn.tci.getUserCollection());
						iReq.addBooleanParam("EXCLUDE_SPS", false);

						smartClientConn.oos.writeObject(iReq);
						smartClientConn.oos.flush();

						debugOut("Waiting for data.");
						if(waitWhileKeepAlive(1, smartClientConn) > 0)
						{
							GroupInformation gInfo = (GroupInformation)smartClientConn.ois.readObject();

							if(gInfo != null)
							{
								gInfo.setTci(smartClientConn.tci);
								groupInfos.add(gInfo);

								Vector mviSerieses = getMultiviewImages(gInfo.getGroupID(), smartClientConn.tci);
								for(int m=0; m<mviSerieses.size(); m++)
								{
									allMasterImageSeries.addMultiviewImage((MultiviewImageSeries)mviSerieses.get(m));
								}
							}
							else
							{
								debugOut("Error opening group on server side.");
							}
						}
					}
				}
			}
			else
			{
				for(int i=0; i<collectionConnections.size(); i++)
				{
					CollectionConnection smartClientConn =
						(CollectionConnection)collectionConnections.get(i);

					//this is the flag that indicates whether or not the group opened successfully
					boolean opened = false;

					if(cCode.getVCID().equals(smartClientConn.tci.getVCID()))
					{
						InsightRequest iReq = InsightRequest.newRequest(
							11, smartClientConn.tci, getLocalAddress());

						iReq.addStringParam("GROUP_NAME", groupName);
						iReq.addCollectionKeyParam(smartClientConn.tci);
						iReq.addIntegerParam("PROFILE_ID", smartClientConn.tci.getProfileID());
						iReq.addIntegerParam("USER_COLLECTION",
							smartClientConn.tci.getUserCollection());
						iReq.addBooleanParam("EXCLUDE_SPS", false);
						iReq.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);

						smartClientConn.oos.writeObject(iReq);
						smartClientConn.oos.flush();

						debugOut("Waiting for data.");
						if(waitWhileKeepAlive(1, smartClientConn) > 0)
						{
							//read in the data
							ImageGroupFile oneMasterImageSeries =
								(ImageGroupFile)smartClientConn.ois.readObject();
							GroupInformation gInfo = (GroupInformation)smartClientConn.ois.readObject();

							// All three parts of the reply are read before gInfo is checked, so
							// the stream stays aligned for the next reply.
							int groupID = smartClientConn.ois.readInt();

							//make shure Group opened properly
							if(gInfo != null)
							{
								//grab all the imageSerieses in the group and add them
								Vector imageSerieses = oneMasterImageSeries.getImageSerieses();
								for(int j=0; j<imageSerieses.size(); j++)
								{
									allMasterImageSeries.addImageSeries(
										(ImageSeries)imageSerieses.get(j));
								}
								Vector mviSerieses = oneMasterImageSeries.getMviSerieses();
								for(int m=0; m<mviSerieses.size(); m++)
								{
									allMasterImageSeries.addMultiviewImage((MultiviewImageSeries)mviSerieses.get(m));
								}

								//set the values of the ImageGroup that were just opened
								gInfo.setGroupName(groupName);
								gInfo.setGroupID(groupID);
								gInfo.setTci(smartClientConn.tci);

								groupInfos.add(gInfo);
								opened = true;
							}
						}
					}

					// A server where the group did not open, through a timeout or null
					// information, gets a new empty group under the same name instead.
					if(!opened && cCode.getVCID().equals(smartClientConn.tci.getVCID()))
					{
						debugOut("Constructing new group.");
						InsightRequest iReq = InsightRequest.newRequest(
							7, smartClientConn.tci, getLocalAddress());

						iReq.addStringParam("VCID", smartClientConn.tci.getVCID());

						//send request to server to add a new Group
						smartClientConn.oos.writeObject(iReq);
						smartClientConn.oos.flush();

						debugOut("Waiting for data.");
						if(waitForInput(smartClientConn) > 0)
						{
							GroupInformation gInfo = new GroupInformation();
							gInfo.setGroupName(groupName);
							gInfo.setGroupID(smartClientConn.ois.readInt());
							gInfo.setTci(smartClientConn.tci);

							groupInfos.add(gInfo);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			debugOut("Exception in openVirtualGroup().", Debug.MEDIUM);
		}

        return groupInfos;
	}



	/**
	 * Open new groups on all servers
	 * @return The imageGroupFile contained in the first returned vector element will have the final image series the image groups across servers,
	 *         and the rest of the elements will be group information for each individual server opened into
	 */

	public Vector openInitialGroups( )
	{
		Vector groupInfos = new Vector();
		final ImageGroupFile finalImageSerieses = new ImageGroupFile();
		groupInfos.add(finalImageSerieses);

		final MutableObject exceptionHolder = new MutableObject();
		// The pending set is a synchronized set, and the MutableObject holding it serves as the
		// lock in the threads.
		final MutableObject connectionsPending = new MutableObject(Collections.synchronizedSet(new HashSet()));
		final Vector mviSerieses = new Vector();

		// Opens a new group on one server; the connection stays in connectionsPending until done
		class InitialGroupDownloader
			extends Thread
		{
			private MutableObject exceptionHolder;
			private MutableObject connectionsPending;
			private CollectionConnection smartClientConn;
			private Vector groupInfos;

			InitialGroupDownloader(MutableObject exceptionHolder, MutableObject connectionsPending,
				CollectionConnection smartClientConn, ImageGroupFile finalImageSerieses, Vector groupInfos)
			{
				this.exceptionHolder = exceptionHolder;
				this.connectionsPending = connectionsPending;
				this.smartClientConn = smartClientConn;
				this.groupInfos = groupInfos;

				// Registration happens in the constructor, before start, so every connection is in
				// the set before the wait loop below first looks. Registering inside run could let
				// the loop see an empty set and return early.
				synchronized(connectionsPending)
				{
					((Set)connectionsPending.getValue()).add(smartClientConn);
				}
			}

			public void run()
			{
				try
				{
					InsightRequest iReq = InsightRequest.newRequest(
						7, smartClientConn.tci, getLocalAddress());

					iReq.addStringParam("VCID", smartClientConn.tci.getVCID());

					smartClientConn.oos.writeObject(iReq);
					smartClientConn.oos.flush();

					if(waitForInput(smartClientConn) > 0)
					{
						GroupInformation gInfo = new GroupInformation();
						gInfo.setGroupID(smartClientConn.ois.readInt());
						gInfo.setTci(smartClientConn.tci);

						// Threads append concurrently through Vector's synchronized add, so the
						// GroupInformation entries follow completion order, not connection order.
						groupInfos.add(gInfo);
					}
				}
				catch(Exception e)
				{
					// If several threads fail, only the last exception stored is kept.
					exceptionHolder.setValue(e);
				}
				finally
				{
					// Removal happens in finally, so the wait loop can end even when a thread
					// fails.
					synchronized(connectionsPending)
					{
						((Set)connectionsPending.getValue()).remove(smartClientConn);
					}
				}
			}
		}

		for(Enumeration e = collectionConnections.elements(); e.hasMoreElements();)
		{
			new InitialGroupDownloader(
				exceptionHolder, connectionsPending, (CollectionConnection)e.nextElement(),
				finalImageSerieses, groupInfos).start();
		}

		// Polls every 50 ms until every thread is done or any thread has stored an exception.
		// After an exception the method returns while other threads may still add to groupInfos.
		while(exceptionHolder.getValue() == null)
		{
			if(((Set)connectionsPending.getValue()).size() <= 0)
			{
				break;
			}

			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException ie)
			{
			}
		}

		Exception exp = (Exception)exceptionHolder.getValue();
		if(exp != null)
		{
			debugOut("Exception in openInitialGroups():\n" +
				InsightUtilities.getStackTrace(exp), Debug.MEDIUM);
		}

		// mviSerieses is never filled here, so the file gets an empty list.
		finalImageSerieses.setMviSerieses(mviSerieses);

		return groupInfos;
	}


	public Vector getMismatchedFields(CollectionKey ck)
	{
		Vector mismatches = new Vector();
		try
		{
			CollectionConnection con = getCollectionConnection(ck);
			if(con != null)
			{
				InsightRequest req = InsightRequest.newRequest(71,
					con.tci, getLocalAddress());

				con.oos.writeObject(req);
				con.oos.flush();

				// The reply is a count and then that many FieldStandardMismatches; the wait is
				// five times the limit.
				if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
				{
					int serverRetSize = con.ois.readInt();
					for(int i=0; i<serverRetSize; i++)
					{
						mismatches.add((FieldStandardMismatches)con.ois.readObject());
					}
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getMismatchedFields(), exc: " + e, Debug.MEDIUM);
		}

		return mismatches;
	}


	/**
	 * Get the list of the pref list for a server
	 * @return A Vector of Strings, this is the
	 * preference for standard chosen
	 */
	public Vector getStandardPreferences(CollectionKey ck)
	{
		// The names are kept in the order received, most preferred first, which is how
		// getCommonStandard scores them.
		Vector standardPreferences = new Vector(0);
		try
		{
			CollectionConnection con = getCollectionConnection(ck);

			InsightRequest req = InsightRequest.newRequest(70,
				con.tci, getLocalAddress());
			req.addCollectionKeyParam(con.tci);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				int serverRetSize = con.ois.readInt();

				// An unknown key ends in the catch and gives an empty vector.
				standardPreferences = new Vector(serverRetSize);

				debugOut("Standard list (in order of preference) for: " +
					con.tci.collectionName, Debug.HIGH);

				for(int i=0; i<serverRetSize; i++)
				{
					String name = (String)con.ois.readObject();

					debugOut("Standard " + i + ": " + name, Debug.HIGH);

					standardPreferences.add(name);
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardPreferences(), exc: " + e, Debug.MEDIUM);
		}

		return standardPreferences;
	}


	public boolean isFieldStandardNameUnique(String standardName)
	{
		// false on timeout, and also when there is no connection, through the catch.
		boolean isUnique = false;

		try
		{
			debugOut("in isFieldStandardNameUnique().");
			CollectionConnection con = getFirstCollectionConnection();

			InsightRequest req = InsightRequest.newRequest(147, con.tci,
				getLocalAddress());

			req.addStringParam("FIELD_STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(con) > 0)
			{
				debugOut("Receiving data.");

				isUnique = con.ois.readBoolean();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in isFieldStandardNameUnique():\n" +
				InsightUtilities.getStackTrace(e));
		}

		return isUnique;
	}


	public FieldStandard getFieldStandard(String standardName)
	{
		debugOut("in getFieldStandard(" + standardName  + ").");
		FieldStandard fs = null;

		try
		{
			// Always asks connection 0, whatever collections exist.
			CollectionConnection con = (CollectionConnection)collectionConnections.get(0);
			InsightRequest req = InsightRequest.newRequest(135, con.tci,
				getLocalAddress());

			req.addStringParam("STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				fs = (FieldStandard)con.ois.readObject();

				debugOut("Received standard: " + fs);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandard():\n" +
				InsightUtilities.getStackTrace(e), Debug.MEDIUM);
		}

		return fs;
	}


	public FieldStandard getFieldStandardTemplate(String standardName)
	{
		debugOut("in getFieldStandardTemplate(" + standardName  + ").");
		FieldStandard fs = null;

		try
		{
			CollectionConnection con = (CollectionConnection)collectionConnections.get(0);
			InsightRequest req = InsightRequest.newRequest(155, con.tci,
				getLocalAddress());

			req.addStringParam("STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				fs = (FieldStandard)con.ois.readObject();

				debugOut("Received standard: " + fs);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandardTemplate():\n" +
				InsightUtilities.getStackTrace(e), Debug.MEDIUM);
		}

		return fs;
	}


	public String getStandardDescription(String standardName)
	{
		String url = new String();
		try
		{
			CollectionConnection con = (CollectionConnection)collectionConnections.get(0);

			InsightRequest req = InsightRequest.newRequest(82, con.tci,
				getLocalAddress());

			req.addStringParam("STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				url = (String)con.ois.readObject();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardDescription(), exc: " + e, Debug.MEDIUM);
		}

		debugOut("getStandardDescription url: " + url, Debug.MEDIUM);

		return url;
	}


	public String getCommonStandard()
	{
		debugOut("in getCommonStandard().");

		// Each standard scores 100 minus its position in a server's list, summed over servers, and
		// only standards present in every server's list so far keep a score. For example, lists
		// [A, B, C] and then [B, A] give B 99+100 and A 100+99. B reaches 199 first, A's equal 199
		// does not replace it, and B is returned.
		Hashtable rankingTable = new Hashtable();
		Hashtable newRankingTable = null;
		Vector standardPreferences = null;
		int maxStdVal = 100;
		String iTopStandard = "";
		boolean firstTime = true;
		Integer iMaxRankingStdVal = new Integer(0);
		boolean found = false;

		try
		{
			for(Enumeration e = collectionConnections.elements(); e.hasMoreElements(); )
			{
				CollectionConnection iSmartClientConn = (CollectionConnection)e.nextElement();

				standardPreferences = getStandardPreferences(iSmartClientConn.tci);

				found = false;

				// The previous table is only read. The new table keeps only standards this server
				// also lists, which is how a standard missing from one server drops out.
				newRankingTable = rankingTable;
				rankingTable = new Hashtable();
				for(int j=0; j<standardPreferences.size(); j++)
				{
					String curStd = (String)standardPreferences.get(j);

					if(newRankingTable.containsKey(curStd) || firstTime)
					{
						found = true;

						if(firstTime)
						{
							int rankVal = maxStdVal-j;
							rankingTable.put(curStd, new Integer(rankVal));

							if(rankVal > iMaxRankingStdVal.intValue())
							{
								iMaxRankingStdVal = new Integer(rankVal);
								iTopStandard = curStd;
							}
						}
						else
						{
							int cumulativeScore = ((Integer)newRankingTable.get(curStd)).
								intValue()+(maxStdVal-j);
							rankingTable.put(curStd, new Integer(cumulativeScore));

							// The current top is also replaced when this server does not list it,
							// so the top always comes from standards still in the running.
							if(cumulativeScore  > iMaxRankingStdVal.intValue() ||
								!standardPreferences.contains(iTopStandard))
							{
								iMaxRankingStdVal = new Integer(cumulativeScore);
								iTopStandard = curStd;
							}
						}
					}
				}

				firstTime = false;

				if(!found)
				{
					debugOut("Can not reach a standard preferences agreement for server " +
						iSmartClientConn.tci.getCollectionName() + " " +
						iSmartClientConn.tci.toKeyString() +
						". Returning common standard null.");

          			// No shared standard gives null, as does a first server with an empty list.
          			// With no connections at all the result is the empty string.
          			iTopStandard = null;
		  			break;
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getCommonStandard():\n" +
				InsightUtilities.getStackTrace(e), Debug.MEDIUM);
		}

		return iTopStandard;
	}


	public Vector getFieldList(String standardName)
	{
		debugOut("Getting field list.");
		debugOut("Standard selected for cross-collection use: " +
			standardName, Debug.MEDIUM);

		// The standard FLRs from each server are merged by standard name, while each non-empty
		// list FLR is appended as it is. referenceCount counts how many servers report data for a
		// mapping.
		Vector fieldListResults = new Vector();
		boolean curStandard = true;

		try
		{
			for(Enumeration e = collectionConnections.elements(); e.hasMoreElements(); )
			{
				CollectionConnection iSmartClientConn = (CollectionConnection)e.nextElement();

				InsightRequest req = InsightRequest.newRequest(
					15,
					iSmartClientConn.tci, getLocalAddress());

				req.addStringParam("STANDARD_NAME", standardName);

				// When ASSUME_SYNCHRONIZED_FIELD_STANDARDS is true, only the first server is asked
				// for the standard list. Later servers get false and send a copy instead.
				req.addBooleanParam("INCLUDE_STANDARD_LIST", curStandard);

				iSmartClientConn.oos.writeObject(req);
				iSmartClientConn.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(1, WAIT_LIMIT * 5, iSmartClientConn) > 0)
				{
					FieldListResult curFLR = null;
					FieldListResult curLinkFLR = null;
					FieldListResult listListFLRcopy = null;

					// With the standard list, the reply is the standard FLR, then a link FLR (only
					// from servers passing compareVersions against 3.50.0), then the list FLR.
					// Without it, the reply is a copy FLR and then the list FLR.
					if(curStandard)
					{
						curFLR = (FieldListResult)iSmartClientConn.ois.readObject();


						if ( InsightVersion.compareVersions(iSmartClientConn.tci.getServerVersion(),
							   new InsightVersion(3, 50, 0), 7) )
						{
							curLinkFLR = (FieldListResult)iSmartClientConn.ois.readObject();
						}
						else
						{
							// Older servers send no link FLR, so an empty one stands in and the
							// merge below treats every server alike.
							curLinkFLR = new FieldListResult(curFLR.getStandardName(), new Vector());
						}
					}
					else
					{
						listListFLRcopy = (FieldListResult)iSmartClientConn.ois.readObject();
					}

					FieldListResult listFLR = (FieldListResult)iSmartClientConn.ois.readObject();

					if(curStandard)
					{
						FieldListResult oListFLR = null;

						//checks to see if the result being recived back has been added to the set
						for(int i=0; i<fieldListResults.size(); i++)
						{
							debugOut("Checking to see if fieldListResults contains FLR.");
							FieldListResult curListFLR = (FieldListResult)fieldListResults.get(i);

							if( (curListFLR.standardName != null) &&
								(curFLR.standardName != null) &&
								curListFLR.standardName.equals(curFLR.standardName))
							{
								oListFLR = curListFLR;
								break;
							}
						}

						//this is a new standard FLR
						if(oListFLR == null)
						{
							for(int i=0; i<curFLR.fieldMappings.size(); i++)
							{
								FieldMapping fm = (FieldMapping)curFLR.fieldMappings.get(i);

								if(fm.finalFieldCount > 0)
								{
									fm.referenceCount++;
								}
							}

							fieldListResults.add(curFLR);
						}
						else
						{
							for(int j=0; j<curFLR.fieldMappings.size(); j++)
							{
								FieldMapping curFM = (FieldMapping)curFLR.fieldMappings.get(j);

								// Mappings are matched with indexOf, so FieldMapping equality
								// decides which mappings count as the same field across servers.
								int index = oListFLR.fieldMappings.indexOf(curFM);
								if(index > -1)
								{
									FieldMapping oFM = (FieldMapping)oListFLR.fieldMappings.get(index);

									if(curFM.finalFieldCount > 0)
									{
										oFM.referenceCount++;
									}

									// A hierarchy setting survives only while every server uses it
									// at CURRENT_ONLY or above, under the same hierarchy name.
									if( (oFM.hierarchyMode > Field.HIERARCHY_MODE_NONE) &&
										( (curFM.hierarchyMode < Field.HIERARCHY_MODE_CURRENT_ONLY) ||
										!curFM.hierarchyName.equals(oFM.hierarchyName)) )
									{
										oFM.hierarchyMode = Field.HIERARCHY_MODE_NONE;
										oFM.hierarchyName = "";
									}
								}
								else
								{
									debugOut("WARNING: The existing FLR " +
										oListFLR.standardName +
										" does not contain field mapping: " +
										curFM.display() + ". This means that " +
										"the list of standard fields returned " +
										"by the first collection did not include this " +
										"field mapping.", Debug.HIGH);
								}
							}
						}


						FieldListResult oLinkListFLR = null;
						//checks to see if the links result being recived back has been added to the set
						for(int i=0; i<fieldListResults.size(); i++)
						{
							FieldListResult curListFLR = (FieldListResult)fieldListResults.get(i);

							if( (curListFLR.standardName != null) &&
								(curLinkFLR.standardName != null) &&
								curListFLR.standardName.equals(curLinkFLR.standardName))
							{
								oLinkListFLR = curListFLR;
								break;
							}
						}

						//this is a new standard FLR
						if(oLinkListFLR == null)
						{
							for(int i=0; i<curLinkFLR.fieldMappings.size(); i++)
							{
								FieldMapping fm = (FieldMapping)curLinkFLR.fieldMappings.get(i);

								//link mappings are counted regardless of their finalFieldCount
								if( (fm instanceof LinkFieldMapping) || (fm.finalFieldCount > 0))
								{
									fm.referenceCount++;
								}
							}

							fieldListResults.add(curLinkFLR);
						}
						else
						{
							for(int j=0; j<curLinkFLR.fieldMappings.size(); j++)
							{
								FieldMapping curFM = (FieldMapping)curLinkFLR.fieldMappings.get(j);

								int index = oLinkListFLR.getFieldMappings().indexOf(curFM);
								if(index > -1)
								{
									FieldMapping oFM = (FieldMapping)oLinkListFLR.fieldMappings.get(index);

									if( (curFM instanceof LinkFieldMapping) || (curFM.finalFieldCount > 0))
									{
										oFM.referenceCount++;
									}
								}
								else
								{
									debugOut("WARNING: The existing FLR " +
										oLinkListFLR.standardName +
										" does not contain field mapping: " +
										curFM.display() + ". This means that " +
										"the list of standard fields returned " +
										"by the first collection did not include this " +
										"field mapping.", Debug.HIGH);
								}
							}
						}
					}
					else
					{
						if( (listListFLRcopy != null) &&
							(listListFLRcopy.fieldMappings != null) &&
							(listListFLRcopy.fieldMappings.size() > 0) &&
							(listListFLRcopy.standardName != null))
						{
							Vector iOFMs = ((FieldListResult)fieldListResults.get(0)).fieldMappings;
							Vector iNFMs = listListFLRcopy.fieldMappings;

							// In synchronized mode the copy is compared only with the first
							// result, and hierarchy settings are cleared for mappings this server
							// does not list.
							if(listListFLRcopy.standardName.equals(((FieldListResult)fieldListResults.get(0)).standardName))
							{
								for(int j=0; j<iOFMs.size(); j++)
								{
									FieldMapping oFM = (FieldMapping)iOFMs.get(j);
									if( (oFM.hierarchyMode > Field.HIERARCHY_MODE_NONE) &&
										!iNFMs.contains(oFM))
									{
										oFM.hierarchyMode = Field.HIERARCHY_MODE_NONE;
										oFM.hierarchyName = "";
									}
								}
							}
						}
					}

					if( (listFLR != null) && (listFLR.fieldMappings != null) &&
						!listFLR.fieldMappings.isEmpty())
					{
						for(int q=0; q<listFLR.fieldMappings.size(); q++)
						{
							FieldMapping fm = (FieldMapping)listFLR.fieldMappings.get(q);
							if(fm.finalFieldCount > 0)
							{
								fm.referenceCount++;
							}
						}

						// List FLRs are appended for every server, so the same standard's list can
						// appear more than once.
						fieldListResults.add(listFLR);
					}
				}
				else
				{
					debugOut("Did not receive field list from server.", Debug.MEDIUM);
				}

				// curStandard can only change after the first server has been asked.
				if(ASSUME_SYNCHRONIZED_FIELD_STANDARDS)
				{
					curStandard = false;
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldList():\n" +
				InsightUtilities.getStackTrace(e), Debug.MEDIUM);
		}

		return fieldListResults;
	}


	public String getArtistStory(String artistName)
	{
		debugOut("In getArtistStory.");
		// Every server is asked and the last one to answer wins. If none answers, the default text
		// is returned.
		String artistStory = "Error retreiving artist information.";

		try
		{
			//loop through each of the collectionConnections
			for ( Enumeration e = collectionConnections.elements(); e.hasMoreElements(); )
			{
	 			//grab the next CollectionConnection
	 			CollectionConnection iSmartClientConn = (CollectionConnection)e.nextElement();

				//Artist story request
				InsightRequest iReq = InsightRequest.newRequest(
 						16, iSmartClientConn.tci, getLocalAddress());
				iReq.addStringParam("ARTIST_NAME", artistName);

 				iSmartClientConn.oos.writeObject(iReq);
				iSmartClientConn.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(iSmartClientConn) > 0)
				{

					artistStory = (String)iSmartClientConn.ois.readObject();

					debugOut("Done receiving data.");
				}
	        }
		}
		catch(Exception e)
		{
			debugOut("Exception in getArtistStory().", Debug.MEDIUM);
		}

		return artistStory;
	}



	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		ResultsControllerInterface resultsController)
	{
		// Uses relationship 0, comparator null, tolerance -1 and no predeclared values.
		return getUniqueList(fieldMapping, cc, 0, null, -1, resultsController);
	}


	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		int maxResults, ResultsControllerInterface resultsController)
	{
		// maxResults travels as the tolerance argument, with relationship 0 and comparator null.
		return getUniqueList(fieldMapping, cc, 0, null, maxResults, resultsController, null);
	}


	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		int maxResults, ResultsControllerInterface resultsController, Vector globalCriterionValues)
	{
		// Passes addUnknownCVs as false.
		return getUniqueList(fieldMapping, cc, maxResults, resultsController, globalCriterionValues, false);
	}


	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		int maxResults, ResultsControllerInterface resultsController,
		Vector globalCriterionValues, boolean addUnknownCVs)
	{
		// maxResults becomes toleranceIn, globalCriterionValues becomes predeclaredsIn and
		// addUnknownCVs becomes isAND.
		return getUniqueList(fieldMapping, cc, 0, null, maxResults, resultsController,
			globalCriterionValues, addUnknownCVs);
	}


// Unique List Methods

    /*
     * Same as the full form, with no predeclared values and isAND false.
     */
    public CriterionValue[] getUniqueList(
        FieldMapping fieldMappingIn,
        Vector progressListenersIn,
        int relationshipIn,
        String comparatorString,
        int toleranceIn,
        ResultsControllerInterface resultsControllerIn
    ) {
        return getUniqueList(
            fieldMappingIn,
            progressListenersIn,
            relationshipIn,
            comparatorString,
            toleranceIn,
            resultsControllerIn,
            null
        ) ;
    }


    /*
     * Same as the full form, with isAND false.
     */
    public CriterionValue[] getUniqueList(
        FieldMapping fieldMappingIn,
        Vector progressListenersIn,
        int relationshipIn,
        String comparatorString,
        int toleranceIn,
        ResultsControllerInterface resultsControllerIn,
        Vector predeclaredsIn
    ) {
        // Defaults:
        return getUniqueList(
             fieldMappingIn,
             progressListenersIn,
             relationshipIn,
             comparatorString,
             toleranceIn,
             resultsControllerIn,
             predeclaredsIn,
             false
        ) ;
    }


    /*
     * Starts a UniqueListGetter for each progress listener (or for the first
     * connection if there are none) and waits until all results are collected
     * or retrieval is stopped.
     *
     * @param resultsControllerIn  Notified once all results are gathered; may be null.
     */
    public CriterionValue[] getUniqueList(
        FieldMapping fieldMappingIn,
        Vector progressListenersIn,
        int relationshipIn,
        String comparatorString,
        int toleranceIn,
        ResultsControllerInterface resultsControllerIn,
        Vector predeclaredsIn,
        boolean isAND
    ) {
        // fieldMappingIn must be non-null, because it is read here before the try.
        debugOut("Get unique list: " + fieldMappingIn);
        debugOut( "relationship  is " + relationshipIn);
        debugOut( "comparator is " + comparatorString);
        debugOut( "threshold is " + toleranceIn);
        debugOut( "fieldName.fieldType is " + fieldMappingIn.fieldType);

        debugOut("About to to to UniqueListResultCollector");
        UniqueListResultCollector uniqueListResultCollector =
            new UniqueListResultCollector(
                relationshipIn
               ,comparatorString
               ,toleranceIn
               ,fieldMappingIn.fieldType
            );

        try
        {
            // Without progress listeners, query only the first connection.
            if ( InsightUtilities.isEmpty( progressListenersIn ) ) {
                // Vector.get throws on an empty list instead of returning null, so with no
                // connections the catch takes over and the collector's results are returned. The
                // null check only covers a null entry.
                CollectionConnection
                    firstCC = (CollectionConnection) collectionConnections.get(0) ;

                if ( firstCC != null ) {
                    UniqueListGetter uniqueListGetter = new UniqueListGetter(
                          fieldMappingIn
                        , null
                        , relationshipIn
                        , comparatorString
                        , toleranceIn
                        , uniqueListResultCollector
                        , firstCC
                        , this
                        , predeclaredsIn
                        , isAND
                    );
                    uniqueListGetter.start();
                }
                else {
                    debugOut("Could not find correct CollectionConnection.");
                }
            }
            else {
                // ProgressListeners have the information we need to locate the key:
                Enumeration plEnum = progressListenersIn.elements();
                while (plEnum.hasMoreElements()) {
                    ResultsProgressListener listener = (ResultsProgressListener) plEnum.nextElement();
                    CollectionConnection matchingCC = null;
                    debugOut ( "Did it get past the ResultsProgressListener?");
                    Enumeration ccEnum = collectionConnections.elements();
                    while( ccEnum.hasMoreElements() ) {
                        debugOut ( "Is it enumrating the collectionConnections?");
                        CollectionConnection tempCC =
                            (CollectionConnection) ccEnum.nextElement();
                        if(
                            CollectionKeyDistributor.keysAgree(
                                tempCC.tci,
                                listener.getGroupInfo().getTci()
                            )

                        )
                        {
                            // You found the right CC
                            debugOut ( "The keys agreed?");
                            matchingCC = tempCC;
                            break;
                        }
                        debugOut ( "The keys did not agree");
                    }// end while loop
                    debugOut( "Is cc null? " + matchingCC);
                    if ( matchingCC != null ) {
                        UniqueListGetter uniqueListGetter =
                            new UniqueListGetter(
                                fieldMappingIn
                               ,listener
                               ,relationshipIn
                               ,comparatorString
                               ,toleranceIn
                               ,uniqueListResultCollector
                               ,matchingCC
                               ,this
                               ,predeclaredsIn
                               ,isAND
                            );
                        uniqueListGetter.start();
                    }
                    else {
                        debugOut("Could not find correct CollectionConnection.");
                    }
                }
            }

            // Polls every 200 ms until the collector is done or the unique list flag is cleared.
            // The controller is notified in both cases, but not after an exception.
            while( ! uniqueListResultCollector.doneCollecting()
                && continueUniqueListRetrieval
            ) {
                Thread.sleep(200);
            }
            if ( null != resultsControllerIn )
            	resultsControllerIn.allResultsGathered();

        }
        catch( Exception x ) {
            debugOut( "Exception in getUniqueList()." , Debug.MEDIUM);
        }

        debugOut( "Returning from getUniqueList() [Time: " + System.currentTimeMillis() + "]" );
        // Whatever the collector holds is returned, also after a stop or an exception.
        return uniqueListResultCollector.getResults();
    }


    /*
     * Gets the presentation names of a group, given by name.
     *
     * @param groupName  Name of the Group.
     * @param key  The collection to query.
     *
     * @return List  The presentation names; empty if none could be read.
     */
    public List getPresentationNames( String groupName, CollectionKey key ) {
        return getPresentationNames( groupName , -1, key );
    }


    /*
     * Gets the presentation names of a group, given by ID.
     *
     * @param groupID  The GroupID of the Group
     * @param key  The collection to query.
     *
     * @return List  The presentation names; empty if none could be read.
     */
    public List getPresentationNames( int groupID, CollectionKey key ) {
        return getPresentationNames( null , groupID, key );
    }


    /*
     * Gets the presentation names of a group, given by name (groupID -1)
     * or by ID (groupName null). The server is only asked if its version
     * passes the check against 4.0.1.
     *
     * @param groupName  Name of the Group, or null.
     * @param groupID  The GroupID of the Group, or -1.
     * @param key  The collection to query.
     *
     * @return List  The presentation names; empty if none could be read.
     */
    protected List getPresentationNames( String groupName, int groupID, CollectionKey key ) {
        // Servers that do not pass compareVersions against 4.0.1 are not asked, and the result is
        // an empty list. GROUP_ID and GROUP_NAME are both always sent; the one not in use is -1 or
        // null.
        debugOut( "in getPresentationNames()." );
        List presentationNames = null;
        try {
            CollectionConnection  cc = getCollectionConnection( key );

            if ( cc != null &&
                 InsightVersion.compareVersions( cc.tci.getServerVersion(), new InsightVersion(4, 0, 1), 7)
            ) {
                InsightRequest req = InsightRequest.newRequest(
                    149, cc.tci, getLocalAddress()
                );

                req.addIntegerParam( "GROUP_ID", groupID );
                req.addStringParam( "GROUP_NAME", groupName );
                req.addStringParam( "VCID", cc.tci.getVCID() );
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                if ( waitForInput( cc ) > 0 ) {
                    // You got data.
                    presentationNames = (List) cc.ois.readObject();
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace( x ), Debug.MEDIUM );
        }

        if ( presentationNames == null ) {
            presentationNames = new Vector( 0 );
        }

        return presentationNames ;
    }


    /*
     * Gets an Image Series of a group, given by ID.
     *
     * @param groupID  The GroupID of the Group
     * @param seriesName  Of the series.
     * @param key  The collection to query.
     *
     * @return The Image Series, or null.
     */
    public ImageSeries getImageSeries(
        int groupID,
        String seriesName,
        CollectionKey key
    ) {
        return getImageSeries( null , groupID, seriesName, key ) ;
    }


    public ImageSeries getImageSeries(
        String groupName,
        String seriesName,
        CollectionKey key
    ) {
        return getImageSeries( groupName, -1, seriesName, key ) ;
    }


    protected ImageSeries getImageSeries(
        String groupName,
        int groupID,
        String seriesName,
        CollectionKey key
    ) {
        // The slide keys are overwritten with the key's IDs, unlike the multiview methods, which
        // only fill in missing institution IDs.
        debugOut("Get image series: " + seriesName);

        ImageSeries thisSeries = null;

        try {
            CollectionConnection cc = getCollectionConnection( key );

            InsightRequest req = InsightRequest.newRequest(
                30, cc.tci, getLocalAddress()
            );

            req.addIntegerParam( "GROUP_ID", groupID );
            req.addStringParam( "GROUP_NAME", groupName );
            req.addStringParam( "VCID", cc.tci.getVCID() );
            req.addStringParam( "SERIES_NAME", seriesName );
            cc.oos.writeObject( req );
            cc.oos.flush();

            cc.oos.flush();

            // WAIT_FOR_INPUT
            if ( waitForInput( cc ) > 0 ) {
                // You got data.
                thisSeries = (ImageSeries) cc.ois.readObject();
            }

            // Fill out the keys.
            if ( thisSeries != null && thisSeries.getSlideVector() != null ) {
                Vector slides = thisSeries.getSlideVector();

                for ( int ih = 0; ih < slides.size(); ih++ ) {
                    ImageSeriesSlide slide = (ImageSeriesSlide) slides.get( ih );
                    slide.setInstitutionID( key.getInstitutionID() );
                    slide.setCollectionID( key.getCollectionID() );
                    slide.setVCID( key.getVCID() );
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getImageSeries():\n" + InsightUtilities.getStackTrace( x ), Debug.MEDIUM );
        }

        return thisSeries;
    }


    public ImageSeries[] getImageSeriesList( String groupName, CollectionKey key ) {
        return getImageSeriesList( groupName , -1, key ) ;
    }


    public ImageSeries[] getImageSeriesList( int groupID, CollectionKey key ) {
        return getImageSeriesList( null , groupID, key ) ;
    }


    /**
     * Gets all Image Series of a group.
     *
     * Specify groupID as -1 if specifying by name, and the name as null if
     * specifying by ID.
     *
     * @param groupName Name of the Group. Use null if specifying by ID.
     * @param groupID The GroupID of the Group. Use -1 if specifying by name.
     * @param key The collection to query.
     *
     * @return The Image Series read; empty if none could be read.
     */
    protected ImageSeries[] getImageSeriesList(
        String groupName,
        int groupID,
        CollectionKey key
    ) {
        debugOut("Get image series list.");
        // The reply is a count and that many series. An empty array is returned on failure or
        // timeout.
        ImageSeries[] seriesList = new ImageSeries[0];

        try {
            CollectionConnection cc = getCollectionConnection( key );
            if ( cc != null ) {
                InsightRequest req =
                    InsightRequest.newRequest(
                        29, cc.tci, getLocalAddress()
                    );
                req.addIntegerParam( "GROUP_ID", groupID );
                req.addStringParam( "GROUP_NAME", groupName );
                req.addStringParam( "VCID", cc.tci.getVCID() );
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                if ( waitForInput( cc ) > 0 ) {
                    // You got data.
                    int length = cc.ois.readInt();
                    seriesList = new ImageSeries[length];
                    for (int i = 0; i < length; i++) {
                        seriesList[i] = (ImageSeries)cc.ois.readObject();
                    }
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getImageSeriesList():\n" + InsightUtilities.getStackTrace( x ), Debug.MEDIUM );
        }

        return seriesList;
    }


    /*
     * Saves an Image Series to a group.
     *
     * @param  groupID  The GroupID of the group.
     *
     * @param series  The Image Series to save.
     *
     * @param key  The collection to use.
     *
     * @return the boolean the server answers; false if none was read.
     */
    public boolean saveImageSeries(
        int groupID, ImageSeries series, CollectionKey key
    ) {
        debugOut( "Save image series." ) ;

        boolean added = false;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req =
                InsightRequest.newRequest(
                    31, cc.tci, getLocalAddress()
                );

            req.addIntegerParam( "GROUP_ID", groupID );
            req.addObjectParam( "IMAGE_SERIES", series );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            if ( waitForInput( cc ) > 0 ) {
                // You got data.
                added = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in saveImageSeries():\n" + InsightUtilities.getStackTrace( x ), Debug.MEDIUM );
        }

        return added ;
    }


    public void removeImageSeries(
        int groupID, String seriesName, CollectionKey key
    ) {
        debugOut( "Remove image series " + seriesName + "." ) ;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req =
                InsightRequest.newRequest(
                    39, cc.tci, getLocalAddress()
                );
            req.addIntegerParam( "GROUP_ID", groupID );
            req.addStringParam( "SERIES_NAME", seriesName );
            cc.oos.writeObject( req );
            cc.oos.flush();
        }
        catch( Exception x ) {
            debugOut( "Exception in removeImageSeries():\n" + InsightUtilities.getStackTrace( x ), Debug.MEDIUM );
        }
    }


// MVI

    /*
     * Retrieves the Multiview Image Series associated with the given image for the specified group.
     * @param groupId      The group ID.
     * @param mediaId      The media ID of the image.
     * @return The Multiview Image Series associated with the given image for the specified group.
     */
    public MultiviewImageSeries getMultiviewImage( int groupId, long mediaId, CollectionKey key ) {
        // Only a missing institution ID is filled in; slides that already carry one keep it.
        MultiviewImageSeries mviSeries = null ;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req =
                InsightRequest.newRequest(
                    59, cc.tci, getLocalAddress()
                );

            req.addIntegerParam( "GROUP_ID", groupId );
            req.addLongParam( "MEDIA_ID", mediaId );
            cc.oos.writeObject( req );
            cc.oos.flush();

            debugOut( "Waiting for data." ) ;
            if ( waitForInput( cc ) > 0 ) {
                mviSeries = (MultiviewImageSeries) cc.ois.readObject();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getMultiviewImage():\n" + InsightUtilities.getStackTrace( x ), Debug.MEDIUM );
        }

        // Fill out the keys.
        if ( mviSeries != null && mviSeries.getSlides() != null ) {
            for ( int i = 0; i < mviSeries.getSlides().size(); i++ ) {
                MultiviewImageSlide slide = (MultiviewImageSlide) mviSeries.getSlides().get(i);
                if ( slide.getInstitutionID() == null ) {
                    slide.setInstitutionID( key.getInstitutionID() );
                }
            }
        }

        return mviSeries;
    }


    /*
     * Retrieves the MultiviewImageSeries associated with the given group
     * @param groupId      The group ID.
     */
    public Vector getMultiviewImages( int groupId, CollectionKey key ) {
        // An empty vector is returned on failure or timeout, but a null reply is returned as null.
        // Each series needs a non-null slide list, because the fill loop runs outside the try.
        Vector mvis = new Vector( 0 ) ;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req = InsightRequest.newRequest( 74, cc.tci, getLocalAddress() );

            req.addIntegerParam( "GROUP_ID", groupId );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                mvis = (Vector) cc.ois.readObject();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getMultiviewImages().", Debug.MEDIUM );
        }

        // Fill out the keys.
        if ( mvis != null ) {
            for ( int i = 0; i < mvis.size(); i++ ) {
                MultiviewImageSeries series = (MultiviewImageSeries) mvis.get( i );
                for ( int ih = 0; ih < series.getSlides().size(); ih++ ) {
                    MultiviewImageSlide slide = (MultiviewImageSlide) series.getSlides().get( ih );
                    if ( slide.getInstitutionID() == null ) {
                        slide.setInstitutionID( key.getInstitutionID() );
                    }
                }
            }
        }

        return mvis;
    }




    /*
     * Saves an MVI series.
     * @return the boolean the server answers; false if none was read.
     */
    public boolean saveMultiviewImage( MultiviewImageSeries mviSeries ) {
        boolean added = false;

        try {
            // The series itself serves as the collection key.
            CollectionConnection cc = getCollectionConnection( mviSeries );
            InsightRequest req = InsightRequest.newRequest( 60, cc.tci, getLocalAddress() );

            req.addObjectParam( "MVI_SERIES", mviSeries );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if ( waitForInput( cc ) > 0 ) {
                added = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in saveMultiviewImage().", Debug.MEDIUM );
        }

        return added;
    }


    /*
     * Sends the has-MVI flag for the group/object/media of the mviSeries.
     * @param mviSeries The multiview image series the flag is set for
     * @param value     The value to set the flag to
     * @return a boolean status of the set.
     */
    public boolean setMultiviewImage( MultiviewImageSeries mviSeries, boolean value ) {
        boolean status = false;
        try{
            CollectionConnection cc = getCollectionConnection( mviSeries );
            InsightRequest req = InsightRequest.newRequest(
                                     76, cc.tci, getLocalAddress()
                                 );

            req.addIntegerParam( "GROUP_ID", mviSeries.getGroupID() );
            req.addLongParam( "OBJECT_ID", mviSeries.getObjectID() );
            req.addLongParam( "MEDIA_ID", mviSeries.getImageID() );
            req.addBooleanParam( "HAS_MVI", value );
            req.addCollectionKeyParam( mviSeries );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );

            if( waitForInput( cc ) > 0 ) {
                status = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in setMultiviewImage().", Debug.MEDIUM );
        }

        return status;
    }


    /*
     * Deletes the Multiview Image Series associated with the given image for
     * the specified group.
     * @param groupId The group id
     * @param objectId The object id
     * @param mediaId The media id
     */
    public boolean removeMultiviewImage( int groupId, long objectId, long mediaId, CollectionKey key ) {
        boolean deleted = false;
        try{
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req = InsightRequest.newRequest(
                                     61, cc.tci, getLocalAddress()
                                 );

            req.addIntegerParam( "GROUP_ID", groupId );
            req.addLongParam( "OBJECT_ID", objectId );
            req.addLongParam( "MEDIA_ID", mediaId );
            req.addCollectionKeyParam( cc.tci );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );

            if( waitForInput( cc ) > 0 ) {
                deleted = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in deleteMultiviewImage().", Debug.MEDIUM );
        }

        return deleted;
    }


    /*
     * This method determines if the specified groups contain any MVI's.
     * @return boolean indicating whether or not the specified groups contain MVI's
     */
    public boolean groupHasMultiviewImages( Vector groupInfo ) {
        // The loop stops at the first group whose server answers true, and later groups are not
        // asked. A timeout counts as false and the loop goes on. An exception ends the loop with
        // false.
        boolean has = false;

        try{
            GroupInformation group;

            for( int i=0; i < groupInfo.size(); i++ ) {

                group = (GroupInformation) groupInfo.get( i );

                CollectionConnection cc = getCollectionConnection( group.getTci() );
                InsightRequest req = InsightRequest.newRequest( 63, cc.tci, getLocalAddress() );

                req.addIntegerParam( "GROUP_ID", group.getGroupID() );
                req.addIntegerParam( "PROFILE_ID", group.getTci().getProfileID() );
                req.addIntegerParam( "USER_COLLECTION", group.getTci().getUserCollection() );
                req.addBooleanParam( "EXCLUDE_SPS", false);
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                debugOut( "Waiting for data." );

                if( waitForInput( cc ) > 0 ) {
                    if( cc.ois.readBoolean() ) {
                        return true;
                    }
                }
            }

            return has;
        }
        catch( Exception x ) {
            debugOut( "Exception in groupHasMultiviewImages(): " + x, Debug.MEDIUM );
        }

        return has;
    }


    /*
     * This method determines if the specified groups contain any multipage documents.
     * @return boolean indicating whether or not the specified groups contain multipage documents
     */
    public boolean groupHasMultipageDocuments( Vector groupInfo ) {
        // Same rule as groupHasMultiviewImages: the first true ends the loop, and timeouts count
        // as false.
        boolean hasMultipageDocuments = false;

        try{
            GroupInformation group;

            for( int i=0; i < groupInfo.size(); i++ ) {

                group = (GroupInformation) groupInfo.get( i );

                CollectionConnection cc = getCollectionConnection( group.getTci() );
                InsightRequest req = InsightRequest.newRequest( 86, cc.tci, getLocalAddress() );

                req.addIntegerParam( "GROUP_ID", group.getGroupID() );
                req.addIntegerParam( "PROFILE_ID", group.getTci().getProfileID() );
                req.addIntegerParam( "USER_COLLECTION", group.getTci().getUserCollection() );
                req.addBooleanParam( "EXCLUDE_SPS", false);
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                debugOut( "Waiting for data." );

                if( waitForInput( cc ) > 0 ) {
                    if( cc.ois.readBoolean() ) {
                        return true;
                    }
                }
            }
            return hasMultipageDocuments;
        }
        catch( Exception x ) {
            debugOut( "Exception in groupHasMultipageDocuments(): " + x, Debug.MEDIUM );
        }
        return hasMultipageDocuments;
    }


    /**
     * This method determines if the specified groups contain any audio.
     * @return boolean indicating whether or not the specified groups contain audio
     */
    public boolean groupContainsAudio( Vector groupInfo ) {
        return groupContainsMediaType( 2, groupInfo );
    }


    /**
     * This method determines if the specified groups contain any video.
     * @return boolean indicating whether or not the specified groups contain video
     */
    public boolean groupContainsVideo( Vector groupInfo ) {
        return groupContainsMediaType( 3, groupInfo );
    }


    /**
     * This method determines if the specified groups contain any QTVR.
     * @return boolean indicating whether or not the specified groups contain QTVR
     */
    public boolean groupContainsQtvr( Vector groupInfo ) {
        return groupContainsMediaType( 4, groupInfo );
    }


    /**
     * This method determines if the specified groups contain any misc media.
     * @return boolean indicating whether or not the specified groups contain misc media
     */
    public boolean groupContainsMisc( Vector groupInfo ) {
        return groupContainsMediaType( 5, groupInfo );
    }


    /*
     * This method determines if the specified groups contain any media of type mediaType.
     * @return boolean indicating whether or not the specified groups contain media of type mediaType
     */
    public boolean groupContainsMediaType( int mediaType, Vector groupInfo ) {
        // Same rule as groupHasMultiviewImages: the first true ends the loop, and timeouts count
        // as false.
        boolean has = false;

        try{
            GroupInformation group;

            for( int i=0; i < groupInfo.size(); i++ ) {

                group = (GroupInformation) groupInfo.get( i );

                CollectionConnection cc = getCollectionConnection( group.getTci() );
                InsightRequest req = InsightRequest.newRequest( 81, cc.tci, getLocalAddress() );

                req.addIntegerParam( "MEDIA_TYPE", mediaType );
                req.addIntegerParam( "GROUP_ID", group.getGroupID() );
                req.addIntegerParam( "PROFILE_ID", group.getTci().getProfileID() );
                req.addIntegerParam( "USER_COLLECTION", group.getTci().getUserCollection() );
                req.addBooleanParam( "EXCLUDE_SPS", false);
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                debugOut( "Waiting for data." );

                if( waitForInput( cc ) > 0 ) {
                    if( cc.ois.readBoolean() ) {
                        return true;
                    }
                }
            }

            return has;
        }
        catch( Exception x ) {
            debugOut( "Exception in groupContainsMediaType(): " + x, Debug.MEDIUM );
        }

        return has;
    }



//
// LINKS
//

    /**
     * Gets the links of a media object.
     * @param key The collection to query
     * @param mediaID The id of the requested media object
     * @param userGroupShells Sent with the request as the user group shells
     * @return A Vector of <code>LinkData</code> objects; image links are only kept if their collection's connection is good
     */
    public Vector getLinks( CollectionKey key, long mediaID, Vector userGroupShells ) {

        // Image links are dropped when the linked collection has no connection in this client;
        // other links are always kept. A null reply throws in the loop, and the catch returns an
        // empty vector.
        Vector links = new Vector();

        try {

            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req = InsightRequest.newRequest( 64, cc.tci, getLocalAddress() );

            req.addCollectionKeyParam( key );
            req.addObjectParam( "USER_GROUP_SHELLS", userGroupShells );
            req.addLongParam( "MEDIA_ID", mediaID );

            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            Vector ls = new Vector();
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                ls = (Vector) cc.ois.readObject();
            }

            // check each image link data object to see if its linked
            // collection has a good connection
            for( int c=0; c<ls.size(); c++ ) {

                LinkData ld = (LinkData) ls.get(c);

                if( ld instanceof ImageLinkData ) {

                    if( isConnectionGood( new CollectionKeyWrapper(((ImageLinkData) ld).getLinkedImageInstitutionID()
                                                                       ,((ImageLinkData) ld).getLinkedImageCollectionID()
                                                                       ,((ImageLinkData) ld).getLinkedImageVCID()) ) ) {

                        links.add( ld );
                    }
                }
                else {
                    // otherwise go ahead and add it
                    links.add( ld );
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getLinks(): " + x, Debug.MEDIUM );
        }

        return links;
    }


    /**
     * Saves a link.
     * @param ld A <code>LinkData</code> object
     * @return <code>true</code> if the server reports the link saved; otherwise <code>false</code>
     */
    public boolean saveLink( LinkData ld ) {

        boolean saved = false;

        try {

            // The link itself serves as the collection key.
            CollectionConnection cc = getCollectionConnection( ld );
            InsightRequest req = InsightRequest.newRequest( 65, cc.tci, getLocalAddress() );

            req.addObjectParam( "LINK_DATA", ld );

            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                saved = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in saveLink(): " + x, Debug.MEDIUM );
        }

        return saved;
    }


    /**
     * Removes a link.
     * @param ld A <code>LinkData</code> object
     * @return <code>true</code> if the server reports the link removed; otherwise <code>false</code>
     */
    public boolean removeLink( LinkData ld ) {

        boolean removed = false;

        try {

            CollectionConnection cc = getCollectionConnection( ld );
            InsightRequest req = InsightRequest.newRequest( 66, cc.tci, getLocalAddress() );

            req.addCollectionKeyParam( ld );
            req.addStringParam( "LINK_GROUP_NAME", ld.getGroupName() );
            req.addStringParam( "LINK_GROUP_CODE_KEY", ld.getGroupCodeKey() );
            req.addLongParam( "LINK_MEDIA_ID", ld.getImageID() );
            req.addObjectParam( "LINK_REGION", ld.getRegion() );
            req.addIntegerParam( "LINK_SAVE_LOCATION", ld.getSaveLocation() );

            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                removed = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in removeLink(): " + x, Debug.MEDIUM );
        }

        return removed;
    }


	public boolean hasLinkCode(CollectionKey ck, String linkCode){
		boolean rval = false;
		try{
        CollectionConnection conn = getCollectionConnection(ck);
        InsightRequest irLink = InsightRequest.newRequest(88, conn.tci, getLocalAddress());
        irLink.addCollectionKeyParam(ck);
        irLink.addStringParam("LINK_CODE", linkCode);
        conn.oos.writeObject(irLink);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            rval = conn.ois.readBoolean();
        }
		} catch(Exception e){
        debugOut("Exception in hasLinkCode():\n" +
                 InsightUtilities.convertStackTraceToString(e), Debug.MEDIUM);
		}
		return rval;
	}


	public boolean publishLinks(CollectionKey ck, Vector links, String linkCode) {
		boolean rval = false;

		try{
        CollectionConnection conn = getCollectionConnection(ck);

        InsightRequest irLink = InsightRequest.newRequest(89, conn.tci, getLocalAddress());
        irLink.addObjectParam("LINKS", links);
        irLink.addStringParam("LINK_CODE", linkCode);
        conn.oos.writeObject(irLink);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            rval = conn.ois.readBoolean();
        }
		} catch(Exception e){
        debugOut("Exception in publishLinks():\n" +
                InsightUtilities.convertStackTraceToString(e), Debug.MEDIUM);
        rval = false;
		}
		return rval;
	}


	public boolean unpublishLinks(CollectionKey ck, Vector links, String linkCode) {
		boolean rval = false;

		try{
        CollectionConnection conn = getCollectionConnection(ck);

        InsightRequest irLinkSet = InsightRequest.newRequest(90, conn.tci, getLocalAddress());
        irLinkSet.addObjectParam("LINKS", links);
        irLinkSet.addStringParam("LINK_CODE", linkCode);
        conn.oos.writeObject(irLinkSet);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            rval = conn.ois.readBoolean();
        }
		} catch(Exception e){
        debugOut("Exception in unpublishLinks():\n" +
                 InsightUtilities.convertStackTraceToString(e), Debug.MEDIUM);
        rval = false;
		}
		return rval;
	}


  /**
   * Returns a List of the names of top level (non-dependent) groups
   * in this Virtual Collection.
   *
   * @return a java.util.List group names
   */
  public List getVirtualCollectionGroupList(CollectionKey vc) {
      debugOut("in getVirtualCollectionGroupList.");
      List groupList = new ArrayList();

      try {
          CollectionConnection conn = getCollectionConnection(vc);
          InsightRequest ir = InsightRequest.newRequest(12, conn.tci, getLocalAddress());
          ir.addStringParam("VCID", vc.getVCID());
          ir.addBooleanParam("VC_GROUPS_ONLY", true);
          conn.oos.writeObject(ir);
          conn.oos.flush();

          debugOut("Waiting for data.");
          if (waitForInput(conn) > 0) {
              groupList = (List) conn.ois.readObject();
          }

      } catch(Exception e) {
          debugOut("Exception in getVirtualCollectionGroupList().", Debug.MEDIUM);
      }

      return groupList;
  }


  /**
   * Returns a string array of the group list for the current collection.
   * @return a String array of group names.
   */
  public String[] getGroupList(CollectionKey ck, MutableObject groupParentMapHolder){
      debugOut("Get group list.");
      // The reply is a count and that many names. Servers that pass compareVersions against 4.0.1
      // then send a parent map.
      String strReturn[] = new String[0];

      try{
          CollectionConnection conn = getCollectionConnection(ck);
          InsightRequest irGroups = InsightRequest.newRequest(12, conn.tci, getLocalAddress());
          irGroups.addStringParam("VCID", ck.getVCID());
          irGroups.addBooleanParam("VC_GROUPS_ONLY", false);
          conn.oos.writeObject(irGroups);
          conn.oos.flush();

          debugOut("Waiting for data.");
          if (waitForInput(conn) > 0) {
              strReturn = new String[conn.ois.readInt()];
              for(int i = 0; i < strReturn.length; i++) {
                  strReturn[i] = (String)conn.ois.readObject();
                  debugOut("Received: " + strReturn[i]);
              }

              if (InsightVersion.compareVersions(conn.tci.getServerVersion(), new InsightVersion(4, 0, 1), 7)) {
                  // The map is read even without a holder, so it does not stay in the stream ahead
                  // of the next reply.
                  Map groupParentMap = (Map)conn.ois.readObject();
                  if (groupParentMapHolder != null) {
                      groupParentMapHolder.setValue(groupParentMap);
                  }
              }
          }
      } catch(Exception e){
          debugOut("Exception in getGroupList().", Debug.MEDIUM);
      }

      return strReturn;
  }


  public List getCollectionNames() {
      debugOut("in getCollectionNames");

      // null means no connection, no reply or an exception; it is never an empty list for those
      // cases.
      List collNames = null;
      try {
          CollectionConnection conn = getFirstCollectionConnection();

          if (conn == null) {
              debugOut("No collection connection.");
              return null;
          }

          InsightRequest ir = InsightRequest.newRequest(13, conn.tci, getLocalAddress());
          conn.oos.writeObject(ir);
          conn.oos.flush();

          if (waitForInput(conn) > 0) {
              collNames = (List)conn.ois.readObject();
          }
      } catch(Exception ioe) {
          debugOut("Exception in getCollectionNames(key):\n" +
                  InsightUtilities.getStackTrace(ioe));
          collNames = null;
      }

      return collNames;
  }


  public String[] getCollectionList() {
      return null;
  }


  /**
   * Always returns null.
   */
  public String[] getCollectionList(CollectionKey ck){
    return null;
  }


	/**
	 * Gets the dimension of the image refered to by objectID.
	 * @param objectID - the object of which you want the image's dimension.
	 * @return an ObjectDimension object containing the width and height.
	 */
	public ObjectDimension getObjectDimension(long objectID, CollectionKey ck) {
		// Never null: a default ObjectDimension is returned on failure, on timeout and for a null
		// reply.
		ObjectDimension od = new ObjectDimension();
    ObjectDimension err_od = new ObjectDimension();

		try{
      CollectionConnection conn = getCollectionConnection(ck);
			debugOut("Getting object dimension for image " + objectID);
			InsightRequest irMedeData = InsightRequest.newRequest(67, conn.tci, getLocalAddress());
			irMedeData.addLongParam("MEDIA_ID", objectID);
			conn.oos.writeObject(irMedeData);
			conn.oos.flush();

			debugOut("Waiting for data.");
      if (waitForInput(conn) > 0) {
        debugOut("Receiving data.");
        ObjectDimension gotOd = (ObjectDimension)conn.ois.readObject();
        if(gotOd != null) {
            od = gotOd;
        }
			}
		} catch(Exception e) {
			debugOut("Exception in getObjectDimension(): " + e, Debug.MEDIUM);
		}
		return od;
	}


	/**
	 * Gets the full information for the object refered to by objectID.
	 * @param objectID - the object for which you want the information for.
	 * @return a vector of FieldValue objects.
	 */
	public Vector getFullInformation(long objectID, CollectionKey ck) {
    	return getFullInformation(objectID, ck, null);
  }


	public Vector getFullInformation(long objectID, CollectionKey ck, String standardName) {
    Vector imgInfo = new Vector(0);

    try{
      CollectionConnection conn = getCollectionConnection(ck);
      debugOut("Getting full information for image " + objectID);

      InsightRequest irMedeData = InsightRequest.newRequest(3, conn.tci, getLocalAddress());
      irMedeData.addLongParam("OBJECT_ID", objectID);
      // A null standardName sends USING_STANDARD_NAME as false.
      irMedeData.addBooleanParam("USING_STANDARD_NAME", (standardName != null));
      irMedeData.addStringParam("STANDARD_NAME", standardName);
      conn.oos.writeObject(irMedeData);
      conn.oos.flush();

      debugOut("Waiting for data.");
      if (waitForInput(conn) > 0) {
        debugOut("Receiving data.");
        imgInfo = (Vector)conn.ois.readObject();

        Field field = new Field();
        field.fieldDisplayName = "Collection";
        field.fieldName = "Collection";
        field.stringType = 2;
        debugOut("Collection Name: " + conn.tci.collectionName);
        FieldValue fv = new FieldValue(field, conn.tci.collectionName);

        // A "Collection" field holding the connection's collection name is put at index 0, ahead
        // of the server's values.
        imgInfo.insertElementAt(fv, 0);

      }
    } catch(Exception e) {
      debugOut("Exception in getFullInformation(): " + e, Debug.MEDIUM);
    }
    return imgInfo;
  }


	public ObjectDataRecord getFullObjectData(long objectID, CollectionKey ck) {
    	return getFullObjectData(objectID, ck, null);
  }


	public ObjectDataRecord getFullObjectData(long objectID, CollectionKey ck, String standardName) {
    Vector imgInfo = new Vector(0);
    ObjectDataRecord imgDataRecord = null;
    Vector fieldVector = null;

    try{
      CollectionConnection conn = getCollectionConnection(ck);
      debugOut("Getting full object data for object:" + objectID + ", standardName: " + standardName);

      InsightRequest irMedeData = InsightRequest.newRequest(115, conn.tci, getLocalAddress());
      irMedeData.addLongParam("OBJECT_ID", objectID);
      irMedeData.addBooleanParam("USING_STANDARD_NAME", (standardName != null));
      irMedeData.addStringParam("STANDARD_NAME", standardName);
      conn.oos.writeObject(irMedeData);
      conn.oos.flush();

      debugOut("Waiting for data.");
      if (waitForInput(conn) > 0) {
        debugOut("Receiving data.");
        imgDataRecord = (ObjectDataRecord)conn.ois.readObject();

        Field field = new Field();
        field.fieldDisplayName = "Collection";
        field.fieldName = "Collection";
        field.stringType = 2;
        debugOut("Collection Name: " + conn.tci.collectionName);
        FieldValue fv = new FieldValue(field, conn.tci.collectionName);
      }
    } catch(Exception e) {
      debugOut("Exception in getFullInformation(): " + e, Debug.MEDIUM);
    }
    return imgDataRecord;
  }


    public MediaMetaData getFullMediaData(long mediaID, CollectionKey ck, int resolution) {
        MediaMetaData mmd = null;

        try {
            CollectionConnection conn = getCollectionConnection(ck);

            debugOut("Getting full information for image " + mediaID);

            InsightRequest request = InsightRequest.newRequest(116, conn.tci, getLocalAddress());
            request.addLongParam("MEDIA_ID", mediaID);
            request.addIntegerParam("RESOLUTION", resolution);
            conn.oos.writeObject(request);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                mmd = (MediaMetaData)conn.ois.readObject();
            }
        } catch(Exception e) {
            debugOut("Exception in getFullMediaData(): " + e, Debug.MEDIUM);
        }

        return mmd;
    }


	public String getSingleURL(long mediaID, int resolution, CollectionKey ck, boolean isObjectID) {
        // An empty string is returned on failure or timeout.
        String url = new String("");

        try {
            CollectionConnection conn = getCollectionConnection(ck);
            debugOut("Getting a single URL for " + mediaID + " at resolution " + resolution + ".");
            InsightRequest request = InsightRequest.newRequest(4, conn.tci, getLocalAddress());
            request.addIntegerParam("PROFILE_ID", conn.tci.getProfileID());
            request.addIntegerParam("USER_COLLECTION", conn.tci.getUserCollection());
            request.addBooleanParam("EXCLUDE_SPS", false);
            request.addBooleanParam("IS_OBJECT_ID", isObjectID);
            request.addLongParam("MEDIA_ID", mediaID);
            request.addIntegerParam("RESOLUTION", resolution);
            request.addStringParam("INSTITUTION_ID", conn.tci.getInstitutionID());
            request.addStringParam("VCID", conn.tci.getVCID());
            conn.oos.writeObject(request);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                url = (String)conn.ois.readObject();
                debugOut("URL: " + url);
            }
        } catch(Exception e) {
            debugOut("Exception in getSingleURL().", Debug.MEDIUM);
        }

		return url;
	}


	public Object[] getURLs(long objectID, CollectionKey ck){
        debugOut("in getURLS");

        // The reply is a count and that many objects. An empty array is returned when nothing is
        // read.
        Object[] strReturn = new Object[0];
        try {
            CollectionConnection conn = getCollectionConnection(ck);
            TrinityCollectionInfo ci = conn.tci;
            debugOut("Getting URLs for " + objectID + " with profile " + ci.getProfileID() + ".");

            InsightRequest irGroups = InsightRequest.newRequest(17, conn.tci, getLocalAddress());
            irGroups.addIntegerParam("PROFILE_ID", ci.getProfileID());
            irGroups.addIntegerParam("USER_COLLECTION", ci.getUserCollection());
            irGroups.addBooleanParam("EXCLUDE_SPS", false);
            irGroups.addLongParam("MEDIA_ID", objectID);
            irGroups.addStringParam("INSTITUTION_ID", ci.getInstitutionID());
            irGroups.addStringParam("VCID", ci.getVCID());
            conn.oos.writeObject(irGroups);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                strReturn = new Object[conn.ois.readInt()];
                for(int i = 0; i < strReturn.length; i++) {
                    strReturn[i] = conn.ois.readObject();
                    debugOut("Received: " + strReturn[i]);
                }
            } else {
                debugOut("waitForInput in getURLs aborted.");
            }
        } catch(Exception e) {
            debugOut("Exception in getURLs().", Debug.MEDIUM);
        }
        return strReturn;
    }




    /**
     * getMediaURL is needed to return the source file name for download purposes.
     * getMediaURL returns the source URL, source file name and its resolution.
     * */
    public Object[] getMediaURL(long objectID, CollectionKey ck, int resolution){
        debugOut("in getMediaURL");

        // Always three entries: source URL, source file name and resolution. Each stays null when
        // nothing is read.
        Object[] strReturn = new Object[3];
        try {
            CollectionConnection conn = getCollectionConnection(ck);
            TrinityCollectionInfo ci = conn.tci;
            debugOut("Getting Source URL for " + objectID + " with profile " + ci.getProfileID() + ".");

            InsightRequest irGroups = InsightRequest.newRequest(189, conn.tci, getLocalAddress());
            irGroups.addIntegerParam("PROFILE_ID", ci.getProfileID());
            irGroups.addIntegerParam("USER_COLLECTION", ci.getUserCollection());
            irGroups.addBooleanParam("EXCLUDE_SPS", false);
            irGroups.addLongParam("MEDIA_ID", objectID);
            irGroups.addIntegerParam("RESOLUTION", resolution);
            irGroups.addStringParam("INSTITUTION_ID", ci.getInstitutionID());
            irGroups.addStringParam("VCID", ci.getVCID());
            conn.oos.writeObject(irGroups);
            conn.oos.flush();

            debugOut("Waiting for data.");
            if (waitForInput(conn) > 0) {
                debugOut("Receiving data.");
                strReturn[0] = conn.ois.readObject();
                strReturn[1] = conn.ois.readObject();
                strReturn[2] = conn.ois.readObject();
                debugOut("getMediaURL: Source URL: " + strReturn[0]);
                debugOut("getMediaURL: Source File Name: " + strReturn[1]);
                debugOut("getMediaURL: Resolution: " + strReturn[2]);

            } else {
                debugOut("waitForInput in getURLs aborted.");
            }
        } catch(Exception e) {
            debugOut("Exception in getURLs().", Debug.MEDIUM);
        }
        return strReturn;
    }


    public VirtualCollectionInfo getVirtualCollectionInfo(VirtualCollectionInfo vci, CollectionKey primeCK){
        return null;
    }



	/**
	 * Retrieves a description of the current Collection from the server.
	 * This description is suitable for displaying in the GUI.
	 *
	 * @return A Vector containing the formated description data.
	 */
	public Vector getDescriptionData(TrinityCollectionInfo ci) {
		// null both when the server has no description and on failure. The reply is a boolean,
		// followed by the vector only when the boolean is true.
		Vector descriptionData = null;

		try {
        debugOut("Getting collection description data for " +
                 "[InstID: " + ci.getInstitutionID() + ", " +
                 "CollID: " + ci.getCollectionID() + ", " +
                 "VCID: " + ci.getVCID() + "].");

        CollectionConnection conn = getCollectionConnection(ci);
        InsightRequest ir = InsightRequest.newRequest(41, conn.tci, getLocalAddress());

        ir.addCollectionKeyParam(ci);

        conn.oos.writeObject(ir);
        conn.oos.flush();

        debugOut("Waiting for data.");
        if (waitForInput(conn) > 0) {
            debugOut("Receiving data.");
            boolean descDataExists = conn.ois.readBoolean();
            if(descDataExists) {
					descriptionData = (Vector)conn.ois.readObject();
            } else {
					debugOut("Description data not found for collection " + ci.getCollectionID(),
                							Debug.MEDIUM);
            }
        }
		} catch (Exception e) {
        debugOut("Exception in getDescriptionData().", Debug.MEDIUM);
		}
		return descriptionData;
	}


  /**
   * Retrieves the configuration data for this Collection.
   *
   * @param ci The current TrinityCollectionInfo.
   */
  public TrinityCollectionInfo getConfigurationInfo(TrinityCollectionInfo ci, String standardName) {
	  // The virtual collection reference is held aside so that it is not sent with ci. It is put
	  // back right after the write and again before returning, also after an exception.
	  VirtualCollectionInfo vciReference = ci.getVCIReference();

      try {
    	  debugOut("Getting configuration info for " + ci.getCollectionName() + ".");

    	  CollectionConnection conn = getCollectionConnection(ci);
    	  // Cleared only for the write of the request.
    	  ci.clearVCIReference();

    	  InsightRequest irConfiguration = InsightRequest.newRequest(36, conn.tci, getLocalAddress());
    	  irConfiguration.addObjectParam("COLLECTION_INFO", ci);
    	  irConfiguration.addStringParam("STANDARD_NAME", standardName);
    	  conn.oos.writeObject(irConfiguration);
    	  conn.oos.flush();
    	  ci.setVirtualCollection(vciReference);

    	  debugOut("Waiting for data.");
    	  if (waitForInput(conn) > 0) {
    		  debugOut("Receiving data.");
    		  // The local context map is kept and the server's entries are added into it, so for a
    		  // key present in both, the server's value wins.
    		  TrinityCollectionInfo.ContextMap cm = ci.getContextMap();

    		  ci = (TrinityCollectionInfo)conn.ois.readObject();
    		  /** Append the local context map to the server's context map. */
    		  cm.putAll(ci.getContextMap());
    		  ci.setContextMap(cm);
    		  // The returned info replaces the connection's tci, so later requests on this
    		  // connection use it.
    		  conn.tci = ci;

    		  if (!ci.isInfoComplete()) {
    			  debugOut("Configuration information not retreived properly.");
    		  }
    	  }

		  debugOut("Getting user privs for profile " + ci.getProfileID() + ", user collection " + ci.getUserCollection());
          // Twenty zeros are the defaults that apply when no privileges arrive.
          int userPrivs[] = new int[ 20 ];
		  for(int i = 0; i < userPrivs.length; i++)
              userPrivs[ i ] = 0;



          InsightRequest irPrivs;

          irPrivs = InsightRequest.newRequest(18, conn.tci, getLocalAddress());

          irPrivs.addIntegerParam("PROFILE_ID", ci.getProfileID());
          irPrivs.addIntegerParam("USER_COLLECTION", ci.getUserCollection());
          irPrivs.addBooleanParam("EXCLUDE_SPS", false);

          conn.oos.writeObject(irPrivs);
          conn.oos.flush();

          debugOut("Waiting for data.");
              boolean privsReceived = false;
              // The wait is five times the limit.
              if (waitForInput(1, 5 * WAIT_LIMIT, conn) > 0) {
                  debugOut("Receiving data.");
                  userPrivs = (int[])conn.ois.readObject();
                  privsReceived = true;
              } else {
                  debugOut("Did not receive privs from server.", Debug.MEDIUM);
              }



          // Each group of privileges is applied only when the array is long enough; with a shorter
          // array, the later fields keep the values the info already had.
          // presentationExportMaxResolution falls back to the default when fewer than 13 entries
          // arrive.
          if(userPrivs != null && userPrivs.length >= 4) {
          	ci.exportMaxResolution = userPrivs[0];
				ci.printResolution = userPrivs[1];
				ci.objectEditorPriv = (userPrivs[2] == 1);
				ci.vocabEditorPriv = (userPrivs[3] == 1);
          }
          if(userPrivs != null && userPrivs.length >= 8) {
              ci.maxViewableSize = userPrivs[4];
              ci.htmlExportPriv = (userPrivs[5] == 1);
              ci.saveDBGroupsPriv = (userPrivs[6] == 1);
              ci.deleteDBGroupsPriv = (userPrivs[7] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 9) {
              ci.mviPriv = (userPrivs[8] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 10) {
              ci.linkPriv = (userPrivs[9] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 11) {
              ci.editMpdPriv = (userPrivs[10] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 12) {
              ci.editPersonalCollections = (userPrivs[11] == 1);
          } /* end if */
          if(userPrivs != null && userPrivs.length >= 13) {
              ci.presentationExportMaxResolution = userPrivs[12];
          } else {
              ci.presentationExportMaxResolution = ci.getDefaultPresentationExportMaxResolution();
          } /* end if */

          // For personal collections, the permission settings replace most of the values just
          // taken from the array.
          if (ci.isPersonalCollection()) {
              int permissions = ci.getPcPermissions();

              boolean pcViewPriv = PersonalCollection.hasPermissionSetting(permissions, 3);
              boolean pcEditPriv = PersonalCollection.hasPermissionSetting(permissions, 5);

              ci.objectEditorPriv = pcViewPriv && pcEditPriv;
              ci.vocabEditorPriv = pcViewPriv && pcEditPriv;
              ci.htmlExportPriv = pcViewPriv;
              ci.saveDBGroupsPriv = pcViewPriv;
              ci.deleteDBGroupsPriv = pcEditPriv;
              ci.mviPriv = pcViewPriv;
              ci.linkPriv = pcViewPriv;
              ci.editMpdPriv = pcViewPriv && pcEditPriv;
          }

		  Hashtable map = new Hashtable();
          map.put("approval-level", new Integer(0));
          map.put("mede-user-ID", new Integer(0));
          // The extra permissions int is read only when the privileges arrived and the server
          // passes compareVersions against 5.50.0; otherwise 0 is used.
          if (privsReceived && InsightVersion.compareVersions(
                                             ci.serverVersion,
                                             new InsightVersion(5, 50, 0),
                                             7)) {
              map.put("permissions",
                      new Integer(conn.ois.readInt()));
          } else {
              map.put("permissions", new Integer(0));
          }
		  MedePrivileges medePrivileges = new MedePrivileges(map);
		  ci.setMedePrivileges(medePrivileges);

    } catch (Exception e) {
      debugOut("Exception in getConfigurationInfo():\n" + InsightUtilities.getStackTrace(e), Debug.MEDIUM);
    }

    // The reference is put on the info being returned, which may be the server's new object.
    ci.setVirtualCollection(vciReference);

    return ci;
  }




	/**
	 * Sends a request to the server requesting the configuration from a certain standard
	 * database.
	 *
	 * @param tci the collection in question
	 * @param standardName the name of the standard whose configuration you wish to retrieve.
	 */
	public void updateConfigurationInfo(TrinityCollectionInfo tci, String standardName)
	{
		try
		{
			debugOut("Updating configuration info for " + tci.getCollectionName() + ".");

			CollectionConnection c = getCollectionConnection(tci);
			InsightRequest request = InsightRequest.newRequest(75, c.tci, getLocalAddress());

			request.addCollectionKeyParam(tci);
			request.addStringParam("STANDARD_NAME", standardName);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			// The reply holds three vectors in fixed order: field list, sort field list, search
			// criteria.
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");

				// standard data
				Vector fieldList = (Vector) c.ois.readObject();
				Vector sortFieldList = (Vector) c.ois.readObject();
				Vector searchCriteria = (Vector) c.ois.readObject();

				tci.dataFieldMappings = fieldList;
				tci.sortFieldMappings = sortFieldList;
				tci.setSearchCriteria(searchCriteria);
			}
		}
		catch (Exception ex) { debugOut("Exception in updateConfigurationInfo()" + ex + "."); }
	}


	/**
	 *	Requests a rebuild of the FSMs and Thumbnails.
	 *
	 *	@return true if the rebuild completed successfully
	 */
     public boolean rebuildFsmAndThumbCache(boolean shouldWait, MutableBoolean isValidRebuild)
     {
          debugOut("in rebuildFsmAndThumbCache().");
          boolean isSuccessful = false;

          try
          {
               CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

               InsightRequest request = InsightRequest.newRequest(126, c.tci, getLocalAddress());

               request.addBooleanParam("WAIT_FOR_SERVER", shouldWait);
               c.oos.writeObject(request);
               c.oos.flush();

               // The reply is two booleans in order: success, then whether the rebuild operation
               // was valid. isValidRebuild is set even after a timeout, and then to false.
               debugOut("Waiting for data.");
               boolean isRebuildOpValid = false;
               if (shouldWait)
               {
	               if (waitWhileKeepAlive(1, c) > 0)
	               {
		               debugOut("Receiving data.");
                         isSuccessful = c.ois.readBoolean();
                         isRebuildOpValid = c.ois.readBoolean();
	               }
               }
               else
               {
                    if (waitForInput(c) > 0)
                    {
                         debugOut("Receiving data.");
                         isSuccessful = c.ois.readBoolean();
                         isRebuildOpValid = c.ois.readBoolean();
                    }
               }

               if (isValidRebuild != null)
                    isValidRebuild.setValue(isRebuildOpValid);
          }
          catch (Exception ex) { debugOut("Exception in rebuildFsmAndThumbCache():\n" +
                                          InsightUtilities.getStackTrace(ex)); }

          return isSuccessful;
     }


	/**
	 *	Deprecated; only logs the call.
	 */
	public void setServerFSMAndThumbCache(InsightTransientPackager propsPackager, InsightTransientPackager propsPackager2,
		boolean restartServer)
	{
		debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}


	/**
	 * Returns a MultipageDocumentSeries for the object/media id given.
	 */
	public MultipageDocumentSeries getMultipageDocument(ObjectKey key)
	{
		debugOut("Getting MPD " + key.toKeyString() + ".");

		MultipageDocumentSeries msd = null;

		try
		{
			CollectionConnection c = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(85, c.tci, getLocalAddress());

			request.addLongParam("OBJECT_ID", key.getObjectID());
			request.addLongParam("MEDIA_ID", key.getImageID());
			request.addCollectionKeyParam(key);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				msd = (MultipageDocumentSeries) c.ois.readObject();
			}
		}
		catch (Exception ex) { debugOut("Exception in getMultipageDocument(): " + ex, Debug.MEDIUM); }

		return msd;
	}


	/**
	 * Sends a MultipageDocumentSeries to the server to be stored for this media object.
	 */
	public boolean saveMultipageDocuments(MultipageDocumentSeries msds)
	{
		boolean saved = false;

		try
		{
			CollectionConnection c = getCollectionConnection(msds);

			InsightRequest request = InsightRequest.newRequest(91, c.tci, getLocalAddress());

			request.addObjectParam("MPD_SERIES", msds);
			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				saved = c.ois.readBoolean();
				debugOut("saved is " + saved);
			}
		}
		catch (Exception ex) { debugOut("Exception in saveMultipageDocument().", Debug.MEDIUM); }

		return saved;
	}


	/**
	 *	Searches the document for the string specified
	 *
	 *	@return the search results, or null if the search could not be done
	 */
	public MpdSearchResults searchMultipageDocument(String filename, String searchString)
	{
		debugOut("In searchMultipageDocument().");
		MpdSearchResults mpdResults = null;

		// A null filename or search string returns null without contacting the server.
		if( searchString != null && filename != null)
		{
			try
			{
				debugOut("Transmitting document ID: " + filename + " and search value: '" + searchString + "'");

				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(92, c.tci, getLocalAddress());

				request.addStringParam("MPD_DOCUMENT_ID", filename);
				request.addStringParam("MPD_DOCUMENT_SEARCH", searchString);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					mpdResults = (MpdSearchResults) c.ois.readObject();

					if (mpdResults == null)
						debugOut("Unable to search the multipage document.");
				}
			}
			catch (Exception ex)
			{
				debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(ex));
			}
		}

		return mpdResults;
	}


	/**
	 * Sends a request to the server requesting a media ticket for this session
	 */
	public String getMediaTicket(CollectionKey key)
	{
		debugOut("in getMediaTicket().");

		String result = null;

		try
		{
			CollectionConnection c = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(123, c.tci, getLocalAddress());

			request.addIntegerParam("PROFILE_ID", c.tci.getProfileID());
			request.addIntegerParam("USER_COLLECTION", c.tci.getUserCollection());
			request.addBooleanParam("EXCLUDE_SPS", false);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				result = (String) c.ois.readObject();
			}

			// The ticket is stored even when null, so a timeout clears a ticket kept from an
			// earlier call.
			c.tci.setMediaTicket(result);
		}
		catch (Exception ex)
		{
			debugOut("Exception in getMediaTicket():\n" +
			         InsightUtilities.getStackTrace(ex), Debug.MEDIUM);
		}

		return result;
	}


	/**
	 * Converts the Fuzzy Date Text given in the fuzzy date field criterion
	 * into julian ranges that will then be used to search the database.
	 */
	public FieldCriterion getFuzzyDateConversion(FieldCriterion criterion, String searchFieldValue)
	{
		// null when the server cannot convert the text or does not answer.
		FieldCriterion result = null;

		try
		{
			debugOut("Converting fuzzy date: " + searchFieldValue + ".");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);
			InsightRequest request = InsightRequest.newRequest(42, c.tci, getLocalAddress());

			request.addStringParam("FUZZY_DATE", searchFieldValue);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				FuzzyDateJulianRange range = (FuzzyDateJulianRange) c.ois.readObject();

				if (range != null)
				{
					// modify the original criterion
					if (criterion instanceof LinkFieldCriterion)
					{
						// A LinkFieldCriterion is changed in place and returned. Any other
						// criterion is replaced by a new FuzzyDateFieldCriterion that keeps its
						// operator and field mapping.
						result = criterion;
						((LinkFieldCriterion)result).setFuzzyDateJulianRange(range);
					}
					else
					{
						result = new FuzzyDateFieldCriterion(criterion.booleanOperator, range);
						result.fieldMapping = criterion.fieldMapping;
					}
				}
				else
				{
					debugOut("Unable to convert '" + searchFieldValue + "'.");
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in getFuzzyDateConversion():\n" +
			         InsightUtilities.getStackTrace(ex));
		}

		return result;
	}


	/**
	 * Sends a request to the server requesting the top level nodes
	 * of the named hierarchy.
	 */
	public Vector getTopLevelNodes(String hierarchyName)
	{
		Vector topLevelNodes = null;
		try
		{
			debugOut("Getting top level nodes.");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(44, c.tci, getLocalAddress());

			request.addStringParam("HIERARCHY_NAME", hierarchyName);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				topLevelNodes = (Vector) c.ois.readObject();

				// These next two lines simplify checking and handling of nodes
				if (topLevelNodes != null && topLevelNodes.size() == 0)
					topLevelNodes = null;
			}
		}
		catch (Exception ex) { debugOut("Exception in getTopLevelNodes(): " + ex + ".", Debug.MEDIUM); }

		return topLevelNodes;
	}


	/**
	 * Sends a request to the server for a search in the hierarchies database
	 * of a node's children.
	 */
	public Vector doTreeChildSearch(HierarchyNodeData nodeToSearch)
	{
		Vector children = null;
		try
		{
			debugOut("Getting child nodes for node '" + nodeToSearch.getNodeName() + "'.");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(47, c.tci, getLocalAddress());

			request.addObjectParam("NODE_DATA", nodeToSearch);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				children = (Vector) c.ois.readObject();

				// These next two lines simplify checking and handling of nodes
				if (children != null && children.size() == 0)
					children = null;
			}
		}
		catch (Exception ex) { debugOut("Exception in doTreeChildSearch(): " + ex + "."); }

		return children;
	}


	/**
	 * Returns the names of the thesaurus databases connected to the server.
	 */
	public String[] getThesaurusList()
	{
		String[] thesauri = null;
		try
		{
			debugOut("Getting thesaurus list.");

			// The server is only asked when exactly one connection exists; otherwise the result is
			// null. A count of 0 also gives null.
			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(43, c.tci, getLocalAddress());

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					int thesauriCount = c.ois.readInt();

					if (thesauriCount > 0)
					{
						thesauri = new String[thesauriCount];

						for (int i = 0; i < thesauri.length; i++)
						{
							thesauri[i] = (String) c.ois.readObject();
						}
					}
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getThesaurusList(): " + ex + "."); }

		return thesauri;
	}


	/**
	 * Searches a thesaurus for a term and returns the terms found.
	 * Returns an empty Vector if the server sends no terms.
	 */
	public Vector doTermSearch(String collection, String searchValue, int start, int length)
	{
		Vector results = null;
		try
		{
			// send the searchValue to the thesauri servicer
			debugOut("Searching for term '" + searchValue + "' in " + collection + ".");

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			InsightRequest request = InsightRequest.newRequest(45, c.tci, getLocalAddress());

			request.addStringParam("THESAURUS_NAME", collection);
			request.addStringParam("TERM", searchValue);
			request.addIntegerParam("START", start);
			request.addIntegerParam("LENGTH", length);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				
				// Servers that pass compareVersions against 3.50.0 send the total count before the
				// vector; for older ones totalRecords becomes the vector's size. Either way
				// getRecordCount then reflects this search. A timeout returns null, not an empty
				// vector.
				if(InsightVersion.compareVersions(c.tci.getServerVersion(), new InsightVersion(3,50,0), 7) )
				{
					c.totalRecords = c.ois.readInt();
				}
				
				results = (Vector) c.ois.readObject();

                 if (results == null)
                 {
                    results = new Vector(0);
                 }
                 
               	if(!InsightVersion.compareVersions(c.tci.getServerVersion(), new InsightVersion(3,50,0), 7) )
               	{
               	    c.totalRecords = results.size();
               	}
               	                
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in doTermSearch():\n" +
			         InsightUtilities.getStackTrace(ex));
		}

		return results;
	}


	/**
	 * Returns the number of JTIP levels. (0 means none. 1 means one.)
	 */
	public int getJtipLevelCount(String mediaId)
	{
		debugOut("in getJtipLevelCount().");
		int jtipLevels = 0;

		try
		{
			// Only with exactly one connection; otherwise the result is 0.
			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(51, c.tci, getLocalAddress());

				request.addStringParam("MEDIA_ID", mediaId);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					jtipLevels = c.ois.readInt();
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipLevelCount(): " + ex + "."); }

		return jtipLevels;
	}


	/**
	 * Returns an InsightJtipImage at the given level.
	 *
	 * @param mediaId the image id of the item
	 * @param key the collection to query
	 * @param levelNumber the resolution which corresponds to the JTIP levelNumber
	 * @return the InsightJtipImage for that level of zoom
	 */
	public InsightJtipImage getJtipImage(long mediaId, CollectionKey key, int levelNumber)
	{
		debugOut("in getJtipImage().");
		InsightJtipImage jtipImage = null;

		try
		{
			CollectionConnection c = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(49, c.tci, getLocalAddress());

			request.addLongParam("MEDIA_ID", mediaId);
			request.addIntegerParam("RESOLUTION", levelNumber);

			c.oos.writeObject(request);
			c.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(c) > 0)
			{
				debugOut("Receiving data.");
				jtipImage = (InsightJtipImage) c.ois.readObject();
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipImage(): " + ex + "."); }

		return jtipImage;
	}


	/**
	 * Returns a Vector of InsightJtipImages for the given media.
	 *
	 * @param mediaId the image id of the item
	 * @return the Vector of InsightJtipImages
	 */
	public Vector getJtipImages(long mediaId)
	{
		debugOut("in getJtipImages().");
		Vector jtipImages = null;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(50, c.tci, getLocalAddress());

				request.addLongParam("MEDIA_ID", mediaId);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					jtipImages = (Vector) c.ois.readObject();
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipImages(): " + ex + "."); }

		return jtipImages;
	}


	/**
	 * Requests all the data for a vector of jtip tiles. The server returns
	 * each tile followed by its bytes, which are placed into the tiles' jpegData[]s.
	 *
	 * @param jtipTiles the jtip tiles we need the data for
	 * @return the Vector of jtipTiles with the jpeg data added to them
	 */
	public Vector getJtipImageData(Vector jtipTiles, InsightJtipListener listener)
	{
		debugOut("in getJtipImageData().");
		// The tiles completed before a timeout or failure are returned, and jtipDownloadComplete
		// is then not called.
		Vector jtipTilesWithData = new Vector();

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(52, c.tci, getLocalAddress());
				request.addObjectParam("TILES", jtipTiles);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");

					// The reply is a tile count and a total byte count, then for each tile the
					// tile object, its byte count and its raw bytes.
					int jtipTileCount = c.ois.readInt();
					int jtipByteCount = c.ois.readInt();
					debugOut("Attempting to recieve " + jtipByteCount + " for " + jtipTileCount + " tiles.");

					int jtipProgressByteCount = 0;
					if (listener != null)
					{
						listener.setJtipByteCount(jtipByteCount);
						listener.setJtipTileCount(jtipTileCount);
						listener.setJtipProgress(jtipProgressByteCount);
					}

					// Bytes are read in chunks of at most 4096, so 10000 bytes arrive as 4096,
					// 4096 and 1808.
					int BUF_SIZE = 4096;
					for (int i = 0; i < jtipTileCount; i++)
					{
						// read the tile, its byte count and then its bytes
						debugOut("Reading InsightJtipTile " + i);
						InsightJtipTile tile = (InsightJtipTile) c.ois.readObject();
						int numBytes = c.ois.readInt();
						int totalReadBytes = 0;
						byte[] inputData = new byte [BUF_SIZE];
						ByteArrayOutputStream baos = new ByteArrayOutputStream(numBytes);

						debugOut("Expecting to receive " + numBytes + " bytes.");

						while (totalReadBytes < numBytes)
						{
							// Each chunk waits for at least one byte with the normal limit. A
							// timeout throws, and the catch returns the tiles completed so far.
							if (waitForInput(c) > 0)
							{
								int bytes = BUF_SIZE;

								if (bytes > (numBytes - totalReadBytes))
									bytes = (numBytes - totalReadBytes);

								int chunkBytesRead = 0;
								// read may return fewer bytes than asked for, hence this inner
								// loop.
								while (chunkBytesRead < bytes)
								{
									// The raw bytes are read from theInputStream directly, not
									// through the object stream.
									int byteCtr = c.theInputStream.read(inputData, chunkBytesRead, bytes - chunkBytesRead);
									if (byteCtr < 0)
										throw new IOException("Connection closed while receiving tile data.");
									debugOut("Read " + byteCtr + " bytes.");
									chunkBytesRead += byteCtr;
									totalReadBytes += byteCtr;
									// Progress counts bytes across all tiles, matching the total
									// byte count the listener was given.
									jtipProgressByteCount += byteCtr;

									if (listener != null)
									{
										listener.setJtipProgress(jtipProgressByteCount);
									}
								}

								baos.write(inputData, 0, bytes);

								debugOut("baos.size(): " + baos.size());
							}
							else
								throw new IOException("Timed out waiting for tile data.");
						}

						tile.jpegData = baos.toByteArray();

						debugOut("tile.jpegData.length: " + tile.jpegData.length);

						jtipTilesWithData.add(tile);
					}

					if (listener != null)
						listener.jtipDownloadComplete();
				}
			}
		}
		catch (Exception ex) { debugOut("Exception in getJtipImageData(): " + ex + "."); }

		return jtipTilesWithData;
	}


	/**
	 * Sends a request to the server requesting the thumbnails of
	 * the requested group.
	 */
	public InsightSmartClientResults[] getUcbThumbnails(int start, int length,
	    FieldMapping[] fieldsToReturn, FieldMapping[] sortByFields, List searchCriteria,
	    boolean isFieldSearch, int maxThumbnails, Vector resultsProgressListeners)
	{
		InsightSmartClientResults[] results = new InsightSmartClientResults[0];

		try
		{
			debugOut("Getting Ucb thumbnails.");

			// Only with exactly one connection, and listener 0 must exist; otherwise an empty
			// array comes back.
			if (collectionConnections.size() == 1)
			{
				ResultsProgressListener resultsListener = (ResultsProgressListener)resultsProgressListeners.get(0);
				resultsListener.serverContacted(true);

				CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

				InsightRequest request = InsightRequest.newRequest(53, c.tci, getLocalAddress());

				request.addIntegerParam("GROUP_ID", resultsListener.getGroupInfo().getGroupID());
				request.addIntegerParam("START", start);
				request.addIntegerParam("LENGTH", length);
				request.addObjectParam("CAPTION_FIELDS", InsightUtilities.toVector(fieldsToReturn));
				request.addObjectParam("SORT_FIELDS", InsightUtilities.toVector(sortByFields));
				request.addBooleanParam("IS_KEYWORD_SEARCH", !isFieldSearch);
				request.addObjectParam("SEARCH_CRITERIA", searchCriteria);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(1, 5 * WAIT_LIMIT, c) > 0)
				{
					debugOut("Receiving data.");
					// The total record count comes before the number of results.
					c.totalRecords = c.ois.readInt();
					int resultsLength = c.ois.readInt();
					resultsListener.setResultCounts(c.totalRecords, resultsLength);
					results = new InsightSmartClientResults[resultsLength];

					for (int i = 0; i < results.length; i++)
					{
						debugOut("Receiving item #" + i, Debug.HIGH);
						results[i] = (InsightSmartClientResults) c.ois.readObject();
						// Results are stamped with the connection's keys, overwriting what the
						// server sent.
						results[i].institutionID = c.tci.getInstitutionID();
						results[i].collectionID = c.tci.getCollectionID();
						results[i].vcID = c.tci.getVCID();
					}
				}

				// Called even after a timeout.
				resultsListener.resultLoadComplete();
			}
		}
		catch (Exception ex) { debugOut("Exception in getUcbThumbnails().", Debug.MEDIUM); }

		return results;
	}


	/**
	 *	Performs an ancillary search with the node given.
	 *
	 *	@return the ancillary data found, or null if there is none
	 */
	public HierarchyAncillaryData doAncillarySearch(HierarchyNodeData nodeData)
	{
		HierarchyAncillaryData ancillaryData = null;

		try
		{
			debugOut("Performing ancillary search with node: '" +
							nodeData.getNodeName() + "'.");

			// null unless there is exactly one connection and its server passes compareVersions
			// against 3.50.0. An empty result also gives null.
			if (collectionConnections.size() != 1)
				return null;

			CollectionConnection c = (CollectionConnection) collectionConnections.get(0);

			if (InsightVersion.compareVersions(c.tci.getServerVersion(), new InsightVersion(3,50,0), 7) )
			{
				InsightRequest request = InsightRequest.newRequest(48, c.tci, getLocalAddress());
				request.addObjectParam("NODE_DATA", nodeData);

				c.oos.writeObject(request);
				c.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(c) > 0)
				{
					debugOut("Receiving data.");
					ancillaryData = (HierarchyAncillaryData)c.ois.readObject();

					// These next lines simplify checking and handling of nodes
					if (ancillaryData != null &&
						ancillaryData.getListCount() == 0)
					{
						ancillaryData = null;
					}
				}
			}
		}
		catch (Exception ex)
		{
			debugOut("Exception in doAncillarySearch(): " + ex + ".");
		}

		return ancillaryData;
	}


	/** <summary>
	 *  Performs a tree path search for the supplied HierarchyNodeData.  May return null.
	 *  </summary>
	 */
	public Vector doTreePathSearch(HierarchyNodeData nodeData)
	{
		Vector objects = null;

		try
		{
			debugOut("Performing tree path search.");
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(46, cc.tci, getLocalAddress());

				request.addObjectParam("NODE_DATA", nodeData);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					objects = (Vector)cc.ois.readObject();

					// an empty result is returned as null
					if (objects != null && objects.size() == 0)
					{
						objects = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in doTreePathSearch(): " + e + ".");
		}

		return objects;
	}


	/**
	 * Adds the supplied term to a local hierarchy that is only available in this collection.
	 *
	 * @param hierarchyName The specified hierarchy name.
	 * @param localVocabularyRootName The name of the local vocabulary root.
	 * @param field The Field object containing the information for this entry.
	 * @param term The term to be added to this hierarchy.
	 */
	public boolean addLocalNodePath(String hierarchyName, String localVocabularyRootName, Field field, String term)
	{
		debugOut("in addLocalNodePath().");

		boolean success = false;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(132, cc.tci, getLocalAddress());
				request.addStringParam("HIERARCHY_NAME", hierarchyName);
				request.addStringParam("LOCAL_VOCABULARY_ROOT_NAME", localVocabularyRootName);
				request.addObjectParam("FIELD", field);
				request.addStringParam("TERM", term);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					success = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addLocalNodePath(): " + e + ".");
		}

		return success;

	}


	/** <summary>
	*  Gets the terms in a hierarchy.
	*  <p>
	*  @param hierarchyName <string>The specified hierarchy name.</string>
	*  @return String all the terms in a hierarchy (in a vector).
	*/
	public Vector getTermsInHierarchy(String hierarchyName)
	{
		debugOut("in getTermsInHierarchy().");
		// An empty vector is returned unless exactly one connection exists; a null reply is
		// returned as null.
		Vector terms = new Vector(0);

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(133, cc.tci, getLocalAddress());
				request.addStringParam("HIERARCHY_NAME", hierarchyName);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					terms = (Vector)cc.ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getTermsInHierarchy(): " + e + ".");
		}

		return terms;
	}


	public List getHierarchyNames()
	{
		debugOut("in getHierarchyNames().");
		List names = null;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(164, cc.tci, getLocalAddress());

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					names = (List)cc.ois.readObject();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getHierarchyNames(): " + e + ".");
		}

		// always return an empty list instead of null so that callers can carry on as usual when no names could be fetched
		if (names == null)
		{
			names = new ArrayList();
		}

		return names;
	}



	/** <summary>
	*  Determines if a term is in a hierarchy.
	*  <p>
	*  @param hierarchyName <string>The specified hierarchy name.</string>
	*  @param term <string>The term to be found in the hierarchy.</string>
	*  @return boolean True if the term is in the hierarchy, false if not.
	*/
	public boolean isTermInHierarchy(String hierarchyName, String term)
	{
		debugOut("in isTermInHierarchy().");

		boolean inHierarchy = false;

		try
		{
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(134, cc.tci, getLocalAddress());
				request.addStringParam("HIERARCHY_NAME", hierarchyName);
				request.addStringParam("TERM", term);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					inHierarchy = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isTermInHierarchy(): " + e + ".");
		}

		return inHierarchy;
	}


	/** <summary>
	*  Logs an XML export with the collection server.
	*  <p>
	*  @param mediaID <long>The id of the export media.</long>
	*  @param xmlLogUserUniqueName <string>The name of the user exporting.</string>
	*  @param exportResolution <int>The resolution exported.</int>
	*  @param exportImageUrl <string>The exported media's url.</string>
	*/
	public void logXMLExport(long mediaID, String xmlLogUserUniqueName, int exportResolution, String exportImageUrl)
	{
		try
		{
			debugOut("Logging XML Export.");
			// Sent only with exactly one connection; no reply is read.
			if (collectionConnections.size() == 1)
			{
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				InsightRequest request = InsightRequest.newRequest(117, cc.tci, getLocalAddress());
				request.addStringParam("COLLECTION_NAME", cc.tci.getCollectionName());
				request.addStringParam("USER_NAME", xmlLogUserUniqueName);
				request.addCollectionKeyParam(cc.tci);
				request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
				request.addLongParam("EXPORT_MEDIA_ID", mediaID);
				request.addIntegerParam("EXPORT_RESOLUTION", exportResolution);
				request.addStringParam("EXPORT_IMAGE_URL", exportImageUrl);

				cc.oos.writeObject(request);
				cc.oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in logXMLExport():\n" + InsightUtilities.getStackTrace(e));
		}

	}


	public boolean isPersonalCollectionNameUnique(String name)
	{
		boolean unique = false;

		try
		{
			debugOut("in isPersonalCollectionNameUnique().");

			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(145, cc.tci, getLocalAddress());
			request.addStringParam("PC_NAME", name);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				unique = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isPersonalCollectionNameUnique():\n" + InsightUtilities.getStackTrace(e));
		}

		return unique;
	}


	public boolean savePersonalCollection(PersonalCollection personalCollection, MutableObject result)
	{
		return false;
	}


	public boolean isLicensedPersonalCollectionServer()
	{
		boolean licensed = false;

		try
		{
			debugOut("In isLicensedPersonalCollectionServer().");

			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(160, cc.tci, getLocalAddress());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				licensed = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in isLicensedPersonalCollectionServer():\n" + InsightUtilities.getStackTrace(e));
		}

		return licensed;
	}


	/**
	 * Determines if the current user is allowed to create a personal collection.
	 *
	 * @param user The InsightUser for the current user.
	 */
	 public boolean canCreatePersonalCollections(InsightUser user)
	 {
		boolean success = false;

		try
		{
			debugOut("In canCreatePersonalCollections().");

			// getServerVersion() below asks connection 0 afresh on each call instead of using the
			// version stored in cc.tci.
			CollectionConnection cc = getFirstCollectionConnection();

			// Only servers from version 5.0.0 on are asked.
			if (InsightVersion.compareVersions(getServerVersion(), new InsightVersion(5,0,0), 7))
			{
				InsightRequest request = InsightRequest.newRequest(159, cc.tci, getLocalAddress());
				request.addStringParam("SESSION_GROUP_NAME", cc.tci.getSessionGroupName());
				request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.getSessionCodeKey());
				request.addStringParam("INSIGHT_USER", user.getLoginName());

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					success = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in canCreatePersonalCollections():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}


	public List getPersonalCollections(InsightUser user)
	{
		// null on timeout, failure or when there is no connection.
		List results = null;

		try
		{
			debugOut("in getPersonalCollections().");

			CollectionConnection cc = getFirstCollectionConnection();
			InsightRequest request = InsightRequest.newRequest(138, cc.tci, getLocalAddress());
			request.addObjectParam("INSIGHT_USER", user);
			request.addStringParam("SESSION_GROUP_NAME", cc.tci.getSessionGroupName());
			request.addStringParam("SESSION_GROUP_CODE_KEY", cc.tci.getSessionCodeKey());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				results = (List)cc.ois.readObject();
			}

			// Fill in some missing fields of the TrinityCollectionInfo objects.
			for (int i=0; results != null && i < results.size(); i++)
			{
				TrinityCollectionInfo info = (TrinityCollectionInfo)results.get(i);

				// Create the fully populated context map.
				TrinityCollectionInfo.ContextMap fullContextMap = info.new ContextMap();
				// The first connection's entries go in first and the collection's own are added
				// over them, so for a shared key the collection's value wins.
				fullContextMap.putAll(cc.tci.getContextMap());
				fullContextMap.putAll(info.getContextMap());
				info.setContextMap(fullContextMap);

				// User, server, session and locale details are copied from the first connection
				// into every returned info.
				info.setUserID(cc.tci.getUserID());
				info.setUserName(cc.tci.getUserName());
				info.setServerID(cc.tci.getServerID());
				info.setServerAddress(cc.tci.getServerAddress());
				info.setServerPort(cc.tci.getServerPort());
				info.setUserGroupName(cc.tci.getUserGroupName());
				info.setUserGroupCodeKey(cc.tci.getUserGroupCodeKey());
				info.setUserGroupProfileID(cc.tci.getUserGroupProfileID());
				info.setSessionGroupName(cc.tci.getSessionGroupName());
				info.setSessionCodeKey(cc.tci.getSessionCodeKey());
				info.setGroupDisplayName(cc.tci.getGroupDisplayName());
				info.setLocaleUserServer(cc.tci.getLocaleUserServer());
				info.setLocaleCollectionServer(cc.tci.getLocaleCollectionServer());
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(e));
		}

		return results;
	}


	/** <summary>
	*  Imports the supplied media files into the collection of the supplied
	*  CollectionBuildingObject.  Older servers only return a media id, which
	*  is wrapped in an ImportMediaResult.
	*  </summary>
	*/
	public ImportMediaResult importMediaFiles(CollectionBuildingObject cbo, List fullMediaFilePaths, Entity associatedEntity, int parentMediaID)
	{
		debugOut("in savePersonalCollectionMediaFiles()");

		ImportMediaResult result = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest request = InsightRequest.newRequest(139, cc.tci, getLocalAddress());
			request.addObjectParam("MEDIA_FILE_LIST", fullMediaFilePaths);
			request.addStringParam("VCID", cbo.getVCID());
			request.addStringParam("INITIAL_GROUP_OPEN", cbo.getTCI().getInitialGroupOpen());
			request.addObjectParam("ENTITY", associatedEntity);
			request.addIntegerParam("LPS_ID", parentMediaID);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				// Servers that pass compareVersions against 5.10.13 send an ImportMediaResult.
				// Older ones send a long: -1 becomes ImportMediaResult(1), and any other value
				// becomes a result holding that media ID.
				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 10, 13), 7))
				{
					result = (ImportMediaResult)cc.ois.readObject();
				}
				else
				{
					long mediaID = cc.ois.readLong();

					if (mediaID == -1)
					{
						result = new ImportMediaResult(1);
					}
					else
					{
						result = new ImportMediaResult(mediaID);
					}
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in savePersonalCollectionMediaFiles():\n" + InsightUtilities.getStackTrace(e));
		}

		return result;
	}


	/** <summary>
	*  Publishes the supplied media in the specified groupName, in the specified collection.
	*  <p>
	*  @param cbo <CollectionBuildingObject> collection the media belongs to</CollectionBuildingObject>
	*  @param groupName <string>The group to publish the media to.</string>
	*  @param mediaIDs <List> list of mediaIDs to publish
	*  @return boolean true on success, false on any failure
	*/
	public boolean publishMedia(CollectionBuildingObject cbo, String groupName, List mediaIDs)
	{
		debugOut("in publishMedia()");

		boolean success = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest request = InsightRequest.newRequest(167, cc.tci, getLocalAddress());
			request.addStringParam("GROUP_NAME", groupName);
			request.addObjectParam("MEDIA_IDS", mediaIDs);
			request.addStringParam("VCID", cbo.getVCID());
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			// The keep-alive wait lets a long publish run past WAIT_LIMIT while the server keeps
			// sending KeepAliveMessages.
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in publishMedia():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}


	/** <summary>
	*  Unpublishes the supplied media from the supplied groupName, in the supplied collection.
	*  <p>
	*  @param cbo <CollectionBuildingObject> collection the media belongs to</CollectionBuildingObject>
	*  @param groupName <string>The group to remove the media from.</string>
	*  @param mediaIDs <List> list of mediaIDs to unpublish
	*  @return boolean true on success, false on any failure
	*/
	public boolean unpublishMedia(CollectionBuildingObject cbo, String groupName, List mediaIDs)
	{
		debugOut("in unpublishMedia()");

		boolean success = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(cbo.getTCI());
			InsightRequest request = InsightRequest.newRequest(168, cc.tci, getLocalAddress());
			request.addStringParam("GROUP_NAME", groupName);
			request.addObjectParam("MEDIA_IDS", mediaIDs);
			request.addStringParam("VCID", cbo.getVCID());
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitWhileKeepAlive(1, cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in unpublishMedia():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}


	/** <summary>
	*  Sends a hello request to the collection server of the first collection connection.
	*  No answer is read.
	*/
	public void sayHello()
	{
			CollectionConnection cc = getFirstCollectionConnection();
			try
			{
				InsightRequest request = InsightRequest.newRequest(1001, cc.tci, getLocalAddress());

				cc.oos.writeObject(request);
				cc.oos.flush();
			}
			catch (Exception ex)
			{
				// failures are ignored
			}
	}


	/** <summary>
	*  Saves the object data record in the collection of the supplied key and
	*  sets the object id returned by the server on it.
	*  </summary>
	*/
	public boolean saveObjectDataRecord(ObjectDataRecord odr, CollectionKey ck)
	{
		debugOut("in saveObjectDataRecord().");

		boolean success = false;
		try
		{
			CollectionConnection cc = getCollectionConnection(ck);
			InsightRequest request = InsightRequest.newRequest(140, cc.tci, getLocalAddress());
			request.addObjectParam("OBJECT_DATA_RECORD", odr);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
				// The object ID is read and set even when the server reports failure.
				long objectID = cc.ois.readLong();
				odr.setObjectID(objectID);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in saveObjectDataRecord():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}


	/**
	 * Deletes the personal collection object with the given objectID.
	 *
	 * @param personalCollection The personal collection being modified.
	 * @param objectID The objectID of the entity to be deleted from the personal collection.
	 * @param mediaID The mediaID of the entry to be deleted from the personal collection.
	 * @return TRUE means we were able to delete the object, and FALSE means we were not.
	 */
	public boolean deletePersonalCollectionObject(PersonalCollection personalCollection, long objectID, long mediaID)
	{
		debugOut("in deletePersonalCollectionObject");

		boolean success = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(personalCollection);
			InsightRequest request = InsightRequest.newRequest(141, cc.tci, getLocalAddress());
			request.addLongParam("OBJECT_ID", objectID);
			request.addLongParam("MEDIA_ID", mediaID);
			request.addStringParam("VCID", personalCollection.getVCID());
			request.addStringParam("INITIAL_GROUP_OPEN", personalCollection.getTci().getInitialGroupOpen());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				success = cc.ois.readBoolean();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deletePersonalCollectionObject():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}


	/** Deletes the supplied collection.*/
	public boolean deleteCollection(TrinityCollectionInfo tci)
	{
		debugOut("in deleteCollection()");

		boolean success = false;

		// servers from 5.10.15 on keep the connection alive while deleting
		boolean useFixedApi = InsightVersion.compareVersions(getServerVersion(), new InsightVersion(5, 10, 15), 7);

		try
		{
			// The version check above ran against connection 0, while this request goes to tci's
			// connection.
			CollectionConnection cc = getCollectionConnection(tci);
			InsightRequest request = InsightRequest.newRequest(144, cc.tci, getLocalAddress());
			request.addCollectionKeyParam(tci);
			request.addObjectParam("COLLECTION_INFO", tci);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (useFixedApi)
			{
				if (waitWhileKeepAlive(1, cc) > 0)
				{
						debugOut("Receiving data.");
						success = cc.ois.readBoolean();
				}
			}
			else
			{
				if (waitForInput(cc) > 0)
				{
						debugOut("Receiving data.");
						success = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in deleteCollection():\n" + InsightUtilities.getStackTrace(e));
		}

		return success;
	}


	/**
	 * Updates the media URLs of a personal collection after the name of its
	 * directory has been changed.
	 * @param personalCollection The changed PC
	 * @param currentPcDirectory the current name of the PC directory
     * @param newPcDirectory the new name of the PC directory
	 */
	public boolean updatePcMediaUrls(PersonalCollection personalCollection, String
									 currentPcDirectory, String newPcDirectory)
	{
		debugOut("in updatePcMediaUrls");
		boolean sucess = false;
		try
		{
			CollectionConnection cc =
				getCollectionConnection(personalCollection);
			InsightRequest request =
				InsightRequest.newRequest(146,
										  cc.tci, getLocalAddress());
			request.addCollectionKeyParam(personalCollection);
			request.addStringParam("INITIAL_GROUP_OPEN",
							personalCollection.getTci().getInitialGroupOpen());
			request.addStringParam("CURRENT_PC_DIRECTORY", currentPcDirectory);
			request.addStringParam("NEW_PC_DIRECTORY", newPcDirectory);
			cc.oos.writeObject(request);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				sucess = cc.ois.readBoolean();
			}

		}
		catch(Exception e)
		{
			debugOut("Exception in updatePcMediaUrls():\n" + InsightUtilities.getStackTrace(e));
		}

		return sucess;
	}


	/** Retrieves the media security key for this user **/
	public String getMediaSecurityKey(CollectionKey key)
	{
		debugOut("in getMediaSecurityKey");

		String mediaSecurityKey = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(187, cc.tci, getLocalAddress());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				mediaSecurityKey = (String) cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getMediaSecurityKey():\n" + InsightUtilities.getStackTrace(e));
		}

		return mediaSecurityKey;
	}


	/** Retrieves the media security servlet base url for this user **/
	public String getMediaSecurityServletBaseUrl(CollectionKey key)
	{
		debugOut("in getMediaSecurityServletBaseUrl");

		String mediaSecurityServletBaseUrl = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(142, cc.tci, getLocalAddress());

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
			{
				debugOut("Receiving data.");
				mediaSecurityServletBaseUrl = (String) cc.ois.readObject();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getMediaSecurityServletBaseUrl():\n" + InsightUtilities.getStackTrace(e));
		}

		return mediaSecurityServletBaseUrl;
	}


		public boolean authenticateStudioUser(String userName)
		{
			debugOut("In authenticateStudioUser");

			boolean found = false;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(161, cc.tci, getLocalAddress());
				req.addStringParam("USER_NAME", userName);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					found = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in authenticateStudioUser():\n" + InsightUtilities.getStackTrace(e));
			}

			return found;
		}


        /**
         * returns 0 if the server version does not pass the 5.10.15 check
         */
		public int getCollectionServerPrivs()
		{
			debugOut("In getCollectionServerPrivs");

			int cbp = 0;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				// The version is fetched and stored on the info only when it is unknown. A timeout
				// or failure also gives 0.
				if(cc.tci.getServerVersion() == null)
					cc.tci.setServerVersion(getServerVersion());

				if (InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 10, 15), 7))
				{
					InsightRequest req = InsightRequest.newRequest(180, cc.tci, getLocalAddress());

					cc.oos.writeObject(req);
					cc.oos.flush();

					debugOut("Waiting for data.");

					if (waitForInput(cc) > 0)
					{
						debugOut("Receiving data.");

						cbp = cc.ois.readInt();
					}
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getCollectionServerPrivs():\n" + InsightUtilities.getStackTrace(e));
			}

			return cbp;
		}


		public boolean saveThemeFile(DefaultTheme theme)
		{
			debugOut("In saveThemeFile");

			boolean isSaved = false;

			try
			{
				// The zip is built before any connection is used, so if building it fails nothing
				// is sent.
				String imageZipPath = theme.createThemeImagesZip(theme);

				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(162, cc.tci, getLocalAddress());
				req.addCollectionKeyParam(cc.tci);
				req.addObjectParam("COLLECTION_THEME", theme);
				req.addObjectParam("COLLECTION_THEME_ZIP", CoreUtilities.importFileBytes(imageZipPath));

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");
					isSaved = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in saveThemeFile():\n" + InsightUtilities.getStackTrace(e));
			}

			return isSaved;
		}


		/**
		* Returns byte[] of theme image file.
		* @param currentThemeImg ImageIcon whose CRC value should be compared with the server to avoid unecessarily downloading a large zip file
		*/
		public byte[] getThemeFileIfNecessary(ImageIcon currentThemeImg)
		{
			debugOut("In getThemeFile");

			byte[] themeZipBytes = null;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(163, cc.tci, getLocalAddress());
				req.addCollectionKeyParam(cc.tci);
				// With no current image, the CRC sent is 0. The reply is a boolean, followed by
				// the zip bytes only when it is true.
				req.addLongParam("COLLECTION_THEME_CRC", currentThemeImg == null ? 0L : DefaultTheme.calculateThemeCRC(currentThemeImg));

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					boolean isOkay = cc.ois.readBoolean();
					if(isOkay)
						themeZipBytes = (byte[])cc.ois.readObject();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in getThemeFile():\n" + InsightUtilities.getStackTrace(e));
			}

			return themeZipBytes;
		}


		public boolean deleteMediaBatch(int batchID)
		{
			debugOut("in deleteMediaBatch()");

			boolean deleted = false;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(173, cc.tci, getLocalAddress());

				req.addIntegerParam("MEDIA_BATCH_ID", batchID);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					deleted = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in deleteMediaBatch():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return deleted;
		}


		public List getMediaBatchElements(IMediaBatch batch)
		{
			debugOut("in getMediaBatchElements()");

			List elems = null;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(172, cc.tci, getLocalAddress());

				req.addIntegerParam("MEDIA_BATCH_ID", batch.getBatchID());

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					elems = (List)cc.ois.readObject();
				}

				if(elems != null)
				{
					Iterator i = elems.iterator();

					while(i.hasNext())
						((IMediaBatchElement)i.next()).setMediaBatch(batch);
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getMediaBatchElements():\n" + InsightUtilities.getStackTrace(e));
	  		}

			return elems;
		}


		public List getMediaBatches()
		{
			debugOut("in getMediaBatches()");

			List batches = null;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(165, cc.tci, getLocalAddress());

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					batches = (List)cc.ois.readObject();
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return batches;
		}


   	public boolean deleteMediaRecords(Set mediaIDs)
   	{
   		debugOut("In deleteMediaRecords.");

   		boolean ret = false;

   		try
   		{
	   		CollectionConnection cc = getFirstCollectionConnection();

	   		InsightRequest req = InsightRequest.newRequest(179, cc.tci, getLocalAddress());
	   		req.addObjectParam("MEDIA_IDS", mediaIDs);

	   		cc.oos.writeObject(req);
	   		cc.oos.flush();

	   		debugOut("Waiting for data.");

	   		// No boolean is read, so true only means the keep-alive wait ended with SUCCESS and
	   		// bytes available.
	   		int availablebytes = waitWhileKeepAlive(1, cc);

	   		if (availablebytes > 0)
	   		{
    			ret = true;
			}
		}
		catch(Exception e)
		{
    		debugOut("Exception in deleteMediaRecords():\n" + InsightUtilities.getStackTrace(e));
  		}

  		return ret;
  	}


  	// Since we get a new copy of the batch from the server we need to copy the modified batch elements back into
  	// the old batch elements.  Do not copy in changes to the elements if trackElements == false or if the batch
  	// was not been saved already
  	public boolean saveMediaBatch(IMediaBatch batch, boolean trackElements)
		{
			debugOut("in saveMediaBatch()");

			boolean saved = false;

			// The caller's element list is kept here and put back on the batch after the exchange,
			// whatever happens.
			List oldElements = batch.getBatchElements();
			List oldElemIdx = new ArrayList();
			boolean removedBatchElemFromOld = false;

            // only a batch that was saved before and modified since takes the server's modified flag
			boolean alreadySaved = (batch.isModifiedSinceLastCommit() && batch.hasBeenSaved());

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(166, cc.tci, getLocalAddress());

				//  pass the batch, but if trackElements == false, don't pass the elements
				req.addObjectParam("MEDIA_BATCH", batch);
				req.addBooleanParam("WAIT_FOR_SERVER", true);

				//  only the modified elements are sent; oldElemIdx maps each sent element back to its place in the
				// old list
				if(trackElements)
				{
					batch.setBatchElements(new ArrayList());

					if(oldElements != null)
					{
						// Example: old [e0, e1, e2] with e0 and e2 modified sends [e0, e2] with
						// oldElemIdx [0, 2]. A reply of [x, null] copies x into e0 and sets
						// position 2 to null, and the cleanup below leaves [e0, e1].
						for(int i = 0; i < oldElements.size(); i++)
						{
							IMediaBatchElement elem = (IMediaBatchElement)oldElements.get(i);
							if(elem.isModifiedSinceLastCommit())
							{
								batch.addBatchElement(elem);
								oldElemIdx.add(Integer.valueOf(i));
							}
						}
					}
				}
				else  //  send no batch elements
					batch.setBatchElements(null);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				int availablebytes = waitWhileKeepAlive(1, cc);

				if (availablebytes > 0)
				{
					debugOut("Receiving data.");

					IMediaBatch savedBatch = (IMediaBatch)cc.ois.readObject();

					if (savedBatch != null)
					{
						saved = true;
						batch.setHasBeenSaved(true);
						batch.setBatchID(savedBatch.getBatchID());
						batch.setLpsDir(savedBatch.getLpsDir());
						batch.setLpsId(savedBatch.getLpsId());
						if(alreadySaved)
							batch.setModifiedSinceLastCommit(savedBatch.isModifiedSinceLastCommit());

						// update batch elems if tracking them (and if they were there in the first place)
						if (trackElements && oldElements != null)
						{
							for (int i = 0; i < savedBatch.getBatchElements().size(); i++)
							{
								IMediaBatchElement be = (IMediaBatchElement)savedBatch.getBatchElements().get(i);
								if(be == null)
								{
									removedBatchElemFromOld = true;
									// The reply's elements pair with the sent ones by position. A
									// null means the element is gone, and its old slot is marked
									// for removal.
									oldElements.set(((Integer)oldElemIdx.get(i)).intValue(), null);
								}
								else
									((IMediaBatchElement)oldElements.get(((Integer)oldElemIdx.get(i)).intValue())).copy(be);
							}
						}
					}
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		// Restores the caller's list, also after an exception.
	  		batch.setBatchElements(oldElements);

	  		// need to reupdate the hashes after new elements have been copied in
	  		if(saved && trackElements)
	  		{
	  			if(removedBatchElemFromOld)
	  			{
	  				List nullChild = new ArrayList();
	  				nullChild.add(null);
	  				// removeAll with a one-null list removes every null entry, including any the
	  				// list held before the call.
	  				batch.getBatchElements().removeAll(nullChild);
	  			}
	  			// Hashes are updated only after the elements were copied in and the nulls removed.
	  			batch.updateHashes();
	  		}


	  		return saved;
		}


		public int saveCollectionUserGroupKey(CollectionUserGroupKey cugk)
		{
			debugOut("in saveCollectionUserGroupKey()");

			// 5 is returned when no reply is read. A saved key gives 0; otherwise the result is
			// the int the server sends after a null key.
			int status = 5;

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(169, cc.tci, getLocalAddress());

				req.addObjectParam("COLLECTION_USER_GROUP_KEY", cugk);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					CollectionUserGroupKey savedKey = (CollectionUserGroupKey)cc.ois.readObject();

					if (savedKey != null)
					{
						cugk.setGroupID(savedKey.getGroupID());
						status = 0;
					}
					else
					{
						status = cc.ois.readInt();
					}
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in saveCollectionUserGroupKey():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return status;
		}


		public List getCollectionProfileKeyList(int userCollection)
		{
			debugOut("in getCollectionProfileKeyList()");

			// An empty list is returned when nothing or null is received.
			List keys = new ArrayList();

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(170, cc.tci, getLocalAddress());
				req.addIntegerParam("USER_COLLECTION", userCollection);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					List temp = (List)cc.ois.readObject();

					if(temp != null)
						keys = temp;
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getCollectionProfileKeyList():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return keys;
		}


		public List getCollectionUserGroupKeyList(int userCollection)
		{
			debugOut("in getCollectionUserGroupKeyList()");

			List keys = new ArrayList();

			try
			{
				CollectionConnection cc = getFirstCollectionConnection();

				InsightRequest req = InsightRequest.newRequest(171, cc.tci, getLocalAddress());
				req.addIntegerParam("USER_COLLECTION", userCollection);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					List temp = (List)cc.ois.readObject();

					if(temp != null)
						keys = temp;
				}
			}
			catch(Exception e)
			{
	    		debugOut("Exception in getCollectionUserGroupKeyList():\n" + InsightUtilities.getStackTrace(e));
	  		}

	  		return keys;
		}


		public boolean reorderGroupImages(CollectionKey key, int groupID, boolean forAny, Vector mediaIDs)
		{
			debugOut("in reorderGroupImages()");

			boolean ret = false;

			try
			{
				CollectionConnection cc = getCollectionConnection(key);

				InsightRequest req = InsightRequest.newRequest(174, cc.tci, getLocalAddress());

				req.addIntegerParam("GROUP_ID", groupID);
				req.addBooleanParam("ABSOLUTE_ORDERING", forAny);
				req.addObjectParam("IMAGES_IN_GROUP", mediaIDs);

				cc.oos.writeObject(req);
				cc.oos.flush();

				debugOut("Waiting for data.");

				if (waitForInput(cc) > 0)
				{
					debugOut("Receiving data.");

					ret = cc.ois.readBoolean();
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in reorderGroupImages():\n" + InsightUtilities.getStackTrace(e), Debug.HIGH);
			}

			return ret;
		}


		public void startTermProcessing()
		{
			debugOut("in startTermProcessing");

			try
			{
				CollectionConnection ccon = (CollectionConnection)collectionConnections.get(0);

				InsightRequest req = InsightRequest.newRequest(188, ccon.tci, getLocalAddress());

				ccon.oos.writeObject(req);
				ccon.oos.flush();
            }
            catch(Exception e)
            {
            	debugOut("Exception in startTermProcessing():\n" + InsightUtilities.getStackTrace(e));
            }
		}


    protected int waitForInput(CollectionKey key)
    {
      return waitForInput(1, WAIT_LIMIT, key);
    }


    protected int waitForInput(CollectionConnection cc)
    {
      return waitForInput(1, WAIT_LIMIT, cc);
    }


    protected int waitForInput(int availableByteCount, CollectionKey key)
    {
      return waitForInput(availableByteCount, WAIT_LIMIT, key);
    }


    protected int waitForInput(int availableByteCount, CollectionConnection cc)
    {
      return waitForInput(availableByteCount, WAIT_LIMIT, cc);
    }


    protected int waitForInput(int availableByteCount, long timeLimit, CollectionKey key)
    {
      return waitForInput(availableByteCount, timeLimit, getCollectionConnection(key));
    }


    protected int waitForInput(int availableByteCount, long timeLimit, CollectionConnection cc)
    {
      // Polls available() every 200 ms until at least availableByteCount bytes are buffered or the
      // limit passes, and returns the count available at that point, which can be below the
      // request. The limit counts sleeps, not wall time, so 30000 ms allows 150 sleeps. A reply
      // that arrives after the limit stays in the stream and is read as the reply to the next
      // request on this connection.
      int available = 0;

      try
      {
        if (cc != null && cc.theInputStream != null)
        {
          int waited = 0;

          while (cc.theInputStream.available() < availableByteCount)
          {
            waited += 200;

            // An interrupt is swallowed, and the sleep still counts toward the limit.
            try { Thread.sleep(200L); } catch(InterruptedException ie) {}

            if (waited >= timeLimit)
              break;
          }

          available = cc.theInputStream.available();
        }
	    }
      catch(IOException ioe) {}

      return available;
    }


  	/**
  	 * For longer requests it's nice to check in with the server to make sure everything
  	 * is running smoothly.
  	 * This method will read a KeepAliveMessage object.
  	 */
  	protected int waitWhileKeepAlive(int availableByteCount, long timeLimit, CollectionConnection cc)
  	{
  		// Waits for a KeepAliveMessage ahead of the real reply. SUCCESS returns the bytes
  		// available before the message was read, and callers read the reply next. FAILURE returns
  		// 0. Any other status restarts the wait with a fresh limit, so a server that keeps sending
  		// messages can hold the call indefinitely. An object that is not a KeepAliveMessage is
  		// consumed and logged, so this wait fits only exchanges where the server sends one first.
  		int available = 0;

      try
      {
				KeepAliveMessage kam;

        while (cc != null && cc.theInputStream != null)
        {
          int waited = 0;

          while (cc.theInputStream.available() < availableByteCount)
          {
            waited += 200;

            try { Thread.sleep(200L); } catch(InterruptedException ie) {}

            if (waited >= timeLimit)
              break;
          }

          available = cc.theInputStream.available();

          // A timeout returns 0.
          if(available <= 0)
          	return 0; //  clearly the operation was not successful, but return 0 so that it is considered false and not a valid return value

          // When the read fails or the object has another type, this fresh message's status
          // decides the outcome.
          kam = new KeepAliveMessage();

          try
          {
            Object o = cc.ois.readObject();

            if(o instanceof KeepAliveMessage)
            	kam = (KeepAliveMessage)o;
            else
            	debugOut("Expecting KeepAliveMessage found " +  o.getClass() + ".");
          }
          catch(Exception e)
          {
          	debugOut("Exception in waitWhileKeepAlive: " + e);
          }

         	if(kam.getStatus() == KeepAliveMessage.SUCCESS)
         	{
         		return available;
         	}
          else if(kam.getStatus() == KeepAliveMessage.FAILURE)
          	return 0; //  clearly the operation was not successful, but return 0 so that it is considered false and not a valid return value
        }
	    }
      catch(IOException ioe)
      {
      }

      return available;
  	}


  	/**
  	 * For longer requests it's nice to check in with the server to make sure everything
  	 * is running smoothly.
  	 * This method will read a KeepAliveMessage object.
  	 */
  	protected int waitWhileKeepAlive(int availableByteCount, CollectionConnection cc)
  	{
  		// WAIT_LIMIT applies to each wait between messages, not to the call as a whole.
  		return waitWhileKeepAlive(availableByteCount, WAIT_LIMIT, cc);
  	}


   	public int getCollectionCount()
   	{
   		// Counts the flattened collections, including those that failed to connect.
   		return collections != null ? collections.size() : 0;
   	}


   /*
      returns a list of image files (with byte[]'s) for the given collection and imageIDs
    */
   public Vector getImageFiles(Vector collectionKeys, CollectionKey key)
   {
   		// The same vector is sent as both MEDIA_IDS and OBJECT_IDS, and the keep-alive wait is
   		// used for every server version.
   		Vector imageFiles = new Vector();

		try
		{

			CollectionConnection cc = getCollectionConnection(key);

			InsightRequest req = InsightRequest.newRequest(62, cc.tci,
																		getLocalAddress());

			req.addCollectionKeyParam(key);
			req.addObjectParam("MEDIA_IDS", collectionKeys);
			req.addObjectParam("OBJECT_IDS", collectionKeys);
			req.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
			req.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
			req.addBooleanParam("EXCLUDE_SPS", false);
			req.addStringParam("INSTITUTION_ID", cc.tci.getInstitutionID());
			req.addStringParam("VCID", cc.tci.getVCID());

			cc.oos.writeObject(req);
			cc.oos.flush();

			debugOut("Waiting for data.");

			if (waitWhileKeepAlive(1, cc) > 0)
			{
				imageFiles = (Vector)cc.ois.readObject();
			}

		}
		catch(Exception e)
   		{
   			debugOut("Exception in getImageFiles():" + e,Debug.MEDIUM);
			e.printStackTrace();

			System.out.println(e.toString());
		}

		return imageFiles;

   }
}
