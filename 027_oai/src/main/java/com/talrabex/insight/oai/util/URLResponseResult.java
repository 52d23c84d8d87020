package com.talrabex.insight.oai.util;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.Serializable;

/**
 * Result of reading a URL: response code, message, data and modification date, or the exception raised.
 */

public class URLResponseResult implements Serializable
{

	/**
	 * This value is fixed so that results serialized inside the registry file stay readable.
	 */
	static final long serialVersionUID = -7528168543768356819L;

	public static final int HTTP_OK = 200;
	public static final int HTTP_NOT_MODIFIED = 304;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	private int responseCode;
	private String responseString = null;
	private String urlData = null;
	private long lastModifiedDate;
	private Throwable exception = null;

	/** Construct based on response code */
	URLResponseResult(int responseCode, long lastModifiedDate, String responseString, String urlData)
	{
		this.responseCode = responseCode;
		this.lastModifiedDate = lastModifiedDate;
		this.responseString = responseString;
		this.urlData = urlData;
	}

	/** Construct based on exception */
	URLResponseResult(Throwable exception)
	{
		// An exception-based result keeps responseCode 0 and urlData null.
		this.exception = exception;
	}

	public boolean isValidResponse()
	{
		// This is true whenever the request completed, whatever the HTTP status was.
		return exception == null;
	}

	public boolean isModifiedResponse()
	{
		// Exception results have code 0, so they count as modified.
		return (responseCode != HTTP_NOT_MODIFIED);
	}

	public Throwable getException()
	{
		return exception;
	}

	public long getLastModifiedDate()
	{
		return lastModifiedDate;
	}

	public void setLastModifiedDate(long s)
	{
		lastModifiedDate = s;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getResponseString()
	{
		return responseString;
	}

	public String getUrlData()
	{
		return urlData;
	}

	public void clearUrlData()
	{
		urlData = null;
	}

	public String toString()
	{
		if (exception == null)
		{
			// urlData is null after clearUrlData or for a code-only result, and its length
			// is then shown as 0.
			return "code: " + responseCode + " message: " + responseString + " modified: " + CoreUtilities.formatUTCDateZ(lastModifiedDate) + " length: " + (urlData == null ? 0 : urlData.length());
		} 
		else
		{
			return exception.getLocalizedMessage();
		}
	}
}
