package com.talrabex.insight.oai.iface;

/**
 * An error reported in an OAI response, as a code with a readable message.
 */
public interface IOAIError
{
	/**
	 * Returns the error code of this error.
	 *
	 */
	public String getErrorCode();


	/**
	 * Returns the message associated with this error.
	 *
	 */
	public String getErrorMessage();


}
