package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The ZoomLensImageViewer is an ImageViewer for ZoomLenses.
 */

public class ZoomLensImageViewer extends ImageViewer
{
	/** Reference to the ZoomLens that holds this Viewer. */
	protected ZoomLens parentZoomLens = null;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor from an ImageViewer.
	 * We are actually going to reuse [most of] the work loaded from 'iw'.
	 * @param	iw			The ImageViewer we are going to take attrib's from
	 */
	public ZoomLensImageViewer(ImageViewer iw)
	{
		super(iw.getThumbnail(),
			  iw.getImageFileVector(),
			  iw.getResolution(), // the resolution of the source imageViewer
			  iw.theImage,
			  iw.getTotalImageSize(),
			  iw.getControlPanel(),
			  iw.getMainWindow());
	}

	public ZoomLensImageViewer(Thumbnail t,
							   Vector initialImageFiles,
							   int resolution,
							   ImageIcon initialImage,
							   Dimension totalSize,
							   ControlPanel controlPanel,
							   Container mainWindow)
	{
		super(t,
			  initialImageFiles,
			  resolution,
			  initialImage,
			  totalSize,
			  controlPanel,
			  mainWindow);
	}

	public void setParentZoomLens(ZoomLens lens)
	{
		parentZoomLens = lens;
	}

	/**
	 * Sets the view position; with cropOverflow the position is held at the
	 * image edges and the parent ZoomLens is locked there, otherwise all locks are removed.
	 */
	public void setZoomViewPosition(Point p, boolean cropOverflow, boolean doSetZoomViewPosition)
	{
		boolean animate = false;

		if(cropOverflow)
		{
			// Codes 10 to 13 name the right, left, top and bottom edges, and isPositionOffEdge
			// uses the same codes. When an edge is reached, p is pulled back to it only if it is
			// moving further out, and the parent lens is locked on that edge. p is modified in
			// place.
			if(p.x + viewportRectangle.width >= totalImageSize.width) // Right
			{
				if(p.x > getVirtualViewport().getViewPosition().x)
				{
					// If the view is not yet at the edge, it snaps to the edge. For example, width
					// 1000 and viewport 300 give x = 700. If it is already there or beyond, it
					// stays where it is.
					if(getVirtualViewport().getViewPosition().x < (totalImageSize.width - viewportRectangle.width) ) // best approx. of current location
					{
						p.x = (totalImageSize.width - viewportRectangle.width);
					}
					else
					{
						p.x = getVirtualViewport().getViewPosition().x;
					}
				}

				parentZoomLens.lock(10, true);
			}

			if(p.y + viewportRectangle.height >= totalImageSize.height) // bottom
			{
				if(p.y > getVirtualViewport().getViewPosition().y)
				{
					if(getVirtualViewport().getViewPosition().y < (totalImageSize.height - viewportRectangle.height) ) // best approx. of current location
					{
						p.y = (totalImageSize.height - viewportRectangle.height);
					}
					else
					{
						p.y = getVirtualViewport().getViewPosition().y;
					}
				}

				parentZoomLens.lock(13, true);
			}

			if(p.x <= 0)
			{
				if(p.x < getVirtualViewport().getViewPosition().x)
				{
					if(getVirtualViewport().getViewPosition().x > 0)
					{
						p.x = 0;
					}
					else
					{
						p.x = getVirtualViewport().getViewPosition().x;
					}
				}

				parentZoomLens.lock(11, true);
			}

			if(p.y <= 0)
			{
				if(p.y < getVirtualViewport().getViewPosition().y)
				{
					if(getVirtualViewport().getViewPosition().y > 0)
					{
						p.y = 0;
					}
					else
					{
						p.y = getVirtualViewport().getViewPosition().y;
					}
				}

				parentZoomLens.lock(12, true);
			}
		}
		else
		{
			// Without cropping, every lock is dropped and p is used as given, even if it lies off
			// the image.
			parentZoomLens.removeAllLocks();
		}

		setViewPosition(p, animate);
	}


