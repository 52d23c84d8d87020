package com.talrabex.insight.oai.util;

import com.talrabex.insight.oai.iface.IMessageSource;
import com.talrabex.insight.oai.iface.IMessageWriter;

import org.apache.log4j.Logger;

/**
 * Writes the repository's messages to a log4j logger, as the text its message source gives for
 * each key.
 */
public class Log4JMessageWriter implements IMessageWriter
{
	protected Logger log = Logger.getLogger("com.talrabex.insight.oai");

	protected IMessageSource messageSource;

	/**
	 * Spring IoC setter method.
	 *
	 * @param messageSource the source of the message texts
	 */
	public void setMessageSource(IMessageSource messageSource)
	{
		this.messageSource = messageSource;
	}

	public IMessageSource getMessageSource()
	{
		return messageSource;
	}

	public void writeInfo(String key)
	{
		// Same as passing no arguments.
		writeInfo(key, null);
	}

	public void writeInfo(String key, Object[] args)
	{
		// Checked first, so the message is not looked up while info logging is off.
		if (log.isInfoEnabled())
			log.info(messageSource.getMessage(key, args));
	}

	public void writeWarning(String key, Object[] args)
	{
		// setMessageSource must have run before any write; the message source is used without a
		// null check.
		log.warn(messageSource.getMessage(key, args));
	}

	public void writeError(String key, Throwable exc)
	{
		// Errors look the key up without arguments; the exception goes to the log with its stack
		// trace.
		log.error(messageSource.getMessage(key), exc);
	}
}
