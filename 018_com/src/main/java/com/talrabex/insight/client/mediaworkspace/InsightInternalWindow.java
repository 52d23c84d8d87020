/*
 * A Swing panel with no layout manager imitates an internal frame on the MediaWorkspace desktop: a
 * title bar with close, maximize, minimize and help buttons, a footer bar with a size grip, and a
 * content pane between them. Button commands pass through one ActionListener to closeWindow,
 * maximize, minimize, restore and help. Minimizing shrinks the window to zero size off screen and
 * puts a small label-and-restore-button panel into the workspace status bar, and restore reverses
 * it. The flags isMaximized, isMinimized and sizedToInvisible, plus the saved normalWindowBounds,
 * are shared by these paths. The class calls doLayout itself after changing bounds or children.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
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
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * An internal JFrame style window for the MediaWorkspace.
 */

public class InsightInternalWindow
extends JPanel
implements InsightInternalFrame
{
    /**
     * Read from the look-and-feel defaults; UIManager returns null for a key it does not define.
     */
    public static final Color WINDOW_BACKGROUND = UIManager.getColor("InsightInternalWindow.background");
    public static final Color WINDOW_INACTIVE = UIManager.getColor("InsightInternalWindow.inactive");
    public static final Color WORKSPACE_BACKGROUND = UIManager.getColor("Desktop.background");
    /**
     * Shared by the title and footer bars: a 5-pixel left edge and 1-pixel top, right and bottom
     * edges in the window background colour.
     */
    public static final Border BAR_BORDER = new MatteBorder(1, 5, 1, 1, WINDOW_BACKGROUND);
    /**
     * Applied to the window and, through the setBorder override, also to backPanel.
     */
    public static final Border WINDOW_BORDER = UIManager.getBorder("InternalFrame.border");

    public static final Icon PASSIVE_CLOSE_ICON = UIManager.getIcon("InsightInternalWindow.closeIcon");
    public static final Icon PASSIVE_MINIMIZE_ICON = UIManager.getIcon("InsightInternalWindow.minimizeIcon");
    /**
     * These two pairs are loaded from image paths rather than look-and-feel keys; only the restore
     * pair gets a rollover icon when its button is built.
     */
    public static final Icon PASSIVE_RESTORE_ICON = CoreUtilities.getIcon("images/passive-window-restore.gif");
    public static final Icon ROLLOVER_RESTORE_ICON = CoreUtilities.getIcon("images/rollover-window-restore.gif");
    public static final Icon PASSIVE_SIZE_CONTROL = CoreUtilities.getIcon("images/passive-window-size-control.gif");
    public static final Icon ROLLOVER_SIZE_CONTROL = CoreUtilities.getIcon("images/rollover-window-size-control.gif");
    public static final Icon PASSIVE_MAXIMIZE_ICON = UIManager.getIcon("InsightInternalWindow.maximizeIcon");
    public static final Icon PASSIVE_UNMAXIMIZE_ICON = UIManager.getIcon("InsightInternalWindow.unmaximizeIcon");
    public static final Icon PASSIVE_HELP_ICON = UIManager.getIcon("InsightInternalWindow.helpIcon");

    /**
     * Set as each button's action command and compared with equals in the constructor's command
     * listener.
     */
    public static final String COMMAND_CLOSE = "command-close";
    public static final String COMMAND_MAXIMIZE = "command-maximize";
    public static final String COMMAND_MINIMIZE = "command-minimize";
    public static final String COMMAND_RESTORE = "command-restore";
    public static final String COMMAND_HELP = "command-help";

    /**
     * Pixel sizes: the title bar is at least 18 high, the footer exactly 18, and V_SPACING
     * separates each bar from the content pane.
     */
    public static final int TITLE_BAR_HEIGHT = 18;
    public static final int FOOTER_BAR_HEIGHT = 18;
    public static final int V_SPACING = 2;

    /**
     * DEFAULT_SIZE is applied at construction; MINIMUM_SIZE is both the component minimum and the
     * lower width bound in getPreferredSize.
     */
    public static final Dimension DEFAULT_SIZE = new Dimension(640, 480);
    public static final Dimension MINIMUM_SIZE = new Dimension(400, 200);

    /**
     * Mutable default copied into fullWindowDim at construction, so changing it affects only
     * windows built afterwards.
     */
    public static boolean FULL_WINDOW_DIM = true;

    /**
     * May be null; each use in this class checks for null before calling the workspace.
     */
    protected MediaWorkspace workspace;

    /**
     * Prints out a debug message to the console.
     * @param message The message.
     */
    public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }

    /**
     * Prints out a debug message to the console.
     * @param message The message.
     * @param level The debug level threshold.
     */
    public static void debugOut(String message, int level) {
        // Every message gets the class-name prefix before being handed to Debug at the given
        // level.
        Debug.debugOut("InsightInternalWindow: " + message, level);
    }

    /**
     * Holds null only until the constructor installs a pane; getContentPane returns the window
     * itself while it is null.
     */
    protected JPanel theContentPane = null;
    protected JPanel titleBar;
    protected JPanel footerBar;
    protected JLabel titleLabel;
    protected JButton closeButton;
    protected JButton helpButton;
    protected JButton minimizeButton;
    protected JButton restoreButton;
    protected JButton maximizeButton;
    protected CaptionListener maximizeCaptionListener;
    protected JLabel sizeControl;

    protected boolean resizing = false;
    /**
     * Bounds to return to when unmaximizing or when showing a hidden window; recorded by maximize
     * and by setVisible(false).
     */
    protected Rectangle normalWindowBounds;
    /**
     * True while the window is hidden by the off-screen, zero-size trick of setVisible(false).
     */
    protected boolean sizedToInvisible = false;

    protected boolean isActive = false;
    protected boolean isMaximized = false;
    protected boolean isMinimized = false;

    /**
     * Built again on every minimize and added to the workspace status bar for as long as the
     * window is minimized.
     */
    protected JPanel minimizedWindow;
    protected JLabel minimizedLabel;

    /**
     * Overlays used only while inactive: inactivePanel is sized to the whole window, and
     * inactiveContentPane is a transparent panel over the content pane that hands mouse presses to
     * the move/resize manager.
     */
    protected JPanel inactivePanel;
    protected JPanel inactiveContentPane;

    protected JPanel backPanel;  // The panel that fills in the space in the layered pane

    /**
     * Capability flags fixed at construction; the title bar layout parks any button whose flag is
     * false at -1000,-1000 instead of removing it.
     */
    protected boolean isResizable;
    protected boolean isClosable;
    protected boolean isMaximizable;
    protected boolean isMinimizable;
    /**
     * When true the inactive overlay sits above every child; when false it is put behind the
     * content pane and both bars.
     */
    protected boolean fullWindowDim = FULL_WINDOW_DIM;
    protected boolean isClosed = false;
    protected boolean isHelpEnabled = false;

    /**
     * Consulted in insertion order by notifyWindowClosing; the same listener may be added more
     * than once.
     */
    protected List windowListeners = new Vector(0);
    protected boolean isFastDragModeEnabled = true;

    /**
     * Convenience constructors fill in an empty title, help off, and all four capabilities on.
     */
    public InsightInternalWindow(MediaWorkspace workspace) {
        this(workspace, "");
    }

    public InsightInternalWindow(MediaWorkspace workspace, String title) {
        this(workspace, title, false);
    }

    public InsightInternalWindow(MediaWorkspace workspace, String title,
                                 boolean isHelpEnabled) {
        this(workspace, title, true, true, true, true, isHelpEnabled);
    }

    public InsightInternalWindow(MediaWorkspace workspace, String title,
                                 boolean isResizable, boolean isClosable,
                                 boolean isMaximizable, boolean isMinimizable) {
        this(workspace, title, isResizable, isClosable, isMaximizable, isMinimizable, false);
    }

    public InsightInternalWindow(MediaWorkspace workspace, String title,
                                 boolean isResizable, boolean isClosable,
                                 boolean isMaximizable, boolean isMinimizable,
                                 boolean isHelpEnabled) {
        // JPanel(LayoutManager) with null gives no layout manager, so every child position comes
        // from doLayout.
        super(null); // Absolute layout, MUST be done manually!!!
        this.workspace = workspace;
        this.isResizable = isResizable;
        this.isClosable = isClosable;
        this.isMaximizable = isMaximizable;
        this.isMinimizable = isMinimizable;
        this.isHelpEnabled = isHelpEnabled;

        // To resize and move the window
        WindowBoundsManager moveResizeManager = new WindowBoundsManager(this);
        // The same manager listens on the window, the size grip and the inactive content overlay,
        // so mouse gestures on any of them act on this window.
        addMouseListener(moveResizeManager);
        addMouseMotionListener(moveResizeManager);

        // Handles all of the component commands
        ActionListener commandListener = new ActionListener() { public void actionPerformed(ActionEvent e) {
            // A command matching none of the five constants is ignored.
            String command = e.getActionCommand();
            debugOut("Received command: " + command);
            if (command.equals(COMMAND_CLOSE)) closeWindow();
            else if (command.equals(COMMAND_MAXIMIZE)) maximize();
            else if (command.equals(COMMAND_MINIMIZE)) minimize();
            else if (command.equals(COMMAND_RESTORE)) restore();
            else if (command.equals(COMMAND_HELP)) help();
        }};

        // Create all of the components for the title bar -----------
        titleLabel = new LocaleAwareJLabel();
        // Created as a LocaleAwareJLabel because setTitle casts both labels to that type.
        titleLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        // Create the buttons
        minimizeButton = SimpleComponent.createImageButton(PASSIVE_MINIMIZE_ICON, null, null,
                                      COMMAND_MINIMIZE, null, commandListener);
        // Rollover is enabled so unrolloverButtons has a rollover state to clear.
        minimizeButton.setRolloverEnabled(true);
        maximizeButton = SimpleComponent.createImageButton(PASSIVE_MAXIMIZE_ICON, null, null,
                                      COMMAND_MAXIMIZE, null, commandListener);
        maximizeButton.setRolloverEnabled(true);
        closeButton = SimpleComponent.createImageButton(PASSIVE_CLOSE_ICON, null, null,
                                                                 COMMAND_CLOSE, null, commandListener);
        closeButton.setRolloverEnabled(true);
        helpButton = SimpleComponent.createImageButton(PASSIVE_HELP_ICON, null, null,
                                      COMMAND_HELP, null, commandListener);
        helpButton.setRolloverEnabled(true);

        // Create the title bar
        titleBar = new JPanel(null) {
            // Lays out right to left from the inner right edge, each enabled button placed left of
            // the previous one at its current width. Example: width 300, right inset 1, 16-pixel
            // buttons gives close at x 283 and maximize at 267; the label then fills from the left
            // inset up to the last button's x. Close and maximize get the full inner height, while
            // minimize and help are only moved.
            public void doLayout() {
                int nextX;
                nextX = getWidth();
                Insets titleBarInsets = getInsets();
                int buttonHeight = getHeight() - titleBarInsets.top - titleBarInsets.bottom;
                nextX -= titleBarInsets.right;
                if (isClosable) {
                    closeButton.setBounds(nextX - closeButton.getWidth(),
                                          (getHeight() - closeButton.getHeight()) / 2,
                                          closeButton.getWidth(), buttonHeight);
                    nextX = closeButton.getX();
                }
                else closeButton.setLocation(-1000, -1000);
                if (isMaximizable) {
                    maximizeButton.setBounds(nextX - maximizeButton.getWidth(),
                                          (getHeight() - maximizeButton.getHeight()) / 2,
                                          maximizeButton.getWidth(), buttonHeight);
                    nextX = maximizeButton.getX();
                }
                else maximizeButton.setLocation(-1000, -1000);
                if (isMinimizable) {
                    minimizeButton.setLocation(nextX - minimizeButton.getWidth(),
                                               (getHeight() - minimizeButton.getHeight()) / 2);
                    nextX = minimizeButton.getX();
                }
                else minimizeButton.setLocation(-1000, -1000);
                if (isHelpEnabled) {
                    helpButton.setLocation(nextX - helpButton.getWidth(),
                                               (getHeight() - helpButton.getHeight()) / 2);
                    nextX = helpButton.getX();
                }
                else helpButton.setLocation(-1000, -1000);
                titleLabel.setSize(titleLabel.getPreferredSize());
                titleLabel.setBounds(titleBarInsets.left, titleBarInsets.top,
                                     nextX - titleBarInsets.left,
                                     buttonHeight);
            }
        };
        // Opaque with the window colour so the bar paints its own background under the label and
        // buttons.
        titleBar.setOpaque(true);
        titleBar.setBackground(WINDOW_BACKGROUND);
        titleBar.setBorder(BAR_BORDER);
        titleBar.add(closeButton);
        titleBar.add(maximizeButton);
        titleBar.add(minimizeButton);
        titleBar.add(helpButton);
        titleBar.add(titleLabel);
        add(titleBar);

        // The footer bar components
        sizeControl = new JLabel(PASSIVE_SIZE_CONTROL);
        // The grip image is anchored to the bottom centre of the label.
        sizeControl.setVerticalAlignment(SwingConstants.BOTTOM);
        sizeControl.setHorizontalAlignment(SwingConstants.CENTER);
        sizeControl.addMouseListener(moveResizeManager);
        sizeControl.addMouseMotionListener(moveResizeManager);

        // The footerbar
        footerBar = new InsightInternalWindowClosure3(this, null);
        footerBar.setOpaque(true);
        footerBar.setBackground(WINDOW_BACKGROUND);
        footerBar.setBorder(BAR_BORDER);
        footerBar.add(sizeControl);
        // Inserted at index 0, so the footer is the first child; in a Swing container lower
        // indexes paint on top.
        add(footerBar, 0);

        // Create the minimize components -------------
        minimizedLabel = new LocaleAwareJLabel();
        minimizedLabel.setFont(CollectionConfiguration.BUTTON_FONT);
        minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

        minimizedWindow = new InsightInternalWindowClosure4(this, null);
        minimizedWindow.setBackground(WINDOW_BACKGROUND);
        // 5 pixels of padding on the left and 2 on the right of the minimized panel.
        minimizedWindow.setBorder(new EmptyBorder(0, 5, 0, 2));
        minimizedWindow.addMouseListener(new InsightInternalWindowClosure5(this));

        // Never added to the title bar; minimize places it in the minimized panel beside the
        // label.
        restoreButton = SimpleComponent.createImageButton(PASSIVE_RESTORE_ICON, ROLLOVER_RESTORE_ICON, ROLLOVER_RESTORE_ICON,
                                          COMMAND_RESTORE, null, commandListener);

        // Set up our content pane
        JPanel contentPane = new JPanel(null);
        // setContentPane appends this pane as a child; its bounds are set by doLayout.
        contentPane.setBackground(WINDOW_BACKGROUND);
        setContentPane(contentPane);

        // Not a child yet; setActive(false) adds it.
        inactivePanel = new JPanel(null);
        inactivePanel.setBackground(WINDOW_INACTIVE);

        inactiveContentPane = new JPanel(null);
        inactiveContentPane.setOpaque(false);
        // Only a mouse listener is attached here, not a motion listener.
        inactiveContentPane.addMouseListener(moveResizeManager);

        // Appended last, so it paints beneath the other children and fills the window with the
        // desktop colour and the window border.
        backPanel = new JPanel(null);
        backPanel.setBackground(WORKSPACE_BACKGROUND);
        add(backPanel);

        // The override also copies the border to backPanel, which exists by now.
        setBorder(WINDOW_BORDER);

        // setTitle ends in doLayout, which touches the bars and every panel, so it must come after
        // all of them are created.
        setTitle(title);
        setSize(DEFAULT_SIZE);
        setMinimumSize(MINIMUM_SIZE);
    }

    /**
     *  Returns the MediaWorkspace that the window resides in.
     */
    public MediaWorkspace getWorkspace() {
        return workspace;
    }

    public void setTitle(String title) {
        // A plain string is wrapped in a ValueString so both labels receive it through the same
        // array form.
        setTitle(new ResourceBundleString[] {new ValueString(title)});
    }

    /**
     * The title label and the minimized label always get the same text; the layout then resizes
     * the label to its new width.
     */
    public void setTitle(ResourceBundleString[] title) {
        ((LocaleAwareJLabel)titleLabel).setText(title);
        ((LocaleAwareJLabel)minimizedLabel).setText(title);
        doLayout();
    }

    /**
     * Changes only the title label; the minimized label keeps its colour.
     */
    public void setTitleForeground(Color color) {
        titleLabel.setForeground(color);
        titleLabel.repaint();
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    /**
     * Does nothing for the current pane or for the window itself; otherwise the old pane is
     * removed and the new one appended, with bounds set only on the next doLayout.
     */
    public void setContentPane(JPanel contentPane) {
        if (theContentPane != contentPane && contentPane != this) {
            if (theContentPane != null) remove(theContentPane);
            add(contentPane);
            theContentPane = contentPane;
        }
    }

    /**
     * Toggles: a minimized window is restored first, then a maximized one returns to
     * normalWindowBounds, or a normal one saves its bounds and fills the desktop. Example: a
     * 640x480 window at 50,50 on a 1024x768 desktop saves (50,50,640,480) and takes
     * (0,0,1024,768). Rollovers are cleared first because the buttons move under the pointer.
     */
    public void maximize() {

        unrolloverButtons();

        if (isMinimized()) restore();
        if (isMaximized) {
            setBounds(normalWindowBounds);
            setMaximized(false);
        }
        else {
            // Saved before maximizeWindowBounds changes the bounds, so unmaximizing returns
            // exactly here.
            normalWindowBounds = getBounds();
            maximizeWindowBounds();
            setMaximized(true);
        }
        // setBounds does not position children, so the bars and content pane are laid out again
        // explicitly.
        doLayout();
        toFront();
    }

    public void maximizeWindowBounds() {
        if (workspace != null) {
            // This is supposed to wrap it around the edges of the pane,
            // which is why we use 0, 0 as the coordinates
            setBounds(0, 0, workspace.getDesktop().getWidth(), workspace.getDesktop().getHeight());
        }
    }

    /**
     * Only a real change of state updates the flag and swaps the maximize button's icon.
     */
    protected void setMaximized(boolean isMaximized) {
        if (isMaximized && !isMaximized()) {
            this.isMaximized = true;
            setMaximizeIcons(true);
        }
        else if (!isMaximized && isMaximized()) {
            this.isMaximized = false;
            setMaximizeIcons(false);
        }
    }

    protected void setMaximizeIcons(boolean isMaximized) {
        if (isMaximized) {
            maximizeButton.setIcon(PASSIVE_UNMAXIMIZE_ICON);
        }
        else {
            maximizeButton.setIcon(PASSIVE_MAXIMIZE_ICON);
        }
    }

    /**
     * A second call while minimized does nothing. setVisible(false) runs while isMinimized is
     * still false and records the normal bounds; the minimized panel is refilled with the label
     * and restore button, sized to its preferred width and the title bar height, then handed to
     * the status bar.
     */
    public void minimize() {
        if (!isMinimized) {
            setVisible(false);
            unrolloverButtons();

            minimizedWindow.removeAll();
            minimizedWindow.add(minimizedLabel);
            minimizedWindow.add(restoreButton);
            minimizedWindow.setSize(minimizedWindow.getPreferredSize().width,
                                    TITLE_BAR_HEIGHT);
            if (workspace != null) {
                workspace.getStatusBar().addControlPanel(minimizedWindow);
            }
            isMinimized = true;
            minimizedWindow.doLayout();
            // toBack moves the window behind its siblings and lets the workspace re-evaluate the
            // active window.
            toBack();
        }
    }

    /**
     * Does nothing unless minimized. isMinimized is cleared before toFront because toFront calls
     * restore while the flag is set, so the other order would recurse without end.
     */
    public void restore() {
        if (isMinimized) {
            if (workspace != null) {
                workspace.getStatusBar().removeControlPanel(minimizedWindow);
            }
            // Brings back the saved or maximized bounds, clamped to the desktop as done in
            // setVisible.
            setVisible(true);
            doLayout();
            isMinimized = false;
            unrolloverButtons();
            toFront();
        }
    }

    /**
     * Clears rollover looks on the controls that move or disappear on a state change, and sends a
     * synthetic MOUSE_EXITED to the size grip so its listeners also leave the rollover state.
     */
    protected void unrolloverButtons() {
        minimizeButton.getModel().setRollover(false);
        restoreButton.getModel().setRollover(false);
        maximizeButton.getModel().setRollover(false);
        sizeControl.dispatchEvent(new MouseEvent(sizeControl, MouseEvent.MOUSE_EXITED,
             System.currentTimeMillis(), 0, 0, 0, 0, false));
    }

    public void addWindowListener(InsightInternalWindowListener listener) {
        windowListeners.add(listener);
    }

    /**
     * Asks listeners in the order added; the first one returning false vetoes and later ones are
     * not asked. With no listeners the close goes ahead.
     */
    protected boolean notifyWindowClosing() {
        for (int i = 0; windowListeners != null && i < windowListeners.size(); i++) {
            if (!((InsightInternalWindowListener)windowListeners.get(i)).windowClosing(this)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Brings the window to the front, restoring it if minimized, before the listeners decide. If
     * approved it is marked closed, detached from its parent with any exception ignored, and the
     * workspace re-evaluates the active window; otherwise it stays and false is returned.
     */
    public boolean closeWindow() {
        toFront();
        if (workspace != null) {
            workspace.getStatusBar().refreshRealStatus();
        }

        if (notifyWindowClosing()) {
            try {
                isClosed = true;
                setClosed(true);
            }
            catch (Exception e) {}
            if (workspace != null) {
                workspace.windowActivated();
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Only true has an effect: the window is removed from its parent and the parent repaints the
     * area it left.
     */
    public void setClosed(boolean isClosed) {
        if (isClosed) {
            Container parentContainer = getParentContainer();
            if (parentContainer != null) {
                parentContainer.remove(this);
                parentContainer.repaint();
            }
        }
    }


    /**
     * Help is delegated to the workspace; without one the command does nothing.
     */
    public void help() {
        if (workspace != null) {
            workspace.windowHelp();
        }
    }

    public boolean isFullWindowDim() {
        return fullWindowDim;
    }

    /**
     * Only an inactive window carries an overlay, so only then is it rebuilt at once, with force
     * set because the active state does not change; an active window uses the new value the next
     * time it is deactivated.
     */
    public void setFullWindowDim(boolean fullWindowDim) {
        if (this.fullWindowDim != fullWindowDim) {
            this.fullWindowDim = fullWindowDim;
            if (!isActive()) setActive(isActive(), true);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Active exactly when the window holds position 0, the front, within its layer of the desktop;
     * without a workspace it is always inactive.
     */
    public void determineActiveStatus() {
        if (workspace != null) {
            setActive(workspace.getDesktop().getPosition(this) == 0);
        }
        else setActive(false);
    }

    public void setActive(boolean isActive) {
        setActive(isActive, false);
    }

    /**
     * force rebuilds the overlay even when the state is unchanged. Deactivating puts
     * inactiveContentPane at index 0 over the content. With fullWindowDim the dim panel goes to
     * index 0 above everything; otherwise re-adding content, title, footer, dim panel and
     * backPanel moves each to the end in that order, so the dim panel ends below the content and
     * bars and above only backPanel.
     */
    protected void setActive(boolean isActive, boolean force) {
        if (force || (this.isActive != isActive)) {
            this.isActive = isActive;
            if (isActive) {
                // Activating removes both overlays so the content receives the mouse again and
                // focus returns to the window.
                remove(inactivePanel);
                remove(inactiveContentPane);
                requestFocus();
            }
            else {
                inactivePanel.setLocation(0, 0);
                inactivePanel.setSize(getSize());
                inactiveContentPane.setBounds(getContentPane().getBounds());
                add(inactiveContentPane, 0);
                if (fullWindowDim) {
                    add(inactivePanel, 0);
                }
                else {
                    if (getContentPane() != this) add(getContentPane());
                    add(titleBar);
                    add(footerBar);
                    add(inactivePanel);
                    add(backPanel);
                }
                doLayout();
            }
            repaint();
        }
    }

    /**
     * Size comes from getPreferredSize, then the children are laid out for that size.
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

    /**
     * The null check covers any call made before the constructor has created backPanel.
     */
    public void setBorder(Border border) {
        super.setBorder(border);
        if(backPanel != null) {
            backPanel.setBorder(border);
        }
    }

    /**
     * setSize and setBounds(Rectangle) reach this override as well. A maximized window given
     * bounds narrower or shorter than the desktop loses its maximized flag and icon, as when the
     * user resizes it.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (isMaximized() && workspace != null &&
            (w < workspace.getDesktop().getWidth() ||
            h < workspace.getDesktop().getHeight())) {
            setMaximized(false);
        }
    }

    /**
     * Example: a content pane preferring 300x200 and a title bar preferring 16 give width
     * max(400,300)=400 and height 18+2+200+2+18=240. The null check allows a call before the title
     * bar exists.
     */
    public Dimension getPreferredSize() {
        Dimension dim = getContentPane().getPreferredSize();
        int width = Math.max(MINIMUM_SIZE.width, dim.width);
        int height = titleBar == null ? TITLE_BAR_HEIGHT : Math.max(titleBar.getPreferredSize().height,
                                                                     TITLE_BAR_HEIGHT);
        height += V_SPACING + dim.height + V_SPACING + FOOTER_BAR_HEIGHT;
        return new Dimension(width, height);
    }

    /**
     * Example: a 640x480 window with 2-pixel insets puts the title bar at (2,2,636,18), the footer
     * at y 460, and the content pane at y 22 with height 460-2-22=436. Both overlays follow the
     * new sizes so an inactive window stays covered after a resize.
     */
    public void doLayout() {
        Insets insets = getInsets();
        int relX = insets.left;
        int relY = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        titleBar.setBounds(relX, relY, width,
                             Math.max(titleBar.getPreferredSize().height,
                                          TITLE_BAR_HEIGHT));
        footerBar.setBounds(relX, getHeight() - insets.bottom - FOOTER_BAR_HEIGHT,
                             width, FOOTER_BAR_HEIGHT);
        titleBar.doLayout();
        footerBar.doLayout();
        if (getContentPane() != this) {
            getContentPane().setLocation(relX, titleBar.getY() + titleBar.getHeight() + V_SPACING);
            getContentPane().setSize(width, footerBar.getY() - V_SPACING - getContentPane().getY());
            getContentPane().doLayout();
        }
        backPanel.setBounds(0, 0, getWidth(), getHeight());
        inactivePanel.setBounds(0, 0, getWidth(), getHeight());
        inactiveContentPane.setBounds(getContentPane().getBounds());
    }

    /**
     * Acts only when the request differs from the current state: sizedToInvisible equals isVisible
     * only then. super.setVisible is never called, so the component stays in the layered pane.
     */
    public void setVisible(boolean isVisible) {
        if (sizedToInvisible == isVisible) {
            sizedToInvisible = !isVisible;
            if (isVisible) {
                // Requires a JDesktopPane parent. normalWindowBounds is set here, because hiding
                // records it unless the window is maximized, and maximize records it first.
                Insets i = getDesktopPane().getInsets();
                Rectangle visibleWorkspace = new Rectangle(
                                                           i.left, i.top,
                                                           getDesktopPane().getWidth()  - i.left - i.right,
                                                           getDesktopPane().getHeight() - i.top  - i.bottom);

                // The saved bounds are changed in place. Example: on an 800x600 desktop without
                // insets, (500,400,640,480) does not fit; the size fits, so x=800-640=160 and
                // y=600-480=120.
                if (!visibleWorkspace.contains(normalWindowBounds)) {

                    if (normalWindowBounds.width > visibleWorkspace.width) {
                        normalWindowBounds.width = visibleWorkspace.width;
                    }
                    if (normalWindowBounds.height > visibleWorkspace.height) {
                        normalWindowBounds.height = visibleWorkspace.height;
                    }


                    // Push the window against the right and bottom edges of the visible workspace.
                    normalWindowBounds.x = visibleWorkspace.width - normalWindowBounds.width;
                    normalWindowBounds.y = visibleWorkspace.height - normalWindowBounds.height;

                    // If the adjusted point exceeds the limits of the visibleWorkspace, then set it so it
                    // starts at its top-left corner.
                    if (normalWindowBounds.x < visibleWorkspace.x) normalWindowBounds.x = visibleWorkspace.x;
                    if (normalWindowBounds.y < visibleWorkspace.y) normalWindowBounds.y = visibleWorkspace.y;
                }

                // A maximized window is maximized again.
                if (isMaximized()) maximizeWindowBounds();
                else setBounds(normalWindowBounds);
                doLayout();
            }
            else {
                // A maximized window keeps its pre-maximize bounds.
                if (!isMaximized()) normalWindowBounds = getBounds();
                // A zero-size rectangle at -100,-100 keeps the component in the layered pane and
                // in the stacking order, while nothing of it can be seen or clicked; super keeps
                // the maximized state.
                super.setBounds(-100, -100, 0, 0); // Moved out of view instead of calling super.setVisible(false)
            }
        }
    }

    /**
     * Reports false while hidden by moving off screen, although the component's own visibility
     * flag stays true.
     */
    public boolean isVisible() {
        return super.isVisible() && !sizedToInvisible;
    }

    /**
     * Returns the window itself when no separate content pane is installed; doLayout and setActive
     * test for that case.
     */
    public Container getContentPane() {
        return (theContentPane == null) ? this : theContentPane;
    }

    /**
     * Returns null whenever the parent is not a JDesktopPane, including when there is no parent.
     */
    public JDesktopPane getDesktopPane() {
        if (getParent() instanceof JDesktopPane) {
            return (JDesktopPane)getParent();
        }
        else {
            return null;
        }
    }

    public Container getParentContainer() {
        return getParent();
    }

    /**
     * Defaults to true; stored here and exposed for callers that drag the window.
     */
    public boolean isFastDragModeEnabled() {
        return isFastDragModeEnabled;
    }

    public void setFastDragModeEnabled(boolean fastDrag) {
        isFastDragModeEnabled = fastDrag;
    }

    /**
     * A minimized window is restored, and restore calls toFront again once the flag is cleared,
     * which moves it forward and notifies the workspace. When the desktop's manager is a
     * LunaDesktopManager, its checkEclipsed runs after the move.
     */
    public void toFront() {
        if (isMinimized()) {
            restore();
        }
        else {
            moveToFront();
            if (workspace != null) {
                workspace.windowActivated();
            }
        }
        if (getDesktopPane() != null) {
            DesktopManager desktopManager = getDesktopPane().getDesktopManager();
            if (desktopManager instanceof LunaDesktopManager) {
                ((LunaDesktopManager)desktopManager).checkEclipsed();
            }
        }
    }

    /**
     * Only a JLayeredPane parent can reorder; moving to the front gives position 0, which
     * determineActiveStatus reads as active.
     */
    public void moveToFront() {
        if (getParent() != null && getParent() instanceof JLayeredPane) {
             ((JLayeredPane)getParent()).moveToFront(this);
        }
    }

    /**
     * The workspace is notified after the move so it can choose the new active window.
     */
    public void toBack() {
        moveToBack();
        if (workspace != null) {
            workspace.windowActivated();
        }
    }

    /**
     * Outside a JLayeredPane the stacking order is left unchanged.
     */
    public void moveToBack() {
        if (getParent() != null && getParent() instanceof JLayeredPane) {
             ((JLayeredPane)getParent()).moveToBack(this);
        }
    }

    public boolean isMaximizable() {
        return isMaximizable;
    }

    public boolean isMinimizable() {
        return isMinimizable;
    }

    public boolean isResizable() {
        return isResizable;
    }

    public boolean isMaximized() {
        return isMaximized;
    }

    public boolean isMinimized() {
        return isMinimized;
    }

    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Lets code holding the InsightInternalFrame interface reach the Swing component, here the
     * window itself.
     */
    public JComponent getComponent() {
        return this;
    }

    public JComponent getTitleBar() {
        return titleBar;
    }

    public JComponent getFooterBar() {
        return footerBar;
    }
}
