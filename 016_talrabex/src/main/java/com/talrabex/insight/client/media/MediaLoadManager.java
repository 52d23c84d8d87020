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
 * A class to assist in retrieving information from a URL.
 * In particular, it will check the cache directory to see if the file exists, and
 * if not, (optionally) download it from the URL you give it.
 *
 */
public class MediaLoadManager {

  ////////////////////////////////
  ///  Constants
  ////////////////////////////////

  public static final boolean CACHING = true;
  public static final boolean DELETE_CACHE_ON_EXIT = true;
  public static final int FILENAME_RANDOM_PORTION_LENGTH = 8;
  public static final int DOWNLOAD_BUFFER_SIZE = 2048;
  /**
   * Written at the start of every cache file; readers skip this many bytes and never check their
   * values.
   */
  public static final byte [] FILE_HEADER = {(byte)0xCE, (byte)0xF1, (byte)0x9A, (byte)0xEF, (byte)0xE7, (byte)0xB5, (byte)0x86};

  //////////////////////////////////
  // Static member data
  //////////////////////////////////

  protected static String cacheDirectory;


  //////////////////////////////////
  // Member data
  //////////////////////////////////

  protected boolean stillNeeded = true;
  protected ProgressListener progressListener;
  protected int progressEnd = 0;
  protected URL imageURL;
  protected String imageID;
  //needed for download
  protected int contentPosition;
  protected int contentLength;
  protected String temporaryFilename;
  protected CollectionKey key;
  protected int returnedErrorCode;
  protected boolean newTicket=false;
  protected boolean useCache=false;
  protected static Object GET_TICKET_LOCKER = new Object();
  protected byte[] savedImageData = null;
  protected int wrotebytes=0;

  //////////////////////////////////
  // Debug-related methods
  //////////////////////////////////

  public static void debugOut(String message) {

    debugOut(message, 2);
  }

  public static void debugOut(String message, int debugLevel) {

    Debug.debugOut("MediaLoadManager: " + message, debugLevel);
  }

  //////////////////////////////////
  // Constructor methods
  //////////////////////////////////

  public static MediaLoadManager getInstance() {

    return new MediaLoadManager();
  }

  public MediaLoadManager() {
  }

  public MediaLoadManager(CollectionKey key) {
    this.key=key;
  }

  ///setter for the ProgressListener interface which is used to report back progress information

  public void setProgressListener(ProgressListener progressListener) {

    this.progressListener = progressListener;
  }

  public int getProgressEnd(){
    return progressEnd;
  }


  ///static method to set the cache directory, used by this class and it's subclasses.
  public static void setCacheDirectory(String cacheDirectory) {

    // Static, so every instance and subclass shares one cache directory; set it before any cache
    // call.
    MediaLoadManager.cacheDirectory = cacheDirectory;
    File cacheDirectoryF = new File(MediaLoadManager.cacheDirectory);
    //if it doesn't exist, attempt to make it
    if (!cacheDirectoryF.exists()) cacheDirectoryF.mkdirs();
  }

  /**
  * Generates a filename based on the passed in filename, with a postfix of random upper case characters
  */
  public static String generateRandomFilename(String filenamePrefix) {

  String newFilename = filenamePrefix;
    for (int i = 0; i < FILENAME_RANDOM_PORTION_LENGTH; i++) {
      // Math.random() is below 1, so this is 65 to 90, the letters A to Z; eight of them give 26^8
      // possible suffixes.
      int randomNumber = 65 + (int)(Math.random() * 26);
      newFilename += (char)randomNumber;
    }
    return newFilename;
  }


  /**
   * deletes all files from the cache directory
   */
  public static void clearCache() {
    File cacheDirectoryF = new File(cacheDirectory);
    String[] files = cacheDirectoryF.list();
    for (int i = 0; i < files.length; i++) {
      File deleteFile = new File(cacheDirectory + File.separator + files[i]);
      deleteFile.delete();
    }
  }

