package com.talrabex.insight.core.insightwizard.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

/**
 * Declares the cursor operations of a navigable list of wizard elements (tasks and steps).
 * Nested navigators are walked through by their parent.
 */
public interface InsightWizardNavigator
{
	public Object first() throws InsightWizardException;
	public Object last() throws InsightWizardException;
	/**
	 * next and previous may throw, so callers test hasNext and hasPrevious first.
	 */
	public boolean hasNext();
	public Object next() throws InsightWizardException;
	public boolean hasPrevious();
	public Object previous() throws InsightWizardException;
}
