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
import java.net.URL;
import java.net.URLConnection;

/**
 * Manages the caching of downloaded image files.
 *
 */
public class MediaFileCache implements CollectionKey
{
	/** Flag whether to actually use cache. */
	public static final boolean CACHING = true;

	/** Flag whether to delete the local cache directory on exit. */
	public static final boolean DELETE_CACHE_ON_EXIT = true;

	/** Number of alphanumeric characters to use for the unique portion of the cache filename. */
	public static final int FILENAME_RANDOM_PORTION_LENGTH = 8;

	/** Size of byte array buffer used in image download and copy methods. */
	public static final int DOWNLOAD_BUFFER_SIZE = 2048;

	/** Header written at the start of each cached file. */
	public static final byte[] FILE_HEADER = new byte[]{(byte)206, (byte)241, (byte)154, (byte)239, (byte)231, (byte)181, (byte)134};

	/** Client image cache directory filepath. */
	protected static String cacheDirectory = InsightUtilities.getTempDirFilepath("Insight-Cache", "SelmeVia");

	/**
	 * Lock held around ticket reads and refreshes, so that concurrent requests
	 * see and use the same refreshed ticket.
	 */
	protected static Object GET_TICKET_LOCKER = new Object();

	/** Progress listener object. */
	protected ProgressListener progressListener;

	/** Internal filename of file actually cached locally. */
	protected String temporaryFilename;

	/** Image file identifier. */
	protected String imageID;

	/** Institution ID for downloadable object. */
	protected String institutionID;

	/** Collection ID downloadable object. */
	protected String collectionID;

	/** Virtual Collection ID downloadable object. */
	protected String vcID;

	/** URL to image on server. */
	protected URL imageURL;

	/** Local URL of the downloaded file. */
	protected URL localURL;

	/** Size of the file on the server. */
	protected int contentLength;

	/** Current read position. */
	protected int contentPosition;

	/** Flag indicating if the target object is still needed to be downloaded. */
	protected boolean stillNeeded = true;

	/** Internal end point for progress bar. */
	protected int progressEnd = 0;

	/** Media format of target object. */
	protected int format;

	/** Media resolution of object if an image. */
	protected int resolution;

	/** Media type of target. */
	protected int mediaType;

	/** Stores the error code when trying to load the media. */
	protected int returnedErrorCode;

	/** Stores whether we've tried or are starting to try a new ticket or not. */
	protected boolean newTicket = false;

	/** Current CollectionKey object for the downloaded file. */
	protected CollectionKey key;

	/**
	 * Set cache directory filepath
	 * @param cacheDir String
	 */
	public static void setCacheDirectory(String cacheDir)
	{
		cacheDirectory = cacheDir;

		// create cache dir on disk if not there
		File cacheDirFile = new File(cacheDirectory);
		if (!cacheDirFile.exists())
		{
			cacheDirFile.mkdirs();
		}
	}

	/**
	 * Set the progress listener for the download.
	 * @param progressListener ProgressListener
	 */
	public void setProgressListener(ProgressListener progressListener)
	{
		 this.progressListener = progressListener;
	}

	/**
	 * Get the internal end point for the progress bar.
	 * @return int
	 */
	public int getProgressEnd()
	{
		return progressEnd;
	}