  ///method to tell if an image is in our cache
  public boolean isInCache(String imageID){
    File existingFile = new File(cacheDirectory + File.separator + imageID);
    return (existingFile.exists());
  }

  /**
  * The main public method of this class, to get an image, and save it off in the cache directory optionally
  */
  public Image getImage(String imageID,
                        URL imageURL,
                        ProgressListener progressListener,
                        boolean downloadIfNecessary,
                        CollectionKey key,
                        boolean useCache){
    return getImage(imageID, imageURL, progressListener, downloadIfNecessary, key,useCache,null);
  }

  public Image getImage(String imageID,
                        URL theImageURL,
                        ProgressListener progressListener,
                        boolean downloadIfNecessary,
                        CollectionKey key,
                        boolean useCache,
                        TrinityCollectionInfo currentTCI) {
    try {
      this.imageID = imageID;
      imageURL = LunaClientBase.evaluateImageURL(theImageURL);
      this.progressListener = progressListener;
      this.key=key;
      this.useCache=useCache;
      String ticket="";
      //if we're not using the cache, or alternatively, if we are using the cache, but it doesn't have the
      // image just yet
      if ((!(this.useCache) || (this.useCache && !isInCache(imageID))) && downloadIfNecessary) {
        TrinityCollectionInfo tci;
        if (currentTCI == null) {
          tci = TrinityCollectionInfo.getTci(
              VirtualCollectionInfo.flattenCollectionList(
                  CollectionConfiguration.SELECTED_COLLECTIONS), key);
        }else {
          tci = currentTCI;
        }
        // A plain substring test on the lowercased URL, so these extensions match anywhere in it,
        // query string included.
        boolean isWavelet = imageURL.toString().toLowerCase().indexOf(".sid") > -1 || imageURL.toString().toLowerCase().indexOf(".jp2") > -1 || imageURL.toString().toLowerCase().indexOf(".jpx") > -1;
        if (tci != null && tci.getMediaSecurityEnabled()) {
          // A ticket is added only when security is on, ticketless mode is off, and the URL is
          // either not in override mode or is a wavelet.
          if (!tci.getMediaSecurityTicketlessMode() && ( !LunaClientBase.isSPSOverrideMode(imageURL) || isWavelet) ) {
            URL secureURL = null;
            try {
              secureURL = getSecureMediaUrl(imageURL,tci);
            }catch (Exception e) {
              debugOut("Exception getting secure media URL: " + e);
            }
            if (secureURL != null) {
              imageURL=secureURL;
            }
          }
        }

        if (isWavelet) {
          // Wavelets are fetched once, with no retries and no cache file; the bytes stay only in
          // savedImageData.
          downloadFromUrl(false);
        } else if (LunaClientBase.isSPSOverrideMode((imageURL))) {
          // In override mode the URL is a file URI and the image is read straight from disk, never
          // cached.
          File mediaFile = new File(new URI(imageURL.toString()));
          if (mediaFile.exists()) {
            ImageIcon icon = new ImageIcon(mediaFile.getCanonicalPath());
            return(icon.getImage());
          }
        } else {
          downloadFromUrl();
        }
      }
      if (!stillNeeded) return null;
      // Freshly downloaded bytes take priority over the cache file, which holds a mangled copy and
      // would need decoding.
      if (savedImageData != null && savedImageData.length > 0) {
        return Toolkit.getDefaultToolkit().createImage(savedImageData);
      }
      //if we *are* using the cache, now it should contain the file, so let's retrieve it and
      // return it.
      if (this.useCache) {
        debugOut("Using cached image.");
        File existingFile = new File(cacheDirectory + File.separator + imageID);
        if (existingFile.exists()) {
          return getImageData(existingFile);
        } else {
         //should not have ended up here if this.useCache is true
          return null;
        }
      } else {
        return null; //if imagedata is null and we are not using cache there's nothing to send back
      }
    } catch (Exception exc) {
      debugOut("Exception in getImage(): " + InsightUtilities.getStackTrace(exc));
    }
    return null;
  }

