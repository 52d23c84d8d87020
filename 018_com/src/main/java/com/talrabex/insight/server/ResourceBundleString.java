/*
 * Abstract base whose subclasses each supply one string through getString.
 */
package com.talrabex.insight.server;

public abstract class ResourceBundleString {

	public abstract String getString();
}
