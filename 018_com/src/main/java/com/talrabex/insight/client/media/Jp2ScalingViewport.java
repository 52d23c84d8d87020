/*
 * Wraps the JP2 viewport so callers work in one coordinate space while the base viewport stores
 * another, converting through the rescaler's scaling factor on each call. Incoming positions from
 * setView, setViewPosition and the overlay adders are multiplied by the factor before they reach
 * the base class. Geometry read back is divided by it: view position, view rect, extent, view size
 * and image bounds. Virtual size goes the other way, divided on set and multiplied on get. The
 * factor is read fresh on every call, so a rescaler change takes effect at once, and all
 * conversions truncate to int.
 */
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
 * <p>
 * A Jp2VirtualViewport that converts positions and sizes using the scaling factor
 * of the image viewer's rescaler.
 * <p>
 */
public class Jp2ScalingViewport extends Jp2VirtualViewport
{
	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int debugLevel) {
		Debug.debugOut("Jp2ScalingViewport: " + s, debugLevel);
	}

	public Jp2ScalingViewport(String theFile, int theLevel, ImageViewer theImageViewer) {
		super(theFile, theLevel, theImageViewer);
	}

	/**
	 * Only the position is scaled; the icon is passed on unchanged, so its pixels must already
	 * match the base viewport's space. For example, x=7 with factor 1.5 gives (int)10.5 = 10.
	 */
	public void setView(ImageIcon theIcon, int x, int y) {
		//scale point
		super.setView(theIcon, (int)(x * getRescaler().getScalingFactor()), (int)(y * getRescaler().getScalingFactor()));
	}

	public void setViewPosition(Point theViewPosition) {
		this.setViewPosition(theViewPosition, true);
	}

	/**
	 * With doSeize false the point passes through untouched, for callers already in base
	 * coordinates. With true it is scaled, and the one-argument overload always takes that path.
	 */
	public void setViewPosition(Point theViewPosition, boolean doSeize) {

		if (!doSeize)
			super.setViewPosition(theViewPosition);
		else
			super.setViewPosition(new Point((int)(theViewPosition.x * getRescaler().getScalingFactor()), (int)(theViewPosition.y * getRescaler().getScalingFactor())));
	}

	/**
	 * Inverse of the scaling setter: a point set as 100 with factor 2 is stored as 200 and read
	 * back as 100, give or take truncation.
	 */
	public Point getViewPosition() {
		Point viewPos = super.getViewPosition();
		return new Point((int)(viewPos.x / getRescaler().getScalingFactor()), (int)(viewPos.y / getRescaler().getScalingFactor()));
	}

	public void setImageViewer(ImageViewer theImageViewer) {
		super.setImageViewer(theImageViewer);
                // Keeps the factor tied to the rescaler of the newly assigned viewer.
                setRescaler(theImageViewer.getRescaler());
	}

	public void reload() {
		super.reload();
        }

	public void flush() {
		super.flush();
	}

	/**
	 * This multiplies, but setVirtualSize divides, so a round trip returns the caller's size:
	 * setting 1000 with factor 2 stores 500, and this reports 1000.
	 */
	public Dimension getVirtualSize() {
		Dimension virtSize = super.getVirtualSize();
		return new Dimension((int)(virtSize.width * getRescaler().getScalingFactor()), (int)(virtSize.height * getRescaler().getScalingFactor()));
	}

	public void setVirtualSize(Dimension newSize) {
		super.setVirtualSize(new Dimension((int)(newSize.width / getRescaler().getScalingFactor()), (int)(newSize.height / getRescaler().getScalingFactor())));
	}

	/**
	 * Extent, view size and view rect all come back divided by the factor, the same direction as
	 * getViewPosition.
	 */
	public Dimension getExtentSize() {
		Dimension extent =super.getExtentSize();
		return new Dimension((int)(extent.width / getRescaler().getScalingFactor()), (int)(extent.height / getRescaler().getScalingFactor()));
	}

	public Dimension getViewSize() {
		Dimension viewSize = super.getViewSize();
		return new Dimension((int)(viewSize.width / getRescaler().getScalingFactor()), (int)(viewSize.height / getRescaler().getScalingFactor()));
	}

	public Rectangle getViewRect() {
		Rectangle viewRect = super.getViewRect();
		return new Rectangle((int)(viewRect.x / getRescaler().getScalingFactor()), (int)(viewRect.y / getRescaler().getScalingFactor()), (int)(viewRect.width / getRescaler().getScalingFactor()), (int)(viewRect.height / getRescaler().getScalingFactor()));
	}

	public ImageIcon getImageIcon() {
		return super.getImageIcon();
	}

	public void setBusy(boolean busyState) {
		super.setBusy(busyState);
	}

	public void addLink(Link link) {
		// Only the link's position is scaled; its width and height keep their current values.
		link.setBounds((int)(link.getX() * getRescaler().getScalingFactor()), (int)(link.getY() * getRescaler().getScalingFactor()), link.getWidth(), link.getHeight());
		super.addLink(link);
	}

	public void removeLink(Link link) {
		super.removeLink(link);
	}

	/**
	 * Unlike links, lines and region markers have all four bounds scaled before being added.
	 */
	public void addMovableLine(MovableLine line) {

		//scale the line
		line.setBounds((int)(line.getX() * getRescaler().getScalingFactor()), (int)(line.getY() * getRescaler().getScalingFactor()), (int)(line.getWidth() * getRescaler().getScalingFactor()), (int)(line.getHeight() * getRescaler().getScalingFactor()));
		super.addMovableLine(line);
	}

	public void removeMovableLine(MovableLine line) {
		super.removeMovableLine(line);
	}

	public void addRegionMarker(RegionMarker marker) {

		//scale the marker
		marker.setBounds((int)(marker.getX() * getRescaler().getScalingFactor()), (int)(marker.getY() * getRescaler().getScalingFactor()), (int)(marker.getWidth() * getRescaler().getScalingFactor()), (int)(marker.getHeight() * getRescaler().getScalingFactor()));
		super.addRegionMarker(marker);
	}

	public void removeRegionMarker(RegionMarker marker) {
		super.removeRegionMarker(marker);
	}

	/**
	 * Position is divided by the factor, while width and height are returned unscaled.
	 */
	public Rectangle getImageBounds() {
		Rectangle bounds = super.getImageBounds();
		float scalingFactor = getRescaler().getScalingFactor();
		return new Rectangle((int)(bounds.x / scalingFactor), (int)(bounds.y / scalingFactor),
				     bounds.width, bounds.height);
	}

	/**
	 * Divides both inputs by the factor before the shared buffering and clamping, so the result is
	 * in the divided space. For example, a view rect at x=400 with factor 2 enters the calculation
	 * at x=200.
	 */
	public Rectangle calculateJP2PortionRect(Rectangle viewRect, Dimension virtSize) {

		Rectangle temp = new Rectangle((int)(viewRect.x / getRescaler().getScalingFactor()), (int)(viewRect.y / getRescaler().getScalingFactor()), (int)(viewRect.width / getRescaler().getScalingFactor()), (int)(viewRect.height / getRescaler().getScalingFactor()));
		Dimension tempSize = new Dimension((int)(virtSize.width / getRescaler().getScalingFactor()), (int)(virtSize.height / getRescaler().getScalingFactor()));
		return Jp2VirtualViewport.calculatePortionRect(temp, tempSize);
	}

	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}
}