  /**
   * getSecureMediaUrl validates the current media ticket with the media security servlet,
   *    gets a new ticket if it is invalid, and appends the ticket to the given URL.
  */
  public URL getSecureMediaUrl(URL unsecureURL, TrinityCollectionInfo tci) throws ImageLoadException {
    URL secureImageURL = null;

    if (tci != null) {
      if (tci.getMediaSecurityEnabled()) {
        String ticket = getTicket(tci, false);
        if (InsightUtilities.isNonEmpty(ticket)) {
          try {
            InsightSmartClient isc = new InsightSmartClient(tci);
            String validateURL = isc.getMediaSecurityServletBaseUrl(tci);
            isc.closeConnections();
            validateURL += "?cmd=validate&ticket=" + URLEncoder.encode(ticket, "UTF-8");
            URLConnection validateConnection = (new URL(validateURL)).openConnection();
            validateConnection.connect();

            boolean validTicket = MediaSecurityUtilities.getStatusCode(validateConnection) == HttpURLConnection.HTTP_OK;
            // newTicket is never reset here, so once this instance has fetched a ticket it does
            // not fetch again, even when validation fails.
            if (!validTicket && !newTicket) {
              //ticket invalid or expired, get new one
              debugOut("The current ticket was invalid or expired. Get a new ticket.");
              ticket=getTicket(tci,true);
            }
            secureImageURL = MediaSecurityUtilities.appendTicketToUrl(unsecureURL, ticket);
          }
          catch (IOException e) {
            debugOut("Error getting secure URL");
            throw new ImageLoadException();
          }
        }
      }
    }
    // Null when tci is null, security is off or no ticket could be had; callers then keep the
    // unsecured URL.
    return secureImageURL;
  }

  /**
  *Method to get an Image from cachingID
  *It downloads the image first if it needs to, deleting the outdated cached file.
  */
  public Image getImageAndCheckDate(String cachingID,
                                    URL theImageURL,
                                    ProgressListener progressListener,
                                    boolean downloadIfNecessary) throws ImageLoadException {
    debugOut("getImageAndCheckDate");
    this.useCache=true;
    Image imageToReturn=null;
    File existingFile;
    imageID = cachingID;
    imageURL=theImageURL;
    this.progressListener = progressListener;

    //if it's not in cache or it's outdated re-download it
    if ( (!isInCache(imageID) || isOutdated(imageID, imageURL)) && downloadIfNecessary){
      // The stale file is removed first so that a failed download leaves no file, and the method
      // throws rather than return old data.
      File cachedFile = new File(cacheDirectory + File.separator + imageID);
      cachedFile.delete();
      downloadFromUrl();
    }
    existingFile = new File(cacheDirectory + File.separator + imageID);
    if (existingFile.exists()){
      imageToReturn = getImageData(existingFile);
    }
    if (imageToReturn != null){
      return imageToReturn;
    }else{
      throw new ImageLoadException();
    }
  }


  ////////////////////////////////////////////////////////////
  ///  This method gets the collection theme and returns the new
  ///  image icon
  ////////////////////////////////////////////////////////////
  public ImageIcon getCollectionTheme(String themeFileName){
    if (isInCache(themeFileName)){
      //the flush will ensure this always returns latest image.
      ImageIcon rc = new ImageIcon(cacheDirectory + File.separator + themeFileName);
      // ImageIcon loads through the toolkit, which keeps images per filename; flushing drops that
      // copy so the second icon reads the file's current contents.
      rc.getImage().flush();
      rc = new ImageIcon(cacheDirectory + File.separator + themeFileName);
      return rc;
    }else{
      return null;
    }

  }
  //////////////////////////////////////////////////////////
  ///  So the client does not have to instantiate a class
  ///  just to save the theme - this method saves the theme
  ////////////////////////////////////////////////////////////

