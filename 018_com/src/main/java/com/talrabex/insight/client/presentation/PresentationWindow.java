/*
 * Builds and manages the internal desktop window that holds one presentation's viewer. It has a
 * two-label title grip, minimize and close buttons, a bottom panel of edit buttons with a
 * link-icon mode combo box, and a resize handle. The constructor puts these parts together, sizes
 * the window to as many thumbnail rows as fit the desktop and cascades its position; doLayout and
 * layoutBottomPanel then place every part from the current bounds. Mouse listeners on the grip and
 * the size control move and resize the window through the desktop manager. Minimizing shrinks the
 * window to zero size and puts a small label panel in the status bar, and the save screen appears
 * as an overlay above the viewer.
 */
package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.DeadMouseMotionAdapter;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJComboBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindow;
import com.talrabex.insight.client.mediaworkspace.LargeThumbnailFrame;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.presentation.ImageSeries;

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
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 *	A PresentationWindow is the container for a Presentation's
 *	PresentationViewer.
 */
public class PresentationWindow extends MediaWorkspacePaletteWindow implements ActionListener, ItemListener
{
	public static final ImageIcon PASSIVE_MINIMIZE_ICON = CoreUtilities.getIcon("images/passive-presentation-minimize.gif");
	public static final ImageIcon ROLLOVER_MINIMIZE_ICON = CoreUtilities.getIcon("images/rollover-presentation-minimize.gif");

	/**
	 * The size control swaps between this passive icon and the rollover one in mouseEntered and
	 * mouseExited.
	 */
	public static final ImageIcon PASSIVE_SIZE_CONTROL = CoreUtilities.getIcon("images/passive-window-size-control.gif");
	public static final ImageIcon ROLLOVER_SIZE_CONTROL = CoreUtilities.getIcon("images/rollover-window-size-control.gif");

	/**
	 * Action commands matched case-insensitively in actionPerformed; the save and save-and-close
	 * buttons and the close image button send them to this window rather than to the presentation.
	 */
	public static final String SAVE_COMMAND = "save";
	public static final String CLOSE_COMMAND = "close";
	public static final String SAVE_AND_CLOSE_COMMAND = "save-and-close";
	public static final String DATA_COMMAND = "data";


	/**
	 * A 5-pixel frame in the control background colour drawn around the viewer.
	 */
	public static final Border VIEWER_BORDER = new MatteBorder(5, 5, 5, 5, CollectionConfiguration.CONTROL_BACKGROUND);
	public static final int SPACING = 2;
	public static final int PRESENTATION_WINDOW_WIDTH = 274;
	/**
	 * Vertical space outside the thumbnail rows: the border's top and bottom insets (5 + 5) plus
	 * 4, giving 14, which matches the two SPACING gaps that doLayout leaves around the viewer.
	 */
	public static final int PRESENTATION_WINDOW_CHROME = VIEWER_BORDER.getBorderInsets(null).top + VIEWER_BORDER.getBorderInsets(null).bottom + 4;
	/**
	 * Height of one thumbnail row; the constructor multiplies it by the row count to size the
	 * window.
	 */
	public static final int PRESENTATION_WINDOW_IMAGE = 115;

	/**
	 * Grip height when the menu height is the default 18; updateLocaleDependentValues raises it
	 * for taller menus.
	 */
	public static final int PRESENTATION_GRIP_HEIGHT_DEFAULT = 33;


	/**
	 * Lower bounds kept by setBounds (width) and by dragging the size control (width and height).
	 */
	public static final int MINIMUM_WIDTH = 148;
	public static final int MINIMUM_HEIGHT = 208;

	/**
	 * Shared by the minimize button and the restore button shown in the status bar;
	 * actionPerformed picks which action applies from sizedToInvisible.
	 */
	public static final String MINIMIZE_COMMAND = "presentation-window-control-minimize";

	/**
	 * These command strings are not what the combo box shows; getLinkVisibilityCommandString
	 * returns them, and setActive maps them back to combo indices 0, 1 and 2.
	 */
	public static final String LINK_MODE_HIDE_COMMAND = "Hide link icons.";
	public static final ResourceBundleString[] LINK_MODE_HIDE = {new KeyString("T_HIDE_LINK_ICONS")};

	public static final String LINK_MODE_SHOW_COMMAND = "Show link icons.";
	public static final ResourceBundleString[] LINK_MODE_SHOW = {new KeyString("T_SHOW_LINK_ICONS")};

	public static final String LINK_MODE_OPEN_COMMAND = "Open annotations & show link icons.";
	public static final ResourceBundleString[] LINK_MODE_OPEN = {new KeyString("T_OPEN_ANNOTATIONS")};


	protected Presentation presentation;
	protected PresentationViewer viewer;
	protected StatusBar statusBar;
	protected JButton copyButton;
	protected JButton cutButton;
	protected JButton restoreButton;
	protected JButton linkButton;
	protected JButton unlinkButton;
	protected JButton closeButton;
	protected JButton saveAndCloseButton;
	protected JButton dataButton;
	protected JButton saveButton;
	protected JComboBox linkModeBox;
	/**
	 * Set while setActive selects the combo item from code, so itemStateChanged ignores that
	 * selection and does not write the mode back to the presentation.
	 */
	protected boolean initializingLinkModeBox = false;

	protected JButton minimizeButton;
	protected JButton maximizeButton;

	protected JLabel sizeControl;
	protected JPanel bottomPanel;

	/**
	 * Size saved by setVisible(false) before the window is shrunk to 0 by 0, and put back by
	 * setVisible(true).
	 */
	protected Dimension normalWindowSize;
	/**
	 * True while the window is shrunk to zero size in place of being hidden; isVisible reports
	 * false in that state.
	 */
	protected boolean sizedToInvisible = false;

	protected boolean isMinimized = false;

	/**
	 * Height computed in the constructor from the number of thumbnail rows that fit the desktop.
	 */
	protected int windowHeight;
	/**
	 * Wanted enabled states of the unlink and restore buttons; layoutBottomPanel applies them, so
	 * a change takes effect at the next layout.
	 */
	protected boolean unlinkButtonVisible = false;
	protected boolean restoreButtonVisible = true;

