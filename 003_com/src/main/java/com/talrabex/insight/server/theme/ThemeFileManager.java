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
 * All file access goes through a single static lock, so reads and writes are serialised across
 * every instance in the JVM.
 */
public class ThemeFileManager
{
    /** Identifier of this class used in debug output from this component. */
    public static final String COMPONENT_NAME = "ThemeFileManager";
    /** Short identifier of this class used in debug output from this component. */
    public static final String COMPONENT_CODE = "TFM";

    /** The base file name of the theme file for this collection. */
    public static final String THEMEFILE_NAME = "collection";
    /** The file extension of the theme file for this collection. */
    public static final String THEMEFILE_EXT = "thm";

    /** A lock used to provide thread safe access to the theme files. */
    private static final Object THEME_FILE_LOCK = new Object();

    /**
     * Sends the passed string to the debug system with a level of 3 and the COMPONENT_CODE as the source.
     * @param text - the string to send
     */
    public static void debugOut(String text)
    {
        debugOut(text, 3);
    }


    /**
     * Sends the passed string to the debug system at the requested level with the COMPONENT_CODE as the source.
     * @param text - the string to send
     * @param debugLevel - the debug level of this request - determines which debugging levels will display this.
     */
    public static void debugOut(String text, int debugLevel)
    {
        Debug.debugOut(COMPONENT_CODE + ": " + text, debugLevel);
    }

    /**
     * Returns a String that represents a Collection ID Triplet  - will return the formated String appropriate to use as a
     * directory name.
     * @param collection - collection key
     * @return CoreUtilities.constructTripletText(collection.getInstitutionID(), collection.getCollectionID(), collection.getVCID())
     */
    public static String getCollectionHeader(CollectionKey collection)
    {
        return CoreUtilities.constructTripletText(collection.getInstitutionID(), collection.getCollectionID(), collection.getVCID());
    }


    /** the base path where theme files are located */
    protected String themeFilePath = "";

    /** the base URL used to access theme files from a browser */
    protected String themeFileURL = "";


