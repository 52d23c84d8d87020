package com.techempower;

import com.techempower.gemini.GeminiApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.ComponentLog:
 * the log of one component (named by a four-letter code).  A message is written
 * to the console when its level reaches the application's log threshold.
 */
public class ComponentLog
{
	/** Level of debug(String) messages. */
	public static final int NORMAL = 50;
	/** Level of failed assertions. */
	public static final int ALERT = 100;

	protected GeminiApplication application;
	protected String componentCode;

	public ComponentLog(GeminiApplication application, String componentCode)
	{
		this.application = application;
		this.componentCode = componentCode;
	}

	public void debug(String text)
	{
		debug(text, NORMAL);
	}

	public void debug(String text, int level)
	{
		if (level >= application.getLogThreshold())
		{
			String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			System.out.println(stamp + " " + componentCode + ": " + text);
		}
	}

	public void debug(String text, Throwable throwable)
	{
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		debug(text + "\n" + trace, NORMAL);
	}

	/**
	 * Logs the text at ALERT level when the condition does not hold.
	 */
	public void assertion(boolean condition, String text)
	{
		if (!condition)
		{
			debug("Assertion failed: " + text, ALERT);
		}
	}
}
