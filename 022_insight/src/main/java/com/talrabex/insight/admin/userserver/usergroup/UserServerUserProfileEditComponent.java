package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Edit form for a user profile: shows one row per group in the watched list model, each with
 * privilege boxes and a login-group radio button, and requires one login group to be chosen.
 */
public class UserServerUserProfileEditComponent extends EditComponent implements ListDataListener, ActionListener
{
	//	Other vars...
	protected ListModel			groupsList		= null;
	/**
	 * Keyed by group ID as Integer; holds copies of the caller's profile-group entries, so edits
	 * here leave the caller's map untouched until read back.
	 */
	protected Hashtable			memberList		= null;
	protected UserServerUserProfile	userProfile		= null;
	/**
	 * Group ID of the chosen login group; updated from radio-button action commands, and 0 until
	 * the profile's value is loaded.
	 */
	protected int				loginGroupID	= 0;
    private ButtonGroup loginGroupButtonGroup;
    private JLabel profileNameLabel;
    private JTextField profileNameField;
    private JScrollPane groupPermissionsScrollPane;
    private JPanel groupPermissionsPanel;
    private JPanel groupSelectionPanel;

    public UserServerUserProfileEditComponent()
	{
		initComponents();
	}

	/**
	 * Method to handle action-events.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Radio buttons carry the group ID as their action command, for example "12" gives 12;
			// a command that is not a number is ignored and keeps the old ID.
			loginGroupID = Integer.parseInt(e.getActionCommand());
		}
		catch (Exception ex) {}
	}

	/**
	 * Sets this panels data list model.  That is, the list model that will
	 * be used to populate this panel with user groups.
	 *
	 * @param groupsListModel The list model used to populate this panels list.
	 */
	public void setListenerListModel(ListModel groupsListModel, Hashtable profileGroupMap, UserServerUserProfile couple)
	{
		//	Set vars...
		groupsList = groupsListModel;

		// The profile must not be null, since its loginGroupID is read on the next lines.
		userProfile = couple;

		memberList = new Hashtable();
		loginGroupID = userProfile.loginGroupID;

		//	Add deep copies of the member list...
		Enumeration loopy = profileGroupMap.keys();
		Object nextObj = null;

		while (loopy.hasMoreElements())
		{
			nextObj = loopy.nextElement();

			// Copying each entry keeps removal marks and saved privileges on these copies away
			// from the caller's map.
			memberList.put(nextObj, new UserServerUserProfileGroup((UserServerUserProfileGroup)profileGroupMap.get(nextObj)));
		}

		//	Load the group permissions panel...
		reloadGroupPermissionsPanel();

		// Registered after the first load, so every later add, remove or change in the list
		// rebuilds the panel.
		groupsList.addListDataListener(this);
	}

	/**
	 * Event that is fired when content in the target data model changes.
	 */
	public void contentsChanged(ListDataEvent e)
	{
		reloadGroupPermissionsPanel();
	}

	/**
	 * Event that is fired when and interval of data is added to the target
	 * data model.
	 */
	public void intervalAdded(ListDataEvent e)
	{
		reloadGroupPermissionsPanel();
	}

	/**
	 * Event that is fired when and interval of data is removed from the
	 * target data model.
	 */
	public void intervalRemoved(ListDataEvent e)
	{
		reloadGroupPermissionsPanel();
	}

