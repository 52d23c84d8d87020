package com.talrabex.insight.client.collectionmanagement;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DateValidator;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightCore;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.client.pcm.editor.EntityThumbnail;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.LDAPAuthorizationHandler;
import com.talrabex.insight.client.security.ManagedInsightAuthorizationEntityKey;
import com.talrabex.insight.client.security.ManagedInsightUser;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.SecurityCallbackHandler;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObjectWriter;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.collectionmanagement.MappingStandard;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityLock;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.EntityTypeKey;
import com.talrabex.insight.server.inscribe.MedeSmartClient;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.security.MediaSecurityIOException;
import com.talrabex.insight.server.security.MediaSecurityUtilities;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Client-side gateway to one collection server for collection building: catalog templates,
 * collections, entities, media and media batches. One instance exists per resolved server address
 * and port, and getInstance is the only way to get one. The class is also the default
 * CollectionBuildingObjectWriter, writing CBOs with Java serialization.
 */
public class CollectionBuildingManager implements CollectionBuildingObjectWriter {
    public static final int COMMIT_MEDIA_SAVE_ERROR       = -1;
    public static final int COMMIT_MEDIA_MAX_COUNT_ERROR  = -2;

    /**
     * Holds one manager per server address and port. It is only read and extended inside the
     * synchronized getInstance.
     */
    private static final List managers = new ArrayList();
    /**
     * Static settings: these are shared by every manager instance in the process.
     */
    private static boolean resampleDuringResize = true;
    private static String[] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;

    InetAddress serverAddress = null;
    String strServerAddress = null;
    int serverPort = 0;
    InsightVersion serverVersion = null;

    CollectionBuildingTemplate template = null;

    /**
     * Entity cache keyed by getEntityKeyString(), holding at most one Entity instance per key.
     * Entries are never removed in this class.
     */
    protected Map entityRecordCache = new TreeMap();
    /**
     * Field records loaded from the server in getInstance. getField resolves field IDs against
     * this list.
     */
    protected List fields = null;

    private CollectionBuildingManager()
    {
        // Do nothing
    }

    private CollectionBuildingManager(InetAddress serverAddress, int port)
    {
        this.serverAddress = serverAddress;
        // getCanonicalHostName may do a reverse DNS lookup. strServerAddress is later written into
        // each published TCI.
        strServerAddress = serverAddress.getCanonicalHostName();
        serverPort = port;
    }

    private CollectionBuildingManager(String serverAddress, int port)
        throws UnknownHostException
    {
        strServerAddress = serverAddress;
        // The name is resolved here, so an unknown host fails at construction with
        // UnknownHostException.
        this.serverAddress = InetAddress.getByName(serverAddress);
        serverPort = port;
    }

