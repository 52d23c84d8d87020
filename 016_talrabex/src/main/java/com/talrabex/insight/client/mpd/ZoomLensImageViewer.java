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
 * Image viewer shown inside a ZoomLens, which receives its mouse presses, releases and drags and
 * holds its edge locks.
 */
public class ZoomLensImageViewer extends ImageViewer {

	/**
	 * Must be set with setParentZoomLens before any mouse event or locked position change, since
	 * those use it without a null check.
	 */
	protected ZoomLens parentZoomLens = null;

	/**
	 * Copies the source viewer's thumbnail, files, resolution, image, size, control panel and
	 * window into a new viewer.
	 */
	public ZoomLensImageViewer(ImageViewer iv) {
		super(	iv.getThumbnail(),
			iv.getImageFileVector(),
			iv.getResolution(),
			iv.theImage,
			iv.getTotalImageSize(),
			iv.getControlPanel(),
			iv.getMainWindow());
	}

	public ZoomLensImageViewer(	Thumbnail thumbnail,
					Vector imageFilesVector,
					int desiredResolution,
					ImageIcon imageToScale,
					Dimension scaleDim,
					ControlPanel control,
					Container mainWindow) {
		super(	thumbnail,
			imageFilesVector,
			desiredResolution,
			imageToScale,
			scaleDim,
			control,
			mainWindow);
	}




	public void setParentZoomLens(ZoomLens zl) {
		parentZoomLens = zl;
	}



	/**
	 *  Sets the view position for a ZoomLens (non freeform layout) virtual view port
	 *  Prevents moving the view port to far to the top-left and right-bottom
	 *
	 *@param  newPosition
	 *@param  lockView
	 *@param  reload
	 */
	public void setZoomViewPosition(Point newPosition, boolean lockView, boolean reload) {
		// The reload argument is overridden, so the view position is always set without reloading.
		reload = false;

		// With locking on, a move that would pass an edge is held at that edge and the edge is
		// locked (10 right, 13 bottom, 11 left, 12 top). Right and bottom are checked before left
		// and top, so when the image is smaller than the viewport the left and top clamp at 0
		// wins.
		if (lockView) {	//not free form lock (thumbnail edge locking)
			Point vPosition = this.getVirtualViewport().getViewPosition();

			if ((newPosition.x + viewportRectangle.width) >= totalImageSize.width) {
				//at far right of image
				if (newPosition.x > vPosition.x) {	//moving viewport towards far right

					// Already at or past the right limit, the x position stays where it was.
					if (vPosition.x < (totalImageSize.width - viewportRectangle.width)) {	//can move viewport towards far right - we were at less than far right

						//set view portto farthest right position
						newPosition.x = totalImageSize.width - viewportRectangle.width;
					} else {	//can no longer move viewport towards far right

						//don't move viewport
						newPosition.x = vPosition.x;
					}
				}

				//lock right edge
				parentZoomLens.lock(10, true);
			} //if at far right side of image


			if ((newPosition.y + viewportRectangle.height) >= totalImageSize.height) {
				//at far botom of image
				if (newPosition.y > vPosition.y) {	//moving viewport towards far botom

					if (vPosition.y < (totalImageSize.height - viewportRectangle.height)) {	//can move viewport towards far botom - we were at less than far botom

						//set view portto farthest botom position
						newPosition.y = totalImageSize.height - viewportRectangle.height;
					} else {	//can no longer move viewport towards far botomt

						//don't move viewport
						newPosition.y = vPosition.y;
					}
				}

				//lock bottom edge
				parentZoomLens.lock(13, true);
			} //if at far botom of image


			if (newPosition.x <= 0) {
				//at far left of image
				if (newPosition.x < vPosition.x) {	//moving viewport towards far left

					if (vPosition.x > 0) {	//can move viewport towards far left - we were at less than far left

						//set view portto farthest left position
						newPosition.x = 0;
					} else {	//can no longer move viewport towards far left

						//don't move viewport
						newPosition.x = vPosition.x;
					}
				}

				//lock left edge
				parentZoomLens.lock(11, true);
			} //if at far left of image


			if (newPosition.y <= 0) {
				//at far top of image
				if (newPosition.y < vPosition.y) {	//moving viewport towards far top

					if (vPosition.y > 0) {	//can move viewport towards far top - we were at less than far top

						//set view portto farthest top position
						newPosition.y = 0;
					} else {	//can no longer move viewport towards far top

						//don't move viewport
						newPosition.y = vPosition.y;
					}
				}

				//lock top edge
				parentZoomLens.lock(12, true);
			} //if at far top of image
		} else {
			 // Free-form movement clears every edge lock and sets the position unclamped.
			 parentZoomLens.removeAllLocks();
		}
		this.setViewPosition(newPosition, reload);
	} //setZoomViewPosition()


