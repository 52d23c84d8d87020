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
 * An MDI viewer for displaying an individual video asset.
 *
 */
public class VideoViewer extends MediaViewer implements ActionListener, MediaFileLoadListener, MediaRealizationListener, MediaTimeListener, EclipsedListener
{
	public static final String BACK_COMMAND = "video-viewer-remote-back";
	public static final String FORWARD_COMMAND = "video-viewer-remote-forward";
	public static final String FIRST_FRAME_COMMAND = "video-viewer-remote-firstframe";
	public static final String FINAL_FRAME_COMMAND = "video-viewer-remote-finalframe";
	public static final String PLAY_COMMAND = "video-viewer-remote-play";
	public static final String STOP_COMMAND = "video-viewer-remote-stop";
	public static final String PAUSE_COMMAND = "video-viewer-remote-pause";
	public static final String VOLUME_INC = "video-viewer-remote-volume-inc";
	public static final String VOLUME_DEC = "video-viewer-remote-volume-dec";

	public static final int DRAG_BAR_HEIGHT = 15;
	protected static final int RESIZE_NONE = 0;

	protected Thumbnail theThumbnail;
	protected Container main;					// main window that is to be parent window in dialogs
	protected ImageIcon theImageThumbnail;	// large thumbnail image
	protected ImageIcon theMiniThumbnail;		// small thumbnail image

	protected Dimension thumbnailSize;        // size of the image thumbnail
	protected Dimension naturalSize;				// size of the video asset
	protected Dimension initialSize;				// size of the video asset as defined by asset info
	
	public static void debugOut(String message, int DebugOutType) {
		Debug.debugOut("VideoViewer: " + message, DebugOutType);
	}

	public static void debugOut(String message) {
		debugOut(message, 2);
	}
	
	/** the thread that is linked to the job of making the mini thumbnail */
	protected Thread miniThumbCreator = null;
	protected ImageFile [] imageFiles;
	protected int resolution = 0;

	protected boolean closing = false;

	/** True if load has been initialized */
	protected boolean loadStarted = false;

	protected JPanel viewportDraggerTop = null;
	protected JPanel viewportDraggerBottom = null;
	protected JPanel viewportHolder = null;

	protected InsightMediaPlayer insightPlayer = null;

	/** the visual component of the player (null by default, get's set by realizationComplete) */
	protected Component visual = null;

	/** the thumbnail image shown until the video is realized */
	protected ImageIcon mediaIcon = null;
	protected JLabel mediaIconLabel = null;

	/** the width of the media */
	protected int mediaWidth = 0;

	/** the height of the media */
	protected int mediaHeight = 0;
	
	/** the aspect ratio (width / height) of the video */
	protected double aspectRatio = 1.333333;

	protected JPanel eclipsedIconPanel = null;
	protected JLabel eclipsedIconLabel = null;
	protected JLabel infoLabel = null;
	protected JLabel pausedLabel = null;
	protected long lastProgressUpdate;
	protected int downloadProgress;

	protected boolean dragBarAdded = false;

	/** refrence to the remote control of this viewer */
	protected VideoRemoteControl theRemote = null;

	protected int resizeDirection = RESIZE_NONE;

	protected JDesktopPane desktop = null;

	/**
	* Creates a video viewer for the given thumbnail.
	*
	* @param	thumbnail	The asset that exists behind the thumbnail that is clicked
	* @param	media		A list of ImageFile objects
	* @param	control		Is a reference to the Control Panel window
	* @param	main		Is a reference to the main window
	*
	*/
	public VideoViewer(Thumbnail thumbnail, List media, ControlPanel control, Container main)
	{
		this( thumbnail, media, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, control, main);
	}

	/**
	* Creates a video viewer for the given thumbnail.
	*
	* @param	thumbnail	The asset that exists behind the thumbnail that is clicked
	* @param	media		A list of ImageFile objects
	* @param	resolution	Index of the image file to play
	* @param	control		Is a reference to the Control Panel window
	* @param	main		Is a reference to the main window
	*
	*/
	public VideoViewer(Thumbnail thumbnail, List media, int resolution, ControlPanel control, Container main)
	{
		this( thumbnail, media, resolution, null, control, main );
	}

