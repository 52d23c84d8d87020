/*
 * Shows one audio item as an internal desktop frame. The constructor picks the file at the
 * requested resolution and sizes the frame from a given size, the file's stored size or the
 * thumbnail. It then either starts an external player, builds an in-process player, or offers an
 * install prompt. The viewer registers with the player as its load, realization and time listener.
 * It relays remote-control commands to the player and pushes progress, duration, time and volume
 * to an AudioRemoteControl that is created on first use. Activation toggles the corner icon
 * overlay, the remote and the player; close shuts the player and notifies listeners before closing
 * the frame.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.media.Time;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AudioViewer
	extends MediaViewer
	implements ActionListener, MediaFileLoadListener, MediaRealizationListener, MediaTimeListener
{
	/**
	 * Action commands matched by actionPerformed; each maps to exactly one player call.
	 */
	public static final String BACK_COMMAND = "audio-viewer-remote-back";
	public static final String FORWARD_COMMAND = "audio-viewer-remote-forward";
	public static final String FIRST_FRAME_COMMAND = "audio-viewer-remote-firstframe";
	public static final String FINAL_FRAME_COMMAND = "audio-viewer-remote-finalframe";
	public static final String PLAY_COMMAND = "audio-viewer-remote-play";
	public static final String STOP_COMMAND = "audio-viewer-remote-stop";
	public static final String PAUSE_COMMAND = "audio-viewer-remote-pause";
	public static final String VOLUME_INC = "audio-viewer-remote-volume-inc";
	public static final String VOLUME_DEC = "audio-viewer-remote-volume-dec";

	/**
	 * Source of the object and image ids, the locale, the status text and the icon shown in the
	 * frame.
	 */
	protected Thumbnail theThumbnail;

    protected Container main;

	protected ImageIcon theImageThumbnail;
	protected ImageIcon theMiniThumbnail;
	protected Dimension thumbnailSize;
	/**
	 * Optional size passed to the constructor; when it is null or has a non-positive side, the
	 * file's stored size is used instead.
	 */
	protected Dimension initialSize;

    /**
     * Prefixes the class name and defaults to MEDIUM level.
     */
    public static void debugOut(String debugMe) { debugOut(debugMe, Debug.MEDIUM); }
    public static void debugOut(String debugMe, int level)
    {
	    Debug.debugOut("AudioViewer: " + debugMe, level);
    }

	protected ImageFile[] imageFiles;

	/**
	 * Index into imageFiles; getImageTypeViewed, getTotalImageSize and the constructor all read
	 * imageFiles[resolution], so it must be a valid index.
	 */
	protected int resolution = 0;
	/**
	 * Set at the start of close(); the mini-thumbnail thread and realizationComplete check it so
	 * they do not act on a viewer being torn down.
	 */
	protected boolean closing = false;
	/**
	 * Guards startLoading so the player's load is started at most once.
	 */
	protected boolean loadStarted = false;
	protected boolean showGlassButton = false;
	protected JLabel theGlassLabel; //has the media icon

	protected JPanel viewportHolder = null;
	protected InsightMediaPlayer insightPlayer = null;

	protected ImageIcon mediaIcon = null;
	protected JLabel mediaIconLabel = null;
	protected int mediaWidth = 0;
	protected int mediaHeight = 0;

	/**
	 * Earliest time in milliseconds at which the next progress value is pushed;
	 * setMediaLoadProgress sets it to now plus 100, so the remote is updated at most about ten
	 * times a second.
	 */
	protected long lastProgressUpdate;
	protected int downloadProgress;

	/**
	 * Last value given to setActive; isActive does not read it and instead asks the desktop pane.
	 */
	protected boolean viewerIsActive = false;
	protected JPanel viewportLayer;

	/**
	 * Created on first call to getRemote; setActive shows or hides it only once it exists.
	 */
	protected AudioRemoteControl theRemote = null;

	public AudioViewer(Thumbnail thumbnail, List imageFilesVector, ControlPanel control, Container mainWindow)
	{
		// Uses the configured default resolution and no explicit size.
		this(thumbnail, imageFilesVector, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, control, mainWindow);
	}

	/**
	 * Constructor
	 *
	 * param desiredResolution is the resolution to try to open this image at
	 */
	public AudioViewer(Thumbnail thumbnail, List imageFilesVector, int desiredResolution, ControlPanel control,
	Container mainWindow)
	{
		// A null size makes the constructor take the size from the file at desiredResolution.
		this(thumbnail, imageFilesVector, desiredResolution, null, control, mainWindow);
	}


	/**
	 * Constructor
	 *
	 * If a size is passed in, that size will be used as the size of initial window
	 * Otherwise, the size of the media file at the desired resolution is used
	 *
	 * param desiredResolution is the resolution to try to open this image at
	 */
	public AudioViewer(Thumbnail thumbnail, List imageFilesVector, int desiredResolution, Dimension totalImageSize,
	ControlPanel control, Container mainWindow)
	{
		super("AudioViewer");

		// A transparent glass pane keeps the frame's content visible beneath it.
		JPanel theGlassPane= new JPanel();
		theGlassPane.setOpaque(false);
		setGlassPane(theGlassPane);

		theThumbnail = thumbnail;
		theControlPanel = control;
		main = mainWindow;

		resolution = desiredResolution;
		initialSize = totalImageSize;

		// Copies the list into an array; an element that is not an ImageFile fails here with
		// ArrayStoreException.
		imageFiles = (ImageFile[])imageFilesVector.toArray(new ImageFile[0]);

		// Both sides must be positive to use the given size: a 320x0 size falls through to the
		// file's stored size.
		if ((initialSize != null) && (initialSize.width > 0) && (initialSize.height > 0))
		{
			mediaWidth = initialSize.width;
			mediaHeight = initialSize.height;
		}
		else
		{
			mediaWidth = imageFiles[resolution].imageSize.width;
			mediaHeight = imageFiles[resolution].imageSize.height;
		}

		mediaIcon = thumbnail.getThumbnailImage();
		mediaIconLabel = new JLabel(mediaIcon);
		mediaIconLabel.setHorizontalAlignment(JLabel.CENTER);
		mediaIconLabel.setVerticalAlignment(JLabel.CENTER);

		// Falls back to the thumbnail's icon size only when both sides are zero; a 0x240 size
		// keeps its zero width.
		if (mediaWidth == 0 && mediaHeight == 0)
		{
			mediaWidth = mediaIcon.getIconWidth();
			mediaHeight = mediaIcon.getIconHeight();
		}
		mediaIconLabel.setSize(mediaWidth, mediaHeight);

		// On each layout the label pins itself to the top-right corner of viewportHolder: with a
		// 400-pixel holder and a 32-pixel icon it sits at x=368. It reads viewportHolder, which is
		// assigned later in this constructor, so it may only be laid out after that.
		theGlassLabel = new JLabel(InsightConstants.PASSIVE_AUDIO_ICON)
		{
			public void doLayout()
			{
				setLocation(viewportHolder.getWidth()-getWidth(), 0);
				setVisible(true);
			}
		};
		theGlassLabel.setVisible(true);
		theGlassLabel.setSize(InsightConstants.PASSIVE_AUDIO_ICON.getIconWidth(), InsightConstants.PASSIVE_AUDIO_ICON.getIconHeight());

		// The 6-pixel allowance on each side is matched by the minus 6 in
		// viewportHolder.getPreferredSize.
		setSize(mediaWidth+6, mediaHeight+6);

		theImageThumbnail = theThumbnail.getThumbnailImage();
		thumbnailSize = new Dimension(theImageThumbnail.getIconWidth(), theImageThumbnail.getIconHeight());

		// Needs theImageThumbnail, set just above; the scaling runs on its own thread.
		createMiniThumbnail();

		debugOut("QT INSTALLED? "+InsightConstants.QUICKTIME_FORJAVA_INSTALLED, Debug.HIGH);
		// External playback gets a secure URL for the current file; the in-process QuickTime for
		// Java player is used otherwise; with neither, the user is asked to install it.
		if (InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER && InsightConstants.QUICKTIME_EXTERNAL_INSTALLED)
		{
			URL secureImageURL = SecureMediaURL.getSecureImageURL(imageFiles[resolution], this);
			debugOut("=========ticket for external player "+ secureImageURL.toExternalForm());
			InsightHelper.launchQuicktime(secureImageURL.toExternalForm());
		}
		else if (InsightConstants.QUICKTIME_FORJAVA_INSTALLED)
		{
	   		insightPlayer = MediaPlayerFactory.getInsightQuickTimeMediaPlayer(imageFiles[resolution], getImageID(), this);
		}
		else
		{
			debugOut("QT NOT INSTALLED", Debug.HIGH);
			int answer = JOptionPane.YES_OPTION;

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				answer = LocaleAwareJDialog.showConfirmDialog(
						InsightConstants.main.getActiveFrame(),
						new ResourceBundleString[] {new KeyString("T_QUICKTIME_NOT_INSTALLED")},
						new ResourceBundleString[] {new KeyString("T_QUICKTIME_NOT_INSTALLED_TITLE_BAR") },
						new ResourceBundleString[][] {{new KeyString("T_YES")},{new KeyString("T_NO")}},
						LocaleAwareJDialog.PLAIN_MESSAGE);
			}
			else
			{
				answer = JOptionPane.showConfirmDialog(main,
					"The requested media file requires Quicktime for Java.  Would you like to install Quicktime for Java now?",
					"Quicktime for Java is not installed.", JOptionPane.YES_NO_OPTION);
			}

			// A yes answer opens the download page in the browser.
			if (answer == JOptionPane.YES_OPTION)
			{
				InsightHelper.launchBrowser("http://www.mediavendor.example/support/getquicktimeforjava.html");
			}
		}
		// From here the player's load, realization and time callbacks arrive on this viewer and
		// drive the remote.
		insightPlayer.addMediaFileLoadListener(this);
		insightPlayer.addMediaRealizationListener(this);
		insightPlayer.addMediaTimeListener(this);

		// Null-layout overlay layer; its layout stretches it to the holder and lets each child,
		// such as the glass label, position itself.
		viewportLayer = new JPanel(null)
		{
			public void doLayout()
			{
				setSize(viewportHolder.getSize());
				Component[] components = getComponents();
				for (int i=0; i<components.length; i++)
				{
					Component c = components[i];
					c.doLayout();
				}
			}
		};
		viewportLayer.setOpaque(false);

		// Content pane whose preferred size is the frame size minus the 6-pixel allowance; its
		// layout stretches the icon label and the overlay layer to fill it.
		viewportHolder = new JPanel(null)
		{
			public Dimension getPreferredSize()
			{
				return new Dimension(AudioViewer.this.getWidth()-6, AudioViewer.this.getHeight()-6);
			}
			public void doLayout()
			{
				mediaIconLabel.setSize(getSize());
				viewportLayer.setBounds(0, 0, getWidth(), getHeight());
			}
		};
		// Added first, the overlay layer has index 0 and is painted above the icon label added
		// afterwards.
		viewportHolder.add(viewportLayer);
		setContentPane(viewportHolder);
		viewportHolder.add(mediaIconLabel);

		// close() removes these two listeners again.
		viewportHolder.addMouseListener(this);
		viewportHolder.addMouseMotionListener(this);

		viewportHolder.setBackground(Color.black);

		setSize(mediaWidth+6, mediaHeight+6);
		// Cascades new viewers: the offset becomes (offset mod 160) + 20, so 60 becomes 80 and 160
		// becomes 20, keeping offsets between 20 and 179.
		setLocation(currentOffset,currentOffset);
		currentOffset = ((currentOffset % 160) + 20);

		fullyConstructed = true;
	}

	/**
	 * Gets the locale of the AudioViewer Window
	 * @return Locale which was used to create this AudioViewer's Media.
	 */
	public Locale getMediaViewerLocale()
	{
		// Null when there is no thumbnail.
		if (theThumbnail != null)
		{
			return theThumbnail.getThumbnailLocale();
		}

		return null;
	}

	/**
	 * Repeated calls do nothing after the first one starts the player's load.
	 */
	public void startLoading()
	{
		if (!isLoadStarted())
		{
			loadStarted = true;
			insightPlayer.startLoading();
		}
	}

	public long getObjectID()
	{
		return theThumbnail.getObjectID();
	}

	public long getImageID()
	{
		return theThumbnail.getImageID();
	}

    public int getMediaType()
    {
		return 2;
    }

	public int getResolution()
	{
		return resolution;
	}

	public int getImageState()
	{
		return 0;
	}

	/**
	 * Set the AudioViewer to be the active view in JDesktop.
	 */
	public void setSelected(boolean selected)
	{
		// Routes selection through setActive so border, listeners and player follow it; the
		// frame's own veto exceptions are ignored here.
		setActive(selected);
		try { super.setSelected(selected); }
		catch (Exception exc) {}
	}


