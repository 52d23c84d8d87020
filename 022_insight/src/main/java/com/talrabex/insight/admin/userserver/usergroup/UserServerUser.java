/*
 * Keeps an editable copy of one user account, with its contact fields and the indices of its
 * assigned profiles, and builds the form used to change them. getEditComponent must run before
 * save, because save reads the form fields and the profile selector that it creates. save copies
 * changed values back, then either commits the user through the owning server or cancels the edit
 * there. equals rests only on the numeric user ID, while equalsRecord compares every field and the
 * profile set.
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
 * Holds on to a user.  Basically a wrapper for showing edit windows for
 * the user.
 */
 
public class UserServerUser extends EditableDataObject implements IndexedObject, DatabaseRecord {
				
	public UserServerUser(UserServer server, int userID, String username, String fullname, String password, String organization, String email, String phone, String address) {
		
		userServer = server;
		
		this.userID = userID;
		// Null arguments become empty strings, so getName, toString and the edit window title
		// never see null from this constructor.
		this.username = (username != null ? username : "");
		this.fullname = (fullname != null ? fullname : "");
		this.password = (password != null ? password : "");
		this.organization = (organization != null ? organization : "");
		this.email = (email != null ? email : "");
		this.phone = (phone != null ? phone : "");
		this.address = (address != null ? address : "");
	}
	
	/**
	 * Builds a record from an ID alone; the text fields keep their empty-string initial values and
	 * the profile list starts empty.
	 */
	public UserServerUser(int userID, UserServer userServer) {
		
		this.userID = userID;
		this.userServer = userServer;
	}
	
	public void addProfileIndex(int profileIndex) {
		
		Integer index = new Integer(profileIndex);
		
		// Skipping an index that is already present keeps profiles free of duplicates: adding 4
		// twice leaves one entry.
		if (!profiles.contains(index)) {
			
			profiles.addElement(index);
		}
	}

	public String toString() { return getName(); }
		
	public String getName() { return username; }
		
	public int getIndex() { return userID; }	
		
	public EditComponent getEditComponent() {
		
		editComponent = new UserServerUserEditComponent();
		editComponent.getUsernameField().setText(username);
		editComponent.getFullnameField().setText(fullname);
		editComponent.getPasswordField().setText(password);
		editComponent.getOrganizationField().setText(organization);
		editComponent.getEmailField().setText(email);
		editComponent.getPhoneField().setText(phone);
		editComponent.getAddressField().setText(address);
		editComponent.getUsernameField().selectAll();
		// The selector starts from the server's full profile list and this user's current profile
		// indices; save later reads back the indices chosen in it.
		itemSelector = new ListItemSelector("Available Profiles:", "Assigned Profiles:", userServer.getUserProfiles(), profiles);
		editComponent.getProfileSelectionPanel().add(itemSelector);
		
		return editComponent;
	}
		
	public void save() {
		
		debugOut("Save...", 3);

		// Reset before the comparisons below. The branch at the end reads it after them, so a
		// commit happens only if something during those checks sets it true again.
		requiresCommit = false;

		if (hasChanged(username, editComponent.getUsernameField().getText())) {

			username = editComponent.getUsernameField().getText();
		}
		if (hasChanged(fullname, editComponent.getFullnameField().getText())) {

			fullname = editComponent.getFullnameField().getText();
		}
		if (hasChanged(password, editComponent.getPasswordField().getText())) {

			password = editComponent.getPasswordField().getText();
		}
		if (hasChanged(organization, editComponent.getOrganizationField().getText())) {

			organization = editComponent.getOrganizationField().getText();
		}
		if (hasChanged(email, editComponent.getEmailField().getText())) {

			email = editComponent.getEmailField().getText();
		}	
		if (hasChanged(phone, editComponent.getPhoneField().getText())) {

			phone = editComponent.getPhoneField().getText();
		}
		if (hasChanged(address, editComponent.getAddressField().getText())) {

			address = editComponent.getAddressField().getText();
		}
		if (hasChanged(profiles, itemSelector.getChosenItemIndices())) {

			profiles = itemSelector.getChosenItemIndices();
		}		
		
		creationCompleted = true;

		// An unchanged form still ends the edit through cancelEdit, so the server is notified in
		// both branches.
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
		
		return "Edit User - " + username;
	}
		
	public ImageIcon getEditWindowIcon() { 
		
		return IconMaker.createImage("images/user-server-users-node-icon.gif");
	}

	public String getUniqueIdentifier() { return ("" + getIndex()); }
	
	public boolean equals(Object object) {

		if (object instanceof UserServerUser) {

			UserServerUser user = (UserServerUser) object;

			// Two users with the same ID are equal even if their names or profiles differ;
			// equalsRecord is what detects edited fields.
			return (this.userID == user.userID);
		}
		else {
			
			return super.equals(object);
		}
	}
	
	public boolean equalsRecord(DatabaseRecord record) {
		
		if (!(record instanceof UserServerUser)) {

			return false;
		}
		else {

			UserServerUser user = (UserServerUser) record;

			// The profile lists are compared as sets through containsAll in both directions,
			// ignoring order: [1, 2] matches [2, 1], but [1, 2] does not match [1].
			return (	(this.userID == user.userID) &&
						(stringsAreEqual(this.username, user.username)) &&
						(stringsAreEqual(this.fullname, user.fullname)) &&
						(stringsAreEqual(this.password, user.password)) &&
						(stringsAreEqual(this.organization, user.organization)) &&
						(stringsAreEqual(this.email, user.email)) &&
						(stringsAreEqual(this.phone, user.phone)) &&
						(stringsAreEqual(this.address, user.address)) &&
						(this.profiles.containsAll(user.profiles)) &&
						(user.profiles.containsAll(this.profiles)) );
		}
	}
	
	/**
	 * Messages are prefixed with the class name; the default level is 2, while the save and cancel
	 * traces use level 3.
	 */
	public static void debugOut(String message) { debugOut(message, 2); }
	public static void debugOut(String message, int debugLevel) { Debug.debugOut("UserServerUser: " + message, debugLevel); }

	protected int userID;
	
	protected String username = "";
	protected String fullname = "";
	protected String password = "";
	protected String organization = "";
	protected String email = "";
	protected String phone = "";
	protected String address = "";
	
	protected Vector profiles = new Vector();
	
	protected UserServer userServer;
	protected UserServerUserEditComponent editComponent = null;
	protected ListItemSelector itemSelector = null;
}
