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
 * Loads a byte array of an image into a JLabel.
 *
 */
public class ImageByteArrayLoader
{
    protected JLabel imageLabel;
    protected int scaleWidth = 0;
    protected int scaleHeight = 0;
    protected int scaleMode = Image.SCALE_FAST;
    protected boolean scaleAfterLoad = false;
    // Flag set to true if scaleSize has valid data and we should use that in combination
    // with recieved image size to determine what we want the scaled image to be
    protected boolean calcScaleDim = false;
    // Required maximum for the scaled size, if calcScaleDim is true, used for calculating
    // the image dims.
    protected int scaleSize = 96;
    protected byte[] imageData;
    protected Image theImage;
    protected SerialLoader toBeNotified;
    protected boolean stillNeeded = true;


    public ImageByteArrayLoader(JLabel imageLabel, byte[] imageData, SerialLoader toBeNotified,
                                Dimension scaleDim, int scaleToSize, int smoothMode)
    {
        this.imageLabel = imageLabel;
        this.imageData = imageData;
        this.toBeNotified = toBeNotified;
        this.scaleSize = scaleToSize;
        this.scaleMode = smoothMode;

        if (scaleDim != null)
        {
            scaleWidth = scaleDim.width;
            scaleHeight = scaleDim.height;
            // If we really are going to have to scale it out, note that
            scaleAfterLoad = (scaleWidth != 0) || (scaleHeight != 0);
        }
        else
        {
            calcScaleDim = (scaleToSize > 0);
        }

        if (imageData != null && imageData.length > 0)
        {
            Thread myThread = new Thread( "ImageByteArrayLoader createImage" )
            {
                public void run()
                {
                    createImage();
                }
            };
            myThread.start();
        }
    }

    public ImageByteArrayLoader(JLabel imageLabel, byte[] imageData, SerialLoader toBeNotified, int scaleToSize)
    {
        this(imageLabel, imageData, toBeNotified, null, scaleToSize, Image.SCALE_FAST);
    }

    public ImageByteArrayLoader(JLabel imageLabel, byte[] imageData, SerialLoader toBeNotified, Dimension scaleDim)
    {
        this(imageLabel, imageData, toBeNotified, scaleDim, 0, Image.SCALE_FAST);
    }

    public void setStillNeeded(boolean isTrue)
    {
        stillNeeded = isTrue;
    }

    /**
     * attempts to load the given results into an image and set the label's icon.
     * here we assume that the bytearray and mime type are correct.
     */
    protected void createImage()
    {
        // Get theImage object from the bytes.
        theImage = Toolkit.getDefaultToolkit().createImage(imageData);
        
        if ( theImage != null )
        {
            try
            {
            	MediaTracker tracker = new MediaTracker(imageLabel);
            	
                // Track the image so we can check when it loads.
                tracker.addImage(theImage, 0);

                // Wait until the image has loaded;
                // since this runs in its own thread, this is ok.
                tracker.waitForAll();

                // Once the image has loaded, task the event thread with changing the image.
                updateImage();
            }
            catch (Exception exc)
            {
                debugOut("Exception while creating image: " + exc);
            }
        }
        else
        {
            debugOut("Image could not be created, theImage was indefined.");
        }
    }

    protected void updateImage()
    {
        if (stillNeeded)
        {
            stillNeeded = false;

            Runnable imageReady = new Runnable()
            {
                public void run()
                {
                	ImageIcon temp = new ImageIcon(theImage);
                	int iWidth = temp.getIconWidth();
                	int iHeight = temp.getIconHeight();

                    // Calc the scaling size if it was requested.
                    if (calcScaleDim && iWidth >= 0 && iHeight >= 0)
                    {
                        // Determine which is the longer dims and scale to that factor
                        if (iWidth >= iHeight)
                        {
                            scaleWidth = scaleSize;
                            scaleHeight = -1; // Magic number for "Scale to aspect to one value"
                        }
                        else // iHeight > iWidth
                        {
                            scaleWidth = -1; // Magic number for "Scale to aspect to one value"
                            scaleHeight = scaleSize;
                        }
                        scaleAfterLoad = true;
                    }

                    if (scaleAfterLoad)
                    {
                        // Scale the image and replace the loaded image
                    	Image oldimage = theImage;
                        Image scaledImage = theImage.getScaledInstance(scaleWidth, scaleHeight, scaleMode);
                        ImageWaiter waiter = new ImageWaiter(scaledImage);
                        
                        // Wait until the scaled form of the image is done.
                        while (!waiter.isDone())
                        {
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException ie)
                            {
                            }
                        }

                        // Set the image to be displayed to the scaled version
                        theImage = scaledImage;

                		// Release the resources of the unscaled image.
                		oldimage.flush();
                		
                    }

                    imageLabel.setIcon(new ImageIcon(theImage));

                    // Call back to who ever wanted to know we were done
                    if (toBeNotified != null)
                    {
                        toBeNotified.finishedLoadingImage();
                        toBeNotified.loadNextImage();
                    }
                }
            };

            // Since all Swing component operations must be done in the Event thread, task the
            // Event thread with displaying the loaded image.
            SwingUtilities.invokeLater(imageReady);
        }
    }

    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int debugLevel)
    {
        Debug.debugOut("ImageByteArrayLoader: " + message, debugLevel);
    }
}
