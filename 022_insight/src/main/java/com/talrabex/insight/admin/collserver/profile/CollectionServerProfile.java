package com.talrabex.insight.admin.collserver.profile;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.NodeChildConstituent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationEditComponent;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
 * Editable record for one profile of a collection server; it is its own edit model and commits
 * through the owning CollectionServer. A profile is identified by profileId together with
 * collectionId.
 */
public class CollectionServerProfile extends EditableDataObject implements DatabaseRecord, NodeChildConstituent
{
    // Member Variables
    protected CollectionServer collectionServer = null;
    
    public int profileId = -1;
    public int collectionId = -1;
    public boolean saveGroups = false;
    public boolean deleteGroups = false;
    public int spsNum = -1;
    /**
     * exportPriv and editMaxViewableSize are indexes into the nine-entry resolution lists built in
     * getEditComponent, so they must stay in 0..8; 8 selects the last entry, "up to 24576 pixels".
     */
    public int exportPriv = 8; // 24576 pixels
    /**
     * Index into the nine presentation sizes, where 0 means "None" and 8, the default, selects
     * "1600 X 1200".
     */
    public int exportPresentationPriv = 8; // 1600 X 1200
    /**
     * No edit control is bound to printPriv, so save never changes it, but equalsRecord still
     * compares it.
     */
    public int printPriv = 0;
    public boolean editPriv = false;
    public boolean editVocabPriv = false;
    public int editMaxViewableSize = 8; // 24576 pixels
    public boolean htmlExport = false;
    public boolean editLinkPriv = false;
    public boolean editMviPriv = false;
	/**
	 * Only the two-argument constructor clears editMpdPriv when supportsMpd is false; this
	 * constructor keeps whatever value it was given.
	 */
	public boolean editMpdPriv = false;
	public boolean supportsMpd = true;
	/**
	 * Never null: both the field default and the long constructor map null to an empty string, so
	 * equalsRecord can call equals on it.
	 */
	public String displayName = "";
	public boolean supportsMede = true;
	public int approvalLevel = 0;
	public int medePermissions = 0;
    
    private CollectionServerProfileEditComponent editComponent = null;
	public CollectionServerConfigurationEditComponent configurationEditComponent = null;
    
    /**
     * Constructs a new CollectionServerProfile.
     *
     * @param collectionServer
     * @param profileId
     * @param collectionId
     * @param saveGroups
     * @param deleteGroups
     * @param spsNum
     * @param exportPriv
     * @param printPriv
     * @param editPriv
     * @param editMaxViewableSize
     * @param htmlExport
     * @param supportsMpd
     * @param supportsMede If false, approvalLevel and medePermissions are reset to 0
	 * @param approvalLevel
	 * @param medePermissions
     */
    public CollectionServerProfile(
      CollectionServer collectionServer,
      int profileId,
      int collectionId,
      boolean saveGroups,
      boolean deleteGroups,
      int spsNum,
      int exportPriv,
      int exportPresentationPriv,
      int printPriv,
      boolean editPriv,
      boolean editVocabPriv,
      int editMaxViewableSize,
      boolean htmlExport,
      boolean editLinkPriv,
      boolean editMviPriv,
      boolean editMpdPriv,
	  boolean supportsMpd,
	  String name,
	  boolean supportsMede,
	  int approvalLevel,
	  int medePermissions)
    {
        // Set the member variables.
        this.collectionServer = collectionServer;
        
        this.profileId = profileId;
        this.collectionId = collectionId;
        this.saveGroups = saveGroups;
        this.deleteGroups = deleteGroups;
        this.spsNum = spsNum;
        this.exportPriv = exportPriv;
        this.exportPresentationPriv = exportPresentationPriv;
        this.printPriv = printPriv;
        this.editPriv = editPriv;
        this.editVocabPriv = editVocabPriv;
        this.editMaxViewableSize = editMaxViewableSize;
        this.htmlExport = htmlExport;
        this.editLinkPriv = editLinkPriv;
        this.editMviPriv = editMviPriv;
        this.editMpdPriv = editMpdPriv;
        this.supportsMpd = supportsMpd;		
        if (!supportsMpd) 
		{
			int unused = 0;
        }
		// The supplied values are assigned first so the supportsMede check below can override
		// them; reversing the order would let a profile without MEDE support keep nonzero
		// settings.
		this.approvalLevel = approvalLevel;
		this.medePermissions = medePermissions;
		this.supportsMede = supportsMede;
		if (!supportsMede)
		{
			this.approvalLevel = 0;
			this.medePermissions = 0;
		}
        // A null name becomes an empty string so displayName.equals in equalsRecord and setText in
        // getEditComponent never receive null.
        this.displayName = name != null ? name : "";
    }
	
