package com.talrabex.insight.client.media;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * This class loads an image vie a MediaLoadManager.getImage() and
 * then sets the image into the given label.  The image can
 * opitionally be scaled after load (see
 * MediaLoadManager.getImage(String, URL, ImageObserver, boolean, CollectionKey, boolean)).
 */

public class ImageUpdater extends Thread implements ImageObserver, ImageChanger, ProgressListener
{
    //The label that shows the image
    protected JLabel   existingImageHolder;

    //Where the new image will be loaded from
    protected URL      newImageLocation = null;

    //The MediaLoadManager that actually deals with loading the image
    protected MediaLoadManager mediaLoadManager;

    //The loaded image
    protected Image     theImage;

    //Used to update the JLabel
    protected Updater   updater;

    //Whether the image is still needed for display
    protected boolean   stillNeeded = true;

    //The object to notify when loading completes
    protected SerialLoader toBeNotified = null;

    //Listener for load events
    protected ImageChangeListener listener = null;

    /**
     * Both zero means no scaling after load. If either is nonzero, both values are passed to
     * getScaledInstance.
     */
    protected int newWidth = 0;
    protected int newHeight = 0;
    protected boolean scaleAfterLoad = false;
    protected int scaleMode = Image.SCALE_FAST;

    protected CollectionKey key;

    /**
     * Constructor for ImageUpdater
     */
    public ImageUpdater()
    {
    }

    /**
     * Constructor for ImageUpdater
     *
     * @param existingImageLabel  The JLabel to put the image in
     * @param newImageLocation    The URL of the image to load
     * @param key                 The collectionkey for this image
     */
    public ImageUpdater(JLabel existingImageLabel, URL newImageLocation, CollectionKey key)
    { this(existingImageLabel, newImageLocation, null, key); }

    /**
     * Constructor for ImageUpdater
     * @param existingImageLabel  The JLabel to put the image in
     * @param newImageLocation    The URL of the image to load
     * @param toBeNotified        The SerialLoader to be notified upon load
     *                            completion
     * @param key                 The collectionkey for this image
     */
    public ImageUpdater(JLabel existingImageLabel, URL newImageLocation, SerialLoader toBeNotified, CollectionKey key)
    { this(existingImageLabel, newImageLocation, toBeNotified, 0, 0, Image.SCALE_FAST, key); }

    /**
     * Constructor for ImageUpdater
     *
     * @param existingImageLabel  The JLabel to put the image in
     * @param newImageLocation    The URL of the image to load
     * @param toBeNotified        The SerialLoader to be notified upon load
     *                            completion
     */
    public ImageUpdater(JLabel existingImageLabel, URL newImageLocation, SerialLoader toBeNotified, int newWidth, int newHeight, CollectionKey key)
    { this(existingImageLabel, newImageLocation, toBeNotified, newWidth, newHeight, Image.SCALE_FAST, key); };

    /**
     * Constructor for ImageUpdater
     * @param newWidth            The new width to scale the image to after load
     * @param newHeight           The new height to scale the image to after load
     * @param existingImageLabel  The JLabel to put the image in
     * @param newImageLocation    The URL of the image to load
     * @param toBeNotified        The SerialLoader to be notified upon load
     *                            completion
     * @param scaleMode           The mode to scale the image, i.e.  SCALE_FAST,
     *                            SCALE_SMOOTH, etc...
     * @param key                 The collectionkey for this image
     */
    public ImageUpdater(JLabel existingImageLabel, URL newImageLocation, SerialLoader toBeNotified, int newWidth, int newHeight, int scaleMode, CollectionKey key)
    {
        // The thread starts at the end of the constructor, so every field must be set before
        // start(). Fields set later, such as the listener, can race with run().
        super("ImageUpdater");

        this.scaleMode = scaleMode;

        existingImageHolder = existingImageLabel;
        this.newImageLocation = newImageLocation;
        this.toBeNotified = toBeNotified;
        this.key = key;

        if (newWidth == 0 && newHeight == 0)
        {
            scaleAfterLoad = false;
        }
        else
        {
            scaleAfterLoad = true;
            this.newWidth = newWidth;
            this.newHeight = newHeight;
        }

        start();
    }

    /**
     * This is where the thread actually runs -- it loads the image
     */
    public void run()
    {
        // A null URL skips loading and drops to the failure report below.
        if(newImageLocation != null)
        {
            Toolkit theToolkit = Toolkit.getDefaultToolkit();

            mediaLoadManager = new MediaLoadManager();

            //Load the image
            theImage = mediaLoadManager.getImage("", newImageLocation,
                this, true, key, false);

            if (theImage != null)
            {
                //The image was loaded without a hitch, now wait for it to be fully loaded
                if (stillNeeded)
                {
                    // prepareImage returns false while loading is still in progress. Completion or
                    // failure then arrives through imageUpdate, which does the UI update and the
                    // loader notification itself.
                    if (!theToolkit.prepareImage(theImage, -1, -1, this))
                    {
                        return;
                    }
                    else
                    {
                        // stillNeeded is checked again because the caller can cancel while
                        // prepareImage runs.
                        if (stillNeeded)
                        {
                            //The image is fully loaded, so update the UI
                            updater = new Updater();
                            SwingUtilities.invokeLater(updater);

                            //Notify the SerialLoader if need be.
                            if(toBeNotified != null && stillNeeded)
                            {
                                // The SerialLoader is notified after the UI update has been
                                // queued, though the update may not have run yet.
                                toBeNotified.finishedLoadingImage();
                                toBeNotified.loadNextImage();
                            }
                        }
                        return;
                    }
                }
                else
                {
                    return;
                }
            }
        }

        //The image failed to load; report it if we're still supposed to be working
        if (!stillNeeded)
            return;

        // This point is reached only when the URL is null or getImage returned null.
        debugOut("Image load encountered error:\n" + newImageLocation);

        if (listener != null)
        {
            listener.imageChangeFailed(this);
        }

        //Notify the SerialLoader even though we didn't finish loading.  If
        //we didn't notify it, then we'd waste a cycle waiting for it
        if(toBeNotified != null)
        {
            // The loader is notified on failure too, so the serial queue keeps moving.
            toBeNotified.finishedLoadingImage();
            toBeNotified.loadNextImage();
        }
    }

