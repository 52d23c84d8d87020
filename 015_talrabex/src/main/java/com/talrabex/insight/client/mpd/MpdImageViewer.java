package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.links.AnnotationLink;
import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.media.AbstractImageMagnifiableViewer;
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
import com.talrabex.insight.server.mpd.MultipageDocumentPage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * This is the MPD's member page Image Viewer
 * @see com.talrabex.insight.client.media.AbstractImageMagnifiableViewer 
 */

public class MpdImageViewer extends AbstractImageMagnifiableViewer implements JpegLoadListener, JtipTileLoadListener 
{
	/**
	 * the size of the white border used during zoom
	 */
	public static final int WHITE_ZOOM_BORDER_WIDTH = 2;
	/**
	 * the size of the black border used during zoom
	 */
	public static final int BLACK_ZOOM_BORDER_WIDTH = 1;
	
	protected MultipageDocument mpd;
	protected MultipageDocumentPage mpdPage;
	protected StatusBar statusBar;
	/** Whether the icon on the ImageViewer used to start the MPD series play is shown */
	protected boolean showGlassButton = false;
	protected JButton theGlassButton;
	protected boolean hideLargeThumb = false;
	
	protected ImageFile imageFileToLoad = null;	
	private Point viewPosition = null;
	private Dimension scaleDim = null;
	private boolean open = true;
	private MpdThumbnail thumbnail = null;
	private Vector imageFilesVector = null;
    protected LookAheadImage lookAheadImage = null;
    private JPanel borderHolder = new JPanel();
    private JLabel whiteBorder = new JLabel();
    private Border handyBorder = new CompoundBorder( new MatteBorder(WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH,
        WHITE_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH, Color.white),new MatteBorder(BLACK_ZOOM_BORDER_WIDTH, 
        BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH, BLACK_ZOOM_BORDER_WIDTH, Color.black) );
    private Point pointDraggedOnBorderHolder = null;
    
	/**
	 * Constucts the instance of MpdImageViewer.
	 * The following parameters are passed to the super class, AbstractImageMagnifiableViewer :
	 * 1.Component mediaSource - The image thumb on the MpdFrame 
	 * 2.Vector theFullSizeImageFiles - Vector containing the image files of the member page  
	 * 3.int mediaIndex
	 * 4.String prePreprocessorAction
	 * 5.Dimension scaleDim - the dimension of the viewer
	 * 6.ControlPanel ctrlPanel - the control panel 
	 * 7.Container desktopPane
	 * @param thumbNail the member page's thumbnail from which the viewer is created
	 * @param imageFilesVector the image files that we found for this page
	 * @param index the position of this page in member pages vector
	 * @param theScaleDim the dimensions of this viewer	 
	 * @param controlPanel the common controls panel for this viewer
	 * @param desktopPane the main desktop container
	 * @param mpd the mpd master object
	 */

	public MpdImageViewer(MpdThumbnail thumbNail, Vector imageFilesVector, int index, 
		Dimension theScaleDim, ControlPanel controlPanel, Container desktopPane, 
		MultipageDocument mpd)
	{
		super(thumbNail, imageFilesVector, index, null, theScaleDim, controlPanel, desktopPane);
		this.mpd = mpd;
		mpdPage = thumbNail.getPage();
		scaleDim = theScaleDim;
		thumbnail = thumbNail;
		this.imageFilesVector = imageFilesVector;
		statusBar = mpd.getMediaWorkspace().getStatusBar();
		
		theGlassButton = new MpdImageViewerClosure(this, MultipageDocument.PASSIVE_PLAY_MPD_ICON);
		theGlassButton.setOpaque(false);
		theGlassButton.setBorderPainted(false);
		theGlassButton.setMargin(new Insets(0,0,0,0));
		theGlassButton.setFocusPainted(false);
		theGlassButton.setPressedIcon(MultipageDocument.ROLLOVER_PLAY_MPD_ICON);
		theGlassButton.setRolloverIcon(MultipageDocument.ROLLOVER_PLAY_MPD_ICON);
		theGlassButton.setDisabledIcon(MultipageDocument.PASSIVE_PLAY_MPD_ICON);
		theGlassButton.setActionCommand("mpd-icon-command");
		theGlassButton.addActionListener(mpd);
		theGlassButton.setSize(
			MultipageDocument.PASSIVE_PLAY_MPD_ICON.getIconWidth(),
			MultipageDocument.PASSIVE_PLAY_MPD_ICON.getIconHeight());

		CaptionListener mouseListener;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
 			mouseListener = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MPD")} );
 		else
 			mouseListener =
 				new CaptionListener(
 					statusBar, "Multi-page document");
 		theGlassButton.addMouseListener(mouseListener);
 		// The holder uses absolute positioning, so the border's bounds are set by hand in
 		// addZoomBorder() and adjustZoomBorderRatio(). It starts with zero bounds, which
 		// isShowingBorder() reads as no border.
 		borderHolder.setLayout(null);
 		borderHolder.setOpaque(false);
 		whiteBorder.setOpaque(false);
 		whiteBorder.setBorder(handyBorder);
 		borderHolder.add(whiteBorder);
 		borderHolder.setBounds(0, 0, 0, 0);
 		whiteBorder.setSize(0, 0);
 		getViewportLayer().add(borderHolder);
 		// This viewer listens to the border itself. The mouse handlers check the event source to
 		// tell a drag of the zoom border apart from a drag on the viewer.
 		borderHolder.addMouseListener(this);
 		borderHolder.addMouseMotionListener(this);
 		// then set the links visibility according to multipagedocument
		setLinksVisible(mpd.getMpdSeries().getLinkVisibilityMode());
 		// Brings a new viewer into the zoom-lens mode already active on the document, creating its
 		// lens if needed.
 		if (mpd.zoomLensActive)
 			performZoomLens();	
	}

