package com.techempower.gemini;

import com.techempower.ComponentLog;
import com.techempower.EnhancedProperties;
import com.techempower.Version;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.BasicInfrastructure:
 * the application's settings.  configure reads the standard and secure domains
 * (StandardDomain, SecureDomain; empty means relative URLs) and hands the
 * properties on to customConfigure.
 */
public abstract class BasicInfrastructure
{
	protected GeminiApplication application;
	protected ComponentLog log;
	protected String standardDomain = "";
	protected String secureDomain = "";

	public BasicInfrastructure(GeminiApplication application)
	{
		this.application = application;
		log = application.getLog("infr");
	}

	public void configure(EnhancedProperties properties, Version version)
	{
		standardDomain = properties.getProperty("StandardDomain", standardDomain);
		secureDomain = properties.getProperty("SecureDomain", secureDomain);
		customConfigure(properties, version);
	}

	public void customConfigure(EnhancedProperties properties, Version version)
	{
	}

	public String getStandardDomain()
	{
		return standardDomain;
	}

	public String getSecureDomain()
	{
		return secureDomain;
	}

	/**
	 * The folder of the JSPs within the web application (here its root).
	 */
	public String getJspDirectory()
	{
		return "/";
	}
}
