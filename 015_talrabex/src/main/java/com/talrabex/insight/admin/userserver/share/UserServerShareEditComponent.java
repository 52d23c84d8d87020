/*
 * Builds a Swing panel for editing a user-server share: its name, its owner and the list of users
 * with their Write, Delete and Create Folders rights. Each list row is a UserInShare drawn by
 * ShareUsersCellRenderer as four grid columns under a matching header row. Three actions act on
 * that list. Add opens AddUserDialog, which offers only the server users not already in the share
 * and puts the chosen ones back into the list in sorted order. Set User Privileges opens
 * EditUserDialog, which writes the checkbox values into every selected entry. Remove moves the
 * selected entries into usersRemoved, so a user who is removed and then added again gets back the
 * rights they had before.
 */
package com.talrabex.insight.admin.userserver.share;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.userserver.usergroup.UserServerUser;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays the user server user share data for editing.
 */
public class UserServerShareEditComponent extends EditComponent implements ListSelectionListener
{
	/**
	 * The share being edited. It is only read here: both dialogs take the owner frame, the title
	 * and the server's user list from it.
	 */
	private UserServerShare userShare;

	private JLabel shareNameLabel;
	private JTextField shareNameField;
	private JLabel shareOwnerLabel;
	private JComboBox shareOwnerComboBox;
	private JLabel shareUsersLabel;
	/**
	 * Holds UserInShare entries. Every reader casts the model to DefaultListModel, and
	 * AddUserDialog installs a new DefaultListModel, so any model set here must be of that type.
	 * It is package-visible so that the nested dialogs can read and replace it.
	 */
	JList shareUsersList;

	Action addUserAction;
	Action editUserAction;
	Action removeUserAction;

	/**
	 * Maps Integer userID to the UserInShare taken out of the list by the remove action.
	 * AddUserDialog.addSelectedUsers takes an entry back out when that user is added again, which
	 * keeps the user's earlier privilege flags.
	 */
	Map usersRemoved = new HashMap();

	/**
	 * initComponents runs before userShare is set, which works because it does not read userShare.
	 * The dialogs read it later, when they are opened.
	 */
	public UserServerShareEditComponent(UserServerShare userShare)
	{
		super();
		initComponents();
		this.userShare = userShare;
	}

	public UserServerShare getUserServerShare()
	{
		return userShare;
	}

