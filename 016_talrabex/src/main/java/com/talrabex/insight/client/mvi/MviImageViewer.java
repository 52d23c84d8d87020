package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.Jp2VirtualViewport;
import com.talrabex.insight.client.media.JpegImageLoader;
import com.talrabex.insight.client.media.JpegLoadListener;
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
import com.talrabex.insight.client.media.MediaViewerListener;
import com.talrabex.insight.client.media.SidVirtualViewport;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
* An ImageViewer working inside a MultiviewImage (MVI).
*/

public class MviImageViewer extends ImageViewer implements JpegLoadListener, JtipTileLoadListener {

	/** The parent MultiviewImage. */
	protected MultiviewImage mvi;
	/** The parent MviSlide. */
	protected MultiviewImageSlide mviSlide;
	/** The status bar to show the caption on the MVI icon. */
	protected StatusBar statusBar;
	/** Flag to show the MVI icon. */
	protected boolean showGlassButton = false;
	/** The MVI icon. */
	protected JButton theGlassButton;
	/** Flag to suppress the large thumbnail. */
	protected boolean hideLargeThumb = false;
	/** The ImageFile used to load the image at the current resolution. */
	protected ImageFile imageFileToLoad = null;
	/** The view position to use after the image loads into the viewer. */
	protected Point viewPosition = null;
	/** The look-ahead image (if any) that's to be set in this ImageViewer. */
	protected LookAheadImage lookAheadImage = null;


	/**
	* Overloaded constructor
	*
	* @param theThumbnail the thumbnail to be brought up in this image viewer.
	* @param imageFiles the imageFiles for this image
	* @param theResolution the resolution to be loaded at first.
	* @param scaleDim The size of the viewer's imageHolder
	* @param cp The control panel
	* @param container The container that this ImageViewer will fit inside of
	* @param mvi The parent MultiviewImage
	*/
	public MviImageViewer(MviThumbnail theThumbnail, Vector imageFiles, int theResolution,
				   Dimension scaleDim, ControlPanel cp, Container container, MultiviewImage mvi)
	{
		super(theThumbnail, imageFiles, theResolution, theThumbnail.getThumbnailImage(),
				scaleDim, cp, container);

		this.mvi = mvi;
		mviSlide = theThumbnail.getSlide();
		statusBar = mvi.getMediaWorkspace().getStatusBar();

		//set up the MVI icon
		theGlassButton = new JButton(MultiviewImage.PASSIVE_PLAY_MVI_ICON)
		{
			//keep the icon in the top-right corner of the viewport holder
			public void doLayout()
			{ setLocation(MviImageViewer.this.getViewportHolder().getWidth() - getWidth(), 0); }
		};
			
		theGlassButton.setOpaque(false);
		theGlassButton.setBorderPainted(false);
		theGlassButton.setMargin( new Insets(0,0,0,0) );
		theGlassButton.setFocusPainted(false);
		theGlassButton.setPressedIcon(MultiviewImage.ROLLOVER_PLAY_MVI_ICON);
		theGlassButton.setRolloverIcon(MultiviewImage.ROLLOVER_PLAY_MVI_ICON);
		theGlassButton.setDisabledIcon(MultiviewImage.PASSIVE_PLAY_MVI_ICON);
		theGlassButton.setActionCommand("mvi-icon-command");
		theGlassButton.addActionListener(mvi);
		theGlassButton.setSize(MultiviewImage.PASSIVE_PLAY_MVI_ICON.getIconWidth(),
				MultiviewImage.PASSIVE_PLAY_MVI_ICON.getIconHeight());
		
		CaptionListener cl;
		if (InsightConstants.USE_RESOURCE_BUNDLE) 
			cl = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MVI") });
		else
			cl = new CaptionListener(statusBar, "Multi-view image");
		theGlassButton.addMouseListener(cl);
	}

	/**
	* Returns the parent MultiviewImage.
	*/

	public MultiviewImage getMultiviewImage()
	{ return mvi; }

	/**
	* Returns the closing flag.
	*/
	public boolean isClosing()
	{ return closing; }

	/**
	* Sets this ImageViewer active or inactive and passes the flag on
	* to the parent MultiviewImage.
	*/
	public void setActive(boolean flag)
	{
		super.setActive(flag);

		if (mvi != null)
			mvi.setActive(flag);
	}

