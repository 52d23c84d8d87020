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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
* Presentation exporter implementation for creating PPT presentations using POI
*/
public class POIPowerPointPresentationExporter extends PowerPointPresentationExporter
{
	public final static String POWER_POINT_TEMPLATE_FILENAME = "empty.ppt";
	public final static String POI_EXPORT_IMAGE_DIRECTORY_NAME = "poi_pres_files";

	/** For logging setup */
	public static void debugOut  (String s) { debugOut(s, Debug.MEDIUM); }
	public static void debugOut  (String s, int level) { Debug.debugOut("POIPresentationExporter: " + s, level); }

	protected String pptName = null;
	protected SlideShow ppt = null;
	protected File imageDir = null;

	/** Basic constructor */
	public POIPowerPointPresentationExporter (ImageSeries pImageSeries, int pResolution, String pDirectoryPath,
											  ProgressListener pProgressListener, MutableBoolean pIsCancelled,
											  PrintExportHandler exportHandler)
	{
		super(pImageSeries, pResolution, pDirectoryPath, pProgressListener, pIsCancelled, exportHandler);
		debugOut("POIPowerPointPresentationExporter()");
	}


	/**
	* Creates the presentation directory and its temporary image directory
	*/
	protected void constructDestinationDirectories()
	{
		debugOut("constructDestinationDirectories()");
		// destination: "dirSlash" + presentation.name
		mParentDirectoryPath = mDestinationPath + InsightHelper.encodeFilename(mPresentationName);
		checkDir(mParentDirectoryPath);

		// destination: "dirSlash" + presentation.name + "slash" + "POI_EXPORT_IMAGE_DIRECTORY_NAME"
		mImageDirectoryPath = mParentDirectoryPath + File.separator + POI_EXPORT_IMAGE_DIRECTORY_NAME;
		// Kept as a File so the end of export can delete this directory and its images.
		imageDir = checkDir(mImageDirectoryPath);
	}

	protected void preprocess(int phase )
	{
		debugOut("preprocess()");
		switch (phase)
		{
			// Directories are created only in phase 0; other phases do nothing here.
			case 0:
				constructDestinationDirectories();
				break;
			default:
				break;
		}
	}

	/**
	* create a POI SlideShow and a name for the ppt file
	*/
	protected String processStartPage()
	{
		File template = null;
		debugOut("processStartPage()");
		// Output name is fixed, so every export writes pres.ppt into the presentation's own
		// folder.
		pptName = mParentDirectoryPath + File.separator + "pres" + ".ppt";

		try
		{
			template = new File(POWER_POINT_TEMPLATE_FILENAME);
			debugOut("The ppt template file exists: " + template.exists());
			if (template != null && template.exists())
			{
				// A template in the working directory is used when present so its masters and
				// layout carry over; otherwise a blank slideshow is created.
				ppt = new SlideShow((new HSLFSlideShow(POWER_POINT_TEMPLATE_FILENAME)));
			}
			else
			{
				ppt = new SlideShow();
			}
		}
		catch (IOException e)
		{
			// On failure ppt stays null; slide processing then has no slideshow to use and
			// writeToDisk skips writing.
			debugOut("processStartPage: Error: " + e.getMessage());
			e.printStackTrace();
		}
		// No page text is produced for this format, so the return value is empty.
		return "";
	}

