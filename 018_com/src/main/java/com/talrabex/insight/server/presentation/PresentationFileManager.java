package com.talrabex.insight.server.presentation;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Vector;

/**
 * A PresentationFileManager provides methods to retrieve, delete, and save
 * persistant presentation files.
 */
public class PresentationFileManager implements FilenameFilter
{
    public static final String COMPONENT_NAME        = "PresentationFileManager";
    public static final String COMPONENT_CODE        = "PresentationFileManager";
                                                     
    public static final String PRES_FILE_EXT         = "prs";
    public static final String LIST_FILE_EXT         = "lst";
    public static final String GROUP_PREFIX          = "Group-";
    public static final String SERIES_PREFIX         = "Presentation-";
    public static final String PRESENTATION_KEY      = "presentation.";
    //The default base directory in which presentation files are stored.
    protected String presFilePath = "Presentation-Files";


    /**
     * Prints the specified string to the Debug output stream at the default
     * debug level.
     */
    public static void debugOut(String s)
    {
        Debug.debugOut(COMPONENT_NAME + ": " + s, Debug.MEDIUM);
    } // end debugOut() //--------------------------------------------------------



    /**
     * Prints the specified string to the Debug output stream with the specified
     * level.
     */
    public static void debugOut(String s, int debugLevel)
    {
        Debug.debugOut(COMPONENT_NAME + ": " + s, debugLevel);
    } // end debugOut() //--------------------------------------------------------



    /**
     * Creates a manager using the specified base directory, or the default
     * one if null.
     */
    public PresentationFileManager(String filePath)
    {
        //Set the presentation group file path if passed in.
        if (filePath != null)
        {
            this.presFilePath = filePath;
        }
    }



    /**
     * Retrieves the names of all presentations saved with the specified id.
     * Returns an empty List if none.
     */
    public List getPresentationNames(int groupID)
    {
        List presNames = new Vector(0);

        //Try to find the property file.
        EnhancedProperties props = getPropertyFile(groupID);
        //If no property file exists, create one.
        if (props == null)
        {
            debugOut("Creating presentation list file.");
            // Building the list loads and deserializes every presentation file in the group, which
            // costs far more than reading the list file.
            List presentations = getPresentations(groupID);
            if (InsightUtilities.isNonEmpty(presentations))
            {
                // The list file is only written when at least one presentation exists, so an empty
                // group rebuilds it on every call by rescanning the directory.
                props = savePropertyFile(groupID, presentations);
            }
        }
        else
        {
            debugOut("Presentation list file found.");
        }

        //Add the names together.
        if (props != null)
        {
            String name = null;

            // Names are read as presentation.0, presentation.1 and so on until the first missing
            // or empty key, so a gap in the numbering hides every later entry.
            for (int i = 0; InsightUtilities.isNonEmpty(name = props.getProperty(PRESENTATION_KEY + i)); i++)
            {
                presNames.add(name);
            }
        }
      
        return presNames;
    } // end getPresentationNames() //--------------------------------------------------------



    /**
     * Retrieves all the presentations saved with the specified id.  Returns an empty
     * Vector if none.
     */
    public Vector getPresentations(int groupID)
    {
        debugOut("in getPresentations().");
        Vector imageSerieses = new Vector();
        String path = getDirectoryPath(groupID);
        debugOut("Retrieving available presentations for " + path);
        File presPath = new File(path);
        String[] presList = presPath.list(this);

        // list() returns null when the group directory is missing or unreadable, which yields an
        // empty result rather than an error.
        if (presList != null)
        {
            for (int i = 0; i < presList.length; i++)
            {
                String filename = presList[i];
                // The filter passed to list() already keeps only this extension; the check is
                // repeated here.
                if (filename.endsWith("." + PRES_FILE_EXT))
                {
                   
                    // The directory path ends with a separator, so plain concatenation gives a
                    // full file path.
                    ImageSeries imageSeries = getPresentation(path + filename);
                    if (imageSeries != null)
                    {
                        imageSerieses.addElement(imageSeries);
                    }
                }
            } // end for
        }
        return imageSerieses;
    } // end getPresentations() //--------------------------------------------------------



