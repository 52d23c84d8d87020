package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.media.ImageRescaler;
import com.talrabex.insight.client.media.Jp2VirtualViewport;
import com.talrabex.insight.client.media.LookAheadCache;
import com.talrabex.insight.client.media.SidVirtualViewport;
import com.talrabex.insight.client.mediaworkspace.ControlPanelThumbnail;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.OpenImage;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

/**
 *  An in-memory representation of an image series being displayed as presentation window within an Insight Client. A
 *  one-to-one relationship exists between a Presentation object and a PresentationViewer object.
 *
 *@see  #PresentationViewer
 */

public class Presentation
	implements ActionListener
{
	// Presentation window command strings
	public static final String CLOSE_COMMAND = "presentation-window-close";
	public static final String CUT_COMMAND = "presentation-window-cut";
	public static final String COPY_COMMAND = "presentation-window-copy";
	public static final String LINK_COMMAND = "presentation-window-link";
	public static final String UNLINK_COMMAND = "presentation-window-unlink";
	public static final String EMPTY_COMMAND = "presentation-window-empty";
	public static final String RESTORE_COMMAND = "presentation-window-restore";
	public static final String DATA_COMMAND = "presentation-window-data";

	// Presentation remote control command strings
	public static final String BACK_COMMAND = "presentation-remote-back";
	public static final String FORWARD_COMMAND = "presentation-remote-forward";
	public static final String FIRST_SLIDE_COMMAND = "presentation-remote-firstslide";
	public static final String FINAL_SLIDE_COMMAND = "presentation-remote-finalslide";
	public static final String STOP_COMMAND = "presentation-remote-stop";

	/**
	 *  Passive play presentation icon.
	 */

	public static final ImageIcon PASSIVE_PLAY_PRES_ICON =
			CoreUtilities.getIcon("images/passive-play-presentation.gif");

	/**
	 *  Rollover play presentation icon.
	 */

	public static final ImageIcon ROLLOVER_PLAY_PRES_ICON =
			CoreUtilities.getIcon("images/rollover-play-presentation.gif");

	/**
	 *  Index of the large thumbnail image file within a slide's image files.
	 */

	public static final int LARGE_THUMB_RESOLUTION = 1;

	protected GroupWindow groupWindow;
	protected MultiGroupInformation multiGroupInfo;
	protected ImageSeries imageSeries;
	protected PresentationViewer viewer;
	protected PresentationWindow window;
	protected Vector imageViewers;

	protected InsightMediaWorkspace mediaWorkspace;

	protected boolean windowShown = false;

	protected int currentPositionAll = 0;
	protected int currentPosition = 0;

	// A Vector of enabled slides.  The current position in the slideshow
	// represents the current position within the enabled slides
	protected Vector enabledSlides = null;

	// The slide show is waiting to be started in stop mode.
	// Back or Start will cause the slideshow to resume.
	protected boolean slideShowStarted = false;

	protected boolean moving = false;

	// The slide displayed when the presentation is paused
	protected ImageSeriesSlide pauseSlide = null;
	protected boolean pauseSlideDisabled = false;
	protected boolean presentationClosing = false;

	// All of the slides that are loading
	protected Vector loadingSlides = new Vector();

	protected PresentationLACMonitor lacMonitor = new PresentationLACMonitor();

	protected boolean active = false;

	protected LookAheadCache lookAheadCache = new LookAheadCache();

	// Managed thumbnail links
	protected int linkVisibilityMode = 1;

	protected boolean allThumbnailsLoaded = false;
	protected boolean presentationStarted = false;

	/**
	 *  Remote control used to display this presentation.
	 *
	 *@see  PresentationRemoteControl
	 */
	protected PresentationRemoteControl theRemote = null;

	// Lock guarding the creation of the remote.
	private Object createRemoteLockObj = new Object();


	/**
	 *  Constructor.  Uses an existing ImageSeries object to set up an in-memory representation of a presentation window.
	 *
	 *@param  is              a pre-existing ImageSeries object from the image series database.
	 *@param  mediaWorkspace  mediaWorkspace that will display miniaturized such presentation.
	 *@param  gw              GroupWindow that contains representations of this SlideShow.
	 *@see                    #PresentationViewer
	 */
	public Presentation(ImageSeries is, InsightMediaWorkspace mediaWorkspace, GroupWindow gw)
	{
		groupWindow = gw;
		multiGroupInfo = gw.getMultiGroupInfo();
		imageSeries = is;
		this.mediaWorkspace = mediaWorkspace;
		imageViewers = new Vector();

		// Display the viewer.
		viewer = new PresentationViewer(this, is);
		viewer.populate();

		// Display the window
		window = new PresentationWindow(mediaWorkspace.getDesktop(), this, mediaWorkspace.getStatusBar());
		// One layer below PALETTE_LAYER, so palette-layer frames such as the remote stay above the
		// presentation window. showWindow() re-adds it at the same layer.
		mediaWorkspace.getDesktop().add(window, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
		window.toFront();

		// Start look ahead cache monitor if read only
		if (isReadOnly())
		{
			// Minimize the window
			window.minimize();

			// Only read-only presentations start minimized and get a look-ahead cache monitor. For
			// editable ones the thread is never started, and redetermineOpenImages() posts no
			// requests.
			debugOut("STARTING look ahead cache monitor '" + getSeriesName() + " of '" + multiGroupInfo.groupName + "'.");

			lacMonitor.start();
		}

		// Initialize link data
		linkVisibilityMode = is.getLinkVisibilityMode();
		// This goes through the field, not setLinkVisibilityMode(), so loading a series does not
		// mark it changed.
		refreshLinkVisibilityMode();

	}


	public MultiGroupInformation getMultiGroupInfo()
	{
		return this.multiGroupInfo;
	}


	/**
	 *  Gets the seriesName attribute of the Presentation object
	 *
	 *@return    The seriesName value
	 */
	public String getSeriesName()
	{
		return imageSeries.getSeriesName();
	}


	/**
	 *  Sets the seriesName attribute of the Presentation object
	 *
	 *@param  name  The new seriesName value
	 */
	public void setSeriesName(String name)
	{
		imageSeries.setSeriesName(name);
	}


	/**
	 *  Gets the imageSeries attribute of the Presentation object
	 *
	 *@return    The imageSeries
	 */
	public ImageSeries getImageSeries()
	{
		return imageSeries;
	}


	/**
	 *  Gets the ID for this slide show from the database.
	 *
	 *@return    The imageSeriesId value
	 */
	public int getImageSeriesId()
	{
		return getImageSeries().getImageSeriesID();
	}


	/**
	 *  Gets the imageSeriesSlide attribute of the Presentation object
	 *
	 *@param  slideNumber  Slide's position in the enabled slide shows
	 *@return              The imageSeriesSlide value
	 */
	public ImageSeriesSlide getImageSeriesSlide(int slideNumber)
	{
		// This only builds the cache if it is null. A stale cache is returned as is, so callers
		// that edited slides must null enabledSlides first.
		enabledSlides();
		if (slideNumber >= 0 && slideNumber < enabledSlides.size())
			return (ImageSeriesSlide) enabledSlides.elementAt(slideNumber);
		else
			return null;
	}


	/**
	 *  Accesses the <CODE>PresentationViewer</CODE> that displays this <CODE>Presentation</CODE>.
	 *
	 *@return    <CODE>PresentationViewer</CODE> that displays this <CODE>Presentation</CODE>.
	 *@see       PresentationViewer
	 */
	public PresentationViewer getViewer()
	{
		return viewer;
	}


	/**
	 *  Accesses the <CODE>PresentationWindow</CODE> that displays this <CODE>Presentation</CODE>.
	 *
	 *@return    <CODE>PresentationWindow</CODE> that displays this <CODE>Presentation</CODE>.
	 *@see       PresentationWindow
	 */
	public PresentationWindow getWindow()
	{
		return window;
	}


	public GroupWindow getGroupWindow()
	{
		return this.groupWindow;
	}


	public ImageSeriesSlide getPauseSlide()
	{
		return pauseSlide;
	}


	/**
	 *  Accesses the <CODE>MediaWorkspace</CODE> that displays this <CODE>Presentation</CODE> in a miniaturized fashion.
	 *
	 *@return    the <CODE>MediaWorkspace</CODE> that displays this <CODE>Presentation</CODE> in a miniaturized fashion
	 *@see       #InsightMediaWorkspace
	 */
	public InsightMediaWorkspace getMediaWorkspace()
	{
		return mediaWorkspace;
	}


	/**
	 *  Creates the remote for this presentation if it doesn't exist, otherwise returns the already created remote.
	 *
	 *@param  parentPane  the desktop pane that will be the parent to the remote
	 *@param  theStatus   the status bar that will be the parent to the remote
	 *@return             the remote for this presentation
	 */
	public PresentationRemoteControl getRemote(JDesktopPane parentPane, StatusBar theStatus)
	{
		// The first check skips the lock once the remote exists. The second check, inside the
		// lock, makes two racing callers create only one remote.
		if (theRemote == null)
			synchronized (createRemoteLockObj)
			{
				if (theRemote == null)
				{
					theRemote = new PresentationRemoteControl(parentPane, theStatus, this);
				}
			}

		return theRemote;
	}


	/**
	 *  Gets an existing remote or (if a remote hasn't been generated yet), creates a remote.
	 *
	 *@return    the remote for this presentation
	 */
	public PresentationRemoteControl getRemote()
	{
		return getRemote(mediaWorkspace.getDesktop(), mediaWorkspace.getStatusBar());
	}


	/**
	 *  Indicates whether the Presentation's window is visible or not.
	 *
	 *@return    true if the window is visible
	 */
	public boolean isWindowVisible()
	{
		return windowShown;
	}


	/**
	 *  Indicates whether this Presentation is read-only.
	 *
	 *@return    true if this is a read-only Presentation, false if editable.
	 */
	public boolean isReadOnly()
	{
		return imageSeries.isReadOnly();
	}


	/**
	 *  Indicates whether the pause slide is disabled or not.
	 *
	 *@return    True if the pause slide is disabled, otherwise false
	 */
	public boolean isPauseDisabled()
	{
		return pauseSlideDisabled;
	}


	public void allThumbnailsLoaded()
	{
		allThumbnailsLoaded = true;
	}


	/**
	 *  Informs the presentation that a batch of slides has finished loading. The first call starts the presentation:
	 *  read-only presentations enter stop mode, editable ones move to the first slide.
	 */
	public void batchThumbnailsLoaded()
	{
		if (!presentationStarted)
		{
			presentationStarted = true;

			// This runs only for the first batch, guarded by presentationStarted. A read-only show
			// starts in stop mode (the pause slide) unless the pause slide is disabled. An
			// editable one jumps straight to slide 0.
			if (isReadOnly())
			{
				if (!isPauseDisabled())
				{
					stop();
				}
			}
			else
			{
				// This has to do with the first-load,
				// default behavior of the Presentation Window.
				debugOut("Calling firstSlide().");
				firstSlide();
			}
		}
	}


	/**
	 *  Indicates whether this Presentation has changed since it was last saved..
	 *
	 *@return    true if this slideshow has changed, false if not.
	 */
	public boolean hasChanged()
	{
		return imageSeries.hasChanged();
	}


	/**
	 *  Indicates that this Presentation has changed and needs to be saved.
	 */
	public void changed()
	{
		imageSeries.changed();
		groupWindow.setChanges(true);
		getWindow().updateTitle();
	}


	/**
	 *  Sets the changes attribute of the Presentation object
	 *
	 *@param  changed  The new changes value
	 */
	public void setChanges(boolean changed)
	{
		imageSeries.setChanges(changed);
		if (changed)
		{
			groupWindow.setChanges(true);
		}
		getWindow().updateTitle();
	}


	/**
	 *  Accesses the Link Visibility Mode value of this presentation.
	 *
	 *@return    int used to determine if links are visible always, on selection, or on mouseover.
	 */
	public int getLinkVisibilityMode()
	{
		return linkVisibilityMode;
	}


	/**
	 *  Sets this Presentation's Link Visibility mode (1, 2 or 3).
	 *
	 *@param  linkVisibilityMode  int used to determine link visibility mode
	 */
	public void setLinkVisibilityMode(int linkVisibilityMode)
	{
		this.linkVisibilityMode = linkVisibilityMode;
		// Read-only series keep the mode in memory only. Only editable series copy it into the
		// ImageSeries and are marked changed.
		if (!isReadOnly())
		{
			imageSeries.setLinkVisibilityMode(linkVisibilityMode);
			changed();
		}
		refreshLinkVisibilityMode();
	}


	/**
	 *  Updates all open image viewers when link viewing mode is changed.
	 */
	public void refreshLinkVisibilityMode()
	{
		// Only modes 1, 2 and 3 are pushed to the viewers. Any other value leaves every open
		// viewer's link visibility as it was.
		if (linkVisibilityMode == ImageSeries.LINK_MODE_HIDE)
		{
			for (int i = 0; i < imageViewers.size(); i++)
			{
				PresentationImageViewer piv = (PresentationImageViewer) imageViewers.elementAt(i);
				piv.setLinksVisible(ImageSeries.LINK_MODE_HIDE);
			}
		}
		else if (linkVisibilityMode == ImageSeries.LINK_MODE_SHOW)
		{
			for (int i = 0; i < imageViewers.size(); i++)
			{
				PresentationImageViewer piv = (PresentationImageViewer) imageViewers.elementAt(i);
				piv.setLinksVisible(ImageSeries.LINK_MODE_SHOW);
			}
		}
		else if (linkVisibilityMode == ImageSeries.LINK_MODE_OPEN)
		{
			for (int i = 0; i < imageViewers.size(); i++)
			{
				PresentationImageViewer piv = (PresentationImageViewer) imageViewers.elementAt(i);
				piv.setLinksVisible(ImageSeries.LINK_MODE_OPEN);
			}
		}
	}


	/**
	 *  Gets the presentationImageViewer attribute of the Presentation object
	 *
	 *@param  forSlide  Slide for which an image viewer is being requested.
	 *@return           The presentationImageViewer value
	 */
	public PresentationImageViewer getPresentationImageViewer(ImageSeriesSlide forSlide)
	{
		if (forSlide != null)
		{
			for (int i = 0; i < imageViewers.size(); i++)
			{
				PresentationImageViewer piv = (PresentationImageViewer) imageViewers.elementAt(i);
				// This compares by identity, so a copied slide with equal content does not match
				// its original's viewer.
				if (piv.getSlide() == forSlide)
					return piv;
			}
		}
		return null;
	}


	/**
	 *  Gets the presentationImageViewer attribute of the Presentation object
	 *
	 *@return    The presentationImageViewer value
	 */
	public PresentationImageViewer getPresentationImageViewer()
	{
		PresentationImageViewer piv = null;

		try
		{
			// firstElement() throws on an empty Vector. The catch turns that case into a null
			// return.
			piv = (PresentationImageViewer) imageViewers.firstElement();
		}
		catch (Exception exc)
		{
		}

		return piv;
	}


	/**
	 *  Display the pause slide.
	 */
	public void displayPauseSlide()
	{
		// The pause slide is disabled on entry, so a second call cannot add another pause viewer
		// until disablePauseSlide(false) is called again, as executeStopMode(true) does.
		if (!pauseSlideDisabled)
		{
			// Do not allow more than one pause slide to be active at a time
			disablePauseSlide(true);

			// The cache is rebuilt because slides may have been enabled or disabled since it was
			// last built.
			enabledSlides = null;

			// Cache the enabled slides.
			enabledSlides();

			// Initialize an enabled slide position to somewhere between 0 and the
			// number of enabled slides, regardless of what our current position
			// is set to.  This handles the case where we are moving forward in the
			// slide show and the current position tracker has not yet been reset.
			int enabledSlidePosition = currentPosition;
			// Clamped into range. With 5 enabled slides, position 7 becomes 4 and -1 becomes 0.
			// With no enabled slides, position 0 becomes -1, so no pause slide is added.
			if ((currentPosition < 0) && (enabledSlides.size() > 0))
				enabledSlidePosition = 0;
			else if (currentPosition >= enabledSlides.size())
				enabledSlidePosition = enabledSlides.size() - 1;

			// Only add the pause slide if we have a valid position in the slide show.
			if (enabledSlidePosition >= 0)
			{
				// Get the current presentation thumbnail object for resolution and caching
				ImageSeriesSlide theSlide = (ImageSeriesSlide) enabledSlides.elementAt(enabledSlidePosition);

				// Create the pause slide
				PresentationThumbnail pauseSlideThumbnail = createPauseSlide(theSlide);

				debugOut("Adding pause slide.");

				// Add it to the imageViewers list
				PresentationImageViewer pauseViewer = addImageViewer(pauseSlideThumbnail);
				if (pauseViewer != null)
					pauseViewer.setLookToPauseImageViewer();

				// Make sure that it becomes active.
				pauseViewer.setActive();

				// Start the imageWorkspace loading the image.
				debugOut("Starting image loader for pause slide.");
				mediaWorkspace.loadNextImage();
			}
		}
	}


	/**
	 *  Closes the image viewer of the pause slide, if one is open.
	 */
	public void closePauseSlide()
	{
		PresentationImageViewer pausePiv = getPresentationImageViewer(getPauseSlide());

		// Close this pause slide
		if (pausePiv != null)
			pausePiv.close();
	}


	/**
	 *  Sets whether the pause slide should be disabled or not.
	 *
	 *@param  pauseSlideDisabled  True if the pause slide should be disabled, otherwise false.
	 */
	public void disablePauseSlide(boolean pauseSlideDisabled)
	{
		this.pauseSlideDisabled = pauseSlideDisabled;
	}


	/**
	 *  Creates a <CODE>ImageSeriesSlide</CODE> and uses it to instantiate a <CODE>PresentationThumbnail</CODE> that
	 *  will serve as a pause slide in presentation mode. The pause slide is centered on the desktop at the default
	 *  view resolution.
	 *
	 *@param  iss  <CODE>ImageSeriesSlide</CODE> that describes the slide being displayed and serves as the basis of the
	 *      pause slide (Most of the values within iss are copied to the new pause slide except for where needed.)
	 *@return      new <CODE>PresentationThumbnail</CODE> that is displayed when a presentation is in pause mode.
	 */
	private PresentationThumbnail createPauseSlide(ImageSeriesSlide iss)
	{
		// Set up the pause slide at the default resolution,
		// showing the image from its top left corner
		pauseSlide = new ImageSeriesSlide(iss);
		// The copy is reset to the default resolution and the top-left viewport, whatever the
		// source slide was showing.
		pauseSlide.setResolution(CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
		pauseSlide.setViewportPosition(new Point(0, 0));
		pauseSlide.setMaximized(false);

		Dimension desktopSize = getMediaWorkspace().getDesktop().getSize();
		int desktopWidth = desktopSize.width;
		int desktopHeight = desktopSize.height;

		ImageFile imageFile = (ImageFile) pauseSlide.getImageDetails().imageFiles.elementAt(
				CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
		Dimension imageSize = imageFile.imageSize;

		// The window adds 6 pixels of border to each dimension
		int xPosition = (desktopWidth - (imageSize.width + 6)) / 2;
		int yPosition = (desktopHeight - (imageSize.height + 6)) / 2;
		if (xPosition < 0)
			xPosition = 0;
		if (yPosition < 0)
			yPosition = 0;

		Rectangle screenRectangle =
			new Rectangle(xPosition, yPosition, imageSize.width + 6, imageSize.height + 6);

		pauseSlide.setTotalSize(imageSize);
		// The window rectangle is stored in virtual coordinates relative to the current desktop
		// size. calculateJP2PortionRect() and calculateSIDPortionRect() translate it back with
		// translateToScreen().
		pauseSlide.setWindowRectangle(PresentationImageViewer.translateToVirtual(screenRectangle, desktopWidth, desktopHeight));

		// Get the slide's PresentationThumbnail so that we can reuse its thumbnail image
		PresentationThumbnail pt = viewer.getThumbnailForSlide(iss);

		// Reuses the source slide's thumbnail image. If getThumbnailForSlide() finds no thumbnail
		// for that slide, pt is null here.
		return new PresentationThumbnail(viewer, pauseSlide, pt.getThumbnailImage(), pauseSlide.getImageDetails());
	}


	/**
	 *  Examines the thumbnails of the slide show to determine which images should be popped open and displayed.
	 *
	 *  A slide is opened if:<br>
	 *  1. It is the slide at the current position in the presentation.<br>
	 *  2. It occurs prior to the current position in the presentation and has a linkCount of at least the distance to
	 *  the current position of the presentation.
	 *
	 *@see    PresentationImageViewer
	 */
	public final synchronized void redetermineOpenImages()
	{
		// moving stays true for the whole recalculation, so viewers closed below do not make
		// memberImageViewerClosing() stop or close the show when the viewer count hits zero. The
		// old value is restored at the end so a caller that set it keeps it.
		boolean oldMoving = moving;
		moving = true;

		// Resuming sets slideShowStarted, which is why addImageViewer() rescales the viewers
		// opened below.
		resume();

		getRemote().enablePositionEntry(false);

		// Cache the enabled slides.
		debugOut("Getting enabled slides.");
		enabledSlides = null;
		enabledSlides();

		// Initialize an enabled slide position to somewhere between 0 and
		// the number of enabled slides. This handles the case where
		// we are moving forward in the slide show and the current
		// position tracker has not yet been reset.
		if ((currentPosition < 0) && (enabledSlides.size() > 0))
			currentPosition = 0;
		else if (currentPosition >= enabledSlides.size())
			currentPosition = enabledSlides.size() - 1;

		//For testing
		long lastTime = System.currentTimeMillis();

		//Vector to store which slides should have Presentation Image Viewers
		Vector necessaryImages = new Vector();

		if (currentPosition >= 0 && currentPosition < enabledSlides.size())
		{
			// Store the translated current position
			currentPositionAll = translateToAbsolutePosition(currentPosition);

			// Now, the current image should definitely be part of the necessaryImages vector
			necessaryImages.addElement(enabledSlides.elementAt(currentPosition));

			//Should images from previous positions also be included?
			for (int i = 0; i < currentPosition; i++)
			{
				ImageSeriesSlide iss = (ImageSeriesSlide) enabledSlides.elementAt(i);
				// An earlier slide stays open while its link count reaches the current slide. At
				// position 5, slide 3 needs a link count of at least 2; with a count of 1 it is
				// closed.
				if (iss.getLinkCount() >= (currentPosition - i))
				{
					necessaryImages.addElement(iss);
				}
			}
		}

		//For testing
		debugOut(">>>In redetermineOpenImages, necessaryImages vector created: " + (System.currentTimeMillis() - lastTime));
		lastTime = System.currentTimeMillis();

		// Close image viewers that shouldn't be open anymore,
		// before opening the new ones.
		PresentationImageViewer[] pivs = new PresentationImageViewer[imageViewers.size()];
		imageViewers.copyInto(pivs);
		for (int i = 0; i < pivs.length; i++)
		{
			ImageSeriesSlide pivSlide = pivs[i].getSlide();
			boolean found = false;
			// Re-copied on every pass because matches are removed from necessaryImages. What is
			// left after this loop is only the slides that still need a viewer.
			ImageSeriesSlide[] necessary = new ImageSeriesSlide[necessaryImages.size()];
			necessaryImages.copyInto(necessary);

			for (int slide = 0; slide < necessary.length; slide++)
			{
				if (pivSlide == necessary[slide])
				{
					necessaryImages.removeElement(pivSlide);
					found = true;
					break;
				}
			}

			if (!found)
			{
				debugOut("Closing PIV: " + pivs[i]);
				pivs[i].close();
				// A slide whose thumbnail image or details are not loaded yet is skipped without a
				// viewer. It is only opened by a later recalculation.
				pivs[i] = null;
			}
		}

		//For testing
		debugOut(">>>In redetermineOpenImages, closed old PIVS: " + (System.currentTimeMillis() - lastTime) + " ms.");
		lastTime = System.currentTimeMillis();

		// Open the images that should be open
		debugOut("Opening any necessary images.");
		for (int i = 0; i < necessaryImages.size(); i++)
		{
			ImageSeriesSlide iss = (ImageSeriesSlide) necessaryImages.elementAt(i);

			// Get the small thumbnail from which we are to make a large thumbnail
			PresentationThumbnail pt = this.viewer.getThumbnailForSlide(iss);
			if (pt != null)
				if (pt.getThumbnailImage() != null && pt.getThumbnailImage() != InsightConstants.NO_IMAGE &&
						pt.getImageDetails() != null)
				{
					debugOut("Adding a PIV.");

					addImageViewer(pt);
				}
				else
					debugOut("Presentation thumbnail not loaded.");
		}

		//For testing
		debugOut(">>>In redetermineOpenImages, opened new PIVS: " + (System.currentTimeMillis() - lastTime) + " ms.");
		lastTime = System.currentTimeMillis();

		// Start the loaders running.
		debugOut("Starting image loaders.");
		mediaWorkspace.loadNextImage();
		mediaWorkspace.loadNextImage();

		//For testing
		debugOut(">>>In redetermineOpenImages, image loaders started: " + (System.currentTimeMillis() - lastTime));
		lastTime = System.currentTimeMillis();

		// Put a cache request in.
		if (isReadOnly())
		{
			lastTime = System.currentTimeMillis();

			// The cache is not filled here. The monitor thread picks the position up on its next
			// pass, within about two seconds, and only the latest posted position is kept.
			lacMonitor.postRequest(currentPosition);
		}

		//For testing
		debugOut(">>>In redetermineOpenImages, look ahead cache: " + (System.currentTimeMillis() - lastTime));
		lastTime = System.currentTimeMillis();

		moving = oldMoving;
	}


	/**
	 *  Gets the lookAheadCache attribute of the Presentation object
	 *
	 *@return    The lookAheadCache object
	 */
	public LookAheadCache getLookAheadCache()
	{
		return lookAheadCache;
	}


	/**
	 *  Sends requests to the look ahead cache for up to two loaded enabled slides following the given position, and
	 *  removes cached images of slides before the position or more than two positions after it.
	 *
	 *@param  slidePosition  The current position of the presentation.
	 */
	public void lookAheadCache(int slidePosition)
	{
		// Cache the enabled slides.
		enabledSlides();

		//Clean out previous images in the cache.
		for (int i = 0; i < slidePosition; i++)
			lookAheadCache.removeLookAheadImageWithPrefix(getCachingIdPrefix(getImageSeriesSlide(i), i));
		if (slidePosition >= 0)
		{
			// Keeps only the position and the two slides after it. At position 3 with 10 enabled
			// slides, entries 0–2 and 6–9 are removed and 3–5 are kept.
			for (int i = slidePosition + 2 + 1; i < enabledSlides.size(); i++)
				lookAheadCache.removeLookAheadImageWithPrefix(getCachingIdPrefix(getImageSeriesSlide(i), i));
		}

		// Add as many slides as we can up to the look ahead distance.
		if (slidePosition >= 0 && slidePosition < enabledSlides.size() - 1)
		{
			// The maximum range of items to look for ahead.
			int lookAheadDistance = 2;

			// The distance we have actually traveled.
			int distanceTraveled = 0;

			// For each enabled slide...
			for (int index = slidePosition + 1; index < enabledSlides.size() && distanceTraveled < lookAheadDistance; index++)
			{
				ImageSeriesSlide iss = (ImageSeriesSlide) enabledSlides.elementAt(index);

				// Make sure the resolution is not too high to cache efficiently.
				// Image formats: 0 JPEG, 1 SID, 2 JTIP, 13 JP2.
				if (((ImageFile) iss.getImageDetails().imageFiles.elementAt(iss.getResolution())).format == ImageFile.IMAGE_TYPE_SID)
				{
					if (iss.isMaximized() && iss.getResolution() > 4)
						iss.setResolution(4);
				}
				else if (((ImageFile) iss.getImageDetails().imageFiles.elementAt(iss.getResolution())).format == ImageFile.IMAGE_TYPE_JP2)
				{
					if (iss.isMaximized() && iss.getResolution() > 4)
						iss.setResolution(4);
				}

				PresentationThumbnail pt = viewer.getThumbnailForSlide(iss);
				if (pt != null)
					// If there is an image loaded...
					if (pt.getThumbnailImage() != null &&
							pt.getThumbnailImage() != InsightConstants.NO_IMAGE &&
							pt.getImageDetails() != null)
					{
						// Get the image file for this resolution.
						ImageFile imageFile = (ImageFile) iss.getImageDetails().imageFiles.elementAt(iss.getResolution());

						if (imageFile.format == ImageFile.IMAGE_TYPE_JPEG)
						{
							cacheJPEGInAdvance(iss);
							// Only queued slides count toward the distance of two. Slides with
							// unloaded thumbnails or unknown formats are skipped without counting,
							// so the loop can reach further than two positions ahead.
							distanceTraveled++;
						}
						else if (imageFile.format == ImageFile.IMAGE_TYPE_JP2)
						{
							cacheJP2InAdvance(iss);
							distanceTraveled++;
						}
						else if (imageFile.format == ImageFile.IMAGE_TYPE_SID)
						{
							cacheSIDInAdvance(iss);
							distanceTraveled++;
						}
						else if (imageFile.format == ImageFile.IMAGE_TYPE_JTIP)
						{
							cacheJTIPInAdvance(iss);
							distanceTraveled++;
						}
					}
					else
						debugOut("Slide " + index + " not added to LAC because PT not loaded.");
				else
					debugOut("Presentation thumbnail for slide " + index + " not found.");
			}
		}

		//For testing
		debugOut("LookAheadCache IMAGE COUNT: " + lookAheadCache.cachedImageCount());
		debugOut("desktop size - w:" + getMediaWorkspace().getDesktop().getWidth() + " h: " +
				getMediaWorkspace().getDesktop().getHeight());

		// If no slide is loading, the loader is nudged so the workspace keeps fetching images.
		if (getLoadCount() == 0)
			mediaWorkspace.loadNextImage();
	}


	/**
	 *  A convenience method that calculates the portion rect that will be used when caching a JP2.
	 *
	 *@param  iss  <CODE>ImageSeriesSlide</CODE> that should be used for its resolution, size on screen, and image file
	 *      info
	 *@return      A new rectange that specifies the portion rect that will be used when caching a JP2.
	 */
	public Rectangle calculateJP2PortionRect(ImageSeriesSlide iss)
	{
		// Screen size
		Dimension desktopSize = getMediaWorkspace().getDesktop().getSize();
		int desktopWidth = desktopSize.width;
		int desktopHeight = desktopSize.height;

		// Determine the JP2VirtualViewport's view size (window size less its border)
		Rectangle screenRect = PresentationImageViewer.translateToScreen(iss.getWindowRectangle(), desktopWidth, desktopHeight);
		// The 6 pixels taken off each side match the border that createPauseSlide() adds to the
		// window size.
		Dimension viewSize = new Dimension(screenRect.width - 6, screenRect.height - 6);

		ImageFile imageFile = (ImageFile) iss.getImageDetails().imageFiles.elementAt(iss.getResolution());


		// If the presentation image viewer actually exists, get the portion
		// rectangle translated by it, otherwise do a default portion
		// rect calculation
		PresentationImageViewer piv = getPresentationImageViewer(iss);
		// A JP2 viewer that is already open does the calculation itself. Otherwise the static
		// default calculation is used.
		if (piv != null && piv.getVirtualViewport() instanceof Jp2VirtualViewport)
			return (((Jp2VirtualViewport) piv.getVirtualViewport())).calculateJP2PortionRect(
					new Rectangle(iss.getViewportPosition(), viewSize), imageFile.imageSize);
		else
			return Jp2VirtualViewport.calculatePortionRect(new Rectangle(iss.getViewportPosition(), viewSize), imageFile.imageSize);
	}


	/**
	 *  A convenience method that calculates the portion rect that will be used when caching a SID.
	 *
	 *@param  iss  The iss which should be used for its resolution, size on screen, and image file info.
	 *@return      A new rectangle that which specifies the portion rect that will be used when caching a SID.
	 */
	public Rectangle calculateSIDPortionRect(ImageSeriesSlide iss)
	{
		// Screen size
		Dimension desktopSize = getMediaWorkspace().getDesktop().getSize();
		int desktopWidth = desktopSize.width;
		int desktopHeight = desktopSize.height;

		// Determine the SidVirtualViewport's view size (window size less its border)
		Rectangle screenRect = PresentationImageViewer.translateToScreen(iss.getWindowRectangle(), desktopWidth, desktopHeight);
		Dimension viewSize = new Dimension(screenRect.width - 6, screenRect.height - 6);

		ImageFile imageFile = (ImageFile) iss.getImageDetails().imageFiles.elementAt(iss.getResolution());


		// If the presentation image viewer actually exists, get the portion
		// rectangle translated by it, otherwise do a default portion
		// rect calculation
		PresentationImageViewer piv = getPresentationImageViewer(iss);
		// A SID viewer that is already open does the calculation itself. Otherwise the static
		// default calculation is used.
		if (piv != null && piv.getVirtualViewport() instanceof SidVirtualViewport)
			return (((SidVirtualViewport) piv.getVirtualViewport())).calculateSIDPortionRect(
					new Rectangle(iss.getViewportPosition(), viewSize), imageFile.imageSize);
		else
			return SidVirtualViewport.calculatePortionRect(new Rectangle(iss.getViewportPosition(), viewSize), imageFile.imageSize);
	}


	/**
	 *  Gets a string that uniquely identifies a cached image.
	 *
	 *@param  iss  The slide
	 *@return      The lookAheadCachingID value
	 */
	public String getLookAheadCachingID(ImageSeriesSlide iss)
	{
		//The image format - JPEG, JP2, SID or JTIP?
		ImageFile imageFile = (ImageFile) iss.getImageDetails().imageFiles.elementAt(iss.getResolution());
		// The prefix identifies the slide's position in the enabled slides.
		int slideNumber = this.enabledSlides().indexOf(iss);
		// The ID starts with the per-position prefix so that lookAheadCache() can remove it by
		// prefix. Example: collection "7", series 12, enabled position 3, image 99, resolution 2,
		// JPEG gives "C7-12-slide3-99-2-JPEG".
		String idPrefix = getCachingIdPrefix(iss, slideNumber) + iss.getImageID() + "-" + iss.getResolution();

		if (imageFile.format == ImageFile.IMAGE_TYPE_JPEG)
			return idPrefix + "-JPEG";
		else if (imageFile.format == ImageFile.IMAGE_TYPE_JP2)
		{
			Rectangle portionRect = calculateJP2PortionRect(iss);

			// The portion rectangle is part of the key, so the same image at another viewport or
			// window size is cached as a separate entry.
			return idPrefix + "-JP2" + "-" + portionRect.x + "-" + portionRect.y + "-" + portionRect.width + "-" + portionRect.height;
		}
		else if (imageFile.format == ImageFile.IMAGE_TYPE_SID)
		{
			Rectangle portionRect = calculateSIDPortionRect(iss);

			return idPrefix + "-SID" + "-" + portionRect.x + "-" + portionRect.y + "-" + portionRect.width + "-" + portionRect.height;
		}
		else if (imageFile.format == ImageFile.IMAGE_TYPE_JTIP)
		{
			return idPrefix + "-JTIP";
		}

		// Every slide in an unrecognised format gets this same string as its ID.
		return "Invalid image type.";
	}


	/**
	 *  Gets the prefix shared by all cache IDs of a slide at a given position, so that all of its cached images can be
	 *  removed together.
	 *
	 *@param  iss          The slide for which the ID prefix is desired.
	 *@param  slideNumber  The slide's presentation sequential position.
	 *@return              The cache request ID prefix for this slide.
	 */
	public String getCachingIdPrefix(ImageSeriesSlide iss, int slideNumber)
	{
		if (iss == null)
			return "C-UNKNOWN-" + getImageSeriesId() + "-slide" + slideNumber + "-";
		else
			return "C" + iss.getCollectionID() + "-" + getImageSeriesId() + "-slide" + slideNumber + "-";
	}


	/**
	 *  Sends a request to the look ahead cache to pull the JPEG image at the next position in the presentation.
	 *
	 *@param  iss  <CODE>ImageSeriesSlide</CODE> to be pre-cached to speed up the next move before the bottom of the
	 *      current image finishes loading.
	 */
	public void cacheJPEGInAdvance(ImageSeriesSlide iss)
	{
		// Get the resolution of this image.
		ImageFile imageFile = (ImageFile) iss.getImageDetails().imageFiles.elementAt(iss.getResolution());

		// Cache it along with the other items in the request.
		lookAheadCache.cacheJPEGInAdvance(getLookAheadCachingID(iss), iss.getImageID(), iss, imageFile.resolution, imageFile.URL, iss.getTotalSize());
	}


	/**
	 *  Sends off a JP2 request to the look ahead cache to pull a JP2Image and JP2Portion image at the next position in
	 *  the presentation.
	 *
	 *@param  iss  <CODE>ImageSeriesSlide</CODE> to be pre-cached to speed up the next move before the bottom of the
	 *      current image finishes loading.
	 *@pre         iss.getImageDetails() does not return null.
	 */
	public void cacheJP2InAdvance(ImageSeriesSlide iss)
	{
		//Calculate the portion rect
		Rectangle portionRect = calculateJP2PortionRect(iss);
		String cachingID = getLookAheadCachingID(iss);
		Vector imageFiles = iss.getImageDetails().imageFiles;

		// Get the resolution of this image.
		// The level is counted from the end of the image file list.
		ImageFile imageFile = (ImageFile) imageFiles.elementAt(iss.getResolution());
		// Levels count down from the last image file. With 5 files and resolution index 3, the
		// level is (5-1)-3 = 1. indexOf uses equals, so a duplicate entry earlier in the list
		// would change the result.
		int level = (imageFiles.size() - 1) - imageFiles.indexOf(imageFile);

		//Get the large thumbnail image file
		ImageFile largeThumbFile = null;
		// A list with fewer than two image files has no large thumbnail, and null is passed on.
		if (LARGE_THUMB_RESOLUTION < imageFiles.size())
			largeThumbFile = (ImageFile) imageFiles.elementAt(LARGE_THUMB_RESOLUTION);

		long largeThumbImageID = iss.getImageID();
		String largeThumbInstitutionID = iss.getInstitutionID();
		String largeThumbCollectionID = iss.getCollectionID();

		//Now cache both required urls through the look-ahead cache handler
		lookAheadCache.cacheJP2InAdvance(cachingID, imageFile.URL, level, portionRect,
				largeThumbFile, largeThumbImageID, largeThumbInstitutionID, largeThumbCollectionID);
	}


	/**
	 *  Sends off a SID request to the look ahead cache to pull a SIDImage and SIDPortion image at the next position in
	 *  the presentation.
	 *
	 *@param  iss  <CODE>ImageSeriesSlide</CODE> to be pre-cached to speed up the next move before the bottom of the
	 *      current image finishes loading.
	 *@pre         iss.getImageDetails() does not return null.
	 */
	public void cacheSIDInAdvance(ImageSeriesSlide iss)
	{
		//Calculate the portion rect
		Rectangle portionRect = calculateSIDPortionRect(iss);
		String cachingID = getLookAheadCachingID(iss);
		Vector imageFiles = iss.getImageDetails().imageFiles;

		// Get the resolution of this image.
		// The level is counted from the end of the image file list.
		ImageFile imageFile = (ImageFile) imageFiles.elementAt(iss.getResolution());
		int level = (imageFiles.size() - 1) - imageFiles.indexOf(imageFile);

		//Get the large thumbnail image file
		ImageFile largeThumbFile = null;
		if (LARGE_THUMB_RESOLUTION < imageFiles.size())
			largeThumbFile = (ImageFile) imageFiles.elementAt(LARGE_THUMB_RESOLUTION);

		long largeThumbImageID = iss.getImageID();
		String largeThumbInstitutionID = iss.getInstitutionID();
		String largeThumbCollectionID = iss.getCollectionID();

		//Now cache both required urls through the look-ahead cache handler
		lookAheadCache.cacheSIDInAdvance(cachingID, imageFile.URL, level, portionRect,
				largeThumbFile, largeThumbImageID, largeThumbInstitutionID, largeThumbCollectionID);
	}


	/**
	 *  Sends off a JTIP request to the look ahead cache to pull a JTIP image at the next position in the presentation.
	 *
	 *@param  iss  <CODE>ImageSeriesSlide</CODE> that should be used for its resolution, size on screen, and image file
	 *      info.
	 */
	public void cacheJTIPInAdvance(ImageSeriesSlide iss)
	{
		String cachingID = getLookAheadCachingID(iss);
		Vector imageFiles = iss.getImageDetails().imageFiles;

		//Get the large thumbnail image file
		ImageFile largeThumbFile = null;
		if (LARGE_THUMB_RESOLUTION < imageFiles.size())
			largeThumbFile = (ImageFile) imageFiles.elementAt(LARGE_THUMB_RESOLUTION);

		//Now cache the JTIP files through the look-ahead cache handler
		lookAheadCache.cacheJTIPInAdvance(cachingID, iss, getMediaWorkspace().getDesktop().getSize(), largeThumbFile);
	}


	/**
	 *  Indicates that a <CODE>PresentationThumbnail</CODE> is about to start loading an image.
	 *
	 *@param  slide  ImageSeriesSlide which just started loading its image.
	 */
	public void loadStarted(ImageSeriesSlide slide)
	{
		loadingSlides.addElement(slide);
	}


	/**
	 *  Indicates that the loading for this slide is now finished.
	 *
	 *@param  slide  ImageSeriesSlide which just stopped loading the image.
	 */
	public void loadFinished(ImageSeriesSlide slide)
	{
		loadFinished(slide, true);
	}


	/**
	 *  Indicates that the loading for this slide is now finished.
	 *
	 *@param  slide       ImageSeriesSlide which just stopped loading the image.
	 *@param  startCache  not used
	 */
	public void loadFinished(ImageSeriesSlide slide, boolean startCache)
	{
		refreshLinkVisibilityMode();

		// removeElement drops only the first matching entry. A slide reported as started twice
		// stays counted once after one finish.
		if (loadingSlides.size() > 0)
			loadingSlides.removeElement(slide);

	}


	/**
	 *  Returns the number of slides currently in the process of loading.
	 *
	 *@return    number of slides currently in the process of loading
	 */
	public int getLoadCount()
	{
		return loadingSlides.size();
	}


	/**
	 *  Allows translation from the enabled slide show positioning back to the original slide show, including disabled
	 *  slides.
	 *
	 *@param  enabledSlidePosition  Position in the enabled slides Vector.
	 *@return                       The absolute position in the slide show (or -1 if it is invalid)
	 */
	public int translateToAbsolutePosition(int enabledSlidePosition)
	{
		enabledSlides();
		int absolutePosition = -1;

		if (enabledSlidePosition >= 0 && enabledSlidePosition < enabledSlides.size())
		{
			Vector slideVector = imageSeries.getSlideVector();
			ImageSeriesSlide theSlide = (ImageSeriesSlide) enabledSlides.elementAt(enabledSlidePosition);
			// Returns -1 when the slide is no longer in the series vector.
			absolutePosition = slideVector.indexOf(theSlide);
		}
		return absolutePosition;
	}


	/**
	 *  Activates the image at the current position in the presentation, making the associated PIV "selected" and
	 *  deselecting any thumbnails that are selected.
	 */
	public void activateSlide()
	{
		activateSlide(currentPosition);
	}


	/**
	 *  Activates the image at the given position in the presentation, making the associated PIV "selected" and
	 *  deselecting any thumbnails that are selected.
	 *
	 *@param  position  Where the slide whose PIV is to be activated is in the presentation
	 */
	public void activateSlide(int position)
	{
		// Any position from 0 up does the work. A position past the end falls back to the last
		// enabled slide.
		if (position > -1)
		{
			ImageSeriesSlide theSlide = null;

			// Reset the enabled Slides vector and
			// recalculate its contents.
			enabledSlides = null;
			enabledSlides();

			// Re-acquire the thumbnail at that position.
			if (position >= 0 && position < enabledSlides.size())
				theSlide = (ImageSeriesSlide) enabledSlides.elementAt(position);
			else if (position < 0)
				theSlide = (ImageSeriesSlide) enabledSlides.firstElement();
			else
				theSlide = (ImageSeriesSlide) enabledSlides.lastElement();

			// Get the PIV for this slide and activate it.
			PresentationImageViewer thePIV = getPresentationImageViewer(theSlide);
			if (thePIV != null)
			{
				thePIV.setActive();

				// Make the large thumbnail go away when
				// automatically activating a PIV
				if (thePIV.getLargeThumbnail() == null)
					mediaWorkspace.getLargeThumbnailFrame().setVisible(false);
			}
			else
				debugOut("Warning: an open PIV not found for slide at position "
						 + position + ". Presentation.activateSlide("
						 + position + ").");
		}
	}


	/**
	 *  Reinitilizes the Vector of enabled Slides
	 */
	public void nullifyEnabledSlides()
	{
		enabledSlides = null;
	}


	/**
	 *  Gets the enabled slides of this presentation, building the list if needed.
	 *
	 *@return    a vector of the enabled slides in this presentation
	 */
	protected synchronized Vector enabledSlides()
	{
		// Built lazily and cached. Every change to the slide vector or to a slide's enabled flag
		// must set enabledSlides to null, or positions here go stale.
		if (enabledSlides == null)
		{
			// Store all of the enabled slides.
			Vector imageSlides = imageSeries.getSlideVector();
			enabledSlides = new Vector();
			for (int i = 0; i < imageSlides.size(); i++)
			{
				ImageSeriesSlide iss = (ImageSeriesSlide) imageSlides.elementAt(i);
				if (iss.isEnabled())
					enabledSlides.addElement(iss);
			}
		}
		return enabledSlides;
	}


	/**
	 *  Creates and adds a <CODE>PresentationImageviewer</CODE> in the image layer of the imageWorkspace. These
	 *  <CODE>PresentationImageViewer</CODE>'s are added in an over-lapping fashion to form the composite
	 *  presentation.
	 *
	 *@param  thumb  PresentationThumbnail that serves as the overview window and link handler to the imageViewer.
	 *@return        newly created PresentationImageViewer that is to be added as a member of the Presentation.
	 *@see           PresentationImageViewer
	 */
	public PresentationImageViewer addImageViewer(PresentationThumbnail thumb)
	{
		// Intially set to the default (Presentation Window) rescaler.
		// If dynamic scaling is used, it is replaced below.
		ImageRescaler useRescaler = ImageRescaler.DEFAULT_RESCALER;

		// Determine if a real slideshow (not pause slide) is being started.
		// If it is, dynamically resize the image according to this screen.
		if (isSlideShowStarted() && !thumb.getSlide().isMaximized() && !thumb.getSlide().isMinimized())
		{
			// Create the rescaler
			ImageRescaler rescaler =
				new ImageRescaler(getMediaWorkspace().getDesktop().getSize(), getImageSeries().getScreenSize());
			// A factor above 0.99 counts as no scaling, so the default rescaler is used instead.
			if (rescaler.getScalingFactor() > 0.99F)
				rescaler = ImageRescaler.DEFAULT_RESCALER;

			// If the image should be scaled dynamically, set it as such...
			if (rescaler.isDynamicScaling())
				useRescaler = rescaler;
		}

		// Create the actual PresentationImageViewer.
		PresentationImageViewer anImageViewer = new PresentationImageViewer(thumb, thumb.getImageDetails().imageFiles,
				thumb.getSlide().getResolution(), thumb.getSlide().getTotalSize(), mediaWorkspace.getControlPanel(),
				mediaWorkspace.getDesktop(), this, thumb.getSlide(), useRescaler);

		// Add the appropriate listeners.
		anImageViewer.addMediaViewerListener(mediaWorkspace.getControlPanel().getThumbnail());
		anImageViewer.addMediaViewerListener(mediaWorkspace.getLargeThumbnailFrame().getThumbnail());
		anImageViewer.addMediaViewerListener(mediaWorkspace.getControlPanel());
		anImageViewer.addMediaViewerListener(thumb);

		// Create a new openImage that tracks both the objectID and the imageID.
		OpenImage oi = new OpenImage();
		oi.objectID = thumb.getObjectID();
		oi.imageID = thumb.getImageID();
		oi.mediaViewer = anImageViewer;

		// Add the image to the open images list.
		mediaWorkspace.getOpenImages().addElement(oi);

		debugOut("Adding to IW media: " + anImageViewer.getImageID());

		// Put it on the desktop.
		mediaWorkspace.getDesktop().add(anImageViewer);

		// Add the actual PresentationImageViewer to the presentation to
		// keep track of it.
		imageViewers.addElement(anImageViewer);
		// Brought to the front after being added, so the newest viewer is on top of the
		// overlapping composite.
		anImageViewer.moveToFront();

		return anImageViewer;
	}


	/**
	 *  Indicates whether this presentation's <CODE>PresentationWindow</CODE> should be visible or not.
	 *
	 *@param  show  will make the window visible if true, not visible if false.
	 */
	public void showWindow(boolean show)
	{
		if (window != null)
		{
			windowShown = show;
			if (show)
			{
				// Stick the window back on the desktop...
				mediaWorkspace.getDesktop().add(window, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));

				window.setVisible(true);
				window.moveToFront();
			}
			else
				window.setVisible(false);
		}
	}


	/**
	 *  This is a method of the ActionListener interface. It listens for all local and global commands relating to the
	 *  Presentation and PresentationWindow.
	 *
	 *@param  evt  the command passed in, most often from a PresentationWindow event
	 *@see         #PresentationWindow
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		debugOut("Received command: " + command);

		// Editing commands invalidate the enabled slides Vector.

		if (command.equals(COPY_COMMAND))
		{
			copy();
			enabledSlides = null;
		}
		else if (command.equals(CUT_COMMAND))
		{
			cut();
			enabledSlides = null;
		}
		else if (command.equals(RESTORE_COMMAND))
		{
			restore();
			enabledSlides = null;
		}
		else if (command.equals(LINK_COMMAND))
		{
			link();
			enabledSlides = null;
		}
		else if (command.equals(UNLINK_COMMAND))
		{
			unlink();
			enabledSlides = null;
		}
		else if (command.equals(DATA_COMMAND))
			showData();
		else if (command.equals(CLOSE_COMMAND))
			closePresentation();
		else if (command.equals(FIRST_SLIDE_COMMAND))
			firstSlide();
		else if (command.equals(BACK_COMMAND))
		{
			// Back from stop mode resumes first, which closes the pause slide's stop state before
			// moving one slide back.
			if (!slideShowStarted)
				resume();
			move(-1);
		}
		else if (command.equals(STOP_COMMAND))
		{
			if (slideShowStarted)
				stop();
		}
		else if (command.equals(FORWARD_COMMAND))
			forward();
		else if (command.equals(FINAL_SLIDE_COMMAND))
			finalSlide();
	}


	/**
	 *  Moves the presentation to the first slide.
	 */
	public void firstSlide()
	{
		if (!slideShowStarted)
			resume();
		moveTo(0);
	}


	/**
	 *  Moves the presentation to the last slide.
	 */
	public void finalSlide()
	{
		if (!slideShowStarted)
			resume();
		moveTo(getEnabledSlideCount() - 1);
	}


	/**
	 *  Responds to the remote's Forward button by advancing the presentation one slide forward.
	 */
	protected void forward()
	{
		if (!slideShowStarted)
		{
			resume();
			// Forward from stop mode shows the current slide again instead of advancing.
			move(0);
		}
		else
		{
			move(1);
		}
	}


	/**
	 *  Disable the stop button on the remote.
	 *
	 *@see    #executeStopMode(boolean)
	 */
	protected void stop()
	{
		boolean oldMoving = moving;
		moving = true;

		getRemote().dispatchMouseExitEvents();
		getRemote().enableStopButton(false);
		// Cleared before entering stop mode, so Forward and Back know they must resume first.
		slideShowStarted = false;
		executeStopMode(true);

		moving = oldMoving;
	}


	/**
	 *  Re-enable the stop button on the remote.
	 *
	 *@see    #executeStopMode(boolean)
	 */
	protected void resume()
	{
		boolean oldMoving = moving;
		moving = true;

		slideShowStarted = true;
		executeStopMode(false);

		getRemote().enableStopButton(true);

		moving = oldMoving;
	}


	/**
	 *  Handle pausing of the slide show.
	 *
	 *@param  enterStopMode  Enter stop mode?
	 */
	protected void executeStopMode(boolean enterStopMode)
	{
		// Handle pausing
		if (enterStopMode)
		{
			// Close all open slides and
			// display the pause slide.

			// Create a disconnected backup vector
			// of PresentationImageViewers so that we can
			// iterate through them and close them but
			// still have .removeElement() and .insertElementAt()
			// updating the real imageViewers vector.

			PresentationImageViewer[] pivs = new PresentationImageViewer[imageViewers.size()];
			// Each close() removes its viewer from imageViewers, so the loop runs over a copy.
			imageViewers.copyInto(pivs);

			for (int i = 0; i < pivs.length; i++)
			{

				debugOut("Stop mode: closing PIV: " + pivs[i]);

				// Close the old piv
				pivs[i].close();
				pivs[i] = null;
			}

			// Pause
			disablePauseSlide(false);
			displayPauseSlide();
		}
	}


	/**
	 *  Cut the selected slide.
	 */
	protected void cut()
	{
		PresentationThumbnail thumb = viewer.getSelection();
		if (thumb != null)
		{

			enabledSlides = null;
			enabledSlides();

			// The position is taken before the slide is disabled or removed, while it is still
			// among the enabled slides.
			int cutPosition = enabledSlides.indexOf(thumb.getSlide());

			enabledSlides = null;

			// A unique slide is kept but disabled, so restore() can bring it back; its link count
			// is reset to 0. A slide that is not unique is removed outright.
			if (thumb.isUnique())
			{
				thumb.getSlide().setLinkCount(0);
				thumb.setEnabled(false);
			}
			else
				removeThumbnail(thumb);

			viewer.recalculatePositionIndicators();
			updateLinkCounts(cutPosition);
			changed();

			// Redetermine the open images and
			// re-activate the current slide
			// to handle the case where the
			// slide deleted is currently open
			if (isSlideShowStarted())
			{
				redetermineOpenImages();
				activateSlide();
			}
		}
	}


	/**
	 *  Updates the link counts after removal of a thumbnail, for example.
	 *
	 *@param  cutPosition  the cut position
	 */
	protected void updateLinkCounts(int cutPosition)
	{
		// Caps each earlier slide's link count at the number of enabled slides after it. With 5
		// enabled slides left, slide 2 can link at most 2 ahead. Position 0 or -1 has no earlier
		// slides to fix.
		if (cutPosition > 0)
		{
			// Force the Vector of enabled slides to be rectabulated
			enabledSlides = null;
			enabledSlides();

			for (int i = 0; i < cutPosition; i++)
			{
				ImageSeriesSlide iss = (ImageSeriesSlide) enabledSlides.elementAt(i);
				if (iss.getLinkCount() > (enabledSlides.size() - 1) - i)
				{
					iss.setLinkCount(enabledSlides.size() - 1 - i);
				}
			}
		}
	}


	/**
	 *  Restore (reverse cut) the currently selected slide.
	 */
	protected void restore()
	{
		PresentationThumbnail thumb = viewer.getSelection();

		if ((thumb != null) && !thumb.isEnabled())
		{
			enabledSlides = null;
			thumb.setEnabled(true);
			viewer.recalculatePositionIndicators();
			changed();

			// Redetermine the open images and
			// re-activate the current slide
			if (isSlideShowStarted())
			{
				redetermineOpenImages();
				activateSlide();
			}
		}
	}


	/**
	 *  Links the current selection one position further.
	 */
	protected void link()
	{
		debugOut("Link button pressed.");
		PresentationThumbnail thumb = viewer.getSelection();

		if ((thumb != null) && thumb.isEnabled())
		{
			enabledSlides = null;
			enabledSlides();
			int position = enabledSlides.indexOf(thumb.getSlide());

			// Can only link thumbnails that are enabled that have enabled thumbnails afterward, and only to the end.
			if (position != -1 && position != enabledSlides.size() - 1 && thumb.getLinkCount() < (enabledSlides.size() - 1) - position)
			{
				thumb.incLinkCount();
				viewer.refreshLinkSeriesStatus(thumb);
				window.enableUnlinkButton(true);
				changed();

				// Redetermine the open images and
				// re-activate the current slide
				if (isSlideShowStarted())
				{
					redetermineOpenImages();
					activateSlide();
				}
			}
		}
	}


	/**
	 *  Unlinks the current selection one position.
	 */
	protected void unlink()
	{
		debugOut("Unlink button pressed.");
		PresentationThumbnail thumb = viewer.getSelection();

		if (thumb != null && thumb.isEnabled())
		{
			enabledSlides = null;
			enabledSlides();
			int position = enabledSlides.indexOf(thumb.getSlide());

			// The last enabled slide cannot be unlinked, since it cannot have been linked. The
			// Unlink button stays enabled only while a link remains.
			if (position != -1 && position != enabledSlides.size() - 1)
			{
				thumb.decLinkCount();
				viewer.refreshLinkSeriesStatus(thumb);
				window.enableUnlinkButton(thumb.getLinkCount() > 0);
				changed();

				// Redetermine the open images and
				// re-activate the current slide
				if (isSlideShowStarted())
				{
					redetermineOpenImages();
					activateSlide();
				}
			}
		}
	}


	/**
	 *  Displays the data window for the current selection.
	 */
	protected void showData()
	{
		PresentationThumbnail thumb = viewer.getSelection();
		if (thumb != null)
			getMediaWorkspace().getControlPanel().showDataWindow(thumb);
	}


	/**
	 *  Inserts an empty slide at the current position.
	 *
	 */
	protected void insertEmpty()
	{
		PresentationThumbnail thumb = viewer.getSelection();

		if (thumb != null)
		{
			int indexOfSelection = viewer.getThumbnailIndex(thumb);

			if (indexOfSelection >= 0)
			{
				ImageSeriesSlide originalSlide = thumb.getSlide();

				ImageSeriesSlide iss =
					new ImageSeriesSlide(originalSlide.getImageSeriesID(), originalSlide.getObjectID(),
					originalSlide.getImageID(), originalSlide, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, null,
					null, null, true, 0, null, false);

				Vector slides = imageSeries.getSlideVector();

				// An empty slide goes before the selection; copy() inserts after it. This runs
				// redetermineOpenImages() even when the show has not started, which resumes it.
				slides.insertElementAt(iss, indexOfSelection);

				// Add the thumbnail to the viewer.
				viewer.addNewSlide(iss, indexOfSelection);

				// Give the viewer a chance to load new images.
				viewer.loadMoreImages();
			}

			enabledSlides = null;
			redetermineOpenImages();
			updateRemotePosition();

			changed();
		}

	}


	/**
	 *  Copies the current selection &amp; shows the new PresentationImageViewer. Reloads images as appropriate and
	 *  tracks the thumbnail loading progress.
	 */
	protected void copy()
	{
		PresentationThumbnail thumb = viewer.getSelection();

		if ((thumb != null) && thumb.isEnabled())
		{
			int indexOfSelection = viewer.getThumbnailIndex(thumb);

			if (indexOfSelection >= 0)
			{
				ImageSeriesSlide originalSlide = thumb.getSlide();

				ImageSeriesSlide iss =
					new ImageSeriesSlide(originalSlide.getImageSeriesID(), originalSlide.getObjectID(),
					originalSlide.getImageID(), originalSlide, originalSlide.getResolution(),
					originalSlide.getWindowRectangle(), originalSlide.getViewportPosition(),
					originalSlide.getTotalSize(), true, 0, originalSlide.getImageDetails(),
					originalSlide.isMaximized());

				Vector slides = imageSeries.getSlideVector();

				// The copy goes directly after the original and shares its thumbnail image, so
				// nothing has to be fetched for it.
				slides.insertElementAt(iss, indexOfSelection + 1);

				// Add the thumbnail to the viewer.
				viewer.addNewSlide(iss, indexOfSelection + 1, thumb.getThumbnailImage());

				// Give the viewer a chance to load new images.
				viewer.loadMoreImages();

				enabledSlides = null;

				// Redetermine the open images and
				// re-activate the current slide
				if (isSlideShowStarted())
				{
					redetermineOpenImages();
					activateSlide();
				}

				viewer.recalculatePositionIndicators();
				changed();
			}
		}
	}


	/**
	 *  Moves the presentation relative to the current slide.
	 *
	 *@param  delta  number of slides to move from the current position (if delta == -1/+1 it moves back/forward one
	 *      slide).
	 */
	protected void move(int delta)
	{
		int newPosition = currentPosition + delta;
		moveTo(newPosition);
	}


	/**
	 *  Moves the presentation to some slide.
	 *
	 *@param  pt  the destination slide
	 */
	protected void moveTo(PresentationThumbnail pt)
	{
		enabledSlides = null;
		enabledSlides();
		// indexOf gives -1 for a disabled or removed slide, and moveTo(int) ignores that.
		moveTo(enabledSlides.indexOf(pt.getSlide()));
	}


	/**
	 *  Moves the presentation to some slide.
	 *
	 *@param  newPosition  the next presentation position.
	 */
	protected void moveTo(int newPosition)
	{
		enabledSlides = null;
		enabledSlides();

		// Only move if the new position is a valid one.
		if (newPosition >= 0 && newPosition < enabledSlides.size())
		{
			debugOut("");
			debugOut("Moving to SLIDE " + newPosition + ".");
			debugOut("");

			boolean dataWindowWasOpen = false;
			if (mediaWorkspace.getControlPanel().isDataWindowOpen())
			{
				mediaWorkspace.getControlPanel().openDataWindow();
				dataWindowWasOpen = true;
			}

			moving = true;

			// Handle going forward while stopped.
			slideShowStarted = true;

			currentPosition = newPosition;

			long lastTime = System.currentTimeMillis();
			redetermineOpenImages();
			debugOut(">>>TIME (redetermineOpenImages): " + (System.currentTimeMillis() - lastTime));
			lastTime = System.currentTimeMillis();

			updateRemotePosition();
			debugOut(">>>TIME (updateRemotePosition): " + (System.currentTimeMillis() - lastTime));
			lastTime = System.currentTimeMillis();

			// Guarantee that the proper image is active and that
			// its thumbnail selection is correct.
			activateSlide(newPosition);
			debugOut(">>>TIME (activateSlide): " + (System.currentTimeMillis() - lastTime));
			lastTime = System.currentTimeMillis();

			if (dataWindowWasOpen)
				mediaWorkspace.getControlPanel().openDataWindow();

			// moving is reset to false, not restored, once the move completes.
			moving = false;
		}
	}


	// All of the things we need to do to "update" the remote
	// position, but without animation or image loading logic.
	public void updateRemotePosition()
	{
		getRemote().setCurrentPosition(this);
		getViewer().setCurrentPosition(this);
	}


	/**
	 * Removes a thumbnail from this presentation.
	 *
	 *@param  pt  the thumbnail to remove
	 */
	protected void removeThumbnail(PresentationThumbnail pt)
	{
		if (pt == viewer.getSelection())
		{
			int index = viewer.getThumbnailIndex(pt);
			// If the selected thumbnail is removed, the selection moves to the previous thumbnail,
			// or to the next one if it was first.
			if (index > 0)
				viewer.select(index - 1);
			else
				viewer.select(index + 1);
		}
		viewer.removeThumbnail(pt);

		// Remove the slide from the imageSeries.
		Vector slides = imageSeries.getSlideVector();

		for (int i = 0; i < slides.size(); i++)
		{
			ImageSeriesSlide iss = (ImageSeriesSlide) slides.elementAt(i);
			if (iss == pt.getSlide())
			{
				debugOut("Removing thumbnail: Found ISS to remove.");

				slides.removeElement(iss);
				break;
			}
		}

		// Close the corresponding image viewer.
		for (int i = 0; i < imageViewers.size(); i++)
		{
			PresentationImageViewer piv = (PresentationImageViewer) imageViewers.elementAt(i);
			if (piv.getSlide() == pt.getSlide())
			{
				// Taken out of imageViewers before close(), so only the first viewer showing this
				// slide is closed.
				imageViewers.removeElement(piv);
				piv.close();
				break;
			}
		}

		// Indicate that the presentation has changed.
		changed();
		// Make this one redo the enabledSlides.
		enabledSlides = null;
	}


	/**
	 *  Indicates whether the presentation is active or not.
	 *
	 *@return    true if active, otherwise false
	 */
	public boolean isActive()
	{
		return active;
	}


	/**
	 *  Sets the presentation's active state.
	 *
	 *@param  active  whether the presentation is active
	 */
	public void setActive(boolean active)
	{
		// Presentation cannot be active while it is closing.
		if (presentationClosing)
			this.active = false;
		else
			this.active = active;

		if (this.active)
			mediaWorkspace.getRemoteManager().setActivePresentation(this);

		// Make sure the window and remote match.
		if (window != null)
			window.setActive(this.active);

		if (theRemote != null)
			theRemote.setVisible(this.active);
	}


	public boolean isSlideShowStarted()
	{
		return slideShowStarted;
	}


	public int getCurrentPositionAll()
	{
		return currentPositionAll;
	}


	public int getCurrentPosition()
	{
		return currentPosition;

	}


	/**
	 *  Gets the total number of slides in the presentation (including disabled ones)
	 *
	 *@return    total number of slides in the presentation
	 */
	public int getTotalSlideCount()
	{
		return imageSeries.getSlideVector().size();
	}


	/**
	 *  Gets the number of enabled slides in the presentation
	 *
	 *@return    number of enabled slides in the presentation
	 */
	public int getEnabledSlideCount()
	{
		return enabledSlides().size();
	}


	/**
	 *  Notifies the Presentation that one of its MediaViewers is closing. Typically called by the MediaViewer itself
	 *  when it is closed.
	 *
	 *@param  imageViewer  the image viewer that is closing
	 */
	public void memberImageViewerClosing(PresentationImageViewer imageViewer)
	{
		// Remove from the imageViewers vector
		imageViewers.removeElement(imageViewer);

		// A closed viewer no longer counts as loading, so getLoadCount() cannot stay above zero
		// because of it.
		loadFinished(imageViewer.getSlide(), false);

		for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
		{
			OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt(i);
			if (oi.mediaViewer == imageViewer)
			{
				mediaWorkspace.getOpenImages().removeElementAt(i);
				break;
			}
		}

		// Remove slides from the look ahead cache that
		// are not coming in handy, but don't dispose
		// of any needed ones.
		int slidePosition = enabledSlides().indexOf(imageViewer.getSlide());

		// Cached images of the current slide and the two after it are kept, the same window that
		// lookAheadCache() keeps. Any other slide's entry is dropped.
		if (slidePosition >= currentPosition && slidePosition <= currentPosition + 2)
		{
			String cachingId = getLookAheadCachingID(imageViewer.getSlide());
			if (lookAheadCache.findCachedImage(cachingId) != null)
			{
				debugOut("PIV image " + cachingId + " remains in LAC.");

			}
		}
		else
			lookAheadCache.removeLookAheadImage(getLookAheadCachingID(imageViewer.getSlide()));

		// If there are no more slides and this is a read-only slide show, either
		// close it or enter stop mode.
		if (imageViewers.size() == 0 && imageSeries.isReadOnly() && !moving && !presentationClosing)
		{
			// If this is the pause slide, go ahead and close the slide show altogether...
			// That way, closing the pause slide while in pause mode closes the slide show.
			if (imageViewer.getSlide() == getPauseSlide())
			{
				// Pausing will just turn back on if this is called.
				// Skip that check altogether and exit the slide show.
				slideShowStarted = true;

				closePresentation();
			}
			else
				stop();
		}

		for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
		{
			OpenImage oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt(i);
			// Position 0 is the front of its desktop layer. The first open image found there
			// becomes active, and the method returns without clearing the control panel.
			if (mediaWorkspace.getDesktop().getPosition(oi.mediaViewer) == 0)
			{
				oi.mediaViewer.setActive();
				return;
			}
		}


		// Clear out thumbnails.
		for (int i = 0; i < mediaWorkspace.getReferenceThumbnails().size(); i++)
		{
			ControlPanelThumbnail cpt = (ControlPanelThumbnail) mediaWorkspace.getReferenceThumbnails().elementAt(i);
			cpt.clearView();
		}
		mediaWorkspace.getControlPanel().allMediaViewersClosed();

		mediaWorkspace.getLargeThumbnailFrame().setVisible(false);
		mediaWorkspace.getStatusBar().updateStatus("");
	}


	/**
	 *  Saves this presentation.
	 */
	public void savePresentation()
	{
		// Only changed, editable series are saved, along with the current desktop size used for
		// later rescaling.
		if (imageSeries.hasChanged() && !imageSeries.isReadOnly())
		{
			imageSeries.setScreenSize(getMediaWorkspace().getDesktop().getSize());

			// If it is a new series, add it to the group.
			boolean newSeries =
				groupWindow.getMultiGroupInfo().getImageGroupFile().addImageSeries(imageSeries);

			// The changed flag is cleared before the group viewer is told about a new series.
			setChanges(false);

			if (newSeries)
			{

				// Add it to the viewer.
				groupWindow.getGroupViewer().addPresentationThumbnail(imageSeries);
				groupWindow.setTotalElements(groupWindow.getTotalElements() + 1);
				groupWindow.updateStatus();
			}
		}
	}


	/**
	 *  Closes this presentation.
	 */
	public void closePresentation()
	{
		// Set first so that closing the viewers below neither stops nor re-closes the show, and
		// setActive() keeps it inactive.
		presentationClosing = true;

		mediaWorkspace.showRemote(false);

		debugOut("STOPPING look ahead cache monitor '" + getSeriesName() + "' of '" + multiGroupInfo.groupName + "'.");

		// Kill off the look ahead cache monitor
		lacMonitor.setStillNeeded(false);

		debugOut("Closing presentation.");
		mediaWorkspace.getStatusBar().tempStatus("Closing presentation...", (mediaWorkspace.getStatusBar().getWidth()
				* 2) / 3, CollectionConfiguration.HIGHLIGHT_COLOR);
		mediaWorkspace.getStatusBar().forceRepaint();


		// Save this presentation if it has changed.
		savePresentation();


		// Close the PresentationImageViewers that are in memory
		PresentationImageViewer[] pivs = new PresentationImageViewer[imageViewers.size()];
		imageViewers.copyInto(pivs);

		for (int i = 0; i < pivs.length; i++)
			pivs[i].close();

		if (window != null)
			window.closeWindow();

		mediaWorkspace.removePresentation(this);
		groupWindow.removeOpenPresentation(this);
		groupWindow.setActive(groupWindow.isActive());
		lookAheadCache.clearLookAheadCache();
		mediaWorkspace.getStatusBar().refreshRealStatus();

	}


	// Runs the look ahead cache requests posted by the presentation.
	class PresentationLACMonitor extends Thread
	{
		/**
		 * Runs the look-ahead requests that the presentation posts, on its own thread for as long
		 * as the presentation needs it.
		 */
		protected boolean stillNeeded = true;
		protected boolean requestPosted = false;
		protected int request;


		public PresentationLACMonitor()
		{
			super("Presentation look-ahead cache monitor");
		}


		// Place a cache request.
		public void postRequest(int slidePosition)
		{
			request = slidePosition;
			// A later post replaces an earlier unserved one. Only the newest position is cached.
			requestPosted = true;
		}


		// Set the still needed state.
		public void setStillNeeded(boolean stillNeeded)
		{
			this.stillNeeded = stillNeeded;

			// Any pending request is dropped so the loop does not cache again after close.
			if (!stillNeeded)
				requestPosted = false;
		}


		// Checks for a posted request every two seconds.
		public void run()
		{
			while (stillNeeded)
			{
				try
				{
					if (requestPosted)
					{
						// Cleared before the work starts, so a position posted while caching runs
						// is picked up on the next pass.
						requestPosted = false;
						lookAheadCache(request);
					}

					// At most one request is served every two seconds. The thread ends within that
					// delay after setStillNeeded(false).
					sleep(2000L);
				}
				catch (Exception exc)
				{
					// Any exception is logged and the loop carries on, so one failed request does
					// not end the monitor.
					debugOut("Exception in PresentationLACMonitor.run(): " + exc + ": ");
					exc.printStackTrace();
				}
			}
		}
	}


	// Print debug statements if the debug mode is turned on.
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("Presentation: " + s, level);
	}

	// Print standard debug statements at level 2.
	public static void debugOut(String s)
	{
		// The one-argument form always logs at level 2.
		debugOut(s, Debug.MEDIUM);
	}

}
// end class
