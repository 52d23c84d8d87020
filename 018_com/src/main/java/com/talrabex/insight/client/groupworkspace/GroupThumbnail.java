package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.AudioRemoteControl;
import com.talrabex.insight.client.media.ImageByteArrayLoader;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.QtvrRemoteControl;
import com.talrabex.insight.client.media.VideoRemoteControl;
import com.talrabex.insight.client.mpd.MpdRemoteControl;
import com.talrabex.insight.client.mpd.MultipageDocument;
import com.talrabex.insight.client.mvi.MultiviewImage;
import com.talrabex.insight.client.mvi.MviRemoteControl;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectKeyComparer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A thumbnail image in an InSight Group-Viewer.
 */

public class GroupThumbnail extends Thumbnail implements MouseListener, MouseMotionListener, ActionListener, CaretListener
{


    // Statics ......................................................................................

    /**
     * Color for hightlighting a thumbnail on mouse-hover.
     */
    public static final Color HOVER_COLOR = new Color(0xFC, 0x99, 0x33);

    /**
     * Border for highlighting a thumbnail on mouse-hover.
     */
    public static final Border HOVER_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);

    /**
     * Border for unselected status.
     */
    public static Border UNSELECTED_BORDER = BorderFactory.createLineBorder(
        CollectionConfiguration.BACKGROUND_COLOR, 1);

    /**
     * Border for selected status.
     */
    public static final Border SELECTED_BORDER = BorderFactory.createLineBorder(
        CollectionConfiguration.TEXT_COLOR, 1);

    /**
     * Border for Multiview media.
     */
    public static final Border MVI_BORDER = BorderFactory.createLineBorder(
        MviRemoteControl.MVI_REMOTE_COLOR, 1);

    /**
     * Border for Multipage media.
     */
    public static final Border MPD_BORDER = BorderFactory.createLineBorder(
        MpdRemoteControl.MPD_REMOTE_COLOR, 1);

    /**
     * Border for Audio media.
     */
    public static final Border AUDIO_BORDER = BorderFactory.createLineBorder(
        AudioRemoteControl.AUDIO_REMOTE_COLOR, 1);

    /**
     * Border for Video media.
     */
    public static final Border VIDEO_BORDER = BorderFactory.createLineBorder(
        VideoRemoteControl.VIDEO_REMOTE_COLOR, 1);

    /**
     * Border for QTVR media.
     */
    public static final Border QTVR_BORDER = BorderFactory.createLineBorder(
        QtvrRemoteControl.QTVR_REMOTE_COLOR, 1);

    /**
     * Empty border.
     */
    public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);


    public static final ImageIcon MVI_THUMBNAIL_ICON = MultiviewImage.PASSIVE_PLAY_MVI_ICON;

    public static final ImageIcon MPD_THUMBNAIL_ICON = MultipageDocument.PASSIVE_PLAY_MPD_ICON;

    public static final ImageIcon AUDIO_THUMB_ICON = InsightConstants.PASSIVE_AUDIO_ICON;

    public static final ImageIcon AUDIO_THUMB_ICON_ROLLOVER = InsightConstants.ROLLOVER_AUDIO_ICON;

    public static final ImageIcon VIDEO_THUMB_ICON = InsightConstants.PASSIVE_VIDEO_ICON;

    public static final ImageIcon QTVR_THUMB_ICON = InsightConstants.PASSIVE_QTVR_ICON;

    public static final ImageIcon MISC_THUMB_ICON = InsightConstants.PASSIVE_MISC_ICON;


    public static int mediaFiles = 0;


    // Fields .......................................................................................

    /**
     * Holds the thumbnail.
     */
    protected JPanel padder;

    /**
     * Holds the accompaning text.
     */
    protected JPanel informationText;

    /**
     * The thumbnail.
     */
    protected JLabel thumbnail;

    /**
     * The panel where the thumbnail image is held.
     */
    protected JPanel thumbnailHolder;

    /**
     * The URL of the thumbnail image.
     */
    protected String imageToLoad;

    /**
     * Is this thumbnail selected.
     */
    protected boolean selected = false;

    /**
     * A pointer to the viewer in which this thumbnail resides..
     */
    protected GroupViewer parentViewer;

    /**
     * A byte array of an image to load in lieu of the url.
     */
    protected byte[] thumbImageData = null;

    /**
     * The information about the thumbnail.
     */
    public long imageID, objectID;
    public String institutionID, collectionID, vcID;
    public int mediaType;
    protected boolean hasMultiview = false;

    /** The Multiview Image associated with this thumbnail - null if not multiview or not active. */
    protected MultiviewImage mvi = null;

    protected boolean hasMultipage = false;

    /** The Multipage Document associated with this thumbnail - null if not multipage or not active. */
    protected MultipageDocument mpd = null;

    /**
     * The thread that loads the images into the GUI.
     */
    protected ImageUpdater imageUpdater = null;

    protected ImageByteArrayLoader imageByteArrayLoader = null;

    /**
     * The icon for multiview thumbnails.
     */
    protected JLabel mviIconLabel;

    /**
     * The icon for multipage thumbnails.
     */
    protected JLabel mpdIconLabel;

    protected boolean isAudio = false;

    protected boolean isVideo = false;

    protected boolean isQtvr = false;

    protected boolean isMisc = false;

    protected boolean isPresentation = false;

    /**
     * Keeps track of whether this thumbnail has begun loading it's images.
     */
    protected boolean startedLoading = false;

    /**
     * Used internally to store the key for this image.
     */
    protected CollectionKey collectionKey;

    /**
     * Can the thumbnail be clicked on to be dragged, choosen, etc..
     */
    protected boolean isClickable = true;

    /**
     * The thumbnail image that will be initially displayed in this thumbnail.
     */
    protected ImageIcon initialThumbnail;

    /**
     * The ordered set of field/value pairs that accompany this thumbnail.
     */
    protected String[] information;

    /**
     * Display the Caption Data.
     */
    protected boolean displayCaptionData = true;


    // Constructors .................................................................................

    /**
     * Creates a new GroupThumbnail from a DraggableThumbnail.
     */
    public GroupThumbnail(DraggableThumbnail origThumbnail, GroupViewer parentViewer)
    {
        this((ImageIcon)origThumbnail.thumbnail.getIcon(), origThumbnail.imageToLoad, null,
            origThumbnail.imageInformation, origThumbnail.imageID,
            origThumbnail.objectID, origThumbnail, origThumbnail.mediaType, false, false,
            origThumbnail.thumbLocale, parentViewer);
    }


    /**
     * Creates a new GroupThumbnail from an InsightSmartClientResults.
     */
    public GroupThumbnail(InsightSmartClientResults result, ImageIcon thumbImage,
        GroupViewer parentViewer)
    {
        this(thumbImage, result.thumbnailURL, result.thumbImageData, result.fieldData,
            result.imageID, result.objectID, result, result.mediaType, result.hasMviSeries,
            result.hasMpdSeries, result.iscrLocale, parentViewer);
    }


    /**
     * Creates a new GroupThumbnail from field / value pairs.
     */
    public GroupThumbnail(ImageIcon thumbImage, String thumbnailURL, String[] information,
        long imageID, long objectID, CollectionKey collectionKey, int mediaType,
         boolean hasMultiview, boolean hasMultipage, Locale thumbLocale, GroupViewer parentViewer)
    {
        this(thumbImage, thumbnailURL, null, information, imageID, objectID, collectionKey,
             mediaType, hasMultiview, hasMultipage, thumbLocale, parentViewer);
    }


    /**
     * Creates a new GroupThumbnail with already-loaded thumbnail image data.
     */
    public GroupThumbnail(ImageIcon thumbImage, byte[] thumbImageData, String[] information,
        long imageID, long objectID, CollectionKey collectionKey, int mediaType,
        boolean hasMultiview, boolean hasMultipage, Locale thumbLocale, GroupViewer parentViewer)
    {
        this(thumbImage, "", thumbImageData, information, imageID, objectID, collectionKey,
             mediaType, hasMultiview, hasMultipage, thumbLocale, parentViewer);
    }


    /**
     * Creates a new GroupThumbnail with already-loaded thumbnail image data.
     */
    public GroupThumbnail(ImageIcon thumbImage, String thumbnailURL, byte[] thumbImageData,
        String[] information, long imageID, long objectID, CollectionKey collectionKey,
        int mediaType, boolean hasMultiview, boolean hasMultipage, Locale thumbLocale,
        GroupViewer parentViewer)
    {
        this(thumbImage, thumbnailURL, thumbImageData, information, imageID, objectID, collectionKey,
             mediaType, hasMultiview, hasMultipage, thumbLocale, parentViewer, true);
    }


    /**
     * Creates a new GroupThumbnail from already-loaded thumbnail image data.
     * Also passed in a parameter to determine whether to display the data
     * in a JTextArea under the image. If this value is false, it will take up
     * less space. By default, it is set to true.
     */
    public GroupThumbnail(ImageIcon thumbImage, String thumbnailURL, byte[] thumbImageData,
            String[] information, long imageID, long objectID, CollectionKey collectionKey,
            int mediaType, boolean hasMultiview, boolean hasMultipage, Locale thumbLocale,
            GroupViewer parentViewer, boolean displayCaptionData)
    {
        super(information);

        this.parentViewer = parentViewer;
        imageToLoad = thumbnailURL;
        this.imageID = imageID;
        this.objectID = objectID;
        this.institutionID = collectionKey.getInstitutionID();
        this.collectionID = collectionKey.getCollectionID();
        this.vcID = collectionKey.getVCID();
        this.thumbImageData = thumbImageData;
        this.mediaType = mediaType;
        this.hasMultiview = hasMultiview;
        this.hasMultipage = hasMultipage;
        this.thumbLocale = thumbLocale;
        this.collectionKey = collectionKey;
        this.initialThumbnail = thumbImage;
        this.information = information;
        this.displayCaptionData = displayCaptionData;

        // Set up the Frame's layout.
        this.setLayout(new BorderLayout());


        // Create the thumbnail Image panel.
        padder = new JPanel(null); // Absolute Layout
        padder.setOpaque(false);
        // The padder is square, using the thumbnail width for both sides, plus 2 pixels for the
        // 1-pixel border on each side; for a size 100 wide it is 102 by 102.
        padder.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()].width + 2,
            InsightConstants.SIZES[parentViewer.getThumbnailSize()].width + 2);
        // Preferred, minimum and maximum sizes are all fixed to this square so the layout cannot
        // stretch or shrink it.
        padder.setPreferredSize(padder.getSize());
        padder.setMinimumSize(padder.getSize());
        padder.setMaximumSize(padder.getSize());
        padder.setBorder(UNSELECTED_BORDER);

        // Set up the Frame's information text.
        informationText = new JPanel();
        informationText.setLayout(new BorderLayout(0,0));
        informationText.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        Font font = CollectionConfiguration.SMALL_FONT;
        // The resource bundle's small font is used only when bundles are enabled and a locale is
        // given and a bundle is found; otherwise the configured small font stays.
        if(InsightConstants.USE_RESOURCE_BUNDLE && thumbLocale != null)
        {
            InsightResourceBundle rb = InsightResourceBundleManager.getInstance().
                getInsightResourceBundle(thumbLocale);
            if(rb != null)
            {
                font = rb.getFont("D_SMALL_FONT");
            }
        }
        else
        {
            // set default small font
            font = CollectionConfiguration.SMALL_FONT;
        }

        // append the caption data together
        StringBuffer text = new StringBuffer();
        String[] captions = getCaptions();
        for (int i = 0; captions != null && i < captions.length; i++)
        {
            // Captions are joined one per line, and newlines inside a caption become spaces, so
            // each caption stays on one line; for "a\nb" and "c" the text is "a b\nc".
            if (i > 0 || text.length() > 0)
            {
                text.append("\n");
            }
            text.append(InsightUtilities.replaceSubstrings(captions[i], "\n", " "));
        }

        JTextArea label = new FocusableTextArea(text.toString());
        label.setOpaque(false);
        label.setEditable(false);
        label.setBorder(EMPTY_BORDER);
        label.setForeground(CollectionConfiguration.TEXT_COLOR);
        label.setFont(font);
        // The caret is put at the start so the text area shows the first line rather than
        // scrolling to the end.
        label.setCaretPosition(0);

        informationText.add(label, BorderLayout.CENTER);


        // Create the thumbnail.
        thumbnail = new JLabel(initialThumbnail);
        thumbnail.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
        thumbnail.setPreferredSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
        thumbnail.setMinimumSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
        thumbnail.setVerticalAlignment(SwingConstants.CENTER);
        thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
        thumbnail.addMouseListener(this);

        // Create a panel to hold the thumbnail image.
        thumbnailHolder = new JPanel(new BorderLayout(0, 0));
        thumbnailHolder.setOpaque(false);
        thumbnailHolder.setSize(padder.getSize());
        thumbnailHolder.setPreferredSize(padder.getSize());
        thumbnailHolder.setMinimumSize(padder.getSize());
        thumbnailHolder.add(thumbnail, BorderLayout.CENTER);

        // Add the components to the thumbnail.
        padder.add(thumbnailHolder);
        this.add(padder, BorderLayout.NORTH);
        // Without caption data the text panel is built but never added, so the thumbnail takes
        // only the padder's height.
        if(this.displayCaptionData)
        {
            this.add(informationText, BorderLayout.CENTER);
        }

        informationText.doLayout();
        this.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        this.setOpaque(true);

        // The size is fixed from the preferred size after all children are added, so the chosen
        // caption mode decides the height.
        this.setSize(this.getPreferredSize());


        // Add the listeners.
        thumbnail.addMouseMotionListener(this);
        thumbnail.addMouseMotionListener(parentViewer);
        thumbnail.addMouseMotionListener(parentViewer.main);
        thumbnail.addMouseListener(parentViewer);
        thumbnail.addMouseListener(parentViewer.main);
        thumbnail.addKeyListener(parentViewer);

        informationText.addMouseMotionListener(this);
        informationText.addMouseMotionListener(parentViewer);
        informationText.addMouseMotionListener(parentViewer.main);
        informationText.addMouseListener(parentViewer);
        label.addMouseListener(parentViewer);
        informationText.addKeyListener(parentViewer);


        // Let them know we haven't been choosen.
        selected = false;

        // Set up multi view or mutipage
        // *** AUDIO

        if (mediaType == 2)
        {
            setAudio(true);
        }

        // *** VIDEO
        else if (mediaType == 3)
        {
            setVideo(true);
        }

        // *** QTVR
        else if (mediaType == 4)
        {
            setQtvr(true);
        }

        // *** MULTIVIEW
        else if (hasMultiview)
        {
            multiview(hasMultiview);
        }

        // *** MULTIPAGE
        else if (hasMultipage)
        {
            multipage(hasMultipage);
        }
        // *** MISC
        else if (mediaType == 5)
        {
            setMisc(true);
        }
    }


    // Public methods ...............................................................................

    /**
     * Is this GroupThumbnail equal to another GroupThumbnail.
     */
    public boolean equals(Object o)
    {
        if(o instanceof GroupThumbnail)
        {
            GroupThumbnail gw = (GroupThumbnail)o;

            // Two thumbnails are equal only when this one has a non-zero image ID and the keys
            // agree, so a thumbnail with image ID 0 is never equal to another GroupThumbnail, not
            // even itself. Anything that is not a GroupThumbnail falls back to the superclass
            // comparison.
            return (getImageID() != 0L && ObjectKeyComparer.keysAgree(this, gw));
        }
        else
        {
            return super.equals(o);
        }
    }


    /**
     * Returns the captions, fetching the full values from the server when any caption
     * may have been truncated.
     */
    public String[] getInformationUntruncated()
    {
        String[] infos = getCaptions();

        // A null caption array always forces a server request; otherwise any caption of 25 or more
        // characters is taken as possibly truncated and triggers one.
        boolean needToRequestFull = (infos == null);
        for (int i = 0; infos != null && i < infos.length; i++)
        {
            // A null entry in the caption array would throw here.
            if (infos[i].length() >= 25)
            {
                needToRequestFull = true;
            }
        }

        if (needToRequestFull)
        {
            InsightSmartClient insightClient = new InsightSmartClient(
                CollectionConfiguration.SELECTED_COLLECTIONS, this);

            // The connection is opened and closed for this single request.
            Vector truncatedValues = insightClient.getFullInformation(objectID, this);
            insightClient.closeConnections();

            FieldMapping[] dataFields = parentViewer.parentWindow.getDataFields();

            if (infos == null)
            {
                // With no captions, an array sized to the data fields is created so server values
                // can fill it by field position; entries with no matching value stay null.
                infos = new String[dataFields != null ? dataFields.length : 0];
            }

            for (int l = 0; dataFields != null && l < dataFields.length; l++)
            {
                FieldMapping field = dataFields[l];

                for (int i = 0; i < truncatedValues.size(); i++)
                {
                    FieldValue value = (FieldValue)truncatedValues.elementAt(i);
                    // Values are matched to fields by field ID, and the result keeps the order of
                    // the data fields, not the order the server returned.
                    if (value.getFieldID() == field.getFieldID())
                    {
                        // If there are more data fields than captions, the extra values are
                        // dropped and logged rather than overflowing the array.
                        if (l < infos.length)
                        {
                            infos[l] = value.getValue();
                        }
                        else
                        {
                            debugOut("Error in getInformationUntruncated():"
                                + " Array index out of bounds.", 3);
                        }
                    }
                }
            }
        }

        return infos;
    }


    /**
     * Retrieves the image object contained in this GroupThumbnail
     * @return The image that represents this GroupThumbnail
     */
    public Image getImageObject()
    {
        return (getThumbnailImage().getImage());
    }


    /**
     * Flushes the image (free up some memory but takes some CPU to re-creat and de-flush it later)
     */
    public void flushImage()
    {
        Image img = getImageObject();
        // make sure we aren't flushing the "no image", "audio image", "video image", or "misc image"
        // if we flush one of these common images, it won't be re-loaded and can't be re-displayed
        if (img != InsightConstants.NO_IMAGE.getImage()
            && img != InsightConstants.AUDIO_THUMB_IMAGE.getImage()
            && img != InsightConstants.VIDEO_THUMB_IMAGE.getImage()
            && img != InsightConstants.QTVR_THUMB_IMAGE.getImage()
            && img != InsightConstants.MISC_THUMB_IMAGE.getImage()
            && img != InsightConstants.PRESENTATION_THUMB_IMAGE.getImage())
        {
            img.flush();
        }
    }


    /**
     * Removes all listeners from this object.
     */
    public void flushListeners()
    {
        informationText.removeMouseListener(this);
        informationText.removeMouseMotionListener(this);
        informationText.removeMouseMotionListener(parentViewer);
        informationText.removeMouseMotionListener(parentViewer.main);
        informationText.removeMouseListener(parentViewer);
        informationText.removeKeyListener(parentViewer);

        thumbnail.removeMouseListener(this);
        thumbnail.removeMouseMotionListener(this);
        thumbnail.removeMouseMotionListener(parentViewer);
        thumbnail.removeMouseMotionListener(parentViewer.main);
        thumbnail.removeMouseListener(parentViewer);
        thumbnail.removeMouseListener(parentViewer.main);
        thumbnail.removeKeyListener(parentViewer);
    }


    /**
     * Frees up resources used by this GroupThumbnail instance.
     */
    public void flush()
    {
        // Listeners are detached before the image is flushed, so no further mouse or key events
        // reach this thumbnail while it is being released.
        flushListeners();
        flushImage();
    }


    /**
     * Returns the multi-group-viewer information for the group window this group thumbnail is in.
     */
    public MultiGroupInformation getMultiGroupInfo()
    {
        return (parentViewer.getParentWindow().getMultiGroupInfo());
    }


    /**
     * Returns the GrouWindow in which this GroupThumbnail resides.
     * @return The GroupWindow in which this thumbnail resides.
     */
    public GroupWindow getGroupWindow()
    {
        return (parentViewer.getParentWindow());
    }


    /**
     * Retrieves the group handle of the group window in which this GroupThumbnail resides.
     */
    public int getGroupID()
    {
        return (getGroupWindow().getGroupID(this));
    }


    /**
     * Retrieves the GroupInformation for this GroupThumbnail from its group window.
     */
    public GroupInformation getGroupInfo()
    {
        return (getGroupWindow().getGroupInfo(this));
    }


    /**
     * Is this GroupThumbnail's MultiviewImage open?
     * @return boolean - true iff it has a MultiviewImage and it is open
     */
    public boolean isMultiviewImageOpen()
    {
        return (mvi != null && mvi.isOpen());
    }


    /**
     * Assigns the given MultiviewImage to be the MVI used by this GroupThumbnail
     * @param mvi MultiviewImage - the mvi to use from now on
     */
    public void setMultiviewImage(MultiviewImage mvi)
    {
        this.mvi = mvi;
    }


    /**
     * Retrieves the MultiviewImage being used by this GroupThumbnail
     * @return MultiviewImage - the mvi
     */
    public MultiviewImage getMultiviewImage()
    {
        return (this.mvi);
    }


    /**
     * Is this GroupThumbnail's MultipageDocument open/active?
     * @return boolean - true iff it has a MultipageDocument and it is open/active
     */
    public boolean isMultipageDocumentOpen()
    {
        return (mpd != null && (!mpd.isMpdClosing() || mpd.getStopMode()));
    }


    /**
     * Assigns the given MultipageDocument to be the MPD used by this GroupThumbnail
     * @param mpd MultipageDocument - the mpd to use from now on
     */
    public void setMultipageDocument(MultipageDocument mpd)
    {
        this.mpd = mpd;
    }


    /**
     * Retrieves the MultipageDocument being used by this GroupThumbnail
     * @return MultipageDocument - the mpd
     */
    public MultipageDocument getMultipageDocument()
    {
        return (this.mpd);
    }


    /**
     * Answers whether loading has been initiated on this thumbnail.
     */
    public boolean isLoadStarted()
    {
        return (startedLoading);
    }


    /**
     * Starts the process of downloading this image.
     */
    public void startLoading()
    {
        // Loading happens at most once; later calls do nothing, and stopLoading also sets this
        // flag so a stopped thumbnail is never restarted.
        if (!isLoadStarted())
        {
            startedLoading = true;

            // The source is picked in priority order: provided image bytes first, then the JTIP
            // path when the server supports it and the URL is the special marker string, then a
            // plain URL. An empty or null URL loads nothing.
            if (thumbImageData != null)
            {
                debugOut(this + " thumbnail image data provided, invoking ImageByteArrayLoader.");
                // Byte and JTIP loads always use the width of size index 0, not the viewer's
                // current thumbnail size.
                imageByteArrayLoader = new ImageByteArrayLoader(thumbnail, thumbImageData,
                    parentViewer, InsightConstants.SIZES[0].width);
            }
            else if (InsightConstants.main.serverSupportsJtips() && imageToLoad != null &&
                imageToLoad.equals("UCB THUMBNAIL"))
            {
                debugOut(this + " starting JtipImageUpdater.");
                imageUpdater = new JtipImageUpdater(thumbnail, getImageID(), this,
                                                    0, parentViewer,
                                                    InsightConstants.SIZES[0].width);
            }
            else if (imageToLoad != null && imageToLoad.length() > 0)
            {
                try
                {
                    imageUpdater = new ImageUpdater(thumbnail, InsightUtilities.getUrl(imageToLoad),
                                                    parentViewer, collectionKey);

                }
                catch (Exception ex)
                {
                    debugOut("Exception in loading image" +
                              imageToLoad + ":\n" + InsightUtilities.getStackTrace(ex));

                    // On a failed URL the viewer is told this load is finished and moves on to the
                    // next image, so one bad URL does not stall the queue.
                    parentViewer.finishedLoadingImage();
                    parentViewer.loadNextImage();
                }
            }
            else
            {
                debugOut("Image-to-load was empty in GroupThumbnail.");
            }
        }
    }


    /**
     * An image that has been updating,  should stop.
     */
    public void stopLoading()
    {
        // Marking the load as started keeps a later startLoading call from beginning a new load
        // after a stop.
        startedLoading = true;

        if (imageUpdater != null)
        {
            // Running loaders are only told they are no longer needed; they are not interrupted
            // here.
            imageUpdater.setStillNeeded(false);
        }

        if (imageByteArrayLoader != null)
        {
            imageByteArrayLoader.setStillNeeded(false);
        }
    }


    /**
     * So we can label image as Presentaion.
     */
    public boolean isPresentation()
    {
        return(isPresentation);
    }


    /**
     * Shows or hides the multiview icon on this thumbnail.
     */
    public void multiview(boolean hasMultiview)
    {
        this.hasMultiview = hasMultiview;

        // The icon label is created once and then only shown or hidden, so repeated calls never
        // add more than one.
        if (mviIconLabel == null)
        {
            mviIconLabel = new JLabel(MVI_THUMBNAIL_ICON);
            mviIconLabel.setSize(mviIconLabel.getPreferredSize());
            // The icon sits at the top-right corner, 1 pixel in from the padder's edge.
            mviIconLabel.setLocation(padder.getWidth() - mviIconLabel.getWidth() - 1, 1);

            // Index 0 puts the icon on top of the thumbnail image in the padder's stacking order.
            padder.add(mviIconLabel, 0);
        }

        mviIconLabel.setVisible(hasMultiview);

        if (this.isVisible())
        {
            // Redrawing the border without repaint keeps the current selection look after the icon
            // change.
            drawSelected(selected, false);
        }
    }


    /**
     * Shows or hides the multipage icon on this thumbnail.
     */
    public void multipage(boolean hasMultipage)
    {
        this.hasMultipage = hasMultipage;

        if (mpdIconLabel == null)
        {
            mpdIconLabel = new JLabel(MPD_THUMBNAIL_ICON);
            mpdIconLabel.setSize(mpdIconLabel.getPreferredSize());
            mpdIconLabel.setLocation(padder.getWidth() - mpdIconLabel.getWidth() - 1, 1);

            padder.add(mpdIconLabel, 0);
        }

        mpdIconLabel.setVisible(hasMultipage);

        if (this.isVisible())
        {
            drawSelected(selected, false);
        }
    }


    /**
     * Creates a borderless icon button.
     */
    protected JButton createButton(String actionCommand, String toolTipText, ImageIcon ii,
                                   ImageIcon ri, ImageIcon pi, ActionListener l)
    {
        JButton b = new JButton(ii);
        b.setOpaque(false);
        b.setBorderPainted(false);
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setFocusPainted(false);
        b.setContentAreaFilled(false);
        b.setPressedIcon(pi);
        b.setRolloverIcon(ri);
        b.setToolTipText(toolTipText);
        b.setDisabledIcon(ii);
        b.setActionCommand(actionCommand);
        b.addActionListener(l);
        b.setSize(ii.getIconWidth(), ii.getIconHeight());

        return (b);
    }


    /**
     * Adds the audio play button to this thumbnail.
     */
    public void setAudio(boolean isAudio)
    {
        this.isAudio = isAudio;
        // Unlike the multiview and multipage icons, each call adds a new button; calling this more
        // than once stacks several buttons in the padder.
        JButton audioIconLabel = createButton("audio-activate-gw-control",
            "Play this audio in the group workspace.", AUDIO_THUMB_ICON, AUDIO_THUMB_ICON_ROLLOVER,
            AUDIO_THUMB_ICON_ROLLOVER, this);
        audioIconLabel.setSize(audioIconLabel.getPreferredSize());
        // The button is placed 2 pixels up and overhangs the right edge, unlike the other icons,
        // which sit 1 pixel inside.
        audioIconLabel.setLocation(
            padder.getWidth() - (audioIconLabel.getWidth() - 2), -2);
        padder.add(audioIconLabel, 0);

        audioIconLabel.setVisible(isAudio);

        if (this.isVisible())
        {
            drawSelected(selected, false);
        }
    }


    /**
     * Adds the video icon to this thumbnail.
     */
    public void setVideo(boolean isVideo)
    {
        this.isVideo = isVideo;
        JLabel videoIconLabel = new JLabel(VIDEO_THUMB_ICON);
        videoIconLabel.setSize(videoIconLabel.getPreferredSize());
        videoIconLabel.setLocation(padder.getWidth() - videoIconLabel.getWidth() - 1, 1);
        padder.add(videoIconLabel, 0);

        videoIconLabel.setVisible(isVideo);

        if (this.isVisible())
        {
            drawSelected(selected, false);
        }
    }

    /**
     * Adds the misc media icon to this thumbnail.
     */
    public void setMisc(boolean isMisc)
    {
        this.isMisc = isMisc;
        JLabel miscIconLabel = null;
        System.out.println("Setting misc icon.");
        try
        {
            miscIconLabel = new JLabel(MISC_THUMB_ICON);
        }
        catch(Exception e)
        {
            System.out.println("setMisc: " + e.getMessage());
        }
        miscIconLabel.setSize(miscIconLabel.getPreferredSize());
        miscIconLabel.setLocation(padder.getWidth() - miscIconLabel.getWidth() - 1, 1);
        padder.add(miscIconLabel, 0);

        miscIconLabel.setVisible(isMisc);

        if (this.isVisible())
        {
            drawSelected(selected, false);
        }
    }


    /**
     * Adds the QTVR icon to this thumbnail.
     */
    public void setQtvr(boolean isQtvr)
    {
        this.isQtvr = isQtvr;
        JLabel qtvrIconLabel = new JLabel(QTVR_THUMB_ICON);
        qtvrIconLabel.setSize(qtvrIconLabel.getPreferredSize());
        qtvrIconLabel.setLocation(padder.getWidth() - qtvrIconLabel.getWidth() - 1, 1);
        padder.add(qtvrIconLabel, 0);

        qtvrIconLabel.setVisible(isQtvr);

        if (this.isVisible())
        {
            drawSelected(selected, false);
        }
    }


    /**
     * ActionListener implementation.
     * Receives ActionEvents from:
     *  - the audio icon panel in a thumbnail
     * Selects the thumbnail and starts playing audio from the Group Workspace menu
     */
    public void actionPerformed(ActionEvent ae)
    {
        // Only the audio button sends this command; pressing it selects the thumbnail and starts
        // playback from the group workspace menu.
        if (ae.getActionCommand().equals("audio-activate-gw-control"))
        {
            debugOut("audio-activate-gw-control");

            selected = true;
            drawSelected(true, true);
            parentViewer.thumbnailSelected(this);
            InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().playMedia(this);
        }
    }


    /**
     * Programatically selects/de-select this GroupThumbnail
     * @param selected - a boolean forcing whether to select(true) or de-select(false) this image
     */
    public void select(boolean selected)
    {
        this.selected = selected;

        if (this.isVisible())
        {
            drawSelected(this.selected, false);
        }
    }


    /**
     * Gets whether or not this thumbnail image is selected.
     * @return true iff the user has selected this thumbnail image
     */
    public boolean isSelected()
    {
        return (selected);
    }


    /**
     * Gets the Object ID of this thumbnail.
     * @return long - the object ID of this thumbnail
     */
    public long getObjectID()
    {
        return (objectID);
    }


    /**
     * Gets the ID of the image that is being displayed by this thumbnail.
     * @return long - the handle to the image that is being displayed by this thumbnail
     */
    public long getImageID()
    {
        return (imageID);
    }


    public int getMediaType()
    {
        return (mediaType);
    }


    public boolean isMultiview()
    {
        return (hasMultiview);
    }


    public boolean isMultipage()
    {
        return (hasMultipage);
    }


    /**
     * Gets the Institution ID of the collection from which this thumbnail was obtained.
     * @return String - the InSite ID of this thumbnail
     */
    public String getInstitutionID()
    {
        return (institutionID);
    }


    /**
     * Gets the Collection ID of the collection from which this thumbnail was obtained.
     * @return String - the InSite collection ID of this thumbnail
     */
    public String getCollectionID()
    {
        return (collectionID);
    }


    /**
     * Gets the id of the version of this collection.
     * @return Stirng - the InSite ID for this thumbnail's collection.
     */
    public String getVCID()
    {
        // A missing version ID is reported as "NA" and stored, so later calls return the same
        // value.
        if (vcID == null)
        {
            vcID = "NA";
        }

        return (vcID);
    }


    /**
     * Returns this GroupThumbnails Collection Key, Object ID, and Image ID in a String.
     */
    public String toKeyString()
    {
        return (CollectionKeyWrapper.toKeyString(this));
    }


    /**
     * Gets the displayed thumbnail image.
     * @return The ImageIcon of this thumbnail image.
     */
    public ImageIcon getThumbnailImage()
    {
        return ((ImageIcon)thumbnail.getIcon());
    }


    /**
     * Gets the url of the "real" thumbnail image.
     * @return String - the url of the "true" image
     */
    public String getThumbnailURL()
    {
        return (imageToLoad);
    }

    /**
     * Returns the minimum size for this thumbnail: the padder's width and the component's height.
     * @see Component#getMinimumSize
     * @return Dimension The minimum size of this thumbnail.
     */
    public Dimension getMinimumSize()
    {
        Dimension size = super.getMinimumSize();
        Dimension padderSize = padder.getMinimumSize();
        // The minimum width is the padder's fixed width, so a long caption never forces the
        // thumbnail wider than its image square.
        return(new Dimension(padderSize.width, size.height));
    }

    // MouseListener implementations.................................................................

    /**
     * Mouse is moving over the image thumbnail. Does nothing by default.
     */
    public void mouseMoved(MouseEvent me)
    {
    }


    /**
     * Mouse is being dragged over the image thumbnail.
     */
    public void mouseDragged(MouseEvent me)
    {
        // Dragging an unselected thumbnail selects it first, so the drag always carries this
        // thumbnail; an already selected one is left alone so a drag never deselects it.
        if (isClickable && !selected)
        {
            selected = true;
            drawSelected(selected, true);
            parentViewer.thumbnailSelected(this);
        }
    }


    /**
     * Switches to the media workspace and opens this thumbnail's media there on a separate thread.
     */
    public void bringIntoMediaWorkspace(boolean ctrlClick)
    {
        // Set before switching workspaces so the press that opened the media does not count as a
        // drag in the media viewer.
        MediaViewer.IGNORE_NEXT_MOUSE_DRAG = true;
        InsightConstants.main.goToMediaWorkspace();
        InsightConstants.main.getMediaWorkspace().repaint();

        Runnable r;

        if (ctrlClick)
        {
            r = new GroupThumbnailClosure(this);
        }
        else
        {
            r = new GroupThumbnailClosure2(this);
        }

        (new Thread(r, "GroupThumbnail bringIntoMediaWorkspace")).start();
    }


    /**
     * Mouse is clicked on the image thumbnail. Does nothing.
     */
    public void mouseClicked(MouseEvent me)
    {
    }


    /**
     * Mouse has entered the image thumbnail. Does nothing by default.
     */
    public void mouseEntered(MouseEvent me)
    {
    }


    /**
     * Mouse has exited the image thumbnail. Does nothing by default.
     */
    public void mouseExited(MouseEvent me)
    {
    }


    /**
     * Mouse is pressed on the image thumbnail.
     */
    public void mousePressed(MouseEvent me)
    {
        // Non-clickable copies (see getCopy) ignore presses entirely.
        if (isClickable)
        {
            // Pressed mouse is not a right-click
            if ((me.getModifiers() & MouseEvent.BUTTON3_MASK) != MouseEvent.BUTTON3_MASK)
            {
                // A second press, or a shift-press on Macintosh, opens the media workspace instead
                // of toggling selection; the thumbnail is always left selected first so the viewer
                // knows which item is being opened.
                if (me.getClickCount() == 2 || (InsightConstants.EXECUTING_ON_MACINTOSH &&
                                                me.isShiftDown()))
                {
                    selected = true;
                    drawSelected(selected, true);
                    parentViewer.thumbnailSelected(this);
                    // Shift decides the runnable: with shift held GroupThumbnailClosure runs,
                    // otherwise GroupThumbnailClosure2.
                    bringIntoMediaWorkspace(me.isShiftDown());
                }
                else
                {
                    // Determine if we are to be selected or not.
                    selected = !selected;

                    drawSelected(selected, true);

                    // Informs the parentViewer that this thumbnail has been selected.
                    if (selected)
                    {
                        parentViewer.thumbnailSelected(this);
                    }
                    else
                    {
                        // Deselecting also asks the group workspace menu to drop any media player
                        // tied to this thumbnail.
                        parentViewer.thumbnailDeselected(this);
                        InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().
                            removeMediaPlayer(this);
                    }
                }
            }
        }
    }


    /**
     * Caret position has been changed
     */
    public void caretUpdate(CaretEvent e)
    {
        // This assumes every caret event comes from a JTextField; any other source would throw a
        // ClassCastException.
        JTextField textField = (JTextField)e.getSource();
        textField.requestFocus();
    }

    /**
     * Mouse is released on the image thumbnail. Does nothing by default.
     */
    public void mouseReleased(MouseEvent me)
    {
    }


    /**
     * Draws the GroupThumbnail to indicate a selected or unselected state based on
     * the given isSelected value
     *
     * @param isSelected - the value to toggle boolean indicating its select state based on
     * @param repaint - repaint when done
     */
    protected void drawSelected(boolean isSelected, boolean repaint)
    {
        if (isSelected)
        {
            padder.setBorder(SELECTED_BORDER);
        }
        else
        {
            padder.setBorder(UNSELECTED_BORDER);
        }

        if (repaint)
        {
            padder.repaint();
            // Dirty regions are painted at once instead of waiting for the next paint pass, so the
            // border change shows right away during mouse handling.
            RepaintManager.currentManager(padder).paintDirtyRegions();
        }
    }


    /**
     * Draws the hover state, keeping the current selection state.
     * @see isSelected
     * @see drawSelected
     */
    public void drawHover(boolean isHoveredOver)
    {
        drawHover(isHoveredOver, isSelected());
    }


    /**
     * Draws the Thumbnail image to indicate a hover state or not
     * NOTE: passed this allows for preserving the selected or not state
     *
     * @param isHoveredOver - a boolean indicating whether the cursor is over this thumbnail
     * @param isSelected - the select state to be retained during the hover
     * @see drawSelected
     */
    public void drawHover(boolean isHoveredOver, boolean isSelected)
    {
        if (isHoveredOver)
        {
            thumbnail.setBorder(HOVER_BORDER);
        }
        else
        {
            // Leaving hover puts the selection border back on the padder and clears the hover
            // border on the image; the two borders are on different components, so both must be
            // set.
            drawSelected(isSelected, false);
            thumbnail.setBorder(EMPTY_BORDER);
        }
    }


    /**
     * Retrieves a copy of this GroupThumbnail.
     *
     * @param displayCaptionData - is the caption data shown with image
     * @return A copy of this GroupThumbnail.
     */
    public GroupThumbnail getCopy(boolean displayCaptionData, boolean isClickable)
    {
        // The copy reuses the image currently shown, so an already loaded image is carried over,
        // but its load state, selection and media flags are rebuilt by the constructor.
        GroupThumbnail ct = new GroupThumbnail(getThumbnailImage(), imageToLoad, thumbImageData,
            information, imageID, objectID, collectionKey, mediaType, hasMultiview, hasMultipage,
            thumbLocale, parentViewer, displayCaptionData);
        ct.setClickable(isClickable);
        return (ct);
    }


    public void setClickable(boolean isClickable)
    {
        this.isClickable = isClickable;
    }


    public void showCaptionData(boolean displayCaptionData)
    {
        // Changing this after construction does not add or remove the caption panel; it only
        // affects what the field reports.
        this.displayCaptionData = displayCaptionData;
    }


    public String getImageToLoad()
    {
        return(imageToLoad);
    }


    public String[] getInformation()
    {
        return(information);
    }


    public byte[] getThumbImageData()
    {
        return(thumbImageData);
    }


    public CollectionKey getCollectionKey()
    {
        return (collectionKey);
    }


    public boolean getHasMultiView()
    {
        return(hasMultiview);
    }


    public boolean getHasMultipage()
    {
        return(hasMultipage);
    }


    public Locale getThumbLocale()
    {
        return(thumbLocale);
    }


    /**
     * Converts an Object to a String format.
     * @return The String representation of this Object.
     */
    public String toString()
    {
       return("GroupThumbnail[InstitutionID = " + getInstitutionID() +
              ", CollectionID = " + getCollectionID() +
              ", ImageID = " + getImageID() + "]");
    }


    /**
     * Sends a debugging message to std error if debugging is turned on.
     * @param s - The string to display.
     */
    public static void debugOut(String s)
    {
        debugOut(s, 2);
    }


    /**
     * Sends a debugging message to std error if debugging is turned on.
     *
     * @param s - The string to display.
     */
    public static void debugOut(String s, int debugLevel)
    {
        // Every message is prefixed with "GT: "; the one-argument form logs at level 2.
        Debug.debugOut("GT: " + s, debugLevel);
    }
}