	/**
	* Finds and returns the image rectangle for the current virtual viewport type.
	*/
	public Rectangle getImageRect()
	{
		Rectangle imageRect = new Rectangle(0, 0, 0, 0);
		if (theVirtualViewport instanceof JpegViewport)
		{
			imageRect.setLocation(0, 0);
			imageRect.setSize(getTotalImageSize());
		}
		else if (theVirtualViewport instanceof Jp2VirtualViewport)
			imageRect= Jp2VirtualViewport.calculatePortionRect(getViewportRectangle(),
				                                               getTotalImageSize());
		else if (theVirtualViewport instanceof SidVirtualViewport)
			imageRect = SidVirtualViewport.calculatePortionRect(getViewportRectangle(),
				                                              getTotalImageSize());
		else if (theVirtualViewport instanceof JtipVirtualViewport)
		{
			imageRect.setLocation(getViewportRectangle().getLocation());
			imageRect.setSize(getViewportRectangle().getSize());
		}
		return imageRect;
	}

	/**
	* Changes this viewer to display another image of the MVI.
	*
	* @param thumbnail MviThumbnail object for the image.
	*/
	public void changeImage(MviThumbnail thumbnail)
	{
		// Only one image change may run at a time; while a zoom or load is in progress the request
		// is logged and dropped, and the previous image stays shown.
		if ( !isZooming() )
		{
			// Zooming is set before the image files are validated, so an early return on invalid
			// files clears it again and later change requests are still accepted.
			setZooming(true);
			Vector imageFilesVector = thumbnail.getImageDetails().imageFiles;

			//check to make sure we were given valid image information.
			if (imageFilesVector == null || imageFilesVector.size() <= 0)
			{
				debugOut("The image files are invalid for the new image "+thumbnail.getImageID());
				setZooming(false);
				return;
			}

			showGlassButton(false);

			//throw away all of our old icons
			if ( theImage != theThumbnail.getThumbnailImage() )
				flushImageFromIcon(theImage);
			flushImageFromIcon(theMiniThumbnail);
			flushImageFromIcon(theNotSoMiniThumbnail);

			theImage = null;
			theMiniThumbnail = null;
			theNotSoMiniThumbnail = null;

			mviSlide = thumbnail.getSlide();
			theThumbnail = thumbnail;
			//the new thumbnail changes the window name
			mvi.getMediaWorkspace().renameImageViewer(this);
			theImage = theThumbnail.getThumbnailImage();
			theImageThumbnail = theThumbnail.getThumbnailImage();
			thumbnailSize = new Dimension(theImageThumbnail.getIconWidth(),
				theImageThumbnail.getIconHeight());
			imageFiles = new ImageFile[imageFilesVector.size()];
			imageFilesVector.copyInto(imageFiles);
			// The new image may have fewer resolutions than the old one; the current level is
			// clamped to its highest index, e.g. resolution 4 with 3 files becomes 2.
			if (resolution >= imageFiles.length)
				resolution = imageFiles.length-1;

			createMiniThumbnail();
			concoctSidLevels();
			// A copy of the image file is loaded, so adjustImageViewerBounds can rewrite its
			// format and URL without touching the entries in imageFiles.
			imageFileToLoad = new ImageFile(imageFiles[resolution]);
			//change size of the viewer and its viewport rects to fit the new image
			adjustImageViewerBounds(theVirtualViewport.getViewRect(), totalImageSize,
					                                             imageFileToLoad.imageSize);
			imageTypeViewed = imageFileToLoad.format;

			this.name = theThumbnail.getThumbnailInfo();
			beginNewImageLoad();
		}
		else
			debugOut("Image " + theThumbnail.getImageID() +
					          " currently loading; unable to change image.");
	}
			
	
	/**
	* Get the final image size to display the next image at.
	*
	* @param viewRect The view rectangle
	* @param currentTotalImageSize The currently-displayed image size
	* @param nextTotalImageSize The next image to load's size
	*/
	public Dimension getFinalNextImageSize(Rectangle viewRect, Dimension currentTotalImageSize,
	                                                                   Dimension nextTotalImageSize)
	{
		Dimension desktopSize = getDesktopPane().getSize();	
		Dimension desiredSize;
		Dimension newObjectDimension = new Dimension(nextTotalImageSize);
		//if the entire image was displayed before, just try to see the new image entirely.
		if ( (currentTotalImageSize.width <= viewRect.width) &&
			 (currentTotalImageSize.height <= viewRect.height) )
		{
			desiredSize = new Dimension(nextTotalImageSize.width  + 6,
			                            nextTotalImageSize.height + 6);

			//adjust the calculated dimension to fit inside our desktop pane...
			//check if this is a horizontal or vertically oriented image
			if (nextTotalImageSize.width >= nextTotalImageSize.height)
			{
				//horizontally oriented/square image
				//set the new dimension to adjust for width
				if (desiredSize.width > desktopSize.width)
				{
					desiredSize.width = desktopSize.width;
					newObjectDimension.width = desiredSize.width - 6;
					// Integer division keeps the aspect ratio but rounds down, so the scaled side
					// may be up to one pixel short.
					newObjectDimension.height = (newObjectDimension.width *
					                              nextTotalImageSize.height) /
					                              nextTotalImageSize.width ;
					desiredSize.height = newObjectDimension.height + 6;
				}
				//check if still off screen for image height
				if (desiredSize.height > desktopSize.height)
				{
					desiredSize.height = desktopSize.height;
					newObjectDimension.height = desiredSize.height - 6;
					newObjectDimension.width = (newObjectDimension.height *
					                             nextTotalImageSize.width) /
					                             nextTotalImageSize.height ;
					desiredSize.width = newObjectDimension.width + 6;
				}
			}
			else //nextTotalImageSize.width < nextTotalImageSize.height
			{
				//vertically oriented image
				//check if this is too tall for our desktop pane
				if (desiredSize.height > desktopSize.height)
				{
					desiredSize.height = desktopSize.height;
					newObjectDimension.height = desiredSize.height - 6;
					newObjectDimension.width = (newObjectDimension.height *
					                             nextTotalImageSize.width) /
					                             nextTotalImageSize.height ;
					desiredSize.width = newObjectDimension.width + 6;
				}
				//check if still off screen for image width
				if (desiredSize.width > desktopSize.width)
				{
					desiredSize.width = desktopSize.width;
					newObjectDimension.width = desiredSize.width - 6;
					newObjectDimension.height = (newObjectDimension.width *
					                              nextTotalImageSize.height) /
					                              nextTotalImageSize.width;
					desiredSize.height = newObjectDimension.height + 6;
				}
			}
		}
		else
		{
			// isBetweenResolutions here still reflects the state before adjustImageViewerBounds
			// resets it from this method's result.
			if ( isBetweenResolutions() )
			{
				//scale the new image to fit inside the desktop pane

				//check if we're larger than the desktop
				if ( (nextTotalImageSize.width > desktopSize.width) ||
				     (nextTotalImageSize.height > desktopSize.height) )
				{
					if (nextTotalImageSize.width >= nextTotalImageSize.height)
					{
						//horizontally oriented/square image
						//set the new dimension to adjust for width
						newObjectDimension.width = desktopSize.width - 6;
						newObjectDimension.height = (newObjectDimension.width *
						                              nextTotalImageSize.height) /
						                              nextTotalImageSize.width ;

						if ( (newObjectDimension.height + 6) >
						     desktopSize.height )
						{
							newObjectDimension.height = desktopSize.height - 6;
							newObjectDimension.width = (newObjectDimension.height *
							                             nextTotalImageSize.width) /
							                             nextTotalImageSize.height ;
						}

					}
					else
					{
						//vertically oriented image
						newObjectDimension.height = desktopSize.height - 6;
						newObjectDimension.width = (newObjectDimension.height *
						                             nextTotalImageSize.width) /
						                             nextTotalImageSize.height ;

						if ( (newObjectDimension.width + 6) >
						     desktopSize.width )
						{
							newObjectDimension.width = desktopSize.width - 6;
							newObjectDimension.height = (newObjectDimension.width *
							                              nextTotalImageSize.height) /
							                              nextTotalImageSize.width;
						}

					} //when vertically oriented
				} //when larger than the desktop
			} //when between resolutions
		}
		return newObjectDimension;
	} //getFinalNextImageSize

