package com.techempower.gemini.browsers;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.browsers.BrowserOpera:
 * Opera.
 */
public class BrowserOpera extends BrowserDescriptor
{
	public BrowserOpera(String userAgent)
	{
		super("Opera", userAgent);
	}
}
