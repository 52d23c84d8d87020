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
import java.awt.event.MouseAdapter;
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
 * The implementation of the InsightInternalFrame interface.
 */

public class InsightInternalWindow extends JPanel implements InsightInternalFrame
{
  protected MediaWorkspace workspace;

  public static void debugOut(String message){debugOut(message, 2);}
  public static void debugOut(String message, int debugOutLevel)
  {
    Debug.debugOut("InsightInternalWindow: " + message, debugOutLevel);
  }

  /** The contentPane of this window. If this remains null, the contentPane is this window. */
  protected JPanel theContentPane = null;

  /** The colors of the window. */
  public static final Color WINDOW_BACKGROUND =
    UIManager.getColor("InsightInternalWindow.background");

  public static final Color WINDOW_INACTIVE =
    UIManager.getColor("InsightInternalWindow.inactive");

  public static final Color WORKSPACE_BACKGROUND = UIManager.getColor("Desktop.background");

  /** The border of the title and footer bars */
  public static final Border BAR_BORDER =
    new MatteBorder(1, 5, 1, 1, WINDOW_BACKGROUND);

  /** The border of the window */
  public static final Border WINDOW_BORDER = UIManager.getBorder("InternalFrame.border");

  /** The icons used for the passive state buttons or for all the other buttons. */
  public static final Icon PASSIVE_CLOSE_ICON =
    UIManager.getIcon("InsightInternalWindow.closeIcon");
  public static final Icon PASSIVE_MINIMIZE_ICON =
    UIManager.getIcon("InsightInternalWindow.minimizeIcon");
  public static final Icon PASSIVE_RESTORE_ICON =
    CoreUtilities.getIcon("images/passive-window-restore.gif");
  public static final Icon ROLLOVER_RESTORE_ICON =
    CoreUtilities.getIcon("images/rollover-window-restore.gif");
  public static final Icon PASSIVE_SIZE_CONTROL =
    CoreUtilities.getIcon("images/passive-window-size-control.gif");
  public static final Icon ROLLOVER_SIZE_CONTROL =
    CoreUtilities.getIcon("images/rollover-window-size-control.gif");
  public static final Icon PASSIVE_MAXIMIZE_ICON =
    UIManager.getIcon("InsightInternalWindow.maximizeIcon");
  public static final Icon PASSIVE_UNMAXIMIZE_ICON =
    UIManager.getIcon("InsightInternalWindow.unmaximizeIcon");
  public static final Icon PASSIVE_HELP_ICON =
    UIManager.getIcon("InsightInternalWindow.helpIcon");

  // the commands of the window
  public static final String COMMAND_CLOSE = "command-close";
  public static final String COMMAND_MAXIMIZE = "command-maximize";
  public static final String COMMAND_MINIMIZE = "command-minimize";
  public static final String COMMAND_RESTORE = "command-restore";
  public static final String COMMAND_HELP = "command-help";

  // The height of the window's title bar.
  public static final int TITLE_BAR_HEIGHT = 18;

  // The height of the window's footer bar.
  public static final int FOOTER_BAR_HEIGHT = 18;

  public static final int V_SPACING = 2;

  /** The default size to set the window to when created. */
  public static final Dimension DEFAULT_SIZE = new Dimension(640, 480);

  /** The minimum size a window can be. */
  public static final Dimension MINIMUM_SIZE = new Dimension(400, 200);

  /** The controls where the user can drag a window to size it. */
  protected JLabel sizeControl;

  /** The state of the window. */
  protected boolean resizing = false;

  /**
   * Whether an inactive window is dimmed as a whole, or only between the title bar and the
   * footer bar. Default value is true.
   */
  public static boolean FULL_WINDOW_DIM = true;

  /**
   * The bounds of the window before it was maximized or sized to non-visibility.
   */
  protected Rectangle normalWindowBounds;

  /** Determines if the window is set to non-visibility. Allows the workspace to do some extra
   * sizing to stay in sync and show the user where the window is when the window is set to
   * visible again.
   */
  protected boolean sizedToInvisible = false;

  /** The state of the InternalFrame, if it's not active then disable it. */
  protected boolean isActive = false;

  /** The states of various modes. */
  protected boolean isMaximized = false,
                    isMinimized = false;

  /** The minimized window. */
  protected JPanel minimizedWindow;

  /** The label shown when the window is minimized. */
  protected JLabel minimizedLabel;

 /**
   * The JPanel laid over the window when it is not active, to dim it.
   * If fullWindowDim is false, the title bar and footer bar stay above it.
   */
  protected JPanel inactivePanel;

