package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import javax.swing.JMenuItem;

/**
 *  I implement the Separator interface for the Swing Implementation of iw.jar
 *  by creating a separator Component for use in Menus.
 */
public class SeparatorViewAdapter extends SwingViewAdapter
{
	/**
	 *  Sole constructor for this class.
	 *
	 * @param  iObj  The UINode that is wrapped by this ViewAdapter
	 */
	public SeparatorViewAdapter(UINode iObj)
	{
        	super(iObj);
        }

	/**
	 *  Sets my Component to a menu item
	 *
	 * @exception  InsightWizardException  Never.
	 */
	public void createUIComponent()
		throws InsightWizardException
    {
		// A plain JMenuItem only holds this node's place; the popup checks for this class and adds
		// a real separator instead.
		setJComponent(new JMenuItem());
	}
}
