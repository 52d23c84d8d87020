/*
 * Keeps menu-item UINodes keyed by their parser element id, so an item can later be enabled or
 * disabled by id alone; an id must be registered before enableMenuItem can affect it.
 */
package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.MenuChoiceViewAdapter;

import java.util.Hashtable;

/**
 * Title: BaseMenuController
 */

public class BaseMenuController extends DefaultController
{
   Hashtable itemTable = new Hashtable();

	/**
	 * Contructor.
	 * Create a new BaseMenuController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public BaseMenuController(UINode uiNode)
	{
		super(uiNode);
	}

   public void enableMenuItem(String menuItemID, boolean enable)
   {
      UINode node = (UINode) itemTable.get(menuItemID);
      // An id that was never registered is silently ignored.
      if( node != null )
      {
         MenuChoiceViewAdapter mcv = (MenuChoiceViewAdapter) node.getBaseViewAdapter();
         mcv.setEnabled(enable);
      }
   }

   public void registerMenuItem(UINode node)
   {
      // Registering a second node with the same id replaces the first in the table.
      itemTable.put(node.getParserTreeElement().getElementId(), node);
   }
}
