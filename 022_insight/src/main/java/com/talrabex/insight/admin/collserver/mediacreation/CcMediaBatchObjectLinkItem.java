/*
 * Pairs a source file name with an object link. Only the link is exposed, and it doubles as the
 * display text.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

public class CcMediaBatchObjectLinkItem
{
	protected int batchID = 0;
	protected String sourceFileName = "";
	protected String objectLink = "";
	
	public CcMediaBatchObjectLinkItem(String sourceFileName, String objectLink)
	{ this(0, sourceFileName, objectLink); }
	
	/**
	 * Null names or links become empty strings, so the constructor never leaves these fields null.
	 */
	public CcMediaBatchObjectLinkItem(int batchID, String sourceFileName, String objectLink)
	{
		this.batchID = batchID;
		this.sourceFileName = (sourceFileName==null ? "" : sourceFileName);
		this.objectLink = (objectLink==null ? "" : objectLink);
	}
	
	
	public String getObjectLink()
	{ return objectLink; }
	
	public String toString()
	{ return getObjectLink(); }
}
