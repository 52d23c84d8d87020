package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.personalcollections.mediacreation.MediaProcessingConstants;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

/**
 * MediaImportElement handles information about media files in a list.
 */
public class MediaImportElement
	implements MediaProcessingConstants, ListElement, MediaImportInterface {
	/** An untouched status message for the list */
	public static final String PENDING_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_PENDING_MSG");
	/** The status message to indicate the item is being processed. */
	public static final String PROCESSING_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_PROCESSING_MSG");
	/**
	 * The status message to indicate the item is being built.
	 */
	public static final String BUILDING_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_BUILDING_MSG");
	/** A status message informing the user the element is being uploaded. */
	public static final String UPLOADING_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_UPLOADING_MSG");
	/** The status message to indicate the item has finished processing. */
	public static final String COMPLETE_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_COMPLETE_MSG");
	/** The status message to indicate the item has been processed, but errors occurred. */
	public static final String ERROR_LIT = PersonalCollectionsWizard.getDisplayResource("MIE_ERROR_MSG");
	/** Flag the the item has not been processed. */
	public static final int STATUS_NOT_STARTED = 0;
	/** Flag that the item is being processed. */
	public static final int STATUS_PROCESSING = 1;
	/**
	 * Flag that the item is being built. The value 11 is the same code written to the batch
	 * element for this state.
	 */
	public static final int STATUS_BUILDING = 11;
	/** Flag that the item is uploading to the server. */
	public static final int STATUS_PUBLISHING = 2;
	/** Flag that the item has finished processing. */
	public static final int STATUS_COMPLETE = 3;
	/** Flag that the item has been processed, but errors have occurred. */
	public static final int STATUS_ERROR = 4;
	/** The file name of the source media. */
	protected String filename;
	/** The path of the source media. */
	protected String filepath;
	/** The processing status of the media.*/
	protected int status;
	/** Is the media currently selected by the user. */
	protected boolean selected;
	/** The items displayed to the user: file name, path and status text. */
	protected Object[] displayItems;
	protected boolean webElement;
	protected MediaBatchElement batchElement = null;

	/**
	 * Converts the STATUS into text.
	 *
	 * @param status The status to check.
	 * @return The textual representation of the passed in STATUS.
	 */
	private static String getStatusText(int status) {
		// Any value not listed falls back to the pending text.
		switch (status) {
			case STATUS_COMPLETE:
				return COMPLETE_LIT;
			case STATUS_ERROR:
				return ERROR_LIT;
			case STATUS_BUILDING:
				return BUILDING_LIT;
			case STATUS_PROCESSING:
				return PROCESSING_LIT;
			case STATUS_PUBLISHING:
				return UPLOADING_LIT;
			case STATUS_NOT_STARTED:
			default:
				return PENDING_LIT;
		}
	}

	/**
	 * Instantiates a media import element
	 *
	 * @param batchElement The batch element describing the source media.
	 */
	public MediaImportElement(MediaBatchElement batchElement) {
		this.batchElement = batchElement;
		this.filename = batchElement.getSourceFilename();
		this.filepath = batchElement.getSourceDirectory();

		// map the batch element status onto the list status
		if(batchElement.getStatus() == 0) {
			status = batchElement.getProcessingSubStatus();
		} else if(batchElement.getStatus() == 2) {
			status = STATUS_ERROR;
		} else if(batchElement.getStatus() == 11) {
			status = STATUS_BUILDING;
		} else if((batchElement.getStatus() == 1)
				|| (batchElement.getStatus() == 3)) {
			status = STATUS_COMPLETE;
		}

		if(!InsightUtilities.isEmpty(filename) && filename.toLowerCase().startsWith("http://")) {
			webElement = true;
		}

		// Columns are file name, path and status text; setStatus rewrites only index 2.
		displayItems = new Object [3];
		displayItems[0] = filename;
		displayItems[1] = filepath;
		displayItems[2] = getStatusText(status);
	}

	/**
	 * Is the element currently selected.
	 *
	 * @return boolean dictating if this object is currently selected.
	 */
	public boolean isSelected() {
			return selected;
	}

	/**
	 * Has this item been selected for processing.
	 *
	 * @param selected Set to true if the item should be processed.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Gets the status of the file during the processing lifecycle.
	 * This will be one of the STATUS_* constants.
	 *
	 * @return The status of the file during the process lifecycle.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the current processing status of the element.
	 *
	 * @param status The current status of the element.
	 */
	public void setStatus(int status) {
		this.status = status;

		displayItems[2] = getStatusText(status);

		// Mirrors the list status back to the batch element: complete writes 1, error 2, building
		// 11, and the remaining states write 0 plus a sub status. For example, STATUS_PUBLISHING
		// writes status 0 with sub status 2, which the constructor reads back as
		// STATUS_PUBLISHING. A value outside these constants leaves the batch element unchanged.
		if(batchElement != null) {
			if(status == STATUS_COMPLETE) {
				batchElement.setStatus(1);
			}
			if(status == STATUS_ERROR) {
				batchElement.setStatus(2);
			}
			if(status == STATUS_BUILDING) {
				batchElement.setStatus(11);
			}
			if(status == STATUS_NOT_STARTED ||
				status == STATUS_PROCESSING ||
				status == STATUS_PUBLISHING)
			{
				batchElement.setStatus(0);
				batchElement.setProcessingSubStatus(status);
			}
		}
	}

	public Object[] getDisplayItems() {
		return displayItems;
	}

	public String getFullPath() {
		return InsightUtilities.concatFilepath(filepath, filename);
	}

	public Object getListObject() {
		return displayItems;
	}

	public void setListObject(Object obj) {
		// setStatus later writes index 2 of this array, so a replacement needs at least three
		// entries.
		displayItems = (Object[])obj;
	}
	/**
	 * The line a list pane shows for the element: its columns (file name, path, status text).
	 */
	public String toString() {
		return displayItems[0] + "  (" + displayItems[1] + ")  " + displayItems[2];
	}

	public IMediaBatchElement getMediaBatchElement() {
		return batchElement;
	}
	public boolean isWebElement() {
		return webElement;
	}
}
