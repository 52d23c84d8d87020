package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.ImageMagnifiableViewer;
import com.talrabex.insight.client.media.ImageRescaler;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.ImageZoomer;
import com.talrabex.insight.client.media.Jp2VirtualViewport;
import com.talrabex.insight.client.media.JpegViewport;
import com.talrabex.insight.client.media.JtipFilledTile;
import com.talrabex.insight.client.media.JtipTileLoadListener;
import com.talrabex.insight.client.media.JtipTileLoader;
import com.talrabex.insight.client.media.JtipVirtualViewport;
import com.talrabex.insight.client.media.LookAheadImage;
import com.talrabex.insight.client.media.LookAheadImageJP2;
import com.talrabex.insight.client.media.LookAheadImageJPEG;
import com.talrabex.insight.client.media.LookAheadImageJTIP;
import com.talrabex.insight.client.media.LookAheadImageSID;
import com.talrabex.insight.client.media.SidVirtualViewport;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * An ImageMagnifiableViewer that is a member of a Presentation. Its window
 * properties (position, size, resolution, state) are recorded in an
 * ImageSeriesSlide.
 */
public class PresentationImageViewer extends ImageMagnifiableViewer implements JtipTileLoadListener
{
	/**
	 * Prints a debugging message with priority 2.
	 *
	 * @param message the debugging message
	 */
	public static void debugOut(String message)
	{
		debugOut(message,2);
	}

	/**
	 * Prints a debugging message.
	 *
	 * @param message the debugging message
	 * @param priority the priority level
	 */
	public static void debugOut(String message, int priority)
	{
		Debug.debugOut("PresImageViewer: " + message,priority);
	}

	/**
	 * A reference to this viewer's corresponding presentation object.
	 */
	protected Presentation presentation;

	/**
	 * A reference to this viewer's corresponding slide object.
	 * @see ImageSeriesSlide
	 */
	protected ImageSeriesSlide slide;

	/**
	 * The width of the virtual desktop that this works on.
	 */
	protected int desktopWidth;

	/**
	 * The height of the virtual desktop that this works on.
	 */
	protected int desktopHeight;

        /**
	 * Used by the pause icon to display status bar messages
	 */
	protected StatusBar statusBar;

	/**
	 * Translates a position on the current real screen to a position
	 * relative to a virtual desktop.
	 *
	 * @param virtualPos the real screen position
	 * @param screenDim the width or height of the real screen
	 *
	 * @return the position relative to the virtual desktop.
	 */
	public static int translateToVirtual(int virtualPos, int screenDim)
	{
		return ImageSeries.translateToVirtual(virtualPos, screenDim);
	}

	/**
	 * Translates a point position relative to a virtual desktop to a position
	 * on the current real screen.
	 *
	 * @param screenPos the position relative to the virtual desktop.
	 * @param screenDim the width or height of the real screen
	 *
	 * @return the position on the real screen.
	 */
	public static int translateToScreen(int screenPos, int screenDim)
	{
		return ImageSeries.translateToScreen(screenPos, screenDim);
	}

	/**
	 * Translates a position on the current real screen to a position relative
	 * to a virtual desktop.
	 *
	 * @param virtualRect the rectangle on the real screen
	 * @param virtualWidth the width of the virtual desktop
	 * @param virtualHeight the height of the virtual desktop
	 *
	 * @return the virtual desktop relative position
	 */
	public static Rectangle translateToVirtual(Rectangle virtualRect, int virtualWidth, int virtualHeight)
	{
		return ImageSeries.translateToVirtual(virtualRect, virtualWidth, virtualHeight);
	}

	/**
	 * Translates a position relative to a virtual desktop to a position on the
	 * current real screen.
	 *
	 * @param screenRect the position relative to the virtual desktop
	 * @param screenWidth the width of the real screen
	 * @param screenHeight the height of the real screen
	 *
	 * @return the rectangle on the real screen.
	 */
	public static Rectangle translateToScreen(Rectangle screenRect, int screenWidth, int screenHeight)
	{
		return ImageSeries.translateToScreen(screenRect, screenWidth, screenHeight);
	}


	/**
	 * If true indicates to zoomComplete to run the SID loading steps.
	 */
	protected boolean initializingSid = false;

	/**
	 * If true indicates to zoomComplete to run the JP2 loading steps.
	 */
	protected boolean initializingJp2 = false;

	/**
	 * If not null will hold a reference to a LookAheadImage that will be used
	 * for loading.
	 */
	protected LookAheadImage lookAheadImage = null;

        /**
         * Set once a look-ahead load result has been applied, so that
         * later calls of lookAheadLoadComplete() are ignored.
         */
        protected boolean alreadyUpdated = false;

	/**
	 * Loads the large thumbnail image for SID/JP2 images.
	 */
	protected ImageZoomer imageZoomer;

