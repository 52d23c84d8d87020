package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.wizard.Wizard;

/**
 * Allows the user to choose an existing field standard as the starting point for manipulation. <br>
 *
 *********************************************************************************************
 */
public class PersonalCollectionNewTemplateStep extends BasicNewTemplateStep
{
	
 	/** DEBUGGING */
	public static void debugOut(String s) 
	{
		debugOut(s, Debug.MEDIUM);
	}
	


	/** DEBUGGING **/
	public static void debugOut(String s, int type) 
	{
		Debug.debugOut("PersonalCollectionNewTemplateStep: " + s, type);
	}


	/**
	 * Constructor.
	 *
	 * @param pWizard the owning wizard
	 * @param pName this step's title
	 */
	public PersonalCollectionNewTemplateStep(Wizard pWizard, String pName)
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


	/**
	 * Nothing needs loading when this step is shown.
	 */
	public boolean onActive()
	{
		return true;	
	}
	
	
	/**
	 * Sees if the user has entered a template name and chosen an existing template. <br> 
	 */
	public boolean isComplete()
	{
		NewTemplatePanel myPanel = (NewTemplatePanel)getContent();
		String allegedName = myPanel.getTemplateName();
		FieldStandard fs = myPanel.getSelectedTemplate();
		// An empty or missing name or no chosen template keeps the step incomplete; no message is
		// shown.
		if (allegedName == null || allegedName.equals("") || fs == null)
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * Saves the information from the controls in the panel. <br>
	 */
	protected boolean savePanelState()
	{
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager sm = wiz.getPersonalCollectionManager();
		NewTemplatePanel myPanel = (NewTemplatePanel)getContent();
		
		String allegedName = myPanel.getTemplateName();
		FieldStandard fs = myPanel.getSelectedTemplate();
		if (fs == null)
			return true;

		// The chosen template is deep-copied before renaming so the listed original keeps its
		// name.
		FieldStandard extraFS = (FieldStandard)InsightUtilities.deepCopy(fs);
		extraFS.setStandardName(allegedName);
		sm.setFieldStandard(extraFS);

		return true;
	}
	
} // end class PersonalCollectionNewTemplateStep
