package com.talrabex.insight.core.insightwizard.parser.iface;

import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 * Declares an object built from a parser tree element, which it gives back.
 */
public interface ParserTreeElementAccessor
{
	/**
	 * Leads back from the built object to its parsed element.
	 */
	public ParserTreeElement getElement();
}
