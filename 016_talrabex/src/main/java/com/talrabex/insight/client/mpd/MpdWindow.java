/*
 * Builds and drives the palette window for one multipage document: a drag grip with document and
 * group labels, minimize and close buttons, the document's thumbnail viewer, and a bottom panel of
 * controls laid out by hand. The editing buttons, the find button and the close button send their
 * commands to the MultipageDocument as action listener, while this window itself handles the
 * minimize toggle, the link-mode combo box and Enter in the search field. Presses and drags on the
 * grip move the frame through the desktop manager, and on the corner size control they resize it;
 * setBounds snaps the width to thumbnail columns and doLayout recomputes every child position.
 * Minimizing shrinks the frame to zero size and puts a small label-and-restore panel in the status
 * bar until restore brings the saved size back.
 */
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
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;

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
 * Extends the palette frame and listens to its own widgets: action events for the minimize toggle,
 * item events from the link-mode box and key releases from the search field. It is also passed as
 * mouse and motion listener for the grip, the size control and the buttons.
 */
public class MpdWindow extends MediaWorkspacePaletteWindow implements ActionListener, ItemListener, KeyListener
{

	/**
	 * Icons for the bottom-right resize handle; mouseEntered and mouseExited swap between them.
	 */
	public static final ImageIcon PASSIVE_SIZE_CONTROL = CoreUtilities.getIcon("images/passive-window-size-control.gif");
	public static final ImageIcon ROLLOVER_SIZE_CONTROL = CoreUtilities.getIcon("images/rollover-window-size-control.gif");

	/**
	 * Five-pixel frame in the control colour around the viewer; its insets feed MPD_WINDOW_CHROME.
	 */
	public static final Border VIEWER_BORDER = new MatteBorder(5, 5, 5, 5, CollectionConfiguration.CONTROL_BACKGROUND );

	/**
	 * Gap in pixels between stacked parts and between controls in a row.
	 */
	public static final int SPACING = 2;

	/**
	 * Initial frame width; setBounds may snap it down to a thumbnail-column boundary.
	 */
	public static final int MPD_WINDOW_WIDTH = 274;

	/**
	 * Vertical pixels that are not thumbnails: the 5 + 5 border insets plus two SPACING gaps,
	 * giving 14.
	 */
	public static final int MPD_WINDOW_CHROME =
		VIEWER_BORDER.getBorderInsets(null).top
		+ VIEWER_BORDER.getBorderInsets(null).bottom
		+ 2 * SPACING;

	/**
	 * Grip height used in the initial height fit; updateLocaleDependentValues enlarges it for
	 * taller menu rows.
	 */
	public static final int MPD_GRIP_HEIGHT_DEFAULT = 33;

	/**
	 * Pixels per thumbnail row when the constructor fits the window height to the desktop.
	 */
	public static final int MPD_WINDOW_IMAGE = 115;

	/**
	 * Floors applied by setBounds to the width and by resize drags to both width and height.
	 */
	public static final int MINIMUM_WIDTH = 148;
	public static final int MINIMUM_HEIGHT = 208;

	/**
	 * Shared by the minimize button and the image restore button, so actionPerformed toggles on
	 * the minimized flag rather than on which button was hit.
	 */
	public static final String MINIMIZE_COMMAND = "mpd-window-control-minimize";


	/**
	 * Items of the link-mode combo box; their insertion order fixes the mapping in
	 * itemStateChanged: index 0 hides, 1 shows, 2 opens.
	 */
	public static final ResourceBundleString[] LINK_MODE_HIDE = { new KeyString("T_HIDE_LINK_ICONS") };
	public static final ResourceBundleString[] LINK_MODE_SHOW = { new KeyString("T_SHOW_LINK_ICONS") };
	public static final ResourceBundleString[] LINK_MODE_OPEN = { new KeyString("T_OPEN_ANNOTATIONS") };


	/**
	 * Document that receives most button commands and whose series supplies the name and the link
	 * mode.
	 */
	private MultipageDocument mpd;
	/**
	 * Thumbnail scroll view placed between the grip and the bottom panel.
	 */
	private MpdViewer viewer;
	private JDesktopPane parentPane;
	private StatusBar statusBar;

	// buttons & button panel...
	private JButton linkButton;
	private JButton unlinkButton;
	private JButton dataButton;
	private JButton saveButton;
	private JButton saveAndCloseButton;
	private JButton restoreButton;
	private JButton closeButton;
	private JButton minimizeButton;

	private JLabel sizeControl;

	private FocusableTextField searchTextField;
	private JButton findButton;
	private JComboBox linkModeBox;
	private int linkVisibilityMode = 0;
	private JPanel bottomSpacer;
	private JPanel bottomPanel;

	// other...
	private Dimension normalWindowSize;

	/**
	 * True while the frame is shrunk and its panel sits in the status bar.
	 */
	protected boolean minimized = false;
	/**
	 * Drives the label colours chosen in setActive.
	 */
	private boolean active = true;

	private int windowHeight;

	/**
	 * Status-bar panel that holds minimizedLabel and restoreButton while the window is minimized.
	 */
	private JPanel minimizedWindow;
	private JLabel minimizedLabel = new JLabel();

	/**
	 * Takes the place of the inherited controlGrip; presses and drags on it move the frame.
	 */
	private JPanel newGrip;
	private JLabel mpdLabel;
	private JLabel groupLabel;

	/**
	 * Fills the grip strip across the full width behind the close and minimize buttons, the part
	 * the narrowed grip leaves uncovered.
	 */
	protected JPanel topRightCornerCap;

	/**
	 * Press point inside sizeControl, compared against each drag event's x and y.
	 */
	protected int startX;
	protected int startY;

	/**
	 * Set between press and release on sizeControl; only then does setBounds call doLayout.
	 */
	protected boolean resizing = false;

	/**
	 * Preferred width of the text restore button, the only button measured; seven of these plus
	 * the sizeControl width plus 16 give minSingleButtonRowWidth, the width at which the bottom
	 * panel fits in one row.
	 */
	private int maxPrefButtonWidth = 0;
	private int minSingleButtonRowWidth;

	/**
	 * Row height for buttons and sizeControl; replaced by the D_MENU_HEIGHT value when resource
	 * bundles are in use.
	 */
	private int buttonHeight = 18;

	private int mpdGripHeight = MPD_GRIP_HEIGHT_DEFAULT;

