/*
 * Models one user group of a collection as an editable database record: name, code key, connection
 * reserve, connection pool, client and browser IP ranges, profile and creation time.
 * getEditComponent fills a new form and builds its choice lists from the server's other user
 * groups of the same collection, its connection pools and its profiles. It also keeps a list of
 * profile IDs parallel to the profile names in selectableProfiles. save reads the form back, maps
 * the chosen pool text and profile index to IDs, and commits through the collection's server only
 * when something changed, otherwise cancelling.
 */
package com.talrabex.insight.admin.collserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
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

public class CollectionServerUserGroup extends EditableDataObject
																	 implements IndexedObject, DatabaseRecord
{
	// Variables

		protected Integer uniqueCollectionID;
		protected int groupID;
		protected Collection collection;

		protected String groupName = "";
		protected String codeKey = "";
		protected int connectionReserve = 0;
		protected int connectionPoolID = 0;
		protected String ipAddressRange = "";
		/**
		 * Default range covering every IPv4 address, kept by the three-argument constructor.
		 */
		protected String browserIpAddressRange = "0.0.0.0-255.255.255.255";
		protected int profileID = 0;
		protected String createdTimestamp = "";

		protected CollectionServerUserGroupEditComponent editComponent = null;

		private Vector profiles;
		/**
		 * Profile IDs in the same order as the names put into the profile combo box, so combo
		 * index i maps to selectableProfiles.get(i).
		 */
		private List  selectableProfiles = new ArrayList();

	// Constructors

		public CollectionServerUserGroup (Integer uniqueCollectionID, Collection collection, int groupID, String groupName,
																			String codeKey, int connectionReserve, int connectionPoolID, String ipAddressRange,
																			String browserIpAddressRange, int profileID, String createdTimestamp)
		{
			this.uniqueCollectionID = uniqueCollectionID;
			this.collection = collection;
			this.groupID = groupID;
			this.groupName = (groupName != null) ? groupName : "";
			this.codeKey = (codeKey != null) ? codeKey : "";
			this.profileID = profileID;
			this.connectionPoolID = connectionPoolID;
			this.connectionReserve = connectionReserve;
			this.ipAddressRange = (ipAddressRange != null) ? ipAddressRange : "";
			this.browserIpAddressRange = (browserIpAddressRange != null) ? browserIpAddressRange : "";
			// A null timestamp is replaced by the current date from SimpleDate, as the
			// three-argument constructor also does.
			this.createdTimestamp = (createdTimestamp != null) ? createdTimestamp : (new SimpleDate()).get();

		}

		public CollectionServerUserGroup (Integer uniqueCollectionID, int groupID, Collection collection)
		{
			this.uniqueCollectionID = uniqueCollectionID;
			this.groupID = groupID;
			this.collection = collection;

			this.createdTimestamp = (new SimpleDate()).get();
		}

	// accesssors

		public Integer getUniqueCollectionID() { return uniqueCollectionID; }

		public Collection getCollection() { return collection; }

	// toString

		public String toString ()
		{
			return getName();
		}

	// getName

		public String getName ()
		{
			return groupName;
		}

	// getIndex

		public int getIndex ()
		{
			return groupID;
		}

	// getEditComponent

		public EditComponent getEditComponent ()
		{
			editComponent = new CollectionServerUserGroupEditComponent();

			editComponent.getGroupNameField().setText(groupName);
			editComponent.getCodeKeyField().setText(codeKey);
			editComponent.getConnectionReserveField().setText("" + connectionReserve);

			// Offers each distinct IP range already used by this collection's user groups; the two
			// Vectors track what was added so each range appears once per combo box.
			Vector userGroups = collection.getServer().getUserGroups(uniqueCollectionID);
			Vector addedIPRanges = new Vector();
			Vector addedBrowserIPRanges = new Vector();

			for(int i = 0; i < userGroups.size(); i++)
			{
				CollectionServerUserGroup userGroup = (CollectionServerUserGroup)userGroups.elementAt(i);

				if(!addedIPRanges.contains(userGroup.ipAddressRange))
				{
					addedIPRanges.addElement(userGroup.ipAddressRange);
					editComponent.getIpRangeComboBox().addItem(userGroup.ipAddressRange);
				}

				// Selects the group's own current range when some listed group, possibly this one,
				// uses it.
				if(ipAddressRange.equals(userGroup.ipAddressRange))
				{
					editComponent.getIpRangeComboBox().setSelectedItem(userGroup.ipAddressRange);
				}

				if(!addedBrowserIPRanges.contains(userGroup.browserIpAddressRange))
				{
					addedBrowserIPRanges.addElement(userGroup.browserIpAddressRange);
					editComponent.getBrowserIpRangeComboBox().addItem(userGroup.browserIpAddressRange);
				}

				if(browserIpAddressRange.equals(userGroup.browserIpAddressRange))
				{
					editComponent.getBrowserIpRangeComboBox().setSelectedItem(userGroup.browserIpAddressRange);
				}
			}

			Vector connectionPools = collection.getServer().getConnectionPools();
			for(int i = 0; i < connectionPools.size(); i++)
			{
				int conID = ((CollectionServerConnectionPool)connectionPools.elementAt(i)).getIndex();
				String pool = ((CollectionServerConnectionPool)connectionPools.elementAt(i)).getName();
				// Pool entries read "ID - name", e.g. pool 3 named Main becomes "3 - Main"; save
				// recovers the ID from the text before the first space.
				String poolName = "" + conID + " - " + pool;

				editComponent.getConnectionPoolComboBox().addItem(poolName);

				if(connectionPoolID == conID)
				{
					editComponent.getConnectionPoolComboBox().setSelectedItem(poolName);
				}
			}

			// Stays -1 when no listed profile matches profileID, which leaves the profile combo
			// box with no selection.
			int selectedProfileIndex = -1;
			Vector profileNames = new Vector();
			// Cleared so its indices restart at 0 in step with the new profileNames list.
			selectableProfiles.clear();

			// Profiles are narrowed to the collection's user collection ID unless its unique ID is
			// among the server node's collections with duplicate UID and VCID entries, in which
			// case every profile of the server is offered.
			if (collection != null && !(collection.getServer().getServerNode()
					.getCollectionsWithDuplicateUIDAndVCIDEntries().contains(uniqueCollectionID)))
			{
				profiles = collection.getServer()
						.getProfiles(collection.getUserCollectionID().intValue());
			}
			else
			{
				profiles = collection.getServer().getProfiles();
			}
			Vector configurations = collection.getServer().getConfigurations(uniqueCollectionID, false);
			for(Enumeration e = profiles.elements(); e.hasMoreElements() ;)
			{
				CollectionServerProfile profile = (CollectionServerProfile)e.nextElement();

				// skip profiles with collection ID 0
				if(profile.collectionId == 0 )
				{
					continue;
				}

				String profileName = profile.getDisplayName();

				// Without a display name, the label is built from the profile ID and the name of
				// the first configuration whose user collection matches the profile's collection
				// ID, e.g. "7 - Collection: Sales"; if none matches, the name part stays empty.
				if (   profileName == null
						|| profileName.length() <= 0 )
				{
					int targetCollectionId = profile.getCollectionId();
					String collectionname = "";
					for(Enumeration eConfigurations = configurations.elements(); eConfigurations.hasMoreElements() ;)
					{
						CollectionServerConfiguration configuration = (CollectionServerConfiguration)eConfigurations.nextElement();
						if(    configuration != null
							  && configuration.getUserCollection() == targetCollectionId )
						{
							    collectionname = configuration.collectionName;

								break;
						 }
					}

					profileName = profile.getProfileId() + " - " + "Collection: " + collectionname;
				}

				profileNames.addElement(profileName);
				// Added at the same position as profileName, so the index stored below addresses
				// both lists.
				selectableProfiles.add(new Integer(profile.getProfileId()));

				if(profile.getProfileId() == profileID)
				{
					selectedProfileIndex = selectableProfiles.size() - 1;
				}
			}

			editComponent.getProfileComboBox().setModel(new DefaultComboBoxModel(profileNames));
			editComponent.getProfileComboBox().setSelectedIndex(selectedProfileIndex);

			editComponent.getGroupNameField().selectAll();
			editComponent.getGroupNameField().requestFocus();

			return editComponent;
		}

	// save

		public void save ()
		{
			debugOut("Save...", Debug.HIGH);

			// Cleared so the commit branch at the end runs only if something in between, such as
			// the hasChanged checks, sets it again; save also needs the form from
			// getEditComponent, which cancel discards.
			requiresCommit = false;

			if(hasChanged(groupName, editComponent.getGroupNameField().getText()))
			{
				groupName = editComponent.getGroupNameField().getText();
			}

			if(hasChanged(codeKey, editComponent.getCodeKeyField().getText()))
			{
				codeKey = editComponent.getCodeKeyField().getText();
			}

			try
			{
				// Non-numeric input makes parseInt throw, and the empty catch keeps the old
				// reserve.
				if(hasChanged(connectionReserve, Integer.parseInt(editComponent.getConnectionReserveField().getText())))
				{
					connectionReserve = Integer.parseInt(editComponent.getConnectionReserveField().getText());
				}
			}
			catch(Exception parseError) {  }

			if(hasChanged(ipAddressRange, editComponent.getIpRangeComboBox().getSelectedItem()))
			{
				ipAddressRange = (String)editComponent.getIpRangeComboBox().getSelectedItem();
			}

			if(hasChanged(browserIpAddressRange, editComponent.getBrowserIpRangeComboBox().getSelectedItem()))
			{
				browserIpAddressRange = (String)editComponent.getBrowserIpRangeComboBox().getSelectedItem();
			}

			String conPool = (String)editComponent.getConnectionPoolComboBox().getSelectedItem();
			int conID = connectionPoolID;

			try
			{
				// Takes the text before the first space, e.g. "3 - Main" gives 3; with no
				// selection or no space this throws, and the catch keeps the current pool ID.
				conID = Integer.parseInt(conPool.substring(0, conPool.indexOf(' ')));
			}
			catch(Exception parsePoolIDError) {  }

			// Both IDs are compared as strings, e.g. "3" against "5".
			if(hasChanged("" + connectionPoolID, "" + conID))
			{
				connectionPoolID = conID;
			}

			int pID = profileID;

			try
			{
				// Maps the combo index back to a profile ID through selectableProfiles; an index
				// of -1 throws, and the catch keeps the current profileID.
				pID = ((Integer)selectableProfiles.get(editComponent.getProfileComboBox().getSelectedIndex())).intValue();
			}
			catch(Exception parseIDError) {  }

			if(hasChanged(profileID, pID))
			{
				profileID = pID;
			}

			creationCompleted = true;

			if(requiresCommit)
			{
				collection.getServer().commitDataObject(this);
			}
			else
			{
				collection.getServer().cancelEdit(this);
			}
		}

	// cancel

		public void cancel ()
		{
			debugOut("Cancel...", Debug.HIGH);

			editComponent = null;
			collection.getServer().cancelEdit(this);
		}

	// getEditWindowTitle

		public String getEditWindowTitle ()
		{
			return "Edit User Group - " + groupName;
		}

	// getEditWindowIcon

		public ImageIcon getEditWindowIcon ()
		{
			return IconMaker.createImage("images/collection-server-user-groups-node-icon.gif");
		}

	// getUniqueIdentifier

		public String getUniqueIdentifier ()
		{
			return "" + getIndex();
		}

	// equals

		public boolean equals (Object object)
		{
			if(object instanceof CollectionServerUserGroup)
			{
				CollectionServerUserGroup compare = (CollectionServerUserGroup)object;
				// Identity is the group ID only, whatever the other fields hold.
				return (groupID == compare.groupID);
			}
			else
			{
				return super.equals(object);
			}
		}

	// equalsRecord

		public boolean equalsRecord (DatabaseRecord record)
		{
			if(record instanceof CollectionServerUserGroup)
			{
				CollectionServerUserGroup compare = (CollectionServerUserGroup)record;

				// Compares every stored field, including createdTimestamp, so any difference
				// between two copies makes them unequal records.
				return (
					(groupID == compare.groupID) &&
					(stringsAreEqual(groupName, compare.groupName)) &&
					(stringsAreEqual(codeKey, compare.codeKey)) &&
					(connectionReserve == compare.connectionReserve) &&
					(stringsAreEqual(ipAddressRange, compare.ipAddressRange)) &&
					(stringsAreEqual(browserIpAddressRange, compare.browserIpAddressRange)) &&
					(connectionPoolID == compare.connectionPoolID) &&
					(profileID == compare.profileID) &&
					(stringsAreEqual(createdTimestamp, compare.createdTimestamp))
				);
			}

			return false;
		}

	// debugOut

		public static void debugOut (String eventDescription)
		{
			debugOut(eventDescription, Debug.MEDIUM);
		}

		/**
		 * Prefixes each message with the class name before handing it to Debug at the given level;
		 * the one-argument form uses Debug.MEDIUM.
		 */
		public static void debugOut (String eventDescription, int level)
		{
			Debug.debugOut("CollectionServerUserGroup: " + eventDescription, level);
		}
}
