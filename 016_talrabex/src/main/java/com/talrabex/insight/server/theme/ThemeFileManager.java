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
*  This class manages saving and retrieving theme files to the server's
*  local theme file cache.
*
*/
public class ThemeFileManager
{
	public static final String COMPONENT_NAME = "ThemeFileManager";
	public static final String COMPONENT_CODE = "TFM";

	public static final String THEMEFILE_NAME = "collection";
	public static final String THEMEFILE_EXT = "thm";

	// serializes disk access to prevent any disk IO collisions.
	// a class variable is used because there could be multiple instances of this class running,
	// and we want them all to lock on the same thing
	private static final Object THEME_FILE_LOCK = new Object();

	//**************************************** ->

		/**
		* Helper method for printing debug output for this class.
		*
		* @param message the String to print
		**/
		public static void debugOut(String message) {
			debugOut(message, 3);
		}

		/**
		* Helper method for printing debug output for this class.
		*
		* @param message the String to print
		* @param level must be greater than the debug level to be output
		**/
		public static void debugOut(String message, int level) {
			Debug.debugOut(COMPONENT_CODE + ": " + message, level);
		}

	//**************************************** ->

		/**
		* Creates a unique directory name for the given <code>CollectionKey</code> object.
		*
		* @param collectionKey the <code>CollectionKey</code> used to build the name
		* @return a <code>String</code> representing a unique directory name for a <code>CollectionKey</code> object
		**/
		public static String getCollectionHeader(CollectionKey collectionKey) {
			return CoreUtilities.constructTripletText(collectionKey.getInstitutionID(), collectionKey.getCollectionID(), collectionKey.getVCID());
		}

	//**************************************** ->

		/** The path to the theme file cache. **/
		protected String themeFilePath = "";

		/** The URL for the theme file cache. **/
		protected String themeFileURL = "";

	//**************************************** ->

