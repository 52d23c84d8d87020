/*
 * Stores serialized ImageGroupFile objects under a base directory, in one folder per owner name
 * and id, plus a numbered subfolder for each nonzero share id. Group names are lowercased and
 * given the grp extension before a path is built. Saves write to a ".tmp" sibling and then swap it
 * in, and each save also writes a companion lst properties file that lists the group's series
 * names. getPresentationNames reads that listing and rebuilds it from the group file when it is
 * missing, while deleteImageGroupFile removes both files. The class also acts as its own
 * FilenameFilter for directory listings.
 */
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
* This class handles management of all Image Group Files.  It contains methods to handle loading and saving of
* Image Group Files and provides information about the existing files.
*/
public class ImageGroupFileManager implements FilenameFilter {

  //*****************************
  //  Debug
  //*****************************
  
  /** Writes the passed debug message at the default level. */
  public static void debugOut(String message) {
    // Adds a class tag to the message so this manager's output can be told apart, and sends it at
    // level 2, which this overload uses as its default.
    Debug.debugOut("IGFM: " + message, 2);
  }

  /** Writes the passed debug message at the passed level. */
  public static void debugOut(String message, int levelOrSubsystem) {
    Debug.debugOut("IGFM: " + message, levelOrSubsystem);
  }

  //*************************************
  // Constants
  //*************************************
  
  // The default directory for storing Image Group files.
  static public final String IMAGE_GROUP_FILE_PATH = "Image-Group-Files";
  
  /**
   * Stored without the dot, so every check adds "." itself; for example, "scan" becomes
   * "scan.grp".
   */
  static public final String IMAGE_GROUP_FILE_EXT = "grp";
  /**
   * Extension of the companion listing that savePropertyFile writes and getPropertyFile reads.
   */
  static public final String LIST_FILE_EXT = "lst";
  /**
   * Series names are stored as presentation.0, presentation.1 and so on, in series order, and
   * readers stop at the first index that is missing or empty.
   */
  static public final String PRESENTATION_KEY = "presentation.";

  // The file path to store Image Group files into.
  protected String imageGroupFilePath = null;

  //*************************************
  // Constructor
  //*************************************
  
  /**
   *  Constructs an ImageGroupFileManager.
   */
  public ImageGroupFileManager() {
  
    // Uses the relative default directory, which resolves against the working directory, and does
    // not create it.
    this(ImageGroupFileManager.IMAGE_GROUP_FILE_PATH, false);
  }
  
  
  /**
   *  Constructs an ImageGroupFileManager.
   */
  public ImageGroupFileManager(String imageGroupFilePath, boolean ensureExists) {
  
    // Goes through the setter so that the optional directory creation happens in one place.
    setGroupFilePath(imageGroupFilePath, ensureExists);
  }

  //*************************************
  // Public Methods
  //*************************************
  
  /** Checks to see if the assigned Image Group File storage directory actually exists. */
  public boolean groupFilePathExists() 
  {
    // A null path means no directory is configured, so it is reported as absent instead of being
    // resolved.
    if(imageGroupFilePath != null){
      return (new File(imageGroupFilePath).exists());
    }
    return false;
  }
  
  
  /** Returns the Image Group File storage path. */
  public String getGroupFilePath() {
  
    return imageGroupFilePath;
  }

  /** Sets the Image Group File storage path. */
  public void setGroupFilePath(String path, boolean ensureExists) {
    
    // The path is stored even when it is null. The directory is created only when ensureExists is
    // set and it is missing, and the result of mkdirs is not checked here.
    imageGroupFilePath = path;
    
    if(imageGroupFilePath != null){
      File igpDir = new File(imageGroupFilePath);
      if(ensureExists && !igpDir.exists()){
        igpDir.mkdirs();
      }
    }
  }

