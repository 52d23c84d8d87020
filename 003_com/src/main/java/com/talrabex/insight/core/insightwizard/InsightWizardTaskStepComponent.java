package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

/**
 * The base class for the leaf entries of the step map. It does nothing but link a parser element
 * to its parent step.
 */
public class InsightWizardTaskStepComponent implements ParserTreeElementAccessor
{
	/** Reference to the parent InsightWizardTaskStep */
	private InsightWizardTaskStep parent;

	/** Reference to the ParserTreeElement that contains all information for this InsightWizardTaskStepComponent */
	private ParserTreeElement element;

	/**
	 * Constructs a new InsightWizardTaskStepComponent based on the specified ParserTreeElement and its
	 * parent InsightWizardTaskStep.
	 *
	 * @param parent parent InsightWizardTaskStep
	 * @param element ParserTreeElement contained within the navigation map.
	 */
	public InsightWizardTaskStepComponent(InsightWizardTaskStep parent, ParserTreeElement element)
	{
		this.parent = parent;
		this.element = element;
	}

	/**
	 * Returns the parent InsightWizardTask this task belongs to.
	 * @return parent InsightWizardTask this task belongs to.
	 */
	public InsightWizardTask getParentTask()
	{
		// Throws a NullPointerException after terminate, because parent has been cleared.
		return this.parent.getParentTask();
	}


  	/**
    * Releases this component's references to its parent step and parser tree element.
	*
	* @throws InsightWizardException if an error occurs during termination
    */
	public void terminate() throws InsightWizardException
	{
		this.parent = null;
		this.element =  null;
	}

	/**
	 * Returns a human readable String that represents this task step component.
	 * @return human readable String that represents this task step component.
	 */
	public String toString()
	{
		// After terminate the element is null, so this throws, which matters when the component is
		// printed or logged.
		return this.element.getUniqueName();
	}

	/**
	 * Returns the ParserTreeElement that contains all information for this task step component.
	 * @return ParserTreeElement
	 */
	public ParserTreeElement getElement()
	{
		return this.element;
	}

	/**
	 * Returns the display name of this task step component.
	 * @return display name of this task step component.
	 */
	public String getDisplayName()
	{
		// The display text is looked up from the element's "reskey" attribute through the owning
		// wizard node's UI manager.
		return this.parent.getParentTask().getNavigationMap().getWizardNode().getUIManager().getDisplayResource(element.searchAttributeList("reskey"));
	}
} //end InsightWizardTaskStepComponent