	/**
	 * Creates a window for image display and manipulation inside a Presentation.
	 *
	 * @param selectedThumb The thumbnail that spawned this image viewer.
	 * @param resList A vector of resolution objects containing various image URLs at various resolutions
	 * @param initialResolution The initial resolution to be displayed when this comes up.
	 * @param currentImageSize The initial and minimum window size.
	 * @param controlPanel A reference to the presentations control panel.
	 * @param cont A reference to the parent Container.
	 * @param pres A reference to the owner Presentation.
	 * @param slide The data object this viewer is kept track in.
	 * @param rescaler A reference to the rescaler object used in positioning this view.
	 */
	public PresentationImageViewer(Thumbnail selectedThumb,
								   Vector resList,
								   int initialResolution,
								   Dimension currentImageSize,
								   ControlPanel controlPanel,
								   Container cont,
								   Presentation pres,
								   ImageSeriesSlide slide,
								   ImageRescaler rescaler)
	{
		// The parent is given null for its fourth argument; the presentation, slide and desktop
		// fields are only assigned after super returns, so any overridden method the parent calls
		// during construction sees them unset.
		super(selectedThumb, resList, initialResolution, null, currentImageSize, controlPanel, cont, rescaler);

		presentation = pres;
		this.slide = slide;

		statusBar = presentation.mediaWorkspace.getStatusBar();

		Dimension desktopSize = presentation.getMediaWorkspace().getDesktop().getSize();
		desktopWidth = desktopSize.width;
		desktopHeight = desktopSize.height;

		// With dynamic scaling the viewer's own rescaler factor is used; otherwise a rescaler is
		// built from the current desktop size against the series' recorded screen size, so fonts
		// scale by the ratio between the screen the series was authored on and this one.
		setFontScalingFactor((getRescaler().isDynamicScaling()) ?
			getRescaler().getScalingFactor() :
			new ImageRescaler(presentation.getMediaWorkspace().getDesktop().getSize(),
				presentation.getImageSeries().getScreenSize()).getScalingFactor());

		// Runs last because it reads desktopWidth, desktopHeight and slide, which are only set
		// above.
		setViewerProperties();
	}


	public void setActive(boolean active)
	{
		super.setActive(active);

		if(presentation != null)
		{
			presentation.setActive(active);
		}
	}

	/**
	 * Takes all of this slide's viewer properties (window position, size, etc.)
	 * and applies them to this viewer.
	 */
	public void setViewerProperties()
	{
		// A slide without a window rectangle keeps the viewer's default properties; activateSlide
		// handles that case by maximizing instead.
		if(slide.getWindowRectangle() == null)
		{
			return;
		}

		setResolution(slide.getResolution());

		Rectangle translatedRect = translateToScreen(slide.getWindowRectangle(), desktopWidth, desktopHeight);

		// A maximized slide must show the whole image height; the 6 extra pixels are the same
		// border allowance added to widths and heights elsewhere in this class.
		if(slide.isMaximized() && translatedRect.height < totalImageSize.height)
		{
			translatedRect.height = totalImageSize.height + 6;
		}

		// Clamping and aspect correction apply only to normal windows under dynamic scaling;
		// maximized and minimized windows keep their translated size.
		if(!slide.isMaximized() && !slide.isMinimized() && theRescaler.isDynamicScaling())
		{
			//keep the window inside the desktop
			if(translatedRect.height + translatedRect.y > desktopHeight)
			{
				// Bottom edge is pulled up first and the top then clamped to 0, so a window taller
				// than the desktop ends up at y 0 and still overflows downward.
				translatedRect.y = desktopHeight - translatedRect.height;
			}
			if(translatedRect.y < 0)
			{
				translatedRect.y = 0;
			}

			if(translatedRect.width + translatedRect.x > desktopWidth)
			{
				translatedRect.x = desktopWidth - translatedRect.width;
			}
			if(translatedRect.x < 0)
			{
				translatedRect.x = 0;
			}

			// The axis scaled more is shrunk by the difference of the two factors. With a width
			// factor of 1.2 and a height factor of 1.0, a 500 wide rectangle becomes (int)(500 *
			// 0.8) = 400, then 394 after the border.
			if(theRescaler.getWidthScaleFactor() > theRescaler.getHeightScaleFactor())
			{
				translatedRect.width =
					(int) (translatedRect.width *
						(1 - (theRescaler.getWidthScaleFactor() -
							theRescaler.getHeightScaleFactor())));

				translatedRect.width -= 6;
			}
			else
			{
				translatedRect.height =
					(int) (translatedRect.height *
						(1 - (theRescaler.getHeightScaleFactor() -
							theRescaler.getWidthScaleFactor())));

				translatedRect.height -= 6;
			}
		}

		//not wider than the image, and the full image width when maximized
		if(translatedRect.width > totalImageSize.width ||
			(slide.isMaximized() && translatedRect.width < totalImageSize.width))
		{
			translatedRect.width = totalImageSize.width + 6;
		}

		// Zooming is switched off for the resize so that setBounds clips to the viewport's
		// preferred size and records the bounds, then restored. Note that setZooming(false) also
		// reports loadFinished to the presentation.
		boolean tempZooming = zooming;
		setZooming(false);
		setBounds(translatedRect);
		setZooming(tempZooming);

		// Set after the bounds so the slide's recorded total size is reapplied, not one derived
		// from the new window.
		setTotalImageSize(slide.getTotalSize());

		Point vpPos = slide.getViewportPosition();
		if(vpPos != null)
		{
			// viewportRectangle is rebuilt by hand because setViewPosition on the viewport itself
			// does not go through this class's recording override.
			theVirtualViewport.setViewPosition(vpPos);
			viewportRectangle = new Rectangle(vpPos.x, vpPos.y,
											  theVirtualViewport.getExtentSize().width,
											  theVirtualViewport.getExtentSize().height);
		}

		if(slide.isMaximized())
		{
			// State codes are 0 normal, 1 maximized and 2 minimized, matching the checks in
			// recordProperties.
			setImageState(1); //maximized
			setBetweenResolutions(true);
		}
		else if(slide.isMinimized())
		{
			setImageState(2); //minimized
		}
		else
		{
			setImageState(0);
		}
	}

