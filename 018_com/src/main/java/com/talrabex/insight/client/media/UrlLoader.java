/*
 * Downloads a URL connection's content on its own thread into a cache file, in chunks of up to
 * 2048 bytes. The constructor reads the expected length and opens the file stream, and run then
 * copies data until that length is reached. After each read, progress goes to the listener. The
 * listener is also cast to MediaFileLoader and polled through stillNeeded, which lets the owner
 * cancel the copy between reads.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

class UrlLoader extends Thread
{
    public static final int MEDIA_FILE_HEADER_SIZE = 2000000;

    protected URLConnection urlConnection;
    protected ProgressListener progressListener;
    protected int interval = 1;
    /**
     * Taken from the connection when the loader is built; run stops once this many bytes have been
     * read.
     */
    protected int contentLength;
    protected boolean headerLoaded = false;
    protected int contentPosition;
    protected FileOutputStream outputStream = null;
    protected File cacheFile = null;
    protected MediaFileCache mediaFileCache = null;

    public UrlLoader(URLConnection url, ProgressListener listener, File theCacheFile)
    {
        super("UrlLoader for url: " + url);
        urlConnection = url;
        progressListener = listener;
        contentLength = url.getContentLength();
        cacheFile = theCacheFile;

        try 
        {
            outputStream = new FileOutputStream(cacheFile);
        } 
        catch (Exception exc) { }

        Debug.debugOut("UrlLoader contentLength: " + contentLength);
    }

    public int getBytesRead()
    {
        return contentPosition;
    }

    // If the header is loaded then we can start playing the media
    public boolean isHeaderLoaded()
    {
        return(headerLoaded);
    }

    public void run()
    {
        try
        {
            contentPosition = 0;
            byte[] buffer = new byte[2048];
            int len = contentLength;

            if (progressListener != null)
            {
                progressListener.setProgressEnd(contentLength);
                progressListener.setProgress(contentPosition);
            }

            InputStream in  = urlConnection.getInputStream();

            // Each pass fills one chunk of 2048 bytes, shortened for the last one. For example, a
            // length of 5000 gives chunks of 2048, 2048 and 904.
            while (contentPosition < contentLength 
            && ((MediaFileLoader) progressListener).stillNeeded()) 
            {
                int newInterval = 2048;
                if (newInterval > contentLength - contentPosition)
                    newInterval = contentLength - contentPosition;
                int size = 0;
                // A single read may return fewer bytes than asked, so reads repeat until the chunk
                // is full. A negative result means the stream ended early and aborts the whole
                // load through the catch.
                while (size < newInterval
                && ((MediaFileLoader) progressListener).stillNeeded()) 
                {
                    int read = in.read(buffer, size, newInterval - size);
                    if (read < 0)
                        throw new EOFException("Stream ended before contentLength was reached");
                    size += read;
                    contentPosition += read;
                    if (progressListener != null && ((MediaFileLoader) progressListener).stillNeeded())
                        progressListener.setProgress(contentPosition);
                }
                
                // The chunk is written only while still needed. Once cancelled, both loops exit
                // and the partly written file is closed.
                if (((MediaFileLoader) progressListener).stillNeeded())
                {
                    // Save bytes to the cache
                    outputStream.write(buffer, 0, newInterval);
                    outputStream.flush();
                }
            }

            if (progressListener != null && ((MediaFileLoader) progressListener).stillNeeded())
                progressListener.setProgress(contentPosition);

            in.close();
            outputStream.close();
            Debug.debugOut("Closing streams.  Size: " + cacheFile.length());

            Debug.debugOut("Loading complete.");

            // Set only after all content is written and both streams close, so any exception
            // leaves it false.
            headerLoaded=true;

        }
        catch (Exception exc)
        {
            // Failures are only logged; a caller can detect one through isHeaderLoaded staying
            // false.
            Debug.debugOut("Exception in UrlLoader.run(): " + exc);
        }

    }
}
