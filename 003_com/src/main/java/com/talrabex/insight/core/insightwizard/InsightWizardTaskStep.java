package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A step within a task that holds taskpane and checkpoint components, kept in document order.
 */
public class InsightWizardTaskStep implements ParserTreeElementAccessor
{
	protected InsightWizardTask parent;
	protected ParserTreeElement taskStep;
	protected ArrayList childStepComponents;
	protected int addedSteps;

	/**
	 * Constructs a new navigation task step for the specified parent task with the
	 * underlying ParserTreeElement contained in the navigation map
	 *
	 * @param parent parent task
	 * @param taskStep parsertreeelement that defines this task step
	 */
	public InsightWizardTaskStep(InsightWizardTask parent, ParserTreeElement taskStep)
	{
		this.parent = parent;
		this.taskStep = taskStep;
		childStepComponents = new ArrayList();
		addedSteps = 0;
		ListIterator children = taskStep.getElementIterator();
		ParserTreeElement child;

		while(children.hasNext())
		{
			child = (ParserTreeElement) children.next();
			if (child.getLName().equals("taskpane"))
			{
				childStepComponents.add(new InsightWizardTaskStepPanel(this,child));
			}
			else if (child.getLName().equals("checkpoint"))
			{
				childStepComponents.add(new InsightWizardTaskStepCheckPoint(this,child));
			}
			else
			{
				// Only "taskpane" and "checkpoint" elements may appear as children of a step; any
				// other element fails the whole step.
				throw new RuntimeException("logic error");
			} //end if

		} //end while

	} //end constructor

	/**
	 * Returns the parent task this step belongs to.
	 * Used internally by the navigation map for step populations.
	 *
	 * @return parent task this step belongs to.
	 */
	public InsightWizardTask getParentTask()
	{
		return this.getParent();
	} //end getParentTask

	/**
	 * Returns all component steps belonging to this task step.
	 * Used internally by the navigation map for step populations.
	 *
	 * @return navigation tasks components
	 */
	InsightWizardTaskStepComponent[] getChildTaskSteps()
	{
		return (InsightWizardTaskStepComponent[])childStepComponents.toArray(new InsightWizardTaskStepComponent[] {});
	} //end getChildTaskSteps

	/**
	 * Populates a collection with all children component steps this task step contains.
	 *
	 * @param stepMap the collection to be populated by this task step
	 */
	void populateStepMap(java.util.List stepMap)
	{
		Iterator children = childStepComponents.iterator();
		InsightWizardTaskStepComponent child;
		while (children.hasNext())
		{
			child = (InsightWizardTaskStepComponent) children.next();
			stepMap.add(child);
			// Like the task's own count, this counter grows with every population and is never
			// reset.
			addedSteps++;
		}
	} //end populateStepMap

	/**
	 * Returns the number of children components this step contains
	 *
	 * @return number of children components this step contains
	 */
	public int getStepMapChildCount()
	{
		return addedSteps;
	}

	/**
	 * Terminates this task step and its children components.
	 *
	 * @throws InsightWizardException if an error occurs during the termination process.
	 */
	public void terminate() throws InsightWizardException
	{
		Iterator children = childStepComponents.iterator();
		InsightWizardTaskStepComponent child;

		while (children.hasNext())
		{
			child = (InsightWizardTaskStepComponent) children.next();
			child.terminate();
		}

		childStepComponents.clear();
		// Termination releases the components first and then drops every reference, so this object
		// cannot be used afterwards.
		parent = null;
		taskStep = null;
		childStepComponents = null;
	}

	/**
	 * Returns the parent task this step belongs to.
	 *
	 * @return parent task this step belongs to.
	 */
	public InsightWizardTask getParent()
	{
		return this.parent;
	}


	/**
	 * Returns the ParserTreeElement that contains all information for this task step.
	 * @return ParserTreeElement
	 */
	public ParserTreeElement getElement()
	{
		return this.taskStep;
	}

} //end InsightWizardTaskStep
