package com.talrabex.insight.oai.util;

import com.talrabex.insight.oai.iface.IMessageSource;

import java.util.Locale;

import org.springframework.context.MessageSource;

/**
 * The repository's message source, handing on to a Spring MessageSource (the message bundle
 * named in the dispatcher XML).  A key the bundle lacks gives the key itself.
 */
public class SpringMessageSource implements IMessageSource
{
	protected MessageSource messageSource;

	/**
	 * Spring IoC setter method.
	 *
	 * @param messageSource the Spring message source to look keys up in
	 */
	public void setMessageSource(MessageSource messageSource)
	{
		this.messageSource = messageSource;
	}

	public String getMessage(String key)
	{
		// Passes null arguments, so the text is returned as the bundle holds it.
		return getMessage(key, null);
	}

	public String getMessage(String key, Object[] args)
	{
		// The key is its own default, so a missing key gives the key text, not an exception; the
		// JVM default locale applies, not the request's.
		return getMessage(key, args, key, Locale.getDefault());
	}

	public String getMessage(String key, Object[] args, String defaultMessage, Locale locale)
	{
		return messageSource.getMessage(key, args, defaultMessage, locale);
	}
}
