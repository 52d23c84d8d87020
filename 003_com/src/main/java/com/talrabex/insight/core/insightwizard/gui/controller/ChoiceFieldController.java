package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.ChoiceField;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;

import java.util.List;

/**
 * Title:		ChoiceFieldController<br>
 * Description:	Class.  The ChoiceField Implementation
 */

public class ChoiceFieldController extends EditFieldController implements ChoiceField
{
	/**
	 * Contructor.
	 * Create a new ChoiceFieldController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public ChoiceFieldController(UINode uiNode)
	{
		// Inherits the text-field behaviour and adds list selection, handled by the view.
		super(uiNode);
	}


	/**
	 * Get the list of elements in the model
	 *
	 * @return a List containing the elements.
	 */
	public List getElements()
	{
		// Passes the call to the view, which must implement ChoiceField.
		return ((ChoiceField) getPeerView()).getElements();
	}

	/**
	 * Set the list of elements in the model
	 *
	 * @param elements a List containing the elements.
	 */
	public void setElements(List elements)
	{
		((ChoiceField) getPeerView()).setElements(elements);
	}

	/**
	 * Get the selected SelectionItem
	 *
	 * @return a SelectionItem containing the selected (name/value) pair.
	 */
	public Object getSelectedItem()
	{
		// The view's selected item is expected to be a SelectionItem, matching the setter argument
		// class below.
		return ((ChoiceField) getPeerView()).getSelectedItem();
	}

	/**
	 * set the selected SelectionItem
	 *
	 * @param element the SelectionItem to be selected
	 */
	public void setSelectedItem(Object element)
	{
		((ChoiceField) getPeerView()).setSelectedItem(element);
	}

	/**
	 * Method to be overriden by subclasses to specify arguement types for the set method.
	 * @return The Class expected as the arguement to the set method.
	 */
	protected Class getSetterArgumentClass()
	{
		// Tells the generic setter machinery to look up set methods that take a SelectionItem, not
		// a String.
		return SelectionItem.class;
	}
}
