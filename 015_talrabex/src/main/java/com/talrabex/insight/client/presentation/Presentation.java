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
 *	Maintains a <code>PresentationViewer</code> object as well as all of the open
 *	<code>PresentationImageViewer</code> objects. It passes along commands from the
 *	<code>PresentationViewer</code>, <code>PresentationWindow</code>, or the <code>PresentationRemoteControl</code>,
 *	to the appropriate <code>PresentationImageViewer</code>.
 *
 */
public class Presentation
	implements ActionListener
{
	public static final String CLOSE_COMMAND = "presentation-window-close";
	public static final String CUT_COMMAND = "presentation-window-cut";
	public static final String COPY_COMMAND = "presentation-window-copy";
	public static final String LINK_COMMAND = "presentation-window-link";
	public static final String UNLINK_COMMAND = "presentation-window-unlink";
	public static final String EMPTY_COMMAND = "presentation-window-empty";
	public static final String RESTORE_COMMAND = "presentation-window-restore";
	public static final String DATA_COMMAND = "presentation-window-data";

	//Commands sent by the remote control.
	public static final String BACK_COMMAND = "presentation-remote-back";
	public static final String FORWARD_COMMAND = "presentation-remote-forward";
	public static final String FIRST_SLIDE_COMMAND = "presentation-remote-firstslide";
	public static final String FINAL_SLIDE_COMMAND = "presentation-remote-finalslide";
	public static final String STOP_COMMAND = "presentation-remote-stop";

	/** ImageIcon used for Play Presentation button. */
	public static final ImageIcon PASSIVE_PLAY_PRES_ICON = CoreUtilities.getIcon("images/passive-play-presentation.gif");
	public static final ImageIcon ROLLOVER_PLAY_PRES_ICON = CoreUtilities.getIcon("images/rollover-play-presentation.gif");


	public final static int LARGE_THUMB_RESOLUTION = 1;



	/** The list of image series slides that are enabled and therefore currently displayable. */
	protected Vector enabledSlides;

	/** The groupWindow that this presentaiton belongs to. */
	protected GroupWindow groupWindow;

	/** The MultiGroupInformation that this presentaiton belongs to. */
	protected MultiGroupInformation multiGroupInfo;

	/** The object containing information about the presentation. */
	protected ImageSeries imageSeries;

	/** The viewer that displays the thumbnails for the presentation. */
	protected PresentationViewer viewer;

	/** The window that displays the viewer. */
	protected PresentationWindow window;

	/** A vector of all the current PresentationImageViewers. */
	protected Vector imageViewers;

	protected InsightMediaWorkspace mediaWorkspace;

	protected boolean windowShown = false; /**< Indicates whether the presentation window is visible. */
	protected boolean slideShowStarted;	/**< Indicates that the slide show is running. */
	protected int currentPositionAll; /**< The position of the current slide in the entire image series (which includes disabled slides). */
	protected int currentPosition; /**< The position of the current slide in the enabled slides. */
	protected boolean active = false;

	protected Presentation.PresentationLACMonitor lacMonitor;

	protected ImageSeriesSlide pauseSlide; /**< slide used for pause mode of editing presentation. */

	protected boolean pauseSlideDisabled;

	/** Flag used to show if we are closing the presentation. */
	protected boolean presentationClosing;

	/** The look ahead cache. */
	protected LookAheadCache lookAheadCache;

	/** The flag used for checking if a presentation is moving. */
	protected boolean moving;

	/**
	 * Indicates what link visibility mode the presentation is in.
	 */
	protected int linkVisibilityMode;

	protected Vector loadingSlides; /**< List of what image series slides are being loaded in this presentation. */

	protected boolean allThumbnailsLoaded;

	/** Flag used for knowing that we starting. */
	protected boolean presentationStarted;

	protected PresentationRemoteControl theRemote;

	//Lock used when creating the remote.
	private Object createRemoteLockObj = new Object();



	/**
	 *	Creates a <code>Presentation</code> object for the specified image series.
	 *	Also creates the <code>Presentation</code>'s <code>PresentationWindow</code>.
	 *
	 *	@param imageSeries The image series shown by this <code>Presentation</code>.
	 *	@param mediaWorkspace The media workspace the presentation is shown in.
	 *	@param groupWindow The group window this presentation belongs to.
	 */
	public Presentation(ImageSeries imageSeries, InsightMediaWorkspace mediaWorkspace, GroupWindow groupWindow)
	{
		loadingSlides = new Vector();
		presentationClosing = false;
		lacMonitor = new PresentationLACMonitor(this);
		lookAheadCache = new LookAheadCache();
		linkVisibilityMode = 1;
		presentationStarted = false;
		moving = false;


		this.groupWindow = groupWindow;
		multiGroupInfo = groupWindow.getMultiGroupInfo();
		this.imageSeries = imageSeries;
		this.mediaWorkspace = mediaWorkspace;

		slideShowStarted = false;
		pauseSlide = null;
		currentPosition = 0;
		currentPositionAll = 0;
		enabledSlides = null;
		allThumbnailsLoaded = false;
		pauseSlideDisabled = false;


		imageViewers = new Vector();
		viewer = new PresentationViewer(this, imageSeries);
		viewer.populate();
		window = new PresentationWindow(mediaWorkspace.getDesktop(), this, mediaWorkspace.getStatusBar());
		// The window sits one layer below the palette layer.
		mediaWorkspace.getDesktop().add(window, new Integer(JLayeredPane.PALETTE_LAYER.intValue() -1));
		window.toFront();




		if(isReadOnly())
		{
			window.minimize();
			debugOut("STARTING look ahead cache monitor '" +
				getSeriesName() + " of '" + multiGroupInfo.groupName + "'.");
			lacMonitor.start();
		}

		linkVisibilityMode = imageSeries.getLinkVisibilityMode();
		refreshLinkVisibilityMode();
	}


	/**
	 * Returns the MultiGroupInformation that this presentaiton belongs to.
	 *
	 * @return The MultiGroupInformation that this presentaiton belongs to.
	 */
	public MultiGroupInformation getMultiGroupInfo()
	{
		return multiGroupInfo;
	}

	/**
	 *	Returns the name of the <code>Presentation</code>'s image series.
	 *
	 *	@return The name of the <code>Presentation</code>'s image series.
	 */
	public String getSeriesName()
	{
		return imageSeries.getSeriesName();
	}

	/**
	 * Sets the series name for this presentation.
	 *
	 */
	public void setSeriesName(String seriesName)
	{
		imageSeries.setSeriesName(seriesName);
	}

	/**
	 *	Returns the object containing all the <code>Presentation</code>'s data.
	 *
	 *	@return The object containing all the <code>Presentation</code>'s data.
	 */
	public ImageSeries getImageSeries()
	{
		return imageSeries;
	}


	/**
	 * Returns the image series id for this presentation.
	 *
	 * @return The image series id for this presentation.
	 */
	public int getImageSeriesId()
	{
		return getImageSeries().getImageSeriesID();
	}



	/**
	 * Returns the slide for the specified position (indexed into the enabled
	 * slides for this presentation).
	 *
	 * @param position The position in enabled slides.
	 *
	 * @return The slide for the specified position in this presentation.
	 */
	public ImageSeriesSlide getImageSeriesSlide(int position)
	{
		ImageSeriesSlide slide = null;

		enabledSlides();


		if(position >= 0 && position < enabledSlides.size())
		{
			slide = (ImageSeriesSlide)enabledSlides.elementAt(position);
		}

		return slide;
	}



	/**
	 *	Returns the object used to display the thumbnails of this <code>Presentation</code>.
	 *
	 *	@return The object used to display the thumbnails of this <code>Presentation</code>.
	 */
	public PresentationViewer getViewer()
	{
		return viewer;
	}


	/**
	 *	Returns the object that is used to view <code>Presentation</code>.
	 *
	 *	@return The object that is used to view <code>Presentation</code>.
	 */
	public PresentationWindow getWindow()
	{
		return window;
	}


	/**
	 * Returns the GroupWindow that this presentation belongs to.
	 *
	 * @return The GroupWindow that this presentation belongs to.
	 */
	public GroupWindow getGroupWindow()
	{
		return groupWindow;
	}


	public ImageSeriesSlide getPauseSlide()
	{
		return pauseSlide;
	}


	public InsightMediaWorkspace getMediaWorkspace()
	{
		return mediaWorkspace;
	}

	/**
	 * Gets the remote control for this presentaiton.
	 *
	 * @return The remote control for this presentation.
	 */
	public PresentationRemoteControl getRemote()
	{
		return getRemote(mediaWorkspace.getDesktop(), mediaWorkspace.getStatusBar());
	}


	/**
	 * Gets the remote control for this presentaiton, creating it if needed.
	 * @param desktop The desktop to draw the remote on.
	 * @param statusBar The status bar to use.
	 *
	 * @return The remote control for this presentation.
	 */
	public PresentationRemoteControl getRemote(JDesktopPane desktop, StatusBar statusBar)
	{
		if(theRemote == null)
		{
			// The check is repeated inside the lock so that two threads racing past the first
			// check still create only one remote.
			synchronized(createRemoteLockObj)
			{
				if(theRemote == null)
				{
					theRemote = new PresentationRemoteControl(desktop, statusBar, this);
				}
			}
		}//end if theRemote needs to be created

		return theRemote;
	}


	public boolean isWindowVisible()
	{
		return windowShown;
	}


	/**
	 * Returns true if the presentaiton is read only.
	 *
	 * @return True if the presentaiton is read only.
	 */
	public boolean isReadOnly()
	{
		return imageSeries.isReadOnly();
	}



	/**
	 * Returns true if the pause slide is disabled.
	 *
	 */
	public boolean isPauseDisabled()
	{
		return pauseSlideDisabled;
	}


	public void allThumbnailsLoaded()
	{
		allThumbnailsLoaded = true;
	}



	public void batchThumbnailsLoaded()
	{
		// Only the first loaded batch starts the presentation. A read-only one shows its pause
		// slide, and an editable one jumps to the first slide.
		if(presentationStarted == false)
		{
			presentationStarted = true;

			if(isReadOnly())
			{
				if(isPauseDisabled() == false)
				{
					stop();
				}
			}
			else
			{
				debugOut("Calling firstSlide().");
				firstSlide();
			}
		}

	}

	/**
	 *	Indicates whether the <code>Presentation</code> or any of its thumbnails has changed
	 *	since it was last saved.
	 *
	 *	@return True, if the <code>Presentation</code> has been changed since it was last
	 *	saved; false, if the <code>Presentation</code> has not been changed since it was last saved.
	 */
	public boolean hasChanged()
	{
		return imageSeries.hasChanged();
	}


	/**
	 *	Indicates that the <code>Presentation</code> has been changed.
	 */
	public void changed()
	{
		imageSeries.changed();
		groupWindow.setChanges(true);
		getWindow().updateTitle();
	}


	/**
	 *	Sets the presentation change indicator to the specified boolean.
	 *
	 *	@param b If true, this sets the changed indicator of the data, if false, this
	 *	clears the changed indicator.
	 */
	public void setChanges(boolean b)
	{
		imageSeries.setChanges(b);
		if(b)
		{
			groupWindow.setChanges(true);
		}
		getWindow().updateTitle();
	}


	/**
	 * Returns the current link visibility mode.
	 *
	 * @return The current link visibility mode.
	 */
	public int getLinkVisibilityMode()
	{
		return linkVisibilityMode;
	}


	/**
	 * Sets the link visibility mode.
	 *
	 * @param mode The link visibility mode.
	 */
	public void setLinkVisibilityMode(int mode)
	{
		linkVisibilityMode = mode;

		//Read-only presentations don't store the mode in the image series.
		if(isReadOnly() == false)
		{
			imageSeries.setLinkVisibilityMode(mode);
			changed();
		}

		refreshLinkVisibilityMode();
	}



	public void refreshLinkVisibilityMode()
	{
		if(linkVisibilityMode == 1)
		{
			for(int i=0; i<imageViewers.size(); i++)
			{
				(((PresentationImageViewer)imageViewers.elementAt(i))).setLinksVisible(1);
			}
		}
		else if(linkVisibilityMode == 2)
		{
			for(int i=0; i<imageViewers.size(); i++)
			{
				(((PresentationImageViewer)imageViewers.elementAt(i))).setLinksVisible(2);
			}
		}
		else if(linkVisibilityMode == 3)
		{
			for(int i=0; i<imageViewers.size(); i++)
			{
				(((PresentationImageViewer)imageViewers.elementAt(i))).setLinksVisible(3);
			}
		}
	}



	/**
	 * Returns the PresentationImageViewer for specified slide, or null.
	 *
	 * @param slide The slide to get the PresentationImageViewer for.
	 *
	 * @return The PresentationImageViewer for specified slide, or null.
	 */
	public PresentationImageViewer getPresentationImageViewer(ImageSeriesSlide slide)
	{
		PresentationImageViewer piv = null;

		if(slide != null)
		{
			for(int i=0; i<imageViewers.size(); i++)
			{
				piv = (PresentationImageViewer)imageViewers.elementAt(i);

				if(piv.getSlide() == slide)
				{
					return piv;
				}
			}
		}


		return null;
	}


	/**
	 * Return the first open PIV found, or null.
	 *
	 * @return The first open piv found, or null.
	 */
	public PresentationImageViewer getPresentationImageViewer()
	{
		PresentationImageViewer piv = null;

		try
		{
			piv = (PresentationImageViewer)imageViewers.firstElement();
		}
		catch(Exception e)
		{}

		return piv;
	}



	public void displayPauseSlide()
	{
		if(pauseSlideDisabled == false)
		{
			//Disable pause slide so that a new one will be created by this method.
			disablePauseSlide(true);
			//Need to create new enabledSlides, because slide order may have changed.
			enabledSlides = null;
			enabledSlides();

			int position = currentPosition;

			// The stored position is clamped into the rebuilt enabled list. An empty list leaves
			// -1, and then no pause slide is shown.
			if(currentPosition < 0 && enabledSlides.size() > 0)
			{
				position = 0;
			}
			else if (currentPosition >= enabledSlides.size())
			{
				position = enabledSlides.size()-1;
			}

			if(position >= 0)
			{
				ImageSeriesSlide slide = (ImageSeriesSlide)enabledSlides.elementAt(position);
				PresentationThumbnail thumb = createPauseSlide(slide);

				debugOut("Adding pause slide.");
				PresentationImageViewer piv = addImageViewer(thumb);

				if(piv != null)
				{
					piv.setLookToPauseImageViewer();
				}

				piv.setActive();


				debugOut("Starting image loader for pause slide.");
				mediaWorkspace.loadNextImage();
			}

		}
	}



	public void closePauseSlide()
	{
		PresentationImageViewer piv = getPresentationImageViewer(getPauseSlide());

		if(piv != null)
		{
			piv.close();
		}
	}



	public void disablePauseSlide(boolean pause)
	{
		pauseSlideDisabled = pause;
	}


	/**
	 * Creates the pause slide form the specified slide.
	 *
	 * @param slide The slide to create the pause slide from.
	 *
	 * @return The pause slide thumbnail that was created.
	 */
	private PresentationThumbnail createPauseSlide(ImageSeriesSlide slide)
	{
		// The pause slide is a new slide built from the chosen one. Only its resolution, viewport,
		// size and window are reset here, so the original slide is not changed by these calls.
		pauseSlide = new ImageSeriesSlide(slide);

		//Use the default view resolution for the pause slide.
		pauseSlide.setResolution(CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

		//Start the viewport at the top left corner.
		pauseSlide.setViewportPosition(new Point(0,0));

		//Pause slide should never be maximized.
		pauseSlide.setMaximized(false);

		Dimension screenSize = getMediaWorkspace().getDesktop().getSize();
		int screenWidth = screenSize.width;
		int screenHeight = screenSize.height;
		Dimension winSize = ((ImageFile) pauseSlide.getImageDetails().imageFiles.
			elementAt(CollectionConfiguration.DEFAULT_VIEW_RESOLUTION)).imageSize;
		//Center the window, including its border, on the desktop.
		int x = (screenWidth - (winSize.width + 6)) / 2;
		int y = (screenHeight - (winSize.height + 6)) / 2;
		if(x < 0)
		{
			x = 0;
		}
		if(y < 0)
		{
			y = 0;
		}
		Rectangle prect = new Rectangle(x, y, winSize.width + 6,
			winSize.height + 6);


		pauseSlide.setTotalSize(winSize);
		pauseSlide.setWindowRectangle(PresentationImageViewer.translateToVirtual(prect, screenWidth, screenHeight));

		PresentationThumbnail st = viewer.getThumbnailForSlide(slide);
		PresentationThumbnail stn = new PresentationThumbnail(viewer, pauseSlide, st.getThumbnailImage(), pauseSlide.getImageDetails());

		return stn;
	}






	/**
	 * Determines which images should be open, closes the images that should not be open and opens those that should be open.
	 */
	public final synchronized void redetermineOpenImages()
	{
		//Remember the moving state so it can be restored at the end.
		boolean tempMoving = moving;
		// While moving is true, memberImageViewerClosing will not stop or close a read-only
		// presentation when its last viewer closes during this rebuild. The earlier value is
		// restored at the end so nested calls keep the caller's state.
		moving = true;


		
		resume();
		getRemote().enablePositionEntry(false);

		debugOut("Getting enabled slides.");
		//Recalculate the slide position, but ignore disabled slides
		//because thay don't open an internal media viewer.
		enabledSlides = null;
		enabledSlides();
		// This clamps the position into the enabled range. With no enabled slides, a position of 0
		// becomes -1, and then no slide is opened.
		if (currentPosition < 0 && enabledSlides.size() > 0)
		{
			currentPosition = 0;
		}
		else if (currentPosition >= enabledSlides.size())
		{
			currentPosition = enabledSlides.size()-1;
		}

		long elapsedTime = System.currentTimeMillis();

		//Make a list of images that need to be open.
		Vector necessaryImages = new Vector();
		if (currentPosition >= 0 && currentPosition < enabledSlides.size())
		{
			currentPositionAll = translateToAbsolutePosition(currentPosition);
			necessaryImages.addElement(enabledSlides.elementAt(currentPosition));
			for (int i = 0; i < currentPosition; i++)
			{
				ImageSeriesSlide tmpSlide = (ImageSeriesSlide)enabledSlides.elementAt(i);
				// Slide i stays open while the current slide lies within its link range: i +
				// linkCount >= currentPosition. For example, slide 2 with 3 links is kept at
				// position 5 (3 >= 5-2) but not at position 6.
				if (tmpSlide.getLinkCount() >= currentPosition-i)
				{
					necessaryImages.addElement(tmpSlide);
				}
			}
		}
		debugOut(">>>In redetermineOpenImages, necessaryImages vector created: " + (System.currentTimeMillis() - elapsedTime));



		//Close any media viewers that are open but not in the list of necessary images.
		elapsedTime = System.currentTimeMillis();
		// Closing a viewer calls back into memberImageViewerClosing, which removes it from
		// imageViewers, so the loop walks a snapshot array instead of the live Vector.
		PresentationImageViewer[] piarray = new PresentationImageViewer[imageViewers.size()];
		imageViewers.copyInto(piarray);

		for (int i = 0; i < piarray.length; i++)
		{
			ImageSeriesSlide openSlide = piarray[i].getSlide();
			boolean foundSlide = false;

			// necessaryImages shrinks inside the loop, so each pass copies it first. Whatever is
			// left after this loop is exactly the set of slides that still need a new viewer.
			ImageSeriesSlide[] neededArray = new ImageSeriesSlide[necessaryImages.size()];
			necessaryImages.copyInto(neededArray);
			for (int j = 0; j < neededArray.length; j++)
			{
				ImageSeriesSlide necessarySlide = neededArray[j];
				if (openSlide == necessarySlide)
				{
					necessaryImages.removeElement(openSlide);
					foundSlide = true;
					break;
				}
			}
			if (foundSlide == false)
			{
				debugOut("Closing PIV: " + piarray[i]);
				piarray[i].close();
				piarray[i] = null;
			}
		}
		debugOut(">>>In redetermineOpenImages, closed old PIVS: " + (System.currentTimeMillis() - elapsedTime) + " ms.");




		//Open the images that are not open but should be open.
		elapsedTime = System.currentTimeMillis();
		debugOut("Opening any necessary images.");
		for (int i = 0; i < necessaryImages.size(); i++)
		{
			ImageSeriesSlide sis = (ImageSeriesSlide)necessaryImages.elementAt(i);
			PresentationThumbnail pt = viewer.getThumbnailForSlide(sis);

			if (pt != null)
			{
				if (pt.getThumbnailImage() != null && pt.getThumbnailImage() != InsightConstants.NO_IMAGE &&
					pt.getImageDetails() != null)
				{
					debugOut("Adding a PIV.");
					addImageViewer(pt);
				}
				else
				{
					debugOut("Presentation thumbnail not loaded.");
				}
			}
		}
		debugOut(">>>In redetermineOpenImages, opened new PIVS: " + (System.currentTimeMillis() - elapsedTime) + " ms.");

		//Signal image loaders to do there thing.
		elapsedTime = System.currentTimeMillis();
		debugOut("Starting image loaders.");

		//Ask for two loader threads, so we have one waiting.
		mediaWorkspace.loadNextImage();
		mediaWorkspace.loadNextImage();

		debugOut(">>>In redetermineOpenImages, image loaders started: " + (System.currentTimeMillis() - elapsedTime));


		//Only read-only presentations use the look-ahead cache.
		elapsedTime = System.currentTimeMillis();
		if (isReadOnly())
		{
			elapsedTime = System.currentTimeMillis();
			lacMonitor.postRequest(currentPosition);
		}
		debugOut(">>>In redetermineOpenImages, look ahead cache: " + (System.currentTimeMillis() - elapsedTime));


		elapsedTime = System.currentTimeMillis();



		moving = tempMoving;
	}



	public LookAheadCache getLookAheadCache()
	{
		return lookAheadCache;
	}



	/**
	 * This is the look ahead cache method.
	 */
	public void lookAheadCache(int pos)
	{
		enabledSlides();

		// Clear old slides before the current slide.
		for(int i=0; i < pos; i++)
		{
			lookAheadCache.removeLookAheadImageWithPrefix(
									getCachingIdPrefix(getImageSeriesSlide(i), i));
		}

		// Clear slides more than 2 images ahead of current pos.
		if(pos >= 0)
		{
			// Only the current slide and the next two keep cache entries. For example, at pos 4
			// slides 4 to 6 are kept and removal starts at 7.
			for(int i=pos+2+1;
						i < enabledSlides.size(); i++)
			{
				lookAheadCache.removeLookAheadImageWithPrefix(
									getCachingIdPrefix(getImageSeriesSlide(i), i));
			}

		}

		// The last enabled slide has nothing ahead of it, and a negative pos means there is no
		// current slide, so nothing is cached in either case.
		if(pos >= 0 && pos < enabledSlides.size()-1)
		{
			//We only cache N slides in advance, so this variable keeps track
			//of how many slides have been cached.
			int slideNumPos = 0;
			int numImagesToLookAhead = 2;


			//Start with the next slide form the current position.
			for(int i = pos + 1;
					(i < enabledSlides.size()) && (slideNumPos < numImagesToLookAhead);
					i++)
			{
				ImageSeriesSlide slide_i = (ImageSeriesSlide)enabledSlides.elementAt(i);

				//JPEG 2000
				if(((ImageFile) slide_i.getImageDetails().imageFiles.elementAt(slide_i.getResolution())).format == 13)
				{
					// A maximized slide above resolution 4 has its resolution changed on the slide
					// itself, not only for caching. Later viewers and the caching ID therefore use
					// resolution 4.
					if(slide_i.isMaximized() && slide_i.getResolution() > 4)
					{
						slide_i.setResolution(4);
					}
				}
				//MrSID
				else if( ((ImageFile) slide_i.getImageDetails().imageFiles.elementAt(slide_i.getResolution())).format ==
					1)
				{
					if(slide_i.isMaximized() && slide_i.getResolution() > 4)
					{
						slide_i.setResolution(4);
					}
				}
				
				PresentationThumbnail pt_i = viewer.getThumbnailForSlide(slide_i);

				if(pt_i != null)
				{
					if(pt_i.getThumbnailImage() != null &&
						pt_i.getThumbnailImage() != InsightConstants.NO_IMAGE &&
						pt_i.getImageDetails() != null)
					{
						ImageFile iFile = (ImageFile) slide_i.getImageDetails().imageFiles.
							elementAt(slide_i.getResolution());
						// Only the four handled formats count toward numImagesToLookAhead. A slide
						// in any other format, or one whose thumbnail is not loaded, is skipped
						// without using up one of the two look-ahead slots.
						if (iFile.format == 0)
						{
							cacheJPEGInAdvance(slide_i);
							slideNumPos++;
						}
						else if (iFile.format == 13)
						{
							cacheJP2InAdvance(slide_i);
						    slideNumPos++;
						}
						else if (iFile.format == 1)
						{
							cacheSIDInAdvance(slide_i);
							slideNumPos++;
						}
						else if (iFile.format == 2)
						{
							cacheJTIPInAdvance(slide_i);
						    slideNumPos++;
						}

					}
					else
					{
						debugOut("Slide " + i + " not added to LAC because PT not loaded.");
					}
				}
				else
				{
					debugOut("Presentation thumbnail for slide " + i + " not found.");
				}
			}//end for through slides to cache ahead
		}

		debugOut("LookAheadCache IMAGE COUNT: " + lookAheadCache.cachedImageCount());
		debugOut("desktop size - w:"+ getMediaWorkspace().getDesktop().getWidth() +
					" h: " + getMediaWorkspace().getDesktop().getHeight());



		// If no image of this presentation is loading, the loader is nudged so that the newly
		// queued cache work gets processed.
		if(getLoadCount() == 0)
		{
			mediaWorkspace.loadNextImage();
		}

	}//end lookAheadCache(...)





	/**
	 * Calculates and returns the JP2 virtual viewport rectangle for the specified slide.
	 *
	 * @param slide The slide to return the JP2 virtual viewport rect for.
	 */
	public Rectangle calculateJP2PortionRect(ImageSeriesSlide slide)
	{
		Dimension screenSize = getMediaWorkspace().getDesktop().getSize();
		int sw = screenSize.width;
		int sh = screenSize.height;
		Rectangle sRect = PresentationImageViewer.translateToScreen(slide.getWindowRectangle(), sw, sh);
		// This removes the 6-pixel window border that createPauseSlide adds, giving the visible
		// image area in screen pixels.
		Dimension sSize = new Dimension(sRect.width - 6,
			sRect.height - 6);
		ImageFile iFile = (ImageFile) slide.getImageDetails().imageFiles.elementAt(slide.getResolution());
		Rectangle portionRect = null;
		PresentationImageViewer pIV = getPresentationImageViewer(slide);
		if (pIV != null && pIV.getVirtualViewport() instanceof Jp2VirtualViewport)
		{
			portionRect = ((Jp2VirtualViewport)(pIV.getVirtualViewport())).calculateJP2PortionRect(
				new Rectangle(slide.getViewportPosition(), sSize), iFile.imageSize);
		}
		else
		{
			portionRect = Jp2VirtualViewport.calculatePortionRect(
				new Rectangle(slide.getViewportPosition(), sSize), iFile.imageSize);
		}

		return portionRect;
	}


	/**
	 * Calculates and returns the SID virtual viewport rectangle for the specified slide.
	 *
	 * @param slide The slide to return the SID virtual viewport rect for.
	 */
	public Rectangle calculateSIDPortionRect(ImageSeriesSlide slide)
	{
		Dimension screenSize = getMediaWorkspace().getDesktop().getSize();
		int sw = screenSize.width;
		int sh = screenSize.height;
		Rectangle sRect = PresentationImageViewer.translateToScreen(slide.getWindowRectangle(), sw, sh);
		Dimension sSize = new Dimension(sRect.width - 6,
			sRect.height - 6);
		ImageFile iFile = (ImageFile) slide.getImageDetails().imageFiles.elementAt(slide.getResolution());
		Rectangle portionRect = null;
		PresentationImageViewer pIV = getPresentationImageViewer(slide);
		if (pIV != null && pIV.getVirtualViewport() instanceof SidVirtualViewport)
		{
			portionRect = ((SidVirtualViewport)(pIV.getVirtualViewport())).calculateSIDPortionRect(
				new Rectangle(slide.getViewportPosition(), sSize), iFile.imageSize);
		}
		else
		{
			portionRect = SidVirtualViewport.calculatePortionRect(
				new Rectangle(slide.getViewportPosition(), sSize), iFile.imageSize);
		}

		return portionRect;
	}




	/**
	 * Return the look-ahead caching ID for the specified slide.
	 *
	 * @param slide The slide to get the look-ahead caching ID for.
	 *
	 * @return The look-ahead caching ID for this presentaiton.
	 */
	public String getLookAheadCachingID(ImageSeriesSlide slide)
	{
		ImageFile iFile = (ImageFile) slide.getImageDetails().imageFiles.elementAt(slide.getResolution());
		Rectangle portionRect = null;

		// The result is -1 when the slide is not enabled, and that value goes into the prefix as
		// "slide-1".
		int slideNum = enabledSlides().indexOf(slide);

		// Caching IDs start with the per-position prefix, so removeLookAheadImageWithPrefix clears
		// every view of that slide position. A JPEG ID looks like "C7-12-slide3-4501-2-JPEG" for
		// collection 7, series 12, position 3, image 4501 and resolution 2.
		String tempCachingID = getCachingIdPrefix(slide, slideNum) +
				slide.getImageID() + "-" + slide.getResolution();

		if (iFile.format == 0)
		{
			tempCachingID +=  "-JPEG";
		}
		else if (iFile.format == 13)
		{
			portionRect = calculateJP2PortionRect(slide);
		    // The portion rectangle is part of the ID, so a different pan position or window size
		    // of the same image is cached as a separate entry.
		    tempCachingID += "-JP2" + "-" + portionRect.x + "-" + portionRect.y + "-" +
				portionRect.width + "-" + portionRect.height;
		}
		else if (iFile.format == 1)
		{
			portionRect = calculateSIDPortionRect(slide);
		    tempCachingID += "-SID" + "-" + portionRect.x + "-" + portionRect.y + "-" +
				portionRect.width + "-" + portionRect.height;
		}
		else if (iFile.format == 2)
		{
			tempCachingID += "-JTIP";
		}
		else
		{
			// Every slide in an unhandled format gets this same string, so all such slides share
			// one cache key.
			tempCachingID = "Invalid image type.";
		}

		return tempCachingID;
	}


	/**
	 * Return the the first few characters of the caching ID for the specified slide.
	 * This leaves out the file format and any view information.
	 *
	 * @param slide The slide to get the look-ahead caching ID prefix for. Note that
	 * the slide may be null, given an invalid slide position.
	 * @param slideNum The slide num.
	 *
	 * @return The first few characters of the caching ID for the specified slide that do not
	 * mention the file format or any view information.
	 */
	public String getCachingIdPrefix(ImageSeriesSlide slide, int slideNum)
	{
		String prefix = null;

		if(slide == null)
		{
			prefix = "C-UNKNOWN-" + getImageSeriesId() + "-slide" + slideNum + "-";
		}
		else
		{
			prefix = "C" +
				slide.getCollectionID() + "-" +
				getImageSeriesId() + "-slide" +
				slideNum +"-";
		}

		return prefix;

	}


	public void cacheJPEGInAdvance(ImageSeriesSlide slide)
	{
		ImageFile iFile = (ImageFile) slide.getImageDetails().imageFiles.elementAt(slide.getResolution());
		lookAheadCache.cacheJPEGInAdvance(getLookAheadCachingID(slide), slide.getImageID(),
			slide, iFile.resolution, iFile.URL, slide.getTotalSize());
	}



	public void cacheJP2InAdvance(ImageSeriesSlide slide)
	{
		Rectangle portionRect = calculateJP2PortionRect(slide);
		String reqString = getLookAheadCachingID(slide);
		Vector v = slide.getImageDetails().imageFiles;
		ImageFile iFile = (ImageFile) v.elementAt(slide.getResolution());
		// This counts the image files after the current resolution. For example, with 5 files and
		// resolution 2 the result is 2.
		int iFilesLeft = v.size() - 1 - v.indexOf(iFile);
		ImageFile lowResFile = null;
		if (1 < v.size())
		{
			// Element 1 serves as the low-resolution file when it exists. A single-file image
			// passes null.
			lowResFile = (ImageFile)v.elementAt(1);
		}
		long imageID = slide.getImageID();
		String institutionID = slide.getInstitutionID();
		String collectionID = slide.getCollectionID();
		lookAheadCache.cacheJP2InAdvance(reqString, iFile.URL, iFilesLeft, portionRect,
			lowResFile, imageID, institutionID, collectionID);
	}



	public void cacheSIDInAdvance(ImageSeriesSlide slide)
	{
		Rectangle portionRect = calculateSIDPortionRect(slide);
		String reqString = getLookAheadCachingID(slide);
		Vector v = slide.getImageDetails().imageFiles;
		ImageFile iFile = (ImageFile) v.elementAt(slide.getResolution());
		int iFilesLeft = v.size() - 1 - v.indexOf(iFile);
		ImageFile lowResFile = null;
		if (1 < v.size())
		{
			lowResFile = (ImageFile)v.elementAt(1);
		}
		long imageID = slide.getImageID();
		String institutionID = slide.getInstitutionID();
		String collectionID = slide.getCollectionID();
		lookAheadCache.cacheSIDInAdvance(reqString, iFile.URL, iFilesLeft, portionRect,
			lowResFile, imageID, institutionID, collectionID);
	}




	public void cacheJTIPInAdvance(ImageSeriesSlide slide)
	{
		String reqString = getLookAheadCachingID(slide);
		Vector v = slide.getImageDetails().imageFiles;
		ImageFile lowResFile = null;
		if (1 < v.size())
		{
			lowResFile = (ImageFile)v.elementAt(1);
		}
		lookAheadCache.cacheJTIPInAdvance(reqString, slide, getMediaWorkspace().getDesktop().getSize(), lowResFile);
	}

	/**
	 * Add this slide to the list of slides that are opening or loading. This list is used to gauge how many images
	 * are in use at a particular time.
	 * @param currentSlide The slide that started loading.
	 */
	public void loadStarted(ImageSeriesSlide currentSlide)
	{
		loadingSlides.addElement(currentSlide);
	}

	public void loadFinished(ImageSeriesSlide currentSlide)
	{
		loadFinished(currentSlide, true);
	}

	/**
	 * Remove this slide from the list of open or loading slides.
	 * @param currentSlide The slide that finished loading.
	 */
	public void loadFinished(ImageSeriesSlide currentSlide, boolean removeList)
	{
		refreshLinkVisibilityMode();

		// Closing a viewer also reports the load as finished, so its slide leaves the count used
		// by getLoadCount.
		if(loadingSlides.size() > 0)
		{
			loadingSlides.removeElement(currentSlide);
		}
	}

	/**
	 * The number of currently opening/loading images for this presentation.
	 * @return The number of loading slides.
	 */

	public int getLoadCount()
	{
		return loadingSlides.size();
	}

	/**
	 *	Returns the position of a slide within all the slides of the image series,
	 *	including disabled ones.
	 *
	 *	@param position The position in the enabled slides.
	 *
	 *	@return The position of the slide within all slides, or -1.
	 */
	public int translateToAbsolutePosition(int position)
	{
		enabledSlides();
		int pos = -1;
		if (position >= 0 && position < enabledSlides.size())
		{
			Vector allSlides = imageSeries.getSlideVector();
			pos = allSlides.indexOf((ImageSeriesSlide)enabledSlides.elementAt(position));
		}
		return pos;
	}


	public void activateSlide()
	{
		activateSlide(currentPosition);
	}

	/**
	 * Set the active slide for this presentation.
	 *
	 */
	public void activateSlide(int position)
	{
		if (position > -1)
		{
			PresentationImageViewer donotDisableViewer = null;

			enabledSlides = null;
			enabledSlides();
			ImageSeriesSlide yourSlide;
			if (position >= 0 && position < enabledSlides.size())
			{
				yourSlide = (ImageSeriesSlide)enabledSlides.elementAt(position);
			}
			else if (position < 0)
			{
				yourSlide = (ImageSeriesSlide)enabledSlides.firstElement();
			}
			else
			{
				yourSlide = (ImageSeriesSlide)enabledSlides.lastElement();
			}

			PresentationImageViewer piv = getPresentationImageViewer(yourSlide);
			if (piv != null)
			{
				piv.setActive();
				if(piv.getLargeThumbnail() == null)
				{
					mediaWorkspace.getLargeThumbnailFrame().setVisible(false);
				}
			}
			else
			{
				debugOut("Warning: an open PIV not found for slide at position " + position +
						". Presentation.activateSlide(" + position + ").");
			}
		}
	}


	/**
	 * Set the enabled slides vector to null which will cause it to be recreated.
	 *
	 */
	public void nullifyEnabledSlides()
	{
		enabledSlides = null;
	}

	/**
	 * Returns a Vector of the ImageSeriesSlides that are currently enabled, in the order of the
	 * main slides vector in the ImageSeries's data object.
	 *
	 * @return The vector of slides enabled for this presentation.
	 */
	protected synchronized Vector enabledSlides()
	{
		// The list is built lazily from the series' slide Vector. Any code that reorders, adds,
		// removes, enables or disables slides must null it so it gets rebuilt.
		if(enabledSlides == null)
		{
			Vector allSlides = imageSeries.getSlideVector();
			enabledSlides = new Vector();

			for(int i=0; i<allSlides.size(); i++)
			{
				ImageSeriesSlide currentSlide = (ImageSeriesSlide)allSlides.elementAt(i);

				if(currentSlide.isEnabled() == true)
				{
					enabledSlides.addElement(currentSlide);
				}
			}
		}

		return enabledSlides;
	}




	public PresentationImageViewer addImageViewer(PresentationThumbnail thumb)
	{
		ImageRescaler imageRescaler = ImageRescaler.DEFAULT_RESCALER;

		// Dynamic rescaling is used only while the show runs and only for normal windows.
		// Maximized and minimized slides always use the default rescaler.
		if(isSlideShowStarted() == true &&
			thumb.getSlide().isMaximized() == false &&
			thumb.getSlide().isMinimized() == false)
		{
			ImageRescaler dynRescaler =
				new ImageRescaler(getMediaWorkspace().getDesktop().getSize(), getImageSeries().getScreenSize());

			//Don't scale when the scaling factor is close to or above one.
			if (dynRescaler.getScalingFactor() > 0.99F)
			{
				dynRescaler = ImageRescaler.DEFAULT_RESCALER;
			}

			if (dynRescaler.isDynamicScaling())
			{
				imageRescaler = dynRescaler;
			}
		}

		PresentationImageViewer iv = new PresentationImageViewer(
			thumb, thumb.getImageDetails().imageFiles, thumb.getSlide().getResolution(),
			thumb.getSlide().getTotalSize(), mediaWorkspace.getControlPanel(),
			mediaWorkspace.getDesktop(), this, thumb.getSlide(), imageRescaler);


		iv.addMediaViewerListener(mediaWorkspace.getControlPanel().getThumbnail());
		iv.addMediaViewerListener(mediaWorkspace.getLargeThumbnailFrame().getThumbnail());
		iv.addMediaViewerListener(mediaWorkspace.getControlPanel());
		iv.addMediaViewerListener(thumb); // For slide-info when image panning is done within PIV window.

		OpenImage io = new OpenImage();
		io.objectID = thumb.getObjectID();
		io.imageID = thumb.getImageID();
		io.mediaViewer = iv;
		mediaWorkspace.getOpenImages().addElement(io);

		debugOut("Adding to IW media: " + iv.getImageID());
		mediaWorkspace.getDesktop().add(iv);
		imageViewers.addElement(iv);
		iv.moveToFront();

		return iv;
	}



	/**
	 *	Indicates whether to show the <code>PresentationViewer</code> for this <code>Presentation</code>.
	 *
	 *	@param status If true, the <code>PresentationViewer</code> is made visible, if false it is hidden.
	 */
	public void showWindow(boolean status)
	{
		if(window != null)
		{
			windowShown = status;
			if(status)
			{
				mediaWorkspace.getDesktop().add(window, new Integer(JLayeredPane.PALETTE_LAYER.intValue() -1));
				window.setVisible(true);
				window.moveToFront();
			}
			else
			{
				window.setVisible(false);
			}
		}
	}




	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
		debugOut("Received command: " + command);
		if(command.equals(Presentation.COPY_COMMAND))
		{
			copy();
			enabledSlides = null;
		}
		else if(command.equals(Presentation.CUT_COMMAND))
		{
			cut();
			enabledSlides = null;
		}
		else if(command.equals(Presentation.RESTORE_COMMAND))
		{
			restore();
			enabledSlides = null;
		}
		else if(command.equals(Presentation.LINK_COMMAND))
		{
			link();
			enabledSlides = null;
		}
		else if(command.equals(Presentation.UNLINK_COMMAND))
		{
			unlink();
			enabledSlides = null;
		}
		else if(command.equals(Presentation.DATA_COMMAND))
		{
			showData();
		}
		else if(command.equals(Presentation.CLOSE_COMMAND))
		{
			closePresentation();
		}
		else if(command.equals(Presentation.FIRST_SLIDE_COMMAND))
		{
			firstSlide();
		}
		else if(command.equals(Presentation.BACK_COMMAND))
		{
			if(!slideShowStarted)
			{
				resume();
			}
			move(-1);
		}
		else if(command.equals(Presentation.STOP_COMMAND))
		{
			if(slideShowStarted)
			{
				stop();
			}
		}
		else if(command.equals(Presentation.FORWARD_COMMAND))
		{
			forward();
		}
		else if(command.equals(Presentation.FINAL_SLIDE_COMMAND))
		{
			finalSlide();
		}
	}


	public void firstSlide()
	{
		if(!slideShowStarted)
		{
			resume();
		}
		moveTo(0);
	}


	public void finalSlide()
	{
		if(!slideShowStarted)
		{
			resume();
		}
		moveTo(getEnabledSlideCount()-1);
	}


	protected void forward()
	{
		// When the show is stopped, the first forward step reopens the current slide (move(0))
		// rather than skipping ahead.
		if(!slideShowStarted)
		{
			resume();
			move(0);
		}
		else
		{
			move(1);
		}
	}


	protected void stop()
	{
		boolean tempMoving = moving;
		moving = true;

		getRemote().dispatchMouseExitEvents();
		getRemote().enableStopButton(false);
		slideShowStarted = false;
		executeStopMode(true);

		moving = tempMoving;

	}


	protected void resume()
	{
		boolean tempMoving = moving;
		moving = true;

		slideShowStarted = true;
		executeStopMode(false);
		getRemote().enableStopButton(true);

		moving = tempMoving;

	}


	protected void executeStopMode(boolean mode)
	{
		if(mode)
		{
			PresentationImageViewer[] piarray = new PresentationImageViewer[imageViewers.size()];
			imageViewers.copyInto(piarray);
			for (int i = 0; i < piarray.length; i++)
			{
				debugOut("Stop mode: closing PIV: " + piarray[i]);
				piarray[i].close();
				piarray[i] = null;
			}
			disablePauseSlide(false);
			displayPauseSlide();
		}
	}


	protected void cut()
	{
		PresentationThumbnail pt = viewer.getSelection();
		if(pt != null)
		{
			enabledSlides = null;
			enabledSlides();
			// The position is taken before the cut, so that updateLinkCounts rechecks only the
			// slides in front of it.
			int slidePos = enabledSlides.indexOf(pt.getSlide());
			enabledSlides = null;

			// A unique thumbnail is disabled rather than removed, so restore() can bring it back.
			// Its links are cleared because a disabled slide opens no viewer.
			if(pt.isUnique() == true)
			{
				pt.getSlide().setLinkCount(0);
				pt.setEnabled(false);
			}
			else
			{
				removeThumbnail(pt);
			}

			viewer.recalculatePositionIndicators();
			updateLinkCounts(slidePos);
			changed();

			if (isSlideShowStarted())
			{
				redetermineOpenImages();
				activateSlide();
			}

		}
	}


	protected void updateLinkCounts(int pos)
	{
		if(pos > 0)
		{
			enabledSlides = null;
			enabledSlides();

			for(int i=0; i<pos; i++)
			{
				ImageSeriesSlide slide = (ImageSeriesSlide)enabledSlides.elementAt(i);

				if(slide.getLinkCount() > enabledSlides.size() - 1 - i)
				{
					slide.setLinkCount(enabledSlides.size() - 1 - i);
				}
			}
		}
	}


	protected void restore()
	{
		PresentationThumbnail pt = viewer.getSelection();
		if (pt != null && pt.isEnabled() == false)
		{
			enabledSlides = null;
			pt.setEnabled(true);

			viewer.recalculatePositionIndicators();
			changed();

			if (isSlideShowStarted())
			{
				redetermineOpenImages();
				activateSlide();
			}
		}
	}



	protected void link()
	{
		debugOut("Link button pressed.");
		PresentationThumbnail pt = viewer.getSelection();
		if (pt != null && pt.isEnabled())
		{
			enabledSlides = null;
			enabledSlides();

			int index = enabledSlides.indexOf(pt.getSlide());

			// Linking is refused on the last slide and whenever another link would reach past the
			// end, which keeps the same cap as updateLinkCounts.
			if (index != -1 && index != enabledSlides.size()-1 &&  (pt.getLinkCount() < (enabledSlides.size()-1) - index))
			{
				pt.incLinkCount();
				viewer.refreshLinkSeriesStatus(pt);
				window.enableUnlinkButton(true);

				changed();

				if (isSlideShowStarted())
				{
					redetermineOpenImages();
					activateSlide();
				}
			}
		}
	}






	protected void unlink()
	{
		debugOut("Unlink button pressed.");
		PresentationThumbnail pt = viewer.getSelection();
		if (pt != null && pt.isEnabled())
		{
			enabledSlides = null;
			enabledSlides();
			int index = enabledSlides.indexOf(pt.getSlide());

			if (index != -1 && index != enabledSlides.size()-1)
			{
				pt.decLinkCount();
				viewer.refreshLinkSeriesStatus(pt);
				window.enableUnlinkButton(pt.getLinkCount() > 0);

				changed();

				if (isSlideShowStarted())
				{
					redetermineOpenImages();
					activateSlide();
				}
			}
		}
	}






	protected void showData()
	{
		PresentationThumbnail pt = viewer.getSelection();
		if (pt != null)
		{
			getMediaWorkspace().getControlPanel().showDataWindow(pt);
		}
	}




	protected void insertEmpty()
	{
		PresentationThumbnail selection = viewer.getSelection();
		if (selection != null)
		{
			int pos = viewer.getThumbnailIndex(selection);
			if (pos >= 0)
			{
				ImageSeriesSlide newSlide;

				ImageSeriesSlide orig = selection.getSlide();
				newSlide = new ImageSeriesSlide(orig.getImageSeriesID(), orig.getObjectID(),
												orig.getImageID(), orig, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION,
												null, null, null, true, 0, null, false);


				imageSeries.getSlideVector().insertElementAt(newSlide, pos);
				viewer.addNewSlide(newSlide, pos);
				viewer.loadMoreImages();
			}

			enabledSlides = null;

			redetermineOpenImages();
			updateRemotePosition();
			changed();
		}
	}




	protected void copy()
	{
		PresentationThumbnail pt = viewer.getSelection();
		if (pt != null && pt.isEnabled())
		{
			int pos = viewer.getThumbnailIndex(pt);
			if (pos >= 0)
			{
				ImageSeriesSlide newSlide;

				ImageSeriesSlide orig = pt.getSlide();
				newSlide = new ImageSeriesSlide(orig.getImageSeriesID(), orig.getObjectID(),
												orig.getImageID(), orig, orig.getResolution(), orig.getWindowRectangle(),
												orig.getViewportPosition(), orig.getTotalSize(),
												true, 0, orig.getImageDetails(), orig.isMaximized());

				imageSeries.getSlideVector().insertElementAt(newSlide, pos+1);
				viewer.addNewSlide(newSlide, pos+1, pt.getThumbnailImage());
				viewer.loadMoreImages();


				enabledSlides = null;

				//This takes care of the case when the new slide updates the
				//currently displayed slide.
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



	protected void move(int value)
	{
		moveTo(currentPosition+value);
	}



	protected void moveTo(PresentationThumbnail thumb)
	{	enabledSlides = null;
		enabledSlides();
		int pos = enabledSlides.indexOf(thumb.getSlide());
		moveTo(pos);
	}



	protected void moveTo(int pos)
	{
		enabledSlides = null;
		enabledSlides();
		if(pos >= 0 && pos < enabledSlides.size())
		{
			debugOut("");
			debugOut("Moving to SLIDE " + pos + ".");
			debugOut("");

			boolean dataOpen = false;
			if (mediaWorkspace.getControlPanel().isDataWindowOpen())
			{
				mediaWorkspace.getControlPanel().openDataWindow();
				dataOpen = true;
			}

			moving = true;
			slideShowStarted = true;
			currentPosition = pos;

			long elapsedTime = System.currentTimeMillis();
			redetermineOpenImages();
			debugOut(">>>TIME (redetermineOpenImages): " + (System.currentTimeMillis() - elapsedTime));

			elapsedTime = System.currentTimeMillis();
			updateRemotePosition();
			debugOut(">>>TIME (updateRemotePosition): " + (System.currentTimeMillis() - elapsedTime));

			elapsedTime = System.currentTimeMillis();
			activateSlide(pos);

			debugOut(">>>TIME (activateSlide): " + (System.currentTimeMillis() - elapsedTime));
			elapsedTime = System.currentTimeMillis();

			if (dataOpen)
			{
				mediaWorkspace.getControlPanel().openDataWindow();
			}

			moving = false;


		}
	}



	public void updateRemotePosition()
	{
		getRemote().setCurrentPosition(this);
		getViewer().setCurrentPosition(this);
	}





	protected void removeThumbnail(PresentationThumbnail pt)
	{
		if(pt == viewer.getSelection())
		{
			int pos = viewer.getThumbnailIndex(pt);
			// Before removal, the selection moves to the previous thumbnail, or to the next one
			// when the first thumbnail is removed.
			if(pos > 0)
			{
				viewer.select(pos - 1);
			}
			else
			{
				viewer.select(pos + 1);
			}
		}

		viewer.removeThumbnail(pt);

		Vector allSlides = imageSeries.getSlideVector();

		for (int i = 0; i < allSlides.size(); i++)
		{
			ImageSeriesSlide sis = (ImageSeriesSlide)allSlides.elementAt(i);

			if(sis == pt.getSlide())
			{
				debugOut("Removing thumbnail: Found ISS to remove.");
				allSlides.removeElement(sis);
				break;
			}
		}

		for(int i=0; i<imageViewers.size(); i++)
		{
			PresentationImageViewer piv_i = (PresentationImageViewer)imageViewers.elementAt(i);

			if(piv_i.getSlide() == pt.getSlide())
			{
				imageViewers.removeElement(piv_i);
				piv_i.close();
				break;
			}
		}


		changed();
		enabledSlides = null;
	}


    /**
     *	Returns whether this <code>Presentation</code> is the current presentation.
     *
     *	@return True, if this is the current <code>Presentation</code>; false, if this is not the current <code>Presentation</code>.
     */
	public boolean isActive()
	{
		return active;
	}


	/**
	 *	Sets whether this <code>Presentation</code> is the current <code>Presentation</code>.
	 *
	 *	@param b If true, this sets the <code>Presentation</code> as the current object and is made active; if false, the <code>Presentation</code> is made inactive.
	 */
	public void setActive(boolean b)
	{
		// A closing presentation can never become active again.
		if(presentationClosing)
		{
			active = false;
		}
		else
		{
			active = b;
		}

		if(active)
		{
			mediaWorkspace.getRemoteManager().setActivePresentation(this);
		}

		if(window != null)
		{
			window.setActive(active);
		}

		if(theRemote != null)
		{
			theRemote.setVisible(active);
		}

	} // end setActive


	public boolean isSlideShowStarted()
	{
		return slideShowStarted;
	}


	/**
	 *	Returns the position of the current slide among all slides in this presentation,
	 *	including disabled slides.
	 */
	public int getCurrentPositionAll()
	{
		return currentPositionAll;
	}


	public int getCurrentPosition()
	{
		return currentPosition;
	}


	public int getTotalSlideCount()
	{
		return imageSeries.getSlideVector().size();
	}


	public int getEnabledSlideCount()
	{
		return enabledSlides().size();
	}




	public void memberImageViewerClosing(PresentationImageViewer iv)
	{
		imageViewers.removeElement(iv);

		loadFinished(iv.getSlide(), false);
		for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
		{
			OpenImage io = (OpenImage)mediaWorkspace.getOpenImages().elementAt(i);
			if (io.mediaViewer == iv)
			{
				mediaWorkspace.getOpenImages().removeElementAt(i);
				break;
			}
		}

		int pos = enabledSlides().indexOf(iv.getSlide());

		// Keep cached images for slides at or just after the current position.
		if(pos >= currentPosition && pos <= currentPosition + 2)
		{
			String requestedImageID = getLookAheadCachingID(iv.getSlide());
			if (lookAheadCache.findCachedImage(requestedImageID) != null)
			{
				debugOut("PIV image " + requestedImageID + " remains in LAC.");
			}
		}
		else
		{
			//Remove the cached image for this slide.
			lookAheadCache.removeLookAheadImage(getLookAheadCachingID(iv.getSlide()));
		}

		// A read-only presentation reacts when its last viewer is closed outside a move or a
		// close. Closing the pause slide ends the presentation, and closing any other slide stops
		// the show, which brings the pause slide back.
		if(imageViewers.size() == 0 && imageSeries.isReadOnly() && moving == false && presentationClosing == false)
		{


			if(iv.getSlide() == getPauseSlide())
			{
				slideShowStarted = true;
				closePresentation();
			}
			else
			{
				stop();
			}
		}

		for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
		{
			OpenImage io = (OpenImage)mediaWorkspace.getOpenImages().elementAt(i);

			// Position 0 is the frontmost frame in its desktop layer. That frame becomes the
			// active viewer, and the cleanup below is skipped.
			if(mediaWorkspace.getDesktop().getPosition(io.mediaViewer) == 0)
			{
				io.mediaViewer.setActive();
				return;
			}
		}

		for (int i = 0; i < mediaWorkspace.getReferenceThumbnails().size(); i++)
		{
			(((ControlPanelThumbnail)mediaWorkspace.getReferenceThumbnails().elementAt(i))).clearView();
		}

		mediaWorkspace.getControlPanel().allMediaViewersClosed();
		mediaWorkspace.getLargeThumbnailFrame().setVisible(false);

		mediaWorkspace.getStatusBar().updateStatus("");

	}




	public void savePresentation()
	{
		// Only changed, writable series are saved. The current desktop size is stored so that
		// later shows can rescale against it.
		if(imageSeries.hasChanged() && imageSeries.isReadOnly() == false)
		{

			imageSeries.setScreenSize(getMediaWorkspace().getDesktop().getSize());

			boolean didAdd = groupWindow.getMultiGroupInfo().getImageGroupFile().addImageSeries(imageSeries);
			setChanges(false);

			// When the series was newly added to the group file, the group viewer also gets a
			// thumbnail for it and the element count goes up by one.
			if(didAdd == true)
			{
				groupWindow.getGroupViewer().addPresentationThumbnail(imageSeries);
				groupWindow.setTotalElements(groupWindow.getTotalElements() + 1);
				groupWindow.updateStatus();
			}
		}
	}




	/**
	 * Close this presentation.
	 *
	 */
	public void closePresentation()
	{
		// This flag is set first so that viewers closed below neither reactivate the presentation
		// nor trigger stop or close again.
		presentationClosing = true;
		mediaWorkspace.showRemote(false);
		debugOut("STOPPING look ahead cache monitor '" +
			getSeriesName() + "' of '" + multiGroupInfo.groupName + "'.");
		// The monitor loop ends after its current sleep. Any pending request is dropped.
		lacMonitor.setStillNeeded(false);

		debugOut("Closing presentation.");
		mediaWorkspace.getStatusBar().tempStatus("Closing presentation...",
			(mediaWorkspace.getStatusBar().getWidth()*2)/3, CollectionConfiguration.HIGHLIGHT_COLOR);
		mediaWorkspace.getStatusBar().forceRepaint();

		// Saving happens before the viewers close, while the presentation's state is still intact.
		savePresentation();
		PresentationImageViewer[] openImages = new PresentationImageViewer[imageViewers.size()];
		imageViewers.copyInto(openImages);
		for(int i=0; i<openImages.length; i++)
		{
			openImages[i].close();
		}

		if(window != null)
		{
		 	window.closeWindow();
		}


		mediaWorkspace.removePresentation(this);
		groupWindow.removeOpenPresentation(this);
		groupWindow.setActive(groupWindow.isActive());
		lookAheadCache.clearLookAheadCache();
		mediaWorkspace.getStatusBar().refreshRealStatus();
	}	//end closePresentation()








    /**
     * Monitoring class for the look ahead cache. The calls to the lookAheadCache()
     * method in <code>Presentation</code> are done by this monitor.
     */
	static class PresentationLACMonitor extends Thread
	{
		protected boolean          stillNeeded;
		protected boolean          requestPosted;
		protected int              request;
		private final Presentation presentation;

		/**
		 *	Creates a look-ahead cache monitor for the specified <code>Presentation</code>.
		 *
		 *	@param presentation The <code>Presentation</code> whose look-ahead cache is monitored.
		 */
		public PresentationLACMonitor(Presentation presentation)
		{
			super("Presentation look-ahead cache monitor");
			this.presentation = presentation;
			stillNeeded = true;
			requestPosted = false;
		}

		/**
		 * This is the way a thread requests a look-ahead caching operation.
		 *
		 */
		public void postRequest(int req)
		{
			// Only the latest position is kept. A request that is overwritten before the thread
			// polls is never run.
			request = req;
			requestPosted = true;
		}

		/**
		 * This method is used to signal that the monitor thread should finish,
		 * for example when the presentation was closed.
		 * @param stillMore False to stop the monitor.
		 */
		public void setStillNeeded(boolean stillMore)
		{
			stillNeeded = stillMore;
			if (stillMore == false)
			{
				requestPosted = false;
			}
		}

		/**
		 * Method used when the class extends Thread.
		 */
		public void run()
		{
			while(stillNeeded)
			{
				try
				{
					// The flag is cleared before the work, so a position posted during
					// lookAheadCache is picked up on the next poll. Polling happens every 2
					// seconds.
					if(requestPosted)
					{
						requestPosted=false;
						presentation.lookAheadCache(request);
					}

					sleep(2000);
				}
				catch(Exception c)
				{
					debugOut("Exception in PresentationLACMonitor.run(): " + c + ": ");
					c.printStackTrace();
				}
			}
		}
	} //-- end sub-class PresentationLACMonitor








	/**
	 * Debug output method.
	 *
	 * @param s The string to output.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}


	/**
	 * Debug output method with debug level.
	 *
	 * @param s The string to output.
	 * @param debugLevel The debug level of this output.
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("Presentation: " + s, debugLevel);
	}


}
