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

import java.awt.BorderLayout;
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
 * The class which represents the media viewer for still images.
 */
public class ImageViewer extends MediaViewer implements ActionListener, ProgressListener
{
	/**
	 * Milliseconds until timer goes off during panning.
	 */
	public final static int TIMER_FIRE_MILLIS = 25;

	/**
	 * Duration to wait before conceding that a conjured thumbnail cannot be
	 * large enough for use. In milliseconds.
	 */
	public final static int THUMBNAIL_SCALE_TIMEOUT = 10000;

	/////////////////////////
	//  PAN DIRECTION FLAGS
	/////////////////////////

	/**
	 * Nil action.
	 */
	public static final int NONE = 0;

	/**
	 * Flag for panning state: Panning east.
	 */
	public static final int PAN_EAST = 10;

	/**
	 * Flag for panning state: Panning west.
	 */
	public static final int PAN_WEST = 11;

	/**
	 * Flag for panning state: Panning north.
	 */
	public static final int PAN_NORTH = 12;

	/**
	 * Flag for panning state: Panning south.
	 */
	public static final int PAN_SOUTH = 13;

	/**
	 * Flag for panning state: Panning north by northeast.
	 */
	public static final int PAN_NE = 14;

	/**
	 * Flag for panning state: Panning north by northwest.
	 */
	public static final int PAN_NW = 15;

	/**
	 * Flag for panning state: Panning south by southeast.
	 */
	public static final int PAN_SE = 16;

	/**
	 * Flag for panning state: Panning south by southwest.
	 */
	public static final int PAN_SW = 17;

	/**
	 * Flag for panning state: not panning.
	 */
	public static final int PAN_NONE = 18;

	/**
	 * Flag for panning state: dragging.
	 */
	public static final int PAN_DRAG = 19;

	/**
	 * This is the percentage, between 0 and 1, of the height of the viewport
	 * taken by its center zone. Pressing the mouse inside the center zone
	 * starts a drag pan; outside it a directional pan is started.
	 */
	public static final float VERTICAL_PAN_DRAG_SECTOR_PERCENTAGE = .75f;

	/**
	 * This is the percentage, between 0 and 1, of the width of the viewport
	 * taken by its center zone. Pressing the mouse inside the center zone
	 * starts a drag pan; outside it a directional pan is started.
	 */
	public static final float HORIZONTAL_PAN_DRAG_SECTOR_PERCENTAGE = .75f;

	/**
	 * Maximum size of the mini-thumbnail. This is the longest length allowed
	 * for any side of the mini-thumbnail. Images larger than this will be
	 * scaled to fit.
	 */
	public static final int MINI_THUMBNAIL_SCALE_SIZE = 64;

	/**
	 * The maximum size a scaled image can be.
	 */
	public static final Dimension MAXIMUM_SCALE_SIZE = new Dimension(4000,4000);

	/**
	 * This is the minimum width or height that the user must drag before
	 * zoom is applied.
	 */
	public static final int MINIMUM_DRAG_ZOOM = 8;

	/**
	 * Lock used as a holder for the mini-thumbnail creator thread.
	 */
	private static final Object miniThumbCreatorLock = new Object();

	/**
	 * Object which represents the Image Files that are used in this viewer.
	 */
	 public ImageFile[] imageFiles;

	/**
	 * The storehouse index levels.
	 */
	public int[] imageLevels = new int[9];

	/**
	 * ImageIcon with the full-size image.
	 */
	public ImageIcon theImage;

	/**
	 * Reference to the thumbnail for this image.
	 */
	protected Thumbnail theThumbnail;

	/**
	 * Reference to the control panel.
	 */
	protected ControlPanel theControlPanel;

	/**
	 * Reference to the main window of the client.
	 */
	protected Container main;

	/**
	 * The name of this image viewer.  The name identifies the source media
	 * collection and media ID.
	 */
	protected String name = "";

	/**
	 * The current position or state of the image's viewport.
	 */
	protected int imageState = 0;

	/**
	 * Size of the thumbnail image, in pixels.
	 */
	protected Dimension thumbnailSize;

	/**
	 * The size of the entire (unzoomed) image, in pixels.
	 */
	protected Dimension totalImageSize = new Dimension(0,0);

	/**
	 * Rectangle representing the loaded region of the image.
	 */
	protected Rectangle viewportRectangle = new Rectangle(0,0, 0,0);


	//
	// ** Progress bar ** **
	//

	/**
	 * JPanel used as the progress indicator.
	 */
	protected JPanel progressBar;

	//
	// ** Thumbnails ** **
	//

	/**
	 * ImageIcon with the thumbnail image.
	 */
	protected ImageIcon theImageThumbnail;

	/**
	 * ImageIcon with the mini-thumbnail image.
	 */
	protected ImageIcon theMiniThumbnail;

	/**
	 * ImageIcon with the large thumbnail image.
	 */
	protected ImageIcon theNotSoMiniThumbnail;

	/**
	 * The thread assigned to caculate and generate the mini-thumbnail.
	 */
	protected Thread miniThumbCreator = null;

	//
	// ** Panning ** **
	//

	/**
	 * The timer used between repetitive panning actions.
	 */
	protected javax.swing.Timer ourTimer;

	/**
	 * Cursor set for this frame, used for dragging and panning.
	 */
	protected Cursor holderCursor;

	/**
	 * The StatusFlasher assigned to this image viewer. This StatusFlasher will
	 * "talk" to the StatusBar in the ControlPanel.
	 */
	protected StatusFlasher statusFlasher;

	/**
	 * The state that the image is panning in.  One of the following:
	 * PAN_EAST, PAN_WEST, PAN_NORTH, PAN_SOUTH,
	 * PAN_NE, PAN_NW, PAN_SE, PAN_SW, PAN_NONE or the default: NONE.
	 */
	protected int state = NONE;

	/**
	 * True if the user has started to zoom to another resolution and has not
	 * completed loading the viewable area.
	 */
	protected boolean zooming = false;

	/**
	 * True if the user is manually re-sizing the window.
	 */
	protected boolean sizing = false;

	/**
	 * The speed that the image pans when the panning action is initiated.
	 */
	protected int panSpeed = 5;

	/**
	 * The number of times panned.
	 */
	protected int panCount = 0;

	//
	// ** Zooming ** **
	//

	/**
	 * Resolution contained by the image.  Between 0 and totalResolutions-1.
	 */
	protected int resolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;


	//
	// ** Progress bar ** **
	//

	/**
	 * True if loading of image has started.
	 */
	protected boolean startedLoading = false;

	/**
	 * True if the loading progress bar is present on this ImageButton
	 */
	protected boolean progressVisible = false;

	/**
	 * True if image window is currently closing.  Used to by certain threads to
	 * perform cleanup.
	 */
	protected boolean closing = false;

	/**
	 * End mark of the progress bar.
	 */
	protected int progressEnd = 0;

	protected long lastProgressUpdate = 0;

	protected int downloadProgressEnd = 0;

	protected boolean useDownloadProgress = false;

	protected boolean downloadingImage = false;

	//
	// ** Panning ** **
	//

	/**
	 * Records where the mouse was first pressed when window is being dragged.
	 */
	protected Point initialDragPosition = new Point(0,0);

	/**
	 * Updated with the location of last drag pan.
	 */
	protected int dragPanX;

	/**
	 * Updated with the location of last drag pan.
	 */
	protected int dragPanY;

	/**
	 * The viewport to hold images, graphics, links, etc.  Used to draw
	 * glass pane elements like progress bar.
	 */
	protected JPanel viewportHolder;

	//
	// ** Viewport ** **
	//

	/**
	 * The type of image being viewed presently.  Matches ImageFile values for
	 * storehouse, JPEG and JP2 image types.
	 */
	protected int imageTypeViewed = 0;

	/**
	 * The type of the last image viewed.
	 */
	protected int lastImageTypeViewed = this.imageTypeViewed;

	//
	// ** Zooming ** **
	//

	/**
	 * Stores the view position from the last position this image had.  Used to
	 * zoom back to last position when this image hits a minimum or maximum
	 * zooming level.
	 */
	protected Point zoomViewPosition;

	/**
	 * Pane used to paint links, rulers, etc on top of the viewport.
	 */
	protected JPanel viewportLayer;

	/**
	 * The glass pane utilized by the image viewer.
	 */
	protected JPanel glassPane;

	//
	// ** Link stuff ** **
	//

	/**
	 * Vector storing Link objects for this image.
	 */
	protected Vector theLinks = new Vector();

	/**
	 * Flag that indicates whether or not the viewer should download its links.
	 */
	protected boolean downloadLinks = true;

	/**
	 * Flag indicating whether or not links are visible.
	 */
	protected boolean linksVisible = false;

	/**
	 * The current editor window which this viewer is communicating to.
	 */
	protected LinkEditorWindow activeEditorWindow = null;

	//
	// ** MeasurementScalingTool stuff ** **
	//
	protected MeasurementScalingTool activeMSTool = null;
	protected ObjectDimension objectDimension = null;

	/**
	 * The ruler on the viewer's right edge.
	 */
	protected MeasurementRuler vRuler = null;

	/**
	 * The ruler on the viewer's bottom edge.
	 */
	protected MeasurementRuler hRuler = null;

	/**
	 * The movable line displayed when the user is looking for the reference image.
	 */
	protected MovableLine movableLine = null;

	/**
	 * Label used to display status messages about the measurement scaling tool
	 * to the user on the image.
	 */
	protected JLabel messageLabel = new JLabel();

	/**
	 * The image link attached to this image viewer, if any.
	 */
	protected ImageLink theImageLink = null;

	/**
	 * Reference to the viewport used to display the image data.
	 */
	protected VirtualViewport theVirtualViewport;

	/**
	 * True if the displayed image is between two resolutions.
	 */
	protected boolean betweenResolutions = false;

	/**
	 * The box that tracks the drag when zooming with the mouse.
	 */
	protected DragZoomBox zoomBox = null;

	/**
	 * Reference to the image viewer's zoom view, if one exists.
	 */
	protected ZoomLens zoomLens = null;

	/**
	 * The rescaler used to scale this image viewer.  For normal operation this
	 * equals DEFAULT_RESCALER.
	 */
	protected ImageRescaler theRescaler = ImageRescaler.DEFAULT_RESCALER;

	/**
	 * Factor used to scale fonts.
	 */
	protected float fontScaleFactor = 1.0f;

	//
	// ** Constructors ** **
	//

	/**
	 * Constructor for ImageViewer objects, using the default view resolution
	 * and the default rescaler.
	 *
	 * @param theThumbnail Thumbnail with the thumbnail ImageIcon for this image.
	 * @param imageFiles The image files used to display this image.
	 * @param theImage ImageIcon with the placeholder thumbnail.
	 * @param totalImageSize The size of the image, in pixels, or the "scale" of the image.
	 * @param theControlPanel This frame's control panel.
	 * @param main Reference to the Main window.
	 */
	public ImageViewer(Thumbnail theThumbnail, List imageFiles, ImageIcon theImage, Dimension totalImageSize, ControlPanel theControlPanel, Container main)
	{
		this(theThumbnail, imageFiles, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, theImage, totalImageSize, theControlPanel, main, ImageRescaler.DEFAULT_RESCALER);
	}

	/**
	 * Constructor for ImageViewer objects, using a defined viewable
	 * resolution and the default rescaler.
	 *
	 * @param theThumbnail Thumbnail with the thumbnail ImageIcon for this image.
	 * @param imageFiles The image files used to display this image.
	 * @param viewableRes The res that this image viewer should initially show.
	 * @param theImage ImageIcon with the placeholder thumbnail.
	 * @param totalImageSize The size of the image, in pixels, or the "scale" of the image.
	 * @param theControlPanel This frame's control panel.
	 * @param main Reference to the Main window.
	 */
	public ImageViewer(Thumbnail theThumbnail, List imageFiles, int viewableRes, ImageIcon theImage,
		Dimension totalImageSize, ControlPanel theControlPanel, Container main)
	{
		this(theThumbnail, imageFiles, viewableRes, theImage, totalImageSize, theControlPanel, main, ImageRescaler.DEFAULT_RESCALER);
	}

	class IVViewportHolder extends JPanel
	{
		IVViewportHolder(ImageViewer theImageViewer)
		{
			super(null);
			this.theImageViewer = theImageViewer;
		}

		public ImageViewer getImageViewer()
		{
			return theImageViewer;
		}

		public Dimension getPreferredSize()
		{
			// Assumes the viewport exists; doLayout below checks for null, this method does not.
			return theImageViewer.theVirtualViewport.getPreferredSize();
		}

		public void doLayout()
		{
			if (theImageViewer.theVirtualViewport != null)
				theImageViewer.theVirtualViewport.setBounds(0, 0, getWidth(), getHeight());
			theImageViewer.viewportLayer.setBounds(0, 0, getWidth(), getHeight());
			theImageViewer.glassPane.setBounds(0, 0, getWidth(), getHeight());
		}

		ImageViewer theImageViewer;
	};

