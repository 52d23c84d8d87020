package com.talrabex.insight.core.iface;

/**
 * Hands out the ResourceLoader through which resource bundles are fetched.
 */
public interface ResourceLoaderFactory
{
	public ResourceLoader getResourceLoader();
}
