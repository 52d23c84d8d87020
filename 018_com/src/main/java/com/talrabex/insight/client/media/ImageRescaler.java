/*
 * Computes scale factors that fit an image size into a view size and, when either factor falls
 * below a threshold, uses the smaller one to shrink images and rectangles. The constructor sets
 * all state and the other methods only read it. A rescaler built with the no-argument constructor,
 * such as DEFAULT_RESCALER, returns bounds and images as given. rescaleImageToScreensize reads the
 * pixel size through JAI, asks AWT for a scaled copy and polls an ImageWaiter until it reports
 * done.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/**
 * Rescales images and bounds to fit a view size.
 */
public class ImageRescaler
{

	public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }

	public static void debugOut(String message, int errorClass)
	{
		Debug.debugOut("JpegScalingViewport: " + message, errorClass);
	}

	/**
	 * Factors of 0.99 or more count as no rescaling; for example, view 800x600 against image
	 * 1000x600 gives width 0.8 and height 1.0, so rescaling is on with scaleFactor 0.8.
	 */
	public static final float DYNAMIC_SCALING_THRESHOLD = 0.99f;

	protected float heightScaleFactor = 1.0f;
	protected float widthScaleFactor  = 1.0f;
	protected float scaleFactor = 1.0f;

	protected boolean isDynamicRescaling = false;

	public ImageRescaler() {}

	/**
	 * Constructor for ImageRescaler.
	 */
	public ImageRescaler(Dimension viewsize, Dimension imageSize)
	{
		int currentHeight = viewsize.height;
		int currentWidth = viewsize.width;

		// A null image size makes both factors 1.0, so rescaling stays off.
		if (imageSize == null)
			imageSize = viewsize;

		//	  ratio of current size : orignal image size: int space for decimal
		heightScaleFactor = new Double( currentHeight * 1.0  / imageSize.height).floatValue();
		widthScaleFactor = new Double( currentWidth * 1.0   / imageSize.width).floatValue();
		// Taking the smaller factor keeps the aspect ratio.
		scaleFactor = heightScaleFactor < widthScaleFactor ? heightScaleFactor : widthScaleFactor;

		if (heightScaleFactor < DYNAMIC_SCALING_THRESHOLD
			|| widthScaleFactor < DYNAMIC_SCALING_THRESHOLD)
		{
			isDynamicRescaling = true;
		}
	}

	/**
	 * @return java.awt.Rectangle
	 */
	public Rectangle translateBounds(java.awt.Rectangle bounds)
	{
		// Dividing by scaleFactor maps back to full size and then pads the result; at 0.8, a
		// 100x50 rectangle becomes 125+60 by 62+30, that is 185x92.
		if (!isDynamicRescaling)
			return bounds;
		else
			return new java.awt.Rectangle(
				bounds.x,
				bounds.y,
				(int) (bounds.width / scaleFactor) + 60,
				(int) (bounds.height / scaleFactor) + 30);
	}

	//rescale bounds
	public Rectangle rescaleBounds(Rectangle bounds, Dimension imageToScreenRatio)
	{
		// x and y are kept, while width and height each use their own factor.
		if (!isDynamicRescaling)
			return bounds;
		else
			return new java.awt.Rectangle(
				new Float(bounds.x).intValue(),
				new Float(bounds.y).intValue(),
				new Float(bounds.width * widthScaleFactor).intValue(),
				new Float(
					bounds.height
						* heightScaleFactor
						* 1.0f).intValue());
	}

	public Image rescaleImageToScreensize(Image im)
	{
		if (!isDynamicRescaling)
			return im;

		int theImageXSize = 0, theImageYSize = 0;

		PlanarImage img = null;

		try
		{
			ParameterBlock pb = new ParameterBlock();

			pb.add(im);
			// If the JAI conversion fails, the error is logged and null is returned.
			img = (PlanarImage) JAI.create("awtImage", pb);

			theImageXSize = img.getWidth();
			theImageYSize = img.getHeight();

		}
		catch (Exception exc)
		{
			debugOut(
				"rescaleImageToScreensize(): Exception while loading image: "
					+ InsightUtilities.getStackTrace(exc));

			if (img != null)
				img.dispose();

			return (Image) (null);
		}

		// Both sides use the one factor and are rounded; 1000x600 at 0.8 gives 800x480.
		Image rescaled =
			im.getScaledInstance(
				Math.round(theImageXSize * scaleFactor),
				Math.round(theImageYSize * scaleFactor),
				Image.SCALE_FAST);

		// block until done resizing
		ImageWaiter imageWaiter = new ImageWaiter(rescaled);

		// Sleeps 50 ms between checks; an interrupt only ends the current sleep.
		while (!imageWaiter.isDone())
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException ie) {}
		}

		return rescaled;
	}

	/**
	 * @return float
	 */
	public float getHeightScaleFactor()
	{
		return heightScaleFactor;
	}

	/**
	 * @return float
	 */
	public float getWidthScaleFactor()
	{
		return widthScaleFactor;
	}

	/**
	 * Returns the scaleFactor.
	 * @return float
	 */
	public float getScalingFactor()
	{
		return scaleFactor;
	}

	public boolean isDynamicScaling()
	{
		return isDynamicRescaling;
	}

	public final static ImageRescaler DEFAULT_RESCALER = new ImageRescaler();
}
