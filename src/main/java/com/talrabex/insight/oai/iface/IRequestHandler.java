package com.talrabex.insight.oai.iface;

/**
 * The per-request side of an OAI repository that the verb handlers talk to: objects kept for the
 * length of one request, and the repository facts the verbs check arguments against.
 */
public interface IRequestHandler
{
	/**
	 * Returns the object kept under the given key for the current request, or null.
	 */
	public Object getRequestObject(String key);

	/**
	 * Keeps an object under the given key for the current request; returns the one it replaces.
	 */
	public Object setRequestObject(String key, Object object);

	/**
	 * Returns true if records can be disseminated in the given metadata format.
	 */
	public boolean isValidMetadataPrefix(String prefix);

	/**
	 * Returns the earliest datestamp of the repository; an empty string when it is unknown.
	 */
	public String getEarliestDatestamp();
}