    /**
     * Provides the base background Image from a theme file,  so it can be sent back to the client/app for display.
     *
     * @param collection - the collection for which we are looking for a theme
     * @param cachedCRC - the CRC value for the background image that the client currently has cached - 0 if not set.
     *
     * @return a byte[] that represents the background image from the theme file.
     */
    public byte[] getThemeFile(CollectionKey collection, long cachedCRC)
        throws FileNotFoundException
    {
        // Holding the lock across read, recalculate and rewrite keeps another thread from
        // replacing the theme file midway through.
        synchronized(THEME_FILE_LOCK) {
            byte[] rc = null;
            File themeFile = themeExists(collection);
            if(themeFile != null) {
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(themeFile));

                    // Closed here so the file is released before it may be rewritten below; the
                    // finally block closes it again, which is harmless.
                    DefaultTheme theme = (DefaultTheme)ois.readObject();
                    ois.close();

                    // When the stored CRC already equals the client's cached CRC, nothing is
                    // loaded and null is returned, meaning the client copy is current.
                    if(theme.getCRCValue() != cachedCRC) {
                        File themeImageFile = themeImageExists(collection);
                        if(themeImageFile != null) {
                            ImageIcon icon = new ImageIcon(themeImageFile.getCanonicalPath());
                            // Flushing the first icon's image drops any cached copy of this path,
                            // so the second ImageIcon reads the file as it is now on disk.
                            icon.getImage().flush();

                            icon = new ImageIcon(themeImageFile.getCanonicalPath());

                            // wait for the image to load, to actually get our CRC
                            while(icon.getImageLoadStatus() != MediaTracker.COMPLETE &&
                                  icon.getImageLoadStatus() != MediaTracker.ERRORED &&
                                  icon.getImageLoadStatus() != MediaTracker.ABORTED) {
                                try { Thread.sleep(10); } catch(InterruptedException exc) {}
                            }

                            long imageFileCRC = DefaultTheme.calculateThemeCRC(icon);

                            // Image bytes are returned only when they differ from the client's
                            // copy; otherwise null is returned.
                            if(cachedCRC != imageFileCRC) {
                                rc = CoreUtilities.importFileBytes(themeImageFile);
                            }
                            // Stores the fresh CRC so that later calls can answer from the theme
                            // file alone.
                            if(theme.getCRCValue() != imageFileCRC) {
                                // we have to write the theme file now.
                                theme.setCRCValue(imageFileCRC);
                                // This output stream is not closed if writeObject throws.
                                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(themeFile));
                                oos.writeObject(theme);
                                oos.flush();
                                oos.close();
                            }
                        } else {
                            debugOut("Unable to find background image for collection key " + collection.toKeyString());
                        }
                    }
                } catch (IOException exc) {
                    debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(exc));
                } catch (ClassNotFoundException exc) {
                    debugOut("Exception getting theme file:\n" + InsightUtilities.getStackTrace(exc));
                } finally {
                    if(ois != null) {
                        try { ois.close(); } catch (IOException exc) {}
                    }
                }
            }
            return rc;
        }
    }

    /**
     * Saves a theme on the local FileSystem.
     *
     * @param uniqueCollectionID - the unique collection ID of the collection that has this theme applied
     * @param connector - the TrinityConnector to use to save the theme information to the database
     * @param collection - the key used to find theme for this collection
     * @param theme - the Theme information for this theme, mostly everything but the background image
     * @param imageFiles - the byte[] of the images
     * @return boolean set to true if we get past the DB call and had generated a correct
     *    theme url from the given collection key
     */
    public boolean saveThemeFile(Integer uniqueCollectionID, TrinityConnector connector,
                              CollectionKey collection, DefaultTheme theme,
                              byte[] imageFiles)
    {
        synchronized(THEME_FILE_LOCK) {
            boolean rc = false;
            File themeDir = new File(getDirectoryPath(collection));

            //if the directory doesn't exist, create it.
            if(!themeDir.exists()) {
                // mkdirs can fail without throwing, so the second exists check is the real test of
                // success.
                themeDir.mkdirs();
                if(!themeDir.exists()) {
                    debugOut("Unable to create theme directory:  " + themeDir);
                    return false;
                }
            }
            ObjectOutputStream themeOutputStream = null;

            OutputStream imageOutputStream = null;

            try {


                //Create InputStream from the zip file
                ZipInputStream in  = new ZipInputStream(new ByteArrayInputStream(imageFiles));


                // Write files to the local fileSystem,
                ZipEntry entry = null;

                while ((entry = in.getNextEntry()) != null) {

                    String outFilename = themeDir + File.separator + entry.getName();
                    // An entry whose name resolves outside the theme directory aborts the whole
                    // save, leaving any earlier entries already written.
                    if (!isWithinDirectory(themeDir, new File(outFilename))) {
                        throw new IOException("Zip entry is outside the theme directory: " + entry.getName());
                    }
                    imageOutputStream = new FileOutputStream(outFilename);

                    byte[] buf = new byte[1024];
                    int len;

                    // Reads from the zip stream stop at the end of the current entry, so each file
                    // receives only its own bytes.
                    while ((len = in.read(buf)) > 0) {
                        imageOutputStream.write(buf, 0, len);
                    }


                    // The same variable is reused for each entry, so the finally block only covers
                    // the last stream opened.
                    imageOutputStream.close();
                }


                // now write the Theme file to the local fileSystem,
                File themeFile = new File(getThemeFilePath(collection));
                // The theme file is written only after all images are extracted, so a failed
                // extraction leaves the previous theme file in place.
                themeOutputStream = new ObjectOutputStream(new FileOutputStream(themeFile));

                themeOutputStream.writeObject(theme);
                themeOutputStream.flush();

                // The result is true only if the database update succeeds; any exception leaves it
                // false even when the files were written.
                rc = connector.updateThemeInfo(uniqueCollectionID, collection, getThemeURL(collection), theme);

            } catch (Exception exc) {
                debugOut( "Exception in saveThemeFile " + InsightUtilities.getStackTrace(exc));
            } finally {
                if(themeOutputStream != null) {
                    try { themeOutputStream.close(); } catch (IOException exc) {}
                }
                if( imageOutputStream != null )
                {
                    try { imageOutputStream.close(); } catch (IOException exc) {}
                }
            }
            return rc;
        }
    }

    /**
     * Deletes the theme file for a given collectionKey
     * @param collection - the key for which we'll try to find a theme file
     * @return true if the File was successfully deleted.
     */
    public boolean deleteTheme(CollectionKey collection)
    {
        synchronized(THEME_FILE_LOCK) {
            boolean rc = false;
            debugOut("in deleteTheme().");
            boolean deleted = false;
            File aFile = null;

            if ((aFile = themeExists(collection))!=null)
            {
                // Only the theme file is removed; background images and the directory are left on
                // disk.
                deleted = aFile.delete();
                if (deleted)
                    debugOut(aFile.getPath() + " successfully deleted.");
                else
                    debugOut(aFile.getPath() + " not deleted.");
            }
            rc = deleted;
            return rc;
        }
    }

    /**
         * Determines if the theme file exists.
     * @param collection - the key for which we'll try to find a theme file
     * @return a File representing the theme file - null if it does not exist.
         */
    public File themeExists(CollectionKey collection)
    {
        synchronized(THEME_FILE_LOCK) {
            File rc = null;
            debugOut("in themeExists().");
            String path = getThemeFilePath(collection);
            debugOut("Finding file at " + path);
            File aFile = new File(path);

            rc = (aFile.exists() ? aFile : null);

            return rc;
        }
    }


    /**
         * Determines if the theme image file exists.
     * @param collection - the key for which we'll try to find a theme image file
     * @return a File representing the theme image file - null if it does not exist.
         */
    public File themeImageExists(CollectionKey collection)
    {
        synchronized(THEME_FILE_LOCK) {
            File rc = null;
            debugOut("in themeImageExists().");
            String path = getThemeImageFilePath(collection);
            debugOut("Finding file at " + path);
            File aFile = new File(path);
            rc = (aFile.exists() ? aFile : null);

            return rc;
        }
    }



    /**
     * Creates a new ThemeFileManager with the supplied base path and base URL.
     * @param fileSystemPath - the base path to use when locating theme files on the local file system.
     * @param themeFileURL - the base URL to use when locating theme files with a web server.
     */
    public ThemeFileManager(String fileSystemPath, String themeFileURL)
    {
        if(fileSystemPath != null) {
                // The base path always ends in a separator so that collection headers can be
                // appended directly.
                if ( !fileSystemPath.endsWith( File.separator ) )
                        fileSystemPath += File.separator;
            themeFilePath = fileSystemPath;
        }

            if ( themeFileURL != null )
            {
                // An empty URL is kept empty, so URLs become relative; File.separator is used, and
                // later getters convert it to "/".
                if ( !themeFileURL.equals( "" ) && !themeFileURL.endsWith( File.separator ) )
                        themeFileURL += File.separator;
                this.themeFileURL = themeFileURL;
            }
    }

    /**
     * Get the directory where the theme is located for a given collection.
     * @param collection - the collection key
     * @return a String representing the path
     */
    protected String getDirectoryPath(CollectionKey collection)
    {
        // The directory is named by the collection triplet text, so different collections never
        // share a theme directory.
        return themeFilePath + getCollectionHeader(collection) + File.separator;
    }

    /**
     * This is used to get the path to save/open the theme file.
     * @param collection - the collection for which we are looking for file paths
     * @return a String representing the path this collection's theme file
     */
    protected String getThemeFilePath(CollectionKey collection)
    {
        return getDirectoryPath(collection) + THEMEFILE_NAME + "." + THEMEFILE_EXT;
    }


    /**
     * This method is used determine where theme file is located relative to InsightServer's root.
     * This is used in building a URL to access theme information from a browser.
     * @param collection - the collection for which we are looking for a URL
     * @return a String representing the URL to the theme's directory.
     */
    protected String getThemeURL(CollectionKey collection)
    {
        String path = themeFileURL + getCollectionHeader(collection);
        // Converts platform separators so that Windows paths turn into valid URL paths.
        path = path.replace(File.separatorChar, '/');
        return path + '/';
    }

    /**
     * Gets the URL of the default PC theme directory, for use from a browser.
     *
     */

    public String getBrowserBaseThemeURL() {
        String path = themeFileURL + "PC-Default";
        path = path.replace(File.separatorChar, '/');
        return path + '/';
    }


    /**
     * This is used to get the path to save/open a theme's background image.
     * @param collection - the collection for which we are looking for file paths
     * @return a String representing the path this collection's theme background image
     */
    protected String getThemeImageFilePath(CollectionKey collection)
    {
        return getDirectoryPath(collection) + "insightbackground.jpg";
    }

    /**
     * Determines whether a file lies within a base directory.
     * @param base - the base directory
     * @param f - the file to check
     * @return true if the file is inside the base directory
     * @throws IOException if a canonical path cannot be determined
     */
    private static boolean isWithinDirectory(File base, File f) throws IOException
    {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        return f.getCanonicalPath().startsWith(basePath);
    }

}
