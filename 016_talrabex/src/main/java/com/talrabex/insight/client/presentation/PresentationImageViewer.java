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
import com.talrabex.insight.server.ImageFile;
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
 * <b>PURPOSE:</b>
 * Extension of the ImageMagnifiableViewer class for use for displaying images as
 * part of a presentation.  It keeps a reference to the Slide that spawned it and
 * controls various attributes of that slide.
 */

public class PresentationImageViewer extends ImageMagnifiableViewer implements JtipTileLoadListener
{
    ///////////////////////////////////////////
    //      Properties / Data Members        //
    ///////////////////////////////////////////

    protected Presentation presentation;

    /** The slide that spawned this PresentationImageViewer */
    protected ImageSeriesSlide slide;

    protected int desktopWidth;
    protected int desktopHeight;
    protected StatusBar statusBar;

    //////////////////////////////////////////////////////
    //  Debugging Routines                              //
    //////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////
    /**
     * Prepends "PresImageViewer: " to message and forwards it to Debug.debugOut.
     *
     * @param message String to debug.
     **/
    ///////////////////////////////////////////////////////////////////////////////
    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    ///////////////////////////////////////////////////////////////////////////////
    /**
     * Prepends "PresImageViewer: " to message and forwards it to Debug.debugOut
     * at the give debug level.
     *
     * @param message String to debug.
     * @param reportingLevel The level at which the debugging message will be displayed.
     **/
    ///////////////////////////////////////////////////////////////////////////////
    public static void debugOut(String message, int reportingLevel)
    {
        Debug.debugOut("PresImageViewer: " + message, reportingLevel);
    }

    //////////////////////////////////////////////////////
    //      Static Methods                              //
    //////////////////////////////////////////////////////

    /**
     * This method uses ImageSeries method of the same name
     * to convert a screen pixel value to a virtual pixel
     * value that can be saved to ImageSeries.
     *
     * @param screenPixels value to be converted.
     * @param screenSize The size that screenPixels is based upon.
     * @return virtualPixels.
     */
    public static int translateToVirtual(int screenPixels, int screenSize)
    {
        return ImageSeries.translateToVirtual(screenPixels, screenSize);
    }

    /**
     * This method uses ImageSeries method of the same name
     * to convert a virtual value from ImageSeries to a pixel value
     * that can be used on a screen.
     *
     * @param virtualSize value to be converted.
     * @param screenSize The size currently being used.
     * @return screenSize.
     */
    public static int translateToScreen(int virtualSize, int screenSize)
    {
        return ImageSeries.translateToScreen(virtualSize, screenSize);
    }

    /**
     * This method uses ImageSeries method of the same name
     * to convert a screen pixel rectangle to a virtual pixel
     * rectangle that can be saved to ImageSeries.
     *
     * @param screenRectangle value to be converted.
     * @param screenWidth  The with dimension that rectangle is based upon.
     * @param screenHeight  The height dimension that rectangle is based upon.
     * @return virtualRectangle.
     */
    public static Rectangle translateToVirtual(Rectangle screenRectangle, int screenWidth, int screenHeight)
    {
        return ImageSeries.translateToVirtual(screenRectangle, screenWidth, screenHeight);
    }

    /**
     * This method uses ImageSeries method of the same name
     * to convert a virtual rectangle from ImageSeries to a
     * screen pixel rectangle that can be used to size a window.
     *
     * @param virtualRectangle value to be converted.
     * @param screenWidth  The with dimension that rectangle is based upon.
     * @param screenHeight  The height dimension that rectangle is based upon.
     * @return screenRectangle.
     */
    public static Rectangle translateToScreen(Rectangle virtualRectangle, int screenWidth, int screenHeight)
    {
        return ImageSeries.translateToScreen(virtualRectangle, screenWidth, screenHeight);
    }


    //////////////////////////////////////////////////////
    //      Public Methods                              //
    //////////////////////////////////////////////////////

    protected boolean initializingSid = false;
	protected boolean initializingJp2 = false;
    /** The image loaded from the look ahead image cache. */
    protected LookAheadImage lookAheadImage = null;
    /** Set once a look ahead image has been applied to this viewer. */
    protected boolean alreadyUpdated = false;
    protected ImageZoomer imageZoomer;


