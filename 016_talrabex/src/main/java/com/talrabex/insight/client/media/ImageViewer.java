/*
 * Shows one image in a desktop window at a choice of stored resolutions, each described by an
 * ImageFile, and lets the user pan, drag, zoom, maximize, minimize and rescale it to match another
 * image's measurements. The constructor builds a holder panel that stacks three things: a glass
 * pane carrying the progress bar, a layer for links, rulers, messages and the zoom box, and a
 * VirtualViewport chosen by file format. Every zoom replaces that viewport through setupViewport,
 * which then refreshes the view rectangle, image size, resolution, listeners and links. Mouse
 * events on the holder drive the panning states, the timer-stepped pan and drag zooming. Load
 * progress arrives through setProgressEnd and setProgress until zoomComplete or jtipZoomComplete
 * ends the zooming state. Listeners hear of view, resolution and closing changes, on a fresh
 * thread when called from the event dispatch thread, and close releases images, viewport, links,
 * tools and listeners before the frame is closed.
 */
package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.links.AnnotationLink;
import com.talrabex.insight.client.links.ImageLink;
import com.talrabex.insight.client.links.ImageLinkLoadController;
import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.client.links.LinkFactory;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MeasurementRuler;
import com.talrabex.insight.client.mediaworkspace.MeasurementScalingTool;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;
import com.talrabex.insight.client.mediaworkspace.StatusFlasher;
import com.talrabex.insight.client.mpd.ZoomLens;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ObjectDimension;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.links.LinkData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;

/**
 * The viewer is its own pan timer listener, so each timer tick arrives in actionPerformed, and it
 * is the ProgressListener that receives load progress for the bar drawn along the bottom of the
 * view.
 */
