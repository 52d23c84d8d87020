package com.talrabex.insight.server.theme;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.awt.MediaTracker;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

/**
* Offers a thread safe means of interfacing with the file system to retrieve and store
* theme meta data files and images.
*/
public class ThemeFileManager
{
	public static final String COMPONENT_NAME = "ThemeFileManager";
	public static final String COMPONENT_CODE = "TFM";

	public static final String THEMEFILE_NAME = "collection";
	public static final String THEMEFILE_EXT = "thm";

	// a lock to prevent simultaneous access to any theme file
	private static final Object THEME_FILE_LOCK = new Object();

	/**
	* Prints debug output with the components code
	* @param output	The string to print.
	*/
	public static void debugOut(String output)	{ debugOut(output, 3); }

	/**
	* Prints debug output with the components code
	* @param output	The string to print.
	* @param level	The <code>Debug</code> level of the output.
	*/
	public static void debugOut(String output, int level)
		{ Debug.debugOut(COMPONENT_CODE + ": " + output, level); }

	/**
	* Creates and returns a string representing the collection key that can be used in naming
	* directories for collection specific files.
	*/
	public static String getCollectionHeader(CollectionKey key)
	{
		// The triplet names both the theme directory and the URL path, so getDirectoryPath and
		// getThemeURL stay in step.
		return CoreUtilities.constructTripletText(
			key.getInstitutionID(), key.getCollectionID(), key.getVCID());
	}

	/** The path to the root of the theme file base directory. */
	protected String themeFilePath = "";
	/** The URL to the root of the theme file base directory. */
	protected String themeFileURL  = "";

	/**
	* Constructs a new <code>ThemeFileManager</code> having the specified file path as the base
	* of the managed file system.
	* @param path	The path to the base directory where the theme meta data files and images
	* are stored on the server.
	* @param url	The url for accessing the files relative to the server - should contain a
	* value or be null.
	*/
	public ThemeFileManager(String path, String url)
	{
		if(path != null)
		{
			// A trailing separator is added so that paths built by plain concatenation stay inside
			// this base directory.
			if(!path.endsWith(File.separator)) { path += File.separator; }
			themeFilePath = path;
		}

		if(url != null)
		{
			// An empty URL stays empty and is not turned into a bare separator.
			if(!url.equals("") && !url.endsWith(File.separator)) { url += File.separator; }
			themeFileURL = url;
		}
	}

