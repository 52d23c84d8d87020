package com.techempower;

import java.util.Properties;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.EnhancedProperties:
 * Properties with typed getters (integer, yes/no) that fall back to a default.
 */
public class EnhancedProperties extends Properties
{
	public boolean isDefined(String name)
	{
		return getProperty(name) != null;
	}

	public int getIntegerProperty(String name)
	{
		return getIntegerProperty(name, 0);
	}

	public int getIntegerProperty(String name, int defaultValue)
	{
		String value = getProperty(name);
		if (value != null)
		{
			try
			{
				return Integer.parseInt(value.trim());
			}
			catch (NumberFormatException nfe)
			{
				// Not a number: the default stands.
			}
		}
		return defaultValue;
	}

	public boolean getYesNoProperty(String name)
	{
		return getYesNoProperty(name, false);
	}

	/**
	 * "yes", "true", "on" and "1" read as true, "no", "false", "off" and "0" as
	 * false (any case); anything else gives the default.
	 */
	public boolean getYesNoProperty(String name, boolean defaultValue)
	{
		String value = getProperty(name);
		if (value != null)
		{
			value = value.trim();
			if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")
				|| value.equalsIgnoreCase("on") || value.equals("1"))
			{
				return true;
			}
			if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")
				|| value.equalsIgnoreCase("off") || value.equals("0"))
			{
				return false;
			}
		}
		return defaultValue;
	}
}
