package com.talrabex.insight.browser.core;

/**
 * The constants interface of BrowserInsight, implemented by the application,
 * dispatcher, JSP base class and handlers.  The handlers name their session
 * values, deliveries and request parameters by literal strings, so it holds no
 * constant of its own.
 */
public interface BrowserInsightConstants
{
}
