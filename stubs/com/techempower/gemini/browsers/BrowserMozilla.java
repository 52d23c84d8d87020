package com.techempower.gemini.browsers;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.browsers.BrowserMozilla:
 * a Gecko or WebKit based browser (Mozilla, Firefox, Safari, ...).
 */
public class BrowserMozilla extends BrowserDescriptor
{
	public BrowserMozilla(String userAgent)
	{
		super("Mozilla", userAgent);
	}
}
