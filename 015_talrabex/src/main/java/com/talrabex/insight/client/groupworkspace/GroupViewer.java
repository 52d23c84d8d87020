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
 * Thumbnail viewer to support a given group window.  It houses all the images in a given
 * image group.
**/

public class GroupViewer extends JScrollPane
	implements MouseListener, MouseMotionListener, KeyListener, SerialLoader,
				PopupMenuListener, Runnable
{
    /** Specifies an empty, 0 thickness border. */
    public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
    protected static String lastMouseEvent = "";

	protected MultiGroupInformation multiGroupInfo;

	protected Vector openImages = new Vector();
	protected int imageCount = 0;
	protected int lastKnownWidth = 0;
	protected int thumbnailSize = 0;
	protected boolean addableGroup = false;
	protected boolean changes = false;
    protected boolean dndOrderable = false;
	protected GroupWorkspace main = null;
	protected GroupWindow parentWindow = null;
	protected int loadingCount = 0;

	protected JPanel internalPanel;
	protected Vector imagesInGroup = new Vector();
	protected JLabel dragLabel;

	/** The GroupThumbnail the user is currently dragging over, if a drag is in progress. */
	protected GroupThumbnail hover = null;

	/** Set to true if currently in the process of reordering. */
	protected boolean isReordering = false;

    /** Used with the right mouse button popup menu. */
    protected boolean isCopyLinkRequired = false;

	/**
	 *  The list of predetermined thumbnails to be re-ordered.
	 **/
	protected Vector targetThumbnails = null;

	/** Creates a blank viewer for use with the given window. */
	public GroupViewer(GroupWorkspace main, GroupWindow parentWindow,
			MultiGroupInformation multiGroupInfo)
	{
        this.multiGroupInfo = multiGroupInfo;
		this.main = main;
		this.parentWindow = parentWindow;
		this.main.getFrame().addKeyListener(this);

		setBorder(EMPTY_BORDER);

		internalPanel = new JPanel();
		DynamicGridLayout layout = new DynamicGridLayout(CollectionConfiguration.GROUP_SPACING_H,
									CollectionConfiguration.GROUP_SPACING_V,
									CollectionConfiguration.GROUP_LEFT_INSET,
									CollectionConfiguration.GROUP_TOP_INSET);

		internalPanel.setLayout(layout);
		internalPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		getViewport().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		getViewport().setView(internalPanel);
		getViewport().doLayout();

		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		dragLabel = new JLabel(main.DRAG_ICON_OKAY);

		addMouseMotionListener(this.main);
		addMouseListener(this);

        //Make Swing scrolling smoother
        getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
        getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
	}

	public void setTargetThumbnails(Vector thumbnails)
	{
		targetThumbnails = thumbnails;
	}

	public Vector getTargetThumbnails()
	{
		return targetThumbnails;
	}

	/** Sets the size of the thumbnails in the viewer. */
	public void setThumbnailSize(int thumbnailSize)
	{
		this.thumbnailSize = thumbnailSize;
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

    /**
     * Gets the number of thumbnail components that have been added to the group
     * viewer.
     *
     * @return int
     */
	public int getThumbnailCount()
	{
	    return internalPanel.getComponentCount();
	}

	public PresentationGroupThumbnail addPresentationThumbnail(ImageSeries imgSeries)
	{
		PresentationGroupThumbnail nextImage = new PresentationGroupThumbnail(imgSeries, this);

		imagesInGroup.addElement(nextImage);
		internalPanel.add(nextImage);

		// A thumbnail that is already selected is removed from the selection and added again, so
		// the selection refers to this new thumbnail, which is then drawn as selected.
		if(parentWindow.selectionContains(nextImage))
		{
			parentWindow.removeSelection(nextImage);
			parentWindow.addSelection(nextImage);
			nextImage.select(true);
		}

		imageCount++;

		refreshLayout();
		nextImage.validate();

		// This FORCES a validate to happen by waiting on the event dispatch thread. Not validating
		// causes problems when scrolling thumbnails into view if they've just been added.
		if (!SwingUtilities.isEventDispatchThread())
		{
		    Runnable r = new Runnable(){public void run(){}};
		    try
		    {
		        SwingUtilities.invokeAndWait(r);
		    }
		    catch (Exception e) { debugOut("Exception calling invokeAndWait(): " + e); }
		}

		return nextImage;
	}

	public GroupThumbnail addThumbnail(InsightSmartClientResults imgResults)
	{
		GroupThumbnail nextImage;

		if(imgResults.mediaType == 2)
		{
			nextImage = new GroupThumbnail(imgResults , InsightConstants.AUDIO_THUMB_IMAGE, this);
		}
		else if(imgResults.mediaType == 3)
		{
			nextImage = new GroupThumbnail(imgResults , InsightConstants.VIDEO_THUMB_IMAGE, this);
		}
		else if(imgResults.mediaType == 4)
		{
			nextImage = new GroupThumbnail(imgResults ,InsightConstants.QTVR_THUMB_IMAGE, this);
		}
		else if(imgResults.mediaType == 5)
		{
			nextImage = new GroupThumbnail(imgResults , InsightConstants.MISC_THUMB_IMAGE, this);
		}
		else
		{
			// Any media type other than 2 to 5 is normalized to 1 and shown with the NO_IMAGE
			// placeholder.
			imgResults.mediaType = 1;
			nextImage = new GroupThumbnail(imgResults , InsightConstants.NO_IMAGE, this);
		}

		// The thumbnail starts off-screen so it is not drawn at the origin before the layout
		// places it.
		nextImage.setLocation(-1000, -1000);// Sets the location off the viewable area

		imagesInGroup.addElement(nextImage);
		internalPanel.add(nextImage);

		if(parentWindow.selectionContains(nextImage))
		{
			parentWindow.removeSelection(nextImage);
			parentWindow.addSelection(nextImage);
			nextImage.select(true);
		}

		imageCount++;

		nextImage.validate();
		refreshLayout();

		return nextImage;
	}

	public void addPreparedThumbnail(GroupThumbnail preparedThumb, boolean retrieveThumbnail)
	{
		addPreparedThumbnail(preparedThumb, null, retrieveThumbnail);
	}

	public void addPreparedThumbnail(GroupThumbnail preparedThumb)
	{
		addPreparedThumbnail(preparedThumb, null, false);
	}

	public void addPreparedThumbnail(GroupThumbnail preparedThumb, GroupThumbnail prevThumb)
	{
		addPreparedThumbnail(preparedThumb, prevThumb, false, -1);
	}

	public void addPreparedThumbnail(GroupThumbnail preparedThumb, GroupThumbnail prevThumb,
			boolean retrieveThumbnail)
	{
		addPreparedThumbnail(preparedThumb, prevThumb, retrieveThumbnail, -1);
	}

	public void addPreparedThumbnail(GroupThumbnail preparedThumb, GroupThumbnail prevThumb,
			boolean retrieveThumbnail, int insertAt)
	{
		// When prevThumb is found in the group, it overrides insertAt, and the new thumbnail goes
		// right after it. If prevThumb is the last thumbnail, insertAt becomes -1 and the
		// thumbnail is appended. If prevThumb is not found, the given insertAt is kept.
		if (prevThumb != null)
		{
			int itemsTo = imagesInGroup.indexOf(prevThumb);

			if (itemsTo > -1)
			{
				insertAt = itemsTo + 1;

				if (insertAt >= imagesInGroup.size())
					insertAt = -1;
			}
		}

		/* If we just want to insert as the last thumbnail, this will have a value of -1, and the new
		   thumbnail gets appended to the group.  Otherwise the thumbnail is inserted at the specified index. */
		imagesInGroup.insertElementAt(preparedThumb, (insertAt == -1 ? imagesInGroup.size() : insertAt));
		// For Container.add, an index of -1 also means append, so the panel and imagesInGroup stay
		// in the same order.
		internalPanel.add(preparedThumb, insertAt);
		imageCount++;

		if (retrieveThumbnail)
			loadNextImage();
	}

	public synchronized int getLoadingCount()
	{
		return loadingCount;
	}

	public synchronized void loadNextImage()
	{
		GroupThumbnail thumbnail = null;

		for(int i = 0; i < imagesInGroup.size(); i++)
		{
			thumbnail = (GroupThumbnail)imagesInGroup.elementAt(i);

			if(!thumbnail.isLoadStarted())
			{
				// Only one thumbnail starts per call; the count is decremented when
				// finishedLoadingImage is called.
				loadingCount++;
				thumbnail.startLoading();
				return;
			}
		}
	}

	/* Called by each GroupThumbnail when it has finished loading. */
	public synchronized void finishedLoadingImage()
	{
		// This guard keeps the count from going negative when a thumbnail finishes after
		// stopLoadingImages has reset it to 0.
		if(loadingCount > 0)
			loadingCount--;
	}

	public void stopLoadingImages()
	{
		for(int i = 0; i < imagesInGroup.size(); i++)
			((GroupThumbnail)imagesInGroup.elementAt(i)).stopLoading();

		loadingCount = 0;
	}

	public void refreshLayout()
	{
		SimpleComponent.refreshLayout(this);
	}

	/** Checks to see is the given Image object is used in another group window or presentation open
	 * in the client. */
	protected boolean isImageShared(Image image)
	{
		GroupWindow nextWindow = null;
		Vector groupWindows = getParentWindow().getManager().getGroupWindows();

		for(int windowCount = 0; windowCount < groupWindows.size(); windowCount++)
		{
			nextWindow = (GroupWindow)groupWindows.elementAt(windowCount);

			if(nextWindow != getParentWindow())
			{
				for(int imageCount = 0; imageCount < nextWindow.getShownElements(); imageCount++)
				{
					if(nextWindow.getElementAt(imageCount).getImageObject() == image)
						return true;
				}
			}
		}

		if(InsightConstants.main.getMediaWorkspace() != null)
		{
			Vector presentations = ((InsightMediaWorkspace)InsightConstants.main.getMediaWorkspace()).getOpenPresentations();
			Vector presImages = null;
			Presentation nextPres = null;

			for(int presCount = 0; presCount < presentations.size(); presCount++)
			{
				nextPres = (Presentation)presentations.elementAt(presCount);
				presImages = nextPres.getViewer().getImagesInGroup();

				for(int imageCount = 0; imageCount < presImages.size(); imageCount++)
				{
					if(((PresentationThumbnail)presImages.elementAt(imageCount)).getImageObject() == image)
						return true;
				}
			}
		}

		return false;
	}

	public synchronized void removeThumbnail(GroupThumbnail thumb)
	{
		// The index is captured before removal, so the ordering update starts at the slot the
		// removed thumbnail left, which is now held by its successor.
		int count = imagesInGroup.indexOf(thumb);

		internalPanel.remove(thumb);
		imagesInGroup.removeElement(thumb);

		if (parentWindow.selectionContains(thumb))
			parentWindow.removeSelection(thumb);

		imageCount--;
	    parentWindow.setTotalElements((parentWindow.getTotalElements() - 1));
	    reorderDeletedThumbnails(count);
	    parentWindow.setChanges(true);
	    parentWindow.updateStatus();

		//We need to make sure the thumbnail we are removing, or any of its listeners/timers, is not
		//being used elsewhere.
		if(!thumb.isSelected())
		{
			if(!isImageShared(thumb.getImageObject()))
				thumb.flush();
			else
				thumb.flushListeners();
		}

	    setDNDOrderable();
		refreshLayout();
	    repaint();
	}

	public synchronized void removeAllThumbnails()
	{
		stopLoadingImages();
		internalPanel.removeAll();
		repaint();

		GroupThumbnail nextThumb = null;

		for(int i = 0; i < imagesInGroup.size(); i++)
		{
			nextThumb = (GroupThumbnail)imagesInGroup.elementAt(i);

			// Here a shared image is skipped entirely, so unlike removeThumbnail its listeners are
			// not flushed either.
			if((!nextThumb.isSelected()) && (!isImageShared(nextThumb.getImageObject())))
				nextThumb.flush();
		}

		imagesInGroup.removeAllElements();
		imageCount = 0;
		// dndOrderable is reset from the group file's flag rather than recomputed with
		// setDNDOrderable.
		dndOrderable = getParentWindow().getMultiGroupInfo().getImageGroupFile().isAbsoluteOrdered();
	}

	public boolean contains(long imageID, CollectionKey collInfo, boolean isMultiview, boolean isMultipage)
	{
		return contains(imagesInGroup, imageID, collInfo, isMultiview, isMultipage);
	}

	public boolean contains(Vector targetThumbnails, long imageID, CollectionKey collInfo,
			boolean isMultiview, boolean isMultipage)
	{
		GroupThumbnail nextThumbnail;

		// A null vector is treated as empty and returns false.
		for(int i = 0; targetThumbnails != null && i < targetThumbnails.size(); i++)
		{
			nextThumbnail = (GroupThumbnail)targetThumbnails.elementAt(i);

            // A match needs the same image ID, an agreeing collection key, and the same multiview
            // and multipage flags, so the same image in another collection, or as a different
            // series type, counts as a different thumbnail.
            if (imageID == nextThumbnail.getImageID()
                && CollectionKeyDistributor
                	.keysAgree(nextThumbnail, collInfo)
                && isMultiview == nextThumbnail.isMultiview()
                && isMultipage == nextThumbnail.isMultipage())
			{
				return true;
			}
		}

		return false;
	} // contains(imageID)

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		refreshLayout();
	}

	public void thumbnailSelected(GroupThumbnail thumb)
	{
		if(thumb instanceof PresentationGroupThumbnail)
			parentWindow.addPresentationSelection((PresentationGroupThumbnail)thumb);
		else
			parentWindow.addSelection(thumb);
	}

	public void thumbnailDeselected(GroupThumbnail thumb)
	{
		if(thumb instanceof PresentationGroupThumbnail)
			parentWindow.removePresentationSelection((PresentationGroupThumbnail)thumb);
		else
			parentWindow.removeSelection(thumb);
	}

	public Vector getImagesInGroup()
	{
		return imagesInGroup;
	}

	public boolean isAbsoluteOrdering()
	{
		// This throws if the window has no predominant group info, unlike setAbsoluteOrdering,
		// which checks for null first.
		return getParentWindow().getPredominantGroupInfo().isAbsoluteOrdering();
	}

	public void setAbsoluteOrdering(boolean isAbsoluteOrdering)
	{
		GroupWindow window = getParentWindow();

		if (window.getPredominantGroupInfo() != null)
			getParentWindow().getPredominantGroupInfo().setAbsoluteOrdering(isAbsoluteOrdering);

		if(window.getMultiGroupInfo().getImageGroupFile() != null)
			getParentWindow().getMultiGroupInfo().getImageGroupFile().setAbsoluteOrdered(isAbsoluteOrdering);

		// Update the thumbnails with new relative order values.  When we turn on absolute ordering, we just
		// toggle the boolean flag.
		if (!isAbsoluteOrdering)
            updateThumbnailOrdering();

		getParentWindow().updateTitle();
	}

	public GroupWindow getParentWindow()
	{
		return parentWindow;
	}

	/** Returns a pointer to the thumbnail at the given index of the group. */
	public GroupThumbnail getImageAt(int index)
	{
		return (GroupThumbnail)imagesInGroup.elementAt(index);
	}

	/**
	 *  Retrieve the thumbnail specified by the given value.
	 */
	public GroupThumbnail getThumbnail(long thumbnailID)
	{
		GroupThumbnail nextThumb, target = null;

		for(int i = 0; i < imagesInGroup.size(); i++)
		{
			nextThumb = (GroupThumbnail)imagesInGroup.elementAt(i);
			if(thumbnailID == nextThumb.getImageID())
			{
				target = nextThumb;
				break;
			}
		}

		return target;
	}

	public GroupThumbnail getThumbnail(long thumbnailID, boolean multiviewFlag)
	{
		GroupThumbnail current, target = null;

		for(int i = 0; i < imagesInGroup.size(); i++)
		{
			current = (GroupThumbnail)imagesInGroup.elementAt(i);
			if(multiviewFlag == current.isMultiview() && thumbnailID == current.getImageID())
			{
				target = current;
				break;
			}
		}

		return target;
	}

	/**
	 *  Returns the thumbnails currently selected in the parent window.
	 */
	public Vector getSelectedImages()
	{
		return parentWindow.getSelectionVector();
	}

	public void resetSelectedImages()
	{
        Vector selectedImages = parentWindow.getSelectionVector();
		GroupThumbnail nextThumb = null;

		for (int i = 0; i < selectedImages.size(); i++)
		{
			nextThumb = (GroupThumbnail)selectedImages.elementAt(i);
			nextThumb.select(false);
		}

		parentWindow.removeAllSelections(false);
	}

	protected void mouseDebug(String newMouseEvent)
	{
		if (!newMouseEvent.equals(lastMouseEvent))
			lastMouseEvent = newMouseEvent;
	}

	int dragcounter = 0;
	Point initialPoint = null;
	boolean isCollGroup = false;

    /**
     *	Method of the MouseMotionListener interface.
     *	This alerts the component that we have reached the "dragged" event listener for mouse events.
     */
    public void mouseDragged(MouseEvent e)
    {
		mouseDebug("(mouse-drag)    " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		if(SwingUtilities.isLeftMouseButton(e) && (!parentWindow.isSelectionEmpty()))
		{
			Vector realSelectedImages = parentWindow.getSelectionVector();

			// A drag vector assembled earlier is reused only if this viewer started it and the
			// selection size has not changed. Otherwise it is rebuilt from the current selection.
			if ((Insight.dragInitiator == this) && (Insight.isDragVectorUsed) && (Insight.dragVector.size() == realSelectedImages.size()))
			{
				if(!isCollGroup)
				{
					// Drag-to-reorder inside the viewer happens only when the page shows all
					// thumbnails, which is a default size of Integer.MAX_VALUE, and the group is
					// not a collection group.
					if(getParentWindow().getPagePosition().defaultSize == Integer.MAX_VALUE)
						positionDragRectangle(e);
				}
			}
			else
			{
				Insight.dragVector.removeAllElements();
				Insight.isDragVectorUsed = false;

				GroupThumbnail nextThumbnail = null;
				debugOut("Assembling drag vector.");
				
				isCollGroup = getParentWindow().getMultiGroupInfo().isCollectionGroup();
				dragcounter = 0;
				initialPoint = e.getPoint();

				for(int i = 0; i < realSelectedImages.size(); i++)
				{
					nextThumbnail = (GroupThumbnail)realSelectedImages.elementAt(i);
					Insight.dragVector.addElement(new DraggableThumbnail(nextThumbnail));
					Insight.isDragVectorUsed = true;
					Insight.dragInitiator = this;
				}
			}
		}
		main.add(main.dragIcon);
    }

    public void positionDragRectangle(MouseEvent e)
    {
    	GroupWorkspace gw = getParentWindow().getGroupWorkspace();
    	lastMousePosition = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), this);
		Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), internalPanel);
    	Point pGlass = null;

    	pGlass = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), gw.getGlassPanel());

		// Start the drag mode and drag thread if this is the first drag event.
		if(!gw.isDragging())
    	{
    		gw.startDrag(dragLabel);
    		dragLabel.setSize(dragLabel.getPreferredSize());

    		new Thread((Runnable)this).start();
    	}

		// The drag label is offset from the cursor so it does not sit directly under the pointer.
		pGlass.x += 2;
		pGlass.y += 12;

		dragLabel.setLocation(pGlass);
		dragLabel.repaint();

		// Highlight the thumbnail the user is currently over, which is where the drop will go.

		GroupThumbnail thumb = null;
		Component c = internalPanel.getComponentAt(p);
		boolean hoverChanged = false;

		if (c instanceof GroupThumbnail)
		{
			thumb = (GroupThumbnail)c;

			if (hover != null && hover != thumb)
			{
				hover.drawHover(false, false);
				hoverChanged = true;
			}

			if (hoverChanged || hover == null)
			{
				hover = thumb;
				hover.drawHover(true, true);
			}
		}
		else if (hover != null)
		{
			hover.drawHover(false, false);
			hover = null;
		}
    }

    /** The last point the user held the mouse over in this viewer, and the view position
     * computed from it. Used in the thread that handles autoscrolling. */
    protected Point lastMousePosition, newViewPosition;

	public void endDrag(MouseEvent e)
	{
		GroupWorkspace gw = getParentWindow().getGroupWorkspace();

	    if ((gw != null) && gw.isDragging())
	    {
			// End the current drag operation.

	    	if (hover != null)
			{
				hover.drawHover(false);

				Point p = null;

				p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), internalPanel);

				Component c = internalPanel.getComponentAt(p);
				// A drop counts only if the release point is over the same thumbnail that is
				// highlighted; anywhere else cancels the drop.
				if (c instanceof GroupThumbnail && c == hover)
				{
					debugOut("Valid drop received, repositioning thumbnails.");
					Insight.lastEnteredViewer.reorderThumbnails(e);
				}
				else
					debugOut("Cancelled drop received.");
			}

			hover = null;
			gw.endDrag();
	    }
	}

    /**
	 *	Method of the MouseMotionListener interface.
	 *	This alerts the component that the mouse has moved within the active area.
	 */
    public void mouseMoved(MouseEvent e)
    {
		mouseDebug("(mouse-move)    " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

		if(Insight.isDragVectorUsed)
		{
			Insight.dragVector.removeAllElements();
			Insight.isDragVectorUsed = false;
			main.remove(main.dragIcon);
		}
    }

    /**
     *	Method of the Mouse listener interface.
     *	This will be called whenever a mouse button has been push down.
     */
    public void mousePressed(MouseEvent e)
    {
		mouseDebug("(mouse-press)   " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

        // Right-click menus are blocked while a reorder is in progress.
        if(isReordering)
        	return;

        if (((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK))
        {
            if(parentWindow.getManager().getActiveWindow() != parentWindow)
                parentWindow.getManager().setActiveWindow(parentWindow);

            JPopupMenu theMenu = getContextMenu();
			if (theMenu != null)
			{
				Point p = new Point(e.getX(), e.getY());

				SwingUtilities.convertPointToScreen(p, e.getComponent());

				Dimension menuSize = theMenu.getPreferredSize();
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

				if ((p.x + menuSize.width) > screenSize.width)
					p.x -= menuSize.width;

				// The 27-pixel margin keeps the menu above a reserved strip at the bottom of the
				// screen. When the menu would overflow, it opens up or to the left of the click
				// instead.
				if ((p.y + menuSize.height) > (screenSize.height - 27))
					p.y -= menuSize.height;

				SwingUtilities.convertPointFromScreen(p, e.getComponent());
				theMenu.show(e.getComponent(), p.x, p.y);
			}
        }
    }

    /**
     *	Method of the Mouse listener interface.
     *	This will be called whenever a mouse button has been pressed and relased quickly
     *	in succession (e.g. before the user can drag the point).
     */
    public void mouseClicked(MouseEvent e)
    {
		mouseDebug("(mouse-click)   " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

        parentWindow.getManager().setActiveWindow(parentWindow);
    }

    /**
     *	Method of the Mouse listener interface.
     *	This will be called whenever the mouse moves outside of the window.
     */
    public void mouseExited(MouseEvent mouse)
    {
		mouseDebug("(mouse-exit)    " + multiGroupInfo.groupName + "(" + mouse.getX() + "," + mouse.getY() + ")");

        // On these runtimes the last entered viewer is cleared on exit, so mouseReleased drops
        // into the viewer under the pointer. Older non-Mac runtimes drop on mouseEntered instead.
        if (((InsightConstants.JVM_VERSION > 116) || InsightConstants.EXECUTING_ON_MACINTOSH) && (Insight.lastEnteredViewer == this))
			Insight.lastEnteredViewer = null;
    }

    /**
     *	Method of the Mouse listener interface.
     *	This will be called whenever the mouse moves inside of the window.
     */
    public void mouseEntered(MouseEvent mouse)
    {
		mouseDebug("(mouse-enter)   " + multiGroupInfo.groupName + "(" + mouse.getX() + "," + mouse.getY() + ")");

		Insight.lastEnteredViewer = (GroupViewer)this;

		if (Insight.isDragVectorUsed && InsightConstants.JVM_VERSION <= 116 && !InsightConstants.EXECUTING_ON_MACINTOSH)
			dropThumbnails();
    }

    public void run()
    {
    	final GroupWorkspace gw = getParentWindow().getGroupWorkspace();

    	debugOut("Autoscroller thread starting.");

		while (gw != null && gw.isDragging())
		{
			Dimension d = getViewport().getExtentSize();
			Point viewPos = getViewport().getViewPosition();

			newViewPosition = new Point(viewPos.x, viewPos.y);

			// When the pointer is below the viewport, the view scrolls by half the overshoot every
			// 50 ms, clamped to the bottom of the view. For example, 40 px below scrolls 20 px.
			if (lastMousePosition.y > d.height)
			{
				int adjY = lastMousePosition.y - d.height;

				newViewPosition.y += (adjY / 2);

                if (newViewPosition.y + d.height > getViewport().getViewSize().height)
                    newViewPosition.y = getViewport().getViewSize().height - d.height;
			}

			if (lastMousePosition.y < 0)
			{
				// Above the viewport the overshoot is divided by -2 and then by 2 again, so it
				// scrolls by a quarter of the distance. For example, 40 px above scrolls 10 px,
				// clamped at 0.
				int adjY = lastMousePosition.y / -2;

				newViewPosition.y -= (adjY / 2);

                if (newViewPosition.y < 0)
                    newViewPosition.y = 0;
			}

			// The new position is applied on the event dispatch thread; newViewPosition is a field
			// that the next loop pass replaces.
			SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							getViewport().setViewPosition(newViewPosition);
							dragLabel.repaint();
						}
					});

			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}

		debugOut("Autoscroller thread ending.");
    }
    
    /**
     * Creates and returns a JPopupMenu containing menu items applicable to the
     * selection for this GroupViewer.
     *
     * @return the pop-up menu
     */
    protected JPopupMenu getContextMenu()
    {
        String copyLinkLabel = null;
		JPopupMenu theMenu = new JPopupMenu();

		theMenu.addPopupMenuListener(this);

        String showAllLabel, showSelectedLabel, selectVisibleLabel,
                selectNoneLabel, copyLabel, deleteLabel, pasteLabel,
                exportLabel, toggleDndLabel;

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			showAllLabel = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_SHOW_ALL"));
			showSelectedLabel =InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_SHOW_SELECTED"));
			selectVisibleLabel = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_SELECT_VISIBLE"));
			selectNoneLabel = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_SELECT_NONE"));
			copyLabel = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_COPY_SELECTED"));
			deleteLabel = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_DELETE_SELECTED"));
			pasteLabel = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_PASTE"));
			exportLabel = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_GW_CONTEXT_MENU_EXPORT_SELECTED"));

            if (isCopyLinkRequired)
            {
                copyLinkLabel = InsightResourceBundleManager.constructFinalString(
                        new KeyString("T_GW_CONTEXT_MENU_COPY_LINK"));
            }

			if(getParentWindow().getPagePosition().getDefaultSize() != Integer.MAX_VALUE)
			{
				toggleDndLabel = InsightResourceBundleManager.constructFinalString(
                        new KeyString("T_GW_CONTEXT_MENU_TOGGLE_DND"));
			}
			else
			{
                toggleDndLabel = InsightResourceBundleManager.constructFinalString(
                        new KeyString("T_GW_CONTEXT_MENU_TOGGLE_DND_DIS"));
			}
		}
		else
		{
			showAllLabel = "Show All";
			showSelectedLabel = "Show Selected";
			selectVisibleLabel = "Select Visible";
			selectNoneLabel = "Select None";
			copyLabel = "Copy Selected";
			deleteLabel = "Delete Selected";
			pasteLabel = "Paste";
			exportLabel = "Export Selected";

            if (isCopyLinkRequired)
                copyLinkLabel = "Copy Link";

			if(getParentWindow().getPagePosition().getDefaultSize() != Integer.MAX_VALUE)
				toggleDndLabel = "Enable Manual Ordering Mode";
			else
				toggleDndLabel = "Disable Manual Ordering Mode";
		}

		JMenuItem showAll = createThumbnailMenuItem(showAllLabel, "show-all",
				main.getGroupWorkspaceMenu());
		JMenuItem showSelected = createThumbnailMenuItem(showSelectedLabel,
		        "show-selected", main.getGroupWorkspaceMenu());
		JMenuItem selectVisible = createThumbnailMenuItem(selectVisibleLabel,
		        "select-visible", main.getGroupWorkspaceMenu());
		JMenuItem selectNone = createThumbnailMenuItem(selectNoneLabel,
		        "select-none", main.getGroupWorkspaceMenu());
		JMenuItem copySelected = createThumbnailMenuItem(copyLabel,
		        "edit-copy", main.getGroupWorkspaceMenu());
		JMenuItem deleteSelected = createThumbnailMenuItem(deleteLabel,
		        "edit-delete", main.getGroupWorkspaceMenu());
		JMenuItem pasteSelected = createThumbnailMenuItem(pasteLabel,
		        "edit-paste", main.getGroupWorkspaceMenu());
		JMenuItem exportSelected = createThumbnailMenuItem(exportLabel,
		        "export-selected", main.getGroupWorkspaceMenu());


        // Copy Link is offered only when it is required and exactly one thumbnail is selected.
        JMenuItem copyLink = isCopyLinkRequired
                ? (parentWindow.selectionSize() == 1
                    ? createThumbnailMenuItem(copyLinkLabel, "copy-link", main.getGroupWorkspaceMenu())
                    : null)
                : null;
        JMenuItem item = createThumbnailMenuItem(toggleDndLabel, "swap-manual-mode", main.getGroupWorkspaceMenu());

        showSelected.setEnabled(!parentWindow.isSelectionEmpty());
        copySelected.setEnabled(!parentWindow.isSelectionEmpty());

        exportSelected.setEnabled(
        (!parentWindow.isSelectionEmpty()
                && parentWindow.hasExportSourcePermission())
                || (!parentWindow.isImageTypeSelectionEmpty()));

		deleteSelected.setEnabled(!parentWindow.isReadOnly() && !parentWindow.isSelectionEmpty());
		pasteSelected.setEnabled(!parentWindow.isReadOnly() && !Insight.clipboard.isEmpty());

		theMenu.add(showAll);
		theMenu.add(showSelected);
		theMenu.add(new JSeparator());
		theMenu.add(selectVisible);
		theMenu.add(selectNone);
		theMenu.add(new JSeparator());
		theMenu.add(copySelected);
		theMenu.add(deleteSelected);
		theMenu.add(pasteSelected);

        // Add Copy Link to the context menu when available.
        if (isCopyLinkRequired && copyLink != null)
            theMenu.add(copyLink);

		theMenu.add(new JSeparator());
		theMenu.add(exportSelected);

        isCollGroup = getParentWindow().getMultiGroupInfo().isCollectionGroup();

        // Collection groups never show the manual ordering toggle.
        if(!isCollGroup)
        {
            item.setEnabled(isDNDOrderable() && !parentWindow.isReadOnly());

    		theMenu.add(item);
        }

        return theMenu;
	}

	public JMenuItem createThumbnailMenuItem(String title, String command, ActionListener listener)
	{
		return createThumbnailMenuItem(title, null, command, listener);
	}

	public JMenuItem createThumbnailMenuItem(String title, Icon icon, String command, ActionListener listener)
	{
		JMenuItem menuItem = null;

		if (icon != null)
			menuItem = new JMenuItem(title, icon);
		else
			menuItem = new JMenuItem(title);

		menuItem.setActionCommand(command);
		menuItem.addActionListener(listener);
		return menuItem;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
	public void popupMenuCanceled(PopupMenuEvent e) { }

	int droppedThumbnailsSize = 0;

	public void dropThumbnails()
	{
		if (!parentWindow.isReadOnly() && Insight.isDragVectorUsed && Insight.dragInitiator != this)
    	{
			// targetSize is the index of the last existing thumbnail, or -1 when the group is
			// empty. The subList taken from targetSize + 1 therefore covers exactly the newly
			// pasted thumbnails.
			int targetSize=getImagesInGroup().size()-1;
			GroupThumbnail lastTargetThumb = null;

			if(targetSize > 0)
				lastTargetThumb = (GroupThumbnail)getImagesInGroup().elementAt(targetSize);

			droppedThumbnailsSize = Insight.dragVector.size();
			pasteThumbnails(Insight.dragVector);

			// The newly pasted thumbnails follow the last thumbnail that was already in the group.
			if (getParentWindow().getMultiGroupInfo().getImageGroupFile() != null
					&& getParentWindow().getMultiGroupInfo().getImageGroupFile().isAbsoluteOrdered())
				reorderNewThumbnails(new Vector(imagesInGroup.subList(targetSize + 1, imagesInGroup.size())));

			Insight.isDragVectorUsed = false;
  			Insight.dragVector.removeAllElements();
			parentWindow.getManager().setActiveWindow(parentWindow);
			main.remove(main.dragIcon);
    	}
	}

	public void reorderThumbnails(MouseEvent ev)
	{
		if (!parentWindow.isReadOnly() && Insight.isDragVectorUsed && Insight.dragInitiator == this)
    	{
    		Vector selectedList = getSelectedImages();
    		GroupThumbnail lastInList = (GroupThumbnail)selectedList.lastElement();

			// Get the thumbnail and make sure we don't use a thumbnail that we are dragging as a target.

    		GroupThumbnail targetThumb = getThumbAtPoint(SwingUtilities.convertPoint((Component)ev.getSource(), ev.getX(), ev.getY(), internalPanel));
    		// Dropping onto one of the dragged thumbnails is treated as no target, which leaves
    		// the order unchanged.
    		if (targetThumb != null && selectedList.indexOf(targetThumb) >= 0)
				targetThumb = null;

    		if (targetThumb != null)
    		{
				// A drop while a previous reorder thread is still running is ignored, but the drag
				// state is still cleared.
				if (!isReordering)
					reorderPastedThumbnails(targetThumb, selectedList);

				Insight.isDragVectorUsed = false;
				Insight.dragVector.removeAllElements();
				parentWindow.getManager().setActiveWindow(parentWindow);
				main.remove(main.dragIcon);
    		}
    	}
	}

	/**
	 * Take the specified vector of thumbnails from the vector and remove them from the proofsheet.
	 * Make sure we re-insert them back into the original absolute ordering.
	 *
	 * @param targThumb the thumbnail the moved thumbnails are dropped on
	 * @param groupThumbs the thumbnails being moved
	 */

	public void reorderPastedThumbnails(GroupThumbnail targThumb, Vector groupThumbs)
	{
		if (!parentWindow.isReadOnly())
		{
			isReordering = true;
			GroupThumbnail targetThumb = targThumb;
			// Both indexes are taken before anything is removed. Comparing them later tells
			// whether the target was above or below the moved block, which decides whether the
			// insertion point shifts by one.
			int targetIndex = (targetThumb != null) ? imagesInGroup.indexOf(targetThumb) : 0;
			int lastTargetIndex = imagesInGroup.indexOf(groupThumbs.lastElement());
			GroupThumbnail nextListElement;
			// The block is removed from the end and reinserted from the front, which keeps the
			// selection's relative order once each element is placed after the previous one.
			ListIterator it = groupThumbs.listIterator(groupThumbs.size());

			// Remove all the selected items from the list, iterating from the bottom up.

			while (it.hasPrevious())
			{
				nextListElement = (GroupThumbnail)it.previous();

				internalPanel.remove(nextListElement);

				// Remove the element itself rather than by index.

				imagesInGroup.remove(nextListElement);
			}

			// Now add all the moved thumbnails back into the vector at the new location.
			// If the value we come up with for inserting the thumbnail is -1 it means we are
			// adding after the previously inserted thumbnail.

			int insertAt = -1;

			if(targetThumb != null)
			{
				// When the target was above the last dragged item, the block goes before the
				// target; otherwise it goes after it. For example, dragging items 5 to 6 onto item
				// 2 inserts at 2, while dragging items 1 to 2 onto item 6 inserts after the
				// target's new index.
				insertAt = (targetIndex < lastTargetIndex ?
						imagesInGroup.indexOf(targetThumb)
								: imagesInGroup.indexOf(targetThumb) + 1);
			}

			it = groupThumbs.listIterator();

			while (it.hasNext())
			{
				nextListElement = (GroupThumbnail)it.next();
				// Only the first reinserted thumbnail uses insertAt. Every later one is placed
				// right after the thumbnail inserted before it, because prevThumb takes over once
				// insertAt is -1.
				addPreparedThumbnail(nextListElement, (insertAt == -1) ? targetThumb : null, true,	insertAt);

				insertAt = -1;
				targetThumb = nextListElement;
			}
		}

		// This runs even when the window is read-only, so the selection is always cleared and
		// absolute ordering is always switched on.
		resetSelectedImages();

		// Make sure that absolute ordering is on after re-ordering.

		setAbsoluteOrdering(true);

		// The ImageGroupFile must be updated to reflect the new group order.  Create a
		// copy of the stored group file and then empty out the original to construct the
		// new stored ImageGroupFile from scratch in the new order.

        ImageGroupFile groupFile = parentWindow.getMultiGroupInfo().getImageGroupFile();

        // NOTE: Sometimes this can be NULL.

        if(groupFile != null)
        {
	        groupFile.setAbsoluteOrdered(true);
			// The group file's list is copied and then cleared, and entries are added back in
			// proofsheet order with absolute orders 1, 2, 3 and so on. Entries that match no
			// thumbnail are left out of the rebuilt list.
			Vector imageList = (Vector)groupFile.getImagesInGroup().clone();
			int newSize = 0;

			groupFile.getImagesInGroup().clear();

			Vector proofsheetThumbnails = (Vector)getImagesInGroup();
			GroupThumbnail thumb;
			ImageInGroup ig;

			for(Iterator p = proofsheetThumbnails.iterator(); p.hasNext(); )
			{
				thumb = (GroupThumbnail)p.next();

				for(int j = 0; j < imageList.size(); j++)
				{
					ig = (ImageInGroup)imageList.elementAt(j);
					if(thumb.getImageID() == ig.getImageID())
					{
						// Removing the matched entry means a later thumbnail with the same image
						// ID pairs with the next unmatched entry, not the same one.
						imageList.remove(j);
						groupFile.addImage(ig);
						newSize++;
						ig.setAbsoluteOrder(newSize);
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

	public void reorderDeletedThumbnails(int startIndex)
	{
		updateThumbnailOrdering(startIndex);
	}

	public void reorderNewThumbnails(Vector newThumbnails)
	{
		GroupThumbnail nextThumb = null;

		// Get the vector of images in the group file and update the ordering
		// information to include the new parts.

		Vector igImagesList = parentWindow.getMultiGroupInfo().getImageGroupFile().getImagesInGroup();

		for(Iterator p = newThumbnails.iterator(); p.hasNext(); )
		{
			nextThumb = (GroupThumbnail)p.next();
			long objectID = nextThumb.getObjectID();
			long imageID = nextThumb.getImageID();

			igImagesList.add(new ImageInGroup(	objectID,
												imageID,
												false,
												igImagesList.size() + 1,
												nextThumb,
												new Vector()));
		}

		updateThumbnailOrdering();
    	refreshLayout();
    	repaint();
		parentWindow.setChanges(true);
		parentWindow.getMultiGroupInfo().clearThumbnailDistributions();
		parentWindow.updateStatus();
		Repainter.repaintImmediately();
	}
	
	
	/**
	 * Returns the thumbnail whose bounds contain the given point, or null if there is none.
	 */
	private GroupThumbnail getThumbAtPoint(Point p)
	{
		for (Iterator i = imagesInGroup.iterator(); i.hasNext(); )
		{
			GroupThumbnail gt = (GroupThumbnail)i.next();

			if (gt.getBounds().contains(p.x, p.y))
				return gt;
		}

		return null;
	}
	
	public void updateThumbnailOrdering()
	{
		updateThumbnailOrdering(0);
	}
	
	/**
	 * The update runs on its own thread, so callers return before the server has the new order;
	 * back-to-back calls queue up on the viewer's lock.
	 */
	public void updateThumbnailOrdering(int startIndex)
	{
		GroupReorder gr = new GroupReorder(startIndex);
		new Thread(gr).start();
	}
	
	private class GroupReorder implements Runnable
	{
		int startIndex;
		
		GroupReorder()
		{
			this(0);
		}
		
		GroupReorder(int startIndex)
		{
			this.startIndex = startIndex;
		}
		
		public void run()
		{
			// Locking on the outer viewer serializes this background pass with the synchronized
			// add, remove and load methods, so imagesInGroup does not change under the loop.
			synchronized(GroupViewer.this)
			{
				doUpdate();
			}
		}

		/**
		 * If absolute ordering is turned on, we must update the ordering of the images in the current
		 * image group so that they can be saved to the server when the image group is saved, which
		 * occurs simultaneously with saving a collection report.
		 *
		 * Reordering can be extremely slow when there are many images.
		 */
	    public void doUpdate()
	    {
	    	InsightSmartClient theClient = null;
			int orderVal = 0;

			try
			{
		    	parentWindow.setIsBusy(true);
		    	parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				theClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

				// When the connections are not good the method returns early, but the finally
				// block still closes the client, clears isReordering and restores the cursor.
				if (!theClient.areConnectionsGood())
					return;

				HashMap reorderData = new HashMap();

				// If absolute ordering is enabled, group the thumbnails from the start index by
				// collection key, pairing each image ID with its new position, and send them to the server.

				if (isAbsoluteOrdering())
				{
					// Positions sent to the server are 1-based: the thumbnail at index count gets
					// order count + 1, so index 0 is order 1 and index 4 is order 5.
					for (int count = startIndex; count < imagesInGroup.size(); count++)
					{
						imagesInGroup.get(count);
						GroupThumbnail thumb = (GroupThumbnail)imagesInGroup.get(count);
						CollectionKeyWrapper dist = new CollectionKeyWrapper(thumb.getInstitutionID(), thumb.getCollectionID(), thumb.getVCID());
						// Thumbnails are grouped by collection key string, and element 0 of each
						// vector is the CollectionKeyWrapper itself, followed by one {imageID,
						// order} pair per thumbnail.
						Vector images = (Vector)reorderData.get(dist.toKeyString());

						if (images == null)
						{
							images = new Vector();
							reorderData.put(dist.toKeyString(), images);
							images.add(dist);
						}

						images.add(new Long[] { new Long(thumb.getImageID()), new Long(count + 1) });
					}
				}

				Iterator dit = null;

				for (dit = reorderData.values().iterator(); dit.hasNext(); )
				{
					Vector images = (Vector)dit.next();

					// A vector of size 1 holds only its key and no image pairs, so no request is
					// sent for it; remove(0) strips the key before the pairs are passed on.
					if (images.size() > 1)
					{
						CollectionKey info = (CollectionKey)images.remove(0);
						theClient.reorderGroupImages(info, multiGroupInfo.getGroupInfo(info).getGroupID(), true, images);
					}
				}
			}
			catch (Exception error)
			{
				debugOut("Exception in updateThumbnailOrdering():\n" + InsightUtilities.getStackTrace(error), 3);
			}
			finally
			{
				if (theClient != null)
					theClient.closeConnections();

				// isReordering is cleared here in every case, including failures, so the viewer
				// always goes back to accepting mouse presses and drops.
				isReordering = false;
				parentWindow.setIsBusy(false);
		    	parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    	debugOut("Reordering thread completed.");
			}
	    }
	}

	public void pasteThumbnails(Vector thumbnailList)
	{
		if (!parentWindow.isReadOnly())
		{

			DraggableThumbnail nextDragElement;
			InsightSmartClientResults specifiedThumbnails[];
	        GroupThumbnail nextPastedThumb    = null;
	        GroupThumbnail imagesPlaceholder;
	        CollectionKeyDistributor distributor      = new CollectionKeyDistributor();
			boolean refreshThumbnails        = false;
	        boolean containsAudio            = false;
	        boolean containsVideo            = false;
			boolean containsQtvr             = false;
			boolean containsMisc             = false;
	        boolean containsMultiview        = false;
	        boolean containsMultipage        = false;

			MultipageDocumentSeries mpd = null;

			parentWindow.setIsBusy(true);

			InsightSmartClient theClient = null;
			MultiviewImageSeries mvi = null;
			int totalSize = thumbnailList.size();

			for (int i = 0; i < totalSize; i++)
			{
				nextDragElement = (DraggableThumbnail)thumbnailList.elementAt(i);
				mvi = null;

				if(nextDragElement.hasMultiview)
				{
					mvi = nextDragElement.gw.getMultiGroupInfo().getImageGroupFile().getMultiviewImage(
							nextDragElement.originGroupID, nextDragElement.objectID, nextDragElement.imageID, nextDragElement);

					// The series is fetched from the server only when the source group file does
					// not have it cached yet, and the fetched result is cached there.
					if(mvi == null)
					{
						// The MVI for this slide has not yet been read from the server yet.
				        if (theClient == null)
				            theClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

						mvi = theClient.getMultiviewImage(nextDragElement.originGroupID, nextDragElement.imageID, nextDragElement);

						if(mvi != null)
							nextDragElement.gw.getMultiGroupInfo().getImageGroupFile().addMultiviewImage(mvi);
					}
				}

				// A multiview thumbnail whose series could not be found is skipped in both this
				// pass and the add pass below.
				if(!nextDragElement.hasMultiview || (mvi != null))
				{
					MultiviewImageSeries mviCopy = null;

					// The current thumbnail in the thumbnail list represents a slide in a multiview set.
					// Get the set, populate it with actual thumbnails (aka DraggableThumbnails), if possible.
					// Create new thumbnails for all slides not already in the proofsheet,
					// not already in the list being pasted, and not slides associated with the current
					// multiview set.  In other words, there may be more slides in the
					// multiview set than those shown in the proofsheet and pasted into the proofsheet.
					// We only paste in the slides the user already sees in the proofsheet.

					if(nextDragElement.hasMultiview)
					{
						GroupViewer gv = nextDragElement.gw.getGroupViewer();
						mviCopy = (MultiviewImageSeries)mvi.clone();
						Vector slides = mviCopy.getSlides();
						Vector slidesNotInProofsheet = new Vector();

						for (int slideIndex = 0; slideIndex < slides.size(); slideIndex++)
						{
							MultiviewImageSlide nextSlide = (MultiviewImageSlide)slides.elementAt(slideIndex);
							GroupThumbnail matchingThumbnail = gv.getThumbnail(nextSlide.getImageID(), false);
							DraggableThumbnail newThumbnail = null;

							if (matchingThumbnail != null)
							{
								// The current slide in the set is already in the proofsheet.
								// We stop the loading of that thumbnail, since it will draw it
								// on top of the new ones when it does load.

								matchingThumbnail.stopLoading();

								// Even though this thumbnail is in the proofsheet, we still create a
								// new GroupThumbnail object.  This is so that we have distinct and
								// separate metadata values for these thumbnails.

								newThumbnail = new DraggableThumbnail(matchingThumbnail);
							}
							else
							{
								// If the thumbnail was not found in the proofsheet then we prepare to retrieve
								// thumbnail data from the server.

								slidesNotInProofsheet.addElement(nextSlide);
							}

							// If the new thumbnail is not null and the thumbnail list does not contain it, then add it
							// to the list.  This is the list passed in the method parameter.

							if (matchingThumbnail != null && !thumbnailList.contains(matchingThumbnail))
								thumbnailList.addElement(newThumbnail);
						}

						debugOut("Number of slides that must be specifically retrieved: " + slidesNotInProofsheet.size());

						// We only do this if there's something to retrieve, on the
						// chance that we may double add if the client refuses to paste the images back in.

						if(slidesNotInProofsheet.size() > 0)
						{
							// If we needed to specifically retrieve images - like images for which textual metadata but not the thumbnail
							// has been retrieved - then we set the refreshThumbnails flag.  This tells the GroupViewer that we need to re-load
							// images as we paste thumbnails in, since some may still need to be loaded.

							refreshThumbnails = true;

							// Rather than one server request per slide, we send in a vector of ObjectKeys.
							Vector tallies = new Vector();

							for(int i2 = 0; i2 < slidesNotInProofsheet.size(); i2++)
							{
								MultiviewImageSlide slide = (MultiviewImageSlide)slidesNotInProofsheet.elementAt(i2);
								tallies.addElement(new ThumbnailTallyMark("",
										new ObjectKeyWrapper(slide.getObjectID(), slide.getImageID(), false,
										false, slide)));
							}

				            if (theClient == null)
				                theClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

							specifiedThumbnails = theClient.getSpecifiedThumbnails(tallies, nextDragElement.gw.getMultiGroupInfo().getGroupInfos(), parentWindow.informationFields);

							imagesPlaceholder = null;
							if(specifiedThumbnails.length == 0)
								debugOut("No results returned!");

							for (int count = 0; count < specifiedThumbnails.length; count++)
							{
								InsightSmartClientResults isc = specifiedThumbnails[count];

								if(!isc.hasMviSeries)
								{
									nextPastedThumb = new GroupThumbnail(isc, InsightConstants.NO_IMAGE, (GroupViewer)this);
									nextPastedThumb.institutionID = mviCopy.getInstitutionID();
									nextPastedThumb.collectionID = mviCopy.getCollectionID();
									nextPastedThumb.vcID = mviCopy.getVCID();
									DraggableThumbnail newThumbnail = new DraggableThumbnail(nextPastedThumb);

									if (nextPastedThumb != null && !thumbnailList.contains(nextPastedThumb))
										thumbnailList.addElement(newThumbnail);
								}
							}
						}
					}
				}
			}

			boolean connectionsFailed = false;

            if (theClient != null)
            {
                connectionsFailed = theClient.getFailedConnections().size() > 0;
                theClient.closeConnections();
            }

			// Duplicates are filtered against both the group and the thumbnails already added in
			// this paste, so a slide listed twice is pasted only once.
			int sz = thumbnailList.size();
			Vector addedThumbs = new Vector();
			GroupThumbnail addedThumb;

			for (int i = 0; i < sz; i++)
			{
				nextDragElement = (DraggableThumbnail)thumbnailList.elementAt(i);
				mvi = null;

				if(nextDragElement.hasMultiview)
				{
					mvi = nextDragElement.gw.getMultiGroupInfo().getImageGroupFile().getMultiviewImage(
							nextDragElement.originGroupID, nextDragElement.objectID, nextDragElement.imageID, nextDragElement);
				}

				mpd = null;

				if(nextDragElement.hasMultipage)
				{
					mpd = nextDragElement.gw.getMultiGroupInfo().getImageGroupFile().getMultipageDocument(
						nextDragElement.objectID, nextDragElement.imageID, nextDragElement);
				}

				if (!contains(nextDragElement.imageID, nextDragElement, nextDragElement.hasMultiview, nextDragElement.hasMultipage)
					&& !contains(addedThumbs, nextDragElement.imageID, nextDragElement,
						nextDragElement.hasMultiview, nextDragElement.hasMultipage)
					&& (!nextDragElement.hasMultiview || (mvi != null)))
				{
					ImageToProcess imageInfo = null;

	                imageInfo = new ImageToProcess(nextDragElement, parentWindow.getGroupID(nextDragElement), nextDragElement.objectID,
							    nextDragElement.imageID, nextDragElement.hasMultiview,
							    nextDragElement.hasMultipage, true);
	                distributor.addCollectionKey(imageInfo);

					nextPastedThumb = new GroupThumbnail(nextDragElement, (GroupViewer)this);

					if(nextDragElement.hasMultiview)
					{
						MultiviewImageSeries mviCopy = (MultiviewImageSeries)mvi.clone();

						if (mviCopy != null)
						{
							mviCopy.setGroupID(imageInfo.groupID);
							parentWindow.getMultiGroupInfo().getImageGroupFile().addMultiviewImage(mviCopy);
							nextPastedThumb.multiview(true);
						}
						else
							debugOut("pasteThumbnails(): Group " + imageInfo.groupID + ": Unable to retrieve mvi series for image " + nextDragElement.imageID + ".");
					}
					else if (nextDragElement.hasMultipage)
					{
						if(mpd != null)
							parentWindow.getMultiGroupInfo().getImageGroupFile().addMultipageDocument(mpd);

						nextPastedThumb.multipage(true);
					}

					addedThumbs.add(nextPastedThumb);
				}
			}

			if(!distributor.getDistribution().isEmpty())
			{
				// The server add runs on a separate thread, and the busy flag is cleared once the
				// server replies. The thumbnails below are shown right away, without waiting for
				// it.
				Runnable runnable = new Runnable()
				{
					public void run()
					{
						try
						{
							Vector reports, collInfos;
							ImageToProcess imageInfo;
							GroupInformation groupInfo;
							InsightSmartClient client;

                            collInfos = new Vector();
                            client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);

                            reports = client.addImages(distributor.getDistribution());

                            client.closeConnections();

                            parentWindow.setIsBusy(false);

                            for (int i = 0; i < reports.size(); i++)
                            {
                            	Vector report = (Vector)reports.elementAt(i);
                            	boolean added = false;

								for (int k = 0; (k < report.size()); k++)
								{
								    imageInfo = (ImageToProcess)report.elementAt(k);

								    // Each report adds at most one group info, from its first
								    // successful image, to the list whose thumbnail caches are
								    // cleared.
								    if (imageInfo.success && !added)
								    {
								        groupInfo = parentWindow.getMultiGroupInfo()
								                .getGroupInfo(imageInfo);

								        if (groupInfo != null)
								        {
								            collInfos.addElement(groupInfo);
								            added = true;
								            break;
								        }
								    }
								}
                            }

                            // Remove image & thumbnail cache info for the
                            // groupInformation of these collections we just
                            // added to
                            MultiGroupInformation.removeThumbnailCaches(collInfos);
						}
						catch (Exception e)
						{
							debugOut("Exception in pasteThumbnails():\n" + InsightUtilities.getStackTrace(e), 3);
							parentWindow.setIsBusy(false);
							// the images were not stored on the server, so the user is told
							GroupWorkspace gw = parentWindow.getGroupWorkspace();
							gw.showMessage(e.toString(), "Adding images failed.", gw.createSmallSubMenuButton("okay", "cancel"));
						}
					}
				};

				Thread t = new Thread(runnable);
				t.start();
			}
			else
			{
				// If we didn't do anything then we can reset the wait cursor display.
				parentWindow.setIsBusy(false);
			}

			for(int q = 0; addedThumbs != null && q < addedThumbs.size(); q++)
			{
				addedThumb = (GroupThumbnail)addedThumbs.elementAt(q);
				addPreparedThumbnail(addedThumb, (refreshThumbnails || (addedThumb.getThumbnailImage() == InsightConstants.NO_IMAGE)));

				if(!containsAudio)
					containsAudio = (addedThumb.getMediaType() == 2);

				if(!containsVideo)
					containsVideo = (addedThumb.getMediaType() == 3);

				if(!containsQtvr)
					containsQtvr = (addedThumb.getMediaType() == 4);

				if(!containsMisc)
					containsMisc = (addedThumb.getMediaType() == 5);

				if(!containsMultiview)
					containsMultiview = addedThumb.isMultiview();

				if(!containsMultipage)
					containsMultipage = addedThumb.isMultipage();

	            parentWindow.setTotalElements(parentWindow.getTotalElements() + 1);
	            parentWindow.setChanges(true);
	            parentWindow.getMultiGroupInfo().clearThumbnailDistributions();
	            parentWindow.updateStatus();
	            Repainter.repaintImmediately();
			}

			if(containsAudio)
				parentWindow.setContainsAudio(true);

			if(containsVideo)
				parentWindow.setContainsVideo(true);

			if(containsQtvr)
				parentWindow.setContainsQtvr(true);

			if(containsMisc)
				parentWindow.setContainsMisc(true);

			if(containsMultiview)
				parentWindow.setHasMultiviewImages(true);

			if(containsMultipage)
				parentWindow.setHasMultipageDocuments(true);

			// When a connection failed, the orderable state is left unchanged.
			if (!connectionsFailed)
				setDNDOrderable();

			parentWindow.refreshTitleBar();

			if(parentWindow.getPagePosition().getDefaultSize() != Integer.MAX_VALUE)
			{
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		mouseDebug("(mouse-release) " + multiGroupInfo.groupName + "(" + e.getX() + "," + e.getY() + ")");

        if(Insight.isDragVectorUsed && Insight.dragInitiator == this)
        {
        	main.remove(main.dragIcon);
        	main.repaint();
        	repaint();
        }

        if (((InsightConstants.JVM_VERSION > 116) || InsightConstants.EXECUTING_ON_MACINTOSH) && Insight.lastEnteredViewer != null)
        {
	    	if(Insight.lastEnteredViewer != Insight.dragInitiator)
	    	{
				Insight.lastEnteredViewer.dropThumbnails();
			}
			else
	    	{
	    		if (dndOrderable)
					endDrag(e);
			}
    	}
    }


    /**
     * Checks whether this group should be made DND orderable, based on whether
     * the page position shows all thumbnails.
    **/
    public void setDNDOrderable()
    {
    	setDNDOrderable(parentWindow.getPagePosition().getDefaultSize() == Integer.MAX_VALUE);
    }


    /**
	 * The group is DND orderable only if the given flag is set and all thumbnails
	 * support ordering; the window's ordering decoration is updated accordingly.
    **/
	void setDNDOrderable(boolean b)
    {
		// The flag is true only when the page shows all thumbnails and every thumbnail supports
		// ordering.
		dndOrderable = b && isDNDOrderable();
		getParentWindow().setDNDOrderingDecoration();
    }


	/**
	 * This returns false for an empty group, and also as soon as any thumbnail's collection server
	 * fails the version comparison against 5.0.0.
	 */
	public boolean isDNDOrderable()
    {
    	Iterator i = imagesInGroup.iterator();
    	boolean orderable = false;
    	TrinityCollectionInfo tci;
    	GroupThumbnail thumb;

		InsightVersion testdndVers = new InsightVersion(
		    5, 0, 0);

    	while (i.hasNext())
    	{
    		thumb = (GroupThumbnail)i.next();

			tci = CollectionConfiguration.getSelectedTCI(thumb);
			orderable = true;

			if(!InsightVersion.compareVersions(tci.getServerVersion(), testdndVers, 7))
				return false;
    	}
    	return orderable;
    }


	public void keyPressed(KeyEvent e) { }
	public void keyReleased(KeyEvent e) { }
	public void keyTyped(KeyEvent e) { }

	public void nudgeDown()
	{
		JViewport viewport = getViewport();
		Point viewPos = viewport.getViewPosition();

		int newY = viewPos.y + 10;
		// The largest scroll offset is the view height minus the visible extent, so nudging stops
		// once the bottom is showing.
		int maxY = viewport.getViewSize().height - viewport.getExtentSize().height;
		if ( newY > maxY)
			newY = maxY;

		viewport.setViewPosition(new Point(viewPos.x, newY));
	}

	public void nudgeUp()
	{
		JViewport viewport = getViewport();
		Point viewPos = viewport.getViewPosition();
		int newY = viewPos.y - 10;

		if(newY < 0)
			newY = 0;

		viewport.setViewPosition(new Point(viewPos.x, newY));
	}

	/** Method used to print debug messages from this class. */
	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	/** Method used to print debug messages from this class. */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("GV: " + message, debugLevel);
	}
	
	public static int horizontalThumbnails(int windowWidth, int thumbType)
	{
	    // This returns the number of columns that fit. It never returns less than 1, so a narrow
	    // window still shows one column.
	    return Math.max(1, ((windowWidth - (CollectionConfiguration.GROUP_LEFT_INSET + 8))
	            / (InsightConstants.SIZES[thumbType].width + CollectionConfiguration.GROUP_SPACING_H)));
	}
	
	public static int requiredWidth(int seriesSize, int thumbType)
	{
	    // This is the inverse of horizontalThumbnails: the width needed to fit seriesSize columns,
	    // using the same inset plus 8 pixels.
	    return (CollectionConfiguration.GROUP_LEFT_INSET + 8)
	            + ((InsightConstants.SIZES[thumbType].width + CollectionConfiguration.GROUP_SPACING_H) * seriesSize);
	}

}
