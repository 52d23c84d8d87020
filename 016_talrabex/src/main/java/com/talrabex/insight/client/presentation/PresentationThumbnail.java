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
import java.awt.image.ImageFilter;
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
 * This is a display panel for a Presentation thumbnail. Handles all visual behaviour of each
 * thumbnail. Usually these are contained in a PresentationViewer to form a contact sheet display
 * of Thumbnails.
 *
 * @see PresentationViewer
 */
public class PresentationThumbnail extends Thumbnail implements MouseListener, MouseMotionListener,
																ImageChangeListener, MediaViewerListener
{
	/**
	 * The things needed for the thumbnail to be both displayed and draggable.
	 */
	protected JLabel thumbnail, positionIndicator;
	protected ImageSeriesSlide slide;
	protected boolean selected = false;
	protected PresentationViewer parentViewer;
	protected ImageUpdater imageUpdater = null;
	protected boolean startedLoading = false;
	protected Image standardImage = null;
	protected ImageIcon standardImageIcon = null;
	protected Image disabledImage = null;
	protected ImageInGroup imageDetails = null;

	protected Dimension thumbnailSize;
	protected Dimension ourSize;
	protected JPanel borderHolder = new JPanel();
	protected JLabel whiteBorder = new JLabel();
	protected int thumbLeft;
	protected int thumbTop;
	protected String thumbnailURL = null;
	protected int thumbnailFormat = 0;

	/**
	 * Indicates the parent PresentationViewer has asked that the image load of the thumbnail
	 * be cancelled
	 *
	 */
	protected boolean cancelLoading = false;

	protected boolean partOfLinkedSeries = false;

	public static final Color HOVER_COLOR = new Color(190, 190, 255);
	public static final Color DISABLED_COLOR = new Color(192,0,0);
	public static final Color STARTER_COLOR = new Color(16,16,241);

	/**
	 * Default and colored line border types, for the various possible status that this
	 * thumbnail may represent.
	 */
	public static final Border HOVER_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);
	public static final Border DISABLED_BORDER = new MatteBorder(1,1,1,1, DISABLED_COLOR);
	public static final Border LINKED_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);
	public static final Border STARTER_BORDER = new MatteBorder(1,1,1,1, STARTER_COLOR);
	public static final Border BLACK_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);

	public static final Border VIEW_BORDER = new CompoundBorder( new MatteBorder(1,1,1,1, Color.white), new MatteBorder(1,1,1,1, Color.black));


	/**
	 * The constructor for this PresentationThumbnail.
	 *
	 * @param iss - the ImageSeriesSlide object that this PresentationThumbnail displays
	 * @param initialThumbnail - the thumbnail image that should be displayed while the
	 * 							 real thumbnail is still being loaded
	 *
	 */
	public PresentationThumbnail(PresentationViewer viewer, ImageSeriesSlide iss, ImageIcon initialThumbnail)
	{
		this(viewer, iss, initialThumbnail, null);
	}

	/**
	 * @param viewer
	 *        is the PresentationViewer that holds this PresentationThumbnail
	 *
	 * @param iss
	 *        the ImageSeriesSlide object that this PresentationThumbnail displays
	 *
	 * @param initialThumbnail
	 *        the thumbnail image that should be displayed while the actual thumbnail is still being loaded
	 *
	 * @param iig
	 *        the details of the image shown by this class' slide, or null
	 *
	 */
	public PresentationThumbnail(PresentationViewer viewer, ImageSeriesSlide iss, ImageIcon initialThumbnail, ImageInGroup iig)
	{
		// The single label string passed to Thumbnail is the localised text for the key
		// T_PRESENTATION_IMAGE.
		super(new String[] { ((new LocaleAwareJLabel(new KeyString("T_PRESENTATION_IMAGE"))).getText())});

		parentViewer = viewer;
		slide = iss;
		imageDetails = iig;
		if(imageDetails != null)
		{
			if(imageDetails.imageFiles != null)
			{
				// The viewer's thumbnail size is used as an index into the image file list. The
				// URL is only taken when that index exists; otherwise no URL is set.
				if(parentViewer.getThumbnailSize() < imageDetails.imageFiles.size())
				{
					ImageFile imageFile = (ImageFile)imageDetails.imageFiles.elementAt(parentViewer.getThumbnailSize());
					thumbnailURL = imageFile.URL;
					thumbnailFormat = imageFile.format;
				}
			}
		}

		setOpaque(false);
		setLayout(null);

		setBorder(GroupThumbnail.UNSELECTED_BORDER);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		thumbnail = new JLabel(initialThumbnail);
		thumbnail.setPreferredSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
		thumbnail.setMinimumSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);

		positionIndicator = new JLabel("1");
		positionIndicator.setFont(CollectionConfiguration.SMALL_FONT);
		positionIndicator.setForeground(CollectionConfiguration.TEXT_COLOR);
		positionIndicator.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		positionIndicator.setOpaque(true);
		positionIndicator.setHorizontalAlignment(SwingConstants.CENTER);
		positionIndicator.setBorder(BLACK_BORDER);

		borderHolder.setLayout(null);
		borderHolder.setOpaque(false);
		whiteBorder.setOpaque(false);
		whiteBorder.setBorder(VIEW_BORDER);
		borderHolder.add(whiteBorder);

		add(positionIndicator);
		add(borderHolder);
		add(thumbnail);
		Dimension thumbnailSize = thumbnail.getPreferredSize();
		// The panel is 2 pixels larger than the thumbnail in each direction, leaving room for the
		// 1 pixel line border on every side.
		ourSize = new Dimension(thumbnailSize.width + 2, thumbnailSize.height + 2);
		setPreferredSize(ourSize);
		setSize(ourSize);
		doLayout();

		//Link ourselves to listen to this new Thumbnail as well as parent viewer.
		thumbnail.addMouseListener(this);
		// The parent viewer receives the thumbnail's mouse events as well as this object.
		// flushListeners removes all four registrations, and it must be kept in step with this
		// list.
		thumbnail.addMouseMotionListener(parentViewer);
		thumbnail.addMouseListener(parentViewer);
		thumbnail.addMouseMotionListener(this);

		//Draw the default as unselected
		selected = false;
		// This needs slide, because drawSelected reads the slide's enabled state.
		drawSelected(false, false);

	}//end constructor


	public Dimension getPreferredSize()
	{
		return ourSize;
	}

	public Dimension getMinimumSize()
	{
		return ourSize;
	}

	public void doLayout()
	{
		Rectangle bounds = getBounds();

		//Use all of this available space for the thumbnail we display
		thumbnail.setBounds(0, 0, bounds.width, bounds.height);

		//The number displayed should be its position in the presentation, which may not be the
		//same as its index. Look up this slide in the order of the presentation.
		if(isEnabled())
		{
			Vector enabledSlides = parentViewer.getPresentation().enabledSlides();
			// Shows the 1-based place of this slide among enabled slides only, so disabled slides
			// are skipped when numbering.
			positionIndicator.setText(""+(1+enabledSlides.indexOf(getSlide())));

			//The display should be in the lower left, and as much the size of what it displays
			//as possible.
			Dimension positionIndicatorSize = positionIndicator.getPreferredSize();
			positionIndicator.setSize(new Dimension(positionIndicatorSize.width + 2, positionIndicatorSize.height + 1));
			positionIndicator.setLocation( 2, bounds.height - positionIndicator.getHeight() - 2);
		}
		else
		{
			// A disabled slide has no position, so the indicator is shrunk to nothing rather than
			// removed.
			positionIndicator.setBounds(0,0,0,0);
		}
	}


