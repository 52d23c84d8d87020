/*
 * Shows a palette window with the large thumbnail of the current media viewer. It hides itself
 * when the viewer is closing, its resolution is below LARGE_THUMBNAIL_THRESHOLD or it has no large
 * thumbnail. The thumbnail subclass built in the constructor calls checkVisibility on each viewer
 * change. That method feeds the two-argument setVisible, which hides the frame by sizing it to 0×0
 * rather than through Swing. setVisible also swaps the frame for a small strip on the status bar
 * when minimized. Both title-bar buttons send one command, and actionPerformed toggles between
 * minimize and restore.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class LargeThumbnailFrame extends MediaWorkspacePaletteWindow implements MouseMotionListener, MouseListener, ActionListener
{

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
    Debug.debugOut("LargeThumbnailFrame: " + message, localDebugValue);

  }//end debugOut

  /**
   * Strip that stands in for the frame on the status bar while minimized; minimize() refills it
   * with minimizedLabel and restoreButton each time.
   */
  protected JPanel minimizedWindow;

  protected JLabel minimizedLabel = new JLabel();

  /**
   * Shared by the minimize and restore buttons, so actionPerformed decides what to do from
   * isMinimized, not from which button fired.
   */
  public static final String MINIMIZE_COMMAND = "thumbnail-window-control-minimize";

  protected JButton minimizeButton;

  protected JButton restoreButton;

  public static final Border BUTTON_BORDER = new MatteBorder(0, 3, 0, 3, CollectionConfiguration.CONTROL_BACKGROUND);

  public ControlPanelThumbnail thumbnail;

  protected StatusBar statusBar;

  /**
   * True while the frame is hidden by being sized to 0×0; Swing still counts the panel as visible,
   * so isVisible checks this flag as well.
   */
  protected boolean sizedToInvisible = false;

  /**
   * The one-argument setVisible passes this flag on, so visibility checks from the thumbnail keep
   * a minimized frame minimized.
   */
  protected boolean isMinimized = false;

  protected MediaWorkspace mediaWorkspace;

  public LargeThumbnailFrame(MediaWorkspace mediaWorkspace)
  {
    super(mediaWorkspace.getDesktop());

    this.mediaWorkspace = mediaWorkspace;
    statusBar = mediaWorkspace.getStatusBar();

    minimizeButton = SimpleComponent.createImageButton(UIManager.getIcon("InsightInternalWindow.minimizeIcon"), null, null, MINIMIZE_COMMAND, null, this);
    restoreButton = SimpleComponent.createImageButton(InsightInternalWindow.PASSIVE_RESTORE_ICON, InsightInternalWindow.ROLLOVER_RESTORE_ICON, null, MINIMIZE_COMMAND, null, this);

    CaptionListener cl;

    // Each button gets a CaptionListener on the status bar with its caption, as a bundle key when
    // resource bundles are in use, otherwise as literal text.
    if (InsightConstants.USE_RESOURCE_BUNDLE)
      cl = new CaptionListener(statusBar, new ResourceBundleString[] {new KeyString("T_RESTORE_THE_THUMBNAIL_WINDOW")});
    else
      cl = new CaptionListener(statusBar, "Restore the thumbnail window");

    restoreButton.addMouseListener(cl);

    if (InsightConstants.USE_RESOURCE_BUNDLE)
      cl = new CaptionListener(statusBar, new ResourceBundleString[] {new KeyString("T_MINIMIZE_THE_THUMBNAIL_WINDOW")});
    else
      cl = new CaptionListener(statusBar, "Minimize the thumbnail window");

    minimizeButton.addMouseListener(cl);

    minimizedWindow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    minimizedWindow.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
    minimizedWindow.setOpaque(true);

    if (InsightConstants.USE_RESOURCE_BUNDLE)
      minimizedLabel = new LocaleAwareJLabel(new ResourceBundleString[] {new KeyString("T_THUMBNAIL")});
    else
      minimizedLabel = new JLabel("Thumbnail");

    minimizedLabel.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
    minimizedLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
    minimizedLabel.setBorder(BUTTON_BORDER);

    restoreButton.setBorder(BUTTON_BORDER);

    // The thumbnail width comes from the second entry of InsightConstants.SIZES. The overrides
    // supply the viewer's large thumbnail and re-run checkVisibility after each viewer change,
    // passing true only when the viewer is closing.
    thumbnail = new ControlPanelThumbnail(statusBar, InsightConstants.SIZES[1].width)
    {
      public ImageIcon retrieveThumbnail(MediaViewer mediaView)
      {
        return mediaView.getLargeThumbnail();
      }

      public void setMediaView(MediaViewer mediaView)
      {
        super.setMediaView(mediaView);
        LargeThumbnailFrame.this.checkVisibility(mediaView, false);
      }

      public void resolutionChanged(MediaViewer mediaView)
      {
        super.resolutionChanged(mediaView);
        LargeThumbnailFrame.this.checkVisibility(mediaView, false);
      }

      public void imageViewerClosing(MediaViewer mediaView)
      {
        super.mediaViewerClosing(mediaView);
        LargeThumbnailFrame.this.checkVisibility(mediaView, true);
      }
    };

    Container pane = getContentPane();
    // Index 0 puts the button first in the z-order, so it paints over and takes clicks from the
    // grip that doLayout stretches beneath it.
    pane.add(minimizeButton, 0);

    if (InsightConstants.USE_RESOURCE_BUNDLE)
    {
      // The cast relies on the palette constructor having created controlGrip as a
      // LocaleAwareJLabel under this same flag.
      cl = new CaptionListener(statusBar, new ResourceBundleString[] {new KeyString("T_MOVE_THE_THUMBNAIL_WINDOW")});
      ((LocaleAwareJLabel)controlGrip).setText(new ResourceBundleString[]{new KeyString("T_THUMBNAIL")});
    }
    else
    {
      cl = new CaptionListener(statusBar, "Move the thumbnail window");
      controlGrip.setText("Thumbnail");
    }

    controlGrip.setForeground(CollectionConfiguration.TEXT_COLOR);
    controlGrip.addMouseListener(cl);

    pane.add(thumbnail);
    // This goes through the override below with isMinimized false, so it gives the frame its full
    // size, which the placement below reads back through getWidth and getHeight.
    setVisible(true);

    int yPosition;

    // Sits 10 pixels above the control panel, or 320 above the desktop's bottom if there is none;
    // e.g. a panel top at 600 and a frame 230 high give y = 360. Negative results clamp to 0, and
    // x leaves 30 pixels at the right.
    if (mediaWorkspace.getControlPanel() != null)
      yPosition = mediaWorkspace.getControlPanel().getY() - getHeight() - 10;
    else
      yPosition = parentPane.getHeight() - getHeight() - 320;

    if (yPosition < 0)
      yPosition = 0;

    setLocation(parentPane.getWidth() - getWidth() - 30, yPosition);
  }//end constructor

  public void minimize()
  {
    // Clears the rollover state so neither button keeps its highlighted look once the frame and
    // the strip swap places.
    unrolloverButtons();

    minimizedWindow.removeAll();

    minimizedWindow.add(minimizedLabel);
    minimizedWindow.add(restoreButton);

    // Height 18 matches the grip height; the width is whatever the label and restore button prefer
    // together.
    minimizedWindow.setSize(minimizedWindow.getPreferredSize().width, 18);

    setVisible(true, true);
    minimizedWindow.doLayout();
  }

  public void restore()
  {
    // Clearing the minimized flag removes the strip from the status bar and sizes the frame back
    // to full.
    setVisible(true, false);
  }

  protected void unrolloverButtons()
  {
    minimizeButton.getModel().setRollover(false);
    restoreButton.getModel().setRollover(false);
  }

  public void checkVisibility(MediaViewer mediaView, boolean closing)
  {
    // Shown only when all three hold: not closing, resolution at or above the threshold, and a
    // large thumbnail present.
    boolean visible = !closing && mediaView.getResolution() >= CollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD
                      && mediaView.getLargeThumbnail() != null;

    setVisible(visible);
    
    if (visible) toFront();

  }//end checkVisibility

  public void setVisible(boolean visible) { setVisible(visible, isMinimized); }

  /**
   * Hiding is done by size, not Swing visibility. Unminimized, the frame is full size or 0×0, and
   * leaving the minimized state removes the strip. Minimized, the frame is shrunk once on entry,
   * and the strip is added or removed to follow visible.
   */
  public void setVisible(boolean visible, boolean minimized)
  {
    boolean wasVisible = !sizedToInvisible;
    boolean wasMinimized = isMinimized;

    sizedToInvisible = !visible;
    isMinimized = minimized;

    if (!isMinimized)
    {
      if (wasMinimized)
        statusBar.removeControlPanel(minimizedWindow);

      if (visible)
      {
        // With thumbnail size W×H, the frame is W+10 by H+30. That fits the 18-pixel grip, a
        // 2-pixel gap and the H+10 thumbnail that doLayout places at y = 20.
        setSize(InsightConstants.SIZES[1].width + 10, InsightConstants.SIZES[1].height + 30);
        doLayout();
      }
      else
        setSize(0, 0);
    }
    else
    {
      // Only entering the minimized state shrinks the frame; if it was already minimized it is
      // still 0×0.
      if (!wasMinimized)
        setSize(0, 0);

      if (visible)
        statusBar.addControlPanel(minimizedWindow);
      else
        statusBar.removeControlPanel(minimizedWindow);
    }//end if (!minimized)

  }//end setVisible

  /**
   * True only if Swing shows the panel and it has not been sized away.
   */
  public boolean isVisible()
  {
    return super.isVisible() && !sizedToInvisible;
  }

  public StatusBar getStatusBar()
  {
    return statusBar;
  }

  public ControlPanelThumbnail getThumbnail()
  {
    return thumbnail;
  }

  /**
   * Builds a borderless, unfilled icon button with zero margin that sends actions to listener and
   * mouse events to this frame.
   */
  protected JButton createImageButton(ImageIcon passive, ImageIcon rollover, ImageIcon pressed, String action, ActionListener listener)
  {

    JButton aButton = new JButton(passive);

    aButton.setRolloverIcon(rollover);
    aButton.setPressedIcon(pressed);
    aButton.setFocusPainted(false);
    aButton.setContentAreaFilled(false);
    aButton.setActionCommand(action);
    aButton.addActionListener(listener);
    aButton.addMouseListener(this);
    aButton.setMargin(new Insets(0, 0, 0, 0));
    aButton.setBorderPainted(false);
    aButton.setContentAreaFilled(false);
    aButton.setBorder(null);

    return aButton;

  }

  public void doLayout()
  {
    super.doLayout();
    
    controlGrip.setBounds(0, 0, getWidth(), 18);
    // Right-aligns the button inside the grip's right inset and centers it vertically; e.g. a grip
    // 210 wide with inset 5 and a button 16 wide puts it at x = 189.
    minimizeButton.setLocation(controlGrip.getWidth() - controlGrip.getInsets().right - minimizeButton.getWidth(), (controlGrip.getHeight() - minimizeButton.getHeight()) / 2);
    thumbnail.setBounds(0, 20, InsightConstants.SIZES[1].width + 10, InsightConstants.SIZES[1].height + 10);
    
  }
  
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();

    // Both buttons carry this command, so one click toggles between the two states.
    if (command.equalsIgnoreCase(MINIMIZE_COMMAND))
    {
      if (isMinimized)
        restore();
      else
        minimize();
    }
  }

}//end LargeThumbnailFrame
