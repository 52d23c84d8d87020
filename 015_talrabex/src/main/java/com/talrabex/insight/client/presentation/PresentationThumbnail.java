package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.GrayscaleFilter;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.media.ImageChangeListener;
import com.talrabex.insight.client.media.ImageChanger;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.MediaViewerListener;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * A thumbnail of a slide image in a PresentationViewer.
 */

public class PresentationThumbnail extends Thumbnail
	implements MouseListener, MouseMotionListener, ImageChangeListener, MediaViewerListener
{
	// Constant(s) ********************************************************************************

	public static final Color HOVER_COLOR = new Color( 190, 190, 255 );
	public static final Color DISABLED_COLOR = new Color( 192, 0, 0 );
	public static final Color STARTER_COLOR = new Color( 16, 16, 241 );

	public static final Border HOVER_BORDER = new MatteBorder( 1, 1, 1, 1, HOVER_COLOR );

	public static final Border DISABLED_BORDER = new MatteBorder( 1, 1, 1, 1, DISABLED_COLOR );

	public static final Border LINKED_BORDER = new MatteBorder( 1, 1, 1, 1, HOVER_COLOR );

	public static final Border STARTER_BORDER = new MatteBorder( 1, 1, 1, 1, STARTER_COLOR );

	public static final Border BLACK_BORDER = new MatteBorder( 1, 1, 1, 1, HOVER_COLOR );

	public static final Border VIEW_BORDER = new CompoundBorder(
			new MatteBorder( 1, 1, 1, 1, Color.white ), new MatteBorder( 1, 1, 1, 1, Color.black ) );


	// Data member(s) *****************************************************************************

	/**
	 * The label containing the thumbnail image.
	 */
	protected JLabel thumbnail;

	/**
	 * The label showing the position of this slide among the enabled slides.
	 */
	protected JLabel positionIndicator;

	/**
	 * The slide to which this thumbnail corresponds.
	 */
	protected ImageSeriesSlide slide;

	/**
	 * Whether this thumbnail is currently selected by the user.
	 */
	protected boolean selected = false;

	/**
	 * A reference to the PresentationViewer this thumbnail is in.
	 */
	protected PresentationViewer parentViewer;

	/**
	 * The live ImageUpdater that's loading this thumb.
	 */
	protected ImageUpdater imageUpdater = null;

	/**
	 * Whether this thumbnail has had its loading started.
	 */
	protected boolean startedLoading = false;

	/**
	 * The original (enabled) image of the thumbnail.
	 */
	protected Image standardImage = null;

	/**
	 * The icon which wraps the above image object.
	 */
	protected ImageIcon standardImageIcon = null;

	/**
	 * The disabled (grayscale) version of the standard image.
	 */
	protected Image disabledImage = null;

	/**
	 * The ImageInGroup for the thumb image.
	 */
	protected ImageInGroup imageDetails = null;

	/**
	 * Width/height of the loaded thumbnail image.
	 */
	protected Dimension thumbnailSize;
	/**
	 * Width/height of this component.
	 */
	protected Dimension ourSize;
	/**
	 * Holder for the white view-indicator border.
	 */
	protected JPanel borderHolder = new JPanel();
	/**
	 * The white border (view-indicator) part.
	 */
	protected JLabel whiteBorder = new JLabel();

	/**
	 * Top left coordinates of the actual thumbnail image relative to the thumbnail
	 * (to which we then add and subtract the whiteBorder dimensions).
	 */
	protected int thumbLeft, thumbTop;

	/**
	 * url string of the thumbnail image, taken from the image details.
	 */
	protected String thumbnailURL = null;

	/**
	 * corresponds to the image format of the thumbnail
	 */
	protected int thumbnailFormat = 0;

	/**
	 * Indicates that the loading for this thumbnail has been cancelled
	 */
	protected boolean cancelLoading = false;

	/**
	 * Whether this thumbnail is differently drawn by virtue of being linked.
	 */
	protected boolean partOfLinkedSeries = false;


	// Constructor(s) *****************************************************************************

	/**
	 * Builds the thumbnail; the image details, if given, supply the thumbnail URL and format.
	 */
	public PresentationThumbnail( PresentationViewer parentViewer, ImageSeriesSlide slide, ImageIcon image, ImageInGroup imageDetails ) {

		super( new String[] { new LocaleAwareJLabel( new KeyString( "T_PRESENTATION_IMAGE" )).getText() } );

		this.parentViewer = parentViewer;
		this.slide = slide;
		this.imageDetails = imageDetails;

		// The viewer's thumbnail size is used as an index into imageFiles, so the URL and format
		// are only taken when that entry exists; otherwise thumbnailURL stays null and
		// startLoading decides from thumbnailFormat alone.
		if ( imageDetails != null && imageDetails.imageFiles != null && parentViewer.getThumbnailSize() < imageDetails.imageFiles.size() ) {
			ImageFile currFile = (ImageFile)imageDetails.imageFiles.elementAt( parentViewer.getThumbnailSize() );
			thumbnailURL = currFile.URL;
			thumbnailFormat = currFile.format;
		}

		setOpaque( false );
		setLayout( null );

		setBorder( GroupThumbnail.UNSELECTED_BORDER );
		setBackground( CollectionConfiguration.WINDOW_BACKGROUND );

		thumbnail = new JLabel( image );
		// The same size index selects the label's dimensions from InsightConstants.SIZES, so it
		// must be a valid index there as well.
		thumbnail.setPreferredSize( InsightConstants.SIZES[ parentViewer.getThumbnailSize() ] );
		thumbnail.setMinimumSize( InsightConstants.SIZES[ parentViewer.getThumbnailSize() ]);

		positionIndicator = new JLabel( "1" );
		positionIndicator.setFont( CollectionConfiguration.SMALL_FONT );
		positionIndicator.setForeground( CollectionConfiguration.TEXT_COLOR );
		positionIndicator.setBackground( CollectionConfiguration.WINDOW_BACKGROUND );
		positionIndicator.setOpaque( true );
		positionIndicator.setHorizontalAlignment( SwingConstants.CENTER );
		positionIndicator.setBorder( BLACK_BORDER );

		borderHolder.setLayout( null );
		borderHolder.setOpaque( false );

		whiteBorder.setOpaque( false );
		whiteBorder.setBorder( VIEW_BORDER );

		borderHolder.add( whiteBorder );

		// The order of adding matters with a null layout, because Swing paints later children
		// beneath earlier ones. The position indicator and the view border therefore draw on top
		// of the image.
		add( positionIndicator );
		add( borderHolder );
		add( thumbnail );

		Dimension iconSize = thumbnail.getPreferredSize();
		// Two pixels are added to leave room for the one-pixel border on each side, so a 96x72
		// icon gives a 98x74 component.
		ourSize = new Dimension(
								iconSize.width + 2,
								iconSize.height + 2
							   );

		setPreferredSize( ourSize );
		setSize( ourSize );

		// This runs after setSize so that doLayout reads the final bounds.
		doLayout();

		//add mouse listeners to the thumbnail
		thumbnail.addMouseListener( this );
		// The parent viewer receives the same mouse events as this thumbnail; flushListeners
		// removes all four registrations again.
		thumbnail.addMouseMotionListener (this.parentViewer );
		thumbnail.addMouseListener (this.parentViewer );
		thumbnail.addMouseMotionListener( this );

		selected = false;
		// When the slide is disabled this draws the disabled border, not the unselected one.
		drawSelected( false, false );

	}


	// Public method(s) ***************************************************************************

	public Dimension getPreferredSize() {

		return ourSize;

	}


	public Dimension getMinimumSize() {

		return ourSize;

	}

	public void doLayout() {
		// The image label fills the whole component. The position indicator is placed two pixels
		// in from the bottom-left corner.
		Rectangle bounds = getBounds();

		thumbnail.setBounds( 0 , 0, bounds.width, bounds.height );

		if ( isEnabled() ) {

			Vector slides = parentViewer.getPresentation().enabledSlides();

			// The number shown is the slide's 1-based position among the enabled slides. A slide
			// missing from that list gives indexOf -1 and shows "0".
			positionIndicator.setText( "" + ( slides.indexOf( getSlide() ) + 1 ) );
			Dimension pref = positionIndicator.getPreferredSize();
			positionIndicator.setSize( new Dimension( pref.width + 2, pref.height + 1 ) );
			positionIndicator.setLocation( 2, bounds.height - positionIndicator.getHeight() - 2 );
		}
		else {
			// Disabled slides hide the indicator by giving it zero size.
			positionIndicator.setBounds( 0, 0, 0, 0 );
		}

	}

	/**
	 * Answers the MediaViewerListener interface.
	 */
	public void mediaViewerClosing( MediaViewer viewer ) {
		// Removing this listener when the viewer closes keeps the viewer from holding a reference
		// to this thumbnail.
		viewer.removeMediaViewerListener( this );
	}

	/**
	 * Answers the MediaViewerListener interface.
	 */
	public void resolutionChanged( MediaViewer viewer ) {}

	/**
	 * Answers the MediaViewerListener interface.
	 */
	public void setMediaView( MediaViewer viewer ) {
		updateMediaView( viewer );
	}

	/**
	 * Answers the MediaViewerListener interface.
	 */
	public void updateMediaView( MediaViewer viewer ) {

		Rectangle viewportRect = viewer.getViewportRectangle();

		updateWhiteBorder( viewer.getTotalImageSize(), viewportRect );
	}

	protected void updateWhiteBorderFromSlide() {

		Point topLeftCorner = slide.getViewportPosition();
		Rectangle rectR = slide.getWindowRectangle();
		Dimension rectD = slide.getTotalSize();
		// The window rectangle is stored in slide units and converted to screen pixels against the
		// desktop size. Six pixels are then taken off the width and height.
		Dimension d = parentViewer.getPresentation().getMediaWorkspace().getDesktop().getSize();

		// If any slide view value is missing, nothing is changed and the border keeps its previous
		// bounds.
		if ( topLeftCorner != null && rectR != null && rectD != null ) {

			updateWhiteBorder(
				rectD,
				new Rectangle(
					topLeftCorner.x,
					topLeftCorner.y,
					PresentationImageViewer.translateToScreen( rectR.width, d.width ) - 6,
					PresentationImageViewer.translateToScreen( rectR.height, d.height ) - 6
				)
			);

		}

	}

	/**
	 * Visual representation of where the viewed area is relative to the whole image,
	 * scaled down to the thumbnail.
	 *
	 * The thumbnailSize is the size of the loaded thumbnail image and is set
	 * once the image has been loaded.
	 *
	 * @param rectD is the full (totalDimension) of the image source
	 * @param rectR is the viewed rectangle in source-image scale
	 */
	protected void updateWhiteBorder( Dimension rectD, Rectangle rectR ) {

		// only proceed with valid items
		if ( thumbnailSize == null || rectD.width <= 0 || rectD.height <= 0 ) {

			// Before an image has loaded, or when the total size is zero, the view border is
			// hidden. This also prevents division by zero below.
			whiteBorder.setBounds( 0, 0, 0, 0 );
			return;

		}

		// reset on the holder panel
		borderHolder.setBounds( thumbLeft, thumbTop, thumbnailSize.width, thumbnailSize.height );

		// initially position and size beyond the thumbnail image
		int left = -2;
		int top = -2;
		// Four pixels are added because the border starts at -2, so it surrounds the whole image
		// with two pixels to spare on each side.
		int width = thumbnailSize.width + 4;
		int height = thumbnailSize.height + 4;

		// initially determine horizontal and vert. position as ratio of position
		if ( rectD.width > thumbnailSize.width ) {

			// Source coordinates are scaled to thumbnail pixels. For example, with a
			// 1000-pixel-wide source and a 100-pixel thumbnail, x=250 and width=333 give left=25
			// and width=33, rounded up to 34.
			left = ( rectR.x * thumbnailSize.width ) / rectD.width;
			width = ( rectR.width * thumbnailSize.width ) / rectD.width;

			// A remainder rounds the width up, so the border never comes out narrower than the
			// scaled view.
			if ( ( rectR.width * thumbnailSize.width ) % rectD.width != 0 )
				width++;

		}

		// When the source is no larger than the thumbnail along an axis, the border keeps its
		// full-surround defaults for that axis.
		if ( rectD.height > thumbnailSize.height ) {

			top = ( rectR.y * thumbnailSize.height ) / rectD.height;
			height = ( rectR.height * thumbnailSize.height ) / rectD.height;

			if ( ( rectR.height * thumbnailSize.height ) % rectD.height != 0 )
				height++;

		}

		//surround the whole thumbnail if the whole image is shown
		//in the respective directions
		if ( rectR.width >= rectD.width ) {
			// A view that shows the whole image along an axis always surrounds the thumbnail
			// fully, whatever the ratio calculation produced.
			left = -2;
			width = thumbnailSize.width + 4;
		}

		if ( rectR.height >= rectD.height ) {
			top = -2;
			height = thumbnailSize.height + 4;
		}

		//finally draw the border
		whiteBorder.setBounds( left, top, width, height );

	}

	/**
	 * This constructor builds a thumbnail without image details, so thumbnailURL stays null and no
	 * file-based load can happen.
	 */
	public PresentationThumbnail( PresentationViewer parentViewer, ImageSeriesSlide slide, ImageIcon image ) {
		this( parentViewer, slide, image, null );
	}


	public long getObjectID() {
		return slide.getObjectID();
	}

	public long getImageID() {
		return slide.getImageID();
	}

	public int getMediaType() {
		// This always reports media type 1; the thumbnail is never multiview or multipage.
		return 1;
	}

	public boolean isMultiview() {
		return false;
	}

	public boolean isMultipage() {
		return false;
	}

	public String getInstitutionID() {
		return slide.getInstitutionID();
	}

	public String getCollectionID() {
		return slide.getCollectionID();
	}

	public String getVCID() {
		return slide.getVCID();
	}

	public String toKeyString() {
		return CollectionKeyWrapper.toKeyString( this );
	}


	public Image getImageObject() {
		return standardImage;
	}

	public ImageSeriesSlide getSlide() {
		return slide;
	}

	public ImageInGroup getImageDetails() {
		return imageDetails;
	}


	public ImageIcon getThumbnailImage() {
		return (ImageIcon)thumbnail.getIcon();
	}

	/**
	 * Clears otherwise looped-back listeners.
	 */
	public void flushListeners() {

		thumbnail.removeMouseListener( this );
		thumbnail.removeMouseMotionListener( this );
		thumbnail.removeMouseMotionListener( parentViewer );
		thumbnail.removeMouseListener( parentViewer );

	}

	public boolean isLoadStarted() {
		return startedLoading;
	}

	public boolean isUnique() {

		Vector images = parentViewer.getImagesInGroup();

		for ( int i = 0; i < images.size(); i++ ) {

			// Every element of getImagesInGroup must be a PresentationThumbnail, or this cast
			// throws.
			ImageSeriesSlide currSlide = ( (PresentationThumbnail)images.elementAt( i ) ).getSlide();

			// A slide is not unique when another slide object refers to the same object and image
			// IDs and the same institution and collection. The ID strings are compared ignoring
			// case.
			if ( currSlide != slide )
				if ( currSlide.getObjectID() == slide.getObjectID() &&
						currSlide.getImageID() == slide.getImageID() &&
						currSlide.getInstitutionID().equalsIgnoreCase( slide.getInstitutionID() ) &&
						currSlide.getCollectionID().equalsIgnoreCase( slide.getCollectionID() ) )

					return false;

		}

		return true;
	}

	/**
	 * Called by the parent window as necessary (not necessarily when it's visible).
	 */
	public void startLoading() {

		// Loading starts at most once, because startedLoading is set before any attempt and stays
		// set even if the attempt fails.
		if ( !isLoadStarted() && !cancelLoading ) {

			startedLoading = true;

			if ( thumbnailURL != null && thumbnailURL.length() > 0 ) {

				try {

					imageUpdater = new ImageUpdater( thumbnail, InsightUtilities.getUrl( thumbnailURL ), parentViewer, this );
					imageUpdater.setImageUpdateListener( this );

				}
				catch ( Exception e ) {

					debugOut( "Exception in startLoading(), " + thumbnailURL + ":\n" + InsightUtilities.getStackTrace( e ) );

				}

			}
			else if ( thumbnailFormat == 2 )
			{
				// With no URL and a format of 2, the image is loaded through JtipImageUpdater at
				// SIZES[0]'s width.
				imageUpdater = new JtipImageUpdater(
						thumbnail, getImageID(), this,
						0,
						parentViewer, InsightConstants.SIZES[ 0 ].width );

				imageUpdater.setImageUpdateListener( this );

			}
			else {
				debugOut( "Image-to-load was empty." );
			}

		}
		else if ( cancelLoading ) {
			startedLoading = true;
			setEnabled( slide.isEnabled() );
			thumbnailSize = new Dimension( thumbnail.getIcon().getIconWidth(), thumbnail.getIcon().getIconHeight() );
			// Centring the image in the component, a 98-pixel width holding an 80-pixel image
			// gives thumbLeft = 49 - 40 = 9.
			thumbLeft = ( ourSize.width / 2 ) - ( thumbnailSize.width / 2 );
			thumbTop = ( ourSize.height / 2 ) - ( thumbnailSize.height / 2 );
			updateWhiteBorderFromSlide();
		}
	}

	public void stopLoading() {

		// Marking loading as started also prevents a later startLoading call from restarting the
		// load.
		startedLoading = true;

		if ( imageUpdater != null ) {
			imageUpdater.setStillNeeded( false );
		}

	}

	public void select( boolean newVal ) {

		selected = newVal;

		// A hidden thumbnail only records the selection; its border is redrawn later.
		if ( isVisible() ) {
			drawSelected( selected, false );
		}

	}

	public boolean isSelected() {
		return selected;
	}

	public void drawSelected( boolean drawAsSelected, boolean repaintNow ) {

		if ( drawAsSelected ) {
			setBorder( GroupThumbnail.SELECTED_BORDER );
		}
		else {

			// Unselected borders have a precedence: disabled first, then linked, then the plain
			// unselected border.
			if ( !slide.isEnabled() ) {
				setBorder( DISABLED_BORDER );
			}
			else if ( partOfLinkedSeries ) {
				setBorder( LINKED_BORDER );
			}
			else {
				setBorder( GroupThumbnail.UNSELECTED_BORDER );
			}

		}

		if ( repaintNow ) {

			repaint();

			try {
				// Dirty regions are painted straight away for immediate feedback. If that throws,
				// a normal queued repaint is requested instead.
				RepaintManager.currentManager( this ).paintDirtyRegions();
			} catch ( Exception ex ) {
				repaint();
			}

		}

	}

	protected void drawHover( boolean hovering ) {

		if ( hovering )
			setBorder( HOVER_BORDER );

		else
			drawSelected( isSelected(), false );

	}

	/**
	 * Method to draw the thumbnail differently if it has been selected as part of a "linked series".
	 */
	public void drawLinked( boolean partOfLinkedSeries ) {
		this.partOfLinkedSeries = partOfLinkedSeries;

		if ( this.partOfLinkedSeries ) {
			positionIndicator.setForeground( CollectionConfiguration.WINDOW_BACKGROUND );
			positionIndicator.setBackground( HOVER_COLOR );
		}
		else {
			positionIndicator.setForeground( CollectionConfiguration.TEXT_COLOR );
			positionIndicator.setBackground( CollectionConfiguration.WINDOW_BACKGROUND );
		}

		drawSelected( isSelected(), true );
	}


	/////////////////////////////////////////////////////////////
	////// ImageChangeListener and the enabled/disabled bit //////
	/////////////////////////////////////////////////////////////

	public void imageChangeFinished( ImageChanger adapter ) {

		setEnabled( slide.isEnabled() );
		Image newImage = adapter.getResultingImage();

		// The loaded image's size sets where the view border goes and how it is scaled.
		thumbnailSize = new Dimension( newImage.getWidth( null ), newImage.getHeight( null ) );
		thumbLeft = ( ourSize.width / 2 ) - ( thumbnailSize.width / 2 );
		thumbTop = ( ourSize.height / 2 ) - ( thumbnailSize.height / 2 );
		updateWhiteBorderFromSlide();

		parentViewer.imageUpdated();

	}

	public void imageChangeFailed( ImageChanger adapter ) {

		parentViewer.imageUpdated( false );

	}

	public boolean isEnabled() {
		// The enabled state lives on the slide, not on the Swing component, so the slide is the
		// only source of truth for it.
		return slide.isEnabled();
	}

	public boolean isLinked() {
		return slide.isLinked();
	}

	public boolean isLoadingCancelled() {
		return cancelLoading;
	}

	public void setCancelLoad( boolean value ) {
		cancelLoading = value;
	}


	/**
	 * increment the number of other slides that are linked to this one.
	 */
	public void incLinkCount() {
		slide.incLinkCount();
	}

	/**
	 * decrement the number of other slides that are linked to this one.
	 */
	public void decLinkCount() {
		slide.decLinkCount();
	}

	/**
	 * set the number of other slides that are linked to this one.
	 */
	public void setLinkCount( int count ) {
		slide.setLinkCount( count );
	}

	/**
	 * get the number of other slides that are linked to this one.
	 */
	public int getLinkCount() {
		return slide.getLinkCount();
	}

	public void setEnabled( boolean enabled ) {

		slide.setEnabled( enabled );
		ImageIcon icon = (ImageIcon)thumbnail.getIcon();

		//keep an original color so we can change back when we enable
		if ( standardImage == null ) {
			standardImage = icon.getImage();
		}

		if ( standardImage != null ) {

			if ( enabled ) {

				icon.setImage( standardImage );
				drawSelected( isSelected(), true );

			}
			else {

				if ( disabledImage == null ) {

					GrayscaleFilter filter = new GrayscaleFilter();
					disabledImage = Toolkit.getDefaultToolkit().createImage( new FilteredImageSource( standardImage.getSource(), filter ) );

				}

				icon.setImage( disabledImage );
				drawSelected( isSelected(), true );

			}

		}

		// The link series status is refreshed even when no image is present yet.
		parentViewer.refreshLinkSeriesStatus( this );

	}


	// MouseListener interface implementation

	/**
	 * MouseListener interface implementation for listening to mouse events on this thumbnail.
	 */
	public void mouseEntered( MouseEvent e ) {
	}

	public void mouseExited( MouseEvent e ) {
	}

	public void mouseClicked( MouseEvent e ) {
	}

	public void mousePressed( MouseEvent e ) {

		// A double click, or shift-click on Macintosh, selects the thumbnail and moves the
		// presentation to it, but only for enabled slides. A single press only selects, and only
		// if the thumbnail is not already selected.
		if ( e.getClickCount() == 2 || ( InsightConstants.EXECUTING_ON_MACINTOSH && e.isShiftDown() ) ) {

			selected = true;
			drawSelected( true, true );
			parentViewer.thumbnailSelected( this );
			if ( isEnabled() ) {
				parentViewer.getPresentation().moveTo( this );
			}

		}
		else {

			if ( !selected ) {

				selected = true;
				drawSelected( true, true );
				parentViewer.thumbnailSelected( this );

			}

		}

	}

	public void mouseReleased( MouseEvent e ) {
	}

	public void mouseDragged( MouseEvent e ) {
	}

	public void mouseMoved( MouseEvent e ) {
	}


	public static void debugOut( String s ) {
		debugOut( s, 2 );
	}

	public static void debugOut( String s, int debugLevel ) {
		Debug.debugOut( "PresentationThumbnail: " + s, debugLevel );
	}

}
