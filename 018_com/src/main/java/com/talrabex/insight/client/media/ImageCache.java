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

/**
 * This class provides basic disk caching for images.
 *	The files are stored in the cache directory with a header and mangled data.
 */
public class ImageCache
{
	public static final boolean CACHING = true;
	public static final boolean DELETE_CACHE_ON_EXIT = true;

	public static final int FILENAME_RANDOM_PORTION_LENGTH = 8;
	public static final int DOWNLOAD_BUFFER_SIZE = 2048;

	/**
	 * Every cache file starts with these bytes; readers skip FILE_HEADER.length bytes and size
	 * checks subtract it.
	 */
	public static final byte[] FILE_HEADER = new byte[]
	{
		(byte) 0xce, (byte) 0xf1, (byte) 0x9a, (byte) 0xef, (byte) 0xe7,
		(byte) 0xb5, (byte) 0x86
	};

	protected static String cacheDirectory;

	protected ProgressListener progressListener;

	protected String temporaryFilename;
	protected String imageID;
	protected URL imageURL;

	protected int contentLength;
	protected int contentPosition;

	/**
	 * Cleared through setStillNeeded to abandon work; most loops and writes check it and stop
	 * early, returning null or deleting partial files.
	 */
	protected boolean stillNeeded = true;
	/**
	 * Holds the content length during a download and 0 once it finishes.
	 */
	protected int progressEnd = 0;

	/**
	 * Sets the cache directory of the image cache mechanism.
	 * @param	cacheDirectory The path of the local cache directory.
	 */
	public static void setCacheDirectory(String cacheDirectory)
	{
		ImageCache.cacheDirectory = cacheDirectory;

		File directory = new File(ImageCache.cacheDirectory);
		if(!directory.exists())
			directory.mkdirs();
	}

	/**
	 * Sets the ProgressListener that is informed of download progress.
	 * @param	progressListener	The listener that will show the progress of downloads.
	 */
	public void setProgressListener(ProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}

	public int getProgressEnd()
	{
		return progressEnd;
	}

	/**
	 * Returns true if the given object is in the cache.
	 */
	public boolean isInCache(String imageID)
	{
		// Only checks that a file with this name exists; a partly written file under the final
		// name would also count.
		return (new File(cacheDirectory + File.separator + imageID)).exists();
	}

	/**
	 * Gets the image that corresponds to the given image in the image cache.
	 * @param	imageURL	The URL of the object
	 *	@param	progressListener	The ProgressListener to use to track the progress of the
	 *		download; may be null.
	 *	@param	changed	Whether to download the image if it is not in the cache.
	 *	@return	The image, or null if it could not be obtained.
	 *	@see	ProgressListener
	 */
	public Image getImage(String imageID, URL imageURL, ProgressListener progressListener, boolean changed)
	{
		try
		{
			this.imageID = imageID;
			this.imageURL = imageURL;

			this.progressListener = progressListener;

			// With changed false, only an existing cached copy is returned and nothing is
			// downloaded.
			if (!isInCache(imageID) && changed)
				downloadFromURL();

			if (!stillNeeded)
				return null;

			File f = new File(cacheDirectory + File.separator + imageID);

			if (!f.exists())
				return null;

			return getImageData(f);
		}
		catch (Exception e)
		{
			debugOut("Exception in getImage():\n" + InsightUtilities.getStackTrace(e));
			return null;
		}
	}


	/**
	 * Get the image that corresponds to the given object in the image cache.
	 * This method will check to see if a cached file is out of date and will download a new copy
	 * of the image if necessary.
	 * @param	imageURL The URL of the object
	 * @param	progressListener	The ProgressListener to use to track the progress of the
	 *		download; may be null.
	 *	@param	changed	Whether to download the image if it is missing or out of date.
	 *	@return	An image.
	 *	@throws	ImageLoadException if no image could be obtained.
	 *	@see	ProgressListener
	 */
	public Image getImageAndCheckDate(String imageID, URL imageURL, ProgressListener progressListener, boolean changed) throws ImageLoadException
	{
		this.imageID = imageID;
		this.imageURL = imageURL;
		this.progressListener = progressListener;

		// A missing or outdated copy is refetched only when changed is true; otherwise whatever is
		// on disk is used.
		if ((!isInCache(imageID) || isOutdated(imageID, imageURL)) && changed)
		{
			// Remove the stale copy before downloading a fresh one
			(new File(cacheDirectory + File.separator + imageID)).delete();

			downloadFromURL();
		}

		File f = new File(cacheDirectory + File.separator + imageID);
		Image img = null;

		if (f.exists())
			img = getImageData(f);

		if (img != null)
			return img;
		else
			throw new ImageLoadException();
	}

