package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PCWindowListener;
import com.talrabex.insight.client.personalcollections.PersonalCollectionMainWindow;
import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.WizardContainer;

import java.awt.Component;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * PersonalCollectionWizard Implementation for the personal collection wizard. 
 */
public class PersonalCollectionWizard extends BasicPersonalCollectionWizard implements PCWindowListener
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
        debugOut(tString, Debug.MEDIUM);
    }
    
    /**
	 * Prefixes the given debug string with the class name and sends it to the 
	 * Debug class to be displayed at the specified level
	 */
    public static void debugOut(String tString, int level)
    {
        Debug.debugOut("PersonalCollectionWizard: " + tString, level);
    }

    /**
     * The manager is set in the constructor before init runs, and every field group lookup reads
     * from it.
     */
    PersonalCollectionManager mPersonalCollectionManager = null;
	/**
	 * True from construction until onComplete; while true, closing the window asks for
	 * confirmation.
	 */
	boolean mIsWizardActive = false;
	public FieldStandard mTempFieldStandard = null;

	/**
	 * Creates a PersonalCollectionWizard with the specified parent component 
	 * and name.
	 * @param pParent the <code>Component</code> that this <code> 
	 * PersonalCollectionWizard</code> is associated with.
	 * @param pName the name of this <code> PersonalCollectionWizard</code>
	 * might be displayed in dialogs, frames, tabs, navigation panels, other 
	 * navigational aids
	 * @param pManager PersonalCollectionManager
	 */
    public PersonalCollectionWizard(String pName, Component pParent, PersonalCollectionManager pManager)
    {
        super(pName, pParent);

		// The manager must be set before init, since the steps built there read it through
		// getPersonalCollectionManager.
		setPersonalCollectionManager(pManager);
		((PersonalCollectionMainWindow) getParent()).addPCWindowListener(this);
	    init();
		// Set only after the steps and container exist, so the close check applies once the wizard
		// is fully built.
		mIsWizardActive = true;
    }

    /**
     * Initialize the wizard for first use so that it's ready to run a sequence of 
     * steps.  This implementation creates the wizard steps, and adds them to the
     * receiver's step sequence.  Next it constructs a navigable container for the
     * steps, and sets this as the receiver's content panel.
     * @return boolean <code>true</code> if the receiver is properly initialized, 
     * <code>false</code> otherwise.
     */
    public boolean init()
    {
		setComponentFactory( new PersonalCollectionWizardComponentFactory() );

		// Steps run in the order they are added; the field editor step must come before display
		// order and default fields, which work with the edited standard.
		addStep( new PersonalCollectionNewCollectionStep(this, "New Collection") );
		addStep( new PersonalCollectionTemplateFieldEditorStep(this, "Field Editor") );
		addStep( new PersonalCollectionFieldDisplayOrderStep(this, "Display Order") );
		addStep( new PersonalCollectionDefaultFieldStep(this, "Default Fields") );
		addStep( new PersonalCollectionAccessStep(this, "Access Permissions") );
		addStep( new PersonalCollectionConfirmationStep(this, "Confirmation") );

		WizardContainer container = new WizardContainer(this);
		setContainer(container);
		
        return true;
    }

	/**
	 * Return the PersonalCollectionManager object.
 	 * @return PersonalCollectionManager object
	 */
	public PersonalCollectionManager getPersonalCollectionManager()
	{
		return (mPersonalCollectionManager);

	}

	/**
	 * Return the FieldStandard associated with this wizard.
 	 * @return FieldStandard object associated with this wizard.
	 */
	public FieldStandard getTempFieldStandard()
	{
		return (mTempFieldStandard);

	}

	/**
	 * Set the PersonalCollectionManager object.
 	 * @param pManager PersonalCollectionManager object to set internally
	 */
	protected void setPersonalCollectionManager(PersonalCollectionManager pManager)
	{
		mPersonalCollectionManager = pManager;
	}

	public void setTempFieldStandard(FieldStandard fs)
	{
		mTempFieldStandard = fs;
	}

	/**
	 * Test whether the given field is enabled for the current Wizard configuration.
	 * The Date field is currently un-used in personal collections, so this method
	 * returns false.
	 * 
 	 * @return false
	 */
	public boolean isIsDateEnabled()
	{
		// Always false; personal collections have no date field.
		return false;	// no support for date in personal collections
	}

	/**
	 * Convert a FieldMapping field group display name to an
	 * int field group ID.
	 * 
 	 * @param pString field group displayName to be converted to an int ID.
 	 * @return integer field group ID
	 */	
	public int getFieldGroupAsInt(String pString)
	{
		String strFieldGroup = pString;
		// Stays -1 when the name is not found or the manager has no field sets, so callers must
		// check for -1.
		int intFieldGroup = -1;

		PersonalCollectionManager pcm = getPersonalCollectionManager();
		Vector vList = (Vector) pcm.getFieldSets();
		FieldMappingGroup fmg = null;

		debugOut("strFieldGroup=" + strFieldGroup);
		
		// A null field set list is treated as empty rather than failing.
		for (int i=0; vList != null && i<vList.size(); i++)
		{
			fmg = (FieldMappingGroup) vList.get(i);
			
			debugOut("fmg.getFieldGroupDisplayName()=" + fmg.getFieldGroupDisplayName());
			
			// The first group whose display name matches exactly is used, so a repeated name
			// always gives the first group's ID.
			if (strFieldGroup.equals(fmg.getFieldGroupDisplayName()))
			{
				debugOut("fmg.getFieldGroupID()=" + fmg.getFieldGroupID());
				
				intFieldGroup = fmg.getFieldGroupID();
				break;
			}			
		}
		return (intFieldGroup);
	}

	/**
	 * Convert a FieldMapping field group int ID to a
	 * String disply name.
	 * 
 	 * @param pInt field group ID to be converted to a displayName.
 	 * @return String field group displayName
	 */	
	public String getFieldGroupAsString(int pInt)
	{
		int intFieldGroup = pInt;
		
		// Stays empty when no group has the ID or the list is null; the empty string means not
		// found.
		String strFieldGroup = "";

		PersonalCollectionManager pcm = getPersonalCollectionManager();
		Vector vList = (Vector) pcm.getFieldSets();
		FieldMappingGroup fmg = null;

		for (int i=0; vList != null && i<vList.size(); i++)
		{
			fmg = (FieldMappingGroup) vList.get(i);

			if (fmg.getFieldGroupID() == intFieldGroup)
			{				
				strFieldGroup = fmg.getFieldGroupDisplayName();
				break;
			}			
		}
		return (strFieldGroup);
	}

	public boolean onCancel()
	{	
		if (confirmCancelDialog() == JOptionPane.OK_OPTION)
		{
			// The current step's onCancel runs before the parent window is disposed, so the step
			// can act while its window still exists.
			getCurrentStep().onCancel();
			Component c = getParent();
			// The parent is only disposed when it is a Window; otherwise cancelling leaves it in
			// place. True is returned either way.
			if (c instanceof Window)
			{				
				((Window)c).dispose();
			}	
		}				
		return true;
	}

	public boolean onComplete()
	{
		// Cleared first so that later window closing no longer asks for confirmation.
		mIsWizardActive = false;
		Component c = getParent();
		((PersonalCollectionMainWindow) c).switchToEditorView(null);	
		return true;
	}

	public boolean isComplete()
	{
		// Completion depends on a successful save, so checking isComplete also saves the
		// collection.
		return getPersonalCollectionManager().savePersonalCollection();
	}

	public boolean windowClosing()
	{	
		// After completion the window may close without a prompt; during the wizard it closes only
		// when the user confirms.
		if (mIsWizardActive)
		{
			if (confirmCancelDialog() == JOptionPane.OK_OPTION)
			{
				return true;	
			}				
			return false;
		}
		return true;
	}

}
