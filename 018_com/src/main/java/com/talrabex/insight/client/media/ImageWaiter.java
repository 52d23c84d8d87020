package com.talrabex.insight.client.media;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.server.Debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * <b>Title:</b>		ImageWaiter<br>
 * <b>Description:</b>	This helper class makes sure that images are done
 * 						loading before they are used.<br>
 */
public class ImageWaiter implements ImageObserver
{
    public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }

    public static void debugOut(String message, int errorClass)
    { Debug.debugOut("ImageWaiter: " + message, errorClass); }

    /** True if an error happened **/
    protected boolean	error = false;

    /** True if the image is finished loading **/
    protected boolean	done = false;

    /** True if image width and height are known **/
    protected boolean	sizeKnown = false;

    /** True if the image's width is known **/
    protected boolean	widthKnown = false;

    /** True if the image's height is known **/
    protected boolean	heightKnown = false;

    /** false if caller no longer needs the image **/
    protected boolean	stillNeeded = true;

    /** The Image to wait on **/
    protected Image		theImage = null;

    /**
	 * Constructor for ImageWaiter
     */
    public ImageWaiter() {}

    /**
	 * Constructor for ImageWaiter
	 * @param theImage Image to wait on
     */
    public ImageWaiter(Image theImage)
    {
        this.theImage = theImage;
        // A size of -1 means it is not yet known. Passing this as the observer registers it for
        // later callbacks.
        int prelim_width = this.theImage.getWidth(this);
        int prelim_height = this.theImage.getHeight(this);

        // if we know the image size, note it
        if (prelim_width >= 0 && prelim_height >= 0)
        	sizeKnown = true;

        Toolkit tk = Toolkit.getDefaultToolkit();
        done = (tk.checkImage(this.theImage, -1, -1, null) & ALLBITS) != 0;

        // on Macintosh, start preparing the image explicitly
		if (InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			// Outside Macintosh, nothing here starts production explicitly. Completion then
			// depends on getWidth/getHeight or other observers having triggered loading.
			tk.prepareImage(this.theImage, -1, -1, this);
		}
    }

    /**
	 * Returns whether the image is done loading.
	 * @return boolean
     */
    public boolean isDone() { return done; }

    /**
	 * Returns whether an error happend.
	 * @return boolean
     */
    public boolean isError() { return error; }

    /**
	 * Returns whether the image size is known.
	 * @return boolean
     */
    public boolean isSizeKnown() { return sizeKnown; }

    /**
     * Sets whether the image is still needed for display.
     * Calling setStillNeeded(false) will cause imageUpdate() to
     * return false.
     *
     * @param on whether image is still needed
     */
    public void setStillNeeded(boolean on) { stillNeeded = on; }

    /**
	 * Gets called while an image is loading.
	 * @param img Image being loaded
	 * @param infoflags Flags describing the load status
	 * @param x X location of image
	 * @param y Y location of image
	 * @param width Width of image
	 * @param height Height of image
	 * @return boolean
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width,
                               int height)
    {
        // error and done are overwritten on every callback, while width and height knowledge only
        // accumulates.
        error = (infoflags & ERROR) != 0;
        error = (infoflags & ABORT) != 0 || error;
        done  = (infoflags & ALLBITS) != 0;
        widthKnown = widthKnown || (infoflags & WIDTH) != 0;
        heightKnown = heightKnown || (infoflags & HEIGHT) != 0;
        // sizeKnown can already be true from the constructor and stays true.
        sizeKnown = sizeKnown || (widthKnown && heightKnown);

        // stop updates if this image is no longer needed, has failed, or
        // has finished downloading
        return stillNeeded && !done && !error;
    }
}
