package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * 	<p>Object containing all info and state about an HTTP request to the Insight server.</p>
 */

public class Context implements MediaSecurityConstants
{
	/** Debug print routine that calls Debug.out than prepends a tag about what module it came from. */
	public static void debugOut(String str) { debugOut(str, 2); }

	/** Debug print routine that calls Debug.out than prepends a tag about what module it came from. */
	public static void debugOut(String str, int debugLevel)
	{
	    Debug.debugOut("Context: " + str, debugLevel);
	}

	/** HTTP request object */
	protected HttpServletRequest request;

	/** HTTP response object */
	protected HttpServletResponse response;

	/** Servlet container servlet context */
	protected ServletContext servletContext;

	/** Flag denoting if the response content-type has been set yet */
	protected boolean isContentTypeSet = false;

	/** The requested content type */
	protected String requestContentType;

	/** Flag for whether a new session has been initialized */
	protected boolean newSession = false;

	/** Time that this object was created */
	protected long processingStart = System.currentTimeMillis();

	/** Command object that this processing context is currently servicing */
	protected String command;

	/** Wrapper request object */
	protected HttpServletRequestWrapper requestWrapper;


	//***********************
	//	Constructor methods
	//***********************

	/** Constructor method */
	public Context(HttpServletRequest req, HttpServletResponse resp, ServletContext servCon)
	{
		request = req;
		response = resp;
		servletContext = servCon;
		command = null;

		// The wrapper delegates to the original request, and the attribute set through it lands on
		// that request, so code holding only the HttpServletRequest can find this Context under
		// the key "Context".
		requestWrapper = new HttpServletRequestWrapper(request);
		requestWrapper.setAttribute("Context", this);
	}


	//*******************
	//	Public methods
	//*******************

	public String toString() { return "Context [" + getClientIP() + "]"; }

	/** Returns the time that this Context was created (System.currentTimeMillis()) */
	public long getStartTime() { return processingStart; }

	/** Returns the amount of time (in ms) that that has expired since this Context was created */
	public long getDuration() { return System.currentTimeMillis() - processingStart; }

	public String getCommand() { return command; }

	public void setCommand(String cmd) { command = cmd; }

	/** Gets the command present in the request */
	public String gatherCommand()
	{
		// When the request has no "cmd" parameter, the command defaults to "getmedia"; the result
		// is also stored so getCommand() returns it afterwards.
		command = getRequestValue("cmd", "getmedia");
		return command;
	}

	/** Returns the HTTP request object */
	public HttpServletRequest getRequest() { return (HttpServletRequest)requestWrapper.getRequest(); }

	/** Returns the HTTP response object */
	public HttpServletResponse getResponse() { return response; }

	/** Returns the servlet context object */
	public ServletContext getServletContext() { return servletContext; }

	/** Prints a string to the HTTP output writer */
	public void print(String str)
	{
		// Write failures are logged and swallowed, so callers never see an exception and cannot
		// tell whether the text reached the client.
		try { response.getWriter().println(str); }
		catch (Exception exc) { debugOut("IOException on print():\n" + InsightUtilities.getStackTrace(exc)); }
	}

	/** Prints the stack trace of the given exception to the HTTP output writer */
	public void printException(Throwable t)
	{
		// The trace goes to the client response, not the log; a failure while writing it is only
		// logged.
		try { t.printStackTrace(response.getWriter()); }
		catch (Exception exc) { debugOut("Exception while attempting to print exception to Context:\n" + InsightUtilities.getStackTrace(exc)); }
	}

	/** Flushes the HTTP output writer */
	public void flush()
	{
		try { response.getWriter().flush(); }
		catch (Exception exc) {debugOut("Exception flush():\n" + InsightUtilities.getStackTrace(exc)); }
	}

	/** Returns the header with the given name from the HTTP request */
	public String getHeader(String headerName) { return ((HttpServletRequestWrapper)requestWrapper).getHeader(headerName); }

