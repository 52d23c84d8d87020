package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * This class provides code to setup and run a pane in the UI.  This class is
 * used as SubPanes can be added to it while it is a child pane within a TabPane.
 *
 */
public class TabModel extends PaneModel implements Tab
{
	/**
	* Creates a new instance of a TabModel.
	* This class provides code to setup and run a pane in the UI.  This class is
	* used as SubPanes can be added to it while it is a child pane within a TabPane.
	*/
	public TabModel(UINode uiNode)
	{
		super(uiNode);
	}

	public int getIndex()
	{
		// Tab state is read from the peer and not stored in the model.
		return ((Tab)getPeerController()).getIndex();
	}

	public boolean isSelected()
	{
		return ((Tab)getPeerController()).isSelected();
	}

	public void setSelected(boolean selected)
	{
		((Tab)getPeerController()).setSelected(selected);
	}

	public String getTabTitle()
	{
		return ((Tab)getPeerController()).getTabTitle();
	}
}