	/**
	 * Constructor for ImageViewer objects, specifying a resolution to view and
	 * the rescaler to use.
	 *
	 * @param theThumbnail Thumbnail with the thumbnail ImageIcon for this image.
	 * @param imageFiles The image files used to display this image.
	 * @param viewableRes The res that this image viewer should initially show.
	 * @param theImage ImageIcon with the placeholder thumbnail.
	 * @param totalImageSize The size of the image, in pixels, or the "scale" of the image.
	 * @param theControlPanel This frame's control panel.
	 * @param main Reference to the Main window.
	 * @param theRescaler The rescaler used to scale this image viewer.
	 */
	public ImageViewer(Thumbnail theThumbnail, List imageFiles, int viewableRes, ImageIcon theImage,
			Dimension totalImageSize, ControlPanel theControlPanel, Container main,
			ImageRescaler theRescaler)
	{
		super("ImageViewer");

		synchronized( getLifecycleLock() )
		{
			JPanel glassPane = new JPanel();
			glassPane.setOpaque(false);
			setGlassPane(glassPane);

			this.theThumbnail = theThumbnail;

			this.resolution = viewableRes;

			this.theControlPanel = theControlPanel;

			this.main = main;

			this.theImage = theImage;

			// Set the thumbnail image.
			this.theImageThumbnail = this.theThumbnail.getThumbnailImage();

			// Get the dimensions of the thumbnail.
			this.thumbnailSize = new Dimension(this.theImageThumbnail.getIconWidth(), this.theImageThumbnail.getIconHeight());

			// Set the image rescaler.
			this.theRescaler = theRescaler;

			// Ensure resolution is not out of bounds.
			if (InsightUtilities.isNonEmpty(imageFiles) && this.resolution < imageFiles.size())
			{
				// Create an array of ImageFiles
				this.imageFiles = (ImageFile[])imageFiles.toArray(new ImageFile[0]);

				// Show results
				for (int i = 0; i < this.imageFiles.length; i++)
					debugOut(i + ": " + this.imageFiles[i] + ", \nURL: " + this.imageFiles[i].URL);

				System.currentTimeMillis();
				this.createMiniThumbnail();

				// Take a moment to figure out what each resolution of the image really is
				concoctSidLevels();

				// Parse the total size of the image at full resolution.
				this.totalImageSize = totalImageSize;

				// Create the rectangle with the dimensions.
				this.viewportRectangle = new Rectangle(0, 0, this.totalImageSize.width, this.totalImageSize.height);

				// Record the type of image being viewed.
				this.imageTypeViewed = this.imageFiles[this.resolution].format;

				this.glassPane = new ImageViewerClosure(this);
				this.glassPane.setOpaque(false);

				viewportLayer = new ImageViewerClosure2(this);
				viewportLayer.setOpaque(false);

				this.viewportHolder = new IVViewportHolder(this);
				this.viewportHolder.add(this.glassPane);
				this.viewportHolder.add(viewportLayer);

				// Set the content pane.
				this.setContentPane(this.viewportHolder);

				// Construct the viewport
				this.theVirtualViewport = createViewport(this.imageFiles[this.resolution], this.resolution, this.totalImageSize);

				// Put the viewport in the upper-left corner
				this.theVirtualViewport.setViewPosition(new Point(0, 0));

				// Show the viewport.
				this.viewportHolder.add(this.theVirtualViewport, BorderLayout.CENTER);

				// Create a new progress bar
				progressBar = new ImageViewerClosure4(this);
				progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
				progressBar.setOpaque(true);
				progressBar.setBorder(new MatteBorder(1,1,0,1,Color.black));

				// Add progress bar to the glass pane.
				this.glassPane.add(progressBar);

				// Create the timer that will track panning.
				this.ourTimer = new Timer(this.TIMER_FIRE_MILLIS, this);
				// The timer fires once per restart; pan() restarts it to keep moving.
				this.ourTimer.setRepeats(false);
				this.ourTimer.stop();

				// Listens for mouse events in this frame.  Needs to be on viewport
				// to handle MediaViewerToolListeners.
				this.viewportHolder.addMouseListener(this);
				this.viewportHolder.addMouseMotionListener(this);

				// Set the background color.  This is really just a fill color for the
				// area inside the window but outside of the image.
				this.viewportHolder.setBackground(CollectionConfiguration.RULE_COLOR);

				// Set up for zooming.
				zoomBox = new DragZoomBox(this);
				this.viewportHolder.addMouseListener(zoomBox);
				this.viewportHolder.addMouseMotionListener(zoomBox);

				// Size and place the frame with the image.
				this.setSize(this.getPreferredSize());
				this.setLocation(currentOffset, currentOffset);
				// Each new frame is offset 20 pixels down and to the right, cycling so the offset
				// stays bounded.
				currentOffset = (currentOffset % 160) + 20;
				this.name = this.theThumbnail.getThumbnailInfo();

				// Start zooming
				this.setZooming(true);

				// Rewrite imageState if minimum resolution was specified
				if (this.resolution == CollectionConfiguration.MINIMUM_RESOLUTION)
					this.setImageState(2);

				// Mark as fully cooked
				fullyConstructed = true;
			}
			else
			{
				// The constructor opens no viewer when the file list is empty or the resolution is
				// not below its size; it reports the error and closes.
				fullyConstructed = false;

				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					ResourceBundleString[] errorMessage = new ResourceBundleString[]{
						new KeyString("T_IMAGE_INSTITUTIONID"),
						new KeyString("T_SPACE_CHAR"),
						new ValueString(this.getInstitutionID()),
						new KeyString("T_SPACE_CHAR"),
						new KeyString("T_COLLECTIONID"),
						new KeyString("T_SPACE_CHAR"),
						new ValueString(this.getCollectionID()),
						new KeyString("T_SPACE_CHAR"),
						new KeyString("T_IMAGEID"),
						new KeyString("T_SPACE_CHAR"),
						new ValueString("" + this.getImageID()),
						new KeyString("T_SPACE_CHAR"),
						new KeyString("T_COULD_NOT_BE_LOADED")
					};

					ResourceBundleString[] title = { new KeyString("T_IMAGE_LOAD_ERROR_TITLE_BAR") };

					LocaleAwareJDialog.showConfirmDialog(InsightConstants.main.getMediaWorkspace().getDesktop(), errorMessage, title, LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(InsightConstants.main.getMediaWorkspace().getDesktop(), "Image [InstitutionID : " + this.getInstitutionID() + ", CollectionID : " + this.getCollectionID() + ", ImageID : " + this.getImageID() + "] could not be loaded.", "Image Load Error", JOptionPane.ERROR_MESSAGE);
				}

				close();
			}
		} // end synchronized( getLifecycleLock() )
	}

	/**
	 * Creates a copy of this ImageViewer at the same resolution.
	 *
	 * @returns ImageViewer A reference to the copy.
	 */
	public ImageViewer copy()
	{
		Vector files = new Vector();
		if (imageFiles != null)
			for (int i=0; i<imageFiles.length; i++)
				files.addElement(imageFiles[i]);
		return new ImageViewer(theThumbnail, files, this.resolution, null, totalImageSize, theControlPanel, main, theRescaler);
	}

	public boolean isBeyondImageEdge()
	{
		// Xcoord to far Right
		if(this.getVirtualViewport().getViewPosition().x > this.totalImageSize.width - this.viewportRectangle.width)
			return true;
		// Ycoord to far Bottom
		else if(this.getVirtualViewport().getViewPosition().y > this.totalImageSize.height - this.viewportRectangle.height)
			return true;
		// Xcoord to far Left
		else if(this.getVirtualViewport().getViewPosition().x < 0)
			return true;
		// Ycoord to far Top
		else if(this.getVirtualViewport().getViewPosition().y < 0)
			return true;
		else
			return false;
	}

	/**
	 * Get the media viewer's current locale.
	 *
	 * @return the media viewer's current locale, or null if there is no thumbnail.
	 */
	public java.util.Locale getMediaViewerLocale()
	{
		Locale locale = null;
		if (this.theThumbnail != null)
		{
			locale = this.theThumbnail.getThumbnailLocale();
		}
		return locale;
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
	 * Receives notification that a look-ahead image has been fully downloaded.
	 * Does nothing here.
	 *
	 * @param lookAheadImage The fully-downloaded look-ahead image.
	 */
	public synchronized void lookAheadLoadComplete(LookAheadImage lookAheadImage)
	{
	}

	protected void createMiniThumbnail()
	{
		theMiniThumbnail = InsightConstants.NO_IMAGE;

		final Runnable MINI_THUMB_TASK = new Runnable()
		{
			public void run()
			{
				Image scaledMiniThumbnail = null;
				MediaTracker miniTracker = null;

				try
				{
					try
					{
						int width = theImageThumbnail.getIconWidth();
						int height = theImageThumbnail.getIconHeight();

						if (width > MINI_THUMBNAIL_SCALE_SIZE || height > MINI_THUMBNAIL_SCALE_SIZE)
						{
							int miniThumWidth, miniThumHeight;

							if (width > height)
							{
								miniThumWidth = MINI_THUMBNAIL_SCALE_SIZE;
								miniThumHeight = (height * miniThumWidth) / width;
							}
							else
							{
								miniThumHeight = MINI_THUMBNAIL_SCALE_SIZE;
								miniThumWidth = (width * miniThumHeight) / height;
							}

							// The longer side becomes 64 and the other keeps the ratio: a 200x100
							// thumbnail becomes 64x32.
							scaledMiniThumbnail = theImageThumbnail.getImage().getScaledInstance(miniThumWidth, miniThumHeight, Image.SCALE_FAST);

							// Results are kept only while the viewer is not closing, so a late
							// task does not store into a closed viewer.
							if (!isClosing())
							{
								// preload image
								miniTracker = new MediaTracker(theControlPanel.getThumbnail());
								miniTracker.addImage(scaledMiniThumbnail, 0);
								miniTracker.waitForAll();
								theMiniThumbnail = new ImageIcon(scaledMiniThumbnail);
							}
						}
						else if (!isClosing())
							theMiniThumbnail = new ImageIcon(theImageThumbnail.getImage());
					}
					catch (InterruptedException ie)
					{
						setActive(false);
						// free up resources
						if (scaledMiniThumbnail != null)
						{
							scaledMiniThumbnail.flush();

							if (miniTracker != null)
								miniTracker.removeImage(scaledMiniThumbnail);
						}
						return;
					}
					catch (Exception e)
					{
						// we don't have a mini-thumbnail, that's ok
						debugOut("Exception creating mini-thumbnail for image " + getImageID() + ": " + e);
					}

					// The frame is activated only if it is still the workspace's active viewer
					// once the task runs.
					if (!isClosing() && getMediaWorkspace().getActiveMediaViewer() == ImageViewer.this)
					{
						debugOut(">>>>    IV at top. " + this);
						setActive();
						debugOut(">>>>    after setActive " + this);
					}
				}
				catch (Exception e)
				{
					if (e instanceof InterruptedException)
					{
						setActive(false);
						// free up resources
						if (scaledMiniThumbnail != null)
						{
							scaledMiniThumbnail.flush();

							if (miniTracker != null)
								miniTracker.removeImage(scaledMiniThumbnail);
						}
					}
				}
			} // end run();
		}; // end Runnable MINI_THUMB_TASK

		synchronized (miniThumbCreatorLock)
		{
			miniThumbCreator = new Thread(MINI_THUMB_TASK, "ImageViewer miniThumbCreator");
			// invokeLater runs the task on the event thread; the Thread object serves only as a
			// Runnable and is never started.
			SwingUtilities.invokeLater(miniThumbCreator);
		}
	}

	public static ImageIcon generateMiniThumbnailImage(ImageIcon origImageIcon)
	{
		try
		{
			int width = origImageIcon.getIconWidth();
			int height = origImageIcon.getIconHeight();

			if(width <= MINI_THUMBNAIL_SCALE_SIZE && height <= MINI_THUMBNAIL_SCALE_SIZE)
				return origImageIcon;
			else
			{
				int miniThumWidth, miniThumHeight;

				if (width > height)
				{
					miniThumWidth = MINI_THUMBNAIL_SCALE_SIZE;
					miniThumHeight = (height * miniThumWidth) / width;
				}
				else
				{
					miniThumHeight = MINI_THUMBNAIL_SCALE_SIZE;
					miniThumWidth = (width * miniThumHeight) / height;
				}

				Image scaledMiniThumbnail = origImageIcon.getImage().getScaledInstance(miniThumWidth, miniThumHeight, Image.SCALE_FAST);
				return new ImageIcon(scaledMiniThumbnail);
			}
		}
		catch(Exception e)
		{
			// we don't have a mini-thumbnail, that's ok
			debugOut("Exception creating mini-thumbnail: " + e);
			return origImageIcon;
		}
	}

	/**
	 * Takes a moment to figure out what each resolution of the image means.
	 */
	public void concoctSidLevels()
	{
		// Number the existing resolutions from the largest down
		int newNum = 0;
		// Walks from the last (largest) file down, so the largest present file gets level 0 and
		// null entries are skipped. For five non-null files, indices 4,3,2,1,0 receive levels
		// 0,1,2,3,4.
		for (int i = this.imageFiles.length - 1; i >= 0; i--)
		{
			if (this.imageFiles[i] != null)
			{
				this.imageLevels[i] = newNum;
				newNum++;
			}
		}
	}

	/**
	 * Creates a new VirtualViewport shell.
	 */
	public VirtualViewport createViewport(ImageFile imageFile, int resolution, Dimension imageSize)
	{
		VirtualViewport newViewport = null;
		boolean dynScaling = theRescaler.isDynamicScaling();

		//init new viewport
		if (imageFile.format == 0)
		{
			newViewport = dynScaling ? new JpegScalingViewport(imageFile, this, constructCachingID(this.getImageID(), this, resolution), theImage == null ? null : theImage.getImage(), imageSize) : new JpegViewport(imageFile, this, constructCachingID(this.getImageID(), this, resolution), theImage == null ? null : theImage.getImage(), imageSize);
		}
		else if (imageFile.format == 13)
		{
			newViewport = dynScaling ? new Jp2ScalingViewport(imageFile.URL, this.imageLevels[resolution], this) : new Jp2VirtualViewport(imageFile.URL, this.imageLevels[resolution], this);
		}
		else if (imageFile.format == 1)
		{
			newViewport = dynScaling ? new SidScalingViewport(imageFile.URL, this.imageLevels[resolution], this) : new SidVirtualViewport(imageFile.URL, this.imageLevels[resolution], this);
		}
		else if (imageFile.format == 2)
		{
			newViewport = new JtipVirtualViewport((InsightJtipImage)imageFile, this, imageSize);
		}
		newViewport.setRescaler(theRescaler);
		newViewport.setVirtualSize(imageFile.imageSize);

		return newViewport;
	}

	/**
	 * Reloads the viewport, overwriting the previous one and doing all the final
	 * data intialization.
	 */
	protected void setupViewportAndLoad(ImageFile imageFile, int resolution, Dimension imageSize, Point viewPosition)
	{
		setupViewport(imageFile, resolution, imageSize, viewPosition);

		// A SID or JP2 resolution shown through a JPEG viewport uses reload(false).
		if (this.imageFiles[resolution].format == 1 && this.theVirtualViewport instanceof JpegViewport)
			((JpegViewport)this.theVirtualViewport).reload(false);
		else if (this.imageFiles[resolution].format == 13 && this.theVirtualViewport instanceof JpegViewport)
				((JpegViewport)this.theVirtualViewport).reload(false);
			else
				this.theVirtualViewport.reload();
	}

	/**
	 * Reloads the viewport, overwriting the previous one and doing all the final
	 * data intialization.
	 */
	protected void setupViewport(ImageFile imageFile, int resolution, Dimension imageSize, Point viewPosition)
	{
		linksMoving();

		// Get a new viewport for the image file's format
		VirtualViewport newViewport = createViewport(imageFile, resolution, imageSize);

		if (this.theVirtualViewport != null) this.viewportHolder.remove(this.theVirtualViewport);
		// Runs outside the null check above, so this method requires an existing viewport; the
		// first viewport is built in the constructor.
		this.theVirtualViewport.flush();
		this.theVirtualViewport = newViewport;
		// The new viewport is sized to the holder before it is added, so its extent is valid when
		// the view position and viewportRectangle are read below.
		this.theVirtualViewport.setBounds(0, 0, this.viewportHolder.getWidth(), this.viewportHolder.getHeight());
		this.theVirtualViewport.doLayout();

		this.viewportHolder.add(this.theVirtualViewport, BorderLayout.CENTER);
		this.viewportHolder.doLayout();
		this.theVirtualViewport.doLayout();

		// Put the viewport in the new position
		this.theVirtualViewport.setViewPosition(viewPosition, false);

		Repainter.repaintImmediately();

		// notify all listeners of change in viewable dimensions
		this.viewportRectangle = new Rectangle(viewPosition.x, viewPosition.y, this.theVirtualViewport.getExtentSize().width, this.theVirtualViewport.getExtentSize().height);
		// The viewport rectangle, total size and resolution are updated only after the new
		// viewport is in place, because listeners notified by setResolution read them back from
		// this viewer.
		this.setTotalImageSize(imageSize);
		this.setResolution(resolution);

		// Move the thumbnail position
		this.updateThumbnailPosition();

		this.imageTypeViewed = imageFile.format;
		// Links were put into the moving state at the start; installLinks re-adds them to the new
		// viewport, and since downloadLinks is false by now it reuses the existing links rather
		// than downloading them again.
		installLinks();
	}

	public String toString()
	{
		return "ImageViewer [ref=" + getImageID() + "]";
	}

	/**
	 * Creates the large thumbnail from the current image, if there is one.
	 */
	public void createLargeThumbnail()
	{
		if(theImage != null)
			createLargeThumbnail(theImage.getImage());
	}

	/**
	 * Creates the large thumbnail from the given image, if the image allows for it.
	 */
	public void createLargeThumbnail(Image image)
	{
		// Create a large thumbnail if the image allows for it.
		if ((image != null) && (theNotSoMiniThumbnail == null) && CollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD < imageFiles.length)
		{
			ImageIcon imageIcon = new ImageIcon(image);
			int imageWidth = imageIcon.getIconWidth();
			int imageHeight = imageIcon.getIconHeight();

			if (imageWidth == InsightConstants.SIZES[1].width && imageHeight == InsightConstants.SIZES[1].height)
			{
				// if the loaded icon is the same size as the medium thumbnail size, use it as the large thumbnail
				theNotSoMiniThumbnail = imageIcon;
			}
			else
			{
				int scaledWidth, scaledHeight;

				if (imageWidth > imageHeight)
				{
					scaledWidth = InsightConstants.SIZES[1].width;
					scaledHeight = (imageHeight * scaledWidth) / imageWidth;
				}
				else
				{
					scaledHeight = InsightConstants.SIZES[1].height;
					scaledWidth = (imageWidth * scaledHeight) / imageHeight;
				}

				Image scaledImage = image.getScaledInstance(scaledWidth, scaledHeight, CollectionConfiguration.IMAGE_SCALE_MODE);
				ImageWaiter imageWaiter = new ImageWaiter(scaledImage);
				int millisToSleep = 0;

				// Waits in 50 ms steps for up to THUMBNAIL_SCALE_TIMEOUT. The large thumbnail is
				// kept only if its size became known, and the wait blocks the calling thread.
				while (!imageWaiter.isDone() && millisToSleep < THUMBNAIL_SCALE_TIMEOUT)
				{
					millisToSleep += 50;

					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException ie)
					{
						// ignore
					}
				}

				if (imageWaiter.isSizeKnown())
					theNotSoMiniThumbnail = new ImageIcon(scaledImage);
			}
		}
	}

