package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;
import com.talrabex.insight.server.security.MediaSecurityUtilities;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * This class is used to download images from the media server.  It includes
 * methods for display of progress and canceling the download in process.
 */

public class MediaLoadManager
{
    /**
     * Specifies whether disk caching is turned on.  Caching is turned on by
     * default.
     */

    public static final boolean CACHING = true;

    /**
     * Tells whether the cache should be deleted when Smart Client exits.
     * Cache is deleted by default.
     */

    public static final boolean DELETE_CACHE_ON_EXIT = true;

    /**
     * Number of random capitalized letters that will be appended to the image
     * ID to form the temporary file name that the client is downloading into.
     */

    public static final int FILENAME_RANDOM_PORTION_LENGTH = 8;

    /**
     * Defines how big a chunk should be grabbed on each read when downloading
     * an image.
     */

    public static final int DOWNLOAD_BUFFER_SIZE = 2048;

    /**
     * The header added to the front of cached image files.
     */

    public static final byte[] FILE_HEADER = {(byte)206,
                                              (byte)241,
                                              (byte)154,
                                              (byte)239,
                                              (byte)231,
                                              (byte)181,
                                              (byte)134};

    /**
     * Used to lock access to getting tickets.
     */

    protected static Object GET_TICKET_LOCKER = new Object();

    /**
     * The directory where the images will be temporarily saved.
     */

    protected static String cacheDirectory = null;

    /**
     * A listener that handles the progress display.  Can be null.
     */

    protected ProgressListener progressListener;

    /**
     * The filename of the temporary file the image stream is saved into.  Will
     * be renamed to image ID when done.
     */

    protected String temporaryFilename;

    /**
     * The image ID of the image being downloaded.  Also used as the filename
     * in the cache directory.
     */

    protected String imageID;

    /**
     * The URL to be downloaded.
     */

    protected URL imageURL;

    /**
     * The length of the content being downloaded.
     */

    protected int contentLength;

    /**
     * For keeping track of the progress in the download.
     */

    protected int contentPosition;

    // when this is set to false, stop everything
    protected boolean stillNeeded = true;

    protected int progressEnd = 0;

    protected CollectionKey key;

    protected int returnedErrorCode;

    protected boolean newTicket = false;

    protected boolean useCache = false;

    protected byte[] savedImageData = null;

    protected int wrotebytes = 0;

    /**
     * By default will never use the cache.  Callers can call getImageAndCheckDate()
     * if they want to use the cache.
     */

    public MediaLoadManager() { }

    public MediaLoadManager(CollectionKey key)
    {
        this.key = key;
    } // end MediaLoadManager()

    /**
     * Sets the progress listener.
     */

    public void setProgressListener(ProgressListener progressListener)
    {
        this.progressListener = progressListener;
    } // end setProgressListener()

    /**
     * Returns the maximum progress value.
     */

    public int getProgressEnd()
    {
        return progressEnd;
    } // end getProgressEnd()

    /**
     * Checks to see if the file exists in the temporary image caching
     * directory.  Returns true if it does, false if not.
     */

    public boolean isInCache(String filename)
    {
        File file = new File(cacheDirectory + File.separator + filename);
        return file.exists();
    } // end isInCache()

    /**
     * A convenience method for when the caller does not have a TrinityCollectionInfo.
     */

    public Image getImage(String imageID, URL imageURL, ProgressListener progressListener, boolean loadImage, CollectionKey key, boolean useCache)
    {
        return getImage(imageID, imageURL, progressListener, loadImage, key, useCache, null);
    }

    /**
     * Gets an image either from the cache or downloads it directly.
     *
     * @param imageID      The imageID of the image.
     * @param imageURL     The URL of the image to retrieve.
     * @param progressListener
     *                     Who to notify if there's a status change on the progress of the
     *                     image download.
     * @return The image if it was successfully downloaded, otherwise null.
     */