	/**
	 * Checks the local copy of an image against the server to determine
	 * if the local copy is up to date.
	 * A local copy is deemed out of date if it is missing, if the remote document
	 * is newer, or if the sizes differ.
	 * @param	localName Name of local file to check
	 * @param	remoteURL URL of remote file to check
	 * @return	True if remote version does not match local version
	 */
	public boolean isOutdated(String localName, URL remoteURL)
	{
		File localFile = new File(cacheDirectory + File.separator + localName);
		if (!localFile.exists())
			return true;

		try
		{
			URLConnection conn = remoteURL.openConnection();

			// getContentLength returns -1 when the server gives no length, which takes the "not
			// outdated" branch below.
			long urlLength = conn.getContentLength();
			long fileLength = localFile.length();

			debugOut("isOutdated(), urlLength: " + urlLength + ", fileLength - FILE_HEADER.length: " + (fileLength - (long) FILE_HEADER.length), Debug.HIGH);

			if (urlLength >= 0) // if the length is known, use size and time to determine.
			{
				long urlTime = conn.getLastModified();
				long fileTime = localFile.lastModified();

				debugOut("isOutdated(), url time: " + urlTime + ", file time: " + fileTime, Debug.HIGH);

				Date urlDate = new Date(urlTime);
				Date fileDate = new Date(fileTime);

				debugOut("isOutdated(), urlDate.after(fileDate): " + urlDate.after(fileDate), Debug.HIGH);

				// The stored file is larger than the payload by the header, so the header length
				// is subtracted before comparing sizes.
				return (urlDate.after(fileDate) || urlLength != fileLength - (long) FILE_HEADER.length);
			}
			else
			{
				debugOut("isOutdated(), unable to establish connection, " +
					"cached file not outdated.", Debug.HIGH);

				return false;
			}
		}
		catch(IOException e)
		{
			debugOut("IOException in isOutdated(). " + e);
			// A failed check keeps the cached copy rather than forcing a download.
			return false;
		}
	}

	/**
	 * Downloads the image from imageURL into the cache.  The data is first written to
	 * temporaryFilename; when the download completes, the file is renamed to imageID.
	 *	@throws	ImageLoadException if the download fails.
	 *	@see	ProgressListener
	 */
	protected void downloadFromURL() throws ImageLoadException
	{
		// set up the names and streams

		temporaryFilename = generateRandomFilename(imageID);

		File temporaryFile = null;
		File finalFile = null;

		InputStream input = null;
		FileOutputStream output = null;

		try
		{
			temporaryFile = new File(cacheDirectory + File.separator + temporaryFilename);
			finalFile = new File(cacheDirectory + File.separator + imageID);

			output = new FileOutputStream(temporaryFile);
			output.write(FILE_HEADER);

			// copy the bytes over

			byte[] copybuf = new byte[DOWNLOAD_BUFFER_SIZE];
			int total = 0;
			int readCount;

			// get the stream going

			URLConnection conn = imageURL.openConnection();
			conn.connect();

			contentLength = conn.getContentLength();

			debugOut("downloadFromURL(), image url: " + imageURL + ", contentLength: " + contentLength, Debug.HIGH);

			int tries = 0;

			// Polls the length up to 5 times, 10 ms apart, before giving up.
			while (contentLength == -1 && tries < 5 && stillNeeded)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e){}

				contentLength = conn.getContentLength();

				tries++;

				debugOut("downloadFromURL(), contentLength: " + contentLength + ", tries: " + tries, Debug.HIGH);
			}

			// An unknown length is an error, but a cancelled download just removes the temp file
			// and returns without throwing.
			if (contentLength < 0 || !stillNeeded)
			{
				output.close();
				temporaryFile.delete();

				if (stillNeeded)
				{
					throw new ImageLoadException();
				}
			}
			else
			{
				contentPosition = 0;

				int toRead = DOWNLOAD_BUFFER_SIZE;

				progressEnd = contentLength;

				if (progressListener != null)
				{
					progressListener.setProgressEnd(contentLength);
					progressListener.setProgress(contentPosition);
				}

				input = conn.getInputStream();

				while (contentPosition < contentLength && stillNeeded)
				{
					// trim to the end of the content

					toRead = DOWNLOAD_BUFFER_SIZE;
					// The last chunk is trimmed to what remains, e.g. 5000 bytes gives chunks of
					// 2048, 2048 and 904.
					if (toRead > contentLength - contentPosition)
						toRead = contentLength - contentPosition;

					// start reading from the content file

					total = 0;

					while (total < toRead && stillNeeded)
					{
						// The inner loop fills exactly toRead bytes, so each written chunk starts
						// on a DOWNLOAD_BUFFER_SIZE boundary of the content; the demangling loop
						// depends on this alignment.
						readCount = input.read(copybuf, total, toRead - total);
						if (readCount < 0)
							throw new IOException("Stream ended before the announced content length.");

						total += readCount;
						contentPosition += readCount;

						if (progressListener != null && stillNeeded)
							progressListener.setProgress(contentPosition);
					}

					// mangle bytes 6 to 9 of each chunk

					if (toRead >= 10 && stillNeeded)
					{
						copybuf[6] = (byte) (((int) copybuf[6] - 74) % 256);
						copybuf[7] = (byte) (((int) copybuf[7] - 70) % 256);
						copybuf[8] = (byte) (((int) copybuf[8] - 73) % 256);
						copybuf[9] = (byte) (((int) copybuf[9] - 70) % 256);
					}

					// write to the cache

					if (stillNeeded)
						output.write(copybuf, 0, toRead);
				}

				progressEnd = 0;

				if (progressListener != null && stillNeeded)
					progressListener.setProgressEnd(0);

				input.close();
				output.close();
			}