	/**
	 * Summary: Get the current resolution of the image.
	 */
	public int getResolution()
	{
		return this.resolution;
	}

	/**
	 * Summary: Get the total image size.
	 */
	public Dimension getTotalImageSize()
	{
		return this.totalImageSize;
	}

	/**
	 * Summary: Get the visible portion of the loaded region.
	 */
	public Rectangle getViewportRectangle()
	{
		return this.viewportRectangle;
	}

	/**
	 * Returns the viewport holder which the actual viewport this image is in
	 */
	public JPanel getViewportHolder()
	{
		return viewportHolder;
	}

	/**
	 * Summary: Get control panel for this image.
	 */
	public ControlPanel getControlPanel()
	{
		return this.theControlPanel;
	}

	/**
	 * Summary: Get main window for this image.
	 */
	public Container getMainWindow()
	{
		return this.main;
	}

	/**
	 * Summary: Get the vector of image files related to this ImageViewer
	 */
	public Vector getImageFileVector()
	{
		Vector result = new Vector();
		if (imageFiles != null)
			for (int i=0; i<imageFiles.length; i++)
				result.addElement(imageFiles[i]);
		return result;
	}

	/**
	 * Returns true if loading has been initiated through a call to
	 * startLoading().
	 */
	public boolean isLoadStarted()
	{
		return startedLoading;
	}

	/**
	 * Starts loading the image.  This method is separated out from the
	 * constructor so that the image load can be deferred to a time when the
	 * user might want to see the image.
	 */
	public void startLoading()
	{
		if (!isLoadStarted())
		{
			startedLoading = true;
			final Runnable INSTALL_LINKS = new Runnable()
			{
				public void run()
				{
					installLinks();
				}
			};
			new Thread(INSTALL_LINKS, "ImageViewer installLinks").start();

			// Finesse the location of the viewport
			this.viewportHolder.doLayout();
			this.theVirtualViewport.doLayout();

			// Load the viewport
			this.theVirtualViewport.reload();
			this.updateThumbnailPosition();
		}
	}

	/**
	 * Replaces the current viewport with one which displays JTIP images.
	 */
	public void setJtipVirtualViewport(InsightJtipImage jtipImage)
	{
		imageTypeViewed = 2;
		// Dispose previous viewport
		if (theVirtualViewport != null)
			theVirtualViewport.flush();
		this.viewportHolder.removeAll();

		theVirtualViewport = new JtipVirtualViewport(jtipImage, this);

		this.viewportHolder.add(this.theVirtualViewport, BorderLayout.CENTER);

		// Put the viewport in the upper-left corner
		this.theVirtualViewport.setViewPosition(new Point(0, 0));

		this.viewportHolder.doLayout();
		this.theVirtualViewport.doLayout();

		// Load the viewport
		this.theVirtualViewport.reload();
		this.updateThumbnailPosition();
	}

	/**
	 * Returns a single URL string which this image viewer should use to view the requested resolution image.
	 */
	public String createURL(int resolutionToView)
	{
		return createURL(resolutionToView, imageFiles);
	}

	/**
	 * Returns a single URL string for viewing the image at the specified
	 * resolution.
	 */
	public static String createURL(int resolutionToView, Vector imageFilesVector)
	{
		ImageFile[] imageFiles = new ImageFile[imageFilesVector.size()];
		imageFilesVector.copyInto(imageFiles);
		return createURL(resolutionToView, imageFiles);
	}

	/**
	 * Returns a single URL string for viewing the image at the specified
	 * resolution.
	 */
	public static String createURL(int resolutionToView, ImageFile[] imageFiles)
	{
		String result;
		if (imageFiles[resolutionToView].format == 0)
			result = imageFiles[resolutionToView].URL;
		else if (imageFiles[resolutionToView].format == 13)
			result = Jp2URL.generateJp2URL(imageFiles[resolutionToView].URL, imageFiles.length - 1 - resolutionToView, 0, 0, imageFiles[resolutionToView].imageSize.width, imageFiles[resolutionToView].imageSize.height);
		else if (imageFiles[resolutionToView].format == 1)
			result = SidURL.generateSidURL(imageFiles[resolutionToView].URL, imageFiles.length - 1 - resolutionToView, 0, 0, imageFiles[resolutionToView].imageSize.width, imageFiles[resolutionToView].imageSize.height);
		else
		{
			debugOut("ImageViewer: createURL().  Image type was not matched.");
			result = "Error--image type not matched.";
		}
		return result;
	}

	/**
	 * Set the current position or state of the image's viewport.
	 */
	public void setImageState(int inState)
	{
		this.imageState = inState;
	}

	/**
	 * Returns the current position or state of the image's viewport.
	 */
	public int getImageState()
	{
		return this.imageState;
	}

	/**
	 * Set the new panning state to.
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Gets the current state.  One of:
	 * PAN_EAST, PAN_WEST, PAN_NORTH, PAN_SOUTH,
	 * PAN_NE, PAN_NW, PAN_SE, PAN_SW,
	 * PAN_DRAG, or PAN_NONE, or NONE
	 */
	public int getState()
	{
		return this.state;
	}

	/**
	 * Returns true if the state is PAN_DRAG.
	 */
	public boolean isDragPan()
	{
		return (this.state == PAN_DRAG);
	}

	/**
	 * Returns true if the current state is somewhere between PAN_EAST and PAN_NONE,
	 * inclusive.
	 */
	public boolean isPanning()
	{
		// PAN_NONE lies in this range, so a centre state still counts as panning, while PAN_DRAG
		// and NONE do not.
		return (this.state >= PAN_EAST && this.state <= PAN_NONE);
	}

	/**
	 * Returns true if the image is currently zooming.
	 */
	public boolean isZooming()
	{
		return this.zooming;
	}

	/**
	 * Returns true if the image is between two resolutions.
	 */
	public boolean isBetweenResolutions()
	{
		return this.betweenResolutions;
	}

	public int getImageTypeViewed()
	{
		return this.imageTypeViewed;
	}

	public long getObjectID()
	{
		return this.theThumbnail.getObjectID();
	}

	public long getImageID()
	{
		return this.theThumbnail.getImageID();
	}

	public int getMediaType()
	{
		return 1;
	}

	/**
	 * Returns an array of all the image files which comprise this image.
	 */
	public ImageFile[] getImageFiles()
	{
		return imageFiles;
	}

	public ImageFile getImageFile(int idx)
	{
		if (idx >= 0 && idx < imageFiles.length)
			return imageFiles[idx];
		else
			return null;
	}

	/**
	 * Returns true if this image is of the "landscape" orientation, or wider horizontally than vertically.
	 */
	public boolean isLandscape()
	{
		return (getTotalImageSize().width >= getTotalImageSize().height);
	}

	/**
	 * Returns a reference to the media workspace in which this image lives.
	 */
	public MediaWorkspace getMediaWorkspace()
	{
		return theControlPanel.getMediaWorkspace();
	}

	/**
	 * Returns true if this image viewer is not viewing the entire image but instead
	 * a sampling of it.
	 */
	public boolean isViewingPortionalImage()
	{
		// Only formats other than JPEG (type 0) show part of the image at a time.
		return (this.imageTypeViewed != 0);
	}

	/**
	 * Returns true if the user is manually re-sizing the window.
	 */
	public boolean isSizing()
	{
		return this.sizing;
	}

	/**
	 * Returns true if the progress indicator is visible.
	 */
	public boolean isProgressVisible()
	{
		return this.progressVisible;
	}

	/**
	 * Sets whether the progress bar can be seen.
	 */
	public void setProgressVisible(boolean progressVisible)
	{
		this.progressVisible = progressVisible;

		if (progressVisible)
		{
			theControlPanel.startLoadingMessage();
			progressBar.setBounds(0, 0, 0, 0);
			progressBar.doLayout();
		}
		else
		{
			theControlPanel.stopLoadingMessage();
			progressBar.setBounds(0, 0, 0, 0);
			setProgressEnd(0);
		}
		progressBar.repaint();
		this.repaint();
	}

	/**
	 * Sets endmark of progress bar.
	 * A positive value sets the downloading image amount; zero ends the
	 * download or resets the end mark.
	 */
	public void setProgressEnd(int downloadProgressEnd)
	{
		// A positive end marks an image download in progress
		if (downloadProgressEnd > 0)
		{
			this.downloadProgressEnd = downloadProgressEnd;
			this.downloadingImage = true;

			// progress covers the download plus the image rows
			this.progressEnd = downloadProgressEnd + (this.totalImageSize.height -1);
		}
		// At 0, switch to download progress if a download was running; otherwise reset
		else if (downloadProgressEnd == 0)
		{
			// A zero ends a running download and switches to combined progress while keeping
			// progressEnd; a zero with no download running clears the end mark.
			if (this.downloadingImage)
			{
				this.downloadingImage = false;
				this.useDownloadProgress = true;
			}
			else
			{
				this.progressEnd = downloadProgressEnd;
				this.useDownloadProgress = false;
			}
		}
	}

	/**
	 * Sets the progress bar width for the given progress value. The bar is
	 * updated at most every 100 milliseconds.
	 */
	public void setProgress(int progress)
	{
		long currentTime = System.currentTimeMillis();

		// lastProgressUpdate is set 100 ms into the future, so calls within that window are
		// dropped; this rate-limits repaints of the bar.
		if (lastProgressUpdate < currentTime)
		{
			recalculateViewRectangle();

			int progressWidth = 0;

			// For JPEG with no end mark, progress is measured against the image height
			if (imageTypeViewed == 0)
			{
				if (progressEnd == 0)
					progressWidth = viewportRectangle.width * progress / (totalImageSize.height - 1);
				// after a download, the downloaded amount is added to the progress
				else if (useDownloadProgress)
					progressWidth = viewportRectangle.width * (progress + downloadProgressEnd) / progressEnd;
				// otherwise measure against the end mark
				else
					progressWidth = viewportRectangle.width * progress / progressEnd;
			}
			else if (imageTypeViewed == 13)
			{
				if (progressEnd > 0)
					progressWidth = viewportRectangle.width * progress / progressEnd;
			}
			else if (imageTypeViewed == 1)
			{
				if (progressEnd > 0)
					progressWidth = viewportRectangle.width * progress / progressEnd;
			}

			// The bar is four pixels high along the bottom edge of the visible region.
			progressBar.setBounds(0, viewportRectangle.height - 4, progressWidth, 4);
			progressBar.repaint();

			lastProgressUpdate = currentTime + 100;
		}
	}

	/**
	 * Set the progress bar in terms of the given maximum.
	 */
	public void setProgress(int progress, int progressMax)
	{
	    setProgress(progress, progressMax, false);
	}

	/**
	 * Set the progress bar with a given bar length and bar range.  Can bypass the
	 * update interval if a progress update must be shown immediately.
	 *
	 * @param progress The current value of the bar.
	 * @param progressMax The total measuring range of the bar.
	 * @param resetUpdateTime If true then the bar is refreshed immediately,
	 * regardless of the last progress update time.
	 */
	public void setProgress(int progress, int progressMax, boolean resetUpdateTime)
	{
        long currentTime = System.currentTimeMillis();

		if(resetUpdateTime||lastProgressUpdate < currentTime)
		{
			recalculateViewRectangle();

			// progressMax must not be zero.
			int progressWidth = viewportRectangle.width * progress/progressMax;
			progressBar.setBounds(0, viewportRectangle.height - 4, progressWidth, 4);
			progressBar.repaint();

			lastProgressUpdate = currentTime + 100;
		}
	}

	/**
	 * Set new total size of the image. Used internally by the viewport on resize.
	 */
	public void setTotalImageSize(Dimension totalSize)
	{
		if( ! totalImageSize.equals(totalSize) )
		{
			totalImageSize = totalSize;
			if( activeMSTool != null )
				activeMSTool.totalImageSizeChanged();
		}
	}

	/**
	 * Changes and stores the image resolution and notifies the listeners.
	 */
	public void setResolution( int res )
	{
		this.resolution = res;
		notifyListenersResChanged();
	}

	/**
	* Sets the zooming state to the supplied value.
	*/
	public void setZooming( boolean zooming )
	{
		this.zooming = zooming;
		setProgressVisible(zooming);

		// If we're done zooming, create a large thumb
		if (! this.zooming)
			createLargeThumbnail();
	}

	/**
	* Sets whether the viewer is between/about-to-be-between resolutions
	*/
	protected void setBetweenResolutions(boolean between)
	{
		this.betweenResolutions = between;
	}

	// ** Functions ** **

	/**
	 * This method is invoked by the timer. It checks if panning is in progress
	 * then calls pan routine in order to do the actual panning.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if( this.isPanning() )
			pan();
	}

	/**
	 * Used to set the cursor to the correct one for this situation.
	 */
	public void setInternalCursor( Cursor newCursor )
	{
		this.holderCursor = newCursor;
		if (viewportHolder != null)
			viewportHolder.setCursor( this.holderCursor );
	}

	/**
	 * Tells this frame where the totalImageSize rectangle is.
	 */
	public void setViewportRectangle( Rectangle newRectangle )
	{
		this.viewportRectangle = newRectangle;
	}

	/**
	 * Sets the view position to a new location
	 */
	public void setViewPosition( Point viewPosition )
	{
		setViewPosition( viewPosition, true );
	}

	/**
	 * Sets the view position to a new location
	 */
	public void setViewPosition(Point viewPosition, boolean reload)
	{
		// Check existing viewPosition
		Rectangle viewportRectangle = getViewportRectangle();

		// Determine if viewport or thumbnail needs updating
		if(viewportRectangle.x != viewPosition.x ||
			viewportRectangle.y != viewPosition.y)
		{
			// Set image state NORMAL
			setImageState(0);
		}

		//
		// ** Update content ** **
		//

		if (this.imageTypeViewed == 1)
		{
			// Set the view position in the viewport
			this.theVirtualViewport.setViewPosition(viewPosition);

			// Update view rectangle
			this.viewportRectangle = new Rectangle(viewPosition.x, viewPosition.y, this.theVirtualViewport.getExtentSize().width, this.theVirtualViewport.getExtentSize().height);

			// Update the thumbnail position based on the new view position
			this.updateThumbnailPosition();

			if (reload)
			{
				// Update  view
				this.theVirtualViewport.reload();
			}
		}
		else if (this.imageTypeViewed == 13)
		{
			// Set the view position in the viewport
			this.theVirtualViewport.setViewPosition(viewPosition);

			// Update view rectangle
			this.viewportRectangle = new Rectangle(viewPosition.x, viewPosition.y, this.theVirtualViewport.getExtentSize().width, this.theVirtualViewport.getExtentSize().height);

			// Update the thumbnail position based on the new view position
			this.updateThumbnailPosition();

			if (reload)
			{
				// Update  view
				this.theVirtualViewport.reload();
			}
		}
		else if (this.imageTypeViewed == 2)
		{
			// Set the view position in the viewport
			this.theVirtualViewport.setViewPosition(viewPosition);

			// Update view rectangle
			this.viewportRectangle = new Rectangle(viewPosition.x, viewPosition.y, this.theVirtualViewport.getExtentSize().width, this.theVirtualViewport.getExtentSize().height);

			// Update the thumbnail position based on the new view position
			this.updateThumbnailPosition();

			if (reload)
			{
				// Update  view
				this.theVirtualViewport.reload();
			}
		}
		else if (this.imageTypeViewed == 0)
		{
			// Set the view position in the viewport
			this.theVirtualViewport.setViewPosition(viewPosition);

			// Update view rectangle
			this.viewportRectangle = new Rectangle(viewPosition.x, viewPosition.y, this.theVirtualViewport.getExtentSize().width, this.theVirtualViewport.getExtentSize().height);

			// Update the thumbnail position based on the new view position
			this.updateThumbnailPosition();
		}

		// tell the links that the view has moved
		notifyLinksBoundsAdjusted();

		// update and reload the zoom lens
		if (zoomLens != null)
		{
			zoomLens.updateZoomView(false, false);
			zoomLens.reloadZoomView();
		}

	}

