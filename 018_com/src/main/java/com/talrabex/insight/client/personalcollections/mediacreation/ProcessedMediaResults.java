package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.server.ImageFile;

import java.util.ArrayList;
import java.util.List;

/** This class encapsulates the output results of generating an image.
 *
 */
public class ProcessedMediaResults
{
  /**
   * The status of this generated media.
   *
   * <br><b>Integer ranges:</b><br>
   *
   * {@link #STATUS_NOT_STARTED} = 0; No media has been generated yet.<br>
   * {@link #STATUS_INCOMPLETE} = 1; Only some of the media specified in the
   * batch profile has been generated.<br>
   * {@link #STATUS_COMPLETE} = 2; All media specified in the batch profile was
   * generated.<br>
   * {@link #STATUS_ERROR} = 3; An error occurred during media generation and
   * the media folder was left empty.<br>
   */
  public static final int STATUS_NOT_STARTED = 0;
  /**
   * STATUS_INCOMPLETE, STATUS_COMPLETE and STATUS_ERROR are the values that setStatus is expected
   * to receive alongside STATUS_NOT_STARTED.
   */
  public static final int STATUS_INCOMPLETE = 1;
  public static final int STATUS_COMPLETE = 2;
  public static final int STATUS_ERROR = 3;

  /**
   * The source media item that was processed.
   */
  protected SourceMediaItem sourceItem = null;

  /**
   * The status of this generated media.
   *
   * <br><b>Integer ranges:</b><br>
   *
   * {@link #STATUS_NOT_STARTED} = 0; No media has been generated yet.<br>
   * {@link #STATUS_INCOMPLETE} = 1; Only some of the media specified in the
   * batch profile has been generated.<br>
   * {@link #STATUS_COMPLETE} = 2; All media specified in the batch profile was
   * generated.<br>
   * {@link #STATUS_ERROR} = 3; An error occurred during media generation and
   * the media folder was left empty.<br>
   */
  protected int status = STATUS_NOT_STARTED;

  /** The total number of resolutions as specified in the batch profile. */
  protected int resolutionsNeeded = 0;

  /**
   * The array of generated resolutions whether it is of image or audio format.
   */
  protected ProcessedMediaResolutionResults[] resolutionsGenerated = null;

  /**
   * Creates an instantiation of this class.
   */
  public ProcessedMediaResults(SourceMediaItem sourceItem)
  {
      // With this constructor the results array stays null until addGeneratedResolution creates it
      // and grows it to fit the indices added.
      this.sourceItem = sourceItem;
  }

  /**
   * Creates an instantiation of this class with the given array size for the
   * generated media results.
   *
   * @param	resolutionCount	The size of array for the generated media
   * 			results.
   */
  public ProcessedMediaResults(SourceMediaItem sourceItem, int resolutionCount)
  {
      this.sourceItem = sourceItem;

      resolutionsNeeded = resolutionCount;
      // Slots start out null and are filled by index, so unfilled resolutions stay null inside the
      // array.
      resolutionsGenerated = new ProcessedMediaResolutionResults[resolutionCount];
  }

  /**
   * The status of this generated media.
   *
   * <br><b>Integer ranges:</b><br>
   *
   * {@link #STATUS_NOT_STARTED} = 0; No media has been generated yet.<br>
   * {@link #STATUS_INCOMPLETE} = 1; Only some of the media specified in the
   * batch profile has been generated.<br>
   * {@link #STATUS_COMPLETE} = 2; All media specified in the batch profile was
   * generated.<br>
   * {@link #STATUS_ERROR} = 3; An error occurred during media generation and
   * the media folder was left empty.<br>
   *
   * @return	The status of this generated media.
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
   * Sets the status of this generated media.
   *
   * @param	status	The status of this generated media.
   */
  public void setStatus(int status)
  {
      this.status = status;
  }

