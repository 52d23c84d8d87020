package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.personalcollections.editor.DateValidator;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.FieldValueGroup;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUser;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.ResultsControllerInterface;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 *  This class manages the locally saved information and all communication with the collection server for a personal
 *  collection.
 */
public class PersonalCollectionManager
    implements CollectionKey
{

    /** keep a list of open PCs and their managers, keyed by collection key */
    protected static Map PC_MANAGERS = new Hashtable();

    /**
     *  Used to send debugging messages to Standard Out and/or the Debug Log
     *  @param  message  debug message
     */
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    /**
     *  Used to send debugging messages to Standard Out and/or the Debug Log
     *  @param  message       debug message
     *  @param  debugLevel  minimum debug level the user has set to display this message
     */

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("PersonalCollectionManager: " + message, debugLevel);
    }

    public static void main(String[] args)
    {
        Debug.setDebugLevel(3);
    }

    /**
     *  Gets the personal collection manager for the given collection key.
     *
     *  @param  key - collection key of the PC in question.
     *  @return the personal collection manager.
     */
    public static PersonalCollectionManager getInstance(CollectionKey key)
    {
        // Managers are cached by key string, so every caller asking for the same collection shares
        // one manager and sees the same unsaved changes.
        if (key != null)
        {
            PersonalCollectionManager manager = (PersonalCollectionManager)PC_MANAGERS.get(key.toKeyString());

            if (manager == null)
            {
                // Only TrinityCollectionInfo and PersonalCollection keys can build a manager; any
                // other CollectionKey type returns null and is not cached.
                if (key instanceof TrinityCollectionInfo)
                    manager = new PersonalCollectionManager((TrinityCollectionInfo)key);
                else if (key instanceof PersonalCollection)
                    manager = new PersonalCollectionManager((PersonalCollection)key);

                if (manager != null)
                    PC_MANAGERS.put(key.toKeyString(), manager);
            }

            return manager;
        }
        return null;
    }

    /**
     *  Get the PCM for the personal collection with the given name.
     *  Looks in the user collection list for the PC TCI and otherwise loads
     *  the PC from disk and returns its PCM.
     *  @param pcName name of the personal collection to get the PCM for
     *  @return the PCM
     */
    public static PersonalCollectionManager getInstance(String pcName)
    {
        if (pcName != null)
        {
            List tciList = CollectionConfiguration.USER_COLLECTIONS;
            TrinityCollectionInfo tci = null;

            // The loop leaves tci non-null only on a personal collection whose name matches,
            // ignoring case; every other entry resets it to null.
            for (int i = 0; tciList != null && i < tciList.size(); i++)
            {
                tci = (TrinityCollectionInfo)tciList.get(i);

                if (pcName.equalsIgnoreCase(tci.getCollectionName()) && tci.isPersonalCollection())
                    break;
                tci = null;
            }

            if (tci != null && tci.isPersonalCollection())
                return getInstance(tci);
            else
            {
                // A name that is not in the user collection list falls back to the file on disk;
                // if neither exists, null is returned.
                PersonalCollection pc = getPersonalCollectionFromDisk(getPersonalCollectionFilePath(pcName));

                if (pc != null)
                    return getInstance(pc);
            }
        }
        return null;
    }

    /**
     *  Creates a brand new personal collection with default options/configuration.
     *  @param tci the TrinityCollectionInfo of the Trinity collection that will be
     *                 used to create tci for PersonalCollection.
     *  @return the created personal collection.
     */
    public static PersonalCollectionManager createNewCollection(TrinityCollectionInfo tci)
    {
        if (tci != null)
        {
            // The source TCI is deep-copied so the changes below never reach the Trinity
            // collection it came from.
            TrinityCollectionInfo newTci = (TrinityCollectionInfo) InsightUtilities.deepCopy(tci);
            newTci.setCollectionName(null);
            newTci.setInitialGroupOpen(null);

            //get a temporary id!
            newTci.setCollectionID(PersonalCollection.getNextTempCollectionID());
            // The new collection gets a temporary ID, VCID "NA" and no group privileges, and stays
            // that way until savePersonalCollection stores it on the server.
            newTci.setVCID("NA");
            newTci.setPersonalCollection(true);
            newTci.setPcOwner(getInsightUser());
            newTci.setPcOwnerSessionGroupName(tci.getSessionGroupName());
            newTci.setPcOwnerSessionCodeKey(tci.getSessionCodeKey());
            newTci.setPcUsrGrpMemberPrivs(0);
            newTci.setPcNonUsrGrpMemberPrivs(0);
            PersonalCollectionManager manager = new PersonalCollectionManager(newTci);
            // The manager is registered under the temporary key; once the server issues a real ID,
            // the key string may differ from this entry.
            PC_MANAGERS.put(manager.toKeyString(), manager);
            return manager;
        }
        return null;
    }

    /**
     * Get the names of all of the personal collections stored locally.
     *
     * @return List of the names of the collections
     */
    public static List getLocalPcNames()
    {
        List pcNames = new Vector(0);
        File pcFolder = new File(getPcDirectory());

        try
        {
            String[] fileList = pcFolder.list();

            for (int i = 0; fileList != null && i < fileList.length; i++)
                pcNames.add(URLDecoder.decode(fileList[i]));
        }
        catch (Exception e)
        {
            debugOut("Exception in getLocalPcNames():\n" + InsightUtilities.getStackTrace(e));
        }

        return pcNames;
    }

    /**
     *  Gets the Personal Collection for the specified TCI.
     *  Deserializes the collection from disk.
     *
     *  @param  tci   The Trinity collection information for the personal collection
     *  @return a PersonalCollection loaded from disk
     */
    protected static PersonalCollection getPersonalCollectionFromDisk(TrinityCollectionInfo tci)
    {
        if (tci != null)
        {
            PersonalCollection pc = getPersonalCollectionFromDisk(getPersonalCollectionFilePath(tci));

            if (pc != null)
            {
                // The TCI passed in replaces the one that was serialized, so current server and
                // session details win over the stored ones.
                if (tci != null)
                    pc.setTci(tci);
            }

            return pc;
        }

        return null;
    }

    /**
     * Gets the Personal Collection from a specific file
     *
     * @param path	the path to the file to load in
     */
    protected static PersonalCollection getPersonalCollectionFromDisk(String path)
    {
        debugOut("in getPersonalCollectionFromDisk().");

        PersonalCollection collection = null;

        debugOut("Finding file at " + path);

        File aFile = new File(path);

        if (aFile.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(aFile);
                GZIPInputStream gis = new GZIPInputStream(fis);

                // The stream wrapper has to match InsightPkgRemoverOutputStream used when saving,
                // or reading the object fails and null is returned.
                ObjectInputStream ois = new InsightPkgSetterInputStream(gis);

                collection = (PersonalCollection)ois.readObject();

                ois.close();
                gis.close();
                fis.close();
            }
            catch (Exception exc)
            {
                debugOut("Exception in getPersonalCollectionFromDisk():\n" +
                         InsightUtilities.getStackTrace(exc));
            }
        }

        return collection;
    }

    /**
     *  Writes the given personal collection to disk.
     */

    protected static boolean savePersonalCollectionToDisk(PersonalCollection pc)
    {
        debugOut("in savePersonalCollectionToDisk().");

        if (pc != null && pc.getTci() != null)
        {
            File aFile = null;

            try
            {
                String path = getPersonalCollectionFilePath(pc.getTci());
                aFile = new File(path);

                debugOut("Saving to: " + path);

                // An old file is deleted before writing; if writing then fails, the collection has
                // no file on disk at all.
                if (aFile.exists())
                    aFile.delete();
                else
                {
                    File parentDir = aFile.getParentFile();
                    if (parentDir != null)
                        parentDir.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(aFile);

                GZIPOutputStream gos = new GZIPOutputStream(fos);

                ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(gos);

                oos.writeObject(pc);
                oos.close();
                gos.close();
                fos.close();
            }
            catch (Exception exc)
            {
                debugOut("Exception in savePersonalCollectionToDisk():\n" +
                         InsightUtilities.getStackTrace(exc));
                return false;
            }

            // Success means only that the file exists after the streams close.
            return aFile.exists();
        }

        return false;
    }

    /**
     *  Gets the Personal Collection top-level directory path for the specified Trinity Collection Info.
     *  Does not create directory representing path.
     *
     *  @param  tci   The Trinity collection information for the personal collection
     *  @return the Personal Collection directory path
     */
    protected static String getPersonalCollectionDirectoryPath(TrinityCollectionInfo tci)
    {
        if (tci != null)
            return getPersonalCollectionDirectoryPath(tci.getCollectionName());

        return null;
    }

    /**
     *  Gets the Personal Collection top-level directory path for the specified personal collection name.
     *  Does not create directory representing path.
     *
     *  @param  pcName   The name of the personal collection
     *  @return the Personal Collection directory path
     */
    protected static String getPersonalCollectionDirectoryPath(String pcName)
    {
        if (InsightUtilities.isNonEmpty(pcName))
        {
            // Names are URL-encoded so characters that are not allowed in file names still give
            // one folder per collection.
            String encodedName = URLEncoder.encode(pcName);
            return getPcDirectory() + File.separator + encodedName;
        }

        return null;
    }

    /**
     *  Gets the path for the serialized Personal Collection file for the specified Trinity Collection Info.
     *  Does not create the path on disk.
     *
     *  @param  tci   The Trinity collection information for the personal collection
     *  @return the Personal Collection serialized file path
     */
    protected static String getPersonalCollectionFilePath(TrinityCollectionInfo tci)
    {
        if (tci != null)
            return getPersonalCollectionFilePath(tci.getCollectionName());

        return null;
    }

    /**
     *  Gets the path for the serialized Personal Collection file for the specified personal collection name.
     *  Does not create the path on disk.
     *
     *  @param  pcName   The name of the personal collection
     *  @return the Personal Collection serialized file path
     */
    protected static String getPersonalCollectionFilePath(String pcName)
    {
        if (InsightUtilities.isNonEmpty(pcName))
        {
            String encodedName = URLEncoder.encode(pcName);
            // The file sits in a folder of the same encoded name; for example "My PC" gives
            // <pcdir>/My+PC/My+PC.ser.
            return getPcDirectory() + File.separator + encodedName + File.separator + encodedName + ".ser";
        }

        return null;
    }

    /**
     *  Gets the Personal Collection media directory path for the specified Trinity Collection Info.
     *  Does not create path.
     *
     *  @param  tci   The Trinity collection information for the personal collection
     *  @return the Personal Collection directory path
     */
    protected static String getPersonalCollectionMediaDirectoryPath(TrinityCollectionInfo tci)
    {
        if (tci != null)
        {
            // No name check is made here, unlike the sibling path methods, so the TCI must already
            // carry a collection name.
            String encodedName = URLEncoder.encode(tci.getCollectionName());
            return getPcDirectory() + File.separator + encodedName + File.separator + "Media";
        }

        return null;
    }

    /**
     *  Checks to see if the personal collections has been setup by making sure that
     *  the user has selected a pc root directory and that insight knows the user's full name and email.
     *  This must occur before any pc management occurs for personal collections.
     *
     *  @return true if pc root directory is set and insight has a user; returns false otherwise.
     */
    public static boolean isPcSetupComplete()
    {
        InsightUser user = getInsightUser();
        return (user != null &&
                InsightUtilities.isNonEmpty(user.getFullName()) &&
                InsightUtilities.isNonEmpty(user.getEmail()) &&
                InsightUtilities.isNonEmpty(getPcDirectory()));
    }

    /**
     *  Gets the insight user (name and email).
     *
     *  @return the current insight user.
     **/
    public static InsightUser getInsightUser()
    {
        return Insight.getInsightUser();
    }

    /**
     *  Get the objects that are currently backupable.
     *  @return  a Vector containing the PC Backups that are available
     *          to backup.
     */
    public static Vector getPcBackups()
    {
        Vector backups = Insight.getInsightSettings().getPcBackups(InsightConstants.main.getInsightUsername());

        if (backups == null)
            backups = new Vector();

        return backups;
    }

    /**
     *  Add an object to the list of objects that are currently backupable.
     *  @param  backup  information (in this case a key) needed to backup an item
     */
    public static void addPcBackup(Object backup)
    {
        Insight.getInsightSettings().addPcBackup(InsightConstants.main.getInsightUsername(), backup);
    }

    /**
     * Gets the directory path for Personal Collections (from Insight User Settings)
     *
     * @return the directory path
     */
    public static String getPcDirectory()
    {
        return Insight.getInsightSettings().getCollectionManagementDirectory(
            InsightConstants.main.getInsightUsername());
    }

    /**
     *  Sets the Personal Collections directory.  This method will write out the
     *  path to the Insight User Settings file, so use it wisely.
     *
     *  @param directory   new directory for the Personal Collections
     *
     *  @return true if successful
     */
    public static boolean setPcDirectory(String directory)
    {
        boolean success = false;

        if (InsightUtilities.isNonEmpty(directory))
        {
            // make sure the pc folder name is at the end of the path
            String pcFolderName = getPcFolderName();

            // The check ignores case, so a path that already ends in the folder name is not nested
            // twice.
            if (!directory.toLowerCase().endsWith(pcFolderName.toLowerCase()))
                directory = directory + File.separator + pcFolderName;

            // make sure the new path is on disk
            try
            {
                File file = new File(directory);
                if (!file.exists())
                    file.mkdirs();

                // The canonical path is stored so later prefix comparisons, such as in
                // movePersonalCollections, work on one form of the path.
                directory = file.getCanonicalPath();

                Insight.getInsightSettings().setCollectionManagementDirectory(
                    InsightConstants.main.getInsightUsername(), directory);
                Insight.saveInsightSettings();

                success = true;
            }
            catch (Exception exc)
            {
                debugOut("Exception in setPcDirectory():\n" + InsightUtilities.getStackTrace(exc));
                return false;
            }
        }

        return success;
    }

    /**
     * Gets the folder name where PCs and PC media are stored
     *
     * @return the folder name
     */
    public static String getPcFolderName()
    {
        return "InsightPersonalCollections-" + URLEncoder.encode(InsightConstants.main.getInsightUsername());
    }

    /**
     * Moves all personal collection files from the current location to
     * the specified location.
     *
     * @param  newDirectory   the new directory path for PC files and directories
     *
     * @return true if successful
     */
    public static boolean movePersonalCollections(String newDirectory)
    {
        debugOut("in movePersonalCollections().");
        boolean success = true;

        String currentPcDirectory = getPcDirectory();

        debugOut("current PC directory = " + currentPcDirectory);
        debugOut("new PC directory = " + newDirectory);

        // make sure the pc folder name is at the end of the path
        if (!newDirectory.toLowerCase().endsWith(getPcFolderName().toLowerCase()))
            newDirectory = InsightUtilities.concatFilepath(newDirectory, getPcFolderName());

        // are there any changes to be made?
        if (InsightUtilities.rightTrimSlashes(currentPcDirectory).toLowerCase().equals(
            InsightUtilities.rightTrimSlashes(newDirectory).toLowerCase()))
        {
            return true;
        }

        // get a local list of PCs
        List localPcNames = getLocalPcNames();

        // do all the updating
        for (int i = 0; localPcNames != null && i < localPcNames.size() && success; i++)
        {
            debugOut("Updating PC \"" + (String)localPcNames.get(i) + "\"");
            String pcFilePath = getPersonalCollectionFilePath((String)localPcNames.get(i));
            PersonalCollection pc = getPersonalCollectionFromDisk(pcFilePath);
            if (pc == null)
            {
                debugOut("WARNING: Unable to read PC from disk; skipping update.");
                continue;
            }
            // A private copy of the manager is updated as well, so the collection object loaded
            // from disk also carries the new media paths; that matters because it is passed to the
            // server update below.
            PersonalCollectionManager pcManagerCopy = new PersonalCollectionManager(pc);
            // use the registered PCM since it may already be created
            PersonalCollectionManager pcManager = getInstance(pc);
            debugOut("...updating PC's media file map and thumbnails...");
            success = pcManager.updatePcMediaLocations(currentPcDirectory, newDirectory);
            pcManagerCopy.updatePcMediaLocations(currentPcDirectory, newDirectory);
            if (!success)
                debugOut("WARNING: Update of PC media file map and thumbnails failed.");

            if (success)
            {
                debugOut("...saving PC to disk...");
                success = pcManager.savePersonalCollectionToDisk();
                if (!success)
                {
                    debugOut("WARNING: Writing PC to disk failed.");
                }
            }

            // Media records on the server point at local paths only when media is not uploaded, so
            // only those records need rewriting.
            if (!pcManager.getUploadMediaToServer() && success)
            {
                debugOut("...updating media file records on collection server...");
                InsightSmartClient isc = new InsightSmartClient(pc.getTci());
                success = isc.updatePcMediaUrls(pc, currentPcDirectory, newDirectory);
                if (!success)
                {
                    debugOut("WARNING: Update of collection server media file records failed.");
                }
            }
        }

        if (success)
        {
            debugOut("...updating PC directory in Insight settings...");

            // The settings switch to the new directory before the files are copied; if the copy
            // then fails, the settings already point to the new location.
            success = setPcDirectory(newDirectory);

            if (!success)
                debugOut("WARNING: Update of PC directory in Insight settings failed.");
        }

        if (success)
        {
            debugOut("...copying PC directory on disk...");
            success = InsightUtilities.copyDirectory(currentPcDirectory, newDirectory);

            if (!success)
                debugOut("WARNING: PC directory copy to new location on disk failed.");
        }

        if (success)
        {
            if (!currentPcDirectory.endsWith(File.separator))
                currentPcDirectory = currentPcDirectory + File.separator;

            // The old directory is deleted only when the new one is not inside it; deleting a
            // parent would also delete the copy just made.
            if (!newDirectory.startsWith(currentPcDirectory))
            {
                debugOut("...removing old PC directory on disk...");
                success = InsightUtilities.cleanDirectory(currentPcDirectory, true, true);

                if (!success)
                    debugOut("WARNING: Unable to delete old PC directory from disk.");
            }
        }

        return success;
    }

    /**
     * Updates the file locations for all of the ImageFiles for the current PC
     * when the PC media directory path has changed.
     *
     * @param currentPcDirectory	the current PC media directory
     * @param newDirectory	the new PC media directory
     *
     * @return boolean  Did this execute correctly.
     */
    public boolean updatePcMediaLocations(String currentPcDirectory, String newDirectory)
    {
        if (collection != null)
            return collection.updateMediaLocations(currentPcDirectory, newDirectory);

        return false;
    }

    /** the current personal collection we are managing */
    protected PersonalCollection collection = null;

    /** Field Standard used by the current collection - locally cached */
    protected com.talrabex.insight.server.FieldStandard standard;

    protected List standardTemplates;

    protected List fieldSets;

    /**
     *  Construct a new PC Manager for the new pc.
     *
     * @param pc the PC to create a manager for
     */

    public PersonalCollectionManager(PersonalCollection pc)
    {
        collection = pc;
    }

    /**
     *  Construct a PC Manager based on the trinity collection info.
     *
     *  @param tci the TrinityCollectionInfo for the personal collection
     */
    public PersonalCollectionManager(TrinityCollectionInfo tci)
    {
        // A temporary collection ID means nothing has been saved yet, so there is no file to read;
        // an unreadable file also falls back to a new empty collection.
        if (PersonalCollection.isTempCollectionID(tci.getCollectionID()))
            collection = new PersonalCollection(tci);
        else
            collection = getPersonalCollectionFromDisk(tci);

        if (collection == null)
            collection = new PersonalCollection(tci);
    }

    /**
     *  Gets the PersonalCollection managed by this object.
     *
     *  @return the PersonalCollection object.
     */
    public PersonalCollection getPersonalCollection()
    {
        return collection;
    }

    /**
     *  Gets the local directory where this Personal Collection's media files are stored.
     *
     *  @return The local media directory path where this Personal Collection's media files are stored.
     */
    public String getPersonalCollectionMediaDirectoryPath()
    {
        return getPersonalCollectionMediaDirectoryPath(collection.getTci());
    }

    /**
     *  Checks the list of local PCs and the server to make sure the PC name is unqiue.
     *
     *  <p><b>Note:</b> Currently cycles through entire list of local PCs and then
     *   goes to the server to see if name exists.
     *
     *  @param pcName the name of the personal collection to check.
     *  @return true if name is unique; otherwise, returns false.
     */
    public boolean isPcNameUnique(String pcName)
    {
        if (InsightUtilities.isNonEmpty(pcName))
        {
            // The lowered result is discarded; local names are matched ignoring case and the
            // server is asked with the name as given.
            pcName.toLowerCase();

            List localPcNames = getLocalPcNames();

            for (int i = 0; localPcNames != null && i < localPcNames.size(); i++)
            {
                // Any local collection with the same name, ignoring case, makes the name taken
                // without asking the server.
                if (pcName.equalsIgnoreCase((String)localPcNames.get(i)))
                    return false;
            }

            boolean isUniqueOnServer = false;

            InsightSmartClient isc = new InsightSmartClient(collection.getTci());
            isUniqueOnServer = isc.isPersonalCollectionNameUnique(pcName);
            isc.closeConnections();

            return isUniqueOnServer;
        }

        return false;
    }

    public CriterionValue[] getUniqueList(FieldMapping field, String speedText, int threshold,
                                          ResultsProgressListener rpl, ResultsControllerInterface controller)
    {
        CriterionValue[] results = new CriterionValue[0];

        InsightSmartClient isc = new InsightSmartClient(collection.getTci());

        Vector rpListeners = new Vector(1);
        rpListeners.add(rpl);

        // The value 3 is passed through unchanged to the smart client; the one listener is wrapped
        // in a Vector because the call takes a list.
        results = isc.getUniqueList(field, rpListeners, 3, speedText, threshold, controller, null);

        isc.closeConnections();

        return results;
    }

    /**
     *  Adds the thumbnails ans their associated media files to this object
     *  and writes out this object to disk.  This method is particularly
     *  useful when the thumbnail (or media) already exists and therefore no
     *  tempids need to be generated.
     *
     *  @param thumbnails InsightSmartClientResults of the thumbnails to
     *                     be added to this object.
     *  @param mediaFiles List of List of ImageFiles of the media to be added to this object.
     */
    public boolean addThumbnailsAndMediaFiles(List thumbnails, List mediaFiles)
    {
        try
        {
            for (int i = 0; thumbnails != null && i < thumbnails.size(); i++)
                collection.addThumbnail((InsightSmartClientResults)thumbnails.get(i));

            for (int i = 0; mediaFiles != null && i < mediaFiles.size(); i++)
                collection.addMediaFiles((List)mediaFiles.get(i));

            return savePersonalCollectionToDisk();
        }
        catch (Exception exc)
        {
            debugOut("Exception in addThumbnailsAndMediaFiles():\n" +
                     InsightUtilities.getStackTrace(exc));
            return false;
        }
    }

    /**
     *  Get the thumbnailable objects in this collection.
     *
     *  @return  a list of InsightSmartClientResults which represent the thumbnails.
     */
    public List getThumbnails()
    {
        return collection.getThumbnails();
    }

    /**
     *  Gets the name of this personal collection.
     *
     *  @return the collection name.
     **/
    public String getCollectionName()
    {
        return collection.getCollectionName();
    }

    /**
     *  Sets the name of the collection
     *  @param name - String to set this collections name to.
     **/
    public void setCollectionName(String name)
    {
        collection.setCollectionName(name);
    }

    /**
     *  Asks the server, using an SmartClient, to see if the custom field standard
     *  name is unique.
     *
     *  @param standardName    - the name of the field standard as defined by the user.
     *
     *  @return true            - the standard name is available
     *  @return false           - the standard name is already taken.
     */
    public boolean isFieldStandardNameUnique(String standardName)
    {
        if (InsightUtilities.isNonEmpty(standardName))
        {
            boolean isUniqueOnServer = false;

            InsightSmartClient isc = new InsightSmartClient(collection.getTci());
            isUniqueOnServer = isc.isFieldStandardNameUnique(standardName);
            isc.closeConnections();

            return isUniqueOnServer;
        }

        return false;
    }

    /**
     *  Gets the standard name associated with this collection.
     *
     *  @return the name of the standard in use for this collection.
     **/
    public String getStandardName()
    {
        return collection.getStandardName();
    }

    /**
     *  Sets the name of the standard used
     *  @param name - String to set the standard name for this collection.
     **/
    public void setStandardName(String name)
    {
        collection.setStandardName(name);
    }

    /**
     *   Sets the field standard manually.
     *    @param  pStandard - the field standard to use
     */
    public void setFieldStandard(FieldStandard pStandard)
    {
        standard = pStandard;

        setStandardName(standard == null ? null : standard.getStandardName());
    }

    /**
     * Get the Field Standard for the current Collection.
     *
     * @return Field Standard
     */
    public FieldStandard getFieldStandard()
    {
        if (standard == null)
        {
            String standardName = getStandardName();

            if (InsightUtilities.isNonEmpty(standardName))
            {
                // Once templates are cached, the standard comes only from that list; if no
                // template matches, null is returned and the server is not asked.
                if (standardTemplates != null && standardTemplates.size() > 0)
                {
                    for (int i = 0; i < standardTemplates.size(); i++)
                    {
                        FieldStandard fs = (FieldStandard)standardTemplates.get(i);

                        if (standardName.equalsIgnoreCase(fs.getStandardName()))
                        {
                            standard = fs;
                            return standard;
                        }
                    }
                }
                else
                {
                    // no templates cached, so get the standard from the server
                    InsightSmartClient isc = new InsightSmartClient(collection.getTci());
                    standard = isc.getFieldStandard(standardName);
                    isc.closeConnections();
                }
            }
        }

        return standard;
    }

    /**
     *  Gets the field sets.
     *
     *   @return list of field sets
     */
    public List getFieldSets()
    {
        if (fieldSets == null)
        {
            InsightSmartClient isc = new InsightSmartClient(collection.getTci());
            isc.closeConnections();
        }

        return fieldSets;
    }


    /**
     *  Gets the full object data for the specified ID
     *  from the SmartClientServer.
     *
     *  @param  objectID   object id of object data to get
     *  @return ObjectDataRecord representing the object data found,
     *            could be null
     */
    public ObjectDataRecord getObjectData(long objectID)
    {
        ObjectDataRecord objectDataRecord = null;

        // A temporary object ID has no record on the server yet, so it gets an empty record
        // carrying that ID.
        if (PersonalCollection.isTempID(objectID))
        {
            //a temp id has no record on the server yet, so start an empty one
            objectDataRecord = new ObjectDataRecord();
            objectDataRecord.setObjectID(objectID);
        }
        else
        {
            //otherwise, get it from the server!
            InsightSmartClient isc = new InsightSmartClient(collection.getTci());
            objectDataRecord = isc.getFullObjectData(objectID, collection.getTci(), getStandardName());
            isc.closeConnections();
        }

        return objectDataRecord;
    }

    /**
     *  Saves the object data record to the server, updates the thumbnail
     *  captions and then writes out this object to disk.
     *
     *  @param objectDataRecord ODR with the object data to be saved
     *  @param newCaptions list of the captions of the selected fields to display on the thumbnail  field.
     *  @return true if the object was saved on the server.
     */
    public boolean saveObject(ObjectDataRecord objectDataRecord, String[] newCaptions)
    {
        debugOut("saving odr " + objectDataRecord);
        showObjectDataRecord(objectDataRecord);
        long oldObjectID = objectDataRecord.getObjectID();

        InsightSmartClient isc = new InsightSmartClient(collection.getTci());
        boolean success = isc.saveObjectDataRecord(objectDataRecord, collection);

        if (success)
        {
            // Saving a new object can give it a server ID, so local thumbnails and media are moved
            // from the old ID to the new one before the thumbnail is looked up.
            collection.changeObjectID(oldObjectID, objectDataRecord.getObjectID());

            InsightSmartClientResults iscr = collection.getThumbnail(objectDataRecord.getObjectID());

            //if there is a thumbnail corresponding to this object, then we will
            //update its captions
            if (iscr != null)
            {
                debugOut("adding captions to the iscr ");
                // newCaptions must not be null when a thumbnail exists for the object.
                for (int i = 0; i < newCaptions.length; i++)
                    debugOut("newCaptions " + newCaptions[i]);

                iscr.setFieldData(newCaptions);
                long mediaID = iscr.getImageID();

                if (PersonalCollection.isTempID(mediaID))
                {
                    List mediaFiles = collection.getMediaFiles(mediaID);

                    if (mediaFiles != null && mediaFiles.size() > 0)
                    {
                        List mediaFilesToSave = mediaFiles;

                        // see if we should upload media to the server and
                        // build up the url's for them and substitute this
                        // new server url for the current url (path on disk)
                        List localMediaFilePaths = null;
                        String mediaBaseUrl = null;
                        boolean uploadMedia = collection.getUploadMediaToServer();

                        // The upload branch works out server URLs for the media, but
                        // mediaFilesToSave is not used afterward.
                        if (uploadMedia)
                        {
                            localMediaFilePaths = getMediaFileLocations(mediaFiles);
                            mediaBaseUrl = isc.getMediaSecurityServletBaseUrl(collection);
                            mediaFilesToSave = fillInMediaUrls(mediaFiles, mediaBaseUrl);
                        }
                    }
                }
            }
        }
        isc.closeConnections();
        // The collection is written to disk even when the server save failed; the return value
        // reflects only the server save.
        savePersonalCollectionToDisk();
        return success;
    }

    /**
     *  Deletes ObjectDataRecord from collection with objectID and clears SmartClientServer
     *  data associated with specified objectID.
     *
     *  @param objectID ID of object to delete (ODR and SCSR)
     *  @param mediaID mediaID of object to delete
     *  @return  did delete and save to disk operations succeed
     */
    public boolean deleteObject(long objectID, long mediaID)
    {
        boolean success = false;
        InsightSmartClient isc = new InsightSmartClient(collection.getTci());

        // Objects with a temporary ID were never stored on the server, so only the local cleanup
        // is needed for them.
        if (!PersonalCollection.isTempID(objectID))
            success = isc.deletePersonalCollectionObject(collection, objectID, mediaID);
        else
            success = true;

        if (success)
            success = deleteLocalMediaFiles(mediaID);

        if (success && collection.getUploadMediaToServer())
        {
            String mediaBaseUrl = isc.getMediaSecurityServletBaseUrl(collection);
            success = deleteUploadedMediaFiles(mediaID, mediaBaseUrl);
        }


        if (success)
        {
            // The result of the thumbnail delete is overwritten, so only the disk save decides the
            // return value.
            success = collection.deleteThumbnail(objectID);
            success = savePersonalCollectionToDisk(collection);
        }

        return success;
    }

    /**
     *  Deletes all local media files for this media id from disk.
     *
     *  @param  mediaID id of media file to delete
     *  @return     did delete operation succeed?
     */
    public boolean deleteLocalMediaFiles(long mediaID)
    {
        debugOut("in deleteLocalMediaFiles() " + mediaID);
        boolean success = false;

        try
        {
            // getMediaFiles must return a Vector here; a null or other list type raises an
            // exception that is caught and reported as false.
            Vector mediaFiles = (Vector)collection.getMediaFiles(mediaID);

            for (int i = 0; i < mediaFiles.size(); i++)
            {
                ImageFile imageFile = (ImageFile)mediaFiles.get(i);
                String fileName = imageFile.URL;

                if (fileName != null)
                {
                    File file = new File(fileName);
                    // A failed file delete is ignored; only an exception makes this method return
                    // false.
                    file.delete();
                    debugOut("deleting file " + fileName);
                }
            }
            return true;
        }
        catch (Exception e)
        {
            debugOut("Exception in deleteLocalMediaFiles() \n" + InsightUtilities.getStackTrace(e));
            return false;
        }
    }

    /**
     *  Sends a delete request to the application servlet to delete
     *  all uploaded media files for this media id.
     *
     *  @param  mediaID id of media file to delete
     *  @param mediaBaseUrl --> url on the application server to send request to
     *  @return     did delete operation succeed?
     */
    protected boolean deleteUploadedMediaFiles(long mediaID, String mediaBaseUrl)
    {
        debugOut("in deleteUploadedMediaFiles():  mediaID = " + mediaID);

        try
        {
            Vector mediaFiles = (Vector)collection.getMediaFiles(mediaID);
            List relativeUrls = new Vector();

            for (int i = 0; i < mediaFiles.size(); i++)
            {
                ImageFile imageFile = (ImageFile)mediaFiles.get(i);
                String fileUrl = imageFile.URL;
                String urlSubstring = "mediafile=";

                if (fileUrl != null)
                {
                    // Only URLs built by fillInMediaUrls contain "mediafile="; the text after it
                    // is the media path relative to the server, and URLs without it are skipped.
                    int substringIndex = fileUrl.indexOf(urlSubstring);

                    if (substringIndex > -1)
                    {
                        String relativeUrl = fileUrl.substring(substringIndex + urlSubstring.length());
                        relativeUrls.add(relativeUrl);
                    }
                }
            }

            return deleteUploadedMediaFiles(relativeUrls, mediaBaseUrl);
        }
        catch (Exception e)
        {
            debugOut("Exception in deleteUploadedMediaFiles(): \n" + InsightUtilities.getStackTrace(e));
            return false;
        }
    }

    /**
     *  Sends a delete request to the application servlet to delete
     *  the specified uploaded media files.
     *
     *  @param relativeUrls --> url of each file to delete
     *  @param mediaBaseUrl --> url on the application server to send request to
     *  @return     did delete operation succeed?
     */
    protected boolean deleteUploadedMediaFiles(List relativeUrls, String mediaBaseUrl)
    {
        // An empty list needs no request and counts as success.
        if (relativeUrls == null || relativeUrls.size() == 0)
            return true;

        // create string buffer to send to servlet
        StringBuffer streamSend = new StringBuffer("cmd=deletemedia");

        for (int i = 0; i < relativeUrls.size(); i++)
            streamSend.append("&deletefile" + i + "=" + URLEncoder.encode((String)relativeUrls.get(i)));

        DataOutputStream postFormFile = null;

        try
        {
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
            debugOut("Data Stream\n" + streamSend.toString());
            postFormFile.flush();
            postFormFile.close();

            // Opening the response stream is what sends the request and raises an error for a
            // failed HTTP status; the body itself is not read.
            InputStream responseFromDestUrl = theUrlConnection.getInputStream();
            responseFromDestUrl.close();

            debugOut("After https stream close");

            debugOut("Http Post Done.");
            return true;
        }
        catch (java.lang.Exception e)
        {
            debugOut("Exception in deleteUploadedMediaFiles(): \n" + InsightUtilities.getStackTrace(e));
        }
        finally
        {
            if (postFormFile != null)
            {
                try
                {
                    postFormFile.flush();
                    postFormFile.close();
                }
                catch (Exception e)
                {}
            }
        }

        return false;
    }

    /**
     *  This method checks to see if anything has changed in the object record data the user entered.
     *
     *  @param beforeRecord ODR before modification
     *  @param afterRecord ODR after modification
     *  @return true if the records differ
     */
    public boolean isObjectChanged(ObjectDataRecord beforeRecord, ObjectDataRecord afterRecord)
    {
        // compare the number of fields
        if (beforeRecord.getFieldValues().size() != afterRecord.getFieldValues().size())
            return true;

        // compare the number of groups
        if (beforeRecord.getGroupedFieldValues().size() != afterRecord.getGroupedFieldValues().size())
            return true;

        //the value lists are compared in both directions, so their order does not matter
        Vector fieldValues = beforeRecord.getFieldValues();

        for (int i = 0; fieldValues != null && i < fieldValues.size(); i++)
        {
            FieldValue beforeFieldValue = (FieldValue)fieldValues.get(i);
            FieldValue afterFieldValue = afterRecord.getFieldValueByFieldMapping(beforeFieldValue.getFieldMapping());

            // then see if the values changed.
            if ((beforeFieldValue == null || afterFieldValue == null) &&
                (beforeFieldValue != null || afterFieldValue != null))
            {
                return true;
            }
            else
            {
                //check to make sure they have the same number of values!
                if (beforeFieldValue.getValues().size() != afterFieldValue.getValues().size())
                    return true;

                Vector beforeValues = (Vector)beforeFieldValue.getValues();
                Vector afterValues = (Vector)afterFieldValue.getValues();

                //If there difference lists are non-zero, then we have a change
                if (InsightUtilities.findDifferences(beforeValues, afterValues).size() > 0)
                    return true;

                if (InsightUtilities.findDifferences(afterValues, beforeValues).size() > 0)
                    return true;
            }
        }

        //now let's check and see if there are any group changes
        if (areGroupsDifferent(beforeRecord, afterRecord))
            return true;

        if (areGroupsDifferent(afterRecord, beforeRecord))
            return true;

        return false; //if they pass all of the above tests then there is nothing to change
    }

    /**
     *  Checks to see if any group of the first record has no matching group
     *  in the second record, using a brute force comparison.
     */
    public boolean areGroupsDifferent(ObjectDataRecord firstRecord, ObjectDataRecord secondRecord)
    {
        FieldStandard standard = getFieldStandard();
        // This needs a field standard; a collection without one throws a NullPointerException
        // here.
        Vector mappingGroups = standard.getFieldMappingGroups();

        //this for loop iterates over all possible field mapping groups

        for (int i = 0; i < mappingGroups.size(); i++)
        {
            FieldMappingGroup mappingGroup = (FieldMappingGroup)mappingGroups.get(i);
            int mappingID = mappingGroup.getFieldGroupID();
            Vector beforeFieldValueGroups = firstRecord.getFieldGroupsByID(mappingID);
            Vector afterFieldValueGroups = secondRecord.getFieldGroupsByID(mappingID);

            // then see if the values changed.
            if ((beforeFieldValueGroups == null && afterFieldValueGroups != null) ||
                (beforeFieldValueGroups != null && afterFieldValueGroups == null))
            {
                return true;
            }
            else
            if (beforeFieldValueGroups != null && afterFieldValueGroups != null)
            {
                if (beforeFieldValueGroups.size() != afterFieldValueGroups.size())
                    return true;
                else
                { //first let's check the before list to make sure the after has all of them
                    // Each group in the first record must match some group in the second record by
                    // holding all its values; the match need not be one-to-one.
                    for (int m = 0; m < beforeFieldValueGroups.size(); m++)
                    {
                        FieldValueGroup beforeFieldValueGroup = (FieldValueGroup)beforeFieldValueGroups.get(m);
                        Vector beforeFieldValues = beforeFieldValueGroup.getFieldValues();
                        boolean matchingGroupFound = false;

                        //iterate over all of the after groups to match the group from the outer loop
                        for (int r = 0; r < afterFieldValueGroups.size(); r++)
                        {
                            FieldValueGroup afterFieldValueGroup =
                                (FieldValueGroup)afterFieldValueGroups.get(r);

                            //take all of the before's field values and search for them within the after field values group
                            //How I will do this is take field value from the before list, then using that fields mapping id
                            //to search the after list of field values to determine if it exists within this group
                            //Once I find one, I will compare the values
                            boolean allValuesMatch = false;

                            for (int s = 0; s < beforeFieldValues.size(); s++)
                            {
                                FieldValue beforeFieldValue = (FieldValue)beforeFieldValues.get(s);
                                FieldValue afterFieldValue = afterFieldValueGroup.getFieldValueByFieldMapping(beforeFieldValue.
                                    getFieldMapping());

                                if (beforeFieldValue != null && afterFieldValue != null)
                                {
                                    for (int t = 0; t < ((Vector)beforeFieldValue.getValues()).size(); t++)
                                    {
                                        String beforeValue = (String)beforeFieldValue.getValues().get(t);

                                        // The values only need to be contained in the other
                                        // group's values, so extra values there do not break a
                                        // match.
                                        if (afterFieldValue != null && ((Vector)afterFieldValue.getValues()).contains(beforeValue))
                                            allValuesMatch = true;
                                        else
                                        {
                                            allValuesMatch = false;
                                            break;
                                        }
                                    }
                                }
                                else if (beforeFieldValue == null && afterFieldValue == null)
                                    allValuesMatch = true;
                                else
                                    allValuesMatch = false;

                                if (!allValuesMatch)
                                    break;
                            }

                            if (allValuesMatch) //if they all match then we have found the group in the after list
                            {
                                matchingGroupFound = true;
                                break;
                            }
                        }

                        if (!matchingGroupFound)
                            return true;
                    }
                }
            }
        }

        //every group found a match
        return false;
    }

    /**
     *  Saves this personal collection to the SmartClientServer.
     *
     *  @return true if collection saved successfully and to disk.
     *          otherwise, returns false.
     */
    public boolean savePersonalCollection()
    {
        // A collection still carrying a temporary ID has never been saved on the server, so this
        // save creates it; only then is its TCI marked to open its own group first and, on
        // success, appended to the user collection list.
        boolean isNew = PersonalCollection.isTempCollectionID(collection.getCollectionID());
        if (isNew)
            collection.getTci().setInitialGroupOpen(collection.getTci().getCollectionName());

        MutableObject customFieldStandard = new MutableObject();

        // Only a type 4 standard whose ID is still temporary is sent along for the server to
        // create; any other standard leaves the holder empty, so the template list below is left
        // alone.
        if (standard != null && standard.getType() == FieldStandard.CUSTOM && FieldStandard.isTempStandardID(standard.
            getStandardID()))
        {
            standard.setTemplate(true);
            standard.setEnabled(true);

            InsightUser user = getInsightUser();

            standard.setStandardCreator(user);
            standard.setVersionInfo(InsightResourceBundleManager.getInstance().getResourceString(
                "T_CUSTOM_FIELD_STANDARD_VERSION_INFO",
                collection.getTci().getLocaleCollectionServer(),
                new String[]{user.getFullName(), user.getEmail()},
                "Custom field template\nCreated by:\n      " + user.getFullName() + "\n      " + user.getEmail()));

            customFieldStandard.setValue(standard);
        }

        InsightSmartClient isc = new InsightSmartClient(collection.getTci());
        boolean success = isc.savePersonalCollection(collection, customFieldStandard);
        isc.closeConnections();

        if (success)
        {
            // The server may hand back a different standard object through the holder, so the
            // cached standard is taken from it rather than kept as built here.
            if (customFieldStandard.getValue() != null)
            {
                standard = (FieldStandard)customFieldStandard.getValue();
                int index = -1;

                // A template whose name matches, ignoring case, is replaced in place, so the list
                // never holds two templates of the same name; otherwise the standard is appended.
                for (int i = 0; standardTemplates != null && i < standardTemplates.size(); i++)
                {
                    FieldStandard fs = (FieldStandard)standardTemplates.get(i);

                    if (InsightUtilities.isNonEmpty(fs.getStandardName()) &&
                        fs.getStandardName().equalsIgnoreCase(standard.getStandardName()))
                    {
                        index = i;
                        break;
                    }
                }

                // Replace existing template with this one if made
                // into a template, otherwise add it.
                debugOut("Adding new custom standard to standard templates.");
                debugOut("Existing template index: " + index);
                // An unset template list is started empty here before the standard is added.
                if (standardTemplates == null)
                    standardTemplates = new Vector();
                debugOut("Standard templates size BEFORE adding: " +
                         standardTemplates.size());

                if (index > -1)
                    standardTemplates.set(index, standard);
                else
                    standardTemplates.add(standard);

                debugOut("Standard templates size AFTER adding: " +
                         standardTemplates.size());
            }

            if (isNew)
            {
                //add the new personal collection to the user collection list
                debugOut("savePersonalCollection(): adding new personal collection to available collections list");
                CollectionConfiguration.USER_COLLECTIONS.addElement(collection.getTci());
            }

            // The local file is written only after the server save succeeds, so a failed server
            // save leaves the copy on disk unchanged.
            return savePersonalCollectionToDisk();
        }

        return false;
    }

    /**
     *  Writes this object to disk.
     *
     *  @return true if file was saved to disk successfully; otherwise, returns false.
     */

    public boolean savePersonalCollectionToDisk()
    {
        return savePersonalCollectionToDisk(collection);
    }

    /**
     * Gets the institution ID of the personal collection.
     *
     * @return The institution ID.
     */
    public String getInstitutionID()
    {
        return collection.getInstitutionID();
    }

    /**
     * Gets the collection ID of the personal collection.
     *
     * @return The collection ID.
     */
    public String getCollectionID()
    {
        return collection.getCollectionID();
    }

    /**
     * Gets the VCID of the personal collection.
     *
     * @return The VCID.
     */
    public String getVCID()
    {
        return collection.getVCID();
    }

    /**
     * Returns the key string of the managed collection.
     *
     * @return the key string
     */
    public String toKeyString()
    {
        return collection.toKeyString();
    }

    /**
     * Determines whether the user who is currently accessing this personal collection
     * has the specified permission(s) given a privilege group (user or nonuser).
     *
     * @param	privGroup	the privilege group
     * @param	permissionMask	the permission or combination of permissions to test for
     *
     * @return	true if the specified permissions are available
     */
    public boolean hasPermission(int privGroup, int permissionMask)
    {
        return collection.hasPermission(privGroup, permissionMask);
    }

    /**
     *  Determines whether the media associated with this collection should be uploaded to the server.
     *
     *  @return     should media be uploaded
     */
    public boolean getUploadMediaToServer()
    {
        return collection.getUploadMediaToServer();
    }

    /**
     * Sets the permissions for privGroup using a map of permName, permValue pairs.
     *
     * @param privGroup	The privilege group
     * @param privSettings	A map mapping permission setting names to their values
     */
    public void setPermissions(int privGroup, Map privSettings)
    {
        collection.setPermissions(privGroup, privSettings);
    }

    /**
     *  Sets whether the media associated with this collection should be uplaoded to the server.
     *
     *  @param pUpload    sets upload media status
     */
    public void setUploadMediaToServer(boolean pUpload)
    {
        collection.setUploadMediaToServer(pUpload);
    }

    /** this method gets the captions for the objectdatarecord that are specified by the field standard's
     *   start thumb fields.
     *  @param objectDataRecord - the object record that has the field values specified by the field standard
     *  @return array of Strings which represent the captions constructed with the start thumb fields
     **/
    public String[] getCaptions(ObjectDataRecord objectDataRecord)
    {
        FieldStandard standard = getFieldStandard();
        FieldMapping[] mappings = standard.getStartThumbFields();
        String[] captions = new String[mappings.length];

        for (int i = 0; i < mappings.length; i++)
        {
            FieldMapping mapping = mappings[i];
            int mappingID = mapping.fieldID;
            FieldValue fv = objectDataRecord.getFieldValueByFieldMapping(mapping);
            // A start-thumb field may sit inside a group rather than in the plain field list, so
            // the groups are searched in order and the first hit is used.
            if (fv == null) { //it may not be in the normal list!
              Vector groups = objectDataRecord.getGroupedFieldValues();
              for (int k=0; k < groups.size(); k++) {
                FieldValueGroup group = (FieldValueGroup)groups.get(k);
                fv = group.getFieldValueByFieldMapping(mapping);
                if (fv != null){
                  break;
                }
              }
            }
            String caption = "";

            try
            {
                // A missing field leaves fv null; the exception is swallowed and the caption stays
                // empty.
                caption = fv.getValue();
            }
            catch (Exception e)
            {
                //no value found; keep the empty caption
            }

            captions[i] = caption;
        }

        return captions;
    }

    /**
     *  Checks to see if the server is configured to allow uploaded media,
     *  if isn't it returns false.
     *
     *  @return true if the server supports media uploading; otherwise, returns false.
     */
    public boolean mediaUploadingSupported()
    {
        InsightSmartClient isc = new InsightSmartClient(collection.getTci());
        String mediaBaseUrl = isc.getMediaSecurityServletBaseUrl(collection);
        isc.closeConnections();

        // An empty or missing servlet URL means the server has no media upload servlet.
        return (mediaBaseUrl != null && !mediaBaseUrl.equals(""));
    }

    /**
     * Get a list of just the file locations from a list of ImageFiles.
     * Used for readabilty.
     *
     * @param   mediaFiles  list of media files to get URLs for
     * @return  list of URLs in order from mediaFiles
     */
    protected List getMediaFileLocations(List mediaFiles)
    {
        if (mediaFiles == null)
            return null;

        List fileLocations = new Vector(mediaFiles.size());

        for (int i = 0; i < mediaFiles.size(); i++)
        {
            try
            {
                // An entry that is not an ImageFile gets an empty string, so the list keeps the
                // same positions as mediaFiles.
                fileLocations.add(i, ((ImageFile)mediaFiles.get(i)).URL);
            }
            catch (Exception e)
            {
                fileLocations.add(i, "");
            }
        }

        return fileLocations;
    }

    /**
     * Fill in the media url for files that were uploaded (stored on an application
     * server) so that they can be stored in the ODR for use when viewing the media.
     *
     * @param   mediaFiles  list of media files to get URLs for
     * @param   mediaBaseUrl --> url on the application server to send request to
     * @return  list of media files that now contain applicaiton server URLs
     */
    protected List fillInMediaUrls(List mediaFiles, String mediaBaseUrl)
    {
        List mediaFilesWithUrls = mediaFiles;

        if (mediaFiles == null || mediaFiles.size() == 0 || mediaBaseUrl == null)
            return mediaFilesWithUrls;

        mediaFilesWithUrls = new Vector(mediaFiles.size());

        for (int i = 0; i < mediaFiles.size(); i++)
        {
            ImageFile iFile = (ImageFile)mediaFiles.get(i);

            try
            {
                String filePath = iFile.URL;
                String localMediaDirectory = getPersonalCollectionMediaDirectoryPath();

                // Local paths become paths relative to the media folder with forward slashes, for
                // example <media>\\a\\b.jpg gives servlet?mediafile=/a/b.jpg.
                if (filePath.startsWith(localMediaDirectory))
                    filePath = filePath.substring(localMediaDirectory.length());

                if (File.separatorChar != '/')
                    filePath = filePath.replace(File.separatorChar, '/');

                // The ImageFile objects are changed in place, so the caller's list also ends up
                // holding the server URLs.
                iFile.URL = mediaBaseUrl + "?" + "mediafile" + "=" + filePath;
            }
            catch (Exception e)
            {
                debugOut("Exception while filling in media URL: " + e);
            }

            mediaFilesWithUrls.add(iFile);
        }

        return mediaFilesWithUrls;
    }

    public void showObjectDataRecord(ObjectDataRecord objectDataRecord)
    {
        try
        {
            if (objectDataRecord != null)
            {
                Vector fields = objectDataRecord.getFieldValues();

                for (int i = 0; fields != null && i < fields.size(); i++)
                {
                    FieldValue fv = (FieldValue)fields.get(i);
                    Vector values = (Vector)fv.getValues();

                    for (int k = 0; values != null && k < values.size(); k++)
                    {
                        String value = (String)values.get(k);

                        if (fv.getFieldMapping() != null)
                        {
                            if (k > 0)
                                debugOut("  add field " + fv.getFieldMapping().getDisplayName() + " id:" + fv.fieldMapping.fieldID + " value " + value);
                            else
                                debugOut("field " + fv.getFieldMapping().getDisplayName() + " id:" + fv.fieldMapping.fieldID + " value " + value);
                        }
                        else
                            PersonalCollectionManager.debugOut("Warning: The field mapping was null.");
                    }
                }

                Vector fieldsGroups = objectDataRecord.getGroupedFieldValues();

                for (int i = 0; fieldsGroups != null && i < fieldsGroups.size(); i++)
                {
                    FieldValueGroup fvg = (FieldValueGroup)fieldsGroups.get(i);
                    Vector fieldsOfGroup = fvg.getFieldValues();
                    debugOut("group id " + fvg.getFieldGroupID());

                    for (int m = 0; fieldsOfGroup != null && m < fieldsOfGroup.size(); m++)
                    {
                        FieldValue fv = (FieldValue)fieldsOfGroup.get(m);
                        Vector values = (Vector)fv.getValues();

                        for (int k = 0; values != null && k < values.size(); k++)
                        {
                            String value = (String)values.get(k);

                            if (fv.getFieldMapping() != null)
                                debugOut(" group field " + fv.fieldMapping.fieldID + " value " + value);
                            else
                                PersonalCollectionManager.debugOut(
                                    "Warning: The field mapping for a field in this group was null.");
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {}

    }

    /** Special validation of field values for the edit object gui.
     *  @param mapping - the field mapping for the field we need to check the value of.
     *  @param value - String of the value to check for validity
     *  @param errorMessage - StringBuffer the error message is appended to when the value is not valid
     *  @return true if the value is valid
     **/
    public boolean isFieldValueValid(FieldMapping mapping, String value, StringBuffer errorMessage)
    {
        if (value != null)
        {
            if (mapping.getFieldType() == Field.TYPE_INTEGER)
            {}

            // date fields must hold a valid date
            if (mapping.getFieldType() == Field.TYPE_DATE && value.length() > 0)
            {
                // DateValidator returns "valid-date" on success and otherwise a text that is shown
                // to the user as the expected format.
                String validDate = DateValidator.isDateValid(value, 2);

                if (!validDate.equals("valid-date"))
                {
                    if (errorMessage != null)
                    {
                        String[] errorString =
                            new String[]
                            {
                            mapping.getDisplayName(), validDate};
                        PersonalCollectionManager.debugOut("date error string " + validDate + " " +
                            mapping.getDisplayName());
                        errorMessage.append(InsightResourceBundleManager.getInstance().getResourceString(
                            "T_OBJECT_EDITOR_NOT_VALID_DATE", null, errorString,
                            "The value entered in the " + mapping.getDisplayName() +
                            " field must be a proper date format:\n" + validDate));
                    }

                    return false;
                }
            }

            return true;
        }

        // A null value is always treated as invalid, whatever the field type.
        return false;
    }


}