	/**
	 * Downloads an image for a large thumbnail. This is called from startLoading()
	 * if an image is not present in the lookahead cache.
	 */
	protected void downloadLargeThumbnailImage()
	{
		//resolution index used for the large thumbnail
		int urlIdx = 1;

		// The format codes used across this class are 0 JPEG, 1 SID, 2 JTIP and 13 JP2. The flags
		// set here tell zoomComplete which initial load to run once the large thumbnail arrives.
		if(imageFiles[resolution].format == 13) //JP2
		{
			initializingJp2 = true;
		}
		else if(imageFiles[resolution].format == 1) //SID
		{
			initializingSid = true;
		}

		// Only one large thumbnail is made per viewer; if it exists the completion callback is
		// called directly with null so the same follow-up steps still run.
		if(theNotSoMiniThumbnail == null)
		{
			// Index 1 must exist in imageFiles; otherwise the small thumbnail image stands in and
			// completion runs at once.
			if(urlIdx < imageFiles.length)
			{
				PresentationImageViewer.debugOut("PIV "+presentation.getLookAheadCachingID(slide)+
					": downloading image for large thumbnail.");

				//SID/JP2: zoom the large thumbnail resolution to start with
				if(imageFiles[resolution].format == 1 ||
					imageFiles[resolution].format == 13)
				{
					try
					{
						String ckey = ImageViewer.constructCachingID(getImageID(), this, urlIdx);
						// The zoomer calls back into zoomComplete, usually from its own thread,
						// which is why zoomComplete hops onto the event dispatch thread.
						imageZoomer = new ImageZoomer(this, ckey, InsightUtilities.getUrl(createURL(urlIdx)), false);
						imageZoomer.start();
					}
					catch(Exception e)
					{
						// A failure here is only logged, so the initializing flag stays set and no
						// completion callback runs for this attempt.
						PresentationImageViewer.debugOut("Exception in downloadLargeThumbnailImage():\n" +
							InsightUtilities.getStackTrace(e));
					}
				}
				else if(imageFiles[resolution].format == 2) //JTIP
				{
					Vector tempTileHolder = new Vector();
					// Only the first tile of the index 1 JTIP image is fetched; tileLoadComplete
					// turns it into the large thumbnail.
					tempTileHolder.addElement((InsightJtipTile) ((InsightJtipImage) imageFiles[urlIdx]).getTiles().firstElement());

					JtipTileLoader tileLoader = new JtipTileLoader(this, this, tempTileHolder);
					tileLoader.start();
				}
			}
			else
			{
				PresentationImageViewer.debugOut("PIV "+presentation.getLookAheadCachingID(slide)+
					": large thumbnail url not specified.");

				// Non SID/JP2 formats reach here too; zoomComplete then takes its generic branch
				// since neither initializing flag is set.
				zoomComplete(theImageThumbnail.getImage());
			}
		}
		else
		{
			PresentationImageViewer.debugOut("PIV "+presentation.getLookAheadCachingID(slide)+
				": large thumbnail already created.");

			if(imageFiles[resolution].format == 1 ||
				imageFiles[resolution].format == 13)
			{
				zoomComplete(null);
			}
			else if(imageFiles[resolution].format == 2)
			{
				tileLoadComplete(null);
			}
		}
	}


