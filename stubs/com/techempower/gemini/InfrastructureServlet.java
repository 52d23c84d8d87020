package com.techempower.gemini;

import com.techempower.ComponentLog;
import com.techempower.Version;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.InfrastructureServlet:
 * the servlet of a Gemini application.  init initializes the application (its
 * configuration and handlers) and shows the banner; each GET or POST becomes a
 * Context handed to handleRequest.
 */
public abstract class InfrastructureServlet extends HttpServlet
{
	protected GeminiApplication application;
	protected ComponentLog log;

	public abstract GeminiApplication getApplication();

	public abstract void handleRequest(Context context, boolean isPost);

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		application = getApplication();
		log = application.getLog("serv");
		application.initialize(config);
		displayBanner();
	}

	protected void displayBanner()
	{
	}

	/**
	 * The manufacturing string: product, version, copyright and client.
	 */
	public String getServletName()
	{
		Version version = getApplication().getVersion();
		return version.getProductName() + " " + version.getVersionString() + " (c) "
			+ version.getCopyrightYears() + " " + version.getClientName();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		handleRequest(application.getContext(request, response, getServletContext()), false);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		handleRequest(application.getContext(request, response, getServletContext()), true);
	}
}