	/**
	* Writes that ppt-slideshow to a file, which is associated with an OutputStream associated with a FileOutputStream
	*  in order to write it to disk.
	*/
	protected void writeToDisk( SlideShow pPpt, File pFile )
	{
		if(pPpt != null && pFile != null)
		{
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(pFile);
				pPpt.write(out);
				// The stream is closed again in finally; the second close is harmless for a file
				// stream.
				out.close();
			} // end of try
			catch(FileNotFoundException fe)
			{
				debugOut("writeToDisk: Error: " + fe.getMessage());
				fe.printStackTrace();
				throw new RuntimeException("presentation write error", fe);
			} // end of catch
			catch(IOException ie)
			{
				debugOut("writeToDisk: Error: " + ie.getMessage());
				ie.printStackTrace();
				throw new RuntimeException("presentation write error", ie);
			} // end of catch
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e) { }
				}
			} // end of finally
		} // end of if
	} // end of writeToDisk

	// operate the list of slides and process each one for rendering in the ppt
	protected void processFileList()
	{
		for (int i = 0; i < exportSlides.size(); i++)
		{
			debugOut("processFileList() : exportSlides: i: " + i);
			// Cancellation is checked only between slides; a slide already started runs to
			// completion.
			if (mIsCancelled.getValue()) break;
			// Slide numbers passed on start at 1 and feed the generated image names.
			processExportSlide((PresentationExporter.PresentationExportSlide)exportSlides.get(i), i + 1);
		}
	}

	/**
	* Processes one slide's presentation export images
	*/
	protected void processExportSlide (PresentationExporter.PresentationExportSlide pExportSlide, int pExportSlideCount)
	{
		Slide slide = null;
		try
		{
			// If creation fails the slide stays null and adding shapes later will fail.
			slide = ppt.createSlide();
		}
		catch(Exception ie)
		{
			debugOut("processExportSlide: " + ie.getMessage());
			ie.printStackTrace();
		} // end of catch

		List exportImages = pExportSlide.getExportImages();
		PresentationExporter.PresentationExportImage onePEI = null;
		String issName = null;
		Dimension imageSize = null;
		boolean imageProcessSuccess = false;

		/* cycle through each of the export images for the list of images for one slide */
		for (int i = 0; i< exportImages.size(); i++)
		{
			imageProcessSuccess = false;
			onePEI = (PresentationExporter.PresentationExportImage)exportImages.get(i);

			debugOut("\n\n");
			debugOut("Processing [Slide-" + pExportSlideCount + ",Image-" + (i+1) + "] (@" + onePEI.getSlide().hashCode() + ").");

			if (onePEI.isProcessed())
			{
				// image has already been processed
				debugOut("Image (@" + onePEI.getSlide().hashCode() + ") already processed.");
				issName = onePEI.getGenFilename();
				imageSize = onePEI.getGenImageSize();
				// Reused images count as successful only if an earlier pass left both a generated
				// file name and a size; otherwise the slide fails below.
				imageProcessSuccess = InsightUtilities.isNonEmpty(issName) && imageSize != null;
			}
			else
			{
				// image has not been processed; process it
				debugOut("Image (@" + onePEI.getSlide().hashCode() + ") not yet processed.");
				// construct the filename for the image to be generated
					// Format: "SlideNo" + "_image" + "NumberOfImage" + ".jpg"
				issName = InsightUtilities.zeroPad(pExportSlideCount, 4) + "_image" + InsightUtilities.zeroPad(i + 1, 3) + ".jpg";

				// process the image from whatever is needed, in order to generate the resized image
					// generate this image into the temporary "POI_EXPORT_IMAGE_DIRECTORY_NAME" directory
					// specify the image file name to be "SlideNo" + "_image" + "NumberOfImage" + ".jpg"
				imageSize = PresentationExportImageManipulator.processImageForHtml(onePEI.getSlide(), mAuthorScreenSize,
																				   mTargetScreenSize, mImageDirectoryPath + File.separator + issName);

				// mark the status of the processed image
				markProcessedImage(onePEI.getSlide(), issName, imageSize);
				imageProcessSuccess = (imageSize != null);
			}

			// check for errors in the image creation process
			if (!imageProcessSuccess)
			{
				// error occurred in the image processing, throw an exception
				throw new RuntimeException("image processing error");
			}

			// since the image for the slide has been generated we increase the progress
			if (mProgressListener != null)
			{
				// One progress step per image, plus one more per finished slide below, so the
				// listener's total must count both.
				mProgressListener.setProgress(++mProgressStep);
				debugOut("Set progress: " + mProgressStep);
			}
		} // end of for #1


		/* Generation of slides code */

		//  check here if the images for the list are ok
		if (!imageProcessSuccess)
		{
			// error occurred in the image processing, throw an exception
			throw new RuntimeException("image processing error encountered");
		}

		// start to generate the slide, add all images to it
		debugOut("generating slide code");
		// Second pass runs only after every image of this slide was produced; the first pass
		// throws on any failure, so a slide never gets a partial set of pictures from here.
		for (int i = 0; i< exportImages.size(); i++)
		{
			onePEI = (PresentationExporter.PresentationExportImage)exportImages.get(i);

			// translate to the actual positions
			final Rectangle topAxis = translateToActual(onePEI.getSlide().getWindowRectangle(), 900, 640);
			// compute the resized image dimension for this position
			final Dimension dim = resizedImageDimension(topAxis, onePEI);


			if (ppt != null && onePEI != null)
			{
				issName = onePEI.getGenFilename(); //file name format: '0060_image001.jpg'
				String destinationPath = mImageDirectoryPath + File.separator + issName;
				debugOut("processExportSlide(...): onePEI.getGenFilename(): " + onePEI.getGenFilename()); //0060_image001.jpg
				debugOut("processExportSlide(...): destinationPath: " + destinationPath); //destination: image directory + "slash" + issName

				// Reads the JPEG written earlier into the image directory; the file must still
				// exist here, so the directory is deleted only at the end of export.
				int imageIndex;
				try { imageIndex = ppt.addPicture((new File(destinationPath)), Picture.JPEG); }
				catch (IOException ioe) { throw new RuntimeException("image processing error", ioe); }
				Picture picture = new Picture(imageIndex);

				// create the rectangle
				Rectangle rectangle = new Rectangle(topAxis.x, topAxis.y, dim.width, dim.height);
				// set the rectangle to the picture
				picture.setAnchor(rectangle);
				// add the picture to the corresponding slide
				slide.addShape(picture);
			}
		} // end of for

		// since the image for the slide has been added, increase the progress
		if (mProgressListener != null)
		{
			mProgressListener.setProgress(++mProgressStep);
			debugOut("Set progress: " + mProgressStep);
		}
	}

	// write to disk
	protected void processEndofExport()
	{
		// Writing happens before the image directory is removed, because the pictures were read
		// from it when added.
		writeToDisk(ppt, checkFile(pptName));
		deleteTemporaryDirectory(imageDir);
	}

	// delete the temporary directory of images
	protected boolean deleteTemporaryDirectory(File directory)
	{
		boolean isImageTempDirDeleted = false;
		if (directory != null && directory.isDirectory())
		{
			File f = null;
			File imageFiles[] = directory.listFiles();

			//case A: check if there is something to delete in the "POI_EXPORT_IMAGE_DIRECTORY_NAME" directory
			if (imageFiles != null)
			{
				// Removes only direct files; a subdirectory would remain and make the final
				// directory delete fail.
				for (int i = 0; i < imageFiles.length; i++)
				{
					f = imageFiles[i];
					if (f != null)
					{
						f.delete(); // case A: if yes, delete
					}
				}
			}

			// case B: remove (empty) the "POI_EXPORT_IMAGE_DIRECTORY_NAME" directory, which is part of the ppt directory
			isImageTempDirDeleted = directory.delete();

		}

		if (isImageTempDirDeleted)
		{
			debugOut("deleteTemporaryDirectory: Deleted a temporary image dir: " + mImageDirectoryPath);
		}
		else
		{
			debugOut("deleteTemporaryDirectory: Could not delete a temporary image dir: " + mImageDirectoryPath);
		}
		return isImageTempDirDeleted;
	}
}
