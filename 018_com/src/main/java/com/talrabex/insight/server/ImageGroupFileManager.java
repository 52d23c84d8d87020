package com.talrabex.insight.server;

import com.talrabex.insight.server.io.InsightPkgRemoverOutputStream;
import com.talrabex.insight.server.io.InsightPkgSetterInputStream;
import com.talrabex.insight.server.presentation.ImageSeries;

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
 *  Use to retrieve and save ImageGroupFiles.
 */
public class ImageGroupFileManager
    implements FilenameFilter {
    
	 public static final String IMAGE_GROUP_FILE_PATH = "Image-Group-Files";
     public static final String IMAGE_GROUP_FILE_EXT = "grp";
     public static final String LIST_FILE_EXT = "lst";
     public static final String PRESENTATION_KEY = "presentation.";


    //
    // Methods for debugging that will prepend the class name to the log/error statement
    //

    /** Call the Debug class to handle error output. */
    public static void debugOut( String errorStr )
    {
        Debug.debugOut("IGFM: " + errorStr, Debug.MEDIUM);
    }

    /** Call the Debug class to handle error output. */
    public static void debugOut( String errorStr, int logLevel )
    {
        Debug.debugOut("IGFM: " + errorStr, logLevel);
    }
    
    
    //
    // Class specific variables
    //
    
    /** Path of base directory for Image Group Files */
    protected String imageGroupFilePath = null;



    //
    // Constructors and initializers
    //
    
    /** Default constructor.  Uses the relative default path without creating missing directories. */
    public ImageGroupFileManager ()
    {
        this(IMAGE_GROUP_FILE_PATH, false);
    }
    
    /**
     * Set the path to where Image Group Files are stored.
     * @param path Absolute path
     * @param mkDirs True to make missing directories in path
     */
    public ImageGroupFileManager (String path, boolean mkDirs)
    {
        setGroupFilePath(path, mkDirs);
    }
    

    /** Testing if group file path exists. */
    public boolean groupFilePathExists ()
    {
        if (imageGroupFilePath != null)
            return (new File(imageGroupFilePath)).exists();
        
        return false;
    }
    


    //
    // Setters and getters
    //
    
    /** Returns the path to where Image Group Files are stored. */
    public String getGroupFilePath ()
    {
        return imageGroupFilePath;
    }
    
    
    /**
     * Set the path to where Image Group Files are stored.
     * @param path Absolute path
     * @param mkDirs True to make missing directories in path
     */
    public void setGroupFilePath (String path, boolean mkDirs)
    {
        imageGroupFilePath = path;
        if (path != null)
        {
            File groupFilePath = new File(imageGroupFilePath);
            // Missing directories are created only when mkDirs is set. A null path leaves every
            // path builder producing strings that begin with "null".
            if (mkDirs && ! groupFilePath.exists())
                groupFilePath.mkdirs();
        }
    }



    //
    // Implemented methods
    //

    /** Accepts only ".grp" files. */
    public boolean accept (File dir, String name)
    {
        boolean accept = false;

        if (name != null)
        {
            name = name.toLowerCase();
            // The match ignores case, so "A.GRP" is accepted.
            if (name.endsWith(".grp"))
                accept = true;
        }

        return accept;
    }



    //
    // Class specific methods
    //
    
    /**
     * Get a vector of image group file names for the given group and key.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @return A Vector of Strings for each IGF found in the directory for the user group and code key.
     */
    public Vector getImageGroupFileList (String userGroup, String codeKey, int folderID)
    {
        debugOut("in getImageGroupFileList().");
        Vector groupFilenames = new Vector();
        String path = getDirectoryPath(userGroup, codeKey, folderID);
        debugOut("Retrieving available image group files for " + path);

        File igfPath = new File(path);
        // mkdirs runs on every listing, so merely asking for a list creates the group/key/folder
        // directories.
        igfPath.mkdirs();

        // The filter already accepts only names ending in .grp. The second check keeps the result
        // correct if accept changes, and lowercases the returned names.
        String[] groups = igfPath.list(this);
        if (groups != null)
        {
            String filename;
            for (int i = 0; i < groups.length; i++)
            {
                filename = groups[i].toLowerCase();
                // The returned names are lowercased, which matches the lowercased names used by
                // save and load.
                if (filename.endsWith(".grp"))
                    groupFilenames.addElement(filename);
            }   // end for each file
        }
        
        return groupFilenames;
    }


    /**
     * Get a vector of image group File objects for the given group, code key and folderId.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @return A Vector of Files for each IGF found in the directory for the user group and code key.
     */
    public Vector getImageGroupFileInfoList (String userGroup, String codeKey, int folderID)
    {
        debugOut("in getImageGroupFileInfoList().");
        Vector groupFiles = new Vector();
        String path = getDirectoryPath(userGroup, codeKey, folderID);
        debugOut("Retrieving available image group files for " + path);

        File igfPath = new File(path);
        igfPath.mkdirs();

        File[] groups = igfPath.listFiles(this);
        String filename;
        // listFiles returns null when the path is not a readable directory, and that case yields
        // an empty Vector.
        for (int i = 0; groups != null && i < groups.length; i++)
        {
            filename = groups[i].getName().toLowerCase();
            if (filename.endsWith(".grp"))
                groupFiles.addElement(groups[i]);
        }   // end for each file
        
        return groupFiles;
    }

    /**
     * The tree of a share: an IGFLocator for each image group file of the share's base folder
     * (folder 0, nesting level 0), then for those of each numbered folder (folder ID, nesting
     * level 1, the folder's name is its number), folders in ascending order. The locators' names
     * are the file names getImageGroupFileList gives.
     * @param userGroup Name of the share (user group)
     * @param codeKey Code key of the share
     * @return A List of IGFLocators
     */
    public List getShareTree (String userGroup, String codeKey)
    {
        List tree = new java.util.ArrayList();
        Vector rootGroups = getImageGroupFileList(userGroup, codeKey, 0);
        for (int i = 0; i < rootGroups.size(); i++)
        {
            tree.add(new com.talrabex.insight.server.usergroup.IGFLocator((String)rootGroups.get(i), userGroup, codeKey, null, 0, 0));
        }

        File base = new File(getDirectoryPath(userGroup, codeKey, 0));
        File[] subFiles = base.listFiles();
        java.util.TreeSet folderIDs = new java.util.TreeSet();
        for (int i = 0; subFiles != null && i < subFiles.length; i++)
        {
            if (subFiles[i].isDirectory() && subFiles[i].getName().matches("[0-9]+"))
            {
                try
                {
                    folderIDs.add(Integer.valueOf(subFiles[i].getName()));
                }
                catch (NumberFormatException e)
                {
                    // a number too long for a folder ID: not a folder of this share
                }
            }
        }
        for (java.util.Iterator it = folderIDs.iterator(); it.hasNext(); )
        {
            int folderID = ((Integer)it.next()).intValue();
            if (folderID == 0) continue;
            Vector groups = getImageGroupFileList(userGroup, codeKey, folderID);
            for (int i = 0; i < groups.size(); i++)
            {
                tree.add(new com.talrabex.insight.server.usergroup.IGFLocator((String)groups.get(i), userGroup, codeKey,
                    String.valueOf(folderID), folderID, 1));
            }
        }
        return tree;
    }

    /**
     * Get the total count of the share (IGF) in the system
     * This will run a recursive search of all the directories which could be slow when
     * the amount of shares grow.
     * @return An int of the total count
     */
    public int getGroupFileCountForShare(String userGroup, String codeKey){
    	
    	int count = 0;
    	try{
    		// Counting starts at folder 0, the base directory for this group and key, and descends
    		// into every numbered subfolder.
    		String path = getDirectoryPath(userGroup, codeKey, 0);	//0 top level folder
    		count = getGroupFileCountForShare( path);
    		System.out.println("getGroupFileCountForShare - group: " + userGroup + " count: " + count);
    	}catch(IOException io){}
    	
    	return count;
    }
    
    protected int getGroupFileCountForShare(String path)throws IOException{
    	
    	int count = 0;
        File igfPath = new File(path);
        File[] subFiles = igfPath.listFiles();
        for(int ix = 0; subFiles != null && ix < subFiles.length; ix++)
        {
        	if( subFiles[ix].isFile() && 
        		subFiles[ix].canRead() ){
        		
        		String filename = subFiles[ix].getName().toLowerCase();
                if (filename.endsWith(".grp"))
                    count++;
				
			}else if( subFiles[ix].isDirectory() && 
					  subFiles[ix].canRead()    ){	
				
				// The canonical path resolves symbolic links. A link cycle would still recurse
				// without bound.
				path = subFiles[ix].getCanonicalPath();
				count += getGroupFileCountForShare( path );	//slow recursive search..
			}
        }   
        return count;
    }


    /**
     * Determine if an image group file by the given name exists.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igfName Name of the ImageGroupFile to be retrieved
     * @return True if the ImageGroupFile exists
     */
    public boolean doesImageGroupFileExist (String userGroup, String codeKey, int folderID, String igfName)
    {
        debugOut("in doesImageGroupFileExist().");
        // A null igfName throws NullPointerException here. The extension is appended so callers
        // may pass names with or without ".grp".
        String filename = igfName.toLowerCase();
        if (! filename.endsWith(".grp"))
            filename += ".grp";

        String path = getFilePath(userGroup, codeKey, folderID, filename);
        debugOut("Finding file at " + path);
        File aFile = new File(path);
        return aFile.exists();
    }


    /**
     * Return an ImageGroupFile by the given name or null if it does not exist.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igfName Name of the ImageGroupFile to be retrieved
     * @return Found ImageGroupFile
     */
    public ImageGroupFile getImageGroupFile (String userGroup, String codeKey, int folderID, String igfName)
    {
        debugOut("in getImageGroupFile().");
        ImageGroupFile igf = null;
        String filename = igfName.toLowerCase();
        if (! filename.endsWith(".grp"))
            filename += ".grp";

        String path = getFilePath(userGroup, codeKey, folderID, filename);
        debugOut("Finding file at " + path);

        File aFile = new File(path);
        if (aFile.exists())
        {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try
            {
                fis = new FileInputStream(aFile);
                // Custom input stream that maps the serialized package names onto the current classes
                ois = new InsightPkgSetterInputStream(fis);
                igf = (ImageGroupFile) ois.readObject();
                // Closing happens here and again in finally. A repeated close on these streams is
                // harmless, and any errors in finally are ignored.
                ois.close();
                fis.close();
            }
            catch(Exception exc) { debugOut("Exception in getImageGroupFile(): " + exc); }
            finally
            {
                try
                {
                    if (fis != null) fis.close();
                    if (ois != null) ois.close();
                }
                catch (IOException ioex2) { }
            }
        }   // end if file exists

        return igf;
    }


    /**
     * Load the list of available presentations in the ImageGroupFile.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igfName Name of the ImageGroupFile to be retrieved
     * @return A List of Strings containing the name of all presentations in the IGF,
     *             or an empty list if none was found.
     */
     public List getPresentationNames (String userGroup, String codeKey, int folderID, String igfName)
     {
         List presNames = new Vector(0);
         EnhancedProperties props = getPropertyFile(userGroup, codeKey, folderID, igfName);

         // If no .lst file is present, it is rebuilt from the .grp file and written to disk. Later
         // calls then avoid deserializing the whole group.
         if (props == null)
         {
             debugOut("Creating IGF property file.");
             ImageGroupFile igf = getImageGroupFile(userGroup, codeKey, folderID, igfName);
             if (igf != null)
                 props = savePropertyFile(userGroup, codeKey, folderID, igf);
         }
         else debugOut("IGF property file found.");

         if (props != null)
         {
             String name = null;
             // Presentation names are read from consecutive keys presentation.0, presentation.1
             // and so on. Reading stops at the first missing or empty entry, so a gap hides every
             // later name.
             for (int i = 0; InsightUtilities.isNonEmpty(name = props.getProperty(PRESENTATION_KEY+i)); i++)
                 presNames.add(name);
         }
         
         return presNames;
     }


    /**
     * Load a requested presentation in the ImageGroupFile.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igfName Name of the ImageGroupFile to be retrieved
     * @param presName Name of the presentation in the IGF to return
     * @return Found ImageSeries, or NULL if none was found.
     */
     public ImageSeries getPresentation (String userGroup, String codeKey, int folderID, String igfName, String presName)
     {
         ImageSeries presentation = null;
         
         if (InsightUtilities.isNonEmpty(presName))
         {
             ImageGroupFile igf = getImageGroupFile(userGroup, codeKey, folderID, igfName);
             if (igf != null)
                 presentation = igf.getImageSeries(presName);
         }
         
         return presentation;
     }


    /**
     * Save provided image group file.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igf Image set to save
     * @return True if image group file was properly saved
     */
    public boolean saveImageGroupFile (String userGroup, String codeKey, int folderID, ImageGroupFile igf, boolean deletePriv)
    {
        debugOut("in saveImageGroupFile().");
        String filename = igf.getGroupName().toLowerCase();
        if (! filename.endsWith(".grp"))
            filename += ".grp";

        // If we are over writing the old file,
        //   double check the author so we don't allow just anyone to overwrite who they want
        String path = getFilePath(userGroup, codeKey, folderID, filename);
        File aFile = new File(path);
        // An existing file is replaced only when deletePriv is set or the stored IGF has the same
        // creator. An unreadable existing file counts as not allowed.
        if (aFile.exists())
        {
            if (!deletePriv)
            {
                ImageGroupFile currentIgf = getImageGroupFile(userGroup, codeKey, folderID, filename);

                // refuse to overwrite if we can't prove it is allowed
                if (currentIgf == null || !currentIgf.hasSameCreator(igf))
                {
                    return false;
                }
                // The old file is replaced only once the new one has been written completely.
            }
        }
        // Else, need to make sure the directory path leading to this file exists
        else
        {
            String directoryPath = getDirectoryPath(userGroup, codeKey, folderID);
            File directory = new File(directoryPath);
            directory.mkdirs();
        }   // end if we need to create the directory path

        FileOutputStream fos = null;
        File tmpFile = new File(path + ".tmp");
        File bakFile = new File(path + ".bak");
        try
        {
            fos = new FileOutputStream(tmpFile);
            ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);

            // trimToSize runs before writeObject so that transient-size data is not written into
            // the file. It changes the caller's igf in place.
            igf.trimToSize();         // get rid of extra memory
            oos.writeObject(igf);
            oos.close();
            fos.close();

            bakFile.delete();
            if (aFile.exists() && !aFile.renameTo(bakFile))
                throw new IOException("could not move " + aFile);
            if (!tmpFile.renameTo(aFile))
            {
                bakFile.renameTo(aFile);
                throw new IOException("could not rename " + tmpFile);
            }
            bakFile.delete();

            // The .lst listing is rewritten after every successful save so presentation names stay
            // in step with the .grp contents.
            savePropertyFile(userGroup, codeKey, folderID, igf);
        }
        catch(Exception exc) { debugOut("Exception in saveImageGroupFile(): " + exc); return false; }
        finally
        {
            try { if (fos != null) fos.close(); } catch (IOException ioex2) { }
            tmpFile.delete();
        }

        // Success is judged by the file existing afterwards, not by the write completing.
        return aFile.exists();
    }


    /**
     * Delete an image group file, if it exists.
     * @param name Name of member requesting IGF deletion
     * @param password Member password
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igfName Name of the ImageGroupFile to be deleted
     * @return True if the file was deleted
     */
    public boolean deleteImageGroupFile (String name, String password, String userGroup, String codeKey, int folderID, String igfName, boolean deletePriv)
    {
        debugOut("in deleteImageGroupFile().");
        String filename = igfName.toLowerCase();
        if (! filename.endsWith(".grp"))
            filename += ".grp";
        String path = getFilePath(userGroup, codeKey, folderID, filename);

        debugOut("Finding file at " + path);
        File aFile = new File(path);
        // With deletePriv set, deletion skips the creator check. When the file is missing, the
        // check is also skipped and delete simply returns false.
        if (aFile.exists() && ! deletePriv)
        {
            ImageGroupFile currentIgf = getImageGroupFile(userGroup, codeKey, folderID, filename);
            if (currentIgf == null || ! currentIgf.hasSameCreator(name, password))
            {
                return false;
            }
        }
        boolean deleted = aFile.delete();
        if (deleted)
            debugOut(path + " successfully deleted.");
        else
            debugOut(path + " not deleted.");
        // The .lst file is removed even when the .grp delete failed or was refused earlier.
        // Refusal returns before this point, however.
        deletePropertyFile(userGroup, codeKey, folderID, igfName);
        //TODO: If no files exist in directory, delete it as well?
        return deleted;
    }


    /**
     * Load the lst file for given group.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igfName Name of the ImageGroupFile to be retrieved
     * @return A EnhancedProperty file for the provided codekey and path.
     */
    public EnhancedProperties getPropertyFile (String userGroup, String codeKey, int folderID, String igfName)
    {
        if (InsightUtilities.isNonEmpty(igfName))
            return InsightUtilities.getEnhancedProperties(getPropertyFilePath(userGroup, codeKey, folderID, igfName));
        else
            return null;
    }


    /**
     * Save the lst file for given group.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igf Image set to save
     * @return The EnhancedProperties file saved to disk.
     */
    public EnhancedProperties savePropertyFile (String userGroup, String codeKey, int folderID, ImageGroupFile igf)
    {
        if (igf != null)
        {
            // The .lst path comes from the group name, so it matches the .grp file that
            // saveImageGroupFile wrote.
            String path = getPropertyFilePath(userGroup, codeKey, folderID, igf.getGroupName());
            File aFile = new File(path);
            if (aFile.exists())
                aFile.delete();
            // Else, need to make sure the directory path leading to this file exists
            else
            {
                String directoryPath = getDirectoryPath(userGroup, codeKey, folderID);
                File directory = new File(directoryPath);
                directory.mkdirs();
            }   // end if we need to create the directory path

            EnhancedProperties props = new EnhancedProperties();
            List serieses = igf.getImageSerieses();
            for (int i = 0; serieses != null && i < serieses.size(); i++)
                props.setProperty(PRESENTATION_KEY+i, ((ImageSeries)serieses.get(i)).getSeriesName());

            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(aFile);
                props.store(fos, "Group File "+igf.getGroupName()+" Content Listing");
                fos.close();
            }
            catch(Exception exc) { debugOut("Exception in savePropertyFile(): " + exc); }
            finally
            {
                try { if (fos != null) fos.close(); } catch (IOException ioex2) { }
            }
            // The properties are returned even when writing them failed, so callers still get the
            // listing from memory.
            return props;
        }   // end if igf was not null
        return null;
    }


    /**
     * Delete an image group file list file, if it exists.
     * @param userGroup Name of the group the user is affiliated with, or ALL
     * @param codeKey Key to be used to verify the request originated from this community
     * @param folderID ID of the folder to store ImageGroupFiles in.
     * @param igfName Name of the ImageGroupFile to be deleted
     */
    protected void deletePropertyFile (String userGroup, String codeKey, int folderID, String igfName)
    {
        debugOut("in deletePropertyFile().");
        // An empty name is skipped because getPropertyFilePath would otherwise point at a bare
        // ".lst".
        if (InsightUtilities.isNonEmpty(igfName))
        {
            try
            {
                String filepath = getPropertyFilePath(userGroup, codeKey, folderID, igfName);
                if (InsightUtilities.isNonEmpty(filepath))
                    (new File(filepath)).delete();
            }
            catch (Exception exc) {}
        }   // end if non-empty filename for lst file
    }



    //
    // Protected methods
    //

    protected String getDirectoryPath (String userGroup, String codeKey, int folderID)
    {
        // Layout is base/<userGroup>-<codeKey>/[folderID/]. For example, base "Image-Group-Files",
        // group "ALL", key "abc" and folder 12 give Image-Group-Files/ALL-abc/12/. The trailing
        // separator lets getFilePath append a bare file name.
        return imageGroupFilePath
               + File.separator + InsightUtilities.cleanFilename(userGroup, true)
               + "-" + InsightUtilities.cleanFilename(codeKey, true)
               + File.separator + computeFolderPath(folderID);
    }


    protected String computeFolderPath (int folderID)
    {
        // Folder 0 maps to the base directory with no subfolder, so IGFs sit directly under the
        // group-key directory. Any other ID adds "<id>/", so the result always ends in a separator
        // or is empty.
        return (folderID == 0) ? "" : ""+folderID+File.separator;
    }


    protected String getFilePath (String userGroup, String codeKey, int folderID, String igfName)
    {
        return getDirectoryPath(userGroup, codeKey, folderID)
               + InsightUtilities.cleanFilename(igfName);
    }


    protected String getPropertyFilePath (String userGroup, String codeKey, int folderID, String igfName)
    {
        // The name is lowercased before the extension is swapped, so "Trip.GRP" and "trip" both
        // map to "trip.lst". The .lst file always sits next to its .grp file in the same
        // directory.
        String filename = igfName.toLowerCase();
        // Remove the group file extension from the name
        if (filename.endsWith(".grp"))
            filename = filename.substring( 0, filename.lastIndexOf(".grp") );
        if (! filename.endsWith(".lst"))
            filename += ".lst";

        return getFilePath(userGroup, codeKey, folderID, filename);
    }

}   // end class ImageGroupFileManager
