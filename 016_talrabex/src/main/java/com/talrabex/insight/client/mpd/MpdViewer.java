package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.client.media.SerialLoader;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mvi.MviThumbnail;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Scroll pane that lays out one thumbnail per page of a multipage document series, fetches their
 * image details in batches and loads the images a few at a time. It also acts as its own mouse
 * listener and, as a Runnable, as the drag autoscroller.
 */
public class MpdViewer
    extends JScrollPane
    implements MouseListener, MouseMotionListener, SerialLoader, Runnable
{

	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
	/**
	 * Shared by every viewer and loaded by the first constructor call that finds it null.
	 */
	public static ImageIcon EMPTY_THUMB = null;

    protected MultipageDocument mpd;
    protected MultipageDocumentSeries mpdSeries;
	/**
	 * Holds the thumbnails in the same order as they are added to thumbnailPanel, so an index into
	 * this Vector is also a component index in the panel.
	 */
	protected Vector thumbnails = new Vector();
    protected JPanel thumbnailPanel;
    protected boolean populated;
    protected int thumbnailSize = 0;
    /**
     * Number of image loads started and not yet reported back through imageUpdated.
     */
    protected int loadingCount = 0;
	/**
	 * Counts every finished or cancelled load and is never reset, so allThumbnailsLoaded fires
	 * only the one time the count equals the thumbnail count.
	 */
	protected int loadsComplete = 0;
    protected MpdThumbnail selection = null;
	protected MpdThumbnail hover = null;
	protected JLabel dragLabel;
	protected Point lastMousePosition;
	protected Point newViewPosition;
	/**
	 * Upper limit on the number of pages sent to the smart client in one getNextImageFilesBatch
	 * request.
	 */
	protected int maxImageFileRequest = 50;
	
	/** Set true to stop loading images. */
	protected boolean stopLoading = false;

    /**
     *    Creates a scrollpane with an MPD viewer in it.
     */
    public MpdViewer(MultipageDocument mpd, MultipageDocumentSeries mpdSeries) {
		if (EMPTY_THUMB == null) {
			EMPTY_THUMB = CoreUtilities.getIcon(
				"images/presentation-empty-slide.gif");
		}
        this.mpd = mpd;
        this.mpdSeries = mpdSeries;
        
        setPopulated(false);

        setBorder(EMPTY_BORDER);
        
        thumbnailPanel = new JPanel();
        DynamicGridLayout dynamicGridLayout =
            new DynamicGridLayout(
				CollectionConfiguration.GROUP_SPACING_H
				, CollectionConfiguration.GROUP_SPACING_V
				, CollectionConfiguration.GROUP_LEFT_INSET
				, CollectionConfiguration.GROUP_TOP_INSET);

        thumbnailPanel.setLayout(dynamicGridLayout);
        thumbnailPanel.setBackground(
			CollectionConfiguration.WINDOW_BACKGROUND);
        getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

        // note that the panel added isn't resized by the pane - we call
        // doLayout on the contained panel to get it to do the layout
        // (dynamic grid)
        getViewport().add(thumbnailPanel);

        // Laying out the viewport once here gives the panel a size before any thumbnail is added.
        getViewport().doLayout();

		dragLabel = new JLabel(GroupWorkspace.DRAG_ICON_OKAY);
        
		addMouseListener(this);
		addMouseMotionListener(this);
		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
    }


    /**
     *  Forces viewer to recalculate every component's position indicator.
     */
    public void recalculatePositionIndicators() {
        thumbnailPanel.doLayout();
    }


    /**
     *    Adds a new thumbnail to the viewer.  The new thumbnail is appended to
     *    the end of the queue.
     *
     *    @param mpdp The page to add.
     */
    public MpdThumbnail addNewPage(MultipageDocumentPage mpdp)
	{
        // A position of -1 means append.
        return addNewPage(mpdp, -1);
    } //addNewPage()


    /**
     *    Adds a new thumbnail to the viewer at the specified position.
     *
     *    @param mpdp The page to add
     *    @param position The position to add the new page at
     */
    public MpdThumbnail addNewPage(MultipageDocumentPage mpdp
		, int position)
    {
        return addNewPage(mpdp, position, null);
    } //addNewPage()
    
    /**
     *    Adds a new thumbnail to the viewer at the specified position.
     *
     *    @param mpdp The page to add
     *    @param position The position to add the new page at
     *    @param initialImage The image to show initially, or null
     */
    public MpdThumbnail addNewPage(MultipageDocumentPage mpdp
		, int position, ImageIcon initialImage)
    {
        // show the waiting image until the real one has loaded; when an
        // initial image is given, the load is cancelled
        ImageIcon initialIcon = InsightConstants.NO_IMAGE;
		if (initialImage != null) {
			initialIcon = initialImage;
		}
        MpdThumbnail mt =
            new MpdThumbnail(this , mpdp 
            	, initialIcon   , mpdp.getImageDetails());
            	
		    
        mt.setCancelLoad(initialImage != null);
        // Any position other than -1 must lie within 0..size, or insertElementAt throws. The
        // Vector and the panel are given the same index so that the two stay in step.
        if (position == -1) {
            thumbnails.addElement(mt);
            thumbnailPanel.add(mt);
        }
        else {
            thumbnails.insertElementAt(mt, position);
            thumbnailPanel.add(mt, position);
        }

        // The window only receives clicks from thumbnails added while it exists; removeThumbnail
        // detaches it again.
        if (mpd.getMpdWindow() != null) {
            mt.addMouseListener(mpd.getMpdWindow());
        }

        //(re)do layout now
		thumbnailPanel.doLayout();	//necessary to update the viewer
		repaint();

		return mt;
    } //addNewPage()


    /**
     *    Removes all thumbnails.
     */
    public void removeAllThumbnails() {
		// Loading is stopped first so that no running load reports back for a thumbnail that has
		// already been removed. The stop flag stays set afterwards, so loadMoreImages does nothing
		// until it is cleared.
		stopLoadingImages();
        thumbnailPanel.removeAll();
        thumbnails.removeAllElements();
    } //removeAllThumbnails()


    /**
     *    Returns whether the multipage document has changed.
     */
    public boolean hasChanged() {
        return mpd.hasChanged();
    }

    public void changed() {
        mpd.changed();
    } //changed()
    
    protected void removeThumbnail(MpdThumbnail mt) {
        if (mpd.getMpdWindow() != null) {
            mt.removeMouseListener(mpd.getMpdWindow());
        }

		thumbnails.removeElement(mt);

		for (int i = 0; i < thumbnails.size(); i++) {
			MpdThumbnail aThumb = (MpdThumbnail)thumbnails.elementAt(i);
		}

		thumbnailPanel.remove(mt);
		thumbnailPanel.doLayout();	//update the viewer
		repaint();
	} //removeThumbnail()


    /**
     *    Enables the selected item in the viewer.
     *
     *    @param enabled
     */
    public void enableSelection(boolean enabled) {
        if (selection != null) {
            selection.setEnabled(enabled);
        }
    } //enableSelection()


    /**
     *    Sets the size of the thumbnails.
     *
     *    @param size
     */
    public void setThumbnailSize(int size) {
        thumbnailSize = size;
    } //setThumbnailSize()


    /**
     *    Returns the size of the thumbnails.
     *
     *    @return size
     */
    public int getThumbnailSize() {
        return thumbnailSize;
    } //getThumbnailSize()


    /**
     *    Returns true if the viewer is read-only.
     *
     *    @return readOnly
     */
    public boolean isReadOnly() {
        return true;
    } //isReadOnly


    /**
     *    Returns the thumbnail selection.
     *
     *    @return selection
     */
    public MpdThumbnail getSelection() {
        return selection;
    } //getSelection()


    /**
     *    Returns the multipage document
     *
     *    @return MultipageDocument
     */
    public MultipageDocument getMultipageDocument() {
		return mpd;
	} //getMultipageDocument()


    /**
     *    Returns the <code>loadingCount</code>.
     */
    public int getLoadingCount() {
		return loadingCount;
	}

    public Vector getThumbnails() {
		return thumbnails;
	}

    /**
     *  Returns the index of the <code>MpdThumbnail</code> in its containing
     *  <code>Vector</code> of <code>MpdThumbnail</code>s.
     */
    public int getThumbnailIndex(MviThumbnail mt) {
		return thumbnails.indexOf(mt);
	}

    public MpdThumbnail getFirstThumbnail() {
		return ((thumbnails != null && thumbnails.size() > 0)
			? ((MpdThumbnail)thumbnails.firstElement()) : null);
	}

	/**
	 * Retrieve the <code>MpdThumbnail</code> that points to the specified
	 * <code>MultipageDocumentPage</code>.
	 *
	 *@param  mpdp  The page to look for.
	 */
	public MpdThumbnail getThumbnailForPage(MultipageDocumentPage mpdp) {
		for (int i = 0; i < thumbnails.size(); i++) {
			MpdThumbnail mt = (MpdThumbnail)thumbnails.elementAt(i);

			if (mt.getPage() == mpdp) {
				return mt;
			}
		}

		return null;
	}

    /**
     * Select the <code>MpdThumbnail</code> at <code>index</code>.
     *
     *@param  index  The index of the <code>MpdThumbnail</code> to select.
     */
    public void select(int index) {
        if (index >= 0 && index < thumbnails.size()) {
            MpdThumbnail mt = (MpdThumbnail)thumbnails.elementAt(index);
            thumbnailSelected(mt);
        }
    }

    /**
     *    Notification that a thumbnail has been selected.
     *
     *    @param mt The thumbnail selected.
     */
    public void thumbnailSelected(MpdThumbnail mt) {
        thumbnailSelected(mt, true);
    }

    /**
     * When deselectCurrent is false, the previous selection keeps its selected look while this
     * thumbnail becomes the tracked selection.
     */
    public void thumbnailSelected(MpdThumbnail mt, boolean deselectCurrent) {
        if (selection != null && deselectCurrent) {
			selection.select(false);
        }

        mt.select(true);
        selection = mt;

        //compute the rectangle of the new selection relative to the view position
        Rectangle scrollTo = mt.getBounds();

        // note that we convert point with mt as the original component and the
        // viewport's view as the new component, to get the thumbnail's position
        // in the coordinates of the content view
        Point converted = SwingUtilities.convertPoint(
            mt, 0, 0, getViewport().getView());
        // The rectangle is given a 5-pixel margin above and 10 pixels of extra height, in
        // view-position coordinates. It is computed here but never used to scroll.
        scrollTo.y = converted.y - (
			getViewport().getViewPosition().y + 5);

        scrollTo.height += 10;
    } //thumbnailSelected


    /**
     *    Notification that a thumbnail has been deselected.
     *
     *    @param mt The thumbnail deselected.
     */
    public void thumbnailDeselected(MpdThumbnail mt) {
        if (selection != null) {
            selection.select(false);
        }

        selection = null;;
    } //thumbnailDeselected


    /**
     *    Looks through the list of components for a specified item.
     *
     *    @param theObject The item wanted.
     *    @return position
     */
    public int findComponentPosition(Object[] components, Object theObject) {
        for (int i = 0; i < components.length; i++) {
            if (components[i] == theObject) {
                return i;
            }
        }

        return -1;
    }

	public void imageUpdated() {
		imageUpdated(true);
	}

/**
     *  Notification that one of the children has completed loading or canceling
     *  a load.
     */
    public synchronized void imageUpdated(boolean success) {
		loadsComplete++;

		if (loadsComplete == thumbnails.size()) {
			mpd.allThumbnailsLoaded();
		}

        if (loadingCount > 0)
            loadingCount--;
        // When the current batch has drained, more details are fetched and up to
        // SIMULTANEOUS_GW_LOADS further loads are started.
        if (loadingCount == 0) {
            mpd.batchThumbnailsLoaded();

            loadMoreImages();
        }
    } //imageUpdated()


	public boolean isPopulated() {
		return populated;
	}

	public void setPopulated(boolean b) {
		populated = b;
	}

	/**
	 * Creates the thumbnails for all pages of the series in a separate thread
	 * and starts loading their images.
     */
	public void populate() {
		if (!populated) {
			populated = true;
			Runnable r=new Runnable() {
				public void run() {
					Vector pages = mpdSeries.getPages();

					int firstActivePageIndex = -1;

					for (int i = 0; i < pages.size(); i++) {
						// Progress is a percentage of the pages added so far. For example, page 3
						// of 4 gives (3/4)*100 = 75.
						mpd.getRemote().setMediaLoadProgress(
							(int)(((float)(i + 1) / (float)pages.size()) * 100));

						MultipageDocumentPage mpdp = (MultipageDocumentPage)pages.elementAt(i);
						addNewPage(mpdp);

						// Set on the first pass through the loop, so the first page is the one
						// selected.
						if (firstActivePageIndex == -1) {
							firstActivePageIndex = i;
						}
					}

					// A value of 0 signals that adding the pages has finished.
					mpd.getRemote().setMediaLoadProgress(0);	//indicate we are done

					if (thumbnails.size() > 0) {
						debugOut("Assigning selection.");
						selection =
							(MpdThumbnail)thumbnails.elementAt(
							firstActivePageIndex);
						thumbnailSelected(selection);
					} //if we have a selection to make

					loadMoreImages();
				} //run()
			};	//new runnable
			Thread t = new Thread(r);
			t.start();
		} //if not already populated
	} //populate()


	public void getNextImageFilesBatch() {
		Vector selectedImages = new Vector();
		Vector emptyThumbnails = new Vector();
		int i = 0;

		while (selectedImages.size() < maxImageFileRequest && i < thumbnails.size()) {
			MpdThumbnail mt = (MpdThumbnail)thumbnails.elementAt(i);
			if (mt.getImageDetails() == null) {
				emptyThumbnails.addElement(mt);
				selectedImages.addElement(new ImageInGroup(mt.getPage().getObjectID()
					, mt.getPage().getImageID()
					, mt.isMultipage()
					
					, mt.getPage()
					, null));
			}
			i++;
		}

		Vector selectedIIGs = null;

		// fetch the image details for the thumbnails still missing them
		if (selectedImages.size() > 0) {
			// A new connection is opened for every batch and closed once the reply has arrived.
			InsightSmartClient isc =
				new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			selectedIIGs = isc.getSelectedImagesInGroup(selectedImages);
			isc.closeConnections();
		} else {	//don't make an unnecessary call to the smart client - just make make an empty vector
			selectedIIGs = new Vector(0);
		}

		if (selectedIIGs != null) {
			for (int i2 = 0; i2 < selectedIIGs.size(); i2++) {
				ImageInGroup iig = (ImageInGroup)selectedIIGs.elementAt(i2);
				for (int page = 0; page < emptyThumbnails.size(); page++) {
					MpdThumbnail mpdThumb = (MpdThumbnail)emptyThumbnails.elementAt(page);
					if (mpdThumb.getObjectID() == iig.getObjectID()
					    && mpdThumb.getImageID() == iig.getImageID()
					    && CollectionKeyDistributor.keysAgree(mpdThumb, iig)) {
						mpdThumb.setImageDetails(iig);
					}
				}
			}
		}
	} //getNextImageFilesBatch()


    /**
     *    Loades more images if there is still space to do so.
     */
    public void loadMoreImages() {
	        	if (!stopLoading) {
	        		getNextImageFilesBatch();
	
	            // Starts at most SIMULTANEOUS_GW_LOADS loads and stops once that many are in
	            // flight. loadNextImage may start nothing if no ready thumbnail remains.
	            for (int i = 0; i < CollectionConfiguration.SIMULTANEOUS_GW_LOADS
	                && getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS;
	                i++) {
	                loadNextImage();
	            } //while space available
        }
    } //loadMoreImages()
    
    public void stopLoadingImages()
    {
        stopLoading = true;
             
        for (int i = 0; i < thumbnails.size(); i++)
        {
            MpdThumbnail mt = (MpdThumbnail)thumbnails.elementAt(i);
            mt.stopLoading();
        } //for all thumbnails        
        
        // Reset because stopped loads may never report back to imageUpdated.
        loadingCount = 0;
    }

    /**
     *    Nothing to be done when an image has finished loading.
     */
    public synchronized void finishedLoadingImage() {
    }


    /**
     *    Starts loading the next thumbnail whose image details are known.
     */
    public synchronized void loadNextImage() {
		if (!stopLoading) {
			for (int i = 0; i < thumbnails.size(); i++) {
				MpdThumbnail mt = (MpdThumbnail)thumbnails.elementAt(i);

				//if anything not loaded, load it
				if (!mt.isLoadStarted() && mt.getPage().getImageDetails() != null) {
					loadingCount++;
					mt.startLoading();
					return;
				}
			} //for all thumbnails
		}
    } //loadNextImage()


    /**
     *    Nothing do be done on mouse entered.
     *
     *    @param e
     */
    public void mouseEntered(MouseEvent e) {
    }


    /**
     *    Nothing to be done on mouse exited.
     *
     *    @param e
     */
    public void mouseExited(MouseEvent e) {
    }


    /**
     *    Nothing to be done on mouse clicked.
     *
     *    @param e
     */
    public void mouseClicked(MouseEvent e) {
    }


    /**
     *    Mouse pressed.
     *
     *    @param e The mouse event
     */
    public void mousePressed(MouseEvent e) {
    } //mousePressed()


    /**
     *    Mouse released.
     *
     *    @param e The mouse event
     */
    public void mouseReleased(MouseEvent e) {
    } //mouseReleased()


    /**
     *    Nothing to be done on mouse dragged.
     *
     *    @param e The mouse event
     */
    public void mouseDragged(MouseEvent e) {
    }


    public void mouseMoved(MouseEvent e) {
    	
    }
    
	/**
	 * Autoscroll loop that runs for as long as the media workspace reports a drag.
	 * lastMousePosition must be set before this starts, or the loop throws.
	 */
	public void run()
	{
		MediaWorkspace iw = mpd.getMediaWorkspace();
		debugOut("Autoscroller thread starting.");

		while (iw != null && iw.isDragging())
		{
			//(1) handle autoscroll
			Dimension extentSize = getViewport().getExtentSize();
			Point viewPosition = getViewport().getViewPosition();

			newViewPosition = new Point(viewPosition.x, viewPosition.y);

			// Below the viewport, the view scrolls by half the overshoot and is clamped to the
			// bottom. For example, 40 pixels below gives a scroll of 20.
			if (lastMousePosition.y > extentSize.height) {
				int difference = lastMousePosition.y - extentSize.height;
				newViewPosition.y += (difference / 2);
				if (newViewPosition.y + extentSize.height > getViewport().getViewSize().height) {
					newViewPosition.y = getViewport().getViewSize().height - extentSize.height;
				}
			} //if scrolling down

			if (lastMousePosition.y < 0) {
				// Above the viewport, the step is a quarter of the overshoot: for example, y = -40
				// moves the view up by 10. The view is clamped at 0.
				int difference = lastMousePosition.y / -2;
				newViewPosition.y -= (difference / 2);
				if (newViewPosition.y < 0) {
					newViewPosition.y = 0;
				}
			} //if scrolling up


			//using swingutilities because we are updating component (drag label) positions
			//and items in its parent panel
			Runnable r=new Runnable() {
				public void run() {
					getViewport().setViewPosition(newViewPosition);
					dragLabel.repaint();
				}
			};
			// The viewport is changed on the event thread. This loop only computes
			// newViewPosition, which is a field the queued task reads later.
			SwingUtilities.invokeLater(r);

			try {
				// Wakes about 20 times a second while dragging.
				Thread.sleep(50);
			}
			catch (InterruptedException iexc) {
			}
		} //while dragging

		debugOut("Autoscroller thread ending.");
	} //run()



 	/**
 	 * Debug output with the default debug level.
 	 * 
 	 * @param out the debug output to print
     */
    public static void debugOut(String out)
    {
    	debugOut(out, Debug.MEDIUM);
    }
    
    /**
 	 * Debug output with a specified debug level.
 	 * 
 	 * @param out the debug output to print
 	 * @param level the debug level
     */
    public static void debugOut(String out, int level)
    {
    	out = "MpdViewer: " + out;
    	Debug.debugOut(out, level);
    }

} //class MpdViewer
