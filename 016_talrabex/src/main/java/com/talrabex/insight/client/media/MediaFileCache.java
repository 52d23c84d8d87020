/*
 * Downloads media from a URL into a local cache directory and returns a file: URL for the cached
 * copy. getMediaFile stores the request in fields and, when the collection's media security needs
 * it, gets a ticket through getTicket. It then calls downloadFromURL, and may retry once with a
 * forced new ticket. downloadFromURL reuses a cached file whose length matches; otherwise it
 * starts a UrlLoader thread that writes FILE_HEADER and then the content, reporting progress in
 * kilobytes. The stillNeeded flag, set through setStillNeeded, is checked by the polling and copy
 * loops. The instance acts as its own CollectionKey, built from the key passed to getMediaFile.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.MediaSecurityUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MediaFileCache implements CollectionKey
{
	/**
	 * CACHING gates all downloading in getMediaFile; with it false the method returns null without
	 * contacting the server.
	 */
	public static final boolean
		CACHING = true,
		DELETE_CACHE_ON_EXIT = true;

	/**
	 * DOWNLOAD_BUFFER_SIZE bounds each chunk that UrlLoader and cacheImageByteArray read and
	 * write.
	 */
	public static final int
		FILENAME_RANDOM_PORTION_LENGTH = 8,
		DOWNLOAD_BUFFER_SIZE = 2048;
	
	/** first 7 bytes of cached files start with '0xCE 0xF1 0x9A 0xEF 0xE7 0xB5 0x86' */
	
	public static final byte[] FILE_HEADER = { (byte)0xCE, (byte)0xF1, (byte)0x9A, (byte)0xEF, (byte)0xE7, (byte)0xB5, (byte)0x86 };
	
	/**
	 * Shared by every instance; each download builds its path from the value current at call time,
	 * so setCacheDirectory affects later requests.
	 */
	protected static String cacheDirectory = InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia");
	/**
	 * Static lock, so getTicket calls from all instances on any thread read and refresh tickets
	 * one at a time.
	 */
	protected static Object GET_TICKET_LOCKER = new Object();

	protected ProgressListener progressListener;
	protected String
		temporaryFilename,
		imageID,
		institutionID,
		collectionID,
		vcID;
	protected URL
		imageURL,
		localURL;

	/**
	 * contentLength is set by downloadFromURL and read by the UrlLoader thread; contentPosition is
	 * advanced only by UrlLoader as bytes arrive.
	 */
	protected int
		contentLength,
		contentPosition;
		
	/**
	 * Cleared through setStillNeeded to cancel; the polling and copy loops check it between steps,
	 * and a cleared flag leads to the cache file being deleted.
	 */
	protected boolean stillNeeded = true;

	/**
	 * Set by UrlLoader to the content length in whole kilobytes.
	 */
	protected int progressEnd = 0;

	/**
	 * returnedErrorCode is set to 403 by downloadFromURL when the status is not 200, and
	 * getMediaFile reads it when deciding on a retry.
	 */
	protected int 
		format,
		resolution,
		mediaType,
		returnedErrorCode;

	/**
	 * True once getTicket has fetched a ticket from the server during the current request.
	 */
	protected boolean newTicket = false;
	
	/**
	 * Kept for getTicket, which passes it to the server when requesting a ticket.
	 */
	protected CollectionKey key;

	/**
	 * Changes the directory for all instances and creates it with any missing parents; a failed
	 * mkdirs is not reported.
	 */
	public static void setCacheDirectory(String directory)
	{
		cacheDirectory = directory;
		File cacheDirExists = new File(cacheDirectory);
		
		if(!cacheDirExists.exists())
			cacheDirExists.mkdirs();	
	}

	public void setProgressListener(ProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}

	public int getProgressEnd()
	{
		return progressEnd;
	}

	/**
	 * Stores the request in fields that downloadFromURL and UrlLoader read, so one instance should
	 * handle one request at a time.
	 */
	public URL getMediaFile(String imageID, URL imageURL, ProgressListener progressListener, boolean downloadIfNecessary, int format, int resolution, int mediaType, CollectionKey key)
	{
		URL toReturn = null;
		
		try
		{
			this.imageID = imageID;
			this.imageURL = imageURL;
			this.progressListener = progressListener;
			this.format = format;
			this.resolution = resolution;
			this.mediaType = mediaType;
			// Cleared so that only a ticket fetched during this call counts when deciding whether
			// to retry.
			this.newTicket = false;

			institutionID = key.getInstitutionID();
			collectionID = key.getCollectionID();
			vcID = key.getVCID();
			
			this.key = key;
			
			if(CACHING)
			{
				String ticket = "";
				
				TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, key);
				
				// A ticket is used only when security is on and ticketless mode is off; otherwise
				// the download goes out without one.
				if(tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
				{
					// Reuses the ticket held by tci and fetches one only when it is empty.
					ticket = getTicket(tci, false);
					
					if(ticket != null && ticket.length() > 0)
					{
						try
						{
							debugOut("download 1st attempt");
							toReturn = downloadFromURL(ticket);
						}
						catch(ImageLoadException ile)
						{
							//only retry if the exception was not 200 unauthorized, unless a new ticket was requested						
							if((returnedErrorCode == 200) || newTicket)
							{
								// A forced ticket would not help when the code is 200 or the
								// ticket is already fresh, so the failure is passed on and the
								// outer catch turns it into null.
								throw ile;
							}
							else
							{
								// No fresh ticket was fetched yet, so one is forced and the
								// download is tried once more, for example after a 403 caused by a
								// stale stored ticket.
								ticket = getTicket(tci, true);
								
								debugOut("download 2nd attempt");
								
								if(ticket != null && ticket.length() > 0)
									toReturn = downloadFromURL(ticket);
							}
						}
					}
					else
					{
						// With no ticket available, the download is still attempted without one.
						debugOut("trying 1 last time with no ticket");

						toReturn = downloadFromURL("");
					}
				}
				else
				{
					toReturn = downloadFromURL("");
				}
			}
		}
		catch(Exception exc)
		{
			// Any failure reaching here yields null for the caller.
			Debug.debugOut("Exception in MediaFileCache.getMediaFile(): " + exc);
			toReturn = null;
		}

		Debug.debugOut("About to return URL: " + toReturn);

		return toReturn;
	}

	public String getCachedFileName()
	{
		return temporaryFilename;
	}

	/**
	 * Computes the cache filename, appends the ticket to the URL if one is given, and checks the
	 * HTTP status. It reuses an existing cache file only when its length equals the reported
	 * content length plus FILE_HEADER. Otherwise it starts a UrlLoader and returns once the loader
	 * has begun writing or has ended. The file may still be incomplete when the URL is returned.
	 */
	protected URL downloadFromURL(String ticket) throws ImageLoadException
	{
		URL urlToReturn = null;

		// The name depends only on the request fields, so the same media at the same type,
		// resolution and format maps to the same file across calls.
		temporaryFilename = generateFilename(mediaType, resolution, imageID, format, getInstitutionID(), getCollectionID(), imageURL.toString());

		File cacheFile = null;
		FileOutputStream outputStream = null;
		URL secureImageURL = imageURL;
		int progressEnd = 0;

		// A null or empty ticket leaves the plain imageURL in use.
		if(ticket != null && ticket.length() > 0)
			secureImageURL = MediaSecurityUtilities.appendTicketToUrl(imageURL, ticket);
	
		try
		{
			cacheFile = new File(cacheDirectory + File.separator + temporaryFilename);

			// local file URL of the cache entry
			
			try
			{
				// The file: URL is built before any network access; both a cache hit and a new
				// download return it.
				urlToReturn = InsightUtilities.getUrl("file:" + cacheFile.getCanonicalPath());  
			}
			catch(Exception exc)
			{
				Debug.debugOut("Exception in getMediaFile(): " + exc);
			}
			
			//if it's not cached, download it
			//first get the media status code
			URLConnection urlConnection = secureImageURL.openConnection();
			urlConnection.connect();
			
			debugOut("===checking media status code");
			
			// Any status other than 200 is recorded as 403, and the IOException handler below
			// deletes the cache file and raises ImageLoadException.
			if(MediaSecurityUtilities.getStatusCode(urlConnection) != HttpURLConnection.HTTP_OK)
			{
				this.returnedErrorCode = HttpURLConnection.HTTP_FORBIDDEN;
	 			throw new IOException();
			}
			
			// A value of -1 means the length is unknown, which the loop below waits on.
			contentLength = urlConnection.getContentLength();
			
			debugOut("contentLength: " + contentLength + ", cacheFile.length(): " + cacheFile.length());
			
			// A complete cached file is contentLength plus the 7-byte FILE_HEADER long.
			if(cacheFile.exists() && contentLength + FILE_HEADER.length == cacheFile.length())
			{
				// For example, a reported 10000 bytes matches only a 10007-byte file; a shorter
				// file left by an interrupted download fails this check and is fetched again.
				debugOut("File already exists in cache.  Using cached version.");
				return urlToReturn;
			}

			debugOut("downloadFromURL(), image url: " + secureImageURL + ", contentLength: " + contentLength, 3);

			// Waits at most five times 500 ms, about 2.5 s, for a length, and stops early if the
			// request is cancelled.
			int tries = 0;

			while(contentLength == -1 && tries < 5 && stillNeeded)
			{
				try{ Thread.sleep(500); }
				catch(InterruptedException iexc) { }

				contentLength = urlConnection.getContentLength();
				tries++;

				debugOut("downloadFromURL(), contentLength: " + contentLength + ", tries: " + tries, 3);
			}

			if(contentLength >= 0 && stillNeeded)
			{
				// The loader reads contentLength, progressListener and stillNeeded from this
				// instance, so they must be set before start.
				UrlLoader aLoader = new UrlLoader(urlConnection, progressListener, cacheFile);
				aLoader.start();

				boolean wait = true;

				// Blocks until the loader sets headerLoaded, which happens only inside its copy
				// loop, or until the loader thread has ended.
				while(wait)
				{
					// With contentLength 0 the copy loop never runs, so the wait ends only when
					// the thread finishes after writing the bare header.
					if(aLoader.isHeaderLoaded() || !aLoader.isAlive())
					{
						wait = false;
					}
					else
					{
						try{ Thread.sleep(500); }
						catch(Exception exc) { }
					}
				}
			}
			else
			{
				if(outputStream != null)
					outputStream.close();
				// Reached when the length stayed unknown or the request was cancelled; the cache
				// file is removed, and the exception is raised only for a request still wanted.
				cacheFile.delete();

				if(stillNeeded)
				{
					throw new ImageLoadException();
				}
			}
		}
		catch(IOException ioexc)
		{
			//if a connection error occurs clean up and throw our own exception
			try
			{
				if(outputStream != null)
					outputStream.close();
			}
			catch(IOException ioexec) { }
			
			// Connection failures and non-200 statuses remove the file under this name, including
			// a copy cached earlier.
			if(cacheFile != null)
				cacheFile.delete();

			debugOut("IOException in downloadFromURL(): " + ioexc);

			throw new ImageLoadException();
		}
		catch(Exception exc)
		{
			// Other exceptions are only logged, and the file URL computed earlier is still
			// returned.
			debugOut("Exception in downloadFromURL(): " + exc);
		}

		return urlToReturn;
	}
	
	/**
	 * Writes FILE_HEADER and imageData to a file named by imageId as given, replacing any existing
	 * one, without using generateFilename; null or empty input, or a cancelled request, does
	 * nothing.
	 */
	public void cacheImageByteArray(String imageId, byte[] imageData)
	{
		if(imageId != null && imageData != null && imageData.length > 0 && stillNeeded)
		{
			File cacheFile = null;
			FileOutputStream outputStream = null;
			InputStream inputStream = null;
	
			try
			{
				cacheFile = new File(cacheDirectory + File.separator + imageId);
			
				if(cacheFile.exists())
					cacheFile.delete();
				
				outputStream = new FileOutputStream(cacheFile);
				
				outputStream.write(FILE_HEADER);
				
				inputStream = new ByteArrayInputStream(imageData);
						
				// Copies in DOWNLOAD_BUFFER_SIZE chunks; for 5000 bytes the chunks are 2048, 2048
				// and 904.
				byte[] dataBuffer = new byte[DOWNLOAD_BUFFER_SIZE];
				int contentPosition = 0;
				int contentLength = imageData.length;
				
				while(contentPosition < contentLength && stillNeeded)
				{
					int toRead = DOWNLOAD_BUFFER_SIZE;
					
					if(toRead > (contentLength - contentPosition))
						toRead = contentLength - contentPosition;
					
					int withinBuffer = 0;
					
					while(withinBuffer < toRead && stillNeeded)
					{
						int requestBytes = toRead - withinBuffer;
						int bytesRead = inputStream.read(dataBuffer, withinBuffer, requestBytes);
	
						withinBuffer += bytesRead;
						contentPosition += bytesRead;
					}
	
					if(stillNeeded)
						outputStream.write(dataBuffer, 0, toRead);
				}
				
				inputStream.close();
				outputStream.close();
			}
			catch(IOException e)
			{
				debugOut("IOException in cacheImageByteArray(): " + e);
			}
	
			// A cancellation during the copy leaves a partial file, so it is removed here.
			if(!stillNeeded)
			{
				if(cacheFile != null)
					cacheFile.delete();
			}
		}
	}

	/**
	*	Called to indicate if the loading of media should continue or stop.
	*/
	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;
	}
	

	/**
	 * Copies the response body into the cache file on its own thread, sharing contentLength,
	 * contentPosition, progressListener and stillNeeded with the enclosing instance.
	 */
	protected class UrlLoader extends Thread
	{
		protected URLConnection uc;
		protected ProgressListener pl;
		protected File outputFile;

		/**
		 * Set once the copy loop starts; downloadFromURL polls it to decide when to return.
		 */
		protected boolean headerLoaded = false;

		protected UrlLoader(URLConnection uc, ProgressListener pl, File outputFile)
		{
			super("UrlLoader for: " + uc + ", outputFile: " + outputFile);

			this.uc = uc;
			this.pl = pl;
			this.outputFile = outputFile;
		}

		public void run()
		{
			// Now begin downloading the image.
			FileOutputStream outputStream = null;

			try
			{
				debugOut("UrlLoader.run(), creating outputStream to: " + outputFile);

				outputStream = new FileOutputStream(outputFile);

				// The header goes first, so a complete file is FILE_HEADER.length bytes longer
				// than the content, which the length check in downloadFromURL relies on.
				outputStream.write(FILE_HEADER);

				InputStream inputStream = uc.getInputStream();

				debugOut("UrlLoader.run(), post inputStream for: " + outputFile);

				byte[] dataBuffer = new byte[DOWNLOAD_BUFFER_SIZE];
				contentPosition = 0;

				while(contentPosition < contentLength && MediaFileCache.this.stillNeeded)
				{
					// Integer division gives kilobytes; 5000 bytes gives an end of 4, and content
					// under 1024 bytes gives 0.
					progressEnd = contentLength / 1024;
					progressListener.setProgressEnd(progressEnd);
					
					headerLoaded = true;

					int bytesToRead = DOWNLOAD_BUFFER_SIZE;
					
					if(bytesToRead > (contentLength - contentPosition))
						bytesToRead = (contentLength - contentPosition);
					
					int withinBuffer = 0;
					
					while(withinBuffer < bytesToRead && MediaFileCache.this.stillNeeded)
					{
						int requestBytes = (bytesToRead - withinBuffer);
						int bytesRead = inputStream.read(dataBuffer, withinBuffer, requestBytes);
						// An early end of stream aborts the copy; the IOException is only logged,
						// and the shorter file later fails the length check.
						if(bytesRead < 0)
							throw new IOException("Stream ended before the announced content length.");

						withinBuffer += bytesRead;
						contentPosition += bytesRead;
						
						progressListener.setProgress(contentPosition / 1024);
					}

					// When cancelled mid-chunk, the partly filled buffer is not written.
					if(MediaFileCache.this.stillNeeded)
						outputStream.write(dataBuffer, 0, bytesToRead);
				}

				inputStream.close();
				outputStream.close();
				
				debugOut("Wrote " + contentPosition + " bytes to " + outputFile, 3);

				if(!MediaFileCache.this.stillNeeded)
				{
					debugOut("!MediaFileCache.this.stillNeeded");

					if(outputFile != null)
						outputFile.delete();
				}
			}
			catch(IOException ioexc)
			{
				debugOut("UrlLoader.run(), IOException: " + ioexc);
			}
			catch(Exception exc)
			{
				debugOut("UrlLoader.run(), Exception: " + exc);
			}
		}

		public boolean isHeaderLoaded()
		{
			return headerLoaded;
		}
	}
	
	/**
	 * Concatenates the fields with no separators and appends the URL text from its last '.'
	 * onward. For mediaType 3, resolution 1, prefix "42", format 7, instID "I", collID "C" and a
	 * URL ending in "clip.mov", the name is "31427IC.mov". A URL with no '.' makes substring(-1)
	 * throw StringIndexOutOfBoundsException.
	 */
	protected static String generateFilename(int mediaType, int resolution, String prefix, int format, String instID, String collID, String url)
	{
		String newFilename = "";
		
		newFilename += mediaType;
		newFilename += resolution;
		newFilename += prefix;	
		newFilename += format;
		newFilename += instID;
		newFilename += collID;
		
		String wholeUrl = url.toString();
		
		int dotIndex = wholeUrl.lastIndexOf('.', wholeUrl.length() - 1);
		
		String suffix = wholeUrl.substring(dotIndex);
		
		newFilename += suffix;
		
		return newFilename;
	}

	public String getInstitutionID()
	{
		return institutionID;
	}

	public String getCollectionID()
	{
		return collectionID;
	}

	/**
	 * A null VCID is replaced by "NA" and kept, so later calls and toKeyString see the same value.
	 */
	public String getVCID()
	{
		if(vcID == null)
			vcID = "NA";

		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
	
	
	/**
	 * Returns the ticket held by tci, or asks the server for one when that ticket is empty or
	 * forceNewTicket is true, and then sets newTicket.
	 */
	public String getTicket(TrinityCollectionInfo tci, boolean forceNewTicket)
	{
		String ticket = "";
		
		synchronized(GET_TICKET_LOCKER)
		{
			ticket = tci.getMediaTicket();
			
			if(forceNewTicket || InsightUtilities.isEmpty(ticket))
			{
				InsightSmartClient isc = new InsightSmartClient(tci);
				ticket = isc.getMediaTicket(key);
				newTicket = true;
				isc.closeConnections();
			}
		}
		
		return ticket;
	}
	
	/**
	 * Deletes each entry directly inside cacheDirectory; if the directory does not exist, list()
	 * returns null and the loop throws NullPointerException.
	 */
	public static void clearCache()
	{
		File cacheLister = new File(cacheDirectory);
		
		String[] files = cacheLister.list();
		
		for(int i = 0; i < files.length; i++)
		{
			File deleteFile = new File(cacheDirectory + File.separator + files[i]);
			
			deleteFile.delete();
		}
	}
	
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}
	
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MediaFileCache: " + s, level);
	}
}
