package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * <strong>UrlLoader</strong> is an internal class used as a thread that loads
 * data from a remote URL with partial progress reporting which is sent to a
 * ProgressListener.<P>
 */

class UrlLoader extends Thread
{
	/**
	 * Not used within this class.
	 */
	public static final int MEDIA_FILE_HEADER_SIZE = 2000000;

	protected int contentLength;
	protected int contentPosition;
	protected URLConnection urlConnection;
	protected ProgressListener progressListener;
	protected int interval = 1;
	protected boolean headerLoaded = false;
	protected FileOutputStream outputStream = null;
	protected File cacheFile = null;
	protected MediaFileCache mediaFileCache = null;

	/**
	 * Creates a new UrlLoader to load from the passed URL, and direct progress
	 * reporting to the passed ProgressListener.<P>
	 */
	public UrlLoader(URLConnection urlConnection, ProgressListener progressListener, File cacheFile)
	{
		super("UrlLoader for url: " + urlConnection);
		this.urlConnection = urlConnection;
		this.progressListener = progressListener;
		// This is -1 when the server sends no length. In that case run reads until the stream
		// ends.
		this.contentLength = urlConnection.getContentLength();

		this.cacheFile = cacheFile;

		try
		{
			// If the cache file cannot be opened, outputStream stays null and run later fails on
			// write or close, leaving headerLoaded false.
			outputStream = new FileOutputStream(cacheFile);
		}
		catch(Exception exc)
		{
		}
		Debug.debugOut("UrlLoader contentLength: " + contentLength);
	}

	/**
	 * Returns the number of bytes that have been loaded thus far.<P>
	 */
	public int getBytesRead() {
		return contentPosition;
	}

	/**
	 * Returns true once the whole content has been loaded and written
	 * to the cache file.
	 */
	public boolean isHeaderLoaded(){
		return headerLoaded;
	}

	/**
	 * Read from & track progress from the URL's input stream using a blocking read,
	 * writing the data to the cache file.
	 */
	public void run()
	{
		try
		{
			contentPosition = 0;
			byte[] imageData = new byte[2048];
			int progressEnd = contentLength;
			boolean endOfStream = false;

			if(progressListener != null)
			{
				progressListener.setProgressEnd(contentLength);
				progressListener.setProgress(contentPosition);
			}

			InputStream inputStream = urlConnection.getInputStream();

			// progressListener must be a MediaFileLoader. Despite the null checks below, a null
			// listener fails here.
			while(!endOfStream && (contentLength < 0 || contentPosition < contentLength) &&
				((MediaFileLoader)progressListener).stillNeeded())
			{
				// read 2k at a time
				int toRead = 2048;

				// be sure to not read past contentLength, by at max only reading
				// to the end of the stream, or contentLength
				if(contentLength >= 0 && toRead > (contentLength - contentPosition))
				{
					toRead = contentLength - contentPosition;
				}

				// track the number of bytes that have been read THIS 2k buffer
				int withinBuffer = 0;

				// read may return fewer bytes than requested, so this inner loop keeps going until
				// the chunk is full. A stream that ends early raises EOFException, and
				// headerLoaded then stays false.
				while(withinBuffer < toRead &&
					((MediaFileLoader)progressListener).stillNeeded())
				{
					// read as max as we can for the buffer
					int requestBytes = toRead - withinBuffer;
					int bytesRead = inputStream.read(imageData, withinBuffer, requestBytes);
					if(bytesRead < 0)
					{
						if(contentLength >= 0)
						{
							throw new EOFException("Stream ended before contentLength was reached");
						}
						endOfStream = true;
						break;
					}
					withinBuffer += bytesRead;
					contentPosition += bytesRead;
					if(progressListener != null && ((MediaFileLoader)progressListener).stillNeeded())
					{
						progressListener.setProgress(contentPosition);
					}
				}
				// write to stream AFTER complete 2k read, and WHEN still needed!
				if(((MediaFileLoader)progressListener).stillNeeded())
				{
					outputStream.write(imageData, 0, withinBuffer);
					outputStream.flush();
				}
			} // while
			// report the final progress
			if(progressListener != null &&
				((MediaFileLoader)progressListener).stillNeeded())
			{
				progressListener.setProgress(contentPosition);
			}
			inputStream.close();
			// close down writing stream & complete the file
			outputStream.close();
			Debug.debugOut("Closing streams.  Size: " + cacheFile.length());
			Debug.debugOut("Loading complete.");

			// Set even when the loop stopped because the data was no longer needed, so the file
			// may be incomplete.
			headerLoaded = true;
		}
		catch(Exception exc)
		{
			Debug.debugOut("Exception in UrlLoader.run(): " + exc);
		}
	}
} // UrlLoader internal class