  /**
   * Returns lowercased name Strings of the group files directly in the owner/share folder, without
   * recursing. As a side effect it creates that folder, so querying a new owner leaves an empty
   * directory behind.
   */
  public Vector getImageGroupFileList(String fileOwnerName, String fileOwnerId, int shareId) {
  
    debugOut("in getImageGroupFileList().");
    
    Vector outFiles = new Vector();

    // Check to see if any exist, and if so, return them.
    String dirName = getDirectoryPath(fileOwnerName, fileOwnerId, shareId);
    
    debugOut("Retrieving available image group files for " + dirName);
    
    File dirObj = new File(dirName);
    // Creating the folder first makes list return an empty array for a new owner instead of null.
    dirObj.mkdirs(); 
      
    // Get the file list, if any.
    String[] foundFiles = dirObj.list(this);
      
    // list can still return null if the path is not a directory or the read fails.
    if (foundFiles != null) 
    {
      // Add each qualifying file.
      for (int f = 0; f < foundFiles.length; f++) 
      {
        // The names are lowercased, so "Scan.GRP" is reported as "scan.grp"; the lookup methods
        // lowercase too, so such a name still finds its file.
        String fileName = foundFiles[f].toLowerCase();
        if (fileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT)) 
        {
          outFiles.addElement(fileName);
        }
      }
    }
    return outFiles;
  }


  /**
   * Does the same as getImageGroupFileList, but returns File objects, whose names keep their case
   * on disk.
   */
  public Vector getImageGroupFileInfoList(String fileOwnerName, String fileOwnerId, int shareId) {
  
    debugOut("in getImageGroupFileInfoList().");
    
    Vector outFiles = new Vector();

    // Check to see if any exist, and if so, return them.
    String dirName = getDirectoryPath(fileOwnerName, fileOwnerId, shareId);
    
    debugOut("Retrieving available image group files for " + dirName);
    
    File dirObj = new File(dirName);
    dirObj.mkdirs(); 
      
    // Get the file list, if any.
    File[] foundFiles = dirObj.listFiles(this);
      
    for (int f = 0; ((foundFiles != null) && (f < foundFiles.length)); f++) 
    {
      String fileName = foundFiles[f].getName().toLowerCase();
      if (fileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT)) {
        outFiles.addElement(foundFiles[f]);
      }
    }

    return outFiles;
  }


  
  /**
   * Counts group files under the owner's base folder (share 0), recursing into every share
   * subfolder. The first argument is used as the owner name. If an IOException occurs, the partial
   * count is discarded and 0 is returned.
   */
  public int getGroupFileCountForShare(String directoryPath, String fileOwnerId) {

    int fileCount = 0;
    
    try {
      fileCount = getGroupFileCountForShare(getDirectoryPath(directoryPath, fileOwnerId, 0));
      // Goes to standard output, not through debugOut.
      System.out.println("getGroupFileCountForShare - group: " + directoryPath + " count: " + fileCount);
    } catch(IOException ioe) {
    }

    return fileCount;
  }


  /**
   * Walks the tree recursively and counts readable regular files whose names end in .grp in any
   * case. For example, a base folder holding a.grp and 3/b.GRP gives 2.
   */
  protected int getGroupFileCountForShare(String directoryPath) throws IOException {

    int fileCount = 0;
    
    // No filter is used here, so subfolders are listed and visited as well.
    File[] foundFiles = (new File(directoryPath)).listFiles();
      
    for (int f = 0; ((foundFiles != null) && (f < foundFiles.length)); f++) {

      if(foundFiles[f].isFile() && foundFiles[f].canRead()) {
        String fileName = foundFiles[f].getName().toLowerCase();
        if (fileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT)) {
          fileCount++;
        }
      } else if(foundFiles[f].isDirectory() && foundFiles[f].canRead()) {
         // getCanonicalPath can throw, and any such failure aborts the whole count.
         fileCount += getGroupFileCountForShare(foundFiles[f].getCanonicalPath());
      }
    }

    return fileCount;
  }



  /**
   * "Scan" and "scan.grp" both check the same path ending in scan.grp. This tests existence only,
   * so an unreadable file still counts.
   */
  public boolean doesImageGroupFileExist(String fileOwnerName, String fileOwnerId, int shareId, String groupFileName) {
  
    debugOut("in doesImageGroupFileExist().");
    
    groupFileName = groupFileName.toLowerCase();

    if (!groupFileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT)) {
      groupFileName += "." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT;
    }
    
    String fileName = getFilePath(fileOwnerName, fileOwnerId, shareId, groupFileName);

    debugOut("Finding file at " + fileName);

    File fileObj = new File(fileName);
    
    return fileObj.exists();
  }


  /**
   * Returns the deserialized group, or null if the file is missing or cannot be read or cast.
   * Failures are logged, not thrown.
   */
  public ImageGroupFile getImageGroupFile(String fileOwnerName, String fileOwnerId, int shareId, String groupFileName) {
  
    debugOut("in getImageGroupFile().");
    
    ImageGroupFile outFile = null;

    groupFileName = groupFileName.toLowerCase();

    if (!groupFileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT)) {
      groupFileName += "." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT;
    }
    
    String fileName = getFilePath(fileOwnerName, fileOwnerId, shareId, groupFileName);

    debugOut("Finding file at " + fileName);

    File fileObj = new File(fileName);
    
    if (fileObj.exists()) 
    {
      FileInputStream fileIn = null;
      ObjectInputStream objIn = null;

      try 
      {
        fileIn = new FileInputStream(fileObj);
        // saveImageGroupFile writes through InsightPkgRemoverOutputStream, so reading uses the
        // paired InsightPkgSetterInputStream.
        objIn = new InsightPkgSetterInputStream(fileIn);

        // A stored object of another type throws ClassCastException, which is caught below and
        // leaves the result null.
        outFile = (ImageGroupFile)objIn.readObject();

        objIn.close();
        fileIn.close();
      } 
      catch (Exception ioe) 
      {
        debugOut("Exception in getImageGroupFile(): " + ioe);
      }
      finally
      {
        // Closes the streams on failure paths where the explicit closes above were skipped.
        try
        {
          if (fileIn != null) { fileIn.close(); }
          if (objIn != null) { objIn.close(); }
        }
        catch (IOException e)
        {
          // ignored
        }
      }
    }

    return outFile;
  }



    /**
     * Returns series names from the lst listing. If the listing is missing, it loads the group
     * file and writes the listing, so later calls avoid deserializing. The list is empty when
     * neither file exists.
     */
    public List getPresentationNames(String ownerName, String ownerId, int groupId, String groupFileName) 
    {
        List out = new Vector(0);
        
        EnhancedProperties props = getPropertyFile(ownerName, ownerId, groupId, groupFileName);
        
        if(props == null){
            debugOut("Creating IGF property file.");
            ImageGroupFile igf = getImageGroupFile(ownerName, ownerId, groupId, groupFileName);
            if(igf != null){
                props = savePropertyFile(ownerName, ownerId, groupId, igf);
            }
        }else{
            debugOut("IGF property file found.");
        }
    
        if(props != null){
            String seriesName = null;
            // Reads keys from index 0 upward, so a gap in the numbering ends the list early.
            for(int i = 0; InsightUtilities.isNonEmpty((seriesName = props.getProperty(PRESENTATION_KEY + i))); i++){
                out.add(seriesName);
            }
        }
        return out;
    }

  


    /**
    * This method reads the passed file and returns the specified Image Series.  If seriesName
    * is null or empty, or the file cannot be read, null is returned.
    */
    public ImageSeries getPresentation(String fileOwnerName, String fileOwnerId, int shareId, String groupFileName, String seriesName)
    {
        ImageSeries outSeries = null;
        
        if(InsightUtilities.isNonEmpty(seriesName))
        {
            ImageGroupFile igf = getImageGroupFile(fileOwnerName, fileOwnerId, shareId, groupFileName);

            if (igf != null) {
                outSeries = igf.getImageSeries(seriesName);
            }
        }
        return outSeries;
    }




  /**
   * Writes the group under its lowercased name plus .grp. A new file is always written, and an
   * existing one is replaced only when allowOverwrite is set or the stored group has the same
   * creator. Returns true only if the target exists afterwards.
   */
  public boolean saveImageGroupFile(String fileOwnerName, String fileOwnerId, int shareId, ImageGroupFile imgGroupFile, boolean allowOverwrite) {
  
    debugOut("in saveImageGroupFile().");
    
    String groupFileName = imgGroupFile.getGroupName().toLowerCase();
    if (!groupFileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT)) {
      groupFileName += "." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT;
    }
    String fileName = getFilePath(fileOwnerName, fileOwnerId, shareId, groupFileName);
    
    File fileObj = new File(fileName);
    
    // If the file exists...
    if (fileObj.exists()) 
    {
      if(allowOverwrite){
        // it is replaced once the new data has been written, since we're doing an overwrite
      }
      else {
        // check if the creator is the same as the current user
        ImageGroupFile tmpIgf = getImageGroupFile(fileOwnerName, fileOwnerId, shareId, groupFileName);
        
        // If the existing file cannot be read, tmpIgf is null and the save is refused, so only
        // allowOverwrite can replace such a file.
        if(tmpIgf != null && tmpIgf.hasSameCreator(imgGroupFile)){
          // continue; the file is replaced once the new data has been written
        }
        // the creator is different, do not write
        else {
          return false;
        }
      }
    }
    // it doesn't exist, create the directories
    else {
      String dirName = getDirectoryPath(fileOwnerName, fileOwnerId, shareId);
      (new File(dirName)).mkdirs();
    }

    FileOutputStream fileOut = null;
    // Writing to a ".tmp" sibling leaves the existing target untouched if serialization fails.
    File tmpObj = new File(fileName + ".tmp");
    
    try
    {
      fileOut = new FileOutputStream(tmpObj);
      ObjectOutputStream objOut = InsightPkgRemoverOutputStream.getInstance(fileOut);
        
      imgGroupFile.trimToSize();
        
      objOut.writeObject(imgGroupFile);

      objOut.close();
      // Closing here flushes the group before the listing is written. savePropertyFile catches its
      // own errors, so a failed listing does not fail the save.
      fileOut.close();
    
      // Save the property file as well.
      savePropertyFile(fileOwnerName, fileOwnerId, shareId, imgGroupFile);
    }
    catch(Exception e)
    {
      debugOut("Exception in saveImageGroupFile(): " + e);
    
      try
      {
        if(fileOut != null) fileOut.close();
      }
      catch(IOException ioe)
      {
        // ignored
      }
      // Removes the partial temporary file; the original group file is still intact at this point.
      tmpObj.delete();
      return false;
    }
    finally
    {
      try
      {
        if(fileOut != null) fileOut.close();
      }
      catch(IOException e)
      {
        // ignored
      }
    }

    // The target is deleted before the rename. If renameTo then fails, the old file is gone, only
    // the .tmp copy remains, and false is returned.
    if (fileObj.exists()) {
      fileObj.delete();
    }
    tmpObj.renameTo(fileObj);

    return fileObj.exists();
  }


  /**
   * Deletes a group file and its listing. Unless forceDelete is set, the file must be readable and
   * have the given creator, or false is returned and nothing is deleted. Returns whether the grp
   * file was deleted.
   */
  public boolean deleteImageGroupFile(String fileCreatorId, String fileCreatorName, String fileOwnerName, String fileOwnerId, int shareId, String groupFileName, boolean forceDelete) {
  
    debugOut("in deleteImageGroupFile().");
    
    String igfFileName = groupFileName.toLowerCase();
    
    if (!igfFileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT)) {
      igfFileName += "." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT;
    }

    String fileName = getFilePath(fileOwnerName, fileOwnerId, shareId, igfFileName);

    debugOut("Finding file at " + fileName);

    File fileObj = new File(fileName);
    
    if (fileObj.exists() && (forceDelete == false)) {
      ImageGroupFile tmpFile = getImageGroupFile(fileOwnerName, fileOwnerId, shareId, igfFileName);
      // An unreadable file is refused in the same way as a creator mismatch.
      if(tmpFile == null || !tmpFile.hasSameCreator(fileCreatorId, fileCreatorName)) {
        return false;
      }
    }

    // This returns false when the file does not exist, for example under forceDelete.
    boolean outSuccess = fileObj.delete();

    if (outSuccess) 
    {
      debugOut(fileName + " successfully deleted.");
    }
    else 
    {
      debugOut(fileName + " not deleted.");
    }
    
    // Runs even when the group file was not deleted. The raw name is passed because
    // getPropertyFilePath normalizes it, so names with and without .grp map to the same listing.
    deletePropertyFile(fileOwnerName, fileOwnerId, shareId, groupFileName);
    
    return outSuccess;
  }



  /** 
   * Returns the property file associated with the specified IGF.  If the file cannot be loaded
   * null is returned.
   */
  public EnhancedProperties getPropertyFile(String ownerName, String ownerId, int groupId, String groupFileName)
  {
      // For example, "Scan.grp" maps to the listing path ending in scan.lst.
      if(InsightUtilities.isNonEmpty(groupFileName))
      {
          String pfPath = getPropertyFilePath(ownerName, ownerId, groupId, groupFileName);
          
          return InsightUtilities.getEnhancedProperties(pfPath);
      }
      return null;
  }

  /** 
   * Saves the specified property file to match the specified IGF.  If no IGF is passed
   * null is returned.
   */
  public EnhancedProperties savePropertyFile(String ownerName, String ownerId, int groupId, ImageGroupFile igf)
  {
      if(igf != null)
      {
          // Takes the path from igf.getGroupName(), the same name saveImageGroupFile uses, so the
          // listing sits beside its group file.
          String pfPath = getPropertyFilePath(ownerName, ownerId, groupId, igf.getGroupName());
          File pfFile = new File(pfPath);
          if(pfFile.exists()){
              // The old listing is removed first. If the write below fails, no listing remains,
              // and the next getPresentationNames rebuilds it from the group file.
              pfFile.delete();
          }else{
              String dirName = getDirectoryPath(ownerName, ownerId, groupId);
              (new File(dirName)).mkdirs();
          }
          
          EnhancedProperties props = new EnhancedProperties();
          List seriesNames = igf.getImageSerieses();
          
          for(int i = 0; (seriesNames != null && i < seriesNames.size()); i++){
              props.setProperty(PRESENTATION_KEY + i, ((ImageSeries)seriesNames.get(i)).getSeriesName());
          }
          
          FileOutputStream fout = null;
          try{
              fout = new FileOutputStream(pfFile);
              props.store(fout, "Group File " + igf.getGroupName() + " Content Listing");
              
              fout.close();
          }catch(Exception e){
             debugOut("Exception in savePropertyFile(): " + e);
          }finally{
              try{
                  if(fout != null) fout.close();
              }catch(IOException ioe){}
          }
          // The in-memory properties are returned even when storing failed, so callers still get
          // the series names.
          return props;
      }
      return null;
  }

  /** 
   * Deletes the specified property file.  This is done automatically when
   * the IGF itself is deleted.
   */
  protected void deletePropertyFile(String ownerName, String ownerId, int groupId, String groupFileName)
  {
      debugOut("in deletePropertyFile().");
      
      // Any failure is swallowed, so a listing that cannot be deleted goes unreported.
      if(InsightUtilities.isNonEmpty(groupFileName))
      {
          try{
              String pfPath = getPropertyFilePath(ownerName, ownerId, groupId, groupFileName);
              if(InsightUtilities.isNonEmpty(pfPath)){
                  File pf = new File(pfPath);
                  pf.delete();
              }
          }catch(Exception e){ }
      }
  }

  //****************************************************
  //  Implementation of FilenameFilter.accept
  //****************************************************

    /**
     * Routine to validate file names as they are added to the Image Group File list.
     */
    public boolean accept(File file, String name) 
    {
        // Matches on the name alone and ignores case, so "a.GRP" passes, and so would a directory
        // with such a name.
        if (name != null) {
          return (name.toLowerCase().endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT));
        } else {
          return false;
        }
    }




  //********************************************
  //	Protected Methods
  //********************************************
  
  protected String getDirectoryPath(String ownerName, String ownerId, int groupId)
  {
    // The result always ends with a separator so a file name can be appended. For example, base
    // "Image-Group-Files", owner "Ann", id "42" and share 7 give Image-Group-Files/Ann-42/7/ when
    // cleanFilename leaves the parts as they are.
    return imageGroupFilePath + File.separator + 
      InsightUtilities.cleanFilename(ownerName, true) + "-" + 
        InsightUtilities.cleanFilename(ownerId, true) + File.separator + computeFolderPath(groupId);
  }


  protected String computeFolderPath(int shareId) {
    // Share 0 means the owner's base folder itself, not a subfolder named "0".
    return shareId == 0 ? "" : "" + shareId + File.separator;
  }


  /**
    * Creates the file path to the specified IGF.
    */
  protected String getFilePath(String ownerName, String ownerId, int groupId, String groupFileName)
  {
    // Only the file name is cleaned here; getDirectoryPath cleans the owner parts.
    return getDirectoryPath(ownerName, ownerId, groupId) + InsightUtilities.cleanFilename(groupFileName);
  }




  protected String getPropertyFilePath(String ownerName, String ownerId, int groupId, String groupFileName)
  {
      // "Scan.GRP" becomes "scan" and then "scan.lst", "scan" becomes "scan.lst", and "scan.lst"
      // is left unchanged.
      groupFileName = groupFileName.toLowerCase();
      if(groupFileName.endsWith("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT))
      {
          // Only the final .grp is stripped, so "a.grp.grp" becomes "a.grp.lst".
          groupFileName = groupFileName.substring(0, groupFileName.lastIndexOf("." + ImageGroupFileManager.IMAGE_GROUP_FILE_EXT));
      }
      if(!groupFileName.endsWith("." + ImageGroupFileManager.LIST_FILE_EXT))
      {
          groupFileName += "." + ImageGroupFileManager.LIST_FILE_EXT;
      }
      return getFilePath(ownerName, ownerId, groupId, groupFileName);
  }


}
