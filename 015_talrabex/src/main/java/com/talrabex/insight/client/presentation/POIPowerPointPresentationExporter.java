package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.groupworkspace.PrintExportHandler;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableBoolean;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.SlideShow;

public class POIPowerPointPresentationExporter extends PowerPointPresentationExporter
{

	public static void debugOut (String aString)
		{
		debugOut (aString, 2);
		}

	public static void debugOut (String aString, int aDebugLevel)
		{
		Debug.debugOut ("POIPresentationExporter: " + aString, aDebugLevel);
		}

	public static final String POWER_POINT_TEMPLATE_FILENAME = "empty.ppt";

	public static final String POI_EXPORT_IMAGE_DIRECTORY_NAME = "poi_pres_files";

	protected String pptName = null;

	protected SlideShow ppt = null;

	protected File imageDir = null;

	public POIPowerPointPresentationExporter(ImageSeries aPresentation,
									  int mode,
									  String destPath,
									  ProgressListener progListener,
									  MutableBoolean isCancelled,
									  PrintExportHandler printExportHandler)
	{
		super(aPresentation, mode, destPath, progListener, isCancelled, printExportHandler);

		debugOut("POIPowerPointPresentationExporter()");
	}


    protected void constructDestinationDirectories()
    {
		debugOut("constructDestinationDirectories()");
		// No separator is inserted here, so mDestinationPath must already end with one.
		mParentDirectoryPath = mDestinationPath + InsightHelper.encodeFilename (mPresentationName);
		checkDir(mParentDirectoryPath);

		// Generated JPEGs go in this subdirectory, which processEndofExport deletes once the
		// presentation has been written.
		mImageDirectoryPath = mParentDirectoryPath + File.separator + POIPowerPointPresentationExporter.POI_EXPORT_IMAGE_DIRECTORY_NAME;

		imageDir = checkDir(mImageDirectoryPath);

		return;
	}

	/**
	* Preprocess stuff. If step is 0 this is before the display list is iterated
	* otherwise this method is called for each exportSlide in the exportSlides list.
	*
	* @param step Preprocess this
	*/
	protected void preprocess(int step)
	{
		debugOut("preprocess()");
		switch (step)
			{
			// Directories are created only on the first call (step 0). processStartPage and
			// processExportSlide build paths from them, so preprocess(0) must run first.
			case 0:
					{
					constructDestinationDirectories();
					}
				break;
			default:
			}

		return;
	}

	protected String processStartPage()
	{
		debugOut("processStartPage()");
		String ret = "";
		// The output file always sits in the parent directory under the fixed name pres.ppt.
		pptName = mParentDirectoryPath + File.separator + "pres.ppt";

		//
		// create the new slide show data structure
		//

		try
			{
			// This relative name resolves against the process working directory. If the template
			// is not found there, an empty slide show is used instead.
			File existFile = new File (POWER_POINT_TEMPLATE_FILENAME);

			debugOut("The ppt template file exists: " + existFile.exists());

			if (existFile != null && existFile.exists())
				{
				//load the template ppt to model the new one after
				ppt = new SlideShow (new HSLFSlideShow (POWER_POINT_TEMPLATE_FILENAME));
				}
			else
				{
				ppt = new SlideShow();
				}
			}
		catch (IOException e)
			{
			// If loading fails, ppt stays null and no slides can be added later.
			debugOut("processStartPage: Error: " + e.getMessage());
			e.printStackTrace();
			}

		return ret;
	}

	protected void writeToDisk (SlideShow aPresentation, File aFile)
		{
		//save to disk
		if (aPresentation != null && aFile != null)
			{
			FileOutputStream out = null;

			try
				{
				//writing the file to disk
				out = new FileOutputStream (aFile);
				aPresentation.write(out);
				out.close();
				}
			catch (java.io.FileNotFoundException e)
				{
				debugOut ("writeToDisk: Error: " + e.getMessage());
				e.printStackTrace();
				throw new RuntimeException ("presentation write error", e);
				}
			catch (java.io.IOException e)
				{
				debugOut ("writeToDisk: Error: " + e.getMessage());
				e.printStackTrace();
				throw new RuntimeException ("presentation write error", e);
				}
			finally
				{
				try
					{
					if (out != null)
						{
						out.close();
						}
					}
				catch (java.io.IOException e)
					{
					}
				}
			}
		}

	protected void processFileList()
	{
		for (int i = 0; i < exportSlides.size(); i++)
			{
			debugOut("processFileList() : exportSlides: i: " + i);

			//
			// Check for a cancellation request
			//
			if (mIsCancelled.getValue() == true)
				{
				break;
				}

			PresentationExportSlide onePES = (PresentationExportSlide)exportSlides.get(i);

			processExportSlide (onePES, i + 1);
			}
	}

