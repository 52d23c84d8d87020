package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.NodeChildConstituent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

/**
*   Represents a MEDE Profile configuration for the collection server.
**/
public class CcMedeProfile extends CollectionServerProfile implements DatabaseRecord, NodeChildConstituent{

 	//fields:
 	private CcMedeProfileEditComponent editComponent = null;
 	/**
 	 * These flags mirror individual permission bits of medePermissions. save and updatePermissions
 	 * keep the two in step.
 	 */
 	protected boolean entityRead = false;
 	protected boolean entityEdit = false;
 	protected boolean entityAdd = false;
 	protected boolean entityDelete = false;
 	protected boolean entityToEntityMapping = false;
 	protected boolean entityToMediaMapping = false;

 	/**
 	*   Constructor.
 	*/
 	public CcMedeProfile(CollectionServer collectionServer, int profileID, int modifiedBy, boolean requiresCommit,	boolean isDeleted,
		   int displayOrder, int type, int createdBy, int modifiedByID, boolean isLocked, boolean isModifiedByServer,
		   int approvalLevel, boolean readPerm, boolean editPerm, boolean addPerm, boolean deletePerm,
		   boolean clientPerm, String displayName, boolean isDocked, int preferredWindowWidth,int preferredWindowHeight) {
		super(collectionServer, profileID, modifiedBy, requiresCommit, isDeleted, displayOrder, type, createdBy,
				modifiedByID, isLocked, isModifiedByServer, approvalLevel, readPerm, editPerm,
				addPerm, deletePerm, clientPerm, displayName, isDocked, preferredWindowWidth, preferredWindowHeight);
 	}

	/**
	*	Allows for this object to create its own component for its edit window.
	*	@return EditComponent
	*/
	public EditComponent getEditComponent() {
		// A fresh component is created on every call, replacing the one save reads from. Call this
		// before save.
		editComponent = new CcMedeProfileEditComponent();
 		editComponent.getApprovalLevelField().setText(approvalLevel + "");
 		// Each value passed to hasMedePermission must match the mask OR'd in updatePermissions.
 		// Every mask except read includes bit 1, so these checks also require the read bit.
 		editComponent.getReadCheckBox().setSelected(hasMedePermission(1));
 		editComponent.getEditCheckBox().setSelected(hasMedePermission(3));
 		editComponent.getAddCheckBox().setSelected(hasMedePermission(5));
 		editComponent.getDeleteCheckBox().setSelected(hasMedePermission(9));
 		editComponent.getEntityMappingCheckBox().setSelected(hasMedePermission(17));
 		editComponent.getMediaMappingCheckBox().setSelected(hasMedePermission(33));
		return editComponent;
 	}

 	/**
 	*	Enables the database record to save its own data back to the database.
 	**/
 	public void save(){
		debugOut("Save...", 3);

		// Cleared first. If nothing sets it again before the final check, the edit is cancelled
		// instead of committed.
		requiresCommit = false;
		
	 	// The flags are reloaded from the stored bits, so a checkbox whose value is unchanged
	 	// keeps its stored state.
	 	entityRead = hasMedePermission(1);
 		entityEdit = hasMedePermission(3);
 		entityAdd = hasMedePermission(5);
 		entityDelete = hasMedePermission(9);
 		entityToEntityMapping = hasMedePermission(17);
 		entityToMediaMapping = hasMedePermission(33);

 		if(hasChanged(approvalLevel + "", editComponent.getApprovalLevelField().getText())){
			// parseInt throws NumberFormatException on text that is not an integer. The field
			// carries an integer input verifier.
			approvalLevel = Integer.parseInt(editComponent.getApprovalLevelField().getText());
		}//end if

		if(hasChanged(entityRead, editComponent.getReadCheckBox().isSelected())){
			entityRead = editComponent.getReadCheckBox().isSelected();
		}

		if(hasChanged(entityEdit, editComponent.getEditCheckBox().isSelected())){
			entityEdit = editComponent.getEditCheckBox().isSelected();
		}

		if(hasChanged(entityAdd, editComponent.getAddCheckBox().isSelected())){
			entityAdd = editComponent.getAddCheckBox().isSelected();
		}

		if(hasChanged(entityDelete, editComponent.getDeleteCheckBox().isSelected())){
			entityDelete = editComponent.getDeleteCheckBox().isSelected();
		}

		if(hasChanged(entityToEntityMapping, editComponent.getEntityMappingCheckBox().isSelected())){
			entityToEntityMapping = editComponent.getEntityMappingCheckBox().isSelected();
		}

		if(hasChanged(entityToMediaMapping, editComponent.getMediaMappingCheckBox().isSelected())){
			entityToMediaMapping = editComponent.getMediaMappingCheckBox().isSelected();
		}

		// Rebuilds medePermissions from the flags. This must run after all the comparisons above.
		updatePermissions();

		creationCompleted = true;

		if(requiresCommit){
			collectionServer.commitDataObject(this);
		} else {
			collectionServer.cancelEdit(this);
		}//end if

 	}//end save

	/**
	*	Method implemented when the indexed object needs to be able to define its title bar.
	*	@return String
	*/
	public String getEditWindowTitle() {
		return "Editing InScribe Privilege: " + getDisplayName();
	}//end getEditWindowTitle

	/**
	*	Method implemented when the indexed object needs to be able to define its edit window icon.
	*	@return ImageIcon
	*/
	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/collection-server-profiles-node-icon.gif");
	}//end getEditWindowIcon

	/**
	*   Udpates the medePermissions based on how individual permissions have changed.
	*/
	public void updatePermissions(){
		// Rebuilt from zero, so cleared flags drop their bits. Edit (3), add (5), delete (9),
		// record mapping (0x11) and media mapping (0x21) each also set read bit 1. For example,
		// edit plus delete gives 3|9 = 11.
		medePermissions = 0;
		
		if(entityRead){
			medePermissions = medePermissions | 1;
		}//end if

		if(entityEdit){
			medePermissions = medePermissions | 3;
		}//end if

		if(entityAdd){
			medePermissions = medePermissions | 5;
		}//end if

		if(entityDelete){
			medePermissions = medePermissions | 9;
		}//end if

		if(entityToEntityMapping){
			medePermissions = medePermissions | 0x11;
		}

		if(entityToMediaMapping){
			medePermissions = medePermissions | 0x21;
		}
	}

	/**
	*	Utility method to determine if a certain permission is enabled.
	*	@param permissionID
	*	@return boolean
	*/
	public boolean hasMedePermission(int permissionID){
		// True only if every bit of permissionID is set. For example, with medePermissions 1,
		// hasMedePermission(3) is false because bit 2 is missing.
		return ((medePermissions & permissionID) == permissionID);
	}
	
    public static void debugOut(String message) {
        debugOut(message, 2);
    }

    public static void debugOut(String message, int level) {
        Debug.debugOut("CcMedeProfile: " + message, level);
    }

 }//end class
