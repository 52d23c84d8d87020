package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.media.AudioViewer;
import com.talrabex.insight.client.media.ImageMagnifiableViewer;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.JpegImageLoader;
import com.talrabex.insight.client.media.JpegLoadListener;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.QtvrViewer;
import com.talrabex.insight.client.media.VideoViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.OpenImage;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.LinkData;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Insight client side Image link class. It extends Link to provide the
 * link marker and activation/deactivation
 */
public class ImageLink extends Link implements JpegLoadListener
{
    //*************************
    //*** PROTECTED MEMBERS ***
    //*************************

    /** The link data object */
    protected ImageLinkData		linkData			= null;
    protected ImageLinkData		linkDataBackup		= null; // For restoring during rollbacks

    /** The Image link's thumbnail object **/
    protected ImageLinkThumbnail	imageLinkThumbnail	= null;  // The Thumbnail used to carry all the image file info
    protected ImageLinkThumbnail	imageLinkThumbBackup	= null;

    /** The MediaViewer created by this link */
    protected MediaViewer		linkedMediaViewer	= null;
    protected MediaViewer		linkedMVBackup		= null;

    /** The top level image files for the linked image **/
    protected Vector			linkedImageFiles	= null;

    /** Member flag that states that the main client is downloading the large thumbnail image. */
    protected boolean			downloadingLargeThumb	= false;

    /** The jpeg image loader that will download the large thumbnail image **/
    protected JpegImageLoader		jpegImageLoader		= null;

    /** The image loaded by jpegImageLoader **/
    protected Image			largeThumbImage		= null;

    /** Flag for whether the link still needs its info downloaded from the server */
    protected boolean			downloadRequired	= false;

    /** Flag for whether the Image Link load process has started or not */
    protected boolean			startedLoading		= false;

    //********************
    //*** CONSTRUCTORS ***
    //********************

    /**
     * Constructs a ImageLink object for the given Link Data object
     */
    public ImageLink(ImageLinkData linkData, ImageViewer requesterViewer, MediaWorkspace mediaWorkspace)
    {
	this(linkData, requesterViewer, mediaWorkspace, false);
    }

