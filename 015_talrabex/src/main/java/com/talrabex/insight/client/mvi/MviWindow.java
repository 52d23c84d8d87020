package com.talrabex.insight.client.mvi;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.InsightInternalWindow;
import com.talrabex.insight.client.mediaworkspace.LargeThumbnailFrame;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * The Multi-view Image (MVI) editor window. It hosts the MVI's viewer on the left and its edit panel on the right,
 * with a row of cut, unlink and save-and-close buttons below them. The window can be minimized into a small control
 * panel on the status bar.
 */


public class MviWindow extends MediaWorkspacePaletteWindow implements ActionListener {

	// The MVI Viewer instance.
	protected MviViewer viewer;	

	//The editing panel instance.
	protected MviEditPanel editPanel;	

	//The MVI this window is for
	protected MultiviewImage mvi;	

	//The media workspace's Status Bar instance.
	protected StatusBar statusBar;													

	// The minimize control button
	protected JButton minimizeButton;

	// The maximize control button
	protected JButton maximizeButton;

	// The Cut control button.
	protected JButton cutButton;	

	// The Unlink button.
	protected JButton unlinkButton;		

	// The Close control button.
	protected JButton closeButton;		

	// The Save and Close button.
	protected JButton saveAndCloseButton;	

	// The window size when it was last visible.
	protected Dimension normalWindowSize;

	//////
	//////  Accessors, Getters, and Setters.
	//////