	/**
	 * Panel placed in the status bar while minimized, holding minimizedLabel and maximizeButton.
	 */
	protected JPanel minimizedWindow;
	protected JLabel minimizedLabel = new JLabel();

	protected JPanel newGrip;
	protected JLabel presLabel;
	protected JLabel groupLabel;
	/**
	 * Filled panel behind the close and minimize buttons spanning the whole grip row, so the area
	 * right of the narrowed grip keeps the control background.
	 */
	protected JPanel topRightCornerCap;
	/**
	 * Transparent overlay added above the viewer while the save screen is up; created on first use
	 * and reused after that.
	 */
	protected JPanel topLayer = null;
	protected PresentationSaveWindow saveWindow = null;
	/**
	 * True while the save overlay is up; doLayout then positions the overlay instead of laying out
	 * the viewer.
	 */
	protected boolean saveWindowShown = false;

	/**
	 * Press position inside the size control, used as the origin of each drag offset.
	 */
	protected int startX;
	protected int startY;
	/**
	 * Set by a press on the size control and cleared on its release; while true, setBounds calls
	 * doLayout at once.
	 */
	protected boolean resizing = false;

	/**
	 * Widest preferred width among the eight text buttons, measured in the constructor.
	 */
	protected int maxPrefButtonWidth = 0;
	/**
	 * Window width at or above which all buttons fit on one row: seven times the widest button
	 * plus the size control width plus 16. With a widest button of 60 and a control 18 wide this
	 * is 420 + 18 + 16 = 454.
	 */
	protected int minSingleButtonRowWidth;
	/**
	 * Height of each bottom-panel row; replaced from the resource bundle when bundles are in use.
	 */
	protected int menuHeight = 18;
	protected int presentationGripHeight = PRESENTATION_GRIP_HEIGHT_DEFAULT;


	/**
	 * Logs at medium level with a fixed prefix.
	 */
	public static void debugOut(String dbg)
	{
		debugOut(dbg, Debug.MEDIUM);
	}


	public static void debugOut(String dbg, int debugLevel)
	{
		Debug.debugOut(("PresWindow: "+dbg), debugLevel);
	}


	/**
	 * The desktop pane goes to the superclass and also gives the height for the first placement;
	 * the viewer is taken from the presentation rather than passed in.
	 */
	public PresentationWindow(JDesktopPane p, Presentation parent, StatusBar statusBar)
	{
		super(p);

		presentation = parent;
		viewer = parent.getViewer();
		this.statusBar = statusBar;

		Container contentPane = getContentPane();

		// controlGrip is defined in MediaWorkspacePaletteWindow; this window uses its own grip instead.
		contentPane.remove(controlGrip);
		// Reset before updateLocaleDependentValues so any raise it applies starts from the
		// default.
		presentationGripHeight = PRESENTATION_GRIP_HEIGHT_DEFAULT;
		updateLocaleDependentValues();


		// Replaces the inherited grip; this window is its mouse and motion listener, so
		// mousePressed and mouseDragged move the window when the grip is dragged.
		newGrip = new JPanel(new BorderLayout(0,0));
		newGrip.addMouseListener(this);
		newGrip.addMouseMotionListener(this);
		newGrip.setOpaque(true);
		newGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		newGrip.setBorder(GRIP_BORDER);
		newGrip.setFont(CollectionConfiguration.BUTTON_FONT);
		newGrip.setForeground(CollectionConfiguration.RULE_COLOR);
		contentPane.add(newGrip);

		CaptionListener captionListener;
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			captionListener = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_MOVE_PRES_WINDOW")});
		}
		else {
			captionListener = new CaptionListener(statusBar, "Move the presentation editor window");
		}

		newGrip.addMouseListener(captionListener);

