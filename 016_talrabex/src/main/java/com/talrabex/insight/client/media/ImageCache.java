package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/*****************************************************************************
* Class responsible for managing the on-disk image cache.
****************************************************************************/
public class ImageCache {

	// Indicator of whether caching should be used.
	public static final boolean CACHING = true;

	// Indicator of whether the cache should be deleted on exit.
	public static final boolean DELETE_CACHE_ON_EXIT = true;

	// The length of the random sequence placed at the end of temporary filenames
	public static final int FILENAME_RANDOM_PORTION_LENGTH = 8;

	// The number of bytes to read and write from/to the Insight server and
	// to/from the image cache.
	public static final int DOWNLOAD_BUFFER_SIZE = 2048;

	// The header that is placed at the beginning of each downloaded image.
	public static final byte[] FILE_HEADER = {-50, -15, -102, -17, -25, -75, -122};

	// The path to the directory where the cached files should be stored.
	protected static String cacheDirectory;

	// The object to report download progress to.
	protected ProgressListener progressListener;

	// The current temporary ID being used for the file being downloaded.
	protected String temporaryFilename;

	// The string used as this image's ID in the cache and server
	protected String imageID;

	// The URL location of the image on the server
	protected URL imageURL;

	// The full size of the image being downloaded.
	protected int contentLength;

	// The number of bytes that have been downloaded so far.
	protected int contentPosition;

	// Indicates whether the image still desired.
	protected boolean stillNeeded = true;

	// The value to be used for ending progress listener.
	protected int progressEnd = 0;

	/**
	 * Sets the document path to be used as the image cache.
	 * @param directory
	 */
	public static void setCacheDirectory(String directory) {
		// Creates the directory tree on first use. This must be called before any other method,
		// because every path is built from cacheDirectory.
		cacheDirectory = directory;
		File cacheDirExists = new File(cacheDirectory);
		if(!cacheDirExists.exists()) {
			cacheDirExists.mkdirs();
		}
	}

	/**
	 * Sets the listener to be used for progress reporting.
	 * @param progressListener
	 */
	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public int getProgressEnd() {
		return progressEnd;
	}

	/**
	 * Indicates whether the specified imageID is in the cache.
	 * @param imageID
	 */
	public boolean isInCache(String imageID) {

		// The imageID is used directly as the file name, so it must be a valid file name inside
		// the cache directory.
		File existingFile = new File(cacheDirectory + File.separator + imageID);
		return existingFile.exists();
	}

	/**
	 * Returns the image associated with the imageID.
	 * If necessary, the caller can provide the downloadIfNecessary argument
	 * with a value of false to retrieve only cached images (i.e., to not
	 * initiate a separate download if imageID isn't in the cache already).
	 *
	 * @param imageID
	 * @param imageURL
	 * @param progressListener
	 * @param downloadIfNecessary
	 * @return an image
	 */
	public Image getImage(String imageID, URL imageURL, ProgressListener progressListener, boolean downloadIfNecessary) {

		// This instance keeps per-request state in fields, so one ImageCache cannot serve two
		// requests at the same time.
		try {
			this.imageID = imageID;
			this.imageURL = imageURL;
			this.progressListener = progressListener;

			// Download this image from the server if we don't have it yet.
			if(!isInCache(imageID) && downloadIfNecessary) {
				// A download failure is caught below, and the method then returns null instead of
				// throwing.
				downloadFromURL();
			}

			// If the caller lost their interest, then return null.
			if(!stillNeeded) return null;

			File existingFile = new File(cacheDirectory + File.separator + imageID);

			// Return null immediately if the file doesn't exit.
			if(!existingFile.exists()) return null;

			return getImageData(existingFile);

		} catch(Exception e) {
			debugOut("Exception in getImage():\n"+InsightUtilities.getStackTrace(e));

			return null;
		}
	}