/**
 * Tell AudioViewer if it is the active one (actually if it is on top in the desktop pane)
 * @return true if it is active
 */
	public boolean isActive()
	{
		// Top means index 0 within its layer of the desktop pane; the viewer must already be on a
		// desktop.
		return (getDesktopPane().getPosition(this)==0);
	}

	public void setActive()
	{
		setActive(true);
	}

	/**
	 * When activating with a control panel, the order runs from desktop activation to listener
	 * retargeting, status text, workspace and remote manager, and finally the player. Deactivating
	 * only deactivates the player. The corner icon shows only while inactive, and the remote's
	 * visibility follows the active flag.
	 */
	public void setActive(boolean active)
	{
		viewerIsActive = active;

		try
		{
			// Exceptions from the border change or a vetoed selection are swallowed, so the later
			// steps still run.
			setBorderMode(active);
		    super.setSelected(active);
		}
		catch(Exception exc)
		{}

		if (active)
		{
			if (theControlPanel != null)
			{
				getDesktopPane().getDesktopManager().activateFrame(this);
				setListenerViews(); // points the listeners at this viewer
				theControlPanel.setStatusText(theThumbnail.getThumbnailInfo());
				getMediaWorkspace().activateMediaViewer(this);
				getMediaWorkspace().getRemoteManager().setActiveAudioViewer(this);

				insightPlayer.setActive(true);
			}
		}
		else
		{
			insightPlayer.setActive(false);
		}

		showGlassPanel(!active);

		if (theRemote != null)
		{
			theRemote.setVisible(active);
		}
	}

	public void maximize()
	{
	}

	public void minimize()
	{
	}

	public boolean isFullyConstructed()
	{
		return fullyConstructed;
	}

	public boolean isLoadStarted()
	{
		return loadStarted;
	}

	public boolean isZooming()
	{
		return false;
	}

	public boolean isClosing()
	{
		return closing;
	}


