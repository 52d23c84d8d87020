package com.techempower.gemini;

import com.techempower.ComponentLog;
import com.techempower.Version;
import com.techempower.gemini.browsers.BrowserDetector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.GeminiApplication
 * (the browser's host framework; not served by any registry).  An application
 * builds its parts through the construct methods; initialize (called by the
 * servlet) reads the configuration and installs the dispatcher's handlers.
 */
public abstract class GeminiApplication
{
	protected Version version;
	protected BasicInfrastructure infrastructure;
	protected Configurator configurator;
	protected Dispatcher dispatcher;
	protected BrowserDetector browserDetector;
	protected ServletConfig servletConfig;
	protected int logThreshold = ComponentLog.NORMAL;
	protected boolean initialized = false;

	public GeminiApplication()
	{
		version = constructVersion();
		infrastructure = constructInfrastructure();
		configurator = constructConfigurator();
		dispatcher = constructDispatcher();
		browserDetector = constructBrowserDetector();
	}

	protected abstract Version constructVersion();

	protected abstract BasicInfrastructure constructInfrastructure();

	protected abstract Configurator constructConfigurator();

	protected abstract Dispatcher constructDispatcher();

	public BrowserDetector constructBrowserDetector()
	{
		return new BrowserDetector(this);
	}

	/**
	 * Configures the application from its configuration file and installs the
	 * request handlers; once per application.
	 */
	public synchronized void initialize(ServletConfig config)
	{
		if (!initialized)
		{
			servletConfig = config;
			configurator.configure();
			dispatcher.initialize();
			initialized = true;
		}
	}

	public Context getContext(HttpServletRequest request, HttpServletResponse response,
		ServletContext servletContext)
	{
		return new Context(request, response, servletContext, dispatcher);
	}

	public ComponentLog getLog(String componentCode)
	{
		return new ComponentLog(this, componentCode);
	}

	public int getLogThreshold()
	{
		return logThreshold;
	}

	public void setLogThreshold(int logThreshold)
	{
		this.logThreshold = logThreshold;
	}

	public Version getVersion()
	{
		return version;
	}

	public BasicInfrastructure getInfrastructure()
	{
		return infrastructure;
	}

	public Dispatcher getDispatcher()
	{
		return dispatcher;
	}

	public ServletConfig getServletConfig()
	{
		return servletConfig;
	}
}
