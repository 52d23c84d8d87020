package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.media.Jp2VirtualViewport;
import com.talrabex.insight.client.media.LookAheadCache;
import com.talrabex.insight.client.media.SidVirtualViewport;
import com.talrabex.insight.client.mediaworkspace.ControlPanelThumbnail;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.OpenImage;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

public class MultiviewImage
implements ActionListener
{
	//////////////////////////
	//      CONSTANTS       //
	//////////////////////////

    public static final ImageIcon PASSIVE_PLAY_MVI_ICON =
      CoreUtilities.getIcon("images/passive-play-mvi.gif");

    public static final ImageIcon ROLLOVER_PLAY_MVI_ICON =
      CoreUtilities.getIcon("images/rollover-play-mvi.gif");

	public static final String CLOSE_COMMAND = "mvi-window-close";

	public static final String CUT_COMMAND = "mvi-window-cut";

	public static final String UNLINK_COMMAND = "mvi-window-unlink";

	public static final String MVI_ICON_COMMAND = "mvi-icon-command";


	public static final String NORTH_COMMAND = "mvi-remote-move-north";

	public static final String SOUTH_COMMAND = "mvi-remote-move-south";

	public static final String EAST_COMMAND = "mvi-remote-move-east";

	public static final String WEST_COMMAND = "mvi-remote-move-west";

	public static final String CENTER_COMMAND = "mvi-remote-move-center";


    /** The Series object belonging to this MultiviewImage object.*/
    protected MultiviewImageSeries mviSeries;

    /** The media workspace object. */
    protected InsightMediaWorkspace mediaWorkspace;

    /** The group workspace where this MultiviewImage resides. */
    protected GroupWindow groupWindow;

    /** The MultiViewImageViewer that once the mvi is read only will
    **  be active and sitting in the center position.
    */
    protected MviImageViewer mviImageViewer = null;

	/** The multi-view image viewer object.*/
	protected MviViewer viewer;

	/** The multi-view image edit panel object.*/
	protected MviEditPanel editPanel;

	/** The multi-view image window object.*/
	protected MviWindow window;

	/**Represents if the mvi window is currently shown (true) or minimized (false).*/
	protected boolean windowShown = false;

	/**Represents if all the thumbnails for this MultiviewImage are loaded (true) or not (false).*/
	protected boolean allThumbsLoaded = false;

	protected boolean playbackStarted = false;

	/**Represents that this MultiviewImage is in the process of closing itself.*/
	protected boolean mviClosing = false;

    /** Represents if this MultiviewImage is active (true) or not (false). */
    protected boolean active = false;

	/** MultiviewImage's cache of future requests. */
	protected LookAheadCache lookAheadCache = new LookAheadCache();

	protected MviRemoteControl theRemote = null;

	private Object createRemoteLockObj = new Object();


	//////////////////////////////////////////
	//      CONSTRUCTORS / DESTRUCTORS      //
	//////////////////////////////////////////


	public MultiviewImage(MultiviewImageSeries mviSeries, InsightMediaWorkspace mediaWork,
	  GroupWindow groupWindow)
	{
        this.groupWindow = groupWindow;

		this.mviSeries = mviSeries;

		this.mediaWorkspace = mediaWork;

		editPanel = new MviEditPanel(this);

		viewer = new MviViewer(this, mviSeries);

		window = new MviWindow(mediaWorkspace.getDesktop(), this, mediaWorkspace.getStatusBar());

                // The remote is registered only for writable series, and it starts hidden;
                // setActive shows it later for read-only series.
                if (!isReadOnly())
                {
                  mediaWorkspace.getRemoteManager().setActiveMultiviewImage(this);
                  getRemote().setVisible(false);
                }

		if (!isReadOnly())
		{
			// One layer below the palette layer keeps this window beneath palette windows such as
			// the remote.
			mediaWorkspace.getDesktop().add(window,
			  new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));

			window.toFront();
		}

		// The viewer is populated last, after the window and group registration exist; thumbnail
		// loading then ends in allThumbnailsLoaded.
		this.groupWindow.addMultiviewImage(this);

        viewer.populate();
	}


	//////////////////////////
	//      ACCESSORS       //
	//////////////////////////

    public MultiviewImageSeries getSeries()
    {
        return mviSeries;
    }

	/** Accessor method for the MVI viewer. */
	public MviViewer getViewer()
	{
		return viewer;
	}

	public MviImageViewer getMviImageViewer()
	{
		return mviImageViewer;
	}

	/** Accessor method for the MVI edit panel. */
	public MviEditPanel getEditPanel()
	{
		return editPanel;
	}

	/** Accessor method for the MVI window. */
	public MviWindow getWindow()
	{
		return window;
	}

	/** Accessor method for the InsightMediaWorkspace object. */
	public InsightMediaWorkspace getMediaWorkspace()
	{
		return mediaWorkspace;
	}

	public MviRemoteControl getRemote()
	{
		return getRemote(mediaWorkspace.getDesktop(), mediaWorkspace.getStatusBar());
	}


    /**
    * Lazily creates the remote control once both the desktop and status bar are available.
    */
    public MviRemoteControl getRemote(JDesktopPane desktopPane, StatusBar statusBar)
    {
      // Creation waits until both the desktop and the status bar exist; until then callers get
      // null and must check for it.
      if (theRemote == null && desktopPane != null && statusBar != null)
      {
        // The lock with the second null check makes sure that concurrent callers create only one
        // remote.
        synchronized (createRemoteLockObj)
        {
          if (theRemote == null)
          {
            theRemote = new MviRemoteControl(desktopPane, statusBar, this);
          }
        }
      }

      return theRemote;
    }


    /** Accessor method for the mviWindow shown boolean value. */
    public boolean isWindowVisible()
    {
        return windowShown;
    }

	/** Accessor method to determine if the MVI is a select (read/write) or later (read-only) MVI. */
	public boolean isReadOnly()
	{
		return mviSeries.isReadOnly();
	}

	public boolean isOpen()
	{
		return !mviClosing;
	}

    public boolean hasChanged()
    {
        return mviSeries.hasChanged();
    }

	public void changed()
	{
		mviSeries.changed();

		if(!groupWindow.isReadOnly())
		{
			groupWindow.setChanges(true);
		}
	}

	public MviThumbnail getThumbnail(int direction)
	{
		return editPanel.getThumbnail(direction);
	}

	// direction 4 is the center position
	public void thumbnailSelected(MviEditThumbnail eThumb)
	{
        // Unlinking is allowed only for a writable series and a selected non-centre position that
        // holds a thumbnail.
        window.enableUnlinkButton((!mviSeries.isReadOnly() && ((eThumb != null)
          && (eThumb.getDirection() != MultiviewImageSlide.CENTER)
          && (eThumb.getThumbnail() != null))));
	}

	public boolean areAllThumbnailsLoaded()
	{
		return allThumbsLoaded;
	}

	/**
	 * Moves the first thumbnail to center
	 */
	public void allThumbnailsLoaded()
	{
        MviThumbnail thumb = viewer.getFirstThumbnail();
        MviEditThumbnail eThumb = editPanel.getEditThumbnail(MultiviewImageSlide.CENTER);

        // The first thumbnail always takes the centre position (direction 4) once loading
        // completes.
        dropIntoThumbnail(thumb, eThumb);

        if(isReadOnly())
        {
            mviImageViewer = addMviImageViewer(thumb);

            debugOut("Starting image loader for MIV.");

            mediaWorkspace.loadNextImage();

            // start look ahead caching
            lookAheadCache(eThumb.getThumbnail().getSlide());
        }

        // The flag is set before the remote buttons are updated, which may depend on it.
        allThumbsLoaded = true;

        if(getRemote() != null)
        {
          getRemote().updateDirectionalButtons();
        }

        // activate the mvi vi to enable zooming
        if(getMviImageViewer() != null)
        {
          getMviImageViewer().setActive(true);
        }
	}


    /**
     * This is used to bring up the media viewer for the MVI.
     */
    public MviImageViewer addMviImageViewer(MviThumbnail thumb)
    {
		int startRes = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
		Vector imageFiles = thumb.getImageDetails().imageFiles;
		MviImageViewer mviIV = new MviImageViewer(thumb, imageFiles, startRes,
                                                    ((ImageFile)(imageFiles.elementAt(startRes))).imageSize,
													mediaWorkspace.getControlPanel(),
													mediaWorkspace.getDesktop(), this);
		mviIV.addMediaViewerListener(mediaWorkspace.getControlPanel().getThumbnail());
		mviIV.addMediaViewerListener(mediaWorkspace.getLargeThumbnailFrame().getThumbnail());
		mviIV.addMediaViewerListener(mediaWorkspace.getControlPanel());

		OpenImage oi = new OpenImage();
		oi.objectID = thumb.getObjectID();
		oi.imageID = thumb.getImageID();
		oi.mediaViewer = mviIV;

		mediaWorkspace.getOpenImages().addElement(oi);

		debugOut("Adding to IW media: " + mviIV.getImageID());
        mediaWorkspace.getDesktop().add(mviIV);
		mviIV.setActive();

		return mviIV;
	}


	public void showWindow(boolean toShow)
	{
		if(window != null)
		{
			windowShown = toShow;

			// should bring up window
			if(windowShown)
			{
				// add mviWindow to InsightWorkspace
				mediaWorkspace.getDesktop().add(window,
				  new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));

				window.setVisible(true);
				window.moveToFront();
			}
			else
			{
				window.setVisible(false);
			}
		}
	}


	/** ActionListeners method for this MVI's window, edit panel, viewer, and remote. */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		debugOut("Multi-view image received command: " + command);

		// directions: 0 north, 1 east, 2 south, 3 west
		if(command.equals(UNLINK_COMMAND))
		{
			unlink();
		}
		else if(command.equals(CUT_COMMAND))
		{
			cut();
		}
		else if(command.equals(CLOSE_COMMAND))
		{
			closeMultiviewImage();
		}
		else if(command.equals(NORTH_COMMAND))
		{
			rotate(MultiviewImageSlide.NORTH);
		}
		else if(command.equals(SOUTH_COMMAND))
		{
			rotate(MultiviewImageSlide.SOUTH);
		}
		else if(command.equals(EAST_COMMAND))
		{
			rotate(MultiviewImageSlide.EAST);
		}
		else if(command.equals(WEST_COMMAND))
		{
			rotate(MultiviewImageSlide.WEST);
		}
		else if(command.equals(CENTER_COMMAND))
		{
			center();
		}
		else if(command.equals(MVI_ICON_COMMAND))
		{
			mviIconActivated();
		}
	}

	protected void mviIconActivated()
    {

        mviImageViewer.showGlassButton(false);


	}

	/**
	 * unlinks the slide
	 */
	protected void unlink()
	{
		debugOut("Unlink button pressed.");
        MviEditThumbnail selectedEThumb = editPanel.getSelectedEditThumbnail();

		// The centre (direction 4) has no link of its own to the centre, so it cannot be unlinked.
		if((selectedEThumb == null) || (selectedEThumb.getDirection() == MultiviewImageSlide.CENTER))
		{
			debugOut("Unable to unlink. Center edit thumbnail selected.");
			return;
		}

		removeReference(editPanel.getThumbnail(MultiviewImageSlide.CENTER),
		  selectedEThumb.getDirection());

		editPanel.refreshCenter();

		editPanel.thumbnailSelected(null);
	}

	/**
	 * cuts the slide
	 */
	protected void cut()
	{
        MviThumbnail currentThumb = viewer.getSelection();

		if(currentThumb != null)
		{
			removeThumbnail(currentThumb);
            changed();
        }
	}

	/**
	 * Removes the MviThumbnail from the top viewer and the series object.
	 */
	protected void removeThumbnail(MviThumbnail thumb)
	{
		// When the removed thumb is selected, the previous thumb gets the selection, or the next
		// one when it is first. This must run before removal, while the index is still valid.
		if(thumb == viewer.getSelection())
		{
			// pick the next best thumb to select. Check for last thumb in viewer
			int thumbID = viewer.getThumbnailIndex(thumb);
			if(thumbID > 0)
			{
				viewer.select(thumbID - 1);
			}
			else
			{
				viewer.select(thumbID + 1);
			}
		}

		mviSeries.removeSlide(thumb.getSlide());
		thumb.getSlide().severAllTies();
		thumb.getThumbnailRefs().severAllTies();
		mviSeries.getSlides().removeElement(thumb.getSlide());

		viewer.removeThumbnail(thumb);
		// The centre is reset to the first thumb only when the removed thumb was in the edit panel
		// and slides remain. With no slides left there is nothing to centre.
		if(editPanel.removeThumbnail(thumb) && !mviSeries.getSlides().isEmpty())
		{
			// set the thumb in the first position if the centerThumb is gone
			MviThumbnail centerThumb = viewer.getFirstThumbnail();
			editPanel.setCenterThumbnail(centerThumb);
		}

		editPanel.refreshCenter();
        
		changed();
	}

	/**
	 *	centers mvi image; local or remote
	 */
	protected void center()
	{
		if(isReadOnly() && (mviImageViewer != null))
		{
			if(!mviImageViewer.isZooming())
			{
				mviImageViewer.showGlassButton(true);
				mviImageViewer.minimize();
			}
			else
			{
				debugOut("MIV currently zooming, unable to execute center command.");
			}
		}
	}

	/**
	 *	moves the first thumb in the viewer to the center
	 */
	protected void moveToCenter()
	{
		MviThumbnail firstThumb = viewer.getFirstThumbnail();
		MviEditThumbnail centerThumb = editPanel.getEditThumbnail(MultiviewImageSlide.CENTER);
		if(firstThumb != centerThumb.getThumbnail())
		{
			dropIntoThumbnail(firstThumb, centerThumb);

			if(isReadOnly() && (mviImageViewer != null))
			{
				mviImageViewer.changeImage(centerThumb.getThumbnail());
				if(getRemote() != null)
				{
					getRemote().updateDirectionalButtons();
				}
			}
		}
	}

	/**
	 *	Switches selected slide/equivalent to the center position/image-viewer visibile and central
	 */
	protected void rotate(int direction)
	{
		// In read-only mode a rotation needs a viewer that is not busy zooming; otherwise the
		// change of image would race the load in progress.
		if(isReadOnly() && ((mviImageViewer == null) || mviImageViewer.isZooming()) )
		{
			debugOut("Unable to rotate, image viewer is currently loading.");
			return;
		}

		MviThumbnail rotateThumb = editPanel.getThumbnail(direction);

		if(rotateThumb != null)
		{
			MviEditThumbnail centerThumb = editPanel.getEditThumbnail(MultiviewImageSlide.CENTER);
			dropIntoThumbnail(rotateThumb, centerThumb);

			if(isReadOnly() && (mviImageViewer != null))
			{
				// Directional buttons stay hidden while the image changes and are rebuilt
				// afterwards for the new centre's neighbours.
				if(getRemote() != null)
        {
          getRemote().hideDirectionalButtons();
        }

				mviImageViewer.changeImage(centerThumb.getThumbnail());

				if(getRemote() != null)
				{
					getRemote().updateDirectionalButtons();
				}

			}

		}
	}

	/** 
     *  Places the provided MviThumbnail into an MviEditThumbnail.
     */
	public void dropIntoThumbnail(MviThumbnail dropThumb, MviEditThumbnail editThumb)
	{
		int direction = editThumb.getDirection();

		if(direction == MultiviewImageSlide.CENTER)
		{
			setThumbnailRefs(dropThumb);
			editPanel.setCenterThumbnail(dropThumb);
		}
		else
		{
			// In read-only mode only the centre can change; drops on outer positions are ignored.
			if(!isReadOnly())
			{
				updateThumbnailRefs(editPanel.getThumbnail(MultiviewImageSlide.CENTER),
				  dropThumb, direction);

				editPanel.refreshCenter();
			}
		}

	}

	/**
	 * Sets the dropThumb's thumbnail and slide references to its NEW neighbours.
	 */
	protected void setThumbnailRefs(MviThumbnail dropThumb)
	{
		MultiviewImageSlide slide;

		// Each of the four directions (0 to 3) is refreshed from the slide's links, so a thumbnail
		// ref never points to a neighbour the slide no longer has.
		for(int i = 0; i < 4; i++)
		{
			slide = dropThumb.getSlide().getSlide(i);
			if(slide == null)
			{
				dropThumb.getThumbnailRefs().setThumbnail(null, i);
			}
			else
			{
				dropThumb.getThumbnailRefs().setThumbnail(viewer.getThumbnailForSlide(slide), i);
			}
		}
	}

	/**
	 * Removes the old neighbour thumbnail or slide respectively
	 */
	protected void removeReference(MviThumbnail currentThumb, int direction)
	{
		MviThumbnail neighbour = currentThumb.getThumbnailRefs().getThumbnail(direction);

		if(neighbour != null)
		{
			// The neighbour's back-link is cleared only if it still points to this thumb. This way
			// a link that was already reassigned to another slide is left intact.
			if(neighbour.getSlide().getSlide(oppositeDirection(direction)) == currentThumb.getSlide())
			{
				neighbour.getSlide().setSlide(null, oppositeDirection(direction));
			}

			if(neighbour.getThumbnailRefs().getThumbnail(oppositeDirection(direction)) == currentThumb)
			{
				neighbour.getThumbnailRefs().setThumbnail(null, oppositeDirection(direction));
			}
            changed();
		}

		// currentThumb was already dereferenced above, so this check cannot guard against null.
		if(currentThumb != null)
		{
			currentThumb.getSlide().setSlide(null, direction);
			currentThumb.getThumbnailRefs().setThumbnail(null, direction);
		}
	}

   	/**
	 * the slide&thumbnail references are updated to the neighbour thumbnail's neighbours.
	 */
	protected void updateThumbnailRefs(MviThumbnail currentThumb, MviThumbnail dropThumb, int direction)
	{
		// Both old links must be cut before the new pair is set. The dropped thumb loses its link
		// facing back toward the centre, and the centre loses whatever was already in this
		// direction, so neither side keeps a stale neighbour.
		removeReference(dropThumb, oppositeDirection(direction));
		removeReference(currentThumb, direction);

		currentThumb.getSlide().setSlide(dropThumb.getSlide(), direction);
		currentThumb.getThumbnailRefs().setThumbnail(dropThumb, direction);

		dropThumb.getSlide().setSlide(currentThumb.getSlide(), oppositeDirection(direction));
		dropThumb.getThumbnailRefs().setThumbnail(currentThumb, oppositeDirection(direction));

		MultiviewImageSlide slide;

		// Directions are 0 north, 1 east, 2 south, 3 west. An east or west drop takes over the
		// centre's north and south neighbours only where the centre has them.
		if((direction == MultiviewImageSlide.EAST) || (direction == MultiviewImageSlide.WEST))
		{
			// an east or west neighbour inherits the north (0) and south (2) references
			slide = currentThumb.getSlide().getSlide(MultiviewImageSlide.NORTH);
			if(slide != null)
			{
				dropThumb.getSlide().setSlide(slide, MultiviewImageSlide.NORTH);
				dropThumb.getThumbnailRefs().setThumbnail(currentThumb.getThumbnailRefs().
				  getThumbnail(MultiviewImageSlide.NORTH), MultiviewImageSlide.NORTH);
			}

			slide = currentThumb.getSlide().getSlide(MultiviewImageSlide.SOUTH);
			if(slide != null)
			{
				dropThumb.getSlide().setSlide(slide, MultiviewImageSlide.SOUTH);
				dropThumb.getThumbnailRefs().setThumbnail(currentThumb.getThumbnailRefs().
				  getThumbnail(MultiviewImageSlide.SOUTH), MultiviewImageSlide.SOUTH);
			}
		}
		else if((direction == MultiviewImageSlide.NORTH) || (direction == MultiviewImageSlide.SOUTH))
		{
			// A north or south drop is propagated to every slide in the centre's east and west
			// chain, so the whole row shares the same vertical neighbour.
			Vector lateralSlides = getLateralSlides(currentThumb.getSlide());
			for(int i=0; i<lateralSlides.size(); i++)
			{
				slide = (MultiviewImageSlide)lateralSlides.elementAt(i);
				if(direction == MultiviewImageSlide.NORTH)
				{
					slide.setSlide(dropThumb.getSlide(), MultiviewImageSlide.NORTH);
				}
				else if(direction == MultiviewImageSlide.SOUTH)
				{
					slide.setSlide(dropThumb.getSlide(), MultiviewImageSlide.SOUTH);
				}
			}
		}

        changed();
	}

	/**
	 * Returns a Vector of all slides that are in the east and west directions.
	 *	This will be used to make sure all east east and west slide references are updated
	 *  when a change occurs in the north & south direction.
	 */
	public Vector getLateralSlides(MultiviewImageSlide mviSlide)
	{
		MultiviewImageSlide currentSlide;
		Vector lateralSlides = new Vector();

		// get east slides
		currentSlide = mviSlide.getSlide(MultiviewImageSlide.EAST);
		// The indexOf check stops the walk when the links form a loop; without it a circular east
		// chain would never end. An already seen slide also ends the west walk.
		while((currentSlide != null) && (lateralSlides.indexOf(currentSlide) == -1))
		{
			lateralSlides.addElement(currentSlide);
			currentSlide = currentSlide.getSlide(MultiviewImageSlide.EAST);
		}

		// get west slides
		currentSlide = mviSlide.getSlide(MultiviewImageSlide.WEST);
		while((currentSlide != null) && (lateralSlides.indexOf(currentSlide) == -1))
		{
			lateralSlides.addElement(currentSlide);
			currentSlide = currentSlide.getSlide(MultiviewImageSlide.WEST);
		}

		// found all the east&west slides of the current slide's linked references
		return lateralSlides;
	}

	/**
	 * Returns the opposite direction of the 'direction' value provided.
	 */
	public int oppositeDirection(int direction)
	{
		return MultiviewImageSlide.oppositeDirection(direction);
	}

	public boolean isActive()
	{
            return active;
	}


    public void setActive(boolean toSet)
    {
        active = toSet;

        // Only a read-only series makes itself the remote's target and shows the remote. Writable
        // or inactive ones hide it.
        if (active)
        {
          if (isReadOnly())
          {
            mediaWorkspace.getRemoteManager().setActiveMultiviewImage(this);
            if (theRemote != null) {theRemote.setVisible(true);}
          }
          else
          {
            if (theRemote != null) {theRemote.setVisible(false);}
          }
        }
        else
        {
          if (theRemote != null) {theRemote.setVisible(false);}
        }

        if(window != null)
        {
            window.setActive(active);
        }

        if(mviImageViewer != null)
        {
            // The glass button shows while the series is inactive and is hidden while it is
            // active.
            mviImageViewer.showGlassButton(!active);
        }
    }

	public int getSlideCount()
	{
		return mviSeries.getSlides().size();
	}

    /**
     * This is called by a member ImageViewer when it is closing.
     */
    public void memberImageViewerClosing(MviImageViewer theIV)
    {
        // Only this series' own viewer is handled. It is removed from the open images, and the
        // top-most remaining viewer is activated; if none remain, the shared panels are cleared.
        if(theIV == mviImageViewer)
        {
            // delete it from list of open images sequence
            for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
            {
                if (((OpenImage)mediaWorkspace.getOpenImages().elementAt(i)).mediaViewer ==
                                                                                mviImageViewer)
                {
                    mediaWorkspace.getOpenImages().removeElementAt(i);
                    break;
                }
            }

            // check to see if there are any other images still showing.
            if (mediaWorkspace.getOpenImages().size() > 0)
            {
                for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
                {
                    OpenImage nextImage = (OpenImage)mediaWorkspace.getOpenImages().elementAt(i);
                    //determine if the image is on top of the desktop
                    int currentImagePos = mediaWorkspace.getDesktop().getPosition(
                                                                                nextImage.mediaViewer);

                    // Position 0 is the top of the desktop layer, so the front-most open image
                    // becomes active.
                    if (currentImagePos == 0)
                    {
                        // Make it active.
                        nextImage.mediaViewer.setActive();
                        break;
                    }
                }
            }
            else
            {
                // turn off all selected reference thumbnails
                for (int i = 0; i < mediaWorkspace.getReferenceThumbnails().size(); i++)
                {
                    ((ControlPanelThumbnail)
                      mediaWorkspace.getReferenceThumbnails().elementAt(i)).clearView();
                }

                //No images left open
                mediaWorkspace.getControlPanel().allMediaViewersClosed();

                mediaWorkspace.getLargeThumbnailFrame().setVisible(false);

                //clear status bar
                mediaWorkspace.getStatusBar().updateStatus("");
            }

            // if there is a close request make sure to call it
            if(mviClosing == false)
            {
                closeMultiviewImage();
            }
        }
    }

	/**
	 * save = don't display messages, just save
	 */
	public void saveMultiviewImage()
	{
		// Saving is skipped for unchanged, read-only or empty series.
		if(mviSeries.hasChanged() && !mviSeries.isReadOnly()  && !mviSeries.getSlides().isEmpty())
		{
            int scope = 0;

			debugOut("Save Multiview Image.");

			mediaWorkspace.getStatusBar().tempStatus("Saving multi-view image...",
				mediaWorkspace.getStatusBar().getWidth() * 2/3, CollectionConfiguration.HIGHLIGHT_COLOR);
			mediaWorkspace.getStatusBar().forceRepaint();

			boolean save = false;

            mviSeries.setGroupID(groupWindow.getGroupID(mviSeries));

            InsightSmartClient insightConnection = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS,
				mviSeries);

            // A read-only group saves the series directly; a writable group stores it through
            // setMultiviewImage.
            if(groupWindow.isReadOnly())
            {
		        save = insightConnection.saveMultiviewImage(mviSeries);
            }
            else
            {
		        save = insightConnection.setMultiviewImage(mviSeries, true);
            }

            insightConnection.closeConnections();

			if(save)
			{
                groupWindow.getMultiGroupInfo().getImageGroupFile().addMultiviewImage(mviSeries);
                mviSeries.setChanges(false);
                GroupThumbnail gThumb = groupWindow.getGroupViewer().getThumbnail(mviSeries.getImageID());

                if (gThumb != null)
                {
                    GroupThumbnail needNewThumbToAddToGroup = groupWindow.getGroupViewer().getThumbnail(
                                                                    mviSeries.getImageID(), true);

                    // Without a multiview thumbnail for this image, a copy of the plain group
                    // thumbnail is added and the totals and thumbnail caches are refreshed.
                    // Otherwise the existing thumbnail is just marked as multiview.
                    if (needNewThumbToAddToGroup == null)
                    {
                        GroupThumbnail thumb = new GroupThumbnail(gThumb.getThumbnailImage(),
                          gThumb.getThumbnailURL(), gThumb.getInformation(), gThumb.getImageID(),
                          gThumb.getObjectID(), gThumb, gThumb.getMediaType(), true, false,
                          gThumb.getThumbnailLocale(), groupWindow.getGroupViewer());

                        thumb.setMultiviewImage(this);

                        groupWindow.getGroupViewer().addPreparedThumbnail(thumb, gThumb);
                        groupWindow.setTotalElements(groupWindow.getTotalElements() + 1);
                        groupWindow.updateStatus();
                        MultiGroupInformation.removeThumbnailCache(gThumb.getGroupInfo());
                        groupWindow.getMultiGroupInfo().clearThumbnailDistributions();
                    }
                    else
                    {
                        needNewThumbToAddToGroup.multiview(true);
                        needNewThumbToAddToGroup.setMultiviewImage(this);
                    }
                }
                groupWindow.addMultiviewImage(this);
			}
		}
	}

	/**
	 * close = remove from insight window; save if there have been changes
	 */
	public void closeMultiviewImage()
	{
		if(mviClosing == false)
		{
			debugOut("Close Multiview Image.");

			// The flag is set first so that the viewer's close callback (memberImageViewerClosing)
			// does not re-enter this method.
			mviClosing = true;

            mediaWorkspace.showRemote(false);

			debugOut("Closing multi-view image.");

			// Saving happens before any windows are closed, while the group is still registered.
			saveMultiviewImage();
			mediaWorkspace.getStatusBar().tempStatus("Closing multi-view image...",
				mediaWorkspace.getStatusBar().getWidth() * 2/3, CollectionConfiguration.HIGHLIGHT_COLOR);
			mediaWorkspace.getStatusBar().forceRepaint();

			if(mviImageViewer != null && !mviImageViewer.isClosing())
			{
				mviImageViewer.close();
			}

 			if(window != null)
			{
				window.closeWindow();
			}

			mediaWorkspace.removeMultiviewImage(this);
			groupWindow.removeMultiviewImage(this);
			// Resetting the group to its own active state refreshes it after this series is
			// removed.
			groupWindow.setActive(groupWindow.isActive());

			lookAheadCache.clearLookAheadCache();
			mediaWorkspace.getStatusBar().refreshRealStatus();
		}
	}

	public LookAheadCache getLookAheadCache()
	{
		return lookAheadCache;
	}

	/**
	 * Caches all future east images (items still to be loaded)
	 */
	public void lookAheadCache(MultiviewImageSlide currentSlide)
	{
		Vector itemsInCache = new Vector();

		// need to cache only the east slide

		// get the east slide
		MultiviewImageSlide east = currentSlide.getSlide(MultiviewImageSlide.EAST);

		// cache the current image
		itemsInCache.addElement(getLookAheadCachingID(
		  currentSlide, mviImageViewer.getResolution(),mviImageViewer.getImageRect()));

		if(east != null)
		{
			Vector slideImageFiles = east.getImageDetails().imageFiles;

			// find the image file that matches the image viewer size and resolution and load it
			ImageFile iFile = null;
			int resolution = 0;

			// The viewer's resolution index may exceed what the east slide offers, so it is
			// clamped to the last file. For example, viewer resolution 5 with only 3 files uses
			// index 2.
			if (mviImageViewer.getResolution() < slideImageFiles.size())
			{
				iFile = (ImageFile)(slideImageFiles.elementAt(mviImageViewer.getResolution()));
				resolution = mviImageViewer.getResolution();
			}
			else
			{
				iFile = (ImageFile)(slideImageFiles.lastElement());
				resolution = slideImageFiles.size() - 1;
			}

			if (iFile.format == ImageFile.IMAGE_TYPE_JPEG)
			{
				itemsInCache.addElement(cacheJPEGInAdvance(east, resolution));
			}
			else if (iFile.format == ImageFile.IMAGE_TYPE_JP2)
			{
				itemsInCache.addElement(cacheJP2InAdvance(east, resolution));
			}
			else if (iFile.format == ImageFile.IMAGE_TYPE_SID)
			{
				itemsInCache.addElement(cacheSIDInAdvance(east, resolution));
			}
		}

		// Only the current image and at most one east neighbour stay cached; every other entry is
		// dropped. The IDs must match the ones built by getLookAheadCachingID, or the kept entries
		// are evicted as well.
		lookAheadCache.removeAllExcept(itemsInCache);

		// if the image is not already loading
		// get next image from the cache & load it in to the mvi viewer
		if(!mviImageViewer.isZooming())
		{
			mediaWorkspace.loadNextImage();
		}
	}

	/**
	 * The ID combines collection, image, resolution and view rectangle. For example, collection 7,
	 * image 42, resolution 3 and a 0,0 640x480 view give "C7-42-3-x0-y0-w640-h480". Two requests
	 * differ in cache only if one of these fields differs.
	 */
	public String getLookAheadCachingID(MultiviewImageSlide mIS, int resolution, Rectangle rect)
	{
		StringBuffer today = new StringBuffer();

		today.append("C");
		today.append(mIS.getCollectionID());
		today.append("-");
		today.append(mIS.getImageID());
		today.append("-");
		today.append(resolution);
		today.append("-x");
		today.append(rect.x);
		today.append("-y");
		today.append(rect.y);
		today.append("-w");
		today.append(rect.width);
		today.append("-h");
		today.append(rect.height);

		return today.toString();
	}

	public String cacheJPEGInAdvance(MultiviewImageSlide mIS, int resolution)
	{
		Vector imageFiles = mIS.getImageDetails().imageFiles;

		ImageFile imageToLoad = (ImageFile)(imageFiles.elementAt(resolution));

		Rectangle currentView = mviImageViewer.getViewportRectangle();
		Dimension totalImageSize = mviImageViewer.getTotalImageSize();
		Dimension jpegSize = imageToLoad.imageSize;

		Dimension resultingDimensions = mviImageViewer.getFinalNextImageSize(currentView,
		  totalImageSize, jpegSize);

		// replace with smaller image size
		currentView = new Rectangle(0, 0, resultingDimensions.width,
		  resultingDimensions.height);

		// get the IDentifier for the look ahead cache information
		String cachingID = getLookAheadCachingID(mIS, resolution, currentView);

		lookAheadCache.cacheJPEGInAdvance(cachingID, mIS.getImageID(), mIS, imageToLoad.resolution,
		  imageToLoad.URL, resultingDimensions);

		return cachingID;
	}

	/**
	 * Caches a JP2 image, or a JPEG at the given resolution if only part of it is needed.
	 */
	public String cacheJP2InAdvance(MultiviewImageSlide mIS, int resolution)
	{
		Vector imageFiles = mIS.getImageDetails().imageFiles;
		ImageFile imageToLoad = (ImageFile)(imageFiles.elementAt(resolution));

		Rectangle currentView = mviImageViewer.getViewportRectangle();
		Dimension totalImageSize = mviImageViewer.getTotalImageSize();
		Dimension jp2Size = imageToLoad.imageSize;

		//cache jp2 or jpeg
		Dimension resultingDimensions = mviImageViewer.getFinalNextImageSize(currentView,
		  totalImageSize, jp2Size);

		String cachingID = "";

		// The JP2 tile path is taken only when the computed next-image size equals the full size
		// at this resolution. Any other result means a smaller whole image will do, so a plain
		// JPEG is cached instead.
		if(resultingDimensions.equals(jp2Size))
		{
			// replace with smaller image size
			currentView = mviImageViewer.getFinalViewRect(currentView, totalImageSize,
			  resultingDimensions);

			// create the subsection
			Rectangle imagePortionToDisplay = Jp2VirtualViewport.calculatePortionRect(currentView, jp2Size);

			cachingID = getLookAheadCachingID(mIS, resolution, imagePortionToDisplay);

			// start the jp2 loading in the lookahead cache
			int reverseScale = imageFiles.size() - 1 - imageFiles.indexOf(imageToLoad);

			ImageFile largestScaledImage = null;
			// Index 1 is passed as the largest scaled image only when the list has at least two
			// entries; otherwise null is passed.
			if ( 1 < imageFiles.size() )
			{
				largestScaledImage = (ImageFile)imageFiles.elementAt(1);
			}

			long imageID = mIS.getImageID();
			String institutionID = mIS.getInstitutionID();
			String collectionID = mIS.getCollectionID();

			lookAheadCache.cacheJP2InAdvance(cachingID, imageToLoad.URL, reverseScale, imagePortionToDisplay,
				largestScaledImage, imageID, institutionID, collectionID);
		}
		else
		{
			// cache a jpeg at resolution
			cachingID = getLookAheadCachingID(mIS, resolution, new Rectangle(0, 0,
			  resultingDimensions.width, resultingDimensions.height));

			lookAheadCache.cacheJPEGInAdvance(cachingID, mIS.getImageID(), mIS, resolution,
			  mviImageViewer.createURL(resolution), resultingDimensions);
		}

		return cachingID;
	}

	/**
	 * Caches a SID image, or a JPEG at the given resolution if only part of it is needed.
	 */
	public String cacheSIDInAdvance(MultiviewImageSlide mIS, int resolution)
	{
		Vector imageFiles = mIS.getImageDetails().imageFiles;
		ImageFile imageToLoad = (ImageFile)(imageFiles.elementAt(resolution));

		Rectangle currentView = mviImageViewer.getViewportRectangle();
		Dimension totalImageSize = mviImageViewer.getTotalImageSize();
		Dimension sidSize = imageToLoad.imageSize;
		Dimension resultingDimensions = mviImageViewer.getFinalNextImageSize(currentView,
		  totalImageSize, sidSize);


		String cachingID = "";

		// As with JP2, tiles are requested only when the full size at this resolution is needed;
		// otherwise a JPEG of the reduced size is cached.
		if(resultingDimensions.equals(sidSize))
		{
			// replace with smaller image size
			currentView = mviImageViewer.getFinalViewRect(currentView, totalImageSize,
			  resultingDimensions);

			// create the subsection
			Rectangle imagePortionToDisplay = SidVirtualViewport.calculatePortionRect(currentView, sidSize);

			cachingID = getLookAheadCachingID(mIS, resolution, imagePortionToDisplay);

			// start the sid loading in the lookahead cache
			int reverseScale = imageFiles.size() - 1 - imageFiles.indexOf(imageToLoad);

			ImageFile largestScaledImage = null;
			if ( 1 < imageFiles.size() )
			{
				largestScaledImage = (ImageFile)imageFiles.elementAt(1);
			}

			long imageID = mIS.getImageID();
			String institutionID = mIS.getInstitutionID();
			String collectionID = mIS.getCollectionID();

			lookAheadCache.cacheSIDInAdvance(cachingID, imageToLoad.URL, reverseScale, imagePortionToDisplay,
				largestScaledImage, imageID, institutionID, collectionID);
		}
		else
		{
			// cache a jpeg at resolution
			cachingID = getLookAheadCachingID(mIS, resolution, new Rectangle(0, 0,
			  resultingDimensions.width, resultingDimensions.height));

			lookAheadCache.cacheJPEGInAdvance(cachingID, mIS.getImageID(), mIS, resolution,
			  mviImageViewer.createURL(resolution), resultingDimensions);
		}

	  	return cachingID;
	}


	//////////////////////////////////////////
	//      DEBUGGING PRIVATE METHODS       //
	//////////////////////////////////////////

	/**
	*  Prints the given string plus the name of this class to the "debug" stream
	*  with priority level 2.
	*
	*  @param out - The string to print along with the name of this class.
	*/
	public static void debugOut(String out)
	{
		debugOut(out, Debug.MEDIUM);
	}

	/**
	*  Prints the given string plus the name of this class to the "debug" stream
	*  with the given priority level.
	*  @param out - The string to print along with the name of this class.
	*  @param debugLevel - The priority level of this message.
	*/
	public static void debugOut(String out, int debugLevel)
	{
		Debug.debugOut("MultiviewImage: " + out, debugLevel);
	}

}