////////////////////////////////////////////////////////////////////////////

	public void mediaViewerClosing(MediaViewer mediaViewer) {
		// The viewer is going away, so this stops listening to it.
		mediaViewer.removeMediaViewerListener(this);
	}
	public void resolutionChanged(MediaViewer mediaViewer){
	}
	public void setMediaView(MediaViewer mediaViewer){
		updateMediaView(mediaViewer);
	}

	/**
	 * updateMediaView(MediaViewer)
	 * @override
	 */
	public void updateMediaView(MediaViewer mediaViewer) {

		Rectangle sourceViewBounds = mediaViewer.getViewportRectangle();
		Dimension sourceImageSize = mediaViewer.getTotalImageSize();

		updateWhiteBorder(sourceImageSize, sourceViewBounds);
	}

	protected void updateWhiteBorderFromSlide(){

			Point viewportPosition = slide.getViewportPosition();
			Rectangle windowRectangle = slide.getWindowRectangle();
			Dimension totalSize = slide.getTotalSize();
			Dimension desktopSize = parentViewer.getPresentation().getMediaWorkspace().getDesktop().getSize();

			// A slide with no saved viewport, window or total size leaves the border unchanged.
			if(viewportPosition != null && windowRectangle != null && totalSize != null){
				// Converts the slide's stored window size to screen pixels on the current desktop.
				// The 6 pixels taken off each dimension are kept as given and not derived here.
				Rectangle viewportRectangle =	new Rectangle(viewportPosition.x,
																							viewportPosition.y,
																							PresentationImageViewer.translateToScreen(windowRectangle.width, desktopSize.width) - 6,
																							PresentationImageViewer.translateToScreen(windowRectangle.height, desktopSize.height) - 6);

				updateWhiteBorder(totalSize, viewportRectangle);
			}
}

	protected void updateWhiteBorder(Dimension totalImageSize, Rectangle viewRectangle){

		// thumbnailSize stays null until an image finishes loading or a cancelled load is laid
		// out, so no border is drawn before then. A non-positive image size would also make the
		// divisions below meaningless or divide by zero.
		if(thumbnailSize == null || totalImageSize.width <=0  || totalImageSize.height <=0){
			whiteBorder.setBounds(0,0,0,0);
			return;
		}

		//The white border is 2 pixels outside the thumbnail, and 1 pixel outside the
		//black border.
		borderHolder.setBounds(thumbLeft, thumbTop, thumbnailSize.width, thumbnailSize.height);

		// When the image fits inside the thumbnail on an axis, the border keeps these defaults and
		// wraps the whole thumbnail 2 pixels out on every side.
		int left = -2;
		int top = -2;
		int width = thumbnailSize.width + 4;
		int height = thumbnailSize.height + 4;

		if(totalImageSize.width > thumbnailSize.width){
			// Scales the viewport from image pixels to thumbnail pixels. For example, a 1000 pixel
			// wide image in a 100 pixel thumbnail maps a viewport x of 250 to a left of 25.
			left = (viewRectangle.x * thumbnailSize.width) / totalImageSize.width;
			width = (viewRectangle.width * thumbnailSize.width) / totalImageSize.width;
			// Rounds the scaled width up rather than down, so the border never draws narrower than
			// the visible area. A 333 pixel viewport on that 1000/100 scale gives 33.3, which
			// becomes 34.
			if(((viewRectangle.width * thumbnailSize.width) % totalImageSize.width) != 0){
				width++;
			}

		}//end if
		if(totalImageSize.height > thumbnailSize.height){
			// Same scaling as the horizontal case, applied to the vertical axis.
			top = (viewRectangle.y * thumbnailSize.height) / totalImageSize.height;
			height = (viewRectangle.height * thumbnailSize.height) / totalImageSize.height;
			if(((viewRectangle.height * thumbnailSize.height) % totalImageSize.height) != 0){
				height++;
			}
		}//end if

		// A viewport at least as large as the image shows all of it, so the border falls back to
		// wrapping the whole thumbnail whatever the scaled values were.
		if(viewRectangle.width >= totalImageSize.width){
			left = -2;
			width = thumbnailSize.width + 4;
		}
		if(viewRectangle.height >= totalImageSize.height){
			top = -2;
			height = thumbnailSize.height + 4;
		}
		whiteBorder.setBounds(left, top, width, height);
	}//end updateWhiteBorder()







