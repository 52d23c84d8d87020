package com.talrabex.insight.oai.iface;

import java.util.Locale;

/**
 * Gives the text of a message key from the repository's message bundle, with the arguments put
 * into its {0}, {1} ... places.
 */
public interface IMessageSource
{
	/**
	 * Returns the key's text with no arguments put in.
	 */
	public String getMessage(String key);

	public String getMessage(String key, Object[] args);

	/**
	 * Returns the message for the key in the given locale, or defaultMessage when the bundle has
	 * no such key.
	 */
	public String getMessage(String key, Object[] args, String defaultMessage, Locale locale);
}
