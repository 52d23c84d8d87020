/*
 * Builds a one-row table describing a collection's personal collection access settings and keeps
 * what the edit dialog needs to start from. Each refresh wraps the collection's first
 * configuration, loads and sorts user groups and users by name, and records the owner group and
 * owner positions in those sorted lists. Those lists, indices and the wrapped configuration are
 * later read by the configuration's getEditComponent, so a refresh must happen before editing.
 * Both the popup command and the default action open the editor on the configuration from the last
 * refresh.
 */
package com.talrabex.insight.admin.collserver.collection;

import com.talrabex.insight.admin.AdministeredServerNode;
import com.talrabex.insight.admin.TableDisplayControlPanelNode;
import com.talrabex.insight.admin.collserver.CollectionServerUser;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.admin.collserver.usergroup.PersonalCollectionServerUserGroup;
import com.talrabex.insight.client.IconMaker;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class PersonalCollectionSettingsNode extends TableDisplayControlPanelNode
{
	public static final String NO_GROUP_LIT = "NONE";
	public static final String NO_USER_LIT = "INVALID DATA";
	/**
	 * Index used when the owner or group is not found; the edit component then leaves that combo
	 * box on its own default selection.
	 */
	public static final int NO_INDEX = -1;
	public static final String NO_ACCESS_LIT = "";
	public static final String READ_ONLY_LIT = "read only";
	public static final String EDIT_LIT = "read + edit";

	protected CollectionNode collectionNode;
	protected PersonalCollectionAccessSettingsConfiguration config;
	protected List personalCollectionUserGroups;
	protected List collectionServerUsers;
	/**
	 * Positions in the name-sorted lists, not identifiers, so they stay valid only until the lists
	 * are reloaded.
	 */
	protected int currentGroupIndex = NO_INDEX;
	protected int currentUserIndex = NO_INDEX;

	public PersonalCollectionSettingsNode(CollectionNode collectionNode)
	{
		super(collectionNode.getCollectionServerNode().getCollectionServer().getInsightAdministrator(), "Access Control Settings", false);

		this.collectionNode = collectionNode;

		columnNames = new Object[] {"Collection Owner", "Collection User Group", "Group Member Rights", "Non Group Member Rights"};
	}

	/**
	 * <p>gets called when this node gets refreshed</p>
	 */
	public void updateInformationDisplay()
	{
		// Only the first configuration returned for this collection's unique identifier is used.
		CollectionServerConfiguration tempConfig = (CollectionServerConfiguration)collectionNode.getCollectionServerNode().getCollectionServer().getConfigurations(collectionNode.getCollection().getUniqueCollectionID(), false).get(0);
		config = new PersonalCollectionAccessSettingsConfiguration(tempConfig, this);

		personalCollectionUserGroups = collectionNode.getCollectionServerNode().getCollectionServer().getCollectionServerConnector().getUserGroupRecords(new Integer(-1));
		if (personalCollectionUserGroups != null)
		{
			// Sorting by name fixes the order the edit combo box shows, and the index found below
			// refers to this sorted order.
			Collections.sort(personalCollectionUserGroups, new Comparator () {public int compare(Object a, Object b) {return ((PersonalCollectionServerUserGroup)a).getName().compareTo(((PersonalCollectionServerUserGroup)b).getName());}});
		}

		String ownerUserGroupName = NO_GROUP_LIT;
		currentGroupIndex = NO_INDEX;

		if (personalCollectionUserGroups != null)
		{
			for (int i = 0; i < personalCollectionUserGroups.size(); i++)
			{
				PersonalCollectionServerUserGroup pcCsUserGroup = (PersonalCollectionServerUserGroup)personalCollectionUserGroups.get(i);

				// The first group whose identifier equals the stored owner group identifier wins;
				// with no match the cell shows "NONE" and the index stays at NO_INDEX.
				if (pcCsUserGroup.getGroupID() == config.getPcOwnerUserGroupID())
				{
					ownerUserGroupName = pcCsUserGroup.getName();
					currentGroupIndex = i;
					break;
				}
			}
		}

		collectionServerUsers = collectionNode.getCollectionServerNode().getCollectionServer().getCollectionServerConnector().getCollectionServerUserList();
		Collections.sort(collectionServerUsers, new Comparator () {public int compare(Object a, Object b) {return ((CollectionServerUser)a).getName().compareTo(((CollectionServerUser)b).getName());}});

		String collectionOwnerName = NO_USER_LIT;
		currentUserIndex = NO_INDEX;

		for(int i = 0; i < collectionServerUsers.size(); i++)
		{
			CollectionServerUser user = (CollectionServerUser)collectionServerUsers.get(i);

			// With no matching user the cell shows "INVALID DATA" and currentUserIndex stays at
			// NO_INDEX.
			if(user.getUserId() == config.getPcOwnerID())
			{
				collectionOwnerName = user.getName();
				currentUserIndex = i;
				break;
			}
		}

		String userMemberRights = NO_ACCESS_LIT;
		String nonUserMemberRights = NO_ACCESS_LIT;

		// The write bit is checked before the read bit, so a set of 3 shows "read + edit", a set
		// of 1 shows "read only", a set of 2 also shows "read + edit", and 0 leaves the empty
		// string.
		if (PersonalCollectionAccessSettingsConfigurationEditComponent.hasPermissionSetting(config.getPcUserGroupMemberPrivs(), PersonalCollectionAccessSettingsConfigurationEditComponent.PRIV_WRITE))
		{
			userMemberRights = EDIT_LIT;
		}
		else if (PersonalCollectionAccessSettingsConfigurationEditComponent.hasPermissionSetting(config.getPcUserGroupMemberPrivs(), PersonalCollectionAccessSettingsConfigurationEditComponent.PRIV_READ))
		{
			userMemberRights = READ_ONLY_LIT;
		}

		if (PersonalCollectionAccessSettingsConfigurationEditComponent.hasPermissionSetting(config.getPcNonUserGroupMemberPrivs(), PersonalCollectionAccessSettingsConfigurationEditComponent.PRIV_WRITE))
		{
			nonUserMemberRights = EDIT_LIT;
		}
		else if (PersonalCollectionAccessSettingsConfigurationEditComponent.hasPermissionSetting(config.getPcNonUserGroupMemberPrivs(), PersonalCollectionAccessSettingsConfigurationEditComponent.PRIV_READ))
		{
			nonUserMemberRights = READ_ONLY_LIT;
		}

		// Exactly one row is built, sized to the four column names set in the constructor.
		Object[][] data = new Object[1][columnNames.length];

		data[0][0] = collectionOwnerName;
		data[0][1] = ownerUserGroupName;
		data[0][2] = userMemberRights;
		data[0][3] = nonUserMemberRights;

		tableModel.setDataVector(data, columnNames);

		try
		{
			// Child nodes of the collection server's profile node are refreshed afterwards, and
			// any exception there is caught so the table update above still stands.
			collectionNode.getCollectionServerNode().profileNode.refreshChildNodes();

		}
		catch (Exception e)
		{

		}
	}

	/**
	 * <p>Checks if the administrator has permission to read this collection server.</p>
	 *
	 * @return <code>true</code> if they have read permission.
	 */
	public boolean hasReadPermission()
	{
		// Delegates to the administrator account of the administered server behind this
		// collection's server node.
		return collectionNode.getCollectionServerNode().getAdministeredServer().getAdminAccount().hasServerPermission(1);
	}


	public JPopupMenu getDisplayPopupMenu(ActionListener menuListener, int index)
	{
		// The command text passed here must match the string tested in actionPerformed, or
		// choosing the menu item does nothing.
		return AdministeredServerNode.createServerNodePopupMenu(menuListener, index, collectionNode.getCollectionServerNode().getAdminAccount(), null, "Edit PC Access Settings Command", null);
	}

	public void actionPerformed(String command, Vector nodes)
	{
		if(command.equals("Edit PC Access Settings Command"))
		{
			// Passes the wrapper built at the last refresh; before any refresh this field is still
			// null.
			collectionNode.getCollectionServerNode().editPCAccessSettings(config);
		}
	}

	public JPopupMenu getPopup()
	{
		return null;
	}

	public void defaultItemAction(Object selectedItem)
	{
		return;
	}

	public void defaultItemAction()
	{
		collectionNode.getCollectionServerNode().editPCAccessSettings(config);
	}

	/**
	 * <p>Gets the icon used to represent this object in a tree view.</p>
	 *
	 * @return The icon.
	 */
	public ImageIcon getIcon()
	{
		if (treeIcon == null)
		{
			// The icon is loaded on first use and cached in treeIcon for later calls.
			treeIcon = IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
		}
		return treeIcon;
	}

	public int getCurrentGroupIndex()
	{
		return currentGroupIndex;
	}

	public List getPersonalCollectionUserGroups()
	{
		return personalCollectionUserGroups;
	}

	public List getCollectionServerUsers()
	{
		return collectionServerUsers;
	}

	public int getCurrentUserIndex()
	{
		return currentUserIndex;
	}
}