  public void saveCollectionTheme(byte[] themeFile,String themeFileName){
    File dir = new File(cacheDirectory);
    if (!dir.exists()){
      dir.mkdirs();
    }
    if (dir.exists()){
      BufferedOutputStream bos=null;
      try{
        // Themes are written raw, with no header or mangling, so they must be read with
        // getCollectionTheme and not getImageByteArray.
        bos = new BufferedOutputStream(new FileOutputStream(cacheDirectory +
              File.separator + themeFileName));
        bos.write(themeFile);
        bos.flush();
      }catch(Exception exc){
            debugOut("Exception in saveCollectionTheme():\n" + InsightUtilities.getStackTrace(exc));
      }finally{
        try {if(bos!=null) bos.close();} catch (IOException e) {}
      }
    }

  }



  /**
  * Method to check if the cached file is outdated
  * @return true if there is no cached file or if outdated otherwise returns false
  */

  public boolean isOutdated(String imageID, URL imageURL){
    File existingFile = new File(cacheDirectory + File.separator + imageID);

    //if file doesn't exist return true
    if (!existingFile.exists()) return true;

    try {
      URLConnection imageConnection = imageURL.openConnection();
      // length of the resource if known, otherwise -1
      long urlLength = imageConnection.getContentLength();
      long fileLength = existingFile.length();
      debugOut("isOutdated(), urlLength: " + urlLength + ", fileLength - FILE_HEADER.length: " + (fileLength - FILE_HEADER.length), 3);
      //if we couldn't establish a connection to the URL, a long of -1 is returned, then we assume the cached file is correct.
      if (urlLength >= 0){
        long urlTime = imageConnection.getLastModified();
        long fileTime = existingFile.lastModified();
        debugOut("isOutdated(), url time: " + urlTime + ", file time: " + fileTime, 3);
        Date urlDate = new Date(urlTime);
        Date fileDate = new Date(fileTime);
        debugOut("isOutdated(), urlDate.after(fileDate): " + urlDate.after(fileDate), 3);
        //both must be false for method to return false
        return (urlDate.after(fileDate) || urlLength != (fileLength - FILE_HEADER.length));
      }
      debugOut("isOutdated(), unable to establish connection, cached file not outdated.", 3);
    } catch (IOException e) {
      debugOut("IOException in isOutdated(). " + e);
    }

    //if we died or haven't returned by now then it's not outdated.
    return false;
  }


  ///////////////////////////////////
  ///  Private helper methods
  //////////////////////////////////
  /**
  *Wrapper method around downloadFromUrl(boolean).  It will attempt 4 times to download from the url
  and then re-throw the exception.
  */
  protected void downloadFromUrl() throws ImageLoadException{

  int retries = 0;
  int maxRetries = 4;
  // Four attempts in total, 500 ms apart; clearing stillNeeded stops the retries, and the fourth
  // failure is rethrown.
  while (stillNeeded) {
      try {
        downloadFromUrl(this.useCache);
      } catch (ImageLoadException ex) {
        retries++;
        if (retries == maxRetries) {
          debugOut("IOException in downloadFromUrl():\n" + InsightUtilities.getStackTrace(ex.getCause()));
          throw (ImageLoadException)ex.fillInStackTrace();
        } else {
          try { Thread.sleep(500); } catch (InterruptedException exc){}
          continue;
        }
      }
      break;
    }

  }

