package com.talrabex.insight.oai.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLUtils
{
	/**
	 * Handles the inner mechanics of connecting to the gateway (opening the connection and returning data as a String).
	 * 
	 * @param sURL
	 *            A fully formed request URL
	 * @return The response result holding the returned data, or the exception if there is an error.
	 */

	public static URLResponseResult readURL(String sURL) throws IOException
	{
		// Long.MIN_VALUE means no If-Modified-Since header is sent.
		return readURL(sURL, Long.MIN_VALUE);
	}

	/**
	 * Handles the inner mechanics of connecting to the gateway (opening the connection and returning data as a String).
	 * 
	 * @param sURL
	 *            A fully formed request URL
	 * @param modifiedDate
	 *            If-Modified-Since value, or Long.MIN_VALUE to omit it
	 * @return The response result holding the returned data, or the exception if there is an error.
	 */

	public static URLResponseResult readURL(String sURL, long modifiedDate)
	{

		HttpURLConnection connection = null;
		try
		{
			StringBuffer returnData = new StringBuffer("");

			connection = (HttpURLConnection) new URL(sURL).openConnection();
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			if (modifiedDate != Long.MIN_VALUE)
				connection.setIfModifiedSince(modifiedDate);
			String inputLine = null;

			// getInputStream throws for 4xx responses, so 403 and 404 usually come back as
			// exception results, not as codes.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			while (null != (inputLine = in.readLine()))
			{
				// drop anything before the first tag
				if (returnData.length() == 0 && inputLine.indexOf("<") > 0)
				{
					inputLine = inputLine.substring(inputLine.indexOf("<"));
				}
				// Line terminators are dropped, so the lines are joined with no separator.
				returnData.append(inputLine);
			}
			// The stored date is the one that was sent, not the server's Last-Modified value.
			return new URLResponseResult(connection.getResponseCode(), modifiedDate, connection.getResponseMessage(), returnData.toString());
		} catch (Exception e)
		{
			// Every failure, including a malformed URL or a non-HTTP connection that fails the
			// cast, comes back as a result instead of being thrown.
			return new URLResponseResult(e);
		} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
