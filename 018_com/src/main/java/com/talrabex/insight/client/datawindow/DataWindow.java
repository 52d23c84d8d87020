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
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

/**
 * The <code>DataWindow</code> is a window that displays information specific to a given
 * MediaViewer.  This class extends the <code>MediaWorkspacePaletteWindow</code>, providing
 * all the internal window manipulation functionality (dragging, shrinking, hiding, closing).
 *
 *
 */
public class DataWindow
    extends MediaWorkspacePaletteWindow
    implements CollectionKey
{
    /**
     * Used to output debugging messages, using the default debug level.
     *
     * @param s The message being output to the console/debug
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * Used to output debugging messages.
     *
     * @param s The message being output to the console/debug
     * @param n The debugging level
     */
    public static void debugOut(String s, int n)
    {
        Debug.debugOut("DataWindow: " + s, n);
    }

    public static final int WIDTH = 276;
    public static final int HEIGHT = 460;
    public static final String TITLE = "Descriptive Data";

    protected ImageIcon thumbnail;

    protected JLabel informationLabel = null;
    protected JLabel thumbnailLabel = null;

	protected JButton closeButton;
    protected Icon closePassive;

    /**
     *  Interesting fields of info related to the data displayed in this window.
     */
    protected long objectID;
    protected long mediaID;
    protected int resolution;
    protected String institutionID;
    protected String collectionID;
    protected String vcID;
    protected Locale theLocale;
    protected CaptionListener captionListener;
    protected MediaWorkspace mediaWorkspace;

    protected long updateInstance = 0;

	protected JPanel backPanel;

	/**
	 * Panel with all informational data
	 */
	protected DataWindowTabPanel dataContentPanel;

    /**
     * Constructor for this window, created with an initial
     * <code>Thumbnail</code> object.
     *
     * @param thumb The Thumbnail objext with all the needed information.
     * @param thumbnail The thumbnail image for the visible Thumbnail
     * @param mediaWorkspace The media workspace that contains this window
     * @param parentPane The whole desktop that this window is in
     */
    public DataWindow ( Thumbnail thumb, ImageIcon thumbnail, MediaWorkspace mediaWorkspace, JDesktopPane parentPane )
    {
        // A thumbnail carries no resolution, so -1 is passed in its place; getResolution() then
        // returns -1 until a viewer update supplies one.
        this ( thumb.getObjectID(), thumb.getImageID(), -1, thumb.getInstitutionID(),
               thumb.getCollectionID(), thumb.getVCID(), thumb.getThumbnailLocale(), thumbnail, mediaWorkspace, parentPane );
    }

    /**
     * Constructor for this window, created with an initial
     * <code>MediaViewer</code> object.
     *
     * @param objectID The object ID for the MediaViewer
     * @param mediaID The media ID for the MediaViewer
     * @param viewer The MediaViewer for with all the needed information.
     * @param thumbnail The thumbnail image for the visible MediaViewer
     * @param mediaWorkspace The media workspace that contains this window
     * @param parentPane The whole desktop that this window is in
     */
    public DataWindow ( long objectID, long mediaID, MediaViewer viewer, ImageIcon thumbnail, MediaWorkspace mediaWorkspace, JDesktopPane parentPane )
    {
        this ( objectID, mediaID, viewer.getResolution(), viewer.getInstitutionID(),
               viewer.getCollectionID(), viewer.getVCID(), viewer.getMediaViewerLocale(), thumbnail, mediaWorkspace, parentPane );
    }
	
    /**
     * Constructor that takes in all the possible information in order to create an
     * correct data window.
     *
     * @param objectID The object ID for the MediaViewer
     * @param mediaID The media ID for the MediaViewer
     * @param resolution The resolution of the MediaViewer
     * @param institutionID The institution ID of the MediaViewer
     * @param collectionID The collection ID of the MediaViewer
     * @param vcID The virtual collection ID of the MediaViewer
     * @param theLocale The locale used for the displayed data
     * @param thumbnail The thumbnail image for the visible MediaViewer
     * @param mediaWorkspace The media workspace that contains this window
     * @param parentPane The whole desktop that this window is in
     */
    public DataWindow ( long objectID, long mediaID, int resolution, String institutionID, String collectionID,
                         String vcID, Locale theLocale, ImageIcon thumbnail, MediaWorkspace mediaWorkspace, JDesktopPane parentPane )
    {
        //--create a default MediaWorkspacePaletteWindow
		super ( parentPane );

		// The workspace must be stored before the caption listeners are built, because both
		// listeners and the close button's action listener read its status bar and control panel.
		this.mediaWorkspace = mediaWorkspace;
        this.theLocale = theLocale;

        // The label type chosen here must match the branch below: the resource bundle path needs a
        // LocaleAwareJLabel so that localized text can be set on it later.
        if ( InsightConstants.USE_RESOURCE_BUNDLE )
        {
            captionListener = new CaptionListener ( mediaWorkspace.getStatusBar(), new ResourceBundleString[] { new KeyString ( "T_MOVE_IMAGE_WINDOW" ) } );
            informationLabel = new LocaleAwareJLabel();
        }
        else
        {
            captionListener = new CaptionListener ( mediaWorkspace.getStatusBar(), "Move the image information window" );
            informationLabel = new JLabel();
        }

        addMouseListener( captionListener );

        // Sets the initial size before any child is placed, so that the width-based bounds in
        // doLayout() start from WIDTH.
        setBounds ( 0, 0, WIDTH, HEIGHT );

        //--then customize it
		controlGrip.addMouseListener( captionListener );
        controlGrip.setForeground( CollectionConfiguration.TEXT_COLOR );

        // The cast holds only when the bundle is in use, since controlGrip is then expected to be
        // a LocaleAwareJLabel; with the bundle off, the plain setText call is used instead.
        if ( InsightConstants.USE_RESOURCE_BUNDLE )
            ( ( LocaleAwareJLabel ) controlGrip ).setText ( new ResourceBundleString[] { new KeyString ( "T_DESCRIPTIVE_DATA" ) } );
        else
            controlGrip.setText ( TITLE );

        closePassive = UIManager.getIcon ( "InsightInternalWindow.closeIcon" );

        CaptionListener listener;
        if ( InsightConstants.USE_RESOURCE_BUNDLE )
        {
        	// The tooltip cast in this branch depends on createImageButton returning a
        	// LocaleAwareJButton.
        	closeButton = SimpleComponent.createImageButton ( closePassive, null, null, "control-info", null, null );
            closeButton.setRolloverEnabled(true);
            ( ( LocaleAwareJButton ) closeButton ).setToolTipText ( new KeyString ( "T_CLOSE_DESCRIPTIVE_WINDOW" ) );
            listener = new CaptionListener ( mediaWorkspace.getStatusBar(), new ResourceBundleString[] { new KeyString ( "T_CLOSE_DESCRIPTIVE_WINDOW" ) } );
        }
        else
        {
        	closeButton = SimpleComponent.createImageButton ( closePassive, null, null, "control-info", null, null );
            closeButton.setRolloverEnabled( true );
            closeButton.setToolTipText ( "Close descriptive data window" );
            listener = new CaptionListener ( mediaWorkspace.getStatusBar(), "Close the descriptive data window" );

        }

		closeButton.addMouseListener( listener );
		// The control panel receives the close action and tells it apart by the "control-info"
		// command set when the button was built.
		closeButton.addActionListener( mediaWorkspace.getControlPanel() );
        getContentPane().add( closeButton, null );
        //--and add on our own custom items

        informationLabel.setBorder( new MatteBorder( 0, 4, 4, 0, CollectionConfiguration.CONTROL_BACKGROUND ) );
        informationLabel.setFont( CollectionConfiguration.TITLE_FONT );
        informationLabel.setForeground( CollectionConfiguration.TEXT_COLOR );
        informationLabel.setBackground( CollectionConfiguration.CONTROL_BACKGROUND );
        informationLabel.setOpaque( true );
        informationLabel.setVerticalAlignment ( JLabel.BOTTOM );

        getContentPane ().add ( informationLabel, null );
        // Sits right of the 74-pixel thumbnail at x 0 to 74, and 74 plus 202 fills the 276-pixel
        // WIDTH.
        informationLabel.setBounds ( 74, 20, 202, 74 );

		dataContentPanel = new DataWindowTabPanel();
		getContentPane().add( dataContentPanel, null );

		// The back panel is added after the content panel, and the two overlap from y 94 down.
		// Swing paints later-added children underneath, so the tab panel stays visible on top of
		// this background.
		backPanel = new JPanel( null );
		backPanel.setOpaque( true );
		backPanel.setBackground( CollectionConfiguration.CONTROL_BACKGROUND );
		getContentPane().add( backPanel, null );

        // Runs last because the update calls doLayout(), which needs every component built above
        // to be non-null.
        updateInformation ( objectID, mediaID, resolution, institutionID, collectionID,
                            vcID, thumbnail );
    }

    public Dimension getMinimumSize ()
    {
        // The window is fixed-size in practice, since doLayout() places the lower panels from the
        // WIDTH and HEIGHT constants, not from the current size.
        return new Dimension ( WIDTH, HEIGHT);
    }

    /**
     * Used to set the thumbnail of the window.
     *
     * @param thumbnail The thumbnail icon
     */
    public void setDataThumbnail ( ImageIcon thumbnail )
    {
        this.thumbnail = thumbnail;

        // Throws if called before any media update has created thumbnailLabel, but the constructor
        // always creates it.
        thumbnailLabel.setIcon( this.thumbnail );
    }

    /**
     * Used to obtain the thumbnail of the window.
     *
     * @return The thumbnail icon
     */
    public ImageIcon getDataThumbnail ()
    {
        return thumbnail;
    }


    /**
     * Updates the information contained in the window to correspond to the provided MediaViewer.
     *
     * @param viewer The MediaViewer for with all the needed information.
     * @param thumbnail The thumbnail image for the visible MediaViewer
     */
    public void updateInformation ( MediaViewer viewer, ImageIcon thumbnail )
    {
        updateInformation ( viewer.getObjectID(), viewer.getImageID(), viewer.getResolution(),
                            viewer.getInstitutionID(), viewer.getCollectionID(), viewer.getVCID(),
                            thumbnail );
    }

    /**
     * Updates the information contained in the window to correspond to the provided Thumbnail.
     *
     * @param thumb The Thumbnail with all the needed information.
     * @param thumbnail The thumbnail image for the visible MediaViewer
     */
    public void updateInformation ( Thumbnail thumb, ImageIcon thumbnail )
    {
        updateInformation ( thumb.getObjectID(), thumb.getImageID(), -1, thumb.getInstitutionID(),
                            thumb.getCollectionID(), thumb.getVCID(), thumbnail );
    }

    /**
     * Updates the information contained in the window to correspond to the provided information.
     *
     * @param objectID The object ID for the MediaViewer
     * @param mediaID The media ID for the MediaViewer
     * @param resolution The resolution of the MediaViewer
     * @param institutionID The institution ID of the MediaViewer
     * @param collectionID The collection ID of the MediaViewer
     * @param vcID The virtual collection ID of the MediaViewer
     * @param thumbnail The thumbnail image for the visible MediaViewer
     */
    public void updateInformation ( long objectID, long mediaID, int resolution, String institutionID,
                                    String collectionID, String vcID, ImageIcon thumbnail )
    {
         // Object data is loaded before media data; updateMediaData() lays the window out again
         // once it finishes.
         updateObjectData ( objectID, institutionID, collectionID, vcID );
        updateMediaData ( mediaID, resolution, institutionID, collectionID,
                          vcID, thumbnail );
    }

	/**
	 * Loads all the object level data
	 *
	 * @param objectID The object ID of the MediaViewer
	 * @param institutionID The institution ID of the MediaViewer
	 * @param collectionID The collection ID of the MediaViewer
	 * @param vcID The virtual collection ID of the MediaViewer
	 */
	public void updateObjectData( long objectID, String institutionID, String collectionID, String vcID )
	{
		this.objectID = objectID;
		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.vcID = vcID;
		//--update our window
		doLayout();

		//--update our data panel info
		dataContentPanel.updateObjectData( objectID, this, null, theLocale );
	}

	/**
	 * Loads all the media level data
	 *
	 * @param mediaID The media ID of the MediaViewer
	 * @param resolution The resolution of the MediaViewer
	 * @param institutionID The institution ID of the MediaViewer
	 * @param collectionID The collection ID of the MediaViewer
	 * @param vcID The virtual collection ID of the MediaViewer
	 * @param thumbnail The thumbnail image for the visible MediaViewer
	 */
	public void updateMediaData ( long mediaID, int resolution, String institutionID, String collectionID, String vcID, ImageIcon thumbnail )
	{
		this.mediaID = mediaID;
        this.resolution = resolution;
		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.vcID = vcID;
        this.thumbnail = thumbnail;

        // A new label is made on every update, so the old one has to be removed first; otherwise
        // the labels would stack up in the same 74 by 74 spot.
        if ( thumbnailLabel != null )
            getContentPane().remove( thumbnailLabel );
		//--update the image window components
        thumbnailLabel = new JLabel( this.thumbnail );
        thumbnailLabel.setVerticalAlignment ( JLabel.CENTER );
        thumbnailLabel.setHorizontalAlignment ( JLabel.CENTER );
        thumbnailLabel.setBackground ( CollectionConfiguration.CONTROL_BACKGROUND );
        thumbnailLabel.setOpaque ( true );
        thumbnailLabel.setBounds ( 0, 20, 74, 74 );

		getContentPane().add( thumbnailLabel, null );

		//--update our window
		doLayout();

		//--update the layout through this method, once we're finished
		dataContentPanel.updateMediaData( mediaID, resolution, this, theLocale );
	}

	public long getObjectID ()
	{
		return objectID;
	}

	public long getMediaID ()
	{
		return mediaID;
	}

    public int getResolution ()
    {
        return resolution;
    }


    public void doLayout ()
    {
        super.doLayout();

        // The title grip spans the full width apart from a 16-pixel column on the right that holds
        // the close button.
        controlGrip.setBounds( 0, 0, getWidth() - 16, 18 );

        closeButton.setBounds( getWidth() - 16, 0, 16, 18 );

        informationLabel.setBounds ( 74, 20, 202, 74 );

        if ( thumbnailLabel != null )
            thumbnailLabel.setBounds ( 0, 20, 74, 74 );

        // Everything from y 94 down is the data area: for example 460 - 94 gives 366 pixels. The
        // content panel is inset 5 pixels on the left, right and bottom, so its height is 460 -
        // 99.
        backPanel.setBounds ( 0, 94, WIDTH, HEIGHT - 94 );

		dataContentPanel.setBounds ( 5, 94, WIDTH - 10, HEIGHT - 99 );

		dataContentPanel.doLayout();
    }


	/**
	 * @return The current institution ID
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}
	/**
	 * @return The current collection ID
	 */
	public String getCollectionID()
	{
		return collectionID;
	}
	/**
	 * @return The current virtual collection ID
	 */
	public String getVCID()
	{
		// A null virtual collection ID is replaced with "NA" and kept, so later calls and the key
		// built by toKeyString() see the same value.
		if ( vcID == null )
			vcID = "NA";

		return vcID;
	}

    /**
     * Generates a key string for the CollectionKey interface
     *
     * @return A unique key string to identify this view
     */
    public String toKeyString()
    {
        // The key is built from this window's CollectionKey getters, so it changes whenever an
        // update changes the IDs.
        return CollectionKeyWrapper.toKeyString( this );
    }

    /**
     * A convenience routine to get a button with 3 images associated with one button,
     * like you see in web pages today.
     * @param defaultIcon the image to use as the basic (default icon) for this button
     * @param rolloverIcon the image to use when the mouse moves over this button, indicating
     *    that it can be pushed.
     * @param pressedIcon the image to use when the user pushes the button.
     * All the above icons must be the same size.
     * @param actionCommand the command to use when an action event is generated for this button.
     */
    protected JButton createImageButton(ImageIcon defaultIcon,
                                            ImageIcon rolloverIcon,
                                            ImageIcon pressedIcon,
                                            String actionCommand) {
        JButton retBut = new JButton(defaultIcon);
        retBut.setRolloverIcon(rolloverIcon);
        retBut.setPressedIcon(pressedIcon);
        retBut.setFocusPainted(false);
        retBut.setContentAreaFilled(false);
        retBut.setActionCommand(actionCommand);
        retBut.setMargin(new Insets(0, 0, 0, 0));
        retBut.setBorderPainted(false);
        retBut.setBorder(null);
        return retBut;
    }

    /**
     * A convenience routine to get a button with 3 images associated with one button,
     * like you see in web pages today.
     * @param defaultIcon the image to use as the basic (default icon) for this button
     * @param rolloverIcon the image to use when the mouse moves over this button, indicating
     *    that it can be pushed. Can be null.
     * @param pressedIcon the image to use when the user pushes the button.
     * All the above icons must be the same size.
     * @param actionCommand the command to use when an action event is generated for this button.
     */
    protected JButton createLocaleAwareImageButton(Icon defaultIcon,
                                            Icon rolloverIcon,
                                            Icon pressedIcon,
                                            String actionCommand) {
        JButton retBut = new LocaleAwareJButton(defaultIcon);
        // Null icons are skipped here, unlike in createImageButton, which always passes its icons
        // straight to the button.
        if (rolloverIcon != null)
            retBut.setRolloverIcon(rolloverIcon);
        if ( pressedIcon != null )
            retBut.setPressedIcon(pressedIcon);
        retBut.setFocusPainted(false);
        retBut.setContentAreaFilled(false);
        retBut.setActionCommand(actionCommand);
        retBut.setMargin(new Insets(0, 0, 0, 0));
        retBut.setBorderPainted(false);
        retBut.setBorder(null);
        return retBut;
    }
}