	/**
	 * Returns the image associated with the imageID.
	 * If necessary, the caller can provide the downloadIfNecessary argument
	 * with a value of false to retrieve only cached images (i.e., to not
	 * initiate a separate download if imageID isn't in the cache already).
	 *
	 * This method is identical to getImage, except that a cached image that
	 * is outdated is downloaded again, and an ImageLoadException is thrown
	 * if no image could be loaded.
	 *
	 * @param imageID
	 * @param imageURL
	 * @param progressListener
	 * @param downloadIfNecessary
	 * @return an image
	 */
	public Image getImageAndCheckDate(String imageID, URL imageURL, ProgressListener progressListener, boolean downloadIfNecessary) throws ImageLoadException {

			// Unlike getImage, failures here propagate as ImageLoadException instead of returning
			// null.
			this.imageID = imageID;
			this.imageURL = imageURL;
			this.progressListener = progressListener;

			// Download this image from the server if we don't have it yet or if its outdated.
			if((!isInCache(imageID) || isOutdated(imageID, imageURL)) && downloadIfNecessary) {
				// Remove any stale cached copy before downloading.
				File cachedFile = new File(cacheDirectory+File.separator+imageID);
				// The stale copy is deleted before the download, so a failed download leaves no
				// file and the method throws.
				cachedFile.delete();
				downloadFromURL();
			}

			Image imageToReturn = null;

			// Load the file if it exists
			File existingFile = new File(cacheDirectory + File.separator + imageID);
			if(existingFile.exists()) {
				imageToReturn = getImageData(existingFile);
			}

			// If an image was successfully loaded from the file, return it
			if(imageToReturn!=null) {
				return imageToReturn;
			}
			else {
				// Otherwise an exception will be thrown
				throw new ImageLoadException();
			}
	}

	/**
	 * Indicates whether the image at the given URL is more recent than the
	 * version in the cache, differs from it in length, or isn't in the cache
	 * at all. Returns false if the server can't be reached.
	 *
	 * @param imageID
	 * @param imageURL
	 * @return True if image not in cache, or is server's version is newer
	 */
	public boolean isOutdated(String imageID, URL imageURL) {

		File existingFile = new File(cacheDirectory+File.separator+imageID);

		if(!existingFile.exists())
			return true;

		try {
			URLConnection imageConnection = imageURL.openConnection();

			// A negative length means the server gave no usable size. The cached file is then
			// kept, as being reachable is treated as required to judge staleness.
			long urlLength = imageConnection.getContentLength();
			long fileLength = existingFile.length();
debugOut("isOutdated(), urlLength: "+urlLength+", fileLength - FILE_HEADER.length: "+(fileLength-FILE_HEADER.length), 3);

			// Check that connection was successful
			if(urlLength>=0) {
				long urlTime = imageConnection.getLastModified();
				long fileTime = existingFile.lastModified();
debugOut("isOutdated(), url time: "+urlTime+", file time: "+fileTime, 3);

				Date urlDate = new Date(urlTime);
				Date fileDate = new Date(fileTime);

debugOut("isOutdated(), urlDate.after(fileDate): "+urlDate.after(fileDate), 3);

				// Return true if the server version is more recent than the cached version
				return urlDate.after(fileDate) ||
						(urlLength != (fileLength-FILE_HEADER.length));
			}
			else {
				// File is not outdated if its impossible to establish connection
debugOut("isOutdated(), unable to establish connection, cached file not outdated.", 3);
				return false;
			}
		} catch(IOException e) {
			debugOut("IOException in isOutdated(). " + e);
			return false;
		}
	}

