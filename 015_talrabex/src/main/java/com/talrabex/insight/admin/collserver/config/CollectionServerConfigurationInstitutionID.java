/*
 * Edits a replacement institution ID for one collection server configuration. getEditComponent
 * shows newIID in the editor. save cancels this object's own edit, writes the entered text into
 * the configuration as both institution IDs and sets its vcID to "NA". Unless the text is blank,
 * save then commits the configuration together with a new media group copied from the group found
 * under the old vcID. Identity and equality come from the configuration.
 */
package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CollectionServerConfigurationInstitutionID extends EditableDataObject implements IndexedObject, DatabaseRecord {

	/**
	 * The only value equalsRecord compares. save never writes to it, because the entered text goes
	 * straight into the configuration.
	 */
	protected String newIID = "";

	public CollectionServerConfiguration collectionServerConfiguration;

    protected CollectionServerConfigurationInstitutionIDEditComponent editComponent = null;
	
	public CollectionServerConfigurationInstitutionID(CollectionServerConfiguration csc) {
	
		collectionServerConfiguration = csc;
	}

	public CollectionServerConfigurationInstitutionID(CollectionServerConfiguration csc, String newIID) {
	
		collectionServerConfiguration = csc;
		this.newIID = newIID;
	}

	
	public String toString() {
	
		return (collectionServerConfiguration != null) ? collectionServerConfiguration.institutionID : "";
	}

	public String getName() {
	
		return (collectionServerConfiguration != null) ? collectionServerConfiguration.collectionName : "";
	}

	/**
	 * A non-numeric collectionID, or a null configuration, is swallowed and gives index 0.
	 */
	public int getIndex() {

		int index = 0;
		try {
			index = Integer.parseInt(collectionServerConfiguration.collectionID);
		}
		catch (Exception e) {}

		return index;
	}
	
	/**
	 * Example: institution "X", collection "12" and vc "3" give "X-12-3-I".
	 */
	public String getUniqueIdentifier() {
	
		if (collectionServerConfiguration != null)
		{
			return collectionServerConfiguration.institutionID + "-" +
				   collectionServerConfiguration.collectionID + "-" +
				   collectionServerConfiguration.vcID + "-" +
				   "I";
		}
		else
		{
			return "";
		}
	}

	public com.talrabex.insight.admin.EditComponent getEditComponent() {

		editComponent = new CollectionServerConfigurationInstitutionIDEditComponent();
		collectionServerConfiguration.getCollection().getServer().getFields(new Integer(collectionServerConfiguration.nativeStandardID));
		// The editor starts from newIID, which is "" unless the two-argument constructor supplied
		// one.
		editComponent.getNewIIDField().setText(newIID);

    	return editComponent;
	}

    /**
     * Starts with requiresCommit true, so the only way to skip the commit is the blank-text check
     * below.
     */
    public void save() {
        
        debugOut("Save...", Debug.HIGH);

		requiresCommit = true;

		CollectionServerConfiguration csc = new CollectionServerConfiguration();
		csc = collectionServerConfiguration;
		collectionServerConfiguration.getCollection().getServer().cancelEdit(this);
		// The old vcID is captured before it is overwritten, because the media group lookup
		// further down needs it.
		String oldVC = csc.vcID;
		// These assignments change the shared configuration before the blank check, so they remain
		// on it even when the edit is then cancelled.
		csc.institutionID = editComponent.getNewIIDField().getText();
		csc.originalInstitutionID = editComponent.getNewIIDField().getText();
		csc.vcID = "NA";

      	// Whitespace-only input counts as blank: "  " trims to length 0 and cancels.
      	if (csc.institutionID != null && csc.institutionID.trim().length() < 1)
		{
			requiresCommit = false;
		}

		if (requiresCommit) {
			// The new group copies the unique collection ID, group ID and name of the group stored
			// under the old vcID, and carries "NA" to match the configuration. The configuration
			// is committed before the group.
			CsMediaGroup cmg = collectionServerConfiguration.getCollection().getServer().getMediaGroup(collectionServerConfiguration.uniqueCollectionID, oldVC);	
			CsMediaGroup mg = new CsMediaGroup(collectionServerConfiguration.getCollection().getServer(), cmg.getUniqueCollectionID(), cmg.getGroupID(), cmg.getName(), 0, 1, "NA", null, null);
		    collectionServerConfiguration.getCollection().getServer().commitDataObject(csc);
		    collectionServerConfiguration.getCollection().getServer().commitDataObject(mg);
		}
		else  {
		    collectionServerConfiguration.getCollection().getServer().cancelEdit(csc);
		}
    }
    
    /**
     * Drops the editor and cancels the edit; the configuration is left untouched because save
     * never ran.
     */
    public void cancel() {
        
		debugOut("Cancel...", Debug.HIGH);
        editComponent = null;
        collectionServerConfiguration.getCollection().getServer().cancelEdit(this);
    }

	public String getEditWindowTitle() {

		return (collectionServerConfiguration != null ? collectionServerConfiguration.collectionName : "") + " - New Institution ID for VC";
	}

	public ImageIcon getEditWindowIcon() {

		return IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
	}

	public boolean equals(Object configObject) {

		if (configObject instanceof CollectionServerConfigurationInstitutionID) {

			CollectionServerConfigurationInstitutionID configurationInstitutionID = (CollectionServerConfigurationInstitutionID)configObject;
			return collectionServerConfiguration.equals(configurationInstitutionID.collectionServerConfiguration);
		}

		return super.equals(configObject);
	}

	public boolean equalsRecord(DatabaseRecord record) {
	
		if (record instanceof CollectionServerConfigurationInstitutionID) {
		
			CollectionServerConfigurationInstitutionID dbCCBA = (CollectionServerConfigurationInstitutionID)record;
			return (stringsAreEqual(newIID, dbCCBA.newIID));

		}

		return false;
	}

    public static void debugOut(String msg) {

	    debugOut(msg, Debug.MEDIUM);
    }

    public static void debugOut(String msg, int debugLevel) {
    
        Debug.debugOut("CollectionServerConfigurationBrowserAttributes: " + msg, debugLevel);
    }
}
