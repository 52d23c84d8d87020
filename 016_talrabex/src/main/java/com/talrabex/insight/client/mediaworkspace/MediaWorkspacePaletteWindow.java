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

/**
 * Lightweight panel acting as a movable window inside a desktop pane. It is its own content pane
 * and is dragged by its grip through the desktop manager.
 */
public class MediaWorkspacePaletteWindow extends JPanel implements MouseMotionListener, MouseListener
{
  public static final Border GRIP_BORDER = new MatteBorder(1, 5, 1, 5, CollectionConfiguration.CONTROL_BACKGROUND);

  public static final int CONTROL_GRIP_HEIGHT = 18;
  
  protected JLabel controlGrip;

  protected Container parentContainer;

  protected JDesktopPane parentPane;

  /**
   * Passes a string to the debug output stream at debug level 2
   */
  public static void debugOut(String message) { debugOut(message, 2); }

  /**
   * Passes a string to the debug output stream at the given debug level.
   *
   * @param message, the debug message to be passed to debugOut
   * @param localDebugValue, the debug level of the message
   */
  public static void debugOut(String message, int localDebugValue)
  {
    Debug.debugOut("MediaWorkspacePaletteWindow: " + message, localDebugValue);

  }//end debugOut
  
  protected int eventX,  eventY;

  protected int parentX, parentY;

  protected Rectangle startingBounds = new Rectangle(0, 0, 0, 0);
  
  protected boolean isFastDragModeEnabled = true;
  
  public MediaWorkspacePaletteWindow(Container parent)
  {
    super(null);

    parentContainer = parent;

    // Only a JDesktopPane parent supplies the desktop manager used for dragging and for the
    // eclipse check in setBounds; without one the grip moves the window itself.
    if (parent instanceof JDesktopPane)
      parentPane = (JDesktopPane)parent;

    getContentPane().setLayout(null);

    Container pane = getContentPane();
    pane.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

    if (InsightConstants.USE_RESOURCE_BUNDLE)
    {
      controlGrip = new LocaleAwareJLabel();
      ((LocaleAwareJLabel)controlGrip).setFont("D_BUTTON_FONT");
    }
    else
    {
      controlGrip = new JLabel();
      controlGrip.setFont(CollectionConfiguration.BUTTON_FONT);
    }
    
    controlGrip.addMouseListener(this);
    controlGrip.addMouseMotionListener(this);

    controlGrip.setOpaque(true);
    controlGrip.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
    controlGrip.setBorder(GRIP_BORDER);
    controlGrip.setForeground(CollectionConfiguration.RULE_COLOR);

    pane.add(controlGrip);

    // Swing sends mouse events to the deepest component that has listeners. These swallow clicks
    // on the window body so they do not reach components beneath it.
    getContentPane().addMouseListener(new DeadMouseAdapter());
    getContentPane().addMouseMotionListener(new DeadMouseMotionAdapter());

  }//end constructor

  public boolean isFastDragModeEnabled() {
	return isFastDragModeEnabled;
  }

  public void setFastDragModeEnabled(boolean enabled) {
	isFastDragModeEnabled = enabled;
  }

  /**
   * Mirrors the JInternalFrame API; the panel is its own content pane.
   */
  public Container getContentPane()
  {
    return this;
  }

  public JDesktopPane getDesktopPane()
  {
    return parentPane;
  }

  public Container getParentContainer()
  {
    return parentContainer;
  }

  public void toFront()
  {
    moveToFront();
  }

  public void moveToFront()
  {
    // Stacking order is changed only inside a JLayeredPane; under any other parent this does
    // nothing.
    if ((getParent() != null) && (getParent() instanceof JLayeredPane))
    {
      JLayeredPane layeredPane = (JLayeredPane)getParent();
      layeredPane.moveToFront(this);
    }
  }

  public void toBack()
  {
    moveToBack();
  }

  public void moveToBack()
  {
    if ((getParent() != null) && (getParent() instanceof JLayeredPane))
    {
      JLayeredPane layeredPane = (JLayeredPane)getParent();
      layeredPane.moveToBack(this);
    }
  }

  /**
   * false has no effect.
   */
  public void setClosed(boolean close)
  {
    if (close)
    {
      getParentContainer().remove(this);
      getParentContainer().repaint();
    }
  }

