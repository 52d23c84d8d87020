package com.talrabex.insight.client.entitymediamap;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A MediaThumbnail is an extension of {@link MappedThumbnail} that represents a medium
 * described by a MediaSearchResult.
 *
 * Its border and the small icon in the upper right corner depend on the media type.
 * The image itself is loaded through the {@link MediaThumbnailLoadManager}.
 */
public class MediaThumbnail extends MappedThumbnail
	implements CollectionKey
{
	////////////////////////////////////////////
	//  Constants
	////////////////////////////////////////////

	public static final ImageIcon AUDIO_THUMB_ICON = CoreUtilities.getIcon("images/passive-audio-icon.gif");
	/**
	 * These icons are loaded once, when the class is initialised, and shared by every instance.
	 */
	public static final ImageIcon VIDEO_THUMB_ICON = CoreUtilities.getIcon("images/passive-video-icon.gif");
	public static final ImageIcon QTVR_THUMB_ICON = CoreUtilities.getIcon("images/passive-qtvr-icon.gif");
	public static final ImageIcon MISC_THUMB_ICON = CoreUtilities.getIcon("images/passive-misc-icon.gif");

	public static final Color AUDIO_BORDER_COLOR = new Color(233, 149, 149);
	/**
	 * Video and misc media share the same border colour; they differ only by their corner icon.
	 */
	public static final Color VIDEO_BORDER_COLOR = new Color(204, 204, 254);
	public static final Color QTVR_BORDER_COLOR = new Color(150, 234, 151);
	public static final Color MISC_BORDER_COLOR = new Color(204, 204, 254);

	public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.TEXT_COLOR, 1);
	public static final Border AUDIO_BORDER = BorderFactory.createLineBorder(AUDIO_BORDER_COLOR, 1);
	public static final Border VIDEO_BORDER = BorderFactory.createLineBorder(VIDEO_BORDER_COLOR, 1);
	public static final Border QTVR_BORDER = BorderFactory.createLineBorder(QTVR_BORDER_COLOR, 1);
	public static final Border IMAGE_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.BACKGROUND_COLOR, 1);
	public static final Border MISC_BORDER = BorderFactory.createLineBorder(MISC_BORDER_COLOR, 1);

	public static final Color SELECTED_BKG_COLOR = Color.blue;
	/**
	 * The alpha of 100 lets the image show through the lens while it is tinted.
	 */
	public static final Color SELECTED_LENS_COLOR = new Color(0, 0, 255, 100);

	public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	public static final Color ANCHOR_BKG_COLOR = Color.red;
	public static final Color ANCHOR_LENS_COLOR = new Color(255, 0, 0, 100);

	/** Inset of the information text panel. */
	public static final int CAPTION_INSET_WIDTH = 3;


	//////////////////////////////////////////
	//  Vars
	//////////////////////////////////////////

	/** The search result this thumbnail represents. */
	protected MediaSearchResult mediaRecord;

	/** The media file of the search result. */
	protected ImageFile imageFile;

	/** The label that contains the image. */
	protected JLabel thumbHolder;

	/** The Media type icon label in the upper right if MediaType is Audio, Video, QTVR, or Misc. */
	protected JLabel mediaTypeIconLabel;

	/** The Media ID label at bottom center */
	protected JLabel mediaIDLabel;

	/**
	 * The border to restore on deselect, chosen from the media type once, in the constructor.
	 */
	protected Border unselectedBorder;


	//********************************************************************************************
	//**
	//**						Default image handling
	//**
	//********************************************************************************************

	public static ImageIcon getDefaultThumbnailIcon(int mediaType)
	{
		// Media types 2 to 5 are audio, video, QTVR and misc. Every other value, including 1,
		// falls back to the no-image placeholder.
		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
			return InsightConstants.AUDIO_THUMB_IMAGE;
		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
			return InsightConstants.VIDEO_THUMB_IMAGE;
		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
			return InsightConstants.QTVR_THUMB_IMAGE;
		else if (mediaType == ImageFile.MEDIA_TYPE_MISC)
			return InsightConstants.MISC_THUMB_IMAGE;

		return InsightConstants.NO_IMAGE;
	}

	/**
	 *  Utility which finds out what Border to use, depend on whether the Media is Passive,
	 *  any kind of Video, or an Image.
	 */
	protected static Border getBorder(int mediaType)
	{
		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
			return AUDIO_BORDER;

		if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
			return VIDEO_BORDER;

		if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
			return QTVR_BORDER;

		if (mediaType == ImageFile.MEDIA_TYPE_MISC)
			return MISC_BORDER;

		return IMAGE_BORDER;
	}

	protected static JLabel getMediaTypeIconLabel(int mediaType)
	{
		// Type 1 gets no corner icon. Unknown types also end up null below, so callers must check
		// for null.
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
			return null;

		JLabel iconLabel = null;

		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
			iconLabel = new JLabel(AUDIO_THUMB_ICON);

		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
			iconLabel = new JLabel(VIDEO_THUMB_ICON);

		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
			iconLabel = new JLabel(QTVR_THUMB_ICON);

		else if (mediaType == ImageFile.MEDIA_TYPE_MISC)
			iconLabel = new JLabel(MISC_THUMB_ICON);

		// The label is sized to its icon now because the null layout never sizes it later.
		if (iconLabel != null)
			iconLabel.setSize(iconLabel.getPreferredSize());

		return(iconLabel);
	}

	//********************************************************************************************
	//**
	//**						Debugging
	//**
	//********************************************************************************************

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MediaThumbnail: " + s, level);
	}


	/** Whether we've started loading the image for this media. */
	protected boolean startedLoading = false;

	/** Whether we've finished loading the image for this media. */
	protected boolean doneLoading = false;

	/** Whether we're to display the MediaID as a Label at the bottom center. */
	protected boolean displayMediaID = false;

	/** A colored see-through "lens" that appears over the thumbnail when anchor or selected. */
	protected JPanel coloredLens;

	/** Whether this thumbnail is currently selected. */
	protected boolean isSelected = false;

	/** Whether this thumbnail is currently considered ANCHOR. */
	protected boolean isAnchor = false;

	/** Whether the user has clicked right mouse on this thumbnail. */
	protected boolean isRightClicked = false;

	/** This helps us determine whether to display a place holder image or the information text */
	protected boolean showPlaceHolderImage = true;

	/** This the panel which holds information about the thumbnail instead of an image / the loading place holder */
	protected JPanel informationText;

	/**
	 * Collection key values are copied from the key at construction and never change afterwards.
	 */
	protected String institutionID = null, vcID = null, collectionID = null;

	/** The collection info this thumbnail belongs to. */
    private TrinityCollectionInfo tci = null;

	///////////////////////////////////////////////////
	//
	//  Constructors
	//
	////////////////////////////////////////////////////

	/**
	 * Constructs a copy of a given Media Thumbnail for the given file, without a controller.
	 */
	public MediaThumbnail(MediaThumbnail key, ImageFile iFile)
	{
		// The copy gets no controller, so it ignores the mouse and shows the default type icon
		// instead of the file name.
		this(key.tci, key, null, new MediaSearchResult(iFile));
	}

	public MediaThumbnail(TrinityCollectionInfo tci, CollectionKey key, ImageFile iFile,
		boolean showPlaceHolderImage, JPanel informationText)
	{
		// A single file shown with the media ID label enabled and no controller.
		this(tci, key, null, new MediaSearchResult(iFile), showPlaceHolderImage, true, informationText);
	}

	/**
	 * Constructs a new Media Thumbnail using a specified MediaSearchResult and adjusts the
	 * shape of the MediaThumb depend on whether it's an Image and what kind of
	 * Passive media type it is.
	 */
	public MediaThumbnail(TrinityCollectionInfo tci, CollectionKey key, ManyToManyMapController controller, MediaSearchResult msr)
	{
		// Map form: placeholder image on, ID label off, no information panel.
		this(tci, key, controller, msr, true, false, null);
	}

	public MediaThumbnail(TrinityCollectionInfo tci, CollectionKey key, ManyToManyMapController controller,
		MediaSearchResult msr, boolean showPlaceHolderImage, boolean displayMediaID, JPanel informationText)
	{
		super(controller);
		this.tci = tci;
		this.collectionID = key.getCollectionID();
		this.institutionID = key.getInstitutionID();
		this.vcID = key.getVCID();
		this.showPlaceHolderImage = showPlaceHolderImage;
		this.informationText = informationText;
		this.displayMediaID = displayMediaID;
		setLayout(null);
		setOpaque(false);

		mediaRecord = msr;
		// msr must not be null and must hold a media file; the media type and resolution used
		// below come from it.
		imageFile = mediaRecord.getMediaFile();

		// Mouse handling and the tooltip are only set up when a controller exists.
		if (controller != null)
		{
			addMouseListener(this);
			setToolTipText("" + getMediaID());
		}

		// create a colored lens (for when selected and anchor)
		coloredLens = new JPanel();
		coloredLens.setOpaque(false);
		// The lens is added first, so it sits at index 0 and is painted above the later children,
		// tinting them.
		add(coloredLens);

		// Set up the thumbnail label for this media

		thumbHolder = new JLabel(getImageFilename());

		if (controller == null)
		{
			thumbHolder.setText("");
			// Without a controller the file name text is cleared and the static default icon for
			// the type is shown.
			thumbHolder.setIcon(getDefaultThumbnailIcon(imageFile.mediaType));
		}

		thumbHolder.setBorder(new EmptyBorder(0,0,0,0));
		thumbHolder.setHorizontalAlignment(SwingConstants.CENTER);
		thumbHolder.setVerticalAlignment(SwingConstants.CENTER);

		add(thumbHolder);

		if (!showPlaceHolderImage)
		{
			thumbHolder.setVisible(false);
			// When the placeholder is off, informationText must not be null, or add throws.
			add(informationText);
		}

		if ((this.displayMediaID == true))
		{
			mediaIDLabel = MedeComponentFactory.createLabel("" + getMediaID());
			mediaIDLabel.setSize(mediaIDLabel.getPreferredSize());
			add(mediaIDLabel);
		}

		// Choose the BORDER of the MediaThumb depend on whether it is an Image or a Passive Audio / Video / QTVR / Misc Medium
		// Also set up its size
		unselectedBorder = getBorder(imageFile.mediaType);

		mediaTypeIconLabel = getMediaTypeIconLabel(imageFile.mediaType);

		if(mediaTypeIconLabel != null)
			add(mediaTypeIconLabel, 0);

		// Starts with the unselected, type-based border.
		setSelected(false);

		// SIZES is indexed directly by resolution, so an out-of-range resolution throws. The extra
		// 2 pixels allow for the 1-pixel border on each side. For example, a 96x96 size gives
		// 98x98, or 98 plus the label height when the ID is shown.
		if (this.displayMediaID == true) //make room for the media id label
			setSize((InsightConstants.SIZES[imageFile.resolution]).width + 2, (InsightConstants.SIZES[imageFile.resolution]).height + 2 + mediaIDLabel.getHeight());
		else
			setSize((InsightConstants.SIZES[imageFile.resolution]).width + 2, (InsightConstants.SIZES[imageFile.resolution]).height + 2);

		// Preferred, minimum and maximum are all pinned to one size so that layout managers never
		// resize the thumbnail.
		setPreferredSize(getSize());
		setMinimumSize(getSize());
		setMaximumSize(getSize());

		doLayout();
	}

	//********************************************************************************************
	//**
	//**					Copy Creation
	//**
	//********************************************************************************************

	public MediaThumbnail getCopy()
	{
		MediaThumbnail copy = new MediaThumbnail(this, imageFile);
		copy.setThumbnailImage(getThumbnailImage());
		// A finished load is marked finished on the copy too, so addNotify does not queue it for
		// loading again.
		if (isDoneLoading())
			copy.stopLoading();

		return copy;
	}

	public void doLayout()
	{
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		coloredLens.setBounds(insets.left, insets.top, width, height);

		// If it has a mediaTypeIconLabel, it will be located at the upper right corner
		if (mediaTypeIconLabel != null)
			mediaTypeIconLabel.setLocation(getWidth() - mediaTypeIconLabel.getWidth() - 1, 1);

		if (this.displayMediaID == true)
		{
			// The ID label is created when the ID was enabled at construction, or later by
			// setDisplayMediaIDLabel when it is first turned on.
			mediaIDLabel.setVisible(true);
			mediaIDLabel.setLocation((width - mediaIDLabel.getWidth()) / 2, height - mediaIDLabel.getHeight());
			// The image area is shortened so the ID label sits below it and does not overlap.
			thumbHolder.setBounds(0, 0, getWidth(), getHeight() - mediaIDLabel.getHeight());
		}

		else
		{
			thumbHolder.setBounds(0, 0, getWidth(), getHeight());

			if (mediaIDLabel != null)
				mediaIDLabel.setVisible(false);
		}

		thumbHolder.doLayout();

		if (!showPlaceHolderImage && informationText != null)
		{
			// The information panel is inset by 3 pixels on every side, so 6 in total is taken off
			// each dimension.
			informationText.setBounds(CAPTION_INSET_WIDTH, CAPTION_INSET_WIDTH,
				width - 2 * CAPTION_INSET_WIDTH, height - 2 * CAPTION_INSET_WIDTH);
			informationText.doLayout();
		}
	}


	/**
	 * Registers this thumbnail with the load manager if it hasn't started loading yet.
	 */
	public void addNotify()
	{
		super.addNotify();
		// Queued for loading only the first time it is shown; once loading has started, adding it
		// to a container again does nothing.
		if (!isLoadStarted())
			MediaThumbnailLoadManager.getLoadManager().addThumbnail(this);
	}

	/**
	 * Removes this thumbnail from the load manager.
	 */
	public void removeNotify()
	{
		super.removeNotify();
		// Always taken off the load manager when removed, even if the load has already finished.
		MediaThumbnailLoadManager.getLoadManager().removeThumbnail(this);
	}

	/**
	 * This returns whether loading of this object's thumbnail has started.
	 *
	 * @return		true, if loading has started, false otherwise
	 */
	public boolean isLoadStarted()
	{
		return startedLoading;
	}


	/**
	 * Returns whether this object's thumbnail is loaded.
	 *
	 * @return		true, if loading has been completed, false otherwise.
	 */
	public boolean isDoneLoading()
	{
		return doneLoading;
	}


	/**
	 * Called before fetching a thumbnail. Returns whether this thumbnail should be loaded
	 * (i.e. if it hasn't been loaded already).
	 *
	 * @return		true, if loading status has been changed from not loading to loading, false otherwise
	 */
	public synchronized boolean startLoading()
	{
		if (!isLoadStarted())
		{
			startedLoading = true;
			return true;
		}
		return false;
	}


	/**
	 * Marks loading of this thumbnail as started and done.
	 */
	public void stopLoading()
	{
		// Sets both flags so that later addNotify and startLoading calls skip this thumbnail.
		startedLoading = true;
		doneLoading = true;
	}


	/**
	 * Sets whether to show a feedback box around the thumbnail.
	 *
	 * @param selected whether this is selected
	 */
	public void setSelected(boolean selected)
	{
		if (selected)
		{
			setBorder(SELECTED_BORDER);
		}
		else
		{
			setBorder(unselectedBorder);
		}
	}


	/**
	 * Sets whether to show a MediaID Label at the Bottom Center of the MediaThumb or Not.
	 *
	 * @param displayMediaID whether if the Media ID should be displayed
	 */
	public void setDisplayMediaIDLabel(boolean displayMediaID)
	{
		this.displayMediaID = displayMediaID;
		if (displayMediaID && mediaIDLabel == null)
		{
			mediaIDLabel = MedeComponentFactory.createLabel("" + getMediaID());
			mediaIDLabel.setSize(mediaIDLabel.getPreferredSize());
			add(mediaIDLabel);
		}
	}


	/**
	 * Sets the thumbnail image and marks loading as done if it had started.
	 */
	public void setThumbnailImage(ImageIcon thumbImage)
	{
		if (thumbImage != null)
		{
			thumbHolder.setText("");
			thumbHolder.setIcon(thumbImage);
		}
		// A null image still updates the done flag. An image set before loading started leaves
		// doneLoading false.
		doneLoading = isLoadStarted();
	}


	/**
	 * Returns the resolution of this thumbnail image instance.
	 *
	 * @return The resolution of this thumbnail image instance.
	 */
	public int getResolution()
	{
		return imageFile.resolution;
	}


	/**
	 * Returns the ID number for this media. This is same as getMediaID()
	 *
	 * @return The ID number for this media,
	 * @see    #getMediaID
	 */
	public long getImageID()
	{
		return getMediaID();
	}


	/**
	 * Returns the ID number for this media
	 *
	 * @return The ID number for this media
	 */
	public long getMediaID()
	{
		return imageFile.imageID;
	}


	/**
	 * Returns the media type for this media
	 *
	 * @return The media type for this image
	 */
	public int getMediaType()
	{
		return imageFile.mediaType;
	}


	/**
	 * Returns the thumbnail image.
	 *
	 * @return The thumbnail image.
	 */
	public ImageIcon getThumbnailImage()
	{
		return (ImageIcon) thumbHolder.getIcon();
	}


	/**
	 * Returns the URL of the medium.
	 *
	 * @return The URL of the medium.
	 */
	public String getImageUrl()
	{
		return imageFile.URL;
	}


	/**
	 * Returns the file name part of this medium's URL.
	 *
	 * @return The file name after the last slash of the URL, or an empty string.
	 */
	public String getImageFilename()
	{
		String filename = "";
		String url = getImageUrl();
		if (url != null)
		{
			int index = url.lastIndexOf("/");
			if (index > -1)
				filename = url.substring(index + 1);
		}
		return filename;
	}


	/**
	 * Returns this medium's ImageFile map instance.
	 *
	 * @return The medium's ImageFile map instance.
	 */
	public ImageFile getImageFile()
	{
		return imageFile;
	}

	/**
	 * Returns a string about this thumbnail.
	 *
	 * @return a description of this medium.
	 */
	public String toString()
	{
		return "Medium " + getMediaID();
	}
	//******************************************************************************
	//**
	//**					Implemntation of MappedThumbnail
	//**
	//******************************************************************************

	/**
	 * Determines whether this thumbnail is currently selected.
	 */
	public boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * Selects this thumbnail and marks whether it is anchor.
	 *
	 * @param isSelected Whether this thumbnail is selected.
	 * @param isAnchor Whether this thumbnail is anchor.
	 */
	public void select(boolean isSelected, boolean isAnchor)
	{
		this.isSelected = isSelected;
		this.isAnchor = isAnchor;

		drawSelected();
	}

	/**
	 * Gets the map entity or media that this thumbnail represents.
	 */
	public Object getMapObject()
	{
		return mediaRecord;
	}

	/**
	 * Checks to see if this thumbnail represents the specified map entity or media.
	 */
	public boolean mapObjectEquals(Object mapObj)
	{
		return (mediaRecord != null) && mediaRecord.equals(mapObj);
	}

	/**
	 * Turns on or off the selected visuals for this.
	 */
	protected void drawSelected()
	{
		// A right-clicked thumbnail drops the border highlight, but its opacity and lens are not
		// reset here.
		if (isRightClicked)
		{
			setBorder(unselectedBorder);
		}
		else if (isSelected)
		{
			if (isAnchor)
			{
				setBorder(ANCHOR_BORDER);
				setBackground(ANCHOR_BKG_COLOR);
				setOpaque(true);
				coloredLens.setBackground(ANCHOR_LENS_COLOR);
				coloredLens.setOpaque(true);
			}
			else
			{
				setBorder(SELECTED_BORDER);
				setBackground(SELECTED_BKG_COLOR);
				setOpaque(true);
				coloredLens.setBackground(SELECTED_LENS_COLOR);
				coloredLens.setOpaque(true);
			}
		}
		else
		{
			setBorder(unselectedBorder);
			setOpaque(false);
			coloredLens.setOpaque(false);
		}
		repaint();
	}

	//********************************************************************************************
	//**
	//**					Medium Opener
	//**
	//********************************************************************************************

	public void bringIntoMedeWorkspace()
	{

	}

	/**
	 * Gets the MedeWorkSpace instance for this thumbnail.
	 */
	public MediaWorkspace getMedeWorkspace()
	{
		MediaWorkspace ws = null;

		try
		{
			// Any failure, including a missing main instance, is swallowed, so the result may be
			// null.
			ws = InsightConstants.main.getMediaWorkspace();
		}
		catch (Exception e)
		{}

		return ws;
	}

	public String getInstitutionID()
	{
		return institutionID;
	}

	public String getCollectionID()
	{
		return collectionID;
	}

	public String getVCID()
	{
		return vcID;
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * Returns the TrinityCollectionInfo instance that this
	 * thumbnail corresponds to.
	 *
	 * @return a TrinityCollectionInfo instance that this
	 * thumbnail corresponds to.
	 */
	public TrinityCollectionInfo getTCI()
	{
		return tci;
	}

}
