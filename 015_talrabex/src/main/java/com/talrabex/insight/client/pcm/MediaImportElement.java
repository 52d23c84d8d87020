package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.personalcollections.mediacreation.MediaProcessingConstants;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

/**
 * An object that represents a media element and its status in the upload/process
 * cycle.
 *
 */
public class MediaImportElement implements MediaProcessingConstants, ListElement {

//-------------------------------------------------------------------------------------------------
	
	public static final int STATUS_NOT_STARTED 	= 0;
	/**
	 * The STATUS_ values run 0 to 4 in upload/process order; the constructor and setStatus
	 * translate them to and from the batch element's own codes.
	 */
	public static final int STATUS_PROCESSING 		= 1;
	public static final int STATUS_PUBLISHING 		= 2;	
	public static final int STATUS_COMPLETE		= 3;
	public static final int STATUS_ERROR			= 4;		
	
	/**
	 * The labels are resolved once, when the class loads, so a change of display resources later
	 * on is not picked up.
	 */
	public static final String PENDING_LIT		= 
			PersonalCollectionsWizard.getDisplayResource("MIE_PENDING_MSG");
	
	public static final String PROCESSING_LIT 	= 
			PersonalCollectionsWizard.getDisplayResource("MIE_PROCESSING_MSG");		
	
	public static final String UPLOADING_LIT 	= 
			PersonalCollectionsWizard.getDisplayResource("MIE_UPLOADING_MSG");
	
	public static final String COMPLETE_LIT 	= 
			PersonalCollectionsWizard.getDisplayResource("MIE_COMPLETE_MSG");
	
	public static final String ERROR_LIT 		= 
			PersonalCollectionsWizard.getDisplayResource("MIE_ERROR_MSG");
	
	protected String filename;
	protected String filepath;
	protected int status;
	
	protected boolean selected;
	protected Object[] displayItems;	
		
//-------------------------------------------------------------------------------------------------
	
	/**
	 * Returns the String that represents the current status for this element.
	 * @param status the desired status flag.
	 * @return a String that reflects an appropriate status String.
	 */ 
	private static String getStatusText(int status){
		
		// Any value outside 0 to 4 falls through to the pending label rather than failing, so an
		// unknown status reads as pending.
		switch (status){
			case STATUS_NOT_STARTED: 
				return PENDING_LIT;
				
			case STATUS_PROCESSING: 
				return PROCESSING_LIT;
			 
			case STATUS_PUBLISHING: 
				return UPLOADING_LIT;
				
			case STATUS_COMPLETE: 
				return COMPLETE_LIT;
				
			case STATUS_ERROR: 
				return ERROR_LIT;
				
			default:
				return PENDING_LIT;		
		}
		
		
	}
	
//-------------------------------------------------------------------------------------------------	
	
	// reference to the underlying batch element
	protected MediaBatchElement batchElement = null;
	
	/**
	 * Creates an object that represents an element in the media processing list.
	 * @param batchElement the batch element wrapped by this element
	 */
	public MediaImportElement(MediaBatchElement batchElement){	
		// A null batch element fails on the next line, so the null check in setStatus only matters
		// for subclasses that clear the field later.
		this.batchElement = batchElement;		
		this.filename = batchElement.getSourceFilename();
		this.filepath = batchElement.getSourceDirectory();
		
		// map the batch element status onto this element's status
		if (batchElement.getStatus() == 0){
			// use substatus if this is still in the batcher (pending)
			status = batchElement.getProcessingSubStatus();
		}
		else if (batchElement.getStatus() == 2){
			// Batch status 2 is the error state; it is the inverse of the mapping in setStatus.
			status = STATUS_ERROR;
		}
		else if (batchElement.getStatus() == 1 ||
				batchElement.getStatus() == 3){
			// Batch statuses 1 and 3 both count as complete here, but setStatus only ever writes 1
			// back.
			status = STATUS_COMPLETE;
		}
		
		// Column order is file name, directory, status text; setStatus rewrites index 2 in place,
		// so the array needs at least three slots.
		displayItems = new Object[3];
				
		displayItems[0] = filename;
		displayItems[1] = filepath;
		displayItems[2] = getStatusText(status);
	}
	
//-------------------------------------------------------------------------------------------------
	
	/**
	 * Returns true if this element has been selected by the user.
	 * 
	 * @return true if the user has selected this element, otherwise false.
	 */
	public boolean isSelected(){
		return selected;
	}
	
//-------------------------------------------------------------------------------------------------
	
	/**
	 * Sets this element to be selected or unselected.
	 * 
	 * @param selected if true this element will be selected.
	 */
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
//-------------------------------------------------------------------------------------------------
	
	/**
	 *  Returns the current status for this element.
	 * 
	 * @return the value of the current element status.
	 */
	public int getStatus(){
		return status;
	}
	
//-------------------------------------------------------------------------------------------------
	
	/**
	 * Sets the current status for this element.
	 * 
	 * @param status the element status.
	 */
	public void setStatus(int status){
		this.status = status;
		// The status column is refreshed before the batch element is touched, so the list shows
		// the new label even when no batch element is linked.
		displayItems[2] = getStatusText(status);
		
		if (batchElement != null){
			
			// link to batch element status flags
			if (status == STATUS_COMPLETE) {
				// COMPLETE writes batch status 1 and ERROR writes 2, the reverse of the
				// constructor's mapping.
				batchElement.setStatus(1);
			}
			
			if (status == STATUS_ERROR) {
				batchElement.setStatus(2);
			}
			
			if ((status == STATUS_NOT_STARTED) || 
					(status == STATUS_PROCESSING) ||
					(status ==  STATUS_PUBLISHING)){
				
				// The three in-progress states share batch status 0, and the exact stage is kept
				// in the sub-status so the constructor can recover it. For example, PUBLISHING (2)
				// becomes batch status 0 with sub-status 2.
				batchElement.setStatus(0);
				batchElement.setProcessingSubStatus(status);
			}
		}		
	}
	
//-------------------------------------------------------------------------------------------------
	
	/**
	 * Returns an array of objects that correspond to the fields that are to be displayed
	 * for this element.  Each element in the array represents one field.
	 * 
	 * @return an array of objects that represent fields for a given element. 
	 */
	public Object[] getDisplayItems(){
		return displayItems;
	}
	
	// get the full path from the file name and the filepath
	public String getFullPath(){
		return InsightUtilities.concatFilepath(filepath,filename);
	}
	
//-------------------------------------------------------------------------------------------------

	@Override
	public Object getListObject() {
		return displayItems;
	}
	
//-------------------------------------------------------------------------------------------------

	@Override
	public void setListObject(Object listObject) {
		// The list may replace the display array; it must be an Object[] with at least three
		// entries, or the cast here or the write in setStatus fails.
		this.displayItems = (Object[]) listObject;
	}
	
	// return the wrapped batchElement
	public IMediaBatchElement getMediaBatchElement(){
		return batchElement;
	}


}