    /**
     * Retrieves information on the image of a theme file.  If a theme file can not be found
     * for the given collection, null is returned.
     * If it can be found, then the image is checked against the given CRC.  If the CRC's
     * match then null is returned.  If not then the bytes of the image are returned.
     * 
     * @param collectionKey key identifying the collction with the theme file for which to 
     * get image information
     * @param crc CRC of the image for which to retrieve information from.
     * @return a byte array of information about an image if the CRC's don't match.
     * @throws FileNotFoundException 
     */
    public byte[] getThemeFile(CollectionKey collectionKey, long crc) throws FileNotFoundException
    {
        synchronized(THEME_FILE_LOCK)
        {
            byte[] imageBytes = null;
            File themeFile = themeExists(collectionKey);
    
            if (themeFile != null)
            {
                ObjectInputStream in = null;
                try
                {
                    in = new ObjectInputStream(new FileInputStream(themeFile));
    
                    DefaultTheme theme  = (DefaultTheme)in.readObject();
                    in.close();
                    
                    // If the stored CRC already matches the caller's, null is returned without
                    // loading the image.
                    if (theme.getCRCValue() != crc)
                    {
                    	File themeImageFile = themeImageExists(collectionKey);
                    	// the theme may have no background image
                    	if (themeImageFile != null)
                    	{
	                        // ImageIcon(String) goes through the AWT Toolkit image cache by file
	                        // name. Flushing and re-creating the icon forces a fresh read of a
	                        // replaced file.
	                        ImageIcon imageIcon = new ImageIcon(themeImageFile.getCanonicalPath());
	                        imageIcon.getImage().flush();
	                        imageIcon = new ImageIcon(themeImageFile.getCanonicalPath());
	                        // The loop polls until loading finishes, fails or is aborted. An icon's
	                        // status never changes once built, and an interrupted load leaves it
	                        // loading, so the icon is built again until its load ends.
	                        while ((imageIcon.getImageLoadStatus() != MediaTracker.COMPLETE) && (imageIcon.getImageLoadStatus() != MediaTracker.ERRORED) && (imageIcon.getImageLoadStatus() != MediaTracker.ABORTED)) 
	                        { 
	                            try{ Thread.sleep(10);} catch(InterruptedException e) { }        
	                            imageIcon = new ImageIcon(themeImageFile.getCanonicalPath());
	                        }
	                        
	                        long newCRC = DefaultTheme.calculateThemeCRC(imageIcon);
	                        
	                        // Bytes are sent only when the image on disk differs from what the
	                        // caller holds. Otherwise null is returned.
	                        if (crc != newCRC)
	                        {
	    		                imageBytes = CoreUtilities.importFileBytes(themeImageFile);
	                        }
	                        //If the image has changed, update the CRC in the .thm file
	                        if (theme.getCRCValue() != newCRC)
	                        {
	                        	theme.setCRCValue(newCRC);
		                        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(themeFile));
		                        out.writeObject(theme);
		                        out.flush();
		                        out.close();
	                        }
                    	}
                    	else
                    	{
                    		debugOut("Unable to find background image for collection key " + collectionKey.toKeyString());
                    	}
                    }
                }
                catch (IOException e)
                {
                    debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(e));
                }
                catch (ClassNotFoundException e)
                {
                    debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(e));
                }
                finally
                {
                    if (in != null)
                    {
                        try { in.close(); } catch (IOException e) { }
                    }
                }
            }
            return imageBytes;
        }
    }

	/**
	   Saves theme files to the file system, perhaps overwriting what is already there, and
	   updates the theme info through the connector.
	   @param adminID The id passed on to the connector.
	   @param connector The component that updates the theme info.
	   @param key The collection for which we are saving a new theme.
	   @param theme The meta data for the theme.
	   @param themeBytes The zipped theme files to be extracted into the theme directory.
	   @return <code>true</code> if the theme and files could be saved, <code>false</code> if not.
	 */
	public boolean saveThemeFile(Integer adminID, TrinityConnector connector, CollectionKey key, DefaultTheme theme, byte[] themeBytes)
	{
		synchronized(THEME_FILE_LOCK)
		{
			boolean success = false;
			File directory = new File(getDirectoryPath(key));
			// create the directory if it doesn't exist
			if(!directory.exists())
			{
				// The mkdirs result is ignored; the exists check below decides the failure.
				directory.mkdirs();
				// if creating the directories fails, bail at this point
				if(!directory.exists())
				{
					debugOut("Unable to create theme directory:  " + directory);
					return success;
				}
			}

			ObjectOutputStream out = null;
			OutputStream zipOut = null;
			try
			{
				ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(themeBytes));
				
			    ZipEntry zipEntry;
			    int len;
			    String name, path;
			    byte[] buf = new byte[1024];
		
			    // An entry whose name ends in a separator is written to with a FileOutputStream
			    // like any other, and no subdirectories are created.
			    while ((zipEntry = zipIn.getNextEntry()) != null) {
	
			        name = zipEntry.getName();
			        path = directory + File.separator + name;

			        // skip entries that would be written outside the theme directory
			        if (!new File(path).getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
			            debugOut("Skipping zip entry outside theme directory:  " + name);
			            continue;
			        }
			        
			        // zipOut is reassigned for each entry, so the finally block closes only the
			        // last stream if an exception interrupts the copy.
			        zipOut = new FileOutputStream(path);
			
			        while ((len = zipIn.read(buf)) > 0) {
			            zipOut.write(buf, 0, len);
			        }
			        
			        zipOut.close();
			    }
			    
			    // The metadata file is written after the extracted files, into the same directory,
			    // as collection.thm.
			    File themeFile = new File(getThemeFilePath(key));
				out = new ObjectOutputStream(new FileOutputStream(themeFile));
				out.writeObject(theme);
				out.flush();
			
				// The result comes only from the connector; files already written stay on disk
				// when it returns false or throws.
				success = connector.updateThemeInfo (adminID, key, getThemeURL(key), theme);
			}
			catch (Exception e)
			{	
				debugOut( "Exception in saveThemeFile " + InsightUtilities.getStackTrace(e));
			}  

			// Always close file handles
			finally
			{
				if (out != null)
				{
					try { out.close(); } catch (IOException e) { }
				}

				if (zipOut != null)
				{
					try { zipOut.close(); } catch (IOException e) { }
				}
			}
	
			return success;
		}
	}

    /**
     * Deletes the theme file for the given collection.
     * @param collectionKey CollectionKey identifying the collection for which to
     * delete the theme
     * @return true if the theme file was deleted, false otherwise.
     */
    public boolean deleteTheme(CollectionKey collectionKey)
    {
        // only the theme file is deleted, the theme image is kept
        synchronized(THEME_FILE_LOCK)
        {
            debugOut("in deleteTheme().");
            boolean success = false;
    
            File themeFile = themeExists(collectionKey);
            if (themeFile != null)
            {
                // Only collection.thm is removed; insightbackground.jpg and any other extracted
                // files remain.
                success = themeFile.delete();
                if (success)
                {
                    debugOut(themeFile.getPath() + " successfully deleted.");
                }
                else
                {
                    debugOut(themeFile.getPath() + " not deleted.");
                }
    
            }
            return success;
        }
    }
	
	/**
	* Determines whether or not a theme meta data file exists at the location specified
	* by the collection key.
	* @param key	The collection key that is used to define the location of the file.
	* @return The file that corresponds to the theme if one exists or <code>null</code>
	* if no file can be found.
	*/
	public File themeExists(CollectionKey key)
	{
		synchronized(THEME_FILE_LOCK)
		{
			// Holding the static lock is reentrant, so the synchronized public methods can call
			// this safely.
			debugOut("in themeExists().");
			
			File theme = null;
			String filePath = getThemeFilePath(key);
			debugOut("Finding file at " + filePath);
			// see if this file is where it should be
			theme = new File(filePath);
			// Returns null rather than a File for a missing theme, and callers test for null.
			return(theme.exists() ? theme : null);
		}
	}
	
    /**
     * Determines whether or not the file for the theme image exists.
     * @param key CollectionKey identifying the collection for which to find the theme image.
     * @return file of the theme image if found, null otherwise
     */
    public File themeImageExists(CollectionKey key)
    {
        synchronized(THEME_FILE_LOCK)
        {
            debugOut("in themeImageExists().");
    
            File theme = null;
            String filePath = getThemeImageFilePath(key);
            debugOut("Finding file at " + filePath);
            // see if this file is where it should be
            theme = new File(filePath);
            return(theme.exists() ?
                    theme : null);
        }
    }
	
	/*
	 * Composes and returns a string representing the theme directory for a theme
	 * with a particular collection key.
	 * @param key	The key that this file manager uses to find the path for the meta data
	 * and images for a theme with this key.
	 * @return The file path where meta data and images should be stored.
	 */
	protected String getDirectoryPath(CollectionKey key)
	{
		String tripletText = getCollectionHeader(key);
		// The trailing separator lets callers append a file name directly.
		return themeFilePath + tripletText + File.separator;
	}

	/*
	 * Composes and returns a string representing the theme meta data file for a theme
	 * with a particular collection key.
	 * @param key	The key that this file manager uses to find the path of the meta data
	 * for a theme with this key.
	 */
	protected String getThemeFilePath(CollectionKey key)
	{
	    return getDirectoryPath(key) + THEMEFILE_NAME + "." +
			THEMEFILE_EXT;
	}

	/*
	 * Composes and returns a string representing the web url of the theme directory for a theme
	 * with a particular collection key.
	 * @param key	The key that this file manager uses to find the path for the meta data
	 * and images for a theme with this key.
	 * @return The file URL where meta data and images can be found.
	 */
	protected String getThemeURL(CollectionKey key)
	{
		String tripletText = getCollectionHeader(key);
		tripletText = themeFileURL + tripletText;
		// The URL uses forward slashes even when the platform separator is a backslash.
		tripletText = tripletText.replace( File.separatorChar, '/');
		return  tripletText + '/';
	}

	// the web url of the default base theme directory
	 public String getBrowserBaseThemeURL()
	 {
	     // PC-Default is a fixed directory beside the per-collection directories, so it does not
	     // depend on any collection key.
	     String url = themeFileURL + "PC-Default";
	     url = url.replace(File.separatorChar, '/');
	     return url + '/';
	 }

	/*
	 * Composes and returns a string representing the theme image file path
	 * @param key	The key that this file manager uses to find the path of the image
	 * for a theme with this key.
	 */
	protected String getThemeImageFilePath(CollectionKey key)
	{
            // The background image has a fixed name, so a saved zip must use this name for
            // getThemeFile to find it.
            return getDirectoryPath(key) + "insightbackground.jpg";
	}

}