  /** Transparent panel over the content pane while the window is inactive. */
  protected JPanel inactiveContentPane;

  protected JPanel backPanel;

  /** The features of the window that are enabled this time. */
  protected boolean isResizable,
                    isClosable,
                    isMaximizable,
                    isMinimizable,
                    fullWindowDim = FULL_WINDOW_DIM;

  /** Tracks if the window has been closed by the user. */
  protected boolean isClosed = false;

  /** Whether the help button is enabled. */
  protected boolean isHelpEnabled = false;

  protected List windowListeners = new Vector(0);

  protected boolean isFastDragModeEnabled = true;
  /**
   * Creates a new instance of the window.
   * @param workspace The workspace this window belongs to.
   */
  public InsightInternalWindow(MediaWorkspace workspace)
  {
    this(workspace, "");
  }

  /**
   * Creates a new instance of the window.
   * @param workspace The workspace this window belongs to.
   */
  public InsightInternalWindow(MediaWorkspace workspace, String title)
  {
    this(workspace, title, false);
  }

  /**
   * Creates a new instance of the window.
   * @param workspace The workspace this window belongs to.
   */
  public InsightInternalWindow(MediaWorkspace workspace, String title, boolean isHelpEnabled)
  {
    this(workspace, title, true, true, true, true, isHelpEnabled);
  }

  /**
   * Creates a new instance of the window.
   * @param workspace The workspace this window belongs to.
   */
  public InsightInternalWindow(MediaWorkspace workspace, String title, boolean isResizable,
    boolean isClosable, boolean isMaximizable, boolean isMinimizable)
  {
    this(workspace, title, isResizable, isClosable, isMaximizable, isMinimizable, false);
  }

