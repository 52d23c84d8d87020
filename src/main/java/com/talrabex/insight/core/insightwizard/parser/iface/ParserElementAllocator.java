package com.talrabex.insight.core.insightwizard.parser.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

import java.util.Vector;

/**
 * Declares the factory that creates one ParserTreeElement for each element the parser reads.
 */
public interface ParserElementAllocator
{
	/**
	 * uri, localName and qName name the element as the parser read it.
	 */
	public ParserTreeElement allocateParserElement(String uri, String localName, String qName, Vector atts)
		throws InsightWizardException;
}