    public Image getImage(String imageID, URL imageURL, ProgressListener progressListener, boolean loadImage, CollectionKey key, boolean useCache, TrinityCollectionInfo tci)
    {
        try
        {
            this.imageID = imageID;
            this.imageURL = LunaClientBase.evaluateImageURL(imageURL);
            this.progressListener = progressListener;
            this.key = key;
            this.useCache = useCache;
            this.savedImageData = null;
            TrinityCollectionInfo tciToUse;
            String url = "";
            // The network is touched only when loading is requested and either the cache is off or
            // the image is absent from it. Otherwise the code falls through to savedImageData or
            // the cache file.
            if ((useCache == false || (useCache == true && isInCache(imageID) == false)) &&
                  loadImage == true)
            {
                if (tci == null) tciToUse = TrinityCollectionInfo.getTci(VirtualCollectionInfo.flattenCollectionList(CollectionConfiguration.SELECTED_COLLECTIONS), key);
                else 			 tciToUse = tci;

                // A URL containing .sid, .jp2 or .jpx anywhere, case-insensitive, is downloaded
                // into memory only and never written to the cache.
                boolean specialFormat = ((this.imageURL.toString().toLowerCase().indexOf(".sid")  > -1) ||
                      (this.imageURL.toString().toLowerCase().indexOf(".jp2")  > -1) ||
                      (this.imageURL.toString().toLowerCase().indexOf(".jpx")  > -1));

                if (tciToUse != null)
                {
                    // A ticket is attached only when security is on and ticketless mode is off. If
                    // getSecureMediaUrl() fails or returns null, the original URL is used
                    // unchanged.
                    if (tciToUse.getMediaSecurityEnabled() && !tciToUse.getMediaSecurityTicketlessMode())  // security turned on and tickets required
                    {
                        // In override mode a non-special format URL is local,
                        // so we won't change it.
                        if (!LunaClientBase.isSPSOverrideMode(this.imageURL) || specialFormat)
                        {
                            URL newURL = null;
                            try
                            {
                                newURL = getSecureMediaUrl(this.imageURL, tciToUse);
                            }
                            catch (Exception ex)
                            {
                                MediaLoadManager.debugOut("Exception getting secure media URL: " + ex);
                            }

                            if (newURL != null) this.imageURL = newURL;
                        }
                    }
                }

                if (specialFormat)
                {
                    // download without caching
                    downloadFromUrl(false);
                }
                else if (LunaClientBase.isSPSOverrideMode(this.imageURL))
                {
                    // overridden media is loaded from a local file
                    File localObj = new File(new URI(this.imageURL.toString()));

                    // If the local override file is missing, control falls through and null is
                    // returned, because savedImageData stays empty.
                    if (localObj.exists())
                    	return new ImageIcon(localObj.getCanonicalPath()).getImage();
                }
                else
                {
                    downloadFromUrl();
                }

            }

            if (stillNeeded == false) return null;

            // Freshly downloaded bytes take priority over the cache file. savedImageData is cleared
            // at the start of each call, so only bytes downloaded by this call are returned here.
            if (savedImageData != null && savedImageData.length > 0)
            {
        	    return Toolkit.getDefaultToolkit().createImage(savedImageData);
            }
            else if (useCache)
            {
            	MediaLoadManager.debugOut("Using cached image.");
            	File imageFile = new File(cacheDirectory + File.separator + imageID);
            	if (imageFile.exists() == false) return null;
            	return getImageData(imageFile);
            }
            else
            {
            	return null;
            }
        }
        catch (Exception e)
        {
        	MediaLoadManager.debugOut("Exception in getImage(): " + InsightUtilities.getStackTrace(e));
            return null;
        }
    } // end getImage()

