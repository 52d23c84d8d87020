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
 * Thumbnail of a single slide of a multiview image.
 *
 * @see         ImageChanger
 */


public class MviThumbnail extends Thumbnail implements MouseListener, MouseMotionListener, ImageChangeListener
{
////////////////////////////////////////////////////////////////////////////////////////
//
// constants for image state
//

	/** color to show hovering */
	public final static Color HOVER_COLOR = new Color (190, 190, 255);
    /** color to show when disabled */
	public final static Color DISABLED_COLOR = new Color(192,0,0);
	/** color to show when starting a link */
	public static final Color STARTER_COLOR = new Color(16,16,241);
	/** border to show hovering */
	public final static Border HOVER_BORDER = new MatteBorder(1,1,1,1,HOVER_COLOR);
	/** border to show image is disabled */
	public final static Border DISABLED_BORDER = new MatteBorder(1,1,1,1, DISABLED_COLOR);
	/** border to show a linked cell */
	public final static Border LINKED_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);
	/** border to show when starting a link */
	public final static Border STARTER_BORDER = new MatteBorder(1,1,1,1, STARTER_COLOR);
	/** black border, drawn in the hover color */
	public final static Border BLACK_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);

////////////////////////////////////////////////////////////////////////////////////////
//
// instance vars

    /** Thumbnail view of slide's current image. */
	protected JLabel thumbnail;

    /** <code>MultiviewImageSlide</code> containing this slide's info. */
	protected MultiviewImageSlide slide;

    /** The references to this slides neighboring slides. */
	protected MviThumbnailRefs thumbRefs = new MviThumbnailRefs();

	/** check to see if this image is selected */
	protected boolean selected = false;

    /** A reference to parent viewer for this thumb. */
	protected MviViewer parentViewer;

	/** An object that deals with going and fetching this guy's image. */
	protected ImageUpdater imageUpdater = null;

	/** Is this guy in the process of loading his thumbnail already. */
	protected boolean startedLoading = false;

	/** the standard, not scaled, currently displayed thumbnail image */
	protected Image standardImage = null;

	/** A reference to the standard, not scaled, currently displayed thumbnail image. */
	protected ImageIcon standardImageIcon = null;

	/** A reference to the standard, not scaled,  disabled thumbnail */
	protected Image disabledImage = null;

	/** relates to the image, its actual URLs, formats and metafiles */
	protected ImageInGroup imageDetails = null;

	/** Size of the loaded thumbnail image. */
	protected Dimension thumbnailSize;

	/** This holds the URL we passed to ImageUpdater. */
	protected String thumbnailURL = null;

	/** This holds the format used in the URL. */
	protected int thumbnailFormat = 0;

	/** Our own preferred/minimum size. */
	protected Dimension ourSize;

	/** Flag to cancel loading the thumbail image for this window. */
	protected boolean cancelLoading = false;