	/*************************************************************************
	 * Downloads and caches the version of the image at the imageURL location
	 * using the imageID as the filename in the cache.
	 ************************************************************************/
	protected void downloadFromURL() throws ImageLoadException {

		// The download goes to a randomly named temporary file first, so a partial download never
		// appears under the real imageID.
		temporaryFilename = generateRandomFilename(imageID);

		File cacheFile = null;
		File destFile = null;
		FileOutputStream outputStream = null;

		try {
			cacheFile = new File(cacheDirectory + File.separator + temporaryFilename);
			destFile = new File(cacheDirectory + File.separator + imageID);
			outputStream = new FileOutputStream(cacheFile);
			// The header is written before any data, so every cache file starts with FILE_HEADER,
			// and readers skip it.
			outputStream.write(FILE_HEADER);

			URLConnection urlConnection = imageURL.openConnection();
			urlConnection.connect();

			contentLength = urlConnection.getContentLength();
		debugOut("downloadFromURL(), image url: "+imageURL+", contentLength: "+contentLength, 3);

			// Sometimes the server can't find the file, and the only way
			// to know it is to keep trying to get the contentLength.
			int tries = 0;
			// Re-polls the length up to 5 times, 10 ms apart, and stops early if the caller loses
			// interest.
			while(contentLength==-1 && tries<5 && stillNeeded) {
				try {
					Thread.sleep(10);
				} catch(InterruptedException iexc) {
				}

				contentLength = urlConnection.getContentLength();
				tries++;
		debugOut("downloadFromURL(), contentLength: "+contentLength+", tries: "+tries, 3);
			}

			// If the contentLength is less than zero, the server has an
			// invalid version of the file with the given key.
			if(contentLength>=0 && stillNeeded) {
				contentPosition = 0;

				byte[] imageData = new byte[DOWNLOAD_BUFFER_SIZE];
				// progressEnd mirrors the listener's end value so that a caller can poll it
				// through getProgressEnd.
				progressEnd = contentLength;

				if(progressListener!=null) {
					progressListener.setProgressEnd(contentLength);
					progressListener.setProgress(contentPosition);
				}

				InputStream inputStream = urlConnection.getInputStream();
				// Copies the data in chunks of DOWNLOAD_BUFFER_SIZE. Example: 5000 bytes become
				// chunks of 2048, 2048 and 904.
				while(contentPosition<contentLength && stillNeeded) {
					int toRead = DOWNLOAD_BUFFER_SIZE;
					if(toRead>contentLength-contentPosition)
						toRead = contentLength-contentPosition;

					// Make sure there's no buffer underruns.
					int withinBuffer = 0;
					// A single read may return fewer bytes than asked, so the loop fills the whole
					// chunk before it is changed and written.
					while(withinBuffer<toRead && stillNeeded) {
						int requestBytes = (toRead-withinBuffer);
						int bytesRead = inputStream.read(imageData, withinBuffer, requestBytes);
						if(bytesRead<0)
							throw new IOException("Stream ended before the announced content length.");

						withinBuffer += bytesRead;
						contentPosition += bytesRead;

						if((progressListener!=null) && stillNeeded) {
							progressListener.setProgress(contentPosition);
						}
					}

					// The file being transfered needs to have its type changed -- this is (very) weak obfuscation.
					if(toRead>=10 && stillNeeded) {
						// Shifts bytes 6 to 9 of each chunk. In the file these are offsets 6 to 9,
						// 2054 to 2057 and so on, and getImageByteArray adds the same amounts
						// back.
						imageData[6]=(byte)((imageData[6]-74)%256);
						imageData[7]=(byte)((imageData[7]-70)%256);
						imageData[8]=(byte)((imageData[8]-73)%256);
						imageData[9]=(byte)((imageData[9]-70)%256);
					}

					if(stillNeeded)
						outputStream.write(imageData, 0, toRead);
				}

				// Mark the progress end as 0 so the progress listener knows
				// that its done.
				progressEnd = 0;

				if((progressListener!=null) && stillNeeded) {
					progressListener.setProgressEnd(0);
				}

				inputStream.close();
				outputStream.close();
			}
			else {
				// Close the open file before deleting it.
				outputStream.close();
				// An unusable length leaves no temporary file behind. The method throws only if
				// the caller still wants the image.
				cacheFile.delete();
				if(stillNeeded)
					throw new ImageLoadException();
			}

			// If the request was cancelled, the partial temporary file is deleted below instead of
			// being renamed.
			if(stillNeeded) {
				// The download was successful, so rename the tempFile to the actual filename.
				cacheFile.renameTo(destFile);
			}

			File tempFile = new File(cacheDirectory + File.separator + temporaryFilename);
			tempFile.delete();

		} catch(IOException ioexc) {

			// On an I/O failure the stream is closed and the temporary file is removed, so no
			// partial data stays in the cache.
			try {
				if(outputStream!=null)
					outputStream.close();
			} catch(IOException ioexec) {
			}

			if(cacheFile!=null)
				cacheFile.delete();

			debugOut("IOException in downloadFromURL: "+ioexc);

			throw new ImageLoadException();
		}
	} // end downloadFromURL