		// The labels get explicit positions below, but the grip's BorderLayout puts them north and
		// south when it lays out.
		Insets gripInsets = newGrip.getInsets();

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			presLabel = new LocaleAwareJLabel(
				new ResourceBundleString[]{new KeyString("T_PRESENTATION_COLON"), new ValueString("  "+parent.getSeriesName())},
				SwingConstants.LEFT);
			((LocaleAwareJLabel)presLabel).setFont("D_BUTTON_FONT");
		}
		else {
			presLabel = new JLabel("Presentation: " + parent.getSeriesName());
			presLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		presLabel.setForeground(CollectionConfiguration.RULE_COLOR);
		presLabel.setSize(presLabel.getPreferredSize());
		presLabel.setLocation(gripInsets.left, gripInsets.top);

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			groupLabel = new LocaleAwareJLabel(
				new ResourceBundleString[]{new KeyString("T_GROUP_COLON"), new ValueString("  "+parent.getMultiGroupInfo().groupName)},
				SwingConstants.LEFT);
			((LocaleAwareJLabel)groupLabel).setFont("D_BUTTON_FONT");
		}
		else {
			groupLabel = new JLabel("Group: " + parent.getMultiGroupInfo().groupName);
			groupLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		}
		groupLabel.setForeground(CollectionConfiguration.RULE_COLOR);
		groupLabel.setSize(groupLabel.getPreferredSize());
		groupLabel.setLocation(gripInsets.left, presLabel.getY()+presLabel.getHeight());

		newGrip.add(presLabel, BorderLayout.NORTH);
		newGrip.add(groupLabel, BorderLayout.SOUTH);

		// The viewer's mouse listener is this window, so a press in the viewer brings the window
		// to front and activates the presentation.
		viewer.setBorder(VIEWER_BORDER);
		viewer.addMouseListener(this);
		contentPane.add(viewer);

		// Copy, cut, restore, link, unlink and data report to the presentation, while save and
		// save-and-close pass this window as listener so actionPerformed can show the save
		// overlay; for a read-only presentation only data is enabled.
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			copyButton = createButton(new ResourceBundleString[]{new KeyString("T_COPY")}, "presentation-window-copy", !presentation.isReadOnly());
			cutButton = createButton(new ResourceBundleString[]{new KeyString("T_CUT")}, "presentation-window-cut", !presentation.isReadOnly());
			restoreButton = createButton(new ResourceBundleString[]{new KeyString("T_RESTORE")}, "presentation-window-restore", !presentation.isReadOnly());
			linkButton = createButton(new ResourceBundleString[]{new KeyString("T_LINK")}, "presentation-window-link", !presentation.isReadOnly());
			unlinkButton = createButton(new ResourceBundleString[]{new KeyString("T_UNLINK")}, "presentation-window-unlink", !presentation.isReadOnly());
			saveAndCloseButton = createButton(new ResourceBundleString[]{new KeyString("T_SAVE_AND_CLOSE")}, PresentationWindow.SAVE_AND_CLOSE_COMMAND, !presentation.isReadOnly(), this);
			saveButton = createButton(new ResourceBundleString[]{new KeyString("T_SAVE_LC")}, PresentationWindow.SAVE_COMMAND, !presentation.isReadOnly(), this);
			dataButton = createButton(new ResourceBundleString[]{new KeyString("T_DATA")}, "presentation-window-data", true);
			((LocaleAwareJButton)copyButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)cutButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)restoreButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)linkButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)unlinkButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)saveAndCloseButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)saveButton).setFont("D_BUTTON_FONT");
			((LocaleAwareJButton)dataButton).setFont("D_BUTTON_FONT");
		}
		else {
			copyButton = createButton("copy", "presentation-window-copy", !presentation.isReadOnly());
			cutButton = createButton("cut", "presentation-window-cut", !presentation.isReadOnly());
			restoreButton = createButton("restore", "presentation-window-restore", !presentation.isReadOnly());
			linkButton = createButton("link", "presentation-window-link", !presentation.isReadOnly());
			unlinkButton = createButton("unlink", "presentation-window-unlink", !presentation.isReadOnly());
			saveAndCloseButton = createButton("save & close", PresentationWindow.SAVE_AND_CLOSE_COMMAND, !presentation.isReadOnly(), this);
			saveButton = createButton("save", PresentationWindow.SAVE_COMMAND, !presentation.isReadOnly(), this);
			dataButton = createButton("data", "presentation-window-data", true);
		}

		// The order fixes the combo indices: 0 hide, 1 show, 2 open; setActive and
		// itemStateChanged both depend on it.
		Vector linkDisplayModes = new Vector();
		linkDisplayModes.addElement(LINK_MODE_HIDE);
		linkDisplayModes.addElement(LINK_MODE_SHOW);
		linkDisplayModes.addElement(LINK_MODE_OPEN);

		linkModeBox = new LocaleAwareJComboBox(linkDisplayModes);
		((LocaleAwareJComboBox)linkModeBox).setFont("D_BUTTON_FONT");
		linkModeBox.addItemListener(this);
		linkModeBox.setEnabled(true);

		// Repeats the enabled state given at creation; in the editable case layoutBottomPanel
		// later sets unlink and restore from the stored flags.
		copyButton.setEnabled(!presentation.isReadOnly());
		cutButton.setEnabled(!presentation.isReadOnly());
		restoreButton.setEnabled(!presentation.isReadOnly());
		linkButton.setEnabled(!presentation.isReadOnly());
		unlinkButton.setEnabled(!presentation.isReadOnly());
		saveAndCloseButton.setEnabled(!presentation.isReadOnly());
		saveButton.setEnabled(!presentation.isReadOnly());
		dataButton.setEnabled(true);

		// Keeps the largest preferred width for minSingleButtonRowWidth.
		if (copyButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = copyButton.getPreferredSize().width;
		if (cutButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = cutButton.getPreferredSize().width;
		if (restoreButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = restoreButton.getPreferredSize().width;
		if (linkButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = linkButton.getPreferredSize().width;
		if (unlinkButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = unlinkButton.getPreferredSize().width;
		if (saveAndCloseButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = saveAndCloseButton.getPreferredSize().width;
		if (saveButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = saveButton.getPreferredSize().width;
		if (dataButton.getPreferredSize().width > maxPrefButtonWidth)
			maxPrefButtonWidth = dataButton.getPreferredSize().width;

		topRightCornerCap = new JPanel(null);
		topRightCornerCap.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		topRightCornerCap.setOpaque(true);


		// Minimize uses the look-and-feel icon; maximize is not added to the window here but is
		// shown in the status bar by minimize, and sends the same command.
		minimizeButton = SimpleComponent.createImageButton(
			UIManager.getIcon("InsightInternalWindow.minimizeIcon"),
			null,
			null,
			MINIMIZE_COMMAND,
			null,
			this);

		minimizeButton.setOpaque(true);
		minimizeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizeButton.setVerticalAlignment(SwingConstants.CENTER);
		minimizeButton.setHorizontalAlignment(SwingConstants.CENTER);

		maximizeButton = SimpleComponent.createImageButton(
			InsightInternalWindow.PASSIVE_RESTORE_ICON,
			InsightInternalWindow.ROLLOVER_RESTORE_ICON,
			null,
			MINIMIZE_COMMAND,
			null,
			this);

		closeButton = SimpleComponent.createImageButton(
			UIManager.getIcon("InsightInternalWindow.closeIcon"),
			null,
			null,
			CLOSE_COMMAND,
			null,
			this);

		closeButton.setRolloverEnabled(true);
		closeButton.setOpaque(true);
		closeButton.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		CaptionListener closeButtonCaption;
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			closeButtonCaption = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_CLOSE_AND_SAVE_PRES")});
		}
		else {
			closeButtonCaption = new CaptionListener(statusBar, "Close the editor window and save the presentation");
		}
		closeButton.addMouseListener(closeButtonCaption);

		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			((LocaleAwareJButton)minimizeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_MINIMIZE_PRES_WINDOW")});
			((LocaleAwareJButton)maximizeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_RESTORE_PRES_WINDOW")});
			((LocaleAwareJButton)closeButton).setToolTipText(new ResourceBundleString[]{new KeyString("T_SAVE_AND_CLOSE_PRES")});
		}
		else {
			minimizeButton.setToolTipText("Minimize presentation thumbnail window");
			maximizeButton.setToolTipText("Restore presentation thumbnail window");
			closeButton.setToolTipText("Save and close presentation");
		}

		// Adding close and minimize at index 0 puts them above the corner cap and grip in paint
		// order, so they stay visible where the parts overlap.
		contentPane.add(topRightCornerCap);
		contentPane.add(closeButton, 0);
		contentPane.add(minimizeButton, 0);

		sizeControl = new JLabel(PASSIVE_SIZE_CONTROL);
		// The control is as tall as one bottom-panel row.
		sizeControl.setSize(sizeControl.getPreferredSize().width, menuHeight);
		sizeControl.setOpaque(true);
		sizeControl.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		sizeControl.setVerticalAlignment(SwingConstants.BOTTOM);
		sizeControl.setHorizontalAlignment(SwingConstants.CENTER);
		sizeControl.addMouseListener(this);
		sizeControl.addMouseMotionListener(this);

		CaptionListener sizeControlCaption;
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			sizeControlCaption = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_RESIZE_PRES_WINDOW")});
		}
		else {
			sizeControlCaption = new CaptionListener(statusBar, "Resize the presentation window.");
		}
		sizeControl.addMouseListener(sizeControlCaption);
		// Computed after the size control is sized, since its width enters the threshold.
		minSingleButtonRowWidth = maxPrefButtonWidth * 7 + sizeControl.getWidth() + 16;

		bottomPanel = new JPanel(null);
		bottomPanel.setOpaque(false);

		// Read-only presentations get only the combo box and size control, in one row of
		// menuHeight.
		if(presentation.isReadOnly()) {
			bottomPanel.setSize(PRESENTATION_WINDOW_WIDTH, menuHeight);
			bottomPanel.add(sizeControl);
			bottomPanel.add(linkModeBox);
		}
		else {
			bottomPanel.add(copyButton);
			bottomPanel.add(cutButton);
			bottomPanel.add(restoreButton);
			bottomPanel.add(unlinkButton);
			bottomPanel.add(linkButton);
			bottomPanel.add(dataButton);
			bottomPanel.add(saveButton);
			bottomPanel.add(saveAndCloseButton);
			bottomPanel.add(sizeControl);
			bottomPanel.add(linkModeBox);
		}

		// The width is set first because layoutBottomPanel reads the window bounds; that call
		// fixes the bottom panel height used in the row count below.
		setSize(PRESENTATION_WINDOW_WIDTH, 0);
		layoutBottomPanel();
		contentPane.add(bottomPanel);

		minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedWindow.setOpaque(true);
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[]{new KeyString("T_PRESENTATION")});
			((LocaleAwareJLabel)minimizedLabel).setFont("D_TITLE_FONT");
		}
		else {
			minimizedLabel = new JLabel("Presentation");
		}
		minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);

		// 25 pixels of the desktop height are left free.
		int desktopHeight = presentation.getMediaWorkspace().getDesktop().getHeight() - 25;
		// Starting from ten rows, one row is dropped at a time until the window fits. With a
		// three-row bottom panel (58 pixels) and the default grip, ten rows need 14 + 33 + 58 +
		// 1150 = 1255; on a 900-high desktop (limit 875) the loop stops at six rows, 795.
		int numRows = 10;	/* default 10 thumbnail rows height setting */
		windowHeight = PRESENTATION_WINDOW_CHROME + presentationGripHeight + bottomPanel.getHeight() +
						(numRows * PRESENTATION_WINDOW_IMAGE);

		while (windowHeight > desktopHeight)
		{
			numRows--;
			windowHeight = PRESENTATION_WINDOW_CHROME + presentationGripHeight + bottomPanel.getHeight() +
							(numRows * PRESENTATION_WINDOW_IMAGE);
		}

		setSize(PRESENTATION_WINDOW_WIDTH, windowHeight);
		// Calls the superclass setVisible directly, since the override here only resizes.
		super.setVisible(true);
		int number = presentation.getMediaWorkspace().getOpenPresentations().size();
		// Cascades by the open-presentation count in steps of 25 that wrap every four windows:
		// counts 0, 1, 2, 3 give offsets 0, 25, 50, 75, and count 4 gives 0 again. x moves right
		// and the bottom edge rises from 10 pixels above the desktop's bottom.
		setLocation((25 * number) % 100, p.getHeight() - getHeight() - 10 - ((25 * number) % 100));
		// Passes false so no layout runs yet; the flag takes effect at the next doLayout.
		enableUnlinkButton(
				presentation.getViewer().getSelection() != null &&
		            presentation.getViewer().getSelection().getLinkCount() > 0, false);
	}



	/**
	 * Updates the menu height and the grip height from the current locale's resource bundle.
	 */
	protected void updateLocaleDependentValues()
	{
		// The grip grows by twice the menu height's excess over 18, e.g. menuHeight 22 gives 33 +
		// 8 = 41; heights of 18 or less leave the grip as it was.
		if(InsightConstants.USE_RESOURCE_BUNDLE) {
			menuHeight = InsightResourceBundleManager.getInstance().getInsightResourceBundle().getHeightValue("D_MENU_HEIGHT");
			if(18 < menuHeight){
				presentationGripHeight = PRESENTATION_GRIP_HEIGHT_DEFAULT + (2*(menuHeight - 18));
			}
		}
	}


	public void setBounds(int x, int y, int w, int h)
	{
		// Positive widths are snapped down so that, past a 35-pixel allowance, they hold a whole
		// number of columns of thumbnail width + 2 + group spacing. With a column step of 100, w =
		// 274 gives 274 - (239 % 100) = 235. A width under 35 gives a negative remainder and grows
		// to 35 before the 148 minimum applies; zero or negative widths pass unchanged.
		if(w > 0) {
			//normalize the suggested width to the closest number of columns.
			w = w - ((w - 35) % (InsightConstants.SIZES[viewer.getThumbnailSize()].width + 2 + CollectionConfiguration.GROUP_SPACING_H));
			if(w < MINIMUM_WIDTH) {
				w = MINIMUM_WIDTH;
			}
		}
		super.setBounds(x, y, w, h);
		// Layout runs at once only during a size-control drag; other callers lay out separately.
		if(resizing == true) {
			doLayout();
		}
	}

	public void doLayout()
	{
		// Refreshed on every layout so a locale change shows in row and grip heights.
		updateLocaleDependentValues();

		// The grip first spans the full width so the close button can sit at its right inset; it
		// is then narrowed to end where the minimize button starts, and the corner cap fills the
		// full width behind both buttons.
		newGrip.setBounds(0, 0, this.getWidth(), newGrip.getPreferredSize().height);

		closeButton.setLocation(newGrip.getWidth() - newGrip.getInsets().right - closeButton.getWidth(), newGrip.getInsets().top);
		minimizeButton.setLocation(closeButton.getX() - minimizeButton.getWidth() - SPACING, closeButton.getY());
		newGrip.setBounds(0, 0, minimizeButton.getX(), newGrip.getPreferredSize().height);
		topRightCornerCap.setBounds(newGrip.getX(), newGrip.getY(), this.getWidth(), newGrip.getHeight());

		// Must run before the viewer height is computed, since it sets the bottom panel's height.
		layoutBottomPanel();

		// The viewer gets what remains after the grip, two SPACING gaps and the bottom panel; e.g.
		// a 900-high window with a 33 grip and a 58 panel leaves 900 - 33 - 4 - 58 = 805.
		int viewerHeight = getHeight() - newGrip.getHeight() - 2*SPACING - bottomPanel.getHeight();
		int viewerWidth = getWidth();

		viewer.setBounds(0, newGrip.getHeight()+SPACING, viewerWidth,viewerHeight);

		// With the save overlay up, the overlay covers everything below the grip, the save window
		// takes the viewer's size and the size control sits in the overlay's bottom-right corner.
		if(saveWindowShown) {
			if(topLayer != null) {
				topLayer.setLocation(0, newGrip.getHeight()+SPACING);
				topLayer.setSize(getWidth(), getHeight() - topLayer.getY());
				if(saveWindow != null) {
					saveWindow.setLocation(0, 0);
					saveWindow.setSize(viewer.getSize());
					saveWindow.doLayout();
				}
				sizeControl.setLocation(topLayer.getWidth()-sizeControl.getWidth(), topLayer.getHeight()-sizeControl.getHeight());
			}
		}
		else {
			// The viewer is laid out and repainted only when no overlay covers it.
			viewer.doLayout();
			viewer.invalidate();
			viewer.validate();
			viewer.repaint();
		}

		// Placed last because it depends on the viewer's final bounds.
		bottomPanel.setLocation(0, viewer.getY()+viewer.getHeight()+SPACING);
	}

	/**
	 * Learn the desired layout for the bottom panel of buttons, and set all the buttons' bounds.
	 */
	protected void layoutBottomPanel()
	{
		// Uses the window bounds, so the window width must be set before calling.
		Rectangle bounds = getBounds();

		// Read-only: one row, with the combo box taking the whole width except the size control
		// and a 2-pixel gap.
		if(presentation.isReadOnly()) {
			bottomPanel.setSize(bounds.width, menuHeight);
			linkModeBox.setSize(bottomPanel.getWidth() - sizeControl.getWidth() - 2, bottomPanel.getHeight());
			linkModeBox.setLocation(0, 0);
			linkModeBox.doLayout();
			sizeControl.setSize(sizeControl.getPreferredSize().width, menuHeight);
			sizeControl.setLocation(linkModeBox.getX()+linkModeBox.getWidth()+SPACING, 0);
		}
		else {
			// Applies the flags stored by enableUnlinkButton and enableRestoreButton.
			unlinkButton.setEnabled(unlinkButtonVisible);
			restoreButton.setEnabled(restoreButtonVisible);
			if((minSingleButtonRowWidth) <= bounds.width) {
				// One row: nine equal shares of the width left after 16 pixels and the size
				// control, eight for the buttons, with the combo box taking whatever remains. E.g.
				// width 600 with an 18-wide control: buttonW = 566 / 9 = 62, the buttons end at 8
				// × 64 = 512, and the combo box is 600 - 512 - 18 - 2 = 68 wide.
				int buttonW = (bounds.width - 16 - sizeControl.getWidth()) / 9;
				int buttonH = menuHeight;

				int curX = 0;
				int curY = 0;
				copyButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				cutButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				restoreButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				unlinkButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				linkButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				dataButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				saveButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				saveAndCloseButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				linkModeBox.setBounds(curX, curY, bounds.width - curX - sizeControl.getWidth() - 2, buttonH);

				curX += linkModeBox.getWidth() + 2;
				sizeControl.setLocation(curX, curY);

				bottomPanel.setSize(bounds.width, buttonH);
			}
			else {
				// Narrow windows use three rows: five buttons, then three, then the combo box with
				// the size control. For width 274 the first row uses (274 - 8) / 5 = 53, so four
				// buttons end at 220 and the link button stretches to 54 to reach the right edge.
				int buttonW = (bounds.width - 8) / 5;
				int buttonH = menuHeight;

				int curX = 0;
				int curY = 0;
				copyButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				cutButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				restoreButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				unlinkButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				linkButton.setBounds(curX, curY, bounds.width - curX, buttonH);

				// The second row splits into thirds: (274 - 4) / 3 = 90, placing data at 0, save
				// at 92 and save-and-close at 184, stretched to the edge.
				buttonW = (bounds.width - 4) / 3;
				curX = 0;
				curY += buttonH + SPACING;
				dataButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				saveButton.setBounds(curX, curY, buttonW, buttonH);

				curX += buttonW + SPACING;
				saveAndCloseButton.setBounds(curX, curY, bounds.width - curX, buttonH);

				curX = 0;
				curY += buttonH + SPACING;
				linkModeBox.setBounds(curX, curY, bounds.width - curX - sizeControl.getWidth() - 2, buttonH);

				curX += linkModeBox.getWidth() + 2;
				sizeControl.setLocation(curX, curY);

				// The height is the third row's bottom, e.g. 2 × (18 + 2) + 18 = 58 with the
				// default menu height.
				bottomPanel.setSize(bounds.width, curY+buttonH);
			}
			linkModeBox.doLayout();
		}
	}


	/**	Sets the title of the viewer's window. */
	public void updateTitle()
	{
		// An asterisk after the series name marks unsaved changes.
		if (presentation.hasChanged())
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
				((LocaleAwareJLabel)presLabel).setText(
					new ResourceBundleString[]{new KeyString("T_PRESENTATION_COLON"), new ValueString("  "+presentation.getSeriesName() + " *")});
			}
			else {
				presLabel.setText("Presentation: "+presentation.getSeriesName() + " *");
			}
		}
		else
		{
			if(InsightConstants.USE_RESOURCE_BUNDLE) {
				((LocaleAwareJLabel)presLabel).setText(
					new ResourceBundleString[]{new KeyString("T_PRESENTATION_COLON"), new ValueString("  "+presentation.getSeriesName())});
			}
			else {
				presLabel.setText("Presentation: "+presentation.getSeriesName());
			}
		}
		// Only the width follows the new text; the height set in the constructor is kept.
		presLabel.setSize(presLabel.getPreferredSize().width, presLabel.getHeight());
		presLabel.repaint();
	}


	public void flashTitle()
	{
		// paintDirtyRegions paints each colour at once, since the thread sleeps between changes
		// and a queued repaint would not run in time; the two cycles take about 400 ms.
		final RepaintManager r = RepaintManager.currentManager(newGrip);
		for(int i=0; i<2; i++) {
			newGrip.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
			newGrip.repaint();
			r.paintDirtyRegions();
			try { Thread.sleep(100); } catch(InterruptedException e) {}

			newGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
			newGrip.repaint();
			r.paintDirtyRegions();
			try { Thread.sleep(100); } catch(InterruptedException e) {}
		}
		// Restores the label colours that match whether the presentation is active.
		setActive(presentation.isActive());
	}


	/**
	 * Delegates with false as the second argument; the single argument becomes the show flag.
	 */
	public void showSaveWindow(boolean closeAfterSave){
		showSaveWindow(closeAfterSave, false);
	}

	/**
	 * True adds the save overlay over everything below the grip and focuses the save entry field;
	 * false removes the overlay and returns the size control to the bottom panel.
	 */
	public void showSaveWindow(boolean showSaveScreen, boolean closeAfterSave) {
		saveWindowShown = showSaveScreen;

		if(saveWindowShown) {
			// The overlay is made on the first call; later calls remove it from the content pane
			// and add it again at index 0 so it paints above the viewer.
			if(topLayer == null) {
				topLayer = new JPanel(null);
				// Dispatch mouse events from top layer only to save window
				topLayer.addMouseListener(new DeadMouseAdapter());
				topLayer.addMouseMotionListener(new DeadMouseMotionAdapter());
			}
			else {
				getContentPane().remove(topLayer);
			}
			topLayer.removeAll();
			topLayer.setOpaque(false);
			topLayer.setSize(getWidth(), getHeight()-newGrip.getHeight()-SPACING);
			topLayer.setLocation(0, newGrip.getHeight()+SPACING);
			getContentPane().add(topLayer,0);

			// The save window is made once per window and reused, with its close-after-save
			// setting renewed on every show.
			if(saveWindow == null) {
				saveWindow = new PresentationSaveWindow(presentation);
			}
			saveWindow.setCloseAfterSave(closeAfterSave);
			saveWindow.dispatchMouseExitEvents();
			saveWindow.setLocation(0, 0);
			saveWindow.setSize(viewer.getSize());
			saveWindow.doLayout();
			topLayer.add(saveWindow);

			sizeControl.setLocation(topLayer.getWidth()-sizeControl.getWidth(), topLayer.getHeight()-sizeControl.getHeight());
			// Adding the size control to the overlay takes it out of the bottom panel, since a
			// Swing component has one parent; the hide branch adds it back.
			topLayer.add(sizeControl);
			topLayer.repaint();
			Repainter.repaintImmediately();

			saveWindow.focusEntryField();
		}
		else {
			if(topLayer != null) {
				topLayer.removeAll();
				getContentPane().remove(topLayer);
			}

			// Lays out the bottom panel's buttons again before the size control rejoins it.
			layoutBottomPanel();
			bottomPanel.add(sizeControl);

			getContentPane().repaint();
			Repainter.repaintImmediately();
		}
	}


	public void enableUnlinkButton(boolean visible)
	{
		enableUnlinkButton(visible, true);
	}


	/**
	 * Stores the flag that layoutBottomPanel applies as the unlink button's enabled state; passing
	 * false for showControl defers that to the next layout.
	 */
	public void enableUnlinkButton(boolean visible, boolean showControl)
	{
		unlinkButtonVisible = visible;
		if(showControl == true) {
			doLayout();
		}
	}


	public void enableRestoreButton(boolean visible)
	{
		enableRestoreButton(visible, true);
	}


	/**
	 * Same pattern for the restore button's enabled state.
	 */
	public void enableRestoreButton(boolean visible, boolean showControl)
	{
		restoreButtonVisible = visible;
		if(showControl == true) {
			doLayout();
		}
	}


	/**
	 * Active windows show their labels in the text colour, come to front and sync the combo box
	 * with the presentation's link mode; inactive ones dim the labels to the rule colour.
	 */
	public void setActive(boolean active)
	{
		if(active == true) {
			presLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			groupLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
			toFront();
			initializingLinkModeBox = true;
			// The combo box holds the bundle texts of hide, show and open, in that order, so the
			// mode is mapped to its command string and then to the matching index.
			String command = getLinkVisibilityCommandString(presentation.getLinkVisibilityMode());
			// Example: mode 2 maps to the show command and so to index 1; any mode other than 2 or
			// 3 ends at index 0.
			linkModeBox.setSelectedIndex(command.equals(LINK_MODE_SHOW_COMMAND) ? 1 : (command.equals(LINK_MODE_OPEN_COMMAND) ? 2 : 0));
			initializingLinkModeBox = false;
		}
		else {
			presLabel.setForeground(CollectionConfiguration.RULE_COLOR);
			groupLabel.setForeground(CollectionConfiguration.RULE_COLOR);
		}
		newGrip.repaint();
	}


	/**
	 * Minimize this presentation window.
	 */
	public void minimize()
	{
		// Calls while already minimized do nothing.
		if (!isMinimized)
		{
			// Shrinks to zero size rather than hiding; see setVisible.
			setVisible(false);
			// Clears rollover state first so the buttons do not stay highlighted when the window
			// reappears.
			unrolloverButtons();
			minimizedWindow.removeAll();
			minimizedWindow.add(minimizedLabel);
			minimizedWindow.add(maximizeButton);
			// The panel is fixed at 18 pixels high in the status bar.
			minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);
			statusBar.addControlPanel(minimizedWindow);
			isMinimized = true;
			minimizedWindow.doLayout();
		}
	}


	/**
	 * Restores this presentation window from a previously minimized state.
	 */
	public void restore()
	{
		// The inverse of minimize: the status bar panel is removed and the saved size restored
		// before layout.
		if(isMinimized) {
			statusBar.removeControlPanel(minimizedWindow);
			setVisible(true);
			doLayout();
			isMinimized = false;
		}
	}


	protected void unrolloverButtons() {
		minimizeButton.getModel().setRollover(false);
		maximizeButton.getModel().setRollover(false);
		// A synthetic exit event lets mouseExited reset the size control to its passive icon.
		sizeControl.dispatchEvent(new MouseEvent(sizeControl, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(),0, 0, 0, 0, false));
	}


	/**
	 * Resizes instead of hiding: false records the size and shrinks to 0 by 0, true restores the
	 * recorded size and lays out. The check makes a second call with the same value do nothing, so
	 * the saved size is never overwritten by the zero size.
	 */
	public void setVisible(boolean visible)
	{
		if (sizedToInvisible == visible) {
			sizedToInvisible = !visible;
			if (visible) {
				setSize(normalWindowSize);
				doLayout();
			}
			else {
				normalWindowSize = getSize();
				setSize(0, 0);
			}
		}
	}


	public boolean isVisible() { return(super.isVisible() && !sizedToInvisible); }


	/**
	 *	Removes all of the viewer's thumbnails and closes this window.
	 */
	public void closeWindow()
	{
		// The status bar panel is removed first so no restore control stays behind after closing.
		if(isMinimized) {
			statusBar.removeControlPanel(minimizedWindow);
		}
		viewer.removeAllThumbnails();

		// setClosed can end in an exception; it is only logged here.
		try {
			super.setClosed(true);
		}
		catch (Exception ex) {
			debugOut("Exception while closing window: " + ex);
		}
	}


	protected JButton createButton(String text, String command) {
		return createButton(text, command, true);
	}


	/**
	 * Without an explicit listener, buttons report to the presentation.
	 */
	protected JButton createButton(String text, String command, boolean enabled) {
		return createButton(text, command, enabled, presentation);
	}


	/**
	 * Plain-text variant; unlike the bundle variant it keeps the default margin.
	 */
	protected JButton createButton(String text, String command, boolean enabled, ActionListener parent)
	{
		JButton b = new RolloverButton(
			new ValueString(text),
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
		b.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
		b.setActionCommand(command);
		b.addActionListener(parent);
		b.setFocusPainted(false);
		return b;
	}


	protected JButton createButton(ResourceBundleString[] strings, String command) {
		return createButton(strings, command, true);
	}


	protected JButton createButton(ResourceBundleString[] strings, String command, boolean enabled) {
		return createButton(strings, command, enabled, presentation);
	}


	/**
	 * Bundle variant: the label comes from resource bundle strings and the margin is set to zero.
	 */
	protected JButton createButton(ResourceBundleString[] strings, String command, boolean enabled, ActionListener parent)
	{
		JButton b = new RolloverButton(
			strings,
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
		b.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setActionCommand(command);
		b.addActionListener(parent);
		b.setFocusPainted(false);
		return b;
	}


	protected JButton createImageButton(ImageIcon normal, ImageIcon rollover, ImageIcon pressed, String command)
	{
		return createImageButton(normal, rollover, pressed, command, presentation);
	}


	/**
	 * The button is sized to its normal icon with no border or content fill; normal must not be
	 * null since its size is read.
	 */
	protected JButton createImageButton(ImageIcon normal, ImageIcon rollover, ImageIcon pressed, String command, ActionListener parent)
	{
		JButton b = new LocaleAwareJButton(normal);
		b.setRolloverIcon(rollover);
		b.setPressedIcon(pressed);
		b.setFocusPainted(false);
		b.setActionCommand(command);
		b.addActionListener(parent);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setBorder(null);
		b.setSize(normal.getIconWidth(), normal.getIconHeight());
		return b;
	}


	/**
	 *  Implemntation of the MouseListener interface.
	 */
	public void mousePressed(MouseEvent e)
	{
		// A press on any component this window listens to brings it to front and, at the end,
		// activates the presentation.
		toFront();
		// Grip press: stores the press point in grip and root-component coordinates along with the
		// current bounds, in fields not declared here, as the base for mouseDragged.
		if (e.getSource() == newGrip) {
			// determine coordinates relative to parent container
			Point containerEventCoords = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

			// store event coordinates relative to this component
			eventX = e.getX();
			eventY = e.getY();

			// store parent container leftCorner
			parentX = containerEventCoords.x;
			parentY = containerEventCoords.y;

			// store starting bounds
			startingBounds = getBounds();
		}
		else if (e.getSource() == sizeControl) {
			startX = e.getX();
			startY = e.getY();
			startingBounds = getBounds();
			// Resize starts; startingBounds is the base for the first drag step.
			resizing = true;
		}
		presentation.getMediaWorkspace().activatePresentation(presentation);
	}


	/**
	 *	Implemntation of the MouseListener interface.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (e.getSource() == sizeControl) {
			resizing = false;
		}
	}


	/**	Implemntation of the MouseListener interface. */
	public void mouseClicked(MouseEvent e) {}


	/**
	 *	Implemntation of the MouseListener interface.
	 */
	public void mouseEntered(MouseEvent e)
	{
		if (e.getSource() == sizeControl) {
			sizeControl.setIcon(ROLLOVER_SIZE_CONTROL);
		}
	}


	/**
	 *	Implemntation of the MouseListener interface.
	 */
	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == sizeControl) {
			sizeControl.setIcon(PASSIVE_SIZE_CONTROL);
		}
	}


	/**	Implemntation of the MouseMotionListener interface. */
	public void mouseMoved(MouseEvent e) {}


	/**	Implemntation of the MouseMotionListener interface. */
	public void mouseDragged(MouseEvent e)
	{
		// Grip drag: the new position is the start position shifted by how far the pointer moved
		// in root coordinates, e.g. start x 100, press at 300, now at 350 gives 150. It is then
		// clamped so the grip stays inside the parent and never goes negative before the desktop
		// manager moves the frame.
		if (e.getSource() == newGrip) {

			// determine currentMouse location relative to parent container
			Point containerEventCoords = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

			// get the insets of this window
			Insets containerInsets = getInsets();

			// get the size of the parent container
			Dimension containerSize = getParent().getSize();
			int width = containerSize.width;
			int height = containerSize.height;

			// calculate location container new loc, relative to start loc, and offsetX,offsetY
			int newX = startingBounds.x - (parentX - containerEventCoords.x);
			int newY = startingBounds.y - (parentY - containerEventCoords.y);

			// check bounds before setLoc
			// must stay within parent left
			if ((newX + containerInsets.left) <= -eventX)
				newX = -eventX - containerInsets.left;

			// must stay within parent top
			if ((newY + containerInsets.top) <= -eventY)
				newY = -eventY - containerInsets.top;

			// must stay within parent right
			if ((newX + eventX + containerInsets.right) > width)
				newX = width - eventX - containerInsets.right;

			// must stay within parent bottom
			if ((newY + eventY + containerInsets.bottom) > height)
				newY = height - eventY - containerInsets.bottom;

			// must stay within parent's dimensions
			if (newY + newGrip.getHeight() > parentPane.getHeight())
				newY = parentPane.getHeight() - newGrip.getHeight();
			if (newX + newGrip.getWidth() > parentPane.getWidth())
				newX = parentPane.getWidth() - newGrip.getWidth();

			// can't go negative
			if (newY < 0)
				newY = 0;
			if (newX < 0)
				newX = 0;

			// maintain bounds while override default location repositioning
			getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
		}
		else if (e.getSource() == sizeControl) {
			// Width and height grow by the pointer's offset from the press point, then are clamped
			// to the minimums and to the parent's right and bottom edges.
			int newWidth = startingBounds.width + (e.getX() - startX);
			int newHeight = startingBounds.height + (e.getY() - startY);
			if (newWidth < MINIMUM_WIDTH) {
				newWidth = MINIMUM_WIDTH;
			}
			if (newHeight < MINIMUM_HEIGHT) {
				newHeight = MINIMUM_HEIGHT;
			}

			//check the new right bound
			if (startingBounds.x + newWidth > parentPane.getWidth()) {
				newWidth = parentPane.getWidth() - startingBounds.x;
			}
			//check the new bottom bound
			if (startingBounds.y + newHeight > parentPane.getHeight()) {
				newHeight = parentPane.getHeight() - startingBounds.y;
			}

			// Skips the desktop manager call when nothing changed.
			if(newWidth != startingBounds.width || newHeight != startingBounds.height) {
				getDesktopPane().getDesktopManager().resizeFrame(this, startingBounds.x, startingBounds.y, newWidth, newHeight);
			}

			// The size control moves with the window's corner and e.getX() is relative to it, so
			// the base bounds are refreshed after each step and the next event's offset adds to
			// them.
			startingBounds = getBounds();
		}
	}


	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		debugOut("Received command: "+action);

		// The minimize and restore buttons share one command; the zero-size state decides whether
		// it restores or minimizes.
		if (action.equalsIgnoreCase(MINIMIZE_COMMAND)) {
			if (sizedToInvisible) {
				restore();
			}
			else {
				minimize();
			}
		}
		else if (action.equalsIgnoreCase(SAVE_COMMAND)) {
			// Shows the save overlay without closing afterwards.
			showSaveWindow(true);
		}
		else if (action.equalsIgnoreCase(CLOSE_COMMAND)) {
			// Read-only or unchanged presentations close at once; otherwise the title flashes and
			// the save overlay opens with close-after-save set.
			if(presentation.isReadOnly() || !presentation.hasChanged()) {
				presentation.closePresentation();
			}
			else {
				flashTitle();
				showSaveWindow(true, true);
			}
		}
		else if (action.equalsIgnoreCase(SAVE_AND_CLOSE_COMMAND)) {
			showSaveWindow(true, true);
		}
	}


	/**
	 * Maps mode numbers 1, 2 and 3 to hide, show and open; any other value, including 0, gives
	 * hide.
	 */
	public String getLinkVisibilityCommandString(int mode)
	{
		if(mode == 1) {
			return(LINK_MODE_HIDE_COMMAND);
		}
		else if(mode == 2) {
			return(LINK_MODE_SHOW_COMMAND);
		}
		else if(mode == 3) {
			return(LINK_MODE_OPEN_COMMAND);
		}
		else {
			return(LINK_MODE_HIDE_COMMAND);
		}
	}


	/**
	 * Invoked when an item has been selected or deselected by the user.
	 * The code written for this method performs the operations
	 * that need to occur when an item is selected (or deselected).
	 */

	public void itemStateChanged(ItemEvent e)
	{
		try {
			// Reacts only to the selection half of a change, only from the combo box, and not
			// while setActive is setting it.
			if((e.getStateChange() == ItemEvent.SELECTED) && (e.getItemSelectable() == linkModeBox) && !initializingLinkModeBox) {
				// The combo box holds the bundle texts of hide, show and open, in that order, so the
				// selection is taken by its index. If the lookup fails, the catch below only logs it.
				int item = linkModeBox.getSelectedIndex();
				debugOut("Item state changed: "+linkModeBox.getSelectedItem());

				// Each index maps to the ImageSeries link mode in the same hide, show, open order.
				if(item == 0) {
					presentation.setLinkVisibilityMode(ImageSeries.LINK_MODE_HIDE);
				}
				else if(item == 1) {
					presentation.setLinkVisibilityMode(ImageSeries.LINK_MODE_SHOW);
				}
				else if(item == 2) {
					presentation.setLinkVisibilityMode(ImageSeries.LINK_MODE_OPEN);
				}
			}
		}
		catch(Exception ex) {
			debugOut("Exception in itemStateChanged(): "+ex);
		}
	}
}
