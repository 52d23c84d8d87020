package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.wizard.Wizard;

import java.util.Hashtable;
import java.util.Map;

/**
 * Allows user to specify the default access permissions for the personal collection. <br>
 *
 *********************************************************************************************
 */
public class PersonalCollectionAccessStep extends BasicAccessStep
{
	/** stores whether or not the server supports having a collection upload its media to the
	 *  collection server */
	boolean mIsUploadSupported = false;


	/**
	 * Constructor.
	 *
	 * @param pWizard the owning wizard
	 * @param pName this step's title
	 */
	public PersonalCollectionAccessStep(Wizard pWizard, String pName)
	{
		super(pWizard, pName);
	}


	/**
	 * Initializes the step. <br>
	 * Creates a AccessPanel and records whether the wizard's personal collection manager
	 * supports uploading media. <br>
	 *  
	 * @return true
	 */
	public boolean init()
	{
		// The panel is created before anything reads it, so onActive and savePanelState can cast
		// getContent() to AccessPanel.
		setContent(new AccessPanel(getWizard()));
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wiz.getPersonalCollectionManager();
		
		// Cached here once, because the panel and the confirmation step both read it later through
		// isUploadSupported().
		setIsUploadSupported(pcm.mediaUploadingSupported());
		return true;
	}


	/**
	 * On wizard navigation to the next step - saves the panel state. <br>
	 *
	 * @return true
	 */
	public boolean onNext()
	{
		// Leaving forward or back both store the panel state, so the manager stays current
		// whichever way the user goes.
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
	 * Load access panel. <br>
	 *
	 * @return always true
	 */
	public boolean onActive()
	{
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wiz.getPersonalCollectionManager();

		// group members: read (1), write (3), delete (5)
		boolean memberPerms [] = new boolean [3];
		// The first argument picks the audience, 0 for group members and 1 for other users; the
		// second is the permission key, 1 read, 3 write, 5 delete.
		memberPerms[0] = pcm.hasPermission(0, 1);

		memberPerms[1] = pcm.hasPermission(0, 3);

		memberPerms[2] = pcm.hasPermission(0, 5);

		// other users: read (1), write (3), delete (5)
		boolean otherPerms [] = new boolean [3];
		otherPerms[0] = pcm.hasPermission(1, 1);

		otherPerms[1] = pcm.hasPermission(1, 3);

		otherPerms[2] = pcm.hasPermission(1, 5);
		
		// Read from the manager rather than the panel, so returning to this step shows what was
		// last saved.
		boolean shouldUpload = pcm.getUploadMediaToServer();
		
		AccessPanel myPanel = (AccessPanel)getContent();
		myPanel.setMembersPermissions(memberPerms);
		myPanel.setOthersPermissions(otherPerms);
		
		// Supported must be set before the upload choice so the panel knows whether that choice
		// applies.
		myPanel.setIsUploadSupported(isUploadSupported());
		myPanel.setShouldUpload(shouldUpload);

		return true;
	} // end method onActive()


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
	 * Returns whether or not the server supports having a collection upload its media to the 
	 * collection server - binary caching related functionality.
	 * 
	 * @return <code>true</code> if collection's media can upload to the server to be served
	 * 		   as a set of binary caching files. (users from other threads may download them instead
	 * 		   of the originals if they have the required permissions to do so)
	 */
	public boolean isUploadSupported() {
		return mIsUploadSupported;
	}	
	
	
	/**
	 * Sets whether or not the server supports having a collection upload its media to the 
	 * collection server - binary caching related functionality.
	 * 
	 * @param isUploadSupported - True if collection's media can upload to the server to be served
	 * 		   as a set of binary caching files. (users from other threads may download them instead
	 * 		   of the originals if they have the required permissions to do so)
	 */
	public void setIsUploadSupported(boolean isUploadSupported) {
		mIsUploadSupported = isUploadSupported;
	}
	

	/**
	 * Gets the settings from the AccessPanel and saves them to the personal collection manager. <br>
	 *
	 * @return always true
	 */
	protected boolean savePanelState()
	{
		PersonalCollectionWizard wiz = (PersonalCollectionWizard)getWizard();
		PersonalCollectionManager pcm = wiz.getPersonalCollectionManager();
		//get the current data
		AccessPanel myPanel = (AccessPanel)getContent();
		boolean [] memberPerms = myPanel.getMembersPermissions();
		//insert them into the personal collection manager
		Map permMap = makePermissionMap(memberPerms);
		// Audience 0 is group members and 1 is other users, the same codes onActive reads with
		// hasPermission.
		pcm.setPermissions(0, permMap);
		//more permissions
		boolean [] otherPerms = myPanel.getOthersPermissions();
		permMap = makePermissionMap(otherPerms);
		pcm.setPermissions(1, permMap);
		
		//set the upload to server data
		boolean shouldUpload = myPanel.getShouldUpload();
		pcm.setUploadMediaToServer(shouldUpload);
		
		return true;
	} // end method savePanelState()


	/**
	 * Make the permissions into a map for storage in the personal collection manager. <br>
	 *
	 * @param pStates the boolean values for the checkboxes: read, write, delete
	 * @return A map with entries indicating the read, write, and delete settings
	 */
	private Map makePermissionMap(boolean[] pStates)
	{
		// Keys 1, 3 and 5 match the permission codes read in onActive; the array must hold at
		// least three entries, in read, write, delete order, or indexing fails.
		Hashtable permMap = new Hashtable();
		permMap.put(new Integer(1), new Boolean(pStates[0]));
		permMap.put(new Integer(3), new Boolean(pStates[1]));
		permMap.put(new Integer(5), new Boolean(pStates[2]));
		return permMap;
	}


	/**
	 * DEBUGGING
	 * @param s String
	 */
	public static void debugOut(String s) 
	{
		debugOut(s, Debug.MEDIUM);
	}


	/**
	 * DEBUGGING
 	 * @param s String
	 * @param type int
	 */
	public static void debugOut(String s, int type) 
	{
		// Prefixes the class name so log lines can be traced to this step.
		Debug.debugOut("PersonalCollectionAccessStep: " + s, type);
	}

} // end class PersonalCollectionAccessStep
