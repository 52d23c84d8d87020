package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.media.ImageChangeListener;
import com.talrabex.insight.client.media.ImageChanger;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 *  This wraps a thumbnail-related image object and is used by the MviViewer.
 *
 */
@SuppressWarnings("serial")
public class MviThumbnail
	extends Thumbnail
	implements MouseListener, MouseMotionListener, ImageChangeListener
{
	//MultiviewImageSlide fields:
	protected MultiviewImageSlide slide;

	protected MviThumbnailRefs thumbRefs = new MviThumbnailRefs();

    protected JLabel thumbnail;
    protected boolean selected = false;

	protected MviViewer parentViewer;

		protected ImageUpdater imageUpdater = null;
        protected boolean startedLoading = false;

		protected Image standardImage = null;
		protected ImageIcon standardImageIcon = null;
		protected Image disabledImage = null;

		protected ImageInGroup imageDetails = null;
		protected Dimension thumbnailSize;
		protected String thumbnailURL = null;

		protected int thumbnailFormat = 0;
		protected Dimension ourSize;

		protected boolean cancelLoading = false;

    //drawn borders:
    public static final Color HOVER_COLOR = new Color(190, 190, 255); //move-over color
    public static final Color DISABLED_COLOR = new Color(192, 0, 0); //red
    public static final Color STARTER_COLOR = new Color(16, 16, 241); //blue

    public static final Border HOVER_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);
    public static final Border DISABLED_BORDER = new MatteBorder(1, 1, 1, 1, DISABLED_COLOR);
    public static final Border LINKED_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);
    public static final Border STARTER_BORDER = new MatteBorder(1, 1, 1, 1, STARTER_COLOR);
    public static final Border BLACK_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);

	/**
	 *  Constructor, takes the parent viewer, the slide, the initial thumbnail image
	 *  and the image details as arguments.
	 */
    public MviThumbnail(MviViewer parentViewer, MultiviewImageSlide slide, ImageIcon initialImage,
										 	  ImageInGroup imageInGroup)
	{
        super(new String[] {InsightResourceBundleManager.getInstance().getResourceString("T_MVI_SLIDE_IMAGE")});

        this.parentViewer = parentViewer;
		this.slide = slide;

		imageDetails = imageInGroup;
		if(imageDetails != null && imageDetails.imageFiles != null) {
			// getThumbnailSize() is used both as an index into imageFiles and into
			// InsightConstants.SIZES, so the file at that position is taken to be the one matching
			// the thumbnail size. If there are too few files, thumbnailURL stays null and
			// thumbnailFormat stays 0.
			if(parentViewer.getThumbnailSize() < imageDetails.imageFiles.size()) {
				ImageFile imgFile = (ImageFile) imageDetails.imageFiles.elementAt(parentViewer.getThumbnailSize());
				thumbnailURL = imgFile.URL;
				thumbnailFormat = imgFile.format;
			}
		}

        setOpaque(false);
        setLayout(null);
        setBorder(GroupThumbnail.UNSELECTED_BORDER);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		thumbnail = new JLabel(initialImage);
		thumbnail.setPreferredSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
		thumbnail.setMinimumSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
		add(thumbnail);

		Dimension pref = thumbnail.getPreferredSize();
		// The extra 2 pixels in each direction leave room for the 1-pixel border on every side.
		// For example, a 96x72 label gives a 98x74 component.
		ourSize = new Dimension(pref.width + 2,	pref.height + 2);
		setPreferredSize(ourSize);
		setSize(ourSize);
		// The layout is null, so the label's bounds are set only by doLayout(). Calling it here
		// sizes the label before the first paint.
		doLayout();

		//add the listeners:
		thumbnail.addMouseListener(this);
		// The parent viewer listens on the inner label as well as this object, so both see the
		// same press. flushListeners() must remove all four registrations.
		thumbnail.addMouseMotionListener(parentViewer);
		thumbnail.addMouseListener(parentViewer);
		thumbnail.addMouseMotionListener(this);

		//fix the borders:
        selected = false;
        drawSelected(false, false);
    }

	public void setThumbnailRefs(MviThumbnailRefs thumbRefs) {
		this.thumbRefs = thumbRefs;
	}

	public MviThumbnailRefs getThumbnailRefs() {
		return thumbRefs;
	}

	/**
	 * This returns the size fixed in the constructor, so later border or icon changes do not
	 * resize the component.
	 */
	public Dimension getPreferredSize() {
		return ourSize;
	}

	public Dimension getMinimumSize() {
		return ourSize;
	}

	public void doLayout() {
		Rectangle myBounds = getBounds();
		// The label fills the whole component, border area included, because the null layout
		// ignores insets.
		thumbnail.setBounds(0, 0, myBounds.width, myBounds.height);
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public long getObjectID() {
		return slide.getObjectID();
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public long getImageID() {
		return slide.getImageID();
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public int getMediaType() {
		// This is always 1 and both flags below are always false, whatever the slide holds.
		return 1;
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public boolean isMultiview() {
		return false;
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public boolean isMultipage() {
		return false;
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public String getInstitutionID() {
		return slide.getInstitutionID();
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public String getCollectionID() {
		return slide.getCollectionID();
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public String getVCID() {
		return slide.getVCID();
	}

	/**
	 *  This object is being pulled into the realm of the CollectionKeyWrapper so that
	 *  it can be used by multiple classes.
	 *
	 *  Therefore, it will provide this convenience method.
	 */
	public String toKeyString() {
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * Convenience method returning the Image object of this thumbnail.
	 *
	 * @return java.awt.Image - this one will be standardImage
	 */
	public java.awt.Image getImageObject() {
		return standardImage;
	}

	/**
	 * Thin accessor, to allow the top container to retrieve the slide.
	 *
	 * @return com.talrabex.insight.server.mvi.MultiviewImageSlide
	 */
	public MultiviewImageSlide getSlide() {
		return slide;
	}

	/**
	 * Returns the image details.
	 */
	public ImageInGroup getImageDetails() {
		return imageDetails;
	}

	/***
	 *  Returns the thumbnail image.
	 */
	public ImageIcon getThumbnailImage() {
		return (ImageIcon)thumbnail.getIcon();
	}

	/**
	 *  Frees this object from listening to mouse events.
	 */
	public void flushListeners() {
		thumbnail.removeMouseListener(this);
		thumbnail.removeMouseMotionListener(this);
		thumbnail.removeMouseMotionListener(parentViewer);
		thumbnail.removeMouseListener(parentViewer);
	}

    public boolean isLoadStarted() {
        return startedLoading;
    }

    public void startLoading() {
		// Each thumbnail loads at most once. After the first call startedLoading stays true, and
		// no later call starts a new updater.
		if (!isLoadStarted() && !cancelLoading) {
            startedLoading = true;

			// A non-empty URL takes priority. The JTIP path is used only when there is no URL and
			// the format is 2.
			if (thumbnailURL != null && !thumbnailURL.equals("")) {
				try {
					imageUpdater = new ImageUpdater(thumbnail, InsightUtilities.getUrl(thumbnailURL), parentViewer, this);
					imageUpdater.setImageUpdateListener(this);
				}
				catch(Exception ex) {
					// A bad URL is only logged. startedLoading is already true, so this thumbnail
					// will not try to load again.
					debugOut("Exception URL in startLoading(), " + thumbnailURL + ":\n" + InsightUtilities.getStackTrace(ex));
				}
			}
			else {
				if (thumbnailFormat == 2) {
					// The JTIP updater requests width SIZES[0].width, not the width of the
					// viewer's current thumbnail size.
					imageUpdater = new JtipImageUpdater(thumbnail, getImageID(), this, 0, parentViewer, InsightConstants.SIZES[0].width);
					imageUpdater.setImageUpdateListener(this);
				}
				else {
					debugOut("Image-to-load was empty.");
				}
			}
		}
		else if(cancelLoading) {
			// When loading is cancelled, the thumbnail is marked as started and keeps the initial
			// icon's size. This call assumes the label still has an icon.
			startedLoading = true;
			thumbnailSize = new Dimension(thumbnail.getIcon().getIconWidth(), thumbnail.getIcon().getIconHeight());
		}
    }

	/**
	 *  Stops the loading process.
	 */
	public void stopLoading() {
		// Setting startedLoading here stops any later startLoading() call from creating a new
		// updater. A running updater is only told it is no longer needed.
		startedLoading = true;
		if(imageUpdater != null)
			imageUpdater.setStillNeeded(false);
	}

    /**
	 * Method for setting the selected state of this object.
	 */
    public void select(boolean selectIt) {
        selected = selectIt;

        // A hidden thumbnail still records the state, but its border is left alone until it is
        // redrawn.
        if (isVisible())
            drawSelected(selected, false);
    }

    /**
	 * Returns true if this object is selected, false otherwise.
	 */
    public boolean isSelected() {
        return selected;
    }

    /**
	 * Paints the selection indicator around the object if it is selected.
	 */
    public void drawSelected(boolean sel, boolean imm) {
        if (sel)
            setBorder(GroupThumbnail.SELECTED_BORDER);
        else
            setBorder(GroupThumbnail.UNSELECTED_BORDER);

        if (imm) {
            repaint();
            // This paints right away instead of waiting for the event queue, so the selection
            // shows before the slower work in mousePressed.
            javax.swing.RepaintManager.currentManager(this).paintDirtyRegions();
        }
    }

	/**
	 * Change the border drawn when the mouse is hovering over this object.
	 */
    protected void drawHover(boolean set) {
        if (set)
            setBorder(HOVER_BORDER);
        else
            drawSelected(isSelected(), false);
    }

	/**
	 * Returns true if loading has been cancelled.
	 */
	public boolean isLoadingCancelled() {
		return cancelLoading;
	}

	/**
	 * Turns loading on or off.
	 */
	public void setCancelLoad(boolean set) {
		cancelLoading = set;
	}

	/**
	 * This method returns a Point whose location represents a suggested
	 * display location for a dialog of the same size as passed in via
	 * the whose Rectangle argument. This method will attempt to select a
	 * xy-value that does not overlap the window of the multiview image.
	 *
	 * @param whose
	 * @return java.awt.Point
	 */
	public Point getNonEclipsedLocation(Rectangle whose) {
		debugOut("in getNonEclipsedLocation().");

		Dimension mySize = parentViewer.getMultiviewImage().getMediaWorkspace().getDesktop().getSize();
		Rectangle bounds = parentViewer.getMultiviewImage().getWindow().getBounds();
		Point result = whose.getLocation();

		// When there is no overlap, the caller's own location is returned unchanged. Otherwise the
		// largest free strip above, right of, below or left of the window is chosen. Ties keep the
		// earlier strip, because each test uses a strict >.
		if (whose.intersects(bounds)) {
			int areaMax = 0;
			Rectangle possibleBounds = new Rectangle();

			if (bounds.y > areaMax) {
				areaMax = bounds.y;
				possibleBounds.x = 0;
				possibleBounds.y = 0;
				possibleBounds.width = mySize.width;
				possibleBounds.height = areaMax;
			}

			// For example, on a 1000-wide desktop with the window at x=200 and width 500, the
			// right strip is 300 wide.
			if (mySize.width - bounds.x - bounds.width > areaMax) {
				areaMax = mySize.width - bounds.x - bounds.width;
				possibleBounds.x = bounds.x + bounds.width;
				possibleBounds.y = 0;
				possibleBounds.width = areaMax;
				possibleBounds.height = mySize.height;
			}

			if (mySize.height - bounds.y - bounds.height > areaMax) {
				areaMax = mySize.height - bounds.y - bounds.height;
				possibleBounds.x = 0;
				possibleBounds.y = bounds.y + bounds.height;
				possibleBounds.width = mySize.width;
				possibleBounds.height = areaMax;
			}

			if (bounds.x > areaMax) {
				areaMax = bounds.x;
				possibleBounds.x = 0;
				possibleBounds.y = 0;
				possibleBounds.width = bounds.x;
				possibleBounds.height = mySize.height;
			}

			// The dialog is centred in the chosen strip. If the dialog is larger than the strip,
			// the result goes negative and is clamped to 0 below. Only the top-left edge is
			// clamped, so the dialog may still run past the right or bottom of the desktop.
			result.x = possibleBounds.x + ((possibleBounds.width - whose.width) / 2);
			result.y = possibleBounds.y + ((possibleBounds.height - whose.height) / 2);

			if (result.x < 0)
				result.x = 0;

			if (result.y < 0)
				result.y = 0;
		}

		return result;
	}

	// ************************* ImageChangeListener Methods ***********************
	/**
	 * Called if the ImageChanger fails; failures are ignored.
	 */
	public void imageChangeFailed(ImageChanger changer) {
	}

	/**
	 * Records the size of the resulting image and notifies the parent viewer.
	 */
	public void imageChangeFinished(ImageChanger changer) {
		Image resultingImage = changer.getResultingImage();
		ImageIcon resultingIcon = new ImageIcon(resultingImage);
		// thumbnailSize is taken from the image that actually loaded, which may differ from the
		// requested SIZES entry.
		thumbnailSize = new Dimension(resultingIcon.getIconWidth(),resultingIcon.getIconHeight());
		parentViewer.imageUpdated();
	}

// ************************* MouseListener Methods ***********************
	/**
	 * Notification of mouse event.
	 */
    public void mouseEntered(MouseEvent evt) {
	}

	/**
	 * Notification of mouse event.
	 */
    public void mouseExited(MouseEvent evt) {
	}

	/**
	 * Notification of mouse event.
	 */
    public void mouseClicked(MouseEvent evt) {
	}

	/**
	 * Notification of mouse event.
	 */
    public void mousePressed(MouseEvent evt) {
        // A double-click opens the image in the workspace. On Macintosh, Shift-press does the
        // same. Any other press only selects the thumbnail.
        if  (evt.getClickCount() == 2 || (InsightConstants.EXECUTING_ON_MACINTOSH && evt.isShiftDown()) ) {
            selected = true;
            drawSelected(true, true);

            parentViewer.thumbnailSelected(this);

			// getImageDetails() is not checked for null here, so opening requires that image
			// details were supplied.
			parentViewer.getMultiviewImage().getMediaWorkspace().addMedia(this, getImageDetails().imageFiles,
														CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

			MediaViewer lastCreated = parentViewer.getMultiviewImage().getMediaWorkspace().getLastAddedMediaViewer();
			// The new viewer is moved only if it shows this same object and image. This avoids
			// moving a viewer that some other request added.
			if (lastCreated != null && CollectionKeyDistributor.keysAgree(this, lastCreated)
										&& getObjectID() == lastCreated.getObjectID() && getImageID() == lastCreated.getImageID())
			{
				Point particular = getNonEclipsedLocation(lastCreated.getBounds());
				parentViewer.getMultiviewImage().getMediaWorkspace().getDesktop().getDesktopManager().dragFrame(lastCreated,
																		particular.x, particular.y);
			}
			// This runs whether or not the viewer was moved.
			parentViewer.getMultiviewImage().getMediaWorkspace().loadNextImage();
        }
        else if  (!selected) {
            selected = true;
            drawSelected(true, true);

            parentViewer.thumbnailSelected(this);
        }
    }

	/**
	 * Notification of mouse event.
	 */
    public void mouseReleased(MouseEvent evt) {
	}

// ************************* MouseMotionListener Methods ***********************
	/**
	 * Notification of mouse motion event.
	 */
    public void mouseDragged(MouseEvent evt) {
	}
	/**
	 * Notification of mouse motion event.
	 */
    public void mouseMoved(MouseEvent evt) {
	}

	public static void debugOut(String mssg) {
		debugOut(mssg, 2);
	}

	public static void debugOut(String mssg, int detail) {
		Debug.debugOut("MT: " + mssg, detail);
	}
}
