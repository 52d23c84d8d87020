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
 * Keeps ImageGroupFiles as serialized objects under a root directory, one subdirectory per
 * userGroup-codeKey pair plus an optional numbered folder. A ".lst" property file beside each
 * ".grp" file lists its series names. The class is its own FilenameFilter, accepting ".grp" names
 * in any case.
 */
public class ImageGroupFileManager implements FilenameFilter
{
	public static final String IMAGE_GROUP_FILE_PATH = "Image-Group-Files";
	public static final String IMAGE_GROUP_FILE_EXT = "grp";
	public static final String LIST_FILE_EXT = "lst";
	public static final String PRESENTATION_KEY = "presentation.";

///////////////////////////////////////////////////////////////////////////////////////////////////
//                                             Debug output
//  IGFM class specific code:
public static void debugOut(String message)
{
	Debug.debugOut("IGFM: " + message, 2);
}

public static void debugOut(String msg, int minDebugLevel)
{
	Debug.debugOut("IGFM: " + msg, minDebugLevel);
}

///////////////////////////////////////////////////////////////////////////////////////////////////

	protected String imageGroupFilePath = null;


///////////////////////////////////////////////////////////////////////////////////////////////////
//                                 Constructors
//

	public ImageGroupFileManager()
	{
		// The default path is relative to the working directory and is not created here.
		this(IMAGE_GROUP_FILE_PATH, false);
	}

	public ImageGroupFileManager( String path, boolean mkDirs )
	{
		setGroupFilePath(path, mkDirs);
	}

///////////////////////////////////////////////////////////////////////////////////////////////////
//                                 General Methods
//

	public boolean groupFilePathExists()
	{
		if(imageGroupFilePath != null) return new File(imageGroupFilePath).exists();
		return false;
	}

	public String getGroupFilePath() { return imageGroupFilePath; }

	public void setGroupFilePath( String path, boolean mkDirs )
	{
		// A null path is stored as given and nothing is created; groupFilePathExists then reports
		// false.
		imageGroupFilePath = path;
		if(imageGroupFilePath != null)
		{
			 File groupFilePath = new File(imageGroupFilePath);
			 if(mkDirs == true && groupFilePath.exists() == false) groupFilePath.mkdirs();
		}
	}

	public Vector getImageGroupFileList( String userGroup, String codeKey, int folderID )
	{
		debugOut("in getImageGroupFileList().");
		Vector groupFilenames = new Vector();
		String path = getDirectoryPath(userGroup, codeKey, folderID);
		debugOut("Retrieving available image group files for " + path);
		File igfPath = new File(path);
		igfPath.mkdirs();  // if path already exists, this has no effect
		// Names come back lower-cased, so "Trip.GRP" is returned as "trip.grp".
		String[] groups = igfPath.list(this);
		if(groups != null)
		{
			for(int i=0; i<groups.length; i++)
			{
				String filename = groups[i].toLowerCase();
				if(filename.endsWith("." + IMAGE_GROUP_FILE_EXT))
					groupFilenames.addElement(filename);
			}
		}
		return groupFilenames;
	}

	public Vector getImageGroupFileInfoList( String userGroup, String codeKey, int folderID )
	{
		debugOut("in getImageGroupFileInfoList().");
		Vector groupFiles = new Vector();
		String path = getDirectoryPath(userGroup, codeKey, folderID);
		debugOut("Retrieving available image group files for " + path);
		File igfPath = new File(path);
		igfPath.mkdirs();  // if path already exists, this has no effect
		File[] groups = igfPath.listFiles(this);
		for(int i=0; groups != null && i < groups.length; i++)
		{
			String filename = groups[i].getName().toLowerCase();
			if(filename.endsWith("." + IMAGE_GROUP_FILE_EXT)) groupFiles.addElement(groups[i]);
		}
		return groupFiles;
	}

	/**
	 * Counting starts at folder 0 and recurses, so every numbered folder is included. An
	 * IOException anywhere leaves the count at 0.
	 */
	public int getGroupFileCountForShare( String userGroup, String codeKey )
	{
		int count = 0;

		try
		{
			String path = getDirectoryPath(userGroup, codeKey, 0);
			count = getGroupFileCountForShare(path);

			System.out.println("getGroupFileCountForShare - group: " + userGroup + " count: " + count);
		}
		catch (IOException ioe)
		{
		}

		return count;
	}

