package com.techempower;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.BasicHelper:
 * static string helpers.
 */
public class BasicHelper
{
	public static boolean isNonEmpty(String text)
	{
		return text != null && text.length() > 0;
	}

	/**
	 * Replaces every occurrence of find in source with replace.
	 */
	public static String replaceSubstrings(String source, String find, String replace)
	{
		if (source == null || find == null || find.length() == 0)
		{
			return source;
		}
		return source.replace(find, replace == null ? "" : replace);
	}

	/**
	 * Replaces every occurrence of find[i] with replace[i], in one pass over the
	 * source (a replacement is not searched again).
	 */
	public static String replaceSubstrings(String source, String[] find, String[] replace)
	{
		if (source == null)
		{
			return null;
		}
		StringBuilder result = new StringBuilder(source.length());
		int position = 0;
		while (position < source.length())
		{
			int match = -1;
			for (int i = 0; i < find.length; i++)
			{
				if (find[i].length() > 0 && source.startsWith(find[i], position))
				{
					match = i;
					break;
				}
			}
			if (match == -1)
			{
				result.append(source.charAt(position));
				position++;
			}
			else
			{
				result.append(replace[match]);
				position += find[match].length();
			}
		}
		return result.toString();
	}

	public static String convertStackTraceToString(Throwable throwable)
	{
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
