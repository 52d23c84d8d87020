package com.talrabex.insight.browser.core;

import com.talrabex.insight.server.FieldStandardsManager;
import com.techempower.Version;
import com.techempower.gemini.BasicInfrastructure;
import com.techempower.gemini.Configurator;
import com.techempower.gemini.Context;
import com.techempower.gemini.Dispatcher;
import com.techempower.gemini.GeminiApplication;
import com.techempower.gemini.browsers.BrowserDetector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the Gemini Application class used by BrowserInsight.
 */
public class BrowserInsightApplication
	extends GeminiApplication
	implements BrowserInsightConstants
{
	/**
	 * Created eagerly when the class loads, so the constructor's side effect on
	 * FieldStandardsManager happens once, before any request.
	 */
	protected static BrowserInsightApplication instance
		= new BrowserInsightApplication();

	/**
	 * Construct the GeminiApplication.
	 */
	public BrowserInsightApplication()
	{
		// Tell the FieldStandardsManager not to cache collection-specific
		// template maps.
                FieldStandardsManager.setCacheCollectionTemplateMap(false);
	}

	/**
	 * Generate the version for this application.
	 */
	protected Version constructVersion()
	{
		// Shared version object rather than a new one per call.
		return BrowserInsightVersion.getInstance();
	}

	/**
	 * Generate the infrastructure for this application.
	 */
	protected BasicInfrastructure constructInfrastructure()
	{
		// Every cast to BrowserInsightInfrastructure elsewhere, such as in the context, relies on
		// this being the concrete type.
		return new BrowserInsightInfrastructure(this);
	}

	/**
	 * Generate the configurator for this application.
	 */
	protected Configurator constructConfigurator()
	{
		return new BrowserInsightConfigurator(this);
	}
	
	/**
	 * Generate the Dispatcher for this module.
	 */
	protected Dispatcher constructDispatcher()
	{
		// The framework keeps the result in the dispatcher field that getDispatcher and getContext
		// read.
		return new BrowserInsightDispatcher(this);
	}

	/**
	 * Get the dispatcher for this application.
	 */
	public Dispatcher getDispatcher()
	{
		return dispatcher;
	}

	/**
	 * Generate the browser detector for this application.
	 */
	public BrowserDetector constructBrowserDetector()
	{
		return new BrowserDetector(this);
	}

	/**
	 * Get the browser detector for this application.
	 */
	public BrowserDetector getBrowserDetector()
	{
		return browserDetector;
	}

	/**
	 * Generate a Context.
	 */
	public Context getContext(HttpServletRequest request,
			HttpServletResponse response,
			ServletContext servletContext)
	{
		// Each request gets a new context bound to the shared dispatcher.
		return new BrowserInsightContext(request, response,
				servletContext, dispatcher);
	}

	/**
	 * Get a reference to the singleton instance of the GeminiApplication.
	 * A static member field (instance) is used to hold the application.
	 *
	 * @see com.techempower.gemini.GeminiApplication#getInstance()
	 */
	public static GeminiApplication getInstance()
	{
		// Returns the static singleton, not any other application object that may have been
		// constructed.
		return instance;
	}
}
