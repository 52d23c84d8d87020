/*
 * Model for one menu item. After the enable-event wiring inherited from EnabledObjectModel, it
 * registers its node with the nearest ancestor whose controller is a BaseMenuController.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.controller.BaseMenuController;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.MenuChoice;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The model for a single menu item.
 */
public class MenuChoiceModel extends EnabledObjectModel implements MenuChoice
{
	public MenuChoiceModel(UINode uiNode)
	{
		super(uiNode);
	}

	/**
	 * Registers this menu item with the nearest enclosing menu controller.
	 */
	public void onActivate(IWEventBase activateEvent) throws InsightWizardException
	{
		super.onActivate(activateEvent);

		UINode parent = this.uiNode;
		// The loop has an empty body and only walks up the parents. If no such ancestor exists,
		// parent ends up null and the registration below throws NullPointerException.
		while((parent = parent.getParent()) != null &&
				!(parent.getBaseControllerAdapter() instanceof BaseMenuController)){}

		((BaseMenuController)parent.getBaseControllerAdapter()).registerMenuItem(this.uiNode);
	}
}