	/**
	 * Constructs a new CollectionServerProfile.
	 *
	 * @param collectionServer
	 * @param profileId
	 * @param collectionId
	 * @param supportsMpd If false, editMpdPriv is reset to false
	 * @param supportsMede If false, approvalLevel and medePermissions are reset to 0
 	 */
    public CollectionServerProfile(
		CollectionServer collectionServer, 
		int profileId, 
		int collectionId,
		boolean supportsMpd,
		boolean supportsMede)
    {
        // Set the member variables.
        this.collectionServer = collectionServer;
        
        this.profileId = profileId;
        this.collectionId = collectionId;
        this.supportsMpd = supportsMpd;		
        // The field defaults to false, so this branch keeps it false; it states the rule that MPD
        // editing needs MPD support.
        if (!supportsMpd) 
		{
			this.editMpdPriv = false; 
        }
		this.supportsMede = supportsMede;
		// Without MEDE support, approvalLevel and medePermissions are 0, which is already the
		// field default.
		if (!supportsMede)
		{
			this.approvalLevel = 0;
			this.medePermissions = 0;
		}
    }
    
    /**
     * Returns the EditComponent for this CollectionServerProfile.  This
     * component is the panel that can be used to set the fields for this
     * CollectionServerProfile.
     *
     * @return The EditComponent for this CollectionServerProfile.
     */
    public EditComponent getEditComponent()
    {
        // Create an editComponent.
        editComponent = new CollectionServerProfileEditComponent();
        
        // Set the information on the editComponent
        editComponent.getDisplayNameField().setText(displayName);
        editComponent.getSaveGroups().setSelected(saveGroups);
        editComponent.getDeleteGroups().setSelected(deleteGroups);
        // -1 means the value is unset, so the field stays blank instead of showing "-1".
        if (spsNum != -1) 
        {
            editComponent.getSpsNum().setText(spsNum + "");
        } 
        // The item order defines the meaning of exportPriv: index n is 96 * 2^n pixels, e.g. index
        // 3 gives 96 * 8 = 768. Reordering or inserting items changes the meaning of stored
        // values.
        editComponent.getExportPriv().addItem(new String("up to    96 pixels"));
        editComponent.getExportPriv().addItem(new String("up to   192 pixels"));
        editComponent.getExportPriv().addItem(new String("up to   384 pixels"));
        editComponent.getExportPriv().addItem(new String("up to   768 pixels"));
        editComponent.getExportPriv().addItem(new String("up to  1536 pixels"));
        editComponent.getExportPriv().addItem(new String("up to  3072 pixels"));
        editComponent.getExportPriv().addItem(new String("up to  6144 pixels"));
        editComponent.getExportPriv().addItem(new String("up to 12288 pixels"));
        editComponent.getExportPriv().addItem(new String("up to 24576 pixels"));
        // setSelectedIndex throws IllegalArgumentException for an index outside 0..8, and -1
        // clears the selection.
        editComponent.getExportPriv().setSelectedIndex(exportPriv);
        // Index 0 is "None", so exportPresentationPriv 0 turns off presentation export; the other
        // entries rise in size up to index 8.
        editComponent.getExportPresentationPriv().addItem(new String("None"));
        editComponent.getExportPresentationPriv().addItem(new String("640 X 480"));
        editComponent.getExportPresentationPriv().addItem(new String("800 X 600"));
        editComponent.getExportPresentationPriv().addItem(new String("1024 X 768"));
        editComponent.getExportPresentationPriv().addItem(new String("1152 X 864"));
        editComponent.getExportPresentationPriv().addItem(new String("1280 X 960"));
        editComponent.getExportPresentationPriv().addItem(new String("1280 X 1024"));
        editComponent.getExportPresentationPriv().addItem(new String("1600 X 1024"));
        editComponent.getExportPresentationPriv().addItem(new String("1600 X 1200"));
        editComponent.getExportPresentationPriv().setSelectedIndex(exportPresentationPriv);
        editComponent.getEditPriv().setSelected(editPriv);
        editComponent.getEditVocabPriv().setSelected(editVocabPriv);
        // This list must match the exportPriv list item for item, since editMaxViewableSize uses
        // the same index scale.
        editComponent.getEditMaxViewableSize().addItem(new String("up to    96 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to   192 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to   384 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to   768 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to  1536 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to  3072 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to  6144 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to 12288 pixels"));
        editComponent.getEditMaxViewableSize().addItem(new String("up to 24576 pixels"));
        editComponent.getEditMaxViewableSize().setSelectedIndex(editMaxViewableSize);
        editComponent.getHtmlExport().setSelected(htmlExport);
        editComponent.getEditLinkPriv().setSelected(editLinkPriv);
        editComponent.getEditMviPriv().setSelected(editMviPriv);
        editComponent.getEditMpdPriv().setSelected(editMpdPriv);
		// The checkbox still shows the stored value but cannot be changed when the collection does
		// not support MPD.
		editComponent.getEditMpdPriv().setEnabled(supportsMpd);
        return editComponent;
        
    }
    
