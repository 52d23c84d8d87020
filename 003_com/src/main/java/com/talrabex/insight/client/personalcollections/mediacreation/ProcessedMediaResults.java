package com.talrabex.insight.client.personalcollections.mediacreation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the outcome of processing one source item: its status, media type, the resolution files it
 * generated, and any other media file paths.
 */
public class ProcessedMediaResults
{
	/** Identifies the item being processed has yet to be started. **/
	public static final int STATUS_NOT_STARTED = 0;

	/** Identifies the item being processed has been started but not finished. **/
	public static final int STATUS_INCOMPLETE = 1;

	/** Identifies the item being processed has been completed. **/
	public static final int STATUS_COMPLETE = 2;

	/** Identifies an error occurred while processing the item. **/
	public static final int STATUS_ERROR = 3;

	protected SourceMediaItem sourceItem = null;
	protected int status = STATUS_NOT_STARTED;
	/**
	 * Starts at 1 until setMediaType is called.
	 */
	protected int mediaType = 1;
	protected int resolutionsNeeded = 0;
	protected ProcessedMediaResolutionResults[] resolutionsGenerated = null;
	/** The file paths for media server files other than image files processed as multiple resolutions. **/
	protected List internalMediaFilePaths = null;


	public ProcessedMediaResults(SourceMediaItem sourceItem)
	{
		this.sourceItem = sourceItem;
	}


	/**
	 * Sizes the resolution array to resolutionsNeeded up front. Indexes at or past that size are
	 * ignored later.
	 */
	public ProcessedMediaResults(SourceMediaItem sourceItem, int resolutionsNeeded)
	{
		this.sourceItem = sourceItem;
		this.resolutionsNeeded = resolutionsNeeded;
		resolutionsGenerated = new ProcessedMediaResolutionResults[resolutionsNeeded];
	}

	public int getStatus()
	{
		return status;
	}


	public SourceMediaItem getSourceMediaItem()
	{
		return sourceItem;
	}


	public void setStatus(int newStatus)
	{
		status = newStatus;
	}

	/**
	 * Sets the type of media that was processed.
	 */
	public void setMediaType(int newMediaType)
	{
		mediaType = newMediaType;
	}


	/**
	 * Gets the type of media that was processed.
	 */
	public int getMediaType()
	{
		return mediaType;
	}


	public ProcessedMediaResolutionResults[] getGeneratedResolutions()
	{
		return resolutionsGenerated;
	}


	public ProcessedMediaResolutionResults getGeneratedResolution(int index)
	{
		// An index past the end returns null instead of throwing. A negative index still throws.
		if(resolutionsGenerated != null && index < resolutionsGenerated.length)
		{
			return resolutionsGenerated[index];
		}

		return null;
	}

	public List getInternalMediaFilePaths()
	{
		return internalMediaFilePaths;
	}

	public void setInternalMediaFilePaths(List internalMediaFilePaths)
	{
		this.internalMediaFilePaths = internalMediaFilePaths;
	}

	public void addInternalMediaFilePath(String internalFilePath)
	{
		if(internalMediaFilePaths == null)
		{
			internalMediaFilePaths = new ArrayList();
		}

		internalMediaFilePaths.add(internalFilePath);
	}

	public void addGeneratedResolution(ProcessedMediaResolutionResults generatedResolution, int index)
	{
		if(resolutionsGenerated == null)
		{
			// The array is created lazily. With the one-argument constructor, resolutionsNeeded is
			// 0, so the array is empty and every add is dropped.
			resolutionsGenerated = new ProcessedMediaResolutionResults[resolutionsNeeded];
		}

		if(index < resolutionsGenerated.length)
		{
			resolutionsGenerated[index] = generatedResolution;
		}
	}


	public String toString()
	{
		// Throws a NullPointerException if sourceItem is null.
		StringBuffer toReturn = new StringBuffer("PMR[status=" + status + "; res needed="
				+ resolutionsNeeded + "; src=" + sourceItem.sourcePath + "; mtype=" + mediaType
				+ "\n");
		for(int i = 0; resolutionsGenerated != null && i < resolutionsGenerated.length; i++)
		{
			toReturn.append(" * " + resolutionsGenerated[i] + "\n");
		}

		return toReturn.toString();
	}

}
