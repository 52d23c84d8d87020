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
 * Wraps the portion viewport so callers work in unscaled coordinates while the underlying viewport
 * works in scaled ones, using the rescaler's scaling factor in both directions.
 */
public class Jp2ScalingViewport extends Jp2VirtualViewport
{

	//######################   #debugOut   #############################
    /**
     * DEBUG - writes the passed output string to the debug output with the class name prepended
     *
     * @param	aString		    the string to be printed
     */
    public static void debugOut(String aString)
    {

        debugOut(aString, 2);

    }

	 /**
     * DEBUG - writes the passed output string to the debug output with the class name prepended
     * at the specified debug level
     *
     * @param	aString		    the string to be printed
     * @param	debugLevel		the debug level to write out at
     */
    public static void debugOut(String aString, int debugLevel)
    {
        Debug.debugOut("Jp2ScalingViewport: " + aString, debugLevel);
    }

   /**
    * Construct a viewport with a file URL, a level, and an image viewer.
    */
    public Jp2ScalingViewport(String aFile, int level, ImageViewer anImageViewer) {
        super(aFile, level, anImageViewer);
    }

	/**
	 * Sets the ImageIcon to display in the viewport.
	 */
    public void setView(ImageIcon theImage, int left, int top) {
        // The portion origin is multiplied by the scaling factor here because the base class
        // places the label in scaled coordinates; with a factor of 0.5, a portion at (400, 200) is
        // placed at (200, 100).
        super.setView(theImage, (int) (left * getRescaler().getScalingFactor()), (int) (top * getRescaler().getScalingFactor()));
    }

	/**
	 * Sets the viewport's view position, translating to the actual view position.
	 */
    public void setViewPosition(Point p) {
        setViewPosition(p, true);
    }

	/**
	 * Sets the viewport's view position, either translating or setting the values directly.
	 */
    public void setViewPosition(Point p, boolean transform)
    {
        if (!transform) {
            super.setViewPosition(p);
        } else {
            // Positions are multiplied on the way in and divided on the way out in
            // getViewPosition, so a round trip can lose up to a pixel to int truncation.
            super.setViewPosition(new Point((int) (p.x * getRescaler().getScalingFactor()), (int) (p.y * getRescaler().getScalingFactor())));
        }
    }

	/**
	 * Gets the viewport's current view position.
	 */
    public Point getViewPosition() {

        Point p = super.getViewPosition();
        // This divides by the scaling factor, so a factor of zero would give infinity, which the
        // int cast turns into Integer.MAX_VALUE.
        p = new Point((int) (p.x / getRescaler().getScalingFactor()), (int) (p.y / getRescaler().getScalingFactor()));
        return p;
    }

	/**
	 * Sets the viewport's ImageViewer (and the viewport's rescaler).
	 */
    public void setImageViewer(ImageViewer anImageViewer) {
        super.setImageViewer(anImageViewer);
        // The rescaler is taken from the new viewer; every conversion in this class reads it, so
        // it must be set before any position or size call.
        setRescaler(anImageViewer.getRescaler());

    }

   /**
    * Reloads the portion of its image from the server that is currently visible to the client,
    * as well as a considerable distance on its borders.
    * <p>
    * The portion is fetched asynchronously from the server, with the Jp2PortionLoader.  A
    * previously started loader is told that its portion is no longer needed.
    */
    public void reload() {

        super.reload();

    }

   /**
    * Call this as appropriate to totally remove all the contained segments of the viewport.
    */
    public void flush() {

        super.flush();

    }

    public Dimension getVirtualSize() {

        Dimension d = super.getVirtualSize();
        // The virtual size is multiplied here, while extent, view size and view rect are divided,
        // so these values are not in the same units.
        d = new Dimension((int) (d.width * getRescaler().getScalingFactor()), (int) (d.height * getRescaler().getScalingFactor()));
        return d;

    }

