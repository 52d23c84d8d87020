/*
 * Keeps an editable copy of one user group, with its name, code key, display name and the indices
 * of its assigned collections, and builds the form that edits them. getEditComponent must come
 * before save, because save reads the form and the collection selector that it creates, then
 * commits through the owning server or cancels the edit. The group node passes this group's name
 * and code key to the server when listing image group files. A saved change to either one
 * therefore changes that lookup on the node's next refresh.
 */
package com.talrabex.insight.admin.userserver.usergroup;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Holds on to a usergroup.  Basically a wrapper for showing edit windows for
 * the usergroup.
 */
 
public class UserServerUserGroup extends EditableDataObject implements IndexedObject, DatabaseRecord {
		
	public UserServerUserGroup(UserServer server, int groupID, String groupName, String codeKey, String displayName) {
		
		userServer = server;
		
		this.groupID = groupID;
		this.groupName = (groupName != null ? groupName : "");
		this.groupCodeKey = (codeKey != null ? codeKey : "");
		this.displayName = (displayName != null ? displayName : "");
	}
	
	/**
	 * The ID-only constructor leaves groupName as an empty string but groupCodeKey and displayName
	 * null, which are their field initial values, so getCodeKey can return null for such a group.
	 */
	public UserServerUserGroup(int groupID, UserServer userServer) {
		
		this.groupID = groupID;
		this.userServer = userServer;
	}
	
	public void addCollectionIndex(int collectionIndex) {
		
		Integer index = new Integer(collectionIndex);
		
		// Duplicate indices are skipped, so each collection is listed once.
		if (!collections.contains(index)) {
			
			collections.addElement(index);
		}
	}
	
	public String toString() { return getName(); }
		
	public String getName() { return groupName; }

	public String getCodeKey() { return groupCodeKey; }

	public int getIndex() { return groupID; }	
		
	public EditComponent getEditComponent() {
		
		editComponent = new UserServerUserGroupEditComponent();
		editComponent.getGroupNameField().setText(groupName);
		editComponent.getGroupCodeKeyField().setText(groupCodeKey);
		editComponent.getGroupDisplayNameField().setText(displayName);
		editComponent.getGroupNameField().selectAll();
		itemSelector = new ListItemSelector("Available Collections:", "Assigned Collections:", userServer.getCollections(), collections);
		// The collection selector goes into the form's server selection panel, the slot this form
		// provides for it.
		editComponent.getServerSelectionPanel().add(itemSelector);
		
		return editComponent;
	}
		
	public void save() {
		
		debugOut("Save...", 3);

		// Cleared before the checks. commitDataObject below is reached only if something during
		// those checks sets it true; otherwise the edit is cancelled.
		requiresCommit = false;

		if (hasChanged(groupName, editComponent.getGroupNameField().getText())) {

			groupName = editComponent.getGroupNameField().getText();
		}
		if (hasChanged(groupCodeKey, editComponent.getGroupCodeKeyField().getText())) {

			groupCodeKey = editComponent.getGroupCodeKeyField().getText();
		}
		if (hasChanged(displayName, editComponent.getGroupDisplayNameField().getText())) {

			displayName = editComponent.getGroupDisplayNameField().getText();
		}
		if (hasChanged(collections, itemSelector.getChosenItemIndices())) {

			collections = itemSelector.getChosenItemIndices();
		}

		creationCompleted = true;

		if (requiresCommit) {

			userServer.commitDataObject(this);
		}
		else {

			userServer.cancelEdit(this);
		}
	}
		
	public void cancel() {
		
		debugOut("Cancel...", 3);

		editComponent = null;
		userServer.cancelEdit(this);
	}

	public String getEditWindowTitle() {
		
		return "Edit User Group - " + getName();
	}
		
	public ImageIcon getEditWindowIcon() { 
		
		return IconMaker.createImage("images/user-server-user-groups-node-icon.gif");
	}

	public String getUniqueIdentifier() { return ("" + getIndex()); }

	public boolean equals(Object object) {

		if (object instanceof UserServerUserGroup) {

			UserServerUserGroup usgroup = (UserServerUserGroup) object;

			// Equality uses only groupID, so a renamed group still equals its earlier copy;
			// equalsRecord is what catches field changes.
			return (this.groupID == usgroup.groupID);
		}
		else {
			
			return super.equals(object);
		}
	}
	
	public boolean equalsRecord(DatabaseRecord record) {
		
		if (!(record instanceof UserServerUserGroup)) {

			return false;
		}
		else {

			UserServerUserGroup usgroup = (UserServerUserGroup) record;

			// Every field is compared, and collections are checked as sets through containsAll in
			// both directions, so [3, 5] matches [5, 3].
			return (	(this.groupID == usgroup.groupID) &&
						(stringsAreEqual(this.groupName, usgroup.groupName)) &&
						(stringsAreEqual(this.groupCodeKey, usgroup.groupCodeKey)) &&
						(stringsAreEqual(this.displayName, usgroup.displayName)) &&
						(this.collections.containsAll(usgroup.collections)) &&
						(usgroup.collections.containsAll(this.collections)) );
		}
	}

	/**
	 * Messages are prefixed with the class name, and the default level is 2.
	 */
	public static void debugOut(String message) { debugOut(message, 2); }
	public static void debugOut(String message, int debugLevel) { Debug.debugOut("UserServerUserGroup: " + message, debugLevel); }

	protected int groupID;
	
	protected String groupName = "";
	protected String groupCodeKey = null;
	protected String displayName = null;
	
	protected Vector collections = new Vector();

	protected UserServer userServer;
	protected UserServerUserGroupEditComponent editComponent = null;
	protected ListItemSelector itemSelector = null;
}
