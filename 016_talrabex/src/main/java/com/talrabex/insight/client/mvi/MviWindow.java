/*
 * Builds an internal desktop window that places a multiview image's viewer and edit panel side by
 * side above a row of cut, unlink and save-and-close buttons, and positions them by hand from
 * fixed widths and a height chosen in the constructor. The text buttons and the close icon send
 * their commands to the MultiviewImage itself. The minimize and restore icons send theirs to this
 * window, which switches between its full form and a small label-and-button panel held in the
 * status bar. Hiding is done by sizing the window to zero and remembering its old size. Presses on
 * the viewer, edit panel or buttons bring the window forward and activate the image's viewer.
 */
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
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
  * Top level window for editing a 2D multiview image.  Holds an MviViewer for previewing
  * the output, an MviEditPanel which holds all the controls, and some finishing controls.
  */
public class MviWindow extends MediaWorkspacePaletteWindow implements ActionListener
{

	/**
	 * Fixed widths of the two side-by-side areas; the window is always sized to their sum, 678
	 * pixels, and doLayout places the edit panel starting at the viewer's width.
	 */
	public static final int MVI_VIEWER_WIDTH = 270;
	public static final int MVI_EDIT_PANEL_WIDTH = 408;

	/**
	 * Height budget used by the constructor: a fixed allowance plus this many pixels per image
	 * row, so ten rows need 50 + 115 * 10 = 1200 pixels.
	 */
	public static final int MVI_WINDOW_CHROME = 50;
	public static final int MVI_WINDOW_IMAGE = 115;

	/**
	 * Shared by the minimize and restore icons, so actionPerformed has to look at the window's
	 * state to decide which way to switch.
	 */
	public static final String MINIMIZE_COMMAND = "mvi-window-control-minimize";

	/**
	 * The viewer's right edge and the edit panel's left edge (3 + 2) together make a 5 pixel gap
	 * between the two areas, which matches their outer 5 pixel edges.
	 */
	public static final Border VIEWER_BORDER = new MatteBorder(5, 5, 5, 3, CollectionConfiguration.CONTROL_BACKGROUND);
	public static final Border EDIT_PANEL_BORDER = new MatteBorder(5, 2, 5, 5, CollectionConfiguration.CONTROL_BACKGROUND);

	protected JButton cutButton;
	protected JButton unlinkButton;
	protected JButton closeButton;
	protected JButton saveAndCloseButton;
	protected JButton minimizeButton;
	protected JButton maximizeButton;

	protected MviViewer viewer;
	protected MviEditPanel editPanel;
	protected MultiviewImage mvi;
	protected StatusBar statusBar;

	protected Dimension normalWindowSize;

	/**
	  *  Debug out routine that uses
	  *  {@link com.talrabex.insight.server.Debug#debugOut(String, int)} with the default Debug
	  *  level (2).
	  *
	  *  @param msg debug message to output.
	  */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	  *  Debug out routine that uses
	  *  {@link com.talrabex.insight.server.Debug#debugOut(String, int)}.
	  *
	  *  @param msg debug message to output.
	  *  @param level The Debug level for the message.
	  */
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("MviWindow: " + msg, level);
	}

	/**
	 * Set while the window is shrunk to zero size by setVisible; isVisible and actionPerformed
	 * read it.
	 */
	protected boolean sizedToInvisible = false;
	/**
	 * Set only by minimize and cleared by restore; it records whether minimizedWindow is currently
	 * in the status bar.
	 */
	protected boolean isMinimized = false;

	/**
	 * Chosen once in the constructor and read by doLayout, so later resizes of the window do not
	 * change where the areas and buttons are placed.
	 */
	protected int windowHeight;
	protected JPanel minimizedWindow;

	/**
	  * Text label that goes into the minimized control panel shown in
	  * the status bar.
	  */
	protected JLabel minimizedLabel = new JLabel();

	//filler labels between the bottom row buttons
	protected JLabel spacer1 = new JLabel();
	protected JLabel spacer2 = new JLabel();