	/**
	 * Sets the MPD.
	 *
	 * @param lens  The MPD.
	 */
	public void setZoomLens(ZoomLens lens)
	{
		this.zoomLens = lens;
	}

	/**
	 * Returns the MPD.
	 *
	 * @return ZoomLens  The MPD.
	 */
	public ZoomLens getZoomLens()
	{
		return zoomLens;
	}

	/**
	 * Reload the entire frame.
	 */
	public void reload()
	{
		// JPEG (type 0) is not reloaded here; its image is loaded once as a whole.
		if (this.imageTypeViewed == 1)
		{
			if (this.theVirtualViewport != null)
				this.theVirtualViewport.reload();
		}
		else if (this.imageTypeViewed == 13)
		{
			if (this.theVirtualViewport != null)
				this.theVirtualViewport.reload();
		}
		else if (this.imageTypeViewed == 2)
		{
			if (this.theVirtualViewport != null)
				this.theVirtualViewport.reload();
		}
	}

	/**
	 * Returns the image for the this thumbnail.
	 */
	public ImageIcon getThumbnailImage()
	{
		return this.theThumbnail.getThumbnailImage();
	}

	/**
	 * Returns the thumbnail object this image is connected to.
	 */
	public Thumbnail getThumbnail()
	{
		return this.theThumbnail;
	}

	/**
	 * Returns the mini-thumbnail for this image.
	 */
	public ImageIcon getMiniThumbnail()
	{
		return this.theMiniThumbnail;
	}

	/**
	 * Returns the largeThumbnail for this image.
	 */
	public ImageIcon getLargeThumbnail()
	{
		return this.theNotSoMiniThumbnail;
	}

	/**
	 * Returns the desired minimum size for this screen.
	 */
	public Dimension getMinimumSize()
	{
		return CollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE;
	}

	/**
	 * Sets state to sizing
	 */
	public void beginSizing( int edge )
	{
		this.sizing = true;
	}

	/**
	 * Turns sizing off
	 */
	public void endSizing()
	{
		this.sizing = false;
		this.reload();
	}

	/**
	 * Overrides setBounds method to reposition the progress bar in the new frame dimensions
	 */
	public void setBounds( int x, int y, int width, int height )
	{
		// The old bounds are taken before super.setBounds so a change in size can be detected
		// afterwards.
		Rectangle s = getBounds();
		{
			super.setBounds( x, y, width, height );

			// Trigger the progress bar on a resize
			if(this.progressVisible)
				this.progressBar.repaint();
			else
				// Move the progress bar out of the way
				this.progressBar.setBounds(0,0,0,0);
		}
		if( s.width != width || s.height != height )
		{
			// Skipped before the image size and mini-thumbnail are known, which happens while the
			// constructor is still sizing the frame.
			if( this.totalImageSize.width > 0 && this.totalImageSize.height > 0
				&& this.theMiniThumbnail != null )
			{
				if( this.recalculateViewRectangle()
					&& this.getMediaWorkspace().getDesktop().getPosition(this) == 0 )
				{
					// we adjusted the viewport so notify the listeners
					this.setListenerViews();
				}
			}
			this.setImageState(0);
		}

		// tell the embedded links that the viewer bounds have been adjusted.
		notifyLinksBoundsAdjusted();

		// tell the rulers that the viewer bounds have been adjusted.
		notifyRulersBoundsAdjusted();

	}

	/**
	 * Updates the values of the rectangle held by this object's super frame.
	 */
	protected boolean recalculateViewRectangle()
	{
		boolean result = false;
		if( theVirtualViewport != null )
		{
			Rectangle newRectangle = theVirtualViewport.getViewRect();
			if( newRectangle != null )
			{
				// A rectangle with both sides zero is ignored, so a viewport not yet laid out does
				// not overwrite the last known rectangle.
				if( (newRectangle.width != this.viewportRectangle.width
					|| newRectangle.height != this.viewportRectangle.height
					|| newRectangle.x != this.viewportRectangle.x
					|| newRectangle.y != this.viewportRectangle.y )
					&& (newRectangle.width > 0 || newRectangle.height > 0) )
				{
					/* viewport changed */
					this.viewportRectangle = newRectangle;
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns true if this image is in the process of closing itself.
	 *
	 * @return boolean true if this image is closing; otherwise, false.
	 */
	public boolean isClosing()
	{
		return this.closing;
	}

	/**
	 * Cleans up data associated with this image and its the viewer.
	 */
	public void close()
	{
		synchronized( getLifecycleLock() )
		{
			// Set first so that the mini-thumbnail task, which checks isClosing, stops storing
			// results once closing begins.
			this.closing = true;
			resetRescaler();

			if( miniThumbCreator != null )
			{
			}

			// Nullify the thread
			miniThumbCreator = null;

			// Cancel zooming.
			if (isZooming())
			{
				this.zooming = false;
				this.theControlPanel.stopLoadingMessage();
			}

			// flush the images unless the viewport image is the thumbnail image
			if (this.theImage != this.theThumbnail.getThumbnailImage())
				flushImageFromIcon(this.theImage);
			flushImageFromIcon(this.theMiniThumbnail);
			flushImageFromIcon(this.theNotSoMiniThumbnail);

			// if a link is attached to this, then remove it.
			if(this.theImageLink != null)
				this.theImageLink.linkedMediaViewerClosing(this);

			this.removeAllLinks();

			// if this is sending links to an activeEditorWindow then tell the window that
			// we are closing.
			if (this.activeEditorWindow != null)
				this.activeEditorWindow.imageViewerClosed(this);

			// if this is running a measurement tool then close measurement
			// scaling tool.
			if(this.activeMSTool != null)
				this.activeMSTool.imageViewerClosed(this);

			if (this.theVirtualViewport != null)
			{
				this.theVirtualViewport.flush();
				this.theVirtualViewport = null;
			}

			notifyListenersClosing();

			if( viewportHolder != null )
			{
				viewportHolder.removeMouseListener(this);
				viewportHolder.removeMouseMotionListener(this);
			}

			if( listeners != null )
			{
				// On the event thread the listener list is cleared on a separate thread, so the
				// event thread does not wait on the listeners lock.
				if (SwingUtilities.isEventDispatchThread())
				{
					new Thread(new Runnable() {
						public void run() {
							synchronized (listeners)
							{
								listeners.removeAllElements();
							}
						}
					}).start();
				}
				else
				{
					synchronized (listeners)
					{
						listeners.removeAllElements();
					}
				}
			}
			setClosed( true );
		} // end synchronized( getLifecycleLock() )
	}

	protected void flushImageFromIcon(ImageIcon image)
	{
		if (image != null)
		{
			Image image2Flush = image.getImage();
			if (image2Flush != null)
				image2Flush.flush();
		}
	}

	public void setClosed( boolean arg )
	{
		// Only a warning: close() sets closing and then calls this method, so a call with closing
		// still false came from somewhere other than close().
		if( arg && ! this.closing )
			debugOut("Warning: ImageViewer setClosed() before calling close().");
		try
		{
			super.setClosed(arg);
		}
		catch( PropertyVetoException e )
		{
			// ignore
		}
	}

	/**
	 * Repeated identical messages are logged only once in a row.
	 */
	protected String lastMouseEvent = "";
	protected void mouseDebug(String msg)
	{
		if( ! msg.equals( lastMouseEvent ) )
		{
			lastMouseEvent = msg;
			debugOut("ImageViewer: Mouse event " + msg + this.getTitle());
		}
	}

	/**
	 * Resizes the window to fit to the size of the image currently being viewed.
	 * The image size is constrained by the size of the the desktop pane.
	 */
	protected void shrinkToFit()
	{
		// The 6 pixels match the frame border allowance used throughout this class. If the desktop
		// is smaller, a margin of 20 is left.
		Dimension fittedSize = new Dimension(this.totalImageSize.width+6, this.totalImageSize.height+6);
		Dimension parentSize = getDesktopPane().getSize();

		if (fittedSize.width > parentSize.width)
			fittedSize.width = parentSize.width-20;
		if (fittedSize.height > parentSize.height)
			fittedSize.height = parentSize.height-20;

		// Try to keep the image window center in the same place
		int startX = this.getX() + this.getWidth()/2 - fittedSize.width/2;
		int startY = this.getY() + this.getHeight()/2 - fittedSize.height/2;

		// Don't let window slide off desktop
		if (startX+20 > parentSize.width)
			startX = parentSize.width - fittedSize.width;
		if (startY+20 > parentSize.height)
			startY = parentSize.height - fittedSize.height;

		if (startX < 0)
			startX = 0;
		if (startY < 0)
			startY = 0;

		this.setBounds(startX, startY, fittedSize.width, fittedSize.height);
	}

	/**
	 * Catches mouse clicks so that a double-click with the arrow tool shrinks
	 * the window to fit the image.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (theControlPanel.controlArrow.isSelected())
		{
			if( e.getClickCount() == 2 && ! this.isZooming() )
				shrinkToFit();
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * An internal routine that determines which pan state that the mouse is in
	 * depending on the Point of the mouse and the wid and ht. Basically it breaks
	 * the given space up into segments and checks which section the mouse's
	 * current position lies in.
	 * <br><br/>
	 * PAN_NW		PAN_NORTH	PAN_NE<br/>
	 * PAN_WEST		PAN_NONE	PAN_EAST<br/>
	 * PAN_SW		PAN_SOUTH	PAN_SE<br/>
	 * <br/>
	 * The above diagram describes which state the mouse might be in.
	 */
	protected int calculateDirection( Dimension dim, Point mouse )
	{
		// Example with a 400x300 viewport at 0.75: the center is 300x225 and each border band is
		// 50 pixels wide and 37 high.
		int newWidth = (int)(HORIZONTAL_PAN_DRAG_SECTOR_PERCENTAGE * dim.width);
		int remainingWidth = (dim.width - newWidth) / 2;
		int newHeight = (int)(VERTICAL_PAN_DRAG_SECTOR_PERCENTAGE * dim.height);
		int remainingHeight = (dim.height - newHeight) / 2;

		if( mouse.x < remainingWidth && mouse.y < remainingHeight )
		{
			// top left
			return PAN_NW;	/* PAN_NW */
		}
		else if( mouse.x < remainingWidth + newWidth && mouse.y < remainingHeight )
		{
			// top middle
			return PAN_NORTH;	/* PAN_NORTH */
		}
		else if( mouse.x < dim.width && mouse.y < remainingHeight )
		{
			// top right
			return PAN_NE;	/* PAN_NE */
		}
		else if( mouse.x < remainingWidth && mouse.y < remainingHeight + newHeight )
		{
			// middle left
			return PAN_WEST;	/* PAN_WEST */
		}
		else if( mouse.x > remainingWidth + newWidth && mouse.y < remainingHeight + newHeight )
		{
			// middle right
			return PAN_EAST;	/* PAN_EAST */
		}
		else if( mouse.x < remainingWidth && mouse.y > remainingHeight + newHeight )
		{
			// bottom left
			return PAN_SW;	/* PAN_SW */
		}
		else if( mouse.x < remainingWidth + newWidth && mouse.y > remainingHeight + newHeight )
		{
			// bottom middle
			return PAN_SOUTH;	/* PAN_SOUTH */
		}
		else if( mouse.x > remainingWidth + newWidth && mouse.y > remainingHeight + newHeight )
		{
			// bottom right
			return PAN_SE;	/* PAN_SE */
		}
		else if( mouse.x >= remainingWidth && mouse.y >= remainingHeight )
		{
			// center
			return PAN_NONE;
		}
		// The current state is returned for points outside every zone, such as points past the
		// bottom or right edge.
		return this.state;
	}

	/**
	 * Set the pan icon to the correct icon.
	 */
	protected void updatePanIcon()
	{
		switch(this.state)
		{
			case NONE  : break;
			case PAN_EAST  : theControlPanel.setPanIcon(theControlPanel.getPanEast()); break;
			case PAN_WEST  : theControlPanel.setPanIcon(theControlPanel.getPanWest());break;
			case PAN_NORTH : theControlPanel.setPanIcon(theControlPanel.getPanNorth()); break;
			case PAN_SOUTH : theControlPanel.setPanIcon(theControlPanel.getPanSouth());break;
			case PAN_NE    : theControlPanel.setPanIcon(theControlPanel.getPanNorthEast()); break;
			case PAN_NW    : theControlPanel.setPanIcon(theControlPanel.getPanNorthWest());	break;
			case PAN_SE    : theControlPanel.setPanIcon(theControlPanel.getPanSouthEast());	break;
			case PAN_SW    : theControlPanel.setPanIcon(theControlPanel.getPanSouthWest()); break;
			// The centre state hides the icon; a drag pan shows the neutral icon instead.
			case PAN_NONE  : theControlPanel.panIcon.setIcon(null); break;
			case PAN_DRAG  : theControlPanel.setPanIcon(theControlPanel.getPanNone());  break;
		}
	}

	/**
	 * Since the panning JLabel is lightweight, we have to do some hacking around
	 * in order to get it to work.  This method determines the new location of the
	 * panning icon.  This is provided so that the panning JLabel can be displayed
	 * *over* the heavyweight components.
	 */
	protected void positionPanIcon( MouseEvent e )
	{
		// Convert the mouse location to the main window's coordinates.
		Point convertedPoint = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), main);

		// Offset the icon a little from the mouse position.
		convertedPoint.x += 2;
		convertedPoint.y += 12;
		theControlPanel.panIcon.setLocation(convertedPoint);
		theControlPanel.panIcon.setSize(theControlPanel.panIcon.getPreferredSize());
	}

	public void setActive()
	{
		this.setActive(true);
	}

	public void setActive(boolean active)
	{
		try
		{
			// Even if this isn't set, we still want to manually raise the frame
			this.setBorderMode(active);
			this.setSelected(active);
		}
		catch( Exception e )
		{
			// ignore exceptions
		}

		if( active == true )
		{
			// ensure we're the top frame.
			if( this.getDesktopPane() != null && this.getDesktopPane().getDesktopManager() != null )
				this.getDesktopPane().getDesktopManager().activateFrame(this);

			this.setListenerViews();
			// When the status text cannot be set, the workspace is asked to activate this viewer
			// instead.
			if( ! this.theControlPanel.setStatusText(theThumbnail.getThumbnailInfo()) )
				this.getMediaWorkspace().activateMediaViewer(this);
		}
	}

	/**
	 * Tells the listeners to update their view of where this image frame's
	 * viewable region is located.
	 */
	public void updateThumbnailPosition()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			// Listener calls are moved off the event thread and are serialized on the listeners
			// lock with the other notifications.
			new Thread(new Runnable() {
				public void run() {
					synchronized (listeners)
					{
						if (listeners != null)
						{
							Enumeration e = listeners.elements();
							while ( e.hasMoreElements() )
							{
								MediaViewerListener listener = (MediaViewerListener)e.nextElement();
								if (listener != null)
									listener.updateMediaView(ImageViewer.this);
							}
						}
					}
				}
			}).start();
		}
		else
		{
			synchronized(listeners)
			{
				if( listeners != null )
				{
					Enumeration e = listeners.elements();
					while ( e.hasMoreElements() )
					{
						MediaViewerListener listener = (MediaViewerListener)e.nextElement();
						if (listener != null)
							listener.updateMediaView(this);
					}
				}
			}
		}
	}

