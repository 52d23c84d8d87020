/*
 * Switches the visible card of a card pane to follow a selection. Activation registers the
 * card-switch event and, when a select attribute names an event, listens on it with onSelect;
 * deactivation undoes both. The pane index operations delegate to the peer controller, which must
 * implement CardPane.
 */
package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.CardPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JList;

public class CardPaneModel extends PaneModel implements CardPane
{
	/**
	 * Set only when activation listened on a select event, so deactivation deregisters that event
	 * only then.
	 */
	boolean isRegistered;
	public CardPaneModel(UINode inPeerController)
	{
		super(inPeerController);
	}

	public void onActivate(IWEventBase inActivateEvent)
		throws InsightWizardException
	{
		super.onActivate(inActivateEvent);

		String listen;
		if ((listen = getAttribute("select")) != null)
		{
			listenOnEvent(listen, "onSelect");
			isRegistered = true;
		}

		registerEvent("event_cardswitch");
	}

	public void onDeactivate(IWEventBase inDeactivateEvent)
		throws InsightWizardException
	{
		super.onDeactivate(inDeactivateEvent);
		if (isRegistered)
		{
			deregisterEvent(getAttribute("select"));
		}
		deregisterEvent("event_cardswitch");
	}

	public void onSelect(IWEventBase inSelectEvent)
		throws InsightWizardException
	{
		// Skips intermediate updates while a selection is still changing, so the pane switches
		// once per settled selection.
		if (((IWSelectEvent)inSelectEvent).getValueIsAdjusting())
		{
			return;
		}

		Object obj = inSelectEvent.getEventObject() != null
			? inSelectEvent.getEventObject().getSource() : null;

		// A JList source gives its current selection directly; any other source falls back to the
		// event's own list.
		List selectedList = obj instanceof JList
			? Arrays.asList(((JList)obj).getSelectedValues())
			: ((IWSelectEvent)inSelectEvent).getSelectedObjects();

		// For a selection of [A, B], A picks the pane; an empty or missing selection passes null
		// to selectPane.
		if (selectedList != null && selectedList.size() > 0)
		{
			selectPane(selectedList.get(0));
		}
		else
		{
			selectPane(null);
		}
	}

	public int getActivePane()
		throws InsightWizardException
	{
		return ((CardPane)getPeerController()).getActivePane();
	}

	public void setActivePane(int inIndex)
		throws InsightWizardException
	{
		((CardPane)getPeerController()).setActivePane(inIndex);
	}

	public int selectPane(Object inPanePicker)
		throws InsightWizardException
	{
		return ((CardPane)getPeerController()).selectPane(inPanePicker);
	}

}