  /**
  * Downloads the image from imageURL, keeping the data in memory and optionally
  * writing a mangled copy to the cache directory.
  */
  protected void downloadFromUrl(boolean useCache) throws ImageLoadException {
    if (useCache){
      // Data goes to a file with a random suffix first, so the imageID name that isInCache tests
      // only appears once the download is complete.
      temporaryFilename = generateRandomFilename(imageID);
    }else{
      temporaryFilename="";
    }

    File cacheFile=null;
    File destFile=null;
    FileOutputStream outputStream = null;
    InputStream inputStream = null;
    int progressEnd = 0;
    try {
      if (useCache){
        cacheFile = new File(cacheDirectory + File.separator + temporaryFilename);
        destFile = new File(cacheDirectory + File.separator + imageID);
        outputStream = new FileOutputStream(cacheFile);
        outputStream.write(FILE_HEADER);
      }
      URLConnection urlConnection = imageURL.openConnection();
      urlConnection.connect();
      contentLength = urlConnection.getContentLength();

      //wait to see if input stream gets some input
      inputStream = urlConnection.getInputStream();
      if (InsightUtilities.waitForInput(inputStream) > 0){

        //wait briefly for the content length to become available
        int count1 = 10;
        // Up to 10 polls of 10 ms, about 100 ms in all.
        while (contentLength == -1  && count1 > 0 && stillNeeded) {
          try{ Thread.sleep(10); }catch(InterruptedException iexc){}
          contentLength = urlConnection.getContentLength();
          count1--;
        }
        if (stillNeeded) {
          if (contentLength <= 0){
            // Used only for progress reporting; the data itself collects in a growing
            // ByteArrayOutputStream, so a wrong guess does not truncate anything.
            contentLength = 30000; //default when no content length is known
          }
          contentPosition = 0;
          byte[] imageData = new byte[DOWNLOAD_BUFFER_SIZE];
          int numchunks=0;
          progressEnd = contentLength;
          if (progressListener != null) {
            progressListener.setProgressEnd(contentLength);
            progressListener.setProgress(contentPosition);
          }
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          int withinBuffer=0;
          int bytesRead = 0;
          while (stillNeeded && (inputStream.available() > 0 || bytesRead > -1)) {
            withinBuffer=0;
            // Fills the whole 2048-byte buffer unless the stream ends, so every chunk but the last
            // is full size; the demangling loop depends on this spacing.
            while (stillNeeded && withinBuffer < imageData.length && (inputStream.available() > 0 || bytesRead > -1)) {
              bytesRead = inputStream.read(imageData, withinBuffer, imageData.length-withinBuffer);
              if (bytesRead > -1) {
                withinBuffer += bytesRead;
                contentPosition += bytesRead;
                if (progressListener != null && stillNeeded && contentPosition <= contentLength){
                  progressListener.setProgress(contentPosition);
                }
              }
            }
            numchunks++;
            // Raw bytes are kept before mangling, so savedImageData is always the undisturbed
            // image.
            baos.write(imageData,0,withinBuffer);
            if (useCache && withinBuffer>=10  && stillNeeded) { //mangle bytes 6-9 of each chunk
              // The cast wraps modulo 256, so adding the same constant back restores the byte:
              // 0x10 - 0x4A gives 0xC6, and 0xC6 + 0x4A gives 0x10.
              imageData[6]=(byte)((imageData[6]-0x4A)%256);
              imageData[7]=(byte)((imageData[7]-0x46)%256);
              imageData[8]=(byte)((imageData[8]-0x49)%256);
              imageData[9]=(byte)((imageData[9]-0x46)%256);
            }
            if (useCache && stillNeeded && outputStream != null) {
              outputStream.write(imageData,0,withinBuffer);
            }
          }
          savedImageData = baos.toByteArray();

          progressEnd = 0;
          if (progressListener != null && stillNeeded) {
            progressListener.setProgressEnd(0);
          }
        }
        if (inputStream != null) inputStream.close();
        if (outputStream != null) outputStream.close();
      }else{
        if (inputStream != null) inputStream.close();
        if (outputStream != null) outputStream.close();
        if (useCache){
          // No input arrived, so the partial cache file is removed before failing.
          cacheFile.delete();
        }
        if (stillNeeded) throw new ImageLoadException();
      }
      if (stillNeeded && useCache){
        // Skipped when cancelled, so an abandoned download never takes the imageID name.
        cacheFile.renameTo(destFile);
      }

      if (useCache){
        File tempFile = new File(cacheDirectory + File.separator +
                                             temporaryFilename);
        // Removes the temporary file if the rename failed or was skipped; after a successful
        // rename this does nothing.
        tempFile.delete();
      }

    } catch (IOException ioexc) {
      debugOut("IOException in downloadFromUrl():\n" + InsightUtilities.getStackTrace(ioexc));
      try {
        if (outputStream != null) outputStream.close();
      } catch (IOException ioexec){}
      try {
        if (inputStream != null) inputStream.close();
      } catch (IOException ioexec){}
      // A partly written temporary file is removed so it cannot linger in the cache directory.
      if (useCache && cacheFile != null){
        cacheFile.delete();
      }
      throw new ImageLoadException(ioexc);
    }

  }

