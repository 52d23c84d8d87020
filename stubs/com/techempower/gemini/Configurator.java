package com.techempower.gemini;

import com.techempower.ComponentLog;
import com.techempower.EnhancedProperties;
import com.techempower.Version;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.Configurator:
 * reads the application's configuration file and hands it to customConfiguration.
 * The file is the one named by the init parameter "ConfigurationFile" of the
 * servlet or of the web application (a file path), else the web application's
 * /WEB-INF/&lt;product name&gt;.conf.
 * Log.Console.DebugThreshold sets the level from which log lines are written.
 */
public abstract class Configurator
{
	protected GeminiApplication application;
	protected ComponentLog log;

	public Configurator(GeminiApplication application)
	{
		this.application = application;
		log = application.getLog("cnfg");
	}

	public void configure()
	{
		Version version = application.getVersion();
		EnhancedProperties properties = new EnhancedProperties();
		ServletConfig config = application.getServletConfig();
		String file = (config == null) ? null : config.getInitParameter("ConfigurationFile");
		if (file == null && config != null)
		{
			file = config.getServletContext().getInitParameter("ConfigurationFile");
		}
		String name = (file != null) ? file : "/WEB-INF/" + version.getProductName() + ".conf";
		try (InputStream in = (file != null) ? new FileInputStream(file)
			: (config == null) ? null : config.getServletContext().getResourceAsStream(name))
		{
			if (in == null)
			{
				log.debug("No configuration file " + name, ComponentLog.ALERT);
			}
			else
			{
				properties.load(in);
				log.debug("Read configuration file " + name);
			}
		}
		catch (IOException ioe)
		{
			log.debug("Cannot read configuration file " + name + ": " + ioe, ComponentLog.ALERT);
		}
		application.setLogThreshold(properties.getIntegerProperty("Log.Console.DebugThreshold",
			application.getLogThreshold()));
		customConfiguration(properties, version);
	}

	protected void customConfiguration(EnhancedProperties properties, Version version)
	{
	}
}