    public Rectangle getFinalViewRect(Rectangle currentViewRect, Dimension currentTotalImageSize,
                                                                         Dimension adjustedNextTotalImageSize)
	{
		Dimension desktopSize = getDesktopPane().getSize();
		Rectangle finalViewRectangle;

		//if the entire image was being displayed before, show the entire next image
        if ( (currentTotalImageSize.width <= currentViewRect.width) &&
            (currentTotalImageSize.height <= currentViewRect.height) )
        {
		    Dimension desiredSize = new Dimension(adjustedNextTotalImageSize.width  + 6,
			                                      adjustedNextTotalImageSize.height + 6);
			// newX and newY are clamped but never used; only the rectangle below affects the
			// result, and the window itself is placed in adjustImageViewerBounds.
			int newX = getX();
		    int newY = getY();

		    //end up on screen...
		    if ((newX + desiredSize.width ) > desktopSize.width)
			    newX = desktopSize.width - desiredSize.width ;
		    if ((newY + desiredSize.height ) > desktopSize.height)
			    newY = desktopSize.height - desiredSize.height ;
		    if (newX < 0)
			    newX = 0;
		    if (newY < 0)
			    newY = 0;

		    // and end up entirely visible
			finalViewRectangle = new Rectangle( 0, 0, adjustedNextTotalImageSize.width,
			                                          adjustedNextTotalImageSize.height );

        }
        else
        {
            finalViewRectangle = new Rectangle(currentViewRect);

            // in most cases, the view rect is the same as it already was
            if (adjustedNextTotalImageSize.width < finalViewRectangle.width)
                finalViewRectangle.width = adjustedNextTotalImageSize.width;
            if (adjustedNextTotalImageSize.height < finalViewRectangle.height)
                finalViewRectangle.height = adjustedNextTotalImageSize.height;

            // ...but the location may change
            finalViewRectangle.setLocation(adjustViewPosition(finalViewRectangle,
                                                              currentTotalImageSize,
                                                              adjustedNextTotalImageSize));
        }
        return finalViewRectangle;
	} // getFinalViewRect()

