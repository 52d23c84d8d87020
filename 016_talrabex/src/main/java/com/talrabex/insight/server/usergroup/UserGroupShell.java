package com.talrabex.insight.server.usergroup;

import java.io.Serializable;

public class UserGroupShell implements Serializable, Cloneable, Comparable
{
	static final long serialVersionUID = -5041453456394835239L;


	/**
	 * ownerID is ignored and always set to -1, and a null code becomes "" so equals can compare
	 * keys.
	 */
	public UserGroupShell(int shareID, int ownerID, String name, String code, boolean savePriv, boolean deletePriv, boolean subFolderPriv)
	{
		this.shareID = shareID;
		this.ownerID = -1; // proj groups have no specific owner
		this.name = name;
		this.codeKey = code == null ? "" : code;  // group may have an unspecified key but it can't be null.
		// savePriv and deletePriv are set once here, while the setters change only write and
		// delete, so the two pairs can diverge.
		this.write = this.savePriv = savePriv;
		this.delete = this.deletePriv = deletePriv;
		this.createSubFolder = subFolderPriv;
	}

	public UserGroupShell(int shareID, int ownerID, String name, boolean savePrivs,
		boolean deletePrivs, boolean createSubFolderPriv)
	{
		this.shareID = shareID;
		this.ownerID = ownerID;
		this.name = name;
		this.codeKey = ""; // default blank string code key
		this.write = this.savePriv = savePrivs;
		this.delete = this.deletePriv = deletePrivs;
		this.createSubFolder = createSubFolderPriv;
	}

	public int getShareID() { return shareID; }

	public String getName() {
		return name;
	}

	public String getCodeKey() {
		return codeKey;
	}

	/**
	* Get the Write privilege for this user for the current share or subfolder.
	* @return a <code>boolean</code> value.
	**/
	public boolean isWritePriv() { return write; }
	
	/**
	* Get the Delete privilege for this user for the current share or subfolder.
	* @return a <code>boolean</code> value.
	**/
	public boolean isDeletePriv() { return delete; }

	/**
	* Get the create folder privilege for this user for the current share or subfolder.
	* @return a <code>boolean</code> value.
	**/
	public boolean isCreateFolderPriv() { return createSubFolder; }

	/**
	* Set the Write privilege for this user for the current share or subfolder.
	* @param write the new <code>boolean</code> value.
	**/
	public void setWritePriv(boolean write) { this.write = write; }
	
	/**
	* Set the Delete privilege for this user for the current share or subfolder.
	* @param delete the new <code>boolean</code> value.
	**/
	public void setDeletePriv(boolean delete) { this.delete = delete; }

	/**
	* Set the create folder privilege for this user for the current share or subfolder.
	* @param createSubFolder the new <code>boolean</code> value.
	**/
	public void setCreateFolderPriv(boolean createSubFolder) { this.createSubFolder = createSubFolder; }

	/**
	 * Equality uses name and code key only; shareID, owner and privileges are ignored, and a null
	 * name or key makes the shell unequal even to itself.
	 */
	public boolean equals(Object other) 
	{
		if (other instanceof UserGroupShell) {
			UserGroupShell otherUGS = (UserGroupShell)other;

			if (this.name == null ||
				this.codeKey == null ||
				otherUGS.name == null ||
				otherUGS.codeKey == null) 
			{ return false; }

			return (this.name.equals(otherUGS.name) && this.codeKey.equals(otherUGS.codeKey));
		}
		else
		{
			return super.equals(other);
		}
	}

	public Object clone() {
		// Goes through the six-argument constructor with codeKey, so the clone's ownerID is always
		// -1 and save/delete privileges are seeded from the current write/delete values.
		return new UserGroupShell(shareID, ownerID, name, codeKey, write, delete, createSubFolder);
	}

	/**
	 * Orders by name only; throws ClassCastException for non-shells and NullPointerException when
	 * either name is null.
	 */
	public int compareTo(Object other) {
		String otherName = ((UserGroupShell)other).getName();
		return name.compareTo(otherName);
	}

	//*****************************************************************************
	//************************ private ivars *********************
	//*****************************************************************************

	/** The id of the share.  -1 if the shell is for a project group */
	private int shareID;

	private int ownerID = -1;

	private String name;

	private String codeKey;

	/**
	* Save privilege for this user for the current share or subfolder.
	**/
	private boolean savePriv = false;

	/**
	* Delete privilege for this user for the current share or subfolder.
	**/
	private boolean deletePriv = false;

	private boolean write = false;
	private boolean delete = false;	
	
	/**
	* Create folder privilege for this user for the current share or subfolder.
	**/
	private boolean createSubFolder = false;
}
