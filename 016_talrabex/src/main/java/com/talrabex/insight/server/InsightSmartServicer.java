/*
 * Serves one client connection on its own thread. run waits for the client to start sending, wraps
 * the socket streams in the project's object streams with a class filter, then reads one request
 * after another until the client stops. A request object with a command code of 1001 or more goes
 * to the first ServiceComponent in InsightSmartServer.SERVICE_LIST that accepts it; any other code
 * is dispatched through a switch to a handler method in this class. All handlers share the ois/oos
 * streams and the request field. Newer handlers take their parameters from request, while legacy
 * handlers read raw objects from ois right after the bare command code.
 */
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
 * Each instance handles exactly one socket. The unqualified command constants in the switch are
 * not declared here, so they reach this class through InsightServicerCommands.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands {
    public static final int RESOLUTIONS = 8;
    public static final String COMPONENT_CODE = "Servicer";
    public static final int DEBUG_LEVEL = 2;
    /**
     * Mirrors the server's limit, so servicer code and server code use the same thumbnail field
     * length.
     */
    public static final int MAXIMUM_THUMBNAIL_FIELD_LENGTH = InsightSmartServer.MAXIMUM_THUMBNAIL_FIELD_LENGTH;
    public static final int MAXIMUM_SORT_FIELD_LENGTH = 30;
    /**
     * Passed as the limit to InsightUtilities.waitForInput before the first read and before every
     * later request. A result of zero or less ends the session.
     */
    protected static final int WAIT_LIMIT = 100000;
    /**
     * Passed as the pause argument to the same waitForInput calls as WAIT_LIMIT.
     */
    protected static final int WAIT_PAUSE = 200;
    /**
     * Connection being served; it is closed in the finally block of run whatever way the loop
     * ends.
     */
    protected Socket theSocket;
    /**
     * Stays null until run sees the first input. Handlers read from it directly, so it must be set
     * before any of them runs.
     */
    protected ObjectInputStream ois;
    /**
     * Every handler writes its reply here and flushes. It stays null if the client never sent
     * anything, and the finally block then skips closing it.
     */
    protected ObjectOutputStream oos;
    /**
     * Remote address taken from the socket, not from anything the client reports. It is used in
     * every log line and passed to the session calls.
     */
    protected String clientIP;
    protected String hostIP;
    /**
     * Owning server; gives access to sessions, the backend connector, the debug prefix and the UCB
     * settings.
     */
    protected InsightSmartServer serverParent;
    /**
     * True only when the socket's remote and local addresses are equal. It is handed to service
     * components through RequestContext.
     */
    protected boolean isClientLocal = false;
    /**
     * Set by each successful read in run and not cleared between requests. Newer handlers such as
     * startSession, endSession and keepAlive take their parameters from it.
     */
    protected InsightRequest request;

    /**
     * A null socket is accepted: clientIP and hostIP then stay null and isClientLocal stays false.
     */
    public InsightSmartServicer(Socket theSocket, InsightSmartServer serverParent) {
        this.theSocket = theSocket;
        this.serverParent = serverParent;

        // With a null socket none of the address work runs, and run will fail at getInputStream.
        if (theSocket != null) {
            InetAddress clientInetAddr = theSocket.getInetAddress();
            InetAddress hostInetAddr = theSocket.getLocalAddress();
            this.clientIP = clientInetAddr.getHostAddress();
            this.hostIP = hostInetAddr.getHostAddress();

            if (clientInetAddr.equals(hostInetAddr)) {
                // Logs through the parent directly, while the servicer's own debugOut would add
                // the client address as a prefix.
                this.serverParent.debugOut("Client is the local host.");
                this.isClientLocal = true;
            }
        }
    }

    /**
     * Drives the whole conversation: one optional stream setup, then one loop pass per request.
     * Every way out of the loop ends in the finally block, which closes the socket and both
     * streams.
     */
    public void run() {
        // Request counter used only in the log messages; it starts at 1 and rises after each
        // handled request.
        int num = 1;
        // Keeps the code of the most recent request. If reading a request object fails, the value
        // read by readInt replaces it.
        int reqCmd = 0;
        boolean running = true;
        InputStream is = null;
        OutputStream os = null;

        try {
            is = theSocket.getInputStream();
            os = theSocket.getOutputStream();

            debugOut("waiting for input");

            // The object streams are built only after the client has begun sending, so no time is
            // spent building them for a connection that never speaks. If nothing arrives within
            // the wait limit, running goes false, the loop never runs, and ois/oos stay null.
            if (InsightUtilities.waitForInput(is, WAIT_PAUSE, WAIT_LIMIT) > 0) {
                // Output comes from a factory method and input from a constructor of the project's
                // stream classes. Both replace the plain socket streams for the rest of the
                // connection.
                oos = InsightPkgRemoverOutputStream.getInstance(os);
                // The filter on the following line must be installed before the first readObject,
                // because ObjectInputStream refuses a new filter once objects have been read. In
                // its pattern, "**" admits the named package and all subpackages, the single-star
                // entries admit one package each, and the closing "!*" rejects every other class.
                ois = new InsightPkgSetterInputStream(is);
                // only the classes that clients send: the project's, java.lang, java.util, java.math, java.sql, and the awt and time zone classes in them
                ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.talrabex.insight.**;java.lang.*;java.util.*;java.math.*;java.sql.*;java.awt.Color;java.awt.Dimension;java.awt.Font;java.awt.Point;java.awt.Rectangle;sun.util.calendar.ZoneInfo;!*"));
            }
            else {
                debugOut("no data found on input stream");
                running = false;
            }

            // Each pass waits again for input. A quiet client therefore ends the session after one
            // wait limit rather than blocking forever.
            while (running) {
                debugOut("asking for request #" + num + ".");

                if (InsightUtilities.waitForInput(is, WAIT_PAUSE, WAIT_LIMIT) > 0) {
                    try {
                        // Any object that is not an InsightRequest fails the cast and lands in the
                        // catch below, like a failed read does.
                        request = (InsightRequest) ois.readObject();
                        reqCmd = request.getRequestCmd();
                        debugOut("run(): requestCmd: " + reqCmd);
                    }
                    catch (Exception exc) {
                        // ObjectInputStream throws OptionalDataException when the next item in the
                        // stream is primitive data, such as the int a legacy client sends. That is
                        // the expected case and is not logged. Other failures are logged but still
                        // fall through to readInt.
                        if (! (exc instanceof OptionalDataException)) {
                            debugOut( "Exception in readObject():\n " + exc + "\n" + InsightUtilities.getStackTrace( exc ) );
                        }

                        // older clients send a bare command code instead of a request object
                        reqCmd = ois.readInt();
                    }

                    // Names the thread after the command, for example "InsightSmartServicer
                    // cmd=42", so a thread dump shows what each servicer is doing. A failure to
                    // rename is ignored.
                    try { Thread.currentThread().setName( "InsightSmartServicer cmd=" + reqCmd ); } catch( Exception exc ) {}

                    // Codes of 1001 or more are routed to service components only when a request
                    // object exists. For example, code 1005 sent as an InsightRequest goes to the
                    // components. The same 1005 sent as a bare int before any request object was
                    // read finds no case in the switch and is ignored.
                    if (request != null && reqCmd >= 1001) {
                        // Bundles everything a component needs to answer on its own, including the
                        // shared oos, which it uses to write its reply.
                        RequestContext reqContext = new RequestContext(this, request, oos, serverParent, clientIP,
                            hostIP, isClientLocal);
                        boolean isRequestServed = false;
                        // The list order decides priority: the first component whose servesRequest
                        // returns true gets the request, and later components are never asked.
                        Iterator compIter = InsightSmartServer.SERVICE_LIST.iterator();

                        while (compIter.hasNext()) {
                            ServiceComponent comp = (ServiceComponent) compIter.next();

                            // The assignment inside the test leaves isRequestServed true only when
                            // the loop stopped on a match. If no component matched, it holds the
                            // last component's false.
                            if ((isRequestServed = comp.servesRequest(reqContext))) {
                                debugOut("Handing request to Service Component " + comp.getCommonName());
                                comp.handleRequest(reqContext);
                                break;
                            }
                        }

                        // When no component accepts the request, nothing is written back; the
                        // servicer only logs and moves on to the next request.
                        if (! isRequestServed) {
                            debugOut("No Service Component for request " + reqCmd);
                        }
                    }
                    else {
                        switch (reqCmd) {
                            // Code 0 is the client's signal to hang up. No reply is sent, and the
                            // loop ends after this pass.
                            case 0:
                                running = false;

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

                            // After the server shutdown call, this connection also stops reading
                            // requests.
                            case SHUTDOWN:
                                shutdown();
                                running = false;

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

                            // The "lite" full-information code is answered by getObjectData, not
                            // by getFullInformation.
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

                            // This code is answered by canCreatePersonalCollections.
                            case CAN_EDIT_PERSONAL_COLLECTIONS:
                                canCreatePersonalCollections();

                                break;

                            // This case and those from 183 to 189 are matched by raw numbers
                            // rather than named constants, so the numbers here must match what
                            // clients send.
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

                            // One method serves both publish and unpublish, with the boolean
                            // choosing the direction; the unpublish code passes false below.
                            case PUBLISH_MEDIA_FILES:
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

                            // Unknown codes get no reply, and the loop goes on to wait for the
                            // next request.
                            default:
                                break;
                        }
                    }

                    // Counts every request that reached the dispatch stage, whether or not
                    // anything answered it.
                    num++;
                }
                else {
                    // No input within the wait limit between requests ends the session quietly.
                    running = false;
                }
            }
        }
        catch (Exception exc) {
            // Catches anything that escapes the loop, such as a failed readInt after a bad request
            // object or a broken connection. It logs the error and does not rethrow, so the thread
            // ends normally.
            debugOut("Exception during communication:\n" + InsightUtilities.convertStackTraceToString(exc));
        }
        finally {
            // Logged at level 1 rather than DEBUG_LEVEL, unlike the other messages in this class.
            debugOut("disconnecting at " + new Date() + ".", 1);

            // Each close sits in its own try, so an IOException on one still lets the later closes
            // run. The socket is closed first, then the input stream, then the output stream.
            try {
                if (theSocket != null) {
                    theSocket.close();
                }
            }
            catch (IOException ioe) {
                debugOut("IOException on theSocket.close().");
            }

            try {
                if (ois != null) {
                    ois.close();
                }
            }
            catch (IOException ioe) {
                debugOut("IOException on ois.close().");
            }

            try {
                if (oos != null) {
                    oos.close();
                }
            }
            catch (IOException ioe) {
                debugOut("IOException on oos.close().");
            }
        }
    }

/*
    Command: GET_CLIENT_IP

    Input, Host to Servlet:
        none

    Output, Servlet to Host:
        String clientIP - the ip address of the client machine

*/
    protected void getClientIP() {
        // Replies with the address seen on the socket, not the local address a client may report
        // in other requests. When the servicer was built without a socket, that address is null.
        debugOut("in getClientIP()");

        // On failure the error is only logged and the client receives nothing for this command.
        try {
            oos.writeObject(clientIP);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in getClientIP():\n" + InsightUtilities.convertStackTraceToString(exc));
        }
    }

    /**
     * Returns the parent's connector, so all servicers of one server share it.
     */
    protected InsightBackendConnector getBackendConnector() {
        return serverParent.getBackendConnector();
    }

    /**
     * Builds a new connector on every call from three settings the parent holds. Callers therefore
     * do not share its state, and each pays the setup cost.
     */
    protected UcbSupportConnector getUcbSupportConnector() {
        return new UcbSupportConnector(serverParent.BACKEND_PARAMETERS, serverParent.MIP_PROPS, serverParent.UCB_TABLE_NAMES);
    }

    protected void debugOut(String msg) {
        Debug.debugOut(serverParent.getDebugPrefix() + "/" + clientIP + ": " + msg, DEBUG_LEVEL);
    }

    /**
     * Same prefix and level as debugOut, but sent through Debug.debugOutStay.
     */
    protected void debugOutStay(String msg) {
        Debug.debugOutStay(serverParent.getDebugPrefix() + "/" + clientIP + ": " + msg, DEBUG_LEVEL);
    }

    /**
     * Same prefix as debugOut, with the level chosen by the caller; run uses it for the disconnect
     * message.
     */
    protected void debugOut(String msg, int level) {
        Debug.debugOut(serverParent.getDebugPrefix() + "/" + clientIP + ": " + msg, level);
    }

    /**
     * Logs an empty message at DEBUG_LEVEL without the servicer prefix.
     */
    protected void newLine() {
        Debug.debugOut("", DEBUG_LEVEL);
    }

/*
    Command: START_SESSION2

    Input, Host to Servlet:
        String SESSION_GROUP_NAME - the name of the session group for the session to start
        String SESSION_GROUP_CODE_KEY - the code key for the session to start
        String CLIENT_LOCAL_IP - the ip address of the client's local machine, "" for a WebStart client
        String USER_NAME - the name of the user for the session to start
        CollectionKey cKey - the collection key for the session to start

    Output, Servlet to Host:
        UserGroupSessionResults sessionResults - results of starting the session

*/
    protected void startSession() {
        // Newer session start: every input comes from the request object read in run, so nothing
        // further is read from ois.
        debugOut("in startSession().");

        try {
            String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
            String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");

            // The collection key is optional. When it is absent, the collection, institution and
            // virtual collection IDs are all passed to the server as empty strings.
            CollectionKey cKey = request.getCollectionKeyParam();
            String collectionId = "";
            String institutionId = "";
            String virtualCollectionId = "";

            if (cKey != null) {
                collectionId = cKey.getCollectionID();
                institutionId = cKey.getInstitutionID();
                virtualCollectionId = cKey.getVCID();
            }

            // The socket address clientIP and the client-reported clientLocalIP are passed side by
            // side, so the server sees both. The eight-argument overload also carries the user and
            // collection IDs.
            UserGroupSessionResults sessionResults = serverParent.startSession(sessionGroupName, sessionGroupCodeKey, clientIP, clientLocalIP, userName, collectionId, institutionId, virtualCollectionId);
            // The result object is the only reply. If anything above throws, no reply is written
            // and the error is only logged.
            oos.writeObject(sessionResults);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in startSession():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

/*
    Command: START_SESSION

    Input, Host to Servlet:
        String sessionGroupName - the name of the session group for the session to start
        String sessionGroupCodeKey - the code key for the session to start
        String clientLocalIP - the ip address of the client's local machine, "" for a WebStart client

    Output, Servlet to Host:
        UserGroupSessionResults sessionResults - results of starting the session

*/
    protected void legacyStartSession() {
        // Legacy session start: the three strings follow the bare command code on ois and must be
        // read in exactly this order, or the later values are read into the wrong variables.
        debugOut("in legacyStartSession().");

        try {
            String sessionGroupName = (String) ois.readObject();
            String sessionGroupCodeKey = (String) ois.readObject();
            String clientLocalIP = (String) ois.readObject();

            // Uses the four-argument overload, with no user or collection details, which the
            // legacy protocol does not carry.
            UserGroupSessionResults sessionResults = serverParent.startSession(sessionGroupName, sessionGroupCodeKey, clientIP, clientLocalIP);
            oos.writeObject(sessionResults);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in legacyStartSession():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

/*
    Command: END_SESSION2

    Input, Host to Servlet:
        String SESSION_GROUP_NAME - the name of the session group for the session to end
        String SESSION_GROUP_CODE_KEY - the code key for the session to end
        String CLIENT_LOCAL_IP - the ip address of the client's local machine, "" for a WebStart client
        String USER_NAME - the user name for the session to end
        CollectionKey cKey - the collection key for the session to end

    Output, Servlet to Host:
        None

*/
    protected void endSession() {
        // Mirrors startSession's parameter handling but sends no reply, so the client must not
        // wait for one.
        debugOut("In endSession().");

        try {
            String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
            String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");

            CollectionKey cKey = request.getCollectionKeyParam();
            String collectionId = "";
            String institutionId = "";
            String virtualCollectionId = "";

            // As in startSession, a missing collection key turns all three IDs into empty strings.
            if (cKey != null) {
                collectionId = cKey.getCollectionID();
                institutionId = cKey.getInstitutionID();
                virtualCollectionId = cKey.getVCID();
            }

            // Passes the same eight values that startSession passes, so the server receives
            // matching details when a session is started and later ended.
            serverParent.endSession(sessionGroupName, sessionGroupCodeKey, clientIP, clientLocalIP, userName, collectionId, institutionId, virtualCollectionId);
        }
        catch (Exception exc) {
            debugOut("Exception in endSession():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

/*
    Command: END_SESSION

    Input, Host to Servlet:
        String sessionGroupName - the name of the session group for the session to end
        String sessionGroupCodeKey - the code key for the session to end
        String clientLocalIP - the ip address of the client's local machine, "" for a WebStart client

    Output, Servlet to Host:
        None

*/
    protected void legacyEndSession() {
        // Legacy counterpart of endSession: the three strings are read from ois in the order the
        // client writes them, and no reply follows.
        debugOut("In legacyEndSession().");

        try {
            String sessionGroupName = (String) ois.readObject();
            String sessionGroupCodeKey = (String) ois.readObject();
            String clientLocalIP = (String) ois.readObject();

            // Uses the four-argument overload, matching the one legacyStartSession uses.
            serverParent.endSession(sessionGroupName, sessionGroupCodeKey, clientIP, clientLocalIP);
        }
        catch (Exception exc) {
            debugOut("Exception in legacyEndSession():\n" + InsightUtilities.getStackTrace(exc));
        }
    }

/*
    Command: KEEP_ALIVE2

    Input, Host to Servlet:
        String SESSION_GROUP_NAME - the name of the session group for the session to kep alive
        String SESSION_GROUP_CODE_KEY - the code key for the session to keep alive
        String CLIENT_LOCAL_IP - "" for a WebStart client

    Output, Servlet to Host:
        None

*/
    protected void keepAlive() {
        // Refreshes a session identified by group name, code key and the two addresses. It carries
        // no user or collection, and nothing is written back.
        debugOut("In keepAlive().");

        try {
            String sgn = request.getStringParam("SESSION_GROUP_NAME");
            String sgck = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String liip = request.getStringParam("CLIENT_LOCAL_IP");

            // The socket address is passed in third position, between the code key and the
            // client-reported local address.
            serverParent.keepSessionAlive(sgn, sgck, clientIP, liip);
        }
        catch (Exception exc) {
            debugOut("Exception in keepAlive():\n" + InsightUtilities.getStackTrace(exc));
        }

        // Logged after both success and failure, since the catch above does not return.
        debugOut("Done with keepAlive().");
    }

}
