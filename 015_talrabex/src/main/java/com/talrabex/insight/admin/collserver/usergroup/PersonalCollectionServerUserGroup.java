package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
* Represents a collection server user group. Note that the user group is
* associated with a "personal" Collection (rather than a specific collection).
*/

public class PersonalCollectionServerUserGroup extends EditableDataObject implements IndexedObject, DatabaseRecord
{
    // Managed fields - editable.

	protected Integer uniqueCollectionID;

	protected int groupID = 0;
	protected String groupName = "";
	protected String codeKey = "";
	protected int connectionReserve = 0;
	protected int connectionPoolID = 0;
	protected String ipAddressRange = "";
	/**
	 * This default range is used only when the index constructor creates the group. The full
	 * constructor maps a null browser range to "".
	 */
	protected String browserIpAddressRange = "0.0.0.0-255.255.255.255";
	protected int profileID = 0;
	protected String createdTimestamp = "";

	//Collection server that owns this user group.
	protected CollectionServer collectionServer = null;

	//UI

	protected CollectionServerUserGroupEditComponent editComponent = null;
	private Vector profiles;
	private List selectableProfiles = new ArrayList();

	/**
	 * A UniqueCollectionID of -1 marks a group bound to no collection. The record handler relies
	 * on this value to tell personal groups apart.
	 */
	public static final int PERSONAL_COLLECTION_USER_GROUP_UID = -1;

	public PersonalCollectionServerUserGroup(CollectionServer _collectionServer, int gid, String grpname, String code,
		int conres, int conpool, String ip, String browserIp, int profID, String createdvalue)
    {
		// Always -1, whatever the caller's context, so every personal group is stored and loaded
		// under the same collection ID.
		uniqueCollectionID = new Integer(PERSONAL_COLLECTION_USER_GROUP_UID);
		collectionServer = _collectionServer;
		groupID = gid;
		groupName = (grpname == null) ? "" : grpname;
		codeKey = (code == null) ? "" : code;
		profileID = profID;
		connectionPoolID = conpool;
		connectionReserve = conres;
		ipAddressRange = (ip == null) ? "" : ip;
		browserIpAddressRange = (browserIp == null) ? "" : browserIp;
		// A null timestamp is replaced by the current time, so a group always has a creation time.
		createdTimestamp = (createdvalue == null) ? (new SimpleDate()).get() : createdvalue;
    }

	/**
	* Constructor for a new user group with the given index.
	*/

	public PersonalCollectionServerUserGroup(int index, CollectionServer _collectionServer)
    {
		uniqueCollectionID = new Integer(PERSONAL_COLLECTION_USER_GROUP_UID);
		groupID = index;
		collectionServer = _collectionServer;
		// New groups take the creation time at construction, not at the time of saving.
		createdTimestamp = (new SimpleDate()).get();
    }

    public Integer getUniqueCollectionID()
    {
		return uniqueCollectionID;
    }

    public String toString()
    {
		return getName();
    }

    // Implement requisite IndexedObject interface methods

	/**
	* Method to return the name of this object
	*/

	public String getName()
	{
		return groupName;
	}

	/**
	* Method used to return the unique index of this object
	*/

	public int getIndex()
	{
		return groupID;
	}

	/**
	* Method used to return the unique ID of this object
	*/

	public int getGroupID()
	{
		return groupID;
	}

	/**
	* Method used to fill in text fields for editing
	*/

