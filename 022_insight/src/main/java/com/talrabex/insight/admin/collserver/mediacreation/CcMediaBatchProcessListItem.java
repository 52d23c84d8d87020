/*
 * Represents one row of a media batch process list: a batch, an optional stored batch element, an
 * object link and a source file. The row is built either from loose parts or from a stored
 * element, whose file path, name and key supply the other parts. toString joins status, source
 * file, destination path, destination name and link into one display line. getDestinationFilename
 * builds placeholder-style names from the source file or the batch ID.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import java.io.File;

/**
 * Media Batch Process List Item
 */
 
public class CcMediaBatchProcessListItem
{
	/**
	 * Literal tokens that getDestinationFilename places into generated names;
	 * DISPLAY_FIELD_SEPARATOR separates the fields that toString joins.
	 */
	protected static String SPS_PLACEHOLDER = "<SPS-DIRECTORY>\\";
	protected static String FILE_EXT_PLACEHOLDER = ".EXT";
	protected static String FILE_RESOLUTION_CODE_PLACEHOLDER = "R";
	protected static String FILE_SEQUENCE_CODE_PLACEHOLDER = "SSS";
	protected static String DISPLAY_FIELD_SEPARATOR= ",   ";
	
	protected CcMediaBatch batch = null;
	protected CcMediaBatchElement batchElement = null;
	protected CcMediaBatchObjectLinkItem objectLinkItem = null;
	protected CcMediaBatchSourceFileItem sourceFileItem = null;
	/**
	 * Show "--" until a setter runs; the setters turn null into an empty string instead.
	 */
	protected String destinationPath = "--";
	protected String destinationFilename = "--";
	
	
	/* ------------------ CONSTRUCTORS ------------------ */
	
	public CcMediaBatchProcessListItem(CcMediaBatch batch, CcMediaBatchObjectLinkItem objectLinkItem, CcMediaBatchSourceFileItem sourceFileItem)
	{ 
		this.batch = batch;
		this.objectLinkItem = objectLinkItem; 
		this.sourceFileItem = sourceFileItem;
	}
	
	/**
	 * With a null element, every part stays null and the getters fall back to their defaults.
	 */
	public CcMediaBatchProcessListItem(CcMediaBatchElement batchElement)
	{
		if(batchElement!=null)
		{
			this.batch = batchElement.getBatch();
			this.batchElement = batchElement;
			this.objectLinkItem = new CcMediaBatchObjectLinkItem(batchElement.getSrcFilename(), batchElement.getObjectKey());
			// Joins the stored directory and file name into one File for the source item.
			this.sourceFileItem = new CcMediaBatchSourceFileItem(new File(batchElement.getSrcFilepath(), batchElement.getSrcFilename()));
		}
	}
	
	
	/* ------------------ GET Accessors ------------------ */
	
	public CcMediaBatchObjectLinkItem getObjectLinkItem()
	{ return objectLinkItem; }
	
	public CcMediaBatchSourceFileItem getSourceFileItem()
	{ return sourceFileItem; }
	
	public CcMediaBatch getBatch()
	{ return batch; }
	
	/**
	 * The element getters return placeholders when there is no stored element: 0 for the ID and
	 * status, -1 for the media ID.
	 */
	public int getBatchElementID()
	{
		if(batchElement!=null)
			return batchElement.getBatchElementID();
		return 0;
	}
	
	public int getBatchElementStatus()
	{
		if(batchElement!=null)
			return batchElement.getStatus();
		return 0;
	}
	
	public long getDestMediaID()
	{
		if(batchElement!=null)
			return batchElement.getDestMediaID();
		return -1;
	}
	
	
	/* ------------------ SET Accessors ------------------ */
	
	public void setDestinationPath(String destinationPath)
	{ this.destinationPath = (destinationPath==null ? "" : destinationPath); }
	
	
	public void setDestinationFilename(String destinationFilename)
	{ this.destinationFilename = (destinationFilename==null ? "" : destinationFilename); }
	
	
	/* ------------------ OBJECT IMPLEMENTATION METHODS ------------------ */
	
	public String toString()
	{
		// The status is taken from getBatchElementStatus, so rows with no element show the text
		// for status 0.
		StringBuffer sbName = new StringBuffer();
		
		// Field 1: STATUS OF BATCH ELEMENT
		sbName.append(CcMediaBatchElement.getStatusToString(getBatchElementStatus()) + " - ");
		
		// Field 2: BIG-FILE NAME
		sbName.append(sourceFileItem!=null ? sourceFileItem.getFileParent() : " -- ");
		// Appends the parent and the separator-prefixed name, which gives the full source path; if
		// there is no source item, each part becomes " -- ".
		sbName.append(sourceFileItem!=null ? File.separator + sourceFileItem.getFileName() : " -- ");
		
		// Field 3: LPS FOLDER(S)/DISK(S)
		sbName.append(DISPLAY_FIELD_SEPARATOR + destinationPath);
		
		// Field 4: LPS FILE NAME
		sbName.append(DISPLAY_FIELD_SEPARATOR + destinationFilename);
		
		// Field 5: OBJECT-LINK
		sbName.append(DISPLAY_FIELD_SEPARATOR + (objectLinkItem != null ? objectLinkItem.getObjectLink() : " -- "));
		
		return sbName.toString();
	}
	
	
	/**
	 * With inSpsDir true, the name comes from the source file: for example, photo.tif gives
	 * photo.EXT.
	 */
	public String getDestinationFilename(boolean inSpsDir)
	{
		if(inSpsDir)
			return sourceFileItem.getFileNameWithoutExtension() + FILE_EXT_PLACEHOLDER;
		else
		{
			// Batch ID
			StringBuffer batchIdBuffer = new StringBuffer(batch.getBatchID() +"");
			// Pads the batch ID to four digits with leading zeros: batch 42 gives 0042RSSS.EXT.
			// IDs that already have four or more digits are left as they are, so 12345 gives
			// 12345RSSS.EXT.
			while(batchIdBuffer.length() < 4)
				batchIdBuffer.insert(0, '0');
			return batchIdBuffer.toString() + FILE_RESOLUTION_CODE_PLACEHOLDER + FILE_SEQUENCE_CODE_PLACEHOLDER + FILE_EXT_PLACEHOLDER;
		}
	}
}