	/**
	 * Initializes the component.
	 */
	private void initComponents()
	{
		// Create our components.
		shareNameLabel = new JLabel();
		shareNameField = new JTextField();
		shareOwnerLabel = new JLabel();
		shareOwnerComboBox = new JComboBox();
		shareUsersLabel = new JLabel();
		shareUsersList = new JList(new DefaultListModel());

		// Use a GridBag layout to place our components.
		setLayout(new GridBagLayout());

		// Add our share name label at 0,0
		shareNameLabel.setText("Share Name:");
		shareNameLabel.setPreferredSize(new Dimension(100, 18));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(shareNameLabel, gridBagConstraints);

		// Add our share name text box at 1,0
		shareNameField.setPreferredSize(new Dimension(224, 22));
		// The input verifier checks the field when focus tries to leave it, so an empty share name
		// holds focus in the field.
		shareNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(shareNameField, gridBagConstraints);

		// Add our share owner label at 0,1
		shareOwnerLabel.setText("Share Owner:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(shareOwnerLabel, gridBagConstraints);

		// Add our share owner combo box at 1,1.
		shareOwnerComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		// Gets the same width as the name field so that the two right-hand column controls line
		// up.
		shareOwnerComboBox.setPreferredSize(new Dimension(224, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1;
		// Only this row has a vertical weight, so it takes any extra height the panel is given.
		gridBagConstraints.weighty = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(shareOwnerComboBox, gridBagConstraints);

		// The header's GridLayout gives equal-width columns, like the renderer's 1x4 grid. The
		// header labels copy the renderer's label borders, so each heading sits over its column in
		// the list below.
		JPanel usersHeaderPanel = new JPanel(new GridLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new Insets(3, 3, 0, 3);
		add(usersHeaderPanel, gridBagConstraints);

		JLabel userNameLabel = new JLabel("User Name");
		userNameLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 6));
		usersHeaderPanel.add(userNameLabel);

		JLabel writeHeaderLabel = new JLabel("Write");
		usersHeaderPanel.add(writeHeaderLabel);

		JLabel deleteHeaderLabel = new JLabel("Delete");
		deleteHeaderLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 3));
		usersHeaderPanel.add(deleteHeaderLabel, gridBagConstraints);

		JLabel createFoldersHeaderLabel = new JLabel("Create Folders");
		createFoldersHeaderLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 3));
		usersHeaderPanel.add(createFoldersHeaderLabel, gridBagConstraints);

		JScrollPane scrollPane = new JScrollPane(shareUsersList);
		// Selection changes drive the enabled state of the edit and remove actions; see
		// valueChanged.
		shareUsersList.addListSelectionListener(this);
		shareUsersList.setCellRenderer(new ShareUsersCellRenderer(this));
		// A prototype value makes the JList size every cell from this one entry instead of
		// measuring each row. The 21-character name goes through the renderer and is shown
		// truncated to 19 characters plus "...", so this row sets the width of the user column.
		shareUsersList.setPrototypeCellValue(new UserInShare(0,"xxxxxxxxxxxxxxxxxxxxx",false,false,false));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new Insets(0, 3, 3, 3);
		add(scrollPane, gridBagConstraints);

		addUserAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The dialog is modal, so show() blocks until the dialog disposes itself. By then
				// any chosen users are already in shareUsersList.
				AddUserDialog dlg = new AddUserDialog(UserServerShareEditComponent.this);
				dlg.pack();
				dlg.setResizable(false);
				dlg.show();
			}
		};
		addUserAction.setEnabled(true);
		addUserAction.putValue(Action.NAME,"Add User...");
		addUserAction.putValue(Action.SHORT_DESCRIPTION, "Add a user to this share");

		removeUserAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Gets every selected entry, so several users can be removed in one action.
				Object[] users = shareUsersList.getSelectedValues();
				if(users.length > 1)
				{
					// A confirmation is asked only when more than one user is selected. Answering
					// No returns before anything in the list changes.
					if(JOptionPane.showConfirmDialog(null,"Remove these users from the share?","Confirm Remove Users",JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
					{
						return;
					}
				}
				for(int i=0; i<users.length; i++)
				{
					UserInShare user = (UserInShare)users[i];
					((DefaultListModel)shareUsersList.getModel()).removeElement(user);
					// Keyed by userID. If the same user is removed twice, the later entry replaces
					// the earlier one.
					usersRemoved.put(new Integer(user.userID), user);
				}
				// Whether the edit action is enabled depends on whether any entries remain in the
				// list, not on the current selection.
				if(((DefaultListModel)shareUsersList.getModel()).size() > 0)
				{
					editUserAction.setEnabled(true);
				}
				else
				{
					editUserAction.setEnabled(false);
				}
			}
		};
		// Stays disabled until valueChanged sees a non-empty selection.
		removeUserAction.setEnabled(false);
		removeUserAction.putValue(Action.NAME,"Remove User");
		removeUserAction.putValue(Action.SHORT_DESCRIPTION,"Remove the selected user from this share");

		editUserAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Opens a modal dialog that works on the list's current selection. For a selection
				// of one, the checkboxes start from that user's flags.
				EditUserDialog dlg = new EditUserDialog(UserServerShareEditComponent.this);
				dlg.pack();
				dlg.setResizable(false);
				dlg.show();
			}
		};
		// Enabled together with remove in valueChanged, so it is disabled at first and whenever
		// the selection becomes empty.
		editUserAction.setEnabled(false);
		editUserAction.putValue(Action.NAME,"Set User Privileges...");
		editUserAction.putValue(Action.SHORT_DESCRIPTION,"Modify the selected user's rights in this share");

		JButton addUserButton = new JButton(addUserAction);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(addUserButton, gridBagConstraints);

		JButton editUserButton = new JButton(editUserAction);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(editUserButton, gridBagConstraints);

		JButton removeUserButton = new JButton(removeUserAction);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(removeUserButton, gridBagConstraints);
	}

	public JTextField getShareNameField()
	{
		return shareNameField;
	}

	public JComboBox getShareOwnerComboBox()
	{
		return shareOwnerComboBox;
	}

	public JList getShareUsersList()
	{
		return shareUsersList;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Events from any other source are ignored, as are intermediate events while the user is
		// still dragging a selection, so the actions follow only the final selection.
		if(e.getSource() == shareUsersList && !e.getValueIsAdjusting())
		{
			// An empty selection disables both actions. One or more selected rows enables both.
			if(shareUsersList.getSelectedIndices().length == 0)
			{
				removeUserAction.setEnabled(false);
				editUserAction.setEnabled(false);
			}
			else
			{
				removeUserAction.setEnabled(true);
				editUserAction.setEnabled(true);
			}
		}
	}


	/**
	 * A single panel is reused to draw every row. The JList paints it once per cell after
	 * getListCellRendererComponent has loaded it with that row's values.
	 */
	private static class ShareUsersCellRenderer extends JPanel implements ListCellRenderer
	{
		private final UserServerShareEditComponent shareComponent;
		JLabel userLabel;
		JLabel writeLabel;
		JLabel deleteLabel;
		JLabel createLabel;

		public ShareUsersCellRenderer(UserServerShareEditComponent shareComponent)
		{
			this.shareComponent = shareComponent;
			userLabel = new JLabel();
			writeLabel = new JLabel();
			deleteLabel = new JLabel();
			createLabel = new JLabel();

			// One row of four equal columns, matching the header panel: name, write, delete,
			// create.
			setLayout(new GridLayout(1,4));

			// These borders are the same as the header labels' borders, so cell text lines up
			// under the headings.
			userLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 6));
			deleteLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 3));
			createLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 3));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if(isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Without opacity the panel would not paint its background, and selected rows would
			// not be highlighted.
			setOpaque(true);

			UserInShare user = (UserInShare)value;
			String loginName = user.loginName;
			// Truncate long login names so they fit the column.
			if(loginName.length() >= 20)
			{
				// For example, a 25-character name becomes its first 19 characters plus "...",
				// which is 22 characters in all. A name of exactly 20 characters is cut the same
				// way.
				loginName = loginName.substring(0, 19)+"...";
			}

			userLabel.setText(loginName);
			// Adding a component that is already a child removes it first and then appends it.
			// Re-adding all four labels on each call therefore keeps the order user, write,
			// delete, create.
			add(userLabel);
			// Each granted privilege shows as an "x" in its column. A privilege that is not
			// granted shows an empty cell.
			if(user.writePriv)
			{
				writeLabel.setText("x");
			}
			else
			{
				writeLabel.setText("");
			}
			add(writeLabel);
			if(user.deletePriv)
			{
				deleteLabel.setText("x");
			}
			else
			{
				deleteLabel.setText("");
			}
			add(deleteLabel);
			if(user.createPriv)
			{
				createLabel.setText("x");
			}
			else
			{
				createLabel.setText("");
			}
			add(createLabel);

			return this;
		}
	}


	/**
	 * A modal dialog that sets the Write, Delete and Create Folders flags on every entry selected
	 * in the share list.
	 */
	static class EditUserDialog extends JDialog
	{
		private JLabel label;
		JCheckBox writePrivCheckBox;
		JCheckBox deletePrivCheckBox;
		JCheckBox createPrivCheckBox;
		private Action applyAction;
		private Action cancelAction;
		final UserServerShareEditComponent shareComponent;

		public EditUserDialog(UserServerShareEditComponent shareComponent)
		{
			// The dialog is modal and owned by the administrator frame. Its title adds the share
			// name.
			super(shareComponent.userShare.userServer.getInsightAdministrator().getFrame(),
				"Set Share Rights - " + shareComponent.userShare.shareName, true);
			this.shareComponent = shareComponent;
			initComponents();
			setLocationRelativeTo(shareComponent);
		}

		private void initComponents()
		{
			GridBagConstraints gridBagConstraints;
			UserInShare sharePrivs = null;
			// The checkboxes are filled from a user's current flags only when exactly one row is
			// selected. With several rows selected they start unchecked, and Apply gives all of
			// those users the same values.
			if(shareComponent.shareUsersList.getSelectedIndices().length == 1)
			{
				sharePrivs = (UserInShare)((DefaultListModel)shareComponent.shareUsersList.getModel()).get(shareComponent.shareUsersList.getSelectedIndices()[0]);
			}


			label = new JLabel();
			writePrivCheckBox = new JCheckBox();
			deletePrivCheckBox = new JCheckBox();
			createPrivCheckBox = new JCheckBox();

			label.setText("Set share rights for selected users:");
			if(sharePrivs != null)
			{
				writePrivCheckBox.setSelected(sharePrivs.writePriv);
				deletePrivCheckBox.setSelected(sharePrivs.deletePriv);
				createPrivCheckBox.setSelected(sharePrivs.createPriv);
			}

			// Use a GridBagLayout to lay out our component.
			getContentPane().setLayout(new GridBagLayout());

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			getContentPane().add(mainPanel, gridBagConstraints);


			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(label, gridBagConstraints);

			writePrivCheckBox.setText("Write");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(writePrivCheckBox, gridBagConstraints);

			deletePrivCheckBox.setText("Delete");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(deletePrivCheckBox, gridBagConstraints);

			createPrivCheckBox.setText("Create Folders");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(createPrivCheckBox, gridBagConstraints);

			applyAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Reads the selection again when Apply is pressed. The same selection was used
					// to fill the checkboxes when the dialog was built.
					int[] selectedIndices = shareComponent.shareUsersList.getSelectedIndices();
					for(int i=0; i<selectedIndices.length; i++)
					{
						// Each entry is changed in place and then set back at the same index. That
						// makes the DefaultListModel report a change, so the row is drawn again
						// with its new "x" marks.
						UserInShare user = (UserInShare)((DefaultListModel)shareComponent.shareUsersList.getModel()).get(selectedIndices[i]);
						user.setWritePriv(writePrivCheckBox.isSelected());
						user.setDeletePriv(deletePrivCheckBox.isSelected());
						user.setCreatePriv(createPrivCheckBox.isSelected());
						((DefaultListModel)shareComponent.shareUsersList.getModel()).set(selectedIndices[i], user);
					}
					// Closing the dialog lets the modal show() call in editUserAction return.
					dispose();
				}
			};
			applyAction.setEnabled(true);
			applyAction.putValue(Action.NAME,"Apply");
			applyAction.putValue(Action.SHORT_DESCRIPTION,"Apply these privileges to the selected users");

			cancelAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			};
			cancelAction.setEnabled(true);
			cancelAction.putValue(Action.NAME,"Cancel");
			cancelAction.putValue(Action.SHORT_DESCRIPTION,"Cancel without applying changes");

			JButton applyButton = new JButton(applyAction);
			JButton cancelButton = new JButton(cancelAction);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(applyButton, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(cancelButton, gridBagConstraints);
		}
	}


	/**
	 * A modal dialog that lists the server users not yet in the share and adds the ones selected
	 * to the share list.
	 */
	static class AddUserDialog extends JDialog implements ListSelectionListener
	{
		private JLabel usersLabel;
		private JList usersList;
		Action addUsers;
		Action cancel;
		private final UserServerShareEditComponent shareComponent;

		public AddUserDialog(UserServerShareEditComponent shareComponent)
		{
			super(shareComponent.userShare.userServer.getInsightAdministrator().getFrame(),
				"Add Users To Share " + shareComponent.userShare.shareName, true);
			this.shareComponent = shareComponent;
			initComponents();
			setLocationRelativeTo(shareComponent);
		}

		private void initComponents()
		{
			GridBagConstraints gridBagConstraints;

			usersLabel = new JLabel();
			usersList = new JList(new DefaultListModel());

			getContentPane().setLayout(new GridBagLayout());

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			getContentPane().add(mainPanel, gridBagConstraints);

			usersLabel.setText("Available Users:");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(usersLabel, gridBagConstraints);

			JScrollPane scrollPane = new JScrollPane(usersList);

			// The list is filled before the listener is attached. The add action is enabled only
			// after the user selects something.
			populateUserListModel();
			usersList.addListSelectionListener(this);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(scrollPane, gridBagConstraints);

			addUsers = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					addSelectedUsers();
					dispose();
				}
			};
			// valueChanged turns this on once a row is selected. Until then, pressing it cannot
			// add an empty selection.
			addUsers.setEnabled(false);
			addUsers.putValue(Action.NAME,"ADD USERS");
			addUsers.putValue(Action.SHORT_DESCRIPTION,"Add the selected users to this share");

			// The cancel action is built from this dialog. Nothing in this dialog changes the
			// share list unless addUsers runs.
			cancel = new DisposeDialogAction(this);
			cancel.setEnabled(true);
			cancel.putValue(Action.NAME,"CANCEL");
			cancel.putValue(Action.SHORT_DESCRIPTION,"Cancel without adding users");

			JPanel rightPanel = new JPanel();
			rightPanel.setLayout(new GridBagLayout());
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			mainPanel.add(rightPanel, gridBagConstraints);

			JButton addUsersButton = new JButton(addUsers);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			rightPanel.add(addUsersButton, gridBagConstraints);

			JButton cancelButton = new JButton(cancel);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			rightPanel.add(cancelButton, gridBagConstraints);
		}

		private void populateUserListModel()
		{
			// Collects the userIDs already in the share so that only the other server users are
			// offered. For example, if the share holds IDs 3 and 7 and the server has users 1, 3,
			// 5 and 7, the dialog shows users 1 and 5.
			Object[] shareUsers = ((DefaultListModel)shareComponent.shareUsersList.getModel()).toArray();

			List allUsers = shareComponent.userShare.userServer.getUsers();
			Map shareUserMap = new HashMap();
			for(int i=0; i<shareUsers.length; i++)
			{
				UserInShare user = (UserInShare)shareUsers[i];
				shareUserMap.put(new Integer(user.userID), user);
			}

			List filteredUsers = new ArrayList();
			for(Iterator iterator = allUsers.iterator(); iterator.hasNext();)
			{
				UserServerUser user = (UserServerUser)iterator.next();
				// A server user's getIndex() is matched against the UserInShare userID, so the two
				// must use the same numbering.
				if(!shareUserMap.containsKey(new Integer(user.getIndex())))
				{
					filteredUsers.add(user);
				}
			}

			// The sort relies on the elements' natural ordering, so UserServerUser must be
			// Comparable.
			Collections.sort(filteredUsers);

			for(Iterator iterator = filteredUsers.iterator(); iterator.hasNext();)
			{
				((DefaultListModel)usersList.getModel()).addElement(iterator.next());
			}
		}


		final void addSelectedUsers()
		{
			// Each selected server user becomes a share entry with all three privileges false,
			// unless that user is found in usersRemoved.
			Object[] users = usersList.getSelectedValues();
			List newUsers = new ArrayList();
			for(int i=0; i<users.length; i++)
			{
				UserServerUser user = (UserServerUser)users[i];
				UserInShare userInShare = new UserInShare(user.getIndex(),user.getName(), false, false, false);
				// Taking the entry out of usersRemoved restores that user's earlier flags and also
				// clears them from the map, so a later save does not treat the user as removed.
				Object rmvObj = shareComponent.usersRemoved.remove(new Integer(userInShare.userID));
				if(rmvObj != null)
				{
					newUsers.add(rmvObj);
				}
				else
				{
					newUsers.add(userInShare);
				}
			}
			// When nothing is selected, the share list and its model stay as they were.
			if(newUsers.size() > 0)
			{
				Object[] shareUsers = ((DefaultListModel)shareComponent.shareUsersList.getModel()).toArray();
				// The new users are merged with the existing entries and sorted by UserInShare's
				// natural order. Added users therefore appear in order, not at the end of the
				// list.
				Vector allUsers = new Vector(Arrays.asList(shareUsers));
				for(Iterator iterator = newUsers.iterator(); iterator.hasNext();)
				{
					allUsers.add(iterator.next());
				}
				Collections.sort(allUsers);


				// A new model is built and put on the list instead of changing the old one.
				// Because the list now has a different model, its previous selection is not kept.
				DefaultListModel newModel = new DefaultListModel();
				for(Iterator iterator = allUsers.iterator(); iterator.hasNext();)
				{
					newModel.addElement(iterator.next());
					shareComponent.shareUsersList.setModel(newModel);
				}
			}
		}

		public void valueChanged(ListSelectionEvent e)
		{
			if(e.getSource() == usersList && !e.getValueIsAdjusting())
			{
				// getSelectedIndex returns -1 only when nothing is selected, so the add action is
				// enabled exactly while at least one user is chosen.
				if(usersList.getSelectedIndex() != -1)
				{
					addUsers.setEnabled(true);
				}
				else
				{
					addUsers.setEnabled(false);
				}
			}
		}
	}
}
