package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * Loads a jpeg on its own thread, optionally scales it, and reports
 * progress back to the ImageViewer that shows progress.
 */

public class JpegImageLoader extends Thread
    implements ImageObserver, ProgressListener
{
    /** When we are finished loading the image - load complete or failed, notify this view. */
    protected JpegLoadListener loadListener;
    /** This is the view that displays the progress slider for loading the image. */
    protected ImageViewer imageViewer;
    /** The underlying url being used. */
    protected URL imageURL;
    /** Used to report progress. */
    protected Dimension imageSize;
    /** Used to cache the image for re-use. */
    protected String cachingId;
    /** Used to load the image. */
    protected MediaLoadManager imageCache;
    /** The image to be loaded. */
    protected Image theImage;
    /** Whether the cache should be used. Default is with use of the cache. */
    protected boolean useCache = true;
    /** Used to determine when to flush the thread etc. */
    protected boolean stillNeeded = true;

    /** After the load is complete, we need to scale the image. This flag is set to indicate that. */
    protected boolean scaleAfterLoad = false;
    /** After the load is complete, we need to scale the image. This dimension specifies how big to scale to. */
    protected Dimension scaleDim = null;
    /** What scaling algorithm to use in Image.getScaledInstance(). */
    protected int scaleMode = Image.SCALE_FAST;
    /** The base progress value. */
    protected int baseProgress = 0;
    /** The bytecount of the image being loaded. */
    protected int imageByteCount = 0;
    /** The total progress. */
    protected int progressTotal = 0;
    /** The width. */
    protected int width = 0;
    /** The height. */
    protected int height = 0;
    /** The collection key association. */
    protected CollectionKey key;

    /**
     * The JpegImageLoader also handles scaling so that it is done at the same
     * time as the loading. NOTE: that the calling class should pass in the
     * cachingId that is a concatenation of the ImageId and the scaled
     * dimensions so that the image in the cache isn't for the wrong size image.
     *
     * @param loadListener The listener to be informed when the load is complete.
     * @param imageViewer The image viewer that wants the image.
     * @param file The member variable ImageFile contains image URL and other image data like the size of the image.
     * @param cachingId The id used to perform caching of the image when loading.
     */
    public JpegImageLoader(JpegLoadListener loadListener, ImageViewer imageViewer, ImageFile file, String cachingId)
    {
        this(loadListener, imageViewer, file, cachingId, null, 0);
    }

    /**
     * A convenience method for constructing a JpegLoader, which uses SCALE_FAST by default, and receives progress via the ProgressListener interface.
     *
     * @param loadListener The listener to be informed when the load is complete.
     * @param imageViewer The image viewer that wants the image.
     * @param file The member variable ImageFile contains image URL and other image data like the size of the image.
     * @param cachingId The id used to perform caching of the image when loading.
     * @param scaleDim The dimensions of the scaled image.
     *
     * @see	#JpegImageLoader(JpegLoadListener, ImageViewer, ImageFile, String, Dimension, int)
     */
    public JpegImageLoader(JpegLoadListener loadListener, ImageViewer imageViewer, ImageFile file, String cachingId, Dimension scaleDim)
    {
        this(loadListener, imageViewer, file, cachingId, scaleDim, Image.SCALE_FAST);
    }

    /**
     * A convenience method for constructing a JpegLoader, which receives progress via the ProgressListener interface.
     *
     * @param loadListener The listener to be informed when the load is complete.
     * @param imageViewer The image viewer that wants the image.
     * @param file The member variable ImageFile contains image URL and other image data like the size of the image.
     * @param cachingId The id used to perform caching of the image when loading.
     * @param scaleDim The dimensions of the scaled image.
     * @param scaleMode One of the SCALE constants from java.awt.Image.
     */
    public JpegImageLoader(JpegLoadListener loadListener,
                           ImageViewer imageViewer,
                           ImageFile file,
                           String cachingId,
                           Dimension scaleDim,
                           int scaleMode)
    {
        // The thread name carries the caching id so each loader thread can be told apart in thread
        // dumps and debug output.
        super("JpegImageLoader cachingId: " + cachingId);

        this.loadListener = loadListener;
        this.imageViewer = imageViewer;
        // imageSize must not be null. Line 126 reads its height on every path, and the scaling
        // test below also compares it with scaleDim.
        this.imageSize = file.imageSize;
        this.cachingId = cachingId;
        this.scaleDim = scaleDim;
        this.scaleMode = scaleMode;
        // This assignment compiles only because an ImageVewer is also a CollectionKey. The key is
        // the viewer itself, not a copy of it.
        key = imageViewer; //assign the collection key to be whatever the caller of the Jpegload uses as a collection key.
        // Also assign a scaling flag if the scale dimensions are different than the original image size
        scaleAfterLoad = scaleDim != null && !imageSize.equals(scaleDim)
                         && scaleDim.width > 0 && scaleDim.height > 0;
        // Progress counts image rows until setProgressEnd() supplies a byte count. For a 400-row
        // image the total is 400 at first.
        progressTotal = imageSize.height;  //default progress total - could set again in setProgressEnd().

        // Try to parse the url.
        //
        try
        {
            // If parsing fails, imageURL stays null. The failure is reported here on the
            // constructing thread, before start() is called, so a later run() still proceeds with
            // a null URL.
            imageURL = InsightUtilities.getUrl(file.URL);
        }

        catch(Exception e)
        {
            debugOut("ImageFile.URL '" + file.URL + "' malformed:\n" + InsightUtilities.getStackTrace(e));

            // This tests the parameter. The field was assigned the same value at line 116.
            if(loadListener != null)
                loadListener.jpegLoadFailed();
        }
    }

    /** Sets whether the cache should be used. Default is with use of the cache.
     *
     * @param flag Indicate whether to use the cache.
     */
    public void useCache(boolean flag)
    {
        useCache = flag;
    }

    /**
     * Loads the image from its URL and starts preparing it for rendering.
     * run() calls this inside a lock on this loader for presentation viewers.
     * @see MediaLoadManager
     */
    protected void unsynchRun()
    {
        // A loader cancelled before its thread runs does nothing and notifies no one.
        if(stillNeeded)
        {
            Toolkit toolkit = Toolkit.getDefaultToolkit();

            // Try loading the image from the cache, or directly from the server
            //
            imageCache = new MediaLoadManager();
            // The loader passes itself as the progress listener, so any
            // setProgressEnd()/setProgress() calls arrive during this fetch, before baseProgress
            // is reset below.
            theImage = imageCache.getImage(cachingId, imageURL, this, true, imageViewer, true);

            // Set an initial baseProgress based on the current image byte count
            // (This is zero for the first load, and >0 for each load after that)
            //
            baseProgress = imageByteCount;

            if((theImage != null) && stillNeeded)
            {
                // getWidth/getHeight return -1 until the size is known. Passing this as observer
                // registers the loader for imageUpdate callbacks.
                width = theImage.getWidth(this); height = theImage.getHeight(this);

                // On the Mac, prepare the image an extra time.
                if( InsightConstants.EXECUTING_ON_MACINTOSH )
                    toolkit.prepareImage(theImage, -1 , -1, this);

                // If the image was successfully loaded then check to see if imageUpdate gave us the width & height.
                // If it did, then call updateImage() so that the image is scaled & saved
                //
                if( (width >= 0) && (height >= 0) )
                    updateImage();

                // Go into loading mode
                if(toolkit.prepareImage(theImage, -1, -1, this) && !((width >= 0) && (height >= 0)))
                {
                    // The image has already loaded!  Just display it.
                    //
                    updateImage();
                }
            }

            else
            {
                debugOut("Image " + cachingId + " could not be loaded:\n" + imageURL);

                // Notify the listener that a problem occurred.
                stopLoading();
            }
        }
    }

    /**
     * The method run is overriden to use a synchronized code block.
     * To synch unsynchRun - @see unsynchRun
     *
     */
    public void run()
    {
        // Presentation viewers serialize loading, image updates and flushing on this loader's
        // monitor. Other viewers run without any lock.
        if(imageViewer instanceof PresentationImageViewer)
        {
            // Load while holding the lock on this loader.
            synchronized(this) { unsynchRun(); }
        }

        else
            unsynchRun();
    }

    /**
     * Reports progress and reacts to the error, abort and all-bits flags.
     * imageUpdate calls this, inside a lock on this loader for presentation viewers.
     */
    protected boolean unsynchImageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        if(stillNeeded && (img == theImage))
        {
            // The row being delivered (y) is reported as progress. With 50000 bytes and a height
            // of 400, row 200 shows 50000 + 200 of 50400.
            reportToImageViewer(y);

            boolean error = (infoflags & ERROR) != 0;
            boolean abort = (infoflags & ABORT) != 0;
            boolean allBits = (infoflags & ALLBITS) != 0;

            // Returning true asks AWT for more updates. Returning false ends them.
            if(!error && !abort)
            {
                if(allBits)
                {
                    // The image is complete. Hand it on (scaled if needed) and stop observing.
                    updateImage();
                    return false;
                }
                // A loader cancelled since the last callback returns false here, which stops
                // further updates.
                return stillNeeded;
            }

            if(error)
            {
                debugOut("Image " + cachingId + " encountered an error.");
                stopLoading();
            }
            // An abort without the error flag ends observation without telling the listener.
            return false;
        }
        return false;
    }

    /**
     * The heart and soul behind the jpeg loader. For presentation viewers the update
     * is synchronized on this loader, like run().
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        // This must hold the same lock as run() and flush(), so a flush cannot clear fields
        // mid-update for presentation viewers.
        if(imageViewer instanceof PresentationImageViewer)
        {
            synchronized(this) { return unsynchImageUpdate(img, infoflags, x, y, width, height); }
        }
        else return unsynchImageUpdate(img, infoflags, x, y, width, height);
    }

    /**
     * This basically lets other classes determine the stillNeeded status of
     * the jpegload.
     *
     * @param flag Set stillNeeded to flag.
     */
    public void setStillNeeded(boolean flag)
    {
        // The flag is also pushed into the media manager, so an in-progress fetch can see the
        // cancellation.
        stillNeeded = flag;

        if(imageCache != null)
            imageCache.setStillNeeded(flag);
    }

    /**
     * Releases the image and references; flush() calls this, synchronized just like the run() and imageUpdate methods.
     *
     */
    protected void unsynchFlush()
    {
        // Flush the image from Java's cache
        //
        if(theImage != null)
            theImage.flush();

        // Flush the image from the Luna cache
        //
        if(imageCache != null)
            imageCache.setStillNeeded(stillNeeded);

        // Clearing these makes any later callback a no-op, because reportToImageViewer and
        // stopLoading check for null.
        theImage = null;
        imageCache = null;
        loadListener = null;
        imageViewer = null;
    }


    /**
     * We override flush to use a separate thread in this method if we are on the DispatchThread.
     * This frees the DispatchThread to call the synch unsynchFlush at some other time...
     * We want to cut down on blocking on the DispatchThread where possible...
     */
    public void flush()
    {
        // imageViewer is read here, before unsynchFlush clears it.
        if(imageViewer instanceof PresentationImageViewer)
        {
            if(SwingUtilities.isEventDispatchThread())
            {
               // The flush runs under this loader's lock on a separate thread, so the event
               // dispatch thread never waits while run() or imageUpdate holds the lock.
               FlushThread flushThread = new FlushThread(this, this);
               flushThread.start();
            }
            // If we are not on the DispatchThread avoid the new thread and just do the Flush.
            else  synchronized(this) { unsynchFlush(); }
        }
        else unsynchFlush();
    }

    /** Inner class used to call unsynchFlush().
     *
     */
    static class FlushThread extends Thread
    {
        // The loader to flush.
        private JpegImageLoader loader;
        // The jpegImageLoader toRef basically to refer to the JpegImageLoader().
        private final JpegImageLoader owner;

        /**
         * The first argument is kept as owner. The lock and flush both use the second argument.
         */
        public FlushThread(JpegImageLoader jpegImageLoader, JpegImageLoader loader)
        {
            super("JpegImageLoader flusher");
            owner = jpegImageLoader;
            this.loader = loader;
        }

        /**
         * Overridden to do a synch flush.
         */
        public void run() { synchronized(loader) { loader.unsynchFlush(); } }
    }

    /**
     * From ProgressListener. Default: does nothing.
     */
    public void setProgressVisible(boolean visible)
    {
    }

    /**
     * Specify the end (total) of progress so it can be reported.
     *
     * @param total the new progress total.
     */
    public void setProgressEnd(int total)
    {
        // Totals of zero or less are ignored, so the default row-based total stays.
        if(total > 0)
        {
            // The byte count also becomes baseProgress on the next run, so reload progress starts
            // past the bytes already counted.
            imageByteCount = total;

            // The total covers the byte count plus the image height reported through imageUpdate.
            //
            progressTotal = imageByteCount + imageSize.height;
        }
    }

    /**
     * Sets the value of progress.
     * @param progress The new value of progress
     */
    public void setProgress(int progress)
    {
        reportToImageViewer(progress);
    }

    /**
     * If the stillNeeded == true
     * Report progress, offset by the base progress, to the image viewer.
     */
    protected void reportToImageViewer(int progress)
    {
        // Nothing is reported once the loader is cancelled or flushed.
        if(stillNeeded && (imageViewer != null))
            imageViewer.setProgress(baseProgress + progress, progressTotal);
    }

    /**
     * Inform the loadListener that the load failed.
     */
    protected void stopLoading()
    {
        // A cancelled loader stays silent, so a superseded load cannot reset the viewer's zooming
        // state.
        if(stillNeeded && (loadListener != null))
            loadListener.jpegLoadFailed();
    }

    /**
     * Once the image is loaded and ready, forces the rescaled version of the
     * image, and notifies listeners we're done.
     */
    protected void updateImage()
    {
        // Scale the image from awt
        //
        if(stillNeeded)
        {
            // This is true only when a positive scaleDim was given that differs from the file's
            // size.
            if(scaleAfterLoad)
            {
                // Collecting before and after scaling frees memory for the scaled copy and for the
                // flushed original.
                System.gc();  // call gc before scaling the image.
                // getScaledInstance produces pixels lazily. The wait loop below forces them before
                // the image is handed on.
                Image scaledImg = theImage.getScaledInstance(scaleDim.width, scaleDim.height, scaleMode);
                // On scale - flush theImage.
                theImage.flush();
                System.gc(); // called again after the flush.

                // Wait until the scaled image is fully loaded.
                ImageWaiter iw = new ImageWaiter(scaledImg); //Use the imageWaiter to load fully the the scaledImg.
                // Polls every 50 ms. Cancellation ends the wait early, and the scaled image is
                // then dropped.
                while(!iw.isDone() && stillNeeded)
                {
                    try { Thread.sleep(50); } catch(InterruptedException ie){}//yeilding
                }

                // If we are still needed now set our image to the newly scaled image.
                if(stillNeeded)
                    theImage = scaledImg;
            }

            // Now that the image is completely rescaled, inform listeners via notify.
            if(stillNeeded && (loadListener != null))
               loadListener.jpegLoadComplete(theImage);
        }
    }

    /**
     * A convenience method for printing debug strings. Outputs with the given strings at debug level 2 (normal).
     */
    public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }

    /**
     * Outputs to the debug system with the given string, with the given level.
     */
    public static void debugOut(String s, int dbgLevel) { Debug.debugOut("JpegImageLoader: " + s, dbgLevel); }
}