	/**
	 * Indicates whether this viewer is in the process of closing
	 * @return boolean - true if this viewer is closing, false otherwise
	 */

	public boolean isClosing()
	{
		return closing;
	}

	/**
	 * Sets this viewer as active
	 * @param b boolean - true if this viewer should be activated, false otherwise
	 */

	public void setActive(boolean b)
	{
		if (!isClosing())
		{
			super.setActive(b);
			if (mpd != null)
			{
				mpd.setActive(b);
				if (b)
				{
					mpd.setSelectedPage(this);
					moveToFront();
				}
			}
		}
	}
	
	/**
	 *Starts the loading of the image and the link manager.
	 */

	public void startLoading()
	{
		if (mpdPage != null)
		{
			// startedLoading is set before any other work, so a second call does nothing. A load
			// whose cached image failed is retried through needReload, not by calling this again.
			if (!isLoadStarted())	
			{		      
				startedLoading = true;
				mpd.loadStarted(mpdPage);
				Runnable task = new Runnable()
				{
					public void run()
					{
						installLinks();
						// then set links visibility according to multipagedocument
						setLinksVisible(mpd.getMpdSeries().getLinkVisibilityMode());
						
					}
				};
				// Links are installed on a separate thread so this method can go on to layout and
				// image loading. Link visibility is applied on that thread once the links exist,
				// because setting it earlier would find no links.
				Thread installLinksThread = new Thread(task, "ImageViewer installLinks");
				installLinksThread.start();
				
				viewportHolder.doLayout();
				theVirtualViewport.doLayout();
				
				updateThumbnailPosition();
				
				// Detaches the viewer from any earlier cached image so that image no longer calls
				// back into this viewer.
				if (lookAheadImage != null)
					lookAheadImage.setImageViewer(null);
				lookAheadImage = mpd.getLookAheadCache().findCachedImage(
					mpd.getLookAheadCachingID(mpdPage, getResolution()));

				boolean needReload = false;

				// A cached image that has not failed is used through its callback to
				// lookAheadLoadComplete(). A missing or failed entry falls back to a direct load.
				if (lookAheadImage != null)
				{
					if (lookAheadImage.isLoadFailed())
					{
						debugOut(
							"LOAD FAILED image '"
								+ lookAheadImage.getCachingID()
								+ "'.");
						needReload = true;
					}
					else
					{
						debugOut(
							"SETTING IMAGE VIEWER image '"
								+ lookAheadImage.getCachingID()
								+ "'.");
						// JP2 and SID viewports need the cached portion rectangle before the image
						// is delivered, so the view lines up with the part of the image that was
						// cached.
						if (lookAheadImage instanceof LookAheadImageJP2)
							((Jp2VirtualViewport)theVirtualViewport).setPortionRect(((LookAheadImageJP2)lookAheadImage).getJP2PortionRect());
						else if (lookAheadImage instanceof LookAheadImageSID)
							((SidVirtualViewport)theVirtualViewport).setPortionRect(((LookAheadImageSID)lookAheadImage).getSIDPortionRect());
						theVirtualViewport.setBusy(true);
						lookAheadImage.setImageViewer(this);
					}
				}
				else
					needReload = true;

				if (needReload)
				{
					// An imageTypeViewed of 0 reloads the viewport directly. Any other value first
					// fetches the large thumbnail, and jpegLoadComplete() then reloads the
					// viewport.
					if (imageTypeViewed == 0)
						theVirtualViewport.reload();
					else
						downloadLargeThumbnailImage();
				}
			}
		}
		else
		{
			debugOut("startLoading(), Page is null inacting super class method.");
			super.startLoading();
		}
	}

	/**
	 * Downloads the large thumbnail image
	 */

