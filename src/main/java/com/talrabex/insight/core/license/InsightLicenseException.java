package com.talrabex.insight.core.license;

/**
 * Thrown when a licence key cannot be registered.
 */
public class InsightLicenseException extends Exception
{
	public InsightLicenseException(String message)
	{
		super(message);
	}

	/** @return the reason, for the licence messages shown to the user */
	public String getInsightMessage()
	{
		// Returns the constructor message unchanged.
		return getMessage();
	}
}
