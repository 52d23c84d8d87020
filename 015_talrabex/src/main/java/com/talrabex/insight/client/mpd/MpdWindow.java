package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.LocaleAwareJTextField;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindow;
import com.talrabex.insight.client.mediaworkspace.LargeThumbnailFrame;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 *  This represents the thumbnail viewing window for an MPD.
 */
public class MpdWindow extends MediaWorkspacePaletteWindow implements ActionListener, ItemListener, KeyListener
{
    ////////////////
    // CONSTANTS
    ////////////////

    // for the resizing control
    public static final ImageIcon PASSIVE_SIZE_CONTROL = CoreUtilities.getIcon("images/passive-window-size-control.gif");
    public static final ImageIcon ROLLOVER_SIZE_CONTROL = CoreUtilities.getIcon("images/rollover-window-size-control.gif");

    public static final Border VIEWER_BORDER = new MatteBorder(5, 5, 5, 5, CollectionConfiguration.CONTROL_BACKGROUND);

    public static final int SPACING = 2;

    public static final int MPD_WINDOW_WIDTH = 274;

    /**
     * 5 (top) + 5 (bottom) + 4 = 14 pixels of vertical chrome around the viewer.
     */
    public static final int MPD_WINDOW_CHROME = VIEWER_BORDER.getBorderInsets(null).top + VIEWER_BORDER.getBorderInsets(null).bottom + 4;

    // height for the top area of the window.
    public static final int MPD_GRIP_HEIGHT_DEFAULT = 33;

    // needs to be a constant value for whenever we're dealing with the viewer.
    public static final int MPD_WINDOW_IMAGE = 115;

    // minimum size for the window.
    public static final int MINIMUM_WIDTH = 148;
    public static final int MINIMUM_HEIGHT = 208;

    public static final String MINIMIZE_COMMAND = "mpd-window-control-minimize";

    public static final ResourceBundleString[] LINK_MODE_HIDE = new ResourceBundleString[] { new KeyString("T_HIDE_LINK_ICONS") };
    public static final ResourceBundleString[] LINK_MODE_SHOW = new ResourceBundleString[] { new KeyString("T_SHOW_LINK_ICONS") };
    public static final ResourceBundleString[] LINK_MODE_OPEN = new ResourceBundleString[] { new KeyString("T_OPEN_ANNOTATIONS") };

    
    ////////////////
    // Variables.
    ////////////////

    /**
     * The multi-page document for this window.
     */
    private MultipageDocument mpd;

    /**
     * The viewer for all the thumbnails in the MPD.
     */
    private MpdViewer viewer;

    /**
     * The desktop pane for this window to reside in.  Provided.
     */
    private JDesktopPane parentPane;

    /**
     * The statusBar to send messages to, as needed.
     */
    private StatusBar statusBar;
    
    ////////////////
    // Window elements
    ////////////////

    private JButton			linkButton;
    private JButton			unlinkButton;
    private JButton			dataButton;
    private JButton			saveButton;
    private JButton			saveAndCloseButton;
    private JButton			restoreButton;

    private JButton			closeButton;

    private JButton			minimizeButton;

    private JLabel			sizeControl;

    private FocusableTextField		searchTextField;
    private JButton			findButton;

    private JComboBox			linkModeBox;

    /**
     * For integrating showing link icons into the MPD viewer.
     */
    private int linkVisibilityMode = 0;

    /**
     * The spacer panel that fills the space between the search/link/resize buttons/combo and the rest of the window.
     */
    private JPanel bottomSpacer;

    /**
     * Contains the buttons, search field and link mode box below the viewer.
     */
    private JPanel bottomPanel;

    ////////////////
    // Window state variables.
    ////////////////

    /**
     * For holding the size of the window in its normal state.
     */
    private Dimension normalWindowSize;

    /**
     * Says whether this window is minimized or not.  Default is not minimized.
     */
    protected boolean minimized = false;

    /**
     * Holds whether this window is the active MPD or not.
     */
    private boolean active = true;

    /**
     * Used to keep track of the expected windowHeight.
     */
    private int windowHeight;

    /**
     * The panel shown when the window is minimized, containing the minimizedLabel and the restoreButton.
     */
    private JPanel minimizedWindow;

    private JLabel minimizedLabel = new JLabel();

    private JPanel newGrip;

    /**
     * This is the label with the document name in it.
     */
    private JLabel mpdLabel;

    /**
     * This is the label with the 'group: groupName' in it.
     */
    private JLabel groupLabel;

    /**
     * This is used to match the thumbnail viewer background color.
     */
    protected JPanel topRightCornerCap;

    /**
     * Where the mouse was started.
     */
    protected int startX, startY;

    /**
     * Resize state, as in if the user is currently manually resizing the window.
     */
    protected boolean resizing = false;

    /**
     * The widest preferred button width, used to work out minSingleButtonRowWidth.
     */
    private int maxPrefButtonWidth = 0;

    /**
     * The min size of the bottomPanel for everything to fit in one row.
     */
    private int minSingleButtonRowWidth;

    /**
     * The height for all the buttons and labels and stuff.
     */
    private int buttonHeight = 18;

    /**
     * The height for the top portion of the MPD with the document name and buttons, if everything is in one row.
     */
    private int mpdGripHeight = MPD_GRIP_HEIGHT_DEFAULT;

    /**
     * Says if this MpdWindow is closing.
     */
    private boolean closing = false;

    private boolean searchEnabled = true;
 
 
    ///////////////////////////////
    // Constructor(s) and Initializers
    //////////////////////////////
 
