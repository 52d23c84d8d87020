package com.talrabex.insight.oai.iface;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Writes info, warning and error messages, each given as a message key (and arguments) that the
 * writer's message source turns into text.
 */
public interface IMessageWriter
{
	/**
	 * Writes nothing; its message source gives the key itself, with the arguments filled in.
	 */
	public final static IMessageWriter NULL_MESSAGE_WRITER = new IMessageWriter()
	{
		// Echoes keys back, so callers asking this writer for text get the key rather than null.
		private final IMessageSource keySource = new IMessageSource()
		{
			public String getMessage(String key)
			{
				return key;
			}

			public String getMessage(String key, Object[] args)
			{
				// The key serves as the pattern: "{0} records" with the argument 5 gives "5
				// records".
				return MessageFormat.format(key, args);
			}

			public String getMessage(String key, Object[] args, String defaultMessage, Locale locale)
			{
				// A given default wins, and the locale is ignored.
				return (defaultMessage != null ? defaultMessage : getMessage(key, args));
			}
		};

		// Every write is dropped.
		public void writeInfo(String key) {}

		public void writeInfo(String key, Object[] args) {}

		public void writeWarning(String key, Object[] args) {}

		public void writeError(String key, Throwable exc) {}

		public IMessageSource getMessageSource()
		{
			return keySource;
		}
	};

	public void writeInfo(String key);

	public void writeInfo(String key, Object[] args);

	public void writeWarning(String key, Object[] args);

	public void writeError(String key, Throwable exc);

	/**
	 * Returns the message source that the keys are looked up in.
	 */
	public IMessageSource getMessageSource();
}