		/**
		 * Gets the background image of a cached theme when the client's CRC value does not
		 * match the CRC of the cached image.  If the CRC stored in the theme file is out of
		 * date, the theme file is rewritten with the recalculated value.
		 *
		 * @param collectionKey the <code>CollectionKey</code> of the theme.
		 * @param crcValue a <code>long</code> provided by the client version of the theme file.
		 * @return the background image file as a byte array, or null if the client is up to date
		 * or the theme could not be found.
		 */
		public byte[] getThemeFile(CollectionKey collectionKey, long crcValue)
			throws FileNotFoundException
		{
			// A single static lock shared by every instance, so a rewrite of the theme file here
			// cannot overlap a save, delete or existence check from another manager.
			synchronized (THEME_FILE_LOCK) {
				byte[] imageBytes = null;

				File themeFile = themeExists(collectionKey);

				if (themeFile != null) {
					// See if the version in the theme file cache is up to date.  If not,
					// force the theme file to be updated from new information in the ico file.
					ObjectInputStream ois = null;

					try {
						ois = new ObjectInputStream(new FileInputStream(themeFile));
						DefaultTheme dt = (DefaultTheme) ois.readObject();
						ois.close();

						long theCRC = crcValue;
						long fileCRC = dt.getCRCValue();

						// Only a CRC mismatch triggers work; a client whose CRC equals the stored
						// one gets null without the image being opened.
						if (fileCRC != theCRC) {
							File imageFile = themeImageExists(collectionKey);

							if (imageFile != null) {
								// Force the image to be fully loaded into memory.
								ImageIcon ico = new ImageIcon(imageFile.getCanonicalPath());
								ico.getImage().flush();
								ico = new ImageIcon(imageFile.getCanonicalPath());

								// Busy-waits in 10 ms steps until loading completes, errors or
								// is aborted; a failed load still falls through to the CRC
								// calculation.
								while (
										(ico.getImageLoadStatus() != MediaTracker.COMPLETE) &&
										(ico.getImageLoadStatus() != MediaTracker.ERRORED) &&
										(ico.getImageLoadStatus() != MediaTracker.ABORTED)
								) {
									try { Thread.sleep(10); }
									catch (InterruptedException ie) { }
								}

								long imageCRC = DefaultTheme.calculateThemeCRC(ico);

								// The image bytes are returned whenever the client's CRC differs
								// from the image's actual CRC, independent of whether the stored
								// CRC was stale.
								if (theCRC != imageCRC) {
									imageBytes = CoreUtilities.importFileBytes(imageFile);
								}

								// The theme file is rewritten only when its stored CRC no longer
								// matches the image, so repeated calls with an old client CRC do
								// not rewrite it each time.
								if (dt.getCRCValue() != imageCRC) {
									dt.setCRCValue(imageCRC);

									// save out the updated theme file
									ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(themeFile));
									oos.writeObject(dt);
									oos.flush();
									oos.close();
								}
							}
							else {
								debugOut("Unable to find background image for collection key " +
									collectionKey.toKeyString());
							}
						}
					}
					catch (IOException ioe) {
						// I/O and deserialization failures are logged and swallowed; the caller
						// then receives null, the same as "client up to date".
						debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(ioe));
					}
					catch (ClassNotFoundException cnfe) {
						debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(cnfe));
					}
					finally {
						if (ois != null) {
							try { ois.close(); }
							catch (IOException e) { }
						}
					}
				}

				return imageBytes;
			}
		}

	/**
	* Unzip and save the theme files into the theme file cache, and update the theme
	* information through the given connector.
	*
	* @param themeInfoID the <code>Integer</code> id of the theme in the database
	* @param conn a <code>TrinityConnector</code> object, used to update the theme in
	* the backend database
	* @param collectionKey the <code>CollectionKey</code> of the theme
	* @param dt a <code>DefaultTheme</code> object specifying the theme settings
	* @param data a <code>byte[]</code> zip file defining the theme resources
	* @return true if the theme was successfully saved, false otherwise
	**/
	public boolean saveThemeFile(Integer themeInfoID, TrinityConnector conn,
		CollectionKey collectionKey, DefaultTheme dt, byte[] data)
	{
		synchronized (THEME_FILE_LOCK) {
			boolean ret = false;

			// get a File object from the theme directory path
			File directory = new File(getDirectoryPath(collectionKey));
			// mkdirs can fail silently, so existence is rechecked and the save aborts with false
			// before any entry is written.
			if (!directory.exists()) {
				// make the directories
				directory.mkdirs();

				if (!directory.exists()) {
					debugOut("Unable to create theme directory:  " + directory);
					return false;
				}
			}

			ZipInputStream zin = null;
			OutputStream os = null;
			ObjectOutputStream oos = null;

			try {
				zin = new ZipInputStream(new ByteArrayInputStream(data));

				ZipEntry zipEntry = null;
				// Canonical form with a trailing separator, so a sibling directory whose name
				// merely starts with this one's name does not pass the prefix test.
				String directoryPath = directory.getCanonicalPath() + File.separator;

				// unzip data stream and write the files
				while ((zipEntry = zin.getNextEntry()) != null) {
					String entryStr = directory + File.separator + zipEntry.getName();

					// skip entries that would be written outside the theme directory
					if (!new File(entryStr).getCanonicalPath().startsWith(directoryPath)) {
						debugOut("Skipping invalid theme entry:  " + zipEntry.getName());
						continue;
					}

					// Each entry replaces any existing file of the same name; the stream is closed
					// per entry, and the finally block only covers the last one.
					os = new FileOutputStream(entryStr);
					byte[] buffer = new byte[1024];
					int read = -1;

					while ((read = zin.read(buffer)) > 0) {
						os.write(buffer, 0, read);
					}

					os.close();
				}

				// The serialized theme is written after all resources, so a failed unzip leaves
				// the previous theme file in place.
				File themeFile = new File(getThemeFilePath(collectionKey));
				oos = new ObjectOutputStream(new FileOutputStream(themeFile));
				oos.writeObject(dt);
				oos.flush();

				// This updates the database with the URL to the theme.
				ret = conn.updateThemeInfo(themeInfoID, collectionKey,
					getThemeURL(collectionKey), dt);
			}
			catch (Exception e) {
				debugOut("Exception in saveThemeFile " + InsightUtilities.getStackTrace(e));
			}
			finally {
				// close oos
				if (oos != null) {
					try { oos.close(); }
					catch (IOException e) { }
				}

				// close os;
				if (os != null) {
					try { os.close(); }
					catch (IOException e) { }
				}
			}

			return ret;
		}
	}

	/**
	* Delete the theme defined by the given <code>CollectionKey</code>.
	*
	* @param collectionKey the <code>CollectionKey</code> of the theme to delete
	* @return true if the theme is successfully deleted, false otherwise
	**/
	public boolean deleteTheme(CollectionKey collectionKey) {
		synchronized (THEME_FILE_LOCK) {
			debugOut("in deleteTheme().");

			boolean deleted = false;

			File themeFile = themeExists(collectionKey);

			if (themeFile != null) {
				// Only the serialized theme file is deleted; the directory and unzipped resources
				// such as the background image stay.
				deleted = themeFile.delete();

				if (deleted)
					debugOut(themeFile.getPath() + " successfully deleted.");
				else
					debugOut(themeFile.getPath() + " not deleted.");
			}

			return deleted;
		}
	}

	/**
	* Get the <code>File</code> object for the theme defined by the given
	* <code>CollectionKey</code>.
	* @return the theme <code>File</code>, or null if the theme does not exist
	**/
	public File themeExists(CollectionKey collectionKey) {
		synchronized (THEME_FILE_LOCK) {
			debugOut("in themeExists().");

			String filePath = getThemeFilePath(collectionKey);
			debugOut("Finding file at " + filePath);
			File theFile = new File(filePath);

			if ( !theFile.exists() )
			{ return null; }
			else
			{ return theFile; }
		}
	}

	/**
	* Gets a <code>File</code> object for the background image associated with the information
	* set defined by the given <code>CollectionKey</code> object.
	*
	* @param collectionKey the <code>CollectionKey</code> used to locate the image
	* @return the image <code>File</code>, or null if the image does not exist
	**/
	public File themeImageExists(CollectionKey collectionKey) {
		synchronized (THEME_FILE_LOCK) {
			debugOut("in themeImageExists().");

			String filePath = getThemeImageFilePath(collectionKey);
			debugOut("Finding file at " + filePath);
			File theFile = new File(filePath);

			if (!theFile.exists())
				return null;
			else
				return theFile;
		}
	}

	//**************************************** ->

	public ThemeFileManager(String fileSystemPath, String URLPath)
	{
		// A null path leaves the empty default, making cache paths relative to the working
		// directory.
		if (fileSystemPath != null)
		{
			if (!fileSystemPath.endsWith(File.separator))
			{ fileSystemPath += File.separator; }

			themeFilePath = fileSystemPath;
		}

		if (URLPath != null)
		{
			// An empty URL stays empty so generated URLs are relative; File.separator is appended
			// here and turned into '/' when URLs are built.
			if (!URLPath.equals("") && !URLPath.endsWith(File.separator))
			{ URLPath += File.separator; }

			themeFileURL = URLPath;
		}
	}

	/**
	* Creates a unique directory path for the <code>CollectionKey</code> object.
	*
	* @param collectionKey the <code>CollectionKey</code> object to build the directory structure
	* @return the directory path for the specified <code>CollectionKey</code>
	**/
	protected String getDirectoryPath(CollectionKey collectionKey)
	{
		// Layout: base path + collection header + separator, for example
		// base/<header>/collection.thm.
		return themeFilePath
			+ getCollectionHeader(collectionKey)
			+ File.separator;
	}

	/**
	 * Gets a <code>String</code> for the theme file associated with the information set
	 * defined by <code>CollectionKey</code> object.
	 *
	 * @param collectionKey the <code>CollectionKey</code> object used to locate the theme file
	 * @return the file path for the specified <code>CollectionKey</code>
	 */
	protected String getThemeFilePath(CollectionKey collectionKey)
	{
		return getDirectoryPath(collectionKey)
			+ ThemeFileManager.THEMEFILE_NAME
			+ '.'
			+ ThemeFileManager.THEMEFILE_EXT;
	}

	/**
	* Gets the URL path for the theme file associated with the <code>CollectionKey</code> object.
	*
	* @param collectionKey the <code>CollectionKey</code> object used to locate the theme URL
	* @return the URL for specified <code>CollectionKey</code>
	**/
	protected String getThemeURL(CollectionKey collectionKey)
	{
		// Separators are normalised to '/' and a trailing '/' is always added, so a Windows-style
		// base still yields a usable URL.
		return (themeFileURL +
			ThemeFileManager.getCollectionHeader(collectionKey)).replace(File.separatorChar, '/')
			+ '/';
	}

	/**
	* Gets the default PC browser theme URL path.
	*
	* @return the PC browser theme URL path
	**/
	public String getBrowserBaseThemeURL()
	{
		return (themeFileURL + "PC-Default").replace(File.separatorChar, '/')
			+ '/';
	}

	/**
	* Gets a <code>String</code> for the background image associated with the information set
	* defined by the given <code>CollectionKey</code> object.
	*
	* @param collectionKey the <code>CollectionKey</code> used to locate the image
	* @return the file path for the specified <code>CollectionKey</code>
	**/
	protected String getThemeImageFilePath(CollectionKey collectionKey)
	{
		return getDirectoryPath(collectionKey) + "insightbackground" + ".jpg";
	}
}
