/*
 * Handles a JPEG 2000 source whose pixel size is read from the Imagesize metadata tag; every other
 * method scales profile resolutions from that size. getProcessedResults only plans output paths
 * and sizes without writing files. generateMinimalJpeg decodes one JPEG beside the source with the
 * JPEG 2000 codec, and copyJp2Image copies the original into a JP2K folder of the output tree.
 * Reading the size also stores all read tags in metaDataSummaryList and creates the metadata tool
 * on first use.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.jpeg2000.JPEG2KExtract;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;
import com.talrabex.insight.server.util.metadata.Tag;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;

import java.awt.Dimension;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SourceJp2Item extends SourceMediaItem
{
	/**
	 * These three are only read and written through the accessors at the end; getDimension
	 * configures its tool from metadataTool, metadataCommandInstallationDir and metadataToolName
	 * instead.
	 */
	protected String extractionCommandInstallationDir = null;
	protected String extractionToolName = null;
	protected MetadataTool extractionTool = null;

	
	public SourceJp2Item(String sourcePath,
	                     String destDirectoryPath,
	                     String lpsDirectory)
	{
		super(sourcePath, destDirectoryPath, lpsDirectory);
	}

	public SourceJp2Item(MediaImportInterface importElement)
	{
		super(importElement);
	}

	/**
	 * Throws instead of returning null when the source size cannot be read.
	 */
	public Vector getActualResolutions(int offset)
		throws Exception
	{
		Vector ampRes = null;
		Dimension dim = getDimension();
		if (dim == null)
		{
			throw new Exception("Dimension is null!");
		}
		ampRes = determineActualResolutions(dim, offset);
		return ampRes;
	}


	/**
	 * Returns null unless the media type is 1 and the format is 13, when no Imagesize tag parses,
	 * or when the tool throws; in that last case the stack trace is printed.
	 */
	private Dimension getDimension()
	{

		MediaFileMetadata metaData = new MediaFileMetadata(sourcePath, miscFileExts);
		metaData.getMetadata();

		int sourceMediaType = metaData.getMediaType();
		int sourceFormat = metaData.getMediaFormat();

		if ((sourceMediaType != 1) ||
		    (sourceFormat != 13))
		{
			return null;
		}
		try
		{
			// Created once and reused; the factory's default tool is used only when neither an
			// install directory nor a tool name is set.
			if(metadataTool == null)
			{
				if ((metadataCommandInstallationDir == null) && (metadataToolName == null))
					{
						metadataTool = MetadataToolFactory.getMetadataTool();
					}
					else
					{
						metadataTool = MetadataToolFactory.getMetadataTool(metadataCommandInstallationDir,
																		 metadataToolName);
					}

			}

			metadataTool.readExifTags(sourcePath, true);

			// get Image size
			List tagList = new ArrayList( metadataTool.getTagList() );
			metaDataSummaryList = tagList;
			if (tagList != null)
			{
				for (Iterator tagItr = tagList.iterator(); tagItr.hasNext();)
				{
					Tag aTag = (Tag)tagItr.next();

					if (aTag.getTagName().equalsIgnoreCase("Imagesize") == true)
					{
						// A value like 4000x3000 splits into width 4000 and height 3000 after
						// trimming. A value that does not split into exactly two parts is skipped
						// and the search goes on.
						String[] dimArray = aTag.getValue().split("x");
						
						if ((dimArray == null) || (dimArray.length != 2))
						{
							continue;
						}
						else
						{
							int width = Integer.parseInt(dimArray[0].trim());
							int height = Integer.parseInt(dimArray[1].trim());
							
							if (aTag.getTagName().equalsIgnoreCase("Imagesize") == true)
							{
									Dimension imageDim = new Dimension(width, height);
									return imageDim;
							}
						}

					}

				} //for loop
			}// null tag
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Works out paths and sizes for each resolution without writing any files. One extra slot is
	 * reserved when the source image is uploaded. Returns null when the source dimension is unknown.
	 */
	public ProcessedMediaResults getProcessedResults()
	{
		Dimension srcDim = getDimension();
		if (srcDim == null)
		{
			return null;
		}
		Vector ampResolutions = determineActualResolutions(srcDim, -1);

		ProcessedMediaResults pmResults;
		if (uploadSourceImage)
		{
			pmResults = new ProcessedMediaResults(this, ampResolutions.size() + 1);
		}
		else
		{
			pmResults = new ProcessedMediaResults(this, ampResolutions.size());
		}
		pmResults.setMediaType(1);

		for (int i = 0; i < ampResolutions.size(); i++)
		{
			IMediaBatchProfileResolution profileResolution =
				(IMediaBatchProfileResolution) ampResolutions.get(i);


			String uniqueFilename;
			uniqueFilename = getImportElement().getMediaBatchElement().getSourceFilename();


			// Determine whether this resolution will be converted to another format.  
			// Coerce filename to match.
			if(profileResolution.getFormat() == 0)
			{
				// Format 0 output is JPEG, so scan.jp2 becomes scan.jpg; this expects the name to
				// contain a period.
				int index_period = uniqueFilename.lastIndexOf('.');
				uniqueFilename = uniqueFilename.substring(0, index_period) + ".jpg";
			}

			try{
				// Encoded as UTF-8 URL text, so a space becomes '+'; if encoding throws, the plain
				// name is kept.
				uniqueFilename = URLEncoder.encode(uniqueFilename, "UTF-8");
			}catch (UnsupportedEncodingException e) {e.printStackTrace();}
		
			// Determine output path
			String outputFolderPath = destDirectory + File.separator +
			                          profileResolution.getRelativeDirectoryPath() +
			                          File.separator + lpsPath.replace('/',File.separatorChar);
			String outputFilepath = outputFolderPath + File.separator + uniqueFilename;
			int height, width;

			// Calculate scaling ratio.
			float ratio = getScalingRatio(
				(int) srcDim.getWidth(), (int) srcDim.getHeight(), profileResolution);
			// Capping at 1 prevents upscaling: a 4000x3000 source with ratio 0.25 gives 1000x750,
			// while a ratio of 1.5 is cut to 1 and keeps 4000x3000.
			if(ratio > 1)
				ratio = 1;
			height = (int) (srcDim.getHeight() * ratio);
			width = (int) (srcDim.getWidth() * ratio);
			Dimension resDim = new Dimension(width, height);

			ProcessedMediaResolutionResults pmrResolution =
				new ProcessedMediaResolutionResults(
					profileResolution, outputFilepath, uniqueFilename, resDim,
					profileResolution.getMediaType(),
					profileResolution.getFormat());

			// The slot is the profile's resolution number, not the loop index.
			pmResults.addGeneratedResolution(pmrResolution,
					profileResolution.getResolutionNumber());
		}
		return pmResults;
	}


	/**
	 * Decodes one JPEG, sized from a resolution near the top of the list, next to the source, then
	 * copies the source if uploadSourceImage is set. Six or more resolutions are required or an
	 * exception is thrown. Conversion errors are printed and do not stop the copy.
	 */
	public void generateMinimalJpeg(ProcessedMediaResults results)
		throws Exception
	{

		IMediaBatchProfileResolution jpgResolution=null;
		Dimension srcDim = getDimension();
		Vector ampResolutions = determineActualResolutions(srcDim, -1);
		int decreasedResolution=0;
		if ((ampResolutions != null) && (ampResolutions.size()>5))
		{

			// Walks down from the last index, tests entry i-1 for format 0 and takes entry i,
			// counting misses in decreasedResolution. With 7 entries, a match at index 5 picks
			// index 6 with count 0; a first match at index 4 picks index 5 with count 1.
			for (int i = ampResolutions.size()-1; i>1; i--)
			{
				if(((IMediaBatchProfileResolution) ampResolutions.get(i-1)).getFormat() == 0)
				{
					jpgResolution = (IMediaBatchProfileResolution) ampResolutions.get(i);
					break;
				}
				decreasedResolution++;
			}
		}
		else
		{
			throw new Exception("The JP2K image is too small.");

		}
		int height, width;


		float ratio = getScalingRatio((int) srcDim.getWidth(), (int) srcDim.getHeight(), jpgResolution);

		if(ratio > 1)
			ratio = 1;

		height = (int) (srcDim.getHeight() * ratio);
		width = (int) (srcDim.getWidth() * ratio);
		Dimension jpgDim = new Dimension(width, height);


		try
		{
			File srcFile = new File(sourcePath);
			String filename = srcFile.getName();
			String fullPathSrcName = srcFile.getParent();
			int lastIdx = filename.lastIndexOf(".");
			filename = filename.substring(0,lastIdx);
			// For /in/scan.jp2 the output is /in/scan.jpg; the source name must contain a period.
			String outputFileName = filename +".jpg";

			// The miss count becomes the decoder's level reduction factor.
			convertJP2KImage(sourcePath, fullPathSrcName+File.separator+ outputFileName, jpgDim, decreasedResolution);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (uploadSourceImage)
		{
			copySourceImage(results, (int) srcDim.getWidth(), (int) srcDim.getHeight());
		}
	}

	/**
	 * Same decode as the book class but with a caller-chosen reduction factor; the region string
	 * again puts height before width. Errors are logged and rethrown.
	 */
	private void convertJP2KImage(String jp2kImage, String outputImagePath, Dimension dim, int reductionLevel)
			throws Exception
		{
			//configure jp2k codec
			JPEG2KCodec.configure(); //initialise

			//create a command string for jpx->jpg operations
			try
			{
				int startPtY = 0;
				int startPtX = 0;
				int endPtY = (int)dim.getHeight();
				int endPtX = (int)dim.getWidth();

				String extractArea = "{"+startPtY+","+startPtX+"},{"+endPtY+","+endPtX+"}";
			
				//Prepare the decoding parameters.
				IJPEG2KDecodeParam decParam = JPEG2KCodec.getDefaultJPEG2KDecodeParam();
				decParam.setLevelReductionFactor(reductionLevel);
				decParam.setRegion(extractArea);

				JPEG2KExtract.extractImage(jp2kImage, outputImagePath, decParam, false);
			}catch(Exception e)
			{
				debugOut("Error while generating the thumbnail images for the book " + e.toString());
				throw e;
			}
		}
	/**
	 * Copies the untouched source to destDirectory/JP2K/<lpsPath>/<encoded name>. A failed copy is
	 * only logged; nothing is returned or thrown.
	 */
	protected void copyJp2Image()
	{
		String outputFolderPath = destDirectory + File.separator + "JP2K" + File.separator + lpsPath.replace('/',File.separatorChar);
		String uniqueFilename = getImportElement().getMediaBatchElement().getSourceFilename();
		try{
			uniqueFilename = URLEncoder.encode(uniqueFilename, "UTF-8");
		}catch (UnsupportedEncodingException e) {	debugOut("Exception in encoding source file name " + e,3);}

		String outputFilepath = outputFolderPath +File.separator + uniqueFilename;

		debugOut("Output file path: \"" + outputFilepath + "\"", 3);

		// ensure output dirs exist
		new File(outputFolderPath).mkdirs();

		debugOut(
			"Copying Jp2 image "
				+ uniqueFilename
				+ " file to destination.");
	

		if (CoreUtilities.copyFileBytes(sourcePath, outputFilepath))
		{
			debugOut("Successfully copied file \"" + sourcePath + "\" to \"" + outputFilepath + "\".");
		}
		else
		{
			debugOut("Could not copy file \"" + sourcePath + "\" to \"" + outputFilepath + "\".");
		}
	}
	public String getExtractionCommandInstallationDir() {
		return extractionCommandInstallationDir;
	}

	public void setExtractionCommandInstallationDir(
		String extractionCommandInstallationDir) {
		this.extractionCommandInstallationDir = extractionCommandInstallationDir;
	}

	public String getExtractionToolName() {
		return extractionToolName;
	}

	public void setExtractionToolName(String extractionToolName) {
		this.extractionToolName = extractionToolName;
	}

	public MetadataTool getExtractionTool() {
		return extractionTool;
	}

	public void setExtractionTool(MetadataTool extractionTool) {
		this.extractionTool = extractionTool;
	}

}
