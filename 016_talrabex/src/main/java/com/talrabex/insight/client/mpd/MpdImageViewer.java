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
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;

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
 *	Class for displaying an image of a page from a multi-page document.
 */
public class MpdImageViewer extends AbstractImageMagnifiableViewer
		implements JpegLoadListener, JtipTileLoadListener
{
	public static final int WHITE_ZOOM_BORDER_WIDTH = 2;
	public static final int BLACK_ZOOM_BORDER_WIDTH = 1;
	
	/** MultipageDocument instance that the page belongs to. */
	protected MultipageDocument mpd;
	/** MultipageDocumentPage instance that this viewer displays. */
	protected MultipageDocumentPage mpdPage = null;
	/** StatusBar instance. */
	protected StatusBar statusBar = null;

	/** Whether the button that launches the MPD is shown. Default does not show it. */
	protected boolean showGlassButton = false;
	protected JButton theGlassButton;
	protected boolean hideLargeThumb = false;
	protected ImageFile imageFileToLoad = null;

	/** View Point of the virtual viewport. */
	private Point viewPosition = null;
	/** The scale dimension for this page. */
	private Dimension scaleDim = null;
	/** Indicates open status of this viewer. */
	private boolean open = true;
	/** Thumbnail that was the source of this viewer's image */
	private MpdThumbnail thumbnail = null;
	/** Vector of ImageFiles representing a single image */
	private Vector imageFilesVector = null;
	/** A class used for look ahead caching */
	protected LookAheadImage lookAheadImage = null;
	
	/** Holds the borders in a transparent panel */
	private JPanel borderHolder = new JPanel();
	/** The zoom box's white border */
	private JLabel whiteBorder = new JLabel();
	private Border handyBorder = 
		new CompoundBorder(new MatteBorder(WHITE_ZOOM_BORDER_WIDTH, 
											WHITE_ZOOM_BORDER_WIDTH, 
											WHITE_ZOOM_BORDER_WIDTH, 
											WHITE_ZOOM_BORDER_WIDTH, 
											Color.WHITE),
						   new MatteBorder(BLACK_ZOOM_BORDER_WIDTH, 
											BLACK_ZOOM_BORDER_WIDTH, 
											BLACK_ZOOM_BORDER_WIDTH, 
											BLACK_ZOOM_BORDER_WIDTH, 
											Color.BLACK));

	private Point pointDraggedOnBorderHolder = null;
	
	
	/**
	 *  Constructor
	 *	
	 * @param thumbnail  thumbnail of the page to display
	 * @param imageFilesVector  ImageFiles of the page image
	 * @param resolution  resolution to display
	 * @param scaleDim  scale dimension of the page
	 * @param control  control panel
	 * @param mainWindow  client container
	 * @param mpd  multi-page document the page belongs to
	 */
	public MpdImageViewer(MpdThumbnail thumbnail, Vector imageFilesVector, int resolution, 
					Dimension scaleDim, ControlPanel control, Container mainWindow, 
					final MultipageDocument mpd)
	{
		super(	thumbnail,				// thumbnail
				imageFilesVector,		// ImageFile Vector
				resolution, 			// resolution
				null, 					// linksToInstallVector
				scaleDim,				// scaleDim
				control,				// controlPanel
				mainWindow				// client Container
		);

		this.mpd = mpd;
		this.mpdPage = thumbnail.getPage();
		this.scaleDim = scaleDim;
		this.thumbnail = thumbnail;
		this.imageFilesVector = imageFilesVector;
		this.statusBar = mpd.getMediaWorkspace().getStatusBar();

		// theGlassButton
		theGlassButton = new JButton(MultipageDocument.PASSIVE_PLAY_MPD_ICON) {
			// Overriding doLayout keeps the button pinned to the top-right corner whenever the
			// layer lays it out again.
			public void doLayout() {
				// keep the button at the top right of the viewport holder
				setLocation( getViewportHolder().getWidth() - getWidth(), 0);
				}
		};
		theGlassButton.setOpaque(false);
		theGlassButton.setBorderPainted(false);
		theGlassButton.setMargin(new Insets(0, 0, 0, 0));
		theGlassButton.setFocusPainted(false);
		theGlassButton.setPressedIcon(MultipageDocument.ROLLOVER_PLAY_MPD_ICON);
		theGlassButton.setRolloverIcon(MultipageDocument.ROLLOVER_PLAY_MPD_ICON);
		theGlassButton.setDisabledIcon(MultipageDocument.PASSIVE_PLAY_MPD_ICON);
		theGlassButton.setActionCommand("mpd-icon-command");
		theGlassButton.addActionListener(mpd);
		theGlassButton.setSize(	MultipageDocument.PASSIVE_PLAY_MPD_ICON.getIconWidth(), 
								MultipageDocument.PASSIVE_PLAY_MPD_ICON.getIconHeight()  );

		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			CaptionListener cl = new CaptionListener (statusBar,
					new ResourceBundleString[] {new KeyString ("T_MPD")});
			theGlassButton.addMouseListener(cl);

		} else {
			CaptionListener cl = new CaptionListener(statusBar, "Multi-page document");
			theGlassButton.addMouseListener(cl);
		}


		// create border holder
		borderHolder.setLayout(null);
		borderHolder.setOpaque(false);

		whiteBorder.setOpaque(false);
		whiteBorder.setBorder(handyBorder);
        borderHolder.add(whiteBorder);
		borderHolder.setBounds(0, 0, 0, 0);
		whiteBorder.setSize(0,0);
		
		getViewportLayer().add(borderHolder);
		borderHolder.addMouseListener(this);
		borderHolder.addMouseMotionListener(this);

		setLinksVisible(mpd.getMpdSeries().getLinkVisibilityMode());

		if(mpd.zoomLensActive)
			performZoomLens();
	}

	public boolean isClosing()
	{
		return closing;
	}
		
	/** 
	 * Sets the active state of the viewer and of its multi-page document.
	 * @param active whether this viewer becomes active
	 */
	public void setActive(boolean active) {
		if (!isClosing()) {
			super.setActive(active);
			if (mpd != null) {
				mpd.setActive(active);
				
				if (active) {
					mpd.setSelectedPage(this);
					moveToFront();
				}
			}
		}
	}

	
	/**
	* @see <code>MediaViewer</code>
	*/
	public void startLoading()
	{
		if (mpdPage != null) {
			if (!isLoadStarted()) {
				// startedLoading is set before anything else so that a second call exits at
				// isLoadStarted().
				startedLoading = true;
				mpd.loadStarted(mpdPage);
	
				// Installing links on background thread
				Runnable r = new Runnable() {
					public void run() {
						installLinks();
						setLinksVisible(mpd.getMpdSeries().getLinkVisibilityMode());
					}
				};
				Thread t = new Thread(r, "ImageViewer installLinks");
				t.start();
			
				viewportHolder.doLayout();
				theVirtualViewport.doLayout();
				updateThumbnailPosition();
				
				// Load from a cached look-ahead image if available
				if (lookAheadImage != null)
					lookAheadImage.setImageViewer(null);
					
				// The cache is keyed by page and resolution. A cached entry that failed, or no
				// entry at all, falls back to a direct load below.
				lookAheadImage = mpd.getLookAheadCache().findCachedImage(mpd.getLookAheadCachingID(mpdPage, getResolution()));
				boolean lookAheadLoadFailed = false;
				if (lookAheadImage != null) {						
					if (lookAheadImage.isLoadFailed()) {
						debugOut("LOAD FAILED image '"+lookAheadImage.getCachingID()+"'.");
						lookAheadLoadFailed = true;
					} 
					else {
						debugOut("SETTING IMAGE VIEWER image '"+lookAheadImage.getCachingID()+"'.");
						// JP2 and SID viewports must get their portion rectangle before the cached
						// image is attached, because attaching can call lookAheadLoadComplete
						// right away.
						if (lookAheadImage instanceof LookAheadImageJP2) {
							((Jp2VirtualViewport)theVirtualViewport).setPortionRect(((LookAheadImageJP2)lookAheadImage).getJP2PortionRect());
						}
						else if (lookAheadImage instanceof LookAheadImageSID) {
							((SidVirtualViewport)theVirtualViewport).setPortionRect(((LookAheadImageSID)lookAheadImage).getSIDPortionRect());
						}
						theVirtualViewport.setBusy(true);
						// Attaching this viewer leads the look-ahead image to call
						// lookAheadLoadComplete once it has finished, or immediately if it already
						// has.
						lookAheadImage.setImageViewer(this);
					}
				}
				else
					lookAheadLoadFailed = true;
					
				if (lookAheadLoadFailed) {
					// An imageTypeViewed of 0 reloads through the virtual viewport. Any other
					// value first fetches the large thumbnail at generation resolution 1.
					if (imageTypeViewed == 0)
						theVirtualViewport.reload();
					else
						downloadLargeThumbnailImage();
				}
			}
		}
		else {
			debugOut("startLoading(), Page is null inacting super class method.");
			super.startLoading();
		}
	}
	
	/**
	 * @see ImageViewer#downloadLargeThumbnailImage()
	 */
	protected void downloadLargeThumbnailImage() 
	{
		// Resolution index 1 is the source for the large thumbnail. If the file list has no such
		// entry, the code falls back to the small thumbnail through jpegLoadFailed.
		int imageGenRes = 1;
		if (theNotSoMiniThumbnail == null) {

			if (imageGenRes < imageFiles.length) {
				
				// A format of 2 is loaded as JTIP, and only its first tile is requested. Every
				// other format is fetched as a JPEG.
				if (imageFiles[imageGenRes].format == ImageFile.IMAGE_TYPE_JTIP) {
					Vector tilesToLoad = new Vector();

					tilesToLoad.addElement((InsightJtipTile)((InsightJtipImage)imageFiles[imageGenRes]).getTiles().firstElement());
					JtipTileLoader loader = new JtipTileLoader(this, this, tilesToLoad);
					loader.start();				
				} 
				else {
						// added for JPEG file caching
					String cachingID = ImageViewer.constructCachingID(getImageID(), this, imageGenRes);
					ImageFile file = new ImageFile(imageFiles[imageGenRes].imageSize, imageGenRes, createURL(imageGenRes), 0);

					JpegImageLoader loader = new JpegImageLoader(this, this, file, cachingID);
					loader.start();
				}
			} 
			else {
				jpegLoadFailed();
			}

		} else {
			// A large thumbnail already exists, so the code goes straight to completion with a
			// null image, which skips createLargeThumbnail.
			jpegLoadComplete(null);
		}
	}

	/**
	 * Displays the image delivered by the look-ahead cache.
	 */
	public synchronized void lookAheadLoadComplete(LookAheadImage lai) 
	{
		if (lai != null) {
			lookAheadImage = lai;
			hideLargeThumb = false;
	
			if (lookAheadImage instanceof LookAheadImageJPEG) {
				loadCompleteJpeg(lookAheadImage.getFinalImage());
			} 
			else if (lookAheadImage instanceof LookAheadImageJP2) {
				Point portionPoint = ((LookAheadImageJP2)lookAheadImage).getFinalImagePoint();
				loadCompleteJp2(((LookAheadImageJP2)lookAheadImage).getLargeThumbnailImage(), lookAheadImage.getFinalImage(), portionPoint.x, portionPoint.y);
			} 
			else if (lookAheadImage instanceof LookAheadImageSID) {
				Point portionPoint = ((LookAheadImageSID)lookAheadImage).getFinalImagePoint();
				loadCompleteSid(((LookAheadImageSID)lookAheadImage).getLargeThumbnailImage(), lookAheadImage.getFinalImage(), portionPoint.x, portionPoint.y);
			} 
			else if (lookAheadImage instanceof LookAheadImageJTIP) {
				loadCompleteJtip(((LookAheadImageJTIP)lookAheadImage).getLargeThumbnailImage(), ((LookAheadImageJTIP)lookAheadImage).getFilledTiles());		
			}
		}
	}
	
	/**
	 * JPEG load completed and this is the final image that is displayed
	 * @param newImage  new image to be displayed
	 */
	public void loadCompleteJpeg(Image newImage)
	{
		if (theVirtualViewport instanceof JpegViewport) {
			theVirtualViewport.setBusy(false);
			((JpegViewport)theVirtualViewport).setView(newImage);
			zoomComplete(newImage);
		}
	}

	
	/** 
	 *  JP2 load completed and this is the final image that is displayed
	 *
	 *  @param largeThumbnail  large thumbnail image, may be null
	 *  @param jp2Portion  image portion to be displayed
	 *  @param left  x location of the portion
	 *  @param top  y location of the portion
	 */
	public void loadCompleteJp2(Image largeThumbnail, Image jp2Portion, int left, int top)
	{
		// If no large thumbnail was supplied, use the smaller thumbnail
		// that was set when this ImageViewer was first created/opened.
		if(theNotSoMiniThumbnail == null) {
			Image largeImage = largeThumbnail;

			if(largeThumbnail == null) {
				largeImage = theImageThumbnail.getImage();
			}

			createLargeThumbnail(largeImage);
		}

		// Listener views are refreshed only while this viewer is in front position 0 on the
		// desktop.
		if(mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0) {
			setListenerViews();
		}

		recalculateViewRectangle();

		if (theVirtualViewport != null) {
			((Jp2VirtualViewport)theVirtualViewport).setView(new ImageIcon(jp2Portion), left, top);
			((Jp2VirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
			theVirtualViewport.setBusy(false);
		}

		// setZooming(false) also tells the document that the page has finished loading, and the
		// next line starts the workspace's next queued image.
		setZooming(false);

		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}


	/** 
	 * SID load completed and this is the final image that is displayed
	 * @param largeThumbnail  large thumbnail image, may be null
	 * @param sidPortion  image portion to be displayed
	 * @param left  x location of the portion
	 * @param top  y location of the portion
	 */
	public void loadCompleteSid(Image largeThumbnail, Image sidPortion, int left, int top)
	{
		// If no large thumbnail was supplied, use the smaller thumbnail
		// that was set when this ImageViewer was first created/opened.
		if(theNotSoMiniThumbnail == null) {
			Image largeImage = largeThumbnail;

			if(largeThumbnail == null) {
				largeImage = theImageThumbnail.getImage();
			}

			createLargeThumbnail(largeImage);
		}

		if(mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0) {
			setListenerViews();
		}

		recalculateViewRectangle();

		if (theVirtualViewport != null) {
			((SidVirtualViewport)theVirtualViewport).setView(new ImageIcon(sidPortion), left, top);
			((SidVirtualViewport)theVirtualViewport).markCurrentImageFlushable(false);
			theVirtualViewport.setBusy(false);
		}

		setZooming(false);

		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}

	
	/**
	 * Set a new image in the view
	 */
	public void loadCompleteJtip(Image largeThumbnail, Vector filledTiles)
	{
		if(theNotSoMiniThumbnail == null) {
			Image largeImage = largeThumbnail;

			if(largeThumbnail == null) {
				largeImage = theImageThumbnail.getImage();
			}

			createLargeThumbnail(largeImage);
		}

		if(mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0) {
			setListenerViews();
		}

		recalculateViewRectangle();

		if (theVirtualViewport != null) {
			theVirtualViewport.setBusy(false);
			((JtipVirtualViewport)theVirtualViewport).tileLoadComplete(filledTiles);
		}

		setZooming(false);

		InsightConstants.main.getMediaWorkspace().loadNextImage();
	}

	/**
	 *  Creates the large thumbnail once it has been loaded.
	 */
	public void largeThumbnailLoadFinished(Image largeThumbnail)
	{
			// If no large thumbnail was supplied, use the smaller thumbnail
			// that was set when this ImageViewer was first created/opened.
		if(theNotSoMiniThumbnail == null)
		{
			Image largeImage = largeThumbnail;
	
			if(largeThumbnail == null) {
				largeImage = theImageThumbnail.getImage();
			}
	
			createLargeThumbnail(largeImage);
			
			hideLargeThumb = false;
	
			if(mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0) {
				setListenerViews();
			}
		} 
	}

	/** 
	 * Sets the visible state of the button that launches the MPD.
	 * @param show whether the button is shown
	 */
	protected void showGlassButton(boolean show)
	{
		showGlassButton = show;

		if(show) {
			// The button is removed before it is added again, which avoids adding it twice and
			// brings it to the top of the layer.
			viewportLayer.remove(theGlassButton);
			viewportLayer.add(theGlassButton);
			theGlassButton.setVisible(true);
		} 
		else {
			viewportLayer.remove(theGlassButton);
		}

		viewportLayer.doLayout();
		viewportLayer.repaint();
	}
	
	/** 
	 *	@see ImageViewer#notifyListenersResChanged()
	 */
	protected void notifyListenersResChanged()
	{
		MediaViewerListener listener;
		for (int i = 0; i < listeners.size(); i++) {
			listener = (MediaViewerListener)listeners.elementAt(i);
			// The large-thumbnail frame is left out while hideLargeThumb is true. Each completion
			// path resets that flag to false.
			if (!hideLargeThumb || listener != mpd.getMediaWorkspace().getLargeThumbnailFrame().getThumbnail())
				listener.resolutionChanged(this);
		}
	} 

	/** 
	 * Overridden to update MediaViews of the image listners.
	 */
	public  void setListenerViews()
	{
		MediaViewerListener listener;
		for (int i = 0; i < listeners.size(); i++) {
			listener = (MediaViewerListener)listeners.elementAt(i);
			if (!hideLargeThumb || listener != mpd.getMediaWorkspace().getLargeThumbnailFrame().getThumbnail())
      			listener.setMediaView(this);
		}
	}


	/** 
	 * Toggles the visible state of hotspots
	 */
	public void setLinksVisible() {
		setLinksVisible(!linksVisible);
	}
	
	/** 
	 * Sets the visible state of hotspots
	 */
	public void setLinksVisible(boolean visible) {
		// false maps to mode 0 and true to mode 1, so this overload never activates annotation
		// links.
		if (!visible)
			 setLinksVisible(MultipageDocumentSeries.LINK_MODE_HIDE);
		else
			 setLinksVisible(MultipageDocumentSeries.LINK_MODE_SHOW);
	}
	
	/** 
	 * Overrides super to set active links.
	 * Sets the visible state of hotspots.
	 */
	public void setLinksVisible(int linkMode)
	{
		// Mode 1 shows the links. Mode 2 also shows them and activates annotation links, and any
		// other mode hides them all.
		if ((linkMode == MultipageDocumentSeries.LINK_MODE_SHOW) || (linkMode == MultipageDocumentSeries.LINK_MODE_OPEN)) 
			linksVisible = true;
		else
			linksVisible = false;

		debugOut("theLinks.size() is: " + theLinks.size());

		for(int i = 0; i < theLinks.size(); i++)
		{
			Link thisLink = (Link)theLinks.elementAt(i);
			thisLink.setVisible(linksVisible);
			if (thisLink instanceof AnnotationLink) {
				if (linkMode == MultipageDocumentSeries.LINK_MODE_OPEN)
					thisLink.activate();
				else
					thisLink.deactivate();
			}
		}
	}

	/**
	 * Closes the zoom lens and this viewer and notifies the document.
	 * @see com.talrabex.insight.client.media.ImageViewer#close()
	 */
	public void close()
	{
		boolean shouldClose = true;

		if (zoomLens != null)
			zoomLens.closeZoomLens();

		super.close();
		open = false;
		// The look-ahead image is detached so that a late completion does not reach a closed
		// viewer, and only then is the document told.
		if (lookAheadImage != null)
			lookAheadImage.setImageViewer(null);
		lookAheadImage = null;
		mpd.memberImageViewerClosing(this);
	}
	
	/** 
	 *  Set the Zooming state.
	 */
	public void setZooming(boolean zoom)
	{
		super.setZooming(zoom);

		// Tell the document the page has finished loading once zooming stops
		if ( !zoom ) mpd.loadFinished(mpdPage);
	}

	public synchronized void zoomComplete(Image newImage) {
		super.zoomComplete(newImage);
		
		hideLargeThumb = false;
			
		if (mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();
	}
	
	public void tileLoadComplete(Vector jtipFilledTiles) {
		Image newImage = null;
		if (jtipFilledTiles != null && jtipFilledTiles.size() > 0)
			newImage = ((JtipFilledTile)jtipFilledTiles.firstElement()).tileImage;
		jpegLoadComplete(newImage);
	}

	public void jpegLoadComplete(Image newImage) {
		if(theNotSoMiniThumbnail == null && newImage != null) 
				createLargeThumbnail(newImage);	
		
		theVirtualViewport.reload();
		hideLargeThumb = false;

		if (mpd.getMediaWorkspace().getDesktop().getPosition(this) == 0)
			setListenerViews();
	}

	public void jpegLoadFailed() {
		jpegLoadComplete(theImageThumbnail.getImage());
	}


	/**
	 * @return boolean whether this instance is open
	 */
	public boolean isOpen() {
		return open;
	}
	
	/**
	* Sets existence of this viewer.
	* @param open The boolean flag passed for open status of viewer.
	*/
	public void setOpen(boolean open) {
		this.open = open;
	}
	
	/** 
	* Gets the MultipageDocument that this page belongs to.
	*/
	public MultipageDocument getMultipageDocument() {
		return mpd;
	}
	
	/** 
	* Gets the MpdThumbnail that was used as the base for this page
	*/
	public MpdThumbnail getMpdThumbnail() {
		return thumbnail;
	}
	
	/** 
	 * Get the page displayed by this viewer.
	 */
	public MultipageDocumentPage getPage() 	{
		return (mpdPage);
	}
	
	/** 
	* Get the Scale Dimension for the page.
	*/
	public Dimension getScaleDim() {
		return (scaleDim);
	}

	/** 
	* Get the view position of the MPD
	*/
	public Point getViewPosition() {
		return viewPosition;
	}

	/** 
	* Get the Image files vector for the page.
	*/
	public Vector getImageFilesVector() {
		return (imageFilesVector);
	}
	
	/**
	 * @return whether the zoom border is shown with a non-empty size
	 */
	public boolean isShowingBorder() {
		// The border counts as shown only when it is visible and both the holder and the label
		// have a non-zero size. removeZoomBorder hides it by shrinking it to zero size.
		if ( !borderHolder.isVisible() && !whiteBorder.isVisible()) {
			return false;
		} else {
			return (borderHolder.getWidth() > 0 && borderHolder.getHeight()> 0 && 
					whiteBorder.getWidth() > 0 && whiteBorder.getHeight() > 0);	
		}
	}
	

	/**
	 * Adds a border mimicking the zoom box around the magnified image area.
	 */
	public void addZoomBorder() {
		
		if (zoomLens != null) {
			Rectangle imageAreaBounds = zoomLens.getImageBoundsMagnified();
			int boxBorderWidth = 3;
			// The box is three pixels larger than the magnified area on every side, which matches
			// the two matte borders, and it is shifted by the view position so it lands in
			// viewport-layer coordinates. An area at (50,40) sized 100x80, seen at view position
			// (10,0), gives a box at (37,37) sized 106x86.
			Rectangle boxBounds = new Rectangle(imageAreaBounds.x - boxBorderWidth - getVirtualViewport().getViewPosition().x, imageAreaBounds.y - boxBorderWidth - getVirtualViewport().getViewPosition().y , imageAreaBounds.width + 2*boxBorderWidth, imageAreaBounds.height + 2*boxBorderWidth);

			borderHolder.setBounds(boxBounds);
			whiteBorder.setSize(boxBounds.getSize());
			int boxX = borderHolder.getX();
			int boxY = borderHolder.getY();
		
			// Clamping puts the left and top edges first and then the right and bottom edges, so a
			// box wider than the viewport ends up with a negative x and is aligned to the right
			// edge.
			if (boxX < 0) {
				boxX = 0;
			}
			if (boxY < 0) {
				boxY = 0;
			}
			
			if (boxX + borderHolder.getWidth() > getVirtualViewport().getWidth()) {
				boxX = getVirtualViewport().getWidth() - borderHolder.getWidth();
			}
			if (boxY + borderHolder.getHeight() > getVirtualViewport().getHeight()) {
				boxY = getVirtualViewport().getHeight() - borderHolder.getHeight();
			}

			borderHolder.setLocation(boxX,boxY);
				// restore zoombox visibility on screen
			if ( !zoomLens.isInvisible()) {
				borderHolder.setVisible(true);
				whiteBorder.setVisible(true);
			}	
		}
	}

	/**
	 * Adds a border to mimic the zoom box 
	 * @param position the Point where the border is placed
	 */
	public void addZoomBorder(Point position) {
		
		if (zoomLens != null) {
			Rectangle imageAreaBounds = zoomLens.getImageBoundsMagnified();
			int boxBorderWidth = 3;
			// Here the position is taken as already in layer coordinates, so no view-position
			// offset is subtracted.
			Rectangle boxBounds = new Rectangle(position.x - boxBorderWidth, position.y - boxBorderWidth , imageAreaBounds.width + 2*boxBorderWidth, imageAreaBounds.height + 2*boxBorderWidth);

			borderHolder.setBounds(boxBounds);
			whiteBorder.setSize(boxBounds.getSize());
			int boxX = borderHolder.getX();
			int boxY = borderHolder.getY();
		
			if (boxX < 0) {
				boxX = 0;
			}
			if (boxY < 0) {
				boxY = 0;
			}
			
			// This overload clamps against the view size, whereas the no-argument overload clamps
			// against the viewport's own width and height.
			if (boxX + borderHolder.getWidth() > getVirtualViewport().getViewSize().width) {
				boxX = getVirtualViewport().getViewSize().width - borderHolder.getWidth();
			}
			if (boxY + borderHolder.getHeight() > getVirtualViewport().getViewSize().height) {
				boxY = getVirtualViewport().getViewSize().height - borderHolder.getHeight();
			}

			borderHolder.setLocation(boxX,boxY);
			// restore zoombox visibility on screen
			borderHolder.setVisible(true);
			whiteBorder.setVisible(true);
		}
	}
	
	/**
	 * Shrinks the zoom border to nothing.
	 */
	public void removeZoomBorder() {
		borderHolder.setBounds(0, 0, 0, 0);
		whiteBorder.setSize(0,0);
	}
	
	/**
	 * Hides the zoom border.
	 */
	public void hideZoomBorder() {
		whiteBorder.setVisible(false);
		borderHolder.setVisible(false);
	}
	/**
	 * Shows the zoom border again.
	 */
	public void restoreZoomBorder() {
		borderHolder.setVisible(true);
		whiteBorder.setVisible(true);
	}
	/**
	 * Resizes the zoom border to match the zoom lens size and magnification.
	 */
	public void adjustZoomBorderRatio() {
		
		if (zoomLens != null) {
			Dimension zoomLensSize = zoomLens.getSize();
			// The box covers the area the lens shows magnified, so it is the lens size divided by
			// the magnification. A 300x200 lens at 2x gives a 150x100 box, and the int cast
			// truncates.
			Dimension zoomBoxSize = new Dimension((int)(zoomLensSize.width/zoomLens.getMagnification()), (int)(zoomLensSize.height/zoomLens.getMagnification()));
			
			// Clamping and repainting happen only when the size has really changed.
			if ( !zoomBoxSize.equals(borderHolder.getSize())) {
				borderHolder.setSize(zoomBoxSize);
				whiteBorder.setSize(zoomBoxSize);
			
				int boxX = borderHolder.getX();
				int boxY = borderHolder.getY();
		
				if (boxX < 0) {
					boxX = 0;
				}
				if (boxY < 0) {
					boxY = 0;
				}
			
				if (boxX + borderHolder.getWidth() > getVirtualViewport().getWidth()) {
					boxX = getVirtualViewport().getWidth() - borderHolder.getWidth();
				}
				if (boxY + borderHolder.getHeight() > getVirtualViewport().getHeight()) {
					boxY = getVirtualViewport().getHeight() - borderHolder.getHeight();
				}

				borderHolder.setLocation(boxX,boxY);
			
				borderHolder.repaint();
			}
		}
	}
	
	/** 
	 * Activates the viewer and starts a pan or a zoom,
	 * or records the press point on the zoom border.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() != borderHolder) {
			mpd.getMediaWorkspace().getControlPanel().isDataWindowOpen();
			
			Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
			eventX = e.getX(); 
			eventY = e.getY();
			parentX = p.x;
			parentY = p.y;
			
			startingBounds = getBounds();
			if (open)
			{
				setActive();
				
				if (toolListeners.size() == 0 && theControlPanel.controlPan.isSelected())
				{
					startPan(e);			
				}
				else if (toolListeners.size() == 0 && !isZooming() && theControlPanel.controlEnlarge.isSelected())
				{
					viewportLayer.add(zoomBox);
				}
			}
			else
			{
				setActive();
				
				if (toolListeners.size() == 0 && theControlPanel.controlPan.isSelected())
				{
					startPan(e);	
				}
				else if (toolListeners.size() == 0 && !isZooming() && theControlPanel.controlEnlarge.isSelected())
				{
					viewportLayer.add(zoomBox);
				}
			}
		}
		
		// A press on the border records the grab offset, so a drag keeps the same point under the
		// cursor.
		if (e.getSource() == borderHolder && isShowingBorder()) {
			pointDraggedOnBorderHolder = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), borderHolder);
		}
	}
	
	/** 
	 * Drags the image within the viewport, or drags the zoom border.
	 */
	public void mouseDragged(MouseEvent e) 
	{
		if (e.getSource() != borderHolder) {		
			super.mouseDragged(e);
			
			if ( zoomLens != null) {
				if (zoomLens.isPositionedOffEdge() ) {
					Point zoomViewContentsLocation = new Point(zoomLens.getLocation().x - getLocation().x, zoomLens.getLocation().y - getLocation().y);
		
					if ( !isShowingBorder()) {
						addZoomBorder();
					}
					updateZoomLensContentsFromZoomBox();
					
					if (zoomLens.isInvisible()) {
						hideZoomBorder();
					}
						
				} else {
					if (isShowingBorder()) {
						removeZoomBorder();
					}
				}
			}
		} else {
			Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), getViewportLayer());
			// If the drag arrives without a recorded press, the current point is used as the grab
			// offset.
			if (pointDraggedOnBorderHolder == null) {
				pointDraggedOnBorderHolder = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), borderHolder);			
			}
			int newX = p.x - pointDraggedOnBorderHolder.x;
			int newY = p.y - pointDraggedOnBorderHolder.y;
			
			Point newZoomBoxLocation = keepZoomBoxWithinImageBounds(new Point(newX, newY));
					
			getDesktopPane().getDesktopManager().dragFrame(borderHolder, newZoomBoxLocation.x, newZoomBoxLocation.y);
			
			updateZoomLensContentsFromZoomBox();		
		}
	}
	
	/** 
	 *	Stop moving the image.
	 */
	public void mouseReleased(MouseEvent e) 
	{
		if (e.getSource() != borderHolder) {			
			super.mouseReleased(e);

			if ( zoomLens != null) {
				if (zoomLens.isPositionedOffEdge() ) {
					
					// While the enlarge or reduce tool is selected, the border is rebuilt from the
					// lens bounds every time, even if it is already showing.
					if ( !isShowingBorder() || theControlPanel.controlEnlarge.isSelected() || theControlPanel.controlReduce.isSelected()) {
						addZoomBorder();
										
						if (zoomLens.isInvisible()) {
							hideZoomBorder();
						}
					}
					
					updateZoomLensContentsFromZoomBox();
					zoomLens.reloadZoomView();
						
				} else {
					if (isShowingBorder()) {
						removeZoomBorder();
					}
				}
			}
		} else {
			// This branch assumes zoomLens is not null. The border holder is only sized to a
			// non-zero area when a lens exists.
			zoomLens.reloadZoomView();
		}
	}

	/**
	 * Minimize the ImageViewer into the StatusBarIconSidebar.
	 */
	public void minimize() 
	{
		if ( !isZooming() ) {
			super.minimize();
			if (zoomLens != null && zoomLens.isPositionedOffEdge()) {
				
				addZoomBorder();
		
				if ( zoomLens.isInvisible()) {
					hideZoomBorder();
				}
				
				updateZoomLensContentsFromZoomBox();
				
			} else if (zoomLens != null && !zoomLens.isPositionedOffEdge() && isShowingBorder() ) {
				removeZoomBorder();
			}
		}
	}
	
	/** 
	 *  Update zoom lens contents. 
	 */
	public void updateZoomLensContentsFromZoomBox() {
				
		if ( zoomLens != null) {
			// The offset of WHITE_ZOOM_BORDER_WIDTH + BLACK_ZOOM_BORDER_WIDTH (3) skips both matte
			// borders, so the point is the first pixel inside the box and not its outer edge.
			Point topLeftWhiteBorder = SwingUtilities.convertPoint(borderHolder, WHITE_ZOOM_BORDER_WIDTH + BLACK_ZOOM_BORDER_WIDTH, WHITE_ZOOM_BORDER_WIDTH + BLACK_ZOOM_BORDER_WIDTH, getViewportLayer());

			// Maps the box's inner top-left corner into zoomed-image coordinates: the position on
			// the layer plus the viewport's scroll offset, times the magnification. With the
			// corner at (40,30), a view position of (100,0) and magnification 2, the zoom view
			// goes to (280,60).
			Point topLeftInZoomedImage = new Point((int)(topLeftWhiteBorder.x * zoomLens.getMagnification() + getVirtualViewport().getViewPosition().x * zoomLens.getMagnification()), (int)(topLeftWhiteBorder.y * zoomLens.getMagnification() + getVirtualViewport().getViewPosition().y * zoomLens.getMagnification()));
			zoomLens.setZoomViewPosition(topLeftInZoomedImage,false,false);
		}
	}
	
	/**
	 * @param location proposed zoom box location
	 * @return the location adjusted to keep the zoom box within the image
	 */
	protected Point keepZoomBoxWithinImageBounds(Point location) {
		//adjust proposed location to keep entire zoombox inside Mpd image
		
		int newLocationX = location.x;
		int newLocationY = location.y;
		
		Point viewOrigin = getVirtualViewport().getViewPosition();
		Dimension mpdViewportSize = getVirtualViewport().getViewSize();
		
		// The location is in viewport-layer coordinates, so the image's left and top edges sit at
		// minus the view origin. With a view origin of (30,0), x cannot go below -30.
		if (newLocationX < 0 - viewOrigin.x) {
			newLocationX = 0 - viewOrigin.x;
		}
		
		if (newLocationY < 0 - viewOrigin.y) {
			newLocationY = 0 - viewOrigin.y;
		}
			 
		// The box's right edge, viewOrigin.x + x + width, must not pass the view width. A view
		// width of 500, an origin of 30 and a width of 106 cap x at 364.
		if (newLocationX + viewOrigin.x + borderHolder.getWidth() > mpdViewportSize.width) {
			newLocationX = mpdViewportSize.width - viewOrigin.x - borderHolder.getWidth();
		}
	
		if (newLocationY + viewOrigin.y + borderHolder.getHeight() > mpdViewportSize.height) {
			newLocationY = mpdViewportSize.height - viewOrigin.y - borderHolder.getHeight();
		}
		
		return new Point(newLocationX, newLocationY);
	}
	
	
	public JPanel getBorderHolder() 
	{
		return borderHolder;
	}

	public JLabel getWhiteBorder()
	{
		return whiteBorder;
	}
	
	/**
	 * Creates an invisible zoom lens and adds it to the desktop.
	 */
	protected void createZoomLens() {
		// The lens is created invisible, and mpd.performZoomLens decides when to show it.
		zoomLens = new ZoomLens(mpd.getParentPane(), mpd, mpd.getStatusBar(), this);
		zoomLens.toFront();
		zoomLens.makeInvisible();
		// The lens is added one layer below PALETTE_LAYER, so palette windows stay above it.
		mpd.getMediaWorkspace().getDesktop().add(zoomLens, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
	}
	
	public void toggleZoomLensActive() {
		mpd.toggleZoomLensActive();
	}

	/**
	 * Creates the zoom lens if needed and lets the document show it.
	 */
	public void performZoomLens() {
		if (zoomLens == null) {
			createZoomLens();
		}
		
		mpd.performZoomLens();
	}
	
	/** 
	 * Writes a debug message at level 2, prefixed with "MpdImageViewer: ".
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/** 
	 * Writes a debug message at the given level, prefixed with "MpdImageViewer: ".
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MpdImageViewer: " + s, level);
	}

}
