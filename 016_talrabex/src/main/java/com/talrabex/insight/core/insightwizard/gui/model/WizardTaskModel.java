package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.WizardViewAdapter;

/**
 *	Model for a wizard task; keeps the window title in line with the wizard's application title.
 */

public class WizardTaskModel extends DefaultModel
{
	/**
	 *	Create a new WizardTaskModel with its corresponding WizardTaskUINode.
	 *	@param	forNode		the WizardTaskUINode
	 */
	public WizardTaskModel (UINode forNode)
	{
		super(forNode);
	}//	WizardTaskModel()


	/**
	 *	This override of the onRefresh() sets the title of the root view adapter's window to the
	 *	wizard's application title.
	 *	@param	event	The refreshEvent that was originally invoked to call this method.
	 *	@throws	InsightWizardException if a Processing error should occur.
	 */
	public void onRefresh (IWEventBase event) throws InsightWizardException
	{
		((WizardViewAdapter)(getUINode().getRoot().getBaseViewAdapter())).setWindowTitle( getUINode().getUIManager().getWizard().getApplicationTitle() );
		// The title is set before the superclass refresh; the root's base view adapter must be a
		// WizardViewAdapter or the cast throws.
		super.onRefresh( event );
	}//	onRefresh()

}//	class WizardTaskModel