	/**
	* Recalculates the new dimensions of the new image and adjusts
	* the value of boolean flag: betweenResolutions. Also sets the view position,
	* the total image size and the bounds of this ImageViewer for the new image.
	*
	* @param viewRect The current view rect
	* @param currentTotalImageSize The size of the current image
	* @param adjustedNextTotalImageSize The size of the next image
	*/

	protected void adjustImageViewerBounds(Rectangle viewRect, Dimension currentTotalImageSize,
	                                                                   Dimension adjustedNextTotalImageSize)
	{
		Dimension desktopSize = getDesktopPane().getSize();
		Dimension newObjectDimension = getFinalNextImageSize(viewRect, currentTotalImageSize,
		                                                                 adjustedNextTotalImageSize);
		//If this adjusted size is different from the total image size, we know we're between
		//resolutions. If the sizes match, we're not between resolutions.
		setBetweenResolutions( !newObjectDimension.equals(adjustedNextTotalImageSize));
		// Formats 13 and 1 both fall back to format 0 with a freshly built URL only when the next
		// image is scaled between resolutions; a native-resolution load keeps its own format and
		// URL.
		if (imageFileToLoad.format == ImageFile.IMAGE_TYPE_JP2 && isBetweenResolutions())
		{
			imageFileToLoad.format = 0;
			imageFileToLoad.URL = createURL(resolution);
		}
		else if (imageFileToLoad.format == ImageFile.IMAGE_TYPE_SID && isBetweenResolutions())
		{
			imageFileToLoad.format = 0;
			imageFileToLoad.URL = createURL(resolution);
		}
		// The view rect is worked out from the fitted size rather than the native size, so
		// positions refer to the image as it will actually be displayed.
		viewportRectangle =
			getFinalViewRect(viewRect,currentTotalImageSize,newObjectDimension);
		viewPosition = viewportRectangle.getLocation();

		//update our view of the image size
		setTotalImageSize(newObjectDimension);
		//if the entire image was displayed, just try to display the new image entirely...
		if ( (currentTotalImageSize.width <= viewRect.width) &&
			 (currentTotalImageSize.height <= viewRect.height) )
		{
				//get the proposed new image size plus area for the borders on each side
		
		Dimension desiredSize = new Dimension(
				            newObjectDimension.width  + 6,
				            newObjectDimension.height + 6 );

		int newX = getX();
		int newY = getY();

		//make sure it ends up on screen...
		if ( (newX + desiredSize.width) > desktopSize.width)
			newX = desktopSize.width - desiredSize.width;
		if ( (newY + desiredSize.height) > desktopSize.height)
			newY = desktopSize.height - desiredSize.height;
		if (newX < 0)
			newX = 0;
		if (newY < 0)
			newY = 0;

		// and make sure it is entirely visible
		setBounds(newX, newY, desiredSize.width, desiredSize.height);
		}
		else
		{
			//fit the window to the view rectangle
			setBounds(getX(),
					  getY(),
					  viewportRectangle.width   + 6,
					  viewportRectangle.height  + 6
					  );

		}
	}// end adjustImageViewerBounds()


