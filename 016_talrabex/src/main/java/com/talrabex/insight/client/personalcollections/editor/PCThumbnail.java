package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.media.ImageByteArrayLoader;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectDataRecord;
import com.talrabex.insight.server.ObjectKeyComparer;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.BorderLayout;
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This class is a panel which can hold an image and information about that image.
 * It behaves like a thumbnail.  The border is drawn on an inner panel.
 */
public class PCThumbnail extends Thumbnail implements MouseListener, MouseMotionListener, ActionListener, CaretListener {

    /****************************************************************************************
     * Static members of this class
     */
    public static Border UNSELECTED_BORDER = GroupThumbnail.UNSELECTED_BORDER;
    public final static Border SELECTED_BORDER = GroupThumbnail.SELECTED_BORDER;
    public final static Border AUDIO_BORDER = GroupThumbnail.AUDIO_BORDER;
    public final static Border VIDEO_BORDER = GroupThumbnail.VIDEO_BORDER;
    public final static Border QTVR_BORDER = GroupThumbnail.QTVR_BORDER;
    public final static Border EMPTY_BORDER = GroupThumbnail.EMPTY_BORDER;

    // Set up the images used to indicate that the image type is audio/video/qtvr.
    public final static ImageIcon AUDIO_THUMB_ICON = GroupThumbnail.AUDIO_THUMB_ICON;
    public final static ImageIcon AUDIO_THUMB_ICON_ROLLOVER = GroupThumbnail.AUDIO_THUMB_ICON_ROLLOVER;
    public final static ImageIcon VIDEO_THUMB_ICON = GroupThumbnail.VIDEO_THUMB_ICON;
    public final static ImageIcon QTVR_THUMB_ICON = GroupThumbnail.QTVR_THUMB_ICON;

    // - A border used for Uncatalogued objects.
    public final static Border UNCATALOGUED_BORDER =
        BorderFactory.createLineBorder(CollectionConfiguration.DATA_LINK_COLOR, 1);
        
    public static int mediaFiles = 0;
    
    
    protected JPanel padder;
    protected JPanel informationText;
    protected JLabel thumbnail;
    protected JPanel thumbnailHolder;
    protected String imageToLoad;
    