/////////////////////////////////////////////////////////////////

	/**
	 * Returns the unique-to-all-of-Insight ID of the associated ImageSeriesSlide.
	 *
	 */
	public long getObjectID()
	{
		return slide.getObjectID();
	}

	/**
	 * Returns the unique-to-all-of-Insight ID of the associated ImageSeriesSlide.
	 *
	 */
	public long getImageID()
	{
		return slide.getImageID();
	}

	/**
	 * Accessor method for the media type of this Thumbnail.  Current ImageSeriesSlides are
	 * all images thumbnails, and so only the image type may be returned.
	 *
	 * @returns
	 * 1, the image type, since a PresentationThumbnail is always an image thumbnail
	 *
	 */
	public int getMediaType()
	{
		return 1;
	}

	/**
	 * Returns false, since ImageSeriesSlides are not multiview.
	 *
	 */
	public boolean isMultiview()
	{
		return false;
	}

	/**
	 * Returns false, since ImageSeriesSlides are not multipage.
	 *
	 */
	public boolean isMultipage()
	{
		return false;
	}

	/**
	 * Returns the identifier of the institution that the associated
	 * ImageSeriesSlide belongs to.
	 *
	 */
	public String getInstitutionID()
	{
		return slide.getInstitutionID();
	}

	/**
	 * Gets the VCID of the associated ImageSeriesSlide.
	 *
	 */
	public String getVCID()
	{
		return slide.getVCID();
	}

	/**
	 * Returns the unique-to-all-of-Insight identifier of the collection that the associated
	 * ImageSeriesSlide resides in.
	 *
	 */
	public String getCollectionID()
	{
		return slide.getCollectionID();
	}

	/**
	 * Returns a uniquely identifying string for the associated ImageSeriesSlide.
	 *
	 */
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * Returns the current (unwrapped) image object which the associated slide displays.
	 */
	public Image getImageObject()
	{
		return standardImage;
	}

	/**
	 * Returns the ImageSeriesSlide object for which this is a display thumbnail.
	 */
	public ImageSeriesSlide getSlide()
	{
		return slide;
	}

	/**
	 * Returns the image details given at construction, or null.
	 */
	public ImageInGroup getImageDetails()
	{
		return imageDetails;
	}

	/**
	 * Icon returned is actual width/height thumbnail size
	 */
	public ImageIcon getThumbnailImage()
	{
		return (ImageIcon)thumbnail.getIcon();
	}

	public void flushListeners()
	{
		//Need to unlink ourselves as listener to this new Thumbnail as well as parent viewer.
		thumbnail.removeMouseListener(this);
		thumbnail.removeMouseMotionListener(this);
		thumbnail.removeMouseMotionListener(parentViewer);
		thumbnail.removeMouseListener(parentViewer);
	}

	/**
	 * Has this PresentationThumbnail already begun loading the image of the associated
	 * ImageSeriesSlide?
	 *
	 */
	public boolean isLoadStarted()
	{
		return startedLoading;
	}


	/**
	 * Tells whether the associated ImageSeriesSlide is unique in it's presentation, or appears
	 * more than one time.
	 *
	 */
	public boolean isUnique()
	{
		Vector thumbnails = parentViewer.getImagesInGroup();

		for(int i = 0; i < thumbnails.size(); i++)
		{
			PresentationThumbnail pt = (PresentationThumbnail) thumbnails.elementAt(i);
			ImageSeriesSlide otherSlide = pt.getSlide();

			// Slides are compared by reference first so this thumbnail does not match itself.
			// Institution and collection IDs are compared ignoring case.
			if(	(otherSlide != slide) && (otherSlide.getObjectID() == slide.getObjectID()) &&
				(otherSlide.getImageID() == slide.getImageID()) &&
				(otherSlide.getInstitutionID().equalsIgnoreCase(slide.getInstitutionID())) &&
				(otherSlide.getCollectionID().equalsIgnoreCase(slide.getCollectionID())) )
			{
				return false;   // another ImageSeriesSlide occurs that is the same as this one
			}
		}

		return true; // no duplicates exist
	}

	/**
	 * Start the loading of the thumbnail image the Slide contains.
	 *
	 * Sets up an ImageUpdater for the thumbnail URL, or for the image ID if the format
	 * requires it. If loading was cancelled, only lays out the current icon instead.
	 *
	 */
	public void startLoading()
	{
		// Loading begins only once; stopLoading also sets startedLoading, which blocks any later
		// start.
		if(!isLoadStarted() && !cancelLoading)
		{
			startedLoading = true;
			// A URL is preferred whenever one exists. Format 2 falls back to loading by image ID
			// at the size of index 0. Any other case leaves the initial icon showing.
			if(thumbnailURL != null && !(thumbnailURL.length() <= 0))
			{
			 	try
				{
					imageUpdater = new ImageUpdater(thumbnail, InsightUtilities.getUrl(thumbnailURL), parentViewer, this);
					imageUpdater.setImageUpdateListener(this);
				}
				catch(Exception e)
				{
					// A failure here is only logged. startedLoading stays true, so the load is not
					// retried.
					debugOut("Exception in startLoading(), " + thumbnailURL + ":\n" + InsightUtilities.getStackTrace(e));
				}
			}
			else if(thumbnailFormat == ImageFile.IMAGE_TYPE_JTIP)
			{
				imageUpdater = new JtipImageUpdater( thumbnail, getImageID(), this, 0, parentViewer, InsightConstants.SIZES[0].width);
				imageUpdater.setImageUpdateListener(this);
			}
			else
			{
				debugOut("Image-to-load was empty.");
			}
		}
		else if(cancelLoading)
		{
			//Make it look as unloaded
			startedLoading = true;
			// A cancelled load still marks the thumbnail as started, so later calls do nothing. It
			// also applies the slide's enabled state to the icon it already has.
			setEnabled(slide.isEnabled());

			//Setup the thumbnail position
			thumbnailSize = new Dimension(thumbnail.getIcon().getIconWidth(), thumbnail.getIcon().getIconHeight());
			// Centres the current icon within the panel. For example, a 98-wide panel and a
			// 60-wide icon give a left of 49 - 30 = 19.
			thumbLeft = (ourSize.width / 2) - (thumbnailSize.width / 2);
			thumbTop = (ourSize.height /2) - (thumbnailSize.height / 2);
			updateWhiteBorderFromSlide();
		}
	}

	 /**
	 * Stop the loading of the image the Slide contains.
	 *
	 * Tells the ImageUpdater, if any, that its image is no longer needed.
	 *
	 */
	public void stopLoading()
	{
		// Sets startedLoading so that a later startLoading will not begin a new load.
		startedLoading = true;
		if(imageUpdater != null)
		{
			imageUpdater.setStillNeeded(false);
		}
	}

	/**
	 * Accessor method for the selected status of this Thumbnail.
	 *
	 * @param state - selected or not
	 *
	 */
	public void select(boolean state)
	{
		selected = state;

		// A hidden thumbnail only records the state. Its border is updated once drawSelected is
		// next called.
		if(isVisible()) {
			drawSelected(selected, false);
		}
	}

	/**
	 * Returns true if this Thumbnail has been selected, false if not.
	 */
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Reflects that the selection state of this PresentationThumbnail has changed.
	 *
	 * Sets a selected, disabled, linked or unselected border (depending on whether we're
	 * selected; what the enabled state of our slide is; what our link status is)
	 *
	 * @param state - are we selected
	 * @param repaintImmediately - whether to immediately paint this change, or just invalidate an area
	 * 					  for later re-painting
	 *
	 */
	public void drawSelected(boolean state, boolean repaintImmediately)
	{
		if(state == true)
		{
			setBorder(GroupThumbnail.SELECTED_BORDER);
		}
		else
		{
			// When unselected, the border follows a fixed priority: a disabled slide outranks
			// being linked, and being linked outranks the plain border.
			if(!slide.isEnabled())
			{
				setBorder( DISABLED_BORDER);
			}
			else if( partOfLinkedSeries) {
				setBorder( LINKED_BORDER);
			}
			else{
				setBorder ( GroupThumbnail.UNSELECTED_BORDER);
			}
		}

		if(repaintImmediately)
		{
			repaint();
			try
			{
				// Paints the pending dirty regions now instead of waiting for the event queue. If
				// that throws, the change is left to the normal queued repaint.
				RepaintManager repainter = RepaintManager.currentManager(this);
				repainter.paintDirtyRegions();
			}
			catch (Exception exc)
			{
				repaint();
			}
		}//end if updateNow
	}

	protected void drawHover(boolean hoverState)
	{
		if(hoverState)
		{
			setBorder( HOVER_BORDER);
		}
		else
		{
			// Leaving hover restores whichever border the selection, enabled and link state call
			// for.
			drawSelected(isSelected(), false);
		}
	}

	/**
	 * Draw or un-draw the marker for this ImageSeriesSlide having been linked to another
	 * ImageSeriesSlide.
	 *
	 * When linked to another slide, the position indicator shows the window background colour
	 * on the hover colour, rather than the text colour on the window background.
	 *
	 */
	public void drawLinked(boolean linkedTo){
		partOfLinkedSeries = linkedTo;

		if(partOfLinkedSeries){
			positionIndicator.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			positionIndicator.setBackground(HOVER_COLOR);
		}
		else{
			positionIndicator.setForeground(CollectionConfiguration.TEXT_COLOR);
			positionIndicator.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		}

		drawSelected(isSelected(), true);
	}

	/**
	 * Called when an ImageUpdater has successfully updated the PresentationThumbnail's Image.
	 *
	 */
	public void imageChangeFinished(ImageChanger imageChanger)
	{
		// Reapplies the enabled state to the newly loaded icon, so a disabled slide shows
		// grayscale from the start.
		setEnabled(slide.isEnabled());

		Image resultingImage =  imageChanger.getResultingImage();
		//Setup the thumbnail position
		thumbnailSize = new Dimension(resultingImage.getWidth(null), resultingImage.getHeight(null));
		thumbLeft = (ourSize.width / 2) - (thumbnailSize.width / 2);
		thumbTop = (ourSize.height /2) - (thumbnailSize.height / 2);
		updateWhiteBorderFromSlide();

		parentViewer.imageUpdated();
	}

	/**
	 * Called when an ImageUpdater has unsuccessfully updated the PresentationThumbnail's Image.
	 *
	 */
	public void imageChangeFailed(ImageChanger imageChanger)
	{
		parentViewer.imageUpdated(false);
	}

	/**
	 * Returns whether this PresentationThumbnail's Slide is enabled
	 *
	 */
	public boolean isEnabled()
	{
		return slide.isEnabled();
	}

	/**
	 * Returns whether this PresentationThumbnail's Slide is set to be linked to another slide.
	 *
	 */
	public boolean isLinked(){
		return slide.isLinked();
	}

	/**
	 * Returns whether loading of this PresentationThumbnail's image has been cancelled.
	 *
	 */
	public boolean isLoadingCancelled()
	{
		return cancelLoading;
	}

	/**
	 * Sets whether this PresentationThumbnail's image loading is cancelled.
	 *
	 * @param state - cancelled, or not
	 */
	public void setCancelLoad(boolean state)
	{
		cancelLoading = state;
	}

	/**
	 * Increase the link count for this slide, by calling the same method in the
	 * associated ImageSeriesSlide.
	 *
	 */
	public void incLinkCount()
	{
		slide.incLinkCount();
	}

	/**
	 * Decrease the link count for this slide, by calling the same method in the
	 * associated ImageSeriesSlide.
	 *
	 */
	public void decLinkCount()
	{
		slide.decLinkCount();
	}

	/**
	 * Sets the link count for this slide, by calling the same method in the
	 * associated ImageSeriesSlide.
	 *
	 * @param newCount - what to set the count to
	 */
	public void setLinkCount(int newCount)
	{
		slide.setLinkCount(newCount);
	}

	/**
	 * Retrieves the link count for this slide, by calling the same method in the
	 * associated ImageSeriesSlide.
	 *
	 */
	public int getLinkCount()
	{
		return slide.getLinkCount();
	}

	/**
	 * Sets whether the associated image series slide is enabled; a disabled slide shows
	 * a grayscale thumbnail.
	 *
	 */
	public void setEnabled(boolean state)
	{
		//Our associate slide should follow all of our state changes
		slide.setEnabled(state);

		//Make the thumbnail work with this new state:
		ImageIcon icon = (ImageIcon) thumbnail.getIcon();
		// The first icon seen is cached as the full-colour version. The grayscale copy is derived
		// from it only once and then reused.
		if(standardImage == null)
		{
			//Now save the image for future resets
			standardImage = icon.getImage();
		}

		if(standardImage != null)
		{
			if(state)
			{
				icon.setImage(standardImage);
				drawSelected(isSelected(), true);
			}
			else
			{
				if(disabledImage == null)
				{
					//Prepare disabled image, using a filter
					ImageFilter filter = new GrayscaleFilter();
					disabledImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(standardImage.getSource(), filter));
				}
				icon.setImage(disabledImage);
				drawSelected(isSelected(), true);
			}
		}

		//Lastly, maybe we are currently linked, so we have to update all the linked slides
		//in the parent viewer
		parentViewer.refreshLinkSeriesStatus(this);
	}

	public void mouseEntered(MouseEvent mouseEvent)
	{
	}

	public void mouseExited(MouseEvent mouseEvent)
	{
	}

	public void mouseClicked(MouseEvent mouseEvent) {}

	/**
	 * Upon mouse press, selects this thumbnail if it is not already selected.  If this mouse
	 * press was a double-click, forces this be selected and requests the
	 * Presentation tell its showing ImageViewer to move to this thumbnail.
	 *
	 */
	public void mousePressed(MouseEvent mouseEvent)
	{
		// On Macintosh, shift-press acts as a double-click. This always selects the thumbnail, and
		// moves the presentation to it only when the slide is enabled.
		if( mouseEvent.getClickCount() == 2 || (InsightConstants.EXECUTING_ON_MACINTOSH && mouseEvent.isShiftDown()))
		{
			selected = true;
			drawSelected(true, true);
			parentViewer.thumbnailSelected(this);

			if(isEnabled()){
				parentViewer.getPresentation().moveTo(this);
			}
		}
		else{
			// A single press on an already selected thumbnail does nothing here, so the viewer is
			// not told again.
			if(!selected){
				selected = true;
				drawSelected(true, true);
				parentViewer.thumbnailSelected(this);
			}
		}
	}

	public void mouseReleased(MouseEvent mouseEvent) {}

	public void mouseDragged(MouseEvent mouseEvent) {}

	public void mouseMoved(MouseEvent mouseEvent) {}

	/**
	 * Used for debugging.
	 */
	public static void debugOut(String message)
	{
		// Type 2 is the default message type for this class's debug output.
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * Used for debugging.
	 */
	public static void debugOut(String message, int messageType)
	{
		Debug.debugOut("PresentationThumbnail: " + message, messageType);
	}
}