	/**
	 * Download the media file.
	 * @param imageID String
	 * @param imageURL URL
	 * @param progressListener ProgressListener
	 * @param isCachingEnabled boolean
	 * @param format int
	 * @param resolution int
	 * @param mediaType int
	 * @param key CollectionKey
	 * @return URL
	 */
	public URL getMediaFile( String imageID, URL imageURL, ProgressListener progressListener,
							 boolean isCachingEnabled, int format, int resolution, int mediaType, CollectionKey key )
	{
		URL localURL = null;

		try
		{
			this.imageID = imageID;
			this.imageURL = imageURL;
			this.progressListener = progressListener;
			this.format = format;
			this.resolution = resolution;
			this.mediaType = mediaType;
			this.newTicket = false;
			this.institutionID = key.getInstitutionID();
			this.collectionID = key.getCollectionID();
			this.vcID = key.getVCID();
			this.key = key;

			// get ticket using trinity settings and either cached value, or key if necessary...
			String ticket = "";
			TrinityCollectionInfo trinityInfo = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, key);
			// A ticket is needed only when media security is on and ticketless mode is off.
			// Otherwise the download goes without one.
			if ( trinityInfo.getMediaSecurityEnabled() == true && trinityInfo.getMediaSecurityTicketlessMode() == false )
			{
				// Uses the ticket held in trinityInfo, and asks the server only when that ticket
				// is empty.
				ticket = getTicket(trinityInfo, false);

				if ( ticket != null && ticket.length() > 0 )
				{
					try
					{
						debugOut("download 1st attempt");
						localURL = downloadFromURL( ticket );
					}
					catch (ImageLoadException lie)
					{
					    // retry with a fresh ticket unless the error code was 200 or the ticket is already new
						if ( returnedErrorCode != 200 && !newTicket )
					    {
					        // Retries once with a ticket forced from the server. The retry is
					        // skipped when the recorded code is 200 or a new ticket was already
					        // fetched by this call, so there are at most two download
					        // attempts.
					        ticket = getTicket(trinityInfo, true);
					        debugOut("download 2nd attempt");
					        // don't download the image if there is no valid ticket.
					        // this is considered to be a failure.
					        if ( ticket == null || ticket.length() == 0 )
					        {
					            localURL = null;
					        }
					        else
					        {
					            // since we failed with the old ticket,
					            // we've now gotten a new ticket from the server to try.
					            localURL = downloadFromURL( ticket );
					        }
					    }
					    else
					    {
					        throw lie;
					    }
					}
				}
				else
				{
					// An empty ticket makes downloadFromURL use imageURL unchanged.
					debugOut("trying 1 last time with no ticket");
					localURL = downloadFromURL("");
				}
			}
			else
			{
				localURL = downloadFromURL("");
			}
		}
		catch( Exception e )
		{
			// Every failure, including a rethrown ImageLoadException, ends as a null URL, which
			// callers treat as a failed load.
			Debug.debugOut("Exception in MediaFileCache.getMediaFile(): " + e);
			localURL = null;
		}

		Debug.debugOut("About to return URL: " + localURL);