    protected Point adjustViewPosition(Rectangle viewRect,
                                       Dimension currentTotalImageSize,
                                       Dimension adjustedNextTotalImageSize)
	{
	    // book keep for the initial values from viewRect. If any of these values
	    // are assigned to,  set these flags to remind the rest of the method of
	    // what don't have to assign the "new" values to.
	    boolean xPosSet = false;
	    boolean yPosSet = false;

	    // first, check if the view was along an edge of the image - these
	    // cases are deterministic and must be the same.
	    int xPos = viewRect.x;
	    int yPos = viewRect.y;

	    if (viewRect.x == 0)
	    {
	        xPos = 0;
	        xPosSet = true;
	    }
	    else if (viewRect.x + viewRect.width == currentTotalImageSize.width)
	    {
	        xPos = adjustedNextTotalImageSize.width - viewRect.width;
	        xPosSet = true;
	    }

	    if (viewRect.y == 0)
	    {
	        yPos = 0;
	        yPosSet = true;
	    }
	    else if (viewRect.y + viewRect.height == currentTotalImageSize.height)
	    {
	        yPos = adjustedNextTotalImageSize.height - viewRect.height;
	        yPosSet = true;
	    }

        if (!xPosSet)
        {
            // we want to leave the image viewer in an equivalent location on the
            // new image as it was on the old. This scales the position value
            // the correct distance.
            float xRatio = ((float)viewRect.x) / currentTotalImageSize.width;
            xPos = (int)(xRatio * adjustedNextTotalImageSize.width);
        }

        if (!yPosSet)
        {
            float yRatio = ((float)viewRect.y) / currentTotalImageSize.height;
            yPos = (int)(yRatio * adjustedNextTotalImageSize.height);
        }

        // Now make sure that the new positions are valid - the width and
        // height of the visisble portion of the image don't go "off" the
        // new image.
        if (viewRect.width > adjustedNextTotalImageSize.width - xPos)
	        xPos = adjustedNextTotalImageSize.width - viewRect.width;
        if (viewRect.height > adjustedNextTotalImageSize.height - yPos)
	        yPos = adjustedNextTotalImageSize.height - viewRect.height;

        // at long last, it shouldn't be possible for either of these to still
        // be negative at this point, but just in case....
        if (xPos < 0)
            xPos = 0;
        if (yPos < 0)
	        yPos = 0;

        return new Point(xPos, yPos);
	}

	/**
	* Starts up a new image load for this thumbnail's image at the current resolution.
	* Sets up the viewport, then looks for the image in the look-ahead cache and sets
	* it into this ImageViewer. If the image is not in the look-ahead cache or its load
	* failed, a download is started instead.
	*/

	protected void beginNewImageLoad()
	{
		//in a change image situation, make sure not to download the wrong thing
		downloadLinks = true;
		objectDimension = null;
		setZooming(true);
		setupViewport(imageFileToLoad, resolution, totalImageSize, viewPosition);
		//detach any previous lookAheadImage - we're redoing it!
		if (lookAheadImage != null)
			lookAheadImage.setImageViewer(null);
		//check the lookAheadCache for the desired image and load it into the viewport
		String cachingID = mvi.getLookAheadCachingID(mviSlide, resolution, getImageRect());
		debugOut("MIV: cachingID: "+cachingID);		
		boolean lookAheadLoadFailed = false;
	    lookAheadImage = mvi.getLookAheadCache().findCachedImage(cachingID);
		if (lookAheadImage != null)
		{
			if ( lookAheadImage.isLoadFailed())
			{
				debugOut("MIV: LOAD FAILED image '" + lookAheadImage.getCachingID() +"'.");
				lookAheadLoadFailed = true;
			}
			else
			{
				//make sure the viewport's portion matches the look-ahead image's
				debugOut("MIV: SETTING IMAGE VIEWER image '" + lookAheadImage.getCachingID() +"'.");
				// A cached JP2 or SID portion only draws correctly when the viewport's portion
				// rect equals the one the cached image was made for; the cast relies on the
				// viewport type matching the cached image type.
				if ( lookAheadImage instanceof LookAheadImageJP2)
				{
					((Jp2VirtualViewport)theVirtualViewport).setPortionRect(
						((LookAheadImageJP2) lookAheadImage).getJP2PortionRect() );
				}
				else if ( lookAheadImage instanceof LookAheadImageSID)
				{
					((SidVirtualViewport)theVirtualViewport).setPortionRect(
						((LookAheadImageSID) lookAheadImage).getSIDPortionRect() );
				}

				theVirtualViewport.setBusy(true);
				//the look-ahead image notifies this viewer when its load completes
				lookAheadImage.setImageViewer(this);
			}
		}
		else lookAheadLoadFailed = true;

		// Without a usable cached image, format 0 reloads the viewport directly; other formats
		// first fetch a smaller image for the large thumbnail.
		if (lookAheadLoadFailed)
		{
			if (imageTypeViewed == 0)
				theVirtualViewport.reload();
			else
				downloadLargeThumbnailImage();
		}
		// set up to cache look-aheads for the slides in the MVI
		mvi.lookAheadCache(mviSlide);
	}

