/*
 * Places a link button on an image viewer that opens another linked media item (an image, audio,
 * video or QTVR item) in its own viewer on the workspace desktop. The constructor picks icons by
 * the linked media type, builds a thumbnail, fits the stored window settings to the current
 * desktop and registers with ImageLinkLoadController. startLoading then fetches the thumbnail and,
 * for images, a large thumbnail through JpegImageLoader, whose callbacks report back to the
 * controller. Once loading is over, button clicks toggle activate and deactivate. saveSettings
 * copies the open viewer's state into linkData and snapshots backups, rollback restores them, and
 * setLinkedMediaViewer points the link at an already open viewer.
 */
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
import com.talrabex.insight.server.CollectionKey;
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

public class ImageLink extends Link
	implements JpegLoadListener
{

	/**
	 * Prefixes each message with the class name and logs it at debug level 2.
	 */
	public static void debugOut(String message)
	{
		Debug.debugOut("ImageLink: ".concat(String.valueOf(message)), 2);
	}

	/**
	 * Live settings of the link; linkDataBackup is a copy taken at construction and by
	 * saveSettings(true), and rollback copies it back.
	 */
	protected ImageLinkData linkData = null;
	protected ImageLinkData linkDataBackup = null;
	/**
	 * The backup holds the same thumbnail object, not a copy; in edit mode both stay null until
	 * setLinkedMediaViewer sets the thumbnail.
	 */
	protected ImageLinkThumbnail imageLinkThumbnail = null;
	protected ImageLinkThumbnail imageLinkThumbBackup = null;
	/**
	 * Viewer opened by activate or supplied by setLinkedMediaViewer; deactivate sets it and its
	 * backup to null.
	 */
	protected MediaViewer linkedMediaViewer = null;
	protected MediaViewer linkedMVBackup = null;
	/**
	 * Server file list for the linked item, fetched once by grabLinkedImageFiles; element 1 feeds
	 * the large thumbnail and elements from 3 upward are full-screen candidates.
	 */
	protected Vector linkedImageFiles = null;
	/**
	 * While true, activate and button clicks are refused.
	 */
	protected boolean downloadingLargeThumb = false;
	protected JpegImageLoader jpegImageLoader = null;
	protected Image largeThumbImage = null;
	/**
	 * Set only for links built outside edit mode; with startedLoading it keeps startLoading from
	 * running more than once.
	 */
	protected boolean downloadRequired = false;
	protected boolean startedLoading = false;


	public ImageLink(ImageLinkData linkData, ImageViewer imageViewer, MediaWorkspace mediaWorkspace)
	{
		this(linkData, imageViewer, mediaWorkspace, false);
	}

	/**
	 * In edit mode (createEditImageLink true) no thumbnail is built and the link is not registered
	 * for loading, so it cannot activate until setLinkedMediaViewer gives it a target.
	 */
	public ImageLink(ImageLinkData linkData, ImageViewer imageViewer, MediaWorkspace mediaWorkspace, boolean createEditImageLink)
	{
		super(2, imageViewer, mediaWorkspace, createEditImageLink);
		this.linkData = linkData;
		// Media types 3 and 4 get the video and QTVR icon sets; any type not matched gets the
		// plain image link icons.
		if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_AUDIO)
			linkButton = createImageButton(Link.PASSIVE_IMAGE_LINK_AUDIO_ICON, Link.ROLLOVER_IMAGE_LINK_AUDIO_ICON, Link.SELECTED_IMAGE_LINK_AUDIO_ICON);
		else
		if (linkData.getLinkedMediaType() == 3)
			linkButton = createImageButton(Link.PASSIVE_IMAGE_LINK_VIDEO_ICON, Link.ROLLOVER_IMAGE_LINK_VIDEO_ICON, Link.SELECTED_IMAGE_LINK_VIDEO_ICON);
		else
		if (linkData.getLinkedMediaType() == 4)
			linkButton = createImageButton(Link.PASSIVE_IMAGE_LINK_QTVR_ICON, Link.ROLLOVER_IMAGE_LINK_QTVR_ICON, Link.SELECTED_IMAGE_LINK_QTVR_ICON);
		else
			linkButton = createImageButton(Link.PASSIVE_IMAGE_LINK_ICON, Link.ROLLOVER_IMAGE_LINK_ICON, Link.SELECTED_IMAGE_LINK_ICON);
		linkType = 2;
		add(linkButton);
		linkButton.setLocation(0, 0);
		// The component takes the button's size, so the link covers exactly the button area.
		setSize(linkButton.getSize());
		setPreferredSize(linkButton.getSize());
		setMinimumSize(linkButton.getSize());
		setOpaque(true);
		setBackground(linkData.getColor());
		if (!createEditImageLink)
		{
			// The information Vector is copied into an array because the thumbnail constructor
			// takes one; it gets no ImageFile yet.
			String infoStrings[] = new String[linkData.getInformation().size()];
			linkData.getInformation().copyInto(infoStrings);
			imageLinkThumbnail = new ImageLinkThumbnail(linkData.getLinkedObjectID(), linkData.getLinkedImageID(), new CollectionKeyWrapper(linkData.getLinkedImageInstitutionID(), linkData.getLinkedImageCollectionID(), linkData.getLinkedImageVCID()), infoStrings, linkData.getLinkedMediaType(), (ImageFile)null);
			// The stored window settings are fitted to the current desktop before any loading
			// starts.
			configureLinkData();
			downloadRequired = true;
			ImageLinkLoadController.addImageLink(this);
		}
		// The backup is taken in both modes so rollback always has data to copy.
		linkDataBackup = new ImageLinkData(linkData);
		imageLinkThumbBackup = imageLinkThumbnail;
	}

	public boolean isLoadStarted()
	{
		// True only after startLoading ran on a link that needed a download; edit-mode links
		// always report false.
		return startedLoading && downloadRequired;
	}

	public void startLoading()
	{
		if (downloadRequired && !startedLoading)
		{
			debugOut("Start loading.");
			startedLoading = true;
			imageLinkThumbnail.startLoading();
			downloadLargeThumbnailImage();
		}
	}

	/**
	 * After flush getThumbnailImage returns null and activate refuses to open the link.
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

	public LinkData getLinkData()
	{
		return linkData;
	}

	public ImageIcon getThumbnailImage()
	{
		if (imageLinkThumbnail != null)
			return imageLinkThumbnail.getThumbnailImage();
		else
			return null;
	}

	public void saveSettings()
	{
		saveSettings(true);
	}

	/**
	 * Does nothing without a linked viewer. The bounds are stored as virtual coordinates of the
	 * desktop size, so translateToActual can map them back on a desktop of another size.
	 */
	public void saveSettings(boolean createBackups)
	{
		if (linkedMediaViewer != null)
		{
			linkData.setResolution(linkedMediaViewer.getResolution());
			linkData.setImageType(linkedMediaViewer.getImageTypeViewed());
			Dimension deskSize = mediaWorkspace.getDesktop().getSize();
			linkData.setWindowRectangle(Link.translateToVirtual(linkedMediaViewer.getBounds(), deskSize.width, deskSize.height));
			linkData.setTotalImageSize(linkedMediaViewer.getTotalImageSize());
			Rectangle viewportRect = linkedMediaViewer.getViewportRectangle();
			linkData.setViewportPosition(new Point(viewportRect.x, viewportRect.y));
			linkData.setImageMaximized(linkedMediaViewer.getImageState() == MediaViewer.MAXIMIZED);
			linkData.setImageMinimized(linkedMediaViewer.getImageState() == MediaViewer.MINIMIZED);
			// setLinkedMediaViewer passes false so the earlier backup survives for rollback.
			if (createBackups)
			{
				linkDataBackup = new ImageLinkData(linkData);
				imageLinkThumbBackup = imageLinkThumbnail;
				linkedMVBackup = linkedMediaViewer;
			}
		}
	}

	/**
	 * A copy of the backup is used so later edits to linkData leave the backup intact; the link is
	 * then repositioned against the viewer's total image size.
	 */
	public void rollback()
	{
		linkData = new ImageLinkData(linkDataBackup);
		updateColor();
		imageLinkThumbnail = imageLinkThumbBackup;
		if (linkedMVBackup != null)
			linkedMediaViewer = linkedMVBackup;
		if (imageViewer != null)
			setLocation(imageViewer.getTotalImageSize());
	}

	public void activate()
	{
		// Activation needs a ready thumbnail and no pending large-thumbnail download; a link that
		// is already active is left alone.
		if (!linkActivated && imageLinkThumbnail != null && imageLinkThumbnail.thumbnailImageReady() && !downloadingLargeThumb)
		{
			linkActivated = true;
			// The first activation may open server connections to fetch the file list.
			grabLinkedImageFiles();
			if (linkedImageFiles != null)
			{
				// Types 1 to 4 select the image, audio, video or QTVR viewer; each gets the stored
				// resolution and total image size.
				if (imageLinkThumbnail.getMediaType() == 1)
					linkedMediaViewer = new ImageMagnifiableViewer(imageLinkThumbnail, linkedImageFiles, linkData.getResolution(), imageLinkThumbnail.getThumbnailImage(), linkData.getTotalImageSize(), mediaWorkspace.getControlPanel(), mediaWorkspace.getDesktop());
				else
				if (imageLinkThumbnail.getMediaType() == 2)
					linkedMediaViewer = new AudioViewer(imageLinkThumbnail, linkedImageFiles, linkData.getResolution(), linkData.getTotalImageSize(), mediaWorkspace.getControlPanel(), mediaWorkspace.getDesktop());
				else
				if (imageLinkThumbnail.getMediaType() == 3)
					linkedMediaViewer = new VideoViewer(imageLinkThumbnail, linkedImageFiles, linkData.getResolution(), linkData.getTotalImageSize(), mediaWorkspace.getControlPanel(), mediaWorkspace.getDesktop());
				else
				if (imageLinkThumbnail.getMediaType() == 4)
					linkedMediaViewer = new QtvrViewer(imageLinkThumbnail, linkedImageFiles, linkData.getResolution(), linkData.getTotalImageSize(), mediaWorkspace.getControlPanel(), mediaWorkspace.getDesktop());
				// A viewer that is not fully constructed is never shown, and the flag is cleared
				// so a later click can try again.
				if (linkedMediaViewer.isFullyConstructed())
				{
					linkedMediaViewer.addMediaViewerListener(mediaWorkspace.getControlPanel().getThumbnail());
					linkedMediaViewer.addMediaViewerListener(mediaWorkspace.getLargeThumbnailFrame().getThumbnail());
					linkedMediaViewer.addMediaViewerListener(mediaWorkspace.getControlPanel());
					linkedMediaViewer.setImageLink(this);
					// Only ImageViewer subclasses receive the large thumbnail; it is null when its
					// download failed.
					if (largeThumbImage != null && (linkedMediaViewer instanceof ImageViewer))
						((ImageViewer)linkedMediaViewer).createLargeThumbnail(largeThumbImage);
					// The stored bounds and viewport are applied before the viewer joins the
					// desktop.
					setLinkedViewerProperties();
					OpenImage oi = new OpenImage(linkedMediaViewer, imageLinkThumbnail.getObjectID(), imageLinkThumbnail.getImageID());
					mediaWorkspace.getOpenImages().addElement(oi);
					debugOut((new StringBuilder()).append("Adding to IW media: ").append(linkedMediaViewer.getImageID()).toString());
					mediaWorkspace.getDesktop().add(linkedMediaViewer);
					// While the link editor window is open the viewer is added without being
					// brought to front or made active.
					if (!mediaWorkspace.getControlPanel().isLinkEditorWindowOpen())
					{
						linkedMediaViewer.moveToFront();
						linkedMediaViewer.setActive();
					}
					mediaWorkspace.loadNextImage();
				} else
				{
					linkActivated = false;
				}
			}
		}
	}

	/**
	 * The backup viewer is cleared as well, so rollback cannot restore a viewer that was removed
	 * from the workspace.
	 */
	public void deactivate()
	{
		if (linkActivated)
		{
			linkActivated = false;
			if (linkedMediaViewer != null)
			{
				linkedMediaViewer.setImageLink(null);
				mediaWorkspace.removeMediaViewer(linkedMediaViewer);
			}
			linkedMediaViewer = null;
			linkedMVBackup = null;
		}
	}

	public void linkMoving()
	{
	}

	public void imageViewerBoundsAdjusted(ImageViewer imViewer)
	{
	}

	public void actionPerformed(ActionEvent ae)
	{
		// Clicks are ignored while loading is unfinished; in election mode with an edit window the
		// click selects this link for editing instead of toggling it.
		if (ae.getSource() == linkButton)
		{
			if (imageLinkThumbnail != null && imageLinkThumbnail.thumbnailImageReady() && !downloadingLargeThumb)
			{
				if (isLinkElection && editWindow != null)
					editWindow.editLinkSelected(this);
				else
				if (linkActivated)
					deactivate();
				else
					activate();
			} else
			{
				debugOut("Please wait. Image link is still loading.");
			}
		}
	}

	/**
	 * The previous viewer becomes the backup. The new viewer must report at least one image file,
	 * because element 0 is read for the debug message.
	 */
	public void setLinkedMediaViewer(MediaViewer newLinkedMediaViewer)
	{
		linkedMVBackup = linkedMediaViewer;
		linkedMediaViewer = newLinkedMediaViewer;
		linkActivated = true;
		linkedMediaViewer.setImageLink(this);
		ImageFile allImageFiles[] = newLinkedMediaViewer.getImageFiles();
		linkedImageFiles = new Vector(allImageFiles.length);
		for (int i = 0; i < allImageFiles.length; i++)
			linkedImageFiles.addElement(allImageFiles[i]);

		ImageFile thumbFile = allImageFiles[0];
		String information[] = newLinkedMediaViewer.getThumbnail().getInformation();
		Vector infoVector = new Vector();
		for (int i = 0; i < information.length; i++)
			infoVector.addElement(information[i]);

		// The link is redirected to the viewer's item: IDs, collection key parts, media type and
		// information strings all come from the viewer.
		linkData.setLinkedObjectID(newLinkedMediaViewer.getObjectID());
		linkData.setLinkedImageID(newLinkedMediaViewer.getImageID());
		linkData.setLinkedImageInstitutionID(newLinkedMediaViewer.getInstitutionID());
		linkData.setLinkedImageCollectionID(newLinkedMediaViewer.getCollectionID());
		linkData.setLinkedImageVCID(newLinkedMediaViewer.getVCID());
		linkData.setLinkedMediaType(newLinkedMediaViewer.getMediaType());
		linkData.setInformation(infoVector);
		// Captures the viewer's geometry without replacing the backups, so rollback returns to the
		// earlier target.
		saveSettings(false);
		if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_AUDIO)
		{
			linkButton.setIcon(Link.PASSIVE_IMAGE_LINK_AUDIO_ICON);
			linkButton.setDisabledIcon(Link.PASSIVE_IMAGE_LINK_AUDIO_ICON);
			linkButton.setRolloverIcon(Link.ROLLOVER_IMAGE_LINK_AUDIO_ICON);
			linkButton.setPressedIcon(Link.SELECTED_IMAGE_LINK_AUDIO_ICON);
		} else
		if (linkData.getLinkedMediaType() == 3)
		{
			linkButton.setIcon(Link.PASSIVE_IMAGE_LINK_VIDEO_ICON);
			linkButton.setDisabledIcon(Link.PASSIVE_IMAGE_LINK_VIDEO_ICON);
			linkButton.setRolloverIcon(Link.ROLLOVER_IMAGE_LINK_VIDEO_ICON);
			linkButton.setPressedIcon(Link.SELECTED_IMAGE_LINK_VIDEO_ICON);
		} else
		if (linkData.getLinkedMediaType() == 4)
		{
			linkButton.setIcon(Link.PASSIVE_IMAGE_LINK_QTVR_ICON);
			linkButton.setDisabledIcon(Link.PASSIVE_IMAGE_LINK_QTVR_ICON);
			linkButton.setRolloverIcon(Link.ROLLOVER_IMAGE_LINK_QTVR_ICON);
			linkButton.setPressedIcon(Link.SELECTED_IMAGE_LINK_QTVR_ICON);
		}
		// The large thumbnail is taken from the viewer instead of being downloaded.
		if (linkedMediaViewer.getLargeThumbnail() != null)
			largeThumbImage = linkedMediaViewer.getLargeThumbnail().getImage();
		debugOut((new StringBuilder()).append("Thumbnail url: ").append(thumbFile.URL).toString());
		imageLinkThumbnail = new ImageLinkThumbnail(newLinkedMediaViewer.getObjectID(), newLinkedMediaViewer.getImageID(), newLinkedMediaViewer, information, newLinkedMediaViewer.getMediaType(), newLinkedMediaViewer.getMiniThumbnail());
	}

	/**
	 * Only a closing viewer that belongs to this link clears the flag; the viewer reference itself
	 * is kept.
	 */
	public void linkedMediaViewerClosing(MediaViewer mediaViewer)
	{
		if (linkedMediaViewer == mediaViewer)
			linkActivated = false;
	}

	/**
	 * Also reached on failure with a null image; clearing the flag makes the link clickable, and
	 * the controller is told this link is done.
	 */
	public void jpegLoadComplete(Image image)
	{
		largeThumbImage = image;
		downloadingLargeThumb = false;
		ImageLinkLoadController.linkDoneLoading(this);
	}

	public void jpegLoadFailed()
	{
		debugOut("Downloading large thumbnail failed.");
		jpegLoadComplete(null);
	}

	/**
	 * On bad connections the list stays null and the next call tries again; connections are closed
	 * in both cases.
	 */
	protected void grabLinkedImageFiles()
	{
		if (linkedImageFiles == null)
		{
			CollectionKey collectionKey = new CollectionKeyWrapper(linkData.getLinkedImageInstitutionID(), linkData.getLinkedImageCollectionID(), linkData.getLinkedImageVCID());
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, collectionKey);
			if (isc.areConnectionsGood())
				linkedImageFiles = isc.getImageFiles(linkData.getLinkedImageID(), collectionKey);
			isc.closeConnections();
		}
	}

	/**
	 * For images, file 1 is loaded in the background with a caching ID built from the image ID,
	 * collection key and level 1; with fewer than two files the failure path reports done without
	 * a large thumbnail. Other media types report done at once.
	 */
	protected void downloadLargeThumbnailImage()
	{
		grabLinkedImageFiles();
		if (linkData.getLinkedMediaType() == ImageFile.MEDIA_TYPE_IMAGE)
		{
			if (linkedImageFiles != null && 1 < linkedImageFiles.size())
			{
				downloadingLargeThumb = true;
				ImageFile mediumImageFile = (ImageFile)linkedImageFiles.elementAt(1);
				jpegImageLoader = new JpegImageLoader(this, null, mediumImageFile, ImageViewer.constructCachingID(linkData.getLinkedImageID(), new CollectionKeyWrapper(linkData.getLinkedImageInstitutionID(), linkData.getLinkedImageCollectionID(), linkData.getLinkedImageVCID()), 1));
				jpegImageLoader.start();
			} else
			{
				jpegLoadFailed();
			}
		} else
		{
			downloadingLargeThumb = false;
			ImageLinkLoadController.linkDoneLoading(this);
		}
	}

	/**
	 * A maximized link gets a resolution level and size that fill the desktop; a minimized one
	 * keeps its size but is moved back inside the desktop.
	 */
	protected void configureLinkData()
	{
		if (linkData.isMaximized())
		{
			grabLinkedImageFiles();
			if (linkedImageFiles != null)
			{
				ImageFile allImageFiles[] = new ImageFile[linkedImageFiles.size()];
				linkedImageFiles.copyInto(allImageFiles);
				Dimension deskSize = mediaWorkspace.getDesktop().getSize();
				int deskWidth = deskSize.width;
				int deskHeight = deskSize.height;
				int fullScreenLevel = CollectionConfiguration.MINIMUM_RESOLUTION;
				int resolutionLevelSmaller = CollectionConfiguration.MINIMUM_RESOLUTION;
				int resolutionLevelLarger = CollectionConfiguration.MINIMUM_RESOLUTION;
				boolean betweenSmallerAndLarger = false;
				Dimension scaledImageSize = new Dimension();
				Dimension smallSize = null;
				Point pt = new Point(0, 0);
				Dimension necessarySize = null;
				// find the first resolution level whose image reaches the desktop size
				for (int resolutionLevel = 3; resolutionLevel < allImageFiles.length; resolutionLevel++)
				{
					resolutionLevelSmaller = fullScreenLevel;
					fullScreenLevel = resolutionLevel;
					necessarySize = allImageFiles[resolutionLevel].imageSize;
					if (necessarySize.width + 6 >= deskWidth || necessarySize.height + 6 >= deskHeight)
						break;
				}
				// Without a resolution level from 3 upwards the stored settings are kept.
				if (necessarySize == null)
					return;

				// Whichever side is relatively tighter sets the scale. Example: desktop 1280x800
				// (1.6) and image 1024x768 (1.33): 1.6 > 1.33, so the height becomes 794 and the
				// width 1024*794/768 = 1058 after truncation.
				double necessarySizeScaleFactor = (double)deskSize.width / (double)deskSize.height;
				double imageScaleFactor = (double)necessarySize.width / (double)necessarySize.height;
				if (necessarySizeScaleFactor > imageScaleFactor)
				{
					scaledImageSize.height = deskSize.height - 6;
					scaledImageSize.width = (int)((float)necessarySize.width * ((float)scaledImageSize.height / (float)necessarySize.height));
				} else
				{
					scaledImageSize.width = deskSize.width - 6;
					scaledImageSize.height = (int)((float)necessarySize.height * ((float)scaledImageSize.width / (float)necessarySize.width));
				}
				// The window (image plus 6 pixels each way) is pushed left and up to fit, then
				// pinned at 0. Example: x 900 with width 1058 on a 1280 desktop gives 1280-1064 =
				// 216.
				Rectangle linkRect = Link.translateToActual(linkData.getWindowRectangle(), deskWidth, deskHeight);
				if (linkRect.x + scaledImageSize.width + 6 > deskWidth)
					linkRect.x = deskWidth - (scaledImageSize.width + 6);
				if (linkRect.y + scaledImageSize.height + 6 > deskHeight)
					linkRect.y = deskHeight - (scaledImageSize.height + 6);
				if (linkRect.x < 0)
					linkRect.x = 0;
				if (linkRect.y < 0)
					linkRect.y = 0;
				Rectangle screenRectangle = new Rectangle(linkRect.x, linkRect.y, scaledImageSize.width + 6, scaledImageSize.height + 6);
				// Viewport returns to the origin because the scaled image is shown whole.
				linkData.setWindowRectangle(Link.translateToVirtual(screenRectangle, deskWidth, deskHeight));
				linkData.setResolution(fullScreenLevel);
				linkData.setTotalImageSize(scaledImageSize);
				linkData.setViewportPosition(new Point(0, 0));
			}
		} else
		if (linkData.isMinimized())
		{
			Dimension deskSize = mediaWorkspace.getDesktop().getSize();
			int deskWidth = deskSize.width;
			int deskHeight = deskSize.height;
			// The stored total image size is kept, and only the position is fitted as in the
			// maximized case.
			Dimension scaledImageSize = linkData.getTotalImageSize();
			Rectangle linkRect = Link.translateToActual(linkData.getWindowRectangle(), deskWidth, deskHeight);
			if (linkRect.x + scaledImageSize.width + 6 > deskWidth)
				linkRect.x = deskWidth - (scaledImageSize.width + 6);
			if (linkRect.y + scaledImageSize.height + 6 > deskHeight)
				linkRect.y = deskHeight - (scaledImageSize.height + 6);
			if (linkRect.x < 0)
				linkRect.x = 0;
			if (linkRect.y < 0)
				linkRect.y = 0;
			Rectangle screenRectangle = new Rectangle(linkRect.x, linkRect.y, scaledImageSize.width + 6, scaledImageSize.height + 6);
			linkData.setWindowRectangle(Link.translateToVirtual(screenRectangle, deskWidth, deskHeight));
			linkData.setViewportPosition(new Point(0, 0));
		}
	}

	/**
	 * Does nothing without a viewer or a stored rectangle. Non-image viewers are only moved and
	 * keep their size; image viewers get the full bounds and their stored viewport position.
	 */
	protected void setLinkedViewerProperties()
	{
		if (linkedMediaViewer != null && linkData.getWindowRectangle() != null)
		{
			Dimension deskSize = mediaWorkspace.getDesktop().getSize();
			Rectangle screenRect = Link.translateToActual(linkData.getWindowRectangle(), deskSize.width, deskSize.height);
			if (!(linkedMediaViewer instanceof ImageViewer))
			{
				linkedMediaViewer.setLocation(screenRect.getLocation());
			} else
			{
				linkedMediaViewer.setBounds(screenRect);
				Point viewportPosition = linkData.getViewportPosition();
				// The viewport rectangle is the viewer size minus 6 in each direction, starting at
				// the stored position.
				if (viewportPosition != null && ((ImageViewer)linkedMediaViewer).getVirtualViewport() != null)
				{
					((ImageViewer)linkedMediaViewer).getVirtualViewport().setViewPosition(viewportPosition);
					((ImageViewer)linkedMediaViewer).setViewportRectangle(new Rectangle(viewportPosition.x, viewportPosition.y, linkedMediaViewer.getWidth() - 6, linkedMediaViewer.getHeight() - 6));
				}
			}
		}
	}
}