	/**
	* Creates a video viewer for the given thumbnail.
	*
	* @param	thumbnail	The asset that exists behind the thumbnail that is clicked
	* @param	imageFilesVector	A list of ImageFile objects
	* @param	resolution	Index of the image file to play
	* @param	totalImageSize	Size of the video as defined by asset info, or null
	* @param	control		Is a reference to the Control Panel window
	* @param	main		Is a reference to the main window
	*
	*/
	public VideoViewer(Thumbnail thumbnail, List imageFilesVector, int resolution, Dimension totalImageSize, ControlPanel control, Container main)
	{
		super("VideoViewer");

		JPanel theGlassPane = new JPanel();
        theGlassPane.setOpaque(false); // make the glass pane transparent

        // set the glass pane
        setGlassPane(theGlassPane);

		this.theThumbnail = thumbnail;
		this.theControlPanel = control;
		this.main = main;
		this.resolution = resolution;
		this.initialSize = totalImageSize;

		desktop = getMediaWorkspace().getDesktop();

		imageFiles = (ImageFile[])((ImageFile[])imageFilesVector.toArray(new ImageFile[0]));

		// A size from the asset info wins over the size of the chosen file. Both dimensions must
		// be positive for it to be used.
		if (initialSize != null && initialSize.width > 0 && initialSize.height > 0)
		{
			mediaWidth = initialSize.width;
			mediaHeight = initialSize.height;
		}
		else
		{
			// This index must be within imageFiles, or the array access throws here.
			mediaWidth = imageFiles[resolution].imageSize.width;	// placeholder! don't worry, doesn't bind us to max width of video
			mediaHeight = imageFiles[resolution].imageSize.height;	// placeholder! don't worry, doesn't bind us to max height of video
		}

		mediaIcon = thumbnail.getThumbnailImage();
		mediaIconLabel = new JLabel(mediaIcon);
		mediaIconLabel.setHorizontalAlignment(JLabel.CENTER);
		mediaIconLabel.setVerticalAlignment(JLabel.CENTER);

		if (mediaWidth == 0 && mediaHeight == 0)
		{
			mediaWidth = mediaIcon.getIconWidth();
			mediaHeight = mediaIcon.getIconHeight();
		}
		else
		{
			// The ratio is taken only from a known nonzero size. With both dimensions zero, the
			// default ratio stays and the icon's size is used instead. A size with exactly one
			// zero dimension still reaches this division.
			aspectRatio = (double)mediaWidth / (double)mediaHeight;
			// A known size means the window is sized with room for both drag bars from the start.
			dragBarAdded = true;
		}

		mediaIconLabel.setSize(mediaWidth, mediaHeight);	// so the text will center

		theImageThumbnail = this.theThumbnail.getThumbnailImage();

		thumbnailSize =
		new Dimension(theImageThumbnail.getIconWidth(),
		theImageThumbnail.getIconHeight());

		createMiniThumbnail();  // create mini-thumb

		debugOut("QT INSTALLED? " + InsightConstants.QUICKTIME_EXTERNAL_INSTALLED, 3);
		debugOut("QTJAVA INSTALLED? " + InsightConstants.QUICKTIME_FORJAVA_INSTALLED, 3);

		// Three paths are possible: an external player launched on a secured URL, an embedded
		// QuickTime for Java player, or a prompt to install QuickTime for Java.
		if (InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER && InsightConstants.QUICKTIME_EXTERNAL_INSTALLED)
		{
			URL secureImageURL = SecureMediaURL.getSecureImageURL(imageFiles[resolution], this);
			debugOut("=========ticket for external player " + secureImageURL.toExternalForm());
			InsightHelper.launchQuicktime(secureImageURL.toExternalForm());
		}
		else if (InsightConstants.QUICKTIME_FORJAVA_INSTALLED)
		{
			insightPlayer = MediaPlayerFactory.getInsightQuickTimeMediaPlayer(this.imageFiles[resolution], getImageID(), this);
		}
		else
		{
			debugOut("QT NOT INSTALLED", 3);
			//launch dialog to set up quicktime for me
			int answer = 0;

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				answer = LocaleAwareJDialog.showConfirmDialog(
				InsightConstants.main.getActiveFrame(),
				new ResourceBundleString [] { new KeyString("T_QUICKTIME_NOT_INSTALLED") },
				new ResourceBundleString [] { new KeyString("T_QUICKTIME_NOT_INSTALLED_TITLE_BAR") },
				new ResourceBundleString [][] {{ new KeyString("T_YES") }, { new KeyString("T_NO")} },
				LocaleAwareJDialog.PLAIN_MESSAGE);
			}
			else
			{
				answer = JOptionPane.showConfirmDialog(main, "The requested media file requires Quicktime for Java.  Would you like to install Quicktime for Java now?", "Quicktime for Java is not installed.", JOptionPane.YES_NO_OPTION);
			}

			if (answer == JOptionPane.YES_OPTION)
			{
				InsightHelper.launchBrowser("http://www.media-support.example/support/getquicktimeforjava.html");
			}
		}

		// The listeners are registered on the player created above. The paths that create no
		// player leave insightPlayer null and register nothing.
		if (insightPlayer != null)
		{
			insightPlayer.addMediaFileLoadListener(this);
			insightPlayer.addMediaRealizationListener(this);
			insightPlayer.addMediaTimeListener(this);
		}

		// a holder for the visual component to allow us to draw things on top of that
		// still visual component
		viewportHolder = new JPanel(null)
		{
			// Once the video is realized, it fills the holder except for the bottom drag bar's
			// strip. Before that, the thumbnail label fills the whole holder.
			public void doLayout()
			{
				if (visual != null)
				{
					int newHeight = getHeight() - DRAG_BAR_HEIGHT;

					int newWidth = getWidth();

					visual.setBounds(0, 0, newWidth, newHeight);
					viewportDraggerBottom.setLocation(0, getHeight() - DRAG_BAR_HEIGHT);

					viewportDraggerBottom.doLayout();

					if (eclipsedIconPanel != null && eclipsedIconPanel.isShowing())
					{
						// The eclipsed panel keeps its height, leaves a 6-pixel margin on each
						// side, and stays centred in the holder.
						eclipsedIconPanel.setSize(getWidth() - 12, eclipsedIconPanel.getHeight());
						eclipsedIconPanel.setLocation((getWidth() - eclipsedIconPanel.getWidth()) / 2, (getHeight() - eclipsedIconPanel.getHeight()) / 2);
					}
				}
				else
				{
					mediaIconLabel.setSize(getSize());
				}
			}
		};