	public EditComponent getEditComponent()
	{
		// Create an edit component
		editComponent = new CollectionServerUserGroupEditComponent();

		// Set the data
		editComponent.getGroupNameField().setText(groupName);
		editComponent.getCodeKeyField().setText(codeKey);
		editComponent.getConnectionReserveField().setText("" + connectionReserve);

		// Set up the ip address range fields. Need to loop through
		// and grab unique ranges
		Vector tmpData = collectionServer.getUserGroups(uniqueCollectionID);
		Vector tmpList = null;
		Vector tmpBrowserList = null;

		tmpList = new Vector();
		tmpBrowserList = new Vector();

		for (int i = 0; i < tmpData.size(); i++)
		{
			PersonalCollectionServerUserGroup ug = (PersonalCollectionServerUserGroup)tmpData.elementAt(i);

			// Each distinct range is listed once, so duplicates across groups collapse into one
			// combo entry.
			if (!tmpList.contains(ug.ipAddressRange))
			{
				tmpList.addElement(ug.ipAddressRange);
				editComponent.getIpRangeComboBox().addItem(ug.ipAddressRange);
			}

			// Select the current ip address range
			if (ipAddressRange.equals(ug.ipAddressRange))
			{
				editComponent.getIpRangeComboBox().setSelectedItem(ug.ipAddressRange);
			}

			if (!tmpBrowserList.contains(ug.browserIpAddressRange))
			{
				tmpBrowserList.addElement(ug.browserIpAddressRange);
				editComponent.getBrowserIpRangeComboBox().addItem(ug.browserIpAddressRange);
			}

			// Select the current browser ip address range
			if (browserIpAddressRange.equals(ug.browserIpAddressRange))
			{
				editComponent.getBrowserIpRangeComboBox().setSelectedItem(ug.browserIpAddressRange);
			}
		}

		// Set up the connection pool id fields.
		tmpData = collectionServer.getConnectionPools();

		for (int i = 0; i < tmpData.size(); i++)
		{
			int index = ((CollectionServerConnectionPool)tmpData.elementAt(i)).getIndex();
			String name = ((CollectionServerConnectionPool)tmpData.elementAt(i)).getName();
			// Entries read "index - name". save() parses the ID back from the text before the
			// first space. For example, "3 - Main" gives 3.
			String displayName = index + " - " + name;

			editComponent.getConnectionPoolComboBox().addItem(displayName);

			// Select the current connection pool
			if (connectionPoolID == index)
			{
				editComponent.getConnectionPoolComboBox().setSelectedItem(displayName);
			}
		}

		// Set up the profile id field. 
		int selectedIndex = -1;
		Vector profileNames = new Vector();
		profiles = collectionServer.getProfiles();
		selectableProfiles.clear();

		//create and load Vector to populate combobox. Only load the names,
		//store the ids in a List.
		Enumeration profileE = this.profiles.elements();
		while (profileE.hasMoreElements())
		{
			CollectionServerProfile profile = (CollectionServerProfile)profileE.nextElement();

			//only offer profiles with collection id 0
			if(profile.collectionId == 0)
			{
				String profileName = profile.getDisplayName();
				if (profileName == null || profileName.length() == 0)
				{
					profileName = "Profile (no name)";
				}
				profileNames.addElement(profileName);

				// This list is rebuilt each time the editor opens, so it stays aligned with the
				// combo model.
				selectableProfiles.add(new Integer(profile.getProfileId()));

				//if matching profileID, save off this index
				if (profile.getProfileId() == profileID)
				{
					selectedIndex = selectableProfiles.size()-1;
				}
			}
		}

		//Load and display combo box of names and select appropriate profile
		editComponent.getProfileComboBox().setModel(new DefaultComboBoxModel(profileNames));

		//if no select match was found, then this will select nothing;
		editComponent.getProfileComboBox().setSelectedIndex(selectedIndex);

		// Select the group name field and put the focus there
		editComponent.getGroupNameField().selectAll();
		editComponent.getGroupNameField().requestFocus();

		// Return the component that this will be added to
		return editComponent;
	}

	/**
	* Method used to save the value entered in the text field
	*/

	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// Nothing needs committing until a changed value is found
		requiresCommit = false;

		// Set up the group name
		if (hasChanged(groupName, editComponent.getGroupNameField().getText())) {
			groupName = editComponent.getGroupNameField().getText();
		}

		// Set up the code key
		if (hasChanged(codeKey, editComponent.getCodeKeyField().getText())) {
			codeKey = editComponent.getCodeKeyField().getText();
		}

		// Set up the connection reserve
		try
		{
			// Non-numeric input throws, and the catch keeps the old reserve.
			int value = Integer.parseInt(editComponent.getConnectionReserveField().getText());

			if (hasChanged(connectionReserve, value)) {
				connectionReserve = Integer.parseInt(editComponent.getConnectionReserveField().getText());
			}
		}
		catch (Exception e) {}

		// Set up the ip address range
		if (hasChanged(ipAddressRange, editComponent.getIpRangeComboBox().getSelectedItem())) {
			ipAddressRange = (String)editComponent.getIpRangeComboBox().getSelectedItem();
		}

