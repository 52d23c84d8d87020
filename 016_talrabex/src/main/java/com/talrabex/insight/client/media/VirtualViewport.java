package com.talrabex.insight.client.media;

import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
* The abstract class which must be subclassed to provide a viewport for an Insight ImageViewer.
*/
public abstract class VirtualViewport extends JPanel
{
	/**
	* Set the ImageViewer this viewport belongs to.
	*/
	public abstract void setImageViewer(ImageViewer imageViewer);

	/**
	 * Reload the image.
	 */
	public abstract void reload();
	
	/**
	 * Flush the image.
	 */
	public abstract void flush();

	/**
	* Get the size of the virtual image (ie, the full size of the image)
	*/
	public abstract Dimension getVirtualSize();

	/**
	* Set the size of the virtual image (ie, the full size of the image)
	*/
	public abstract void setVirtualSize(Dimension virtualSize);

	/**
	* Get the size of the extent (ie, the displayed size of the image).
	*/
	public abstract Dimension getExtentSize();

	/**
	* Get the location of the upper left hand corner of the view in the
	* virtual space.
	*/
	public abstract Point getViewPosition();

	/**
	* Set the location of the upper left hand corner of the view in the
	* virtual space.
	*/
	public abstract void setViewPosition(Point pos);

	/**
	 * Set the view position; by default the flag is ignored.
	 */
	public void setViewPosition(Point pos, boolean transform) 
	{
		// Subclasses that support transforming the position override this; by default both
		// overloads behave alike.
		setViewPosition(pos);
	}

	/**
	* Get the size of the current view (ie, the displayed size of the image).
	*/
	public abstract Dimension getViewSize();

	/**
	* Get the bounds of the current view (ie, the displayed size of the image and
	* the point from the virtual coordinates where it starts).
	*/
	public abstract Rectangle getViewRect();
    
    /**
     * The image currently shown in this viewport.
     */
    public abstract ImageIcon getImageIcon();

    /**
    * Add a link to this VirtualViewport
    */
	public abstract void addLink(Link link);

	/**
	* Remove a link from this VirtualViewport
	*/
	public abstract void removeLink(Link link);

	/**
	* Add a MovableLine to this VirtualViewport.
	*/
	public abstract void addMovableLine(MovableLine movableLine);

	/**
	* Remove a MovableLine from this VirtualViewport.
	*/
	public abstract void removeMovableLine(MovableLine movableLine);

	/**
	* Add a RegionMarker to this VirtualViewport.
	*/
	public abstract void addRegionMarker(RegionMarker regionMarker);

	/**
	* Remove a RegionMarker from this VirtualViewport.
	*/
	public abstract void removeRegionMarker(RegionMarker regionMarker);

    /**
    * Set whether the content images of this virtual viewport should appear busy or not.
    */
    public abstract void setBusy(boolean busy);

	/**
	 * Get the bounds of the virual image relative to the viewport.
	 * In some cases, the image may not fill the entire viewport, and
	 * some offsets may be neccessary.
	 */
	public abstract Rectangle getImageBounds();


	/**
	 * Get the rescaler that is used for software rescaling.
	 */
	public ImageRescaler getRescaler() {

		// Never null unless set to null, since it starts as the default rescaler.
		return theRescaler;
	}


	/**
	 * Sets the rescaler to use for software rescaling of images.
	 */
	public void setRescaler(ImageRescaler aRescaler) {

		// Passing null is accepted and later returned as is.
		theRescaler = aRescaler;
	}

	/**
	 * Every viewport shares the default rescaler until one is set.
	 */
	private ImageRescaler theRescaler = ImageRescaler.DEFAULT_RESCALER;
}
