package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.Wizard;

import java.util.Vector;

/**
 *	This class is a step that allows the user to order a list of fields of the personal 
 *	collection wizard's field standard. <br>
 *	
 *********************************************************************************************
 */
public class PersonalCollectionFieldDisplayOrderStep extends BasicFieldDisplayOrderStep
{

	/** DEBUGGING */
	public static void debugOut(String s) 
	{
		debugOut(s, Debug.MEDIUM);
	}


	/** DEBUGGING **/
	public static void debugOut(String s, int type) 
	{
		Debug.debugOut("PersonalCollectionFieldDisplayOrderStep: " + s, type);
	}


	/**
	 * Constructor. <br>
	 * 
	 * @param pWizard Wizard
	 * @param pName String
	 */
	public PersonalCollectionFieldDisplayOrderStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}
	

	/**
	 * On wizard navigation to the next step. <br>
	 * 
	 * @return true
	 */
	public boolean onNext()
	{
		return savePanelState();
	}
	
	
	/**
	 * On wizard navigation to the previous step. <br>
	 * 
	 * @return true
	 */
	public boolean onPrevious()
	{
		return savePanelState();
	}
	
	
	/**
	 * On wizard cancel.<br>
	 * 
	 * @return true
	 */
	public boolean onCancel()
	{
		return true;
	}
	
	
	/**
	 * On wizard skip.<br>
	 * 
	 * @return true
	 */
	public boolean onSkip()
	{
		return true;
	}
	
	
	/**
	 * Is this step complete.<br>
	 * 
	 * @return true
	 */
	public boolean isComplete()
	{
		return true;
	}
	
	
	/**
	 * Is this step skippable.
	 * 
	 * @return true
	 */
	public boolean isSkippable()
	{
		return true;
	}


	/**
	 * OnActive Loads the panel with information from the personal collection manager. <br>
	 * 
	 * @return always true
	 */
	public boolean onActive()
	{
		//reset the field information to represent the field standard
		PersonalCollectionWizard wizard = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wizard.getPersonalCollectionManager();
		FieldStandard fs = pcm.getFieldStandard();
		Vector mappings = fs.getFieldMappings();
	 	// Logs the mapping count for debugging only.
	 	debugOut("onActive mappings size=" + mappings.size());		
		FieldDisplayOrderPanel panel = (FieldDisplayOrderPanel)getContent();
		panel.setFieldList(mappings);
		
		return true;
	}
	
	
	/**
	 * Saves the panel's fields to the personal collection manager. <br>
	 *
	 * @return always true
	 */
	protected boolean savePanelState()
	{
		//save the field order
		PersonalCollectionWizard wizard = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wizard.getPersonalCollectionManager();
		FieldDisplayOrderPanel panel = (FieldDisplayOrderPanel)getContent();
		
		//sync the list of wizard page with the field mappings
		super.assignDisplayOrder(panel.getFieldList());
		//now that the standard field mappings are updated with its new values,
		//update the field mappings groups
		pcm.getFieldStandard().sortFieldMappingGroups();
				
		return true;
	}

} // end class PersonalCollectionFieldDisplayOrderStep