    public void setVirtualSize(Dimension d) {

        // This is the inverse of getVirtualSize, so storing and then reading a size returns the
        // original within truncation.
        super.setVirtualSize(new Dimension((int) (d.width / getRescaler().getScalingFactor()), (int) (d.height / getRescaler().getScalingFactor())));

    }

    public Dimension getExtentSize() {

        Dimension d = super.getExtentSize();
        d = new Dimension((int) (d.width / getRescaler().getScalingFactor()), (int) (d.height / getRescaler().getScalingFactor()));
        return d;

    }

    public Dimension getViewSize() {

        Dimension d = super.getViewSize();
        d = new Dimension((int) (d.width / getRescaler().getScalingFactor()), (int) (d.height / getRescaler().getScalingFactor()));
        return d;

    }

    public Rectangle getViewRect() {

        Rectangle r = super.getViewRect();
        r = new Rectangle((int) (r.x / getRescaler().getScalingFactor()), (int) (r.y / getRescaler().getScalingFactor()), (int) (r.width / getRescaler().getScalingFactor()), (int) (r.height / getRescaler().getScalingFactor()));
        return r;

    }

    public ImageIcon getImageIcon() {

        return super.getImageIcon();

    }

    public void setBusy(boolean busy) {

        super.setBusy(busy);

    }

    public void addLink(Link link) {

        // Only the link's location is scaled; its width and height stay as given, unlike movable
        // lines and region markers, which scale all four bounds.
        link.setBounds((int) (link.getX() * getRescaler().getScalingFactor()), (int) (link.getY() * getRescaler().getScalingFactor()), link.getWidth(), link.getHeight());
        super.addLink(link);

    }

    public void removeLink(Link link) {

        super.removeLink(link);

    }

    public void addMovableLine(MovableLine line) {

        line.setBounds((int) (line.getX() * getRescaler().getScalingFactor()),
                       (int) (line.getY() * getRescaler().getScalingFactor()),
                       (int) (line.getWidth() * getRescaler().getScalingFactor()),
                       (int) (line.getHeight() * getRescaler().getScalingFactor()));
        super.addMovableLine(line);

    }

    public void removeMovableLine(MovableLine line) {

        super.removeMovableLine(line);

    }

    public void addRegionMarker(RegionMarker marker) {

        marker.setBounds((int) (marker.getX() * getRescaler().getScalingFactor()),
                         (int) (marker.getY() * getRescaler().getScalingFactor()),
                         (int) (marker.getWidth() * getRescaler().getScalingFactor()),
                         (int) (marker.getHeight() * getRescaler().getScalingFactor()));
        super.addRegionMarker(marker);

    }

    public void removeRegionMarker(RegionMarker marker) {

        super.removeRegionMarker(marker);

    }

    public Rectangle getImageBounds()
    {
        Rectangle r = super.getImageBounds();
        float scaleFactor = getRescaler().getScalingFactor();
        // Only the origin is unscaled; width and height are returned as the base class reports
        // them.
        r = new Rectangle((int) (r.x / scaleFactor), (int) (r.y / scaleFactor), r.width, r.height);
        return r;
    }

    public Rectangle calculateJP2PortionRect(Rectangle viewRect, Dimension imageSize)
    {

        // Both the view rectangle and the image size are divided before the buffered portion is
        // computed, so the 200-pixel buffers apply in unscaled units.
        Rectangle r = calculatePortionRect(new Rectangle((int) (viewRect.x / getRescaler().getScalingFactor()),
                                 (int) (viewRect.y / getRescaler().getScalingFactor()),
                                 (int) (viewRect.width / getRescaler().getScalingFactor()),
                                 (int) (viewRect.height / getRescaler().getScalingFactor())),
                              new Dimension((int) (imageSize.width / getRescaler().getScalingFactor()),
                                            (int) (imageSize.height / getRescaler().getScalingFactor())));
        return r;

    }

    public Dimension getPreferredSize()
    {

        Dimension d = super.getPreferredSize();

        return d;

    }



}
