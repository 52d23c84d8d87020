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
 * Manages a directory of "image group files". May list, read and write image group files; 
 * also maintains a list of presentation names for each group file in a property file.
 */

public class ImageGroupFileManager 
	implements FilenameFilter
{
	/**
	 * Default name of directory
	 */
	public static final String IMAGE_GROUP_FILE_PATH = "Image-Group-Files";
	
	/**
	 * Extension of image group files
	 */
	public static final String IMAGE_GROUP_FILE_EXT = "grp";

	/**
	 * Extension of property files for image group presentation info
	 */
	public static final String LIST_FILE_EXT = "lst";

	/**
	 * Content key for presentation lists
	 */
	public static final String PRESENTATION_KEY = "presentation.";

	public static void debugOut(String msg) 
	{
		Debug.debugOut("IGFM: " + msg, 2);
	}

	public static void debugOut(String msg, int debugLvl) 
	{
		Debug.debugOut("IGFM: " + msg, debugLvl);
	}
	
	/**
	 * Top level directory of the managed image group files.
	 */
	protected String imageGroupFilePath = null;

	public ImageGroupFileManager() 
	{
		this(IMAGE_GROUP_FILE_PATH, false);
	}
	
	/**
	 * @param	imageGroupFilePath - top level directory path.
	 * @param   createDirectories - whether the top level directory is created if it does not exist.
	 */
	public ImageGroupFileManager(String imageGroupFilePath, boolean createDirectories)
	{
		setGroupFilePath(imageGroupFilePath, createDirectories);
	}

	public boolean groupFilePathExists()
	{
		if (imageGroupFilePath != null)
			return (new File(imageGroupFilePath).exists());
		else
			return false;
	}

	public String getGroupFilePath()
	{
		return imageGroupFilePath;
	}

	public void setGroupFilePath(String imageGroupFilePath, boolean createDirectories)
	{
		this.imageGroupFilePath = imageGroupFilePath;
		if (this.imageGroupFilePath != null) {
			File f = new File(imageGroupFilePath);
			if( createDirectories && !f.exists() )
				f.mkdirs();
		}
	}

	/**
	 * Returns a <code>Vector</code> of image group file names from
	 * a specified directory.
	 *
	 */
	public Vector getImageGroupFileList(String userName, String shareName, int folderIndex)
	{  
		debugOut("in getImageGroupFileList().");

		Vector fileList = new Vector();
		String[] files = null;
		
		String loadPath = getDirectoryPath(userName, shareName, folderIndex);

		debugOut( "Retrieving available image group files for " + loadPath );
		File dirFile = new File( loadPath );
		//be sure directory path exists
		dirFile.mkdirs();
		
		// make a list of all image group files for this user/share	
		files = dirFile.list(this);
		if (files != null) {
			for(int x=0; x < files.length; x++) {
				// The lowercased name is stored, so on a case-sensitive file system the name may
				// not match the file on disk.
				String fn = files[x].toLowerCase();
				// Repeats the accept filter check.
				if (fn.endsWith(".grp")) 
					fileList.addElement(fn);			
			}
		}
		
		return fileList;
	}

	/**
	 * Returns a <code>Vector</code> of image group files from the specified directory.
	 *
	 */
	public Vector getImageGroupFileInfoList(String userName, String shareName, int folderIndex)
	{  
		debugOut("in getImageGroupFileInfoList().");

		Vector groups = new Vector();
		File[] files = null;
		
		String loadPath = getDirectoryPath(userName, shareName, folderIndex);

		debugOut( "Retrieving available image group files for " + loadPath );
		File dirFile = new File( loadPath );
		// be sure directory path exists
		dirFile.mkdirs();

		// make a list of all image group files for this user/share	
		files = dirFile.listFiles(this);
		for(int x=0; files != null && x < files.length; x++) {
			String fn = files[x].getName().toLowerCase();
			if (fn.endsWith(".grp")) 
				groups.addElement(files[x]);			
		}		
		
		return groups;
	}

	/**
	 * Returns the number of group files that a share has
	 *
	 * @param userName the user shared the folder.
	 * @param shareName the name of the shared folder.
	 * @return number of group files in the share folder and its sub folders.
	 */
	public int getGroupFileCountForShare(String userName, String shareName)
	{  
		int groupCount = 0;
		try {
			// Folder index 0 gives the share root, so the count covers every numbered subfolder
			// too.
			groupCount = getGroupFileCountForShare(getDirectoryPath(userName, shareName, 0));
			System.out.println("getGroupFileCountForShare - group: " + userName + " count: " + groupCount);
		} catch (IOException e) {}		
		return groupCount;
	}

	protected int getGroupFileCountForShare(String shareWithFolderToParseThrough)	throws IOException
    {  
		int groupFileCount = 0;		

		File dirFile = new File( shareWithFolderToParseThrough );		
		File[] files = dirFile.listFiles();			
		for(int x=0; files != null && x < files.length; x++) {
			if( files[x].isFile() &&
					files[x].canRead() ) {
				String fn = files[x].getName().toLowerCase();
				if (fn.endsWith(".grp")) 
					groupFileCount++;
			}
			else
			if( files[x].isDirectory() &&
					files[x].canRead() ) {
				// Recurses into every readable subdirectory, so count adds up over the whole tree.
				groupFileCount += getGroupFileCountForShare(files[x].getCanonicalPath());
			}				
		}
		
		return groupFileCount;
	}

	/**
	 * Returns true if an image group file is available, false
	 * if it could not be found.
	 *
	 * @param groupName user name 
	 * @param shareName share name
	 * @param groupFileName file name.
	 */
	public boolean doesImageGroupFileExist(String groupName, String shareName, int folderIndex, String groupFileName)
	{
		debugOut("in doesImageGroupFileExist().");

		// verify group file name passed in.  Must end in .grp
		String grpFile = groupFileName.toLowerCase();
		// Names are lowercased and ".grp" is added if missing, so "Foo" and "foo.GRP" refer to the
		// same file.
		if (!grpFile.endsWith(".grp")) {
			grpFile += ".grp";
		}
		
		String imageGroupFileDirPath = getFilePath(groupName, shareName, folderIndex, grpFile);

		debugOut("Finding file at " + imageGroupFileDirPath);				
		
		File gf = new File(imageGroupFileDirPath);		
		
		return gf.exists();
	}

	/**
	 * Returns an <code>ImageGroupFile</code> from the user's directory or <code>null</code> if unavailable.
	 *
	 * @param groupName group name
	 * @param groupFileName file name
	 */
	public ImageGroupFile getImageGroupFile(String groupName, String shareName, int folderIndex, String groupFileName)
	{
		debugOut("in getImageGroupFile().");

		// local vars	
		ImageGroupFile group = null;

		// verify group file name passed in.  Must end in .grp
		String grpFile = groupFileName.toLowerCase();
		if (!grpFile.endsWith(".grp")) {
			grpFile += ".grp";
		}
		
		String imageGroupFileDirPath = getFilePath(groupName, shareName, folderIndex, grpFile);

		debugOut("Finding file at " + imageGroupFileDirPath);				
		
		File gf = new File(imageGroupFileDirPath);		

		if (gf.exists()) {
			// load the group file and return it 

			FileInputStream fis = null;
			ObjectInputStream ois = null;

			try {
				fis = new FileInputStream(gf);
				ois = new InsightPkgSetterInputStream(fis);
				// Any read or cast failure is logged and null is returned, the same as a missing
				// file.
				group = (ImageGroupFile)ois.readObject();

				ois.close();
				fis.close();
			} catch (Exception ex) {
				debugOut("Exception in getImageGroupFile(): "+ex);
			} finally {
				// ensure all streams are closed
				try {
					if ( fis != null ) 
						fis.close();
					if ( ois != null ) 
						ois.close();
				} catch ( IOException ioe ) {}
			}


		}

		return group;
	}

	/**
	 * Return presentations names for <code>groupFileName</code>.
	 *
	 * @param userName the user shared the folder.
	 * @param shareName the name of the shared folder.
	 * @param folderIndex the index into the shared folder.
	 * @param groupFileName the name of the image group file.
	 * @return <code>List</code> of presentation names associated with <code>groupFileName</code>
	 */
	public List getPresentationNames(String userName, String shareName, int folderIndex, String groupFileName)
	{ 	
		List ret = new Vector(0);

		// try to read the associated property file 
		EnhancedProperties pf = getPropertyFile(userName, shareName, folderIndex, groupFileName);
		
		// if the file does not exist, get building and save it.
		if (pf == null)	{
			debugOut("Creating IGF property file.");
			ImageGroupFile igf = getImageGroupFile(userName, shareName, folderIndex, groupFileName);
			if (igf != null)
				pf = savePropertyFile(userName, shareName, folderIndex, igf);						
		} else
			debugOut("IGF property file found.");
		
		// build up the ret
		if (pf != null) {
			int ix = 0;
			String pn = null;
			// Keys are read as presentation.0, presentation.1, and so on until the first missing
			// or empty value, so a gap ends the list.
			while (InsightUtilities.isNonEmpty(pn = pf.getProperty(PRESENTATION_KEY+ix++))) 
				ret.add(pn);		
		}
		
		return ret;
	}

	/**
	 * Return the specified presentation from the file.
	 *
	 * @param userName the user shared the folder.
	 * @param shareName the name of the shared folder.
	 * @param folderIndex the index into the shared folder.
	 * @param groupFileName the name of the image group file.
	 * @param presentationName the presentation to get.
	 * @return the presentation, or <code>null</code> if it is not available.
	 */
	public ImageSeries getPresentation(String userName, String shareName, int folderIndex, String groupFileName, String presentationName)
   	{
		ImageSeries ret = null;

		if (InsightUtilities.isNonEmpty(presentationName)) {
			
			ImageGroupFile igf = getImageGroupFile(userName, shareName, folderIndex, groupFileName);
				
			if (igf != null) 
				ret = igf.getImageSeries(presentationName);			
			
		}
		return ret;
	}

	/**
	 * Saves an <code>ImageGroupFile</code> to the user's directory.
	 *
	 * @param groupName group name
	 * @param shareName name of share 
	 * @param folderIndex index for folder for share 
	 * @param igFile ImageGroupFile object to save to disk
	 * @param allowOverwrite true if the igFile is allowed to overwrite 
	 * an existing group file.  If false, an existing file is only replaced
	 * when it has the same creator as igFile.
	 * @return true if the file exists after saving.
	 */
	public boolean saveImageGroupFile(String groupName, String shareName, int folderIndex, ImageGroupFile igFile, boolean allowOverwrite)
	{
		debugOut("in saveImageGroupFile().");      

		// verify group file name passed in.  Must end in .grp
		String grpFile = igFile.getGroupName().toLowerCase();
		if (!grpFile.endsWith(".grp")) {
			grpFile += ".grp";
		}
		
		String imageGroupFileDirPath = getFilePath(groupName, shareName, folderIndex, grpFile);

		// is the file already there?
		File df = new File(imageGroupFileDirPath);
		if (df.exists()) {
			if (allowOverwrite) {
				// The old file is replaced only after the new one has been written completely.
			} else {
				// overwrite only allowed for same user
				ImageGroupFile igf = getImageGroupFile(groupName, shareName, folderIndex, grpFile);
				// Without overwrite, the existing file is replaced only when it reads back and has
				// the same creator; an unreadable file blocks the save.
				if (igf != null && igf.hasSameCreator(igFile)) {				
					// replaced below once the new file is written
				} else 
					return false;
			}
		} else {
			// need to make the directory for this
			String groupDirPath = getDirectoryPath(groupName, shareName, folderIndex);
												   
			File gDirFile = new File(groupDirPath);
			gDirFile.mkdirs();
		}
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;		
		File tf = new File(imageGroupFileDirPath + ".tmp");
		File bf = new File(imageGroupFileDirPath + ".bak");

		try {
			fos = new FileOutputStream(tf);		
			oos = InsightPkgRemoverOutputStream.getInstance(fos);						
			// trimToSize runs on the caller's object before it is written.
			igFile.trimToSize();
			oos.writeObject(igFile);
			oos.close();
			fos.close();

			bf.delete();
			if (df.exists() && !df.renameTo(bf))
				throw new IOException("could not move " + df);
			if (!tf.renameTo(df)) {
				bf.renameTo(df);
				throw new IOException("could not rename " + tf);
			}
			bf.delete();

			// create the  associated property file 
			savePropertyFile(groupName, shareName, folderIndex, igFile);			
		} catch (Exception ex) {
			debugOut("Exception in saveImageGroupFile(): "+ex); 
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e1) {}
			tf.delete();
		}

		// Success is judged by the file existing afterwards.
		return df.exists();
	}

	/**
	 * Delete the image group with the given fileName. Unless <code>overwrite</code> is set,
	 * the file is only deleted if it was created by the given user.
	 */
	public boolean deleteImageGroupFile(String userName, String userId, String groupName, String shareName, int folderIndex, String groupFileName, boolean overwrite)
	{
		debugOut("in deleteImageGroupFile().");
		
		// verify group file name passed in.  Must end in .grp
		String grpFile = groupFileName.toLowerCase();
		if (!grpFile.endsWith(".grp")) {
			grpFile += ".grp";
		}
		
		String imageGroupFileDirPath = getFilePath(groupName, shareName, folderIndex, grpFile);

		debugOut("Finding file at " + imageGroupFileDirPath);				
		
		File gf = new File(imageGroupFileDirPath);
		// With overwrite set, deletion does not check the creator.
		if (gf.exists() && !overwrite) {
			// read the file to see if this user created it ...
			ImageGroupFile igf = getImageGroupFile(groupName, shareName, folderIndex, grpFile);
			if (igf == null || !igf.hasSameCreator(userName, userId))
				return false;
		}
		
		boolean retVal = gf.delete();

		if (retVal)
			debugOut(imageGroupFileDirPath+" successfully deleted.");
		else
			debugOut(imageGroupFileDirPath+" not deleted.");

		// kill the property file
		deletePropertyFile(groupName, shareName, folderIndex, groupFileName);
		
		return retVal;
	}

	/**
	 * Try to return the EnhancedProperties object with the presentation list.  Will be <code>null</code> 
	 * if there is any problem loading the file.
	 */
	public EnhancedProperties getPropertyFile(String userName, String shareName, int folderIndex, String groupFileName)
	{
		EnhancedProperties ret = null;

		if (InsightUtilities.isNonEmpty(groupFileName)) {
			
			String fp = getPropertyFilePath(userName, shareName, folderIndex, groupFileName) ;
			ret = InsightUtilities.getEnhancedProperties( fp );			
		}

		return ret;
	}

	/**
	 * Saves the list of presentations associated with the given ImageGroupFile
	 */
	public EnhancedProperties savePropertyFile(String userName, String shareName, int folderIndex, ImageGroupFile igf)
	{
		EnhancedProperties ret = null;
		
		if (igf != null) {		
			String fp = getPropertyFilePath(userName, shareName, folderIndex, igf.getGroupName()) ;						
			File pf = new File(fp);
			if (pf.exists()) {
				pf.delete();			
			} else {
				// need to make the directory for this
				String groupDirPath = getDirectoryPath(userName, shareName, folderIndex);
				File gDirFile = new File(groupDirPath);
				gDirFile.mkdirs();
			}
				
			ret = new EnhancedProperties();			
			List pList = igf.getImageSerieses();					
			for (int inx=0; pList != null && inx < pList.size() ; inx++) 
				ret.setProperty(PRESENTATION_KEY+inx, ((ImageSeries)pList.get(inx)).getSeriesName());			

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(pf);
				ret.store(fos, "Group File "+igf.getGroupName()+" Content Listing");
				fos.close();
			} catch (Exception ex) {
				debugOut("Exception in savePropertyFile(): "+ex); 
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (IOException e1) {}
			}
		}
		
		return ret;		
	}

	/**
	 * Destroy cached data of group and its presentation names
	 */
	protected void deletePropertyFile(String userName, String shareName, int folderIndex, String groupFileName)
	{ 
		debugOut("in deletePropertyFile().");      		
		// try to find and delete any prop file		
		if (InsightUtilities.isNonEmpty(groupFileName)) {
			try {
				String pfp = getPropertyFilePath(userName, shareName, folderIndex, groupFileName);
				if (InsightUtilities.isNonEmpty(pfp))
					new File(pfp).delete();
			} catch(Exception ignore){}
		}
	}

	protected String getDirectoryPath(String userName, String shareName, int folderIndex)
	{
		// For example, root "Image-Group-Files", user "u", share "s" and index 3 give
		// Image-Group-Files/u-s/3/ with the platform separator; index 0 gives
		// Image-Group-Files/u-s/.
		return imageGroupFilePath+File.separator+
			InsightUtilities.cleanFilename(userName,true)+"-"+
			InsightUtilities.cleanFilename(shareName,true)+File.separator +
                                computeFolderPath(folderIndex);
	}

	protected String computeFolderPath(int folderIndex)
	{		
		// Index 0 adds no subfolder; any other index, including a negative one, becomes a numbered
		// subdirectory.
		return (folderIndex == 0) ? "" : ""+folderIndex+File.separator;
	}

	protected String getFilePath(String userName, String shareName, int folderIndex, String groupFileName)
	{
		return getDirectoryPath(userName, shareName, folderIndex)+
			InsightUtilities.cleanFilename(groupFileName);
	}

	protected String getPropertyFilePath(String userName, String shareName, int folderIndex, String groupFileName)
	{
		// Swaps ".grp" for ".lst", so "a.grp", "A.GRP" and "a" all map to "a.lst" in the same
		// directory.
		String filePropName = groupFileName.toLowerCase();
		if (filePropName.endsWith(".grp"))
			filePropName = filePropName.substring(0, filePropName.lastIndexOf(".grp"));
		if (!filePropName.endsWith(".lst"))
			filePropName += ".lst";
		
		return getFilePath(userName, shareName, folderIndex, filePropName);
	}

	/**
	 * Accepts only image group file names.
	 */
	public boolean accept(File dir, String fileName) 
	{
	      return (fileName != null && fileName.toLowerCase().endsWith(".grp")); 
	}


}
