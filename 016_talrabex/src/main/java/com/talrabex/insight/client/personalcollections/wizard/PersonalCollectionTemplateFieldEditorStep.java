package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.Wizard;

import java.util.List;
import java.util.Vector;

/**
 * TemplateFieldEditorPanel Implementation for the personal collection/
 * template wizard. At this time, the class name probably needs to be refined.
 */

public class PersonalCollectionTemplateFieldEditorStep
    extends BasicTemplateFieldEditorStep
{
	/*************************************************************************
	 **
	 ** Debugging
	 **
	 *************************************************************************/

	/**
	 * Prefixes the given debug string with the class name and sends it to the 
	 * Debug class set to the default debug level
	 */
    public static void debugOut(String tString)
    {
        // Level 2 is the default debug level used by this class, so the one-argument form always
        // logs at that level.
        debugOut(tString, Debug.MEDIUM);
    }
    
    /**
	 * Prefixes the given debug string with the class name and sends it to the 
	 * Debug class to be displayed at the specified level
	 */
    public static void debugOut(String tString, int level)
    {
        Debug.debugOut("PersonalCollectionTemplateFieldEditorStep: " + tString, level);
    }

    /**
	 * Creates a PersonalCollectionTemplateFieldEditorStep with the specified wizard and 
	 * name.
	 * @param pWizard the <code>Wizard</code> that this <code> 
	 * PersonalCollectionTemplateFieldEditorStep</code> is associated with.
	 * @param pName the name of this <code> PersonalCollectionTemplateFieldEditorStep</code>
	 * might be displayed in tabs, list, nav panels, other navigational aids.
	 */
    public PersonalCollectionTemplateFieldEditorStep(Wizard pWizard, String pName)
    {
        super(pWizard, pName);
    }

	/**
	 * Creates the field editor content pane, and sets it as the contents of the step.
	 * Note that this field editor has no knowledge of an associated field standard at
	 * the time of it's creation.  
	 * @return boolean <code>true</code> if the receiver is properly initialized, 
	 * <code>false</code> otherwise.
	 */
    public boolean init()
    {       
        // The panel starts empty here; field sets and the field standard are only loaded into it
        // when the step becomes active.
        setContent(new TemplateFieldEditorPanel(getWizard()));
        return true;
    }

	/**
	 * Forces a save of the field editor state, via {@link #savePanelState},
	 * and reports success.
	 * @return boolean true, unless the panel state could not be saved
	 * @see #savePanelState
	 */
    public boolean onNext()
    {
		TemplateFieldEditorPanel panel = (TemplateFieldEditorPanel)getContent();
		// Clearing the selection first ends any in-progress field edit, so the standard read back
		// from the panel includes it.
		panel.clearSelection();	// handles mid-editing state
		
		// The result of the save is what lets the wizard advance, so a false return keeps the user
		// on this step.
		return savePanelState();
    }

	/**
	 * Forces a save of the field editor state, via {@link #savePanelState},
	 * and reports success.
	 * @return boolean true, unless the panel state could not be saved
	 * @see #savePanelState
	 */
    public boolean onPrevious()
    {
		TemplateFieldEditorPanel panel = (TemplateFieldEditorPanel)getContent();
		// Same ordering as onNext: end the in-progress edit before reading the panel back, so
		// going back does not drop it.
		panel.clearSelection();	// handles mid-editing state
		
		return savePanelState();
    }

	/**
	 * The field editor makes no changes to the app state until it's
	 * values are sync'd with the field standard, so we don't perform
	 * any special actions here.
	 * @return boolean always true
	 */
    public boolean onCancel()
    {
        return true;
    }

	/**
	 * The field editor makes no changes to the app state until it's
	 * values are sync'd with the field standard, so we don't perform
	 * any special actions here.
	 * @return boolean always true
	 */
    public boolean onSkip()
    {
        return true;
    }

	/**
	 * The field editor is valid for skipping, so we always return true.
	 * @return boolean always true
	 */
    public boolean isComplete()
    {
        return true;
    }

	/**
	 * The field editor is valid for skipping, so this returns true.
	 * @return boolean always true
	 */
    public boolean isSkippable()
    {
        return true;
    }

	/**
	 * Extracts the current field standard and array of field sets from
	 * the collection manager prior to displaying the field editor panel.
	 * @return boolean true unless the panel can not be displayed
	 * @see #savePanelState
	 */
	public boolean onActive()
	{
		PersonalCollectionWizard wizard = (PersonalCollectionWizard)getWizard();
        PersonalCollectionManager manager = wizard.getPersonalCollectionManager();
		FieldStandard fs = manager.getFieldStandard();
		// The field sets are copied into a new Vector, so the panel gets its own list rather than
		// the manager's.
		List fieldSets = new Vector(manager.getFieldSets());
		
		TemplateFieldEditorPanel panel = (TemplateFieldEditorPanel)getContent();
		// Field set options are set before the standard is applied, so the panel already has its
		// group choices when it fills from the standard.
		panel.setFieldSetOptions(fieldSets);
		panel.setPanelFromFieldStandard(fs);
		
		return true;
	}

	/**
	 * Updates the field standard in the collection manager with the
	 * field standard currently represented in the editor panel.
	 * @return boolean true unless the panel state could not be saved
	 * @see #onActive
	 */
	protected boolean savePanelState()
	{
		PersonalCollectionWizard wizard = (PersonalCollectionWizard)getWizard();
        PersonalCollectionManager manager = wizard.getPersonalCollectionManager();
		TemplateFieldEditorPanel panel = (TemplateFieldEditorPanel)getContent();
		
		// This replaces the manager's field standard with a new one built from the panel; it
		// always reports success.
		manager.setFieldStandard( panel.getFieldStandardFromPanel() );
		
		return true;
	}

}