	protected void downloadLargeThumbnailImage()
	{
    	// Always uses image index 1 for the large thumbnail. If there are fewer than two image
    	// files, the load is treated as failed and the small thumbnail image is used instead.
    	int focusedImageViewerImageIndex = 1;

    	// When the large thumbnail already exists, nothing is downloaded and the viewport is
    	// reloaded at once.
    	if(theNotSoMiniThumbnail == null)
    	{
			if(focusedImageViewerImageIndex < imageFiles.length)
			{
				// Format 2 is loaded as a JTIP image from its first tile only. Other formats are
				// loaded as a JPEG.
				if (imageFiles[focusedImageViewerImageIndex].format == 2)
				{				
					Vector tilesToLoad = new Vector();
					tilesToLoad.addElement((InsightJtipTile)((InsightJtipImage)imageFiles[focusedImageViewerImageIndex]).getTiles().firstElement());
	
					new JtipTileLoader(this, this, tilesToLoad).start();
				}
				else
				{					
					String imageIdentity = ImageViewer.constructCachingID(
						getImageID(),
						this,
						focusedImageViewerImageIndex);

					ImageFile reduceImageFile = new ImageFile(
						imageFiles[focusedImageViewerImageIndex].imageSize, 
						focusedImageViewerImageIndex, 
						createURL(focusedImageViewerImageIndex),
						0);
					
					new JpegImageLoader(
						this, 
						this, 
						reduceImageFile, 
						imageIdentity).start();
				}
				
			}
			else
				jpegLoadFailed();
		}
		else
			jpegLoadComplete(null);
	}
	
	/**
	 * Called with the lookAheadImage when it's received.
	 */

	public synchronized void lookAheadLoadComplete(LookAheadImage image)
	{
		// A null image is ignored, leaving the viewport busy.
		if(image != null)
		{		
			lookAheadImage = image;
			hideLargeThumb = false;
		
			if (lookAheadImage instanceof LookAheadImageJPEG)
				loadCompleteJpeg(lookAheadImage.getFinalImage());
			else if (lookAheadImage instanceof LookAheadImageJP2)
			{	
				Point viewSize = ((LookAheadImageJP2)lookAheadImage).getFinalImagePoint();
				loadCompleteJp2(((LookAheadImageJP2)lookAheadImage).getLargeThumbnailImage(), lookAheadImage.getFinalImage(), viewSize.x, viewSize.y);
			}
			else if (lookAheadImage instanceof LookAheadImageSID)
			{	
				Point viewSize = ((LookAheadImageSID)lookAheadImage).getFinalImagePoint();
				loadCompleteSid(((LookAheadImageSID)lookAheadImage).getLargeThumbnailImage(), lookAheadImage.getFinalImage(), viewSize.x, viewSize.y);
			}
			else if (lookAheadImage instanceof LookAheadImageJTIP)
				loadCompleteJtip(((LookAheadImageJTIP)lookAheadImage).getLargeThumbnailImage(), ((LookAheadImageJTIP)lookAheadImage).getFilledTiles());				
		}		
	}
	
	/**
	 * Implements the <code>JpegLoadListener</code> interface where the image is
	 * sent into this method when it's received.
	 */

	public void loadCompleteJpeg(Image newImage)
	{
		if (theVirtualViewport instanceof JpegViewport)
		{
			theVirtualViewport.setBusy(false);
			((JpegViewport)theVirtualViewport).setView(newImage);
			zoomComplete(newImage);
		}
	}
	
	/**
	 * Implements the <code>JpegLoadListener</code> interface where the image is
	 * sent into this method when it's received.
	 */

