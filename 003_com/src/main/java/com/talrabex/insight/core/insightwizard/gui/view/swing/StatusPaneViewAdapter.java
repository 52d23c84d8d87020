/*
 * Status pane made of a title row above a message row, each taking half of the panel's inner
 * height. The constructor registers with the wizard's navigation map. Each navigation event except
 * proxy add, remove and reset sets the title from the display resource named by the destination's
 * "reskey" attribute. Message calls pass straight to the StatusMessage child. createUIComponent
 * must run before the first navigation event or status call, since it creates both children.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.iface.StatusView;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

public class StatusPaneViewAdapter
	extends PaneViewAdapter implements NavigationListener, StatusView
{
	protected StatusTitle statusTitle;
	protected StatusMessage statusMessage;
	protected NavigationMap navMap;

	public StatusPaneViewAdapter(UINode uiNode) throws InsightWizardException
	{
		super(uiNode);
		navMap = getUINode().getUIManager().getWizard().getNavigationMap();
		navMap.addNavigationListener(this);
	}

	public void createUIComponent() throws InsightWizardException
	{
		// Overriding setBounds makes every resize of the panel re-place the title and message
		// rows.
		setJComponent(new JPanel()
		{
			public void setBounds(int x, int y, int width, int height)
			{
				super.setBounds(x, y, width, height);
				layoutChildren(getSize());
			}
		});

		addChildComponents();
		getJComponent().add(statusTitle = new StatusTitle(this));
		statusTitle.setVisible(true);

		getJComponent().add(statusMessage = new StatusMessage(this));
		statusMessage.setVisible(true);
		statusMessage.setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
	}

	public void onActivate(IWEventBase event) throws InsightWizardException
	{
		super.onActivate(event);
		// Runs after the inherited activation, so the panel itself takes no keyboard focus once
		// activated.
		getJPanel().setFocusable(false);
	}

	public void doLayout()
	{
		layoutChildren(new Dimension(getJPanel().getWidth(), getJPanel().getHeight()));
	}

	public void setStatusTitle(String title)
	{
		statusTitle.setStatusTitle(title);
	}

	public void layoutChildren(Dimension bounds)
	{
		Insets insets = getJPanel().getInsets();
		// With height 60 and insets of 2 on each side, the inner height is 56, so each row is 28
		// high. The title sits at y 2, and the message sits at y 30 with height 26.
		Dimension dim = new Dimension(bounds.width - (insets.left+insets.right), (bounds.height - (insets.top+insets.bottom))/2);

		statusTitle.setBounds(insets.left, insets.top, dim.width, dim.height);
		statusMessage.setBounds(insets.left, dim.height+insets.top, dim.width, dim.height-2);
	}

	public void finalizeLayout()
	{
		Dimension size = new Dimension(getJPanel().getWidth(), getJPanel().getHeight());
		layoutChildren(size);
	}

	public void onNavigate(IWEventBase event)
	{
		IWNavigationEvent evt = (IWNavigationEvent) event;

		if ((!event.getEventID().equals("event_proxy_add")) &&
			(!event.getEventID().equals("event_proxy_remove")) &&
			(!event.getEventID().equals("event_proxy_reset")))
		{
			statusTitle.setStatusTitle(getUINode().getUIManager().getDisplayResource(
				evt.getDestination().getElement().searchAttributeList("reskey")));
		}
		else
			logWarning("statuspane - ignoring navmap change");
	}

	public String getStatusTitle()
	{
		return(statusTitle.getStatusTitle());
	}

	public void setStatusMessage(int level, String msgID, Object[] args)
	{
		statusMessage.setStatusMessage(level, msgID, args);
	}

	public String getStatusMessage()
	{
		return(statusMessage.getStatusMessage());
	}

	public int getStatusLevel()
	{
		return(statusMessage.getStatusLevel());
	}

	public void clearStatus()
	{
		statusMessage.clearStatus();
	}

	/**
	 * Accepts every event; postEventNotification does nothing.
	 */
	public boolean preEventNotification(IWEventBase event)
	{
		return(true);
	}

	public void postEventNotification(IWEventBase event, boolean delivered)
	{
	}
}