    /**
     * Creates a PresentationImageViewer.  Calls
     * <code>super(thumbnail, imageFilesVector, desiredResolution, null, scaleDim, control, mainWindow, rescaler);</code>,
     * keeps a reference to the ImageSeriesSlide that it is to represent
     * and then calls <code>setViewerProperties()</code>.
     *
     * @param thumbnail Thumbnail object representing the image original.
     * @param imageFilesVector Vector of ImageFile objects relating to
     * various saved instances of the image.
     * @param desiredResolution The resolution at which the image should
     * be shown.
     * @param desktopRectangle Scaling dimension passed on to the super class.
     * @param control The ControlPanel that is controlling this image viewer.
     * @param mainWindow The window that this viewer is to be added to.
     * @param presentation The presentation this viewer belongs to.
     * @param slide The slide that spawned this PresentationImageViewer
     * @param rescaler The rescaler object for this image viewer.
     */
    public PresentationImageViewer(Thumbnail thumbnail, Vector imageFilesVector,
                                   int desiredResolution, Dimension desktopRectangle,
                                   ControlPanel control, Container mainWindow,
                                   Presentation presentation, ImageSeriesSlide slide,
                                   ImageRescaler rescaler)
    {
        super(thumbnail, imageFilesVector, desiredResolution, null, desktopRectangle, control, mainWindow, rescaler);

        this.presentation = presentation;
        this.slide = slide;

        // The presentation must not be null, because it is dereferenced here.
        statusBar = presentation.mediaWorkspace.getStatusBar();

        Dimension d = presentation.getMediaWorkspace().getDesktop().getSize();
        desktopWidth = d.width;
        desktopHeight = d.height;

        //build scale factors
        setFontScalingFactor(getRescaler().isDynamicScaling() ? getRescaler().getScalingFactor() :
             new ImageRescaler(presentation.getMediaWorkspace().getDesktop().getSize(),
                               presentation.getImageSeries().getScreenSize()).getScalingFactor());

        // This runs after the desktop size is captured, because the bounds conversion depends on
        // it.
        setViewerProperties();    // set starting position
    }

    /**
     * Extends ImageMagnifiableViewer.setActive(). Tells presentation object
     * which image viewer is currently being interacted with.
     *
     * @param active true if active
     */
    public void setActive(boolean active)
    {
        super.setActive(active);
        // The presentation is told which viewer is currently active.
        if(presentation != null)
            presentation.setActive(active);
    }


    /**
     * Sets the image viewer to the appropriate size.
     * Called by constructor to starting position.
     */
    public void setViewerProperties()
    {
        // extract the slide's properties and apply to image viewr
        if(slide.getWindowRectangle() != null)
        {
            setResolution(slide.getResolution());

            //set the bounds screen relative
            Rectangle slideBounds = translateToScreen(slide.getWindowRectangle(),
                                                      desktopWidth, desktopHeight);
            // A maximized slide is never shorter than the image. Its height becomes the image
            // height plus the same 6 pixel allowance that setBounds uses.
            if(slide.isMaximized() && (slideBounds.height < totalImageSize.height))
                slideBounds.height = totalImageSize.height + 6;

            //constrain window pos and size to fit desktop

            if(!slide.isMaximized() && !slide.isMinimized() &&
              theRescaler.isDynamicScaling())
            {
                // This slides the window up so its bottom edge stays on the desktop. For example,
                // with desktop height 768, y 700 and height 200, y becomes 568. A window taller
                // than the desktop would get a negative y, which the next check resets to 0.
                if( (slideBounds.height + slideBounds.y) > desktopHeight)
                {
                    slideBounds.y = desktopHeight - slideBounds.height;
                }
                if(slideBounds.y < 0)
                    slideBounds.y = 0;

                if( (slideBounds.width + slideBounds.x) > desktopWidth)
                {
                    slideBounds.x = desktopWidth - slideBounds.width;
                }
                if(slideBounds.x < 0)
                    slideBounds.x = 0;

                // The axis with the larger scale factor is shrunk by the difference between the
                // two factors, then 6 more pixels are removed. For example, with width factor 1.2
                // and height factor 1.0, a width of 500 becomes 500 * 0.8 - 6 = 394.
                if(theRescaler.getWidthScaleFactor() > theRescaler.getHeightScaleFactor())
                {
                    slideBounds.width = (int)(slideBounds.width *
                                          (1.0F - (theRescaler.getWidthScaleFactor() -
                                           theRescaler.getHeightScaleFactor())));

                    slideBounds.width -= 6;
                }
                else
                {
                    slideBounds.height = (int)(slideBounds.height *
                                          (1.0F - (theRescaler.getHeightScaleFactor() -
                                           theRescaler.getWidthScaleFactor())));

                    slideBounds.height -= 6;
                }
            }

            // The width is capped at the image width plus 6. A maximized slide is also widened to
            // at least that width.
            if( (slideBounds.width > totalImageSize.width) ||
                (slide.isMaximized() && (slideBounds.width < totalImageSize.width)))
            {
                slideBounds.width = totalImageSize.width + 6;
            }

            boolean oldZooming = zooming;
            // setBounds clamps the size to the viewport's preferred size only while zooming is
            // off, so zooming is switched off to make the clamp apply. Because setZooming(false)
            // also calls presentation.loadFinished(slide), this step reports the slide as loaded
            // as a side effect.
            setZooming(false);//need to turn this off so it honours all for JPEGs
            setBounds(slideBounds);
            setZooming(oldZooming);
            setTotalImageSize(slide.getTotalSize());

            // set the virtual position within the image
            Point vp = slide.getViewportPosition();
            // With no saved viewport position, the viewport keeps whatever position it already
            // has.
            if(vp != null)
            {
                theVirtualViewport.setViewPosition(vp);
                // The viewport rectangle combines the saved position with the viewport's current
                // extent.
                viewportRectangle =
                  new Rectangle(vp.x,
                                vp.y,
                                theVirtualViewport.getExtentSize().width,
                                theVirtualViewport.getExtentSize().height);
            }
            // image states: 1 = maximized, 2 = minimized, 0 = default
            if(slide.isMaximized())
            {
                setImageState(1);
                setBetweenResolutions(true);
            }
            else
		    {
	            if(slide.isMinimized())
              	  setImageState(2);
		        else
		    	    setImageState(0);
		    }
        }
    }

