package com.techempower.gemini.browsers;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.gemini.browsers.BrowserDescriptor:
 * the web browser of a request, told from its User-Agent header by the
 * BrowserDetector.  Known families have their own subclasses.
 */
public class BrowserDescriptor
{
	protected String name;
	protected String userAgent;

	public BrowserDescriptor(String name, String userAgent)
	{
		this.name = name;
		this.userAgent = (userAgent == null) ? "" : userAgent;
	}

	/**
	 * The operating system named in the User-Agent header.
	 */
	public String getOsDescriptor()
	{
		if (userAgent.indexOf("Windows") != -1 || userAgent.indexOf("Win98") != -1)
		{
			return "Windows";
		}
		if (userAgent.indexOf("Mac") != -1)
		{
			return "Macintosh";
		}
		if (userAgent.indexOf("Linux") != -1)
		{
			return "Linux";
		}
		return "Unknown";
	}

	public String toString()
	{
		return name + " [" + userAgent + "]";
	}
}
