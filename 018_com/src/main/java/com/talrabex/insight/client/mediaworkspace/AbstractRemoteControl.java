/*
 * Abstract floating remote-control palette for the media workspace. It sizes and places itself on
 * a desktop pane, hides by shrinking to zero size, and when minimized swaps to a compact panel in
 * the status bar. Mouse presses that land in the transparent corners of its drawn outline go to
 * the media viewer underneath, and that viewer gets the rest of the gesture until the release.
 * Subclasses supply buttons and key handling through the abstract methods and the createButton
 * helpers, which build borderless icon buttons that post captions to the shared status bar. The
 * minimize action command toggles between minimize and restore, and both first call
 * dispatchMouseExitEvents.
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

public abstract class AbstractRemoteControl extends MediaWorkspacePaletteWindow
    implements ActionListener, KeyListener
{
  public static final int REMOTE_WIDTH = 135;
  public static final int REMOTE_HEIGHT = 106;
  public static final Border WHITE_BORDER;
  public static final Font REMOTE_FONT;
  public static final Color DEFAULT_REMOTE_COLOR;
  /**
   * Action command that actionPerformed compares case-insensitively to toggle between the full
   * remote and its status-bar form.
   */
  public static final String REMOTE_MINIMIZE = "minimize-maximize-remote-control";
  public static final int BUTTON_SPACING = 8;
  public static final Color POSITION_LABEL_TEXT_COLOR;
  public static final int PROGRESS_BAR_MAX_WIDTH = 74;
  public static final int PROGRESS_BAR_HEIGHT = 3;
  /**
   * Prefix that debugOut puts before every message; it is not final, so reassigning it changes the
   * prefix for all remotes.
   */
  public static String COMPONENT_CODE = "AbstractRemoteControl";
  /**
   * The static block at the end of the class sets DEFAULT_REMOTE_COLOR before this runs, because
   * class initialization finishes before any instance field is initialized; every created button
   * uses this color as its background.
   */
  protected Color remoteColor = DEFAULT_REMOTE_COLOR;
  protected JLabel remoteBackground;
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
   * Compact panel added to the status bar while the remote is minimized.
   */
  protected NoLayoutPanel minimizedRemote = null;
  protected boolean isMinimized = false;
  protected StatusBar statusBar;
  /**
   * True when the remote is hidden by being sized to 0 x 0 rather than by Swing visibility;
   * isVisible folds this in.
   */
  protected boolean sizedToInvisible = false;
  /**
   * Viewer that receives forwarded mouse events; mousePressed sets it on a transparent press and
   * mouseReleased clears it, so it is non-null only during such a gesture.
   */
  protected MediaViewer eclipsedMediaViewer = null;
  /**
   * Whether the latest press fell outside the drawn outline; mouseDragged uses it to choose
   * between superclass handling and forwarding.
   */
  protected boolean transparentPoint = false;
  protected Rectangle bounds = null;
  
  public AbstractRemoteControl(JDesktopPane pane, StatusBar statusBar)
  {
    super(pane);
    // Rectangle 30 px left of the parent pane's right edge (after also subtracting the current
    // width), at the top, with the full 135 x 106 size.
    bounds = new Rectangle(parentPane.getWidth() - getWidth() - 30, 0, 135, 106);
    this.statusBar = statusBar;

    setFastDragModeEnabled(false);
  
    getContentPane();
    
    CaptionListener listener;
    // With resource bundles on, the grip caption is resolved from a key; otherwise a fixed English
    // string is shown.
    if (InsightConstants.USE_RESOURCE_BUNDLE)
    {  
      listener = new CaptionListener(this.statusBar, new ResourceBundleString[] {new KeyString("T_MOVE_REMOTE")});
    }
    else
    {
      listener = new CaptionListener(this.statusBar, "Move the remote.");
    }
    // Hovering the grip posts the move caption to the status bar, and leaving it restores the
    // normal status.
    controlGrip.addMouseListener(listener);
    controlGrip.setBorder(null);
    controlGrip.setOpaque(false);
    
    // The panel reports its current size as its preferred size, so a layout in the status bar
    // keeps whatever size is set on it.
    minimizedRemote = new NoLayoutPanel()
    {
      @Override
	public Dimension getPreferredSize()
      {
        return minimizedRemote.getSize();
      }
    };

    // Full size must be set before the location below, which subtracts getWidth and getHeight.
    setSize(REMOTE_WIDTH, REMOTE_HEIGHT);

    // Calls the superclass directly, so the overriding setVisible, which resizes and touches the
    // status bar, is skipped during construction.
    super.setVisible(true);
    
    // Leaves 134 px (progress bar width 74 plus 60) to the right and 30 px below; on a 1024 x 768
    // pane the remote lands at (755, 632).
    setLocation(pane.getWidth() - getWidth() - PROGRESS_BAR_MAX_WIDTH - 60, pane.getHeight() - getHeight() - 30);
    // Sends content-pane mouse events to the overrides below, which choose between superclass
    // handling and forwarding to a viewer.
    getContentPane().addMouseListener(this);
    getContentPane().addMouseMotionListener(this);
    
    // Non-opaque, so the corners outside the drawn outline let the windows behind show through.
    setOpaque(false);
    ((JComponent)getContentPane()).setOpaque(false); 
  }
  
  @Override
