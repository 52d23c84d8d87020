package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.Wizard;

/**
 *	This wizard step allows the user to specify the fields to be displayed as default thumbnail 
 *	field and sort fields. <br>
 *
 *********************************************************************************************
 */
public class PersonalCollectionDefaultFieldStep extends BasicDefaultFieldStep
{

	/** DEBUGGING */
	public static void debugOut(String s) 
	{
		debugOut(s, Debug.MEDIUM);
	}


	/** DEBUGGING **/
	public static void debugOut(String s, int type) 
	{
		Debug.debugOut("PersonalCollectionDefaultFieldStep: " + s, type);
	}

	
	/**
	 * Constructor.
	 *
	 * @param pWizard the owning wizard
	 * @param pName this step's title
	 */
	public PersonalCollectionDefaultFieldStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}
	
	
	/**
	 * On wizard navigation to the next step - saves the panel state. <br>
	 *
	 * @return true
	 */
	public boolean onNext()
	{
		return savePanelState();
	}
	
	
	/**
	 * On wizard navigation to the previous step - saves the panel state. <br>
	 *
	 * @return true
	 */
	public boolean onPrevious()
	{
		return savePanelState();
	}
	

	/**
	 * On wizard cancel - does nothing. <br>
	 *
	 * @return true
	 */
	public boolean onCancel()
	{
		return true;
	}
	
	
	/**
	 * Does nothing. <br>
	 * 
	 * @return true
	 */
	public boolean onSkip()
	{
		return true;
	}
	
	
	/**
	 * Always return true, as the step is complete. <br>
	 * 
	 * @return always true
	 */
	public boolean isComplete()
	{
		return true;
	}
	
	
	/**
	 * Return true, as this step can be skipped. <br>
	 * 
	 * @return true
	 */
	public boolean isSkippable()
	{
		return true;
	}
	
	
	/**
	 * Loads the panel with information from the personal collection manager. <br>
	 * 
	 * @return always true
	 */
	public boolean onActive()
	{
		//reset the field information to represent the field standard
		PersonalCollectionWizard wizard = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wizard.getPersonalCollectionManager();
		FieldStandard fs = pcm.getFieldStandard();
		DefaultFieldPanel panel = (DefaultFieldPanel)getContent();
		// Options are set before selections so the selected sort and thumbnail fields can be
		// matched against the available list.
		panel.setFieldOptions(fs.getFieldMappings());
		panel.setSelectedSortFields(fs.getStartSortFields());
		panel.setSelectedThumbnailFields(fs.getStartThumbFields());
		return true;
	}
	
	
	/**
	 * Saves the panel's fields to the personal collection manager. <br>
	 * 
	 * @return always true
	 */
	protected boolean savePanelState()
	{
		PersonalCollectionWizard wizard = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wizard.getPersonalCollectionManager();
		FieldStandard fs = pcm.getFieldStandard();
		DefaultFieldPanel panel = (DefaultFieldPanel)getContent();

		//put the field information into the field standard
		fs.setStartupFields(getFieldIDs(panel.getSelectedThumbnailFields()),
							getFieldIDs(panel.getSelectedSortFields()));
		
		return true;
	}
	
	
	/**
	 * Takes an array of FieldMappings and returns an array of their field IDs. <br>
	 *
	 * @param pMapping an array of FieldMapping objects
	 * @return the FieldIDs of the field mappings
	 */
	private int[] getFieldIDs(FieldMapping[] pMapping)
	{
		// A null array gives an empty result, and a null entry leaves a 0 in its slot so positions
		// stay aligned with the input.
		int[] ids = new int[pMapping == null ? 0 : pMapping.length];
		if (pMapping != null)
		{
			for (int i = 0; i < pMapping.length; i++)
			{
				FieldMapping fm = pMapping[i];
				if (fm != null)
				{
					ids[i] = pMapping[i].getFieldID();
				}
			}
		}
			
		return ids;
	}

} // end class PersonalCollectionDefaultFieldStep
