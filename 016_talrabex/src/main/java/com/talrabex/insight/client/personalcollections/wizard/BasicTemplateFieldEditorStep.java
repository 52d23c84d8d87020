package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.AbstractWizardStep;
import com.talrabex.wizard.Wizard;

/**
 * Base for steps in the template field editor sub-wizard. Subclasses supply the lifecycle
 * callbacks, and this class only adds prefixed debug output.
 */
public abstract class BasicTemplateFieldEditorStep extends AbstractWizardStep
{
	/** This constructor will create a BasicTemplateFieldEditorStep */
	public BasicTemplateFieldEditorStep(Wizard pWizard, String pName) {
		super(pWizard, pName);
	}

	/** Initialization should be conducted by this method. */	
	public abstract boolean init();

	/** Return true to indicate successful step completion. A false result will cause the step to remain active. */ 
	public abstract boolean onNext();

	/** Return true to indicate successful step completion. A false result will cause the step to remain active. */ 
	public abstract boolean onPrevious();

	/** Return true for a successful cancel. */
	public abstract boolean onCancel();

	/** 
	 * Return true for successful activation. 
	 * A false result will cause the wizard to not take this view's panel.
	 */ 
	public abstract boolean onActive();

	/** 
	 * Return true for successful skip. 
	 * A false result will cause the wizard to stay the current step.
	 */ 
	public abstract boolean onSkip();

	/** Return true if the step can be completed in its current state. */
	public abstract boolean isComplete();

	/** Return true if the step can be skipped. */
	public abstract boolean isSkippable();

	/** A Debugger. */
	public static void debugOut(String s) {
		// Level 2 is the default debug level for this class.
		debugOut(s, Debug.MEDIUM);
	}

	/** A Debugger. */
	public static void debugOut(String s, int level) {
		Debug.debugOut("BasicTemplateFieldEditorStep: " + s, level);
	}

} // class: BasicTemplateFieldEditorStep
