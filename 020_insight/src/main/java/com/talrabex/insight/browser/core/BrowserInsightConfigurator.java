package com.talrabex.insight.browser.core;

import com.techempower.EnhancedProperties;
import com.techempower.Version;
import com.techempower.gemini.Configurator;
import com.techempower.gemini.GeminiApplication;

/**
 *	Extends the standard Gemini Configurator class so that the infrastructure
 *	can read its own settings from the .properties file.
 *
 */

public class BrowserInsightConfigurator extends Configurator

{
    
    protected BrowserInsightConfigurator(GeminiApplication app)        
	{
		super(app);
	}


    protected void customConfiguration(EnhancedProperties p, Version v) 
	{
		log.debug("BrowserInsight custom configuration called.");
		// Hands the whole property set to the infrastructure, so its settings are read in the same
		// configuration pass.
		application.getInfrastructure().configure(p, v);
	}
	
	
	
}  // end of class BrowserInsightConfigurator