	/**
	 *  Sets the view position for a ZoomLens (non freeform layout) virtual view port,
	 *  measured against the image size at the next higher resolution.
	 *  Prevents moving the view port to far to the top-left and right-bottom
	 *
	 *@param  newPosition
	 *@param  lockView
	 *@param  reload
	 */
	public void setZoomViewPosition2(Point newPosition, boolean lockView, boolean reload) {
		reload = false;

		// The limits come from the image at the next higher resolution, so that resolution's image
		// file must exist.
		Dimension zoomImageSize = this.getImageFile(this.getResolution() + 1).imageSize;

		if (lockView) {	//not free form lock (thumbnail edge locking)
			Point vPosition = this.getVirtualViewport().getViewPosition();

			if ((newPosition.x + viewportRectangle.width) >= zoomImageSize.width) {
				//at far right of image
				if (newPosition.x > vPosition.x) {	//moving viewport towards far right

					if (vPosition.x < (zoomImageSize.width - viewportRectangle.width)) {	//can move viewport towards far right - we were at less than far right

						//set view portto farthest right position
						newPosition.x = zoomImageSize.width - viewportRectangle.width;
					} else {	//can no longer move viewport towards far right

						//don't move viewport
						newPosition.x = vPosition.x;
					}
				}

				//lock right edge
				parentZoomLens.lock(10, true);
			} //if at far right side of image


			if ((newPosition.y + viewportRectangle.height) >= zoomImageSize.height) {
				//at far botom of image
				if (newPosition.y > vPosition.y) {	//moving viewport towards far botom

					if (vPosition.y < (zoomImageSize.height - viewportRectangle.height)) {	//can move viewport towards far botom - we were at less than far botom

						//set view portto farthest botom position
						newPosition.y = zoomImageSize.height - viewportRectangle.height;
					} else {	//can no longer move viewport towards far botomt

						//don't move viewport
						newPosition.y = vPosition.y;
					}
				}

				//lock bottom edge
				parentZoomLens.lock(13, true);
			} //if at far botom of image


			if (newPosition.x <= 0) {
				//at far left of image
				if (newPosition.x < vPosition.x) {	//moving viewport towards far left

					if (vPosition.x > 0) {	//can move viewport towards far left - we were at less than far left

						//set view portto farthest left position
						newPosition.x = 0;
					} else {	//can no longer move viewport towards far left

						//don't move viewport
						newPosition.x = vPosition.x;
					}
				}

				//lock left edge
				parentZoomLens.lock(11, true);
			} //if at far left of image


			if (newPosition.y <= 0) {
				//at far top of image
				if (newPosition.y < vPosition.y) {	//moving viewport towards far top

					if (vPosition.y > 0) {	//can move viewport towards far top - we were at less than far top

						//set view portto farthest top position
						newPosition.y = 0;
					} else {	//can no longer move viewport towards far top

						//don't move viewport
						newPosition.y = vPosition.y;
					}
				}

				//lock top edge
				parentZoomLens.lock(12, true);
			} //if at far top of image
		} else {
			 parentZoomLens.removeAllLocks();
		}

		this.setViewPosition(newPosition, reload);
	} //setZoomViewPosition2()

	/**
	 * True when the position touches or passes any of the four edges.
	 */
	public boolean isPositionOffEdge(Point position) {
		return(isPositionOffEdge(position, 12) ||
			isPositionOffEdge(position, 13) ||
			isPositionOffEdge(position, 10) ||
			isPositionOffEdge(position, 11));
	}

	/**
	 *  Checks whether the position lies on or beyond an edge of the image:
	 *  10 right, 11 left, 12 top, 13 bottom.
	 */
	public boolean isPositionOffEdge(Point position, int locationConstant) {
		switch (locationConstant) {
			// Top and left count as off the edge at 0 or below. Bottom and right count when the
			// viewport's far side reaches or passes the total image size. Any other constant gives
			// false.
			case PAN_NORTH:
		    	if (position.y <= 0)
				return true;
			return false;

			case PAN_SOUTH:
				if ((position.y + this.viewportRectangle.height) >= this.totalImageSize.height)
				return true;
			return false;

			case PAN_EAST:
				if ((position.x + this.viewportRectangle.width) >= this.totalImageSize.width)
					return true;
			return false;

			case PAN_WEST:
				if (position.x <= 0)
					return true;
			return false;
		} //switch
		return false;
	} //isPositionOffEdge





	public void mousePressed(MouseEvent e) {
		parentZoomLens.mousePressedInImageViewer(e);
	}

	public void mouseReleased(MouseEvent e) {
		parentZoomLens.mouseReleasedInImageViewer(e);
	}

	public void mouseDragged(MouseEvent e) {
		parentZoomLens.mouseDraggedInImageViewer(e);
	} //mouseDragged


    public void mouseClicked(MouseEvent e) {
	}



    public void mouseEntered(MouseEvent e) {
	}



    public void mouseExited(MouseEvent e) {
	}

    public void mouseMoved(MouseEvent e) {
	}




	/**
	 *  Records the progress visibility; the progress bar itself is kept at
	 *  zero size.
	 *
	 *@param  progressVisible
	 */
	public void setProgressVisible(boolean progressVisible) {
		this.progressVisible = progressVisible;

		// The bar is kept at zero size in both branches. Only the hidden branch also resets the
		// progress end.
		if (progressVisible) {
			progressBar.setBounds(0, 0, 0, 0);
			progressBar.doLayout();
		} else {
			progressBar.setBounds(0, 0, 0, 0);
			setProgressEnd(0);
		}
	}


    /**
 	 * Debug output with the default debug level.
 	 * 
 	 * @param out the debug output to print
     */
    public static void debugOut(String out)
    {
    	debugOut(out, 2);
    }
    
    /**
 	 * Debug output with a specified debug level.
 	 * 
 	 * @param out the debug output to print
 	 * @param level the debug level
     */
    public static void debugOut(String out, int level)
    {
    	out = "ZoomLensImageViewer: " + out;
    	Debug.debugOut(out, level);
    }


}
