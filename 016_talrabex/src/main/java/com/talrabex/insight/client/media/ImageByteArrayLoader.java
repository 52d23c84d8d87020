package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * An object of this class will asynchronously load an image from a byte
 * array into a JLabel and optionally tell another object that its done.
 */
public class ImageByteArrayLoader {
    /**
    * The label that the image will be loaded into.
    */
    protected JLabel imageLabel;

    /**
    * The x-scale dimension the image must be scaled to.
    */
    protected int scaleWidth = 0;

    /**
    * The y-scale dimension the image must be scaled to.
    */
    protected int scaleHeight = 0;

    /**
    * The constant for how the scaled image will be created. This should be
    * a constant from the java.awt.Image class.
    */
    protected int scaleMode = Image.SCALE_FAST;

    /**
    * The indicator for whether the image should be scaled after it has
    * been loaded.
    */
    protected boolean scaleAfterLoad = false;

    /**
    * The indicator whether the scale dimensions need to be calculated.
    */
    protected boolean calcScaleDim = false;

    /**
    * The size of the thumbnail to be created.
    */
    protected int scaleSize = 96;

    /**
    * The byte array that will be used to create the image.
    */
    protected byte[] imageData;

    /**
    * The actual image that has been loaded
    */
    protected Image theImage;

    /**
    * The object to notify when the image has been loaded
    */
    protected SerialLoader toBeNotified;

    /**
    * Indicator whether this loader is still needed.
    */
    protected boolean stillNeeded = true;

    /**
    * Sets up the object and starts creating the image in its own thread.
    *
    * @param imageLabel The label that the image will be loaded into
    * @param imageData The byte array to create the image from
    * @param toBeNotified The SerialLoader to notify when the image is done
    * @param scaleDimension The dimensions the image should be displayed in
    * @param scaleSize The size of the longer side when no dimensions are given
    * @param scaleMode constant for scaling, used from java.awt.Image
    */
    public ImageByteArrayLoader(JLabel imageLabel, byte[] imageData, SerialLoader toBeNotified, Dimension scaleDimension, int scaleSize, int scaleMode) {
        // Store every argument before the thread starts, because createImage and the later update
        // read these fields from other threads.
        this.imageLabel = imageLabel;
        this.imageData = imageData;
        this.toBeNotified = toBeNotified;
        this.scaleSize = scaleSize;
        this.scaleMode = scaleMode;

        // Explicit dimensions win over scaleSize. A dimension of 0 by 0 means no scaling at all.
        if (scaleDimension != null) {
            scaleWidth = scaleDimension.width;
            scaleHeight = scaleDimension.height;

            scaleAfterLoad = ((scaleWidth != 0) || (scaleHeight != 0));
        }
        else {
            // With no dimensions, the thumbnail size is worked out once the image's real size is
            // known, and only when scaleSize is positive.
            calcScaleDim = (scaleSize > 0);
        }

        // With null or empty data no thread starts, so the label is never set and the SerialLoader
        // is never notified.
        if (imageData != null && imageData.length > 0) {
            // Launch the image loading in its own thread.
            Thread t = new Thread("ImageByteArrayLoader createImage") {
                public void run() {
                    createImage();
                }
            };

            t.start();
        }
    }

    /**
     * Thumbnail form: the longer side is scaled to scaleSize and the aspect ratio is kept.
     */
    public ImageByteArrayLoader(JLabel imageLabel, byte[] imageData, SerialLoader toBeNotified, int scaleSize) {
        this(imageLabel, imageData, toBeNotified, null, scaleSize, Image.SCALE_FAST);
    }

    /**
     * Fixed-size form: scaleSize is 0, so no size is derived from the image.
     */
    public ImageByteArrayLoader(JLabel imageLabel, byte[] imageData, SerialLoader toBeNotified, Dimension scaleDimension) {
        this(imageLabel, imageData, toBeNotified, scaleDimension, 0, Image.SCALE_FAST);
    }

    /**
     * Clearing this before the image finishes loading stops the label update and the SerialLoader
     * calls.
     */
    public void setStillNeeded(boolean stillNeeded) {
        this.stillNeeded = stillNeeded;
    }

    /**
     * Runs on the loader thread. It blocks until the Toolkit has decoded the bytes, then passes
     * the work to the event dispatch thread.
     */
    protected void createImage() {
        Toolkit systemToolkit = Toolkit.getDefaultToolkit();
        theImage = systemToolkit.createImage(imageData);

        if (theImage != null) {
            try {
                // Make sure the image is fully loaded.
                MediaTracker mt = new MediaTracker(imageLabel);
                mt.addImage(theImage, 0);

                mt.waitForAll();

                // Any exception, including an interrupt while waiting, skips the update, so the
                // SerialLoader is not notified.
                updateImage();
            }
            catch (Exception exc) {
                debugOut("Exception while creating image: " + exc);
            }
        }
        else {
            debugOut("Image could not be created, theImage was indefined.");
        }
    }

    /**
     * Checks and clears the flag first, so that at most one update is queued per loader.
     */
    protected void updateImage() {
        if (stillNeeded) {
            stillNeeded = false;

            Runnable update = new Runnable() {
                public void run() {
                    ImageIcon imageIcon = new ImageIcon(theImage);
                    int imageWidth = imageIcon.getIconWidth();
                    int imageHeight = imageIcon.getIconHeight();

                    // A negative icon size means the image size is unknown, and then no size is
                    // derived. Example: 400x300 with scaleSize 96 gives 96 by -1, and the -1 keeps
                    // the aspect ratio, so the result is 96x72.
                    if (calcScaleDim && imageWidth >= 0 && imageHeight >= 0) {
                        if (imageWidth >= imageHeight) {
                            scaleWidth = scaleSize;
                            scaleHeight = -1;
                        }
                        else {
                            scaleWidth = -1;
                            scaleHeight = scaleSize;
                        }

                        scaleAfterLoad = true;
                    }

                    if (scaleAfterLoad) {
                        Image oldImage = theImage;

                        // Scale the image by getting the scaled instance.
                        Image scaledImage = theImage.getScaledInstance(scaleWidth, scaleHeight, scaleMode);
                        // This runs on the event dispatch thread, so the polling loop below holds
                        // up the UI until the scaled image is ready.
                        ImageWaiter iw = new ImageWaiter(scaledImage);

                        while (!iw.isDone()) {
                            try {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException iexc) {
                            }
                        }

                        theImage = scaledImage;
                        // Frees the unscaled pixels only after the scaled copy is complete and has
                        // replaced theImage.
                        oldImage.flush();
                    }

                    imageLabel.setIcon(new ImageIcon(theImage));

                    // Notify after the icon is set, so the next image in the chain starts only
                    // once this one is shown.
                    if (toBeNotified != null) {
                        toBeNotified.finishedLoadingImage();
                        toBeNotified.loadNextImage();
                    }
                }
            };

            // Do the scaling and the icon update on the event dispatch thread.
            SwingUtilities.invokeLater(update);
        }
    }

    /**
    * Prints the given text to the debug log with this class's prefix.
    *
    * @param s The text to print.
    */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }

    /**
    * Prints the given text to the debug log with this class's prefix.
    *
    * @param s The text to print.
    * @param level The debug level of the text.
    */
    public static void debugOut(String s, int level) {
        Debug.debugOut("ImageByteArrayLoader: " + s, level);
    }
}
