package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A user profile: a name, a login group ID and the user groups assigned to it with read and write
 * flags, keyed by group index.
 */
public class UserServerUserProfile extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	protected int profileID	 	     = 0;
	protected UserServer userServer = null;
	protected String profileName	     = "";
	protected int loginGroupID	     = 0;

	protected Hashtable profileGroups = new Hashtable();

	protected UserServerUserProfileEditComponent editComponent = null;
	protected ListItemSelector itemSelector = null;

	public UserServerUserProfile(UserServer userServer, int profileID, String name)
	{
		super();

		this.userServer = userServer;
		this.profileID  = profileID;
		// A null name is stored as an empty string so toString and the edit form never see null;
		// the two-argument constructor keeps the default "".
		profileName     = (name == null) ? "" : name ;
	}

	public UserServerUserProfile(UserServer userServer, int profileID)
	{
		super();

		this.userServer = userServer;
		this.profileID = profileID;
	}

	/**
	 * Gets the name of the profile using toString().
	 *
	 * @return The user profile name.
	 */
	public String toString()
	{
		return getName();
	}

	public String getName()
	{
		return profileName;
	}

	/**
	 * Set the Login Group ID for the profile
	 *
	 * @param loginGroupID - int
	 */
	public void setLoginGroup(int loginGroupID)
	{
		this.loginGroupID = loginGroupID;
	}

	/**
	 * Adds the Group to the profile
	 *
	 * @param groupID - int
	 * @param readAccess - boolean
	 * @param writeAccess - boolean
	 */
	public void addProfileGroup(int groupID, boolean readAccess, boolean writeAccess)
	{
		// Only groups already known to the user server can be added; an unknown groupID is
		// silently ignored.
		Vector groups 					= userServer.getUserGroups(false);
		UserServerUserGroup group       = null;

		for (int i=0; i<groups.size(); i++)
		{
			group = (UserServerUserGroup) groups.elementAt(i);
			if (group.groupID == groupID)
			{
				group = (UserServerUserGroup) groups.elementAt(i);
				break;
			}
			else
				group = null;
		}

		if (group != null)
			profileGroups.put(new Integer(group.getIndex()), new UserServerUserProfileGroup(this, group, readAccess, writeAccess));
	}

	public int getIndex()
	{
		return profileID;
	}

	public EditComponent getEditComponent()
	{
		// A new edit component is built on every call, replacing any earlier one; save and cancel
		// use whichever was built last and throw if none was built.
		editComponent = new UserServerUserProfileEditComponent();

		//Load the currently selected profiles data into the edit component
		editComponent.getProfileNameField().setText(profileName);
		editComponent.getProfileNameField().selectAll();
		Vector groups = userServer.getUserGroups();

		//Create the group selectionPanel and add to editcomponent
		itemSelector = new ListItemSelector("Available Groups:", "Assigned Groups:", groups, profileGroups);
		editComponent.getGroupSelectionPanel().add(itemSelector);
		editComponent.setListenerListModel(itemSelector.getToListModel(), profileGroups, this);
		return editComponent;
	}

	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		//Reset the commit status; the hasChanged checks below set it again if anything changed.
		requiresCommit = false;

		//First, update the name if it has changed.
		if (hasChanged(profileName, editComponent.getProfileNameField().getText()))
			profileName = editComponent.getProfileNameField().getText();

		//Go through and update the profileGroups with the information in the edit component
		Hashtable newProfileGroups            = editComponent.getProfileGroups();
		Hashtable mergedProfileGroups         = new Hashtable();
		UserServerUserProfileGroup profileGroup = null;

		for (Enumeration groups = newProfileGroups.elements(); groups.hasMoreElements();)
		{
			profileGroup = (UserServerUserProfileGroup) groups.nextElement();
			// Groups marked removed are left out of the merged table, which drops them from the
			// profile.
			if (!profileGroup.isMarkedRemoved())
			{
				profileGroup.save();
				mergedProfileGroups.put(new Integer(profileGroup.getIndex()), profileGroup);
			}
		}

		// The hasChanged calls flag requiresCommit, so the old table is kept when the merged one
		// has the same contents.
		if (hasChanged(profileGroups, mergedProfileGroups))
			profileGroups = mergedProfileGroups;

		if (hasChanged(loginGroupID, editComponent.getLoginGroupID()))
			loginGroupID = editComponent.getLoginGroupID();

		//Mark the creation of this object as completed
		creationCompleted = true;

		//Commit the changes to the user server, or end the edit if nothing changed
		if (requiresCommit)
		{
			// A commit happens only when some field changed; otherwise the edit simply ends.
			userServer.commitDataObject(this);
		}
		else
		{
			userServer.cancelEdit(this);
		}
	}

	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		Enumeration groups   = editComponent.getProfileGroups().elements();
		UserServerUserProfileGroup group = null;
		while(groups.hasMoreElements())
		{
			group = (UserServerUserProfileGroup) groups.nextElement();
			// Each group in the edit component is cancelled before the component is dropped,
			// undoing its pending changes.
			group.cancel();
		}

		//Dereference editComponent since it is no longer needed
		editComponent = null;

		//Inform the user server that the editing of this object is canceled
		userServer.cancelEdit(this);
	}

	public String getEditWindowTitle()
	{
		return "Edit User Profile - " +profileName;
	}

	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-user-profiles-node-icon.gif");
	}

	public String getUniqueIdentifier()
	{
		return ""+getIndex();
	}

	public boolean equals(Object o)
	{
		if (o instanceof UserServerUserProfile)
		{
			UserServerUserProfile ump = (UserServerUserProfile) o;
			// Equality uses only profileID; equalsRecord below also compares the name, login group
			// and groups.
			return (profileID == ump.profileID);
		}
		return super.equals(o);
	}

	/**
	 * Required by DatabaseRecord
	 *
	 * Returns true only if the ID, name, login group and profile
	 * groups of both records are the same.
	 */
	public boolean equalsRecord(DatabaseRecord o)
	{
		if (o instanceof UserServerUserProfile)
		{
			UserServerUserProfile ump = (UserServerUserProfile) o;
				return (profileID == ump.profileID	&&
						stringsAreEqual(profileName, ump.profileName) &&
						loginGroupID == ump.loginGroupID &&
						profileGroups.equals(ump.profileGroups));

		}
		return false;
	}

	// debug methods
	public static void debugOut(String s) {debugOut(s, Debug.MEDIUM);};
	public static void debugOut(String s, int detail) {Debug.debugOut("UserServerUserProfile: " +s, detail);}
}
