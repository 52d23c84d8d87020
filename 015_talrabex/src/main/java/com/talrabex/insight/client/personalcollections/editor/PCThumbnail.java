/*
 * Shows one personal-collection item as a Swing tile: a fixed-size square panel holding the image
 * label, an optional caption area below it, and a corner badge for audio, video or QTVR items.
 * Every constructor ends up in the eleven-argument one. It copies the key fields, builds the panel
 * tree and picks the badge from mediaType. Loading is coordinated through the startedLoading and
 * doneLoading flags: addNotify queues the tile with ThumbnailLoadManager, startLoading lets one
 * caller claim the load, and setThumbnailImage installs the result. Selection lives in the
 * selected field; mouse input and the audio button change it and report it to parentViewer, and
 * drawSelected turns the current state into a border.
 */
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class PCThumbnail extends Thumbnail implements MouseListener,
                                                      MouseMotionListener,
                                                      ActionListener,
                                                      CaretListener
{
    /**
     * These borders are shared with GroupThumbnail so both kinds of tile look alike; drawSelected
     * chooses among them by state.
     */
    public static Border UNSELECTED_BORDER = GroupThumbnail.UNSELECTED_BORDER;
    public static final Border SELECTED_BORDER = GroupThumbnail.SELECTED_BORDER;
    public static final Border AUDIO_BORDER = GroupThumbnail.AUDIO_BORDER;
    public static final Border VIDEO_BORDER = GroupThumbnail.VIDEO_BORDER;
    public static final Border QTVR_BORDER = GroupThumbnail.QTVR_BORDER;
    public static final Border EMPTY_BORDER = GroupThumbnail.EMPTY_BORDER;

    public static final ImageIcon AUDIO_THUMB_ICON = GroupThumbnail.AUDIO_THUMB_ICON;
    public static final ImageIcon AUDIO_THUMB_ICON_ROLLOVER = GroupThumbnail.AUDIO_THUMB_ICON_ROLLOVER;
    public static final ImageIcon VIDEO_THUMB_ICON = GroupThumbnail.VIDEO_THUMB_ICON;
    public static final ImageIcon QTVR_THUMB_ICON = GroupThumbnail.QTVR_THUMB_ICON;
    /**
     * One-pixel border in the data-link color, used for objects whose ID is a temporary one (see
     * setObjectID).
     */
    public static final Border UNCATALOGUED_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.DATA_LINK_COLOR, 1);

    public static int mediaFiles = 0;

    /**
     * Null-layout square whose border shows the tile's state; media badges are placed inside it by
     * absolute coordinates.
     */
    protected JPanel padder;
    /**
     * Holds the single caption text area, which setCaptions replaces each time it runs.
     */
    protected JPanel informationText;

    protected JLabel thumbnail;

    protected JPanel thumbnailHolder;

    protected String imageToLoad;
    public static void debugOut(String s) {debugOut(s, 2);}
    public static void debugOut(String s, int level) {Debug.debugOut("PCThumbnail: " + s, level);}

    protected boolean selected = false;
    protected ThumbnailViewer parentViewer;

    protected byte[] thumbImageData = null;
    public long imageID;
    public long objectID;
    public String institutionID;
    public String collectionID;
    public String vcID;
    public int mediaType;


    protected ImageUpdater imageUpdater = null;

    protected ImageByteArrayLoader imageByteArrayLoader = null;

    protected boolean isAudio = false;
    protected boolean isVideo = false;
    protected boolean isQtvr = false;
    protected boolean isUncatalogued = false;
    /**
     * Set by startLoading or stopLoading and never cleared; while true, addNotify does not queue
     * the tile again.
     */
    protected boolean startedLoading = false;
    protected CollectionKey collectionKey;
    protected boolean isClickable = true;
    protected ImageIcon initialThumbnail;
    protected String[] information;

    protected boolean displayCaptionData = true;

    /**
     * Becomes true only through stopLoading, or through setThumbnailImage after loading has been
     * claimed.
     */
    protected boolean doneLoading = false;

    /**
     * Copies a GroupThumbnail's image URL, data, captions, IDs, key, media type and locale into a
     * new tile with captions shown.
     */
    public PCThumbnail(GroupThumbnail copyThumb, ThumbnailViewer parentViewerIn){
        this(copyThumb.getThumbnailImage(), copyThumb.getImageToLoad(), copyThumb.getThumbImageData(), copyThumb.getInformation(), copyThumb.imageID, copyThumb.objectID, copyThumb.getCollectionKey(), copyThumb.mediaType, copyThumb.getThumbLocale(), parentViewerIn, true);
    }

    public PCThumbnail(InsightSmartClientResults results, ThumbnailViewer parentViewerIn){
        // The results object doubles as the collection key. Its fieldData becomes the caption
        // information, so it must be non-null.
        this(InsightConstants.NO_IMAGE, results.thumbnailURL, results.thumbImageData, results.fieldData, results.imageID, results.objectID, results, results.mediaType, results.iscrLocale, parentViewerIn, true);
        debugOut("iscr constructor fieldData " + results.fieldData);
        for(int i = 0; i < results.fieldData.length; i++){
            debugOut("information " + results.fieldData[i]);
        }
    }

    /**
     * informationIn and collectionKeyIn must be non-null, because both are dereferenced below
     * before any check.
     */
    public PCThumbnail(ImageIcon imageThumbnail, String imageToLoadIn, byte[] thumbImageDataIn, String[] informationIn, long imageIDIn, long objectIDIn, CollectionKey collectionKeyIn, int mediaTypeIn, Locale localeIn, ThumbnailViewer parentViewerIn, boolean displayCaptionDataIn){
        super(informationIn);
        parentViewer = parentViewerIn;
        imageToLoad = imageToLoadIn;

        objectID = objectIDIn;
        imageID = imageIDIn;
        institutionID = collectionKeyIn.getInstitutionID();
        collectionID = collectionKeyIn.getCollectionID();
        vcID = collectionKeyIn.getVCID();

        thumbImageData = thumbImageDataIn;
        for( int i=0; i < informationIn.length; i++){
            debugOut("information " + informationIn[i]);
        }

        mediaType = mediaTypeIn;
        // A null locale falls back to the JVM default, so setCaptions always has a locale for its
        // resource-bundle lookup.
        if(localeIn == null){
            thumbLocale = Locale.getDefault();
        }
        else{
            thumbLocale = localeIn;
        }

        collectionKey = collectionKeyIn;

        // The label always starts with the NO_IMAGE placeholder; the loaded image is installed
        // later through setThumbnailImage.
        initialThumbnail = InsightConstants.NO_IMAGE;

        information = informationIn;

        displayCaptionData = displayCaptionDataIn;
        //draw the thumbnail and the information on the panel
        setLayout(new BorderLayout());
        padder = new JPanel(null);
        padder.setOpaque(false);
        // Both sides use SIZES[0].width, so the box is square. For example, a width of 100 gives
        // 102 by 102 whatever the height is. Pinning the preferred, minimum and maximum sizes
        // keeps layouts from stretching or shrinking it.
        padder.setSize(InsightConstants.SIZES[0].width+2, InsightConstants.SIZES[0].width+2);
        padder.setPreferredSize(padder.getSize());
        padder.setMinimumSize(padder.getSize());
        padder.setMaximumSize(padder.getSize());
        padder.setBorder(UNSELECTED_BORDER);

        informationText = new JPanel();
        informationText.setLayout(new BorderLayout(0, 0));
        informationText.setOpaque(false);
        // Must come after informationText is created, since setCaptions fills it. parentViewer is
        // already set, which matters for its final refreshLayout call.
        setCaptions();

        thumbnail = new JLabel(initialThumbnail);
        thumbnail.setSize(InsightConstants.SIZES[0]);
        thumbnail.setPreferredSize(InsightConstants.SIZES[0]);
        thumbnail.setMinimumSize(InsightConstants.SIZES[0]);
        thumbnail.setVerticalAlignment(SwingConstants.CENTER);
        thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
        thumbnail.addMouseListener(this);

        thumbnailHolder = new JPanel(new BorderLayout(0,0));
        thumbnailHolder.setOpaque(false);
        thumbnailHolder.setSize(padder.getSize());
        thumbnailHolder.setPreferredSize(padder.getSize());
        thumbnailHolder.setMinimumSize(padder.getSize());

        thumbnailHolder.add(thumbnail, BorderLayout.CENTER);
        // padder has no layout manager, so thumbnailHolder stays at its default origin with the
        // size it was given.
        padder.add(thumbnailHolder);


        add(padder, BorderLayout.NORTH);
        // With captions off, the panel is built but never added. Calling showCaptionData later
        // only changes the flag and does not add or remove the panel.
        if( displayCaptionData ){
            add(informationText, BorderLayout.CENTER);
        }
        informationText.doLayout();
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        setOpaque(true);
        setSize(getPreferredSize());

        thumbnail.addMouseMotionListener(this);
        informationText.addMouseMotionListener(this);

        selected = false;

        // Runs after padder exists because it computes isUncatalogued and immediately sets the
        // border.
        setObjectID(objectID);

        // media types: 2 = audio, 3 = video, 4 = QuickTime VR
        if (mediaType == 2){
            setAudio(true);
        }
        else if (mediaType == 3){
            setVideo(true);
        }
        else if (mediaType == 4){
            setQtvr(true);
        }
        debugOut("in constructor -> getMinimumSize(): " + getMinimumSize());
    }

    /**
     * Two tiles are equal only when this one has a non-zero image ID and ObjectKeyComparer finds
     * the keys agree. A tile whose imageID is 0 is therefore not equal even to itself.
     */
    public boolean equals(Object thumbObj){
        if(thumbObj instanceof PCThumbnail){
            PCThumbnail thumb = (PCThumbnail)thumbObj;
            return (getImageID() != 0L &&
                    ObjectKeyComparer.keysAgree(this, thumb));
        }
        else{
            return super.equals(thumbObj);
        }
    }

    public Image getImageObject() {
        // The label always holds an icon, because it starts with NO_IMAGE and setThumbnailImage
        // ignores null. The cast assumes that icon is an ImageIcon.
        return getThumbnailImage().getImage();
    }

    /**
     * Prevents Icon objects of type ImageIcon whose image data is
     * actually one of our static InsightConstants IMAGEICONS from
     * getting flushed.
     */
    public void flushImage() {
        Image img = getImageObject();
        // Compares by reference against the shared constant images, so only this tile's own image
        // is flushed.
        if( img == InsightConstants.NO_IMAGE.getImage() ||
            img == InsightConstants.AUDIO_THUMB_IMAGE.getImage() ||
            img == InsightConstants.VIDEO_THUMB_IMAGE.getImage() ||
            img == InsightConstants.QTVR_THUMB_IMAGE.getImage() ||
            img == InsightConstants.PRESENTATION_THUMB_IMAGE.getImage() ) {
            // shared static image data is never flushed
        }
        else {
            img.flush();
        }
    }

    /**
     * Removes the listeners from the AWT components currently registered
     * with this object.
     */
    public void flushListeners() {
        informationText.removeMouseListener(this);
        informationText.removeMouseMotionListener(this);
        thumbnail.removeMouseListener(this);
        thumbnail.removeMouseMotionListener(this);
    }

    public void flush() {
        // Listeners are detached first so no mouse event reaches the tile while its image is being
        // released.
        flushListeners();
        flushImage();
    }

    public boolean isLoadStarted(){
        return startedLoading;
    }

    public boolean isDoneLoading(){
        return doneLoading;
    }

    /**
     * Synchronized so the check and the set happen as one step. If two threads race, the first
     * gets true and does the load, and the second gets false.
     */
    public synchronized boolean startLoading(){
        if(!isLoadStarted()){
            startedLoading = true;
            return true;
        }
        return false;
    }

    /**
     * Marks the tile both started and finished, so addNotify will not queue it again and
     * isDoneLoading reports true.
     */
    public void stopLoading(){
        startedLoading = true;
        doneLoading = true;
    }

    /**
    * Subclasses must call super.addNotify() if they override this method.
    */
    public void addNotify() {
        // The superclass call must run first so the component is fully added. Registration is
        // skipped once loading has started, so re-adding a loaded tile does not queue it twice.
        super.addNotify();
        if(!isLoadStarted()){
            ThumbnailLoadManager.getLoadManager().addThumbnail(this);
        }
    }

    public void removeNotify(){
        super.removeNotify();
        // Unregisters on every removal, whether or not loading finished, so the manager never
        // keeps a tile that is no longer displayed.
        ThumbnailLoadManager.getLoadManager().removeThumbnail(this);
    }

    /**
     * Builds a borderless, transparent, icon-only button sized to its normal icon. The disabled
     * icon is the same as the normal one, so disabling it does not change its look.
     */
    protected JButton createButton( String actionCommand,
                                    String toolTip,
                                    ImageIcon image,
                                    ImageIcon rolloverImage,
                                    ImageIcon pressedImage,
                                    ActionListener listener) {
        JButton button = new JButton( image );
        button.setOpaque(false);
        button.setBorderPainted(false);
        button.setMargin( new Insets(0,0,0,0) );
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setPressedIcon(pressedImage);
        button.setRolloverIcon(rolloverImage);
        button.setToolTipText(toolTip);
        button.setDisabledIcon(image);
        button.setActionCommand(actionCommand);
        button.addActionListener(listener);
        button.setSize(image.getIconWidth(), image.getIconHeight());
        return button;
    }



    public void setAudio(boolean a){
        isAudio = a;

        JButton button = createButton("audio-activate-gw-control",
                              "Play this audio in the group workspace.",
                              AUDIO_THUMB_ICON,
                              AUDIO_THUMB_ICON_ROLLOVER,
                              AUDIO_THUMB_ICON_ROLLOVER,
                              this);

        button.setSize(button.getPreferredSize());
        // Puts the button in the top-right corner, overhanging by 2 pixels. With a 102-wide padder
        // and a 20-wide button, x = 102 - 18 = 84, so it spans 84 to 104 with its top at -2.
        // Adding at index 0 paints it above thumbnailHolder.
        button.setLocation(padder.getWidth() - (button.getWidth()-2), -2);
        padder.add(button, 0);
        button.setVisible(a);
        if( isVisible() ) {
            drawSelected(selected, false);
        }
    }

    public void setVideo(boolean v){
        isVideo = v;
        JLabel label = new JLabel(VIDEO_THUMB_ICON);
        label.setSize(label.getPreferredSize());
        // Insets the badge one pixel from the top-right corner. With a 102-wide padder and a
        // 16-wide label, it sits at (85, 1), again at index 0 so it draws over the image.
        label.setLocation(padder.getWidth() - label.getWidth() - 1, 1);
        padder.add(label, 0);
        label.setVisible(v);
        if( isVisible() ) {
            drawSelected(selected, false);
        }
    }

    public void setQtvr(boolean v){
        isQtvr = v;
        JLabel label = new JLabel(QTVR_THUMB_ICON);
        label.setSize(label.getPreferredSize());
        label.setLocation(padder.getWidth() - label.getWidth() - 1, 1);
        padder.add(label, 0);
        label.setVisible(v);
        if( isVisible() ) {
            drawSelected(selected, false);
        }
    }


    public void actionPerformed(ActionEvent e) {
        // Only the audio button's command is handled. It forces selection instead of toggling,
        // tells the viewer, then asks the group workspace menu to play this tile's media.
        if (e.getActionCommand().equals("audio-activate-gw-control")) {
            debugOut("audio-activate-gw-control");

            selected = true;
            drawSelected( true, true);
            parentViewer.thumbnailSelected(this);
            InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().playMedia(this);
        }

    }

    /**
     * Programmatic selection: it redraws the border but, unlike the mouse handlers, does not
     * notify parentViewer.
     */
    public void select(boolean selectState){
        selected = selectState;
        if( isVisible() ) {
            drawSelected(selected, false );
        }
    }

    public boolean isSelected(){
        return selected;
    }

    public long getObjectID(){
        return objectID;
    }

    public void setObjectID(long objectIDin){
        objectID = objectIDin;
        // A temporary ID marks the object as uncatalogued, which drawSelected shows with
        // UNCATALOGUED_BORDER when the tile is not selected.
        isUncatalogued = PersonalCollection.isTempID(objectID);
        drawSelected(selected, false);
    }

    public long getImageID(){
        return imageID;
    }

    public int getMediaType(){
        return mediaType;
    }


    public String getInstitutionID(){
        return institutionID;
    }


    public String getCollectionID(){
        return collectionID;
    }

    public String getVCID(){
        // Substitutes and stores "NA" when the key had no VC ID, so later calls and key strings
        // see the same value.
        if(vcID == null){
            vcID = "NA";
        }
        return vcID;
    }

    public String toKeyString() {
        return CollectionKeyWrapper.toKeyString(this);
    }


    public ImageIcon getThumbnailImage(){
        return (ImageIcon )thumbnail.getIcon();
    }

    public String getThumbnailURL(){
        return imageToLoad;
    }


    public Dimension getMinimumSize(){
    	// Width comes from padder's fixed square and height from the superclass, so the caption
    	// height still counts toward the minimum.
    	Dimension a = super.getMinimumSize();
    	Dimension b = padder.getMinimumSize();
    	return new Dimension(b.width, a.height);
    }


    public void mouseMoved(MouseEvent e) {}
    /**
     * Dragging only ever selects, never deselects, and notifies the viewer once, on the change
     * from unselected to selected.
     */
    public void mouseDragged(MouseEvent e) {
        if(!isClickable){return;}
        if(!selected){
            selected = true;
            drawSelected( true, true);
            parentViewer.thumbnailSelected(this);
        }
    }
    public void mouseClicked(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {
        if(!isClickable){return;}
        // Presses whose click count is 2 are ignored, so a double-click toggles once, on its first
        // press. A third rapid press, with count 3, toggles again.
        if( e.getClickCount() != 2 ){
            // On Macintosh a shift-press is ignored here, leaving the tile's state unchanged.
            if( InsightConstants.EXECUTING_ON_MACINTOSH &&  e.isShiftDown() ) {
                return;
            }

            selected = !selected;
            drawSelected( selected, true );

            if( selected ) {
                parentViewer.thumbnailSelected(this);
            }
            else {
                parentViewer.thumbnailDeselected(this);
                // Deselecting also removes this tile's media player from the group workspace, so
                // audio started from the tile does not outlive its selection.
                InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().removeMediaPlayer( this );
            }
        }
    }

    /**
     * Border priority is selected, then uncatalogued, audio, video, QTVR, then plain. For example,
     * a selected audio item shows SELECTED_BORDER and returns to AUDIO_BORDER when deselected.
     */
    protected void drawSelected( boolean isSelected, boolean repaintImmediately ){
        if( isSelected ){
            padder.setBorder( SELECTED_BORDER );
        }
        else if(isUncatalogued){
            padder.setBorder(UNCATALOGUED_BORDER);
        }
        else if( isAudio ){
            padder.setBorder( AUDIO_BORDER );
        }
        else if(isVideo){
            padder.setBorder( VIDEO_BORDER );
        }
        else if(isQtvr){
            padder.setBorder( QTVR_BORDER );
        }
        else{
            padder.setBorder( UNSELECTED_BORDER );
        }
        if( repaintImmediately ) {
            // Paints the dirty regions at once instead of waiting for the repaint queue, so the
            // border changes while the mouse handler is still running.
            padder.repaint();
            RepaintManager repaintManager = RepaintManager.currentManager( padder );
            repaintManager.paintDirtyRegions();
        }
    }



    public PCThumbnail getCopy(boolean displayCaptionData, boolean isClickable){
        // The copy gets the same array references for thumbImageData and information. It starts
        // unselected and not loading, so it queues its own load when added to a container.
        PCThumbnail results = new PCThumbnail(getThumbnailImage(), imageToLoad, thumbImageData,information, imageID, objectID, collectionKey, mediaType, thumbLocale, parentViewer, displayCaptionData);
        results.setClickable(isClickable);
        return results;
    }

    public void setClickable(boolean setter){
        isClickable = setter;
    }

    public void showCaptionData(boolean setter){
        displayCaptionData = setter;
    }


    public void caretUpdate(CaretEvent e){
        ((JTextField)e.getSource()).requestFocus();
    }


    /**
     * @return true if thumbnail is from a multi view object.
     */
    public boolean isMultiview(){
        return false;
    }

    /**
     * @return true if thumbnail is from a multi page object.
     */
    public boolean isMultipage(){
        return false;
    }

    public ObjectDataRecord getFullObjectData(){
        // The superclass result is discarded; callers always receive a new, empty
        // ObjectDataRecord.
        super.getFullObjectData();
        return new ObjectDataRecord();
    }

    public void setThumbnailImage(ImageIcon thumb){
        if( thumb != null){
            thumbnail.setIcon(thumb);
        }
        // A null icon leaves the current image in place but still updates doneLoading, which
        // becomes true only if loading was claimed first.
        doneLoading = isLoadStarted();
    }


    /**
    *   Returns a url as a string that references the:
    *   - image's thumbnail.
    */
    public String getImageUrl(){
        debugOut("getting image to load " + imageToLoad);
        return imageToLoad;
    }

    /**
    *   Sets the information that is displayed with the thumbnail.
    */
    public void setImageInformation(String[] information) {
        // The superclass stores the new information first, so setCaptions builds the text from the
        // updated captions.
        super.setImageInformation(information);
        setCaptions();
    }


    /**
    * Sets the unique id of the thumbnail image.
    */
    public void setImageID(long imageIDin){
        imageID = imageIDin;
    }

    protected void setCaptions(){
        Font captionFont = CollectionConfiguration.SMALL_FONT;
        // The bundle's D_SMALL_FONT is used only when resource bundles are on and a bundle exists
        // for the locale; otherwise SMALL_FONT stays.
        if( InsightConstants.USE_RESOURCE_BUNDLE && thumbLocale != null){
            InsightResourceBundle bundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle(thumbLocale);
            if(bundle != null){
        	captionFont = bundle.getFont("D_SMALL_FONT");
            }
        }
        else{
            captionFont = CollectionConfiguration.SMALL_FONT;
        }

        StringBuffer captionLabelText = new StringBuffer();
        String[] captions = getCaptions();
        // Captions from the superclass are joined with newlines, and newlines inside a caption
        // become spaces so each caption is one line. For example, {"Title\nPart", "Artist"}
        // becomes "Title Part\nArtist". A null array gives empty text.
        for(int i = 0; captions != null && i < captions.length; i++){
            debugOut("Adding caption text: " + captions[i]);
            if( captionLabelText.length() > 0 ){
                captionLabelText.append("\n");
            }
            captionLabelText.append(InsightUtilities.replaceSubstrings(captions[i], "\n", " "));
        }

        JTextArea captionLabel = new FocusableTextArea(captionLabelText.toString());
        captionLabel.setOpaque(false);
        captionLabel.setEditable(false);
        captionLabel.setBorder(EMPTY_BORDER);
        captionLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        captionLabel.setFont(captionFont);

        // Caret position 0 keeps the start of the text in view. The height of 10 is only
        // provisional until the layout sizes the area.
        captionLabel.setCaretPosition(0);
        captionLabel.setSize(informationText.getWidth(),10);
        captionLabel.doLayout();

        debugOut("caption area text = " + captionLabel.getText());
        // Clearing first means repeated calls replace the caption area instead of stacking new
        // ones.
        informationText.removeAll();
        informationText.add(captionLabel, BorderLayout.CENTER);
        informationText.doLayout();
        setSize(getPreferredSize());
        // The tile's size may have changed with the new text, so the parent viewer's layout is
        // refreshed to match.
        SimpleComponent.refreshLayout(parentViewer);
    }


}