    /**
     * Retrieves the presentation with the specified series name from the
     * specified group. Returns null if none.
     */
    public ImageSeries getPresentation(int groupID, String seriesName)
    {
        debugOut("in getPresentation().");
        String path = getFilePath(groupID, seriesName);

        return getPresentation(path);
    } // getPresentation() //--------------------------------------------------------



    /**
     * Retrieves the ImageSeries saved at the specified location
     * Returns null if none.
     */
    public ImageSeries getPresentation(String path)
    {
        ImageSeries imageSeries = null;

        debugOut("Finding file at " + path);
        File aFile = new File(path);
        if (aFile.exists())
        {
            FileInputStream fis = null;
            try
            {
                //Get the serialized object.
                fis = new FileInputStream(aFile); 
                // The stream type must match the one used on save so that class names written by
                // InsightPkgRemoverOutputStream resolve again when read.
                ObjectInputStream ois = new InsightPkgSetterInputStream(fis);
                imageSeries = (ImageSeries) ois.readObject();
                ois.close();
                fis.close(); 
            }
            catch (Exception exc)
            {
                // Any read or cast failure is only logged and the method returns null, so callers
                // cannot tell a corrupt file from a missing one.
                debugOut("Exception in getPresentation():\n" + InsightUtilities.getStackTrace(exc));
            }
            finally
            {
                try
                {
                    // close the file if its open...
                    if (fis != null)
                    {
                        // The stream may already be closed after a successful read; closing again
                        // here covers the path where readObject threw.
                        fis.close();
                    }
                }
                catch (IOException io_e)
                {
                    // ignore
                } // end catch
            } // end finally
        }
        
        return imageSeries;
    } // end getPresentation() //--------------------------------------------------------



    /**
     * Saves the specified ImageSeries to the proper file for later retrieval.
     * Overwrites an existing file.
     * Returns true if successful.
     */
    public boolean savePresentation(ImageSeries imageSeries)
    {
        return savePresentation(imageSeries, true);
    } // end savePresentation() //--------------------------------------------------------



    /**
     * Saves the specified ImageSeries to the proper file for later retrieval.
     * Will overwrite the file if the deletePriv variable is true and return.
     * Returns true if successful.
     */
    public boolean savePresentation(ImageSeries imageSeries, boolean deletePriv)
    {
        debugOut("in savePresentation().", Debug.HIGH);

        // The file location comes from the series' own group id and name, so two names that clean
        // to the same file name overwrite each other.
        String path = getFilePath(imageSeries.getGroupID(), imageSeries.getSeriesName());
        File aFile = new File(path);
        File tmpFile = new File(path + ".tmp");

        //Check for existing file.
        if (aFile.exists())
        {
            //If not allowed to delete, stop operation.
            if (!deletePriv)
            {
                return false;
            }
            // The old file is replaced only after the new one has been written.
        }
        else
        {
            //Make sub-directories to hold the file.
            String directoryPath = getDirectoryPath(imageSeries.getGroupID());
            File directory = new File(directoryPath);
            // Directories are only created when the file is absent, since an existing file implies
            // its directory exists.
            directory.mkdirs();
        }

        try
        {
            //Serialize the specified object.
            FileOutputStream fos = new FileOutputStream(tmpFile);
            ObjectOutputStream oos =
                InsightPkgRemoverOutputStream.getInstance(fos);
            // The change flag is cleared before writing, so the stored object and the in-memory
            // one both read as unchanged; it is also cleared when the write fails.
            imageSeries.setChanges(false);
            oos.writeObject(imageSeries);
            oos.close();
            fos.close();
            aFile.delete();
            tmpFile.renameTo(aFile);

            //Delete the property file so it can be recreated with the new info.
            deletePropertyFile(imageSeries.getGroupID());
        }
        catch (Exception exc)
        {
            debugOut("Exception in savePresentation():\n" + InsightUtilities.getStackTrace(exc));
            tmpFile.delete();

            return false;
        }

        // Success is judged by the file being present after the write, not by the write itself.
        return aFile.exists();
    } // end savePresentation() //--------------------------------------------------------



