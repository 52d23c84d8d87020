package com.techempower.gemini.browsers;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.browsers.BrowserNetscape4:
 * Netscape Navigator 4.x.
 */
public class BrowserNetscape4 extends BrowserDescriptor
{
	public BrowserNetscape4(String userAgent)
	{
		super("Netscape 4", userAgent);
	}
}
