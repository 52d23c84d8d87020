/*
 * Presents one collection's personal collection owner, owner group and the two permission sets as
 * a separately editable object, reading and writing them through the wrapped configuration it is
 * built with. getEditComponent must run before save, because save reads the user's choices from
 * the component it stores. save copies each changed value onto the wrapped configuration, commits
 * and refreshes the parent only if requiresCommit has become true, and always ends the edit
 * session.
 */
package com.talrabex.insight.admin.collserver.collection;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;

public class PersonalCollectionAccessSettingsConfiguration extends CollectionServerConfiguration
{
	private CollectionServerConfiguration config;
	private PersonalCollectionSettingsNode settingsNode;

	public PersonalCollectionAccessSettingsConfiguration(CollectionServerConfiguration config, PersonalCollectionSettingsNode settingsNode)
	{
		this.config = config;
		this.settingsNode = settingsNode;
	}

	public int getPcOwnerID()
	{
		return config.getPcOwnerID();
	}

	public int getPcOwnerUserGroupID()
	{
		return config.getPcOwnerUserGroupID();
	}

	public int getPcUserGroupMemberPrivs()
	{
		return config.getPcUserGroupMemberPrivs();
	}

	public int getPcNonUserGroupMemberPrivs()
	{
		return config.getPcNonUserGroupMemberPrivs();
	}

	/**
	 * The fixed prefix keeps this object's identifier distinct from the wrapped configuration's
	 * own identifier.
	 */
	public String getUniqueIdentifier()
	{
		return new StringBuffer().append("PC-ACCESS-SETTINGS").append(config.getUniqueIdentifier()).toString();
	}

	public String getOriginalUniqueIdentifier()
	{
		return new StringBuffer().append("PC-ACCESS-SETTINGS").append(config.getOriginalUniqueIdentifier()).toString();
	}

	public PersonalCollectionAccessSettingsConfigurationEditComponent editComponent = null;

	/**
	 * A new component is built on each call and replaces the stored one, with selections taken
	 * from the lists and indices of the settings node's last refresh.
	 */
	public EditComponent getEditComponent()
	{
		editComponent = new PersonalCollectionAccessSettingsConfigurationEditComponent(this);
		editComponent.setUserGroups(settingsNode.getPersonalCollectionUserGroups(), settingsNode.getCurrentGroupIndex());
		editComponent.setUsers(settingsNode.getCollectionServerUsers(), settingsNode.getCurrentUserIndex());
		editComponent.setPermissions(getPcUserGroupMemberPrivs(), getPcNonUserGroupMemberPrivs());
		return editComponent;
	}

	public void cancel()
	{
		debugOut("Cancel...", 3);
		editComponent = null;
		config.getCollection().getServer().cancelEdit(this);
	}

	public void save()
	{
		debugOut("Save...", 3);
		// Reset before the comparisons and read after them, so a commit happens only if something
		// in the four change checks or setters sets it back to true.
		requiresCommit = false;
		if (hasChanged(getPcOwnerID(), editComponent.getSelectedOwnerId()))
		{
			config.setPcOwnerID(editComponent.getSelectedOwnerId());
		}
		if (hasChanged(getPcOwnerUserGroupID(), editComponent.getSelectedGroupId()))
		{
			config.setPcOwnerUserGroupID(editComponent.getSelectedGroupId());
		}
		if (hasChanged(getPcUserGroupMemberPrivs(), editComponent.getGroupPrivs()))
		{
			config.setPcUserGroupMemberPrivs(editComponent.getGroupPrivs());
		}
		if (hasChanged(getPcNonUserGroupMemberPrivs(), editComponent.getOtherPrivs()))
		{
			config.setPcNonUserGroupMemberPrivs(editComponent.getOtherPrivs());
		}
		creationCompleted = true;
		boolean currentCommitState = requiresCommit;
		if (currentCommitState)
		{
			// The wrapped configuration is committed, not this object, since the setters above
			// changed that one.
			config.getCollection().getServer().commitDataObject(config);
		}
		config.getCollection().getServer().cancelEdit(this);
		if (currentCommitState)
		{
			try
			{
				// Any exception from refreshing the parent is caught, so save still returns
				// normally after the edit has ended.
				config.getCollection().getServer().updateParentNode(this);
			}
			catch (Exception e)
			{
			}
		}
	}

	public PersonalCollectionSettingsNode getSettingsNode()
	{
		return settingsNode;
	}

	public String getEditWindowTitle()
	{
		return "Access Settings";
	}
}
