package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;

import java.awt.Dimension;

/**
 * This class encapsulates the output results of generating an image of a given
 * {@link IMediaBatchProfileResolution}.
 *
 */
public class ProcessedMediaResolutionResults {

  /**
   * The resolution profile that this generated resolution was based upon.
   */
  public IMediaBatchProfileResolution resolution = null;

  /** The absolute path to the generated file. */
  public String generatedFilepath = null;

  /** The filename of the generated image */
  public String filename = null;

  /**
   * The height and width of the generated resolution if it is in some sort of
   * image format.
   */
  public Dimension generatedDimensions = null;

  /**
   * Whether the generated resolution is of image or audio format.
   */
  public int mediaType = ImageFile.MEDIA_TYPE_IMAGE;

  /**
   * The format the resolution was written in.
   */
  public int format = ImageFile.IMAGE_TYPE_JPEG;

  /**
   * Creates an instantiation of this class.
   *
   * @param	resolution	The resolution profile that this generated
   * 			resolution was based upon.
   * @param	generatedFilepath	The absolute path to the generated file.
   * @param	filename	The filename of the generated file.
   * @param	generatedDimensions	The height and width of the generated
   * 			resolution if it is in some sort of image format.
   * @param	mediaType	Whether the generated resolution is of image or audio
   * 			format.
   * @param	format	The format the resolution was written in.
   */
  public ProcessedMediaResolutionResults(IMediaBatchProfileResolution resolution,
      String generatedFilepath, String filename, Dimension generatedDimensions, int mediaType,
      int format) {
    // The filename argument is stored last; the order has no effect on behaviour.
    this.resolution = resolution;
    this.generatedFilepath = generatedFilepath;
    this.generatedDimensions = generatedDimensions;
    this.mediaType = mediaType;
    this.format = format;
    this.filename = filename;
  }

  public String toString() {
    // Throws NullPointerException if resolution or generatedDimensions is null, for example for
    // audio results built without dimensions.
    return ("PMRR[res=" + resolution.getResolutionNumber() + "; w="
        + generatedDimensions.width + ", h=" + generatedDimensions.height + "; \""
        + generatedFilepath + "\"");
  }
}
