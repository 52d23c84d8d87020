package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 *	This class is an abstract class for creating TemplateFieldEditor steps.
 */
public abstract class BasicTemplateFieldEditorStep extends AbstractWizardStep
{
	//--------------------------------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------------------------------

	/**
	 * Constructor
	 *
	 * @param aParent The wizard this step belongs to.
	 * @param aName The name of the step.
	 */
	public BasicTemplateFieldEditorStep(Wizard aParent, String aName)
	{
		// Subclasses must supply every step callback below; this class adds only the debug
		// helpers.
		super(aParent, aName);
	}


	//--------------------------------------------------------------------------------------------------
	// Abstract Method Overrides -- MUST be implemented by subclasses so they will function!!!!
	//--------------------------------------------------------------------------------------------------


	/**
	 * init(); -- ABSTRACT
	 *
	 * @return boolean flag indicating success.
	 */
	public abstract boolean init();

	/**
	 * onNext(); -- ABSTRACT
	 *
	 * @return boolean flag indicating success.
	 */
	public abstract boolean onNext();

	/**
	 * onPrevious(); -- ABSTRACT
	 *
	 * @return boolean flag indicating success.
	 */
	public abstract boolean onPrevious();


	/**
	 * onCancel(); -- ABSTRACT
	 *
	 * @return boolean flag indicating success.
	 */
	public abstract boolean onCancel();

	/**
	 * onActive(); -- ABSTRACT
	 *
	 * @return boolean flag indicating success.
	 */
	public abstract boolean onActive();

	/**
	 * onSkip(); -- ABSTRACT
	 *
	 * @return boolean flag indicating success.
	 */
	public abstract boolean onSkip();

	/**
	 * isComplete(); -- ABSTRACT
	 *
	 * @return boolean flag indicating whether the step is complete.
	 */
	public abstract boolean isComplete();

	/**
	 * isSkippable(); -- ABSTRACT
	 *
	 * @return boolean flag indicating whether the step can be skipped.
	 */
	public abstract boolean isSkippable();


	//--------------------------------------------------------------------------------------------------
	// Debug Output
	//--------------------------------------------------------------------------------------------------

	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 */
	public static void debugOut(String aText)
	{
		// Level 2 is the default for the one-argument form.
		debugOut(aText, 2);
	}

	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 * @param aDebugLevel The level of output.
	 */
	public static void debugOut(String aText, int aDebugLevel)
	{
		// The class-name prefix tells this step's lines apart in the shared Debug output.
		Debug.debugOut("BasicTemplateFieldEditorStep: " + aText, aDebugLevel);
	}

}