	public void setZoomViewPosition2(Point p, boolean cropOverflow, boolean doSetZoomViewPosition)
	{
		boolean animate = false;

		// Size of the image at the next resolution.
		Dimension totalImageSize3 = getImageFile(getResolution() + 1).imageSize;

		if(cropOverflow)
		{
			if(p.x + viewportRectangle.width >= totalImageSize3.width) // Right
			{
				if(p.x > getVirtualViewport().getViewPosition().x)
				{
					if(getVirtualViewport().getViewPosition().x < (totalImageSize3.width - viewportRectangle.width) ) // best approx. of current location
					{
						p.x = totalImageSize3.width - viewportRectangle.width;
					}
					else
					{
						p.x = getVirtualViewport().getViewPosition().x;
					}
				}

				parentZoomLens.lock(10, true);
			}

			if(p.y + viewportRectangle.height >= totalImageSize3.height) // bottom
			{
				if(p.y > getVirtualViewport().getViewPosition().y)
				{
					if(getVirtualViewport().getViewPosition().y < (totalImageSize3.height - viewportRectangle.height) ) // best approx. of current location
					{
						p.y = (totalImageSize3.height - viewportRectangle.height);
					}
					else
					{
						p.y = getVirtualViewport().getViewPosition().y;
					}
				}

				parentZoomLens.lock(13, true);
			}

			if(p.x <= 0)
			{
				if(p.x < getVirtualViewport().getViewPosition().x)
				{
					if(getVirtualViewport().getViewPosition().x > 0)
					{
						p.x = 0;
					}
					else
					{
						p.x = getVirtualViewport().getViewPosition().x;
					}
				}

				parentZoomLens.lock(11, true);
			}

			if(p.y <= 0)
			{
				if(p.y < getVirtualViewport().getViewPosition().y)
				{
					if(getVirtualViewport().getViewPosition().y > 0)
					{
						p.y = 0;
					}
					else
					{
						p.y = getVirtualViewport().getViewPosition().y;
					}
				}

				parentZoomLens.lock(12, true);
			}
		}
		else
		{
			parentZoomLens.removeAllLocks();
		}

		setViewPosition(p, animate);
	}

	public boolean isPositionOffEdge(Point p)
	{
		// This is true if p touches or passes any edge. The test is inclusive, so p.x == 0 already
		// counts as off the left edge.
		return isPositionOffEdge(p, PAN_NORTH) ||
			   isPositionOffEdge(p, PAN_SOUTH) ||
			   isPositionOffEdge(p, PAN_EAST)  ||
			   isPositionOffEdge(p, PAN_WEST);
	}

	public boolean isPositionOffEdge(Point p, int offEdge)
	{
		switch(offEdge)
		{
			case PAN_NORTH:
				if(p.y <= 0) // top
				{
					return true;
				}
				break;

			case PAN_SOUTH:
				if(p.y + viewportRectangle.height >= totalImageSize.height) // bottom
				{
					return true;
				}
				break;

			case PAN_EAST:
				if(p.x + viewportRectangle.width >= totalImageSize.width) // Right
				{
					return true;
				}
				break;

			case PAN_WEST:
				if(p.x <= 0) // left
				{
					return true;
				}
				break;

		}

		return false;
	}

	// These MouseEvents require special handling in the ZoomLens:
	public void mousePressed(MouseEvent e)
	{
		parentZoomLens.mousePressedInImageViewer(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		parentZoomLens.mouseReleasedInImageViewer(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		parentZoomLens.mouseDraggedInImageViewer(e);
	}

	// These MouseEvents do nothing in the ZoomLens:
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * This method turns on and off the graphic that is shown
	 * while the image is still loading.
	 */
	public void setProgressVisible(boolean visible)
	{
		// Both branches give the bar zero bounds, so no loading graphic is drawn inside the lens
		// either way. Hiding it also sets the progress end back to 0.
		progressVisible = visible;

		if(visible)
		{
			progressBar.setBounds(0, 0, 0, 0);
			progressBar.doLayout();
		}
		else
		{
			progressBar.setBounds(0, 0, 0, 0);
			setProgressEnd(0);
		}
	}

	/**
	 * Debug...
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Debug...
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		msg = "ZoomLensImageViewer: " + msg;
		Debug.debugOut(msg, debugLevel);
	}
}