	/**
	  * Insight desktop style window that hold an MVI viewer and an MVI edit panel.  Consists of
	  *  -the standard gray control grip which includes the title and minimize/close buttons
	  *  -an MviViewer
	  *  -an MviEditPanel
	  *  -A Cut button, an Unlink button, and a save and close button.
	  * @param parentPane the desktop of the MediaWorkspace to put the MVI editor within.
	  * @param mvi the top level multiview image for this editor window.
	  * @param status status bar of the MediaWorkspace, for displaying button captions.
	  */
	public MviWindow(JDesktopPane parentPane, MultiviewImage mvi, StatusBar status)
	{
		// The text below goes into the inherited control grip; in resource bundle mode it is cast
		// to LocaleAwareJLabel, so the superclass has to create it as one.
		super(parentPane);
		this.mvi = mvi;
		statusBar = status;

		// get the edit panel and viewer
		editPanel = mvi.getEditPanel();
		viewer = mvi.getViewer();

		Container pane = getContentPane();

		CaptionListener cl;

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			cl = new CaptionListener(statusBar, new ResourceBundleString[]{new KeyString("T_MOVE_MVI_EDITOR")});
			((LocaleAwareJLabel)controlGrip).setText(new ResourceBundleString[]{new KeyString("T_MVI")});
		}
		else
		{
			cl = new CaptionListener(statusBar, "Move the multi-view image editor window");
			controlGrip.setText("Multi-view Image");
		}
		// Hooks the caption onto the title grip so the status bar can describe the grip as the
		// handle for moving the window.
		controlGrip.addMouseListener(cl);

		viewer.setBorder(VIEWER_BORDER);
		// This window listens to the viewer and edit panel so that a press inside either one calls
		// mousePressed and activates the window.
		viewer.addMouseListener(this);
		pane.add(viewer);

