package com.talrabex.insight.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses GNU-style command line options: "-d 3", "--debug 3" or "--debug=3" for options
 * with a value, "-e" or "--endsessions" for boolean ones. Arguments that are no options
 * are kept in order (getRemainingArgs); "--" ends the options.
 */
public class CommandLineParser
{
	/** A declared option: its short and long name and the kind of value it takes. */
	public static class Option
	{
		protected char shortForm;
		protected String longForm;
		/** Integer.class, String.class or Boolean.class */
		protected Class type;

		protected Option(char shortForm, String longForm, Class type)
		{
			this.shortForm = shortForm;
			this.longForm = longForm;
			this.type = type;
		}

		/** Converts the text given for the option. */
		protected Object parseValue(String text) throws OptionException
		{
			if (type == Integer.class)
			{
				try
				{
					return Integer.valueOf(text);
				}
				catch (NumberFormatException e)
				{
					throw new OptionException("Illegal value '" + text + "' for option --" + longForm);
				}
			}
			// String and Boolean options get the text unchanged.
			return text;
		}
	}

	/** Thrown for an unknown option or a missing or illegal option value. */
	public static class OptionException extends Exception
	{
		public OptionException(String message)
		{
			super(message);
		}
	}

	protected Map options = new HashMap();
	protected Map values = new HashMap();
	protected List remainingArgs = new ArrayList();

	public Option addIntegerOption(char shortForm, String longForm)
	{
		return addOption(new Option(shortForm, longForm, Integer.class));
	}

	public Option addStringOption(char shortForm, String longForm)
	{
		return addOption(new Option(shortForm, longForm, String.class));
	}

	public Option addBooleanOption(char shortForm, String longForm)
	{
		return addOption(new Option(shortForm, longForm, Boolean.class));
	}

	protected Option addOption(Option option)
	{
		// Both forms map to one Option; a later option with the same name replaces the earlier
		// one.
		options.put("-" + option.shortForm, option);
		options.put("--" + option.longForm, option);
		return option;
	}

	public void parse(String[] argv) throws OptionException
	{
		// Each parse starts over, dropping values from an earlier call.
		values.clear();
		remainingArgs.clear();
		for (int i = 0; i < argv.length; i++)
		{
			String arg = argv[i];
			// After "--" every argument is kept, even ones starting with "-".
			if (arg.equals("--"))
			{
				for (i++; i < argv.length; i++)
					remainingArgs.add(argv[i]);
				break;
			}
			// A lone "-" is an argument, not an option.
			if (!arg.startsWith("-") || arg.equals("-"))
			{
				remainingArgs.add(arg);
				continue;
			}
			String name = arg;
			String value = null;
			int equals = arg.indexOf('=');
			// Only long options split at '='; "-d=3" is looked up whole and is unknown.
			if (arg.startsWith("--") && equals > 0)
			{
				name = arg.substring(0, equals);
				value = arg.substring(equals + 1);
			}
			Option option = (Option)options.get(name);
			if (option == null)
				throw new OptionException("Unknown option '" + arg + "'");
			// A Boolean option takes no value; "--endsessions=x" still just sets TRUE.
			if (option.type == Boolean.class)
			{
				values.put(option, Boolean.TRUE);
				continue;
			}
			if (value == null)
			{
				if (i + 1 >= argv.length)
					throw new OptionException("Missing value for option " + arg);
				// The next argument is the value even when it starts with "-"; "-d -1" gives -1.
				value = argv[++i];
			}
			// A repeated option keeps its last value.
			values.put(option, option.parseValue(value));
		}
	}

	/** @return the option's value (Integer, String or Boolean), or null when it was not given */
	public Object getOptionValue(Option option)
	{
		return values.get(option);
	}

	/** @return the arguments that are no options, in order */
	public String[] getRemainingArgs()
	{
		return (String[])remainingArgs.toArray(new String[remainingArgs.size()]);
	}
}
