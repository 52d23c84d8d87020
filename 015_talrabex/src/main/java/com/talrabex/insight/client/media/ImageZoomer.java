package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.SwingUtilities;

/** A background thread that loads a zoomed image for an ImageViewer, optionally scaling it.
  */

public class ImageZoomer extends Thread implements ImageObserver {

    protected ImageViewer imageViewer;

    protected MediaLoadManager imageCache;
    protected URL imageURL;
    protected Image theImage = null;
    protected String imageID;  // image cache id

    /**
     * Used only when scaleAfterLoad is true; the scaling constructors set both.
     */
    protected int newWidth = 0,newHeight = 0;
    protected int scaleMode = Image.SCALE_FAST;  // what quality to use when scaling the image

    protected boolean scaleAfterLoad = false;  // control whether we're scaling as well as zooming
    protected boolean stillNeeded = true;
    /**
     * When false, no progress is sent to the viewer and the cache gets no progress observer.
     */
    protected boolean reportCallbacks = true;

    /** Creates a new ImageZoomer with the ImageViewer the image is displayed in,
       * and a URL to the image that is being zoomed in on.  This constructor is for zooming in and out.
       */
    public ImageZoomer(ImageViewer imageViewer, String imageID, URL imageURL) {
        this(imageViewer, imageID, imageURL, true);
    }


    /**
     * This constructor leaves scaleAfterLoad false, so the loaded image is shown at its loaded
     * size.
     */
    public ImageZoomer(ImageViewer imageViewer, String imageID, URL imageURL, boolean reportCallbacks) {

        super("Image Zoomer");

        debugOut("==============image zoomer!!!");

        this.imageViewer = imageViewer;
        this.imageURL = imageURL;
        this.imageID = imageID;
        this.reportCallbacks = reportCallbacks;
    }


    /** Creates a new ImageZoomer with the ImageViewer the image is displayed in,
       * and a URL to the image that is being zoomed in on.  This constructor creates a zoomer that scales
       * the image to the given height and width.  The scale mode parameter is one of
       * Image.SCALE_DEFAULT, Image.SCALE_FAST, Image.SCALE_SMOOTH, or Image.SCALE_REPLICATE.
       * See the Java documentation for these modes.
       */
    public ImageZoomer(ImageViewer imageViewer, String imageID, URL imageURL, int newWidth, int newHeight, int scaleMode) {

        super("Image Zoom/Scaler");

        this.imageViewer = imageViewer;
        this.imageURL = imageURL;
        this.imageID = imageID;
        this.newWidth = newWidth;
        this.newHeight = newHeight;
        this.scaleMode = scaleMode;
        this.scaleAfterLoad = true;
    }

    /** Creates a new ImageZoomer with the ImageViewer the image is displayed in,
       * and a URL to the image that is being zoomed in on.  This constructor creates a zoomer that scales
       * the image to the given height and width, using fast image scaling.
       */
    public ImageZoomer(ImageViewer imageViewer, String imageID, URL imageURL, int newWidth, int newHeight) {
        this(imageViewer, imageID, imageURL, newWidth, newHeight, Image.SCALE_FAST);
    }

    /** Implementation of ImageUpdate().
*/
    public boolean imageUpdate(Image image, int infoFlags, int x, int y, int width, int height) {

        // make sure that the image we're being called back on is the one that we're loading
        if (image != theImage) {
            // Returning false stops callbacks for any image other than the one this zoomer is
            // loading.
            return false;
        }

        // send up the percentage done so the workspace can update the progress bar

        if (reportCallbacks) {
            // The y value of the update is passed on as the progress amount.
            imageViewer.setProgress(y);
        }

        boolean errorFlag = ((infoFlags & ImageObserver.ERROR) != 0);
        boolean abortFlag = ((infoFlags & ImageObserver.ABORT) != 0);
        boolean doneFlag = ((infoFlags & ImageObserver.ALLBITS) != 0);

        // check to see if we encountered an error
        if (errorFlag != false || abortFlag != false) {
            debugOut("Image " + imageID + " was aborted or encountered an error.");

            // An error or abort clears the zooming state and moves the workspace on to its next
            // image, so the viewer is not left waiting.
            stopLoading();
            return false;
        }

        if (doneFlag != false) {
            updateImage();
            return false;  // stops callbacks, deallocates the ImageObserver reference
        }

        // Clearing stillNeeded makes the next callback return false, which ends loading updates
        // for this image.
        return stillNeeded;
    }

    /**
     * This is passed on to the cache only after run has created it; a call made before that
     * changes only this flag.
     */
    public void setStillNeeded(boolean stillNeeded)
    {
        this.stillNeeded = stillNeeded;

        if (imageCache != null)
        {
            imageCache.setStillNeeded(stillNeeded);
        }
    }

    /** Runs a thread that will create the new magnified image.
*/
    public void run() {
        Toolkit tk = Toolkit.getDefaultToolkit();

        // A new MediaLoadManager is made on each run, so setStillNeeded reaches it only after this
        // line.
        imageCache = new MediaLoadManager();

        debugOut("============================zoom with cache");

        if (reportCallbacks) {
            theImage = imageCache.getImage(imageID, imageURL, imageViewer, true, imageViewer, true);
        }
        else {
            theImage = imageCache.getImage(imageID, imageURL, null, true, imageViewer, true);
        }

        if (theImage != null) {
            // prepareImage returns true when the image is already complete; otherwise updateImage
            // is called later from imageUpdate when ALLBITS arrives.
            if (tk.prepareImage(theImage,-1,-1,this)) {
                updateImage();
            }
        }
        else {
            debugOut("Image " + imageID + " could not be loaded.");
            stopLoading();
        }
    }


    protected void stopLoading()
    {
        imageViewer.setZooming(false);
        // The next image in the workspace is loaded even when this zoom fails.
        InsightConstants.main.getMediaWorkspace().loadNextImage();
    }


    protected void updateImage()
    {
        // set the new image as the image

        Runnable updateImage = new Runnable()
        {
            public void run()
            {
                imageViewer.zoomComplete(theImage);
            }
        };

        // scale the image if it needs it
        if (scaleAfterLoad) {
            // The unscaled image is held so it can be flushed after the scaled copy replaces it.
            Image temp = theImage;
            Image scaledImage = theImage.getScaledInstance(newWidth, newHeight, scaleMode);
            ImageWaiter imageWaiter = new ImageWaiter(scaledImage);

            // This waits on the zoomer thread, checking every 50 ms, until the scaled image is
            // done; interrupts are ignored so the loop keeps waiting.
            while(!imageWaiter.isDone())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException ie) {}
            }
            theImage = scaledImage;
            temp.flush();
        }

        // queue the work to be done to update the image viewer
        try
        {
            // invokeAndWait blocks this thread until the viewer has taken the image on the Swing
            // event thread; failures are only logged.
            SwingUtilities.invokeAndWait(updateImage);
        }
        catch(Exception e)
        {
            debugOut("UpdateImage(), unable to update image: " + e);
        }
    }


    /** Prints the given string to the debug output stream.
      */
    public static void debugOut(String debugString)
    {
        debugOut(debugString, 2);
    }


    public static void debugOut(String debugString, int debugLevel)
    {
        Debug.debugOut("ImageZoomer: " + debugString, debugLevel);
    }

}
