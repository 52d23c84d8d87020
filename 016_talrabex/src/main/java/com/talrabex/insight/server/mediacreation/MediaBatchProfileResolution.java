/*
 * Describes one output resolution of a batch profile. The resolution number indexes the
 * PIXEL_SIZES and DEFAULT_JPEG_COMPRESSIONS tables, and there is a format code and an optional
 * pixel-size override. The code derives the pixel bounds, a relative output directory per media
 * type, and the resolution number for a given pixel size. The constructor attaches a JPEG settings
 * object whose compression comes from the table.
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.collectionmanagement.JPEGImageCreationSettings;

import java.io.File;
import java.io.Serializable;

public class MediaBatchProfileResolution implements IMediaBatchProfileResolution, Serializable{

	static final long serialVersionUID = 6804432998319174173L;

	protected int resolutionNumber;
	protected int format;

	/**
	 * -1 means the PIXEL_SIZES entry for this resolution is used.
	 */
	protected int pixelSize = -1;	// only needed if the default resolution pixel size is not acceptable

	protected JPEGImageCreationSettings jpegSettings;


	public MediaBatchProfileResolution(int resolutionNumber, int format){

		this.resolutionNumber = resolutionNumber;
		this.format = format;

		// this is a wrapper class for the interface to provide only jpeg compression
		// default settings to the interface

		final class InsightJPEGImageCreationSettings implements JPEGImageCreationSettings, Serializable{

			static final long serialVersionUID = -3216412292806089063L;
			protected int jpegCompression;
			protected boolean useBrightness = false;
			protected boolean automaticTrimEdges = false;
			protected boolean forceUpsize = false;
			protected int brightness = 0;
			protected int edgeThreshold = 0;

			public String getName(){

				return "";
			}

			public InsightJPEGImageCreationSettings(int resolutionNumber){

				// A resolution number outside the table throws ArrayIndexOutOfBoundsException
				// while the object is being constructed.
				jpegCompression = DEFAULT_JPEG_COMPRESSIONS[resolutionNumber];
			}

			public int getJpegCompression(){

				return jpegCompression;
			}
		}
		// End InsightJPEGImageCreationSettings wrapper class

		jpegSettings = new InsightJPEGImageCreationSettings(resolutionNumber);
	}


	public int getResolutionNumber(){

		return resolutionNumber;
	}


	public int getFormat(){

		return format;
	}


	public JPEGImageCreationSettings getJpegSettings(){

		return jpegSettings;
	}


	public int getMediaType(){

		// Always 1, which getRelativeDirectoryPath treats as image.
		return 1;
	}


	public int getResolutionPixels(){

		// The override wins whenever it is anything other than -1.
		if(pixelSize != -1){

			return pixelSize;

		}else{

			return PIXEL_SIZES[resolutionNumber];

		}
	}


	public int getMinimumPixelSize(){

		if(resolutionNumber == 0){

			return 0;

		}

		// The lower bound is one above the previous table entry and ignores the override. For
		// example, with PIXEL_SIZES {100, 200, 400}, resolution 2 has minimum 201.
		return PIXEL_SIZES[resolutionNumber-1]+1;
	}


	public String getRelativeDirectoryPath(){

		return getRelativeDirectoryPath(1);
	}


	public String getRelativeDirectoryPath(int mediaType){

		// media type 1 is image
		if(mediaType == 1){
			// Formats 13 and 1 get fixed directories, so their resolution number does not appear
			// in the path.
			if(format == 13){
				return "JP2K";
			}else if(format == 1){
				return "SIDS";
			}else{
				return "Size" + resolutionNumber;
			}
		}

		// Non-image types put resolution 2 directly in the type directory. Others get a
		// subdirectory; for example, media type 3 with resolution 4 gives "VIDEO", the separator,
		// then "Size4".
		if(resolutionNumber == 2){
			return getMediaTypeName(mediaType);
		}

		return getMediaTypeName(mediaType) + File.separator + "Size" + resolutionNumber;
	}

	public void setNonDefaultPixelSize(int pixelSize){

		this.pixelSize = pixelSize;
	}


	/**
	 * Any unlisted media type falls back to "IMAGE".
	 */
	private static String getMediaTypeName(int mediaType){

		if(mediaType == 2){

			return "AUDIO";

		}else if(mediaType == 3){

			return "VIDEO";

		}else if(mediaType == 4){

			return "QTVR";

		}else if(mediaType == 5){

			return "MISC";

		}else if(mediaType == 6){

			return "SOURCE";

		}else{

			return "IMAGE";

		}

	}

	/**
	 * Finds the resolution whose range from the previous entry plus one up to its own entry holds
	 * pixelSize; this expects an ascending table. With {100, 200, 400}: 500 gives 2 and 150 gives
	 * 1. For 50, no step of the loop matches, so the result is 0.
	 */
	public static int determineResolutionForSize(int pixelSize) {
		int resolution = PIXEL_SIZES.length - 1;
		if(pixelSize > PIXEL_SIZES[resolution]){
			// too big
			return resolution;
		}
		for(; resolution > 0; resolution--){
			if(pixelSize <= PIXEL_SIZES[resolution]){
				if(pixelSize > PIXEL_SIZES[resolution - 1]){
					return resolution;
				}
			}
		}
		return 0;
	}
}
