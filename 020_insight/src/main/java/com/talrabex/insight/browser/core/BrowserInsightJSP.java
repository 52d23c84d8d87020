package com.talrabex.insight.browser.core;

import com.techempower.gemini.GeminiApplication;
import com.techempower.gemini.InfrastructureJSP;

/**
 * Base class for BrowserInsight JSPs.  It returns the BrowserInsight
 * Application object.
 *
 * @see com.techempower.gemini.InfrastructureJSP
 */
public abstract class BrowserInsightJSP extends InfrastructureJSP
        implements BrowserInsightConstants
{

    /**
     * Gets servlet information.
     */
    public String getServletInfo() {
        // Fixed descriptive text returned as the servlet information.
        return "BrowserInsight JSP";
    }


    /**
     * Returns an instance of the generic GEMINI Application.
     */
    public GeminiApplication getApplication()
    {
        // Every page gets the single shared application instance rather than creating one of its
        // own.
        return BrowserInsightApplication.getInstance();
    }

}
