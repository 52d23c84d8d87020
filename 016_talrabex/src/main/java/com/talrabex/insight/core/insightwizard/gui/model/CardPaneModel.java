/*
 * Makes a card pane switch panes when a selection changes, and passes pane queries and selection
 * through to a peer controller that implements CardPane. On activation it listens for the event
 * named by the "select" attribute and registers "event_cardswitch". Deactivation removes both.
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

public class CardPaneModel
	extends PaneModel
	implements CardPane
{
	/**
	 * Set only when a "select" event was listened on, so deactivation deregisters it only in that
	 * case.
	 */
	boolean isRegistered;

	public CardPaneModel(UINode node)
	{
		super(node);
	}

	public void onActivate(IWEventBase anEvent)
		throws InsightWizardException
	{
		super.onActivate(anEvent);

		String eventStr = getAttribute("select");
		if (eventStr != null)
		{
			listenOnEvent(eventStr,"onSelect");
			isRegistered = true;
		}
		this.registerEvent("event_cardswitch");
	}

	public void onDeactivate(IWEventBase anEvent)
		throws InsightWizardException
	{
		super.onDeactivate(anEvent);

		// Reads the "select" attribute again here, so it must still name the event registered in
		// onActivate.
		if (isRegistered)
    		deregisterEvent(getAttribute("select"));
		deregisterEvent("event_cardswitch");
	}

	public void onSelect(IWEventBase anEvent)
		throws InsightWizardException
	{
		// Skips intermediate selection events while the user is still adjusting, so only the final
		// selection switches panes.
		if (((IWSelectEvent)anEvent).getValueIsAdjusting())
			return;

		Object source = (anEvent.getEventObject() != null) ? anEvent.getEventObject().getSource() : null;
		// A JList source gives its own current selection; any other source uses the objects
		// carried by the select event.
		List selected = (source instanceof JList) ? Arrays.asList(((JList)source).getSelectedValues()) :
								  ((IWSelectEvent)anEvent).getSelectedObjects();
		// Only the first selected object picks the pane: a selection of [B, C] calls
		// selectPane(B), and an empty or null selection calls selectPane(null).
		if ((selected != null) && (selected.size() > 0))
			selectPane(selected.get(0));
		else
			selectPane(null);
	}

	public int getActivePane()
		throws InsightWizardException
	{
	    return ((CardPane)getPeerController()).getActivePane();
	}

	public void setActivePane(int value)
		throws InsightWizardException
	{
	    ((CardPane)getPeerController()).setActivePane(value);
	}

	public int selectPane(Object value)
		throws InsightWizardException
	{
	    return ((CardPane)getPeerController()).selectPane( value );
	}

}
