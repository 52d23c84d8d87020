/*
 * Lets the user choose a personal collection and opens it in the editor. Selection and button
 * handling come from AbstractPCSelectionPanel. doAction checks the selected name, looks up its
 * manager and tests permission settings 3 and 5 on the collection, in that order. A failed check
 * shows a warning dialog and returns false. On success doAction gives the manager to the parent
 * window, switches that window to the editor view and returns true.
 */
package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.personalcollections.PersonalCollection;

import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Handles the user interaction for editting personal collections
 */
public class EditCollectionPanel extends AbstractPCSelectionPanel
implements ActionListener
{
  public static void debugOut(String s)
  {
    debugOut(s, Debug.MEDIUM);
  }
  public static void debugOut(String s, int debugLevel)
  {
    Debug.debugOut("EditCollectionPanel: " + s, debugLevel);
  }

  /**
   * Title and button text are fixed English strings, not resource lookups.
   */
  public EditCollectionPanel(PersonalCollectionMainWindow parentWindow)
  {
    super(parentWindow, "Select the collection to edit:", "edit");
  }

  /**
   * Edits the selected personal collection
   */
  protected boolean doAction(){
    String pcName = (String)collectionList.getSelectedValue();
    debugOut("Pc selected: " + pcName);

    // The lookup runs before the empty-name check, so it also runs when no collection is selected.
    PersonalCollectionManager pcManager =
            PersonalCollectionManager.getInstance(pcName);

    String message = null;
    String title = null;

    // Catches a missing selection before the manager and permission checks.
    if (InsightUtilities.isEmpty(pcName))
    {
      message = "Please select a personal collection.";
      title = "Personal Collection Invalid";
      JOptionPane.showMessageDialog(this.getParent(), message, title,
                                    JOptionPane.WARNING_MESSAGE);
      return false;
    }
    else if (pcManager == null)
    {
      message = "Personal collection " + pcName + " was not found.";
      title = "Personal Collection Not Found";
      JOptionPane.showMessageDialog(this.getParent(), message, title,
                                    JOptionPane.WARNING_MESSAGE);
      return false;
    }
    else if((!PersonalCollection.hasPermissionSetting(pcManager.getPersonalCollection().getTci().getPcPermissions(),
    		3)) && (!PersonalCollection.hasPermissionSetting(pcManager.getPersonalCollection().getTci().getPcPermissions(),
    		5)))
    {
      //user does not have edit permission
      message = "Sorry, but you are not allowed to edit personal collection " +
                pcName + ".";
      title = "Unauthorized Access";
      JOptionPane.showMessageDialog(this.getParent(), message, title,
                                    JOptionPane.WARNING_MESSAGE);
      return false;
    }

    // Set the manager of the selected collection in the parent and open the editor.
    this.parentWindow.setPcManager(pcManager);
    // Called only after setPcManager, so the switch happens with the selected collection's manager
    // in place.
    this.parentWindow.switchToEditorView(null);
    return true;
  };
}