    /**
     *  Constructs and shows the MPD window that is used in the MediaWorkspace.
     */
    public MpdWindow(JDesktopPane parentPane, MultipageDocument mpd, StatusBar statusBar)
    {
	super(parentPane);

	this.parentPane = parentPane;
	this.mpd = mpd;
	this.viewer = mpd.getMpdViewer();
	this.statusBar = statusBar;

	Container contentPane = getContentPane();

	// get rid of the superclass' control grip
	contentPane.remove(controlGrip);

	// Reset to the default before updateLocaleDependentValues, which only raises it when the
	// bundle height exceeds 18.
	mpdGripHeight = MPD_GRIP_HEIGHT_DEFAULT;
	updateLocaleDependentValues();
	
	// our own control grip, to represent our titlebar for this piece
	newGrip = new JPanel(new BorderLayout(0, 0));
	newGrip.addMouseListener(this);
	newGrip.addMouseMotionListener(this);
	newGrip.setOpaque(true);
	newGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
	newGrip.setBorder(GRIP_BORDER);
	newGrip.setFont(CollectionConfiguration.BUTTON_FONT);
	newGrip.setForeground(CollectionConfiguration.RULE_COLOR);

	contentPane.add(newGrip);

	CaptionListener listener = null;
	if (InsightConstants.USE_RESOURCE_BUNDLE)
	    listener = new CaptionListener(this.statusBar, new ResourceBundleString[]{ new KeyString("T_MOVE_MPD_WINDOW") });
	else
	    listener = new CaptionListener(this.statusBar, "Move the multi-page document window");
	newGrip.addMouseListener(listener);

	// for positioning
	Insets insets = newGrip.getInsets();

	// name of the document
	if (InsightConstants.USE_RESOURCE_BUNDLE)
	{
	    mpdLabel = new LocaleAwareJLabel(new ResourceBundleString[] 
		{ 
		    new KeyString("T_DOCUMENT"),
		    new ValueString("  " + mpd.getMpdSeries().getDocumentName())
		}, SwingConstants.LEFT);
	    ((LocaleAwareJLabel)mpdLabel).setFont("D_BUTTON_FONT");
	}
	else
	{
	    mpdLabel = new JLabel("Multi-page Document: " + mpd.getMpdSeries().getDocumentName());
	    mpdLabel.setFont(CollectionConfiguration.BUTTON_FONT);
	}

	mpdLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
	mpdLabel.setSize(mpdLabel.getPreferredSize());
	mpdLabel.setLocation(insets.left, insets.top);

	String groupName = "";
	if (InsightConstants.USE_RESOURCE_BUNDLE)
	{
	    groupName = mpd.getMultiGroupInfo() != null ? mpd.getMultiGroupInfo().groupName : "";
	    groupLabel = new LocaleAwareJLabel(new ResourceBundleString[] 
		{ 
		    new KeyString("T_GROUP_COLON"),  
		    new ValueString("  " + groupName)  
		}, SwingConstants.LEFT);
	    ((LocaleAwareJLabel)groupLabel).setFont("D_BUTTON_FONT");
	}
	else
	{
	    groupName = mpd.getMultiGroupInfo() != null ? mpd.getMultiGroupInfo().groupName : "";
	    groupLabel = new JLabel("Group: " + groupName);
	    groupLabel.setFont(CollectionConfiguration.BUTTON_FONT);
	}

	// name of the group, if any
	groupLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
	groupLabel.setSize(groupLabel.getPreferredSize());
	groupLabel.setLocation(insets.left, mpdLabel.getY() + mpdLabel.getHeight());

	newGrip.add(mpdLabel, BorderLayout.NORTH);
	newGrip.add(groupLabel, BorderLayout.SOUTH);

	// the viewer
	viewer.setBorder(VIEWER_BORDER);
	viewer.addMouseListener(this);
	contentPane.add(viewer);

	if (InsightConstants.USE_RESOURCE_BUNDLE)
	{
	    restoreButton = createButton(new ResourceBundleString[]{ new KeyString("T_RESTORE") }, "mpd-window-restore", false);
	    ((LocaleAwareJButton)restoreButton).setFont("D_BUTTON_FONT");
	    linkButton = createButton(new ResourceBundleString[]{ new KeyString("T_LINK") }, "mpd-link-command", !mpd.isReadOnly());
	    ((LocaleAwareJButton)linkButton).setFont("D_BUTTON_FONT");
	    
	    linkButton.setOpaque(true);
	    linkButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

	    linkButton.setSize(linkButton.getWidth(), buttonHeight);
	    linkButton.setVerticalAlignment(SwingConstants.CENTER);
	    linkButton.setHorizontalAlignment(SwingConstants.CENTER);

	    unlinkButton = createButton(new ResourceBundleString[]{ new KeyString("T_UNLINK") }, "mpd-unlink-command", !mpd.isReadOnly());
	    ((LocaleAwareJButton)unlinkButton).setFont("D_BUTTON_FONT");
	    
	    unlinkButton.setOpaque(true);
	    unlinkButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

	    unlinkButton.setSize(unlinkButton.getWidth(), buttonHeight);
	    unlinkButton.setVerticalAlignment(SwingConstants.CENTER);
	    unlinkButton.setHorizontalAlignment(SwingConstants.CENTER);

	    dataButton = createButton(new ResourceBundleString[]{ new KeyString("T_DATA") }, "mpd-data-command", !mpd.isReadOnly());
	    ((LocaleAwareJButton)dataButton).setFont("D_BUTTON_FONT");
	    saveButton = createButton(new ResourceBundleString[]{ new KeyString("T_SAVE_LC") }, "mpd-save-command", !mpd.isReadOnly());
	    ((LocaleAwareJButton)saveButton).setFont("D_BUTTON_FONT");
	    
	    saveAndCloseButton = createButton(new ResourceBundleString[]{ new KeyString("T_SAVE_AND_CLOSE") }, "mpd-save-and-close-command", !mpd.isReadOnly());
	    ((LocaleAwareJButton)saveAndCloseButton).setFont("D_BUTTON_FONT");
	    
	    findButton = createButton(new ResourceBundleString[]{ new KeyString("T_FIND") }, "mpd-find-command", true);
	    ((LocaleAwareJButton)findButton).setFont("D_BUTTON_FONT");
	}
	else
	{
	    restoreButton = createButton("restore", "mpd-window-restore", false);
	    linkButton = createButton("link", "mpd-link-command", !mpd.isReadOnly());
	    unlinkButton = createButton("unlink", "mpd-unlink-command", !mpd.isReadOnly());
	    dataButton = createButton("data", "mpd-data-command", !mpd.isReadOnly());
	    saveButton = createButton("save", "mpd-save-command", !mpd.isReadOnly());
	    saveAndCloseButton = createButton("save and close", "mpd-window-close", !mpd.isReadOnly());
	    findButton = createButton("find", "mpd-find-command", false);
	}

	Vector vector = new Vector();
	vector.addElement(LINK_MODE_HIDE);
	vector.addElement(LINK_MODE_SHOW);
	vector.addElement(LINK_MODE_OPEN);

	linkModeBox = new LocaleAwareJComboBox(vector);
	((LocaleAwareJComboBox)linkModeBox).setFont("D_BUTTON_FONT");
	
	// The selection is set both before and after the listener is added. Only the second call can
	// reach itemStateChanged, and it does so only if the selection changes.
	linkModeBox.setSelectedIndex(getLinkVisibilityMode());
	linkModeBox.addItemListener(this);
	linkModeBox.setEnabled(true);
	linkModeBox.setSelectedIndex(getLinkVisibilityMode());

        searchTextField = new LocaleAwareJTextField();
	if (InsightConstants.USE_RESOURCE_BUNDLE)
	    ((LocaleAwareJTextField)searchTextField).setFont("D_ALT_TITLE_FONT");
	else
	    searchTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
	searchTextField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        searchTextField.setForeground(CollectionConfiguration.TEXT_COLOR);
	searchTextField.setCaretColor(CollectionConfiguration.TEXT_COLOR);
        Border border1 = new MatteBorder(2, 2, 2, 2, CollectionConfiguration.CONTROL_BACKGROUND);
	Border border2 = new MatteBorder(0, 4, 0, 4, CollectionConfiguration.WINDOW_BACKGROUND);
	CompoundBorder border = new CompoundBorder(border1, border2);
        searchTextField.setBorder(border);
	searchTextField.addKeyListener(this);

	if (restoreButton.getPreferredSize().width > maxPrefButtonWidth)
	    maxPrefButtonWidth = restoreButton.getPreferredSize().width;
	
	topRightCornerCap = new JPanel(null);
	topRightCornerCap.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
	topRightCornerCap.setOpaque(true);

	// sets up the close/minimize buttons

	minimizeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.minimizeIcon"), null, null, MpdWindow.MINIMIZE_COMMAND, null, this);
	// createImageButton attached this window as a mouse listener. It is removed so that presses on
	// this button are not handled by mousePressed.
	minimizeButton.removeMouseListener(this);
	minimizeButton.setOpaque(true);
	minimizeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
	minimizeButton.setVerticalAlignment(SwingConstants.CENTER);
	minimizeButton.setHorizontalAlignment(SwingConstants.CENTER);
	
	// Replaces the text restore button created above. Both the minimize and restore buttons send
	// MINIMIZE_COMMAND, and actionPerformed toggles on the minimized flag.
	restoreButton = SimpleComponent.createImageButton(InsightInternalWindow.PASSIVE_RESTORE_ICON, InsightInternalWindow.ROLLOVER_RESTORE_ICON, null, MpdWindow.MINIMIZE_COMMAND, null, this);
	restoreButton.removeMouseListener(this);
	
	// The close action goes to the document itself, not to this window.
	closeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.closeIcon"), null, null, "mpd-window-close", null, mpd);
	closeButton.setOpaque(true);
	closeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

	bottomSpacer = new JPanel();

	CaptionListener listener1 = null;
	if (InsightConstants.USE_RESOURCE_BUNDLE)
	    listener1 = new CaptionListener(this.statusBar, new ResourceBundleString[]{ new KeyString("T_CLOSE_MPD") });
	else
	    listener1 = new CaptionListener(this.statusBar, "Close the multi-page document thumbnail window");
	closeButton.addMouseListener(listener1);

	if (InsightConstants.USE_RESOURCE_BUNDLE)
	{
	    ((LocaleAwareJButton)minimizeButton).setToolTipText(new ResourceBundleString[]{ new KeyString("T_MINIMIZE_MPD_WINDOW") });
	    ((LocaleAwareJButton)restoreButton).setToolTipText(new ResourceBundleString[]{ new KeyString("T_RESTORE_MPD_WINDOW") });
	    ((LocaleAwareJButton)closeButton).setToolTipText(new ResourceBundleString[]{ new KeyString("T_CLOSE_MPD") });
	    ((LocaleAwareJButton)findButton).setToolTipText(new ResourceBundleString[]{ new KeyString("T_FIND") });
	    ((LocaleAwareJTextField)searchTextField).setToolTipText(new KeyString("T_ENTER_SEARCH_VALUE"));
	}
	else
	{
	    minimizeButton.setToolTipText("Minimize multi-page document thumbnail window");
	    restoreButton.setToolTipText("Restore multi-page document thumbnail window");
	    closeButton.setToolTipText("Close multi-page document");
	    findButton.setToolTipText("Find");
	}

	contentPane.add(topRightCornerCap);
	// Index 0 puts the button at the front of the content pane's z-order, so it paints over the
	// grip and the corner cap.
	contentPane.add(closeButton, 0);
	// Also inserted at index 0, so it ends up in front of the close button.
	contentPane.add(minimizeButton, 0);

	sizeControl = new JLabel(PASSIVE_SIZE_CONTROL);
	sizeControl.setSize(sizeControl.getPreferredSize().width, buttonHeight);
        sizeControl.setOpaque(true);
        sizeControl.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
	sizeControl.setVerticalAlignment(JLabel.BOTTOM);
        sizeControl.setHorizontalAlignment(JLabel.CENTER);
        sizeControl.addMouseListener(this);
        sizeControl.addMouseMotionListener(this);

	CaptionListener listener2 = null;
	if (InsightConstants.USE_RESOURCE_BUNDLE)
	    listener2 = new CaptionListener(this.statusBar, new ResourceBundleString[]{ new KeyString("T_RESIZE_MPD_WINDOW") });
	else
	    listener2 = new CaptionListener(this.statusBar, "Resize the multi-page document window.");
	sizeControl.addMouseListener(listener2);

	// Minimum width for a single-row bottom panel: seven of the widest buttons, plus the size
	// control, plus 16. Only restoreButton's text-button width is measured above it, before
	// restoreButton is replaced by an image button.
	minSingleButtonRowWidth = maxPrefButtonWidth * 7 + sizeControl.getWidth() + 16;

	bottomPanel = new JPanel(null);
	bottomPanel.setOpaque(false);
	bottomPanel.setSize(MPD_WINDOW_WIDTH, buttonHeight); 

	bottomPanel.add(bottomSpacer);
	bottomPanel.add(sizeControl);
	bottomPanel.add(linkModeBox);
	bottomPanel.add(findButton);
	bottomPanel.add(searchTextField);		
	// The editing buttons are added only for writable documents. The layout code still positions
	// them in read-only mode only when the branch for writable documents runs.
	if (!mpd.isReadOnly())
	{
	    bottomPanel.add(linkButton);
	    bottomPanel.add(unlinkButton);
	    // Unlink starts disabled until something enables it through enableUnlinkButton.
	    enableUnlinkButton(false);
	    bottomPanel.add(dataButton);
	    bottomPanel.add(saveButton);
	    bottomPanel.add(saveAndCloseButton);
	}

	// layoutBottomPanel reads this window's bounds width, so the width must be set before the
	// first layout. The height is set properly further down.
	setSize(MPD_WINDOW_WIDTH, 0);
	layoutBottomPanel();
	contentPane.add(bottomPanel);
	
	// contains things for when the window is minimized
	minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
	minimizedWindow.setOpaque(true);

	// Uses the workspace desktop height less 25, not this window's parent pane.
	int maxHeight = mpd.getMediaWorkspace().getDesktop().getHeight() - 25;

	// start off showing 10 rows.
	int rowCount = 10;

	// set up the window so it fits on screen if it's too damn big. ;)

	if (InsightConstants.USE_RESOURCE_BUNDLE)
	{
	    minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[]{ new KeyString("T_MPD") });
	    ((LocaleAwareJLabel)minimizedLabel).setFont("D_TITLE_FONT");
	}
	else
	    minimizedLabel = new JLabel("Multi-page Document");
	minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
	minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
	minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);       

	// Starting height for ten thumbnail rows with default heights: 14 + 33 + bottom panel height +
	// 115 * 10. With an 18 pixel bottom panel this is 1215.
	windowHeight = MPD_WINDOW_CHROME + mpdGripHeight + bottomPanel.getHeight() + MPD_WINDOW_IMAGE * rowCount;

	// keeps subtracting rows till we get it small enough
	while (windowHeight > maxHeight)
	{
	    rowCount--;
	    windowHeight = MPD_WINDOW_CHROME + mpdGripHeight + bottomPanel.getHeight() + MPD_WINDOW_IMAGE * rowCount;
	}

	setSize(MPD_WINDOW_WIDTH, windowHeight);
	// Calls the superclass directly, bypassing this class's setVisible override, which would
	// otherwise resize the window to normalWindowSize.
	super.setVisible(true);

	// Cascades new windows by 25 pixels per open document, wrapping every four. For example, 0, 1,
	// 2, 3 and 4 open documents give offsets 0, 25, 50, 75 and 0.
	int offset = mpd.getInsightMediaWorkspace().getOpenMpds().size() * 25 % 100;
	// Places the window near the bottom-left of the pane, 10 pixels above the bottom edge, shifted
	// right and up by the same offset.
	setLocation(0 + offset, parentPane.getHeight() - this.getHeight() - 10 - offset);

    }

    ///////////////////////////////
    // LAYOUT
    //////////////////////////////

    /**
     * Updates values that depend on the InsightResourceBundle.
     */
    protected void updateLocaleDependentValues()
    {
	if (InsightConstants.USE_RESOURCE_BUNDLE)
	{
	    // The button height comes from the resource bundle. The grip grows by twice the excess
	    // over 18, because it holds two stacked labels. For example, a height of 22 gives a grip
	    // of 33 + 8 = 41.
	    buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");
	    if (18 < buttonHeight)
		mpdGripHeight = MPD_GRIP_HEIGHT_DEFAULT + 2*(buttonHeight - 18);
	}
    }

    /**
     * Overriden to make sure the window is never smaller than needed for stuff to fit nicely
     */
    public void setBounds(int x, int y, int width, int height)
    {
	// Width snapping: the width is trimmed down so that, after a fixed 35 pixel allowance, it
	// holds a whole number of thumbnail cells. A width of 0 or less is passed through untouched,
	// and the height is never adjusted here.
	int newWidth = width;

	// if a real width was passed in
	if (width > 0)
	{
	    // account for everything that needs to fit nicely at the width of the window.
	    newWidth -= (newWidth - 35) % (InsightConstants.SIZES[viewer.getThumbnailSize()].width + 2 + CollectionConfiguration.GROUP_SPACING_H);

	    // minimum size for the window.
	    if (newWidth < MINIMUM_WIDTH)
		newWidth = MINIMUM_WIDTH;
	}

	// Layout is redone immediately only during a drag on the size control. Other size changes rely
	// on doLayout being called by the caller or by Swing.
	super.setBounds(x, y, newWidth, height);

	if (resizing)
	    doLayout();
    }

    /**
     * Does the layout of all the controls in the MPD window.
     */
    public void doLayout()
    {
	updateLocaleDependentValues();

	if (newGrip != null)
	    newGrip.setBounds(0, 0, getWidth(), newGrip.getPreferredSize().height);

	if (closeButton != (JButton)null)
	    closeButton.setLocation(newGrip.getWidth() - newGrip.getInsets().right - closeButton.getWidth(), newGrip.getInsets().top);

	// Minimize sits to the left of close, separated by SPACING.
	minimizeButton.setLocation(closeButton.getX() - minimizeButton.getWidth() - SPACING, closeButton.getY());

	// Then shrink the grip to end where the minimize button starts. The corner cap fills the strip
	// behind both buttons.
	newGrip.setBounds(0, 0, minimizeButton.getX(), newGrip.getPreferredSize().height);
	topRightCornerCap.setBounds(newGrip.getX(), newGrip.getY(), getWidth(), newGrip.getHeight());
	
	// The bottom panel is laid out first, because its height determines the viewer height.
	layoutBottomPanel();

	int viewerHeight = 50;
	int viewerWidth = 50;

	try
	{	
	    // The viewer gets what remains after the grip, 4 pixels of spacing (SPACING above and
	    // below the viewer) and the bottom panel. If a component is still null, the viewer stays
	    // at 50 by 50.
	    viewerHeight = getHeight() - newGrip.getHeight() - 4 - bottomPanel.getHeight();
	    viewerWidth = getWidth();
	}
	catch (NullPointerException e)
	{
	    // keep the fallback size
	}

	viewer.setBounds(0, newGrip.getHeight() + SPACING, viewerWidth, viewerHeight);

	viewer.doLayout();
	viewer.getViewport().doLayout();

	// to make sure the the "fake" buttons are pushed down right on the viewer.
	if (bottomPanel != null)
	    bottomPanel.setLocation(0, viewer.getY() + viewer.getHeight() + SPACING);
    }

    /**
     * Lays out the buttons, search field and link mode box in the bottom panel.
     */
    protected void layoutBottomPanel()
    {
	// All widths below are derived from this window's current width.
	Rectangle bounds = getBounds();

	int buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");
	int newBottomPanelHeight = 0;

	if (mpd.isReadOnly())
	{
	    // if search is enabled in ReadOnly mode, it gets its own row
	    if (searchEnabled)
	    {
		// Read-only mode with search enabled. One row holds 7 width units: 3 for the search field,
		// 1 for Find, and the combo box takes the rest up to the size control.
		if (minSingleButtonRowWidth <= bounds.width)
		{
		    // one row
		    int bWidth = (bounds.width - sizeControl.getWidth())/7;
		    int bHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

		    int x = 0;
		    int y = 0;
		    int width = 0;
		    int height = 0;
		    
		    // SEARCH TEXT FIELD
		    width = bWidth*3;
		    height = bHeight;
		    searchTextField.setBounds(x, y, width, height);
		    
		    // FIND BUTTON    
		    x += searchTextField.getWidth() + SPACING;
		    y = searchTextField.getY();
		    width = bWidth;
		    height = bHeight;
		    findButton.setBounds(x, y, width, height);
	    
		    // LINK MODE BOX
		    x += findButton.getWidth() + SPACING;
		    y = findButton.getY();
		    sizeControl.setLocation(bounds.width - sizeControl.getWidth(), 0);
		    width = sizeControl.getX() - SPACING - x;
		    height = bHeight;
		    linkModeBox.setBounds(x, y, width, height);
		    x += linkModeBox.getWidth() + SPACING;
		    linkModeBox.doLayout();
		    newBottomPanelHeight = bHeight;
		    bottomPanel.setSize(bounds.width, newBottomPanelHeight);
		}
		else
		{
		    // two rows
		    int bWidth = (bounds.width - SPACING)/4;
		    int bHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

		    // ROW1

		    // SEARCH TEXT FIELD
		    int x = 0;
		    int y = 0;
		    // In two-row mode the search field fills the panel width less Find's current width.
		    // Find is then resized to a quarter of the width, so the two widths can disagree until
		    // the next layout.
		    int width = bottomPanel.getWidth() - findButton.getWidth() - SPACING;
		    int height = bHeight;
		    searchTextField.setBounds(x, y, width, height);

		    // FIND BUTTON
		    x += searchTextField.getWidth() + SPACING;
		    y = searchTextField.getY();
		    width = bWidth;
		    height = searchTextField.getHeight();
		    findButton.setBounds(x, y, width, height);

		    // ROW2

		    int rightEdge = bounds.width - 4;

		    x = 0;
		    y = 0;
		    width = 0;
		    height = 0;

		    // LINK MODE COMBO
		    x = 0;
		    // Row 2 starts SPACING below the search field and holds only the combo box and the
		    // size control.
		    y = searchTextField.getY() + searchTextField.getHeight() + SPACING;
		    sizeControl.setLocation(bounds.width - sizeControl.getWidth(), y);
	    
		    width = sizeControl.getX() - SPACING - x;
		    height = bHeight;
		    linkModeBox.setBounds(x, y, width, height);
		    linkModeBox.doLayout();
		    
		    x += linkModeBox.getWidth() + SPACING;

		    // sets the height to include the height of the rows.
		    newBottomPanelHeight = linkModeBox.getY() + linkModeBox.getHeight();
		    bottomPanel.setSize(bounds.width, newBottomPanelHeight);
		}
	    }
	    else
	    {
		// since there's no search setup, just have the linkModeBox and sizeControl.
		if (bottomPanel != null)
		    bottomPanel.setSize(bounds.width, buttonHeight);
		
		if (sizeControl != null && linkModeBox != null) 
		{
		    sizeControl.setLocation(bounds.width - sizeControl.getWidth(), 0);
		    linkModeBox.setBounds(0, 0, sizeControl.getX() - SPACING - 0, bottomPanel.getHeight());
		    linkModeBox.doLayout();
		}
	    }
	}
	else
	{
	    // this is the editable mode

	    if (searchEnabled)
	    {
		// Editable mode, one row. There are 14 units: link, unlink, data and save take 1 each,
		// save-and-close takes 2, search takes 3 and Find takes 1. The combo box takes whatever
		// remains before the size control.
		if (minSingleButtonRowWidth <= bounds.width)
		{
		    // one row
		    int bWidth = (bounds.width - 18 - sizeControl.getWidth())/14;
		    int bHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

		    // LINK BUTTON
		    int x = 0;
		    int y = 0;
		    int width = 0;
		    int height = 0;
		    
		    width = bWidth;
		    height = bHeight;
		    linkButton.setBounds(x, y, width, height);
	    
		    // UNLINK BUTTON
		    x += linkButton.getWidth() + SPACING;
		    y = linkButton.getY();
		    width = bWidth;
		    height = bHeight;
		    unlinkButton.setBounds(x, y, width, height);
	    
		    // DATA BUTTON
		    x += unlinkButton.getWidth() + SPACING;
		    y = unlinkButton.getY();
		    width = bWidth;
		    height = bHeight;
		    dataButton.setBounds(x, y, width, height);
	    
		    // SAVE BUTTON
		    x += dataButton.getWidth() + SPACING;
		    y = dataButton.getY();
		    width = bWidth;
		    height = bHeight;
		    saveButton.setBounds(x, y, width, height);
	    
		    // SAVE AND CLOSE BUTTON
		    x += saveButton.getWidth() + SPACING;
		    y = dataButton.getY();
		    width = 2*bWidth;
		    height = bHeight;
		    saveAndCloseButton.setBounds(x, y, width, height);
			    
		    // SEARCH TEXT FIELD
		    x += saveAndCloseButton.getWidth() + SPACING;
		    y = linkButton.getY();
		    width = bWidth*3;
		    height = bHeight;
		    searchTextField.setBounds(x, y, width, height);
		    
		    // FIND BUTTON    
		    x += searchTextField.getWidth() + SPACING;
		    y = searchTextField.getY();
		    width = bWidth;
		    height = bHeight;
		    findButton.setBounds(x, y, width, height);
	    
		    // LINK MODE BOX
		    x += findButton.getWidth() + SPACING;
		    y = findButton.getY();
		    sizeControl.setLocation(bounds.width - sizeControl.getWidth(), 0);
		    width = sizeControl.getX() - SPACING - x;
		    height = bHeight;
		    linkModeBox.setBounds(x, y, width, height);
		    x += linkModeBox.getWidth() + SPACING;
		    newBottomPanelHeight = buttonHeight;
		}
		else
		{
		    // two rows
		    int bWidth = (bounds.width - 4)/3;
		    int bHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");
		    
		    // ROW1

		    // LINK BUTTON
		    int x = 0;
		    int y = 0;
		    int width = 0;
		    int height = 0;
		    
		    width = bWidth;
		    height = bHeight;
		    linkButton.setBounds(x, y, width, height);
	    
		    // UNLINK BUTTON
		    x += linkButton.getWidth() + SPACING;
		    y = linkButton.getY();
		    width = bWidth;
		    height = bHeight;
		    unlinkButton.setBounds(x, y, width, height);
	    
		    // DATA BUTTON
		    x += unlinkButton.getWidth() + SPACING;
		    y = unlinkButton.getY();
		    width = bounds.width - x;
		    height = bHeight;
		    dataButton.setBounds(x, y, width, height);

		    // ROW2
	    
		    // SAVE BUTTON
		    x = 0;
		    int bWidth2 = (bounds.width - 4)/3;
		    y = linkButton.getHeight() + SPACING;
		    width = bWidth2;
		    height = bHeight;
		    saveButton.setBounds(x, y, width, height);
	    
		    // SAVE AND CLOSE BUTTON
		    x += saveButton.getWidth() + SPACING;
		    y = saveButton.getY();
		    width = bounds.width - x;
		    height = bHeight;
		    saveAndCloseButton.setBounds(x, y, width, height);

		    // RESET FOR ROW3

		    // SEARCH TEXT FIELD
		    bWidth = (bounds.width - 4)/4;
		    bHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");
		    
		    x = 0;
		    // Row y positions are multiples of (height + SPACING). With a height of 18, rows 3 and
		    // 4 start at 40 and 60.
		    y = (bHeight + SPACING)*2;
		    width = bWidth*3;
		    height = bHeight;
		    searchTextField.setBounds(x, y, width, height);
		    
		    // FIND BUTTON    
		    x += searchTextField.getWidth() + SPACING;
		    y = searchTextField.getY();
		    width = bounds.width - x;
		    height = bHeight;
		    findButton.setBounds(x, y, width, height);

		    int rightEdge = bounds.width - sizeControl.getWidth() - 4;

		    // RESET FOR ROW4

		    // LINK MODE COMBO
		    x = 0;
		    y = (bHeight + SPACING)*3;
		    sizeControl.setLocation(bounds.width - sizeControl.getWidth(), y);
	    
		    width = sizeControl.getX() - SPACING - x;
		    height = bHeight;
		    linkModeBox.setBounds(x, y, width, height);
		    x += linkModeBox.getWidth() + SPACING;

		    // sets the height to include the height of the rows.
		    newBottomPanelHeight = linkModeBox.getY() + linkModeBox.getHeight();
		}

		bottomPanel.setSize(bounds.width, newBottomPanelHeight);
		linkModeBox.doLayout();
	    }
	    else
	    {
		// Editable mode without search: the same single-row split as above, but the combo box
		// takes the space where search and Find would be.
		if (minSingleButtonRowWidth <= bounds.width)
		{
		    // one row
		    int bWidth = (bounds.width - 18 - sizeControl.getWidth())/14;
		    int bHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

		    // LINK BUTTON
		    int x = 0;
		    int y = 0;
		    int width = 0;
		    int height = 0;
		    
		    width = bWidth;
		    height = bHeight;
		    linkButton.setBounds(x, y, width, height);
	    
		    // UNLINK BUTTON
		    x += linkButton.getWidth() + SPACING;
		    y = linkButton.getY();
		    width = bWidth;
		    height = bHeight;
		    unlinkButton.setBounds(x, y, width, height);
	    
		    // DATA BUTTON
		    x += unlinkButton.getWidth() + SPACING;
		    y = unlinkButton.getY();
		    width = bWidth;
		    height = bHeight;
		    dataButton.setBounds(x, y, width, height);
	    
		    // SAVE BUTTON
		    x += dataButton.getWidth() + SPACING;
		    y = dataButton.getY();
		    width = bWidth;
		    height = bHeight;
		    saveButton.setBounds(x, y, width, height);
	    
		    // SAVE AND CLOSE BUTTON
		    x += saveButton.getWidth() + SPACING;
		    y = dataButton.getY();
		    width = 2*bWidth;
		    height = bHeight;
		    saveAndCloseButton.setBounds(x, y, width, height);
			    
		    // LINK MODE BOX
		    x += saveAndCloseButton.getWidth() + SPACING;
		    y = linkButton.getY();
		    sizeControl.setLocation(bounds.width - sizeControl.getWidth(), y);
		    width = sizeControl.getX() - SPACING - x;
		    height = bHeight;
		    linkModeBox.setBounds(x, y, width, height);
		    x += linkModeBox.getWidth() + SPACING;
		    newBottomPanelHeight = buttonHeight;
		}
		else
		{
		    // two rows
		    int bWidth = (bounds.width - 4)/3;
		    int bHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");
		    
		    // ROW1

		    // LINK BUTTON
		    int x = 0;
		    int y = 0;
		    int width = 0;
		    int height = 0;
		    
		    width = bWidth;
		    height = bHeight;
		    linkButton.setBounds(x, y, width, height);
	    
		    // UNLINK BUTTON
		    x += linkButton.getWidth() + SPACING;
		    y = linkButton.getY();
		    width = bWidth;
		    height = bHeight;
		    unlinkButton.setBounds(x, y, width, height);
	    
		    // DATA BUTTON
		    x += unlinkButton.getWidth() + SPACING;
		    y = unlinkButton.getY();
		    width = bounds.width - x;
		    height = bHeight;
		    dataButton.setBounds(x, y, width, height);

		    // ROW2
	    
		    // SAVE BUTTON
		    x = 0;
		    int bWidth2 = (bounds.width - 4)/3;
		    y = linkButton.getHeight() + SPACING;
		    width = bWidth2;
		    height = bHeight;
		    saveButton.setBounds(x, y, width, height);
	    
		    // SAVE AND CLOSE BUTTON
		    x += saveButton.getWidth() + SPACING;
		    y = saveButton.getY();
		    width = bounds.width - x;
		    height = bHeight;
		    saveAndCloseButton.setBounds(x, y, width, height);

		    // RESET

		    int rightEdge = bounds.width - sizeControl.getWidth() - 4;

		    // RESET FOR ROW3

		    // LINK MODE COMBO
		    x = 0;
		    y = (bHeight + SPACING)*2;
		    sizeControl.setLocation(bounds.width - sizeControl.getWidth(), y);
	    
		    width = sizeControl.getX() - SPACING - x;
		    height = bHeight;
		    linkModeBox.setBounds(x, y, width, height);
		    x += linkModeBox.getWidth() + SPACING;

		    // sets the height to include the height of the rows.
		    newBottomPanelHeight = linkModeBox.getY() + linkModeBox.getHeight();
		}
	    	
		bottomPanel.setSize(bounds.width, newBottomPanelHeight);
		linkModeBox.doLayout();
	    }
	}
    }

    /**
     * Updates the label on the MPD window to show whether there are changes to be saved or not.
     */
    public void updateTitle()
    {
	// An asterisk after the name marks unsaved changes. The label is resized afterward so the new
	// text is not clipped.
	if (mpd.hasChanged())
	{
	    if (InsightConstants.USE_RESOURCE_BUNDLE)
		((LocaleAwareJLabel)mpdLabel).setText(new ResourceBundleString[] 
		    { 
			new KeyString("T_MPD_COLON"),
			new ValueString("  " + mpd.getMpdSeries().getDocumentName() + " *")  
		    });
	    else
		mpdLabel.setText("Document: " + mpd.getMpdSeries().getDocumentName() + " *");
	}
	else
	{
	    if (InsightConstants.USE_RESOURCE_BUNDLE)
		((LocaleAwareJLabel)mpdLabel).setText(new ResourceBundleString[]
		    { 
			new KeyString("T_MPD_COLON"),
			new ValueString("  " + mpd.getMpdSeries().getDocumentName()) 
		    });
	    else
		mpdLabel.setText("Multipage Document: " + mpd.getMpdSeries().getDocumentName());
	}
	    
	mpdLabel.setSize(mpdLabel.getPreferredSize());
	mpdLabel.repaint();
    }

    /**
     * Lays the window out again; the enable flag is not used.
     */
    public void enableRestoreButton(boolean enable)
    {
	enableRestoreButton(enable, true);
    }
    public void enableRestoreButton(boolean enable, boolean relayout)
    {
	if (relayout)
	{
	    doLayout();
	}
    }

    /**
     * Handles the rest of the real work when a MpdWindow's state changes.
     */
    public void setActive(boolean active)
    {
	this.active = active;

	if (active)
	{
	    mpdLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
	    groupLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
	    toFront();
	}
	else
	{
	    mpdLabel.setForeground(CollectionConfiguration.RULE_COLOR);
	    groupLabel.setForeground(CollectionConfiguration.RULE_COLOR);
	}

	newGrip.repaint();
    }

    /**
     * Returns true if this window is the active MPD window, false if not.
     */
    public boolean isActive() { return active; }

    /**
     * Minimizes the MPD window.
     */
    public void minimize() 
    {
	debugOut("in minimize");
	setVisible(false);
	unrolloverButtons();

	// the basic container
	minimizedWindow.removeAll();
	minimizedWindow.add(minimizedLabel);
	minimizedWindow.add(restoreButton);
	// Fixed height of 18, whatever the bundle's menu height is.
	minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);

	statusBar.addControlPanel(minimizedWindow);
	minimized = true;

	minimizedWindow.doLayout();
    }

	/**
     * Restores the MPD window.
     */
    public void restore() 
    { 
	// Removing the panel happens before the flag is cleared, so closeWindow will not try to remove
	// it again.
	statusBar.removeControlPanel(minimizedWindow);
	setVisible(true);
	minimized = false;
	doLayout();
    }

    /**
     * Forces all the rollover buttons to unrollover.
     */
    protected void unrolloverButtons()
    {
	minimizeButton.getModel().setRollover(false);	
	restoreButton.getModel().setRollover(false);	

	// this is done for the rollover of the MpdWindow's sizeControl
	sizeControl.dispatchEvent(new MouseEvent(sizeControl, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));	
    }

    /**
     * Activates or deactivates the Unlink button in this MpdWindow.
     */
    public void enableUnlinkButton(boolean enable)
    {
        unlinkButton.setEnabled(enable);
    }

    /**
     * Activates or deactivates the Link button in this MpdWindow.
     */
    public void enableLinkButton(boolean enable)
    {
	linkButton.setEnabled(enable);
    }

    /**
     * Overrides JInternalFrame.setVisible() to work with size changes for the MpdWindow. 
     *
     * @param visible whether to set the window visible/invisible
     */
    public void setVisible(boolean visible)
    {
	if (visible)
	    setSize(normalWindowSize);
	else
	{
	    normalWindowSize = getSize();
	    setSize(0,0);
	}
    }

    /**
     * Returns whether this window is visible.
     * @return true if the window is visible, false if not
     */
    public boolean isVisible()
    {
	return super.isVisible();
    }


    ///////////////////////////////
    // API
    //////////////////////////////

    /**
     * Accessor method for the linkVisibilityMode.
     *
     * @return The current setting from the MPD for linkVisibilityMode.
     */
    public int getLinkVisibilityMode() 
    { 
	return mpd.getMpdSeries().getLinkVisibilityMode();
    }

    /**
     * Closes this window even if there are still handles to it left.
     */
    public void closeWindow()
    {
	if (minimized)
	    statusBar.removeControlPanel(minimizedWindow);

	viewer.removeAllThumbnails();

	try
	{
	    super.setClosed(true);
	}
	catch (Exception e)
	{
	    debugOut("Exception while closing window: " + e);
	}
    }

    public void addMpdViewer(MpdViewer viewer) { this.viewer = viewer; }

    /** 
     *  Returns whether this window is in the process of closing.
     */
    public boolean isClosing() { return closing; }
    
    /** 
     * Sets whether this window is in the process of closing.
     */
    public void setClosing(boolean state) { closing = state; }

    /**
     * Accessor for the linkButton.
     *
     * @return The JButton Link button on the MpdWindow.
     */
    public JButton getLinkButton() { return linkButton; }

    /**
     * Returns the raw text. Any trimming or handling of an empty search is left to the caller.
     */
    public String getSearchValue() { return searchTextField.getText(); }
    public FocusableTextField getSearchTextField() { return searchTextField; }

    //////////////////
    // ActionListener
    ////////////////

    public void actionPerformed(ActionEvent actionEvent)
    { 
	if (actionEvent.getActionCommand().equals(MINIMIZE_COMMAND)) 
	{
	    debugOut("in the MINIMIZE_COMMAND.  minimized is: " + minimized);

	    if (minimized) 
		restore();
	    else 
		minimize();    
	}
    }

    ////////////////////
    ////////////////////////
    /////////////////// ItemListener methods.
    ///////////////////////////
    ///////////////
    

    /**
     * The ItemListener event handling for the link mode combo box.
     */
    public void itemStateChanged(ItemEvent event)
    {
	try
	{
	    // only complain when the combo box selection is made, not when it's deselected
	    if (event.getStateChange() == ItemEvent.SELECTED && event.getItemSelectable() == linkModeBox)
	    {
		int selectIndex = linkModeBox.getSelectedIndex();
		    
		debugOut("Item state changed: " + linkModeBox.getSelectedItem());

		// Maps the selected index (hide, show, open) to modes 0, 1 and 2. Anything
		// else, and any exception raised while reading the selection, leaves the mode unchanged.
		if (selectIndex == 0)
		{
		    debugOut("Do Hide");
		    mpd.setLinkVisibilityMode(0);
		}
		else if (selectIndex == 1)
		{
		    debugOut("Do show");
		    mpd.setLinkVisibilityMode(1);
		}
		else if (selectIndex == 2)
		{
		    debugOut("Do open");
		    mpd.setLinkVisibilityMode(2);
		}			   
	    }
	}
	catch (Exception e)
	    { debugOut("Exception in itemStateChanged(): " + e); }
    }


    ////////////////
    // KeyListener methods.
    ////////////////

    /**
     *  NOT USED
     */
    public void keyPressed(KeyEvent event) 
    {
    }

    /**
     * Catches some key strokes from the searchTextField.
     *
     * Letter keys are consumed.  For Enter Key, it does a find Command.
     */
    public void keyReleased(KeyEvent event) 
    {
        // The bundle is looked up on every release, because the IME setting is read from it.
        InsightResourceBundle bundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
	if (event.getSource() == searchTextField)
	{
	     // Letter key releases in the search field are consumed so that they go no further.
	     if (event.getKeyCode() >= KeyEvent.VK_A && event.getKeyCode() <= KeyEvent.VK_Z) 
	     {
		 event.consume();
	     }
	     // do the find button if they want to do that.  Make sure that we're not in
	     // IME mode or they might not actually be done inputting their search term.
	     else if (event.getKeyCode() == KeyEvent.VK_ENTER && bundle.getInteger("P_USE_IME", 0) == 0)
	     {
		  findButton.doClick();
	     }
	}
	 
    }

    /**
     *  NOT USED
     */
    public void keyTyped(KeyEvent event) 
    {
    }

    ////////////
    // Helpers
    ///////////

    /**
     *  Convenience method to create the buttons.
     */
    protected JButton createButton(String caption, String actionCommand)
    {
	return createButton(caption, actionCommand, true);
    }
    protected JButton createButton(String caption, String actionCommand, boolean enabled)
    {
	// Text buttons send their actions to the document unless another listener is passed.
	return createButton(caption, actionCommand, enabled, mpd);
    }
    protected JButton createButton(String caption, String actionCommand, boolean enabled, ActionListener listener)
    {
	JButton b = new RolloverButton(new ValueString(caption), 
				       CollectionConfiguration.RULE_COLOR, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND,
				       CollectionConfiguration.TEXT_COLOR, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND,
				       CollectionConfiguration.WINDOW_BACKGROUND, CollectionConfiguration.HIGHLIGHT_COLOR, CollectionConfiguration.HIGHLIGHT_COLOR, CollectionConfiguration.HIGHLIGHT_COLOR);
	b.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
	b.setActionCommand(actionCommand);
	b.addActionListener(listener);
	b.setFocusPainted(false);
	b.addMouseListener(this);

	return b;	
    }

    protected JButton createButton(ResourceBundleString[] caption, String actionCommand)
    {
	return createButton(caption, actionCommand, true);
    }
    protected JButton createButton(ResourceBundleString[] caption, String actionCommand, boolean enabled)
    {
	return createButton(caption, actionCommand, enabled, mpd);
    }
    protected JButton createButton(ResourceBundleString[] caption, String actionCommand, boolean enabled, ActionListener listener)
    {
	JButton b = new RolloverButton(caption, 
				       CollectionConfiguration.RULE_COLOR, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND,
				       CollectionConfiguration.TEXT_COLOR, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND, CollectionConfiguration.CONTROL_BACKGROUND,
				       CollectionConfiguration.WINDOW_BACKGROUND, CollectionConfiguration.HIGHLIGHT_COLOR, CollectionConfiguration.HIGHLIGHT_COLOR, CollectionConfiguration.HIGHLIGHT_COLOR);
	
	b.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
	((LocaleAwareJButton)b).setFont("D_BUTTON_FONT");
	b.setEnabled(enabled);
	// Zero margins let the caption use the full button width that layoutBottomPanel assigns.
	b.setMargin(new Insets(0, 0, 0, 0));
	b.setActionCommand(actionCommand);
	b.addActionListener(listener);
	b.setFocusPainted(false);
	b.addMouseListener(this);
	
	return b;	
    }

    protected JButton createImageButton(ImageIcon regularIcon, ImageIcon rolloverIcon, ImageIcon pressedIcon, String actionCommand)
    {
	return createImageButton(regularIcon, rolloverIcon, pressedIcon, actionCommand, mpd);
    }
    protected JButton createImageButton(ImageIcon regularIcon, ImageIcon rolloverIcon, ImageIcon pressedIcon, String actionCommand, ActionListener listener)
    {
	JButton b = new LocaleAwareJButton(regularIcon);
	b.setRolloverIcon(rolloverIcon);
	b.setPressedIcon(pressedIcon);
	b.setFocusPainted(false);
	b.setActionCommand(actionCommand);
	b.addActionListener(listener);
	b.addMouseListener(this);
	b.setMargin(new Insets(0, 0, 0, 0));
	b.setBorderPainted(false);
	b.setContentAreaFilled(false);
	b.setBorder(null);
	// The button is sized to its icon, because these buttons are placed with setLocation and never
	// given a size there.
	b.setSize(regularIcon.getIconWidth(), regularIcon.getIconHeight());

	return b;
    }

    ////////////////////
    /////////////// MouseListener methods.
    ////////////////

    public void mousePressed(MouseEvent e)
    {
	// Any press brings the window to the front. It also makes this document the active one once
	// the branches below have run.
	toFront();

	// starting bounds for my resizing operations.
	if (e.getSource() == newGrip)
	{
	    Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
	    eventX = e.getX();
	    eventY = e.getY();
	    parentX = p.x;
	    parentY = p.y;
	    // These values are saved for mouseDragged: the press point within the grip, the same point
	    // in frame coordinates, and the frame bounds when the drag started.
	    startingBounds = getBounds();
	}
	else if (e.getSource() == sizeControl)
	{
	    startX = e.getX();
	    startY = e.getY();
	    startingBounds = getBounds();
	    // While this flag is set, setBounds relays out the window on every size change made during
	    // the drag.
	    resizing = true;
	}
	else if (e.getSource() == restoreButton)
	    restore();

	mpd.getInsightMediaWorkspace().activateMultipageDocument(mpd);
    }

    public void mouseReleased(MouseEvent e)
    {
	// reset everything
	if (e.getSource() == sizeControl)
	    resizing = false;
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
	if (e.getSource() == sizeControl)
	    sizeControl.setIcon(ROLLOVER_SIZE_CONTROL);
    }

    public void mouseExited(MouseEvent e) 
    {
	if (e.getSource() == sizeControl)
	    sizeControl.setIcon(PASSIVE_SIZE_CONTROL);
    }

    ////////////////////
    /////////////// MouseMotionListener methods.
    ////////////////

    public void mouseMoved(MouseEvent e) 
    { 
    }

    public void mouseDragged(MouseEvent e)
    {
	// starting bounds for my resizing operations.
	if (e.getSource() == newGrip)
	{
	    Point p = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
	    Insets insets = getInsets();
	    Dimension size = getParent().getSize();
	    int pw = size.width;
	    int ph = size.height;
	    // The new position is the starting position moved by the distance the mouse has travelled
	    // in frame coordinates.
	    int moveX = startingBounds.x - (parentX - p.x);
	    int moveY = startingBounds.y - (parentY - p.y);
		
	    if ((moveX + insets.left) <= (-eventX))
		moveX = new Integer(-eventX - insets.left).intValue();
	    if ((moveY + insets.top) <= (-eventY))
		moveY = new Integer(-eventY - insets.top).intValue();
	    if ((moveX + eventX + insets.right) > pw)
		moveX = new Integer(pw - eventX - insets.right).intValue();
	    if ((moveY + eventY + insets.bottom) > ph)
		moveY = new Integer(ph - eventY - insets.bottom).intValue();

	    // to keep from dropping the window below the parentPane
	    if (moveY + newGrip.getHeight() > parentPane.getHeight())
		moveY = parentPane.getHeight() - newGrip.getHeight();
	    if (moveX + newGrip.getWidth() > parentPane.getWidth())
		moveX = parentPane.getWidth() - newGrip.getWidth();

	    // to keep from moving the window past the top and left edges of the parentPane
	    if (moveY < 0)
		moveY = 0;
	    if (moveX < 0)
		moveX = 0;

	    getDesktopPane().getDesktopManager().dragFrame(this, moveX, moveY);
	}
	else if (e.getSource() == sizeControl)
	{
	    // The size grows by the mouse offset from the original press point within the size
	    // control.
	    int newWidth = startingBounds.width + (e.getX() - startX);
	    int newHeight = startingBounds.height + (e.getY() - startY);

	    // this is to keep the window from being too small and messing up the whole layout folks.
	    if (newWidth < MINIMUM_WIDTH)
		newWidth = MINIMUM_WIDTH;
	    if (newHeight < MINIMUM_HEIGHT)
		newHeight = MINIMUM_HEIGHT;

	    // to keep from dropping the window below the parentPane
	    if (startingBounds.x + newWidth > parentPane.getWidth())
		newWidth = parentPane.getWidth() - startingBounds.x;
	    if (startingBounds.y + newHeight > parentPane.getHeight())
		newHeight = parentPane.getHeight() - startingBounds.y;

	    if (newWidth != startingBounds.width || newHeight != startingBounds.height)
		getDesktopPane().getDesktopManager().resizeFrame(this, startingBounds.x, startingBounds.y, newWidth, newHeight);

	    // The starting bounds are refreshed after every drag step, while startX and startY keep
	    // the original press point.
	    startingBounds = getBounds();
	}
    }

    ///////////////
    // Getters
    ///////////////

    public boolean isMinimized() { return minimized; }

    ////////////////////////////
    // Debug Statement Methods 
    ////////////////////////////

    public static void debugOut(String msg) { debugOut(msg, 2); }
    public static void debugOut(String msg, int level)
    {
	Debug.debugOut("MpdWindow: " + msg, level);
    }
}