	public void loadCompleteJp2(Image laresThumbnailImage, Image newImage, int imageViewWidth, int imageViewHeight)
	{
		if(theNotSoMiniThumbnail == null)
		{
			Image thumbImage = laresThumbnailImage;
			
			if (laresThumbnailImage == null)
				thumbImage = theImageThumbnail.getImage();
			
			createLargeThumbnail(thumbImage);
		}
		
		// Only the viewer at position 0 on the desktop pushes its view to the listeners.
		if (mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();
		
		// update the mediaView rectangle to match the new jp2 view
		recalculateViewRectangle();

		if(theVirtualViewport != null)
		{
			((Jp2VirtualViewport)theVirtualViewport).setView(new ImageIcon(newImage), imageViewWidth, imageViewHeight);
			((Jp2VirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
			theVirtualViewport.setBusy(false);
		}		

		setZooming(false);
		
		// Starts the next queued image in the workspace once this one is complete.
		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}
	
	/**
	 * Implements the <code>JpegLoadListener</code> interface where the image is
	 * sent into this method when it's received.
	 */
	
	public void loadCompleteSid(Image laresThumbnailImage, Image newImage, int imageViewWidth, int imageViewHeight)
	{
		if(theNotSoMiniThumbnail == null)
		{
			Image thumbImage = laresThumbnailImage;
			
			if (laresThumbnailImage == null)
				thumbImage = theImageThumbnail.getImage();
			
			createLargeThumbnail(thumbImage);
		}
		
		if (mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();
		
		// update the mediaView rectangle to match the new sid view
		recalculateViewRectangle();

		if(theVirtualViewport != null)
		{
			((SidVirtualViewport)theVirtualViewport).setView(new ImageIcon(newImage), imageViewWidth, imageViewHeight);
			((SidVirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
			theVirtualViewport.setBusy(false);
		}		

		setZooming(false);
		
		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}
	
	/**
	 * Implements the <code>JpegLoadListener</code> interface where the image is
	 * sent into this method when it's received.
	 */

	public void loadCompleteJtip(Image laresThumbnailImage, Vector filledTiles)
	{
		if(theNotSoMiniThumbnail == null)
		{
			Image thumbImage = laresThumbnailImage;
			
			if (laresThumbnailImage == null)
				thumbImage = theImageThumbnail.getImage();
			
			createLargeThumbnail(thumbImage);
		}
		
		if (mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();
		
		recalculateViewRectangle();

		if (theVirtualViewport != null)
		{						
			theVirtualViewport.setBusy(false);
			((JtipVirtualViewport)theVirtualViewport).tileLoadComplete(filledTiles);			
		}		

		setZooming(false);
		
		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}
	
	/**
	 * Implements the <code>JpegLoadListener</code> interface where the image is
	 * sent into this method when it's received.
	 */

	public void largeThumbnailLoadFinished(Image chosenJPEG)
	{
		if(theNotSoMiniThumbnail == null)
		{
			Image thumbImage = chosenJPEG;
			
			if (chosenJPEG == null)
				thumbImage = theImageThumbnail.getImage();
			
			createLargeThumbnail(thumbImage);
			
			hideLargeThumb = false;
	
			if (mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
				setListenerViews();
		}
	}
    
    /**Display button in center of image viewer to start playing
    /*MPD series.
    /**@param boolean, true to show button in middle of image viewer.
    */
    protected void showGlassButton(boolean p_showButton)
    {
        showGlassButton = p_showButton;

        if (p_showButton)
        {
            // The button is removed before it is added so it is never in the layer twice and sits
            // on top of the other components.
            viewportLayer.remove(theGlassButton);
            viewportLayer.add(theGlassButton);
            theGlassButton.setVisible(true);
        }
        else
            viewportLayer.remove(theGlassButton);

        viewportLayer.doLayout();
        viewportLayer.repaint();
    }

    /**Iterates through all the listeners of this object and notifies them
     * of the change of resolution.
     */
    protected void notifyListenersResChanged()
    {
        // broadcast this to everybody listeners list  
        MediaViewerListener tmp;
        for(int i=0 ; i < listeners.size() ; i++)
        {
            tmp = (MediaViewerListener)listeners.elementAt(i);			
            // do not send update if data is hidden and the listener is the Media Tab
			if(!hideLargeThumb 
				|| (tmp != mpd.getMediaWorkspace().getLargeThumbnailFrame().getThumbnail()))
			{
			    tmp.resolutionChanged(this);
			}
        }
    }

    /**Iterates through all the listeners of this object and sets
     * their media view to this viewer.
     */
	public void setListenerViews()
    {
        // broadcast this to everybody listeners list  
        MediaViewerListener tmp;
        for(int i=0 ; i < listeners.size() ; i++)
        {
            tmp = (MediaViewerListener)listeners.elementAt(i);			
            // do not send update if data is hidden and the listener is the Media Tab
			if(!hideLargeThumb 
				|| (tmp != mpd.getMediaWorkspace().getLargeThumbnailFrame().getThumbnail()))
			{
                tmp.setMediaView(this);
			}
        }
    }

    /**
     * sets the visibility of the links depending on the state of the linksVisible flag.
     *
     */
	public void setLinksVisible()
	{
		// Toggles the current visibility.
		setLinksVisible(!linksVisible);
	}
	
	/**
     * sets the visibility of the links depending on the state of the passing parameter.  if true, 
     * set mode to 1.  if false, set mode to 0
     * 
     * @param boolean visible to show links.
     */
	public void setLinksVisible(boolean visible)
	{
		if ( !visible )
			setLinksVisible( 0 );
		else
			setLinksVisible( 1 );
	}

	/**
	 * Sets the visibility of the links according to the new mode.
	 * @param mode
	 */

	public void setLinksVisible(int mode)
	{
        // Mode 0 hides links. Mode 1 shows them. Mode 2 shows them and also activates annotation
        // links. Any other value behaves like 0.
        linksVisible = false;
		if ( mode == 1 || mode == 2 )
            linksVisible = true;
        
        debugOut( "theLinks.size() is: " + theLinks.size() );
        
        for(int a=0 ; a < theLinks.size() ; a++ )
        {
            // set the visible flag for all links
            Link l = (Link)theLinks.elementAt( a );
            l.setVisible( linksVisible );
            if ( l instanceof AnnotationLink )
            {
                if ( mode == 2 )
                    l.activate();
                else
                    l.deactivate();
            }
        }
	}

	/**
         * Notifies the media viewer that it is closing.
         */
        public void close()
	{
		// The zoom lens is closed before the superclass close runs.
		if (zoomLens != null)
			zoomLens.closeZoomLens();
		super.close();
		open = false;
		
		// Detaching the cached image keeps a late load from calling back into a closed viewer.
		if (lookAheadImage != null)
			lookAheadImage.setImageViewer(null);
		lookAheadImage = null;
		mpd.memberImageViewerClosing(this);
	}

	/**
	 * Turns zooming mode on or off based on the passed in parameter.
	 * @param mode
	 */
	public void setZooming(boolean mode)
	{
		super.setZooming(mode);
		// Turning zooming off is what reports the page as loaded to the document, so each
		// load-complete path calls setZooming(false).
		if (mode == false)
		{
			mpd.loadFinished(mpdPage);
		}
	}

	/**
	 * Handles change of resolution.
	 * 
	 * @param image
	 */

	public synchronized void zoomComplete(Image image)
	{
		super.zoomComplete(image);
		hideLargeThumb = false;
		if (mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();
	}

  public void tileLoadComplete(Vector filedTiles)
  {
      Image tilesImage = null;
      
      // Only the first filled tile is used as the large thumbnail. An empty or null list passes
      // null, so no thumbnail is created and the viewport still reloads.
      if ( filedTiles != null && filedTiles.size() > 0 )
      {
          JtipFilledTile ft = (JtipFilledTile)filedTiles.firstElement();
          tilesImage = ft.tileImage;
      }
      
      jpegLoadComplete(tilesImage);
  }

  public void jpegLoadComplete(Image laresThumbnailImage)
  {
      if(theNotSoMiniThumbnail == null && laresThumbnailImage != null )
          createLargeThumbnail( laresThumbnailImage );
  
      theVirtualViewport.reload();
  
      hideLargeThumb = false;
      if(mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
          setListenerViews();
  }

  public void jpegLoadFailed()
  {
      jpegLoadComplete( theImageThumbnail.getImage() );
  }

  /**
   * Indicates if this viewer is open or not
   * @return boolean - true if this viewer is open, false otherwise
   */
  
	public boolean isOpen()
	{
		return open;
	}

  /**
   * Sets wheter or not this viewer is open
   * @param newIsOpen boolean - true if this viewer is open, false otherwise
   */
  
  public void setOpen(boolean newIsOpen)
  {
    open = newIsOpen;
  }

  /**
   * Gets the multipage document object controlling this viewer
   * @return MultipageDocument - the multipage document object controlling this viewer
   */
  
	public MultipageDocument getMultipageDocument()
	{
		return mpd;
	}

  /**
   * Gets the thumbnail that originated this viewer
   * @return MpdThumbnail - the thumbnail that originated this viewer
   */
  
  public MpdThumbnail getMpdThumbnail()
  {
    return thumbnail;
  }

  /**
   * Gets the multipage document page corresponding to this viewer
   * @return MultipageDocumentPage - the multipage document page corresponding to this viewer
   */
  
  public MultipageDocumentPage getPage()
  {
    return mpdPage;
  }

  /**
   * Gets the scale dimensions of this viewer 
   * @return Dimension - the scale dimensions of this viewer
   */
 
  public Dimension getScaleDim()
  {
    return scaleDim;
  }

  /**
   * Gets the position of this viewer 
   * @return Point - the position of this viewer
   */
  
  
  public Point getViewPosition()
  {
    return viewPosition;
  }
  
  /**
   * Gets the image files associated with this viewer 
   * @return Vector - the image files associated with this viewer
   */

  public Vector getImageFilesVector()
  {
    return imageFilesVector;
  }
  
  /**
   * True only when at least one of the two components is visible and both have a positive width
   * and height. A border removed with removeZoomBorder() therefore counts as not showing even if
   * its components are still visible.
   */
  public boolean isShowingBorder()
  {
  	boolean visState = borderHolder.isVisible() || whiteBorder.isVisible();
  	boolean boundsState =
  		borderHolder.getWidth() > 0 && borderHolder.getHeight() > 0
  		&& whiteBorder.getWidth() > 0 && whiteBorder.getHeight() > 0;
    return visState && boundsState;
  }
  
  /**
   * Add black-and-white border so user can track the movement of the zoombox
   * while dragging with the mouse
   *
   */
  public void addZoomBorder()
  {
    if (zoomLens != null)
    {
      Rectangle rect = zoomLens.getImageBoundsMagnified();
      int borderWidth = BLACK_ZOOM_BORDER_WIDTH + WHITE_ZOOM_BORDER_WIDTH;
      // Grows the magnified-image rectangle by the border width on every side and moves it into
      // viewport coordinates by subtracting the view position. A 100x80 rectangle at (200, 150)
      // with view position (50, 0) gives a 106x86 border at (147, 147).
      Rectangle borderRect =
        new Rectangle(
        rect.x - (borderWidth) - getVirtualViewport().getViewPosition().x,
        rect.y - (borderWidth) - getVirtualViewport().getViewPosition().y,
        rect.width + (2 * borderWidth),
        rect.height + (2 * borderWidth));
      borderHolder.setBounds(borderRect);
      whiteBorder.setSize(borderRect.getSize());
            
      int x = borderHolder.getX();
      int y = borderHolder.getY();
      
      // Clamps the border inside the viewport's visible size. The right and bottom checks come
      // last, so a border wider than the viewport ends up at a negative x.
      if (x < 0)
        x = 0;
      if (y < 0)
        y = 0;
      if ((x + borderHolder.getWidth())
        > getVirtualViewport().getWidth())
        x = getVirtualViewport().getWidth() - borderHolder.getWidth();
      if ((y + borderHolder.getHeight())
        > getVirtualViewport().getHeight())
        y = getVirtualViewport().getHeight() - borderHolder.getHeight();
      borderHolder.setLocation(x, y);
      // The border is shown only while the lens is visible. addZoomBorder(Point) always shows it.
      if (!zoomLens.isInvisible())
      {
          borderHolder.setVisible(true);
          whiteBorder.setVisible(true);
      }
    }
  }
  
  /**
   * Add black-and-white border so user can track the movement of the zoombox
   * while dragging with the mouse
   *
   */
  public void addZoomBorder(Point location)
  {
    if (zoomLens != null)
    {
      Rectangle rect = zoomLens.getImageBoundsMagnified();
      int borderWidth = BLACK_ZOOM_BORDER_WIDTH + WHITE_ZOOM_BORDER_WIDTH;
      Rectangle borderRect =
        new Rectangle(
        location.x - (borderWidth),
        location.y - (borderWidth),
        rect.width + (2 * borderWidth),
        rect.height + (2 * borderWidth));
      
      borderHolder.setBounds(borderRect);
      whiteBorder.setSize(borderRect.getSize());
            
      int x = borderHolder.getX();
      int y = borderHolder.getY();
      
      if (x < 0)
        x = 0;
      if (y < 0)
        y = 0;
      // Unlike addZoomBorder(), this version clamps against the view size, not the viewport's
      // on-screen size. The given location is used as is, with no view-position offset.
      if ((x + borderHolder.getWidth())
        > getVirtualViewport().getViewSize().width)
        x = getVirtualViewport().getViewSize().width - borderHolder.getWidth();
      if ((y + borderHolder.getHeight())
        > getVirtualViewport().getViewSize().height)
        y = getVirtualViewport().getViewSize().height - borderHolder.getHeight();
      borderHolder.setLocation(x, y);
      {
          borderHolder.setVisible(true);
          whiteBorder.setVisible(true);
      }
    }
  }  
  /**
   * Removes the white-and-black border.
   *
   */
  public void removeZoomBorder()
  {
      // Zero bounds, not invisibility, are what isShowingBorder() reports as "no border". Hiding
      // alone leaves the bounds and is undone by restoreZoomBorder().
      borderHolder.setBounds(0, 0, 0, 0);
      whiteBorder.setSize(0, 0);
  }

  public void hideZoomBorder()
  {
  	whiteBorder.setVisible(false);
  	borderHolder.setVisible(false);
  }
  
  public void restoreZoomBorder()
  {
  	borderHolder.setVisible(true);
  	whiteBorder.setVisible(true);
  }
  
  public void adjustZoomBorderRatio()
  {
  	if (zoomLens == null)
  		return;
  		
  	Dimension lensSize = zoomLens.getSize();
  	// The border covers the part of the image the lens shows, so its size is the lens size divided
  	// by the magnification. A 300x200 lens at magnification 2 gives a 150x100 border. Nothing is
  	// done when the size is already right, which avoids a relayout and repaint.
  	Dimension newSize = new Dimension((int)(lensSize.width / zoomLens.getMagnification()),
  		(int)(lensSize.height / zoomLens.getMagnification()));
  	if (!newSize.equals(borderHolder.getSize()))
  	{
		borderHolder.setSize(newSize);
		whiteBorder.setSize(newSize);
      
		int x = borderHolder.getX();
		int y = borderHolder.getY();
      
		if (x < 0)
	    	x = 0;
		if (y < 0)
	    	y = 0;
		if ((x + borderHolder.getWidth())
	  		 > getVirtualViewport().getWidth())
	      	x = getVirtualViewport().getWidth() - borderHolder.getWidth();
		if ((y + borderHolder.getHeight())
	  		 > getVirtualViewport().getHeight())
	      	y = getVirtualViewport().getHeight() - borderHolder.getHeight();
		borderHolder.setLocation(x, y);
		borderHolder.repaint();
	}
    
  }
  
    /**
     * Selects this viewer when the mouse is pressed. Sets the origin of the zoom box
     * at the mouse coordinate.
     * @param e mouse event that occurs
     */
  public void mousePressed(MouseEvent e)
	{
		// Events on the viewer itself select it and, depending on the selected tool, start a pan
		// or add the zoom box. No tool action is taken while toolListeners is non-empty.
		if (e.getSource() != borderHolder)
		{					
			mpd.getMediaWorkspace().getControlPanel().isDataWindowOpen();

			Point newPoint = SwingUtilities.convertPoint((Component)e.getSource(),
				e.getX(), e.getY(), null);

			eventX = e.getX();
			eventY = e.getY();

			parentX = newPoint.x;
			parentY = newPoint.y;

			startingBounds = getBounds();
			if (open)
			{
				setActive();
				if ((toolListeners.size() == 0) && (theControlPanel.controlPan.isSelected()))
					startPan(e);
				else if ((toolListeners.size() == 0) && !isZooming())
				{
					if ((theControlPanel.controlEnlarge.isSelected()))
						viewportLayer.add(zoomBox);
				}
			}
			else
			{
				setActive();
				if ((toolListeners.size() == 0) && (theControlPanel.controlPan.isSelected()))
					startPan(e);
				else if ((toolListeners.size() == 0) && !isZooming())
				{
					if ((theControlPanel.controlEnlarge.isSelected()))
						viewportLayer.add(zoomBox);
				}
			}
		}
		// Records where inside the border the press landed, so a drag of the border keeps that
		// offset.
		if (e.getSource() == borderHolder)
		{
			if (isShowingBorder())
				pointDraggedOnBorderHolder = SwingUtilities.convertPoint((Component)e.getSource(),
					e.getX(), e.getY(), borderHolder);
		}
	}

  /** 
   * Drags the boxoutline and magnifying glass image simultaneously when the mouse is pressed down.
   * @param MouseEvent, mouse occurs
   */
	public void mouseDragged(MouseEvent e)
	{
		if (e.getSource() != borderHolder)
		{
		super.mouseDragged(e);
		if ( zoomLens != null )
	  {
	    // The zoom border is kept only while the lens sits off the edge. Once the lens is back on
	    // the edge, the border is removed.
	    if ( zoomLens.isPositionedOffEdge() )
	    {
	      Point location = 
	        new Point( 
	          zoomLens.getLocation().x - getLocation().x, 
	          zoomLens.getLocation().y - getLocation().y );
	      if ( !isShowingBorder() )
	      {
	        addZoomBorder();
	      }
        updateZoomLensContentsFromZoomBox();
        if (zoomLens.isInvisible())
        	hideZoomBorder();
	    }
	    else if ( isShowingBorder() )
	    {
	      removeZoomBorder();
	    }
	  }
    }
    else
    {
			Point newPoint = SwingUtilities.convertPoint((Component)e.getSource(),
					e.getX(), e.getY(), getViewportLayer());
			// A drag can arrive without a press having recorded a grab point, because mousePressed
			// only records one while the border is showing. In that case the current point inside
			// the border is used, which makes the first step of such a drag move nothing.
			if (pointDraggedOnBorderHolder == null)
				pointDraggedOnBorderHolder = SwingUtilities.convertPoint((Component)e.getSource(),
					e.getX(), e.getY(), borderHolder);
			// Subtracts the grab point inside the border so the box keeps the same offset under
			// the cursor while it is dragged. Without it, the box's corner would jump to the mouse
			// position.
			int newX = newPoint.x - pointDraggedOnBorderHolder.x;
			int newY = newPoint.y - pointDraggedOnBorderHolder.y;
			newPoint = new Point(newX, newY);
			newPoint = keepZoomBoxWithinImageBounds(newPoint);		
			// The border holder is moved through the desktop manager, as a frame would be. The
			// lens contents follow the new location.
			getDesktopPane().getDesktopManager().dragFrame(borderHolder, newPoint.x, newPoint.y);	
			updateZoomLensContentsFromZoomBox();
		}
	}

  /** 
   * Finishes the drag of the viewer.
   * @param MouseEvent, which triggers the method
   */
	public void mouseReleased(MouseEvent e)
	{	
		if (e.getSource() != borderHolder)	
		{
    super.mouseReleased( e );
       
    if ( zoomLens != null )
    {
      if ( zoomLens.isPositionedOffEdge() )
      {
      	// A border already showing is rebuilt when Enlarge or Reduce is selected, since the
      	// magnified bounds may have changed.
      	if (!isShowingBorder() || theControlPanel.controlEnlarge.isSelected() || theControlPanel.controlReduce.isSelected())
      	{
        	addZoomBorder();
		if (zoomLens.isInvisible())
			hideZoomBorder();
	}
        updateZoomLensContentsFromZoomBox();
        zoomLens.reloadZoomView();
      }
      else if ( isShowingBorder() )
      {
        removeZoomBorder();
      }
    }
  }
  else
    zoomLens.reloadZoomView();
	}
       
	public void minimize()
	{
		// Minimizing is ignored while a zoom is in progress.
		if (!isZooming())
		{
	    super.minimize();
	    if ( zoomLens != null && zoomLens.isPositionedOffEdge() )
	    {
	      addZoomBorder();
			if (zoomLens.isInvisible())
				hideZoomBorder();
        updateZoomLensContentsFromZoomBox();
	    }
	    else if ( zoomLens != null && !zoomLens.isPositionedOffEdge() && isShowingBorder() )
	    {
	      removeZoomBorder();
	    }
		}
	}
	
    public void updateZoomLensContentsFromZoomBox()
    {
      if ( zoomLens != null )
      {
        Point off;
          // The offset of 3 equals BLACK_ZOOM_BORDER_WIDTH + WHITE_ZOOM_BORDER_WIDTH, so the point
          // used is the inner corner of the box, inside the border. It must change if either width
          // changes.
          off = SwingUtilities.convertPoint( borderHolder, 3, 3, getViewportLayer() );

        // Converts the box's inner corner from viewport coordinates into magnified image
        // coordinates. With magnification 2, corner (40, 30) and view position (100, 0), the zoom
        // view moves to (280, 60).
        Point vp =
          new Point(
            (int)((off.x * zoomLens.getMagnification()) +
            (getVirtualViewport().getViewPosition().x * zoomLens.getMagnification())),
            (int)((off.y * zoomLens.getMagnification()) +
            (getVirtualViewport().getViewPosition().y * zoomLens.getMagnification()))
          );
        zoomLens.setZoomViewPosition( vp, false, false );
      }
    }

  /**
   * Clamps a proposed border-holder location, given in viewport coordinates, so that the box stays
   * inside the image. The view position offset converts between viewport and image coordinates.
   * For example, with offset (100, 50), image 800x600 and box 120x90, x may range from -100 to 580
   * and y from -50 to 460.
   */
  protected Point keepZoomBoxWithinImageBounds(Point point)
  {
    int returnX = point.x;
    int returnY = point.y;
    Point offset = getVirtualViewport().getViewPosition();
    Dimension imageSize = getVirtualViewport().getViewSize();

		// check left edge
    if (returnX < (0 - offset.x)) 
      returnX = 0 - offset.x;
    // check top edge
    if (returnY < (0 - offset.y))
      returnY = 0 - offset.y;
    // check right edge
    if ((returnX + offset.x + borderHolder.getWidth()) > imageSize.width)
      returnX = imageSize.width - offset.x - borderHolder.getWidth(); 
    // check bottom edge
    if ((returnY + offset.y + borderHolder.getHeight()) > imageSize.height) 
      returnY = imageSize.height - offset.y - borderHolder.getHeight(); 

    return new Point(returnX, returnY);
  }
  
	public JPanel getBorderHolder()
	{
		return borderHolder;
	}
	
	public JLabel getWhiteBorder()
	{
		return whiteBorder;
	}
  
  protected void createZoomLens()
  {
		zoomLens = new ZoomLens(mpd.getParentPane(), mpd, mpd.getStatusBar(), this);
		zoomLens.toFront();
		zoomLens.makeInvisible();
		// The lens goes one layer below the palette layer, so palettes stay above it. It starts
		// invisible.
		mpd.getMediaWorkspace().getDesktop().add(zoomLens, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
  }
  
  public void toggleZoomLensActive()
  {
  	mpd.toggleZoomLensActive();
  }
  
  public void performZoomLens()
	{
		if (zoomLens == null)
			createZoomLens();
		mpd.performZoomLens();
	}
  
  /**
   * Outputs a message to the notification window for the thread that called
   * this method at level 2.
   * @param string String
   */
  public static void debugOut(String msg)
  {
    debugOut(msg, 2);
  }

  /**
   * Outputs a message to the notification window for the thread that called
   * this method at a specific level.
   * @param string String
   * @param level int
   */

  public static void debugOut(String msg, int level)
  {
    Debug.debugOut("MpdImageViewer: " + msg, level);
  }
}