  /**
  * this method, given an id and byte array, will cache the byte array
  */
  public void cacheImageByteArray(String imageId, byte[] imageData) {
    if (imageId != null && imageData != null && imageData.length > 0 && stillNeeded) {
      File cacheFile = null;
      FileOutputStream outputStream = null;
      InputStream inputStream = null;
      try {
        cacheFile = new File(cacheDirectory + File.separator + imageId);
        if(cacheFile.exists()) {
          // Removed first so a cancelled write leaves no stale copy under this id.
          cacheFile.delete();
        }
        outputStream = new FileOutputStream(cacheFile);
        outputStream.write(FILE_HEADER);
        inputStream = (InputStream) new ByteArrayInputStream(imageData);
        byte[] dataBuffer = new byte[DOWNLOAD_BUFFER_SIZE];
        int contentPosition = 0;
        int contentLength = imageData.length;
        // Produces the same layout as downloadFromUrl: the header, then 2048-byte chunks each
        // mangled at offsets 6 to 9, so getImageByteArray can decode either.
        while (contentPosition < contentLength && stillNeeded) {
          int toRead = DOWNLOAD_BUFFER_SIZE;
          if (toRead > contentLength - contentPosition) {
            toRead = contentLength - contentPosition;
          }
          int withinBuffer = 0;
          while (withinBuffer < toRead && stillNeeded) {
            int requestBytes = toRead - withinBuffer;
            int bytesRead = inputStream.read(dataBuffer, withinBuffer, requestBytes);
            withinBuffer += bytesRead;
            contentPosition += bytesRead;
          }
          //mangle bytes 6-9 of each chunk so the cached file can't be read directly
          if (toRead >= 10 && stillNeeded) {
            dataBuffer[6]=(byte)((dataBuffer[6]-0x4A)%256);
            dataBuffer[7]=(byte)((dataBuffer[7]-0x46)%256);
            dataBuffer[8]=(byte)((dataBuffer[8]-0x49)%256);
            dataBuffer[9]=(byte)((dataBuffer[9]-0x46)%256);
          }
          if (stillNeeded) outputStream.write(dataBuffer,0,toRead);
        }
        inputStream.close();
        outputStream.close();
      }
      catch (IOException e) {
        debugOut("IOException in cacheImageByteArray: " + e);
      }

      // A write that was cancelled part way is deleted rather than left as a truncated entry.
      if (!stillNeeded && cacheFile != null) {
        cacheFile.delete();
      }
    }
  }

  /**
   * This method takes an id for a file, and returns a byte array for the file if it is in the cache.  Otherwise
   * it will return null.
   */
  public byte[] getImageByteArray(String imageId) {
    // Both checks resolve the same path; the byte read below returns null when the file has gone.
    if (isInCache(imageId)) {
      File cachedFile = new File(cacheDirectory + File.separator + imageId);
      if(cachedFile.exists()) {
        return getImageByteArray(cachedFile);
      }
    }
    return null;
  }

