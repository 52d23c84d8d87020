package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardStep;

import java.util.Vector;

/**
 * Allows user to input name for new collection, and create or edit another field standard. <br>
 *
 *********************************************************************************************
 */
public class PersonalCollectionNewCollectionStep extends BasicNewCollectionStep
{

 	/** DEBUGGING */
	public static void debugOut(String s) 
	{
		debugOut(s, Debug.MEDIUM);
	}


	/** DEBUGGING **/
	public static void debugOut(String s, int type) 
	{
		Debug.debugOut("PersonalCollectionNewCollectionStep: " + s, type);
	}

	
	/**
	 * Constructor.
	 *
	 * @param pWizard the owning wizard
	 * @param pName this step's title
	 */
	public PersonalCollectionNewCollectionStep(Wizard pWizard, String pName)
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
	 * Cannot skip this step. <br>
	 * 
	 * @return false
	 */
	public boolean isSkippable()
	{
		return false;
	}


	public boolean onActive()
	{
		return false;
	}
	
	
	/**
	 * Is this step complete. <br> 
	 * 
	 * @return true if the user has entered a name for a personal collection, and a base standard 
	 * 		   is chosen 
	 */
	public boolean isComplete()
	{
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wiz.getPersonalCollectionManager();
		//the user input name of the collection
		NewCollectionPanel myPanel = (NewCollectionPanel)getContent();
		String collName = myPanel.getCollectionName();
		//the user selected field standard
		FieldStandard standard = myPanel.getUseTemplate();
		//the custom template name
		String customTemplName = myPanel.getCustomTemplateName();
		// The return value is unused.
		myPanel.getCopyTemplate();

		// Checks run in order and stop at the first failure, so the user sees one message at a
		// time.
		if (collName == null || collName.equals(""))
		{
			wiz.validationErrorDialog("Please provide a collection name.");
			return false;
		}
		else if (!pcm.isPcNameUnique(collName))
		{
			wiz.validationErrorDialog("The collection name provided is already in use. \nPlease" +
									" provide another name.");
			return false;
		}
		else if (standard == null)
		{
			wiz.validationErrorDialog("Please select a template option.");
			return false;
		}
		else if (standard.getStandardID() == -1 &&
				 standard.getStandardName().equals("Custom, user-defined") &&
				 standard.getVersionInfo().equals("Create a custom template by copying and editing an existing template."))
		{
			if (customTemplName == null || customTemplName.equals(""))
			{
				wiz.validationErrorDialog("Please provide a custom template name.");
 				return false;
			}
			else if (!pcm.isFieldStandardNameUnique(customTemplName))
			{
				wiz.validationErrorDialog("The template name provided is already in use. \n" +
										"Please provide another name.");
				return false;
			}
		}

		return true;
		
	}


