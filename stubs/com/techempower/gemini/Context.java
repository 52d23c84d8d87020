package com.techempower.gemini;

import com.techempower.ComponentLog;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.Context:
 * one request over the servlet request and response.  Request values are the
 * request parameters, session values the HTTP session's attributes, deliveries
 * (values handed to a JSP) the request's attributes; includeJSP includes a page
 * of the infrastructure's JSP directory.
 */
public class Context
{
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected ServletContext servletContext;
	protected Dispatcher dispatcher;
	/** The request whose parameters are read. */
	protected HttpServletRequest requestWrapper;
	/** An earlier request bound in place of this one (none here). */
	protected HttpServletRequest priorRequest;
	protected ComponentLog log;

	public Context(HttpServletRequest request, HttpServletResponse response,
		ServletContext servletContext, Dispatcher dispatcher)
	{
		this.request = request;
		this.response = response;
		this.servletContext = servletContext;
		this.dispatcher = dispatcher;
		this.requestWrapper = request;
		log = getApplication().getLog("ctxt");
	}

	public GeminiApplication getApplication()
	{
		return dispatcher.application;
	}

	public BasicInfrastructure getInfrastructure()
	{
		return getApplication().getInfrastructure();
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public HttpServletResponse getResponse()
	{
		return response;
	}

	public boolean isPriorRequestBound()
	{
		return priorRequest != null;
	}

	public String getRequestValue(String name)
	{
		return isPriorRequestBound() ? priorRequest.getParameter(name) : requestWrapper.getParameter(name);
	}

	public String getRequestValue(String name, String defaultValue)
	{
		String value = getRequestValue(name);
		return (value == null) ? defaultValue : value;
	}

	public String getParameter(String name)
	{
		return getRequestValue(name);
	}

	public String getParameter(String name, String defaultValue)
	{
		return getRequestValue(name, defaultValue);
	}

	public String getHeader(String name)
	{
		return request.getHeader(name);
	}

	public String getClientIP()
	{
		return request.getRemoteAddr();
	}

	public Object getSessionValue(String name)
	{
		HttpSession session = request.getSession(false);
		return (session == null) ? null : session.getAttribute(name);
	}

	public Object getSessionValue(String name, Object defaultValue)
	{
		Object value = getSessionValue(name);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Stores a session value; null removes it.
	 */
	public void putSessionValue(String name, Object value)
	{
		if (value == null)
		{
			HttpSession session = request.getSession(false);
			if (session != null)
			{
				session.removeAttribute(name);
			}
		}
		else
		{
			request.getSession(true).setAttribute(name, value);
		}
	}

	public void putDelivery(String name, Object value)
	{
		request.setAttribute(name, value);
	}

	public void putBooleanDelivery(String name, boolean value)
	{
		request.setAttribute(name, Boolean.valueOf(value));
	}

	public Object getDelivery(String name)
	{
		return request.getAttribute(name);
	}

	public void setContentType(String contentType)
	{
		response.setContentType(contentType);
	}

	/**
	 * The URL of the servlet within this server, e.g. "/browserinsight".
	 */
	public String getServletURL()
	{
		return request.getContextPath() + request.getServletPath();
	}

	public String getServletCmdURL(String command)
	{
		return getServletURL() + "?cmd=" + command;
	}

	public boolean sendHTTPRedirect(String url) throws IOException
	{
		response.sendRedirect(url);
		return true;
	}

	public boolean sendHTTPRedirectCaught(String url)
	{
		try
		{
			return sendHTTPRedirect(url);
		}
		catch (IOException ioe)
		{
			log.debug("Redirect to " + url + " failed: " + ioe);
			return false;
		}
	}

	/**
	 * Includes the named JSP of the infrastructure's JSP directory; the page
	 * reads the deliveries from the request.
	 */
	public boolean includeJSP(String name)
	{
		String path = getInfrastructure().getJspDirectory() + name;
		RequestDispatcher page = servletContext.getRequestDispatcher(path);
		if (page == null)
		{
			log.debug("No JSP " + path);
			return false;
		}
		try
		{
			page.include(request, response);
			return true;
		}
		catch (ServletException | IOException exc)
		{
			throw new IllegalStateException("JSP " + path + " failed", exc);
		}
	}
}
