/*
 * Shows a temporary status-bar caption while the mouse is over a component and restores the real
 * status when it leaves; press, release and click do nothing.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class CaptionListener
  implements MouseListener
{
  protected InsightInternalWindow window;
  protected StatusBar statusBar;

  public static void debugOut(String s)
  {
    debugOut(s, 2);
  }

  public static void debugOut(String s, int level)
  {
    Debug.debugOut("CaptionListener: " + s, level);
  }

  protected String rolloverText = "";
  protected InsightResourceBundle bundleUsed = null;
  protected ResourceBundleString keys[] = null;

  public CaptionListener(StatusBar statusBar, String text)
  {
    this(null, statusBar, text);
  }

  public CaptionListener(InsightInternalWindow window, StatusBar statusBar, String text)
  {
    this.window = window;
    this.statusBar = statusBar;
    this.rolloverText = text;
  }

  /**
   * Leaves window null and rolloverText empty; mouseEntered uses the keys whenever they are set.
   */
  public CaptionListener(StatusBar statusBar, ResourceBundleString[] keys)
  {
    this.statusBar = statusBar;
    this.keys = keys;
  }

  public void mouseClicked(MouseEvent e)
  {

  }

  public void mouseEntered(MouseEvent e)
  {
    if (keys != null) {
      statusBar.tempStatus(keys);
    }
    else {
      // With a window, its title is read on each entry and appended directly to the text.
      statusBar.tempStatus(rolloverText + (window == null ? "" : window.getTitle()));
    }
  }

  public void mouseExited(MouseEvent e)
  {
    statusBar.refreshRealStatus();
  }

  public void mousePressed(MouseEvent e)
  {

  }

  public void mouseReleased(MouseEvent e)
  {

  }

}
