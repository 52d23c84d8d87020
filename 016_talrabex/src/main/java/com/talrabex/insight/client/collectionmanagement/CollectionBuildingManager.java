package com.talrabex.insight.client.collectionmanagement;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DateValidator;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightCore;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.MedeEntityLockException;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.client.pcm.editor.EntityThumbnail;
import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.LDAPAuthorizationHandler;
import com.talrabex.insight.client.security.ManagedInsightAuthorizationEntityKey;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.client.security.iface.AuthorizationException;
import com.talrabex.insight.client.security.iface.IAuthorizationEntityKey;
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
 * This class provides access points and convenience methods for use by the
 * Collection Management Wizard. It differs from CollectionBuildingTemplate in that it can
 * maintain a state, i.e., it can maintain objects that are in the process
 * of being built. Additionally it provides methods related to creating new
 * collections on the CollectionManagementServer<p>
 * A CollectionMangementManager is obtained through the getInstance() method
 * and connects to a single server.
 */

public class CollectionBuildingManager
    implements CollectionBuildingObjectWriter
{
	public static final int COMMIT_MEDIA_SAVE_ERROR 		= -1;
	public static final int COMMIT_MEDIA_MAX_COUNT_ERROR 	= -2;

    /**
     * This list holds one manager per resolved address and port. It is only accessed inside the
     * synchronized getInstance, and this class never removes entries from it.
     */
    private static final List managers = new ArrayList();

    /**
     * This static setting is shared by every manager in the process.
     */
    private static boolean resampleDuringResize = true;

    private static String[] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;

    InetAddress serverAddress;
    String strServerAddress;
    int serverPort;
    InsightVersion serverVersion;
    CollectionBuildingTemplate template;

    /** Maps entity key strings to Entity objects.*/
    protected Map entityRecordCache;

    /** The field list of the server. */
    protected List fields;

    /** Cached class of ManagedInsightUser, resolved on first use. */
    static Class managedInsightUserClass;


  /**
   * Constructor
   */
   private CollectionBuildingManager()
   {
     this.serverAddress = null;
     this.strServerAddress = null;
     this.serverPort = 0;
     this.serverVersion = null;
     this.template = null;

     // The cache is keyed by entity key string and ordered by string comparison. This class only
     // ever adds to it.
     entityRecordCache = new TreeMap();
     // This stays null until getInstance loads the server's field list, and getField copes with
     // null.
     fields = null;
   }


     /**
     * Constructor
     */
    private CollectionBuildingManager(InetAddress serverAddress, int serverPort)
    {
       // Delegating first creates the entity cache before the address fields are set.
       this(); //default initializations

       this.serverAddress = serverAddress;
       // getCanonicalHostName may do a reverse lookup, so strServerAddress holds the resolved
       // name, not necessarily the string the caller used.
       this.strServerAddress = serverAddress.getCanonicalHostName();
       this.serverPort = serverPort;
    }


    private CollectionBuildingManager(String strServerAddress, int serverPort)
        throws UnknownHostException
    {
       this(); //default initializations

       this.strServerAddress = strServerAddress;
       // An unresolvable name throws UnknownHostException here, before any fields other than the
       // defaults and the name are set.
       this.serverAddress = InetAddress.getByName(strServerAddress);
       this.serverPort = serverPort;
    }


    /**
     * Emmits to Debug.debugOut() with level of 2.
     * @param   msg - the debug message.
     */
    public static void debugOut(String msg)
    {
		debugOut(msg, 2);
    }



    /**
     * Ouput debug information. All debug messages are prefaced with the
     * string: CollectionBuildingManager:.
     * @param   msg - the debug message.
     * @param   level - the debug level.
     */
    public static void debugOut(String msg, int level)
    {
		Debug.debugOut("CollectionBuildingManager: " + msg, level);
    }


  /**
   * Returns a CollectionManagementManager for a particular collection server.
   * Managers are cached per server address and port; a new one connects to
   * the server to read its version, template and field list.
   * @param serverName The address of the server, as a String.
   * @param port The port on which the Insight or MEDE ORB is listening.
   * @return the manager, or null if the server version is below 5.0.0.
   */
	public synchronized static CollectionBuildingManager getInstance(String serverName
	                                                                  , int port)
	throws CollectionBuildingIOException
	{
		MedeSmartClient server = null;
		CollectionBuildingManager instance;
		InetAddress addr;

		try
		{
			// The name is resolved before the cache lookup, so different spellings of the same
			// host, such as a name and its numeric address, share one manager. A name that cannot
			// be resolved is reported through the catch below.
			addr = InetAddress.getByName(serverName);
			for (int i = 0; i < managers.size(); i++)
			{
				instance = (CollectionBuildingManager) managers.get(i);
				// Managers are matched on the resolved InetAddress plus the port. The same host on
				// a different port gets its own manager.
				if (addr.equals(instance.serverAddress) &&
				    port == instance.serverPort)
				{
					return instance;
				}
			}

			// Only a cache miss connects to the server. A cached manager is returned without
			// checking whether its server is still reachable.
			server = new MedeSmartClient(serverName, port);

			//if the connection is bad, give a CBIO so its message may
			//be displayed
			if (!server.areConnectionsGood())
			{
				throw (new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM")));
			}

			//test that the server is at least 5.0.0
			InsightVersion version = server.getServerVersion();
			// A server that fails the check against 5.0.0 yields null, and nothing is cached for
			// it. The next call for that server therefore connects again.
			if (InsightVersion.compareVersions(version, new InsightVersion(5, 0, 0), 7))
			{
				// The string constructor resolves the name a second time and keeps the caller's
				// spelling as strServerAddress.
				instance = new CollectionBuildingManager(serverName, port);
				instance.template = server.getCollectionBuildingTemplate();

				//get the fields for this server
				instance.fields = server.getFieldList();

				instance.serverVersion = version;
				// The manager is added only after it is fully populated. Because the method is
				// synchronized on the class, no other caller can get a half-built instance.
				managers.add(instance);
				return instance;
			}

			return null;
		}
		catch (UnknownHostException ex)
		{
			throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_BAD_HOST")));
		}
		finally
		{
			// The client used to probe the server is closed on every path. A manager holds no open
			// connection; each method opens and closes its own.
			if (server != null)
			    server.closeConnections();
		}
	}


    private static String getCollectionManagementFilePath(String collectionName)
    {
        try
        {
            // Returns null when InsightUtilities.isNonEmpty rejects the name.
            if (!InsightUtilities.isNonEmpty(collectionName))
                return null;

            // URLEncoder turns a separator character into an escape, so the name cannot step out
            // of the management directory. Worked example: "My Photos" becomes "My+Photos", and
            // the file is <dir>/My+Photos/My+Photos.ser.
            String encoded = URLEncoder.encode(collectionName, "UTF-8");

            return getCollectionManagementDirectory() + File.separator + encoded +
                   File.separator + encoded + ".ser";
        }
        catch (UnsupportedEncodingException uee)
        {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            return null;
        }
    }


  /**
   * Sets whether the resampleResizeImage should be used for image resizing or
   * just resizeImage.
   * @param truth true if resampleResizeImage should be used otherwise false.
   */
    public static void setResampleDuringResize(boolean truth)
    {
        resampleDuringResize = truth;
    }


  /**
   * Sets whether the resampleResizeImage should be used for image resizing or
   * just resizeImage.
   * @return true if resampleResizeImage should be used otherwise false.
   */
    public static boolean getResampleDuringResize()
    {
        return resampleDuringResize;
    }


	/**
	* Sets the miscellaneous document file extensions,
	* e.g. CollectionBuildingManager.setMiscFileExtension(new String[] {"doc"})
	*/
    public static void setMiscFileExtension(String[] misc)
    {
        // The caller's array is stored as is, so later changes the caller makes to it show through
        // here.
        miscFileExts = misc;
    }


    public static String[] getMiscFileExtension()
    {
        return miscFileExts;
    }



  /**
   * Set and sanity check directory to use for collection management information.
   * @param   directory - the directory path to set.
   * @throws  CollectionBuildingIOException if there is a problem with the directory.
   */
    public static void setCollectionManagementDirectory(String directory)
        throws CollectionBuildingIOException
    {
        String canonical;
        CollectionManagementSettings cms;

        // A null or empty directory is ignored without an error, and the stored setting stays
        // unchanged.
        if (InsightUtilities.isNonEmpty(directory))
        {
            // Only one trailing separator is removed. For example, "C:\cm\" becomes "C:\cm".
            if (directory.endsWith(File.separator))
                directory = directory.substring(0, directory.length() - 1);

            File ftmp = new File(directory);
            if (!ftmp.exists())
            {
                // mkdirs also creates any missing parent directories. Failure is reported with a
                // display message, not the cause.
                if (!ftmp.mkdirs())
                {
                    throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_DIR_ERROR")));
                }
            }

            try
            {
                // The canonical form is what gets stored, so later path building starts from a
                // resolved directory.
                canonical = ftmp.getCanonicalPath();
            }
            catch (IOException ioe)
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_CANONICAL_PATH")));
            }

            // The directory is saved only if settings exist. Otherwise it is created on disk but
            // not remembered.
            cms = InsightConstants.main.getCollectionManagementSettings();

            if (cms != null)
            {
                // Settings are kept per Insight user name, so each user can have a different
                // directory.
                cms.setCollectionManagementDirectory(InsightConstants.main.getInsightUsername(), canonical);
                InsightConstants.main.saveCollectionManagementSettings();
            }
        }
    }


  /**
   * Retrieve CollectionManagementDirectory before class instantiation.
   * @return  CollectionManagementDirectory
   */
    public static String getCollectionManagementDirectory()
    {
        InsightCore insight = InsightConstants.main;
        // The directory is looked up per current Insight user name, so it changes when a different
        // user is logged in.
        return(insight.getCollectionManagementSettings().getCollectionManagementDirectory(insight.getInsightUsername()));
    }


  /**
   * Returns the absolute path of collection-specific media directory.  This directory is
   * the "Media" subdirectory of the collection's management directory.
   * @param cbo CollectionBuildingObject to extract the name of the collection from.
   * @return the absolute path of the collection specific media directory.
   */
    public static String getCollectionManagementMediaDirectory(CollectionBuildingObject cbo)
    {
        return getCollectionManagementDirectory(cbo) + File.separator + "Media";
    }


/**
 * Returns the absolute path of the collection management directory for this
 * particular collection.  This directory is a subdirectory of the user's
 * collection management directory, named after the URL-encoded collection name.
 * @param cbo CollectionBuildingObject to extract the name of the collection from.
 * @return the absolute path of the collection specific directory.
 */
    public static String getCollectionManagementDirectory(CollectionBuildingObject cbo)
    {
        String name = null;

        try
        {
            // This uses the same UTF-8 URL encoding as getCollectionManagementFilePath, so the
            // saved .ser file and the Media directory share one folder.
            name = URLEncoder.encode(cbo.getCollectionName(), "UTF-8");
        }
        catch (UnsupportedEncodingException uee) {/*noop*/}

        return(getCollectionManagementDirectory() + File.separator + name);
    }


    /**
     * Obtain a list of the collections management managed collections.
     * @return  List of Strings - collection management collection names.
     */
    public static List getLocalCollectionNames()
    {
        List cms = new ArrayList(0);
        String[] vals;

        File ftmp = new File(getCollectionManagementDirectory());
        try {
            // list() returns null when the directory is missing, which gives an empty result. Any
            // exception, such as a malformed escape, stops the loop and returns only the names
            // decoded so far.
            vals = ftmp.list();
            for (int i = 0; (vals != null) && (i < vals.length); i++) {
                // Decoding reverses the encoding used when saving. For example, "My+Photos"
                // becomes "My Photos". Every entry in the directory is listed, files as well as
                // subdirectories.
                cms.add(URLDecoder.decode(vals[i], "UTF-8"));
            }
        } catch (Exception e){}

        return cms;
    }


    /**
     * Obtain a list of the trinity collection server collections.
     * @return  List of Strings - names of collections on the collection server
     * @throws CollectionBuildingIOException if connection with the server is bad,
     * or some other error occures.
     */
    public List getServerCollectionNames()
        throws CollectionBuildingIOException
    {
        // The connection uses the numeric host address and is opened per call. The names are not
        // cached.
        InsightSmartClient server = new InsightSmartClient(serverAddress.getHostAddress(), serverPort);
        List colNames;
        if (server.areConnectionsGood())
        {
            colNames = server.getCollectionNames();
            // The client is closed before the null check, so the failure path does not keep it
            // open.
            server.closeConnections();
            if (colNames == null)
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_NAME_GET_FAILURE")));
            }
        }
        else
        {
            throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM")));
        }

        return colNames;
    }


  /**
   * Obtain a list of the the standard names that are already taken.
   * Below server version 5.10 it will return an empty Set.
   * @param cbo The CollectionBuildingObject used to determine the standardNames.
   * @param refreshRequested If true the names are reloaded from the server.
   * @return Set of the the standard names that are already taken.
   * @throws CollectionBuildingIOException if connection with the server is bad,
   * or some other error occures.
   */
    public Set getServerStandardNames(CollectionBuildingObject cbo, boolean refreshRequested) throws CollectionBuildingIOException
    {
        return getServerStandardNames(cbo, refreshRequested, false);
    }


  /**
   * Obtain a list of the the standard names that are already taken.
   * Below server version 5.10 it will return an empty Set.
   * @param cbo The CollectionBuildingObject used to determine the standardNames.
   * @param refreshRequested If true the names are reloaded from the server.
   * @param lowerCase If true all the results will be converted to lower case.
   * @return Set of the the standard names that are already taken.
   * @throws CollectionBuildingIOException if connection with the server is bad,
   * or some other error occures.
   */
    public Set getServerStandardNames(CollectionBuildingObject cbo, boolean refreshRequested, boolean lowerCase)
        throws CollectionBuildingIOException
    {
        Set values = new HashSet();
        MedeSmartClient medeSmartClient = null;

        try
        {
            //standard names are new for 5.10
            if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 10, 0), 7))
            {
                //need to talk to the server
                if (refreshRequested)
                {
                    medeSmartClient = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
                    if (medeSmartClient.areConnectionsGood())
                    {
                        values = medeSmartClient.getStandardNames();
                        if (values == null)
                        {
                            throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_STDNAME_GET_FAILURE")));
                        }
                        // The server's answer is stored in the shared template, so later calls
                        // without a refresh see it.
                        template.setStandardNames(values);
                    }
                    else
                    {
                        throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM")));
                    }
                }

                values = template.getStandardNames();
            }

            //convert to lower case if requested
            if (lowerCase)
            {
                // A new set is built, so the set held by the template is not lower-cased. Names
                // that differ only in case collapse into one; for example, "Art" and "ART" both
                // become "art". Every element must be a String.
                Set lowerCaseSet = new HashSet();
                for (String value : (Set<String>) values)
                {
                    lowerCaseSet.add(value.toLowerCase());
                }
                values = lowerCaseSet;
            }

            return values;
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


    /**
     * Obtain a list of the collections that depend on the given template.
     * Below server version 5.50 it will return an empty List.
     * @param bt - The base database template to match to.
     * @throws CollectionBuildingIOException if the server returns no list.
     * @return List of the dependent collections.
     */
    public List getDependentCollections(BaseTemplate bt)
        throws CollectionBuildingIOException
    {
        List tcis = new Vector();
        MedeSmartClient medeSmartClient = null;

        try
        {
            //dependent collections are new for 5.50
            if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 50, 0), 7))
            {
                medeSmartClient = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
                if (medeSmartClient.areConnectionsGood())
                {
                    tcis = medeSmartClient.getDependentCollections(bt);
                    if (tcis == null)
                    {
                        // Only a null reply from a reachable server raises an error.
                        throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_CM")));
                    }
                }
            }

            return tcis;
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


    /**
     * Returns the date template configuration associated with this
     * CollectionBuildingManager.  There is only one template configuration
     * per server.
     * @return  cbt - the collection building template configuration
     */
    public CollectionBuildingTemplate getCollectionBuildingTemplate()
    {
        return(template);
    }


    /**
     * Returns a the specified CatalogTemplate from the configuration retrieved from
     * the server associated with this CollectionBuildingManager.
     * @param  name The fieldStandardTemplateName.
     * @param localOnly Whether only the templates local to
     * this collection manager should be considered.
     * @return CatalogTemplate tplate.
     */
    public BaseTemplate getCatalogTemplate(String name, boolean localOnly, boolean onlyEditable)
    {
        return(template.getCatalogTemplate(name, localOnly, onlyEditable));
    }


  /**
   * Returns the fieldStandard
   * @param cbo A CollectionBuildingObject for the talking to the right server.
   * @param fieldStandardName The name of the field standard the wizard wants from
   * the server.
   * @return The fieldStandard from the server.
   */
    public FieldStandard getFieldStandard(CollectionBuildingObject cbo, String fieldStandardName)
        throws CollectionBuildingIOException
    {
        FieldStandard fs = null;
        MedeSmartClient medeSmartClient = null;
        try
        {
            // This connects through the cbo's own collection info, not through the manager's
            // address and port, so it can reach a different server.
            medeSmartClient = new MedeSmartClient(cbo.getTCI());
            if (medeSmartClient.areConnectionsGood())
            {
                // Whatever the server returns is passed on as is, null included.
                fs = medeSmartClient.getFieldStandard(fieldStandardName);
            }
            else
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
            }
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }

        return fs;
    }


    /**
     * Save a new catalog template on the server.  On success the
     * collection building template is reloaded from the server.
     * @param bt The catalog template to save.
     * @return the saved template, otherwise null.
     */
    public BaseTemplate saveCatalogTemplate(BaseTemplate bt)
    {
        BaseTemplate value = null;
        MedeSmartClient medeSmartClient = null;

        try
        {
            medeSmartClient = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);

            value = medeSmartClient.saveCatalogTemplate(bt);
            // The template is reloaded only on success. The reload replaces the whole template
            // object, so changes made locally to it, such as removed standards or refreshed
            // standard names, are replaced by the server's copy.
            if (value != null)
            {
                template = medeSmartClient.getCollectionBuildingTemplate();
            }

            return(value);
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


  /**
   * Update an existing catalog template on the server.  On success the
   * collection building template is reloaded from the server.
   * @param oldBT The base template to update.
   * @param newBT The base template to update with.
   * @return The updated BaseTemplate, otherwise null.
   */
    public BaseTemplate updateCatalogTemplate(BaseTemplate oldBT, BaseTemplate newBT)
    {
        BaseTemplate value = null;
        MedeSmartClient medeSmartClient = null;

        try
        {
            medeSmartClient = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);

            value = medeSmartClient.updateCatalogTemplate(oldBT, newBT);
            if (value != null)
            {
                // As with save, the reload happens only when the server returns a template.
                template = medeSmartClient.getCollectionBuildingTemplate();
            }

            return(value);
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


  /**
   * Delete a catalog template on the server.
   * Below server version 5.50 nothing is deleted.
   * @param bt The base template to delete.
   * @return true if the removal is sucessful, otherwise false.
   */
    public boolean deleteCatalogTemplate(BaseTemplate bt)
    {
        MedeSmartClient medeSmartClient = null;
        boolean value = false;

        try
        {
            // Below server version 5.50, this returns false without contacting the server.
            if (InsightVersion.compareVersions(serverVersion, new InsightVersion(5, 50, 0), 7))
            {
                medeSmartClient = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
                value = medeSmartClient.deleteCatalogTemplate(bt);
            }

            return(value);
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


  /**
   * Removes a standard/hierarchy from the list of standards about to be added
   * to the server.
   * @param name The name of the standard to remove (With hierarchy conversion
   * take hierarchyname).
   * @see MappingStandard#setHierarchyName(String)
   */
    public void removeStandard(String name)
    {
        // This changes only the cached template; no server call is made.
        template.removeStandardFromSet(name);
    }


  /**
   * Returns whether the catalog template hierarchy/standard name is unique on
   * the server.
   * @param name The name to check against the server (With hierarchy conversion
   * take hierarchyname).
   * @see MappingStandard#setHierarchyName(String)
   * @return true if the catalog template hierarchy/standard name is unique.
   */
    public boolean isCatalogTemplateNameUnique(String name)
    {
        MedeSmartClient medeSmartClient = null;

        try
        {
            medeSmartClient = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);
            return medeSmartClient.isCatalogTemplateNameUnique(name);
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


    /**
     * Returns a new collection building object based on a template collection info object.
     * @param   tci - TrinityCollectionInfo object from which to base the collection building
     * object.
     * @return  CollectionBuildingObject - the new CBO.
     */
    public CollectionBuildingObject getNewCollectionBuildingObject(TrinityCollectionInfo tci, InsightUser user)
    {
        TrinityCollectionInfo tciTmp;
        CollectionBuildingObject cbo;

        //deep copy
        tciTmp = (TrinityCollectionInfo) InsightUtilities.deepCopy(tci);
        // No field standard name is given, so a new object starts without one.
        cbo = new CollectionBuildingObject(tciTmp, null);

        // The identity is cleared so the new object is not tied to the collection it was based on.
        // The collection ID becomes "-1" and the VCID becomes "NA".
        tciTmp.setUniqueCollectionID(null);
        tciTmp.setCollectionName(null);
        tciTmp.setInstitutionID(tciTmp.getInstitutionID());
        tciTmp.setVCID("NA");
        tciTmp.setInitialGroupOpen(null);
        tciTmp.setCollectionID("-1");

        // The new object is a personal collection owned by the given user. The owner's session
        // group and code key are copied from the template's session.
        tciTmp.setPersonalCollection(true);
        tciTmp.setPcOwner(user);
        tciTmp.setPcOwnerSessionGroupName(tciTmp.getSessionGroupName());
        tciTmp.setPcOwnerSessionCodeKey(tciTmp.getSessionCodeKey());
        tciTmp.setPcUsrGrpMemberPrivs(3);
        tciTmp.setPcNonUsrGrpMemberPrivs(0);
        tciTmp.setInitialActivity(1);

        // Layout and loading values are reset to the CollectionConfiguration defaults instead of
        // being taken from the template collection.
        tciTmp.setVerticalBarX(CollectionConfiguration.VERTICAL_BAR_X);
        tciTmp.setHorizontalBarY(CollectionConfiguration.HORIZONTAL_BAR_Y);
        tciTmp.setLargeThumbnailThreshold(CollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD);
        tciTmp.setDefaultViewResolution(CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
        tciTmp.setGroupTopInset(CollectionConfiguration.GROUP_TOP_INSET);
        tciTmp.setGroupLeftInset(CollectionConfiguration.GROUP_LEFT_INSET);
        tciTmp.setGroupSpacingH(CollectionConfiguration.GROUP_SPACING_H);
        tciTmp.setGroupSpacingV(CollectionConfiguration.GROUP_SPACING_V);
        tciTmp.setMenuXPosition(CollectionConfiguration.MENU_X_POSITION);
        tciTmp.setMaximumWindows(CollectionConfiguration.MAXIMUM_WINDOWS);
        tciTmp.setInterWindowSpacing(CollectionConfiguration.INTERWINDOW_SPACING);
        tciTmp.setMinImageWindowSize(CollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE);
        tciTmp.setDragSpeedCoeffecient(CollectionConfiguration.DRAG_SPEED_COEFFICIENT);
        tciTmp.setHelpGroup(CollectionConfiguration.HELP_GROUP);
        tciTmp.setHelpImage(CollectionConfiguration.HELP_IMAGE);
        tciTmp.setSimultaneousIWLoads(CollectionConfiguration.SIMULTANEOUS_IW_LOADS);
        tciTmp.setSimultaneousGWLoads(CollectionConfiguration.SIMULTANEOUS_GW_LOADS);
        tciTmp.setMacWidthAdjustment(CollectionConfiguration.MACINTOSH_WIDTH_ADJUSTMENT);

        // This is a relative path, and the BG URL is cleared again at publish time when a modified
        // theme is sent.
        tciTmp.setBGURL("collection-images/back.gif");
        tciTmp.setBackgroundColor(CollectionConfiguration.BACKGROUND_COLOR);

        return(cbo);
    }


    /**
     * Instantiates and returns a CollectionBuildingObject that is stored in a given URL.
     * @param   url - the URL from which to read the object.
     * @return  CollectionBuildingObject - the cbo that is at the given URL.
     * @throws  IOException - if the CBO cannot be deserialized.
     */
    public CollectionBuildingObject getCollectionBuildingObject(URL url)
        throws java.io.IOException
    {
        CollectionBuildingObject cbo;
        ObjectInputStream ois = new ObjectInputStream(url.openStream());

        try
        {
            // The file must hold a CollectionBuildingObject serialized by a compatible class
            // version. Any other object type throws a ClassCastException, which is not converted.
            cbo = (CollectionBuildingObject) ois.readObject();
            return(cbo);
        }
        catch (java.lang.ClassNotFoundException cnfe)
        {
            CollectionBuildingManager.debugOut("exception in getCollectionBuildingObject(URL):\n" + InsightUtilities.getStackTrace(cnfe));
            // ClassNotFoundException is turned into an IOException, so callers handle one
            // exception type. The cause is kept only in the debug output.
            throw(new IOException("ClassNotFoundException in deserialization."));
        }
    }


    /**
     * Instantiates and returns a CollectionBuildingObject that is stored in a file in
     * the collection management directory.
     * @param   filename - the filename (optionally including subdirectory path) from which
     * to read the object.
     * @return  CollectionBuildingObject - the cbo that is at the given URL.
     * @throws  IOException - if the CBO cannot be deserialized.
     */
    public CollectionBuildingObject getCollectionBuildingObject(String filename)
        throws java.io.IOException
    {
        String urlStr;

        // The filename is resolved against the management directory, and File.toURI escapes
        // characters that are not allowed in a URL. Pass "<encoded>/<encoded>.ser" to read what
        // saveCollectionBuildingObject wrote.
        urlStr = new File(getCollectionManagementDirectory() + File.separator + filename).toURI().toString();
        return(getCollectionBuildingObject(new URL(urlStr)));
    }


    /**
     * Returns the CollectionBuildingObject for the given TrinityCollectionInfo object.
     * @param   tci - TrinityCollectionInfo object from which to base the collection building
     * object.
     * @return  CollectionBuildingObject - the new CBO.
     * @pre tci != null
     */
    public CollectionBuildingObject getCollectionBuildingObject(TrinityCollectionInfo tci, InsightUser user)
    {
        MedeSmartClient medeSmartClient = null;
        CollectionBuildingObject cbo;

        try
        {
            // The copy keeps the caller's info unchanged while it is replaced by session data and
            // filled with description data below.
            tci = (TrinityCollectionInfo) InsightUtilities.deepCopy(tci);
            medeSmartClient = new MedeSmartClient(tci);

            String fieldStandardName = null;
            Vector standardPreferences = null;
            // If the connection is bad, the object is still built, with no field standard name and
            // no standard preferences.
            if (medeSmartClient.areConnectionsGood())
            {
                //only collections with mapped standards need the session and standard info
                if (tci.dataFieldMappings != null && tci.dataFieldMappings.size() > 0)
                {
                    // The collection info is replaced by the first session's info, which carries
                    // the session results used by later calls.
                    tci = (TrinityCollectionInfo)((List) medeSmartClient.startSessions()).get(0);
                    medeSmartClient.getMedePrivileges(user);

                    //find out the fieldStandardName
                    fieldStandardName = medeSmartClient.getFieldStandard(((FieldMapping) tci.dataFieldMappings.get(0)).getFieldStandardName()).getParentStandardName();

                    //find out the fieldStandards
                    standardPreferences = medeSmartClient.getStandardPreferences(tci);
                }
            }

            cbo = new CollectionBuildingObject(tci, fieldStandardName);

            //looks for the description and gets the copyright and description value
            //from it
            tci.defineDescriptionData(medeSmartClient.getDescriptionData(tci));

            //set the catalog template
            cbo.setCollectionTemplate(getCatalogTemplate(fieldStandardName, false, false));

            //set the mapping standards
            initializeCollectionMappingStandards(standardPreferences, cbo);

            //a published cbo cannot be modified.
            cbo.setPublished();

            //try and get some numbers for the cbo
            try
            {
                // Each count opens its own connection while this one is still open. A
                // CollectionBuildingIOException from either count is ignored so that loading still
                // succeeds; other exceptions propagate.
                getMediaCount(cbo);
                getRecordCount(cbo);
            }
            catch (CollectionBuildingIOException cbioe) {/*noop*/}

            return cbo;
        }
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


  /**
   * Initializes the mapping standards to the standards mapping name pased in.
   * If none are set afterwards, all mapping standards of the template are used.
   * @param standardPreferences The standard preferences that are available for this
   * CollectionInfoObject.
   * @param cbo The CollectionBuildingObject to set these mapping standards on.
   */
    private void initializeCollectionMappingStandards(List standardPreferences, CollectionBuildingObject cbo)
    {
        // Preference names the template does not know are dropped without notice.
        if (standardPreferences != null)
        {
            List mappingStandards = new ArrayList();
            Iterator prefIt = standardPreferences.iterator();
            while (prefIt.hasNext())
            {
                MappingStandard ms = template.getMappingStandard((String)prefIt.next());
                if (ms != null)
                {
                    mappingStandards.add(ms);
                }
            }
            // A list with no matches is still set. The fallback below then applies only if the cbo
            // reports null.
            cbo.setMappingStandards(mappingStandards);
        }
        // If preferences are null and the cbo already has standards, those standards are kept.
        if (cbo.getMappingStandards() == null)
        {
            cbo.setMappingStandards(template.getMappingStandardsList());
        }
    }


    /**
     * Returns true if the new collection name is unique on the server, and false azs.
     * @param newCollectionName - the new name of the collection.
     * @throws CollectionBuildingIOException on some error
     */
    public boolean isCollectionNameUnique(String newCollectionName)
        throws CollectionBuildingIOException
    {
        // The comparison is an exact, case-sensitive match, so "Photos" and "photos" count as
        // different names. Each call fetches the full list from the server.
        HashSet tmpList = new HashSet(getServerCollectionNames());
        return (!tmpList.contains(newCollectionName));
    }


    /**
     * Used to check to see if all of the necessary parameters for setting up
     * a collection have been satisfied.
     * @param cbo The CollectionBuildingObject to validate.
     * @throws TemplateViolationException If the CollectionBuildingObject did not pass the test.
     * @throws CollectionBuildingIOException When there is a problem connecting to the
     * Server.
     */
    public void validate(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException, TemplateViolationException
    {
        // A missing template fails at once with a single violation, before any server call.
        if (template == null)
        {
          throw(new TemplateViolationException(TemplateViolationException.TEMPLATE_UNAVAILABLE_VIOLATION));
        }

        List violations          = new ArrayList();
        String           funcName         = cbo.getCollectionName();
        String           institutionID    = cbo.getInstitutionID();
        // Standard names are reloaded from the server on every validation, even when they are not
        // needed. The comparison below is case-sensitive.
        Set              serverStandardNames = getServerStandardNames(cbo, true);

        //collection name must exist
        if ((funcName == null) || funcName.equals(""))
        {
          violations.add(TemplateViolationException.COLLECTION_NAME_VIOLATION);
        }

        //if it is a new name (not just a prop change) then it must be unique
        if (cbo.isTemporary() || cbo.isCollectionNameModified())
        {
          if (!isCollectionNameUnique(funcName))
          {
            violations.add(TemplateViolationException.COLLECTION_NAME_USED_VIOLATION);
          }
          else if (cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE) && serverStandardNames.contains(funcName))
          {
            violations.add(TemplateViolationException.STANDARDS_LOOKUP_CONFLICT);
          }
        }

        //institution ID must exist
        if ((institutionID == null) || institutionID.equals(""))
        {
          violations.add(TemplateViolationException.INSTITUTION_ID_VIOLATION);
        }

        //If this is not a virtual collection
        if (!cbo.getCollectionType().equals(CollectionBuildingObject.VIRTUAL_TYPE))
        {
            //template name must exist
            String ftn = cbo.getFieldStandardTemplateName();
            // Thumbnail and sort fields are checked only when the catalog template is known.
            // Otherwise a single template violation is reported, and both lists must be non-null.
            if ((ftn != null) && template.containsCatalogTemplate(ftn))
            {
                //display/sort fields
                List displayFields = cbo.getThumbnailFields();
                List sortFields    = cbo.getSortFields();

                if (displayFields.size() == 0)
                {
                    violations.add(TemplateViolationException.THUMBNAIL_FIELD_VIOLATION);
                }

                if (sortFields.size() == 0)
                {
                    violations.add(TemplateViolationException.SORT_FIELD_VIOLATION);
                }
            }
            else
            {
              violations.add(TemplateViolationException.FIELD_STANDARD_TEMPLATE_VIOLATION);
            }

            List objStandards = cbo.getMappingStandards();
            if (cbo.getMappingStandards() != null)
            {
                List conversionStandards = template.getMappingStandards(objStandards);

                // The template returns only the standards it supports. A shorter list means at
                // least one of the cbo's standards is unsupported.
                if (objStandards.size() != conversionStandards.size())
                {
                    violations.add(TemplateViolationException.UNSUPPORTED_MAPPING_STANDARD_VIOLATION);
                }
                else
                {
                    //update the objStandards just in case there was some object identity
                    //mismatches
                    cbo.setMappingStandards(conversionStandards);
                }
            }
        }

        //throw the actual violation exception
        if (violations.size() > 0)
        {
            throw(new TemplateViolationException(violations));
        }
    }


    /**
     * Determines whether the values in the fieldValues list is a subset of the
     * values in the allValues list.
     * @param fieldValues Values to check against the allValues list.
     * @param allValues List of values to check against.
     * @return true if the values in the fieldValues list is a subset of the
     * values in the allValues list.
     */
    private boolean validateFields(List fieldValues, List allValues)
    {
        boolean match;
        int validCount = 0;

        // Null entries are skipped, and the entries in allValues must not be null. The result is
        // true only if there is at least one non-null name and every non-null name is found. For
        // example, (["a"], ["a","b"]) gives true, while [null] or an empty list gives false.
        for (Iterator it = fieldValues.iterator(); it.hasNext(); )
        {
            String fieldName = (String) it.next();
            if (fieldName != null)
            {
                validCount++;
                match = false;

                for (Iterator av = allValues.iterator(); av.hasNext(); )
                {
                    String value = (String) av.next();
                    if (value.equals(fieldName))
                    {
                        match = true;
                        break;
                    }
                }

                if (!match)
                    return false;
            }
        }

        return ((validCount>0) ? true : false);
    }


    /**
     * Writes a CollectionBuildingObject to the drive on which the user has
     * decided to store the CMW objects.  An existing file is replaced.
     * @param cbo The CollectionBuildingObject to save.
     * @see #writeCollectionBuildingObject(Object[])
     * @see #getCollectionManagementFilePath(String)
     * @see #getCollectionManagementDirectory()
     * @throws CollectionBuildingIOException if there is a problem writing the
     * CBO to disk.
     */
    public void saveCollectionBuildingObject(CollectionBuildingObject cbo) throws CollectionBuildingIOException
    {
        // A null cbo is ignored without an error.
        if (cbo != null)
        {
            String filePath = getCollectionManagementFilePath(cbo.getCollectionName());
              File file = new File(filePath);

            debugOut("Saving CBO to: " + filePath);

            // The old file is deleted before the write, so if the write fails there is no previous
            // copy left.
            if (file.exists())
            {
                file.delete();
            }
            else
            {
                //the collection has a new file, this is a new collection
                //so this is the first save to the cms
                File parDirectory = file.getParentFile();
                if (parDirectory != null)
                {
                    parDirectory.mkdirs();
                }
            }

            // The array order must be the cbo followed by the File, as
            // writeCollectionBuildingObject reads it.
            writeCollectionBuildingObject(new Object[] {cbo, file});
        }
    }


  /**
   * Not implemented; does nothing.
   * @param cbo The CollectionBuildingObject to save.
   */
    public void saveCollectionBuildingObjectXML(CollectionBuildingObject cbo)
    	throws CollectionBuildingIOException
    {
    }


  /**
   * Writes the collection building object through the given writer.
   * @param cboWriter The writer to use.
   * @param args The arguments passed on to the writer.
   */
    public void saveCollectionBuildingObject(CollectionBuildingObjectWriter cboWriter, Object[] args)
        throws CollectionBuildingIOException
    {
       // The layout of args is set by the writer. For this class, it is {cbo, File}.
       cboWriter.writeCollectionBuildingObject(args);
    }


  /**
   * Actually does the work of serializing the colletion building objects.
   * @param requiredOpts The CollectionBuildingObject to save, followed by the File to save to.
   * @throws CollectionBuildingIOException If there is a problem with the file.
   */
    public void writeCollectionBuildingObject(Object[] requiredOpts) throws CollectionBuildingIOException
    {
        // Index 0 must be the cbo and index 1 the File. Other types throw a ClassCastException,
        // and a shorter array throws an ArrayIndexOutOfBoundsException.
        CollectionBuildingObject cbo = (CollectionBuildingObject) requiredOpts[0];
        File file = (File) requiredOpts[1];

        ObjectOutputStream oos = null;
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // The whole object graph must be Serializable. A NotSerializableException is an
            // IOException and is reported as a write error.
            oos.writeObject(cbo);
        }
        catch (IOException ioe)
        {
            // Only the display message is passed on; the original IOException is dropped.
            throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_CBO_WRITE_ERROR")));
        }
        finally
        {
            try
            {
                // Closing the ObjectOutputStream flushes it and also closes the FileOutputStream.
                // Close failures, including a failed final flush, are ignored.
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            }
            catch (IOException ioe) {/*noop*/}
        }
    }


    /**
     * Same as publishCollectionBuildingObject(cbo, theme) except
     * theme is null.
     *
     * @param cbo The collection building object to publish.
     * @see #publishCollectionBuildingObject(CollectionBuildingObject, DefaultTheme)
     */
    public void publishCollectionBuildingObject(CollectionBuildingObject cbo) throws CollectionBuildingIOException, AuthenticationException, AuthorizationException, SecurityServerConnectionException, TemplateViolationException
    {
        publishCollectionBuildingObject(cbo, null);
    }

    /**
     * Publishes the given collection building object to the collection server.
     * Unmodified objects are skipped.
     * @param cbo The collection building object to publish.
     * @param theme Theme object that will be uploaded as is to the collection server.
     * @see MedeSmartClient#saveCollectionBuildingObject(CollectionBuildingObject)
     * @see #validate(CollectionBuildingObject)
     * @pre cbo != null
     */
    public void publishCollectionBuildingObject(CollectionBuildingObject cbo, DefaultTheme theme)
        throws TemplateViolationException, CollectionBuildingIOException, AuthenticationException, AuthorizationException, SecurityServerConnectionException
    {
        MedeSmartClient medeSmartClient = null;

        //If this cbo is already published, then there is nothing to
        //send up to the server.
        if (!cbo.isModified())
            return;

        try
        {
            // Validation itself contacts the server for collection and standard names.
            validate(cbo); //throws a group of Exceptions

            // Read once, before anything is published, so the steps below use the state the object
            // had on entry.
            boolean tempCBO = cbo.isTemporary();
            // User groups are created only for new collections that are not personal collections.
            boolean authAddNew = tempCBO && !cbo.isPersonalCollection();

            TrinityCollectionInfo tci = cbo.getTCI();
            // The cbo's collection info is changed in place to point at this manager's server.
            tci.setServerAddress(strServerAddress);
            tci.setServerPort(serverPort);

            // A new collection with no initial group opens the group named after the collection.
            if (tempCBO && (InsightUtilities.isEmpty(tci.getInitialGroupOpen())))
            {
                tci.setInitialGroupOpen(tci.getCollectionName());
            }

            medeSmartClient = new MedeSmartClient(tci);

            boolean sendTheme = false;
            //send up the new theme if there is something
            //for the theme to do
            if (theme != null && cbo.isThemeModified())
            {
                // The background URL is cleared whenever a modified theme is going to be sent.
                tci.setBGURL(null);
                sendTheme = true;
            }

            //persist the changes if there are changes
            if (!tempCBO && !(cbo.isCollectionNameModified() || cbo.isCollectionDescriptionModified() ||
                              cbo.isCopyrightModified() || cbo.isCollectionURLModified() ||
                              cbo.isFieldStandardModified() || cbo.isMappingStandardsModified() ||
                              cbo.isPCUserGroupEditableModified() || cbo.isPCNonUserGroupEditableModified()))
            {
                //There are no TCI changes so noop.
                cbo.setPublished(); //make it seems like it is published.

                if (sendTheme)
                    medeSmartClient.saveThemeFile(theme);
            }
            else
            {
                if (medeSmartClient.saveCollectionBuildingObject(cbo))
                {
                    cbo.setPublished();

                    //if this CBO is a place holder for a new user group (AND NOT A PC)
                    //then create a new group in MUM and UM
                    if (authAddNew)
                        updateUserManagerAfterPublish(cbo);

                    //send up the new theme if the cbo save is sucessful
                    if (sendTheme)
                        medeSmartClient.saveThemeFile(theme);

                    //need to open up the new session and refresh the cbo for media uploading
                    if (tempCBO)
                    {
                        TrinityCollectionInfo tciTmp = cbo.getTCI(); //default settings

                        //close the old session
                        medeSmartClient.endSession();
                        medeSmartClient.closeConnections();

                        //reset the session info to the owner's or the collection user group's
                        if (cbo.isPersonalCollection())
                        {
                            // A personal collection reconnects with its owner's session
                            // credentials; any other collection uses its new user group.
                            tciTmp.setSessionGroupName(tci.getPcOwnerSessionGroupName());
                            tciTmp.setSessionCodeKey(tci.getPcOwnerSessionCodeKey());
                        }
                        else
                        {
                            tciTmp.setSessionGroupName(cbo.getCollectionUserGroupName());
                            tciTmp.setSessionCodeKey(cbo.getCollectionUserGroupCodeKey());
                        }

                        //create a new medeSmartClient with the new session info
                        medeSmartClient = new MedeSmartClient(tciTmp);

                        if (medeSmartClient.areConnectionsGood())
                        {
                            //start the sessions for the new collection
                            List sessions = (List) medeSmartClient.startSessions();
                            if ((sessions == null) || (sessions.size() < 1))
                            {
                                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_CM_SESSION_START_ERROR")));
                            }

                            //get the permanant cbo config info and set the necessary new stuff, i.e. the session stuff
                            tciTmp = medeSmartClient.getConfigurationInfo(tciTmp, medeSmartClient.getCommonStandard());
                            tciTmp.sessionResults = ((TrinityCollectionInfo)((List) sessions).get(0)).sessionResults;

                            //if multiple user groups have sessions, copy them all over to the new tci
                            tciTmp.userGroupShells = ((TrinityCollectionInfo)((List) sessions).get(0)).userGroupShells;

                            //get the privs of the current user for this collection into the new session
                            medeSmartClient.getMedePrivileges(LunaClientBase.INSIGHT_USER);

                            //looks for the description and gets the copyright and description value
                            //from it
                            tciTmp.defineDescriptionData(medeSmartClient.getDescriptionData(tciTmp));

                            //replace the old TCI with the new one
                            cbo.setTCI(tciTmp);

                            //reset the mapping standards to the values restored from the server
                            initializeCollectionMappingStandards(medeSmartClient.getStandardPreferences(tciTmp), cbo);

                            //change the CBO to type published
                            cbo.setPublished();

                            medeSmartClient.closeConnections();
                        }
                    }
                }
                else //publishing error
                {
                    throw new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_PUBLISHING_ERROR"));
                }
            }//end save new CBO
        }//end try
        finally
        {
            if (medeSmartClient != null)
                medeSmartClient.closeConnections();
        }
    }


    /**
     * Registers a newly published collection with the user manager: adds the collection
     * record, creates the collection user group, adds the collection to the group and,
     * unless LDAP authorization is used, adds the current user to the group.
     * @param  theCBO The collection building object that is being saved.
     * @pre isEmpty(theCBO.getCollectionUserGroupName())) == false
     * @pre isEmpty(theCBO.getCollectionUserGroupCodeKey())) == false
     */
    private void updateUserManagerAfterPublish(CollectionBuildingObject theCBO)
        throws AuthenticationException, AuthorizationException,
               SecurityServerConnectionException
    {
        String             collectionUserGroupName       = theCBO.getCollectionUserGroupName();
        String             collectionUserGroupCodeKey    = theCBO.getCollectionUserGroupCodeKey();

        boolean                      isSuccessful;
        IAuthorizationEntityKey      addedGroupKey     = null;

        // Both the group name and the code key must be non-empty. Otherwise this fails before any
        // server call.
        if ((collectionUserGroupName == null) || (collectionUserGroupCodeKey == null) || (collectionUserGroupName.length() <= 0) || (collectionUserGroupCodeKey.length() <= 0))
        {
            throw(new AuthorizationException());
        }


        //First, add a collection record to the UserManager.
        InsightUserClient iuc;
        // The steps run in order: collection record, user group, group link, membership. Earlier
        // steps are not undone when a later one fails.
        iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
        if (iuc.isConnectionGood())
        {
            isSuccessful = iuc.addCollection(theCBO.getTCI());
            // The connection is closed before the result is checked, so a failed add does not keep
            // it open.
            iuc.closeConnection();

            if (!isSuccessful)
                throw(new AuthorizationException());
        }
        else
            throw(new SecurityServerConnectionException(false, true));


        //Next, add the new user group and the collection to the UserGroupManager.
        InsightUserManager iup              = null;
        DefaultCallbackHandler dch         = null;

        iup = InsightUserManager.getInstance();
        dch = new DefaultCallbackHandler(null, null);

        addedGroupKey = iup.addUserGroup(dch, collectionUserGroupName, collectionUserGroupCodeKey);

        isSuccessful = iup.addCollectionToGroup(dch,theCBO, theCBO.getTCI().getServerAddress(), theCBO.getTCI().getServerPort(), addedGroupKey);

        if (!isSuccessful)
            throw(new AuthorizationException());


        //Now, add the current user to the new user group. Skipped under LDAP authorization.
        ManagedInsightAuthorizationEntityKey mdi;
        // The class is resolved once and kept in a static field. A race between threads can only
        // resolve it twice, and both store the same Class.
        mdi = new ManagedInsightAuthorizationEntityKey(LunaClientBase.INSIGHT_USER.getLoginName(),
                                                       (managedInsightUserClass == null
                                                         ? (managedInsightUserClass = classForName("com.talrabex.insight.client.security.ManagedInsightUser"))
                                                         : managedInsightUserClass));

        // Under LDAP authorization, the current user is not added to the new group.
        if (!(iup.getAuthorizationHandler() instanceof LDAPAuthorizationHandler))
        {
            if (!iup.addUserToGroup(dch, mdi, addedGroupKey))
                throw(new AuthorizationException());
        }
    }


    /**
     * Imports the given entities into the collection.
     * @param cbo CollectionBuildingObject of the collection to import into.
     * @param entities The entities to import.
     * @return The number of entities imported, 0 if the list is null or empty.
     * @throws CollectionBuildingIOException when there is some problem with the
     * connecting with the server, or the import fails.
     */
    public int importEntities(CollectionBuildingObject cbo, List entities)
        throws CollectionBuildingIOException
    {
        MedeSmartClient medeSmartClient = null;
        List edl = null;
        // A null or empty list returns 0 without connecting.
        if ((entities != null) && (entities.size() > 0))
        {
            try
            {
                medeSmartClient = new MedeSmartClient(cbo.getTCI());
                if (medeSmartClient.areConnectionsGood())
                {
                    edl = medeSmartClient.importEntities(entities, true);
                    if (edl == null)
                    {
                        throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_IMPORT_ENTITY_FAILURE")));
                    }
                }
                else
                {
                     throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
                }

                // This is the size of the list the server returns, which can differ from the
                // number of entities passed in.
                return edl.size();
            }
            finally
            {
                if (medeSmartClient != null)
                    medeSmartClient.closeConnections(); //Need a clean connections here
            }
        }
        return 0;
    }


    /**
     * Test the communication with the server without throwing an exceptoin.
     * @return true If the communication with the server is good.
     */
    public boolean testCollectionServerConnection(CollectionBuildingObject cbo)
    {
        InsightSmartClient medeSmartClient = null;

        try
        {
           medeSmartClient = new InsightSmartClient(cbo.getTCI());
           return medeSmartClient.areConnectionsGood();
        }
        finally
        {
           if (medeSmartClient != null)
               medeSmartClient.closeConnections();
        }
    }


    /**
     * Test the media upload connection without throwing an exceptoin.
     * @param cbo
     * @param mediaSecurityServletBaseUrl the servlet URL, or null to ask the server for it.
     * @return true If an output stream to the upload servlet could be opened.
     */
    public boolean testMediaServerUpload(CollectionBuildingObject cbo, String mediaSecurityServletBaseUrl)
    {
        InsightSmartClient medeSmartClient = null;

        try
        {
            // Passing a URL skips the server round trip to look it up.
            if (mediaSecurityServletBaseUrl == null) {
                medeSmartClient = new InsightSmartClient(cbo.getTCI());
                if (!medeSmartClient.areConnectionsGood())
                {
                    return false;
                }
                mediaSecurityServletBaseUrl = medeSmartClient.getMediaSecurityServletBaseUrl(cbo.getTCI());
                medeSmartClient.closeConnections();
            }

            if (mediaSecurityServletBaseUrl == null)
            {
                return false;
            }

            // Send command data
            String encodedUri = mediaSecurityServletBaseUrl + "?" +
                               "cmd" + "=" +
                               "uploadmedia";

              URL uploadServletUrl = new URL(encodedUri);
              URLConnection conn = uploadServletUrl.openConnection();
              conn.setDoOutput(true);
              conn.setDoInput(true);
              conn.setUseCaches(false);
              // Only opening the output stream is tested. Nothing is written and no response is
              // read.
              OutputStream out = conn.getOutputStream();
              if (out == null) {
                return false;
              }
              out.flush();
              out.close();
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
           if (medeSmartClient != null)
               medeSmartClient.closeConnections();
        }
        return true;
    }


  /**
   * Uploads the given media files to the media security servlet and imports them
   * into the collection.  For personal collections a new entity is created first.
   * @param cbo CollectionBuildingObject of the collection to import into.
   * @param imageFiles List of ImageFile objects corresponding to the media
   * to be commited
   * @param entityLink passed on to the server's media import.
   * @return The result of the media import, or null if imageFiles is null or empty.
   * @throws CollectionBuildingIOException when there is some problem with the
   * connecting with the server, uploading, or importing.
   */
  public ImportMediaResult commitImportedMedia(CollectionBuildingObject cbo, List imageFiles, int entityLink)
      throws CollectionBuildingIOException
  {
    MedeSmartClient medeSmartClient = null;
    ImportMediaResult result = null;

    // A null or empty list returns null without connecting.
    if ((imageFiles != null) && (imageFiles.size() > 0))
    {
      try
      {
        medeSmartClient = new MedeSmartClient(cbo.getTCI());

            if (medeSmartClient.areConnectionsGood())
            {
                // Get all of the file locations
                List fileLocations = getMediaFileLocations(imageFiles);

                // Get the URL of the media security servlet from the server
                String mediaSecurityServletBaseUrl = medeSmartClient.getMediaSecurityServletBaseUrl(cbo.getTCI());

                // Fill in the stored media URL's
                List uploadedMediaFiles = fillInMediaUrls(cbo, imageFiles, mediaSecurityServletBaseUrl);

                // Disconnect from the server while uploading
                medeSmartClient.closeConnections();

                // Upload all the selected media files
                try
                {
                    MediaSecurityUtilities.uploadMediaFiles(fileLocations,
                                                            mediaSecurityServletBaseUrl,
                                                            getCollectionManagementMediaDirectory(cbo),
                                                            true);
                }
                catch (Exception e)
                {
                    throw new MediaSecurityIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_MEDIA_UPLOAD_ERROR"));
                }

                // Check for mediaSecurityServletBaseUrl and at least one media file
                if ((mediaSecurityServletBaseUrl == null) || (mediaSecurityServletBaseUrl.equals("")) ||
                    (uploadedMediaFiles == null) || (uploadedMediaFiles.size() <= 0))
                {
                    throw new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_MEDIA_URL_GENERATION_ERROR"));
                }

                // Insure a good connection after uploading
                medeSmartClient = new MedeSmartClient(cbo.getTCI());
                if (!medeSmartClient.areConnectionsGood())
                {
                    throw new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_SERVER_COMM_RECONNECT_ERROR"));
                }

                // Import a generic personal collection entity if necessary (only for personal collections)
                Entity entity = null;
                if (cbo.isPersonalCollection())
                {
                    // A personal collection gets one new entity to attach the media to. The entity
                    // ID 0 is replaced with the ID the server assigns.
                    EntityType entityType = getPersonalCollectionEntityType(medeSmartClient, cbo);
                    entity = new Entity(entityType.getEntityTypeID(), 0L);
                    entity.setEntityType(entityType);
                    entity.setCollectionKey(cbo.getTCI());
                    List entityList = Arrays.asList(new Entity[]{entity});

                    entityList = medeSmartClient.importEntities(entityList, true);
                    // Exactly one ID must come back, and it must be a Long.
                    if ((entityList == null) || (entityList.size() != 1))
                    {
                        throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_IMPORT_ENTITY_FAILURE")));
                    }
                    entity.setEntityID(((Long)entityList.get(0)).longValue());
                }

                // Import the media items into the system
                result = medeSmartClient.importMediaFiles(cbo, uploadedMediaFiles, entity, entityLink);
                // Only the failed and media-limit results raise errors. Every other result is
                // returned to the caller.
                if (result.getResult() == ImportMediaResult.RESULT_FAILED || result.getResult() == ImportMediaResult.RESULT_MEDIA_LIMIT) {
                	if (result.getResult() == ImportMediaResult.RESULT_MEDIA_LIMIT) {
						throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_MAX_COUNT_ERROR")));
                	}
                	else {
						throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_MEDIA_SAVE_ERROR")));
                	}
                }
        }
        else
        {
          throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
        }
      }
      finally
      {
        if (medeSmartClient != null)
          medeSmartClient.closeConnections(); //Need a clean connections here
      }
    }

    return result;
  }


    /**
     * Fills in the stored media ImageFile URL's with their fully qualified download
     * locations.  If the media list is null, or 0 length, or the base url is empty,
     * or null, the the original list is returned.
     * @param mediaFiles The entire list of media ImageFiles.
     * @param mediaSecurityServletBaseUrl The base url for all media items.
     * @return A new list of the media ImageFiles with the modified media
     * file URL's, or the original list in the case of invalid input.
     */
    private List fillInMediaUrls(CollectionBuildingObject cbo, List mediaFiles, String mediaSecurityServletBaseUrl)
    {
        //If there is nothing to work with or the output url is invalid, just return the original list.
        if ((mediaFiles == null) || (mediaFiles.size() == 0) ||
            (mediaSecurityServletBaseUrl == null) || (mediaSecurityServletBaseUrl.equals("")))
        {
            return mediaFiles;
        }

        // The returned list is new, but it holds the caller's ImageFile objects, and their URL
        // fields are changed in place. The caller's list therefore also ends up holding the
        // rewritten URLs.
        List outputMediaFiles = new ArrayList(mediaFiles.size());
        ImageFile fileToAdd = null;

        for (int i = 0; i < mediaFiles.size(); i++)
        {
            fileToAdd = (ImageFile) mediaFiles.get(i);

            try
            {
                String fileName = fileToAdd.URL;
                String cmMediaDir = getCollectionManagementMediaDirectory(cbo);

                // Strip off the media directory to keep the relative path
                if (fileName.startsWith(cmMediaDir))
                {
                    fileName = fileName.substring(cmMediaDir.length());
                }

                if (File.separatorChar != '/')
                    fileName = fileName.replace(File.separatorChar, '/');

                // Worked example: with media directory "/cm/My+Photos/Media", the file
                // "/cm/My+Photos/Media/a/b.jpg" is first cut to "/a/b.jpg" and then becomes
                // "<base>?mediafile=/a/b.jpg". The leading slash stays because the directory
                // string has no trailing separator.
                fileToAdd.URL = mediaSecurityServletBaseUrl + "?" +
                                "mediafile" + "=" +
                                fileName;
            }
            catch (Exception e)
            {
                debugOut("Exception while filling in media URL: " + e);
            }

            // Add the file to the list
            outputMediaFiles.add(fileToAdd);
        }

        // Return our new list of files
        return outputMediaFiles;
    }


    /**
     * Creates and returns a list of the File locations of the given media items.
     * Only primary media items and preview resolution items are included, and of
     * formats 1 and 13 only the first one found.
     * @param mediaFiles The list if ImageFiles to extract the file locations from.
     * @return the List generated from the input mediaFiles list,
     * or null if mediaFiles is null.
     */
    private List getMediaFileLocations(List mediaFiles)
    {
        // A null list gives null, not an empty list.
        if (mediaFiles == null)
        {
            return null;
        }

        List fileLocations = new ArrayList();
        ImageFile imageFile = null;

        boolean addedVideo = false;

        for (int i = 0; i < mediaFiles.size(); i++)
        {
            // Extract an imagefile from the vector and get the file location
            imageFile = (ImageFile) mediaFiles.get(i);
            // Only items with media type 1 or resolution 2 are included, in input order.
            if (imageFile.getMediaType() == 1 ||
                imageFile.getResolution() == 2)
            {
                try
                {
                    // Formats 13 and 1 share a single slot: only the first item of either format
                    // is added.
                    if ((imageFile.getFormat() != 13)
                        && (imageFile.getFormat() != 1))
                    {
                        fileLocations.add(((ImageFile) mediaFiles.get(i)).URL);
                    }
                    else
                    {
                        if (!addedVideo)    // only add one
                        {
                          fileLocations.add(((ImageFile) mediaFiles.get(i)).URL);
                          addedVideo = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    // An empty string is added in place of a location that could not be read.
                    fileLocations.add("");
                }
            }
        }

        return fileLocations;
    }


    /**
     * Returns a connected MedeSmartClient for the given collection.
     * @param cbo The collection that this CollectionBuildingObject represents.
     * @return the MedeSmartClient for the passed in collection.
     * @throws CollectionBuildingIOException If there is some problem connecting
     * with the server.
     */
    public MedeSmartClient getMedeSmartClient(CollectionBuildingObject cbo) throws CollectionBuildingIOException
    {
        // The caller owns the returned client and must close it.
        MedeSmartClient medeSmartClient = new MedeSmartClient(cbo.getTCI());
        if ((medeSmartClient != null) && medeSmartClient.areConnectionsGood())
        {
          return medeSmartClient;
        }
        else
        {
            throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
        }
    }


    /**
     * Returns the hierarchy names of the server.
     * @return the list of hierarchy names, or an empty list if there is an error.
     */
    public List getHierarchyNames()
    {
        MedeSmartClient medeSmartClient = new MedeSmartClient(serverAddress.getHostAddress(), serverPort);

        List value = null;


        if (medeSmartClient.areConnectionsGood())
        {
            value = medeSmartClient.getHierarchyNames();
        }

        medeSmartClient.closeConnections();

        // The result is never null; a bad connection or a null reply gives an empty list.
        return((value == null) ? new ArrayList() : value);
    }


    /**
     * Return a List of the default preference Fields for the this collection.
     * @param cbo The collection that this CollectionBuildingObject.EntityType represents.
     * @return The List of the default preference Fields for the this collection.
     * @throws CollectionBuildingIOException if the EntityType cannot be determined.
     */
    public List getPersonalCollectionPrefFields(CollectionBuildingObject cbo) throws CollectionBuildingIOException
  {
       // This may contact the server when the cbo has no entity type yet.
       EntityType thePrimaryEntityType = getPersonalCollectionEntityType(cbo);
       return getDefaultPrefFields(thePrimaryEntityType);
  }


    /**
     * Return a List of the default preference Fields for the this collection.
     * @param t The EntityType that the returned the Fields are associated with.
     * @return The List of the default preference Fields for the this collection or
     * an empty List if there are no Fields.
     */
    public List getDefaultPrefFields(EntityType t)
    {
        List prefs = new ArrayList(4); //Maximum of 4 primary fields
        if (t != null)
        {
            List efs = t.getEntityFieldsDeep();
            // These are the first 4 fields of the deep field list, in list order. For example,
            // with 6 fields, fields 0 to 3 are returned.
            for (int i = 0; (efs != null) && (i < 4) && (i < efs.size()); i++)
                prefs.add(((EntityField) efs.get(i)).getField());
        }
        return prefs;
    }


    /**
     * Return a List of the default preference Fields for the this collection.
     * @param t The EntityType that the returned the Fields are associated with.
     * @param prefNames List of the String names of the user preference fields to
     * get the Field objects for.
     * @return The List of the default preference Fields for the this collection or
     * an empty List if there are no Fields.
     */
    public List getFields(EntityType t, List prefNames)
    {
        List prefs = new ArrayList(4); //Maximum of 4 primary fields
      if ((prefNames == null) || (prefNames.size() == 0) || (t == null))
        return prefs;

        List efs = t.getEntityFieldsDeep();
        // Results follow prefNames order. A name that matches no field adds nothing, and a null
        // name throws a NullPointerException.
        for (int i = 0; i < prefNames.size(); i++)
        {
            String prefName = (String) prefNames.get(i);
            for (int j = 0; (efs != null) && (j < efs.size()); j++)
            {
                Field f = ((EntityField) efs.get(j)).getField();
                // The limit of 4 applies to the position of the name in prefNames, not to the
                // number of fields added. Names after the fourth are ignored. A name that matches
                // several fields adds every one of them, so the result can hold more than 4
                // Fields.
                if (prefName.equals(f.getFieldDisplayName()) && (i < 4)) //Hard limit of 4 fields
                    prefs.add(f);
            }
        }

        return prefs;
    }


    /**
     * Same as getPersonalCollectionEntityType(null, cbo).
     * Gets the EntityType for a CBO.
     * @param cbo The collection that this CollectionBuildingObject.EntityType represents.
     * @throws CollectionBuildingIOException if there is a problem reading from or writing to the
     * server.
     * @pre cbo != null;
     */
    public EntityType getPersonalCollectionEntityType(CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
        return getPersonalCollectionEntityType(null, cbo);
    }

    /**
     * Gets the EntityType for a CBO.  If cbo.getEntityType() != null,
     * then that value will be returned, otherwise it is read from the server
     * and stored on the cbo.
     * @param cbo The collection that this CollectionBuildingObject.EntityType represents.
     * @param server The MedeSmartClient to use, or null to open (and close) a new one.
     * @throws CollectionBuildingIOException if there is a problem reading from the
     * server, or the server does not have exactly one EntityType.
     * @see CollectionBuildingObject#setEntityType(com.talrabex.insight.server.inscribe.EntityType)
     */
    private EntityType getPersonalCollectionEntityType(MedeSmartClient server, CollectionBuildingObject cbo)
        throws CollectionBuildingIOException
    {
         EntityType       theEntityType = null;
         // Only a client opened here is closed here. A client passed in is left open for the
         // caller.
         boolean    closeConnections = (server == null);
         try
         {
            // The type is cached on the cbo, so only the first call contacts the server.
            theEntityType = cbo.getEntityType();


            if (theEntityType == null)
            {

                if (closeConnections)
                    server = new MedeSmartClient(cbo.getTCI());

                if (server.areConnectionsGood())
                {
                    List entityTypes = server.getEntityTypes();

                    // Exactly one entity type is required. Zero or several types are reported as
                    // an error.
                    if ((entityTypes != null) && (entityTypes.size() == 1))
                    {
                        theEntityType = (EntityType) entityTypes.get(0);
                        cbo.setEntityType(theEntityType);
                  }
                  else
                  {
                     throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_ENTITYTYPE_DETERMINATION")));
                  }
                }
                else
                {
                    throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
                }
            }
        }
        finally
        {
            if (closeConnections && (server != null))
                server.closeConnections();
        }

        return theEntityType;
    }

    /**
     * Returns the Entity for the given key, from the cache or the server.
     * @param cbo The CollectionBuildingObject of the collection.
     * @param entityKey The key of the Entity to get.
     * @return The Entity, or null if the key is null or the Entity is not found.
     * @throws CollectionBuildingIOException If there is a problem connecting with
     * the server.
     */
    public Entity getEntity(CollectionBuildingObject cbo, EntityKey entityKey) throws CollectionBuildingIOException
    {
        Entity e = null;
        if (entityKey != null)
        {
            List eks = new Vector(1);
            eks.add(entityKey);
            List entities = getEntities(cbo, eks);
            if ((entities != null) && (entities.size() > 0))
            {
                e = (Entity) entities.get(0);
            }

            //pull from the cache
            e = (Entity) entityRecordCache.get(entityKey.getEntityKeyString());

            //call the server to cache it
            if (e == null)
            {
                MedeSmartClient medeSmartClient = new MedeSmartClient(cbo.getTCI());
                if (medeSmartClient.areConnectionsGood())
                {
                    e = medeSmartClient.getEntity(entityKey);
                }
                medeSmartClient.closeConnections();

                addEntityToCache(cbo, e);
            }
        }

        return e;
    }

    /**
     * Returns the Entities for the given keys.  Cached entities are used, the
     * others are read from the server and cached.
     * @param cbo The CollectionBuildingObject of the collection.
     * @param ekList List of the EntityKeys to get the Entities for.
     * @return The Entities found.
     * @throws CollectionBuildingIOException If there is a problem connecting with
     * the server.
     */
    public synchronized List getEntities(CollectionBuildingObject cbo, List ekList) throws CollectionBuildingIOException
    {
        //make an array big enough for the array of EntityKeys
        List entities = new Vector((ekList == null) ? 0 : ekList.size());
        List unknownEntityKeys = new Vector(0);

        for (int i = 0; (ekList != null) && (i < ekList.size()); i++)
        {
            EntityKey ek = (EntityKey) ekList.get(i);

            //pull from the cache
            Entity e = (Entity) entityRecordCache.get(ek.getEntityKeyString());

            //not cached, get it from the server later
            if (e == null)
            {
                unknownEntityKeys.add(ek);
            }
            else
            {
                entities.add(e);
            }
        }

        //call the server to cache them
        if ((unknownEntityKeys != null) && (unknownEntityKeys.size() > 0))
        {
            List entityList = null;
            MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);
            if (medeSmartClient.areConnectionsGood())
            {
                entityList = medeSmartClient.getEntities(unknownEntityKeys);
            }
            // The connection is closed before caching, because caching can open its own connection
            // to look up the entity type.
            medeSmartClient.closeConnections();

            //cache them and add them to the result
            for (int i = 0; (entityList != null) && (i < entityList.size()); i++)
            {
                Entity e = (Entity) entityList.get(i);
                addEntityToCache(cbo, e);
                entities.add(e);
            }
        }

        return entities;
    }

    /**
     * Returns the EntityField associated with a given Index.
     * @param entityType The EntityType to look for the field in.
     * @param fieldIndex  The Index of the field to get the EntityField for.
     * @return The EntityField associated with a given Index, or null if not found.
     */
    public EntityField getEntityField(EntityType entityType, int fieldIndex)
    {
        if (entityType != null)
        {

            List entityFields = entityType.getEntityFields();

            for (int i = 0; (entityFields != null) && (i < entityFields.size()); i++)
            {
                EntityField entityField = (EntityField) entityFields.get(i);
                // Fields are matched on field ID, not list position, and only the type's direct
                // fields are searched.
                if (entityField.getFieldID() == fieldIndex)
                  return entityField;
            }
        }

        return null;
    }

    /**
     * Determines whether the inputed EntityFieldValue is valid or not.
     * @param cbo CollectionBuildingObject that contains the EntityType that the
     * EntityFieldValue belongs to.
     * @param extensionEntityType The EntityType whose entity the EntityFieldValue belongs to.
     * @param fieldIndex The index id of the Field that the EntityFieldValue represents.
     * @param testValue The value to check for validation.
     * @param checkRequired true if an empty value of a required field is invalid.
     * @param warningTitle Receives the warning text when the value is invalid; may be null.
     * @param forceLookupListCheck If true then it will check on the server
     * to be sure it is in the value list.  If false then this check will only be
     * preformed for fields that always validate new values.
     * @return true if the inputed EntityFieldValue is valid, otherwise false.
     * @see #isValueInValueList(CollectionBuildingObject, EntityTypeKey, int, String)
     * @throws CollectionBuildingIOException If there is a problem communicating with the
     * server.
     * @pre cbo != null.
     */
     public boolean isEntityFieldValueValid(CollectionBuildingObject cbo, EntityType extensionEntityType,
                                             int fieldIndex, String testValue, boolean checkRequired,
                                             StringBuffer warningTitle, boolean forceLookupListCheck)
         throws CollectionBuildingIOException
    {
        EntityField entityField = getEntityField(extensionEntityType, fieldIndex);
        extensionEntityType.getEntityTypeID();

        // An unknown field or a null value gives false, with no warning text.
        if ((entityField == null) || (entityField.getField() == null) || (testValue == null))
            return false;

        //check max field size
        if ((entityField.getMaxValueLength() > -1) && (testValue.length() > entityField.getMaxValueLength()))
        {
            String stringLength = new Integer(testValue.length()).toString();
            String fieldName = entityField.getField().getFieldDisplayName();
            String maxLength = new Integer(entityField.getMaxValueLength()).toString();
            String[] tokens = new String[] {stringLength, fieldName, maxLength};

        // Checks run in order: length, required, number, value list, date. The first failure
        // returns and appends only its own message. Text is appended, so pass an empty buffer.
        if (warningTitle != null)
                warningTitle.append(MedeResources.get(MedeResources.ENTITY_EDITOR_DATA_TOO_LONG, tokens));
            return false;
        }

        //required
        if (checkRequired && entityField.isRequired() && (testValue.length() == 0))
        {
          if (warningTitle != null)
          {
             warningTitle.append(MedeResources.get(MedeResources.ENTITY_EDITOR_REQURIED_ERROR_WARNING, entityField.getField().getFieldDisplayName()));
          }
          return false;
        }
        //must be numbers if they type is numbers
        else if ((entityField.getField().getFieldType() == 2) && (testValue.length() > 0))
        {
            try
            {
                //parse the integer
                int inputNumber = Integer.parseInt(testValue);
                //check to see if the input number is not within the range
                if (!entityField.isIntegerInRange(inputNumber))
                {
                    // Throwing into the catch gives out-of-range and unparsable values one shared
                    // path. When a range is set, non-numbers also get the range message.
                    throw(new Exception()); //skip this one
                }
            }
            catch (Exception ex)
            {
                if (entityField.getIntegerRange() != null)
                {

                    int minNumber = entityField.getIntegerRange().getMinValue();
                    int maxNumber = entityField.getIntegerRange().getMaxValue();

                    String[] tokens = new String[] { entityField.getField().getFieldDisplayName(), minNumber + "", maxNumber + ""};

                    if (warningTitle != null)
                        warningTitle.append(MedeResources.get(MedeResources.ENTITY_EDITOR_OUT_OF_RANGE_ERROR_TITLE, tokens));
                }
                else
                {
                    if (warningTitle != null)
                        warningTitle.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_A_NUMBER_TITLE, entityField.getField().getFieldDisplayName()));
                }
                return false;
            }
        }

        //Must be in value list if they type is lookup (and it is on the local or server end)
        if (!cbo.getTCI().isPersonalCollection() && (testValue.length() > 0) && (forceLookupListCheck || entityField.isAlwaysValidateNewValue()))
        {
            if (!isValueInValueList(cbo, extensionEntityType, fieldIndex, testValue))
            {
                if (warningTitle != null)
                warningTitle.append(MedeResources.get(MedeResources.ENTITY_EDITOR_VALUE_NOT_IN_LIST, entityField.getField().getFieldDisplayName()));
                return false;
            }
        }

        //must match date format if they input a date
        if (entityField.getField().isDate() && (testValue.length() > 0))
        {
            String validDate = DateValidator.isDateValid(testValue, 2);
            // The validator returns a resource key, and only ENTITY_EDITOR_VALID_DATE means the
            // date is valid.
            if (!validDate.equals(MedeResources.ENTITY_EDITOR_VALID_DATE))
            {
                if (warningTitle != null)
                    warningTitle.append(MedeResources.get(MedeResources.ENTITY_EDITOR_NOT_VALID_DATE, entityField.getField().getFieldDisplayName()));
                return false;
            }
        }

        return true;
    }

    /**
     * Checks to see if the passed in Entity already exists in the database.
     * @param cbo The CollectionBuildingObject used to get the MedeSmartClient.
     * @param ecl The change list whose updated Entity copy is checked for duplicates.
     * @return true if the entity data already exist in the database, otherwise false.
     * @throws CollectionBuildingIOException If there is a problem connecting with the
     * server.
     * @see #getKeysOfDuplicateEntities(CollectionBuildingObject, Entity)
     */
    public boolean isDuplicateEntity(CollectionBuildingObject cbo, EntityChangeList ecl) throws CollectionBuildingIOException
    {
        if (ecl != null)
        {
            // The updated copy is checked, not the entity as it was before the changes.
            Entity entity = ecl.getUpdatedEntityCopy();
            setEntityDependenciesDeep(cbo, entity); //this will make sure that we really have all the entity fields we think we have
            List  ekList = getKeysOfDuplicateEntities(cbo, entity);
            return ((ekList != null) && (ekList.size() > 0));
        }
        return false;
    }


    /**
     * Returns the keys of the entities in the database that duplicate the given Entity.
     *
     * @param   cbo The CollectionBuildingObject used to get the MedeSmartClient.
     * @param   entity - the Entity to check.
     * @return  a List of EntityKeys of the duplicate Entitie(s), if any, or an empty List otherwise
     * @throws CollectionBuildingIOException If there is a problem connecting with the
     * server.
     */
     public List getKeysOfDuplicateEntities(CollectionBuildingObject cbo, Entity entity) throws CollectionBuildingIOException
     {
        List ekList = new Vector(0);

        if (entity != null)
        {
            //Check for duplicate data
            MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);
            if (medeSmartClient.areConnectionsGood())
            {
                // The server may return null, which isDuplicateEntity treats as no duplicates.
                ekList = medeSmartClient.getKeysOfDuplicateEntities(entity);
            }
            medeSmartClient.closeConnections();
        }

        return ekList;
     }


   /**
    * Puts a lock on the entity with the given key.
    * @param cbo The CollectionBuildingObject used for the get the MedeSmartClient.
    * @param key - the EntityKey for the lock to be obtained
    * @throws CollectionBuildingIOException If there is a problem connecting with the
    * server.
    * @throws MedeEntityLockException If the entity could not be locked.
    */
    public synchronized void lockEntity(CollectionBuildingObject cbo, EntityKey key) throws MedeEntityLockException, CollectionBuildingIOException
  {
    EntityLock value = null;

    //keys without id's are temp Entities that have not been persisted yet
    if (key != null && !Entity.isTempEntityID(key.getEntityID()))
    {
        MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);
        if (medeSmartClient.areConnectionsGood())
        {
            value = medeSmartClient.getEntityLock(key);
        }
        medeSmartClient.closeConnections();
    }

    //only return if it is lock status
    if ((value == null) || (value.getLockStatus() != 1))
    {
        throw(new MedeEntityLockException(value));
    }
  }

    /**
     * Removes the lock on the entity with an entityID of entityKey.getEntityID().
     * @param cbo The CollectionBuildingObject that is is used for the get the MedeSmartClient.
     * @param key - the EntityKey for the lock to be removed
     * @return true if the server reports the entity as unlocked, otherwise false.
     * @throws CollectionBuildingIOException If there is a problem connecting with the
     * server.
     */
    public synchronized boolean unlockEntity(CollectionBuildingObject cbo, EntityKey key) throws CollectionBuildingIOException
    {
        boolean value = false;

        //keys without id's are temp Entities that have not been persisted yet
        if (key != null && !Entity.isTempEntityID(key.getEntityID()))
        {
            MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);
            if (medeSmartClient.areConnectionsGood())
            {
                value = medeSmartClient.unlockEntity(key);
            }
            medeSmartClient.closeConnections();
        }


        return value;
    }



    /**
     * Returns the number of entities referencing this Entity.
     * @throws CollectionBuildingIOException If there is a problem connecting with the
     * server.
     */
    public int getReferencedEntityCount(CollectionBuildingObject cbo, Entity entity) throws CollectionBuildingIOException
    {
    	debugOut("in getReferencedEntityCount().");
        int value = 0;
        MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);
        if (medeSmartClient.areConnectionsGood())
        {
            value = medeSmartClient.getReferencedEntityCount(entity);
        }
        medeSmartClient.closeConnections();
        return value;
    }


    /**
     * returned a sorted list of EntityFields
     * @param et The EntityType whose EntityFields are being requested in a sorted List.
     * @return A sorted List of the EntityFields that belong to et itself.  If no
     * EntityFields are found, or et is null, then an empty List is returned.
     * @see #getOrderedEntityFieldsOneLevelDeep(EntityType)
     */
    public List getOrderedFieldsAndEntityTypes(EntityType et)
    {
        List entityFields = new Vector();
        List orderedEF = getOrderedEntityFieldsOneLevelDeep(et);

        if (orderedEF != null)
        {
            for (int i = 0; i < orderedEF.size(); i++)
            {
                EntityField ef = (EntityField) orderedEF.get(i);
                // After sorting, only fields of et itself are kept, so their order is the one from
                // the combined sort. A null et gives an empty list from the call above.
                if (ef.getEntityTypeID() == et.getEntityTypeID())
                {
                    entityFields.add(ef);
                }
            }
        }
        return entityFields;
    }

    /**
     * Returns the sorted EntityFields of the EntityType and of its related EntityTypes.
     * @param et The EntityType whose EntityFields are being requested.
     * @return A sorted List of the EntityFields, or an empty List if et is null.
     */
    public List getOrderedEntityFieldsOneLevelDeep(EntityType et)
    {
        List entityFields = new Vector(0);
        if (et != null)
        {
            // Get the fields of the EntityType itself
            entityFields = et.getEntityFieldsCopy();

            if (entityFields == null)
            {
                entityFields = new Vector(0);
            }

            List details;
            // This goes one level deep: the related types' own related types are not included.
            details = et.getRelatedEntityTypes();

            for (int i = 0; (details != null) && (i < details.size()); i++)
            {
                EntityType faet = (EntityType) details.get(i);
                List faetFields = faet.getEntityFields();
                if (faetFields != null)
                {
                    entityFields.addAll(faetFields);
                }
            }

            // The list is sorted in place.
            sortEntityFields(entityFields);
        }

        return entityFields;
    }

    public static void sortEntityFields(List entityFields)
    {
        EntityField.sortEntityFields(entityFields);
    }

    /**
     * Saves the changes of the given change list on the server.  If the save is
     * successful the change list's entity is updated.
     * @param cbo The CollectionBuildingObject whose EntityData is being changed.
     * @param ecl The changes to save.
     * @return true if the save was successful, otherwise false.
     * @throws CollectionBuildingIOException If there is a problem connecting with the
     * server.
     * @pre ecl != null
     */
    public synchronized boolean saveEntity(CollectionBuildingObject cbo, EntityChangeList ecl) throws CollectionBuildingIOException
    {
        boolean value = false;
        ecl.getEntityChanges(); //need to make sure that all of the changes from the tables as well as defaults are set
        MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);

        if (medeSmartClient.areConnectionsGood())
        {
            value = medeSmartClient.saveEntity(ecl);
        }
        medeSmartClient.closeConnections();

        // The entity is updated only after a successful save.
        if (value)
        {
            //be sure that everything that was pointing to the old main Entity
            //points to the updated one
            ecl.updateEntity();
        }

        return value;
    }


  /**
   * Deletes the main Entity and its uploaded media files.
   * @param mainEntity The main Entity object to delete.
   * @param thumbnail The thumbnail whose media files are deleted.
   * @throws CollectionBuildingIOException If there is a problem connecting with the
   * server.
   * @return true if the entity and its media files were deleted, otherwise false.
   */
    public synchronized boolean deleteEntity(CollectionBuildingObject cbo, Entity mainEntity, EntityThumbnail thumbnail) throws CollectionBuildingIOException
    {
        boolean value = false;
        MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);
        if (medeSmartClient.areConnectionsGood())
        {
            // The media list is collected before the entity is deleted, and media deletion uses
            // this list.
            Vector mediaFiles = getCollectionMediaFiles(cbo, cbo.getTCI(), thumbnail);

            value = medeSmartClient.deleteEntity(mainEntity, true);

            if (value)
            {
                //Only delete media files if delete entity was successful
                String securityServletBaseUrl = medeSmartClient.getMediaSecurityServletBaseUrl(cbo.getTCI());
                String securityKey = medeSmartClient.getMediaSecurityKey(cbo.getTCI());
                // The result now depends on the media deletion. If the entity was deleted but the
                // media deletion fails, the method returns false and the status is not set.
                value = deleteUploadedMediaFiles(mediaFiles, mainEntity.getEntityID(), securityServletBaseUrl, securityKey);
            }
        }
        medeSmartClient.closeConnections();
        if (value)
            mainEntity.setEntityStatus(1);

        return value;
    }


    /**
     * Returns the media files of the image of the given thumbnail, encoded as ImageFile objects.
     * @param cbo The collection to read from.
     * @param tci The collection info passed to the server.
     * @param thumbnail The thumbnail whose image's media files are requested.
     * @return A list of the media files, or an empty Vector.
     */
	public Vector getCollectionMediaFiles(CollectionBuildingObject cbo, TrinityCollectionInfo tci, EntityThumbnail thumbnail) throws CollectionBuildingIOException {

		// This uses the thumbnail's image ID. A bad connection gives an empty Vector.
		InsightSmartClient client = getMedeSmartClient(cbo);
		if (client.areConnectionsGood()) {
		  try {
			  return client.getImageFiles(thumbnail.getImageID(), tci);
		  }
          finally
          {
              if (client != null)
                  client.closeConnections();
          }
		}

		return new Vector();
	}


    public Vector getMediaFiles(CollectionBuildingObject cbo, TrinityCollectionInfo tci, long imageId) throws CollectionBuildingIOException {

		InsightSmartClient client = getMedeSmartClient(cbo);
		if (client.areConnectionsGood()) {
		  try {
			  return client.getImageFiles(imageId, tci);
		  }
          finally
          {
              if (client != null)
                  client.closeConnections();
          }
		}

		return new Vector();
	}


  /**
   * Allows one to get the URL of the media security servlet of the given collection.
   * @return The URI to the media security servlet for the given collection. If the
   * 		 connection is bad, an empty string.
   */
  public String getMediaSecurityServletBaseUrl(CollectionBuildingObject cbo) throws CollectionBuildingIOException {

	// A bad connection gives an empty string, not null.
	String uri = new String();

	InsightSmartClient client = new InsightSmartClient(cbo.getTCI());
	if (client.areConnectionsGood()) {
		try {
			return client.getMediaSecurityServletBaseUrl(cbo.getTCI());
		}
        finally
        {
            if (client != null)
                client.closeConnections();
        }
	}

	return uri;
  }


  /**
   * Allows one to get the media security key of the given collection.
   * @return The media security key. If the connection is bad, an
   * 		 empty string.
   */
  public String getMediaSecurityKey(CollectionBuildingObject cbo) throws CollectionBuildingIOException {

	String key = new String();

	InsightSmartClient client = new InsightSmartClient(cbo.getTCI());
	if (client.areConnectionsGood()) {
		try {
			return client.getMediaSecurityKey(cbo.getTCI());
		}
        finally
        {
            if (client != null)
                client.closeConnections();
        }
	}

	return key;
  }


    protected boolean deleteUploadedMediaFiles(Vector mediaFiles, long entityID, String securityServletBaseUrl, String securityKey)
    {
        // The entity ID is used only for the debug output.
        debugOut("in deleteUploadedMediaFiles():  mediaID = " + entityID);
        try
        {
            // Collect the file names from the "mediafile" parameter of each URL
            List fileNames = new Vector();
            for (int i = 0; i < mediaFiles.size(); i++)
            {
                String fullFilePath = ((ImageFile)mediaFiles.get(i)).URL;
                String mediaFileParam = "mediafile=";
                if (fullFilePath != null)
                {
                    // The value after "mediafile=" up to the next "&" is taken. For example,
                    // "<base>?mediafile=/a/b.jpg&x=1" gives "/a/b.jpg". URLs without the parameter
                    // are skipped.
                    int mediaPos = fullFilePath.indexOf(mediaFileParam);
                    if (mediaPos > -1)
                    {
                        String simpleFileName = fullFilePath.substring(mediaPos + mediaFileParam.length());
                        int paramPos = simpleFileName.indexOf("&");
                        if (paramPos > -1)
                        {
                            simpleFileName = simpleFileName.substring(0, paramPos);
                        }
                        fileNames.add(simpleFileName);
                    }
                }
            }

            return deleteUploadedMediaFiles(fileNames, securityServletBaseUrl, securityKey);
        }
        catch (Exception e)
        {
            debugOut("Exception in deleteUploadedMediaFiles(): \n" + InsightUtilities.getStackTrace(e));
            return false;
        }
    }


    /**
     * Deletes any uploaded media files associated with the given file list, located at the given
     * security servlet URL using the given security key
     *
     * @param fileNames
     * @param securityServletBaseUrl
     * @param securityKey
     * @return true if the list is empty or the delete request was sent, otherwise false.
     */
    protected boolean deleteUploadedMediaFiles(List fileNames, String securityServletBaseUrl, String securityKey)
    {
        // An empty list returns true without contacting the server.
        if (fileNames == null || fileNames.size() == 0)
        {
            return true;
        }

        StringBuffer queryParams = new StringBuffer("cmd=deletemedia");
        for (int i = 0; i < fileNames.size(); i++)
        {
            // Files are sent as numbered parameters. For example, two files give
            // "cmd=deletemedia&deletefile0=%2Fa%2Fb.jpg&deletefile1=...&mediasecuritykey=...". The
            // one-argument encode uses the platform default charset.
            queryParams.append("&deletefile" + i + "=" + URLEncoder.encode((String)fileNames.get(i)));
        }
        queryParams.append("&mediasecuritykey=" + URLEncoder.encode(securityKey));

        DataOutputStream os = null;
          try
          {
            URL url = new URL(securityServletBaseUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            debugOut("Before DataOutputStream");
            os = new DataOutputStream(conn.getOutputStream());
            // After encoding, the query is plain ASCII, so the default charset of getBytes does
            // not change it.
            os.write(queryParams.toString().getBytes());
            debugOut("Data Stream written for " + fileNames.size() + " file(s)");
            os.flush();
            os.close();

            // Reading the response completes the request, and an HTTP error status throws an
            // IOException here, giving false. A true result means the server answered without an
            // error status.
            conn.getInputStream().close();
            debugOut("After https stream close");
            debugOut("Http Post Done.");
          }
          catch (Exception e)
          {
            debugOut("Exception in deleteUploadedMediaFiles(): \n" + InsightUtilities.getStackTrace(e));
            return false;
          }
        finally
        {
            // The stream is already closed on the success path; any exception from flushing or
            // closing it again is ignored.
            if (os != null)
            {
                try
                {
                    os.flush();
                    os.close();
                }
                catch (Exception e) {}
            }
        }

        return true;
    }


    /**
     * Deletes the entire collection for the given CollectionBuildingObject.
     * @param cbo to delete
     * @return true if it is sucessfully deleted and false otherwise
     * @throws CollectionBuildingIOException on some error
     */
       public synchronized boolean deleteCollection(CollectionBuildingObject cbo) throws CollectionBuildingIOException
    {
        boolean delSuccess = false;
        // A bad connection throws here, before the try block.
        InsightSmartClient client = getMedeSmartClient(cbo);
        InsightUserClient iuc = null;
        TrinityCollectionInfo tci;
       try
        {
           tci = cbo.getTCI();
           if (client.areConnectionsGood())
           {
               delSuccess = client.deleteCollection(tci);
           }

           // The user manager record is removed only after the server delete succeeds. The result
           // then reflects that removal, and it stays true if the user manager cannot be reached.
           if (delSuccess) //delete collection record in UM
           {
               iuc = new InsightUserClient(LunaClientBase.USER_SERVER_ADDRESS);
               if (iuc.isConnectionGood())
               {
                   delSuccess = iuc.deleteCollection(tci);
               }
           }
        }
        finally
        {
            if (client != null)
                client.closeConnections();
             if (iuc != null)
                iuc.closeConnection();
        }

       return delSuccess;
    }


    /**
     * Related entities must form a tree, since this recursion has no visited check.
     */
    private void setEntityDependenciesDeep(CollectionBuildingObject cbo, Entity entity) throws CollectionBuildingIOException
    {
        if (entity != null)
        {
              setEntityDependencies(cbo, entity);
            List children = entity.getRelatedEntities();
            for (int i = 0; (children != null) && (i < children.size()); i++)
            {
                setEntityDependenciesDeep(cbo, (Entity) children.get(i));
            }
        }
    }


    /**
     * Returns true if the current value is in the valueList, otherwise false.
     * @param etKey The EntityTypeKey that contains the valueList that fieldValue
     * should be checked against.
     * @param fieldID The id of the field to check.
     * @param fieldValue The value to check.
     * @return true if the current value is in the valueList, otherwise false.
     * @throws CollectionBuildingIOException If there is a problem connecting
     * with the server.
     */
    private boolean isValueInValueList(CollectionBuildingObject cbo, EntityTypeKey etKey, int fieldID, String fieldValue) throws CollectionBuildingIOException
    {
      boolean value = false;

      if (etKey != null)
      {
        MedeSmartClient medeSmartClient = getMedeSmartClient(cbo);
            if (medeSmartClient.areConnectionsGood())
            {
                value = medeSmartClient.isValueInValueList(etKey, fieldID, fieldValue);
            }
            medeSmartClient.closeConnections();
        }

        return value;
    }


    //internal helper methods
    /**
     * Caches the Entity and its related Entities.  An Entity that is not yet cached
     * gets its dependencies set; for one already cached, its parent and related
     * Entities are made to refer to the cached copy.
     * @param entity The Entity object to cache and initialize.
     */
    private synchronized void addEntityToCache(CollectionBuildingObject cbo, Entity entity) throws CollectionBuildingIOException
    {
        if (entity != null)
        {
            //cache it and set the cached object as the return value
            Entity cached =  (Entity) entityRecordCache.get(entity.getEntityKeyString());

            //if it is not in the cache, cache it
            if (cached == null)
            {
                entityRecordCache.put(entity.getEntityKeyString(), entity);
                //set the EntityType and the fields of the EntityFieldValues
                setEntityDependencies(cbo, entity);
            }
            else //replace descendants with their proper cached replacements
            {
                //Parent Entities
                List parentET = entity.getParentEntities();
                for (int i = 0; (parentET != null) && (i < parentET.size()); i++)
                {
                    Entity parentET_i = (Entity) parentET.get(i);
                    parentET_i.replaceEntity(entity, cached);
                }

                //related Entities
                List relatedET = entity.getRelatedEntities();
                for (int i = 0; (relatedET != null) && (i < relatedET.size()); i++)
                {
                    Entity replaceRelatedET_i = (Entity) relatedET.get(i);
                    replaceRelatedET_i.replaceEntity(entity, cached);
                }
            }

            //Prime the child cache
            List childEntities = entity.getRelatedEntities();
            for (int i = 0; (childEntities != null) && (i < childEntities.size()); i++)
            {
                addEntityToCache(cbo, (Entity) childEntities.get(i));
            }
        }
    }

    /**
     * Sets the EntityType of the Entity, makes sure it has a value for each
     * EntityField, and sets the Field of each EntityFieldValue.
     * @param entity The Entity to initialize.
     * @throws CollectionBuildingIOException If there is a problem connecting
     * with the server.
     */
    private void setEntityDependencies(CollectionBuildingObject cbo, Entity entity) throws CollectionBuildingIOException
    {
        if (entity != null)
        {
            // Every entity gets the collection's single entity type. The first lookup may contact
            // the server.
            EntityType theEntityType = getPersonalCollectionEntityType(cbo);
            entity.setEntityType(theEntityType);

            if (theEntityType != null)
            {
                List entityFields = theEntityType.getEntityFields();

                //Create a new EntityFieldValue for each EntityField and store them if they don't have one
                for (int i = 0; (entityFields != null) && (i < entityFields.size()); i++)
                {
                    EntityField ef = (EntityField) entityFields.get(i);
                    // The index passed is the field's position in the type's field list.
                    entity.getFieldValue(ef.getFieldID(), i, true);
                }

            }

            //make sure that the field is defined for each EntityFieldValue
            List entityFieldValues = entity.getFieldValues();
            for (int i = 0; (entityFieldValues != null) && (i < entityFieldValues.size()); i++)
            {
                EntityFieldValue efv = (EntityFieldValue) entityFieldValues.get(i);
                // Fields come from the list loaded by getInstance. An unknown ID sets a null
                // Field.
                Field f = getField(efv.getFieldID());
                efv.setField(f);
            }
        }
    }

    private Field getField(int fieldID)
    {
        // This is a linear search, and it returns null when the field list was never loaded.
        for (int i = 0; (fields != null) && (i < fields.size()); i++)
        {
            if (((Field)fields.get(i)).fieldID == fieldID)
                return (Field)fields.get(i);
        }
        return null;
    }

/**
 * Gets a list of media batches for this collection.
 * @param cbo The collection to get the media batches for.
 * @return A list of media batches for this collection.
 * @throws CollectionBuildingIOException on some error.
 */
public List getMediaBatches(CollectionBuildingObject cbo) throws CollectionBuildingIOException
{
    InsightSmartClient openConnection = new InsightSmartClient(cbo.getTCI());

    try
    {
        if (!openConnection.areConnectionsGood())
        {
            throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
        }

        List value = openConnection.getMediaBatches();
        return((value == null) ? new ArrayList() : value);
    }
    finally
    {
        if (openConnection != null)
            openConnection.closeConnections();
    }
}


    /**
     * Deletes the given media batch.
     * @param cbo The collection to get the media batches from.
     * @param mediaBatch The media batch to delete.
     * @exception CollectionBuildingIOException if the connection is bad or the deletion fails
     */
    public void deleteMediaBatch(CollectionBuildingObject cbo, IMediaBatch mediaBatch)
        throws CollectionBuildingIOException
    {
        InsightSmartClient openConnection = new InsightSmartClient(cbo.getTCI());

        try
        {
            // A bad connection and a failed delete give the same communication message.
            if (!openConnection.areConnectionsGood() || !openConnection.deleteMediaBatch(mediaBatch.getBatchID()))
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
            }
        }
        finally
        {
            if (openConnection != null)
                openConnection.closeConnections();
        }
    }


    /**
     * Gets all of the elements for the given media batch.
     * If not elements are found then an empty list is returned.
     * @param cbo The collection to get the media batches from.
     * @param mb The media batch.
     * @return The elements (List) for the media batch, or
     * an empty list when none are found.
     * @throws CollectionBuildingIOException  on some error
     */
    public List getMediaBatchElements(CollectionBuildingObject cbo, IMediaBatch mb)
        throws CollectionBuildingIOException
    {
        List value = null;

        InsightSmartClient openConnection = new InsightSmartClient(cbo.getTCI());

        try
        {
            if (!openConnection.areConnectionsGood())
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
            }

            value = openConnection.getMediaBatchElements(mb);

            return((value == null) ? new ArrayList() : value);
        }
        finally
        {
            if (openConnection != null)
                openConnection.closeConnections();
        }
    }


    /**
     * Saves a media batch without its elements.
     * @param cbo The collection to get the media batches from.
     * @param mediaBatch The media batch to save.
     * @return true if the update was successful, otherwise false.
     * @exception CollectionBuildingIOException if there is a problem updating to the server
     */
    public boolean saveMediaBatch(CollectionBuildingObject cbo, IMediaBatch mediaBatch)
        throws CollectionBuildingIOException
    {
        //Comm errors
        InsightSmartClient commIface = new InsightSmartClient(cbo.getTCI());

        try
        {
            if (!commIface.areConnectionsGood())
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
            }

            boolean value = commIface.saveMediaBatch(mediaBatch, false);
            return value;
        }
        finally
        {
            if (commIface != null)
                commIface.closeConnections();
        }
    }


    /**
     * Saves a media batch together with its elements.
     * @param cbo The collection to get the media batches from.
     * @param mediaBatch The media batch to save.
     * @return true if the update was successful, otherwise false.
     * @exception CollectionBuildingIOException if there is a problem updating to the server
     */
    public boolean saveMediaBatchElements(CollectionBuildingObject cbo, IMediaBatch mediaBatch)
        throws CollectionBuildingIOException
    {
        //Comm errors
        InsightSmartClient commIface = new InsightSmartClient(cbo.getTCI());

        try
        {
            if (!commIface.areConnectionsGood())
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
            }

            boolean value = commIface.saveMediaBatch(mediaBatch, true);
            return value;
        }
        catch (Exception e)
        {
            throw new CollectionBuildingIOException(e);
        }
        finally
        {
            if (commIface != null)
                commIface.closeConnections();
        }
    }


    /**
     * Publishes a list of media batch elements to a particular collection on the server.
     * @param cbo The collection to get the media batches from.
     * @param batchName The name of the media batch to publish elements from.
     * @param elements List of elements (IMediaBatchElements) to publish into the collection.
     * @exception CollectionBuildingIOException  on some error
     */
    public boolean publishMedia(CollectionBuildingObject cbo, String batchName, List elements)
        throws CollectionBuildingIOException
    {
        //Comm errors
        InsightSmartClient commIface = new InsightSmartClient(cbo.getTCI());

        try
        {
            if (!commIface.areConnectionsGood())
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
            }

            return commIface.publishMedia(cbo, batchName, elements);
        }
        catch (Exception e)
        {
            throw new CollectionBuildingIOException(e);
        }
        finally
        {
            if (commIface != null)
                commIface.closeConnections();
        }
    }


    /**
     * Unpublishes a list of media batch elements from a particular collection on the server.
     * @param cbo The collection to get the media batches from.
     * @param batchName The name of the media batch to unpublish elements from.
     * @param elements List of elements (IMediaBatchElements) to unpublish from the collection.
     * @exception CollectionBuildingIOException  on some error
     */
    public boolean unpublishMedia(CollectionBuildingObject cbo, String batchName, List elements)
        throws CollectionBuildingIOException
    {
        //Comm errors
        InsightSmartClient commIface = new InsightSmartClient(cbo.getTCI());

        try
        {
            if (!commIface.areConnectionsGood())
            {
                throw(new CollectionBuildingIOException(PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_VALIDATE_COMM_SERVER")));
            }

            return commIface.unpublishMedia(cbo, batchName, elements);
        }
        catch (Exception e)
        {
            throw new CollectionBuildingIOException(e);
        }
        finally
        {
            if (commIface != null)
                commIface.closeConnections();
        }
    }


    /**
     * Returns the unpublished media of the batch; currently always an empty list.
     * @param mediaBatch The media batch to get the unpublished elements for.
     * @return an empty list.
     */
    public List getUnpublishedMedia(IMediaBatch mediaBatch)
    {
        return new ArrayList();
    }


    /**
     * Returns the published media of the batch; currently always an empty list.
     * @param   mediaBatch The media batch to get the published elements for.
     * @return an empty list.
     */
    public List getPublishedMedia(IMediaBatch mediaBatch)
    {
        return new ArrayList();
    }


    /**
     * Remove media (removes reference to media file).  Currently does nothing.
     *
     * @param   me - the MediaElement for which media reference should be removed.
     * @return  always 0.
     */
    public int removeMediaElementMedia(IMediaBatchElement me)
    {
        return 0;
    }


    /**
     * Remove link (from media element to entity).  Currently does nothing.
     *
     * @param   me - the MediaElement for which link should be removed.
     * @return  always 0.
     */
    public int removeMediaElementLink(IMediaBatchElement me)
    {
        return 0;
    }

 /**
  * Gets the media count of a particular CollectionBuildingObject without
  * having to call getCollectionInfo.
  * @param cbo The CollectionBuildingObject (@see CollectionBuildingObject#isTemporary())
  * to get the media count for.
  * @return The number of media for this collection, or null for a temporary one.
  * @throws CollectionBuildingIOException on some error
  */
  public Long getMediaCount(CollectionBuildingObject cbo) throws CollectionBuildingIOException
  {
    //this CollectionBuildingObject is a new temporary one, so there will be nothing.
    if (cbo.isTemporary())
      return null;

    TrinityCollectionInfo tci = cbo.getTCI();
    MedeSmartClient medeSmartClient = null;
    GroupInformation groupInformation = null;
    long value;

    try
    {
      medeSmartClient = new MedeSmartClient(cbo.getTCI());
      if (medeSmartClient.areConnectionsGood())
      {

        // The count is taken for the collection's initial group.
        groupInformation = medeSmartClient.getGroupInfo(cbo.getTCI().getInitialGroupOpen(), cbo.getTCI());
        groupInformation.setTci(cbo.getTCI());
        value = medeSmartClient.getImageCount(groupInformation);
        return new Long(value);
      }
      else
      {
        // The exception carries no display message.
        throw(new CollectionBuildingIOException());
      }
    }
    finally
    {
        if (medeSmartClient != null)
            medeSmartClient.closeConnections();
    }
  }

 /**
  * Gets the primary entity record count of a particular CollectionBuildingObject without
  * having to call getCollectionInfo.
  * @param cbo The CollectionBuildingObject (@see CollectionBuildingObject#isTemporary())
  * to get the primary entity record count for.
  * @return The number of primary entity records for this collection, otherwise null.
  * @throws CollectionBuildingIOException on some error
  */
  public Long getRecordCount(CollectionBuildingObject cbo) throws CollectionBuildingIOException
  {
    //this CollectionBuildingObject is a new temporary one, so there will be nothing.
    if (cbo.isTemporary())
      return null;

    TrinityCollectionInfo tci = cbo.getTCI();
    MedeSmartClient medeSmartClient = null;
    Long value;

    // The template is looked up by the field standard template name, searching beyond local
    // templates. An unknown template gives null without connecting.
    BaseTemplate bt = getCatalogTemplate(cbo.getFieldStandardTemplateName(), /*local*/false, false);
    if (bt == null)
      return null;

    try
    {
      medeSmartClient = new MedeSmartClient(tci);
      // The count is for the primary entity type of the template.
      value = medeSmartClient.getEntityCount(tci, bt.getPrimaryEntityType().getID());
    }
    finally
    {
        if (medeSmartClient != null)
            medeSmartClient.closeConnections();
    }

    return value;
  }


  static Class classForName(String className)
  {
    try
    {
      // The checked ClassNotFoundException becomes a NoClassDefFoundError, so this can be used
      // inside an expression. Being an Error, it is not caught by catch (Exception) blocks.
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