	/** Returns the url of the page from which this request was launched */
	public String getReferer() { return getHeader("Referer"); }

	/** Returns an array of request values, having the given request key(s) */
	public String[] getRequestValues(String key)
	{
		// Returns null when the key is absent; an IllegalArgumentException from the container is
		// logged and also mapped to null.
		try { return (String[])requestWrapper.getParameterValues(key); }
		catch (IllegalArgumentException exc)
		{
			debugOut("Exception in getRequestValues(" + key + "):\n" + InsightUtilities.getStackTrace(exc));
			return null;
		}
	}

	/** Returns an array of request values, having the given request key(s), or a new array of the given size */
	public String[] getRequestValues(String key, int defaultArraySize)
	{
		String valueArray[] = getRequestValues(key);
		// The default array holds nulls, so callers iterating it must still check each element.
		if (valueArray == null) valueArray = new String[defaultArraySize];

		return valueArray;
	}

	/**
	 * 	Gets an array of integers from a list of request parameter(s) with the
	 * 	given key.
	 * 	Returns a null array if no request parameters with the given key are found.
	 */
	public int[] getIntRequestValues(String key)
	{
		String strings[] = getRequestValues(key);
		if (strings != null)
		{
			int values[] = new int[strings.length];
			int val;
			for (int i = 0; i < strings.length; i++)
			{
				// Each value that is not a valid integer becomes 0, so the result always has the
				// same length as the raw values, e.g. "5","x","7" gives 5,0,7.
				try { val = Integer.parseInt(strings[i]); }
				catch (NumberFormatException nfexc) { val = 0; }
				values[i] = val;
			}
			return values;
		}

		return null;
	}

	/**
	 * 	Gets an array of integers from a list of request parameter(s) with the
	 * 	given key.
	 * 	Returns a zero-filled array of the given size if no request parameters with the given key are found.
	 */
	public int[] getIntRequestValues(String key, int defaultArraySize)
	{
		int valueArray[] = getIntRequestValues(key);
		// The default array is zero-filled, which callers cannot tell apart from parameters that
		// were all "0" or unparsable.
		if (valueArray == null) valueArray = new int[defaultArraySize];

		return valueArray;
	}

	/** Returns the given request parameter, if found, or the default value. */
	public String getRequestValue(String key, String defaultVal)
	{
		String str = null;
		try
		{
			// An empty string is returned as is; only a missing parameter yields the default.
			if ((str = getRequestValue(key)) == null) return defaultVal;
			else return str;
		}
		catch (IllegalArgumentException exc)
		{
			debugOut("Exception in getRequestValue(" + key + ", " + defaultVal + "):\n" + InsightUtilities.getStackTrace(exc));
			return defaultVal;
		}
	}

	/** Returns the given request parameter, if found, or the default value. */
	public String getParameter(String key, String defaultVal) { return getRequestValue(key, defaultVal); }

	/** Returns the given request parameter, if found, or null. */
	public String getRequestValue(String key)
	{
		try { return requestWrapper.getParameter(key); }
		catch (IllegalArgumentException exc)
		{
			debugOut("Exception in getRequestValue(" + key + "):\n" + InsightUtilities.getStackTrace(exc));
			return null;
		}
	}

	/** Returns the given request parameter, if found, or null. */
	public String getParameter(String key) { return getRequestValue(key); }

	/** Returns the integer value of the given request parameter, if found, or the default value. */
	public int getIntRequestValue(String key, int defaultVal)
	{
		int val = defaultVal;
		// A missing parameter makes parseInt throw, which the empty catch turns into the default
		// value.
		try { val = Integer.parseInt(((HttpServletRequestWrapper)requestWrapper).getParameter(key)); }
		catch (Exception exc) {}

		return val;
	}

