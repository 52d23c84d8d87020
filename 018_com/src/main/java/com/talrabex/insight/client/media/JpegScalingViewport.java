package com.talrabex.insight.client.media;

import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class JpegScalingViewport extends JpegViewport
{
	//=========== statics below this point =========================

	/**
	 * A convenience method for printing debug strings. Outputs with the given strings at debug level 2 (normal).
	 * 
	 * @param s message to output.
	 */
	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
    
    /**
     * Outputs to the debug system with the given string, with the given level.
     *
     * @param s message to output.
     * @param dbgLevel the Debug Level. 
     */
    public static void debugOut(String s, int dbgLevel) { Debug.debugOut("JpegScalingViewport: " + s, dbgLevel); }

	
	
	
	//=========== constructors below this point =========================

	/**
	 * Builds a JpegScalingViewport that displays the given jpeg and scales it.
	 * Also sets it to use the given theImageViewer for access to other ImageViewer members/methods.
	 * 
	 * @param jpegImageFile the jpeg image file to load
	 * @param theImageViewer the ImageViewer wrapper around this viewport
	 * @param cachingId the id used to perform caching of the image when loading
	 * @param imageToScale the pre-cached image we are scaling
	 * @param scaleDim dimension of scaled image
	 *
	 **/
	public JpegScalingViewport(ImageFile jpegImageFile, ImageViewer theImageViewer, String cachingId, Image imageToScale, Dimension scaleDim)
	{
		// All loading and initial scaling happen in JpegViewport. This class only converts between
		// true and scaled coordinates.
		super(jpegImageFile, theImageViewer, cachingId, imageToScale, scaleDim);
	}

	//overridden to rescale the image to screen size before calling JpegViewport's setView,
	//  then to adjust dimensions to the scale factors.
	public void setView(Image img)
	{
		// let JLabel know we changed labels
		currentImage = getRescaler().rescaleImageToScreensize(img);
		// The view is set without repainting. The single repaint at the end follows the size
		// updates.
		setView(currentImage, false);

		// determine virtual size from underlying image (unscaled), and
		// preferredSize only needs to be same size - we'll scale when asked
		Dimension trueVirtualSize = new Dimension(currentImage.getWidth(this), currentImage.getHeight(this));
		// Layout uses the rescaled image's real pixel size. Only virtualSize is expressed in true
		// units.
		viewHolder.setPreferredSize(trueVirtualSize);

		// virtualSize is only used by methods that return distances and areas (unscaled)
		virtualSize = new Dimension((int)(trueVirtualSize.width * getRescaler().getWidthScaleFactor()),
		                            (int)(trueVirtualSize.height * getRescaler().getHeightScaleFactor()));
		
		// One repaint after the icon and all sizes are updated.
		theViewport.repaint();
	}

	//overridden so that other classes don't see true positions - we scale the pos so they can deal with true numbers
	public void setViewPosition(Point p)  { setViewPosition(p, true); }
	public void setViewPosition(Point p, boolean updateToScalePos)
	{
		// Callers pass true coordinates, which are multiplied into screen units. With a factor of
		// 0.5, (200,100) becomes (100,50). Pass false when p is already in screen units.
		if(!updateToScalePos)  super.setViewPosition(p);
		else  super.setViewPosition(new Point((int)(p.x * getRescaler().getScalingFactor()),
		                                      (int)(p.y * getRescaler().getScalingFactor())));
	}
	//overridden so that other classes don't see true positions - we scale the pos so they can deal with true numbers
	public Point getViewPosition()
	{ 
		Point p = super.getViewPosition();
		// This is the inverse of setViewPosition. Casting to int truncates, so a round trip can
		// lose up to one unit.
		return new Point((int)(p.x / getRescaler().getScalingFactor()), 
		                 (int)(p.y / getRescaler().getScalingFactor()));
	}

	//overridden to retrieve rescaler from IV for link updating
	public void setImageViewer(ImageViewer iv)
	{
		super.setImageViewer(iv);
		// iv must not be null. The rescaler comes from the viewer and is used by every conversion
		// in this class.
		setRescaler(iv.getRescaler());
	}

	public void reload() { super.reload(); }

	public void flush()
	{
		super.flush();
	}

	//=========== Size-methods below this point ==========================

	/**
	 * Overriden to maintain scaling.
	 */	
	public Dimension getVirtualSize()
	{
		Dimension s = super.getVirtualSize();
		// Multiplies by the scaling factor. setVirtualSize divides, so the two are inverse apart
		// from truncation.
		return new Dimension((int)(s.width * getRescaler().getScalingFactor()),
					     (int)(s.height * getRescaler().getScalingFactor()));
	}

	/**
	 * Overriden to maintain scaling.
	 */	
	public void setVirtualSize(Dimension d)
	{ 
		// Stored in the superclass's units. JpegViewport ignores the value.
		super.setVirtualSize(new Dimension((int)(d.width / getRescaler().getScalingFactor()),
		                                   (int)(d.height / getRescaler().getScalingFactor())));
	}

	/**
	 * Overriden to maintain scaling.
	 */	
	public Dimension getExtentSize()
	{
		Dimension s = super.getExtentSize();
		// Screen extent is divided into true units. With a factor of 0.5, 300 pixels become 600.
		return new Dimension((int)(s.width / getRescaler().getScalingFactor()),
					     (int)(s.height / getRescaler().getScalingFactor()));
	}

        	/**
	 * Returns the size of the viewport's view.
	 */
	public Dimension getViewSize()
	{ 
		Dimension s = super.getViewSize();
		// Converted into true units like the extent.
		return new Dimension((int)(s.width / getRescaler().getScalingFactor()),
					     (int)(s.height / getRescaler().getScalingFactor()));
	}

	/* 
	 * Overriden to maintain scaling.
	 */
	public Rectangle getViewRect()
	{
		Rectangle r = super.getViewRect();
		 // Both position and size are converted into true units.
		 return new Rectangle((int)(r.x / getRescaler().getScalingFactor()),
		                      (int)(r.y / getRescaler().getScalingFactor()),
		                      (int)(r.width / getRescaler().getScalingFactor()),
		                      (int)(r.height / getRescaler().getScalingFactor()));
	}
       
        /** Returns the<code>ImageIcon</code> in the labels ImageIcon. */
        public ImageIcon getImageIcon() 
        {
          return super.getImageIcon();  
        }

	/**
	 * Marks the viewport as busy.
	 */
	public void setBusy(boolean flag) { super.setBusy(flag); }
        
        	/** Adds a Link to the ImageViewport. */
	//overridden to convert the link position from true to scaled
	public void addLink(Link link)
	{ 
		// scale the position; width and height stay as they are
		link.setBounds((int)(link.getX() * getRescaler().getScalingFactor()),
		               (int)(link.getY() * getRescaler().getScalingFactor()),
		               link.getWidth(), 
		               link.getHeight());
		
		// The link's own bounds have been rewritten to scaled units by this point. Its size is
		// left unscaled.
		super.addLink(link);
	}

	public void removeLink(Link link)
	{
		super.removeLink(link);
	}

	/**
	 *  Adds a MovableLine to the given JImageViewport, and
	 *  positions it based on the line's true ("unscaled") coordinates
	 **/
	public void addMovableLine(MovableLine ml)
	{
	
		// translate coords & bounds to proper "unscaled" units
		ml.setBounds((int)(ml.getX() * getRescaler().getScalingFactor()),
		             (int)(ml.getY() * getRescaler().getScalingFactor()),
		             (int)(ml.getWidth() * getRescaler().getScalingFactor()),
		             (int)(ml.getHeight() * getRescaler().getScalingFactor()));

		// Unlike links, lines have their size scaled as well as their position.
		super.addMovableLine(ml);
	}

	public void removeMovableLine(MovableLine ml)
	{
		super.removeMovableLine(ml);
	}

	/**
	 * Adds a RegionMarker to the ImageViewers imageholder.
	 **/
	public void addRegionMarker(RegionMarker rm)
	{
		// translate coords & bounds to proper "unscaled" units
		rm.setBounds((int)(rm.getX() * getRescaler().getScalingFactor()),
		             (int)(rm.getY() * getRescaler().getScalingFactor()),
		             (int)(rm.getWidth() * getRescaler().getScalingFactor()),
		             (int)(rm.getHeight() * getRescaler().getScalingFactor()));

		// Markers have both position and size scaled, like movable lines.
		super.addRegionMarker(rm);
	}

	public void removeRegionMarker(RegionMarker rm)
	{
		super.removeRegionMarker(rm);
	}

	/**
	 *	Returns the scaled bounds as a rectangle.
	 */
	public Rectangle getImageBounds()
	{
		Rectangle unscaledRect = super.getImageBounds();
		float scale = getRescaler().getScalingFactor();
		// Only the origin is converted into true units. Width and height are returned as the
		// superclass reports them.
		return new Rectangle((int)(unscaledRect.x / scale),
		                     (int)(unscaledRect.y / scale),
		                     unscaledRect.width,
		                     unscaledRect.height);
	}

	public Dimension getPreferredSize() { return super.getPreferredSize(); }       

}
