/*
 * Builds and runs a floating palette window that creates, edits, saves, deletes and cancels the
 * annotation, image (media) and web links on the image shown by one ImageViewer. The constructor
 * builds every widget through createComponents, sizes the window and starts link election on the
 * viewer. Buttons and menus route through actionPerformed and itemStateChanged into createNewLink,
 * editLinkSelected, mousePressedOnMedia, showSaveWindow, deleteLink and cancel. Shared state
 * (theLink, newLink, settingPoint, selectingLinkedMedia, phase1LinkDataReceived,
 * areRequiredAuthorFieldsSet) records which step the user is on and, through
 * determineLinkReadyToSave, whether saving is allowed. Every cancel, and each successful save or
 * delete, ends in resetLinkEditorWindow, which restores the idle layout and restarts link
 * election.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.RolloverButton;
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
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.WebLinkData;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class used for creating and editing annotation, image, and web links
 * on an image.
 *
 */
public class LinkEditorWindow extends MediaWorkspacePaletteWindow
                              implements ActionListener, ItemListener,
                                         DocumentListener, KeyListener,
                                         MediaViewerToolListener
{
    // Command Strings for Links
    public static final String NEW_LINK_COMMAND     = "new-link-";
    /**
     * Action commands matched in actionPerformed. NEW_LINK_COMMAND above is only a prefix: the
     * new-link buttons append the link type digit, so "new-link-2" is parsed back to type 2 before
     * createNewLink runs.
     */
    public static final String CLOSE_COMMAND        = "close-window";
    public static final String SAVE_COMMAND         = "save-link";
    public static final String DELETE_COMMAND       = "delete-link";
    public static final String CANCEL_COMMAND       = "cancel-link";
    public static final String SET_POINT_COMMAND    = "set-link-point";
    public static final String SET_RECT_COMMAND     = "set-link-rect";
    /**
     * The two display-mode commands only change annotation links (type 1); for other link types
     * actionPerformed ignores them.
     */
    public static final String SET_DISPLAY_MODE_ICON
                                                    = "set-display-mode-icon";
    public static final String SET_DISPLAY_MODE_IMMEDIATE
                                                    = "set-display-mode-immediate";
    /**
     * Starts a media viewer election; the next click on a different viewer is taken as the image
     * link's target in mousePressedOnMedia.
     */
    public static final String SELECT_IMAGE_COMMAND = "select-second-image";
    public static final String WEB_BROWSER_COMMAND  = "browser-window";
    public static final String SHOW_LINK_INFO_COMMAND
                                                    = "show-link-info";

    // Max allowed width for link menus
    public static final int LINK_EDITOR_WIDTH = 285;
    // Vertical space between panels
    public static final int PANEL_SPACING     = 2;
    // Horizontal and vertical spacing within panels
    public static final int SPACING           = 5;
    // Height for authorship fields
    public static final int AUTHOR_FIELDS_HEIGHT = 189;

    /**
     * Font menu entries in index order. itemStateChanged uses the selected index straight into
     * this array, so fontMenu and FONT_NAMES must stay aligned; entry 0 is the default font for a
     * new annotation.
     */
    public static final String[] FONT_NAMES = {"Dialog",
                                               "Monospaced",
                                               "SansSerif",
                                               "Serif"};

    /**
     * Size menu entries in index order, read by index the same way as FONT_NAMES. Entry 4 (12
     * points) is the default size for a new annotation, and getNearestFontSize searches this
     * array.
     */
    public static final Integer[] FONT_SIZES = {new Integer(8),
                                                new Integer(9),
                                                new Integer(10),
                                                new Integer(11),
                                                new Integer(12),
                                                new Integer(13),
                                                new Integer(14),
                                                new Integer(15)};

    /**
     * Not final: the constructor replaces it with localized names when resource bundles are on,
     * keeping the same colors in the same order. Because it is static, the replacement is seen by
     * every instance. Index 0 is the default annotation color, 1 the image link color and 2 the
     * web link color, and colorMenu is built from whatever array is current when createComponents
     * runs.
     */
    public static ColorNameTuple[] COLORS
                        = {new ColorNameTuple("Blue", new Color(5,145,252)),
                           new ColorNameTuple("Orange",
                                              CollectionConfiguration.HIGHLIGHT_COLOR),
                           new ColorNameTuple("Yellow", new Color(255,244,0)),
                           new ColorNameTuple("Lime Green", 
                                              new Color(125,198,34)),
                           new ColorNameTuple("Red", new Color(254,0,1)),
                           new ColorNameTuple("Turquoise",
                                              new Color(1,255,255)),
                           new ColorNameTuple("Magenta", 
                                              new Color(255,0,254)),
                           new ColorNameTuple("Light Blue", 
                                              new Color(159,207,243)),
                           new ColorNameTuple("Mauve", 
                                              new Color(149,150,198)),
                           new ColorNameTuple("Tan", new Color(201,164,111)),
                           new ColorNameTuple("Olive", new Color(168,165,2))};

    /**
     * Stored as the "Button.disabledText" client property on every button made by createButton and
     * createRadioButton.
     */
    public static final Color DISABLED_COLOR = new Color(138,138,138);

    /**
     * Supplies the desktop, the status bar, the control panel and the media viewer election calls
     * used throughout.
     */
    protected MediaWorkspace mediaWorkspace;
    /**
     * Viewer whose links are being edited. setImageViewer swaps it, and closeWindow sets it to
     * null.
     */
    protected ImageViewer imageViewer;
    /**
     * Receives the captions that the CaptionListeners on the grip and close button write while the
     * pointer hovers over them.
     */
    protected StatusBar statusBar;

    /**
     * The three new-link buttons carry the action commands "new-link-1", "new-link-2" and
     * "new-link-3"; resetLinkEditorWindow re-enables them.
     */
    protected JButton closeButton,
                      newAnnotation,
                      newImage,
                      newWeb;

    /**
     * commandPanel holds the three new-link panels; commandSubPanel is cleared and refilled per
     * link type by activateCommandSubWindow; instructionBar shows the next step. doLayout stacks
     * them in this order.
     */
    protected JPanel commandPanel,
                     commandSubPanel,
                     instructionBar;

    protected JLabel instruction;

    /**
     * Its 18-pixel height is part of the window heights computed in showLinkInfoBar and
     * showAuthorFields.
     */
    protected JPanel linkInfoBar;

    /**
     * linkInfoLabel is placed on linkInfoBar next to showLinkInfoButton; findButton is a label
     * positioned at the bar's right edge.
     */
    protected JLabel linkInfoLabel,
                     findButton;

    /**
     * Issues SHOW_LINK_INFO_COMMAND, which toggles the author fields window.
     */
    protected JButton showLinkInfoButton;

    /**
     * Calls setRequiredAuthorFieldsSet back when its required fields change. showSaveWindow
     * disables it while the save window is up.
     */
    protected LinkAuthorFieldsWindow authorFieldsWindow;

    /**
     * Logs at debug level 2.
     */
    public static void debugOut(String message)
    {
        debugOut(message, 2);
    }


    /**
     * Prefixes every message with the class name before passing it to Debug.
     */
    public static void debugOut(String message, int debugValue)
    {
        Debug.debugOut("LinkEditorWindow: " + message, debugValue);
    }

    /**
     * Returns the matching entry of the FONT_SIZES array, or the
     * given size itself if it is not present there.
     *
     * @param size The font size to look up.
     * @return The matching font size, or param @size.
     */
    public static int getNearestFontSize(int size)
    {
        // Only exact matches are found, with no rounding: 12 gives 12, while 16 (absent from the
        // array) is returned unchanged as 16.
        for(int i=0; i<FONT_SIZES.length; i++)
            if(FONT_SIZES[i].intValue() == size)
                return FONT_SIZES[i];
        return size;
    }

    /** Tracks whether the link info bar is shown. */
    protected boolean linkInfoBarShown = false;
    /** Tracks whether the author fields window is currently active. */
    protected boolean authorFieldsWindowShown = false;
    /** Tracks whether the author fields window has been shown. */
    protected boolean isInitialLink = true;
    /** Tracks whether all required fields have had values provided. */
    protected boolean areRequiredAuthorFieldsSet = false;
    /** Assures enable save button when phase 1 data received. */
    protected boolean phase1LinkDataReceived = false;

    /**
     * These labels and buttons are shared across all three link-type layouts;
     * activateCommandSubWindow re-adds and repositions them each time the sub panel is rebuilt.
     */
    protected JLabel setLinkLabel;
    protected JButton setPointButton,
                      saveButton, deleteButton, cancelButton;

    /**
     * displayModeLabel is never added to a panel; the web layout only measures its width to offset
     * the point button.
     */
    protected JLabel  selectFontLabel, selectColorLabel, selectSizeLabel,
                      displayModeLabel;
    /**
     * Selected indices map to FONT_NAMES, COLORS and FONT_SIZES respectively. All three report to
     * itemStateChanged.
     */
    protected JComboBox fontMenu, colorMenu, sizeMenu;

    /**
     * Image link controls. The thumbnail label shows the linked viewer's mini thumbnail once one
     * is picked.
     */
    protected JLabel selectImgLabel;
    protected JButton selectImgButton;
    protected JLabel linkedImgThumbLabel;

    /**
     * Web link controls. Edits in urlEntryField are copied into the WebLink by insertUpdate and
     * removeUpdate.
     */
    protected JLabel  urlEntryLabel;
    protected JTextField urlEntryField;
    protected JButton browseButton;

    /**
     * Link being created or edited; null until the first new or selected link. Most handlers
     * dereference it without a check.
     */
    protected Link theLink;
    /**
     * True while theLink has not been saved. cancel then removes it from the viewer instead of
     * rolling it back, and deleteLink skips the server delete.
     */
    protected boolean newLink;
    /**
     * True from the point button press until the next click on this window's viewer reaches
     * mousePressedOnMedia.
     */
    protected boolean settingPoint;
    /**
     * True during media viewer election. setImageViewer ignores viewer changes while it is set, so
     * clicking the target viewer does not rebind the editor.
     */
    protected boolean selectingLinkedMedia;

    /**
     * Region the existing link had when editing began. saveLink uses it to delete the stored copy
     * at its old position before saving a moved link, and deleteLink restores it before deleting.
     */
    protected Rectangle initialRegion;

    // SavedWindow variables
    protected LinkSaveWindow saveWindow;
    /**
     * Tracks whether the LinkSaveWindow currently covers commandSubPanel.
     */
    protected boolean saveWindowShown;
    /**
     * Base window height: the grip area plus the three stacked panels, without the author fields
     * or link info bar.
     */
    protected int startingWindowHeight;

    /** A panel displayed over the top of window to protect window elements 
	from direct user interaction. Usually used to display messages 
        to user.
    */
    protected JPanel protectiveCover;

    /** Panel displaying protective message window to user. */
    protected JPanel messageWindow;

    /** Area for placement of protective message. */
    protected JTextArea messageBox;

    /** OK button for protective message window. */
    protected JButton okButton;

    /**
     * InsightResourceBundle instance.
     */
    protected InsightResourceBundle irb = null;
    
    // Constructors ********************************************************
    /**
     * A window class for editing and creating links, as well as
     * editting of their contents such as annotation text.
     * 
     * @param mediaWorkspace the MediaWorkspace.
     * @param imageViewer the ImageViewer that serves as this links parent.
     */
    public LinkEditorWindow(MediaWorkspace mediaWorkspace, ImageViewer imageViewer)
    {
        // The palette window is hosted on the workspace desktop.
        super(mediaWorkspace.getDesktop());

        theLink = null;
        newLink = false;
        settingPoint = false;
        selectingLinkedMedia = false;
        initialRegion = null;

        saveWindow = null;
        saveWindowShown = false;

        // Cached bundle instance; the COLORS relocalization below fetches the same manager again.
        irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();

        this.mediaWorkspace = mediaWorkspace;
        this.statusBar = mediaWorkspace.getStatusBar();

        this.imageViewer = imageViewer;

        // Labels come either from resource bundle keys or from fixed English text; every later UI
        // string in this class branches on the same flag.
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                setLinkLabel = createLabel(new ResourceBundleString[] {new KeyString("T_SET_LINK")});
                selectFontLabel = createLabel(new ResourceBundleString[] {new KeyString("T_SELECT_FONT")});
                selectColorLabel = createLabel(new ResourceBundleString[] {new KeyString("T_SELECT_COLOR")});
                selectSizeLabel = createLabel(new ResourceBundleString[] {new KeyString("T_SELECT_SIZE")});
                displayModeLabel = createLabel(new ResourceBundleString[] {new KeyString("T_DISPLAY_MODE")});
                urlEntryLabel = createLabel(new ResourceBundleString[] {new KeyString("T_ENTER_WEB_ADDRESS_COLON")});
                selectImgLabel = createLabel(new ResourceBundleString[] {new KeyString("T_THE_LINKED_MEDIA")});

                InsightResourceBundle insightResourceBundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle(); 

                // Replaces the shared static array with localized names over the same colors in
                // the same order. This must happen before createComponents, because colorMenu is
                // built from COLORS, and the default color indices used in createNewLink keep
                // their meaning.
                COLORS  = new ColorNameTuple[]{
                            new ColorNameTuple(insightResourceBundle.get("T_BLUE"), new Color(5,145,252)),
                            new ColorNameTuple(insightResourceBundle.get("T_ORANGE"),
                                      CollectionConfiguration.HIGHLIGHT_COLOR),
                            new ColorNameTuple(insightResourceBundle.get("T_YELLOW"), new Color(255,244,0)),
                            new ColorNameTuple(insightResourceBundle.get("T_LIME_GREEN"),
                                      new Color(125,198,34)),
                            new ColorNameTuple(insightResourceBundle.get("T_RED"), new Color(254,0,1)),
                            new ColorNameTuple(insightResourceBundle.get("T_TURQUOISE"),
                                      new Color(1,255,255)),
                            new ColorNameTuple(insightResourceBundle.get("T_MAGENTA"),
                                      new Color(255,0,254)),
                            new ColorNameTuple(insightResourceBundle.get("T_LIGHT_BLUE"),
                                      new Color(159,207,243)),
                            new ColorNameTuple(insightResourceBundle.get("T_MAUVE"),
                                      new Color(149,150,198)),
                            new ColorNameTuple(insightResourceBundle.get("T_TAN"),
                                      new Color(201,164,111)),
                            new ColorNameTuple(insightResourceBundle.get("T_OLIVE"),
                                      new Color(168,165,2))};
        }
        else
        {
                setLinkLabel = createLabel("Set link:");
                selectFontLabel = createLabel("Select font:");
                selectColorLabel = createLabel("Select color:");
                selectSizeLabel = createLabel("Select size:");
                displayModeLabel = createLabel("Display mode:");
                urlEntryLabel = createLabel("Enter the web address:");
                selectImgLabel = createLabel("The linked media:");
        }

        // Binds this editor to the viewer; setImageViewer and closeWindow undo the binding by
        // passing null.
        imageViewer.setLinkEditorWindow(this);

        // Control-bar buttons make captions in the status bar:
        CaptionListener captionlistener;
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                captionlistener = new CaptionListener(statusBar,
                                                      new ResourceBundleString[]
                                                      {new KeyString("T_MOVE_LINK_WINDOW")});
        }
        else
        {
                captionlistener = new CaptionListener(statusBar,
                                                      "Move the link editor window.");
        }
        // The grip's text is cleared, and hovering over it shows the move caption in the status
        // bar instead.
        controlGrip.setText("");
        controlGrip.addMouseListener(captionlistener);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                // The close button uses the shared internal-window close icon and sends
                // CLOSE_COMMAND to this window.
                closeButton = SimpleComponent.createImageButton(
                                        UIManager.getIcon("InsightInternalWindow.closeIcon"),
                                        null, null,
                                        CLOSE_COMMAND, null, this);
                ((LocaleAwareJButton)closeButton).setToolTipText(new KeyString("T_CLOSE_LINKING_EDITOR_WINDOW"));

                captionlistener = new CaptionListener(statusBar,
                                                      new ResourceBundleString[]
                                                      {new KeyString("T_CLOSE_THE_LINKING_EDITOR_WINDOW")});
                closeButton.addMouseListener(captionlistener);
        }
        else
        {
                closeButton = SimpleComponent.createImageButton(
                                        UIManager.getIcon("InsightInternalWindow.closeIcon"),
                                        null, null,
                                        CLOSE_COMMAND, null, this);
                closeButton.setToolTipText("Close linking editor window");

                captionlistener = new CaptionListener(statusBar,
                                                      "Close the linking editor window.");
                closeButton.addMouseListener(captionlistener);
        }
        // Index 0 puts the close button at the front of the content pane so it paints over the
        // grip it sits on.
        getContentPane().add(closeButton, 0);

        // Must run before the height sum below, because the panel sizes are only set in
        // createComponents.
        createComponents();
        // 24 is the 18-pixel grip plus three 2-pixel PANEL_SPACING gaps, matching doLayout. With
        // the 152-pixel sub panel, the height is 24 + commandPanel + 152 + instructionBar.
        startingWindowHeight = 24
                               + commandPanel.getHeight()
                               + commandSubPanel.getHeight()
                               + instructionBar.getHeight();

        // Width is fixed at 285; all sub-panel layouts assume it.
        setSize(LINK_EDITOR_WIDTH, startingWindowHeight);
        // Shows the author fields from the start, growing the window by their height plus 2 below
        // the starting height.
        showAuthorFields(true);

        // Starts the idle link-election state; createNewLink and editLinkSelected end it, and
        // resetLinkEditorWindow begins it again.
        imageViewer.beginLinkElection();
    }

    public MediaWorkspace getMediaWorkspace()
    {
        return this.mediaWorkspace;
    }

    // Public Methods *******************************************************
    /**
     * Builds the LinkEditorWindow layout on-the-fly.
     */
    public void doLayout()
    {
        // Absolute layout: the grip spans the full width at 18 pixels high. The author fields
        // window is not placed here; showAuthorFields positions it.
        controlGrip.setBounds(0, 0, getWidth(), 18);

        // Right-aligns the close button inside the grip's right inset and centres it vertically in
        // the grip.
        closeButton.setLocation(controlGrip.getWidth() - controlGrip.getInsets().right
                                - closeButton.getWidth(),
                                (controlGrip.getHeight() - closeButton.getHeight()) / 2);

        // Each panel starts PANEL_SPACING below the bottom of the one above, so height changes in
        // a panel shift everything beneath it.
        commandPanel.setLocation(0, controlGrip.getHeight() + PANEL_SPACING);
        commandSubPanel.setLocation(0, commandPanel.getY()
                                       + commandPanel.getHeight()
                                       + PANEL_SPACING);
        instructionBar.setLocation(0, commandSubPanel.getY()
                                      + commandSubPanel.getHeight()
                                      + PANEL_SPACING);
    }

    /**
     * Update the areRequiredAuthorFieldsSet variable. Called from the
     * linkAuthorFieldsWindow object.
     *
     * @param areRequiredAuthorFieldsSet <code>boolean</code> indicating
     * whether the required author fields have been set.
     */
    public void setRequiredAuthorFieldsSet(boolean areRequiredAuthorFieldsSet)
    {
        // Stores the flag and immediately recomputes the save button state and instruction text.
        this.areRequiredAuthorFieldsSet = areRequiredAuthorFieldsSet;
        determineLinkReadyToSave();
    }

    /**
     * Updates the editor window to provide control of links bound to this
     * ImageViewer.
     *
     * @param imageViewer A reference to the ImageViewer instance to control
     * links of.
     */
    public void setImageViewer(ImageViewer imageViewer)
    {
        try
        {
            // Viewer changes are ignored while media election runs, since the clicked target
            // viewer must not become the edited one, and null viewers are ignored too.
            if(!selectingLinkedMedia && (imageViewer != null))
            {
                // No previous viewer, as after closeWindow: nothing to detach, just bind and
                // reset.
                if(this.imageViewer == null) // first time
                {
					this.imageViewer = imageViewer;
					resetLinkEditorWindow();
                }
                else
				if(!imageViewer.equals(this.imageViewer))
				{
                    // Detaches from the old viewer first. A still-unsaved link is removed from it,
                    // and an edited link is rolled back and leaves edit mode, so no half-done link
                    // is left behind.
                    this.imageViewer.setLinkEditorWindow(null);
					this.imageViewer.removeMediaViewerToolListener(this);
					if(theLink != null)
					{
						if(newLink)
                        {
							this.imageViewer.removeLink(theLink);
                        }
						else // if editting & re-binding
						{
                            // Revert to last saved position & size, if any:
							theLink.rollback();
							theLink.setEditMode(false);
						}
					}
                    // now for the real deal.
                    this.imageViewer = imageViewer;
                    // Resets the window against the new viewer; this rebinds the editor and
                    // restarts link election there.
                    resetLinkEditorWindow();
                }
            }
        }
        catch(Exception e)
        {
            // Any failure during rebinding is only logged; the fields may be left partly switched.
            debugOut("Exception in setImageViewer(): "+ e);
        }
    }

    /**
     * Returns the window to its initial state and restarts link election
     * on the current ImageViewer.
     */
    public void resetLinkEditorWindow()
    {
        // Clears every step flag so no pending point click or media selection survives the reset.
        settingPoint = false;
        selectingLinkedMedia = false;
        phase1LinkDataReceived = false;

        // Ends any media viewer election this window started.
        mediaWorkspace.endMediaViewerElection(this);

        // Detaches from an annotation link's text so later typing there no longer drives the save
        // state. theLink itself is kept.
        if((theLink != null) && (theLink.getLinkType() == 1))
        {
            ((AnnotationLink)theLink).removeDocumentListener(this);
        }
        // Rebinds the editor to the current viewer, which setImageViewer may have just changed.
        imageViewer.setLinkEditorWindow(this);

        // Empties the type-specific controls, leaving only the new-link buttons and the
        // instruction.
        commandSubPanel.removeAll();

        newAnnotation.setEnabled(true);
        newImage.setEnabled(true);
        newWeb.setEnabled(true);
        // Re-enables the URL field and select-media button, which createNewLink disables until an
        // anchor point is set.
        urlEntryField.setEnabled(true);
        selectImgButton.setEnabled(true);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                         {new KeyString("T_CLICK_LINK_SELECT_LINK")});
                ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
        }
        else
        {
                instruction.setText("Create a new link or select a link to edit.");
        }
        commandSubPanel.repaint();

        // Hiding the save window also re-enables the author fields.
        showSaveWindow(false);
        authorFieldsWindow.resetAuthorshipInfo();

        // Returns the viewer to link election, ready for a new link or for picking an existing
        // one.
        imageViewer.beginLinkElection();
    }

    /**
     * Prepare LinkEditorWindow for new link creation.
     *
     * @param newLinkType The type of the new link to create.
     */
    public void createNewLink(int newLinkType)
    {
        // Ends the link election started by resetLinkEditorWindow before the new link is built.
        imageViewer.endLinkElection();

        // Type 1 is an annotation link, 2 an image link and 3 a web link, matching the casts used
        // throughout the class.
        if(newLinkType == 1)
        {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                        ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                                 {new KeyString("T_SET_ANCHOR_POSITION")});
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else
                {
                        instruction.setText("Set the link anchor position. Click 'point' button.");
                }

                // New annotation defaults: COLORS[0], empty text, and FONT_NAMES[0] bold at
                // FONT_SIZES[4] (12 points). No region is set until the user clicks an anchor
                // point.
                AnnotationLinkData data = new AnnotationLinkData(imageViewer,
                                                                 imageViewer.getObjectID(),
                                                                 imageViewer.getImageID(), null,
                                                                 COLORS[0].color, "",
                                                                 (new Font(FONT_NAMES[0],
                                                                   Font.BOLD,
                                                                   FONT_SIZES[4].intValue())));
                Dimension imageViewWndSize;
                // The desktop size is the reference for converting the pixel sizes below into
                // virtual coordinates.
                imageViewWndSize = (mediaWorkspace.getDesktop()).getSize();

                // A 150×110 pixel text window placed 150 pixels right and 165 pixels above the
                // anchor, each converted with Link.translateToVirtual against the desktop width or
                // height.
                data.setTextWndSize(new Dimension(
                                    Link.translateToVirtual(150,  imageViewWndSize.width),
                                    Link.translateToVirtual(110,  imageViewWndSize.height)));
                data.setTextWndDistance(new Dimension(
                                    Link.translateToVirtual(150,  imageViewWndSize.width),
                                    Link.translateToVirtual(-165, imageViewWndSize.height)));
                theLink = new AnnotationLink(data, imageViewer,
                        mediaWorkspace, true);
                ((AnnotationLink)theLink).addDocumentListener(this);
                // Marks the link as unsaved, so cancel removes it instead of rolling it back.
                newLink = true;
        }
        else if(newLinkType == 2)
        {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                        ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                                 {new KeyString("T_SET_ANCHOR_POSITION")});
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else
                {
                        instruction.setText("Set the link anchor position. Click 'point' button.");
                }

                // Image links start with COLORS[1] and no linked viewer.
                ImageLinkData data =
                        new ImageLinkData(imageViewer,
                                          imageViewer.getObjectID(),
                                          imageViewer.getImageID());
                data.setColor(COLORS[1].color);
                theLink = new ImageLink(data, imageViewer, mediaWorkspace, true);
                newLink = true;

                // Media selection stays disabled until an anchor point is clicked;
                // mousePressedOnMedia re-enables it.
                selectImgButton.setEnabled(false);
        }
        else if(newLinkType == 3)
        {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                        ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                                 {new KeyString("T_SET_ANCHOR_POSITION")});
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else
                {
                        instruction.setText("Set the link anchor position. Click 'point' button.");
                }

                // Web links start with an empty address and COLORS[2].
                WebLinkData data =
                        new WebLinkData(imageViewer,
                                        imageViewer.getObjectID(),
                                        imageViewer.getImageID(),
                                        "");
                data.setColor(COLORS[2].color);
                theLink = new WebLink(data, imageViewer, mediaWorkspace, true);
                newLink = true;

                // URL entry stays disabled until the anchor is placed; mousePressedOnMedia enables
                // it and gives it focus.
                urlEntryField.setEnabled(false);
        }

        if(newLink) 
        {
                // disable save button by default.
                saveButton.setEnabled(false);

                // Builds the controls for the new type, disabled save button included.
                activateCommandSubWindow(newLinkType);
        
                // Both branches set the link type, the current username and the current time; only
                // the very first new link also clears the authorship info beforehand.
                if(isInitialLink)
                {
                        // for the initial link, reset the authorship information first

                        authorFieldsWindow.resetAuthorshipInfo();
                        authorFieldsWindow.setLinkType(newLinkType);
                        authorFieldsWindow.setUsername(
                                InsightConstants.main.getInsightUsername());
                        authorFieldsWindow.setDateFieldToCurrentTime();
                }
                else
                {
                        authorFieldsWindow.setLinkType(newLinkType);
                        authorFieldsWindow.setUsername(
                                        InsightConstants.main.getInsightUsername());
                        authorFieldsWindow.setDateFieldToCurrentTime();
                }
                // The link has no text, address or target yet, so saving stays blocked until phase
                // 1 data arrives.
                isInitialLink = false;
                phase1LinkDataReceived = false;
            }

    }

    /**
     * Prepare LinkEditorWindow for editting of an existing link.
     *
     * @param theLink The link to be edited by this instance.
     */
    public void editLinkSelected(Link theLink)
    {
        // Passing null removes any earlier refusal message and its protective cover.
        showMessage(null);
        // Permission is judged by save location in canEditLink.
        if(canEditLink(theLink))
        {
            // Setup LinkEditorWindow for editting this link:
            this.theLink = theLink;
            // Annotation text edits must reach insertUpdate and removeUpdate;
            // resetLinkEditorWindow and closeWindow remove this listener.
            if(this.theLink.getLinkType() == 1)
            {
                    ((AnnotationLink)this.theLink).addDocumentListener(this);
            }

            // Snapshots the stored region so saveLink can tell whether the link was moved and
            // deleteLink can find the stored copy.
            initialRegion = this.theLink.getLinkData().getRegion();

            // Ends link election, so the selection stays fixed while the link is edited.
            imageViewer.endLinkElection();
            newLink = false;

            // Laying out the sub panel also syncs the menus to the link's font, size and color.
            activateCommandSubWindow(this.theLink.getLinkType());
            this.theLink.setEditMode(true);

            // Web links are excluded from activate; the other two types are activated for editing.
            if(this.theLink.getLinkType() != 3)
                    this.theLink.activate();   // Show selection handles on link.

            // propagate authorship information into the information fields
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                    // Copies the stored authorship into the author fields along with a readable
                    // save location: collection name, group name, local disk, or unknown plus the
                    // number.
                    authorFieldsWindow.setAuthorshipInfo(this.theLink.getLinkData().getAuthorshipInfo(),
                                    this.theLink.getLinkType(),
                                    this.theLink.getLinkData().getSaveLocation(),
                                    getLocationResourceBundleString());
            }
            else
            {
                    authorFieldsWindow.setAuthorshipInfo(this.theLink.getLinkData().getAuthorshipInfo(),
                                    this.theLink.getLinkType(),
                                    this.theLink.getLinkData().getSaveLocation(),
                                    getLocationString());
            }

            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                    ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                             {new KeyString("T_EDIT_THE_LINK")});
                    ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
            }
            else
            {
                    instruction.setText("Edit the link.");
            }

            // An existing link already has its phase 1 data. Passing false keeps "Edit the link."
            // unless a required author field is missing; that instruction is written regardless of
            // the flag.
            isInitialLink = false;
            phase1LinkDataReceived = true;
            determineLinkReadyToSave(false);
        }
        else
        {
            // The refusal replaces the editing controls with a message panel until OK is pressed;
            // theLink is left unchanged.
            String message = "Sorry, you are not authorized to edit this link. "
                             + "Please select another.";
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
            	message = InsightResourceBundleManager.constructFinalString(new KeyString("T_LINK_EDIT_UNAUTHORIZED"));
            }
            showMessage(message);
        }
    }

    /**
     * Removes current command sub-window elements and replaces them
     * with appropriate elements for newly elected link type.
     *
     * @param linkType The link type of active link.
     */
    public void activateCommandSubWindow(int linkType)
    {
        // Removes whatever was in the sub panel before adding the controls for this type; an
        // unknown type leaves it empty.
        commandSubPanel.removeAll();
        if(linkType == 1)
        {
            int left = 10,
                top  = 10;
            commandSubPanel.add(setLinkLabel);
            commandSubPanel.add(setPointButton);
            commandSubPanel.add(selectFontLabel);
            commandSubPanel.add(selectColorLabel);
            commandSubPanel.add(selectSizeLabel);
            commandSubPanel.add(fontMenu);
            commandSubPanel.add(colorMenu);
            commandSubPanel.add(sizeMenu);
            commandSubPanel.add(saveButton);
            commandSubPanel.add(deleteButton);
            commandSubPanel.add(cancelButton);

            // Three columns sized from the 85-pixel buttons: column1 = 10, column2 = 10 + 85 + 5 =
            // 100, column3 = 100 + 85 + 5 = 190.
            int column1 = left,
                column2 = column1 + saveButton.getWidth() + SPACING,
                column3 = column2 + deleteButton.getWidth() + SPACING;

            setLinkLabel.setLocation(column1, top);
            setPointButton.setLocation(column2, top);
            // The font, size and color rows start 10 pixels below the "Set link" row, each menu
            // SPACING below its label.
            selectFontLabel.setLocation(column1, setLinkLabel.getY()
                                                 + setLinkLabel.getHeight() + 10);
            fontMenu.setLocation(selectFontLabel.getX(), selectFontLabel.getY()
                                                         + selectFontLabel.getHeight()
                                                         + SPACING);

            selectSizeLabel.setLocation(column2, selectFontLabel.getY());
            sizeMenu.setLocation(selectSizeLabel.getX(), selectSizeLabel.getY()
                                                         + selectSizeLabel.getHeight()
                                                         + SPACING);
            selectColorLabel.setLocation(column3, selectSizeLabel.getY());
            colorMenu.setLocation(selectColorLabel.getX(), selectColorLabel.getY()
                                                           + selectColorLabel.getHeight()
                                                           + SPACING);

            // The button row is anchored to the sub panel's bottom edge: y = 152 − (button height
            // + 5 + 3).
            saveButton.setLocation(column1, commandSubPanel.getHeight()
                                            - (saveButton.getHeight() + SPACING + 3));
            deleteButton.setLocation(column2, saveButton.getY());
            cancelButton.setLocation(column3, saveButton.getY());

            // Determine the values the user sees for menus:
            AnnotationLinkData data = (AnnotationLinkData)theLink.getLinkData();

            // The menus are listening, so each index change below fires itemStateChanged and
            // reapplies that entry to the link. A font, size or color absent from the arrays
            // therefore ends up replaced by entry 0.
            Font font = data.getFont();
            fontMenu.setSelectedIndex(0);
            for(int i=0; i < FONT_NAMES.length; i++)
            {
                if(FONT_NAMES[i].equals(font.getName()))
                {
                    fontMenu.setSelectedIndex(i);
                    break;
                }
            }
            // Finds the menu row whose size equals the link font's point size; the first match
            // wins.
            sizeMenu.setSelectedIndex(0);
            for(int i=0; i < FONT_SIZES.length; i++)
            {
                if(FONT_SIZES[i].intValue() == font.getSize())
                {
                    sizeMenu.setSelectedIndex(i);
                    break;
                }
            }

            // Colors match by Color.equals, so only an exact RGB and alpha match selects a row.
            Color color = data.getColor();
            colorMenu.setSelectedIndex(0);
            for(int i=0; i < COLORS.length; i++)
                if(COLORS[i].color.equals(color))
                {
                    colorMenu.setSelectedIndex(i);
                    break;
                }

            // The menus are relaid out after the programmatic selection so they show the chosen
            // entry.
            fontMenu.doLayout();
            sizeMenu.doLayout();
            colorMenu.doLayout();
        }
        else if(linkType == 2)
        {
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

            int left = 10,
                top  = 5;
            setLinkLabel.setLocation(left, top);
            selectImgLabel.setLocation(left, setLinkLabel.getY()
                                             + setLinkLabel.getHeight()
                                             + SPACING);
            // The thumbnail is indented 12 pixels below the "linked media" label.
            linkedImgThumbLabel.setLocation(left + 12, selectImgLabel.getY()
                                                 + selectImgLabel.getHeight()
                                                 + SPACING);
            // Set thumbnail appropriately:
            if(((ImageLink)theLink).getThumbnailImage() != null)
            {
                // The icon is only replaced when the link has a thumbnail; otherwise the label
                // keeps whatever icon it showed last.
                linkedImgThumbLabel.setIcon(((ImageLink)theLink).getThumbnailImage());
            }
            
            // The point button sits to the right of the thumbnail on the top row, and the
            // select-media button is centred vertically on the thumbnail.
            setPointButton.setLocation(linkedImgThumbLabel.getX()
                                       + linkedImgThumbLabel.getWidth()
                                       + SPACING, top);
            selectImgButton.setLocation(setPointButton.getX(),
                                        linkedImgThumbLabel.getY()
                                        + (linkedImgThumbLabel.getHeight()
                                          - selectImgButton.getHeight()) / 2);

            saveButton.setLocation(left, commandSubPanel.getHeight()
                                         - (saveButton.getHeight() + SPACING + 3));
            deleteButton.setLocation(saveButton.getX() + saveButton.getWidth()
                                     + SPACING, saveButton.getY());
            cancelButton.setLocation(deleteButton.getX() + deleteButton.getWidth()
                                     + SPACING, saveButton.getY());

            // The color column lines up with the cancel button's x position.
            selectColorLabel.setLocation(cancelButton.getX(), selectImgLabel.getY());
            colorMenu.setLocation(selectColorLabel.getX(), selectColorLabel.getY()
                                                           + selectColorLabel.getHeight()
                                                           + SPACING);

            // Syncs colorMenu to the link color the same way as for annotations, with the same
            // side effect through itemStateChanged.
            Color color = theLink.getLinkData().getColor();
            colorMenu.setSelectedIndex(0);
            for(int i=0; i < COLORS.length; i++)
                if(COLORS[i].color.equals(color))
                {
                    colorMenu.setSelectedIndex(i);
                    break;
                }

            colorMenu.doLayout();
        }
        else if(linkType == 3)
        {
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

            int left = 10,
                top  = 10;

            setLinkLabel.setLocation(left, top);
            // The point button is offset past the wider of the "Set link" and display-mode labels.
            setPointButton.setLocation(setLinkLabel.getX()
                                       + Math.max(setLinkLabel.getWidth(),
                                                  displayModeLabel.getWidth())
                                       + SPACING, top);

            selectColorLabel.setLocation(left, setLinkLabel.getY()
                                               + setLinkLabel.getHeight()
                                               + 10);
            colorMenu.setLocation(setPointButton.getX(),
                                  selectColorLabel.getY());
            urlEntryLabel.setLocation(left, selectColorLabel.getY()
                                            + selectColorLabel.getHeight()
                                            + 10);
            // The URL field spans the window less a 10-pixel margin on each side: 285 − 20 = 265
            // pixels wide and 16 high.
            urlEntryField.setBounds(left, urlEntryLabel.getY()
            							  + urlEntryLabel.getHeight()
            							  + 5, 
            							  (LINK_EDITOR_WIDTH - left*2),
            							  16);
            // Browse is right-aligned on the same row as the URL label.
            browseButton.setLocation(LINK_EDITOR_WIDTH - browseButton.getWidth() - left,
            						 urlEntryLabel.getY());

            saveButton.setLocation(left, commandSubPanel.getHeight()
                                         - (saveButton.getHeight() + SPACING + 3));
            deleteButton.setLocation(saveButton.getX() + saveButton.getWidth()
                                     + SPACING, saveButton.getY());
            cancelButton.setLocation(deleteButton.getX() + deleteButton.getWidth()
                                     + SPACING, saveButton.getY());

            Color color = theLink.getLinkData().getColor();
            colorMenu.setSelectedIndex(0);
            for(int i=0; i < COLORS.length; i++)
                if(COLORS[i].color.equals(color))
                {
                    colorMenu.setSelectedIndex(i);
                    break;
                }

            colorMenu.doLayout();
            // setText fires remove and insert events on the field's document, so insertUpdate
            // copies the address back into the WebLink and recomputes phase 1.
            urlEntryField.setText(((WebLinkData)theLink.getLinkData()).getWebAddress());
        }
        commandSubPanel.repaint();
    }

    /**
     * LinkEditorWindow responds by removing itself from the active ImageViewer.
     *
     * @param theImageViewer the ImageViewer that is closing.
     */
    public void imageViewerClosed(ImageViewer theImageViewer)
    {
        // Only the bound viewer matters; closing it cancels the current link and resets the
        // window, but the window stays open.
        if(imageViewer == theImageViewer)         //If this window is related to it
            cancel();
    }

    /**
     * Responds to a click on a media viewer: anchors the link while a point
     * is being set, or takes the clicked viewer as the linked media while
     * linked media is being selected.
     *
     * @param thePoint The point clicked on by the user on the ImageViewer
     * interface.
     * @param theViewer The ImageViewer that the point was clicked on.
     */
    public void mousePressedOnMedia(Point thePoint, MediaViewer theViewer)
    {
        // A point click only counts on the bound viewer while setting a point; clicks elsewhere
        // fall through to the media-selection branch.
        if(settingPoint && (imageViewer == theViewer))
        {
            settingPoint = false;
            // Stops listening straight away, so only one click anchors the link.
            imageViewer.removeMediaViewerToolListener(this);

            // The click becomes a zero-size rectangle in virtual coordinates relative to the
            // viewer's full image size, not to its visible area.
            Rectangle myRegionCoordinates =
                Link.translateToVirtual(new Rectangle(thePoint.x, thePoint.y, 0, 0), 
                                        theViewer.getTotalImageSize().width, 
                                        theViewer.getTotalImageSize().height);

            theLink.getLinkData().setRegion(myRegionCoordinates);

            // The link is handed to the viewer here, once it has a region.
            imageViewer.addLink(theLink);

            // Each type gets its next-step instruction: annotations are activated for text entry,
            // image links enable media selection, and web links enable the URL field and give it
            // focus.
            if(theLink.getLinkType() == 1)
            {
                theLink.activate();
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                        ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                                 {new KeyString("T_ENTER_ANNOTATION")});
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else
                {
                        instruction.setText("Enter annotation.");
                }
            }
            else if(theLink.getLinkType() == 2)
            {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                        ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                                 {new KeyString("T_SELECT_LINKED_MEDIA")});
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else
                {
                        instruction.setText("Select the linked media. Click 'select media'.");
                }

                selectImgButton.setEnabled(true);
            }
            else if(theLink.getLinkType() == 3)
            {
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                        ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                                 {new KeyString("T_ENTER_WEB_ADDRESS")});
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else
                {
                        instruction.setText("Enter the web address.");
                }

                urlEntryField.setEnabled(true);
                urlEntryField.requestFocus();
            }
        }
        else if(selectingLinkedMedia && (imageViewer != theViewer))
        {
            // Media selection only accepts a different viewer than the bound one; clicks on the
            // bound viewer are ignored.
            selectingLinkedMedia = false;

            mediaWorkspace.endMediaViewerElection(this);

            if(theLink.getLinkType() == 2)
            {
                // Records the target viewer and shows its mini thumbnail, which completes phase 1
                // for an image link.
                linkedImgThumbLabel.setIcon(theViewer.getMiniThumbnail());
                ((ImageLink)theLink).setLinkedMediaViewer(theViewer);
                phase1LinkDataReceived = true;
            }

            // Saving now depends only on the required author fields.
            determineLinkReadyToSave();
        }
    }

    /**
     * Closes the LinkEditorWindow.
     */
    public void closeWindow()
    {
        try
        {
            // Clears the step flags so no pending click is honoured after closing.
            settingPoint = false;
            selectingLinkedMedia = false;

            if(imageViewer != null) // may have been closed programmatically already
            {
                // The null checks cover a viewer already detached, as after an earlier close.
                imageViewer.setLinkEditorWindow(null);
            }

            mediaWorkspace.endMediaViewerElection(this);
            if(imageViewer != null) // may have been closed programmatically already
            {
                imageViewer.removeMediaViewerToolListener(this);
            }

            // Detaches from annotation text, as resetLinkEditorWindow does.
            if((theLink != null) && (theLink.getLinkType() == 1))
            {
                ((AnnotationLink)theLink).removeDocumentListener(this);
            }

            // A later setImageViewer treats the next viewer as a first binding.
            imageViewer = null;
            super.setClosed(true);
        }
        catch(Exception e)
        {
            // Failures while closing are only logged.
            debugOut("Exception while closing window: "+ e);
        }
    }

    public void showSaveWindow(boolean newShownState)
    {
        // A fresh LinkSaveWindow is built every time the window is shown; any previous one is
        // removed first, whether showing or hiding.
        saveWindowShown = newShownState;

        if(saveWindow != null)
        {
                commandSubPanel.remove(saveWindow);
        }
        // The author fields are locked while the save window is up and unlocked when it closes.
        authorFieldsWindow.setEnabled(!newShownState);

        if(saveWindowShown)
        {
                // Needs theLink non-null; the save window receives the link data and whether the
                // link is new.
                saveWindow = new LinkSaveWindow(this, theLink.getLinkData(), newLink);
                saveWindow.setLocation(0, 0);
                saveWindow.setSize(commandSubPanel.getSize());
                saveWindow.doLayout();

                // Index 0 lays the save window over the sub panel's controls, which it covers
                // exactly.
                commandSubPanel.add(saveWindow, 0);
                saveWindow.requestFocus();
        }
        commandSubPanel.repaint();
    }

    // ActionListener & ItemListener & KeyListener methods ******************
    /**
     * Respond to button actions.
     *
     * @param e The ActionEvent describing button action.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Every command is logged before dispatch.
        String command = e.getActionCommand();
        debugOut("Received command: "+ command);
        // New link creation
        if(command.startsWith(NEW_LINK_COMMAND))
        {
            try
            {
                // Any current work is cancelled first; then the digit after the prefix is parsed,
                // so "new-link-3" gives 3. A malformed suffix is caught and logged after cancel
                // has already run.
                cancel();
                createNewLink(Integer.parseInt(command.substring(
                                NEW_LINK_COMMAND.length())));
            }
            catch(Exception exc)
            {
                debugOut("Exception at actionPerformed: "+exc);
            }
        }
        // Link positioning commands
        else if(command.equals(SET_POINT_COMMAND))
        {
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                    ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                             {new KeyString("T_CLICK_POINT_IMAGE_ANCHOR")});
                    ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
            }
            else
            {
                    instruction.setText("Click a point on the image to anchor the link.");
            }

            // The next click on the bound viewer is delivered to mousePressedOnMedia through the
            // tool listener.
            settingPoint = true;
            imageViewer.addMediaViewerToolListener(this);
        }
        // Annotation display mode buttons
        else if(command.equals(SET_DISPLAY_MODE_ICON))
        {
            // Display mode only applies to annotation data; other link types are left unchanged.
            if(theLink.getLinkType() == 1)
            {
                ((AnnotationLinkData)theLink.getLinkData()).setDisplayMode(AnnotationLinkData.ICON);
            }
        }
        else if(command.equals(SET_DISPLAY_MODE_IMMEDIATE))
        {
            if(theLink.getLinkType() == 1)
            {
                ((AnnotationLinkData)theLink.getLinkData()).setDisplayMode(AnnotationLinkData.IMMEDIATE);
            }
        }

        // Image link second image selection
        else if(command.equals(SELECT_IMAGE_COMMAND))
        {
            // The flag also stops setImageViewer from rebinding while the target viewer is
            // clicked.
            selectingLinkedMedia = true;
            mediaWorkspace.beginMediaViewerElection(this);
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                    ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                             {new KeyString("T_CLICK_ON_A_MEDIA_OBJECT")});
                    ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
            }
            else
            {
                    instruction.setText("Click on a media object to select it.");
            }
        }
        // Web link open browser window
        else if(command.equals(WEB_BROWSER_COMMAND))
        {
            popupBrowser();
        }
        // Link saving command
        else if(command.equals(SAVE_COMMAND))
        {
            // Save opens the save window; the link is stored only when saveLink runs.
            showSaveWindow(true);
        }

        // Link deletion command
        else if(command.equals(DELETE_COMMAND))
        {
            deleteLink();
        }

        // Link editting cancellation command
        else if(command.equals(CANCEL_COMMAND))
        {
            cancel();
        }

        // Window close command
        else if(command.equals(CLOSE_COMMAND))
        {
            // Close cancels the current link, then calls the control panel's editLinks.
            cancel();
            mediaWorkspace.getControlPanel().editLinks();
        }

        // Show link info window
        else if(command.equals(SHOW_LINK_INFO_COMMAND))
        {
            // Toggles the author fields window on or off.
            showAuthorFields();
        }
    }

    /**
     * Respond to menu selection events.
     *
     * @param ie The ItemEvent describing menu selection.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        // Each menu change fires a DESELECTED and a SELECTED event; only SELECTED is acted on, so
        // each change is applied once.
        if(ie.getStateChange() == ie.SELECTED)
        {
            // The selected index is read straight into the matching array. theLink must be
            // non-null, since changeFont, changeFontSize and changeColor all dereference it.
            if(ie.getItemSelectable() == fontMenu)
                changeFont(FONT_NAMES[fontMenu.getSelectedIndex()]);
            else if(ie.getItemSelectable() == sizeMenu)
                changeFontSize(FONT_SIZES[sizeMenu.getSelectedIndex()]);
            else if(ie.getItemSelectable() == colorMenu)
                changeColor(COLORS[colorMenu.getSelectedIndex()].color);
        }
    }

    /**
     * Necessary to meet DocumentListener interface requirements.
     *
     * @param e The DocumentEvent affecting text.
     */
    public void changedUpdate(DocumentEvent e)    { }

    /**
     * Update the phase1LinkDataReceived boolean.
     *
     * @param e The DocumentEvent affecting text.
     */
    public void insertUpdate(DocumentEvent e)
    {
        // Events come from either the annotation's document or urlEntryField, and the branch is
        // chosen by link type, not by event source. Empty text means phase 1 is not met, e.g.
        // deleting the last character disables save.
        if(theLink.getLinkType() == 1)
            phase1LinkDataReceived =
                 ((AnnotationLink)theLink).getText().length() > 0;
        else if(theLink.getLinkType() == 3)
        {
           ((WebLink)theLink).setWebAddress(urlEntryField.getText());
           phase1LinkDataReceived = urlEntryField.getText().length() > 0;
        }
        determineLinkReadyToSave();
    }

    /**
     * Update the phase1LinkDataReceived boolean.
     *
     * @param e The DocumentEvent affecting text.
     */
    public void removeUpdate(DocumentEvent e)
    {
        // Mirrors insertUpdate, so deletions can take phase 1 back to false.
        if(theLink.getLinkType() == 1)
            phase1LinkDataReceived =
                 ((AnnotationLink)theLink).getText().length() > 0;
        else if(theLink.getLinkType() == 3)
        {
           ((WebLink)theLink).setWebAddress(urlEntryField.getText());
           phase1LinkDataReceived = urlEntryField.getText().length() > 0;
        }
        determineLinkReadyToSave();
    }

    /**
     * Necessary to meet KeyListener interface requirements.
     *
     * @param e The KeyEvent for this keypress.
     */
    public void keyPressed(KeyEvent e)    { }

    /**
     * Consumes letter key events released in the urlEntryField.
     *
     * @param e The KeyEvent for this keypress.
     */
    public void keyReleased(KeyEvent e)
    {
        // Only releases in the URL field are filtered; other sources are left alone.
        if(e.getSource() == urlEntryField)
        {
            consumeKeyEvent(e);
        }
    }

    /**
     * Necessary to meet KeyListener interface requirements.
     *
     * @param e The KeyEvent for this keypress.
     */
    public void keyTyped(KeyEvent e)    { }

    protected boolean canEditLink(Link theLink)
    {
        // Save location 1 (group): the author may edit, compared case-insensitively; anyone else
        // needs the group's delete privilege, and an unknown group gets false.
        if(theLink.getLinkData().getSaveLocation() == 1)
        {
            if(InsightConstants.main.getInsightUsername().equalsIgnoreCase(
                    theLink.getLinkData().getAuthorshipInfo().getUsername()))
            {
                return true;
            }
            else
            {
                UserGroupShell userGroupShell =
                        InsightConstants.main.getUserGroupShell(
                                theLink.getLinkData().getGroupName(),
                                theLink.getLinkData().getGroupCodeKey());
                if(userGroupShell != null)
                {
                    return userGroupShell.isDeletePriv();
                }
                else
                {
                    return false;
                }
            }
        }
        else
        if(theLink.getLinkData().getSaveLocation() == 0)
        {
            // Save location 0 uses the link privilege of the collection selected for this link
            // data.
            return CollectionConfiguration.getSelectedFlatTCI(theLink.getLinkData()).linkPriv;
        }
        else
        {   // disk
            // Location 2 and any other value are always editable.
            return true;
        }
    }

    // Private Methods *******************************************************
    protected void createComponents()
    {
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                // The point button is 80 pixels wide and save/delete/cancel are 85; the sub-panel
                // column math relies on these widths.
                setPointButton = createButton(new ResourceBundleString[] {new KeyString("T_POINT")},
                                              SET_POINT_COMMAND, 80, SwingConstants.LEFT);

                saveButton = createButton(new ResourceBundleString[] {new KeyString("T_SAVE_LC")}, SAVE_COMMAND,
                                          85, SwingConstants.CENTER);
                deleteButton = createButton(new ResourceBundleString[] {new KeyString("T_DELETE")},
                                            DELETE_COMMAND, 85, SwingConstants.CENTER);
                cancelButton = createButton(new ResourceBundleString[] {new KeyString("T_CANCEL")},
                                            CANCEL_COMMAND, 85, SwingConstants.CENTER);
        }
        else
        {
                setPointButton = createButton("point", SET_POINT_COMMAND,
                                              80, SwingConstants.LEFT);
                saveButton = createButton("save", SAVE_COMMAND, 85, SwingConstants.CENTER);
                deleteButton = createButton("delete", DELETE_COMMAND, 85, SwingConstants.CENTER);
                cancelButton = createButton("cancel", CANCEL_COMMAND, 85, SwingConstants.CENTER);
        }

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                // Menu height comes from the bundle's D_MENU_HEIGHT plus 2; without bundles it is
                // a fixed 20.
                int annotationMenuHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

                annotationMenuHeight += 2;
                fontMenu = new LocaleAwareJComboBox(FONT_NAMES);
                ((LocaleAwareJComboBox)fontMenu).setFont("D_BUTTON_FONT");
                fontMenu.setSize(80, annotationMenuHeight);

                colorMenu = new LocaleAwareJComboBox(COLORS);
                ((LocaleAwareJComboBox)colorMenu).setFont("D_BUTTON_FONT");
                colorMenu.setSize(80, annotationMenuHeight);

                sizeMenu = new LocaleAwareJComboBox(FONT_SIZES);
                ((LocaleAwareJComboBox)sizeMenu).setFont("D_BUTTON_FONT");
                sizeMenu.setSize(80, annotationMenuHeight);
        }
        else
        {
                fontMenu = new JComboBox(FONT_NAMES);
                fontMenu.setSize(80, 20);
                colorMenu = new JComboBox(COLORS);
                colorMenu.setSize(80, 20);
                sizeMenu = new JComboBox(FONT_SIZES);
                sizeMenu.setSize(80, 20);
        }

        // Listeners are attached after construction, so the combo boxes' initial selection does
        // not reach itemStateChanged.
        fontMenu.addItemListener(this);
        sizeMenu.addItemListener(this);
        colorMenu.addItemListener(this);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                selectImgButton = createButton(new ResourceBundleString[] {new KeyString("T_SELECT_MEDIA")},
                                               SELECT_IMAGE_COMMAND,
                                               80, SwingConstants.LEFT);
        }
        else
        {
                selectImgButton = createButton("select media",
                                           SELECT_IMAGE_COMMAND,
                                           80,
                                           SwingConstants.LEFT);
        }

        // Shrinks the select-media button to its preferred text width, keeping the menu height.
        selectImgButton.setSize(selectImgButton.getPreferredSize().width,
                                selectImgButton.getHeight());

        // A 65×65 placeholder shown until a linked viewer's thumbnail replaces it.
        linkedImgThumbLabel = new JLabel(InsightConstants.NO_IMAGE);
        linkedImgThumbLabel.setOpaque(true);
        linkedImgThumbLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        linkedImgThumbLabel.setBorder(BorderFactory.createLineBorder(Color.white));
        linkedImgThumbLabel.setVerticalAlignment(SwingConstants.CENTER);
        linkedImgThumbLabel.setHorizontalAlignment(SwingConstants.CENTER);
        linkedImgThumbLabel.setSize(65, 65);

        urlEntryField = new LocaleAwareJTextField();
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                ((LocaleAwareJTextField)urlEntryField).setFont("D_ALT_TITLE_FONT");
        }
        else
        {
                urlEntryField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
        }
        urlEntryField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        urlEntryField.setForeground(CollectionConfiguration.TEXT_COLOR);
        urlEntryField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
        // A 4-pixel side border in the background color keeps the text off the field's edges.
        urlEntryField.setBorder(new MatteBorder(0, 4, 0, 4, CollectionConfiguration.WINDOW_BACKGROUND));
        // Field edits drive insertUpdate and removeUpdate, which update the WebLink and phase 1.
        urlEntryField.getDocument().addDocumentListener(this);
        // Key releases in the field pass through consumeKeyEvent.
        urlEntryField.addKeyListener(this);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                browseButton = createButton(new ResourceBundleString[] {new KeyString("T_BROWSE")},
                                            WEB_BROWSER_COMMAND, 80,
                                            SwingConstants.LEFT);
        }
        else
        {
                browseButton = createButton("browse",
                                        WEB_BROWSER_COMMAND,
                                        80,
                                        SwingConstants.LEFT);
        }

        //Build and populate link menu panels:
    int linePad = 20;
        commandPanel = new NoLayoutPanel();
        commandPanel.setOpaque(true);
        commandPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

    // Each new-link button is 75 pixels wide and carries the prefix plus its type number.
    int menuWidth = 75;
        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                newAnnotation = createButton(new ResourceBundleString[] {new KeyString("T_NEW")},
                                             NEW_LINK_COMMAND+1, menuWidth, SwingConstants.CENTER);
                newImage = createButton(new ResourceBundleString[] {new KeyString("T_NEW")},
                                        NEW_LINK_COMMAND+2, menuWidth, SwingConstants.CENTER);
                newWeb = createButton(new ResourceBundleString[] {new KeyString("T_NEW")},
                                      NEW_LINK_COMMAND+3, menuWidth, SwingConstants.CENTER);
        }
        else
        {
                newAnnotation = createButton("new",
                                             NEW_LINK_COMMAND+1, menuWidth, SwingConstants.CENTER);
                newImage = createButton("new",
                                     NEW_LINK_COMMAND+2, menuWidth, SwingConstants.CENTER);
                newWeb = createButton("new", NEW_LINK_COMMAND+3, menuWidth, SwingConstants.CENTER);
        }

    JPanel linkAnnotationCommand = null;
    JPanel linkImageCommand      = null;
    JPanel linkWebCommand        = null;

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                linkAnnotationCommand =
                        createLinkCommandPanel(new ResourceBundleString[] {new KeyString("T_ANNOTATION")},
                                           Link.PASSIVE_ANNOTATION_LINK_ICON, newAnnotation);
                linkImageCommand =
                        createLinkCommandPanel(new ResourceBundleString[] {new KeyString("T_MEDIA_UC")},
                                               Link.PASSIVE_IMAGE_LINK_ICON, newImage);
                // The web label is built from the T_WEB key followed by a literal space value.
                linkWebCommand =
                        createLinkCommandPanel(new ResourceBundleString[] {new KeyString("T_WEB"), new ValueString(" ")},
                                               Link.PASSIVE_WEB_LINK_ICON, newWeb);
        }
        else
        {
                linkAnnotationCommand =
                   createLinkCommandPanel("Annotation", Link.PASSIVE_ANNOTATION_LINK_ICON, newAnnotation);
                linkImageCommand =
                   createLinkCommandPanel("Media", Link.PASSIVE_IMAGE_LINK_ICON, newImage);
                linkWebCommand =
                   createLinkCommandPanel("Web", Link.PASSIVE_WEB_LINK_ICON, newWeb); 
        }

    commandPanel.add(linkAnnotationCommand);
    commandPanel.add(linkImageCommand);
    commandPanel.add(linkWebCommand);

        // The command panel height is the annotation panel's height plus SPACING.
        if(linkAnnotationCommand != null)
        {
                commandPanel.setSize(LINK_EDITOR_WIDTH,
                                     linkAnnotationCommand.getHeight() + SPACING);
        }

    // Centres the image panel and places the others 20 pixels to either side. With 75-wide panels:
    // image x = (285 − 75) / 2 = 105, annotation x = 105 − 20 − 75 = 10, web x = 105 + 75 + 20 =
    // 200.
    linkImageCommand.setLocation((commandPanel.getWidth() - linkImageCommand.getWidth()) / 2,
                                         PANEL_SPACING);
        linkAnnotationCommand.setLocation(linkImageCommand.getX() - linePad -
                 linkAnnotationCommand.getWidth(), PANEL_SPACING);
        linkWebCommand.setLocation(linkImageCommand.getX() + linkImageCommand.getWidth() + linePad,
                                   PANEL_SPACING);

    // Setup command & instruction bars:
    commandSubPanel = new NoLayoutPanel();
        // The fixed 152-pixel height anchors every sub-panel button row and is part of
        // startingWindowHeight.
        commandSubPanel.setSize(LINK_EDITOR_WIDTH, 152);
        commandSubPanel.setOpaque(true);
        commandSubPanel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

        // Border layout lets the instruction label sit at the left; the bar height is the font's
        // point size plus SPACING.
        instructionBar = new JPanel( new BorderLayout( 0,0 ) );
        instructionBar.setOpaque(true);
        instructionBar.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        instructionBar.setBorder(new MatteBorder(1, 3, 1, 3, CollectionConfiguration.CONTROL_BACKGROUND));

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                instruction = new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_CREATE_LINK_EDIT")});
                ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
        }
        else
        {
                instruction = new JLabel("Create a new link or select a link to edit.");
                instruction.setFont(CollectionConfiguration.BUTTON_FONT);
        }
        instruction.setOpaque(false);
        instruction.setForeground(CollectionConfiguration.TEXT_COLOR);

        instructionBar.add(instruction, BorderLayout.WEST);
        instructionBar.setSize(LINK_EDITOR_WIDTH, instruction.getFont().getSize() + SPACING);

        // Create linkInfoBar and associated components
        linkInfoBar = new JPanel(null);
        // A null layout, so its children are placed by hand below.
        linkInfoBar.setOpaque(true);
        linkInfoBar.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
        linkInfoBar.setSize(LINK_EDITOR_WIDTH, 18);

        if(InsightConstants.USE_RESOURCE_BUNDLE)
        {
                linkInfoLabel = createLabel(new ResourceBundleString[] {new KeyString("T_LINK_INFO")});
                findButton = createLabel(new ResourceBundleString[] {new KeyString("T_FIND")});
        }
        else
        {
                linkInfoLabel = createLabel("link info");
                findButton = createLabel("find");
        }

        // The toggle button reuses the presentation window's minimize icons for its passive,
        // rollover and pressed states.
        showLinkInfoButton = createImageButton(PresentationWindow.PASSIVE_MINIMIZE_ICON,
                                       PresentationWindow.ROLLOVER_MINIMIZE_ICON,
                                       PresentationWindow.ROLLOVER_MINIMIZE_ICON,
                                       SHOW_LINK_INFO_COMMAND);

        linkInfoLabel.setLocation(3, 1);
        showLinkInfoButton.setLocation(linkInfoLabel.getX() + linkInfoLabel.getWidth() + 2, 1);
        // findButton is right-aligned with a 3-pixel margin.
        findButton.setLocation(LINK_EDITOR_WIDTH - (findButton.getWidth() + 3), 1);
        linkInfoBar.add(linkInfoLabel);
        linkInfoBar.add(showLinkInfoButton);

        //create the window that displays fields for editing
        //Authorship/manditory link information
        authorFieldsWindow = new LinkAuthorFieldsWindow(this);
        // The author window is eight rows of its label height plus 6; a label 18 pixels high gives
        // (18 + 6) × 8 = 192.
        authorFieldsWindow.setSize(LINK_EDITOR_WIDTH, (authorFieldsWindow.authorLabel.getHeight()+6)*8);
        authorFieldsWindow.doLayout();

        //Add to the content pane.
        Container container = getContentPane();
        // The author fields window is added now but positioned only by showAuthorFields.
        container.add(commandPanel);
        container.add(commandSubPanel);
        container.add(instructionBar);
        container.add(authorFieldsWindow);
        }

        /**
         * Retrieve the Resource Bundle String representing the Saved Location information.
         *
         * @return ResourceBundleString.
         */
        protected ResourceBundleString[] getLocationResourceBundleString()
        {
                // Location 0 gives the selected collection's name, 1 the group name, and 2 the
                // local-disk key; any other number shows as "unknown" plus the number.
                if(theLink.getLinkData().getSaveLocation() == 0)
                {
                        return new ResourceBundleString[] { new ValueString("" + CollectionConfiguration.getSelectedFlatTCI(theLink.getLinkData()).getCollectionName()) };
                }

                else if(theLink.getLinkData().getSaveLocation() == 1)
                {
                        return new ResourceBundleString[] { new ValueString("" + theLink.getLinkData().getGroupName())};
                }
                else if(theLink.getLinkData().getSaveLocation() == 2)
                {
                        return new ResourceBundleString[] { new KeyString("T_LOCAL_DISK") };
                }
                else
                {
                        return new ResourceBundleString[] { new KeyString("T_UNKNOWN"), new KeyString("T_SPACE_CHAR"), 

                                                            new ValueString("" + theLink.getLinkData().getSaveLocation()) }; 
                }
        }

        /**
         * Retrieve the String representing the Saved Location information.
         */
        protected String getLocationString()
        {
                // Plain-text counterpart of the bundle version: location 5, for example, gives
                // "Unknown 5".
                if(theLink.getLinkData().getSaveLocation() == 0)
                {
                        return CollectionConfiguration.getSelectedFlatTCI(theLink.getLinkData()).getCollectionName();
                }

                else if(theLink.getLinkData().getSaveLocation() == 1)
                {
                        return theLink.getLinkData().getGroupName();
                }
                else if(theLink.getLinkData().getSaveLocation() == 2)
                {
                        return "Local Disk";
                }
                else
                {
                        return "Unknown " + theLink.getLinkData().getSaveLocation();
                }
        }

    /**
     * Calls determineLinkReadyToSave(boolean autoUpdateInstruction) with true,
     * thereby allowing it to update the <code>instruction</code> JLabel.
     */
    protected void determineLinkReadyToSave()
    {
        // The default is to overwrite the instruction with the save prompt once saving is allowed.
        determineLinkReadyToSave(true);
    }

    /**
     * Determines whether or not the link can be saved, and sets the enabled state
     * of the saveButton accordingly. Updates the instruction label per link save
     * condition; the save instruction is only shown when autoUpdateInstruction
     * is true.
     *
     * @param autoUpdateInstruction <code>boolean</code> instructing whether
     * to show the save instruction in the <code>instruction</code> JLabel.
     */
    protected void determineLinkReadyToSave(boolean autoUpdateInstruction)
    {
        // Phase 1 data (annotation text, web address or linked media) is checked first; without it
        // save stays disabled and the instruction is left as it was.
        if(phase1LinkDataReceived)
        {
            // checks if required fields have been set.
            if(areRequiredAuthorFieldsSet)
            {
                if(autoUpdateInstruction)
                {
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                                ((LocaleAwareJLabel)instruction).setText(new ResourceBundleString[]
                                                                         {new KeyString("T_SAVE_LINK_CLICK_SAVE")});
                                ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                        }
                        else
                        {
                                instruction.setText("Save the link. Click 'save' button.");
                        }
                }
                saveButton.setEnabled(true);
            }
            else
            {
                // Names the next required author field; this instruction is written even when
                // autoUpdateInstruction is false.
                if(InsightConstants.USE_RESOURCE_BUNDLE)
                {
                        ((LocaleAwareJLabel)instruction).setText(
                                        new ResourceBundleString[]
                                        {new KeyString("T_FILL_IN_THE"),
                                         new ValueString(""+authorFieldsWindow.getNextRequiredFieldName()),
                                         new KeyString("T_SPACE_CHAR"),
                                         new KeyString("T_FIELD_PERIOD")});
                        ((LocaleAwareJLabel)instruction).setFont("D_BUTTON_FONT");
                }
                else
                {
                        instruction.setText("Fill in the " +
                                authorFieldsWindow.getNextRequiredFieldName()
                                + " field.");
                }
                saveButton.setEnabled(false);
            }
        }
        else
        {
            saveButton.setEnabled(false);
        }
    }

    /**
     * Internal method for showing a message over top of
     * the window's active information objects. This method
     * protects those objects from any changes that could be
     * induced by direct user interaction or otherwise.
     * 
     * @param message String message to view in messageBox. If null or
     * length == 0, message window is closed.
     */
    protected void showMessage(String message)
    {
	// The message widgets are built lazily once and reused for every later message.
	if(messageWindow == null)
	    {
		//init local GUI components
		messageWindow = new JPanel(null);
		messageWindow.setOpaque(true);
		messageWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		//init protectiveCover
		if(protectiveCover == null)
		    {
			protectiveCover = new JPanel(null);
			protectiveCover.setOpaque(false);
                        // The cover swallows mouse input so clicks cannot reach the controls
                        // beneath it.
                        protectiveCover.addMouseListener(new DeadMouseAdapter());
		    }

		//init messageBox
		if(messageBox == null)
		    {
			messageBox = new FocusableTextArea();
			messageBox.setBorder(new EmptyBorder(0,0,0,0));
			messageBox.setLineWrap(true);
			messageBox.setWrapStyleWord(true);
			messageBox.isManagingFocus();
			messageBox.setOpaque(false);
			messageBox.setEditable(false);
			messageBox.setFont(CollectionConfiguration.BUTTON_FONT);
			messageBox.setForeground(CollectionConfiguration.TEXT_COLOR);
		    }
		
		//init okButton
		if(okButton == null)
		    {
                        // OK reports to a LinkEditorWindowClosure rather than this window, and its
                        // empty action command never reaches actionPerformed.
                        LinkEditorWindowClosure okListener = new LinkEditorWindowClosure(this);
                        if(InsightConstants.USE_RESOURCE_BUNDLE)
                        {
                                okButton = createButton(new ResourceBundleString[] {new KeyString("T_OK_LC")},
                                                        "", 60, 0, okListener);
                        }
                        else
                        {
                                okButton = createButton("ok",
                                                        "", 60, 0, okListener);
                        }
		    } 
	    }

	//If we have a null or worthless message, just
	//remove message panel and return to normal
	if(message == null || message.length() == 0)
	    {
		// Removing a component that was never added does nothing, so null can be passed at any
		// time.
		this.getContentPane().remove(protectiveCover);
		this.getContentPane().remove(messageWindow);
	    }
	else
	    { //We have a worthy message

		//Initialize all necessary dimension elements
		Rectangle thisBounds = this.getBounds();
		// A 5-pixel margin on every side caps the message width and sets OK's bottom gap.
		Insets insets = new Insets(5,5,5,5);

		//Setup protectiveCover & add to this
		protectiveCover.setBounds
		    (0, 
		     controlGrip.getHeight()+PANEL_SPACING, 
		     thisBounds.width, 
		     thisBounds.height-controlGrip.getHeight()-PANEL_SPACING);
		// The cover goes to the front first; messageWindow, added later at index 0, ends up above
		// it.
		this.getContentPane().add(protectiveCover, 0);

		//Compute size requirements for string
		messageBox.setText(message);
		// The text width is capped at the window width less the margins, e.g. 285 − 10 = 275, so
		// longer messages wrap.
		int strWidth = MultilineLabel.computeStringWidth
		    (messageBox.getFont(), messageBox.getText());
		if(strWidth > thisBounds.width - insets.left - insets.right)
		    strWidth = thisBounds.width - insets.left - insets.right;
		// Sizing with the capped width first makes the word-wrapped preferred size, read next,
		// reflect the final line count.
		messageBox.setSize(strWidth, thisBounds.height);

		//Setup components & add to messageWindow
		messageBox.doLayout();
		messageBox.setSize(messageBox.getPreferredSize());
		// The message panel exactly covers the command sub panel.
		messageWindow.setBounds(commandSubPanel.getBounds());

		// OK is centred horizontally at the bottom, and the text is centred in the space above it.
		okButton.setLocation((messageWindow.getWidth()-okButton.getWidth())/2,
			 messageWindow.getHeight()-okButton.getHeight()-insets.bottom);

		messageBox.setLocation(
			(messageWindow.getWidth()-messageBox.getWidth())/2,
			(okButton.getY()-messageBox.getHeight())/2);

		// Re-adding the same children on a later message moves them rather than duplicating them.
		messageWindow.add(messageBox);
		messageWindow.add(okButton);

		//Add messageWindow to LinkEditorWindow
		this.getContentPane().add(messageWindow, 0);
	    }

	//Make sure that window is repainted
	this.getContentPane().repaint();
    }


    /**
     *  Show/Hide the LinkInfoBar.
     */
    protected void showLinkInfoBar()
    {
        // Toggles the bar relative to its current state.
        showLinkInfoBar(!linkInfoBarShown);
    }

    /**
     * Show or hide the Link Info Bar, based on boolean parameter.
     *
     * @param showBar <code>boolean</code> to show bar.
     */
    protected void showLinkInfoBar(boolean showBar)
    {
        linkInfoBarShown = showBar;
        if(linkInfoBarShown)
        {
            //we want to increase the window height, but must ensure it is not past the window size
            int newHeight = (startingWindowHeight + linkInfoBar.getHeight() + 2);

            // When the taller window would pass the parent's bottom, it moves up, but not above 0.
            // Example: parent 600, new height 400, y 300 gives y = 600 − 400 = 200.
            if(((getY() + newHeight) > parentPane.getHeight()))
            {
                int newY = parentPane.getHeight() - newHeight;
                if(newY < 0)
                {
                    newY = 0;
                }
                setBounds(getX(), newY, getWidth(), newHeight);
            }
            else
            {
                setSize(getWidth(), newHeight);
            }


        }
        else
        {
            //close author fields window
            showAuthorFields(false);
            // Hiding the bar also hides the author fields and returns the window to its starting
            // height.
            setSize(getWidth(), startingWindowHeight);
        }
    }

    /**
     * show or hide Author Fields Info Bar, depending on its current state.
     *
     */
    protected void showAuthorFields()
    {
        // Toggles the author fields relative to their current state.
        showAuthorFields(!authorFieldsWindowShown);
    }
    
    /**
     * show or hide Author Fields Info Bar, based on value of showFields.
     */
    protected void showAuthorFields(boolean showFields)
    {
        // Showing grows the window by the author window's height plus 2 and places that window
        // just below the previous bottom edge.
        authorFieldsWindowShown = showFields;
        if(authorFieldsWindowShown)
        {
            //increase window size to make room below the current content
            Dimension windowSize = this.getSize();
            int height = authorFieldsWindow.getHeight();
            int newHeight = windowSize.height + height + 2;
            setSize(windowSize.width, newHeight);
            authorFieldsWindow.setLocation(0, windowSize.height + 2);
        }
        else
        {
            // Hiding parks the author window off-screen instead of removing it, and resizes the
            // window to the starting height plus the link info bar.
            authorFieldsWindow.setLocation(-1000,-1000);
            setSize(getWidth(), startingWindowHeight + linkInfoBar.getHeight() + 2);
        }
    }

    /** 
     * Processes a KeyEvent, passed to us from keyReleased event,
     * and filters out Alphabet key events.
     * 
     * @param ke The KeyEvent for us to process.
     */
    protected void consumeKeyEvent(KeyEvent ke)
    {
	// Only the key codes VK_A through VK_Z are consumed; digits, punctuation and editing keys pass
	// through.
	if(ke.getKeyCode() >= ke.VK_A
	   && ke.getKeyCode() <= ke.VK_Z)
	    {
		ke.consume();
		}
    }

    /**
     * REQUEST A BROWSER POPUP WINDOW WHERE THE USER CAN POINT THE 
     * APPLICATION TO WEB LOCATIONS AND CUT-AND-PASTE THE ADDRESS
     * FROM TO THE LINK INFORMATION WINDOW.
     */
    protected void popupBrowser()
    {
        // Writes a small instruction page to "popup-browser.html", relative to the working
        // directory, and opens it in a browser.
        File tmp;
        String scheme = "popup-browser.html";
        tmp = new File(scheme);
        String tmpInstruction="Navigate to desired web page; copy web address from navigation bar; paste address into appropriate location in Insight.";

    try
    {
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                    // The localized text replaces the built-in English instruction in the page.
                    tmpInstruction = InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_WEB_LINK_BROWSER_MESSAGE");
            }

            // The file is overwritten on each call. A write failure is only logged, and the
            // browser is launched anyway.
            FileWriter fw = new FileWriter(tmp);
            fw.write("<html><head><title>Insight - Popup Browser</title></head><body bgcolor=\"black\">"
            + "<table width=\"100%\" height=\"100%\"><tr><td width=\"100%\" height=\"100%\" align=\"center\" valign=\"middle\">"
                + "<font size=\"5\" color=\"white\">" + tmpInstruction + "</td></tr></table>"
                + "</body></html>");
            fw.close();
        }
        catch(Exception ioe)
        {
            debugOut("Unable to write to file '"+scheme+"'.");
        }
        if( tmp.getAbsolutePath() != null )
        {
            // The browser is given the file's absolute path rather than the bare relative name.
            scheme = tmp.getAbsolutePath();
            debugOut("popupBrowser: changed filename to " + scheme);
        }
        InsightHelper.launchBrowser(scheme);
    }

    protected void changeFont(String newFont)
    {
        // Font changes only apply to annotation links; other types ignore them.
        if(theLink.getLinkType() == 1)
            ((AnnotationLink)theLink).changeFont(newFont);
    }

    protected void changeFontSize(int newSize)
    {
        if(theLink.getLinkType() == 1)
            ((AnnotationLink)theLink).changeFontSize(newSize);
    }

    protected void changeColor(Color color)
    {
        // Color changes apply to every link type.
        theLink.changeColor(color);
    }

    protected void saveLink(int saveLocation)
    {
        // No group: the group name and code key are stored as null.
        saveLink(saveLocation, null);
    }

    protected void saveLink(int saveLocation, UserGroupShell userGroupShell)
    {
        // An existing link moved since editing began: its region is briefly set back to
        // initialRegion so the delete call sees the stored copy's region, then restored before
        // saving. The delete result is not checked.
        if (newLink == false
            && initialRegion != null
            && initialRegion.equals(theLink.getLinkData().getRegion()) == false)
        {
        //keep the current link region
        Rectangle rLinkRegion = theLink.getLinkData().getRegion();

        //we need to save theLink, but first rollback to
        //initialRegion so that we can delete the object
        theLink.getLinkData().setRegion(initialRegion);

        //delete this object as we are going to update
        //its present region
        InsightConstants.main.deleteLink(theLink.getLinkData());

        //reset region to be rLinkRegion, where it should be
        theLink.getLinkData().setRegion(rLinkRegion);
        }

	    // Save location, group name and group code key are written on every save, overwriting
	    // previous values.
	    theLink.getLinkData().setSaveLocation(saveLocation);
	    theLink.getLinkData().setGroupName((userGroupShell == null) ? null : userGroupShell.getName());
	    theLink.getLinkData().setGroupCodeKey((userGroupShell == null) ? null : userGroupShell.getCodeKey());

	    //get user & groups name & date & set in AuthorshipInfo
	    //This is loaded and set by the authorFieldsWindow.
            authorFieldsWindow.setDateFieldToCurrentTime();
	    // Authorship is taken from the author fields after the date field has been set to now.
	    theLink.getLinkData().setAuthorshipInfo( 
						    authorFieldsWindow.getLinkAuthorshipInfo());

    // The link's own settings are stored into its data before the data is sent for saving.
    theLink.saveSettings();

        // Only a successful save clears newLink, leaves edit mode, resets the window and records
        // the authorship in the application settings. On failure the window stays in editing
        // state.
        if(InsightConstants.main.saveLink(theLink.getLinkData()))
        {
            newLink = false;
            theLink.setEditMode(false);
            resetLinkEditorWindow();

            // save to insight settings
            Insight.getInsightSettings().addAuthorshipInfo(theLink.getLinkData().getAuthorshipInfo());
            Insight.saveInsightSettings();
        }
        else
            debugOut("Unable to save link.");
    }

    protected void deleteLink()
    {
        // New links were never stored, so they count as deleted and are only removed from the
        // viewer.
        boolean boolSuccess = true; // default successful return
        if(!newLink)
        {
            // Restores the stored region so the delete call matches the saved copy even if the
            // link was moved.
            if(initialRegion != null)
                theLink.getLinkData().setRegion(initialRegion);
            boolSuccess = InsightConstants.main.deleteLink(theLink.getLinkData());
        }
        if(boolSuccess)
        {
            // The link leaves the viewer only after a successful delete.
            imageViewer.removeLink(theLink);
            resetLinkEditorWindow();
        }
        else
            debugOut("Unable to delete link.");
    }

    protected void cancel()
    {
        // With no current link, cancel only resets the window.
        if(theLink != null)
        {
            if(newLink)
                imageViewer.removeLink(theLink);
            else
            {    //Roll back to default coordinates:
                // Reverts an existing link to its last saved position and size before leaving edit
                // mode.
                theLink.rollback();
                theLink.setEditMode(false);
            }
        }
        resetLinkEditorWindow();
    }

    //Method to create panels for new commands buttons:
    protected JPanel createLinkCommandPanel(String message,
                ImageIcon icon, JButton button)
    {
    // Stacks icon, label and button vertically, each centred. Width is the widest of the three;
    // height is their sum plus PANEL_SPACING. Example: button 75, label 60, icon 32 wide gives
    // width 75 and icon x = (75 − 32) / 2 = 21.
    int linePad = 5;
        JPanel commandPanel = new NoLayoutPanel();
        commandPanel.setOpaque(false);

        JLabel linkInfoLabel = new JLabel(message);
        linkInfoLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        linkInfoLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        linkInfoLabel.setSize(linkInfoLabel.getPreferredSize());

        JLabel linkIconLabel = new JLabel(icon);
        linkIconLabel.setSize(icon.getIconWidth(), icon.getIconHeight());

        commandPanel.add(linkInfoLabel);
        commandPanel.add(linkIconLabel);
        commandPanel.add(button);

    int panelWidth = button.getWidth();
        commandPanel.setSize(Math.max(Math.max(panelWidth, linkInfoLabel.getWidth()),
                                   linkIconLabel.getWidth()),
                 button.getHeight() + linkInfoLabel.getHeight() + linkIconLabel.getHeight()
                     + PANEL_SPACING );

        linkIconLabel.setLocation( (commandPanel.getWidth() - linkIconLabel.getWidth()) / 2,
                                   0 );
    linkInfoLabel.setLocation( (commandPanel.getWidth() - linkInfoLabel.getWidth()) / 2,
                                   linkIconLabel.getY() + linkIconLabel.getHeight() );
        // The button sits PANEL_SPACING below the label.
        button.setLocation( (commandPanel.getWidth() - panelWidth) / 2,
                                linkInfoLabel.getY() + linkInfoLabel.getHeight() + PANEL_SPACING );

        return commandPanel;
    }

    //Method to create panels for new commands buttons:
    protected JPanel createLinkCommandPanel(ResourceBundleString[] message,
                ImageIcon icon, JButton button)
    {
        // Same stacking as the String version, except the label is locale-aware and sized after
        // its bundle font is applied.
        int linePad = 5;
        JPanel commandPanel = new NoLayoutPanel();
        commandPanel.setOpaque(false);

        JLabel linkInfoLabel = new LocaleAwareJLabel(message);
        ((LocaleAwareJLabel)linkInfoLabel).setFont("D_BUTTON_FONT");
        linkInfoLabel.setSize(linkInfoLabel.getPreferredSize());
        linkInfoLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        JLabel linkIconLabel = new JLabel(icon);
        linkIconLabel.setSize(icon.getIconWidth(), icon.getIconHeight());

        commandPanel.add(linkInfoLabel);
        commandPanel.add(linkIconLabel);
        commandPanel.add(button);

        int panelWidth = button.getWidth();
        commandPanel.setSize(Math.max(Math.max(panelWidth, linkInfoLabel.getWidth()),
                                   linkIconLabel.getWidth()),
                 button.getHeight() + linkInfoLabel.getHeight() + linkIconLabel.getHeight()
                     + PANEL_SPACING );

        linkIconLabel.setLocation( (commandPanel.getWidth() - linkIconLabel.getWidth()) / 2,
                                   0 );
    linkInfoLabel.setLocation( (commandPanel.getWidth() - linkInfoLabel.getWidth()) / 2,
                                   linkIconLabel.getY() + linkIconLabel.getHeight() );
        button.setLocation( (commandPanel.getWidth() - panelWidth) / 2,
                                linkInfoLabel.getY() + linkInfoLabel.getHeight() + PANEL_SPACING );

        return commandPanel;
    }    
    
    /**
     * Width follows the text; height is the shared MENU_HEIGHT so labels line up with buttons and
     * menus.
     */
    protected JLabel createLabel(String title)
    {
        JLabel newLabel = new JLabel(title, SwingConstants.LEFT);
        newLabel.setOpaque(false);
        newLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        newLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        newLabel.setSize(newLabel.getPreferredSize().width,
                         CollectionConfiguration.MENU_HEIGHT);

        return newLabel;
    }

    protected JLabel createLabel(ResourceBundleString[] title)
    {
        // The height comes from the bundle's D_MENU_HEIGHT value instead of the fixed constant.
        LocaleAwareJLabel newLabel = new LocaleAwareJLabel(title, SwingConstants.LEFT);
        newLabel.setOpaque(false);
        newLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
        newLabel.setFont("D_BUTTON_FONT");

        newLabel.setSize(newLabel.getPreferredSize().width,
                         "D_MENU_HEIGHT");

        return newLabel;
    }

    protected JButton createButton(String title, String command)
    {
        // Defaults: 105 pixels wide, left-justified, with this window as listener.
        return createButton(title, command, 105,
                            SwingConstants.LEFT);
    }

    protected JButton createButton(String title, String command,
                                   int width)
    {
        return createButton(title, command, width, SwingConstants.LEFT);
    }

    protected JButton createButton(String title, String command,
                                   int width, int justification)
    {
        return createButton(title, command, width, justification, this);
    }


    protected JButton createButton(String title, String command,
                                   int width, int justification,
                                   ActionListener listener)
    {
        // The title is wrapped in a ValueString, so it is shown as given rather than looked up as
        // a key.
        JButton newButton = new LinkEditorWindowClosure2(this, new ValueString(title));

        newButton.putClientProperty("Button.disabledText", DISABLED_COLOR);
        newButton.setFont(CollectionConfiguration.BUTTON_FONT);
        newButton.setOpaque(true);
        newButton.setFocusPainted(false);
        newButton.setActionCommand(command);
        newButton.addActionListener(listener);
        // Fixed size is needed because the panels use absolute positioning, not a layout manager.
        newButton.setSize(width, CollectionConfiguration.MENU_HEIGHT);
        newButton.setHorizontalAlignment(justification);

        return newButton;
    }

    protected JButton createButton(ResourceBundleString[] title, String command)
    {
        return createButton(title, command, 105,
                            SwingConstants.LEFT);
    }

    protected JButton createButton(ResourceBundleString[] title, String command,
                                   int width)
    {
        return createButton(title, command, width, SwingConstants.LEFT);
    }

    protected JButton createButton(ResourceBundleString[] title, String command,
                                   int width, int justification)
    {
        return createButton(title, command, width, justification, this);
    }


    protected JButton createButton(ResourceBundleString[] title, String command,
                                   int width, int justification,
                                   ActionListener listener)
    {
        // LinkEditorWindowClosure3 must be a RolloverButton, or the cast that sets the bundle font
        // fails with a ClassCastException.
        JButton newButton = new LinkEditorWindowClosure3(this, title);

        newButton.putClientProperty("Button.disabledText", DISABLED_COLOR);
        ((RolloverButton)newButton).setFont("D_BUTTON_FONT");
        newButton.setOpaque(true);
        newButton.setFocusPainted(false);
        newButton.setActionCommand(command);
        newButton.addActionListener(listener);
        newButton.setSize(width, CollectionConfiguration.MENU_HEIGHT);
        newButton.setHorizontalAlignment(justification);

        return newButton;
    }

    protected JRadioButton createRadioButton(String title, String command)
    {
        return createRadioButton(title, command, 105,
                                 SwingConstants.LEFT);
    }

    protected JRadioButton createRadioButton(String title, String command,
                                             int width)
    {
        return createRadioButton(title, command, width, SwingConstants.LEFT);
    }

    protected JRadioButton createRadioButton(String title, String command,
                                             int width, int justification)
    {
        // Radio buttons always report to this window; unlike createButton there is no listener
        // parameter.
        JRadioButton newButton = new LinkEditorWindowClosure4(this, title);

        newButton.putClientProperty("Button.disabledText", DISABLED_COLOR);
        newButton.setFont(CollectionConfiguration.BUTTON_FONT);
        newButton.setOpaque(true);
        newButton.setFocusPainted(false);
        newButton.setActionCommand(command);
    newButton.addActionListener(this);
        newButton.setSize(width, CollectionConfiguration.MENU_HEIGHT);
        newButton.setHorizontalAlignment(justification);

        return newButton;
    }

    protected JButton createImageButton(ImageIcon passiveImage,
                        ImageIcon rolloverImage,
                        ImageIcon pressedImage,
                        String command)
    {
        return createImageButton(passiveImage, rolloverImage, pressedImage,
                                 command, this);
    }

    protected JButton createImageButton(ImageIcon passiveImage,
                        ImageIcon rolloverImage,
                        ImageIcon pressedImage,
                        String command,
                        ActionListener listener)
    {
        // Icon-only button: rollover and pressed icons swap on hover and press, while border,
        // margin and content fill are turned off so only the icon paints.
        JButton newButton = new JButton(passiveImage);
        newButton.setRolloverIcon(rolloverImage);
        newButton.setPressedIcon(pressedImage);
        newButton.setFocusPainted(false);
        newButton.setActionCommand(command);
        newButton.addActionListener(listener);
        // Registers this window as a mouse listener too, which compiles only because the
        // superclass makes it one.
        newButton.addMouseListener(this);
        newButton.setMargin(new Insets(0, 0, 0, 0));
        newButton.setBorderPainted(false);
        newButton.setContentAreaFilled(false);
        newButton.setBorder(null);
        // The button is sized to the passive icon, so the other icons should share its size.
        newButton.setSize(passiveImage.getIconWidth(), passiveImage.getIconHeight());

        return newButton;
    }

    protected JButton createImageButton(ImageIcon passiveImage,
                                        ImageIcon rolloverImage,
                                        ImageIcon pressedImage,
                                        String command,
                                        String caption)
    {
            return createImageButton(passiveImage, rolloverImage, pressedImage,
                                     command, this, caption);
    }

    protected JButton createImageButton(ImageIcon passiveImage,
                                        ImageIcon rolloverImage,
                                        ImageIcon pressedImage,
                                        String command,
                                        ActionListener listener,
                                        String caption)
    {
            JButton newButton = null;

            // An empty caption gives an icon-only button; any other caption is treated as a
            // resource bundle key, not as display text.
            if(caption.equals(""))
            {
                    newButton = new LocaleAwareJButton(passiveImage);
            }
            else
            {
                    newButton = new LocaleAwareJButton(new ResourceBundleString[]{new KeyString(caption)}, passiveImage);
            }

            newButton.setRolloverIcon(rolloverImage);
            newButton.setPressedIcon(pressedImage);
            newButton.setFocusPainted(false);
            newButton.setActionCommand(command);
            newButton.addActionListener(listener);
            newButton.addMouseListener(this);
            newButton.setMargin(new Insets(0, 0, 0, 0));
            newButton.setBorderPainted(false);
            newButton.setContentAreaFilled(false);
            newButton.setBorder(null);
            newButton.setSize(passiveImage.getIconWidth(), passiveImage.getIconHeight());

            return newButton;
    }
} // end of LinkEditorWindow class
