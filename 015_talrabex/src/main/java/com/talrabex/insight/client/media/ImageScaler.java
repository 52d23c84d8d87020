/*
 * Scales an image on its own thread and tells one listener whether scaling finished or failed. run
 * asks AWT for a scaled instance. If the scaled width is already known, the listener is told at
 * once. Otherwise the scaled image reports to imageUpdate, which raises the finished or failed
 * callback when the ALLBITS, ERROR or ABORT flags arrive. Set the listener before calling start,
 * since callbacks made while no listener is set are dropped.
 */
package com.talrabex.insight.client.media;

import java.awt.Image;
import java.awt.image.ImageObserver;

// class to asynchronously scale an image
public class ImageScaler extends Thread
    implements ImageObserver, ImageChanger
{
    protected Image sourceImage;
    protected Image scaledImage;

    protected int width;
    protected int height;

    // the listener
    protected ImageChangeListener imageScaleListener = null;

    public ImageScaler(Image sourceImage, int width, int height)
    {
        super("Image Scaler");

        scaledImage = null;

        this.sourceImage = sourceImage;
        this.width = width;
        this.height = height;
    }


    public void run()
    {
        // getScaledInstance returns at once, but its pixels may be produced later, which is why
        // this object is passed as observer on the next line.
        scaledImage = sourceImage.getScaledInstance(width, height, Image.SCALE_FAST);

        // A negative width means the size is not known yet and this object is now registered as
        // observer, so completion arrives through imageUpdate instead.
        if (scaledImage.getWidth(this) >= 0)
        {
            doneLoading();
        }
    }


    public Image getSourceImage()
    {
        return sourceImage;
    }


    public Image getResultingImage()
    {
        return scaledImage;
    }


    public void setImageScaleListener(ImageChangeListener imageScaleListener)
    {
        this.imageScaleListener = imageScaleListener;
    }


    protected void doneLoading()
    {
        if(imageScaleListener != null) imageScaleListener.imageChangeFinished(this);
    }


    protected void errorLoading()
    {
        if(imageScaleListener != null) imageScaleListener.imageChangeFailed(this);
    }

    //-------------------------------------- ImageObserver Interface Method --------------------------------------
    public boolean imageUpdate(Image image, int infoFlags, int x, int y, int width, int height)
    {
        boolean errorFlag = ((infoFlags & ImageObserver.ABORT) != 0 || (infoFlags & ImageObserver.ERROR) != 0);
        boolean doneFlag = ((infoFlags & ImageObserver.ALLBITS) != 0);
        if (doneFlag) {
            doneLoading();
        }
        if (errorFlag) {
            errorLoading();
        }
        // Returning false once the image is done or has failed tells AWT to stop sending updates
        // to this observer.
        return (!errorFlag && !doneFlag);
    }
}
