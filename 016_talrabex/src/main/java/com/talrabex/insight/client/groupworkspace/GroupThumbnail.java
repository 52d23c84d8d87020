/*
 * Shows one record of a group as a Swing panel: a thumbnail image inside a fixed-size bordered
 * square, with the record's captions below it. Every constructor funnels into the
 * thirteen-argument one. That constructor copies the collection key's IDs, builds the layout,
 * registers listeners for this panel, its parent viewer and the viewer's main, and adds at most
 * one media badge. The image loads lazily: startLoading picks a byte-array loader, a Jtip updater
 * or a URL ImageUpdater, and if none can start it advances the parent viewer's load queue itself.
 * Selection lives in the selected field and is drawn as the padder's border by drawSelected; flush
 * detaches the listeners and releases the image.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.Insight;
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
import com.talrabex.insight.client.mediaworkspace.OpenImage;
import com.talrabex.insight.client.mpd.MpdImageViewer;
import com.talrabex.insight.client.mpd.MpdRemoteControl;
import com.talrabex.insight.client.mpd.MultipageDocument;
import com.talrabex.insight.client.mvi.MultiviewImage;
import com.talrabex.insight.client.mvi.MviImageViewer;
import com.talrabex.insight.client.mvi.MviRemoteControl;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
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
import java.awt.event.InputEvent;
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
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class GroupThumbnail extends Thumbnail
	implements MouseListener, MouseMotionListener, ActionListener, CaretListener
{
	/**
	 * Drawn around the thumbnail label rather than the padder, so a hover outline and a selection
	 * border can show at the same time.
	 */
	public static final 	Color
			HOVER_COLOR = new Color(252, 153, 51);

	public static final 	Border
			HOVER_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);

	/**
	 * A one-pixel line in the background colour, the same width as SELECTED_BORDER, so switching
	 * between the two changes only the colour and never shifts the thumbnail inside the padder.
	 */
	public static 	Border
			UNSELECTED_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.BACKGROUND_COLOR, 1);

	/**
	 * SELECTED_BORDER is what drawSelected puts on the padder; EMPTY_BORDER clears the hover
	 * outline and gives the caption area no inset.
	 */
	public static final 	Border
			SELECTED_BORDER = BorderFactory.createLineBorder(CollectionConfiguration.TEXT_COLOR, 1),
			MVI_BORDER = BorderFactory.createLineBorder(MviRemoteControl.MVI_REMOTE_COLOR, 1),
			MPD_BORDER = BorderFactory.createLineBorder(MpdRemoteControl.MPD_REMOTE_COLOR, 1),
            AUDIO_BORDER = BorderFactory.createLineBorder(AudioRemoteControl.AUDIO_REMOTE_COLOR, 1),
            VIDEO_BORDER = BorderFactory.createLineBorder(VideoRemoteControl.VIDEO_REMOTE_COLOR, 1),
            QTVR_BORDER = BorderFactory.createLineBorder(QtvrRemoteControl.QTVR_REMOTE_COLOR, 1),
            EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	/**
	 * Badge images placed in the padder's top-right corner by the media-type setters; the audio
	 * rollover icon also serves as that button's pressed icon.
	 */
	public static final 	ImageIcon
			MVI_THUMBNAIL_ICON = MultiviewImage.PASSIVE_PLAY_MVI_ICON,
			MPD_THUMBNAIL_ICON = MultipageDocument.PASSIVE_PLAY_MPD_ICON,
			AUDIO_THUMB_ICON = InsightConstants.PASSIVE_AUDIO_ICON,
			AUDIO_THUMB_ICON_ROLLOVER = InsightConstants.ROLLOVER_AUDIO_ICON,
			VIDEO_THUMB_ICON = InsightConstants.PASSIVE_VIDEO_ICON,
			QTVR_THUMB_ICON = InsightConstants.PASSIVE_QTVR_ICON,
			MISC_THUMB_ICON = InsightConstants.PASSIVE_MISC_ICON;

	public	static int mediaFiles = 0;


	/**
	 * The padder uses a null layout so the badges can be positioned absolutely over
	 * thumbnailHolder; it also carries the selection border.
	 */
	protected JPanel padder,
			         informationText,
			         thumbnailHolder;

	protected JLabel thumbnail;

	/**
	 * Either a URL, the special value that selects the Jtip loader in startLoading, or empty when
	 * only byte data is supplied.
	 */
	protected String imageToLoad;

	protected boolean selected = false;

	protected GroupViewer parentViewer;

	/**
	 * When non-null, startLoading uses this in preference to imageToLoad.
	 */
	protected byte[] thumbImageData = null;

	/**
	 * Copied from the collection key in the constructor; vcID may stay null until getVCID replaces
	 * it.
	 */
	public long imageID, objectID;
	public String institutionID, collectionID, vcID;
	public int mediaType;

	protected boolean hasMultiview = false;
	/**
	 * The open multiview document for this record, if any; hasMultiview alone only controls the
	 * badge and how the media workspace opens the record.
	 */
	protected MultiviewImage mvi = null;

	protected boolean hasMultipage = false;
	protected MultipageDocument mpd = null;

	/**
	 * Kept so stopLoading can tell a running loader its result is no longer wanted.
	 */
	protected ImageUpdater imageUpdater = null;
	protected ImageByteArrayLoader imageByteArrayLoader = null;

	protected JLabel mviIconLabel,
			         mpdIconLabel;

	protected boolean isAudio = false;
	protected boolean isVideo = false;
	protected boolean isQtvr = false;
	protected boolean isMisc = false;
	protected boolean isPresentation = false;

	/**
	 * One-shot guard for startLoading; stopLoading sets it too, so a stopped thumbnail never
	 * begins loading later.
	 */
	protected boolean startedLoading = false;
	protected CollectionKey collectionKey;

	/**
	 * Gates mousePressed and mouseDragged; getCopy can produce a display-only copy with this
	 * false.
	 */
	protected boolean isClickable = true;

	/**
	 * Kept together with information and displayCaptionData so getCopy can rebuild an equivalent
	 * thumbnail.
	 */
	protected ImageIcon initialThumbnail;
	protected String[] information;
	protected boolean displayCaptionData = true;

	/**
	 * Rebuilds from a dragged thumbnail: the label's current icon becomes the initial image, no
	 * byte data is passed, and dt itself serves as the collection key, so its IDs are read from
	 * it. Multiview and multipage flags are always false on this path.
	 */
	public GroupThumbnail(DraggableThumbnail dt, GroupViewer parent) {
		this( (ImageIcon) dt.thumbnail.getIcon(),
			  dt.imageToLoad,
			  null,
			  dt.imageInformation,
			  dt.imageID,
			  dt.objectID,
			  dt,
			  dt.mediaType,
			  false /*hasMultiview*/,
			  false /*hasMultipage*/,
			  dt.thumbLocale,
			  parent);
	}

	/**
	 * Both the result's byte data and its URL are passed; when byte data is present startLoading
	 * uses it and ignores the URL.
	 */
	public GroupThumbnail(InsightSmartClientResults iscr, ImageIcon initialThumbnail, GroupViewer parent) {
		this( initialThumbnail,
			  iscr.thumbnailURL,
			  iscr.thumbImageData,
			  iscr.fieldData,
			  iscr.imageID,
			  iscr.objectID,
			  iscr,
			  iscr.mediaType,
			  iscr.hasMviSeries,
			  iscr.hasMpdSeries,
			  iscr.iscrLocale,
			  parent);
	}

	public GroupThumbnail(ImageIcon initialThumbnail, String toLoad, String[] information, long imageID, long objectID, CollectionKey ck, int mediaType, boolean hasMultiview, boolean hasMultipage, Locale thumbLocale, GroupViewer parent) {
		this( initialThumbnail, toLoad, null, information, imageID, objectID, ck, mediaType, hasMultiview, hasMultipage, thumbLocale, parent);
	}

	/**
	 * Passes an empty URL, so byte data is the only image source; with null data startLoading
	 * falls into its empty branch and simply advances the viewer's queue.
	 */
	public GroupThumbnail(ImageIcon initialThumbnail, byte[] thumbImageData, String[] information, long imageID, long objectID, CollectionKey ck, int mediaType, boolean hasMultiview, boolean hasMultipage, Locale thumbLocale, GroupViewer parent) {
		this( initialThumbnail, "", thumbImageData, information, imageID, objectID, ck, mediaType, hasMultiview, hasMultipage, thumbLocale, parent);
	}

	public GroupThumbnail(ImageIcon initialThumbnail, String toLoad, byte[] thumbImageData, String[] information, long imageID, long objectID, CollectionKey ck, int mediaType, boolean hasMultiview, boolean hasMultipage, Locale thumbLocale, GroupViewer parent) {
		// Captions are shown unless the full constructor is called with false.
		this( initialThumbnail, toLoad, thumbImageData, information, imageID, objectID, ck, mediaType, hasMultiview, hasMultipage, thumbLocale, parent, true);
	}

	/**
	 * ck and parent must be non-null: the key's IDs are read and the viewer's thumbnail size is
	 * looked up at once.
	 */
	public GroupThumbnail(ImageIcon initialThumbnail, String toLoad, byte[] thumbImageData, String[] information, long imageID, long objectID, CollectionKey ck, int mediaType, boolean hasMultiview, boolean hasMultipage, Locale thumbLocale, GroupViewer parent, boolean showCaptionData) {
		super(information);

		parentViewer = parent;
		imageToLoad = toLoad;
		this.imageID = imageID;
		this.objectID = objectID;
		institutionID = ck.getInstitutionID();
		collectionID = ck.getCollectionID();
		vcID = ck.getVCID();
		this.thumbImageData = thumbImageData;
		this.mediaType = mediaType;
		this.hasMultiview = hasMultiview;
		this.hasMultipage = hasMultipage;
		this.thumbLocale = thumbLocale;
		collectionKey = ck;

		this.initialThumbnail = initialThumbnail;
		this.information = information;
		this.displayCaptionData = showCaptionData;

		setLayout(new BorderLayout());

		padder = new JPanel(null);
		padder.setOpaque(false);
		// The width is used for both sides, so the padder is square: for a size entry 100 wide it
		// is 102 by 102, leaving one pixel on each side for the border.
		padder.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()].width + 2, InsightConstants.SIZES[parentViewer.getThumbnailSize()].width + 2);
		padder.setPreferredSize(padder.getSize());
		padder.setMinimumSize(padder.getSize());
		padder.setMaximumSize(padder.getSize());
		padder.setBorder(UNSELECTED_BORDER);

		informationText = new JPanel();
		informationText.setLayout(new BorderLayout(0, 0));
		informationText.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

		// Stays the configured small font unless resource bundles are enabled, a locale is given
		// and a bundle is found for it.
		Font textFieldFont = CollectionConfiguration.SMALL_FONT;

		// use the locale's resource bundle font for internationalized (unicode) captions
		if (InsightConstants.USE_RESOURCE_BUNDLE && (thumbLocale != null))
		{
			InsightResourceBundle currentBundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle(thumbLocale);
			if (currentBundle != null)
			{
				textFieldFont = currentBundle.getFont("D_SMALL_FONT");
			}
		}
		else
		{
			textFieldFont = CollectionConfiguration.SMALL_FONT;
		}

		// Captions are joined with newlines, and newlines inside a caption become spaces, so each
		// caption takes exactly one line: {"A\nB", "C"} becomes "A B" and "C" on two lines.
		StringBuffer thumbCaption = new StringBuffer();
		String[] captions = getCaptions();
		for (int i = 0; captions != null && i < captions.length; i++)
		{
			if (i > 0 || thumbCaption.length() > 0)
			{
				thumbCaption.append("\n");
			}

			// replace newlines within a caption with spaces
			thumbCaption.append(InsightUtilities.replaceSubstrings(captions[i], "\n", " "));
		}

		// Read-only and transparent; the caret is put at 0 so the text area shows the start of the
		// text.
		JTextArea captionArea = new FocusableTextArea(thumbCaption.toString());
		captionArea.setOpaque(false);
		captionArea.setEditable(false);
		captionArea.setBorder(EMPTY_BORDER);

		captionArea.setForeground(CollectionConfiguration.TEXT_COLOR);
		captionArea.setFont(textFieldFont);
		captionArea.setCaretPosition(0);

		informationText.add(captionArea, BorderLayout.CENTER);

		// This icon stays on display until a loader started by startLoading replaces the label's
		// icon.
		thumbnail = new JLabel(initialThumbnail);

		// size it based on the viewer's thumbnail size
		thumbnail.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
		thumbnail.setPreferredSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
		thumbnail.setMinimumSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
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

		// The padder goes at the top at its fixed size; the caption panel is added only when
		// captions are shown, and showCaptionData does not change this afterwards.
		add(padder, BorderLayout.NORTH);
		if (displayCaptionData)
		{
			add(informationText, BorderLayout.CENTER);
		}

		informationText.doLayout();

		setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		setOpaque(true);

		// take up only the preferred amount of space
		setSize(getPreferredSize());

		// add mouse listeners for dragging-away and group workspace
		thumbnail.addMouseMotionListener(this);
		// Each registration made here on thumbnail and informationText has a matching removal in
		// flushListeners; keep the two in step when adding listeners.
		thumbnail.addMouseMotionListener(parentViewer);
		thumbnail.addMouseMotionListener(parentViewer.main);

		// for group workspace
		thumbnail.addMouseListener(parentViewer);
		thumbnail.addMouseListener(parentViewer.main);

		// key listener for group thumbnails
		thumbnail.addKeyListener(parentViewer);

		// add mouse listeners for dragging-away and group workspace
		informationText.addMouseMotionListener(this);
		informationText.addMouseMotionListener(parentViewer);
		informationText.addMouseMotionListener(parentViewer.main);

		// for group workspace
		informationText.addMouseListener(parentViewer);

		// The caption text gets only the viewer's mouse listener, so clicking the text reaches the
		// viewer but does not toggle selection through mousePressed.
		captionArea.addMouseListener(parentViewer);

		// key listener for group thumbnails
		informationText.addKeyListener(parentViewer);

		selected = false;

		// media types: 2 audio, 3 video, 4 QTVR, 5 misc
		if (mediaType == ImageFile.MEDIA_TYPE_AUDIO)
		{
			// Only the first matching branch runs: audio, video and QTVR types win over the
			// multiview and multipage flags, so an audio record with hasMultiview true gets only
			// the audio button, while the field still reads true.
			setAudio(true);
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_VIDEO)
		{
			setVideo(true);
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_QTVR)
		{
			setQtvr(true);
		}
		else if (hasMultiview)
		{
			multiview(hasMultiview);
		}
		else if (hasMultipage)
		{
			multipage(hasMultipage);
		}
		else if (mediaType == ImageFile.MEDIA_TYPE_MISC)
		{
			setMisc(true);
		}
	}

	/**
	 * Equal only when this thumbnail's imageID is non-zero and the keys agree, so a thumbnail with
	 * imageID 0 is not equal even to itself; anything other than a GroupThumbnail falls back to
	 * the superclass test.
	 */
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj instanceof GroupThumbnail)
		{
			GroupThumbnail gt = (GroupThumbnail) obj;
			result = (getImageID() != 0) && ObjectKeyComparer.keysAgree(this, gt);
		}
		else
		{
			result = super.equals(obj);
		}
		return result;
	}

	/**
	 * Refetches from the server when there are no captions or any caption is 25 characters or
	 * longer, treating those as possibly cut short: a 24-character caption keeps the cached
	 * values, a 25-character one triggers a fetch. The connection is opened and closed on the
	 * calling thread.
	 */
	public String[] getInformationUntruncated()
	{
		String[] captions = getCaptions();
		boolean needUpdate = (captions == null);
		for (int i = 0; (captions != null) && (i < captions.length); i++)
		{
			String fieldValue = captions[i];
			if (fieldValue.length() >= 25)
			{
				needUpdate = true;
			}
		}

		if (needUpdate)
		{
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, this);
			Vector fieldValues = isc.getFullInformation(objectID, this);
			isc.closeConnections();

			// Each data field of the parent window is matched by field ID against the fetched
			// values, and the value is written at that field's index.
			FieldMapping[] fms = parentViewer.parentWindow.getDataFields();

			if (captions == null)
			{
				// With no cached captions, the array is sized to the field count; if the window
				// has no fields an empty array is returned.
				captions = new String[(fms != null) ? fms.length : 0];
			}

			for (int i = 0; (fms != null) && (i < fms.length); i++)
			{
				FieldMapping fm = fms[i];
				// If several fetched values share a field ID, the last one in the vector wins.
				for (int j = 0; j < fieldValues.size(); j++)
				{
					FieldValue fv = (FieldValue) fieldValues.elementAt(j);

					if (fv.getFieldID() == fm.getFieldID())
					{
						if (i < captions.length)
						{
							captions[i] = fv.getValue();
						}
						else
						{
							debugOut("Error in getInformationUntruncated(): Array index out of bounds.", Debug.HIGH);
						}
					}
				}
			}
		}

		return captions;
	}


	/**
	 * Assumes the label holds an ImageIcon, as it does from the constructor onward.
	 */
	public Image getImageObject() {
		ImageIcon imageIcon = getThumbnailImage();
		return imageIcon.getImage();
	}

	/**
	 * The shared placeholder images are skipped because other thumbnails display the same Image
	 * objects; only an image specific to this thumbnail is flushed.
	 */
	public void flushImage() {
		Image image = getImageObject();
		if (image != InsightConstants.NO_IMAGE.getImage() &&
			image != InsightConstants.AUDIO_THUMB_IMAGE.getImage() &&
			image != InsightConstants.VIDEO_THUMB_IMAGE.getImage() &&
			image != InsightConstants.QTVR_THUMB_IMAGE.getImage() &&
			image != InsightConstants.MISC_THUMB_IMAGE.getImage() &&
			image != InsightConstants.PRESENTATION_THUMB_IMAGE.getImage()) {
			image.flush();
		}
	}

	public void flushListeners() {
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
	 * Detaches the listeners before releasing the image.
	 */
	public void flush() {
		flushListeners();
		flushImage();
	}

	public MultiGroupInformation getMultiGroupInfo() {
		return parentViewer.getParentWindow().getMultiGroupInfo();
	}

	public GroupWindow getGroupWindow() {
		return parentViewer.getParentWindow();
	}

	public int getGroupID() {
		// The group is looked up by the parent window, not stored on the thumbnail.
		return getGroupWindow().getGroupID(this);
	}

	public GroupInformation getGroupInfo() {
		return getGroupWindow().getGroupInfo(this);
	}

	public boolean isMultiviewImageOpen() {
		return ( (mvi != null) && (mvi.isOpen()) );
	}

	public void setMultiviewImage(MultiviewImage mvi) {
		this.mvi = mvi;
	}

	public MultiviewImage getMultiviewImage() {
		return mvi;
	}

	public boolean isMultipageDocumentOpen() {
		// A document counts as open while it is not closing, or while it is in stop mode even if
		// it is closing.
		return ( (mpd != null) && ( (!mpd.isMpdClosing()) || (mpd.getStopMode()) ) );
	}

	public void setMultipageDocument(MultipageDocument mpd){
		this.mpd = mpd;
	}

	public MultipageDocument getMultipageDocument() {
		return mpd;
	}

	public boolean isLoadStarted() {
		return startedLoading;
	}

	/**
	 * Runs at most once. Sources are tried in order: byte data, then the Jtip marker when the
	 * server supports it, then a non-empty URL. With both byte data and a URL set, only the byte
	 * loader runs. Loaders are given the width of the first size entry, not the viewer's current
	 * size.
	 */
	public void startLoading() {

		if (!isLoadStarted()) {

			startedLoading = true;

			if (thumbImageData != null)
			{
				debugOut(this + " thumbnail image data provided, invoking ImageByteArrayLoader.");

				// load the thumbnail from the byte array
				imageByteArrayLoader = new ImageByteArrayLoader(thumbnail, thumbImageData, parentViewer, InsightConstants.SIZES[0].width);
			}

			else if (InsightConstants.main.serverSupportsJtips() && (imageToLoad != null) && (imageToLoad.equals("UCB THUMBNAIL")))
			{
				debugOut(this + " starting JtipImageUpdater.");

				imageUpdater = new JtipImageUpdater(thumbnail, getImageID(), this, 0, parentViewer, InsightConstants.SIZES[0].width);
			}

			else if (imageToLoad != null && imageToLoad.length() > 0) {
				try {
					imageUpdater = new ImageUpdater(thumbnail, InsightUtilities.getUrl(imageToLoad), parentViewer, collectionKey);
				}
				catch (Exception e) {
					debugOut("Exception in loading image" + imageToLoad + ":\n" + InsightUtilities.getStackTrace(e));
					parentViewer.finishedLoadingImage();
					parentViewer.loadNextImage();
				}
			}
			else {
				// An empty URL with no byte data starts no loader, so the viewer's queue is
				// moved on here.
				debugOut("Image-to-load was empty in GroupThumbnail.");
				parentViewer.finishedLoadingImage();
				parentViewer.loadNextImage();
			}

		}
	}

	/**
	 * Loaders are only told they are no longer needed; the references are kept, and startLoading
	 * will not run again.
	 */
	public void stopLoading() {
		startedLoading = true;
		if (imageUpdater != null) {
			imageUpdater.setStillNeeded(false);
		}
		if (imageByteArrayLoader != null) {
			imageByteArrayLoader.setStillNeeded(false);
		}
	}

	public boolean isPresentation()
	{
		return isPresentation;
	}

	/**
	 * The badge label is created once and reused, so repeated calls only show or hide it; index 0
	 * places it above thumbnailHolder in the padder's z-order.
	 */
	public void multiview(boolean hasMultiview) {
		this.hasMultiview = hasMultiview;
		if (mviIconLabel == null) {
			mviIconLabel = new JLabel(MVI_THUMBNAIL_ICON);
			mviIconLabel.setSize(mviIconLabel.getPreferredSize());
			mviIconLabel.setLocation(padder.getWidth() - mviIconLabel.getWidth() - 1, 1);
			padder.add(mviIconLabel, 0);
		}
		mviIconLabel.setVisible(hasMultiview);

		// The border is redrawn only while visible and without forcing an immediate repaint.
		if (isVisible())
		{
			drawSelected(selected, false);
		}
	}

	public void multipage(boolean hasMultipage) {
		this.hasMultipage = hasMultipage;
		if (mpdIconLabel == null) {
			mpdIconLabel = new JLabel(MPD_THUMBNAIL_ICON);
			mpdIconLabel.setSize(mpdIconLabel.getPreferredSize());
			mpdIconLabel.setLocation(padder.getWidth() - mpdIconLabel.getWidth() - 1, 1);
			padder.add(mpdIconLabel, 0);
		}
		mpdIconLabel.setVisible(hasMultipage);

		if (isVisible())
		{
			drawSelected(selected, false);
		}
	}


	/**
	 * Produces a flat, icon-only button sized to the passive icon; a disabled button shows the
	 * passive icon too.
	 */
	protected JButton createButton(String action, String rolloverText, ImageIcon passive, ImageIcon rollover, ImageIcon selected, ActionListener listener)
	{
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
		aButton.addActionListener(listener);
		aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

		return aButton;
	}


	/**
	 * Each call adds a fresh button to the padder; the constructor calls this once for audio
	 * records.
	 */
	public void setAudio(boolean isAudio)
	{
		this.isAudio = isAudio;

		JButton audioIconButton = createButton("audio-activate-gw-control",
											   "Play this audio in the group workspace.",
											   AUDIO_THUMB_ICON,
											   AUDIO_THUMB_ICON_ROLLOVER,
											   AUDIO_THUMB_ICON_ROLLOVER,
											   this);
		audioIconButton.setSize(audioIconButton.getPreferredSize());

		// x is the padder width minus the button width plus 2, so a 20-pixel button on a 102-pixel
		// padder sits at x 84, reaching 2 pixels past the right edge and 2 pixels above the top.
		audioIconButton.setLocation(padder.getWidth() - (audioIconButton.getWidth() - 2), -2);

		padder.add(audioIconButton, 0);
		audioIconButton.setVisible(isAudio);

		if (isVisible())
		{
			drawSelected(selected, false);
		}
	}


	public void setVideo(boolean isVideo)
	{
		this.isVideo = isVideo;

		// Unlike multiview, a new label is created and added on every call.
		JLabel videoIconLabel = new JLabel(VIDEO_THUMB_ICON);
		videoIconLabel.setSize(videoIconLabel.getPreferredSize());
		videoIconLabel.setLocation(padder.getWidth() - videoIconLabel.getWidth() - 1, 1);
		padder.add(videoIconLabel, 0);
		videoIconLabel.setVisible(isVideo);

		if (isVisible())
		{
			drawSelected(selected, false);
		}
	}

	public void setMisc(boolean isMisc)
	{
		this.isMisc = isMisc;

		JLabel miscIconLabel = null;
		System.out.println("Setting misc icon.");
		try
		{
			miscIconLabel = new JLabel(MISC_THUMB_ICON);
		}
		catch (Exception e)
		{
			System.out.println("setMisc: " + e.getMessage());
		}
		miscIconLabel.setSize(miscIconLabel.getPreferredSize());
		miscIconLabel.setLocation(padder.getWidth() - miscIconLabel.getWidth() - 1, 1);
		padder.add(miscIconLabel, 0);
		miscIconLabel.setVisible(isMisc);

		if (isVisible())
		{
			drawSelected(selected, false);
		}
	}

	public void setQtvr(boolean isQtvr)
	{
		this.isQtvr = isQtvr;

		// Placed one pixel inside the top-right corner, like the other badges.
		JLabel qtvrIconLabel = new JLabel(QTVR_THUMB_ICON);
		qtvrIconLabel.setSize(qtvrIconLabel.getPreferredSize());
		qtvrIconLabel.setLocation(padder.getWidth() - qtvrIconLabel.getWidth() - 1, 1);
		padder.add(qtvrIconLabel, 0);

		qtvrIconLabel.setVisible(isQtvr);

		if (isVisible())
		{
			drawSelected(selected, false);
		}
	}

	// the audio button selects this thumbnail and plays its media in the group workspace
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("audio-activate-gw-control"))
		{
		    debugOut("audio-activate-gw-control");

            // Select this thumbnail
		    selected = true;
			// Selects directly, without consulting isClickable, before the menu is asked to play
			// the media.
			drawSelected(true, true);
			parentViewer.thumbnailSelected(this);

			InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().playMedia(this);
		}
	}

	/**
	 * Programmatic selection: the viewer is not notified and the repaint is left to Swing.
	 */
	public void select(boolean state)
	{
		selected = state;
		if (isVisible())
		{
			drawSelected(selected, false);
		}
	}

	public boolean isSelected()
	{
		return selected;
	}

	public long getObjectID()
	{
		return objectID;
	}

	public long getImageID()
	{
		return imageID;
	}

	public int getMediaType()
	{
		return mediaType;
	}

	public boolean isMultiview()
	{
		return hasMultiview;
	}

	public boolean isMultipage()
	{
		return hasMultipage;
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
		// A null VC ID is replaced by "NA" and stored, so later calls return the same value.
		if (vcID == null)
		{
			vcID = "NA";
		}

		return vcID;
	}

    // generate a String representation of this GroupThumbnail that can be used as a Map key
    public String toKeyString() {
        return CollectionKeyWrapper.toKeyString(this);
    }

	public ImageIcon getThumbnailImage()
	{
		return (ImageIcon) (thumbnail.getIcon());
	}

	public String getThumbnailURL()
	{
		return imageToLoad;
	}

	/**
	 * Width comes from the padder and height from the normal layout, so the panel never asks to be
	 * narrower than the thumbnail square.
	 */
	public Dimension getMinimumSize()
	{
		Dimension normalMinimumSize = super.getMinimumSize();
		Dimension padderMinimumSize = padder.getMinimumSize();

        return new Dimension(padderMinimumSize.width, normalMinimumSize.height);
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
		// Dragging an unselected thumbnail selects it and notifies the viewer; a drag never
		// deselects.
		if (isClickable && !selected) {
			selected = true;
			drawSelected(true, true);
			parentViewer.thumbnailSelected(this);
		}
	}

	/**
	 * Flags the media viewer to ignore the next drag, switches to the media workspace, then adds
	 * media on a new thread. With multiple, the whole selection of the group window is added;
	 * otherwise only this thumbnail.
	 */
	public void bringIntoMediaWorkspace(boolean multiple)
	{
		MediaViewer.IGNORE_NEXT_MOUSE_DRAG = true;

		InsightConstants.main.goToMediaWorkspace();

		InsightConstants.main.getMediaWorkspace().repaint();

		Runnable r;
		if (multiple)
		{
			r = new Runnable()
			{
				public void run()
				{
					InsightConstants.main.getMediaWorkspace().showProgressBar(true);
					InsightSmartClient isc = null;

					GroupWindow groupWindow = parentViewer.parentWindow;
					Vector select = groupWindow.getSelectionVector();
					InsightConstants.main.getMediaWorkspace().getProgressBar().setProgressEnd(select.size());

					for (int i = 0; i < select.size(); i++)
					{
						GroupThumbnail thumb = (GroupThumbnail) select.elementAt(i);

						boolean found = false;

						Vector openImages = InsightConstants.main.getMediaWorkspace().getOpenImages();
						// An open image counts as already present only if its viewer kind fits the
						// thumbnail: a multiview viewer matches only a multiview thumbnail, a
						// multipage viewer only a multipage one, any other viewer only a plain
						// one. Image 7 open in a plain viewer does not stop a multiview thumbnail
						// 7 from being added.
						for (int j = 0; j < openImages.size(); j++)
						{
							OpenImage oi = (OpenImage) openImages.elementAt(j);
							if (oi.imageID == thumb.getImageID())
							{
								if (oi.mediaViewer instanceof MviImageViewer)
								{
									if (thumb.isMultiview())
									{
										found = true;
										break;
									}
								} else
								if (oi.mediaViewer instanceof MpdImageViewer)
								{
									if (thumb.isMultipage())
									{
										found = true;
										break;
									}
								} else
								if (!thumb.isMultiview() && !thumb.isMultipage())
								{
									found = true;
									break;
								}
							}
						}

						if (!found)
						{
							// One client is created lazily for the first plain item that needs
							// adding and reused for the rest; multiview and multipage items get
							// whatever client exists so far, possibly null. It is closed once
							// after the loop.
							if (isc == null && !thumb.isMultiview() && !thumb.isMultipage())
							{
								isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
							}

							InsightConstants.main.getMediaWorkspace().addMedia(thumb, isc, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);
						}

						InsightConstants.main.getMediaWorkspace().getProgressBar().setProgress(i + 1);
					}

					if (isc != null)
					{
						isc.closeConnections();
					}
					InsightConstants.main.getMediaWorkspace().showProgressBar(false);

					// reload the workspace images after a short delay
					CommandTimer timer = new CommandTimer(300, (Insight)InsightConstants.main, "workspace-load-images");
					timer.setRepeats(false);
					timer.start();
				}
			};
		}
		else
		{
			r = new Runnable()
			{
				public void run()
				{
					InsightConstants.main.getMediaWorkspace().addMedia(GroupThumbnail.this, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

					// reload the workspace images after a short delay
					CommandTimer timer = new CommandTimer(300, (Insight)InsightConstants.main, "workspace-load-images");
					timer.setRepeats(false);
					timer.start();
				}
			};
		}

		Thread t = new Thread(r, "GroupThumbnail bringIntoMediaWorkspace");
		t.start();
	}

	/**
	 * Right presses are ignored. A double-click, or a shift-press on Macintosh, selects and opens;
	 * shift decides between the whole selection and this one. A single press toggles.
	 * Double-clicking an unselected thumbnail: the first press selects, the second keeps it
	 * selected and opens it. On a selected one, the first press deselects and removes its player,
	 * the second reselects.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (isClickable)
		{
			// ignore right-button presses
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK) {
                if ( (e.getClickCount() == 2) || ((InsightConstants.EXECUTING_ON_MACINTOSH) && (e.isShiftDown())) )
                {
                    selected = true;
            		drawSelected(true, true);
            		parentViewer.thumbnailSelected(this);

       				bringIntoMediaWorkspace(e.isShiftDown());
                }

                else
                {
                    selected = !selected;
                    drawSelected(selected, true);

            		if (selected) {
            			parentViewer.thumbnailSelected(this);
            		}
            		else {
            			parentViewer.thumbnailDeselected(this);

						InsightConstants.main.getGroupWorkspace().getGroupWorkspaceMenu().removeMediaPlayer(this);
            		}
                }
            }
        }
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void caretUpdate(CaretEvent e)
	{
		// request focus on jtextfields
		JTextField t = (JTextField) e.getSource();
		t.requestFocus();
	}

	/**
	 * Only the padder border changes. With repaintImmediately, the dirty regions are painted
	 * synchronously, so the new border shows before the rest of the calling handler runs.
	 */
	protected void drawSelected(boolean state, boolean repaintImmediately)
	{
		if (state)
		{
		    padder.setBorder(SELECTED_BORDER);
		}
		else
		{
			padder.setBorder(UNSELECTED_BORDER);
		}

		if (repaintImmediately)
		{
			padder.repaint();

			RepaintManager repaintManager = RepaintManager.currentManager(padder);
			repaintManager.paintDirtyRegions();
		}
	}

	public void drawHover(boolean hover)
	{
		drawHover(hover, isSelected());
	}

	/**
	 * Hover outlines the thumbnail label; leaving restores the padder border from the given
	 * selection state and clears the label's outline.
	 */
	public void drawHover(boolean hover, boolean selected)
	{
		if (hover)
		{
		    thumbnail.setBorder(HOVER_BORDER);
		}
		else
		{
			drawSelected(selected, false);
			thumbnail.setBorder(EMPTY_BORDER);
		}
	}

	/**
	 * The copy starts from the current icon and shares the same byte array, information array and
	 * parent viewer. Its constructor registers fresh listeners on that viewer and it has not
	 * started loading, so it needs its own startLoading and flush.
	 */
	public GroupThumbnail getCopy(boolean showCaptions, boolean isClickable) {
		GroupThumbnail copy =
			new GroupThumbnail(getThumbnailImage(), imageToLoad, thumbImageData, information, imageID, objectID, collectionKey, mediaType, hasMultiview, hasMultipage, thumbLocale, parentViewer, showCaptions);

		copy.setClickable(isClickable);
		return copy;
	}

	public void setClickable(boolean clickable) {
		isClickable = clickable;
	}

	public void showCaptionData(boolean show)
	{
		displayCaptionData = show;
	}

	public String getImageToLoad()
	{
		return imageToLoad;
	}

	public String[] getInformation()
	{
		return information;
	}

	public byte[] getThumbImageData()
	{
		return thumbImageData;
	}

	public CollectionKey getCollectionKey()
	{
		return collectionKey;
	}

	public boolean getHasMultiView()
	{
		return hasMultiview;
	}

	public boolean getHasMultipage()
	{
		return hasMultipage;
	}

	public Locale getThumbLocale()
	{
		return thumbLocale;
	}

	public String toString()
    {
        // Also used to label this thumbnail in startLoading's debug output.
        return new StringBuffer().append("GroupThumbnail[InstitutionID = ").append(getInstitutionID()).append(", CollectionID = ").append(getCollectionID()).append(", ImageID = ").append(getImageID()).append("]").toString();
    }

	public static void debugOut(String s)
	{
		// Messages get the "GT: " prefix; this overload logs at medium level.
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("GT: " + s, level);
	}

}