	protected void processExportSlide (PresentationExportSlide aPES, int aPageNum)
		{
		//
		// Create a new slide container
		//
		org.apache.poi.hslf.model.Slide s = null;

		try
			{
			s = ppt.createSlide();
			}
		catch (IOException e)
			{
			debugOut("processExportSlide: " + e.getMessage());
			e.printStackTrace();
			}

		//
		// "Process" the images
		//
		// This will create new files from the original image slides in the master slide list
		//

		List slideImages = aPES.getExportImages();

		Dimension genImageSize = null;

		boolean isOK = false;  // flag to signal whether or not we've completed the build ok

		//
		// Process the images - sometimes takes a lot of time
		//

		for (int j = 0; j < slideImages.size(); j++)
			{
			boolean isProcessedOK = false;

			PresentationExportImage onePEI = (PresentationExportImage)slideImages.get(j);

			debugOut("\n\n");
			debugOut("Processing [Slide-" + aPageNum + ",Image-" + (j + 1) + "] (@" + onePEI.getSlide ().hashCode() + ").");
			//
			// Check for previous processing
			//  If an image has been processed it is stored in a data structure which
			//  relates the processed image to the "master" image it came from
			//

			if (onePEI.isProcessed() == true)
				{
				//
				//	Just re-use the processed image
				//
				debugOut("Image (@" + onePEI.getSlide ().hashCode() + ") already processed.");

				String genFilename = onePEI.getGenFilename();
				genImageSize = onePEI.getGenImageSize();

				isProcessedOK = InsightUtilities.isNonEmpty(genFilename) && genImageSize != null;
				}
			else
				{
				//
				//	Construct a filename and process & write the image to disk
				//
				debugOut("Image (@" + onePEI.getSlide ().hashCode() + ") not yet processed.");

				String onePESfilename = InsightUtilities.zeroPad (aPageNum, 4) + "_image" + InsightUtilities.zeroPad (j+1, 3) + ".jpg";

				genImageSize = PresentationExportImageManipulator.processImageForHtml (onePEI.getSlide(), mAuthorScreenSize, mTargetScreenSize, mImageDirectoryPath + File.separator + onePESfilename);

				// Remember what file was generated from the original image...

				markProcessedImage (onePEI.getSlide(), onePESfilename, genImageSize);
				// markProcessedImage runs even when processing failed, recording a null size for
				// that image.
				isProcessedOK = genImageSize != null;
				}

			// This holds only the last image's result. A slide with no images leaves it false and
			// fails below.
			isOK = isProcessedOK;

			if (isProcessedOK == false) // image processing failure!
				{
				// Throwing here aborts the whole export rather than just skipping the slide.
				throw new RuntimeException ("image processing error");
				}

			if (mProgressListener != null)
				{
				// Progress advances once per image and once more per slide.
				mProgressStep++;
				mProgressListener.setProgress(mProgressStep);
				debugOut("Set progress: " + mProgressStep);
				}
			}

		if (isOK == false)
			{
			throw new RuntimeException ("image processing error encountered");
			}

		debugOut ("generating slide code");

		for (int j = 0; j < slideImages.size(); j++)
			{
			PresentationExportImage onePEI = (PresentationExportImage)slideImages.get(j);

			//
			// compute picture size and position
			//
			Rectangle onePESaspect = translateToActual (onePEI.getSlide ().getWindowRectangle(), 900, 640);
			Dimension resizedDim = resizedImageDimension (onePESaspect, onePEI);

			//
			// Define the picture to add
			//

			if (ppt != null && onePEI != null)
				{

				String onePESfilename = onePEI.getGenFilename();
				String destPath = mImageDirectoryPath + File.separator + onePESfilename;

				debugOut ("processExportSlide(...): onePEI.getGenFilename(): " + onePEI.getGenFilename());
				debugOut ("processExportSlide(...): destinationPath: " + destPath);

				// The picture is read from the generated file, so the image directory must still
				// exist at this point.
				int idx;
				try
					{
					idx = ppt.addPicture(new File(destPath), org.apache.poi.hslf.model.Picture.JPEG);
					}
				catch (IOException e)
					{
					debugOut ("processExportSlide: " + e.getMessage());
					e.printStackTrace();
					throw new RuntimeException ("image processing error", e);
					}

				org.apache.poi.hslf.model.Picture pict = new org.apache.poi.hslf.model.Picture(idx);
				// The position comes from the mapped rectangle, while the size comes from the
				// resized image dimension.
				pict.setAnchor(new Rectangle (onePESaspect.x, onePESaspect.y, resizedDim.width, resizedDim.height));
				s.addShape(pict);
				}
			}

		if (mProgressListener != null)
			{
			mProgressStep++;
			mProgressListener.setProgress(mProgressStep);
			debugOut("Set progress: " + mProgressStep);
			}

		}

	protected void processEndofExport()
	{
		//save to disk
		File destFile = checkFile (pptName);
		writeToDisk (ppt, destFile);
		// Deletion must follow writeToDisk, because the generated JPEGs are the source of the
		// embedded pictures.
		deleteTemporaryDirectory (imageDir);
	}

	/**
	 * Delete a temporary image directory
	 *
	 * @param aDirectory File object which is the directory that contains the temporary image files
		 *
		 * @return whether the directory was deleted
	 */
	protected boolean deleteTemporaryDirectory (File aDirectory)
		{

		boolean isDeleted = false;

		if (aDirectory != null && aDirectory.isDirectory())
			{
			// Only direct children are removed. Any nested subdirectory is left in place and makes
			// the final delete fail.
			File imageFiles[] = aDirectory.listFiles();

			if (imageFiles != null)
				{
				for (int i = 0; i < imageFiles.length; i ++)
					{
					File oneFile = imageFiles[i];

					if (oneFile != null)
						{
						oneFile.delete();
						}
					}
				}

			isDeleted = aDirectory.delete();
			}

		if (isDeleted == true)
			{
			// The message always prints mImageDirectoryPath, whichever directory was actually
			// passed in.
			debugOut("deleteTemporaryDirectory: Deleted a temporary image dir: " + mImageDirectoryPath);
			}
		else
			{
			debugOut("deleteTemporaryDirectory: Could not delete a temporary image dir: " + mImageDirectoryPath);
			}

		return (isDeleted);
		}

}
