package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.layouts.DynamicGridLayout;
import com.talrabex.insight.client.media.SerialLoader;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.client.presentation.Presentation;
import com.talrabex.insight.client.presentation.PresentationGroupThumbnail;
import com.talrabex.insight.client.presentation.PresentationThumbnail;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ObjectKeyWrapper;
import com.talrabex.insight.server.ThumbnailTallyMark;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Scroll pane that lays GroupThumbnail components out in a DynamicGridLayout grid, handles drag
 * reordering and drops from other viewers, and pushes order and additions to the server on
 * background threads. It is also the Runnable for the drag autoscroller, so run() must only be
 * started by positionDragRectangle.
 */
public class GroupViewer extends JScrollPane
    implements MouseListener, MouseMotionListener, KeyListener, SerialLoader, PopupMenuListener, Runnable
{
	/** A member store for the actual empty border (helps speed up if we always reuse the same object). */
	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	/**
	 *  Holds the description of the last mouse event that was recorded.
	 */
	protected static String lastMouseEvent = "";

	/** The multi grp info that we represent. */
	protected MultiGroupInformation multiGroupInfo;

	/************************************************************* debugging methods */


	/**
	 *  Creates a message with the class name prepended.
	 *
	 *  @param  message  The message to debugOut
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("GV: " + message, level);
	}

	/**
	 *  This method will return the number of thumbnails that will fit horizontally in a space
	 *  of the specified size.
	 *
	 *  @param  width The width of the space to calculate for
	 *  @param  thumbSize  The size index of the space to calculate for
	 *  @return The number of horizontal thumbnails that can fit within the specified boundaries
	 */
	public static int horizontalThumbnails(int width, int thumbSize)
	{
		// Usable width is the viewer width minus the left inset and an 8 pixel margin, divided by
		// one thumbnail cell (width plus horizontal spacing). For example, a 500 pixel width, a 10
		// pixel inset, 100 pixel thumbnails and 10 pixel spacing give (500 - 18) / 110 = 4. The
		// result is never below 1, even when the viewer is narrower than a single cell.
		return Math.max(1, (width - (CollectionConfiguration.GROUP_LEFT_INSET + 8)) /
			(InsightConstants.SIZES[ thumbSize].width + CollectionConfiguration.GROUP_SPACING_H));
	}

	/**
	 *  This method will return the minimum pixel width necessary to display the specified number of
	 *  thumbnails of the specified size.
	 *
	 *  @param  thumbCount The number of thumbnails to display in the space
	 *  @param  thumbSize  The size index of the thumbnails that will be displayed
	 *  @return The minimum horizonal space required to meet the parameters
	 */
	public static int requiredWidth(int thumbCount, int thumbSize)
	{
		// This is the inverse of horizontalThumbnails: the inset plus 8 pixels plus one cell per
		// thumbnail. With the same numbers, 3 thumbnails need 18 + 110 * 3 = 348 pixels.
		return CollectionConfiguration.GROUP_LEFT_INSET + 8 +
			(InsightConstants.SIZES[ thumbSize].width + CollectionConfiguration.GROUP_SPACING_H) * thumbCount;
	}


	/************************************************************ members */

	/** Stores a reference to each of the mult views that are open in this group viewer. */
	protected Vector openImages = new Vector();

	/** Holds the number of images that we currently have. */
	protected int imageCount = 0;

	/** Holds the width that we knew about last when we recalculated. */
	protected int lastKnownWidth = 0;

	/**
	 *  This is always set to the last value that was sent into setThumbnailSize(), and isn't
	 *  neceesssarily the same as the actual size that the thumbnails are rendered at.
	 */
	protected int thumbnailSize = 0;

	/** Is this a group that will allow addition of new images. */
	protected boolean addableGroup = false;

	/** Should we prompt on closable operations. */
	protected boolean changes = false;

	/** Has reordering been enabled for the current group */
	protected boolean dndOrderable = false;

	/** Our reference to the organizer object that needs to know about us. */
	protected GroupWorkspace main;

	/** Holds a reference to our parent window. */
	protected GroupWindow parentWindow;

	/** This is used to store the number of currently pending thumbnails to download at a time. */
	protected int loadingCount = 0;

	/** A panel used for internal layout purposes. */
	protected JPanel internalPanel;

	/** Vector of GroupThumbnail objects shown in this viewer. */
	protected Vector imagesInGroup = new Vector();

	/** Stores a reference to the label that we will display in order to simulate dragging. */
	protected JLabel dragLabel;

	/** Holds the last position of the mouse when we were dragging. */
	protected Point lastMousePosition;

	/** The view position computed by the autoscroller thread. */
	protected Point newViewPosition;

	/** Stores a reference to the last thumbnail that we were over during a drag. */
	protected GroupThumbnail hover = null;

	/** Set to true if we are in the middle of reordering. When true, the drop target will ignore any new drop events */
	protected boolean isReordering = false;

	/** Set to true if the view type supports or requires the Copy Link function */
	protected boolean isCopyLinkRequired = false;

	/** Stores a reference to the active vector of GroupThumbnails to pass to smart client. */
	protected Vector targetThumbnails = null;

	/**
	 *  This is the main constructor for this class.
	 *
	 *  @param  top       A pointer back to the GroupWorkspace that is managing this object
	 *  @param  parent    The group window that holds this viewer
	 *  @param  mgi       The multi group info that this viewer represents
	 */
	public GroupViewer(GroupWorkspace top, GroupWindow parent, MultiGroupInformation mgi)
	{
		// The scroll pane is built empty, and internalPanel is installed below as the viewport
		// view; every thumbnail goes into that panel, not into the scroll pane itself.
		super();

		multiGroupInfo = mgi;
		main = top;
		parentWindow = parent;

		// add in the keylistener
		main.getFrame().addKeyListener(this);

		// configure the look of the scroller
		setBorder(EMPTY_BORDER);

		// add in the internal panel
		internalPanel = new JPanel();
		DynamicGridLayout dynamicGridLayout =
			  new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H,
			  						CollectionConfiguration.GROUP_SPACING_V,
			  						CollectionConfiguration.GROUP_LEFT_INSET,
			  						CollectionConfiguration.GROUP_TOP_INSET);
		internalPanel.setLayout(dynamicGridLayout);

		internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		getViewport().setView(internalPanel);
		// Lays out the viewport once the view is set, so internalPanel has a size before the first
		// thumbnails arrive.
		getViewport().doLayout();

		// set the background color in case the images don't occupy the whole pane
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// create the label that we will use for drag feedback purposes
		dragLabel = new JLabel(GroupWorkspace.DRAG_ICON_OKAY);

		// add in the parent's mouse-motion listener
		addMouseMotionListener(main);

		// setup a listener to be notified of the mouse events
		addMouseListener(this);

		// mod the scrollbar speed
		getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		//
		// Inform the UIManager to enable window blitting
		//
		getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
	}

	/**
	 *  Call with a vector that represents the complete target for a required
	 *  thumbnail operation.
	 *
	 *  @param targets  The vector of targets that must be resolved.
	 */
	public void setTargetThumbnails(Vector targets)
	{
		// The vector is stored by reference, so later changes the caller makes to it are seen
		// here.
		targetThumbnails = targets;
	}

	public Vector getTargetThumbnails()
	{
		return(targetThumbnails);
	}

	/**
	 *  This will set the default thumbnail size for the images in this panel.  Please note that this
	 *  is just an index into the master size list, not the actual thumbnail size in pixels.
	 *
	 *  @param  size   The index organizing which list of size objects we want to retrieve images from
	 */
	public void setThumbnailSize(int size)
	{
		// assign the new size value
		thumbnailSize = size;
	}

	public int getThumbnailSize()
	{
		return(thumbnailSize);
	}

	/**
	 *  Gets the number of image thumbnails currently in the group viewer. This number is returned directly
	 *  from the component count of the internal panel.
	 */
	public int getThumbnailCount()
	{
		// This counts components in internalPanel, so it can differ from imageCount and from
		// imagesInGroup.size() whenever the panel and the vector drift apart.
		return (internalPanel.getComponentCount());
	}

	/**
	 *  Add the presentation (thumbnail) to this grouo based on the given ImageSeries object.
	 */
	public PresentationGroupThumbnail addPresentationThumbnail(ImageSeries img)
	{
		// create a new presentation presentation for this image data to insert
		PresentationGroupThumbnail newThumbnail = new PresentationGroupThumbnail(img, this);

		// add the thumbnail to the listing
		imagesInGroup.addElement(newThumbnail);
		// add the new presentation thumbnail to our panel
		internalPanel.add(newThumbnail);

		// check to see if that presentation thumbnail was selected
		if (parentWindow.selectionContains(newThumbnail))
		{
			// remove the selection
			parentWindow.removeSelection(newThumbnail);
			// re-add it (in case the actual instance is different, but registered by it's imageID which is equal)
			parentWindow.addSelection(newThumbnail);
			// select it
			newThumbnail.select(true);
		}

		// increase our image count
		imageCount++;

		// The panel is laid out before validate() so the new thumbnail already has a place in the
		// grid.
		refreshLayout();

		// must validate the new thumbblail otherwise, it cannot be queried for data raedy determination
		// and is given no rendering info i.e. zero get Height/Width
		newThumbnail.validate();


		// When called off the event thread, this blocks until the event queue has handled
		// everything queued up to now, including the layout work above, so the caller gets a
		// laid-out thumbnail. On the event thread, invokeAndWait would throw an error, which is
		// why the wait is skipped there.
		if (!SwingUtilities.isEventDispatchThread())
		{
			// wait for the event dispatch thread to process pending events
			Runnable r = new Runnable()
			{
				public void run()
				{
				}
			};

			try
			{
				// Failures such as an interruption are only logged, and the thumbnail is returned
				// anyway.
				SwingUtilities.invokeAndWait(r);
			}
			catch (Exception exc)
			{
				debugOut("Exception calling invokeAndWait(): " + exc);
			}
		}

		return (newThumbnail);
	}

	/************************************************************* ADD utilities */

	public GroupThumbnail addThumbnail(InsightSmartClientResults imgData)
	{
		// create a new Group Thumbnail for this image data to insert
		GroupThumbnail newThumbnail = null;

		// based on the imgData.mediaType, pick the placeholder image for the thumb
		if (imgData.mediaType == ImageFile.MEDIA_TYPE_VIDEO)
		{
			newThumbnail = new GroupThumbnail(imgData, InsightConstants.VIDEO_THUMB_IMAGE, this);
		}

		else if (imgData.mediaType == ImageFile.MEDIA_TYPE_AUDIO)
		{
			newThumbnail= new GroupThumbnail(imgData, InsightConstants.AUDIO_THUMB_IMAGE, this);
		}

		else if (imgData.mediaType == ImageFile.MEDIA_TYPE_QTVR)
		{
			newThumbnail = new GroupThumbnail(imgData, InsightConstants.QTVR_THUMB_IMAGE, this);
		}

		else if (imgData.mediaType == ImageFile.MEDIA_TYPE_MISC)
		{
			newThumbnail = new GroupThumbnail(imgData, InsightConstants.MISC_THUMB_IMAGE, this);
		}

		else
		{
			imgData.mediaType = ImageFile.MEDIA_TYPE_IMAGE;
			newThumbnail = new GroupThumbnail(imgData, InsightConstants.NO_IMAGE, this);
		}

		// position the thumb off the screen
		newThumbnail.setLocation(-1000, -1000);

		// addThumbnail the thumbnail to the listing
		imagesInGroup.addElement(newThumbnail);
		// addThumbnail the new thumbail to our panel
		internalPanel.add(newThumbnail);

		// check the selection state of the new thumbnail
		if (parentWindow.selectionContains(newThumbnail))
		{
			// remove the selection
			parentWindow.removeSelection(newThumbnail);
			// re-add it (in case the actual instance is different, but registered by it's imageID which is equal)
			parentWindow.addSelection(newThumbnail);
			// select it
			newThumbnail.select(true);
		}

		//
		// need to tally the number of all images in the group viewer to keep track of the images for loading
		//
		imageCount++;

		// validate the new thumbnail first thing so that it can be queried for image data ready
		// i.e. so it can be rendered.
		newThumbnail.validate();

		refreshLayout();

		return(newThumbnail);
	}

	/**
	 *  This convenience method is equivalent to executing:
	 *  <code>
	 *  <p>
	 *
	 *     addPreparedThumbnail(thumb, null, bLoadImage);
	 *  </code>
	 *
	 *  @param thumb  The GroupThumbnail to insert in the list that has already been prepared (i.e. image data, etc)
	 *  @param bLoadImage  If true, we will attempt to load the thumbnail images.
	 */
	public void addPreparedThumbnail(GroupThumbnail thumb, boolean bLoadImage)
	{
		addPreparedThumbnail(thumb, null, bLoadImage);
	}

	public void addPreparedThumbnail(GroupThumbnail thumb)
	{
		addPreparedThumbnail(thumb, null, false);
	}

	/**
	 *  This convenience method is equivalent to executing:
	 *  <code>
	 *  <p>
	 *
	 *     addPreparedThumbnail(thumb, afterThumb, false, -1);
	 *  </code>
	 *
	 *  @param thumb  The GroupThumbnail to insert in the list that has already been prepared (i.e. image data, etc)
	 *  @param afterThumb  The thumbnail to insert after, or null for none.
	 */
	public void addPreparedThumbnail(GroupThumbnail thumb, GroupThumbnail afterThumb)
	{
		addPreparedThumbnail(thumb, afterThumb, false, -1);
	}


	/**
	 *  This convenience method is equivalent to executing:
	 *  <code>
	 *  <p>
	 *
	 *     addPreparedThumbnail(thumb, afterThumb, bLoadImage, -1);
	 *  </code>
	 *
	 *  @param thumb  The GroupThumbnail to insert in the list that has already been prepared (i.e. image data, etc)
	 *  @param afterThumb  The thumbnail to insert after, or null for none.
	 *  @param bLoadImage  If true, we will attempt to load the thumbnail images.
	 */
	public void addPreparedThumbnail(GroupThumbnail thumb, GroupThumbnail afterThumb, boolean bLoadImage)
	{
		addPreparedThumbnail(thumb, afterThumb, bLoadImage, -1);
	}

	/**
	 *  Used when a GroupThumbnail comes to this viewer that was created externally. The method assumes
	 *  that all the necessary setup has been done for the thumbnail, and simply adds it to the displayable
	 *  area of the viewer.
	 *
	 *  If the position is -1, the thumbnail will be added on to the very end of the displayable elements.
	 *
	 *  @param thumbToAdd  The GroupThumbnail to insert in the list that has already been prepared (i.e. image data, etc)
	 *  @param afterThumb  The thumbnail to insert after, or null for none.
	 *  @param bLoadImage  If true, we will attempt to load the thumbnail images.
	 *  @param position The position at which to add the thumbnail (counting from 0), -1 for end
	 *  of list.
	 */
	public void addPreparedThumbnail(GroupThumbnail thumbToAdd, GroupThumbnail afterThumb, boolean bLoadImage, int position)
	{
		// afterThumb takes precedence over position; if afterThumb is not in imagesInGroup, the
		// position passed in is kept.
		int positionOfAfter;

		if (afterThumb != null)
		{
			positionOfAfter = imagesInGroup.indexOf(afterThumb);
			if (positionOfAfter > -1)
			{
				position = positionOfAfter + 1;
				//
				// If afterThumb was at the end of the list, then we want to make position == "end of list"
				//
				if (position >= imagesInGroup.size())
				{
					// -1 means append, both for the vector insert and for Container.add, which
					// treats -1 as "at the end".
					position = -1;
				}
			}
		}

		// snap the thumb into the iGV
		imagesInGroup.insertElementAt(thumbToAdd, position == -1 ? imagesInGroup.size() : position);
		// add the thumbnail to our panel
		internalPanel.add(thumbToAdd, position);
		// increase our thumbnail count
		imageCount++;

		if (bLoadImage)
		{
			// and rectify the canvas image load
			loadNextImage();
		}
	}


	/************************************************************* LOADING functions */

	/**
	 *  Gets the number of thumbnials that are currently queued up to be downloaded.
	 *
	 *  @return The count of GroupThumbnail objects awaiting download of images.
	 */
	public synchronized int getLoadingCount()
	{
		return(loadingCount);
	}

	/**
	 *  Starts loading the first thumbnail whose load has not yet been started.
	 */
	public synchronized void loadNextImage()
	{
		// Starts at most one new load per call, so the number of loads running grows by one each
		// time this is called. loadingCount is a counter only; nothing here stops it from growing
		// past any limit.
		GroupThumbnail gt = null;

		// loop through the images looking for what we need
		for (int i = 0; i < imagesInGroup.size(); i++)
		{
			gt = (GroupThumbnail) imagesInGroup.elementAt(i);

			// if the ith image is not yet in the loading queue, queue him up
			if (! gt.isLoadStarted())
			{
				// increase the loadingcount
				loadingCount++;

				// launch the thread to download the data
				gt.startLoading();
				return;
			}
		}
	}

	/**
	 *  Decrements the loading count once a thumbnail has finished loading.
	 */
	public synchronized void finishedLoadingImage()
	{
		// The count is clamped at zero, because stopLoadingImages resets it while loads that are
		// already running may still report that they finished.
		if (loadingCount>0)
		{
			loadingCount--;
		}
	}

	/**
	 *  This method will stop all image downloads that are currently in progress.
	 */
	public void stopLoadingImages()
	{
		// This is not synchronized, so the reset of loadingCount below can race with loadNextImage
		// and finishedLoadingImage.
		for (int i = 0; i < imagesInGroup.size(); i++)
		{
			// grab the next thumbnail
			GroupThumbnail gt = (GroupThumbnail) imagesInGroup.elementAt(i);

			// try and stop him
			gt.stopLoading();
		}

		// done, reset the counter
		loadingCount = 0;
	}

	/************************************************************* refresh layout utilities */

	/**
	 *  This method refreshes the layout of this viewer by asking the layout manager to reasses to
	 *  sizes of its components.
	 */
	public void refreshLayout()
	{
		SimpleComponent.refreshLayout(this);
	}

	/**
	 *  This method will return true if the image is shared.  Sharing is defined as being in use in another
	 *  window.  Any window only need have a reference to the image to qualify as sharing.
	 */
	protected boolean isImageShared(Image image)
	{
		// An image counts as shared only when the same Image instance is found (compared with ==)
		// in another group window or in an open presentation; equal image IDs alone are not
		// enough.
		GroupWindowManager manager = getParentWindow().getManager();
		Vector groupWindows = manager.getGroupWindows();

		for (int group = 0; group < groupWindows.size(); group++)
		{
			GroupWindow groupWindow = (GroupWindow) groupWindows.elementAt(group);
			// only matters if the window is different from the parentWindow
			if (groupWindow != getParentWindow())
			{
				// Only the elements currently shown in each other window are checked.
				for (int thumb = 0; thumb < groupWindow.getShownElements(); thumb++)
				{
					GroupThumbnail groupThumbnail = groupWindow.getElementAt(thumb);
					if (groupThumbnail.getImageObject() == image)
					{
						return(true);
					}
				}
			}
		}

		//
		// check presentation windows
		//
		if (InsightConstants.main.getMediaWorkspace() != null)
		{
			Vector presentations =
				((InsightMediaWorkspace) InsightConstants.main.getMediaWorkspace()).getOpenPresentations();

			for (int pres = 0; pres < presentations.size(); pres++)
			{
				Presentation presentation = (Presentation) presentations.elementAt(pres);
				// This local variable hides the field of the same name; it holds the presentation
				// viewer's thumbnails.
				Vector imagesInGroup = presentation.getViewer().getImagesInGroup();

				for (int thumb = 0; thumb < imagesInGroup.size(); thumb++)
				{
					PresentationThumbnail presentationThumbnail =
						(PresentationThumbnail) imagesInGroup.elementAt(thumb);
					if (presentationThumbnail.getImageObject() == image)
					{
						return(true);
					}
				}
			}
		}

		return(false);
	}


	/************************************************************* SUBTRACTION utilities */


	/**
	 *  Removes a thumbnail from this viewer given a reference to the GroupThumbnail object. This
	 *  method removes all associations indicating that this thumbnail is a selection, updates the
	 *  window status, flushes the image if it is no longer in use, and then finally repaints.
	 *
	 *  @param gt The GroupThumbnail instance to remove from the display.
	 */
	public synchronized void removeThumbnail(GroupThumbnail gt)
	{
		// The index has to be read before the thumbnail is removed, because reordering starts from
		// it. If gt is not in this viewer, the index is -1.
		int index = imagesInGroup.indexOf(gt);

		//
		// Remove the thumbnail from the cache vectors
		//
		internalPanel.remove(gt);
		imagesInGroup.removeElement(gt);

		//
		// also remove the selection
		//
		if (parentWindow.selectionContains(gt))
		{
			parentWindow.removeSelection(gt);
		}

		// Both counts are decremented even if gt was not found, so this must only be called with a
		// thumbnail that belongs to this viewer.
		imageCount--;
		parentWindow.setTotalElements(parentWindow.getTotalElements() - 1);

		//
		// To keep ORDER if in absolute order mode
		//
		reorderDeletedThumbnails(index);

		// ok, we now have changes
		parentWindow.setChanges(true);

		// reset the status text
		parentWindow.updateStatus();

		//
		// Dump the image from memory
		//
		if (gt.isSelected() == false)
		{

			if(isImageShared(gt.getImageObject()) == false)
			{
				gt.flush();
			}
			else
			{
				// the image is still in use elsewhere, so only remove our listeners
				gt.flushListeners();
			}

		}

		//
		// Potentially elevate DNDOrderability flag to TRUE (if it was false)
		//
		setDNDOrderable();

		//
		// Remove the trace of the thumbnail
		//
		refreshLayout();
		repaint();

	}

	/**
	 *  This method is used to perform a global wipe of all the GroupTumbnail objects that are
	 *  displayed in this viewer. Images that are neither selected nor shared are flushed from memory.
	 */
	public synchronized void removeAllThumbnails()
	{
		// stop all the downloads before changing the container elements
		stopLoadingImages();

		// remove all the components in the panel
		internalPanel.removeAll();

		// dump the painted elements
		repaint();

		// This loop runs after internalPanel.removeAll() but before imagesInGroup is cleared,
		// because imagesInGroup is the only place left that still lists the thumbnails. Unlike
		// removeThumbnail, shared images are skipped here entirely, and their listeners are not
		// flushed.
		for (int i = 0; i < imagesInGroup.size(); i++)
		{
			// flush all the images that are not selected and not used elsewhere
			GroupThumbnail gt = (GroupThumbnail) imagesInGroup.elementAt(i);

			if (! gt.isSelected())
			{
				if(isImageShared(gt.getImageObject()) == false)
				{
					gt.flush();
				}
			}
		}

		// clear the imagesInGroup Vector
		imagesInGroup.removeAllElements();

		// reset the internal count
		imageCount = 0;

		// re-assess if the group is or is not DND Orderable
		dndOrderable = getParentWindow().getMultiGroupInfo().getImageGroupFile().isAbsoluteOrdered();
	}

	/*************************************************************** query utilities */

	/**
	 *  Determines if the specified image is currently inside
	 *
	 *  @param  imageID      The imageID to check for
	 *  @return  True if the imageID is in, false otherwise
	 */
	public boolean contains(long imageID, CollectionKey key, boolean hasMultiview, boolean hasMultipage)
	{
		return(contains(imagesInGroup, imageID, key, hasMultiview, hasMultipage));
	}

	/**
	 *  Determines if the specified image is currently inside of the passed in vector.
	 *
	 *  @param  imageID      The imageID to check for
	 *  @return  True if the imageID is in, false otherwise
	 */
	public boolean contains(Vector thumbnails, long imageID, CollectionKey key, boolean hasMultiview, boolean hasMultipage)
	{
		// A null vector counts as empty. A match needs the same image ID, a collection key that
		// agrees, and the same multiview and multipage flags, so the same image can appear once as
		// a single image and once as part of a series.
		for (int i = 0; thumbnails != null && i < thumbnails.size(); i++)
		{
			GroupThumbnail gt = (GroupThumbnail) thumbnails.elementAt(i);

			if (imageID == gt.getImageID() &&
			    CollectionKeyDistributor.keysAgree(gt, key) &&
			    hasMultiview == gt.isMultiview() &&
			    hasMultipage == gt.isMultipage())
			{
				return (true);
			}
		}

		return (false);
	}

	/**************************************************************** SETTERS/GETTERS for the properties of the GroupViewer */

	/**
	 *  Sets the bounds of this viewer and refreshes the layout.
	 *
	 *  @param x The x-position of at which to position the viewer
	 *  @param y The y-position of at which to position the viewer
	 *  @param width The width of the component to set
	 *  @param height The height of the component to set
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		// Every resize lays the grid out again, so the number of columns follows the new width.
		super.setBounds(x, y, width, height);

		// the layout needs to be refreshed completely
		refreshLayout();
	}

	/**
	 *  Registers the thumbnail as a selection in the parent window.
	 *
	 *  @param thumbnail  The thumbnail that has been selected.
	 */
	public void thumbnailSelected(GroupThumbnail thumbnail)
	{
		if (thumbnail instanceof PresentationGroupThumbnail)
		{
			parentWindow.addPresentationSelection((PresentationGroupThumbnail)thumbnail);
		}
		else
		{
			parentWindow.addSelection(thumbnail);
		}
	}

	public void thumbnailDeselected(GroupThumbnail thumbnail)
	{
		if (thumbnail instanceof PresentationGroupThumbnail)
		{
			parentWindow.removePresentationSelection((PresentationGroupThumbnail)thumbnail);
		}
		else
		{
			parentWindow.removeSelection(thumbnail);
		}
	}

	/**
	 *  This method will return the vector of GroupThumbnail objects that are contained at this level
	 *  for this group.
	 *
	 *  @return The vector of GroupThumbnail objects in this group.
	 */
	public Vector getImagesInGroup()
	{
		return(imagesInGroup);
	}

	public boolean isAbsoluteOrdering()
	{
		// This throws a NullPointerException when the predominant group info is null;
		// setAbsoluteOrdering checks for null, but this method does not.
		return(getParentWindow().getPredominantGroupInfo().isAbsoluteOrdering());
	}

	/**
	 * The flag is written both to the predominant group info and to the image group file, each
	 * only if it exists, so ordering is recorded even when the group file has not been fully read.
	 */
	public void setAbsoluteOrdering(boolean isAbsolute)
	{
		// set the absolute ordering so that it can be derived correctly
		// even when the IGF has not been read in completely
		GroupWindow gw = getParentWindow();

		if (gw.getPredominantGroupInfo() != null)
		{
			getParentWindow().getPredominantGroupInfo().setAbsoluteOrdering(isAbsolute);
		}

		if (gw.getMultiGroupInfo().getImageGroupFile() != null)
		{
			getParentWindow().getMultiGroupInfo().getImageGroupFile().setAbsoluteOrdered(isAbsolute);
		}

		// Turning absolute ordering off starts the reorder thread, but that thread sends updates
		// only while absolute ordering is on, so in this case it just toggles the busy state.
		if (isAbsolute == false)
		{
			// recalculate all the sequence numbers of the thumbs in the GV and save the data
			updateThumbnailOrdering();
		}

		// and update the title
		getParentWindow().updateTitle();

	}

	public GroupWindow getParentWindow()
	{
		return(parentWindow);
	}

	/**
	 *  Gets the GroupThumbnail at the specified index position inside this GroupViewer.
	 *
	 *  @param  index  The position of the GroupThumbnail that we would like to retrieve
	 */
	public GroupThumbnail getImageAt(int index)
	{
		// Throws ArrayIndexOutOfBoundsException when the index is outside the vector.
		return (GroupThumbnail) imagesInGroup.elementAt(index);
	}

	/**
	 *  Gets the GroupThumbnail that has the specified imageID.  This must involve looping though
	 *  the internal contents of this viewer.
	 *
	 *  @param  imageID  The imageID of the GroupThumbnail that we would like to retrieve
	 *  @return    null, or the GroupThumbnail with the same ID as the parameter
	 */
	public GroupThumbnail getThumbnail(long imageID)
	{
		GroupThumbnail gt = null;

		for (int i = 0; i < imagesInGroup.size(); i++)
		{
			GroupThumbnail aThumb = (GroupThumbnail) imagesInGroup.elementAt(i);

			// Returns the first match on image ID alone, so when a multiview and a single version
			// of the same image are both present, whichever comes first is returned.
			if (imageID == aThumb.getImageID())
			{
				gt = aThumb;
				break;
			}
		}
		return (gt);
	}

	public GroupThumbnail getThumbnail(long imageID, boolean isMultiview)
	{
		GroupThumbnail gt = null;

		for (int i = 0; i < imagesInGroup.size(); i++)
		{
			GroupThumbnail aThumb = (GroupThumbnail) imagesInGroup.elementAt(i);

			if (isMultiview == aThumb.isMultiview() && imageID == aThumb.getImageID())
			{
				gt = aThumb;
				break;
			}
		}
		return (gt);
	}

	/**
	 *  Gets a vector of ALL the GroupThumbnails that are selected for this group viewer.
	 *
	 *  @return The selected images (GroupThumbnail objects) inside the current group viewer.
	 */
	public Vector getSelectedImages()
	{
		return(parentWindow.getSelectionVector());
	}

	public void resetSelectedImages()
	{
		Iterator iter = parentWindow.getSelectionVector().iterator();
		while (iter.hasNext())
		{
			GroupThumbnail thumb = (GroupThumbnail) iter.next();
			thumb.select(false);
		}
		// The false argument is passed along because each thumbnail has already been deselected
		// above.
		parentWindow.removeAllSelections(false);
	}



	/********************************************************************* MISCELLANEOUS / UTILITY METHODS */


	/**
	 *  Records the description of a mouse event if it differs from the previous one.
	 *
	 *  @param    s  The description of the mouse event.
	 */
	protected void mouseDebug(String s)
	{
		// Only the most recent event description is kept, in a static field shared by every
		// viewer; nothing else is done with it.
		if (! s.equals(lastMouseEvent))
		{
			lastMouseEvent = s;
		}
	}


	/***************************************************** BEGIN: LEGACY THUMBNAIL MOVEMENTS */

	/*
	 *   mouseDragged() : MouseInputListener implementation
	 *   ----------------------------------------------------
	 *   This method will fill a 'drag-vector' with movable 'drag-thumbnails'
	 *   and get ready to execute a drag event.
	 */

	int dragcounter = 0;
	/**
	 * Drag state is kept per viewer but is reset only when a new drag vector is assembled.
	 */
	Point initialPoint = null;
	boolean isCollGroup = false;

	public void mouseDragged(MouseEvent e)
	{
		mouseDebug("(mouse-drag)    " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		// drag if (something selected)
		if ((SwingUtilities.isLeftMouseButton(e)) && (parentWindow.isSelectionEmpty() == false))
		{
			// A drag vector is rebuilt whenever this viewer did not start the current one, or the
			// selection size has changed since; otherwise the drag label just follows the mouse.
			Vector select = parentWindow.getSelectionVector();

			// if we are on the initiating viewer, and there is a valid drag vector in memory
			// and the size of the drag vector matches the current panel selection
			if ((Insight.dragInitiator == this) && (Insight.isDragVectorUsed) &&
			    (Insight.dragVector.size() == select.size()))
			{
				// only position the drag label in manual ordering mode for non-collection groups
				if (!isCollGroup)
				{
					// Integer.MAX_VALUE as the page size stands for manual ordering mode; in any
					// other mode the label is not shown.
					if (getParentWindow().getPagePosition().getDefaultSize() == Integer.MAX_VALUE)
					{
						positionDragRectangle(e);
					}
				}
			}

			else
			{
				// refresh the drag vector
				Insight.dragVector.removeAllElements();
				Insight.isDragVectorUsed = false;

				debugOut("Assembling drag vector.");

				isCollGroup = getParentWindow().getMultiGroupInfo().isCollectionGroup();

				dragcounter = 0;
				initialPoint = e.getPoint();

				// add each of the thumbs the user has selected
				for (int i = 0; i < select.size(); i++)
				{
					// get the thumbnail in question and add a copy of it to the drag vector
					GroupThumbnail thisThumbnail = (GroupThumbnail) select.elementAt(i);

					// Every DraggableThumbnail wraps a selected thumbnail. The drag becomes active
					// only after at least one has been added.
					Insight.dragVector.addElement(new DraggableThumbnail(thisThumbnail));
					Insight.isDragVectorUsed = true;
					Insight.dragInitiator = this;
				}
			}
		}

		// add the drag icon to our glass pane
		main.add(main.dragIcon);
	}

	public void positionDragRectangle(MouseEvent e)
	{
		GroupWorkspace gw = getParentWindow().getGroupWorkspace();

		// determine the position for the drag icon
		lastMousePosition = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), this);

		// convert to position on internal panel (to deal with components that cover the panel)
		Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), internalPanel);

		// convert the point to the drag panel
		Point dp = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), gw.getGlassPanel());

		// start the dragging process
		if (gw.isDragging() == false)
		{
			// The first move of a drag starts the label and one autoscroller thread; that thread
			// exits on its own once the workspace stops dragging.
			gw.startDrag(dragLabel);
			dragLabel.setSize(dragLabel.getPreferredSize());

			// launch the autoscroller thread as well
			Thread threadAutoscroller = new Thread(this);
			threadAutoscroller.start();
		}

		// adjust the mouse position slightly
		dp.x += 2;
		// The label is offset from the cursor so that the cursor stays over the thumbnail beneath
		// it.
		dp.y += 12;

		// reposition the drag label
		dragLabel.setLocation(dp);
		dragLabel.repaint();

		Component c = internalPanel.getComponentAt(p);

		// check to see if we are over a GroupThumbnail component
		if (c instanceof GroupThumbnail)
		{
			boolean changed = false;
			GroupThumbnail pt = (GroupThumbnail) c;

			// determine if we were previous hovering over another thumb
			if ((hover != null) && (hover != pt))
			{
				// clear the border from the previous thumbnail
				hover.drawHover(false, false);
				changed = true;
			}

			// if we need to set the border
			// only go in here on a change
			if (changed || (hover == null))
			{
				// redraw the border and update
				hover = pt;
				hover.drawHover(true, true);
			}
		}
		else if (hover != null)
		{
			// we are no longer hovering over any thumbs...clear the previous border and reset
			hover.drawHover(false, false);
			hover = null;
		}
	}

	public void endDrag(MouseEvent e)
	{
		GroupWorkspace gw = getParentWindow().getGroupWorkspace();

		if (gw!=null)
		{
			// done with the drag, detecting if it was a valid drop

			if (gw.isDragging())
			{

				if (hover != null)
				{
					// remove the border from the previous thumbnail
					hover.drawHover(false);

					Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), internalPanel);


					// check to see if we are over a GroupThumbnail component
					Component c = internalPanel.getComponentAt(p);

					// The drop is accepted only if the mouse is released over the same thumbnail
					// that was last highlighted. The reorder itself runs on the viewer the mouse
					// last entered.
					if ((c instanceof GroupThumbnail) && (c == hover))
					{
						debugOut("Valid drop received, repositioning thumbnails.");

						// reposition the selection list
						Insight.lastEnteredViewer.reorderThumbnails(e);
					}

					else
					{
						debugOut("Cancelled drop received.");
					}
				}

				// nullify the hover
				hover = null;

				// get the active drag rectangle and inform it to drop the thumbnails
				gw.endDrag();
			}
		}
	}

	/*
	 *   mouseMoved() : MouseInputListener implementation
	 *   ----------------------------------------------------
	 *   This method will simple clear out the 'drag and drop vector' when a move
	 *   action is fired, but there isn't a drag actually in progress.
	 */
	public void mouseMoved(MouseEvent e)
	{
		mouseDebug("(mouse-move)    " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		// A plain move with a drag vector still held means a drag ended without a drop, so the
		// shared drag state is discarded.
		if (Insight.isDragVectorUsed == true)
		{
			Insight.dragVector.removeAllElements();
			Insight.isDragVectorUsed = false;
			main.remove(main.dragIcon);
		}
	}

	/*
	 *   mousePressed() : MouseListener implementation
	 *   ----------------------------------------------------
	 *   Shows the context menu when the right mouse button is pressed.
	 */
	public void mousePressed(MouseEvent e)
	{
		mouseDebug("(mouse-press)   " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		// continue if (we are not attempting reorder)
		if (isReordering == true)
		{
			return;
		}

		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
		{
			// if this window is not the active window, set it as such
			if (parentWindow.getManager().getActiveWindow() != parentWindow)
			{
				parentWindow.getManager().setActiveWindow(parentWindow);
			}

			// retrieve the context menu
			JPopupMenu contextMenu = getContextMenu();

			if (contextMenu != null)
			{
				// convert the mouse position to screen co-ordinates
				Point popupPoint = new Point(e.getX(), e.getY());
				SwingUtilities.convertPointToScreen(popupPoint, e.getComponent());

				// account for the overshoot of the popup menu outside the screen
				Dimension prefSize = contextMenu.getPreferredSize();
				Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

				// If the menu would run past the right or bottom edge of the screen, it is flipped
				// to open to the left of or above the cursor. For example, with a 1024 pixel wide
				// screen, a click at x = 950 and a 150 pixel wide menu, it opens at x = 800.
				if (popupPoint.x + prefSize.width > screenDim.width)
				{
					popupPoint.x -= prefSize.width;
				}

				// 27 pixels are reserved at the bottom of the screen so the entire popup is displayed
				if (popupPoint.y + prefSize.height > screenDim.height - 27)
				{
					popupPoint.y -= prefSize.height;
				}

				// popup the menu is correct components
				SwingUtilities.convertPointFromScreen(popupPoint, e.getComponent());
				contextMenu.show(e.getComponent(), popupPoint.x, popupPoint.y);
			}
		}
	}

	/*
	 *   mouseClicked() : MouseListener implementation
	 *   ----------------------------------------------------
	 */
	public void mouseClicked(MouseEvent e)
	{
		mouseDebug("(mouse-click)   " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		// ensure that we get selected as the active group window
		parentWindow.getManager().setActiveWindow(parentWindow);
	}


	/*
	 *   mouseExited() : MouseListener implementation
	 *   ----------------------------------------------------
	 */
	public void mouseExited(MouseEvent e)
	{
		mouseDebug("(mouse-exit)    " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		// On newer JVMs and on Macintosh, the drop happens in mouseReleased, so the drop target is
		// cleared when the mouse leaves. On older JVMs the drop happens in mouseEntered instead.
		if (InsightConstants.JVM_VERSION > 116 || InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			// the mouse has left this viewer, so it is no longer the drop target
			if (Insight.lastEnteredViewer == this)
			{
				Insight.lastEnteredViewer = null;
			}
		}
	}


	/*
	 *   mouseEntered() : MouseListener implementation
	 *   ----------------------------------------------------
	 */
	public void mouseEntered(MouseEvent e)
	{
		mouseDebug("(mouse-enter)   " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		// record this as the last viewer for dnd operations
		Insight.lastEnteredViewer = this;

		// if (drag vector is valid)...then place the thumbnails into the viewer
		if ((Insight.isDragVectorUsed) && (InsightConstants.JVM_VERSION <= 116) &&
			(!InsightConstants.EXECUTING_ON_MACINTOSH))
		{
				// On old non-Macintosh JVMs, simply entering another viewer while a drag is in
				// progress performs the drop.
				dropThumbnails();
		}
	}

	/**
	 *  Autoscroller: scrolls the viewport while a drag is in progress and the mouse is above or
	 *  below the visible area.
	 */
	public void run()
	{
		GroupWorkspace gw = getParentWindow().getGroupWorkspace();

		debugOut("Autoscroller thread starting.");

		// based on the position of the mouse, adjust the position of the internal container
		while ((gw != null) && (gw.isDragging()))
		{
			// get the current extent so that we know when to set
			Dimension extentSize = getViewport().getExtentSize();

			// get the current scroll position
			Point viewPosition = getViewport().getViewPosition();

			// assign the current values to the new position
			newViewPosition = new Point(viewPosition.x, viewPosition.y);

			// check the y values
			if (lastMousePosition.y > extentSize.height)
			{
				// adjust the values of the scroll position accordingly
				int difference = lastMousePosition.y - extentSize.height;
				// Below the viewport, the scroll step is half the overshoot. For example, 40
				// pixels below gives a step of 20, clamped so the view does not go past its bottom
				// edge.
				newViewPosition.y += difference / 2;

				// check to ensure that the newViewPosition is not beyond the bounds of the viewer
				if (newViewPosition.y + extentSize.height > getViewport().getViewSize().height)
				{
					newViewPosition.y = getViewport().getViewSize().height - extentSize.height;
				}
			}

			// check the y values of the mouse position (negative is always up (off the top))
			if (lastMousePosition.y < 0)
			{
				// adjust the values of the scroll position accordingly
				int difference = lastMousePosition.y / -2;
				// Above the viewport, the overshoot is halved twice. For example, 40 pixels above
				// gives a step of 40 / -2 = -20 and then -20 / 2 = -10, so the view moves up by
				// only 10, clamped at 0.
				newViewPosition.y -= difference / 2;

				// check to ensure that the newViewPosition is not beyond the bounds of the viewer
				if (newViewPosition.y < 0)
				{
					newViewPosition.y = 0;
				}
			}

			// newViewPosition is a field read later on the event thread, so a newer loop iteration
			// can replace it before the queued runnable runs.
			Runnable r = new Runnable()
				{
					public void run()
					{
						// reposition the viewport
						getViewport().setViewPosition(newViewPosition);

						// redo the drag images
						dragLabel.repaint();
					}
				};

			// hand off the real repositioning to the event dispatch thread
			SwingUtilities.invokeLater(r);

			// sleep a bit so we dont eat up all the cpu
			try
			{
				Thread.sleep(50);
			}

			catch (InterruptedException iexc)
			{
				// ignored
			}
		}
		debugOut("Autoscroller thread ending.");
	}

	/****************************************************** END: LEGACY THUMBNAIL MOVEMENTS */


	// *** CONTEXT MENU *** //

	protected JPopupMenu getContextMenu()
	{
		// create the menu and add ourself to its listener list
		JPopupMenu contextMenu = new JPopupMenu();
		// A new menu is built on every right click, so its item states always match the current
		// selection.
		contextMenu.addPopupMenuListener(this);

		// determine the text of the menu items
		String showAllText = "Show All";
		String showSelectedText = "Show Selected";
		String selectVisibleText = "Select Visible";
		String selectNoneText = "Select None";
		String copySelectedText = "Copy Selected";
		String deleteSelectedText = "Delete Selected";
		String pasteText = "Paste";
		String exportText = "Export Selected";
		String copyLinkText = null;
		String toggleDND = "";

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			showAllText =
				InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_SHOW_ALL"));
			showSelectedText = InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_SHOW_SELECTED"));
			selectVisibleText =
				InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_SELECT_VISIBLE"));
			selectNoneText =
				InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_SELECT_NONE"));
			copySelectedText =
				InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_COPY_SELECTED"));
			deleteSelectedText = InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_DELETE_SELECTED"));
			pasteText =
				InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_PASTE"));
			exportText = InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_EXPORT_SELECTED"));
			if (isCopyLinkRequired)
			{
				copyLinkText =
				InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_COPY_LINK"));
			}

			// The toggle text reflects the current mode: outside manual mode it offers to enable,
			// inside manual mode it offers to disable.
			if (getParentWindow().getPagePosition().getDefaultSize() != Integer.MAX_VALUE)
			{
				toggleDND = InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_TOGGLE_DND"));
			}
			else
			{
				toggleDND = InsightResourceBundleManager.constructFinalString(new KeyString("T_GW_CONTEXT_MENU_TOGGLE_DND_DIS"));
			}
		}
		else
		{
			showAllText = "Show All";
			showSelectedText = "Show Selected";
			selectVisibleText = "Select Visible";
			selectNoneText = "Select None";
			copySelectedText = "Copy Selected";
			deleteSelectedText = "Delete Selected";
			pasteText = "Paste";
			exportText = "Export Selected";

			if (isCopyLinkRequired)
			{
				copyLinkText = "Copy Link";
			}

			if (getParentWindow().getPagePosition().getDefaultSize() != Integer.MAX_VALUE)
			{
				toggleDND = "Enable Manual Ordering Mode";
			}
			else
			{
				toggleDND = "Disable Manual Ordering Mode";
			}
		}

		JMenuItem showAllItem =
			createThumbnailMenuItem(showAllText, "show-all", main.getGroupWorkspaceMenu());
		JMenuItem showSelectedItem =
			createThumbnailMenuItem(showSelectedText, "show-selected", main.getGroupWorkspaceMenu());
		JMenuItem selectVisibleItem = createThumbnailMenuItem(selectVisibleText, "select-visible", main.getGroupWorkspaceMenu());
		JMenuItem selectNoneItem =
			createThumbnailMenuItem(selectNoneText, "select-none", main.getGroupWorkspaceMenu());
		JMenuItem copySelectedItem = createThumbnailMenuItem(copySelectedText, "edit-copy", main.getGroupWorkspaceMenu());
		JMenuItem deleteSelectedItem = createThumbnailMenuItem(deleteSelectedText, "edit-delete", main.getGroupWorkspaceMenu());
		JMenuItem pasteItem = createThumbnailMenuItem(pasteText, "edit-paste", main.getGroupWorkspaceMenu());
		JMenuItem exportSelectedItem =
			createThumbnailMenuItem(exportText, "export-selected", main.getGroupWorkspaceMenu());
		JMenuItem copyLinkItem = null;
		if (isCopyLinkRequired)
		{
			// Copy Link is offered only when exactly one thumbnail is selected.
			copyLinkItem = (parentWindow.selectionSize() != 1) ? null :
				createThumbnailMenuItem(copyLinkText, "copy-link", main.getGroupWorkspaceMenu());
		}
		JMenuItem toggleItem = createThumbnailMenuItem(toggleDND, "swap-manual-mode", main.getGroupWorkspaceMenu());

		// if there are selections, then enable the copy, export and show selected items
		showSelectedItem.setEnabled(parentWindow.isSelectionEmpty() == false);

		copySelectedItem.setEnabled(parentWindow.isSelectionEmpty() == false);

		// Export is enabled either for a non-empty selection with export permission, or whenever
		// the image-type selection is not empty, with no permission check in that case.
		exportSelectedItem.setEnabled(
			(parentWindow.isSelectionEmpty() == false && parentWindow.hasExportSourcePermission()) ||
			parentWindow.isImageTypeSelectionEmpty() == false);
		deleteSelectedItem.setEnabled((parentWindow.isReadOnly() == false) && parentWindow.isSelectionEmpty() == false);
		pasteItem.setEnabled((parentWindow.isReadOnly() == false) && Insight.clipboard.isEmpty() == false);

		// add the items into the menu
		contextMenu.add(showAllItem);
		contextMenu.add(showSelectedItem);
		contextMenu.add(new JSeparator());
		contextMenu.add(selectVisibleItem);
		contextMenu.add(selectNoneItem);
		contextMenu.add(new JSeparator());
		contextMenu.add(copySelectedItem);
		contextMenu.add(deleteSelectedItem);
		contextMenu.add(pasteItem);
		if (copyLinkItem != null)
		{
			contextMenu.add(copyLinkItem);
		}
		contextMenu.add(new JSeparator());
		contextMenu.add(exportSelectedItem);

		//
		// Since image reordering does not really apply to collection groups we should not add the option to the menu.
		//
		isCollGroup = getParentWindow().getMultiGroupInfo().isCollectionGroup();

		// Collection groups never get the ordering toggle.
		if (!isCollGroup)
		{
			toggleItem.setEnabled(isDNDOrderable() && (parentWindow.isReadOnly() == false));
			contextMenu.add(toggleItem);
		}

		// return the menu
		return (contextMenu);
	}


	/** Creates a menu item with the given action command and listener */
	public JMenuItem createThumbnailMenuItem(String name, String command, ActionListener l)
	{
		return (createThumbnailMenuItem(name, null, command, l));
	}

	public JMenuItem createThumbnailMenuItem(String name, Icon icon, String command, ActionListener l)
	{
		JMenuItem menuItem;

		if (icon != null)
		{
			menuItem = new JMenuItem(name, icon);
		}
		else
		{
			menuItem = new JMenuItem(name);
		}

		menuItem.setActionCommand(command);
		menuItem.addActionListener(l);

		return (menuItem);
	}

	// *** IMPLEMENTATION FOR PopupMenuListener *** //

	/**
	 *  Called when the popup menu will become visible
	 * @param e PopupMenuEvent
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{}

	/**
	 *  Called when the popup menu will become invisible
	 * @param e PopupMenuEvent
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{}

	/**
	 *  Called when the popup menu has been canceled
	 * @param e PopupMenuEvent
	 */
	public void popupMenuCanceled(PopupMenuEvent e)
	{}

	int droppedThumbnailsSize = 0;

	public void dropThumbnails()
	{
		if (parentWindow.isReadOnly() == false && Insight.isDragVectorUsed && (Insight.dragInitiator != this))
		{
			// dropTargetIndex is the index of the last thumbnail before the paste. Thumbnails
			// after it are treated as new. With exactly one thumbnail (index 0), no drop target is
			// chosen, and that target is not used anyway.
			int dropTargetIndex = imagesInGroup.size() - 1;
			GroupThumbnail dropTarget = (dropTargetIndex > 0 ? (GroupThumbnail) imagesInGroup.elementAt(dropTargetIndex) : null);
			droppedThumbnailsSize = Insight.dragVector.size();
			// pasteThumbnails skips duplicates and may add extra multiview slides, so the tail of
			// the vector after dropTargetIndex is taken as the set of newly added thumbnails.
			pasteThumbnails(Insight.dragVector);


			// reset the absolute order for the ImageGroupFile if necessary
			if(getParentWindow().getMultiGroupInfo().getImageGroupFile() != null
				&& getParentWindow().getMultiGroupInfo().getImageGroupFile().isAbsoluteOrdered())
			{
				// For an empty viewer the index is -1, so the sublist starts at 0 and takes in
				// the first new thumbnail.
				reorderNewThumbnails(new Vector(
					imagesInGroup.subList(dropTargetIndex + 1, imagesInGroup.size())));
			}

			Insight.isDragVectorUsed = false;
			Insight.dragVector.removeAllElements();
			parentWindow.getManager().setActiveWindow(parentWindow);
			main.remove(main.dragIcon);
		}
	}

	public void reorderThumbnails(MouseEvent e)
	{
		if (!parentWindow.isReadOnly() && Insight.isDragVectorUsed && (Insight.dragInitiator == this))
		{
			Vector selected = getSelectedImages();
			// lastElement throws an exception if the selection is empty. The drop point is
			// converted from the component the event came from.
			GroupThumbnail firstSelected = (GroupThumbnail) selected.lastElement();
			GroupThumbnail targetThumb =
				getThumbAtPoint(SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), internalPanel));
			// Dropping onto one of the selected thumbnails does nothing, and the drag state is
			// kept.
			if (targetThumb != null && selected.indexOf(targetThumb) < 0)
			{
				if (isReordering == false)
				{
					reorderPastedThumbnails(targetThumb, selected);
				}
				Insight.isDragVectorUsed = false;
				Insight.dragVector.removeAllElements();
				parentWindow.getManager().setActiveWindow(parentWindow);
				main.remove(main.dragIcon);
			}
		}
	}

	public void reorderPastedThumbnails(GroupThumbnail prevThumb, Vector selectedThumbs)
	{
		// remove the selected thumbs and reinsert them next to the target thumb

		if (parentWindow.isReadOnly() == false)
		{
			// isReordering is cleared only by the GroupReorder thread started from
			// updateThumbnailOrdering. It blocks context menus and further reorders until the
			// server update finishes.
			isReordering = true;
			int targetIndex = prevThumb != null ? imagesInGroup.indexOf(prevThumb) : 0;
			// The selection is removed from last to first so the indexes still to be removed do
			// not shift.
			int selectedIndex = imagesInGroup.indexOf(selectedThumbs.lastElement());

			for (ListIterator iter = selectedThumbs.listIterator(selectedThumbs.size()); iter.hasPrevious(); )
			{
				GroupThumbnail gt = (GroupThumbnail) iter.previous();
				internalPanel.remove(gt);
				imagesInGroup.remove(gt);
			}

			int insertIndex = -1;
			if (prevThumb != null)
			{
				// When moving backwards, the selection is inserted before the target; when moving
				// forwards, after it. For example, taking the selection at index 5 and dropping it
				// on index 2 inserts at 2.
				insertIndex =
					targetIndex < selectedIndex ? imagesInGroup.indexOf(prevThumb) :
					imagesInGroup.indexOf(prevThumb) + 1;
			}

			for (ListIterator iter = selectedThumbs.listIterator(); iter.hasNext(); )
			{
				GroupThumbnail gt = (GroupThumbnail) iter.next();
				// The first thumbnail uses the computed index. Each one after it is inserted right
				// after the one placed before it, so the block keeps its order.
				addPreparedThumbnail(gt, (insertIndex == -1 ? prevThumb : null), true, insertIndex);

				// reset params
				prevThumb = gt;
				insertIndex = -1;
			}
		}

		// remove all the selections since they have moved at this point
		resetSelectedImages();

		// the modifications we are making to the group now put us into absolute ordering
		setAbsoluteOrdering(true);

		ImageGroupFile igf = parentWindow.getMultiGroupInfo().getImageGroupFile();
		if (igf != null)
		{
			// ensure that the IGF is marked as an ordered file
			igf.setAbsoluteOrdered(true);

			// go through the IIG vector and update the order value based on the index in
			// the viewer's vector (which is now in order)
			Vector iigVect = (Vector) igf.getImagesInGroup().clone();

			// the IIG objects will be added back in the new order
			igf.getImagesInGroup().clear();

			// reset the order number sequence
			int index = 0;

			// run through the viewer's thumbnails, re-adding the matching IIG objects in order
			for (Iterator iter = getImagesInGroup().iterator(); iter.hasNext(); )
			{
				GroupThumbnail thumb = (GroupThumbnail) iter.next();

				// search for the IIG object in the IIG vector
				for (int ix = 0; ix < iigVect.size(); ix++)
				{

					ImageInGroup iig = (ImageInGroup) iigVect.elementAt(ix);

					if (thumb.getImageID() == iig.getImageID())
					{
						iigVect.remove(ix);

						igf.addImage(iig);

						// increment the index and assign up
						index++;
						iig.setAbsoluteOrder(index);

						break;
					}
				}
			}
		}



		updateThumbnailOrdering();

		refreshLayout();
		repaint();
		parentWindow.setChanges(true);
		parentWindow.getMultiGroupInfo().clearThumbnailDistributions();
		parentWindow.updateStatus();
		Repainter.repaintImmediately();
	}

	public void reorderDeletedThumbnails(int deleteIndex)
	{
		// the index of the deleted thumbnail is the starting point for reordering
		updateThumbnailOrdering(deleteIndex);
	}

	public void reorderNewThumbnails(Vector newThumbnails)
	{
		Iterator iter = newThumbnails.iterator();
		Vector iigVect = parentWindow.getMultiGroupInfo().getImageGroupFile().getImagesInGroup();
		// Appended entries are numbered from the current size plus 1. For example, with 7 entries
		// already present, the new ones get 8, 9 and so on.
		int igfIndex = iigVect.size();

		while (iter.hasNext())
		{
			GroupThumbnail thumb = (GroupThumbnail) iter.next();
			long objectID = thumb.getObjectID();
			long imageID = thumb.getImageID();
			igfIndex++;

			// wrap in a IIG object and append it to the group file
			ImageInGroup iig = new ImageInGroup(objectID, imageID, false, igfIndex, thumb, new Vector());
			iigVect.add(iig);
		}

		updateThumbnailOrdering();

		refreshLayout();
		repaint();
		parentWindow.setChanges(true);
		parentWindow.getMultiGroupInfo().clearThumbnailDistributions();
		parentWindow.updateStatus();
		Repainter.repaintImmediately();
	}

	private GroupThumbnail getThumbAtPoint(Point dropPosition)
	{
		for (Iterator iter = imagesInGroup.iterator(); iter.hasNext(); )
		{
			GroupThumbnail thumb = (GroupThumbnail) iter.next();
			if (thumb.getBounds().contains(dropPosition.x, dropPosition.y))
			{
				return (thumb);
			}
		}
		return (null);
	}

	public void updateThumbnailOrdering()
	{
		updateThumbnailOrdering(0);
	}

	public void updateThumbnailOrdering(int startFrm)
	{
		// Each call starts its own thread. The threads take the viewer lock one at a time, so they
		// run in turn, and the order in which they start is not guaranteed.
		GroupReorder runAddImage = new GroupReorder(startFrm);
		Thread addImageThread = new Thread(runAddImage);
		addImageThread.start();
	}

	private class GroupReorder
		implements Runnable
	{
		int start = 0;

		GroupReorder()
		{
			this(0);
		}
		GroupReorder(int startFrm)
		{
			this.start = startFrm;
		}

		public void run()
		{
			// The lock is the viewer itself, so add, remove and load methods that are synchronized
			// wait until the server round trip finishes.
			synchronized(GroupViewer.this)
			{
				doUpdate();
			}
		}

		public void doUpdate()
		{

			InsightSmartClient isc = null;
			boolean reordered = false;

			try
			{
				parentWindow.setIsBusy(true);
				parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
				if (isc.areConnectionsGood() == false)
				{
					// When connections fail, nothing is sent. The finally block still clears the
					// busy state.
					return;
				}

				HashMap byCollection = new HashMap();

				boolean	isAbsOrdered = isAbsoluteOrdering();

				if(isAbsOrdered)
				{
					// Each thumbnail from start onward is grouped by collection key. The first
					// element of each group is the key, followed by {imageID, position} pairs
					// where position is 1-based. For example, index 0 is sent as position 1.
					for(int ix = start; ix < imagesInGroup.size(); ix++)
					{
						GroupThumbnail thumb = (GroupThumbnail)imagesInGroup.get(ix);

						CollectionKey key =
						  new CollectionKeyWrapper(thumb.getInstitutionID(), thumb.getCollectionID(), thumb.getVCID());

						Vector collVect = (Vector)byCollection.get(key.toKeyString());

						if(collVect == null)
						{
							byCollection.put(key.toKeyString(), collVect = new Vector());
							collVect.add(key);
						}

						collVect.add( new Long[] {new Long(thumb.getImageID()) , new Long(ix+1)} );
					}
				}

				for( Iterator iter = byCollection.values().iterator(); iter.hasNext(); )
				{
					Vector reordersForCollection = (Vector)iter.next();

					// there is no reason to send across reorder information for vectors
					// with only a collection key
					if(reordersForCollection.size() > 1)
					{
						// The key is removed so that only the position pairs reach the server.
						// This changes the vector held in the map.
						CollectionKey key = (CollectionKey)reordersForCollection.remove(0);
						GroupInformation info = multiGroupInfo.getGroupInfo(key);
						reordered = isc.reorderGroupImages(key, info.getGroupID(), true, reordersForCollection);
					}
				}

				return;
			}
			catch (Exception exc)
			{
				debugOut("Exception in updateThumbnailOrdering():\n" + InsightUtilities.getStackTrace(exc), Debug.HIGH);
			}
			finally
			{
				if (isc != null)
				{
					isc.closeConnections();
				}
				// This finally block is the only place that clears isReordering, and it runs even
				// when the method returns early.
				isReordering = false;
				parentWindow.setIsBusy(false);
				parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				debugOut("Reordering thread completed.");
			}

		}
	}

	/**
	 * This method is used to attach the vector passed in to this GUI and to add the images
	 * to the group on the server.
	 *
	 * @param selectedThumbs The vector of DraggableThumbnails to attach to the GUI
	 *
	 **/
	public void pasteThumbnails(Vector selectedThumbs)
	{
		if (parentWindow.isReadOnly() == false)
		{
			//
			// Keep track of which media types have been added
			//
			boolean audioAdded = false;
			boolean videoAdded = false;
			boolean qtvrAdded = false;
			boolean mviAdded = false;
			boolean miscAdded = false;
			boolean mpdAdded = false;
			boolean bNeedToLoadImage = false;

			parentWindow.setIsBusy(true);

			InsightSmartClient isc = null;
			// The distributor groups the new images by collection so that addImages can send one
			// batch for each.
			final CollectionKeyDistributor distributor = new CollectionKeyDistributor();

			// the slides of a multiview series that were not dragged along have to be generated
			// manually so that they are added together with the selected slides.
			for (int i = 0, size = selectedThumbs.size(); i < size; i++)
			{
				// get the thumb from the vector
				DraggableThumbnail newThumb = (DraggableThumbnail) selectedThumbs.elementAt(i);
				MultiviewImageSeries theSeries = null;

				// Missing series are looked up first in the origin group's file, then on the
				// server. A series found on the server is cached back in the origin file.
				if (newThumb.hasMultiview)
				{
					// check if there is an mvi series for this slide in the origin group's IGF
					theSeries = newThumb.gw.getMultiGroupInfo().getImageGroupFile()
						.getMultiviewImage(newThumb.originGroupID, newThumb.objectID, newThumb.imageID, newThumb);

					if (theSeries == null)
					{
						if (isc == null)
						{
							isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
						}

						theSeries =
							isc.getMultiviewImage(newThumb.originGroupID, newThumb.imageID, newThumb);

						// check to see if we got a series back
						if (theSeries != null)
						{
							// save this mvi series in the origin group's IGF
							newThumb.gw.getMultiGroupInfo().getImageGroupFile().addMultiviewImage(theSeries);
						}
					}
				}


				//
				// Now, if this thumb has a multiview and we have a valid series
				//
				if (newThumb.hasMultiview && theSeries != null)
				{
					// use the series to identify the missing slides in the set and
					// add in the ones that are found in the other GroupViewer
					GroupViewer originGroupViewer = newThumb.gw.getGroupViewer();

					// clone the series for our own use
					theSeries = (MultiviewImageSeries) theSeries.clone();

					Vector theSlides = theSeries.getSlides();
					Vector slidesToGenerate = new Vector();

					// search for the thumbnail in the origin viewer, if found, keep the ref
					// if not found put it on the list of things to generate.
					for (int j = 0; j < theSlides.size(); j++)
					{
						// get the slide from the vector
						MultiviewImageSlide slide = (MultiviewImageSlide) theSlides.elementAt(j);

						// search for the slide in the source viewer (by imageID)
						GroupThumbnail thumbToAdd = originGroupViewer.getThumbnail(slide.getImageID(), false);

						DraggableThumbnail draggableThumbToAdd = null;

						// The sibling slide's load is stopped before it is wrapped for pasting.
						if(thumbToAdd != null)
						{
							thumbToAdd.stopLoading();
							draggableThumbToAdd = new DraggableThumbnail(thumbToAdd);
						}
						else
						{
							slidesToGenerate.addElement(slide);
						}

						// Slides not already in the drag vector are appended, so the outer loop,
						// whose size was fixed at the start, does not process those new entries.
						if (thumbToAdd != null && selectedThumbs.contains(thumbToAdd) == false)
						{
							// add the new drag thumbnail to the vector being pasted
							selectedThumbs.addElement(draggableThumbToAdd);
						}
					}

					debugOut("Number of slides that must be specifically retrieved: " + slidesToGenerate.size());

					// request the slides that do not have a corresponding thumbnail in the
					// origin viewer in a single call
					if (slidesToGenerate.size() > 0)
					{
						bNeedToLoadImage = true;
						Vector tallyMarks = new Vector();

						for (int j = 0; j < slidesToGenerate.size(); j++)
						{
							// get the Slide object from the vector
							MultiviewImageSlide slide = (MultiviewImageSlide) slidesToGenerate.elementAt(j);

							// construct the thumbtally argument
							ThumbnailTallyMark tallyMark =
								new ThumbnailTallyMark("", new ObjectKeyWrapper(slide.getObjectID(),
								slide.getImageID(),
								false, false, slide));

							// add it to the list
							tallyMarks.addElement(tallyMark);
						}

						if (isc == null)
						{
							isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
						}

						// hit the smart client to get the missing slides from this set
						InsightSmartClientResults[] results = isc.getSpecifiedThumbnails(tallyMarks,
							newThumb.gw.getMultiGroupInfo().getGroupInfos(), parentWindow.informationFields);

						DraggableThumbnail draggableThumbToAdd = null;

						// An empty result just logs; those slides are left out of the paste.
						if(0 == results.length)
						{
							debugOut("No results returned!");
						}

						for (int k = 0; k < results.length; k++)
						{
							InsightSmartClientResults thisISCR = results[k];

							// if a slide is valid
							if ((thisISCR.hasMviSeries == false))
							{
								// generate a group thumb based on the slide and add it to the vector being pasted
								GroupThumbnail thumbToAdd = new GroupThumbnail(thisISCR, InsightConstants.NO_IMAGE, this);
								thumbToAdd.institutionID = theSeries.getInstitutionID();
								thumbToAdd.collectionID = theSeries.getCollectionID();
								thumbToAdd.vcID = theSeries.getVCID();
								draggableThumbToAdd = new DraggableThumbnail(thumbToAdd);

								// contains() compares against DraggableThumbnail entries, so
								// passing a GroupThumbnail probably never matches, and every
								// generated slide is appended.
								if (thumbToAdd != null && selectedThumbs.contains(thumbToAdd) == false)
								{
									selectedThumbs.addElement(draggableThumbToAdd);
								}
							}
						}
					}
				}
			}

			boolean smartClientErrorOnGroupLoad = false;

			if (isc != null)
			{
				// The error state is recorded before closing so that setDNDOrderable is skipped
				// after a partial failure.
				smartClientErrorOnGroupLoad = isc.getFailedConnections().size() > 0;
				isc.closeConnections();
			}

			Vector newGTs = new Vector();

			// loop through the selected thumbnails and create the group thumbnails to add
			outer:
			for (int i = 0; i < selectedThumbs.size(); i++)
			{
				DraggableThumbnail newThumb = (DraggableThumbnail) selectedThumbs.elementAt(i);

				// get the thumb's mvi series, if applicable
				MultiviewImageSeries mviSeries = null;

				if (newThumb.hasMultiview)
				{
					mviSeries = newThumb.gw.getMultiGroupInfo().getImageGroupFile()
						.getMultiviewImage(newThumb.originGroupID, newThumb.objectID, newThumb.imageID, newThumb);
				}

				MultipageDocumentSeries mpdSeries = null;

				if (newThumb.hasMultipage)
				{
					mpdSeries = newThumb.gw.getMultiGroupInfo().getImageGroupFile()
						.getMultipageDocument(newThumb.objectID, newThumb.imageID, newThumb);
				}

				// check to see if this viewer already contains a group thumb with the same image as the new one
				if ((contains(newThumb.imageID, newThumb, newThumb.hasMultiview, newThumb.hasMultipage) == false) && (contains(newGTs, newThumb.imageID, newThumb, newThumb.hasMultiview, newThumb.hasMultipage) == false))
				{
					// a multiview thumbnail is only added if its mvi series is known
					if (newThumb.hasMultiview && mviSeries == null)
					{
						continue outer;
					}

					//
					// Add the thumbnail to the Distribution so we have a single image ID/ModeTag distribution
					//
					ImageToProcess itp = new ImageToProcess(newThumb, parentWindow.getGroupID(newThumb),
															  newThumb.objectID, newThumb.imageID, newThumb.hasMultiview,
															  newThumb.hasMultipage, true);

					distributor.addCollectionKey( itp );

					GroupThumbnail newGT = new GroupThumbnail(newThumb, this);

					if (newThumb.hasMultiview)
					{
						// clone() is called before the null check, so that check never catches a
						// missing series.
						mviSeries = (MultiviewImageSeries) mviSeries.clone();
						if (mviSeries != null)
						{
							mviSeries.setGroupID(itp.groupID);

							// add the mvi series to the igf of this group
							parentWindow.getMultiGroupInfo().getImageGroupFile().addMultiviewImage(mviSeries);
							newGT.multiview(true);
						}
						else
						{
							debugOut(
								"pasteThumbnails(): Group " + itp.groupID +
								": Unable to retrieve mvi series for image " +
								newThumb.imageID + ".");
						}
					}
					else if (newThumb.hasMultipage)
					{
						if (mpdSeries != null)
						{
							parentWindow.getMultiGroupInfo().getImageGroupFile().addMultipageDocument(mpdSeries);
						}
						newGT.multipage(true);
					}

					newGTs.add(newGT);
				}
			}

			// The server add runs on a separate thread, and the busy flag is cleared there. The
			// thumbnails are added to the viewer straight away, without waiting for the server.
			if (distributor.getDistribution().isEmpty() == false)
			{
				// launch the thread to add the images on the server
				Runnable runAddImage = new Runnable()
				{
					public void run()
					{
						try
						{
							// our reference for vectors to remove caches on
							Vector groupThumbCachesToRemove = new Vector();

							InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
							Vector addedImages = isc.addImages(distributor.getDistribution());
							isc.closeConnections();
							// Busy is cleared before caches are invalidated.
							parentWindow.setIsBusy(false);

							// now go through and remove GroupInfo thumbnail caches as necessary
							for (int i = 0; i < addedImages.size(); i++)
							{
								Vector images = (Vector) addedImages.elementAt(i);
								boolean addedGroupInfo = false;

								for (int j = 0; j < images.size(); j++)
								{
									ImageToProcess itp = (ImageToProcess) images.elementAt(j);

									// For each batch, only the first successful image's group info
									// is collected; that is enough to invalidate the thumbnail
									// cache of that group.
									if (itp.success) //select the first successful image for this group
									{
										if (!addedGroupInfo)
										{
											// find the group info that matches this image
											GroupInformation gi = parentWindow.getMultiGroupInfo().getGroupInfo(itp);

											if (gi != null)
											{
												groupThumbCachesToRemove.addElement(gi);
												addedGroupInfo = true;
												break;
											}

										}

									}

								}

							}
							MultiGroupInformation.removeThumbnailCaches(groupThumbCachesToRemove);
						}
						catch (Exception e)
						{
							debugOut("Exception in pasteThumbnails():\n" + InsightUtilities.getStackTrace(e), Debug.HIGH);
							parentWindow.setIsBusy(false);
							// the images were not stored on the server, so the user is told
							GroupWorkspace gw = parentWindow.getGroupWorkspace();
							gw.showMessage(e.toString(), "Adding images failed.", gw.createSmallSubMenuButton("okay", "cancel"));
						}

					}
				};

				Thread addImageThread = new Thread(runAddImage);
				addImageThread.start();
			}
			else
			{
				parentWindow.setIsBusy(false);
			}

			// now add the new GroupThumbnails to this viewer
			for (int i = 0; newGTs != null && i < newGTs.size(); i++)
			{
				GroupThumbnail newGT = (GroupThumbnail) newGTs.elementAt(i);
				// Images load right away when slides had to be fetched, or when a thumbnail has
				// only the placeholder.
				addPreparedThumbnail(newGT,bNeedToLoadImage || newGT.getThumbnailImage() == InsightConstants.NO_IMAGE);

				// mark the media types that were added

				if (audioAdded == false) {audioAdded = newGT.getMediaType() == ImageFile.MEDIA_TYPE_AUDIO;}

				if (videoAdded == false) {videoAdded = newGT.getMediaType() == ImageFile.MEDIA_TYPE_VIDEO;}

				if (qtvrAdded == false) {qtvrAdded = newGT.getMediaType() == ImageFile.MEDIA_TYPE_QTVR;}

				if (miscAdded == false) {miscAdded = newGT.getMediaType() == ImageFile.MEDIA_TYPE_MISC;}

				if (mviAdded == false) {mviAdded = newGT.isMultiview();}

				if (mpdAdded == false) {mpdAdded = newGT.isMultipage();}

				//
				// complete the transaction with the proper counts
				//
				parentWindow.setTotalElements(parentWindow.getTotalElements()+1);

				parentWindow.setChanges(true);

				//
				// iterate the caches to remove temporary caches
				//
				parentWindow.getMultiGroupInfo().clearThumbnailDistributions();

				//
				// reset the status text
				//
				parentWindow.updateStatus();

				// we like to keep repainting the image so the user can see it update
				Repainter.repaintImmediately();
			}

			// update the mode surrogate booleans
			if (audioAdded) {parentWindow.setContainsAudio(true);}

			if (videoAdded) {parentWindow.setContainsVideo(true);}

			if (qtvrAdded) {parentWindow.setContainsQtvr(true);}

			if (miscAdded) {parentWindow.setContainsMisc(true);}

			if (mviAdded) {parentWindow.setHasMultiviewImages(true);}

			if (mpdAdded) {parentWindow.setHasMultipageDocuments(true);}

			if (!smartClientErrorOnGroupLoad)
			{
				setDNDOrderable();
			}

			parentWindow.refreshTitleBar();

			if (parentWindow.getPagePosition().getDefaultSize() != Integer.MAX_VALUE)
			{
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		mouseDebug("(mouse-release) " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		// Only the viewer that started the drag removes the icon.
		if (Insight.isDragVectorUsed && Insight.dragInitiator == this)
		{
			main.remove(main.dragIcon);
			main.repaint();
			repaint();
		}

		if (InsightConstants.JVM_VERSION > 116 || InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			if(Insight.lastEnteredViewer != null)
			{
				// A release over another viewer drops into it; a release on the viewer that
				// started the drag reorders, but only in DND-orderable mode.
				if(Insight.lastEnteredViewer != Insight.dragInitiator)
				{
					Insight.lastEnteredViewer.dropThumbnails();
				}
				else if(dndOrderable)
				{
					// reposition the selection list
					endDrag(e);
				}
			}
		}
	}

	/**
	 *  This method is used to set the state of the repositioning capability.  Its purpose is to tell
	 *  the drag and drop code that it is possible to drag and drop thumnails on the viewer.
	 */
	public void setDNDOrderable()
	{
		setDNDOrderable(parentWindow.getPagePosition().getDefaultSize() == Integer.MAX_VALUE);
	}

	void setDNDOrderable(boolean canManuallyOrder)
	{
		// Manual ordering needs both manual page mode and a server version check that passes.
		dndOrderable = (canManuallyOrder && isDNDOrderable());

		// call the window to adjust its decoration to reflect the orderability
		getParentWindow().setDNDOrderingDecoration();
	}

	public boolean isDNDOrderable()
	{
		// the group is orderable only if it has thumbnails and every thumbnail's
		// collection server is at least version 5.0.0
		Iterator iter = imagesInGroup.iterator();

		// The version check is made against 5.0.0, with the third argument as given. Any thumbnail
		// below it disables ordering, and an empty viewer is never orderable.
		InsightVersion checkVer = new InsightVersion(5,0,0);
		boolean atLeastOne = false;

		while (iter.hasNext())
		{
			GroupThumbnail iig = (GroupThumbnail)iter.next();

			TrinityCollectionInfo iigTCI = CollectionConfiguration.getSelectedTCI(iig);

			atLeastOne = true;

			if(InsightVersion.compareVersions(iigTCI.getServerVersion(), checkVer, 7) == false)
			{
				return(false);
			}
		}
		return (true && atLeastOne);
	}


	/** Not used. */
	public void keyPressed(KeyEvent e)
	{
	}

	/** Not used. Look in the AWT docs for further information. */
	public void keyReleased(KeyEvent e)
	{
	}

	/** Not used. Look in the AWT docs for further information. */
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Scrolls the view down by 10 pixels, without going past the end of the view.
	 **/
	public void nudgeDown()
	{
		JViewport theViewport = getViewport();
		Point oldPoint = theViewport.getViewPosition();
		int yAdjustment = oldPoint.y+10;
		// maxY is the lowest allowed view position. For example, a 900 pixel view in a 300 pixel
		// viewport allows 600. If the view is shorter than the viewport this becomes negative, and
		// the view is set to that negative position.
		int maxY = theViewport.getViewSize().height - theViewport.getExtentSize().height;
		if (yAdjustment > maxY)
		{
			yAdjustment = maxY;
		}
		Point newPoint = new Point(oldPoint.x, yAdjustment);
		theViewport.setViewPosition(newPoint);
	}

	/**
	 * Scrolls the view up by 10 pixels, without going past the top of the view.
	 **/
	public void nudgeUp()
	{
		JViewport theViewport = getViewport();
		Point oldPoint = theViewport.getViewPosition();
		int yAdjustment = oldPoint.y-10;
		if (yAdjustment < 0)
		{
			yAdjustment = 0;
		}
		Point newPoint = new Point(oldPoint.x, yAdjustment);
		theViewport.setViewPosition(newPoint);
	}
}
