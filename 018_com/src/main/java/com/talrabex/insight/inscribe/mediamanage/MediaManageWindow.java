/*
 * Window whose content pane holds a single MediaManagePanel filling the centre, with a minimum
 * size of 448 by 367. Its static debug helpers prefix each message with the class name and log at
 * MEDIUM unless a level is given.
 */
package com.talrabex.insight.inscribe.mediamanage;

import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class MediaManageWindow extends MedeWindow
{
  protected static Dimension MINIMUM_SIZE = new Dimension(448, 367);


  public static void debugOut(String msg)
  {
    debugOut(msg, Debug.MEDIUM);
  }

  public static void debugOut(String msg, int level)
  {
    Debug.debugOut("MediaManageWindow: " + msg, level);
  }

  public MediaManageWindow(MedeWorkspace workspace)
  {
    super(workspace, MedeResources.MEDIA_MANAGE_WINDOW, true);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new MediaManagePanel(this), BorderLayout.CENTER);

    setMinimumSize(MINIMUM_SIZE);
    // Lays out the new content straight after the panel is added.
    doLayout();
  }


}
