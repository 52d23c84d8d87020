package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.core.insightwizard.gui.iface.ListPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ListPaneModel is for all Controls that contain Lists of data.  In most of these cases
 * we will be interested in being notified of the action of the user on those lists.
 * <p>
 * For more detailed documentation see the com.talrabex.insight.core.insightwizard.gui package.
 * @see  Wizard
 * @see  Page
 * @see  UIManager
 */

public class ListPaneModel extends DefaultModel
	implements ListPane
{

// Private and Protected Fields

	boolean isRegistered;

// Methods

	/**
	 * Constructor for ListPaneModel.
	 * @param  _node  UINode for this model
	 */

	public ListPaneModel(UINode _node)
		throws InsightWizardException
	{
		super(_node);
	}

	/**
	 * Gets called for ListPane on "activate", if there is a "select" attribute tag 
	 * this module will register for and listen on the event.
	 * @param activateEvent  IWEventBase this is called
	 */

	public void onActivate( IWEventBase activateEvent )
		throws InsightWizardException
	{
		super.onActivate(activateEvent);
		// The event named by the "select" attribute is routed to onValueChanged. The flag lets
		// onDeactivate deregister only after a successful registration.
		String listen = getAttribute("select");

		if (listen != null)
		{
			listenOnEvent(listen, "onValueChanged");
			isRegistered = true;
		}
	}

	/**
	 * Gets called for ListPane on "deactivate", if there was a "select" attribute tag 
	 * this module will stop listening on the "select" event.
	 * @param  deactivateEvent  IWEventBase this is called
	 */

	public void onDeactivate( IWEventBase deactivateEvent )
		throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		// This re-reads the attribute, so it relies on "select" still being the same value it was
		// when the event was registered.
		if (isRegistered)
			deregisterEvent(getAttribute("select"));
	}

	/**
	 * Gets called for all ListPanes on "onRefresh"
	 * @param  refreshEvent  IWEventBase this is called
	 */

	public void onRefresh( IWEventBase refreshEvent )
		throws InsightWizardException
	{
		// When a getter is bound, its result must be a List of ListElements. It is passed straight
		// to the controller without conversion.
		if (hasGetterMethod())
			setElements((List)getViaGetterMethod());

		super.onRefresh(refreshEvent);
	}

	/**
	 * Get the list of elements in the ListPane
	 * @return  List of ListElements
	 */

	public List getElements()
	{
		// Every list operation is delegated to the node's controller adapter, which must implement
		// ListPane.
		return ((ListPane)uiNode.getBaseControllerAdapter()).getElements();
	}

	/**
	 * Get the list of selected elements in the ListPane
	 * @return  List of ListElements
	 */

	public List getSelectedElements()
	{
		return ((ListPane)uiNode.getBaseControllerAdapter()).getSelectedElements();
	}

	/**
	 * Select the elements in the list.
	 * @param elements  List of ListElements
	 */

	public void selectElements(List elements)
	{
		((ListPane)uiNode.getBaseControllerAdapter()).selectElements(elements);
	}

	/**
	 * Set the elements in the list
	 * @param listElements  List of ListElements
	 */

	public void setElements( List listElements )
	{
		((ListPane)uiNode.getBaseControllerAdapter()).setElements(listElements);
	}

	/**
	 * Convert a generic list to a list of ListElements.
	 * This method is necessary because we really don't want the model layer to have to
	 * know about implementation specific ListPane classes.
	 * @param  dataList  List of objects
	 * @return  List of ListElements
	 */

	public List convertListToListElements( List dataList )
	{
		// Each object is wrapped in a SelectionItem with no selection state given. Order and size
		// are preserved.
		ArrayList retList = new ArrayList(dataList.size());

		for (Iterator iter = dataList.iterator(); iter.hasNext();)
		{
			Object nextObject = iter.next();
			retList.add(new SelectionItem(nextObject));
		}

		return retList;
	}

	/**
	 * Convert a list of ListElements to a list of generic objects.
	 * This method is necessary because we really don't want the model layer to have to
	 * know about implementation specific ListPane classes.
	 * @param  elementList  List of ListElements
	 * @return  List of Objects
	 */

	public List convertListElementsToList( List elementList )
	{
		ArrayList retList = new ArrayList(elementList.size());

		for (Iterator iter = elementList.iterator(); iter.hasNext();)
		{
			// Every element must be a ListElement or a ClassCastException is thrown. Only the
			// wrapped list objects are returned.
			ListElement nextElement = (ListElement)iter.next();
			retList.add(nextElement.getListObject());
		}

		return retList;
	}

	/**
	 * Called when the event named by the "select" attribute tag occurs.
	 * Does nothing here; subclasses may override.
	 * @param  _event  IWEventBase that this method is acting on
	 */

	public void onValueChanged( IWEventBase _event )
		throws InsightWizardException
	{}
}