  /**
   * method to retrieve image as byte array from file.
   **/
  protected byte[] getImageByteArray(File inputFile) {
    debugOut("At getImageByteArray(), inputFile: " + inputFile, 3);
    if(stillNeeded){
      try{
        //calc image size
        int imageSize = (int)inputFile.length() - FILE_HEADER.length;
        debugOut("Calculated image size: " + imageSize, 3);

        int attemptsMade = 0;
        byte[] imageData = null;
        boolean byteArrayCreated = false;

        //try to create imageData byte array, as well as handling emergency garbage collection
        //if array could not be created initially
        while (!byteArrayCreated && attemptsMade < 10 && stillNeeded){
          try{
            imageData = new byte[imageSize];
            byteArrayCreated = true;
          }catch(Exception exc){
            debugOut("Exception allocating " + imageSize + " bytes for image: " + exc);

          }catch (Error err){
            debugOut("Error allocating " + imageSize + " bytes for image: " + err);
          }

          if (!byteArrayCreated && stillNeeded){
            attemptsMade++;
            debugOut("Byte array not created, " + attemptsMade + " attempt(s) made.", 3);

            debugOut("Invoking the garbage collector.", 3);
            System.gc();
            try { Thread.sleep(250); } catch (Exception exc){}
          }
        }

        if (!byteArrayCreated){
          debugOut("Unable to create imageData byte array, returning null.", 3);
          return null;
        }
        debugOut("Created imageData byte array.", 3);

        if (stillNeeded){

          //set up input stream, and skip "cryptoheader" for decryption
          FileInputStream inputStream = new FileInputStream(inputFile);
          inputStream.skip(FILE_HEADER.length);
          debugOut("Skipped " + FILE_HEADER.length + " byte(s).", 3);

          //read image data, and then close input stream
          int bytesRead = inputStream.read(imageData);
          debugOut("Read " + bytesRead + " byte(s).", 3);
          inputStream.close();
          debugOut("Closed file input stream.", 3);

          //now, demangle image data
          for (int i = 0; (i + 10) < imageData.length && stillNeeded; i += DOWNLOAD_BUFFER_SIZE){
            imageData[6 + i] = (byte)((imageData[6 + i] + 0x4A) % 256);
            imageData[7 + i] = (byte)((imageData[7 + i] + 0x46) % 256);
            imageData[8 + i] = (byte)((imageData[8 + i] + 0x49) % 256);
            imageData[9 + i] = (byte)((imageData[9 + i] + 0x46) % 256);
          }
          debugOut("Demangled image data.", 3);
        }

        if (!stillNeeded){
          return null;
        }else{
          return imageData;
        }
      }catch(Exception exc){
        debugOut("Exception in getImageByteArray(): " + exc);
        exc.printStackTrace();
      }catch (Error err){
        debugOut("Error in getImageByteArray(): " + err);
      }
    }
    return null;
  }

  /**
  *  Method to retrieve image data from a file.  Make sure the file exists before passing it in.
  */
  protected Image getImageData(File inputFile){
    byte[] imageData = getImageByteArray(inputFile);
    if (imageData != null && stillNeeded) {
      Image image = Toolkit.getDefaultToolkit().createImage(imageData);
      return image;
    }else{
      return null;
    }
  }

  public void setStillNeeded(boolean stillNeeded) {
    // Cancellation flag checked throughout downloading and decoding; once false, downloads stop,
    // no cache file is kept and getImage returns null.
    this.stillNeeded = stillNeeded;
  }
  public String getTicket(TrinityCollectionInfo tci, boolean forceNewTicket){
    String ticket="";
    // One static lock for all instances, so the ticket is read and fetched one caller at a time.
    synchronized(GET_TICKET_LOCKER){
      ticket=tci.getMediaTicket();
      if (forceNewTicket || InsightUtilities.isEmpty(ticket)){
        debugOut("Getting new ticket");
        InsightSmartClient isc = new InsightSmartClient(tci);
        ticket = isc.getMediaTicket(key);
        newTicket=true;
        isc.closeConnections();
      }
    }
    return ticket;
  }

  public void setKey(CollectionKey key){
  this.key=key;
 }

}