    /**
     *  Debugging information default priority level.
     *
     *  @param s  the message to be printed.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     *  Debugging information for {@link CollectionBuildingObject CollectionBuildingObject}s.
     *
     *  @param s      the message to be printed.
     *  @param level  the debugging level of this message. Lower is more important.
     */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("CollectionBuildingManager: " + s, level);
    }

    /**
     * This should be the entry point to getting a CollectionBuilding Manager.
     *
     *@param serverAddress server address
     *@param port server port
     *@return the CollectionBuildingManager for the server, or null if the server version is too old
     *@exception CollectionBuildingIOException thrown if unable to connect
     */
    public static synchronized CollectionBuildingManager getInstance(String serverAddress, int port)
        throws CollectionBuildingIOException
    {
        // Lookup and creation happen under the class lock, so concurrent callers for the same
        // server share one manager. Matching uses the resolved InetAddress and the port, so two
        // host names that resolve to the same address get the same instance.
        CollectionBuildingManager cbm;

        MedeSmartClient msc = null;

        InetAddress ipAddress;

        try {
            ipAddress = InetAddress.getByName(serverAddress);

            for (Iterator it = managers.iterator(); it.hasNext(); ) {
                cbm = (CollectionBuildingManager)it.next();
                if (ipAddress.equals(cbm.serverAddress) && port == cbm.serverPort)
                    return cbm;
            }

            msc = new MedeSmartClient(serverAddress, port);

            if (msc.areConnectionsGood()) {
                InsightVersion serverVersion = msc.getServerVersion();

                // Servers below 5.0.0 get no manager, and null is returned. Nothing is cached in
                // that case, so a later call asks the server again.
                if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 0, 0), 7)) {
                    cbm = new CollectionBuildingManager(serverAddress, port);
                    // The template and field list are loaded once, at creation. Later template
                    // changes are picked up only by saveCatalogTemplate, updateCatalogTemplate and
                    // getServerStandardNames with update=true.
                    cbm.template = msc.getCollectionBuildingTemplate();
                    cbm.fields = msc.getFieldList();
                    cbm.serverVersion = serverVersion;
                    managers.add(cbm);
                }
                else
                    cbm = null;
            }
            else {
                // A failed connection is reported as an exception, not as null, and nothing is
                // cached.
                throw new CollectionBuildingIOException(
                    PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM"));
            }
        }
        catch (UnknownHostException e) {
            throw new CollectionBuildingIOException(
                PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_BAD_HOST"));
        }
        finally {
            // The probe client is closed on every path, including both thrown exceptions.
            if (msc != null)
                msc.closeConnections();
        }

        return cbm;
    }

    /**
     * Gets a directory path to a collection management file, given the collection name.
     *
     * @param cmName collection management name
     * @return path directory path of the collection management file or null if none
     */
    private static String getCollectionManagementFilePath(String cmName)
    {
        try {
            // A null or empty name yields null rather than a path. Callers that build a File from
            // the result need a non-empty collection name.
            if (!InsightUtilities.isNonEmpty(cmName))
                return null;

            // URL encoding keeps a collection name inside one directory level, for example "A/B"
            // becomes "A%2FB" and "My Coll" becomes "My+Coll". The resulting file is
            // <dir>/My+Coll/My+Coll.ser.
            String encodedName = URLEncoder.encode(cmName, "UTF-8");
            return getCollectionManagementDirectory() + File.separator +
                    encodedName + File.separator + encodedName + ".ser";
        }
        catch (java.io.UnsupportedEncodingException exc) {
            // Unreachable in practice, since every Java platform must support UTF-8.
            return null;
        }
    }

    public static void setResampleDuringResize(boolean r)
    {
        resampleDuringResize = r;
    }

    public static boolean getResampleDuringResize()
    {
        return resampleDuringResize;
    }

    public static void setMiscFileExtension(String[] r)
    {
        // Stores the caller's array reference itself, so later changes to that array are seen by
        // getMiscFileExtension.
        miscFileExts = r;
    }

    public static String[] getMiscFileExtension()
    {
        return miscFileExts;
    }

    /**
     * Sets the collection management directory.
     */
    public static void setCollectionManagementDirectory(String directory)
        throws CollectionBuildingIOException
    {
        // A null or empty directory is silently ignored, and the stored setting is left unchanged.
        if (InsightUtilities.isNonEmpty(directory)) {
            File f;

            // Strip off trailing / if it exists
            if (directory.endsWith(File.separator)) {
                // Only one trailing separator is removed.
                directory = directory.substring(0, directory.length() - 1);
            }

            // Check to see if the directory exists; if not, create it
            f = new File(directory);
            if (!f.exists()) {

                // mkdirs also creates any missing parent directories. Only failure to create them
                // is reported.
                if (!f.mkdirs()) {
                    throw new CollectionBuildingIOException(
                            PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_DIR_ERROR"));
                }
            }

            try {
                // The canonical form is stored, so the same folder written two different ways is
                // saved once.
                directory = f.getCanonicalPath();
            }
            catch (IOException e) {
                throw new CollectionBuildingIOException(
                        PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_CANONICAL_PATH"));
            }
            CollectionManagementSettings settings = InsightConstants.main.getCollectionManagementSettings();
            // The directory is stored per Insight username. When no settings object exists, the
            // directory is created but nothing is saved.
            if (settings != null) {
                settings.setCollectionManagementDirectory(InsightConstants.main.getInsightUsername(), directory);
                InsightConstants.main.saveCollectionManagementSettings();
            }
        }
    }

    /**
     * Get the path to the collection management directory.
     * @return directory path to collection management directory
     */
    public static String getCollectionManagementDirectory()
    {
        InsightCore core = InsightConstants.main;
        // The directory comes from the settings of the current Insight user, so it changes when
        // the user changes.
        return core.getCollectionManagementSettings().getCollectionManagementDirectory(core.getInsightUsername());
    }

    /**
     * Gets the CM Media Directory.
     *
     *@param cbo collection building object
     *@return path of the media directory for the given CBO
     */
    public static String getCollectionManagementMediaDirectory(CollectionBuildingObject cbo)
    {
        // Example: collection "My Coll" gives <cm dir>/My+Coll/Media.
        return getCollectionManagementDirectory(cbo) + File.separator + "Media";
    }

    /**
     * Gets the collection management directory for the given CBO object.
     * @param cbo collection building object
     * @return directory path of the collection management directory.
     */
    public static String getCollectionManagementDirectory(CollectionBuildingObject cbo)
    {
        String encodedName = null;

        try {
            // Uses the same encoding as getCollectionManagementFilePath, so the .ser file and the
            // Media folder share one collection folder.
            encodedName = URLEncoder.encode(cbo.getCollectionName(), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {}

        return getCollectionManagementDirectory() + File.separator + encodedName;
    }

    /**
     * Returns a List of collection names, local, that are contained in the collection management file
     * system.
     * @return List list of collection names
     */
    public static List getLocalCollectionNames()
    {
        List cmNames = new ArrayList(0);
        File cmFolder = new File(getCollectionManagementDirectory());

        try {
            // Every entry in the directory is taken as a collection name, files included. A
            // missing directory gives an empty list.
            String[] fileList = cmFolder.list();
            for (int i = 0; fileList != null && i < fileList.length; i++) {
                // Names are decoded back from the encoded folder names. A decoding failure ends
                // the loop, and the names gathered so far are returned.
                cmNames.add(URLDecoder.decode(fileList[i], "UTF-8"));
            }
        }
        catch (Exception e) {}

        return cmNames;
    }

    /**
     * Gets the collection names from the current server.
     *
     * @return collection names
     */
    public List getServerCollectionNames()
        throws CollectionBuildingIOException
    {
        List rc;

        InsightSmartClient isc = new InsightSmartClient(serverAddress.getHostAddress(), serverPort);

        if (isc.areConnectionsGood()) {
            rc = isc.getCollectionNames();
            isc.closeConnections();
            // A null list from the server counts as a failure, while an empty list is a valid
            // answer.
            if (rc == null) {
                throw new CollectionBuildingIOException(
                        PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_NAME_GET_FAILURE"));
            }
        }
        else {
            throw new CollectionBuildingIOException(
                        PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM"));
        }

        return rc;
    }

    /**
     * Gets the field standard names from the server or
     * from the template supplied by this manager.
     */
    public Set getServerStandardNames(CollectionBuildingObject cbo, boolean update)
        throws CollectionBuildingIOException
    {
        return getServerStandardNames(cbo, update, false);
    }

    /**
     * Gets the field standard names from the server or
     * from the template supplied by this manager.
     */
    public Set getServerStandardNames(CollectionBuildingObject cbo, boolean update, boolean toLower)
        throws CollectionBuildingIOException
    {
        Set rc = new HashSet();
        MedeSmartClient msc = null;

        try {
            // On servers below 5.10.0 no request is made and an empty set is returned, whatever
            // the value of update.
            if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7)) {
                if (update) {
                    msc = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
                    if (msc.areConnectionsGood()) {
                        rc = msc.getStandardNames();
                        if (rc != null) {
                            // The server's names replace the template's set. The return value
                            // below is always read back from the template.
                            template.setStandardNames(rc);
                        }
                        else {
                            throw new CollectionBuildingIOException(
                                PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_STDNAME_GET_FAILURE"));
                        }
                    }
                    else {
                        throw new CollectionBuildingIOException(
                            PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM"));
                    }
                }

                rc = template.getStandardNames();
            }
            // The lowered set is a new set, and names that differ only in case collapse into one
            // entry.
            if (toLower) {
                String name;
                Set loweredNames = new HashSet();
                for (Iterator it = rc.iterator(); it.hasNext(); ) {
                    name = (String) it.next();
                    loweredNames.add(name.toLowerCase());
                }

                return loweredNames;
            }
            else {
                return rc;
            }
        }
        finally {
            if (msc != null) {
                msc.closeConnections();
            }
        }
    }

    public List getDependentCollections(BaseTemplate baseTemplate)
        throws CollectionBuildingIOException
    {
        List collNames = new Vector();
        MedeSmartClient msc = null;

        try {
            // Servers below 5.50.0, and a failed connection, both yield an empty list. Only a null
            // answer from a connected server throws.
            if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 50, 0), 7)) {
                msc = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
                if (msc.areConnectionsGood()) {
                    collNames = msc.getDependentCollections(baseTemplate);
                    if (collNames == null) {
                        throw new CollectionBuildingIOException(
                            PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM"));
                    }
                }
            }

            return collNames;
        }
        finally {
            if (msc != null) {
                msc.closeConnections();
            }
        }
    }

    /**
     * Gets the CollectionBuildingTemplate associated with this manager.
     *
     * @return the collection building template
     */
    public CollectionBuildingTemplate getCollectionBuildingTemplate()
    {
        return template;
    }

    /**
     * Returns a BaseTemplate by name from a specific server.
     *
     *@param templateName name of the template
     *@param requiresPublished whether the template must be published
     *@param requiresPC template specifically for personal collections
     *@return the matching catalog template
     */
    public BaseTemplate getCatalogTemplate(String templateName, boolean requiresPublished, boolean requiresPC)
    {
        return template.getCatalogTemplate(templateName, requiresPublished, requiresPC);
    }

    /**
     * Gets the named field standard from the collection server of the given CBO.
     *
     *@param cbo collection building object used for the connection
     *@param standardName name of the field standard
     *@return FieldStandard
     *@exception CollectionBuildingIOException if the server cannot be reached
     */
    public FieldStandard getFieldStandard(CollectionBuildingObject cbo, String standardName)
        throws CollectionBuildingIOException
    {
        FieldStandard rc = null;
        MedeSmartClient msc = null;

        try {
            // Connects through the CBO's own TCI rather than this manager's address and port. A
            // null result from the server is returned as is.
            msc = new MedeSmartClient(cbo.getTCI());
            if (msc.areConnectionsGood()) {
                rc = msc.getFieldStandard(standardName);
            }
            else {
                throw new CollectionBuildingIOException(
                    PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }

            return rc;
        }
        finally {
            if (msc != null) {
                msc.closeConnections();
            }
        }
    }

    /**
     * Saves the specified catalog template and updates the local CBT.
     *
     *@param ct template to save
     *@return the template as it was saved or null if error occurs
     *@see MedeSmartClient#saveCatalogTemplate(com.talrabex.insight.core.catalog.iface.BaseTemplate)
     */
    public BaseTemplate saveCatalogTemplate(BaseTemplate ct)
    {
        MedeSmartClient msc = null;

        try {
            msc = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
            BaseTemplate rc = msc.saveCatalogTemplate(ct);

            if (rc != null) {
                // The local template is refreshed only after a successful save, so it then
                // includes the saved catalog template. On a null result it is left untouched.
                template = msc.getCollectionBuildingTemplate();
                return rc;
            }
            else
                return null;
        }
        finally {
            if (msc != null)
                msc.closeConnections();
        }
    }

    /**
     * Updates the specified catalog template and updates the local CBT.
     *
     * @param ct catalog template to update
     * @param origTemplate original template to update
     * @return updated template
     * @see MedeSmartClient#updateCatalogTemplate(com.talrabex.insight.core.catalog.iface.BaseTemplate, com.talrabex.insight.core.catalog.iface.BaseTemplate)
     */
    public BaseTemplate updateCatalogTemplate(BaseTemplate ct, BaseTemplate origTemplate)
    {
        MedeSmartClient msc = null;

        try {
            msc = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
            BaseTemplate rc = msc.updateCatalogTemplate(ct, origTemplate);

            if (rc != null) {
                // Same refresh rule as saveCatalogTemplate: the local template is replaced only
                // when the update succeeds.
                template = msc.getCollectionBuildingTemplate();
                return rc;
            }
            else {
                return null;
            }
        }
        finally {
            if (msc != null) {
                msc.closeConnections();
            }
        }
    }

    /**
     * Deletes the specified catalog template.
     *
     *@param ct catalog template to delete
     *@return true if the template was deleted
     */
    public boolean deleteCatalogTemplate(BaseTemplate ct)
    {
        MedeSmartClient msc = null;

        try {
            // Servers below 5.50.0 get false without any request being made.
            if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 50, 0), 7)) {
                msc = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
                return msc.deleteCatalogTemplate(ct);
            }
            else {
                return false;
            }
        }
        finally {
            if (msc != null)
                msc.closeConnections();
        }
    }

    /**
     * Removes a standard from the current in-memory template.
     *
     * @param standardName the name of the standard
     * @see com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate#removeStandardFromSet(java.lang.String)
     */
    public void removeStandard(String standardName)
    {
        template.removeStandardFromSet(standardName);
    }

    /**
     * Tests whether the given catalog template name is unique for the current server.
     *
     *@param name the template name to test
     *@return boolean whether the name is unique or not
     */
    public boolean isCatalogTemplateNameUnique(String name)
    {
        MedeSmartClient msc = null;

        try {
            msc = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
            return msc.isCatalogTemplateNameUnique(name);
        }
        finally {
            if (msc != null)
                msc.closeConnections();
        }
    }

    /**
     * Returns an empty CollectionBuildingObject.
     *
     *@return a new CollectionBuildingObject
     */
    public CollectionBuildingObject getNewCollectionBuildingObject(TrinityCollectionInfo baseTCI, InsightUser user)
    {
        // Defaults for a new personal collection. The IDs are cleared so the server assigns them
        // when the collection is published.
        TrinityCollectionInfo tci = (TrinityCollectionInfo)InsightUtilities.deepCopy(baseTCI);
        CollectionBuildingObject cbo = new CollectionBuildingObject(tci, null);

        tci.setUniqueCollectionID(null);
        tci.setCollectionName(null);
        tci.setInstitutionID(tci.getInstitutionID());
        tci.setVCID("NA");
        tci.setInitialGroupOpen(null);
        tci.setCollectionID("-1");
        tci.setPersonalCollection(true);
        tci.setPcOwner(user);
        // The owner's session group and code key are recorded here.
        // publishCollectionBuildingObject restores them after creation to start the first session
        // of the new collection.
        tci.setPcOwnerSessionGroupName(tci.getSessionGroupName());
        tci.setPcOwnerSessionCodeKey(tci.getSessionCodeKey());
        tci.setPcUsrGrpMemberPrivs(3);
        tci.setPcNonUsrGrpMemberPrivs(0);
        tci.setInitialActivity(1);

        tci.setVerticalBarX(CollectionConfiguration.VERTICAL_BAR_X);
        tci.setHorizontalBarY(CollectionConfiguration.HORIZONTAL_BAR_Y);
        tci.setLargeThumbnailThreshold(CollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD);

        tci.setDefaultViewResolution(CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
        tci.setGroupTopInset(CollectionConfiguration.GROUP_TOP_INSET);
        tci.setGroupLeftInset(CollectionConfiguration.GROUP_LEFT_INSET);
        tci.setGroupSpacingH(CollectionConfiguration.GROUP_SPACING_H);
        tci.setGroupSpacingV(CollectionConfiguration.GROUP_SPACING_V);
        tci.setMenuXPosition(CollectionConfiguration.MENU_X_POSITION);
        tci.setMaximumWindows(CollectionConfiguration.MAXIMUM_WINDOWS);
        tci.setInterWindowSpacing(CollectionConfiguration.INTERWINDOW_SPACING);
        tci.setMinImageWindowSize(CollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE);
        tci.setDragSpeedCoeffecient(CollectionConfiguration.DRAG_SPEED_COEFFICIENT);
        tci.setHelpGroup(CollectionConfiguration.HELP_GROUP);
        tci.setHelpImage(CollectionConfiguration.HELP_IMAGE);
        tci.setSimultaneousIWLoads(CollectionConfiguration.SIMULTANEOUS_IW_LOADS);
        tci.setSimultaneousGWLoads(CollectionConfiguration.SIMULTANEOUS_GW_LOADS);
        tci.setMacWidthAdjustment(CollectionConfiguration.MACINTOSH_WIDTH_ADJUSTMENT);
        // publishCollectionBuildingObject clears this background URL when a modified theme is
        // published.
        tci.setBGURL("collection-images/back.gif");

        tci.setBackgroundColor(CollectionConfiguration.BACKGROUND_COLOR);

        return cbo;
    }

    /**
     * Deserializes the CBO from the specified resource.
     *
     *@param resource resource to deserialize for CBO
     *@return deserialized CollectionBuildingObject a new CollectionBuildingObject instance
     *@exception IOException if an IO error occurs during load.
     */
    public CollectionBuildingObject getCollectionBuildingObject(URL resource)
        throws IOException
    {
        // Reads exactly one serialized CBO from the resource.
        ObjectInputStream ois = new ObjectInputStream(resource.openStream());

        try {
            return (CollectionBuildingObject)ois.readObject();
        }
        catch (ClassNotFoundException e) {
            debugOut("exception in getCollectionBuildingObject(URL):\n" +
                     InsightUtilities.getStackTrace(e));
            // ClassNotFoundException is converted so callers only have to handle IOException. The
            // stack trace goes to the debug log only.
            throw new IOException("ClassNotFoundException in deserialization.");
        }
    }

    /**
     * Builds a resource path to the local CBO and loads it.
     *
     * @param filename local CBO filename to deserialize for CBO
     * @return deserialized CollectionBuildingObject a new CollectionBuildingObject instance
     * @exception IOException if an IO error occurs during load.
     */
    public CollectionBuildingObject getCollectionBuildingObject(String filename)
        throws IOException
    {
        // The filename is relative to the collection management directory, for example
        // "My+Coll/My+Coll.ser". Going through File.toURI turns platform separators and spaces
        // into a valid URL.
        String uriPath = new File(getCollectionManagementDirectory() + File.separator + filename).toURI().toString();

        return getCollectionBuildingObject(new URL(uriPath));
    }

    /**
     * Builds a CBO for a published collection.
     *
     *@param tci base TrinityCollectionInfo
     *@return the CollectionBuildingObject for the collection
     */
    public CollectionBuildingObject getCollectionBuildingObject(TrinityCollectionInfo tci, InsightUser user)
    {
        MedeSmartClient msc = null;

        try {
            tci = (TrinityCollectionInfo)InsightUtilities.deepCopy(tci);
            msc = new MedeSmartClient(tci);

            String fieldStandardTemplateName = null;
            List stdPrefs = null;

            // Without a good connection, or without data field mappings, no session is started.
            // The field standard name and preferences then stay null, and
            // initializeCollectionMappingStandards falls back to every template standard.
            if (msc.areConnectionsGood() && tci.dataFieldMappings != null && tci.dataFieldMappings.size() > 0) {
                List sessions = msc.startSessions();
                // From here on, tci is the first started session's info rather than the copy made
                // above.
                tci = (TrinityCollectionInfo) sessions.get(0);
                msc.getMedePrivileges(user);
                // Only the first data field mapping decides the collection's field standard, and
                // that standard's parent name becomes the template name.
                FieldStandard fs = msc.getFieldStandard(((FieldMapping)tci.dataFieldMappings.get(0)).getFieldStandardName());
                fieldStandardTemplateName = fs.getParentStandardName();
                stdPrefs = msc.getStandardPreferences(tci);
            }

            CollectionBuildingObject cbo = new CollectionBuildingObject(tci, fieldStandardTemplateName);
            tci.defineDescriptionData(msc.getDescriptionData(tci));
            cbo.setCollectionTemplate(getCatalogTemplate(fieldStandardTemplateName, false, false));

            initializeCollectionMappingStandards(stdPrefs, cbo);
            cbo.setPublished();

            // Cache item and record counts
            try {
                // Failures here are ignored, so a collection whose counts cannot be read still
                // loads.
                this.getMediaCount(cbo);
                this.getRecordCount(cbo);
            } catch (CollectionBuildingIOException e) {}

            return cbo;
        }
        finally {
            if (msc != null) {
                msc.closeConnections();
            }
        }
    }

    /**
     * Initialize the MappingStandards for this CollectionBuildingObject using the list of std names.
     *
     *@param standardPrefs the preferred standards from the server
     *@param cbo the CollectionBuildingObject for which they will be set
     */
    private void initializeCollectionMappingStandards(List standardPrefs, CollectionBuildingObject cbo)
    {
        // overwrite the template standards with the preferred std names
        // if they are present on the server
        if (standardPrefs != null) {
            // Preferred names that the template does not know are dropped silently. If every name
            // is unknown, an empty list is still set, and the fallback below does not apply.
            List mappingStandards = new ArrayList();
            Iterator it = standardPrefs.iterator();

            while (it.hasNext()) {
                MappingStandard std = template.getMappingStandard((String) it.next());

                if (std != null)
                    mappingStandards.add(std);
            }

            // The fallback to all template standards happens only when standardPrefs is null and
            // the CBO has no standards of its own.
            cbo.setMappingStandards(mappingStandards);
        }

        // if the preferred standards didn't load, load ALL mapping standards
        if (cbo.getMappingStandards() == null)
            cbo.setMappingStandards(template.getMappingStandardsList());

    }

    /**
     * Tests the provided <code>name</code> against the current server's
     * list of collection names.
     *
     *@param name the name to test
     *@return true if the name does not exist on the server, false otherwise
     */
    public boolean isCollectionNameUnique(String name)
        throws CollectionBuildingIOException
    {
        // Case-sensitive exact match against the server's list. This costs one server round trip
        // on every call.
        return !new HashSet(getServerCollectionNames()).contains(name);
    }

    /**
     * Validates the data of the given collection building object.
     *
     *@param cbo validates the collection building object
     *@exception CollectionBuildingIOException thrown if a server error occurs during validation
     *@exception TemplateViolationException thrown if the collection violates the template
     */
    public void validate(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException, TemplateViolationException
    {
        // A missing template fails at once. Every other check below collects into violationList,
        // so one exception reports all violations together.
        if (template == null) {
            throw new TemplateViolationException(TemplateViolationException.TEMPLATE_UNAVAILABLE_VIOLATION);
        }
        List violationList = new ArrayList();
        String cName = cbo.getCollectionName();
        String cIID = cbo.getInstitutionID();
        // With update=true this refreshes the template's standard names from the server on every
        // validation.
        Set standardsNames = getServerStandardNames(cbo, true);

        if (cName == null || cName.equals(""))
            violationList.add(TemplateViolationException.COLLECTION_NAME_VIOLATION);

        // Only check the collection name for new collections or
        // when the collection name has been modified
        if ((cbo.isTemporary() || cbo.isCollectionNameModified())) {
            // A name already in use is reported in preference to a standards lookup conflict, so
            // at most one of the two appears.
            if (!isCollectionNameUnique(cName)) {
                violationList.add(TemplateViolationException.COLLECTION_NAME_USED_VIOLATION);
            }
            else if (cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE) &&
                     standardsNames.contains(cName)) {
                // If the individual collection name is also a standards lookup name it would cause problems.
                violationList.add(TemplateViolationException.STANDARDS_LOOKUP_CONFLICT);
            }
        }

        if (cIID == null || cIID.equals(""))
            violationList.add(TemplateViolationException.INSTITUTION_ID_VIOLATION);

        // Don't check these for virtual collections
        if (!cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE)) {
            // We require a standard to exist
            String fsTemplateName = cbo.getFieldStandardTemplateName();
            // Thumbnail and sort fields are checked only when the field standard template is
            // known, otherwise only the template violation is recorded.
            if (fsTemplateName != null && template.containsCatalogTemplate(fsTemplateName)) {
                List thumbs = cbo.getThumbnailFields();
                List sorts = cbo.getSortFields();

                if (thumbs.size() == 0)
                    violationList.add(TemplateViolationException.THUMBNAIL_FIELD_VIOLATION);

                if (sorts.size() == 0)
                    violationList.add(TemplateViolationException.SORT_FIELD_VIOLATION);
            }
            else {
                violationList.add(TemplateViolationException.FIELD_STANDARD_TEMPLATE_VIOLATION);
            }

            List mappingStandards = cbo.getMappingStandards();
            if (cbo.getMappingStandards() != null) {
                // If any of the CBO's mapping standards is missing from the template, the sizes
                // differ and a violation is recorded. When the sizes match, validate also changes
                // the CBO by switching it to the template's instances.
                List targetMappingStandards = template.getMappingStandards(mappingStandards);
                int occurrences = mappingStandards.size();

                if (occurrences != targetMappingStandards.size()) {
                    violationList.add(TemplateViolationException.UNSUPPORTED_MAPPING_STANDARD_VIOLATION);
                }
                else {
                    // Replace the CBO's standards with the template's instances
                    cbo.setMappingStandards(targetMappingStandards);
                }
            }
        }

        if (violationList.size() > 0) {
            throw new TemplateViolationException(violationList);
        }
    }

    /**
     * Validates the given collections fields against the standard field names for the collection.
     * @param fields
     * @param standardFields
     * @return <code>true</code> if at least one field is given and all given fields exist as standards fields,
     *         <code>false</code> otherwise.
     */
    private boolean validateFields(List fields, List standardFields)
    {
        String fieldDisplayName, standardFieldDisplayName;

        // Null entries are skipped and do not count. Examples: ["Title", null] against ["Title"]
        // gives true, [null] gives false, and an empty list gives false.
        int nonNullCount = 0;
        boolean fieldExists;

        for (Iterator fieldIt = fields.iterator(); fieldIt.hasNext(); ) {
            fieldDisplayName = (String)fieldIt.next();
            if (fieldDisplayName != null) {
                nonNullCount++;
                fieldExists = false;
                for (Iterator standardIt = standardFields.iterator(); standardIt.hasNext(); ) {
                    standardFieldDisplayName = (String)standardIt.next();
                    if (standardFieldDisplayName.equals(fieldDisplayName)) {
                        fieldExists = true;
                        break;
                    }
                }
                // Returns false at the first name not found among standardFields. Matching is
                // case-sensitive.
                if (!fieldExists) {
                    return false;
                }
            }
        }

        if (nonNullCount > 0) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Serializes the given CBO to its <code>.ser</code> file in the collection management directory.
     *
     * @see #getCollectionBuildingObject
     * @param cbo collection building object to save
     *
     * @exception CollectionBuildingIOException thrown if error occurs writing the collection building object
     */
    public void saveCollectionBuildingObject(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        // A null CBO is ignored. Otherwise the collection name must be non-empty, because the path
        // comes from getCollectionManagementFilePath.
        if (cbo != null) {
            File outFile = null;
            String path = getCollectionManagementFilePath(cbo.getCollectionName());

            outFile = new File(path);

            debugOut("Saving CBO to: " + path);

            if (outFile.exists()) {
                outFile.delete();
            }
            else {
                // The parent folder is created only when the file is new. An existing file implies
                // the folder already exists.
                File parentDir = outFile.getParentFile();
                if (parentDir != null) {
                    parentDir.mkdirs();
                }
            }

            // Writes through this class's own writer: Java serialization with arguments {cbo,
            // File}.
            writeCollectionBuildingObject(new Object[] {cbo, outFile});
        }
    }

    /**
     * XML output of CBO's; currently does nothing.
     *
     * @param cbo collection building object
     *
     * @exception CollectionBuildingIOException declared for implementations that write the object
     */
    public void saveCollectionBuildingObjectXML(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
    }

    /**
     * Writes out a Collection Building Object using the given writer.
     *
     * @param cboWriter writer to use to marshall CBO
     * @param arguments argument list passed to the writer
     *
     * @exception CollectionBuildingIOException thrown if error occurs while writing
     */
    public void saveCollectionBuildingObject(CollectionBuildingObjectWriter cboWriter, Object[] arguments)
        throws CollectionBuildingIOException
    {
        cboWriter.writeCollectionBuildingObject(arguments);
    }

    /**
     * Writes out a Collection Building Object to disk using the Java Serialization system.
     *
     * @param arguments argument list: <code>CollectionBuildingObject, File</code>
     *
     * @exception CollectionBuildingIOException thrown if error occurs while writing
     */
    public void writeCollectionBuildingObject(Object[] arguments)
        throws CollectionBuildingIOException
    {
        // The arguments must be exactly {CollectionBuildingObject, File} in that order, or the
        // casts fail.
        CollectionBuildingObject cbo = (CollectionBuildingObject)arguments[0];
        File outFile = (File)arguments[1];
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(outFile);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(cbo);
        }
        catch (IOException exc) {
            throw new CollectionBuildingIOException(
                    PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_CBO_WRITE_ERROR"));
        }
        finally {
            // Close errors are swallowed, so an earlier write error is not replaced. Closing oos
            // also closes fos, and the second close does no harm.
            try {
                if (oos != null) {
                    oos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException exc) {}
        }
    }

    /**
     * Publishes a collection. This method invokes the
     * {@link #publishCollectionBuildingObject(CollectionBuildingObject,DefaultTheme) publishCollectionBuildingObject} method with
     * a null theme value. See this alternate method for more information.
     * @param cbo collection building object to publish
     * @see #publishCollectionBuildingObject(CollectionBuildingObject,DefaultTheme)
     *
     * @exception CollectionBuildingIOException thrown if error occurs during publish of temporary collections
     * @exception AuthenticationException thrown if failure occurs while registered the collection with the user manager
     * @exception AuthorizationException thrown if failure occurs while registered the collection with the user manager
     * @exception SecurityServerConnectionException thrown if failure occurs while registered the collection with
     *                                              the user manager
     * @exception TemplateViolationException if a template exception occurs during publication
     */
    public void publishCollectionBuildingObject(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException, AuthenticationException, AuthorizationException,
               SecurityServerConnectionException, TemplateViolationException
    {
        publishCollectionBuildingObject(cbo, null);
    }

    /**
     * Publishes a collection back to the collection server. For a temporary collection this consists of creating it
     * on the server, getting various data objects associated with the newly created collection, starting a session
     * with it, re-marking the collection building object as not modified but published, registering the collection
     * with InsightUserManager, and if requested, publishing a new theme file.
     * @param cbo collection building object to publish
     * @param theme Theme object representing the custom theme to publish. If this value is null, nothing will be
     *              published as the server will be told to use its default theme information
     *
     * @exception CollectionBuildingIOException thrown if error occurs during publish of temporary collections
     * @exception AuthenticationException thrown if failure occurs while registered the collection with the user manager
     * @exception AuthorizationException thrown if failure occurs while registered the collection with the user manager
     * @exception SecurityServerConnectionException thrown if failure occurs while registered the collection with
     *                                              the user manager
     * @exception TemplateViolationException if a template exception occurs during publication
     */
    public void publishCollectionBuildingObject(CollectionBuildingObject cbo, DefaultTheme theme)
        throws TemplateViolationException, CollectionBuildingIOException, AuthenticationException, AuthorizationException,
        SecurityServerConnectionException
    {

        // An unmodified CBO returns here without validation, without any server contact and
        // without publishing the theme, even when a theme is given.
        if (!cbo.isModified()) {
            return;
        }

        MedeSmartClient msc = null;
        boolean isTemporary, requiresUserManagerUpdate, needThemePublish;

        try {
            // Validation runs before anything is sent to the server. A TemplateViolationException
            // leaves the server and the CBO's published state untouched.
            validate(cbo);
            isTemporary = cbo.isTemporary();
            // Both flags are captured before the save and setPublished calls below, so every later
            // decision uses the CBO's state from before publishing.
            requiresUserManagerUpdate = isTemporary && !cbo.isPersonalCollection();
            TrinityCollectionInfo tci = cbo.getTCI();
            // The TCI is pointed at this manager's server, so the collection is published there
            // whatever address it held before.
            tci.setServerAddress(strServerAddress);
            tci.setServerPort(serverPort);

            // Default the 'initial group open' to the collection name if it has not been specified
            if (isTemporary && InsightUtilities.isEmpty(tci.getInitialGroupOpen())) {
                tci.setInitialGroupOpen(tci.getCollectionName());
            }

            msc = new MedeSmartClient(tci);

            needThemePublish = false;
            // The theme is published only when one is given and the CBO marks it as modified. The
            // background URL is cleared so the saved TCI does not keep its own background
            // alongside the theme.
            if (theme != null) {
                if (cbo.isThemeModified()) {
                    tci.setBGURL(null);
                    needThemePublish = true;
                }
            }

            // An existing collection whose listed properties are all unchanged is not re-saved. It
            // is only marked published, and the theme is saved if needed. A change of any kind not
            // listed here does not cause a collection save.
            if (!isTemporary && !cbo.isCollectionNameModified() && !cbo.isCollectionDescriptionModified() &&
                    !cbo.isCopyrightModified() && !cbo.isCollectionURLModified() &&
                    !cbo.isFieldStandardModified() && !cbo.isMappingStandardsModified() &&
                    !cbo.isPCUserGroupEditableModified() && !cbo.isPCNonUserGroupEditableModified()) {
                cbo.setPublished();
                if (needThemePublish)
                    msc.saveThemeFile(theme);
            }
            else {
                // The user manager is updated only after a successful save. A failed save throws
                // here, before any theme is saved.
                if (msc.saveCollectionBuildingObject(cbo)) {
                    cbo.setPublished();

                    // Only update the UserManager for newly created collections that
                    // aren't personal collections
                    if (requiresUserManagerUpdate) {
                        updateUserManagerAfterPublish(cbo);
                    }
                }
                else {
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_PUBLISHING_ERROR"));
                }

                // The theme is saved only after the collection save has succeeded.
                if (needThemePublish) {
                    msc.saveThemeFile(theme);
                }
                // Only for created collections, make a new TrinityCollectionInfo from
                //    the one we created and get permissions, name code, etc.
                if (isTemporary) {
                    // A newly created collection needs a fresh session under its own user group.
                    // The old session is ended and closed first, and a new client is opened on the
                    // updated TCI.
                    TrinityCollectionInfo updateTCI = cbo.getTCI();
                    msc.endSession();
                    msc.closeConnections();

                    // Session group name and code key must be set again before the new session is started
                    if (cbo.isPersonalCollection()) {
                        // These are the owner's session group and code key, recorded from the base
                        // session in getNewCollectionBuildingObject.
                        updateTCI.setSessionGroupName(tci.getPcOwnerSessionGroupName());
                        updateTCI.setSessionCodeKey(tci.getPcOwnerSessionCodeKey());
                    }
                    else {
                        updateTCI.setSessionGroupName(cbo.getCollectionUserGroupName());
                        updateTCI.setSessionCodeKey(cbo.getCollectionUserGroupCodeKey());
                    }

                    msc = new MedeSmartClient(updateTCI);

                    // If this reconnection fails, no exception is raised. The CBO keeps the TCI
                    // that was returned by the save.
                    if (msc.areConnectionsGood()) {
                        List startedSessions = msc.startSessions();

                        if (startedSessions == null || startedSessions.size() < 1) {
                            throw new CollectionBuildingIOException(
                                         PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_SESSION_START_ERROR"));
                        }
                        else {
                            // Configuration info is taken from the new connection, but session
                            // results and user group shells come from the first started session.
                            // Each is copied field by field into updateTCI before it replaces the
                            // CBO's TCI.
                            updateTCI = msc.getConfigurationInfo(updateTCI, msc.getCommonStandard());
                            updateTCI.sessionResults = ((TrinityCollectionInfo)startedSessions.get(0)).sessionResults;
                            updateTCI.userGroupShells = ((TrinityCollectionInfo)startedSessions.get(0)).userGroupShells;
                            msc.getMedePrivileges(LunaClientBase.INSIGHT_USER);

                            updateTCI.defineDescriptionData(msc.getDescriptionData(updateTCI));

                            // Mapping standards are re-initialised against the new session's
                            // preferences, and the CBO is marked published again, now carrying the
                            // refreshed TCI.
                            cbo.setTCI(updateTCI);

                            // initialize the mapping standards list
                            initializeCollectionMappingStandards(msc.getStandardPreferences(updateTCI), cbo);

                            cbo.setPublished();

                            msc.closeConnections();
                        }
                    }
                }
            }

        }
        finally {
            if (msc != null) {
                msc.closeConnections();
            }
        }
    }

    /**
     *  Registers the published collection with the user server and InsightUserManager:
     *  adds the collection, its user group, and the current user to that group.
     *
     * @param cbo CollectionBuildingObject used to get all information that needs to go into the Security Manager
     * @exception AuthenticationException thrown if failure occurs while registered the collection with the user manager
     * @exception AuthorizationException thrown if failure occurs while registered the collection with the user manager
     * @exception SecurityServerConnectionException thrown if failure occurs while registered the collection with
     *                                              the user manager
     */
    private void updateUserManagerAfterPublish(CollectionBuildingObject cbo)
        throws AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        String groupName = cbo.getCollectionUserGroupName();
        String groupCodeKey = cbo.getCollectionUserGroupCodeKey();

        // A null or empty group name or code key is rejected before any server is contacted.
        if (groupName == null || groupCodeKey == null
            || groupName.length() <= 0 || groupCodeKey.length() <= 0) {
            throw new AuthorizationException();
        }

        InsightUserClient iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);

        if (iuc.isConnectionGood()) {
            boolean created = iuc.addCollection(cbo.getTCI());

            // The user server connection is closed before the InsightUserManager calls, which do
            // not use it.
            iuc.closeConnection();

            if (!created)
                throw new AuthorizationException();

            InsightUserManager manager = InsightUserManager.getInstance();
            SecurityCallbackHandler callback = new DefaultCallbackHandler(null, null);

            // Registration order: collection on the user server, then the user group, then the
            // collection in that group, then the current user in that group. Each step takes
            // effect on its own, and a later failure does not undo earlier steps.
            IAuthorizationEntityKey groupKey = manager.addUserGroup(callback, groupName, groupCodeKey);

            if (!manager.addCollectionToGroup(callback, cbo, cbo.getTCI().getServerAddress(),
                    cbo.getTCI().getServerPort(), groupKey)) {
                throw new AuthorizationException();
            }

            IAuthorizationEntityKey userKey = new ManagedInsightAuthorizationEntityKey(LunaClientBase.INSIGHT_USER.getLoginName(),
                                                                                       ManagedInsightUser.class);

            // When the authorization handler is an LDAPAuthorizationHandler, the current user is
            // not added to the group here.
            if (!(manager.getAuthorizationHandler() instanceof LDAPAuthorizationHandler)
                && !manager.addUserToGroup(callback, userKey, groupKey))
            {
                throw new AuthorizationException();
            }
        }
        else {
            throw new SecurityServerConnectionException(false, true);
        }
    }

    /**
     * This method takes a list of <code>Entity</code>s and attempts to import them into the database.
     * @param cbo A CollectionBuildingObject used for any lookup information.
     * @param entities List of <code>Entity</code>s to import into the database
     * @return int value represented the number of entities imported
     * @exception CollectionBuildingIOException thrown if error occurs during entity import
     */
    public int importEntities(CollectionBuildingObject cbo, List entities)
        throws CollectionBuildingIOException
    {
        MedeSmartClient msc = null;
        List newEntityIDs;
        int rc = 0;

        // A null or empty list returns 0 without contacting the server.
        if (entities != null && entities.size() > 0) {

            try {
                msc = new MedeSmartClient(cbo.getTCI());

                if (msc.areConnectionsGood()) {
                    newEntityIDs = msc.importEntities(entities, true);
                }
                else {
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
                }

                // The count is the number of new IDs the server returns. A null answer is an
                // error, but an empty list gives 0.
                if (newEntityIDs != null) {
                    rc = newEntityIDs.size();
                }
                else {
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_IMPORT_ENTITY_FAILURE"));
                }
            }
            finally {
                if (msc != null) {
                    msc.closeConnections();
                }
            }
        }

        return rc;
    }

    /**
     * Tests whether the given CBO can connect with its collection server.
     * @param cbo collection building object to test
     * @return boolean <b>true</b> if connections to the collection server works;
     */
    public boolean testCollectionServerConnection(CollectionBuildingObject cbo)
    {
        boolean rc = false;
        InsightSmartClient isc = null;

        try {
            // Opens a connection only to test it, and closes it again on every path.
            isc = new InsightSmartClient(cbo.getTCI());
            rc = isc.areConnectionsGood();
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }

        return rc;
    }

    /**
     * Tests whether a media upload is possible for the collection server for this CBO.
     *
     * @param cbo collection building object
     * @param mediaBaseUrl media security servlet base URL, or null to look it up on the server
     * @return boolean true if upload possible, false otherwise
     */
    public boolean testMediaServerUpload(CollectionBuildingObject cbo, String mediaBaseUrl)
    {
        InsightSmartClient isc = null;
        String medeURL = mediaBaseUrl;

        try {
            // Without a given base URL, one is looked up on the collection server. If the server
            // is unreachable or has none, the result is false.
            if (medeURL == null) {
                isc = new InsightSmartClient(cbo.getTCI());
                if (!isc.areConnectionsGood()) {
                    return false;
                }
                medeURL = isc.getMediaSecurityServletBaseUrl(cbo.getTCI());
                isc.closeConnections();
            }

            if (medeURL == null)
                return false;

            URL destUrl = null;

            destUrl = new URL(medeURL + "?" + "cmd" + "=" + "uploadmedia");
            URLConnection theUrlConnection = destUrl.openConnection();

            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);

            // Nothing is written and no response is read. True therefore means only that an output
            // stream could be opened. Any exception gives false.
            OutputStream os = theUrlConnection.getOutputStream();

            if (os == null)
                return false;

            os.flush();
            os.close();

            return true;
        }
        catch (Exception exc) {
            return false;
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * This method takes the list of media files and uploads the local ones
     * to the media security servlet of the collection server. It fills in the
     * server URLs of the media files and commits them to the database via a call
     * to the {@link MedeSmartClient#importMediaFiles(CollectionBuildingObject,List,Entity,int) MedeSmartClient}'s
     * importMediaFiles() method. For personal collections a new entity is created first.
     * @param cbo A CollectionBuildingObject used to get data on where to save files.
     * @param mediaFiles List of <code>ImageFile</code>s to save to the database
     * @param lpsId LPS id to use for media import
     * @return you can use {@link com.talrabex.insight.server.mediacreation.ImportMediaResult#getResult() ImportMediaResult.getResult()}
     * to get a result code
     * @exception CollectionBuildingIOException thrown if error occurs during media import
     */
    public ImportMediaResult commitImportedMedia(CollectionBuildingObject cbo, List mediaFiles, int lpsId)
        throws CollectionBuildingIOException
    {
        MedeSmartClient msc = null;
        ImportMediaResult result = null;
        // The base URL is fetched before the media list is checked.
        msc = new MedeSmartClient(cbo.getTCI());
        String mediaBaseUrl = msc.getMediaSecurityServletBaseUrl(cbo.getTCI());

        // A null or empty media list returns null rather than an ImportMediaResult.
        if (mediaFiles != null && mediaFiles.size() > 0) {

            try {
                List mediaFilesToSave;
                List localMediaPaths;

                if (msc.areConnectionsGood()) {
                    localMediaPaths = getMediaFileLocations(mediaFiles);
                    mediaFilesToSave = fillInMediaUrls(cbo, mediaFiles, mediaBaseUrl);
                    // The connection is closed before uploading, and a new one is opened for the
                    // database commit after the upload.
                    msc.closeConnections();
                }
                else {
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
                }

                try {
                    // Upload failures of any kind are reported with the media upload message.
                    MediaSecurityUtilities.uploadMediaFiles(localMediaPaths, mediaBaseUrl, getCollectionManagementMediaDirectory(cbo), true);
                }
                catch (Exception e) {
                    throw new MediaSecurityIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_MEDIA_UPLOAD_ERROR"));

                }

                // Checked only after a successful upload. An empty base URL, or no files left
                // after fillInMediaUrls, is reported as a URL generation error.
                if (mediaBaseUrl == null || mediaBaseUrl.equals("") || mediaFilesToSave == null || mediaFilesToSave.size() <= 0) {
                    // This pops up an error dialog.
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_MEDIA_URL_GENERATION_ERROR"));
                }

                msc = new MedeSmartClient(cbo.getTCI());
                if (msc.areConnectionsGood()) {
                    Entity newEntity = null;
                    // Create and save a new entity if the CBO is for a Personal Collection
                    if (cbo.isPersonalCollection()) {
                        // A personal collection gets one new entity per commit, and its media is
                        // attached to that entity. The server must return exactly one ID, which
                        // replaces the temporary ID 0.
                        EntityType entityType = getPersonalCollectionEntityType(msc, cbo);

                        // create the temp entity
                        newEntity = new Entity(entityType.getEntityTypeID(), 0L);
                        newEntity.setEntityType(entityType);
                        newEntity.setCollectionKey(cbo.getTCI());

                        List newEntityIDs = msc.importEntities(Arrays.asList(new Entity[] {newEntity}), true);
                        if (newEntityIDs != null && newEntityIDs.size() == 1) {
                            newEntity.setEntityID(((Long)newEntityIDs.get(0)).longValue());
                        }
                        else {
                            throw new CollectionBuildingIOException(
                                           PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_IMPORT_ENTITY_FAILURE"));
                        }
                    }

                    // For other collections newEntity stays null.
                    result = msc.importMediaFiles(cbo, mediaFilesToSave, newEntity, lpsId);

                    // Only FAILED and MEDIA_LIMIT become exceptions, each with its own message.
                    // Any other result is returned to the caller.
                    if (result.getResult() == ImportMediaResult.RESULT_FAILED ||
                            result.getResult() == ImportMediaResult.RESULT_MEDIA_LIMIT) {
                        if (result.getResult() == ImportMediaResult.RESULT_MEDIA_LIMIT) {
                            // This pops up an error dialog.
                            throw new CollectionBuildingIOException(
                                           PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_MAX_COUNT_ERROR"));
                        }
                        else {
                            // This pops up an error dialog.
                            throw new CollectionBuildingIOException(
                                           PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_MEDIA_SAVE_ERROR"));
                        }
                    }
                }
                else {
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_SERVER_COMM_RECONNECT_ERROR"));
                }

            }
            finally {
                if (msc != null) {
                    msc.closeConnections();
                }
            }
        }

        return result;
    }

    private List fillInMediaUrls(CollectionBuildingObject cbo, List mediaFiles, String mediaBaseUrl)
    {
        // Returns the input list itself when there are no files or no base URL, so no URLs are
        // filled in.
        List mediaFilesWithUrls = mediaFiles;

        if (mediaFiles == null || mediaFiles.size() == 0) {
            return mediaFilesWithUrls;
        }

        if (mediaBaseUrl != null && !mediaBaseUrl.equals("")) {
            mediaFilesWithUrls = new ArrayList(mediaFiles.size());
            String localMediaDirectory = getCollectionManagementMediaDirectory(cbo);
            String bookName = null; // Used only for books

            for (int i = 0; i < mediaFiles.size(); i++) {
                ImageFile iFile = (ImageFile)mediaFiles.get(i);

                try {
                    String filePath = iFile.URL;

                    // Is the media id not a complete http:// reference?
                    if (!filePath.toLowerCase().startsWith("http://")) {
                        // if filepath starts with cm directory, strip off the cm directory
                        if (filePath.startsWith(localMediaDirectory)) {
                            // A path outside the media directory keeps its full local path, and
                            // only its separators are converted.
                            filePath = filePath.substring(localMediaDirectory.length());
                        }

                        // replace any platform separators with /
                        if (File.separatorChar != '/') {
                            filePath = filePath.replace(File.separatorChar, '/');
                        }

                        // Worked example: with media directory "C:\cm\My+Coll\Media" and file
                        // "C:\cm\My+Coll\Media\img\a.jpg", the prefix is stripped to "\img\a.jpg",
                        // separators become "/img/a.jpg", and the URL becomes
                        // "<base>?mediafile=/img/a.jpg". deleteUploadedMediaFiles later reads the
                        // path back from the same "mediafile=" parameter.
                        iFile.URL = mediaBaseUrl + "?" + "mediafile" + "=" + filePath;
                    }
                }
                catch (Exception e) {
                    // A failure is logged, and the file is still sorted into the result below.
                    debugOut("Exception while filling in media URL: " + e);
                }

                // Is it not a book?
                if (iFile.getMediaType() != ImageFile.MEDIA_TYPE_BOOK) {
                    // Non-book media are always kept. Books are filtered by the rules below.
                    mediaFilesWithUrls.add(iFile);
                }
                else {
                    // Book files whose resolution is not 3 are kept, with filename set to the
                    // server URL.
                    if (iFile.resolution != 3) {
                        iFile.filename = iFile.URL;

                        mediaFilesWithUrls.add(iFile);
                    }
                    else {
                        // Does the media exist in a remote directory?
                        if (!iFile.URL.startsWith(mediaBaseUrl)) {
                            // A resolution-3 book file not under the base URL is kept unchanged
                            // apart from its filename.
                            iFile.filename = iFile.URL;

                            mediaFilesWithUrls.add(iFile);
                        }
                        // Only the first .zip file creates the book entry
                        else if (bookName == null && iFile.filename.toLowerCase().endsWith(".zip")) {
                            // must create a book entry
                            bookName = iFile.filename.toLowerCase();
                            // The .zip filename must contain an underscore, because the book name
                            // is cut at the last one. Example: filename "Atlas_01.zip" with URL
                            // "<base>?mediafile=/books/Atlas_01.zip" gives book name "atlas" and
                            // URL "<base>?mediafile=/books/atlas.book". The name is lowercased
                            // first, so the .book name is always lowercase.
                            bookName = bookName.substring(0, bookName.lastIndexOf("_"));
                            // Only the first .zip becomes the .book entry. Other resolution-3 book
                            // files under the base URL are left out of the result, though
                            // getMediaFileLocations still listed them for upload.
                            iFile.URL = iFile.URL.substring(0, iFile.URL.lastIndexOf("/") + 1) + bookName +
                                        ".book";
                            iFile.filename = iFile.URL;

                            mediaFilesWithUrls.add(iFile);
                        }
                    }
                }
            }
        }

        return mediaFilesWithUrls;
    }

    /**
     * Collects the local file locations of the passed in media files that have to be uploaded.
     * Files that are complete http: references are skipped, and only one JPEG 2000 file is taken.
     * @param mediaFiles List of <code>ImageFile</code>s
     * @return List of <code>String</code> file locations ("" for an item whose format could not be read),
     * or null if no media files were given.
     */
    private List getMediaFileLocations(List mediaFiles)
    {
        if (mediaFiles == null) {
            return null;
        }

        List fileLocations = new ArrayList();
        // we only want to add jp2 files once, so flag their addition - as any one will do
        boolean addedJP2 = false;

        for (int i = 0; i < mediaFiles.size(); i++) {
            ImageFile file = (ImageFile)mediaFiles.get(i);
            // Non HTTP reference file?
            if (!file.URL.toLowerCase().startsWith("http://") &&
            (file.getMediaType() == ImageFile.MEDIA_TYPE_IMAGE || file.getMediaType() == ImageFile.MEDIA_TYPE_BOOK ||
             file.getResolution() == 2)) {
                try {
                    // JP2 and SID share one flag, so at most one file of either format is
                    // uploaded.
                    if (file.getFormat() == ImageFile.IMAGE_TYPE_JP2 || file.getFormat() == ImageFile.IMAGE_TYPE_SID) {
                        // only add the jp2 file once
                        if (!addedJP2) {
                            fileLocations.add(file.URL);
                            addedJP2 = true;
                        }
                    }
                    else {
                        fileLocations.add(file.URL);
                    }
                }
                catch (Exception e) {
                    // An empty string is kept as a placeholder for a file whose format could not
                    // be read.
                    fileLocations.add("");
                }
            }
        }

        return fileLocations;
    }

    /**
     * Wrapper method for instantiating a <code>MedeSmartClient</code> and querying the server connection
     * state. This is intended to hide the internal details, and give any calling class and easy way to
     * retrieve a valid client.
     * @param cbo collection building object
     * @return MedeSmartClient the created client
     * @exception CollectionBuildingIOException thrown if error occurs establishing the smart client instance
     */
    public MedeSmartClient getMedeSmartClient(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        // The caller owns the returned client and must close it.
        MedeSmartClient toReturn = new MedeSmartClient(cbo.getTCI());
        if (toReturn != null && toReturn.areConnectionsGood()) {
            return toReturn;
        }
        else {
            throw new CollectionBuildingIOException(
                           PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
        }
    }

    /**
     * Gets the list of hierarchy names from the specified server.
     *
     * @return List of hierarchy names
     */
    public List getHierarchyNames()
    {
        MedeSmartClient msc = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
        List rc = null;

        if (msc.areConnectionsGood()) {
            rc = msc.getHierarchyNames();
        }

        msc.closeConnections();

        // Never returns null. A failed connection or a null answer gives an empty list.
        return (rc == null) ? new ArrayList() : rc;
    }

    /**
     * Gets the preference fields to display for this <code>CollectionBuildingObject</code>.
     * The default preference fields of the personal collection entity type are used.
     * @param cbo CollectionBuildingObject to use to get entity type
     * @return List of <code>Field</code> objects that are to be used as preference fields
     * @exception CollectionBuildingIOException thrown if error occurs during entity type retrieval
     */
    public List getPersonalCollectionPrefFields(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        return getDefaultPrefFields(getPersonalCollectionEntityType(cbo));
    }

    public List getDefaultPrefFields(EntityType type)
    {
        // The first four fields of getEntityFieldsDeep, or fewer if the type has fewer. Example:
        // with six fields, fields 0 to 3 are returned.
        int PREF_FIELD_COUNT = 4;
        List prefFields = new ArrayList(PREF_FIELD_COUNT);

        if (type != null) {
            List entityFields = type.getEntityFieldsDeep();

            for (int i = 0; entityFields != null && i < PREF_FIELD_COUNT && i < entityFields.size(); i++) {
                prefFields.add(((EntityField)entityFields.get(i)).getField());
            }
        }

        return prefFields;
    }

    public List getFields(EntityType type, List fieldNames)
    {
        int PREF_FIELD_COUNT = 4;
        int x;
        int i;
        List prefFields = new ArrayList(PREF_FIELD_COUNT);

        if (fieldNames != null && fieldNames.size() != 0) {
            if (type != null) {
                Field field;
                List entityFields = type.getEntityFieldsDeep();
                for (x = 0; x < fieldNames.size(); x++) {
                    String fieldName = (String)fieldNames.get(x);
                    for (i = 0; entityFields != null && i < entityFields.size(); i++) {
                        field = ((EntityField)entityFields.get(i)).getField();
                        // Only the first four requested names count, so with [A, B, C, D, E], E is
                        // ignored. Every field whose display name matches is added, so the result
                        // can hold more than four fields. Unknown names are skipped silently.
                        if (field.getFieldDisplayName().equals(fieldName) && x < PREF_FIELD_COUNT) {
                            prefFields.add(field);
                        }
                    }
                }
            }
        }

        return prefFields;
    }

    /**
     * Get the <code>EntityType</code> referenced by this
     * <code>CollectionBuildingObject</code> when it is personal.
     * @param cbo CollectionBuildingObject to use to determine entity type
     * @return <code>EntityType</code> referenced for a personal collection
     * @exception CollectionBuildingIOException thrown if error occurs getting personal collections entity type
     */
    public EntityType getPersonalCollectionEntityType(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        return getPersonalCollectionEntityType(null, cbo);
    }

    /**
     * Get the <code>EntityType</code> referenced by this
     * <code>CollectionBuildingObject</code> when it is personal.
     * @param msc MedeSmartClient to query against (can be null)
     * @param cbo CollectionBuildingObject to use to determine entity type
     * @return <code>EntityType</code> referenced for a personal collection
     * @exception CollectionBuildingIOException thrown if error occurs retrieving the entity type for the collection
     */
    private EntityType getPersonalCollectionEntityType(MedeSmartClient msc, CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        EntityType entityType = null;
        // Only a client created here is closed. A client passed in by the caller is left open for
        // the caller.
        boolean localMSC = msc == null;

        try {
            // The type is cached on the CBO after the first lookup. Later calls make no server
            // request, even when a client is passed.
            entityType = cbo.getEntityType();
            if (entityType == null) {
                if (localMSC) {
                    msc = new MedeSmartClient(cbo.getTCI());
                }

                if (msc.areConnectionsGood()) {
                    // We only take the 0th since the list returned should only have one
                    List entityTypes = msc.getEntityTypes();
                    // Any count other than one, including zero or null, is treated as an error.
                    if (entityTypes != null && entityTypes.size() == 1) {
                        entityType = (EntityType)entityTypes.get(0);
                        cbo.setEntityType(entityType);
                    }
                    else {
                        throw new CollectionBuildingIOException(
                                       PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_ENTITYTYPE_DETERMINATION"));
                    }

                }
                else {
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
                }
            }
        }
        finally {
            if (localMSC && msc != null) {
                msc.closeConnections();
            }
        }

        return entityType;
    }

    /**
     * Gets the <code>Entity</code> associated with the specified entity key.
     * @param cbo CollectionBuildingObject to use to get entity data connections
     * @param entityKey key of the entity to get
     * @return Entity with the specified entity key, or null if none is found
     * @exception CollectionBuildingIOException thrown if error occurs retrieving the entity
     */
    public Entity getEntity(CollectionBuildingObject cbo, EntityKey entityKey)
        throws CollectionBuildingIOException
    {
        Entity entityInCache = null;
        if (entityKey != null) {
            List entityKeys = new Vector(1);
            entityKeys.add(entityKey);
            List entities = getEntities(cbo, entityKeys);
            if (entities != null && entities.size() > 0) {
                entityInCache = (Entity)entities.get(0);
            }

            entityInCache = (Entity)entityRecordCache.get(entityKey.getEntityKeyString());
            // On a cache miss a single entity is fetched. A null result, for example on a failed
            // connection, is not cached and is returned as null.
            if (entityInCache == null) {
                MedeSmartClient msc = new MedeSmartClient(cbo.getTCI());

                if (msc.areConnectionsGood()) {
                    entityInCache = msc.getEntity(entityKey);
                }

                msc.closeConnections();

                addEntityToCache(cbo, entityInCache);
            }
        }

        return entityInCache;
    }

    /**
     * Gets a list of Entity objects. The ones that are not cached are
     * pulled down from the server as a single call and added to the entity cache.
     * For the ones that we have cached, just return the cached object.
     * @param cbo CollectionBuildingObject to use for entity queries
     * @param entityKeys List of EntityKeys
     * @return A list of Entity objects
     * @exception CollectionBuildingIOException thrown if an error occurs during query
     */
    public synchronized List getEntities(CollectionBuildingObject cbo, List entityKeys)
        throws CollectionBuildingIOException
    {
        // The result is not in the order of entityKeys. Cached hits come first, in request order,
        // followed by fetched entities in the order the server returns them. Keys the server does
        // not return are simply missing, so callers cannot match results to keys by index.
        List entities = new Vector(entityKeys == null ? 0 : entityKeys.size());
        Entity entity;
        EntityKey key;
        List entityKeysToGather = new Vector(0);

        for (int i = 0; entityKeys != null && i < entityKeys.size(); i++) {
            key = (EntityKey)entityKeys.get(i);
            entity = (Entity)entityRecordCache.get(key.getEntityKeyString());
            if (entity == null) {
                entityKeysToGather.add(key);
            }
            else {
                entities.add(entity);
            }
        }

        // All missing keys are fetched in one server call, and each result is cached before it is
        // returned.
        if (entityKeysToGather != null && entityKeysToGather.size() > 0) {
            // grab the remaining entities from the database
            List gatheredEntities = null;
            MedeSmartClient msc = null;
            msc = getMedeSmartClient(cbo);

            if (msc.areConnectionsGood()) {
                gatheredEntities = msc.getEntities(entityKeysToGather);
            }

            msc.closeConnections();

            for (int i = 0; gatheredEntities != null && i < gatheredEntities.size(); i++) {
                entity = (Entity)gatheredEntities.get(i);
                addEntityToCache(cbo, entity);
                entities.add(entity);
            }
        }

        return entities;
    }

    /**
     * Quick seek for an EntityField in an EntityType for a certain fieldID.
     * @param type type to query
     * @param fieldID field ID to cross-reference
     * @return EntityField reference
     */
    public EntityField getEntityField(EntityType type, int fieldID)
    {
        if (type != null) {
            EntityField eField;
            // Only the type's direct fields are searched, not related types. The first field with
            // a matching ID wins.
            List entityFields = type.getEntityFields();

            for (int j = 0; entityFields != null && j < entityFields.size(); j++) {
                eField = (EntityField)entityFields.get(j);
                if (eField.getFieldID() == fieldID) {
                    return eField;
                }
            }
        }

        return null;
    }

    /**
     * Check the validity of the given field information.
     * @param cbo CollectionBuildingObject to use for server connections
     * @param type <code>EntityType</code> of the field to check
     * @param fieldID ID of the field to check
     * @param value value to check
     * @param checkRequired whether to check if a value of <b>not</b> present but required by the
     *        data field mapping
     * @param errorMessage buffer that will contain any error message returned for the entity field value
     * @param validateAllControlledFields whether to check the value against the value list for every field
     * @return boolean true if the field value was determined to be valid, false otherwise
     * @exception CollectionBuildingIOException thrown if error occurs during validation of the field value
     */
    public boolean isEntityFieldValueValid(CollectionBuildingObject cbo, EntityType type, int fieldID, String value, boolean checkRequired, StringBuffer errorMessage, boolean validateAllControlledFields)
        throws CollectionBuildingIOException
    {
        EntityField entityField = getEntityField(type, fieldID);
        type.getEntityTypeID();

        // A null value, or an unknown field, returns false with no message. Checks run in order:
        // length, required, integer range, value list, date. The first failure appends one message
        // and returns.
        if (entityField != null && entityField.getField() != null && value != null) {
            // A negative maximum length disables the check. Example: maximum 10 and value length
            // 12 give message data {"12", field name, "10"}.
            if (entityField.getMaxValueLength() > -1 && value.length() > entityField.getMaxValueLength()) {
                String errorData[] = {new Integer(value.length()).toString(), entityField.getField().getFieldDisplayName(), new Integer(entityField.getMaxValueLength()).toString()};

                if (errorMessage != null) {
                    errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_DATA_TOO_LONG, errorData));
                }

                return false;
            }

            // Does the field mapping require a value?
            if (checkRequired && entityField.isRequired() && value.length() == 0) {
                if (errorMessage != null) {
                    errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_REQURIED_ERROR_WARNING,
                                                          entityField.getField().getFieldDisplayName()));
                }

                return false;
            }

            // Are the data values contents valid for the data field mapping?
            if (entityField.getField().getFieldType() == Field.TYPE_INTEGER && value.length() > 0) {
                // Empty values skip the integer, value list and date checks, so only the required
                // check applies to them.
                try {
                    // if a value is in range - it is ok, if it out of range it fails
                    if (!entityField.isIntegerInRange(Integer.parseInt(value))) {
                        throw new Exception();
                    }
                }
                // Check to see if part of a range
                catch (Exception exc) {
                    // Both a parse failure and an out-of-range number end up here. When the field
                    // has a range, the range message is used even for text that is not a number.
                    String[] replace = null;
                    if (entityField.getIntegerRange() != null) {
                        int min = entityField.getIntegerRange().getMinValue();
                        int max = entityField.getIntegerRange().getMaxValue();
                        replace = new String[] {entityField.getField().getFieldDisplayName(), min + "", max + ""};

                        if (errorMessage != null) {
                            errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_OUT_OF_RANGE_ERROR_TITLE,
                                                                  replace));
                        }
                    }
                    else {
                        if (errorMessage != null) {
                            errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_A_NUMBER_TITLE,
                                                                  entityField.getField().getFieldDisplayName()));
                        }
                    }

                    return false;
                }
            }

            // Is the data value contained in a value list, if one exists?
            // We don't perform value list validation for personal collections
            if (!cbo.getTCI().isPersonalCollection() &&
                    value.length() > 0 &&
                    (validateAllControlledFields || entityField.isAlwaysValidateNewValue()) &&
                    !isValueInValueList(cbo, type, fieldID, value)) {
                // The value list check is a server round trip. It is skipped for personal
                // collections, for empty values, and for fields that are not always validated
                // unless validateAllControlledFields is set.
                if (errorMessage != null) {
                    errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_IN_LIST,
                                                          entityField.getField().getFieldDisplayName()));
                }

                return false;
            }

            // Is value a valid date.
            if (entityField.getField().isDate() && value.length() > 0) {
                String validDate = null;

                // isDateValid returns a resource key. The value counts as a date only when that
                // key equals ENTITY_EDITOR_VALID_DATE.
                if (!(validDate = DateValidator.isDateValid(value, 2)).equals(MedeResources.ENTITY_EDITOR_VALID_DATE)) {
                    if (errorMessage != null) {
                        errorMessage.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE, entityField.getField().getFieldDisplayName()));
                    }

                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Makes sure that the currently modified entity does not
     * make another duplicate (where possible).
     * @param changeList tracks the changes to the Entity's data
     * @return boolean true if a duplicate if found
     */
    public boolean isDuplicateEntity(CollectionBuildingObject cbo, EntityChangeList changeList)
        throws CollectionBuildingIOException
    {
        if (changeList != null) {
            Entity updatedEntity = changeList.getUpdatedEntityCopy();

            // The duplicate check works on a copy of the updated entity, with dependencies set on
            // it and all its related entities.
            this.setEntityDependenciesDeep(cbo, updatedEntity);

            List dupes = getKeysOfDuplicateEntities(cbo, updatedEntity);

            return dupes != null && dupes.size() > 0;
        }

        return false;
    }

    /**
     * Gets the list of duplicate entity identification from the database
     * related to the current entity.
     * @param entity Entity to check
     * @return List of keys of the duplicate entities
     */
    public List getKeysOfDuplicateEntities(CollectionBuildingObject cbo, Entity entity)
        throws CollectionBuildingIOException
    {
        List entityDupes = new Vector(0);

        if (entity != null) {
            MedeSmartClient msc = getMedeSmartClient(cbo);
            if (msc.areConnectionsGood()) {
                entityDupes = msc.getKeysOfDuplicateEntities(entity);
            }

            msc.closeConnections();
        }

        return entityDupes;
    }

    /**
     * Attempts to place a check-out lock on the specified EntityKey.
     * @param cbo CollectionBuildingObject to use to get smart client
     * @param key entity key to lock
     * @exception CollectionBuildingIOException thrown if on database exception occurs upon querying
     * @exception MedeEntityLockException thrown if the lock could not be acquired
     */
    public synchronized void lockEntity(CollectionBuildingObject cbo, EntityKey key)
        throws MedeEntityLockException, CollectionBuildingIOException
    {
        EntityLock lock = null;

        // A null key or a temporary entity ID never reaches the server. The lock stays null, and
        // MedeEntityLockException is thrown with a null lock.
        if (key != null && !Entity.isTempEntityID(key.getEntityID())) {
            MedeSmartClient msc = getMedeSmartClient(cbo);

            if (msc.areConnectionsGood()) {
                lock = msc.getEntityLock(key);
            }

            msc.closeConnections();
        }

        // Any status other than LOCK_SUCCEEDED, and a missing lock, are both failures.
        if (lock == null || lock.getLockStatus() != EntityLock.LOCK_SUCCEEDED) {
            throw new MedeEntityLockException(lock);
        }
    }

    /**
     * Attempts to release a check-out lock on the
     * specified EntityKey.
     *
     * @param cbo CollectionBuildingObject to use
     * @param key entity key to unlock
     * @exception CollectionBuildingIOException thrown on database error
     */
    public synchronized boolean unlockEntity(CollectionBuildingObject cbo, EntityKey key)
        throws CollectionBuildingIOException
    {
        boolean unlocked = false;

        // Null keys and temporary IDs return false without a server call.
        if (key != null && !Entity.isTempEntityID(key.getEntityID())) {
            MedeSmartClient msc = getMedeSmartClient(cbo);
            if (msc.areConnectionsGood()) {
                unlocked = msc.unlockEntity(key);
            }

            msc.closeConnections();
        }

        return unlocked;
    }

    /**
     * Gets the number of entities referenced by the given entity. This
     * is used for the case when an entity wants to delete itself, or
     * even a child entity -- and makes sure the intended entity or even
     * its child is not being referenced by another entity before the deletion.
     * @param cbo CollectionBuildingObject to use for connection
     * @param pEntity parent entity for which a child entity will be deleted
     * @return count of the number of entities that reference the parent
     * @exception CollectionBuildingIOException thrown if an error occurs while
     *            attempting to query for the number of referencing entities for
     *            the specified entity
     */
    public int getReferencedEntityCount(CollectionBuildingObject cbo, Entity pEntity)
        throws CollectionBuildingIOException
    {
        debugOut("in getReferencedEntityCount().");

        int count = 0;

        MedeSmartClient msc = getMedeSmartClient(cbo);

        if (msc.areConnectionsGood()) {
            count = msc.getReferencedEntityCount(pEntity);
        }

        msc.closeConnections();

        return count;
    }

    /**
     * Extracts the ordered <code>EntityField</code>s that belong directly to the specified <code>EntityType</code>.
     * @param type entity type
     * @return The ordered fields whose entity type is the entity type passed in
     */
    public List getOrderedFieldsAndEntityTypes(EntityType type)
    {

        List toReturn = new Vector();

        // Get Ordered fields with their parent entity types
        List orderedFields = getOrderedEntityFieldsOneLevelDeep(type);
        new Vector();

        EntityField eField;
        // add all of the ordered fields to the list that have the EntityType of the
        // original EntityType passed in
        if (orderedFields != null) {
            for (int i = 0; i < orderedFields.size(); i++) {
                eField = (EntityField)orderedFields.get(i);
                int fieldEntityTypeID = eField.getEntityTypeID();
                // Keeps only fields owned directly by the given type, in the sorted order. A null
                // type gives an empty list.
                if (fieldEntityTypeID == type.getEntityTypeID()) {
                    toReturn.add(eField);
                }
            }
        }

        return toReturn;
    }

    /**
     * Returns all the entity fields of an entity type and its first-level descendants, sorted.
     *
     * @param entityType entity type
     * @return The sorted field list of the entity type passed in and of its related entity types
     */
    public List getOrderedEntityFieldsOneLevelDeep(EntityType entityType)
    {
        List orderedFields = new Vector(0);

        if (entityType != null) {
            orderedFields = entityType.getEntityFieldsCopy();

            if (orderedFields == null)
                orderedFields = new Vector(0);

            // add nested entity types
            List relEntityTypes = entityType.getRelatedEntityTypes();
            List eFields;

            // for each related entity type add in fields of that entity type
            for (int i = 0; relEntityTypes != null && i < relEntityTypes.size(); i++) {
                // Only fields of the directly related types are added. Their own related types are
                // not visited.
                eFields = ((EntityType)relEntityTypes.get(i)).getEntityFields();

                if (eFields != null)
                    orderedFields.addAll(eFields);
            }

            // The combined list is sorted once, after all related fields have been added.
            this.sortEntityFields(orderedFields);
        }

        return orderedFields;
    }

    /**
     * Sort an <code>EntityField</code> list.
     * @param fields entity fields to sort
     */
    public static void sortEntityFields(List fields)
    {
        EntityField.sortEntityFields(fields);
    }

    /**
     * Saves the tracked entity changes to the database and, on success,
     * applies them to the tracked entity.
     * @param tracker tracker that tracks all of the Entity's changes
     * @exception CollectionBuildingIOException thrown if on database exception occurs upon querying
     */
    public synchronized boolean saveEntity(CollectionBuildingObject cbo, EntityChangeList tracker)
        throws CollectionBuildingIOException
    {
        boolean saved = false;
        tracker.getEntityChanges();

        MedeSmartClient msc = getMedeSmartClient(cbo);

        if (msc.areConnectionsGood()) {
            saved = msc.saveEntity(tracker);
        }

        msc.closeConnections();

        // The tracked entity is changed only after the server confirms the save. On failure it
        // keeps its old state.
        if (saved) {
            tracker.updateEntity();
        }

        return saved;
    }

    /**
     * Deletes an entity from the database together with its uploaded media files.
     *
     * @param cbo CollectionBuildingObject to use to help delete media
     * @param entityToDelete entity to delete
     * @param entityThumbnail thumbnail used to find the entity's media files
     * @exception CollectionBuildingIOException thrown if on database exception occurs upon querying
     */
    public synchronized boolean deleteEntity(CollectionBuildingObject cbo,
                                         Entity entityToDelete,
                                         EntityThumbnail entityThumbnail)
        throws CollectionBuildingIOException
    {
        Vector mediaFiles;

        boolean succeeded = false;

        MedeSmartClient msc = getMedeSmartClient(cbo);
        if (msc.areConnectionsGood()) {
            // The media list is gathered before the entity is deleted, and it is used for the file
            // deletion afterwards.
            mediaFiles = getCollectionMediaFiles(cbo, cbo.getTCI(), entityThumbnail);
            succeeded = msc.deleteEntity(entityToDelete, true);
            if (succeeded) {
                String mediaBaseUrl = msc.getMediaSecurityServletBaseUrl(cbo.getTCI());
                String securityKey = msc.getMediaSecurityKey(cbo.getTCI());

                // Uploaded files are deleted only after the entity delete succeeds. The returned
                // value then reflects the file deletion.
                succeeded = deleteUploadedMediaFiles(mediaFiles, entityToDelete.getEntityID(), mediaBaseUrl, securityKey);
            }
        }

        msc.closeConnections();

        // The entity is marked deleted only when both the record and its files were removed.
        if (succeeded) {
            entityToDelete.setEntityStatus(Entity.STATUS_DELETED);
        }

        return succeeded;
    }

    /**
     * Gets a list of the ImageFile objects that are uploaded to a specific collection
     */
    public Vector getCollectionMediaFiles(CollectionBuildingObject cbo,
                                          TrinityCollectionInfo collection,
                                          EntityThumbnail entityThumbnail)
        throws CollectionBuildingIOException
    {

        InsightSmartClient isc = getMedeSmartClient(cbo);
        if (isc.areConnectionsGood()) {
            try {
                // The query uses the thumbnail's image ID and the given collection. The CBO only
                // supplies the connection.
                return isc.getImageFiles(entityThumbnail.getImageID(), collection);
            }
            finally {
                if (isc != null) {
                    isc.closeConnections();
                }
            }
        }
        else {
            return new Vector();
        }
    }

    /**
     * Gets a list of the ImageFile objects that are uploaded to a specific collection
     */
    public Vector getMediaFiles(CollectionBuildingObject cbo, TrinityCollectionInfo collection, long mediaID)
        throws CollectionBuildingIOException
    {

        InsightSmartClient isc = getMedeSmartClient(cbo);

        if (isc.areConnectionsGood()) {
            try {
                return isc.getImageFiles(mediaID, collection);
            }
            finally {
                if (isc != null) {
                    isc.closeConnections();
                }
            }
        }
        else {
            return new Vector();
        }
    }

    /**
     * Returns the media base URL for a specified CBO
     *
     * @param cbo Collection building
     *
     * @return media base URL for a specified CBO
     */
    public String getMediaSecurityServletBaseUrl(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc = new InsightSmartClient(cbo.getTCI());
        if (isc.areConnectionsGood()) {
            try {
                return isc.getMediaSecurityServletBaseUrl(cbo.getTCI());
            }
            finally {
                if (isc != null) {
                    isc.closeConnections();
                }
            }
        }
        else {
            // A failed connection gives an empty string, not null.
            return new String();
        }
    }

    /**
     * Returns the media security key
     *
     * @param cbo Collection building
     *
     * @return media security key
     */
    public String getMediaSecurityKey(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc = new InsightSmartClient(cbo.getTCI());
        if (isc.areConnectionsGood()) {
            try {
                return isc.getMediaSecurityKey(cbo.getTCI());
            }
            finally {
                if (isc != null) {
                    isc.closeConnections();
                }
            }
        }
        else {
            return new String();
        }
    }

    /**
     * Deletes the uploaded media files on the server-side.
     *
     * @param mediaFiles list of ImageFiles
     * @param mediaID media ID (used for logging)
     * @param mediaBaseUrl media security servlet base URL
     * @param securityKey media security key
     *
     * @return true on success, false on failure
     */
    protected boolean deleteUploadedMediaFiles(Vector mediaFiles, long mediaID, String mediaBaseUrl, String securityKey)
    {
        debugOut("in deleteUploadedMediaFiles():  mediaID = " + mediaID);

        try {
            List relativeUrls = new Vector();

            for (int i = 0; i < mediaFiles.size(); i++) {

                ImageFile imageFile = (ImageFile)mediaFiles.get(i);
                String fileUrl = imageFile.URL;
                String urlSubstring = "mediafile=";
                if (fileUrl != null) {
                    int substringIndex = fileUrl.indexOf(urlSubstring);
                    if (substringIndex > -1) {
                        String relativeUrl = fileUrl.substring(substringIndex + urlSubstring.length());
                        substringIndex = relativeUrl.indexOf("&");
                        if (substringIndex > -1) {
                            relativeUrl = relativeUrl.substring(0, substringIndex);
                        }
                        relativeUrls.add(relativeUrl);
                    }
                }
            }

            return deleteUploadedMediaFiles(relativeUrls, mediaBaseUrl, securityKey);
        }
        catch (Exception e) {
            debugOut("Exception in deleteUploadedMediaFiles(): \n" + InsightUtilities.getStackTrace(e));
            return false;
        }
    }

    /**
     * Sends a post request to the media security servlet to delete the files.
     * @param relativeUrls server-relative paths of the files to delete
     * @param mediaBaseUrl The url of the media security servlet.
     * @param securityKey media security key
     */
    protected boolean deleteUploadedMediaFiles(List relativeUrls, String mediaBaseUrl, String securityKey)
    {
        // Nothing to delete counts as success, and no request is sent.
        if (relativeUrls == null || relativeUrls.size() == 0)
            return true;

        StringBuffer streamSend = new StringBuffer("cmd=deletemedia");

        for (int i = 0; i < relativeUrls.size(); i++) {
            // The body has the form
            // "cmd=deletemedia&deletefile0=...&deletefile1=...&mediasecuritykey=...". Example:
            // "/img/a.jpg" is sent as deletefile0=%2Fimg%2Fa.jpg.
            streamSend.append("&deletefile" + i + "=" + URLEncoder.encode((String) relativeUrls.get(i)));
        }

        // the security key parameter is kept out of the debug output
        int securityKeyStart = streamSend.length();
        streamSend.append("&" + "mediasecuritykey" + "=" + URLEncoder.encode(securityKey));

        DataOutputStream postFormFile = null;

        try {
            URL destUrl = new URL(mediaBaseUrl);
            HttpURLConnection theUrlConnection = (HttpURLConnection)destUrl.openConnection();
            theUrlConnection.setDoOutput(true);
            theUrlConnection.setDoInput(true);
            theUrlConnection.setUseCaches(false);
            theUrlConnection.setRequestMethod("POST");
            theUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            debugOut("Before DataOutputStream");

            postFormFile = new DataOutputStream(theUrlConnection.getOutputStream());
            postFormFile.write(streamSend.toString().getBytes());

            debugOut("Data Stream\n" + streamSend.substring(0, securityKeyStart));

            postFormFile.flush();
            postFormFile.close();

            // Reading the response completes the request. HttpURLConnection throws here on an
            // error status, which leads to false.
            InputStream responseFromDestUrl = theUrlConnection.getInputStream();

            responseFromDestUrl.close();

            debugOut("After https stream close");
            debugOut("Http Post Done.");

            return true;
        }
        catch (Exception e) {
            debugOut("Exception in deleteUploadedMediaFiles(): \n" + InsightUtilities.getStackTrace(e));

            return false;
        }
        finally {
            if (postFormFile != null) {
                try {
                    postFormFile.flush();
                    postFormFile.close();
                }
                catch (Exception e1) {}
            }
        }
    }

    /**
     * Deletes a collection from the current server.
     *
     * @param cbo the CBO associated with the collection to delete
     * @return boolean <code>true</code> if successful, <code>false</code> otherwise
     */
    public synchronized boolean deleteCollection(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        boolean success = false;

        InsightSmartClient isc = getMedeSmartClient(cbo);

        InsightUserClient iuc = null;

        try {
            TrinityCollectionInfo tci = cbo.getTCI();

            if (isc.areConnectionsGood())
                success = isc.deleteCollection(tci);

            // The user server is asked only after the collection server has deleted the
            // collection. If the user server cannot be reached, success keeps the collection
            // server's result.
            if (success) {
                iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
                if (iuc.isConnectionGood())
                    success = iuc.deleteCollection(tci);
            }
        }
        finally {
            if (isc != null)
                isc.closeConnections();

            if (iuc != null)
                iuc.closeConnection();
        }

        return success;
    }

    /**
     * Sets up the dependencies of the given entity and, recursively,
     * of all of its related entities.
     * @param entity entity to set up
     * @exception CollectionBuildingIOException thrown on server error
     */
    private void setEntityDependenciesDeep(CollectionBuildingObject cbo,
                                          Entity entity)
        throws CollectionBuildingIOException
    {
        // Recurses into every related entity without tracking which ones it has visited, so the
        // related entities must not form a cycle.
        if (entity != null) {
            this.setEntityDependencies(cbo, entity);

            List relEntities = entity.getRelatedEntities();
            for (int i = 0; relEntities != null && i < relEntities.size(); i++) {
                setEntityDependenciesDeep(cbo, (Entity)relEntities.get(i));
            }
        }
    }

    /**
     * Checks whether the specified value is part of the value list of the given field.
     * @param cbo CollectionBuildingObject to use for the connection
     * @param typeKey entity type of the field
     * @param fieldID ID of the field
     * @param value item to check
     * @return boolean true if the value is part of the value list
     * @exception CollectionBuildingIOException thrown if error occurs on database level
     */
    private boolean isValueInValueList(CollectionBuildingObject cbo, EntityTypeKey typeKey, int fieldID, String value)
        throws CollectionBuildingIOException
    {
        boolean valueExists = false;

        if (typeKey != null) {
            MedeSmartClient msc = getMedeSmartClient(cbo);

            if (msc.areConnectionsGood()) {
                valueExists = msc.isValueInValueList(typeKey, fieldID, value);
            }

            msc.closeConnections();
        }

        return valueExists;
    }

    /**
     * Adds an entity to the cache. Handles updating and circular reference (if any)
     * throughout the entity tree.
     * @param cbo CollectionBuildingObject to use for smart client connections
     * @param entity Entity to add to cache
     */
    private synchronized void addEntityToCache(CollectionBuildingObject cbo, Entity entity)
        throws CollectionBuildingIOException
    {
        if (entity != null) {
            Entity entityInCache = (Entity)entityRecordCache.get(entity.getEntityKeyString());
            if (entityInCache == null) {
                // A new entity is cached before its dependencies are set.
                entityRecordCache.put(entity.getEntityKeyString(), entity);
                setEntityDependencies(cbo, entity);
            }
            else {
                // already cached: point the references at the cached copy
                List parentEntities = entity.getParentEntities();
                Entity parentEntity;
                for (int i = 0; parentEntities != null && i < parentEntities.size(); i++) {
                    parentEntity = (Entity)parentEntities.get(i);
                    parentEntity.replaceEntity(entity, entityInCache);
                }

                List relEntities = entity.getRelatedEntities();
                Entity relEntity;
                for (int i = 0; relEntities != null && i < relEntities.size(); i++) {
                    relEntity = (Entity)relEntities.get(i);
                    relEntity.replaceEntity(entity, entityInCache);
                }
            }

            // Related entities are visited in both cases, whether this entity was new or already
            // cached.
            List relEntities = entity.getRelatedEntities();
            for (int i = 0; relEntities != null && i < relEntities.size(); i++) {
                addEntityToCache(cbo, (Entity)relEntities.get(i));
            }
        }
    }

    /**
     * Sets the entity type of the given entity, requests a field value for every
     * field of that type, and links each field value to its field record.
     * @param entity entity to set up
     */
    private void setEntityDependencies(CollectionBuildingObject cbo, Entity entity)
        throws CollectionBuildingIOException
    {
        if (entity != null) {
            // Every entity gets the CBO's personal collection entity type, whatever entity it is.
            EntityType type = getPersonalCollectionEntityType(cbo);
            entity.setEntityType(type);
            if (type != null) {
                List fields = type.getEntityFields();
                for (int i = 0; fields != null && i < fields.size(); i++) {
                    entity.getFieldValue(((EntityField)fields.get(i)).getFieldID(), i, true);
                }
            }

            List fieldValues = entity.getFieldValues();
            EntityFieldValue fieldValue;
            for (int i = 0; fieldValues != null && i < fieldValues.size(); i++) {
                fieldValue = (EntityFieldValue)fieldValues.get(i);
                // Fields are resolved against the list loaded in getInstance. An unknown field ID
                // gives a null field.
                fieldValue.setField(getField(fieldValue.getFieldID()));
            }
        }
    }

    /**
     * Cross-references the known list of fields for a corresponding
     * field record based on the given field ID.
     * @param fieldID ID of the field to find
     * @return Field record object that matches the given field ID
     */
    private Field getField(int fieldID)
    {
        // A linear search. Returns null when the ID is unknown or no field list was loaded.
        for (int i = 0; fields != null && i < fields.size(); i++) {
            if (((Field)fields.get(i)).fieldID == fieldID) {
                return (Field)fields.get(i);
            }
        }

        return null;
    }

    // -------------------------------------------------------------------------
    // ------------------------- MEDIA BATCH METHODS ---------------------------
    // -------------------------------------------------------------------------
    /**
     * Wrapper method to get media batches from the database.
     * @param cbo CollectionBuildingObject to derived connectivity
     * @return List of IMediaBatch objects
     * @exception CollectionBuildingIOException thrown if an error occurs when trying to retrieve media batches
     */
    public List getMediaBatches(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc;

        isc = new InsightSmartClient(cbo.getTCI());

        try {
            if (isc.areConnectionsGood()) {
                List rc = isc.getMediaBatches();

                // A null answer from the server becomes an empty list.
                return (rc == null) ? new ArrayList() : rc;
            }
            else {
                throw new CollectionBuildingIOException(
                               PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * Deletes a specified media batch from the database.
     * @param cbo CollectionBuildingObject to use for connectivity
     * @param batch IMediaBatch to delete
     * @exception CollectionBuildingIOException thrown if the batch could not be deleted
     */
    public void deleteMediaBatch(CollectionBuildingObject cbo, IMediaBatch batch)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc;

        isc = new InsightSmartClient(cbo.getTCI());

        try {
            if (isc.areConnectionsGood()) {
                // A refused delete is reported with the same communication message as a failed
                // connection.
                if (!isc.deleteMediaBatch(batch.getBatchID())) {
                    throw new CollectionBuildingIOException(
                                   PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
                }
            }
            else {
                throw new CollectionBuildingIOException(
                               PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * Wrapper method to retrieve a list of IMediaBatchElement objects for a specified media batch.
     * @param cbo CollectionBuildingObject to derived connectivity
     * @param batch IMediaBatch object whose elements to retrieve
     * @return List containing IMediaBatchElement objects
     */
    public List getMediaBatchElements(CollectionBuildingObject cbo, IMediaBatch batch)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc;

        isc = new InsightSmartClient(cbo.getTCI());

        try {
            if (isc.areConnectionsGood()) {
                List rc = isc.getMediaBatchElements(batch);

                return (rc == null) ? new ArrayList() : rc;
            }
            else {
                throw new CollectionBuildingIOException(
                               PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * Wrapper method to save a media batch.
     * @param cbo CollectionBuildingObject to use for server connectivity
     * @param mediaBatch batch to save
     * @return true if the batch was saved
     * @exception CollectionBuildingIOException thrown on network error or server error
     */
    public boolean saveMediaBatch(CollectionBuildingObject cbo, IMediaBatch mediaBatch)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc;

        isc = new InsightSmartClient(cbo.getTCI());

        try {
            if (isc.areConnectionsGood()) {
                return isc.saveMediaBatch(mediaBatch, false);
            }
            else {
                throw new CollectionBuildingIOException(
                               PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * Wrapper method to save the given media batch together with its elements.
     * @param cbo CollectionBuildingObject to use for server connectivity
     * @param mediaBatch batch to save
     * @return true if the batch was saved
     * @exception CollectionBuildingIOException thrown on network error or server error
     */
    public boolean saveMediaBatchElements(CollectionBuildingObject cbo, IMediaBatch mediaBatch)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc;

        isc = new InsightSmartClient(cbo.getTCI());

        try {
            if (isc.areConnectionsGood()) {
                // Same call as saveMediaBatch, except that the flag is true here, where
                // saveMediaBatch passes false.
                return isc.saveMediaBatch(mediaBatch, true);
            }
            else {
                throw new CollectionBuildingIOException(
                               PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }
        }
        catch (Exception exc) {
            // This also catches the CollectionBuildingIOException thrown inside the try, so a
            // connection failure reaches callers wrapped in a new one.
            throw new CollectionBuildingIOException(exc);
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * Publishes the given media through the collection server.
     * @param cbo CollectionBuildingObject to use for server connectivity
     * @param mappingStandardName name passed to the server with the media IDs
     * @param mediaBatchElementIDs list of media IDs to publish
     * @return boolean specifying success if records published successfully
     * @exception CollectionBuildingIOException thrown for any connectivity or internal error
     */
    public boolean publishMedia(CollectionBuildingObject cbo, String mappingStandardName, List mediaBatchElementIDs)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc;

        isc = new InsightSmartClient(cbo.getTCI());

        try {
            if (isc.areConnectionsGood()) {
                return isc.publishMedia(cbo, mappingStandardName, mediaBatchElementIDs);
            }
            else {
                throw new CollectionBuildingIOException(
                               PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }
        }
        catch (Exception exc) {
            throw new CollectionBuildingIOException(exc);
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * Unpublishes the given media through the collection server.
     * @param cbo CollectionBuildingObject to use for server connectivity
     * @param mappingStandardName name passed to the server with the media IDs
     * @param mediaBatchElementIDs list of media IDs to unpublish
     * @return boolean specifying success if records unpublished successfully
     * @exception CollectionBuildingIOException thrown for any connectivity or internal error
     */
    public boolean unpublishMedia(CollectionBuildingObject cbo, String mappingStandardName, List mediaBatchElementIDs)
        throws CollectionBuildingIOException
    {
        InsightSmartClient isc = null;

        isc = new InsightSmartClient(cbo.getTCI());

        try {
            if (isc.areConnectionsGood()) {
                return isc.unpublishMedia(cbo, mappingStandardName, mediaBatchElementIDs);
            }
            else {
                throw new CollectionBuildingIOException(
                               PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER"));
            }
        }
        catch (Exception exc) {
            throw new CollectionBuildingIOException(exc);
        }
        finally {
            if (isc != null) {
                isc.closeConnections();
            }
        }
    }

    /**
     * Get the unpublished media elements of a batch. Currently always returns an empty list.
     * @param batch IMediaBatch for which to check
     * @return List of IMediaBatchElement keys
     */
    public List getUnpublishedMedia(IMediaBatch batch)
    {
        return new ArrayList();
    }

    /**
     * Get the published media elements of a batch. Currently always returns an empty list.
     * @param batch IMediaBatch for which to check
     * @return List of IMediaBatchElement keys
     */
    public List getPublishedMedia(IMediaBatch batch)
    {
        return new ArrayList();
    }

    /**
     * Removal of the ImageFile records of a media element; currently does nothing.
     * @param mbe IMediaBatchElement for which to make a call
     * @return always 0
     */
    public int removeMediaElementMedia(IMediaBatchElement mbe)
    {
        return 0;
    }

    /**
     * Removal of the link records of a media element; currently does nothing.
     * @param mbe IMediaBatchElement for which to make a call
     * @return always 0
     */
    public int removeMediaElementLink(IMediaBatchElement mbe)
    {
        return 0;
    }

    // -------------------------------------------------------------------------
    // -------------------------- MEDIA COUNT METHOD ---------------------------
    // -------------------------------------------------------------------------

    /**
     * Gets the media count for the collection.
     * @param cbo CollectionBuildingObject to use
     * @return Count of the number of media/image files in the collection, or null for temporary collections
     */
    public Long getMediaCount(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        // Temporary collections return null without any server contact.
        if (cbo.isTemporary()) {
            return null;
        }
        else {
            cbo.getTCI();
            Long rc = null;
            MedeSmartClient msc = null;

            try {
                msc = new MedeSmartClient(cbo.getTCI());

                if (msc.areConnectionsGood()) {
                    // Counts the images of the TCI's initial group.
                    GroupInformation info = msc.getGroupInfo(cbo.getTCI().getInitialGroupOpen(), cbo.getTCI());

                    info.setTci(cbo.getTCI());

                    rc = new Long(msc.getImageCount(info));
                }
                else {
                    throw new CollectionBuildingIOException();
                }

                return rc;
            }
            finally {
                if (msc != null) {
                    msc.closeConnections();
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // ------------------------- ENTITY COUNT METHOD ---------------------------
    // -------------------------------------------------------------------------

    /**
     * Gets the metadata record count of the specified collection.
     * @param cbo collection to get count for
     * @return count of the number of metadata records for the collection,
     * or null for temporary collections and those without a catalog template.
     */
    public Long getRecordCount(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        if (cbo.isTemporary()) {
            return null;
        }
        else {
            TrinityCollectionInfo tci = cbo.getTCI();
            MedeSmartClient msc = null;
            Long rc = null;
            // Without a catalog template the result is null, and no connection is opened.
            BaseTemplate bt = getCatalogTemplate(cbo.getFieldStandardTemplateName(), false, false);
            if (bt == null) {
                return null;
            }
            try {
                msc = new MedeSmartClient(tci);
                // Counts entities of the template's primary entity type.
                rc = msc.getEntityCount(tci, bt.getPrimaryEntityType().getID());
            }
            finally {
                if (msc != null)
                    msc.closeConnections();
            }

            return rc;
        }
    }

}
