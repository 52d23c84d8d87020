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

public class ThemeFileManager {

	public final static String COMPONENT_NAME = "ThemeFileManager";
	public final static String COMPONENT_CODE = "TFM";

	// file info
	public final static String THEMEFILE_NAME = "collection";
	public final static String THEMEFILE_EXT = "thm";

	/**
	 * Static, so every instance shares one lock and all theme file reads and writes are
	 * serialized.
	 */
	private static final Object THEME_FILE_LOCK = new Object();

	public static void debugOut(String s) {
		debugOut(s, Debug.HIGH);
	}
	public static void debugOut(String s, int thisLevel) {
		Debug.debugOut(COMPONENT_CODE + ": "+s, thisLevel);
	}

	public static String getCollectionHeader(CollectionKey key)
	{
		return CoreUtilities.constructTripletText(key.getInstitutionID(),
				key.getCollectionID(), key.getVCID());
	}

	protected String themeFilePath = "";
	protected String themeFileURL = "";

	/**
	 * Gets the background image bytes for the given collection key when its CRC
	 * differs from the cached one, updating the stored theme CRC if needed.
	 * @param key
	 * @param checkCRC CRC of the image cached by the caller
	 * @return background image bytes, or null if the cached image is current
	 */
	public byte[] getThemeFile(CollectionKey key, long checkCRC)
	throws FileNotFoundException{
		synchronized(THEME_FILE_LOCK)
		{
			// Stays null when there is no theme file, no background image, no change, or an I/O or
			// class error.
			byte[] rc = null;
			File themeFile = themeExists(key);
			if(themeFile != null)
			{
				ObjectInputStream ois = null;
				try
				{
					ois = new ObjectInputStream(new FileInputStream(themeFile));

					DefaultTheme theme = (DefaultTheme)ois.readObject();
					ois.close();

					// The image is examined only when the stored CRC differs from the caller's, so
					// a matching CRC returns null without touching the image.
					if(theme.getCRCValue() != checkCRC)
					{
						File themeImageFile = themeImageExists(key);
						if(themeImageFile != null)
						{
							//This is to flush the cache.
							ImageIcon icon = new ImageIcon((themeImageFile.getCanonicalPath()));
							icon.getImage().flush();
							icon = new ImageIcon(themeImageFile.getCanonicalPath());
							// The CRC has to be taken from a fully loaded image, so this polls
							// every 10 ms until loading ends as complete, errored or aborted.
							while((icon.getImageLoadStatus() != MediaTracker.COMPLETE) && (icon.getImageLoadStatus() != MediaTracker.ERRORED) && (icon.getImageLoadStatus() != MediaTracker.ABORTED))
							{
								try
								{
									Thread.sleep(10);
								} catch (InterruptedException exc){}
								// An interrupted load leaves the icon loading for good, so build it again.
								icon = new ImageIcon(themeImageFile.getCanonicalPath());
							}
							long imageFileCRC = DefaultTheme.calculateThemeCRC(icon);
							// Bytes are sent only when the image on disk differs from the caller's
							// copy; otherwise rc stays null.
							if((checkCRC != imageFileCRC))
								rc = CoreUtilities.importFileBytes(themeImageFile);
	
							// Storing the image's own CRC means a later call with that CRC returns
							// null at the check above without loading the image.
							if(theme.getCRCValue() != imageFileCRC)
							{
								theme.setCRCValue(imageFileCRC);
								ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(themeFile));
								oos.writeObject(theme);
								oos.flush();
								oos.close();
							}
						} else {
							debugOut("Unable to find background image for collection key " + key.toKeyString());
						}


					}
				}
				catch (IOException exc)
				{
					debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(exc));
				}
				catch (ClassNotFoundException exc)
				{
					debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(exc));
				}
				finally
				{
					if(ois != null)
					{
						try
						{
							ois.close();
						}catch(IOException exc){}
					}
				}
			}
			return rc;
		}
	}

	/**
	 * Saves the theme file and its images, then updates the theme info in the backend.
	 * @param uniqueCollectionID - unique DB ID for collection
	 * @param connector - backend connector
	 * @param key - collection key
	 * @param theme - theme to save
	 * @param imageFiles - zipped theme images
	 * @return - true if successful
	 */
	public boolean saveThemeFile(Integer uniqueCollectionID, TrinityConnector connector,
		CollectionKey key, DefaultTheme theme, byte[] imageFiles)
	{
		synchronized(THEME_FILE_LOCK)
		{

			boolean rc = false;

			File themeDir = new File(getDirectoryPath(key));
			if (!themeDir.exists()) {
				themeDir.mkdirs();
				// mkdirs' result is not used; existence is checked again instead.
				if (!themeDir.exists()) {
					debugOut("Unable to create theme directory:  " + themeDir);
					return false;
				}
			}

			ObjectOutputStream themeOutputStream = null;
			OutputStream imageOutputStream = null;
			try {
				//unzip imageFiles
				ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(imageFiles));
				ZipEntry entry = null;
				String outFilename;
				while ( (entry = in.getNextEntry()) != null) { // Open the ZipFile for reading
					outFilename = themeDir + File.separator + entry.getName();
					// skip entries that would be written outside the theme directory
					if (!new File(outFilename).getCanonicalPath().startsWith(
							themeDir.getCanonicalPath() + File.separator)) {
						debugOut("Skipping zip entry outside theme directory: " + entry.getName());
						continue;
					}
					// An existing file with the same name is overwritten.
					imageOutputStream = new FileOutputStream(outFilename);

					byte[] buf = new byte[ 1024 ]; // Transfer bytes from the ZIP file to the output file
					int len;
					while ( (len = in.read(buf)) > 0)
					{
						imageOutputStream.write(buf, 0, len);
					}
					imageOutputStream.close();
				}

				// The theme file is written only after every image has been unpacked, and the
				// backend is updated last, so any exception before that leaves rc false.
				File themeFile = new File(getThemeFilePath(key));

				themeOutputStream = new ObjectOutputStream(
					new FileOutputStream(themeFile));
				themeOutputStream.writeObject(theme);
				themeOutputStream.flush();

				// The result reflects only the backend update; the files are already written by
				// this point.
				rc = connector.updateThemeInfo(uniqueCollectionID, key,
					getThemeURL(key), theme);

			} catch (Exception exc) {
				debugOut("Exception in saveThemeFile " + InsightUtilities.getStackTrace(exc));
			} finally {
				if (themeOutputStream != null) {
					try {
						themeOutputStream.close();
					} catch(IOException exc){}
				}
				if (imageOutputStream != null) {
					try {
						imageOutputStream.close();
					} catch(IOException exc){}
				}

			}

			return rc;
		}
	}

	/**
	 * Deletes specified Collection Key <code>.thm</code> File from server
	 * @param key of collection being deleted
	 * @return true if file successfully deleted
	 */
	public boolean deleteTheme(CollectionKey key)
	{
		synchronized(THEME_FILE_LOCK)
		{
			debugOut("in deleteTheme().");
			boolean deleted = false;
			File aFile = themeExists(key);
			if (aFile != null)
			{
				deleted = aFile.delete();
				if (deleted)
				{
					debugOut(aFile.getPath() + " successfully deleted.");
				}
				else
				{
					debugOut(aFile.getPath() + " not deleted.");
				}
			}

			return deleted;
		}
	}

	/**
	 * Checks to see if <code>.thm</code> file exists
	 * @return File if it exists, null otherwise
	 */
	public File themeExists(CollectionKey key)
	{
		synchronized(THEME_FILE_LOCK)
		{
			debugOut("in themeExists().");
			String path = getThemeFilePath(key);
			debugOut("Finding file at " + path);
			File aFile = new File(path);
			return aFile.exists() ? aFile : null;
		}
	}

	/**
	 * Checks to see if background image exists
	 * @param key being looked for
	 * @return File if it exists, null otherwise
	 */
	public File themeImageExists(CollectionKey key)
	{
		synchronized(THEME_FILE_LOCK)
		{
			debugOut("in themeImageExists().");
			String path = getThemeImageFilePath(key);
			debugOut("Finding file at " + path);
			File aFile = new File(path);
			return aFile.exists() ? aFile : null;
		}
	}



	public ThemeFileManager(String filePath, String fileURL)
	{
		if(filePath != null)
		{
			// A trailing separator is added so the directory paths can be built by plain
			// concatenation; a null path leaves it "".
			if(!filePath.endsWith(File.separator))
				filePath += File.separator;
			this.themeFilePath = filePath;
		}

		if(fileURL != null)
		{
			// An empty URL is left empty so getThemeURL starts directly with the collection
			// header.
			if(!fileURL.equals("") && !fileURL.endsWith(File.separator))
				fileURL += File.separator;
			this.themeFileURL = fileURL;
		}

	}

	protected String getDirectoryPath(CollectionKey key){return themeFilePath + getCollectionHeader(key) +
		File.separator;}
	/**
	 * Always "<collection directory>collection.thm".
	 */
	protected String getThemeFilePath(CollectionKey key){return getDirectoryPath(key) + THEMEFILE_NAME+ '.' +
			"thm";}

	protected String getThemeURL(CollectionKey key)
	{
		// File separators are turned into '/', so a URL of "themes" on Windows becomes "themes\"
		// above and then "themes/<header>/" here.
		return (themeFileURL + getCollectionHeader(key)).replace(File.separatorChar, '/') + '/';
	}

	public String getBrowserBaseThemeURL()
	{
		return (themeFileURL + "PC-Default").replace(File.separatorChar, '/') + '/';
	}



	protected String getThemeImageFilePath(CollectionKey key)
	{
		return getDirectoryPath(key) + "insightbackground" + ".jpg";
	}

}