	/**
	 * Helper method to recurse through directory structure and count IGF files
	 *
	 * @param path directory to search
	 * @return number of readable IGF files below the directory
	 */
	protected int getGroupFileCountForShare(String path) throws IOException
	{
		int count = 0;
		File igfPath = new File(path);
		File[] subFiles = igfPath.listFiles();
		// Only readable files and readable directories are counted or entered. A missing or
		// unreadable path gives 0.
		for(int ix=0; subFiles != null && ix < subFiles.length; ix++)
		{
			if (subFiles[ix].isFile() && subFiles[ix].canRead())
			{
				String filename = subFiles[ix].getName().toLowerCase();
				if(filename.endsWith("." + IMAGE_GROUP_FILE_EXT))
					count++;
			}
			else if (subFiles[ix].isDirectory() && subFiles[ix].canRead())
			{
				count += getGroupFileCountForShare(subFiles[ix].getCanonicalPath());
			}
		}

		return count;
	}

	public boolean doesImageGroupFileExist( String userGroup, String codeKey, int folderID, String igfName )
	{
		debugOut("in doesImageGroupFileExist().");
		// The name is lower-cased and ".grp" is appended if missing, so "Trip" and "TRIP.grp"
		// refer to the same file "trip.grp".
		String filename = igfName.toLowerCase();
		if(!filename.endsWith("." + IMAGE_GROUP_FILE_EXT))
			filename += "." + IMAGE_GROUP_FILE_EXT;
		String path = getFilePath(userGroup, codeKey, folderID, filename);
		debugOut("Finding file at " + path);
		File aFile = new File(path);
		return aFile.exists();
	}

	public ImageGroupFile getImageGroupFile( String userGroup, String codeKey, int folderID, String igfName )
	{
		debugOut("in getImageGroupFile().");
		ImageGroupFile igf = null;
		String filename = igfName.toLowerCase();
		if(!filename.endsWith("." + IMAGE_GROUP_FILE_EXT))
			filename += "." + IMAGE_GROUP_FILE_EXT;
		String path = getFilePath(userGroup, codeKey, folderID, filename);
		debugOut("Finding file at " + path);
		File aFile = new File(path);
		if(aFile.exists())
		{
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try
			{
				fis = new FileInputStream(aFile);
				// Files are written through InsightPkgRemoverOutputStream in saveImageGroupFile
				// and read back through this stream.
				ois = new InsightPkgSetterInputStream(fis);
				igf = (ImageGroupFile) ois.readObject();
				ois.close();
				fis.close();
			}
			catch(Exception exc)
			{
				// Any read or cast failure yields null, so callers can't tell a missing file from
				// an unreadable one.
				debugOut("Exception in getImageGroupFile(): " + exc);
			}
			finally
			{
				try {
					if (fis != null)
						fis.close();
					if (ois != null)
						ois.close();
				} catch (IOException ex) {}
			}
		}
		return igf;
	}

	/**
	 * Obtains a list of the names of the ImageSerieses inside the specified ImageGroupFile.  If the
	 * property file for the specified IGF is available the list is obtained from there.  Otherwise
	 * the corresponding IGF is obtained from disk and the names obtained from that.  If successful,
	 * a property file is always created from the IGF by this method.
	 */
	public List getPresentationNames( String userGroup, String codeKey, int folderID, String igfName )
	{
		// Stays empty when there is neither a property file nor a readable IGF.
		List presNames = new Vector(0);

			// try getting a property file with the presentation names
		EnhancedProperties props = getPropertyFile(userGroup, codeKey, folderID, igfName);

			// if not there, create one from the ImageGroupFile
		if(props == null)
		{
			debugOut("Creating IGF property file.");
			ImageGroupFile igf = getImageGroupFile(userGroup, codeKey, folderID, igfName);
			if(igf != null)
			{
				props = savePropertyFile(userGroup, codeKey, folderID, igf);
			}
		}
		else
		{
			debugOut("IGF property file found.");
		}

		if(props != null)
		{
			String name = null;
			// Names are read from presentation.0 upward and stop at the first missing or empty
			// value, so a gap hides every later entry.
			for(int i=0; InsightUtilities.isNonEmpty(name = props.getProperty(PRESENTATION_KEY + i)); i++)
			{
				presNames.add(name);
			}
		}
		return presNames;
	}

	/**
	 * Returns the ImageSeries object of the specified name from the specified IGF file.
	 */
	public ImageSeries getPresentation( String userGroup, String codeKey, int folderID, String igfName, String presName )
	{
		ImageSeries presentation = null;

		if(InsightUtilities.isNonEmpty(presName))
		{
			ImageGroupFile igf = getImageGroupFile(userGroup, codeKey, folderID, igfName);
			if(igf != null)
			{
				presentation = igf.getImageSeries(presName);
			}
		}
		return presentation;
	}

