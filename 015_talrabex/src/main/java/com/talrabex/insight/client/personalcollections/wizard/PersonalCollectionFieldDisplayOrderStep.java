package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.Wizard;

import java.util.Vector;

/**
 * Lets the user reorder field mappings of the manager's current field standard.
 */
public class PersonalCollectionFieldDisplayOrderStep extends BasicFieldDisplayOrderStep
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
		Debug.debugOut("PersonalCollectionFieldDisplayOrderStep: " + out, level);
	}

//**********************************
// Public Contructors
//**********************************

    /**
     *  Saves the name to be used in the step list for this step and the
     *  wizard in which it resides.
     *
     * @param wizard the wizard this step resides in
     * @param name the name of the step
     */
    public PersonalCollectionFieldDisplayOrderStep(Wizard wizard, String name)
    {
        super(wizard, name);
    }

//**********************************
// Overriden from Step
//**********************************
	/**
	 *  Saves the field order from the panel in the <code>fieldStandard</code>.
	 *  Override.
	 *
	 * @return true always.
	 */
	public boolean onNext()
	{
		return savePanelState();
	}

	/**
	 *  Saves the field order from the panel in the <code>fieldStandard</code>.
	 *  Override.
	 *
	 * @return true always.
	 */
	public boolean onPrevious()
	{
		return savePanelState();
	}


	/**
	 *  It is always ok to cancel since nothing is done until the step is
	 *  processed. Override.
	 *
	 * @return true always.
	 */
	public boolean onCancel()
	{
		return true;
	}


	/**
	 *  It is always ok to skip since nothing is done until the step is
	 *  processed. Override.
	 *
	 * @return true always.
	 */
	public boolean onSkip()
	{
		return true;
	}


	/**
	 *  It is always complete because all the information is optional. Override.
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
	 *  When this step becomes active always update the panel with the
	 *  field mappings of the current field standard, since the
	 *  order of the fields could have changed. Override.
	 *
	 * @return true always.
	 */
	public boolean onActive()
	{
		PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();
		// The list shown is the live mapping vector of the field standard, read fresh on each
		// activation.
		Vector fieldMappings = pcMgr.getFieldStandard().getFieldMappings();
		debugOut("onActive mappings size=" + fieldMappings.size());

		((FieldDisplayOrderPanel)getContent()).setFieldList(fieldMappings);

		return true;
	}


	/**
	 *  Saves the field order from the <code>FieldDisplayOrderPanel</code>
	 *  back into the current field standard.
	 *
	 * @return true always.
	 */
	protected boolean savePanelState()
	{
		PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();
		// The display order must be assigned before the groups are sorted, since the sort depends
		// on the new order.
		assignDisplayOrder(((FieldDisplayOrderPanel)getContent()).getFieldList());
		pcMgr.getFieldStandard().sortFieldMappingGroups();
		return true;
	}

}