	/**
	* If high-res exists, and the normal image hasn't been generated,
	* then start downloading the thumbnail size image.
	*/
	protected void downloadLargeThumbnailImage()
	{
		// Index 1 of imageFiles is the file used to generate the large thumbnail. If the image has
		// fewer files than that, the small thumbnail is used instead.
		int imageGenerationRes = 1;
		// formats: 1 = SID, 2 = JTIP, 13 = JP2
		if(imageFiles[resolution].format == ImageFile.IMAGE_TYPE_JP2)
		{
			initializingJp2       = true;
		}
		else if(imageFiles[resolution].format == ImageFile.IMAGE_TYPE_SID)
		    initializingSid   = true;
	    if(theNotSoMiniThumbnail == null)
		{
		    if(imageGenerationRes < imageFiles.length)
			{
				debugOut("PIV " + presentation.getLookAheadCachingID(slide) +
				         ": downloading image for large thumbnail.");

				if(imageFiles[resolution].format == ImageFile.IMAGE_TYPE_SID ||
				   imageFiles[resolution].format == ImageFile.IMAGE_TYPE_JP2)
				{
					try
					{
						// This happens concurrently with the zooming of the full
						// resolution image to the virtual viewport.
						String id = ImageViewer.constructCachingID(getImageID(), this, imageGenerationRes);
						// The zoomer is kept so that startLoading and close can mark it as no
						// longer needed.
						imageZoomer = new ImageZoomer(this, id,
											InsightUtilities.getUrl(createURL(imageGenerationRes)), false);
						imageZoomer.start();
					}
					catch (Exception e)
					{
						debugOut("Exception in downloadLargeThumbnailImage():\n" +
								 InsightUtilities.getStackTrace(e));
					}
				}
				else if(imageFiles[resolution].format == ImageFile.IMAGE_TYPE_JTIP)
				{
					Vector tilesToLoad = new Vector();
					// Only the first tile of the index 1 JTIP image is loaded. It becomes the
					// large thumbnail in tileLoadComplete.
					tilesToLoad.addElement((InsightJtipTile)((InsightJtipImage)imageFiles[imageGenerationRes]).
											getTiles().firstElement());

                    JtipTileLoader loader = null;

                    // Only applies to the first tile.
                    loader = new JtipTileLoader(this, this, tilesToLoad);
					loader.start();
				}
			}
			else
			{
			    debugOut("PIV " + presentation.getLookAheadCachingID(slide) +
                         ": large thumbnail url not specified.");

                // With no large thumbnail file, the small thumbnail image is passed on as the
                // finished zoom.
                zoomComplete(theImageThumbnail.getImage());
			}
		}
		else
		{
			debugOut("PIV " + presentation.getLookAheadCachingID(slide) +
				     ": large thumbnail already created.");
			if(imageFiles[resolution].format == ImageFile.IMAGE_TYPE_SID ||
			   imageFiles[resolution].format == ImageFile.IMAGE_TYPE_JP2)
			{
				// A null image tells zoomComplete to skip thumbnail creation and go straight to
				// loading the viewport.
				zoomComplete(null);
			}
			else if(imageFiles[resolution].format == ImageFile.IMAGE_TYPE_JTIP)
			{
				tileLoadComplete(null); // read-in the tile from theNotSoMiniThumbnail.
			}
		}
	}