		editPanel.setBorder(EDIT_PANEL_BORDER);
		editPanel.addMouseListener(this);
		pane.add(editPanel);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// All three text buttons start disabled when the image is read-only; their commands go
			// to mvi, not to this window.
			cutButton = createButton(new KeyString("T_CUT"),
								"mvi-window-cut", !mvi.isReadOnly());
			unlinkButton = createButton(new KeyString("T_UNLINK"),
									"mvi-window-unlink", !mvi.isReadOnly());
			saveAndCloseButton = createButton(new KeyString("T_SAVE_AND_CLOSE"),
										"mvi-window-close", !mvi.isReadOnly());
		}
		else
		{
			cutButton = createButton("cut", "mvi-window-cut", !mvi.isReadOnly());
			unlinkButton = createButton("unlink", "mvi-window-unlink",
															!mvi.isReadOnly());
			saveAndCloseButton = createButton("save and close", "mvi-window-close",
															!mvi.isReadOnly());
		}
		// Unlink always starts disabled, even for an editable image; other code has to call
		// enableUnlinkButton to turn it on.
		enableUnlinkButton(false);

		minimizeButton = SimpleComponent.createImageButton(
																	UIManager.getIcon(
															"InsightInternalWindow.minimizeIcon"),
																	(ImageIcon)null,
																	(ImageIcon)null,
																	MINIMIZE_COMMAND,
																	(MouseListener)null,
																	this);

		// The restore icon is not added to the content pane here; minimize places it in the status
		// bar panel. It shares MINIMIZE_COMMAND, so a click calls back into actionPerformed.
		maximizeButton = SimpleComponent.createImageButton(InsightInternalWindow.PASSIVE_RESTORE_ICON,
										InsightInternalWindow.ROLLOVER_RESTORE_ICON,
										null,
										MINIMIZE_COMMAND,
										(MouseListener)null,
										this);

		// The close icon uses the same command as save and close and is wired to mvi, so both
		// reach the same handling in the image.
		closeButton = SimpleComponent.createImageButton(
																 UIManager.getIcon(
															 "InsightInternalWindow.closeIcon"),
																 (ImageIcon)null,
																 (ImageIcon)null,
																 "mvi-window-close",
																 (MouseListener)null,
																 (ActionListener)mvi);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			cl = new CaptionListener(statusBar,
									new ResourceBundleString[] {
										new KeyString("T_CLOSE_AND_SAVE_MVI")
									});
		}
		else
		{
			cl = new CaptionListener(statusBar, "Close the editor window and save the multi-view image.");
		}
		closeButton.addMouseListener(cl);

		pane.add(cutButton);
		pane.add(unlinkButton);
		pane.add(saveAndCloseButton);

		pane.add(minimizeButton, 0); //index 0 puts the button on top
		pane.add(closeButton, 0);

		spacer1.setOpaque(true);
		spacer1.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		spacer2.setOpaque(true);
		spacer2.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);

		pane.add(spacer1);
		pane.add(spacer2);

		// Zero gaps keep the label and restore icon packed together in the small status bar panel.
		minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		minimizedWindow.setOpaque(true);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			minimizedLabel = new LocaleAwareJLabel(new KeyString("T_MVI"));
			((LocaleAwareJLabel)minimizedLabel).setFont("D_BUTTON_FONT");
		}
		else
		{
			minimizedLabel = new JLabel("Multi-view Image");
		}
		minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		minimizedLabel.setBorder(LargeThumbnailFrame.BUTTON_BORDER);

		// The window leaves 30 pixels of the desktop height free. Image rows are removed until the
		// height fits: a desktop 800 high gives 770, and rows 10, 9, 8, 7 (1200, 1085, 970, 855)
		// are too tall, so 6 rows give 740.
		int desktopHeight = mvi.getMediaWorkspace().getDesktop().getHeight() - 30;
		int imagesTall = 10;
		windowHeight = MVI_WINDOW_CHROME + (MVI_WINDOW_IMAGE * imagesTall);

		while(windowHeight > desktopHeight)
		{
			imagesTall = imagesTall - 1;
			windowHeight = MVI_WINDOW_CHROME + (MVI_WINDOW_IMAGE * imagesTall);
		}

		setSize(MVI_VIEWER_WIDTH + MVI_EDIT_PANEL_WIDTH, windowHeight);

		// Calls the superclass directly because this class's setVisible only shrinks or restores
		// the size and would do nothing here.
		super.setVisible(true);

		// Cascades each new editor 25 pixels further from the corner, wrapping every four: with 5
		// open images 125 % 100 = 25 puts it at (35, 35), and with 4 it returns to (10, 10).
		int mvisInWorkspace = mvi.getMediaWorkspace().getOpenMultiviewImages().size();
		setLocation(10 + ((25 * (mvisInWorkspace)) % 100),
					10 + ((25 * (mvisInWorkspace)) % 100));
	}

	/**
	  * Sub component positioning depends solely on the window's own width
	  * and windowHeight.
	  */
	public void doLayout()
	{
		// Everything below is placed with absolute bounds after the inherited layout has run, so
		// these positions win over anything the superclass sets.
		super.doLayout();

		controlGrip.setBounds(0,
							0,
							getWidth(),
							18);

		// Right-aligns the close icon inside the grip's right inset and centres it vertically;
		// minimize sits 2 pixels to its left.
		closeButton.setLocation(controlGrip.getWidth() - controlGrip.getInsets().right - closeButton.getWidth(),
							(controlGrip.getHeight() - closeButton.getHeight()) /2);
		minimizeButton.setLocation(closeButton.getX() - 2 - minimizeButton.getWidth(),
							closeButton.getY());

		// With windowHeight 740 this gives 700 for the two areas, running from y 20 to 720. The
		// button row starts at 722 and its 18 pixel height ends exactly at 740.
		int viewerHeight = windowHeight - 40;
		int buttonY = viewerHeight + 22;

		int buttonWidth = 100;
		int buttonHeight = 18;

		viewer.setBounds(0,
						20,
						MVI_VIEWER_WIDTH,
						viewerHeight);

		editPanel.setBounds(MVI_VIEWER_WIDTH,
							20,
							MVI_EDIT_PANEL_WIDTH,
							viewerHeight);

		cutButton.setBounds(0, buttonY, buttonWidth, buttonHeight);

		// The spacer fills the space between cut and unlink, leaving 2 pixels on each side: it
		// starts at x 102 and is 270 - 100 - 4 = 166 wide, ending 2 pixels before unlink at 270.
		spacer1.setBounds(cutButton.getX() + cutButton.getWidth() + 2,
							buttonY,
							MVI_VIEWER_WIDTH - cutButton.getX() - cutButton.getWidth() - 4,
							buttonHeight);

		unlinkButton.setBounds(MVI_VIEWER_WIDTH, buttonY, buttonWidth, buttonHeight);

		// Save and close is pinned to the right edge, 678 - 100 = 578, and spacer2 fills from 372
		// up to 2 pixels before it, a width of 204.
		saveAndCloseButton.setBounds(getWidth() - buttonWidth,
									buttonY,
									buttonWidth,
									buttonHeight);

		int xPos = unlinkButton.getX() + unlinkButton.getWidth() + 2;
		spacer2.setBounds(xPos,
						buttonY,
						saveAndCloseButton.getX() - xPos - 2,
						buttonHeight);
	}

	public void enableUnlinkButton(boolean enabled)
	{
		unlinkButton.setEnabled(enabled);
	}

	/**
	 * Activating passes the image's viewer to the media workspace, shows the title in the normal
	 * text colour and raises the window. Deactivating only dims the title to the rule colour.
	 */
	public void setActive(boolean active)
	{
		if(active)
		{
			mvi.getMediaWorkspace().activateMediaViewer(mvi.getMviImageViewer());
			controlGrip.setForeground(CollectionConfiguration.TEXT_COLOR);
			toFront();
		}
		else
		{
			controlGrip.setForeground(CollectionConfiguration.RULE_COLOR);
		}

		controlGrip.repaint();
	}

	/**
	 * The isMinimized guard and removeAll keep the status bar panel from being added twice or
	 * collecting duplicate children when minimize is called again.
	 */
	public void minimize()
	{
		if(!isMinimized)
		{
			setVisible(false);
			// Clears the rollover state on both icons, so the button the user just clicked is not
			// still shown as hovered when it reappears.
			unrolloverButtons();

			minimizedWindow.removeAll();
			minimizedWindow.add(minimizedLabel);
			minimizedWindow.add(maximizeButton);
			// The panel is given the same 18 pixel height as the title grip, with just the width
			// its label and icon need.
			minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);
			statusBar.addControlPanel(minimizedWindow);
			isMinimized = true;
			minimizedWindow.doLayout();
		}
	}

	/**
	 * Takes the panel out of the status bar before showing the window again. Without the
	 * isMinimized guard, a second call would try to remove a panel that is no longer there.
	 */
	public void restore()
	{
		if(isMinimized)
		{
			statusBar.removeControlPanel(minimizedWindow);
			setVisible(true);
			isMinimized = false;
		}
	}

	protected void unrolloverButtons()
	{
		minimizeButton.getModel().setRollover(false);
		maximizeButton.getModel().setRollover(false);
	}

	/**
	  * hack to effectively hide the window by sizing it to nothing
	  */
	public void setVisible(boolean visible)
	{
		// Acts only when the requested state differs from the current one. A first call to
		// setVisible(true) therefore does nothing, and setSize is never given a null
		// normalWindowSize.
		if(sizedToInvisible == visible)
		{
			sizedToInvisible = !visible;
			if(visible)
			{
				setSize(normalWindowSize);
				doLayout();
			}
			else
			{
				// The size has to be saved before shrinking, because restoring reads it back.
				// doLayout is then rerun since child bounds are set by hand.
				normalWindowSize = getSize();
				setSize(0, 0);
			}
		}
	}

	public boolean isVisible()
	{
		return super.isVisible() && !sizedToInvisible;
	}

	/**
	  * Tell the desktop to close this window.
	  */
	public void closeWindow()
	{
		// Removes the minimized panel first, so closing a minimized window does not leave its
		// restore control behind in the status bar.
		if(isMinimized)
		{
			statusBar.removeControlPanel(minimizedWindow);
		}

		try
		{
			// Any exception from closing, such as a veto, is only logged; the window may then stay
			// open.
			super.setClosed(true);
		}
		catch(Exception exc)
		{
			debugOut("Exception while closing window: " + exc);
		}
	}

	protected JButton createButton(String text, String action)
	{
		return(createButton(text, action, true));
	}

	protected JButton createButton(String text, String action, boolean makeEnabled)
	{
		// Plain text is wrapped in a ValueString so it can be passed to the same RolloverButton
		// constructor as the resource-bundle variant.
		JButton aButton =
			new RolloverButton(new ValueString(text),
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

		// Disabled buttons draw their text in the rule colour, the same colour as the dimmed title
		// of an inactive window.
		aButton.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);

		aButton.setEnabled(makeEnabled);

		aButton.setActionCommand(action);
		// The action goes to the image, not to this window; adding this window as a mouse listener
		// means a press on the button also activates the window.
		aButton.addActionListener(mvi);
		aButton.setFocusPainted(false);
		aButton.addMouseListener(this);
		return aButton;
	}

	protected JButton createButton(KeyString text, String action)
	{
		return(createButton(text, action, true));
	}

	protected JButton createButton(KeyString text, String action, boolean makeEnabled)
	{
		JButton aButton = new RolloverButton(text,
									CollectionConfiguration.RULE_COLOR,
									CollectionConfiguration.CONTROL_BACKGROUND, //passive
									CollectionConfiguration.CONTROL_BACKGROUND,
									CollectionConfiguration.CONTROL_BACKGROUND,
									CollectionConfiguration.TEXT_COLOR,
									CollectionConfiguration.CONTROL_BACKGROUND, //rollover
									CollectionConfiguration.CONTROL_BACKGROUND,
									CollectionConfiguration.CONTROL_BACKGROUND,
									CollectionConfiguration.WINDOW_BACKGROUND,
									CollectionConfiguration.HIGHLIGHT_COLOR,
									CollectionConfiguration.HIGHLIGHT_COLOR,
									CollectionConfiguration.HIGHLIGHT_COLOR);

		aButton.putClientProperty("Button.disabledText", CollectionConfiguration.RULE_COLOR);
		((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
		aButton.setEnabled(makeEnabled);
		aButton.setActionCommand(action);
		aButton.addActionListener(mvi);
		aButton.setFocusPainted(false);
		aButton.addMouseListener(this);
		return aButton;
	}

	protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action)
	{
		// Without an explicit listener, image buttons send their command to the image.
		return createImageButton(passive, rollover, pressed, action, (ActionListener)mvi);
	}

	protected JButton createImageButton(
							ImageIcon passive,
							ImageIcon rollover,
							ImageIcon pressed,
							String action,
							ActionListener al)
	{
		JButton aButton = new JButton(passive);
		aButton.setRolloverIcon(rollover);
		aButton.setPressedIcon(pressed);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		aButton.addMouseListener(this);
		// Zero margin, no border and no content fill leave only the icon visible, so the icon's
		// size sets the button's footprint.
		aButton.setMargin(new Insets(0,0,0,0));
		aButton.setBorderPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setBorder(null);
		return aButton;
	}

	/**
	  * Brings the window to the front and activates it and its image viewer.
	  */
	public void mousePressed(MouseEvent evt)
	{
		// Raises the window before the inherited press handling, then marks it active. The image's
		// viewer is activated only when the image has one.
		toFront();
		super.mousePressed(evt); //call InsightInternalWindow's implementation

		setActive(true);
		MviImageViewer mviiv = mvi.getMviImageViewer();
		if(mviiv != null)
		{
			mviiv.setActive(true);
		}
	}

	public void mouseReleased(MouseEvent evt)
	{
		super.mousePressed(evt);
	}

	public void mouseClicked(MouseEvent evt)
	{
		super.mousePressed(evt);
	}

	public void mouseEntered(MouseEvent evt)
	{
		super.mousePressed(evt);
	}

	public void mouseExited(MouseEvent evt)
	{
		super.mousePressed(evt);
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// Both the minimize and restore icons send this command, so the zero-size flag decides the
		// direction: a hidden window is restored and a shown one is minimized.
		if(command.equalsIgnoreCase(MINIMIZE_COMMAND))
		{
			if(sizedToInvisible)
			{
				restore();
			}
			else
			{
				minimize();
			}
		}
	}
}