  public void setBounds(int x, int y, int width, int height)
  {
    // Every move or resize re-runs the eclipse check when the desktop manager is a
    // LunaDesktopManager.
    super.setBounds(x, y, width, height);

    if (parentPane != null)
    {
      DesktopManager dManager = parentPane.getDesktopManager();
      
      if (dManager instanceof LunaDesktopManager)
        ((LunaDesktopManager)dManager).checkEclipsed();
    }
  }

  public void doLayout()
  {
    super.doLayout();
    controlGrip.setBounds(0, 0, getWidth(), CONTROL_GRIP_HEIGHT);
  }

  /**
   * Invoked when a mouse button is pressed on a component and then 
   * dragged.  <code>MOUSE_DRAGGED</code> events will continue to be
   * delivered to the component where the drag originated until the 
   * mouse button is released (regardless of whether the mouse position 
   * is within the bounds of the component).
   * <p>
   * Due to platform-dependent Drag&Drop implementations,
   * <code>MOUSE_DRAGGED</code> events may not be delivered during a native
   * Drag&Drop operation.
   */
  public void mouseDragged(MouseEvent e)
  {
    if (e.getSource() == controlGrip)
    {
      // Root-relative coordinates stay stable while the window moves; grip-relative ones would
      // shift with each drag step.
      Point p = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), null );

      Insets insets = getInsets();
      Dimension parentSize = getParent().getSize();
      int pWidth = parentSize.width;
      int pHeight = parentSize.height;

      // Start position plus pointer travel since the press. Example: start x 100, pressed at root
      // x 250, now at 270 → 120.
      int newX = (startingBounds.x - (parentX - p.x));
      int newY = (startingBounds.y - (parentY - p.y));

      // These four checks keep the grabbed point of the grip inside the parent.
      if (newX + insets.left <= -eventX)
        newX = (-eventX - insets.left);

      if (newY + insets.top <= -eventY)
        newY = (-eventY - insets.top);

      if (newX + eventX + insets.right > pWidth)
        newX = (pWidth - eventX - insets.right);

      if (newY + eventY + insets.bottom > pHeight)
        newY = (pHeight - eventY - insets.bottom);

      // Keeps the whole grip inside the parent container.
      if (newY + controlGrip.getHeight() > parentContainer.getHeight())
        newY = parentContainer.getHeight() - controlGrip.getHeight();
    
      if (newX + controlGrip.getWidth() > parentContainer.getWidth())
        newX = parentContainer.getWidth() - controlGrip.getWidth();
    
      // Applied last, so the top-left edge wins when the grip is larger than the parent.
      if (newY < 0) newY = 0;
      if (newX < 0) newX = 0;
      
      if (parentPane != null)
        getDesktopPane().getDesktopManager().dragFrame(this, newX, newY);
      else
        setLocation(newX, newY);
      
    }//end if (e.source == controlGrip)
  }

  /**
   * Invoked when the mouse has been moved on a component
   * (with no buttons down).
   */
  public void mouseMoved(MouseEvent e)
  {
  }

  /**
   * Invoked when the mouse button has been clicked (pressed
   * and released) on a component.
   */
  public void mouseClicked(MouseEvent e)
  {
  }

  /**
   * Invoked when the mouse enters a component.
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Invoked when a mouse button has been pressed on a component.
   */
  public void mousePressed(MouseEvent e)
  {
    // Any press raises the window, not only a press on the grip.
    toFront();

    if (e.getSource() == controlGrip)
    {
      if (parentPane != null)
        getDesktopPane().getDesktopManager().beginDraggingFrame(this);

      Point p = SwingUtilities.convertPoint( (Component)e.getSource(), e.getX(), e.getY(), null );
      // Grip-local offset of the press, used by the clamping in mouseDragged.
      eventX = e.getX();
      eventY = e.getY();
      parentX = p.x;
      parentY = p.y;
      // getBounds returns a fresh Rectangle, so later moves do not change this starting point.
      startingBounds = getBounds();
    }//end if (e.source == controlGrip)

  }

  /**
   * Invoked when a mouse button has been released on a component.
   */
  public void mouseReleased(MouseEvent e)
  {
    if (parentPane != null)
      getDesktopPane().getDesktopManager().endDraggingFrame(this);
  }

}//end MediaWorkspacePaletteWindow