	/**
	 * Only stored and returned in this class.
	 */
	private boolean closing = false;
	/**
	 * Selects the bottom-panel layouts that include the search field and the find button.
	 */
	private boolean searchEnabled = true;

	/**
	 * Builds every child, lays out the bottom panel at the default width, fits the height to the
	 * desktop, shows the frame and places it in a cascade near the bottom-left corner of the
	 * parent.
	 */
	public MpdWindow(JDesktopPane parentPane, MultipageDocument mpd, StatusBar status)
	{
		super(parentPane);

		this.parentPane = parentPane;
		this.mpd = mpd;
		this.viewer = mpd.getMpdViewer();
		this.statusBar = status;

		Container pane = getContentPane();

		// Drops the inherited grip; newGrip takes its place and its mouse events.
		pane.remove(controlGrip);

		// updateLocaleDependentValues can only raise mpdGripHeight, so the value starts from the
		// default here.
		mpdGripHeight = MPD_GRIP_HEIGHT_DEFAULT;
		updateLocaleDependentValues();

		newGrip = new JPanel(new BorderLayout(0, 0));
		newGrip.addMouseListener(this);
		newGrip.addMouseMotionListener(this);
		newGrip.setOpaque(true);
		newGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		newGrip.setBorder(GRIP_BORDER);
		newGrip.setFont(CollectionConfiguration.BUTTON_FONT);
		newGrip.setForeground(CollectionConfiguration.RULE_COLOR);
		pane.add(newGrip);

		// Each CaptionListener pairs the status bar with one text; the grip, the close button and
		// the size control each get their own.
		CaptionListener cl = null;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			cl = new CaptionListener(statusBar,
				new ResourceBundleString[] { new KeyString("T_MOVE_MPD_WINDOW") });
		}
		else
		{
			cl = new CaptionListener(statusBar,
				"Move the multi-page document window");
		}
		newGrip.addMouseListener(cl);

