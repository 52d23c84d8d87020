package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.AudioViewer;
import com.talrabex.insight.client.media.ImageMagnifiableViewer;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.MediaLoadManager;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.MediaViewerToolListener;
import com.talrabex.insight.client.media.QtvrViewer;
import com.talrabex.insight.client.media.VideoViewer;
import com.talrabex.insight.client.mpd.ZoomLens;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public abstract class MediaWorkspace
    implements KeyListener
{
    /** Height in pixels of the progress bar at the bottom of the workspace. */
    public static int PROGRESS_BAR_HEIGHT = 4;

    /** Resolution of media references (sound, video, qtvr) in workspace. */
    public static int MEDIA_REF_RESOLUTION = 2;

    /** Main frame for all media in this workspace. */
    protected JFrame mediaWorkspaceFrame;

    /** Workspace desktop pane which contains all MediaViewers. */
    protected JDesktopPane mediaWorkspaceDesktopPane;

    /** Panel allowing manipulation of active media. */
    protected ControlPanel controlPanel;

    /** Panel allowing remote manipulation of active media. */
    protected RemoteControlManager remoteManager;

    /** Frame to show large images of selected thumbnail. */
    protected LargeThumbnailFrame largeThumbnailFrame;

    /** Status bar at the bottom of the screen which displays image info. */
    protected StatusBar statusBar;

    /** Line separating the status bar from the desktop. */
    protected JLabel dividerLine;

    /** Status area which contains both the divider line and the status bar. */
    protected JPanel statusArea;

    /** Glass Panel which is active when this workspace is dragging stuff. */
    protected JPanel glassPanel;

    /**
     *	Prints a debugging message
     *	@param String message the debugging message to print
     */
    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }

    /**
     *	Prints an debugging message of a certain importance to this class
     *	@param String message the debugging message to print
     *	@param int importance the importance of this message
     */
    public static void debugOut(String message, int importance)
    {
        //Prints a debugging message
        Debug.debugOut("MediaWorkspace: " + message, importance);
    }

    /**
	 *	Static utility method which prevents a key event from activating
	 * the key's default effect (such as when the key is being used as input
	 * for a menu item which shouldn't be activated while the mnemonic for
	 * that menu item is pressed). Consumes letter, arrow, home, end and
	 * page keys.
     */
	public static void consumeKeyEvent(KeyEvent e)
	{
		// A null event is ignored.
		if (e != null)
		{
			int keyCode = e.getKeyCode();
			boolean consume = false;
			// VK_A to VK_Z form a contiguous range of key codes, so one range check covers every
			// letter.
			if ((e.getKeyCode() >= KeyEvent.VK_A) && (e.getKeyCode() <= KeyEvent.VK_Z))
				consume = true;
			else
			{
				switch(keyCode)
				{
					case KeyEvent.VK_PAGE_UP:
					case KeyEvent.VK_PAGE_DOWN:
					case KeyEvent.VK_END:
					case KeyEvent.VK_HOME:
					case KeyEvent.VK_LEFT:
					case KeyEvent.VK_UP:
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_DOWN:
						consume = true;
						break;
				}
			}

			if (consume)
				e.consume();
		}
	}

    /** Interactive Viewer Thumbnails of open images. */
    protected Vector referenceThumbnails = new Vector();

    /** Collection containing Open Images. */
    protected Vector openMedia = new Vector();

    /** Whether the media workspace glass panel is enabled or not. */
    protected boolean glassPanelEnabled = false;

    /** Media viewer which currently has focus. */
    protected MediaViewer activeMediaViewer = null;

    /** Progress bar shown at the bottom of the workspace. */
    protected MediaWorkspaceProgressBar iwProgressBar = null;

	/** Whether the shift key is currently depressed. */
	protected boolean shiftKeyDepressed = false;

	/** Whether the control key is currently depressed. */
	protected boolean controlKeyDepressed = false;

    /**
     *	Constructor
	 */
    public MediaWorkspace()
    {
		//Create Media Workspace frame
        mediaWorkspaceFrame = new JFrame();
        getFrame().getContentPane().setLayout(new BorderLayout());

        //Create the desktop pane
        mediaWorkspaceDesktopPane = createDesktopPane();
		// Any viewer added to or removed from the desktop refreshes the group workspace's return
		// button.
		getDesktop().addContainerListener(
				new ContainerListener()
				{
					public void componentAdded(ContainerEvent e)
					{
						updateReturn();
					}
					public void componentRemoved(ContainerEvent e)
					{
						updateReturn();
					}
				});

        //Create the status area and the GlassPane
        dividerLine = new JLabel();
        dividerLine.setOpaque(true);
        statusArea = new JPanel();
        statusArea.setLayout(new BorderLayout());
        statusArea.setOpaque(true);
        statusBar = new StatusBar(this);
        statusArea.add(dividerLine, BorderLayout.NORTH);
        statusArea.add(statusBar, BorderLayout.CENTER);
        glassPanel = new JPanel();
        glassPanel.setLayout(null);
        glassPanel.setOpaque(false);
        // The glass pane has a null layout, so drag components must position themselves. It starts
        // disabled with zero bounds, so it does not intercept input.
        getFrame().setGlassPane(glassPanel);
        enableGlassPanel(false);

        //Add the desktop pane and status area to the frame
        getFrame().getContentPane().add(getDesktop(), BorderLayout.CENTER);
        getFrame().getContentPane().add(statusArea, BorderLayout.SOUTH);

		// Keyboard shortcuts reach keyPressed and keyReleased only while the frame itself has
		// focus; see focusFrame.
		getFrame().addKeyListener(this);
	}

    public abstract void loadNextImage();
    public abstract void windowActivated();
    public abstract void windowHelp();

	public abstract void addZoomLens(ZoomLens lens);
	public abstract void removeZoomLens(ZoomLens lens);

    /**
     *	Enables the glass panel for internal or external dragging.
     *	@param boolean enable enables glass panel if true, disables if false
     */
    public void enableGlassPanel(boolean enable)
    {
        glassPanelEnabled = enable;
        // The glass panel covers the whole frame only while enabled. Its size is taken at call
        // time, so resizing the frame during a drag does not resize it.
        if (enable)
            glassPanel.setBounds(0, 0, getFrame().getWidth(), getFrame().getHeight());
        else
            glassPanel.setBounds(0, 0, 0, 0);
        glassPanel.setVisible(enable);
    }

    /**
     *	Returns true if the glass panel is currently enabled.
     *	@return boolean true if glass panel is enabled
     */
    public boolean isGlassPanelEnabled()
    {
        return glassPanelEnabled;
    }

	/**
	 *	Returns true if a drag operation is currently taking place.
	 */
	public boolean isDragging()
	{
		// Dragging is tracked only through the glass panel flag, with no separate state.
		return isGlassPanelEnabled();
	}

	/**
	 * Returns true if the shift key is currently depressed.
	 */
	public boolean isShiftKeyDepressed()
	{
		return shiftKeyDepressed;
	}

	/**
	 * Returns true if the control key is currently depressed.
	 */
	public boolean isControlKeyDepressed()
	{
		return controlKeyDepressed;
	}

    /**
     *	Enables the GlassPane.
     */
    public void startDrag(Component dragBackground)
    {
        // The panel is enabled before the background is added, so the component lands on a
        // visible, full-size glass panel.
        enableGlassPanel(true);
        glassPanel.add(dragBackground);
    }

    /**
     *	Disables the GlassPane.
     */
    public void endDrag()
    {
        //Clear internal drag flag
        enableGlassPanel(false);

        //Clean up internal components
        glassPanel.removeAll();
    }

    /**
     *	Creates a new JDesktopPane for this image workspace to use
     */
	public JDesktopPane createDesktopPane()
	{
		return new JDesktopPane();
	}

    /**
     *	Creates the Control Panel and Remote Manager to allow
     *	manipulation of active imageviewers.
     */
    public void createControlPanel()
    {
        //Create the control panel and add it to the palette layer
        if (controlPanel == null)
        {
			//Size IW frame
			positionMediaWorkspace();
			// The divider is one pixel high and spans the frame width, so the frame must be sized
			// first.
			dividerLine.setPreferredSize(new Dimension(getFrame().getWidth(), 1));

   			getDesktop().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

            //Create control panel
			controlPanel = new ControlPanel(this);
            getDesktop().add(controlPanel, JLayeredPane.PALETTE_LAYER);

            //Create remote control manager
            setRemoteManager(new RemoteControlManager(getDesktop(), getStatusBar()));

            //Create Large Thumbnail frame
            largeThumbnailFrame = new LargeThumbnailFrame(this);
            // The large thumbnail frame sits one layer below the control panel's palette layer, so
            // the control panel stays on top of it.
            getDesktop().add(largeThumbnailFrame, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
            largeThumbnailFrame.setVisible(false);

            //Add Interactive Viewer thumbnail as a media listener
            referenceThumbnails.addElement(largeThumbnailFrame.getThumbnail());

            //Tell everything to do their layouts to ensure loading proceeds
            getFrame().getContentPane().doLayout();
            statusArea.doLayout();
            statusBar.updateStatus("");
        }
    }

    /**
     * Sets the size and position of the Media Workspace window.
     */
    public void positionMediaWorkspace()
    {
        // The window always opens at a fixed 700 by 500 pixels at the screen origin; activate()
        // reapplies this each time it is called.
        getFrame().setSize(700, 500);
        getFrame().setLocation(0, 0);
    }

    /**
     * Makes the Media Workspace visible and toFront.
     */
    public void showMediaWorkspace()
    {
        getFrame().setVisible(true);
        getFrame().toFront();
        getFrame().requestFocus();
    }


    /**
     *	Removes and destroys a MediaViewer from the Media Workspace.
     *	Makes a good effort to find the next activate MediaViewer.
     *
     *	@param MediaViewer mediaViewer The MediaViewer to close.
     */
    public void removeMediaViewer(MediaViewer mediaViewer)
    {
        //Close media viewer
        mediaViewer.close();

        //Remove from open images
        for (int i = 0; i < getOpenImages().size(); i++)
        {
            // Only the first matching entry is removed, which also keeps the index loop valid
            // after removeElement.
            OpenImage oi = (OpenImage)getOpenImages().elementAt(i);
            if (oi.mediaViewer == mediaViewer)
            {
                getOpenImages().removeElement(oi);
                break;
            }
        }

        //Search for a mediaviewer to set as active
        for (int i = 0; i < getOpenImages().size(); i++)
        {
            // The new active viewer is the one at z-position 0 on the desktop. If none of the
            // remaining viewers is at the front, the clear-up code below runs even though viewers
            // are still open.
            OpenImage oi = (OpenImage)getOpenImages().elementAt(i);
            if (getDesktop().getPosition(oi.mediaViewer) == 0)
            {
				oi.mediaViewer.setActive();
				return;
            }
        }

        //If we couldn't find another image, clear thumbnails and notify control panel
        for (int i = 0; i < getReferenceThumbnails().size(); i++)
        {
            // Every entry in referenceThumbnails is cast to ControlPanelThumbnail, so only such
            // thumbnails may be added to that Vector.
            ControlPanelThumbnail cpt = (ControlPanelThumbnail)getReferenceThumbnails().elementAt(i);
            cpt.clearView();
        }
		// This assumes createControlPanel has run; removeAllMediaViewers checks for null here, but
		// this method does not.
		controlPanel.allMediaViewersClosed();
        getLargeThumbnailFrame().setVisible(false);
        getStatusBar().updateStatus("");
    }

    /**
     * Closes and removes all open MediaViewers in this Media Workspace
     */
    public void removeAllMediaViewers()
    {
        //Clean up media viewers
        debugOut("Closing all media in workspace.");
        // The viewers are closed first and the list is cleared afterwards, so close() is never
        // called on an entry that has already left openMedia.
        for (int i = 0; i < openMedia.size(); i++)
        {
            OpenImage oi = (OpenImage)openMedia.elementAt(i);
			oi.mediaViewer.close();
        }
        openMedia.removeAllElements();

        //Clean up thumbnails
        for (int i = 0; i < getReferenceThumbnails().size(); i++)
        {
            ControlPanelThumbnail cpt = (ControlPanelThumbnail)getReferenceThumbnails().elementAt(i);
            cpt.clearView();
        }

        //Tell control panel all images are closed
		if (controlPanel != null)
			controlPanel.allMediaViewersClosed();
    }

	/**
	 * Same as removeAllMediaViewers().
	 */
	public void removeAllImageViewers()
	{
		removeAllMediaViewers();
	}


    /**
     *	Returns true if one or more openMedia exist.
     */
    public boolean isOpenImageViewers()
    {
        return (openMedia.size() > 0);
    }

    /**
     *	Adds a MediaViewer to the Media Workspace window.
	 *
     *	@param Thumbnail thumb Called to extract useful info for this operation.
     */
    public MediaViewer addMedia(Thumbnail thumb, int resolution)
    {
        return addMedia(thumb, null, resolution, null);
    }

    /**
     *	Adds a MediaViewer to the Media Workspace window.
	 *
     *	@param Thumbnail thumb Called to extract useful info for this operation.
     */
	public MediaViewer addMedia(Thumbnail thumb, InsightSmartClient isc, int resolution)
	{
		return addMedia(thumb, null, resolution, isc);
	}

    /**
     *	Adds a MediaViewer to the Media Workspace window.
	 *
     *	@param Thumbnail thumb Called to extract useful info for this operation.
     */
    public MediaViewer addMedia(Thumbnail thumb, List mediaFiles, int resolution)
    {
		return addMedia(thumb, mediaFiles, resolution, null);
	}

    /**
     *	Adds a MediaViewer to the Media Workspace window.
	 *
     *	@param Thumbnail thumb Called to extract useful info for this operation.
     */
    public MediaViewer addMedia(Thumbnail  thumb, List mediaFiles, int resolution, InsightSmartClient isc)
    {
		return addMedia(thumb, mediaFiles, resolution, isc, null, true, true, true);
	}

    /**
     *	Adds a MediaViewer to the Media Workspace window, or opens a browser
     *	for web page media.
	 *
     *	@param Thumbnail thumb Called to extract useful info for this operation.
     */
	public MediaViewer addMedia(Thumbnail thumb, List mediaFiles, int resolution, InsightSmartClient isc,
                                Vector selectedCollections, boolean audioEnabled, boolean videoEnabled, boolean qtvrEnabled)
    {
		//Local variables
		MediaViewer viewer = null;
		long imageID = thumb.getImageID();

		//Get media files
		if (mediaFiles == null)
		{
			// Retrieve the media files
			boolean closeRequired = false;
			// When no client is passed in, a temporary one is built for the selected collections
			// and this thumbnail. It is closed again once the files are read; a client supplied by
			// the caller is left open.
			if (isc == null)
			{
				isc = new InsightSmartClient(TrinityCollectionInfo.getTci(VirtualCollectionInfo.flattenCollectionList(selectedCollections), thumb));
				closeRequired = true;
			}
			// If the connections are down, mediaFiles stays null and the method falls through to
			// the "Image not added" message and returns null.
			if (isc.areConnectionsGood())
				mediaFiles = isc.getImageFiles(imageID, thumb);
			else
				debugOut("At addImage: Unable to contact server and retrieve image files.");
			if (closeRequired)
				isc.closeConnections();
		}

		//Media references (video, sound, qtvr) use a fixed resolution
		if (InsightUtilities.isNonEmpty(mediaFiles))
		{
			ImageFile aFile = (ImageFile)mediaFiles.get(0);
			// Audio, video and QTVR files (media types 2, 3 and 4 in the branches below) always
			// open at MEDIA_REF_RESOLUTION, whatever resolution the caller passed in.
			if ((aFile.mediaType == 3) ||
				(aFile.mediaType == 2) ||
				(aFile.mediaType == 4))
			{
				resolution = MEDIA_REF_RESOLUTION;
			}
		}

		// The resolution doubles as an index into mediaFiles, so it must be below the list size;
		// for example, a media reference forced to resolution 2 needs at least three entries, or
		// nothing opens and the failure is only logged.
		if (InsightUtilities.isNonEmpty(mediaFiles) && (resolution < mediaFiles.size()))
		{
			ImageFile imageFile = (ImageFile)mediaFiles.get(0);

			// Web page media opens no viewer, so the method returns null even though the media was
			// shown in a browser.
			if (imageFile.mediaType == 5)
			{
				//Launch a browser window pointing to the media
				ImageFile imageForUrl = (ImageFile)mediaFiles.get(resolution);
				String url = imageForUrl.getUrl();

				try
				{
					TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, thumb);

					if(tci != null)
					{
						debugOut("addMedia() : tci.getMediaSecurityEnabled(): "+tci.getMediaSecurityEnabled());
						debugOut("addMedia() : tci.getMediaSecurityTicketlessMode(): "+tci.getMediaSecurityTicketlessMode());
					}
					else
						debugOut("addMedia() : tci is null.");

					// The URL is replaced by a secure media URL only when media security is on and
					// ticketless mode is off. In every other case, including a missing collection
					// info, the plain file URL is used.
					if(tci != null && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
					{
						MediaLoadManager mediaLoadManager = new MediaLoadManager(tci);
						// If the secure URL cannot be built, the unsecured URL is still opened in
						// the browser.
						try
						{
							URL mediaUrl = new URL(url);
							mediaUrl = mediaLoadManager.getSecureMediaUrl(mediaUrl, tci);
							url = mediaUrl.toString();
						}
						catch (Exception e)
						{
							debugOut("addMedia(): Error getting secure media URL");
						}
					}
				}
				catch (Exception e)
				{
					debugOut("addMedia(): Error getting media URL");
					e.printStackTrace();
				}
				// This runs after both try blocks, so the browser opens even if looking up the
				// collection info threw.
				InsightHelper.launchBrowser(url);
				debugOut("Opening default browser for URL: " + url);
			}
			else if (imageFile.mediaType == 1)
			{
				//Create an image MediaViewer
				ImageViewer anImageViewer = new ImageMagnifiableViewer(thumb, mediaFiles, resolution, thumb.getThumbnailImage(),
										((ImageFile)mediaFiles.get(resolution)).imageSize, controlPanel, getDesktop());

				// Each viewer branch follows the same order: register the listeners, record the
				// OpenImage, add the viewer to the desktop, then activate it. The viewer is in
				// openMedia before setActive, so activateMediaViewer can see it.
				viewer = anImageViewer;
				// These calls require createControlPanel to have run first; controlPanel and
				// largeThumbnailFrame are null until then.
				anImageViewer.addMediaViewerListener(controlPanel.getThumbnail());
				anImageViewer.addMediaViewerListener(largeThumbnailFrame.getThumbnail());
				debugOut("Adding control panel as listener.");
				anImageViewer.addMediaViewerListener(controlPanel);
				OpenImage oi = new OpenImage(anImageViewer, thumb.getObjectID(), thumb.getImageID());
				openMedia.addElement(oi);
				debugOut("Adding to IW media: " + anImageViewer.getImageID());
				getDesktop().add(anImageViewer);
				anImageViewer.setActive();
			}
			else if (audioEnabled && (imageFile.mediaType == 2))
			{
				//Create an audio MediaViewer
				AudioViewer anAudioViewer = new AudioViewer(thumb, mediaFiles, resolution, controlPanel, getDesktop());
				viewer = anAudioViewer;
				anAudioViewer.addMediaViewerListener(controlPanel.getThumbnail());
				anAudioViewer.addMediaViewerListener(largeThumbnailFrame.getThumbnail());
				debugOut("Adding control panel as listener.");
				anAudioViewer.addMediaViewerListener(controlPanel);
				OpenImage oi = new OpenImage(anAudioViewer, thumb.getObjectID(), thumb.getImageID());
				openMedia.addElement(oi);
				debugOut("Adding to IW media: " + anAudioViewer.getImageID());
				getDesktop().add(anAudioViewer);
				anAudioViewer.setActive();
			}
			else if (videoEnabled && (imageFile.mediaType == 3))
			{
				//Create a video MediaViewer
				VideoViewer aVideoViewer = new VideoViewer(thumb, mediaFiles, resolution, controlPanel, getDesktop());
				viewer = aVideoViewer;
				aVideoViewer.addMediaViewerListener(controlPanel.getThumbnail());
				aVideoViewer.addMediaViewerListener(largeThumbnailFrame.getThumbnail());
				debugOut("Adding control panel as listener.");
				aVideoViewer.addMediaViewerListener(controlPanel);
				OpenImage oi = new OpenImage(aVideoViewer, thumb.getObjectID(), thumb.getImageID());
				openMedia.addElement(oi);
				debugOut("Adding to IW media: " + aVideoViewer.getImageID());
				getDesktop().add(aVideoViewer);
				aVideoViewer.setActive();
			}
			else if (qtvrEnabled && (imageFile.mediaType == 4))
			{
				//Create a QTVR MediaViewer
				QtvrViewer aQtvrViewer = new QtvrViewer(thumb, mediaFiles, resolution, controlPanel, getDesktop());
				viewer = aQtvrViewer;
				aQtvrViewer.addMediaViewerListener(controlPanel.getThumbnail());
				aQtvrViewer.addMediaViewerListener(largeThumbnailFrame.getThumbnail());
				debugOut("Adding control panel as listener.");
				aQtvrViewer.addMediaViewerListener(controlPanel);
				OpenImage oi = new OpenImage(aQtvrViewer, thumb.getObjectID(), thumb.getImageID());
				openMedia.addElement(oi);
				debugOut("Adding to IW media: " + aQtvrViewer.getImageID());
				getDesktop().add(aQtvrViewer);
				aQtvrViewer.setActive();
			}
		}
		else
			debugOut("addMedia(): Media files undefined for image '" + imageID + "'.  Image not added.");

		return viewer;
	}

	protected void updateReturn()
	{
		// Both the group workspace and its menu may be absent, so each is checked before the call.
		if (InsightConstants.main.getGroupWorkspace() != null && InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu() != null)
			InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().updateReturnButton();
	}

    /**
     *	Registers the listener as a MediaViewerToolListener on all open Media Viewers.
     */
    public void beginMediaViewerElection(MediaViewerToolListener listener)
    {
        for (int i = 0; i < openMedia.size(); i++)
        {
            OpenImage oi = (OpenImage)openMedia.elementAt(i);
            oi.mediaViewer.addMediaViewerToolListener(listener);
        }
    }

    /**
     *	Removes listener from Media Viewer registration list.
     */
    public void endMediaViewerElection(MediaViewerToolListener listener)
    {
        for (int i = 0; i < openMedia.size(); i++)
        {
            OpenImage oi = (OpenImage)openMedia.elementAt(i);
            oi.mediaViewer.removeMediaViewerToolListener(listener);
        }
    }

    /**
     *	Closes all media currently existing in the workspace.
     */
    public void closeAllMediaPlayers()
    {
        //Close all media
        for (int i = 0; i < openMedia.size(); i++)
        {
            OpenImage oi = (OpenImage)openMedia.elementAt(i);
            oi.mediaViewer.close();
        }
    }

    /**
     *	Marks the MediaViewer mv as having focus, and unfocuses
     *	all other MediaViewers.
     *
     *	@param mv The MediaViewer to activate.
     */
    public void activateMediaViewer(MediaViewer mv)
    {
        // A closing viewer is treated as no viewer: every open viewer loses focus, and
        // activeMediaViewer keeps its previous value.
        if (mv == null || mv.isClosing())
        {
            //No valid viewer given, so unfocus all of them
            for (int i = 0; i < openMedia.size(); i++)
            {
                OpenImage oi = (OpenImage)openMedia.elementAt(i);
				oi.mediaViewer.setActive(false);
            }
        }
        else
        {
            activeMediaViewer = mv;

            //Set images as not having focus
            for (int i = 0; i < openMedia.size(); i++)
            {
                OpenImage oi = (OpenImage)openMedia.elementAt(i);
                // The given viewer is never switched off here; activating it is left to the
                // caller.
                if (!mv.equals(oi.mediaViewer))
					oi.mediaViewer.setActive(false);
            }
        }
    }


    /**
     *	Returns the currently active MediaViewer.  This is the MediaViewer that
     *	currently has focus.
     */
    public MediaViewer getActiveMediaViewer()
    {
		return activeMediaViewer;
    }

    /**
     *	Returns the progress bar at the bottom of the media
     *	workspace.
     */
    public MediaWorkspaceProgressBar getProgressBar()
    {
        return iwProgressBar;
    }

    /**
     *	Shows or hides the progress bar in the media workspace, creating it
     *	if needed, and resets its progress.
     */
    public void showProgressBar(boolean show)
    {
        //Add the iwProgressBar to the workspace
        if (iwProgressBar == null)
        {
            iwProgressBar = new MediaWorkspaceProgressBar();
            // The progress bar sits one layer above the palette layer, so it draws over the
            // control panel. Its bounds are set only when it is created, as a PROGRESS_BAR_HEIGHT
            // strip along the desktop's bottom edge.
            getDesktop().add(iwProgressBar, new Integer(JLayeredPane.PALETTE_LAYER.intValue() + 1));
            iwProgressBar.setBounds(0, getDesktop().getHeight() - PROGRESS_BAR_HEIGHT,
                                    getDesktop().getWidth(), PROGRESS_BAR_HEIGHT);
        }

        //Show the progress bar
        iwProgressBar.setProgress(0);
        iwProgressBar.setVisible(show);
    }

    /**
     * Makes the Media Workspace the active & current frame.  If this is
	 * the first time this method is called, it creates the Control Panel
	 * and Remote Manager to allow manipulation of active media
     */
    public void activate()
    {
        positionMediaWorkspace();
        showMediaWorkspace();

        //If control panel not build, do so
        createControlPanel();
        getFrame().requestFocus();
    }

    /**
     * Returns true if the RemoteControlManager is visible on screen
     *
     * @return true if the Remote Control Manager is visible
     */
    public boolean isRemoteVisible()
    {
		if (getRemoteManager() != null)
			return getRemoteManager().isRemoteVisible();
		else
			return false;
    }

    /**
     * Shows or hides the remote control, if there is a remote manager.
     *
     * @param b true to show the remote control, false to hide it
     */
    public void showRemote(boolean b)
    {
		if (getRemoteManager() != null)
			getRemoteManager().showRemote(b);
    }

    public void repaint()
    {
        getFrame().getContentPane().repaint();
    }

	/**
	 *	Returns the RemoteControlManager.
	 */
	public RemoteControlManager getRemoteManager()
	{
		return remoteManager;
	}

	/**
	 * Sets a reference to a RemoteControlManager
	 */
	public void setRemoteManager(RemoteControlManager manager)
	{
		remoteManager = manager;
	}

    /** Returns the Control Panel allowing user interaction. */
    public ControlPanel getControlPanel()
    {
        return controlPanel;
    }

    /**
     *	Returns the large thumbnail frame which shows large views of
     *	the current thumbnail.
     */
	public LargeThumbnailFrame getLargeThumbnailFrame()
	{
		return largeThumbnailFrame;
	}

    /**
     *	Returns a Vector of image thumbnails which reflect current image attributes.
     */
    public Vector getReferenceThumbnails()
    {
        return referenceThumbnails;
    }

	/**
	 * Sets the focus to the media workspace's frame if using java 1.4.
	 */
	public void focusFrame()
	{
		// A JVM_VERSION of 140 or higher means Java 1.4 or later, where setFocusable and
		// requestFocusInWindow exist; earlier runtimes skip this step.
		if (InsightConstants.JVM_VERSION >= 140)
		{
			mediaWorkspaceFrame.setFocusable(true);
			mediaWorkspaceFrame.requestFocusInWindow();
		}
	}

    /** Returns the JFrame for the Media Workspace. */
    public JFrame getFrame()
    {
        return mediaWorkspaceFrame;
    }

    /** Returns the GlassPanel for the Media Workspace. */
    public JPanel getGlassPanel()
    {
        return glassPanel;
    }

    /** Returns the Desktop Pane for the Media Workspace. */
    public JDesktopPane getDesktop()
    {
        return mediaWorkspaceDesktopPane;
    }

    /** Returns the divider line separating the desktop from the status bar. */
    public JLabel getDividerLine()
    {
        return dividerLine;
    }

    /** Returns the status bar of the Media Workspace. */
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    /** Returns the holder JPanel for the status bar and its divider line. */
    public JPanel getStatusArea()
    {
        return statusArea;
    }

    /** Returns the last opened MediaViewer in openMedia. */
    public MediaViewer getLastAddedMediaViewer()
    {
		MediaViewer viewer = null;
		if (!openMedia.isEmpty())
        {
            OpenImage oi = (OpenImage)openMedia.lastElement();
            viewer = oi.mediaViewer;
        }
        return viewer;
    }

    /**
     *	Returns a Vector of OpenImages.  These represent open media
     *	and their corresponding MediaViewers in this workspace.
     */
    public Vector getOpenImages()
    {
        return openMedia;
    }

    /**
     *	Returns true if any kind of media is currently open
     *	in this workspace.
     */
    public boolean isMediaOpen()
    {
        Component[] comps = getDesktop().getComponents();
        // Viewers with zero width or height, such as ones that are closing or not yet laid out, do
        // not count as open.
        for (int i = 0; (comps != null) && (i < comps.length); i++)
        {
            if ((comps[i] instanceof MediaViewer) &&
                    (comps[i].getWidth() > 0) &&
				    (comps[i].getHeight() > 0))
                return true;
        }
        return false;
    }

    /**
     *	Updates the object and image IDs of the OpenImage belonging to
     *	the given ImageViewer.
     */
    public void renameImageViewer(ImageViewer imageViewer)
    {
        //Rename image viewer
        for (int i = 0; i < getOpenImages().size(); i++)
        {
            OpenImage oi = (OpenImage)getOpenImages().elementAt(i);
            // Viewers are matched by identity, and only the first match is updated.
            if (oi.mediaViewer == imageViewer)
            {
                oi.objectID = imageViewer.getObjectID();
                oi.imageID = imageViewer.getImageID();
                break;
            }
        }
    }

    /**
     *	Returns the topmost MediaViewer (OpenImage) in the Media Workspace.
     *	The topmost MediaViewer is the one which is in z position 0 in the
     *	DesktopPane, or the one on top of all others.  This is not
     * 	necessarily the active MediaViewer.
     *
     *	@return MediaViewer The topmost MediaViewer or null if no MediaViewers.
     */
    public OpenImage getTopMediaViewer()
    {
        for (int i = 0; i < getOpenImages().size(); i++)
        {
            OpenImage oi = (OpenImage)getOpenImages().elementAt(i);
            // Z-position 0 is the front of its layer; if no open viewer is at position 0, null is
            // returned.
            if (mediaWorkspaceDesktopPane.getPosition(oi.mediaViewer) == 0)
                return oi;
        }
        return null;
    }

    /**
     *	Makes the next media viewer in line active.
     */
    protected void nextWindow()
    {
        OpenImage oi = getTopMediaViewer();
        if (oi != null)
        {
			// This local variable hides the openMedia field; both refer to the same Vector.
			Vector openMedia = getOpenImages();
			int	position = openMedia.indexOf(oi);
			// Moves to the next OpenImage in opening order and wraps to the first one at the end.
			// For example, with three viewers and the top one at index 2, index 0 becomes active.
			if (openMedia.size() > position+1)
			{
				oi = (OpenImage)openMedia.elementAt(position+1);
				oi.mediaViewer.setActive();
			}
			else
			{
				if (openMedia.size() > 0)
				{
					oi = (OpenImage)openMedia.elementAt(0);
					oi.mediaViewer.setActive();
				}
			}
        }
    }

    /** Called when a key is typed. */
    public void keyTyped(KeyEvent e)
    {
    }

    /** Called when a key is released. Dispatches keyboard shortcuts. */
    public void keyReleased(KeyEvent e)
    {
		// Shortcuts fire on key release, not on press. Shift and Control are tracked only so their
		// state can be queried.
		if (e.getKeyCode() == KeyEvent.VK_SHIFT)
			shiftKeyDepressed = false;
		else if (e.getKeyCode() == KeyEvent.VK_CONTROL)
			controlKeyDepressed = false;
		else if (e.getKeyCode() == KeyEvent.VK_UP)
			getRemoteManager().upArrowPressed();
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
			getRemoteManager().downArrowPressed();
		else if (e.getKeyCode() == KeyEvent.VK_LEFT)
			getRemoteManager().leftArrowPressed();
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
			getRemoteManager().rightArrowPressed();
		else if (e.getKeyCode() == KeyEvent.VK_W)
			nextWindow();
		else if (e.getKeyCode() == KeyEvent.VK_HOME)
			getRemoteManager().homeButtonPressed();
		else if (e.getKeyCode() == KeyEvent.VK_END)
			getRemoteManager().endButtonPressed();
		else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP)
			getRemoteManager().pageUpButtonPressed();
		else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
			getRemoteManager().pageDownButtonPressed();
		else if (e.getKeyCode() == KeyEvent.VK_B)
			getRemoteManager().bKeyPressed();
		else if (e.getKeyCode() == KeyEvent.VK_F5)
			getRemoteManager().f5KeyPressed();
		else if (e.getKeyCode() == KeyEvent.VK_A)
		{
			// Letter shortcuts click the control panel buttons, so they behave exactly like mouse
			// clicks and do nothing before the panel exists.
			if (controlPanel != null)
				controlPanel.controlArrow.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_X)
		{
			if (controlPanel != null)
				controlPanel.controlClose.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_Z)
		{
			if (controlPanel != null)
				controlPanel.controlEnlarge.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_U)
		{
			if (controlPanel != null)
				controlPanel.controlReduce.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_D)
		{
			if (controlPanel != null)
				controlPanel.controlInfo.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_S)
		{
			if (controlPanel != null)
				controlPanel.controlPan.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_M)
		{
			if (controlPanel != null)
				controlPanel.controlMaximize.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_T)
		{
			if (controlPanel != null)
				controlPanel.controlMinimize.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_P)
		{
			if (controlPanel != null)
				controlPanel.controlPrint.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_H)
		{
			if (controlPanel != null)
				controlPanel.controlHelp.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_R)
		{
			if (controlPanel != null)
				controlPanel.controlReturn.doClick();
		}
		else if (e.getKeyCode() == KeyEvent.VK_V && controlPanel != null)
			controlPanel.controlMinimizeControl.doClick();
    }

    /** Called when a key is pressed. Tracks the shift and control keys. */
    public void keyPressed(KeyEvent e)
    {
		// Only Shift and Control are tracked on press; keyReleased clears these flags.
		if (e.getKeyCode() == KeyEvent.VK_SHIFT)
			shiftKeyDepressed = true;
		else if (e.getKeyCode() == KeyEvent.VK_CONTROL)
			controlKeyDepressed = true;
    }
}