	/**
	 * Prepares the viewport for loading at the slide's view position.
	 */
	protected void prepareViewport()
	{
		// Records the format being viewed before layout so later code can branch on it.
		imageTypeViewed = imageFiles[resolution].format;

		Point vpPos = slide.getViewportPosition();
		// A slide with no recorded view position keeps the viewport where it is, as
		// setViewerProperties does.
		if(vpPos == null)
		{
			vpPos = theVirtualViewport.getViewPosition();
		}
		theVirtualViewport.setViewPosition(vpPos);

		// Both layouts run before reading the extent size, so viewportRectangle uses the laid-out
		// size rather than a stale one.
		viewportHolder.doLayout();
		theVirtualViewport.doLayout();

		Dimension extSize = theVirtualViewport.getExtentSize();
		viewportRectangle = new Rectangle(vpPos.x, vpPos.y, extSize.width, extSize.height);

		updateThumbnailPosition();

		Runnable r = new PresentationImageViewerClosure(this);
		// installLinks work runs on a separate named thread so it does not block the caller.
		new Thread(r, "PresentationImageViewer installLinks()").start();
	}


	/**
	 * Starts the initial JP2 load by reloading the viewport.
	 */
	protected void loadInitialJp2()
	{
		theVirtualViewport.reload();
	}


	/**
	 * Starts the initial SID load by reloading the viewport.
	 */
	protected void loadInitialSid()
	{
		theVirtualViewport.reload();
	}



	/**
	 * This is called by a LookAheadImage that finished its loading and hands
	 * the loaded data to the load method for its image format. Only the first
	 * call takes effect.
	 */
	public synchronized void lookAheadLoadComplete(LookAheadImage giLoader)
	{
            // Synchronized with the flag so that when several look-ahead loaders report, only the
            // first result is applied; null loaders are ignored without setting the flag.
            if (!alreadyUpdated && giLoader != null)
            {
                alreadyUpdated = true;

                lookAheadImage = giLoader;

                if(lookAheadImage instanceof LookAheadImageJPEG)
                {
                    // A JPEG result goes straight into the viewport; any other viewport type
                    // leaves the call with no effect.
                    loadCompleteJpeg(lookAheadImage.getFinalImage());
                }
                else if(lookAheadImage instanceof LookAheadImageJP2)
                {
                        Point portPt = ((LookAheadImageJP2) lookAheadImage).getFinalImagePoint();

                        // JP2 and SID results carry the viewport origin the final image was
                        // rendered for, so the image is placed at that point rather than at 0,0.
                        loadCompleteJp2(((LookAheadImageJP2) lookAheadImage).getLargeThumbnailImage(),
                                        lookAheadImage.getFinalImage(),
                                        portPt.x, portPt.y);
                }
                else if(lookAheadImage instanceof LookAheadImageSID)
                {
                        Point portPt = ((LookAheadImageSID) lookAheadImage).getFinalImagePoint();

                        loadCompleteSid(((LookAheadImageSID) lookAheadImage).getLargeThumbnailImage(),
                                        lookAheadImage.getFinalImage(),
                                        portPt.x, portPt.y);
                }
                else if(lookAheadImage instanceof LookAheadImageJTIP)
                {
                        loadCompleteJtip(((LookAheadImageJTIP) lookAheadImage).getLargeThumbnailImage(),
                                         ((LookAheadImageJTIP) lookAheadImage).getFilledTiles());
                }
            }
	}

	/**
	 * Called by lookAheadLoadComplete() to set the JPEG finished loading.
	 *
	 * @param finalizedImage the image finished loading
	 */
	public void loadCompleteJpeg(Image finalizedImage)
	{
		if(theVirtualViewport instanceof JpegViewport)
		{
			theVirtualViewport.setBusy(false);
			((JpegViewport) theVirtualViewport).setView(finalizedImage);
			zoomComplete(finalizedImage);//used for thumbnail creation
		}
	}

	/**
	 * Called by lookAheadLoadComplete() to set the JP2 finished loading.
	 *
	 * @param largeThumbnailO the large thumbnail
	 * @param finalImage the big finished image
	 * @param x the x position for the viewport
	 * @param y the y position for the viewport
	 */
	public void loadCompleteJp2(Image largeThumbnailO, Image finalImage, int x, int y)
	{
		//set as this images thumbnail
		if(theNotSoMiniThumbnail == null)
		{
			if(largeThumbnailO == null)
			{
				largeThumbnailO = theImageThumbnail.getImage(); //prob shouldnt happen, but just in case.
			}
			createLargeThumbnail(largeThumbnailO);
		}

		//set FIRST slide's links if we're looking at this.
		if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
		{
			setListenerViews();
		}

		// Properties are recorded before the image is pushed, so the slide reflects the state at
		// load time.
		recordProperties();

		recalculateViewRectangle();

		//push the JP2 image at the viewport.
		if(theVirtualViewport != null)
	  {
			((Jp2VirtualViewport) theVirtualViewport).setView(new ImageIcon(finalImage), x, y);
			((Jp2VirtualViewport) theVirtualViewport).markCurrentImageFlushable(false);//keep hold of the loaded image.
			// Clearing busy and zooming afterwards tells the presentation this slide finished
			// loading; the media workspace is then asked for the next image in its queue.
			theVirtualViewport.setBusy(false);
		}
		setZooming(false);

		InsightConstants.main.getMediaWorkspace().loadNextImage();//done loading THIS image
	}