	/**
	 * Simply stores the passed in byte array in the cache under the given
	 * name, obfuscated in the same way as downloaded images.
	 *
	 * @param imageId filename under which to put the byte array
	 * @param imageData the byte array to write to the cache
	 */
	public void cacheImageByteArray(String imageId, byte[] imageData) {

		// Null, empty or cancelled input writes nothing. Otherwise any existing entry under
		// imageId is replaced.
		if(imageId != null && imageData != null && imageData.length > 0 && stillNeeded) {

			File cacheFile = null;
			FileOutputStream outputStream = null;
			InputStream inputStream = null;

			try {

				cacheFile = new File(cacheDirectory + File.separator + imageId);
				if(cacheFile.exists()) cacheFile.delete();
				outputStream = new FileOutputStream(cacheFile);
				// The same header and byte shift are applied as in downloadFromURL, so
				// getImageByteArray can read both kinds of file.
				outputStream.write(FILE_HEADER);

				inputStream = new ByteArrayInputStream(imageData);

				byte[] dataBuffer = new byte[DOWNLOAD_BUFFER_SIZE];
				int contentPosition = 0;
				int contentLength = imageData.length;

				while(contentPosition < contentLength && stillNeeded) {

					int toRead = DOWNLOAD_BUFFER_SIZE;
					if(toRead>contentLength-contentPosition)
						toRead = contentLength-contentPosition;

					// Make sure there's no buffer underruns.
					int withinBuffer = 0;
					while(withinBuffer<toRead && stillNeeded) {
						int requestBytes = (toRead-withinBuffer);
						int bytesRead = inputStream.read(dataBuffer, withinBuffer, requestBytes);

						withinBuffer += bytesRead;
						contentPosition += bytesRead;
					}

					// The file being transfered needs to have its type changed -- this is (very) weak obfuscation.
					if(toRead>=10 && stillNeeded) {
						dataBuffer[6]=(byte)((dataBuffer[6]-74)%256);
						dataBuffer[7]=(byte)((dataBuffer[7]-70)%256);
						dataBuffer[8]=(byte)((dataBuffer[8]-73)%256);
						dataBuffer[9]=(byte)((dataBuffer[9]-70)%256);
					}

					if(stillNeeded)
						outputStream.write(dataBuffer, 0, toRead);
				}

				inputStream.close();
				outputStream.close();

			} catch(IOException e) {
				debugOut("IOException in cacheImageByteArray: " + e);
			}

			// A cancelled write deletes the partly written file, so a truncated entry never stays
			// under imageId.
			if(!stillNeeded) {
				if(cacheFile != null) cacheFile.delete();
			}
		}
	}

	/**
	 * Retrieves the media file with the given id from the cache as a
	 * byte array.
	 *
	 * @param imageId the id of the file to retrieve.
	 * @return byte array if file is found, null otherwise
	 */
	public byte[] getImageByteArray(String imageId) {

		// Load the file if it exists
		if(isInCache(imageId)) {

			File cachedFile = new File(cacheDirectory + File.separator + imageId);
			if(cachedFile.exists()) return getImageByteArray(cachedFile);
		}

		return null;
	}

