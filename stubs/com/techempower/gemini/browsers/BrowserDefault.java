package com.techempower.gemini.browsers;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.browsers.BrowserDefault:
 * an unrecognised browser.
 */
public class BrowserDefault extends BrowserDescriptor
{
	public BrowserDefault(String userAgent)
	{
		super("Unknown browser", userAgent);
	}
}
