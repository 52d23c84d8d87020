/*
 * Holds the Insight server package name in dotted and slash-separated forms, each also with the
 * 'L' class type code in front.
 */
package com.talrabex.insight.server.io;

public interface InsightPkgStreamConstants
{
	
	public static final char PKG_DOT_SEPARATOR = '.';
	public static final char PKG_SLASH_SEPARATOR = '/';
	
	public static final char CLASS_TYPE_CODE = 'L';
	public static final char ARRAY_TYPE_CODE = '[';
	
	public static final String INSIGHT_PKG_DOT_PREFIX = "com.talrabex.insight.server";
	/**
	 * Yields "com/talrabex/insight/server".
	 */
	public static final String INSIGHT_PKG_SLASH_PREFIX = INSIGHT_PKG_DOT_PREFIX.replace(PKG_DOT_SEPARATOR, PKG_SLASH_SEPARATOR);
	/**
	 * Adding a char to a String concatenates, giving "Lcom.talrabex.insight.server".
	 */
	public static final String INSIGHT_PKG_DOT_MEMBER = CLASS_TYPE_CODE + INSIGHT_PKG_DOT_PREFIX;
	public static final String INSIGHT_PKG_SLASH_MEMBER = CLASS_TYPE_CODE + INSIGHT_PKG_SLASH_PREFIX;
	
}