/**
 * Close this AudioViewer.
 */
   public void close()
   {
		debugOut("AudioViewer: closing.");
		closing = true;

		if (insightPlayer != null)
			insightPlayer.close();

 		getMediaWorkspace().showRemote(false);

 		notifyListenersClosing();

 		if (theImageLink != null)
 			theImageLink.linkedMediaViewerClosing(this);


		if (viewportHolder != null)
		{
			viewportHolder.removeMouseListener(this);
			viewportHolder.removeMouseMotionListener(this);
		}

 		if (listeners != null)
 		{
			synchronized (listeners)
			{
				listeners.removeAllElements();
			}
 		}

		setClosed(true);
   }

   public void setClosed(boolean close)
   {
	    // Warns when the frame is closed directly rather than through close().
	    if (close && !closing)
		{
			debugOut("Warning: setClosed() before calling close().");
		}

		try
		{
			// A vetoed close is ignored and the frame stays open.
			super.setClosed(close);
		}
		catch (PropertyVetoException exc)
		{} // veto
	}

    /**
     * Get the format of the image being viewed.
     *
     * @return int the format of the viewed image.
     */
    public int getImageTypeViewed()
	{
		return imageFiles[resolution].format;
	}


	public ImageFile[] getImageFiles()
	{
		return imageFiles;
	}

	public ImageFile getImageFile(int resolution)
	{
		return imageFiles[resolution];
	}

	public ImageIcon getThumbnailImage()
	{
		return theThumbnail.getThumbnailImage();
	}

	public Thumbnail getThumbnail()
	{
		return theThumbnail;
	}


	protected Thread miniThumbCreator = null;

    /**
     * A placeholder is set at once, so getMiniThumbnail returns it until the background thread
     * replaces it.
     */
    protected void createMiniThumbnail()
    {
		theMiniThumbnail = InsightConstants.NO_IMAGE;

        Runnable thumbCreator = new Runnable()
        {
            public void run()
            {
				try
				{
		 			int thumbnailWidth = theImageThumbnail.getIconWidth();
					int thumbnailHeight = theImageThumbnail.getIconHeight();

					// Icons no larger than 64 on both sides are reused unscaled.
					if (thumbnailWidth <= 64 && thumbnailHeight <= 64)
					{
						if (!isClosing())
						{
							theMiniThumbnail = new ImageIcon(theImageThumbnail.getImage());
						}
					}
					else
					{
						int miniThumbnailWidth = 0;
						int miniThumbnailHeight = 0;

						// Fits the longer side to 64 with integer division: 200x100 gives 64x32,
						// and 100x300 gives 21x64.
						if (thumbnailWidth > thumbnailHeight)
						{
							miniThumbnailWidth = 64;
							miniThumbnailHeight = miniThumbnailWidth * thumbnailHeight / thumbnailWidth;
						}
						else
						{
							miniThumbnailHeight = 64;
							miniThumbnailWidth = miniThumbnailHeight * thumbnailWidth/ thumbnailHeight;
						}

						Image image = theImageThumbnail.getImage();

						Image miniScaledImage =
						image.getScaledInstance(miniThumbnailWidth, miniThumbnailHeight,
												Image.SCALE_FAST);

						if (!isClosing())
						{
							// Waits until the scaled image is fully loaded, so the icon has real
							// dimensions; the tracker uses the control panel's thumbnail component
							// as its observer.
							MediaTracker tracker = new MediaTracker(theControlPanel.getThumbnail());
							tracker.addImage(miniScaledImage, 0);
							tracker.waitForAll();
							theMiniThumbnail = new ImageIcon(miniScaledImage);
						}
					}
				}
				catch (Exception exc)
				{
					debugOut("Exception creating mini-thumbnail for image "+getImageID()+": "+exc);
				}

				// activate the viewer once the mini thumbnail is ready
				if (!isClosing() && getMediaWorkspace().getActiveMediaViewer()==AudioViewer.this)
				{
					setActive();
				}
	        }
        };

        if (miniThumbCreator != null)
        {
        }

        // Every call starts a new thread.
        miniThumbCreator = new Thread(thumbCreator, "AudioViewer miniThumbCreator");
        miniThumbCreator.start();
    }

	public ImageIcon getMiniThumbnail()
	{
		return theMiniThumbnail;
	}

	public ImageIcon getLargeThumbnail()
	{
		return InsightConstants.AUDIO_LARGE_THUMB_IMAGE;
	}

	/**
	 * Returns the size of the media file at the current resolution,
	 * not the size of the canvas which holds it.
	 */
	public Dimension getTotalImageSize()
	{
		// Stored size of the file, independent of how the frame has been resized.
		return imageFiles[resolution].imageSize;
	}

	public Rectangle getViewportRectangle()
	{
		// Always anchored at the origin with the content pane's current size.
		return new Rectangle(0,0,viewportHolder.getWidth(),viewportHolder.getHeight());
	}

	/**
	 * Tells all listeners to update their view of this viewer.
	 */
	public void updateThumbnailPosition()
	{
		// Asks each non-null listener to refresh its view of this viewer.
		synchronized (listeners)
		{
			if (listeners != null)
			{
				MediaViewerListener listener;

				Enumeration e = listeners.elements();

				while (e.hasMoreElements())
				{
					listener = (MediaViewerListener)e.nextElement();
					if (listener != null)
						listener.updateMediaView(this);
				}
			}
		}
	}

	/**
	 * Tells all listeners that this image viewer is closing.
	 */
	protected void notifyListenersClosing()
	{
		// Holding the listeners lock keeps the list from changing while it is enumerated.
		synchronized (listeners)
		{
			Enumeration e = listeners.elements();

			while (e.hasMoreElements())
			{
				MediaViewerListener listener = (MediaViewerListener)e.nextElement();
				listener.mediaViewerClosing(this);
			}
		}
	}

	/**
	 * Tells all listeners that the resolution has changed
	 */
	protected void notifyListenersResChanged()
	{
		synchronized (listeners)
		{
			Enumeration e = listeners.elements();

			while (e.hasMoreElements())
			{
				MediaViewerListener listener = (MediaViewerListener)e.nextElement();
				listener.resolutionChanged(this);
			}
		}
	}
	/**
	 * Tells all the listeners that this MediaViewer is being displayed in
	 * the foreground so they can to point to it.
	 */
	public void setListenerViews()
	{
		// Called from setActive so that listeners point at the viewer now in front.
		synchronized (listeners)
		{
			Enumeration e = listeners.elements();
			while (e.hasMoreElements())
			{
				MediaViewerListener listener = (MediaViewerListener) e.nextElement();
				listener.setMediaView(this);
			}
		}
	}

	public void moveToFront()
	{
		super.moveToFront();
	}

	public void setViewPosition(Point position)
	{
		setViewPosition(position, true);
	}

	/**
	 * Has no effect in this viewer.
	 */
	public void setViewPosition(Point position, boolean reloadImage)
			{
	}

	public boolean isViewingPortionalImage()
	{
		return false;
	}

	public void reload()
	{

	}

	/**
	 * Used to determine if this AudioViewer has any links to other image.
	 *
	 * @return boolean
	 */
	public boolean hasLinks()
	{
		return false;
	}

	public MediaWorkspace getMediaWorkspace()
	{
		return theControlPanel.getMediaWorkspace();
	}



	/**
	 * AudioViewers have their own remote controls.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Unknown commands are logged and ignored.
		String command = evt.getActionCommand();

		debugOut("Received command: "+command);

		if (command.equals(FIRST_FRAME_COMMAND))
		{
			insightPlayer.firstFrame();
		}
		else if (command.equals(BACK_COMMAND))
		{
			insightPlayer.frameBack();
		}
		else if (command.equals(STOP_COMMAND))
		{
			insightPlayer.stop();
		}
		else if (command.equals(PLAY_COMMAND))
		{
			insightPlayer.start();
		}
		else if (command.equals(PAUSE_COMMAND))
		{
			insightPlayer.pause();
		}

		else if (command.equals(FORWARD_COMMAND))
		{
			insightPlayer.frameForward();
		}
		else if (command.equals(FINAL_FRAME_COMMAND))
		{
			insightPlayer.lastFrame();
		}
		else if (command.equals(VOLUME_INC))
		{
			insightPlayer.incrementVolumeLevel();
		}
		else if (command.equals(VOLUME_DEC))
		{
			insightPlayer.decrementVolumeLevel();
		}
	}

	public void setMediaPosition(double percentThrough)
	{
		// Values above 100 are clamped and jump to the last frame; otherwise 25 percent of a
		// 200-second duration seeks to 50 seconds.
		if (percentThrough > 100.0) percentThrough = 100;
		if (percentThrough == 100.0)
		{
			insightPlayer.lastFrame();
		}
		else
		{
			double percentage = percentThrough / 100.0;
			double newPosition = insightPlayer.getDuration().getSeconds() * percentage;
			insightPlayer.setMediaTime(new Time(newPosition));
		}
	}

	public int getSliderPosition()
	{
		// Works in long nanoseconds before the integer cast: 30 s into 120 s gives 3e10*100/1.2e11
		// = 25.
		return (int)(insightPlayer.getMediaTime().getNanoseconds() * 100l /
						insightPlayer.getDuration().getNanoseconds());
	}


	///implements MediaFileLoadListener
	public void mediaFileLoadComplete(URL localFileURL)
	{
		try
		{
			// Completion always reports 100 percent, whatever the last throttled value was.
			downloadProgress = 100;
			getRemote().setMediaLoadProgress(downloadProgress);
		}
		catch (Exception exc)
		{
			debugOut("Exception in mediaFileLoadProgress(): "+exc);
		}
	}

	public void mediaFileLoadFailed()
	{
		debugOut("The media file load failed.");
		// The viewer is closed before the warning dialog appears.
		close();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			ResourceBundleString[][] buttons;
            buttons = new ResourceBundleString[][] {{new KeyString("T_OK")}};

			ResourceBundleString[] message = new ResourceBundleString[]{
						new KeyString("T_AUDIO_FILE_LOAD_FAILED"), new ValueString("\n")};

			ResourceBundleString[] title = new ResourceBundleString[]{new ValueString("")};

			LocaleAwareJDialog.showConfirmDialog(main, message, title, buttons,
												 JOptionPane.WARNING_MESSAGE);
		}
		else if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			LocaleAwareJDialog.showConfirmDialog(main,
						  new ResourceBundleString[] { new KeyString("T_AUDIO_FILE_LOAD_FAILED") },
						  new ResourceBundleString[] { new KeyString("T_FILE_LOAD_ERROR_TITLE_BAR") },
						  LocaleAwareJDialog.OK_OPTION,
						  JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			JOptionPane.showMessageDialog(main, "Audio file load failed.", "File Load Error",
									JOptionPane.WARNING_MESSAGE);
		}
	}

	public void setMediaLoadProgress(int progress, int progressEnd)
	{
		// Progress 30 of 120 gives 25 percent; calls within 100 ms of the last push are dropped.
		long time = System.currentTimeMillis();
		if (lastProgressUpdate < time)
		{
			downloadProgress = (int)((double)progress/progressEnd*100);

			try
			{
				getRemote().setMediaLoadProgress(downloadProgress);
			}
			catch (Exception exc)
			{
				debugOut("Exception in mediaFileLoadProgress(): "+exc);
			}

			lastProgressUpdate = time + 100;
		}
	}


	/**
	 * Once the player is realized, the frame is resized to the media size and the remote receives
	 * the duration. The workspace is then asked to load its next image. Any exception in these
	 * steps counts as a load failure unless the viewer is already closing.
	 */
	public void realizationComplete()
	{
		try
		{
			setSize(mediaWidth+6, mediaHeight+6);
			validate();
			getRemote().setMediaDuration(insightPlayer.getDuration().getSeconds());

			InsightConstants.main.getMediaWorkspace().loadNextImage();
		}
		catch (Exception exc)
		{
			if (!closing)
				mediaFileLoadFailed();
		}
	}

	///implements MediaTimeListener
	public void mediaTimeUpdate(double mediaCurrentTime, double mediaDuration, float volume)
	{
		// Each update goes through getRemote, which creates the remote if it does not yet exist.
		getRemote().setMediaDuration(mediaDuration);
		getRemote().setMediaTime(mediaCurrentTime);
		getRemote().setVolumeLevel(volume);
	}

	public void mediaCurrentTimeUpdate(double mediaCurrentTime)
	{
		getRemote().setMediaTime(mediaCurrentTime);
	}

	public void mediaDurationUpdate(double mediaDuration)
	{
		getRemote().setMediaDuration(mediaDuration);
	}

	public void mediaVolumeUpdate(float volume)
	{
		getRemote().setVolumeLevel(volume);
	}


	/**
	 * Returns early when called before the overlay layer is built.
	 */
	protected void showGlassPanel(boolean show)
	{
		if ((viewportLayer == null)) return;

		showGlassButton = show;
		if (show)
		{
			// Removing first keeps the label from being added twice; reinserting at index 0 puts
			// it on top.
			viewportLayer.remove(theGlassLabel);
			viewportLayer.add(theGlassLabel, 0);
			theGlassLabel.setVisible(true);
		}
		else
		{
			viewportLayer.remove(theGlassLabel);
		}
		// Relayout lets the label move to the top-right corner of the current holder size.
		viewportLayer.doLayout();
		viewportLayer.repaint();
	}


	public AudioRemoteControl getRemote()
	{
		// Builds the remote on the workspace's desktop and status bar.
		return getRemote(InsightConstants.main.getMediaWorkspace().getDesktop(),
						 InsightConstants.main.getMediaWorkspace().getStatusBar());
	}

	public AudioRemoteControl getRemote(JDesktopPane parentPane, StatusBar status)
	{
		// Created once; later calls ignore the pane and status-bar arguments.
		if (theRemote == null)
			theRemote = new AudioRemoteControl(parentPane,status,this);

		return theRemote;
	}
}
