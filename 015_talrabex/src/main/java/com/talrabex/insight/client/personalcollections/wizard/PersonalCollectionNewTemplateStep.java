package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.wizard.Wizard;

/**
 * Creates a new template from a copy of a selected one, renamed to the entered name.
 */
public class PersonalCollectionNewTemplateStep extends BasicNewTemplateStep
{
//**********************************
// Debug
//**********************************

	/**
	 *  Convenience debugging output.
	 *
	 *  @param out The string to send to debug.log.
	 */
	public static void debugOut(String out)
	{
		debugOut(out, 2);
	}


	/**
	 *  Returns debugging output.
	 *
	 *  @param out The string to send to debug.log.
	 *  @param level The server debugging level to send this string at.
	 */
	public static void debugOut(String out, int level)
	{
		Debug.debugOut("PersonalCollectionNewTemplateStep: " + out, level);
	}

	/**
	 *  Creates an instance of the step for use in the user interface.
	 *
	 * @param wizard the wizard this step resides in
	 * @param name   the name of the step
	 */
	public PersonalCollectionNewTemplateStep(Wizard wizard, String name)
	{
        super(wizard, name);
	}

//**********************************
// Overriden from Step
//**********************************
	/**
	 *  Writes the values provided by the user to the
	 *  PersonalCollectionManager.  Override.
	 *
	 * @return true always.
	 */
	public boolean onNext()
	{
		return savePanelState();
	}

	/**
	 *  Writes the values provided by the user to the
	 *  PersonalCollectionManager.  Override.
	 *
	 * @return true always.
	 */
	public boolean onPrevious()
	{
		return savePanelState();
	}


	/**
	 *  It is always ok to cancel because this step does not do any processing. Override.
	 *
	 * @return true;
	 */
	public boolean onCancel()
	{
		return true;
	}


	/**
	 *  It is always ok to skip because the step doesn't do anything that needs
	 *  cleaning up. Override.
	 *
	 * @return true;
	 */
	public boolean onSkip()
	{
		return true;
	}

    /**
     *<code>true</code> if the dependent step on the current step will be automatically fired.<br>
     *<code>false</code> if the dependent step on the current step will only be fired if the current step
     * has been marked as complete.
     * 
     * @return true if the step is skipable; false if not.
     */
    public boolean isSkippable()
    {
        return false;
    }
    
	/**
	 *  Always ready to use. Override.
	 *
	 * @return true always.
	 */
	public boolean onActive()
	{
		return true;
	}

	/**
	 * Returns true if the step has a name and a selected template
	 * @return boolean
	 */
	public boolean isComplete()
	{
		NewTemplatePanel panel = (NewTemplatePanel)getContent();
		String name = panel.getTemplateName();
		FieldStandard fieldStandard = panel.getSelectedTemplate();
		// Name and selected template must both be set; an empty name counts as missing.
		if ( name != null && !name.equals("") && fieldStandard != null )
		{
			return true;
		}
		return false;
	}

//**********************************
// Protected Methods
//**********************************
	/**
	 * Copies the selected template, gives the copy the name entered by the
	 * user and sets it as the field standard in the PersonalCollectionManager.
	 *
	 * @return true always.
	 */
	protected boolean savePanelState ()
	{
		PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();
		NewTemplatePanel panel = (NewTemplatePanel)getContent();
		String name = panel.getTemplateName();

		FieldStandard template = panel.getSelectedTemplate();
		if ( template == null )
		{
			return true;
		}
		// Deep copy keeps the renamed template from changing the selected original, which the
		// panel still holds.
		FieldStandard fqfieldStandard = (FieldStandard)InsightUtilities.deepCopy(template);

		// set the name of new template
		fqfieldStandard.setStandardName(name);

		// Replaces any field standard set earlier, so going back and forward resets edits made in
		// later steps.
		pcMgr.setFieldStandard(fqfieldStandard);

		return true;
	}


}