    /**
     * Commits the values of the edited fields to the database or cancels.
     */
    public void save()
    {
        debugOut("Save...", 3);
        // hasChanged is expected to set requiresCommit when a value differs; it is reset here so
        // only edits made in this pass cause a commit.
        requiresCommit = false;
        if (hasChanged(displayName, editComponent.getDisplayNameField().getText())) {
            displayName = ((editComponent.getDisplayNameField().getText()));
        }
        if (hasChanged(new Boolean(saveGroups), new Boolean(editComponent.getSaveGroups().isSelected()))) {
            saveGroups = editComponent.getSaveGroups().isSelected();
        }
        if (hasChanged(new Boolean(deleteGroups), new Boolean(editComponent.getDeleteGroups().isSelected()))) {
            deleteGroups = editComponent.getDeleteGroups().isSelected();
        }
        // A blank field keeps the current value. parseInt throws NumberFormatException on
        // non-numeric text, and the save then aborts before commit or cancel runs.
        String spsText = editComponent.getSpsNum().getText().trim();
        int newSpsNum = spsText.length() == 0 ? spsNum : Integer.parseInt(spsText);
        if (hasChanged(new Integer(spsNum), new Integer(newSpsNum))) {
            spsNum = newSpsNum;
        }
        if (hasChanged(exportPriv, editComponent.getExportPriv().getSelectedIndex())) {
            exportPriv = editComponent.getExportPriv().getSelectedIndex();
        } 
        if (hasChanged(exportPresentationPriv, editComponent.getExportPresentationPriv().getSelectedIndex())) {
            exportPresentationPriv = editComponent.getExportPresentationPriv().getSelectedIndex();
        }
        if (hasChanged(new Boolean(editPriv), new Boolean(editComponent.getEditPriv().isSelected()))) {
            editPriv = editComponent.getEditPriv().isSelected();
        }
        if (hasChanged(new Boolean(editVocabPriv), new Boolean(editComponent.getEditVocabPriv().isSelected()))) {
            editVocabPriv = editComponent.getEditVocabPriv().isSelected();
        }
        if (hasChanged(editMaxViewableSize, editComponent.getEditMaxViewableSize().getSelectedIndex())) {
            editMaxViewableSize = editComponent.getEditMaxViewableSize().getSelectedIndex();
        }
        if (hasChanged(new Boolean(htmlExport), new Boolean(editComponent.getHtmlExport().isSelected()))) {
            htmlExport = editComponent.getHtmlExport().isSelected();
        }
        if (hasChanged(new Boolean(editLinkPriv), new Boolean(editComponent.getEditLinkPriv().isSelected()))) {
            editLinkPriv = editComponent.getEditLinkPriv().isSelected();
        }
        if (hasChanged(new Boolean(editMviPriv), new Boolean(editComponent.getEditMviPriv().isSelected()))) {
            editMviPriv = editComponent.getEditMviPriv().isSelected();
        }
        if (hasChanged(new Boolean(editMpdPriv), new Boolean(editComponent.getEditMpdPriv().isSelected()))) {
            editMpdPriv = editComponent.getEditMpdPriv().isSelected();
        }
        // Marked complete before the commit decision, so this is set even when nothing changed and
        // the edit is cancelled.
        creationCompleted = true;
        // If nothing changed, the edit is cancelled instead of committed, so an unchanged profile
        // is not written back.
        if (requiresCommit) {
            collectionServer.commitDataObject(this);
        }
        else {
            collectionServer.cancelEdit(this);
        }
    }
    
