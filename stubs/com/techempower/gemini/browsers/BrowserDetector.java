package com.techempower.gemini.browsers;

import com.techempower.gemini.Context;
import com.techempower.gemini.GeminiApplication;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.browsers.BrowserDetector:
 * tells the browser of a request from its User-Agent header.
 */
public class BrowserDetector
{
	protected GeminiApplication application;

	public BrowserDetector(GeminiApplication application)
	{
		this.application = application;
	}

	public BrowserDescriptor detectBrowser(Context context)
	{
		String agent = context.getHeader("User-Agent");
		if (agent == null || agent.trim().length() == 0)
		{
			return new BrowserDefault(agent);
		}
		if (agent.indexOf("Opera") != -1)
		{
			return new BrowserOpera(agent);
		}
		if (agent.indexOf("MSIE") != -1 || agent.indexOf("Trident/") != -1)
		{
			return new BrowserDescriptor("Internet Explorer", agent);
		}
		if (agent.indexOf("Gecko") != -1 || agent.indexOf("AppleWebKit") != -1)
		{
			return new BrowserMozilla(agent);
		}
		if (agent.startsWith("Mozilla/4."))
		{
			return new BrowserNetscape4(agent);
		}
		return new BrowserDefault(agent);
	}
}
