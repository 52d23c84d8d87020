/*
 * Provides the shared behaviour of a floating remote-control palette on a desktop pane. Subclasses
 * supply the buttons, the key actions and the load progress. This class handles showing, hiding
 * and minimizing, and passes mouse events that land in the window's four cut-off corners to the
 * media viewer underneath. Hiding shrinks the window to zero size instead of hiding the component,
 * and minimizing moves a separate small panel into the status bar, so visibility is the pair
 * sizedToInvisible and isMinimized, both changed only in setVisible(boolean, boolean). A mouse
 * press chooses between the window's own handling and an underlying viewer, and later motion,
 * click and release events follow that choice until the release clears it.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

abstract public class AbstractRemoteControl
    extends MediaWorkspacePaletteWindow
    implements ActionListener, KeyListener
{
  public static final int REMOTE_WIDTH = 135;
  public static final int REMOTE_HEIGHT = 106;
  public static final Border WHITE_BORDER = new MatteBorder(2, 2, 2, 2, Color.white);
  public static final Font REMOTE_FONT = new Font("Arial", Font.BOLD, 10);
  public static final Color DEFAULT_REMOTE_COLOR = new Color(62, 62, 62);

  public static final String REMOTE_MINIMIZE = "minimize-maximize-remote-control";
  public static final int BUTTON_SPACING = 8;

  public static final Color POSITION_LABEL_TEXT_COLOR = new Color(156, 156, 156);
  public static final int PROGRESS_BAR_MAX_WIDTH = 74;
  public static final int PROGRESS_BAR_HEIGHT = 3;

  /**
   * Not final, so debugOut uses whatever value this holds at the time of the call.
   */
  public static String COMPONENT_CODE = "AbstractRemoteControl";

  /**
   * Set as the background of every button built by createButton.
   */
  protected Color remoteColor = DEFAULT_REMOTE_COLOR;
  protected JLabel remoteBackground;  // BG base image
  protected int remoteTop = 18;
  protected JButton minRemoteButton = null;
  protected JButton minUpRemoteButton = null;
  protected ImageIcon remoteGripIcon = null;
  protected ImageIcon bgIcon = null;
  protected ImageIcon minBgIcon = null;

  protected int buttonStartX = 7;
  protected int buttonStartY = 26;
  protected int buttonWidth = 18;
  protected int buttonHeight = 18;

  /**
   * Panel shown in the status bar while the remote is minimized; it is added and removed only by
   * setVisible(boolean, boolean).
   */
  protected NoLayoutPanel minimizedRemote = null;

  protected boolean isMinimized = false;

  protected StatusBar statusBar;

  /**
   * True while the remote is logically hidden: the window is then 0x0, but the component itself
   * stays visible, and isVisible reports false.
   */
  protected boolean sizedToInvisible = false;
  /**
   * Viewer chosen by the last transparent press; it is non-null only from that press until
   * mouseReleased clears it, and it receives every mouse event forwarded in between.
   */
  protected MediaViewer eclipsedMediaViewer = null;
  /**
   * Result of isPointTransparent for the last press; mouseDragged reads it to decide where the
   * drag goes.
   */
  protected boolean transparentPoint = false;

  /**
   * Evaluated after the superclass constructor returns but before this constructor's setSize, so
   * getWidth() here is the size at that moment, not REMOTE_WIDTH.
   */
  protected Rectangle bounds = new Rectangle(parentPane.getWidth() - getWidth() - 30, 0, REMOTE_WIDTH, REMOTE_HEIGHT);

  public void doLayout()
  {
    super.doLayout();
  }

  /**
   * Passes the current minimized state along, so a plain show or hide call never minimizes or
   * restores the remote.
   */
  public void setVisible(boolean visible)
  {
    setVisible(visible, isMinimized);
  }

  /**
   * Applies visibility and minimized state together and compares against the previous minimized
   * state to move the small panel into or out of the status bar. Example: minimizing a visible
   * full remote gives setSize(0, 0) and then addControlPanel; restoring it with visible true
   * removes the panel and sets the size back to 135x106.
   */
  public void setVisible(boolean visible, boolean minimized)
  {
    boolean wasVisible = !sizedToInvisible;
    boolean wasMinimized = isMinimized;

    sizedToInvisible = !visible;
    isMinimized = minimized;

    if (!isMinimized) {
      // The panel is in the status bar only if the remote was minimized, so it is removed only
      // then.
      if (wasMinimized)
        statusBar.removeControlPanel(minimizedRemote);

      if (visible) {
        // Layout is redone after growing back from 0x0 so the children are placed for the full
        // size.
        setSize(REMOTE_WIDTH, REMOTE_HEIGHT);
        doLayout();
      }
      else {
        // The window is collapsed rather than hidden, so the component itself keeps its shown
        // state.
        setSize(0, 0);
      }
    }
    else {
      // The full window is collapsed only on the change into the minimized state; a remote that
      // was already minimized was collapsed when it entered that state.
      if (!wasMinimized) {
        setSize(0, 0);
      }

      // The small panel stays in the status bar only while the remote is visible.
      if (visible) {
        statusBar.addControlPanel(minimizedRemote);
      }
      else
        statusBar.removeControlPanel(minimizedRemote);
    }
  }

  /**
   * Navigation hooks that each subclass implements; nothing in this class calls them.
   */
  abstract public void upArrowPressed();
  abstract public void downArrowPressed();
  abstract public void leftArrowPressed();
  abstract public void rightArrowPressed();
  abstract public void homeButtonPressed();
  abstract public void endButtonPressed();
  abstract public void pageUpButtonPressed();
  abstract public void pageDownButtonPressed();
  abstract public void bKeyPressed();
  abstract public void f5KeyPressed();
  abstract public void setMediaLoadProgress(int progress);

  /**
   * Builds the window at full size, gives the move grip a status-bar caption, creates the
   * minimized panel and registers this object for mouse events on the content pane.
   */
  public AbstractRemoteControl(JDesktopPane parentPane, StatusBar status)
  {
    super(parentPane);
    this.statusBar = status;

    setFastDragModeEnabled(false);

    getContentPane();

    CaptionListener cl;

    // The caption comes from a resource key when bundles are enabled, and from a fixed English
    // string otherwise.
    if (InsightConstants.USE_RESOURCE_BUNDLE) {
      cl = new CaptionListener(statusBar,
                               new ResourceBundleString[]{new KeyString("T_MOVE_REMOTE")});
    }
    else {
      cl = new CaptionListener(statusBar, "Move the remote.");
    }
    // Hovering over the grip shows the move caption; the grip gets no border and no fill of its
    // own.
    controlGrip.addMouseListener(cl);
    controlGrip.setBorder(null);
    controlGrip.setOpaque(false);

    // The preferred size reports the panel's current size, so a container that asks for the
    // preferred size gets whatever size was set on the panel.
    minimizedRemote = new NoLayoutPanel() {
        public Dimension getPreferredSize()
        {
          return minimizedRemote.getSize();
        }
    };

    setSize(REMOTE_WIDTH, REMOTE_HEIGHT);

    // The window is shown once here; after that, visibility is driven by sizing, and isVisible
    // combines this shown state with sizedToInvisible.
    super.setVisible(true);

    // Places the remote near the lower right of the desktop; for a 1024x768 pane, x = 1024 - 135 -
    // 74 - 60 = 755 and y = 768 - 106 - 30 = 632.
    setLocation(parentPane.getWidth() - getWidth() - 74 - 60, parentPane.getHeight() - getHeight() - 30);

    //Catch point transparency events and handle to underlying media viewer.
    getContentPane().addMouseListener(this);
    getContentPane().addMouseMotionListener(this);

    // Both the window and its content pane are non-opaque, so areas that no child paints show
    // whatever lies beneath.
    setOpaque(false);
    ((JComponent)getContentPane()).setOpaque(false);
  }

  /**
   * The drag goes the same way as its press. transparentPoint and the viewer are decided only in
   * mousePressed, so the pressed viewer gets the whole drag even when the pointer leaves it.
   */
  public void mouseDragged (MouseEvent e)
  {
    if (!transparentPoint) {
      super.mouseDragged(e);
    }
    else {
      if (eclipsedMediaViewer != null) {
        eclipsedMediaViewer.mouseDragged(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
      }
    }
  }

  /**
   * Decides the routing for the whole press, drag and release sequence. Opaque points go to the
   * superclass. Transparent points go to the viewer found under them; if there is none, the press
   * is dropped.
   */
  public void mousePressed(MouseEvent e)
  {
    transparentPoint = isPointTransparent(e.getPoint());
    if (!transparentPoint) {
      super.mousePressed(e);
    }
    else {
      eclipsedMediaViewer = findEclipsedMediaViewer(e.getPoint());
      if (eclipsedMediaViewer != null) {
        // The event is converted from this window's coordinates into the viewer's own space before
        // it is handed over.
        eclipsedMediaViewer.mousePressed(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
      }
    }
  }

  /**
   * Motion, click, enter and exit events reach a viewer only between a transparent press and its
   * release; at any other time they are dropped here.
   */
  public void mouseMoved(MouseEvent e)
  {
    if (eclipsedMediaViewer != null) {
      eclipsedMediaViewer.mouseMoved(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }

  public void mouseClicked(MouseEvent e)
  {
    if (eclipsedMediaViewer != null) {
      eclipsedMediaViewer.mouseClicked(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }

  public void mouseEntered(MouseEvent e)
  {
    if (eclipsedMediaViewer != null) {
      eclipsedMediaViewer.mouseEntered(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }

  public void mouseExited(MouseEvent e)
  {
    if (eclipsedMediaViewer != null) {
      eclipsedMediaViewer.mouseExited(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    // The superclass always sees the release, even for a press it never received; afterwards the
    // viewer reference is cleared so that later events stop being forwarded.
    super.mouseReleased(e);

    if (eclipsedMediaViewer != null) {
      eclipsedMediaViewer.mouseReleased(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
      eclipsedMediaViewer = null;
    }
  }

  /**
   * Tests the point against four diagonal lines that cut off the window's corners; y is negated so
   * the lines are written with y growing upward. In window coordinates, a point is transparent
   * when x + y <= 43, y <= x - 90, y >= x + 62 or x + y >= 196. Example: (0, 0) is transparent by
   * the first test, while (67, 53) fails all four tests and is opaque.
   */
  private boolean isPointTransparent(Point point)
  {
    int x = point.x;
    int y = point.y * -1;

    return ((y >= x - 43) || (y >= 90 - x) || (y <= -1*(x+62)) || (y <= (x-196)));
  }

  /**
   * Ignores the rectangle's x and y and checks only its size, because the point is already in the
   * component's own coordinates, where the area starts at 0, 0.
   */
  private boolean isPointInRect(Point aPoint, Rectangle aRect)
  {
    return ((aPoint.x >= 0) && (aPoint.y >= 0) &&
            (aPoint.x < aRect.width) && (aPoint.y < aRect.height));
  }


  /**
   * Returns the first media viewer in the desktop's default layer whose area holds the point, or
   * null if none does. The point is taken through screen coordinates so that it can be converted
   * into each viewer's own space.
   */
  private MediaViewer findEclipsedMediaViewer(Point sourcePoint)
  {
    MediaViewer eclipsedMediaViewer = null;

    Point screenPoint = new Point(sourcePoint);
    SwingUtilities.convertPointToScreen(screenPoint, this);

    //Get the list of ALL components in the DEFAULT layer...
    //Note: only call the expensive call once.
    Component[] componentsInLayer =
      parentPane.getComponentsInLayer(JLayeredPane.DEFAULT_LAYER);

    //Walk the list and return the first MediaViewer that contains the point.
    MediaViewer aMediaViewer = null;
    // Non-viewers are skipped, and the first match ends the search, so overlapping viewers resolve
    // to whichever comes first in the layer's list.
    for (int i = 0; i < componentsInLayer.length; i++)
    {
      if (componentsInLayer[i] instanceof MediaViewer)
      {
        aMediaViewer = (MediaViewer)componentsInLayer[i];
        //Must test the coords after being converted to the correct reference.
        Point viewerPoint = new Point(screenPoint);
        SwingUtilities.convertPointFromScreen(viewerPoint, aMediaViewer);
        if (isPointInRect(viewerPoint, aMediaViewer.getBounds()))
        {
          eclipsedMediaViewer = aMediaViewer;
          break;
        }
      }
    }

    return eclipsedMediaViewer;
  }

  /**
   * The remote counts as visible only when it is shown and not collapsed to 0x0; being minimized
   * alone does not change the result.
   */
  public boolean isVisible()
  {
    return super.isVisible() && !sizedToInvisible;
  }

  public boolean isMinimized() {
    return isMinimized;
  }

  abstract protected void createComponents();
  abstract protected void createButtons();

  /**
   * Keeps the current visibility and switches to minimized; the subclass exit hook runs before the
   * size changes.
   */
  public void minimize()
  {
    dispatchMouseExitEvents();
    setVisible(!sizedToInvisible, true);  // minimize the window
  }

  abstract protected void dispatchMouseExitEvents();

  /**
   * Only REMOTE_MINIMIZE is handled here, matched ignoring case, and it toggles between minimize
   * and restore; any other command does nothing in this method.
   */
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();

    if (command.equalsIgnoreCase(REMOTE_MINIMIZE)) {
      if (isMinimized) {
        restore();
      }
      else {
        minimize();
      }
    }
  }

  /**
   * Key events are accepted but ignored at this level.
   */
  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {}
  public void keyReleased(KeyEvent e) {}

  /**
   * Keeps the current visibility and leaves the minimized state, running the subclass exit hook
   * first.
   */
  protected void restore()
  {
    dispatchMouseExitEvents();
    setVisible(!sizedToInvisible, false);
  }

  protected JButton createButton(String action,
                                 String rolloverText,
                                 String passive,
                                 String rollover,
                                 String selected,
                                 ActionListener al)
  {
    // The rollover text doubles as the tooltip.
    return createButton(action, rolloverText, rolloverText, passive, rollover, selected, al);
  }

  /**
   * Loads the three icons by path and styles the button as a bare icon, with no border, fill,
   * focus ring or margin. The passive icon is also used when the button is disabled, so a disabled
   * button looks like an idle one. The passive path must resolve to an icon, because its width and
   * height set the button's size.
   */
  protected JButton createButton(String action,
                                 String rolloverText,
                                 String toolTipText,
                                 String passive,
                                 String rollover,
                                 String selected,
                                 ActionListener al)
  {
    ImageIcon passiveIcon = CoreUtilities.getIcon(passive);

    JButton aButton = new JButton(passiveIcon);
    // Hovering shows rolloverText in the status bar, and leaving restores the real status.
    CaptionListener cl = new CaptionListener(statusBar, rolloverText);
    aButton.addMouseListener(cl);
    aButton.setOpaque(false);

    aButton.setToolTipText(toolTipText);

    aButton.setBorderPainted(false);

    aButton.setMargin(new Insets(0, 0, 0, 0));

    aButton.setFocusPainted(false);
    aButton.setContentAreaFilled(false);

    aButton.setPressedIcon(CoreUtilities.getIcon(selected));
    aButton.setRolloverIcon(CoreUtilities.getIcon(rollover));
    aButton.setDisabledIcon(passiveIcon);

    aButton.setActionCommand(action);
    aButton.addActionListener(al);

    // From version 130 on, losing focus clears the rollover state so the rollover icon does not
    // stay on, and entering the button passes it to turnOffOtherButtonRollovers.
    if (InsightConstants.JVM_VERSION >= 130) {
      aButton.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
      });
     aButton.addMouseListener(new MouseAdapter() {
         public void mouseEntered(MouseEvent e)
         {
           turnOffOtherButtonRollovers((JButton)e.getSource());
         }
       });
    }
    aButton.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());

    aButton.setBackground(remoteColor);

    return aButton;
  }

  protected JButton createButton(String action,
                               String rolloverText,
                               ImageIcon passive,
                               ImageIcon rollover,
                               ImageIcon selected,
                               ActionListener al)
  {
    // Same as the path version, but the icons are already loaded; the rollover text doubles as the
    // tooltip.
    return createButton(action, rolloverText, rolloverText, passive, rollover, selected, al);
  }

  /**
   * Same styling as the path overload; passive must be non-null because its size is read.
   */
  protected JButton createButton(String action,
                                 String rolloverText,
                                 String toolTipText,
                                 ImageIcon passive,
                                 ImageIcon rollover,
                                 ImageIcon selected,
                                 ActionListener al)
  {
    JButton aButton = new JButton(passive);
    CaptionListener cl = new CaptionListener(statusBar, rolloverText);
    aButton.addMouseListener(cl);
    aButton.setOpaque(false);

    aButton.setToolTipText(toolTipText);

    aButton.setBorderPainted(false);

    aButton.setMargin(new Insets(0, 0, 0, 0));

    aButton.setFocusPainted(false);
    aButton.setContentAreaFilled(false);

    aButton.setPressedIcon(selected);
    aButton.setRolloverIcon(rollover);
    aButton.setDisabledIcon(passive);

    aButton.setActionCommand(action);
    aButton.addActionListener(al);

    if (InsightConstants.JVM_VERSION >= 130) {
      aButton.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
      });
     aButton.addMouseListener(new MouseAdapter() {
         public void mouseEntered(MouseEvent e)
         {
           turnOffOtherButtonRollovers((JButton)e.getSource());
         }
       });
    }

    aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

    aButton.setBackground(remoteColor);

    return aButton;
  }

  protected JButton createButton(String action,
                                 ResourceBundleString[] rolloverText,
                                 String passive,
                                 String rollover,
                                 String selected,
                                 ActionListener al)
  {
    // Locale-aware variant in which the rollover keys double as the tooltip keys.
    return createButton(action, rolloverText, rolloverText, passive, rollover, selected, al);
  }

  /**
   * Builds a LocaleAwareJButton so the tooltip can be given as resource keys, and the caption
   * listener passes those keys to the status bar instead of a fixed string.
   */
  protected JButton createButton(String action,
                                 ResourceBundleString[] rolloverText,
                                 ResourceBundleString[] toolTipText,
                                 String passive,
                                 String rollover,
                                 String selected,
                                 ActionListener al)
  {
    ImageIcon passiveIcon = CoreUtilities.getIcon(passive);

    JButton aButton = new LocaleAwareJButton(passiveIcon);
    CaptionListener cl = new CaptionListener(statusBar, rolloverText);
    aButton.addMouseListener(cl);
    aButton.setOpaque(false);

    ((LocaleAwareJButton)aButton).setToolTipText(toolTipText);

    aButton.setBorderPainted(false);

    aButton.setMargin(new Insets(0, 0, 0, 0));

    aButton.setFocusPainted(false);
    aButton.setContentAreaFilled(false);

    aButton.setPressedIcon(CoreUtilities.getIcon(selected));
    aButton.setRolloverIcon(CoreUtilities.getIcon(rollover));
    aButton.setDisabledIcon(passiveIcon);

    aButton.setActionCommand(action);
    aButton.addActionListener(al);

    if (InsightConstants.JVM_VERSION >= 130) {
      aButton.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
      });
      aButton.addMouseListener(new MouseAdapter() {
          public void mouseEntered(MouseEvent e)
          {
            turnOffOtherButtonRollovers((JButton)e.getSource());
          }
        });
    }

    aButton.setSize(passiveIcon.getIconWidth(), passiveIcon.getIconHeight());

    aButton.setBackground(remoteColor);

    return aButton;
  }

  protected JButton createButton(String action,
                                 ResourceBundleString[] rolloverText,
                                 ImageIcon passive,
                                 ImageIcon rollover,
                                 ImageIcon selected,
                                 ActionListener al)
  {
    // Key-based variant with preloaded icons; the rollover keys double as the tooltip keys.
    return createButton(action, rolloverText, rolloverText, passive, rollover, selected, al);
  }

  protected JButton createButton(String action,
                                 ResourceBundleString[] rolloverText,
                                 ResourceBundleString[] toolTipText,
                                 ImageIcon passive,
                                 ImageIcon rollover,
                                 ImageIcon selected,
                                 ActionListener al)
  {
    // Same as the key-based path overload except that the icons are used as given; passive must be
    // non-null for the size.
    JButton aButton = new LocaleAwareJButton(passive);
    CaptionListener cl = new CaptionListener(statusBar, rolloverText);
    aButton.addMouseListener(cl);
    aButton.setOpaque(false);

    ((LocaleAwareJButton)aButton).setToolTipText(toolTipText);

    aButton.setBorderPainted(false);

    aButton.setMargin(new Insets(0, 0, 0, 0));

    aButton.setFocusPainted(false);
    aButton.setContentAreaFilled(false);

    aButton.setPressedIcon(selected);
    aButton.setRolloverIcon(rollover);
    aButton.setDisabledIcon(passive);

    aButton.setActionCommand(action);
    aButton.addActionListener(al);

    if (InsightConstants.JVM_VERSION >= 130) {
      aButton.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
      });
      aButton.addMouseListener(new MouseAdapter() {
          public void mouseEntered(MouseEvent e)
          {
            turnOffOtherButtonRollovers((JButton)e.getSource());
          }
        });
    }

    aButton.setSize(passive.getIconWidth(), passive.getIconHeight());

    aButton.setBackground(remoteColor);

    return aButton;
  }

  /**
   * Empty hook, called when the mouse enters any button built here on version 130 or above;
   * subclasses can override it.
   */
  protected void turnOffOtherButtonRollovers(JButton b)
  {
  }

  /**
   * Logs at level 2, with COMPONENT_CODE as the prefix.
   */
  public static void debugOut(String s)
  {
    debugOut(s, 2);
  }

  public static void debugOut(String s, int level)
  {
    Debug.debugOut(COMPONENT_CODE + ": " + s, level);
  }

}
