package com.talrabex.insight.server.usergroup;

import java.io.Serializable;

/**
 * An object of this class is used to store information about a share folder/subfolder.
 */

public class ShareFolder implements Serializable {

	/**
	 * Keep this value fixed so serialized folders stay readable across builds.
	 */
	private static final long serialVersionUID = 5700756030796170744L;

	/** Completely unrestricted private share folders grouping, 2's complement */
	public static final int SHARE_FOLDER_ALL	 				= 0x80000000;
	/** Special search group for unassigned top-level folders */
	public static final int SHARE_FOLDER_UNOWNED 				= -1;
	/** Root child search group */
	public static final int SHARE_FOLDER_ROOT	 				= 0;

	/** The ShareFolder's shareID */
	int shareID;
	/** The ShareFolder's folderID */
	int folderID;
	/** The folderID of the ShareFolder's top-level parent */
	int ownerID;
	/** The folderID of the parent of the ShareFolder */
	int parentID;
	/** The number of subfolders in the folder */
	int childCount;
	/** The nesting depth (indentation level) of the ShareFolder */
	int nestingLevel;
	/** Whether this ShareFolder is a private folder or not */
	boolean isPrivate;
	/** The name of the ShareFolder */
	String folderName;
	/** The name of the ShareFolder's shareName */
	String shareName;

	/**
	 * Creates a new ShareFolder.
	 */
	public ShareFolder(String sn, int sID, int fid, int oid, int pid, boolean isp, String fn, int cc)
	{
		// The nesting level always starts at 0 and must be set later by whatever builds the tree.
		shareName = sn;
		shareID = sID;
		folderID = fid;
		ownerID = oid;
		parentID = pid;
		isPrivate = isp;
		folderName = fn;
		childCount = cc;
		nestingLevel = 0;
	}

	/**
	 * Returns the shareID of the ShareFolder.
	 * @return The ShareFolder's shareID.
	 */
	public int getShareID()	
	{
		return shareID;	
	}

	/**
	 * Returns the folderID of the ShareFolder.
	 * @return The ShareFolder's folderID.
	 */
	public int getFolderID()
	{
		return folderID;	
	}

	/**
	 * Returns the folderID of the ShareFolder's top-level parent.
	 * @return The ShareFolder's ownerID
	 */
	public int getOwnerID()
	{
		return ownerID;	
	}

	/**
	 * Returns the folderID of the ShareFolder's parent.
	 * @return The ShareFolder's parentID
	 */
	public int getParentFolderID()
	{
		return parentID;	
	}

	/**
	 * Returns the number of child ShareFolders the ShareFolder has.
	 * This value can be set, however does not take privileges into account.
	 * @return The number of child folders in the ShareFolder.
	 */
	public int getChildCount()
	{
		return childCount;
	}

	/**
	 * Sets the child count for this ShareFolder.
	 * @param count The new number of child folders for this ShareFolder.
	 */
	public void setChildCount(int count)	
	{	
		childCount = count;	
	}

	/**
	 * Returns the nesting level of the ShareFolder. Used by data structures to determine
	 * how deeply a folder is from it's root folder.
	 * @return The ShareFolder's nesting level.
	 */
	public int getNestingLevel() 
	{
		return nestingLevel;
	}

	/**
	 * Sets the nesting level for this ShareFolder. Used by data structures to determine
	 * how deeply a folder is from it's root folder.
	 */
	public void setNestingLevel(int level) 
	{
		nestingLevel = level; 
	}

	/**
	 * Returns the name of the ShareFolder.
	 * @return The ShareFolder's folder name.
	 */
	public String getName()
	{
		return folderName;	
	}

	/**
	 * Returns the name of the folder's share.
	 * @return The ShareFolder's share name.
	 */
	public String getShareName()
	{
		return shareName;	
	}

	/**
	 * Indicates whether or not this ShareFolder is private or not.
	 * @return <code>true</code> if this ShareFolder is private, <code>false</code> otherwise.
	 */
	public boolean isPrivate()	
	{	
		// An unowned folder is never reported private, even if it was created with the private
		// flag.
		return ownerID!=SHARE_FOLDER_UNOWNED && isPrivate;	
	}
}
