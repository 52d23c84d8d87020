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
 * Serves one client socket on its own thread. It reads request after request from the same stream
 * pair until the client sends 0 or 19, falls silent, or an error occurs, then closes the socket.
 * Newer requests arrive as InsightRequest objects and older ones as bare int codes.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands {
    public static final int RESOLUTIONS = 8;
    public static final String COMPONENT_CODE = "Servicer";
    public static final int DEBUG_LEVEL = 2;
    /**
     * Kept equal to the server's limit so both sides use one value.
     */
    public static final int MAXIMUM_THUMBNAIL_FIELD_LENGTH = InsightSmartServer.MAXIMUM_THUMBNAIL_FIELD_LENGTH;
    public static final int MAXIMUM_SORT_FIELD_LENGTH = 30;
    protected static final int WAIT_LIMIT = 100000;
    protected static final int WAIT_PAUSE = 200;
    protected Socket theSocket;
    protected ObjectInputStream ois;
    protected ObjectOutputStream oos;
    protected String clientIP;
    protected String hostIP;
    protected InsightSmartServer serverParent;
    protected boolean isClientLocal = false;
    /**
     * The most recently read request object. Handlers for newer commands, and those for codes 1001
     * and above, take their parameters from it. The legacy handlers instead read their arguments
     * straight from ois.
     */
    protected InsightRequest request;

    public InsightSmartServicer(Socket theSocket, InsightSmartServer serverParent) {
        this.theSocket = theSocket;
        this.serverParent = serverParent;

        // A null socket is tolerated here. clientIP and hostIP then stay null, and isClientLocal
        // stays false.
        if (theSocket != null) {
            InetAddress clientInetAddr = theSocket.getInetAddress();
            InetAddress hostInetAddr = theSocket.getLocalAddress();
            this.clientIP = clientInetAddr.getHostAddress();
            this.hostIP = hostInetAddr.getHostAddress();

            if (clientInetAddr.equals(hostInetAddr)) {
                this.serverParent.debugOut("Client is the local host.");
                this.isClientLocal = true;
            }
        }
    }

    public void run() {
        int num = 1;
        int reqCmd = 0;
        boolean running = true;
        InputStream is = null;
        OutputStream os = null;

        try {
            is = theSocket.getInputStream();
            os = theSocket.getOutputStream();

            debugOut("waiting for input");

            // The object streams are wrapped only after waitForInput reports data. The input
            // stream's constructor reads the client's stream header, so building it on a silent
            // socket would block. If nothing arrives within WAIT_LIMIT, neither stream is created
            // and the connection goes straight to the cleanup in finally with ois and oos still
            // null.
            if (InsightUtilities.waitForInput(is, WAIT_PAUSE, WAIT_LIMIT) > 0) {
                // The output stream is built before the input stream. An ObjectOutputStream writes
                // its stream header when it is constructed, and the peer's ObjectInputStream
                // constructor blocks until it reads that header. Creating ours first lets the
                // client's stream setup finish, so both ends are not left waiting on each other's
                // header.
                oos = InsightPkgRemoverOutputStream.getInstance(os);
                ois = new InsightPkgSetterInputStream(is);
            }
            else {
                debugOut("no data found on input stream");
                running = false;
            }

            // Requests on one connection are handled strictly one after another. Each turn waits
            // for fresh input and ends the connection if none arrives within WAIT_LIMIT. The loop
            // also ends after code 0 or 19, or after any exception that reaches the outer catch.
            while (running) {
                debugOut("asking for request #" + num + ".");

                if (InsightUtilities.waitForInput(is, WAIT_PAUSE, WAIT_LIMIT) > 0) {
                    try {
                        request = (InsightRequest) ois.readObject();
                        reqCmd = request.getRequestCmd();
                        debugOut("run(): requestCmd: " + reqCmd);
                    }
                    catch (Exception exc) {
                        // OptionalDataException is what readObject throws when the next thing on
                        // the stream is primitive data rather than an object. That is the normal
                        // case for a bare command code, so it is not logged. Any other exception
                        // is logged, and the readInt below is still attempted. If readInt also
                        // fails, the exception escapes to the outer catch and the connection ends.
                        if (! (exc instanceof OptionalDataException)) {
                            debugOut( "Exception in readObject():\n " + exc + "\n" + InsightUtilities.getStackTrace( exc ) );
                        }

                        // older clients send a bare command code instead of a request object
                        reqCmd = ois.readInt();
                    }

                    // The thread is renamed after the current command so that thread listings show
                    // what each servicer is doing. Any failure to rename is ignored because the
                    // name is only a label.
                    try { Thread.currentThread().setName( "InsightSmartServicer cmd=" + reqCmd ); } catch( Exception exc ) {}

                    // Codes of 1001 and above go to the pluggable service components, but only
                    // when a request object is present. Components are asked in SERVICE_LIST
                    // order, and the first whose servesRequest returns true handles it, so list
                    // order decides which one wins when several match. If none matches, the
                    // request is only logged and nothing is written back to the client.
                    if (request != null && reqCmd >= 1001) {
                        RequestContext reqContext = new RequestContext(this, request, oos, serverParent, clientIP,
                            hostIP, isClientLocal);
                        boolean isRequestServed = false;
                        Iterator compIter = InsightSmartServer.SERVICE_LIST.iterator();

                        while (compIter.hasNext()) {
                            ServiceComponent comp = (ServiceComponent) compIter.next();

                            if ((isRequestServed = comp.servesRequest(reqContext))) {
                                debugOut("Handing request to Service Component " + comp.getCommonName());
                                comp.handleRequest(reqContext);
                                break;
                            }
                        }

                        if (! isRequestServed) {
                            debugOut("No Service Component for request " + reqCmd);
                        }
                    }
                    else {
                        // Codes below 1001, and any code when no request object is present, go to
                        // the built-in handlers. Numbers with no case, such as 57, 83 or 100,
                        // reach the default branch. That branch does nothing, and the loop goes on
                        // to wait for the next request.
                        switch (reqCmd) {
                            // Code 0 is the client's way of ending the conversation. The loop
                            // stops and the socket and streams are closed in finally.
                            case 0:
                                running = false;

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

                            // The server is told to shut down, and then this connection's loop
                            // ends as well.
                            case 19:
                                shutdown();
                                running = false;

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

                            // Codes 167 and 168 share one handler and differ only in the flag
                            // passed to publishMediaFiles.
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
                                break;
                        }
                    }

                    // num only numbers requests for the log messages. It grows for every request
                    // read, including codes that no handler matched.
                    num++;
                }
                else {
                    running = false;
                }
            }
        }
        catch (Exception exc) {
            debugOut("Exception during communication:\n" + InsightUtilities.convertStackTraceToString(exc));
        }
        finally {
            debugOut("disconnecting at " + new Date() + ".", 1);

            try {
                if (theSocket != null) {
                    theSocket.close();
                }
            }
            catch (IOException ioe) {
                debugOut("IOException on theSocket.close().");
            }

            // Each resource is closed in its own try block, so a failure closing one does not stop
            // the others from being closed. The streams are closed after the socket, so their
            // close can itself raise the IOException that is logged here.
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
        debugOut("in getClientIP()");

        try {
            // The address returned is the one seen on this server's socket. It can differ from the
            // client's own idea of its address.
            oos.writeObject(clientIP);
            oos.flush();
        }
        catch (Exception exc) {
            debugOut("Exception in getClientIP():\n" + InsightUtilities.convertStackTraceToString(exc));
        }
    }

    protected InsightBackendConnector getBackendConnector() {
        return serverParent.getBackendConnector();
    }

    protected UcbSupportConnector getUcbSupportConnector() {
        // Unlike getBackendConnector, which returns whatever the parent server holds, this builds
        // a new UcbSupportConnector on every call. It uses the parent's backend parameters,
        // properties and table names.
        return new UcbSupportConnector(serverParent.BACKEND_PARAMETERS, serverParent.MIP_PROPS, serverParent.UCB_TABLE_NAMES);
    }

    protected void debugOut(String msg) {
        // Every message is prefixed with the server's debug prefix and the client address, so
        // lines from concurrent connections can be told apart. clientIP prints as null when no
        // socket was given.
        Debug.debugOut(serverParent.getDebugPrefix() + "/" + clientIP + ": " + msg, DEBUG_LEVEL);
    }

    protected void debugOutStay(String msg) {
        Debug.debugOutStay(serverParent.getDebugPrefix() + "/" + clientIP + ": " + msg, DEBUG_LEVEL);
    }

    /**
     * Same prefixing, but at a caller-chosen level instead of DEBUG_LEVEL. The disconnect message
     * uses level 1.
     */
    protected void debugOut(String msg, int level) {
        Debug.debugOut(serverParent.getDebugPrefix() + "/" + clientIP + ": " + msg, level);
    }

    protected void newLine() {
        // Writes an empty line with no server or client prefix.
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
        debugOut("in startSession().");

        try {
            // Parameters come from the request object, not the raw stream. The IP passed to the
            // server is the address seen on the socket, while CLIENT_LOCAL_IP is whatever the
            // client reports about itself; both are handed over. Per the notes above, the client
            // sends "" for a WebStart client.
            String sessionGroupName = request.getStringParam("SESSION_GROUP_NAME");
            String sessionGroupCodeKey = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String clientLocalIP = request.getStringParam("CLIENT_LOCAL_IP");
            String userName = request.getStringParam("USER_NAME");

            CollectionKey cKey = request.getCollectionKeyParam();
            String collectionId = "";
            String institutionId = "";
            String virtualCollectionId = "";

            // Without a collection key, all three ids are passed as empty strings rather than
            // null.
            if (cKey != null) {
                collectionId = cKey.getCollectionID();
                institutionId = cKey.getInstitutionID();
                virtualCollectionId = cKey.getVCID();
            }

            UserGroupSessionResults sessionResults = serverParent.startSession(sessionGroupName, sessionGroupCodeKey, clientIP, clientLocalIP, userName, collectionId, institutionId, virtualCollectionId);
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
        debugOut("in legacyStartSession().");

        try {
            // The three strings must be read in exactly the order the client writes them, because
            // the legacy protocol has no names to match on. A non-String value fails the cast and
            // is logged like any other error.
            String sessionGroupName = (String) ois.readObject();
            String sessionGroupCodeKey = (String) ois.readObject();
            String clientLocalIP = (String) ois.readObject();

            // This older form has no user name or collection ids, so it uses the shorter
            // startSession overload.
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

            if (cKey != null) {
                collectionId = cKey.getCollectionID();
                institutionId = cKey.getInstitutionID();
                virtualCollectionId = cKey.getVCID();
            }

            // Ending a session writes no reply. A failure is only logged, and the client is not
            // told about it.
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
        debugOut("In legacyEndSession().");

        try {
            String sessionGroupName = (String) ois.readObject();
            String sessionGroupCodeKey = (String) ois.readObject();
            String clientLocalIP = (String) ois.readObject();

            // Ending a legacy session likewise writes no reply.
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
        debugOut("In keepAlive().");

        try {
            String sgn = request.getStringParam("SESSION_GROUP_NAME");
            String sgck = request.getStringParam("SESSION_GROUP_CODE_KEY");
            String liip = request.getStringParam("CLIENT_LOCAL_IP");

            // Keep-alive sends only the session group name, code key and client local IP, together
            // with the socket address. No user name or collection key is involved. Nothing is
            // written back.
            serverParent.keepSessionAlive(sgn, sgck, clientIP, liip);
        }
        catch (Exception exc) {
            debugOut("Exception in keepAlive():\n" + InsightUtilities.getStackTrace(exc));
        }

        // This is logged whether or not the keep-alive call threw.
        debugOut("Done with keepAlive().");
    }

}