    /**
     * Validates the current media ticket, getting a new one if it is invalid
     * or expired, and returns the given URL with the ticket appended.
     */
    public URL getSecureMediaUrl(URL url, TrinityCollectionInfo tciToUse) throws ImageLoadException
    {
        URL secureUrl = null;
        if (tciToUse != null && tciToUse.getMediaSecurityEnabled())
        {
            String ticket = getTicket(tciToUse, false);
            if (InsightUtilities.isNonEmpty(ticket))
            {
                try
                {
                    InsightSmartClient smartClient = new InsightSmartClient(tciToUse);
                    String mediaSecurityBaseServlet = smartClient.getMediaSecurityServletBaseUrl(tciToUse);
                    smartClient.closeConnections();

                    String validateURL = mediaSecurityBaseServlet
                        + "?cmd=validate&ticket=" + URLEncoder.encode(ticket, "UTF-8");
                    
                    URL testUrl = new URL(validateURL);
                    URLConnection urlConn = testUrl.openConnection();
                    urlConn.connect();
                    
                    boolean valid = MediaSecurityUtilities.getStatusCode(urlConn) == HttpURLConnection.HTTP_OK;
                    // Only one refresh is attempted per instance. Once newTicket is set, an
                    // invalid ticket is still appended as is.
                    if (!valid && !newTicket)
                    {
                        MediaLoadManager.debugOut("The current ticket was invalid or expired. Get a new ticket.");
                        ticket = getTicket(tciToUse, true);
                    }
                    // This is reached whether or not the validation succeeded, so the returned URL
                    // always carries some ticket when one was obtained.
                    secureUrl = MediaSecurityUtilities.appendTicketToUrl(url, ticket);
                }
                catch (IOException io)
                {
                    MediaLoadManager.debugOut("Error getting secure URL");
                    throw new ImageLoadException();
                }
            }
        }

        // Null is returned when security is off or no ticket could be obtained. Callers treat null
        // as "keep the original URL".
        return secureUrl;
    }

    /**
     * Gets an image either from the cache or downloads it directly. This method
     * also includes a check to see if the image in the cache is outdated.
     *
     * @param imageID      The imageID of the image.
     * @param imageURL     The URL of the image to retrieve.
     * @param progressListener
     *                     Who to notify if there's a status change on the progress of the
     *                     image download.
     * @return The image if it was successfully loaded.
     * @throws ImageLoadException If the image could not be loaded.
     */

    public Image getImageAndCheckDate(String imageID, URL imageURL, ProgressListener progressListener, boolean stillNeeded)
        throws ImageLoadException
    {
        MediaLoadManager.debugOut("getImageAndCheckDate");

        this.useCache = true; // set this to true... if we are executing this method, then we will be using the cache

        this.imageID = imageID;
        this.imageURL = imageURL;
        this.progressListener = progressListener;

        // The file is re-fetched when it is missing or outdated, but only if stillNeeded is passed
        // as true. Note that this parameter shadows the field of the same name.
        if (isInCache(this.imageID) == false || isOutdated(this.imageID, this.imageURL))
        {
            if (stillNeeded)
            {
                File oldFile = new File(cacheDirectory + File.separator + this.imageID);
                oldFile.delete();
                downloadFromUrl();
            }
        }

        Image image = null;
        File file = new File(cacheDirectory + File.separator + imageID);
        if (file.exists())
        {
            image = getImageData(file);
        }

        if (image != null)
        {
            return image;
        }
        else
        {
            // Failure covers a missing file, a failed read, or cancellation through the
            // stillNeeded field.
            throw new ImageLoadException();
        }
    } // end getImageAndCheckDate();

    /**
     * Retrieves a collection theme ImageIcon from the image cache directory.
     *
     * @param  filename  The filename that the theme was saved as.
     * @return  ImageIcon The collection theme image or null if it is not in
     * the cache.
     */

    public ImageIcon getCollectionTheme(String filename)
    {
        if (isInCache(filename))
        {
            ImageIcon themeImage = new ImageIcon(cacheDirectory + File.separator + filename);
            // The image is flushed and the icon rebuilt so that a theme file overwritten under the
            // same name is read again rather than served from the image cache.
            themeImage.getImage().flush();
            themeImage = new ImageIcon(cacheDirectory + File.separator + filename);
            return themeImage;
        }
        else
        {
            return null;
        }
    } // end getCollectionTheme()

    /**
     * Saves a collection theme image to the cache directory.  Could be used for
     * any image really.  It's pretty much just used as a convenience method for
     * saving the image.
     *
     * @param  image               The byte array that makes up the image file/stream.
     * @param  themeImageFilename  The filename to save the theme as.
     */