    protected void prepareViewport()
    {
        //set view rectangle according to slide
        imageTypeViewed = imageFiles[resolution].format;
        // A slide with no saved viewport position keeps the viewport where it is, as
        // setViewerProperties does.
        Point vp = slide.getViewportPosition();
        if(vp == null)
            vp = theVirtualViewport.getViewPosition();
        theVirtualViewport.setViewPosition(vp);
        // The holder and the viewport are laid out before the extent size is read, so the
        // rectangle uses the size after layout.
        viewportHolder.doLayout();
        theVirtualViewport.doLayout();
        Dimension d = theVirtualViewport.getExtentSize();
        viewportRectangle = new Rectangle(vp.x, vp.y, d.width, d.height);
        updateThumbnailPosition();
        Runnable r = new Runnable()
                     {
                         public void run()
                         {
                            installLinks();
                         }
                     };
        // installLinks runs on its own thread, so prepareViewport does not wait for it.
        Thread t = new Thread(r, "PresentationImageViewer installLinks()");
        t.start();
    }

    protected void loadInitialJp2()
    {
        theVirtualViewport.reload();
    }

    protected void loadInitialSid()
    {
        theVirtualViewport.reload();
    }

    /**
    * Applies a finished look ahead image to this viewer; only the first one is used.
    */
    public synchronized void lookAheadLoadComplete(LookAheadImage lai)
    {
        // Only the first non-null look-ahead image is applied. Later calls are ignored until the
        // viewer is rebuilt.
        if(!alreadyUpdated && lai != null)
        {
            alreadyUpdated = true;
            lookAheadImage = lai;

            if (lookAheadImage instanceof LookAheadImageJPEG)
            {
                loadCompleteJpeg(lookAheadImage.getFinalImage());
            }
            else if (lookAheadImage instanceof LookAheadImageJP2)
            {
                // The final image point gives the left and top offsets of the decoded portion
                // inside the full image.
                Point fip = ((LookAheadImageJP2)lookAheadImage).getFinalImagePoint();

				loadCompleteJp2(((LookAheadImageJP2)lookAheadImage).getLargeThumbnailImage(),
                                lookAheadImage.getFinalImage(), fip.x, fip.y);
            }
            else if (lookAheadImage instanceof LookAheadImageSID)
            {
                Point fip = ((LookAheadImageSID)lookAheadImage).getFinalImagePoint();

				loadCompleteSid(((LookAheadImageSID)lookAheadImage).getLargeThumbnailImage(),
                                lookAheadImage.getFinalImage(), fip.x, fip.y);
            }
            else if (lookAheadImage instanceof LookAheadImageJTIP)
            {
				loadCompleteJtip(((LookAheadImageJTIP)lookAheadImage).getLargeThumbnailImage(),
                                 ((LookAheadImageJTIP)lookAheadImage).getFilledTiles());
            }
        }
    }

    public void loadCompleteJpeg(Image newImage)
    {
        if(theVirtualViewport instanceof JpegViewport)
        {
            theVirtualViewport.setBusy(false);
        	((JpegViewport)theVirtualViewport).setView(newImage);
			zoomComplete(newImage);
        }
    }

