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

/**
 * This is the base frame for viewing media: a desktop pane holding viewers, a status area, and a
 * glass pane used for drags. openMedia holds only OpenImage entries, and every cast in this class
 * assumes that. Subclasses supply workspace-specific loading, help and zoom-lens handling.
 */
public abstract class MediaWorkspace
    implements KeyListener
{
	/**
	 * This is a height in pixels for the strip at the bottom of the desktop.
	 */
	public static int PROGRESS_BAR_HEIGHT = 4;
	/**
	 * This is an index into the file list of an audio, video or QTVR ref. See addMedia.
	 */
	public static int MEDIA_REF_RESOLUTION = 2;

	public static void debugOut(String out) { debugOut(out, Debug.MEDIUM); }
	public static void debugOut(String out, int priority) { Debug.debugOut("MediaWorkspace: " + out, priority); }


	protected JFrame mediaWorkspaceFrame;
	protected JDesktopPane mediaWorkspaceDesktopPane;

	protected LargeThumbnailFrame largeThumbnailFrame;

	protected JLabel dividerLine;
	protected JPanel statusArea;
	protected StatusBar statusBar;

	protected JPanel glassPanel;

	protected boolean shiftKeyDepressed;
	protected boolean controlKeyDepressed;

	protected RemoteControlManager remoteManager;

	protected Vector openMedia;

	protected ControlPanel controlPanel;

	protected Vector referenceThumbnails;

	protected boolean glassPanelEnabled;

	protected MediaViewer activeMediaViewer;


	protected MediaWorkspaceProgressBar iwProgressBar;


	public MediaWorkspace()
	{
		referenceThumbnails = new Vector();
		// Every element must be an OpenImage, because each loop below casts without checking.
		openMedia = new Vector(); //OpenImage objects

		glassPanelEnabled = false;
		activeMediaViewer = null;

		iwProgressBar = null;


		shiftKeyDepressed = false;
		controlKeyDepressed = false;

		mediaWorkspaceFrame = new JFrame();
		getFrame().getContentPane().setLayout(new BorderLayout());

		mediaWorkspaceDesktopPane = createDesktopPane();
		// This fires for every desktop add and remove, including the control panel, large
		// thumbnail frame and progress bar, not only media viewers.
		getDesktop().addContainerListener(new ContainerListener()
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

		dividerLine = new JLabel();
		dividerLine.setOpaque(true);

		statusArea = new JPanel();
		statusArea.setLayout(new BorderLayout());
		statusArea.setOpaque(true);

		statusBar = new StatusBar(this);

		statusArea.add(dividerLine, BorderLayout.NORTH);
		statusArea.add(statusBar, BorderLayout.CENTER);


		glassPanel = new JPanel();
		// A null layout means components dropped here during a drag keep the bounds they are
		// given.
		glassPanel.setLayout(null);
		glassPanel.setOpaque(false);
		// The glass pane starts disabled and zero-sized, so it does not intercept events over the
		// desktop.
		getFrame().setGlassPane(glassPanel);
		enableGlassPanel(false);


		getFrame().getContentPane().add(getDesktop(), BorderLayout.CENTER);
		getFrame().getContentPane().add(statusArea, BorderLayout.SOUTH);


		// Key handling depends on the frame having focus. See focusFrame and showMediaWorkspace.
		getFrame().addKeyListener(this);
	} // end constructor



	/**
	 * Workspace-specific method to load the next image referenced in the active document.
	 */
	public abstract void loadNextImage();

	/**
	 * Method called when MediaWorkspace window has focus.
	 */
	public abstract void windowActivated();

	/**
	 * Method called when the help button is clicked in this window workspace.
	 * Calls InsightHelper if the help page is to be shown.
	 */
	public abstract void windowHelp();



	/**
	 * Workspace-specific method to add a zoom lens.
	 * @param lens the zoom lens added.
	 */
	public abstract void addZoomLens(ZoomLens lens);

	/**
	 * Workspace-specific method to remove a zoom lens.
	 * @param lens the zoom lens removed.
	 */
	public abstract void removeZoomLens(ZoomLens lens);



	/**
	 * Enables the glass panel.  The Glass Panel is a special transparent panel on top of all other panels
	 * which will give one continuous coordinate system for the entire JFrame.  The glass panel allow
	 * other components to be dropped on this panel across Media Viewers.
	 * This is used for magnifiers to drag across Media Viewers.
	 * @param e if <code>true</code> then enable the glass panel.  Otherwise, disable the glass panel.
	 */
	public void enableGlassPanel(boolean e)
	{
		// When disabled, the glass panel is shrunk to zero size as well as hidden, so it covers
		// nothing. When enabled, it spans the whole frame, giving one coordinate space across all
		// viewers.
		glassPanelEnabled = e;
		if(glassPanelEnabled)
			glassPanel.setBounds(0, 0, getFrame().getWidth(), getFrame().getHeight());
		else
			glassPanel.setBounds(0, 0, 0, 0);
		glassPanel.setVisible(glassPanelEnabled);
	}

	/**
	 * Determines if the Glass Panel is enabled.
	 * @return <code>true</code> if the glass panel is enabled.  <code>false</code> otherwise.
	 */
	public boolean isGlassPanelEnabled()
	{ return glassPanelEnabled; }

	/**
	 * Notifies an IW that it is "dragging," thus free to transfer components across media viewers.
	 */
	public boolean isDragging()
	{ return isGlassPanelEnabled(); }

	/**
	 * Determines if the "shift" key was in a downward (depressed) state the last time key state
	 * was set in this workspace.  This should NOT be used to "query" the key state because
	 * this is a workspace-based stored value to avoid tampering with the real, system-wide key
	 * being polled from AWT.
	 */
	public boolean isShiftKeyDepressed()
	{ return shiftKeyDepressed; }

	/**
	 * Determines if the "control" key was in a downward (depressed) state the last time key state
	 * was set in this workspace.  This should NOT be used to "query" the key state because
	 * this is a workspace-based stored value to avoid tampering with the real, system-wide key
	 * being polled from AWT.
	 */
	public boolean isControlKeyDepressed()
	{ return controlKeyDepressed; }

	/**
	 * Notifies an IW that it may begin "dragging," thus free to transfer components across media viewers.
	 * @param c the component to add.
	 */
	public void startDrag(Component c)
	{
		// Enabled first, so the panel already has frame-sized bounds when the dragged component is
		// added.
		enableGlassPanel(true);
		glassPanel.add(c);
	}

	/**
	 * Notifies an IW that the dragging is to end.
	 * The Glass Panel is disabled and all components are cleared.
	 */
	public void endDrag()
	{
		enableGlassPanel(false);
		// Every component on the glass panel is dropped, not just the one passed to startDrag.
		glassPanel.removeAll();
	}

	/**
	 * This method can be overridden to return a specialized JDesktopPane for the image workspace.
	 * This base implementation generates and returns a new <code>JDesktopPane</code>.
	 * @return the desktop pane
	 */
	public JDesktopPane createDesktopPane()
	{ return new JDesktopPane(); }

	/**
	 * Creates the InsightViewer Control Panel.
	 * Updates the locations of the divider line, control panel, and large thumbnail frame.
	 * Also positions the workspace.
	 */
	public void createControlPanel()
	{
		// Guarded so the panel, remote manager and large thumbnail frame are built only once.
		// Later calls from activate do nothing here.
		if(controlPanel == null)
		{
			// The frame must be sized first, because the divider width is read from the frame
			// width just below. With the base sizing, that gives a 700 by 1 line.
			positionMediaWorkspace();

			dividerLine.setPreferredSize(new Dimension(getFrame().getWidth(), 1));

			getDesktop().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

			controlPanel = new ControlPanel(this);
			getDesktop().add(controlPanel, JLayeredPane.PALETTE_LAYER);

			setRemoteManager(new RemoteControlManager(getDesktop(), getStatusBar()));

			largeThumbnailFrame = new LargeThumbnailFrame(this);
			// An Integer constraint selects the layer. One below PALETTE_LAYER keeps the large
			// thumbnail frame beneath the control panel.
			getDesktop().add(largeThumbnailFrame, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
			largeThumbnailFrame.setVisible(false);
			// Registering the thumbnail here lets the viewer-removal paths clear it along with the
			// other reference thumbnails.
			referenceThumbnails.addElement(largeThumbnailFrame.getThumbnail());

			getFrame().getContentPane().doLayout();
			statusArea.doLayout();

			statusBar.updateStatus("");
		}
	} // end createControlPanel


	/**
	 * Resizes and moves the workspace.
	 */
	public void positionMediaWorkspace()
	{
		// This is a fixed 700x500 window at the screen origin. createControlPanel relies on this
		// size for the divider line.
		getFrame().setSize(700, 500);
		getFrame().setLocation(0, 0);
	}


	/**
	 * Displays the workspace frame and forces the frame to the foreground.
	 */
	public void showMediaWorkspace()
	{
		// toFront and requestFocus come after setVisible, since a hidden frame cannot take focus.
		getFrame().setVisible(true);
		getFrame().toFront();
		getFrame().requestFocus();
	}


	/**
	 * Shuts down the media viewer and removes it from the image workspace and control panel.
	 * @param mediaViewer the media viewer to close.
	 */
	public void removeMediaViewer(MediaViewer mediaViewer)
	{
		// Close media viewer
		mediaViewer.close();

		for(int i = 0; i < getOpenImages().size(); i++)
		{
			OpenImage d = (OpenImage)getOpenImages().elementAt(i);
			// Entries are matched by identity, and only the first match is removed.
			if(d.mediaViewer == mediaViewer)
			{
				getOpenImages().removeElement(d);
				break;
			}
		}

		for(int i = 0; i < getOpenImages().size(); i++)
		{
			OpenImage d = (OpenImage)getOpenImages().elementAt(i);
			// getPosition is the index within the component's layer, so 0 means frontmost in its
			// layer. If any remaining viewer is frontmost, it is activated and the method returns
			// early. The cleanup below runs only when no remaining viewer qualifies, which
			// includes the case where none remain.
			if(getDesktop().getPosition(d.mediaViewer) == 0)
			{
				d.mediaViewer.setActive();
				return;
			}
		}

		for(int i = 0; i < getReferenceThumbnails().size(); i++)
			((ControlPanelThumbnail)getReferenceThumbnails().elementAt(i)).clearView();

		// Unlike removeAllMediaViewers, controlPanel is not null-checked here.
		controlPanel.allMediaViewersClosed();
		getLargeThumbnailFrame().setVisible(false);
		getStatusBar().updateStatus("");

	}

	/**
	 * Shuts down all open media viewers, and removes all information from the thumbnails and control panel.
	 * Called when the user closes the Image Workspace.
	 */
	public void removeAllMediaViewers()
	{
		debugOut("Closing all media in workspace.");
		for(int i = 0; i < openMedia.size(); i++)
		{
			OpenImage d = (OpenImage)openMedia.elementAt(i);
			d.mediaViewer.close();
		}
		// Every viewer is closed before the list is emptied. closeAllMediaPlayers closes them too
		// but keeps the entries.
		openMedia.removeAllElements();

		for(int i = 0; i < getReferenceThumbnails().size(); i++)
			((ControlPanelThumbnail)getReferenceThumbnails().elementAt(i)).clearView();

		// This may run before createControlPanel, when controlPanel is still null.
		if(controlPanel != null)
			controlPanel.allMediaViewersClosed();
	}

	/**
	 * Same as removeAllMediaViewers().
	 */
	public void removeAllImageViewers()
	{ removeAllMediaViewers(); }


	/**
	 * Determines if the image window has any open media viewers.
	 * @return <code>true</code> if there are open media viewers.  <code>false</code> otherwise.
	 */
	public boolean isOpenImageViewers()
	{ return openMedia.size() > 0; }


	/**
	 * Adds an image to be viewed in this workspace.
	 * @param tmb the thumbnail representing the media.
	 * @param resolution indicating which file resolution to use.
	 * @return the media viewer responsible for the newly added media.
	 */
	public MediaViewer addMedia(Thumbnail tmb, int resolution)
	{ return addMedia(tmb, null, resolution, null); }

	/**
	 * Adds an image to be viewed in this workspace.
	 * @param tmb the thumbnail representing the media.
	 * @param smartClient the client used to get image file info about the media.
	 * @param resolution indicating which file resolution to use.
	 * @return the media viewer responsible for the newly added media.
	 */
	public MediaViewer addMedia(Thumbnail tmb, InsightSmartClient smartClient, int resolution)
	{ return addMedia(tmb, null, resolution, smartClient); }

	/**
	 * Adds an image to be viewed in this workspace.
	 * @param tmb the thumbnail representing the media.
	 * @param prefetchedFiles use these image files to view the media.
	 * @param resolution indicating which file resolution to use.
	 * @return the media viewer responsible for the newly added media.
	 */
	public MediaViewer addMedia(Thumbnail tmb, List prefetchedFiles, int resolution)
	{ return addMedia(tmb, prefetchedFiles, resolution, null); }

	/**
	 * Adds an image to be viewed in this workspace.
	 * @param tmb the thumbnail representing the media.
	 * @param prefetchedFiles use these image files to view the media.
	 * @param resolution indicating which file resolution to use.
	 * @param smartClient the client used to get image file info about the media.
	 * @return the media viewer responsible for the newly added media.
	 */
	public MediaViewer addMedia(Thumbnail tmb, List prefetchedFiles, int resolution, InsightSmartClient smartClient)
	{ return addMedia(tmb, prefetchedFiles, resolution, smartClient, null, true, true, true); }

	/**
	 * Adds an image to be viewed in this workspace.
	 * @param tmb the thumbnail representing the media.
	 * @param prefetchedFiles use these image files to view the media.
	 * @param resolution indicating which file resolution to use.
	 * @param smartClient the client used to get image file info about the media.
	 * @param collectionNames a vectors of strings containing the collection names the image is contained in.
	 * @param audioSupported determines if the audio viewer can be used to view the media.
	 * @param videoSupported determines if the video viewer can be used to view the media.
	 * @param qtvrSupported determines if the QTVR viewer can be used to view the media.
	 * @return the media viewer responsible for the newly added media.
	 */
	public MediaViewer addMedia(Thumbnail tmb, List prefetchedFiles, int resolution,
									InsightSmartClient smartClient, Vector collectionNames,
									boolean audioSupported, boolean videoSupported, boolean qtvrSupported)
	{
		MediaViewer newMedia = null;
		long imageID = tmb.getImageID();

		if(prefetchedFiles == null)
		{
			boolean closeClient = false;

			// A client is created here only when the caller passed none, and only that client is
			// closed below. A client supplied by the caller is left open for the caller to reuse.
			if(smartClient == null)
			{
				closeClient = true;
				smartClient = new InsightSmartClient(TrinityCollectionInfo.getTci(
								VirtualCollectionInfo.flattenCollectionList(collectionNames), tmb));
			}
			// If the connections are not good, prefetchedFiles stays null and the media is
			// reported as undefined further down.
			if(smartClient.areConnectionsGood())
				prefetchedFiles = smartClient.getImageFiles(imageID, tmb);
			else
				MediaWorkspace.debugOut("At addImage: Unable to contact server and retrieve image files.");
			if(closeClient)
				smartClient.closeConnections();
		} // end if undefined files

		// Based on the knowledge that media refs only have one media file type, we'll
		// just examine the first image file
		if(InsightUtilities.isNonEmpty(prefetchedFiles))
		{
			ImageFile firstFile = (ImageFile)prefetchedFiles.get(0);
			// video, audio or QTVR
			if(firstFile.mediaType == ImageFile.MEDIA_TYPE_VIDEO ||
				firstFile.mediaType == ImageFile.MEDIA_TYPE_AUDIO ||
				firstFile.mediaType == ImageFile.MEDIA_TYPE_QTVR)
			{
				// Audio, video and QTVR refs always use the file at index MEDIA_REF_RESOLUTION,
				// whatever resolution the caller asked for. With the value 2, such a ref needs at
				// least 3 files to pass the size check below; otherwise nothing is opened and null
				// is returned.
				resolution = MEDIA_REF_RESOLUTION;
			}
		} // end if prefetchedFiles available

		// if we have some image files and they've asked a legitimate resolution, then proceed to open the image
		if(InsightUtilities.isNonEmpty(prefetchedFiles) &&
			resolution < prefetchedFiles.size())
		{
			ImageFile firstFile = (ImageFile)prefetchedFiles.get(0);
			// MISC media is never added to the workspace. It is handed to the system browser, so
			// this path returns null and leaves openMedia unchanged.
			if(firstFile.mediaType == ImageFile.MEDIA_TYPE_MISC)
			{
				TrinityCollectionInfo tci;

				String url = ((ImageFile)prefetchedFiles.get(resolution)).getUrl();

				try
				{
					tci = TrinityCollectionInfo.getTci(
						CollectionConfiguration.SELECTED_COLLECTIONS, tmb);
					if (tci != null)
					{
						debugOut("addMedia() : tci.getMediaSecurityEnabled(): " + tci.getMediaSecurityEnabled());
						debugOut("addMedia() : tci.getMediaSecurityTicketlessMode(): " + tci.getMediaSecurityTicketlessMode());
					}else{
						debugOut("addMedia() : tci is null.");
					}

					// The URL is swapped for a secure one only when media security is on and
					// ticketless mode is off. If getSecureMediaUrl fails, the plain URL is kept.
					if (tci != null &&
						tci.getMediaSecurityEnabled() &&
						!tci.getMediaSecurityTicketlessMode())

					{
						// Get the media load manager
						MediaLoadManager mlm = new MediaLoadManager(tci);
						try
						{
							url = mlm.getSecureMediaUrl( new URL(url), tci).toString();
						}
						catch (Exception exc)
						{
							debugOut("addMedia(): Error getting secure media URL");
						}
					}
				}
				catch (Exception exc)
				{
					debugOut("addMedia(): Error getting media URL");
					exc.printStackTrace();
				}

				// This runs even after either catch block, so the browser is always launched with
				// whatever URL was last assigned: the secure one if it was obtained, else the
				// plain one.
				InsightHelper.launchBrowser(url);
				debugOut("Opening default browser for URL: " + url);
			}
			else if (firstFile.mediaType == ImageFile.MEDIA_TYPE_IMAGE)
			{
				// controlPanel and largeThumbnailFrame are dereferenced in every viewer branch, so
				// createControlPanel must have run before addMedia is called.
				ImageViewer imgView = new ImageMagnifiableViewer(
										tmb, prefetchedFiles, resolution,
										tmb.getThumbnailImage(),
										((ImageFile)prefetchedFiles.get(resolution)).imageSize,
										controlPanel, getDesktop());
				newMedia = imgView;

				// Add thumbnails as listeners to viewer.
				imgView.addMediaViewerListener(controlPanel.getThumbnail());
				imgView.addMediaViewerListener(largeThumbnailFrame.getThumbnail());

				// Add controlPanel as listener
				debugOut("Adding control panel as listener.");
				imgView.addMediaViewerListener(controlPanel);
				// Add document to the image workspace
				OpenImage d = new OpenImage(imgView, tmb.getObjectID(), tmb.getImageID());
				openMedia.addElement(d);
				debugOut("Adding to IW media: " + imgView.getImageID());
				getDesktop().add(imgView);
				imgView.setActive();
			}
			else if (audioSupported && firstFile.mediaType == ImageFile.MEDIA_TYPE_AUDIO)
			{
				AudioViewer audView = new AudioViewer(tmb, prefetchedFiles, resolution,
					 controlPanel, getDesktop());
				newMedia = audView;

				// Add thumbnails as listeners to viewer.
				audView.addMediaViewerListener(controlPanel.getThumbnail());
				audView.addMediaViewerListener(largeThumbnailFrame.getThumbnail());

				// Add controlPanel as listener
				debugOut("Adding control panel as listener.");
				audView.addMediaViewerListener(controlPanel);
				// Add document to the image workspace
				OpenImage d = new OpenImage(audView, tmb.getObjectID(), tmb.getImageID());
				openMedia.addElement(d);
				debugOut("Adding to IW media: " + audView.getImageID());
				getDesktop().add(audView);

				audView.setActive();
			}
			else if (videoSupported && firstFile.mediaType == ImageFile.MEDIA_TYPE_VIDEO)
			{
				VideoViewer vidView = new VideoViewer(tmb, prefetchedFiles, resolution,
					 controlPanel, getDesktop());
				newMedia = vidView;

				// Add thumbnails as listeners to viewer.
				vidView.addMediaViewerListener(controlPanel.getThumbnail());
				vidView.addMediaViewerListener(largeThumbnailFrame.getThumbnail());

				// Add controlPanel as listener
				debugOut("Adding control panel as listener.");
				vidView.addMediaViewerListener(controlPanel);
				// Add document to the image workspace
				OpenImage d = new OpenImage(vidView, tmb.getObjectID(), tmb.getImageID());
				openMedia.addElement(d);
				debugOut("Adding to IW media: " + vidView.getImageID());
				getDesktop().add(vidView);
				vidView.setActive();
			}
			else if (qtvrSupported && firstFile.mediaType == ImageFile.MEDIA_TYPE_QTVR)
			{
				QtvrViewer qtvrView = new QtvrViewer(tmb, prefetchedFiles, resolution,
					 controlPanel, getDesktop());
				newMedia = qtvrView;

				// Add thumbnails as listeners to viewer.
				qtvrView.addMediaViewerListener(controlPanel.getThumbnail());
				qtvrView.addMediaViewerListener(largeThumbnailFrame.getThumbnail());

				// Add controlPanel as listener
				debugOut("Adding control panel as listener.");
				qtvrView.addMediaViewerListener(controlPanel);
				// Add document to the image workspace
				OpenImage d = new OpenImage(qtvrView, tmb.getObjectID(), tmb.getImageID());
				openMedia.addElement(d);
				debugOut("Adding to IW media: " + qtvrView.getImageID());
				getDesktop().add(qtvrView);
				qtvrView.setActive();
			}
		} // end if prefetchedFiles is not null and not empty
		else
			debugOut("addMedia(): Media files undefined for image '" + imageID + "'.  Image not added.");

		return newMedia;
	} // end addMedia


	/**
	 * This method is called by the media workspace whenever the number of media viewers
	 * in the desktop changes.  It queries the MenuGroupWorkspace to see if the return
	 * button needs to be enabled or disabled as a result of the change.
	 */
	protected void updateReturn()
	{
		// Either the group workspace or its menu may be null. Nothing is updated then.
		if(InsightConstants.main.getGroupWorkspace() != null &&
		   InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu() != null)
		{
			InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().updateReturnButton();
		}
	}


	/**
	 * Initializes an election for an MediaViewerToolListener to claim ownership of the MediaViewer's tool.
	 * @param l the MediaViewerToolListener to use for the election.
	 */
	public void beginMediaViewerElection(MediaViewerToolListener l)
	{
		// Only viewers open at this moment get the listener. Viewers added later are not part of
		// the election.
		for(int i = 0; i < openMedia.size(); i++)
		{
			OpenImage d = (OpenImage)openMedia.elementAt(i);
			d.mediaViewer.addMediaViewerToolListener(l);
		}
	}


	/**
	 * Removes an MediaViewerToolListener from the list of MediaViewerToolListeners
	 * considered owners of the MediaViewer tool.
	 * @param l the MediaViewerToolListener to remove.
	 */
	public void endMediaViewerElection(MediaViewerToolListener l)
	{
		// This should be paired with beginMediaViewerElection. Viewers opened in between never had
		// the listener added.
		for(int i = 0; i < openMedia.size(); i++)
		{
			OpenImage d = (OpenImage)openMedia.elementAt(i);
			d.mediaViewer.removeMediaViewerToolListener(l);
		}
	}

	/**
	 * Closes all media players in the workspace.
	 */
	public void closeAllMediaPlayers()
	{ for(int i = 0; i < openMedia.size(); i++)
		((OpenImage)openMedia.elementAt(i)).mediaViewer.close();
	}


	/**
	 * Deactivates all media viewers in the workspace except 'mediaViewer', which becomes the
	 * active media viewer.  If 'mediaViewer' is <code>null</code> or closing, all media viewers
	 * are deactivated.
	 * @param mediaViewer the media viewer that must remain active.
	 */
	public void activateMediaViewer(MediaViewer mediaViewer)
	{
		// A null or closing viewer leaves activeMediaViewer unchanged, so it can refer to a viewer
		// that is no longer active.
		if(mediaViewer != null && !mediaViewer.isClosing())
		{
			activeMediaViewer = mediaViewer;
			for(int i = 0; i < openMedia.size(); i++)
			{
				OpenImage d = (OpenImage)openMedia.elementAt(i);
				// equals is used here, while the other lookups in this class compare by identity.
				if(!mediaViewer.equals(d.mediaViewer))
					d.mediaViewer.setActive(false);
			}
		}
		else
		{
			for(int i = 0; i < openMedia.size(); i++)
			{
				OpenImage d = (OpenImage)openMedia.elementAt(i);
				d.mediaViewer.setActive(false);
			}
		}
	}


	/**
	 * Returns the "last known" active media viewer in the workspace.
	 * @return the active media viewer.
	 */
	public MediaViewer getActiveMediaViewer()
	{ return activeMediaViewer; }


	/**
	 * Returns the single progress bar used to provide visual feedback to the user.
	 * Possible uses are a loading percentage and search feedback.
	 * @return the progress bar, if one is currently shown.  <code>null</code> otherwise.
	 */
	public MediaWorkspaceProgressBar getProgressBar()
	{ return iwProgressBar; }

	/**
	 * Allows the visibility of the progress bar to be turned on or off
	 * @param b <code>true</code> if the progress bar must be made visible.
	 */
	public void showProgressBar(boolean b)
	{
		// Make the progress bar if necessary
		if(iwProgressBar == null)
		{
			iwProgressBar = new MediaWorkspaceProgressBar();
			// One above PALETTE_LAYER keeps the bar over the control panel.
			getDesktop().add(iwProgressBar, new Integer(JLayeredPane.PALETTE_LAYER.intValue() + 1));

			// The bounds are computed only once, from the desktop size when the bar is first made.
			// For example, a 700x470 desktop gives a strip at y=466 that is 700 wide and 4 high.
			// Later resizes do not move the bar.
			iwProgressBar.setBounds(0, getDesktop().getHeight() - PROGRESS_BAR_HEIGHT,
				getDesktop().getWidth(), PROGRESS_BAR_HEIGHT);
		}

		// Progress is reset to 0 on every call, whether the bar is being shown or hidden.
		iwProgressBar.setProgress(0);
		iwProgressBar.setVisible(b);
	}


	/**
	 * Called when the workspace is first created, and every time the user re-selects the workspace
	 * from the group workspace return menu.
	 */
	public void activate()
	{
		// The frame is repositioned on every activation. createControlPanel repositions again only
		// on the first call.
		positionMediaWorkspace();
		showMediaWorkspace();
		createControlPanel();

		getFrame().requestFocus();
	}


	/**
	 * Convenience method to determine the visibility of the remote control panel.
	 * @return <code>true</code> if the remote control panel is visible.
	 *         <code>false</code> otherwise.
	 */
	public boolean isRemoteVisible()
	{
		// The remote manager is null until createControlPanel has run.
		if(getRemoteManager() != null)
			return getRemoteManager().isRemoteVisible();
		else
			return false;
	}

	/**
	 * Convenience method to show/hide the remote control panel.
	 * @param b <code>true</code> if the remote must be made viable.
	 *          <code>false</code> to hide the remote.
	 */
	public void showRemote(boolean b)
	{
		if(getRemoteManager() != null)
			getRemoteManager().showRemote(b);
	}


	/**
	 * Convenience method to call the base frame's content pane repaint method.
	 */
	public void repaint()
	{ getFrame().getContentPane().repaint(); }


	/**
	 * Returns the remote control manager.
	 * @return the remote control manager.
	 */
	public RemoteControlManager getRemoteManager()
	{ return remoteManager; }

	/**
	 * Sets the remote control manager.
	 * @param manager the remote control manager.
	 */
	public void setRemoteManager(RemoteControlManager manager)
	{ remoteManager = manager; }

	/**
	 * Returns the workspace control panel.
	 * @return the control panel.
	 */
	public ControlPanel getControlPanel()
	{ return controlPanel; }

	/**
	 * Returns the large thumbnail frame.
	 * @return the large thumbnail frame.
	 */
	public LargeThumbnailFrame getLargeThumbnailFrame()
	{ return largeThumbnailFrame; }

	/**
	 * Returns the list of thumbnails reference throughout the workspace.
	 * @return the list of thumbnails reference throughout the workspace.
	 */
	public Vector getReferenceThumbnails()
	{ return referenceThumbnails; }



	/**
	 * Focuses the media workspace frame so that it receives events.
	 */
	public void focusFrame()
	{
		// Component.setFocusable and requestFocusInWindow exist only from Java 1.4 onward, so
		// older runtimes skip this step.
		if(InsightConstants.JVM_VERSION >= 140)
		{
			mediaWorkspaceFrame.setFocusable(true);
			mediaWorkspaceFrame.requestFocusInWindow();
		}
	}

	/**
	 * Returns the main workspace frame.
	 * @return the main workspace frame.
	 */
	public JFrame getFrame()
	{ return mediaWorkspaceFrame; }

	/**
	 * Retrieves the glass panel.
	 * @return the glass panel.
	 */
	public JPanel getGlassPanel()
	{ return glassPanel; }

	/**
	 * Retrieves the desktop pane.
	 * @return the desktop pane
	 */
	public JDesktopPane getDesktop()
	{ return mediaWorkspaceDesktopPane; }

	/**
	 * Retrieves the divider line separating desktop from status area.
	 * @return the divider line separating desktop from status area.
	 */
	public JLabel getDividerLine()
	{ return dividerLine; }

	/**
	 * Retrieves the status bar buttons and label get.
	 * @return the status bar buttons and label get.
	 */
	public StatusBar getStatusBar()
	{ return statusBar; }

	/**
	 * Retrieves the conteiner of the divier line and the status bar.
	 * @return the conteiner of the divier line and the status bar.
	 */
	public JPanel getStatusArea()
	{ return statusArea; }

	/**
	 * Returns the last media viewer added to workspace.
	 * @return the last media viewer added to workspace.
	 *         <code>null</code> if there are no media viewers.
	 */
	public MediaViewer getLastAddedMediaViewer()
	{
		MediaViewer window = null;

		if(! openMedia.isEmpty())
			window = ((OpenImage)openMedia.lastElement()).mediaViewer;

		return window;
	}


	/**
	 * Retrieves the vector containing the open images (OpenImage)
	 * @return the list of open media
	 */
	public Vector getOpenImages()
	{ return openMedia; }

	/**
	 * Determines if the is any open media.  Media viewers with an empty size are not considered open.
	 *
	 */
	public boolean isMediaOpen()
	{
		// This checks desktop components rather than openMedia, so zero-sized viewers, such as
		// those given no size, are not counted.
		Component[] comps = getDesktop().getComponents();
		for(int i = 0; comps != null && i < comps.length; i++)
		{
			if(comps[i] instanceof MediaViewer &&
				comps[i].getWidth() > 0 && comps[i].getHeight() > 0)
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * This special renames a window where the window's ID's are forced to change to stay in sync
	 * with the object ID the user drilled to in the group workspace in order to open the window.
	 * @param window the window to rename.
	 */
	public void renameImageViewer(ImageViewer window)
	{
		// Rename ImageViewer
		for(int i = 0; i < getOpenImages().size(); i++)
		{
			OpenImage d = (OpenImage)getOpenImages().elementAt(i);
			// The match is by identity. If the viewer is not found, nothing is changed.
			if(d.mediaViewer == window)
			{
				d.objectID = window.getObjectID();
				d.imageID = window.getImageID();
				return;
			}
		}
	}

	/**
	 * Finds and returns the open image that is the current foreground window.
	 * @return the open image that is the current foreground window.
	 */
	public OpenImage getTopMediaViewer()
	{
		OpenImage d;
		for(int i = 0; i < getOpenImages().size(); i++)
		{
			d = (OpenImage)getOpenImages().elementAt(i);
			// This returns the first entry in list order whose viewer is frontmost in its layer,
			// or null if none is.
			if(mediaWorkspaceDesktopPane.getPosition(d.mediaViewer) == 0)
			{
				return d;
			}
		}

		return null;
	}


	/**
	 * Moves to the next window when the W key is released.
	 */
	protected void nextWindow()
	{
		OpenImage currD = getTopMediaViewer();
		if(currD == null)
		{
			//no current doc...
			return;
		}

		Vector v = getOpenImages();
		int p = v.indexOf(currD);

		// Windows are cycled in openMedia order and wrap to the start. For example, with 3 open
		// and the top one at index 2, index 0 is activated. p is never -1, because currD was taken
		// from this same vector.
		if(v.size() > p + 1)
			((OpenImage)v.elementAt(p + 1)).mediaViewer.setActive();
		else if(v.size() > 0)
			((OpenImage)v.elementAt(0)).mediaViewer.setActive();
	}


	/**
	 * This method is called when a key is pressed when the media image workspace frame has focus.
	 * See java.awt.event.KeyListener for more information
	 * @param e KeyEvent
	 */
	public void keyPressed(KeyEvent e)
	{
		if(e.getKeyCode() == KeyEvent.VK_SHIFT)
			shiftKeyDepressed = true;
		else if (e.getKeyCode() == KeyEvent.VK_CONTROL)
			controlKeyDepressed = true;
	} // end keyPressed

	/**
	 * This method is called when a key is typed when the media image workspace frame has focus.
	 * See java.awt.event.KeyListener for more information
	 * @param e KeyEvent
	 */
	public void keyTyped(KeyEvent e)
	{
	} // end keyTyped

	/**
	 * This method is called when a key is released when the media image workspace frame has focus.
	 * See java.awt.event.KeyListener for more information
	 * @param e KeyEvent
	 */
	public void keyReleased(KeyEvent e)
	{
		// Actions fire on release, not on press. Only Shift and Control are tracked on press, so
		// the stored modifier state is reset here.
		if(e.getKeyCode() == KeyEvent.VK_SHIFT)
			shiftKeyDepressed = false;
		else if (e.getKeyCode() == KeyEvent.VK_CONTROL)
			controlKeyDepressed = false;
		else if(e.getKeyCode() == KeyEvent.VK_UP)
			getRemoteManager().upArrowPressed();
		else if(e.getKeyCode() == KeyEvent.VK_DOWN)
			getRemoteManager().downArrowPressed();
		else if(e.getKeyCode() == KeyEvent.VK_LEFT)
			getRemoteManager().leftArrowPressed();
		else if(e.getKeyCode() == KeyEvent.VK_RIGHT)
			getRemoteManager().rightArrowPressed();
		else if(e.getKeyCode() == KeyEvent.VK_W)
			nextWindow();
		else if(e.getKeyCode() == KeyEvent.VK_HOME)
			getRemoteManager().homeButtonPressed();
		else if(e.getKeyCode() == KeyEvent.VK_END)
			getRemoteManager().endButtonPressed();
		else if(e.getKeyCode() == KeyEvent.VK_PAGE_UP)
			getRemoteManager().pageUpButtonPressed();
		else if(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
			getRemoteManager().pageDownButtonPressed();
		else if(e.getKeyCode() == KeyEvent.VK_B)
			getRemoteManager().bKeyPressed();
		else if(e.getKeyCode() == KeyEvent.VK_F5)
			getRemoteManager().f5KeyPressed();
		else if(e.getKeyCode() == KeyEvent.VK_A)
		{
			// Each control-panel shortcut is ignored until createControlPanel has built the panel.
			if(controlPanel != null)
				controlPanel.controlArrow.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_X)
		{
			if(controlPanel != null)
				controlPanel.controlClose.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_Z)
		{
			if(controlPanel != null)
				controlPanel.controlEnlarge.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_U)
		{
			if(controlPanel != null)
				controlPanel.controlReduce.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_D)
		{
			if(controlPanel != null)
				controlPanel.controlInfo.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_S)
		{
			if(controlPanel != null)
				controlPanel.controlPan.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_M)
		{
			if(controlPanel != null)
				controlPanel.controlMaximize.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_T)
		{
			if(controlPanel != null)
				controlPanel.controlMinimize.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_P)
		{
			if(controlPanel != null)
				controlPanel.controlPrint.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_H)
		{
			if(controlPanel != null)
				controlPanel.controlHelp.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_R)
		{
			if(controlPanel != null)
				controlPanel.controlReturn.doClick();
		}
		else if(e.getKeyCode() == KeyEvent.VK_V)
		{
			if(controlPanel != null)
				controlPanel.controlMinimizeControl.doClick();
		}
	} // end keyReleased


	/** Checks if the given key event is an event used to navigate thumbnails and consumes it. */
	public static void consumeKeyEvent(KeyEvent e)
	{
		// This only consumes the event and triggers no action. A null event is ignored.
		if(e != null)
		{
			boolean consume = false;

			int code = e.getKeyCode();
			// pages up/down, home/end, alphabet a-z, arrow keys...
			if((e.getKeyCode() >= KeyEvent.VK_A && e.getKeyCode() <= KeyEvent.VK_Z))
				consume = true;
			else
				switch(code)
				{
					case KeyEvent.VK_LEFT:
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_DOWN:
					case KeyEvent.VK_UP:
					case KeyEvent.VK_PAGE_DOWN:
					case KeyEvent.VK_PAGE_UP:
					case KeyEvent.VK_HOME:
					case KeyEvent.VK_END:
						consume = true;
				}

			if(consume)
				e.consume();
		}
	} // end consumeKeyEvent

} // end MediaWorkspace