	/*************************************************************************
	 * Reads the image data from the given inputFile and saves it into a byte
	 * array.
	 *
	 * @param 	inputFile 			File containing the raw image data (still mangled)
	 * @return	byte[] filled with demangled image data
	 *
	 ************************************************************************/
	protected byte[] getImageByteArray(File inputFile) {

debugOut("At getImageByteArray(), inputFile: "+inputFile, 3);

		if(stillNeeded) {

			try {
				// Convert the file into a byte array
				int imageSize = (int)inputFile.length() - FILE_HEADER.length;
debugOut("Calculated image size: "+imageSize, 3);
				boolean byteArrayCreated = false;
				int attemptsMade = 0;
				byte imageData[] = null;
				// If allocation fails, the loop retries up to 10 times, calling the garbage
				// collector and waiting 250 ms between attempts, before it gives up with null.
				while(!byteArrayCreated && attemptsMade<10 && stillNeeded) {
					try {
						imageData = new byte[imageSize];
						byteArrayCreated = true;
					}
					catch(Exception exc) {
						debugOut("Exception allocating "+imageSize+" bytes for image: "+exc);
					}
					catch(Error err) {
						debugOut("Error allocating "+imageSize+" bytes for image: "+err);
					}
					if(!byteArrayCreated && stillNeeded) {
						attemptsMade++;
						debugOut("Byte array not created, "+attemptsMade+" attempt(s) made.", 3);
						debugOut("Invoking the garbage collector.", 3);
						System.gc();
						try {
							Thread.sleep(250);
						} catch(Exception exc) {}
					}
				}

				if(!byteArrayCreated) {
					debugOut("Unable to create imageData byte array, returning null.", 3);
					return null;
				}
				else
					debugOut("Created imageData byte array.", 3);

				if(stillNeeded) {
					FileInputStream inputStream = new FileInputStream(inputFile);
					inputStream.skip(FILE_HEADER.length);
debugOut("Skipped "+FILE_HEADER.length+" byte(s).", 3);
					int bytesRead = inputStream.read(imageData);
debugOut("Read "+bytesRead+" byte(s).", 3);
					inputStream.close();
debugOut("Closed file input stream.", 3);

					// Decode the temporarily mangled byte array
					for(int i=0;i+10<imageData.length && stillNeeded;i+=DOWNLOAD_BUFFER_SIZE) {
						// Reverse the change in the file type from the download
						imageData[6+i]=(byte)((imageData[6+i]+74)%256);
						imageData[7+i]=(byte)((imageData[7+i]+70)%256);
						imageData[8+i]=(byte)((imageData[8+i]+73)%256);
						imageData[9+i]=(byte)((imageData[9+i]+70)%256);
					}
debugOut("Demangled image data.", 3);
				}

				if(!stillNeeded)
					return null;

				return imageData;
			} catch(Exception exc) {
				debugOut("Exception in getImageByteArray(): " + exc);
				exc.printStackTrace();

				return null;
			} catch(Error err) {
				debugOut("Error in getImageByteArray(): " + err);

				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Returns null when the bytes cannot be read or the request was cancelled. Otherwise the
	 * Toolkit decodes the bytes lazily.
	 */
	protected Image getImageData(File inputFile) {

		byte[] imageData = getImageByteArray(inputFile);

		if(imageData != null && stillNeeded) {
			// Create the image object
			Image image = Toolkit.getDefaultToolkit().createImage(imageData);

			return image;
		}

		return null;
	}

	/*************************************************************************
	 * Indicates whether the caller still needs the image.
	 *
	 * @param stillNeeded boolean value of whether the caller still
	 * needs the image.
	 ************************************************************************/
	public void setStillNeeded(boolean stillNeeded) {
		// May be set from another thread to stop a download or read at its next loop check.
		this.stillNeeded = stillNeeded;
	}

	/**
	 * Adds a string of random characters to the end of new filename.
	 * @param prefix a string
	 * @return prefix with random string appended to its ending
	 */
	public static String generateRandomFilename(String prefix) {
		String newFilename = prefix;

		for(int i=0;i<FILENAME_RANDOM_PORTION_LENGTH;i++) {
			// Appends uppercase letters A to Z. Example: prefix "img" gives something like
			// "imgQWERTYUI".
			int randomNumber = 'A' + (int)(Math.random()*26);
			newFilename += (char)randomNumber;
		}
		return newFilename;
	}

	/*************************************************************************
	 * Removes all the files from the cache directory.
	 ************************************************************************/
	public static void clearCache() {
		// Deletes only the plain files at the top level. list returns null if the directory does
		// not exist.
		File cacheLister = new File(cacheDirectory);

		String[] files = cacheLister.list();

		for(int i=0;i<files.length;i++) {
			File deleteFile = new File(cacheDirectory + File.separator + files[i]);
			deleteFile.delete();
		}
	}

	/**
	 * Prints text to the debug log with this class's prefix.
	 */
	public static void debugOut(String s) {
		debugOut(s, 2);
	}

	/**
	 * Prints text to the debug log with this class's prefix.
	 */
	public static void debugOut(String s, int level) {
		Debug.debugOut("ImageCache: " + s, level);
	}
}
