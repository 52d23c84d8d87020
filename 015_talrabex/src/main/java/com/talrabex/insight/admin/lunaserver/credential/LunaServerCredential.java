package com.talrabex.insight.admin.lunaserver.credential;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.mediacollection.LunaServerCredentialCollectionMap;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class contains the information for a LunaServerCredential. It also manages the information for the LunaServerCredentialCollectionMaps.
 * 
 * One credential can be mapped to multiple CollectionMaps.
 * The credential name in this class should match the credential names in it's Collection maps. 
 * 
 */
public class LunaServerCredential extends EditableDataObject implements IndexedObject, DatabaseRecord, Comparable {
	
	/** This is the id for the credential. */
	protected int id;
	
	/** This is a reference to the owning lunaserver. */
	protected LunaServer lunaServer;
	
	/** This is the name of the credential. */
	protected String credentialName = "";
	
	/** This flag is for if this credential is allowed to export. */
	protected boolean isExportAllowed = false;
	
	/** This flag is for if this credential is the default credential. */
	protected boolean isDefault = false;
	
	/** This is the description of the credential. */
	protected String description = "";
	
	/** This contains the default resolution that will be used (unless overridden) for all the maps for this credential next time this 
	 *  credential is connected to a collection. */
	protected int defaultMaxResolution = 5;
	
	/** This contains the default export resolution that will be used (unless overridden) for all the maps for this credential next time this 
	 *  credential is connected to a collection. */
	protected int defaultMaxExportResolution = 4;
	
	/** This flag is for if public content is allowed for this credential. */
	protected boolean isPublicContentAllowed = false;
	
	/** This flag is for if this credential can upload files. */
	protected boolean isUploadAllowed = false;
	
	/** This is the formats of the files that can be uploaded. */
	protected String uploadFormats = "";
	
	/** This is a collection of media collections. */
	protected Vector mediaCollections = new Vector();
	
	/** This is a collection of credentialCollectionMaps. */
	protected Vector credentialCollectionMaps = new Vector();
	
	/** The panel for editing the credential specific to the Insight edit window.  */
	protected LunaServerCredentialEditComponent editComponent = null;
	
	/** The ListItemSelector used for showing the available and assigned media collections.  */
	protected ListItemSelector itemSelector = null;
	
