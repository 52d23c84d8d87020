package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWHyperlinkEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.HTMLPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreHelper;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;

public class HTMLPaneModel extends PaneModel implements HTMLPane
{
	/**
	 * Cached html; holds an error message after a failed fetch.
	 */
	String localContent = null;
	/**
	 * Once true, getContent returns the cache without re-reading attributes or the source.
	 */
	boolean isContentSet;

	public HTMLPaneModel(UINode uiNode) throws InsightWizardException
	{
		super(uiNode);
	}

	public String getHTMLText()
	{
		return localContent;
	}

	/**
	 * Returns the pane's html content, taken from the <code>value</code> attribute,
	 * the getter method or the document named by the <code>source</code> attribute.
	 */
	protected String getContent() throws InsightWizardException
	{
		if (isContentSet)
			return localContent;

		localContent = getAttribute("value");
		if (localContent != null)
		{
			// A getter overrides the value attribute and is called again on every request, so
			// nothing is cached.
			if (hasGetterMethod())
				return (String)getViaGetterMethod();
			else
			{
				isContentSet = true;
				return localContent;
			}
		}

		// The "source" attribute may contain macro references; they are resolved before the panel
		// path is built.
		String docSource = getUINode().getUIManager().getWizard().
			generatePanelPath(UIManager.getResourceManager().resolveMacroReferences(getAttribute("source")));

		try
		{
			ByteArrayInputStream htmlStream = InsightWizardUtils.getResourceAsStream(docSource);
			// Reads the whole stream in one call, sized by available(), and decodes it with the
			// platform default charset.
			byte[] streamBytes = new byte[htmlStream.available()];

			htmlStream.read(streamBytes);

			isContentSet = true;
			localContent = new String(streamBytes);
			return localContent;
		}
		catch(Throwable e)
		{
			localContent = "<center><b>HTML fetch error</b></center>";
			// A missing source yields empty content instead of an exception.
			if(docSource != null)
				throw new InsightWizardException(e);
			else
				return "";
		}
	}

	public void onActivate(IWEventBase iwEvent) throws InsightWizardException
	{
		// This control always listens on global event "event_hyperlink".
		super.onActivate(iwEvent);
		// The event is shared by all html panes, so onHyperlinkUpdate filters by source.
		listenOnEvent("event_hyperlink", "onHyperlinkUpdate");
	}

	public void onDeactivate(IWEventBase deactivateEvent) throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);

		// Balances the unconditional registration in onActivate.
		deregisterEvent("event_hyperlink");
	}

	public void onRefresh(IWEventBase refreshEvent) throws InsightWizardException
	{
		updateText();

		super.onRefresh(refreshEvent);
	}

	/**
	* This method updates the text in the pane either from the getter method or the document source
	* designated in the wizard file.
	*/
	protected void updateText() throws InsightWizardException
	{
		String text;

		// Non-empty cached text is reused, so the getter or source is consulted only while the
		// cache is empty.
		if((text = getHTMLText()) != null && !text.equals(""))
		{
			setHTMLText(text);
		}
		else
		{
			if(hasGetterMethod())
			{
				Object obj = getViaGetterMethod();
				if(obj != null)
					text = obj.toString();
			}
			else
				text = getContent();

			if(text != null && !text.equals(""))
				setHTMLText(text);
		}
	}

	public void setHTMLText(String text)
	{
		((HTMLPane)getPeerController()).setHTMLText(text);
	}

	public void onHyperlinkUpdate(IWEventBase hplEvent) throws InsightWizardException
	{
		IWHyperlinkEvent event = (IWHyperlinkEvent)hplEvent;

		//Because we are listening on a global event (event_hyperlink), we need to take
		//action only for the correct listener.
		if(event.getEventSource().hashCode() != getUINode().hashCode())
			return;

		HyperlinkEvent hpl = (HyperlinkEvent)event.getEventObject();

		// Only act on activated links.
		if(hpl.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			URL url = event.getURL();
			if(url == null)
			{
				// Fall back to the link description.
				String urlString = hpl.getDescription();

				// A description already starting with "http:" is rejected rather than prefixed a
				// second time.
				if(urlString != null && urlString.startsWith("http:"))
					throw new InsightWizardException("null url specified");

				try
				{
					url = new URL("http://" + urlString);
				}
				catch(MalformedURLException ex)
				{
					throw new InsightWizardException("invalid url specified: " + urlString);
				}
			}

			CoreHelper.launchBrowser(url.toString());
		}
	}
}
