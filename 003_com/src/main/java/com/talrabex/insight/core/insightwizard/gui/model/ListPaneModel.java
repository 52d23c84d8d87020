/*
 * Model for a list pane. On refresh it takes a List from the getter method, if there is one, and
 * hands it to the controller. Every read of elements or selection goes straight to the node's
 * controller adapter, cast to ListPane. Activation subscribes onValueChanged to the event named by
 * the select attribute, and deactivation unsubscribes only if that subscription happened. Two
 * helpers convert between raw objects and SelectionItem or ListElement wrappers.
 */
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

public class ListPaneModel extends DefaultModel implements ListPane
{
	/**
	 * Set only when activation subscribed; deactivation reads the select attribute again to
	 * deregister.
	 */
	boolean isRegistered;

	public ListPaneModel(UINode uiNode) throws InsightWizardException
	{
		super(uiNode);
	}

	public void onActivate(IWEventBase iwEvent) throws InsightWizardException
	{
		super.onActivate(iwEvent);

		String listen;
		if((listen = getAttribute("select")) != null)
		{
			listenOnEvent(listen, "onValueChanged");
			isRegistered = true;
		}
	}

	public void onDeactivate(IWEventBase deactivateEvent) throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		if(isRegistered)
			deregisterEvent(getAttribute("select"));
	}

	public void onRefresh(IWEventBase refreshEvent) throws InsightWizardException
	{
		// update the results list
		if(hasGetterMethod())
			setElements((List)getViaGetterMethod());

		super.onRefresh(refreshEvent);
	}

	public List getElements()
	{
		return ((ListPane)uiNode.getBaseControllerAdapter()).getElements();
	}

	public List getSelectedElements()
	{
		return ((ListPane)uiNode.getBaseControllerAdapter()).getSelectedElements();
	}

	/**
	 * Empty handler, so a select event changes nothing here unless a subclass overrides it.
	 */
	public void onValueChanged(IWEventBase iwEvent) throws InsightWizardException
	{
	}

	public void selectElements(List selectedElementsList)
	{
		((ListPane)uiNode.getBaseControllerAdapter()).selectElements(selectedElementsList);
	}

	public void setElements(List elementsList)
	{
		((ListPane)uiNode.getBaseControllerAdapter()).setElements(elementsList);
	}

	/**
	 * Wraps each object in a SelectionItem and keeps the order; a null list throws
	 * NullPointerException.
	 */
	public List convertListToListElements(List dataList)
	{
		ArrayList retList = new ArrayList(dataList.size());
		Iterator iter = dataList.iterator();
		while(iter.hasNext())
			retList.add(new SelectionItem(iter.next()));

		return retList;
	}

	/**
	 * Inverse of convertListToListElements; each entry must be a ListElement, or a
	 * ClassCastException is thrown.
	 */
	public List convertListElementsToList(List elementList)
	{
		ArrayList retList = new ArrayList(elementList.size());
		Iterator iter = elementList.iterator();
		while(iter.hasNext())
			retList.add(((ListElement)iter.next()).getListObject());

		return retList;
	}
}