	/**
	 * Constructor.
	 * 
	 * @param lunaServer The lunaserver where this credential belongs.
	 * @param id The id of the credential.
	 * @param credentialName The name for this credential.
	 * @param description The description for this credential name.
	 * @param isExportAllowed The exports allowed flag.
	 * @param isDefault The flag for if this credential is the default.
	 * @param isPublicContentAllowed Flag for if public content is allowed for this credential.
	 * @param isUploadAllowed Flag for if this credential name is allowed to upload files.
	 * @param uploadFormats This is a string of all the upload formats that this credential is allow to upload separated by ";".
	 */
	public LunaServerCredential(LunaServer lunaServer, int id, String credentialName, 
			String description, boolean isExportAllowed, boolean isDefault
			, boolean isPublicContentAllowed, boolean isUploadAllowed, String uploadFormats){
		
		this.lunaServer = lunaServer;
		
		this.id = id;
				
		// A null name or description becomes an empty string, so compareTo and the edit fields
		// never see null; uploadFormats is stored as given and may be null.
		this.credentialName = credentialName == null ? "" : credentialName;

		this.description = description == null ? "" : description;
		
		this.isDefault = isDefault;
				
		this.isExportAllowed = isExportAllowed;

		this.isPublicContentAllowed = isPublicContentAllowed;
		
		this.isUploadAllowed = isUploadAllowed;
		
		this.uploadFormats = uploadFormats;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param id The id of the credential.
	 * @param lunaServer The lunaserver where this credential belongs.
	 */
	public LunaServerCredential(int id, LunaServer lunaServer) {
		// This constructor leaves name, description and formats at their empty-string defaults and
		// every flag false.
		this.id = id;
		this.lunaServer = lunaServer;
		
	}
	
	/**
	 * This adds the id for a collection that this credential can access.
	 * 
	 * @param id
	 */
	public void addMediaCollectionIndex(String id){
		// A new String is built so the stored index is equal by value but not the caller's
		// instance; contains() below compares with equals, so a repeat id is not added twice.
		String collectionIndex = new String(id);
		if(!mediaCollections.contains(collectionIndex)){
			mediaCollections.add(collectionIndex);
		}
	}
	
	/**
	 * Adds the credential collection map to the collection.
	 * 
	 * @param map
	 */
	public void addCredentialCollectionMapIndex(LunaServerCredentialCollectionMap map){
		// Duplicates are found through the map's equals, so whether a second map for the same
		// collection is kept depends on how that class defines equality.
		if(!credentialCollectionMaps.contains(map)){
			credentialCollectionMaps.add(map);
		}
	}
	
	/** 
	 * 
	 * @return string representation of this object - just the id
	 */
	public String toString() {
		return Integer.toString(getIndex());
	}
	
	/**
	 * Accessor for the credentialName.
	 * 
	 * @return
	 */
	public String getName(){
		return credentialName;
	}

	/**
	 * Accessor for the ID.
	 * 
	 * @return the credential ID.
	 */
	public int getIndex() {
		return id;
	}
	
	/**
	 * Accessor for the ID.
	 * 
	 * @return the credential ID.
	 */
	public int getCredentialId() {
		return id;
	}
	
	/**
	 * This is the edit component for the credential tree node. Sub-classes of LunaServerCredential must over-rided
	 * this method if it wish to implement its own specific edit-panel.
	 * 
	 * 
	 * @return an EditComponent used to edit this LunaServerCredential
	 * object in the context of the Insight main window (i.e. not in a PopupWindow). 
	 */
	public EditComponent getEditComponent(){

		// A fresh component is built on every call, so any unsaved edits in an earlier panel are
		// dropped and save() reads only this newest one.
		editComponent = new LunaServerCredentialEditComponent(); 

		// set credential name
		editComponent.getCredentialField().setText(credentialName);
	
		// Set description
		editComponent.getDescriptionField().setText(description);
		
		// Set export allow
		editComponent.getExportAllowedCheckBox().setSelected(isExportAllowed);
		
		// Set Default
		editComponent.getDefaultCheckBox().setSelected(isDefault);
		
		// Set public content allowed
		editComponent.getPublicContentAllowedCheckBox().setSelected(isPublicContentAllowed);
		
		// Upload allowed.
		editComponent.getUploadAllowedCheckBox().setSelected(isUploadAllowed);
		
		// highlight the credential name
		editComponent.getCredentialField().selectAll();

		// Set the formats.
		editComponent.getUploadFormatsField().setText(uploadFormats);
		
		// Copying into a new Vector keeps the server's own collection list unchanged when the
		// shared collections are appended.
		Vector combinedCollections = new Vector(lunaServer.getMediaCollections());
		combinedCollections.addAll(lunaServer.getSharedMediaCollections());
		
		// create a ListItemSelector and add it to the edit component
		itemSelector = new ListItemSelector("Available Media Collections", "Assigned Media Collections", combinedCollections, mediaCollections, 1);
		editComponent.getMediaCollectionsSelectionPanel().add(itemSelector);
		
		return editComponent;
	}

	/**
	 * Sets the credential data with the data from the LunaserverCredential editcomponent itself.
	 */
	public void save() {
		
		debugOut("Save...", 3);

		// Cleared before the comparisons so that only the hasChanged calls below decide whether
		// this save commits or is treated as a cancel.
		requiresCommit = false;

		if (hasChanged(credentialName, editComponent.getCredentialField().getText())){
			credentialName = editComponent.getCredentialField().getText();
		}

		if (hasChanged(description, editComponent.getDescriptionField().getText())){
			description = editComponent.getDescriptionField().getText();
		}
		
		if (hasChanged(isExportAllowed, editComponent.getExportAllowedCheckBox().isSelected())){
			isExportAllowed = editComponent.getExportAllowedCheckBox().isSelected();
		}
		
		if (hasChanged(isDefault, editComponent.getDefaultCheckBox().isSelected())){
			isDefault = editComponent.getDefaultCheckBox().isSelected();
		}
		
		if (hasChanged(isPublicContentAllowed, editComponent.getPublicContentAllowedCheckBox().isSelected())){
			isPublicContentAllowed = editComponent.getPublicContentAllowedCheckBox().isSelected();
		}
		
		if (hasChanged(isUploadAllowed, editComponent.getUploadAllowedCheckBox().isSelected())){
			isUploadAllowed = editComponent.getUploadAllowedCheckBox().isSelected();
		}
		
		if (hasChanged(uploadFormats, editComponent.getUploadFormatsField().getText())){
			uploadFormats = editComponent.getUploadFormatsField().getText();
		}

		// Only a changed selection rebuilds the maps; changing just the name or flags leaves
		// existing maps, and the credential name they hold, as they were.
		if (hasChanged(mediaCollections, itemSelector.getChosenItemIndices(1))){
			mediaCollections = itemSelector.getChosenItemIndices(1);
			
			// first remove the collectionmaps whose mediacollections are no longer selected
			Iterator iter = credentialCollectionMaps.iterator();
			while(iter.hasNext()){
				LunaServerCredentialCollectionMap map = (LunaServerCredentialCollectionMap)iter.next();
				// Maps are pruned first so that the add loop below only has to add maps for newly
				// selected collections; existing ones are skipped by the duplicate check.
				if(!mediaCollections.contains(map.getCollectionId())){
					iter.remove();
				}
			}
			
			// Each new map takes the current default resolutions, for example 5 and 4, plus the
			// credential name as it stands after the edits above.
			iter = mediaCollections.iterator();
			while(iter.hasNext()){
				// Then add a map for each selected collection.
				addCredentialCollectionMapIndex(new LunaServerCredentialCollectionMap(
						lunaServer,
						this.id, iter.next().toString(), 
						defaultMaxResolution, 
						defaultMaxExportResolution,
						credentialName,
						"",
						true
				));
			}
		}
		
		debugOut("itemSelector: " + itemSelector.getChosenItemIndices(1));	

		// Set before commit or cancel so the server sees the object as fully created whichever
		// branch runs.
		creationCompleted = true; 
		if(requiresCommit)
			lunaServer.commitDataObject(this);
		else
			lunaServer.cancelEdit(this);
		
	}
	
	/**
	 * Call cancelEdit for this credential.
	 */
	public void cancel() {
		debugOut("Cancel...", 3);
		// The item selector stays referenced after cancel; only the component is dropped here.
		editComponent = null; // we need to purge the edit component and its children to avoid memory leaks
		lunaServer.cancelEdit(this);
	}
	
	/**
	 * This is the edit window title that will appear in the LunaServerCredential's PopUp edit window.
	 * This title will change as the name of the credential object is changed by the user.  Overriding the method 
	 * is optional for sub-classes.  
	 * 
	 * 
	 * @return a String to use as the Title String for the LunaServerCredential
	 * object's EditWindow (the PopUp window used to edit the LunaServerCredential
	 * object as well as its children.)
	 */
	public String getEditWindowTitle() {
		
		return "Edit Credential - " + credentialName;
		
	}
	
	/**
	 * This is the Edit window Icon that will appear in the LunaServerCredential's PopUp edit window,
	 * or in the main Insight window as the edit panel's icon when the LunaServerCredential object
	 * is selected in the tree.  Overriding this method is optional for sub-classes.  
	 * 
	 * @return an ImageIcon to use as the icon for the top-right corner of the 
	 * LunaServerCredential object's EditWindow (the PopUp window used to edit 
	 * the LunaServerCredential object as well as its children.)
	 */
	public ImageIcon getEditWindowIcon() {
		
		return IconMaker.createImage("images/user-server-users-node-icon.gif");
		
	}
	

	/**
	 * This method returns a unique identifying string that can be used to identify this 
	 * LunaServerCredential object.
	 * 
	 * @return a string that can be used to uniquely identify this data-object
	 */
	public String getUniqueIdentifier() {
		// Built from the id alone, so two credentials with the same id share an identifier even if
		// every other field differs.
		return "" + getIndex();

	}

	/**
	 * This method checks if this object is equal to another object by comparing their indices first.  
	 * If the specified objet is NOT a LunaServerCredential object then the result 
	 * of the superclass comparison is used.
	 * 
	 * @param obj an Object to compare to this one.
	 */
	public boolean equals(Object obj) {
		
		// Equality uses only the id, unlike equalsRecord; hashCode is not overridden here, which
		// matters if credentials go into hash-based collections.
		if(obj instanceof LunaServerCredential) {
			LunaServerCredential cred = (LunaServerCredential)obj;
			return (this.id == cred.id);
		} else { 
			return super.equals(obj);
		}
	}
	
	/**
     * This method compares this database object with another to see if they have
     * the same properties.
     *
     * @param  obj  The object to compare to this object
     * @return  boolean indicating if the objects are equal
     */
    public boolean equalsRecord(DatabaseRecord obj) {

        if(obj instanceof LunaServerCredential) {
            
            LunaServerCredential credential = (LunaServerCredential)obj;

            return (
                    this.id == credential.id && 
                    stringsAreEqual(this.credentialName, credential.credentialName) &&
                    stringsAreEqual(this.description, credential.description) &&
                    this.isDefault == credential.isDefault &&
                    this.isExportAllowed == credential.isExportAllowed && 
                    this.isPublicContentAllowed == credential.isPublicContentAllowed &&
                    this.isUploadAllowed == credential.isUploadAllowed &&
                    this.mediaCollections.containsAll(credential.mediaCollections) && 
                    credential.mediaCollections.containsAll(this.mediaCollections)
                    && stringsAreEqual(this.uploadFormats, credential.uploadFormats)
                    );
        }
        else {
            return false;
        }
    }


    /**
	 * Convenience method that prints the specified string to the Insight Debug log, with a default
	 * debug level of 2.
	 * 
	 * @param text the text to print to the debug log
	 */
	public static void debugOut(String text) {
		debugOut(text, 2);
	}
		
	/**
	 * Convenience method that prints the specified string to the Insight Debug log
	 * with the debug level specified by the debugLevel parameter.
	 * 
	 * @param text the text to print to the debug log
	 * @param debugLevel the debug-level of the message to log
	 */
	public static void debugOut(String text, int debugLevel) {
		Debug.debugOut ("LunaServerCredential: " + text, debugLevel);				
	}

    /** Implementation of Comparable.compareTo() */
    public int compareTo(Object o) {
		
		// Ordering is by name while equals is by id, so two credentials with the same name compare
		// as 0 but are not equal; the cast throws ClassCastException for any other type.
		return this.credentialName.compareTo(((LunaServerCredential)o).credentialName);
	}
}
