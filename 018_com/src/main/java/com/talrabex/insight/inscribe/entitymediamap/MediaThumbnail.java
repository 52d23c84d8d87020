package com.talrabex.insight.inscribe.entitymediamap;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeConstants;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.inscribe.inbox.InboxMediaMapThumbnail;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.inscribe.MediaSearchResult;

import java.awt.Color;
import java.awt.Insets;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A Swing thumbnail of one media record with a type border, a corner type icon and an optional ID
 * or filename caption. Its image is filled later by the shared load manager, which queues it when
 * it is added to a container.
 */
public class MediaThumbnail
    extends MappedThumbnail
{
    public static final ImageIcon AUDIO_THUMB_ICON = IconMaker.createImage("images/passive-audio-icon.gif");
    public static final ImageIcon VIDEO_THUMB_ICON = IconMaker.createImage("images/passive-video-icon.gif");
    public static final ImageIcon QTVR_THUMB_ICON = IconMaker.createImage("images/passive-qtvr-icon.gif");
    public static final ImageIcon MISC_THUMB_ICON = IconMaker.createImage("images/passive-misc-icon.gif");

    public static final Color AUDIO_BORDER_COLOR = new Color(233, 149, 149); // red
    public static final Color VIDEO_BORDER_COLOR = new Color(204, 204, 254); // blue
    public static final Color QTVR_BORDER_COLOR = new Color(150, 234, 151);  // green
    public static final Color MISC_BORDER_COLOR = new Color(204, 204, 254);  // blue

    public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.TEXT_COLOR, 1);
    public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
    public static final Border AUDIO_BORDER = BorderFactory.createLineBorder(AUDIO_BORDER_COLOR, 1);
    public static final Border VIDEO_BORDER = BorderFactory.createLineBorder(VIDEO_BORDER_COLOR, 1);
    public static final Border QTVR_BORDER = BorderFactory.createLineBorder(QTVR_BORDER_COLOR, 1);
    public static final Border MISC_BORDER = BorderFactory.createLineBorder(MISC_BORDER_COLOR, 1);
    public static final Border IMAGE_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.BACKGROUND_COLOR, 1);
    public static final Color SELECTED_BKG_COLOR = Color.blue;
    public static final Color SELECTED_LENS_COLOR =  new Color(0, 0, 255, 100);
    public static final Border ANCHOR_BORDER = BorderFactory.createLineBorder(Color.white, 1);
    public static final Color ANCHOR_BKG_COLOR = Color.red;
    public static final Color ANCHOR_LENS_COLOR =  new Color(255, 0, 0, 100);

    public static final int CAPTION_INSET_WIDTH = 3;

    protected MediaSearchResult mediaRecord;
    
    protected ImageFile imageFile;
    protected JLabel thumbHolder;
    protected JLabel mediaTypeIconLabel;
    protected JLabel mediaIDLabel;

    protected Border unselectedBorder;


    /**
     * NOTE: This should only be used to get a small thumbnail image icon to 
     *       display as a placeholder image.
     * 
     * @param  theMediaType the type of media (audio, video, image)
     * 
     * @return The default thumbnail image icon for the specified mediaType.
     */
    public static ImageIcon getDefaultThumbnailIcon(int theMediaType)
    {
        // Media type codes used throughout this class are 2 audio, 3 video, 4 QTVR and 5 misc; any
        // other value, including 1, falls back to the placeholder image.
        if (theMediaType == ImageFile.MEDIA_TYPE_AUDIO)  {  return InsightConstants.AUDIO_THUMB_IMAGE;  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_VIDEO)  {  return InsightConstants.VIDEO_THUMB_IMAGE;  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_QTVR)  {  return InsightConstants.QTVR_THUMB_IMAGE;  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_MISC)  {  return InsightConstants.MISC_THUMB_IMAGE;  }
        else
        {
            return MedeConstants.PLACEHOLDER_IMAGE;
        }
    }

    /**
     * Every type gets a one-pixel line border so the thumbnail's insets stay the same whichever
     * border is chosen, and selection can swap borders without moving the contents.
     */
    protected static Border getBorder(int theMediaType)
    {
        if (theMediaType == ImageFile.MEDIA_TYPE_AUDIO)  {  return AUDIO_BORDER;  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_VIDEO)  {  return VIDEO_BORDER;  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_QTVR)  {  return QTVR_BORDER;  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_MISC)  {  return MISC_BORDER;  }
        else  {  return IMAGE_BORDER;  }
    }

    /**
     * Returns null for type 1 and for any code outside 2 to 5, so callers must null-check before
     * adding or positioning the label.
     */
    protected static JLabel getMediaTypeIconLabel(int theMediaType)
    {
        if (theMediaType == ImageFile.MEDIA_TYPE_IMAGE) {  return null;  }
        JLabel thumbIconLabel = null;
        if (theMediaType == ImageFile.MEDIA_TYPE_AUDIO)  {  thumbIconLabel = new JLabel(AUDIO_THUMB_ICON);  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_VIDEO)  { thumbIconLabel = new JLabel(VIDEO_THUMB_ICON);  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_QTVR)  { thumbIconLabel = new JLabel(QTVR_THUMB_ICON);  }
        else if (theMediaType == ImageFile.MEDIA_TYPE_MISC)  { thumbIconLabel = new JLabel(MISC_THUMB_ICON);  }
        if (thumbIconLabel != null)
        {
            // The parent uses a null layout, so the label has zero size and paints nothing unless
            // it is sized here.
            thumbIconLabel.setSize(thumbIconLabel.getPreferredSize());
        }
        return thumbIconLabel;
    }

    /**
     * Writes a debug message.
     *
     * @param msg      The message to write.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }


    public static void debugOut(String msg, int msgLevel)
    {
        Debug.debugOut("MediaThumbnail: " + msg, msgLevel);
    }
    
    protected boolean startedLoading = false;
    protected boolean doneLoading = false;
    protected boolean displayMediaID = false;
    protected boolean displayMediaFilename = false;

    protected JPanel coloredLens;

    protected boolean isSelected = false;
    protected boolean isAnchor = false;
    protected boolean isRightClicked = false;
    protected boolean showPlaceHolderImage = true;

    protected JPanel informationText;


    /**
     * Constructor that takes an images imageFile.
     */
    public MediaThumbnail(ImageFile theFile)
    {
        // Passing a null controller means no mouse listener and no tooltip are installed for this
        // thumbnail.
        this(null, new MediaSearchResult(theFile));
    }


    /**
     * Constructor that takes an images imageFile.
     */
    public MediaThumbnail(ImageFile theFile, boolean theShowPlaceHolderImage, JPanel theInfoText)
    {
        // The ID display flag is passed as true, so the panel reserves room below the image for a
        // caption label.
        this(null, new MediaSearchResult(theFile), theShowPlaceHolderImage, true, false, theInfoText);
    }


    /**
     * Constructor that takes a MediaSearchResult object and shows the default placeholder image.
     */
    public MediaThumbnail(ManyToManyMapController theController, MediaSearchResult theMediaRecord)
    {
        this(theController, theMediaRecord, true, false, false, null);
    }


    /**
     * Constructor that takes a MediaSearchResult object and gives a value for whether or
     * not to show the placeholder image.
     */
    public MediaThumbnail(ManyToManyMapController theController, MediaSearchResult theMediaRecord, boolean theShowPlaceHolderImage, 
            boolean theDisplayMediaID, boolean theDisplayMediaFilename, JPanel theStandInInfoText)
    {
        // When theShowPlaceHolderImage is false, theStandInInfoText must be non-null, because it
        // is added as a child in that case.
        super(theController);
        showPlaceHolderImage = theShowPlaceHolderImage;
        informationText = theStandInInfoText;
        displayMediaID = theDisplayMediaID;
        displayMediaFilename = theDisplayMediaFilename;
        
        // Layout is null; every child is positioned by hand in doLayout, which is called at the
        // end of construction.
        setLayout(null);
        setOpaque(false);

        mediaRecord = theMediaRecord;
        imageFile = mediaRecord.getMediaFile();

		String imageFilename = null;
		try {
			// The filename is URL-decoded so escaped characters display as text. If decoding fails
			// it stays null, and the tooltip then falls back to the bare media ID.
			imageFilename = URLDecoder.decode(getImageFilename(true), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (IllegalArgumentException e) {
		}
		
        if (theController != null)
        {
            addMouseListener(this);
            setToolTipText(displayMediaFilename && (imageFilename != null) && (!imageFilename.equals("")) ?
                (getMediaID() + " \u2014 " + imageFilename) : ("" + getMediaID()));
        }

        //draw
        coloredLens = new JPanel();
        coloredLens.setOpaque(false);
        add(coloredLens);
        // The label is created with the full filename and then cleared, so the name never shows
        // over the icon.
        thumbHolder = new JLabel(getImageFilename(false));
        thumbHolder.setText("");
        thumbHolder.setIcon(getDefaultThumbnailIcon(imageFile.mediaType));
        thumbHolder.setBorder(new EmptyBorder(0, 0, 0, 0));
        thumbHolder.setHorizontalAlignment(SwingConstants.CENTER);
        thumbHolder.setVerticalAlignment(SwingConstants.CENTER);
        add(thumbHolder);
        
        if (!theShowPlaceHolderImage) 
        { 
        	thumbHolder.setVisible(false);
        	// The info panel replaces the hidden image label. doLayout sizes it only while
        	// showPlaceHolderImage is false.
        	add(informationText);
        }

		// The filename caption takes precedence when both flags are set. Without a caption, a
		// later setDisplayMediaIDLabel(true) creates the ID label.
		if (theDisplayMediaFilename) {
			mediaIDLabel = MedeComponentFactory.createLabel(
					imageFilename);
			mediaIDLabel.setSize(mediaIDLabel.getPreferredSize());
			add(mediaIDLabel);
		} else if (theDisplayMediaID) {
			mediaIDLabel = MedeComponentFactory.createLabel("" + getMediaID());
			mediaIDLabel.setSize(mediaIDLabel.getPreferredSize());
			add(mediaIDLabel);
		}
        // unselectedBorder must be set before setSelected(false), which applies it.
        unselectedBorder = getBorder(imageFile.mediaType);
        mediaTypeIconLabel = getMediaTypeIconLabel(imageFile.mediaType);
        if (mediaTypeIconLabel != null)
        {
            // A null layout paints lower indices on top, so the type icon stays visible over the
            // image.
            add(mediaTypeIconLabel, 0); // index 0 paints on top
        }

        setSelected(false);

		if (!(theDisplayMediaID || theDisplayMediaFilename)) {
			// The extra 2 pixels cover the one-pixel border on each side. SIZES is indexed by
			// resolution, so an out-of-range resolution throws here.
			setSize(InsightConstants.SIZES[imageFile.resolution].width + 2 , InsightConstants.SIZES[imageFile.resolution].height + 2);
		} else { 
			// The caption height is added beneath the image area. For example, a 96x72 size with a
			// 15-pixel label gives a 98x89 panel.
			setSize(InsightConstants.SIZES[imageFile.resolution].width + 2 , InsightConstants.SIZES[imageFile.resolution].height + 2 + mediaIDLabel.getHeight());
		}      
		// Preferred, minimum and maximum sizes are all pinned to this size so containers with a
		// layout manager keep it fixed.
		setPreferredSize(getSize());
		setMinimumSize(getSize());
		setMaximumSize(getSize());

        // The filename label is widened to the panel minus 6 pixels, after the panel size is
        // known, so long names are clipped rather than sizing the panel.
        if (theDisplayMediaFilename) mediaIDLabel.setSize(getWidth() - 6, mediaIDLabel.getPreferredSize().height);

        doLayout();
    }


    /**
     * Copy this medium.
     *
     * @return The copy of this medium.
     */
    public MediaThumbnail getCopy()
    {
        // The copy is built from the image file only, so it has no controller, listener or tooltip
        // and always reserves caption space.
        MediaThumbnail newMedium = new MediaThumbnail(imageFile);
        newMedium.setThumbnailImage(getThumbnailImage());
        if (isDoneLoading())
        {
            // Marking a loaded copy as done stops the load manager from queueing it again and
            // replacing the copied icon.
            newMedium.stopLoading();
        }
        return newMedium;
    }


    /**
     * Layout components.
     */
    public void doLayout()
    {
        Insets bdrInsets = getInsets();
        // Despite its name, this value is the inner width between the border insets.
        int bounds = getWidth() - (bdrInsets.left + bdrInsets.right);
        int height = getHeight() - (bdrInsets.top + bdrInsets.bottom);

        coloredLens.setBounds(bdrInsets.left, bdrInsets.top, bounds, height);

        if (mediaTypeIconLabel != null)
        {
            // The icon sits one pixel in from the top-right corner, just inside the border.
            mediaTypeIconLabel.setLocation(
                    getWidth() - mediaTypeIconLabel.getWidth() - 1, 1);
        }

        if (displayMediaID || displayMediaFilename) 
        {	
        	mediaIDLabel.setVisible(true);
            // The caption is centred in the inner width and placed at the bottom of the inner
            // height.
            mediaIDLabel.setLocation((bounds - mediaIDLabel.getWidth())/2, 
                    height - mediaIDLabel.getHeight());
            thumbHolder.setBounds(0, 0, getWidth(), getHeight() - mediaIDLabel.getHeight());
        }
        else
        {
            thumbHolder.setBounds(0, 0, getWidth(), getHeight());
            if (mediaIDLabel != null)
            {
                mediaIDLabel.setVisible(false);
            }
        }
        thumbHolder.doLayout();

        if (!showPlaceHolderImage && informationText != null) 
        {
        	// The info panel is inset by 3 pixels on every side inside the border.
        	informationText.setBounds(CAPTION_INSET_WIDTH, CAPTION_INSET_WIDTH, 
        			bounds - (CAPTION_INSET_WIDTH*2), height - (CAPTION_INSET_WIDTH*2));
        	informationText.doLayout();
        }
        
    }


    /**
     * Queue this thumbnail for loading once it has been added to a container.
     */
    public void addNotify()
    {
        super.addNotify();
        // Re-adding a thumbnail whose load has started does not queue it again.
        if (!isLoadStarted())
        {
            MediaThumbnailLoadManager.getLoadManager().addThumbnail(this);
        }
    }


    /**
     * Remove this thumbnail from the load manager if removed from index panel.
     */
    public void removeNotify()
    {
        // Dropping the thumbnail from the queue keeps loaders from fetching images for thumbnails
        // that are no longer shown. It is queued again on the next addNotify if its load has not
        // started.
        super.removeNotify();
        // (in case they scrolled past it and back really fast)
        MediaThumbnailLoadManager.getLoadManager().removeThumbnail(this);
    }


    /**
     * Check if the loading has started.
     *
     * @return True if loading has started.
     */
    public boolean isLoadStarted()
    {
        return startedLoading;
    }


    /**
     * Check if the loading is complete.
     *
     * @return True if loading is complete.
     */
    public boolean isDoneLoading()
    {
        return doneLoading;
    }


    /**
     * Start loading if not started and set the started flag.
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
     * Stop loading and set the started and done flags.
     */
    public void stopLoading()
    {
        // Setting both flags makes the thumbnail look already loaded, so it is never queued or
        // claimed again.
        startedLoading = true;
        doneLoading = true;
    }


    /**
     * Set whether this thumbnail is selected (with a border).
     *
     * @param bul      <code>true</code> if the thumbnail is selected;
     *                 <code>false</code> if it is deselected.
     */
    public void setSelected(boolean bul)
    {
        if (bul)
        {
            setBorder(SELECTED_BORDER);
        }
        else
        {
            setBorder(unselectedBorder);
        }
    }


    /**
     * Set whether we display the string representation of the media ID 
     * under the image thumbnail.
     *
     * @param theDisplayMediaIDBul Whether we display the string representation of 
     *                              the media ID under the image thumbnail.
     */
    public void setDisplayMediaIDLabel(boolean theDisplayMediaIDBul)
    {
        // doLayout must run again for the new value to take effect.
        displayMediaID = theDisplayMediaIDBul;
        if (displayMediaID && mediaIDLabel == null)
        {
            mediaIDLabel = MedeComponentFactory.createLabel("" + getMediaID());
            mediaIDLabel.setSize(mediaIDLabel.getPreferredSize());
            add(mediaIDLabel);
        }
    }
    

    /**
     * Set the thumbnail image.
     *
     * @param img      The image as an <code>ImageIcon</code>
     */
    public void setThumbnailImage(ImageIcon img)
    {
        // A null image keeps the current placeholder icon, but the load still counts as done.
        if (img != null)
        {
        	thumbHolder.setText("");
            thumbHolder.setIcon(img);
        }
        // The thumbnail is done only if a load was started; setting an image before a load began
        // leaves it queueable.
        doneLoading = isLoadStarted();
    }


    /**
     * Gets the resolution of the media represented by this medium.
     *
     * @return The resolution of the media represented by this medium.
     */
    public int getResolution()
    {
        return imageFile.resolution;
    }


    /**
     * Returning image ID for backward compatibility.
     *
     * @return The ID of the media represented by this medium.
     */
    public long getImageID()
    {
        return getMediaID();
    }


    /**
     * Gets the ID of the media represented by this medium.
     *
     * @return The ID of the media represented by this medium.
     */
    public long getMediaID()
    {
        return imageFile.imageID;
    }


    /**
     * Gets the type of the media represented by this medium.
     *  
     * @return The type of the media (IMAGE, AUDIO, VIDEO).
     */
    public int getMediaType()
    {
        return imageFile.mediaType;
    }


    /**
     * Gets the thumbnail image for this medium.
     *
     * @return The thumbnail image for this medium.
     */
    public ImageIcon getThumbnailImage()
    {
        // The cast assumes the label only ever holds ImageIcon instances, which the setters in
        // this class ensure.
        return (ImageIcon)thumbHolder.getIcon();
    }


    /**
     * Gets the URL of the media represented by this medium.
     *
     * @return The URL of the media represented by this medium.
     */
    public String getImageUrl()
    {
        return imageFile.URL;
    }


    /**
     * Extracts the filename (e.g. "image.ext") from this medium's imageUrl.
     *
     * @param removeExtension Whether to remove the extension from the filename.
     *
     * @return The filename of the image represented by this medium in "image.ext" form.
     */
    public String getImageFilename(boolean removeExtension)
    {
        // Returns an empty string for a null URL or one with no slash. For example, "a/b/pic.jpg"
        // gives "pic.jpg", or "pic" when the extension is removed.
        String newFilename = "";
        String imageUrl = getImageUrl();
        if (imageUrl != null)
        {
            int slashIndex = imageUrl.lastIndexOf("/");
            if (slashIndex > -1)
            {
                newFilename = imageUrl.substring(slashIndex + 1);
            }

            if (removeExtension)
            {
                int extIndex = newFilename.lastIndexOf(".");
                if (extIndex > -1)
                {
                    newFilename = newFilename.substring(0, extIndex);
                }
            }
        }
        return newFilename;
    }


    /**
     * Gets this medium's image file.
     *
     * @return The image file.
     */
    public ImageFile getImageFile()
    {
        return imageFile;
    }


    /**
     * Get string representation.
     *
     * @return A string that represents this medium.
     */
    public String toString()
    {
        return "Medium " + getMediaID();
    }
    
    
    /**
     * Check whether this object is selected.
     * 
     * @return True if this object is currently selected.
     */
    public boolean isSelected()
    {
    	return isSelected;
    }


    /**
     * Sets whether this object is selected.
     * 
     * @param theIsSelectedBul Whether the object is currently selected.
     * @param theIsAnchorBul Whether the object is an anchor selection.
     */
    public void select(boolean theIsSelectedBul, boolean theIsAnchorBul)
    {
    	isSelected = theIsSelectedBul;
    	isAnchor = theIsAnchorBul;
    	drawSelected();
    }


    /**
     * Gets the media search result record representing the mapped object.
     * 
     * @return The mapped object.
     */
    public Object getMapObject()
    {
    	return mediaRecord;
    }


    /**
     * Checks whether the given object equals the media record.
     * 
     * @param theObj The object to test for equality.
     * 
     * @return True if the media record is set and equals the given object.
     */
    public boolean mapObjectEquals(Object theObj)
    {
    	return mediaRecord != null ? mediaRecord.equals(theObj) : false;
    }


    /**
     * Updates border and colors for the selection and anchor state, then repaints.
     */
    protected void drawSelected()
    {
    	// A right-clicked thumbnail always shows its plain type border and no selection highlight.
    	if (isRightClicked)
    	{
            setBorder(unselectedBorder);
    	}
    	else
    	{
			if (isSelected)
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
				if (isAnchor)
				{
					// An unselected anchor keeps its red tint but shows its normal type border.
					setOpaque(true);
	                coloredLens.setBackground(ANCHOR_LENS_COLOR);
	                coloredLens.setOpaque(true);
				}
				else
				{
					setOpaque(false);
	                coloredLens.setOpaque(false);
				}
	            setBorder(unselectedBorder);
			}
    	}
        repaint();
    }


    /**
     * Bring this medium thumbnail into the Mede workspace.
     */
    public void bringIntoMedeWorkspace()
    {
        // The workspace is looked up again inside the runnable, so the lookup there can still fail
        // and return null.
        if (getMedeWorkspace() != null)
        {
            final InboxMediaMapThumbnail mediaMapThumb = new InboxMediaMapThumbnail(this, InsightMede.MEDE_COLLECTION);

            Runnable lilRunner = new Runnable()
            {
                public void run()
                {
                    getMedeWorkspace().addMedia(mediaMapThumb, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

                    // A single delayed command, 300 ms after the media are added, asks the
                    // workspace to load its images.
                    CommandTimer timer = new CommandTimer(300, (InsightMede)InsightConstants.main, "workspace-load-images");
                    timer.setRepeats(false);
                    timer.start();
                }
            };

            (new Thread(lilRunner, "MediaThumbnail bringIntoMedeWorkspace")).start();
        }
    }


    /**
     * Gets the Mede workspace where we drop media to add them to workspaces.
     *
     * @return The Mede workspace.
     */
    public MedeWorkspace getMedeWorkspace()
    {
        MedeWorkspace medeWorkspace = null;
        try
        {
            // Any failure, such as a wrong type or no main window, is treated as having no
            // workspace and returns null.
            medeWorkspace = (MedeWorkspace)InsightConstants.main.getMediaWorkspace();
        }
        catch (Exception ex)
        {
            // we're not there
        }

        return medeWorkspace;
    }


	/**
	 * @return the isAnchor
	 */
	public boolean isAnchor() {
		return isAnchor;
	}
}
