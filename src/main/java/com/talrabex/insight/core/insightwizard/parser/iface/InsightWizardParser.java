package com.talrabex.insight.core.insightwizard.parser.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 * Declares the parser that turns a panel document into a tree of ParserTreeElements.
 * ParserTreeDescriptor loads the implementation (BasicParser) by name.
 */
public interface InsightWizardParser
{
	/**
	 * Parses the document named by the system id; returns whether a parsing error was recorded.
	 */
	public boolean parse(String systemID) throws InsightWizardException;

	/**
	 * The root of the tree built by the last parse.
	 */
	public ParserTreeElement getRootElement();
}
