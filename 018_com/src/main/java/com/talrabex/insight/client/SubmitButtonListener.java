/*
 * Declares a single-method callback that hands implementers a command string to act on.
 */
package com.talrabex.insight.client;

public interface SubmitButtonListener
{
	public void submitButtonActivated(String command);

}// SubmitButtonListener
