/*
 * Mouse listener that puts a hover caption into the shared status bar on enter and restores the
 * real status on exit; clicks, presses and releases do nothing. The caption comes either from
 * resource keys or from plain text, optionally followed by an internal window's title.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class CaptionListener implements MouseListener
{
  protected InsightInternalWindow window;
  protected StatusBar statusBar;
  public static void debugOut(String msg) {debugOut(msg, Debug.MEDIUM);}
  public static void debugOut(String msg, int lev) {Debug.debugOut("CaptionListener: " + msg, lev);}
  protected String rolloverText = "";
  protected InsightResourceBundle bundleUsed = null;
  protected ResourceBundleString[] keys = null;

  public CaptionListener(StatusBar statBar, String rollText)
  {
    this(null, statBar, rollText);
  }

  public CaptionListener(InsightInternalWindow win, StatusBar statBar, String rollText)
  {
    window = win;
    statusBar = statBar;
    rolloverText = rollText;
  }

  /**
   * This form leaves window null and rolloverText empty, so the keys decide the caption.
   */
  public CaptionListener(StatusBar statBar, ResourceBundleString[] keys)
  {
    this.statusBar = statBar;
    this.keys = keys;
  }

  public void mouseClicked(MouseEvent evt)
  {
  }


  public void mouseEntered(MouseEvent evt)
  {
    
    // Keys win when set; otherwise the text plus the window title is shown, for example just "Move
    // the remote." when window is null.
    if (keys != null)
      statusBar.tempStatus(keys);
    else  
      statusBar.tempStatus(rolloverText + (window == null ? "" : window.getTitle()));
    
  } 

  public void mouseExited(MouseEvent evt)
  {
    statusBar.refreshRealStatus();
  }  

  public void mousePressed(MouseEvent evt)
  {
  }


  public void mouseReleased(MouseEvent evt)
  {
  }
  
  


}