	/**
	* Kicks off a new loader for our next smallest image (if any exist).
	*/
	protected void downloadLargeThumbnailImage()
	{
		// Index 1 is taken to be the next resolution below the top one; with only one file there
		// is nothing smaller, and loading ends through jpegLoadFailed.
		int imageGenRes = 1; //next smallest resolution

		if (theNotSoMiniThumbnail == null)
		{
			if (imageGenRes < imageFiles.length)
			{
				if (imageFiles[imageGenRes].format == ImageFile.IMAGE_TYPE_JTIP)
				{
					Vector tilesToLoad = new Vector();
					// Only the first tile of the image is fetched; its image becomes the large
					// thumbnail in tileLoadComplete.
					tilesToLoad.addElement((InsightJtipTile)
										(((InsightJtipImage)imageFiles[imageGenRes]).
												 getTiles().firstElement()));
					JtipTileLoader loader = new JtipTileLoader(this, this, tilesToLoad);
					loader.start();
				}
				else
				{
					String cachingID = constructCachingID(getImageID(), this, imageGenRes);
					ImageFile imageFile =  new ImageFile(imageFiles[imageGenRes].imageSize,
					                                     imageGenRes,
					                                     createURL(imageGenRes),
					                                     0);
					JpegImageLoader loader = new JpegImageLoader(this, this, imageFile, cachingID);
					loader.start();
				}
			}
			else //no images to load...
				jpegLoadFailed();
		}
		else //already got one
			jpegLoadComplete( null );
	}

	/**
	* Called by a LookAheadImage when its image load is completed. Depending on the
	* type of the image, the matching loadComplete method is called.
	*
	* @param lai the cached image that just arrived.
	*/

	public synchronized void lookAheadLoadComplete(LookAheadImage lai)
	{
		if(lai != null )
		{
			lookAheadImage = lai;
			// Resetting the hide flag means the large thumbnail listener is updated again by the
			// completion methods below.
			hideLargeThumb = false; //set up for the loadComplete methods
			if ( lookAheadImage instanceof LookAheadImageJPEG)
				loadCompleteJpeg(lookAheadImage.getFinalImage());
			else if ( lookAheadImage instanceof LookAheadImageJP2)
			{
				Point portionPoint =
					((LookAheadImageJP2)lookAheadImage).getFinalImagePoint();
				loadCompleteJp2(((LookAheadImageJP2)lookAheadImage).getLargeThumbnailImage(),
								lookAheadImage.getFinalImage(), portionPoint.x, portionPoint.y);
			}
			else if (lookAheadImage instanceof LookAheadImageSID)
			{
				Point portionPoint =
					((LookAheadImageSID)lookAheadImage).getFinalImagePoint();
				loadCompleteSid(((LookAheadImageSID)lookAheadImage).getLargeThumbnailImage(),
								lookAheadImage.getFinalImage(), portionPoint.x, portionPoint.y);
			}
			else if ( lookAheadImage instanceof LookAheadImageJTIP)
				loadCompleteJtip(((LookAheadImageJTIP)lookAheadImage).getLargeThumbnailImage(),
								((LookAheadImageJTIP)lookAheadImage).getFilledTiles());
		}
	}


	/**
	* Sets a finished JPEG image into the JpegViewport and completes the zoom.
	*
	* @param newImage the finished image to display in this ImageViewer
	*/

	public void loadCompleteJpeg(Image newImage)
	{
		//set the image into our viewport
		if (theVirtualViewport instanceof JpegViewport)
		{
		theVirtualViewport.setBusy(false);
		((JpegViewport) theVirtualViewport).setView(newImage);
		//this method is also the loading finished method for the viewer
		zoomComplete(newImage);
		}
	}

