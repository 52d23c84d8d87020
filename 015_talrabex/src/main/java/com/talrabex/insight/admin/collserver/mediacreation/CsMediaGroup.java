package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ObjectListItemSelector;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfiguration;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
*
* Represents an Insight Collection Server media group.
*
*/

public class CsMediaGroup
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{
	// --------------------------------------------------------------------------------------------------------------
	// data members
	// --------------------------------------------------------------------------------------------------------------

	// MediaGroup information from the Insight Collection Server database.
    protected int groupID;
    /**
     * "NA" stands for no Virtual Collection. The new-group constructor leaves it in place, so the
     * uniqueGroupID ends in "-NA".
     */
    protected String vcID = "NA";
    protected String createdTimestamp = "";
    protected String lastModifiedTimestamp = "";
    /**
     * Holds CsMediaFile entries, with no duplicates as measured by CsMediaFile.equals (see
     * addConstituentMediaIndex).
     */
    protected Vector constituentMediaIndices = new Vector();
	protected String uniqueGroupID = "";

	// Name of this media group.
    protected String groupName = "";

	/** The GroupID of the permanent media group this group is based on, or zero if there is none. */
    protected int base = 0;

	// The type of this group.
    protected int groupType = 3; // 1 means it's a Collection Group
                                 // 2 means it's a Permanent Group
                                 // 3 means it's a Temporary Group

    /** The unique ID of the collection to which this group belongs. */
    protected Integer uniqueCollectionID;

    /** The CollectionServer to which we belong. */
	protected CollectionServer collectionServer;

	// Edit component GUI and machinery.
	protected CsMediaGroupEditComponent editComponent = null;
	protected ObjectListItemSelector constituentMediaSelector = null;


	// --------------------------------------------------------------------------------------------------------------
	// constructors
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor for a non-new MediaGroup.
	 * @param collectionServer the CollectionServer to which we belong.
	 * @param uniqueCollectionID the unique ID of the collection to which this group belongs.
	 * @param groupID the index of this media group.
	 * @param groupName the name of this media group.
	 * @param base the GroupID of the permanent media group this group is based on.
	 * @param groupType the type of this group: 1 for a Collection Group, 2 for a Permanent Group,
	 * 3 for a Temporary Group.
	 * @param vcID the Virtual Collection ID of this media group.
	 * @param createdTimestamp the creation time, or null for now.
	 * @param lastModifiedTimestamp the last modification time, or null for now.
	 */
	public CsMediaGroup(CollectionServer collectionServer, Integer uniqueCollectionID, int groupID, String groupName,
		int base, int groupType, String vcID, String createdTimestamp, String lastModifiedTimestamp)
	{
		this.collectionServer = collectionServer;
		this.uniqueCollectionID = uniqueCollectionID;
		this.groupID = groupID;

		// Validate every field as we set it.
		this.groupName = (groupName == null ? "" : groupName);
		this.base = base;
		this.groupType = groupType;
		this.vcID = (vcID == null ? "" : vcID);
		// Built from the vcID parameter, not the field. A null vcID gives "5-null", while the
		// field is set to "".
		this.uniqueGroupID = groupID + "-" + vcID;

		// One timestamp is shared, so a group created without either time gets the same created
		// and modified values.
		String now = new SimpleDate().get();
		this.createdTimestamp = (createdTimestamp == null ? now : createdTimestamp);
		this.lastModifiedTimestamp = (lastModifiedTimestamp == null ? now : lastModifiedTimestamp);

	}


	/**
	 * Constructor for a new MediaGroup.  All unspecified fields will be filled in with default or appropriate values.
	 * @param uniqueCollectionID the unique ID of the collection to which this group will belong.
	 * @param groupID the index of the media group.
	 * @param collectionServer the CollectionServer to which we will belong.
	 */
	public CsMediaGroup(Integer uniqueCollectionID, int groupID, CollectionServer collectionServer)
	{
		// Validate every field as we set it.
		this.groupID = groupID;
        this.collectionServer = collectionServer;
        this.uniqueCollectionID = uniqueCollectionID;
        // Set from the field default, so a group made this way is identified as "<groupID>-NA".
        this.uniqueGroupID = groupID + "-" + vcID;

        String now = new SimpleDate().get();
        this.createdTimestamp = now;
		this.lastModifiedTimestamp = now;
	}



	// --------------------------------------------------------------------------------------------------------------
	// methods
	// --------------------------------------------------------------------------------------------------------------

	/**
	* Method for receiving constituent media indices when this object instance was constructed using info from the
	*	Collection Server database and therefore didn't know at that time whether there was an image on the server for
	*	each index.
	*/
	public void addConstituentMediaIndex(long mediaID, long resolutionSize, long lpsId)
	{
		CsMediaFile mediaFile = new CsMediaFile(
			mediaID,
			collectionServer.getServerNode().getCollectionNode(uniqueCollectionID).getCollection(),
			resolutionSize,
			lpsId);

		// Drops repeats, so reloading the same row from the database does not list a media file
		// twice.
		if(!constituentMediaIndices.contains(mediaFile))
		{
			constituentMediaIndices.addElement(mediaFile);
		}
	}


	/**
	 * The string which identifies this object in the UI.
	 * @return the string which identifies this object in the UI.
	 */
	public String toString()
	{
		return getName();
	}


	/**
	 * Gets the name of this MediaGroup.
	 * @return the name of this MediaGroup.
	 */
	public String getName()
	{
		return groupName;
	}

	/**
	 * Gets the unique identifier for this MediaGroup.
	 * @return the unique identifier for this MediaGroup.
	 */
	public int getGroupID()
	{
		return groupID;
	}

	/**
	 * Gets the Virtual Collection ID for this MediaGroup.
	 * @return the Virtual Colection ID for this MediaGroup.
	 */
	public String getVCID()
	{
		return vcID;
	}

	/**
	 * Gets the UniqueCollectionID for the MediaGroup.
	 * @return the UniqueCollectionID for the MediaGroup.
	 */
	public Integer getUniqueCollectionID()
	{
		return uniqueCollectionID;
	}



	/**
	 * Gets the unique identifying index of this MediaGroup. Since the index of the media group
	 * is the unique identifier for the group, this method returns that value.
	 * @return the unique identifying index of this MediaGroup.
	 */
	public int getIndex()
	{
		return getGroupID();
	}


	/**
	 * Gets the edit component, GUI, or widget with which this MediaGroup can be edited.
	 * @return the edit component, GUI, or widget with which this MediaGroup can be edited.
	 */
	public EditComponent getEditComponent()
	{
		editComponent = new CsMediaGroupEditComponent();
		editComponent.getNameField().setText(groupName);

		// Initialize the combo box choices; the selected index is the group type minus one.
		editComponent.getTypeComboBox().setModel(new DefaultComboBoxModel(new String[] {"Collection Group", "Permanent Group", "Temporary Group"}));
		// The type combo lists types in order 1 to 3, so index = groupType - 1. A groupType
		// outside 1..3 gives an invalid index.
		editComponent.getTypeComboBox().setSelectedIndex(groupType-1);


		// Fill in the base group choice combo box with the other Permanent Groups.
		// Also, set our current value as selected.
		Vector allGroups = collectionServer.getMediaGroups(uniqueCollectionID);
		Vector permanentGroups = new Vector();
        CsMediaGroup mediaGroup = null;
		CsMediaGroup currentBase = null;
		for (Enumeration e = allGroups.elements(); e.hasMoreElements();)
		{
            mediaGroup = (CsMediaGroup) e.nextElement();
            // Only Permanent Groups (type 2) can act as a base, and a group may not be its own
            // base.
            if (mediaGroup.groupType == 2 && groupID != mediaGroup.groupID)
            {
                permanentGroups.addElement(mediaGroup);
			    if(mediaGroup.groupID == base)
    				currentBase = mediaGroup;
            }
		}
		editComponent.getBaseComboBox().setModel(new DefaultComboBoxModel(permanentGroups));
		// currentBase stays null when base is 0 or no longer names a permanent group, so nothing
		// is selected.
		editComponent.getBaseComboBox().setSelectedItem(currentBase);


		// Fill in the Virtual Collections ID combo box with the configurations' Virtual Collection IDs.
		Vector vcs = collectionServer.getConfigurations(uniqueCollectionID, false);
		CollectionServerConfiguration collectionServerConfig;
		Vector vcChoices = new Vector();
		// "NA" is always the first choice and is the fallback selection when the group's vcID
		// matches no configuration.
		vcChoices.addElement("NA");
		String selectedVC = null;
		for(Enumeration e = vcs.elements(); e.hasMoreElements();)
		{
			collectionServerConfig = (CollectionServerConfiguration)e.nextElement();

			// Skip null and NA Virtual Collection objects.
			if(collectionServerConfig.vcID == null || collectionServerConfig.vcID.equals("NA"))
				continue;

			vcChoices.addElement(collectionServerConfig.vcID);

			if(collectionServerConfig.vcID.equals(vcID))
				selectedVC = collectionServerConfig.vcID;
		}
		editComponent.getVCIDComboBox().setModel(new DefaultComboBoxModel(vcChoices));
		if(selectedVC != null)
			editComponent.getVCIDComboBox().setSelectedItem(selectedVC);
		else
			editComponent.getVCIDComboBox().setSelectedIndex(0);


		// Fill in the constituent media list editors with available media files in this collection.
		constituentMediaSelector = new ObjectListItemSelector("Available Media:", "Constituent Media:",
			collectionServer.getMediaFiles(uniqueCollectionID), constituentMediaIndices);
		constituentMediaSelector.setMoveAllButtonsVisible(true);
		editComponent.getConstituentImageSelectionPanel().add(constituentMediaSelector);


		editComponent.setEnabledFieldsAppropriately();

		return editComponent;
	}


	/**
	 * Saves any changes made to the edit component, GUI, or widget that this MediaGroup
	 * is being edited with.
	 */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// Reset here, then raised by the hasChanged calls below (inherited), so save commits only
		// when something actually changed.
		requiresCommit = false;

		// Save any changes the user has made to the group name.
		if (hasChanged(groupName, editComponent.getNameField().getText()))
		{
			groupName = editComponent.getNameField().getText();
		}

		// Save any changes to the GroupType.
		if (hasChanged(groupType, editComponent.getTypeComboBox().getSelectedIndex()+1))
			groupType = editComponent.getTypeComboBox().getSelectedIndex()+1;

		// Save any changes to our base, AKA BaseGroupID, value.
		if(groupType == 3)
		{
			// With an empty base list or no selection, getSelectedItem returns null and the base
			// becomes zero (no base).
			CsMediaGroup baseGroup = (CsMediaGroup)editComponent.getBaseComboBox().getSelectedItem();
			int groupID = (baseGroup == null ? 0 : baseGroup.groupID);
			if (hasChanged(base, groupID))
				base = groupID;
		}
		else
			base = 0;


		// Save any changes to our VCID value.
        String vc = (String)editComponent.getVCIDComboBox().getSelectedItem();
	    // A null combo selection is treated as "NA".
	    String newVCID = "NA";
		if(vc != null)
        	newVCID = vc;
		if(hasChanged(vcID, newVCID))
			vcID = newVCID;

		// Make sure the VCID isn't a ridiculous value.
		if(vcID == null || vcID.length() == 0)
		{
			vcID = "NA";
			requiresCommit = true;
		}


		// Save any changes to the constituent media indices.
		if (hasChanged(constituentMediaIndices, constituentMediaSelector.getChosenItems()))
		{
			// Carry the isMPD and isMVI flags over from the current constituent media file
			// with the same media ID.
			Vector chosenItems = constituentMediaSelector.getChosenItems();
			for(int i=0 ; i<chosenItems.size() ; i++)
			{
				CsMediaFile mediaFile = (CsMediaFile) chosenItems.elementAt(i);
				for (int j=0 ; j < constituentMediaIndices.size() ; j++)
				{
					if (mediaFile.mediaID == ((CsMediaFile)constituentMediaIndices.elementAt(j)).mediaID)
					{
						mediaFile.isMPD = ((CsMediaFile)constituentMediaIndices.elementAt(j)).isMPD;
						mediaFile.isMVI = ((CsMediaFile)constituentMediaIndices.elementAt(j)).isMVI;
						break;
					}
				}
			}
			constituentMediaIndices = chosenItems;
		}

		// Marked complete before committing, so the commit or cancel sees a finished object.
		creationCompleted = true;

		if (requiresCommit)
		{
			// The modified time moves only when a commit happens. A save with no changes cancels
			// the edit instead.
			lastModifiedTimestamp = new SimpleDate().get();
			collectionServer.commitDataObject(this);
		}
		else
			collectionServer.cancelEdit(this);
	}


	/**
	 * Cancels any changes made to the edit component, GUI, or widget that this MediaGroup
	 * is being edited with.
	 */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		editComponent = null;
		collectionServer.cancelEdit(this);
	}


	/**
	 * Gets the title for the edit window used to permit editing of this MediaGroup.
	 * @return the title for the edit window used to permit editing of this MediaGroup.
	 */
	public String getEditWindowTitle()
	{
		return "Edit Media Group - " + groupName;
	}


	/**
	 * Gets the icon for the edit window used to permit editing of this MediaGroup.
	 * @return the icon for the edit window used to permit editing of this MediaGroup.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-media-groups-node-icon.gif");
	}


	/**
	 * Gets a string which identifies this object uniquely.
	 * @return a string which identifies this object uniquely.
	 */
	public String getUniqueIdentifier()
	{
		// Identity is the group ID alone, matching equals. The VCID part of uniqueGroupID is not
		// used here.
		return "" + getIndex();
	}

	/**
	 * Gets the Unique Group identifier for this object
	 * @return an object which identifies this media group uniquely.
	 */
    public String getUniqueGroupID()
    {
        return uniqueGroupID;
    }

	/**
	 * Determines whether this IndexedObject equals the specified object.
	 * @param obj the object to which to compare this object.
	 * @return true when this object is equal to the specified object, or false when this object is
	 * not equal to the specified object.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof CsMediaGroup)
		{
			CsMediaGroup otherGroup = (CsMediaGroup) obj;
			// Equality uses groupID only, so two groups with the same ID but different VCIDs
			// compare equal. This matters for Vector.contains and for lookups by index.
			return this.groupID == otherGroup.groupID;
		}
		else
			return super.equals(obj);
	}


	/**
	 * Determines whether this CsMediaGroup's fields match those of another CsMediaGroup.
	 * This group's constituent media indices must contain all of the other group's; when
	 * this group's VCID is not "NA", the other group's must also contain all of this group's.
	 */
	public boolean equalsRecord(DatabaseRecord otherRecord)
	{
		if (otherRecord instanceof CsMediaGroup)
		{
			CsMediaGroup otherCsMediaGroup = (CsMediaGroup) otherRecord;

			// Set a flag for checking indices
			boolean indicesAreOK = true;

			// Checks the indices of the other CsMediaGroup only
			// if this group's VCID != "NA"
			if (!vcID.equals("NA"))
			{
				// Does not perform a reflexive equals op
				indicesAreOK = otherCsMediaGroup.constituentMediaIndices.containsAll
				(
				constituentMediaIndices
				);
			}

			return
			(groupID
				== otherCsMediaGroup.groupID
				&& stringsAreEqual(groupName, otherCsMediaGroup.groupName)
				&& base
				== otherCsMediaGroup.base
				&& groupType
				== otherCsMediaGroup.groupType
				&& stringsAreEqual(vcID, otherCsMediaGroup.vcID)
                   // Check Virtual Collection ID
				&& stringsAreEqual(createdTimestamp, otherCsMediaGroup.createdTimestamp)
				&& stringsAreEqual(lastModifiedTimestamp,
				otherCsMediaGroup.lastModifiedTimestamp)
				// Checks this CsMediaGroup's indices are a superset of the other CsMediaGroup's
				&& constituentMediaIndices.containsAll(otherCsMediaGroup.constituentMediaIndices)
				&& (vcID.equals("NA")
				|| otherCsMediaGroup.constituentMediaIndices.containsAll(constituentMediaIndices)));

		}

		return false;
	}


	// --------------------------------------------------------------------------------------------------------------
	// utility methods
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Prints a debugging message at level 2.
	 * @param text the text of the debugging message to print.
	 */
	public static void debugOut(String text)
	{
		debugOut(text, Debug.MEDIUM);
	}


	/**
	 * Prints a debugging message at the specified level.
	 * @param text the text of the debugging message to print.
	 * @param level the level at which this message is to be printed.
	 */
	public static void debugOut(String text, int level)
	{
		Debug.debugOut("CsMediaGroup: " + text, level);
	}
}
