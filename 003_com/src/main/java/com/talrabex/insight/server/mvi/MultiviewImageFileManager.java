package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * This class manages the file I/O handling of multiview images.
 */
public class MultiviewImageFileManager implements FilenameFilter {
    /** name of this module */
    public static final String COMPONENT_NAME = "MultiviewImageFileManager";
    /** heading for all entries into the debug log */
    public static final String COMPONENT_CODE = "MVIFM";
    /** extension for MviSeries files */
    public static final String MVI_FILE_EXT = "mvi";
    /** prefix for group instances */
    public static final String GROUP_PREFIX = "Group-";
    /** prefix for image instances */
    public static final String IMAGE_PREFIX = "Image-";
    /** prefix for series instances */
    public static final String SERIES_PREFIX = "MviSeries-";
    /** directory where mvi files reside */
    protected String mviFilePath = "Multi-View-Image-Files";

//======================================================================
    /**
     * Creates an instance of MultiviewImageFileManager.  This object
     * provides a facade to searching for MVIs.
     * @param filePath String indicating the location to store MVI files
     */
    public MultiviewImageFileManager(String filePath) {
        // A null path keeps the default relative directory, so every file path below resolves
        // against the working directory.
        if (filePath != null) {
            this.mviFilePath = filePath;
        }
    }

//======================================================================
    /**
     * This method returns a Vector of MultiviewImageSeries objects
     * that belong to this group.  The files represented here
     * are stored on the file system; this method does not retrieve
     * from the database.
     * @param groupID int identifier for the group to search for
     * @return Vector of MultiviewImageSeries objects
     */
    public Vector getMviSerieses(int groupID)
    {
        debugOut("in getMviSerieses().");
        Vector mviSerieses = new Vector();
        // The directory path already ends in a separator, so file names can be appended directly.
        String path = getDirectoryPath(groupID);
        debugOut("Retrieving available mvi serieses for " + path);

        File mviPath = new File(path);
        // Passing this object as the filter keeps only names ending in ".mvi". list returns null
        // when the directory does not exist, which yields an empty Vector.
        String[] mviList = mviPath.list(this);

        if (mviList!=null) {
            String filename = null;
            MultiviewImageSeries mviSeries = null;
            for (int i=0; i < mviList.length; i++)
            {
                filename = mviList[i];
                // just to make sure
                if (filename.endsWith("." + MVI_FILE_EXT)) {
                    // read the object
                    mviSeries = getMultiviewImage(path+filename);
                    // Files that fail to deserialize come back as null and are skipped, so one bad
                    // file does not abort the listing.
                    if (mviSeries != null) {
                        mviSerieses.addElement(mviSeries);
                    }
                }
            }
        }
        return mviSerieses;
    }

//======================================================================
    /**
     * This method returns the MultiviewImageSeries specified by the
     * given parameters.
     * @param groupID int identifier for the group to search for
     * @param imageID long first image identifier for the mvi series to search for
     * @param seriesID int series identifier for the mvi series to search for
     * @return MultiviewImageSeries object
     */
    public MultiviewImageSeries getMultiviewImage
        (int groupID, long imageID, int seriesID)
    {
        debugOut("in getMviSeries().");
        // Example: group 7, image 42, series 0 gives <dir>/Group-7/Image-42-MviSeries-0.mvi.
        String path = getFilePath(groupID, imageID, seriesID);
        return getMultiviewImage(path);
    }

//======================================================================
    /**
     * This method returns the MultiviewImageSeries specified by the
     * given parameters.
     * @param path String for absolute path to the mvi file
     * @return MultiviewImageSeries object
     */
    public MultiviewImageSeries getMultiviewImage(String path)
    {
        MultiviewImageSeries mvi = null;

        debugOut("Finding file at " + path);
        File aFile = new File(path);
        // A missing file returns null rather than throwing.
        if (aFile.exists())
        {
            FileInputStream fis = null;

            try
            {
                fis = new FileInputStream(aFile);
                // The stream is wrapped in InsightPkgSetterInputStream instead of a plain
                // ObjectInputStream. Files written by saveMultiviewImage are read back through
                // this matching wrapper.
                ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
                mvi = (MultiviewImageSeries) ois.readObject();
                ois.close();
                fis.close();
            }
            catch (Exception exc)
            {
                // Any exception, including a class mismatch or a truncated file, is logged and
                // turned into a null return.
                debugOut("Exception in getMultiviewImage(): " + exc);
            }
            finally {
                // The finally block closes the file stream even when readObject throws; closing it
                // a second time after success is harmless.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                }
                catch (IOException iEx) { }
            }
        }
        return mvi;
    }

//======================================================================
    /**
     * This method saves the given mvi series to the File System and
     * deletes any mvi series that is already there.
     * @param mviSeries MultiviewImageSeries object to save in the File System
     * @return boolean indicating success/failure
     */
    public boolean saveMultiviewImage(MultiviewImageSeries mviSeries) {
        // The default overwrites any existing file for the same group and image.
        return saveMultiviewImage(mviSeries, true);
    }

//======================================================================
    /**
     * This method saves the given mvi series to the File System
     * only if there isn't an old mvi series is already there or if
     * the deletePriv flag is set to true.
     * @param mviSeries MultiviewImageSeries object to save in the File System
     * @param deletePriv boolean indicates if old mvis should be deleted
     * @return boolean indicating success/failure
     */
    public boolean saveMultiviewImage
        (MultiviewImageSeries mviSeries, boolean deletePriv)
    {
        debugOut("in saveMultiviewImage().");
        // The series ID is always written as 0, so the file name depends only on the group and the
        // first slide's image ID. The series' own seriesID is not used. Two series in the same
        // group that share a first image map to one file.
        int seriesID = 0;
        String path = getFilePath
            (mviSeries.getGroupID(), mviSeries.getImageID(), seriesID);

        File aFile = new File(path);
        // The parent directory is created only when the file is absent; an existing file implies
        // the directory already exists.
        if (aFile.exists())
        {
            if (deletePriv == false) {
                return false;
            }
            else {
                // The result of delete is ignored. If the delete fails, the FileOutputStream below
                // still truncates the file.
                aFile.delete();
            }
        }
        else
        {
            String directoryPath = getDirectoryPath(mviSeries.getGroupID());
            File directory = new File(directoryPath);
            directory.mkdirs();
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(aFile);
            ObjectOutputStream oos =
                InsightPkgRemoverOutputStream.getInstance(fos);
            // The changes flag is cleared before writing, so the stored copy and the in-memory
            // object both read as unchanged. This happens even if the write then fails.
            mviSeries.setChanges(false);
            oos.writeObject(mviSeries);
            oos.close();
            fos.close();
        }
        catch (Exception exc)
        {
            debugOut("Exception in saveMultiviewImage(): " + exc);
            return false;
        }

        // Success means the file exists after the write. A partially written file left behind by
        // an exception still returns false from the catch block.
        return aFile.exists();
    }

//======================================================================
    /**
     * This method deletes the mvi file specified by the given parameters.
     * @param groupID int identifier for the group to search for
     * @param imageID long first image identifier for the mvi series to search for
     * @param seriesID int series identifier for the mvi series to search for
     * @return boolean indicating success/failure
     */
    public boolean deleteMultiviewImage
        (int groupID, long imageID, int seriesID)
    {
        return deleteMultiviewImage(groupID, imageID, seriesID, true);
    }

//======================================================================
    /**
     * This method deletes the mvi file specified by the given parameters
     * if delete priv is set to true.
     * @param groupID int identifier for the group to search for
     * @param imageID long first image identifier for the mvi series to search for
     * @param seriesID int series identifier for the mvi series to search for
     * @param deletePriv boolean indicates if old mvis should be deleted
     * @return boolean indicating success/failure
     */
    public boolean deleteMultiviewImage
        (int groupID, long imageID, int seriesID, boolean deletePriv)
    {
        debugOut("in deleteMultiviewImage().");
        String path = getFilePath(groupID, imageID, seriesID);
        debugOut("Finding file at " + path);
        File aFile = new File(path);
        // When deletePriv is false, an existing file is kept and false is returned. A missing file
        // falls through to delete, which also returns false.
        if (aFile.exists() && !deletePriv) {
            return false;
        }
        boolean deleted = aFile.delete();
        if (deleted) {
            debugOut(path + " successfully deleted.");
        }
        else {
            debugOut(path + " not deleted.");
        }
        return deleted;
    }


//======================================================================
    /**
     * copies all mvi files of one group into another group
     * @param sourceGroupID int
     * @param destGroupID int
     */
    public void copyMultiviewImages(int sourceGroupID, int destGroupID)
    {
        String directoryPath = getDirectoryPath(sourceGroupID);

        File mviPath = new File(directoryPath);

        String[] mviList = mviPath.list(this);

        if (mviList!=null) {
            MultiviewImageSeries mviSeries = null;
            String filename = null;
            for (int i=0; i < mviList.length; i++)
            {
                filename = mviList[i];
                // just to make sure
                if (filename.endsWith("." + MVI_FILE_EXT)) {
                    // Series are loaded from the source group and re-saved under the destination
                    // group. saveMultiviewImage overwrites any matching file already in the
                    // destination.
                    mviSeries = getMultiviewImage(directoryPath+filename);
                    if (mviSeries != null) {
                        mviSeries.setGroupID(destGroupID);
                        saveMultiviewImage(mviSeries);
                    }
                }
            }
        }
    }

//======================================================================
    /**
     * deletes all mvi files associated with a particular group
     * @param groupID int
     */
    public void deleteAllMultiviewImages(int groupID)
    {
        String directoryPath = getDirectoryPath(groupID);
        File aFile = null;

        File mviPath = new File(directoryPath);

        // This list is unfiltered, so every file in the group directory is deleted, not only .mvi
        // files.
        String[] mviList = mviPath.list();

        if (mviList!=null) {
            for (int i=0; i < mviList.length; i++)
            {
                aFile = new File(directoryPath + mviList[i]);
                // Failed deletes are ignored. File.delete does not remove subdirectories that
                // still have contents.
                aFile.delete();
            }
        }
        // now delete the actual directory.
        mviPath.delete();
    }


//======================================================================
    public boolean accept(File dir, String name) {
        // FilenameFilter callback used by list(this): it accepts names ending in ".mvi".
        return (name != null && name.endsWith("." + MVI_FILE_EXT));
    }

//======================================================================
    /**
     * Get the path of the mvi directory for a particular group.
     * @param groupID int
     * @return String
     */
    protected String getDirectoryPath(int groupID) {
        // The trailing separator lets callers append a file name without adding one.
        return mviFilePath + File.separator +
            getGroupHeader(groupID) + File.separator;
    }

//======================================================================
    /**
     * Get the path of the mvi file for a particular group.
     * @param groupID int
     * @param imageID long
     * @param seriesID int
     * @return String
     */
    protected String getFilePath
        (int groupID, long imageID, int seriesID)
    {
        // The pieces are joined as Image-<imageID>-MviSeries-<seriesID>.mvi inside the group
        // directory.
        return getDirectoryPath(groupID) +
            getImageHeader(imageID) + "-" +
            getSeriesHeader(seriesID) +
            "." +
            MVI_FILE_EXT;
    }

//======================================================================
    /**
     * Get the String representation of group ID
     * @param groupID int
     * @return String
     */
    protected String getGroupHeader(int groupID) {
        return GROUP_PREFIX + groupID;
    }

//======================================================================
    /**
     * Get the String representation of image ID
     * @param imageID long
     * @return String
     */
    protected String getImageHeader(long imageID) {
        return IMAGE_PREFIX + imageID;
    }

//======================================================================
    /**
     * Get the String representation of series ID
     * @param seriesID int
     * @return String
     */
    protected String getSeriesHeader(int seriesID) {
        return SERIES_PREFIX + seriesID;
    }

//======================================================================
    /**
     * Outputs the given text to the debug log.  Any strings
     * printed to the log using this method will have the prefix
     * "MVIFM: " applied to them.
     * @param text String containing the information to log
     */
    protected synchronized void debugOut(String text)
        { Debug.debugOut(COMPONENT_CODE + ": " + text, 2); }

//======================================================================
    /**
     * Outputs the given text to the debug log.  Any strings
     * printed to the log using this method will have the prefix
     * "MVIFM: " applied to them.
     * @param text String containing the information to log
     * @param debugLevel int specifying the importance of this information
     */
    protected synchronized void debugOut(String text, int debugLevel)
        { Debug.debugOut(COMPONENT_CODE + ": " + text, debugLevel); }
}
