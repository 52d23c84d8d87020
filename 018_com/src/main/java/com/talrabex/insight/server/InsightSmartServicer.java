/*
 * Serves one client socket connection for its whole life. run() waits for input, builds the object
 * streams, then reads one request after another. Each request goes either to the first registered
 * ServiceComponent that accepts it or, through a switch on the command code, to one of the
 * protected handler methods. Handlers share the request and oos fields: they read parameters from
 * request (legacy handlers read them straight from ois), call the parent server, its backend or
 * Mede connectors, or its file managers, and write a reply to oos before flushing. Slow handlers
 * start a ConnectionKeeper first and send its success or failure signal before the payload. Most
 * handlers log and swallow their own exceptions so the loop continues, and the socket and streams
 * are closed when the loop ends.
 */
package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackend;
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
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.Hashtable;
import java.util.Vector;
import com.talrabex.insight.server.links.LinkCodeGenerator;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.usergroup.UserGroupShell;
import java.util.List;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import java.awt.Rectangle;
import java.util.Map;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.usergroup.UserGroupConnection;
import java.util.ArrayList;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.inscribe.MedeConnector;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.hierarchy.HierarchyAncillaryData;
import com.talrabex.insight.server.hierarchy.HierarchyNodeData;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import com.talrabex.insight.server.ucb.UcbHierarchyNodeData;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityLock;
import com.talrabex.insight.server.inscribe.EntityRelationship;
import java.util.Collection;
import com.talrabex.insight.server.inscribe.EntityEquivalenceQuery;
import com.talrabex.insight.server.inscribe.EntityKeyWrapper;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EquivalenceClass;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.license.InsightLicenseManager;
import com.talrabex.insight.core.license.InsightLicenseNamedUsers;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.MediaSearchQuery;
import com.talrabex.insight.server.usergroup.UserGroup;
import java.util.Set;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.inscribe.MedeTermProcessor;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.usergroup.CollectionUserGroupKey;
import java.util.HashSet;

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
	/**
	 * Passed to InsightUtilities.waitForInput as its limit argument, both before the streams are
	 * built and before every request; when that call returns zero or less, run() stops serving
	 * this socket and falls through to the cleanup.
	 */
	protected static final int WAIT_LIMIT = 100000;
	/**
	 * Passed to waitForInput as its pause argument alongside WAIT_LIMIT; the units are the ones
	 * waitForInput uses, so change the two constants together when tuning how long an idle client
	 * is kept.
	 */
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
		// A null socket is tolerated here: clientIP and hostIP then stay null and isClientLocal
		// stays false, and every debug line built by debugOut shows null where the client address
		// would be.
		theSocket = aSocket;
		this.serverParent = serverParent;
		if(theSocket != null)
		{
			// Both addresses come from the socket that is already connected; getHostAddress gives
			// the textual form that is used in debug lines and passed to the session calls of the
			// parent server.
			InetAddress client = theSocket.getInetAddress();
			InetAddress host   = theSocket.getLocalAddress();
			clientIP = client.getHostAddress();
			hostIP   = host.getHostAddress();

			// The client counts as local only when its address equals the local address of this
			// connection, as with a loopback connection; shutdown() checks this flag to decide
			// whether to log the request.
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
			// Numbers the debug message printed for each request, starting at 1 and incremented
			// after it is printed; it has no effect on dispatch.
			int requestNumber = 1;
			int wait = 0;
			int requestCmd = 0;
			boolean keepGoing = true;
			// The raw socket streams are kept so the waits below can poll theInputStream directly,
			// underneath the object stream, without reading any data from it.
			InputStream theInputStream = theSocket.getInputStream();
			OutputStream theOutputStream = theSocket.getOutputStream();

			debugOut("waiting for input");
			// Nothing is built until data arrives: a result of zero or less from waitForInput
			// means the client sent nothing within the limit, so keepGoing is cleared and the
			// servicer goes straight to the finally block.
			if(InsightUtilities.waitForInput(theInputStream, WAIT_PAUSE, WAIT_LIMIT) > 0)
			{
				// The output stream is created before the input stream. An ObjectInputStream
				// constructor blocks until it has read the peer's stream header, so it is built
				// only once input is known to be waiting on the socket.
				oos = InsightPkgRemoverOutputStream.getInstance(theOutputStream);
				ois = new InsightPkgSetterInputStream(theInputStream);
				// only the classes that clients send: the project's, java.lang, java.util, java.math, java.sql, and the awt and time zone classes in them
				ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.talrabex.insight.**;java.lang.*;java.util.*;java.math.*;java.sql.*;java.awt.Color;java.awt.Dimension;java.awt.Font;java.awt.Point;java.awt.Rectangle;sun.util.calendar.ZoneInfo;!*"));
			}
			else {
				debugOut("no data found on input stream");
				keepGoing = false; //do not enter the while loop below
			}

			// Each pass reads one request, dispatches it and loops. The loop ends on
			// CLOSE_CONNECTION, on SHUTDOWN, when a wait finds no input, or when an exception
			// reaches the outer catch.
			while(keepGoing)
			{
				debugOut("asking for request #" + requestNumber++ + ".");
				// The wait is repeated before every request, so an idle client is dropped once
				// waitForInput gives up, through the else break at the end of this if.
				if(InsightUtilities.waitForInput(theInputStream, WAIT_PAUSE, WAIT_LIMIT) > 0)
				{
					try {
						// A successful read replaces the shared request field; every non-legacy
						// handler reads its parameters from this field, so it must be set before
						// the dispatch below.
						request = (InsightRequest) ois.readObject();
						// For example, a request whose command is 1005 goes to the service
						// components, while a command under 1001 goes to the switch of built-in
						// handlers.
						requestCmd = request.getRequestCmd();
						debugOut("run(): requestCmd: " + requestCmd);

					} catch(Exception exc) {
						// older clients send the command as a plain int
						if( exc instanceof OptionalDataException==false )
							debugOut("Exception in readObject():\n " + exc + "\n" +
									InsightUtilities.getStackTrace(exc));
						// When readObject fails, the next four bytes are read as the command. The
						// request field is not cleared here, so it keeps the previously read
						// request. If this read fails too, the IOException leaves the loop through
						// the outer catch and the connection closes.
						requestCmd = ois.readInt();
					}

					try {
						// The thread is renamed after the current command so a thread dump shows
						// what each servicer is doing; any exception from setName is ignored by
						// the catch below.
						Thread.currentThread().setName("InsightSmartServicer cmd=" + requestCmd);
					} catch(Exception thnEx)  {
						// the thread name is only informative
					}

					// Handle all the requests
					if(request != null && requestCmd >= 1001)
					{
						// RequestContext bundles this servicer, the request, the shared output
						// stream, the parent server and the connection details, so a component can
						// reply on the same stream the built-in handlers use.
						RequestContext context = new RequestContext(this, request, oos,
										serverParent, clientIP, hostIP, isClientLocal);
						boolean foundHandler = false;
						// Components are asked in SERVICE_LIST order and the first whose
						// servesRequest returns true handles the request, so the list order
						// decides which one wins when two could serve the same command.
						Iterator it = InsightSmartServer.SERVICE_LIST.iterator();
						while(it.hasNext())
						{
							ServiceComponent service = (ServiceComponent)it.next();
							if(service.servesRequest(context))
							{
								foundHandler = true;
								debugOut("Handing request to Service Component " + service.getCommonName());
								service.handleRequest(context);
								// The break stops the search so that exactly one component handles
								// each request.
								break;
							}
						}

						// When no component accepts the command nothing is written back, so a
						// client sending an unserved command must not wait for a reply.
						if(!foundHandler) {
							debugOut("No Service Component for request " + requestCmd);
						}
					}
					else
					{
						// Reached for command codes below 1001, or for any code when no request
						// object was read. Each case calls one handler; handlers that do not reply
						// leave the client reading nothing for that command.
						switch(requestCmd)
						{
							// Ends the loop without writing anything; the finally block then
							// closes the socket and both streams.
							case CLOSE_CONNECTION:
								keepGoing = false;
								break;
							case GET_THUMBNAILS:
								getThumbnails();
								break;
							case GET_URLS:
								getURLs();
								break;
							case GET_FULL_INFO:
								getFullInformation();
								break;
							case GET_SINGLE_URL:
								getSingleURL();
								break;
							case ADD_IMAGE:
								addImage();
								break;
							case REMOVE_IMAGE:
								removeImage();
								break;
							case NEW_GROUP:
								newGroup();
								break;
							case SAVE_AS:
								saveAs();
								break;
							case CLOSE_GROUP:
								closeGroup();
								break;
							case GET_GROUP_ID:
								getGroupId();
								break;
							case OPEN_GROUP:
								openGroup();
								break;
							case GET_GROUP_LIST:
								getGroupList();
								break;
							case GET_COLLECTION_LIST:
								getCollectionList();
								break;
							case GET_UNIQUE_LIST:
								getUniqueList();
								break;
							case GET_FIELD_LIST:
								getFieldList();
								break;
							case GET_ARTIST_STORY:
								getArtistStory();
								break;
							case GET_URLS_WITH_TYPE:
								getURLsWithType();
								break;
							case GET_PRIVS:
								getPrivs();
								break;
							// The loop ends after shutdown() whether or not the client is local;
							// shutdown() itself only logs.
							case SHUTDOWN:
							  shutdown();
								keepGoing = false;
								break;
							case GET_SERVER_PROPS:
								getServerProps();
								break;
							case LEGACY_VERIFY_VERSION:
								legacyVerifyVersion();
								break;
							case GET_MATCHING_IDS:
								getMatchingIDs();
								break;
							case GET_FULL_INFO_LITE:
								getObjectData();
								break;
							case EDIT_FULL_DATA:
								editObject();
								break;
							case ADD_FULL_DATA:
								addObject();
								break;
							case GET_VOCABULARY:
								getVocabulary();
								break;
							case ADD_VOCABULARY:
								addVocabulary();
								break;
							case REMOVE_VOCABULARY:
								removeVocabulary();
								break;
							case GET_SERIES_LIST:
								getImageSeriesList();
								break;
							case GET_SERIES:
								getImageSeries();
								break;
							case SAVE_SERIES:
								saveImageSeries();
								break;
							case OPEN_CLS_GROUP:
								openClientSideGroup();
								break;
							case GET_IMAGES_IN_GROUP:
								getImagesInGroup();
								break;
							case GET_IMAGE_FILES:
								getImageFiles();
								break;
							case GET_IMAGE_FILE:
								getImageFile();
								break;
							case GET_CONFIG_INFO:
								getConfigurationInfo();
								break;
							case GET_VIRTUAL_INFO:
								getVirtualCollectionInfo();
								break;
							case GET_GROUP_INFO:
								getGroupInformation();
								break;
							case REMOVE_SERIES:
								removeImageSeries();
								break;
							case DELETE_GROUP:
								deleteGroup();
								break;
							case GET_DESC_DATA:
								getDescriptionData();
								break;
							case GET_FUZZY_DATE_CON:
									 getFuzzyDateConversion();
										 break;
							case GET_THESAURUS_LIST:
								getThesaurusList();
								break;
							case GET_TOP_LEVEL_NODES:
								getTopLevelNodes();
								break;
							case DO_TERM_SEARCH:
								doTermSearch();
								break;
							case DO_TREE_PATH_SEARCH:
								doTreePathSearch();
								break;
							case GET_CHILD_NODES:
								doTreeChildSearch();
								break;
							case DO_ANCILLARY_SEARCH:
								doAncillarySearch();
								break;
							case GET_JTIP_IMAGE:
								getJtipImage();
								break;
							case GET_JTIP_IMAGES:
								getJtipImages();
								break;
							case GET_JTIP_LEVELS:
								getJtipLevelCount();
								break;
							case GET_JTIP_JPEG_DATA:
								getJtipImageData();
								break;
							case GET_UCB_THUMBNAILS:
								getUcbThumbnails();
								break;
							case LEGACY_START_SESSION:
								legacyStartSession();
								break;
							case LEGACY_END_SESSION:
								legacyEndSession();
								break;
							case LEGACY_KEEP_ALIVE:
								legacyKeepAlive();
								break;
							case OPEN_IMG_GROUP_FILE:
								openImageGroupFile();
								break;
							case GET_MVI_SERIES:
								getMultiviewImage();
								break;
							case SAVE_MVI_SERIES:
								saveMultiviewImage();
								break;
							case REMOVE_MVI_SERIES:
								removeMultiviewImage();
								break;
							case GET_SELECTED_IIGS:
								getSelectedImagesInGroup();
								break;
							case GRP_HAS_MVI:
								groupHasMultiviewImages();
								break;
							case GET_LINKS:
								getLinks();
								break;
							case SAVE_LINK:
								saveLink();
								break;
							case REMOVE_LINK:
								removeLink();
								break;
							case GET_OBJ_DIMENSION:
								getObjectDimension();
								break;
							case DOES_GROUP_EXIST:
								doesGroupExist();
								break;
							case GET_IMAGE_COUNT:
								getImageCount();
								break;
							case GET_STANDARD_PREFS:
								getStandardPreferences();
								break;
							case GET_MISMATCHED_FIELDS:
								getMismatchedFields();
								break;
							case DO_THUMBNAIL_QUERY:
								doThumbnailQuery();
								break;
							case GET_TALLY_MARKS:
								getTallyMarks();
								break;
							case GET_MVI_SERIESES:
								getMultiviewImages();
								break;
							case CONFIG_INFO_UPDATE:
								getCollectionInfoUpdate();
								break;
							case SET_MVI_SERIES:
								 setMultiviewImage();
								 break;
							case SAVE_GROUP:
								saveGroup();
								break;
							case REMOVE_IMAGES:
								removeImages();
								break;
							case ADD_IMAGES:
								addImages();
								break;
							case REMOVE_THUMBNAIL_CACHE:
								removeThumbnailCache();
								break;
							case GRP_CONTAINS_MEDIA_TYPE:
								groupContainsMediaType();
								break;
							case GET_STANDARD_DESC:
								getStandardDescription();
								break;
							case SET_FSM_THUMB_CACHE:
								setServerFSMAndThumbCache();
								break;
							case GET_MPD:
								getMultipageDocument();
								break;
							case GRP_HAS_MPD:
								groupHasMultipageDocuments();
								break;
							case GET_CLIENT_IP:
								getClientIP();
								break;
							case HAS_LINK_CODE:
								hasLinkCode();
								break;
							case PUBLISH_LINKS:
								publishLinks();
								break;
							case UNPUBLISH_LINKS:
								unpublishLinks();
								break;
							case SAVE_MPD_SERIES:
								saveMultipageDocumentSeries();
								break;
							case MPD_SEARCH:
								searchMultipageDocument();
								break;
							case IS_MEDE_ENABLED:
								isMedeEnabled();
								break;
							case GET_V2_FIELD_LIST:
								getV2FieldList();
								break;
							case GET_MEDE_PRIVILEGES:
								getMedePrivileges();
								break;
							case GET_ENTITY_TYPES:
								getEntityTypes();
								break;
							case GET_ENTITIES:
								getEntities();
								break;
							case GET_ENTITY:
								getEntity();
								break;
							case GET_ENTITY_BY_FIELD_VALUE:
								getEntityByFieldValue();
								break;
							case SAVE_MEDE_ENTITY:
								saveEntity();
								break;
							case DELETE_MEDE_ENTITY:
								deleteEntity();
								break;
							case GET_ENTITY_UNIQUE_LIST:
								getEntityUniqueList();
								break;
							case GET_ENTITY_SEARCH_RESULTS:
								getEntitySearchResults();
								break;
							case GET_ENTITY_LOCK:
								getEntityLock();
								break;
							case UNLOCK_ENTITY:
								unlockEntity();
								break;
							case GET_ENTITY_CHANGE_USERS:
								getEntityChangeUsers();
								break;
							case GET_ENTITY_CHANGE_LISTS:
								getEntityChangeLists();
								break;
							case APPROVE_ENTITY_CHANGES:
								approveEntityChanges();
								break;
							case GET_MEDIA_SEARCH_RESULTS:
								getMediaSearchResults();
								break;
							case IMPORT_ENTITIES:
								importEntities();
								break;
							case IS_VALUE_IN_VALUE_LIST:
								isValueInValueList();
								break;
							case SAVE_ENTITY_CHANGES:
								saveEntityChanges();
								break;
							case GET_ENTITY_TYPE_FIELDS:
								getEntityTypeFields();
								break;
							case GET_FULL_OBJECT_DATA:
								getFullObjectData();
								break;
							case GET_FULL_MEDIA_DATA:
								getFullMediaData();
								break;
							case LOG_XML_EXPORT:
								logXMLExport();
								break;
							case VERIFY_VERSION:
								verifyVersion();
								break;
							case START_SESSION:
								startSession();
								break;
							case END_SESSION:
								endSession();
								break;
							case KEEP_ALIVE:
								keepAlive();
								break;
							case GET_MEDIA_TICKET:
								getMediaTicket();
								break;
							case GET_ALL_ENTITY_KEYS:
								getAllEntityKeys();
								break;
							case GET_ENTITY_SEARCH_RESULT:
								getEntitySearchResult();
								break;
							case REBUILD_FSM_THUMB_CACHE:
								rebuildFsmAndThumbCache();
								break;
							case CANCEL_ENTITY_CHANGES:
								cancelEntityChanges();
								break;
							case REMOVE_REJECTED_ENTITY_CHGS:
								removeRejectedEntityChanges();
								break;
							case GET_DUPLICATE_ENTITIES:
								getKeysOfDuplicateEntities();
								break;
							case GET_REFERENCED_ENTITY_COUNT:
								getReferencedEntityCount();
								break;
							case GET_ENTITIES_BY_FIELD_VALUE:
								getEntitiesByFieldValue();
								break;
							case ADD_LOCAL_NODE_PATH:
								addLocalNodePath();
								break;
							case GET_TERMS_IN_HIERARCHY:
								getTermsInHierarchy();
								break;
							case IS_TERM_IN_HIERARCHY:
								isTermInHierarchy();
								break;
							case GET_FIELD_STANDARD:
								getFieldStandard();
								break;
							case SAVE_COLLECTION_BUILDING_OBJECT:
								saveCollectionBuildingObject();
								break;
							case GET_PERSONAL_COLLECTIONS:
								getPersonalCollections();
								break;
							case IMPORT_MEDIA_FILES:
								importMediaFiles();
								break;
							case SAVE_OBJECT_DATA_RECORD:
								saveObjectDataRecord();
								break;
							case GET_MEDIA_SERVLET_BASE_URL:
								getMediaSecurityServletBaseUrl();
								break;
							case DELETE_COLLECTION:
								deleteCollection();
								break;
							case IS_FIELD_STANDARD_NAME_UNIQUE:
								isFieldStandardNameUnique();
								break;
							case GET_ENTITY_TYPE_RELATIONSHIPS:
								getEntityTypeRelationships();
								break;
							case GET_PRESENTATION_NAMES:
								getPresentationNames();
								break;
							case SAVE_INSCRIBE_IMPORTED_MEDIA_FILES:
								saveInscribeImportedMediaFiles();
								break;
							case GET_LPS_ID:
								getLpsID();
								break;
							case GET_SPS_RECORDS:
								getSpsRecords();
								break;
							case ADD_NEW_SPS_RECORDS:
								addNewSpsRecords();
								break;
							case GET_COLLECTION_BUILDING_TEMPLATE:
								getCollectionBuildingTemplate();
								break;
							case GET_FIELD_STANDARD_TEMPLATE:
								getFieldStandardTemplate();
								break;
							case SAVE_CATALOG_TEMPLATE:
								saveCatalogTemplate();
								break;
							case GET_CATALOG_TEMPLATES:
								getCatalogTemplates();
								break;
							case IS_CATALOG_TEMPLATE_NAME_UNIQUE:
								isCatalogTemplateNameUnique();
								break;
							case CAN_EDIT_PERSONAL_COLLECTIONS:
								canCreatePersonalCollections();
								break;
							case 160:
								isLicensedPersonalCollectionServer();
								break;
							case AUTHENTICATE_STUDIO_USER:
								authenticateStudioUser();
								break;
							case SAVE_COLLECTION_THEME:
								saveThemeFile();
								break;
							case GET_COLLECTION_THEME:
								getThemeFileIfNecessary();
								break;
							case GET_HIERARCHY_NAMES:
								getHierarchyNames();
								break;
							case GET_MEDIA_BATCHES:
								getMediaBatches();
								break;
							case SAVE_MEDIA_BATCH:
								saveMediaBatch();
								break;
							case PUBLISH_MEDIA_FILES:
								// Publishing and unpublishing share one handler; the boolean
								// argument chooses the direction.
								publishMediaFiles(true);
								break;
							case UNPUBLISH_MEDIA_FILES:
								publishMediaFiles(false);
								break;
							case SAVE_COLLECTION_USER_GROUP_KEY:
								saveCollectionUserGroupKey();
								break;
							case GET_COLLECTION_PROFILE_KEY_LIST:
								getCollectionProfileKeyList();
								break;
							case GET_COLLECTION_USER_GROUP_KEY_LIST:
								getCollectionUserGroupKeyList();
								break;
							case GET_MEDIA_BATCH_ELEMENTS:
								getMediaBatchElements();
								break;
							case DELETE_MEDIA_BATCH:
								deleteMediaBatch();
								break;
							case REORDER_GROUP_IMAGES:
								reorderGroupImages();
								break;
							case GET_ENTITY_EQUIVALENCE_SEARCH_RESULTS:
								getEntityEquivalenceSearchResults();
								break;
							case DO_ENTITY_MERGE:
								doEntityMerge();
								break;
							case GET_MEDE_COMMIT_LEVELS:
								getMedeCommitLevels();
								break;
							case GET_STANDARD_NAMES:
								getStandardNames();
								break;
							case DELETE_MEDIA_RECORDS:
								deleteMediaRecords();
								break;
							case GET_COLLECTION_SERVER_PRIVS:
								getCollectionServerPrivs();
								break;
							case GET_APPROVAL_EXTRA_ITEMS:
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
							// Unknown command codes fall here and are ignored silently; nothing is
							// written back and the loop waits for the next request.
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
			// Any exception escaping the stream setup, the request read or a handler ends the
			// session here; its stack trace is logged and the finally block releases the
			// resources.
			debugOut("Exception during communication:\n"+
				InsightUtilities.convertStackTraceToString(e));
		}
		finally
		{
			// Cleanup runs on every exit path: the socket is closed first, then each stream in its
			// own try, so a failing close does not skip the ones after it.
			debugOut("disconnecting at " + new Date() + ".", Debug.LOW);
			try { if (theSocket != null) theSocket.close(); } catch (IOException e) { debugOut("IOException on theSocket.close()."); }
			try { if (ois != null) ois.close();    } catch (IOException e) { debugOut("IOException on ois.close()."); }
			try { if (oos != null) oos.close();    } catch (IOException e) { debugOut("IOException on oos.close()."); }
		}
	}


	/**
	 * Sends back the client address as the server sees it on the socket, which can differ from the
	 * CLIENT_LOCAL_IP value clients send in their session requests, for example when the client
	 * sits behind address translation.
	 */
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
		// Asks the parent server on every call rather than keeping a reference, so handlers always
		// use whichever connector the parent currently holds.
		return serverParent.getBackendConnector();
	}


	/**
	 * Builds a new UcbSupportConnector from the parent's backend parameters, properties and table
	 * names on every call, so nothing is shared between calls; the lexicon and JTIP handlers use
	 * it even when the main backend is a different connector.
	 */
	protected UcbSupportConnector getUcbSupportConnector() {
		return new UcbSupportConnector(serverParent.BACKEND_PARAMETERS, serverParent.MIP_PROPS, serverParent.UCB_TABLE_NAMES);
	}


	/** Prints a debug message unless debugging is disabled.
		@param text the text to print out on the debug stream.	*/
	protected void debugOut(String text)
	{
		// Each message is prefixed with the parent's debug prefix, a slash, the client address and
		// a colon before the text, and is logged at DEBUG_LEVEL.
		Debug.debugOut(serverParent.getDebugPrefix()+"/" + clientIP + ": " +
			text, DEBUG_LEVEL);
	}


	protected void debugOutStay(String text)
	{
		// Uses the same prefix as debugOut but routes the text through Debug.debugOutStay at
		// DEBUG_LEVEL.
		Debug.debugOutStay(serverParent.getDebugPrefix()+"/" + clientIP + ": " + text, DEBUG_LEVEL);
	}


	/** Prints a debug message unless debugging is disabled.
		@param text the message text
		@param debugLevel the debug message's debug level */
	protected void debugOut(String text, int debugLevel) {
		// Lets the caller choose the level, as run() does with Debug.LOW for the disconnect line
		// and the configuration handlers do with Debug.HIGH.
		Debug.debugOut(serverParent.getDebugPrefix()+"/" + clientIP + ": " +
			text, debugLevel);
	}


	/** prints a new line on the debug stream */
	protected void newLine()
	{
		// Writes an empty line at DEBUG_LEVEL with no prefix; the rebuild handler uses it to set
		// off its progress messages in the log.
		Debug.debugOut("", DEBUG_LEVEL);
	}


	/** starts a synchronized server end user session with the server associated with this servicer  */
	 protected void startSession()
	{
		debugOut("in startSession().");
		try
		{
			// The session is identified by the user group name and its code key; these, the
			// client's own reported local address and the user name are all passed on to the
			// parent.
			String groupName = request.getStringParam("SESSION_GROUP_NAME");
			String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String username = request.getStringParam("USER_NAME");

			// The collection key is optional; when it is absent the collection, institution and
			// virtual collection identifiers are sent to the parent as empty strings.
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

			// The socket-side clientIP is passed alongside the client-reported local address; the
			// parent's UserGroupSessionResults is written back to the client unchanged.
			UserGroupSessionResults sessionResults = serverParent.startSession(groupName, groupCodeKey,
																 clientIP, clientLocalIP,
																 username, collectionID,
																 instID, vcID);
			oos.writeObject(sessionResults);
			oos.flush();
		}
		catch(Exception e)
		{
			// On failure nothing is written, so a client waiting for session results receives no
			// reply to this request.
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
			// Legacy clients write the three strings directly after the command int, in this
			// order: group name, code key, local address; reading them in another order would
			// misassign them.
			String groupName = (String) ois.readObject();
			String groupCodeKey = (String) ois.readObject();
			String clientLocalIP = (String) ois.readObject();

			// Uses the shorter startSession overload, which takes no user name and no collection
			// identifiers.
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
			// Reads the same session keys as startSession, so a client ends a session with the
			// same parameters it used to open it.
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

			// No reply is written; the client sends END_SESSION and carries on without reading
			// anything back.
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
			// Reads the three strings in the same order as legacyStartSession: group name, code
			// key, local address.
			String groupName = (String) ois.readObject();
			String groupCodeKey = (String) ois.readObject();
			String clientLocalIP = (String) ois.readObject();

			// Uses the four-argument endSession overload, without user name or collection
			// identifiers; nothing is written back.
			serverParent.endSession(groupName, groupCodeKey,
									clientIP, clientLocalIP);
		}
		catch(Exception e)
		{
			debugOut("Exception in legacyEndSession():\n"+
				InsightUtilities.getStackTrace(e));
		}
	}



    /***************************************************************************
     *    -METHOD        keepAlive
     *
     *    -DESCRIPTION   keeps the client's session group alive on the server
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void keepAlive() {
        debugOut("In keepAlive().");
        try {
            // Only the group name, code key and local address identify the session here; neither
            // the user name nor the collection key is read.
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            // No reply is sent; the parent refreshes the session matching these keys and the
            // socket's client address.
            serverParent.keepSessionAlive(groupName, groupCodeKey, clientIP, clientLocalIP);
        }
        catch (Exception exc) {
            debugOut("Exception in keepAlive():\n" + InsightUtilities.getStackTrace(exc));
        }
        debugOut("Done with keepAlive().");
    }



    /***************************************************************************
     *    -METHOD        legacyKeepAlive
     *
     *    -DESCRIPTION   keeps the client's session group alive on the server,
     *                   reading the parameters directly from the input stream
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void legacyKeepAlive() {
        debugOut("In legacyKeepAlive().");
        try {
            // The strings come straight off ois in the same order as in the other legacy session
            // commands.
            String groupName = (String)ois.readObject();
            String groupCodeKey = (String)ois.readObject();
            String clientLocalIP = (String)ois.readObject();
            serverParent.keepSessionAlive(groupName, groupCodeKey, clientIP, clientLocalIP);
        }
        catch (Exception exc) {
            debugOut("Exception in legacyKeepAlive():\n" + InsightUtilities.getStackTrace(exc));
        }
        debugOut("Done with legacyKeepAlive().");
    }



    /***************************************************************************
     *    -METHOD        pluralize
     *
     *    -DESCRIPTION   pluralizes the string 's' based on the value of n
     *
     *    -RETURN        the pluralized string
     *
     **************************************************************************/
    public String pluralize(int n) {
        // Returns only the suffix, not a word: n of 1 gives an empty string, while 0, 2 or a
        // negative count gives "s", so callers append the result to the noun.
        if (n == 1)
            return "";
        else
            return "s";
    }

  


    /***************************************************************************
     *    -METHOD        getMatchingIDs
     *
     *    -DESCRIPTION   no longer implemented; only logs the call
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void getMatchingIDs()
    {
		// Writes nothing to the stream, so the client gets no reply for GET_MATCHING_IDS.
		debugOut("in getMatchingIDs().");
	}



    /***************************************************************************
     *    -METHOD        getObjectData
     *
     *    -DESCRIPTION   get all the basic metadata from the server
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the metadata for the object
     *
     **************************************************************************/
    protected void getObjectData() {
        debugOut("in getObjectData().");
        try {
            // OBJECT_ID is read as a long; the backend's Object array is serialized as a single
            // object, null included.
            long objectID = request.getLongParam("OBJECT_ID");

            InsightBackendConnector ig = getBackendConnector();

            Object[] data = ig.getObjectData(objectID);

            oos.writeObject(data);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getObjectData():\n" + InsightUtilities.getStackTrace(e));
        }
    }


    
    /**************************************************************************
     *    -METHOD        getEntityCount
     *
     *    -DESCRIPTION   get the number of entities of a specified type in the
     *                   collection given by the request's Unique Collection ID.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        a long representing the entity count for the given
     *                   criteria.
     *
     **************************************************************************/
    private void getEntityCount()
    {
        debugOut("in getEntityCount()");
        try {
            // The collection ID comes from the request or, when the request's value is 0, from the
            // session user group; it is null when neither is available.
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
            long entityCount = 0L;

            // The connector is cast to TrinityConnector; with another backend the cast throws, the
            // exception is logged and no count is written.
            TrinityConnector connector = (TrinityConnector)getBackendConnector();
            entityCount = connector.getEntityCount(uniqueCollectionID, entityTypeID);

            // Sent as a primitive long, so the client must read it with readLong rather than
            // readObject.
            oos.writeLong(entityCount);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in getEntityCount():\n" + InsightUtilities.convertStackTraceToString(exc));
        }
    }


	/***************************************************************************
     *    -METHOD        editObject
     *
     *    -DESCRIPTION   update the metadata fields on the server
     *
     *    -PARAMETER     none
     *
     *    -RETURN        true if the update was successful, false otherwise
     *
     **************************************************************************/
    protected void editObject() {
    	
    	debugOut("in editObject().");
    	try {
			long objectID = request.getLongParam("OBJECT_ID");
   			// FIELDS and VALUES arrive as Vectors and are converted to arrays in the order sent; a
   			// missing parameter makes the conversion throw, and then nothing is written back.
   			Field[] fields = (Field[])((Vector)request.getObjectParam("FIELDS")).toArray(new Field[0]);
			String[] data = (String[])((Vector)request.getObjectParam("VALUES")).toArray(new String[0]);

			InsightBackendConnector ig = getBackendConnector();
            boolean result =false;
			// Backend exceptions are swallowed by this inner catch, so the client still receives
			// false instead of no reply at all.
			try { result = ig.editObject(objectID, fields, data); } catch(Exception e) {}

			debugOut("writing success.");
			// A primitive boolean is the only reply: true only when the backend's edit returned
			// true.
			oos.writeBoolean(result);
			oos.flush();
		}  catch (Exception e) { debugOut("exception in editObject().\n" + e); }
    }


	
    /***************************************************************************
     *    -METHOD        addObject
     *
     *    -DESCRIPTION   create new object on the server with metadata fields
     *
     *    -PARAMETER     none
     *
     *    -RETURN        true if the creation was successful, false otherwise
     *
     **************************************************************************/
	protected void addObject() {
    	
    	debugOut("in addObject().");
    	try {
			// The collection name and the virtual collection ID tell the backend where to create
			// the new object.
			String collectionName = request.getStringParam("COLLECTION_NAME");
			String vcID =request.getStringParam("VCID");
			Field[] fields = (Field[])((Vector)request.getObjectParam("FIELDS")).toArray(new Field[0]);
			String[] data = (String[])((Vector)request.getObjectParam("VALUES")).toArray(new String[0]);
			
			InsightBackendConnector ig = getBackendConnector();
			boolean result =false;
			// As in editObject, backend exceptions are swallowed here so that false is still
			// written to the client.
			try { result = ig.addObject(fields, data, collectionName, vcID); } catch (Exception e) {}
			
			oos.writeBoolean(result);
			oos.flush();
		} catch(Exception e) { debugOut("exception in addObject()."); }
    }


    
    /***************************************************************************
     *    -METHOD        addVocabulary
     *
     *    -DESCRIPTION   add a vocabulary entry
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void addVocabulary() {

        debugOut("in addVocabulary().");
        try {
             
            String tableName = request.getStringParam("TABLE_NAME");
            String fieldName = request.getStringParam("FIELD_NAME");
            String value = request.getStringParam("VALUE");
            // The client's TABLE_NAME is overwritten with the primary object table, so vocabulary
            // is always added to that table whatever name was sent.
            tableName = serverParent.getPrimaryObjectTable();

            debugOut("adding (vocab) " + value + " to " + tableName + "." + fieldName);

            InsightBackendConnector ig = getBackendConnector();
            // No reply is written, whether the backend call succeeds or fails.
            ig.addVocabulary(tableName, fieldName, value);
        }
        catch (Exception e) {
            debugOut("exception in addVocabulary().");
        }
    }


   
    /***************************************************************************
     *    -METHOD        removeVocabulary
     *
     *    -DESCRIPTION   remove a vocabulary entry
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void removeVocabulary() {

        debugOut("in removeVocabulary().");
        try {
			String tableName = request.getStringParam("TABLE_NAME");
			String fieldName = request.getStringParam("FIELD_NAME");
			String value = request.getStringParam("VALUE");

			// As in addVocabulary, the requested table is replaced by the primary object table
			// before the removal.
			tableName = serverParent.getPrimaryObjectTable();

			debugOut("removing (vocab) " + value + " from " + tableName + "." + fieldName);

			InsightBackendConnector ig = getBackendConnector();
            // No reply is written for removals either.
            ig.removeVocabulary(tableName, fieldName, value);
        }
        catch (Exception e) {
            debugOut("exception in removeVocabulary().");
        }
    }

    

    /***************************************************************************
     *    -METHOD        getVocabulary
     *
     *    -DESCRIPTION   get the full Vocabulary list for the field
     *
     *    -PARAMETER     none
     *
     *    -RETURN        a vector of Vocabularys
     *
     **************************************************************************/
    protected void getVocabulary() {

        debugOut("in getVocabulary().");
        try {
            String tableName = request.getStringParam("TABLE_NAME");
            String fieldName = request.getStringParam("FIELD_NAME");
            // The requested table is again replaced by the primary object table; only FIELD_NAME
            // changes which vocabulary list comes back.
            tableName = serverParent.getPrimaryObjectTable();

            InsightBackendConnector ig = getBackendConnector();
            Vector results = ig.getVocabulary(tableName, fieldName);

            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in getVocabulary().");
        }
    }

     

    /***************************************************************************
     *    -METHOD        getImagesInGroup
     *
     *    -DESCRIPTION   this wraps up the call to the backend for getImagesInGroup
     *
     *    -RETURN        void - the count and then each ImageInGroup will be
     *                   written to the socket
     *
     **************************************************************************/
    protected void getImagesInGroup() {

        debugOut("In getImagesInGroup().");
        try {
            // The collection key travels with the results to the backend; SORT_FIELDS is optional
            // and may be null.
            CollectionKey key = request.getCollectionKeyParam();
            int groupID = request.getIntegerParam("GROUP_ID");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
            Vector sortFields = (Vector)request.getObjectParam("SORT_FIELDS");

            // Client sort fields are translated through the collection's field standards manager,
            // and any with no mapping or no final field are dropped; two fields sent with one
            // unmapped become a one-element sort list.
            if (sortFields != null) {
                FieldMapping[] sortFieldsArray = (FieldMapping[])sortFields.toArray(new FieldMapping[0]);

                sortFields = new Vector<FieldMapping>();

                // Looked up only when there are sort fields to translate, because it picks which
                // FSM performs the translation.
                Integer uniqueCollectionID = getRequestUniqueCollectionID();

                for (int i = 0; i < sortFieldsArray.length; i++) {
                    FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(sortFieldsArray[i]);
                    if (fm != null && fm.getFinalField() != null) {
                        sortFields.add(fm);
                    }
                }
            }

            // EXCLUDE_SPS replaces both the profile ID and the user collection with -1 before the
            // backend call; the same substitution appears in every handler that reads this flag.
            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            debugOut("group: " + groupID + "; profile: " + profileID + "; collection: " + userCollection);

            InsightBackendConnector ig = getBackendConnector();

            // When the client sent no sort fields, null is passed through unchanged.
            Vector results = ig.getImagesInGroup(groupID, profileID, userCollection, key, sortFields);

            debugOut("Images in group: " + results.size());

            int currentIndex = 0;

            // The reply is a count followed by exactly that many ImageInGroup objects, each
            // written separately, so the client reads them without a collection wrapper.
            oos.writeInt(results.size());

            ImageInGroup iig = null;
            for (int i = 0; i < results.size(); i++) {
                iig = (ImageInGroup)results.elementAt(i);
                oos.writeObject(iig);
            }

            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
        }

    }



    /**************************************************************************
     *    -METHOD        getSelectedImagesInGroup
     *
     *    -DESCRIPTION   Returns a Vector of ImageInGroup objects, with their
     *                   image files, for the object and media IDs passed from
     *                   the client.
     *
     *    -RETURN        A Vector of ImageInGroup objects.
     *
     **************************************************************************/
    protected void getSelectedImagesInGroup()
    {
        debugOut("In getSelectedImagesInGroup().");
        // Declared outside the try so the catch can send the failure signal when a keeper was
        // started.
        ConnectionKeeper ck = null;

        try {
            CollectionKey key = request.getCollectionKeyParam();
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            // Missing institution and virtual collection IDs default to UNAVAILABLE; both end up
            // in the extended image URLs.
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE");
            Vector objectIDs = (Vector)request.getObjectParam("OBJECT_IDS");
            Vector imageIDs = (Vector)request.getObjectParam("MEDIA_IDS");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            InsightBackendConnector ig = getBackendConnector();

            Vector results = new Vector();
            // The keeper is started only for clients at 3.50.0 or later; older clients receive the
            // result Vector with no keeper signal in front of it.
            if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7) == true) {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            boolean disableExportForVC = false;

            // For clients that pass the 5.50.7 comparison, a VCID other than NA, in any letter
            // case, blocks the export when the server's DISABLE_EXPORT_FOR_VC flag is set. The
            // UNAVAILABLE default is not NA, so a request without a VCID also counts as a virtual
            // collection here.
            if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 50, 7), 8) == true) {
                if (vcID.equalsIgnoreCase("NA") == false &&
                    InsightSmartServer.DISABLE_EXPORT_FOR_VC) {
                        debugOut("getSelectedImagesInGroup not supported for Virtual Collections.");
                        disableExportForVC = true;
                }
            }

            // With an empty ID list or a blocked export the loop is skipped and an empty Vector is
            // still sent.
            if (InsightUtilities.isNonEmpty(objectIDs) &&
                InsightUtilities.isNonEmpty(imageIDs) && disableExportForVC == false) {

                // JP2 files are included only for clients at 5.0.0 or later.
                boolean includeJP2 =
                    InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7);

                // The files for all requested media are fetched in one backend call; the result
                // holds one file list per media item.
                Vector imageFileList = ig.getImageFiles(imageIDs, profileID, userCollection, includeJP2);

                // OBJECT_IDS and MEDIA_IDS are read at the same index, so the client must send
                // them in step, with at least as many object IDs as media IDs.
                for (int i = 0; i < imageIDs.size(); i++) {
                    long objectID = ((Long)objectIDs.elementAt(i)).longValue();
                    long imageID = ((Long)imageIDs.elementAt(i)).longValue();

                    Vector imageFiles = null;

                    // Finds the file list whose first ImageFile has this media ID; with lists for
                    // media 7, 9 and 12, media 9 stops the search at index 1.
                    for (int j = 0; j < imageFileList.size(); j++) {
                        imageFiles = (Vector)imageFileList.get(j);
                        if (InsightUtilities.isNonEmpty(imageFiles) &&
                            ((ImageFile)imageFiles.get(0)).getImageID() == imageID) {

                            break;
                        }

                        // Cleared after each miss so that, when no list matches, imageFiles is
                        // null after the loop and the media item is left out of the results.
                        imageFiles = null;
                    }

                    // Media with no matching file list produce no entry, so the result Vector can
                    // be shorter than the ID lists.
                    if (imageFiles != null) {
                        for (int k = 0; imageFiles != null && k < imageFiles.size(); k++) {
                            ImageFile imageFile = (ImageFile)imageFiles.get(k);

                            // media type 1 is a still image
                            if (imageFile.getMediaType() == ImageFile.MEDIA_TYPE_IMAGE) {
                                // Each still image's URL is rewritten with the extended parameters
                                // for its resolution, profile, user collection, institution and
                                // virtual collection, just as getImageFiles does.
                                imageFile.setUrl(
                                    InsightSmartServer.addExtendedURLParams(
                                        request,
                                        imageFile.getResolution(),
                                        imageFile.getUrl(),
                                        profileID,
                                        userCollection,
                                        instID,
                                        vcID));
                            }
                        }

                        // Each entry pairs the object and media IDs with their file list; the
                        // false flag and the collection key are passed straight to the
                        // ImageInGroup.
                        results.addElement(new ImageInGroup(objectID, imageID, false, key, imageFiles));
                    }
                }
            }

            // The success signal goes out before the result Vector, so the client reads the
            // keeper's signal first.
            if (ck != null) {
                ck.sendSuccess();
            }

            oos.writeObject(results);
            oos.flush();

        }
        catch (Exception e) {
            // On failure only the keeper's failure signal is sent, and only when a keeper exists;
            // older clients then get nothing.
            if (ck != null) {
                ck.sendFailure();
            }

            debugOut("Exception in getSelectedImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
        }
    }



    /***************************************************************************
     *    -METHOD        getImageFiles
     *
     *    -DESCRIPTION   this wraps up the call to the backend for getImageFiles
     *
     *    -RETURN        void - a vector will be written to the socket
     *
     **************************************************************************/
    protected void getImageFiles() {

        debugOut("In getImageFiles().");
        try {
            // The media ID is a long; the profile and user collection narrow which files the
            // backend returns.
            long imageID = request.getLongParam("MEDIA_ID");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            debugOut("image: " + imageID + "; profile: " + profileID + "; userCollection: " + userCollection);

            // JP2 entries are requested only for clients from 5.0.0 onward.
            boolean includeJP2 =
                InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7);

            InsightBackendConnector ig = getBackendConnector();
            Vector imageFiles = ig.getImageFiles(imageID, profileID, userCollection, includeJP2);

            // The null check in the loop condition lets a null backend result pass through
            // untouched and be sent as null.
            for (int i = 0; imageFiles != null && i < imageFiles.size(); i++) {
                ImageFile imageFile = (ImageFile)imageFiles.get(i);
                
                // media type 1 is a still image
                if (imageFile.mediaType == ImageFile.MEDIA_TYPE_IMAGE)
                        imageFile.URL = 
                    InsightSmartServer.addExtendedURLParams(
                        request,
                        imageFile.resolution,
                        imageFile.URL,
                        profileID,
                        userCollection,
                        instID,
                        vcID);
            }

            debugOut("Image " + imageID + " has " + (imageFiles != null ? imageFiles.size() : 0) + " resolutions.");

            oos.writeObject(imageFiles);
            oos.flush();

        }
        catch (Exception e) {
            // Only a short message is logged, without the stack trace, and nothing is sent when
            // this fails.
            debugOut("exception in getImageFiles().");
        }

    }



    /***************************************************************************
     *    -METHOD        getImageFile
     *
     *    -DESCRIPTION   this wraps up the call to the backend for getImageFile
     *
     *    -RETURN        void - an ImageFile will be written to the socket
     *
     **************************************************************************/
    protected void getImageFile() {
        debugOut("In getImageFile().");
        try {
            long imageID = request.getLongParam("MEDIA_ID");
            // The requested resolution selects a single ImageFile and is also the resolution
            // handed to addExtendedURLParams.
            int resolution = request.getIntegerParam("RESOLUTION");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
            String vcID = request.getStringParam("VCID", "UNAVAILABLE");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            debugOut("image: " + imageID + "; profile: " + profileID + "; userCollection: " + userCollection);
            InsightBackendConnector ig = getBackendConnector();
            // The backend may return null; null is then written and no URL is rewritten.
            ImageFile imageFile = ig.getImageFile(imageID, resolution, profileID, userCollection);
            
            // adds the extended URL parameters for still images (media type 1)
            if (imageFile != null && imageFile.mediaType == ImageFile.MEDIA_TYPE_IMAGE) {
            	imageFile.URL =
                   InsightSmartServer.addExtendedURLParams(
                        request,
                        resolution,
                        imageFile.URL,
                        profileID,
                        userCollection,
                        instID,
                        vcID);
            }

            oos.writeObject(imageFile);
            oos.flush();

        }
        catch (Exception e) {
            debugOut("Exception in getImageFile():\n" + InsightUtilities.getStackTrace(e));
        }
    }


    /***************************************************************************
     *    -METHOD        getImageGroupFile
     *
     *    -DESCRIPTION   no longer used; does nothing
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void getImageGroupFile() {
	  }

  


    /***************************************************************************
     *    -METHOD        openImageGroupFile
     *
     *    -DESCRIPTION   open a group on the server for the list of images from
     *                   the client and find out what media it contains
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the GroupInformation for the opened group
     *
     **************************************************************************/
    protected void openImageGroupFile() {
        debugOut("in openImageGroupFile().");

        // Created before the try so the catch can call sendFailure even if reading the parameters
        // fails.
        ConnectionKeeper ck = new ConnectionKeeper(oos);

        try {
            // Started before the parameters are read, so every exit from this method must end with
            // sendSuccess or sendFailure.
            ck.start();
            String vcID = request.getStringParam("VCID");
            // Passing true lets the ID fall back to the session user group's collection when the
            // request carries 0.
            Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
            Vector imagesInGroup = (Vector)request.getObjectParam("IMAGES");
            Vector mviSeriesIDs = (Vector)request.getObjectParam("MVI_IDS");
            int profileID = request.getIntegerParam("PROFILE_ID");
            int userCollection = request.getIntegerParam("USER_COLLECTION");
            boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

            if (excludeSps) {
                profileID = -1;
                userCollection = -1;
            }

            InsightBackendConnector ig = getBackendConnector();
            // The backend builds a new group from the client's image list and returns its
            // GroupInformation; everything below adds flags to that object.
            GroupInformation groupInfo = ig.openGroup(uniqueCollectionID, imagesInGroup, vcID);

            // Each listed media ID is flagged as having a multiview series in the new group, while
            // holding the multiview file manager's lock so these updates do not interleave with
            // other MVI changes.
            if (mviSeriesIDs != null) {
                synchronized (serverParent.getMviFileManager()) {
                    for (int i = 0; i < mviSeriesIDs.size(); i++) {
                        long imageID = ((Long)(mviSeriesIDs.elementAt(i))).longValue();
                        ig.setMviSeries(groupInfo.getGroupID(), imageID, true);
                    }
                }
            }

			// look for audio files
			groupInfo.setContainsAudio(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_AUDIO, groupInfo.getGroupID(), profileID, userCollection));

			// look for video files
			groupInfo.setContainsVideo(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_VIDEO, groupInfo.getGroupID(), profileID, userCollection));

			// look for QTVR files
			groupInfo.setContainsQtvr(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_QTVR, groupInfo.getGroupID(), profileID, userCollection));

			// are any of the images MiscType files?
			groupInfo.setContainsMisc(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_MISC, groupInfo.getGroupID(), profileID, userCollection));
			
            // The media-type, multiview, multipage and ordering flags are all computed for the new
            // group with the same profile and user collection, after any EXCLUDE_SPS substitution.
            groupInfo.setContainsMultiviews(
                ig.groupHasMultiviewImages(groupInfo.getGroupID(), profileID, userCollection));

            groupInfo.setContainsMultipages(
                ig.groupHasMultipageDocuments(groupInfo.getGroupID(), profileID, userCollection));
			
			
            groupInfo.setAbsoluteOrdering(
                ig.groupIsAbsoluteOrdered(groupInfo.getGroupID(), profileID, userCollection));

            // Success signal first, then the GroupInformation as a single object.
            ck.sendSuccess();
            oos.writeObject(groupInfo);
            oos.flush();
        }
        catch (Exception e) {
            // After a failure only the keeper's failure signal is written; the client receives no
            // GroupInformation.
            ck.sendFailure();
            debugOut("Exception in openImageGroupFile(): " + e);
        }
    }


    
    /***************************************************************************
     *    -METHOD        openClientSideGroup
     *
     *    -DESCRIPTION   add a list of images to the metadata database
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the int result from the backend
     *
     **************************************************************************/
    protected void openClientSideGroup() {
        debugOut("in openClientSideGroup().");
        try {
            String groupName = request.getStringParam("GROUP_NAME");
            String vcID = request.getStringParam("VCID");
            // The group name and image list are passed on with the collection ID and VCID; the
            // backend's int result is written back as a primitive.
            Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
            Vector imagesInGroup = (Vector)request.getObjectParam("IMAGES_IN_GROUP");
            
            InsightBackendConnector ig = getBackendConnector();
            int result = ig.openClientSideGroup(uniqueCollectionID, groupName, vcID, imagesInGroup);
            oos.writeInt(result);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in openClientSideGroup().");
        }
    }

    

    /***************************************************************************
     *    -METHOD        reorderGroupImages
     *
     *    -DESCRIPTION   update the ordering of images in a group
     *
     *    -PARAMETER     none
     *
     *    -RETURN        the boolean result from the backend
     *
     **************************************************************************/
    protected void reorderGroupImages() {
        debugOut("in reorderGroupImages().");
        try {
            int groupID = request.getIntegerParam("GROUP_ID");
            boolean absoluteOrdering = request.getBooleanParam("ABSOLUTE_ORDERING");
            Vector imagesInGroup = (Vector)request.getObjectParam("IMAGES_IN_GROUP");
            
            InsightBackendConnector ig = getBackendConnector();
            // The ABSOLUTE_ORDERING flag and the ordered image list go to the backend together,
            // and its boolean result is written back.
            boolean result = ig.reorderImagesInGroup(groupID, absoluteOrdering, imagesInGroup);
            oos.writeBoolean(result);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in reorderGroupImages().");
        }
    }



    /***************************************************************************
     *    -METHOD        getServerProps
     *
     *    -DESCRIPTION   gathers information about the server that is sent to the
     *                   client to allow it to adapt dynamically
     *
     *    -PARAMETER     none
     *
     *    -RETURN         a Hashtable of name-value pairs
     *
     **************************************************************************/
    protected void getServerProps() {
        debugOut("in getServerProps().");

        // Keys are added only for features that are enabled, so a client should treat a missing
        // key as off rather than expect a false value.
        Hashtable serverProps = new Hashtable();

        //-- the name of the backend implementation that is running
        InsightBackendConnector ig = getBackendConnector();
        // Implementation, Version and Language are always present in the table.
        serverProps.put("Implementation", ig.getImplementationName());

        serverProps.put("Version", ig.getVersionId());

        //-- the language of the collection
        serverProps.put("Language", serverParent.COLLECTION_LOCALE);


        if (serverParent.LEXICON_TREES) {
            serverProps.put("LexiconTree", new Boolean(true));
        }


        // Fuzzy dates are advertised only when the server enables them and the client is at 3.50.0
        // or later; the help text travels with the flag.
        if (serverParent.FUZZY_DATES && InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7) == true) {
            serverProps.put("FuzzyDate", new Boolean(true));
            serverProps.put("FuzzyDateHelpText", serverParent.FUZZY_DATE_HELP_TEXT);
        }

        if (serverParent.JTIPS) {
            serverProps.put("JTIP", new Boolean(true));
        }

        if (serverParent.UCB_DB) {
            serverProps.put("UCB_DB", new Boolean(true));
        }

        if (serverParent.OBJECTS_EDITABLE) {
            serverProps.put("ObjectsEditable", new Boolean(true));
        }
        
        // CollectionConfiguration is always sent as true.
        serverProps.put("CollectionConfiguration", new Boolean(true));
        
        // The sort limit is sent even when it is zero; doThumbnailQuery skips its large-result
        // check whenever this limit is not positive.
        serverProps.put("AllowCollectionSortMax", new Integer(serverParent.ALLOW_COLLECTION_SORT_MAX));
        
        
        try {
            oos.writeObject(serverProps);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getServerProps(), exc: " + e);
        }
    }


    
    /***************************************************************************
     *    -METHOD        verifyVersion
     *
     *    -DESCRIPTION   compare the version of the client with the version of the
     *                   server in place at the time this method is called.  If the
     *                   client does not match the server, then the update
     *                   information is written to the client.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void verifyVersion() {
        debugOut("in verifyVersion().");
        try {
            // The version comes from the request object here, whereas legacyVerifyVersion reads
            // the three numbers straight off ois.
            InsightVersion clientVersion =
                request.getVersion();
            int majorVersion = clientVersion.getMajorVersion();
            int minorVersion = clientVersion.getMinorVersion();
            int microVersion = clientVersion.getMicroVersion();

            debugOut("Client version: " + InsightVersion.version(majorVersion, minorVersion, microVersion) + ".");

            // Only the exact version 6.36.0 gets true; any other version, older or newer, is
            // treated as out of date.
            if (majorVersion == 6 && minorVersion == 36 && microVersion == 0) {
                oos.writeBoolean(true);
            }
            else {
                // requiresZipUpdate decides which update path the client is told about; the two
                // objects written after the booleans depend on it.
                boolean zipUpdate = InsightVersion.requiresZipUpdate(majorVersion, minorVersion, microVersion);
    
                debugOut("client is out of date.");
    
                // Out-of-date reply: false, then the zip flag, then two objects, which are either
                // the client URL and outdated message or the JAR file URL and the server's version
                // string.
                oos.writeBoolean(false);
                oos.writeBoolean(zipUpdate);
    
                if (zipUpdate) {
                    debugOut("zip file update is required.");
                    oos.writeObject(serverParent.suitableClientURL);
                    oos.writeObject(serverParent.outdatedMessage);
                }
                else {
                    oos.writeObject(serverParent.suitableJARFileURL);
                    oos.writeObject(InsightVersion.version());
                }
            }

            // The trailing version object is sent only to clients at 3.1 or later: 3.1 and 4.0
            // receive it, while 3.0 and 2.9 do not, and their reply ends before it.
            if (majorVersion > 3 || (majorVersion >= 3 && minorVersion >= 1)) {
                oos.writeObject(new InsightVersion("1Dec2011"));
            }

            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in verifyVersion():\n" + InsightUtilities.getStackTrace(e));
        }
    }



    /***************************************************************************
     *    -METHOD        legacyVerifyVersion
     *
     *    -DESCRIPTION   compare the version of the client with the version of the
     *                   server in place at the time this method is called.  The
     *                   client version is read directly from the input stream.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void legacyVerifyVersion() {
        debugOut("in legacyVerifyVersion().");
        try {
            // Three ints are read in major, minor, micro order directly after the command int.
            int majorVersion = ois.readInt();
            int minorVersion = ois.readInt();
            int microVersion = ois.readInt();

            debugOut("client version is " + InsightVersion.version(majorVersion, minorVersion, microVersion) + ".");

            // Same rule as verifyVersion: only 6.36.0 gets true, and every other version gets the
            // update details.
            if (majorVersion == 6 && minorVersion == 36 && microVersion == 0) {
                oos.writeBoolean(true);
            }
            else {
                boolean zipUpdate = InsightVersion.requiresZipUpdate(majorVersion, minorVersion, microVersion);
    
                debugOut("client is out of date.");
    
                oos.writeBoolean(false);
                oos.writeBoolean(zipUpdate);
    
                if (zipUpdate) {
                    debugOut("zip file update is required.");
                    oos.writeObject(serverParent.suitableClientURL);
                    oos.writeObject(serverParent.outdatedMessage);
                }
                else {
                    oos.writeObject(serverParent.suitableJARFileURL);
                    oos.writeObject(InsightVersion.version());
                }
            }

            // As in verifyVersion, the trailing version object goes only to clients at 3.1 or
            // later.
            if (majorVersion > 3 || (majorVersion >= 3 && minorVersion >= 1)) {
                oos.writeObject(new InsightVersion("1Dec2011"));
            }

            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in legacyVerifyVersion():\n" + InsightUtilities.getStackTrace(e));
        }
    }

		
    /***************************************************************************
     *    -METHOD        shutdown
     *
     *    -DESCRIPTION   if the client is living locally (ie: is calling from
     *                   localhost), the shutdown request is logged.
     *
     *    -PARAMETER     none
     *
     *    -RETURN        none
     *
     **************************************************************************/
    protected void shutdown() {
        // Only logs, and only for a local client; nothing stops the server here, and run() ends
        // this connection's loop after the call.
        if (isClientLocal)
            debugOut("server shutdown requested.");
    }







	/**
	 * Query the backend for an artist story.
	 * Calls InsightBackendConnector.getArtistInformation(String).
	 */
	protected void getArtistStory()
	{
		debugOut("in getArtistStory().");
		try
		{
			String artistName = request.getStringParam("ARTIST_NAME");

			debugOut("getting artist story for " + artistName);

			InsightBackendConnector ig = getBackendConnector();

			// The story string may be null and is written as is.
			String story = ig.getArtistInformation(artistName);

			oos.writeObject(story);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("exception in getArtistStory().");
		}
	}







	/**
	 * Queries the backend for a list of the currently available fields for the V2 pipeline.
	 * Sends an empty list if the backend is not a TrinityConnector.
	 * Uses backend method: "TrinityConnector.getFieldList(String, boolean)".
	 */
	protected void getV2FieldList()
	{
		debugOut("in getV2FieldList().");

		try
		{
			InsightBackendConnector ig = getBackendConnector();
			// Starts as an empty Vector so backends other than TrinityConnector still get a valid
			// empty reply.
			Vector fieldList = new Vector(0);

			if(ig instanceof TrinityConnector)
			{
				// The null standard name and the true flag are passed straight to
				// TrinityConnector.getFieldList, and the result is wrapped in a Vector before
				// sending.
				fieldList = InsightUtilities.toVector(((TrinityConnector) ig).getFieldList(null, true));
			}

			oos.writeObject(fieldList);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getV2FieldList():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Get a list of field mappings for a standard,
	 * given the standard name.  Also gets a list of
	 * (collection) fields that aren't in the field mappings
	 * yet so they can potentially be added to the field mappings.
	 * Uses FieldStandardsManager.getFieldList(String) and
	 * FieldStandardsManager.getNonMatchedFields(String).
	 */
	protected void getFieldList()
	{
		debugOut("in getFieldList().");
		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			boolean includeStandardList = request.getBooleanParam("INCLUDE_STANDARD_LIST");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Standard name: " + standardName);
			debugOut("Include standard list: " + includeStandardList);

			// Every lookup in this method goes through the FSM that belongs to the request's
			// collection.
			FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
			Vector nonMatched = new Vector();

			Vector fields = null;
			FieldListResult standardFields = null;
			FieldListResult linkSearchFields = null;
			FieldListResult nonMatchedFields = null;
			FieldListResult hierarchyFMs = null;

			// With the standard list requested, the standard's fields and the link standard's
			// fields are gathered; without it, only the hierarchy field mappings for the standard.
			if(includeStandardList)
			{
				fields = fsm.getFieldList(standardName);
				standardFields = new FieldListResult(standardName, fields);

				fields = fsm.getLinkStandard().getFieldMappings();
				linkSearchFields = new FieldListResult(fsm.getLinkStandard().getStandardName(), fields);
			}
			else
			{
				hierarchyFMs = new FieldListResult(standardName, fsm.getHierarchyFieldMappings(standardName));
			}

			// The non-matched fields are gathered in both modes and labelled with the collection
			// standard's name.
			fields = fsm.getNonMatchedFields(standardName);
			nonMatchedFields = new FieldListResult(fsm.getCollectionStandard().getStandardName(), fields);

			// Reply order: standard fields, then link search fields for clients at 3.50.0 or
			// later, then non-matched fields; or hierarchy mappings, then non-matched fields. The
			// client must read the same number of objects.
			if(includeStandardList)
			{
				oos.writeObject(standardFields);

				//the link search fields are sent depending on the client version
				if(InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
				{
					oos.writeObject(linkSearchFields);
				}
			}
			else
			{
				oos.writeObject(hierarchyFMs);
			}

			oos.writeObject(nonMatchedFields);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Get the List of StandardPreferences from the FieldStandardManager associated with a collection.
	 * If the request has no collection ID, it is looked up through the collection key.
	 * Sends the number of preferences, followed by each preference.
	 * Uses FieldStandardsManager.getStandardPreferences.
	 */
	protected void getStandardPreferences()
	{
		debugOut("in getStandardPreferences().");
		try
		{
			// false skips the session-group fallback; the collection key lookup below takes its
			// place.
			Integer uniqueCollectionID = getRequestUniqueCollectionID(false);

			if(uniqueCollectionID == null)
			{
				// The backend resolves the collection key to an ID when the request gave none.
				CollectionKey key = request.getCollectionKeyParam();
				InsightBackendConnector ig = getBackendConnector();
				uniqueCollectionID = ig.getUniqueCollectionID(key);
			}

			// With no collection found, a count of 0 is sent and nothing follows it.
			if(uniqueCollectionID == null)
			{
				oos.writeInt(0);
				oos.flush();
			}
			else
			{
				List prefs = serverParent.getFSM(uniqueCollectionID).getStandardPreferences();
				// Count first, then each preference as its own object.
				oos.writeInt(prefs.size());
				Iterator prefsIt = prefs.iterator();
				while(prefsIt.hasNext())
				{
					oos.writeObject(prefsIt.next());
				}
				oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getStandardPreferences():\n" + InsightUtilities.getStackTrace(e));
		}
   	}







	/**
	 * Get the url to the description of the field standard with the given name.
	 * Uses "InsightBackendConnector.getStandardDescription(String)".
	 */
	protected void getStandardDescription()
	{
		debugOut("in getStandardDescription().");
		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");

			InsightBackendConnector ig = getBackendConnector();

			String descriptionURL = ig.getStandardDescription(standardName);
			oos.writeObject(descriptionURL);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardDescription():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Determines whether a field standard name is unique based on the data source.
	 * Uses "TrinityConnector.isFieldStandardNameUnique(String)".
	 * Returns false for any other backend.
	 */
	protected void isFieldStandardNameUnique()
	{
		debugOut("in isFieldStandardNameUnique().");
		try
		{
			String standardName = request.getStringParam("FIELD_STANDARD_NAME");
			// Defaults to false, so any backend other than TrinityConnector always reports the
			// name as not unique.
			boolean unique = false;

			InsightBackendConnector ibc = serverParent.getBackendConnector();

			if(ibc instanceof TrinityConnector)
			{
				TrinityConnector backend = (TrinityConnector) ibc;
				unique = backend.isFieldStandardNameUnique(standardName);
			}

			oos.writeBoolean(unique);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in isFieldStandardNameUnique():\n" + InsightUtilities.getStackTrace(exc));
		}
	}







	/**
	 * Get the field standard with the given name.
	 * Uses "FieldStandardsManager.getFieldStandard(String)".
	 */
	protected void getFieldStandard()
	{
		debugOut("in getFieldStandard().");
		try
		{
			String standardName = request.getStringParam("STANDARD_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Getting field standard: " + standardName);
			// The FSM returns null when it has no standard by that name, and null is written.
			FieldStandard standard = serverParent.getFSM(uniqueCollectionID).getFieldStandard(standardName);
			debugOut("Retrieved field standard: " + standard);

			oos.writeObject(standard);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandard():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Returns the field standard template given the template name.
	 * Uses "InsightSmartServer.getFieldStandardTemplate(String)".
	 */
	protected void getFieldStandardTemplate()
	{
		debugOut("in getFieldStandardTemplate().");
		try
		{
			// The template name travels in the STANDARD_NAME parameter.
			String templateName = request.getStringParam("STANDARD_NAME");
			FieldStandard template = serverParent.getFieldStandardTemplate(templateName);

			oos.writeObject(template);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandardTemplates():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Goes to the FieldStandardManager associated with a collection.
	 * Determines the list of fields in the field standard that don't match the same
	 * fields in the colleciton standard.
	 * Uses FieldStandardsManager.getMismatchedFields().  Sends the number of
	 * FieldStandardMismatches objects, followed by each of them.
	 */
	protected void getMismatchedFields()
	{
		debugOut("in getMismatchedFields().");
		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
			Vector mismatchedFields = fsm.getMismatchedFields();

			// Count first, then each FieldStandardMismatches object.
			oos.writeInt(mismatchedFields.size());
			for(int i=0; i<mismatchedFields.size(); i++)
			{
				oos.writeObject((FieldStandardMismatches)mismatchedFields.elementAt(i));
			}
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMismatchedFields():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Returns a list of the presentations for the given group.
	 * The group ID is looked up by group name if it isn't given.
	 * Uses the presentation file manager's getPresentationNames(int).
	 */
	protected void getPresentationNames()
	{
		debugOut("in getPresentationNames().");
		try
		{
			// A missing GROUP_ID reads as -1, which triggers the lookup by group name below.
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if(groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				// If the name is also missing or empty, groupID stays -1 and that value is passed
				// to the presentation file manager.
				if(InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			List presNames = null;

			// Every access to the shared presentation file manager synchronizes on the manager
			// object itself, so servicer threads do not interleave reads and writes.
			synchronized(serverParent.getPresFileManager())
			{
				presNames = serverParent.getPresFileManager().getPresentationNames(groupID);
			}
			// A null result is replaced by an empty Vector so the client always receives a list.
			if (presNames == null)
			{
				presNames = new Vector(0);
			}

			oos.writeObject(presNames);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Returns a list of the image serieses for the given group.
	 * Uses the presentation file manager's getPresentations(int).
	 */
	protected void getImageSeriesList()
	{
		debugOut("in getImageSeriesList().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if(groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				if(InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			// The initial empty Vector is replaced by the manager's result, whose size is then
			// written directly.
			Vector imageSerieses = new Vector(0);

			synchronized(serverParent.getPresFileManager())
			{
				imageSerieses = serverParent.getPresFileManager().getPresentations(groupID);
			}

			// Count first, then each ImageSeries object.
			oos.writeInt(imageSerieses.size());
			for(int i=0; i<imageSerieses.size(); i++)
			{
				oos.writeObject(imageSerieses.elementAt(i));
			}

			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageSeriesList():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Returns the ImageSeries for the given group id and seriesName.
	 * Uses the presentation file manager's getPresentation(int, String).
	 */
	protected void getImageSeries()
	{
		debugOut("in getImageSeries().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			String seriesName = request.getStringParam("SERIES_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			if(groupID < 0)
			{
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				if(InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			ImageSeries series = null;

			synchronized(serverParent.getPresFileManager())
			{
				// null is written when the group has no series with that name.
				series = serverParent.getPresFileManager().getPresentation(groupID, seriesName);
			}

			oos.writeObject(series);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Saves the given image series under the given groupID.
	 * Uses the presentation file manager's savePresentation(ImageSeries).
	 */
	protected void saveImageSeries()
	{
		debugOut("in saveImageSeries().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			ImageSeries series = (ImageSeries)request.getObjectParam("IMAGE_SERIES");

			debugOut("group ID: " + groupID);
			debugOut("series name: " + series.getSeriesName());

			boolean saved = false;

			synchronized(serverParent.getPresFileManager())
			{
				// The group ID is stamped onto the series inside the lock, just before saving, so
				// the saved file belongs to GROUP_ID whatever ID the series carried.
				series.setGroupID(groupID);
				saved = serverParent.getPresFileManager().savePresentation(series);
			}

			oos.writeBoolean(saved);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in saveImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Removes the image series for the given groupID and series name.
	 * Uses the presentation file manager's deletePresentation(int, String).
	 */
	protected void removeImageSeries()
	{
		debugOut("in removeImageSeries().");
		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			String seriesName = request.getStringParam("SERIES_NAME");

			synchronized(serverParent.getPresFileManager())
			{
				// No reply is written for a removal.
				serverParent.getPresFileManager().deletePresentation(groupID, seriesName);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in removeImageSeries():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Gets the requested multiview image.
	 * Uses the multiview image file manager's getMultiviewImage(int, long, int).
	 */
	protected void getMultiviewImage()
	{
		debugOut("In getMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			// The series ID is always 0 here; the client has no way to choose another series.
			int seriesID = 0;
			MultiviewImageSeries mvi = null;

			synchronized(serverParent.getMviFileManager())
			{
				mvi = serverParent.getMviFileManager().getMultiviewImage(groupID, imageID, seriesID);
			}

			oos.writeObject(mvi);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Gets a vector of all of the multiview images for the requested group.
	 * Uses the multiview image file manager's getMviSerieses(int).
	 */
	protected void getMultiviewImages()
	{
		debugOut("In getMultiviewImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");

			Vector mviSerieses = new Vector(0);

			synchronized(serverParent.getMviFileManager())
			{
				mviSerieses = serverParent.getMviFileManager().getMviSerieses(groupID);
			}

			oos.writeObject(mviSerieses);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getMultiviewImages():\n" + InsightUtilities.getStackTrace(exc));
		}
	}







	/**
	 * Saves the given MultiviewImageSeries. On success, sets the multiview flag in the backend
	 * and adds the multiview thumbnail to the cached thumbnail queries of the group.
	 * Uses the multiview image file manager's saveMultiviewImage(MultiviewImageSeries).
	 */
	protected void saveMultiviewImage()
	{
		debugOut("In saveMultiviewImage().");

		try
		{
			MultiviewImageSeries mviSeries = (MultiviewImageSeries)request.getObjectParam("MVI_SERIES");
			boolean status = false;

			// The file save and the backend flag happen under one lock, so the flag is set only
			// after the file was written successfully.
			synchronized(serverParent.getMviFileManager())
			{
				status = serverParent.getMviFileManager().saveMultiviewImage(mviSeries);

				if(status)
				{
					InsightBackendConnector ig = getBackendConnector();
					ig.setMviSeries(mviSeries.getGroupID(), mviSeries.getImageID(), true);
				}
			}

			// The cached thumbnail queries of the group receive the multiview thumbnail only after
			// a successful save, under the thumbnail cache's own lock, taken after the MVI lock is
			// released.
			if(status)
			{
				synchronized(serverParent.getThumbnailQueryCache())
				{
					Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(mviSeries.getGroupID());

					ThumbnailQuery tq = null;
					for(int i=0; i<thumbQueries.size(); i++)
					{
						tq = (ThumbnailQuery)thumbQueries.elementAt(i);
						tq.getThumbnailResultCache().addMultiviewThumbnail(mviSeries.getObjectID(), mviSeries.getImageID(), mviSeries);
					}
				}
			}

			// The save status is written whether or not the caches were updated.
			oos.writeBoolean(status);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in saveMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Sets the multiviewSeries flags on a media row, without saving the actual multiview image,
	 * and updates the cached thumbnail queries of the group.
	 */
	protected void setMultiviewImage()
	{
		debugOut("In setMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			boolean hasMvi = request.getBooleanParam("HAS_MVI");
			CollectionKey key = request.getCollectionKeyParam();

			//Set the MVI flag in the backend
			InsightBackendConnector ig = getBackendConnector();
			// Only the backend flag changes; no multiview file is written or removed.
			ig.setMviSeries(groupID, imageID, hasMvi);

			//Update the cached thumbnails
			synchronized(serverParent.getThumbnailQueryCache())
			{
				Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(groupID);

				ThumbnailQuery tq = null;
				for(int i=0; i<thumbQueries.size(); i++)
				{
					tq = (ThumbnailQuery)thumbQueries.elementAt(i);
					// Adds or removes the multiview thumbnail in every cached query for the group,
					// depending on HAS_MVI.
					if(hasMvi)
					{
						tq.getThumbnailResultCache().addMultiviewThumbnail(objectID, imageID, key);
					}
					else
					{
						tq.getThumbnailResultCache().removeMultiviewThumbnail(objectID, imageID, key);
					}
				}
			}

			// true is written whenever no exception occurred.
			oos.writeBoolean(true);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in setMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Removes the multiview image from the given image, clears the multiview flag in the backend
	 * and removes the multiview thumbnail from the cached thumbnail queries of the group.
	 * Uses the multiview image file manager's deleteMultiviewImage(int, long, int).
	 */
	protected void removeMultiviewImage()
	{
		debugOut("In removeMultiviewImage().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
		    long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			// Always series 0, matching getMultiviewImage.
			int seriesID = 0;
			CollectionKey key = request.getCollectionKeyParam();

			boolean status = false;

			synchronized(serverParent.getMviFileManager())
			{
				status = serverParent.getMviFileManager().deleteMultiviewImage(groupID, imageID, seriesID);

				InsightBackendConnector ig = getBackendConnector();
				// The backend flag is cleared even when the file delete reports failure; only the
				// written status tells the client which happened.
				ig.setMviSeries(groupID, imageID, false);
			}

			synchronized(serverParent.getThumbnailQueryCache())
			{
				// Cached thumbnails are cleaned for the group regardless of the delete status.
				Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(groupID);

				ThumbnailQuery tq = null;
				for(int i=0; i<thumbQueries.size(); i++)
				{
					tq = (ThumbnailQuery)thumbQueries.elementAt(i);
					tq.getThumbnailResultCache().removeMultiviewThumbnail(objectID, imageID, key);
				}
			}

			oos.writeBoolean(status);
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in removeMultiviewImage():\n" + InsightUtilities.getStackTrace(e));
		}
	}







	/**
	 * Queries the backend database to see if a group has any multiview images.
	 * Uses InsightBackendConnector.groupHasMultiviewImages(int, int, int).
	 */
	protected void groupHasMultiviewImages()
	{
		debugOut("in groupHasMultiviewImages().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if(excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupHasMultiviewImages(groupID, profileID, userCollection);

			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultiviewImages():\n" + InsightUtilities.getStackTrace(exc));
		}
	}







	/**
	 * Queries the backend database to see if a group has any multipage documents.
	 * Uses InsightBackendConnector.groupHasMultipageDocuments(int, int, int).
	 */
	protected void groupHasMultipageDocuments()
	{
		debugOut("in groupHasMultipageDocuments(().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if(excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupHasMultipageDocuments(groupID, profileID, userCollection);

			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupHasMultipageDocuments():\n" + InsightUtilities.getStackTrace(exc));
		}
	}







	/**
	 * Queries the backend database to see if a group has any media of the given media type.
	 * Uses InsightBackendConnector.groupContainsMediaType(int, int, int, int).
	 */
	protected void groupContainsMediaType()
	{
		debugOut("in groupContainsMediaType().");

		try
		{
			// MEDIA_TYPE is the ImageFile media type code to look for within the group.
			int mediaType = request.getIntegerParam("MEDIA_TYPE");
			int groupID = request.getIntegerParam("GROUP_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if(excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			boolean result = ig.groupContainsMediaType(mediaType, groupID, profileID, userCollection);

			oos.writeBoolean(result);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in groupContainsMediaType():\n" + InsightUtilities.getStackTrace(exc));
		}
	}







	/**
	 * Gets a vector of saved LinkData objects for an image.
	 * Uses the link file manager's getLinks(CollectionKey, long).
	 * Also gets links from UserGroup directories.
	 */
	protected void getLinks()
	{
		debugOut("in getLinks()");

		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			// Optional; when null, only the links saved for the collection are returned.
			Vector userGroupShells = (Vector)request.getObjectParam("USER_GROUP_SHELLS");
			long imageID = request.getLongParam("MEDIA_ID");
			Vector links = new Vector(0);

			// The whole gather runs under the link file manager's lock.
			synchronized(serverParent.getLinkFileManager())
			{
				//get links saved for user
				links =	serverParent.getLinkFileManager().getLinks(key, imageID);

				// Links from the collection store are tagged COLLECTION so the client knows where
				// to save or delete them later.
				for(int i=0; i<links.size(); i++)
				{
					((LinkData)links.elementAt(i)).setSaveLocation(LinkData.COLLECTION);
				}

				//get links saved for each user group shell
				if(userGroupShells != null)
				{
					UserGroupShell ugs = null;
					Vector ugLinks = null;
					LinkData link = null;

					for(int i=0; i<userGroupShells.size(); i++)
					{
						ugs = (UserGroupShell)userGroupShells.elementAt(i);
						// One lookup per user group shell, keyed by the shell's name and code key.
						ugLinks = serverParent.getLinkFileManager().getLinks(key, ugs.getName(), ugs.getCodeKey(), imageID);

						if(ugLinks != null)
						{
							for(int j=0; j<ugLinks.size(); j++)
							{
								link = (LinkData)ugLinks.elementAt(j);
								// Each group link is tagged with its location and its group's name
								// and code key, which saveLink and removeLink need to find the
								// right store.
								link.setSaveLocation(LinkData.USER_GROUP);
								link.setGroupName(ugs.getName());
								link.setGroupCodeKey(ugs.getCodeKey());

								// Appended to the same vector, so collection links come first and
								// group links follow in shell order.
								links.addElement(link);
							}
						}
					}
				}
			}

			oos.writeObject(links);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getLinks():\n" + InsightUtilities.getStackTrace(exc));
		}
	}







	/**
	 * Saves a LinkData object.
	 * Uses the link file manager's saveLink(LinkData) and
	 * saveLink(LinkData, String, String).
	 * Also calls serverParent.publishLink(LinkData, String, Integer).
	 */
	protected void saveLink()
	{
		debugOut("in saveLink()");
		try
		{
			LinkData link = (LinkData)request.getObjectParam("LINK_DATA");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			boolean status = false;

			synchronized(serverParent.getLinkFileManager())
			{
				// The link's save location picks the store; a link with neither location is not
				// saved and false is returned.
				if(link.getSaveLocation() == LinkData.COLLECTION)
				{
					status = serverParent.getLinkFileManager().saveLink(link);

					// The code is computed from the link itself; republishing happens only when
					// the save worked and that code is already in the link inventory.
					String linkCode = LinkCodeGenerator.getLinkCode(link);

					if(status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.publishLink(link, linkCode, uniqueCollectionID);
					}
				}

				else if(link.getSaveLocation() == LinkData.USER_GROUP)
				{
					// Group links are saved under the group name and code key carried by the link.
					status = serverParent.getLinkFileManager().saveLink(link, link.getGroupName(), link.getGroupCodeKey());

					String linkCode = LinkCodeGenerator.getLinkCode(link);

					if(status && serverParent.getLinkInventory().isInInventory(linkCode))
					{
						serverParent.publishLink(link, linkCode, uniqueCollectionID);
					}
				}
			}

			oos.writeBoolean(status);
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in saveLink():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	protected void removeLink()
	{
		debugOut("in removeLink()");

		try
		{
			//extract needed values from the request object
			CollectionKey	key				= request.getCollectionKeyParam();
			String			groupName		= request.getStringParam("LINK_GROUP_NAME");
			String			groupCodeKey	= request.getStringParam("LINK_GROUP_CODE_KEY");
			long			imageID			= request.getLongParam("LINK_MEDIA_ID");
			// The media ID and the region together pick the link to delete within the store.
			Rectangle		region			= (Rectangle) request.getObjectParam("LINK_REGION");
			int				saveLocation	= request.getIntegerParam("LINK_SAVE_LOCATION");
			String			linkCode		= null;
			boolean			status			= false;

			synchronized (serverParent.getLinkFileManager())
			{
				if (saveLocation == LinkData.COLLECTION)
				{
					// The collection store is keyed by the collection key, and the code to
					// unpublish is derived from that key alone.
					status = serverParent.getLinkFileManager().deleteLink(key, imageID, region);
					linkCode = LinkCodeGenerator.getCollectionLinkCode(key);

					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
						serverParent.unpublishLink(linkCode, region, imageID);
				}
				else if (saveLocation == LinkData.USER_GROUP)
				{
					// The group store also needs the group's name and code key, and its link code
					// is derived from all three.
					status = serverParent.getLinkFileManager().deleteLink(key, groupName, groupCodeKey, imageID, region);
					linkCode = LinkCodeGenerator.getGroupLinkCode(key, groupName, groupCodeKey);

					if (status && serverParent.getLinkInventory().isInInventory(linkCode))
						serverParent.unpublishLink(linkCode, region, imageID);
				}
			}

			oos.writeBoolean(status);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeLink():\n" + InsightUtilities.convertStackTraceToString(exc));
			exc.printStackTrace();
		}
	}


	protected void hasLinkCode()
	{
		debugOut("in hasLinkCode()");

		try
		{
			String		linkCode	= request.getStringParam("LINK_CODE");
			boolean		hasCode		= false;

			// The inventory is read under the link file manager's lock, the same lock the
			// publishing handlers take.
			synchronized(serverParent.getLinkFileManager())
			{
				hasCode = serverParent.getLinkInventory().isInInventory(linkCode);
			}

			oos.writeBoolean(hasCode);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in hasLinkCode():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}


	protected void publishLinks()
	{
		debugOut("in publishLinks()");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);
			Vector	links				= (Vector) request.getObjectParam("LINKS");
			String	linkCode			= request.getStringParam("LINK_CODE");

			synchronized(serverParent.getLinkFileManager())
			{
				// All links are published under the given code within the link file manager's
				// lock.
				serverParent.publishLinks(links, linkCode, uniqueCollectionID);
			}

			// true is written whenever no exception was thrown; the publish call itself returns
			// nothing here.
			oos.writeBoolean(true);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in publishLinks():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}


	protected void unpublishLinks()
	{
		debugOut("in unpublishLinks()");

		try
		{
			Vector links	= (Vector)request.getObjectParam("LINKS");
			String linkCode	= request.getStringParam("LINK_CODE");

			synchronized(serverParent.getLinkFileManager())
			{
				serverParent.unpublishLinks(links, linkCode);
			}

			oos.writeBoolean(true);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in unpublishLinks():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}


	protected void saveThemeFile()
	{
		debugOut("in saveThemeFile()");

		try
		{
			CollectionKey	key			= request.getCollectionKeyParam();
			DefaultTheme	theme		= (DefaultTheme) request.getObjectParam("COLLECTION_THEME");
			// The theme image archive arrives as a byte array alongside the theme object.
			byte[]			imageZip	= (byte[]) request.getObjectParam("COLLECTION_THEME_ZIP");

			// A missing theme or collection key gives false without touching the theme file
			// manager.
			if (theme == null || key == null)
			{
				oos.writeBoolean(false);
			}
			else
			{
				// The backend is cast to TrinityConnector for the theme manager, and the
				// collection ID uses the session-group fallback.
				oos.writeBoolean(
						serverParent.getThemeFileManager().saveThemeFile(
								getRequestUniqueCollectionID(),
								(TrinityConnector) getBackendConnector(),
								key, theme, imageZip));
			}

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveThemeFile():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}


	protected void getThemeFileIfNecessary()
	{
		debugOut("in getThemeFile()");

		try
		{
			CollectionKey	key			= request.getCollectionKeyParam();
			// The client's CRC for its cached theme goes to the theme file manager, which decides
			// whether any bytes are returned.
			long			cachedCRC	= request.getLongParam("COLLECTION_THEME_CRC");
			byte[]			themeImageBytes = null;

			if (key != null)
				themeImageBytes = serverParent.getThemeFileManager().getThemeFile(key, cachedCRC);

			// A null or empty result sends false alone; otherwise true is followed by the byte
			// array.
			if (themeImageBytes == null || themeImageBytes.length == 0)
			{
				oos.writeBoolean(false);
			}
			else
			{
				oos.writeBoolean(true);
				oos.writeObject(themeImageBytes);
			}

			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getThemeFile():\n" + InsightUtilities.convertStackTraceToString(exc));
		}
	}


	protected void getUniqueList()
	{
		debugOut("in getUniqueList().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);
			FieldMapping fm 			= (FieldMapping)request.getObjectParam("FIELD_MAPPING");
			int groupID 				= request.getIntegerParam("GROUP_ID");
			int relationship			= request.getIntegerParam("RELATIONSHIP");
			String comparator 			= null;

			// The comparator is read only when a relationship is given; with NO_RELATIONSHIP it
			// stays null.
			if (relationship != FieldCriterion.NO_RELATIONSHIP)
				comparator 				= request.getStringParam("COMPARATOR");

			int threshold 				= request.getIntegerParam("THRESHOLD");
			// USE_CACHE is passed straight through to the backend's unique-list call.
			boolean useCache			= request.getBooleanParam("USE_CACHE");
			Vector linkCodes			= new Vector();
			boolean linkSearch			= false;
			CollectionKey collectionKey	= null;
			Vector userGroupShells		= null;

			// if we are doing a link field mapping search,
			// first "publish" the link
			if ( fm instanceof LinkFieldMapping )
			{
				// Link mappings need the collection key parts, the client's local address and its
				// user group shells to compute which link codes to search.
				String institutionID	= request.getCollectionKeyParam().getInstitutionID();
				String collectionID		= request.getCollectionKeyParam().getCollectionID();
				String vcID				= request.getCollectionKeyParam().getVCID();
				String localIPAddress	= request.getStringParam("CLIENT_LOCAL_IP");
				userGroupShells			= (Vector) request.getObjectParam("USER_GROUP_SHELLS");

				debugOut("Just recieved all of these items from InsightSmartClient.");
				debugOut("localIPAddress: " + localIPAddress);
				debugOut("userGroupShells: " + userGroupShells);

				// A new key object is built from the three parts of the request's collection key.
				collectionKey = new CollectionKeyWrapper(institutionID, collectionID, vcID);

				debugOut("collectionKey value is: " + collectionKey);

				// The codes combine the collection key, the socket client address, the local
				// address and the shells.
				linkCodes = LinkCodeGenerator.getLinkCodes(collectionKey, clientIP, localIPAddress, userGroupShells);

				debugOut("linkCodes is as follows: " + linkCodes);

				linkSearch = true;
			}

			// The keeper starts only after the parameters are read, just before the slow publish
			// and query work.
			ck.start();

			if ( linkSearch )
			{
				synchronized( serverParent.getLinkFileManager() )
				{
					// Publishing runs under the link file manager's lock and finishes before the
					// backend query below starts.
					serverParent.publishLinks( collectionKey, userGroupShells, uniqueCollectionID );
				}
			}

			debugOut("Unique list, field mapping: [" + fm.fieldStandardName + ", " + fm.fieldID + "], groupID: " + groupID + ", threshold: " + threshold);

			CriterionValue[] records = null;

			//translate the field mapping on the object

			FieldMapping mapping = serverParent.getFSM(uniqueCollectionID).getFieldMapping(fm);

			debugOut("mapping is: " + mapping);

			// Only a mapping the FSM could translate reaches the backend.
			if (mapping != null)
			{
				InsightBackendConnector ig = getBackendConnector();

				records = ig.getUniqueList(mapping, groupID, relationship, comparator, threshold, useCache, linkCodes);
			}
			else
			{
				// An untranslatable mapping yields an empty array, so the client gets true and a
				// count of 0 rather than false.
				debugOut("Unable to translate field mapping: " + fm);

				//return a dummy zero-element array if field mapping couldn't be translated

				records = new CriterionValue[0];
			}

			// Reply: keeper success, then true, the count and each CriterionValue; a null array
			// from the backend gives keeper success followed by false only.
			if ( records != null )
			{
				debugOut("" + records.length + " elements found.");

				ck.sendSuccess();
				oos.writeBoolean(true);
				oos.writeInt(records.length);

				for ( int i = 0; i < records.length; i++ )
					oos.writeObject( records[i] );
			}
			else
			{
				ck.sendSuccess();
				oos.writeBoolean( false );
			}

			oos.flush();
		}
		catch (Exception e)
		{
			// On failure only the keeper's failure signal is written.
			ck.sendFailure();
			debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis() + "]: " + e);
			e.printStackTrace();
		}
	}


	protected void getGroupList()
	{
		debugOut("in getGroupList().");

		try
		{
			String vcID 					= request.getStringParam("VCID");
			// VC_GROUPS_ONLY defaults to false; when true, the virtual collection list replaces
			// the group list and a different reply shape is sent.
			boolean vcGroupsOnly			= request.getBooleanParam("VC_GROUPS_ONLY", false);
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			List groups 				= vcGroupsOnly ? ig.getVirtualCollectionList(uniqueCollectionID) :
												 		ig.getGroupList(uniqueCollectionID,vcID);

			GroupInformation gi = null;
			// Maps each group name to its presentation names; filled only for the ordinary group
			// list.
			Map presNames = new Hashtable(0);

			// we don't wanna waste all this time if it will
			// eventually be ignored by the role of this
			// request for getting VCs.
			if (!vcGroupsOnly)
			{
				synchronized(serverParent.getPresFileManager())
				{
					for (int i=0; groups != null && i<groups.size(); i++)
					{
						gi = (GroupInformation)groups.get(i);
						// Group names are the keys, so when two groups share a name the later
						// one's presentation names replace the earlier entry.
						presNames.put(gi.getGroupName(), serverParent.getPresFileManager().getPresentationNames(gi.getGroupID()));
					}
				}

				// Only reached when vcGroupsOnly is false. A null groups list is sent as no groups.
				oos.writeInt(groups != null ? groups.size() : 0);

				// Names are written one by one after the count.
				for (int i=0; groups != null && i<groups.size(); i++)
				{
					gi = (GroupInformation) groups.get(i);
					oos.writeObject(gi.getGroupName());
				}

				// The name-to-presentations map follows only for clients at 4.0.1 or later.
				if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(4, 0, 1), 7)
					&& !vcGroupsOnly)
				{
					oos.writeObject(presNames);
				}
			}
			else
			{
				// For the virtual collection request the whole list is written as one object, with
				// no count before it.
				oos.writeObject(groups);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getGroupList().");
		}
	}


	protected void getImageCount()
	{
		try
		{
			debugOut("in getImageCount().");

			// The client sends a whole GroupInformation; only its group ID is used.
			GroupInformation gi = (GroupInformation)request.getObjectParam("GROUP_INFORMATION");
			InsightBackendConnector ig = getBackendConnector();

			int count = ig.getImageCountOfGroup(gi.getGroupID());

			oos.writeInt(count);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getImageCount().");
		}
	}


	protected void getCollectionList()
	{
		debugOut("in getCollectionList().");

		try
		{
			// Requires a TrinityConnector; with another backend the cast throws and nothing is
			// written.
			TrinityConnector ig 	= (TrinityConnector)getBackendConnector();
			List collections 		= ig.getCollectionNames();

			oos.writeObject(collections);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("exception in getCollectionList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	protected void doesGroupExist()
	{
		debugOut("in doesGroupExist().");

		try
		{
			String groupName 				= request.getStringParam("GROUP_NAME");
			String vcID						= request.getStringParam("VCID");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			boolean exists 					= ig.doesGroupExist(uniqueCollectionID, groupName, vcID);

			oos.writeBoolean(exists);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in doesGroupExist().");
		}
	}


	protected void getGroupId()
	{
		debugOut("in getGroupId().");
		try
		{
			String groupName 				= request.getStringParam("GROUP_NAME");
			String vcID						= request.getStringParam("VCID");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			// The backend's int is written as is, whatever its sign.
			int groupID 					= ig.getGroupID(uniqueCollectionID,groupName,vcID);

			debugOut("Got group ID " + groupID);
			oos.writeInt(groupID);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getGroupId():\n" + InsightUtilities.getStackTrace(e));
		}
	}


	protected void getGroupInformation()
	{
		debugOut("in getGroupInformation().");

		try
		{
			String groupName 				= request.getStringParam("GROUP_NAME");
			String vcID						= request.getStringParam("VCID");
			int profileID  					= request.getIntegerParam("PROFILE_ID");
			int userCollection  			= request.getIntegerParam("USER_COLLECTION");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);
			boolean excludeSps			= request.getBooleanParam("EXCLUDE_SPS");

			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig 	= getBackendConnector();

			// The group is found by name within the collection and virtual collection; null is
			// written when none exists.
			GroupInformation groupInfo 	= ig.getGroupInformation(uniqueCollectionID,
																groupName,vcID,profileID, userCollection);

			debugOut("Group ID for group " + groupName + ": " + (groupInfo == null ? "NOT FOUND" : (groupInfo.getGroupID() + "")));

			oos.writeObject(groupInfo);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getGroupInformation():\n" + InsightUtilities.getStackTrace(e));
		}
	}


	protected void addImage()
	{
		debugOut("in addImage().");

		try
		{
			int groupID   				= request.getIntegerParam("GROUP_ID");
			long imageID  				= request.getLongParam("MEDIA_ID");
			boolean hasMultiview 		= request.getBooleanParam("HAS_MVI");
			boolean hasMultipage		= request.getBooleanParam("HAS_MULTI_PAGE");
		 	int absoluteOrder			= request.getIntegerParam("ABSOLUTE_ORDER");

			debugOut("adding image " + imageID + " to group " + groupID + ".");

			InsightBackendConnector ig 	= getBackendConnector();
			// The two flags and ABSOLUTE_ORDER are passed to the backend with the group and media
			// IDs, and its boolean result is the reply.
			boolean success = ig.addImage(groupID, imageID, hasMultiview, hasMultipage, absoluteOrder);

			//return the result to the client

			oos.writeBoolean(success);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in addImage().");
		}
	}


	protected void addImages()
	{
		debugOut("in addImages().");

		try
		{
			InsightBackendConnector ig;
			System.currentTimeMillis();

			// Each ImageToProcess in the Vector is updated by the batch call, and its success
			// field is read afterwards.
			Vector imagesToAdd = (Vector)request.getObjectParam("IMAGES");
			Vector addedImages = new Vector(imagesToAdd != null ? imagesToAdd.size() : 0);
			ImageToProcess itp = null;
			long actualAddImageTime = 0;
			long accumAddImageTime = 0;

			if (imagesToAdd != null)
			{
				ig = getBackendConnector();
				actualAddImageTime = System.currentTimeMillis();
				// One batch call adds every image; per-image outcomes come back in each object's
				// success field.
				ig.addBatchImages(imagesToAdd);

				// Collects only the images whose success flag was set.
				for (int i=0; i<imagesToAdd.size(); i++)
				{
					itp = (ImageToProcess)imagesToAdd.elementAt(i);
					if (itp.success)
						addedImages.addElement(itp);
				}

				debugOut("Total time to add images: " + (System.currentTimeMillis() - actualAddImageTime));
			}

			// only the first added image is sent back to the client

			if (addedImages != null && addedImages.size() > 1)
			{
				// Only the first added image is kept: three successes send a one-element Vector
				// holding the first one, while one or none is sent unchanged.
				Object obj = addedImages.firstElement();
				addedImages.removeAllElements();
				addedImages.addElement(obj);
			}

			oos.writeObject(addedImages);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in addImages().");
		}
	}


	protected void removeImage()
	{
		debugOut("in removeImage().");

		try
		{
			int groupID   				= request.getIntegerParam("GROUP_ID");
			long imageID  				= request.getLongParam("MEDIA_ID");

			debugOut("removing image " + imageID + " from group " + groupID + ".");

			InsightBackendConnector ig 	= getBackendConnector();
			// No reply is written for a removal.
			ig.removeImage(groupID,imageID);
		}
		catch (Exception e)
		{
			debugOut("Exception in removeImage(): " + e);
		}
	}


	protected void removeImages()
	{
		debugOut("in removeImages().");

		try
		{
			int groupID   				= request.getIntegerParam("GROUP_ID");
			Vector imageIDs				= (Vector)request.getObjectParam("MEDIA_IDS");

			debugOut("Images to remove: " + imageIDs.size());

			InsightBackendConnector ig 	= getBackendConnector();
			// One backend call per ID; an exception on one ID stops the loop, leaves the later IDs
			// in the group and sends nothing back.
			for (int i=0;i<imageIDs.size(); i++)
			{
				long imageID = ((Long)imageIDs.elementAt(i)).longValue();

				debugOut("removing image " + imageID + " from group " + groupID + ".");
				ig.removeImage(groupID,imageID);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeImages(): " + e);
		}
	}


	protected void newGroup()
	{
		debugOut("in newGroup().");

		try {
			String vcID 					= request.getStringParam("VCID");
			Integer uniqueCollectionID	= getRequestUniqueCollectionID(true);

			InsightBackendConnector ig 	= getBackendConnector();
			// The connector creates the group and keeps its ID, which the no-argument getGroupID
			// then returns, so these two calls must stay together and in this order.
			ig.newGroup(uniqueCollectionID, vcID);

			int groupID 					= ig.getGroupID();

			oos.writeInt(groupID);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in newGroup(): " + e);
		}
	}


	protected void openGroup()
	{
		debugOut("in openGroup().");
		// Created outside the try so the catch can send the failure signal.
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// Started first, so any later failure must be answered by sendFailure.
			ck.start();

			CollectionKey key			= request.getCollectionKeyParam();
			String openGroupName		= request.getStringParam("GROUP_NAME");
			int profileID				= request.getIntegerParam("PROFILE_ID");
			int userCollection			= request.getIntegerParam("USER_COLLECTION");
			// The thumbnail size is used only when the image group file is built.
			int thumbnailSize			= request.getIntegerParam("THUMBNAIL_SIZE");

			Integer uniqueCollectionID	= getRequestUniqueCollectionID();
			boolean excludeSps			= request.getBooleanParam("EXCLUDE_SPS");

			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig 	= getBackendConnector();

			// Opens the named group as a working group and returns its GroupInformation; the
			// connector's current group ID then refers to that working group.
			GroupInformation groupInfo 	= ig.openGroupWithInfo(uniqueCollectionID, openGroupName, key.getVCID(), false);

			// A bare ImageGroupFile is what gets sent when the name matches no permanent group.
			ImageGroupFile igf 			= new ImageGroupFile(openGroupName);
			// The working group's ID, read from the connector right after the open.
			int groupID 					= ig.getGroupID();

			//if permanent group was found, pull down the initial image list
			//as well as associated presentations

			int permGroupID 				= ig.getGroupID(uniqueCollectionID, openGroupName, key.getVCID());
			// A permanent group exists only when the lookup by name gave a non-negative ID;
			// otherwise the bare file and the undecorated GroupInformation are sent.
			if (permGroupID >= 0)
			{
				// Builds the image group file for the working group; its image list is dropped
				// before sending.
				igf = ig.getImageGroupFile(groupID, profileID, userCollection, key, thumbnailSize, false);

				//Don't send the image list to the client
				igf.imagesInGroup = null;

				//Retrieve presentation information and store it in the temporary group
				synchronized(serverParent.getPresFileManager())
				{
					// delete any lingering references to the temp groupID
					// just in case
					serverParent.getPresFileManager().deleteAllPresentations(groupID);

					// The permanent group's presentations are loaded and moved onto the working
					// group ID in memory.
					Vector imageSerieses = serverParent.getPresFileManager().getPresentations(permGroupID);

					//Must manually set new groupID in the presentation list
					if (imageSerieses != null)
					{
						for (int i = 0; i < imageSerieses.size(); i++)
						{
							ImageSeries is = (ImageSeries)imageSerieses.elementAt(i);
							// Each series now carries the working group ID instead of the
							// permanent one.
							is.setGroupID(groupID);
						}
					}

					igf.setImageSerieses(imageSerieses);
				}

				//Retrieve multi-view information and store it in the temporary group
				synchronized(serverParent.getMviFileManager())
				{
					// delete any lingering references to the temp groupID
					// just in case
					serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);

					// Multiview series are moved in the same way, and each one's media is also
					// flagged in the backend for the working group.
					Vector mviSerieses = serverParent.getMviFileManager().getMviSerieses(permGroupID);

					//Must manually set new groupID in the mviSeries list
					if (mviSerieses != null)
					{
						for (int i = 0; i < mviSerieses.size(); i++)
						{
							MultiviewImageSeries mvis = (MultiviewImageSeries)mviSerieses.elementAt(i);
							mvis.setGroupID(groupID);
							// The flag ties the multiview series to the working group, so the
							// content flags computed next see it.
							ig.setMviSeries(groupID, mvis.getImageID(), true);
						}
					}

					igf.setMviSerieses(mviSerieses);
				}

				// media types: 2 audio, 3 video, 4 QTVR
				groupInfo.setContainsAudio(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_AUDIO, groupID, profileID, userCollection));
				// The content flags are computed on the working group, as in openImageGroupFile.
				groupInfo.setContainsVideo(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_VIDEO, groupID, profileID, userCollection));
				groupInfo.setContainsQtvr(ig.groupContainsMediaType(ImageFile.MEDIA_TYPE_QTVR, groupID, profileID, userCollection));
				groupInfo.setContainsMultiviews(ig.groupHasMultiviewImages(groupID, profileID, userCollection));
				groupInfo.setContainsMultipages(ig.groupHasMultipageDocuments(groupID, profileID, userCollection));
				groupInfo.setAbsoluteOrdering(ig.groupIsAbsoluteOrdered(groupID, profileID, userCollection));
			}

			////////////////////////////////////////////////////////////////////////////////
			// MVI key patch
			////////////////////////////////////////////////////////////////////////////////

			//So that MVI slides will have an actual Insight CollectionKey in them.

			Vector mviSerieses = igf.getMviSerieses();

			// Multiview slides with no institution ID get the request's collection key so each
			// slide names its collection.
			if ( mviSerieses != null )
			{
				for ( int i = 0; i < mviSerieses.size(); i++ )
				{
					MultiviewImageSeries series = (MultiviewImageSeries) mviSerieses.elementAt(i);

					if ( series.getSlides() != null )
					{
						for ( int j = 0; j < series.getSlides().size(); j++ )
						{
							MultiviewImageSlide slide = (MultiviewImageSlide) series.getSlides().elementAt(j);

							// Slides that already carry an institution ID keep their existing key.
							if ( slide.getInstitutionID() == null )
							{
								slide.setInstitutionID( key.getInstitutionID() );
								slide.setCollectionID( key.getCollectionID() );
								slide.setVCID( (key).getVCID() );
							}
						}
					}
				}
			}

			////////////////////////////////////////////////////////////////////////////////
			// ISS key patch
			////////////////////////////////////////////////////////////////////////////////

			//So that ISS slides will have an actual Insight CollectionKey in them.

			Vector imageSerieses = igf.getImageSerieses();

			// The same fill-in for presentation slides.
			if ( imageSerieses != null )
			{
				for ( int i = 0; i < imageSerieses.size(); i++ )
				{
					ImageSeries series = (ImageSeries) imageSerieses.elementAt(i);

					if ( series.getSlides() != null )
					{
						for ( int j = 0; j < series.getSlides().size(); j++ )
						{
							ImageSeriesSlide slide = (ImageSeriesSlide) series.getSlides().elementAt(j);

							if ( slide.getInstitutionID() == null )
							{
								slide.setInstitutionID( key.getInstitutionID() );
								slide.setCollectionID( key.getCollectionID() );
								slide.setVCID( key.getVCID() );
							}
						}
					}
				}
			}

			////////////////////////////////////////////////////////////////////////////////
			// done
			////////////////////////////////////////////////////////////////////////////////

			debugOut("Sending " + groupInfo);

			// Reply order: keeper success, the image group file, then the GroupInformation or
			// null, then the working group ID as an int.
			ck.sendSuccess();
			oos.writeObject(igf);

			//Send back groupInfo only when its group ID is -1
			if (groupInfo.getGroupID() == InsightBackend.ERROR_SUCCESS)
				oos.writeObject(groupInfo);
			else
				oos.writeObject(null);

			oos.writeInt(groupID);
			oos.flush();
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("exception in openGroup(): " + e);
		}
	}


    /**
     * Saves the current group to the permanent group.
     */
    protected void saveGroup()
    {
        debugOut("in saveGroup().");
        ConnectionKeeper ck = null;
        try {
            ImageGroupFile igf = (ImageGroupFile)request.getObjectParam("IMAGE_GROUP_FILE");
            int groupID = request.getIntegerParam("GROUP_ID");
            String vcID = request.getStringParam("VCID");
            final Integer uniqueCollectionID = getRequestUniqueCollectionID();
            // When WAIT_FOR_SERVER is false no keeper runs and only the boolean is written.
            boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");

            if (waitForServer) {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            final InsightBackendConnector ig = getBackendConnector();
            List updatedObjectIds = new ArrayList();
            // Saving the working group under its own name overwrites the permanent copy; the
            // backend adds the IDs of objects whose records changed to updatedObjectIds.
            int saveResult = ig.saveAs(uniqueCollectionID, groupID, igf.getGroupName(), vcID, updatedObjectIds);
            boolean success = false;

            // Only a result of -1 counts as success; presentations and multiview series are saved
            // only in that case.
            if (saveResult == -1) {
                success = true;
                // The permanent group's ID is read from the connector right after saveAs, which
                // leaves it there.
                int permGroupID = ig.getBaseGroupID();
                final List updatedObjectIdsFinal = updatedObjectIds;

                // Thumbnail caches for changed objects are refreshed on a new thread, so the reply
                // is not held up by the refresh.
                if (updatedObjectIds.size() != 0) { // update the thumbnails cache in a separate thread
                    Runnable r = new Runnable() {
                        public void run() {
                            serverParent.updateServerThumbnailCaches(uniqueCollectionID, updatedObjectIdsFinal);
                        }
                    };
                    (new Thread(r)).start();
                }

                if (success) { // save group presentations
                    synchronized (serverParent.getPresFileManager()) {
                        // The permanent group's existing presentations are deleted first so the
                        // saved set matches the working group exactly.
                        serverParent.getPresFileManager().deleteAllPresentations(permGroupID);
                        Vector imageSerieses = igf.getImageSerieses();
                        for (int i = 0; i < imageSerieses.size(); i++) {
                            ImageSeries series = (ImageSeries)imageSerieses.elementAt(i);
                            // Each series is saved under the permanent ID and then set back to the
                            // working ID, inside the lock, so the in-memory objects stay attached
                            // to the working group.
                            series.setGroupID(permGroupID);
                            success = serverParent.getPresFileManager().savePresentation(series);
                            // The first failed save stops the loop, and success stays false, which
                            // skips the MVI step.
                            if (!success) {
                                break;
                            }
                            series.setGroupID(groupID); // since fm is sync'd, can hack groups like this
                        }
                    }
                }

                if (success) { // save group MVIs
                    synchronized (serverParent.getMviFileManager()) {
                        // The same replace-all pattern for multiview series.
                        serverParent.getMviFileManager().deleteAllMultiviewImages(permGroupID);
                        Vector mviSerieses = igf.getMviSerieses();
                        for (int i = 0; i < mviSerieses.size(); i++) {
                            MultiviewImageSeries series = (MultiviewImageSeries)mviSerieses.elementAt(i);
                            series.setGroupID(permGroupID);
                            success = serverParent.getMviFileManager().saveMultiviewImage(series);
                            if (!success) {
                                break;
                            }
                            if (success) { // mark the image as having a multiview image series
                                // The permanent group's media row is flagged as having a multiview
                                // series.
                                ig.setMviSeries(series.getGroupID(), series.getImageID(), true);
                            }
                            series.setGroupID(groupID);
                        }
                    }
                }
            }

            if (ck != null) {
                ck.sendSuccess();
            }
            // false is written when saveAs failed or any file save failed.
            oos.writeBoolean(success);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in saveGroup(): " + e);
            if (ck != null) {
                ck.sendFailure();
            }
        }
    }


    /**
     * Saves the current group to a new group.
     */
    protected void saveAs()
    {
        debugOut("in saveAs().");
        ConnectionKeeper ck = null;
        try {
            int groupID = request.getIntegerParam("GROUP_ID");
            // The name of the new group; presentations and multiview series are copied to the
            // group created under this name.
            String newName = request.getStringParam("GROUP_NAME");
            String vcID = request.getStringParam("VCID");
            final Integer uniqueCollectionID = getRequestUniqueCollectionID();
            boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");

            if (waitForServer) {
                ck = new ConnectionKeeper(oos);
                ck.start();
            }

            final InsightBackendConnector ig = getBackendConnector();
            List updatedObjectIds = new ArrayList();
            // Only a saveAs result of -1 counts as success. For any other result, no presentations
            // or MVIs are copied and false is sent to the client.
            if (ig.saveAs(uniqueCollectionID, groupID, newName, vcID, updatedObjectIds) != -1) {
                // Keeper success precedes the false, so the client reads the same reply shape as
                // on success.
                if (ck != null) {
                    ck.sendSuccess();
                }
                oos.writeBoolean(false);
                oos.flush();
                return;
            }
            final List updatedObjectIdsFinal = updatedObjectIds;

            if (updatedObjectIds.size() != 0) { // update the thumbnails cache in a separate thread
                Runnable r = new Runnable() {
                    public void run() {
                        serverParent.updateServerThumbnailCaches(uniqueCollectionID, updatedObjectIdsFinal);
                    }
                };
                (new Thread(r)).start();
            }
            // The new permanent group's ID, as left on the connector by saveAs.
            int permGroupID = ig.getBaseGroupID();

            synchronized (serverParent.getPresFileManager()) { // handle the presentations
                serverParent.getPresFileManager().deleteAllPresentations(permGroupID);
                // Deleting first and then copying replaces whatever the target group held before.
                serverParent.getPresFileManager().copyPresentations(groupID, permGroupID);
            }

            synchronized (serverParent.getMviFileManager()) { // handle the multiview images
                serverParent.getMviFileManager().deleteAllMultiviewImages(permGroupID);
                serverParent.getMviFileManager().copyMultiviewImages(groupID, permGroupID);
            }

            if (ck != null) {
                ck.sendSuccess();
            }
            oos.writeBoolean(true);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("exception in saveAs(): " + e);
            if (ck != null) {
                ck.sendFailure();
            }
        }
    }


    /**
     * Deletes a group together with its presentations and multiview images,
     * and removes its thumbnail query from the cache.
     */
    protected void deleteGroup()
    {
        debugOut("in deleteGroup().");
        try {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String username = request.getStringParam("USER_NAME");

            InsightBackendConnector ig = getBackendConnector();
            // The presentation and multiview files are removed only when the group was deleted
            // (-1); the cache removal below runs whatever the delete result is.
            int result = ig.deleteGroup(groupID);

            if (result == -1) {
                synchronized (serverParent.getPresFileManager()) { // delete the presentations
                    serverParent.getPresFileManager().deleteAllPresentations(groupID);
                    // Both the given group and the connector's base group lose their files; the
                    // base group ID is read after deleteGroup.
                    serverParent.getPresFileManager().deleteAllPresentations(ig.getBaseGroupID());
                }

                synchronized (serverParent.getMviFileManager()) { // delete the multiview images
                    serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
                    serverParent.getMviFileManager().deleteAllMultiviewImages(ig.getBaseGroupID());
                }
            }

            // and remove from the thumbnail query cache
            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
                                                                    false, hostIP, username, null, null, null);
            // The cache removal runs with a false flag where the query handlers pass true; a null
            // connection just skips the removal.
            if (ugc != null) {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }

            // No reply is written either way; only the debug log shows the outcome.
            if (result == -1) {
                debugOut("Group " + groupID + " successfully deleted.");
            }
            else {
                debugOut("Group " + groupID + " not deleted.");
            }
        }
        catch (Exception e) {
            debugOut("exception in deleteGroup(): " + e);
        }
    }


    /**
     * Closes a group; on success deletes its presentations and multiview images.
     * Its thumbnail query is removed from the cache either way.
     */
    protected void closeGroup()
    {
        debugOut("in closeGroup().");
        try {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String username = request.getStringParam("USER_NAME");

            InsightBackendConnector ig = getBackendConnector();
            // Unlike deleteGroup, only the given group's files are removed, not any base group's.
            int result = ig.closeGroup(groupID);

            if (result == -1) {
                synchronized (serverParent.getPresFileManager()) { // delete the presentations
                    serverParent.getPresFileManager().deleteAllPresentations(groupID);
                }

                synchronized (serverParent.getMviFileManager()) { // delete the multiview images
                    serverParent.getMviFileManager().deleteAllMultiviewImages(groupID);
                }
            }

            // and remove from the thumbnail query cache
            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
                                                                    false, hostIP, username, null, null, null);
            if (ugc != null) {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }
        }
        catch (Exception e) {
            debugOut("exception in closeGroup(): " + e);
        }
    }


    /**
     * Sends the client the object dimension of a single media item.
     */
    protected void getObjectDimension()
    {
        debugOut("in getObjectDimension().");
        try {
            long imageID = request.getLongParam("MEDIA_ID");
            Integer uniqueCollectionID = getRequestUniqueCollectionID();

            debugOut("Image ID: " + imageID + ".");

            InsightBackendConnector ig = getBackendConnector();
            ObjectDimension objectDim = ig.getObjectDimension(uniqueCollectionID, imageID);

            oos.writeObject(objectDim);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getObjectDimension(): " + e);
        }
    }


    /**
     * Sends the field values of an object to the client.
     */
    protected void getFullInformation()
    {
        debugOut("in getFullInformation().");
        try {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            long objectID = request.getLongParam("OBJECT_ID");
            // When true and a standard name is sent, field metadata is looked up within that
            // standard; otherwise by field ID across the collection.
            boolean usingStandardName = request.getBooleanParam("USING_STANDARD_NAME");
            String standardName = request.getStringParam("STANDARD_NAME");

            debugOut("Object ID: " + objectID + ", standard name: " + standardName + ", usingStandardName: " + usingStandardName);

            InsightBackendConnector ig = getBackendConnector();
            // The backend returns raw FieldValue entries, some of which are group headings rather
            // than values.
            FieldValue[] rawResults = ig.getFullInformation(objectID);
            debugOut("full-information gathered; " + rawResults.length + " elements.");

            Vector results = new Vector(rawResults.length);
            Field field = null;

            if (rawResults.length > 0) {
                for (int i = 0; i < rawResults.length; i++) {
                    // Entries that are null or have a null or empty value are dropped in this
                    // first pass.
                    if ((rawResults[i] != null) && (rawResults[i].value != null) &&
                                (rawResults[i].value.length() > 0)) {
                        field = null;

                        if (rawResults[i].isFieldGroupName) { // create the spacer fake field
                            // A heading entry gets a new Field with only the display name,
                            // stringType 2 and no description URL.
                            field = new Field();
                            field.fieldDisplayName = rawResults[i].displayName;
                            field.stringType = 2;
                            field.descriptionURL = null;
                        }
                        else { // just doctor up the field value record we already have
                            // Ordinary entries get their Field from the FSM, looked up within the
                            // standard when requested.
                            if (usingStandardName && (standardName != null)) {
                                field = serverParent.getFSM(uniqueCollectionID).getFieldInStandardByID
                                                                (standardName, rawResults[i].getFieldID());
                            }
                            else {
                                field = serverParent.getFSM(uniqueCollectionID).getFieldByID(rawResults[i].getFieldID());
                            }

                            // If no Field is found and the last kept entry is a heading with a
                            // null value, that heading is removed, so it does not remain with
                            // nothing under it.
                            if ((field == null) && (results.size() > 0) &&
                                    ((FieldValue)results.lastElement()).isFieldGroupName &&
                                    (((FieldValue)results.lastElement()).getValue() == null)) {
                                results.removeElementAt(results.size() - 1);
                            }
                        }

                        // Only entries that have a Field are kept, with the Field attached to the
                        // FieldValue.
                        if (field != null) {
                            rawResults[i].field = field;
                            results.addElement(rawResults[i]);
                        }
                    }
                }
            }

            // Second pass: removes headings with a null value that end the list, are followed by
            // another heading, or are followed by a field with group ID 0. i advances only when
            // nothing was removed, so the same index is checked again after a removal.
            for (int i=0; i < results.size();) {
                boolean removedFieldValue = false;
                FieldValue fv = (FieldValue)results.elementAt(i);

                if (fv.isFieldGroupName && (fv.getValue() == null) && ((i+1 == results.size())
                        || ((FieldValue)results.elementAt(i+1)).isFieldGroupName
                        || (((FieldValue)results.elementAt(i+1)).field.fieldGroupID == 0))) {
                    results.removeElementAt(i);
                    removedFieldValue = true;
                }

                if (!removedFieldValue) {
                    i++;
                }
            }

            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getFullInformation():\n" + InsightUtilities.getStackTrace(e));
        }
    }


    /**
     * Returns some meta data about an object.
     */
    protected void getFullObjectData()
    {
        debugOut("in getFullObjectData().");
        try {
            // get the requested data from the request object
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            long objectID = request.getLongParam("OBJECT_ID");
            // The flag is read but its value is not used; only the standard name is passed on.
            request.getBooleanParam("USING_STANDARD_NAME");
            String standardName = request.getStringParam("STANDARD_NAME");

            debugOut("object reference: " + objectID + ".");
            // make the call to the backend software and write the object out
            InsightBackendConnector ig = getBackendConnector();
            // The backend builds the record using this collection's FSM and the standard name.
            ObjectDataRecord results = ig.getFullObjectData(objectID, serverParent.getFSM(uniqueCollectionID), standardName);
            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getFullObjectData():\n" + InsightUtilities.getStackTrace(e));
        }
    }


    /**
     * Returns some meta data about a piece of media.
     */
    protected void getFullMediaData()
    {
        debugOut("in getFullMediaData().");
        try {
            long mediaID = request.getLongParam("MEDIA_ID");
            int resolution = request.getIntegerParam("RESOLUTION");

            InsightBackendConnector ig = getBackendConnector();
            MediaMetaData results = ig.getFullMediaData(mediaID, resolution);
            oos.writeObject(results);
            oos.flush();
        }
        catch (Exception e) {
            debugOut("Exception in getFullMediaData():\n" + InsightUtilities.getStackTrace(e));
        }
    }


    /**
     * Removes a group's thumbnail query from the cache of the user group connection.
     */
    protected void removeThumbnailCache ()
    {
        debugOut("in removeThumbnailCache().");

        try {
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            int groupID = request.getIntegerParam("GROUP_ID");
            String username = request.getStringParam("USER_NAME");

            // The session keys plus the socket address identify the connection whose cache loses
            // this group's query; no reply is written.
            UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP,
                                                        false, hostIP, username, null, null, null);

            if (ugc != null) {
                ugc.getThumbnailQueryCache().removeThumbnailQuery(groupID);
            }
        }
        catch (Exception e) {
            debugOut("Exception in removeThumbnailCache(): " + e);
        }
    }


    /**
     * Queries the connected database, using the specified search criteria
     * given by the thumbnail query, and (if needed) constructs and manages
     * a thumbnail query.
     */
    protected void doThumbnailQuery()
    {
        debugOut("in doThumbnailQuery() 1.");
        ConnectionKeeper ck = new ConnectionKeeper(oos);
        try {
            Integer uniqueCollectionID = getRequestUniqueCollectionID();
            String groupName = request.getStringParam("SESSION_GROUP_NAME");
            String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            ThumbnailQuery tq = (ThumbnailQuery)request.getObjectParam("THUMBNAIL_QUERY");
            String username = request.getStringParam("USER_NAME");
            // Dynamic distributions go to clients at 3.10.9 or later; the 07 argument is an octal
            // literal with the value 7.
            boolean dynamicDistribution = InsightVersion.compareVersions(request.getVersion(),
                                            new InsightVersion(3, 10, 9), 07);

            // Started after the parameters are read and before the session lookup and query, which
            // can be slow.
            ck.start();

            UserGroupConnection ugc = null;
            boolean success = false;

            // find the connection that this request corresponds with
            ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, true,
                                                      hostIP, username,
                                                      (tq != null ? tq.getInstitutionID() : null),
                                                      (tq != null ? tq.getCollectionID() : null),
                                                      (tq != null ? tq.getVCID() : null));
            // A null connection means the session could not be found or made, and the failure path
            // below is taken.
            success = (ugc != null);

            if (success) { // then prepare the thumbnail query and do the query
                long time = System.currentTimeMillis();
                // Builds the query result or reuses a cached one, then stores it in this
                // connection's cache.
                tq = doThumbnailQuery(tq, ugc, uniqueCollectionID);
                debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - time));
                ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);

                // Both distributions are taken from the result cache, but only one is sent, chosen
                // by client version.
                ThumbnailDistribution td = tq.getThumbnailResultCache().getDistribution();
                DynamicThumbnailDistribution dtd = tq.getThumbnailResultCache().getDynamicDistribution();
                // Every successful search is logged with the session and address details.
                serverParent.logSearchQuery(tq, tq.collectionName, hostIP, clientIP, clientLocalIP, groupName, username);
                ck.sendSuccess();

                debugOut("dynamicDistribution: "+dynamicDistribution);
                if (dynamicDistribution) {
                    debugOut("Sending dtd: "+dtd.totalCount);
                    oos.writeObject(dtd);
                } else {
                    oos.writeObject(td);
                }
            }
            else { // else there is a problem with the session... couldn't connect to database
                // When the session is missing, the keeper reports failure and null is still
                // written.
                ck.sendFailure();
                oos.writeObject(null);
            }
            oos.flush();
        }
        catch (Exception exc) {
            ck.sendFailure();
            debugOut("Exception in doThumbnailQuery(): " + exc);
        }
    }


    /**
     * Queries the connected database, using the specified search criteria
     * given by the thumbnail query, without a user group connection.
     */
    public ThumbnailQuery doThumbnailQuery (ThumbnailQuery tq, Integer uniqueCollectionID)
    {
        debugOut("in doThumbnailQuery() 2.");
        // Without a user group connection, link criteria get no local client address and only the
        // server cache is searched.
        return doThumbnailQuery(tq, null, uniqueCollectionID);
    }


    /**
     * Queries the connected database, using the specified search criteria
     * given by the thumbnail query.
     *
     * @param tq           the thumbnail query to perform
     * @param ugc          the user group connection that wants this query performed on it
     */
    public ThumbnailQuery doThumbnailQuery (ThumbnailQuery tq, UserGroupConnection ugc, Integer uniqueCollectionID)
    {
        debugOut("in doThumbnailQuery() 3.");
        // All field mappings in the query are translated through this collection's FSM before any
        // cache lookup, so cache comparisons use the translated query.
        FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
        // The query itself serves as the collection key for link criteria and for publishing.
        CollectionKey key = tq;
        boolean linkSearch = false;
        Vector ugShells = null;
        for (int i = 0; (tq != null) && (tq.criteria != null) && (i < tq.criteria.length); i++) {
            if (tq.criteria[i] instanceof FieldCriterion) {
                FieldCriterion fc = (FieldCriterion)tq.criteria[i];
                // Each field criterion's mapping is replaced by its translation; free-text
                // criteria are left as they are.
                fc.fieldMapping = fsm.getFieldMapping(fc.fieldMapping);
                debugOut("Criterion[" + i + "]: " + fc);
                // A link criterion marks this as a link search and receives the key, the socket
                // address and, when there is a connection, its local address.
                if (fc instanceof LinkFieldCriterion) {
                    linkSearch = true;
                    ((LinkFieldCriterion)fc).setCollectionKey(key);
                    ((LinkFieldCriterion)fc).setClientIP(clientIP);
                    if (ugc != null) {
                        ((LinkFieldCriterion)fc).setLocalClientIP(ugc.getLocalIPAddress());
                    }
                    // If several link criteria are present, the shells of the last one are the
                    // ones used for publishing.
                    ugShells = ((LinkFieldCriterion)fc).getUserGroupShells();
                }
            }
            else {
                debugOut("Free text[" + i + "]: " + tq.criteria[i]);
            }
        }

        // with no criteria (or an older client), large collections fall back to the default caption/sort fields
        boolean emptySearchCriteria = (tq != null) && ((tq.criteria == null) || (tq.criteria.length == 0));
        // The sort-limit check runs when the limit is positive and either the query has no
        // criteria, there is no request, or the client is older than 3.10.11.
        if ((tq != null) && (serverParent.ALLOW_COLLECTION_SORT_MAX > 0) && (emptySearchCriteria ||
            (request == null) || !InsightVersion.compareVersions(request.getVersion(),
                                             new InsightVersion(3, 10, 11), 07))) {
            // The group's stored record count decides; with a limit of 5000 and a count of 12000,
            // the caption and sort fields are reset to the standard's start fields.
            int resultCount = serverParent.getGroupRecordCount(tq.getGroupID());
            if (resultCount > serverParent.ALLOW_COLLECTION_SORT_MAX) {
                // the result count is too large, make sure we're not
                // forcing a sort onto the db
                FieldStandard fs = null;
                // The standard is taken from the first caption field, then from the first sort
                // field, and finally the collection standard.
                if ((tq.captionFields != null) && (tq.captionFields.length > 0) &&
                        (tq.captionFields[0] != null)) {
                    fs = fsm.getFieldStandard(tq.captionFields[0].fieldStandardName);
                }
                if ((fs == null) && (tq.sortFields != null) && (tq.sortFields.length > 0) &&
                        (tq.sortFields[0] != null)) {
                    fs = fsm.getFieldStandard(tq.sortFields[0].fieldStandardName);
                }
                if (fs == null) {
                    debugOut("WARNING: Using default caption\\sort fields of the COLLECTION std.");
                    fs = fsm.getCollectionStandard();
                }
                if (fs != null) {
                    debugOut("Setting caption\\sort fields back to defaults for field std " + fs.getStandardName() + ".");
                    // Fields are replaced only where the client sent some, so an empty caption or
                    // sort list stays empty.
                    if ((tq.captionFields != null) && (tq.captionFields.length > 0)) {
                        tq.captionFields = fs.getStartThumbFields();
                    }
                    if ((tq.sortFields != null) && (tq.sortFields.length > 0)) {
                        tq.sortFields = fs.getStartSortFields();
                    }
                }
                else {
                    debugOut("ERROR: Default caption\\sort fields not found (field std missing)!");
                }
            }
        }

        for (int i = 0; (tq != null) && (tq.captionFields != null) && (i < tq.captionFields.length); i++) {
            if (tq.captionFields[i].fieldID != 0) { // a field ID of 0 is left untranslated
                tq.captionFields[i] = fsm.getFieldMapping(tq.captionFields[i]);
            }
        }
        // Every sort field is translated; unlike caption fields, a field ID of 0 is not skipped.
        for (int i = 0; (tq != null) && (tq.sortFields != null) && (i < tq.sortFields.length); i++) {
            tq.sortFields[i] = fsm.getFieldMapping(tq.sortFields[i]);
        }

        // Links are published after translation and before the query, under the link file
        // manager's lock.
        if (linkSearch) {
            synchronized (serverParent.getLinkFileManager()) {
                serverParent.publishLinks(key, ugShells, uniqueCollectionID);
            }
        }

        ThumbnailQuery thumbQuery = null;
        IscrMap iscrMap = null;
        // The server-wide cache is checked first for an exact match.
        synchronized (serverParent.getThumbnailQueryCache()) { // check the server cache for a matching thumb query
            debugOut("Searching for thumbnail query in server default thumbnail cache.");
            thumbQuery = serverParent.getThumbnailQueryCache().getThumbnailQuery(tq);
            if (thumbQuery == null) { // no exact match--gather the intersection string criteria
                // Without an exact match, a query with matching fields can still supply its ISCR
                // map for reuse.
                ThumbnailQuery partialMatchQuery = serverParent.getThumbnailQueryCache().getMatchingFieldsThumbnailQuery(tq);
                if ((partialMatchQuery != null) && (partialMatchQuery.getThumbnailResultCache() != null)) {
                    iscrMap = partialMatchQuery.getThumbnailResultCache().getIscrMap();
                }
            }
        }

        // Then the connection's own cache is searched; a hit there skips the database query.
        if ((thumbQuery == null) && (ugc != null)) { // then check in the ugc thumb query cache
            debugOut("Searching for thumbnail query in user group connection in [" + ugc.getGroupName() + ", " +
                                                                                ugc.getIPAddress() + "].");
            thumbQuery = ugc.getThumbnailQueryCache().getThumbnailQuery(tq);
        }

        // if none found in cache, then query the DBs
        if (thumbQuery == null) { // the same query wasn't found in the cache, do the query

            // On a miss the client's query object itself becomes the cached query and receives the
            // results.
            thumbQuery = tq;
            // connect to the server and do the database query
            final InsightBackendConnector ig = getBackendConnector();

            Vector results = new Vector(0);
            int totalRecords = 0;
            long time = System.currentTimeMillis();

            if (iscrMap == null) { // an appropriate iscr map was not located--create a new one
                // A new map sized by the query's length is used when no partial match supplied
                // one.
                iscrMap = new IscrMap(thumbQuery.length);
            }

            // The backend runs the search from the query's own group, fields, criteria, thumbnail
            // size, profile and range, filling iscrMap as it goes.
            results = ig.performThumbnailQuery(thumbQuery.getGroupID(), thumbQuery.getCaptionFields(),
                  thumbQuery.getSortFields(), thumbQuery.getCriteria(), thumbQuery.isFreeTextSearch(),
                  thumbQuery.getThumbnailSize(), thumbQuery.getProfileID(), thumbQuery.getUserCollection(),
                  false, thumbQuery.getStart(), thumbQuery.getLength(), iscrMap, false);

            debugOut("Version " + ((ig instanceof TrinityConnector)?"3":"2") + " time for query: " + (System.currentTimeMillis() - time));

            totalRecords = results.size();
            debugOut("Results size: " + results.size());

            // construct the thumbnail distribution and thumbnail result cache to go with this thumb query
            time = System.currentTimeMillis();
            // The result cache wraps the results, using the server's bucket size for dynamic
            // distributions.
            final ThumbnailResultCache trc = new ThumbnailResultCache(uniqueCollectionID, thumbQuery);
            trc.setResults(results, serverParent.getDynamicDistributionBucketSize());
            debugOut("ISCR map size: " + ((iscrMap == null)?0:iscrMap.size()));
            // The map is attached only when it holds entries.
            if ((iscrMap != null) && (iscrMap.size() > 0)) {
                trc.setIscrMap(iscrMap);
            }

            debugOut("Time for creating and setting TD and TRC: " + (System.currentTimeMillis() - time));

            time = System.currentTimeMillis();
            thumbQuery.setThumbnailResultCache(trc);
            // resultCount comes from the result cache's total rather than from the raw results
            // size.
            thumbQuery.resultCount = trc.getTotalCount();

            // A search with no criteria covers the whole group, so its total is stored and later
            // read by the sort-limit check above.
            if (emptySearchCriteria) { // add the record count in for this search
                serverParent.setGroupRecordCount(thumbQuery.getGroupID(), thumbQuery.resultCount);
            }
        }

        // thumbQuery is now set correctly and ready to be returned...
        return thumbQuery;
    }

	
	//**** begin command handlers *****************************
	
	protected void getTallyMarks()
	{
		debugOut("in getTallyMarks().");
		try
		{
		
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
                        String groupName = request.getStringParam("SESSION_GROUP_NAME");				
                        String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");				
                        String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");				
                        String username = request.getStringParam("USER_NAME");				
                        ThumbnailQuery tQuery = (ThumbnailQuery) request.getObjectParam("THUMBNAIL_QUERY");				
                        int tallyIndex = request.getIntegerParam("TALLY_INDEX");				
                        int length = request.getIntegerParam("LENGTH");				
						
                        // Chooses which distribution the client expects: dynamic for 3.10.9 and
                        // later, the older one otherwise.
                        boolean dynamicDistribution = InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 10, 9), 7);
			
			ThumbnailDistribution td = null;
                        DynamicThumbnailDistribution dtd = null;
			
                        UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, true, hostIP, username,
			 tQuery != null ? tQuery.getInstitutionID() : null, tQuery != null ? tQuery.getCollectionID() : null, tQuery != null ? tQuery.getVCID() : null);
			
			if (ugc != null) {
                            // The connection caches one query per group; a miss runs the query and
                            // stores the result.
                            ThumbnailQuery tq = ugc.getThumbnailQueryCache().getThumbnailQuery(tQuery.getGroupID());

                            if (tq == null) {
                                long time = System.currentTimeMillis();
                                tq = doThumbnailQuery(tQuery, ugc, uniqueCollectionID);
                                debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - time));

                                ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);
                            }

                            if (tq != null) {
                                ThumbnailResultCache trc = tq.getThumbnailResultCache();

                                if (trc != null) {
                                    td = trc.getDistribution();
                                    dtd = trc.getDynamicDistribution();
                                } else {
                                    debugOut("Thumbnail result cache not found for group " + tQuery.getGroupID() + ".");
                                }
                            } else {
                                debugOut("Thumbnail query not found for group " + tQuery.getGroupID() + ".");
                            }
                        }			
			// sending tally marks; null when the distribution the client's version uses is missing.
			if (dynamicDistribution ? dtd == null : td == null) {
				
				// null is written when the distribution matching the client version is missing,
				// including when no connection was found.
				oos.writeObject(null);
				
			} else {
                            
                            Vector tallyMarks = null;
                            
                           debugOut("dynamicDistribution: " + dynamicDistribution);
			
                            if (dynamicDistribution) {
                                // The marks are fetched with the client's index and length from
                                // the distribution that matches its version.
                                tallyMarks = dtd.getTallyMarks(tallyIndex, length);
                            } else {
                                tallyMarks = td.getTallyMarks(tallyIndex, length);
                            }

                            debugOut("Sending " + tallyMarks.size() + " tally mark(s).");
                            oos.writeObject(tallyMarks);
			}
			
			oos.flush();
			
		}
		catch (Exception exc)
		{
			debugOut("Exception in getTallyMarks():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	protected void getThumbnails()
	{
		debugOut("in getThumbnails().");
		
		ConnectionKeeper ck = new ConnectionKeeper(oos);		
		try
		{			
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			String groupName = request.getStringParam("SESSION_GROUP_NAME");				
			String groupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");				
			String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");				
			String username = request.getStringParam("USER_NAME");				
			// The tally marks the client chose from an earlier distribution select which
			// thumbnails are returned.
			Vector tallyMarks = (Vector) request.getObjectParam("TALLY_MARKS");				
			ThumbnailQuery tQuery = (ThumbnailQuery) request.getObjectParam("THUMBNAIL_QUERY");				
			
			// Keep the connection alive while the thumbnails are gathered.
			ck.start();
			
			ThumbnailResultCache trc = null;
			
                        UserGroupConnection ugc = serverParent.getUserGroupConnection(groupName, groupCodeKey, clientIP, clientLocalIP, true, hostIP, username,
			 tQuery != null ? tQuery.getInstitutionID() : null, tQuery != null ? tQuery.getCollectionID() : null, tQuery != null ? tQuery.getVCID() : null);
			
			if (ugc != null) {
                            // Same lookup as getTallyMarks: cached per group, otherwise queried
                            // and then cached.
                            ThumbnailQuery tq = ugc.getThumbnailQueryCache().getThumbnailQuery(tQuery.getGroupID());

                            if (tq == null) {
                                long time = System.currentTimeMillis();
                                tq = doThumbnailQuery(tQuery, ugc, uniqueCollectionID);
                                debugOut("Time for call to doThumbnailQuery(): " + (System.currentTimeMillis() - time));

                                ugc.getThumbnailQueryCache().addThumbnailQuery(tq, true);
                            }

                            if (tq != null) {								

                                trc = tq.getThumbnailResultCache();

                                if (trc == null) {
                                    debugOut("Thumbnail result cache not found for group " + tQuery.getGroupID() + ".");
                                }
                            } else {
                                debugOut("Thumbnail query not found for group " + tQuery.getGroupID() + ".");
                            }
			}
			
			// sending thumbnails.
			if (trc == null) {
				
				// Keeper success followed by a zero count tells the client that nothing was found.
				ck.sendSuccess();
				
				oos.writeInt(0); // Indicates no thumbnails returned.
				
			} else {
				
				debugOut("Requesting " + tallyMarks.size() + " thumbnail(s).");
				
				Vector results = trc.getThumbnails(tallyMarks);
				
				debugOut("Sending " + results.size() + " thumbnail(s).");
				
				ck.sendSuccess();
				
				// Count first, then each thumbnail object.
				oos.writeInt(results.size());
				
				for (int i = 0; i < results.size(); i++)
				{
					oos.writeObject(results.elementAt(i));
				}
			}
			
			oos.flush();
			
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("Exception in getThumbnails():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	
	protected void getSingleURL()
	{
		debugOut("in getSingleURL().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			boolean isObjectID = request.getBooleanParam("IS_OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			int resolutionDesired = request.getIntegerParam("RESOLUTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
                        
                        if (excludeSps) {
                            profileID = -1;
                            userCollection = -1;
                        }
                        
			InsightBackendConnector ig = getBackendConnector();
			String imageURL = null;
			
			// IS_OBJECT_ID makes the MEDIA_ID value mean an object ID instead.
			if (isObjectID) {
				
			debugOut("getting URL for object ID " + imageID);
			// The object ID is passed as a string, and this URL does not get the extended
			// parameters.
			imageURL = ig.getImageFromObjectID("" + imageID, resolutionDesired, profileID, userCollection);
			
			} else {

			debugOut("getting URL for image ref. " + imageID);
			imageURL = ig.getImage(imageID, resolutionDesired, profileID, userCollection);

			// Only media URLs get the extended parameters.
			imageURL = InsightSmartServer.addExtendedURLParams(request, resolutionDesired, imageURL, profileID, userCollection, instID, vcID);
			}
			
			debugOut("URL for " + imageID + " / " +  resolutionDesired + ": " + imageURL);
			oos.writeObject(imageURL);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getSingleURL.");
		}
	}

			
	protected void getURLs()
	{
		debugOut("in getURLs().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
                        
                        if (excludeSps) {
                            profileID = -1;
                            userCollection = -1;
                        }

			InsightBackendConnector ig = getBackendConnector();
			
			debugOut("gathering URLs.");
			// The backend returns entries in groups of three, and only the first entry of each
			// group is sent.
			Object[] URLs = ig.getURLs(imageID, profileID, userCollection);
			
			debugOut("finished gathering " + (URLs.length / 3) + " URLs:");

			// The count is the number of groups; for example nine entries give 3, and entries 0, 3
			// and 6 are written.
			oos.writeInt(URLs.length / 3);
			
			int res = 0;
			for (int i = 0; i < URLs.length; i+=3)
			{
				if (URLs[i] != null)
				{
					debugOut("" + i + ": " + URLs[i]);
					// res numbers the non-null URLs from 0 and serves as the resolution for each
					// one; a null entry is written as null and does not advance res.
					URLs[i] = InsightSmartServer.addExtendedURLParams(request, res++, (String) URLs[i], profileID, userCollection, instID, vcID);
				}
				oos.writeObject(URLs[i]);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getURLs(): " + e);
		}
		
	}


	protected void getURLsWithType()
	{
		debugOut("in getURLsWithType().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");
                        
                        if (excludeSps) {
                            profileID = -1;
                            userCollection = -1;
                        }

			InsightBackendConnector ig = getBackendConnector();
			
			debugOut("gathering URLs with image type.");
			Object[] URLs = ig.getURLsAndDimensions(imageID, profileID, userCollection);
			
			debugOut("finished gathering URLs:");
		
			// Each URL has three entries. The first is the URL. The second is the
			// image type (FULL, THUMB, zoomed, etc). The third is the dimension.
			oos.writeInt(URLs.length);
			
			// Unlike getURLs, every entry is sent and the count is the full array length, so nine
			// entries give a count of 9.
			int res = 0;
			for (int i = 0; i < URLs.length; i++)
			{				
				if (URLs[i] != null)
				{
					// For just the dimensions.
					if ( (i%3) == 2) {
						debugOut(URLs[i-1] + "; " + URLs[i]);
					} else if ( (i%3) == 0) {
						// It's the URL.
						debugOut("" + URLs[i]);
						// Only entries at positions divisible by three get the extended
						// parameters, with res counting those non-null URLs.
						URLs[i] = InsightSmartServer.addExtendedURLParams(request, res++, (String) URLs[i], profileID, userCollection, instID, vcID);						
					}
				}
				// Type and dimension entries are written unchanged, null included.
				oos.writeObject(URLs[i]);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getURLsWithType(): " + e);
		}
		
	}



	protected void getDescriptionData()
	{
		debugOut("in getDescriptionData().");
		try
		{
			CollectionKey key = request.getCollectionKeyParam();
			
			InsightBackendConnector ig = getBackendConnector();

			Vector data = ig.getDescriptionData(key.getInstitutionID(), 
								key.getCollectionID(), 
								key.getVCID());
			
			// Exactly two elements count as valid data; anything else, including null, gives false
			// alone.
			if (data != null && data.size() == 2) {
				
				oos.writeBoolean(true);
				oos.writeObject(data);

			} else {
				
				debugOut("Invalid data.");
				oos.writeBoolean(false);
			}
			
			oos.flush();
		}
		catch(Exception e)
		{
			debugOut("Exception in getDescriptionData, e: " + e);
		}
	}

	
	protected void getConfigurationInfo()
	{
		debugOut("in getConfigurationInfo().");
		try
		{
			// The client sends its own collection info object; the backend fills it in and it is
			// sent back.
			TrinityCollectionInfo info = (TrinityCollectionInfo) request.getObjectParam("COLLECTION_INFO");
			String standardName = request.getStringParam("STANDARD_NAME");
			
			debugOut("standardName: " + standardName, Debug.HIGH);
			
			InsightBackendConnector ig = getBackendConnector();
			// getConfigurationInfo fills the info in place, including its unique collection ID.
			ig.getConfigurationInfo(info);
			
                        Integer uniqueCollectionID = info.getUniqueCollectionID();
                        
			// Link searching is advertised only when the collection's FSM supports it; it is never
			// switched off here.
			if (uniqueCollectionID != null) {
                            if (serverParent.getFSM(uniqueCollectionID).supportsLinkSearching()) {
								info.supportsLinkSearching = true;
                            }
			}
			
			debugOut("supportsLinkSearching: " + info.supportsLinkSearching);
			
			info.supportsKeywordsFieldSearching = true; // Allow keyword searching.
			
			// Field lists and criteria are filled only when the backend completed the info.
			if (info.isInfoComplete())
			{	
				
				FieldMapping[] thumbFields = null;
				FieldMapping[] sortFields = null;

				// The start caption and sort fields for the standard become the info's field
				// mappings.
				thumbFields = serverParent.getFSM(info.getUniqueCollectionID()).getStartThumbFields(standardName);
				info.dataFieldMappings = new Vector(thumbFields.length);
				for (int i=0; i<thumbFields.length; i++)
				{
					info.dataFieldMappings.addElement(thumbFields[i]);
				}
				
				sortFields = serverParent.getFSM(info.getUniqueCollectionID()).getStartSortFields(standardName);
				info.sortFieldMappings = new Vector(sortFields.length);
				for (int i=0; i<sortFields.length; i++)
				{
					info.sortFieldMappings.addElement(sortFields[i]);
				}

				if (info.getSearchCriteria() != null)
				{
					// Criteria are copied into an array first, so removing unmapped ones from the
					// Vector does not disturb the loop.
					FieldCriterion[] searchCriteria = new FieldCriterion[info.getSearchCriteria().size()];
					info.getSearchCriteria().copyInto(searchCriteria);
	
					for (int i=0; i<searchCriteria.length; i++)
					{
						FieldCriterion fc = searchCriteria[i];
						// Each criterion is expressed as a mapping within the standard by field
						// name and its Field is cleared; criteria without a mapping are removed.
						fc.fieldMapping = serverParent.getFSM(info.getUniqueCollectionID()).getFieldMappingInStandard(standardName, fc.field.fieldName);
						fc.field = null;
						if (fc.fieldMapping == null)
						{
							info.getSearchCriteria().removeElement(fc);
						}
					}			
				}
			}
			else
			{
				debugOut("Configuration info not properly set.");
			}
			
			// Send some additional information to the client.
			info.setServerVersion(new InsightVersion("1Dec2011"));
			// Server-wide details are added whether or not the info was complete.
			info.setServerSerializedClasses(serverParent.getServerSerializedClasses());
			info.setMediaSecurityTicketlessMode(serverParent.isMediaSecurityTicketlessMode());
			
			// The media security flag is sent unless ticketless mode is on and the client is older
			// than 5.0.0.
			if (!info.getMediaSecurityTicketlessMode() || InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 0, 0), 7)) {
                            info.setMediaSecurityEnabled(serverParent.isMediaSecurityEnabled());
			}
			info.setHelpFileNames(serverParent.getHelpFileNames());
			oos.writeObject(info);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getConfigurationInfo(): " + InsightUtilities.getStackTrace(e));
		}
	}

	
	protected void getCollectionInfoUpdate()
	{
		debugOut("in getCollectionInfoUpdate().");
		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			
			CollectionKey key = request.getCollectionKeyParam();
			String standardName = request.getStringParam("STANDARD_NAME");

			debugOut("standardName: " + standardName, Debug.HIGH);

			FieldMapping[] thumbFields = null;
			
			// Same field lists as getConfigurationInfo, built from this collection's FSM for the
			// given standard.
			thumbFields = serverParent.getFSM(uniqueCollectionID).getStartThumbFields(standardName);
			
			Vector data = new Vector(thumbFields.length);
			
			for (int i=0; i<thumbFields.length; i++) {				
				data.addElement(thumbFields[i]);
			}
			
			FieldMapping[] sortFields = null;
			
			sortFields = serverParent.getFSM(uniqueCollectionID).getStartSortFields(standardName);
			
			Vector sortFieldMappings = new Vector(sortFields.length);
			for (int i=0; i<sortFields.length; i++)
			{
				sortFieldMappings.addElement(sortFields[i]);
			}

			InsightBackendConnector ig = getBackendConnector();
			
			// The initial criteria come from the backend by collection key.
			Vector searchCriteria = ig.getInitialSearchCriteria(key.getInstitutionID(),
							       key.getCollectionID(),
							       key.getVCID());

			if (searchCriteria != null) {
				
				// Copied into an array so unmapped criteria can be removed from the Vector inside
				// the loop.
				FieldCriterion[] criteria = new FieldCriterion[searchCriteria.size()];
				searchCriteria.copyInto(criteria);

				for (int i=0; i<criteria.length; i++)
				{
					FieldCriterion fc = criteria[i];
					fc.fieldMapping = serverParent.getFSM(uniqueCollectionID).getFieldMappingInStandard(standardName, fc.field.fieldName);
					fc.field = null;
					if (fc.fieldMapping == null) {
						searchCriteria.removeElement(fc);
					}
				}					
			}

			// Three objects in fixed order: caption field mappings, sort field mappings, then the
			// criteria, which may be null.
			oos.writeObject(data);			
			oos.writeObject(sortFieldMappings);			
			oos.writeObject(searchCriteria);

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionInfoUpdate(): " + e + InsightUtilities.getStackTrace());
		}
		
	}

	
	/**
	 * Writes nothing, so the client gets no reply for this command.
	 */
	protected void getVirtualCollectionInfo()
	{
	}

	
	protected void getPrivs()
	{
		debugOut("in getPrivs().");
		
		try
		{
		
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
		
	 		// Privileges come from the Mede connector rather than the backend connector.
	 		MedeConnector backend = serverParent.getMedeConnector();		
			int [] privs = backend.getPrivs(profileID, userCollection);
			
			debugOut("privs gathered.");
	    
			// The int array is written first; clients at 5.50.0 or later then read a permissions
			// int.
			oos.writeObject(privs);
                        
			if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 50, 0), 7)) {
                            oos.writeInt(backend.getMedePermissions(profileID, userCollection));
                        }
                        
			oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in getPrivs():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	
	protected void rebuildFsmAndThumbCache()
	{
		debugOut("in rebuildFsmAndThumbCache().");
		
                ConnectionKeeper ck = null;
                
                try {

			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			// WAIT_FOR_SERVER decides whether the status is sent before or after the rebuild.
			boolean waitForServer = request.getBooleanParam("WAIT_FOR_SERVER");
			
			if (waitForServer) {
                            ck = new ConnectionKeeper(oos);
                            ck.start();
			}
			
			// Only one rebuild runs at a time; false means another thread holds the lock, and this
			// request rebuilds nothing.
			boolean serverRebuildStarted = serverParent.getServerRebuildLock();
                       
			boolean rebuildSuccessful = false;
			
			// A client that does not wait gets the two booleans at once, the second always false,
			// and the rebuild then continues on this thread.
			if (!waitForServer) {
                            
                            try {
                                oos.writeBoolean(serverRebuildStarted);        
                                oos.writeBoolean(rebuildSuccessful);        
                                oos.flush();          
                            }
                            catch (Exception e) {
                                debugOut("Exception while sending rebuild status:\n" + InsightUtilities.getStackTrace(e));
                            }
			}
			
			if (serverRebuildStarted) {
                            
                            try {
                                serverRebuildStarted = true;
                               
                                InsightBackendConnector backend = getBackendConnector();
				newLine();
				debugOut("Rebuilding field standards manager.");
				newLine();
				// The FSM is rebuilt first, because the thumbnail cache is generated from it.
				FieldStandardsManager fsm = ((TrinityConnector) backend).assembleFSM(uniqueCollectionID, true);
			
				newLine();
				debugOut("Rebuilding thumbnail query cache.");
				newLine();
				ThumbnailQueryCache tqc = InsightSmartServer.generateThumbnailQueryCache(fsm, serverParent.getBackendParameters());
			
				// The new FSM and cache are installed only when a cache was generated; otherwise
				// rebuildSuccessful stays false and the old ones remain.
				if (tqc != null && tqc.queryCache != null) {
				
					debugOut("Thumbnail query cache size: " + tqc.queryCache.size());

					// Logs each cached query's result count and tally total.
					for (int i=0; i< tqc.queryCache.size(); i++) {
						ThumbnailQuery tq = (ThumbnailQuery) tqc.queryCache.elementAt(i);
						debugOut("Cache " + (i+1) + " result count: " + tq.getThumbnailResultCache().results.size());
						debugOut("TD tally count " + (i+1) + ": " + tq.getThumbnailResultCache().getDistribution().totalCount);
					}
				
					newLine();
					debugOut("Setting field standards manager.");
					// The FSM is installed before the cache, and then the unique-list,
					// browser-field and Mede entity caches are cleared.
					serverParent.setFSM(uniqueCollectionID, fsm);
					newLine();
					debugOut("Setting thumbnail query cache.");
					serverParent.setThumbnailQueryCache(tqc);
					TrinityConnector.clearuniqueListCache();
					TrinityIndexer.clearBrowserFieldsCache();
					if (serverParent.getMedePublisher() != null)
					{
						serverParent.getMedePublisher().clearEntityInfo();
					}
					rebuildSuccessful = true;
				}
                            }
                            catch (Exception e) {
                                debugOut("Exception while rebuilding():\n" + InsightUtilities.getStackTrace(e));
                            }
                            catch (Error e) {
                                // Errors are caught too, so the lock release below is always
                                // reached.
                                debugOut("Error while rebuilding():\n" + InsightUtilities.getStackTrace(e));
				}

				// Released after every outcome of the rebuild, but only by the thread that
				// acquired the lock.
				serverParent.releaseServerRebuildLock();
				
                        } else {
                            debugOut("Server currently rebuilding field standards manager and thumbail query cache.");
                        }
			
			// A waiting client gets keeper success and then both booleans after the rebuild.
			if (waitForServer) {
				
                            if (ck != null) {
                                ck.sendSuccess();				
                            }

                            oos.writeBoolean(serverRebuildStarted);
                            oos.writeBoolean(rebuildSuccessful);
                            oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in rebuildFsmAndThumbCache():\n" + InsightUtilities.getStackTrace(e));
			if (ck != null) {
				ck.sendFailure();
			}
		}
		catch (Error e)
		{
			// An Error escaping the status writes is also caught and answered with a keeper
			// failure.
			debugOut("Error in rebuildFsmAndThumbCache():\n" + InsightUtilities.getStackTrace(e));
		
			if (ck != null) {
				ck.sendFailure();
			}
		}

	}


	protected void setServerFSMAndThumbCache()
	{
		// Only logs; no reply is written.
		debugOut("in setServerFSMAndThumbCache(). DEPRECATED");
	}


	protected void getMultipageDocument()
	{
		debugOut("in getMultipageDocument().");
		try
		{
			long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			CollectionKey cKey = request.getCollectionKeyParam();
			
                        // The object and media IDs plus the collection key identify the document;
                        // the two booleans are passed through to the key wrapper.
                        ObjectKeyWrapper key = new ObjectKeyWrapper(objectID, imageID, false, true, cKey);
			
			InsightBackendConnector ig = getBackendConnector();
			
			MultipageDocumentSeries mpd = ig.getMultipageDocument(key);
						
			oos.writeObject(mpd);
			
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMultipageDocument.");
		}
	}

	
	protected void saveMultipageDocumentSeries()
	{
		// Holds the backend's result; on an exception nothing is written.
		boolean working = true;
		debugOut("in saveMultipageDocumentSeries()");
		try
		{
                        MultipageDocumentSeries mpdSeries = (MultipageDocumentSeries) request.getObjectParam("MPD_SERIES"); 
			
			debugOut("Just read in the mpdSeries");
			
			InsightBackendConnector ig = getBackendConnector();
			
			working = ig.saveMultipageDocumentSeries(mpdSeries);
			
			debugOut("Just returned from saveMultipageDocumentSeries");
			
			oos.writeBoolean(working);
			
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in saving multipage document");
		}
	}



  ////////////////////////////////////////////////////////////////////////////////
  /////////// Multi-Page Document Commands /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void searchMultipageDocument() {

    debugOut("in searchMultipageDocument()");

    try {

      String documentID = request.getStringParam("MPD_DOCUMENT_ID");
      String toSearch = request.getStringParam("MPD_DOCUMENT_SEARCH");

      debugOut("Received document ID: " + documentID
               + " and search value: '" + toSearch + "'");

      InsightBackendConnector ig = getBackendConnector();

      // Searches the document with the given ID for the client's string and sends the results
      // object.
      MpdSearchResults mpdSearchResults = ig.searchMultipageDocument(documentID, toSearch);
      oos.writeObject(mpdSearchResults);
      oos.flush();

    }
    catch (Exception exc) {

      debugOut("Exception in searchMultipageDocument():\n" + InsightUtilities.getStackTrace(exc));
    }
  }




  ////////////////////////////////////////////////////////////////////////////////
  /////////// Media Security Commands /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void getMediaSecurityKey() {

    debugOut("in getMediaSecurityKey().");

    try {

      String securityKey = null;

      // The parent's media security key is sent as a string, possibly null.
      securityKey = serverParent.getMediaSecurityKey();
      oos.writeObject(securityKey);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMediaSecurityKey():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  /**
   *  Get the media ticket, which specifies media access privileges for the
   *  requesting client.
   */
  protected void getMediaTicket() {

    debugOut("in getMediaTicket().");
    try {

      int profileID = request.getIntegerParam("PROFILE_ID");
      int userCollection = request.getIntegerParam("USER_COLLECTION");

      String ticket = null;

      InsightBackendConnector ig = getBackendConnector();

      // Privileges are fetched from the backend connector for the profile and user collection.
      int[] privs = ig.getPrivs(profileID, userCollection);

      // At least five entries are needed because element 4 is read as the maximum resolution; a
      // shorter or null array leaves the ticket null.
      if (privs != null && privs.length >= 5) {

        int maxResolution = privs[4];

        debugOut("Retrieved max resolution: " + maxResolution);

        // get the ticket registered for this client at its max resolution
        ticket = serverParent.getMediaSecurityTicket(maxResolution, clientIP);
        debugOut("Registered ticket: " + ticket);
      }
      else {

        debugOut("Failed to get max resolution, returning ticket: " + ticket);
      }

      // The ticket, or null, is written as a single object.
      oos.writeObject(ticket);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMediaTicket():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  /**
   * Log an XML export request's data to the XML Export Log file.
   *
   * The client sends all of the data needed to write the log entry.
   */
  protected void logXMLExport() {

    debugOut("in logXMLExport()");

    try {
      // Extract params:
      String collectionName = request.getStringParam("COLLECTION_NAME");
      String username = request.getStringParam("USER_NAME");
      String userGroupName = request.getStringParam("SESSION_GROUP_NAME");
      int profileID = request.getIntegerParam("PROFILE_ID");
      long exportImageID = request.getLongParam("EXPORT_MEDIA_ID");
      int exportResolution = request.getIntegerParam("EXPORT_RESOLUTION");
      String exportImageUrl = request.getStringParam("EXPORT_IMAGE_URL");
      String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
      // hostIP and clientIP are stored separately, on the server side, in the object.
      CollectionKey key = request.getCollectionKeyParam();

      // Log to the XML Export Log file:
      if (serverParent.xmlExportLogFilename != null && serverParent.xmlExportLogFilename.length() > 0) {
        // Logging happens only when the parent has a non-empty log file name; the socket's host
        // and client addresses are logged with the client's local address, and no reply is
        // written.
        XMLExportLogger.logXMLExport(serverParent.xmlExportLogFilename,
                                     collectionName,
                                     hostIP,
                                     clientIP,
                                     clientLocalIP,
                                     username,
                                     userGroupName,
                                     key.getInstitutionID(),
                                     key.getCollectionID(),
                                     key.getVCID(),
                                     profileID,
                                     exportImageID,
                                     exportResolution,
                                     exportImageUrl);
      } // End if.
    } // End try block.
    catch (Exception exc) {
      debugOut("Exception in logXMLExport():\n" + InsightUtilities.getStackTrace(exc));
    }

  }

 // End logXMLExport()



  ////////////////////////////////////////////////////////////////////////////////
  /////////// UCB Support Commands /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  /**
   *  Get the Fuzzy Date conversion to a pair of julian dates
   */
  protected void getFuzzyDateConversion() {

    debugOut("in getFuzzyDateConversion().");
    try {

      String fuzzyDate = request.getStringParam("FUZZY_DATE");
      // The conversion is done by UcbFuzzyDateMachine alone; no backend is involved.
      FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
      oos.writeObject(range);
      oos.flush();
    }
    catch (Exception e) {

      debugOut("Exception in getFuzzyDateConversion():\n" + InsightUtilities.getStackTrace(e));
    }
  }



  // Tree Commands


  protected void getTopLevelNodes() {

    debugOut("in getTopLevelNodes().");
    try {

      String hierarchyName = request.getStringParam("HIERARCHY_NAME");

      InsightBackendConnector ig = getBackendConnector();
      Vector list;

      // UcbSupportConnector is tested before TrinityConnector; any other backend gets an empty
      // list.
      if (ig instanceof UcbSupportConnector) {

        list = ((UcbSupportConnector)ig).getTopLevelNodes(hierarchyName);
      }
      else if (ig instanceof TrinityConnector) {

        list = ((TrinityConnector)ig).getTopLevelNodes(hierarchyName);
      }
      else {

        list = new Vector(0);
      }

      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getTopLevelNodes():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  protected void doTreeChildSearch() {

    debugOut("in doTreeChildSearch().");

    try {

      HierarchyNodeData nodeData =
          (HierarchyNodeData)request.getObjectParam("NODE_DATA");
      InsightBackendConnector ig = getBackendConnector();

      // Stays empty for other backends and for UCB node data of the wrong type.
      Vector list = new Vector(0);
      if (ig instanceof UcbSupportConnector) {

        if (nodeData instanceof UcbHierarchyNodeData) {
          list = ((UcbSupportConnector)ig).doTreeChildSearch(
                     (UcbHierarchyNodeData)nodeData);
        } // end if node data
      }
      else if (ig instanceof TrinityConnector) {

        list = ((TrinityConnector)ig).doTreeChildSearch(nodeData);
      } // end if trinity connector

      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in doTreeChildSearch():\n" + InsightUtilities.getStackTrace(exc));
    }

  }



  // Lexicon World Commands


  protected void getThesaurusList() {

    debugOut("in getThesaurusList().");
    try {

		// When lexicon trees are enabled, the UCB connector's names are sent as a count followed
		// by each string; otherwise a count of 0.
		if ( serverParent.LEXICON_TREES ) {
			UcbSupportConnector ucbConnector = getUcbSupportConnector();

			String[] list = ucbConnector.getThesaurusList();
			oos.writeInt(list.length);
			for (int i = 0; i < list.length; i++) {
			  oos.writeObject(list[i]);
			}
		}
		// if no lexicon trees just return 0
		else {
			oos.writeInt(0);
		}

      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getThesaurusList():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  protected void doTermSearch() {

    debugOut("in doTermSearch().");

    try {

      String hierarchyName = request.getStringParam("THESAURUS_NAME");
      String term = request.getStringParam("TERM");
      int start = request.getIntegerParam("START");
      int length = request.getIntegerParam("LENGTH");

      InsightBackendConnector ibConnector = getBackendConnector();
      Vector list = null;
      // Only the TrinityConnector search fills resultCnt; for UCB the count written is the
      // MutableInteger's initial value and the list is not paged.
      MutableInteger resultCnt = new MutableInteger();
      if (ibConnector instanceof UcbSupportConnector) {
        list = ((UcbSupportConnector)ibConnector).doTermSearch(hierarchyName, term);
      }
      else if (ibConnector instanceof TrinityConnector) {
        list = ((TrinityConnector)ibConnector).doTermSearch(hierarchyName, term, start, length, resultCnt);
      }

      // Count first, then the list, which is null for backends of neither kind.
      oos.writeInt(resultCnt.getValue());
      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in doTermSearch():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  protected void doTreePathSearch() {

    debugOut("in doTreePathSearch().");
    try {

      HierarchyNodeData hnd = (HierarchyNodeData) request.getObjectParam("NODE_DATA");
      InsightBackendConnector ibConnector = getBackendConnector();
      Vector list = null;
      // The UCB branch does nothing, so UCB and other backends get null.
      if (ibConnector instanceof UcbSupportConnector) {

      } else if (ibConnector instanceof TrinityConnector) {
        list = ((TrinityConnector)ibConnector).doTreePathSearch(hnd);
      }
      oos.writeObject(list);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in doTreePathSearch():\n" + InsightUtilities.getStackTrace(exc));
    }
  }




  protected void doAncillarySearch() {

    debugOut("in doAncillarySearch().");
    try {

      HierarchyNodeData hnd = (HierarchyNodeData) request.getObjectParam("NODE_DATA");
      InsightBackendConnector ibConnector = getBackendConnector();
      HierarchyAncillaryData ancillaryData = null;
      // As in doTreePathSearch, only a TrinityConnector fills the result; everything else sends
      // null.
      if (ibConnector instanceof UcbSupportConnector) {

      } else if (ibConnector instanceof TrinityConnector) {
        ancillaryData = ((TrinityConnector)ibConnector).doAncillarySearch(hnd);
      }
      oos.writeObject(ancillaryData);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in doAncillarySearch():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  public void addLocalNodePath() {

    debugOut("in addLocalNodePath().");
    try {

      String hierarchyName = request.getStringParam("HIERARCHY_NAME");
      String localVocabularyRootName = request.getStringParam("LOCAL_VOCABULARY_ROOT_NAME");
      Field field = (Field) request.getObjectParam("FIELD");
      String term = request.getStringParam("TERM");

      InsightBackendConnector ibConnector = getBackendConnector();

      boolean success = false;
      if (ibConnector instanceof TrinityConnector) {
        // Only a TrinityConnector can add the path; false is sent otherwise.
        success = ((TrinityConnector)ibConnector).addLocalNodePath(hierarchyName, localVocabularyRootName, field, term);
      }

      oos.writeBoolean(success);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in addLocalNodePath():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  public void getTermsInHierarchy() {

    debugOut("in getTermsInHierarchy().");
    try {

      String hName = request.getStringParam("HIERARCHY_NAME");
      InsightBackendConnector ibConnector = getBackendConnector();
      Vector terms = new Vector(0);
      if (ibConnector instanceof TrinityConnector) {
        terms = ((TrinityConnector)ibConnector).getTermsInHierarchy(hName);
      }

      oos.writeObject(terms);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getTermsInHierarchy():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  public void getHierarchyNames() {

    debugOut("in getHierarchyNames().");
    try {

      InsightBackendConnector ibConnector = getBackendConnector();
      List rc = null;
      if (ibConnector instanceof TrinityConnector) {
        rc = ((TrinityConnector)ibConnector).getHierarchyNames();
      }
      // null is sent for backends other than TrinityConnector.
      oos.writeObject(rc);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getHierarchyNames():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  public void isTermInHierarchy() {

    debugOut("in isTermInHierarchy().");
    try {

      String hName = request.getStringParam("HIERARCHY_NAME");
      String term = request.getStringParam("TERM");
      InsightBackendConnector ibConnector = getBackendConnector();
      boolean found = false;
      if (ibConnector instanceof TrinityConnector) {
        found = ((TrinityConnector)ibConnector).isTermInHierarchy(hName, term);
      }

      oos.writeBoolean(found);
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in isTermInHierarchy():\n" + InsightUtilities.getStackTrace(exc));
    }
  }




  ////////////////////////////////////////////////////////////////////////////////
  /////////// JTIPs /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void getJtipLevelCount() {

    debugOut("in getJtipLevelCount().");
    try {

      // The media ID is read as a string here, unlike the other JTIP handlers, which read a long.
      String imageId = request.getStringParam("MEDIA_ID");

      if (serverParent.JTIPS) {
        UcbSupportConnector ucbConnector = getUcbSupportConnector();
        int levelCount = ucbConnector.getJtipLevelCount(imageId);
        oos.writeInt(levelCount);
      }
      else {
        // 0 levels when JTIPs are disabled.
        oos.writeInt(0);
      }
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipLevelCount(): " + exc +  ".");
    }
  }



  protected void getJtipImage() {

    debugOut("in getJtipImage().");
    try {

      long imageID = request.getLongParam("MEDIA_ID");
      int resolution = request.getIntegerParam("RESOLUTION");

      if (serverParent.JTIPS) {
        debugOut("Retrieving Jtip image '" + imageID + "' at resolution " + resolution + ".");

        UcbSupportConnector ucbConnector = getUcbSupportConnector();

        InsightJtipImage jtipImage = ucbConnector.getJtipImage(imageID, resolution);
        debugOut("InsightJtipImage '" + imageID + "' received: " + jtipImage);
        oos.writeObject(jtipImage);
      }
      else {
        // null when JTIPs are disabled.
        oos.writeObject(null);
      }
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipImage(): " + exc +  ".");
    }
  }



  protected void getJtipImages() {

    debugOut("in getJtipImages().");
    try {

      long imageID = request.getLongParam("MEDIA_ID");

      if (serverParent.JTIPS) {
        UcbSupportConnector ucbConnector = getUcbSupportConnector();

        Vector insightJtips = ucbConnector.getJtipImages(imageID);
        oos.writeObject(insightJtips);
      }
      else {
        oos.writeObject(null);
      }
      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipImages(): " + exc +  ".");
    }
  }



  protected void getJtipImageData() {

    debugOut("in getJtipImageData().");
    try {

      // The client's tile descriptors; the UCB connector returns them with their JPEG data filled
      // in.
      Vector tiles = (Vector)request.getObjectParam("TILES");

      if (serverParent.JTIPS) {
        UcbSupportConnector ucbConnector = getUcbSupportConnector();
        Vector filledTiles = ucbConnector.getJtipImageData(tiles);

        InsightJtipTile[] insightTiles = new InsightJtipTile[filledTiles.size()];
        filledTiles.copyInto(insightTiles);

        int totalBytes = 0;
        int totalTiles = 0;

        // Counts only tiles that have data; null tiles and tiles without data are skipped here and
        // in the send loop, so the counts match what follows.
        for (int i = 0; i < insightTiles.length; i++) {
          if (insightTiles[i] != null && insightTiles[i].getJpegData() != null) {
            totalBytes += insightTiles[i].getJpegData().length;
            totalTiles++;
          }
        }

        // The two totals are flushed through oos before any raw bytes, so they reach the client
        // first.
        oos.writeInt(totalTiles);
        oos.writeInt(totalBytes);
        oos.flush();

        debugOut("Sending " + totalBytes + " bytes, for " + totalTiles + " tiles.");

        if (totalBytes > 0) {

          // Raw JPEG bytes bypass the object stream and go straight to the socket's output stream.
          OutputStream outputStream = theSocket.getOutputStream();
          int BUFFER_SIZE = 4096;

          for (int i = 0; i < insightTiles.length; i++) {
            if (insightTiles[i] != null && insightTiles[i].getJpegData() != null) {
              byte[] jpegData = insightTiles[i].getJpegData();
              int length = 0;

              // Each tile object and its length are flushed through oos before its bytes go out
              // raw, so the object-stream data and the raw bytes do not interleave.
              oos.writeObject(insightTiles[i]);
              oos.writeInt(jpegData.length);
              oos.flush();

              // Bytes go out in chunks of at most 4096; a 10000-byte tile is sent as 4096, 4096
              // and 1808.
              for (int offset = 0; offset < jpegData.length; offset += length) {
                if (jpegData.length - offset >= BUFFER_SIZE) {
                  length = BUFFER_SIZE;
                }
                else {
                  length = jpegData.length - offset;
                }
                outputStream.write(jpegData, offset, length);
                outputStream.flush();
              }
            }
          }
        }
      } // end if jtips enabled
      else {
        // Disabled JTIPs give two zero counts and nothing more.
        oos.writeInt(0);
        oos.writeInt(0);
        oos.flush();
      }
    }
    catch (Exception exc) {
      debugOut("Exception in getJtipImageData(): " + exc + ".");
    }
  }



  ////////////////////////////////////////////////////////////////////////////////
  /////////// UCB Thumbs /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void getUcbThumbnails() {

    debugOut("in getUcbThumbnails().");
    try {

      Integer uniqueCollectionID = getRequestUniqueCollectionID();
      int groupID = request.getIntegerParam("GROUP_ID");
      int start = request.getIntegerParam("START");
      int number = request.getIntegerParam("LENGTH");
      // CAPTION_FIELDS and SORT_FIELDS must be present; a missing one makes the conversion throw
      // and nothing is written.
      FieldMapping[] fields = (FieldMapping[])((Vector)request.getObjectParam("CAPTION_FIELDS")).toArray(new FieldMapping[0]);
      FieldMapping[] sortFields = (FieldMapping[])((Vector)request.getObjectParam("SORT_FIELDS")).toArray(new FieldMapping[0]);
      boolean isKeywordSearch = request.getBooleanParam("IS_KEYWORD_SEARCH");
      Vector searchCriteria = (Vector)request.getObjectParam("SEARCH_CRITERIA");

      FieldCriterion[] criteria = new FieldCriterion[0];
      String[] freeText = new String[0];
      int freeTextCount = 0;

      // A keyword search treats the criteria Vector as free-text strings, otherwise as
      // FieldCriterion objects.
      if (isKeywordSearch) {
        if (searchCriteria != null) {
          freeText = (String[])searchCriteria.toArray(freeText);
          freeTextCount = freeText.length;
        } // end if have search critera
      }
      else {
        if (searchCriteria != null) {
          criteria = (FieldCriterion[])searchCriteria.toArray(criteria);
        }
      } // end if-else keyword search

      // map the requested fields to their final field names
      String[] fieldNames = new String[fields.length];
      // Each requested field becomes its final field name; a field with no mapping leaves a null
      // at its position, keeping positions aligned.
      for (int i = 0; i < fields.length; i++) {
        FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(fields[i]);
        if (fm != null && fm.getFinalField() != null) {
          fieldNames[i] = fm.getFinalField().fieldName;
        }
      }

      String[] sortFieldNames = new String[sortFields.length];
      for (int i = 0; i < sortFields.length; i++) {
        FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(sortFields[i]);
        if (fm != null && fm.getFinalField() != null) {
          sortFieldNames[i] = fm.getFinalField().fieldName;
        }
      }

      // Criteria get their final Field from the FSM; unmapped ones keep the field they already
      // had.
      for (int i = 0; i < criteria.length; i++) {
        FieldMapping fm = serverParent.getFSM(uniqueCollectionID).getFieldMapping(criteria[i].fieldMapping);
        if (fm != null) {
          criteria[i].field = fm.getFinalField();
        }
      }

      UcbSupportConnector ucbConnector = getUcbSupportConnector();
      Vector results;
      // Free text is used only when at least one string was sent.
      if (freeTextCount > 0) {
        results = ucbConnector.doFreeTextThumbnailQuery(groupID, fieldNames, freeText, sortFieldNames, start, number);
      }
      else {
        results = ucbConnector.doThumbnailQuery(groupID, fieldNames, criteria, sortFieldNames, start, number);
      }

      // The total is read from the same connector after the query, so it describes this search.
      int totalRecords = ucbConnector.getTotalRecords();
      // Reply: the total record count, the number of thumbnails in this page, then each result.
      oos.writeInt(totalRecords);

      int totalThumbs = results.size();

      oos.writeInt(totalThumbs);

      if (totalThumbs > 0) {
        for (int i = 0; i < results.size(); i++) {
          InsightSmartClientResults iscr = (InsightSmartClientResults)results.elementAt(i);
          oos.writeObject(iscr);
        } // end for each result
      } // end if have thumbs

      oos.flush();
    }
    catch (Exception exc) {
      debugOut("Exception in getUcbThumbnails(): " + exc + ".");
    }
  }



  ////////////////////////////////////////////////////////////////////////////////
  /////////// MEDE /////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  protected void isMedeEnabled() {

    debugOut("in isMedeEnabled().");
    try {
      oos.writeBoolean(serverParent.MEDE_ENABLED);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in isMedeEnabled():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  protected void getMedeCommitLevels() {

    debugOut("in getMedeCommitLevels().");
    try {

      Integer uniqueCollectionID = getRequestUniqueCollectionID();
      // The client's privileges object is filled with both commit approval levels for the
      // collection and sent back.
      MedePrivileges privs = (MedePrivileges)request.getObjectParam("MEDE_PRIVS");
      MedeConnector backend = serverParent.getMedeConnector();
      privs.setInvertedCommitLevel(backend.getInvertedCommitApprovalLevel(uniqueCollectionID));
      privs.setSourceCommitLevel(backend.getSourceCommitApprovalLevel(uniqueCollectionID));
      oos.writeObject(privs);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMedeCommitLevels():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  protected void getMedePrivileges() {

    debugOut("in getMedePrivileges().");

    try {

      int profileID = request.getIntegerParam("PROFILE_ID");
      int userCollection = request.getIntegerParam("USER_COLLECTION");
      InsightUser user = (InsightUser)request.getObjectParam("USER");

      // Sent unchanged when Mede is disabled: approval level -1, user ID -1, permissions 0.
      int approvalLevel = -1;
      int medeUserID = -1;
      int permissions = 0;

      if (serverParent.MEDE_ENABLED) {

        MedeConnector backend = serverParent.getMedeConnector();
        approvalLevel = backend.getApprovalLevel(profileID, userCollection);
        medeUserID = backend.getInsightUserID(user);
        permissions = backend.getMedePermissions(profileID, userCollection);
      }

      // Three ints in fixed order: approval level, Mede user ID, permissions.
      oos.writeInt(approvalLevel);
      oos.writeInt(medeUserID);
      oos.writeInt(permissions);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getMedePrivileges():\n" + InsightUtilities.getStackTrace(exc));
    }
  }



  protected void getEntityTypes() {

    debugOut("in getEntityTypes().");

    try {

      // An empty list is sent when Mede is disabled.
      List entityTypes = new Vector(0);
      Integer uniqueCollectionID = getRequestUniqueCollectionID();

      if (serverParent.MEDE_ENABLED) {

        MedeConnector backend = serverParent.getMedeConnector();
        entityTypes = backend.getEntityTypes(uniqueCollectionID);
      }

      oos.writeObject(entityTypes);
      oos.flush();
    }
    catch (Exception exc) {

      debugOut("Exception in getEntityTypes():\n" + InsightUtilities.getStackTrace(exc));
    }
  }


	/**
	 * A smarter version of getEntityTypeRelationships() that obtains its
	 * list of entity relationships from the Media Entity Database.
	 */
	protected void getEntityTypeRelationships()
	{
		debugOut("in getEntityTypeRelationships().");

		try
		{
			List entityTypeRelationships = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				// The collection ID is resolved only when Mede is enabled.
				Integer uniqueCollectionID = getRequestUniqueCollectionID();
				MedeConnector backend = serverParent.getMedeConnector();

				entityTypeRelationships = backend.getEntityTypeRelationships(uniqueCollectionID);

				// Add a dummy relationship if we got none, but only for later version clients
				// that know how to handle dummy RelatedEntityIDs.  InsightRequest has all we need.
				//
				if (InsightUtilities.isEmpty(entityTypeRelationships) &&
					(InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3,50,20), 8)))
				{
					// add a dummy entry
					if (entityTypeRelationships == null) { entityTypeRelationships = new Vector(1); }

					// Added only when the backend returned nothing and the client passes the
					// 3.50.20 check; other clients get the empty result.
					entityTypeRelationships.add(new EntityRelationship(-1000, -1001, -1, -1));
				}
			}

			debugOut("Sending relationships: " + entityTypeRelationships);
			oos.writeObject(entityTypeRelationships);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityTypeRelationships():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of getEntities() that obtains the entities from the Media
	 * Entity Database.
	 */
	protected void getEntities()
	{
		debugOut("in getEntities().");

		try
		{
			// get the entity keys from the request
			List entityKeys = (List)request.getObjectParam("ENTITIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List entities = new Vector(0);
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				// The client's entity keys are fetched in one call; the list stays empty when Mede
				// is disabled.
				entities = backend.getEntities(uniqueCollectionID, entityKeys, true, false);
			}
			oos.writeObject(entities);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of getEntity() that obtains the entities from the Media
	 * Entity Database.
	 */
	protected void getEntity()
	{
		debugOut("in getEntity().");

		try
		{
			// get the entity type ID and entity ID values
		 	// from the formatted response
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// get the entity from the database,
			// using the entity type ID, and the entity ID
			Entity entity = null;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				// null is written when Mede is disabled.
				entity = backend.getEntity(uniqueCollectionID, entityTypeID, entityID);
			}
			// send the entity back to the client
			oos.writeObject(entity);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of getEntityByFieldValue() that obtains the entity from the
	 * Media Entity Database.
	 */
	protected void getEntityByFieldValue()
	{
		debugOut("in getEntityByFieldValue().");

		try
		{
			// get the entity type ID, the field ID, and the value
			// from the formatted response
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// get the entity from the database
			Entity entity = null;
			// The backend sets the total match count here while returning a single entity.
			MutableInteger resultCnt = new MutableInteger();
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				entity = backend.getEntityByFieldValue(
					uniqueCollectionID, entityTypeID, fieldID, value, resultCnt);
			}
			// send the total found, then the entity back to the client
			oos.writeInt(resultCnt.getValue());
			// The count precedes the entity; with Mede disabled the count is the MutableInteger's
			// initial value and the entity is null.
			oos.writeObject(entity);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of getEntitiesByFieldValue() that obtains the entities
	 * from the Media Entity Database.
	 */
	protected void getEntitiesByFieldValue()
	{
		debugOut("in getEntitiesByFieldValue().");

		try
		{
			// get the entity type ID, the field ID, the value,
			// the start, and the length values from the formatted response
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int fieldID = request.getIntegerParam("FIELD_ID");
			String value = request.getStringParam("VALUE");
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List entities = null;
			MutableInteger resultCnt = new MutableInteger();
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				// START and LENGTH page the matches, and resultCnt receives the total.
				entities = backend.getEntitiesByFieldValue(uniqueCollectionID, entityTypeID, fieldID,
					value, start, length, resultCnt);
			}
			// send the total found, then the list of entities back to the servlet
			oos.writeInt(resultCnt.getValue());
			oos.writeObject(entities);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntitiesByFieldValue():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Returns the number of related entities of a given entity from the
	 * Media Entity Database.
	 */
	protected void getReferencedEntityCount()
	{
		debugOut("in getReferencedEntityCount().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int count = 0;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector mc = serverParent.getMedeConnector();
				count = mc.getReferencedEntityCount(entityTypeID, entityID);
			}

			debugOut("Received referenced entity count: " + count);
			oos.writeInt(count);
			oos.flush();  // send the data now
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getReferencedEntityCount():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Saves the imported media files through Trinity and sends back whether
	 * that succeeded, followed by the new media ID.
	 */
	protected void saveInscribeImportedMediaFiles()
	{
		debugOut("in saveInscribeImportedMediaFiles().");

		try
		{
			Vector mediaFiles = (Vector)request.getObjectParam("MEDIA_FILE_LIST");
			String vc_id = request.getStringParam("VCID");
			String initialGroup = request.getStringParam("INITIAL_GROUP_OPEN");
			int lpsID = request.getIntegerParam("LPS_ID");
			long mediaID = request.getLongParam("MEDIA_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// Starts at -1 and is sent as is unless the backend sets it.
			MutableLong newMediaID = new MutableLong(-1L);
			boolean success = false;

			if (serverParent.MEDE_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				// Requires both an enabled Mede and a TrinityConnector; otherwise false and -1 are
				// sent.
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					success = backend.saveInscribeImportedMediaFiles(
						uniqueCollectionID, mediaFiles, vc_id, initialGroup,
						lpsID, mediaID, newMediaID);
				}
			}

			// A boolean then a long, in that order.
			oos.writeBoolean(success);
			oos.writeLong(newMediaID.getValue());
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"saveInscribeImportedMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Obtains the LPS ID associated with the specified path from Trinity.
	 */
	protected void getLpsID()
	{
		debugOut("in getLpsID().");

		try
		{
			String lpsPath = request.getStringParam("LPS_PATH");
			boolean addIfNeeded = request.getBooleanParam("ADD_IF_NEEDED_FLAG");

			// -1 is sent when Mede is disabled or the backend is not a TrinityConnector.
			int lpsID = -1;

			if (serverParent.MEDE_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					lpsID = backend.getLpsID(lpsPath, addIfNeeded);
				}
			}

			oos.writeInt(lpsID);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getLpsID():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Returns a vector of SpsRecord objects representing all of
	 * the path records configured in the Trinity database.
	 * (the actual return object is List) */
	protected void getSpsRecords()
	{
		debugOut("in getSpsRecords().");

		try
		{
			List spsRecords = new Vector();

			InsightBackendConnector ibc = serverParent.getBackendConnector();

			// Not gated by MEDE_ENABLED, unlike the neighbouring handlers; any TrinityConnector
			// answers.
			if (ibc instanceof TrinityConnector)
			{
				TrinityConnector backend = (TrinityConnector)ibc;
				spsRecords = backend.getSpsRecords();

				// A null from the backend becomes an empty Vector.
				if (spsRecords == null) { spsRecords = new Vector(); }
			}

			oos.writeObject(spsRecords);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Implements the IMS_addSpsRecords() method */
	protected void addNewSpsRecords()
	{
		debugOut("in addNewSpsRecords().");

		try
		{
			List spsRecords = (List)request.getObjectParam("SPS_RECORDS");

			// -1 is sent when Mede is disabled or the backend is not a TrinityConnector.
			int spsNumber = -1;

			if (serverParent.MEDE_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					spsNumber = backend.addNewSpsRecords(spsRecords);
				}
			}

			oos.writeInt(spsNumber);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"addNewSpsRecords():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Attempts to lock an entity in the Media Entity Database.
	 */
	protected void getEntityLock()
	{
		debugOut("in getEntityLock().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");

			EntityLock lock = null;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				// The lock object, or null, is sent back.
				lock = backend.getEntityLock(entityTypeID, entityID, userID);
			}

			oos.writeObject(lock);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityLock():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Attempts to unlock an entity in the Media Entity Database.
	 */
	protected void unlockEntity()
	{
		debugOut("in unlockEntity().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");

			boolean unlocked = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				unlocked = backend.unlockEntity(entityTypeID, entityID, userID, true);
			}

			oos.writeBoolean(unlocked);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"unlockEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of saveEntity() that saves the changes to the Media Entity
	 * Database.
	 */
	protected void saveEntity()
	{
		debugOut("in saveEntity().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntityChangeList tracker =
				(EntityChangeList)request.getObjectParam("ENTITY_CHANGE_LIST");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			// The keeper starts after the parameters are read.
			ck.start();

			boolean saved = false;
			// Passed to the backend to be filled during the save and then sent to the client.
			Map entityIDChanges = new Hashtable();

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				saved = backend.saveEntityChanges(uniqueCollectionID, tracker,
						profileID, userCollection, entityIDChanges);

				// Immediate publishing follows a successful save when the server is configured for
				// it.
				if (saved && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();

			// The boolean, then the map.
			oos.writeBoolean(saved);
			oos.writeObject(entityIDChanges);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"saveEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of saveEntityChanges() that handles changes to the Media
	 * Entity Database.
	 */
	protected void saveEntityChanges()
	{
		debugOut("in saveEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// get the change list, profile, collection, user and lock flag values
		 	// from the formatted request
			List changes = (List)request.getObjectParam("ENTITY_CHANGE_LIST");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int userID = request.getIntegerParam("USER_ID");
			boolean verifyEntityLock = request.getBooleanParam("ENTITY_LOCK_FLAG");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			boolean saved = false;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				// The user ID and the lock flag are passed to the backend along with the change
				// list.
				saved = backend.saveEntityChanges(uniqueCollectionID, changes,
					profileID, userCollection, userID, verifyEntityLock);

				if (saved && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(saved);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"saveEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of deleteEntity() that handles deleting entities in the Media
	 * Entity Database.
	 */
	protected void deleteEntity()
	{
		debugOut("in deleteEntity().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// get the entity type ID, entity ID, user ID, profile ID, user collection, and
			// flag values from the formatted request
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			// DELETE_FLAG is passed to the backend as is.
			boolean delete = request.getBooleanParam("DELETE_FLAG");

			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			boolean succeeded = false;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();

				// FALSE for verifying entity lock
				succeeded = backend.deleteEntity(uniqueCollectionID, entityTypeID,
					entityID, userID, profileID, userCollection, delete, false);

				if (succeeded && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(succeeded);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"deleteEntity():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * A smarter version of importEntities() that inserts entities into the Media
	 * Entity Database.
	 */
	protected void importEntities()
	{
		debugOut("in importEntities().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// Started before the parameters are read.
			ck.start();

			int userID = request.getIntegerParam("USER_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			Collection entityList = (Collection)request.getObjectParam("ENTITIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			// Defaults to false; publishing happens only when this flag is set and the import
			// returned IDs, independent of the server's immediate publishing setting.
			boolean publish = request.getBooleanParam("PUBLISH_IMMEDIATELY", false);

			boolean succeeded = false;
			List newEntityIDs = null;
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				newEntityIDs = backend.importEntities(uniqueCollectionID, userID,
					profileID, userCollection, entityList);

				if (newEntityIDs != null && publish)
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			// The new entity IDs, or null, follow the keeper signal.
			oos.writeObject(newEntityIDs);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"importEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets a list of editors for a specific collection.
	 */
	protected void getEntityChangeUsers()
	{
		debugOut("in getEntityChangeUsers().");

		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int changeStatus = request.getIntegerParam("CHANGE_STATUS");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			int lastEditorUserID = request.getIntegerParam("EDITOR_ID");
			int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List users = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				users = backend.getEntityChangeUsers(uniqueCollectionID,
					profileID, userCollection, changeStatus, changeCategories,
					lastEditorUserID, approvalLevelMode);
			}

			oos.writeObject(users);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in " +
				"getEntityChangeUsers():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets a list of entity changes from the Media Entity Database.
	 */
	protected void getEntityChangeLists()
	{
		debugOut("in getEntityChangeLists().");

		ConnectionKeeper ck = null;

		try
		{
			// Do we need to start a ConnectionKeeper for this?
			if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5,10,18),
						 		7  /* equal or later than */))
			{
				// Only clients at 5.10.18 or later expect a keeper signal; older ones read the
				// list directly.
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			int userID = request.getIntegerParam("USER_ID");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int changeStatus = request.getIntegerParam("CHANGE_STATUS");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			int lastEditorUserID = request.getIntegerParam("EDITOR_ID");
			int approvalLevelMode = request.getIntegerParam("APPROVAL_LEVEL_MODE");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			List changeLists = new Vector(0);

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				changeLists = backend.getEntityChangeLists(uniqueCollectionID,
					entityTypeID, userID, profileID, userCollection, changeStatus,
					changeCategories, lastEditorUserID, approvalLevelMode);
			}

			if (ck != null) { ck.sendSuccess(); }

			oos.writeObject(changeLists);
			oos.flush();
		}
		catch (Exception exc)
		{
			if (ck != null) { ck.sendFailure(); }
			debugOut("Exception in " +
				"getEntityChangeLists():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Approves (or rejects) a list of entity changes with Media Entity Database.
	 */
	protected void approveEntityChanges()
	{
		debugOut("in approveEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			boolean approve = request.getBooleanParam("APPROVE_FLAG");
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID = request.getLongParam("ENTITY_ID");
			int userID = request.getIntegerParam("USER_ID");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			List changeIDs = (List)request.getObjectParam("CHANGE_IDS");
			int editorUserID = request.getIntegerParam("EDITOR_ID");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			boolean succeeded = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				// The same call handles both directions, chosen by APPROVE_FLAG.
				succeeded = backend.approveEntityChanges(uniqueCollectionID, approve,
					profileID, userCollection, entityTypeID, entityID, userID,
					changeCategories, changeIDs, editorUserID);

				if (succeeded && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollectionID, true);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(succeeded);
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"approveEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets the extra approval items for the specified change categories
	 * of the specified entity.
	 */
	protected void getApprovalExtraItems()
	{
		debugOut("in getApprovalExtraItems.");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			long entityID = request.getLongParam("ENTITY_ID");
			List changeCategories = (List)request.getObjectParam("CHANGE_CATEGORIES");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck.start();

			List retList = null;
			// With Mede disabled only the failure signal is sent.
			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				retList = backend.getApprovalExtraItems(uniqueCollectionID,
					entityID, changeCategories);

				ck.sendSuccess();
				oos.writeObject(retList);
				oos.flush();
			}
			else
				ck.sendFailure();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in " +
				"getApprovalExtraItems():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	/**
	 * Server-based ENTITY CHANGES method.<br><br>
	 * This will cancel the specified entity changes in Mede.
	 */
	protected void cancelEntityChanges()
	{
		debugOut("in cancelEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			int profID 							= request.getIntegerParam("PROFILE_ID");
			int userCollection 					= request.getIntegerParam("USER_COLLECTION");
			int entityTypeID					= request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID						= request.getLongParam("ENTITY_ID");
			List changeIDs 						= (List)request.getObjectParam("CHANGE_IDS");
			int editorUserID					= request.getIntegerParam("EDITOR_ID");
			Integer uniqueCollID				= getRequestUniqueCollectionID();

			ck.start();

			boolean mergeOK = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector mc = serverParent.getMedeConnector();
				mergeOK = mc.cancelEntityChanges(uniqueCollID, profID, userCollection, entityTypeID, entityID, changeIDs, editorUserID);
				if(mergeOK && serverParent.doingImmediateMedePublishing())
				{
					// Publishes with false here, whereas saves and deletes pass true.
					serverParent.publishImmediately(uniqueCollID, false);
				}
			}
			
			ck.sendSuccess();
			oos.writeBoolean(mergeOK);
			oos.flush();

		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	/**
	 * Server-based ENTITY CHANGES method.<br><br>
	 * This will cancel the specified rejected entity changes in Mede.
	 */
	protected void removeRejectedEntityChanges()
	{
		debugOut("in removeRejectedEntityChanges().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			int profID 							= request.getIntegerParam("PROFILE_ID");
			int userCollection 					= request.getIntegerParam("USER_COLLECTION");
			int entityTypeID					= request.getIntegerParam("ENTITY_TYPE_ID");
			long entityID						= request.getLongParam("ENTITY_ID");
			int userID							= request.getIntegerParam("USER_ID");
			List changeCategories				= (List)request.getObjectParam("CHANGE_CATEGORIES");
			List changeIDs 						= (List)request.getObjectParam("CHANGE_IDS");
			int editorUserID					= request.getIntegerParam("EDITOR_ID");
			Integer uniqueCollID				= getRequestUniqueCollectionID();

			ck.start();

			boolean mergeOK = false;

			if (serverParent.MEDE_ENABLED)
			{
				MedeConnector mc = serverParent.getMedeConnector();
				mergeOK = mc.cancelRejectedEntityChanges(	uniqueCollID, profID, userCollection, 
															entityTypeID, entityID, userID,
															changeCategories, changeIDs, editorUserID	);
				if(mergeOK && serverParent.doingImmediateMedePublishing())
				{
					serverParent.publishImmediately(uniqueCollID, false);
				}
			}

			ck.sendSuccess();
			oos.writeBoolean(mergeOK);
			oos.flush();

		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in removeRejectedEntityChanges():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	/**
	 * Generates a unique list of the values for a field.  This function will return CriterionValues.
	 */
	protected void getEntityUniqueList()
	{
		debugOut("in getEntityUniqueList().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			int entityTypeID 	    = request.getIntegerParam("ENTITY_TYPE_ID");
			Field field  			= (Field)(request.getObjectParam("FIELD"));
			int relationship        = request.getIntegerParam("RELATIONSHIP");
			Integer uniqueCollID	= getRequestUniqueCollectionID();

			String comparator = null;
			
			// As in getUniqueList, the comparator is read only when a relationship is set.
			if (relationship != FieldCriterion.NO_RELATIONSHIP)
			{
				comparator 			= request.getStringParam("COMPARATOR");
			}

			int threshold 			= request.getIntegerParam("THRESHOLD");

			ck.start();

			debugOut("Unique list, field [" + field.fieldDisplayName + ", " + field.fieldID + "], threshold: " + threshold);

            CriterionValue records[] = null;

			if(serverParent.MEDE_ENABLED)
            {
                MedeConnector mc = serverParent.getMedeConnector();

                records = mc.getUniqueList(uniqueCollID, entityTypeID, field, relationship, comparator, threshold);

                // The reply shape matches getUniqueList: success then false for null, or success,
                // true, the count and the values.
                if (records == null)
                {
                    ck.sendSuccess();
                    oos.writeBoolean(false);
                }
                else
                {
                    debugOut("" + records.length + " elements found.");

                    ck.sendSuccess();

                    oos.writeBoolean(true);
                    oos.writeInt(records.length);

                    for (int i = 0; i < records.length; i++)
                    {
                        oos.writeObject(records[i]);
                    }
                }

                oos.flush();
            }
            else
            {
            	// With Mede disabled only the failure signal is sent.
            	ck.sendFailure();
            }
		}
		catch (Exception e)
		{
			ck.sendFailure();
			debugOut("Exception in getUniqueList() [Time: " + System.currentTimeMillis() + "]:\n" + InsightUtilities.getStackTrace(e));
		}
	}

	
	/**
	 * Saves the given entity change lists, deletes the merged child entities and publishes the result.
	 */
	protected void doEntityMerge()
	{
		debugOut("in getEntityEquivalenceSearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			Integer uniqueCollID  				= getRequestUniqueCollectionID();
			int start 		    				= request.getIntegerParam("START");
			EntityEquivalenceQuery esq			= (EntityEquivalenceQuery)request.getObjectParam("ENTITY_EQUIVALENCE_QUERY");
			// A collection of EntityChangeList objects, each saved with its own call.
			Collection entityChangeList			= (Collection)request.getObjectParam("ENTITY_CHANGE_LIST");	// list of *lists* of changes
			Collection mergeChildEntities		= (Collection)request.getObjectParam("MERGE_CHILD_ENTITIES");
			int userCollection					= request.getIntegerParam("USER_COLLECTION");
			String sessionGroupName	   		   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey			= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP				= request.getStringParam("CLIENT_LOCAL_IP");
			String userName						= request.getStringParam("USER_NAME");
			int profID							= request.getIntegerParam("PROFILE_ID");
			int userID							= request.getIntegerParam("USER_ID");

			EntityEquivalenceQuery cachedEsq 	= null;
			UserGroupConnection ugc 			= null;

			ck.start();

			if (esq != null)
			{
				ugc = serverParent.getUserGroupConnection(
							sessionGroupName, sessionGroupCodeKey, this.clientIP,
							clientLocalIP, false, this.hostIP, userName, null,
							userCollection + "",
							null);

				if (ugc != null)
				{
					debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");

					cachedEsq = ugc.getThumbnailQueryCache().getEntityEquivalenceQuery();

					if (!(cachedEsq==null || cachedEsq.equals(esq)))
					{
						cachedEsq = null;
					}
				}
			}

			MedeConnector mc = serverParent.getMedeConnector();
			EquivalenceClass updatedClass = null;
			
			// Copied into an ArrayList before iterating.
			List entityChangeListAL = new ArrayList(entityChangeList);
			
			boolean mergeOK = false;
			
			if (entityChangeListAL.size() != 0)
			{
				Iterator it = entityChangeListAL.iterator();
				while (it.hasNext())
				{
					EntityChangeList ecl = (EntityChangeList)it.next();

					// Each change list is saved without the lock check; the first failure stops
					// the loop and leaves mergeOK false.
					mergeOK = mc.saveEntityChanges(uniqueCollID, ecl.getEntityChanges(), profID, userCollection, userID, false);
					if (!mergeOK)
						break;
				}
			}
			else
				mergeOK = true;
			
			if (mergeOK)
			{
				// Child entities are deleted only after every change list was saved; the first
				// failed delete stops the loop.
				Iterator it2 = mergeChildEntities.iterator();
				while (mergeOK && it2.hasNext())
				{
					Entity ent = (Entity)it2.next();
					mergeOK = mc.deleteEntity(uniqueCollID, ent.getEntityTypeID(), ent.getEntityID(), userID, profID, userCollection, true, true);
				}
			}
			
			// Publishes only when all saves and deletes succeeded; otherwise only the failure
			// signal goes out.
			if (mergeOK)
				serverParent.publishImmediately(uniqueCollID, true);
			else
			{
				ck.sendFailure();
				return;
			}

			ck.sendSuccess();
			// updatedClass is still null at this point, so the client receives null after the
			// success signal.
			oos.writeObject(updatedClass);  // may be null
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntityEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	
	/**
	 * Server-based ENTITY EQUIVALENCE SEARCH.
	 */
	protected void getEntityEquivalenceSearchResults()
	{
		debugOut("in getEntityEquivalenceSearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntityEquivalenceQuery cachedEsq = null;
			Integer uniqueCollID  		 		= getRequestUniqueCollectionID();
			int start 		    		 	= request.getIntegerParam("START");
			int length 		    			= request.getIntegerParam("LENGTH");
			EntityEquivalenceQuery esq			= (EntityEquivalenceQuery)request.getObjectParam("ENTITY_EQUIVALENCE_QUERY");
			int userCollection					= request.getIntegerParam("USER_COLLECTION");
			String sessionGroupName	   		   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey			= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP				= request.getStringParam("CLIENT_LOCAL_IP");
			String userName						= request.getStringParam("USER_NAME");

			ck.start();

			// A null query gets only the failure signal.
			if (esq != null)
			{
				UserGroupConnection ugc = serverParent.getUserGroupConnection(
							sessionGroupName, sessionGroupCodeKey, this.clientIP,
							clientLocalIP, false, this.hostIP, userName, null,
							userCollection + "",
							null);

				if (ugc != null)
				{
					debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");

					cachedEsq = ugc.getThumbnailQueryCache().getEntityEquivalenceQuery();

					// The cached query is reused only when it equals the incoming one; otherwise
					// the search is run again.
					if (!(cachedEsq==null || cachedEsq.equals(esq)))
					{
						cachedEsq = null;
					}
				}
				
				MedeConnector mc = serverParent.getMedeConnector();

				if (cachedEsq == null)
				{
					// The fresh results are stored on the incoming query, which then replaces the
					// connection's cached one.
					List esl = mc.doEntityEquivalenceSearch(uniqueCollID, esq);
					esq.setResults(esl);
					
					if (ugc != null)
					{
						ugc.getThumbnailQueryCache().setEntityEquivalenceQuery(esq);
					}
					
					cachedEsq = esq;
				}
				
				// The requested page is cut from the full results using the incoming query's sort
				// type.
				List resultsPaged = cachedEsq.getResults(start, length, esq.getPagingSortType());
				
				// Class data is filled in only for the page being sent.
				if (resultsPaged != null)
					mc.populateEntityEquivalenceClassData(uniqueCollID, resultsPaged);

				ck.sendSuccess();
				
				// Reply: the total result size, then the page, which may be null.
				oos.writeInt(cachedEsq.getResults().size());
				oos.writeObject(resultsPaged);  // may be null
				oos.flush();
			}
			else
				ck.sendFailure();
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntityEquivalenceSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Runs an entity search (or reuses the cached one) and sends back the requested page of results.
	 */
	protected void getEntitySearchResults()
	{
		debugOut("in getEntitySearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntitySearchQuery  esq 		= (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profID 					= request.getIntegerParam("PROFILE_ID");
			int userCollection     		= request.getIntegerParam("USER_COLLECTION");
			int start 					= request.getIntegerParam("START");
			int length 					= request.getIntegerParam("LENGTH");
			boolean incMediaFiles		= request.getBooleanParam("INCLUDE_MEDIA_FILES_FLAG");
			boolean entityIDsOnly		= request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
			boolean excludeSPS			= request.getBooleanParam("EXCLUDE_SPS");
			String sessionGroupName	   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey	= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP		= request.getStringParam("CLIENT_LOCAL_IP");
			String userName				= request.getStringParam("USER_NAME");
			Integer uniqueCollID  		 		= getRequestUniqueCollectionID();

			debugOut("ProfileID: " + profID + ", UserCollection: " + userCollection);
            debugOut("Start: " + start + ", Length: " + length);

			ck.start();

			if (serverParent.MEDE_ENABLED)
			{
                long totalTime = System.currentTimeMillis();
				List esl = new Vector(0);

				if (esq != null)
				{
                    long time  = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();

					EntitySearchQuery metaEsq = null;
					esl = null;

					UserGroupConnection ugc = serverParent.getUserGroupConnection(
								sessionGroupName, sessionGroupCodeKey, this.clientIP,
								clientLocalIP, false, this.hostIP, userName, null,
								userCollection + "",
								null);

					if (ugc != null)
					{
						debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
						// The connection's cache may already hold an equal query with its results.
						metaEsq = ugc.getThumbnailQueryCache().getEntitySearchQuery(esq);
					}

                    if (metaEsq == null)
					{
						// On a miss the search runs, its results and total are stored on the
						// query, and it becomes the only cached entity search for the connection.
						esl = mc.doEntitySearch(uniqueCollID, esq, null, entityIDsOnly);
						esq.setResults(esl);
						esq.setResultCount(mc.getTotalRecords());
						if (ugc != null)
						{
							ugc.getThumbnailQueryCache().clearEntitySearchQueries();   // just Entity Search
							ugc.getThumbnailQueryCache().addEntitySearchQuery(esq);
						}
						metaEsq = esq;
					}
                    else
                    {
                        // On a hit the cached query is used from here on.
                        esq = metaEsq;
                    }

                    debugOut("Do entity search time: " + (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();

					// Both start and length must be non-negative for paging; start 20 and length
					// 10 over 25 results sends results 20 to 24, five items. Otherwise all results
					// are sent.
					if (start > -1 && length > -1)
					{
						esl = esq.getResults();
						int esqSize = esl.size();
						esl = new Vector(length);
						for (int j = start; j < esqSize && esl.size() < length; ++j)
							esl.add(esq.getResults().get(j));
					}
					else
						esl = esq.getResults();

                    debugOut("Fetch requested page (" + start + ", " + length + ") time: " + (System.currentTimeMillis() - time));

					//if a result doesn't have media files, get them now, otherwise,
					//  don't remap them
					if (incMediaFiles)
					{
                        
                        time = System.currentTimeMillis();
						// Only results with no thumbnail files are passed for filling, in one
						// backend call.
						List esrsToFill = new Vector(esl != null ? esl.size() : 0);
						for (int j = 0; esl != null && j < esl.size(); ++j)
						{
							EntitySearchResult esr = (EntitySearchResult)esl.get(j);
							if (esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0)
								esrsToFill.add(esr);
						}

						mc.getEsrMediaFiles(esrsToFill, 0, profID, userCollection, excludeSPS);
                        
                        debugOut("Get ESR media files time: " + (System.currentTimeMillis() - time));
					}
				}

                debugOut("Total entity search time: " + (System.currentTimeMillis() - totalTime));
				ck.sendSuccess();

                debugOut("Total results size: " + (esq == null ? 0 : esq.getResultCount()));
                // Reply: the query's stored result count, then the page size, then each result.
                oos.writeInt(esq == null ? 0 : esq.getResultCount());

                debugOut("Page count size: " + (esl == null ? 0 : esl.size()));
                oos.writeInt(esl == null ? 0 : esl.size());

				for (int j = 0; esl != null && j < esl.size(); ++j)
				{
					oos.writeObject(esl.get(j)); // may be null
				}

				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getEntitySearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Runs an entity search (or reuses the cached one) and sends back the keys of all results.
	 */
	protected void getAllEntityKeys()
	{
		debugOut("in getAllEntityKeys().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			EntitySearchQuery  esq 		= (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
			int profID 					= request.getIntegerParam("PROFILE_ID");
			int userCollection     		= request.getIntegerParam("USER_COLLECTION");

			boolean entityIDsOnly		= request.getBooleanParam("ENTITY_IDS_ONLY_FLAG");
			String sessionGroupName	   	= request.getStringParam("SESSION_GROUP_NAME");
			String sessionGroupCodeKey	= request.getStringParam("SESSION_GROUP_CODE_KEY");
			String clientLocalIP		= request.getStringParam("CLIENT_LOCAL_IP");
			String userName				= request.getStringParam("USER_NAME");
			Integer uniqueCollID  				= getRequestUniqueCollectionID();

			debugOut("ProfileID: " + profID + ", UserCollection: " + userCollection);

			ck.start();

			if (serverParent.MEDE_ENABLED)
			{
                long totalTime = System.currentTimeMillis();
				List esl = new Vector(0);

				if (esq != null)
				{
                    long time  = System.currentTimeMillis();
					MedeConnector mc = serverParent.getMedeConnector();

					EntitySearchQuery metaEsq = null;
					esl = null;

					UserGroupConnection ugc = serverParent.getUserGroupConnection(
								sessionGroupName, sessionGroupCodeKey, this.clientIP,
								clientLocalIP, false, this.hostIP, userName, null,
								userCollection + "",
								null);

					if (ugc != null)
					{
						debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
						metaEsq = ugc.getThumbnailQueryCache().getEntitySearchQuery(esq);
					}

                    if (metaEsq == null)
					{
						esl = mc.doEntitySearch(uniqueCollID, esq, null, entityIDsOnly);
						esq.setResults(esl);
						esq.setResultCount(mc.getTotalRecords());
						if (ugc != null)
						{
							ugc.getThumbnailQueryCache().clearEntitySearchQueries();   // just Entity Search
							ugc.getThumbnailQueryCache().addEntitySearchQuery(esq);
						}
						metaEsq = esq;
					}
                    else
                    {
                        esq = metaEsq;
                    }

                    debugOut("Do entity search time: " + (System.currentTimeMillis() - time));
                    time = System.currentTimeMillis();

					// All results are used; no paging applies.
					esl = esq.getResults();
				}

                debugOut("Total entity search time: " + (System.currentTimeMillis() - totalTime));
				ck.sendSuccess();

                debugOut("Total results size: " + (esq == null ? 0 : esq.getResultCount()));
                // The stored result count is written, but keys are written one per entry in the
                // results list, so the two numbers come from different sources.
                oos.writeInt(esq == null ? 0 : esq.getResultCount());

                List allEntities = new Vector();

                debugOut("start packing up keys");

				for (int j = 0; esl != null && j < esl.size(); ++j)
				{
					EntitySearchResult esr = (EntitySearchResult)esl.get(j);
					// Each result is reduced to a key made of entity type ID and entity ID.
					EntityKeyWrapper ekw = new EntityKeyWrapper(esr.getEntityTypeID(), esr.getEntityID());
                    oos.writeObject(ekw);
				}

				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch (Exception exc)
		{
			ck.sendFailure();
			debugOut("Exception in getAllEntityKeys():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets the entity search result for a specific entity key.
	 */
	protected void getEntitySearchResult()
	{
		debugOut("in getEntitySearchResult().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// Get the parameters from the request.
			EntityKey reqEntityKey  = (EntityKey)request.getObjectParam("ENTITY_KEY");
			EntitySearchQuery smartESQ = (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");

			int reqProfileID = request.getIntegerParam("PROFILE_ID");
			int reqUserCollection = request.getIntegerParam("USER_COLLECTION");

			String reqSessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
			String reqSessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String reqClientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
			String reqUserName = request.getStringParam("USER_NAME");
			Integer reqUniqueCollectionID = getRequestUniqueCollectionID();
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");

			EntitySearchResult esr = null;

			debugOut("Get: EntityTypeID: " + reqEntityKey.getEntityTypeID() +
					 ", EntityID: " + reqEntityKey.getEntityID() +
					 ", ProfileID: " + reqProfileID + ", UserCollection: " + reqUserCollection);

			ck.start();

			if(serverParent.MEDE_ENABLED)
			{
				long currTime;
				long esTime = System.currentTimeMillis();		// Entity Search time
				EntitySearchQuery resESQ = null;
	
				if(smartESQ != null)
				{
					currTime = System.currentTimeMillis();

					// Get a reference to the backend connector.
					MedeConnector backend = serverParent.getMedeConnector();

					// Search the user group thumbnail cache first for the existing ESR.
					UserGroupConnection ugc = serverParent.getUserGroupConnection(reqSessionGroupName, reqSessionGroupCodeKey, clientIP, reqClientLocalIP, false, hostIP, reqUserName, null, reqUserCollection + "" , null);

					// Only the cached search of this connection is consulted before falling back
					// to the backend.
					if(ugc != null)
					{
						debugOut("Searching for ESQ in user group connection in [" + ugc.getGroupName() + ", " + ugc.getIPAddress() + "].");
	
						// Get the cache copy of the ESQ.
						resESQ = ugc.getThumbnailQueryCache().getEntitySearchQuery(smartESQ);
					}
	
					// Do we have a cache copy of the ESQ?
					if(resESQ != null)
					{
						// Use the cache ESQ instead of the one supplied.
						smartESQ = resESQ;
						// Ignore the collection key, otherwise the indexOf() will fail because of the collection key will be different.
						((EntityKeyWrapper)reqEntityKey).setIgnoreCollectionKey(true);
						// Search for the ESR.
						int index = ((Vector)smartESQ.getResults()).indexOf(reqEntityKey);
	
						// Successful search.
						if(index > -1)
						{
							// Get the ESR.
							esr = (EntitySearchResult)((Vector)smartESQ.getResults()).get(index);
							// The cached result is reused; its media files are filled in below if
							// it has none.
							debugOut("Found the ESR in the cache.");
	
							// The ESR found in the cache does not have any media file information.
							if(esr.getThumbnailFiles() == null || esr.getThumbnailFiles().size() == 0)
							{
								debugOut("No thumbnails defined for the ESR.");
	
								// Create the list of ESR's.
								List esrsToFill = new Vector(1);
								// A one-element list is enough, since the backend fills media
								// files for each listed result.
								esrsToFill.add(esr);
	
								// Get the media file information.
								backend.getEsrMediaFiles(esrsToFill, 0, reqProfileID, reqUserCollection, excludeSPS);
	
								debugOut("Get ESR media files time: " + (System.currentTimeMillis() - currTime));
							}
						}
					}
	
					// The ESR is not located in the cache.
					if(esr == null)
					{
						// When the cache had no match, the backend builds the result for just this
						// key.
						debugOut("ESR not found, reconstructing.");
	
						// Create a list of 1 entity key.
						Vector keyList = new Vector(1);
						keyList.add(reqEntityKey);
	
						// Get the one ESR.
						List results = backend.getEntitySearchResults(reqUniqueCollectionID, smartESQ, reqProfileID, reqUserCollection, -1, -1, keyList, true, false, excludeSPS);
	
						if(results != null && results.size() > 0)
						{
							// Only the first returned result is used.
							esr = (EntitySearchResult)(((Vector)results).firstElement());
						}
					}

					debugOut("Do entity search time: " + (System.currentTimeMillis() - currTime));

					currTime = System.currentTimeMillis();
				}

				debugOut("Total entity search time: " + (System.currentTimeMillis() - esTime));
	
				ck.sendSuccess();
				// The result, or null, follows the success signal.
				oos.writeObject(esr);
				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in getEntitySearchResult():\n" +
						InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Gets the results to a specific media search query.
	 * 
	 * @see MedeConnector#getMediaSearchResults(Integer, MediaSearchQuery, int, int, int, int, EntitySearchQuery, boolean)
	 */
	protected void getMediaSearchResults()
	{
		debugOut("in getMediaSearchResults().");

		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			MediaSearchQuery msq = (MediaSearchQuery)request.getObjectParam("MEDIA_SEARCH_QUERY");
	
			int reqProfileID = request.getIntegerParam("PROFILE_ID");
			int reqUserCollection = request.getIntegerParam("USER_COLLECTION");
	
			int start = request.getIntegerParam("START");
			int length = request.getIntegerParam("LENGTH");
	
			EntitySearchQuery esq = (EntitySearchQuery)request.getObjectParam("ENTITY_SEARCH_QUERY");
			boolean excludeSPS = request.getBooleanParam("EXCLUDE_SPS");
	
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
	
			debugOut("ProfileID: "	 + reqProfileID + ", UserCollection: " + reqUserCollection);
			debugOut("Start: " + start + ", Length: " + length);

			ck.start();

			if(serverParent.MEDE_ENABLED)
			{
				// Get a ref to the backend connector.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the result page.
				List requestedPage = null;
	
				long currTime = System.currentTimeMillis();
	
				// The backend pages the media search itself using start and length, with the
				// entity query as context.
				requestedPage = backend.getMediaSearchResults(uniqueCollectionID, msq, reqProfileID, reqUserCollection, start, length, esq, excludeSPS);
	
				debugOut("Total media search time: " + (System.currentTimeMillis() - currTime));
	
				ck.sendSuccess();
	
				// Write back the total results size.
				debugOut("Total results size: " + backend.getTotalRecords());
				// The total is read from the backend after the call, followed by the page size and
				// each record.
				oos.writeInt(backend.getTotalRecords());
	
				// Write back the page count.
				debugOut("Page count size: " + (requestedPage == null ? 0 : requestedPage.size()));
				oos.writeInt(requestedPage == null ? 0 : requestedPage.size());
	
				// Write back the individual page records.
				for(int i=0; requestedPage != null && i < requestedPage.size(); i++)
				{
					oos.writeObject(requestedPage.get(i));
				}
	
				oos.flush();
			}
			else
			{
				ck.sendFailure();
			}
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in getMediaSearchResults():\n" + InsightUtilities.getStackTrace(exc));
		}

	}

	
	
	/**
	 * Check for a data value in the database using the metadata field and entity type ID as criteria.
	 * 
	 * Value of the metadata field we are looking for in the database.
	 * Metadata Field to get the value from.
	 * Entity Type of the metadata field.
	 * 
	 * @see MedeConnector#isValueInValueList(Integer, String, int, int)
	 */
	protected void isValueInValueList()
	{
		debugOut("in isValueInValueList().");

		try
		{
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
	
			int fieldID = request.getIntegerParam("FIELD_ID");
	
			String value = request.getStringParam("VALUE");
	
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
	
			// false is sent when Mede is disabled.
			boolean foundValue = false;
	
			if(serverParent.MEDE_ENABLED)
			{
				// Get the backend connector to the backend.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the return value.
				foundValue = backend.isValueInValueList(uniqueCollectionID, value, fieldID, entityTypeID);
			}
	
			// Return the found value.
			oos.writeBoolean(foundValue);
	
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in isValueInValueList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	/**
	 * Gets all fields for an entity type from the database.
	 * Entity Type of the metadata fields.
	 * 
	 * @see MedeConnector#getEntityTypeFields(int)
	 */
	protected void getEntityTypeFields()
	{
		debugOut("in getEntityTypeFields().");

		try
		{
			// Get the entity type ID from the request.
			int entityTypeID = request.getIntegerParam("ENTITY_TYPE_ID");
	
			// Initialize the return value.
			List fields = new Vector();
	
			// Get the database entity record.
			if(serverParent.MEDE_ENABLED)
			{
				// Get the backend connector.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the field values.
				fields = backend.getEntityTypeFields(entityTypeID);
			}
	
			// Send the fields back.
			oos.writeObject(fields);
	
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getEntityTypeFields():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	/**
	 * Used to check for duplicate EntityKeys in the database when adding a new entity.
	 * Entity to check for duplication.
	 * 
	 * @see MedeConnector#getKeysOfDuplicateEntities(Integer, Entity)
	 */
	protected void getKeysOfDuplicateEntities()
	{
		debugOut("in getKeysOfDuplicateEntities().");

		try
		{
			// Get the request objects.
			Entity entity = (Entity)request.getObjectParam("ENTITY");
	
			// Get the request parameters.
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
	
			// Used only to time the duplicate lookup for the debug log.
			long timer = System.currentTimeMillis();
	
			// Initialize the return value.
			List entityDupes = new Vector(0);
	
			if(serverParent.MEDE_ENABLED)
			{
				// Get a ref to the backend connector.
	            MedeConnector backend = serverParent.getMedeConnector();
	
	            // Get the entity dupes.
	            entityDupes = backend.getKeysOfDuplicateEntities(uniqueCollectionID, entity);
			}
	
			debugOut("Get duplicate entity keys time: " + (System.currentTimeMillis() - timer));
	
			// Send back the entity keys list.
			oos.writeObject(entityDupes);
	
			oos.flush();
		}
		catch(Exception exc)
		{
			debugOut("Exception in getKeysOfDuplicateEntities():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	/**
	 * Check whether the catalog template name specified is already in use or not.
	 * Catalog template name to check.
	 * 
	 * @see MedeConnector#getCatalogTemplates()
	 */
	@SuppressWarnings("unchecked")
	protected void isCatalogTemplateNameUnique()
	{
		debugOut("in isCatalogTemplateNameUnique()");
		try
		{
			// All catalog templates.
			Set templates = null;
			// Contains the result of the check.
			boolean rc = true;
			// Get a ref to the backend connector.
			if(serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				templates = backend.getCatalogTemplates();
				// The name counts as taken when any template's name matches exactly, letter case
				// included, so "Photo" and "photo" differ. With no template set, or with Mede
				// disabled, false is sent.
				if(templates != null)
				{
					// Get the template name being tested from the request.
					String testName = request.getStringParam("CATALOG_TEMPLATE_NAME");
					// Iterate through all templates.
					for(Iterator it = templates.iterator(); it.hasNext(); )
					{
						// Retrieve the template.
						BaseTemplate temp = (BaseTemplate)it.next();
						// Check the name.
						if(temp.getTemplateName().equals(testName))
							rc = false;
					}
		        }
		        else
		        {
		        	rc = false;
		        }
	        }
	        else
	        {
	        	rc = false;
	        }
	        // Write the result of the check.
	        oos.writeBoolean(rc);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in isCatalogTemplateNameUnique():\n" + InsightUtilities.getStackTrace(exc));
        }
	}

	
	/**
	 * Gets the catalog templates objects from the server database.
	 * 
	 * @see MedeConnector#getCatalogTemplates()
	 */
	@SuppressWarnings("unchecked")
	protected void getCatalogTemplates()
	{
		debugOut("in getCatalogTemplates()");
		try
		{
			// Get a ref to the backend connector.
			Set templates = null;
	
			if(serverParent.MEDE_ENABLED)
			{
				MedeConnector backend = serverParent.getMedeConnector();
				// null is sent when Mede is disabled.
				templates = backend.getCatalogTemplates();
			}
	        // Write the catalog template objects.
	        oos.writeObject(templates);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getCatalogTemplates():\n" + InsightUtilities.getStackTrace(exc));
        }
	}

	
	/**
	 * Saves the catalog template in the request to the database.
	 * 
	 * @see MedeConnector#saveCatalogTemplate(BaseTemplate)
	 */
	protected void saveCatalogTemplate()
	{
		debugOut("in saveCatalogTemplate()");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			// Started before the template is read.
			ck.start();

			// Get the BaseTemplate to save.
			BaseTemplate template = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
			boolean rc = false;
			if(serverParent.MEDE_ENABLED)
			{
				// getting the saved object from database (so IDs set and known)
				synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
				{
			        final MedeConnector connector = serverParent.getMedeConnector();
			        rc = connector.saveCatalogTemplate(template);
			        // The reloaded template replaces the client's in the reply, even when the save
			        // returned false.
			        template = connector.getCatalogTemplate(template.getTemplateID());
			        Runnable r = new Runnable()
			        {
			        	public void run()
			        	{
					        FieldStandardsManager.setFieldPoolUpToDate(false);
					        MedeConnector.rebuildFieldPool(connector);
			        	}
			        };
			        // The Runnable is run directly on this thread, inside the field pool lock, so
			        // the pool is rebuilt before the reply goes out.
			        r.run();
				}
			}
			ck.sendSuccess();

			oos.writeBoolean(rc);
			oos.writeObject(template);
			oos.flush();
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in saveCatalogTemplate():\n" + InsightUtilities.getStackTrace(exc));
		}
	}


	/**
	 * Updates the current catalog template in the request in the database.
	 * 
	 * @see MedeConnector#updateCatalogTemplate(BaseTemplate, BaseTemplate)
	 */
	protected void updateCatalogTemplate()
	{
		debugOut("in updateCatalogTemplate()");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();

			// Get the BaseTemplate to save.
			BaseTemplate template = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
			BaseTemplate origTemplate = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE_ORIG");
			boolean rc = false;
			if(serverParent.MEDE_ENABLED)
			{
				// getting the saved object from database (so IDs set and known)
				synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
				{
				    final MedeConnector connector = serverParent.getMedeConnector();
					// Both the new and the original template go to the backend.
					rc = connector.updateCatalogTemplate(template, origTemplate);
				    template = connector.getCatalogTemplate(template.getTemplateID());
			        Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            FieldStandardsManager.setFieldPoolUpToDate(false);
                            MedeConnector.rebuildFieldPool(connector);
                        }
                    };
                    // As in saveCatalogTemplate, the pool is rebuilt inline before the reply.
                    r.run();
				}
			}
			ck.sendSuccess();

			oos.writeBoolean(rc);
			oos.writeObject(template);
			oos.flush();
		}
		catch(Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in updateCatalogTemplate():\n" + InsightUtilities.getStackTrace(exc));
		}

	}

	
	/**
	 * Deletes the given catalog template from the database.
	 * 
	 * @see MedeConnector#deleteCatalogTemplate(BaseTemplate)
	 */
	protected void deleteCatalogTemplate()
	{
		debugOut("in deleteCatalogTemplate().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);

		try
		{
			ck.start();

			BaseTemplate template = (BaseTemplate)request.getObjectParam("CATALOG_TEMPLATE");
			boolean rc = false;
			if(serverParent.MEDE_ENABLED)
			{
				synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
				{
					final MedeConnector connector = serverParent.getMedeConnector();
					rc = connector.deleteCatalogTemplate(template);
			        Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            FieldStandardsManager.setFieldPoolUpToDate(false);
                            MedeConnector.rebuildFieldPool(connector);
                        }
                    };
                    // The field pool is rebuilt inline after the delete, under the same lock.
                    r.run();
				}
			}
			ck.sendSuccess();

			oos.writeBoolean(rc);
			oos.flush();
		}
		catch(Exception e)
		{
			ck.sendFailure();
			debugOut("exception in openClientSideGroup().");
		}
	}

	
	/**
	 * Gets the names of all standards in the database.
	 */
	protected void getStandardNames()
	{
		debugOut("in getStandardNames()");
		try
		{
			// Get a ref to the backend connector.
			Set rc = null;

			// Not gated by MEDE_ENABLED; the names are read under the field pool lock.
			synchronized(FieldStandardsManager.FIELD_POOL_LOCK)
			{
				MedeConnector connector = serverParent.getMedeConnector();
				rc = connector.getAllStandardNames();
			}
	        // Write the standard names
	        oos.writeObject(rc);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getStandardNames():\n" + InsightUtilities.getStackTrace(exc));
        }
	}

	
	/**
	 * Determines the Collections dependant on the given catalog template and returns them in a list.
	 * 
	 * @see MedeConnector#getDependentCollections(int)
	 */
	protected void getDependentCollections()
	{
		debugOut("in getDependentCollections()");

		try
		{
			// Get the catalog template ID from the request.
			int baseTemplateID = request.getIntegerParam("CATALOG_TEMPLATE_ID");
	
			// Initialize the return object.
			List collections = new Vector();
	
			// Get the database records.
			if(serverParent.MEDE_ENABLED)
			{
				// Get a ref to the backend connector.
				MedeConnector backend = serverParent.getMedeConnector();
	
				// Get the dependent collections.
				collections = backend.getDependentCollections(baseTemplateID);
			}
	
			// Send the list of collections back.
			oos.writeObject(collections);
	        oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getDependentCollections():\n" + InsightUtilities.getStackTrace(exc));
        }
	}

	
	/**
	 * Sends the collection building template to the client.
	 */
	protected void getCollectionBuildingTemplate()
	{
		debugOut("in getCollectionBuildingTemplate");
		// Fetched outside the try; the template, possibly null, is the only reply.
		CollectionBuildingTemplate template = serverParent.getCollectionBuildingTemplate();

		try
		{
			oos.writeObject(template);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getCollectionBuildingTemplate():\n" + InsightUtilities.getStackTrace(e));
		}
	}

	
	/**
	 * Saves the collection building object data to the server.
	 */
	protected void saveCollectionBuildingObject()
	{
		debugOut("in saveCollectionBuildingObject().");
		ConnectionKeeper ck = new ConnectionKeeper(oos);
		
		try
		{
			ck.start();
			// Get the request objects and parameters.
			CollectionBuildingObject cbo = (CollectionBuildingObject)request.getObjectParam("PERSONAL_COLLECTION");
			// Read before any null check, so the object must be present in the request.
			boolean isTemporary = cbo.isTemporary();
			boolean isVirtual = cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE);

			boolean success = false;

			// Personal collections are saved only when the server enables them; other collection
			// types always proceed.
			if(!cbo.isPersonalCollection() || serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
				// Get a reference to the backend connector.
				MedeConnector ibc = serverParent.getMedeConnector();
	
				// Make sure that we do have a collection to save.
				if(cbo != null && cbo.getTCI() != null)
				{
		            // Stays true unless a new or renamed collection clashes with an existing name.
		            boolean validCollectionName = true;
		            // Synchronized so collection names aren't duplicated.
		            synchronized(cbo.getClass())
		            {
						// Verify that the saved collection name is unique.
		                if(isTemporary || cbo.isCollectionNameModified())
		                {
		                    // Master collections may not share a name with any collection or any
		                    // standard; other types only with a collection.
		                    if(cbo.getCollectionType().equals(CollectionBuildingObject.MASTER_TYPE))
		                    {
		                        // Don't allow master type collections to have the same name as a standard.
		                        validCollectionName = !ibc.isCollectionNameInUse(cbo.getCollectionName()) && !ibc.getAllStandardNames().contains(cbo.getCollectionName());
		                    }
		                    else
		                    {
								validCollectionName = !ibc.isCollectionNameInUse(cbo.getCollectionName());
		                    }
		                }
	
						// Only save the collection if the name is valid.
		                if(validCollectionName)
		                {
							// Get the collection owner usergroup ID.
							int pcOwnerUserGroupID = -1;
							// The owner group comes from the session name and code key in the
							// collection info; -1 goes to the backend when none matches.
							UserGroup ug = serverParent.getUserGroup(cbo.getTCI().getPcOwnerSessionGroupName(), cbo.getTCI().getPcOwnerSessionCodeKey());
	
							if(ug != null)
							{
								pcOwnerUserGroupID = ug.getGroupID();
							}
	
							// Save the collection.
			                success = ibc.saveCollectionBuildingObject(cbo, serverParent.getThemeFileManager(), pcOwnerUserGroupID);
		                }
		            } // synchronized

		            // Only update the collection in the pools if this is a real collection.
		            if(success && !isVirtual && (isTemporary || cbo.isFieldStandardModified() || cbo.isMappingStandardsModified()))
		            {
						// Update the unique collection on the server.
	                    serverParent.updateUniqueCollection(cbo.getUniqueCollectionID());
		            }
				}
			}
			// Reply: success, collection ID, unique collection ID; then, for non-personal
			// collections, the group name and code key, plus the VCID for virtual ones.
			ck.sendSuccess();

			// Write the result back to the client.
			oos.writeBoolean(success);
			// Write the saved collection ID.
			oos.writeObject(cbo.getCollectionID());
			// Write the unique collection ID.
			oos.writeObject(cbo.getUniqueCollectionID());
	
			if(!cbo.isPersonalCollection())
			{
				// Send any data the client needs back for virtual or real collections.
	
				// Write the name of this collection.
				oos.writeObject(cbo.getCollectionUserGroupName()); // groupName
				oos.writeObject(cbo.getCollectionUserGroupCodeKey()); // codeKey
	
				// Send the virtual collection ID.
				if(isVirtual)
				{
					oos.writeObject(cbo.getVCID()); // vcid
				}
	
				// Update the usergroups and pools for the saved collection.
				if(isTemporary)
				{
	                // A new collection also refreshes the server's user groups and pools, after
	                // the reply objects are written but before the flush.
	                serverParent.updateUserGroupsAndPools(true);
				}
			}
			oos.flush();
		}
		catch (Exception exc)
		{
			ck.sendFailure();

			debugOut("Exception in saveCollectionBuildingObject():\n" + InsightUtilities.getStackTrace(exc));
		}
	}

	
	/**
	 * Check whether the Personal Collection Server is part of the license or not.
	 */
	protected void isLicensedPersonalCollectionServer()
	{
		debugOut("in isLicensedPersonalCollectionServer().");
		try
		{
			// Contains the result of the check.
			boolean rc = false;
			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			
	        // The answer depends only on the server's license flag; the session keys read above
	        // are not used.
	        if(serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER)
	        {
                oos.writeBoolean(true);
	        }
	        else
	        {
                oos.writeBoolean(false);
	        }
            oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in isLicensedPersonalCollectionServer():\n" + InsightUtilities.getStackTrace(exc));
        }
	}

	

	/**
	 * Checks whether a usergroup is able to create personal collections.
	 * 
	 * @see TrinityConnector#canCreatePersonalCollections(UserGroup)
	 */
	protected void canCreatePersonalCollections()
	{
		debugOut("in canEditPersonalCollections().");
		try
		{
			// Contains the result of the check.
			boolean rc = false;
			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			String user = request.getStringParam("INSIGHT_USER");

	        // Three checks must all pass: the server license, a TrinityConnector with a matching
	        // user group allowed to create collections, and, in named-user mode, a named user
	        // license for INSIGHT_USER.
	        if(serverParent.LICENSED_PERSONAL_COLLECTION_MANAGER)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
		        if( ibc instanceof TrinityConnector )
		        {
		            TrinityConnector backend = (TrinityConnector)ibc;
	
					// Get the user group.
					UserGroup ug = serverParent.getUserGroup(sessionName, sessionCodeKey);
	
					if(ug != null)
					{
						rc = backend.canCreatePersonalCollections(ug);
					}
		        }
			}
	        // See if this specific user has a named user license for the "Personal Collection Manager"
	        if(serverParent.LICENSED_NAMED_USER_MODE && rc)
	        {
	            InsightLicenseManager licenseManager = serverParent.getInsightLicenseManager();
	            InsightLicenseNamedUsers namedUsers = licenseManager.getLicenseNamedUserList();
	            rc = namedUsers.isLicensedPCNamedUser(user);
	        }
	        // Write the result.
            oos.writeBoolean(rc);
            oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(exc));
        }
	}

	

	/**
	 * Gets the personal collections the given user can see.
	 * 
	 * @see TrinityConnector#getPersonalCollections(InsightLicenseNamedUsers, InsightUser, int)
	 */
	protected void getPersonalCollections()
	{
		debugOut("in getPersonalCollections().");
		try
		{
			// Get the user from the request.
			InsightUser user = (InsightUser)this.request.getObjectParam("INSIGHT_USER");
			String sessionName = request.getStringParam("SESSION_GROUP_NAME");
			String sessionCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
			// Contains the resulting list of personal collections.
			List personalCollections = null;
	
			// null is sent when personal collections are disabled or the backend is not a
			// TrinityConnector.
			if(serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
	            // Get a reference to the backend connector.
	            InsightBackendConnector ibc = serverParent.getBackendConnector();
	            if( ibc instanceof TrinityConnector )
	            {
	                TrinityConnector backend = (TrinityConnector)ibc;
	                int userGroupID = -1;
	                UserGroup ug = serverParent.getUserGroup(sessionName, sessionCodeKey);
	                if(ug != null)
	                {
	                    userGroupID = ug.getGroupID();
	                }
					// The license's named user list and the user group ID are passed to the
					// backend with the user.
					personalCollections = backend.getPersonalCollections(serverParent.getInsightLicenseManager().getLicenseNamedUserList(), user, userGroupID);
	            }
			}
            oos.writeObject(personalCollections);
            oos.flush();
        }
        catch(Exception exc)
        {
        	debugOut("Exception in getPersonalCollections():\n" + InsightUtilities.getStackTrace(exc));
        }
	}



	/**
	 * Processes the requred publish or unpublish of the requested list of media file records.
	 * @param publish True when the list is to be published, false when it is to be unpublished.
	 */
	protected void publishMediaFiles(boolean publish)
	{
		debugOut(" in publishMediaFiles()");

		ConnectionKeeper ck = null;

		try
		{
			boolean rc = false;
			List mediaIDList = (List) request.getObjectParam("MEDIA_IDS");
			String groupName = request.getStringParam("GROUP_NAME");
			String vcID = request.getStringParam("VCID");

			final Integer uniqueCollectionID = getRequestUniqueCollectionID();

			if (request.getBooleanParam("WAIT_FOR_SERVER"))
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			TrinityConnector backend = (TrinityConnector)getBackendConnector();
			// The group is looked up by name; the two negative IDs excluded here skip the publish,
			// and false is sent.
			int groupID = backend.getGroupID(uniqueCollectionID, groupName, vcID);
			if ((groupID != -4) &&
			    (groupID != -3))
			{
				final List updateIDs = backend.publishMediaFiles(uniqueCollectionID, groupID, mediaIDList, publish);
				// A non-null list means success even when empty; a non-empty one clears the entity
				// caches and refreshes the thumbnail caches on a new thread.
				if (updateIDs != null)
				{
					rc = true;
					if (updateIDs.size() > 0)
					{
						serverParent.clearEntityCaches();

						Runnable r = new Runnable()
						{
							public void run()
							{
								serverParent.updateServerThumbnailCaches(uniqueCollectionID, updateIDs);
							}
						};
						new Thread(r).start();
					}
				}
			}

			if (ck != null)
				ck.sendSuccess();

			oos.writeBoolean(rc);
			oos.flush();

		}
		catch (Exception exc)
		{
			if (ck != null)
				ck.sendFailure();

			debugOut("Exception in publishMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Saves a list of media files for either the public or private collectio of a single user.
	 */
	protected void importMediaFiles()
	{
		debugOut("in savePersonalCollectionMediaFiles().");
		try
		{
			List mediaFiles = (List) request.getObjectParam("MEDIA_FILE_LIST");
			String vc_id = request.getStringParam("VCID");
			String initialGroup = request.getStringParam("INITIAL_GROUP_OPEN");
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			Entity newEntity = (Entity) request.getObjectParam("ENTITY");
			int lpsId = request.getIntegerParam("LPS_ID");

			long newID = -1;
			ImportMediaResult result = null;
			boolean sendID = false;

			InsightBackendConnector ibc = serverParent.getBackendConnector();
			if (ibc instanceof TrinityConnector)
			{
				// sendID picks the reply type: a bare long for clients passing the 5.10.12 check,
				// otherwise an ImportMediaResult object.
				sendID = InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 10, 12), 8);

				int currentCount = ((TrinityConnector)ibc).getCollectionMediaCount();
				boolean shouldWarn = false;
				// At or above a positive soft limit nothing is imported; older clients get a
				// result built with code 3 and newer ones get -1.
				if ((serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT > 0) && (currentCount >= serverParent.MAX_COLLECTION_MEDIA_COUNT_SOFT))
				{
					if (!sendID)
						result = new ImportMediaResult(3);
				}
				else
				{
					// Below the limit, the parent decides whether the warning code goes into the
					// result.
					shouldWarn = serverParent.shouldWarnAboutMediaCount(currentCount);
					// An entity means a personal collection import, done only when personal
					// collections are enabled; no entity means a plain import. An entity with
					// personal collections disabled imports nothing and leaves the ID at -1.
					if (serverParent.PERSONAL_COLLECTIONS_ENABLED && (newEntity != null))
					{
						newID = ((TrinityConnector)ibc).savePersonalCollectionMediaFiles(
								uniqueCollectionID, mediaFiles, vc_id, initialGroup, newEntity, lpsId);
					}
					else if (newEntity == null)
					{
						newID = ((TrinityConnector)ibc).importMediaFiles(uniqueCollectionID, mediaFiles, lpsId);
					}

					if (!sendID)
						result = new ImportMediaResult(newID, shouldWarn ? 2 : 0);
				}
			}

			// A backend other than TrinityConnector leaves sendID false, so a null result object
			// is sent.
			if (sendID)
				oos.writeLong(newID);
			else
				oos.writeObject(result);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in savePersonalCollectionMediaFiles():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Saves/updates the specified ObjectDataRecord.
	 */
	protected void saveObjectDataRecord()
	{
		debugOut("in saveObjectDataRecord().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			ObjectDataRecord objRecord = (ObjectDataRecord) request.getObjectParam("OBJECT_DATA_RECORD");

			boolean success = false;
			// The original object ID is sent back unless the save succeeded, in which case the
			// record's ID after the save is used.
			long objectID = objRecord.getObjectID();

			if (serverParent.PERSONAL_COLLECTIONS_ENABLED)
			{
				InsightBackendConnector ibc = serverParent.getBackendConnector();
				if (ibc instanceof TrinityConnector)
				{
					TrinityConnector backend = (TrinityConnector)ibc;
					success = backend.saveObjectDataRecord(uniqueCollectionID, objRecord, serverParent.getFSM(uniqueCollectionID));
					if (success)
						objectID = objRecord.getObjectID();
				}
			}

			oos.writeBoolean(success);
			oos.writeLong(objectID);
			oos.flush();

		} catch (Exception exc) {
			debugOut("Exception in saveObjectDataRecord():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Saves a CollectionUserGroupKey.
	 */
	protected void saveCollectionUserGroupKey()
	{
		debugOut("in saveCollectionUserGroupKey().");

		try
		{
			CollectionUserGroupKey key = (CollectionUserGroupKey)request.getObjectParam("COLLECTION_USER_GROUP_KEY");

			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();
			int rc = ibc.saveCollectionUserGroupKey(key);

			// A result of 0 sends the key back alone; any other result sends null followed by the
			// code, so the client reads one or two values depending on the first.
			if (rc == 0)
			{
				oos.writeObject(key);
			}

			else
			{
				oos.writeObject(null);
				oos.writeInt(rc);
			}

			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in saveCollectionUserGroupKey():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Get a list of Profile and session key IDs.
	 */
	protected void getCollectionProfileKeyList()
	{
		debugOut("in getCollectionProfileKeyList().");

		try
		{
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();
			oos.writeObject(ibc.getCollectionProfileKeyList(userCollection));
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getCollectionProfileKeyList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Get a list of User Group keys.
	 */
	protected void getCollectionUserGroupKeyList()
	{
		debugOut("in getCollectionProfileKeyList().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			int userCollection = request.getIntegerParam("USER_COLLECTION");

			TrinityConnector ibc = (TrinityConnector)serverParent.getBackendConnector();
			oos.writeObject(ibc.getCollectionUserGroupKeyList(uniqueCollectionID, userCollection));
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getCollectionUserGroupKeyList():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Kills and removes the specified user's system collection(s).
	 * If a virtual collection key is specified, only that virtual collection
	 * is deleted. Otherwise all of user's virtual and system collections are
	 * deleted.
	 */
	protected void deleteCollection()
	{
		debugOut("in deleteCollection().");

		ConnectionKeeper ck = null;
		// Clients at 5.10.15 or later get a keeper signal before the boolean; older ones get the
		// boolean alone.
		final boolean useConnectionKeeper =
			InsightVersion.compareVersions(request.getVersion(), new InsightVersion(5, 10, 15), 7);
		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID();
			CollectionKey cKey = request.getCollectionKeyParam();
			boolean success = false;

			if (useConnectionKeeper)
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			InsightBackendConnector ibc = serverParent.getBackendConnector();
			if (ibc instanceof TrinityConnector)
			{
				// remove the relevant collections according to the info
				// in the collectionKey param
				TrinityConnector backend = (TrinityConnector)ibc;
				// A key with a VCID other than NA deletes only that virtual collection; no key or
				// NA deletes the whole collection.
				if ((cKey != null) && (!cKey.getVCID().equals("NA")))
				{
					success = backend.deleteVirtualCollection(uniqueCollectionID, cKey);
				}
				else
				{
					success = backend.deleteCollection(uniqueCollectionID);

					// If there is Medē media for this collection, delete it
					TrinityCollectionInfo info = (TrinityCollectionInfo)request.getObjectParam("COLLECTION_INFO");
					// Media is deleted only after the collection itself was deleted and the client
					// sent collection info.
					if (success && info != null)
					{
						MedeSmartClient msc = getMedeSmartClient(info);
						if (msc != null)
						{
							try
							{
								msc.deleteCollectionMedia(info);
							}
							finally
							{
								// Connections are closed after the media delete, even when it
								// throws, if they are still good.
								if ((msc != null) && msc.isConnectionGood(info))
									msc.closeConnections();
							}
						}
					}
				}
			}

			if (useConnectionKeeper)
				ck.sendSuccess();
			oos.writeBoolean(success);
			oos.flush();
		}

		catch (Exception exc)
		{
			if (useConnectionKeeper && (ck != null))
				ck.sendFailure();

			debugOut("Exception in deletePersonalCollection():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Gets and opens a connection to the Medē server that is connected to given InsightSmart Studio collection.
	 * Returned SmartClient is ready for use.
	 * @param serverInfo - the Trinity server info object, which is required, along with the database for
	 * the collection, to establish the connection to the collection.
	 * @return Fully initialized Smart Client, or null if any step of initialization fails.
	 */
	public MedeSmartClient getMedeSmartClient(TrinityCollectionInfo serverInfo)
	{
		MedeSmartClient toReturn = new MedeSmartClient(serverInfo);
		if (toReturn != null)
		{
			// Returns the client only when its connections are good; callers get null otherwise
			// and skip the media deletion.
			if (toReturn.areConnectionsGood())
				return toReturn;
		}

		return null;
	}


	/**
	 * Get the Media Security Servlet base URL from the InsightSmartServer.
	 */
	protected void getMediaSecurityServletBaseUrl()
	{
		debugOut("in getMediaSecurityServletBaseUrl().");
		try
		{
			String baseUrl = null;
			baseUrl = serverParent.getMediaSecurityServletBaseUrl();
			oos.writeObject(baseUrl);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMediaSecurityServletBaseUrl():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Checks to see if the requested user is authorized to use Smart Collections
	 * and writes the result to the client.
	 */
	protected void authenticateStudioUser()
	{
		debugOut("in authenticateStudioUser");
		try
		{
			String userName = request.getStringParam("USER_NAME");
			// Requires a TrinityConnector; with another backend the cast throws and nothing is
			// written.
			boolean rc = ((TrinityConnector)getBackendConnector()).authenticateStudioUser(userName);
			oos.writeBoolean(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in authenticateStudioUser():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Gets the collection server privileges of the requested user
	 * and writes them to the client.
	 */
	protected void getCollectionServerPrivs()
	{
		debugOut("in getCollectionServerPrivs");
		try
		{
			String userName = request.getStringParam("USER_NAME");
			int rc = ((TrinityConnector)getBackendConnector()).getCollectionServerPrivs(userName);
			oos.writeInt(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getCollectionServerPrivs():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Gets basic list of all the available media batches for the collection
	 * and writes it to the client.
	 */
	protected void getMediaBatches()
	{
		debugOut("in getMediaBatches()");
		try
		{
			List rc = new ArrayList();
			Integer uniqueCollectionID = getRequestUniqueCollectionID();

			rc = ((TrinityConnector)getBackendConnector()).getMediaBatches(uniqueCollectionID);
			oos.writeObject(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getMediaBatches():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Gets the elements of the requested media batch.
	 */
	protected void getMediaBatchElements()
	{
		debugOut("in getMediaBatchElements()");
		try
		{
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");

			oos.writeObject(((TrinityConnector)getBackendConnector()).getMediaBatchElements(mediaBatchID));
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in getMediaBatchElements():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Deletes a media batch by id and writes whether it succeeded.
	 */
	protected void deleteMediaBatch()
	{
		debugOut("in deleteMediaBatch()");
		try
		{
			int mediaBatchID = request.getIntegerParam("MEDIA_BATCH_ID");
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();
			// The backend adds the IDs of the entities it changed to this set.
			final Set modifiedEntityIDs = new HashSet();

			boolean rc = ((TrinityConnector)getBackendConnector()).deleteMediaBatch(mediaBatchID, modifiedEntityIDs);
			// Caches are cleared and refreshed only when the delete succeeded and changed
			// entities.
			if (rc && modifiedEntityIDs.size() > 0)
			{
				serverParent.clearEntityCaches();

				Runnable r = new Runnable()
				{
					public void run()
					{
						// The set is copied into a list for the refresh, which runs on its own
						// thread.
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(modifiedEntityIDs));
					}
				};
				new Thread(r).start();
			}

			oos.writeBoolean(rc);
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("Exception in deleteMediaBatch():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	/**
	 * Deletes media records by id.
	 */
	protected void deleteMediaRecords()
	{
		debugOut("in deleteMediaRecords");

		ConnectionKeeper ck = null;

		try
		{
			final Set mediaIDs = (Set) request.getObjectParam("MEDIA_IDS");
			final Integer uniqueCollectionID = getRequestUniqueCollectionID();

			ck = new ConnectionKeeper(oos);
			ck.start();

			TrinityConnector connector = (TrinityConnector)getBackendConnector();
			// The entities linked to these media are found through IRENTITYMEDIAMAP before the
			// records are deleted.
			final Set unlinkedEntityIDs = connector.getLongIDSet(
				null, "IRENTITYMEDIAMAP", "EntityID", "MediaID", mediaIDs);

			((TrinityConnector)getBackendConnector()).deleteMediaRecords(mediaIDs);

			if ((unlinkedEntityIDs != null) && (unlinkedEntityIDs.size() > 0))
			{
				serverParent.clearEntityCaches();

				Runnable r = new Runnable()
				{
					public void run()
					{
						serverParent.updateServerThumbnailCaches(uniqueCollectionID, new ArrayList(unlinkedEntityIDs));
					}
				};
				new Thread(r).start();
			}

			// Only the keeper signal is sent; there is no boolean result.
			ck.sendSuccess();
			oos.flush();
		}

		catch (Exception exc)
		{
			debugOut("exception in deleteMediaRecords");
			ck.sendFailure();
		}
	}



	/**
	 * Saves or updates a media batch and writes the MediaBatch object, or
	 * null if the batch was unable to be saved or updated.
	 */
	protected void saveMediaBatch()
	{
		debugOut("in saveMediaBatch()");

		ConnectionKeeper ck = null;

		try
		{
			final MediaBatch batch = (MediaBatch)request.getObjectParam("MEDIA_BATCH");

			if (request.getBooleanParam("WAIT_FOR_SERVER"))
			{
				ck = new ConnectionKeeper(oos);
				ck.start();
			}

			// A null list means the save failed and null is sent; otherwise the batch object is
			// sent back.
			final List changedEntityIDs = ((TrinityConnector)getBackendConnector()).saveMediaBatch(batch);

			if (changedEntityIDs != null)
			{
				if (changedEntityIDs.size() > 0)
				{
					serverParent.clearEntityCaches();

					Runnable r = new Runnable()
					{
						public void run()
						{
							// The refresh uses the batch's own collection ID, not the request's.
							serverParent.updateServerThumbnailCaches(batch.getUniqueCollectionID(), changedEntityIDs);
						}
					};
					new Thread(r).start();
				}

				if (ck != null)
					ck.sendSuccess();
				oos.writeObject(batch);
				oos.flush();
			}
			else
			{
				if (ck != null)
					ck.sendSuccess();
				oos.writeObject(null);
				oos.flush();
			}

		}

		catch (Exception exc)
		{
			if (ck != null)
				ck.sendFailure();

			debugOut("Exception in saveMediaBatch():\n" + InsightUtilities.getStackTrace(exc));
		}
	}



	Integer getRequestUniqueCollectionID()
	{
		// Defaults to the session-group fallback.
		return getRequestUniqueCollectionID(true);
	}


	/**
	 * Returns the Unique Collection ID value if it is in the request, or the ID
	 * value from a UserGroup for the default session if data for it is in the request.
	 */
	protected Integer getRequestUniqueCollectionID(boolean useSessionGroupForUID)
	{
		// A UNIQUE_COLLECTION_ID of 0 counts as absent: with a known session group the group's ID
		// is returned, with an unknown group null is returned.
		Integer rc = new Integer(request.getIntegerParam("UNIQUE_COLLECTION_ID"));
		if (rc.intValue() == 0)
		{
			if (useSessionGroupForUID)
			{
				String groupName = request.getStringParam("SESSION_GROUP_NAME");
				String codeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");

				UserGroup group = serverParent.getUserGroup(groupName, codeKey);
				if (group == null)
				{
					debugOut("No UserGroup for '" + groupName + "', code key '" + codeKey + "'.'");

					return null;
				}

				return group.getUniqueCollectionID();
			}
			else
				return null;
		}
		else
			return rc;
	}



	/**
	 * Starts processing terms if there isn't a thread
	 * currently processing them
	 */
	protected void startTermProcessing()
	{
		debugOut("in startTermProcessing().");
		// Nothing is written back to the client.
		MedeTermProcessor.startTermProcessing();
	}



	/**
	 * Gets url/filename/resolution info for the requested media.
	 */
	protected void getMediaURL()
	{
		debugOut("in getMediaURL().");
		try
		{
			int profileID = request.getIntegerParam("PROFILE_ID");
			int userCollection = request.getIntegerParam("USER_COLLECTION");
			long imageID = request.getLongParam("MEDIA_ID");
			int resolutionSize = request.getIntegerParam("RESOLUTION");
			String instID = request.getStringParam("INSTITUTION_ID", "UNAVAILABLE");
			String vcID = request.getStringParam("VCID", "UNAVAILABLE");
			boolean excludeSps = request.getBooleanParam("EXCLUDE_SPS");

			if (excludeSps)
			{
				profileID = -1;
				userCollection = -1;
			}

			InsightBackendConnector ig = getBackendConnector();
			// The backend returns the source URL, the file name and the resolution in positions 0
			// to 2.
			Object[] urlInfo = ig.getMediaURL(imageID, profileID, userCollection, resolutionSize);
			// A null result becomes three nulls, so three nulls are still written.
			if (urlInfo == null)
				urlInfo = new Object[3];

			// Pass the resolution on as a primitive value
			int res = -1;
			// The resolution is read from position 2 when it is an Integer; otherwise -1 is used
			// for the URL parameters.
			if (urlInfo != null && urlInfo[2] != null)
			{
				try
				{
					Integer resolutionInt = (Integer)urlInfo[2];
					res = resolutionInt.intValue();
				}
				catch (Exception e) {}
			}

			if (urlInfo[0] != null)
				urlInfo[0] = InsightSmartServer.addExtendedURLParams(request, res, (String)urlInfo[0], profileID, userCollection, instID, vcID);

			debugOut("Source URL: " + urlInfo[0]);
			debugOut("Source File Name: " + urlInfo[1]);
			debugOut("Resolution Size: " + urlInfo[2]);

			// Three objects in fixed order: URL, file name, resolution.
			oos.writeObject(urlInfo[0]);
			oos.writeObject(urlInfo[1]);
			oos.writeObject(urlInfo[2]);
			oos.flush();
		}

		catch (Exception e)
		{
			debugOut("exception in getURLsWithType(): " + e);
		}
	}
}