	/**
	 * Called by lookAheadLoadComplete() to set the SID finished loading.
	 *
	 * @param largeThumbnailO the large thumbnail
	 * @param finalImage the big finished image
	 * @param x the x position for the viewport
	 * @param y the y position for the viewport
	 */
	public void loadCompleteSid(Image largeThumbnailO, Image finalImage, int x, int y)
	{
		//set as this images thumbnail
		if(theNotSoMiniThumbnail == null)
		{
			if(largeThumbnailO == null)
			{
				largeThumbnailO = theImageThumbnail.getImage(); //prob shouldnt happen, but just in case.
			}
			createLargeThumbnail(largeThumbnailO);
		}

		//set FIRST slide's links if we're looking at this.
		if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
		{
			setListenerViews();
		}

		recordProperties();

		recalculateViewRectangle();

		//push the SID image at the viewport.
		if(theVirtualViewport != null)
		{
			((SidVirtualViewport) theVirtualViewport).setView(new ImageIcon(finalImage), x, y);
			((SidVirtualViewport) theVirtualViewport).markCurrentImageFlushable(false);//keep hold of the loaded image.
			theVirtualViewport.setBusy(false);
		}
		setZooming(false);

		InsightConstants.main.getMediaWorkspace().loadNextImage();//done loading THIS image
	}

	/**
	 * Called by lookAheadLoadComplete() to set the JTIP finished loading.
	 *
	 * @param largeThumbnailO the large thumbnail
	 * @param tilesV a vector of the loaded tiles
	 */
	public void loadCompleteJtip(Image largeThumbnailO, Vector tilesV)
	{
		//set as this images thumbnail
		if(theNotSoMiniThumbnail == null)
		{
			if(largeThumbnailO == null)
			{
				largeThumbnailO = theImageThumbnail.getImage(); //prob shouldnt happen, but just in case.
			}
			createLargeThumbnail(largeThumbnailO);
		}

		//set FIRST slide's links if we're looking at this.
		if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
		{
			setListenerViews();
		}

		recordProperties();

		recalculateViewRectangle();

		//populate the image.
		if(theVirtualViewport != null)
		{
			// Busy is cleared before the tiles are handed over, unlike the JP2 and SID paths which
			// clear it after setting the view.
			theVirtualViewport.setBusy(false);
			((JtipVirtualViewport) theVirtualViewport).tileLoadComplete(tilesV);
		}
		setZooming(false);

		InsightConstants.main.getMediaWorkspace().loadNextImage();//done loading THIS image
	}

	/**
	 * Saves the large thumbnail image if no large thumbnail was created yet.
	 * @param largeThumbnailO the large mini thumbnail (may be null).
	 */
	public void largeThumbnailLoadFinished(Image largeThumbnailO)
	{
		if(theNotSoMiniThumbnail == null)
		{
			if(largeThumbnailO == null)
			{
				largeThumbnailO = theImageThumbnail.getImage(); //prob shouldnt happen, but just in case.
			}
			createLargeThumbnail(largeThumbnailO);

			if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			{
				setListenerViews();
			}
		}
	}


	/**
	 * Starts loading the viewer's image, from the lookahead cache if possible.
	 */
	public void startLoading()
	{
		//without a slide the super class's method is used.
		if(slide != null)
		{
			// A second call after loading has started does nothing; startedLoading is set before
			// any work so reentrant calls also return.
			if(isLoadStarted())
			{
				return;
			}

			startedLoading = true;

			boolean fallThrough = false;
			presentation.loadStarted(slide);

			//the large thumbnail download is no longer needed.
			if(imageZoomer != null)
			{
				// The viewer now loads the full image, so a pending large thumbnail download from
				// an earlier call is told it is no longer needed.
				imageZoomer.setStillNeeded(false);
			}

			//try to find the image in the lookahead cache.
			lookAheadImage = presentation.getLookAheadCache().findCachedImage(presentation.getLookAheadCachingID(slide));

			// The viewport is placed at the slide's position before either the cached or the
			// direct path runs, since both depend on it.
			prepareViewport();

			if(lookAheadImage != null)
			{
				// A failed look-ahead entry falls back to the direct load below instead of waiting
				// for a loader that will not deliver.
				if(lookAheadImage.isLoadFailed())
				{
					//lookahead loading failed. load directly.
					PresentationImageViewer.debugOut("PIV: LOAD FAILED image '"+lookAheadImage.getCachingID()+"'.");
					fallThrough = true;
				}
				else
				{
					PresentationImageViewer.debugOut("PIV: SETTING IMAGE VIEWER image '"+lookAheadImage.getCachingID()+"'.");
					if(lookAheadImage instanceof LookAheadImageJP2)
					{
						((Jp2VirtualViewport) theVirtualViewport).setPortionRect(((LookAheadImageJP2) lookAheadImage).getJP2PortionRect());
					}
					else if(lookAheadImage instanceof LookAheadImageSID)
					{
						((SidVirtualViewport) theVirtualViewport).setPortionRect(((LookAheadImageSID) lookAheadImage).getSIDPortionRect());
					}

					theVirtualViewport.setBusy(true);

					// Registering as viewer makes the loader call lookAheadLoadComplete, possibly
					// at once if it has already finished.
					lookAheadImage.setImageViewer(this);
				}
			}
			else
			{
				fallThrough = true;
			}

			if(fallThrough)
			{
				//load directly according to the image format.
				switch(imageFiles[slide.getResolution()].format)
				{
					case 0 : //JPEG
						PresentationImageViewer.debugOut("PIV: JPEG image NOT FOUND IN CACHE.");
						theVirtualViewport.reload();//ask for current image.
						break;

					case 1 : //SID
					case 2 : //JTIP
					case 13 : //JP2
						downloadLargeThumbnailImage();
						break;

					default :
						//unsupported image type.
						PresentationImageViewer.debugOut("PIV: INVALID IMAGE TYPE.");
						super.startLoading();
						break;
				}
			}
		}
		else
		{
			PresentationImageViewer.debugOut("PIV.startLoading(), Slide is null inacting super class method.");
			super.startLoading();
		}
	}


