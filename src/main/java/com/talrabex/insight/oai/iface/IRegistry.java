package com.talrabex.insight.oai.iface;

import com.talrabex.insight.oai.util.StaticRepository;

import java.io.IOException;

/**
 * The registry of static repositories served through the gateway, by URL.
 */
public interface IRegistry
{
	/**
	 * Reads the static repository at the given URL (again, if it changed) and returns it; null
	 * when the server answers with an unexpected status.
	 */
	public StaticRepository refreshRegistryUrl(String url) throws IOException;
}