	/**
	 * Tell any listeners that we are closing.
	 */
	protected void notifyListenersClosing()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(new Runnable() {
				public void run() {
					synchronized (listeners)
					{
						Enumeration e = listeners.elements();
						while ( e.hasMoreElements() )
						{
							MediaViewerListener listener = (MediaViewerListener)e.nextElement();
							listener.mediaViewerClosing(ImageViewer.this);
						}
					}
				}
			}).start();
		}
		else
		{
			synchronized(listeners)
			{
				Enumeration e = listeners.elements();
				while ( e.hasMoreElements() )
				{
					MediaViewerListener listener = (MediaViewerListener)e.nextElement();
					listener.mediaViewerClosing(this);
				}
			}
		}
	}

	/**
	 * Tells the listeners that the resolution of this viewer has changed.
	 */
	protected void notifyListenersResChanged()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(new Runnable() {
				public void run() {
					synchronized (listeners)
					{
						Enumeration e = listeners.elements();
						while ( e.hasMoreElements() )
						{
							MediaViewerListener listener = (MediaViewerListener)e.nextElement();
							try
							{
								listener.resolutionChanged(ImageViewer.this);
							}
							catch (Exception ex) {debugOut("Exception in notifyListenersResChanged, continuing.");}
						}
					}
				}
			}).start();
		}
		else
		{
			synchronized(listeners)
			{
				Enumeration e = listeners.elements();
				while ( e.hasMoreElements() )
				{
					MediaViewerListener listener = (MediaViewerListener)e.nextElement();
					listener.resolutionChanged(this);
				}
			}
		}
	}

	/**
	 * Tells all of our listeners our view, so that they
	 * can sync up their views with ours.
	 */
	public void setListenerViews()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(new Runnable() {
				public void run() {
					synchronized (listeners)
					{
						Enumeration e = listeners.elements();
						while ( e.hasMoreElements() )
						{
							((MediaViewerListener)e.nextElement()).setMediaView(ImageViewer.this);
						}
					}
				}
			}).start();
		}
		else
		{
			synchronized(listeners)
			{
				Enumeration e = listeners.elements();
				while ( e.hasMoreElements() )
				{
					((MediaViewerListener)e.nextElement()).setMediaView(this);
				}
			}
		}
	}

	/**
	 * Bring this frame to the top of all the other child frames.
	 */
	public void moveToFront()
	{
		super.moveToFront();
	}

	/**
	 * Returns the identifier for caching in the currently viewable resolution.
	 */
	public String getCachingID()
	{
		return constructCachingID(this.getImageID(), this, this.resolution);
	}

	/**
	 * Builds the caching identifier from the institution ID, collection ID,
	 * image ID and resolution.
	 */
	public static String constructCachingID( long imageID, CollectionKey key, int resolution )
	{
		StringBuffer buf = new StringBuffer("C");
		buf.append(key.getInstitutionID());
		buf.append("-");
		buf.append(key.getCollectionID());
		buf.append("-");
		buf.append(imageID);
		buf.append("-");
		buf.append(resolution);


		return buf.toString();
	}

	/**
	 * Summary: Maximizes the image to the largest size that fills the full
	 * width or the full height of the desktop. If the image is already at its
	 * maximized size, it is shrunk to fit instead.
	 */
	public void maximize()
	{
		maximize(false);
	}

	public void maximize(boolean bigImage)
	{
		// Do nothing if the image is currently zooming
		if (!isZooming())
		{
			// Get the current resolution
			int startingResolution = this.resolution;

			//Get desktop size (screen size)
			Dimension parentSize = this.getDesktopPane().getSize();

			// This index is the resolution before the one closest to the screen size
			int createMaxSize = CollectionConfiguration.MINIMUM_RESOLUTION;

			// this index is the first resolution that reaches the screen size, or the last one
			int lastResThatFits = CollectionConfiguration.MINIMUM_RESOLUTION;

			// set maximum resolution and screenSize Fill maximum
			Dimension origImageSize = null;
			Dimension scaledImageSize = new Dimension();
			Dimension imageSizeOfMax = null;

			// This is the point to scale the image
			Point maxZoomPoint = new Point(0,0);

			// Find the resolution that closely fills the screen.
			for (int x = CollectionConfiguration.MINIMUM_RESOLUTION; x < this.imageFiles.length && this.imageFiles[x] != null; x++)
			{
				createMaxSize = lastResThatFits;
				lastResThatFits = x;

				// The 6 pixels allow for the frame border, so an image counts as filling the
				// desktop once the image plus its border would touch an edge.
				if ((this.imageFiles[x].imageSize.width + 6 >= parentSize.width) || (this.imageFiles[x].imageSize.height + 6 >= parentSize.height))
					break;  // stop here
			}

			origImageSize = this.imageFiles[createMaxSize].imageSize;

			// Check how the image must be scaled
			if ((double)parentSize.width/parentSize.height > (double)imageFiles[lastResThatFits].imageSize.width/imageFiles[lastResThatFits].imageSize.height)
			{
				// Scale the image based on the height
				scaledImageSize.height = parentSize.height - 6;

				// The new width is determined from the scaled height of the viewport versus its original dimension
				scaledImageSize.width = (int)(this.imageFiles[lastResThatFits].imageSize.width * ((float)scaledImageSize.height / this.imageFiles[lastResThatFits].imageSize.height));
			}
			// Otherwise scale the image based on the width
			else
			{
				// Set the maximum width
				scaledImageSize.width = parentSize.width - 6;

				// Set the original after scale height
				scaledImageSize.height = (int)(this.imageFiles[lastResThatFits].imageSize.height * ((float)scaledImageSize.width / this.imageFiles[lastResThatFits].imageSize.width));
			}

			boolean zooming = false;

			// If already maximized at this resolution, shrink to fit
			if (this.totalImageSize.equals(scaledImageSize) && this.resolution == lastResThatFits && this.isBetweenResolutions())
			{
				//shrink to fit image size
				shrinkToFit();
			}
			else
			{
				// set zoom to true
				zooming = true;
				setZooming(true);

				// set between res to true
				boolean betweenRes;

				// Set the viewable area to the last res
				int resToZoomTo;

				Dimension dim;

				// Below the size before the screen-filling one, maximize moves up a single
				// resolution unless bigImage is set; this avoids a large jump.
				if (this.resolution < createMaxSize && !bigImage)
				{
					// Too much of a jump, just get the next size bigger
					resToZoomTo = this.resolution + 1;
					dim = imageFiles[resToZoomTo].imageSize;
					betweenRes = false;
				}
				else if(this.resolution == createMaxSize && !bigImage)
				{	// toggle back :: shrink the image if it's too big
					// At that resolution, a view smaller than the image means the window is
					// cropping it, so the window is shrunk first rather than enlarged.
					if(getViewportRectangle().width < totalImageSize.width || getViewportRectangle().height < totalImageSize.height)
					{
						shrinkToFit();
						setZooming(false);
						return;
					}
					else // increase the resolution
						resToZoomTo = lastResThatFits;
					dim = scaledImageSize;
					betweenRes = true;
				}
				else
				{
					// Scale the resolution closest to the screen size to fill the screen
					resToZoomTo = lastResThatFits;
					dim = scaledImageSize ;
					betweenRes = true;
				}

				// Set the scale point to the center of the screen
				maxZoomPoint.x = this.getX() + this.getWidth() / 2 - (dim.width + 6) / 2;
				maxZoomPoint.y = this.getY() + this.getHeight() / 2 - (dim.height + 6) / 2;

				// Keep the frame on screen
				if (maxZoomPoint.x + dim.width > parentSize.width)
					maxZoomPoint.x = parentSize.width - (dim.width+6);
				if (maxZoomPoint.y + dim.height > parentSize.height)
					maxZoomPoint.y = parentSize.height - (dim.height+6);

				if (maxZoomPoint.x < 0)
					maxZoomPoint.x = 0;
				if (maxZoomPoint.y < 0)
					maxZoomPoint.y = 0;

				// If we are at a Jpeg2000 or Sid image, create the appropriate Jpeg switch Image File
				ImageFile viewImageFile;
				// SID and JP2 resolutions are shown as a whole JPEG built from createURL, so the
				// scaled viewport below receives one complete image.
				if (this.imageFiles[resToZoomTo].format == 13)
				{
					viewImageFile = new ImageFile();
					viewImageFile.format = 0;
					viewImageFile.URL = createURL(resToZoomTo);
					viewImageFile.imageSize = this.imageFiles[resToZoomTo].imageSize;
					viewImageFile.resolution = resToZoomTo;
				}
				else if (this.imageFiles[resToZoomTo].format == 1)
				{
					viewImageFile = new ImageFile();
					viewImageFile.format = 0;
					viewImageFile.URL = createURL(resToZoomTo);
					viewImageFile.imageSize = this.imageFiles[resToZoomTo].imageSize;
					viewImageFile.resolution = resToZoomTo;
				}
				else
					viewImageFile = this.imageFiles[resToZoomTo];

				this.zoomViewPosition = new Point(0, 0);

				// Set the between-resolutions flag
				this.setBetweenResolutions(betweenRes);

				if (isBetweenResolutions())
					this.setImageState(1);

				// Now set the rectangle bounds
				this.setBounds(maxZoomPoint.x, maxZoomPoint.y, dim.width + 6, dim.height + 6);

				// Load the viewport, then manually set the super rectangle bounds to keep up with the new rectangle bounds.
				this.setupViewportAndLoad(viewImageFile, resToZoomTo, dim, this.zoomViewPosition);
				// The frame bounds are pushed to the superclass again after loading, because
				// loading the viewport may change the layout.
				super.setBounds(this.getBounds());

			} // end if else

			// Update the zoom view if the image had been changed
			if (zoomLens != null && zooming)
			{
				int res = zoomLens.calculateZoomResolution();
				zoomLens.zoom(zoomLens.getVirtualViewport().getViewPosition(), res);
				zoomLens.updateZoomView(false, false);
				zoomLens.reloadZoomView();
				if (zoomLens.isPositionedOffEdge())
					zoomLens.getMpdImageViewer().adjustZoomBorderRatio();
			} // end if
		} // end if
		else
			debugOut("Insight cannot maximize: currently zooming.");
	}

	public void minimize()
	{
		// Do nothing if the image is currently zooming
		if (!isZooming())
		{
			// Get the current resolution
			int startingResolution = this.resolution;

			// set to minimum
			int createMaxSize = CollectionConfiguration.MINIMUM_RESOLUTION;

			// Set the thumbnail size to the total viewport space
			// + the internal frame border
			int undersizedW = this.imageFiles[createMaxSize].imageSize.width + 6;
			int undersizedH = this.imageFiles[createMaxSize].imageSize.height + 6;

			Dimension parentSize = this.getDesktopPane().getSize();

			int startX = this.getX() + this.getWidth()/2 - undersizedW/2;
			int startY = this.getY() + this.getHeight()/2 - undersizedH/2;

			// Don't let window slide off desktop
			if (startX + undersizedW > parentSize.width)
				startX = parentSize.width - undersizedW;
			if (startY + undersizedH > parentSize.height)
				startY = parentSize.height - undersizedH;
			if(startX<0)
				startX=0;
			if(startY<0)
				startY=0;

			this.setBounds(startX, startY, undersizedW, undersizedH);
			this.setBetweenResolutions(false);
			this.setImageState(2);

			// Manually set the super rectangle bounds to keep up with the new rectangle bounds.
			super.setBounds(this.getBounds());

			this.setupViewportAndLoad(this.imageFiles[createMaxSize], createMaxSize, this.imageFiles[createMaxSize].imageSize, new Point(0,0));
			this.updateThumbnailPosition();
			Repainter.repaintImmediately();


			// Update the zoom view if the image had been changed
			if (zoomLens != null)
			{
				// The lens is zoomed one resolution above this viewer.
				zoomLens.zoom(zoomLens.getVirtualViewport().getViewPosition(), createMaxSize+1);
				zoomLens.updateZoomView(false, false);
				zoomLens.reloadZoomView();
			} // end if
		}
		else
			debugOut("Insight cannot minimize: currently zooming.");
	}

	/**
	 * Tells our superFrame to re-center our image within it's view area.
	 */
	public void centerImage()
	{
		super.setBounds(this.getBounds());
	}

	/**
	 * Tells the ImageViewer which tool is using it.
	 */
	public void setActiveMSTool( MeasurementScalingTool msTool )
	{
		activeMSTool = msTool;
	}

	//
	// ** MeasurementScalingTool methods ** **
	//

	/**
	 * Asks the MeasurementScalingTool currently working on this frame.
	 */
	public boolean hasMSToolOpen()
	{
		return (activeMSTool != null);
	}

	/**
	 * Adds a movable line to this image's view. This method should be preferred
	 * over directly adding lines to the glass pane.
	 */
	public void addMovableLine(MovableLine line)
	{
		if (theVirtualViewport != null)
		{
			theVirtualViewport.addMovableLine(line);
			theVirtualViewport.invalidate();
			theVirtualViewport.validate();
		}
	}

	/**
	 * Removes a movable line from this image's view.
	 */
	public void removeMovableLine(MovableLine line)
	{
		if (theVirtualViewport != null)
			theVirtualViewport.removeMovableLine(line);
	}

	/**
	 * Adds a region marker to this image's view. This method should be preferred
	 * over directly adding markers to the glass pane.
	 */
	public void addRegionMarker(RegionMarker marker)
	{
		if (theVirtualViewport != null)
		{
			theVirtualViewport.addRegionMarker(marker);
			theVirtualViewport.invalidate();
			theVirtualViewport.validate();
		}
	}

	/**
	 * Removes a region marker from this image's view.
	 */
	public void removeRegionMarker(RegionMarker marker)
	{
		if (theVirtualViewport != null)
			theVirtualViewport.removeRegionMarker(marker);
	}

	/**
	 * Creates and displays two rulers when this image has some data to run off of.
	 */
	public void showRulers(boolean showIt)
	{
		if (theVirtualViewport != null && objectDimension != null)
		{
			// Now add the new rulers.
			if (showIt)
			{
				// Get rid of any old rulers to prevent possible duplicates
				if(vRuler != null)
					viewportLayer.remove(vRuler);
				if(hRuler != null)
					viewportLayer.remove(hRuler);

				// Now add the new rulers.
				vRuler = new MeasurementRuler(0);
				hRuler = new MeasurementRuler(1);

				viewportLayer.add(vRuler, 0);
				viewportLayer.add(hRuler, 0);

				notifyRulersBoundsAdjusted();
			}
			else
			{
				if(vRuler != null)
					viewportLayer.remove(vRuler);
				if(hRuler != null)
					viewportLayer.remove(hRuler);

				vRuler = null;
				hRuler = null;
			}  // end if-else showIt

			theVirtualViewport.invalidate();
			theVirtualViewport.validate();
		} // end if-else theVV
	}

	/**
	 * Called when this ImageViewer is moved or resized so the rulers know where to be.
	 */
	public void notifyRulersBoundsAdjusted()
	{
		if (theVirtualViewport != null && vRuler != null && hRuler != null)
		{
			// Setting the ruler sizes
			Rectangle imageBounds = theVirtualViewport.getImageBounds();

			vRuler.setSize(9, getHeight());
			hRuler.setSize(getWidth(), 9);

			vRuler.calibrateRuler();
			hRuler.calibrateRuler();

			// Setting the ruler locations
			vRuler.setLocation(getWidth() - getInsets().right - vRuler.getWidth(), 0);
			hRuler.setLocation(0, getHeight() - getInsets().bottom - hRuler.getHeight());
		} // end if notifyRulersBoundsAdjusted
	}

	/**
	 * @return MeasurementRuler The MeasurementRuler facing up and down on this ImageViewer. Returns
	 * null if rulers are not visible.
	 */
	public MeasurementRuler getVRuler()
	{
		return vRuler;
	}

	/**
	 * @return MeasurementRuler The MeasurementRuler facing left and right on this ImageViewer. Returns
	 * null if rulers are not visible.
	 */
	public MeasurementRuler getHRuler()
	{
		return hRuler;
	}

	/**
	 * The ObjectDimension for this ImageViewer. If one has not been downloaded
	 * this method will automatically do so.
	 */
	public ObjectDimension getObjectDimension()
	{
		if(objectDimension == null)
			downloadObjectDim();

		return objectDimension;
	}

	/**
	 * Downloads the ObjectDimension for this image when measurement scaling is enabled.
	 */
	public void downloadObjectDim()
	{
		if( InsightConstants.MEASUREMENT_SCALING_ENABLED )
		{
			InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
			objectDimension = client.getObjectDimension(theThumbnail.getImageID(), this);
			client.closeConnections();
			if(objectDimension != null)
			{
				// The reference lines start centred across the full image, with 8 pixels
				// subtracted from each offset.
				objectDimension.setHzLine(totalImageSize.width, new Point(0, (totalImageSize.height-8)/2), totalImageSize);
				objectDimension.setVtLine(totalImageSize.height, new Point((totalImageSize.width-8)/2, 0), totalImageSize);
			}
			debugOut("ImageViewer: " + objectDimension);
		}
	}

	/**
	 * Scales the image to match the ObjectDimension of the given image viewer.
	 * @param masterIV The image viewer whose object dimension this image should be scaled to.
	 */
	public void scaleImage(ImageViewer masterIV)
	{
		scaleImage(masterIV.getObjectDimension(), masterIV.getTotalImageSize());
	}

	public void scaleImage(ObjectDimension masterOD, Dimension masterIVSize)
	{
		ResourceBundleString[] messageStrings = null;
		String messageText = "";
		ObjectDimension tempOD = new ObjectDimension(getObjectDimension());

		if (tempOD.isValid())
		{
			ObjectDimension modifiedMasterOD = masterOD;
			tempOD.convertMetric(modifiedMasterOD.metric);
			int mHLineLength = modifiedMasterOD.getHzLineLength(masterIVSize);
			int mVLineLength = modifiedMasterOD.getVtLineLength(masterIVSize);
			int candHLineLength = tempOD.getHzLineLength(getTotalImageSize());
			int candVLineLength = tempOD.getVtLineLength(getTotalImageSize());

			// Calculate the requested image pixel dimensions
			int reqImageWidth = Math.round((mHLineLength * tempOD.width) / modifiedMasterOD.width);
			int reqImageHeight = Math.round((mVLineLength * tempOD.height) / modifiedMasterOD.height);
			// Example: a requested line of 300 where this image's line is 150 on a 600-wide image
			// gives a width of 300 * 600 / 150 = 1200.
			Dimension reqImageSize = new Dimension(Math.round((float)(reqImageWidth) * getTotalImageSize().width / candHLineLength), Math.round((float)(reqImageHeight) * getTotalImageSize().height / candVLineLength));
			Debug.debugOut("reqImageSize: " + reqImageSize);
			boolean compressed;   // for determining the final image to scale
			int imageIndex = CollectionConfiguration.MINIMUM_RESOLUTION;
			int lastCompressedIndex = CollectionConfiguration.MINIMUM_RESOLUTION;
			Dimension finalImageSize = new Dimension();  // this will be the size of the resultant image
			boolean hScaleBlown = false; // true if one of the scales will get blown
			boolean vScaleBlown = false; // true if the other scale will get blown

			// First find the smallest image that satisfies the requested size
			if (isLandscape())
			{
				for (int i = CollectionConfiguration.MINIMUM_RESOLUTION; i < imageFiles.length; i++)
				{
					// Non-SID, non-JP2 files are recorded as lastCompressedIndex; when the match
					// found is SID or JP2, that last other file is used and scaled instead.
					compressed = ((ImageFile)imageFiles[i]).format != 1 && ((ImageFile)imageFiles[i]).format != 13;
					imageIndex = i;

					if (compressed)
					{
						lastCompressedIndex = i;
					}

					// Stop at the smallest resolution wide enough for the requested width
					if (((ImageFile)imageFiles[i]).imageSize.width >= reqImageSize.width)
						break;
				}

				// If the size does not match exactly, compute a new height retaining the aspect ratio.
				// SID and JP2 images are replaced by the last other image.
				if (((ImageFile)imageFiles[imageIndex]).imageSize.width != reqImageSize.width)
				{
					if (((ImageFile)imageFiles[imageIndex]).format == 13)
					{
						imageIndex = lastCompressedIndex;
					}
					else if (((ImageFile)imageFiles[imageIndex]).format == 1)
					{
						imageIndex = lastCompressedIndex;
					}

					finalImageSize.width = reqImageSize.width;
					finalImageSize.height = Math.round((float)((ImageFile)imageFiles[imageIndex]).imageSize.height * finalImageSize.width / ((ImageFile)imageFiles[imageIndex]).imageSize.width);
				}
				else
					finalImageSize = new Dimension(((ImageFile)imageFiles[imageIndex]).imageSize);

				// check if one of the scales will break
				boolean heightBlown = finalImageSize.height != reqImageSize.height;
				hScaleBlown = heightBlown;
			}
			else            // if isLandscape() == false
			{
				for (int i = CollectionConfiguration.MINIMUM_RESOLUTION; i < imageFiles.length; i++)
				{
					compressed = ((ImageFile)imageFiles[i]).format != 1 && ((ImageFile)imageFiles[i]).format != 13;

					imageIndex = i;

					if (compressed)
					{
						lastCompressedIndex = i;
					}

					// Stop at the smallest resolution tall enough for the requested height
					if (((ImageFile)imageFiles[i]).imageSize.height >= reqImageSize.height)
						break;
				}

				// If the size does not match exactly, compute a new width retaining the aspect ratio.
				// SID and JP2 images are replaced by the last other image.
				if (((ImageFile)imageFiles[imageIndex]).imageSize.height != reqImageSize.height)
				{
					if (((ImageFile)imageFiles[imageIndex]).format == 13)
					{
						imageIndex = lastCompressedIndex;
					}
					else if (((ImageFile)imageFiles[imageIndex]).format == 1)
					{
						imageIndex = lastCompressedIndex;
					}

					finalImageSize.height = reqImageSize.height;
					finalImageSize.width = Math.round((float)((ImageFile)imageFiles[imageIndex]).imageSize.width * finalImageSize.height / ((ImageFile)imageFiles[imageIndex]).imageSize.height);
				}
				else
					finalImageSize = new Dimension(((ImageFile)imageFiles[imageIndex]).imageSize);

				// check if one of the scales will break
				boolean widthBlown = finalImageSize.width != reqImageSize.width;
				vScaleBlown = widthBlown;

			} //end calculate final size

			// Check if the final Image size will blow the boundaries of the
			// Maximum scale size
			if (!finalImageSize.equals(getTotalImageSize()))
			{
				// MAXIMUM_SCALE_SIZE bounds the result; past it the user sees a message and the
				// image is left unchanged.
				if (finalImageSize.width > MAXIMUM_SCALE_SIZE.width || finalImageSize.height > MAXIMUM_SCALE_SIZE.height)
				{
					if (InsightConstants.USE_RESOURCE_BUNDLE)
					{
						messageText = null;
						messageStrings = new ResourceBundleString[] {
							new KeyString("T_MEASUREMENT_EXCEED_MAXIMUM")
						};
					}
					else
					{
						messageText = "Measurement dimensions exceed the maximum scale size.";
					}
				}
				else
				{
					Rectangle vp = getViewportRectangle();
					Point newPosition = new Point(vp.x, vp.y);

					// If the new scaled position is greater than the max width or height
					// then set it reset the relative position to the right or bottom border depending
					// on which border the new scale violates
					if ((newPosition.x + vp.width) > finalImageSize.width)
						newPosition.x = finalImageSize.width - vp.width;
					if (newPosition.y + vp.height > finalImageSize.height)
						newPosition.y = finalImageSize.height - vp.height;

					// Correct for moving the position to an invalid negative number
					if (newPosition.x < 0)
						newPosition.x = 0;
					if (newPosition.y < 0)
						newPosition.y = 0;

					setBetweenResolutions(!finalImageSize.equals(((ImageFile)imageFiles[imageIndex]).imageSize));
					setupViewportAndLoad(((ImageFile)imageFiles[imageIndex]), imageIndex, finalImageSize, newPosition);

					if (totalImageSize.width < getWidth()-6 || totalImageSize.height < getHeight()-6)
						shrinkToFit();

					// Log whether one of the scales could not be matched
					if (vScaleBlown && hScaleBlown)
						debugOut("Image " + getImageID() + ": Horizontal and vertical scales blown.");
					else if (vScaleBlown)
						debugOut("Image " + getImageID() + ": Horizontal scale blown.");
					else if (hScaleBlown)
						debugOut("Image " + getImageID() + ": Vertical scale blown.");
				}
			} // end if not entire image
		} // end tempOD.valid
		else
		{
			debugOut("Unable to scale image " + theThumbnail.getImageID() + ", dimension not defined.");
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				messageText = null;
				messageStrings = new ResourceBundleString[] {
					new KeyString("T_UNABLE_TO_SCALE")
				};
			}
			else
			{
				messageText = "Unable to scale. Dimension not defined.";
			}
		}

		// Exactly one of the two message forms is set, matching the resource-bundle setting; when
		// neither is set, nothing is shown.
		if (messageText != null && messageStrings == null)
		{
			showMessage(messageText);
		}
		if (messageText == null && messageStrings != null)
		{
			showMessage(messageStrings);
		}
	}

	/**
	 * Displays a text message on the image. If the text message is null or
	 * empty then the message label is hidden. This method will resize the
	 * parent internal frame if the text message is too large for the current
	 * frame size.
	 */
	public void showMessage(String message)
	{
		if (message != null && message.length() > 0)
		{
			// Set the location
			int borderPadding = 10;

			// Get rid of any old label to prevent possible duplicates
			if(messageLabel != null)
				viewportLayer.remove(messageLabel);

			// Now add the new label.
			messageLabel = new ImageViewerClosure12(this, message, JLabel.CENTER);
			messageLabel.setOpaque(true);
			messageLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			messageLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
			messageLabel.setBorder(new MatteBorder(0,5,0,5,messageLabel.getBackground()));
			messageLabel.setFont(CollectionConfiguration.BUTTON_FONT);
			messageLabel.setSize(messageLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);
			messageLabel.doLayout();

			// Now check if the window needs to be resized
			Dimension size = new Dimension(getSize());
			// The frame grows only as needed to fit the label plus 10 pixels of padding, and stays
			// centred where it was.
			if(messageLabel.getWidth()+ borderPadding > getWidth())
				size.width = messageLabel.getWidth()+ borderPadding;
			if(messageLabel.getHeight()+ borderPadding > getHeight())
				size.height = messageLabel.getHeight()+ borderPadding;

			viewportLayer.add(messageLabel);

			if( ! size.equals(getSize()) )
			{
				// Set the new bounds maintaining the center
				setBounds( getX() + (getWidth() - size.width)/2, getY() + (getHeight() - size.height)/2, size.width, size.height);
			}
			viewportLayer.repaint();
		}
		// if the text is empty then hide the label.
		else
			messageLabel.setVisible(false);
	}

	/**
	 * Displays a text message on the image for display. If the text message is
	 * null then the message label is hidden. This method will resize the parent
	 * internal frame if the text message is too large for the current frame size.
	 */
	public void showMessage(ResourceBundleString[] messageStrings)
	{
		if (messageStrings != null)
		{
			// Set the location
			int borderPadding = 10;

			// Get rid of any old label to prevent possible duplicates
			if (messageLabel != null)
				viewportLayer.remove(messageLabel);

			// Now add the new label.
			messageLabel = new ImageViewerClosure13(this, messageStrings, JLabel.CENTER);

			messageLabel.setOpaque(true);
			messageLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			messageLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
			messageLabel.setBorder(new MatteBorder(0,5,0,5,messageLabel.getBackground()));
			((LocaleAwareJLabel)messageLabel).setFont("D_BUTTON_FONT");
			((LocaleAwareJLabel)messageLabel).setSize(messageLabel.getPreferredSize().width, "D_MENU_HEIGHT");
			messageLabel.doLayout();

			// Now check if the window needs to be resized
			Dimension size = new Dimension(getSize());
			if(messageLabel.getWidth()+ borderPadding > getWidth())
				size.width = messageLabel.getWidth()+ borderPadding;
			if(messageLabel.getHeight()+ borderPadding > getHeight())
				size.height = messageLabel.getHeight()+ borderPadding;

			viewportLayer.add(messageLabel);

			if( ! size.equals(getSize()) )
			{
				// Set the new bounds maintaining the center
				setBounds( getX() + (getWidth() - size.width)/2, getY() + (getHeight() - size.height)/2, size.width, size.height);
			}
			viewportLayer.repaint();
		}
		// if the text is null the hide the label.
		else
			messageLabel.setVisible(false);
	}

	public void removeMessage()
	{
		if (messageLabel != null)
			viewportLayer.remove(messageLabel);
		viewportLayer.repaint();
	}

	//
	// ** Link stuff ** **
	//
	/**
	 * Forces the viewer to download a set of links.
	 */
	public synchronized void installLinks()
	{
		// synchronized because startLoading runs this on its own thread while viewport swaps also
		// call it.
		if( InsightConstants.LINKS_ENABLED )
		{
			if(downloadLinks)
			{
				// Prevent duplicates if frame has been visible/hidden several times
				removeAllLinks();
				Vector linkData = InsightConstants.main.getLinks(this, getImageID());

				for (int i=0; i<linkData.size(); i++)
				{
					Link link = LinkFactory.createLink((LinkData)linkData.elementAt(i), this, getMediaWorkspace(), false );
					if (link != null)
						addLink(link);
					else
						debugOut("ALERT: At installLinks(), LinkFactory returned a null link.");
				}

				// Afterwards the same links are re-attached to whichever viewport is current,
				// without downloading again.
				downloadLinks = false;
			} // end if (downloadLinks)
			else
			{
				for (int i=0; i<theLinks.size(); i++)
				{
					Link link = (Link)theLinks.elementAt(i);
					link.setLocation(this.getTotalImageSize());
					this.theVirtualViewport.addLink(link);
				}

			} // end if-else (downloadLinks)

			// Apply the current link visibility to the installed links.
			setLinksVisible(linksVisible);
			ImageLinkLoadController.loadNextLinks();

			// centers the image and links.
			if(linksVisible)
				this.centerImage();
		}

	}

	/**
	 * Called when this ImageViewer is moved or resized so the links know where to be.
	 */
	public void notifyLinksBoundsAdjusted()
	{
		for (int i=0; i<theLinks.size(); i++)
		{
			Link link = ((Link)theLinks.elementAt(i));
			link.imageViewerBoundsAdjusted(this);
		}
	}

	/**
	 * Returns true if this viewer has any attached links; otherwise, false is returned.
	 */
	public boolean hasLinks()
	{
		return (theLinks.size() > 0);
	}

	/**
	 * Turns the links present and on the view on or off.
	 */
	public void setLinksVisible()
	{
		setLinksVisible(!linksVisible);
	}

	/**
	 * Turns the links present and on the view on or off.
	 */
	public void setLinksVisible(boolean visible)
	{
		if( ! visible )
		{
			// hide
			setLinksVisible(1);
		}
		else
		{
			// show
			setLinksVisible(2);
		}
	}

	/**
	 * Turns the links present and on the view on or off.
	 */
	public void setLinksVisible(int linksState)
	{
		// States 2 and 3 show the links; 3 also activates annotations. Any other value hides them.
		if( linksState == 2 || linksState == 3 )
			linksVisible = true;
		else
			linksVisible = false;

		Link link;
		for (int i=0; i<theLinks.size(); i++)
		{
			link = ((Link)theLinks.elementAt(i));
			link.setVisible(linksVisible);
			if( link instanceof AnnotationLink )
			{
				// annotations are active only in state 3
				if( linksState == 3 )
				{
					((AnnotationLink)link).activate();
				}
				else
				{
					((AnnotationLink)link).deactivate();
				}
			}
		}
	}

	/**
	 * Disables all hot-spot areas on the links.
	 */
	public void linksMoving()
	{
		for (int i=0; i<theLinks.size(); i++)
		{
			((Link)theLinks.elementAt(i)).linkMoving();
		}
	}

	/**
	 * Adds a link to the list of links for this viewer and also makes sure to redraw
	 * the viewer and repaint the new link.
	 */
	public void addLink(Link link)
	{
		// A link already present is only repositioned, so adding it twice does not duplicate it.
		if(theLinks.contains(link))
		{
			link.setLocation(this.getTotalImageSize());
			link.imageViewerBoundsAdjusted(this);
		}
		else
		{
			theLinks.addElement(link);
			link.setLocation(this.getTotalImageSize());

			// this viewport might not be loaded
			if (this.theVirtualViewport != null)
				this.theVirtualViewport.addLink(link);
		}

		theControlPanel.getShowLinksButton().setEnabled(hasLinks());
	}

	/**
	 * Removes a link from the list of links for this viewer.
	 */
	public void removeLink(Link link)
	{
		link.deactivate();
		theLinks.removeElement(link);

		// the viewport might not be loaded
		if (this.theVirtualViewport != null)
			this.theVirtualViewport.removeLink(link);

		theControlPanel.getShowLinksButton().setEnabled(hasLinks());
	}

	/**
	 * Removes all links from the image viewer.
	 */
	public void removeAllLinks()
	{
		// Works on a copy because removeLink changes theLinks during the loop.
		Link[] links = new Link[theLinks.size()];
		theLinks.copyInto(links);

		for (int i = 0; i < links.length; i++)
			removeLink(links[i]);
	}

	/**
	 * Sends the output of this image's links to the indicated
	 * editor window.
	 */
	public void setLinkEditorWindow( LinkEditorWindow ew )
	{
		activeEditorWindow = ew;

		if (activeEditorWindow == null)
			endLinkElection();
	}

	/**
	 * Returns true if there's a LinkEditorWindow for this ImageViewer
	 */
	public boolean hasLinkEditorWindowOpen()
	{
		return (activeEditorWindow != null);
	}

	/**
	 * Prepares links so that the linkEditorWindow can receive selected ImageLink
	 * objects.
	 */
	public void beginLinkElection()
	{
		for (int i = 0; i < theLinks.size(); i++)
			((Link)theLinks.elementAt(i)).waitForElection(activeEditorWindow);
	}

	/**
	 * Ends the election of links for the linkEditorWindow.
	 */
	public void endLinkElection()
	{
		for (int i = 0; i < theLinks.size(); i++)
			((Link)theLinks.elementAt(i)).endElection();
	}

	// ** GUI events ** **

	/**
	 * Handles a mouse press: begins dragging the frame and starts panning or
	 * the zoom box, depending on the selected tool.
	 */
	public void mousePressed(MouseEvent e)
	{
		// do this so the desktopManager knows this is going to happen.
		getDesktopPane().getDesktopManager().beginDraggingFrame(this);

		// Screen-relative and component-relative press positions are both stored; mouseDragged
		// uses them to move the frame and to clamp it.
		Point pt = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
		eventX=e.getX();
		eventY=e.getY();
		parentX = pt.x;
		parentY = pt.y;
		this.startingBounds = this.getBounds();

		// This makes sure we are on top, even if the user is panning/dragging, etc.
		setActive();

		// Remove any labels
		removeMessage();

		// Tool listeners take priority: while any is registered, neither panning nor the zoom box
		// starts.
		if( toolListeners.size() == 0 && theControlPanel.controlPan.isSelected() )
		{
			startPan(e);
		}
		else if( toolListeners.size() == 0 && ! isZooming() && theControlPanel.controlEnlarge.isSelected() )
		{
			viewportLayer.add(zoomBox);
		}
	}

	/**
	 * Starts a directional pan or a drag pan, depending on where the mouse was pressed.
	 */
	public void startPan(MouseEvent e)
	{
		// Calculate the pan direction
		state = calculateDirection(this.viewportHolder.getSize(),new Point(e.getX(),e.getY()));

		// A press in the centre zone becomes a drag pan; in the border zones the timer drives a
		// directional pan.
		if (state == PAN_NONE)
			state = PAN_DRAG;

		// Set icon and add it to the main window
		main.add(theControlPanel.panIcon, JLayeredPane.DRAG_LAYER);
      		updatePanIcon();
		positionPanIcon(e);

		// Retrieve the dragged pan
		if (state != PAN_DRAG)
			ourTimer.restart();
		else
		{
			dragPanX=eventX; dragPanY = eventY;
			// Every format records its start the same way; types other than these four keep the
			// previous drag start.
			if (this.imageTypeViewed == 1)
				initialDragPosition = this.theVirtualViewport.getViewPosition();
			else if (this.imageTypeViewed == 13)
				initialDragPosition = this.theVirtualViewport.getViewPosition();
			else if (this.imageTypeViewed == 2)
				initialDragPosition = this.theVirtualViewport.getViewPosition();
			else if (this.imageTypeViewed == 0)
				initialDragPosition = this.theVirtualViewport.getViewPosition();
		}
	}

	/**
	 * The routine that directly controls the panning
	 */
	public void pan()
	{
		Point newViewPosition;
		if (this.imageTypeViewed == 1)
			newViewPosition = this.theVirtualViewport.getViewPosition();
		else if (this.imageTypeViewed == 13)
			newViewPosition = this.theVirtualViewport.getViewPosition();
		else if (this.imageTypeViewed == 2)
			newViewPosition = this.theVirtualViewport.getViewPosition();
		else if (this.imageTypeViewed == 0)
			newViewPosition = this.theVirtualViewport.getViewPosition();
		else
		{
			debugOut("ImageViewer: pan().  Image type was not matched.");
			newViewPosition = new Point(0,0);
		}

		switch(state)
		{
			case PAN_NONE:
				break;
			case PAN_EAST: newViewPosition = new Point(newViewPosition.x+panSpeed, newViewPosition.y); break;
			case PAN_WEST: newViewPosition = new Point(newViewPosition.x-panSpeed, newViewPosition.y);break;
			case PAN_NORTH: newViewPosition = new Point(newViewPosition.x, newViewPosition.y-panSpeed); break;
			case PAN_SOUTH: newViewPosition = new Point(newViewPosition.x, newViewPosition.y+panSpeed); break;
			case PAN_NE: newViewPosition = new Point(newViewPosition.x+panSpeed, newViewPosition.y-panSpeed); break;
			case PAN_NW: newViewPosition = new Point(newViewPosition.x-panSpeed, newViewPosition.y-panSpeed); break;
			case PAN_SE: newViewPosition = new Point(newViewPosition.x+panSpeed, newViewPosition.y+panSpeed);break;
			case PAN_SW: newViewPosition = new Point(newViewPosition.x-panSpeed, newViewPosition.y+panSpeed); break;
		}

		// Make sure big jumps don't take the view off a side
		if (newViewPosition.x+viewportRectangle.width > this.totalImageSize.width)
			newViewPosition.x = this.totalImageSize.width - viewportRectangle.width;
		if (newViewPosition.y+viewportRectangle.height > this.totalImageSize.height)
			newViewPosition.y = this.totalImageSize.height - viewportRectangle.height;
		if (newViewPosition.x < 0)
			newViewPosition.x = 0;
		if (newViewPosition.y < 0)
			newViewPosition.y = 0;

		// Set the new view rectangle without loading the viewport
		setViewPosition(newViewPosition, false);

		// The timer is not set to repeat; each pan step restarts it, so panning continues until
		// the mouse is released and the timer stopped.
		ourTimer.restart();
	}

	/**
	 * Returns the maximum resolution possible
	 */
	protected int getMaxResolution()
	{
		return imageFiles.length - 1;
	}

	/**
	 * Summary: Called by calculateNewResolution, specifically when the image in a non-proportional state on the screen.
	 * Chooses the appropriate resolution larger than the current one depending on whether the image
	 * can be immediately maximized from the current resolution.  This is to avoid going from fills-screen to less-than-decent.
	 */
	protected int calculateNextResolutionFromMaximizedImage(int currentResolution)
	{
		int destRes = currentResolution;  // default
		if( isBetweenResolutions() )
		{
			// Create an acceleration threshold that is a percentage of the window size.
			float accelRange = .20f;
			int higherDim;
			if( getTotalImageSize().width >= getTotalImageSize().height )
			{
				higherDim = getTotalImageSize().width;
			}
			else
			{
				higherDim = getTotalImageSize().height;
			}

			int resDim;
			if( imageFiles[ currentResolution ].imageSize.width >= imageFiles[ currentResolution ].imageSize.height )
			{
				resDim = imageFiles[ currentResolution ].imageSize.width;
			}
			else
			{
				resDim = imageFiles[ currentResolution ].imageSize.height;
			}
			// Example: a maximized 1000-pixel side against a 1100-pixel resolution gives 0.10, at
			// most 0.20, so the next resolution is chosen and the jump is not too small.
			float percentDiff = ((float)(resDim - higherDim)) / (higherDim);
			if( percentDiff <= accelRange )
			{
				// accelerate, but not beyond the available resolutions
				int resIndex = currentResolution + 1;
				if( resIndex < imageFiles.length && resIndex <= CollectionConfiguration.MAX_VIEWABLE_SIZE )
				{
					destRes = resIndex;
				}
			}
		}
		return destRes;
	}

	/**
	 * Summary: Return an int indicating which resolution should be reached by this
	 * instance of ImageViewer. The result may lie outside the available
	 * resolutions when zoomed in or out completely.
	 */
	protected int calculateNewResolution(int currentResolution)
	{
		int newResolution = currentResolution;
		boolean controlDown = theControlPanel.getMediaWorkspace().isControlKeyDepressed();
		boolean shiftDown = theControlPanel.getMediaWorkspace().isShiftKeyDepressed();

		if( theControlPanel.controlReduce.isSelected() )
		{
			// zoom out
			if( controlDown )
			{
				// ctrl:  minimum size
				newResolution = CollectionConfiguration.MINIMUM_RESOLUTION;
			}
			else if( shiftDown )
			{
				// shift: -= 2
				int newResTemp = newResolution - 2;
				// Shift-zoom falls back to a single step when two would pass the minimum.
				if( newResTemp < CollectionConfiguration.MINIMUM_RESOLUTION )
				{
					newResTemp = newResolution - 1;
				}
				newResolution = newResTemp;
			}
			else
			{
				// normal: -= 1
				--newResolution;
			}
		}
		else if( ! isBetweenResolutions() )
		{
			// zoom in
			if( controlDown )
			{
				// ctrl:  maximize
				newResolution = getMaxResolution();
				// When already at the maximum, the result is pushed past it so zoom() reports that
				// no larger size is available.
				if (newResolution == currentResolution)
					newResolution = currentResolution + 1;
			}
			else if( shiftDown )
			{
				// shift: += 2
				int newResTemp = newResolution + 2;
				if( newResTemp < imageFiles.length && newResTemp <= CollectionConfiguration.MAX_VIEWABLE_SIZE )
				{
					newResolution = newResTemp;
				}
				else
				{
					newResolution = newResolution + 1;
				}
			}
			else
			{
				// normal: += 1
				++newResolution;
			}
		}
		else  // we're BetweenResolutions - aka maximized
		{
			if( controlDown )
			{
				newResolution = getMaxResolution();
				if (newResolution == currentResolution)
					newResolution = currentResolution + 1;
			}
			else
			{
				newResolution = calculateNextResolutionFromMaximizedImage(currentResolution);
				if( shiftDown )
				{
					int newResTemp = newResolution + 1;
					if( newResTemp < imageFiles.length && newResTemp <= CollectionConfiguration.MAX_VIEWABLE_SIZE )
					{
						newResolution = newResTemp;
					}
				}
			}
		}
		return newResolution;
	}

	/**
	 * Summary: Called with a Rectangle describing which current area of the frame
	 * be expanded to the full viewable area of the frame.
	 */
	public void zoom(Rectangle r)
	{
		// Remember the current resolution
		int oldResolution = this.resolution;

		// Determine the new resolution
		int newResolution = calculateNewResolution(this.resolution);

		if( newResolution < CollectionConfiguration.MINIMUM_RESOLUTION )
		{
			if( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				theControlPanel.getStatusBar().flashStatus( new ResourceBundleString[]{ new KeyString("T_CANNOT_ZOOM_OUT") }, CollectionConfiguration.HIGHLIGHT_COLOR);
			}
			else
			{
				theControlPanel.getStatusBar().flashStatus( "Cannot zoom out.  Already viewing smallest size.", CollectionConfiguration.HIGHLIGHT_COLOR );
			}
		}
		else if( newResolution >= imageFiles.length ||
				newResolution > CollectionConfiguration.MAX_VIEWABLE_SIZE  )
		{
			if( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				theControlPanel.getStatusBar().flashStatus( new ResourceBundleString[]{ new KeyString("T_CANNOT_ZOOM_IN") }, CollectionConfiguration.HIGHLIGHT_COLOR);
			}
			else
			{
				theControlPanel.getStatusBar().flashStatus( "Cannot zoom in.  No larger size is available.", CollectionConfiguration.HIGHLIGHT_COLOR);
			}
		}
		else
		{
			// Determine the scale point where the origin of the zoom should occur
			Point zoomPosition = r.getLocation();
			zoomPosition.x += (r.width/2);
			zoomPosition.y += (r.height/2);

			//
			// Search the resolutions for the one whose size best matches
			// the dragged rectangle scaled up to the window
			//

			if(!theControlPanel.controlReduce.isSelected() && r.width > 0 && r.height > 0)
			{
				boolean isWidthDominant = r.width >= r.height;

				int newResDiff = Integer.MAX_VALUE;
				int goodNewRes = newResolution;
				int newRes = newResolution;
				int imageRescaled = 0;

				// Determine which values are used for image dimensions
				if(isWidthDominant)
					imageRescaled = imageFiles[this.resolution].imageSize.width * (getWidth()-6)/r.width;
				else
					imageRescaled = imageFiles[this.resolution].imageSize.height * (getHeight()-6)/r.height;

				// Loop through resolutions and compare
				for(; newRes < imageFiles.length && newRes <= CollectionConfiguration.MAX_VIEWABLE_SIZE; newRes++)
				{
					int dimSize = isWidthDominant ? imageFiles[newRes].imageSize.width : imageFiles[newRes].imageSize.height;
					int currentDiff = Math.abs(dimSize - imageRescaled);

					// The first candidate is always accepted, so goodNewRes is set even when every
					// later difference is larger.
					if(newRes == newResolution || currentDiff < newResDiff)
					{
						newResDiff = currentDiff;
						goodNewRes = newRes;
					}
				}

				newResolution = goodNewRes;
			}

			Point start = SwingUtilities.convertPoint(this.viewportHolder, zoomPosition, this.theVirtualViewport);
			float scaleFactor = this.getRescaler().getScalingFactor();

			// Include existing imageView position.
			Point oldPanel = this.theVirtualViewport.getViewPosition();
			if(this.getRescaler().isDynamicScaling())
			{
				if(getRescaler().heightScaleFactor>getRescaler().widthScaleFactor)
				{
					float pct = getRescaler().heightScaleFactor-getRescaler().widthScaleFactor;
					oldPanel = new Point(oldPanel.x + 12, (int)(oldPanel.y*(1+pct)+12));
				}
				else
				{
					float pct = getRescaler().widthScaleFactor-getRescaler().heightScaleFactor;
					oldPanel = new Point((int)(oldPanel.x*(1+pct)+12), oldPanel.y + 60);
				}
			}

			int newX = start.x + oldPanel.x;
			int newY = start.y + oldPanel.y;

			// allow for the imaging borders
			Rectangle bounds = this.theVirtualViewport.getImageBounds();
			// The image may be centred with margins inside the viewport; the margin is removed so
			// the point is relative to the image.
			if(bounds.x>0)
				newX-=bounds.x;
			if(bounds.y>0)
				newY-=bounds.y;

			// The start point as a fraction of the image
			Dimension curTotalImageSize = totalImageSize.getSize();
			Point start4Starter = new Point();
			start4Starter.x = (int)((((float)newX)/curTotalImageSize.width) * theRescaler.getScalingFactor());
			start4Starter.y = (int)((((float)newY)/curTotalImageSize.height) * theRescaler.getScalingFactor());

			// Get the new image size for the round off error
			int newImageWidth = imageFiles[newResolution].imageSize.width;
			int newImageHeight = imageFiles[newResolution].imageSize.height;
			// The ratio carries the zoom point to the new size; half the view is subtracted so the
			// point ends up centred.
			double ratio = (double)newImageWidth / totalImageSize.width * scaleFactor;
			Point newStart = new Point( (int)(((newX * ratio) / scaleFactor)) - (int)(this.viewportRectangle.width/2 *scaleFactor) ,
									    (int)(((newY * ratio) / scaleFactor)) - (int)(this.viewportRectangle.height/2 * scaleFactor));

			// Adjust down to make sure the zoom box stays inside of the image
			if(newStart.x + viewportRectangle.width > newImageWidth)
				newStart.x = newImageWidth - viewportRectangle.width;
			if(newStart.y + viewportRectangle.height > newImageHeight)
				newStart.y = newImageHeight - viewportRectangle.height;

			// Adjust up to make sure the zoom box stays inside of the image
			if(newStart.x < 0)
				newStart.x = 0;
			if(newStart.y < 0)
				newStart.y = 0;

			this.zoomViewPosition = newStart;

			// Make the zoom
			zoom(newStart, newResolution);

			// Update the zoom view if the image had been changed
			if (zoomLens != null)
			{
				zoomLens.zoom(zoomLens.getVirtualViewport().getViewPosition(), newResolution+1);
				zoomLens.updateZoomView(false, false);
				zoomLens.reloadZoomView();
			} // end if
		} // end if
	} // end zoom

	/**
	 * Zooms to the given resolution at the given view position.  Used both by
	 * external zoom calls and by the zoom after a mouse drag.
	 */
	public void zoom(Point newStartPoint, int newResolution)
	{
		lastImageTypeViewed = imageTypeViewed;

		debugOut("Zoom: old resolution = " + resolution + ", new resolution = " + newResolution);

		if( newResolution < CollectionConfiguration.MINIMUM_RESOLUTION )
		{
			if( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				theControlPanel.getStatusBar().flashStatus( new ResourceBundleString[]{ new KeyString("T_CANNOT_ZOOM_OUT") }, CollectionConfiguration.HIGHLIGHT_COLOR);
			}
			else
			{
				theControlPanel.getStatusBar().flashStatus( "Cannot zoom out.  Already viewing smallest size.", CollectionConfiguration.HIGHLIGHT_COLOR );
			}
			return;
		}
		else if ( newResolution >= imageFiles.length ||
				newResolution > CollectionConfiguration.MAX_VIEWABLE_SIZE )
		{
			if( InsightConstants.USE_RESOURCE_BUNDLE )
			{
				theControlPanel.getStatusBar().flashStatus( new ResourceBundleString[]{ new KeyString("T_CANNOT_ZOOM_IN") }, CollectionConfiguration.HIGHLIGHT_COLOR);
			}
			else
			{
				theControlPanel.getStatusBar().flashStatus( "Cannot zoom in.  No larger size is available.", CollectionConfiguration.HIGHLIGHT_COLOR );
			}
			// An out-of-range request is clamped to the largest viewable file after the warning rather than
			// refused, unlike a zoom past the minimum.
			newResolution = Math.min(imageFiles.length - 1, CollectionConfiguration.MAX_VIEWABLE_SIZE);
		}
		// Set the new image icon
		this.setZooming(true);
		this.setImageState(0);
		this.setupViewportAndLoad(imageFiles[newResolution], newResolution, this.imageFiles[newResolution].imageSize, newStartPoint);

		// Zooming out to an image smaller than the frame shrinks the window around it.
		if (this.totalImageSize.width < this.getWidth() || this.totalImageSize.height < this.getHeight())
		{
			shrinkToFit();
		}
		this.setBetweenResolutions(false);

		if( this instanceof PresentationImageViewer )
			if( ((PresentationImageViewer)this).shouldRecordChanges() )
				((PresentationImageViewer)this).recordProperties();
	}

	/**
	 * Called by JtipImage to put the completed image object back in
	 * the position is belongs in the data structures of this object.
	 * Also tells controlPanel and thumbnailButton to update
	 * loading indicators such as the progressBar.
	 */
	public synchronized void jtipZoomComplete(Image image)
	{
		if ((image != null) && (theNotSoMiniThumbnail == null))
			createLargeThumbnail(image);

		this.setProgressVisible(false);

		// Done zooming, look for another image.
		if (this.isZooming())
			this.setZooming(false);

		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}

	/**
	 * Called by JpegImage to put the completed image object back in
	 * the position is belongs in the data structures of this object.
	 * Also tells controlPanel and thumbnailButton to update
	 * loading indicators such as the progressBar.
	 */
	public synchronized void zoomComplete(Image image)
	{
		synchronized( getLifecycleLock() )
		{
			// Only flush the old image if it is not the thumbnail image
			if (this.theImage != this.theImageThumbnail)
			{
				Image imageToFlush = null;

				if (this.theImage != null)
					imageToFlush = this.theImage.getImage();

				if (imageToFlush != null)
				{
					imageToFlush.flush();
					imageToFlush = null;
					this.theImage = null;
				}
			}

			// Save the new instance of the image
			this.theImage = new ImageIcon(image);

			// Reset status flags and we're done zooming.
			this.setZooming(false);

			// Re-center the image in the frame
			this.centerImage();

			// Now move the thumbnail position based on the view rectangle position
			this.updateThumbnailPosition();

			InsightConstants.main.getMediaWorkspace().loadNextImage();
	    }
	}

	/**
	 * Handles a mouse release: ends panning, passes the point to the tool
	 * listeners or zooms to the dragged region.
	 */
	public void mouseReleased(MouseEvent e)
	{
		// Do this so the desktopManager knows we are finishing that drag
		getDesktopPane().getDesktopManager().endDraggingFrame(this);

		// The pan icon is removed and a single reload is done on release, since panning itself did
		// not reload.
		if ((this.isPanning()) || (this.isDragPan()))
		{
			// Take away the JLabel and stop the timer
			state = NONE;
			ourTimer.stop();
			main.remove(theControlPanel.panIcon);
			main.repaint();
			reload();
			if (zoomLens != null)
				zoomLens.reloadZoomView();
		}

		// Stop the timer and reset the state to new.
		state = NONE;
		ourTimer.stop();

		if( toolListeners.size() > 0 )
		{
			// convert the event to one relitive to the thing that has the mouse listener
			MouseEvent convertedEvent = SwingUtilities.convertMouseEvent(this.viewportHolder, e, theVirtualViewport);
			Point addedpt = new Point(
					this.theVirtualViewport.getViewPosition().x + convertedEvent.getX(),
					this.theVirtualViewport.getViewPosition().y + convertedEvent.getY());
			Rectangle iBnds = theVirtualViewport.getImageBounds();
			// only points inside the image are passed to the tool listeners
			if( iBnds.contains(convertedEvent.getX(), convertedEvent.getY()) )
			{
				if( iBnds.x > 0 )
					addedpt.x -= iBnds.x;
				if( iBnds.y > 0 )
					addedpt.y -= iBnds.y;

				for( int i=0; i<toolListeners.size(); ++i )
				{
					((MediaViewerToolListener)toolListeners.elementAt(i)).mousePressedOnMedia(addedpt, this);
				}
			}
			else
			{
				debugOut("Invalid image point selected: " + addedpt);
			}
		}
		else
		{
			// Zoom to drag region.
			if (!isZooming() && (theControlPanel.controlEnlarge.isSelected()||theControlPanel.controlReduce.isSelected()))
			{
				// remove the zoomBox and then get its bounds
				viewportLayer.remove(zoomBox);
				viewportLayer.repaint();


				Rectangle zoomRectangle = SwingUtilities.convertRectangle(viewportLayer, zoomBox.getBounds(), this.viewportHolder);

				// if the user did not drag the rectangle, but only dragged it some small noise amount, then
				// just assume that they meant a plain zoom.
				if( zoomBox.getWidth() < MINIMUM_DRAG_ZOOM || zoomBox.getHeight() < MINIMUM_DRAG_ZOOM )
				{
					zoomRectangle.setSize(new Dimension(0,0));
				}

				// Now zoom onto the rectangles bounds
				zoom(zoomRectangle);

				if( this instanceof PresentationImageViewer )
				{
					// just kick the frame and it will redraw at its new size.
					this.setViewPosition( this.theVirtualViewport.getViewPosition(), false );
					this.resetRescaler();
				}
			}
			else
			{
				// Reload the MPD
				if(zoomLens != null && !zoomLens.isPositionedOffEdge())
					zoomLens.reloadZoomView();

				// update links on MACs
				if (InsightConstants.EXECUTING_ON_MAC_OS_X)
					Repainter.repaintImmediately();
			}
		}
	}

	/**
	 * If any sizing or moving takes place on this frame, then re-adjust the size
	 * and location of the MPD if currently in use.
	 */
	public void reshape( int x, int y, int w, int h )
	{
		super.reshape(x, y, w, h);
		if (zoomLens != null)
			zoomLens.updateZoomView( true, false /* do not load high res display */ );
	}

	/**
	 * Handles a mouse drag: pans, drag-pans or moves the window, depending on
	 * the current state and tool.
	 */
	public void mouseDragged(MouseEvent e)
	{
		// One drag event is skipped when IGNORE_NEXT_MOUSE_DRAG is set, and the flag is then
		// cleared.
		if( ! IGNORE_NEXT_MOUSE_DRAG )
		{
			if ((this.isPanning()))
			{
				// Calculate what direction the mouse is pointing.
				int newState = calculateDirection(this.viewportHolder.getSize(),new Point(e.getX(),e.getY()));

				// Change the status if the direction has changed.
				if (newState!=state)
				{
					state = newState;
					updatePanIcon();
				}

				// Position the icon in place.
				positionPanIcon(e);

				// Update the MPD zoom view
				if (zoomLens != null)
					zoomLens.updateZoomView( true, false /* do not load high res display */ );
			}
			else if (this.isDragPan())
			{
				// Position the icon in place.
				positionPanIcon(e);

				// Example: with a coefficient of 2, dragging the mouse 10 pixels left moves the
				// view 20 pixels right of where the drag began.
				Point newViewPoint = new Point(initialDragPosition.x + (dragPanX-e.getX()) * CollectionConfiguration.DRAG_SPEED_COEFFICIENT, initialDragPosition.y + (dragPanY-e.getY()) * CollectionConfiguration.DRAG_SPEED_COEFFICIENT);

				// Make sure big jumps don't take the view off a side
				if (newViewPoint.x + viewportRectangle.width > this.totalImageSize.width)
					newViewPoint.x = this.totalImageSize.width - viewportRectangle.width;
				if (newViewPoint.y + viewportRectangle.height > this.totalImageSize.height)
					newViewPoint.y = this.totalImageSize.height - viewportRectangle.height;
				if (newViewPoint.x < 0)
					newViewPoint.x = 0;
				if (newViewPoint.y < 0)
					newViewPoint.y = 0;

				// Find the difference
				int dx = getVirtualViewport().getViewPosition().x - newViewPoint.x;
				int dy = getVirtualViewport().getViewPosition().y - newViewPoint.y;

				setViewPosition(newViewPoint, false);    // false = do not reload image data

				if(zoomLens != null)
            	{
					if (!zoomLens.isPositionedOffEdge())
						zoomLens.adjustLocationIfNeeded(dx,dy);
				    zoomLens.updateZoomView( false, false /* do not load high res display */ );
			    }
			} // end if-else isDragPan()
			else if (theControlPanel.controlArrow.isSelected())
			{
				// Drag the window
				Point adjustedPt = SwingUtilities.convertPoint(((Component)e.getSource()), e.getX(), e.getY(), null);

				Insets insets = getInsets();
				Component parent = this.getParent();
				Dimension parentSize = parent.getSize();
				int areaW = parentSize.width;
				int areaH = parentSize.height;
				int tX = this.startingBounds.x - (parentX- adjustedPt.x);
				int tY = this.startingBounds.y - (parentY- adjustedPt.y);

				// Clamps the frame so the point that was pressed stays within the desktop, keeping
				// the window reachable.
				if( tX+insets.left <= -eventX )
				{
					tX = -eventX-insets.left;
				}
				if( tY+insets.top <= -eventY )
				{
					tY = -eventY-insets.top;
				}
				if( tX+eventX+insets.right > areaW )
				{
					tX = areaW-eventX-insets.right;
				}
				if( tY+eventY+insets.bottom > areaH )
				{
					tY = areaH-eventY-insets.bottom;
				}

				int dx = tX - this.getLocation().x;
				int dy = tY - this.getLocation().y;

				getDesktopPane().getDesktopManager().dragFrame(this, tX, tY);

				if(zoomLens != null && !zoomLens.isPositionedOffEdge())
				{
					zoomLens.adjustLocationIfNeeded(dx,dy);
					zoomLens.updateZoomView( false, false );
				}
				if (InsightConstants.EXECUTING_ON_MAC_OS_X)
					Repainter.repaintImmediately();
			}
		}
		else
		{
			IGNORE_NEXT_MOUSE_DRAG = false;
		}
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/*********
	* ** Dynamic scaling stuff ** **
	*********/

	/**
	 * Sets the rescaler of this ImageViewer; the viewport is given the default rescaler.
	 */
	protected void setRescaler(ImageRescaler rescaler)
	{
		theRescaler = rescaler;
		if (theVirtualViewport != null)
			theVirtualViewport.setRescaler(ImageRescaler.DEFAULT_RESCALER);
	}

	/**
	 * Resets the image rescaler back to the default scaler.
	 */
	public void resetRescaler()
	{
		setRescaler(ImageRescaler.DEFAULT_RESCALER);
	}

	/**
	 * Returns the rescaler responsible for putting this frame into its current size.
	 */
	public ImageRescaler getRescaler()
	{
		return theRescaler;
	}

	/**
	 * Returns true if the font scaling factor is below 1.
	 */
	public boolean isDynamicallyScalingFonts()
	{
		return fontScaleFactor < 1.0f;
	}

	/**
	 * Sets the fontScale factor by which this viewer's fonts will be scaled.
	 */
	protected void setFontScalingFactor(float scalingFactor)
	{
		fontScaleFactor = scalingFactor;
	}

	/**
	 * Returns the fontScaleFactor for this ImageViewer.
	 */
	public float getFontScalingFactor()
	{
		return fontScaleFactor;
	}

	/********************
	 * Debug method.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	/********************
	 * Debug method.
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("ImageViewer: " + s, level);
	}
}