	/**
	* Creates the large thumbnail (if necessary), updates the listeners and the view
	* rectangle, and sets the finished JP2 portion into the viewport.
	*
	* @param largeThumbnail the large thumbnail image, or null to use the thumbnail image
	* @param newJp2ViewportImage the finished image to go into our viewport
	* @param jp2UpperLeftX the upper-left corner X pixel location of the portion
	* @param jp2UpperLeftY the corresponding upper-left corner Y pixel.
	*/

	public void loadCompleteJp2(Image largeThumbnail, Image newJp2ViewportImage, int jp2UpperLeftX,
	                                                                         int jp2UpperLeftY)
	{
		if (theNotSoMiniThumbnail == null)
		{
			// if no large thumbnail was passed in, use the thumbnail image
			if (largeThumbnail == null)
				largeThumbnail = this.theImageThumbnail.getImage();

			createLargeThumbnail( largeThumbnail );
		}

		// Desktop position 0 is the front window; only that viewer sets itself into the shared
		// listeners.
		if (mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();

		//this must be called to update the scrollbars display
		recalculateViewRectangle();

		if (theVirtualViewport != null)
		{
			((Jp2VirtualViewport)theVirtualViewport).setView(new ImageIcon(newJp2ViewportImage),
			                                             jp2UpperLeftX, jp2UpperLeftY);
			((Jp2VirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
			theVirtualViewport.setBusy(false);

		}
		// Zooming ends here rather than in zoomComplete, which is what lets changeImage accept the
		// next request.
		setZooming(false);
		//tell our MediaWorkspace to continue loading images.
		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}

	/**
	* @see loadCompleteJp2.
	*/
	public void loadCompleteSid(Image largeThumbnail, Image newSidViewportImage, int sidUpperLeftX,
	                                                                         int sidUpperLeftY)
	{
		if (theNotSoMiniThumbnail == null)
		{
			// if no large thumbnail was passed in, use the thumbnail image
			if (largeThumbnail == null)
				largeThumbnail = this.theImageThumbnail.getImage();

			createLargeThumbnail( largeThumbnail );
		}

		if (mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();

		//this must be called to update the scrollbars display
		recalculateViewRectangle();

		if (theVirtualViewport != null)
		{
			((SidVirtualViewport)theVirtualViewport).setView(new ImageIcon(newSidViewportImage),
			                                             sidUpperLeftX, sidUpperLeftY);
			((SidVirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
			theVirtualViewport.setBusy(false);

		}
		setZooming(false);
		//tell our MediaWorkspace to continue loading images.
		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}
	
	/**
	* Creates the large thumbnail (if necessary), updates the listeners and the view
	* rectangle, and passes the filled tiles to the JtipVirtualViewport.
	*
	* @param largeThumbnail the large thumbnail image, or null to use the thumbnail image
	* @param filledTiles the Vector of JtipFilledTile objects to be drawn
	*/

	public void loadCompleteJtip(Image largeThumbnail, Vector filledTiles)
	{
		if (theNotSoMiniThumbnail == null)
		{
			// if no large thumbnail was passed in, use the thumbnail image
			if (largeThumbnail == null)
				largeThumbnail = this.theImageThumbnail.getImage();

			createLargeThumbnail( largeThumbnail );
		}

		if (mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();

		//this must be called to update the scrollbars display
		recalculateViewRectangle();

		//set the tiles into our viewport
		if ( theVirtualViewport != null )
		{
		// Clearing busy before the tiles arrive lets the viewport draw them.
		theVirtualViewport.setBusy(false);
		((JtipVirtualViewport)theVirtualViewport).tileLoadComplete(filledTiles);
		}
		setZooming(false);
		//tell our MediaWorkspace to continue loading images.
		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}
	
	/**
	* Creates the large thumbnail from the newly arrived image if none exists yet,
	* and sets the listener views if this is the front window.
	*
	* @param largeThumbnail The large thumbnail image, or null to use the thumbnail image
	*/

	public void largeThumbnailLoadFinished(Image largeThumbnail)
	{
		if (theNotSoMiniThumbnail == null)
		{
			//if no large thumbnail was passed in, use the thumbnail image
			if (largeThumbnail == null)
			largeThumbnail = this.theImageThumbnail.getImage();

			createLargeThumbnail( largeThumbnail );
			hideLargeThumb = false;
			if (mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
				setListenerViews();
		}
	}

	/**
	* Controller method, turning on or off this ImageViewer's visible MVI icon.
	*/
	protected void showGlassButton(boolean show)
	{
		showGlassButton = show;

		// The button is removed before being added again so it appears once, on top, however often
		// it is shown.
		if (show)
		{
			viewportLayer.remove( theGlassButton );
			viewportLayer.add( theGlassButton );
			theGlassButton.setVisible( true );
		}
		else
			viewportLayer.remove( theGlassButton );

		// Layout runs even when hiding, so the button's doLayout keeps it in the top-right corner.
		viewportLayer.doLayout();
		viewportLayer.repaint();
	}

	/**
	* Overrides the superclass method. Calls all MediaListeners and tells them about
	* the resolution change, <b>EXCEPT</b> the Large Thumbnail if large thumbnail
	* is currently hidden.
	*/

	protected void notifyListenersResChanged( )
	{
		MediaViewerListener listener;

		//notify our listeners of our new resolution
		for (int i = 0; i < listeners.size(); i++)
		{
			listener = (MediaViewerListener) listeners.elementAt(i);
			// While hideLargeThumb is set, the large thumbnail frame's thumbnail is skipped and
			// keeps its previous view.
			if (hideLargeThumb && listener == mvi.getMediaWorkspace()
			    .getLargeThumbnailFrame().getThumbnail())
				; //do nothing
			else 
			    listener.resolutionChanged(this);
		}
	}

	/**
	 * Sets this viewer into all our MediaViewerListeners, <b>EXCEPT</b> the
	 * Large Thumbnail if large thumbnail is currently hidden.
	 */

	public void setListenerViews()
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			MediaViewerListener listener = (MediaViewerListener) listeners.elementAt(i);
			if (hideLargeThumb && listener == mvi.getMediaWorkspace()
			                      .getLargeThumbnailFrame().getThumbnail())
				; //do nothing
			else
			    listener.setMediaView(this);
		}
	}
	
	/**
	* Closes this viewer, detaches the look-ahead image if any and tells the
	* parent MultiviewImage that this member viewer is closing.
	*/
	public void close()
	{
		super.close();
		// The look-ahead image is detached after the superclass close, so a load that finishes
		// later no longer reaches this viewer; the parent MVI is told last.
		if (lookAheadImage != null)
			lookAheadImage.setImageViewer(null);
		lookAheadImage = null;
		mvi.memberImageViewerClosing(this);
	}

	/**
	* Completes the zoom, then sets the listener views if this is the front window.
	*/

	public synchronized void zoomComplete(Image newImage)
	{
		super.zoomComplete(newImage);

		// Clearing hideLargeThumb before setListenerViews lets the large thumbnail receive this
		// viewer again.
		hideLargeThumb = false;
		//if we're the front window, set our MediaListeners
		if (mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();
	}

	/**
	* Part of JtipTileLoadListener - the tile load has completed.
	*/

	public void tileLoadComplete(Vector JtipFilledTiles)
	{
		Image newImage = null;
		// Empty or null tile lists give a null image, which jpegLoadComplete treats as having no
		// thumbnail to create.
		if (JtipFilledTiles != null && JtipFilledTiles.size() > 0)
			newImage = ((JtipFilledTile)JtipFilledTiles.firstElement()).tileImage;
		jpegLoadComplete(newImage);  //use the first tile's image
	}

	/**
	* Part of JpegLoadListener - the image load has completed.
	* Creates the large thumbnail if needed, reloads the viewport and sets the
	* listener views if this is the front window.
	*/

	public void jpegLoadComplete(Image newImage)
	{
		if (theNotSoMiniThumbnail == null && newImage != null)
			createLargeThumbnail( newImage );

		// The viewport is reloaded even when no large thumbnail could be made, so a failed
		// small-image load still shows the main image.
		theVirtualViewport.reload();
		hideLargeThumb = false;
		//if we're the front window, set our MediaListeners
		if ( mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0 )
			setListenerViews();
	}

	/**
	* Called when an attempted image load fails; completes the load with
	* the thumbnail image instead.
	*/

	public void jpegLoadFailed()
	{
		// A failed load falls back to the thumbnail image as the large thumbnail source.
		jpegLoadComplete(this.theImageThumbnail.getImage());
	}

	/**
	* For debug output only - uses level 2.
	*/
	public static void debugOut(String msg)
	{ debugOut(msg, Debug.MEDIUM); }

	/**
	* For debug output only.
	*/
	public static void debugOut(String msg, int level)
	{ Debug.debugOut("MviImageViewer: " + msg, level); }

}
