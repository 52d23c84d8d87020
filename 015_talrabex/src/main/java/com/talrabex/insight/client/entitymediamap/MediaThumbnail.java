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
 * <code>MediaThumbnail</code> displays a thumbnail image of a Media entity as well as the Media ID of the Media
 * entity along with a media type icon in the upper right corner of the thumbnail (indicating the Media type of the
 * Media entity if the Media is audio, video, QTVR or misc media).
 */
public class MediaThumbnail
	extends MappedThumbnail
	implements CollectionKey
{
	// The media type icons, and the border colors and borders for each media type
	public static final ImageIcon AUDIO_THUMB_ICON = CoreUtilities.getIcon("images/passive-audio-icon.gif");
	public static final ImageIcon VIDEO_THUMB_ICON = CoreUtilities.getIcon("images/passive-video-icon.gif");
	public static final ImageIcon QTVR_THUMB_ICON = CoreUtilities.getIcon("images/passive-qtvr-icon.gif");
	public static final ImageIcon MISC_THUMB_ICON = CoreUtilities.getIcon("images/passive-misc-icon.gif");

	public static final Color AUDIO_BORDER_COLOR = new Color(233, 149, 149);
	public static final Color VIDEO_BORDER_COLOR = new Color(204, 204, 254);
	public static final Color QTVR_BORDER_COLOR = new Color(150, 234, 151);
	public static final Color MISC_BORDER_COLOR = new Color(204, 204, 254);

	public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(
		CollectionConfiguration.TEXT_COLOR, 1);
	public static final Border AUDIO_BORDER = BorderFactory.createLineBorder(AUDIO_BORDER_COLOR, 1);
	public static final Border VIDEO_BORDER = BorderFactory.createLineBorder(VIDEO_BORDER_COLOR, 1);
	public static final Border QTVR_BORDER = BorderFactory.createLineBorder(QTVR_BORDER_COLOR, 1);
	public static final Border IMAGE_BORDER = BorderFactory.createLineBorder(
		CollectionConfiguration.BACKGROUND_COLOR, 1);
	public static final Border MISC_BORDER = BorderFactory.createLineBorder(MISC_BORDER_COLOR, 1);

	// The background and lens colors for selected Media Thumbnails
	public static final Color SELECTED_BKG_COLOR = Color.blue;
	public static final Color SELECTED_LENS_COLOR = new Color(0, 0, 255, 100);

	// The border and background colors for the anchor Media Thumbnail
	public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
	public static final Color ANCHOR_BKG_COLOR = Color.red;
	public static final Color ANCHOR_LENS_COLOR = new Color(255, 0, 0, 100);

	// Inset of the caption in pixels
	public static final int CAPTION_INSET_WIDTH = 3;

	protected boolean startedLoading = false;
	protected boolean doneLoading = false;

	protected boolean displayMediaID = false;

	protected JPanel coloredLens;

	protected JLabel thumbHolder, mediaTypeIconLabel, mediaIDLabel;

	protected MediaSearchResult mediaRecord;
	protected ImageFile imageFile;

	protected Border unselectedBorder;

	protected boolean isSelected = false, isAnchor = false; // selection flags
	protected boolean isRightClicked = false;

	/**
	 * When false, the MediaThumbnail will not display the imagefile.  Instead it will display the generated caption
	 * for this thumbnail.
	 */
	protected boolean showPlaceHolderImage = true;

	/** The caption that is to be drawn when showPlaceHolderImage == false **/
	protected JPanel informationText;

	protected String institutionID = null;
	protected String vcID = null;
	protected String collectionID = null;
	
	private TrinityCollectionInfo tci = null;


	/**
	 * Copy constructor. Creates a "doppelganger" copy of this thumbnail, using the existing MediaImageFile.
	 */
	public MediaThumbnail(MediaThumbnail copy, ImageFile imageFile)
	{
		// The copy keeps the source's collection key and TCI but has no map controller, so it gets
		// no mouse listener or tooltip and starts with the default media-type icon.
		this(copy.tci, copy, null, new MediaSearchResult(imageFile));
	}


	/**
	 * Default constructor
	 * @param imageFile The file details representing this MediaThumbnail's underlying image
	 * @param showPlaceHolderImage if true then the MediaThumbnail when loaded, will attempt to load the imagefile
	 *                             that is being pointed to by this imageFile data object.  If false, then it will
	 *                             not attempt to do this, but instead show a caption and render a border, only.
	 * @param informationText the caption that is to be drawn
	 */
	public MediaThumbnail(TrinityCollectionInfo tci, CollectionKey colkey, ImageFile imageFile,
		boolean showPlaceHolderImage, JPanel informationText)
	{
		// No map controller is passed, so the thumbnail is not interactive; the media ID label is
		// always requested here.
		this(tci, colkey, null, new MediaSearchResult(imageFile), showPlaceHolderImage, true, informationText);
	}

	/**
	 * Default constructor
	 */
	public MediaThumbnail(TrinityCollectionInfo tci, CollectionKey colkey, ManyToManyMapController mapController,
		MediaSearchResult mediaRecord)
	{
		// Shows the image and hides the ID label; the only constructor path here that wires in a
		// map controller.
		this(tci, colkey, mapController, mediaRecord, true, false, null);
	}

	public static void debugOut(String body)
	{
		debugOut(body, 2);
	}

	public static void debugOut(String body, int debugLevel)
	{
		Debug.debugOut("MediaThumbnail: " + body, debugLevel);
	}

	/**
	 * MediaThumbnailConstructor
	 *
	 * @param tci
	 * @param collectionKey
	 * @param mapController
	 * @param mediaRecord
	 * @param showPlaceHolderImage if false, shows informationText instead of the thumbnail image
	 * @param displayMediaID if false, doesn't display the ID below the thumbnail
	 * @param informationText informational text used when displaying result type cards
	 */
	public MediaThumbnail(TrinityCollectionInfo tci, CollectionKey collectionKey,
		ManyToManyMapController mapController, MediaSearchResult mediaRecord, boolean showPlaceHolderImage,
		boolean displayMediaID, JPanel informationText)
	{
		super(mapController);

		this.tci = tci;

		// The collection key fields are copied once, so later changes to collectionKey are not
		// seen; collectionKey must be non-null.
		collectionID = collectionKey.getCollectionID();
		institutionID = collectionKey.getInstitutionID();
		vcID = collectionKey.getVCID();

		this.showPlaceHolderImage = showPlaceHolderImage;
		this.informationText = informationText;

		this.displayMediaID = displayMediaID;

		// Null layout: every child is placed by hand in doLayout(), so any new child must also be
		// positioned there.
		setLayout(null);

		setOpaque(false);

		this.mediaRecord = mediaRecord;
		// imageFile is read through mediaRecord from here on; a record with no media file fails on
		// the mediaType reads below.
		this.imageFile = this.mediaRecord.getMediaFile();

		if (mapController != null)
		{
			addMouseListener(this);
			//Adds the tool tip to the thumbnail which shows up if the user stops the mouse cursor on a thumbnail
			setToolTipText("" + getMediaID());
		}

		coloredLens = new JPanel();
		coloredLens.setOpaque(false);
		add(coloredLens);

		// The filename text stands in for the image until the loader sets an icon; an empty URL
		// gives an empty label.
		thumbHolder = new JLabel(getImageFilename());

		// Without a controller the default icon for the media type is shown at once, e.g. type 2
		// shows the audio placeholder.
		if (mapController == null)
		{
			thumbHolder.setText("");
			thumbHolder.setIcon(getDefaultThumbnailIcon(imageFile.mediaType));
		}

		thumbHolder.setBorder(new EmptyBorder(0, 0, 0, 0));

		thumbHolder.setHorizontalAlignment(SwingConstants.CENTER);
		thumbHolder.setVerticalAlignment(SwingConstants.CENTER);

		add(thumbHolder);

		// turn off the thumbHolder, and display the informational text in its place
		if (!showPlaceHolderImage)
		{
			thumbHolder.setVisible(false);
			// informationText is added as given; doLayout() only positions it when it is non-null.
			add(informationText);
		}

		if (displayMediaID)
		{
			mediaIDLabel = MedeComponentFactory.createLabel("" + getMediaID());
			mediaIDLabel.setSize(mediaIDLabel.getPreferredSize());
			add(mediaIDLabel);
		}

		// unselectedBorder must be set before setSelected(false), which installs it as the
		// starting border.
		unselectedBorder = getBorder(imageFile.mediaType);
		mediaTypeIconLabel = getMediaTypeIconLabel(imageFile.mediaType);

		if (mediaTypeIconLabel != null)
		{
			// Index 0 puts the type icon first in z-order, so it paints over the thumbnail holder
			// and lens.
			add(mediaTypeIconLabel, 0);
		}

		// Called after the labels are built so the initial border is in place before the size is
		// computed from the insets.
		setSelected(false);

		if (displayMediaID)
		{
			// The 2 extra pixels hold the 1-pixel line border on each side; e.g. a 96x72 size with
			// a 15-pixel ID label gives 98x89. imageFile.resolution must be a valid index into
			// SIZES.
			setSize(
				InsightConstants.SIZES[imageFile.resolution].width + 2,
				InsightConstants.SIZES[imageFile.resolution].height + 2 + mediaIDLabel.getHeight());
		}
		else
		{
			setSize(InsightConstants.SIZES[imageFile.resolution].width + 2,
				InsightConstants.SIZES[imageFile.resolution].height + 2);
		}

		// Fixing preferred, minimum and maximum to one size keeps any parent layout from
		// stretching or shrinking the thumbnail.
		setPreferredSize(getSize());
		setMinimumSize(getSize());
		setMaximumSize(getSize());

		doLayout();

	}

	/**
	 * Creates a new MediaThumbnail object that is identical to this one. Grabs a copy of the ImageIcon associated
	 * with the MediaThumbnail, then marks the copy as done loading if this MediaThumbnail is done loading.
	 * @return A copy of this MediaThumbnail object
	 */
	public MediaThumbnail getCopy()
	{
		// The copy shares imageFile, so both thumbnails report the same ID, URL and resolution.
		MediaThumbnail newThumb = new MediaThumbnail(this, imageFile);

		//set the new MediaThumbnail's image Icon to this one's
		newThumb.setThumbnailImage(getThumbnailImage());

		//if the old MediaThumbnail is done loading, then stop the new one's loading
		if (isDoneLoading())
		{
			// Marking the copy started and done keeps addNotify() from queueing it to load an
			// image it already has.
			newThumb.stopLoading();
		}

		return newThumb;
	}

	/**
	 * Positions the color lens, the media type icon, the Media ID JLabel, the thumbnail holder and the caption.
	 */
	public void doLayout() 
	{
		Insets insets = getInsets();
		// Inner area inside the border; the lens and caption are sized to this, while the thumb
		// holder uses the full size.
		int thumbWdt = getWidth() - insets.left - insets.right;
		int thumbHt = getHeight() - insets.top - insets.bottom;

		coloredLens.setBounds(insets.left, insets.top, thumbWdt, thumbHt);

		if (mediaTypeIconLabel != null)
			mediaTypeIconLabel.setLocation(getWidth() - mediaTypeIconLabel.getWidth() - 1, 1);

		if(displayMediaID) 
		{
			mediaIDLabel.setVisible(true);
			// The ID label is centred horizontally and sits on the bottom of the inner area.
			mediaIDLabel.setLocation((thumbWdt - mediaIDLabel.getWidth()) / 2, thumbHt - mediaIDLabel.getHeight());
			// The holder gives up the label's height at the bottom so the image does not overlap
			// the ID.
			thumbHolder.setBounds(0, 0, getWidth(), getHeight() - mediaIDLabel.getHeight());
		}
		else 
		{
			thumbHolder.setBounds(0, 0, getWidth(), getHeight()); 	
			if(mediaIDLabel != null)
				mediaIDLabel.setVisible(false);
		}
		thumbHolder.doLayout();

		if (!showPlaceHolderImage && informationText != null)
		{
			// add a bit of padding to the caption
			informationText.setBounds(CAPTION_INSET_WIDTH,
									  CAPTION_INSET_WIDTH,
									  thumbWdt - (2 * CAPTION_INSET_WIDTH),
									  thumbHt - (2 * CAPTION_INSET_WIDTH));
			// Caption is inset by CAPTION_INSET_WIDTH on every side, e.g. a 96x72 inner area gives
			// a 90x66 caption.
			informationText.doLayout();
		}
	}

	/**
	 * Overridden to queue up the MediaThumbnail for image retrieval
	 */
	public void addNotify()
	{
		super.addNotify();
		if (!isLoadStarted())
		{
			// Queued only on first display; a thumbnail that has started or finished loading is
			// not queued again.
			MediaThumbnailLoadManager.getLoadManager().addThumbnail(this);
		}
	}

	/**
	 * Overridden to remove the MediaThumbnail from the load queue
	 */
	public void removeNotify()
	{
		super.removeNotify();
		// Taking a hidden thumbnail off the queue keeps loader threads from fetching images nobody
		// will see.
		MediaThumbnailLoadManager.getLoadManager().removeThumbnail(this);
	}

	/**
	 * Returns true if this MediaThumbnail's loading has already been started
	 */
	public boolean isLoadStarted()
	{
		return (startedLoading);
	}

	/**
	 * Returns true if this MediaThumbnail is done loading its image
	 */
	public boolean isDoneLoading()
	{
		return (doneLoading);
	}

	/**
	 * Used by MediaThumbnailLoader to set this MediaThumbnail as "has started loading." The method is synchronized
	 * to prevent two (or more) MediaThumbnailLoaders from loading the same MediaThumbnail at the same time.
	 * @return returns true if loading has just been started by the calling thread, otherwise returns false (indicating
	 * that loading is already being handled by another thread)
	 */
	public synchronized boolean startLoading()
	{
		// Check and set happen under this object's lock, so only one loader thread gets true for a
		// given thumbnail.
		if (!isLoadStarted())
		{
			startedLoading = true;
			return true;
		}

		return false;
	}

	/**
	 * Marks loading as both started and done for this MediaThumbnail.  Used for copied MediaThumbnails.
	 */
	public void stopLoading()
	{
		// Not synchronized; expected to run before the thumbnail is shown or queued.
		startedLoading = true;
		doneLoading = true;
	}

	/**
	 * Only swaps the border; background and lens are changed by drawSelected().
	 */
	public void setSelected(boolean v)
	{
		if (v)
		{
			setBorder(SELECTED_BORDER);
		}
		else
		{
			setBorder(unselectedBorder);
		}
	}

	/**
	 * Sets the display mediaId boolean on this Media Thumbnail.
	 * Will display or not display the mediaId field under the thumbnail
	 *
	 * @param displayMediaID if true, displays the ID below the thumbnail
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
	 * Called by child MediaThumbnailLoader thread to set the thumbnail image once loading has completed
	 */
	public void setThumbnailImage(ImageIcon image)
	{
		if (image != null)
		{
			thumbHolder.setText("");
			thumbHolder.setIcon(image);
		}
		// doneLoading is only true when loading had started; a null image still counts as done,
		// leaving the filename text.
		doneLoading = isLoadStarted();
	}

	/**
	 * Accessor method returning the resolution of the thumbnail image
	 * @return an int representing the resolution of the thumbnail image
	 */
	public int getResolution()
	{
		return imageFile.resolution;
	}

	/**
	 * Same as getMediaID()
	 */
	public long getImageID()
	{
		return getMediaID();
	}

	/**
	 * Accesor method for the mediaID of the displayed thumbnail
	 */
	public long getMediaID()
	{
		return imageFile.imageID;
	}

	/**
	 * Accesor method for the media type of the displayed thumbnail
	 */
	public int getMediaType()
	{
		return imageFile.mediaType;
	}

	/**
	 * Accessor method to get this MediaThumbnail's thumbnail icon
	 * @return an ImageIcon object representing this MediaThumbnail's thumbnail icon
	 */
	public ImageIcon getThumbnailImage()
	{
		// The cast fails if a non-ImageIcon icon was ever set on thumbHolder.
		return (ImageIcon)thumbHolder.getIcon();
	}

	/**
	 * Accessor method returning the URL of the image we're a thumbnail for
	 * @return a string containing the a URL pointing to the image this MediaThumbnail is a thumbnail of
	 */
	public String getImageUrl()
	{
		return imageFile.URL;
	}

	/**
	 * Returns the media filename (i.e. foo.jpg) of the media file pointed to by the URL for this MediaThumbnail.
	 * @return The media filename associated with this MediaThumbnail.
	 */
	public String getImageFilename()
	{
		String filename = "";

		String url = getImageUrl();
		if (url != null)
		{
			int index = url.lastIndexOf("/");
			if (index > -1)
			{
				// Text after the last slash; a URL ending in "/" gives an empty name, and one with
				// no slash gives "".
				filename = url.substring(index + 1);
			}
		}

		return filename;
	}

	/**
	 * Accessor method returning the filelds representing the machine info required in order to build a URL to the
	 * actual media.
	 * @return the fileds representing the machine info required in order to build a URL to the actual media
	 */
	public ImageFile getImageFile() { return imageFile; }

	/**
	 * Returns a string representing this MediaThumbnail
	 */
	public String toString() { return "Medium " + getMediaID(); }

	//********************** Rubber Band Selection ***********************

	/**
	 * Returns the "Selected" state of this MediaThumbnail.
	 * @return true if the MediaThumbnail is selected, false otherwise
	 */
	public boolean isSelected() { return isSelected; }

	/**
	 * Sets if this MediaThumbnail is selected or not (paints this MediaThumbnail).
	 * @param isSelected true if we are selected, false otherwise
	 * @param isAnchor true if we are the anchored MediaThumbnail, false otherwise
	 */
	public void select(boolean isSelected, boolean isAnchor)
	{
		this.isSelected = isSelected;
		this.isAnchor = isAnchor;
		drawSelected();
	}

	/*
	*========================ManyToManyMapObject interface methods======================
	*/
	/**
	 * Returns the object this MediaThumbnail represents -- the MediaSearchResult contained in this MediaThumbnail
	 * @return the object this MediaThumbnail represents -- the MediaSearchResult contained in this MediaThumbnail
	 */
	public Object getMapObject() { return mediaRecord; }

	/**
	 * Implements <code>ManyToManyMapObject.mapObjectEquals()</code>. Returns true if this MediaThumbnail contains
	 * the MediaSearchResult identified by <code>mapObj</code>
	 * @param mapObj the object in question
	 * @return true if this MediaThumbnail contains the MediaSearchResult identified by <code>mapObj</code>, false
	 *    otherwise
	 */
	public boolean mapObjectEquals(Object mapObj) { return (mediaRecord != null && mediaRecord.equals(mapObj)); }
	/*
	*=================End ManyToManyMapObject interface methods=====================
	*/

	/**
	 * Draws us as "selected", "anchor" (selected && anchored) or "unselected"
	 */
	protected void drawSelected() 
	{
		// A right-clicked thumbnail always shows its unselected border, whatever the selection
		// flags say.
		if(isRightClicked)
			setBorder(unselectedBorder);
		else if (isSelected)
		{
			if(isAnchor)
			{
				setBorder(ANCHOR_BORDER);
				setBackground(ANCHOR_BKG_COLOR);
				// Opaque is turned on so the background colour paints; the translucent lens then
				// tints the image.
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

	public void bringIntoMedeWorkspace()
	{
	}

	public MediaWorkspace getMedeWorkspace()
	{
		MediaWorkspace mediaWorkspace = null;

		try
		{
			// Any failure getting the workspace is swallowed and null is returned, so callers must
			// handle null.
			mediaWorkspace = InsightConstants.main.getMediaWorkspace();
		}
		catch (Exception ex)
		{
			// no workspace available; null is returned
		}

		return mediaWorkspace;
	}

	/**
	 * Returns the default thumbnail icon associated with the mediaType passed in.  If the mediaType is not defined,
	 * the returned icon is: InsightConstants.NO_IMAGE.
	 *
	 * @param mediaType
	 */
	public static ImageIcon getDefaultThumbnailIcon(int mediaType)
	{
		// Types 2 to 5 have placeholder images; every other value, image type 1 included, gets
		// NO_IMAGE.
		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
			return InsightConstants.AUDIO_THUMB_IMAGE;
		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
			return InsightConstants.VIDEO_THUMB_IMAGE;
		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
			return InsightConstants.QTVR_THUMB_IMAGE;
		else if (mediaType == ImageFile.MEDIA_TYPE_MISC)
			return InsightConstants.MISC_THUMB_IMAGE;
		else
			return InsightConstants.NO_IMAGE;
	}

	/**
	 * Same type codes as getDefaultThumbnailIcon; unknown types get the image border in the
	 * background colour.
	 */
	protected static Border getBorder(int mediaType)
	{
		//Set border color based on media type
		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
		{
			return AUDIO_BORDER;
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
		{
			return VIDEO_BORDER;
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
		{
			return QTVR_BORDER;
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_MISC)
		{
			return MISC_BORDER;
		}
		else
		{
			return IMAGE_BORDER;
		}

	}

	protected static JLabel getMediaTypeIconLabel(int mediaType)
	{
		//Add media type icon if necessary
		if (mediaType == ImageFile.MEDIA_TYPE_IMAGE)
		{
			// Type 1 has no type icon; unknown codes also end up returning null below.
			return null;
		}

		JLabel mediaTypeIconLabel = null;

		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
		{
			mediaTypeIconLabel = new JLabel(AUDIO_THUMB_ICON);
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
		{
			mediaTypeIconLabel = new JLabel(VIDEO_THUMB_ICON);
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
		{
			mediaTypeIconLabel = new JLabel(QTVR_THUMB_ICON);
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_MISC)
		{
			mediaTypeIconLabel = new JLabel(MISC_THUMB_ICON);
		}

		if (mediaTypeIconLabel != null)
		{
			// Sized to its preferred size here because the thumbnail uses a null layout and only
			// sets the location.
			mediaTypeIconLabel.setSize(mediaTypeIconLabel.getPreferredSize());
		}

		return mediaTypeIconLabel;
	}


	// CollectionKey interface methods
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
	/**
	* Returns a unique concatenated string which represents the combined key.
	*/
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}


	/**
	 * Returns the TCI associated with this thumbnail.
	 * @return TrinityCollectionInfo
	 */
	public TrinityCollectionInfo getTCI() {
		return tci;
	}

}
