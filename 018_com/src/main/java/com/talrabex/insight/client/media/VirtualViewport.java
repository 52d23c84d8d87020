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
	This class is a generic panel (designed for the Viewport) that can hold a viewed image and keep
	track of its size, location, etc.
  */
public abstract class VirtualViewport extends JPanel
{

	/**
	 * Each viewport starts with the shared default rescaler until one is set.
	 */
	private ImageRescaler theRescaler = ImageRescaler.DEFAULT_RESCALER;

	public abstract void setImageViewer(ImageViewer iv);
	public abstract void reload();
	public abstract void flush();
	public abstract Dimension getVirtualSize();
	public abstract void   setVirtualSize(Dimension s);
	public abstract Dimension getExtentSize();
	public abstract Point  getViewPosition();
	public abstract void   setViewPosition(Point p);
	public abstract Dimension getViewSize();
	public abstract Rectangle getViewRect();
	public abstract ImageIcon getImageIcon();

	public abstract void setBusy(boolean b);
	public abstract void addLink(Link l);
	public abstract void removeLink(Link l);
	public abstract void addMovableLine(	MovableLine l);
	public abstract void removeMovableLine( MovableLine l);
	public abstract void addRegionMarker(RegionMarker rm);
	public abstract void removeRegionMarker(RegionMarker rm);

	public abstract Rectangle getImageBounds();

	/**
		Sets the object responsible for determining how to re-size/redraw an ImageIcon.
	 */
	public void setRescaler(ImageRescaler r)
	{
		// No null check is made; a null here is returned as-is by getRescaler.
		theRescaler = r;
	}

	/**
		Returns the rescaler object used to determine how to re-size/redraw an ImageIcon
	 */
	public ImageRescaler getRescaler()
	{
		return theRescaler;
	}

	/**
	 * The boolean argument is ignored here; subclasses may override this to use it, otherwise it
	 * behaves as setViewPosition(p).
	 */
	public void setViewPosition(Point p, boolean b)
	{
		setViewPosition(p);
	}


}// ########### END DECLARATION: class VirtualViewport ################
