package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.ListPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.List;

/**
 * Title:		ListPaneController<br>
 * Description:	Class.   The implementation for list type things<br>
 */

public class ListPaneController extends DefaultController implements ListPane
{
	/**
	 * Contructor.
	 * Create a new ListPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ListPaneController(UINode uiNode)
	{
		// Goes to the base view adapter directly, not through getPeerView.
		super(uiNode);
	}


	/**
	 * Get the list of elements in the model
	 *
	 * @return a List containing the elements.
	 */
	public List getElements()
	{
		// The view must implement ListPane.
		return ((ListPane) uiNode.getBaseViewAdapter()).getElements();
	}


	/**
	 * Get the list of selected elements in the model
	 *
	 * @return a List containing the selected elements.
	 */
	public List getSelectedElements()
	{
		// Returns the selection as reported by the view.
		return ((ListPane) uiNode.getBaseViewAdapter()).getSelectedElements();
	}

	/**
	 * Select elements in the model
	 *
	 * @param elements a List containing the elements to be selected.
	 */
	public void selectElements(List elements)
	{
		((ListPane) uiNode.getBaseViewAdapter()).selectElements(elements);
	}


	/**
	 * Set the list of elements in the model
	 *
	 * @param elements a List containing the elements
	 */
	public void setElements(List elements)
	{
		((ListPane) uiNode.getBaseViewAdapter()).setElements(elements);
	}
}