    public void saveCollectionTheme(byte[] image, String themeImageFilename)
    {
        File dir = new File(cacheDirectory);
        if (dir.exists() == false) dir.mkdirs();
        if (dir.exists())
        {
            BufferedOutputStream out = null;
            try
            {
                out = new BufferedOutputStream(new FileOutputStream(cacheDirectory + File.separator + themeImageFilename));
                out.write(image);
                out.flush();
            }
            catch (Exception e)
            {
            	MediaLoadManager.debugOut("Exception in saveCollectionTheme():\n" +
             			InsightUtilities.getStackTrace(e));
            }
            finally {

                try {if (out != null) out.close();} catch (IOException ioe) {}

            }
        }
    } // end saveCollectionTheme()

    /**
     * Checks to see if the image in the internal cache is old and needs to be
     * downloaded from the network again. First checks the mod date of the URL.
     * If the URL date is after the date of the cached image, then try to
     * download the image again. If the .length() of the url connection does
     * not equal the local .length(), also download the URL.
     *
     * @param  imageID  The imageID of an image.
     * @param  urlObj   The URL of the image that is associated with the imageID.
     * @return boolean  Returns true if the image is not in the cache or the
     * image in the cache is considered to be outdated and needs to be
     * redownloaded. Returns false otherwise, including when no connection
     * could be established.
     */

    public boolean isOutdated(String imageID, URL urlObj)
    {
        File cachedImage = new File(cacheDirectory + File.separator + imageID);
        if (cachedImage.exists() == false)
        {
            return true;
        }
        try {
            // try to establish a connection to urlObj
            URLConnection urlConnection = urlObj.openConnection();
            long urlLength  = urlConnection.getContentLength();
            long fileLength = cachedImage.length();

            //make and compare the dates of the file in the cache and the file on the mediaServer
            debugOut("isOutdated(), urlLength: " + urlLength +
                     ", fileLength - FILE_HEADER.length: " +
                     (fileLength - FILE_HEADER.length), Debug.HIGH);
            // A negative content length means the server gave no size, so the cached copy is kept
            // rather than re-downloaded.
            if (urlLength >= 0) {

                long urlTime  = urlConnection.getLastModified();
                long fileTime = cachedImage.lastModified();

                debugOut("isOutdated(), url time: " + urlTime +
                         ", file time: " + fileTime, Debug.HIGH);

                Date urlDate  = new Date(urlTime);
                Date fileDate = new Date(fileTime);

                boolean urlAfter = urlDate.after(fileDate);

                debugOut("isOutdated(), urlDate.after(fileDate): " + urlAfter, Debug.HIGH);

                // A cached file counts as outdated when the server copy is newer or its length
                // differs from the cached length minus the 7-byte header. For example, a
                // 10007-byte file matches a content length of 10000.
                if (urlAfter || urlLength != (fileLength - FILE_HEADER.length))
                {
                    return true;
                }
            } else {

                // can't establish connection
                // return false, cached file not outdated.
                debugOut("isOutdated(), unable to establish connection, " +
                         "cached file not outdated.", Debug.HIGH);
                return false;
            }
        }
        catch (IOException e)
        {
        	MediaLoadManager.debugOut("IOException in isOutdated(). " + e);
            // Any I/O failure also keeps the cached copy, so a missing server never deletes usable
            // cache entries.
            return false;
        }

        return false;
    } // end isOutdated()

    /**
     * Downloads the image, retrying up to four attempts in total while the
     * image is still needed. Saves the image in the cache directory if the
     * useCache field is set.
     *
     * @throws ImageLoadException If the last attempt fails.
     */

    protected void downloadFromUrl()
        throws ImageLoadException
    {
        // There are at most four attempts, 500 ms apart. Setting stillNeeded to false ends the
        // loop without throwing, leaving savedImageData as it was.
        int i = 0;
        while (stillNeeded)
        {
            try
            {
                downloadFromUrl(useCache);
                break;
            }
            catch (ImageLoadException ile)
            {
                i++;
                if (i == 4)
                {
                	MediaLoadManager.debugOut("IOException in downloadFromUrl():\n" +
                 			InsightUtilities.getStackTrace(ile.getCause()));
                    // The stack trace is refilled so the exception points here, while the cause
                    // keeps the original IOException.
                    throw (ImageLoadException) ile.fillInStackTrace();
                }
                else
                {
                    try
                    {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException ie) { }
                }
            }
        }

    } // end downloadFromUrl()