		Insets insets = newGrip.getInsets();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			mpdLabel = new LocaleAwareJLabel(new ResourceBundleString[] {
				new KeyString("T_DOCUMENT"),
				new ValueString("  " + mpd.getMpdSeries().getDocumentName())
			}, JLabel.LEFT);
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

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// A document with no group info shows an empty group name.
			String groupName = (mpd.getMultiGroupInfo() != null) ? mpd.getMultiGroupInfo().groupName : "";
			groupLabel = new LocaleAwareJLabel(new ResourceBundleString[] {
				new KeyString("T_GROUP_COLON"),
				new ValueString("  " + groupName)
			}, JLabel.LEFT);
			((LocaleAwareJLabel)groupLabel).setFont("D_BUTTON_FONT");
		}
		else
		{
			String groupName = (mpd.getMultiGroupInfo() != null) ? mpd.getMultiGroupInfo().groupName : "";
			groupLabel = new JLabel("Group: " + groupName);
			groupLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		groupLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		groupLabel.setSize(groupLabel.getPreferredSize());
		groupLabel.setLocation(insets.left, mpdLabel.getY() + mpdLabel.getHeight());


		// BorderLayout stacks the two labels at the top and bottom of the grip, so the sizes and
		// locations set above do not decide their final place.
		newGrip.add(mpdLabel, BorderLayout.NORTH);
		newGrip.add(groupLabel, BorderLayout.SOUTH);

		viewer.setBorder(VIEWER_BORDER);
		viewer.addMouseListener(this);

		pane.add(viewer);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Created disabled; it is only measured for maxPrefButtonWidth before an image button
			// replaces it.
			restoreButton = createButton(
				new ResourceBundleString[] { new KeyString("T_RESTORE") }, "mpd-window-restore", false);
			((LocaleAwareJButton)restoreButton).setFont("D_BUTTON_FONT");

			// Editing buttons start enabled only for writable documents; read-only documents never
			// add them to the bottom panel at all.
			linkButton = createButton(new ResourceBundleString[] { new KeyString("T_LINK") },
				"mpd-link-command", !mpd.isReadOnly());
			((LocaleAwareJButton)linkButton).setFont("D_BUTTON_FONT");
			linkButton.setOpaque(true);
			linkButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
			linkButton.setSize(linkButton.getWidth(), buttonHeight);
			linkButton.setVerticalAlignment(SwingConstants.CENTER);
			linkButton.setHorizontalAlignment(SwingConstants.CENTER);

			unlinkButton = createButton(new ResourceBundleString[] { new KeyString("T_UNLINK") },
				"mpd-unlink-command", !mpd.isReadOnly());
			((LocaleAwareJButton)unlinkButton).setFont("D_BUTTON_FONT");
			unlinkButton.setOpaque(true);
			unlinkButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
			unlinkButton.setSize(unlinkButton.getWidth(), buttonHeight);
			unlinkButton.setVerticalAlignment(SwingConstants.CENTER);
			unlinkButton.setHorizontalAlignment(SwingConstants.CENTER);

			dataButton = createButton(new ResourceBundleString[] { new KeyString("T_DATA") },
				"mpd-data-command", !mpd.isReadOnly());
			((LocaleAwareJButton)dataButton).setFont("D_BUTTON_FONT");

			saveButton = createButton(new ResourceBundleString[] { new KeyString("T_SAVE_LC") },
				"mpd-save-command", !mpd.isReadOnly());
			((LocaleAwareJButton)saveButton).setFont("D_BUTTON_FONT");

			saveAndCloseButton = createButton(new ResourceBundleString[] { new KeyString("T_SAVE_AND_CLOSE") },
				"mpd-save-and-close-command", !mpd.isReadOnly());
			((LocaleAwareJButton)saveAndCloseButton).setFont("D_BUTTON_FONT");

			findButton = createButton(new ResourceBundleString[] { new KeyString("T_FIND") },
				"mpd-find-command", true);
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

		// The order of these three items must match the index checks in itemStateChanged.
		Vector linkModes = new Vector();
		linkModes.addElement(LINK_MODE_HIDE);
		linkModes.addElement(LINK_MODE_SHOW);
		linkModes.addElement(LINK_MODE_OPEN);
		linkModeBox = new LocaleAwareJComboBox(linkModes);
		((LocaleAwareJComboBox)linkModeBox).setFont("D_BUTTON_FONT");
		// The series' mode is used directly as a combo index, so it must be 0, 1 or 2; JComboBox
		// throws for an index past the end.
		linkModeBox.setSelectedIndex(getLinkVisibilityMode());
		linkModeBox.addItemListener(this);
		linkModeBox.setEnabled(true);
		linkModeBox.setSelectedIndex(getLinkVisibilityMode());

		searchTextField = new LocaleAwareJTextField();
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJTextField)searchTextField).setFont("D_ALT_TITLE_FONT");
		}
		else
		{
			searchTextField.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		}
		searchTextField.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		searchTextField.setForeground(CollectionConfiguration.TEXT_COLOR);
		searchTextField.setCaretColor(CollectionConfiguration.TEXT_COLOR);

		// An outer two-pixel ring in the control colour with four pixels of inner side padding in
		// the window colour.
		Border border = new CompoundBorder(new MatteBorder(2, 2, 2, 2, CollectionConfiguration.CONTROL_BACKGROUND),
			new MatteBorder(0, 4, 0, 4, CollectionConfiguration.WINDOW_BACKGROUND));

		searchTextField.setBorder(border);
		searchTextField.addKeyListener(this);

		if (restoreButton.getPreferredSize().width > maxPrefButtonWidth)
		{
			maxPrefButtonWidth = restoreButton.getPreferredSize().width;
		}

		topRightCornerCap = new JPanel(null);
		topRightCornerCap.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		topRightCornerCap.setOpaque(true);

		// Fires MINIMIZE_COMMAND at this window; removing this as its mouse listener keeps presses
		// on it out of mousePressed.
		minimizeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.minimizeIcon"),
			null,
			null,
			MINIMIZE_COMMAND,
			null,
			this);
		minimizeButton.removeMouseListener(this);
		minimizeButton.setOpaque(true);
		minimizeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizeButton.setVerticalAlignment(SwingConstants.CENTER);
		minimizeButton.setHorizontalAlignment(SwingConstants.CENTER);

		// Replaces the text restore button with an image button carrying the same
		// MINIMIZE_COMMAND, so clicking it in the status-bar panel toggles the window back through
		// actionPerformed.
		restoreButton = SimpleComponent.createImageButton(InsightInternalWindow.PASSIVE_RESTORE_ICON,
			InsightInternalWindow.ROLLOVER_RESTORE_ICON,
			null,
			MINIMIZE_COMMAND,
			null,
			this);
		restoreButton.removeMouseListener(this);

		// The close button's command goes straight to the document rather than to this window.
		closeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.closeIcon"),
			null,
			null,
			"mpd-window-close",
			null,
			mpd);
		closeButton.setOpaque(true);
		closeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		bottomSpacer = new JPanel();

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			cl = new CaptionListener(statusBar,
				new ResourceBundleString[] { new KeyString("T_CLOSE_MPD") });
		}
		else
		{
			cl = new CaptionListener(statusBar,
				"Close the multi-page document thumbnail window");
		}
		closeButton.addMouseListener(cl);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton)minimizeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_MINIMIZE_MPD_WINDOW")});
			((LocaleAwareJButton)restoreButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_RESTORE_MPD_WINDOW")});
			((LocaleAwareJButton)closeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_CLOSE_MPD")});
			((LocaleAwareJButton)findButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_FIND")});
			((LocaleAwareJTextField)searchTextField).setToolTipText(new KeyString("T_ENTER_SEARCH_VALUE"));
		}
		else
		{
			minimizeButton.setToolTipText("Minimize multi-page document thumbnail window");
			restoreButton.setToolTipText("Restore multi-page document thumbnail window");
			closeButton.setToolTipText("Close multi-page document");
			findButton.setToolTipText("Find");
		}

		// Adding at index 0 puts the close and minimize buttons at the top of the z-order, so they
		// paint over the corner cap.
		pane.add(topRightCornerCap);

		pane.add(closeButton, 0);
		pane.add(minimizeButton, 0);

		sizeControl = new JLabel(PASSIVE_SIZE_CONTROL);
		sizeControl.setSize(sizeControl.getPreferredSize().width, buttonHeight);
		sizeControl.setOpaque(true);
		sizeControl.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		sizeControl.setVerticalAlignment(SwingConstants.BOTTOM);
		sizeControl.setHorizontalAlignment(SwingConstants.CENTER);
		sizeControl.addMouseListener(this);
		sizeControl.addMouseMotionListener(this);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			cl = new CaptionListener(statusBar,
				new ResourceBundleString[] { new KeyString("T_RESIZE_MPD_WINDOW") });
		}
		else
		{
			cl = new CaptionListener(statusBar,
				"Resize the multi-page document window.");
		}
		sizeControl.addMouseListener(cl);

		// With a 40-pixel restore button and a 14-pixel size control this would be 280 + 14 + 16 =
		// 310 pixels.
		minSingleButtonRowWidth = maxPrefButtonWidth * 7 + sizeControl.getWidth() + 16;

		// Null layout: every child position comes from layoutBottomPanel.
		bottomPanel = new JPanel(null);
		bottomPanel.setOpaque(false);
		bottomPanel.setSize(MPD_WINDOW_WIDTH, buttonHeight);

		bottomPanel.add(bottomSpacer);
		bottomPanel.add(sizeControl);
		bottomPanel.add(linkModeBox);
		bottomPanel.add(findButton);
		bottomPanel.add(searchTextField);

		if (!mpd.isReadOnly())
		{
			bottomPanel.add(linkButton);
			bottomPanel.add(unlinkButton);
			enableUnlinkButton(false);
			bottomPanel.add(dataButton);
			bottomPanel.add(saveButton);
			bottomPanel.add(saveAndCloseButton);
		}

		// A zero-height size first gives layoutBottomPanel a width to read from getBounds, so
		// bottomPanel has its height before the height fit below uses it.
		setSize(MPD_WINDOW_WIDTH, 0);
		layoutBottomPanel();

		pane.add(bottomPanel);

		minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedWindow.setOpaque(true);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[] {
				new KeyString("T_MPD") });
			((LocaleAwareJLabel)minimizedLabel).setFont("D_TITLE_FONT");
		}
		else
		{
			minimizedLabel = new JLabel("Multi-page Document");
		}
		minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);

		// make as tall as will fit, up to 10 images tall
		int desktopHeight = mpd.getMediaWorkspace().getDesktop().getHeight() - 25;

		// Starts at ten thumbnail rows and removes one at a time until the window fits: with a
		// 33-pixel grip, an 18-pixel bottom panel and a 775-pixel limit, ten rows need 1215 pixels
		// and the loop stops at six, 14 + 33 + 18 + 690 = 755.
		int imagesTall = 10;
		windowHeight = MPD_WINDOW_CHROME
				+ mpdGripHeight
				+ bottomPanel.getHeight()
				+ MPD_WINDOW_IMAGE * imagesTall;

		while (windowHeight > desktopHeight)
		{
			--imagesTall;
			windowHeight = MPD_WINDOW_CHROME
					+ mpdGripHeight
					+ bottomPanel.getHeight()
					+ MPD_WINDOW_IMAGE * imagesTall;
		}

		setSize(MPD_WINDOW_WIDTH, windowHeight);

		// super.setVisible bypasses the override below, which would set a normalWindowSize that
		// has not been saved yet.
		super.setVisible(true);

		// The offset below cycles 0, 25, 50, 75, 0 as the open count rises, moving each new frame
		// right and up from 10 pixels above the parent's bottom edge.
		int mpdsInWorkspace = mpd.getInsightMediaWorkspace().getOpenMpds().size();

		// This will cascade, then reset 100 pixels in...
		setLocation(((mpdsInWorkspace * 25) % 100),
			parentPane.getHeight() - this.getHeight() - 10 - ((mpdsInWorkspace * 25) % 100));

	}

	/**
	 * Reads the menu height from the current bundle; above 18 pixels the grip grows by twice the
	 * excess, so 22 gives 33 + 8 = 41. Without resource bundles nothing changes.
	 */
	protected void updateLocaleDependentValues()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

			if (18 < buttonHeight)
			{
				mpdGripHeight = MPD_GRIP_HEIGHT_DEFAULT + 2 * (buttonHeight - 18);
			}
		}
	}

	/**
	 * Snaps positive widths so that, after a 35-pixel allowance, the width is a whole number of
	 * thumbnail columns, then floors it at MINIMUM_WIDTH. With a column step of 80, width 274
	 * gives (274 − 35) % 80 = 79 and becomes 195. A zero width, as set when minimizing, passes
	 * through unchanged.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		int thisWidth = width;

		if (width > 0)
		{

			// Calculate the width for a single thumbnail
			int snapIncrement;

			// One column step: the thumbnail width for the viewer's current size index plus
			// SPACING plus the group gap.
			snapIncrement =InsightConstants.SIZES[viewer.getThumbnailSize()].width
				+ SPACING
				+ CollectionConfiguration.GROUP_SPACING_H;

			int offset = 35;

			thisWidth -= (thisWidth - offset) % snapIncrement;

			if (thisWidth < MINIMUM_WIDTH)
			{
				thisWidth = MINIMUM_WIDTH;
			}
		}

		super.setBounds(x, y, thisWidth, height);

		// Only a resize drag relays out here; plain moves keep the children where they are.
		if (resizing)
		{
			doLayout();
		}
	}

	/**
	 * Positions the grip, title buttons and corner cap, lays out the bottom panel to learn its
	 * height, gives the viewer everything between them, and then places the bottom panel under the
	 * viewer.
	 */
	public void doLayout()
	{
		// Refreshes buttonHeight and the grip height in case the locale has changed.
		updateLocaleDependentValues();

		if (newGrip != null)
		{
			// Full width first, so the close button can be placed against the grip's right inset.
			newGrip.setBounds(0, 0, this.getWidth(), newGrip.getPreferredSize().height);
		}

		if (closeButton != null)
		{
			closeButton.setLocation(newGrip.getWidth() - newGrip.getInsets().right - closeButton.getWidth(),
				newGrip.getInsets().top);
		}

		minimizeButton.setLocation(closeButton.getX() - minimizeButton.getWidth() - MpdWindow.SPACING, closeButton.getY());
		// The grip is then cut back to end where the minimize button starts, leaving the button
		// strip to the corner cap.
		newGrip.setBounds(0, 0, minimizeButton.getX(), newGrip.getPreferredSize().height);

		topRightCornerCap.setBounds(newGrip.getX(), newGrip.getY(), this.getWidth(), newGrip.getHeight());

		// Must run before the viewer height is computed, since it sets bottomPanel's height.
		layoutBottomPanel();

		int viewerHeight;
		int viewerWidth;

		try
		{
			// For a 500-pixel frame, a 33-pixel grip and an 18-pixel bottom panel the viewer gets
			// 500 − 33 − 4 − 18 = 445 pixels from y 35, and the bottom panel starts at 482.
			viewerHeight = getHeight() - newGrip.getHeight() - 2 * SPACING - bottomPanel.getHeight();
			viewerWidth = getWidth();
		}
		catch (NullPointerException npe)
		{
			// Fallback size used when a part is missing during construction.
			viewerHeight = 50;
			viewerWidth = 50;
		}

		viewer.setBounds(0, newGrip.getHeight() + SPACING, viewerWidth, viewerHeight);
		viewer.doLayout();
		viewer.getViewport().doLayout();

		if (bottomPanel != null)
		{
			bottomPanel.setLocation(0, viewer.getY() + viewer.getHeight() + SPACING);
		}
	}

	/**
	 * Places every bottom-panel control with absolute bounds taken from the current frame width,
	 * choosing an arrangement by read-only status, by searchEnabled and by whether the width
	 * reaches minSingleButtonRowWidth. Each arrangement ends by setting the panel size, and
	 * doLayout uses that height.
	 */
	protected void layoutBottomPanel()
	{
		Rectangle bounds = getBounds();

		//
		// lays out the bottom panel by hand so that the buttons and the link mode combobox
		// expand and collapse with the window width.  if the whole width is there, it lays
		// everything out in one row, otherwise it spreads the controls over several rows.
		//

		int buttonWidth;

		int buttonSpace;

		int bottomPanelHeight;

		int xPos = 0;
		int yPos = 0;

		// Shadows the field; every arrangement takes its row height from D_MENU_HEIGHT.
		int buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

		if (mpd.isReadOnly())
		{

			// two layouts, depending both on searchEnabled, and on whether
			// doing one row or two

			if (searchEnabled)
			{
				// Seven units: the search field takes 3, find takes 1, and the link-mode box takes
				// what is left before sizeControl. At 320 wide with a 14-pixel size control a unit
				// is 306 / 7 = 43: the field spans 0 to 129, find starts at 131, and the box runs
				// from 176 to 304.
				if (minSingleButtonRowWidth <= bounds.width) // just one row of buttons
				{
					//
					// remove the sizeControl width.  what's left is split into
					// 7 button widths.
					//
					buttonSpace = bounds.width
							- sizeControl.getWidth();

					buttonWidth = buttonSpace / 7;

					buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

					xPos = 0;
					yPos = 0;

					searchTextField.setBounds(xPos, yPos, buttonWidth * 3, buttonHeight);
					xPos += searchTextField.getWidth() + SPACING;

					findButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += findButton.getWidth() + SPACING;

					sizeControl.setLocation(bounds.width - sizeControl.getWidth(), yPos);

					linkModeBox.setBounds(xPos, yPos, sizeControl.getX() - SPACING - xPos, buttonHeight);
					xPos += linkModeBox.getWidth() + SPACING;

					bottomPanelHeight = buttonHeight;
					linkModeBox.doLayout();
					bottomPanel.setSize(bounds.width, bottomPanelHeight);
				}
				else
				{
					//
					// first remove spacing.  what's left should be 4 button widths.
					//
					buttonSpace = bounds.width
							- (SPACING);

					buttonWidth = buttonSpace / 4;

					buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

					xPos = 0;
					yPos = 0;

					// The field width comes from the current sizes of the bottom panel and the
					// find button, which are those of the previous layout pass; find is placed
					// right after the field.
					searchTextField.setBounds(xPos, yPos, bottomPanel.getWidth() - findButton.getWidth() - SPACING, buttonHeight);
					xPos += searchTextField.getWidth() + SPACING;
					findButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);

					buttonSpace = bounds.width
							- (2 * SPACING);

					buttonWidth = 0;

					xPos = 0;
					// The second row holds the link-mode box and sizeControl; the panel is two
					// rows plus SPACING tall, 38 pixels for 18-pixel rows.
					yPos = buttonHeight + SPACING;
					
					sizeControl.setLocation(bounds.width - sizeControl.getWidth(), yPos);

					linkModeBox.setBounds(xPos, yPos, sizeControl.getX() - SPACING - xPos, buttonHeight);
					linkModeBox.doLayout();
					xPos = linkModeBox.getX() + linkModeBox.getWidth() + SPACING;

					bottomPanelHeight = yPos + buttonHeight;
					bottomPanel.setSize(bounds.width, bottomPanelHeight);
				}
			}
			else // no search
			{
				// A single row in which the link-mode box fills everything left of sizeControl at
				// the panel's height.
				if (bottomPanel != null)
				{
					bottomPanel.setSize(bounds.width, buttonHeight);
				}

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
			// one row of buttons when there is room, otherwise several rows

			if (searchEnabled)
			{
				// Fourteen units: four single buttons, 2 for save-and-close, 3 for the search
				// field and 1 for find, with the box taking the remainder.
				if (minSingleButtonRowWidth <= bounds.width) // just one row of buttons
				{
					//
					// first remove the gaps and the sizeControl width.  what's left
					// is split into 14 button width units.
					//
					buttonSpace = bounds.width
						- 18
						- sizeControl.getWidth();

					// At 600 wide with a 14-pixel size control the unit is (600 − 18 − 14) / 14 =
					// 40: link at 0, unlink 42, data 84, save 126, save-and-close 168 (80 wide),
					// search 250 (120 wide), find 372, and the box from 414 to 584.
					buttonWidth = buttonSpace / 14;

					buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

					xPos = 0;
					yPos = 0;

					linkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					unlinkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					dataButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					saveButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					saveAndCloseButton.setBounds(xPos, yPos, buttonWidth * 2, buttonHeight);
					xPos += (buttonWidth * 2 + SPACING);
					searchTextField.setBounds(xPos, yPos, buttonWidth * 3, buttonHeight);
					xPos += searchTextField.getWidth() + SPACING;

					findButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += findButton.getWidth() + SPACING;
					sizeControl.setLocation(bounds.width - sizeControl.getWidth(), yPos);

					linkModeBox.setBounds(xPos, yPos, sizeControl.getX() - SPACING - xPos, buttonHeight);
					xPos += linkModeBox.getWidth() + SPACING;

					bottomPanelHeight = buttonHeight;
				}
				else // several rows of buttons
				{
					//
					// first remove the gaps between the buttons.  what's left
					// should be 3 button widths.
					//
					buttonSpace = bounds.width
							- (2 * SPACING);

					// Four rows: link, unlink and data, with data stretched to the right edge;
					// save and save-and-close, stretched; the search field at three quarters and
					// find taking the rest; then the box and sizeControl. At 300 wide the first
					// row gives link 0 to 98, unlink 100 to 198 and data 200 to 300.
					buttonWidth = buttonSpace / 3;

					buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

					xPos = 0;
					yPos = 0;

					linkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					unlinkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					dataButton.setBounds(xPos, yPos, bounds.width - xPos, buttonHeight);

					xPos += buttonWidth + SPACING;

					buttonSpace = bounds.width
							- (2 * SPACING);

					buttonWidth = buttonSpace / 3;

					xPos = 0;
					yPos = buttonHeight + SPACING;

					saveButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					saveAndCloseButton.setBounds(xPos, yPos, bounds.width - xPos, buttonHeight);

					//
					// a row for search: 3 widths for the text field, the rest
					// for the find button.
					//
					buttonSpace = bounds.width
							- (2 * SPACING);

					buttonWidth = buttonSpace / 4;

					buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

					xPos = 0;
					// Row n starts at n × (buttonHeight + SPACING), so with 18-pixel rows the
					// panel ends up 3 × 20 + 18 = 78 pixels tall.
					yPos = (buttonHeight + SPACING) * 2;

					searchTextField.setBounds(xPos, yPos, buttonWidth * 3, buttonHeight);
					xPos += searchTextField.getWidth() + SPACING;

					findButton.setBounds(xPos, yPos, bounds.width - xPos, buttonHeight);

					//
					// a row for size and ComboBox
					//

					buttonSpace = bounds.width
							- sizeControl.getWidth()
							- (2 * SPACING);

					buttonWidth = buttonSpace;

					xPos = 0;
					yPos = (buttonHeight + SPACING) * 3;

					sizeControl.setLocation(bounds.width - sizeControl.getWidth(), yPos);

					linkModeBox.setBounds(xPos, yPos, sizeControl.getX() - SPACING - xPos, buttonHeight);
					xPos += linkModeBox.getWidth() + SPACING;

					bottomPanelHeight = yPos + buttonHeight;
				}

				// Sizing the panel here fixes the height that doLayout subtracts from the viewer.
				bottomPanel.setSize(bounds.width, bottomPanelHeight);
				linkModeBox.doLayout();
			}
			else // no search
			{
				// The same units as the search row with the search field and find left out, so the
				// box also receives their share.
				if (minSingleButtonRowWidth <= bounds.width) // just one row of buttons
				{
					//
					// first remove the gaps and the sizeControl width.  what's left
					// is split into 14 button width units.
					//
					buttonSpace = bounds.width
						- 18
						- sizeControl.getWidth();

					buttonWidth = buttonSpace / 14;

					buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

					xPos = 0;
					yPos = 0;

					linkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					unlinkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					dataButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					saveButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					saveAndCloseButton.setBounds(xPos, yPos, buttonWidth * 2, buttonHeight);

					xPos += (buttonWidth * 2 + SPACING);
					sizeControl.setLocation(bounds.width - sizeControl.getWidth(), yPos);

					linkModeBox.setBounds(xPos, yPos, sizeControl.getX() - SPACING - xPos, buttonHeight);
					xPos += linkModeBox.getWidth() + SPACING;

					bottomPanelHeight = buttonHeight;
				}
				else // several rows of buttons
				{
					//
					// first remove the gaps between the buttons.  what's left
					// should be 3 button widths.
					//
					buttonSpace = bounds.width
							- (2 * SPACING);

					// Three rows: link, unlink and data; save and save-and-close; then the box and
					// sizeControl. With 18-pixel rows the panel is 2 × 20 + 18 = 58 pixels tall.
					buttonWidth = buttonSpace / 3;

					buttonHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");

					xPos = 0;
					yPos = 0;

					linkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					unlinkButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;
					dataButton.setBounds(xPos, yPos, bounds.width - xPos, buttonHeight);

					xPos += buttonWidth + SPACING;

					buttonSpace = bounds.width
							- (2 * SPACING);

					buttonWidth = buttonSpace / 3;

					xPos = 0;
					yPos = buttonHeight + SPACING;

					saveButton.setBounds(xPos, yPos, buttonWidth, buttonHeight);
					xPos += buttonWidth + SPACING;

					saveAndCloseButton.setBounds(xPos, yPos, bounds.width - xPos, buttonHeight);

					//
					// a row for size and ComboBox
					//

					buttonSpace = bounds.width
							- sizeControl.getWidth()
							- (2 * SPACING);

					buttonWidth = buttonSpace;

					xPos = 0;
					yPos = (buttonHeight + SPACING) * 2;

					sizeControl.setLocation(bounds.width - sizeControl.getWidth(), yPos);

					linkModeBox.setBounds(xPos, yPos, sizeControl.getX() - SPACING - xPos, buttonHeight);
					xPos += linkModeBox.getWidth() + SPACING;

					bottomPanelHeight = yPos + buttonHeight;
				}

				bottomPanel.setSize(bounds.width, bottomPanelHeight);
				linkModeBox.doLayout();
			}
		}
	}

	/**
	 * Rewrites the document label, marking unsaved changes with a trailing asterisk when the
	 * document reports hasChanged, and resizes the label to its new preferred size, since the text
	 * length changes.
	 */
	public void updateTitle()
	{
		if (mpd.hasChanged())
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)mpdLabel).setText(new ResourceBundleString[] {
					new KeyString("T_MPD_COLON"),
					new ValueString("  " + mpd.getMpdSeries().getDocumentName() + " *")
				});
			}
			else
			{
				mpdLabel.setText("Document: " + mpd.getMpdSeries().getDocumentName() + " *");
			}
		}
		else
		{
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
				((LocaleAwareJLabel)mpdLabel).setText(new ResourceBundleString[] {
					new KeyString("T_MPD_COLON"),
					new ValueString("  " + mpd.getMpdSeries().getDocumentName())
				});
			}
			else
			{
				mpdLabel.setText("Multipage Document: " + mpd.getMpdSeries().getDocumentName());
			}
		}
		mpdLabel.setSize(mpdLabel.getPreferredSize());
		mpdLabel.repaint();
	}

	/**
	 * Always relays out at once.
	 */
	public void enableRestoreButton(boolean restoreButtonEnabled)
	{
		enableRestoreButton(restoreButtonEnabled, true);
	}

	/**
	 * Does its work only when layoutImmediately is true, by running doLayout.
	 */
	public void enableRestoreButton(boolean restoreButtonEnabled, boolean layoutImmediately)
	{
		if (layoutImmediately)
		{
			doLayout();
		}
	}

	/**
	 * Inactive windows show their labels in the rule colour; activation also brings the frame to
	 * the front.
	 */
	public void setActive(boolean active)
	{
		this.active = active;

		if (active)
		{
			mpdLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			groupLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			this.toFront();
		}
		else
		{
			mpdLabel.setForeground(CollectionConfiguration.RULE_COLOR);
			groupLabel.setForeground(CollectionConfiguration.RULE_COLOR);
		}
		newGrip.repaint();
	}

	public boolean isActive()
	{
		return this.active;
	}

	/**
	 * The setVisible override saves the size and shrinks the frame to zero instead of hiding it;
	 * the status bar then shows the label and the image restore button, whose MINIMIZE_COMMAND
	 * returns to actionPerformed and, with minimized true, calls restore.
	 */
	public void minimize()
	{
		debugOut("in minimize");
		setVisible(false);
		unrolloverButtons();

		minimizedWindow.removeAll();
		minimizedWindow.add(minimizedLabel);
		minimizedWindow.add(restoreButton);
		// A fixed 18-pixel strip, as wide as the label and button need.
		minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);
		statusBar.addControlPanel(minimizedWindow);
		minimized = true;
		minimizedWindow.doLayout();
	}

	/**
	 * The panel leaves the status bar, the saved size comes back, and doLayout repositions the
	 * children for that size.
	 */
	public void restore()
	{
		statusBar.removeControlPanel(minimizedWindow);
		setVisible(true);
		minimized = false;
		doLayout();
	}

	/**
	 * Clears rollover on the title image buttons and sends sizeControl a synthetic exit, so
	 * mouseExited resets its icon to the passive image before the frame is shrunk.
	 */
	protected void unrolloverButtons()
	{
		(minimizeButton).getModel().setRollover(false);
		(restoreButton).getModel().setRollover(false);

		sizeControl.dispatchEvent(new MouseEvent(sizeControl,
				MouseEvent.MOUSE_EXITED,
				System.currentTimeMillis(),
				0,
				0,
				0,
				0,
				false));
	}

	public void enableUnlinkButton(boolean enabled)
	{
		unlinkButton.setEnabled(enabled);
	}

	public void enableLinkButton(boolean enabled)
	{
		linkButton.setEnabled(enabled);
	}

	/**
	 * Emulates hiding by size: false saves the current size and sets 0 × 0, and true sets the
	 * saved size back. The component's Swing visibility is left as it is, so isVisible keeps
	 * reporting it.
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			setSize(normalWindowSize);
		}
		else
		{
			normalWindowSize = getSize();
			setSize(0, 0);
		}
	}

	public boolean isVisible()
	{
		return super.isVisible();
	}

	/**
	 * Read from the document's series on each call.
	 */
	public int getLinkVisibilityMode()
	{
		return mpd.getMpdSeries().getLinkVisibilityMode();
	}

	/**
	 * Removes the status-bar panel if minimized and empties the viewer before closing the frame; a
	 * veto or other exception from setClosed is only logged, and the frame then stays open.
	 */
	public void closeWindow()
	{
		if (minimized)
		{
			statusBar.removeControlPanel(minimizedWindow);
		}
		viewer.removeAllThumbnails();

		try
		{
			super.setClosed(true);
		}
		catch (Exception exc)
		{
			debugOut("Exception while closing window: " + exc);
		}
	}

	/**
	 * Only replaces the field that doLayout and closeWindow use; it does not add the viewer to the
	 * content pane.
	 */
	public void addMpdViewer(MpdViewer mpdViewer)
	{
		viewer = mpdViewer;
	}

	public boolean isClosing()
	{
		return closing;
	}

	public void setClosing(boolean closing)
	{
		this.closing = closing;
	}

	public JButton getLinkButton()
	{
		return linkButton;
	}

	/**
	 * Returns the raw field text, untrimmed.
	 */
	public String getSearchValue()
	{
		return searchTextField.getText();
	}

	public FocusableTextField getSearchTextField()
	{
		return searchTextField;
	}

	/**
	 * Only MINIMIZE_COMMAND is handled here, and the minimized flag, not the source button,
	 * decides between restore and minimize.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		if (command.equals(MINIMIZE_COMMAND))
		{
			debugOut("in the MINIMIZE_COMMAND.  minimized is: " + minimized);

			if (minimized)
			{
				restore();
			}
			else
			{
				minimize();
			}
		}
	}

	/**
	 * Reacts only to selections in linkModeBox, mapping the index to the series' mode constants in
	 * the order the items were added; any exception from the document is logged and swallowed.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// A change also fires DESELECTED for the old item; only SELECTED is acted on.
			if ((e.getStateChange() == ItemEvent.SELECTED)
				&& (e.getItemSelectable() == linkModeBox))
			{
				// The items are ResourceBundleString arrays, so the mode is taken from the index.
				int selectedIndex = linkModeBox.getSelectedIndex();

				debugOut("Item state changed: " + linkModeBox.getSelectedItem());

				if (selectedIndex == 0)
				{
					debugOut("Do Hide");
					mpd.setLinkVisibilityMode(MultipageDocumentSeries.LINK_MODE_HIDE);
				}
				else if (selectedIndex == 1)
				{
					debugOut("Do show");
					mpd.setLinkVisibilityMode(MultipageDocumentSeries.LINK_MODE_SHOW);
				}
				else if (selectedIndex == 2)
				{
					debugOut("Do open");
					mpd.setLinkVisibilityMode(MultipageDocumentSeries.LINK_MODE_OPEN);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in itemStateChanged(): " + exc);
		}
	}

	public void keyPressed(KeyEvent e)
	{
	}

	/**
	 * In the search field, letter releases are consumed, and Enter clicks the find button, which
	 * sends mpd-find-command to the document, unless the bundle's P_USE_IME value is nonzero.
	 */
	public void keyReleased(KeyEvent e)
	{
		InsightResourceBundle irb = InsightResourceBundleManager.getInstance().getInsightResourceBundle();
		if (e.getSource() == searchTextField)
		{
			if ((e.getKeyCode() >= KeyEvent.VK_A) && (e.getKeyCode() <= KeyEvent.VK_Z))
			{
				// consume letter key releases
				e.consume();
			}

			if (e.getKeyCode() == KeyEvent.VK_ENTER  &&
				irb.getInteger("P_USE_IME", 0) == 0)
			{
				findButton.doClick();
			}
		}
	}

	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * The text overloads default to enabled and to the document as action listener.
	 */
	protected JButton createButton(String text, String action)
	{
		return createButton(text, action, true);
	}

	protected JButton createButton(String text, String action, boolean enabled)
	{
		return createButton(text, action, enabled, mpd);
	}

	/**
	 * Builds a RolloverButton in the collection colours. This window is added as mouse listener,
	 * so a press on any such button raises the frame and activates the document through
	 * mousePressed, while the action command goes to al.
	 */
	protected JButton createButton(String text, String action, boolean enabled, ActionListener al)
	{
		JButton aButton = new RolloverButton(new ValueString(text),
					CollectionConfiguration.RULE_COLOR,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.TEXT_COLOR,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.WINDOW_BACKGROUND,
					CollectionConfiguration.HIGHLIGHT_COLOR,
					CollectionConfiguration.HIGHLIGHT_COLOR,
					CollectionConfiguration.HIGHLIGHT_COLOR);
		aButton.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		aButton.setFocusPainted(false);
		aButton.addMouseListener(this);
		return aButton;
	}

	protected JButton createButton(ResourceBundleString[] text, String action)
	{
		return createButton(text, action, true);
	}

	protected JButton createButton(ResourceBundleString[] text, String action, boolean makeEnabled)
	{
		return createButton(text, action, makeEnabled, mpd);
	}

	/**
	 * Like the text form but localised: it also sets the bundle font, the enabled state and zero
	 * margins.
	 */
	protected JButton createButton(ResourceBundleString[] text, String action, boolean makeEnabled, ActionListener al)
	{
		JButton aButton = new RolloverButton(text, CollectionConfiguration.RULE_COLOR,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.TEXT_COLOR,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.CONTROL_BACKGROUND,
					CollectionConfiguration.WINDOW_BACKGROUND,
					CollectionConfiguration.HIGHLIGHT_COLOR,
					CollectionConfiguration.HIGHLIGHT_COLOR,
					CollectionConfiguration.HIGHLIGHT_COLOR);
		aButton.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
		((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
		aButton.setEnabled(makeEnabled);
		aButton.setMargin(new Insets(0, 0, 0, 0));
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		aButton.setFocusPainted(false);
		aButton.addMouseListener(this);
		return aButton;
	}

	protected JButton createImageButton(
				ImageIcon passive,
				ImageIcon rollover,
				ImageIcon pressed,
				String action)
	{
		return createImageButton(passive, rollover, pressed, action, mpd);
	}

	/**
	 * A frameless icon button sized to the passive icon, which must be non-null; the rollover and
	 * pressed icons may be null.
	 */
	protected JButton createImageButton(
				ImageIcon passive,
				ImageIcon rollover,
				ImageIcon pressed,
				String action,
				ActionListener al)
	{
		JButton aButton = new LocaleAwareJButton(passive);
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
	}

	/**
	 * Every press raises the frame and marks the document active in the workspace. On the grip it
	 * records the press point in grip coordinates and in root coordinates, plus the starting
	 * bounds, for mouseDragged; on sizeControl it records the press point and starts resizing.
	 */
	public void mousePressed(MouseEvent evt)
	{
		toFront();

		if (evt.getSource() == newGrip)
		{
			// A null destination converts to the coordinates of the grip's root component, which
			// do not shift as the frame moves.
			Point p
				= SwingUtilities.convertPoint((Component)evt.getSource(),
						evt.getX(),
						evt.getY(),
						null);

			eventX = evt.getX();
			eventY = evt.getY();
			parentX = p.x;
			parentY = p.y;
			startingBounds = getBounds();
		}
		else if (evt.getSource() == sizeControl)
		{
			startX = evt.getX();
			startY = evt.getY();
			startingBounds = getBounds();
			resizing = true;
		}
		else if (evt.getSource() == restoreButton)
		{
			restore();
		}

		mpd.getInsightMediaWorkspace().activateMultipageDocument(mpd);
	}

	/**
	 * Ends resizing, so later setBounds calls such as moves skip doLayout.
	 */
	public void mouseReleased(MouseEvent evt)
	{
		if (evt.getSource() == sizeControl)
		{
			resizing = false;
		}
	}

	public void mouseClicked(MouseEvent evt)
	{
	}

	public void mouseEntered(MouseEvent evt)
	{
		if (evt.getSource() == sizeControl)
		{
			sizeControl.setIcon(ROLLOVER_SIZE_CONTROL);
		}
	}

	public void mouseExited(MouseEvent evt)
	{
		if (evt.getSource() == sizeControl)
		{
			sizeControl.setIcon(PASSIVE_SIZE_CONTROL);
		}
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * The new position is the starting position plus the pointer's movement in root coordinates:
	 * starting at x 100, pressed at 300 and now at 250 gives 100 − 50 = 50.
	 */
	public void mouseDragged(MouseEvent e)
	{
		if (e.getSource() == newGrip)
		{
			Point p
				= SwingUtilities.convertPoint((Component)e.getSource(),
						e.getX(),
						e.getY(),
						null);

			Insets i = getInsets();
			Dimension s = getParent().getSize();
			int pWidth = s.width;
			int pHeight = s.height;

			int newX = startingBounds.x - (parentX - p.x);
			int newY = startingBounds.y - (parentY - p.y);

			// don't let the window be dragged off the top or left edge
			if (newX + i.left <= -eventX)
			{
				newX = -eventX - i.left;
			}
			if (newY + i.top <= -eventY)
			{
				newY = -eventY - i.top;
			}

			// don't let the window be dragged off the right or bottom edge
			if (newX + eventX + i.right > pWidth)
			{
				newX = pWidth - eventX - i.right;
			}
			if (newY + eventY + i.bottom > pHeight)
			{
				newY = pHeight - eventY - i.bottom;
			}

			// Then the grip itself is kept inside the parent pane and the origin kept
			// non-negative; these limits come last and override the earlier ones.
			if (newY + newGrip.getHeight() > parentPane.getHeight())
			{
				newY = parentPane.getHeight() - newGrip.getHeight();
			}
			if (newX + newGrip.getWidth() > parentPane.getWidth())
			{
				newX = parentPane.getWidth() - newGrip.getWidth();
			}

			if (newY < 0)
			{
				newY = 0;
			}
			if (newX < 0)
			{
				newX = 0;
			}

			// Moves the frame through the desktop manager rather than calling setLocation
			// directly.
			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
		}
		else if (e.getSource() == sizeControl)
		{
			// e.getX is relative to sizeControl, which follows the window corner after each
			// relayout, so e.getX − startX is the movement since the previous event;
			// startingBounds is refreshed below to make each step incremental. Width 300, startX 5
			// and event x 25 ask for 320, which setBounds then snaps.
			int newWidth
				= startingBounds.width
					+ (e.getX() - startX);
			int newHeight
				= startingBounds.height
					+ (e.getY() - startY);

			if (newWidth < MINIMUM_WIDTH)
			{
				newWidth = MINIMUM_WIDTH;
			}

			if (newHeight < MINIMUM_HEIGHT)
			{
				newHeight = MINIMUM_HEIGHT;
			}

			// The edge limits come after the minimums, so on a small parent they can bring the
			// size under MINIMUM_WIDTH or MINIMUM_HEIGHT.
			if (startingBounds.x + newWidth > parentPane.getWidth())
			{
				newWidth = parentPane.getWidth() - startingBounds.x;
			}
			if (startingBounds.y + newHeight > parentPane.getHeight())
			{
				newHeight = parentPane.getHeight() - startingBounds.y;
			}

			// The desktop manager's resize ends in setBounds, which snaps the width and, with
			// resizing set, relays out.
			if ((newWidth != startingBounds.width)
				|| (newHeight != startingBounds.height))
			{
				getDesktopPane().getDesktopManager().resizeFrame(this,
					startingBounds.x,
					startingBounds.y,
					newWidth,
					newHeight);
			}

			startingBounds = getBounds();
		}
	}

	public boolean isMinimized()
	{
		return this.minimized;
	}

	/**
	 * Prefixes messages with the class name and logs at Debug.MEDIUM unless another level is
	 * given.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MpdWindow: " + s, level);
	}
}
