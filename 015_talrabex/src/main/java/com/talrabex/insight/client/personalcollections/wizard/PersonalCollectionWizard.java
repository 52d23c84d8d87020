/*
 * Drives a six-step wizard that builds a new personal collection, with steps shown in the order
 * they are added in init. The constructor stores the collection manager, registers this wizard as
 * a listener on its parent main window, builds the steps, and only then marks the wizard active.
 * Field group names and IDs are translated in both directions by a linear scan of the manager's
 * field sets. isComplete delegates to the manager's save. onComplete clears the active flag and
 * switches the main window to its editor view. Cancelling and closing the window both ask for
 * confirmation while the wizard is active.
 */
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

public class PersonalCollectionWizard extends BasicPersonalCollectionWizard implements PCWindowListener
{
	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int l) { Debug.debugOut("PersonalCollectionWizard: " + s, l); }

	PersonalCollectionManager mPersonalCollectionManager = null;
	/**
	 * Set true at the end of the constructor and false in onComplete; windowClosing only prompts
	 * while it is true.
	 */
	boolean mIsWizardActive = false;
    public FieldStandard mTempFieldStandard = null;

	/**
	* Constructor
	*/
	public PersonalCollectionWizard(String user, Component parent, PersonalCollectionManager pcMgr)
	{
		super(user, parent);
		setPersonalCollectionManager(pcMgr);
		((PersonalCollectionMainWindow)getParent()).addPCWindowListener(this);
		init();
		mIsWizardActive = true;
	}

	/**
	* Overriden to provide the custom components factory for allowing creation
	* of custom componenets in the various wizard steps.
	*/
	public boolean init() {

	 	setComponentFactory( new PersonalCollectionWizardComponentFactory() );
	 	// Steps run in the order they are added here, starting from New Collection and ending at
	 	// Confirmation.
	 	addStep(new PersonalCollectionNewCollectionStep(this, "New Collection"));
		addStep(new PersonalCollectionTemplateFieldEditorStep(this, "Field Editor"));
	 	addStep(new PersonalCollectionFieldDisplayOrderStep(this, "Display Order"));
	 	addStep(new PersonalCollectionDefaultFieldStep(this, "Default Fields"));
	 	addStep(new PersonalCollectionAccessStep(this, "Access Permissions"));
		addStep(new PersonalCollectionConfirmationStep(this, "Confirmation"));
		setContainer(new WizardContainer(this));
		return true;
	}

	// --- GETTERS AND SETTERS ---

	public PersonalCollectionManager getPersonalCollectionManager() { return mPersonalCollectionManager; }
    public FieldStandard getTempFieldStandard() { return mTempFieldStandard; }
	protected void setPersonalCollectionManager(PersonalCollectionManager pcMgr) { mPersonalCollectionManager = pcMgr; }
	public void setTempFieldStandard( FieldStandard fs ) { mTempFieldStandard = fs; }

	public boolean isIsDateEnabled() {
      return false;
	}

	public int getFieldGroupAsInt(String strFieldGroup) {

		// Stays -1 when the field sets are null or no display name matches, so callers must treat
		// -1 as not found.
		int id = -1;
      Vector vFMG = null;

      vFMG = (Vector)getPersonalCollectionManager().getFieldSets();

      FieldMappingGroup fmg = null;
      debugOut("strFieldGroup=" + strFieldGroup);
	    int z=0;
      while( ( vFMG != null ) && ( z < vFMG.size() ) ) {
         fmg = (FieldMappingGroup) vFMG.get( z );
         debugOut("fmg.getFieldGroupDisplayName()=" + fmg.getFieldGroupDisplayName());
         // The first matching group wins if display names repeat; a null strFieldGroup throws
         // NullPointerException here.
         if (strFieldGroup.equals(fmg.getFieldGroupDisplayName())) {
            debugOut("fmg.getFieldGroupID()=" + fmg.getFieldGroupID());
            id = fmg.getFieldGroupID();
            break;
			}
         z++;
      }
		return id;
	}

   public String getFieldGroupAsString(int FieldGroupID) {
      // Returned unchanged, as an empty string, when no group has the given ID.
      String displayName = "";
      Vector vFMG = null;

      vFMG = (Vector)getPersonalCollectionManager().getFieldSets();
      FieldMappingGroup fmg = null;

	   int z=0;
      while( ( vFMG != null ) && ( z < vFMG.size() ) ) {
         fmg = (FieldMappingGroup) vFMG.get( z );
         if (fmg.getFieldGroupID() == FieldGroupID) {
            displayName = fmg.getFieldGroupDisplayName();
            break;
		  }
          z++;
      }
      return displayName;
   }


	// ---- INTERFACE DEFAULTS ----

	public boolean onCancel()
	{
		// Answering anything but yes leaves the wizard untouched; the method returns true in
		// either case.
		if (confirmCancelDialog() == JOptionPane.YES_OPTION) {
			getCurrentStep().onCancel();
			Window theWindow = null;
			Component parent = getParent();
			// When the parent is not a Window, the current step is still cancelled but nothing is
			// disposed.
			if (parent instanceof Window) {
				theWindow = (Window)parent;
				theWindow.dispose();
			}
		}
		return true;
	}

	public boolean onComplete()
	{
		mIsWizardActive = false;
		((PersonalCollectionMainWindow)getParent()).switchToEditorView(null);
		return true;
	}

	public boolean isComplete() {
		// Completion succeeds only if the manager reports a successful save.
		return getPersonalCollectionManager().savePersonalCollection();
	}

	public boolean windowClosing()
	{
		// Once onComplete has cleared the flag, the window may close without a prompt.
		if (mIsWizardActive){
			if (confirmCancelDialog() == JOptionPane.YES_OPTION) {
				return true;
			}else{
				return false;
			}
		}
		return true;
	}




}