	/**
	 * Shows a start presentation button in the viewport of this viewer.
	 */
	public void setLookToPauseImageViewer()
	{
		// Replaces everything in the viewport layer with a single start button that sends the
		// presentation's remote forward command.
		JButton playFrontButton = new PresentationImageViewerClosure2(this, Presentation.PASSIVE_PLAY_PRES_ICON);

		playFrontButton.setOpaque(false);
		playFrontButton.setBorderPainted(false);
		playFrontButton.setMargin(new Insets(0,0,0,0));
		playFrontButton.setFocusPainted(false);
		playFrontButton.setPressedIcon(Presentation.ROLLOVER_PLAY_PRES_ICON);
		playFrontButton.setRolloverIcon(Presentation.ROLLOVER_PLAY_PRES_ICON);
		playFrontButton.setDisabledIcon(Presentation.PASSIVE_PLAY_PRES_ICON);
		playFrontButton.setActionCommand("presentation-remote-forward");
		playFrontButton.addActionListener(presentation);

		playFrontButton.setSize(Presentation.PASSIVE_PLAY_PRES_ICON.getIconWidth(),
								Presentation.PASSIVE_PLAY_PRES_ICON.getIconHeight());

		CaptionListener captionListener;
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			captionListener = new CaptionListener(statusBar, new ResourceBundleString[] {new KeyString("T_START_PRESENTATION")});
		}
		else
		{
			captionListener = new CaptionListener(statusBar, "Start presentation");
		}

		playFrontButton.addMouseListener(captionListener);