	/** Returns the integer value of the given request parameter, if found, or the default value. */
	public int getIntRequestValue(String key, int defaultVal, int lowerBound, int upperBound)
	{
		int val = defaultVal;
		try
		{
			// Bounds are applied only to a parsed value; the default is returned unclamped, e.g.
			// default 50 with bounds 1..10 still gives 50.
			val = Integer.parseInt(((HttpServletRequestWrapper)requestWrapper).getParameter(key));
			if (val < lowerBound) val = lowerBound;
			if (val > upperBound) val = upperBound;
		}
		catch (Exception exc) {}

		return val;
	}

	/** Returns the given integer parameter, or 0 if not found. */
	public int getIntRequestValue(String key) { return getIntRequestValue(key, 0); }

	/** A string signature of this request based on the requested URL and query string. */
	public String getRequestSignature()
	{
		String queryString = request.getQueryString();
		// The query string is appended only when non-empty, so "/x?" and "/x" give the same
		// signature.
		if ((queryString != null) && (queryString.length() > 0)) return request.getRequestURL().append("?" + queryString).toString();
		else return request.getRequestURL().toString();
	}

	/** Gets the IP address of the originator of this request. */
	public String getClientIP() { return ((HttpServletRequestWrapper)requestWrapper).getRemoteAddr(); }

	/** Gets the HTTP method used on this request (GET, POST, DELETE, etc.). */
	public String getRequestMethod() {	return ((HttpServletRequestWrapper)requestWrapper).getMethod(); }

	/** Sends an HTTP redirect directive, telling the client to redirect to the given URL */
	public void sendHTTPRedirect(String redirectClientToURL) throws IOException { response.sendRedirect(redirectClientToURL); }

	/** Wrapper for sendHTTPRedirect that catches (possible) IOExceptions */
	public boolean sendHTTPRedirectCaught(String redirectClientToURL)
	{
		try
		{
			// Returns false only on IOException; other runtime failures from sendRedirect still
			// propagate.
			sendHTTPRedirect(redirectClientToURL);
			return true;
		}
		catch (IOException ioexc) { return false; }
	}

	/**
	 * 	Sets the value of the given header.
	 * 	If the header had already been set, the new value overwrites the previous one.
	 */
	public void setResponseHeader(String headerName, String headerValue) { response.setHeader(headerName, headerValue); }

	/** Returns an output stream to write binary data to (sending to the client) */
	public OutputStream getOutputStream() throws IOException { return response.getOutputStream(); }

	/** Returns true if a content-type for this request has been determined and set. */
	public boolean isContentTypeSet() { return isContentTypeSet; }

	/** Sets the Content-type of the response object */
	public void setContentType(String contentType)
	{
		response.setContentType(contentType);
		// The flag only tracks calls made through this method; setting the type directly on the
		// response leaves it false.
		isContentTypeSet = true;
	}

	/** Sets the Content-length of the response object */
	public void setContentLength(int length) { response.setContentLength(length); }

	/** Sets the response object's HTTP status code */
	public void setStatusCode(int statusCode) { response.setStatus(statusCode); }

	/**
	 * 	Creates an expiration response header; if the client cache ever decides
	 * 	to write this data to disk, this indicates that the data should be considered
	 * 	to be invalid after the given time.
	 */
	public void setExpiration(int secondsFromNow) { response.setDateHeader("Expires", System.currentTimeMillis() + (secondsFromNow * 1000L)); }

	/**
	 * 	Encodes the specified URL by adding a session ID, returns the modified URL
	 * 	if necessary, otherwise returns the URL unchanged.
	 * 	This method should be used on all URLs that are returned to the client.
	 */
	public String encodeURL(String originalURL) { return response.encodeURL(originalURL); }

	/** Creates the opening <a href=...> tag for a link; the URL is encoded with encodeURL. */
	public String makeLink(String url) { return "<a href=\"" + encodeURL(url) + "\">"; }

	/** Creates the opening <a href=... target=...> tag for a link; the URL is encoded with encodeURL. */
	public String makeLink(String url, String targ) { return "<a href=\"" + encodeURL(url) + "\" target=\"" + targ + "\">"; }
}