    /**
     * Deletes the presentation specified from the set path.
     * Returns true if successful.
     */
    public boolean deletePresentation(int groupID, String seriesName)
    {
        return deletePresentation(groupID, seriesName, true);
    } // end deletePresentation() //--------------------------------------------------------

    /**
     * Deletes the presentation specified from the set path.
     * Returns true if successful.
     */
    public boolean deletePresentation(int groupID, String seriesName, boolean deletePriv)
    {
        debugOut("in deletePresentation().");

        String path = getFilePath(groupID, seriesName);
        debugOut("Finding file at " + path);
        File aFile = new File(path);
        
        // An existing file is only deleted if deletePriv is true.
        if (aFile.exists() && !deletePriv)
        {
            return false;
        }

        boolean deleted = aFile.delete();

        if (deleted)
        {
            debugOut(path + " successfully deleted.");
        }
        else
        {
            debugOut(path + " not deleted.");
        }

        // The list file is dropped even if the delete failed, forcing a rescan on the next name
        // lookup.
        deletePropertyFile(groupID);

        return deleted;
    } // end deletePresentation() //--------------------------------------------------------



    /**
     * Copies all presentations from one group to another.
     */
    public void copyPresentations(int sourceGroupID, int destGroupID)
    {
        String directoryPath = getDirectoryPath(sourceGroupID);
        File presPath = new File(directoryPath);
        String[] presList = presPath.list(this);
        
        //Loop through all presentations.
        if (presList != null)
        {
            for (int i = 0; i < presList.length; i++)
            {
                String filename = presList[i];
                //Make sure its a presentation.
                if (filename.endsWith("." + PRES_FILE_EXT))
                {
                    //Load the image series and update its groupID
                    ImageSeries imageSeries = getPresentation(directoryPath + filename);
                    if (imageSeries != null)
                    {
                        // Only the group id changes; the series name stays, so an equally named
                        // presentation in the target group is overwritten.
                        imageSeries.setGroupID(destGroupID);
                        savePresentation(imageSeries);
                    }
                }
            } // end for
        }
    } // end copyPresentations() //--------------------------------------------------------



    /**
     * Deletes the presentation list file and all presentations associated with
     * the specified groupID.
     */
    public void deleteAllPresentations(int groupID)
    {
        String directoryPath = getDirectoryPath(groupID);
        File presPath = new File(directoryPath);
        // No filter here, so every file in the group directory is removed, including the list
        // file, before the directory itself.
        String[] presList = presPath.list();

        if (presList != null)
        {
            for (int i = 0; i < presList.length; i++)
            {
                File aFile = new File(directoryPath + presList[i]);
                aFile.delete();
            }
        }

        // File.delete only removes an empty directory; any subdirectory or file that could not be
        // deleted leaves it in place.
        presPath.delete();
    } // end deleteAllPresentations() //--------------------------------------------------------



    /**
     * Tests the specified filename to see if this filter should accept it.
     */
    public boolean accept(File dir, String name)
    {
        if (name == null)
        {
            return false;
        }
        
        return name.endsWith("." + PRES_FILE_EXT);
    } // end accept() //--------------------------------------------------------



    /**
     * Loads the presentation list property file of the specified group.
     * @return com.talrabex.insight.server.EnhancedProperties
     * @param groupID int
     */
    public EnhancedProperties getPropertyFile(int groupID)
    {
        return InsightUtilities.getEnhancedProperties(getPropertyFilePath(groupID));
    }