    /**
     * Constructs a ImageLink object for the given Link Data object
     */
    public ImageLink(ImageLinkData linkData, ImageViewer requesterViewer,
		     MediaWorkspace mediaWorkspace, boolean forceNoLoad)
    {
	// Initialize Link
    	super(2, requesterViewer, mediaWorkspace, forceNoLoad);

	this.linkData = linkData;

	// Create the correct button depending on media type.
	if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_AUDIO)
	{
	    // Media types 2, 3 and 4 get the audio, video and QTVR icons; any other type gets the
	    // plain image icons.
	    linkButton	= createImageButton(PASSIVE_IMAGE_LINK_AUDIO_ICON, ROLLOVER_IMAGE_LINK_AUDIO_ICON,
					    SELECTED_IMAGE_LINK_AUDIO_ICON);
	}
	else if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_VIDEO)
	{
	    linkButton	= createImageButton(PASSIVE_IMAGE_LINK_VIDEO_ICON, ROLLOVER_IMAGE_LINK_VIDEO_ICON,
					    SELECTED_IMAGE_LINK_VIDEO_ICON);
	}
	else if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_QTVR)
	{
	    linkButton	= createImageButton(PASSIVE_IMAGE_LINK_QTVR_ICON, ROLLOVER_IMAGE_LINK_QTVR_ICON,
					    SELECTED_IMAGE_LINK_QTVR_ICON);
	}
	else
	{
	    linkButton	= createImageButton(PASSIVE_IMAGE_LINK_ICON, ROLLOVER_IMAGE_LINK_ICON,
					    SELECTED_IMAGE_LINK_ICON);
	}

        linkType = 2;

	// add the link button to the link overlay
	add(linkButton);

	// set the location and size of the link
	linkButton.setLocation(0,0);
    	// The panel is sized to its single button.
    	setSize(linkButton.getSize());
	this.setPreferredSize(linkButton.getSize());
	this.setMinimumSize(linkButton.getSize());

	// now make the panel opaque and assign it the correct color for
	// this image link
	setOpaque(true);
	setBackground(linkData.getColor());

	// With forceNoLoad no thumbnail is created, so clicks and activate do nothing until
	// setLinkedMediaViewer supplies one.
	if (!forceNoLoad)
	{
	    // Loads the thumbnail view for this Image Link
	    String[] info = new String[linkData.getInformation().size()];
	    linkData.getInformation().copyInto(info);
	    // Built before configureLinkData and registration, because registering with the controller
	    // starts loading through startLoading.
	    imageLinkThumbnail = new ImageLinkThumbnail(linkData.getLinkedObjectID(),
							linkData.getLinkedImageID(),
							new CollectionKeyWrapper(
							    linkData.getLinkedImageInstitutionID(),
							    linkData.getLinkedImageCollectionID(),
							    linkData.getLinkedImageVCID()),
						        info, linkData.getLinkedMediaType(), (ImageFile) null);
	    // Configures the ImageLinkData object
	    configureLinkData();

	    // Need to download image link data
	    downloadRequired = true;

	    // register with the load controller, which starts the loading
	    ImageLinkLoadController.addImageLink(this);
	}

	// Back up the data if recovery is to be needed
	linkDataBackup = new ImageLinkData(linkData);
	// The backup refers to the same thumbnail object, and is null when forceNoLoad was set.
	imageLinkThumbBackup = imageLinkThumbnail;
    }

    //*******************
    //*** OPERATIONS ***
    //*******************

    /**
     * Returns a boolean indicating whether the Image Link's load process
     * has started;
     **/
    public boolean isLoadStarted()
    {
	// True only for links built without forceNoLoad whose loading has begun.
	return (startedLoading == true && downloadRequired == true);
    }

    /**
     * Called if the thumbnail needs to be downloaded from the Insight Server.
     */
    public void startLoading()
    {
	// Guards against starting twice and against links that have nothing to download.
	if (downloadRequired && !startedLoading)
	{
	    debugOut("Start loading.");

	    startedLoading = true;

	    // Loads the thumbnail image
	    imageLinkThumbnail.startLoading();

	    //Start the loading of the large thumbnail image
	    downloadLargeThumbnailImage();
	}
    }

    /**
     * Called when this ImageLink is being replaced with a new ImageLink.
     */
    public void flush()
    {
	if (imageLinkThumbnail != null)
	    imageLinkThumbnail.flush();

	imageLinkThumbnail = null;

	if (largeThumbImage != null)
	    largeThumbImage.flush();

	largeThumbImage = null;
    }

    /**
     * Returns the stored LinkData object
     */
    public LinkData getLinkData()
    {
	return linkData;
    }

    /**
     * Returns the Image Link's thumbnail image, or null if there is no thumbnail.
     */
    public ImageIcon getThumbnailImage()
    {
	return (imageLinkThumbnail != null ? imageLinkThumbnail.getThumbnailImage() : null);
    }

    /**
     * Extracts current ImageViewer settings for this link and stores them in
     * the LinkData object
     */
    public void saveSettings()
    {
	saveSettings(true);
    }

    public void saveSettings(boolean backup)
    {
	// Grabs the current image settings if the link is currently active
	if (linkedMediaViewer != null)
	{
	    // Needed for rollback
	    linkData.setResolution(linkedMediaViewer.getResolution());
	    linkData.setImageType(linkedMediaViewer.getImageTypeViewed());

	    Dimension dt = mediaWorkspace.getDesktop().getSize();
	    // The window rectangle is stored in virtual form relative to the current desktop size, so
	    // it can be mapped back onto a desktop of a different size.
	    linkData.setWindowRectangle(translateToVirtual(linkedMediaViewer.getBounds(), dt.width, dt.height));
	    linkData.setTotalImageSize(linkedMediaViewer.getTotalImageSize());

	    Rectangle rec = linkedMediaViewer.getViewportRectangle();
	    linkData.setViewportPosition(new Point(rec.x,rec.y));

	    // image state 1 is maximized, 2 is minimized
	    linkData.setImageMaximized(linkedMediaViewer.getImageState() == MediaViewer.MAXIMIZED);
	    linkData.setImageMinimized(linkedMediaViewer.getImageState() == MediaViewer.MINIMIZED);

	    // Without backup the rollback state taken earlier stays unchanged.
	    if (backup)
	    {
		// Needed for rollback
		linkDataBackup = new ImageLinkData(linkData);
		imageLinkThumbBackup = imageLinkThumbnail;
		linkedMVBackup = linkedMediaViewer;
	    }
	}
    }

    /**
     *  Restores ImageLink data that was stored when the ImageLink was first created.
     **/
    public void rollback()
    {
	// A new object is built from the backup, so setters later called on linkData leave the backup
	// object itself unchanged and rollback can be repeated.
	linkData = new ImageLinkData(linkDataBackup);
	updateColor();
	imageLinkThumbnail = imageLinkThumbBackup;

	// Without a backup viewer the current one is kept.
	if (linkedMVBackup != null)
	    linkedMediaViewer = linkedMVBackup;

	if (imageViewer != null)
	    setLocation(imageViewer.getTotalImageSize());
    }

    /**
     * Opens this link as a new media viewer.
     */
    public void activate()
    {
	// ignore multiple activations
	if (linkActivated ==  false && imageLinkThumbnail != null && imageLinkThumbnail.thumbnailImageReady() && !downloadingLargeThumb)
	{
	    // Set before the viewer is built so a repeated activation is ignored while this one runs;
	    // it is reset below if the viewer cannot be built.
	    linkActivated = true;

	    grabLinkedImageFiles();
	    if (linkedImageFiles != null)
	    {
		// Launch the correct viewer
		if  (imageLinkThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_IMAGE)
		{
		    linkedMediaViewer = new ImageMagnifiableViewer(imageLinkThumbnail,
							linkedImageFiles,
							linkData.getResolution(),
							imageLinkThumbnail.getThumbnailImage(),
							linkData.getTotalImageSize(),
				    		        mediaWorkspace.getControlPanel(),
						        mediaWorkspace.getDesktop());
		}
		else if (imageLinkThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_AUDIO)
		{
		    linkedMediaViewer = new AudioViewer(imageLinkThumbnail,
						linkedImageFiles,
						linkData.getResolution(),
						linkData.getTotalImageSize(),
						mediaWorkspace.getControlPanel(),
						mediaWorkspace.getDesktop());
		}
		else if (imageLinkThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_VIDEO)
		{
		    linkedMediaViewer = new VideoViewer(imageLinkThumbnail,
						linkedImageFiles,
						linkData.getResolution(),
						linkData.getTotalImageSize(),
						mediaWorkspace.getControlPanel(),
						mediaWorkspace.getDesktop());
		}
		else if (imageLinkThumbnail.getMediaType() == ImageFile.MEDIA_TYPE_QTVR)
		{
		    linkedMediaViewer = new QtvrViewer(imageLinkThumbnail,
						linkedImageFiles,
						linkData.getResolution(),
						linkData.getTotalImageSize(),
						mediaWorkspace.getControlPanel(),
						mediaWorkspace.getDesktop());
		}

		// A viewer that failed construction is dropped and the flag is cleared so the link can be
		// clicked again.
		if (!linkedMediaViewer.isFullyConstructed())
		{
		    linkActivated = false;
		    return;
		}

		linkedMediaViewer.addMediaViewerListener(mediaWorkspace.getControlPanel().getThumbnail());
		linkedMediaViewer.addMediaViewerListener(mediaWorkspace.getLargeThumbnailFrame().getThumbnail());
		linkedMediaViewer.addMediaViewerListener(mediaWorkspace.getControlPanel());
		linkedMediaViewer.setImageLink(this);

		// If large thumb imge loaded, insert downloaded image into large thumb frame
	    	if (largeThumbImage != null && linkedMediaViewer instanceof ImageViewer)
	    	{
	    	    ((ImageViewer)linkedMediaViewer).createLargeThumbnail(largeThumbImage);
	    	}

    	        // Applies the stored window rectangle and viewport before the viewer is added to
    	        // the desktop.
    	        setLinkedViewerProperties();

		// add the new image to the Table
		OpenImage oi = new OpenImage( linkedMediaViewer, imageLinkThumbnail.getObjectID(),
					      imageLinkThumbnail.getImageID() );
		mediaWorkspace.getOpenImages().addElement(oi);

		debugOut("Adding to IW media: " + linkedMediaViewer.getImageID() );

		// add this image to the desktop display
		mediaWorkspace.getDesktop().add(linkedMediaViewer);

		// Make sure that linked image becomes the focus image unless it's a link election.
		if (!mediaWorkspace.getControlPanel().isLinkEditorWindowOpen())
		{
		    linkedMediaViewer.moveToFront();
		    linkedMediaViewer.setActive();
		}

		// Call IW to load next image if it is available.
		mediaWorkspace.loadNextImage();

	    }
	}
    }

    /**
     * Deactivates this Image Link
     */
    public void deactivate()
    {
	if(linkActivated)
	{
	    linkActivated = false;

    	    // if there is an active linked media viewer close it
	    if (linkedMediaViewer != null)
	    {
		// Detaches the link before removal so the closed viewer no longer refers to it.
		linkedMediaViewer.setImageLink(null);
		mediaWorkspace.removeMediaViewer(linkedMediaViewer);
	    }

	    linkedMediaViewer = null;
	    // Clears the backup so a later rollback cannot bring back the closed viewer.
	    linkedMVBackup = null;
	}
    }

    /**
     * ActionListener callback method. The link calls this method when its button is
     * activated
     */
    public void actionPerformed(ActionEvent e)
    {
	if(e.getSource() == linkButton)
	{
	    // Clicks are ignored until the thumbnail and large thumbnail loading have ended.
	    if (imageLinkThumbnail == null || imageLinkThumbnail.thumbnailImageReady() == false || downloadingLargeThumb)
	    {
		debugOut("Please wait. Image link is still loading.");
		return;
	    }

	    // In link election mode a click selects the link for editing instead of opening or closing
	    // it.
	    if (isLinkElection && editWindow != null)
	    {
		// react to this event
		editWindow.editLinkSelected(this);
	    }
	    else
	    {
		if (linkActivated)
		{
		    // link is open, so we now close it
		    deactivate();
		}
		else
		{
		    // Link is closed, so we now open as a media viewer
		    activate();
		}
	    }
	}
    }

    /**
     * Called by image viewer to reassociate link with open image viewer
     */
    public void setLinkedMediaViewer(MediaViewer theMediaViewer)
    {
	// The current viewer becomes the rollback target, so rollback returns to the viewer held
	// before this reassociation.
	linkedMVBackup = linkedMediaViewer; //save previous linked viewer.
	linkedMediaViewer = theMediaViewer;
	linkActivated = true;
	linkedMediaViewer.setImageLink(this);

	ImageFile[] ifArray = linkedMediaViewer.getImageFiles();
	linkedImageFiles = new Vector(ifArray.length);
	for(int i = 0; i<ifArray.length; i++)
	{
	    linkedImageFiles.addElement(ifArray[i]);
	}

	// Requires the viewer to return at least one image file.
	ImageFile imageFile = ifArray[0];

	String[] information = linkedMediaViewer.getThumbnail().getInformation();

	Vector v = new Vector();
	for(int i = 0; i < information.length; i++)
	{
	    v.addElement(information[i]);
	}

	// Update link data so rollback can be performed.
	linkData.setLinkedObjectID(linkedMediaViewer.getObjectID());
	linkData.setLinkedImageID(linkedMediaViewer.getImageID());
	linkData.setLinkedImageInstitutionID(linkedMediaViewer.getInstitutionID());
	linkData.setLinkedImageCollectionID(linkedMediaViewer.getCollectionID());
	linkData.setLinkedImageVCID(linkedMediaViewer.getVCID());
	linkData.setLinkedMediaType(linkedMediaViewer.getMediaType());
	linkData.setInformation(v);

	// Passes false so the backup taken earlier is kept and rollback can still undo this
	// reassociation.
	saveSettings(false);

	// Set the correct button icons depending on media type.
	if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_AUDIO)
	{
	    linkButton.setIcon(PASSIVE_IMAGE_LINK_AUDIO_ICON);
	    linkButton.setDisabledIcon(PASSIVE_IMAGE_LINK_AUDIO_ICON);
	    linkButton.setRolloverIcon(ROLLOVER_IMAGE_LINK_AUDIO_ICON);
	    linkButton.setPressedIcon(SELECTED_IMAGE_LINK_AUDIO_ICON);
	}
	else if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_VIDEO)
	{
	    linkButton.setIcon(PASSIVE_IMAGE_LINK_VIDEO_ICON);
	    linkButton.setDisabledIcon(PASSIVE_IMAGE_LINK_VIDEO_ICON);
	    linkButton.setRolloverIcon(ROLLOVER_IMAGE_LINK_VIDEO_ICON);
	    linkButton.setPressedIcon(SELECTED_IMAGE_LINK_VIDEO_ICON);
	}
	else if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_QTVR)
	{
	    linkButton.setIcon(PASSIVE_IMAGE_LINK_QTVR_ICON);
	    linkButton.setDisabledIcon(PASSIVE_IMAGE_LINK_QTVR_ICON);
	    linkButton.setRolloverIcon(ROLLOVER_IMAGE_LINK_QTVR_ICON);
	    linkButton.setPressedIcon(SELECTED_IMAGE_LINK_QTVR_ICON);
	}

	// If large thumbnail exist, save it into the ImageLink as well.
	if (linkedMediaViewer.getLargeThumbnail() != null)
	{
	    largeThumbImage = linkedMediaViewer.getLargeThumbnail().getImage();
	}

	debugOut("Thumbnail url: "+imageFile.URL);

	// Set the appropriate Thumbnail view for this Image Link
	imageLinkThumbnail = new ImageLinkThumbnail(linkedMediaViewer.getObjectID(),
						    linkedMediaViewer.getImageID(),
						    linkedMediaViewer, information,
						    linkedMediaViewer.getMediaType(),
						    linkedMediaViewer.getMiniThumbnail());
    }

    /**
     * Called when a media viewer is closing; marks the link inactive if it is
     * the linked viewer.
     */
    public void linkedMediaViewerClosing(MediaViewer theMediaViewer)
    {
	// Only the flag is cleared; the viewer reference is kept until deactivate or a new
	// association.
	if (linkedMediaViewer == theMediaViewer)
	{
	    linkActivated = false;
	}
    }

    public void imageViewerBoundsAdjusted(ImageViewer mediaViewer){}
    public void linkMoving(){}

    /**
     * Called when the large thumbnail download is completed.
     **/
    public void jpegLoadComplete(Image image)
    {
	// On failure image is null. The flag is cleared in both cases, otherwise activate and button
	// clicks would stay blocked for good.
	largeThumbImage = image;
	downloadingLargeThumb = false;

	// Let the ImageLinkLoadController know this link is available for service.
	ImageLinkLoadController.linkDoneLoading(this);
    }

    /**
     * Called when the large thumbnail download fails.
     **/
    public void jpegLoadFailed()
    {
	debugOut("Downloading large thumbnail failed.");
	// A failure is handled as completion with no image, so the load controller is still told this
	// link is done.
	jpegLoadComplete(null);
    }

    //******************************
    //***** PRIVATE OPERATIONS *****
    //******************************

    /**
     * Retrieves the ImageFiles of the linked image from the server.
     **/
    protected void grabLinkedImageFiles()
    {
	// Retrieves the top level ImageFiles for the linked image if not yet obtained
	if (linkedImageFiles == null)
	{
	    CollectionKeyWrapper collKey = new CollectionKeyWrapper(linkData.getLinkedImageInstitutionID(),
								    linkData.getLinkedImageCollectionID(),
								    linkData.getLinkedImageVCID());

	    InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, collKey);

	    if (client.areConnectionsGood())
	    {
		// On a bad connection linkedImageFiles stays null, so a later call tries the server again.
		linkedImageFiles = client.getImageFiles(linkData.getLinkedImageID(), collKey);
	    }

	    // Connections are closed whether or not the image files were fetched.
	    client.closeConnections();
	}
    }

    /**
     * Uses the JpegImageLoader to download the large thumbnail image.
     **/
    protected void downloadLargeThumbnailImage()
    {
	grabLinkedImageFiles();

	// Only image media have a large thumbnail
	if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_IMAGE)
	{
	    // If there exists a medium resolution image
	    if (linkedImageFiles != null && 1 < linkedImageFiles.size())
	    {

		// Start download of large thumbnail image
		downloadingLargeThumb = true;
		// Index 1 is taken as the medium resolution file, which requires at least two entries.
		ImageFile imageFile = (ImageFile)(linkedImageFiles.elementAt(1));

		jpegImageLoader = new JpegImageLoader(this, null, imageFile,
			ImageViewer.constructCachingID(linkData.getLinkedImageID(),
						       new CollectionKeyWrapper(linkData.getLinkedImageInstitutionID(),
										linkData.getLinkedImageCollectionID(),
										linkData.getLinkedImageVCID()), 1));
		jpegImageLoader.start();
	    }
	    else
		jpegLoadFailed(); // Let listeners know it didn't work

	}
	else
	{
	    // Non-image media have no large thumbnail, so the link is reported as done loading at
	    // once.
	    downloadingLargeThumb = false;

	    // Doesn't download anything for non Image media's (media types without large thumbnails)
            // Let the ImageLinkLoadController know this link is available for service.
            ImageLinkLoadController.linkDoneLoading(this);
	}
    }

    /**
     * Adjusts the stored window and image settings of a maximized or minimized
     * link to the current desktop size.
     */
    protected void configureLinkData()
    {
	// Determine the initial size of linked Image viewer spawned.
	if (linkData.isMaximized())
	{
	    // Get the image files of the linked image.
	    grabLinkedImageFiles();
	    if (linkedImageFiles == null)
		return;

	    ImageFile[] ifs = new ImageFile[linkedImageFiles.size()];
	    linkedImageFiles.copyInto(ifs);

	    int currentScreenWidth = mediaWorkspace.getDesktop().getSize().width;
	    int currentScreenHeight = mediaWorkspace.getDesktop().getSize().height;

	    int initialImageResolution = CollectionConfiguration.MINIMUM_RESOLUTION;

	    int index = CollectionConfiguration.MINIMUM_RESOLUTION;
	    Dimension initialImageDimensions = new Dimension();
	    Dimension currentImageDimensions = null;
	    Point imageLocation = new Point(0,0);

	    // Starting at resolution 3, find the first image that does not fit on the screen
	    // (6 is the border size of the frame).
	    for (int i = 3; i < ifs.length; i++)
	    {
		initialImageResolution = index;
		index = i;
		currentImageDimensions = ifs[index].imageSize;
		if (currentImageDimensions.width + 6 >= currentScreenWidth ||
		    currentImageDimensions.height + 6 >= currentScreenHeight)
		    break;
	    }
	    // Without a resolution level from 3 upwards the stored settings are kept.
	    if (currentImageDimensions == null)
		return;

	    // Check to see if the image will be width/height constrained
	    // and set the image dimensions (minus the border) accordingly.
	    double wr = (double)currentScreenWidth/currentScreenHeight;
	    double ir = (double)currentImageDimensions.width/currentImageDimensions.height;

	    if (wr > ir)
	    {
		// screen ratio > image ratio
		// screen is wider than the image
		// therefore height must be constrained
		// set image dimensions to current height minus border
		initialImageDimensions.height = currentScreenHeight - 6;
		// use to ratio to figure out how much should be taken off the width
		float hr = (float)initialImageDimensions.height/(float)currentImageDimensions.height;
		initialImageDimensions.width = (int)(currentImageDimensions.width*hr);
	    }
	    else
	    {
		// screen ratio < image ratio
		// screen is narrower than the image
		// therefore width must be constrained
		// set image dimensions to current width minus border
		initialImageDimensions.width = currentScreenWidth - 6;

		// use to ratio to figure out how much should be taken off the height
		float hr = (float)initialImageDimensions.width/(float)currentImageDimensions.width;
		initialImageDimensions.height = (int)(currentImageDimensions.height*hr);
	    }
	    // Make sure that the position is reasonable (proper link position could be set hours ago.)
	    Rectangle linkedImageRectangle = translateToActual(linkData.getWindowRectangle(),
							      currentScreenWidth, currentScreenHeight);

	    // Right and bottom are clamped before left and top, so a window larger than the desktop
	    // ends up pinned at 0,0 with its far edges off screen.
	    if ((linkedImageRectangle.x + initialImageDimensions.width + 6) > currentScreenWidth)
		linkedImageRectangle.x = currentScreenWidth - (initialImageDimensions.width + 6);

	    if ((linkedImageRectangle.y + initialImageDimensions.height + 6) > currentScreenHeight)
		linkedImageRectangle.y = currentScreenHeight - (initialImageDimensions.height  + 6);

	    if (linkedImageRectangle.x < 0)
		linkedImageRectangle.x = 0;

	    if (linkedImageRectangle.y < 0)
		linkedImageRectangle.y = 0;

	    // Built in actual desktop pixels despite its name; it becomes virtual only through
	    // translateToVirtual below.
	    Rectangle virtualLinkedWindowRectangle = new Rectangle(linkedImageRectangle.x,
								   linkedImageRectangle.y,
								   initialImageDimensions.width + 6,
								   initialImageDimensions.height  + 6);

	    linkData.setWindowRectangle(translateToVirtual(virtualLinkedWindowRectangle, currentScreenWidth, currentScreenHeight));
	    // The stored resolution is the first one that did not fit, shown scaled down to
	    // initialImageDimensions rather than the smaller resolution that fitted.
	    linkData.setResolution(index);
	    linkData.setTotalImageSize(initialImageDimensions);
	    // The viewport is reset to the image origin.
	    linkData.setViewportPosition(imageLocation);
	}
	else if (linkData.isMinimized())
	{
	    // Get current screen dimension because the prefs could have set this window location hours or days ago.
	    int currentScreenWidth = mediaWorkspace.getDesktop().getSize().width;
	    int currentScreenHeight = mediaWorkspace.getDesktop().getSize().height;
	    Rectangle linkedImageRectangle = linkData.getWindowRectangle();
	    Point imageLocation = new Point(0,0);
	    // Reuses the stored image size and keeps the stored resolution; only the window position
	    // is refitted to the current desktop.
	    Dimension initialImageDimensions = linkData.getTotalImageSize();

	    linkedImageRectangle = translateToActual(linkedImageRectangle, currentScreenWidth, currentScreenHeight);

	    // Fix the right side if it is off of the image.
	    if ((linkedImageRectangle.x + initialImageDimensions.width + 6) > currentScreenWidth)
		linkedImageRectangle.x = currentScreenWidth - (initialImageDimensions.width + 6);

	    // Fix the bottom side if it is off of the image.
	    if ((linkedImageRectangle.y + initialImageDimensions.height + 6) > currentScreenHeight)
		linkedImageRectangle.y = currentScreenHeight - (initialImageDimensions.height + 6);

	    if (linkedImageRectangle.x < 0)
		linkedImageRectangle.x = 0;

	    if (linkedImageRectangle.y < 0)
		linkedImageRectangle.y = 0;

	    Rectangle virtualLinkedWindowRectangle = new Rectangle(linkedImageRectangle.x,
								linkedImageRectangle.y,
								initialImageDimensions.width + 6,
								initialImageDimensions.height  + 6);

	    linkData.setWindowRectangle(translateToVirtual(virtualLinkedWindowRectangle, currentScreenWidth, currentScreenHeight));
	    linkData.setViewportPosition(imageLocation);
	}
    }

    /**
     * Performed after a linked MediaViewer is succesfully constructed and has its last
     * settings stored in the corresponding ImageLinkData for this ImageLink. This method
     * informs the MediaViewer of its actual location.
     **/
    protected void setLinkedViewerProperties()
    {
	if (linkedMediaViewer != null && linkData.getWindowRectangle() != null)
	{
	    Dimension dim = mediaWorkspace.getDesktop().getSize();
	    Rectangle frame = translateToActual(linkData.getWindowRectangle(), dim.width, dim.height);

	    if (linkedMediaViewer instanceof ImageViewer)
	    {
		// Image viewers take the full stored bounds; other viewers below take only the location
		// and keep their own size.
		linkedMediaViewer.setBounds(frame);

		Point ivp =linkData.getViewportPosition();
		if (ivp != null && ((ImageViewer)linkedMediaViewer).getVirtualViewport() != null)
		{
		    ((ImageViewer)linkedMediaViewer).getVirtualViewport().setViewPosition(ivp);
		    ((ImageViewer)linkedMediaViewer).setViewportRectangle(new Rectangle(ivp.x, ivp.y, linkedMediaViewer.getWidth()-6, linkedMediaViewer.getHeight()-6));
		}
	    }
	    else
	    {
		linkedMediaViewer.setLocation(frame.getLocation());
	    }
	}
    }

    public static void debugOut(String msg)
    {
	Debug.debugOut("ImageLink: " + msg, Debug.MEDIUM);
    }
}
