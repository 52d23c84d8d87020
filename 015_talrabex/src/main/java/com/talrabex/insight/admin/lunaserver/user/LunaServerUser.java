package com.talrabex.insight.admin.lunaserver.user;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.credential.LunaServerCredential;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
 * The LunaServerUser class.
 * The LunaServerUser class represents a Luna User record of a Luna Server.
 */
public class LunaServerUser extends EditableDataObject
		implements IndexedObject, DatabaseRecord, Comparable
{
	protected int id;
	protected LunaServer lunaServer;
	protected String username = "";
	protected String password = "";
	protected String firstName = "";
	protected String lastName = "";
	protected String email = "";
	protected int credentialId = 0;
	protected int defaultPageSize = 0;
	protected int defaultThumbnailSize = 0;
	protected int defaultGroupId = 0;
	protected int defaultPresentationId = 0;
	protected boolean minimalClientSide = false;
	protected boolean enabled = false;
	protected boolean domainAuthenticationRequired = false;
	protected String displayHelpfulTips = "";
	protected String authenticatorType = "";
	/**
	 * Holds credential ids in the same order as the combo box entries, so a combo index in save()
	 * maps straight to an id.
	 */
	private Vector credentials;
	private List selectableCredentials = new ArrayList();

	protected LunaServerUserEditComponent editComponent = null;
	
	protected ListItemSelector itemSelector = null;

	/**
	 * Creates a user that holds only its id; all other fields keep their defaults.
	 * @param int id
	 * @param LunaServer lunaServer
	 */
	public LunaServerUser(int id, LunaServer lunaServer)
	{
		this.id = id;
		this.lunaServer = lunaServer;
	}

	/*
	 * Creates a user with all of its fields; null strings are stored as empty strings.
	 * 
	 * LunaServer lunaServer
	 * @param int id
	 * @param int credentialId
	 * @param String username
	 * @param String password
	 * @param String firstName
	 * @param String lastName
	 * @param String email
	 * @param int defaultPageSize
	 * @param int defaultThumbnailSize
	 * @param int defaultGroupId
	 * @param int defaultPresentationId
	 * @param boolean minimalClientSide
	 * @param boolean enabled
	 * @param boolean domainAuthenticationRequired
	 * @param String displayHelpfulTips
	 * @param String authenticatorType
	 */
	public LunaServerUser(LunaServer lunaServer, int id, int credentialId,
							String username, String password,
							String firstName, String lastName, String email,
							int defaultPageSize, int defaultThumbnailSize,
							int defaultGroupId, int defaultPresentationId,
							boolean minimalClientSide, boolean enabled,
							boolean domainAuthenticationRequired,
							String displayHelpfulTips, String authenticatorType)
	{
		this.lunaServer = lunaServer;
		this.id = id;
		this.credentialId = credentialId;
		this.username = (username == null) ? "" : username;
		this.password = (password == null) ? "" : password;
		this.firstName = (firstName == null) ? "" : firstName;
		this.lastName = (lastName == null) ? "" : lastName;
		this.email = (email == null) ? "" : email;
		this.defaultPageSize = defaultPageSize;
		this.defaultThumbnailSize = defaultThumbnailSize;
		this.defaultGroupId = defaultGroupId;
		this.defaultPresentationId = defaultPresentationId;
		this.minimalClientSide = minimalClientSide;
		this.enabled = enabled;
		this.domainAuthenticationRequired = domainAuthenticationRequired;
		this.displayHelpfulTips = (displayHelpfulTips == null) ? "" : displayHelpfulTips;
		this.authenticatorType = (authenticatorType == null) ? "" : authenticatorType;
	}

	/**
	 * Lists show the numeric id; getName gives the username.
	 */
	public String toString()	{ return Integer.toString(id); }

	public String getName()		{ return username; }
	
	public String getAuthType() {
		// Keeps the text after the last '.', so "a.b.Cls" gives "Cls". With no '.', lastIndexOf
		// returns -1 and the whole string comes back.
		return authenticatorType.substring(authenticatorType.lastIndexOf('.')+1, authenticatorType.length());
	}
	
	public int getIndex()		{ return id; }

	public int getUserId()		{ return id; }

	public EditComponent getEditComponent()
	{
		// A new edit component is built on every call, replacing any earlier one that save() would
		// otherwise read from.
		editComponent = new LunaServerUserEditComponent();
		
		//populating the credentialComboBox
		credentials = lunaServer.getCredentials();
		// Stays -1 when the user's credentialId is not among the server's credentials, which
		// leaves the combo box with no selection.
		int creIndex = -1;		
		Vector listData = new Vector();
		selectableCredentials.clear();
		for ( Enumeration e = credentials.elements(); e.hasMoreElements(); ) {					
			LunaServerCredential cre = (LunaServerCredential)e.nextElement();			
			// Credential 3 named "Admin" is shown as "3 - Admin".
			listData.addElement(cre.getCredentialId() + " - " + cre.getName());
			selectableCredentials.add(new Integer(cre.getCredentialId()));
			if (cre.getCredentialId() == credentialId) {
				creIndex = selectableCredentials.size()-1;
			}
			
		}
				
		editComponent.getCredentialComboBox().setModel(new DefaultComboBoxModel(listData));
		//set the current credential to be initially selected
		editComponent.getCredentialComboBox().setSelectedIndex(creIndex);
		
		return editComponent;
	}

	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		// Cleared first so the commit decision below reflects only what this save detects.
		requiresCommit = false;

		int credId = this.credentialId;		
		
		// With no selection the index is -1, and with no edit component the call fails. Either way
		// the lookup throws and the stored credential id is kept.
		try{
			credId = ((Integer)selectableCredentials.get(editComponent.getCredentialComboBox().getSelectedIndex())).intValue();
		} catch (Exception e){
			credId = this.credentialId;
		}

		if (hasChanged(this.credentialId, credId))
			this.credentialId = credId;

		// Set whether or not anything changed, so a cancelled edit also counts as completed.
		creationCompleted = true;

		if (requiresCommit)
			lunaServer.commitDataObject(this);
		else
			lunaServer.cancelEdit(this);
	}

	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
        // Released here; getEditComponent builds a fresh one the next time.
        editComponent = null;
		lunaServer.cancelEdit(this);
	}
   // methods to override from EditableDataObject.java.
	/**
	 * Retrieves a title for the edit window for this EditableDataObject.
	 * @return the title for this EditableDataObject's edit window.
	 */
	public String getEditWindowTitle()	{ return "Edit User - " + username; }

	/**
	 * Retrieves the icon for the edit window.
	 * @return the icon for the edit window.
	 */
	public ImageIcon getEditWindowIcon() { return IconMaker.createImage("images/user-server-users-node-icon.gif"); }
	   
	/**
	 * Returns a unique identifier used to locate duplicate visible EditComponent
	 * windows.  Without this override duplicate windows may be allowed.
	 * @return the unique identifier.
	 */
	public String getUniqueIdentifier() { return "" + getIndex(); }

	/**
	 * Determines if two LunaServerUser objects are equal.
	 * Two LunaServerUser objects are considered equal if their id values are equal.
	 */
	public boolean equals(Object obj)
	{
		// Identity is the id alone, so two users with different fields but the same id are equal.
		// Any other type falls back to super.equals.
		if (obj instanceof LunaServerUser)
		{
			LunaServerUser lusr = (LunaServerUser) obj;
			return (id == lusr.id);
		}
		else
			return super.equals(obj);
	}
	
	/**
	 * Determines if two LunaServerUser objects are equal.
	 * Two LunaServerUser objects are considered equal if their id values and
	 * all of their other properties except the credential id are identical.
	 */
	public boolean equalsRecord(DatabaseRecord record)
	{
		if(record instanceof LunaServerUser)
		{
			LunaServerUser r = (LunaServerUser) record;
			
			return (id == r.id
					&& stringsAreEqual(this.username, r.username)
					&& stringsAreEqual(this.password, r.password)
					&& stringsAreEqual(this.firstName, r.firstName)
					&& stringsAreEqual(this.lastName, r.lastName)
					&& stringsAreEqual(this.email, r.email)
					&& r.defaultPageSize == defaultPageSize
					&& r.defaultThumbnailSize == defaultThumbnailSize
					&& r.defaultGroupId == defaultGroupId
					&& r.defaultPresentationId == defaultPresentationId
					&& r.minimalClientSide == minimalClientSide
					&& r.enabled == enabled
					&& r.domainAuthenticationRequired == domainAuthenticationRequired
					&& stringsAreEqual(displayHelpfulTips, r.displayHelpfulTips)
					&& stringsAreEqual(authenticatorType, r.authenticatorType));
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * @param message
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 * @param message
	 * @param level
	 */
	public static void debugOut(String message, int level)
	{
		Debug.debugOut("LunaServerUser: " + message, level);
	}

	public int compareTo(Object o)
	{
		// Users sort by username in case-sensitive String order. Comparing with a non-user throws
		// ClassCastException.
		return username.compareTo(((LunaServerUser) o).username);
	}
}