    /** Debug Helper Function */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }


    /** Debug Helper Function */
    public static void debugOut(String s, int level) {
        Debug.debugOut("PCThumbnail: " + s, level);
    }
    

    /****************************************************************************************
     * Data Members of this class
     */
    protected boolean selected = false;
    protected ThumbnailViewer parentViewer;

    // Media information
    protected byte[] thumbImageData = null;
    public long imageID;
    public long objectID;
    public String institutionID;
    public String collectionID;
    public String vcID;
    public int mediaType;

    // To load the image.
    protected ImageUpdater imageUpdater = null;
    protected ImageByteArrayLoader imageByteArrayLoader = null;

    // Image type.
    protected boolean isAudio = false;
    protected boolean isVideo = false;
    protected boolean isQtvr = false;
    protected boolean isUncatalogued = false;

    protected boolean startedLoading = false;

    protected CollectionKey collectionKey;

    // Flag that is trueIFF this thumbnail can be clicked on, false otherwise.
    protected boolean isClickable = true;

    // The image shown before the thumbnail image has been loaded.
    protected ImageIcon initialThumbnail;

    protected String[] information;
    protected boolean displayCaptionData = true;

    /**
     * Used by the ThumbnailLoadManager to tell which thumbs still need their
     * images loaded.
     */
    protected boolean doneLoading = false;
    
    
    /****************************************************************************************
     * Constructor
     */
    
    /**
     * Builds and returns a new instance based on a GroupThumbnail and its parent ThumbnailViewer.
     */
    public PCThumbnail(GroupThumbnail groupThumbnail, ThumbnailViewer parent) {
        this(groupThumbnail.getThumbnailImage(),  groupThumbnail.getImageToLoad(), groupThumbnail.getThumbImageData(),
             groupThumbnail.getInformation(), groupThumbnail.imageID, groupThumbnail.objectID, 
             groupThumbnail.getCollectionKey(), groupThumbnail.mediaType, 
             groupThumbnail.getThumbLocale(), parent, true);
    }


    /**
     * Builds and returns a new instance based on a InsightSmartClientResults and its parent
     * ThumbnailViewer.
     */
    public PCThumbnail(InsightSmartClientResults iscr, ThumbnailViewer parent) {
        // The ISCR is passed as the collection key, and the no-image icon is passed as the first
        // image.
        this(InsightConstants.NO_IMAGE,  iscr.thumbnailURL, iscr.thumbImageData, iscr.fieldData, 
             iscr.imageID, iscr.objectID, iscr, iscr.mediaType, iscr.iscrLocale, parent, true);
           
        debugOut("iscr constructor fieldData " + iscr.fieldData);
        // fieldData must not be null, because its length is read here.
        for (int i = 0; i < iscr.fieldData.length; i++)
        {
        	debugOut("information " + iscr.fieldData[i]);
        }
    }


    /**
     * Constructor.  Builds the panel.
     *
     * @param initThumbnail  Not used; the thumbnail always starts with the no-image icon.
     * @param toLoad  The imageURL to load this image from.
     * @param thumbImageData  The thumbnail image data.
     * @param information  The information for this thumbnail image.
     * @param imageID  The unique ID associated with the image.
     * @param objectID  The unique ID associated with the object.
     * @param key  The collection key associated with the image.
     * @param mediaType  The media type of the image.
     * @param thumbLocale  The locale of the thumbnail; the default locale if null.
     * @param parent  The ThumbnailViewer this thumbnail is contained in.
     * @param showCaptions  Whether the caption is displayed.
     */
    public PCThumbnail(ImageIcon initThumbnail, String toLoad, byte[] thumbImageData, String[] information,
                       long imageID, long objectID, CollectionKey key, int mediaType, Locale thumbLocale,
                       ThumbnailViewer parent, boolean showCaptions) {

        super(information);

        parentViewer = parent;
        imageToLoad = toLoad;
        
        // Media information
        this.objectID = objectID;
        this.imageID = imageID;
        // The key must not be null, because its IDs are read here before it is stored.
        institutionID = key.getInstitutionID();
        collectionID = key.getCollectionID();
        vcID= key.getVCID();
        this.thumbImageData = thumbImageData;
        
        // The information array must not be null, because this loop reads its length.
        for (int i = 0; i < information.length; i++)
        {
        	debugOut("information " + information[i]);
        }
        this.mediaType = mediaType;
        if (thumbLocale == null) {
            this.thumbLocale = Locale.getDefault();
        } else
            this.thumbLocale = thumbLocale;

        collectionKey = key;

        // The initThumbnail argument is ignored, so every thumbnail starts with the no-image icon
        // until its image is loaded.
        initialThumbnail = InsightConstants.NO_IMAGE;
        
        // Set up the information.
        this.information = information;
        
        // Set up the ability to have the caption always not be displayed.
        displayCaptionData = showCaptions;

        setLayout(new BorderLayout());

        // A null layout lets the media badges be placed by absolute position over the image
        // holder.
        padder = new JPanel(null);
        padder.setOpaque(false);
        // Both sides use the width of the first size, so the padder is a square 2 pixels wider
        // than that width, which leaves room for a 1-pixel border on each side.
        padder.setSize( (InsightConstants.SIZES[0].width) + 2, 
                        (InsightConstants.SIZES[0].width) + 2 );
        padder.setPreferredSize(padder.getSize());
        padder.setMinimumSize(padder.getSize());
        padder.setMaximumSize(padder.getSize());
        padder.setBorder(UNSELECTED_BORDER);

        informationText = new JPanel();
        informationText.setLayout(new BorderLayout(0, 0));
        informationText.setOpaque(false);
        // The captions are built before the label exists, so setCaptions() must not touch the
        // thumbnail label.
        setCaptions();
                            
        thumbnail = new JLabel(initialThumbnail);
        thumbnail.setSize(InsightConstants.SIZES[0]);
        thumbnail.setPreferredSize(InsightConstants.SIZES[0]);
        thumbnail.setMinimumSize(InsightConstants.SIZES[0]);
        thumbnail.setVerticalAlignment(JLabel.CENTER);
        thumbnail.setHorizontalAlignment(JLabel.CENTER);
        thumbnail.addMouseListener(this);

        thumbnailHolder = new JPanel(new BorderLayout(0, 0));
        thumbnailHolder.setOpaque(false);
        thumbnailHolder.setSize(padder.getSize());
        thumbnailHolder.setPreferredSize(padder.getSize());
        thumbnailHolder.setMinimumSize(padder.getSize());

        thumbnailHolder.add(thumbnail, BorderLayout.CENTER);
        padder.add(thumbnailHolder);
        
        add(padder, BorderLayout.NORTH);
        // With captions turned off, the caption panel is built but never added, so only the image
        // shows.
        if (displayCaptionData)
            add(informationText, BorderLayout.CENTER);
        informationText.doLayout();
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setOpaque(true);
        setSize(getPreferredSize());

        thumbnail.addMouseMotionListener(this);
        informationText.addMouseMotionListener(this);

        selected = false;

        // This call runs after the padder exists, because it sets the temp-ID flag and then
        // redraws the border on the padder.
        setObjectID(objectID);
        
        // Media type 2 marks audio, 3 marks video and 4 marks QTVR. Any other value adds no badge
        // and keeps the plain border.
        if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
            setAudio(true);
        else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
            setVideo(true);
        else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
            setQtvr(true);
        
        debugOut("in constructor -> getMinimumSize(): " + getMinimumSize());
    }
    

    /****************************************************************************************
     * Public Method
     */


	/**
	 * Checks if the two objects are the same, uses object and image ids
	 */
	public boolean equals(Object obj) {

		if (obj instanceof PCThumbnail) {

			PCThumbnail gt = (PCThumbnail) obj;
			// Two thumbnails are equal only when this one has a non-zero image ID and the keys
			// agree, so a thumbnail whose image ID is still 0 is never equal to another, not even
			// a copy of itself.
			return getImageID() != 0 && ObjectKeyComparer.keysAgree(this, gt);

		} else {

			return super.equals(obj);
		}
	}


    /**
     * Returns the image object of this thumbnail.  Calls the getThumbnailImage() method and
     * then the getImage() method on that image;
     *
     * @return The image object of this thumbnail.
     */
    public Image getImageObject() {
        ImageIcon imageIcon = getThumbnailImage();
        // This throws if the label icon is not an ImageIcon, and it fails if the icon is null.
        return imageIcon.getImage();
    }


    /**
     * Flushes the image associated with this thumbnail.
     */
    public void flushImage() {

        Image image = getImageObject();

        // Don't flush any of the default images.
        if ( (image != InsightConstants.NO_IMAGE.getImage())
             && (image != InsightConstants.AUDIO_THUMB_IMAGE.getImage())
             && (image != InsightConstants.VIDEO_THUMB_IMAGE.getImage())
             && (image != InsightConstants.QTVR_THUMB_IMAGE.getImage())
             && (image != InsightConstants.PRESENTATION_THUMB_IMAGE.getImage()) ) {
            image.flush();
        }
    }

    /**
     * Removes references to any of the listeners in the class
     */
    public void flushListeners() {

    	informationText.removeMouseListener(this);
    	informationText.removeMouseMotionListener(this);
    	thumbnail.removeMouseListener(this);
    	thumbnail.removeMouseMotionListener(this);
    }


    /**
     * Removes the listeners in the class and flushes the image associated with it.
     */
    public void flush() {

    	flushListeners();
    	flushImage();
    }

    /****************************************************************************************
     * Loading
     */

    /**
     * Special method used by ThumbnailLoadManager to determine if loading is in
     * progress or completed.
     */
    public boolean isLoadStarted() {

        return startedLoading;
    }


    /**
     * Returns the doneLoading flag.
     */
    public boolean isDoneLoading() {

        return doneLoading;
    }


    /**
     * A synchronized method that checks to see if loading is started on the
     * thumbnail and if not, sets the startedLoading flag to true, and returns
     * true.  If loading has started already on this thumbnail, then the method
     * just returns false without changing anything.
     */
    public synchronized boolean startLoading() {

        // The check and the set happen under the lock, so only one caller can win the right to
        // load this thumbnail.
        if (!isLoadStarted()) {
            startedLoading = true;
            return true;
        }

        return false;
    }

    /**
     * A method that stops loading on this thumbnail and marks both its
     * startedLoading and doneLoading status as true.
     */
    public void stopLoading() {
        // Both flags are set, so startLoading() returns false from now on and the load manager
        // treats this thumbnail as finished.
        startedLoading = true;
        doneLoading = true;
    }


    /**
     * Adds the thumbnail to the ThumbnailLoadManager if loading has not
     * started yet, so that it can be loaded at the appropriate time.
     */
    public void addNotify() {
        
        super.addNotify();

        // The thumbnail is queued only once it is attached to a parent, and only if no load has
        // begun, so adding it again after a load has started does not load it twice.
        if (!isLoadStarted())
        	ThumbnailLoadManager.getLoadManager().addThumbnail(this);
    }


    /**
     * Removes the thumbnail from the ThumbnailLoadManager when it is
     * removed from its parent.
     */
    public void removeNotify() {
        super.removeNotify();
        // The thumbnail leaves the load queue whenever it is detached, so a panel that was removed
        // never gets loaded later.
        ThumbnailLoadManager.getLoadManager().removeThumbnail(this);
    }


    protected JButton createButton(String action, String rolloverText, ImageIcon passive,
                                   ImageIcon rollover, ImageIcon selected, ActionListener al) {

        JButton aButton = new JButton(passive);

        aButton.setOpaque(false);
        aButton.setBorderPainted(false);
        aButton.setMargin(new Insets(0, 0, 0, 0));

        aButton.setFocusPainted(false);

        aButton.setContentAreaFilled(false);
        aButton.setPressedIcon(selected);
        aButton.setRolloverIcon(rollover);
        aButton.setToolTipText(rolloverText);
        aButton.setDisabledIcon(passive);
        aButton.setActionCommand(action);
        aButton.addActionListener(al);
        aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

        return aButton;
    }


    public void setAudio(boolean isAudio){

        this.isAudio = isAudio;

        // Create the audio button.
        JButton audioIconButton = createButton("audio-activate-gw-control",
            "Play this audio in the group workspace.",
            AUDIO_THUMB_ICON, AUDIO_THUMB_ICON_ROLLOVER, AUDIO_THUMB_ICON_ROLLOVER, this);
            
        audioIconButton.setSize(audioIconButton.getPreferredSize());
        // The badge sits 2 pixels past the right and top edges of the padder. For a 30-pixel
        // button on a 102-pixel padder, x is 102 - 28 = 74 and y is -2.
        audioIconButton.setLocation(padder.getWidth()-
            (audioIconButton.getWidth()-2),-2);

        // Index 0 puts the badge in front of the image holder, so it is painted on top of it.
        padder.add(audioIconButton, 0);
        audioIconButton.setVisible(isAudio);
        
        // Each call adds a new badge, so calling this setter again stacks up a second badge, and
        // setting the flag false only hides the newest one.
        if (isVisible())
            drawSelected(selected, false);
    }


    public void setVideo(boolean isVideo){

        this.isVideo = isVideo;
        JLabel videoIconLabel = new JLabel(VIDEO_THUMB_ICON);
        videoIconLabel.setSize(videoIconLabel.getPreferredSize());
        // The badge sits 1 pixel inside the top-right corner. For a 20-pixel label on a 102-pixel
        // padder, x is 81.
        videoIconLabel.setLocation(padder.getWidth()-
            videoIconLabel.getWidth()-1,1);
        padder.add(videoIconLabel, 0);
        videoIconLabel.setVisible(isVideo);
        
        if (isVisible())
            drawSelected(selected, false);
    }

    public void setQtvr(boolean isQtvr){

        this.isQtvr = isQtvr;
        JLabel qtvrIconLabel = new JLabel(QTVR_THUMB_ICON);
        qtvrIconLabel.setSize(qtvrIconLabel.getPreferredSize());
        qtvrIconLabel.setLocation(padder.getWidth()-
            qtvrIconLabel.getWidth()-1,1);
        padder.add(qtvrIconLabel, 0);
        qtvrIconLabel.setVisible(isQtvr);

        if (isVisible())
            drawSelected(selected, false);
    }
    

    /****************************************************************************************
     * Interface implementations & MouseEvent listener methods
     */

    
    /**
     * Needed for the ActionListener interface.
     */
    public void actionPerformed(ActionEvent e){

        // The audio button both selects the thumbnail and starts playback, so the viewer sees a
        // selection before the media plays.
        if (e.getActionCommand().equals("audio-activate-gw-control")) {
            debugOut("audio-activate-gw-control");
            selected = true;
            drawSelected(true, true);
            parentViewer.thumbnailSelected(this);
            InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().playMedia(this);
        }
    }
    
    
    public void select(boolean state){
        selected = state;
        
        if (isVisible())
            drawSelected(selected, false);
    }
    
    
    public boolean isSelected() { 
        return selected;
    }


    public long getObjectID() {
        return objectID;
    }


    public void setObjectID(long id){

        objectID = id;
        // The uncatalogued flag is taken from the object ID, so a temporary personal-collection ID
        // always gets the uncatalogued border.
        isUncatalogued = PersonalCollection.isTempID(objectID);
        drawSelected(selected, false);
    }

    
    public long getImageID() {
        return imageID;
    }


    public int getMediaType() {
        return mediaType;
    }
    
    public String getInstitutionID() {
        return institutionID;
    }

    
    public String getCollectionID() {
        return collectionID;
    }


    /**
     * A null VC ID is replaced by "NA" and stored, so later reads of the field also see "NA".
     */
    public String getVCID() {
        if(vcID == null)
	{
		vcID = "NA";
	}

	
	return vcID;
    }
    
    public String toKeyString() {
		return CollectionKeyWrapper.toKeyString(this);
	}
    
    
    public ImageIcon getThumbnailImage() {
        return (ImageIcon)thumbnail.getIcon();
    }


    public String getThumbnailURL() { 
        return imageToLoad;
    }


    public Dimension getMinimumSize() {
        
        Dimension normalMinimumSize = super.getMinimumSize();
        Dimension padderMinimumSize = padder.getMinimumSize();
        // The width is pinned to the padder, so a long caption cannot make the thumbnail narrower
        // than its image frame.
        return new Dimension(padderMinimumSize.width, normalMinimumSize.height);
    }


    public void mouseMoved(MouseEvent e) {
    }


    public void mouseDragged(MouseEvent e) {

        // Do nothing if this thumbnail is not currently clickable.
        if (!isClickable) { return; }

        // A drag selects the thumbnail only once. It never deselects, so dragging over a selected
        // thumbnail leaves it selected.
        if (!selected) {
            selected = true;
            drawSelected(true, true);
            parentViewer.thumbnailSelected(this);
        }
    }


    public void mouseClicked(MouseEvent e) {
    }
    
    
    public void mouseEntered(MouseEvent e) {
    }


    public void mouseExited(MouseEvent e) {
    }


    public void mousePressed(MouseEvent e) {
        
        // Do nothing if this thumbnail is not currently clickable.
        if (!isClickable) { return; }
        
        // If this was a double click do nothing.
        if (e.getClickCount() == 2) { return; }
        
        // If we are on the mac shift-click used as a right-click.
        if (InsightConstants.EXECUTING_ON_MACINTOSH && e.isShiftDown()) { return; }

        // The assignment flips the selection first and passes the new state on, so the border
        // always shows the state that the viewer is told about below.
        drawSelected((selected = !selected), true);
        
        if (selected)
            parentViewer.thumbnailSelected(this);
        else {
            parentViewer.thumbnailDeselected(this);
            // A deselected thumbnail also loses its media player, so deselection stops playback
            // that was started through the audio button.
            InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().removeMediaPlayer(this);
        }
    }
    
    
    public void mouseReleased(MouseEvent e) {
    }
    
    
    /**
     * Listener for all the JTextFields in the Thumbnail
     */
    public void caretUpdate(CaretEvent e) {
        ((JTextField)e.getSource()).requestFocus();
    }



    /****************************************************************************************
     * Protected Methods
     */


    /**
     * Sets the border appearance based on selection state.
     *
     * @param state  The state to set the thumbnail to.  If true, then this
     * thumbnail will be colored as selected.  If false, is will be deselected.
     * @param repaintImmediately  If the screen should be repainted immediately after
     * this call or not repaint at all.
     */
    protected void drawSelected(boolean state, boolean repaintImmediately) {

        if (state)
            padder.setBorder(SELECTED_BORDER);
        else{

            // When the thumbnail is not selected, the uncatalogued border wins over the media
            // borders, and the media borders are checked in the order audio, video, then QTVR.
            if (isUncatalogued)
                padder.setBorder(UNCATALOGUED_BORDER);
            else if (isAudio)
                padder.setBorder(AUDIO_BORDER);
            else if (isVideo)
                padder.setBorder(VIDEO_BORDER);
            else if (isQtvr)
                padder.setBorder(QTVR_BORDER);
            else
                padder.setBorder(UNSELECTED_BORDER);
        }

        if (repaintImmediately) {
            padder.repaint();
            // The dirty regions are painted at once, without waiting for the event queue, so the
            // new border shows right away during a drag or a press.
            RepaintManager repaintManager = RepaintManager.currentManager(padder);
            repaintManager.paintDirtyRegions();
        }
    }
    

    /****************************************************************************************
     * Extra Methods For PCThumbnail
     */


    /**
     * Creates a new PCThumbnail that is exactly the same as this PCThumbnail except for the
     * difference in showCaptions and images being loaded.  Whereas this PCThumbnail's image
     * may have been loaded, the copy will need to load the image in order to
     * display it.
     *
     * @param showCaptions  The copy will display caption data based on this value
     * @param isClickable   The copy can be clicked based on this value
     * @return A new instance of this thumbnail.
     */
    public PCThumbnail getCopy(boolean showCaptions, boolean isClickable){

        // The copy is built from the same data but starts with the no-image icon, so it must load
        // its own image.
        PCThumbnail copy = new PCThumbnail( getThumbnailImage(), imageToLoad, thumbImageData, 
                                            information, imageID, objectID, collectionKey, mediaType,
                                            thumbLocale, parentViewer, showCaptions);       

        copy.setClickable(isClickable);

        return copy;
    }


    /**
     * Sets whether this thumbnail is currently clickable by the user or not.
     *
     * @param clickable  Whether the thumbnail should be clickable or not
     */
    public void setClickable(boolean clickable) {

        isClickable = clickable;
    }


    /**
     * Sets the caption visibility.
     *
     * @param show  Display the caption for the thumbnail or not.
     */
    public void showCaptionData(boolean show) {

        // Only the flag changes here. A caption panel that was already added or left out stays as
        // it is.
        displayCaptionData = show;
    }


    /**
     * Multiviews not allowed in PCs currently.
     */
    public boolean isMultiview() { return false; }


    /**
     * Multipages not allowed at all in PCs
     */
    public boolean isMultipage() { return false; }

 
    /**
     * Returns an object data record for the object represented by this Thumbnail.  The
     * returned record is always empty.
     *
     * @return an empty object data record.
     */
    public ObjectDataRecord getFullObjectData() {
    	
    	// The record from the superclass is thrown away, so the returned record is always empty.
    	ObjectDataRecord odr = super.getFullObjectData();

    	//Return an empty object
    	odr = new ObjectDataRecord();
    	
		return odr;
    }

    /**
     * Sets the image to be displayed on this thumbnail.
     *
     * @param thumbImage  The image that will be used for this thumbnail.  If this
     * is null, then the current image will be kept.
     */
    public void setThumbnailImage(ImageIcon thumbImage) {
        // A null image keeps the current icon, but the done flag below is still updated.
        if (thumbImage != null)
            thumbnail.setIcon(thumbImage);
        
        // The load is counted as done only if the load manager has started it, so an image set
        // before loading starts leaves the thumbnail in the queue.
        doneLoading = isLoadStarted();
    }


    /**
     * Returns the image url of this thumbnail if there is one.
     *
     * @return  The image url to load this thumbnail, otherwise null.
     */
    public String getImageUrl() {

        debugOut("getting image to load " + imageToLoad);
        return imageToLoad;
    }


    public void setImageInformation(String[] info) {

        super.setImageInformation(info);
        setCaptions();
    }


    public void setImageID(long id) {

        imageID = id;
    }
    
    
    protected void setCaptions(){
        
        JTextArea captionArea;
        StringBuffer thumbCaption;
        String[] captions;
        Font textFieldFont;
        
        textFieldFont = CollectionConfiguration.SMALL_FONT;
        if (InsightConstants.USE_RESOURCE_BUNDLE && thumbLocale != null) {
            InsightResourceBundle currentBundle =
                     InsightResourceBundleManager.getInstance().getInsightResourceBundle(thumbLocale);
            if (currentBundle != null) {
                // The bundle font replaces the default only when a bundle exists for the locale,
                // and otherwise the small default font stays.
                textFieldFont = currentBundle.getFont("D_SMALL_FONT");
            }
        } else
            textFieldFont = CollectionConfiguration.SMALL_FONT;
        
        
        //
        // set up the caption text.
        //
        thumbCaption = new StringBuffer();
        captions = getCaptions();
        
        for(int i = 0; captions != null && i < captions.length; i++) {
        
            debugOut("Adding caption text: " + captions[i]);
                
            // A newline goes only between captions, never before the first one, so an empty or
            // null caption list gives empty text.
            if (thumbCaption.length() > 0)
                thumbCaption.append("\n");
                
            // Line breaks inside a caption become spaces, so each caption field takes exactly one
            // line of the text area.
            thumbCaption.append(InsightUtilities.replaceSubstrings(captions[i], "\n", " "));
        }
        
        captionArea = new FocusableTextArea(thumbCaption.toString());
        captionArea.setOpaque(false);
        captionArea.setEditable(false);
        captionArea.setBorder(EMPTY_BORDER);
        captionArea.setForeground(CollectionConfiguration.TEXT_COLOR);
        captionArea.setFont(textFieldFont);
        // Putting the caret at 0 keeps the area showing the start of the text and not its end.
        captionArea.setCaretPosition(0);        
        captionArea.setSize(informationText.getWidth(), 10);
        captionArea.doLayout();
        debugOut("caption area text = " + captionArea.getText());
        
        // The old caption area is removed first, so repeated calls replace the caption and do not
        // stack areas.
        informationText.removeAll();
        informationText.add(captionArea, BorderLayout.CENTER);
        informationText.doLayout();
        setSize(getPreferredSize());
        // The parent viewer is laid out again because the size of this thumbnail may change with
        // the caption.
        SimpleComponent.refreshLayout(parentViewer);
    }
}