	/**
	 * Prints the passed String as debug output, prefixed with the class name.
	 *
	 * @param s     String
	 */
	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int debugLevel) {	Debug.debugOut("MviWindow: " + s, debugLevel);	}

    /////  Constants

	// Rendered width of the MviViewer window area.
	public static final int MVI_VIEWER_WIDTH = 270;

	// Rendered width of the MviEditPanel window area.
	public static final int MVI_EDIT_PANEL_WIDTH = 408;

	// The expected window area overhead, for components which aren't part of the image.
	public static final int MVI_WINDOW_CHROME = 50;

	// The expected rendered area for each image's worth of viewable area.
	public static final int MVI_WINDOW_IMAGE = 115;

	// The command ID for the minimize/maximize control buttons; both states use the same ID.
	public static final String MINIMIZE_COMMAND = "mvi-window-control-minimize";

	/**
	 * The inner edges of the viewer and edit-panel borders (3 + 2) add up to the same 5 pixels
	 * used on their outer edges.
	 */
	public static final Border VIEWER_BORDER = new MatteBorder(5, 5, 5, 3, CollectionConfiguration.CONTROL_BACKGROUND);
	public static final Border EDIT_PANEL_BORDER = new MatteBorder(5, 2, 5, 5, CollectionConfiguration.CONTROL_BACKGROUND);

    /////  Private variables

	// Whether the window has been sized to 0 x 0 to hide it.
	protected boolean sizedToInvisible = false;

	// If this window is minimized. The minimized panel has to be removed from the status bar
	// when closing this window.
	protected boolean isMinimized = false;

	// The height of this window
	protected int windowHeight;

	// The panel shown on the status bar while minimized.
	protected JPanel minimizedWindow;

	protected JLabel minimizedLabel = new JLabel();
	protected JLabel spacer1 = new JLabel();
	protected JLabel spacer2 = new JLabel();

    //////
    ////// Constructors, Initialization, and Finalization
    //////

	/**
	 * Constructor, makes a new instance, sizes it to fit the desktop and displays its window.
	 *
	 * @param mediaWspace       The desktop pane hosting this window
	 * @param mvi               The Multi-view Image this is a view for/paired to.
	 * @param statBarToUse      The status bar to update with cues about this window.
	 */
	public MviWindow(JDesktopPane mediaWspace,
					 MultiviewImage mvi,
					 StatusBar statBarToUse) {
		super(mediaWspace);

		this.mvi = mvi;

		this.statusBar = statBarToUse;
		this.editPanel = mvi.getEditPanel();
		this.viewer = mvi.getViewer();

		Container contentPane = getContentPane();						// Get pane to place controls upon

		// Set up the grip caption and text
		CaptionListener viewerListen;
		if (InsightConstants.USE_RESOURCE_BUNDLE) {

			viewerListen = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_MOVE_MVI_EDITOR") });
			((LocaleAwareJLabel)controlGrip).setText(new ResourceBundleString[] { new KeyString("T_MVI") });
		} else {
			viewerListen = new CaptionListener(statusBar, "Move the multi-view image editor window");
			controlGrip.setText("Multi-view Image");
		}

		controlGrip.addMouseListener(viewerListen);

		viewer.setBorder(VIEWER_BORDER);
		viewer.addMouseListener(this);
		contentPane.add(viewer);

		editPanel.setBorder(EDIT_PANEL_BORDER);
		editPanel.addMouseListener(this);
		contentPane.add(editPanel);

		// Instantiate and Set up Cut control button.
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			cutButton = createButton(new KeyString("T_CUT"), "mvi-window-cut", !this.mvi.isReadOnly());
		} else {
			cutButton = createButton("cut", "mvi-window-cut", !this.mvi.isReadOnly());
		}

		// Instantiate and Set up Unlink control button.
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			unlinkButton = createButton(new KeyString("T_UNLINK"), "mvi-window-unlink", !this.mvi.isReadOnly());
		} else {
			unlinkButton = createButton("unlink", "mvi-window-unlink", !this.mvi.isReadOnly());
		}

		// Instantiate and Set up Saving/Closing button
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			saveAndCloseButton = createButton(new KeyString("T_SAVE_AND_CLOSE"), "mvi-window-close", !this.mvi.isReadOnly());
		} else {
			saveAndCloseButton = createButton("save and close", "mvi-window-close", !this.mvi.isReadOnly());
		}
		// This runs after the button is created. It disables unlink whatever the read-only state
		// passed to createButton.
		enableUnlinkButton(false);		// The unlink button starts disabled.

		// Create the control buttons.
		minimizeButton = SimpleComponent.createImageButton(
												UIManager.getIcon("InsightInternalWindow.minimizeIcon"),
												null, null, MINIMIZE_COMMAND, null, this);
		maximizeButton = SimpleComponent.createImageButton(
												InsightInternalWindow.PASSIVE_RESTORE_ICON,
												InsightInternalWindow.ROLLOVER_RESTORE_ICON,
												null, MINIMIZE_COMMAND, null, this);
		closeButton = SimpleComponent.createImageButton(
												UIManager.getIcon("InsightInternalWindow.closeIcon"),
												null, null, "mvi-window-close", null, mvi);
		CaptionListener listen;
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			listen = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_CLOSE_AND_SAVE_MVI") });

		}
		else {
			listen = new CaptionListener(statusBar, "Close the editor window and save the multi-view image.");
		}

		closeButton.addMouseListener(listen);
		
		// Add the control buttons
		contentPane.add(cutButton);
		contentPane.add(unlinkButton);
		contentPane.add(saveAndCloseButton);
		// The control buttons go in at index 0 so they sit above the grip, which covers the same
		// area.
		contentPane.add(minimizeButton, 0);
		contentPane.add(closeButton, 0);

		// Create the spacers
		spacer1.setOpaque(true);
		spacer1.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		spacer2.setOpaque(true);
		spacer2.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		contentPane.add(spacer1);
		contentPane.add(spacer2);

		// Minimized Window
		minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedWindow.setOpaque(true);
		if (InsightConstants.USE_RESOURCE_BUNDLE) {
			minimizedLabel = new LocaleAwareJLabel(new KeyString("T_MVI"));
			((LocaleAwareJLabel)minimizedLabel).setFont("D_BUTTON_FONT");

		} else {
			minimizedLabel = new JLabel("Multi-view Image");
		}
		minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);

		// Calculate how many rows can fit in the space
		int desktopHeight = mvi.getMediaWorkspace().getDesktop().getHeight();
		// Keep 30 pixels of the desktop height free. Start at 10 image rows and drop one row at a
		// time until the window fits. For example, a desktop 800 high leaves 770; 10 rows give 50
		// + 1150 = 1200, and 6 rows give 50 + 690 = 740, which fits.
		desktopHeight -= 30;
		int numRows = 10;
		windowHeight = MVI_WINDOW_CHROME + (numRows * MVI_WINDOW_IMAGE);
		while (windowHeight > desktopHeight) {
			--numRows;
			windowHeight = MVI_WINDOW_CHROME + (numRows * MVI_WINDOW_IMAGE);
		}

		// The width is always 270 + 408 = 678. Only the height depends on the desktop.
		setSize(MVI_VIEWER_WIDTH + MVI_EDIT_PANEL_WIDTH, windowHeight);

		// This calls the superclass directly. The overridden setVisible(true) would do nothing
		// here, because sizedToInvisible starts false and so no state change is seen.
		super.setVisible(true);

		// Position the window so that they all aren't stacked. 
		int winNum = mvi.getMediaWorkspace().getOpenMultiviewImages().size();
		// Each new window is offset by 25 pixels per window already open. The offset wraps at 100,
		// so positions repeat after four windows. For example, 5 open windows give 125 % 100 = 25,
		// placing the window at (35, 35).
		this.setLocation(10 + (winNum * 25) % 100, 
							10 + (winNum * 25) % 100);
	}

	/**
	 * Lays out the grip, control buttons, viewer, edit panel and the bottom button row.
	 */
	public void doLayout() {
		super.doLayout();

		// Grip
		controlGrip.setBounds(0, 0, getWidth(), 18);

		// Close Button
		closeButton.setLocation(controlGrip.getWidth() - controlGrip.getInsets().right - closeButton.getWidth(),
			(controlGrip.getHeight() - closeButton.getHeight()) / 2);

		// Minimize Button
		minimizeButton.setLocation(closeButton.getX() - 2 - minimizeButton.getWidth(), closeButton.getY());

		// Viewer
		int viewerHeight = windowHeight - 40;
		// The viewer and edit panel start below the 18-pixel grip at y = 20. The button row starts
		// 2 pixels below them. For example, a window 740 high gives a viewer 700 high and a button
		// row at y = 722 that ends at 740.
		int y = viewerHeight + 22;
		int buttonWidth = 100;
		int buttonHeight = 18;
		viewer.setBounds(0, 20, MVI_VIEWER_WIDTH, viewerHeight);
		editPanel.setBounds(MVI_VIEWER_WIDTH, 20, MVI_EDIT_PANEL_WIDTH, viewerHeight);
		cutButton.setBounds(0, y, buttonWidth, buttonHeight);
		// Spacer1 fills the gap between cut and the viewer's right edge, with 2 pixels on each
		// side. It starts at x = 102 and is 270 - 100 - 4 = 166 wide.
		spacer1.setBounds(cutButton.getX() + cutButton.getWidth() + 2, y,
			MVI_VIEWER_WIDTH - cutButton.getX() - cutButton.getWidth() - 4, buttonHeight);
		unlinkButton.setBounds(MVI_VIEWER_WIDTH, y, buttonWidth, buttonHeight);
		saveAndCloseButton.setBounds(getWidth() - buttonWidth, y, buttonWidth, buttonHeight);
		int x = unlinkButton.getX() + unlinkButton.getWidth() + 2;
		// Spacer2 fills the gap between unlink and save-and-close. It starts at x = 372 and, with
		// the window 678 wide, is 578 - 372 - 2 = 204 wide.
		spacer2.setBounds(x, y, saveAndCloseButton.getX() - x - 2, buttonHeight);
	}

	/**
	* Enables/disables the unlink button.
	*/
	public void enableUnlinkButton(boolean truth) { unlinkButton.setEnabled(truth); }

	/**
	 * Turns the active state of this Multi-view editing window on or off.
	 *
	 * @param focusOn   Whether this window becomes active.
	 */
	public void setActive(boolean focusOn) {

		if (focusOn) {					// Changing state to active.

			// Activate the MVI's image viewer in the workspace and bring this window to the front.
			mvi.getMediaWorkspace().activateMediaViewer(mvi.getMviImageViewer());
			controlGrip.setForeground(CollectionConfiguration.TEXT_COLOR);
			toFront();
		}
		else {
			controlGrip.setForeground(CollectionConfiguration.RULE_COLOR);
		}
		controlGrip.repaint();
	}

	/** * Minimizes and places the minimized controls on the status bar 
	*/
	public void minimize() {

		if (!isMinimized) {
			// Hide the window before the flag is set. This records the current size in
			// normalWindowSize so that restore() can bring it back.
			setVisible(false);
			unrolloverButtons();
			minimizedWindow.removeAll();
			minimizedWindow.add(minimizedLabel);
			minimizedWindow.add(maximizeButton);
			// The height of 18 matches the grip and button-row height. The width is taken from the
			// label plus the maximize button.
			minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);
			statusBar.addControlPanel(minimizedWindow);
			isMinimized = true;
			// The panel is laid out only after the status bar has taken it, so the panel has its
			// final size by then.
			minimizedWindow.doLayout();
		}
	}

	/** 
	* Un-minimizes and restores 
	*/
	public void restore() {

		if (isMinimized) {
			// Take the panel off the status bar before showing the window again, so both are never
			// shown together.
			statusBar.removeControlPanel(minimizedWindow);
			setVisible(true);
			isMinimized = false;
		}
	}

	/** 
	* Removes the rollover state from the control buttons
	*/
	protected void unrolloverButtons() {

		minimizeButton.getModel().setRollover(false);
		maximizeButton.getModel().setRollover(false);
	 }

	/** 
	* Overridden. Hiding saves the current size and sizes the window to 0, 0; showing restores the saved size.
	*/
	public void setVisible(boolean visible) {
		// If the state is changing, do it
		if (sizedToInvisible == visible) {
			// The outer test passes only when the request changes the state, because
			// sizedToInvisible equals the requested visibility exactly when the window is in the
			// opposite state. A repeated hide or show does nothing, so the saved size is not
			// overwritten with 0 x 0.
			sizedToInvisible = !visible;
			if (visible) {
				setSize(normalWindowSize);
				doLayout();
			}
			else {
				// Hiding sizes the window to 0 x 0 instead of really hiding it, so the size must
				// be saved first for showing to restore it. Showing uses normalWindowSize, which
				// is set only here, so a hide must come before any show that goes through this
				// method.
				normalWindowSize = getSize();
				setSize(0, 0);
			}
		}
	}

	/** 
	* Overridden. Returns false if sized to invisible 
	*/
	public boolean isVisible() { return super.isVisible() && !sizedToInvisible;  }

	/**
	* Closes this window, removing its minimized panel from the status bar if needed.
	*/
	public void closeWindow() {

		// A minimized window still has its panel on the status bar. The panel must be removed
		// here, or it would stay there after the window is gone.
		if (isMinimized) {
			statusBar.removeControlPanel(minimizedWindow);
		}
		try {
			// A failure to close is only logged. In that case the window stays open and the
			// minimized panel has already been removed.
			super.setClosed(true);
		}
		catch (Exception ex) {
			debugOut("Exception while closing window: " + ex);
		}
	}

	////// Utilities

	/**
	* Creates a rollover button using the collection configuration colors.
	*
	* @return JButton a new GUI Button
	*/
	protected JButton createButton(String buttonText, String command) {
		return createButton(buttonText, command, true);
	}
	protected JButton createButton(String buttonText, String command, boolean enab) {
		
		JButton button = new RolloverButton(
				new ValueString(buttonText),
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

		button.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
		button.setEnabled(enab);
		button.setActionCommand(command);
		// Button actions go to the MVI, not to this window. This window's actionPerformed handles
		// only the minimize command.
		button.addActionListener(mvi);
		button.setFocusPainted(false);
		// Each button also reports mouse events to this window, so that pressing one brings the
		// window to the front and activates it.
		button.addMouseListener(this);

		return button;
	}
	protected JButton createButton(KeyString buttonText, String command) {
		return createButton(buttonText, command, true);
	}
	protected JButton createButton(KeyString text, String command, boolean enab) {

		JButton button = new RolloverButton(
				text,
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

		button.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
        ((LocaleAwareJButton)button).setFont("D_BUTTON_FONT");
		button.setEnabled(enab);
		button.setActionCommand(command);
		button.addActionListener(mvi);
		button.setFocusPainted(false);
		button.addMouseListener(this);

		return button;
	}

	/**
	* Creates a borderless image button with rollover and pressed icons set.
	*
	* @return JButton a new GUI Button
	*/
	protected JButton createImageButton(ImageIcon icon, ImageIcon rolloverIcon, ImageIcon selectIcon, String command) {
		return createImageButton(icon, rolloverIcon, selectIcon, command, mvi);
	}
	protected JButton createImageButton(ImageIcon icon, ImageIcon rolloverIcon, ImageIcon selectIcon, String command, ActionListener listener) {

		JButton button = new JButton(icon);
		button.setRolloverIcon(rolloverIcon);
		button.setPressedIcon(selectIcon);
		button.setFocusPainted(false);
		button.setActionCommand(command);
		button.addActionListener(listener);
		button.addMouseListener(this);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setBorder(null);

		return button;
	}

	/**
	* Brings this window to the front and activates it and the MVI's image viewer.
	*/
	public void mousePressed(MouseEvent me) {

		// The MVI's image viewer may be absent, so it is activated only when present. The window
		// itself is always activated.
		toFront();
		super.mousePressed(me);
		setActive(true);

		MviImageViewer ia = mvi.getMviImageViewer();
		// Check for null, because the MVI may have no image viewer at this point.
		if (ia != null) {
			ia.setActive(true);
		}
	}


	public void mouseReleased(MouseEvent me) { super.mousePressed(me); }
	public void mouseClicked(MouseEvent me) { super.mousePressed(me); }
	public void mouseEntered(MouseEvent me) { super.mousePressed(me); }
	public void mouseExited(MouseEvent me) { super.mousePressed(me); }

	////// Action Listener methods

	public void actionPerformed(ActionEvent e) {
		// The minimize and maximize buttons share one command, so the window's current state
		// decides the action. While the window is sized to invisible the command restores it;
		// otherwise it minimizes.
		if (e.getActionCommand().equalsIgnoreCase(MINIMIZE_COMMAND)) {

			if (sizedToInvisible) {
				restore();
			}
			else {
				minimize();
			}
		}
	}
}