  /**
   * Creates a new instance of the window.
   * @param workspace The workspace this window belongs to.
   */
  public InsightInternalWindow(MediaWorkspace workspace, String title, boolean isResizable,
    boolean isClosable, boolean isMaximizable, boolean isMinimizable, boolean isHelpEnabled)
  {
    // Null layout: doLayout() below places every child by hand, so any new child needs explicit
    // bounds there.
    super(null);

    this.workspace = workspace;

    this.isResizable = isResizable;
    this.isClosable = isClosable;
    this.isMaximizable = isMaximizable;
    this.isMinimizable = isMinimizable;
    this.isHelpEnabled = isHelpEnabled;

    // The same manager receives mouse events from the window, the size control and the inactive
    // overlay, so dragging and activation work wherever the user presses.
    WindowBoundsManager boundsManager = new WindowBoundsManager(this);
    addMouseListener(boundsManager);
    addMouseMotionListener(boundsManager);

    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();

        debugOut("Received command: " + command);

        // Commands are matched by string; an unknown command is ignored without error.
        if(command.equals(COMMAND_CLOSE)){closeWindow();}
        else if(command.equals(COMMAND_MAXIMIZE)) {maximize();}
        else if(command.equals(COMMAND_MINIMIZE)) {minimize();}
        else if(command.equals(COMMAND_RESTORE)) {restore();}
        else if(command.equals(COMMAND_HELP)) {help();}
       }
    };

    titleLabel = new LocaleAwareJLabel();
    titleLabel.setFont(CollectionConfiguration.BUTTON_FONT);
    titleLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

    minimizeButton =
      SimpleComponent.createImageButton(PASSIVE_MINIMIZE_ICON, null, null,
                                        COMMAND_MINIMIZE, null, al);
    minimizeButton.setRolloverEnabled(true);

    maximizeButton =
      SimpleComponent.createImageButton(PASSIVE_MAXIMIZE_ICON, null, null,
                                        COMMAND_MAXIMIZE, null, al);
    maximizeButton.setRolloverEnabled(true);

    closeButton =
      SimpleComponent.createImageButton(PASSIVE_CLOSE_ICON, null, null,
                                        COMMAND_CLOSE, null, al);
    closeButton.setRolloverEnabled(true);

    helpButton =
      SimpleComponent.createImageButton(PASSIVE_HELP_ICON, null, null,
                                        COMMAND_HELP, null, al);
    helpButton.setRolloverEnabled(true);

    // Buttons are placed right to left from the right inset, each moving lastX left; disabled
    // buttons are parked at (-1000, -1000) rather than removed, so toggling a feature flag only
    // needs a relayout. The title label gets whatever width is left.
    titleBar = new JPanel(null){
      public void doLayout(){
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom,
            lastX = getWidth() - insets.right;

        // Close and maximize take the full bar height, while minimize and help keep their own size
        // and are only centered vertically.
        if(isClosable){
          closeButton.setBounds(lastX - closeButton.getWidth(),
                                (getHeight() - closeButton.getHeight()) / 2,
                                closeButton.getWidth(),
                                height);
          lastX = closeButton.getX();
        }
        else {
          closeButton.setLocation(-1000, -1000);
        }

        if(isMaximizable){
          maximizeButton.setBounds(lastX - maximizeButton.getWidth(),
                                   (getHeight() - maximizeButton.getHeight()) / 2,
                                   maximizeButton.getWidth(),
                                   height);
          lastX = maximizeButton.getX();
        }
        else {
          maximizeButton.setLocation(-1000, -1000);
        }

        if(isMinimizable){
          minimizeButton.setLocation(lastX - minimizeButton.getWidth(),
                                     (getHeight() - minimizeButton.getHeight()) / 2);
          lastX = minimizeButton.getX();
        }
        else {
          minimizeButton.setLocation(-1000, -1000);
        }

        if(isHelpEnabled){
          helpButton.setLocation(lastX - helpButton.getWidth(), (getHeight() - helpButton.getHeight()) / 2);
          lastX = helpButton.getX();
        }
        else {
          helpButton.setLocation(-1000, -1000);
        }


        // The preferred size set here is replaced at once by the setBounds call that follows.
        titleLabel.setSize(titleLabel.getPreferredSize());

        titleLabel.setBounds(insets.left, insets.top, lastX - insets.left, height);
      }
    };

    titleBar.setOpaque(true);
    titleBar.setBackground(WINDOW_BACKGROUND);
    titleBar.setBorder(BAR_BORDER);
    titleBar.add(closeButton);
    titleBar.add(maximizeButton);
    titleBar.add(minimizeButton);
    titleBar.add(helpButton);
    titleBar.add(titleLabel);
    add(titleBar);

    sizeControl = new JLabel(PASSIVE_SIZE_CONTROL);
    sizeControl.setVerticalAlignment(SwingConstants.BOTTOM);
    sizeControl.setHorizontalAlignment(SwingConstants.CENTER);
    sizeControl.addMouseListener(boundsManager);
    sizeControl.addMouseMotionListener(boundsManager);

    footerBar = new JPanel(null){
      public void doLayout(){
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom,
            lastX = getWidth() - insets.right;

        if(isResizable){
          sizeControl.setSize(sizeControl.getPreferredSize());
          sizeControl.setBounds(lastX - sizeControl.getWidth(),
                                insets.top,
                                sizeControl.getWidth(),
                                height);
          lastX = sizeControl.getX();
        }
        else {
          sizeControl.setLocation(-1000, -1000);
        }
      }
    };
    footerBar.setOpaque(true);
    footerBar.setBackground(WINDOW_BACKGROUND);
    footerBar.setBorder(BAR_BORDER);
    footerBar.add(sizeControl);
    // Index 0 places the footer bar above the title bar in the z-order.
    add(footerBar, 0);

    minimizedLabel = new LocaleAwareJLabel();
    minimizedLabel.setFont(CollectionConfiguration.BUTTON_FONT);
    minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
    // restoreButton is still null at this point; it is assigned further down, before the first
    // layout or preferred-size query can run.
    minimizedWindow = new JPanel(null){
      public void doLayout(){
        Insets insets = getInsets();
        int height = getHeight() - insets.top - insets.bottom;

        restoreButton.setBounds(getWidth() - restoreButton.getWidth() - insets.right,
                                insets.top,
                                restoreButton.getWidth(),
                                height);

        minimizedLabel.setSize(minimizedLabel.getPreferredSize());
        minimizedLabel.setBounds(insets.left,
                                 insets.top,
                                 restoreButton.getX() - insets.left,
                                 height);
      }

      // Fits the label and the restore button
      public Dimension getPreferredSize(){
        Insets insets = getInsets();

        return new Dimension(insets.left + insets.right +
                               minimizedLabel.getPreferredSize().width +
                               restoreButton.getWidth(),
                             insets.top + insets.bottom +
                               Math.max(minimizedLabel.getPreferredSize().height,
                                            restoreButton.getHeight()));
      }
    };
    minimizedWindow.setBackground(WINDOW_BACKGROUND);
    minimizedWindow.setBorder(new EmptyBorder(0, 5, 0, 2));
    // A press anywhere on the minimized strip acts as the restore button, and hovering the strip
    // shows the button's rollover icon.
    minimizedWindow.addMouseListener(new MouseAdapter(){
      public void mouseEntered(MouseEvent evt){
        restoreButton.getModel().setRollover(true);
      }

      public void mouseClicked(MouseEvent evt){
        restoreButton.doClick();
      }

      public void mouseExited(MouseEvent evt){
        restoreButton.getModel().setRollover(false);
      }
    });

    restoreButton =
      SimpleComponent.createImageButton(PASSIVE_RESTORE_ICON, ROLLOVER_RESTORE_ICON,
                                        ROLLOVER_RESTORE_ICON, COMMAND_RESTORE, null, al);

    JPanel pane = new JPanel(null);
    pane.setBackground(WINDOW_BACKGROUND);
    // Must run after the title and footer bars are added and before backPanel is added, so the
    // content pane sits above backPanel in the z-order.
    setContentPane(pane);

    inactivePanel = new JPanel(null);
    inactivePanel.setBackground(WINDOW_INACTIVE);

    inactiveContentPane = new JPanel(null);
    inactiveContentPane.setOpaque(false);
    inactiveContentPane.addMouseListener(boundsManager);

    backPanel = new JPanel(null);
    backPanel.setBackground(WORKSPACE_BACKGROUND);
    // Added last, so it is painted beneath every other child and fills the window with the
    // workspace color behind the bars and content.
    add(backPanel);

    setBorder(WINDOW_BORDER);

    // setTitle calls doLayout, so all bars, panels and buttons must exist before this line.
    setTitle(title);

    setSize(DEFAULT_SIZE);

    setMinimumSize(MINIMUM_SIZE);
  }

  public MediaWorkspace getWorkspace() { return workspace; }

  /** The titleBar contains the title Label and various window buttons. */
  protected JPanel titleBar;
  /**
   * The label where the title of the window is displayed.
   */
  protected JLabel titleLabel;

  /** The footerBar is under the contentPane and contatins the sizeControl. */
  protected JPanel footerBar;

  protected JButton closeButton;
  protected JButton helpButton;
  protected JButton minimizeButton;
  protected JButton restoreButton;
  protected JButton maximizeButton;

  protected CaptionListener maximizeCaptionListener;

  /**
  * Sets the title of the window.
  * @param title the title to display in the title bar and the minimized window.
  */
  public void setTitle(String title)
  {
    setTitle(new ResourceBundleString[] {new ValueString(title)});
  }

  public void setTitle(ResourceBundleString[] title)
  {
    ((LocaleAwareJLabel)titleLabel).setText(title);
    ((LocaleAwareJLabel)minimizedLabel).setText(title);
    doLayout();
  }

  /**
    * Sets the color of the Title Text.
    * @param color the color to draw the entire Title Text.
    */
   public void setTitleForeground(Color color)
   {
     titleLabel.setForeground(color);
     titleLabel.repaint();
   }

  /**
  * @return the title of the window.
  */
  public String getTitle()
  {
    return titleLabel.getText();
  }

  /**
    * Sets the window's contentPane, replacing and removing the previous one.
    */
  public void setContentPane(JPanel newPane)
  {
    // Passing the window itself or the current pane is a no-op; when no separate pane is set,
    // getContentPane() returns the window.
    if(theContentPane != newPane && newPane != this){
      if(theContentPane != null){
        remove(theContentPane);
      }

      add(newPane);

      theContentPane = newPane;
    }
  }

  /**
    * Toggles the window between maximized and normal bounds.
    */
  public void maximize()
  {
    unrolloverButtons();

    // Restoring first means maximize() acts on the normal window; restore() also brings the window
    // to the front.
    if(isMinimized())
      restore();

    if(isMaximized)
    {
      // Sets the bounds back to normalWindowBounds, which were saved when maximizing.
      setBounds(normalWindowBounds);
      // setBounds may already have cleared the flag when the old bounds are smaller than the
      // desktop; setMaximized tolerates being called twice.
      setMaximized(false);
    }
    else
    {
      // Records the bounds of the window before maximization
      normalWindowBounds = getBounds();

      // Does nothing when workspace is null, yet the window is still marked maximized.
      maximizeWindowBounds();

      setMaximized(true);
    }

    // need to do layout to get the maximizeButton centered correctly
    doLayout();
    toFront();
  }

  /**
    * Sets the bounds to the exact size of the current workspace's size.
    */
  public void maximizeWindowBounds()
  {
    if(workspace != null)
      setBounds(0, 0, workspace.getDesktop().getWidth(), workspace.getDesktop().getHeight());
  }

  /** Sets the state flag and updates the maximize button's icon accordingly. */
  protected void setMaximized(boolean isMaximized)
  {
    // Only a real state change updates the flag and the button icon.
    if( isMaximized && !isMaximized() ) {
      this.isMaximized = true;
      setMaximizeIcons(true);
    }
    else if( !isMaximized && isMaximized() ) {
      this.isMaximized = false;
      setMaximizeIcons(false);
    }
  }

  /**
   * Sets the maximize button's icon to show whether pressing it will maximize or unmaximize
   * the window.
   */
  protected void setMaximizeIcons(boolean isMaximized)
  {
    if(isMaximized) {
      maximizeButton.setIcon(PASSIVE_UNMAXIMIZE_ICON);
    }
    else {
      maximizeButton.setIcon(PASSIVE_MAXIMIZE_ICON);
    }
  }

  /**
    * Called to simulate iconifying the window.
    */
  public void minimize()
  {
    if(!isMinimized)
    {
      // This does not hide the component; it saves the bounds and shrinks the window off-screen
      // (see setVisible).
      setVisible(false);

      // the pressed or rollover icon inhibits the window from staying grayed out.
      unrolloverButtons();

      minimizedWindow.removeAll();
      minimizedWindow.add(minimizedLabel);
      minimizedWindow.add(restoreButton);
      // The width fits the label plus the restore button; the height is fixed at the title bar
      // height.
      minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, TITLE_BAR_HEIGHT);

      if(workspace != null)
        workspace.getStatusBar().addControlPanel(minimizedWindow);

      isMinimized = true;

      minimizedWindow.doLayout();
      // isMinimized is already true here, so workspace listeners that run during toBack see the
      // minimized state.
      toBack();
    }
  }

  /**
    * Called to undo the iconification of the window.
    */
  public void restore()
  {
    if(isMinimized)
    {
      if(workspace != null)
        workspace.getStatusBar().removeControlPanel(minimizedWindow);

      // Restores the bounds saved when the window was minimized.
      setVisible(true);
      doLayout();

      isMinimized = false;

      // the pressed or rollover icon inhibits the window from staying grayed out.
      unrolloverButtons();

      toFront();
    }
  }

  /**
    * Reset all the buttons currently pressed down because of a rollover state.
    */
  protected void unrolloverButtons()
  {
    minimizeButton.getModel().setRollover(false);
    restoreButton.getModel().setRollover(false);
    maximizeButton.getModel().setRollover(false);

    // set the sizeControl unrolled over
    sizeControl.dispatchEvent(new MouseEvent(sizeControl, MouseEvent.MOUSE_EXITED,
                                             System.currentTimeMillis(), 0, 0, 0, 0, false));
  }

  public void addWindowListener(InsightInternalWindowListener listener)
  {
    windowListeners.add(listener);
  }

  /**
   * Called to inform listeners that a request has been made to close the window.
   * @returns <code>true</code>, if all listeners allow the window to actually close,
   *          <code>false</code>, otherwise.
   */
  protected boolean notifyWindowClosing()
  {
    // Any listener returning false vetoes the close, and listeners after it are not asked.
    for(int i = 0; windowListeners != null && i < windowListeners.size(); i++)
      if(!((InsightInternalWindowListener)windowListeners.get(i)).windowClosing(this))
        return false;

    return true;
  }

  /**
   * Closes the window, removing it from the parent container.
   */
  public boolean closeWindow()
  {
    // Brought to the front before the listeners are asked, so any prompt they show concerns a
    // visible window.
    toFront();

    if(workspace != null)
      workspace.getStatusBar().refreshRealStatus();

    if(notifyWindowClosing())
    {
      try{
        // The flag is set before removal, so it stays true even if setClosed throws; that
        // exception is dropped.
        isClosed = true;
        setClosed(true);
      }
      catch(Exception e){}

      // Runs after removal so the workspace can pick a new active window.
      if(workspace != null)
        workspace.windowActivated();

      return true;
    }
    else
      return false;
  }

  /**
   * Passing false does nothing; a closed window is not re-added.
   */
  public void setClosed(boolean isClosed)
  {
    if(isClosed){
      Container parentContainer = getParentContainer();
      if(parentContainer != null) {
        parentContainer.remove(this);
        parentContainer.repaint();
      }
    }
  }

  /**
   * Shows up the help window specific to this window.
   */
  public void help()
  {
    if(workspace != null)
      workspace.windowHelp();
  }

  /**
    * Returns the fullWindowDim
    */
  public boolean isFullWindowDim()
  {
    return fullWindowDim;
  }

  /**
    * Sets the fullWindowDim boolean.
    */
  public void setFullWindowDim(boolean fullWndDim)
  {
    if(fullWindowDim != fullWndDim){
      fullWindowDim = fullWndDim;

      // Lets the flag take effect immediately on an inactive window.
      if(!isActive())
        setActive(isActive(), true);
    }
  }

  /**
    * @return the isActive
    */
  public boolean isActive()
  {
    return isActive;
  }

  /**
   * Makes the window active if it is at the front of the desktop, inactive otherwise.
   */
  public void determineActiveStatus()
  {
    if(workspace != null)
    {
      // Position 0 in the desktop layer means frontmost.
      setActive(workspace.getDesktop().getPosition(this) == 0);
    }
    else
    {
      setActive(false);
    }
  }

  /**
    * Sets the active state of this window. This determines the appearance of the window.
    */
  public void setActive(boolean active)
  {
    setActive(active, false);
  }

  /**
    * Sets the active state of this window. This determines the appearance of the window.
    * If override is true, the adjustments are made even if the state is unchanged.
    */
  protected void setActive(boolean active, boolean override)
  {
    // override forces the overlays to be rebuilt when the dim mode changes without a change of
    // state.
    if(!override && isActive == active)
      return;

    isActive = active;

    if(isActive) // make proper active window adjustments
    {
      remove(inactivePanel);

      // We remove the inactiveContentPane here because if it is just below the
      // inactivePanel in the ZOrder, then the inactivePanel's semi transparency
      // causes both to be shown on screen and give the impression that the
      // inactiveContentPane has reappeared onscreen on top of inactivePanel even
      // while the window is active.
      remove(inactiveContentPane);

      requestFocus();
    }
    else // make proper inactive window adjustments
    {
      inactivePanel.setLocation(0, 0);
      inactivePanel.setSize(getSize());

      inactiveContentPane.setBounds(getContentPane().getBounds());
      // Index 0 is the top of the z-order; the content overlay catches clicks on the content so an
      // inactive window can be activated.
      add(inactiveContentPane, 0);

      if(fullWindowDim)
      {
        // force inactiveContentPane to remain just under the inactivePanel in the ZOrder
        add(inactivePanel, 0);
      }
      else
      {
        // Re-adding each component moves it to the end of the child list (the bottom of the
        // z-order). Order from top: inactiveContentPane, content pane, titleBar, footerBar,
        // inactivePanel, backPanel; the dimming panel therefore sits below the content and both
        // bars.
        if(getContentPane() != this)
          add(getContentPane());

        // force the titleBar to stay above the inactivePanel
        add(titleBar);

        // force the footerBar to stay above the inactivePanel
        add(footerBar);

        add(inactivePanel);

        add(backPanel);
      }

      // Resizes both overlays to the current window and content bounds.
      doLayout();
    }

    repaint();
  }

  /**
    * Uses the preferredSize of all the components in the window to calculate
    * the proper size for the window.
    */
  public void pack()
  {
    setSize(getPreferredSize());
    doLayout();
  }

  /**
    * Returns the closeButton of this window.
    */
  public JButton getCloseButton()
  {
    return closeButton;
  }

  /**
    * Returns the helpButton of this window.
    */
  public JButton getHelpButton()
  {
    return helpButton;
  }

  /**
    * Returns the maximizeButton of this window.
    */
  public JButton getMaximizeButton()
  {
    return maximizeButton;
  }

  /**
    * Returns the sizeControl of this window.
    */
  public JComponent getSizeControl()
  {
    return sizeControl;
  }

  /**
    * Returns the minimizeButton of this window.
    */
  public JButton getMinimizeButton()
  {
    return minimizeButton;
  }

  /**
    * Returns the restoreButton of this window.
    */
  public JButton getRestoreButton()
  {
    return restoreButton;
  }

  /**
   * Set the window border.
   */
  public void setBorder(Border newBorder)
  {
    super.setBorder(newBorder);

    // backPanel is null while the superclass constructor runs, so this guard is needed.
    if(backPanel != null)
      backPanel.setBorder(newBorder);
  }

  /**
    * Sets the bounds of the window and unsets the isMaximized flag it if the bounds are less than
    * the workspace's size.
    */
  public void setBounds(int x, int y, int w, int h)
  {
    super.setBounds(x, y, w, h);

    // Unmaximize the window if bounds set are smaller than the workspace's size.
    if(isMaximized() && workspace!= null &&
       (w < workspace.getDesktop().getWidth() || h < workspace.getDesktop().getHeight()))
      setMaximized(false);
  }

  /**
    * Returns the size needed for the title bar, the contentPane's preferred size and the footer
    * bar, at least the minimum width.
    */
  public Dimension getPreferredSize()
  {
    Dimension contentPanePrefSize = getContentPane().getPreferredSize();
    // Example: content preferred at 300x150 with an 18-pixel title bar gives width max(400, 300) =
    // 400 and height 18 + 2 + 150 + 2 + 18 = 190. The constant 2 matches V_SPACING.
    int width = Math.max(MINIMUM_SIZE.width, contentPanePrefSize.width),
        height = (titleBar == null ? TITLE_BAR_HEIGHT
                                   : Math.max(titleBar.getPreferredSize().height,
                                              TITLE_BAR_HEIGHT)) + 2 +
                 contentPanePrefSize.height + 2 + FOOTER_BAR_HEIGHT;

    return new Dimension(width, height);
  }

  /**
    * Lays out the components in the window, the size of the window is set in
    * the super class, proper organization is necessary in doLayout().
    */
  public void doLayout()
  {
    Insets insets = getInsets();
    int xPos = insets.left,
        yPos = insets.top,
        width = getWidth() - insets.left - insets.right,
        height = getHeight() - insets.top - insets.bottom;

    // The title bar is never shorter than 18 pixels, even when its preferred height is smaller.
    titleBar.setBounds(xPos, yPos, width, Math.max(titleBar.getPreferredSize().height,
                                                   TITLE_BAR_HEIGHT));
    footerBar.setBounds(xPos, getHeight() - insets.bottom - FOOTER_BAR_HEIGHT, width,
                        FOOTER_BAR_HEIGHT);
    titleBar.doLayout();
    footerBar.doLayout();

    if(getContentPane() != this){
      getContentPane().setLocation(xPos, titleBar.getY() + titleBar.getHeight() + V_SPACING);
      // The content fills the gap between the bars less V_SPACING on each side; the height goes
      // negative when the window is too short for both bars.
      getContentPane().setSize(width, footerBar.getY() - V_SPACING - getContentPane().getY());
      getContentPane().doLayout();
    }

    backPanel.setBounds(0, 0, getWidth(), getHeight());
    inactivePanel.setBounds(0, 0, getWidth(), getHeight());
    // Keeps the content overlay aligned with the content pane on every layout, including while it
    // is detached.
    inactiveContentPane.setBounds(getContentPane().getBounds());
  }

  /**
    * Shows or hides the window, helps maintain it's workspace size and position.
    */
  public void setVisible(boolean aFlag)
  {
    // Only mess with the window if we are not trying to set it to the same visibility that it is
    // already set to.
    if(sizedToInvisible == aFlag)
    {
      // The flag flips only when the request changes state, so repeated setVisible(false) calls
      // cannot overwrite normalWindowBounds with the zero-size off-screen bounds.
      sizedToInvisible = !aFlag;

      if(aFlag) // If the Window is being set to visible, then it is first resized to it's last
       {         // visible size, fitted into the current desktop.
        // Needs a JDesktopPane parent; when getDesktopPane() returns null this throws, so the
        // window must be inside a desktop before it is shown again after being hidden.
        Insets desktopInsets = getDesktopPane().getInsets();
        Rectangle desktopBounds = new Rectangle(desktopInsets.left,
                                             desktopInsets.top,
                                             getDesktopPane().getWidth() -
                                                desktopInsets.left - desktopInsets.right,
                                             getDesktopPane().getHeight() -
                                                desktopInsets.top - desktopInsets.bottom);


        // If the bounds of the old window are not in the current workspace bounds...
        if(!desktopBounds.contains(normalWindowBounds))
        {
          // ...position and size the old window so that it is mostly contained in
          // the current workspace.

          // If the width of the old window won't fit inside the new workspace bounds, then set it to fit.
          if(normalWindowBounds.width > desktopBounds.width)
            normalWindowBounds.width = desktopBounds.width;

          // If the height of the old window won't fit inside the new workspace bounds, then set it to fit.
          if(normalWindowBounds.height > desktopBounds.height)
            normalWindowBounds.height = desktopBounds.height;

          // Moves the window against the right and bottom edges of the new workspace
          normalWindowBounds.x = desktopBounds.width - normalWindowBounds.width;
          // Example: desktop 800x600 at insets (0,0), saved bounds (700, 500, 300, 200): no width
          // or height clamp, so x = 800 - 300 = 500 and y = 600 - 200 = 400, pushing the window
          // against the bottom-right corner.
          normalWindowBounds.y = desktopBounds.height - normalWindowBounds.height;

          // Sets the x or y possition of the new window to the top left corner of the new
          // workspace if the normalWindowBounds.x or normalWindowBounds.y has become too small.
          if(normalWindowBounds.x < desktopBounds.x)
            normalWindowBounds.x = desktopBounds.x;

          // After clamping, width never exceeds the desktop width, so x only drops below
          // desktopBounds.x when the desktop has a left inset; the same holds for y and the top
          // inset.
          if(normalWindowBounds.y < desktopBounds.y)
            normalWindowBounds.y = desktopBounds.y;
        }

        // A maximized window is maximized again; otherwise restoring from minimized brings back
        // the bounds saved at the last hide.
        if(isMaximized())
          maximizeWindowBounds();
        else
          setBounds(normalWindowBounds);

        doLayout();
      }
      else
      // If the Window is being set to non-visible, then it is temporarily sized to 0,0 and
      // moved off the desktop, keeping the bounds it had before.
      {
        // Saves the current bounds of the window so that they can be ressurected when the window
        // is set to visible. A maximized window keeps its pre-maximize bounds.
        if(!isMaximized())
          normalWindowBounds = getBounds();

        // Moves the window way off bounds and sizes it to zero while it is invisible, keeping the
        // maximized state.
        super.setBounds(-100, -100, 0, 0);
      }

    }
  }

  /**
   * Reports false while the window is shrunk off the desktop by setVisible(false), even though the
   * Swing visibility flag is still true; the component is never actually hidden, only resized to
   * zero at (-100, -100).
   */
  public boolean isVisible() {
    return super.isVisible() && !sizedToInvisible;
  }

  public Container getContentPane() {
    return theContentPane == null ? this : theContentPane;
  }

  public JDesktopPane getDesktopPane() {
    return getParent() instanceof JDesktopPane ? (JDesktopPane)getParent() : null;
  }

  public Container getParentContainer() {
     return getParent();
  }

  public boolean isFastDragModeEnabled()
  {
    return isFastDragModeEnabled;
  }

  public void setFastDragModeEnabled(boolean isFastDragModeEnabled)
  {
    this.isFastDragModeEnabled = isFastDragModeEnabled;
  }

  public void toFront(){
    // A minimized window is restored; otherwise it is moved to the front.
    if(isMinimized())
    {
      // restore() itself calls toFront again once isMinimized is false, which takes the else
      // branch.
      restore();
    }
    else
    {
      moveToFront();

      if(workspace != null)
        workspace.windowActivated();
    }

    if(getDesktopPane() != null)
    {
      DesktopManager dManager = getDesktopPane().getDesktopManager();

      // Only the LunaDesktopManager type is asked to recheck overlapping windows; other desktop
      // managers are skipped.
      if(dManager instanceof LunaDesktopManager)
        ((LunaDesktopManager)dManager).checkEclipsed();
    }
  }

  public void moveToFront(){
    // Works only when the parent is a JLayeredPane; otherwise nothing moves, although toFront
    // still notifies the workspace.
    if( (getParent() != null) && (getParent() instanceof JLayeredPane) ){
      JLayeredPane l = (JLayeredPane)getParent();
      l.moveToFront(this);
    }
  }

  public void toBack(){
    moveToBack();

    if(workspace != null)
      workspace.windowActivated();
  }

  public void moveToBack(){
    if( (getParent() != null) && (getParent() instanceof JLayeredPane) ){
      JLayeredPane l = (JLayeredPane)getParent();
      l.moveToBack(this);
    }
  }

  public boolean isMaximizable(){
    return isMaximizable;
  }

  public boolean isMinimizable(){
    return isMinimizable;
  }

  public boolean isResizable(){
    return isResizable;
  }

  public boolean isMaximized(){
    return isMaximized;
  }

  public boolean isMinimized(){
    return isMinimized;
  }

  public boolean isClosed(){
    return isClosed;
  }

  public JComponent getComponent(){
    return this;
  }

  public JComponent getTitleBar(){
    return titleBar;
  }

  public JComponent getFooterBar(){
    return footerBar;
  }
}
