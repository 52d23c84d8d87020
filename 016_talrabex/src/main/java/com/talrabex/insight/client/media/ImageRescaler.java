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
* Rescales images and bounds from the session's desktop size to the size of
* the local screen.
*
*/
public class ImageRescaler
{

	/** Describes when dynamic scaling of media is effectively insignificant. */
	public static final float DYNAMIC_SCALING_THRESHOLD = 0.99f;

	/**
	* Rescaling that should have no effect, but will clean up any screen size
	* risks.
	*/
	public static final ImageRescaler DEFAULT_RESCALER = new ImageRescaler();

//==============================================================================
// CLASS METHODS
//==============================================================================
/**
* Convenience method.  Obviously.
*
* @param outString The string to debug.
*/
	public static void debugOut(String outString)
	{
		debugOut(outString, 2);
	}

	/**
	* Convenience method.  Obviously.
	*
	* @param outString 	The debugging string to debug.
	* @param level 	The error-level at which to debug this string
	*/
	public static void debugOut(String outString, int level)
	{
		Debug.debugOut("JpegScalingViewport: " + outString, level);
	}

//==============================================================================
// PROTECTED MEMBER VARIABLES
//==============================================================================

	/**
	* The scale factor for image height, as derived from current monitor's height
	* and the desired session height.
	*/
	protected float heightScaleFactor = 1.0f;

	/**
	* The scale factor for image width, as derived from current monitor's width
	* and the desired session width.
	*/
	protected float widthScaleFactor = 1.0f;

	/**
	* The scale factor derived from <code>heightScaleFactor</code> and/or
	* <code>widthScaleFactor</code>: the smaller of the two.
	*/
	protected float scaleFactor = 1.0f;

	/**
	* TRUE if the height or width scale factor is below
	* <code>DYNAMIC_SCALING_THRESHOLD</code>.  When FALSE, rescaling is for naught.
	*/
	protected boolean isDynamicRescaling = false;

//==============================================================================
// PUBLIC MEMBER METHODS
//==============================================================================
	/**
	* Builds a rescaler from the desktop size and the screen size.
	*
	* @param desktopSize		The size of the desktop, as a <code>Dimension</code>.
	* @param currentMonitorSize	The size of the current (client-side) monitor, as a
	* 							<code>Dimension</code>.  If null, the desktop size is used.
	*/
	public ImageRescaler(Dimension desktopSize, Dimension currentMonitorSize)
	{
		super();

		// desktopSize must not be null; it is read before the null check on the monitor size, so a
		// null here throws before any defaulting happens.
		int desktopWidth = desktopSize.width;
		int desktopHeight = desktopSize.height;

		if (currentMonitorSize == null)
		{
			// With no monitor size both factors come out as exactly 1.0, so isDynamicRescaling
			// stays false and every method passes its input through unchanged.
			currentMonitorSize = desktopSize;
		}

		// Multiplying by 1.0 forces double division; plain int division would truncate, e.g.
		// 768/1024 would give 0 instead of 0.75. A zero monitor height gives Infinity, or NaN when
		// the desktop height is also zero.
		heightScaleFactor = new Double((desktopHeight * 1.0) / currentMonitorSize.height).floatValue();
		widthScaleFactor = new Double((desktopWidth * 1.0) / currentMonitorSize.width).floatValue();

		// The smaller factor keeps the aspect ratio and fits both axes. For example, a 1024x768
		// desktop on a 1280x1024 monitor gives width 0.8 and height 0.75, so 0.75 is used.
		scaleFactor = (heightScaleFactor < widthScaleFactor)
			? heightScaleFactor
			: widthScaleFactor;

		// Scaling only matters if either factor is below the threshold.
		//
		isDynamicRescaling = (heightScaleFactor < ImageRescaler.DYNAMIC_SCALING_THRESHOLD)
			|| (widthScaleFactor < ImageRescaler.DYNAMIC_SCALING_THRESHOLD);
	}

	/**
	* Default constructor; performs no rescaling.
	*/
	public ImageRescaler()
	{
		super();
	}

	/**
	* Resize the image size and thumb nail information to fit the new scaled size
	* adjusted for the border.
	*
	* @param imageRect		The original image bounds.
	* @return Rectangle	The (adjusted) bounds for dynamic scaling.
	*/
	public Rectangle translateBounds(Rectangle imageRect)
	{
		// Dynamic scaling is insignificant.  Return the argument.
		//
		if (!this.isDynamicRescaling)
		{
			// The caller's own Rectangle is returned, not a copy, so changes the caller makes to
			// the result also change the argument.
			return imageRect;
		}

		// Dynamic scaling is significant.  Apply the appropriate factor, and add
		// the border.
		//
		return new Rectangle(imageRect.x, imageRect.y,
			((int)(imageRect.width / this.scaleFactor)) + 60,
			((int)(imageRect.height / this.scaleFactor)) + 30);
	}

