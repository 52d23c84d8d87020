package com.talrabex.insight.client.personalcollections.mediacreation;

/**
 * ProcessedMediaResults is a data object to hold all info about a source media item, after it has been
 * processed.  It holds info on how many resolutions are needed and the results of each resolution generated.
 */
public class ProcessedMediaResults
{
	/**
	 * The media has not been processed yet.
	 */
	public static final int STATUS_NOT_STARTED = 0;

	/**
	 * The media is currently being processed but some resolutions have yet to be made.
	 */
	public static final int STATUS_INCOMPLETE = 1;

	/**
	 * The media has been processed, and all resolution have been made.
	 */
	public static final int STATUS_COMPLETE = 2;

	/**
	 * The error value
	 */
	public static final int STATUS_ERROR = 3;

	protected SourceMediaItem sourceItem = null;
	protected int status = STATUS_NOT_STARTED;
	protected int mediaType = 1;
	protected int resolutionsNeeded = 0;
	protected ProcessedMediaResolutionResults[] resolutionsGenerated = null;

/**
 * Construct a new ProcessedMediaResults object from a source item only.  No resolutions are needed.
 * @param sourceItem the source media item that we are storing info on
 */
public ProcessedMediaResults(SourceMediaItem sourceItem)
{
	// Leaves resolutionsGenerated null and resolutionsNeeded 0, so a later add creates an empty
	// array and stores nothing.
	this.sourceItem = sourceItem;
}

/**
 * Create a new ProcessedMediaResults object from a SourceMediaItem, and the number of resolutions to store info on.
 * @param sourceItem the source media item that we are storing info on
 * @param resolutionsNeeded the number of resolutions
 */
public ProcessedMediaResults(SourceMediaItem sourceItem, int resolutionsNeeded)
{
	this.sourceItem = sourceItem;
	this.resolutionsNeeded = resolutionsNeeded;
	// Sizes the slot array up front; addGeneratedResolution fills slots by resolution index and
	// may leave some null.
	this.resolutionsGenerated = new ProcessedMediaResolutionResults[resolutionsNeeded];
}

/**
 * Return the status of the ProcessedMediaResults.
 */
public int getStatus()
{
	return status;
}

public SourceMediaItem getSourceMediaItem()
{
	return sourceItem;
}

/**
 * Set the status of the processed media
 * @param newStatus the new status to set the internal status too.
 */
public void setStatus(int newStatus)
{
	this.status = newStatus;
}

/**
 * Set the media type of the processed media
 */
public void setMediaType(int newMediaType)
{
	this.mediaType = newMediaType;
}

/**
 * Get the media type of the processed media
 * @return the media type
 */
public int getMediaType()
{
	return mediaType;
}

/**
 * Get the array of all resolutions processed, or generated thus far
 */
public ProcessedMediaResolutionResults[] getGeneratedResolutions()
{
	// Returns the internal array itself, so changes by the caller show up here. It is null for the
	// one-argument constructor until an add is made.
	return resolutionsGenerated;
}

/**
 * Get the ProcessedMediaResolutionResults for the resolution at the index number specified
 * @param index the index of the processed resolution to return
 * @return the ProcessedMediaResolutionResults, or null if one does not exist
 */
public ProcessedMediaResolutionResults getGeneratedResolution(int index)
{
	// Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException
	// instead of returning null.
	if (resolutionsGenerated != null && index < resolutionsGenerated.length)
	{
		return resolutionsGenerated[index];
	}

	return null;
}

/**
 * Add a generated resolution result, and assign it to a specific index
 * @param generatedResolution the ProcessedMediaResolutionResults to add
 * @param index the index/resolution to assign it to
 */
public void addGeneratedResolution(ProcessedMediaResolutionResults generatedResolution, int index)
{
	// Lazily creates the array with resolutionsNeeded slots. If that count is 0, every later add
	// is silently dropped.
	if (resolutionsGenerated == null)
	{
		resolutionsGenerated = new ProcessedMediaResolutionResults[resolutionsNeeded];
	}

	// Indexes past the end are ignored without error, and a repeated index replaces the earlier
	// result.
	if (index < resolutionsGenerated.length)
	{
		resolutionsGenerated[index] = generatedResolution;
	}
}

/**
 * Get a string representation of the ProcessedMediaResults, used for debug information
 */
public String toString()
{
	// Dereferences sourceItem, so this throws if the item was constructed as null.
	StringBuffer toReturn =
	    new StringBuffer("PMR[status=" + status + "; res needed=" + resolutionsNeeded + "; src=" +
						 sourceItem.sourcePath + "; mtype=" + this.mediaType + "\n");
	// Empty slots print as "null" lines, which shows which resolutions are still missing.
	for (int i = 0; resolutionsGenerated != null && i < resolutionsGenerated.length; i++)
	{
		toReturn.append(" * " + resolutionsGenerated[i] + "\n");
	}

	return toReturn.toString();
}
}
