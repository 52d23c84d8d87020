package com.talrabex.insight.client.datawindow;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

/**
 * Insight Internal Frame for DataWindow.
 */

public class DataWindow extends MediaWorkspacePaletteWindow implements
		CollectionKey
{
    public static final int WIDTH = 276;

    public static final int HEIGHT = 460;

    /** The Thumbnail for this internal frame. */
    protected ImageIcon thumbnail = null;

    /** Title for this frame. */
    public static final String TITLE = "Descriptive Data";

    public static void debugOut(String str)
    {
        debugOut(str, 2);
    }

    public static void debugOut(String str, int level)
    {
        Debug.debugOut("DataWindow: " + str, level);
    }

    /** The label shown beside the image thumbnail. */
    protected JLabel informationLabel = null;

    protected JLabel thumbnailLabel = null;

    protected JButton closeButton;

    protected Icon closePassive;

    /**
     * The objectID of the object which this dataWindow displays data about.
     */
    protected long objectID;

    protected long mediaID;

    protected int resolution;

    protected String institutionID;

    protected String collectionID;
    
    protected String vcID;

    protected Locale theLocale;

    /**
     * A CaptionListener for describing commands that this internal frame may
     * issue.
     */
    protected CaptionListener captionListener;

    /**
     * a reference to the media workspace so we can issue events to it.
     */
    protected MediaWorkspace mediaWorkspace;

    protected long updateInstance = 0L;

    protected JPanel backPanel;

    protected DataWindowTabPanel dataContentPanel;

    /**
     * Creates a new DataWindow.
     * 
     * @param thumb
     *            a <code>Thumbnail</code> that displays an image about which
     *            to show information.
     * @param thumbImage
     *            an ImageIcon of the thumbnail in thumb.
     * @param mediaWorkspace
     *            Media Workspace responsible for making this window.
     * @param parent
     *            Window that this internal frame belogs to.
     */
    public DataWindow(Thumbnail thumb, ImageIcon thumbImage,
			MediaWorkspace mediaWorkspace, JDesktopPane parent)
	{
		// The Thumbnail carries no resolution, so -1 is passed; getResolution then returns -1
		// until a MediaViewer supplies a real value.
		this(	thumb.getObjectID(), thumb.getImageID(), -1,
				thumb.getInstitutionID(), thumb.getCollectionID(), 
				thumb.getVCID(),
				thumb.getThumbnailLocale(), thumbImage, mediaWorkspace, parent);
	}

    /**
     * Creates a new DataWindow.
     * 
     * @param objectID
     *            the objectID of the object to show information about.
     * @param mediaID
     *            the mediaID of the media to show information about.
     * @param mediaViewer
     *            the <code>MediaViewer</code> supplying resolution, keys and
     *            locale.
     * @param thumbImage
     *            an ImageIcon of the thumbnail to display.
     * @param mediaWorkspace
     *            Media Workspace responsible for making this window.
     * @param parent
     *            Window that this internal frame belogs to.
     */
    public DataWindow(long objectID, long mediaID, MediaViewer mediaViewer,
		    ImageIcon thumbImage, MediaWorkspace mediaWorkspace, JDesktopPane parent)
    {
		// Resolution, keys and locale all come from the viewer; only the object and media IDs are
		// given by the caller.
		this(	objectID, mediaID, mediaViewer.getResolution(),
				mediaViewer.getInstitutionID(), mediaViewer.getCollectionID(), 
				mediaViewer.getVCID(),
				mediaViewer.getMediaViewerLocale(), thumbImage, mediaWorkspace, parent);
    }

    /**
     * Creates a new DataWindow.
     * 
     * @param objectID
     *            the objectID of the object to show information about.
     * @param mediaID
     *            the mediaID of the media to show information about.
     * @param resolution
     *            the resolution of the media.
     * @param institutionID
     *            the institution ID.
     * @param collectionID
     *            the collection ID.
     * @param vcID
     *            the vcID.
     * @param theLocale
     *            the locale used for the displayed data.
     * @param thumbImage
     *            an ImageIcon of the thumbnail to display.
     * @param mediaWorkspace
     *            Media Workspace responsible for making this window.
     * @param parent
     *            Window that this internal frame belogs to.
     */
    public DataWindow(long objectID, long mediaID, int resolution,
		    String institutionID, String collectionID, String vcID, 
			Locale theLocale, ImageIcon thumbImage, 
		    MediaWorkspace mediaWorkspace, JDesktopPane parent)
    {
        // The parent frame must be built first because controlGrip, used below, belongs to it.
        super(parent);

        this.mediaWorkspace = mediaWorkspace;
        this.theLocale = theLocale;

        // With resource bundles on, labels are locale aware and text is looked up by key;
        // otherwise fixed English text is used.
        if (InsightConstants.USE_RESOURCE_BUNDLE)
        {
            captionListener = new CaptionListener(mediaWorkspace.getStatusBar(),
                    new ResourceBundleString[] {
                            new KeyString("T_MOVE_IMAGE_WINDOW") });
            informationLabel = new LocaleAwareJLabel();
        }
        else
        {
            captionListener = new CaptionListener(mediaWorkspace.getStatusBar(),
                    "Move the image information window");
            informationLabel = new JLabel();
        }

        this.addMouseListener(captionListener);

        // The window starts at the origin at its fixed size, which is the size doLayout assumes
        // when placing children.
        setBounds(0, 0, WIDTH, HEIGHT);

        controlGrip.addMouseListener(captionListener);
        controlGrip.setForeground(CollectionConfiguration.TEXT_COLOR);

        // The cast relies on controlGrip being a LocaleAwareJLabel whenever resource bundles are
        // in use.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJLabel)controlGrip).setText(
                    new ResourceBundleString[] {
                            new KeyString("T_DESCRIPTIVE_DATA") });

        } else {
            controlGrip.setText("Descriptive Data");
        }

        closePassive = UIManager.getIcon("InsightInternalWindow.closeIcon");

        CaptionListener closeCaptionListener = null;

        // Both branches build the same button; only the tooltip and status caption differ in how
        // text is supplied.
        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            closeButton = SimpleComponent.createImageButton(closePassive,
                    null, null, "control-info", null, null);
            closeButton.setRolloverEnabled(true);
            ((LocaleAwareJButton)closeButton).setToolTipText(
                    new KeyString("T_CLOSE_DESCRIPTIVE_WINDOW"));
            closeCaptionListener =
                new CaptionListener(mediaWorkspace.getStatusBar(),
                    new ResourceBundleString[] {
                            new KeyString("T_CLOSE_DESCRIPTIVE_WINDOW") });
        } else {
            closeButton = SimpleComponent.createImageButton(closePassive,
                    null, null, "control-info", null, null);
            closeButton.setRolloverEnabled(true);
            closeButton.setToolTipText("Close descriptive data window");
            closeCaptionListener =
                new CaptionListener(mediaWorkspace.getStatusBar(),
                    "Close the descriptive data window");
        }

        closeButton.addMouseListener(closeCaptionListener);
        // Clicks go to the workspace control panel, which acts on the "control-info" command; this
        // window does not close itself.
        closeButton.addActionListener(mediaWorkspace.getControlPanel());
        getContentPane().add(closeButton);

        informationLabel.setBorder(new MatteBorder(0, 4, 4, 0,
                CollectionConfiguration.CONTROL_BACKGROUND));
        informationLabel.setFont(CollectionConfiguration.TITLE_FONT);
        informationLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        informationLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        informationLabel.setOpaque(true);
        informationLabel.setVerticalAlignment(SwingConstants.BOTTOM);

        // add the informationLabel to the info window
        getContentPane().add(informationLabel);
        // The label sits right of the 74 pixel thumbnail: 74 + 202 = 276, the full window width.
        informationLabel.setBounds(74, 20, 202, 74);

        // add the content data panel
        dataContentPanel = new DataWindowTabPanel();
        getContentPane().add(dataContentPanel);

        backPanel = new JPanel(null);
        backPanel.setOpaque(true);
        backPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        getContentPane().add(backPanel);

        // Must come last: it uses dataContentPanel and the content pane, which are only ready at
        // this point.
        updateInformation(objectID, mediaID, resolution, institutionID,
                collectionID, vcID, thumbImage);
    }

    /**
     * Returns the minimum size required for this window, which is its fixed
     * width and height.
     */
    public Dimension getMinimumSize()
    {
        return new Dimension(WIDTH, HEIGHT);
    }

    /**
     * Sets the thumbnail displayed by this DataWindow.
     * 
     * @param thumbImage
     *            thumb for the data window.
     */
    public void setDataThumbnail(ImageIcon thumbImage)
    {
        this.thumbnail = thumbImage;
        // Precondition: thumbnailLabel is created by updateMediaData, which the constructor always
        // calls, so it is non-null here.
        thumbnailLabel.setIcon(thumbnail);
    }

    /**
     * Returns the ImageIcon currently displayed by this DataWindow.
     * 
     * @return Thumbnail being displayed.
     */
    public ImageIcon getDataThumbnail()
    {
        return thumbnail;
    }

    public void updateInformation(MediaViewer mediaViewer, 
    			ImageIcon thumbImage)
    {
        updateInformation(	mediaViewer.getObjectID(), mediaViewer.getImageID(),
			        		mediaViewer.getResolution(), mediaViewer.getInstitutionID(),
			        		mediaViewer.getCollectionID(), mediaViewer.getVCID(),
			        		thumbImage);
    }

    public void updateInformation(Thumbnail thumb, ImageIcon thumbImage)
    {
        // As with the Thumbnail constructor, -1 stands for an unknown resolution.
        updateInformation(thumb.getObjectID(), thumb.getImageID(), -1,
                thumb.getInstitutionID(), thumb.getCollectionID(), 
                thumb.getVCID(), thumbImage);
    }

    /**
     * Method to refresh the information for a data window.
     */
    public void updateInformation(long objectID, long mediaID, int resolution,
            String institutionID, String collectionID, String vcID, 
            ImageIcon thumbImage)
    {
        // Gets the objectData
        updateObjectData(objectID, institutionID, collectionID, vcID);
        
        // Gets the mediaData
        updateMediaData(mediaID, resolution, institutionID, collectionID, 
                vcID, thumbImage);
    }

    /**
     * Keys are stored before the panel update because the panel is passed this window and may read
     * them back through the getters.
     */
    public void updateObjectData(long objectID, String institutionID,
		    String collectionID, String vcID)
    {
		this.objectID = objectID;
		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.vcID = vcID;

		doLayout();

		// The null argument is passed straight to the tab panel.
		dataContentPanel.updateObjectData(objectID, this, null, theLocale);
    }

    public void updateMediaData(long mediaID, int resolution,
		    String institutionID, String collectionID, String vcID, 
		    ImageIcon thumbImage)
    {
		this.mediaID = mediaID;
		this.resolution = resolution;
		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.vcID = vcID;

		// The thumbnail may be null, which gives an empty label.
		this.thumbnail = thumbImage;

		// The old label is removed before a new one is added so repeated updates never stack
		// labels in the content pane.
		if (thumbnailLabel != null) {getContentPane().remove(thumbnailLabel);}

		thumbnailLabel = new JLabel(thumbnail);
		thumbnailLabel.setVerticalAlignment(SwingConstants.CENTER);
		thumbnailLabel.setHorizontalAlignment(SwingConstants.CENTER);
		thumbnailLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		thumbnailLabel.setOpaque(true);
		thumbnailLabel.setBounds(0, 20, 74, 74);

		getContentPane().add(thumbnailLabel);


		// Lays out again so the new label gets its bounds before the panel refresh.
		doLayout();

		dataContentPanel.updateMediaData(mediaID, resolution, this, theLocale);

    }

    /**
     * Method to return the objectID of the object being displayed by this data
     * window.
     * 
     * @return long the objectID.
     */
    public long getObjectID()
    {
        return objectID;
    }

    /**
     * Method to return the mediaID of the object being displayed by this data
     * window.
     * 
     * @return long the mediaID.
     */
    public long getMediaID()
    {
        return mediaID;
    }

    /**
     * Method to return the thumbnail resolution of the image being displayed by
     * this data window.
     * 
     * @return int the resolution.
     */
    public int getResolution()
    {
        return resolution;
    }

    /**
     * Do the layout for this window, placing its controls at fixed positions.
     */
    public void doLayout()
    {
        super.doLayout();

        // The grip spans the width minus the 16 pixel close button, which is placed flush right.
        controlGrip.setBounds(0, 0, getWidth() - 16, 18);
        closeButton.setBounds(getWidth() - 16, 0, 16, 18);
        informationLabel.setBounds(74, 20, 202, 74);
        if (thumbnailLabel != null) thumbnailLabel.setBounds(0, 20, 74, 74);
        // The panels fill the 366 pixels below the 94 pixel header (460 - 94); the content panel
        // is inset 5 pixels on each side and at the bottom.
        backPanel.setBounds(0, 94, 276, 366);
        dataContentPanel.setBounds(5, 94, 266, 361);
        dataContentPanel.doLayout();
    }
    
	/**
	 * @return Returns the institutionID.
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}
	/**
	 * @return Returns the collectionID.
	 */

	public String getCollectionID()
	{
		return collectionID;
	}
	
	public String getVCID()
	{
	    // A null vcID is replaced by "NA" and stored, so later reads and key strings always see
	    // "NA".
	    if (vcID == null)
	    {
	        vcID = "NA";
	    }
		return vcID;
	}

	/**
	 * Returns the key string for this window's collection key.
	 */
	public String toKeyString()
	{
	    return CollectionKeyWrapper.toKeyString(this);
	}

    /**
     * Convenience method for creating image buttons.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed,
            String action)
    {
        // Null rollover or pressed icons are passed through as they are, unlike
        // createLocaleAwareImageButton, which skips them.
        JButton aButton = new JButton(passive);

        aButton.setRolloverIcon(rollover);
        aButton.setPressedIcon(pressed);
        aButton.setFocusPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setActionCommand(action);
        aButton.setMargin(new Insets(0, 0, 0, 0));
        aButton.setBorderPainted(false);
        aButton.setBorder(null);

        return aButton;
    }

    /**
     * Convenience method for creating locale aware image buttons.
     */
    protected JButton createLocaleAwareImageButton(Icon passive, Icon rollover,
            Icon pressed, String action)
    {
        JButton aButton = new LocaleAwareJButton(passive);

        if (rollover != null) { aButton.setRolloverIcon(rollover); }
        if (pressed != null) { aButton.setPressedIcon(pressed); }
        aButton.setFocusPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setActionCommand(action);
        aButton.setMargin(new Insets(0, 0, 0, 0));
        aButton.setBorderPainted(false);
        aButton.setBorder(null);

        return aButton;
    }

}
