package com.talrabex.insight.core.iface;

/**
 * A source of resource bundles that a UI configuration may name
 * (DefaultUIConfiguration.getResourceBundleSource()); the program calls no member of it.
 */
public interface ResourceBundleSource
{
}
