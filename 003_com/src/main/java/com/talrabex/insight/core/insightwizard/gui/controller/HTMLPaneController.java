package com.talrabex.insight.core.insightwizard.gui.controller;

import com.talrabex.insight.core.insightwizard.gui.iface.HTMLPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * Title:		HTMLPaneController<br>
 * Description:	Class.  Controller for an HTMLPane Widget<br>
 */

public class HTMLPaneController extends PaneController implements HTMLPane
{
	/**
	 * Contructor.
	 * Create a new HTMLPaneController
	 *
	 * @param uiNode The UINode to "wrap"
	 */
	public HTMLPaneController(UINode uiNode)
	{
		// Displays HTML text held by the view.
		super(uiNode);
	}

    /**
	 * Gets the presentation-specific display text or controlling object.
	 *
	 * @return A String containing the displayed portion of the view adapter.
	 */
	public String getHTMLText()
	{
		// Returns whatever text the view currently holds.
		return((HTMLPane) getPeerView()).getHTMLText();
	}

    /**
	* Sets a presentation-specific html description object or controlling object
	*
	* @param html The <code>String</code> to be applied to the viewer.
	*/
	public void setHTMLText(String html)
	{
		// The local variable pane is never used.
		HTMLPane pane = (HTMLPane) getPeerView();
		((HTMLPane) getPeerView()).setHTMLText(html);
	}
}