	public boolean saveImageGroupFile( String userGroup, String codeKey, int folderID, ImageGroupFile igf, boolean deletePriv )
	{
		debugOut("in saveImageGroupFile().");
		// Overwrite rules: with deletePriv an existing file is always replaced. Otherwise its
		// creator must match igf, and an existing file that can't be read counts as someone
		// else's, so the method returns false.
		String filename = igf.getGroupName().toLowerCase();
		if(!filename.endsWith("." + IMAGE_GROUP_FILE_EXT))
			filename += "." + IMAGE_GROUP_FILE_EXT;
		String path = getFilePath(userGroup, codeKey, folderID, filename);
		File aFile = new File(path);
		if(aFile.exists())
		{
			if(deletePriv)
			{
				aFile.delete();  // an administrator is allowed to replace a file without authorization
			}
			else
			{
				ImageGroupFile currentIgf = getImageGroupFile(userGroup, codeKey, folderID, filename);
				if(currentIgf != null && currentIgf.hasSameCreator(igf))
				{
					// The old file is deleted before the new one is written, so a failed write
					// leaves no file and returns false.
					aFile.delete();   // overwrite with the new file
				}
				else
					return false;   // created by someone else
			}
		}
		else
		{
			String directoryPath = getDirectoryPath(userGroup, codeKey, folderID);
			File directory = new File(directoryPath);
			directory.mkdirs();   // if it already exists, nothing happens
		}

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(aFile);
			ObjectOutputStream oos = InsightPkgRemoverOutputStream.getInstance(fos);
			igf.trimToSize();
			oos.writeObject(igf);
			oos.close();
			fos.close();
			// The property file is rewritten on every save so getPresentationNames sees the new
			// series list. A failure there is only logged.
			savePropertyFile(userGroup, codeKey, folderID, igf);
		}
		catch(Exception exc)
		{
			debugOut("Exception in saveImageGroupFile(): " + exc);
			return false;
		}
		finally
		{
			try {
				if (fos != null)
					fos.close();
			} catch (IOException ex) {}
		}
		// The result is whether the file exists after writing.
		return aFile.exists();
	}

	/**
	 * Deletes the specified IGF file from disk.
	 *
	 * @param name      name of the user making the request
	 * @param password  password of the user making the request
	 * @param userGroup data group of the request
	 * @param codeKey   skin of the request
	 * @param folderID  folder from which we're deleting
	 * @param igfName   name of the file to delete
	 * @param deletePriv  if true, the file will be deleted even though it wasn't created by the
	 *                    the user making the request.
	 * @return true if the specified file was deleted, false if it wasn't
	 */
	public boolean deleteImageGroupFile( String name, String password, String userGroup, String codeKey, int folderID, String igfName, boolean deletePriv )
	{
		debugOut("in deleteImageGroupFile().");
		String filename = igfName.toLowerCase();
		if(!filename.endsWith("." + IMAGE_GROUP_FILE_EXT))
			filename += "." + IMAGE_GROUP_FILE_EXT;
		String path = getFilePath(userGroup, codeKey, folderID, filename);
		debugOut("Finding file at " + path);
		File aFile = new File(path);
		// Deletion is allowed when the file is missing or deletePriv is set. Otherwise the stored
		// creator must match name and password.
		if(aFile.exists() == false || deletePriv == true)
		{
			// ok to delete
		}
		else
		{
			ImageGroupFile currentIgf = getImageGroupFile(userGroup, codeKey, folderID, filename);
			if(currentIgf != null && currentIgf.hasSameCreator(name, password))
			{
				// ok to delete
			}
			else
				return false;   // created by someone else -> don't delete
		}

		boolean deleted = aFile.delete();
		if(deleted)
		{
			debugOut(path + " successfully deleted.");
		}
		else
		{
			debugOut(path + " not deleted.");
		}
		// The property file is removed whenever deletion was allowed, even if the ".grp" file was
		// missing or its delete failed.
		deletePropertyFile(userGroup, codeKey, folderID, igfName);
		return deleted;
	}

	/**
	 * Returns an EnhancedProperties object initialized from the property file corresponding
	 * to the given IGF name.  Returns null if the appropriate file can't be found or if there is a
	 * problem reading the file.
	 */
	public EnhancedProperties getPropertyFile (String userGroup, String codeKey, int folderID, String igfName)
	{
		if(InsightUtilities.isNonEmpty(igfName))
		{
			return InsightUtilities.getEnhancedProperties(getPropertyFilePath(userGroup, codeKey, folderID, igfName));
		}
		return null;
	}

	/**
	 * Creates and saves locally to disk a property file associated with the specified image
	 * group file.  The properties contain the names of the imageSerieses that make up the
	 * given image group file.
	 */
	public EnhancedProperties savePropertyFile (String userGroup, String codeKey, int folderID, ImageGroupFile igf)
	{
		if(igf != null)
		{
				// get info for the file
			String path = getPropertyFilePath(userGroup, codeKey, folderID, igf.getGroupName());
			// An existing property file is deleted before writing. If the write then fails, the
			// returned props still hold the names but no file remains, so the next lookup rebuilds
			// it.
			File aFile = new File(path);
			if(aFile.exists()){
				aFile.delete();
			}else{
				String directoryPath = getDirectoryPath(userGroup, codeKey, folderID);
				File directory = new File(directoryPath);
				directory.mkdirs();   // if it already exists, nothing happens
			}

				// put the imageSeries names from the IGF into the property object
			EnhancedProperties props = new EnhancedProperties();
			List serieses = igf.getImageSerieses();
			for(int i=0; serieses != null && i < serieses.size(); i++)
			{
				// The key index is the series' position in the list: presentation.0 is the first
				// series.
				props.setProperty(PRESENTATION_KEY + i, ((ImageSeries)serieses.get(i)).getSeriesName());
			}

				// write the property object out to a file
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(aFile);
				props.store(fos, ("Group File " + igf.getGroupName() + " Content Listing"));
				fos.close();
			}
			catch(Exception exc)
			{
				debugOut("Exception in savePropertyFile(): " + exc);
			}
			finally
			{
				try
				{
					if(fos != null)
					{
						fos.close();
					}
				}
				catch(IOException e)
				{
				}
			}
			return props;
		}
		return null;
	}

	/**
	 * Deletes the property file associated with the specified image group file.
	 */
	protected void deletePropertyFile(String userGroup, String codeKey, int folderID, String igfName)
	{
		debugOut("in deletePropertyFile().");

		if(InsightUtilities.isNonEmpty(igfName))
		{
			  // errors are ignored--we're just going to delete the file if we can find it
			try
			{
				String filepath = getPropertyFilePath(userGroup, codeKey, folderID, igfName);
				if(InsightUtilities.isNonEmpty(filepath))
				{
					new File(filepath).delete();
				}
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Returns the path to the directory where user "folders" are represented.  This
	 * includes the appropriate subdirectories for the given dataGroup, collectionKey, and
	 * folderID.
	 */
	protected String getDirectoryPath (String userGroup, String codeKey, int folderID)
	{
		// The result always ends with a separator. Assuming cleanFilename leaves the names
		// unchanged, root "Image-Group-Files", group "arts", key "main" and folder 12 give
		// "Image-Group-Files/arts-main/12/" on Unix, and folder 0 gives
		// "Image-Group-Files/arts-main/".
		return	imageGroupFilePath + File.separator +
				InsightUtilities.cleanFilename(userGroup, true) + "-" +
				InsightUtilities.cleanFilename(codeKey, true) + File.separator + computeFolderPath(folderID);
	}

	/**
	 * Creates the given folderID into a standard path segment.
	 */
	protected String computeFolderPath (int folderID)
	{
		// Folder 0 means the top-level directory; any other value becomes its own subdirectory.
		return (folderID == 0) ? ("") : (folderID + File.separator);
	}

	/**
	 * Returns the pathname to the specified ImageGroupFile.
	 */
	protected String getFilePath (String userGroup, String codeKey, int folderID, String igfName)
	{
		return getDirectoryPath(userGroup, codeKey, folderID) + InsightUtilities.cleanFilename(igfName);
	}

	/**
	 * Returns the pathname to the property file associated with the specified ImageGroupFile.
	 */
	protected String getPropertyFilePath (String userGroup, String codeKey, int folderID, String igfName)
	{
		// "Trip.grp" and "Trip" both map to "trip.lst". Only the final ".grp" is removed.
		String filename = igfName.toLowerCase();
		if(filename.endsWith("." + IMAGE_GROUP_FILE_EXT))
		{
			filename = filename.substring(0, filename.lastIndexOf("." + IMAGE_GROUP_FILE_EXT));
		}

		if(!filename.endsWith("." + LIST_FILE_EXT))
			filename += "." + LIST_FILE_EXT;

		return getFilePath(userGroup, codeKey, folderID, filename);
	}

	public boolean accept(File dir, String name)
	{
		return (name != null) && (name.toLowerCase().endsWith("." + IMAGE_GROUP_FILE_EXT));
	}
}