		viewportHolder.addMouseListener(this);

		viewportDraggerTop = new JPanel(null)
		{
			public void doLayout()
			{
				setSize(viewportHolder.getWidth(), DRAG_BAR_HEIGHT);
			}
		};

		viewportDraggerTop.setBackground(Color.black);
		viewportDraggerTop.setLocation(0, 0);

		viewportDraggerBottom = new JPanel(null)
		{
			public void doLayout()
			{
				setSize(viewportHolder.getWidth(), DRAG_BAR_HEIGHT);
			}
		};

		viewportDraggerBottom.setBackground(Color.black);
		// The real position of the bottom bar is set by the holder's doLayout, which places it at
		// the holder's height minus DRAG_BAR_HEIGHT.
		viewportDraggerBottom.setLocation(0, 0);  //doLayout(); will take care of this

		setContentPane(viewportHolder);
		viewportHolder.add(mediaIconLabel);

		viewportDraggerTop.addMouseListener(this);
		viewportDraggerTop.addMouseMotionListener(this);

		viewportDraggerBottom.addMouseListener(this);
		viewportDraggerBottom.addMouseMotionListener(this);

		mediaIconLabel.addMouseListener(this);
		mediaIconLabel.addMouseMotionListener(this);

		viewportHolder.setBackground(Color.black);

		//drag box should add 1 + border 3 + 1 pixels( 6 )
		if (dragBarAdded)
		{
			// The six extra pixels are the border: 1 + 3 + 1 plus one more. Two drag bars add 30
			// more to the height.
			setSize(mediaWidth + 6, mediaHeight + DRAG_BAR_HEIGHT * 2 + 6);
		}
		else
		{
			setSize(mediaWidth + 6, mediaHeight + 6);
		}

		// Set the window's location.
		setLocation(currentOffset, currentOffset);
		// Each new viewer is placed 20 pixels further down and to the right, wrapping back after
		// 160. For example, 0 goes to 20, then 40, up to 160, then 20 again.
		currentOffset = (currentOffset % 160) + 20;
		this.fullyConstructed = true;
	}

	/**
	 * returns the null, or the locale for this mediaviewer.  Used
	 * by superclasses.
	 */
	public Locale getMediaViewerLocale()
	{
		if (theThumbnail != null)
		{
			return theThumbnail.getThumbnailLocale();
		}

		return null;
	}

/**
 * Starts loading of the image.
 */
public void startLoading()
{
	if (! isLoadStarted())
	{
		// Loading starts only once, however many times this method is called.
		loadStarted = true;;
		if (insightPlayer != null)
			insightPlayer.startLoading();
	}
}

public void setBounds(int x, int y, int width, int height)
{
	// Any change of bounds, whether a move, a resize or a maximize, stops playback first.
	if (insightPlayer != null)
		insightPlayer.stop();

	// On Mac OS X the requested bounds are used unchanged, with no aspect-ratio correction.
	if (InsightConstants.EXECUTING_ON_MAC_OS_X)
	{
		super.setBounds(x, y, width, height);
		return;
	}

	// Holding the control key turns off aspect locking, so the frame resizes freely.
	if (!getMediaWorkspace().isControlKeyDepressed())
	{
		// A pure move, where the size is unchanged, skips the aspect correction.
		if (width != getWidth() || height != getHeight())
		{
			// keep the aspect ratio while resizing
			if (resizeDirection == 3 || resizeDirection == 7)
			{
				Dimension newSize = getBoundsDimensionFromWidth(width);
				super.setBounds(x, y, newSize.width, newSize.height);
			}
			else if (resizeDirection == 1 || resizeDirection == 5 ||
						resizeDirection == 2 ||
						resizeDirection == 8 ||
						resizeDirection == 4 ||
						resizeDirection == 6)
			{
				Dimension newSize = getBoundsDimensionFromHeight(height);
				super.setBounds(x, y, newSize.width, newSize.height);
			}
			else
			{
				super.setBounds(x, y, width, height);
			}
		}
		else
		{
			super.setBounds(x, y, width, height);
		}
	}
	else
	{
		super.setBounds(x, y, width, height);
	}
}

private Dimension  getBoundsDimensionFromWidth(int width)
{
	// Height is the video height for this width, plus a drag bar above and below. For example,
	// width 400 at ratio 4:3 gives 300 + 30 = 330.
	int newHeight = (int)Math.round(width / aspectRatio) + DRAG_BAR_HEIGHT * 2;

	return new Dimension(width, newHeight);
}