    public void loadCompleteJp2(Image largeThumbnail, Image jp2Portion, int left, int top)
    {
		// An existing large thumbnail is kept. A missing one falls back to the small thumbnail
		// image.
		if(theNotSoMiniThumbnail == null)
		{
			Image imageForLargeThumb = largeThumbnail;

			if(largeThumbnail == null)
				imageForLargeThumb = theImageThumbnail.getImage();

            createLargeThumbnail(imageForLargeThumb);
		}
        // Listener views are refreshed only when this viewer is at desktop position 0.
        if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();

	    recordProperties();
        recalculateViewRectangle();
        if(theVirtualViewport != null)
        {
            ((Jp2VirtualViewport)theVirtualViewport).setView(new ImageIcon(jp2Portion), left, top);
            ((Jp2VirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
            theVirtualViewport.setBusy(false);
        }
	    // Turning zooming off also reports the slide as loaded to the presentation.
	    setZooming(false);
        // Loading continues with the workspace's next image once this one is shown.
        InsightConstants.main.getMediaWorkspace().loadNextImage();
    }

    public void loadCompleteSid(Image largeThumbnail, Image sidPortion, int left, int top)
    {
		if(theNotSoMiniThumbnail == null)
		{
			Image imageForLargeThumb = largeThumbnail;

			if(largeThumbnail == null)
				imageForLargeThumb = theImageThumbnail.getImage();

            createLargeThumbnail(imageForLargeThumb);
		}

	    if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
	    	setListenerViews();

	    recordProperties();
        recalculateViewRectangle();
        if(theVirtualViewport != null)
        {
            ((SidVirtualViewport)theVirtualViewport).setView(new ImageIcon(sidPortion), left, top);
            ((SidVirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
            theVirtualViewport.setBusy(false);
        }
	    setZooming(false);
        InsightConstants.main.getMediaWorkspace().loadNextImage();
    }

    public void loadCompleteJtip(Image largeThumbnail, Vector filledTiles)
    {
		if(theNotSoMiniThumbnail == null)
		{
			Image imageForLargeThumb = largeThumbnail;

			if(largeThumbnail == null)
				imageForLargeThumb = theImageThumbnail.getImage();

	        createLargeThumbnail(imageForLargeThumb);
		}

	    if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
	    	setListenerViews();

	    recordProperties();
        recalculateViewRectangle();
        if(theVirtualViewport != null)
        {
            theVirtualViewport.setBusy(false);
            ((JtipVirtualViewport)theVirtualViewport).tileLoadComplete(filledTiles);
        }
	    setZooming(false);
        InsightConstants.main.getMediaWorkspace().loadNextImage();
    }

	public void largeThumbnailLoadFinished(Image largeThumbnail)
	{
		if(theNotSoMiniThumbnail == null)
		{
			Image imageForLargeThumb = largeThumbnail;

			if(largeThumbnail == null)
				imageForLargeThumb = theImageThumbnail.getImage();

            createLargeThumbnail(imageForLargeThumb);

		    if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
		    	setListenerViews();
		}
	}

    public void startLoading()
    {
        if(slide != null)
        {
            // startedLoading is set first, so repeated calls do nothing while a load is under way.
            if(!isLoadStarted())
            {
                startedLoading = true;
                presentation.loadStarted(slide);
                // A zoomer left over from an earlier attempt is told it is no longer needed.
                if(imageZoomer != null)
                    imageZoomer.setStillNeeded(false);

                // The look-ahead cache is searched by the slide's caching ID. A miss, or an entry
                // marked as failed, leads to a normal load below.
                lookAheadImage = presentation.getLookAheadCache().findCachedImage(
                                                    presentation.getLookAheadCachingID(slide));

                prepareViewport();

                boolean lookAheadLoadFailed = false;

                if(lookAheadImage != null)
                {
                    // If the look ahead load failed, go through the normal process of these things.
                    if(lookAheadImage.isLoadFailed())
                    {
                        debugOut("PIV: LOAD FAILED image '" + lookAheadImage.getCachingID() + "'.");
                        lookAheadLoadFailed = true;
                    }
                    else
                    {
                        debugOut("PIV: SETTING IMAGE VIEWER image '" + lookAheadImage.getCachingID() + "'.");
                        // Get the virtual viewports in the run state.
                        if(lookAheadImage instanceof LookAheadImageJP2)
                            ((Jp2VirtualViewport)theVirtualViewport).setPortionRect(((LookAheadImageJP2)lookAheadImage).getJP2PortionRect());
                        else if(lookAheadImage instanceof LookAheadImageSID)
                            ((SidVirtualViewport)theVirtualViewport).setPortionRect(((LookAheadImageSID)lookAheadImage).getSIDPortionRect());
                        // The viewport stays busy until lookAheadLoadComplete delivers the image
                        // through setImageViewer.
                        theVirtualViewport.setBusy(true);
                        lookAheadImage.setImageViewer(this);
                    }
                }
                else
                    lookAheadLoadFailed = true;

                if(lookAheadLoadFailed)
                {
                    // No usable look ahead image. Try a normal load attempt.
                    switch(imageFiles[slide.getResolution()].format)
                    {
                        case ImageFile.IMAGE_TYPE_JPEG:
                            debugOut("PIV: JPEG image NOT FOUND IN CACHE.");
                            theVirtualViewport.reload();
                            break;

                        case ImageFile.IMAGE_TYPE_SID:
                        case ImageFile.IMAGE_TYPE_JTIP:
                        case ImageFile.IMAGE_TYPE_JP2:
                            downloadLargeThumbnailImage();
                            break;

                        default:
                            debugOut("PIV: INVALID IMAGE TYPE.");
                            // Formats not listed here fall back to the superclass loader.
                            super.startLoading();
                            break;
                    }
                }
            }
        }
        else
        {
            debugOut("PIV.startLoading(), Slide is null inacting super class method.");
            super.startLoading();
        }
    }

    public void setLookToPauseImageViewer()
    {
        final JButton startPresButton = new JButton(Presentation.PASSIVE_PLAY_PRES_ICON)
        {
            // On each layout the button is pinned to the top-right corner of the viewport holder.
            public void doLayout()
            {
                setLocation(getViewportHolder().getWidth() - getWidth(), 0);
            }
        };

        startPresButton.setOpaque(false);
        startPresButton.setBorderPainted(false);
        startPresButton.setMargin(new Insets(0, 0, 0, 0));
        startPresButton.setFocusPainted(false);
        startPresButton.setPressedIcon(Presentation.ROLLOVER_PLAY_PRES_ICON);
        startPresButton.setRolloverIcon(Presentation.ROLLOVER_PLAY_PRES_ICON);
        startPresButton.setDisabledIcon(Presentation.PASSIVE_PLAY_PRES_ICON);
        startPresButton.setActionCommand("presentation-remote-forward");
        startPresButton.addActionListener(presentation);
        startPresButton.setSize(Presentation.PASSIVE_PLAY_PRES_ICON.getIconWidth(),
                                Presentation.PASSIVE_PLAY_PRES_ICON.getIconHeight());

        CaptionListener cl;
        if(InsightConstants.USE_RESOURCE_BUNDLE)
            cl = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_START_PRESENTATION")});
        else
            cl = new CaptionListener(statusBar, "Start presentation");
        startPresButton.addMouseListener(cl);

        // Add the start presentation button.
        viewportLayer.removeAll();
        viewportLayer.add(startPresButton);
        startPresButton.setVisible(true);
        viewportLayer.doLayout();
        viewportLayer.repaint();
    }

    public Presentation getPresentation()
    {
        return presentation;
    }

    public void close()
    {
        // After the superclass close, pending work is detached. The zoomer is marked unneeded, and
        // the look-ahead image drops its reference to this viewer so a late completion cannot
        // reach it.
        super.close();

		if(imageZoomer != null)
			imageZoomer.setStillNeeded(false);

		imageZoomer = null;

        if(lookAheadImage != null)
			lookAheadImage.setImageViewer(null);

		lookAheadImage = null;

        // The presentation is told last, after this viewer has released its references.
        presentation.memberImageViewerClosing(this);
    }

    /**
     * Returns the slide this image viewer represents
     *
     * @return the slide object
     */
    public ImageSeriesSlide getSlide()
    {
        return slide;
    }

    /**
     * Maximizes the image viewer with forced scaling.
     */
    public void forceScaledMaximize()
    {
        maximize(true);
    }

    /**
     * Maximizes the image viewer, lowering the resolution when the
     * viewport is not at the image origin.
     */
    public void maximize(boolean forceScaled)
    {
        if(!forceScaled)
        {
            setRescaler(ImageRescaler.DEFAULT_RESCALER);
            theVirtualViewport.setRescaler(ImageRescaler.DEFAULT_RESCALER);

            // presentations always save to 0, 0 when maximized
            if(viewportRectangle.getX() != 0 && viewportRectangle.getY() != 0)
            {
                // request the lower res
                int oldres = resolution;
                resolution--;

                // incase was only low res version (single res jpeg)
                if(resolution != CollectionConfiguration.MINIMUM_RESOLUTION)
                    forceScaled = true;
            }
        }

        // forceScaled can be switched on above before the superclass maximize runs.
        super.maximize(forceScaled);
    }

    /**
     * Minimizes the image viewer using the default rescaler
     */
    public void minimize()
    {
        // The default rescaler is set on both the viewer and its viewport so that they use the
        // same scale.
        setRescaler(ImageRescaler.DEFAULT_RESCALER);
        theVirtualViewport.setRescaler(ImageRescaler.DEFAULT_RESCALER);

        super.minimize();
    }

    /**
     * Moves the image viewer to the position described by the slide
     * parameter, or maximizes it if the slide has no window rectangle.
     *
     * @param slide Slide to show in this image viewer.
     */
    public void activateSlide(ImageSeriesSlide slide)
    {
        // The new slide is stored before any bounds change, so recordBounds writes to it.
        this.slide = slide;

        // If we are seeing this slide for the first time, we don't
        // have a window rectangle, so try to maximize this.
        if(slide.getWindowRectangle() == null)
            forceScaledMaximize();
        else
        {
            // The window rectangle stored on the slide is converted to screen pixels before setBounds.
            setBounds(translateToScreen(slide.getWindowRectangle(), desktopWidth, desktopHeight));
            zoom(slide.getViewportPosition(), slide.getResolution());
        }
    }

    /**
     * Minimizes the image viewer and releases the slide.
     */
    public void deactivateSlide()
    {
        minimize();
        // With the slide cleared, shouldRecordChanges returns false, so later changes are not
        // saved.
        slide = null;
    }

	/**
	* Checks that the bounds will not force the dimensions of this image viewer to be
	* greater than the dimensions of the image at the full resolution.  Then calls
	* <code>recordBounds()</code> - to record the image coordiates in the Slide after
	* saving the screen position.
	*/
	public void setBounds(int x, int y, int width, int height)
	{
		// While not zooming, each dimension is capped at the viewport's preferred size plus 6
		// pixels.
		if(!zooming && theVirtualViewport != null)
		{
			if(width > theVirtualViewport.getPreferredSize().width)
				width = theVirtualViewport.getPreferredSize().width + 6;
			if(height > theVirtualViewport.getPreferredSize().height)
				height = theVirtualViewport.getPreferredSize().height + 6;
		}

		super.setBounds(x, y, width, height);

		// Every bounds change is saved to the slide after the superclass has applied it.
		recordBounds();
	}

	/**
	* If the image series is not read-only and if we are not running for the
	* pause slide then record changes.  <code>setBounds</code> saves the bounds
	* after it does some checking.
	*
	* @return true if changes should be recorded.
	*/
	public boolean shouldRecordChanges()
	{
		// Changes are recorded only when a slide is set, the slide is not the pause slide, and the
		// image series is not read-only.
		if(slide != null && !isPauseSlide())
		{
			boolean recordChanges = true;
			if(presentation.getImageSeries().isReadOnly())
				recordChanges = false;

			return recordChanges;
		}

		return false;
	}

    /**
     * Saves the window bounds in virtual coordinates to the slide.
     */
    public void recordBounds()
    {
		if(shouldRecordChanges())
		{
			Rectangle bounds = getBounds();

			// Each coordinate is converted against the desktop size captured in the constructor,
			// not the current desktop size.
			Rectangle virtualRectangle = new Rectangle(translateToVirtual(bounds.x, desktopWidth),
													   translateToVirtual(bounds.y, desktopHeight),
													   translateToVirtual(bounds.width, desktopWidth),
													   translateToVirtual(bounds.height, desktopHeight));

			// presentation.changed() is called only when the slide reports that the rectangle
			// actually changed.
			if(slide.setWindowRectangle(virtualRectangle))
				presentation.changed();
		}
    }

    /**
     * Called when the image resolution is changed due to zooming
     * or lowering of image res after complete image is zoomed in
     * on entirely.
     */
    public void recordProperties()
    {
		if(shouldRecordChanges())
		{
	        boolean altered = false;

            if(slide.setResolution(getResolution()))
                altered = true;

			// recordBounds may call presentation.changed() on its own, separately from the altered
			// flag below.
			recordBounds(); // Records the new window rectangle.
			// record the size of the image
			if(slide.setTotalSize(getTotalImageSize()))
                altered = true;
			// record the amount of virtual space on the image
			if(slide.setViewportPosition(new Point(getViewportRectangle().x, getViewportRectangle().y)))
                altered = true;
			// record if it was maximized
			if(slide.setMaximized(getImageState() == 1))
                altered = true;
			// record if it was minimized
			if(slide.setMinimized(getImageState() == 2))
                altered = true;
            // update the ImageSeries UI if anything was changed
            if(altered)
                presentation.changed();
		}
    }

	public void setTotalImageSize(Dimension imageSize)
	{
		super.setTotalImageSize(imageSize);

		// The slide setters return true only when the value changed, which keeps duplicate updates
		// from marking the presentation as changed.
		if(shouldRecordChanges() && slide.setTotalSize(imageSize))
			presentation.changed();
	}

	public void setResolution(int resolution)
	{
		super.setResolution(resolution);

		if(shouldRecordChanges() && slide.setResolution(resolution))
			presentation.changed();
	}

    /**
     * Extends the setViewPosition() method to save the modified
     * position in the image series.
     *
     * @param position to save.
     * @param performLoad flag if actual image load should occur
     */
    public void setViewPosition(Point position, boolean performLoad)
    {
        super.setViewPosition(position, performLoad);

		if(shouldRecordChanges() && slide.setViewportPosition(position))
			presentation.changed();
    }

    /**
     * Tells the presentation that the slide has finished loading
     * once zooming stops.
     *
     * @param zoom boolean indicating whether zooming.
     */
    public void setZooming(boolean zoom)
    {
        super.setZooming(zoom);

        // if zooming completed then tell the presentation
        // we can move on to next image
        if(!zoom)
            presentation.loadFinished(slide);
    }

    /**
     * Called when the JTIP tiles have been loaded, or with null if the large
     * thumbnail already exists. Creates the large thumbnail from the first
     * filled tile, if any, and reloads the virtual viewport.
     */
    public void tileLoadComplete(Vector jtipFilledTiles)
    {
        // A null or empty vector skips thumbnail creation, which is the path used when the large
        // thumbnail already exists.
        if(jtipFilledTiles != null && jtipFilledTiles.size() > 0)
        {
        	// Only the first filled tile is used for the large thumbnail.
        	JtipFilledTile filledTile = (JtipFilledTile)jtipFilledTiles.firstElement();
        	createLargeThumbnail(filledTile.tileImage);
        }

        if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
            setListenerViews();

        theVirtualViewport.reload();
    }

    /**
     * Extends jtipZoomComplete() to recalculate the view rectangle
     * and record the slide properties.
     */
    public synchronized void jtipZoomComplete(Image imageForLargeThumb)
    {
        super.jtipZoomComplete(imageForLargeThumb);
        // The view rectangle is recalculated before the properties are recorded, so the slide
        // stores the new position.
        recalculateViewRectangle();
        recordProperties();
    }

	/**
	 * Calls from other threads are re-posted to the Swing event thread and the method returns at
	 * once, so the body below only ever runs on the event dispatch thread. Holding this monitor
	 * while posting does not block, because invokeLater only queues the call.
	 */
	public synchronized void zoomComplete(Image newImage)
    {
        // we must add the call to ImageViewer to the swing event queue
        // to serialize the changes in the class
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    zoomComplete(newImage);
                }
            }
            );
            return;
        }

		// The lifecycle lock keeps this update from overlapping with other lifecycle changes made
		// under the same lock.
		synchronized (getLifecycleLock())
		{
			// initializingJp2 and initializingSid are set by downloadLargeThumbnailImage and
			// cleared here, so only the first completion after that download takes the
			// initial-load path. Later zooms fall through to the general branch.
			if(initializingJp2)
			{
				initializingJp2 = false;
				// A null image means the large thumbnail already exists, as when
				// downloadLargeThumbnailImage calls zoomComplete(null), so no new one is created.
				if(newImage != null)
		            createLargeThumbnail(newImage);
				if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
					setListenerViews();
				// The virtual viewport is reloaded only after the large thumbnail exists. The
				// properties are then recorded, and loadNextImage moves the workspace on to its
				// next image.
				loadInitialJp2();
			    recordProperties();
				InsightConstants.main.getMediaWorkspace().loadNextImage();
			}
			else if(initializingSid)
			{
				initializingSid = false;
				if(newImage != null)
		            createLargeThumbnail(newImage);
				if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
					setListenerViews();
				loadInitialSid();
			    recordProperties();
				InsightConstants.main.getMediaWorkspace().loadNextImage();
			}
			else
			{
		        recalculateViewRectangle();
		        super.zoomComplete(newImage);
			    recordProperties();
		        // This runs after super.zoomComplete, so the large thumbnail is built from the
		        // state that call leaves behind.
		        createLargeThumbnail();

			    if(presentation.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			    	setListenerViews();

		        // The pause slide gets a start button in place of its viewport layer contents.
		        if(isPauseSlide())
                {
                    setLookToPauseImageViewer();
                }
			}
		}
    }

	public boolean isPauseSlide()
	{
	    // The slides are compared by identity, not by equals.
	    return getSlide() == presentation.getPauseSlide();
	}
}