		viewportLayer.removeAll();
		viewportLayer.add(playFrontButton);
		playFrontButton.setVisible(true);
		viewportLayer.doLayout();
		viewportLayer.repaint();
	}

	/**
	 * Gets a reference to this viewers controlled Presentation.
	 *
	 * @return the controlled Presentation
	 */
	public Presentation getPresentation()
	{
		return presentation;
	}

	/**
	 * Closes this window and tells the owning presentation to stop maintaining
	 * this viewer.
	 */
	public void close()
	{
		super.close();

		// Pending loaders are detached so a download finishing after close does not call back into
		// this viewer.
		if(imageZoomer != null)
		{
			imageZoomer.setStillNeeded(false);
		}
		imageZoomer = null;

		if(lookAheadImage != null)
		{
			lookAheadImage.setImageViewer(null);
		}
		lookAheadImage = null;

		// Runs last, after loaders are released, so the presentation drops a viewer that no longer
		// receives callbacks.
		presentation.memberImageViewerClosing(this);
	}

	/**
	 * Get the slide associated with this object.
	 *
	 * @return the slide associated with this object
	 */
	public ImageSeriesSlide getSlide()
	{
		return slide;
	}

	/**
	 * Forces the maximization of this object with a scaled resolution.
	 */
	public void forceScaledMaximize()
	{
		maximize(true);
	}

        /**
         * Maximizes this viewer. Unless a scaled maximize is forced, the
         * rescaler is reset to the default rescaler first.
         * @param forceScaledMax if true a scaled maximize is forced
	 */
	public void maximize(boolean forceScaledMax)
	{
		if(!forceScaledMax)
		{
			// A plain maximize discards any scaled rescaler so the image is maximized at its own
			// size.
			setRescaler(ImageRescaler.DEFAULT_RESCALER);
			theVirtualViewport.setRescaler(ImageRescaler.DEFAULT_RESCALER);

			// The scaled maximize path only applies when both viewport coordinates are non zero.
			if(viewportRectangle.getX() != 0 && viewportRectangle.getY() != 0)
			{
				// resolution is decremented here and stays decremented before super.maximize runs;
				// resToUse keeps the previous value.
				int resToUse = resolution--;
				if(resolution != CollectionConfiguration.MINIMUM_RESOLUTION)
				{
					//not at the minimum resolution: force a scaled maximize.
					forceScaledMax = true;
				}
			}
		}

		super.maximize(forceScaledMax);
	}

	/**
	 * Minimizes the viewer and sets the rescaler to the DEFAULT_RESCALER, so that when the
	 * img is minimized it doesnt sit off the desktop in odd sizes.
	 */
	public void minimize()
	{
		setRescaler(ImageRescaler.DEFAULT_RESCALER);
		theVirtualViewport.setRescaler(ImageRescaler.DEFAULT_RESCALER);
		super.minimize();
	}

	/**
	 * Activate this viewer based upon data from the new slide.
	 * A slide without a window rectangle is maximized.
	 *
	 * @param newSlide the new slide that this viewer is to be re-initialized to
	 */
	public void activateSlide(ImageSeriesSlide newSlide)
	{
		slide = newSlide;

		// A slide with no window rectangle is shown maximized rather than at a recorded position.
		if(slide.getWindowRectangle() == null)
		{
			forceScaledMaximize();
		}
		else
		{
			setBounds(slide.getWindowRectangle());
			zoom(slide.getViewportPosition(), slide.getResolution());
		}
	}

	/**
	 * Minimizes this viewer.
	 * Sets the slide variable to null to indicate that this viewer is no
	 * longer associated with one of the slides.
	 */
	public void deactivateSlide()
	{
		minimize();
		// Once slide is null, shouldRecordChanges returns false, so nothing further is recorded
		// for the old slide.
		slide = null;
	}

	/**
	 * Limits the size to the viewport's preferred size when not zooming and
	 * records the new bounds.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		// While zooming the requested size passes through, since the viewport's preferred size may
		// still refer to the previous resolution.
		if(!zooming && theVirtualViewport != null)
		{
			if(width > theVirtualViewport.getPreferredSize().width)
			{
				//use the real size.
				width = theVirtualViewport.getPreferredSize().width + 6;
			}

			if(height > theVirtualViewport.getPreferredSize().height)
			{
				//use the real size.
				height = theVirtualViewport.getPreferredSize().height + 6;
			}
		}

		super.setBounds(x, y, width, height);

		// Every bounds change, including those from setViewerProperties, is written back to the
		// slide in virtual desktop coordinates.
		recordBounds();
	}

	/**
	 * Determines if this viewer should record its property changes. The viewer shouldn't
	 * record if it is the pause slide, not part of a slide, or the ImageSeries is ReadOnly.
	 *
	 * @return true if property changes should be recorded
	 */
	public boolean shouldRecordChanges()
	{
		// The pause slide, a detached viewer and a read-only series never write into slide data.
		if(slide == null || isPauseSlide())
		{
			return false;
		}
		else
		{
			return !presentation.getImageSeries().isReadOnly();
		}
	}

	/**
	 * Tries to record the Image boundary changes. If the boundary is the same as
	 * the last value, then nothing is recorded.
	 */
	public void recordBounds()
	{
		if(shouldRecordChanges())
		{
			Rectangle rect = getBounds();
			Rectangle newRect = new Rectangle(translateToVirtual(rect.x, desktopWidth),
											  translateToVirtual(rect.y, desktopHeight),
											  translateToVirtual(rect.width, desktopWidth),
											  translateToVirtual(rect.height, desktopHeight));

			// The slide setters return true only when a value changed, so presentation.changed()
			// fires only on real edits.
			if(slide.setWindowRectangle(newRect))
			{
				presentation.changed();
			}
		}
	}

	/**
	 * Trys to record all the properties of this viewer. If the properties are
	 * the same then nothing is recorded.
	 */
	public void recordProperties()
	{
		if(shouldRecordChanges())
		{
			boolean changed = false;

			if(slide.setResolution(getResolution()))
			{
				changed = true;
			}

			// recordBounds reports its own change, so the window rectangle is left out of the
			// changed flag here.
			recordBounds();

			if(slide.setTotalSize(getTotalImageSize()))
			{
				changed = true;
			}

			if(slide.setViewportPosition(new Point(getViewportRectangle().x, getViewportRectangle().y)))
			{
				changed = true;
			}

			if(slide.setMaximized(getImageState() == 1))
			{
				changed = true;
			}

			if(slide.setMinimized(getImageState() == 2))
			{
				changed = true;
			}

			if(changed)
			{
				presentation.changed();
			}
		}
	}

	/**
	 * The super method is called and the change is recorded in the slide.
	 *
	 * @param totalSize the total size of the image
	 */
	public void setTotalImageSize(Dimension totalSize)
	{
		super.setTotalImageSize(totalSize);

		if(shouldRecordChanges())
		{
			if(slide.setTotalSize(totalSize))
			{
				presentation.changed();
			}
		}
	}

	/**
	 * The super method is called and the change is recorded in the slide.
	 *
	 * @param resolution the new resolution for the image
	 */
	public void setResolution(int resolution)
	{
		super.setResolution(resolution);

		if(shouldRecordChanges())
		{
			if(slide.setResolution(resolution))
			{
				presentation.changed();
			}
		}
	}

	/**
	 * The super method is called and the change is recorded in the slide.
	 *
	 * @param theViewPosition the new view position
	 */
	public void setViewPosition(Point theViewPosition, boolean pushIt)
	{
		super.setViewPosition(theViewPosition, pushIt);

		if(shouldRecordChanges())
		{
			if(slide.setViewportPosition(theViewPosition))
			{
				presentation.changed();
			}
		}
	}

	/**
	 * The super method is called and the presentation is told when the slide
	 * finished loading.
	 *
	 * @param zoomStatus the new zoom status
	 */
	public void setZooming(boolean zoomStatus)
	{
		super.setZooming(zoomStatus);

		// Any transition out of zooming, including the temporary toggles in setViewerProperties,
		// counts as load finished for the presentation.
		if(!zoomStatus)
		{
			presentation.loadFinished(slide);
		}
	}


	/**
	 * Called by the TileLoader thread when it finishes loading its portion of the tiles.
	 *
	 * @param loadedTiles tile images as a vector of JtipFilledTile objects
	 */
	public void tileLoadComplete(Vector loadedTiles)
	{
		//build the large thumbnail from the first loaded tile.
		if (loadedTiles != null && loadedTiles.size() > 0)
		{
			// Only the first tile is used for the large thumbnail; a null or empty vector skips it
			// but still reloads the viewport.
			createLargeThumbnail(((JtipFilledTile) loadedTiles.firstElement()).tileImage);
		}

		//set FIRST slide's links if we're looking at this.
		if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
		{
			setListenerViews();
		}
		theVirtualViewport.reload();
	}


	/**
	 * Called when a JTIP zoom finishes. Recalculates the view rectangle and
	 * records the properties of this viewer.
	 *
	 * @param loadedImage the newly loaded image
	 */
	public synchronized void jtipZoomComplete(Image loadedImage)
	{
		super.jtipZoomComplete(loadedImage);

		recalculateViewRectangle();
		recordProperties();

		return;
	}

	/**
	 * Completes a zoom, always on the event dispatch thread.
	 *
	 * @param thumbnailImage the image that will be used as a thumbnail for the
	 * larger sized version
	 */
	public synchronized void zoomComplete(final Image thumbnailImage)
	{
		//not on the event dispatch thread: run again there.
		if(!SwingUtilities.isEventDispatchThread())
		{
			// Synchronized methods may be entered from loader threads; the call is reposted to the
			// event dispatch thread with the same image and this call returns at once.
			SwingUtilities.invokeLater(new PresentationImageViewerClosure3(this, thumbnailImage));

			return;//don't run anything until in the EventDispatchThread.
		}

		//at this point we know we are in the EventDispatchThread
		synchronized(getLifecycleLock())
		{
			// The lifecycle lock keeps this from racing close or other lifecycle changes while the
			// flags are read and cleared.
			if(initializingJp2)
			{
				// The flag is cleared first so a second completion for the same load takes the
				// generic branch instead of starting another initial load.
				initializingJp2 = false;

				if(thumbnailImage != null)
				{
					createLargeThumbnail(thumbnailImage);
				}

				//set FIRST slide's links if we're looking at this.
				if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
				{
					setListenerViews();
				}

				loadInitialJp2();

				recordProperties();

				InsightConstants.main.getMediaWorkspace().loadNextImage();
			}
			else if(initializingSid)
			{
				initializingSid = false;

				if(thumbnailImage != null)
				{
					createLargeThumbnail(thumbnailImage);
				}

				//set FIRST slide's links if we're looking at this.
				if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
				{
					setListenerViews();
				}

				loadInitialSid();

				recordProperties();

				InsightConstants.main.getMediaWorkspace().loadNextImage();
			}
			else
			{
				recalculateViewRectangle();

				super.zoomComplete(thumbnailImage);

				recordProperties();

				createLargeThumbnail();

				//set FIRST slide's links if we're looking at this.
				if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
				{
					setListenerViews();
				}

				//show the start button on the pause slide.
				if(isPauseSlide())
				{
					setLookToPauseImageViewer();
				}
			}
		}
	}


	/**
	 * Checks to see if this is the pause position in the presentation.
	 *
	 * @return true if this image is the pause position in the series.
	 */
	public boolean isPauseSlide()
	{
		// Reference comparison: only the exact slide object the presentation reports as its pause
		// slide counts.
		return getSlide() == presentation.getPauseSlide();
	}

}