	/**
	* Rescale an a rectangle for use with the respective image size dimensions.
	*
	* @param screenRect		An original (un-translated) rectangle.
	* @param slideDimension	Not used.
	* @return Rectangle
	*/
	public Rectangle rescaleBounds(Rectangle screenRect, Dimension slideDimension)
	{
		if (!this.isDynamicRescaling)
		{
			return screenRect;
		}

		// An adjust of 1.00 leaves the height unchanged; it only multiplies the height term.
		final float adjust = 1.00f;

		// Width and height use their own axis factors rather than the shared minimum, so
		// proportions can change. intValue truncates, e.g. 100*0.75 gives 75 and 101*0.75 gives
		// 75.
		Rectangle rescaledBounds = new Rectangle(
			(new Float(screenRect.x)).intValue(),
			(new Float(screenRect.y)).intValue(),
			(new Float(screenRect.width*this.widthScaleFactor)).intValue(),
			(new Float(screenRect.height*this.heightScaleFactor*adjust)).intValue());

		return rescaledBounds;
	}

	/**
	* Takes an <code>Image</code> and resizes it to the size of the local screen.
	* Blocks until the image has been re-sized.  If the current scaling factor is
	* insignificant as tracked by <code>isDynamicRescaling</code>() then no
	* rescaling will take place, and the <code>sourceImage</code> parameter will
	* be returned.
	*
	* @param sourceImage 	The original <code>Image</code> .
	* @return Image 		A scaled <code>image</code>, or null if the source
	* 						could not be loaded.
	*/
	public Image rescaleImageToScreensize(Image sourceImage)
	{
		// Dynamic scaling of media is insignificant.  May return the original.
		//
		if (!this.isDynamicRescaling)
		{
			return sourceImage;
		}

		int sourceWidth = 0;
		int sourceHeight = 0;
		PlanarImage piSource = null;

		// Load the image through JAI to learn its size.
		//
		try
		{
			ParameterBlock pb = new ParameterBlock();
			pb.add(sourceImage);

			// JAI is used here only to read the width and height reliably; the scaling below is
			// still done with the AWT image.
			piSource = JAI.create("awtImage", pb);

			sourceWidth = piSource.getWidth();
			sourceHeight = piSource.getHeight();
		}
		catch (Exception exc)
		{
			debugOut("rescaleImageToScreensize(): Exception while loading image: " + InsightUtilities.getStackTrace(exc));

			// An exception can only come after create returned, so piSource is disposed when it
			// was already built; the null result tells the caller the source could not be read.
			if (piSource != null)
			{
				piSource.dispose();
			}

			piSource = null;

			return null;
		}

		// Rounding rather than truncating keeps, e.g., 801*0.75 = 600.75 at 601 pixels.
		int targetWidth = Math.round(sourceWidth * this.scaleFactor);
		int targetHeight = Math.round(sourceHeight * this.scaleFactor);

		Image scaledImage = sourceImage.getScaledInstance(targetWidth, targetHeight, Image.SCALE_FAST);

		// Block until the scaled image is ready.
		//
		ImageWaiter iw = new ImageWaiter(scaledImage);
		// This busy-waits on the calling thread with no timeout. If the scaled image reports an
		// error, isDone never turns true and the loop never ends.
		while (!iw.isDone())
		{
			try { Thread.sleep(50); } catch (InterruptedException ie) { }
		}

		return scaledImage;
	}

	/**
	* Get the factor in which the media's height has been adjusted to allieviate
	* differences between local and session monitor sizes.
	*
	* @return float The scaling factor.
	*/
	public float getHeightScaleFactor()
	{
		return this.heightScaleFactor;
	}

	/**
	* Get the factor in which the media's width has been adjusted to allieviate
	* differences between local and session monitor sizes.
	*
	* @return float The scaling factor.
	*/
	public float getWidthScaleFactor()
	{
		return this.widthScaleFactor;
	}

	/**
	* Return the derived scaling factor.
	*
	* @return float The scaling factor.
	*/
	public float getScalingFactor()
	{
		return this.scaleFactor;
	}

	/**
	* A simple tracker of scaling significance.  See <code>isDynamicRescaling</code>
	* and also <code>DYNAMIC_SCALING_THRESHOLD</code> for more information.
	*
	* @return boolean
	*/
	public boolean isDynamicScaling()
	{
		return this.isDynamicRescaling;
	}
}
