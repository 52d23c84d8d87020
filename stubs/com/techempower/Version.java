package com.techempower;

/**
 * Stand-in for the TechEmpower Gemini 1.x class com.techempower.Version (the
 * browser's host framework; not served by any registry).  An application names
 * itself through a subclass: product, version numbers, client and copyright.
 */
public abstract class Version
{
	public abstract int getMajorVersion();

	public abstract int getMinorVersion();

	public abstract int getMicroVersion();

	public abstract String getProductCode();

	public abstract String getProductName();

	public abstract String getClientName();

	public abstract String getCopyrightYears();

	/**
	 * Returns "major.minor.micro", e.g. "5.60.2".
	 */
	public String getVersionString()
	{
		return getMajorVersion() + "." + getMinorVersion() + "." + getMicroVersion();
	}
}