    /**
     * Makes the request to the media server and saves the bytes as they come
     * in. The downloaded bytes are kept in savedImageData.
     * This method will cache the image if the useCache value is set.
     *
     * @param useCache  Tells whether the image should be saved in the cache
     * directory as the bytes are downloaded.
     * @throws ImageLoadException If the download failed.
     */

    protected void downloadFromUrl(boolean useCache)
        throws ImageLoadException
    {
        if (useCache)
        {
            // do everything as usual
            temporaryFilename = generateRandomFilename(imageID);
        }
        else
        {
            // do the following only if NOT in disk caching mode
            temporaryFilename = "";
        }
        File temporarySaveFile   = null; // for saving the stream to disk
        File permanentSaveFile   = null; // for keeping the stream for good
        FileOutputStream fos     = null; // for writing the stream to disk
        InputStream in           = null;

        try
        {
            if (useCache)
            {
                temporarySaveFile = new File(cacheDirectory + File.separator + temporaryFilename);
                permanentSaveFile = new File(cacheDirectory + File.separator + imageID);
                fos = new FileOutputStream(temporarySaveFile);
                // The header is written before any image bytes, so every cache file is 7 bytes
                // longer than its image.
                fos.write(FILE_HEADER);
            }
            // open a URL connection
            URLConnection urlCon = imageURL.openConnection();

            urlCon.connect();

            // get the size of the stream

            contentLength = urlCon.getContentLength();
            in = urlCon.getInputStream();

            // If no input arrives, the temporary file is removed and, unless the load was
            // cancelled, an ImageLoadException is thrown, which lets the caller retry.
            if (InsightUtilities.waitForInput(in) > 0)
            {
                int waitCounter = 10;
                // The code polls for a content length up to 10 times, 10 ms apart, which is about
                // 100 ms.
                while (contentLength == -1 && waitCounter > 0 && stillNeeded)
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException ie) { }

                    contentLength = urlCon.getContentLength();
                    waitCounter--;
                }

                if (stillNeeded)
                {
                    if (contentLength <= 0)
                    {
                        // When the size is still unknown, 30000 serves only as a progress
                        // estimate. Progress updates stop once the position passes it.
                        contentLength = 30000;
                    }

                    contentPosition = 0;
                    byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE]; // what we buffer each time
                    int fullsize = contentLength;
                    int read = 0;

                    if (progressListener != null)
                    {
                        progressListener.setProgressEnd(contentLength);
                        progressListener.setProgress(contentPosition);
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // loop until end of stream
                    while (stillNeeded && (in.available() > 0 || read > -1))
                    {
                        int counter = 0;
                        // get as much of buf as we can, or until we get to the end
                        while (stillNeeded && counter < buf.length && (in.available() > 0 || read > -1))
                        {
                            read = in.read(buf, counter, buf.length - counter);

                            if (read > -1)
                            {
                                counter += read;
                                contentPosition += read;
                                if (this.progressListener != null && stillNeeded && contentPosition <= contentLength)
                                {
                                    this.progressListener.setProgress(contentPosition);
                                }
                            }
                        }


                        // The unshifted bytes go to memory first, so savedImageData always holds
                        // the data exactly as received, while only the disk copy is altered.
                        baos.write(buf, 0, counter);

                        if (useCache)
                        {
                            if (counter >= 10)
                            {
                                if (stillNeeded)
                                {
                                    // Bytes 6 to 9 of every chunk of at least 10 bytes are shifted
                                    // before being written to the cache file; getImageByteArray()
                                    // adds the same amounts back at the same offsets, so the two
                                    // sets of constants must be kept in step.
                                    buf[6] = (byte)((buf[6] - (byte)74) % 256);
                                    buf[7] = (byte)((buf[7] - (byte)70) % 256);
                                    buf[8] = (byte)((buf[8] - (byte)73) % 256);
                                    buf[9] = (byte)((buf[9] - (byte)70) % 256);
                                }
                            }
                            if (stillNeeded && fos != null)
                            {
                                fos.write(buf, 0, counter);
                            }
                        }

                    } // end while()

                    savedImageData = baos.toByteArray();

                    // Setting the progress end to 0 tells the listener that the download is
                    // finished.
                    if (progressListener != null && stillNeeded)
                        progressListener.setProgressEnd(0);
                }

                if (in != null) in.close();
                if (fos != null) fos.close();
            }
            else
            {
                if (in != null) in.close();
                if (fos != null) fos.close();

                if (useCache)
                    temporarySaveFile.delete();

                if (stillNeeded)
                {
                    throw new ImageLoadException();
                }
            }

