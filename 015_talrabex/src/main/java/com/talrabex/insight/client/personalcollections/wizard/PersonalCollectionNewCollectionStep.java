package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.wizard.Wizard;

import java.util.Vector;

/**
 * First step: it chooses the collection name and template and decides whether the field editor
 * steps are in the wizard.
 */
public class PersonalCollectionNewCollectionStep extends BasicNewCollectionStep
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
		Debug.debugOut("PersonalCollectionNewCollectionStep: " + out, level);
	}

//**********************************
// Public Constructors
//**********************************

    /**
     *  Creates an instance of this step.
	 *
     * @param wizard the wizard this step resides in
     * @param name the name of the step
     */
    public PersonalCollectionNewCollectionStep(Wizard wizard, String name)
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
	 *  Override.
	 *
	 * @return false always.
	 */
	public boolean onActive()
	{
		// Returns false, unlike the other steps, whose onActive returns true.
		return false;
	}

	/**
	 * Ensure the user provided a unique name for the collection and selected a template
	 * option, and a unique name for a custom template.
	 *
	 * @return boolean
	 */
	public boolean isComplete()
	{
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcMgr = wiz.getPersonalCollectionManager();
		NewCollectionPanel panel = (NewCollectionPanel)getContent();
		String name = panel.getCollectionName();
		FieldStandard useTemplate = panel.getUseTemplate();
		String templateName = panel.getCustomTemplateName();

		// The return value is not used.
		panel.getCopyTemplate();
		// Checks run in order and stop at the first failure, showing one error dialog for it.
		if ( name == null || name.equals(""))
		{
			wiz.validationErrorDialog("Please provide a collection name.");
			return false;
		}
		else
		{
			if ( !pcMgr.isPcNameUnique(name) )
			{
				wiz.validationErrorDialog("The collection name provided is already in use. " +
					"\nPlease provide another name.");
				return false;
			}
			else
			{
				if ( useTemplate == null)
				{
					wiz.validationErrorDialog("Please select a template option.");
					return false;
				}
				else
				{
					// The custom-template option is recognised only by ID -1 together with this
					// exact name and version text; all three must match those used in
					// savePanelState.
					if (useTemplate.getStandardID() == -1 &&
						useTemplate.getStandardName().equals("Custom, user-defined") &&
						useTemplate.getVersionInfo().equals("Create a custom template by copying and editing an existing template."))
					{
						if ( templateName == null || templateName.equals("") )
						{
							wiz.validationErrorDialog("Please provide a custom template name.");
							return false;
						}
						else
						{
							if ( !pcMgr.isFieldStandardNameUnique(templateName))
							{
								wiz.validationErrorDialog("The template name provided is already in use. " +
									"\nPlease provide another name.");
								return false;
								
							}
						}
					}
				}
			}
		}
		return true;
	}

//**********************************
// Protected Methods
//**********************************
	/**
	 *  Takes the new collection name provided by the user and saves it in the
	 *  PersonalCollectionManager.<br>
	 *  Also sets the FieldStandard for the new collection: a copy of the chosen
	 *  template, or for a custom template a copy of the template to copy with
	 *  the custom name, which also becomes the wizard's temp field standard.<br>
	 *  If the chosen template is a stored, non-temporary one, this step removes
	 *  the field editor steps from the wizard; otherwise it adds the field
	 *  editor steps after this one.
	 *
	 * @return true always.
	 */
	protected boolean savePanelState ()
	{
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcMgr = wiz.getPersonalCollectionManager();
		NewCollectionPanel panel = (NewCollectionPanel)getContent();

		String name = panel.getCollectionName();
		String customTemplateName = panel.getCustomTemplateName();
		FieldStandard useTemplate = panel.getUseTemplate();
		FieldStandard copyTemplate = panel.getCopyTemplate();

		pcMgr.setCollectionName(name);

		// useTemplate and copyTemplate must both be non-null here; isComplete checks only
		// useTemplate.
		int fieldStandardID = useTemplate.getStandardID();
		String fieldStandardName = useTemplate.getStandardName() == null ? "" : useTemplate.getStandardName();
		String versionInfo = useTemplate.getVersionInfo() == null ? "" : useTemplate.getVersionInfo();
		int copyFieldStandardID = copyTemplate.getStandardID();
		if ( fieldStandardID == -1 && fieldStandardName.equals("Custom, user-defined") &&
				versionInfo.equals("Create a custom template by copying and editing an existing template.") &&
				copyFieldStandardID != -1)
		{
			// A deep copy keeps edits to the custom template off the stored template; ID -1 and
			// type 4 mark it as new.
			FieldStandard fs = (FieldStandard)InsightUtilities.deepCopy(copyTemplate);
			fs.setStandardID(-1);
			fs.setType(4);
			fs.setStandardName(customTemplateName);
			wiz.setTempFieldStandard(fs);
			pcMgr.setFieldStandard(fs);
		}
		else if ( fieldStandardID == -1 && fieldStandardName.equals("Custom, user-defined") &&
				versionInfo.equals("Create a custom template by copying and editing an existing template.") &&
				copyFieldStandardID == -1)
		{
			FieldStandard fs = (FieldStandard)InsightUtilities.deepCopy(copyTemplate);
			fs.setStandardID(-1);
			fs.setType(4);
			fs.setStandardName(customTemplateName);
			// When the copy source also has ID -1, its field groups are replaced with the
			// manager's field sets.
			fs.setFieldMappingGroups(new Vector(pcMgr.getFieldSets()));
			wiz.setTempFieldStandard(fs);
			pcMgr.setFieldStandard(fs);
		}
		else if ( fieldStandardID == -1)
		{
				// Other ID -1 templates are used as they are, without copying, so later edits
				// change this object.
				wiz.setTempFieldStandard(useTemplate);
				pcMgr.setFieldStandard(useTemplate);
		}
		else
		{
				FieldStandard fieldStandard = (FieldStandard)InsightUtilities.deepCopy(useTemplate);
				pcMgr.setFieldStandard(fieldStandard);
		}
		// Stored, non-temporary templates cannot be edited, so the three editor steps are removed;
		// the names must match those used when adding.
		if ( useTemplate.getStandardID() != -1 && !FieldStandard.isTempStandardID(useTemplate.getStandardID()) )
		{
			wiz.deleteStep("Field Editor");
			wiz.deleteStep("Display Order");
			wiz.deleteStep("Default Fields");
		}
		else
		{
			PersonalCollectionTemplateFieldEditorStep editor = new PersonalCollectionTemplateFieldEditorStep(wiz,
				"Field Editor");
			PersonalCollectionFieldDisplayOrderStep displayStep = new PersonalCollectionFieldDisplayOrderStep(wiz,
				"Display Order");
			PersonalCollectionDefaultFieldStep defaultStep = new PersonalCollectionDefaultFieldStep(wiz,
				"Default Fields");
			// The editor steps go right after the current step in this order: field editor,
			// display order, default fields.
			int position = wiz.getCurrentStepNumber();
			position++;
			wiz.addStep(editor, position, false);
			position++;
			wiz.addStep(displayStep, position, false);
			position++;
			wiz.addStep(defaultStep, position, false);
		}

		return true;
	}
}
