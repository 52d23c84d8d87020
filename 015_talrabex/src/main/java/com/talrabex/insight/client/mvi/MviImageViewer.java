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
 * <code>MviImageViewer</code> extends functionality from <code>ImageViewer</code>
 * to implement the logic for images associated with the multi-view image.  This
 * is almost exactly like <code>ImageViewer</code> except it uses the slide information
 * to dynamically load the image files associated with the slide.
 * @see MultiviewImage
 * @see MultiviewImageSlide
 */
public class MviImageViewer extends ImageViewer
    implements JpegLoadListener, JtipTileLoadListener
{

	protected MultiviewImage mvi;
	protected MultiviewImageSlide mviSlide;
    protected StatusBar statusBar;
    protected boolean showGlassButton = false;
    protected JButton theGlassButton;
    protected boolean hideLargeThumb = false;
    protected ImageFile imageFileToLoad = null;
    protected Point viewPosition = null;
    protected LookAheadImage lookAheadImage = null;

    public MviImageViewer(MviThumbnail theThumbnail, Vector imageFiles,
                          int res, Dimension availableSpace, ControlPanel theControlPanel,
                          Container theMediaWorkspace, MultiviewImage mvi)
    {
        super(theThumbnail, imageFiles, res, theThumbnail.getThumbnailImage(),
              availableSpace, theControlPanel, theMediaWorkspace);

        this.mvi = mvi;
        mviSlide = theThumbnail.getSlide();
        statusBar = mvi.getMediaWorkspace().getStatusBar();
        theGlassButton = new JButton(MultiviewImage.PASSIVE_PLAY_MVI_ICON)
        		{
        			// keeps the button at the top right corner of the viewport holder
        			public void doLayout()
        			{
        				setLocation(getViewportHolder().getWidth() - getWidth(), 0);
        			}
        		};

		theGlassButton.setOpaque(false);
		theGlassButton.setBorderPainted(false);
		theGlassButton.setMargin(new Insets(0, 0, 0, 0));
		theGlassButton.setFocusPainted(false);
		theGlassButton.setPressedIcon(MultiviewImage.ROLLOVER_PLAY_MVI_ICON);
		theGlassButton.setRolloverIcon(MultiviewImage.ROLLOVER_PLAY_MVI_ICON);
		theGlassButton.setDisabledIcon(MultiviewImage.PASSIVE_PLAY_MVI_ICON);
		theGlassButton.setActionCommand("mvi-icon-command");
		theGlassButton.addActionListener(mvi);
		theGlassButton.setSize(MultiviewImage.PASSIVE_PLAY_MVI_ICON.getIconWidth(),
		                       MultiviewImage.PASSIVE_PLAY_MVI_ICON.getIconHeight());

		CaptionListener theCaptionListener;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
                    theCaptionListener = new
                        CaptionListener(statusBar,
                                         new ResourceBundleString[] {
                                            new KeyString("T_MVI")});
                }
                else
                 theCaptionListener =  new CaptionListener(statusBar, "Multi-view image");
		theGlassButton.addMouseListener(theCaptionListener);
    }
    
    public MultiviewImage getMultiviewImage()
    {
    	return mvi;
    }
    
    public boolean isClosing()
    {
    	return closing;
    }

    public void setActive(boolean active)
    {
    	super.setActive(active);
    	if(mvi != null)
    	{	
    		mvi.setActive(active);
    	}
    }

    public Rectangle getImageRect()
    {
        Rectangle result = new Rectangle(0, 0, 0, 0);
        // For JPEG, the rect covers the whole image so the large thumbnail matches it. For JTIP,
        // it is the viewport. JP2 and SID compute their loaded portion. Any other viewport type
        // gives an empty rect.
        if(theVirtualViewport instanceof JpegViewport)
        {   // In order to have the large thumbnail match the
            //  image we just set the rectangle to match the image...
            result.setLocation(0, 0);
            result.setSize(getTotalImageSize());
        }
        else if(theVirtualViewport instanceof Jp2VirtualViewport)
        {
            result = Jp2VirtualViewport.calculatePortionRect(getViewportRectangle(), getTotalImageSize());
        }
        else if(theVirtualViewport instanceof SidVirtualViewport)
        {
            result = SidVirtualViewport.calculatePortionRect(getViewportRectangle(), getTotalImageSize());
        }
        else if(theVirtualViewport instanceof JtipVirtualViewport)
        {
            result.setLocation(getViewportRectangle().getLocation());
            result.setSize(getViewportRectangle().getSize());
        }

        return result;
    }

    /**
     * Changes the thumbnail associated with this image viewer based on
     * an MVI slide view change (direct selection).
     */
    public void changeImage(MviThumbnail theThumbnail)
    {
        // A change is refused while a load is in flight, and zooming stays set until a
        // load-complete callback clears it. If the image files are empty, zooming is left set and
        // later changes are refused too.
        if (!isZooming())
        {
            setZooming(true);
            
            Vector imageFiles = theThumbnail.getImageDetails().imageFiles;
            if(imageFiles != null && imageFiles.size() > 0)
            {
            	// Turns off the Glass Button
				showGlassButton(false);

				// The current image is flushed only when it is not the thumbnail's own image. The
				// old thumbnail still owns that icon, so flushing it would clear the thumbnail as
				// well.
				if(theImage != this.theThumbnail.getThumbnailImage())
				{
					flushImageFromIcon(theImage);
				}
				flushImageFromIcon(theMiniThumbnail);
				flushImageFromIcon(theNotSoMiniThumbnail);

				//Removes refs to images to allow GC to find it
				theImage = null;
				theMiniThumbnail = null;
				theNotSoMiniThumbnail = null;

				// this sets the mviSlide before we rename this image viewer.
				mviSlide = theThumbnail.getSlide();

				// we replaced the thumbnail so we need to update the image viewer's reference...
				this.theThumbnail = theThumbnail;
				
				// This must come after theThumbnail and mviSlide are replaced, because the
				// workspace reads the new names from this viewer.
				mvi.getMediaWorkspace().renameImageViewer(this);
            	
				// Set the new images
				theImage = this.theThumbnail.getThumbnailImage();
				theImageThumbnail = this.theThumbnail.getThumbnailImage();
				thumbnailSize = new Dimension(theImageThumbnail.getIconWidth(), theImageThumbnail.getIconHeight());
				
				// 1st Copy the Image Files.
                this.imageFiles = new ImageFile[imageFiles.size()];
                imageFiles.copyInto(this.imageFiles);
				 // Ensures the requested resolution is within the bounds of the new imageFiles array
				if (resolution >= this.imageFiles.length)
				{
					resolution = this.imageFiles.length-1;
				}
                // Get a mini thumbnail for this image, since all images will need one
                createMiniThumbnail();
                // 2nd sets up the sid images
                concoctSidLevels();

                // Load in the new requested resolution.  This finds the max allowable
				//  and sets the totalImageSize
                // Makes a working copy but needs concocted sid levels first
                imageFileToLoad = new ImageFile(this.imageFiles[resolution]);
                adjustImageViewerBounds(theVirtualViewport.getViewRect(),
				                        totalImageSize, imageFileToLoad.imageSize);
                imageTypeViewed = imageFileToLoad.format;                
                name = this.theThumbnail.getThumbnailInfo();

                // Begin the load of the New image
                beginNewImageLoad();
            } 
            else
            {
            	debugOut("The image files are invalid for the new image " + theThumbnail.getImageID());
            }
        }
        else
        {
            debugOut("Image " + this.theThumbnail.getImageID() + " currently loading; unable to change image.");
        }
    }

    /**
     *  This does not force the imageviewer to view at the candidateSize but
     * rather takes the parameters into account before resizing the imageviewer
     * to "best" fit the given parameters
     */
    public Dimension getFinalNextImageSize(Rectangle viewRect,
                                      Dimension imageSize, Dimension candidateSize)
    {
        Dimension finalImageSize = new Dimension(candidateSize);
        Dimension smallerSize = new Dimension(candidateSize);
        // Sizes are bounded by the desktop pane.
        Dimension parentSize = getDesktopPane().getSize();
        if (imageSize.width <= viewRect.width &&
            imageSize.height <= viewRect.height)
        {
            // the InternalFrame has the same outside dimensions as the
            // jScrollPane that holds the image
            Dimension frameSize = new Dimension(smallerSize.width + 6, smallerSize.height + 6);
            // The longer side is clamped first and the other side is then checked again. The 6 is
            // the frame border, 3 px per side. For example, a 1000x600 candidate in a 800x700 pane
            // gives a frame of 800, so the image becomes 794 wide and 794*600/1000 = 476 high.
            if (smallerSize.width >= smallerSize.height)
            {
                if (frameSize.width > parentSize.width) //Off Right Hand Side
                {
                    frameSize.width = parentSize.width;
                    smallerSize.width = frameSize.width - 6;
                    // Integer division truncates, so the height may come out one pixel short of
                    // the exact ratio. A zero candidate width or height would throw here.
                    smallerSize.height =
                            smallerSize.width * candidateSize.height / candidateSize.width;
                    frameSize.height = smallerSize.height + 6;
                }
                // we might have to set it again...
                if (frameSize.height > parentSize.height)
                {
                    frameSize.height = parentSize.height;
                    smallerSize.height = frameSize.height - 6;
                    smallerSize.width =
                            smallerSize.height * candidateSize.width / candidateSize.height;
                    frameSize.width = smallerSize.width + 6;
                }
            }
            else
            {
                if (frameSize.height > parentSize.height) //Off the Bottom
                {
                    frameSize.height = parentSize.height;
                    smallerSize.height = frameSize.height - 6;
                    smallerSize.width =
                            smallerSize.height * candidateSize.width / candidateSize.height;
                    frameSize.width = smallerSize.width + 6;
                }

                // we might have to set it again...
                if (frameSize.width > parentSize.width)
                {
                    frameSize.width = parentSize.width;
                    smallerSize.width = frameSize.width - 6;
                    smallerSize.height =
                            smallerSize.width * candidateSize.height / candidateSize.width;
                    frameSize.height = smallerSize.height + 6;
                }
            }
            finalImageSize = smallerSize;
        }
        else if(isBetweenResolutions() &&
                (candidateSize.width > parentSize.width || candidateSize.height > parentSize.height))
        {
            // Fit the candidate inside the desktop pane, keeping its aspect ratio.
            if (candidateSize.width >= candidateSize.height)
            {
                // Take the width first
                finalImageSize.width = parentSize.width - 6;
                finalImageSize.height =
                        finalImageSize.width * candidateSize.height /
                        candidateSize.width;
                // Do we need to take the height downsize it?
                if (finalImageSize.height + 6 > parentSize.height)
                {
                    finalImageSize.height = parentSize.height - 6;
                    finalImageSize.width =
                            finalImageSize.height * candidateSize.width /
                            candidateSize.height;
                }
            }
            else
            {
                // take the height first
                finalImageSize.height = parentSize.height - 6;
                finalImageSize.width =
                        finalImageSize.height * candidateSize.width /
                        candidateSize.height;
                // Do we need to take the width downsize it?
                if (finalImageSize.width + 6 > parentSize.width)
                {
                    finalImageSize.width = parentSize.width - 6;
                    finalImageSize.height =
                            finalImageSize.width * candidateSize.height /
                            candidateSize.width;
                }
            }
        }
        return finalImageSize;
    }

    /**
     *  This returns just the viewport, not the entire frame or image object.
     */
    public Rectangle getFinalViewRect(Rectangle viewRect,
                                      Dimension imageSize, Dimension candidateSize)
    {
        // The view rect is relative to the image. When the whole image fits, it is the entire
        // image at the origin. Otherwise it keeps the old size, clipped to the candidate, and has
        // its position mapped across.
        Rectangle result;
        // Sizes are bounded by the desktop pane.
        Dimension parentSize = getDesktopPane().getSize();
        if (imageSize.width <= viewRect.width &&
            imageSize.height <= viewRect.height)
        {
            // the InternalFrame has the same outside dimensions as the
            // jScrollPane that holds the image
            Dimension frameSize =
                    new Dimension(candidateSize.width + 6,
                                  candidateSize.height + 6);

            // The clamped location is computed but not used for the result.
            Point myLoc = new Point(getX(), getY());
            if (myLoc.x + frameSize.width > parentSize.width) //Off Right Hand Side
            {
                myLoc.x = parentSize.width - frameSize.width;
            }
            if (myLoc.y + frameSize.height > parentSize.height)
            {
                myLoc.y = parentSize.height - frameSize.height;
            }
            // make sure we didn't take myLoc negative
            if (myLoc.x < 0)
            {
                myLoc.x = 0;
            }
            if (myLoc.y < 0)
            {
                myLoc.y = 0;
            }
            result = new Rectangle(0, 0, candidateSize.width, candidateSize.height);
        }
        else
        {
            // Default this to candidate...
            result = new Rectangle(viewRect);

            // Adjust it if necessary and ...
            if(candidateSize.width < result.width)
                result.width = candidateSize.width;
            if(candidateSize.height < result.height)
                result.height = candidateSize.height;

            // Adjust the position if need be
            result.setLocation(
                    adjustViewPosition(result, imageSize, candidateSize));
        }
        return result;
    }
    
    protected void adjustImageViewerBounds(Rectangle viewRect,
                                      Dimension imageSize, Dimension candidateSize)
    {
        // Sizes are bounded by the desktop pane.
        Dimension parentSize = getDesktopPane().getSize();
        Dimension finalSize = new Dimension();
        finalSize = getFinalNextImageSize(viewRect, imageSize, candidateSize);

        // "Between resolutions" means the desktop pane forced a size other than the requested one.
        // The flag drives the format fallback below and the second branch of getFinalNextImageSize
        // on the next call.
        setBetweenResolutions(!finalSize.equals(candidateSize));

    	// If the final size isn't the candidate size, formats 13 and 1
		// fall back to format 0 with a freshly created URL.
		if(imageFileToLoad.format == 13 &&
		   isBetweenResolutions())
		{
		        imageFileToLoad.format = 0;
		        // When the fitted size differs from the candidate, a format 13 or format 1 file
		        // falls back to format 0 with a URL rebuilt for the current resolution. That way
		        // an in-between size is loaded as a plain scaled image.
		        imageFileToLoad.URL = createURL(resolution);
		}
		else if(imageFileToLoad.format == 1
                        && isBetweenResolutions())
		{
		    imageFileToLoad.format = 0;
		    imageFileToLoad.URL = createURL(resolution);
		}

        // Set the imageViewer's sizes
        viewportRectangle = getFinalViewRect(viewRect, imageSize, finalSize);
        viewPosition = viewportRectangle.getLocation();
        setTotalImageSize(finalSize);
        if (imageSize.width <= viewRect.width &&
            imageSize.height <= viewRect.height)
        {
            // the InternalFrame has the same outside dimensions as the
            // jScrollPane that holds the image
            Dimension frameSize =
                    new Dimension(finalSize.width + 6, finalSize.height + 6);

            Point myLoc = new Point(getX(), getY());
            if (myLoc.x + frameSize.width > parentSize.width) //Off Right Hand Side
            {
                myLoc.x = parentSize.width - frameSize.width;
            }
            if (myLoc.y + frameSize.height > parentSize.height)
            {
                myLoc.y = parentSize.height - frameSize.height;
            }
            // make sure we didn't take myLoc negative
            if (myLoc.x < 0)
            {
                myLoc.x = 0;
            }
            if (myLoc.y < 0)
            {
                myLoc.y = 0;
            }

            // If the frame would spill past the right or bottom edge, it is moved back inside the
            // pane, but never to a negative coordinate. A frame larger than the pane is pinned at
            // 0,0.
            setBounds(myLoc.x, myLoc.y, frameSize.width, frameSize.height);
        }
        else
        {
            // The image is larger than the view, so only the frame size follows the viewport and
            // the location stays as it is.
            setBounds(getX(), getY(), viewportRectangle.width + 6, viewportRectangle.height + 6);
        }
    }

    /**
     * Attempts to keep the relative view position of the image before and after
     * the resolution has changed.
     */
    protected Point adjustViewPosition(Rectangle viewRect, Dimension imageSize, Dimension candidateSize)
    {
        boolean atLeft = false;
        boolean atTop = false;
        int x = viewRect.x;
        int y = viewRect.y;

        // An edge that was flush stays flush. Right and bottom edges are detected by exact
        // equality with the old image size, so off-by-one positions fall through to the
        // proportional case.
        if(viewRect.x == 0)
        {   // we were already at the left
            x = 0;
            atLeft = true;
        }
        else if(viewRect.x + viewRect.width == imageSize.width)
        {   // we were already at the farthest right
            x = candidateSize.width - viewRect.width;
            atLeft = true;
        }

        if(viewRect.y == 0)
        {   // we were already at the top
            y = 0;
            atTop = true;
        }
        else if(viewRect.y + viewRect.height == imageSize.height)
        {   // we were already at the very bottom
            y = candidateSize.height - viewRect.height;
            atTop = true;
        }

        // figure out what our new x and y should be...
        if(atLeft == false)
        {   //the percentage of x traveled stays the same
            // This keeps the fraction scrolled. For example, x=200 of a width of 1000, scaled to
            // 2000, gives 400. A zero imageSize width yields NaN, which casts to 0.
            x = (int)((float)viewRect.x/(float)imageSize.width * candidateSize.width);
        }
        if(atTop == false)
        {
            y = (int)((float)viewRect.y/(float)imageSize.height * candidateSize.height);
        }

        // The view is then kept inside the new image, and the result is clamped to 0 when the view
        // is wider than the image.
        if(viewRect.width > candidateSize.width - x)
        {
            x = candidateSize.width - viewRect.width;
        }

        if(viewRect.height > candidateSize.height - y)
        {
            y = candidateSize.height - viewRect.height;
        }

        if(x < 0)
        {
            x = 0;
        }
        if(y < 0)
        {
            y = 0;
        }

        return new Point(x, y);
    }

    /**
     * Begins either a new image load or largeThumbnail for an MVI image.
     */
    protected void beginNewImageLoad()
    {
        // Reset the downloadLinks Boolean
        downloadLinks = true;
        // We purposefully do this so we can compute
        // an entirely new objectDimension
        objectDimension = null;
        setZooming(true);
        
        // The viewport is rebuilt first because getImageRect and the portion-rect setters below
        // depend on its type and geometry.
        setupViewport(imageFileToLoad, resolution, totalImageSize, viewPosition);
        if(lookAheadImage != null)
        {
            // The previous cached image is detached so its late completion cannot call back into
            // this viewer.
            lookAheadImage.setImageViewer(null);
        }

        // Check to see if the image is in lookAheadCache
        // First calculate Caching ID
        String cachingID = mvi.getLookAheadCachingID(mviSlide, resolution, getImageRect());
        debugOut("MIV: cachingID: " + cachingID);
        lookAheadImage = mvi.getLookAheadCache().findCachedImage(cachingID);

        boolean reload = false;

        if(lookAheadImage != null)
        {   // We've found a similar image in the cache
            // A cached entry whose load failed is treated as a miss and reloaded.
            if(lookAheadImage.isLoadFailed())
            {
                debugOut("MIV: LOAD FAILED image '" +
                         lookAheadImage.getCachingID() + "'.");
                reload = true;
            }
            else
            {
                debugOut("MIV: SETTING IMAGE VIEWER image '" +
                         lookAheadImage.getCachingID() + "'.");
                // We set the portion's rect in JP2 and SID's
                // before the parent imageViewer thinks the
                // image is loaded.
                if(lookAheadImage instanceof LookAheadImageJP2)
                {   
                    ((Jp2VirtualViewport)theVirtualViewport).
                        setPortionRect(((LookAheadImageJP2)lookAheadImage).getJP2PortionRect());
                }
                else if(lookAheadImage instanceof LookAheadImageSID)
                {   
                    ((SidVirtualViewport)theVirtualViewport).
                        setPortionRect(((LookAheadImageSID)lookAheadImage).getSIDPortionRect());
                }
                // Mark the viewport busy before handing it to the lookAheadImage.
                theVirtualViewport.setBusy(true);
                // The viewport is marked busy before the image viewer is attached. The
                // lookAheadLoadComplete handler clears it.
                lookAheadImage.setImageViewer(this);
            }

        }
        else
        {   // there was no LookAheadImage in the cache so
            //  we need to reload
            reload = true;
        }

        if(reload)
        {
            // Format 0 reloads directly. Other formats show the large thumbnail first, and
            // jpegLoadComplete triggers the viewport reload afterwards.
            if(imageTypeViewed == 0)
            {   // format 0 is simply reloaded
                theVirtualViewport.reload();
            }
            else
            {   // We download the largeThumbnail File
                downloadLargeThumbnailImage();
            }
        }

        // Let the MVI start the lookAhead caching for this slide.
        mvi.lookAheadCache(mviSlide);
    }

    protected void downloadLargeThumbnailImage()
    {
        // Index 1 of imageFiles is taken as the large thumbnail level. With only one level there
        // is none, and the failure path falls back to the small thumbnail image.
        int largeThumbnailIndex = 1;
        if (theNotSoMiniThumbnail == null)
        {
            if(largeThumbnailIndex < imageFiles.length)
            {
                // Format 2 images load only their first tile as the large thumbnail. Its
                // completion arrives through tileLoadComplete.
                if(imageFiles[largeThumbnailIndex].format == 2)
                {
                    Vector tilesList = new Vector();
                    tilesList.addElement(((InsightJtipImage) imageFiles[largeThumbnailIndex]).
                                                 getTiles().firstElement());
                    new JtipTileLoader(this, this, tilesList).start();
                }
                else
                {
                    String _cachingID = ImageViewer.constructCachingID(getImageID(), this,
                                                                       largeThumbnailIndex);
                    ImageFile lrgThumb =
                            new ImageFile(imageFiles[largeThumbnailIndex].imageSize,
                                          largeThumbnailIndex,
                                          createURL(largeThumbnailIndex),
                                          0);

                    new JpegImageLoader(this, this, lrgThumb, _cachingID).start();
                }
            }
            else
            {
                // there is no largeThumbnail to load...
                jpegLoadFailed();
            }
        }
        else
        {   // there is a large thumbnail
            // The large thumbnail already exists, so this goes straight to completion and starts
            // the viewport reload.
            jpegLoadComplete(null);
        }
    }

    // Continuation of LookAheadcache Image loading code.
    public synchronized void lookAheadLoadComplete(LookAheadImage img)
    {
        // A null image is ignored, which leaves zooming and the busy flag as they were.
        if(img != null)
        {
            lookAheadImage = img;
            hideLargeThumb = false;
            if(lookAheadImage instanceof LookAheadImageJPEG)
            {
                loadCompleteJpeg(lookAheadImage.getFinalImage());
            }
            else if(lookAheadImage instanceof LookAheadImageJP2)
            {
                Point p = ((LookAheadImageJP2)lookAheadImage).getFinalImagePoint();
                loadCompleteJp2(((LookAheadImageJP2)lookAheadImage).getLargeThumbnailImage(),
                            lookAheadImage.getFinalImage(), p.x, p.y);
            }
            else if(lookAheadImage instanceof LookAheadImageSID)
            {
                Point p = ((LookAheadImageSID)lookAheadImage).getFinalImagePoint();
                loadCompleteSid(((LookAheadImageSID)lookAheadImage).getLargeThumbnailImage(),
                            lookAheadImage.getFinalImage(), p.x, p.y);
            }
            else if(lookAheadImage instanceof LookAheadImageJTIP)
            {
                loadCompleteJtip(
                        ((LookAheadImageJTIP)lookAheadImage).getLargeThumbnailImage(),
                        ((LookAheadImageJTIP)lookAheadImage).getFilledTiles()
                        );
            }
        }
    }

    public void loadCompleteJpeg(Image img)
    {
        if(theVirtualViewport instanceof JpegViewport)
        {
            theVirtualViewport.setBusy(false);
            ((JpegViewport)theVirtualViewport).setView(img);
            zoomComplete(img);
        }
    }

    public void loadCompleteJp2(Image largeThumbnail, Image finalImage, int x, int y)
    {
        if (theNotSoMiniThumbnail == null)
        {
            Image bigImage = largeThumbnail;
            if (null == largeThumbnail)
            {
                // When there is no large thumbnail, the small thumbnail image is scaled up
                // instead.
                bigImage = theImageThumbnail.getImage();
            }
            createLargeThumbnail(bigImage);
        }

        // Listener views are pushed only when this viewer is frontmost in the desktop (position
        // 0).
        if(mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
        {
            setListenerViews();
        }
        recalculateViewRectangle();

        if (theVirtualViewport != null)
        {

            // The image is marked as NOT flushable.
            ((Jp2VirtualViewport)theVirtualViewport).setView(
                    new ImageIcon(finalImage), x, y);
            ((Jp2VirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
            theVirtualViewport.setBusy(false);
        }

        setZooming(false);
        // Call loadNextImage in order
        //  to begin the next image's loading (if necessary).
        InsightConstants.main.getMediaWorkspace().loadNextImage();
    }

    public void loadCompleteSid(Image largeThumbnail, Image finalImage, int x, int y)
    {
        if (theNotSoMiniThumbnail == null)
        {
            Image bigImage = largeThumbnail;
            if (null == largeThumbnail)
            {
                bigImage = theImageThumbnail.getImage();
            }
            createLargeThumbnail(bigImage);
        }

        if(mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
        {
            setListenerViews();
        }
        recalculateViewRectangle();

        if (theVirtualViewport != null)
        {

            // The image is marked as NOT flushable.
            ((SidVirtualViewport)theVirtualViewport).setView(
                    new ImageIcon(finalImage), x, y);
            ((SidVirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
            theVirtualViewport.setBusy(false);
        }

        setZooming(false);
        // Call loadNextImage in order
        //  to begin the next image's loading (if necessary).
        InsightConstants.main.getMediaWorkspace().loadNextImage();
    }

    public void loadCompleteJtip(Image largeThumbnail, Vector loadedTiles)
    {
        if (theNotSoMiniThumbnail == null)
        {
            Image bigImage = largeThumbnail;
            if (null == largeThumbnail)
            {
                bigImage = theImageThumbnail.getImage();
            }
            createLargeThumbnail(bigImage);
        }

        if(mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
        {
            setListenerViews();
        }
        recalculateViewRectangle();

        if (theVirtualViewport != null)
        {
            // Busy is cleared before the tiles are handed over, so the viewport accepts them.
            theVirtualViewport.setBusy(false);
            ((JtipVirtualViewport)theVirtualViewport).tileLoadComplete(loadedTiles);
        }

        setZooming(false);
        // Call loadNextImage in order
        //  to begin the next image's loading (if necessary).
        InsightConstants.main.getMediaWorkspace().loadNextImage();
    }

    public void largeThumbnailLoadFinished(Image bigImage)
    {
        if (theNotSoMiniThumbnail == null)
        {
            if (null == bigImage)
            {
                bigImage = theImageThumbnail.getImage();
            }
            createLargeThumbnail(bigImage);

            hideLargeThumb = false;
            if(mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
            {
                setListenerViews();
            }
        }
    }

    protected void showGlassButton(boolean val)
    {
    	showGlassButton = val;
    	if(showGlassButton)
    	{
	    	// The button is removed before it is re-added so it is never added twice and ends up
	    	// on top of the layer. The anonymous subclass's doLayout pins it to the top right.
	    	viewportLayer.remove(theGlassButton);
	    	viewportLayer.add(theGlassButton);
	    	theGlassButton.setVisible(true);
	    }
    	else
    	{
    		viewportLayer.remove(theGlassButton);
    	}
    	viewportLayer.doLayout();
    	viewportLayer.repaint();
    }

    // Skips the large thumbnail frame's listener while hideLargeThumb is set.
    protected void notifyListenersResChanged()
    {
        for (int n = 0; n < listeners.size(); n++)
        {
            MediaViewerListener currentListener =
                    (MediaViewerListener) listeners.elementAt(n);
            // While hideLargeThumb is set, the large thumbnail frame's listener is skipped and
            // every other listener is still notified. The flag is cleared on each load-complete
            // path.
            if(hideLargeThumb)
            {
                if(currentListener == mvi.getMediaWorkspace().getLargeThumbnailFrame().getThumbnail())
                {   // if we're suppossed to hideLargeThumb then we don't set
                    // the largeThumbnail's panel to the new large thumbnail...
                }
                else
                {
                    currentListener.resolutionChanged(this);
                }
            }
            else
            {
                currentListener.resolutionChanged(this);
            }
        }
    }

    public void setListenerViews()
    {
        for (int n = 0; n < listeners.size(); n++)
        {
            MediaViewerListener currentListener =
                    (MediaViewerListener) listeners.elementAt(n);
            if(hideLargeThumb)
            {
                if(currentListener == mvi.getMediaWorkspace().getLargeThumbnailFrame().getThumbnail())
                {   // if we're suppossed to hideLargeThumb then we don't set
                    // the largeThumbnail's panel to the new large thumbnail...
                }
                else
                {
                    currentListener.setMediaView(this);
                }
            }
            else
            {
                currentListener.setMediaView(this);
            }
        }
    }

    public void close()
    {
    	super.close();

        // The cached image is detached so a pending look-ahead completion cannot reach a closed
        // viewer.
        if(lookAheadImage != null)
        {
            lookAheadImage.setImageViewer(null);
        }
        lookAheadImage = null;

    	// The MVI is told last, after the super close and cleanup have run.
    	mvi.memberImageViewerClosing(this);
    }

	public synchronized void zoomComplete(Image finalImage)
	{
		super.zoomComplete(finalImage);
		hideLargeThumb = false;

        if (mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
        {
        	setListenerViews();
        }
	}

    public void tileLoadComplete(Vector tilesLoaded)
    {
        Image largeThumbnailImage = null;
        // An empty or null tile list passes null on, which keeps any existing large thumbnail.
        if(tilesLoaded != null && tilesLoaded.size() > 0)
            largeThumbnailImage = ((JtipFilledTile)tilesLoaded.firstElement()).tileImage;
        jpegLoadComplete(largeThumbnailImage);
    }

    public void jpegLoadComplete(Image bigImage)
    {
        if (theNotSoMiniThumbnail == null)
        {
            if (null != bigImage)
            {
                createLargeThumbnail(bigImage);
            }
        }
        // This reload always happens, even when no thumbnail was made, and it starts the
        // full-resolution load.
        theVirtualViewport.reload();

        hideLargeThumb = false;
        if(mvi.getMediaWorkspace().getDesktop().getPosition(this) == 0)
        {
            setListenerViews();
        }
    }

    public void jpegLoadFailed()
    {
        // On failure the small thumbnail image stands in as the large thumbnail.
        jpegLoadComplete(theImageThumbnail.getImage());
    }

    public static void debugOut(String text)
    {
        debugOut(text, 2);
    }

    public static void debugOut(String text, int level)
    {
        Debug.debugOut("MviImageViewer: " + text, level);
    }

}
