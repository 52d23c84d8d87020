package com.talrabex.insight.browser.wrappers;

/**
 * Encapsulates a group in the BrowserInsight Group workspace.  Basically a struct with methods
 * for access.
 */
public class BrowserInsightGroupWorkspaceWrapper
{
	/**
	 * The int fields start at 0 until their setters are called. A count of 0 cannot be told apart
	 * from one that was never set.
	 */
	protected int groupID;
	protected int imageCount;
	protected int recordCount;
	protected int cursor;

	/**
	 * This is null until setCollectionConfiguration is called. The passed object is kept as is, so
	 * one configuration can be shared by many groups.
	 */
	protected BrowserInsightCollectionConfiguration collectionConfig;

	/**
	 * Default constructor.
	 */
	public BrowserInsightGroupWorkspaceWrapper()
	{ }

	/**
	 * Returns the ID of this group.
	 */
	public int getGroupID()
	{
		return groupID;
	}
	/**
	 * Returns the number of images in this group.
	 */
	public int getImageCount()
	{
		return imageCount;
	}
	/**
	 * Returns the number of records in this group.
	 */
	public int getRecordCount()
	{
		return recordCount;
	}
	/**
	 * Returns a cursor to a location in this group.
	 */
	public int getCursor()
	{
		return cursor;
	}

	/**
	 * Returns the BrowserInsightCollectionConfiguration object that describes the current Trinity collection.
	 */
	public BrowserInsightCollectionConfiguration getCollectionConfiguration()
	{
		return collectionConfig;
	}


	/**
	 * Sets the ID of this group.
	 */
	public void setGroupID( int groupID )
	{
		this.groupID = groupID;
	}
	/**
	 * Sets the image count of this group.
	 */
	public void setImageCount( int imageCount )
	{
		this.imageCount = imageCount;
	}
	/**
	 * Sets the record count of this group.
	 */
	public void setRecordCount( int recordCount )
	{
		this.recordCount = recordCount;
	}
	/**
	 * Sets the cursor of this group.
	 */
	public void setCursor( int cursor )
	{
		this.cursor = cursor;
	}

	/**
	 * Sets the BrowserInsightCollectionConfiguration object.
	 * @param cc The BrowserInsightCollectionConfiguration object.
	 */
	public void setCollectionConfiguration( BrowserInsightCollectionConfiguration cc )
	{
		collectionConfig = cc;
	}
}
