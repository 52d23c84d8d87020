/*
 * Shows HTML in a pane, taken from a bound getter, the "value" attribute, or a resource named by
 * the "source" attribute. The text is cached in localContent and pushed to the peer on each
 * refresh. Activated hyperlinks are opened in a browser.
 */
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

public class HTMLPaneModel
	extends PaneModel
	implements HTMLPane
{
	/**
	 * Once true, getContent returns the cached localContent without reading the attribute or
	 * resource again.
	 */
	boolean isContentSet;
	String localContent = null;

	public HTMLPaneModel(UINode node)
		throws InsightWizardException
	{
		super(node);
	}

	public String getHTMLText()
	{
	    return localContent;
	}

	protected String getContent()
		throws InsightWizardException
	{
		// localContent is overwritten with the "value" attribute before the getter check, so it
		// holds that attribute even when the getter's value is what gets returned.
		if (isContentSet)
			return localContent;

		localContent = getAttribute("value");
		if (localContent != null)
		{
			if (hasGetterMethod())
				return (String)getViaGetterMethod();
			else
			{
				isContentSet = true;
				return localContent;
			}
		}
		else
		{
			// The "source" attribute has its macros resolved and is then turned into a panel path
			// by the wizard.
			String resource = getUINode().getUIManager().getWizard().generatePanelPath(
					  UIManager.getResourceManager().resolveMacroReferences(getAttribute("source")));
    		try
    		{
    			ByteArrayInputStream instream = InsightWizardUtils.getResourceAsStream(resource);
    			// Sizes the buffer from available() and fills it with a single read, then decodes
    			// it with the platform default charset.
    			byte[] content = new byte[instream.available()];
				instream.read(content);

				isContentSet = true;
    			localContent = new String(content);
    			return localContent;
    		}
    		catch (Throwable ex)
    		{
    			// The cached text becomes an error notice. A null resource path returns an empty
    			// string instead of throwing.
    			localContent = "<center><b>HTML fetch error</b></center>";
    			if (resource != null)
    				throw new InsightWizardException(ex);
    			else
    				return "";
    		}
		}
	}

	public void onActivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
		super.onActivate(activateEvent);
		listenOnEvent("event_hyperlink","onHyperlinkUpdate");
	}

	public void onDeactivate(IWEventBase deactivateEvent)
		throws InsightWizardException
	{
		super.onDeactivate(deactivateEvent);
		deregisterEvent("event_hyperlink");
	}

	public void onRefresh(IWEventBase refreshEvent)
		throws InsightWizardException
	{
		updateText();
		super.onRefresh(refreshEvent);
	}

	protected void updateText()
		throws InsightWizardException
	{
		String text = getHTMLText();
		// Cached non-empty text is reused, so after the first load later refreshes neither call
		// the getter nor reload the source.
		if ((text != null) && !text.equals(""))
		{
			setHTMLText(text);
			return;
		}
		else
		{
			// With a getter, its value's toString is used and getContent is skipped. A null or
			// empty result leaves the peer's text unchanged.
			if (hasGetterMethod())
			{
				Object value = getViaGetterMethod();
				if (value != null)
				{
					text = value.toString();
				}
			}
			else
				text = getContent();

			if ((text != null) && !text.equals(""))
				setHTMLText(text);
		}
	}

	public void setHTMLText(String value)
	{
	    ((HTMLPane)getPeerController()).setHTMLText( value );
	}

	public void onHyperlinkUpdate(IWEventBase anEvent)
		throws InsightWizardException
	{
		IWHyperlinkEvent hpevent = (IWHyperlinkEvent)anEvent;
		// Ignores hyperlink events unless the source's hash code matches this pane's node, since
		// other panes get the same event.
		if (hpevent.getEventSource().hashCode() != getUINode().hashCode())
			return;

		HyperlinkEvent hpl = (HyperlinkEvent)hpevent.getEventObject();

		// Only link activation opens a browser; hover enter and exit events are ignored.
		if (hpl.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			URL url = hpevent.getURL();
			if (url == null)
			{
				String hpref = hpl.getDescription();

				// A missing URL whose description already starts with "http:" is rejected. Any
				// other description gets the http scheme added in front.
				if (hpref != null && hpref.startsWith("http:"))
					throw new InsightWizardException("null url specified");

				try
				{
					url = new URL("http://" + hpref);
				}
				catch (MalformedURLException mue)
				{
					throw new InsightWizardException("invalid url specified: " + hpref);
				}
			}
			CoreHelper.launchBrowser(url.toString());
		}
	}

}
