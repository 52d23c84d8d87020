/*
 * Shows one video in a desktop frame and keeps it sized, placed and in step with a shared remote
 * control. The constructor sizes the frame from an explicit initial size, the chosen resolution's
 * stored size, or the thumbnail icon. It then either launches an external player, builds an
 * embedded player, or offers an install prompt. Until the embedded player calls
 * realizationComplete, the frame shows the thumbnail; after that, the player's visual component,
 * two drag bars and a hidden "eclipsed" panel take its place. Remote actions go to the player, and
 * the player's time, volume and load callbacks go back to a remote created on first use. Any
 * overlap by a frame nearer the front stops playback and swaps the video for the eclipsed panel.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.EclipsedListener;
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
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.media.Time;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *	A container for an InsightMediaPlayer which component
 *
 * @see MediaPlayerFactory
 * @see InsightMediaPlayer
 * @see MediaViewer
 */

public class VideoViewer
	extends MediaViewer
	implements ActionListener,
			MediaFileLoadListener,
			MediaRealizationListener,
			MediaTimeListener,
			EclipsedListener {

	/**
	 *	Remote control actions
	 *
	 * @see java.awt.event.ActionListener
	 */
	public static final String BACK_COMMAND = "video-viewer-remote-back";
	public static final String FORWARD_COMMAND = "video-viewer-remote-forward";
	public static final String FIRST_FRAME_COMMAND = "video-viewer-remote-firstframe";
	public static final String FINAL_FRAME_COMMAND = "video-viewer-remote-finalframe";
	public static final String PLAY_COMMAND = "video-viewer-remote-play";
	public static final String STOP_COMMAND = "video-viewer-remote-stop";
	public static final String PAUSE_COMMAND = "video-viewer-remote-pause";
	public static final String VOLUME_INC = "video-viewer-remote-volume-inc";
	public static final String VOLUME_DEC = "video-viewer-remote-volume-dec";
	/**
	 * Height of each of the two drag bars; frame heights add 2 * 15 = 30 for them, plus the
	 * 6-pixel border.
	 */
	public static final int DRAG_BAR_HEIGHT = 15;

	/**
	 * Value of resizeDirection when no sizing is in progress; setBounds then passes sizes through
	 * unchanged.
	 */
	protected static final int RESIZE_NONE = 0;

	protected Thumbnail theThumbnail;
	protected Container main;
	protected ImageIcon theImageThumbnail;
	protected ImageIcon theMiniThumbnail;

	protected Dimension thumbnailSize;
	protected Dimension naturalSize;
	protected Dimension initialSize;

	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level) {
		Debug.debugOut("VideoViewer: " + message, level);
	}

	protected Thread miniThumbCreator = null;

	protected ImageFile[] imageFiles;
	protected int resolution = 0;
	protected boolean closing = false;
	protected boolean loadStarted = false;
	protected JPanel viewportDraggerTop = null;
	protected JPanel viewportDraggerBottom = null;
	protected JPanel viewportHolder = null;
	protected InsightMediaPlayer insightPlayer = null;
	protected Component visual = null;
	protected ImageIcon mediaIcon = null;
	protected JLabel mediaIconLabel = null;
	protected int mediaWidth = 0;
	protected int mediaHeight = 0;
	/**
	 * Width-to-height ratio kept by aspect-preserving resizes; the 4:3 default holds until the
	 * constructor or realizationComplete computes it from real dimensions.
	 */
	protected double aspectRatio = 1.333333;

	protected JPanel eclipsedIconPanel = null;
	protected JLabel eclipsedIconLabel = null;
	protected JLabel infoLabel = null;
	protected JLabel pausedLabel = null;
	/**
	 * Time in milliseconds before which further load-progress updates are dropped; starts at 0, so
	 * the first update always passes.
	 */
	protected long lastProgressUpdate;

	/**
	 * Last load percentage sent to the remote, 0 to 100.
	 */
	protected int downloadProgress;
	/**
	 * True once the frame height includes the two drag bars; resetSize uses it to decide whether
	 * to add 2 * DRAG_BAR_HEIGHT.
	 */
	protected boolean dragBarAdded = false;
	protected VideoRemoteControl theRemote = null;

	/**
	 * Sizing direction code set by beginSizing; setBounds uses it to choose whether width or
	 * height drives the aspect-ratio correction.
	 */
	protected int resizeDirection = RESIZE_NONE;
	protected JDesktopPane desktop = null;

	/**
	 * Creates a VideoViewer to play the given video.
	 * @param theThumbnail - The Thumbnail for the video.
	 * @param imageFiles - A list of ImageFiles the video is capable of being viewed in.
	 * @param theControlPanel - The ControlPanel this VideoViewer is associated with.
	 * @param main - The Component to use as the parent for any dialog used by the VideoViewer.
	 */
	public VideoViewer(Thumbnail theThumbnail, List imageFiles, ControlPanel theControlPanel, Container main) {
		this(theThumbnail, imageFiles, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, theControlPanel, main);
	}

	/**
	 * Creates a VideoViewer to play the given video.
	 * @param theThumbnail - The Thumbnail for the video.
	 * @param imageFiles - A list of ImageFiles the video is capable of being viewed in.
	 * @param resolution - The resolution to initially load the video in.
	 * @param theControlPanel - The ControlPanel this VideoViewer is associated with.
	 * @param main - The Component to use as the parent for any dialog used by the VideoViewer.
	 */
	public VideoViewer(Thumbnail theThumbnail, List imageFiles, int resolution, ControlPanel theControlPanel, Container main) {
		this(theThumbnail, imageFiles, resolution, null, theControlPanel, main);
	}

	/**
	 * Creates a VideoViewer to play the given video.
	 * @param theThumbnail - The Thumbnail for the video.
	 * @param imageFiles - A list of ImageFiles the video is capable of being viewed in.
	 * @param resolution - The resolution to initially load the video in.
	 * @param initialSize - If not null, the size to show the media at initially.  If null
	 * (or width and height are 0) the natural size of the media will be used as the
	 * initial size.
	 * @param theControlPanel - The ControlPanel this VideoViewer is associated with.
	 * @param main - The Component to use as the parent for any dialog used by the VideoViewer.
	 */
	public VideoViewer(Thumbnail theThumbnail, List imageFiles, int resolution, Dimension initialSize, ControlPanel theControlPanel, Container main) {
		super("VideoViewer");

		// A transparent glass pane, so nothing is painted over the video.
		JPanel gPane = new JPanel();
		gPane.setOpaque(false);
		setGlassPane(gPane);

		this.theThumbnail = theThumbnail;
		this.theControlPanel = theControlPanel;
		this.main = main;
		this.resolution = resolution;
		this.initialSize = initialSize;
		// Cached so that isEclipsed can scan the desktop's frames without a workspace lookup each
		// time.
		desktop = getMediaWorkspace().getDesktop();

		// set up the references to scalable versions.
		this.imageFiles = (ImageFile[])imageFiles.toArray(new ImageFile[0]);

		// An explicit initial size wins only if both sides are positive; otherwise
		// imageFiles[resolution] must exist, so resolution has to be a valid index into the list.
		if ((this.initialSize != null) && (this.initialSize.width > 0) && (this.initialSize.height > 0)) {
			mediaWidth = this.initialSize.width;
			mediaHeight = this.initialSize.height;
		}
		else {
			mediaWidth = this.imageFiles[this.resolution].imageSize.width;
			mediaHeight = this.imageFiles[this.resolution].imageSize.height;
		}

		mediaIcon = theThumbnail.getThumbnailImage();
		mediaIconLabel = new JLabel(mediaIcon);
		mediaIconLabel.setHorizontalAlignment(JLabel.CENTER);
		mediaIconLabel.setVerticalAlignment(JLabel.CENTER);

		// If both sides are zero, the thumbnail icon size is used instead, aspectRatio keeps its
		// default and no drag bars are counted. Otherwise, for example 320x240 gives 1.3333, and
		// the frame below becomes 326 by 276.
		if ((mediaWidth == 0) && (mediaHeight == 0)) {
			mediaWidth = mediaIcon.getIconWidth();
			mediaHeight = mediaIcon.getIconHeight();
		}
		else {
			aspectRatio = (double)mediaWidth / mediaHeight;
			dragBarAdded = true;
		}

		mediaIconLabel.setSize(mediaWidth, mediaHeight);

		theImageThumbnail = this.theThumbnail.getThumbnailImage();
		thumbnailSize = new Dimension(theImageThumbnail.getIconWidth(), theImageThumbnail.getIconHeight());
		createMiniThumbnail();

		debugOut("QT INSTALLED? " + InsightConstants.QUICKTIME_EXTERNAL_INSTALLED, Debug.HIGH);
		debugOut("QTJAVA INSTALLED? " + InsightConstants.QUICKTIME_FORJAVA_INSTALLED, Debug.HIGH);

		// There are three paths: an external player launched with a secure URL, an embedded
		// player, or an install prompt. Only the embedded path leaves insightPlayer non-null.
		if (InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER && InsightConstants.QUICKTIME_EXTERNAL_INSTALLED) {
			URL u = SecureMediaURL.getSecureImageURL(this.imageFiles[this.resolution], this);
			debugOut("=========ticket for external player " + u.toExternalForm());
			InsightHelper.launchQuicktime(u.toExternalForm());
		}
		else if (InsightConstants.QUICKTIME_FORJAVA_INSTALLED) {
			// get the media player
			insightPlayer = MediaPlayerFactory.getInsightQuickTimeMediaPlayer(this.imageFiles[this.resolution], getImageID(), this);
		}
		else {
			debugOut("QT NOT INSTALLED", Debug.HIGH);
			// No player exists on this path, so the frame only ever shows the thumbnail.
			int result = 0;

			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				result = LocaleAwareJDialog.showConfirmDialog(
							    InsightConstants.main.getActiveFrame(),
							    new ResourceBundleString[] { new KeyString("T_QUICKTIME_NOT_INSTALLED") },
							    new ResourceBundleString[] { new KeyString("T_QUICKTIME_NOT_INSTALLED_TITLE_BAR") },
							    new ResourceBundleString[][] { { new KeyString("T_YES") }, { new KeyString("T_NO") } },
							    LocaleAwareJDialog.PLAIN_MESSAGE);
			}
			else {
				result = JOptionPane.showConfirmDialog(
						    main,
						    "The requested media file requires Quicktime for Java.  Would you like to install Quicktime for Java now?",
						    "Quicktime for Java is not installed.",
						    JOptionPane.YES_NO_OPTION);
			}

			// the yes button is at 0
			if (result == 0) {
				InsightHelper.launchBrowser("http://www.media-vendor.example/support/getquicktimeforjava.html");
			}
		}

		// These listeners drive realizationComplete, load progress and the remote's time display,
		// so they are registered before any loading is started. The paths that make no player
		// register nothing.
		if (insightPlayer != null) {
			insightPlayer.addMediaFileLoadListener(this);
			insightPlayer.addMediaRealizationListener(this);
			insightPlayer.addMediaTimeListener(this);
		}

		// The content pane that first holds the thumbnail label and later the video, drag bars and
		// eclipsed panel.
		viewportHolder = new VideoViewerClosure(this, null);

		viewportHolder.addMouseListener(this);

		viewportDraggerTop = new VideoViewerClosure2(this, null);

		viewportDraggerTop.setBackground(Color.black);
		viewportDraggerTop.setLocation(0,0);

		viewportDraggerBottom = new VideoViewerClosure3(this, null);

		viewportDraggerBottom.setBackground(Color.black);
		viewportDraggerBottom.setLocation(0,0);

		setContentPane(viewportHolder);
		viewportHolder.add(mediaIconLabel);

		viewportDraggerTop.addMouseListener(this);
		viewportDraggerTop.addMouseMotionListener(this);
		viewportDraggerBottom.addMouseListener(this);
		viewportDraggerBottom.addMouseMotionListener(this);
		mediaIconLabel.addMouseListener(this);
		mediaIconLabel.addMouseMotionListener(this);

		viewportHolder.setBackground(Color.black);

		if (dragBarAdded) {
			// Frame size is the media size plus 6 on each axis, plus 2 * DRAG_BAR_HEIGHT when drag
			// bars are counted.
			setSize(mediaWidth + 6, mediaHeight + 6 + (2*DRAG_BAR_HEIGHT));
		}
		else {
			setSize(mediaWidth + 6, mediaHeight + 6);
		}

		// New viewers cascade. The offset advances by 20 and wraps after 160, so the sequence runs
		// 20, 40, … 160, then 20 again.
		setLocation(currentOffset, currentOffset);
		currentOffset = (currentOffset % 160) + 20;

		fullyConstructed = true;
	}

	public Locale getMediaViewerLocale() {
		if (theThumbnail != null) {
			return theThumbnail.getThumbnailLocale();
		}
		else {
			return null;
		}
	}

	/**
	 * Runs once only: the loadStarted flag is set even without a player, so later calls do
	 * nothing.
	 */
	public void startLoading() {
		if (!isLoadStarted()) {
			loadStarted = true;
			if (insightPlayer != null)
				insightPlayer.startLoading();
		}
	}

	/**
	 * Any move or resize stops playback first. On macOS the requested bounds are applied
	 * unchanged.
	 */
	public void setBounds(int x, int y, int width, int height) {
		if (insightPlayer != null)
			insightPlayer.stop();
		if (InsightConstants.EXECUTING_ON_MAC_OS_X) {
			super.setBounds(x, y, width, height);
			return;
		}

		// Holding Control or keeping the same size, as in a pure move, skips the aspect-ratio
		// correction.
		if (getMediaWorkspace().isControlKeyDepressed() || ((width == getWidth()) && (height == getHeight()))) {
			super.setBounds(x, y, width, height);
		}
		else {  // keep the aspect ratio, depending on the resize direction
			// Codes 3 and 7 derive the height from the new width. Codes 1, 2, 4, 5, 6 and 8 derive
			// the width from the new height. Any other code keeps the requested size.
			if ((resizeDirection == 3) || (resizeDirection == 7)) {

				Dimension d = getBoundsDimensionFromWidth(width);

				super.setBounds(x, y, d.width, d.height);
			}
			else if ((resizeDirection == 1) || (
				resizeDirection == 5) || (
				resizeDirection == 2) || (
				resizeDirection == 8) || (
				resizeDirection == 4) || (
				resizeDirection == 6)) {

				Dimension d = getBoundsDimensionFromHeight(height);

				super.setBounds(x, y, d.width, d.height);
			}
			else {
				super.setBounds(x, y, width, height);
			}
		}
	}

	/**
	 * Height is width divided by aspectRatio plus both drag bars. For example, 400 at 4:3 gives
	 * 300 + 30 = 330. The 6-pixel border is not counted.
	 */
	private Dimension getBoundsDimensionFromWidth(int width) {
		int height = ((int)Math.round((double)width / aspectRatio)) + (2*DRAG_BAR_HEIGHT);
		return new Dimension(width, height);
	}

	/**
	 * The inverse of getBoundsDimensionFromWidth: the drag bars are removed before scaling. For
	 * example, 330 at 4:3 gives (330 - 30) * 1.3333 = 400.
	 */
	private Dimension getBoundsDimensionFromHeight(int height) {
		int width = (int)Math.round((double)(height - (2*DRAG_BAR_HEIGHT)) * aspectRatio);
		return new Dimension(width, height);
	}

	// MEDIA VIEWER METHODS:

	public long getObjectID() {
		return theThumbnail.getObjectID();
	}

    public long getImageID() {
		return theThumbnail.getImageID();
	}

	public int getMediaType() { return 3; }

    public int getResolution() { return resolution; }

	public int getImageState() {
		return 0;
	}

	/**
	 * Hides the video while the frame is being sized; endSizing shows it again and clears the
	 * direction.
	 */
	public void beginSizing(int direction) {
		resizeDirection = direction;
		if (visual != null) {
			visual.setVisible(false);
		}
	}

	public void endSizing() {
		resizeDirection = RESIZE_NONE;
		if (visual != null) {
			visual.setVisible(true);
		}
	}

	/**
	 * Activation runs before the frame's own selection. A veto of the selection is ignored.
	 */
	public void setSelected(boolean selected) {
		setActive(selected);

		try {
			super.setSelected(selected);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * A frame at position 0 in its desktop layer is the frontmost one.
	 */
	public boolean isActive() { return (getDesktopPane().getPosition(this) == 0); }

	public void setActive() {
		setActive(true);
	}

	/**
	 * Sets the border and selection first; a veto is ignored. Only activation with a control panel
	 * updates the desktop, the listeners' views, the status text, the workspace and the player.
	 * Deactivation only tells the player. In both cases the remote's visibility follows the state,
	 * and the overlap check runs last against the new stacking.
	 */
	public void setActive(boolean setActive) {
		try {
			setBorderMode(setActive);
			super.setSelected(setActive);
		}
		catch (Exception ex) {}
		if (setActive) {
			if (theControlPanel != null) {
				getDesktopPane().getDesktopManager().activateFrame(this);

				setListenerViews();
				theControlPanel.setStatusText(theThumbnail.getThumbnailInfo());

				getMediaWorkspace().activateMediaViewer(this);

				// The remote manager is told only when the QuickTime version is strictly between
				// 4.0 and 6.1.
				if ((InsightConstants.QUICKTIME_VERSION > 4.0) &&
						(InsightConstants.QUICKTIME_VERSION < 6.1)) {
					getMediaWorkspace().getRemoteManager().setActiveVideoViewer(this);
				}

				if (insightPlayer != null)
					insightPlayer.setActive(true);
			}
		}
		else if (insightPlayer != null) {
			insightPlayer.setActive(false);
		}

		if (theRemote != null) {
			theRemote.setVisible(setActive);
		}

		checkEclipsed();
	}

	/**
	 * Relies on naturalSize, which only realizationComplete sets. Wide media fits the desktop
	 * width first and falls back to the height if too tall; tall media does the reverse. For
	 * example, on a 1000x600 desktop at 4:3, the width fit gives 1000x780, which is too tall, so
	 * the height fit gives 760x600.
	 */
	public void maximize() {
		Dimension desktopSize = getDesktopPane().getSize();
		Dimension targetFrameSize = null;

		if (naturalSize.width > naturalSize.height) {
			targetFrameSize = getBoundsDimensionFromWidth(desktopSize.width);
			if (targetFrameSize.height > desktopSize.height) {
				targetFrameSize = getBoundsDimensionFromHeight(desktopSize.height);
			}
		}
		else {
			targetFrameSize = getBoundsDimensionFromHeight(desktopSize.height);
			if (targetFrameSize.width > desktopSize.width) {
				targetFrameSize = getBoundsDimensionFromWidth(desktopSize.width);
			}
		}

		int newX = 0;
		int newY = 0;
		int currentX = getX();
		int currentY = getY();

		// Keeps the current position unless the frame would run off the right or bottom edge; then
		// it is pulled back so it ends at that edge. A negative coordinate is reset to 0.
		if (currentX < 0) {
			newX = 0;
		}
		else if (desktopSize.width < (currentX + targetFrameSize.width)) {
			newX = desktopSize.width - targetFrameSize.width;
		}
		else {
			newX = currentX;
		}

		if (currentY < 0) {
			newY = 0;
		}
		else if (desktopSize.height < (currentY + targetFrameSize.height)) {
			newY = desktopSize.height - targetFrameSize.height;
		}
		else {
			newY = currentY;
		}

		setBounds(newX, newY, targetFrameSize.width, targetFrameSize.height);
	}

	/**
	 * Returns to the natural media size, then clamps the position the same way maximize does.
	 */
	public void minimize() {
		resetSize();

		Dimension desktopSize = getDesktopPane().getSize();
		int newX = 0;
		int newY = 0;
		int currentX = getX();
		int currentY = getY();

		if (currentX < 0) {
			newX = 0;
		}
		else if (desktopSize.width < (currentX + getWidth())) {
			newX = desktopSize.width - getWidth();
		}
		else {
			newX = currentX;
		}

		if (currentY < 0) {
			newY = 0;
		}
		else if (desktopSize.height < (currentY + getHeight())) {
			newY = desktopSize.height - getHeight();
		}
		else {
			newY = currentY;
		}

		setLocation(newX, newY);
	}

	public boolean isFullyConstructed() { return fullyConstructed; }

	public boolean isLoadStarted() { return loadStarted; }

	public boolean isZooming() { return false; }

	public boolean isClosing() { return closing; }

	/**
	 * This method notifies all registered MediaViewer listeners that this is being closed.
	 */
	public void close() {
		debugOut("VideoViewer: closing.");

		// The closing flag is set first so that the mini-thumbnail thread and
		// realizationComplete's error path see it. Listeners are notified before the list is
		// cleared, and the player is closed last.
		closing = true;
		getMediaWorkspace().showRemote(false);
		notifyListenersClosing();

		if (theImageLink != null) {
			theImageLink.linkedMediaViewerClosing(this);
		}

		if (viewportHolder != null) {
			viewportHolder.removeMouseListener(this);
			viewportHolder.removeMouseMotionListener(this);
		}

		if (listeners != null) {
			synchronized (listeners) {
				listeners.removeAllElements();
			}
		}

		setClosed(true);
		if (insightPlayer != null)
			insightPlayer.close();
	}

	/** Does not clear the listeners Vector, close() will do that */
	public void setClosed(boolean closed) {
		// Only warns if this runs before close(); a veto of the close is ignored.
		if (closed && closing == false) {
			debugOut("Warning: setClosed() before calling close().");
		}

		try {
			super.setClosed(closed);
		}
		catch (PropertyVetoException ex) {}
	}

	/**
	 * Format of the file at the resolution currently in use.
	 */
	public int getImageTypeViewed() {
		return imageFiles[resolution].format;
	}

	public ImageFile[] getImageFiles() {
		return imageFiles;
	}

	public ImageFile getImageFile(int resolution) {
		return imageFiles[resolution];
	}

	public ImageIcon getThumbnailImage() {
		return theThumbnail.getThumbnailImage();
	}

	public Thumbnail getThumbnail() {
		return theThumbnail;
	}

	/**
	 * Creates mini thumbnail in a separate thread and returns immediately.
	 */
	protected void createMiniThumbnail() {
		// The placeholder image is returned by getMiniThumbnail until the background thread
		// replaces it.
		theMiniThumbnail = InsightConstants.NO_IMAGE;
		Runnable mini = new Runnable() {
			public void run() {
				try {
					int thumbWidth = theImageThumbnail.getIconWidth();
					int thumbHeight = theImageThumbnail.getIconHeight();

					// Scales the longer side down to 64 with integer arithmetic. For example,
					// 160x120 becomes 64x48 (120 * 64 / 160). Thumbnails already within 64x64 are
					// copied unscaled.
					if ((thumbWidth > 64) ||
							(thumbHeight > 64)) {
						int newWidth = 0;
						int newHeight = 0;

						if (thumbWidth > thumbHeight) {
							newWidth = 64;
							newHeight = thumbHeight * newWidth / thumbWidth;
						}
						else {
							newHeight = 64;
							newWidth = thumbWidth * newHeight / thumbHeight;
						}

						// scale the image to the new size
						Image scaledImg = theImageThumbnail.getImage().getScaledInstance(newWidth, newHeight, Image.SCALE_FAST);

						if (isClosing()) {
							return;
						}

						// track the scaling of the image for use when it is painted
						MediaTracker tracker = new MediaTracker(theControlPanel.getThumbnail());

						// add the image to the media tracker, and wait until it has been scaled.
						tracker.addImage(scaledImg, 0);
						// Blocks this background thread, not the caller, until the scaled image
						// has finished loading.
						tracker.waitForAll();

						theMiniThumbnail = new ImageIcon(scaledImg);
					}
					else {
						if (!isClosing()) {
							theMiniThumbnail = new ImageIcon(theImageThumbnail.getImage());
						}
					}
				}
				catch (Exception ex) {
					// On any failure the placeholder stays in place.
					debugOut("Exception creating mini-thumbnail for image " + getImageID() + ": " + ex);
				}

				if (!isClosing()) {
					if (getMediaWorkspace().getActiveMediaViewer() == VideoViewer.this) {
					}
				}
			}
		};

		if (miniThumbCreator != null) {
		}

		miniThumbCreator = new Thread(mini, "VideoViewer miniThumbCreator");
		miniThumbCreator.start();
	}

	public ImageIcon getMiniThumbnail() {
		return theMiniThumbnail;
	}

	public ImageIcon getLargeThumbnail() {
		return InsightConstants.VIDEO_LARGE_THUMB_IMAGE;
	}

	/**
	 * Uses the on-screen video size once the player's visual exists, otherwise the stored size of
	 * the current resolution.
	 */
	public Dimension getTotalImageSize() {
		if (visual != null) {
			return visual.getSize();
		}
		else {
			return imageFiles[resolution].imageSize;
		}
	}

	public Rectangle getViewportRectangle() {
		return new Rectangle(0, 0, viewportHolder.getWidth(), viewportHolder.getHeight());
	}

	public void updateThumbnailPosition() {
		// Asks each non-null listener to update its view of this viewer while holding the listener
		// list's lock.
		synchronized(listeners) {
			if (listeners != null) {
				java.util.Enumeration en = listeners.elements();

				while (en.hasMoreElements()) {
					MediaViewerListener listener = (MediaViewerListener)en.nextElement();

					if (listener != null) {
						listener.updateMediaView(this);
					}
				}
			}
		}
	}

	/**
	 * Tells each listener the viewer is closing. close() calls this before clearing the list.
	 */
	protected void notifyListenersClosing() {
		synchronized (listeners) {
			Enumeration en = listeners.elements();
			while (en.hasMoreElements()) {
				((MediaViewerListener)en.nextElement()).mediaViewerClosing(this);
			}
		}
	}

	protected void notifyListenersResChanged() {
		synchronized (listeners) {
			Enumeration en = listeners.elements();

			while (en.hasMoreElements()) {
				((MediaViewerListener)en.nextElement()).resolutionChanged(this);
			}
		}
	}

	/**
	 * Pushes this viewer's view to every listener; setActive calls it on activation.
	 */
	public void setListenerViews() {
		// notify the listeners - set the viewports to display the proper
		// view so that they are synchronized
		synchronized (listeners) {
			Enumeration en = listeners.elements();

			while (en.hasMoreElements()) {
				((MediaViewerListener)en.nextElement()).setMediaView(this);
			}
		}
	}

	public void moveToFront() {
		super.moveToFront();
	}
	public void setViewPosition(Point p) { setViewPosition(p, true); }

	public void setViewPosition(Point p, boolean repositionAnnotations) {
	}

	public boolean isViewingPortionalImage() {
		return false;
	}

	public void reload() {
	}

	public boolean hasLinks() {
		return false;
	}

	public MediaWorkspace getMediaWorkspace() {
		return theControlPanel.getMediaWorkspace();
	}

	/**
	 * Restores the media's natural size, or the thumbnail icon size if both sides are zero. If
	 * naturalSize has not been set yet, the exception is caught and logged and the size stays as
	 * it was.
	 */
	public void resetSize() {
		try {
			mediaWidth = naturalSize.width;
			mediaHeight = naturalSize.height;

			if ((mediaWidth == 0) && (mediaHeight == 0)) {
				mediaWidth = mediaIcon.getIconWidth();
				mediaHeight = mediaIcon.getIconHeight();
			}

			setSize(mediaWidth + 6, mediaHeight + 6 + (dragBarAdded ? (2*DRAG_BAR_HEIGHT) : 0));
		}
		catch (Exception ex) {
			debugOut("Exception in resetSize(): " + ex, Debug.HIGH);
		}
	}

	public void mouseClicked(final MouseEvent evt) {
		// Double-clicking either drag bar snaps the frame back to the natural size.
		if (evt.getClickCount() == 2) {
			if (evt.getSource().equals(viewportDraggerTop) ||
					evt.getSource().equals(viewportDraggerBottom)) {
				resetSize();
			}
		}
	}

	public void mouseDragged(MouseEvent evt) {
		// Dragging stops playback before the frame's own drag handling.
		if (insightPlayer != null)
			insightPlayer.stop();
		super.mouseDragged(evt);
	}

	//
	// remote control
	//
	public void actionPerformed(ActionEvent evt) {
		// Maps each remote command to one player call. Unknown commands are ignored.
		String cmd = evt.getActionCommand();

		debugOut("Received command: " + cmd);

		if (cmd.equals(FIRST_FRAME_COMMAND))
			insightPlayer.firstFrame();
		else if (cmd.equals(BACK_COMMAND))
			insightPlayer.frameBack();

		else if (cmd.equals(STOP_COMMAND))
			insightPlayer.stop();
		else if (cmd.equals(PLAY_COMMAND))
			insightPlayer.start();
		else if (cmd.equals(PAUSE_COMMAND))
			insightPlayer.pause();

		else if (cmd.equals(FORWARD_COMMAND))
			insightPlayer.frameForward();
		else if (cmd.equals(FINAL_FRAME_COMMAND))
			insightPlayer.lastFrame();

		// volume control
		else if (cmd.equals(VOLUME_INC)) {
			insightPlayer.incrementVolumeLevel();
		}
		else if (cmd.equals(VOLUME_DEC)) {
			insightPlayer.decrementVolumeLevel();
		}
	}

	/**
	 * Position is a percentage; values above 100 are clamped. Exactly 100 jumps to the last frame.
	 * Otherwise, for example, 25 on a 120-second video seeks to 30 seconds.
	 */
	public void setMediaPosition(double position) {
		if (position > 100) {
			position = 100;
		}

		if (position == 100) {
			insightPlayer.lastFrame();
		}
		else {
			double newTime = insightPlayer.getDuration().getSeconds() * (position / 100.0);
			insightPlayer.setMediaTime(new Time(newTime));
		}
	}

	/**
	 * Return position value as a percentage.
	 */
	public int getSliderPosition() {
		// Multiplies before dividing so integer arithmetic keeps precision. For example, 30 s into
		// a 120 s video gives 25.
		return (int)((insightPlayer.getMediaTime().getNanoseconds() * 100) /
				insightPlayer.getDuration().getNanoseconds());
	}

	public void mediaFileLoadComplete(URL url) {
		try {
			// A finished load always reports 100 percent to the remote.
			downloadProgress = 100;

			getRemote().setMediaLoadProgress(downloadProgress);
		}
		catch (Exception ex) {
			debugOut("Exception in mediaFileLoadProgress(): " + ex);
		}
	}

	/**
	 * A failed load closes the whole viewer.
	 */
	public void mediaFileLoadFailed() {
		debugOut("The media file load failed.");
		close();
	}

	public void setMediaLoadProgress(int progress, int total) {
		// Drops updates until 100 ms after the last one passed. The percentage is progress over
		// total; for example, 250 of 1000 gives 25.
		long progressUpdateTime = System.currentTimeMillis();

		if (lastProgressUpdate >= progressUpdateTime) {
			return;
		}

		downloadProgress = (int)(((double)progress / total) * 100);

		try {
			getRemote().setMediaLoadProgress(downloadProgress);
		}
		catch (Exception ex) {
			debugOut("Exception in setMediaLoadProgress(): " + ex);
		}

		lastProgressUpdate = progressUpdateTime + 100;  // don't update the progress frequently
	}

	/**
	 * Called by the player once its media size and visual are known. It swaps the thumbnail for
	 * the video, builds the eclipsed panel and the drag bars, activates and shows the frame, then
	 * asks the workspace to load its next image. Any exception closes the viewer unless it is
	 * already closing.
	 */
	public void realizationComplete() {
		try {
			naturalSize = insightPlayer.getMediaSize();

			// use the InitialSize, if specified, as the size. Otherwise use the naturalSize.
			if ((initialSize != null) && (initialSize.width > 0) && (initialSize.height > 0)) {
				mediaWidth = initialSize.width;
				mediaHeight = initialSize.height;
			}
			else {
				mediaWidth = naturalSize.width;
				mediaHeight = naturalSize.height;
			}

			aspectRatio = (double)mediaWidth / mediaHeight;
			visual = insightPlayer.getVisualComponent();
			visual.addMouseListener(this);

			// The thumbnail label and its mouse hooks are removed so that the video replaces it.
			getContentPane().remove(mediaIconLabel);
			mediaIconLabel.removeMouseListener(this);
			mediaIconLabel.removeMouseMotionListener(this);

			if (InsightConstants.USE_RESOURCE_BUNDLE) {
				eclipsedIconLabel = new LocaleAwareJLabel(getLargeThumbnail());
				((LocaleAwareJLabel)eclipsedIconLabel).setFont("D_TITLE_FONT");

				infoLabel = new LocaleAwareJLabel(new ValueString(theThumbnail.getThumbnailInfo()));
				((LocaleAwareJLabel)infoLabel).setFont("D_TITLE_FONT");

				pausedLabel = new LocaleAwareJLabel(new KeyString("T_PAUSED"));
				((LocaleAwareJLabel)pausedLabel).setFont("D_TITLE_FONT");
			}
			else {
				eclipsedIconLabel = new JLabel(getLargeThumbnail());
				eclipsedIconLabel.setFont(CollectionConfiguration.TITLE_FONT);

				infoLabel = new JLabel(theThumbnail.getThumbnailInfo());
				infoLabel.setFont(CollectionConfiguration.TITLE_FONT);

				pausedLabel = new JLabel("(Paused)");
				pausedLabel.setFont(CollectionConfiguration.TITLE_FONT);
			}

			eclipsedIconLabel.setHorizontalAlignment(JLabel.CENTER);
			eclipsedIconLabel.setVerticalAlignment(JLabel.CENTER);
			eclipsedIconLabel.setSize(getLargeThumbnail().getIconWidth(), getLargeThumbnail().getIconHeight());
			eclipsedIconLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			eclipsedIconLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

			infoLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			infoLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			infoLabel.setSize(infoLabel.getPreferredSize());
			infoLabel.setVerticalTextPosition(JLabel.CENTER);

			pausedLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			pausedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			pausedLabel.setSize(pausedLabel.getPreferredSize());
			pausedLabel.setVerticalTextPosition(JLabel.CENTER);

			eclipsedIconPanel = new VideoViewerClosure5(this);
			eclipsedIconPanel.setLayout(null);
			eclipsedIconPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			eclipsedIconPanel.setForeground(CollectionConfiguration.TEXT_COLOR);
			// The panel is as wide as the frame, and its height stacks the three labels with
			// 4-pixel gaps.
			eclipsedIconPanel.setSize(
				getWidth(), eclipsedIconLabel.getHeight() + 4 +
				infoLabel.getHeight() + 4 +
				pausedLabel.getHeight());

			eclipsedIconPanel.add(eclipsedIconLabel);
			eclipsedIconPanel.add(infoLabel);
			eclipsedIconPanel.add(pausedLabel);

			getContentPane().add(eclipsedIconPanel);

			eclipsedIconLabel.addMouseListener(this);
			eclipsedIconLabel.addMouseMotionListener(this);

			getContentPane().add(viewportDraggerTop);
			getContentPane().add(viewportDraggerBottom);

			dragBarAdded = true;

			getContentPane().add(visual);

			// Activation runs before showing so that listeners, the remote and the overlap check
			// are set up for the newly visible frame.
			setActive(true);

			show();
			setSize(mediaWidth + 6, mediaHeight + 6 + DRAG_BAR_HEIGHT);
			this.validate();

			InsightConstants.main.getMediaWorkspace().loadNextImage();
		}
		catch (Exception ex) {
			if (!closing) {
				mediaFileLoadFailed(); //just closes the player right now.
			}
		}
	}

	/**
	 * Forwards the player's duration, time and volume to the remote, creating the remote on first
	 * use.
	 */
	public void mediaTimeUpdate(double currentTime, double totalTime, float volumeLevel) {
		getRemote().setMediaDuration(totalTime);
		getRemote().setMediaTime(currentTime);
		getRemote().setVolumeLevel(volumeLevel);
	}

	public void mediaCurrentTimeUpdate(double currentTime) {
		getRemote().setMediaTime(currentTime);
	}

	public void mediaDurationUpdate(double totalTime) {
		getRemote().setMediaDuration(totalTime);
	}

	public void mediaVolumeUpdate(float volumeLevel) {
		getRemote().setVolumeLevel(volumeLevel);
	}

	public VideoRemoteControl getRemote() {
		return getRemote(InsightConstants.main.getMediaWorkspace().getDesktop(), InsightConstants.main.getMediaWorkspace().getStatusBar());
	}

	/**
	 * The remote is created once. Later calls return it and ignore their arguments.
	 */
	public VideoRemoteControl getRemote (JDesktopPane desktop, StatusBar statusBar) {
		if (theRemote == null) {
			theRemote = new VideoRemoteControl(desktop, statusBar, this);
		}

		return theRemote;
	}

	public void checkEclipsed() {
		setEclipsed(isEclipsed());
	}

	private Component[] desktopComponents = null;

	/**
	 * Always false before the video exists. Otherwise the frame counts as covered if some other
	 * visible, non-empty desktop component overlaps its bounds and sits in a higher layer, or in
	 * the same layer at a lower position index, which is nearer the front.
	 */
	public boolean isEclipsed() {
		if (visual == null) {
			return false;
		}

		desktopComponents = desktop.getComponents();

		for (int i = 0; i < desktopComponents.length; i++) {
			if (!equals(desktopComponents[i])) {
				if (desktopComponents[i].getBounds().intersects(getBounds())) {
					if (((desktop.getLayer(desktopComponents[i]) > JLayeredPane.getLayer(this)) ||
							((desktop.getLayer(desktopComponents[i]) == JLayeredPane.getLayer(this)) &&
							(desktop.getPosition(desktopComponents[i]) < desktop.getPosition(this)))) &&
							(desktopComponents[i].isVisible()) && (desktopComponents[i].getWidth() > 0) &&
							(desktopComponents[i].getHeight() > 0)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Covering stops playback, hides the video and shows the panel. Uncovering hides the panel and
	 * shows the video again without restarting playback. Nothing happens before realization.
	 */
	public void setEclipsed(boolean eclipsed) {
		if (visual != null) {
			if (!eclipsed) {
				if (eclipsedIconPanel != null) {
					eclipsedIconPanel.setVisible(false);
				}

				visual.setVisible(true);
			}
			else {
				insightPlayer.stop();

				visual.setVisible(false);

				if (eclipsedIconPanel != null) {
					eclipsedIconPanel.setVisible(true);
				}
			}
		}
	}
}
