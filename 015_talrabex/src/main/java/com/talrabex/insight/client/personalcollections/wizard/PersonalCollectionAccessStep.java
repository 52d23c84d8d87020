package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.Wizard;

import java.util.Hashtable;
import java.util.Map;

/**
 *  Wizard step for setting the collection access permissions and the media
 *  upload option.
 */
public class PersonalCollectionAccessStep
    extends BasicAccessStep
{
    /**
     * Filled by init from the manager and never changed by the panel, so it reflects server
     * capability rather than the user's choice.
     */
    boolean mIsUploadSupported = false;

	//**********************************
	// Debug
	//**********************************

	/**
	 *  Convenience debug output.
	 *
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
		Debug.debugOut("PersonalCollectionAccessStep: " + out, level);
	}

	//**********************************
	// Public Constructors
	//**********************************

	/**
	 *  Create an instance of this step with the given name, and contained
	 *  within the given wizard.
	 *
	 *  @param wizard The wizard in which this step exists.
	 *  @param name The name of this step.
	 */
	public PersonalCollectionAccessStep(Wizard wizard, String name)
	{
        super(wizard, name);
	}

	//**********************************
	// Overriden from Step
	//**********************************

	/**
	 *  Initializes the step for use.
	 *
	 *  @return true if the step initializes properly, false if not.
	 */
	public boolean init()
	{
		setContent(new AccessPanel(getWizard()));

		// Runs once at init, so a change in server upload support after the wizard starts is not
		// picked up by later activations.
		setIsUploadSupported(((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager()
			.mediaUploadingSupported());

		return true;
	}


	/**
	 *  Saves the panel state before moving to the next step.
	 *
	 *  @return true always.
	 */
	public boolean onNext()
	{
		return savePanelState();
	}


	/**
	 *  Saves the panel state before moving to the previous step.
	 *
	 *  @return true always.
	 */
	public boolean onPrevious()
	{
		return savePanelState();
	}


	/**
	 *  It is always okay to cancel this step.
	 *
	 *  @return true always.
	 */
	public boolean onCancel()
	{
		return true;
	}

	/**
	 *  Loads the current permissions and the upload setting into the panel
	 *  each time this step becomes active.
	 *
	 *  @see com.talrabex.wizard.Step#onActive()
	 *
	 *  @return true always.
	 */
	public boolean onActive()
	{
		PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();

		// section 0 is group members, section 1 other users; permissions 1, 3, 5 are read, write, delete
	    boolean[] gmPerms = new boolean [3]; // group members
        gmPerms[0] = pcMgr.hasPermission(0, 1);
        gmPerms[1] = pcMgr.hasPermission(0, 3);
        gmPerms[2] = pcMgr.hasPermission(0, 5);

	    boolean[] ouPerms = new boolean [3]; // other users
        ouPerms[0] = pcMgr.hasPermission(1, 1);
        ouPerms[1] = pcMgr.hasPermission(1, 3);
        ouPerms[2] = pcMgr.hasPermission(1, 5);

		boolean shouldUpload = pcMgr.getUploadMediaToServer();

		// Permissions are reloaded from the manager on every activation, so edits saved on leaving
		// this step reappear when the user returns.
		AccessPanel accessPanel = (AccessPanel)getContent();
		accessPanel.setMembersPermissions(gmPerms);
		accessPanel.setOthersPermissions(ouPerms);
		accessPanel.setIsUploadSupported(isUploadSupported());
		accessPanel.setShouldUpload(shouldUpload);

		return true;
	}


	/**
	 *  Called on a step immediately before the step is skipped.  Subclasses should
	 *  override this to run any needed pre-skip cleanup code.
	 *
	 *  @return true if the step performs its pre-skip clean-up sucessfully, false if not.
	 */
	public boolean onSkip()
	{
		return true;
	}


	/**
	 *  The permissions always have values, so this step is always complete.
	 *
	 *  @see com.talrabex.wizard.Step#isComplete()
	 *
	 *  @return true always.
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
     * @return True if uploading media to the collection server is supported, else false;
     */
    public boolean isUploadSupported()
    {
	    return mIsUploadSupported;
    }
    
    /**
     * @param isUploadSupported True if uploading media to the collection server is supported, else false.
     */
    public void setIsUploadSupported(boolean isUploadSupported)
    {
	    mIsUploadSupported = isUploadSupported;
    }
    
	/**
	 *  Stores the values set by the user in this panel appropriately in the 
	 *  PersonalCollectionManager.
	 *
     *  @return true always.
	 */
	protected boolean savePanelState()
	{
        PersonalCollectionManager pcMgr = ((PersonalCollectionWizard)getWizard()).getPersonalCollectionManager();
        AccessPanel accessPanel = (AccessPanel)getContent();

		// Saved on both next and previous, so going back keeps the user's choices in the manager.
		pcMgr.setPermissions(0, makePermissionMap(accessPanel.getMembersPermissions()));
		pcMgr.setPermissions(1, makePermissionMap(accessPanel.getOthersPermissions()));
		pcMgr.setUploadMediaToServer(accessPanel.getShouldUpload());

    	return true;
	}


	/**
	 *  Turns an array of booleans, each representing a permission value for a user
	 *  type, into a properly formatted Map for consumption by the Insight PC framework.
	 *
	 *  @param perms The read, write and delete permission values to convert.
	 *
	 *  @return The Map that is sutable for consumption by the Insight raw PC api.
	 */
	private Map makePermissionMap(boolean[] perms)
	{
        // Keys 1, 3 and 5 take perms[0], perms[1] and perms[2]; for example {true, false, false}
        // becomes {1=true, 3=false, 5=false}. The array must hold at least three entries or this
        // throws ArrayIndexOutOfBoundsException.
        Hashtable thinkg = new Hashtable();
        thinkg.put(new Integer(1), new Boolean(perms[0]));
        thinkg.put(new Integer(3), new Boolean(perms[1]));
        thinkg.put(new Integer(5), new Boolean(perms[2]));

        return thinkg;
	}
}