  /**
   * The mediatype that was generated.  Currently either image or audio.
   */
  protected int mediaType = ImageFile.MEDIA_TYPE_IMAGE;

  /**
   * Sets the mediaType this source item will pump out.  Currently either image or audio.
   */
  public void setMediaType(int mediaType)
  {
      this.mediaType = mediaType;
  }

  /**
   * The mediatype that was generated.  Currently either image or audio.
   */
  public int getMediaType()
  {
      return mediaType;
  }

  /**
   * Gets the array of generated media results.
   *
   * @return	The array of generated media results.
   */
  public ProcessedMediaResolutionResults[] getGeneratedResolutions()
  {
      return resolutionsGenerated;
  }

  /**
   * Gets the {@link ProcessedMediaResolutionResults} at the given index in
   * this class' generated results array.
   *
   * @param	index	The index of the generated resolution to return.
   *
   * @return	The {@link ProcessedMediaResolutionResults} at the given index.
   */
  public ProcessedMediaResolutionResults getGeneratedResolution(int index)
  {
      // A negative index is not checked and throws ArrayIndexOutOfBoundsException; an index past
      // the end returns null.
      if (resolutionsGenerated != null && index < resolutionsGenerated.length)
      {
         return resolutionsGenerated[index];
      }

      return null;
  }

  /**
   * A list of strings (absolute paths) that point to the associate package files for this media file.
   */
  protected List internalMediaFilePaths = null;

  /**
   * Returns a list of strings (absolute paths) that point to the associate package files for this media file.
   */
  public List getInternalMediaFilePaths()
  {
      return internalMediaFilePaths;
  }

  /**
   * Sets a list of strings (absolute paths) that point to the associate package files for this media file.
   */
  public void setInternalMediaFilePaths(List internalMediaPaths)
  {
      this.internalMediaFilePaths = internalMediaPaths;
  }

  /**
   * Adds an internal media file path to this file
   */
  public void addInternalMediaFilePath(String internalMediaPath)
  {
      if (internalMediaFilePaths == null)
      {
         internalMediaFilePaths = new ArrayList();
      }

      internalMediaFilePaths.add(internalMediaPath);
  }

  /**
   * Adds the given {@link ProcessedMediaResolutionResults} 
   *
   * @param	result	The generated resolution result to add to this class'
   * 			generated resolutions array.
   * @param	index	The index at which to insert the given result into this
   * 			class' generated resolution array.
   */
  public void addGeneratedResolution(ProcessedMediaResolutionResults result, int index)
  {
      if (resolutionsGenerated == null
            || (resolutionsNeeded == 0 && index >= resolutionsGenerated.length))
      {
         // After the single-argument constructor resolutionsNeeded is 0, so the array is sized
         // (and grown) to fit the given index.
         ProcessedMediaResolutionResults[] grown =
               new ProcessedMediaResolutionResults[Math.max(resolutionsNeeded, index + 1)];
         if (resolutionsGenerated != null)
         {
            System.arraycopy(resolutionsGenerated, 0, grown, 0, resolutionsGenerated.length);
         }
         resolutionsGenerated = grown;
      }

      // When a resolution count was given, an index beyond the array is silently ignored rather
      // than growing the array.
      if (index < resolutionsGenerated.length)
      {
         resolutionsGenerated[index] = result;
      }
  }

  public String toString()
  {
      // Throws NullPointerException if sourceItem is null; null slots in the array print as
      // "null".
      StringBuffer buff = new StringBuffer("PMR[status=" + status
            + "; res needed=" + resolutionsNeeded + "; src=" + sourceItem.sourcePath
            + "; mtype=" + mediaType + "\n");
      ProcessedMediaResolutionResults results;

      for (int i = 0; (resolutionsGenerated != null) && (i < resolutionsGenerated.length); i++)
      {
         results = resolutionsGenerated[i];
         buff.append(" * " + results + "\n");
      }

      return buff.toString();
  }
}
