package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.Wizard;

/**
 * Edits the start-up sort and thumbnail fields of the manager's current field standard.
 */
public class PersonalCollectionDefaultFieldStep extends BasicDefaultFieldStep
{
//**********************************
// Debug
//**********************************

	/**
	 *  @param out The string to send to debug.log.
	 */
	public static void debugOut(String out)
	{
		debugOut(out, 2);
	}


	/**
	 *  Writes debugging output prefixed with the name of this step.
	 *
	 *  @param out The string to send to debug.log.
	 *  @param level The server debugging level to send this string at.
	 */
	public static void debugOut(String out, int level)
	{
		Debug.debugOut("PersonalCollectionDefaultFieldStep: " + out, level);
	}

	public PersonalCollectionDefaultFieldStep(Wizard wizard, String name)
	{
        super(wizard, name);
	}

//**********************************
// Overriden from Step
//**********************************

	/**
	 *  Saves the selected startup fields from the panel into the
	 *  current field standard.  Override.
	 *
	 * @return true always.
	 */
	public boolean onNext()
	{
		return savePanelState();
	}

	/**
	 *  Saves the selected startup fields from the panel into the
	 *  current field standard.  Override.
	 *
	 * @return true always.
	 */
	public boolean onPrevious()
	{
		return savePanelState();
	}


	/**
	 *  It is always ok to cancel because this step does not do any
	 *  real processing. Override.
	 *
	 * @return true always.
	 */
	public boolean onCancel()
	{
		return true;
	}


	/**
	 *  It is always ok to skip because this step does not create any
	 *  temp files or do any work that needs cleaning up.
	 *
	 * @return true always.
	 */
	public boolean onSkip()
	{
		return true;
	}

	/**
	 *  This is always complete because all the information is
	 *  optional.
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
	 *  information from the current field standard, since the
	 *  order of the fields could have changed. Override.
	 *
	 * @return true always.
	 */
	public boolean onActive()
	{
		PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();
		FieldStandard fieldStandard = pcMgr.getFieldStandard();

		DefaultFieldPanel panel = (DefaultFieldPanel)getContent();
		// Options are reset before the selections so the selections refer to the current, possibly
		// reordered, mapping list.
		panel.setFieldOptions(fieldStandard.getFieldMappings());
		panel.setSelectedSortFields(fieldStandard.getStartSortFields());
		panel.setSelectedThumbnailFields(fieldStandard.getStartThumbFields());
 
		return true;
	}


	/**
	 *  Assign the changes from the panel back into the current field standard
	 *  with the new startup fields.
	 *
	 * @return true always
	 */
	protected boolean savePanelState()
	{
		PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();
		FieldStandard fieldStandard = pcMgr.getFieldStandard();

		DefaultFieldPanel panel = (DefaultFieldPanel)getContent();
		// Thumbnail IDs are passed first and sort IDs second; swapping them would exchange the two
		// default lists.
		fieldStandard.setStartupFields(getFieldIDs(panel.getSelectedThumbnailFields()), getFieldIDs(panel.getSelectedSortFields()));

        return true;
	}

	/**
	 * Convenience method to retrieve just the field ids of the list.
	 *
	 * @param fields an array of FieldMappings
	 *
	 * @return an array of the ids in the same order as the list
	 */
	private int[] getFieldIDs(FieldMapping[] fields)
	{
		// A null array gives an empty ID array, and a null entry leaves 0 at its position, so
		// output length always equals input length.
		int[] fieldIDs = new int[fields == null ? 0 : fields.length];
		if ( fields != null )
		{
			for ( int i=0;i<fields.length;i++ )
			{
				if ( fields[i] != null )
				{
					FieldMapping fm = fields[i];
					fieldIDs[i] = fm.getFieldID();
				}
			}
		}
		return fieldIDs;
	}
}
