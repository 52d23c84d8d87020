package com.talrabex.insight.admin.collserver.collection;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.collserver.CollectionServerUser;
import com.talrabex.insight.admin.collserver.usergroup.PersonalCollectionServerUserGroup;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * <p>Component that enables administrators to
 * edit personal collection access settings.</p>
 *
 */
public class PersonalCollectionAccessSettingsConfigurationEditComponent extends EditComponent implements ActionListener
{
	/**
	 * Permission values tested as bit masks with hasPermissionSetting. READ is bit 0 (1) and WRITE
	 * is bit 1 (2).
	 */
	public static final int PRIV_READ = 1;
	public static final int PRIV_WRITE = 2;
	public static final int PRIV_EDIT = 3;
	public static final int PRIV_DELETE = 5;

	protected PersonalCollectionAccessSettingsConfiguration pcConfiguration = null;
	private JPanel pcOwnerPanel = new JPanel();
	private JLabel pcOwnerLabel = new JLabel("Personal Collection Owner:");
	private JComboBox pcOwnerComboBox = new JComboBox();
	private JLabel pcGroupLabel = new JLabel("Personal Collection User Group:");
	private JComboBox pcGroupComboBox = new JComboBox();
	private JPanel pcReadPanel = new JPanel();
	private ButtonGroup pcReadButtonGroup = new ButtonGroup();
	private JRadioButton pcReadOwnerRadioButton = new JRadioButton("Private (owner access only)");
	private JRadioButton pcReadGroupRadioButton = new JRadioButton("Allow all User Group members read access");
	private JRadioButton pcReadOtherRadioButton = new JRadioButton("Allow anyone read access to the personal collection");
	private JPanel pcEditPanel = new JPanel();
	private ButtonGroup pcEditButtonGroup = new ButtonGroup();
	private JRadioButton pcEditOwnerRadioButton = new JRadioButton("Allow editing by owner only");
	private JRadioButton pcEditGroupRadioButton = new JRadioButton("Allow editing by owner and User Group members");
	private JRadioButton pcEditOtherRadioButton = new JRadioButton("Allow editing by everyone");
	/**
	 * Working copies of the two permission sets. They are changed by the radio buttons and read
	 * back by save through getGroupPrivs and getOtherPrivs.
	 */
	private int groupPrivs;
	private int otherPrivs;

	/**
	 * <p>Constructs the component.</p>
	 *
	 * @param pcConfiguration the configuration that this component is being created to edit.
	 */
	public PersonalCollectionAccessSettingsConfigurationEditComponent(PersonalCollectionAccessSettingsConfiguration pcConfiguration)
	{
		this.pcConfiguration = pcConfiguration;
		// Each button group allows only one selection, for read and for edit. Every button reports
		// to actionPerformed, so both doClick and user clicks update the permission fields.
		pcReadButtonGroup.add(pcReadOwnerRadioButton);
		pcReadButtonGroup.add(pcReadGroupRadioButton);
		pcReadButtonGroup.add(pcReadOtherRadioButton);
		pcEditButtonGroup.add(pcEditOwnerRadioButton);
		pcEditButtonGroup.add(pcEditGroupRadioButton);
		pcEditButtonGroup.add(pcEditOtherRadioButton);
		pcReadOtherRadioButton.addActionListener(this);
		pcReadGroupRadioButton.addActionListener(this);
		pcReadOwnerRadioButton.addActionListener(this);
		pcEditOtherRadioButton.addActionListener(this);
		pcEditGroupRadioButton.addActionListener(this);
		pcEditOwnerRadioButton.addActionListener(this);
		initComponents();
	}

	/**
	 * <p>Does the initial display component initialization and layout.</p>
	 */
	protected void initComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints pcConstraints = new GridBagConstraints();
		Insets insets = new Insets(3, 3, 3, 3);
		setFont(new Font("Dialog", Font.BOLD, 12));

