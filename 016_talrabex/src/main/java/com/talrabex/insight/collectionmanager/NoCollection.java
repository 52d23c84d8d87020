package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBaseHTMLPaneModel;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Pane shown when there is no collection to edit.
 */
public class NoCollection extends PersonalCollectionsBaseHTMLPaneModel
{


  public NoCollection(UINode inUINode, CollectionParameters inParams) throws InsightWizardException
  { super(inUINode, inParams);
  }


  public String getHTMLText()
  {
    return "<p><b>" + CollectionManager.getDisplayResource("NO_COLLECTION_HTML") + "</b>";
  }

  /**
   * onActivate is passed the event that caused the "pane" to be "activated."
   * Disables the collection edit menus as there is no collection to work on.
   * @param inEvent the event the activated the pane.
   * @throws InsightWizardException if a problem occurs
   */

  public void onActivate(IWEventBase inEvent) throws InsightWizardException
  {
    super.onActivate(inEvent);

    // Edit menus are disabled first, then the save, share and delete items that the switcher list
    // does not cover.
    fireMenuEnableEvent(CollectionEditMenuSwitcher.menuEventIDs, false);

    // need to kill the Save, Share and delete options
    fireMenuEnableEvent("f_save", false);
    fireMenuEnableEvent("user_access", false);
    fireMenuEnableEvent("f_delete", false);
  }
}
