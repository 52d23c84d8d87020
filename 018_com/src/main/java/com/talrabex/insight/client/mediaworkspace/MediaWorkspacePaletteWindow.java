/*
 * A floating palette panel with a grip strip along its top edge; pressing the grip brings the
 * panel forward and records where the press happened and the panel's bounds, and each drag moves
 * the panel by the total mouse travel since that press, clamped inside its parent. When the parent
 * is a JDesktopPane the press, drag and release go through that pane's desktop manager; otherwise
 * the panel calls setLocation itself. The panel is its own content pane with a null layout, and
 * dead mouse listeners on its body keep clicks there from reaching components beneath.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.DeadMouseAdapter;
import com.talrabex.insight.client.DeadMouseMotionAdapter;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.DesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class MediaWorkspacePaletteWindow extends JPanel
    implements MouseMotionListener, MouseListener {
  /** Use a thicker left and right border to get the lines on the sides of the title bar. */
  public static final Border GRIP_BORDER = new MatteBorder(1, 5, 1, 5, CollectionConfiguration.CONTROL_BACKGROUND);

  /** The height of the control grip, including a 1 pixel border on top and bottom. */
  public static final int CONTROL_GRIP_HEIGHT = 16 + 2;

  /**
   * Full-width strip at the top; it is the only component this class registers itself on as a
   * mouse listener.
   */
  protected JLabel controlGrip;
  /**
   * The container given to the constructor, which may differ from getParent(); setClosed removes
   * the panel from it and the grip clamps in mouseDragged measure against it.
   */
  protected Container parentContainer;
  /**
   * Null unless the parent passed to the constructor is a JDesktopPane. Without it the grip moves
   * the window itself, with no desktop manager.
   */
  protected JDesktopPane parentPane;

  /**
   * Logs at Debug.MEDIUM, prefixed with the class name.
   */
  public static void debugOut(String s) {
    debugOut(s, Debug.MEDIUM);
  }

  public static void debugOut(String s, int dbgLVL) {
    Debug.debugOut("MediaWorkspacePaletteWindow: " + s, dbgLVL);
  }

  /**
   * Bounds taken on press and kept for the whole drag, so each drag position is an offset from
   * where the panel started.
   */
  protected Rectangle startingBounds = new Rectangle(0, 0, 0, 0);
  /**
   * Press point in the grip's own coordinates, used to keep the grabbed point inside the parent.
   */
  protected int eventX;
  protected int eventY;
  /**
   * Press point in root-component coordinates; drag points are converted the same way, so their
   * difference is the mouse travel even though the grip itself moves.
   */
  protected int parentX;
  protected int parentY;

  /** Whether fast drag mode is enabled. Defaults to true. */
  protected boolean isFastDragModeEnabled = true;

  /**
   * Stores inParent but does not add the panel to it; the caller has to do that.
   */
  public MediaWorkspacePaletteWindow(Container inParent) {
    super(null);

    parentContainer = inParent;
    if (inParent instanceof JDesktopPane) {
      parentPane = (JDesktopPane) inParent;
    }

    // getContentPane returns this panel, so this clears the panel's own layout manager.
    getContentPane().setLayout(null);

    Container contentPane = getContentPane();
    contentPane.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

   if (InsightConstants.USE_RESOURCE_BUNDLE) {
      controlGrip = new LocaleAwareJLabel();
      ((LocaleAwareJLabel) controlGrip).setFont("D_BUTTON_FONT");
    } else {
      controlGrip = new JLabel();
      controlGrip.setFont(CollectionConfiguration.BUTTON_FONT);
    }
    controlGrip.addMouseListener(this);
    controlGrip.addMouseMotionListener(this);
    controlGrip.setOpaque(true);
    controlGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
    controlGrip.setBorder(GRIP_BORDER);
    controlGrip.setForeground(CollectionConfiguration.RULE_COLOR);

    contentPane.add(controlGrip);

    // Keep mouse events on the window from propagating to components below
    getContentPane().addMouseListener(new DeadMouseAdapter());
    getContentPane().addMouseMotionListener(new DeadMouseMotionAdapter());
  }

  /** Whether fast drag mode is enabled. Defaults to true. */
  public boolean isFastDragModeEnabled() {
    return isFastDragModeEnabled;
  }

  public void setFastDragModeEnabled(boolean newFastDragModeEnabled) {
    isFastDragModeEnabled = newFastDragModeEnabled;
  }

  public Container getContentPane() {
    return this;
  }

  public JDesktopPane getDesktopPane() {
    return parentPane;
  }

  public Container getParentContainer() {
    return parentContainer;
  }

  public void toFront() {
    moveToFront();
  }

  public void moveToFront() {
    if (getParent() != null && getParent() instanceof JLayeredPane) {
      ((JLayeredPane) getParent()).moveToFront(this);
    }
  }

  public void toBack() {
    moveToBack();
  }

  public void moveToBack() {
    if (getParent() != null && getParent() instanceof JLayeredPane) {
      ((JLayeredPane) getParent()).moveToBack(this);
    }
  }

  public void setClosed(boolean isClosed) {
    if (isClosed) {
      getParentContainer().remove(this);
      getParentContainer().repaint();
    }
  }

  /**
   * Every bounds change, including moves made by the desktop manager during a drag, is followed by
   * checkEclipsed when the pane's manager is a LunaDesktopManager.
   */
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    if (parentPane != null) {
      DesktopManager dm = parentPane.getDesktopManager();
      if (dm instanceof LunaDesktopManager) {
        ((LunaDesktopManager) dm).checkEclipsed();
      }
    }
  }

  /**
   * The grip is 18 px tall and spans the full width; with no layout manager, all other children
   * keep the bounds they were given.
   */
  public void doLayout() {
    super.doLayout();
    controlGrip.setBounds(0, 0, getWidth(), CONTROL_GRIP_HEIGHT);
  }

  public void mouseDragged(MouseEvent e) {
    if (e.getSource() instanceof JLabel) {
      if (e.getSource() == controlGrip) {
        Point pt = SwingUtilities.convertPoint( (Component) e.getSource(), e.getX(), e.getY(), null);
        Insets insets = getInsets();

        Dimension d = getParent().getSize();
        int maxWidth = d.width;
        int maxHeight = d.height;

        // Example: panel started at x=100, press at root x=300, mouse now at root x=250, so newX =
        // 100 - (300 - 250) = 50.
        int newX = startingBounds.x - (parentX - pt.x);
        int newY = startingBounds.y - (parentY - pt.y);

        // The first four clamps keep the grabbed point of the grip inside the parent's size.
        if (newX + insets.left <= -eventX) {
          newX = -eventX - insets.left;
        }

        if (newY + insets.top <= -eventY) {
          newY = -eventY - insets.top;
        }

        if (newX + eventX + insets.right > maxWidth) {
          newX = maxWidth - eventX - insets.right;
        }

        if (newY + eventY + insets.bottom > maxHeight) {
          newY = maxHeight - eventY - insets.bottom;
        }

        // Don't go below parent's height
        if (newY + controlGrip.getHeight() > parentContainer.getHeight()) {
          newY = parentContainer.getHeight() - controlGrip.getHeight();
        }

        // Don't go past the parent's width
        if (newX + controlGrip.getWidth() > parentContainer.getWidth()) {
          newX = parentContainer.getWidth() - controlGrip.getWidth();
        }

        // Don't go past the origin (upper left)
        if (newY < 0) {
          newY = 0;
        }
        if (newX < 0) {
          newX = 0;
        }
        if (parentPane != null) {
          getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
        } else {
          setLocation(newX, newY);
        }
      }
    }
  }

  public void mouseMoved(MouseEvent e) {}

  public void mouseClicked(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  /**
   * Any press this listener gets raises the panel, before the check on which component was
   * pressed.
   */
  public void mousePressed(MouseEvent e) {
    // Need to move window to front when clicking
    toFront();

    if (e.getSource() instanceof JLabel) {
      if (e.getSource() == controlGrip) {
        if (parentPane != null) {
          getDesktopPane().getDesktopManager().beginDraggingFrame(this);
        }

        Point pt = SwingUtilities.convertPoint( (Component) e.getSource(), e.getX(), e.getY(), null);
        eventX = e.getX();
        eventY = e.getY();
        parentX = pt.x;
        parentY = pt.y;

        // Snapshot that every later drag offset is measured from.
        startingBounds = getBounds();
      }
    }
  }

  /**
   * Matches beginDraggingFrame in mousePressed.
   */
  public void mouseReleased(MouseEvent e) {
    if (parentPane != null) {
      getDesktopPane().getDesktopManager().endDraggingFrame(this);
    }
  }

}