			// Rename happens only when still needed; the delete below then removes the temp file
			// if it is still there.
			if (stillNeeded)
				temporaryFile.renameTo(finalFile);

			temporaryFile = new File(cacheDirectory + File.separator + temporaryFilename);
			temporaryFile.delete();

		}
		catch(IOException e)
		{
			try
			{
				if (output != null)
					output.close();
			}
			catch (IOException e1) {}

			if (temporaryFile != null)
				temporaryFile.delete();

			debugOut("IOException in downloadFromURL: " + e);

			throw new ImageLoadException();
		}
	}

	/**
	 * Caches an image
	 * @param filename	name of file
	 * @param imageBytes	byte array of image
	 */
	public void cacheImageByteArray(String filename, byte [] imageBytes)
	{
		if (filename == null || imageBytes == null || imageBytes.length <= 0)
			return;

		if (!stillNeeded)
			return;

		File fd = null;
		FileOutputStream output = null;
		InputStream inputStream = null;

		try
		{
			fd = new File(cacheDirectory + File.separator + filename);

			if (fd.exists())
				fd.delete();

			output = new FileOutputStream(fd);
			output.write(FILE_HEADER);

			inputStream = new ByteArrayInputStream(imageBytes);

			// Uses the same chunk size and alteration as downloadFromURL so that getImageByteArray
			// can read both kinds of file.
			int totalRead = imageBytes.length;
			int toRead = DOWNLOAD_BUFFER_SIZE;
			byte[] copybuf = new byte[DOWNLOAD_BUFFER_SIZE];

			// cache image
			int readCount, writeCount, bytesSoFar = 0;

			while (bytesSoFar < totalRead && stillNeeded)
			{
				toRead = DOWNLOAD_BUFFER_SIZE;

				if (toRead > totalRead - bytesSoFar)
					toRead = totalRead - bytesSoFar;

				readCount = 0;

				while (readCount < toRead && stillNeeded)
				{
					writeCount = inputStream.read(copybuf, readCount, toRead - readCount);
					readCount += writeCount;
					bytesSoFar += writeCount;
				}

				// mangle bytes 6 to 9 of each chunk
				if (toRead >= 10 && stillNeeded)
				{
					copybuf[6] = (byte) (((int) copybuf[6] - 74)%256);
					copybuf[7] = (byte) (((int) copybuf[7] - 70)%256);
					copybuf[8] = (byte) (((int) copybuf[8] - 73)%256);
					copybuf[9] = (byte) (((int) copybuf[9] - 70)%256);
				}

				if (stillNeeded)
					output.write(copybuf, 0, toRead);
			}


			//cleanup
			inputStream.close();
			output.close();
		}
		catch(IOException e)
		{
			debugOut("IOException in cacheImageByteArray: " + e);
		}

		// delete cache file if no longer needed
		if (!stillNeeded && fd != null)
		{
			fd.delete();
		}
	}

	/**
	 * Gets image byte array from given filename
	 * @param filename	image filename
	 */
	public byte [] getImageByteArray(String filename)
	{
		byte [] imageData = null;

		File fd = null;

		if (isInCache(filename))
		{
			fd = new File(cacheDirectory + File.separator + filename);

			if (fd.exists())
			{
				imageData = getImageByteArray(fd);
			}
		}

		return imageData;
	}

	/**
	 * Gets image byte array from given file object
	 * @param inputFile	image file
	 */
	protected byte [] getImageByteArray(File inputFile)
	{
		debugOut("At getImageByteArray(), inputFile: " + inputFile, Debug.HIGH);

		byte [] imageData = null;

		if (stillNeeded)
		{
			try
			{
				// The payload size is the file length minus the header, e.g. a 1007-byte file
				// holds 1000 image bytes.
				int imageSize = (int) inputFile.length() - FILE_HEADER.length;
				debugOut("Calculated image size: " + imageSize, Debug.HIGH);

				FileInputStream inputStream;

				//attempt to allocate byte array several times
				boolean created = false;
				int numAttempts = 10;
				int attemptCount = 0;

				// make imageData allocation
				while (!created && attemptCount < numAttempts && stillNeeded)
				{
					try
					{
						imageData = new byte[imageSize];
						created = true;
					}
					catch (Exception e){debugOut("Exception allocating " + imageSize + " bytes for image: " + e);}
					catch (Error e){debugOut("Error allocating " + imageSize + " bytes for image: " + e);}

					if (!created && stillNeeded)
					{
						attemptCount++;

						debugOut("Byte array not created, " + attemptCount + " attempt(s) made.", Debug.HIGH);
						debugOut("Invoking the garbage collector.", Debug.HIGH);

						System.gc();

						try
						{
							Thread.sleep(250);	//sleep 1/4 of a second
						}
						catch (Exception intExp){}
					}
				}

				if (!created)
				{
					debugOut("Unable to create imageData byte array, returning null.", Debug.HIGH);
					return null;
				}
				debugOut("Created imageData byte array.", Debug.HIGH);

				// read in the image from the cache
				if (stillNeeded)
				{
					inputStream = new FileInputStream(inputFile);

					int skip = FILE_HEADER.length;
					inputStream.skip(skip);	//the header bytes are for cache recognition.

					debugOut("Skipped " + skip + " byte(s).", Debug.HIGH);

					int readCount = inputStream.read(imageData);

					debugOut("Read " + readCount + " byte(s).", Debug.HIGH);

					inputStream.close();

					debugOut("Closed file input stream.", Debug.HIGH);

					// demangle imagedata
					for (int bc = 0; bc + 10 <= imageData.length && stillNeeded; bc += DOWNLOAD_BUFFER_SIZE)
					{
						imageData[6 + bc] = (byte) (((int) imageData[6 + bc] + 74)%256);
						imageData[7 + bc] = (byte) (((int) imageData[7 + bc] + 70)%256);
						imageData[8 + bc] = (byte) (((int) imageData[8 + bc] + 73)%256);
						imageData[9 + bc] = (byte) (((int) imageData[9 + bc] + 70)%256);
					}

					debugOut("Demangled image data.", Debug.HIGH);
				}

				if (!stillNeeded)
					imageData = null;
			}
			catch (Exception e)
			{
				debugOut("Exception in getImageByteArray(): " + e);
				e.printStackTrace();
				imageData = null;
			}
			catch (Error e)
			{
				debugOut("Error in getImageByteArray(): " + e);
				imageData = null;
			}
		}

		return imageData;
	}

	/**
	 * Gets the image from the disk cache
	 * @param inputFile File to get image data from
	 */
	protected Image getImageData(File inputFile)
	{
		byte [] imageData = getImageByteArray(inputFile);

		Image image = null;

		// Returns null when the data could not be read or the load was cancelled.
		if (imageData != null && stillNeeded)
		{
			// create image
			image = Toolkit.getDefaultToolkit().createImage(imageData);
		}

		return image;
	}

	public void setStillNeeded(boolean b)
	{
		stillNeeded = b;
	}

	/**
	 * Generates a random filename for the given string
	 *	@param base - The base filename
	 * @return The base filename followed by random capital letters
	 */
	public static String generateRandomFilename(String base)
	{
		String random = base;

		for(int i = 0; i < FILENAME_RANDOM_PORTION_LENGTH; i++)
		{
			// Each character is one of the uppercase letters A to Z, so a temp name is imageID
			// plus 8 letters.
			int intRandom = 'A' +(int)(Math.random() * 26.0);
			random += (char) intRandom;
		}

		return random;
	}

	/**
	 * Clears the cache
	 * @see	#cacheDirectory
	 */
	public static void clearCache()
	{
		// Deletes every entry in the cache directory, including leftover temp files;
		// setCacheDirectory must have been called first.
		File d = new File(cacheDirectory);
		String [] children = d.list();

		for (int i = 0; i < children.length; i++)
			(new File(cacheDirectory + File.separator + children[i])).delete();
	}

	/**
	 * Writes a debug message prefixed with the class name.
	 */
	public static void debugOut(String whatMethod)
	{
		debugOut(whatMethod, Debug.MEDIUM);
	}

	/**
	 * Writes a debug message prefixed with the class name at the given level.
	 */
	public static void debugOut(String whatMethod, int messageLevel)
	{
		Debug.debugOut("ImageCache: " + whatMethod, messageLevel);
	}
}
