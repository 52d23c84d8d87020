/*
 * Represents one Collection Server media group as an editable record: its ID, name, type, parent
 * permanent group (base), virtual collection ID and list of constituent media files.
 * getEditComponent builds a CsMediaGroupEditComponent from the current values and from the
 * server's groups, configurations and media files. save() reads that same component back, so
 * getEditComponent must run before save(). save() ends in either collectionServer.commitDataObject
 * or cancelEdit, and cancel() calls cancelEdit. equals compares the group ID alone, while
 * equalsRecord compares every stored value.
 */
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

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

public class CsMediaGroup extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	protected int groupID;

	protected CollectionServer collectionServer;
	protected String groupName			= "";
	/**
	 * ID of the parent permanent group; 0 means no base, and save() keeps a non-zero base only for
	 * temporary groups (groupType 3).
	 */
	protected int base					= 0;
	/**
	 * Types 1, 2 and 3 map to type combo indices 0, 1 and 2: collection, permanent and temporary.
	 */
	protected int groupType				= 3;	// default to temp group
	protected String vcID				= "NA";

	/**
	 * CsMediaFile entries for this group; addConstituentMediaIndex skips duplicates, and save()
	 * replaces the whole Vector with the selector's chosen items.
	 */
	protected Vector constituentMediaIndices	= new Vector();

	/**
	 * Set by getEditComponent and read by save(); cancel() clears it.
	 */
	protected CsMediaGroupEditComponent editComponent	= null;
	protected ObjectListItemSelector constituentMediaSelector	= null;

	public CsMediaGroup(CollectionServer collectionServer, int groupID, String groupName, int base,
									int groupType, String vcID)
	{

    this.collectionServer	= collectionServer;

		this.groupID	= groupID;

		// A null name becomes empty, and a null vcID also becomes empty rather than "NA"; save()
		// later turns an empty vcID into "NA" and forces a commit.
		this.groupName		= (groupName == null) ? "" : groupName;
		this.base			= base;
		this.groupType		= groupType;
		this.vcID			= (vcID == null) ? "" : vcID;

	}

	public CsMediaGroup(int groupID, CollectionServer collectionServer)
	{
		this.groupID = groupID;
		this.collectionServer	= collectionServer;
	}

	public void addConstituentMediaIndex(long mediaID, long resolutionSize, long lpsId)
	{
		CsMediaFile newMediaFile = new CsMediaFile(mediaID, collectionServer, resolutionSize, lpsId);
		// The duplicate check relies on CsMediaFile.equals, so a file that method judges already
		// present is not added twice.
		if (!constituentMediaIndices.contains(newMediaFile))
			constituentMediaIndices.addElement(newMediaFile);
	}

	public String toString()
	{
		return getName();
	}

	public String getName()
	{
		return groupName;
	}

	public int getGroupID()
	{
		return groupID;
	}


	public int getIndex()
	{
		return getGroupID();
	}

	public EditComponent getEditComponent()
	{
		editComponent = new CsMediaGroupEditComponent();
		editComponent.getNameField().setText(groupName);
		editComponent.getTypeComboBox().setModel(new DefaultComboBoxModel(new String[] {"Collection Group", "Permanent Group", "Temporary Group"}));
		// Type 1..3 selects combo index 0..2; e.g. a temporary group (3) selects index 2,
		// "Temporary Group".
		editComponent.getTypeComboBox().setSelectedIndex(groupType - 1);

		Vector mediaGroups = collectionServer.getMediaGroups();
		Vector permanentGroups = new Vector();

		// groups
		Object selectedValue = null;
		for(Enumeration v = mediaGroups.elements(); v.hasMoreElements();)
		{
			CsMediaGroup csg = (CsMediaGroup)v.nextElement();

			// Only other permanent groups (type 2) can be a base, and the group itself is
			// excluded; if no listed group has an ID equal to base, selectedValue stays null and
			// the combo shows no selection.
			if(csg.groupType == 2 && groupID != csg.groupID)
			{
				permanentGroups.addElement(csg);

				// set the media group base
				if (csg.groupID == base)
					selectedValue = csg;
			}

		}

		editComponent.getBaseComboBox().setModel(new DefaultComboBoxModel(permanentGroups));
		editComponent.getBaseComboBox().setSelectedItem(selectedValue);



		Vector configurations = collectionServer.getConfigurations();
		Vector vcVector = new Vector();
		String selectedVcid = null;

		// "NA" is always the first entry, so index 0 is the fallback when the current vcID matches
		// no configuration; configurations whose vcID is null or "NA" are skipped.
		vcVector.addElement("NA");
		for(Enumeration v = configurations.elements(); v.hasMoreElements();)
		{
			CollectionServerConfiguration csc = (CollectionServerConfiguration)v.nextElement();

			if(csc.vcID != null && ! csc.vcID.equals("NA"))
			{
				vcVector.addElement(csc.vcID);


				// set the selected virtual collection
				if (csc.vcID.equals(vcID))
					selectedVcid = csc.vcID;
			}

		}

		editComponent.getVCIDComboBox().setModel(new DefaultComboBoxModel(vcVector));

		if (selectedVcid != null)
			editComponent.getVCIDComboBox().setSelectedItem(selectedVcid);
		else
			editComponent.getVCIDComboBox().setSelectedIndex(0);


		constituentMediaSelector = new ObjectListItemSelector("Available Media:", "Constituent Media:",
																											collectionServer.getMediaFiles(), constituentMediaIndices);
		constituentMediaSelector.setMoveAllButtonsVisible(true);
		editComponent.getConstituentImageSelectionPanel().add(constituentMediaSelector);

		// Enables the base combo only when "Temporary Group" is selected.
		editComponent.setEnabledFieldsAppropriately();

		return editComponent;
	}

	public void save()
	{

		debugOut("Save...", 3);

		// Reset before the checks; a commit happens below only if requiresCommit is true by the
		// end.
		requiresCommit = false;


		if (hasChanged(groupName, editComponent.getNameField().getText()))
		{
			groupName = editComponent.getNameField().getText();
		}

		// The combo index is stored plus one, e.g. index 1 gives groupType 2 (permanent).
		if (hasChanged(groupType, editComponent.getTypeComboBox().getSelectedIndex() + 1))
		{
			groupType = editComponent.getTypeComboBox().getSelectedIndex() + 1;
		}

		// Only temporary groups keep a base; any other type resets base to 0.
		if (groupType == 3)
		{
			// A temporary group with no base selected gives null here and gets base 0 (no base).
			CsMediaGroup mediaGrp = (CsMediaGroup)editComponent.getBaseComboBox().getSelectedItem();
			int selectedGroupID = (mediaGrp == null) ? 0 : mediaGrp.groupID;
			if (hasChanged(base, selectedGroupID))
			{
				base = selectedGroupID;

			}
		}
		else
			base = 0;


		// get ComboBox selected collectionID
		String selectedVcID = (String)editComponent.getVCIDComboBox().getSelectedItem();
		// No selection in the VC combo is stored as "NA".
		String vcIDVal = "NA";
		if(selectedVcID != null)
		{
			vcIDVal = selectedVcID;
		}

		if (hasChanged(vcID, vcIDVal))
		{
			vcID = vcIDVal;
		}


		// Keeps the stored vcID non-empty, e.g. a group built with a null vcID holds "" and is
		// rewritten to "NA" and committed.
		if(vcID == null || vcID.length() == 0)
		{
		    vcID = "NA";
		    requiresCommit = true;
		}


		// Constituent Media Indices
		if(hasChanged(constituentMediaIndices, constituentMediaSelector.getChosenItems()))
		{
			// copy the MPD and MVI values from the old objects into the new ones so that these can be re-saved
			// during the update
			Vector updatedMediaGroups  = constituentMediaSelector.getChosenItems();

			// For each chosen item, isMPD and isMVI are copied from the first current entry with
			// the same mediaID, so those flags survive the swap; chosen items with no match keep
			// their own flags.
			for(int i = 0; i < updatedMediaGroups.size(); i++)
			{
				CsMediaFile oldMediaFile = (CsMediaFile)updatedMediaGroups.elementAt(i);

				for(int z = 0; z < constituentMediaIndices.size(); z++)
				{
					CsMediaFile newMediaFile = (CsMediaFile)constituentMediaIndices.elementAt(z);
					if(oldMediaFile.mediaID == newMediaFile.mediaID)
					{
						oldMediaFile.isMPD = newMediaFile.isMPD;
						oldMediaFile.isMVI = newMediaFile.isMVI;
						break;
					}
				}
			}

			constituentMediaIndices = updatedMediaGroups;
		}


		creationCompleted = true;

		// Commits only when some step set requiresCommit; otherwise the edit is closed through
		// cancelEdit.
		if (requiresCommit)
			collectionServer.commitDataObject(this);
		else
			collectionServer.cancelEdit(this);
	}

	public void cancel()
	{
		debugOut("Cancel...", 3);
		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	public String getEditWindowTitle()
	{
		return "Edit Media Group - " + groupName;
	}

	public ImageIcon getEditWindowIcon()
	{
    ImageIcon ret = IconMaker.createImage("images/collection-server-media-groups-node-icon.gif");

    return ret;
	}

  public String getUniqueIdentifier()
  {
    // The group ID as a decimal string, e.g. 12 gives "12".
    return "" + getIndex();
  }

	/**
	 * Two CsMediaGroups are equal when their group IDs match, whatever their name, type or
	 * members; other objects fall back to super.equals.
	 */
	public boolean equals(Object o)
	{
    	if (o instanceof CsMediaGroup)
    	{
    		CsMediaGroup mediaGrp = (CsMediaGroup)o;

            return groupID ==  mediaGrp.groupID;
    	}
    	else
        	return (super.equals(o));
    }

 	public boolean equalsRecord(DatabaseRecord o)
 	{
     	if (o instanceof CsMediaGroup)
     	{
     		CsMediaGroup mediaGrp = (CsMediaGroup)o;
     		// The two containsAll checks compare members as sets: order is ignored, so [a, b]
     		// matches [b, a], and duplicate counts are not compared.
     		return (groupID == mediaGrp.groupID
                     && stringsAreEqual(groupName, mediaGrp.groupName)
					 && base == mediaGrp.base
					 && groupType == mediaGrp.groupType
					  &&stringsAreEqual(vcID, mediaGrp.vcID)
					  && constituentMediaIndices.containsAll(mediaGrp.constituentMediaIndices)
					  && mediaGrp.constituentMediaIndices.containsAll(constituentMediaIndices)
			);
     	}
      return false;
  }

	/**
	 * Logs at level 2.
	 */
	public static void debugOut(String out)
	{

		debugOut(out, 2);
	}

	/**
	 * Prefixes each message with "CsMediaGroup: ".
	 */
	public static void debugOut(String out, int level)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + out, level);
	}

	private static final String COMPONENT_CODE		= "CsMediaGroup";



}
