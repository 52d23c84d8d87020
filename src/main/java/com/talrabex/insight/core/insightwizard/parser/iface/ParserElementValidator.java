package com.talrabex.insight.core.insightwizard.parser.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 * Declares a validator of parsed elements.  Validators form a chain: each one may hand on to
 * the base validator it was given.
 */
public interface ParserElementValidator
{
	/**
	 * Called for each element once its children are complete; throwing stops the parse.
	 */
	public void validateParserElement(ParserTreeElement element) throws InsightWizardException;
	/**
	 * Hands an error caught during parsing to the validator.
	 */
	public void signalException(Throwable error);
	/**
	 * Sets the next validator in the chain; it may refuse by throwing.
	 */
	public void setBaseValidator(ParserElementValidator base) throws InsightWizardException;
}
