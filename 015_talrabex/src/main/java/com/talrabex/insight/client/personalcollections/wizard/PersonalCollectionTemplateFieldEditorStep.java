package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.Wizard;

import java.util.Vector;

/**
 * Lets the user edit the field sets of the manager's current field standard.
 */
public class PersonalCollectionTemplateFieldEditorStep extends BasicTemplateFieldEditorStep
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
		Debug.debugOut("PersonalCollectionTemplateFieldEditorStep: " + out, level);
	}

//**********************************
// Public Constructors
//**********************************

	public PersonalCollectionTemplateFieldEditorStep(Wizard wizard, String stepName)
	{
		super(wizard, stepName);
	}

//**********************************
// Overriden from Step
//**********************************

	/**
	 *  Creates a new TemplateFieldEditorPanel
	 *
	 * @return true always.
	 */
	public boolean init()
	{
		// The panel is created once here and reused on each activation.
		setContent(new TemplateFieldEditorPanel(getWizard()));

		return true;
	}

	/**
	 *  Select no fields from the panel's JLists and assign the data in the panel
	 *  back into the current field standard.  Override.
	 *
	 *  @return true always.
	 */
	public boolean onNext()
	{
		((TemplateFieldEditorPanel)getContent()).clearSelection();
		// Selection is cleared before saving so the panel state read is not affected by a selected
		// list entry.
		return savePanelState();
	}


	/**
	 *  Select no fields from the panel's JLists and assign the data in the panel
	 *  back into the current field standard.  Override.
	 *
	 *	@return true always.
	 */
	public boolean onPrevious()
	{
		((TemplateFieldEditorPanel)getContent()).clearSelection();
		return savePanelState();
	}



	/**
	 *  Nothing is done in the step until the user clicks the finish button
	 *  or moves forward through the wizard, so canceling is always okay. Override.
	 *
	 *	@return true always.
	 */
	public boolean onCancel()
	{
		return true;
	}


	/**
	 *  Nothing has been done in the step until it is ready to finish so
	 *  you can always skip a step. Override.
	 *
	 * @return true always.
	 */
	public boolean onSkip()
	{
		return true;
	}


	/**
	 *  Always complete. Override.
	 *
	 * @return true always.
	 */
	public boolean isComplete()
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
        return true;
    }
    
	/**
	 *  Updates the panel with the available field sets and the current field standard.
	 *  Override.
	 *
	 * @return true always.
	 */
	public boolean onActive()
	{
		PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();
		FieldStandard fqfieldStandard = pcMgr.getFieldStandard();
		// Copies the manager's field sets into a new Vector so the panel works on its own list.
		Vector fieldSets = new Vector(pcMgr.getFieldSets());
		TemplateFieldEditorPanel panel = (TemplateFieldEditorPanel)getContent();

		panel.setFieldSetOptions(fieldSets);
		panel.setPanelFromFieldStandard(fqfieldStandard);
		return true;
	}


	/**
	 *  Assign the field standard built from the panel to the PersonalCollectionManager.
	 *
	 * @return true always
	 */
	protected boolean savePanelState ()
	{
		PersonalCollectionWizard wiz = ((PersonalCollectionWizard)getWizard());
		PersonalCollectionManager pcMgr = wiz.getPersonalCollectionManager();
		TemplateFieldEditorPanel panel = (TemplateFieldEditorPanel)getContent();
		// Replaces the manager's field standard with a new one built from the panel, not an edit
		// of the old object.
		FieldStandard fqfieldStandard = panel.getFieldStandardFromPanel();
		pcMgr.setFieldStandard(fqfieldStandard);

		return true;
	}

}
