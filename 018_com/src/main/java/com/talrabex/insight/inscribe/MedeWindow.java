/*
 * Builds a framed internal window for the workspace desktop, with a title bar of caption and
 * control buttons, a footer holding a resize grip, a swappable content pane and a dimming overlay
 * for when it is inactive. The constructor wires each button to actionPerformed, which sends the
 * command to closeWindow, maximize, minimize, restore or help. Minimizing never calls the
 * inherited hide: setVisible(false) parks the frame off screen, and a small bar with the title and
 * a restore button is placed in the workspace status bar. The flags isMinimized, isMaximized and
 * sizedToInvisible, together with normalWindowBounds, are shared by these paths, and doLayout
 * recomputes every child's bounds from the current size.
 */
package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.client.mediaworkspace.LunaDesktopManager;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.DesktopManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class MedeWindow
    extends MediaWorkspacePaletteWindow
    implements MedeInternalFrame, ActionListener {

    // borders for the title and footer bar
    public final static Border BAR_BORDER = new MatteBorder(1,5,1,1,MedeMetalTheme.MEDE_WINDOW_BACKGROUND);

    // border for the window
    public final static Border WINDOW_BORDER = UIManager.getBorder("InternalFrame.border");

    // icons for the close, restore and maximize buttons
    public final static Icon PASSIVE_CLOSE_ICON = new MedeMetalTheme.InternalFrameCloseIcon(16,14);
    public final static Icon PASSIVE_MINIMIZE_ICON = new MedeMetalTheme.InternalFrameMinimizeIcon(16,14);
    public final static Icon PASSIVE_RESTORE_ICON = IconMaker.createImage("images/passive-window-restore.gif");
    public final static Icon ROLLOVER_RESTORE_ICON = IconMaker.createImage("images/rollover-window-restore.gif");
    public final static Icon PASSIVE_SIZE_CONTROL = IconMaker.createImage("images/passive-window-size-control.gif");
    public final static Icon ROLLOVER_SIZE_CONTROL = IconMaker.createImage("images/rollover-window-size-control.gif");
    public final static Icon PASSIVE_MAXIMIZE_ICON = new MedeMetalTheme.InternalFrameMaximizeIcon(16,14);
    public final static Icon PASSIVE_UNMAXIMIZE_ICON = new MedeMetalTheme.InternalFrameUnmaximizeIcon(16,14);

    public final static Icon PASSIVE_HELP_ICON = new MedeMetalTheme.InternalFrameHelpIcon(16,14);

    /**
     * Action commands set on the buttons in the constructor and matched in actionPerformed.
     */
    public final static String COMMAND_CLOSE = "command-close";
    public final static String COMMAND_MAXIMIZE = "command-maximize";
    public final static String COMMAND_MINIMIZE = "command-minimize";
    public final static String COMMAND_RESTORE = "command-restore";
    public final static String COMMAND_HELP = "command-help";

    // constants which describe the layout of the window
    public final static int TITLE_BAR_HEIGHT = 18;
    /**
     * getPreferredSize and doLayout use these values: the content pane sits V_SPACING below the
     * title bar and V_SPACING above the footer bar.
     */
    public final static int FOOTER_BAR_HEIGHT = 18;
    public final static int V_SPACING = 2;

    public final static Dimension DEFAULT_SIZE = new Dimension(640,480);
    /**
     * The constructor applies DEFAULT_SIZE and MINIMUM_SIZE to every new window, and
     * getPreferredSize never returns a width below MINIMUM_SIZE.width.
     */
    public final static Dimension MINIMUM_SIZE = new Dimension(400,200);

    // indicates whether the full frame should get dimmed or just the center component
    public static boolean FULL_WINDOW_DIM = true;

    protected MedeWorkspace workspace;

    ///////////////////////////////////////////////////////
    ////    debug output
    ///////////////////////////////////////////////////////

    public static void debugOut(String message) {
	debugOut(message, Debug.MEDIUM);
    }

    /**
     * Prefixes every message with the class name before passing it to Debug at the given level.
     */
    public static void debugOut(String message, int debugLevel) {
	Debug.debugOut("MedeWindow: " + message, debugLevel);
    }

    protected JPanel theContentPane;

    // the various bars
    protected JPanel titleBar;
    protected JPanel footerBar;

    protected JLabel titleLabel;

    // the close button
    protected JButton closeButton;
    protected JButton helpButton;

    // the minimize, restore and maximize buttons
    protected JButton minimizeButton;
    protected JButton restoreButton;
    protected JButton maximizeButton;
    protected MedeWindowCaptionListener maximizeCaptionListener;

    // manages the size of the window
    protected JLabel sizeControl;
    /**
     * Set to false in the constructor and not changed anywhere else in this class.
     */
    protected boolean resizing;

    // the bounds of the window when it is not maximized
    protected Rectangle normalWindowBounds;
    /**
     * True while setVisible(false) has parked the frame off screen; isVisible reports false for as
     * long as it is set.
     */
    protected boolean sizedToInvisible;

    // the status of the window
    protected boolean isActive;
    protected boolean isMaximized;
    protected boolean isMinimized;

    // the minimized window
    protected JPanel minimizedWindow;
    protected JLabel minimizedLabel;

    // this panel sits on top of the window when it is inactive so that
    // the entire window can be dimmed
    protected JPanel inactivePanel;

    // when the full window needs to be dimmed, the center component needs
    // to be dimmed by adding another component and reseting the z-order
    protected JPanel inactiveContentPane;

    // background panel for the window; it draws the border
    protected JPanel backPanel;

    // indicates the legal operations that can be performed on the window
    protected boolean isResizable;
    protected boolean isClosable;
    protected boolean isMaximizable;
    protected boolean isMinimizable;

    // false if we want to dim only the center component
    protected boolean fullWindowDim = FULL_WINDOW_DIM;


    // was close() called
    protected boolean isClosed = false;

    // was help enabled for this (if it's enabled we have to render
    // the help icon
    protected boolean isHelpEnabled = false;

    /**
     * The list of MedeWindowListeners
     */
    protected List windowListeners;

    /**
     * Every constructor delegates to the seven-argument one; unless given explicitly, the window
     * is resizable, closable, maximizable and minimizable, and help is off.
     */
    public MedeWindow(MedeWorkspace workspace) {
	this(workspace, "");
    }

   public MedeWindow(MedeWorkspace workspace, String title) {
       this(workspace,title,false);
   }

    public MedeWindow(MedeWorkspace workspace, String title, boolean isHelpEnabled) {
       this(workspace,title, true,true,true,true,isHelpEnabled);
    }

    public MedeWindow(MedeWorkspace workspace, String title, boolean isResizable, boolean isClosable, boolean isMaximizable, boolean isMinimizable) {
       this(workspace, title,isResizable,isClosable,isMaximizable,isMinimizable,false);
    }

    /**
     * Each field is reset before the arguments are stored, so the later assignment of
     * isHelpEnabled is the value that applies.
     */
    public MedeWindow(MedeWorkspace workspace, String title, boolean isResizable, boolean isClosable, boolean isMaximizable, boolean isMinimizable, boolean isHelpEnabled) {
	super(workspace.getDesktop());

	this.theContentPane = null;
	this.resizing = false;
	this.sizedToInvisible = false;
	this.isActive = false;
	this.isMaximized = false;
	this.isMinimized = false;
	this.fullWindowDim = FULL_WINDOW_DIM;
	this.isClosed = false;
	this.isHelpEnabled = false;
	this.windowListeners = new Vector(0);

	this.workspace = workspace;
	this.isResizable = isResizable;
	this.isClosable = isClosable;
	this.isMaximizable = isMaximizable;
	this.isMinimizable = isMinimizable;
	this.isHelpEnabled = isHelpEnabled;

	// the control grip is not used
	remove(controlGrip);

	// create the bounds listener
	MedeWindowBoundsManager boundsManager = new MedeWindowBoundsManager(this);
	// The same bounds manager also listens on sizeControl and inactiveContentPane, so drags on the
	// frame and on the grip both go through it.
	addMouseListener(boundsManager);
	addMouseMotionListener(boundsManager);

	// create the title bar
	titleLabel = new JLabel("");
	titleLabel.setFont(MedeMetalTheme.BUTTON_FONT);
	titleLabel.setForeground(MedeMetalTheme.TEXT_COLOR);

	minimizeButton = MedeComponentFactory.createImageButton(
		PASSIVE_MINIMIZE_ICON, null, null,COMMAND_MINIMIZE,null,this);
	minimizeButton.setRolloverEnabled(true);
	minimizeButton.addMouseListener(new MedeWindowCaptionListener(
	    this, workspace.getStatusBar(), MedeResources.MEDE_WINDOW_MINIMIZE_CAPTION));

	maximizeButton = MedeComponentFactory.createImageButton(
		PASSIVE_MAXIMIZE_ICON, null, null,COMMAND_MAXIMIZE,null,this);
	// Kept in a field so maximize() can switch its caption between the maximize and unmaximize
	// text.
	maximizeCaptionListener = new MedeWindowCaptionListener(
	    this, workspace.getStatusBar(), MedeResources.MEDE_WINDOW_MAXIMIZE_CAPTION);
	maximizeButton.setRolloverEnabled(true);
	maximizeButton.addMouseListener(maximizeCaptionListener);

	closeButton = MedeComponentFactory.createImageButton(
		PASSIVE_CLOSE_ICON, null, null, COMMAND_CLOSE, null, this);
	closeButton.setRolloverEnabled(true);
	closeButton.addMouseListener(new MedeWindowCaptionListener(
	    this, workspace.getStatusBar(), MedeResources.MEDE_WINDOW_CLOSE_CAPTION));

	helpButton = MedeComponentFactory.createImageButton(
		PASSIVE_HELP_ICON, null, null, COMMAND_HELP, null, this);
	helpButton.setRolloverEnabled(true);
	helpButton.addMouseListener(new MedeWindowCaptionListener(
	    this, workspace.getStatusBar(), MedeResources.MEDE_WINDOW_HELP_CAPTION));


	titleBar = new JPanel(null) {
	   public void doLayout() {
		   Insets insets = getInsets();

		   // The bar's inner height, used as the height of the close and maximize buttons.
		   int buttonWidth = getHeight() - (insets.top + insets.bottom);

		   // Buttons are laid out from right to left, close first; buttonX moves to the left edge
		   // of each button placed, so the next one lands beside it. With the bar border, a width
		   // of 300 and 16-pixel buttons, close sits at x 283, maximize at 267, minimize at 251
		   // and help at 235.
		   int buttonX = getWidth() - insets.right;

		   if (MedeWindow.this.isClosable) {
		        closeButton.setBounds(buttonX - closeButton.getWidth(),
					(getHeight() - closeButton.getHeight()) / 2,
					closeButton.getWidth(),
					buttonWidth);
		      buttonX = closeButton.getX();
		   } else {
		      // A disabled control stays in the bar but is moved far outside it, so it takes no
		      // space and cannot be clicked.
		      closeButton.setLocation(-1000,-1000);
		   }

		   if (MedeWindow.this.isMaximizable) {
		      maximizeButton.setBounds(buttonX - maximizeButton.getWidth(),
					(getHeight() - maximizeButton.getHeight()) / 2,
					maximizeButton.getWidth(),
					buttonWidth);
                      buttonX = maximizeButton.getX();
		   } else {
		      maximizeButton.setLocation(-1000,-1000);
		   }

		   if (MedeWindow.this.isMinimizable) {
		      minimizeButton.setLocation(buttonX - minimizeButton.getWidth(),
					     (getHeight() - minimizeButton.getHeight()) / 2);
		      buttonX = minimizeButton.getX();
		   } else {
		      minimizeButton.setLocation(-1000,-1000);
		   }

		   if (MedeWindow.this.isHelpEnabled) {
		      helpButton.setLocation(buttonX - helpButton.getWidth(),
					     (getHeight() - helpButton.getHeight()) / 2);
		      buttonX = helpButton.getX();
		   } else {
		      helpButton.setLocation(-1000,-1000);
		   }


		   titleLabel.setSize(titleLabel.getPreferredSize());
		   // The label gets whatever width remains between the left inset and the leftmost placed
		   // button, 230 pixels in the example above.
		   titleLabel.setBounds(insets.left, insets.top, buttonX - insets.left, buttonWidth);
	   }
       };
	titleBar.setOpaque(true);
	titleBar.setBackground(MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
	titleBar.setBorder(BAR_BORDER);

	titleBar.add(closeButton);
	titleBar.add(maximizeButton);
	titleBar.add(minimizeButton);
	titleBar.add(helpButton);
	titleBar.add(titleLabel);
	add(titleBar);

	// create the footer bar
	sizeControl = new JLabel(PASSIVE_SIZE_CONTROL);
	sizeControl.setVerticalAlignment(SwingConstants.BOTTOM);
	sizeControl.setHorizontalAlignment(SwingConstants.CENTER);
	sizeControl.addMouseListener(boundsManager);
	sizeControl.addMouseMotionListener(boundsManager);


	footerBar = new JPanel(null) {
	   public void doLayout() {
		   Insets insets = getInsets();

		   int buttonWidth = getHeight() - (insets.top + insets.bottom);

		   int buttonX = getWidth() - insets.right;

		   // The grip is right-aligned at its preferred width and fills the inner height of the
		   // footer; when resizing is off it is parked off-panel like the hidden title buttons.
		   if (MedeWindow.this.isResizable) {
		      sizeControl.setSize(sizeControl.getPreferredSize());
		      sizeControl.setBounds(buttonX - sizeControl.getWidth(),
					insets.top,
					sizeControl.getWidth(),
					buttonWidth);
		      buttonX = sizeControl.getX();

		   } else {
		      sizeControl.setLocation(-1000,-1000);
		   }


	   }
       };
	footerBar.setOpaque(true);
	footerBar.setBackground(MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
	footerBar.setBorder(BAR_BORDER);

	footerBar.add(sizeControl);
	// Index 0 puts the footer first in the child list.
	add(footerBar,0);

	// create the minimized window
	minimizedLabel = new JLabel("");
	minimizedLabel.setFont(MedeMetalTheme.BUTTON_FONT);
	minimizedLabel.setForeground(MedeMetalTheme.TEXT_COLOR);

	// The panel shown in the status bar while minimized; minimize() fills it with minimizedLabel
	// and restoreButton.
	minimizedWindow = new MedeWindowClosure3(this, null);


	minimizedWindow.setBackground(MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
	minimizedWindow.setBorder(new EmptyBorder(0,5,0,2));
	minimizedWindow.addMouseListener(new MedeWindowClosure4(this));

	// Unlike the title buttons, the restore button gets explicit rollover icons from the factory.
	restoreButton = MedeComponentFactory.createImageButton(
		PASSIVE_RESTORE_ICON, ROLLOVER_RESTORE_ICON,
		ROLLOVER_RESTORE_ICON, COMMAND_RESTORE, null, this);
	restoreButton.addMouseListener(new MedeWindowCaptionListener(
	    this, workspace.getStatusBar(), MedeResources.MEDE_WINDOW_RESTORE_CAPTION));

	JPanel contentPanel = new JPanel(null);
	contentPanel.setBackground(MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
	// Starts with an empty null-layout pane, so getContentPane returns a real panel rather than
	// the frame itself.
	setContentPane(contentPanel);

	// create the inactive window panel
	inactivePanel = new JPanel(null);
	inactivePanel.setBackground(MedeMetalTheme.MEDE_WINDOW_INACTIVE);

	inactiveContentPane = new JPanel(null);
	// Transparent, so it does not hide the content; because it carries the bounds manager
	// listener, mouse presses over the content area of an inactive window reach the bounds
	// manager.
	inactiveContentPane.setOpaque(false);
	inactiveContentPane.addMouseListener(boundsManager);

	backPanel = new JPanel(null);
	backPanel.setBackground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
	backPanel.setBorder(WINDOW_BORDER);
	// Added last, so it is the last child and paints beneath the bars and the content.
	add(backPanel);

	setBorder(WINDOW_BORDER);
	setTitle(title);
        setSize(DEFAULT_SIZE);
	setMinimumSize(MINIMUM_SIZE);
    }

    ///////////////////////////////////////////////////////
    ////   acc methods
    ///////////////////////////////////////////////////////

    public MedeWorkspace getWorkspace() {
	return this.workspace;
    }

    /**
     * The minimized bar and the title bar show the same text, which is why both labels are updated
     * together.
     */
    public void setTitle(String title) {
	this.titleLabel.setText(title);
	this.minimizedLabel.setText(title);
	doLayout();
    }

    public String getTitle() {
	return this.titleLabel.getText();
    }

    /**
     * Ignores the current pane and the frame itself; otherwise the old pane is removed as a child
     * before the new one is added, so at most one content pane is attached.
     */
    public void setContentPane(JPanel contentPanel) {
        if (this.theContentPane == contentPanel || contentPanel == this) {
            return;
        }

	if (this.theContentPane != null)
	    remove(this.theContentPane);
	add(contentPanel);
	this.theContentPane = contentPanel;
    }


    /**
     * Toggles between maximized and normal. A minimized window is restored first. Maximizing
     * stores the current bounds in normalWindowBounds before filling the desktop, and unmaximizing
     * puts those bounds back.
     */
    public void maximize() {

	// Clears rollover on the buttons and sends a synthetic exit to the grip, so nothing is left
	// highlighted once the window is resized under the mouse.
	unrolloverButtons(); // can't leave these alone

	// restore from minimized
	if (isMinimized())
	    restore();

	// restore from maximized
	if (isMaximized) {
	    this.maximizeCaptionListener.setCaption(MedeResources.MEDE_WINDOW_MAXIMIZE_CAPTION);
	    setBounds(this.normalWindowBounds);
	    // setBounds may already have cleared the flag when the bounds shrank; setMaximized ignores
	    // a value that is already in effect, so the icon is swapped only once.
	    setMaximized(false);
	}
	// maximize
	else {
	    this.maximizeCaptionListener.setCaption(MedeResources.MEDE_WINDOW_UNMAXIMIZE_CAPTION);
	    this.normalWindowBounds = getBounds();
	    maximizeWindowBounds();
	    setMaximized(true);
	}
	doLayout();
	toFront();
    }



    /**
     * Called by maximize() to resize the window to maximize it
     */
    public void maximizeWindowBounds() {
	// Covers the whole desktop starting at its origin; setMaximized(true) is then called by the
	// caller.
	setBounds(0,0,this.workspace.getDesktop().getWidth(), this.workspace.getDesktop().getHeight());
    }

    /**
     * Only a real change of state touches the flag and the maximize button icon.
     */
    protected void setMaximized(boolean isMaximized) {

	if (isMaximized && !isMaximized()) {
	    this.isMaximized = true;
	    setMaximizeIcons(true);
	} else if (!isMaximized && isMaximized()) {
	    this.isMaximized = false;
	    setMaximizeIcons(false);
	}
    }

    protected void setMaximizeIcons(boolean isMaximized) {
	if (isMaximized) {
	    maximizeButton.setIcon(PASSIVE_UNMAXIMIZE_ICON);
	} else {
	    maximizeButton.setIcon(PASSIVE_MAXIMIZE_ICON);
	}
    }

    /**
     * Ignored while already minimized. setVisible(false) runs while isMinimized is still false, so
     * the current bounds are saved into normalWindowBounds before the frame is parked.
     */
    public void minimize() {

	if (!isMinimized) {
	    setVisible(false);
	    unrolloverButtons();

	    this.minimizedWindow.removeAll();
	    this.minimizedWindow.add(this.minimizedLabel);
	    this.minimizedWindow.add(this.restoreButton);

	    // The minimized bar keeps its preferred width and a fixed height of 18, the same as the
	    // title bar.
	    this.minimizedWindow.setSize(this.minimizedWindow.getPreferredSize().width, 18);

	    this.workspace.getStatusBar().addControlPanel(this.minimizedWindow);

	    this.isMinimized = true;
	    this.minimizedWindow.doLayout();
	    // toBack also tells the workspace to update its active window.
	    toBack();
	}
    }

    /**
     * isMinimized is cleared before toFront, because toFront calls restore again when it sees a
     * minimized window; with the flag still set the two would call each other.
     */
    public void restore() {

	if (this.isMinimized) {
	    this.workspace.getStatusBar().removeControlPanel(this.minimizedWindow);
	    // setVisible(true) puts back the saved bounds, or the full desktop if the window was
	    // maximized when it was minimized.
	    setVisible(true);
	    doLayout();
	    this.isMinimized = false;
	    unrolloverButtons();
	    toFront();
	}
    }

    protected void unrolloverButtons() {
	minimizeButton.getModel().setRollover(false);
	restoreButton.getModel().setRollover(false);
	maximizeButton.getModel().setRollover(false);
	sizeControl.dispatchEvent(new MouseEvent(sizeControl, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0,0,0,false));
    }

    public void addWindowListener(MedeWindowListener listener) {
	this.windowListeners.add(listener);
    }

    /**
     * Asks each listener in order and stops at the first that returns false, so later listeners
     * are not asked; with no listeners the close goes ahead.
     */
    protected boolean notifyWindowClosing() {

	for (int i = 0; this.windowListeners != null && i < this.windowListeners.size(); ++i)
	    if (!((MedeWindowListener)this.windowListeners.get(i)).windowClosing(this))
		return false;

	return true;
    }


    /**
     * Returns true only if no listener vetoed the close. isClosed is set before the inherited
     * setClosed call, and any exception from that call is dropped, so the workspace is still
     * notified and true is returned.
     */
    public boolean closeWindow() {

	toFront();

	this.workspace.getStatusBar().refreshRealStatus();

  	// notify the listener
	if (notifyWindowClosing()) {

	    try {
            	this.isClosed = true;
            	super.setClosed(true);
	    }
	    catch (Exception ex) {
	    }

	    // notify the workspace
	    this.workspace.windowActivated();
	    return true;
	}

	return false;
    }


    public void help() {
	this.workspace.getHelpManager().getHelp();
    }

    /**
     * Indicates whether the full window gets dimmed when the window is inactive
     */
    public boolean isFullWindowDim() {
	return this.fullWindowDim;
    }

    /**
     * Indicates whether the full window gets dimmed when the window is inactive
     */
    public void setFullWindowDim(boolean fullWindowDim) {

	if (this.fullWindowDim != fullWindowDim) {
	    this.fullWindowDim = fullWindowDim;

	    if (!isActive())
		setActive(isActive(),true);
	}
    }

    ///////////////////////////////////////////////////////
    ////   active and mode handling
    ///////////////////////////////////////////////////////

    public boolean isActive() {
	return this.isActive;
    }

    /**
     * Position 0 in the desktop's layer is the front-most frame, so only that window becomes
     * active.
     */
    public void determineActiveStatus() {
	setActive(this.workspace.getDesktop().getPosition(this) == 0);
    }

    public void setActive(boolean spotlight) {
	setActive(spotlight,false);
    }

    /**
     * forceChange lets setFullWindowDim rebuild the overlay even though the active state does not
     * change.
     */
    protected void setActive(boolean isActive, boolean forceChange) {

        // don't do anything if there isn't a change
	if (!forceChange && this.isActive == isActive) {
	    return;
	}

	this.isActive = isActive;

        if (isActive) {
	    // Activating only removes the two overlay panels; the bars and the content stay where they
	    // are.
	    remove(this.inactivePanel);
	    remove(this.inactiveContentPane);
	    requestFocus();
        } else {

	    // add the inactive panel
	    this.inactivePanel.setLocation(0,0);
	    this.inactivePanel.setSize(getSize());

	    // sync the bounds of the active content pane
	    this.inactiveContentPane.setBounds(getContentPane().getBounds());

	    // In Swing, children with lower indices paint on top, so index 0 puts the transparent
	    // panel above every other child.
	    add(this.inactiveContentPane,0);

	    // With full dimming, the dim panel also goes to index 0, in front of the whole window.
	    if (this.fullWindowDim)
		add(this.inactivePanel,0);
	    else {
		// add the content pane if it's not ourself
		if (getContentPane() != this)
		    add(getContentPane());

		add(this.inactivePanel);
		add(this.titleBar);
		add(this.footerBar);
		add(this.backPanel);
	    }

	    doLayout();
        }
	repaint();
    }

    /**
     * Uses getPreferredSize, so the packed size is the content pane's preferred size plus both
     * bars and spacing.
     */
    public void pack() {
	setSize(getPreferredSize());
	doLayout();
    }

    public JButton getCloseButton() {
	return closeButton;
    }

    public JButton getHelpButton() {
	return helpButton;
    }

    public JButton getMaximizeButton() {
	return maximizeButton;
    }

    public JComponent getSizeControl() {
	  return sizeControl;
    }

    public JButton getMinimizeButton() {
	return minimizeButton;
    }

    public JButton getRestoreButton() {
	return restoreButton;
    }

    public JComponent getTitleBar() {
	return titleBar;
    }

    public JComponent getFooterBar() {
	return footerBar;
    }

    /**
     * Any bounds smaller than the desktop in either dimension end the maximized state; on a
     * 1024x768 desktop, a height of 700 clears it and swaps the button icon back.
     */
    public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x,y,width,height);

      // were we maximized
      if (isMaximized() && (width < this.workspace.getDesktop().getWidth() ||
			    height < this.workspace.getDesktop().getHeight())) {
	  setMaximized(false);
      }
    }

    /**
     * Width is never under the minimum, and height adds both bars and both gaps; a content
     * preference of 300x250 gives 400x290.
     */
    public Dimension getPreferredSize() {
	Dimension r = getContentPane().getPreferredSize();

	// setup the minimum width
	int width = Math.max(MINIMUM_SIZE.width, r.width);

	// setup the height
	int height = TITLE_BAR_HEIGHT + V_SPACING + r.height + V_SPACING + FOOTER_BAR_HEIGHT; // bar depth + bar depth

	return new Dimension(width,height);
    }

    /**
     * The bars span the inner width at fixed heights, pinned to the top and bottom insets, and the
     * content fills the gap between them; with zero insets, a 640x480 window puts the content at y
     * 20 with height 440. The overlay panels are resized here as well, so a dimmed window stays
     * fully covered after resizing.
     */
    public void doLayout() {
       Insets insets = getInsets();
       int x = insets.left;
       int y = insets.top;
       int width = getWidth() - insets.left - insets.right;
       int height = getHeight() - insets.top - insets.bottom;

       titleBar.setBounds(x,y,width,TITLE_BAR_HEIGHT);
       footerBar.setBounds(x,getHeight() - insets.bottom - FOOTER_BAR_HEIGHT,width,FOOTER_BAR_HEIGHT);

       titleBar.doLayout();
       footerBar.doLayout();

       // layout the content pane (if it's not us)
       if (getContentPane() != this) {

	   // set the y
	   getContentPane().setLocation(x, titleBar.getY() + titleBar.getHeight() + V_SPACING);

	   // set the size
	   getContentPane().setSize( width, footerBar.getY() - V_SPACING - getContentPane().getY());

	   getContentPane().doLayout();
       }

       // backPanel and inactivePanel cover the whole frame, insets included.
       backPanel.setBounds(0,0,getWidth(),getHeight());
       inactivePanel.setBounds(0, 0, getWidth(), getHeight());
       inactiveContentPane.setBounds(getContentPane().getBounds());
    }

    /**
     * Acts only when the requested state differs from the current one, since sizedToInvisible
     * equals isVisible exactly when the two disagree.
     */
    public void setVisible(boolean isVisible) {

	if (this.sizedToInvisible == isVisible) {
	    this.sizedToInvisible = !isVisible;


	    if (isVisible) {

		Insets insets = getDesktopPane().getInsets();

		Rectangle desktopBounds = new Rectangle(insets.left, insets.top, getDesktopPane().getWidth() - insets.left - insets.right,
			getDesktopPane().getHeight() - insets.top - insets.bottom);

		// Bounds that are not inside the desktop are shrunk to fit and moved to its lower-right
		// corner. On an 800x600 desktop with no insets, bounds of 700,100,300,200 become
		// 500,400,300,200.
		if (!desktopBounds.contains(this.normalWindowBounds)) {

		    // make sure the window is sized properly
		    if (this.normalWindowBounds.width > desktopBounds.width)
			this.normalWindowBounds.width = desktopBounds.width;

		    if (this.normalWindowBounds.height > desktopBounds.height)
			this.normalWindowBounds.height = desktopBounds.height;

		    this.normalWindowBounds.x = (desktopBounds.width - this.normalWindowBounds.width);
		    this.normalWindowBounds.y = (desktopBounds.height - this.normalWindowBounds.height);

		    // Keeps the window from starting above or to the left of the desktop's inset area when
		    // it is as large as the desktop.
		    if (this.normalWindowBounds.x < desktopBounds.x)
			this.normalWindowBounds.x = desktopBounds.x;

		    if (this.normalWindowBounds.y < desktopBounds.y)
			this.normalWindowBounds.y = desktopBounds.y;
		}
		if (isMaximized())
		    maximizeWindowBounds();
		else
		    setBounds(this.normalWindowBounds);
		doLayout();
	    } else {
		// Hiding does not call super.setVisible. It saves the current bounds unless maximized and
		// moves the frame to a zero-size rectangle off screen. The frame therefore stays in the desktop's
		// component list, and isVisible reports false only because of sizedToInvisible.
		if (!isMaximized())
		    this.normalWindowBounds = getBounds();
		super.setBounds(-100,-100,0,0);
	    }
	}


    }

    public boolean isVisible() {
	// we are visible if we are really visible and not just sized to invisible
	return super.isVisible() && !this.sizedToInvisible;
    }

    /**
     * Returns the frame itself when no pane is set; doLayout and setActive check for that and skip
     * the content handling.
     */
    public Container getContentPane() {

	if (this.theContentPane == null)
	    return this;

	return this.theContentPane;
    }

    ///////////////////////////////////////////////////////
    ////    event handling
    ///////////////////////////////////////////////////////

    public void mouseClicked(MouseEvent event) {}
    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}
    public void mousePressed(MouseEvent event) {}
    public void mouseReleased(MouseEvent event) {}
    public void mouseMoved(MouseEvent event) {}
    public void mouseDragged(MouseEvent event) {}

    /**
     * Only commands from this window's own buttons are handled; any other command is logged and
     * ignored.
     */
    public void actionPerformed(ActionEvent event) {
	String command = event.getActionCommand();

	debugOut("Received command: " + command);

	// close
	if (command.equals(COMMAND_CLOSE)) {
	    closeWindow();
	} else if (command.equals(COMMAND_MAXIMIZE)) {
	    maximize();
	} else if (command.equals(COMMAND_MINIMIZE)) {
	    minimize();
	} else if (command.equals(COMMAND_RESTORE)) {
	    restore();
	} else if (command.equals(COMMAND_HELP)) {
	    help();
	}
    }

    ///////////////////////////////////////////////////////
    ////    custom overrides
    ///////////////////////////////////////////////////////

    public void toFront() {
	if (isMinimized())
	    restore();
	else {
	    super.toFront();
	    this.workspace.windowActivated(); // let the workspace know this is now the active window
	}

	if (this.parentPane != null) {
	    DesktopManager dm = this.parentPane.getDesktopManager();

	    if (dm instanceof LunaDesktopManager) {
		((LunaDesktopManager)dm).checkEclipsed();
	    }
	}
    }

    /**
     * The workspace is told after the window moves back, so it can work out which window is now
     * active.
     */
    public void toBack() {
        super.toBack();
	this.workspace.windowActivated(); // let the workspace know this is now the active window

    }

    ///////////////////////////////////////////////////////
    ////    accesor methods
    ///////////////////////////////////////////////////////

    public boolean isMaximizable() {
	return this.isMaximizable;
    }

    public boolean isMinimizable() {
	return this.isMinimizable;
    }

    public boolean isResizable() {
	return this.isResizable;
    }

    public boolean isMaximized() {
	return this.isMaximized;
    }

    public boolean isMinimized() {
	return this.isMinimized;
    }

    public JComponent getComponent() {
        return this;
    }

    public boolean isClosed() {
        return this.isClosed;
    }


}
