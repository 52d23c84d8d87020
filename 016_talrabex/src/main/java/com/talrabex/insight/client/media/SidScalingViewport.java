package com.talrabex.insight.client.media;

import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * SidScalingViewport is a SidVirtualViewport that scales its <code>Links</code>'s, <code>MovableLine</code>'s, and <code>RegionMarker</code>'s positions
 * to the current scaling factor.  Positions and sizes passed to and returned from
 * this class are converted with this object's scaling factor.
 *
 * <code>SidScalingViewport</code>'s rescaler object is set according to the rescaler held in
 * <code>SidScalingViewport</code>'s containing <code>ImageViewer</code> object.
 *
 *@see SidVirtualViewport
 *@see ImageViewer
 */
public class SidScalingViewport extends SidVirtualViewport {

    public static void debugOut(String x) { debugOut(x, 2); }

    public static void debugOut(String x, int debugDetailLevel) 
    { Debug.debugOut("SidScalingViewport: " + x, debugDetailLevel); } 

    /**
     * Constructor.
     * @param fileURL The URL of the SID server image.
     * @param maximumDepth The maximum levels possible in the image represented.
     * @param anImageViewer The ImageViewer that holds this viewport.
     */
    public SidScalingViewport(String fileURL, int maximumDepth,
                              ImageViewer anImageViewer) {
	super(fileURL, maximumDepth, anImageViewer);
    }
    
    /**
     * @see JViewport 
     */
    public void setView(ImageIcon theImage, int left, int top)  {
	// Scales the left/top offsets into viewport coordinates; with factor 0.5, (100, 40) becomes
	// (50, 20).
	super.setView(theImage, 
                      (int) (left * getRescaler().getScalingFactor()),
                      (int) (top * getRescaler().getScalingFactor()));
    }
    
    /**
     * @see #setViewPosition
     */
    public void setViewPosition(Point p) {
	// By default incoming points are scaled; pass false to use a point that is already in viewport
	// coordinates.
	setViewPosition(p, true);
    }

    /**
     * Sets the view position according to whether or not to scale the value.
     * @param p The new position.
     * @param transform If <code>true</code> then the point is scaled with the 
     * rescaler, otherwise it is used as given.
     */
    public void setViewPosition(Point p, boolean transform) {
	if (!transform) {
	    super.setViewPosition(p);
	} else {
	    super.setViewPosition(new Point((int)(p.x * getRescaler().getScalingFactor()),
					    (int)(p.y * getRescaler().getScalingFactor())));
	}
    }

    /**
     * @see JViewport
     * @see #getViewPosition
     */
    public Point getViewPosition() {
	Point p = super.getViewPosition();
	// The inverse of setViewPosition, so get after set returns the original point give or take
	// integer truncation. At factor 0.5, position (50, 20) reads back as (100, 40).
	p = new Point((int)(p.x/getRescaler().getScalingFactor()),
		      (int)(p.y/getRescaler().getScalingFactor()));
        return p;
    }

    /** 
     * Sets the rescaler to this image viewer
     * @see ImageViewer 
     * @see #setRescaler
     */
    public void setImageViewer(ImageViewer anImageViewer) {
	super.setImageViewer(anImageViewer);
	// The rescaler is taken from the viewer, so every conversion in this class depends on the
	// viewer's current scaling factor.
	setRescaler(anImageViewer.getRescaler());
    }

    /**
     * @see SidVirtualViewport
     */
    public void reload() {
	super.reload();
    }

    /**
     * @see SidVirtualViewport
     */
    public void flush() {
	super.flush();
    }

    /**
     * Returns the rescaled virtual size of the image.
     */ 
    public Dimension getVirtualSize() {
	Dimension d = super.getVirtualSize();
	// Virtual size is scaled up by the factor while extent, view size and rectangles are divided
	// by it; setVirtualSize divides, which is the inverse of this getter.
	d = new Dimension((int)(d.width * getRescaler().getScalingFactor()),
			  (int)(d.height * getRescaler().getScalingFactor()));
	return d;
    }
    
    /**
     * @see #getVirtualSize
     * @see #setVirtualSize
     */
    public void setVirtualSize(Dimension d) {

	super.setVirtualSize(new Dimension((int)(d.width/getRescaler().getScalingFactor()),
					   (int)(d.height/getRescaler().getScalingFactor())));
    }

    /**
     * Returns the rescaled extent size of the image.
     */
    public Dimension getExtentSize() {

	Dimension d = super.getExtentSize();
	d = new Dimension((int)(d.width/getRescaler().getScalingFactor()),
			  (int)(d.height/getRescaler().getScalingFactor()));
	return d;

    }