            // If the caller still wants the image and we are caching, rename the
            // temporary file to the permanent file.
            if (stillNeeded)
            {
                // Renaming happens only if the load was not cancelled. The delete that follows
                // removes the temporary file in every case where the rename did not consume it.
                if (useCache)
                    temporarySaveFile.renameTo(permanentSaveFile);
            }
            if (useCache)
                new File(cacheDirectory + File.separator + temporaryFilename).delete();

        }
        catch (IOException ioe)
        {
        	MediaLoadManager.debugOut("IOException in downloadFromUrl():\n" +
              			InsightUtilities.getStackTrace(ioe));
            try { if (fos != null) fos.close(); } catch (IOException fose) { }
            try { if (in != null) in.close(); } catch (IOException ine) { }

            if (useCache == true && temporarySaveFile != null)
                temporarySaveFile.delete();
            throw new ImageLoadException(ioe);
        }

    } // end downloadFromUrl();

    /**
     * Will make a disk cache of the byte array using the filename for the filename.
     *
     * @param filename  The filename to be used when the image is saved to the disk
     * cache.
     * @param imageData A byte array representing the image data.
     */

    public void cacheImageByteArray(String filename, byte[] imageData)
    {
        // skip if there is nothing to cache or the image is no longer needed
        if (filename == null || imageData == null || imageData.length <= 0 || stillNeeded == false) return;

        File newFile = null;
        FileOutputStream fos = null;
        InputStream istream = null;
        try
        {
            //write byte array to disk here
            newFile = new File(cacheDirectory + File.separator + filename);

            // An existing file is replaced. If the copy is cancelled, the partial file is deleted
            // at the end.
            if (newFile.exists()) newFile.delete();

            fos = new FileOutputStream(newFile);
            fos.write(FILE_HEADER);
            int currPosInByteArray = 0;
            istream = new ByteArrayInputStream(imageData);
            byte[] buf = new byte[DOWNLOAD_BUFFER_SIZE];

            while (currPosInByteArray < imageData.length && stillNeeded)
            {
                int howMuchToDownload = DOWNLOAD_BUFFER_SIZE;
                if (howMuchToDownload > imageData.length - currPosInByteArray)
                {
                    howMuchToDownload = imageData.length - currPosInByteArray;
                }
                int counter = 0;
                // A ByteArrayInputStream fills the request completely, so each pass reads exactly
                // howMuchToDownload bytes.
                while (counter < howMuchToDownload && stillNeeded)
                {
                    int read = istream.read(buf, counter, (howMuchToDownload - counter));
                    counter += read;
                    currPosInByteArray += read;
                }

                if (howMuchToDownload >= 10)
                {
                    if (stillNeeded)
                    {
                        // This is the same shift as in downloadFromUrl(boolean). The chunk here is
                        // always exactly howMuchToDownload bytes, so chunk boundaries fall on
                        // multiples of DOWNLOAD_BUFFER_SIZE.
                        buf[6] = (byte)((buf[6] - (byte)74) % 256);
                        buf[7] = (byte)((buf[7] - (byte)70) % 256);
                        buf[8] = (byte)((buf[8] - (byte)73) % 256);
                        buf[9] = (byte)((buf[9] - (byte)70) % 256);
                    }
                }
                if (stillNeeded) fos.write(buf, 0, howMuchToDownload);
            }

        } catch (IOException ioexception1) {
        	MediaLoadManager.debugOut("IOException in cacheImageByteArray: " + ioexception1);
        }

        try { if (istream != null) istream.close(); } catch (IOException ioexception) { }
        try { if (fos != null) fos.close(); } catch (IOException ioexception) { }

        // if this is interrupted, then tell it to delete itself
        if (!stillNeeded && newFile != null) newFile.delete();

    }

    /**
     * Returns a byte array from the given file name if it is in the cache,
     * else null.
     *
     * @param imageFileName  The file name of the image to get.
     * @return byte[] The byte array of the full image if the file exists,
     *                otherwise null.
     */

    public byte[] getImageByteArray(String imageFileName)
    {
        if (isInCache(imageFileName))
        {
            File imageFile = new File(cacheDirectory + File.separator + imageFileName);
            if (imageFile.exists())
            {
                return getImageByteArray(imageFile);
            }
        }

    	return null;
    } // end getImageByteArray()

    /**
     * Returns the byte array of the given image file.
     *
     * @param inputFile  A file that has a valid image saved in it.
     */

    protected byte[] getImageByteArray(File inputFile)
    {
    	MediaLoadManager.debugOut("At getImageByteArray(), inputFile: " +
            inputFile, 3);

    	if (stillNeeded)
    	{
    		try
    		{
    			// Cached files start with FILE_HEADER, so the image is the file length minus 7
    			// bytes. The cast to int limits files to about 2 GB.
    			int imageSize = (int)inputFile.length() - FILE_HEADER.length;
    			MediaLoadManager.debugOut("Calculated image size: " + imageSize, 3);

    			byte[] imageData = null;

    	    	boolean dataCreated = false;
    	    	int attempts = 0;

    	    	// Allocation is retried up to 10 times, with a gc and a 250 ms pause after each
    	    	// failure, because an OutOfMemoryError is caught here as an Error rather than
    	    	// ending the load.
    	    	while (!dataCreated && attempts < 10 && stillNeeded)
    	    	{
    	    		try
    	    		{
    	    			// allocate memory for amount of data read
    	    			imageData = new byte[imageSize];
    	    			dataCreated = true;
    	    		}
    	    		catch (Exception e)
    	    		{
    	    			MediaLoadManager.debugOut("Exception allocating "+
    	    	                    imageSize + " bytes for image: " + e);
    	    		}
    	    		catch (Error er)
    	    		{
    	    			MediaLoadManager.debugOut("Error allocating "+
    	    	                    imageSize + " bytes for image: " + er);
    	    	        // an Out of Memory error may be thrown here.
    	    	        // Catch the error, call the garbage collector, then try again.
    	    	    }
    	    		if (dataCreated == false && stillNeeded)
    	    		{
    	    			attempts ++;
    	    			MediaLoadManager.debugOut("Byte array not created, "+
    	    	                    attempts + " attempt(s) made.", 3);
    	    			MediaLoadManager.debugOut("Invoking the garbage collector.", 3);
    	    			System.gc();
    	    			try
    	    			{
    	    				Thread.sleep(250L);
    	    			}
    	    			catch (Exception e2) { }
    	    		}
    	    	}

    	    	if (dataCreated == false)
    	    	{
    	    		MediaLoadManager.debugOut("Unable to create imageData byte " +
    	    	                "array, returning null.", 3);
    	    		return null;
    	    	}

    	    	MediaLoadManager.debugOut("Created imageData byte array.", 3);

    	    	// extract the image data from the File
    	    	if (stillNeeded)
    	    	{
    	    		FileInputStream fis = new FileInputStream(inputFile);
    	    		// The header must be skipped before reading; otherwise every later byte, and
    	    		// the restore offsets, would be shifted by 7.
    	    		fis.skip(FILE_HEADER.length); // strip off the header
    	    		MediaLoadManager.debugOut("Skipped " + FILE_HEADER.length +
    	    	                " byte(s).", 3);
    	    		int read = fis.read(imageData);
    	    		MediaLoadManager.debugOut("Read " + read + " byte(s).", 3);
    	    		fis.close();
    	    		MediaLoadManager.debugOut("Closed file input stream.", 3);

    	    		// Each DOWNLOAD_BUFFER_SIZE block is restored at offsets 6 to 9, matching the
    	    		// 2048-byte chunks written by downloadFromUrl(boolean) and
    	    		// cacheImageByteArray(). With 5000 bytes, i takes the values 0, 2048 and 4096.
    	    		// A final block shorter than 10 bytes is left untouched, just as the writers
    	    		// leave it.
    	    		for ( int i = 0; i+10 <= imageData.length && stillNeeded; i += DOWNLOAD_BUFFER_SIZE)
    	    		{
    	    			if (stillNeeded)
    	    			{
    	    				imageData[i + 6] = (byte)((imageData[i+6] + (byte)74) % 256);
    	    				imageData[i + 7] = (byte)((imageData[i+7] + (byte)70) % 256);
    	    				imageData[i + 8] = (byte)((imageData[i+8] + (byte)73) % 256);
    	    				imageData[i + 9] = (byte)((imageData[i+9] + (byte)70) % 256);
    	    			}
    	    		}

                    MediaLoadManager.debugOut("Demangled image data.", 3);
    	    	}

    	    	if (stillNeeded == false) { return null; }
    	    	else
    	    	{
    	    		return imageData;
    	    	}
    		}
	    	catch (Exception e)
	    	{
	    		MediaLoadManager.debugOut("Exception in getImageByteArray(): " +
	    	            e);
	    		e.printStackTrace();
	    		return null;
	    	}
	        catch (Error er)
	        {
	            MediaLoadManager.debugOut("Error in getImageByteArray(): " +
	                        er);
	            return null;
	        }
    	}

    	return null;
    }

    /**
     * Returns an image created from the given file.
     *
     * @param inputFile  A file that has a valid image saved in it.
     */

    protected Image getImageData(File inputFile)
    {
    	byte[] imageData = getImageByteArray(inputFile);
    	if (imageData != null && stillNeeded)
    	{
			Toolkit tk = Toolkit.getDefaultToolkit();
			return tk.createImage(imageData);
    	}

    	return null;
    }

    /**
     * Appends random capital letters to the filename to make up a temporary
     * filename.
     *
     * @param filename  The filename without any random stuff appended to it.
     * @return The randomized filename.
     */

    public static String generateRandomFilename(String filename)
    {
        String randomizedFilename = filename;
        for (int i = 0; i < FILENAME_RANDOM_PORTION_LENGTH; i++)
        {
            // get a number between 65 and 90 to cast to char and build name
            randomizedFilename = randomizedFilename +
                                 (char)(65 + (int)(Math.random() * 26));
        } // end for()

        return randomizedFilename;
    } // end generateRandomFilename()

    public static void debugOut(String s)
    {
    	MediaLoadManager.debugOut(s, 2);
    }

    public static void debugOut(String s, int classType)
    {
        Debug.debugOut("MediaLoadManager: " + s, classType);
    }


    public static MediaLoadManager getInstance()
    {
        return new MediaLoadManager();
    }

    public static void setCacheDirectory(String newCacheDirectory)
    {
        cacheDirectory = newCacheDirectory;
        File dir = new File(cacheDirectory);
        if (dir.exists() == false) dir.mkdirs();
    }

    public static void clearCache()
    {
        File cacheDir = new File(cacheDirectory);
        String[] allFiles = cacheDir.list();
        // list() returns null when the directory is missing or unreadable, so this needs an
        // existing cache directory.
        for (int i = 0; i < allFiles.length; i++)
        {
            new File(cacheDirectory + File.separator + allFiles[i]).delete();
        }
    }

    /**
     * Sets the stillNeeded flag for this image manager. Setting this field to
     * false will tell the object to stop loading.
     *
     * @param newValue  The value to set stillNeeded to.
     */

    public void setStillNeeded(boolean newValue)
    {
    	stillNeeded = newValue;
    }

    public String getTicket(TrinityCollectionInfo tci, boolean newTicket)
    {
        String ticket = "";
        // The lock ensures only one thread fetches a ticket at a time. The fetched ticket is not
        // stored back on tci here.
        synchronized(GET_TICKET_LOCKER)
        {
            ticket = tci.getMediaTicket();
            if (newTicket || InsightUtilities.isEmpty(ticket))
            {
                MediaLoadManager.debugOut("Getting new ticket");
                InsightSmartClient smartClient = new InsightSmartClient(tci);
                ticket = smartClient.getMediaTicket(key);
                // This marks that this instance has already fetched a fresh ticket, which stops
                // getSecureMediaUrl() from fetching another.
                this.newTicket = true;
                smartClient.closeConnections();
            }
        }

        return ticket;
    }

    public void setKey(CollectionKey key)
    {
        this.key = key;
    }

}