////////////////////////////////////////////////////////////////////////////////////////
//
// Constructors

	public MviThumbnail(MviViewer parentViewer, MultiviewImageSlide slide, ImageIcon startImage, ImageInGroup tempImageDetails)
	{
		// The single-element string array goes to the Thumbnail superclass; its meaning there is
		// set by that class.
		super(new String[]{ InsightResourceBundleManager.getInstance().getResourceString("T_MVI_SLIDE_IMAGE") } );
		this.parentViewer = parentViewer;
		this.slide = slide;
		this.imageDetails = tempImageDetails;

		// Save the URL and format if we can.
		if (imageDetails != null && imageDetails.imageFiles != null && parentViewer.getThumbnailSize() < imageDetails.imageFiles.size()) {
			ImageFile file = (ImageFile)imageDetails.imageFiles.elementAt(parentViewer.getThumbnailSize());
			thumbnailURL = file.URL;
			thumbnailFormat = file.format;
		}

		// Set up our Panel itself.
		setOpaque(false);
		// With no layout manager, doLayout below is the only thing that places the label.
		setLayout(null);
		setBorder(GroupThumbnail.UNSELECTED_BORDER);
		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// Initialize our thumbnail image.
		thumbnail = new JLabel(startImage);
		// The same size index picks the label's dimensions from InsightConstants.SIZES, so it must
		// also be a valid index there.
		thumbnail.setPreferredSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
		thumbnail.setMinimumSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
		add(thumbnail);

		// Make ourselves as big as our thumbnail image.
		Dimension p = thumbnail.getPreferredSize();
		// Two extra pixels in each direction leave room for the one-pixel matte borders on every
		// side.
		ourSize = new Dimension(p.width + 2, p.height + 2);
		setPreferredSize(ourSize);
		setSize(ourSize);
		// Called once explicitly because setSize alone does not lay out children under a null
		// layout.
		doLayout();

		// Both this thumbnail and the parent viewer listen to the label, so presses reach both;
		// flushListeners must remove all four to undo this.
		thumbnail.addMouseListener(this);
		thumbnail.addMouseMotionListener(parentViewer);
		thumbnail.addMouseListener(parentViewer);
		thumbnail.addMouseMotionListener(this);

		selected = false;
		drawSelected(selected, false);
	}

	public void setThumbnailRefs(MviThumbnailRefs thumbRefs)
	{
		this.thumbRefs = thumbRefs;
	}

	public MviThumbnailRefs getThumbnailRefs()
	{
		return(thumbRefs);
	}

    /**
     * Fixed at construction from the thumbnail size, so later icon changes do not resize the
     * panel.
     */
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
        // The label fills the whole panel, border area included.
        Rectangle r = getBounds();
        thumbnail.setBounds(0, 0, r.width, r.height);
	}

    public long getObjectID()
    {
        return slide.getObjectID();
    }

    public long getImageID()
    {
        return slide.getImageID();
    }

    /**
     * Always 1 for a slide thumbnail, and a slide is reported as neither multiview nor multipage.
     */
    public int getMediaType()
    {
        return 1;
    }

    public boolean isMultiview()
    {
        return false;
    }

    public boolean isMultipage()
    {
        return false;
    }

    public String getInstitutionID()
    {
        return slide.getInstitutionID();
    }

    public String getCollectionID()
    {
        return slide.getCollectionID();
    }

    public String getVCID()
    {
        return slide.getVCID();
    }

    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

    public Image getImageObject()
    {
        return standardImage;
    }

	public MultiviewImageSlide getSlide()
	{
		return slide;
	}

	public ImageInGroup getImageDetails()
	{
		return imageDetails;
	}

	public ImageIcon getThumbnailImage()
    {
		return (ImageIcon) thumbnail.getIcon();
	}

	/**
	 * Removes exactly the four registrations made in the constructor; call it before discarding
	 * the thumbnail so the parent viewer stops getting its events.
	 */
	public void flushListeners()
	{
		thumbnail.removeMouseListener(this);
		thumbnail.removeMouseMotionListener(this);
		thumbnail.removeMouseMotionListener(parentViewer);
		thumbnail.removeMouseListener(parentViewer);
	}

	/**
	 * 	Whether loading of our image has already been started.
	 */
	public boolean isLoadStarted()
    {
		return (startedLoading);
	}

	/**
	 *  Go fetch this guy's image by launching an ImageUpdater or a JtipImageUpdater.
	 *
	 *@see     		ImageUpdater
	 *@see     		JtipImageUpdater
	 */
	public void startLoading()
	{
		// Loading starts at most once; a cancelled thumbnail keeps its start image instead of
		// fetching.
		if (!isLoadStarted() && !cancelLoading)
		{
			startedLoading = true;

			//// Let's try to fetch a real thumbnail image.

			// If we have a URL, let's try to get it!
			if (thumbnailURL != null && !thumbnailURL.equals("")) {
				try {
					imageUpdater = new ImageUpdater(thumbnail, InsightUtilities.getUrl(thumbnailURL), parentViewer, this);
					imageUpdater.setImageUpdateListener(this);
				}
                catch (Exception exIgnore) {
					debugOut("Exception URL in startLoading(), " + thumbnailURL + ":\n" + InsightUtilities.getStackTrace(exIgnore));
				}
			}
			else if (thumbnailFormat == ImageFile.IMAGE_TYPE_JTIP) {
				imageUpdater = new JtipImageUpdater(thumbnail, getImageID(), this, 0, parentViewer, InsightConstants.SIZES[0].width);
				imageUpdater.setImageUpdateListener(this);
			}
			else {
				debugOut("Image-to-load was empty.");
			}
		}
		else if (cancelLoading)
		{
			// Marks loading as done and records the size of the start image already shown; getIcon
			// must be non-null here.
			startedLoading = true;
			thumbnailSize = new Dimension(thumbnail.getIcon().getIconWidth(), thumbnail.getIcon().getIconHeight());
		}
	}

	/**
	 *  Interrupt the respective image fetcher/loader.
	 *
	 *@see     		ImageUpdater
	 */
	public void stopLoading()
	{
		// Set even if loading never began, so a later startLoading does nothing.
		startedLoading = true;

		if (imageUpdater != null)
		{
			imageUpdater.setStillNeeded(false);
		}
	}

	/**
	 *  Let somebody select/deselect this thumbnail.
	 *
	 *@param   flag			Whether or not this thumbnail is now selected.
	 */
	public void select(boolean flag)
    {
		selected = flag;

		// An invisible thumbnail only records the flag; its border is updated when drawn again.
		if (isVisible())
		{
			//if this is visible, paint the selected border
			drawSelected(selected, false);
		}
	}

	public boolean isSelected()
    {
		return selected;
	}

	/**
	 *  Actually draw the thumbnail's selected border.
	 *
	 *@param   flag			Whether or not this thumbnail is selected.
	 *@param   repaintNow	Whether to repaint immediately.
	 */
	public void drawSelected(boolean flag, boolean repaintNow)
    {
		if (flag)
		{
			setBorder(GroupThumbnail.SELECTED_BORDER);
		}
		else
		{
			setBorder(GroupThumbnail.UNSELECTED_BORDER);
		}

		// paintDirtyRegions flushes the repaint synchronously instead of waiting for the event
		// queue.
		if(repaintNow)
		{
			//repaint, and make it so if repaintNow is true
			repaint();
			RepaintManager repaintManager = RepaintManager.currentManager(this);
			repaintManager.paintDirtyRegions();
		}
	}

	/**
	 * Draw the hover border while the mouse is over the thumbnail, or
	 * restore the selected/unselected border otherwise.
	 * 
	 *@param   		hover	true or false deals with mouse movement off and on
	 */
	protected void drawHover(boolean hover)
	{
		if (hover)
		{
			setBorder(HOVER_BORDER);

		}
		else
		{
			// Paint ourselves selected or unselected.
			drawSelected(isSelected(), false);
		}
	}

	// Get method for cancel loading
	public boolean isLoadingCancelled()
	{
		return cancelLoading;
	}

	// Sets the cancel loading boolean
	public void setCancelLoad(boolean cancelLoad)
	{
		cancelLoading = cancelLoad;
	}

	/**
	 * Our preferred location in a non-eclipsed part of the desktop.
	 *
	 *@param   	 window	Current bounds of the viewer to place.
	 *
	 *@return    New location of the viewer.
	 */
	public Point getNonEclipsedLocation(Rectangle window)
	{
		debugOut("in getNonEclipsedLocation().");
		// The desktop is split around the multiview image window into top, right, bottom and left
		// strips, and the strip with the largest extent wins.
		Dimension desktopSize	= parentViewer.getMultiviewImage().getMediaWorkspace().getDesktop().getSize();

		Rectangle wnd = parentViewer.getMultiviewImage().getWindow().getBounds();
		Point wndLocation	= window.getLocation();

		//check to see where the window is
		if(window.intersects(wnd))
		{
			// Strips are compared by their thickness only, not area; on a tie the earlier strip
			// checked is kept.
			int biggestArea = 0;
			Rectangle biggestRect = new Rectangle();

			//top
			if (wnd.y > biggestArea) {
				biggestArea = wnd.y;
				biggestRect.x = 0;
				biggestRect.y = 0;
				biggestRect.width = desktopSize.width;
				biggestRect.height = biggestArea;
			}

			// right
			if (desktopSize.width-wnd.x-wnd.width>biggestArea) {
				biggestArea =  desktopSize.width-wnd.x-wnd.width;
				biggestRect.x = wnd.x+wnd.width;
				biggestRect.y = 0;
				biggestRect.width = biggestArea;
				biggestRect.height = desktopSize.height;
			}

			//bottom
			if (desktopSize.height-wnd.y-wnd.height>biggestArea) {
				biggestArea =  desktopSize.height-wnd.y-wnd.height;
				biggestRect.x = 0;
				biggestRect.y = wnd.y+wnd.height;
				biggestRect.width = desktopSize.width;
				biggestRect.height = biggestArea;
				}

			// left
			if (wnd.x > biggestArea)
			{
				biggestArea = wnd.x;
				biggestRect.x = 0;
				biggestRect.y = 0;
				biggestRect.width = wnd.x;
				biggestRect.height = desktopSize.height;
			}

			//place it in the biggest area possible
			wndLocation.x = biggestRect.x + (biggestRect.width - window.width) / 2;
			wndLocation.y = biggestRect.y + (biggestRect.height - window.height) / 2;
			if (wndLocation.x < 0) {
				wndLocation.x = 0;
			}
			if (wndLocation.y < 0) {
				wndLocation.y = 0;
			}
		}

		return(wndLocation);
	}

	/**
	 *  Record the size of the newly loaded image and tell the parent viewer.
	 *
	 *@param   	imageChanger			Our indication that a new image is here.
	 */
	public void imageChangeFinished(ImageChanger imageChanger)
	{
		// The icon is only used to read the loaded image's width and height.
		Image newImage = imageChanger.getResultingImage();
		ImageIcon icon = new ImageIcon(newImage);
		this.thumbnailSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());

		// Show the user what we've got.
		parentViewer.imageUpdated();
	}

	/**
	 * Failures are ignored; the start image stays and thumbnailSize is not set.
	 */
	public void imageChangeFailed(ImageChanger imageChanger)
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	//
	// The following methods all implement the MouseListener interface.

	public void mouseEntered (MouseEvent e) {}

	public void mouseExited (MouseEvent e) {}

	public void mouseClicked (MouseEvent e) {}

	/**
	 *  Indication that the user's left mouse button went down on us.
	 *  A single press selects this thumbnail; a double-click (or a
	 *  shift-click on the Macintosh) also opens the image in a MediaViewer.
	 *
	 *@param   	e			The MouseEvent at the moment of mouse-down.
	 */

	public void mousePressed (MouseEvent e)
    {
		// On double-click or Macintosh shift-click, we launch this image.
		if (e.getClickCount() == 2 || (InsightConstants.EXECUTING_ON_MACINTOSH && e.isShiftDown())) {
			selected = true;
			drawSelected(selected, true);
			parentViewer.thumbnailSelected(this);
			// getImageDetails must be non-null here, or this throws.
			parentViewer.getMultiviewImage().getMediaWorkspace().addMedia(this, getImageDetails().imageFiles, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

			MediaViewer newWindow = parentViewer.getMultiviewImage().getMediaWorkspace().getLastAddedMediaViewer();
			// The move applies only if the last added viewer shows this same image, so another
			// image's window is never repositioned.
			if (newWindow != null && CollectionKeyDistributor.keysAgree(this, newWindow) && getObjectID() == newWindow.getObjectID() && getImageID() == newWindow.getImageID()) {

				Point p = getNonEclipsedLocation(newWindow.getBounds());

                // move the frame through the desktop manager
			    parentViewer.getMultiviewImage().getMediaWorkspace().getDesktop().getDesktopManager().dragFrame(newWindow,p.x,p.y);
            }

			parentViewer.getMultiviewImage().getMediaWorkspace().loadNextImage();
			return;
		}

		//if we're not selected already, go and select
		if (!selected)
		{
			//we're now selected
			selected = true;
			// Repaint is immediate so the selection shows before the viewer reacts.
			drawSelected(selected, true);
			parentViewer.thumbnailSelected(this);
		}
	}


	public void mouseReleased (MouseEvent e) {}

	public void mouseDragged(MouseEvent e) { }

	public void mouseMoved(MouseEvent e) {}

	/**
	 *  Insight's own internal debugging.
	 *
	 *@param   	dbg			The debugging statement to be printed out.
	 */
	public static void debugOut(String dbg) {
		debugOut(dbg, Debug.MEDIUM);
	}

	/**
	 *  Insight's own internal debugging.
	 *
	 *@param   	dbg			The debugging statement to be printed out.
	 *@param    priority    The debug's priority.
	 */
	public static void debugOut(String dbg, int priority)
    {
		Debug.debugOut("MT: " + dbg, priority);
	}

}
