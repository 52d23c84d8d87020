/*
 * Wraps a media batch element as a selectable list row whose five local status codes are kept in
 * step with the batch element's coarse status and processing sub-status. The constructor reads the
 * batch element's state into a local status and builds a three-column display array (file name,
 * directory, status text). setStatus changes the local code, rewrites the status column and writes
 * the matching state back to the batch element. The list reads and replaces that same array
 * through getListObject and setListObject.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.personalcollections.mediacreation.MediaProcessingConstants;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

public class MediaImportElement
    implements MediaProcessingConstants,
               ListElement,
               MediaImportInterface
{
    /**
     * Codes 0 to 2 are also what the batch element stores as its processing sub-status while open,
     * because the constructor copies that sub-status straight into status.
     */
    public static final int STATUS_NOT_STARTED = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_PUBLISHING = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_ERROR = 4;

    public static final String PENDING_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_PENDING_MSG");
    public static final String PROCESSING_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_PROCESSING_MSG");
    public static final String UPLOADING_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_UPLOADING_MSG");
    public static final String COMPLETE_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_COMPLETE_MSG");
    public static final String ERROR_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_ERROR_MSG");

    protected String filename;
    protected String filepath;
    protected int status;
    protected boolean selected;
    protected Object[] displayItems;
    protected MediaBatchElement batchElement = null;

    /**
     * Codes outside 0 to 4 fall back to the pending text, so a status of 7 displays as
     * PENDING_LIT.
     */
    private static String getStatusText(int status)
    {
        switch (status)
        {
            case STATUS_NOT_STARTED: return PENDING_LIT;
            case STATUS_PROCESSING: return PROCESSING_LIT;
            case STATUS_PUBLISHING: return UPLOADING_LIT;
            case STATUS_COMPLETE: return COMPLETE_LIT;
            case STATUS_ERROR: return ERROR_LIT;
            default: return PENDING_LIT;
        }
    }

	public MediaImportElement(MediaBatchElement mEle)
	{
	    batchElement = mEle;
		this.filename = mEle.getSourceFilename();
		this.filepath = mEle.getSourceDirectory();

		// batch element status: 0 = open, 2 = error, 1 and 3 = finished
		if (mEle.getStatus() == 0)
		{
		    // The sub-status is copied as is, so an open element with sub-status 1 becomes
		    // STATUS_PROCESSING.
		    status = mEle.getProcessingSubStatus();
		}
		else if (mEle.getStatus() == 2)
		{
		    status = STATUS_ERROR;
		}
		else if ((mEle.getStatus() == 1) ||
		         (mEle.getStatus() == 3))
		{
		    status = STATUS_COMPLETE;
		}

		// Any other batch status leaves status at its int default of 0 (STATUS_NOT_STARTED), which
		// displays as pending; column 2 must stay the status text because setStatus overwrites
		// that index.
		displayItems = new Object[3];
		displayItems[0] = filename;
		displayItems[1] = filepath;
		displayItems[2] = getStatusText(status);
	}

	public boolean isSelected()
	{
	    return selected;
	}

	public void setSelected(boolean selected)
	{
	    this.selected = selected;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Mirrors the new code onto the batch element: COMPLETE sets batch status 1, ERROR sets 2, and
	 * the three in-progress codes set 0 plus that code as sub-status. A code outside 0 to 4 leaves
	 * the batch element untouched while the display shows pending.
	 */
	public void setStatus(int status)
	{
	    this.status = status;
	    displayItems[2] = getStatusText(status);

	    if (batchElement != null)
	    {
	        if (status == STATUS_COMPLETE)
	        {
	            batchElement.setStatus(1);
	        }
	        if (status == STATUS_ERROR)
	        {
	            batchElement.setStatus(2);
	        }
	        if ((status == STATUS_NOT_STARTED) ||
	            (status == STATUS_PROCESSING) ||
	            (status == STATUS_PUBLISHING))
	        {
	            batchElement.setStatus(0);
	            batchElement.setProcessingSubStatus(status);
	        }
	    }
	}

	public Object[] getDisplayItems()
	{
		return displayItems;
	}

	public String getFullPath()
	{
		return InsightUtilities.concatFilepath(filepath, filename);
	}

    //-- ListElement
    public Object getListObject()
    {
        // Returns the live array, not a copy, so later setStatus calls show through to holders; a
        // replacement passed to setListObject needs at least three entries or setStatus fails on
        // index 2.
        return displayItems;
    }

    //-- ListElement
    public void setListObject(Object obj)
    {
        displayItems = (Object[])obj;
    }

    public IMediaBatchElement getMediaBatchElement()
    {
        return batchElement;
    }
};
