package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 * Declares the view that collects the wizard's status title and messages.
 */
public interface StatusView
{
	public void setStatusTitle(String statusTitle);
	public String getStatusTitle();

	/**
	 * The message is a resource key; the arguments fill its $S macros.
	 */
	public void setStatusMessage(int statusLevel, String statusMessage, Object[] statusArgs);
	public String getStatusMessage();
	/**
	 * The level given with the last setStatusMessage call.
	 */
	public int getStatusLevel();
	/**
	 * Removes the title, message and level set before.
	 */
	public void clearStatus();
}
