package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
* Observes the loading of an image so callers can wait until it is done,
* has failed, or has a known size.  On the Macintosh the image is also
* prepared explicitly so that the callbacks arrive.
*
*/
public class ImageWaiter
	implements java.awt.image.ImageObserver
{
//==============================================================================
// CLASS MEMBER METHODS
//==============================================================================

	/** The standard method for use over this class. */
	public static void debugOut(String outString)
	{
		debugOut(outString, 2);
	}

	/** The standard method for use over this class. */
	public static void debugOut(String outString, int level)
	{
		Debug.debugOut("ImageWaiter: " + outString, level);
	}

//==============================================================================
// MEMBER VARIABLES
//==============================================================================

	protected boolean error = false;
	protected boolean done = false;
	protected boolean sizeKnown = false;
	protected boolean widthKnown = false;
	protected boolean heightKnown = false;
	protected boolean stillNeeded = true;

	protected Image theImage = null;

//==============================================================================
// MEMBER METHODS
//==============================================================================
	public ImageWaiter()
	{
		// noop
	}

	public ImageWaiter(Image anImage)
	{
		theImage = anImage;

		// These calls register this observer and start loading; -1 means the size is not known
		// yet.
		int width = theImage.getWidth(this);
		int height = theImage.getHeight(this);

		if (width >= 0 && height >= 0)
		{
			sizeKnown = true;
		}

		Toolkit systemToolkit = Toolkit.getDefaultToolkit();
		done = ((systemToolkit.checkImage(theImage, -1, -1, null) & ImageObserver.ALLBITS) != 0);
		// Only on the Macintosh is prepareImage called explicitly so that the callbacks arrive.
		if (InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			systemToolkit.prepareImage(theImage, -1, -1, this);
		}
	}

	/** Determine if the image has been fully loaded. */
	public boolean isDone()
	{
		return done;
	}

	/** Determine if loading the image failed or was aborted. */
	public boolean isError()
	{
		return error;
	}

	/** Determine if the image has measurable dimension. */
	public boolean isSizeKnown()
	{
		return sizeKnown;
	}

	/** Set whether the image is still required. */
	public void setStillNeeded(boolean stillNeeded)
	{
		this.stillNeeded = stillNeeded;
	}

	/** A known image observer hook. */
	public boolean imageUpdate(Image anImage, int infoFlags, int x, int y, int w, int h)
	{
		// error and done are overwritten on every callback instead of latched, so a later callback
		// without the flag clears them; only width and height known accumulate.
		error = ((infoFlags & ImageObserver.ERROR) != 0);
		error = ((infoFlags & ImageObserver.ABORT) != 0) || error;

		done = ((infoFlags & ImageObserver.ALLBITS) != 0);
		widthKnown = widthKnown || ((infoFlags & ImageObserver.WIDTH) != 0);
		heightKnown = heightKnown || ((infoFlags & ImageObserver.HEIGHT) != 0);

		sizeKnown = sizeKnown || (widthKnown && heightKnown);

		// Returning false stops further callbacks, so the flags keep the values from the last
		// callback.
		return (stillNeeded && !done && !error); // return false when we get the callback and id have finished loading or hit an error
	}
}
