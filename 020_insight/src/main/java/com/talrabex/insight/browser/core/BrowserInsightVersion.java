package com.talrabex.insight.browser.core;

import com.techempower.Version;

/**
 * BrowserInsight-specific implementation of Gemini Version.
 */
public class BrowserInsightVersion extends Version
{
	/** A shareable version instance */
	protected static Version thisInstance = new BrowserInsightVersion();

	//MAJOR VERSION NUMBER
	public int getMajorVersion() {
		// The major, minor and micro parts together give 5.60.2.
		return 5;
	}

	//MINOR VERSION NUMBER
	public int getMinorVersion() {
		return 60;
	}

	//MICRO VERSION NUMBER
	public int getMicroVersion() {
		return 2;
	}

	public String getProductCode() {
		return "BI";
	}

	@Override
	public String getProductName() {
		return "BrowserInsight";
	}

	public String getClientName() {
		return "Example Vendor Ltd.";
	}

 	public String getCopyrightYears() {
 		return "2006";
 	}

	public static Version getInstance()
	{
		// The one instance is created at class load and shared by all callers.
		return thisInstance;
	}
}