    /** 
     * Returns the rescaled view size of the image
     */
    public Dimension getViewSize() {
	
	Dimension d = super.getViewSize();
	d = new Dimension((int)(d.width/getRescaler().getScalingFactor()),
			  (int)(d.height/getRescaler().getScalingFactor()));
	return d;

    }
    
    /**
     * Rescales the view rectangle.
     */
    public Rectangle getViewRect() {

	Rectangle r = super.getViewRect();
	r = new Rectangle((int)(r.x/getRescaler().getScalingFactor()),
			  (int)(r.y/getRescaler().getScalingFactor()),
			  (int)(r.width/getRescaler().getScalingFactor()),
			  (int)(r.height/getRescaler().getScalingFactor()));
	return r;

    }

    /**
     * Gets the image.
     */
    public ImageIcon getImageIcon() {
	return super.getImageIcon();
    }

    /** 
     * Sets busy to given boolean.
     */
    public void setBusy(boolean busy) {
	super.setBusy(busy);
    }

    /** 
     * Scales the position of the link and adds it to this viewport.
     * @param link The link to be added.
     */
    public void addLink(Link link) {
	// Only the link position is scaled; its width and height stay the same, unlike movable lines
	// and region markers.
	link.setBounds((int)(link.getX() * getRescaler().getScalingFactor()),
		       (int)(link.getY() * getRescaler().getScalingFactor()), 
		       link.getWidth(),
		       link.getHeight());
	super.addLink(link);
    }

    /**
     * Removes the link from this viewport.
     * @param link The link to be removed.
     */
    public void removeLink(Link link) {
	super.removeLink(link);
    } 

    /** 
     * Scales a MovableLine object to this ScalingViewport.
     * @param line The line to be added.
     */
    public void addMovableLine(MovableLine line) {
	line.setBounds((int)(line.getX() * getRescaler().getScalingFactor()),
		       (int)(line.getY() * getRescaler().getScalingFactor()),
		       (int)(line.getWidth() * getRescaler().getScalingFactor()),
		       (int)(line.getHeight() * getRescaler().getScalingFactor()));
	super.addMovableLine(line);
    }
    
    /**
     * Removes a MovableLine object from this ScalingViewport.
     * @param line The line to be removed.
     */
    public void removeMovableLine(MovableLine line) {
	super.removeMovableLine(line);
    }

    /**
     * Scales a RegionMarker object and adds it to this Viewport.
     * @param marker The region to be added.
     */
    public void addRegionMarker(RegionMarker marker) {

	marker.setBounds((int)(marker.getX() * getRescaler().getScalingFactor()),
			 (int)(marker.getY() * getRescaler().getScalingFactor()),
			 (int)(marker.getWidth() * getRescaler().getScalingFactor()),
			 (int)(marker.getHeight() * getRescaler().getScalingFactor()));
	super.addRegionMarker(marker);

    }

    /**
     * Removes a RegionMarker object from this Viewport.
     * @param marker The region to be removed.
     */
    public void removeRegionMarker(RegionMarker marker) {

	super.removeRegionMarker(marker);

    }

    /**
     * Returns a scaled rectangle for the bounds of the image.
     */
    public Rectangle getImageBounds() {
	Rectangle r = super.getImageBounds();
	float scaleFactor = getRescaler().getScalingFactor();
	// Only the origin is converted; width and height are returned unscaled.
	r = new Rectangle((int) (r.x / scaleFactor),
			  (int) (r.y / scaleFactor),
			  r.width, r.height); 
	return r;
    }

    /** Calls the static SidVirtualViewport method and accounts for scaling. */
    public Rectangle calculateSIDPortionRect(Rectangle viewRect, Dimension imgSize) {
	
	// Converts the view rectangle and image size out of scaled coordinates before the static
	// portion calculation; the result is returned without scaling it back.
	Rectangle r = SidVirtualViewport.calculatePortionRect(
	           new Rectangle((int)(viewRect.x/getRescaler().getScalingFactor()),
			  (int)(viewRect.y/getRescaler().getScalingFactor()),
			  (int)(viewRect.width/getRescaler().getScalingFactor()),
			  (int)(viewRect.height/getRescaler().getScalingFactor())),
		   new Dimension((int)(imgSize.width/getRescaler().getScalingFactor()),
	      	          (int)(imgSize.height/getRescaler().getScalingFactor())));
	
	return r;
    }

    /**
     * Returns the preferred size of the JViewport without applying the scaling factor.
     */
    public Dimension getPreferredSize() {

	// Left unscaled, unlike the other size getters.
	Dimension d = super.getPreferredSize();
	return d;

    }
    

}