    /**
     * The ImageObserver call back for when the image is loaded
     * @param img Image being loaded
     * @param infoflags Flags describing the load status
     * @param x X location of image
     * @param y Y location of image
     * @param width Width of image
     * @param height Height of image
     * @return Whether further updates are needed
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        // Returning false stops callbacks once the image has been replaced or the load has been
        // cancelled.
        if (img != theImage || !stillNeeded)
            return false;

        //Check the information flags
        boolean done = (infoflags & ALLBITS) != 0;
        boolean error = (infoflags & ERROR) != 0;
        boolean abort = (infoflags & ABORT) != 0;

        // Partial progress asks for more callbacks. Only a final state (done, error or abort)
        // falls through.
        if (!done && !error && !abort)
            return true;

        if(done)
        {
            //The image loaded fine, so update the UI
            if (stillNeeded)
            {
                updater = new Updater();
                SwingUtilities.invokeLater(updater);
            }
        }
        else
        {
            //There was some error loading the image
            if (listener != null)
            { listener.imageChangeFailed(this); }

            debugOut("Image load encountered error:\n" + newImageLocation);
        }

        //Notify SerialLoader if need be
        if(toBeNotified != null && stillNeeded)
        {
            // Both success and failure reach here, so the SerialLoader is notified exactly once
            // for each final callback.
            toBeNotified.finishedLoadingImage();
            toBeNotified.loadNextImage();
        }
        return false;
    }

    /**
     * Sets whether the image is still needed
     */
    public void setStillNeeded(boolean stillNeeded)
    {
        this.stillNeeded = stillNeeded;
        // The load manager is told as well, so a load already in progress can stop. Before run()
        // creates the manager, only the local flag changes.
        if (mediaLoadManager != null)
        {
            mediaLoadManager.setStillNeeded(stillNeeded);
        }
    }

    /**
     * Progress events are ignored.
     */
    public void setProgressVisible(boolean v)    { ; }
    public void setProgressEnd(int end)          { ; }
    public void setProgress(int progress)        { ; }


    /**
     *  Sets the listener for all load events
     * @param listener The ImageChangeListener
     */
    public void setImageUpdateListener(ImageChangeListener listener)
    { this.listener = listener; }

    /**
     *  Return the image source of the image
     */
    public Image getSourceImage()
    { return null; }

    /**
     * Return the image
     */
    public Image getResultingImage()
    { return theImage; }

    public static void debugOut(String message)
    { debugOut(message, Debug.MEDIUM); }

    public static void debugOut(String message, int errorClass)
    { Debug.debugOut("ImageUpdater: " + message, errorClass); }

    /**
     * Scales the loaded image if requested and puts it into the JLabel
     */
    class Updater implements Runnable
    {
        // True once the scaling step has been done on a background thread.
        private boolean scaled = false;

        /**
         * Scaling is waited for on a separate thread; the label is set on the Swing event
         * thread.
         */
        public void run()
        {
            if (scaleAfterLoad && stillNeeded && !scaled)
            {
                if (SwingUtilities.isEventDispatchThread())
                {
                    new Thread(this, "ImageUpdater scaler").start();
                    return;
                }
                Image scaledImage = theImage;

                //Scale the image
                scaledImage = theImage.getScaledInstance(newWidth, newHeight, scaleMode);

                // block this thread until done resizing, failed, or cancelled
                MediaTracker tracker = new MediaTracker(existingImageHolder);
                tracker.addImage(scaledImage, 0);

                while (!tracker.checkID(0, true) && stillNeeded)
                {
                    try
                    {
                        tracker.waitForID(0, 50);
                    }
                    catch (InterruptedException ie) {}
                }

                // The scaled image replaces theImage only if it completed and the load was not
                // cancelled during the wait.
                if(stillNeeded && (tracker.statusID(0, false) & MediaTracker.COMPLETE) != 0)
                    theImage = scaledImage;
                scaled = true;
                if(stillNeeded)
                    SwingUtilities.invokeLater(this);
                return;
            }

            if(stillNeeded)
            {
                //Set the icon
                existingImageHolder.setIcon(new ImageIcon(theImage));
                existingImageHolder.repaint(0);

                if (listener != null)
                    listener.imageChangeFinished(ImageUpdater.this);
            }
        }
    }
}