private Dimension  getBoundsDimensionFromHeight(int height)
{
	// This is the inverse of the width-based method: both drag bars are removed before the ratio
	// is applied. For example, height 330 at ratio 4:3 gives (330 - 30) * 1.333 = 400.
	int newWidth = (int)Math.round((height - DRAG_BAR_HEIGHT * 2) * aspectRatio);

	return new Dimension(newWidth, height);
}

	// Next 5 methods are used to interface with the InsightFrame interface.
	/** answers the object id associated with this mediaviewer */
	public long getObjectID()
	{
		return theThumbnail.getObjectID();
	}

	/** answers the image id associated with this mediaviewer */
	public long getImageID()
	{
		return theThumbnail.getImageID();
	}

	/** returns the media type of the instance */
	public int getMediaType()
	{
		// This viewer always reports media type 3.
		return 3;
	}

	/** answers which resolution the client has chosen for this viewer */
	public int getResolution()
	{
		return resolution;
	}
	
	/** answers how this image was loaded */
	public int getImageState()
	{
		return 0;
	}

	public void beginSizing(int direction)
	{
		// The direction is kept until endSizing so that setBounds knows which edge drives the
		// aspect ratio. The video surface is hidden while the user drags.
		resizeDirection = direction;

		if (visual != null)
			visual.setVisible(false);
	}

	public void endSizing()
	{
		resizeDirection = RESIZE_NONE;

		if (visual != null)
			visual.setVisible(true);

	}

	public void setSelected(boolean selection)
	{
		this.setActive(selection);
		try
		{
			super.setSelected(selection);
		}
		catch (Exception exc)
		{
		}
	}

	public boolean isActive()
	{
		// Position 0 is the front of this frame's layer in the desktop pane.
		return getDesktopPane().getPosition(this) == 0;
	}

	public void setActive()
	{
		setActive(true);
	}

	public void setActive(boolean isActive)
	{
		try
		{
			setBorderMode(isActive);
			super.setSelected(isActive);
		}
		catch (Exception exc)
		{
		}

		if (isActive)
		{
			if (theControlPanel != null)
			{
				getDesktopPane().getDesktopManager().activateFrame(this);

				this.setListenerViews();
				theControlPanel.setStatusText(theThumbnail.getThumbnailInfo());
				getMediaWorkspace().activateMediaViewer(this);

				// The remote manager is told about this viewer only for QuickTime versions above
				// 4.0 and below 6.1.
				if (InsightConstants.QUICKTIME_VERSION > 4.0 && InsightConstants.QUICKTIME_VERSION < 6.1)
				{
					getMediaWorkspace().getRemoteManager().setActiveVideoViewer(this);
				}

				if (insightPlayer != null)
					insightPlayer.setActive(true);
			}
		}
		else if (insightPlayer != null)
		{
			insightPlayer.setActive(false);
		}

		// The remote control is shown only while this viewer is active.
		if (theRemote != null)
			theRemote.setVisible(isActive);

		checkEclipsed();
	}

	/** maximize the MediaViewer in the Desktop area */
	public void maximize()
	{
		Dimension desktopSize = getDesktopPane().getSize();
		Dimension newDimension = null;

		// A landscape video first fills the desktop's width, and a portrait or square one first
		// fills its height. If the result overflows the other dimension, it is recomputed from
		// that dimension.
		if (naturalSize.width > naturalSize.height)
		{
			newDimension = getBoundsDimensionFromWidth(desktopSize.width);
			//check height
			if (newDimension.height > desktopSize.height)
			{
				newDimension = getBoundsDimensionFromHeight(desktopSize.height);
			}
		}
		else
		{
			newDimension = getBoundsDimensionFromHeight(desktopSize.height);
			//check width
			if (newDimension.width > desktopSize.width)
			{
				newDimension = getBoundsDimensionFromWidth(desktopSize.width);
			}
		}

		// Check and set the view's location.
		int newX = getX();
		int newY = getY();

		// The frame is moved back inside the desktop, preferring the left and top edges when it
		// cannot fit.
		if (newX < 0)
		{
			newX = 0;
		}
		else if (desktopSize.width < newX + newDimension.width)
		{
			newX = desktopSize.width - newDimension.width;
		}

		// Check and set the view's location.
		if (newY < 0)
		{
			newY = 0;
		}
		else if (desktopSize.height < newY + newDimension.height)
		{
			newY = desktopSize.height - newDimension.height;
		}

		setBounds(newX, newY, newDimension.width, newDimension.height);
	}

	public void minimize()
	{
		// The frame is resized to the natural media size and then kept within the desktop's
		// bounds.
		this.resetSize();

		Dimension desktopSize = getDesktopPane().getSize();

		// Check and set the view's location.
		int newX = getX();
		int newY = getY();

		if (newX < 0)
		{
			newX = 0;
		}
		else if (desktopSize.width < newX + this.getWidth())
		{
			newX = desktopSize.width - this.getWidth();
		}

		if (newY < 0)
		{
			newY = 0;
		}
		else if (desktopSize.height < newY + this.getHeight())
		{
			newY = desktopSize.height - this.getHeight();
		}

		this.setLocation(newX, newY);
	}

	/** answers if the contructor has finished */
	public boolean isFullyConstructed()
	{
		return this.fullyConstructed;
	}

	/* Returns the loadStarted flag */
	public boolean isLoadStarted(){
		return loadStarted;
	}

	/** Does noting, zoom isn't implemented for the VideoViewer. */
	public boolean isZooming(){
		return false;
	}

	/** answers if the viewer is being closed */
	public boolean isClosing()
	{
		return this.closing;
	}

	/** cleanup and closes the Image Viewer */
	public void close()
	{
		debugOut("VideoViewer: closing.");

		// The closing flag is set first so that the mini-thumbnail thread and realization failures
		// see it and stand down.
		closing = true;

		getMediaWorkspace().showRemote(false);
		this.notifyListenersClosing();

		if (theImageLink != null)
		{
			theImageLink.linkedMediaViewerClosing(this);
		}

		if (viewportHolder != null)
		{
			viewportHolder.removeMouseListener(this);
			viewportHolder.removeMouseMotionListener(this);
		}

		if (listeners != null)
		{
			synchronized(listeners)
			{
				listeners.removeAllElements();
			}
		}

		// setClosed is called after closing is set, which avoids its warning. The player is closed
		// last.
		setClosed(true);
		if (insightPlayer != null)
			this.insightPlayer.close();
	}

	public void setClosed(boolean closed)
	{
		// This warns when a frame is closed without going through close(). Vetoes of the close are
		// ignored.
		if (closed == true && closing == false)
		{
			debugOut("Warning: setClosed() before calling close().");
		}

		try
		{
			super.setClosed(closed);
		}
		catch(PropertyVetoException exc)
		{}
	}

	/** answers the format type of the image being viewed */
	public int getImageTypeViewed()
	{
		return imageFiles[resolution].format;
	}

	public ImageFile [] getImageFiles()
	{
		return imageFiles;
	}

	public ImageFile  getImageFile(int resolution)
	{
		return imageFiles[resolution];
	}

	/**
	* @return the thumbnailImage of this MediaViewer.
	*/
	public ImageIcon getThumbnailImage(){
		return theThumbnail.getThumbnailImage();
	}

	public Thumbnail getThumbnail()
	{
		return theThumbnail;
	}

	/**
	* Creates a smaller thumb-nail from the image to be placed in the
	 * Component object
	*/
	protected void createMiniThumbnail()
	{
		// null out thumbnail
		theMiniThumbnail =  InsightConstants.NO_IMAGE;

		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					int thumbnailWidth;		// width of the image thumbnail for this time
					int thumbnailHeight;		// height of the image thumbnail for this time
					int miniThumbnailWidth;	// width of the mini thumbnail
					int miniThumbnailHeight;	// height of the mini thumbnail
					Image image;
					Image miniScaledImage;
					MediaTracker tracker = null;

					thumbnailWidth = theImageThumbnail.getIconWidth();
					thumbnailHeight = theImageThumbnail.getIconHeight();

					// setup mini-thumbnail and scale to 64x64
					if (thumbnailWidth <= 64 && thumbnailHeight <= 64)
					{
						// The mini thumbnail is not replaced once the viewer is closing.
						if (! isClosing())
						{
							theMiniThumbnail = new ImageIcon(theImageThumbnail.getImage());
						}
					}
					else
					{
						// determine mini-thumbnail width and height,
						// maintaining aspect ratio

						miniThumbnailWidth = 0;
						miniThumbnailHeight = 0;

						if(thumbnailWidth > thumbnailHeight)
						{
							miniThumbnailWidth = 64;
							// Integer scaling keeps the aspect ratio. For example, 160x120 becomes
							// 64x48.
							miniThumbnailHeight = (thumbnailHeight * miniThumbnailWidth) / thumbnailWidth;
						}
						else
						{
							miniThumbnailHeight = 64;
							miniThumbnailWidth = (thumbnailWidth * miniThumbnailHeight) / thumbnailHeight;
						}

						// get image of large thumbnail
						image = theImageThumbnail.getImage();

						// create scaled image
						miniScaledImage =
						image.getScaledInstance(miniThumbnailWidth, miniThumbnailHeight, Image.SCALE_FAST);

						// check bean's status
						if (! isClosing())
						{

							// create media tracker
							tracker = new MediaTracker(theControlPanel.getThumbnail());

							// add scaled image
							tracker.addImage(miniScaledImage, 0);

							// wait for images to load
							tracker.waitForAll();

							// extract scaled image
							theMiniThumbnail = new ImageIcon(miniScaledImage);

						}

					}

				}
				catch(Exception exc)
				{
					debugOut("Exception creating mini-thumbnail for image " + getImageID() + ": " + exc);
				}

				if (! isClosing())
				{
					if (getMediaWorkspace().getActiveMediaViewer() == VideoViewer.this)
					{
					}
				}
			}
		};

		if (miniThumbCreator != null)
		{
		}

		miniThumbCreator = new Thread(r, "VideoViewer miniThumbCreator");
		miniThumbCreator.start();
	}

	/**
	* @return the lastly created mini thumbnail
	*/
	public ImageIcon getMiniThumbnail(){
		return theMiniThumbnail;
	}

	/**
	* @return the large thumbnail
	*/
	public ImageIcon getLargeThumbnail() {

		return InsightConstants.VIDEO_LARGE_THUMB_IMAGE;

	}

	/** answers the total dimensions of the image */
	public Dimension getTotalImageSize()
	{
		// Before realization this falls back to the size of the chosen file.
		if (visual != null)
			return visual.getSize();
		else
			return imageFiles[resolution].imageSize;
	}

	/** answers the use viewport view dimensions */
	public Rectangle getViewportRectangle()
	{
		return new Rectangle(0, 0, viewportHolder.getWidth(), viewportHolder.getHeight());
	}

	/** updates the Thumbnail position in the control panel */
	public void updateThumbnailPosition()
	{
		synchronized(listeners)
		{
			if ( listeners != null )
			{
				Enumeration elements = listeners.elements();

				while( elements.hasMoreElements() )
				{
					MediaViewerListener listener =
					(MediaViewerListener) elements.nextElement();
					if ( listener != null )
					{
						listener.updateMediaView( this );
					}
				}
			}
		}
	}

	/** notifies the listeners that this viewer is shutting down */
	protected void notifyListenersClosing()
	{
		synchronized(listeners)
		{
			Enumeration elements = listeners.elements();

			while ( elements.hasMoreElements() )
			{
				MediaViewerListener listener = (MediaViewerListener)elements.nextElement();
				listener.mediaViewerClosing(this);
			}
		}
	}

	/**
	* Notifies each listener that the resolution has been changed.
	*/
	protected void notifyListenersResChanged()
	{
		synchronized(listeners)
		{
			Enumeration elements = listeners.elements();

			while ( elements.hasMoreElements() )
			{
				MediaViewerListener listener = (MediaViewerListener)elements.nextElement();
				listener.resolutionChanged(this);
			}
		}
	}

	/** tells each listener to show this viewer as its media view */
	public void setListenerViews()
	{
		synchronized(listeners)
		{
			Enumeration elements = listeners.elements();

			while ( elements.hasMoreElements() )
			{
				MediaViewerListener listener = (MediaViewerListener)elements.nextElement();
				listener.setMediaView(this);
			}
		}
	}

	/** Makes the MediaViewer the top frame in the JDesktop pane */
	public void moveToFront()
	{
		super.moveToFront();
	}

	/** changes the view position of the image to the passed Point */
	public void setViewPosition(Point point)
	{
		setViewPosition(point, true);
	}

	public void setViewPosition(Point point, boolean refresh)
	{
	}

	/** answers if the camera is larger than the view */
	public boolean isViewingPortionalImage()
	{
		return false;
	}

	/** reloads the asset */
	public void reload()
	{
	}

	/** video viewers have no links */
	public boolean hasLinks()
	{
		return false;
	}

	public MediaWorkspace getMediaWorkspace()
	{
		return theControlPanel.getMediaWorkspace();
	}

	public void resetSize()
	{
		try
		{
			mediaWidth = naturalSize.width;
			mediaHeight = naturalSize.height;

			//player size was not defined so just use asset size
			if (mediaWidth == 0 &&
					mediaHeight == 0)
			{
				mediaWidth = mediaIcon.getIconWidth();
				mediaHeight = mediaIcon.getIconHeight();
			}

			// Drag bar space is added only when dragBarAdded is set.
			setSize(mediaWidth + 6, mediaHeight + 6 + ((dragBarAdded) ? DRAG_BAR_HEIGHT * 2 : 0));
		}
		catch (Exception exc)
		{
			debugOut("Exception in resetSize(): " + exc, 3);
		}
	}

	/**  Invoked when the mouse button has been clicked (pressed and released); a double click on a drag bar resets the size. */
	public void mouseClicked(MouseEvent e)
	{
		// Double-clicking either drag bar resets the window to its natural size.
		if ( e.getClickCount() == 2 )
		{
			if (e.getSource().equals(viewportDraggerTop) ||
			e.getSource().equals(viewportDraggerBottom))
			{
				this.resetSize();
			}
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		// Dragging the frame stops playback.
		if (insightPlayer != null)
			insightPlayer.stop();
		super.mouseDragged(e);
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		debugOut("Received command: " + command);

		// The commands match the public constants sent by the remote control. Unknown commands are
		// ignored.
		if (command.equals(this.FIRST_FRAME_COMMAND))
			insightPlayer.firstFrame();
		else if (command.equals(this.BACK_COMMAND))
			insightPlayer.frameBack();
		else if (command.equals(this.STOP_COMMAND))
			insightPlayer.stop();
		else if (command.equals(this.PLAY_COMMAND))
			insightPlayer.start();
		else if (command.equals(this.PAUSE_COMMAND))
			insightPlayer.pause();
		else if (command.equals(this.FORWARD_COMMAND))
			insightPlayer.frameForward();
		else if (command.equals(this.FINAL_FRAME_COMMAND))
			insightPlayer.lastFrame();
		else if (command.equals(this.VOLUME_INC))
			insightPlayer.incrementVolumeLevel();
		else if (command.equals(this.VOLUME_DEC))
			insightPlayer.decrementVolumeLevel();
	}

	/** jump to the time in the media that corrisponds with the percentage passed in. */
	public void setMediaPosition(double scrollPosition)
	{
		// Values above 100 are clamped to 100. Exactly 100 goes to the last frame rather than a
		// computed time.
		if (scrollPosition > 100)
			scrollPosition = 100;

		if (scrollPosition == 100)
		{
			insightPlayer.lastFrame();
		}
		else
		{
			// The percentage is turned into seconds. For example, 25 of a 120-second clip seeks to
			// 30 s.
			double percentage = scrollPosition / (double) 100;	//100 is number for percent
			double newPosition = insightPlayer.getDuration().getSeconds() * percentage;
			insightPlayer.setMediaTime(new Time(newPosition));
		}
	}

	/** answers with the position of the slider */
	public int getSliderPosition()
	{
		long position = insightPlayer.getMediaTime().getNanoseconds();
		long duration = insightPlayer.getDuration().getNanoseconds();
		// The result is the playback position as a whole percentage of the duration, truncated.
		// For example, 30 of 120 s gives 25.
		return (int)((double)position / (double)duration * (double)100);
	}

	public void mediaFileLoadComplete(URL newMediaFile)
	{
		try
		{
			downloadProgress = 100;
			// Completion forces the remote to show 100 percent.
			getRemote().setMediaLoadProgress(downloadProgress);
		}
		catch( Exception exc )
		{
			debugOut("Exception in mediaFileLoadProgress(): " + exc);
		}
	}

	public void mediaFileLoadFailed()
	{
		debugOut("The media file load failed.");
		close();
	}

	public void setMediaLoadProgress(int loadProgress, int progressCompletedValue)
	{
		long time = System.currentTimeMillis();
		// Remote updates are throttled to at most one per 100 ms.
		if (lastProgressUpdate < time)
		{
			// The reported progress is scaled to a percentage. For example, 250 of 1000 gives 25.
			// It is truncated, not rounded.
			downloadProgress = (int)( ((double)loadProgress / progressCompletedValue) * (double)100 );
			try{
				getRemote().setMediaLoadProgress(downloadProgress);
			}
			catch( Exception exc )
			{
				debugOut("Exception in setMediaLoadProgress(): " + exc);
			}
			lastProgressUpdate = time + 100;
		}
	}

	/**
	* called when the media player has been realized
	*/
	public void realizationComplete()
	{
		try
		{
			// naturalSize is first set here. maximize and resetSize read its fields, so calling
			// them before realization throws.
			naturalSize = insightPlayer.getMediaSize();

			// The same priority as in the constructor applies: a valid asset-info size wins over
			// the player's reported size.
			if (initialSize != null && initialSize.width > 0 && initialSize.height > 0)
			{
				mediaWidth = initialSize.width;
				mediaHeight = initialSize.height;
			}
			else
			{
				mediaWidth = naturalSize.width;
				mediaHeight = naturalSize.height;
			}

			// After realization the aspect lock follows the real media size, replacing the
			// placeholder ratio.
			aspectRatio = (double)mediaWidth / (double)mediaHeight;

			visual = insightPlayer.getVisualComponent();
			visual.addMouseListener(this);

			//replace the still preload icon with the visual component
			getContentPane().remove(mediaIconLabel);
			mediaIconLabel.removeMouseListener(this);
			mediaIconLabel.removeMouseMotionListener(this);

			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				eclipsedIconLabel = new LocaleAwareJLabel(this.getLargeThumbnail());
				((LocaleAwareJLabel)eclipsedIconLabel).setFont("D_TITLE_FONT");

				infoLabel = new LocaleAwareJLabel(new ValueString(theThumbnail.getThumbnailInfo()));
				((LocaleAwareJLabel)infoLabel).setFont("D_TITLE_FONT");

				pausedLabel = new LocaleAwareJLabel(new KeyString("T_PAUSED"));
				((LocaleAwareJLabel)pausedLabel).setFont("D_TITLE_FONT");
			}
			else
			{
				eclipsedIconLabel = new JLabel(this.getLargeThumbnail());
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

			infoLabel.setSize((int)infoLabel.getPreferredSize().getWidth(), (int)infoLabel.getPreferredSize().getHeight());
			infoLabel.setVerticalTextPosition(JLabel.CENTER);

			pausedLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			pausedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

			pausedLabel.setSize((int)pausedLabel.getPreferredSize().getWidth(), (int)pausedLabel.getPreferredSize().getHeight());
			pausedLabel.setVerticalTextPosition(JLabel.CENTER);

			eclipsedIconPanel = new JPanel(){
				public void doLayout()
				{
					eclipsedIconLabel.setLocation((getWidth() - eclipsedIconLabel.getWidth()) / 2, 0);
					// Each text line is clamped to the panel's width and centred horizontally.
					infoLabel.setSize(((int)infoLabel.getPreferredSize().getWidth() < getWidth()) ? (int)infoLabel.getPreferredSize().getWidth() : getWidth(), (int)infoLabel.getPreferredSize().getHeight());
					infoLabel.setLocation((getWidth() - infoLabel.getWidth()) / 2, eclipsedIconLabel.getHeight() + 4);
					pausedLabel.setSize(((int)pausedLabel.getPreferredSize().getWidth() < getWidth()) ? (int)pausedLabel.getPreferredSize().getWidth() : getWidth(), (int)pausedLabel.getPreferredSize().getHeight());
					pausedLabel.setLocation((getWidth() - pausedLabel.getWidth()) / 2, infoLabel.getY() + infoLabel.getHeight() + 4);
				}
			};

			eclipsedIconPanel.setLayout(null);
			eclipsedIconPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			eclipsedIconPanel.setForeground(CollectionConfiguration.TEXT_COLOR);
			// The panel's height stacks the icon, the info line and the paused line, with a
			// 4-pixel gap between each.
			eclipsedIconPanel.setSize(getWidth(), eclipsedIconLabel.getHeight() + 4 + infoLabel.getHeight() + 4 + pausedLabel.getHeight());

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

			// Activating the viewer also runs checkEclipsed, so a viewer realized underneath
			// another frame starts out hidden and stopped.
			setActive(true);
			show();

			// This size leaves room for only one drag bar, even though dragBarAdded is now set.
			setSize(mediaWidth + 6, mediaHeight + 6 + DRAG_BAR_HEIGHT);

			validate();
			// The workspace's next load is triggered only after this viewer is realized.
			InsightConstants.main.getMediaWorkspace().loadNextImage();
		}
		catch (Exception exc)
		{
			// Failures are reported only while the viewer is open. Reporting one calls close().
			if (!closing)
			{
				this.mediaFileLoadFailed();
			}
		}
	}

	public void mediaTimeUpdate(double currentMediaTime, double totalMediaLength, float volumeLevel)
	{
		getRemote().setMediaDuration(totalMediaLength);
		getRemote().setMediaTime(currentMediaTime);
		getRemote().setVolumeLevel(volumeLevel);
	}

	public void mediaCurrentTimeUpdate(double currentTime)
	{
		getRemote().setMediaTime(currentTime);
	}

	public void mediaDurationUpdate(double duration)
	{
		getRemote().setMediaDuration(duration);
	}

	public void mediaVolumeUpdate(float currentVolume)
	{
		getRemote().setVolumeLevel(currentVolume);
	}

	/** answers the remote control associated with this mediaviewer */
	public VideoRemoteControl getRemote()
	{
		return getRemote(InsightConstants.main.getMediaWorkspace().getDesktop()
			, InsightConstants.main.getMediaWorkspace().getStatusBar());
	}

	/** answers the remote control associated with this mediaviewer */
	public VideoRemoteControl getRemote(JDesktopPane desktop, StatusBar statusBar)
	{
		// The remote control is created lazily, once for each viewer.
		if( theRemote == null )
		{
			theRemote = new VideoRemoteControl(desktop, statusBar, this);
		}

		return theRemote;
	}

	public void checkEclipsed()
	{
		setEclipsed(isEclipsed());
	}

	private Component [] desktopComponents = null;

	public boolean isEclipsed()
	{
		// Before realization there is no video surface to hide, so the viewer is never treated as
		// eclipsed.
		if (visual == null)
			return false;

		// The desktop's component list is read again on every call, so frames added or removed
		// since the last check are taken into account.
		desktopComponents = desktop.getComponents();
		for (int i = 0; i < desktopComponents.length; i++)
		{
			if (!this.equals(desktopComponents[i]))
			{
				if (desktopComponents[i].getBounds().intersects((this.getBounds())))
				{
					// Another frame covers this one only if it sits in a higher layer, or in the
					// same layer at a lower position index, because a lower index is drawn nearer
					// the front.
					if (
							desktop.getLayer(desktopComponents[i]) > JLayeredPane.getLayer(this) ||
							(
							desktop.getLayer(desktopComponents[i]) == JLayeredPane.getLayer(this)
							&& desktop.getPosition(desktopComponents[i]) < desktop.getPosition(this)
							)
						)
						{
							// Frames that are hidden or have zero width or height do not count as
							// covering this viewer, even when their bounds overlap it.
							if (desktopComponents[i].isVisible() && desktopComponents[i].getWidth() > 0 && desktopComponents[i].getHeight() > 0)
								return true;
						}
				}
			}
		}

		return false;
	}

	public void setEclipsed(boolean eclipsed)
	{
		if (visual != null)
		{
			if (!eclipsed)
			{
				if (eclipsedIconPanel != null)
					eclipsedIconPanel.setVisible(false);

				visual.setVisible(true);
			}
			else
			{
				// Playback stops before the video surface is hidden, so a covered viewer does not
				// keep playing unseen. The centred icon panel is shown in its place.
				insightPlayer.stop();
				visual.setVisible(false);

				if (eclipsedIconPanel != null)
					eclipsedIconPanel.setVisible(true);
			}
		}
	}


}