public class ImageViewer
	extends MediaViewer
	implements ActionListener, ProgressListener
{

//////////////////////////
// class variables
//////////////////////////


/**
 * The time, in milliseconds, the timer for panning runs.
 */
public static final int TIMER_FIRE_MILLIS = 25;

/**
 * The time, in milliseconds, to wait for the large thumbnail to finish scaling.
 */
public static final int THUMBNAIL_SCALE_TIMEOUT = 10000;

/**
 * Panning states
 */
public static final int NONE = 0;
/**
 * isPanning treats every value from PAN_EAST through PAN_NONE as a timer-driven pan, so these
 * eight directions and PAN_NONE must stay consecutive; PAN_DRAG lies just outside that range
 * because drag panning follows the mouse instead of the timer.
 */
public static final int PAN_EAST = 10;
public static final int PAN_WEST = 11;
public static final int PAN_NORTH = 12;
public static final int PAN_SOUTH = 13;
public static final int PAN_NE = 14;
public static final int PAN_NW = 15;
public static final int PAN_SE = 16;
public static final int PAN_SW = 17;
public static final int PAN_NONE = 18;
public static final int PAN_DRAG = 19;

/**
 * calculateDirection gives the middle 75% of each side to the central sector and splits the rest
 * evenly between the two edge bands; for a 400 pixel wide view the middle is 300 pixels and each
 * edge band 50.
 */
public static final float VERTICAL_PAN_DRAG_SECTOR_PERCENTAGE = .75f;
public static final float HORIZONTAL_PAN_DRAG_SECTOR_PERCENTAGE = .75f;

/**
 * The mini-thumbnail is scaled down to this number of pixels along the
 * larger dimension, unless the thumbnail is already smaller.
 */
public static final int MINI_THUMBNAIL_SCALE_SIZE = 64;

/**
 * scaleImage refuses any computed display size wider or taller than 4000 pixels and shows a
 * message instead of switching viewports.
 */
public static final Dimension MAXIMUM_SCALE_SIZE = new Dimension(4000, 4000);

/**
 * The minimum drag box size, in pixels, to constitute a valid "drag zoom".
 */
public static final int MINIMUM_DRAG_ZOOM = 8;

/**
 * Static, so every viewer serialises the moment it creates and posts its mini-thumbnail runnable
 * against the same monitor.
 */
private static final Object miniThumbCreatorLock = new Object();

//////////////////////////
// instance variables
//////////////////////////


public ImageFile[] imageFiles;
/**
 * Filled by concoctSidLevels and read by createViewport for JP2 and SID viewports; the entry for a
 * resolution is the level counted from the last non-null file, so the largest file gets level 0.
 */
public int[] imageLevels = new int[9];	// used to convert resolution numbers into SID file levels

/**
 * The scaled image handed to the constructor and later replaced by zoomComplete; createViewport
 * passes it to JPEG viewports as their starting picture and close flushes it unless it is the
 * thumbnail's own icon.
 */
public ImageIcon theImage;

protected Thumbnail theThumbnail;
protected ControlPanel theControlPanel;
protected Container main;

protected String name = "";

/**
 * Reset to NONE whenever the view moves or the window changes size, set to 1 when maximize scales
 * between resolutions and to 2 at the minimum resolution.
 */
protected int imageState = NONE;
protected Dimension thumbnailSize;
/**
 * The size at which the image is currently shown, which differs from any stored resolution size
 * while betweenResolutions is true; setTotalImageSize tells an attached measurement tool when it
 * changes.
 */
protected Dimension totalImageSize = new Dimension(0,0);
/**
 * The visible part of the image in image coordinates; until layout is done it covers the whole
 * image, and recalculateViewRectangle and setViewPosition later keep it in step with the viewport.
 */
protected Rectangle viewportRectangle = new Rectangle(0,0,0,0);

protected JPanel progressBar;

/**
 * The thumbnail's own icon, kept so zoomComplete can recognise it and avoid flushing an image the
 * thumbnail still shows.
 */
protected ImageIcon theImageThumbnail;

protected ImageIcon theMiniThumbnail;
protected ImageIcon theNotSoMiniThumbnail;

/**
 * Holds the Thread whose run method is posted to the event queue by createMiniThumbnail; close
 * clears the reference.
 */
protected Thread miniThumbCreator = null;
/**
 * Single-shot timer firing after TIMER_FIRE_MILLIS; pan restarts it after each step, which is what
 * keeps a pan going until mouseReleased stops it.
 */
protected Timer ourTimer;

protected Cursor holderCursor;
protected StatusFlasher statusFlasher;

/** The panning state */
protected int state = NONE;
/**
 * True from setZooming(true) until setZooming(false); while it is set the progress bar is shown
 * and maximize, minimize and drag zooming are refused.
 */
protected boolean zooming = false;
protected boolean sizing = false;

/**
 * Pixels moved per timer tick; at 5 pixels every 25 milliseconds a held pan covers about 200
 * pixels a second.
 */
protected int panSpeed = 5;
protected int panCount = 0;
/**
 * Index into imageFiles of the resolution currently shown.
 */
protected int resolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
/**
 * Guards startLoading so the links thread and the first viewport load happen once.
 */
protected boolean startedLoading = false;
protected boolean progressVisible = false;
protected boolean closing = false;

/**
 * These variables help calculate the progress bar's width while an image
 * is being loaded.
 */
protected int progressEnd = 0;
/**
 * Holds the earliest time, 100 milliseconds after the last bar update, at which setProgress may
 * redraw the bar again.
 */
protected long lastProgressUpdate = 0;

/*
 * The download portion of the progress end, used so that the progress of a
 * second rendering pass can be added on top of the completed download.
 */
protected int downloadProgressEnd = 0;

/**
 * These two flags carry setProgressEnd's two-phase state: downloadingImage is set while a download
 * of known length runs, and useDownloadProgress after it ends so the rendering pass is drawn on
 * top of the finished download.
 */
protected boolean useDownloadProgress = false;
protected boolean downloadingImage = false;

/**
 * The view position and holder-relative press point captured by startPan, against which
 * mouseDragged measures a drag pan.
 */
protected Point initialDragPosition = new Point(0,0);
protected int dragPanX;
protected int dragPanY;

protected JPanel viewportHolder;

/** The format of the image being viewed. */
protected int imageTypeViewed = 0;

/**
 * The format of the image that was being viewed before a zoom begins.
 */
protected int lastImageTypeViewed = imageTypeViewed;

/**
 * Location of the view after the last zoom.
 */
protected Point zoomViewPosition;

/**  The layer on top of which the link icons paint */
protected JPanel viewportLayer;

/** The glass pane for this window, laid out directly over viewportLayer. */
protected JPanel glassPane;

/** a vector of all links in this image viewer's workspace. */
protected Vector theLinks = new Vector();

/** true if we want and need to download this image's links. */
protected boolean downloadLinks = true;

/** true if we would like all links to be visible. */
protected boolean linksVisible = false;

/** The last LinkEditorWindow to own this window's links. */
protected LinkEditorWindow activeEditorWindow = null;

/** The MeasurementScalingTool, if any, which owns this image. */
protected MeasurementScalingTool activeMSTool = null;

/** The object dimension information associated with this image. */
protected ObjectDimension objectDimension = null;

/**
 * The vertical measurement ruler, if shown.
 */
protected MeasurementRuler vRuler = null;

/**
 * The horizontal measurement ruler, if shown.
 */
protected MeasurementRuler hRuler = null;

/**
 * The moveable line, if any, associated with this ImageViewer.
 */
protected MovableLine movableLine = null;

/**
 * The JLabel we use to tell the user special things about an image.
 */
protected JLabel messageLabel = new JLabel();


/**
 * An image link which launched the viewing of this image.
 */
protected ImageLink theImageLink = null;

/**
 * Replaced by setupViewport on every zoom and by setJtipVirtualViewport, and set to null by close,
 * so code reached after closing has to check it.
 */
protected VirtualViewport theVirtualViewport;
/**
 * True when the shown size is not the stored size of the current resolution, as after maximize
 * scales to the desktop or scaleImage scales to a measurement.
 */
protected boolean betweenResolutions = false;

/**
 * Also registered as a mouse listener on the holder; it is added to the viewport layer on a press
 * with the enlarge tool and removed again on release.
 */
protected DragZoomBox zoomBox = null;

protected ZoomLens zoomLens = null;

protected ImageRescaler theRescaler = ImageRescaler.DEFAULT_RESCALER;

/**
 * Values below 1 mean fonts are being scaled down, as isDynamicallyScalingFonts reports.
 */
protected float fontScaleFactor = 1;


//////////////////
// constructors
//////////////////



public ImageViewer(
	Thumbnail aThumbnail,
	List imageFilesVector,
	ImageIcon scaledImage,
	Dimension scaledImageSize,
	ControlPanel controlPanel,
	Container main)
{
	// Starts at the configured default resolution with the default rescaler.
	this(aThumbnail, imageFilesVector, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, scaledImage,
		scaledImageSize, controlPanel, main, ImageRescaler.DEFAULT_RESCALER);
}



public ImageViewer(
	Thumbnail aThumbnail,
	List imageFilesVector,
	int desiredResolution,
	ImageIcon scaledImage,
	Dimension scaledImageSize,
	ControlPanel controlPanel,
	Container main)
{
	// Same as the full constructor with the default rescaler.
	this(aThumbnail, imageFilesVector, desiredResolution, scaledImage, scaledImageSize, controlPanel, main, ImageRescaler.DEFAULT_RESCALER);
}




//////////////////
//Nested Classes
//////////////////

    class IVViewportHolder extends JPanel {
        /**
         * Back reference to the owning viewer; the holder sizes that viewer's viewport, viewport
         * layer and glass pane in doLayout.
         */
        ImageViewer theImageViewer;

        IVViewportHolder(ImageViewer viewer) {
            // A null layout means children are placed only by doLayout below, and add constraints
            // such as "Center" are ignored.
            super(null);
            theImageViewer = viewer;
        }

        public ImageViewer getImageViewer() {
            return theImageViewer;
        }

        /**
         * The preferred size is that of the virtual viewport.
         */
        public Dimension getPreferredSize() {
			// The holder asks for whatever size the current viewport prefers.
			return theImageViewer.theVirtualViewport.getPreferredSize();
        }

        /**
         * Stretches the viewport, the viewport layer and the glass pane over the whole holder.
         */
        public void doLayout() {
            // The viewport is null after close, while the layer and glass pane are built before
            // the holder exists and are never cleared.
            if(theImageViewer.theVirtualViewport != null) {
                theImageViewer.theVirtualViewport.setBounds(0, 0, getWidth(), getHeight());
            }
            theImageViewer.viewportLayer.setBounds(0, 0, getWidth(), getHeight());
            theImageViewer.glassPane.setBounds(0, 0, getWidth(), getHeight());
        }
    }

public ImageViewer(
	Thumbnail aThumbnail,
	List imageFilesVector,
	int desiredResolution,
	ImageIcon scaledImage,
	Dimension scaledImageSize,
	ControlPanel controlPanel,
	Container main,
	ImageRescaler rescaler)
    {
        // Everything below runs under the lifecycle lock, which close and zoomComplete also take,
        // so neither can run against a half-built viewer.
        super("ImageViewer");
		synchronized (getLifecycleLock())
		{
	        // we don't want to see anything resize...
			JPanel theGlassPane = new JPanel();
			theGlassPane.setOpaque(false);
			// Installs an empty transparent glass pane on the frame itself, separate from the
			// glassPane field built further down.
			setGlassPane(theGlassPane);

	        theThumbnail = aThumbnail;
			resolution = desiredResolution;
			theControlPanel = controlPanel;
	        this.main = main;
			theImage = scaledImage;
			// Captures the thumbnail icon and its size; createMiniThumbnail reads this icon, so it
			// must be set before that call.
			theImageThumbnail = theThumbnail.getThumbnailImage();
			thumbnailSize = new Dimension(theImageThumbnail.getIconWidth(), theImageThumbnail.getIconHeight());
			theRescaler = rescaler;

			// Construction goes on only when there is at least one file and the requested
			// resolution indexes one of them; otherwise the error branch shows a dialog and closes
			// the viewer.
			if (InsightUtilities.isNonEmpty(imageFilesVector) && (resolution < imageFilesVector.size()))
			{
				imageFiles = (ImageFile[]) imageFilesVector.toArray(new ImageFile[0]);

				for (int i = 0; i < imageFiles.length; i++) {
					debugOut(i + ": " + imageFiles[i] + ", \nURL: " + imageFiles[i].URL);
				}

				long currentTime = System.currentTimeMillis();

				// concoctSidLevels must run before createViewport, since JP2 and SID viewports
				// read imageLevels at the chosen resolution.
				createMiniThumbnail();
				concoctSidLevels();

				totalImageSize = scaledImageSize;

				/* Until layout is done, the visible portion is taken to be the whole image. */
				viewportRectangle = new Rectangle(0, 0, totalImageSize.width, totalImageSize.height);

				// The first viewport is built straight from the stored file, so the viewed type
				// starts as that file's format.
				imageTypeViewed = imageFiles[resolution].format;

					// Null-layout overlay that resizes itself to the holder and then re-lays out
					// its children, which pins the progress bar to the bottom.
					glassPane = new JPanel(null)
					{
							public void doLayout()
							{
								setSize(viewportHolder.getSize());

								Component[] components = getComponents();
								for (int i = 0; i < components.length; i++) {
									Component c = components[i];
									c.doLayout();
								}
							}
					};
							glassPane.setOpaque(false);

							// Overlay for link icons, rulers, the message label and the drag-zoom
							// box, sized to the holder the same way as the glass pane.
							viewportLayer = new JPanel(null)
							{
									public void doLayout()
									{
										setSize(viewportHolder.getSize());
										Component[] components = getComponents();
										for (int i = 0; i < components.length; i++) {
											Component c = components[i];
											c.doLayout();
										}
									}
							};
							viewportLayer.setOpaque(false);
									// The holder is created after both overlays because its
									// doLayout sets their bounds.
									viewportHolder = new IVViewportHolder(this);
												// Swing paints the first-added child on top, so the
												// order of adds stacks the glass pane above the
												// viewport layer, which sits above the viewport
												// added next.
												viewportHolder.add(glassPane);
												viewportHolder.add(viewportLayer);
									setContentPane(viewportHolder);
		// now we need to create our viewport
		theVirtualViewport = createViewport(imageFiles[resolution], resolution, totalImageSize);

			// New viewers always open at the top-left corner of the image.
			theVirtualViewport.setViewPosition(new Point(0,0));

		viewportHolder.add(theVirtualViewport, "Center");

		// Set up the progress bar
		progressBar = new JPanel(null)
						{
							public void doLayout()
							{
								setLocation(0, glassPane.getHeight() - getHeight());
							}
						};
		progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		progressBar.setOpaque(true);
		// Border on three sides only, so the bar's open bottom edge meets the window edge.
		progressBar.setBorder(new MatteBorder(1, 1, 0, 1, Color.black));
		glassPane.add(progressBar);

        // stop on a fresh timer just ensures nothing fires until startPan restarts it.
        ourTimer = new Timer(TIMER_FIRE_MILLIS, this);
        ourTimer.setRepeats(false);
        ourTimer.stop();

		// set up listeners
		viewportHolder.addMouseListener(this);
        viewportHolder.addMouseMotionListener(this);
		viewportHolder.setBackground(CollectionConfiguration.RULE_COLOR);
		zoomBox = new DragZoomBox(this);
		viewportHolder.addMouseListener(zoomBox);
		viewportHolder.addMouseMotionListener(zoomBox);

		// get us a window to view this sucker in.
		setSize (getPreferredSize());

		// setup our location & size
		setLocation (currentOffset, currentOffset);
		// Cascades new windows: the next offset is the old one modulo 160 plus 20, so 20 becomes
		// 40, 140 becomes 160 and 160 wraps back to 20.
		currentOffset = ((currentOffset % 160) + 20);

        // other stuff
        name=theThumbnail.getThumbnailInfo();

		// Shows the progress bar and the loading message until the first load completes and
		// setZooming(false) is called.
		setZooming(true);	// get the progress thing going

			if(resolution == CollectionConfiguration.MINIMUM_RESOLUTION) {
				setImageState(2);
			}

		// Callers check isFullyConstructed to tell a usable viewer from one that was closed during
		// construction.
		fullyConstructed = true;
	} // if imageFiles != null && resolution < imageFiles.size()
	else
	{
		// Failure path: the dialog names the institution, collection and image IDs, using
		// resource-bundle keys when they are enabled.
		fullyConstructed = false;

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			ResourceBundleString[] theMessage = {new KeyString("T_IMAGE_INSTITUTIONID"), new KeyString("T_SPACE_CHAR"), new ValueString(getInstitutionID()), new KeyString("T_SPACE_CHAR"), new KeyString("T_COLLECTIONID"), new KeyString("T_SPACE_CHAR"), new ValueString(getCollectionID()), new KeyString("T_SPACE_CHAR"), new KeyString("T_IMAGEID"), new KeyString("T_SPACE_CHAR"), new ValueString((new Long(getImageID()).toString())), new KeyString("T_SPACE_CHAR"), new KeyString("T_COULD_NOT_BE_LOADED")};
			ResourceBundleString[] title = {new KeyString("T_IMAGE_LOAD_ERROR_TITLE_BAR")};
			LocaleAwareJDialog.showConfirmDialog(InsightConstants.main.getMediaWorkspace().getDesktop(), theMessage, title, LocaleAwareJDialog.OK_OPTION, LocaleAwareJDialog.WARNING_MESSAGE);
		}
		else {
			JOptionPane.showMessageDialog(InsightConstants.main.getMediaWorkspace().getDesktop(), "Image [InstitutionID : " + getInstitutionID() + ", CollectionID : " + getCollectionID() + ", ImageID : " + getImageID() + "] could not be loaded.", "Image Load Error", JOptionPane.ERROR_MESSAGE);
		}

		// close takes the lifecycle lock again; Java monitors are reentrant, so this does not
		// block.
		close();
	}
			}
	  }


	/**
	 * Rebuilds the viewer from the same files, resolution, size, panels and rescaler, but with no
	 * scaled image, so JPEG viewports of the copy start without a preview picture.
	 */
	public ImageViewer copy()
	{
		Vector imageFileVector = new Vector();
		if(imageFiles != null) {
			for(int i = 0; i < imageFiles.length; i++) {
				imageFileVector.addElement(imageFiles[i]);
			}
		}
		return new ImageViewer(
			theThumbnail,
			imageFileVector,
			resolution,
			null,
			totalImageSize,
			theControlPanel,
			main,
			theRescaler);
	}

	/**
	 * Returns true if the point of the upper left hand corner of the viewport is outside of the bounding
	 * rectangle of the image.
	 */
	public boolean isBeyondImageEdge()
	{
		// The view's top-left corner must stay within [0, total size minus extent]; with an 800
		// pixel wide image and a 300 pixel wide view, any x above 500 counts as beyond the edge.
		if(getVirtualViewport().getViewPosition().x > totalImageSize.width - viewportRectangle.width) {
			return true;
		}
		if(getVirtualViewport().getViewPosition().y > totalImageSize.height - viewportRectangle.height) {
			return true;
		}
		if(getVirtualViewport().getViewPosition().x < 0) {
			return true;
		}
		if(getVirtualViewport().getViewPosition().y < 0) {
			return true;
		}
		return false;
	}


	public Locale getMediaViewerLocale()
	{
		// Returns null when no thumbnail is attached.
		if(theThumbnail != null) {
			return theThumbnail.getThumbnailLocale();
		} else {
			return null;
		}
	}


	public JPanel getViewportLayer()
	{
		return viewportLayer;
	}


	public VirtualViewport getVirtualViewport()
	{
		return theVirtualViewport;
	}


	public boolean isFullyConstructed()
	{
		return fullyConstructed;
	}


	/**
	 * Look-ahead load completion is ignored by this viewer.
	 */
	public synchronized void lookAheadLoadComplete(LookAheadImage lai) {}

		/**
		 * Creates the mini-thumbnail from the thumbnail image, scaled down to
		 * MINI_THUMBNAIL_SCALE_SIZE along the larger side.
		 */
		protected void createMiniThumbnail()
		{
				// A placeholder is set first so callers see an image before the posted runnable
				// replaces it.
				theMiniThumbnail = InsightConstants.NO_IMAGE;

				Runnable thumbCreator = new Runnable()
						{
								public void run()
								{
										Image miniScaledImage = null;
										MediaTracker tracker = null;

										try
										{
												try
												{
														int thumbnailWidth = theImageThumbnail.getIconWidth();
														int thumbnailHeight = theImageThumbnail.getIconHeight();
														int miniThumbnailWidth = 0;
														int miniThumbnailHeight = 0;

														// Only thumbnails larger than 64 pixels on some side
														// are scaled; a 200x150 thumbnail becomes 64x48, and
														// a 100x300 one becomes 21x64 after integer
														// division.
														if(thumbnailWidth > MINI_THUMBNAIL_SCALE_SIZE || thumbnailHeight > MINI_THUMBNAIL_SCALE_SIZE)
														{
																if(thumbnailWidth > thumbnailHeight)
																{
																		miniThumbnailWidth = MINI_THUMBNAIL_SCALE_SIZE;
																		miniThumbnailHeight = (thumbnailHeight * miniThumbnailWidth) / thumbnailWidth;
																}
																else
																{
																		miniThumbnailHeight = MINI_THUMBNAIL_SCALE_SIZE;
																		miniThumbnailWidth = (thumbnailWidth * miniThumbnailHeight) / thumbnailHeight;
																}

																Image image = theImageThumbnail.getImage();
																miniScaledImage = image.getScaledInstance(miniThumbnailWidth, miniThumbnailHeight, Image.SCALE_FAST);

																// Gives up before blocking on the tracker if the
																// viewer began closing while the scaled instance was
																// requested.
																if(isClosing()) {
																		return;
																}

																// waitForAll blocks until the scaled pixels are
																// produced; because this runnable is run on the
																// event dispatch thread, that thread waits too.
																tracker = new MediaTracker(theControlPanel.getThumbnail());
																tracker.addImage(miniScaledImage, 0);
																tracker.waitForAll();

																theMiniThumbnail = new ImageIcon(miniScaledImage);
														}
														else
														{
																if(!isClosing())
																{
																		theMiniThumbnail = new ImageIcon(theImageThumbnail.getImage());
																}
														}
												}
												catch(InterruptedException exc)
												{
														// On interruption the viewer is deactivated and the
														// partially built image is flushed and dropped from
														// the tracker so it holds no pixels.
														setActive(false);
														if(miniScaledImage != null)
														{
																miniScaledImage.flush();
																if(tracker != null) {
																		tracker.removeImage(miniScaledImage);
																}
														}
														return;
												}
												catch(Exception exc)
												{
														// Other failures are logged and the placeholder
														// stays in place, but the activation step below
														// still runs.
														debugOut("Exception creating mini-thumbnail for image " + getImageID() + ": " + exc);
												}

												// activate this viewer if it is the active one and not closing
												if(!isClosing() && getMediaWorkspace().getActiveMediaViewer() == ImageViewer.this)
												{
														debugOut(">>>>    IV at top. " + this);
														setActive();
														debugOut(">>>>    after setActive " + this);
												}
										}
										catch(Exception exc)
										{
												// Catches an interruption escaping from the
												// activation step and cleans up the same way as the
												// inner handler.
												if(exc instanceof InterruptedException)
												{
														setActive(false);
														if(miniScaledImage != null)
														{
																miniScaledImage.flush();
																if(tracker != null) {
																		tracker.removeImage(miniScaledImage);
																}
														}
												}
										}
								}
						};

				synchronized (miniThumbCreatorLock)
				{
						miniThumbCreator = new Thread(thumbCreator, "ImageViewer miniThumbCreator");
						// The Thread object is never started; invokeLater calls its run method,
						// which executes thumbCreator on the event dispatch thread.
						SwingUtilities.invokeLater((Runnable)miniThumbCreator);
				}
		}


		/**
		 * This method is a convenience method for code outside of the ImageViewer
		 * to construct mini-thumbnails without having to create a full ImageViewer.
		 */
	public static ImageIcon generateMiniThumbnailImage(ImageIcon thumbImage)
	{
		// Same width and height arithmetic as createMiniThumbnail, but returns at once without
		// waiting for the scaled pixels and falls back to the given icon when it is small or
		// scaling throws.
		try {
			int thumbnailWidth = thumbImage.getIconWidth();
			 int thumbnailHeight = thumbImage.getIconHeight();
			 int miniThumbnailWidth = 0;
			 int miniThumbnailHeight = 0;

			 if(thumbnailWidth > MINI_THUMBNAIL_SCALE_SIZE || thumbnailHeight > MINI_THUMBNAIL_SCALE_SIZE)
			 {
				if(thumbnailWidth > thumbnailHeight)
				{
					miniThumbnailWidth = MINI_THUMBNAIL_SCALE_SIZE;
					miniThumbnailHeight = (thumbnailHeight * miniThumbnailWidth) / thumbnailWidth;
				}
				else
				{
					miniThumbnailHeight = MINI_THUMBNAIL_SCALE_SIZE;
					miniThumbnailWidth = (thumbnailWidth * miniThumbnailHeight) / thumbnailHeight;
				}

				Image image = thumbImage.getImage();
				Image miniScaledImage = image.getScaledInstance(miniThumbnailWidth, miniThumbnailHeight, Image.SCALE_FAST);
				return new ImageIcon(miniScaledImage);
			}
			else
			{
				return thumbImage; // use the thumbnail.
			}
		} catch(Exception exc) {
			debugOut("Exception creating mini-thumbnail: " + exc);
			return thumbImage;  // use the thumbnail
		}
    }


	/**
	 * Walks the files from the end so the last non-null entry gets level 0; for files [a, b, null,
	 * c] it sets c to 0, b to 1 and a to 2, and leaves the null slot's entry untouched.
	 */
	public void concoctSidLevels()
	{
		int level = 0;
		for(int i = imageFiles.length - 1; i >= 0; i--) {
			if(imageFiles[i] != null) {
				imageLevels[i] = level;
				level++;
			}
		}
	}



	/**
	 * The viewport class depends on the file format and on whether the rescaler scales
	 * dynamically: JPEG viewports get the caching ID and any starting image, JP2 and SID viewports
	 * get the URL and the level from imageLevels, and JTIP uses one class either way.
	 */
	public VirtualViewport createViewport(ImageFile imageFile, int newResolution, Dimension scaledImageSize)
	{
		VirtualViewport aViewport=null;

		boolean rescale = theRescaler.isDynamicScaling();

		// construct the viewport
		if (imageFile.format == ImageFile.IMAGE_TYPE_JPEG) {
			aViewport = rescale?
				new JpegScalingViewport(
					imageFile,
					this,
					constructCachingID(getImageID(), this, newResolution),
					theImage == null ? null : theImage.getImage(),
					scaledImageSize) :
				new JpegViewport(
					imageFile,
					this,
					constructCachingID(getImageID(), this, newResolution),
					theImage == null ? null : theImage.getImage(),
					scaledImageSize);
		} else if (imageFile.format == ImageFile.IMAGE_TYPE_JP2) {
			aViewport = rescale?
				new Jp2ScalingViewport(imageFile.URL, imageLevels[newResolution], this) :
				new Jp2VirtualViewport(imageFile.URL, imageLevels[newResolution], this);
		} else if (imageFile.format == ImageFile.IMAGE_TYPE_SID) {
			aViewport = rescale?
				new SidScalingViewport(imageFile.URL, imageLevels[newResolution], this) :
				new SidVirtualViewport(imageFile.URL, imageLevels[newResolution], this);
		} else if (imageFile.format == ImageFile.IMAGE_TYPE_JTIP) {
			aViewport = new JtipVirtualViewport((InsightJtipImage) imageFile, this, scaledImageSize);
		}

		aViewport.setRescaler(theRescaler);
		// The virtual size is the stored file's full size, while scaledImageSize, used for JPEG
		// and JTIP, may be a scaled display size.
		aViewport.setVirtualSize(imageFile.imageSize);

		return aViewport;
	}



	protected void setupViewportAndLoad(
		ImageFile viewFile, int newResolution, Dimension scaledImageSize, Point viewportPosition)
	{
		// The viewport is installed and positioned without loading; the loading happens below.
		setupViewport(viewFile, newResolution, scaledImageSize, viewportPosition);

		// load our pixies
		if (imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_SID
			&& theVirtualViewport instanceof JpegViewport)
		{
				((JpegViewport)theVirtualViewport).reload(false);
		}
		else if (
			imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_JP2
			&& theVirtualViewport instanceof JpegViewport)
		{
			((JpegViewport) theVirtualViewport).reload(false);
		}
		else {
			// These branches apply when the stored file at the new resolution is JP2 or SID but
			// the viewport built from viewFile is a JpegViewport; that viewport gets
			// reload(false), and every other case gets the plain reload.
			theVirtualViewport.reload();
		}
	}



	protected void setupViewport(
		ImageFile viewFile, int newResolution, Dimension scaledImageSize, Point viewportPosition)
	{
			// Links are told they are moving before the viewport they sit on is replaced.
			linksMoving();  // disables following links while the viewport changes

		// construct the viewport
		VirtualViewport aViewport = createViewport(viewFile, newResolution, scaledImageSize);

		if (theVirtualViewport != null) {
			// The old viewport is taken out of the holder and flushed only after the new one
			// exists, so its images are released before the new one is shown.
			viewportHolder.remove(theVirtualViewport);
		}

		theVirtualViewport.flush();
		theVirtualViewport = aViewport;

		// The new viewport is sized to the holder before its first layout so its extent is right
		// when the view position is set.
		theVirtualViewport.setBounds(0, 0, viewportHolder.getWidth(), viewportHolder.getHeight());
		theVirtualViewport.doLayout();

		viewportHolder.add(theVirtualViewport, "Center");
		viewportHolder.doLayout();
		theVirtualViewport.doLayout();
		// No reload here; setupViewportAndLoad does the single load after setup.
		theVirtualViewport.setViewPosition(viewportPosition, false);
		Repainter.repaintImmediately();
		// Rebuilt after layout so the rectangle's size is the new viewport's real extent.
		viewportRectangle = new Rectangle(viewportPosition.x, viewportPosition.y, theVirtualViewport.getExtentSize().width, theVirtualViewport.getExtentSize().height);
		setTotalImageSize(scaledImageSize);
		// setResolution notifies listeners of the resolution change, so the total size is updated
		// before it and thumbnail listeners are updated after.
		setResolution(newResolution);
		updateThumbnailPosition();
		imageTypeViewed = viewFile.format;  // we're setting up the viewport for this type.
		// Links already downloaded are placed on the new viewport rather than fetched again.
		installLinks();
	}


	public String toString()
	{
		return "ImageViewer [ref="+getImageID()+"]";
	}


	public void createLargeThumbnail()
	{
		if(theImage != null) {
			// Does nothing before a scaled image exists.
			createLargeThumbnail(theImage.getImage());
		}
	}
	/**
	 * Creates the large thumbnail, scaled to InsightConstants.SIZES[1], from the given image.
	 * Waits up to THUMBNAIL_SCALE_TIMEOUT milliseconds for the scaled image.
	 */
	public void createLargeThumbnail(Image largeImage)
	{
		// Built at most once per viewer, and only when there are more resolutions than
		// LARGE_THUMBNAIL_THRESHOLD.
		if(largeImage != null && theNotSoMiniThumbnail == null
			&& CollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD < imageFiles.length) {

			ImageIcon icon = new ImageIcon(largeImage);
			int imageWidth = icon.getIconWidth();
			int imageHeight = icon.getIconHeight();

			// An image already at the large-thumbnail size is reused as it is.
			if(imageWidth == InsightConstants.SIZES[1].width && imageHeight == InsightConstants.SIZES[1].height) {
				theNotSoMiniThumbnail = icon;
			} else {

				int notSoMiniWidth = 0;
				int notSoMiniHeight = 0;

				// Fits the longer side to the large-thumbnail size; a 1200x800 image scaled to a
				// width of 300 would get a height of 800*300/1200 = 200.
				if(imageWidth > imageHeight) {

					notSoMiniWidth = InsightConstants.SIZES[1].width;
					notSoMiniHeight = (imageHeight * notSoMiniWidth) / imageWidth;

				} else {

					notSoMiniHeight = InsightConstants.SIZES[1].height;
					notSoMiniWidth = (imageWidth * notSoMiniHeight) / imageHeight;
				}

				Image image = largeImage;
				Image miniScaledImage = image.getScaledInstance(notSoMiniWidth, notSoMiniHeight, CollectionConfiguration.IMAGE_SCALE_MODE);
				// Polls every 50 milliseconds, up to THUMBNAIL_SCALE_TIMEOUT, so at most 200
				// polls; the calling thread sleeps throughout and interruptions are swallowed.
				ImageWaiter iw = new ImageWaiter(miniScaledImage);
				int scaleWait = 0;

				while (!iw.isDone() && scaleWait < THUMBNAIL_SCALE_TIMEOUT)
				{
				scaleWait+=50;
				try {Thread.sleep(50);} catch (InterruptedException ie) { }
				}

				// If the size never became known the thumbnail stays null, so a later call may try
				// again.
				if (iw.isSizeKnown())
				theNotSoMiniThumbnail = new ImageIcon(miniScaledImage);
			}
		}
	}



    //---------------------------------------//
    //----------Accessory methods------------//
    //---------------------------------------//
	public int getResolution()				{ return this.resolution;	 		}
	public Dimension getTotalImageSize()	{ return this.totalImageSize;		}
	public Rectangle getViewportRectangle()	{ return this.viewportRectangle;	}
	public JPanel getViewportHolder()		{ return this.viewportHolder;		}
	public ControlPanel getControlPanel()	{ return this.theControlPanel;										}
	public Container getMainWindow()		{ return this.main; 												}

	/**
	 * Returns a new Vector on each call, so adding or removing entries does not change imageFiles,
	 * though the ImageFile objects are shared.
	 */
	public Vector getImageFileVector()
	{
		Vector imageFileVector = new Vector();
		if(imageFiles != null) {
			for(int i = 0; i < imageFiles.length; i++) {
				imageFileVector.addElement(imageFiles[i]);
			}
		}
		return imageFileVector;
	}

	public boolean isLoadStarted()
	{
		return startedLoading;
	}


	public void startLoading()
	{
		// Runs once per viewer; later calls do nothing.
		if(!isLoadStarted()) {
			startedLoading = true;

			Runnable r = new Runnable() {
				public void run()
				{
					installLinks();
				}
			};
			// Links are fetched on their own thread so the first viewport load below is not held
			// up by the link download; installLinks is synchronized against later calls.
			Thread t = new Thread(r, "ImageViewer installLinks");
			t.start();

			// Lays out the holder and viewport before the first reload so the viewport loads for
			// its real extent.
			viewportHolder.doLayout();
			theVirtualViewport.doLayout();

			theVirtualViewport.reload();
			updateThumbnailPosition();
		}
	}

	public void setJtipVirtualViewport(InsightJtipImage jtipImage)
	{
		// The viewed type is set before the viewport is rebuilt because setViewPosition, reload
		// and pan branch on it.
		imageTypeViewed = 2;

		if(theVirtualViewport != null) {
			theVirtualViewport.flush();
		}
		// removeAll clears every child of the holder, including the glass pane and viewport layer
		// added by the constructor, before the JTIP viewport is added.
		viewportHolder.removeAll();

		theVirtualViewport = new JtipVirtualViewport(jtipImage, this);
		viewportHolder.add(theVirtualViewport, "Center");
		theVirtualViewport.setViewPosition(new Point(0,0));
		viewportHolder.doLayout();
		theVirtualViewport.doLayout();

		theVirtualViewport.reload();
		updateThumbnailPosition();
	}


	public String createURL(int resolution)
	{
		// Uses this viewer's own files.
		return createURL(resolution, imageFiles);
	}


	public static String createURL(int resolution, Vector theImageFiles) {
		ImageFile[] files = new ImageFile[theImageFiles.size()];
		// Copies into an array and defers to the array form.
		theImageFiles.copyInto(files);

		return createURL(resolution, files);
	}


	public static String createURL(int resolution, ImageFile[] theImageFiles)
	{
		String theURL = "";
		// JPEG files are fetched directly; JP2 and SID URLs request the whole region at a level
		// counted down from the last file, so with 5 files resolution 1 asks for level 3.
		if(theImageFiles[resolution].format == ImageFile.IMAGE_TYPE_JPEG) {
			theURL = theImageFiles[resolution].URL;
		} else if(theImageFiles[resolution].format == ImageFile.IMAGE_TYPE_JP2) {
			theURL = Jp2URL.generateJp2URL(theImageFiles[resolution].URL,
													(theImageFiles.length - 1) - resolution,
													0, 0,
													theImageFiles[resolution].imageSize.width,
													theImageFiles[resolution].imageSize.height);
		} else if(theImageFiles[resolution].format == ImageFile.IMAGE_TYPE_SID) {
			theURL = SidURL.generateSidURL(theImageFiles[resolution].URL,
													(theImageFiles.length - 1) - resolution,
													0, 0,
													theImageFiles[resolution].imageSize.width,
													theImageFiles[resolution].imageSize.height);
		} else {
			debugOut("ImageViewer: createURL().  Image type was not matched.");
			// An unmatched format yields an error text in place of a URL, so callers get a String
			// either way.
			theURL = "Error--image type not matched.";
		}
		return theURL;
	}


	public void setImageState(int aState)
	{
		imageState = aState;
	}



	public int getImageState()
	{
		return imageState;
	}


	public void setState(int newState)
	{
		state = newState;
	}



	public int getState()
	{
	    return state;
	}



	public boolean isDragPan()
	{
		// Drag panning is tracked apart from the timer-driven directions.
		return state == PAN_DRAG;
	}



	public boolean isPanning()
	{
		// PAN_NONE counts as panning, so the timer still calls pan, but pan leaves the position
		// unchanged for it.
		return state >= PAN_EAST && state <= PAN_NONE;
	}



	public boolean isZooming()
	{
		return zooming;
	}


	public boolean isBetweenResolutions()
	{
		return betweenResolutions;
	}



	public int getImageTypeViewed()
	{
		return imageTypeViewed;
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
		return 1;
	}



	public ImageFile[] getImageFiles()
	{
		return imageFiles;
	}



	public ImageFile getImageFile(int resolution)
	{
		// Out-of-range indexes give null instead of throwing.
		if(resolution >= 0 && resolution < imageFiles.length) {
			return imageFiles[resolution];
		} else {
			return null;
		}
	}



	public boolean isLandscape()
	{
		// A square image counts as landscape.
		return getTotalImageSize().width >= getTotalImageSize().height;
	}


	public MediaWorkspace getMediaWorkspace()
	{
		return theControlPanel.getMediaWorkspace();
	}


	public boolean isViewingPortionalImage()
	{
		// Every viewed type other than 0 counts as portional, including types this class never
		// sets.
		if(imageTypeViewed == 0) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSizing()
	{
		return( sizing );
	}

	public boolean isProgressVisible()
	{
	    return( progressVisible );
	}


	public void setProgressVisible( boolean aBool )
	{
		// Either way the bar collapses to nothing; showing also starts the control panel's loading
		// message, and hiding stops it and resets the progress end through setProgressEnd(0).
		progressVisible = aBool;
		if(progressVisible) {
			theControlPanel.startLoadingMessage();
            progressBar.setBounds(0, 0, 0, 0);
            progressBar.doLayout();
		} else {
			theControlPanel.stopLoadingMessage();
            progressBar.setBounds(0, 0, 0, 0);
            setProgressEnd(0);
		}
        progressBar.repaint();
        repaint();
	    return;
	}


	public void setProgressEnd(int end)
	{
		// A positive end starts the download phase; with end 5000 and an image 600 pixels tall,
		// progressEnd becomes 5000 + 599 = 5599 so the rendering pass fits above the download.
		if(end > 0) {
			// the download size is known; the rendering of the image
			// height is added on top of it
			downloadProgressEnd = end;
			downloadingImage = true;
			progressEnd = end + (totalImageSize.height - 1);
		} else if ( end == 0) {
			// a 0 indicates that progress is complete; after a download
			// the rendering pass continues on top of the download progress
			if(downloadingImage) {
				downloadingImage = false;
				useDownloadProgress = true;
			} else {
				progressEnd = end;
				useDownloadProgress = false;
			}
		}
	}


	public void setProgress(int progress)
	{
		long time = System.currentTimeMillis();
		// Throttled to one redraw per 100 milliseconds; faster updates are dropped.
		if(lastProgressUpdate < time) {
			// Picks up any resize before the bar's width and position are computed.
			recalculateViewRectangle();

			int progressWidth = 0;

			if (imageTypeViewed == 0) {
				/* without a known progress end, progress is measured
				 * against the total image height.
				 */
					if(progressEnd == 0) {
							// Without a known end, progress counts rows against the image height;
							// with a 400 pixel view and a 601 pixel tall image, progress 300 draws
							// 400*300/600 = 200 pixels.
							progressWidth = (viewportRectangle.width * progress) / (totalImageSize.height - 1);
					} else {
						if(useDownloadProgress) {
							// see setProgressEnd
							progressWidth = (viewportRectangle.width * (progress + downloadProgressEnd)) / (progressEnd);
						} else {
							progressWidth = (viewportRectangle.width * progress) / progressEnd;
						}
					}
			} else if (imageTypeViewed == 13) {
					// Progress is only drawn once an end is known; other viewed types leave the
					// width at 0.
					progressWidth = progressEnd > 0? (viewportRectangle.width * progress) / progressEnd : 0;
			} else if (imageTypeViewed == 1) {
				progressWidth = progressEnd > 0? (viewportRectangle.width * progress) / progressEnd : 0;
			}

			// The bar is 4 pixels tall at the bottom of the visible area.
			progressBar.setBounds(0, viewportRectangle.height - 4, progressWidth, 4);
			progressBar.repaint();

			lastProgressUpdate = time + 100;
		}
	}

			public void setProgress(int progress, int end)
		{
			// The throttle applies.
			setProgress(progress, end, false);
		}

		public void setProgress(int progress, int end, boolean override)
		{
	     long time = System.currentTimeMillis();
	     // override lets a caller force a redraw inside the 100 millisecond throttle; end must not
	     // be 0 because it divides.
	     if(override || lastProgressUpdate < time) {
				// the window may have been resized since the last update
				recalculateViewRectangle();

			// Progress 50 of 200 in a 400 pixel view draws 100 pixels.
			int progressWidth = (viewportRectangle.width * progress) / end;

				progressBar.setBounds( 0, viewportRectangle.height - 4, progressWidth, 4);
	        progressBar.repaint();

	        lastProgressUpdate = time + 100;
	    }
		}

	public void setTotalImageSize(Dimension totalImageSize)
	{
			// Compared with equals, so a new Dimension of the same size neither replaces the
			// stored one nor notifies the measurement tool.
			if(!this.totalImageSize.equals(totalImageSize)) {
				this.totalImageSize = totalImageSize;
				if(activeMSTool != null) {
					activeMSTool.totalImageSizeChanged();
				}
			}
	}

	public void setResolution(int resolution)
	{
		this.resolution = resolution;
		// Listeners are notified even when the resolution did not change.
		notifyListenersResChanged();
	}

	public void setZooming(boolean zooming)
	{
		this.zooming = zooming;
		// The progress bar follows the zooming flag, and the end of each zoom is the point where
		// the large thumbnail is built from the current image.
		setProgressVisible(zooming);

		if(!this.zooming) {
			createLargeThumbnail();
		}
	}

	protected void setBetweenResolutions(boolean isIt)
	{
		betweenResolutions = isIt;
	}


    /**
   * TimerListener Implementation
   **/
    public void actionPerformed(ActionEvent e)
    {
        // Ticks arriving after the state left the panning range are ignored; pan restarts the
        // timer, so stopping the timer or changing the state ends the loop.
        if (isPanning()) pan();
    }

	 public void setInternalCursor(Cursor theCursor)
	 {
			// The cursor is stored even before the holder exists.
			holderCursor = theCursor;
			if(viewportHolder != null) {
				viewportHolder.setCursor(holderCursor);
			}
	 }



    //---------------------------------------//
    //-----------Utility Methods-------------//
    //---------------------------------------//
	public void setViewportRectangle(Rectangle rect)
	{
		viewportRectangle = rect;
	}



    public void setViewPosition(Point p)
	{
		// Moving the view reloads by default.
		setViewPosition(p, true);
	}

		public void setViewPosition(Point p, boolean shouldReload)
	{
			Rectangle oldViewposition = getViewportRectangle();

			// Any real move makes the stored image state stale.
			if(oldViewposition.x != p.x || oldViewposition.y != p.y) {
					setImageState(NONE);
			}
			// Types 13, 1 and 2 take the same steps: move, rebuild the rectangle from the extent,
			// update thumbnail listeners and reload only when asked; pans and drags pass false and
			// reload once on mouse release.
			if(imageTypeViewed == 13) {
				theVirtualViewport.setViewPosition(p);
				viewportRectangle = new Rectangle(p.x, p.y,  theVirtualViewport.getExtentSize().width, theVirtualViewport.getExtentSize().height);
				updateThumbnailPosition();

				if(shouldReload) {
					theVirtualViewport.reload();
				}
			} else if(imageTypeViewed == 1) {
				theVirtualViewport.setViewPosition(p);
				viewportRectangle = new Rectangle(p.x, p.y,  theVirtualViewport.getExtentSize().width, theVirtualViewport.getExtentSize().height);
				updateThumbnailPosition();

				if(shouldReload) {
					theVirtualViewport.reload();
				}
			} else if(imageTypeViewed == 2) {
				theVirtualViewport.setViewPosition(p);
				viewportRectangle = new Rectangle(p.x, p.y,  theVirtualViewport.getExtentSize().width, theVirtualViewport.getExtentSize().height);
				updateThumbnailPosition();

				if(shouldReload) {
					theVirtualViewport.reload();
				}
			} else if(imageTypeViewed == 0) {
				/*
				 * A standard image is loaded whole, so moving the view never needs a reload.
				 */
				theVirtualViewport.setViewPosition(p);
				viewportRectangle = new Rectangle(p.x, p.y,  theVirtualViewport.getExtentSize().width, theVirtualViewport.getExtentSize().height);
					updateThumbnailPosition();
			}
			// Links and the zoom lens follow every call, whatever the type.
			notifyLinksBoundsAdjusted();
			if(zoomLens != null) {
				zoomLens.updateZoomView(false, false);
				zoomLens.reloadZoomView();
			}
		}



	public void setZoomLens(ZoomLens zoomLens)
	{
		this.zoomLens = zoomLens;
	}



	public ZoomLens getZoomLens()
	{
		return zoomLens;
	}



	public void reload()
	{
		// Types 13, 1 and 2 reload their viewport; type 0 is loaded whole and other types are left
		// alone.
		if(imageTypeViewed == 13) {
			if(theVirtualViewport != null) {
				theVirtualViewport.reload();
			}
		} else if(imageTypeViewed == 1) {
			if(theVirtualViewport != null) {
				theVirtualViewport.reload();
			}
		} else if(imageTypeViewed == 2) {
			if(theVirtualViewport != null) {
				theVirtualViewport.reload();
			}
		}
	}



	public ImageIcon getThumbnailImage()
	{
		return theThumbnail.getThumbnailImage();
	}



	public Thumbnail getThumbnail()
	{
		return theThumbnail;
	}


	public ImageIcon getMiniThumbnail()
	{
		return theMiniThumbnail;
	}


	public ImageIcon getLargeThumbnail()
	{
		return theNotSoMiniThumbnail;
	}


    //---------------------------------------//
    //----------Resizing methods-------------//
    //---------------------------------------//
    public Dimension getMinimumSize()
	{
		return CollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE;
    }


    /**
      * Called when the user begins to resize the ImageViewer.
      **/
    public void beginSizing(int edge)
	{
		// The edge being dragged is not used.
		sizing = true;
    }



    /**
      * Called when the user is done resizing the ImageViewer.
      **/
    public void endSizing()
	{
		sizing = false;
		// The viewport reloads once when resizing ends rather than on each bounds change.
		reload();
    }


	public void setBounds(int x, int y, int width, int height)
	{
		// Captured before the superclass applies the new bounds so a size change can be detected.
		Rectangle oldBounds = getBounds();
		super.setBounds(x, y, width, height);

		if (progressVisible)
		{
			progressBar.repaint();
		}
		else
		{
			// A hidden bar is kept at zero size.
			progressBar.setBounds(0, 0, 0, 0);
		}

		if (oldBounds.width != width || oldBounds.height != height)
		{
				// The conditions short-circuit, so the view rectangle is recomputed only for a
				// non-empty image whose mini-thumbnail exists, and listener views are pushed only
				// when the rectangle changed and this window is at position 0 in its desktop
				// layer, the topmost one.
				if(
						totalImageSize.width > 0
						&& totalImageSize.height > 0
						&& theMiniThumbnail != null
						&& recalculateViewRectangle()
						&& getMediaWorkspace().getDesktop().getPosition(this) == 0)
				{
					setListenerViews();
				}
				setImageState(NONE);
		}

		// take care of any links that need adjusting
		notifyLinksBoundsAdjusted();
		notifyRulersBoundsAdjusted();
	}

	protected boolean recalculateViewRectangle()
	{
			if(theVirtualViewport != null) {
					Rectangle viewRect = theVirtualViewport.getViewRect();

					// take the viewport's view rectangle if it differs and is not empty
					if(viewRect != null
							&& ((viewRect.width != viewportRectangle.width
								|| viewRect.height != viewportRectangle.height)
								|| (viewRect.x != viewportRectangle.x
									|| viewRect.y != viewportRectangle.y ))
							&& (viewRect.width > 0 || viewRect.height > 0))
					{
							viewportRectangle = viewRect;
								return true;
					}
			}
			return false;
	}

	public boolean isClosing() {
		return closing;
	}


    /**
      * Called when this window is to be closed.  Sends notification to listeners.
      **/
    public void close()
	{
		synchronized (getLifecycleLock())
		{
			// Set first so the mini-thumbnail runnable and isClosing callers stop work as soon as
			// the close starts.
			closing = true;
			resetRescaler();

			if(miniThumbCreator != null) {}
			miniThumbCreator = null;

			// A zoom in progress is ended without setZooming, so no large thumbnail is built
			// during the close.
			if(isZooming()) {
				zooming = false;
				theControlPanel.stopLoadingMessage();
			}

			// The scaled image may be the thumbnail's own icon, which must not be flushed while
			// the thumbnail still shows it.
			if(theImage != theThumbnail.getThumbnailImage()) {
				flushImageFromIcon(theImage);
			}
			flushImageFromIcon(theMiniThumbnail);
			flushImageFromIcon(theNotSoMiniThumbnail);

			// The launching image link, the links, the editor window and the measurement tool are
			// all detached before the viewport is flushed and set to null.
			if(theImageLink != null) {
				theImageLink.linkedMediaViewerClosing(this);
			}
			removeAllLinks();

			if(activeEditorWindow != null) {
				activeEditorWindow.imageViewerClosed(this);
			}

			if(activeMSTool != null) {
				activeMSTool.imageViewerClosed(this);
			}

			if(theVirtualViewport != null) {
				theVirtualViewport.flush();
				theVirtualViewport = null;
			}

			// Listeners hear of the close before the list is cleared.
			notifyListenersClosing();

			if(viewportHolder != null) {
				// The zoom box is registered on the holder separately and is not removed here.
				viewportHolder.removeMouseListener(this);
				viewportHolder.removeMouseMotionListener(this);
			}
			if(listeners != null) {
				// On the event dispatch thread the clearing is done on a new thread that waits for
				// the listener lock.
				if(SwingUtilities.isEventDispatchThread()) {
					new Thread(
						new Runnable()
						{
							public void run()
							{
								synchronized(listeners) {
									listeners.removeAllElements();
								}
							}
						}).start();

				} else {
					synchronized(listeners) {
						listeners.removeAllElements();
					}
				}
			}

			// Closes the frame last, after close marked the viewer as closing, so setClosed does
			// not log its warning.
			setClosed(true);
		}
    }

	protected void flushImageFromIcon(ImageIcon toBeFlushed)
	{
		// Null icons and icons without images are skipped.
		if(toBeFlushed != null) {
			Image image = toBeFlushed.getImage();
			if(image != null) {
				image.flush(); // release all of our flushable resources
			}
		}
	}




    //---------------------------------------------//
    //-------vetoableChangeListener methods--------//
    //---------------------------------------------//
    public void setClosed(boolean bln) {
		// Closing without close() first only logs a warning; a veto from the superclass is
		// swallowed, so the frame may stay open.
		if(bln && !closing) {
			debugOut("Warning: ImageViewer setClosed() before calling close().");
		}
		try {
			super.setClosed(bln); // tells the JInternalFrame to close
		} catch(PropertyVetoException exc) {
			// a veto is ignored
		}
    }


	protected String lastMouseEvent = "";

	protected void mouseDebug(String event) {
		// Logs only when the event name changes, so a run of identical events gives one line.
		if(!event.equals(lastMouseEvent)) {
			lastMouseEvent = event;
			debugOut("ImageViewer: Mouse event " + event + getTitle());
		}
	}


    protected void shrinkToFit()
	{
		// The window is the image plus 6 pixels of border on each axis, capped at the desktop size
		// minus 20.
		Dimension newSize = new Dimension(totalImageSize.width + 6,
											totalImageSize.height + 6);
		Dimension desktopSize = getDesktopPane().getSize();

		// make sure the new size fits on the desktop
		if(newSize.width > desktopSize.width) {
			newSize.width = desktopSize.width - 20;
		}
		if(newSize.height > desktopSize.height) {
			newSize.height = desktopSize.height - 20;
		}

		// offset the image so that it maintains it center, if possible
		int newX = getX() + (getWidth() / 2) - (newSize.width / 2);
		int newY = getY() + (getHeight() / 2) - (newSize.height / 2);

		// A window whose left edge is within 20 pixels of the desktop's right side is pulled back
		// so it ends at that side.
		if((newX + 20) > desktopSize.width) {
			newX = desktopSize.width - newSize.width;
		}

		if((newY + 20) > desktopSize.height) {
			newY = desktopSize.height - newSize.height;
		}

		if(newX < 0) {
			newX = 0;
		}

		if(newY < 0) {
			newY = 0;
		}

		setBounds(newX, newY, newSize.width, newSize.height);
	}


    //---------------------------------------//
    //--------Mouse Listener methods---------//
    //---------------------------------------//
    public void mouseClicked(MouseEvent e)
    {
		// A double click with the arrow tool shrinks the window to the image, but not while a zoom
		// is loading.
		if(theControlPanel.controlArrow.isSelected()) {
			if(e.getClickCount() == 2) {
				if(!isZooming()) {
					shrinkToFit();
				}
			}
		}
    }



    public void mouseEntered(MouseEvent e)
	{
	}



    public void mouseExited(MouseEvent e)
	{
	}


    protected int calculateDirection(Dimension area, Point click)
    {
		// For a 400x200 area the middle sectors are 300 by 150 and the edge bands 50 and 25, so a
		// click at (20,10) is PAN_NW, (200,10) PAN_NORTH, (380,100) PAN_EAST and (200,100)
		// PAN_NONE.
		int hSectorMid = (int) (HORIZONTAL_PAN_DRAG_SECTOR_PERCENTAGE * area.width );
		int hSectorEnd = (area.width - hSectorMid ) / 2;
		int vSectorMid = (int) (VERTICAL_PAN_DRAG_SECTOR_PERCENTAGE * area.height);
		int vSectorEnd = (area.height - vSectorMid ) / 2;

		if (click.x < hSectorEnd && click.y < vSectorEnd) return PAN_NW;
		if (click.x < hSectorEnd + hSectorMid && click.y < vSectorEnd) return PAN_NORTH;
		if (click.x < area.width && click.y < vSectorEnd) return PAN_NE;

		if (click.x < hSectorEnd && click.y < vSectorEnd + vSectorMid) return PAN_WEST;
		// East and the southern sectors use strict comparisons, so a point exactly on an inner
		// boundary in a side column or bottom row, such as (20,175) in the 400x200 example,
		// reaches the final return and keeps the current state.
		if (click.x > hSectorEnd + hSectorMid && click.y < vSectorEnd + vSectorMid) return PAN_EAST;

		if (click.x < hSectorEnd && click.y > vSectorEnd + vSectorMid) return PAN_SW;
		if (click.x < hSectorEnd + hSectorMid && click.y > vSectorEnd + vSectorMid) return PAN_SOUTH;
		if (click.x > hSectorEnd + hSectorMid && click.y > vSectorEnd + vSectorMid) return PAN_SE;
		if (click.x >= hSectorEnd && click.y >= vSectorEnd) return PAN_NONE;
		return state;
    }


    protected void updatePanIcon()
    {
        // PAN_NONE clears the icon, PAN_DRAG shows the neutral pan icon and NONE leaves it alone.
        switch (state)
        {
            case                    PAN_NORTH   : theControlPanel.setPanIcon(theControlPanel.getPanNorth()); break;
            case                    PAN_SOUTH   : theControlPanel.setPanIcon(theControlPanel.getPanSouth()); break;
            case                    PAN_EAST    : theControlPanel.setPanIcon(theControlPanel.getPanEast()); break;
            case                    PAN_WEST    : theControlPanel.setPanIcon(theControlPanel.getPanWest()); break;
            case                    PAN_SE      : theControlPanel.setPanIcon(theControlPanel.getPanSouthEast()); break;
            case                    PAN_SW      : theControlPanel.setPanIcon(theControlPanel.getPanSouthWest()); break;
            case                    PAN_NW      : theControlPanel.setPanIcon(theControlPanel.getPanNorthWest()); break;
            case                    PAN_NE      : theControlPanel.setPanIcon(theControlPanel.getPanNorthEast()); break;
            case                    PAN_NONE    : theControlPanel.panIcon.setIcon(null); break;
            case                    PAN_DRAG    : theControlPanel.setPanIcon(theControlPanel.getPanNone()); break;
            default                             : break;
        }
    }


    protected void positionPanIcon(MouseEvent e)
    {
        // Places the icon 2 pixels right of and 12 pixels below the pointer, in the main
        // container's coordinates.
        Point pt = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), main);
        pt.x += 2;
        pt.y += 12;
        theControlPanel.panIcon.setLocation(pt);
        theControlPanel.panIcon.setSize(theControlPanel.panIcon.getPreferredSize());
    }

    public void setActive()
    {
		setActive(true);
	}
    public void setActive(boolean active)
    {
		// Exceptions from setting the border or selection, such as a veto, are swallowed so
		// activation still goes on.
		try {
			setBorderMode(active);
			setSelected(active);
		}catch(Exception exc) {}

		if(active) {
			if(getDesktopPane() != null && getDesktopPane().getDesktopManager() != null) {
				getDesktopPane().getDesktopManager().activateFrame(this);
			}
			// Activating pushes this view to all listeners; the workspace is asked to activate the
			// viewer only when setStatusText returns false.
			setListenerViews();
			if(!theControlPanel.setStatusText(theThumbnail.getThumbnailInfo()))
			{
				getMediaWorkspace().activateMediaViewer(this);
			}
		}
	}


	public void updateThumbnailPosition()
	{
		// On the event dispatch thread listeners are called from a new thread so their work does
		// not block the event queue; elsewhere they are called inline, in both cases under the
		// listener lock.
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(
				new Runnable() {
					public void run() {
						synchronized(listeners) {
							if(listeners != null) {
								MediaViewerListener listener;
								for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
									listener = (MediaViewerListener) e.nextElement();
									if(listener != null) {
										listener.updateMediaView(ImageViewer.this);
									}
								}
							}
						}
					}
			}).start();
		} else {
			synchronized(listeners) {
				if(listeners != null) {
					MediaViewerListener listener;
					for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
						listener = (MediaViewerListener) e.nextElement();
						if(listener != null) {
							listener.updateMediaView(ImageViewer.this);
						}
					}
				}
			}
		}
	}


	protected void notifyListenersClosing()
	{
		// Same threading split as updateThumbnailPosition, without skipping null listeners.
		if(SwingUtilities.isEventDispatchThread()) {
			Thread notifier = new Thread(
				new Runnable()
				{
					public void run()
					{
						synchronized(listeners) {
						for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
							MediaViewerListener listener = (MediaViewerListener)e.nextElement();
							listener.mediaViewerClosing(ImageViewer.this);
						}
						}
					}
				});
			notifier.start();
		} else {
			synchronized(listeners) {
			for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
				MediaViewerListener listener = (MediaViewerListener)e.nextElement();
				listener.mediaViewerClosing(ImageViewer.this);
			}
			}
		}
	}


	// invoked when we set the resolution
	protected void notifyListenersResChanged()
	{
		// On the event dispatch path each listener's exception is logged and the loop goes on; on
		// the inline path an exception ends the loop and reaches the caller.
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(
				new Runnable()
				{
					public void run()
					{
						synchronized(listeners) {
							MediaViewerListener listener;
							for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
								listener = (MediaViewerListener)e.nextElement();

								try {
									listener.resolutionChanged(ImageViewer.this);
								} catch(Exception exc) {
									debugOut("Exception in notifyListenersResChanged, continuing.");
								}
							}
						}
					}
				}).start();

		} else {
			synchronized(listeners) {
				for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
					MediaViewerListener listener = (MediaViewerListener)e.nextElement();
					listener.resolutionChanged(ImageViewer.this);
				}
			}
		}
	}


	// sets the view of every listener to this viewer
	public void setListenerViews()
	{
		// Same threading split as the other notifiers.
		if(SwingUtilities.isEventDispatchThread())
		{
			// notify off the event dispatch thread
			new Thread(
				new Runnable()
				{
					public void run()
					{
						synchronized(listeners)
						{
							for(Enumeration e = listeners.elements(); e.hasMoreElements(); )
							{
								MediaViewerListener listener = (MediaViewerListener)e.nextElement();
								listener.setMediaView(ImageViewer.this);
							}
						}
					}
				}
			).start();
		} else {
			synchronized(listeners) {
				for(Enumeration e = listeners.elements(); e.hasMoreElements(); ) {
					MediaViewerListener listener = (MediaViewerListener)e.nextElement();
					listener.setMediaView(ImageViewer.this);
				}
			}
		}
	}



	public void moveToFront() {
		super.moveToFront();
	}



	public String getCachingID()
	{
		return constructCachingID(getImageID(), this, resolution);
	}



	public static String constructCachingID(long imageID, CollectionKey identifier, int resolution)
	{
		// Builds "C", institution, collection, image and resolution joined by dashes, so
		// institution 7, collection 12, image 42 at resolution 3 gives "C7-12-42-3".
		return "C" + identifier.getInstitutionID() + "-" + identifier.getCollectionID() + "-" + imageID + "-" + resolution;
	}




   /**
	* Enlarges the window:
	*	- If a larger resolution fits on the desktop, the image goes up to
	*		the next resolution.
	*	- If the largest fitting resolution is only partly visible, the
	*		window is shrunk to fit it.
	*	- Otherwise the largest fitting resolution is scaled to fill the desktop.
	*	- If the image is already scaled to the desktop, the window is shrunk to fit.
	*/
	public void maximize()
	{
		maximize(false);
	}



	public void maximize(boolean attemptMaximumScaledSize)
	{
		// Refused while a zoom is loading; the request is only logged.
		if (!isZooming())
		{
			// initializing some variables.
			int oldResolution = resolution;
			Dimension desktopSize = getDesktopPane().getSize();
			int maximumResolutionUnscaled = CollectionConfiguration.MINIMUM_RESOLUTION;
			int maximumResolutionScaled = CollectionConfiguration.MINIMUM_RESOLUTION;
			int newResolution = CollectionConfiguration.MINIMUM_RESOLUTION;
			boolean newBetweenResolutions = false;

			Dimension maximumSizeUnscaled = null;
			Dimension maximumSizeScaled = new Dimension();

			Dimension newSize = null;
    		Point newPosition = new Point(0, 0);

			/*
			 * Find the first resolution that does not fit on the desktop (scaled)
			 * and the one before it (unscaled).
			 */
			for(int i = CollectionConfiguration.MINIMUM_RESOLUTION; i < imageFiles.length && imageFiles[i] != null; i++)
			{
				// Each pass keeps the previous candidate as the largest resolution shown unscaled
				// and the current one as the one to scale; the loop stops at a null file or at the
				// first size that, with its border, reaches the desktop size.
				maximumResolutionUnscaled = maximumResolutionScaled;
				maximumResolutionScaled = i;

				// image size plus the window border
				if(imageFiles[i].imageSize.width + 6 >= desktopSize.width
						|| imageFiles[i].imageSize.height + 6 >= desktopSize.height)
				{
					break;
				}
			}
			// With a 1000x800 desktop and sizes 400x300, 800x600 and 1600x1200, the loop ends with
			// 800x600 as the unscaled maximum and 1600x1200 as the one to scale; if every size
			// fits, the last file is scaled and the one before it is the unscaled maximum.
			maximumSizeUnscaled = imageFiles[maximumResolutionUnscaled].imageSize;
			double desktopRatio = (double)desktopSize.width/(double)desktopSize.height;
			double imageRatio = (double)imageFiles[maximumResolutionScaled].imageSize.width/(double)imageFiles[maximumResolutionScaled].imageSize.height;

			// Fits the scaled resolution inside the desktop less the border; for a 1000x800
			// desktop ratio 1.25 and a 1600x1200 image ratio 1.33 the width wins: 994 wide and
			// 1200*994/1600 = 745 tall.
			if(desktopRatio > imageRatio)
			{
				maximumSizeScaled.height = desktopSize.height - 6;
				maximumSizeScaled.width = (int)((float)imageFiles[maximumResolutionScaled].imageSize.width * ((float)maximumSizeScaled.height/(float)imageFiles[maximumResolutionScaled].imageSize.height));
			}
			else
			{
				maximumSizeScaled.width  = desktopSize.width - 6;
				maximumSizeScaled.height = (int)((float)imageFiles[maximumResolutionScaled].imageSize.height * ((float)maximumSizeScaled.width/(float)imageFiles[maximumResolutionScaled].imageSize.width));
			}

			boolean zoomLensNeedsReZoom = false;

			// A second maximize while already showing the desktop-scaled maximum shrinks the
			// window to the image instead.
			if(totalImageSize.equals(maximumSizeScaled) && resolution == maximumResolutionScaled && isBetweenResolutions())
			{
				// already showing the scaled maximum
				shrinkToFit();
			}
			else
			{
				zoomLensNeedsReZoom = true;
				// The zooming flag stays set until setZooming(false) is called, as zoomComplete
				// and jtipZoomComplete do.
				setZooming(true);

				// Below the largest unscaled resolution a maximize steps up one resolution at its
				// stored size.
				if(resolution < maximumResolutionUnscaled && !attemptMaximumScaledSize) {

					newResolution = resolution + 1;
					newSize = imageFiles[newResolution].imageSize;
				}
				else if(resolution == maximumResolutionUnscaled && !attemptMaximumScaledSize &&
					(getViewportRectangle().width < totalImageSize.width || getViewportRectangle().height < totalImageSize.height))
				{
					// the largest unscaled size is only partly visible: show it whole
					shrinkToFit();
					setZooming(false);
					return;
				}
				else
				{
					// jump to the largest resolution, scaled to the desktop
					newResolution = maximumResolutionScaled;
					newBetweenResolutions = true;
					newSize = maximumSizeScaled;
				}

				// center the new window on the old one, including the window border
				newPosition.x = getX() + (getWidth() / 2) - ((newSize.width + 6) / 2);
				newPosition.y = getY() + (getHeight() / 2) - ((newSize.height + 6) / 2);

				if((newPosition.x + newSize.width) > desktopSize.width) {
					newPosition.x = desktopSize.width - (newSize.width + 6);
				}

				if((newPosition.y + newSize.height) > desktopSize.height) {
					newPosition.y = desktopSize.height - (newSize.height + 6);
				}

				if(newPosition.x < 0) {
					newPosition.x = 0;
				}

				if(newPosition.y < 0) {
					newPosition.y = 0;
				}

				/*
				 * JP2 and SID resolutions are shown as a standard image of the whole resolution.
				 */
				ImageFile theFile;

				// JP2 and SID resolutions are swapped for a format-0 file whose URL from createURL
				// fetches the whole resolution.
				if (imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_JP2)
				{
					theFile = new ImageFile();
					theFile.format = 0;
					theFile.URL = createURL(newResolution);
					theFile.imageSize = imageFiles[newResolution].imageSize;
					theFile.resolution = newResolution;
				}
				else if(imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_SID) {
					theFile = new ImageFile();
					theFile.format = 0;
					theFile.URL = createURL(newResolution);
					theFile.imageSize = imageFiles[newResolution].imageSize;
					theFile.resolution = newResolution;
				}
				else
				{
					theFile = imageFiles[newResolution];
				}

				// A maximized image always opens at its top-left corner.
				zoomViewPosition = new Point(0, 0);

				setBetweenResolutions(newBetweenResolutions);

				if(isBetweenResolutions() ) {
					setImageState(1);
				}

				// The window is resized before the viewport is rebuilt so the new viewport is laid
				// out for the new size.
				setBounds(newPosition.x, newPosition.y, newSize.width + 6, newSize.height + 6);

					setupViewportAndLoad(theFile, newResolution, newSize, zoomViewPosition);

				// Passes the current bounds to the superclass setBounds, skipping this class's
				// override, the same call centerImage makes.
				super.setBounds(getBounds());
				}

    		// The zoom lens is re-zoomed for the new resolution only when a new viewport was set
    		// up.
    		if(zoomLens != null && zoomLensNeedsReZoom) {
    			int zoomResolution = zoomLens.calculateZoomResolution();
    			zoomLens.zoom(zoomLens.getVirtualViewport().getViewPosition(), zoomResolution);
    			zoomLens.updateZoomView(false, false);
    			zoomLens.reloadZoomView();
    			if(zoomLens.isPositionedOffEdge()) {
    				zoomLens.getMpdImageViewer().adjustZoomBorderRatio();
    			}
    		}
		} else {
			debugOut("Insight cannot maximize: currently zooming.");
		}
    }





   /**
	* Returns the image to its smallest resolution, centered on the current window.
	*/
	public void minimize()
	{
		if (!isZooming())
		{
			// initializing some variables.
			int oldResolution = resolution;
			int newResolution = CollectionConfiguration.MINIMUM_RESOLUTION;

			// Always drops to the minimum resolution at its stored size plus the 6 pixel border.
			int newWidth = imageFiles[newResolution].imageSize.width + 6;
			int newHeight = imageFiles[newResolution].imageSize.height + 6;

			// determine the new location of this image.
			Dimension desktopSize = getDesktopPane().getSize();
			// Centred on the current window and clamped to the desktop, as in maximize.
			int newX = getX() + (getWidth() / 2) - (newWidth / 2);
			int newY = getY() + (getHeight() / 2) - (newHeight / 2);

			// keep it on the desktop.
			if((newX + newWidth) > desktopSize.width) {
				newX = desktopSize.width - newWidth;
			}

			if((newY + newHeight) > desktopSize.height) {
				newY = desktopSize.height - newHeight;
			}

			if(newX < 0) {
				newX = 0;
			}

			if(newY < 0) {
				newY = 0;
			}


			setBounds(newX, newY, newWidth, newHeight);

			setBetweenResolutions(false);
			// The stored-size minimum view is marked as not between resolutions, with image state
			// 2.
			setImageState(2);

			super.setBounds(getBounds());

			// Unlike zoom and maximize, the zooming flag is not set before this load.
			setupViewportAndLoad(imageFiles[newResolution], newResolution, imageFiles[newResolution].imageSize, new Point(0,0));

			updateThumbnailPosition();

			Repainter.repaintImmediately();

			if(zoomLens != null) {
				// The lens is zoomed one resolution above the newly shown one.
				zoomLens.zoom(zoomLens.getVirtualViewport().getViewPosition(), newResolution + 1);
    			zoomLens.updateZoomView(false, false);
				zoomLens.reloadZoomView();
			}
		} else {
			debugOut("Insight cannot minimize: currently zooming.");
		}
	}


	public void centerImage()
	{
		// Re-applies the current bounds through the superclass setBounds, without this class's
		// progress, link and ruler adjustments.
		super.setBounds(getBounds());
	}


    //---------------------------------------//
    //---Measurement/Scaling  Methods--------//
    //---------------------------------------//
    /**
      * Allows a MeasurementScalingTool to know which window this image is
      * associated with.
      */
	public void setActiveMSTool(MeasurementScalingTool msTool)
	{
		activeMSTool = msTool;
	}

	/**
	 * Indicates whether this window is associated with an open MeasurementScalingTool.
	 */
	public boolean hasMSToolOpen()
	{
		return activeMSTool != null;
	}

	/**
	 * Registers a line with the VirtualViewport so that it will be moved along
	 * when the image is moved.
	 */
	public void addMovableLine(MovableLine m)
	{
		if(theVirtualViewport != null) {
			// Revalidating at once lays the new line out on the viewport; removal does not
			// revalidate.
			theVirtualViewport.addMovableLine(m);
			theVirtualViewport.invalidate();
			theVirtualViewport.validate();
		}
	}

	/**
	 * Unregisters a line from the VirtualViewport.
	 */
	public void removeMovableLine(MovableLine m)
	{
		if(theVirtualViewport != null) {
			theVirtualViewport.removeMovableLine(m);
		}
	}

	public void addRegionMarker(RegionMarker r)
	{
	    if (theVirtualViewport != null)
		{
			theVirtualViewport.addRegionMarker(r);
			theVirtualViewport.invalidate();
			theVirtualViewport.validate();
	    }
	}

	public void removeRegionMarker(RegionMarker r)
	{
	    if (theVirtualViewport != null)
		{
			theVirtualViewport.removeRegionMarker(r);
	    }
	}

	/**
	 * Turns the rulers on and off.
	 */
	public void showRulers(boolean doIt)
	{
		// Works only when a viewport exists and an object dimension is already held; this method
		// does not download it.
		if(theVirtualViewport != null && objectDimension != null) {
			if(doIt) {
				if(vRuler != null) {
					viewportLayer.remove(vRuler);
				}
				if(hRuler != null) {
					viewportLayer.remove(hRuler);
				}

				// The rulers are rebuilt on every show, and the old ones are removed first, so
				// repeated calls do not stack rulers.
				vRuler =
					new MeasurementRuler(0);
				hRuler =
					new MeasurementRuler(1);

				// Index 0 places each ruler on top of everything else in the viewport layer.
				viewportLayer.add(vRuler, 0);
				viewportLayer.add(hRuler, 0);

				notifyRulersBoundsAdjusted();
			} else {
				if(vRuler != null) {
					viewportLayer.remove(vRuler);
				}
				if(hRuler != null) {
					viewportLayer.remove(hRuler);
				}
				vRuler = null;
				hRuler = null;
			}
			theVirtualViewport.invalidate();
			theVirtualViewport.validate();
		}
	}


	/**
	 * Simply moves the rulers back to where they belong when the window is resized.
	 */
	public void notifyRulersBoundsAdjusted()
	{
		if(theVirtualViewport != null && vRuler != null && hRuler != null) {
			theVirtualViewport.getImageBounds();
			// Rulers are 9 pixels thick, along the right and bottom edges inside the frame insets;
			// the image bounds read just before are not used.
			vRuler.setSize(9, getHeight());
			hRuler.setSize(getWidth(), 9);
			vRuler.calibrateRuler();
			hRuler.calibrateRuler();
			vRuler.setLocation(getWidth() - getInsets().right - vRuler.getWidth(), 0);
			hRuler.setLocation(0, getHeight() - getInsets().bottom - hRuler.getHeight());
		}
	}


	public MeasurementRuler getVRuler()
	{
		return vRuler;
	}


	public MeasurementRuler getHRuler()
	{
		return hRuler;
	}


	/**
	 * Returns the object dimension, downloading it on first use.
	 */
	public ObjectDimension getObjectDimension()
	{
		// Downloaded on first use; if the download is disabled or returns null, each later call
		// tries again.
		if (objectDimension == null)
			downloadObjectDim();

		return objectDimension;
	}


	/**
	 * Contacts the smart client to obtain the object dimension information associated
	 * with this image.
	 */
	public void downloadObjectDim()
	{
		if(InsightConstants.MEASUREMENT_SCALING_ENABLED)
		{
			// One client connection per download, closed as soon as the dimension arrives.
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
			objectDimension = isc.getObjectDimension(theThumbnail.getImageID(), this);
			isc.closeConnections();
			if(objectDimension != null) {
				// default lines across the middle of the image
				objectDimension.setHzLine(totalImageSize.width, new Point(0, (totalImageSize.height - 8) / 2), totalImageSize);
				objectDimension.setVtLine(totalImageSize.height, new Point((totalImageSize.width - 8) / 2, 0), totalImageSize);
			}
			debugOut("ImageViewer: " + objectDimension);
		}
	}



	public void scaleImage(ImageViewer targetIV)
	{
		// Scales this image to match the measurement lines of another viewer.
		scaleImage(targetIV.getObjectDimension(), targetIV.getTotalImageSize());
	}


	/**
	 * Retrieves the new dimensions and resolution of this window's image
	 * based on the length of the target's metric ruler lines.
	 **/
	public void scaleImage(ObjectDimension targetObjectDimension, Dimension targetTotalImageSize)
	{
		// Exactly one of the two error holders being non-null selects which showMessage runs at
		// the end; on success errorString stays empty, so showMessage("") hides any message label.
		String errorString = "";  // if an error message exists and this ISN'T null, errorRbsString should be.
		ResourceBundleString[] errorRbsString = null;
		// Works on a copy so convertMetric does not change the stored dimension.
		ObjectDimension ourObjDim = new ObjectDimension(getObjectDimension());

		if(ourObjDim.isValid()) {
			ObjectDimension targetObjDim = targetObjectDimension;

			// convert our metric to the target's
			ourObjDim.convertMetric(targetObjDim.metric);

			// get the length of the horizontal and vertical ruler lines of both images
			int targetHLength = targetObjDim.getHzLineLength(targetTotalImageSize);
			int targetVLength = targetObjDim.getVtLineLength(targetTotalImageSize);
			int ourHLength = ourObjDim.getHzLineLength(getTotalImageSize());
			int ourVLength = ourObjDim.getVtLineLength(getTotalImageSize());

			// the line lengths this image needs to match the target's scale
			int reqHLength = Math.round(targetHLength * ourObjDim.width / targetObjDim.width);
			int reqVLength = Math.round(targetVLength * ourObjDim.height / targetObjDim.height);

			/* the image size at which our lines have the required lengths */
			Dimension reqImageSize = new Dimension(
				Math.round((((float)reqHLength)*((float)getTotalImageSize().width))/(float)ourHLength),
				Math.round((((float)reqVLength)*((float)getTotalImageSize().height))/(float)ourVLength));

				Debug.debugOut("reqImageSize: " + reqImageSize);

			boolean vScaleBlown = false;
			boolean hScaleBlown = false;

			// the new resolution and the last resolution that is neither SID nor JP2
			int newResolution = CollectionConfiguration.MINIMUM_RESOLUTION;
			int lastNonSidRes = CollectionConfiguration.MINIMUM_RESOLUTION;

			// set our new dimension; which will actually be set by the following logic.
			Dimension scaleDim = new Dimension();

			// Landscape images are matched on width and portrait ones on height; the search takes
			// the first resolution at least as large as required, or the last one, while
			// remembering the last resolution that is neither SID nor JP2.
			if(isLandscape()) {
				for (int i = CollectionConfiguration.MINIMUM_RESOLUTION; i < imageFiles.length; i++) {

					if (imageFiles[i].format != ImageFile.IMAGE_TYPE_SID &&
						imageFiles[i].format != ImageFile.IMAGE_TYPE_JP2) {
						lastNonSidRes = i;
					}

					newResolution = i;

					if (imageFiles[i].imageSize.width >= reqImageSize.width) {
						break;
					}
				}

				/* a SID or JP2 resolution that has to be scaled is replaced by
				 * the last resolution that is neither.
				 */
				if(imageFiles[newResolution].imageSize.width != reqImageSize.width) {
					if(imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_JP2) {
						newResolution = lastNonSidRes;
					} else if(imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_SID) {
						newResolution = lastNonSidRes;
					}
					scaleDim.width = reqImageSize.width;
					scaleDim.height = Math.round(((float)imageFiles[newResolution].imageSize.height*(float)scaleDim.width)/(float)imageFiles[newResolution].imageSize.width);
				} else {
					scaleDim = new Dimension(imageFiles[newResolution].imageSize);
				}
				// Blown means the proportional size on the other axis differs from what that
				// axis's measurement asked for.
				vScaleBlown = scaleDim.height != reqImageSize.height;
			} else {
				for (int i = CollectionConfiguration.MINIMUM_RESOLUTION; i < imageFiles.length; i++) {

					if (imageFiles[i].format != ImageFile.IMAGE_TYPE_SID &&
						imageFiles[i].format != ImageFile.IMAGE_TYPE_JP2) {
						lastNonSidRes = i;
					}

					newResolution = i;

					if (imageFiles[i].imageSize.height >= reqImageSize.height) {
						break;
					}
				}

				if(imageFiles[newResolution].imageSize.height != reqImageSize.height) {
					if(imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_JP2) {
						newResolution = lastNonSidRes;
					} else if(imageFiles[newResolution].format == ImageFile.IMAGE_TYPE_SID) {
						newResolution = lastNonSidRes;
					}
					scaleDim.height = reqImageSize.height;
					scaleDim.width = Math.round(((float)imageFiles[newResolution].imageSize.width*(float)scaleDim.height)/(float)imageFiles[newResolution].imageSize.height);
				} else {
					scaleDim = new Dimension(imageFiles[newResolution].imageSize);
				}
				hScaleBlown = scaleDim.width != reqImageSize.width;
			}

			// Nothing changes when the computed size is already shown, and sizes over
			// MAXIMUM_SCALE_SIZE only produce a message.
			if (!scaleDim.equals(getTotalImageSize()))
			{
				if (scaleDim.width <= MAXIMUM_SCALE_SIZE.width
					&& scaleDim.height <= MAXIMUM_SCALE_SIZE.height)
				{
	    			// get our view position and make sure it isn't out of bounds
					Rectangle viewRect = getViewportRectangle();
	    			Point viewPosition = new Point(viewRect.x, viewRect.y);

					// The old view position is pulled back inside the new size, then clamped at
					// zero for images smaller than the view.
					if ((viewPosition.x + viewRect.width) > scaleDim.width) {
						viewPosition.x = scaleDim.width - viewRect.width;
					}
					if ((viewPosition.y + viewRect.height) > scaleDim.height) {
						viewPosition.y = scaleDim.height - viewRect.height;
					}


					if(viewPosition.x < 0) {
						viewPosition.x = 0;
					}
					if(viewPosition.y < 0) {
						viewPosition.y = 0;
					}


						setBetweenResolutions(!scaleDim.equals(imageFiles[newResolution].imageSize));

						setupViewportAndLoad(imageFiles[newResolution], newResolution, scaleDim, viewPosition);
					// An image smaller than the window's interior shrinks the window to fit.
					if(totalImageSize.width < getWidth() - 6 || totalImageSize.height < getHeight() - 6)
					{
						shrinkToFit();
					}

					if(hScaleBlown && vScaleBlown) {
						debugOut("Image " + getImageID() + ": Horizontal and vertical scales blown.");
					} else if(hScaleBlown) {
						debugOut("Image " + getImageID() + ": Horizontal scale blown.");
					} else if(vScaleBlown) {
						debugOut("Image " + getImageID() + ": Vertical scale blown.");
					}
				}
				else
				{
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						errorString = null;
						errorRbsString = new ResourceBundleString[] {
								new KeyString("T_MEASUREMENT_EXCEED_MAXIMUM")
							};
					} else {
						errorString =
							"Measurement dimensions exceed the maximum scale size.";
						errorRbsString = null;
					}
				}
			}
		} else {
			debugOut("Unable to scale image " + theThumbnail.getImageID() + ", dimension not defined.");
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
				errorString = null;
				errorRbsString = new ResourceBundleString[] {
						new KeyString("T_UNABLE_TO_SCALE")
					};
			} else {
				errorString = "Unable to scale. Dimension not defined.";
				errorRbsString = null;
			}
		}

		if(errorString != null && errorRbsString == null) {
			showMessage(errorString);
		}
		if(errorString == null && errorRbsString != null) {
			showMessage(errorRbsString);
		}
	}


	/**
	 * Shows a message label centered over the image, growing the window if needed.
	 * An empty message hides the label.
	 */
	public void showMessage(String message)
	{
		// An empty or null message only hides the current label.
		if(message != null && message.length() > 0) {
			int hPadding = 10;
				if(messageLabel != null) {
					// The old label is taken out of the layer before a new one replaces it.
					viewportLayer.remove(messageLabel);
				}
   				messageLabel =
   					new JLabel(message, JLabel.CENTER)
			{
   					public void doLayout()
					{
   						super.doLayout();
   						// Each layout recentres the label in the holder.
   						setLocation((viewportHolder.getWidth() - getWidth()) / 2,
   							(viewportHolder.getHeight() - getHeight()) / 2);
   					}
   				};
   				messageLabel.setOpaque(true);
   				messageLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
   				messageLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
   				messageLabel.setBorder(new MatteBorder(0, 5, 0, 5, messageLabel.getBackground()));
   				messageLabel.setFont(CollectionConfiguration.BUTTON_FONT);
   				messageLabel.setSize(messageLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);
   				messageLabel.doLayout();
			Dimension newSize = new Dimension(getSize());

					// If the label plus 10 pixels of padding exceeds the window, the window grows
					// around its centre; a 200 pixel window and a 250 pixel label give 260 pixels
					// and a 30 pixel shift left.
					if(messageLabel.getWidth() + hPadding > getWidth()) {
						newSize.width = messageLabel.getWidth() + hPadding;
					}
					if(messageLabel.getWidth() + hPadding > getHeight()) {
						newSize.height = messageLabel.getWidth() + hPadding;
					}

			viewportLayer.add(messageLabel);
					if(!newSize.equals(getSize())) {
						setBounds(getX() + (getWidth() - newSize.width) / 2, getY() + (getHeight() - newSize.height) / 2, newSize.width, newSize.height);
					}
			viewportLayer.repaint();
    	} else {
			messageLabel.setVisible(false);
				}
			}


			public void showMessage(ResourceBundleString[] message)
			{
			// A null array hides the current label instead.
			if(message != null) {
				int hPadding = 10;
			if(messageLabel != null) {
				viewportLayer.remove(messageLabel);
				}
   				// Built like the String version, with font and height taken from resource keys.
   				messageLabel =
					new LocaleAwareJLabel(message, JLabel.CENTER)
					{
   					public void doLayout()
						{
   						super.doLayout();
						setLocation((viewportHolder.getWidth() - getWidth()) / 2,
   							(viewportHolder.getHeight() - getHeight()) / 2);
					}
				};
   				messageLabel.setOpaque(true);
   				messageLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
   				messageLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
   				messageLabel.setBorder(new MatteBorder(0, 5, 0, 5, messageLabel.getBackground()));
				((LocaleAwareJLabel) messageLabel).setFont("D_BUTTON_FONT");
   				((LocaleAwareJLabel) messageLabel).setSize(messageLabel.getPreferredSize().width, "D_MENU_HEIGHT");
   				messageLabel.doLayout();
			Dimension newSize = new Dimension(getSize());

				if(messageLabel.getWidth() + hPadding > getWidth()) {
					newSize.width = messageLabel.getWidth() + hPadding;
						 }
				if(messageLabel.getWidth() + hPadding > getHeight()) {
						newSize.height = messageLabel.getWidth() + hPadding;
					}

				viewportLayer.add(messageLabel);
				if(!newSize.equals(getSize())) {
					setBounds(getX() + (getWidth() - newSize.width) / 2, getY() + (getHeight() - newSize.height) / 2, newSize.width, newSize.height);
	 		}
			viewportLayer.repaint();
	    } else {
			messageLabel.setVisible(false);
			}
		}

			public void removeMessage()
			{
			if(messageLabel != null) {
					viewportLayer.remove(messageLabel);
			}
			viewportLayer.repaint();
		}


		//---------------------------------------//
		//-----------LinkManager Methods----------//
		//---------------------------------------//
		public synchronized void installLinks()
		{
				// Links are handled only when they are enabled.
				if(InsightConstants.LINKS_ENABLED)
				{
						if(downloadLinks)
						{
							// The first call downloads the links through the factory and adds each
							// one, skipping null results; downloadLinks then stays false, so later
							// calls, such as the one from setupViewport, only place the existing
							// links on the current viewport.
							removeAllLinks();

									Vector someLinks = InsightConstants.main.getLinks(this, getImageID());

								for(int i = 0; i < someLinks.size(); i++)
								{
										LinkData linkData = (LinkData)someLinks.elementAt(i);
										Link aLink = LinkFactory.createLink(linkData, this, getMediaWorkspace(), false);

										if (aLink!=null)
										{
										addLink(aLink);
										}
										else
										debugOut("ALERT: At installLinks(), LinkFactory returned a null link.");
								}

							downloadLinks = false;
								}
								else
								{
										// the links are already downloaded; put them on the new viewport
										for(int i = 0; i < theLinks.size(); i++)
										{
												Link aLink = (Link)theLinks.elementAt(i);
												// Positions are recomputed for the current display
												// size before the link joins the new viewport.
												aLink.setLocation(getTotalImageSize());
												theVirtualViewport.addLink(aLink);
										}
								}

								// Re-applies the stored visibility to all links, new or moved.
								setLinksVisible(linksVisible);

				// The load controller is told to go on whether or not links were downloaded.
				ImageLinkLoadController.loadNextLinks();

				if(linksVisible)
				{
					// When links are showing, the current bounds are re-applied.
					centerImage();
				}
		}
	}

	public void notifyLinksBoundsAdjusted()
	{
		// Each link repositions itself for the new viewer bounds.
		for(int i = 0; i < theLinks.size(); i++) {
			((Link)theLinks.elementAt(i)).imageViewerBoundsAdjusted(this);
		}
	}


	public boolean hasLinks()
	{
		return theLinks.size() > 0;
	}


	public void setLinksVisible()
	{
		// Flips the current visibility.
		setLinksVisible(!linksVisible);
	}


	public void setLinksVisible(boolean linksVisible)
	{
			// Mode 1 hides links and mode 2 shows them.
			if(!linksVisible)
			{
					setLinksVisible(1);
			}
			else
			{
			setLinksVisible(2);
			}
	}


	/**
	 * Modes 2 and 3 show the links; mode 3 also activates annotation links.
	 **/

		public void setLinksVisible(int imageLinkVisibilityMode)
		{
				// Any mode other than 2 or 3 hides the links, and only mode 3 activates annotation
				// links; every other mode deactivates them.
				if( imageLinkVisibilityMode == 2 ||
						imageLinkVisibilityMode == 3 )
						linksVisible = true;
				else
					linksVisible = false;

		for(int i = 0; i < theLinks.size(); i++) {
			Link theLink = (Link)theLinks.elementAt(i);

						theLink.setVisible( linksVisible );

						if( theLink instanceof AnnotationLink )
						{
								if( imageLinkVisibilityMode == 3 )
										theLink.activate();
								else
										theLink.deactivate();
						}
		}
	}


	public void linksMoving()
	{
		for(int i = 0; i < theLinks.size(); i++) {
			Link aLink = (Link)theLinks.elementAt(i);
			// Each link is told its viewport is about to change.
			aLink.linkMoving();
		}
	}


	public void addLink(Link aLink)
	{
			// A link already held is only repositioned, never added twice.
			if( theLinks.contains( aLink ) ) // avoid duplicate links
			{
					aLink.setLocation(getTotalImageSize());
					aLink.imageViewerBoundsAdjusted(this);
			}
			else
			{
		theLinks.addElement(aLink);
	        aLink.setLocation(getTotalImageSize());
	        if (theVirtualViewport!=null) theVirtualViewport.addLink(aLink);
			}
		// The show-links button is enabled exactly when the viewer holds any link.
		theControlPanel.getShowLinksButton().setEnabled(hasLinks());
	    }

	public void removeLink(Link aLink)
	{
		// Deactivated first, then dropped from the list and from the viewport if one exists.
		aLink.deactivate();
		theLinks.removeElement(aLink);

		if(theVirtualViewport != null) {
			theVirtualViewport.removeLink(aLink);
		}

		theControlPanel.getShowLinksButton().setEnabled(hasLinks());
	}


	public void removeAllLinks()
	{
		// Copied first because removeLink changes theLinks while the loop runs.
		Link[] links = new Link[theLinks.size()];
		theLinks.copyInto(links);

		for(int i = 0; i < links.length; i++) {
			removeLink(links[i]);
		}
	}


	//---------------------------------------//
	//---------LinkEditor Methods------------//
	//---------------------------------------//
	public void setLinkEditorWindow(LinkEditorWindow annotationEditor)
	{
		activeEditorWindow = annotationEditor;
		// Clearing the editor window ends every link's election.
		if(activeEditorWindow == null) {
			endLinkElection();
		}
	}


	public boolean hasLinkEditorWindowOpen()
	{
		return activeEditorWindow != null;
	}


	/**
	 * Lets every link wait for election by the active LinkEditor window.
	 */
	public void beginLinkElection()
	{
		for(int i = 0; i < theLinks.size(); i++) {
			((Link)theLinks.elementAt(i)).waitForElection(activeEditorWindow);
		}
	}


	/**
	 * Ends the election of every link.
	 */
	public void endLinkElection()
	{
		for(int i = 0; i < theLinks.size(); i++) {
			((Link)theLinks.elementAt(i)).endElection();
		}
	}


	public void mousePressed(MouseEvent e)
	{
		// Frame dragging starts on every press and is ended in mouseReleased.
		getDesktopPane().getDesktopManager().beginDraggingFrame(this);
		// The press is recorded in holder coordinates and in root-component coordinates, with the
		// starting bounds, for window moves in mouseDragged.
		Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
	    eventX = e.getX();
	    eventY = e.getY();

		parentX = p.x;
		parentY = p.y;
	    startingBounds=getBounds();
	    setActive();

			// Any message label is cleared by the press.
			removeMessage();

			// Registered tool listeners take priority; only without them does the pan tool start a
			// pan, or the enlarge tool, when no zoom is loading, add the drag-zoom box.
			if(toolListeners.size() == 0 && theControlPanel.controlPan.isSelected())
			{
					startPan(e);
			}
			else if(toolListeners.size() == 0 && !isZooming() && theControlPanel.controlEnlarge.isSelected())
	    {
	   		viewportLayer.add(zoomBox);
			}
	}


	public void startPan(MouseEvent e)
	{
		Dimension area = viewportHolder.getSize();
        Point click = new Point(e.getX(),e.getY());

        // A press in the central sector starts a drag pan instead of a timed one.
        state = calculateDirection(area, click);
		if (state==PAN_NONE) state = PAN_DRAG;
	    main.add(theControlPanel.panIcon, JLayeredPane.DRAG_LAYER);
	    updatePanIcon();
	    positionPanIcon(e);

		if (state!=PAN_DRAG)
		{
			// Edge sectors start the timer, which steps the view in pan.
			ourTimer.restart();
		}
		else
		{
			// Drag panning measures later mouse positions against this press point and the view
			// position at the press, read the same way for each known type.
			dragPanX = eventX;
			dragPanY = eventY;
			if (imageTypeViewed == 13) {
				initialDragPosition = theVirtualViewport.getViewPosition();
			}					else if(imageTypeViewed == 1) {
				initialDragPosition = theVirtualViewport.getViewPosition();
			}					else if(imageTypeViewed == 2) {
				initialDragPosition = theVirtualViewport.getViewPosition();
			}					else if(imageTypeViewed == 0) {
					initialDragPosition = theVirtualViewport.getViewPosition();
			}
		}
    }


		public void pan()
		{
		// get the current view position & size
		Point position;

			// Every known type reads the position from the viewport; an unknown type starts from
			// the origin.
			if(imageTypeViewed == 13) {
					position = theVirtualViewport.getViewPosition();
			} else if(imageTypeViewed == 1) {
					position = theVirtualViewport.getViewPosition();
			} else if(imageTypeViewed == 2) {
					position = theVirtualViewport.getViewPosition();
			} else if(imageTypeViewed == 0) {
					position = theVirtualViewport.getViewPosition();
			} else {
				debugOut("ImageViewer: pan().  Image type was not matched.");
				position = new Point();
			}



        // update position based on state
        switch (state)
        {
            // One step of panSpeed pixels in the pan direction; PAN_NONE leaves the position
            // alone.
            case PAN_NORTH:  position = new Point(position.x,position.y-panSpeed);  	break;
            case PAN_SOUTH:  position = new Point(position.x,position.y+panSpeed);  	break;
            case PAN_EAST:   position = new Point(position.x+panSpeed,position.y);   	break;
            case PAN_WEST:   position = new Point(position.x-panSpeed,position.y);   	break;
            case PAN_SE:     position = new Point(position.x+panSpeed,position.y+panSpeed); break;
            case PAN_SW:     position = new Point(position.x-panSpeed,position.y+panSpeed); break;
            case PAN_NW:     position = new Point(position.x-panSpeed,position.y-panSpeed); break;
            case PAN_NE:     position = new Point(position.x+panSpeed,position.y-panSpeed); break;
            default:																							break;
        }

		// Clamped into the image; at x 497 in an 800 pixel image with a 300 pixel view, an
		// eastward step to 502 is pulled back to 500.
		if (position.x + viewportRectangle.width > totalImageSize.width) {
			position.x = totalImageSize.width - viewportRectangle.width;
		}

		if (position.y + viewportRectangle.height > totalImageSize.height) {
			position.y = totalImageSize.height - viewportRectangle.height;
		}

		if(position.x < 0) {
			position.x = 0;
		}

		if(position.y < 0) {
			position.y = 0;
		}

        // No reload during the pan; mouseReleased reloads once.
        setViewPosition(position, false);
        // Schedules the next tick.
        ourTimer.restart();
    }


	/**
	 * Returns the largest resolution index.
	 */
	protected int getMaxResolution() {
		return imageFiles.length - 1;
	}


	/**
	 * When the image is scaled between resolutions and the current resolution is at most 20%
	 * larger than the displayed size, the next resolution is taken instead.
	 */
	protected int calculateNextResolutionFromMaximizedImage(int aResolution)
	{
		// Only while between resolutions, a stored resolution whose longer side is at most 20%
		// larger than the shown one is skipped for the next one, when that is viewable; a shown
		// side of 1000 against 1150 at the current resolution moves on, against 1300 it does not.
		int thisResolution = aResolution;

		if(isBetweenResolutions()) {
			float percentageThreshold = 0.20f;

			// take the larger side of total image size and the image size at the current resolution.
			int currentSizeLongSide = getTotalImageSize().width >= getTotalImageSize().height?
										getTotalImageSize().width : getTotalImageSize().height;

			int currentResLongSide = imageFiles[aResolution].imageSize.width >= imageFiles[aResolution].imageSize.height?
										imageFiles[aResolution].imageSize.width : imageFiles[aResolution].imageSize.height;

			float percentageIncrease = ((float)currentResLongSide - (float)currentSizeLongSide)/(float)currentSizeLongSide;

			if(percentageIncrease <= percentageThreshold) {
				int testResolution = aResolution + 1;

				if(testResolution < imageFiles.length && testResolution <= CollectionConfiguration.MAX_VIEWABLE_SIZE) {
					thisResolution = testResolution;
				}
			}
		}
		return thisResolution;
	}


	protected int calculateNewResolution(int aResolution)
	{
		int newResolution = aResolution;

		boolean controlKeyDepressed = theControlPanel.getMediaWorkspace().isControlKeyDepressed();
		boolean shiftKeyDepressed = theControlPanel.getMediaWorkspace().isShiftKeyDepressed();

			// Reduce: Control drops to the minimum, Shift drops two but only one if two would pass
			// the minimum, and otherwise one; a result below the minimum is reported by zoom.
			if(theControlPanel.controlReduce.isSelected())
			{
					if(controlKeyDepressed)
					{
							newResolution = CollectionConfiguration.MINIMUM_RESOLUTION;
					}
					else if(shiftKeyDepressed)
					{
							int testResolution = newResolution - 2;
							if(testResolution < CollectionConfiguration.MINIMUM_RESOLUTION)
							{
									// if we're 1 away from the minimum, and try to go 2, then we'll just drop one.
									newResolution--;
							}
							else
							{
								newResolution = testResolution;
							}
					}
					else
					{
							newResolution--;
					}
			}
			else if(!isBetweenResolutions())
			{
					// Enlarge at a stored size: Control jumps to the largest resolution, or one
					// past it when already there so zoom reports it cannot zoom in; Shift goes up
					// two when allowed, otherwise one.
					if(controlKeyDepressed)
					{
						newResolution = getMaxResolution();
						if(newResolution == aResolution) {
							newResolution = aResolution + 1;
						}
					}
					else if(shiftKeyDepressed)
					{
							int testResolution = newResolution + 2;
			    			if(testResolution < imageFiles.length && testResolution <= CollectionConfiguration.MAX_VIEWABLE_SIZE) {
									newResolution = testResolution;
							} else {
									newResolution++;
							}
					}
				else
				{
						newResolution++;
				}
	   	}
	    	else
	    	{
					// Enlarge while scaled: Control behaves as above, otherwise the next
					// resolution comes from calculateNextResolutionFromMaximizedImage and Shift
					// adds one more when allowed.
					if(controlKeyDepressed)
					{
						newResolution = getMaxResolution();
					if(newResolution == aResolution) {
						newResolution = aResolution + 1;
					}
				}
				else
				{
					newResolution = calculateNextResolutionFromMaximizedImage(aResolution);

					if(shiftKeyDepressed)
					{
			    			int testResolution = newResolution + 1;
			    			if(testResolution < imageFiles.length && testResolution <= CollectionConfiguration.MAX_VIEWABLE_SIZE) {
									newResolution = testResolution;
				    		}
				    }
	    			}
	    	}

			return newResolution;
	}


	// used by DragZoomBox
	public void zoom(Rectangle zoomRegion)
	{
		int oldResolution = resolution;
			int newResolution = calculateNewResolution(resolution);

			// Out-of-range results only flash a status message.
			if(newResolution < CollectionConfiguration.MINIMUM_RESOLUTION) {
				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					theControlPanel.getStatusBar().flashStatus(
						new ResourceBundleString[] {
								new KeyString("T_CANNOT_ZOOM_OUT")
							},
						CollectionConfiguration.HIGHLIGHT_COLOR);
	    		} else {
	    			theControlPanel.getStatusBar().flashStatus("Cannot zoom out.  Already viewing smallest size.", CollectionConfiguration.HIGHLIGHT_COLOR);
				}
			} else if(newResolution >= imageFiles.length || newResolution > CollectionConfiguration.MAX_VIEWABLE_SIZE) {
				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					theControlPanel.getStatusBar().flashStatus(
						new ResourceBundleString[] {
								new KeyString("T_CANNOT_ZOOM_IN")
							},
						CollectionConfiguration.HIGHLIGHT_COLOR);
	    		} else {
	    			theControlPanel.getStatusBar().flashStatus("Cannot zoom in.  No larger size is available.", CollectionConfiguration.HIGHLIGHT_COLOR);
				}
			} else {
				// The zoom centres on the middle of the dragged region, or on its corner when the
				// region has no size.
				Point zoomPoint = zoomRegion.getLocation();
				zoomPoint.x += zoomRegion.width / 2;
				zoomPoint.y += zoomRegion.height / 2;

				// For an enlarge with a real region, the target is the current resolution's size
				// times the window interior over the region; a 100 pixel wide region in a 506
				// pixel window at width 800 aims for 4000, so among 1600, 3200 and 6400 the 3200
				// wins.
				if (!theControlPanel.controlReduce.isSelected()
					&& zoomRegion.width > 0
					&& zoomRegion.height > 0)
				{
					boolean checkWidth = zoomRegion.width >= zoomRegion.height;

					int minDifference = Integer.MAX_VALUE;
					int testResolution = newResolution;

					/*
					 * The target size is the current resolution's size times the ratio of the
					 * window to the selected region.
					 */
					int targetSize;
					if(checkWidth) {
						targetSize = imageFiles[resolution].imageSize.width * (getWidth() - 6) / zoomRegion.width;
					} else {
						targetSize = imageFiles[resolution].imageSize.height * (getHeight() - 6) / zoomRegion.height;
					}

				for(int i = newResolution; i < imageFiles.length && i <= CollectionConfiguration.MAX_VIEWABLE_SIZE; i++) {
					int currentSize;

								if(checkWidth) {
									currentSize = imageFiles[i].imageSize.width;
								} else {
										currentSize = imageFiles[i].imageSize.height;
								}
								int currentDifference = Math.abs(currentSize - targetSize);

					// A strict less-than keeps the lower resolution when two differences tie.
					if(i == newResolution || currentDifference < minDifference) {
										minDifference = currentDifference;
										testResolution = i;
								}
				}

				// take the resolution closest to the target size
				newResolution = testResolution;
			}

						// The region's centre is turned into image coordinates by adding the view
						// position.
						Point clickPoint = SwingUtilities.convertPoint(
							viewportHolder, zoomPoint, theVirtualViewport);
							float scaleFactor = getRescaler().getScalingFactor();
							Point viewPos = theVirtualViewport.getViewPosition();

						// compensate the view position for uneven dynamic scaling
						if(getRescaler().isDynamicScaling()) {
								if(getRescaler().heightScaleFactor > getRescaler().widthScaleFactor) {
										float diff = getRescaler().heightScaleFactor - getRescaler().widthScaleFactor;
										viewPos = new Point( (viewPos.x + 12), (int)(viewPos.y*(1+diff)+12) );
								} else {
										float diff = getRescaler().widthScaleFactor - getRescaler().heightScaleFactor;
										viewPos = new Point( (int)(viewPos.x*(1+diff)+12), (viewPos.y+60) );
								}
						}

							int clickX = clickPoint.x + viewPos.x;
							int clickY = clickPoint.y + viewPos.y;

				Rectangle imageBounds = theVirtualViewport.getImageBounds();

				// An image drawn inset within the viewport has its offset removed from the click.
				if(imageBounds.x > 0) {
					clickX -= imageBounds.x;
				}
				if(imageBounds.y > 0) {
					clickY -= imageBounds.y;
				}

							Dimension oldSize = totalImageSize.getSize();
							float relativeX = (float)clickX/(float)oldSize.width * theRescaler.getScalingFactor();
							float relativeY = (float)clickY/(float)oldSize.height * theRescaler.getScalingFactor();


							int newWidth = imageFiles[newResolution].imageSize.width;
							int newHeight = imageFiles[newResolution].imageSize.height;
							// Maps the click into the new resolution and centres it; at scale 1 a
							// click at x 300 going from 800 to 1600 wide lands at 600, and a 400
							// pixel view starts at 600 - 200 = 400.
							double scaleRatio = ((double)newWidth/(double)totalImageSize.width) * scaleFactor;
							Point newViewPosition = new Point(
								(int)(clickX*scaleRatio/scaleFactor) - (int)(viewportRectangle.width/2*scaleFactor),
								(int)(clickY*scaleRatio/scaleFactor) - (int)(viewportRectangle.height/2*scaleFactor));

					// Then clamped so the view stays inside the new image.
					if(newViewPosition.x + viewportRectangle.width > newWidth) {
						newViewPosition.x = newWidth - viewportRectangle.width;
					}

					if(newViewPosition.y + viewportRectangle.height > newHeight) {
						newViewPosition.y = newHeight - viewportRectangle.height;
					}

					if(newViewPosition.x < 0) {
						newViewPosition.x = 0;
					}

					if(newViewPosition.y < 0) {
						newViewPosition.y = 0;
					}

	    		zoomViewPosition = newViewPosition;

	    		// The zoom lens follows one resolution above the new one.
	    		zoom(newViewPosition, newResolution);
				if(zoomLens != null) {
					zoomLens.zoom(zoomLens.getVirtualViewport().getViewPosition(), newResolution + 1);
					zoomLens.updateZoomView(false, false);
	    			zoomLens.reloadZoomView();
				}
			}
		}



		public void zoom(Point zoomViewPosition, int newResolution)
		{
			// Remembers the type shown before the zoom replaces the viewport.
			lastImageTypeViewed = imageTypeViewed;


			debugOut("Zoom: old resolution = " + resolution + ", new resolution = " + newResolution);

			if(newResolution < CollectionConfiguration.MINIMUM_RESOLUTION) {
				if(InsightConstants.USE_RESOURCE_BUNDLE) {
					theControlPanel.getStatusBar().flashStatus(
						new ResourceBundleString[] {
								new KeyString("T_CANNOT_ZOOM_OUT")
							},
						CollectionConfiguration.HIGHLIGHT_COLOR);
	    		} else {
					theControlPanel.getStatusBar().flashStatus("Cannot zoom out.  Already viewing smallest size.", CollectionConfiguration.HIGHLIGHT_COLOR);
				}
			} else {
				// A request past the largest viewable resolution is reported and then reloads that
				// largest one instead of doing nothing.
				if(newResolution >= imageFiles.length || newResolution > CollectionConfiguration.MAX_VIEWABLE_SIZE) {
					if(InsightConstants.USE_RESOURCE_BUNDLE) {
						theControlPanel.getStatusBar().flashStatus(
							new ResourceBundleString[] {
									new KeyString("T_CANNOT_ZOOM_IN")
								},
							CollectionConfiguration.HIGHLIGHT_COLOR);
	    			} else {
						theControlPanel.getStatusBar().flashStatus("Cannot zoom in.  No larger size is available.", CollectionConfiguration.HIGHLIGHT_COLOR);
	    			}
					// A zoom past the largest resolution reloads the largest viewable one instead of
					// doing nothing.
					newResolution = Math.min(imageFiles.length -1, CollectionConfiguration.MAX_VIEWABLE_SIZE); // if it's bigger than max, then we're still viewing the biggest
				}

		    	// Zooming stays set until the viewport's load ends through zoomComplete or
		    	// jtipZoomComplete.
		    	setZooming(true);
	            setImageState(NONE);

		    	// Zooming always shows the stored size, so the image is no longer between
		    	// resolutions.
		    	setupViewportAndLoad(imageFiles[newResolution], newResolution, imageFiles[newResolution].imageSize, zoomViewPosition);

		    	if(totalImageSize.width < getWidth() || totalImageSize.height < getHeight()) {
					shrinkToFit();
				}
				setBetweenResolutions(false);

				// the user can also record his zoom operations in an active presentation.
				if (this instanceof PresentationImageViewer && ((PresentationImageViewer)this).shouldRecordChanges()) {
				((PresentationImageViewer)this).recordProperties();
				}
			}
		}


	public synchronized void jtipZoomComplete(Image imageForLargeThumb)
	{
		// The large thumbnail comes from the given image only if none exists yet.
		if(imageForLargeThumb != null && theNotSoMiniThumbnail == null) {
			createLargeThumbnail(imageForLargeThumb);
		}

		setProgressVisible(false);
		if(isZooming()) {
			setZooming(false);
		}

		// The workspace is told to load its next image after every finished JTIP zoom.
		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}


	public synchronized void zoomComplete(Image newImage)
	{
		// Takes the lifecycle lock as well, so a finished load cannot interleave with close.
		synchronized (getLifecycleLock())
		{
			Image image;
			// The old image is flushed unless it is the thumbnail's icon, which the thumbnail
			// still shows.
			if(theImage != theImageThumbnail) {
				image = null;
				if(theImage != null) {
					image = theImage.getImage();
				}
				if(image != null) {
					image.flush();
					image = null;
					theImage = null;
				}
			}

			theImage = new ImageIcon(newImage);
			// Ending the zoom hides the progress bar and builds the large thumbnail from the image
			// just loaded.
			setZooming(false);
			centerImage();
			updateThumbnailPosition();
			InsightConstants.main.getMediaWorkspace().loadNextImage();
		}
	}



	/**
	* MouseListener - mouseReleased
	**/
	public void mouseReleased(MouseEvent e)
	{
		// Ends the frame drag begun in mousePressed.
		getDesktopPane().getDesktopManager().endDraggingFrame(this);

		if (isPanning() || isDragPan())
		{
			// A timed or drag pan loaded nothing while moving, so the release reloads the viewport
			// and the zoom lens.
			state = NONE;
	        ourTimer.stop();
	        main.remove(theControlPanel.panIcon);
			main.repaint();
			reload();
			if(zoomLens != null) {
				zoomLens.reloadZoomView();
			}
		}


		// The state is cleared after every release, whatever the tool.
		state = NONE;
        ourTimer.stop();

		// now pass the mouse event to our tools or to zooming.
        if (toolListeners.size() > 0)
		{
	    		// Tool listeners get the release point in image coordinates: view position plus
	    		// the point in the viewport, minus any inset, and only when it falls on the image.
	    		MouseEvent event = SwingUtilities.convertMouseEvent(viewportHolder, e, theVirtualViewport);
	    		Point imagePoint = new Point(theVirtualViewport.getViewPosition().x+event.getX(),theVirtualViewport.getViewPosition().y+event.getY());
				Rectangle imageBounds = theVirtualViewport.getImageBounds();

				if (imageBounds.contains(event.getX(),event.getY())) {
				if(imageBounds.x > 0) {
					imagePoint.x -= imageBounds.x;
				}
				if(imageBounds.y > 0) {
					imagePoint.y -= imageBounds.y;
				}

				for (int i = 0; i < toolListeners.size(); i++) {
		    		((MediaViewerToolListener)toolListeners.elementAt(i)).mousePressedOnMedia(imagePoint,this);
				}
			}
			else debugOut("Invalid image point selected: "+imagePoint);
	    } else if(!isZooming() && (theControlPanel.controlEnlarge.isSelected()
			|| theControlPanel.controlReduce.isSelected()))	{
	    	// The zoom box is removed and its bounds converted to holder coordinates for zoom.
	    	viewportLayer.remove(zoomBox);
	    	viewportLayer.repaint();
			Rectangle zoomRegion = SwingUtilities.convertRectangle(
				viewportLayer, zoomBox.getBounds(), viewportHolder);

	    	// A box smaller than MINIMUM_DRAG_ZOOM on either side keeps only its location, so zoom
	    	// centres on that point and skips the closest-size search.
	    	if(zoomBox.getWidth() < MINIMUM_DRAG_ZOOM || zoomBox.getHeight() < MINIMUM_DRAG_ZOOM)
			{
					zoomRegion.setSize(new Dimension(0, 0));
			}
	    	zoom(zoomRegion);
			if (this instanceof PresentationImageViewer)
			{
				// Presentation viewers re-apply the view position without reloading and return to
				// the default rescaler after a zoom.
				Point p = theVirtualViewport.getViewPosition();
				setViewPosition(p, false);
				resetRescaler();
			}
	    }
		else
		{
			// A plain click keeps the zoom lens in step unless the lens is off the edge.
			if (zoomLens != null && !zoomLens.isPositionedOffEdge()) {
				zoomLens.reloadZoomView();
			}

			if(InsightConstants.EXECUTING_ON_MAC_OS_X) {
				Repainter.repaintImmediately();
			}
		}
		}


		/**
		 * Keeps the zoom lens in step with the window.
		 */
		public void reshape(int x, int y, int width, int height)
		{
			// Component.setBounds goes through reshape, so the lens is updated for every move or
			// resize.
			super.reshape(x, y, width, height);
		if(zoomLens != null) {
				zoomLens.updateZoomView(true, false);
		}
	}


	/**
	 * MouseListener - mouseDragged
	 **/
	public void mouseDragged(MouseEvent e)
	{
    // The shared flag swallows exactly one drag event and is then cleared.
    if (!MediaViewer.IGNORE_NEXT_MOUSE_DRAG) {

			if (isPanning()) {
                Dimension area = viewportHolder.getSize();

                Point click = new Point(e.getX(), e.getY());
                // A timed pan only follows the pointer's sector here; the movement comes from the
                // timer.
                int newState = calculateDirection(area, click);

                if (newState != state)
                {
                    state = newState;
                    updatePanIcon();
                }

				positionPanIcon(e);
			if(zoomLens != null) {
					zoomLens.updateZoomView(true, false);
				}
			} else if(isDragPan()) {
				positionPanIcon(e);

				// A drag pan moves opposite to the pointer by DRAG_SPEED_COEFFICIENT; with a
				// coefficient of 2, dragging 10 pixels left moves the view 20 pixels right of its
				// start.
				Point position = new Point(
								initialDragPosition.x
									+ (dragPanX - e.getX())*CollectionConfiguration.DRAG_SPEED_COEFFICIENT,
								initialDragPosition.y
									+ (dragPanY - e.getY())*CollectionConfiguration.DRAG_SPEED_COEFFICIENT);

			if (position.x + viewportRectangle.width > totalImageSize.width) {
				position.x = totalImageSize.width - viewportRectangle.width;
			}

			if (position.y + viewportRectangle.height > totalImageSize.height) {
				position.y = totalImageSize.height - viewportRectangle.height;
			}

			if(position.x < 0) {
				position.x = 0;
			}

			if(position.y < 0) {
				position.y = 0;
			}

				// The change is computed before the move so the zoom lens can shift by the same
				// amount.
				int deltaX = getVirtualViewport().getViewPosition().x - position.x;
				int deltaY = getVirtualViewport().getViewPosition().y - position.y;

            setViewPosition(position, false);

			if(zoomLens != null) {
				if (!zoomLens.isPositionedOffEdge()) {
					zoomLens.adjustLocationIfNeeded(deltaX, deltaY);
				}
		    zoomLens.updateZoomView(false, false);
			}

			} else if(theControlPanel.controlArrow.isSelected()) {
                Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
                Insets i = getInsets();
                Dimension s = getParent().getSize();
                int pWidth = s.width;
                int pHeight = s.height;

	      // With the arrow tool the window moves by the pointer's travel since the press, measured
	      // in root-component coordinates.
	      int newX = startingBounds.x - (parentX - p.x);
	      int newY = startingBounds.y - (parentY - p.y);

			// keep the grabbed point within the desktop
			if((newX + i.left) <= -eventX) {
				newX = -eventX - i.left;
			}

			if((newY + i.top) <= -eventY) {
				newY = -eventY - i.top;
			}

			if(((newX + eventX) + i.right <= pWidth) == false) {
				newX = pWidth - eventX - i.right;
			}

			if((((newY + eventY) + i.bottom) <= pHeight) == false) {
				newY = pHeight - eventY - i.bottom;
			}

			// The change is taken before the desktop manager moves the frame so the zoom lens can
			// follow by the same amount.
			int deltaX = newX - getLocation().x;
			int deltaY = newY - getLocation().y;
			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
			if(zoomLens != null && !zoomLens.isPositionedOffEdge()) {
				zoomLens.adjustLocationIfNeeded(deltaX, deltaY);
				zoomLens.updateZoomView(false, false);
			}

				if(InsightConstants.EXECUTING_ON_MAC_OS_X) {
				Repainter.repaintImmediately();
			}
			}
		} else {
			MediaViewer.IGNORE_NEXT_MOUSE_DRAG = false;
		}
    }


    /**
     * MouseListener - mouseMoved
     **/
	public void mouseMoved(MouseEvent e)
	{
    }


		protected void setRescaler(ImageRescaler aRescaler)
		{
			// The viewport, if any, is given the same rescaler so both scale alike.
			theRescaler = aRescaler;
			if(theVirtualViewport != null) {
				theVirtualViewport.setRescaler(aRescaler);
			}
		}


		public void resetRescaler()
		{
			// close and presentation zooms return to the default rescaler this way.
			setRescaler(ImageRescaler.DEFAULT_RESCALER);
		}


		public ImageRescaler getRescaler()
		{
			return theRescaler;
		}


		public boolean isDynamicallyScalingFonts() {
				return fontScaleFactor < 1;
		}


		protected void setFontScalingFactor(float scale) {
				fontScaleFactor = scale;
		}


		public float getFontScalingFactor() {
				return fontScaleFactor;
		}


		public static void debugOut(String operation)
		{
			debugOut(operation, Debug.MEDIUM);
		}
		public static void debugOut(String operation, int level)
		{
			// Every message is prefixed with "ImageViewer: ", and the one-argument form logs at
			// MEDIUM level.
			Debug.debugOut("ImageViewer: " + operation, level);
		}
}
