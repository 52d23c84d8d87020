package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 * This class adds no behaviour; the separate type only distinguishes taskpane elements from
 * checkpoint elements inside a step.
 */
public class InsightWizardTaskStepPanel extends InsightWizardTaskStepComponent
{
	  /**
	   * Constructs a new TaskPane from the specified ParserTreeElement and parent taskstep.
	   *
	   * @param taskstep parent InsightWizardTaskStep
	   * @param element ParserTreeElement that represents this taskpane
	   */
	  public InsightWizardTaskStepPanel(InsightWizardTaskStep taskstep, ParserTreeElement element)
	  {
		 super(taskstep, element);
	  }
} //end InsightWizardTaskStepPanel