	/**
	 * Reloads the panel containing the group permission edit components
	 * that the user can choose from.
	 */
	private void reloadGroupPermissionsPanel()
	{
		//	First off, let's mark all contained group couples.
		Enumeration loopy = memberList.elements();

		// Marks every known entry as removed first; entries still in the list model are unmarked
		// below, so only groups that left the list stay hidden.
		while (loopy.hasMoreElements())
		{
			((UserServerUserProfileGroup)loopy.nextElement()).markRemoved();
		}

		//	Now, add groups to the member list.
		Vector mld = new Vector();

		// Takes a snapshot of the model so the loop below works on a fixed set of groups.
		for (int i=0; i<groupsList.getSize(); i++)
		{
			mld.addElement(groupsList.getElementAt(i));
		}

		UserServerUserGroup nextGroup = null;
		UserServerUserProfileGroup currCouple = null;

		for (int i=0; i<mld.size();i++)
		{
			nextGroup = (UserServerUserGroup)mld.elementAt(i);

			// Looks up by group ID, so an existing entry keeps its privilege settings across
			// reloads and only new groups get fresh entries.
			currCouple = (UserServerUserProfileGroup)memberList.get(new Integer(nextGroup.getIndex()));

			if (currCouple != null)
			{
				currCouple.markRemoved(false);
			}
			else
			{
				// A new group starts with save and delete privileges off.
				memberList.put(new Integer(nextGroup.getIndex()),
								new UserServerUserProfileGroup(userProfile, nextGroup, false, false));
			}
		}

		//	Now, clear the panel and add only the groups that are not marked.
		JRadioButton loginButton = null;
		// A fresh group each reload, so buttons from rows now dropped no longer take part in the
		// mutual exclusion.
		loginGroupButtonGroup = new ButtonGroup();

		Enumeration removeloopy = null;
		removeloopy = memberList.elements();
		// Rows are rebuilt from scratch each time; entries marked removed stay in memberList but
		// get no row.
		groupPermissionsPanel.removeAll();
		while (removeloopy.hasMoreElements())
		{
			currCouple = (UserServerUserProfileGroup)removeloopy.nextElement();

			if (!currCouple.isMarkedRemoved())
			{
				// getEditComponent builds a new form each call; its privilege boxes keep the
				// unsaved ticks from the last panel.
				UserServerUserProfileGroupEditComponent ec = (UserServerUserProfileGroupEditComponent)currCouple.getEditComponent();
				JRadioButton jrb = ec.getLoginGroupRadioButton(this);
				loginGroupButtonGroup.add(jrb);

				// Reselects the stored login group; if that group is no longer listed nothing is
				// selected and verify will refuse the form.
				if (loginGroupID == currCouple.getIndex())
				{
					loginButton = jrb;
				}

				groupPermissionsPanel.add(ec);
			}
		}

		if (loginButton != null)
		{
			//	If the profile had a valid login group set, choose it.
	        loginGroupButtonGroup.setSelected(loginButton.getModel(), true);
	    }

		//	Re-run scrollpane layout.
		groupPermissionsScrollPane.invalidate();
		// The scroll pane is relaid out and repainted so the new row set shows at once after
		// children change.
		groupPermissionsScrollPane.validate();
		groupPermissionsScrollPane.doLayout();
		groupPermissionsScrollPane.repaint();
	}

	/**
	 * Verifies that the form is in an acceptable state before commiting field
	 * data.  Returns true if the data in the field is ok, otherwise false.
	 *
	 * @return True if the data contained in the fields is ok.
	 */
	public boolean verify()
	{
		// Requires a login group; the button group is rebuilt on each reload, so this reflects
		// only the rows on screen now.
		if (loginGroupButtonGroup.getSelection() == null)
		{
			InsightAdministrator.showWarningDialog(this,
												   "Please choose a group to be used as the login group for this profile.",
												   "Form Validation Warning");
			return false;
		}

		return super.verify();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
    private void initComponents()
	{
        loginGroupButtonGroup = new ButtonGroup();
        profileNameLabel = new JLabel();
        profileNameField = new JTextField();
        groupPermissionsScrollPane = new JScrollPane();
        groupPermissionsPanel = new JPanel();
        groupSelectionPanel = new JPanel();

        setLayout(new GridBagLayout());

        profileNameLabel.setText("Profile Name:");
        profileNameLabel.setPreferredSize(new Dimension(100, 18));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        add(profileNameLabel, gridBagConstraints1);

        profileNameField.setPreferredSize(new Dimension(100, 22));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        add(profileNameField, gridBagConstraints2);

        groupPermissionsScrollPane.setPreferredSize(new Dimension(350, 200));
        groupPermissionsPanel.setLayout(new BoxLayout(groupPermissionsPanel, BoxLayout.Y_AXIS));

        groupPermissionsScrollPane.setViewportView(groupPermissionsPanel);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        add(groupPermissionsScrollPane, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
        add(groupSelectionPanel, gridBagConstraints4);

    }

	/**
	 * Accessors for callers that read the form's state back into the profile.
	 */
	protected JTextField getProfileNameField()
	{
		return profileNameField;
	}

	protected JPanel getGroupPermissionsPanel()
	{
		return groupPermissionsPanel;
	}

	protected JPanel getGroupSelectionPanel()
	{
		return groupSelectionPanel;
	}

	protected int getLoginGroupID()
	{
		return loginGroupID;
	}

	protected Hashtable getProfileGroups()
	{
		// The live map, including entries marked removed; callers should check isMarkedRemoved.
		return memberList;
	}
}
