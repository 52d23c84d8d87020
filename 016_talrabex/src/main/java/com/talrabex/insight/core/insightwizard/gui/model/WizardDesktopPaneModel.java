package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.iface.WizardDesktop;

/**
 *	Provide a layer to help WizardDesktopPaneModels provide the interface it needs to communicate with a 
 *	WizardDesktopPaneView.
 */

public class WizardDesktopPaneModel extends PaneModel implements WizardDesktop
{
	/**
	 *	Create a new WizardDesktopPaneModel
	 *	@param	forNode	The UINode wrapping this WizardDesktopPaneModel 
	 */
	public WizardDesktopPaneModel (UINode forNode)
	{
		super (forNode);	
	}//	WizardDesktopPaneModel()
	
	
	/**
	 *	@return	whether the peer view reports the desktop as resizeable.
	 */
	public boolean isResizeable()
	{
		// Unlike the other models this asks the peer view, not the peer controller, which must
		// implement WizardDesktop.
		return ((WizardDesktop)getPeerView()).isResizeable();
	}//	isResizeable()


}//	class WizardDesktopPaneModel
