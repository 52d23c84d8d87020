package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.extensions.ServiceComponent;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.ucb.UcbSupportConnector;
import com.talrabex.insight.server.usergroup.UserGroupSessionResults;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;

/**
 *  InsightSmartServicer handles each Insight client session request generated
 *  on a socket. The associated InsightSmartServer
 *  class manages socket connections and creates a new InsightSmartServicer
 *  object when it detects a client request on the open socket.
 *  This class handles the processing of all Insight client requests to
 *  Insight Smart Servers.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/** The number of available different image resolutions used to set up vectors) */
	public static final int RESOLUTIONS = 8;

	/** A helper attribute used by Debug for debugging output */
	public static final String COMPONENT_CODE = "Servicer";

	/** The InsightSmartServicer's minimum threshold for debug messages. */
	public static final int DEBUG_LEVEL = 2;

	/** The maximum (If text length exceeds this length, trim it to Maximum-3 and
	 append "..." */
	public static final int MAXIMUM_THUMBNAIL_FIELD_LENGTH = InsightSmartServer.MAXIMUM_THUMBNAIL_FIELD_LENGTH;

	/** The maximum length of a field for sorting purposes */
	 public static final int MAXIMUM_SORT_FIELD_LENGTH = 30;
	protected static final int WAIT_LIMIT = 100000;
	protected static final int WAIT_PAUSE = 200;

	/** the server using the servicer (parent) */
	protected InsightSmartServer serverParent;

	/** the socket on which client communication takes place */
	protected Socket theSocket;

	/** A string containing the IP address of the client (retrieved from the socket) */
	protected String clientIP;

	/** A string containing the IP address of the local host */
	protected String hostIP;

	/** true if the client is using the same machine as the host */
	protected boolean isClientLocal = false;

	/** the Object input stream (used to receive information from an Insight
	 client such as request data) */
	protected ObjectInputStream ois;

	/** the Object output stream (used to send information to an Insight client
	 such as thumbnail page descriptions and images) */
	protected ObjectOutputStream oos;

	/** holds client request data including request commands */
	protected InsightRequest request;


	 /** InsightSmartServicer constructor -- creates an InsightSmartServicer instance
		that handles a single client Insight request on the given socket.
		@param aSocket the socket on which client server communication exists.
		@param serverParent the parent InsightSmartServer that passed the socket
		to this InsightSmartServicer. */
	public InsightSmartServicer(Socket aSocket, InsightSmartServer serverParent)
	{
		theSocket = aSocket;
		this.serverParent = serverParent;
		if(theSocket != null)
		{
			InetAddress client = theSocket.getInetAddress();
			InetAddress host   = theSocket.getLocalAddress();
			clientIP = client.getHostAddress();
			hostIP   = host.getHostAddress();

			if(client.equals(host)) {
				serverParent.debugOut("Client is the local host.");
				isClientLocal = true;
			}
		}
	}


	 /** sets up the request processing for the servicer*/
	public void run()
	{
		try
		{
			int requestNumber = 1;
			int wait = 0;
			int requestCmd = 0;
			boolean keepGoing = true;
			InputStream theInputStream = theSocket.getInputStream();
			OutputStream theOutputStream = theSocket.getOutputStream();

			debugOut("waiting for input");
			if(InsightUtilities.waitForInput(theInputStream, WAIT_PAUSE, WAIT_LIMIT) > 0)
			{
				oos = InsightPkgRemoverOutputStream.getInstance(theOutputStream);
				ois = new InsightPkgSetterInputStream(theInputStream);
			}
			else {
				debugOut("no data found on input stream");
				keepGoing = false; //do not enter the while loop below
			}

			while(keepGoing)
			{
				debugOut("asking for request #" + requestNumber++ + ".");
				if(InsightUtilities.waitForInput(theInputStream, WAIT_PAUSE, WAIT_LIMIT) > 0)
				{
					try {
						request = (InsightRequest) ois.readObject();
						requestCmd = request.getRequestCmd();
						debugOut("run(): requestCmd: " + requestCmd);

					} catch(Exception exc) {
						// older clients send the command as a plain int
						if( exc instanceof OptionalDataException==false )
							debugOut("Exception in readObject():\n " + exc + "\n" +
									InsightUtilities.getStackTrace(exc));
						requestCmd = ois.readInt();
					}

					try {
						Thread.currentThread().setName("InsightSmartServicer cmd=" + requestCmd);
					} catch(Exception thnEx)  {
						// the thread name is only informative
					}

					// Handle all the requests
					if(request != null && requestCmd >= 1001)
					{
						RequestContext context = new RequestContext(this, request, oos,
										serverParent, clientIP, hostIP, isClientLocal);
						boolean foundHandler = false;
						Iterator it = InsightSmartServer.SERVICE_LIST.iterator();
						while(it.hasNext())
						{
							ServiceComponent service = (ServiceComponent)it.next();
							if(service.servesRequest(context))
							{
								foundHandler = true;
								debugOut("Handing request to Service Component " + service.getCommonName());
								service.handleRequest(context);
								break;
							}
						}

						if(!foundHandler) {
							debugOut("No Service Component for request " + requestCmd);
						}
					}
					else
					{
						switch(requestCmd)
						{
							case 0:
								keepGoing = false;
								break;
							case 1:
								getThumbnails();
								break;
							case 2:
								getURLs();
								break;
							case 3:
								getFullInformation();
								break;
							case 4:
								getSingleURL();
								break;
							case 5:
								addImage();
								break;
							case 6:
								removeImage();
								break;
							case 7:
								newGroup();
								break;
							case 8:
								saveAs();
								break;
							case 9:
								closeGroup();
								break;
							case 10:
								getGroupId();
								break;
							case 11:
								openGroup();
								break;
							case 12:
								getGroupList();
								break;
							case 13:
								getCollectionList();
								break;
							case 14:
								getUniqueList();
								break;
							case 15:
								getFieldList();
								break;
							case 16:
								getArtistStory();
								break;
							case 17:
								getURLsWithType();
								break;
							case 18:
								getPrivs();
								break;
							case 19:
							  shutdown();
								keepGoing = false;
								break;
							case 20:
								getServerProps();
								break;
							case 21:
								legacyVerifyVersion();
								break;
							case 22:
								getMatchingIDs();
								break;
							case 23:
								getObjectData();
								break;
							case 24:
								editObject();
								break;
							case 25:
								addObject();
								break;
							case 26:
								getVocabulary();
								break;
							case 27:
								addVocabulary();
								break;
							case 28:
								removeVocabulary();
								break;
							case 29:
								getImageSeriesList();
								break;
							case 30:
								getImageSeries();
								break;
							case 31:
								saveImageSeries();
								break;
							case 32:
								openClientSideGroup();
								break;
							case 33:
								getImagesInGroup();
								break;
							case 34:
								getImageFiles();
								break;
							case 35:
								getImageFile();
								break;
							case 36:
								getConfigurationInfo();
								break;
							case 37:
								getVirtualCollectionInfo();
								break;
							case 38:
								getGroupInformation();
								break;
							case 39:
								removeImageSeries();
								break;
							case 40:
								deleteGroup();
								break;
							case 41:
								getDescriptionData();
								break;
							case 42:
									 getFuzzyDateConversion();
										 break;
							case 43:
								getThesaurusList();
								break;
							case 44:
								getTopLevelNodes();
								break;
							case 45:
								doTermSearch();
								break;
							case 46:
								doTreePathSearch();
								break;
							case 47:
								doTreeChildSearch();
								break;
							case 48:
								doAncillarySearch();
								break;
							case 49:
								getJtipImage();
								break;
							case 50:
								getJtipImages();
								break;
							case 51:
								getJtipLevelCount();
								break;
							case 52:
								getJtipImageData();
								break;
							case 53:
								getUcbThumbnails();
								break;
							case 54:
								legacyStartSession();
								break;
							case 55:
								legacyEndSession();
								break;
							case 56:
								legacyKeepAlive();
								break;
							case 58:
								openImageGroupFile();
								break;
							case 59:
								getMultiviewImage();
								break;
							case 60:
								saveMultiviewImage();
								break;
							case 61:
								removeMultiviewImage();
								break;
							case 62:
								getSelectedImagesInGroup();
								break;
							case 63:
								groupHasMultiviewImages();
								break;
							case 64:
								getLinks();
								break;
							case 65:
								saveLink();
								break;
							case 66:
								removeLink();
								break;
							case 67:
								getObjectDimension();
								break;
							case 68:
								doesGroupExist();
								break;
							case 69:
								getImageCount();
								break;
							case 70:
								getStandardPreferences();
								break;
							case 71:
								getMismatchedFields();
								break;
							case 72:
								doThumbnailQuery();
								break;
							case 73:
								getTallyMarks();
								break;
							case 74:
								getMultiviewImages();
								break;
							case 75:
								getCollectionInfoUpdate();
								break;
							case 76:
								 setMultiviewImage();
								 break;
							case 77:
								saveGroup();
								break;
							case 78:
								removeImages();
								break;
							case 79:
								addImages();
								break;
							case 80:
								removeThumbnailCache();
								break;
							case 81:
								groupContainsMediaType();
								break;
							case 82:
								getStandardDescription();
								break;
							case 84:
								setServerFSMAndThumbCache();
								break;
							case 85:
								getMultipageDocument();
								break;
							case 86:
								groupHasMultipageDocuments();
								break;
							case 87:
								getClientIP();
								break;
							case 88:
								hasLinkCode();
								break;
							case 89:
								publishLinks();
								break;
							case 90:
								unpublishLinks();
								break;
							case 91:
								saveMultipageDocumentSeries();
								break;
							case 92:
								searchMultipageDocument();
								break;
							case 93:
								isMedeEnabled();
								break;
							case 94:
								getV2FieldList();
								break;
							case 95:
								getMedePrivileges();
								break;
							case 96:
								getEntityTypes();
								break;
							case 97:
								getEntities();
								break;
							case 98:
								getEntity();
								break;
							case 99:
								getEntityByFieldValue();
								break;
							case 101:
								saveEntity();
								break;
							case 102:
								deleteEntity();
								break;
							case 103:
								getEntityUniqueList();
								break;
							case 104:
								getEntitySearchResults();
								break;
							case 105:
								getEntityLock();
								break;
							case 106:
								unlockEntity();
								break;
							case 107:
								getEntityChangeUsers();
								break;
							case 108:
								getEntityChangeLists();
								break;
							case 109:
								approveEntityChanges();
								break;
							case 110:
								getMediaSearchResults();
								break;
							case 111:
								importEntities();
								break;
							case 112:
								isValueInValueList();
								break;
							case 113:
								saveEntityChanges();
								break;
							case 114:
								getEntityTypeFields();
								break;
							case 115:
								getFullObjectData();
								break;
							case 116:
								getFullMediaData();
								break;
							case 117:
								logXMLExport();
								break;
							case 118:
								verifyVersion();
								break;
							case 119:
								startSession();
								break;
							case 120:
								endSession();
								break;
							case 121:
								keepAlive();
								break;
							case 123:
								getMediaTicket();
								break;
							case 124:
								getAllEntityKeys();
								break;
							case 125:
								getEntitySearchResult();
								break;
							case 126:
								rebuildFsmAndThumbCache();
								break;
							case 127:
								cancelEntityChanges();
								break;
							case 128:
								removeRejectedEntityChanges();
								break;
							case 129:
								getKeysOfDuplicateEntities();
								break;
							case 130:
								getReferencedEntityCount();
								break;
							case 131:
								getEntitiesByFieldValue();
								break;
							case 132:
								addLocalNodePath();
								break;
							case 133:
								getTermsInHierarchy();
								break;
							case 134:
								isTermInHierarchy();
								break;
							case 135:
								getFieldStandard();
								break;
							case 137:
								saveCollectionBuildingObject();
								break;
							case 138:
								getPersonalCollections();
								break;
							case 139:
								importMediaFiles();
								break;
							case 140:
								saveObjectDataRecord();
								break;
							case 142:
								getMediaSecurityServletBaseUrl();
								break;
							case 144:
								deleteCollection();
								break;
							case 147:
								isFieldStandardNameUnique();
								break;
							case 148:
								getEntityTypeRelationships();
								break;
							case 149:
								getPresentationNames();
								break;
							case 150:
								saveInscribeImportedMediaFiles();
								break;
							case 151:
								getLpsID();
								break;
							case 152:
								getSpsRecords();
								break;
							case 153:
								addNewSpsRecords();
								break;
							case 154:
								getCollectionBuildingTemplate();
								break;
							case 155:
								getFieldStandardTemplate();
								break;
							case 156:
								saveCatalogTemplate();
								break;
							case 157:
								getCatalogTemplates();
								break;
							case 158:
								isCatalogTemplateNameUnique();
								break;
							case 159:
								canCreatePersonalCollections();
								break;
							case 160:
								isLicensedPersonalCollectionServer();
								break;
							case 161:
								authenticateStudioUser();
								break;
							case 162:
								saveThemeFile();
								break;
							case 163:
								getThemeFileIfNecessary();
								break;
							case 164:
								getHierarchyNames();
								break;
							case 165:
								getMediaBatches();
								break;
							case 166:
								saveMediaBatch();
								break;
							case 167:
								publishMediaFiles(true);
								break;
							case 168:
								publishMediaFiles(false);
								break;
							case 169:
								saveCollectionUserGroupKey();
								break;
							case 170:
								getCollectionProfileKeyList();
								break;
							case 171:
								getCollectionUserGroupKeyList();
								break;
							case 172:
								getMediaBatchElements();
								break;
							case 173:
								deleteMediaBatch();
								break;
							case 174:
								reorderGroupImages();
								break;
							case 175:
								getEntityEquivalenceSearchResults();
								break;
							case 176:
								doEntityMerge();
								break;
							case 177:
								getMedeCommitLevels();
								break;
							case 178:
								getStandardNames();
								break;
							case 179:
								deleteMediaRecords();
								break;
							case 180:
								getCollectionServerPrivs();
								break;
							case 181:
								getApprovalExtraItems();
								break;
							case 183:
								getDependentCollections();
								break;
							case 184:
								deleteCatalogTemplate();
								break;
							case 185:
								updateCatalogTemplate();
								break;
							case 186:
								getEntityCount();
								break;
							case 187:
								getMediaSecurityKey();
								break;
							case 188:
								startTermProcessing();
								break;
							case 189:
								getMediaURL();
								break;
							default:
								;
					   }
					}
				}
				else break;
			}
		}
		catch(Exception e)
		{
			debugOut("Exception during communication:\n"+
				InsightUtilities.convertStackTraceToString(e));
		}
		finally
		{
			debugOut("disconnecting at " + new Date() + ".", 1);
			try { if (theSocket != null) theSocket.close(); } catch (IOException e) { debugOut("IOException on theSocket.close()."); }
			try { if (ois != null) ois.close();    } catch (IOException e) { debugOut("IOException on ois.close()."); }
			try { if (oos != null) oos.close();    } catch (IOException e) { debugOut("IOException on oos.close()."); }
		}
	}


	protected void getClientIP() {
		debugOut("in getClientIP()");
		try {
			oos.writeObject(clientIP);
			oos.flush();
		} catch(Exception exc) {
			debugOut("Exception in getClientIP():\n"+
					InsightUtilities.convertStackTraceToString(exc));
		}
	}


	 /** returns the parent server's backend connector. */
	protected InsightBackendConnector getBackendConnector()
	{
		return serverParent.getBackendConnector();
	}


	protected UcbSupportConnector getUcbSupportConnector() {
		return new UcbSupportConnector(serverParent.BACKEND_PARAMETERS, serverParent.MIP_PROPS, serverParent.UCB_TABLE_NAMES);
	}


	/** Prints a debug message unless debugging is disabled.
		@param text the text to print out on the debug stream.	*/
	protected void debugOut(String text)
	{
		Debug.debugOut(serverParent.getDebugPrefix()+"/" + clientIP + ": " +
			text, DEBUG_LEVEL);
	}


	protected void debugOutStay(String text)
	{
		Debug.debugOutStay(serverParent.getDebugPrefix()+"/" + clientIP + ": " + text, DEBUG_LEVEL);
	}


	/** Prints a debug message unless debugging is disabled.
		@param text the message text
		@param debugLevel the debug message's debug level */
	protected void debugOut(String text, int debugLevel) {
		Debug.debugOut(serverParent.getDebugPrefix()+"/" + clientIP + ": " +
			text, debugLevel);
	}


	/** prints a new line on the debug stream */
	protected void newLine()
	{
		Debug.debugOut("", DEBUG_LEVEL);
	}


	/** starts a synchronized server end user session with the server associated with this servicer  */
	 protected void startSession()
	{
		debugOut("in startSession().");
		try
		{
			String groupName = request.getStringParam("SESSION_GROUP_NAME");
			String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String username = request.getStringParam("USER_NAME");

			CollectionKey key = request.getCollectionKeyParam();

			//blank unless a collection key was sent
			String collectionID = "";
			String instID = "";
			String vcID = "";

			if(key != null) {
				collectionID = key.getCollectionID();
				instID = key.getInstitutionID();
				vcID = key.getVCID();
			}

			UserGroupSessionResults sessionResults = serverParent.startSession(groupName, groupCodeKey,
																 clientIP, clientLocalIP,
																 username, collectionID,
																 instID, vcID);
			oos.writeObject(sessionResults);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in startSession():\n"+
				InsightUtilities.getStackTrace(e));
		}
	}


	/** starts a session from parameters read directly off the input stream */
	protected void legacyStartSession()
	{
		debugOut("in legacyStartSession().");
		try
		{
			String groupName = (String) ois.readObject();
			String groupCodeKey = (String) ois.readObject();
			String clientLocalIP = (String) ois.readObject();

			UserGroupSessionResults sessionResults = serverParent.startSession(groupName, groupCodeKey,
																 clientIP, clientLocalIP);
			oos.writeObject(sessionResults);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in legacyStartSession():\n"+
				InsightUtilities.getStackTrace(e));
		}
	}

	 /** ends a synchronized server end user session  */
	protected void endSession()
	{
		debugOut("In endSession().");
		try
		{
			String groupName = request.getStringParam("SESSION_GROUP_NAME");
			String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String username = request.getStringParam("USER_NAME");

			CollectionKey key = request.getCollectionKeyParam();

			//blank unless a collection key was sent
			String collectionID = "";
			String instID = "";
			String vcID = "";

			if(key != null) {
				collectionID = key.getCollectionID();
				instID = key.getInstitutionID();
				vcID = key.getVCID();
			}

			serverParent.endSession(groupName, groupCodeKey,
									clientIP, clientLocalIP,
									username,collectionID, instID,
									vcID);
		}
		catch(Exception e)
		{
			debugOut("Exception in endSession():\n"+
				InsightUtilities.getStackTrace(e));
		}
	}

	protected void legacyEndSession()
	{
		debugOut("In legacyEndSession().");
		try
		{
			String groupName = (String) ois.readObject();
			String groupCodeKey = (String) ois.readObject();
			String clientLocalIP = (String) ois.readObject();

			serverParent.endSession(groupName, groupCodeKey,
									clientIP, clientLocalIP);
		}
		catch(Exception e)
		{
			debugOut("Exception in legacyEndSession():\n"+
				InsightUtilities.getStackTrace(e));
		}
	}
}
