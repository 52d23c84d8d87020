package com.talrabex.insight.core.insightwizard.gui.event.iface;

import com.talrabex.insight.core.insightwizard.gui.event.IWEventHeader;

/**
 * Declares a component that follows the enabled state of an event header it was added to
 * (IWEventHeader.addEventController).
 */
public interface EventController
{
	/**
	 * The header is passed in, so a controller added to several headers can tell them apart.
	 */
	public void eventEnabled(IWEventHeader header);
	public void eventDisabled(IWEventHeader header);
}
