package com.talrabex.insight.core.insightwizard.parser.iface;

/**
 * Marks the SAX based parser.
 */
public interface SAXParserConsts
{
}
