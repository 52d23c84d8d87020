/*
 * Interface pairing a boolean-returning string-command callback with a no-argument deactivation
 * callback.
 */
package com.talrabex.insight.client.groupworkspace;

public interface MenuHandler
{
	public boolean handleCommand(String command);

	public void handlerDeactivated();
}
