/*
 * Represents a "checkpoint" child of a task step, built by InsightWizardTaskStep; it adds nothing
 * to InsightWizardTaskStepComponent, so only its type sets it apart from task panes.
 */
package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

public class InsightWizardTaskStepCheckPoint extends InsightWizardTaskStepComponent
{
	public InsightWizardTaskStepCheckPoint(InsightWizardTaskStep parent, ParserTreeElement element)
	{
	  	super(parent,element);
	}

}  //end InsightWizardTaskStepCheckPoint