    /**
     * Saves a property file of a list of presentations.
     */
    public EnhancedProperties savePropertyFile(int groupID, List presentations)
    {
        // Nothing is written for a null or empty list, and null is returned so callers treat it
        // the same as a missing file.
        if (InsightUtilities.isNonEmpty(presentations))  // is there anything to save?
        {
            String path = getPropertyFilePath(groupID);
            File aFile = new File(path);
            
            // if it already exists get rid of it...
            if (aFile.exists())
            {
                aFile.delete();
            }
            else
            {
                // otherwise make the appropriate directories...
                String directoryPath = getDirectoryPath(groupID);
                File directory = new File(directoryPath);
                directory.mkdirs();
            }
            
            EnhancedProperties props = new EnhancedProperties();
            
            //Add the given presentation's names to a properties object.
            for (int i = 0; presentations != null && i < presentations.size(); i++)
            {
                // Keys are numbered from 0 in list order to match the contiguous scan in
                // getPresentationNames; every element must be an ImageSeries or the cast throws.
                props.setProperty(PRESENTATION_KEY + i, ((ImageSeries) presentations.get(i)).getSeriesName());
            }

            //Write the properties to a file.
            FileOutputStream fos;
            
            try
            {
                fos = new FileOutputStream(aFile);
                props.store(fos, "Group " + groupID + " Presentation List");
                fos.close();
            }
            catch (Exception exc)
            {
                // A write failure is only logged; the in-memory properties are still returned so
                // the caller gets the names this time.
                debugOut("Exception in savePropertyFile(): " + exc);
            }
            
            return props;
        } // end if there's anything to save
        
        return null;
    } // end savePropertyFile() //--------------------------------------------------------



    /**
     * Deletes the presentation list property file.
     */
    public void deletePropertyFile(int groupID)
    {
        debugOut("in deletePropertyFile().");

        try
        {
            String filepath = getPropertyFilePath(groupID);
            if (InsightUtilities.isNonEmpty(filepath))
            {
                File aFile = new File(filepath);
                aFile.delete();
            }
        }
        catch (Exception e)
        {
            // Ignore
        }
    } // end deletePropertyFile() //--------------------------------------------------------



    /**
     * Builds the path of the directories in which a group's files will be
     * stored.
     */
    protected String getDirectoryPath(int groupID)
    {
        // The result ends with a separator so file names can be appended directly; for example
        // group 7 with the default base gives Presentation-Files/Group-7/.
        return presFilePath + File.separator +
                getGroupHeader(groupID) + File.separator;
    } // end getDirectoryPath() //--------------------------------------------------------



    /**
     * Builds the path of the presentation file for the specified presentation.
     */
    protected String getFilePath(int groupID, String seriesName)
    {
        return getDirectoryPath(groupID) +
                getSeriesHeader(seriesName) + "." + PRES_FILE_EXT;
    } // end getFilePath() //--------------------------------------------------------



    /**
     * Builds the group name section of a presentation file's path.
     */
    protected String getGroupHeader(int groupID)
    {
        return GROUP_PREFIX + groupID;
    } // end getGroupHeader() //--------------------------------------------------------



    /**
     * Builds the series name section of a presentation file's path.
     */
    protected String getSeriesHeader(String seriesName)
    {
        // The name is converted to ASCII and cleaned so it can be used as a file name; distinct
        // names can map to the same file.
        return SERIES_PREFIX + InsightUtilities.cleanFilename(
                                    InsightUtilities.convertNonAsciiCharacters(seriesName));
    } // end getSeriesHeader() //--------------------------------------------------------



    /**
     * Builds the property file path for the specified group ID.
     */
    protected String getPropertyFilePath(int groupID)
    {
        // The list file lives in the group's own directory, so deleteAllPresentations removes it
        // along with the presentations.
        return getDirectoryPath(groupID) + "presentation-names-" + groupID + "." + LIST_FILE_EXT;
    } // end getPropertyFilePath() //--------------------------------------------------------
} // end class //--------------------------------------------------------
