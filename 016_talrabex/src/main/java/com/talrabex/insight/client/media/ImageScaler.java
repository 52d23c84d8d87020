package com.talrabex.insight.client.media;

import java.awt.Image;

/**
* Scales an image to the desired width and height.  This is done on a separate
* thread, allowing the caller to avoid blocking.
*
*/

public class ImageScaler extends Thread implements java.awt.image.ImageObserver, ImageChanger
{
	/**
	* The <code>ImageChangeListener</code> interface to notify as loading
	* progresses.  The listener is notified when loading is complete or has
	* encountered a problem.  This may be null, in which case no listener
	* will be notified.
	*/
	protected ImageChangeListener imageScaleListener = null;

	/**
	* The destination image object that holds the newly scaled image once
	* loading is complete.
	*/
	protected Image scaledImage = null;

	/**
	* The source image object that will be scaled.
	*/
	protected Image sourceImage;

	/**
	* The width to which the source image object will be scaled
	* (the final width of the destination image object).
	*/
	protected int width;

	/**
	* The height to which the source image object will be scaled
	* (the final height of the destination image object).
	*/
	protected int height;

	/**
	* @param toBeScaled The image to be scaled.
	* @param newWidth The new width of the image.
	* @param newHeight The new height of the image.
	*/
	public ImageScaler(Image toBeScaled, int newWidth, int newHeight)
	{
		super("Image Scaler");
		sourceImage = toBeScaled;
		width = newWidth;
		height = newHeight;
	}

	/**
	* Scales the image.  This method is called once the thread is started.
	*/
	public void run()
	{
		// getScaledInstance only describes the image; pixels are produced once something observes
		// it, which the getWidth call below starts.
		scaledImage = sourceImage.getScaledInstance(width, height, Image.SCALE_FAST);

		// Call width to trigger loading, if loading has already started this should not
		// invoke newly loading image information.
		int trash = scaledImage.getWidth(this);

		// If width was already loaded it won't be called (and hence doneLoading won't be run)
		if (trash >= 0)
		{
			doneLoading();
		}
	}

	/**
	* @return The image to be scaled.  This will be the source image.
	*/
	public Image getSourceImage()
	{
		return sourceImage;
	}

	/**
	* @return The destination image object that the newly scaled image
	* will be placed in once loading is complete.
	*/
	public Image getResultingImage()
	{
		return scaledImage;
	}

	/**
	* Registers the specified <code>listener</code> to be notified when
	* loading progresses.  The <code>ImageChangeListener</code> interface
	* must be implemented by the specified <code>listener</code> object
	* to receive notifications.
	* <p>
	* @param isl - The <code>ImageChangeListener</code> interface to be
	* notified when image loading is complete.
	*/
	public void setImageScaleListener(ImageChangeListener isl)
	{
		imageScaleListener = isl;
	}

	/**
	* This method should be called when loading is complete.
	* It invokes the listener.
	*/
	protected void doneLoading()
	{
		// Tell listener we finished update
		if (imageScaleListener != null)
			imageScaleListener.imageChangeFinished(this);
	}

	/**
	* This method should be called if an error occurs while scaling.
	* It invokes the listener.
	*/
	protected void errorLoading()
	{
		// Tell listener we failed update
		if (imageScaleListener != null)
			imageScaleListener.imageChangeFailed(this);
	}

	/** Method we implement to watch scaling progress. */
	public boolean imageUpdate(Image anImage, int infoFlags, int x, int y,
					int w, int h)
	{
		boolean error = false;

		// Check whether we hit an error
		error = ((infoFlags & java.awt.image.ImageObserver.ERROR) != 0);
		// ABORT is folded into error so that both report failure the same way.
		error = ((infoFlags & java.awt.image.ImageObserver.ABORT) != 0) || error;

		boolean done = ((infoFlags & java.awt.image.ImageObserver.ALLBITS) != 0);

		// If ALLBITS and ERROR arrive in the same callback, the listener hears both finished and
		// failed.
		if (done)
			doneLoading();
		if (error)
			errorLoading();

		// Returning false unregisters this observer, so no further callbacks arrive after
		// completion or failure.
		return !done && !error; // return false when we get the callback and id have finished loading or hit an error
	}
}