	/**
	 * Modifies the wizard so that the designated field standard can be modified. <br>
	 * 
	 * @return always true
	 */
	protected boolean savePanelState()
	{
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wiz.getPersonalCollectionManager();
		NewCollectionPanel myPanel = (NewCollectionPanel)getContent();
		//data we will save on this step
		String collName = myPanel.getCollectionName();
		String customTemplName = myPanel.getCustomTemplateName();
		FieldStandard useStand = myPanel.getUseTemplate();
		FieldStandard copyStand = myPanel.getCopyTemplate();
		pcm.setCollectionName(collName);

		// useStand and copyStand must be non-null here; isComplete checks only the template the
		// user chose.
		int useID = useStand.getStandardID();
		String useName = useStand.getStandardName() == null ? "" : useStand.getStandardName();
		String useVersionInfo =  useStand.getVersionInfo() == null ? "" : useStand.getVersionInfo();
		int copyID = copyStand.getStandardID();
		
		//There are three things we have to look at:
		//  1)  The ID of the field standard selected.  -1 means that we either copied another 
		//      template (custom or normal) or created a new custom template. 
		//  2)  The name of the field standard selected.  If this is "Custom, user-defined" then 
		//      then we could have copied a standard or a custom template or created a 
		//      new custom template
		//  3)  Version information specifies whether or not a template was created and nothing 
		//      else (=="Create a custom template by copying and editing an existing template."
		//      or something else)
		if (useID == -1 && useName.equals("Custom, user-defined") && 
			useVersionInfo.equals("Create a custom template by copying and editing an existing template.") && copyID == -1)
		{
			// A new custom template: the copied standard takes its field groups from the manager's
			// current field sets.
			FieldStandard myStandard = (FieldStandard)InsightUtilities.deepCopy(copyStand);
			// ID -1 and type 4 mark the copy as a custom user-defined standard.
			myStandard.setStandardID(-1);
			myStandard.setType(FieldStandard.CUSTOM);	//custom user defined
			myStandard.setStandardName(customTemplName);
			//take the field mapping groups from the manager's current field sets
			Vector fieldMaps = new Vector(pcm.getFieldSets());
			myStandard.setFieldMappingGroups(fieldMaps);
			//the standard has to be in here so that other wizard operations work
			wiz.setTempFieldStandard(myStandard);
			//save it
			pcm.setFieldStandard(myStandard);
		}
		//custom template copied from an existing standard
		else if (useID == -1 && useName.equals("Custom, user-defined") && 
				 useVersionInfo.equals("Create a custom template by copying and editing an existing template.") && copyID != -1)
		{
			// A copy of an existing standard keeps that standard's own field groups.
			FieldStandard myStandard = (FieldStandard)InsightUtilities.deepCopy(copyStand);
			myStandard.setStandardID(-1); 	
			myStandard.setType(FieldStandard.CUSTOM);	
			myStandard.setStandardName(customTemplName);
			//the standard has to be in here so that other wizard operations work
			wiz.setTempFieldStandard(myStandard);
			//save it
			pcm.setFieldStandard(myStandard);
		}
		//a branch of a system standard or user standard
		else if (useID == -1)
		{
			// A standard with ID -1 is used as is, without copying.
			wiz.setTempFieldStandard(useStand);
			pcm.setFieldStandard(useStand);
		}
		//copy the field standard we reference and hand it to the manager
		else 
		{
			// Other standards are deep-copied so edits never reach the shared original; no temp
			// standard is set, because the editing steps are removed below.
			FieldStandard myStandard = (FieldStandard)InsightUtilities.deepCopy(useStand);
			//set the new standard in the personal collection manager
			pcm.setFieldStandard(myStandard);
		}
		
		
		//if a new or temporary template is used, add the other field standard steps,
		//otherwise remove them.
		if (useStand.getStandardID() != -1) 
		{
			// A real, non-temporary standard cannot be edited here, so the editing steps are
			// removed and the method returns early.
			if (!FieldStandard.isTempStandardID(useStand.getStandardID()))
			{
				//copies and new templates have to be temp IDs
				wiz.deleteStep("Field Editor");
				wiz.deleteStep("Display Order");
				wiz.deleteStep("Default Fields");
				return true;
			}
		}

		WizardStep myStep = new PersonalCollectionTemplateFieldEditorStep(wiz, "Field Editor");
		//display order step
		WizardStep orderStep = new PersonalCollectionFieldDisplayOrderStep(wiz, "Display Order");
		WizardStep defaultStep = new PersonalCollectionDefaultFieldStep(wiz, "Default Fields");
	
		// The three steps are inserted directly after this one, in editor, display order, default
		// fields order.
		int num = wiz.getCurrentStepNumber();
		num++;
		wiz.addStep(myStep, num, false);
		num++;
		wiz.addStep(orderStep, num, false);
		num++;
		wiz.addStep(defaultStep, num, false);
		
		return true;
	} // end method savePanelState()
	
} // end class PersonalCollectionNewCollectionStep
