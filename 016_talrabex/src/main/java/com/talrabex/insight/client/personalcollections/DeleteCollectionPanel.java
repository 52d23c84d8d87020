/*
 * Panel for choosing a personal collection to delete, built with caller-supplied title and button
 * text; list, selection and button handling come from AbstractPCSelectionPanel. Its added method
 * closes the group workspace's collection window, but only when the given collection is the one
 * currently viewed and the parent window, workspace and window manager all exist. A localized
 * dialog title is resolved once, when the class loads.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.groupworkspace.GroupWindowManager;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.personalcollections.editor.PersonalCollectionEditor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.event.ActionListener;

public class DeleteCollectionPanel extends AbstractPCSelectionPanel
implements ActionListener
{
  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }
  public static void debugOut(String s, int debugLevel)
  {
    Debug.debugOut("DeleteCollectionPanel: " + s, debugLevel);
  }

  /**
   * Falls back to "Delete Collection" when the resource key is missing.
   */
  protected static String dialogTitle =
	       InsightResourceBundleManager.getInstance().getResourceString(
              "T_OBJECT_EDITOR_DELETE_COLLECITON_DIALOG_TITLE",
              null, null, "Delete Collection");

  public DeleteCollectionPanel(PersonalCollectionMainWindow parentWindow,
                             String titleText, String actionButtonText)
  {
    super(parentWindow, titleText, actionButtonText);
  }

  /**
   * Remove the collection window from the groupspace window if it is currently being viewed
   */
  public void removeFromGroupWindow(PersonalCollection pc)
  {
    // Because && short-circuits, a null parent window or workspace stops before
    // getParentGroupWorkspace's result is used.
    if (PersonalCollectionEditor.editingCurrentlyViewedCollection(pc) &&
        (parentWindow != null) && (parentWindow.getParentGroupWorkspace() != null))
    {
      GroupWorkspace gw = parentWindow.getParentGroupWorkspace();
      GroupWindowManager gwm = gw.getGroupWindowManager();
      if (gwm != null && gwm.getCollectionGroupWindow() != null)
      {
        // Removes the workspace's collection window only if one exists; otherwise nothing changes.
        gwm.removeGroupWindow(gwm.getCollectionGroupWindow());
      }
    }
  }
}
