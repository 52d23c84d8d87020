package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * Links one profile to one group with save and delete privileges; the removal mark hides it from
 * the profile form without dropping its settings.
 */
public class UserServerUserProfileGroup extends EditableDataObject implements IndexedObject
{
	//	Instance vars...
	protected UserServerUserProfile				userProfile;
	protected UserServerUserGroup				userGroup;
	protected boolean							savePriv			= false;
	protected boolean							deletePriv			= false;
	protected UserServerUserProfileGroupEditComponent	editComponent		= null;
	protected boolean							removed				= false;

	public UserServerUserProfileGroup(UserServerUserProfile couple, UserServerUserGroup nextGroup, boolean savePriv, boolean deletePriv)
	{
		//	set internal vars
		this.userProfile	= couple;
		this.userGroup		= nextGroup;
		this.savePriv		= savePriv;
		this.deletePriv		= deletePriv;
	}

	/**
	 * Copy constructor
	 */
	public UserServerUserProfileGroup(UserServerUserProfileGroup upg)
	{
		// The copy shares the profile and group objects but not the edit component or removal
		// mark, which start as null and false.
		userProfile = upg.userProfile;
		userGroup = upg.userGroup;
		savePriv = upg.savePriv;
		deletePriv = upg.deletePriv;
	}

	/**
	 * Leaves userGroup null, so toString, getIndex and getEditComponent fail until a group is set.
	 */
	public UserServerUserProfileGroup(UserServerUserProfile profile)
	{
		userProfile = profile;
	}

	public String toString()
	{
		return "USUPG " + userGroup.getName();
	}

	public boolean isMarkedRemoved()
	{
		return removed;
	}

	public void markRemoved()
	{
		markRemoved(true);
	}

	public void markRemoved(boolean remove)
	{
		removed = remove;
	}

	/**
	 * Returns the id (index) of this profile group data element.
	 * Implemented from com.talrabex.insight.admin.IndexedObject.
	 *
	 * @return The data elements id (index).
	 */
	public int getIndex()
	{
		// The index is the group's ID, the same key the profile form uses in its member map.
		return userGroup.groupID;
	}

	/**
	 * Returns a new edit form for this object.
	 *
	 * @return The edit form.
	 */
	public EditComponent getEditComponent()
	{
		// Builds a new form each call and replaces the stored one; save reads from the latest
		// form.
		UserServerUserProfileGroupEditComponent previous = editComponent;
		editComponent = new UserServerUserProfileGroupEditComponent(userGroup.groupID);

		//	update edit component
		editComponent.getGroupNameField().setText(userGroup.getName());
		editComponent.getSavePrivCheckBox().setSelected(previous != null ? previous.getSavePrivCheckBox().isSelected() : savePriv);
		editComponent.getDeletePrivCheckBox().setSelected(previous != null ? previous.getDeletePrivCheckBox().isSelected() : deletePriv);

		return editComponent;
	}

	/**
	 * Saves this profile group element.
	 */
	public void save()
	{
		//	update properties and reset dirty flag
		requiresCommit = false;

		// save must follow getEditComponent; with no form, or after cancel, editComponent is null
		// and this call throws.
		if (super.hasChanged(savePriv, editComponent.getSavePrivCheckBox().isSelected()))
		{
			savePriv = editComponent.getSavePrivCheckBox().isSelected();
		}

		if (super.hasChanged(deletePriv, editComponent.getDeletePrivCheckBox().isSelected()))
		{
			deletePriv = editComponent.getDeletePrivCheckBox().isSelected();
		}

		creationCompleted = true;
	}

	/**
	 * Cancels out of the edit process.
	 */
	public void cancel()
	{
		//	kill the edit component
		editComponent = null;
	}

	/**
	 * Obtains the title this data elements edit form should use.
	 *
	 * @return The title of this data elements edit form.
	 */
	public String getEditWindowTitle()
	{
		return toString();
	}

	/**
	 * Obtains the icon this data elements edit form should use.
	 *
	 * @return The icon of this data elements edit form.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-user-profiles-node-icon.gif");
	}

	/**
	 * Determines whether this couple is equal to another couple.
	 */
	public boolean equals(Object object)
	{
		if (object instanceof UserServerUserProfileGroup)
		{
			UserServerUserProfileGroup usupg = (UserServerUserProfileGroup) object;

			// Compares group and both privileges, not the profile or removal mark; hashCode is not
			// overridden to match.
			return ((userGroup.equals(usupg.userGroup))
					&& (savePriv == usupg.savePriv)
					&& (deletePriv == usupg.deletePriv));
		}

		return super.equals(object);
	}

	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("UserServerUserProfileGroup: " + message, debugLevel);
	}
}
