/*
 * Shows a JPEG through JpegViewport while callers work in unscaled coordinates, converting each
 * position or size with the scaling factor of the rescaler returned by getRescaler(). View
 * positions and overlay bounds passed in are multiplied by the factor before they reach the base
 * viewport, while view position, extent, view size, view rectangle and image bounds read back are
 * divided by it. setView fits each loaded image through the rescaler and derives virtualSize from
 * its width and height factors. setImageViewer switches to the viewer's rescaler, so later
 * conversions use its factor.
 */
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
	// Static methods

	public static void debugOut(String s) 
	{
		debugOut(s, 2);	
	}

	public static void debugOut(String s, int level) 
	{
		Debug.debugOut("JpegScalingViewport: " + s, level);
	}

	// Instance methods and variables

	public JpegScalingViewport(ImageFile jpegImageFile, ImageViewer anImageViewer, String cachingId, Image imageToScale, Dimension scaleDim)
	{
		super(jpegImageFile, anImageViewer, cachingId, imageToScale, scaleDim);
	}

	/**
	 * The image is installed without a repaint so the preferred size and virtualSize are updated
	 * first and the viewport repaints once at the end; for a rescaled image of 800x600 with width
	 * and height factors of 2.5, virtualSize becomes 2000x1500.
	 */
	public void setView(Image newImage)
	{
		currentImage = getRescaler().rescaleImageToScreensize(newImage);
		setView(currentImage, false);

		Dimension size = new Dimension(currentImage.getWidth(this), currentImage.getHeight(this));
		viewHolder.setPreferredSize(size);

		// set up the viewport dimensions so that we can scroll attached navigation windows and annotation panes
		virtualSize = new Dimension((int)(size.width * getRescaler().getWidthScaleFactor()),
									(int)(size.height * getRescaler().getHeightScaleFactor()));
		theViewport.repaint();
	}

	public void setViewPosition(Point p)
	{
		setViewPosition(p, true);
	}

	/**
	 * With transform true the point is multiplied before it is passed on, so at a factor of 0.5
	 * the point (400,200) becomes (200,100); pass false when the point is already in the base
	 * viewport's coordinates.
	 */
	public void setViewPosition(Point p, boolean transform)
	{
		if (!transform)
		{
			super.setViewPosition(p);
		}
		else
		{
			super.setViewPosition(new Point((int)(p.x * getRescaler().getScalingFactor()),
											(int)(p.y * getRescaler().getScalingFactor())));
		}
	}

	public Point getViewPosition()
	{
		Point p = super.getViewPosition();

		// The reverse of setViewPosition; the int casts truncate, so at a factor of 0.3 a position
		// of 7 goes in as 2 and comes back as 6.
		p = new Point((int)(p.x / getRescaler().getScalingFactor()), (int)(p.y / getRescaler().getScalingFactor()));

		return p;
	}

	public void setImageViewer(ImageViewer anImageViewer)
	{
		super.setImageViewer(anImageViewer);
		// Use the rescaler attached to the ImageViewer rather than the current one.
	    setRescaler(anImageViewer.getRescaler());
	}

	public void reload()
	{
		super.reload();
	}

	public void flush()
	{
		super.flush();
	}

	public Dimension getVirtualSize()
	{
		// Multiplies the stored size, so a virtualSize of 2000x1500 at a factor of 0.5 is reported
		// as 1000x750.
		Dimension d = super.getVirtualSize();

		d = new Dimension((int)(d.width * getRescaler().getScalingFactor()),
							(int)(d.height * getRescaler().getScalingFactor()));
		return d;
	}

	public void setVirtualSize(Dimension d)
	{
 		super.setVirtualSize(new Dimension((int)(d.width / getRescaler().getScalingFactor()),
											(int)(d.height / getRescaler().getScalingFactor())));
	}

	public Dimension getExtentSize()
	{
		Dimension d = super.getExtentSize();

		// An extent of 400x300 pixels at a factor of 0.5 is reported as 800x600; getViewSize and
		// getViewRect divide the same way.
		d = new Dimension((int)(d.width / getRescaler().getScalingFactor()),
							(int)(d.height / getRescaler().getScalingFactor()));
		return d;
	}

	public Dimension getViewSize()
	{
		Dimension d = super.getViewSize();

		d = new Dimension((int)(d.width / getRescaler().getScalingFactor()),
							(int)(d.height / getRescaler().getScalingFactor()));
		return d;
	}

	public Rectangle getViewRect()
	{
		Rectangle r = super.getViewRect();

		r = new Rectangle((int)(r.x / getRescaler().getScalingFactor()),
							(int)(r.y / getRescaler().getScalingFactor()),
							(int)(r.width / getRescaler().getScalingFactor()),
							(int)(r.height / getRescaler().getScalingFactor()));
		return r;
	}

	public ImageIcon getImageIcon()
	{
		ImageIcon ii = super.getImageIcon();

		return ii;
	}

	public void setBusy(boolean busy)
	{
		super.setBusy(busy);
	}

	public void addLink(Link link)
	{
		// Scale link position up
		link.setBounds((int)(link.getX() * getRescaler().getScalingFactor()),
					   (int)(link.getY() * getRescaler().getScalingFactor()),
					   link.getWidth(),
					   link.getHeight());

		// Width and height stay unchanged, so a link keeps its pixel size at every factor; the
		// link's own bounds are changed in place, so adding the same link again scales its
		// position once more.
		super.addLink(link);
	}

	public void removeLink(Link link)
	{
		super.removeLink(link);
	}

	/**
	 * All four bounds are scaled, unlike addLink: at a factor of 2 a line at (10,20) sized 30x40
	 * ends up at (20,40) sized 60x80, and addRegionMarker does the same.
	 */
	public void addMovableLine(MovableLine line)
	{
		//Scale annotations dimensions up
		line.setBounds((int)(line.getX() * getRescaler().getScalingFactor()),
					   (int)(line.getY() * getRescaler().getScalingFactor()),
					   (int)(line.getWidth() * getRescaler().getScalingFactor()),
					   (int)(line.getHeight() * getRescaler().getScalingFactor()));

		super.addMovableLine(line);
	}

	public void removeMovableLine(MovableLine line)
	{
		super.removeMovableLine(line);
	}

	public void addRegionMarker(RegionMarker marker)
	{
		//Scale region marker dimensions up
		marker.setBounds((int)(marker.getX() * getRescaler().getScalingFactor()),
						 (int)(marker.getY() * getRescaler().getScalingFactor()),
						 (int)(marker.getWidth() * getRescaler().getScalingFactor()),
						 (int)(marker.getHeight() * getRescaler().getScalingFactor()));

		super.addRegionMarker(marker);
	}

	public void removeRegionMarker(RegionMarker marker)
	{
		super.removeRegionMarker(marker);
	}

	public Rectangle getImageBounds()
	{
		Rectangle r = super.getImageBounds();
		float scaleFactor = getRescaler().getScalingFactor();
		// Only x and y are divided; width and height stay in the base viewport's pixels.
		r = new Rectangle((int)(r.x / scaleFactor), (int)(r.y / scaleFactor),
							r.width, r.height);
		return r;

	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();

		return d;
	}
}