		// Set up the browser ip address range
		if (hasChanged(browserIpAddressRange, editComponent.getBrowserIpRangeComboBox().getSelectedItem())) {
			browserIpAddressRange = (String)editComponent.getBrowserIpRangeComboBox().getSelectedItem();
		}

		// Set up the connection pool id
		String tmpConnPoolId = (String)editComponent.getConnectionPoolComboBox().getSelectedItem();
		int newConnPoolId = connectionPoolID;
		try
		{
			// Parsing fails on a null selection or text with no space. In that case the current
			// pool ID is kept.
			newConnPoolId = Integer.parseInt(tmpConnPoolId.substring(0, tmpConnPoolId.indexOf(' ')));			
		}
		catch(Exception e) {};

		if (hasChanged("" + connectionPoolID, "" + newConnPoolId)) {
			connectionPoolID = newConnPoolId;
		}

		int newProfileId = profileID;
		try
		{
			// With no selection the index is -1, so get() throws and the old profile ID stays.
			int selectedIndex = editComponent.getProfileComboBox().getSelectedIndex();
			newProfileId = ((Integer)selectableProfiles.get(selectedIndex)).intValue();
		}
		catch(Exception e) {};

		// Set up the profile id
		if (hasChanged(profileID, newProfileId)) {
			profileID = newProfileId;
		}

		// Set that we are done with editing
		creationCompleted = true;

		// Unchanged edits are cancelled rather than committed, so an unchanged group is not
		// written back.
		if (requiresCommit) {
			collectionServer.commitDataObject(this);
		} else {
			collectionServer.cancelEdit(this);
		}
	}

	/**
	* Method used to cancel changes
	*/

	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);

		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	/**
	* Method used to return the name of this record that should be used in the edit mode window panel
	*/

	public String getEditWindowTitle()
	{
		return "Edit User Group - " + groupName;
	}

	/**
	* Method used to return the icon image editing windows for this component
	*/

	public ImageIcon getEditWindowIcon()
	{
		// Return the component icon
		return IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");
	}

	/**
	* Used to return a unique identifier for this data record
	*/

	public String getUniqueIdentifier()
	{
		return "" + getIndex();
	}

    /**
     * Two PersonalCollectionServerUserGroup objects are equal
     * when they have the same group ID.
     * @param o The object to compare to.
     * @return boolean, is 'o' equal to this object
     */
    public boolean equals(Object o)
    {
		if(o instanceof PersonalCollectionServerUserGroup)
		{
			PersonalCollectionServerUserGroup ug = (PersonalCollectionServerUserGroup)o;

			// Equality rests on groupID alone, so two groups with the same ID are equal whatever
			// their other fields.
			return groupID == ug.groupID;
		}
		else
		{
			return super.equals(o);
		}
    }

	public boolean equalsRecord(DatabaseRecord o)
	{
		boolean isEq = false;

		if (o instanceof PersonalCollectionServerUserGroup)
		{
			PersonalCollectionServerUserGroup pug = (PersonalCollectionServerUserGroup)o;

			// Unlike equals, this compares every stored field, so it detects any change between
			// two copies of one group.
			isEq = (groupID == pug.groupID) &&
				stringsAreEqual(groupName, pug.groupName) &&
				stringsAreEqual(codeKey, pug.codeKey) &&
				connectionReserve == pug.connectionReserve &&
				stringsAreEqual(ipAddressRange, pug.ipAddressRange) &&
				stringsAreEqual(browserIpAddressRange, pug.browserIpAddressRange) &&
				connectionPoolID == pug.connectionPoolID &&
				profileID == pug.profileID &&
				stringsAreEqual(createdTimestamp, pug.createdTimestamp);
		}

		return isEq;
	}

	/**
	* This method displays the passed debug message if debug is set to true at
	* level 2.
	* @param str Debug message.
	*/

	public static void debugOut(String str)
	{
		debugOut(str, Debug.MEDIUM);
	}

	/**
	* This method displays the passed debug message if debug is set to true at
	* the passed level.
	* @param str Debug message.
	* @param level The level that the statement is on.
	*/

	public static void debugOut(String str, int level)
	{
		Debug.debugOut("PersonalCollectionServerUserGroup: " + str, level);
	}
}
