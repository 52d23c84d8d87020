package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.InsightSettings;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.RolloverRadioButton;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.datawindow.MultilineLabel;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.MediaViewerToolListener;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.client.presentation.PresentationWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.WebLinkData;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class represents an instance of an MediaWorkspace InternalWindow that allows the user to edit Insight links. The
 * actual links (objects of the Link class) are created and edited in this class, but then they are handed off to the
 * MediaWorkspace to drive and do most of the direct interaction with the user on the actual images.
 */

public class LinkEditorWindow extends MediaWorkspacePaletteWindow
        implements ActionListener, ItemListener, DocumentListener, KeyListener, MediaViewerToolListener {

    /**
     * An action command indicating that the one of the New Link buttons was pressed. The number after this string in
     * the action command indicates what type of link is being created (1 annotation, 2 image, 3 web).
     */
    public static final String NEW_LINK_COMMAND = "new-link-";

    /** An action command indicating that the close window button was pressed. */
    public static final String CLOSE_COMMAND = "close-window";

    /** An action command indicating that the save button was pressed. */
    public static final String SAVE_COMMAND = "save-link";

    /** An action command indicating that the delete button was pressed. */
    public static final String DELETE_COMMAND = "delete-link";

    /** An action command indicating that the cancel button was pressed. */
    public static final String CANCEL_COMMAND = "cancel-link";

    /** An action command indicating that the set point button was pressed. */
    public static final String SET_POINT_COMMAND = "set-link-point";

    /** An action command indicating that the set rectangle button was pressed. */
    public static final String SET_RECT_COMMAND = "set-link-rect";

    /** An action command indicating that the display mode icon radio button was selected. */
    public static final String SET_DISPLAY_MODE_ICON = "set-display-mode-icon";

    /**
     * An action command indicating that the display mode immediate (text window immediately shown) radio button was
     * selected.
     */
    public static final String SET_DISPLAY_MODE_IMMEDIATE = "set-display-mode-immediate";

    /** An action command indicating that the select second image button was pressed. */
    public static final String SELECT_IMAGE_COMMAND = "select-second-image";

    /** An action command indicating that the web browser button was pressed. */
    public static final String WEB_BROWSER_COMMAND = "browser-window";

    /** An action command indicating that button for editing link author fields was pressed. */
    public static final String SHOW_LINK_INFO_COMMAND = "show-link-info";

    /** The width of this window. */
    public static final int LINK_EDITOR_WIDTH = 285;

    /** A standard panel spacing value, used to adjust space around panels. */
    public static final int PANEL_SPACING = 2;

    /** A standard spacing value, used to adjust space on panels. */
    public static final int SPACING = 5;

    /** The height of the author fields window, not including the spacing between it and the link info bar. */
    public static final int AUTHOR_FIELDS_HEIGHT = 189;

    /** Strings that will be shown in the font drop-down box. */
    public static final String[] FONT_NAMES = { "Dialog", "Monospaced", "SansSerif", "Serif" };

    /** Integer values that will be shown in the font-size drop-down box. */
    public static final Integer[] FONT_SIZES = { new Integer(8), new Integer(9), new Integer(10),
            new Integer(11), new Integer(12), new Integer(13), new Integer(14), new Integer(15) };

    /** ColorNameTuples that provides drop-down box entries to specify a link's color. */
    public static ColorNameTuple[] COLORS = { new ColorNameTuple("Blue", new Color(5, 145, 252)),
            new ColorNameTuple("Orange", CollectionConfiguration.HIGHLIGHT_COLOR),
            new ColorNameTuple("Yellow", new Color(255, 244, 0)),
            new ColorNameTuple("Lime Green", new Color(125, 198, 34)),
            new ColorNameTuple("Red", new Color(254, 0, 1)),
            new ColorNameTuple("Turquoise", new Color(1, 255, 255)),
            new ColorNameTuple("Magenta", new Color(255, 0, 254)),
            new ColorNameTuple("Light Blue", new Color(159, 207, 243)),
            new ColorNameTuple("Mauve", new Color(149, 150, 198)),
            new ColorNameTuple("Tan", new Color(201, 164, 111)),
            new ColorNameTuple("Olive", new Color(168, 165, 2))};

    /* The color to represent disabled components in this class. */
    public static final Color DISABLED_COLOR = new Color(138, 138, 138);

    /**
     * This method is for debugging output.
     * @param s the String to be output
     */
    public static void debugOut(String s) {
        // The default debug level is 2.
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * This method is for debugging output.
     * @param s the String to be output
     * @param debugLevel the level at which to output the String
     */
    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("LinkEditorWindow: " + s, debugLevel);
    }

    /** Returns the matching available font size if there is one, otherwise the given size itself. */
    public static int getNearestFontSize(int size) {
        // Only an exact match in FONT_SIZES is returned. Any other size comes back unchanged, for
        // example 16 returns 16.
        for (int ix = 0; ix < FONT_SIZES.length; ix++) {
            if (FONT_SIZES[ix].intValue() == size) {
                return FONT_SIZES[ix].intValue();
            }
        }

        return size;
    }

    //
    //*************************************************************************
    // Member Variables ---------------------------------
    //*************************************************************************
    //

    /** The media workspace that is using this link editor window. */
    protected MediaWorkspace mediaWorkspace;

    /** The image viewer that is loaded in the workspace work area. */
    protected ImageViewer imageViewer;

    /** The status bar that will display text when the user places the mouse over certain work window components. */
    protected StatusBar statusBar;

    /** A button that will close editor window when pressed. */
    protected JButton closeButton;

    /** A button that can create a new Annotation link when pressed. */
    protected JButton newAnnotation;

    /** A button that can create a new Image link when pressed. */
    protected JButton newImage;

    /** A button that can create a new Web link when pressed. */
    protected JButton newWeb;

    /** A panel on which all the command buttons will reside. These buttons will allow the user to create new links. */
    protected JPanel commandPanel;

    /** The panel that contains the command sub panel, for when a new link is being created or editted. */
    protected JPanel commandSubPanel;

    /** The instruction bar at the bottom of this editor window. */
    protected JPanel instructionBar;

    /** The instructions to the user about how to use this window. */
    protected JLabel instruction;

    /** The panel showing the link info bar with the show link info button and the buttons that are near it. */
    protected JPanel linkInfoBar;

    /** A label describing the linkInfoBar. */
    protected JLabel linkInfoLabel;

    /** A "find" label; it is created and positioned but not added to the link info bar. */
    protected JLabel findButton;

    /** The button that toggles the showing of the LinkAuthorFieldsWindow. */
    protected JButton showLinkInfoButton;

    /** An object containing all authorship fields of the creator of this link: which group they belong to, etc. */
    protected LinkAuthorFieldsWindow authorFieldsWindow;

    //
    // state variables
    //

    /** Whether the link info bar is currently shown. */
    protected boolean linkInfoBarShown = false;

    /** Whether the window showing the editable fields about the link author is currently shown. */
    protected boolean authorFieldsWindowShown = false;

    /** Whether no link has been created or edited in this window yet. */
    protected boolean isInitialLink = true;

    /** Whether all the required authorship fields have been set yet. */
    protected boolean areRequiredAuthorFieldsSet = false;

    /**
     * Whether the first phase of data entry for a new link has been done: web address, image link media selected, and
     * an annotation has been given some text.
     */
    protected boolean phase1LinkDataReceived = false;

    /** A label for the set link controls. */
    protected JLabel setLinkLabel;

    /** The button to put the anchor point of the link on the image. */
    protected JButton setPointButton;

    /** The button to save a newly drawn link or an edited link. */
    protected JButton saveButton;

    /** The button to delete a link from the database. */
    protected JButton deleteButton;

    /** The button to cancel editing of the link. */
    protected JButton cancelButton;

    /** A label above the font names drop down menu. */
    protected JLabel selectFontLabel;

    /** A label above the font colors drop down menu. */
    protected JLabel selectColorLabel;

    /** A label above the font sizes drop down menu. */
    protected JLabel selectSizeLabel;

    /** The label by the icon/immediate radio buttons. */
    protected JLabel displayModeLabel;

    /** A menu providing a list of fonts for annotation links. */
    protected JComboBox fontMenu;

    /** A menu providing a list of colors for links to be drawn in. */
    protected JComboBox colorMenu;

    /** A menu providing a list of font sizes for annotation links. */
    protected JComboBox sizeMenu;

    /** A label above the select image button. */
    protected JLabel selectImgLabel;

    /** The button that begins a search for the second image that is to be linked to the first one. */
    protected JButton selectImgButton;

    /** The label that shows the thumbnail of the second linked image. */
    protected JLabel linkedImgThumbLabel;

    /** A label above the web address input field. */
    protected JLabel urlEntryLabel;

    /** The text field for entering in a web address of Web Links. */
    protected JTextField urlEntryField;

    /** The button that pops up the web browser in order to find web pages for the Web Link web address. */
    protected JButton browseButton;

    /** The link that is currently being worked with in the editor window. */
    protected Link theLink = null;

    /** Whether the link to be edited is a new link or not. */
    protected boolean newLink = false;

    /** Whether we are currently waiting for the user to set the anchor point for the link. */
    protected boolean settingPoint = false;

    /** Whether we are currently waiting for the user to select the linked media (for Image Links). */
    protected boolean selectingLinkedMedia = false;

    /**
     * The initial rectangle where the link was drawn. Will be null if this is a new link, but will be sent if this is
     * an existing link.
     */
    protected Rectangle initialRegion = null;

    /** The save window that is shown when the save button is pressed. */
    protected LinkSaveWindow saveWindow = null;

    /** Whether the save window is currently shown. */
    protected boolean saveWindowShown = false;

    /** The starting height of this window when it is first opened. */
    protected int startingWindowHeight;

    /**
     * A panel that covers the activatable components in the work area while a message is visible to the user that must
     * be acknowledged.
     */
    protected JPanel protectiveCover = null;

    /** The window shown with special error messages to the user. */
    protected JPanel messageWindow = null;

    /** Special error message box. */
    protected JTextArea messageBox = null;

    /** The OK button in the specail error message window. */
    protected JButton okButton = null;

    /** The InsightResourceBundle that contains the packaged i18n resources. */
    protected InsightResourceBundle irb = null;


    //
    //************************************************************
    // Methods ---------------------------------
    //************************************************************
    //


    /**
     * Create an instance of this class.
     * @param workspace the MediaWorkspace that is using this link editor window
     * @param iv the image viewer containing the image on which links are being edited.
     */
    public LinkEditorWindow(MediaWorkspace workspace, ImageViewer iv) {

        super(workspace.getDesktop());

        irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
        mediaWorkspace = workspace;
        statusBar = mediaWorkspace.getStatusBar();
        imageViewer = iv;
        CaptionListener cl;

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            setLinkLabel = createLabel(new ResourceBundleString[] {
                new KeyString("T_SET_LINK") });
            selectFontLabel = createLabel(new ResourceBundleString[] {
                new KeyString("T_SELECT_FONT") });
            selectColorLabel = createLabel(new ResourceBundleString[] {
                new KeyString("T_SELECT_COLOR") });
            selectSizeLabel = createLabel(new ResourceBundleString[] {
                new KeyString("T_SELECT_SIZE") });
            displayModeLabel = createLabel(new ResourceBundleString[] {
                new KeyString("T_DISPLAY_MODE") });
            urlEntryLabel = createLabel(new ResourceBundleString[] {
                new KeyString("T_ENTER_WEB_ADDRESS_COLON") });
            selectImgLabel = createLabel(new ResourceBundleString[] {
                new KeyString("T_THE_LINKED_MEDIA") });

            // This local irb hides the field of the same name. Both are taken from the same bundle
            // manager.
            InsightResourceBundle irb =
                    InsightResourceBundleManager.getInstance().getInsightResourceBundle();

            // This replaces the shared static COLORS table with one built from localized names,
            // for every instance, each time a window is built. It must run before
            // createComponents(), because colorMenu is filled from COLORS there. The colors and
            // their order match the default table, so indexes into COLORS (0 annotation, 1 image,
            // 2 web) still give the same colors.
            COLORS = new ColorNameTuple[] {
                new ColorNameTuple(irb.get("T_BLUE"),new Color(5, 145, 252)),
                new ColorNameTuple(irb.get("T_ORANGE"),CollectionConfiguration.HIGHLIGHT_COLOR),
                new ColorNameTuple(irb.get("T_YELLOW"),new Color(255, 244, 0)),
                new ColorNameTuple(irb.get("T_LIME_GREEN"),new Color(125, 198, 34)),
                new ColorNameTuple(irb.get("T_RED"),new Color(254, 0, 1)),
                new ColorNameTuple(irb.get("T_TURQUOISE"),new Color(1, 255, 255)),
                new ColorNameTuple(irb.get("T_MAGENTA"),new Color(255, 0, 254)),
                new ColorNameTuple(irb.get("T_LIGHT_BLUE"),new Color(159, 207, 243)),
                new ColorNameTuple(irb.get("T_MAUVE"),new Color(149, 150, 198)),
                new ColorNameTuple(irb.get("T_TAN"),new Color(201, 164, 111)),
                new ColorNameTuple(irb.get("T_OLIVE"),new Color(168, 165, 2)) };
        }
        else {
            setLinkLabel = createLabel("Set link:");
            selectFontLabel = createLabel("Select font:");
            selectColorLabel = createLabel("Select color:");
            selectSizeLabel = createLabel("Select size:");
            displayModeLabel = createLabel("Display mode:");
            urlEntryLabel = createLabel("Enter the web address:");
            selectImgLabel = createLabel("The linked media:");
        }

        //
        // tell the image viewer who the link-editor is
        //

        imageViewer.setLinkEditorWindow(this);

        //
        // setup and place components that appear on the control grip
        //

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            cl = new CaptionListener(statusBar,
                new ResourceBundleString[] { new KeyString(
                    "T_MOVE_LINK_WINDOW") });
        }
        else {
            cl = new CaptionListener(statusBar, "Move the link editor window.");
        }

        controlGrip.setText("");
        controlGrip.addMouseListener(cl);

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            closeButton = SimpleComponent.createImageButton(
                    UIManager.getIcon("InsightInternalWindow.closeIcon"),
                    null, null, CLOSE_COMMAND, null, this);

            ((LocaleAwareJButton)closeButton).setToolTipText(
                    new KeyString("T_CLOSE_LINKING_EDITOR_WINDOW"));

            cl = new CaptionListener(statusBar,
                new ResourceBundleString[] { new KeyString(
                    "T_CLOSE_THE_LINKING_EDITOR_WINDOW") });

            closeButton.addMouseListener(cl);
        }
        else {
            closeButton = SimpleComponent.createImageButton(
                    UIManager.getIcon("InsightInternalWindow.closeIcon"),
                    null, null, CLOSE_COMMAND, null, this);

            closeButton.setToolTipText("Close linking editor window");
            cl = new CaptionListener(statusBar, "Close the linking editor window.");
            closeButton.addMouseListener(cl);

        }

        getContentPane().add(closeButton,0);

        // The panels must exist and be sized before the starting height is computed from their
        // heights just below.
        createComponents();

        // control grip height plus the panels and the spacing between them
        startingWindowHeight =
                18 + PANEL_SPACING + commandPanel.getHeight() + PANEL_SPACING + commandSubPanel.getHeight() +
                PANEL_SPACING + instructionBar.getHeight();

        setSize(LINK_EDITOR_WIDTH, startingWindowHeight);

        //
        // show the authorship information fields: do this after setSize()
        //

        showAuthorFields(true);

        //
        // default the image viewer for linking
        //

        imageViewer.beginLinkElection();

    } // End constructor


    public MediaWorkspace getMediaWorkspace() {
        return mediaWorkspace;

    } // End getMediaWorkspace()


    /**
     * Layout the window when it has been resized.
     */
    public void doLayout() {

        //
        // layout the control grip, close button, new link command buttons, and the
        // instructions at the bottom
        //

        // control grip
        controlGrip.setBounds(0, 0, getWidth(), 18);

        // close button at the right end of the control grip
        closeButton.setLocation(
            controlGrip.getWidth()-controlGrip.getInsets().right-closeButton.getWidth(),
            (controlGrip.getHeight()-closeButton.getHeight())/2);

        // new link command buttons
        commandPanel.setLocation(0, controlGrip.getHeight()+PANEL_SPACING);

        // command sub panel, where editable link controls are displayed
        commandSubPanel.setLocation(0, commandPanel.getY()+commandPanel.getHeight()+PANEL_SPACING);

        // instruction bar at bottom of window
        instructionBar.setLocation(0, commandSubPanel.getY()+commandSubPanel.getHeight()+PANEL_SPACING);

    } // End doLayout()


    /**
     * Set whether all of the required authorship fields have been set or not, and update whether the link may be
     * saved.
     * @param specified whether such fields have been set or not
     */
    public void setRequiredAuthorFieldsSet(boolean specified) {
        areRequiredAuthorFieldsSet = specified;
        determineLinkReadyToSave();

    } // End setRequiredAuthorFieldsSet()


    /**
     * Sets the image viewer whose links are edited. A link being worked on in the previous viewer is removed (if new)
     * or rolled back, and the window is reset.
     * @param newImageViewer the image viewer that is being opened
     */
    public void setImageViewer(ImageViewer newImageViewer) {

        try {

            // While the user is choosing the media for an image link, clicking another viewer is
            // the selection itself, so the viewer switch is ignored in that state. A null viewer
            // is also ignored.
            if (!selectingLinkedMedia && (newImageViewer != null)) {

                if (imageViewer == null) {
                    imageViewer = newImageViewer;
                    resetLinkEditorWindow();
                }
                else if (!newImageViewer.equals(imageViewer)) {

                    // detach from the old viewer
                    imageViewer.setLinkEditorWindow(null);

                    // remove the listener from the old viewer
                    imageViewer.removeMediaViewerToolListener(this);

                    // A link in progress on the old viewer must not be left behind there. A new
                    // link is removed outright. An existing link is rolled back to its state
                    // before editing and taken out of edit mode.
                    if (theLink != null) {
                        if (newLink) {
                            imageViewer.removeLink(theLink);
                        }
                        else {
                            theLink.rollback();
                            theLink.setEditMode(false);
                        }
                    }

                    imageViewer = newImageViewer;
                    resetLinkEditorWindow();
                }
            }
        }
        catch (Exception exc) {
            debugOut("Exception in setImageViewer(): " + exc);
        }

    } // End setImageViewer()


    /**
     * Resets the link editor window so a new link may be created or an existing one may be edited.
     */
    public void resetLinkEditorWindow() {

        // All in-progress modes are cleared, so a later click on media is not read as an anchor
        // point or as a media selection.
        settingPoint = false;
        selectingLinkedMedia = false;
        phase1LinkDataReceived = false;
        // This also ends any media viewer election still open from a select-media request.
        mediaWorkspace.endMediaViewerElection(this);

        if (theLink != null) {
            // Only annotation links (type 1) had this window added as a document listener. It is
            // removed so that edits to that link no longer change this window's state.
            if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
                ((AnnotationLink)theLink).removeDocumentListener(this);
            }
        }

        // set imageViewer back up after a link was just created!
        imageViewer.setLinkEditorWindow(this);

        // All type-specific controls are removed from the sub panel, leaving it empty until a new
        // link is created or one is selected.
        commandSubPanel.removeAll();

        newAnnotation.setEnabled(true);
        newImage.setEnabled(true);
        newWeb.setEnabled(true);

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                    "T_CLICK_LINK_SELECT_LINK") });
            ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
        }
        else {
            instruction.setText("Create a new link or select a link to edit.");
        }
        commandSubPanel.repaint();

        // The save window is taken down and the author fields are enabled again.
        showSaveWindow(false);

        authorFieldsWindow.resetAuthorshipInfo();
        // This puts the viewer back into link election, so that a click on an existing link opens
        // it for editing.
        imageViewer.beginLinkElection();

    } // End resetLinkEditorWindow()


    /**
     * Create a new link object of the requested link type, prepare the editor with the appropriate command buttons.
     * @param linkType the type of link to create
     */
    public void createNewLink(int linkType) {

        // Link election stops so that clicks on existing links do not interrupt the creation of
        // the new link.
        imageViewer.endLinkElection();

        //
        // create the appropriate type of link
        //

        if (linkType == Link.ANNOTATION_LINK) {

            if (InsightConstants.USE_RESOURCE_BUNDLE) {
                ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                        "T_SET_ANCHOR_POSITION") });
                ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
            }
            else {
                instruction.setText("Set the link anchor position. Click 'point' button.");
            }

            // A new annotation starts with the first color, the first font name and FONT_SIZES[4],
            // which is 12 point bold. The region stays null until the anchor point is set.
            AnnotationLinkData linkData = new AnnotationLinkData(imageViewer, imageViewer.getObjectID(),
                    imageViewer.getImageID(), null,
                    COLORS[0].color, "",
                    new Font(FONT_NAMES[0], Font.BOLD, FONT_SIZES[4].intValue()));

            // Sizes are stored in virtual units, relative to the desktop size at creation time,
            // rather than in pixels. The text window is 150 by 110 desktop pixels, offset 150
            // across and -165 down from the anchor.
            Dimension desktopSize = mediaWorkspace.getDesktop().getSize();
            linkData.setTextWndSize(new Dimension(Link.translateToVirtual(150, desktopSize.width),
                                                  Link.translateToVirtual(110, desktopSize.height)));
            linkData.setTextWndDistance(new Dimension(Link.translateToVirtual(150, desktopSize.width),
                                                      Link.translateToVirtual(-165, desktopSize.height)));

            theLink = new AnnotationLink(linkData, imageViewer, mediaWorkspace, true);
            ((AnnotationLink)theLink).addDocumentListener(this);
            newLink = true;
        }
        else if (linkType == Link.IMAGE_LINK) {

            if (InsightConstants.USE_RESOURCE_BUNDLE) {
                ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                        "T_SET_ANCHOR_POSITION") });
                ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
            }
            else {
                instruction.setText("Set the link anchor position. Click 'point' button.");
            }

            ImageLinkData linkData = new ImageLinkData(imageViewer,
                imageViewer.getObjectID(), imageViewer.getImageID());
            linkData.setColor(COLORS[1].color);

            theLink = new ImageLink(linkData, imageViewer, mediaWorkspace, true);
            newLink = true;
            // The image link cannot pick its target media until an anchor exists.
            // mousePressedOnMedia() enables the button again once the point is set.
            selectImgButton.setEnabled(false); // enabled when the anchor point is set
        }
        else if (linkType == Link.WEB_LINK) {

            if (InsightConstants.USE_RESOURCE_BUNDLE) {
                ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                        "T_SET_ANCHOR_POSITION") });
                ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
            }
            else {
                instruction.setText("Set the link anchor position. Click 'point' button.");
            }

            WebLinkData linkData =
                    new WebLinkData(imageViewer, imageViewer.getObjectID(), imageViewer.getImageID(), "");
            linkData.setColor(COLORS[2].color);

            theLink = new WebLink(linkData, imageViewer, mediaWorkspace, true);
            newLink = true;
            // The address is entered only after the anchor is placed. mousePressedOnMedia()
            // enables the field and gives it focus.
            urlEntryField.setEnabled(false); // enabled when the anchor point is set
        }

        //
        // prepare for creation/editing of this new link by changing the current sub command window
        //

        if (newLink) {

            // Save stays disabled until determineLinkReadyToSave() finds both the link data and
            // the required author fields present.
            saveButton.setEnabled(false); // enabled once the link is ready to save

            activateCommandSubWindow(linkType);

            // Only the first link in this window resets the authorship info. Later links keep what
            // the user typed before, and only the type, username and date are updated.
            if (isInitialLink) {

                //
                // initialize the author fields
                //

                authorFieldsWindow.resetAuthorshipInfo();
                authorFieldsWindow.setLinkType(linkType);
                authorFieldsWindow.setUsername(InsightConstants.main.getInsightUsername());
                authorFieldsWindow.setDateFieldToCurrentTime();
            }
            else {
                authorFieldsWindow.setLinkType(linkType);
                authorFieldsWindow.setUsername(InsightConstants.main.getInsightUsername());
                authorFieldsWindow.setDateFieldToCurrentTime();
            }

            // From here on, the author fields keep their values between links.
            isInitialLink = false;
            phase1LinkDataReceived = false; // a new link has not had any data entered for it yet
        }

    } // End createNewLink()


    /**
     * When the selection of a link is done by media workspace, this method will be called by the image viewer to get the
     * link editor window to edit that link.
     * @param selectedLink The newly selected link.
     */
    public void editLinkSelected(Link selectedLink) {

        // Any earlier "not authorized" message is cleared before a new selection is handled.
        showMessage(null); // clear any message just in case it is still shown...

        // Links the user may not edit are left untouched. Only a message is shown, and the window
        // keeps its current state.
        if (canEditLink(selectedLink)) {

            theLink = selectedLink;

            if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
                ((AnnotationLink)theLink).addDocumentListener(this);
            }

            // The region at the start of editing is remembered, so that a save after a move, or a
            // delete, can address the stored copy.
            initialRegion = theLink.getLinkData().getRegion();

            imageViewer.endLinkElection();

            newLink = false;
            // An earlier new link may have left these disabled while it waited for its anchor point.
            selectImgButton.setEnabled(true);
            urlEntryField.setEnabled(true);
            activateCommandSubWindow(theLink.getLinkType());

            theLink.setEditMode(true);

            // Web links are not activated when selected. Annotation and image links are.
            if (theLink.getLinkType() != Link.WEB_LINK)
                theLink.activate();

            if (InsightConstants.USE_RESOURCE_BUNDLE) {
                authorFieldsWindow.setAuthorshipInfo(theLink.getLinkData().getAuthorshipInfo(),
                        theLink.getLinkType(), theLink.getLinkData().getSaveLocation(),
                        getLocationResourceBundleString());
            }
            else {
                authorFieldsWindow.setAuthorshipInfo(theLink.getLinkData().getAuthorshipInfo(),
                        theLink.getLinkType(), theLink.getLinkData().getSaveLocation(), getLocationString());
            }

            if (InsightConstants.USE_RESOURCE_BUNDLE) {
                ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                        "T_EDIT_THE_LINK") });
                ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
            }
            else {
                instruction.setText("Edit the link.");
            }

            isInitialLink = false;
            // An existing link already has its text, media or address, so only the author fields
            // can still block saving.
            phase1LinkDataReceived = true; // an existing link already has its data
            // false means the user is not prompted to save an unchanged link. The save button is
            // still enabled if the author fields are complete.
            determineLinkReadyToSave(false);
        }
        else {
            // This English text is used only when resource bundles are off.
            String message = "Sorry, you are not authorized to edit " +
                    "this link. Please select another.";

            if (InsightConstants.USE_RESOURCE_BUNDLE) {
                message = InsightResourceBundleManager.constructFinalString(
                    new KeyString("T_LINK_EDIT_UNAUTHORIZED"));
            }

            showMessage(message);
        }

    } // End editLinkSelected()


    /**
     * Install the command subwindow for the given type of link.
     * @param linkType type of link to install command subwindow for
     */
    public void activateCommandSubWindow(int linkType) {

        // The sub panel is rebuilt from scratch for each link type. The same component objects are
        // moved between layouts.
        commandSubPanel.removeAll();

        if (linkType == Link.ANNOTATION_LINK) {

            int leftInset = SPACING * 2;
            int topInset = SPACING * 2;

            // add labels
            commandSubPanel.add(setLinkLabel);
            commandSubPanel.add(setPointButton);

            // add font controls
            commandSubPanel.add(selectFontLabel);
            commandSubPanel.add(selectColorLabel);
            commandSubPanel.add(selectSizeLabel);
            commandSubPanel.add(fontMenu);
            commandSubPanel.add(colorMenu);
            commandSubPanel.add(sizeMenu);

            // add save, delete, cancel buttons
            commandSubPanel.add(saveButton);
            commandSubPanel.add(deleteButton);
            commandSubPanel.add(cancelButton);

            //
            // layout all the components
            //

            // column x positions
            int column1 = leftInset; // first column
            // The columns follow the 85 pixel save and delete buttons: column1 = 10, column2 =
            // 10+85+5 = 100, column3 = 100+85+5 = 190.
            int column2 = column1 + saveButton.getWidth() + SPACING; // second column
            int column3 = column2 + deleteButton.getWidth() + SPACING; // third column

            // row 1: line defining controls
            setLinkLabel.setLocation(column1, topInset);
            setPointButton.setLocation(column2, topInset);

            // row 2: font, color, and size titles
            selectFontLabel.setLocation(column1, setLinkLabel.getY() + setLinkLabel.getHeight() + SPACING*2);
            fontMenu.setLocation(selectFontLabel.getX(), selectFontLabel.getY() + selectFontLabel.getHeight() + SPACING);
            selectSizeLabel.setLocation(column2, selectFontLabel.getY());
            sizeMenu.setLocation(selectSizeLabel.getX(), selectSizeLabel.getY() + selectSizeLabel.getHeight() + SPACING);
            selectColorLabel.setLocation(column3, selectSizeLabel.getY());
            colorMenu.setLocation(selectColorLabel.getX(), selectColorLabel.getY() + selectColorLabel.getHeight() + SPACING);

            // row 3: save, delete, cancel buttons
            saveButton.setLocation(column1, commandSubPanel.getHeight() -
                                            (saveButton.getHeight() + SPACING + 3));
            deleteButton.setLocation(column2, saveButton.getY());
            cancelButton.setLocation(column3, saveButton.getY());

            //
            // set the values for these menus and settings to those that were set for this link before
            //

            AnnotationLinkData linkData = (AnnotationLinkData)theLink.getLinkData();
            Font font = linkData.getFont();

            // If the link's font, size or color is not in the menu lists, the first entry is
            // selected. The link itself is not changed.
            fontMenu.setSelectedIndex(0);
            for (int i = 0; i < FONT_NAMES.length; i++) {
                if (FONT_NAMES[i].equals(font.getName())) {
                    // Setting the index fires itemStateChanged(), which applies the same value
                    // back to the link.
                    fontMenu.setSelectedIndex(i);
                    break;
                }
            }

            sizeMenu.setSelectedIndex(0);
            for (int i = 0; i < FONT_SIZES.length; i++) {
                if (FONT_SIZES[i].intValue() == font.getSize()) {
                    sizeMenu.setSelectedIndex(i);
                    break;
                }
            }

            Color color = linkData.getColor();
            colorMenu.setSelectedIndex(0);
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i].color.equals(color)) {
                    colorMenu.setSelectedIndex(i);
                    break;
                }
            }

            fontMenu.doLayout();
            sizeMenu.doLayout();
            colorMenu.doLayout();

        }
        else if (linkType == Link.IMAGE_LINK) {

            commandSubPanel.add(setLinkLabel);
            commandSubPanel.add(setPointButton);
            commandSubPanel.add(selectImgLabel);
            commandSubPanel.add(selectImgButton);
            commandSubPanel.add(linkedImgThumbLabel);
            commandSubPanel.add(selectColorLabel);
            commandSubPanel.add(colorMenu);
            commandSubPanel.add(saveButton);
            commandSubPanel.add(deleteButton);
            commandSubPanel.add(cancelButton);

            //
            // layout all the components
            //

            // row 1
            int leftInset = SPACING * 2;
            int topInset = SPACING;

            setLinkLabel.setLocation(leftInset, topInset);
            selectImgLabel.setLocation(leftInset, setLinkLabel.getY() + setLinkLabel.getHeight() + SPACING); // under set link label

            // row 2
            linkedImgThumbLabel.setLocation(leftInset + 12, selectImgLabel.getY() + selectImgLabel.getHeight() + SPACING); // under select
            // A link without a linked media object yet keeps whatever icon the label already
            // shows.
            if (((ImageLink)theLink).getThumbnailImage() != null) {
                linkedImgThumbLabel.setIcon(((ImageLink)theLink).getThumbnailImage());
            }
            // The point button sits to the right of the 65 pixel thumbnail, level with the first
            // row.
            setPointButton.setLocation(linkedImgThumbLabel.getX() + linkedImgThumbLabel.getWidth() + SPACING, topInset); // right of linked image label
            selectImgButton.setLocation(setPointButton.getX(), linkedImgThumbLabel.getY() +
                                (linkedImgThumbLabel.getHeight()-selectImgButton.getHeight())/2); // under point button

            // row 3
            saveButton.setLocation(leftInset, commandSubPanel.getHeight() -
                                   (saveButton.getHeight() + SPACING + 3)); // along the bottom line
            deleteButton.setLocation(saveButton.getX() + saveButton.getWidth() + SPACING, saveButton.getY());
            cancelButton.setLocation(deleteButton.getX() + deleteButton.getWidth() + SPACING, saveButton.getY());

            // under select image label
            selectColorLabel.setLocation(cancelButton.getX(), selectImgLabel.getY());
            colorMenu.setLocation(selectColorLabel.getX(), selectColorLabel.getY() + selectColorLabel.getHeight() + SPACING);

            //
            // set the values for the color menu to what they were for this link before
            //

            Color color = theLink.getLinkData().getColor();
            colorMenu.setSelectedIndex(0);
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i].color.equals(color)) {
                    colorMenu.setSelectedIndex(i);
                    break;
                }
            }

            colorMenu.doLayout();

        }
        else if (linkType == Link.WEB_LINK) {

            commandSubPanel.add(setLinkLabel);
            commandSubPanel.add(setPointButton);
            commandSubPanel.add(selectColorLabel);
            commandSubPanel.add(colorMenu);
            commandSubPanel.add(urlEntryLabel);
            commandSubPanel.add(urlEntryField);
            commandSubPanel.add(browseButton);
            commandSubPanel.add(saveButton);
            commandSubPanel.add(deleteButton);
            commandSubPanel.add(cancelButton);

            //
            // layout all the components
            //

            int leftInset = SPACING * 2;
            int topInset = SPACING * 2;

            // row 1, from top
            setLinkLabel.setLocation(leftInset, topInset);
            // The point button column is measured from the wider of the two labels, so it lines up
            // whether or not the display mode label is longer.
            setPointButton.setLocation(setLinkLabel.getX() +
                    Math.max(setLinkLabel.getWidth(), displayModeLabel.getWidth()) + SPACING, topInset);

            // row 2
            selectColorLabel.setLocation(leftInset, setLinkLabel.getY()+setLinkLabel.getHeight()+SPACING*2); // under set link label
            colorMenu.setLocation(setPointButton.getX(), selectColorLabel.getY()); // under point button

            // row 3
            urlEntryLabel.setLocation(leftInset, selectColorLabel.getY()+selectColorLabel.getHeight()+SPACING*2); // under color label

            // row 4
            urlEntryField.setBounds(leftInset, urlEntryLabel.getY()+urlEntryLabel.getHeight()+SPACING,
                                LINK_EDITOR_WIDTH - (leftInset * 2), 16);

            // browse button, level with the web address label
            browseButton.setLocation(LINK_EDITOR_WIDTH - browseButton.getWidth() - leftInset, urlEntryLabel.getY());

            // bottom row
            saveButton.setLocation(leftInset, commandSubPanel.getHeight() -
                                   (saveButton.getHeight() + SPACING + 3)); // along the bottom line
            deleteButton.setLocation(saveButton.getX() + saveButton.getWidth() + SPACING, saveButton.getY());
            cancelButton.setLocation(deleteButton.getX() + deleteButton.getWidth() + SPACING, saveButton.getY());

            //
            // set the values for the color menu to what they were for this link before
            //

            Color color = theLink.getLinkData().getColor();
            colorMenu.setSelectedIndex(0);
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i].color.equals(color)) {
                    colorMenu.setSelectedIndex(i);
                    break;
                }
            }

            colorMenu.doLayout();

            // Setting this text fires the document listener, which copies the address back into
            // the link and updates the phase-1 flag.
            urlEntryField.setText(((WebLinkData)theLink.getLinkData()).getWebAddress());
        }

        commandSubPanel.repaint();

    } // End activateCommandSubWindow()


    /**
     * When the currently visible media object in the workspace is closed, this method will be called by the media workspace
     * to notify this window that the image viewer is no longer visible on the desktop.
     * @param iv The image viewer currently being closed.
     */
    public void imageViewerClosed(ImageViewer iv) {

        // Only the viewer this editor is working on triggers a cancel. Other viewers closing are
        // ignored.
        if (imageViewer == iv) {
            cancel();
        }

    } // End imageViewerClosed()


    /**
     * Called when an image viewer is enabled it and the users clicks on it.
     * @param imagePoint The pixel position of the mouse event on the image.
     * @param iv The media viewer that was clicked.
     */
    public void mousePressedOnMedia(Point imagePoint, MediaViewer iv) {

        // The click is used as the anchor only after the point button was pressed, and only on
        // this editor's own viewer.
        if (settingPoint && imageViewer == iv) {

            // we're done setting the anchor point for the link
            settingPoint = false;
            // This listener was added for a single click, so it is removed straight away. Later
            // clicks do not move the anchor.
            imageViewer.removeMediaViewerToolListener(this);

            // store the first rectangle corner as the initial position where this link is drawn
            Rectangle actualRect = new Rectangle(imagePoint.x, imagePoint.y, 0, 0);
            Rectangle virtualRect = Link.translateToVirtual(actualRect, iv.getTotalImageSize().width,
                                                                iv.getTotalImageSize().height);
            theLink.getLinkData().setRegion(virtualRect);

            // The link is handed to the viewer only once it has a region, which is why a new link
            // never appears before its anchor is set.
            imageViewer.addLink(theLink); // everything is ready: let image viewer have it...

            if (theLink.getLinkType() == Link.ANNOTATION_LINK) {

                theLink.activate();

                if (InsightConstants.USE_RESOURCE_BUNDLE) {
                    ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                        "T_ENTER_ANNOTATION") });
                    ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else {
                    instruction.setText("Enter annotation.");
                }
            }
            else if (theLink.getLinkType() == Link.IMAGE_LINK) {

                if (InsightConstants.USE_RESOURCE_BUNDLE) {
                    ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                        "T_SELECT_LINKED_MEDIA") });
                    ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else {
                    instruction.setText("Select the linked media. Click 'select media'.");
                }

                selectImgButton.setEnabled(true);
            }
            else if (theLink.getLinkType() == Link.WEB_LINK) {

                if (InsightConstants.USE_RESOURCE_BUNDLE) {
                    ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                        "T_ENTER_WEB_ADDRESS") });
                    ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else {
                    instruction.setText("Enter the web address.");
                }
                urlEntryField.setEnabled(true);
                urlEntryField.requestFocus();
            }

        }
        else if (selectingLinkedMedia && (imageViewer != iv)) {

            selectingLinkedMedia = false;
            mediaWorkspace.endMediaViewerElection(this);

            // Only image links take a linked media viewer. For other types the election simply
            // ends.
            if (theLink.getLinkType() == Link.IMAGE_LINK) {
                linkedImgThumbLabel.setIcon(iv.getMiniThumbnail());
                ((ImageLink)theLink).setLinkedMediaViewer(iv);
                // For an image link, choosing the target media is the first-phase data.
                phase1LinkDataReceived = true;
            }

            determineLinkReadyToSave();
        }

    } // End mousePressedOnMedia(Point imagePoint, MediaViewer iv)


    /**
     * Close this window. Detaches this window from the image viewer and drops the reference to it.
     */
    public void closeWindow() {

        try {

            settingPoint = false;
            selectingLinkedMedia = false;

            // The viewer is detached before the reference is dropped, so it no longer reports to a
            // closed editor.
            if (imageViewer != null)
                imageViewer.setLinkEditorWindow(null);

            mediaWorkspace.endMediaViewerElection(this);

            if (imageViewer != null)
                imageViewer.removeMediaViewerToolListener(this);

            if (theLink != null) {
                if (theLink.getLinkType() == Link.ANNOTATION_LINK)
                    ((AnnotationLink)theLink).removeDocumentListener(this);
            }

            imageViewer = null;

            // A failure while closing is only logged, and the window may stay open.
            super.setClosed(true);
        }
        catch (Exception exc) {
            debugOut("Exception while closing window: " + exc);
        }

    } // End closeWindow()


    /**
     * Show (or remove) the link save window. It will appear on top of the commmand sub panel and the actual link creation/editing panel.
     * @param show  Whether the save window should be placed so it can now be shown or not.
     */
    public void showSaveWindow(boolean show) {

        // Any earlier save window is removed first, so at most one is ever on the sub panel.
        saveWindowShown = show;

        if (saveWindow != null)
            commandSubPanel.remove(saveWindow);

        // The author fields are locked while the save window is up, so the authorship cannot
        // change during a save.
        authorFieldsWindow.setEnabled(!show);

        if (show) {
            // create the link save window
            saveWindow = new LinkSaveWindow(this, theLink.getLinkData(), newLink);
            saveWindow.setLocation(0, 0);
            saveWindow.setSize(commandSubPanel.getSize());
            saveWindow.doLayout();
            // Index 0 puts the save window above the other sub panel controls it covers.
            commandSubPanel.add(saveWindow, 0); // at top always
            saveWindow.requestFocus();
        }

        commandSubPanel.repaint();

    } // End showSaveWindow()


    //
    //******************************************************************
    // Listener Interface Implementations ---------------------------------
    //******************************************************************
    //


    /**
    * What actions to perform when the user strikes a button of this type. This method is inherited from ActionListener.
    * @param e The ActionEvent that is generated from pressing a button of this type.
    */
   public void actionPerformed(ActionEvent e) {

       //
       // user clicked on one of the New Link buttons
       //

       String command = e.getActionCommand();

       debugOut("Received command: " + command);

       // New-link buttons carry the type number after NEW_LINK_COMMAND, for example "new-link-2"
       // gives 2.
       if (command.startsWith(NEW_LINK_COMMAND)) {

           try {

               // Any link currently being created or edited is discarded before the new one
               // starts.
               cancel(); // if editing or creating a link

               int link = Integer.parseInt(command.substring(NEW_LINK_COMMAND.length()));
               createNewLink(link);

           }
           catch (Exception exc) {
               // A suffix that is not a number is only logged, and no link is created.
               debugOut("Exception at actionPerformed: " + exc);
           }
       }

       //
       // user clicked on the "point" button for setting the anchor point of the link
       //

       else if (command.equals(SET_POINT_COMMAND)) {

           if (InsightConstants.USE_RESOURCE_BUNDLE) {
               ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                       "T_CLICK_POINT_IMAGE_ANCHOR") });
               ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
           }
           else {
               instruction.setText("Click a point on the image to anchor the link.");
           }

           settingPoint = true;
           // The next click on the image arrives in mousePressedOnMedia() as the anchor point.
           imageViewer.addMediaViewerToolListener(this); // get the next click on the image
       }

       //
       // user clicked on the icon display mode radio button
       //

       else if (command.equals(SET_DISPLAY_MODE_ICON)) {
           // Display mode applies only to annotation links: 0 for icon, 1 for immediate.
           if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
               ((AnnotationLinkData)theLink.getLinkData()).setDisplayMode(AnnotationLinkData.ICON);
           }
       }

       //
       // user clicked on the immediate display mode radio button
       //

       else if (command.equals(SET_DISPLAY_MODE_IMMEDIATE)) {
           if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
               ((AnnotationLinkData)theLink.getLinkData()).setDisplayMode(AnnotationLinkData.IMMEDIATE);
           }
       }

       //
       // user clicked on the select second image button
       //

       else if (command.equals(SELECT_IMAGE_COMMAND)) {

           selectingLinkedMedia = true;
           // The workspace reports the clicked viewer through mousePressedOnMedia(), where a
           // different viewer completes the selection.
           mediaWorkspace.beginMediaViewerElection(this);

           if (InsightConstants.USE_RESOURCE_BUNDLE) {
               ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                   "T_CLICK_ON_A_MEDIA_OBJECT") });
               ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
           }
           else {
               instruction.setText("Click on a media object to select it.");
           }
       }

       //
       // user clicked on the Web Browser button
       //

       else if (command.equals(WEB_BROWSER_COMMAND)) {
           popupBrowser();
       }

       //
       // user clicked on the save button
       //

       else if (command.equals(SAVE_COMMAND)) {
           showSaveWindow(true);
       }

       //
       // user clicked on the delete button
       //

       else if (command.equals(DELETE_COMMAND)) {
           deleteLink();
       }

       //
       // user clicked on the cancel button
       //

       else if (command.equals(CANCEL_COMMAND)) {
           cancel();
       }

       //
       // user clicked on the close button
       //

       else if (command.equals(CLOSE_COMMAND)) {
           cancel(); // just in case, also call cancel() to make sure window is reset
           // The control panel toggle also handles closing this window.
           mediaWorkspace.getControlPanel().editLinks(); // toggle off in the control panel
       }

       //
       // user clicked on the show link info button
       //

       else if (command.equals(SHOW_LINK_INFO_COMMAND)) {
           showAuthorFields();
       }

    } // End actionPerformed()


    /**
     * This method is generated by the colorMenu, fontMenu and sizeMenu dropdown boxes. It applies the new
     * font/size/color selection to the link being worked on.
     */
    public void itemStateChanged(ItemEvent e) {

        // JComboBox sends a DESELECTED event for the old item as well, so only SELECTED is acted
        // on. This keeps each choice from being applied twice.
        if (e.getStateChange() == ItemEvent.SELECTED) {

            if (e.getItemSelectable() == fontMenu) {
                changeFont(FONT_NAMES[fontMenu.getSelectedIndex()]);
            }
            else if (e.getItemSelectable() == sizeMenu) {
                changeFontSize(FONT_SIZES[sizeMenu.getSelectedIndex()].intValue());
            }
            else if (e.getItemSelectable() == colorMenu) {
                changeColor(COLORS[colorMenu.getSelectedIndex()].color);
            }
        }

    } // End itemStateChanged()


    /**
     * This method is inherited from the DocumentListener interface. It is ignored.
     * @param e  Information on the DocumentEvent that occurred and why.
     */
    public void changedUpdate(DocumentEvent e) {
        // do nothing
    }


    /**
     * Respond to changes in the annotation text or the web address field. Determine if the phase1LinkDataReceived
     * flag should be set, and then enable/disable the saveButton.
     * @param e  Information on the DocumentEvent that occurred and why.
     */
    public void insertUpdate(DocumentEvent e) {

        // The same handler serves the annotation text and the address field. For an annotation,
        // any non-empty text counts as first-phase data.
        if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
            phase1LinkDataReceived = ((AnnotationLink)theLink).getText().length() > 0;
        }
        else if (theLink.getLinkType() == Link.WEB_LINK) {

            ((WebLink)theLink).setWebAddress(urlEntryField.getText());
            phase1LinkDataReceived = urlEntryField.getText().length() > 0;
        }
        determineLinkReadyToSave();
    }


    /**
     * Respond to changes in the annotation text or the web address field. Determine if the phase1LinkDataReceived
     * flag should be set, and then enable/disable the saveButton.
     * @param e  Information on the DocumentEvent that occurred and why.
     */
    public void removeUpdate(DocumentEvent e) {

        if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
            phase1LinkDataReceived = ((AnnotationLink)theLink).getText().length() > 0;
        }
        else if (theLink.getLinkType() == Link.WEB_LINK) {
            ((WebLink)theLink).setWebAddress(urlEntryField.getText());
            phase1LinkDataReceived = urlEntryField.getText().length() > 0;
        }
        determineLinkReadyToSave();

    } // End removeUpdate()


    /**
     * Inherited from the KeyListener interface. It is ignored.
     * @param e  Information on the KeyEvent that occurred and why.
     */
    public void keyPressed(KeyEvent e) {
        // do nothing
    }


    /**
     * Consumes letter key releases in the web address field.
     * @param  e  The key event.
     */
    public void keyReleased(KeyEvent e) {

        // Only the address field has this listener. Releases of letter keys there are consumed.
        if (e.getSource() == urlEntryField) {
            consumeKeyEvent(e);
        }

    } // End keyReleased()


    /**
     * This method is inherited from the KeyListener interface. It is ignored.
     * @param e  Information on the KeyEvent that occurred and why.
     */
    public void keyTyped(KeyEvent e) {
        // do nothing
    }


    //
    //************************************************************
    // Protected Methods ---------------------------------
    //************************************************************
    //


    /**
     * Run some tests on the given link to see if the current user is allowed to edit this link or not.
     * @param aLink the Link to be tested
     * @return whether or not the link may be edited by this user
     */
    protected boolean canEditLink(Link aLink) {

        // Save locations are 0 collection, 1 group and 2 local disk. Group links may be edited by
        // their author, or by a member with delete privilege in that group.
        if (aLink.getLinkData().getSaveLocation() == LinkData.USER_GROUP) {
            // saved in a group: the author, or a member with delete priv in that group
            if (InsightConstants.main.getInsightUsername().equalsIgnoreCase(
                aLink.getLinkData().getAuthorshipInfo().getUsername())) {

                return true;
            }
            else {    // a link by someone else

                UserGroupShell ugs = InsightConstants.main.getUserGroupShell(
                    aLink.getLinkData().getGroupName(), aLink.getLinkData().getGroupCodeKey());

                // A null shell means the user is not in the link's group, so editing is refused.
                if (ugs != null) {
                    return ugs.isDeletePriv();
                }
                else {    // user isn't in that group
                    return false;
                }
            }
        }
        else if (aLink.getLinkData().getSaveLocation() == LinkData.COLLECTION) {

            // saved in a collection: check the link priv of the link's flat TCI
            return CollectionConfiguration.getSelectedFlatTCI(aLink.getLinkData()).linkPriv;
        }
        else {
            // any other save location may be edited
            return true;
        }

    } // End canEditLink()


    /** Create the components held by this window here. */
    protected void createComponents() {

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            setPointButton = createButton(
                    new ResourceBundleString[] { new KeyString(
                        "T_POINT") }, SET_POINT_COMMAND, 80, SwingConstants.LEFT);

            saveButton = createButton(
                    new ResourceBundleString[] { new KeyString(
                        "T_SAVE_LC") }, SAVE_COMMAND, 85, SwingConstants.CENTER);
            deleteButton = createButton(
                    new ResourceBundleString[] { new KeyString(
                        "T_DELETE") }, DELETE_COMMAND, 85, SwingConstants.CENTER);
            cancelButton = createButton(
                    new ResourceBundleString[] { new KeyString(
                        "T_CANCEL") }, CANCEL_COMMAND, 85, SwingConstants.CENTER);
        }
        else {
            setPointButton = createButton("point", SET_POINT_COMMAND, 80, SwingConstants.LEFT);

            saveButton = createButton("save", SAVE_COMMAND, 85, SwingConstants.CENTER);
            deleteButton = createButton("delete", DELETE_COMMAND, 85, SwingConstants.CENTER);
            cancelButton = createButton("cancel", CANCEL_COMMAND, 85, SwingConstants.CENTER);
        }

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            int menuHeight = InsightResourceBundleManager.getInstance().
                getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

            // The bundle's menu height is increased by 2 pixels for the combo boxes.
            menuHeight = menuHeight+2;

            // resource bundle version
            fontMenu = new LocaleAwareJComboBox(FONT_NAMES);
            ((LocaleAwareJComboBox)fontMenu).setFont("D_BUTTON_FONT");
            fontMenu.setSize(80, menuHeight);

            // The color menu shows the COLORS entries in array order, so menu indexes match COLORS
            // indexes in itemStateChanged().
            colorMenu = new LocaleAwareJComboBox(COLORS);
            ((LocaleAwareJComboBox)colorMenu).setFont("D_BUTTON_FONT");
            colorMenu.setSize(80, menuHeight);

            sizeMenu = new LocaleAwareJComboBox(FONT_SIZES);
            ((LocaleAwareJComboBox)sizeMenu).setFont("D_BUTTON_FONT");
            sizeMenu.setSize(80, menuHeight);
        }
        else {
            // non-rb version
            fontMenu = new JComboBox(FONT_NAMES);
            fontMenu.setSize(80, 20);

            colorMenu = new JComboBox(COLORS);
            colorMenu.setSize(80, 20);

            sizeMenu = new JComboBox(FONT_SIZES);
            sizeMenu.setSize(80, 20);
        }

        fontMenu.addItemListener(this);
        sizeMenu.addItemListener(this);
        colorMenu.addItemListener(this);

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            selectImgButton = createButton(new ResourceBundleString[] { new KeyString(
                "T_SELECT_MEDIA") }, SELECT_IMAGE_COMMAND, 80, SwingConstants.LEFT);
        }
        else {
            selectImgButton = createButton("select media", SELECT_IMAGE_COMMAND, 80, SwingConstants.LEFT);
        }

        // The width is taken from the label text, and the height is kept as createButton() set it.
        selectImgButton.setSize(selectImgButton.getPreferredSize().width, selectImgButton.getHeight());

        linkedImgThumbLabel = new JLabel(InsightConstants.NO_IMAGE);
        linkedImgThumbLabel.setOpaque(true);
        linkedImgThumbLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        linkedImgThumbLabel.setBorder(BorderFactory.createLineBorder(Color.white));
        linkedImgThumbLabel.setVerticalAlignment(SwingConstants.CENTER);
        linkedImgThumbLabel.setHorizontalAlignment(SwingConstants.CENTER);
        linkedImgThumbLabel.setSize(65, 65);

        urlEntryField = new LocaleAwareJTextField();

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            ((LocaleAwareJTextField)urlEntryField).setFont("D_ALT_TITLE_FONT");
        }
        else {
            urlEntryField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
        }

        urlEntryField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        urlEntryField.setForeground(CollectionConfiguration.TEXT_COLOR);
        urlEntryField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
        urlEntryField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.WINDOW_BACKGROUND));
        // Changes to the address text reach insertUpdate()/removeUpdate().
        urlEntryField.getDocument().addDocumentListener(this);
        urlEntryField.addKeyListener(this);

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            browseButton = createButton(new ResourceBundleString[] { new KeyString(
                "T_BROWSE") }, WEB_BROWSER_COMMAND, 80, SwingConstants.LEFT);
        }
        else {
            browseButton = createButton("browse", WEB_BROWSER_COMMAND, 80, SwingConstants.LEFT);
        }

        //
        // Command buttons panel -- at top of window
        //

        int spacing = SPACING * 4;

        commandPanel = new NoLayoutPanel();
        commandPanel.setOpaque(true);
        commandPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

        int bWidth = 75;

        if (InsightConstants.USE_RESOURCE_BUNDLE) {

            newAnnotation = createButton(new ResourceBundleString[] { new KeyString(
                "T_NEW") }, NEW_LINK_COMMAND + "1", bWidth, SwingConstants.CENTER);
            newImage = createButton(new ResourceBundleString[] { new KeyString(
                "T_NEW") }, NEW_LINK_COMMAND + "2", bWidth, SwingConstants.CENTER);
            newWeb = createButton(new ResourceBundleString[] { new KeyString(
                "T_NEW") }, NEW_LINK_COMMAND + "3", bWidth, SwingConstants.CENTER);
        }
        else {
            newAnnotation = createButton("new", NEW_LINK_COMMAND + "1", bWidth, SwingConstants.CENTER);
            newImage = createButton("new", NEW_LINK_COMMAND + "2", bWidth, SwingConstants.CENTER);
            newWeb = createButton("new", NEW_LINK_COMMAND + "3", bWidth, SwingConstants.CENTER);
        }

        JPanel annotationPanel = null;
        JPanel imagePanel = null;
        JPanel webPanel = null;

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            annotationPanel = createLinkCommandPanel(new ResourceBundleString[] {
                new KeyString("T_ANNOTATION") },
                Link.PASSIVE_ANNOTATION_LINK_ICON, newAnnotation);
            imagePanel = createLinkCommandPanel(new ResourceBundleString[] {
                new KeyString("T_MEDIA_UC") },
                Link.PASSIVE_IMAGE_LINK_ICON, newImage);
            webPanel = createLinkCommandPanel(new ResourceBundleString[] {
                new KeyString("T_WEB"),
                new ValueString(" ") }, Link.PASSIVE_WEB_LINK_ICON, newWeb);
        }
        else {
            annotationPanel = createLinkCommandPanel("Annotation", Link.PASSIVE_ANNOTATION_LINK_ICON, newAnnotation);
            imagePanel = createLinkCommandPanel("Media", Link.PASSIVE_IMAGE_LINK_ICON, newImage);
            webPanel = createLinkCommandPanel("Web", Link.PASSIVE_WEB_LINK_ICON, newWeb);
        }

        commandPanel.add(annotationPanel);
        commandPanel.add(imagePanel);
        commandPanel.add(webPanel);

        // The command panel's height follows the annotation panel plus SPACING. All three panels
        // are taken to have about the same height.
        if (annotationPanel != null)
            commandPanel.setSize(LINK_EDITOR_WIDTH, annotationPanel.getHeight() + SPACING);

        // The media panel is centered, and the other two are placed 20 pixels to its left and
        // right.
        imagePanel.setLocation((commandPanel.getWidth()-imagePanel.getWidth())/2, 2);
        annotationPanel.setLocation(imagePanel.getX()-spacing-annotationPanel.getWidth(), 2);
        webPanel.setLocation(imagePanel.getX()+imagePanel.getWidth()+spacing, 2);

        //
        // command sub panel
        //

        commandSubPanel = new NoLayoutPanel();
        // Every sub panel layout places its bottom row relative to this fixed 152 pixel height.
        commandSubPanel.setSize(LINK_EDITOR_WIDTH, 152);
        commandSubPanel.setOpaque(true);
        commandSubPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

        //
        // instruction bar
        //

        instructionBar = new JPanel(new BorderLayout(0, 0));
        instructionBar.setOpaque(true);
        instructionBar.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        instructionBar.setBorder(new MatteBorder(1, 3, 1, 3, CollectionConfiguration.CONTROL_BACKGROUND));

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            instruction = new LocaleAwareJLabel(new ResourceBundleString[] { new KeyString(
                "T_CREATE_LINK_EDIT") });
            ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
        }
        else {
            instruction = new JLabel("Create a new link or select a link to edit.");
            instruction.setFont(CollectionConfiguration.BUTTON_FONT);
        }

        instruction.setOpaque(false);
        instruction.setForeground(CollectionConfiguration.TEXT_COLOR);
        instructionBar.add(instruction, BorderLayout.WEST);
        // The bar is as tall as the instruction font's point size plus 5, for example 12+5 = 17.
        instructionBar.setSize(LINK_EDITOR_WIDTH, instruction.getFont().getSize() + 5);


        //
        // link info bar
        //

        linkInfoBar = new JPanel(null);
        linkInfoBar.setOpaque(true);
        linkInfoBar.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        linkInfoBar.setSize(LINK_EDITOR_WIDTH, 18);

        if (InsightConstants.USE_RESOURCE_BUNDLE) {
            linkInfoLabel = createLabel(new ResourceBundleString[] { new KeyString(
                "T_LINK_INFO") });
            findButton = createLabel(new ResourceBundleString[] { new KeyString(
                "T_FIND") });
        }
        else {
            linkInfoLabel = createLabel("link info");
            findButton = createLabel("find");
        }

        showLinkInfoButton = createImageButton(PresentationWindow.PASSIVE_MINIMIZE_ICON,
            PresentationWindow.ROLLOVER_MINIMIZE_ICON, PresentationWindow.ROLLOVER_MINIMIZE_ICON,
            SHOW_LINK_INFO_COMMAND);

        int xPos = 3;
        int yPos = 1;

        linkInfoLabel.setLocation(xPos, yPos);
        xPos = xPos + linkInfoLabel.getWidth()+2;

        showLinkInfoButton.setLocation(xPos, yPos);

        // The find label is placed here, but only the label and the button below are added to the
        // bar.
        findButton.setLocation(LINK_EDITOR_WIDTH-findButton.getWidth()-3, yPos);

        // add components
        linkInfoBar.add(linkInfoLabel);
        linkInfoBar.add(showLinkInfoButton);


        // put the components on the content pane
        getContentPane().add(commandPanel);
        getContentPane().add(commandSubPanel);
        getContentPane().add(instructionBar);

        //
        // link info sub window -- below instruction bar
        //

        //
        // create the window that will hold all the author fields we need to maintain
        // for links. put it on the content pane of this window.
        //

        authorFieldsWindow = new LinkAuthorFieldsWindow(this);
        // The author fields window is eight rows tall, each the label height plus 6. For example,
        // an 18 pixel label gives (18+6)*8 = 192.
        authorFieldsWindow.setSize(LINK_EDITOR_WIDTH, (authorFieldsWindow.authorLabel.getHeight()+6)*8);
        authorFieldsWindow.doLayout();
        // The author fields stay on the content pane all the time. showAuthorFields() only moves
        // them into view or out of it.
        getContentPane().add(authorFieldsWindow);

    } // End createComponents()


    /**
     *  Gets a string representing the place where a link is to be saved.
     *  @return string that indicates the location of a link
     */
    protected ResourceBundleString[] getLocationResourceBundleString() {

        if (theLink.getLinkData().getSaveLocation() == LinkData.COLLECTION) {
            return new ResourceBundleString[] { new ValueString("" +
                CollectionConfiguration.getSelectedFlatTCI(theLink.getLinkData()).getCollectionName())
            };
        }
        else if (theLink.getLinkData().getSaveLocation() == LinkData.USER_GROUP) {
            return new ResourceBundleString[] { new ValueString("" +
                theLink.getLinkData().getGroupName())
            };
        }
        else if (theLink.getLinkData().getSaveLocation() == LinkData.LOCAL_DISK) {
            return new ResourceBundleString[] {
                new KeyString("T_LOCAL_DISK")
            };
        }

        // Any other location code is shown as the "unknown" text followed by the number.
        return new ResourceBundleString[] {
            new KeyString("T_UNKNOWN"),
            new KeyString("T_SPACE_CHAR"),
            new ValueString("" + theLink.getLinkData().getSaveLocation())
        };

    } // End getLocationResourceBundleString()


    /**
     *  Gets a string representing the place where a link is to be saved.
     *  @return string that indicates the location of a link
     */
    protected String getLocationString() {

        if (theLink.getLinkData().getSaveLocation() == LinkData.COLLECTION) {
            return CollectionConfiguration.getSelectedFlatTCI(theLink.getLinkData()).getCollectionName();
        }
        else if (theLink.getLinkData().getSaveLocation() == LinkData.USER_GROUP) {
            return theLink.getLinkData().getGroupName();
        }
        else if (theLink.getLinkData().getSaveLocation() == LinkData.LOCAL_DISK) {
            return "Local Disk";
        }

        // For example, a save location of 7 gives "Unknown 7".
        return "Unknown " + theLink.getLinkData().getSaveLocation();

    } // End getLocationString()


    /**
     * Determine if a link has had enough of its fields set properly so that it can be saved, and
     * tell the user how to fill in the one that is needed. The user is told to save when it is ready.
     */
    protected void determineLinkReadyToSave() {
        determineLinkReadyToSave(true);
    }


    /**
     * Determine if a link has had enough of its fields set properly so that it can be saved, and
     * tell the user how to fill in the one that is needed.
     * @param instructToSave whether the user should be told to use the save button to store any edits or not.
     */
    protected void determineLinkReadyToSave(boolean instructToSave) {

        // Saving needs both the type-specific data and every required author field. Otherwise the
        // save button stays disabled.
        if (phase1LinkDataReceived) {

            if (areRequiredAuthorFieldsSet) {

                if (instructToSave) {
                    if (InsightConstants.USE_RESOURCE_BUNDLE) {
                        ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] { new KeyString(
                                "T_SAVE_LINK_CLICK_SAVE") });
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                    }
                    else {
                        instruction.setText("Save the link. Click 'save' button.");
                    }
                }

                saveButton.setEnabled(true); // can save the link now!
            }
            else {

                // The instruction names the next required author field to fill in.
                if (InsightConstants.USE_RESOURCE_BUNDLE) {
                    ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[] {
                            new KeyString(
                                "T_FILL_IN_THE"),
                            new ValueString(
                                "" + authorFieldsWindow.getNextRequiredFieldName()),
                            new KeyString(
                                "T_SPACE_CHAR"),
                            new KeyString(
                                "T_FIELD_PERIOD")
                    });

                    ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else {
                    instruction.setText("Fill in the " + authorFieldsWindow.getNextRequiredFieldName() + " field.");
                }
                saveButton.setEnabled(false);
            }
        }
        else {

            //
            // the link data needed before saving hasn't been entered yet
            //

            saveButton.setEnabled(false);
        }

    } // End determineLinkReadyToSave()


    /**
     * Manages the protective panel and the special message box it holds. Accepts a String to display in the special
     * message box, which is automatically initialized and shown the first time. To clear and hide the message box,
     * pass in null or an empty String.
     */
    protected void showMessage(String text) {

        // The cover, text box and OK button are built once and reused for later messages.
        if (messageWindow == null) {

            messageWindow = new JPanel(null);
            messageWindow.setOpaque(true);
            messageWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

            if (protectiveCover == null) {
                protectiveCover = new JPanel(null);
                protectiveCover.setOpaque(false);
                // The cover swallows mouse clicks, so controls under the message cannot be used
                // until it is dismissed.
                protectiveCover.addMouseListener(new DeadMouseAdapter());  // consume all mouse events
            }

            if (messageBox == null) {
                messageBox = new FocusableTextArea();
                messageBox.setBorder(new EmptyBorder(0, 0, 0, 0));
                messageBox.setLineWrap(true);
                messageBox.setWrapStyleWord(true);
                messageBox.isManagingFocus();
                messageBox.setOpaque(false);
                messageBox.setEditable(false);
                messageBox.setFont(CollectionConfiguration.BUTTON_FONT);
                messageBox.setForeground(CollectionConfiguration.TEXT_COLOR);
            }

            if (okButton == null) {

                ActionListener al = new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // OK calls showMessage(null), which takes down both the message window and
                        // the cover.
                        showMessage(null);   // clear and hide message
                    }
                };

                if (InsightConstants.USE_RESOURCE_BUNDLE) {
                    okButton = createButton(
                        new ResourceBundleString[]{
                            new KeyString("T_OK_LC") },
                        "", 60, SwingConstants.CENTER, al);
                }
                else {
                    okButton = createButton("ok", "", 60, SwingConstants.CENTER, al);
                }
            }
        }

        // A null or empty text hides the message. Anything else shows it.
        if ((text != null) && (text.length() != 0)) {

            Rectangle bounds = getBounds();
            Insets insets = new Insets(5, 5, 5, 5);

            // size the cover and add the cover to our content pane
            protectiveCover.setBounds(0, controlGrip.getHeight()+PANEL_SPACING,
                bounds.width, bounds.height - controlGrip.getHeight()-PANEL_SPACING);
            // The cover spans everything below the control grip, so the window can still be
            // dragged while it blocks the controls.
            getContentPane().add(protectiveCover, 0);

            //
            // make the message window fill up the width in the center
            //

            messageBox.setText(text);

            // The text box starts as wide as the whole message on one line, clamped to the window
            // width less the 5 pixel insets. For example, a 285 pixel window allows at most 275.
            int messageBoxWidth = MultilineLabel.computeStringWidth(messageBox.getFont(), messageBox.getText());

            if (messageBoxWidth > bounds.width - insets.left - insets.right) {
                messageBoxWidth = bounds.width - insets.left - insets.right;
            }

            //
            // get the flaoting text to wrap correctly and set its size
            //

            messageBox.setSize(messageBoxWidth, bounds.height);
            messageBox.doLayout();
            messageBox.setSize(messageBox.getPreferredSize());

            //
            // position the entries in the messageWindow and size the messageWindow
            //

            messageWindow.setBounds(commandSubPanel.getBounds());

            okButton.setLocation((messageWindow.getWidth()-okButton.getWidth())/2,
                    messageWindow.getHeight()-okButton.getHeight()-insets.bottom);

            // The text is centered in the space above the OK button.
            messageBox.setLocation((messageWindow.getWidth()-messageBox.getWidth())/2,
                    (okButton.getY()-messageBox.getHeight())/2);

            //
            // add entries to messageWindow and add messageWindow to the content pane
            //

            messageWindow.add(messageBox);
            messageWindow.add(okButton);
            // Both are added at index 0, and the message window is added after the cover, so it
            // ends up above the cover.
            getContentPane().add(messageWindow, 0);
        }
        else {
            // remove our controls
            getContentPane().remove(protectiveCover);
            getContentPane().remove(messageWindow);
        }

        getContentPane().repaint();

    } // End showMessage()


    /** Toggle the showing of the links info bar. */
    protected void showLinkInfoBar() {
        showLinkInfoBar(!linkInfoBarShown);
    }


    /**
     * Show of hide the links info bar.
     * @param show whether the links info bar should be shown or not
     */
    protected void showLinkInfoBar(boolean show) {

        linkInfoBarShown = show;

        if (show) {

            int newHeight = startingWindowHeight + linkInfoBar.getHeight() + PANEL_SPACING;

            // When the taller window would run past the bottom of the parent pane, it is moved up,
            // but never above 0.
            if (getY()+newHeight > parentPane.getHeight()) {
                int newY = parentPane.getHeight()-newHeight;

                if (newY < 0)
                    newY = 0;

                setBounds(getX(), newY, getWidth(), newHeight);
            }
            else {
                setSize(getWidth(), newHeight);
            }
        }
        else {
            // The author fields are hidden first, because they cannot be shown without the link
            // info bar.
            showAuthorFields(false); // can't show authors fields without the link info bar
            setSize(getWidth(), startingWindowHeight);
        }

    } // End showLinkInfoBar()


    /** Toggle the showing of the author fields. */
    protected void showAuthorFields() {
        showAuthorFields(!authorFieldsWindowShown);
    }


    /**
     * Shows or hides the author fields window.
     * @param  show  Show if true, hide if false.
     */
    protected void showAuthorFields(boolean show) {

        authorFieldsWindowShown = show;

        if (show) {

            // The window grows by the author fields height plus spacing from whatever size it has
            // now. Showing twice would therefore grow it twice.
            Dimension currentSize = getSize();
            int authorFieldsHeight = authorFieldsWindow.getHeight();
            int targetHeight = currentSize.height + authorFieldsHeight + PANEL_SPACING;

            setSize(currentSize.width, targetHeight);

            // The fields are placed at the new bottom edge of the window.
            authorFieldsWindow.setLocation(0, targetHeight - authorFieldsHeight);
        }
        else {

            // Hiding moves the fields off-screen instead of removing them. The window becomes the
            // starting height plus the 18 pixel info bar and 2 pixels of spacing.
            authorFieldsWindow.setLocation(-1000, -1000); // moved out of sight; it stays on the content pane
            setSize(getWidth(), startingWindowHeight + linkInfoBar.getHeight() + PANEL_SPACING);
        }

    } // End showAuthorFields()


    /**
     * Consumes the event if its key code is one of the letter keys A to Z.
     * @param  e  The key event.
     */
    protected void consumeKeyEvent(KeyEvent e) {
        // Only the VK_A to VK_Z key codes are consumed. Digits, punctuation and editing keys pass
        // through.
        if ((e.getKeyCode() >= KeyEvent.VK_A && e.getKeyCode() <= KeyEvent.VK_Z)) {
            e.consume();
        }
    } // End consumeKeyEvent()


    /**
     * Launches the user's system web browser to allow them to find an appropriate web page.
     */
    protected void popupBrowser() {

        //
        // write a local instruction page and open it in the browser by its absolute path
        //

        String fileName = "popup-browser.html";
        // The relative name places the page in the current working directory, and each call
        // overwrites it.
        File file = new File(fileName);

        try {

            String message = "Navigate to desired web page; copy web address from navigation bar; paste address into appropriate location in Insight.";

            if (InsightConstants.USE_RESOURCE_BUNDLE) {
                message = InsightResourceBundleManager.getInstance().
                    getInsightResourceBundle().get("T_WEB_LINK_BROWSER_MESSAGE");
            }

            FileWriter fw = new FileWriter(file);
            String html = "<html><head><title>Insight - Popup Browser</title></head>" +
            "<body bgcolor=\"black\"><table width=\"100%\" height=\"100%\"><tr><td width=\"100%\" height=\"100%\" align=\"center\" valign=\"middle\">" +
            "<font size=\"5\" color=\"white\">" + message + "</td></tr></table>" +
            "</body></html>";

            fw.write(html);
            fw.close();
        }
        catch (Exception exc) {
            // If the page cannot be written, the browser is still opened on the same path.
            debugOut("Unable to write to file '" + fileName + "'.");
        }

        // The browser is given the absolute path, so it does not depend on its own working
        // directory.
        if (file.getAbsolutePath() != null) {
            fileName = file.getAbsolutePath();
            debugOut("popupBrowser: changed filename to " + fileName);
        }

        // The browser is launched even if the page could not be written.
        InsightHelper.launchBrowser(fileName);

    } // End popupBrowser()


    /**
     * Changes the font for a new link so it can be specified what the font for this link should be. This font can be changed
     * even after the initial creation of the link.
     * @param newName The new name of the font to use for the link.
     */
    protected void changeFont(String newName) {

        // Font name and size changes apply only to annotation links. Other types ignore them.
        if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
            ((AnnotationLink)theLink).changeFont(newName);
        }

    } // End changeFont()


    /**
     * Changes the font size for a new link so it can be specified what the font size for this link should be. This size can be
     * changed even after the initial creation of the link.
     * @param newSize The new size of the font for the link.
     */
    protected void changeFontSize(int newSize) {

        if (theLink.getLinkType() == Link.ANNOTATION_LINK) {
            ((AnnotationLink)theLink).changeFontSize(newSize);
        }

    } // End changeFontSize()


    /**
     * Changes the color for a new link so it can be specified what the color of the link should be. The color can be specified
     * even after the initial creation of the link.
     * @param newColor the color to set the link to
     */
    protected void changeColor(Color newColor) {

        // Color applies to every link type.
        theLink.changeColor(newColor);

    } // End changeColor()


    /**
     * Save the link to the given save location, without a user group.
     * @param saveLocation Where to save the link: 0 collection, 1 group, 2 local disk.
     */
    protected void saveLink(int saveLocation) {
        saveLink(saveLocation, null);
    }


    /**
     * Save the link to the given save location.
     * @param saveLocation Where to save the link: 0 collection, 1 group, 2 local disk.
     * @param ugShell the user group to save the link in, or null
     */
    protected void saveLink(int saveLocation, UserGroupShell ugShell) {

        // A moved existing link is stored under its region, so the copy saved under the old region
        // is deleted once the save has succeeded. A copy of the link as it was stored, with
        // initialRegion, is kept for that delete. New links, links with no recorded initial region,
        // and links that were not moved skip this step.
        LinkData storedLink = null;
        if (!newLink && (initialRegion != null) && !initialRegion.equals(theLink.getLinkData().getRegion())) {
            storedLink = (LinkData)InsightUtilities.deepCopy(theLink.getLinkData());
            storedLink.setRegion(initialRegion);
        }

        // A null shell clears the group name and code key, so a link saved outside a group carries
        // none.
        theLink.getLinkData().setSaveLocation(saveLocation);
        theLink.getLinkData().setGroupName(ugShell == null ? null : ugShell.getName());
        theLink.getLinkData().setGroupCodeKey(ugShell == null ? null : ugShell.getCodeKey());

        // The date is refreshed, so the saved authorship shows the time of this save.
        authorFieldsWindow.setDateFieldToCurrentTime(); // update the date before this new link is saved
        theLink.getLinkData().setAuthorshipInfo(authorFieldsWindow.getLinkAuthorshipInfo());

        // The link's current settings are written into its data before the data is sent to be
        // saved.
        theLink.saveSettings();

        boolean saved = InsightConstants.main.saveLink(theLink.getLinkData());

        // After a successful save, the link leaves edit mode as an existing link, and its
        // authorship is added to the stored settings. A failed save is only logged, and editing
        // continues.
        if (saved) {

            if (storedLink != null) {
                // the link has been moved, so the server must be told to remove the last version it had before this save
                InsightConstants.main.deleteLink(storedLink);
            }

            newLink = false;
            theLink.setEditMode(false);
            resetLinkEditorWindow();
            InsightSettings settings = Insight.getInsightSettings();
            settings.addAuthorshipInfo(theLink.getLinkData().getAuthorshipInfo());
            Insight.saveInsightSettings();
        }
        else {
            debugOut("Unable to save link.");
        }

    } // End saveLink()


    /**
     * Delete the link from the current collection's database and remove the actual link object from this image.
     */
    protected void deleteLink() {

        boolean deleted = true;

        // Only links that already exist on the server are deleted there. A new link has not been
        // saved, so "deleted" stays true and the link is only removed from the viewer.
        if (!newLink) {
            // The link is stored under the region it had when editing began, so that region is put
            // back before the delete request. If it were not, a link the user had dragged would
            // not match the stored entry.
            if (initialRegion != null) {
                theLink.getLinkData().setRegion(initialRegion);
            }
            deleted = InsightConstants.main.deleteLink(theLink.getLinkData());
        }

        // If the server delete fails, the link stays on the viewer and the editor stays in its
        // current state, so the user can try again or cancel.
        if (deleted) {
            imageViewer.removeLink(theLink);
            resetLinkEditorWindow();
        }
        else {
            debugOut("Unable to delete link.");
        }

    } // End deleteLink()


    /**
     *  Cancels all link editing. A new link is removed; an existing link is rolled back to how it was before editing began.
     */
    protected void cancel() {

        // With no current link, only the window is reset.
        if (theLink != null) {

            // A new link is removed from the viewer. An existing link is rolled back to how it was
            // before editing began.
            if (newLink)
                imageViewer.removeLink(theLink);
            else {
                theLink.rollback();
                theLink.setEditMode(false);
            }
        }

        resetLinkEditorWindow();

    } // End cancel()


    /**
     * Create one of the panels that holds the text description for the link icon above the new link button.
     * The panel is as wide as the widest of the button, the text and the icon; the icon is drawn above the text and
     * each is centered.
     * @param text the description of the link type
     * @param icon the icon for the text
     * @param newButton a button that the user can press to create a new link of that type
     * @return a panel to hold all this data
     */
    protected JPanel createLinkCommandPanel(String text, ImageIcon icon, JButton newButton) {

        int spacing = SPACING;

        JPanel aPanel = new NoLayoutPanel();
        aPanel.setOpaque(false);

        JLabel textLabel = new JLabel(text);
        textLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        textLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        textLabel.setSize(textLabel.getPreferredSize());

        JLabel imageLabel = new JLabel(icon);
        imageLabel.setSize(icon.getIconWidth(), icon.getIconHeight());

        aPanel.add(textLabel);
        aPanel.add(imageLabel);
        aPanel.add(newButton);

        // The panel is as wide as the widest of the button, text and icon. The icon sits on top,
        // the text below it, and the button 2 pixels under the text, all centered.
        int buttonRowWidth = newButton.getWidth();
        aPanel.setSize(Math.max(Math.max(buttonRowWidth, textLabel.getWidth()), imageLabel.getWidth()),
                        newButton.getHeight()+textLabel.getHeight()+imageLabel.getHeight()+2);

        imageLabel.setLocation((aPanel.getWidth()-imageLabel.getWidth())/2, 0);
        textLabel.setLocation((aPanel.getWidth()-textLabel.getWidth())/2, imageLabel.getY()+imageLabel.getHeight());
        newButton.setLocation((aPanel.getWidth()-buttonRowWidth)/2, textLabel.getY()+textLabel.getHeight()+2);

        return aPanel;

    } // End createLinkCommandPanel(String text, ImageIcon icon, JButton newButton)


    /**
     * Create one of the panels that holds the text description for the link icon above the new link button.
     * The panel is as wide as the widest of the button, the text and the icon; the icon is drawn above the text and
     * each is centered.
     * @param text the description of the link type
     * @param icon the icon for the text
     * @param newButton a button that the user can press to create a new link of that type
     * @return a panel to hold all this data
     */
    protected JPanel createLinkCommandPanel(ResourceBundleString[] text, ImageIcon icon, JButton newButton) {

        int spacing = SPACING;

        JPanel aPanel = new NoLayoutPanel();
        aPanel.setOpaque(false);

        JLabel textLabel = new LocaleAwareJLabel(text);

        ((LocaleAwareJLabel)textLabel).setFont("D_BUTTON_FONT");
        textLabel.setSize(textLabel.getPreferredSize());
        textLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        JLabel imageLabel = new JLabel(icon);
        imageLabel.setSize(icon.getIconWidth(), icon.getIconHeight());

        aPanel.add(textLabel);
        aPanel.add(imageLabel);
        aPanel.add(newButton);

        int buttonRowWidth = newButton.getWidth();
        aPanel.setSize(Math.max(Math.max(buttonRowWidth, textLabel.getWidth()), imageLabel.getWidth()),
                        newButton.getHeight()+textLabel.getHeight()+imageLabel.getHeight()+2);

        imageLabel.setLocation((aPanel.getWidth()-imageLabel.getWidth())/2, 0);
        textLabel.setLocation((aPanel.getWidth()-textLabel.getWidth())/2, imageLabel.getY()+imageLabel.getHeight());
        newButton.setLocation((aPanel.getWidth()-buttonRowWidth)/2, textLabel.getY()+textLabel.getHeight()+2);

        return aPanel;

    } // ENd createLinkCommandPanel(ResourceBundleString[] text, ImageIcon icon, JButton newButton)


    /**
     * Returns a Label to be used above some of the drop down boxes in this link editor window.
     * @param text The text to be shown on the label.
     * @return  A label to separate the drop down menus with the font color map.
     */
    protected JLabel createLabel(String text) {

        JLabel aLabel = new JLabel(text, SwingConstants.LEFT);
        aLabel.setOpaque(false);
        aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        // The label width fits its text, and the height is the shared menu height, so it lines up
        // with the buttons.
        aLabel.setSize(aLabel.getPreferredSize().width, CollectionConfiguration.MENU_HEIGHT);

        return aLabel;

    } // End createLabel()


    /**
     * Returns a Label to be used above some of the drop down boxes in this link editor window.
     * @param text The text to be shown on the label.
     * @return  A label to separate the drop down menus with the font color map.
     */
    protected JLabel createLabel(ResourceBundleString[] text) {

        JLabel aLabel = new LocaleAwareJLabel(text, SwingConstants.LEFT);

        aLabel.setOpaque(false);
        aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        ((LocaleAwareJLabel)aLabel).setFont("D_BUTTON_FONT");

        ((LocaleAwareJLabel)aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");

        return aLabel;

    } // end of createLabel()


    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @return a formated button object
     */
    protected JButton createButton(String label, String action) {
        return createButton(label, action, 105, SwingConstants.LEFT);
    }

    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @return a formated button object
     */
    protected JButton createButton(String label, String action, int width) {
        return createButton(label, action, width, SwingConstants.LEFT);
    }

    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @param hAlign the horizontal text alignment value
     * @return a formated button object
     */
    protected JButton createButton(String label, String action, int width, int hAlign) {
        return createButton(label, action, width, hAlign, this);
    }

    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @param hAlign the horizontal text alignment value
     * @param listener the ActionListener to be added to the button
     * @return a formated button object
     */
    protected JButton createButton(String label, String action, int width, int hAlign, ActionListener listener) {
        JButton aButton = new RolloverButton(new ValueString(label)) {
            protected void setPassive() {
                // The passive look depends on the enabled state, so disabled buttons get a gray
                // outer border instead of a white one.
                if (isEnabled()) {
                    setForeground(passiveForeground);
                    setBackground(passiveBackground);
                    setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white),
                            new MatteBorder(0, 2, 0, 2, Color.black)));
                }
                else {
                    setForeground(disabledForeground);
                    setBackground(disabledBackground);
                    setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR),
                            new MatteBorder(0, 2, 0, 2, Color.black)));
                }
            }
        };
        // Disabled text is drawn in the same gray as the disabled border.
        aButton.putClientProperty("Button.disabledText", DISABLED_COLOR);
        aButton.setFont(CollectionConfiguration.BUTTON_FONT);
        aButton.setOpaque(true);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.addActionListener(listener);
        aButton.setSize(width, CollectionConfiguration.MENU_HEIGHT);
        aButton.setHorizontalAlignment(hAlign);

        return aButton;
    }

    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @return a formated button object
     */
    protected JButton createButton(ResourceBundleString[] label, String action) {
        return createButton(label, action, 105, SwingConstants.LEFT);
    }

    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @return a formated button object
     */
    protected JButton createButton(ResourceBundleString[] label, String action, int width) {
        return createButton(label, action, width, SwingConstants.LEFT);
    }

    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @param hAlign the horizontal text alignment value
     * @return a formated button object
     */
    protected JButton createButton(
        ResourceBundleString[] label, String action, int width, int hAlign) {

        return createButton(label, action, width, hAlign, this);
    }

    /**
     * Create a button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @param hAlign the horizontal text alignment value
     * @param listener the ActionListener to be added to the button
     * @return a formated button object
     */
    protected JButton createButton(ResourceBundleString[] label, String action, int width, int hAlign, ActionListener listener) {

        JButton aButton = new RolloverButton(label) {
            protected void setPassive() {
                if (isEnabled()) {
                    setForeground(passiveForeground);
                    setBackground(passiveBackground);
                    setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white),
                            new MatteBorder(0, 2, 0, 2, Color.black)));
                }
                else {
                    setForeground(disabledForeground);
                    setBackground(disabledBackground);
                    setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR),
                            new MatteBorder(0, 2, 0, 2, Color.black)));
                }
            }
        };
        aButton.putClientProperty("Button.disabledText", DISABLED_COLOR);
        ((RolloverButton)aButton).setFont("D_BUTTON_FONT");
        aButton.setOpaque(true);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.addActionListener(listener);
        aButton.setSize(width, CollectionConfiguration.MENU_HEIGHT);
        aButton.setHorizontalAlignment(hAlign);

        return aButton;
    }

    /**
     * Create a toggle button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @return a formated button object
     */
    protected JRadioButton createRadioButton(String label, String action) {
        return createRadioButton(label, action, 105, SwingConstants.LEFT);
    }


    /**
     * Create a toggle button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @return a formated button object
     */
    protected JRadioButton createRadioButton(String label, String action, int width) {
        return createRadioButton(label, action, width, SwingConstants.LEFT);
    }


    /**
     * Create a toggle button for a certain command.
     * @param label the text for the button
     * @param action the action it peforms
     * @param width the width for the button
     * @param hAlign the horizontal text alignment value
     * @return a formated button object
     */
    protected JRadioButton createRadioButton(String label, String action, int width, int hAlign) {
        JRadioButton aRadioButton = new RolloverRadioButton(label) {
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);

                // The mouse listener is removed before it might be added again. Repeated
                // setEnabled(true) calls therefore never register it twice, and a disabled button
                // gets no rollover.
                removeMouseListener(this);
                if (enabled) {

                    addMouseListener(this);

                    passiveBorder=new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white),
                                              new MatteBorder(0, 2, 0, 2, Color.black));
                    setPassive();
                }
                else {

                    passiveBorder=new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR),
                                              new MatteBorder(0, 2, 0, 2, Color.black));
                    setPassive();
                }
                repaint();
            }
        };

        aRadioButton.putClientProperty("Button.disabledText", DISABLED_COLOR);
        aRadioButton.setFont(CollectionConfiguration.BUTTON_FONT);
        aRadioButton.setOpaque(true);
        aRadioButton.setFocusPainted(false);
        aRadioButton.setActionCommand(action);
        aRadioButton.addActionListener(this);
        aRadioButton.setSize(width, CollectionConfiguration.MENU_HEIGHT);
        aRadioButton.setHorizontalAlignment(hAlign);

        return aRadioButton;

    } // End createRadioButton(String label, String action, int width, int hAlign)


    /**
     * Creates a symbol button, one with an icon for a decoration and an action to perform when pressed.
     * @param passive The image to display when not pressed or rolled over.
     * @param rollover The image to display when the mouse rolls over the button.
     * @param pressed The image to display when the button is pressed.
     * @param action The command typed when the button is pressed.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action) {
        return createImageButton(passive, rollover, pressed, action, this);
    }


    /**
     * Creates a symbol button, one with an icon for a decoration and an action to perform when pressed.
     * @param passive The image to display when not pressed or rolled over.
     * @param rollover The image to display when the mouse rolls over the button.
     * @param pressed The image to display when the button is pressed.
     * @param action The command typed when the button is pressed.
     * @param al  The action listener that will receive the button's action.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action, ActionListener al) {

        JButton aButton = new JButton(passive);
        aButton.setRolloverIcon(rollover);
        aButton.setPressedIcon(pressed);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.addActionListener(al);
        // The window gets mouse events from icon buttons as well as their actions.
        aButton.addMouseListener(this);
        aButton.setMargin(new Insets(0, 0, 0, 0));
        aButton.setBorderPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setBorder(null);
        // The button is sized to the passive icon, so all three icons should be the same size.
        aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
        return aButton;
    }


    /**
     * Creates a symbol button, one with an icon for a decoration and an action to perform when pressed.
     * @param passive The image to display when not pressed or rolled over.
     * @param rollover The image to display when the mouse rolls over the button.
     * @param pressed The image to display when the button is pressed.
     * @param action The command typed when the button is pressed.
     * @param text The resource key of the button text, or an empty String for none.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action,
                                            String text) {

        return createImageButton(passive, rollover, pressed, action, this, text);

    } // End createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action, String text)


    /**
     * Creates a symbol button, one with an icon for a decoration and an action to perform when pressed.
     * @param passive The image to display when not pressed or rolled over.
     * @param rollover The image to display when the mouse rolls over the button.
     * @param pressed The image to display when the button is pressed.
     * @param action The command typed when the button is pressed.
     * @param al  The action listener that will receive the button's action.
     * @param text The resource key of the button text, or an empty String for none.
     */
    protected JButton createImageButton(ImageIcon passive, ImageIcon rollover,
                                                ImageIcon pressed, String action,
                                                ActionListener al, String text) {

        JButton aButton;

        // An empty text gives an icon-only button. Otherwise the text is looked up as a resource
        // key.
        if (text.equals("")) {
            aButton = new LocaleAwareJButton(passive);
        }
        else {
            aButton = new LocaleAwareJButton(new ResourceBundleString[] { new KeyString(text) }, passive);
        }

        aButton.setRolloverIcon(rollover);
        aButton.setPressedIcon(pressed);
        aButton.setFocusPainted(false);
        aButton.setActionCommand(action);
        aButton.addActionListener(al);

        aButton.addMouseListener(this);

        aButton.setMargin(new Insets(0, 0, 0, 0));
        aButton.setBorderPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setBorder(null);
        aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

        return aButton;

    } // End createImageButton()

} // End LinkEditorWindow
