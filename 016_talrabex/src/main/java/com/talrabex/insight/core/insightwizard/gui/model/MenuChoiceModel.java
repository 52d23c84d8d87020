package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.BaseMenuController;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.MenuChoice;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * MenuChoiceModel is for the controls which may be inserted as nodes into the structure
 * representing a menu in a MenuBar, or the button on a ButtonGroup in a ButtonPanel.
 * This class gets registered with the nearest ancestor BaseMenuController
 * so that the controller can then disable/enable one or more menu items.
 * <p>
 * For more detailed documentation see the com.talrabex.insight.core.insightwizard.gui package.
 * @see  Wizard
 * @see  Page
 * @see  UIManager
 */

public class MenuChoiceModel extends EnabledObjectModel
	implements MenuChoice
{
// Methods

	/**
	 * Constructor for MenuChoiceModel.
	 * @param  _node  UINode associated with this Model
	 */

	public MenuChoiceModel(UINode _node)
	{
		super(_node);
	}

	/**
	 * Called when the Page is activated, registers the MenuChoiceModel with the 
	 * BaseMenuController so that it will know next time when it is supposed to disable 
	 * or enable menuChoices.
	 * @param  activateEvent  IWEventBase this is called
	 */

	public void onActivate( IWEventBase activateEvent )
		throws InsightWizardException
	{
		super.onActivate(activateEvent);

		// The search begins at the parent, so the node's own controller is never considered, and
		// it stops at the nearest ancestor whose adapter is a BaseMenuController.
		UINode parent = uiNode;

		// If no ancestor matches, parent ends as null and the registration below throws a
		// NullPointerException.
		while ( (parent = parent.getParent()) != null )
		{
			if (parent.getBaseControllerAdapter() instanceof BaseMenuController)
				break;
		}

		((BaseMenuController)parent.getBaseControllerAdapter()).registerMenuItem(uiNode);
	}
}
