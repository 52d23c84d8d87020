package com.talrabex.insight.oai.iface;

import java.util.Enumeration;

/**
 * A source of named values for the verb handlers: request parameters, configuration values and
 * the request-scoped objects named by the $$...$$ keys of IOAIConstants.
 */
public interface IPropertySource
{
	/**
	 * Verbs read configuration here too; ListRecords parses fetch.pagesize from it as the page
	 * size.
	 */
	public String getProperty(String name);

	/**
	 * Returns the named value, or defaultValue when there is none.
	 */
	public String getProperty(String name, String defaultValue);

	/**
	 * Returns the request-scoped object of the given $$...$$ key, or null.
	 */
	public Object getObject(String name);

	public Enumeration propertyNames();
}