public void doLayout()
  {
    super.doLayout();
  }

  @Override
public void setVisible(boolean visible)
  {
    setVisible(visible, isMinimized);
  }
  
  /**
   * Hides by shrinking instead of calling the superclass, so the window stays shown, and adds or
   * removes the status-bar panel to match. Going from full to minimized and visible shrinks the
   * remote to 0 x 0 and adds minimizedRemote; restoring while visible removes the panel and sets
   * 135 x 106 again.
   */
  public void setVisible(boolean visible, boolean isMinimized)
  {
    boolean wasSizedVisible = !sizedToInvisible;
    boolean wasMinimized = this.isMinimized;

    sizedToInvisible = !visible;
    this.isMinimized = isMinimized;

    if (!this.isMinimized)
    {
      // Leaving minimized mode, so the compact panel comes out of the status bar.
      if (wasMinimized)
      {
        statusBar.removeControlPanel(minimizedRemote);
      }
      
      if (visible)
      {
        setSize(REMOTE_WIDTH, REMOTE_HEIGHT);
        // Lays out the children again now that the size is back from 0 x 0.
        doLayout();          
      }
      else
      {
        setSize(0, 0);
      }
    }
    else
    {
      // Only the switch into minimized mode shrinks the remote; staying minimized leaves the size
      // as it is.
      if (!wasMinimized)
      {
        setSize(0, 0);
      }
    
      if (visible)
      {
        statusBar.addControlPanel(minimizedRemote);
      }
      else
      {         
        statusBar.removeControlPanel(minimizedRemote);      
      }
    }
  }

  public abstract void upArrowPressed();
  public abstract void downArrowPressed();
  public abstract void leftArrowPressed();
  public abstract void rightArrowPressed();
  public abstract void homeButtonPressed();
  public abstract void endButtonPressed();
  public abstract void pageUpButtonPressed();
  public abstract void pageDownButtonPressed();
  public abstract void bKeyPressed();
  public abstract void f5KeyPressed();
  
  public abstract void setMediaLoadProgress(int percent);

  /**
   * Drags that began on a transparent point are passed to the media viewer found under the press,
   * using the transparentPoint flag and the viewer set in mousePressed.
   */
  public void mouseDragged(MouseEvent e)
  {
    if (!transparentPoint)
    {
      super.mouseDragged(e);
    }
    else
    {
      // Null when no viewer lay under the press, in which case the drag is dropped.
      if (eclipsedMediaViewer != null)
      {
        eclipsedMediaViewer.mouseDragged(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
      }
    }
  }

  /**
   * Each press is classified once, and the result holds until the next press and steers
   * mouseDragged.
   */
  public void mousePressed(MouseEvent e)
  {
    transparentPoint = isPointTransparent(e.getPoint());
    
    if (!transparentPoint)
    {
      super.mousePressed(e);
    }
    else
    {
      // Only a transparent press looks for a viewer; a press on the outline leaves
      // eclipsedMediaViewer as it was, which is null after a forwarded gesture's release.
      eclipsedMediaViewer = findEclipsedMediaViewer(e.getPoint());
      if (eclipsedMediaViewer != null)
      {
        eclipsedMediaViewer.mousePressed(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
      }
    }
  }  

  /**
   * Moves, clicks, enters and exits are forwarded only while a transparent-press gesture is
   * active; otherwise the remote ignores them here.
   */
  public void mouseMoved(MouseEvent e)
  {
    if (eclipsedMediaViewer != null)
    {
      eclipsedMediaViewer.mouseMoved(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }

  public void mouseClicked(MouseEvent e)
  {
    if (eclipsedMediaViewer != null)
    {
      eclipsedMediaViewer.mouseClicked(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }


  public void mouseEntered(MouseEvent e)
  {
    if (eclipsedMediaViewer != null)
    {
      eclipsedMediaViewer.mouseEntered(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }


  public void mouseExited(MouseEvent e)
  {
    if (eclipsedMediaViewer != null)
    {
      eclipsedMediaViewer.mouseExited(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
    }
  }

  /**
   * The superclass always sees the release, even during a forwarded gesture; then the viewer gets
   * it and forwarding ends.
   */
  public void mouseReleased(MouseEvent e)
  {
    super.mouseReleased(e);

    if (eclipsedMediaViewer != null)
    {
      eclipsedMediaViewer.mouseReleased(SwingUtilities.convertMouseEvent(this, e, eclipsedMediaViewer));
      // Clearing the viewer stops later moves and clicks from reaching it.
      eclipsedMediaViewer = null;
    }
  }

  private boolean isPointTransparent(Point p)
  {
    // Points outside the remote's drawn outline are treated as transparent

    int x = p.x;
    // Flipping y lets the outline edges be written as lines with y pointing up.
    int y = -1 * p.y;

    // A point is transparent when it lies in any of four corner triangles cut by 45-degree lines:
    // x + y <= 43 top left, x - y >= 90 top right, y - x >= 62 bottom left, x + y >= 196 bottom
    // right. For (10, 10) the sum 20 is at most 43, so the point is transparent; the centre (67,
    // 53) meets none of the four and is opaque.
    return (y >= x - 43 || y >= 90 - x || y <= -1 * (x + 62) || y <= x - 196);
  }

  /**
   * Only the rectangle's width and height are used, so p must already be relative to the component
   * that r came from.
   */
  private boolean isPointInRect(Point p, Rectangle r)
  {
    return (p.x >= 0 && p.y >= 0 && p.x < r.width && p.y < r.height);
  }

  /**
   * Converts the point to screen coordinates, then into each MediaViewer in the pane's default
   * layer, and returns the first one, in getComponentsInLayer order, whose area contains it;
   * returns null if none does. Components of other types in that layer do not stop the search.
   */
  private MediaViewer findEclipsedMediaViewer(Point databasePanelPoint)
  {
    MediaViewer foundMediaViewer = null;    
    Point p = new Point(databasePanelPoint);

    SwingUtilities.convertPointToScreen(p, this);

    Component[] layerComps = parentPane.getComponentsInLayer(JLayeredPane.DEFAULT_LAYER);
    Component comp = null;
    Point backComp = null;
    MediaViewer topComp = null;

    for (int i = 0; i < layerComps.length; i++)
    {
      if (layerComps[i] instanceof MediaViewer)
      {      
        backComp = new Point(p);
        topComp = (MediaViewer)layerComps[i];

        SwingUtilities.convertPointFromScreen(backComp, topComp);

        if (isPointInRect(backComp, topComp.getBounds()))
        {
          foundMediaViewer = topComp;
          break;
        }
      }
    }

    return foundMediaViewer;
  }

  protected abstract void createComponents();
  protected abstract void createButtons();
  protected abstract void dispatchMouseExitEvents();

  /**
   * Mouse exit events go out before the buttons change, then the remote returns to full form with
   * its visible or hidden state kept.
   */
  protected void restore()
  {
    dispatchMouseExitEvents();
    setVisible(!sizedToInvisible, false);
  }

  @Override
public boolean isVisible()
  {
    // Because hiding is done by shrinking, the superclass can report visible while the remote is
    // hidden; this check covers that case.
    return super.isVisible() && !sizedToInvisible;
  }

  public boolean isMinimized()
  {
    return isMinimized;
  }

  /**
   * Like restore, but switches to the status-bar panel.
   */
  public void minimize()
  {
    dispatchMouseExitEvents();
    setVisible(!sizedToInvisible, true);
  }

  public void actionPerformed(ActionEvent ae)
  {
    // Any other command reaching this listener is ignored here.
    if (ae.getActionCommand().equalsIgnoreCase(REMOTE_MINIMIZE))
    {
      if (isMinimized)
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
   * The caption doubles as the tooltip.
   */
  protected JButton createButton(String actionCommand, String caption, String iconFileName, String rolloverFileName, String depressedFileName,
      ActionListener listener)
  {
    return createButton(actionCommand, caption, caption, iconFileName, rolloverFileName, depressedFileName, listener);
  }

  /**
   * Loads the three icons by file name and builds a borderless, unfilled, zero-margin button that
   * shows the caption in the status bar on hover. The disabled icon is the normal one, so a
   * disabled button looks unchanged.
   */
  protected JButton createButton(String actionCommand, String caption, String toolTip, String iconFileName, String rolloverFileName, String depressedFileName,
      ActionListener listener)
  {

    ImageIcon icon = CoreUtilities.getIcon(iconFileName);

    JButton button = new JButton(icon);
    button.addMouseListener(new CaptionListener(statusBar, caption));
    button.setOpaque(false);
    button.setToolTipText(toolTip);
    button.setBorderPainted(false);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);
    button.setPressedIcon(CoreUtilities.getIcon(depressedFileName));
    button.setRolloverIcon(CoreUtilities.getIcon(rolloverFileName));
    button.setDisabledIcon(icon);
    button.setActionCommand(actionCommand);
    button.addActionListener(listener);
    
    // On JVM version 130 and above, losing focus clears the rollover look, and entering the button
    // calls turnOffOtherButtonRollovers so subclasses can clear the others.
    if (InsightConstants.JVM_VERSION >= 130)
    {
      button.addFocusListener(
        new FocusAdapter()
        {
          @Override
		public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
        }
      );    

      button.addMouseListener
      ( 
         new MouseAdapter()
         {
           @Override
		public void mouseEntered(MouseEvent me)
           {
        	turnOffOtherButtonRollovers((JButton)me.getSource());             
           }
         }
      );		
    }

    // Sized from the normal icon, so the button can be placed with explicit bounds.
    button.setSize(icon.getIconWidth(), icon.getIconHeight());
    button.setBackground(remoteColor);
    
    return button;
  }
  
  /**
   * Same as the file-name form but takes icons already loaded; the caption doubles as the tooltip.
   */
  protected JButton createButton(String actionCommand, String caption, ImageIcon image, ImageIcon rolloverImage, ImageIcon depressedImage,
      ActionListener listener)
  {
    return createButton(actionCommand, caption, caption, image, rolloverImage, depressedImage, listener);
  }

  protected JButton createButton(String actionCommand, String caption, String toolTip, ImageIcon image, ImageIcon rolloverImage, ImageIcon depressedImage,
      ActionListener listener)
  {
    JButton button = new JButton(image);
    button.addMouseListener(new CaptionListener(statusBar, caption));
    button.setOpaque(false);
    button.setToolTipText(toolTip);
    button.setBorderPainted(false);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);
    button.setPressedIcon(depressedImage);
    button.setRolloverIcon(rolloverImage);
    button.setDisabledIcon(image);
    button.setActionCommand(actionCommand);
    button.addActionListener(listener);
    
    if (InsightConstants.JVM_VERSION >= 130)
    {
      button.addFocusListener(
        new FocusAdapter()
        {
          @Override
		public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
        }
      );    
      
      button.addMouseListener
      ( 
         new MouseAdapter()
         {
           @Override
		public void mouseEntered(MouseEvent me)
           {
        	turnOffOtherButtonRollovers((JButton)me.getSource()); 
           }
         }
      );		
    }


    button.setSize(image.getIconWidth(), image.getIconHeight());
    button.setBackground(remoteColor);
    
    return button;
  }

  /**
   * Locale-aware form in which the caption keys also serve as tooltip keys.
   */
  protected JButton createButton(String actionCommand,  ResourceBundleString[] captionKeys, String iconFileName, String rolloverFileName, String depressedFileName,
      ActionListener listener)
  {
    return createButton(actionCommand, captionKeys, captionKeys, iconFileName, rolloverFileName, depressedFileName, listener);
  }

  /**
   * Builds a LocaleAwareJButton so that caption and tooltip come from resource keys; otherwise it
   * matches the file-name form.
   */
  protected JButton createButton(String actionCommand,  ResourceBundleString[] captionKeys, ResourceBundleString[] toolTipKeys, String iconFileName, String rolloverFileName, String depressedFileName,
      ActionListener listener)
  {
    ImageIcon icon = CoreUtilities.getIcon(iconFileName);
    JButton button = new LocaleAwareJButton(icon);

    button.addMouseListener(new CaptionListener(statusBar, captionKeys));
    button.setOpaque(false);
    ((LocaleAwareJButton)button).setToolTipText(toolTipKeys);
    button.setBorderPainted(false);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);
    button.setPressedIcon(CoreUtilities.getIcon(depressedFileName));
    button.setRolloverIcon(CoreUtilities.getIcon(rolloverFileName));
    button.setDisabledIcon(icon);
    button.setActionCommand(actionCommand);
    button.addActionListener(listener);
    
    if (InsightConstants.JVM_VERSION >= 130)
    {
      button.addFocusListener(
        new FocusAdapter()
        {
          @Override
		public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
        }
      );    
      
      button.addMouseListener
      ( 
         new MouseAdapter()
         {
           @Override
		public void mouseEntered(MouseEvent me)
           {
        	turnOffOtherButtonRollovers((JButton)me.getSource()); 
           }
         }
      );		
    }

    button.setSize(icon.getIconWidth(), icon.getIconHeight());
    button.setBackground(remoteColor);
    
    return button;
  }
  
  protected JButton createButton(String actionCommand, ResourceBundleString[] captionKeys, ImageIcon image, ImageIcon rolloverImage, ImageIcon depressedImage,
      ActionListener listener)
  {
    return createButton(actionCommand, captionKeys, captionKeys, image, rolloverImage, depressedImage, listener);
  }


  protected JButton createButton(String actionCommand, ResourceBundleString[] captionKeys, ResourceBundleString[] toolTipKeys, ImageIcon image, ImageIcon rolloverImage, ImageIcon depressedImage,
      ActionListener listener)
  {
    JButton button = new LocaleAwareJButton(image);
    button.addMouseListener(new CaptionListener(statusBar, captionKeys));
    button.setOpaque(false);
    ((LocaleAwareJButton)button).setToolTipText(toolTipKeys);
    button.setBorderPainted(false);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);
    button.setPressedIcon(depressedImage);
    button.setRolloverIcon(rolloverImage);
    button.setDisabledIcon(image);
    button.setActionCommand(actionCommand);
    button.addActionListener(listener);
    
    if (InsightConstants.JVM_VERSION >= 130)
    {
      button.addFocusListener(
        new FocusAdapter()
        {
          @Override
		public void focusLost(FocusEvent e)
          {
            ((JButton)e.getSource()).getModel().setRollover(false);
          }
        }
      );    
      
      button.addMouseListener
      ( 
         new MouseAdapter()
         {
           @Override
		public void mouseEntered(MouseEvent me)
           {
        	turnOffOtherButtonRollovers((JButton)me.getSource()); 
           }
         }
      );		
    }

    button.setSize(image.getIconWidth(), image.getIconHeight());
    button.setBackground(remoteColor);

    return button;
  }
  
  /**
   * Empty hook that runs when the mouse enters any created button, on JVM version 130 and above.
   */
  protected void turnOffOtherButtonRollovers(JButton b)
  {
    // OVERIDE THIS
  }  

  /**
   * Key handlers do nothing here; subclasses override those they need.
   */
  public void keyTyped(KeyEvent ke)
  {
    // OVERIDE THIS
  }

  public void keyPressed(KeyEvent ke)
  {
    // OVERIDE THIS
  }  

  public void keyReleased(KeyEvent ke)
  {
    // OVERIDE THIS
  }  
  
  /**
   * Logs at Debug.MEDIUM.
   */
  public static void debugOut(String msg)
  {
    debugOut(msg, Debug.MEDIUM);
  }
  
  public static void debugOut(String msg, int lev)
  {
    Debug.debugOut(COMPONENT_CODE + ": " + msg, lev);
  }

  /**
   * Runs at class initialization, before any constructor, so instance fields that read these
   * constants see set values.
   */
  static
  {
    WHITE_BORDER = new MatteBorder(2, 2, 2, 2, Color.white);

    REMOTE_FONT = new Font("Arial", Font.BOLD, 10);

    DEFAULT_REMOTE_COLOR = new Color(62, 62, 62);

    POSITION_LABEL_TEXT_COLOR = new Color(156, 156, 156);
  }



}