		pcOwnerPanel.setLayout(new GridBagLayout());
		pcOwnerPanel.setBorder(new TitledBorder("ownership"));
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.EAST;
		pcOwnerPanel.add(pcOwnerLabel, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 1;
		pcConstraints.gridy = 0;
		pcConstraints.insets = insets;
		pcOwnerPanel.add(pcOwnerComboBox, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 0;
		pcConstraints.gridy = 1;
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.EAST;
		pcOwnerPanel.add(pcGroupLabel, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 1;
		pcConstraints.gridy = 1;
		pcConstraints.insets = insets;
		pcOwnerPanel.add(pcGroupComboBox, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.insets = insets;
		pcConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(pcOwnerPanel, pcConstraints);

		pcReadPanel.setLayout(new GridBagLayout());
		pcReadPanel.setBorder(new TitledBorder("collection access"));
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 0;
		pcConstraints.gridy = 0;
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.WEST;
		pcReadPanel.add(pcReadOwnerRadioButton, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 0;
		pcConstraints.gridy = 1;
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.WEST;
		pcReadPanel.add(pcReadGroupRadioButton, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 0;
		pcConstraints.gridy = 2;
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.WEST;
		pcReadPanel.add(pcReadOtherRadioButton, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridy = 1;
		pcConstraints.insets = insets;
		pcConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(pcReadPanel, pcConstraints);

		pcEditPanel.setLayout(new GridBagLayout());
		pcEditPanel.setBorder(new TitledBorder("collection editing"));
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 0;
		pcConstraints.gridy = 0;
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.WEST;
		pcEditPanel.add(pcEditOwnerRadioButton, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 0;
		pcConstraints.gridy = 1;
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.WEST;
		pcEditPanel.add(pcEditGroupRadioButton, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridx = 0;
		pcConstraints.gridy = 2;
		pcConstraints.insets = insets;
		pcConstraints.anchor = GridBagConstraints.WEST;
		pcEditPanel.add(pcEditOtherRadioButton, pcConstraints);
		pcConstraints = new GridBagConstraints();
		pcConstraints.gridy = 2;
		pcConstraints.insets = insets;
		pcConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(pcEditPanel, pcConstraints);
	}

	/**
	 * <p>Sets the userGroups attribute of the PersonalCollectionAccessSettingsConfigurationEditComponent.</p>
	 *
	 * @param userGroups a <code>List</code> of personal collection user groups
	 * @param currentGroupIndex an <code>int</code> designating the current group index
	 */
	protected void setUserGroups(List userGroups, int currentGroupIndex)
	{
		pcGroupComboBox.removeAllItems();
		if (userGroups != null)
		{
			for (int i = 0; i < userGroups.size(); i++)
			{
				pcGroupComboBox.addItem(userGroups.get(i));
			}
			// NO_INDEX or an out-of-range index leaves the combo box's default selection in place.
			// The index must be in the same order as the list that was passed in.
			if (currentGroupIndex != PersonalCollectionSettingsNode.NO_INDEX &&
			currentGroupIndex >= 0 && currentGroupIndex < userGroups.size())
			{
				pcGroupComboBox.setSelectedIndex(currentGroupIndex);
			}
		}
	}

	/**
	 * <p>Sets the users attribute of the PersonalCollectionAccessSettingsConfigurationEditComponent.</p>
	 *
	 * @param users a <code>List</code> of personal collection users
	 * @param ownerUserIndex an <code>int</code> designating the current owner
	 */
	protected void setUsers(List users, int ownerUserIndex)
	{
		pcOwnerComboBox.removeAllItems();
		if (users != null)
		{
			for (int i = 0; i < users.size(); i++)
			{
				pcOwnerComboBox.addItem(users.get(i));
			}
			// The same rule applies as for groups. The index is taken against the list exactly as
			// it was given.
			if (ownerUserIndex != PersonalCollectionSettingsNode.NO_INDEX &&
			ownerUserIndex >= 0 && ownerUserIndex < users.size())
			{
				pcOwnerComboBox.setSelectedIndex(ownerUserIndex);
			}
		}
	}

	/**
	 * <p>Utility method checks if the supplied permission code set contains a
	 * specific permission.</p>
	 *
	 * @param	permissionCodeSet an <code>int</code> containing the string of permission flags.
	 * @param	permissionCode an <code>int</code> containing the permission flag you're checking for.
	 * @return	<code>true</code> if the permission is contained within the permission set.
	 */
	protected static boolean hasPermissionSetting(int permissionCodeSet, int permissionCode)
	{
		// Requires every bit of permissionCode to be present. For example, a set of 3 contains
		// READ (1) and WRITE (2), while a set of 1 does not contain WRITE.
		return ((permissionCodeSet & permissionCode) == permissionCode);
	}

	/**
	 * <p>Sets up the access settings in the display component.</p>
	 *
	 * @param groupMemberPermissions an <code>int</code> containing the permissions for user group members.
	 * @param nonGroupMemberPermissions an <code>int</code> containing the permissions for non-user group members.
	 */
	protected void setPermissions(int groupMemberPermissions, int nonGroupMemberPermissions)
	{
		groupPrivs = groupMemberPermissions;
		otherPrivs = nonGroupMemberPermissions;
		// The read choice is applied first because it enables or disables the edit buttons. The
		// edit doClick calls then go through actionPerformed, which adjusts the fields. The widest
		// audience wins: the "other" bit is checked before the group bit.
		if (hasPermissionSetting(nonGroupMemberPermissions, PRIV_READ))
		{
			setReadOther();
		}
		else if (hasPermissionSetting(groupMemberPermissions, PRIV_READ))
		{
			setReadGroup();
		}
		else
		{
			setReadOwner();
		}
		if (hasPermissionSetting(nonGroupMemberPermissions, PRIV_WRITE))
		{
			pcEditOtherRadioButton.doClick();
		}
		else if (hasPermissionSetting(groupMemberPermissions, PRIV_WRITE))
		{
			pcEditGroupRadioButton.doClick();
		}
		else
		{
			pcEditOwnerRadioButton.doClick();
		}
	}

	/**
	 * <p>Utility method allows all users to read and enables all edit options.</p>
	 */
	private void setReadOther()
	{
		// Reading by everyone implies reading by group members, so both sets get READ.
		otherPrivs |= PRIV_READ;
		groupPrivs |= PRIV_READ;
		pcReadOtherRadioButton.setSelected(true);
		setEditEnabledStates(true, true);
	}

	/**
	 * <p>Utility method allows all user group members to read but only group members can edit.</p>
	 */
	private void setReadGroup()
	{
		// Masking with 0xfffe drops the PRIV_READ bit (1) from the non-member set. Editing by
		// everyone is then not allowed.
		otherPrivs &= 0xfffe;
		groupPrivs |= PRIV_READ;
		pcReadGroupRadioButton.setSelected(true);
		setEditEnabledStates(true, false);
	}

	/**
	 * <p>Utility method allows only the owner to read or edit a personal collection.</p>
	 */
	private void setReadOwner()
	{
		// Every edit option except owner-only is disabled, then the PRIV_READ bit is dropped from
		// both sets. The disabling comes first, as its fall-through click on "group" adds READ.
		setEditEnabledStates(false, false);
		otherPrivs &= 0xfffe;
		groupPrivs &= 0xfffe;
		pcReadOwnerRadioButton.setSelected(true);
	}

	/**
	 * <p>Utility method sets the enabled state of the edit radio buttons.</p>
	 *
	 * @param groupOption <code>true</code> if the "group edit" option should be enabled.
	 * @param otherOption <code>true</code> if the "other edit" option should be enabled.
	 */
	private void setEditEnabledStates(boolean groupOption, boolean otherOption)
	{
		// The order matters. When "other" is disabled while selected, the selection falls to
		// "group". If "group" is then disabled, it falls on to "owner", so a disabled button never
		// stays selected.
		pcEditOtherRadioButton.setEnabled(otherOption);
		if (!pcEditOtherRadioButton.isEnabled() && pcEditOtherRadioButton.isSelected())
		{
			pcEditGroupRadioButton.doClick();
		}
		pcEditGroupRadioButton.setEnabled(groupOption);
		if (!pcEditGroupRadioButton.isEnabled() && pcEditGroupRadioButton.isSelected())
		{
			pcEditOwnerRadioButton.doClick();
		}
	}

	/**
	 * <p>Captures all the radio button actions..</p>
	 *
	 * @param e an <code>ActionEvent</code> that triggered the action.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Only the six radio buttons are registered, so the cast holds for every event this method
		// receives.
		JRadioButton source = (JRadioButton) e.getSource();
		if (source == pcReadOtherRadioButton)
		{
			setReadOther();
		}
		else if (source == pcReadGroupRadioButton)
		{
			setReadGroup();
		}
		else if (source == pcReadOwnerRadioButton)
		{
			setReadOwner();

		}
		else if (source == pcEditOtherRadioButton)
		{
			// Editing implies reading, so READ is added together with WRITE.
			otherPrivs |= (PRIV_READ | PRIV_WRITE);
			groupPrivs |= (PRIV_READ | PRIV_WRITE);
		}
		else if (source == pcEditGroupRadioButton)
		{
			// Masking with 0xfffd drops the PRIV_WRITE bit (2) and leaves the read bit as it is.
			otherPrivs &= 0xfffd;
			groupPrivs |= (PRIV_READ | PRIV_WRITE);
		}
		else if (source == pcEditOwnerRadioButton)
		{
			otherPrivs &= 0xfffd;
			groupPrivs &= 0xfffd;
		}
	}

	/**
	 * <p>Gets the selectedOwnerId attribute of the PersonalCollectionAccessSettingsConfigurationEditComponent.</p>
	 *
	 * @return an <code>int</code> id for the owner.
	 */
	public int getSelectedOwnerId()
	{
		// Throws if no owner is selected, for example when the user list was empty.
		CollectionServerUser user = (CollectionServerUser) pcOwnerComboBox.getSelectedItem();
		return user.getUserId();
	}

	/**
	 * <p>Gets the selectedGroupId attribute of the PersonalCollectionAccessSettingsConfigurationEditComponent.</p>
	 *
	 * @return an <code>int</code> id for the group.
	 */
	public int getSelectedGroupId()
	{
		// Throws if no group is selected, for example when there are no user groups.
		PersonalCollectionServerUserGroup group = (PersonalCollectionServerUserGroup) pcGroupComboBox.getSelectedItem();
		return group.getGroupID();
	}

	/**
	 * <p>Gets the groupPrivs attribute of the PersonalCollectionAccessSettingsConfigurationEditComponent.</p>
	 *
	 * @return an <code>int</code> group permission set.
	 */
	public int getGroupPrivs()
	{
		return groupPrivs;
	}

	/**
	 * <p>Gets the otherPrivs attribute of the PersonalCollectionAccessSettingsConfigurationEditComponent.</p>
	 *
	 * @return an <code>int</code> other permissions set.
	 */
	public int getOtherPrivs()
	{
		return otherPrivs;
	}
}