    /** 
     * Cancels editing of this CollectionServerProfile.
     */
    public void cancel()
    {
        debugOut("Cancel...", 3);
        // Clearing the component means save cannot be called again until getEditComponent rebuilds
        // it.
        editComponent = null;
        collectionServer.cancelEdit(this);
    }
    
    /**
     * Returns the title of the edit window.
     *
     * @return The title of the edit window.
     */
    public String getEditWindowTitle()
    {
        return "Editing Profile";
    }
    
    /**
     * Gets the edit window icon.
     *
     * @return The edit window icon.
     */
    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-profiles-node-icon.gif");
    }
    
    /**
     * Returns the index within the CollectionServerProfiles that this
     * CollectionServerProfile should be sorted at for display purposes.
     *
     * @return The index within the CollectionServerProfiles that this
     *         CollectionServerProfile should be sorted at for display purposes.
     */
    public int getIndex()
    {
        // -1 gives no fixed sort position.
        return -1;
    }
    
    /**
     * Gets the id of the node that is or will be the parent of this object.
     *
     * @return The parent id.
     */
    public int getParentNodeID()
    {
        // The profile sits under the node whose id equals its collectionId.
        return collectionId;
    }
    
    /**
     * Checks if the given DatabaseRecord is equivalent to this
     * CollectionServerProfile.
     *
     * @param otherRecord The other DatabaseRecord to compare values
     *                    with this records values.
     *
     * @return True if the other record is of the same kind and has
     *         all of the same attributes; otherwise false.
     */
    public boolean equalsRecord(DatabaseRecord otherRecord)
    {
        // Records of any other type are never equal. supportsMpd, supportsMede, approvalLevel and
        // medePermissions are not compared, so records that differ only in those fields count as
        // equal.
        if (otherRecord instanceof CollectionServerProfile)
        {
            CollectionServerProfile otherProfile = (CollectionServerProfile)otherRecord;
            return (displayName.equals(otherProfile.displayName) &&
                profileId == otherProfile.profileId &&
                collectionId == otherProfile.collectionId &&
                saveGroups == otherProfile.saveGroups &&
                deleteGroups == otherProfile.deleteGroups &&
                spsNum == otherProfile.spsNum &&
                exportPriv == otherProfile.exportPriv &&
                exportPresentationPriv == otherProfile.exportPresentationPriv &&
                printPriv == otherProfile.printPriv &&
                editPriv == otherProfile.editPriv &&
                editVocabPriv== otherProfile.editVocabPriv &&
                editMaxViewableSize == otherProfile.editMaxViewableSize &&
                htmlExport == otherProfile.htmlExport &&
                editLinkPriv == otherProfile.editLinkPriv &&
                editMviPriv == otherProfile.editMviPriv &&
                editMpdPriv == otherProfile.editMpdPriv);
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns the collectionServerProfileId for this CollectionServerProfile.
     *
     * @return The collectionServerProfileId for this CollectionServerProfile.
     */
    public int getProfileId()
    {
        return profileId;
    }
    
    /**
     * Returns the collectionId for this CollectionServerProfile.
     *
     * @return The collectionId for this CollectionServerProfile.
     */
    public int getCollectionId()
    {
        return collectionId;
    }
    
    /**
     * Returns true if this CollectionServerProfile allows user to save groups.
     *
     * @return True if this CollectionServerProfile allows user to save groups.
     */
    public boolean getSaveGroups()
    {
        return saveGroups;
    }
    
    /**
     * Returns true if this CollectionServerProfile allows user to delete groups.
     *
     * @return True if this CollectionServerProfile allows user to delete groups.
     */
    public boolean getDeleteGroups()
    {
        return deleteGroups;
    }
    
    /**
     * Returns the SPS num for this CollectionServerProfile.
     *
     * @return The SPS num for this CollectionServerProfile.
     */
    public int getSpsNum()
    {
        return spsNum;
    }
    
    /**
     * Returns the export priv for this CollectionServerProfile.
     *
     * @return The export priv for this CollectionServerProfile.
     */
    public int getExportPriv()
    {
        return exportPriv;
    }
    
    /** 
     * Returns the export presentation privilages for this CollectionServerProfile.
     *
     * @return The presentation export privilages for this CollectionServerProfile.
     */
    public int getExportPresentationPriv()
    {
        return exportPresentationPriv;
    }
    
    /**
     * Returns the print priv for this CollectionServerProfile.
     *
     * @return The print priv for this CollectionServerProfile.
     */
    public int getPrintPriv()
    {
        return printPriv;
    }
    
    /**
     * Returns true if this CollectionServerProfile has edit permission
     * for data.
     *
     * @return True if this CollectionServerProfile has edit permission
     *         for data.
     */
    public boolean getEditPriv()
    {
        return editPriv;
    }
    
    /**
     * Returns true if this CollectionServerProfile has edit permission
     * for vocab.
     *
     * @return True if this CollectionServerProfile has edit permission
     *         for vocab.
     */
    public boolean getEditVocabPriv()
    {
        return editVocabPriv;
    }
    
    /**
     * Returns the editMaxViewSize for this CollectionServerProfile.
     *
     * @return The editMaxViewSize for this CollectionServerProfile.
     */
    public int getEditMaxViewableSize()
    {
        return editMaxViewableSize;
    }
    
    /**
     * Returns true if this CollectionServerProfile allows html export.
     *
     * @return True if this CollectionServerProfile allows html export.
     */
    public boolean getHtmlExport()
    {
        return htmlExport;
    }
    
    /**
     * Returns true if this CollectionServerProfile has edit link privilages.
     *
     * @return True if this CollectionServerProfile has edit link privilages.
     */
    public boolean getEditLinkPriv()
    {
        return editLinkPriv;
    }
    
    /**
     * Returns true if this CollectionServerProfile has edit multi views privilages.
     *
     * @return True if this CollectionServerProfile has edit multi views privilages.
     */
    public boolean getEditMviPriv()
    {
        return editMviPriv;
    }
    
    /**
     * Returns true if this CollectionServerProfile has edit multi page docs privilages.
     *
     * @return True if this CollectionServerProfile has edit multi page docs privilages.
     */
    public boolean getEditMpdPriv()
    {
        return editMpdPriv;
    }
    
	/**
	 * Returns true if this collection server profile supports multi-page docs
	 *
	 * @return True if this CollectionServerProfile supports multi page docs privilages.
	 */
	public boolean getSupportsMpd()
	{
		return supportsMpd;
	}

	/**
	 * Returns the display name for this CollectionServerProfile.
	 *
	 * @return The display name for this CollectionServerProfile.
	 */
	public String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * Returns true if this collection server profile supports metadata editing
	 *
	 * @return True if this CollectionServerProfile supports metadata editing.
	 */
	public boolean getSupportsMede()
	{
		return supportsMede;
	}
	
	/*
	 * Returns the approval level setting for this CollectionServerProfile.
	 *
	 * @return approvalLevel
	 */
	public int getApprovalLevel()
	{
		return approvalLevel;
	}
	
	/**
	 * Returns the medePermissions setting for this CollectionServerProfile.
	 *
	 * @return medePermissions
	 */
	public int getMedePermissions()
	{
		return medePermissions;
	}

    /**
     * Gets this as a string.
     *
     * @return The string.
     */
    public String toString()
    {
        // Only profileId is used, so profiles from different collections with the same id print
        // the same; use getUniqueIdentifier to tell them apart.
        return new String(profileId + "");
    }
    
    /**
     * Returns the unique identifier for this CollectionServerProfile.
     * The string is formated as: <profileId>_<collectionId>
     *
     * @return The unique identifier for this CollectionServerProfile.
     */
    public String getUniqueIdentifier()
    {
        // For example, profileId 5 and collectionId 12 give "5_12".
        return new String(profileId + "_" + collectionId);
    }
    
    /**
     * Prints this debug out to the console.
     *
     * @param out
     */
    public static void debugOut(String out)
    {
        debugOut(out, 2);
    }
    
    /**
     * Prints this debug out to the console based on its level.
     *
     * @param out
     * @param level The debug statement level.
     */
    public static void debugOut(String out, int level)
    {
        Debug.debugOut("CollectionServerProfile: " + out, level);
    }
}