		return(localURL);
	}

	/**
	 * Get the file name of object containing the cached image file.
	 * @return String
	 */
	public String getCachedFileName()
	{
		return(temporaryFilename);
	}

	/**
	 * Download the image from the URL.
	 * @param mediaTicket String
	 * @return URL
	 */
	protected URL downloadFromURL( String mediaTicket )
		throws ImageLoadException
	{
		URL localURL = null;

		// The name is built only from the media attributes and the plain image URL, so a repeat
		// request for the same media maps to the same cache file.
		temporaryFilename = generateFilename( mediaType, resolution, imageID, format, getInstitutionID(),
				getCollectionID(), imageURL.toString() );

		File cacheFile = null;
		FileOutputStream cacheFileOut = null;
		URL conURL = imageURL;
		int delay = 0;

		if ( mediaTicket != null && mediaTicket.length() > 0 )
		{
		    // The ticket goes only on the connection URL. The cache filename is built from
		    // imageURL, so downloads with different tickets share one cache file.
		    conURL = MediaSecurityUtilities.appendTicketToUrl( imageURL, mediaTicket );
		}

		try
		{
			cacheFile = new File(cacheDirectory + File.separator + temporaryFilename);

			try
			{
				// The local URL is worked out before connecting so that a cache hit can return it
				// straight away.
				localURL = InsightUtilities.getUrl("file:" + cacheFile.getCanonicalPath() );
			}
			catch(Exception e)
			{
				Debug.debugOut("Exception in getMediaFile(): " + e);
			}

			URLConnection con = conURL.openConnection();
			con.connect();

			// Any status other than 200 (OK) is recorded as 403 (forbidden).
			debugOut("===checking media status code");
			int statusCode = MediaSecurityUtilities.getStatusCode(con);
			if (statusCode != 200)
			{
				// Every non-200 status is recorded as 403. getMediaFile compares this field with
				// 200 to decide whether to retry.
				returnedErrorCode = 403;
				throw new IOException();
			}

			contentLength = con.getContentLength();

			debugOut("contentLength: " + contentLength + ", cacheFile.length(): " + cacheFile.length());

			// A cache hit is judged only by length. If the server reports 50000 and the file on
			// disk is 50000 bytes, the cached copy is reused without downloading.
			if (cacheFile.exists() && contentLength == cacheFile.length())
			{
				debugOut("File already exists in cache.  Using cached version.");
				return localURL;
			}

			debugOut("downloadFromURL(), image url: " + conURL + ", contentLength: " + contentLength, Debug.HIGH);

			// A Content-Length of -1 means unknown. It is polled up to 5 times at 500 ms, about
			// 2.5 s in all, and polling stops early once the media is no longer needed.
			while( contentLength == -1 &&
				   delay < 5 &&
				   stillNeeded )
			{
				try
				{
					Thread.sleep(500L);
				}
				catch(InterruptedException ie)	{}

				contentLength = con.getContentLength();
				delay++;

				debugOut("downloadFromURL(), contentLength: " + contentLength + ", tries: " + delay, Debug.HIGH);
			}

			if( contentLength >= 0 &&
				stillNeeded )
			{
				// The loader thread writes the file. This method waits until the loader has
				// written the whole file or has ended.
				UrlLoader urlLoader = new UrlLoader( con, progressListener, cacheFile );
				urlLoader.start();

				boolean waiting = true;

				while( waiting )
				{
					if( urlLoader.isHeaderLoaded() || !urlLoader.isAlive() )
					{
						waiting = false;
					}
					else
					{
						try
						{
							Thread.sleep(500L);
						}
						catch(Exception e)
						{}
					}
				}

				// A loader that ended before the whole file was written failed the download.
				if( !urlLoader.isHeaderLoaded() )
				{
					throw new IOException("The media file download ended early.");
				}
			}
			else
			{
				if (cacheFileOut != null)
				{
					cacheFileOut.close();
				}
				// Reached when the length is still unknown or the request was cancelled. The
				// partial file is removed, and only a still-needed request raises an error.
				cacheFile.delete();

				if( stillNeeded )
				{
					throw new ImageLoadException();
				}
			}
		}
		catch( IOException ioe )
		{
			try
			{
				if (cacheFileOut != null)
				{
					cacheFileOut.close();
				}
			}
			catch ( IOException e )
			{}

			if (cacheFile != null)
			{
				cacheFile.delete();
			}

			debugOut("IOException in downloadFromURL(): " + ioe);

			// Converted to ImageLoadException so that getMediaFile can decide whether to retry
			// with a fresh ticket.
			throw( new ImageLoadException() );
		}
		catch(Exception e)
		{
			debugOut("Exception in downloadFromURL(): " + e);
		}

		return( localURL );
	}

	/**
	 * Save an image byte array in the cache.
	 * @param cacheFilename String
	 * @param imageData byte[]
	 */
	public void cacheImageByteArray( String cacheFilename, byte[] imageData  )
	{
		// Does nothing for a null name, null or empty data, or a cancelled request.
		if ( cacheFilename != null &&
			 imageData != null &&
			 imageData.length > 0 &&
			 stillNeeded )
		{
			File cacheFile = null;
			FileOutputStream cacheFileOut = null;
			InputStream cacheFileIn = null;

			try
			{
				cacheFile = new File( cacheDirectory + File.separator + cacheFilename );
				if ( cacheFile.exists() )
				{
					cacheFile.delete();
				}
				// Write the file header ahead of the image bytes.
				cacheFileOut = new FileOutputStream( cacheFile );
				// The header goes before the image bytes, so the file is imageData.length plus the
				// header length.
				cacheFileOut.write( FILE_HEADER );

				cacheFileIn = new ByteArrayInputStream( imageData );

				int bytesCopied = 0;
				int bytesToCopy = 0;
				int bytesRead = 0;
				byte[] copyBuffer = new byte[ DOWNLOAD_BUFFER_SIZE ];

				int dataLength = imageData.length;

				// Copies in chunks of at most DOWNLOAD_BUFFER_SIZE. 5000 bytes go as 2048, 2048
				// and 904.
				while( bytesCopied < dataLength && stillNeeded )
				{
					bytesToCopy = copyBuffer.length;
					if ( bytesToCopy > ( dataLength - bytesCopied ) )
					{
						bytesToCopy = ( dataLength - bytesCopied );
					}

					// read may return fewer bytes than asked, so this loop keeps reading until the
					// chunk is full.
					for ( bytesRead = 0 ; bytesRead < bytesToCopy && stillNeeded ; )
					{
						int read = cacheFileIn.read( copyBuffer, bytesRead, ( bytesToCopy - bytesRead ) );
						bytesRead += read;
						bytesCopied += read;
					}

					if ( stillNeeded )
					{
						cacheFileOut.write( copyBuffer, 0, bytesToCopy );
					}
				}

				cacheFileIn.close();
				cacheFileOut.close();
			}
			catch (IOException ioe)
			{
				debugOut("IOException in cacheImageByteArray(): " + ioe);
			}

			// A copy cancelled partway leaves an incomplete file, which is removed.
			if ( stillNeeded == false && cacheFile != null )
			{
				cacheFile.delete();
			}
		}
	}

	/**
	 * Set the flag indicating if the target object is still needed to be downloaded.
	 * @param stillNeeded boolean
	 */
	public void setStillNeeded( boolean stillNeeded )
	{
		this.stillNeeded = stillNeeded;
	}

	/**
	 * Internal filename generation method.
	 * @param mediaType int
	 * @param resolution int
	 * @param imageID String
	 * @param format int
	 * @param instID String
	 * @param collID String
	 * @param sURL String
	 * @return String
	 */
	protected static String generateFilename( int mediaType, int resolution, String imageID, int format, String instID,
											  String collID, String sURL )
	{
		String filename = "";
		// The parts are joined with no separators. For mediaType 1, resolution 2, imageID "abc",
		// format 0, inst "i" and coll "c", this gives "12abc0ic".
		filename += "" + mediaType + resolution + imageID + format + instID + collID;

		String sURLLower = sURL.toString().split("[?#]", 2)[0];

		// Takes the extension from the last dot of the last path segment, keeping the dot:
		// ".../x.jpg" gives ".jpg". A last segment with no dot gives no extension.
		int dotIndex = sURLLower.lastIndexOf('.');
		String fileExt = dotIndex > sURLLower.lastIndexOf('/') ? sURLLower.substring(dotIndex) : "";

		filename += fileExt;

		return( filename );
	}

	/**
	 * Get the Institution ID described by this object.
	 * @return String Institution ID.
	 */
	public String getInstitutionID()
	{
		return(institutionID);
	}

	/**
	 * Get the Collection ID described by this object.
	 * @return String Collection ID.
	 */
	public String getCollectionID()
	{
		return(collectionID);
	}

	/**
	 * Get the VC ID described by this object.
	 * @return String VC ID.
	 */
	public String getVCID()
	{
		if( vcID == null )
		{
			// A null VC ID is reported as "NA".
			vcID = "NA";
		}

		return(vcID);
	}

	/**
	 * Return a String representing this object.
	 * @return String CollectionKey object toString().
	 */
	public String toKeyString()
	{
		return( CollectionKeyWrapper.toKeyString(this) );
	}

	/**
	 * Get the ticket for this object, either by retrieving it from the trinityCollection object
	 * or by asking the server for a new ticket.
	 *
	 * @param trinityInfo the trinityCollection object.
	 * @param forceNew true = retrieve a new ticket from the server.
	 * false = retrieve the ticket from the trinityCollection object.
	 * @return the ticket for this object.
	 */
    public String getTicket(TrinityCollectionInfo trinityInfo, boolean forceNew)
    {
		String ticket = "";
		// The lock is static, so all instances share it and only one thread at a time reads or
		// refreshes the ticket.
		synchronized (GET_TICKET_LOCKER)
        {
			ticket = trinityInfo.getMediaTicket();
			if (forceNew || InsightUtilities.isEmpty(ticket))
			{
				InsightSmartClient client = new InsightSmartClient(trinityInfo);
				ticket = client.getMediaTicket(key);
				// Marks that this instance fetched a fresh ticket. getMediaFile uses this to avoid
				// a second retry.
				newTicket = true;

				client.closeConnections();
			}
		}

		return ticket;
    }

	/**
	 * Delete all files in the cache directory.
	 */
	public static void clearCache()
	{
		File cacheDir = new File(cacheDirectory);
		// The cache directory must exist, because File.list returns null when the path is not a
		// directory.
		String[] cacheFilenames = cacheDir.list();

		for (int i = 0; i < cacheFilenames.length; i++)
		{
			File cacheFile = new File(cacheDirectory + File.separator + cacheFilenames[i]);
			cacheFile.delete();
		}
	}

	/**
	 * Write a debug message at the default level.
	 * @param msg String
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Write a debug message prefixed with the class name.
	 * @param msg String
	 * @param debugLevel int
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaFileCache: " + msg, debugLevel);
	}
}
