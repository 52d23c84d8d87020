package com.talrabex.insight.core.insightwizard.parser.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 * Declares a parsed panel document as the resource manager hands it out: its root element,
 * parsed on demand.
 */
public interface ParserTree
{
	/**
	 * May be null until parseTree has built the tree.
	 */
	public ParserTreeElement getRootNode();

	/**
	 * Parses the source if the tree has no root yet.
	 */
	public void parseTree() throws InsightWizardException;
}
