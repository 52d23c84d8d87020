package com.talrabex.insight.client.presentation;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.groupworkspace.PrintExportHandler;
import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableBoolean;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.WebLinkData;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class handles the conversion and exporting of a presentation to an HTML
 * structure. The actual work being done by some extensions of this abstract class.
 */
public abstract class PresentationExporter
{
	public final static String INSIGHT_IMAGES_DIRECTORY_NAME	= "images";
	public final static String BACK_PRESENTATION_IMAGE_FILE_NAME		= "export-pres-back.gif";

	public final static String FINAL_SLIDE_PRESENTATION_IMAGE_FILE_NAME	= "export-pres-finalslide.gif";
	public final static String FIRST_SLIDE_PRESENTATION_IMAGE_FILE_NAME = "export-pres-firstslide.gif";

	public final static String FORWARD_PRESENTATION_IMAGE_FILE_NAME		= "export-pres-forward.gif";
	public final static String START_PRESENTATION_IMAGE_FILE_NAME		= "export-pres-start.gif";
	public final static String STOP_PRESENTATION_IMAGE_FILE_NAME		= "export-pres-stop.gif";
	public final static String HTML_START_FILE_NAME = "pres.html";

	/** The name of the directory where all image files will be placed */
	public final static String EXPORT_HTML_DIRECTORY_NAME  = "pres_files";
	public final static String EXPORT_IMAGE_DIRECTORY_NAME = "pres_files";
	public final static String EXPORT_JS_DIRECTORY_NAME	 = "pres_files";

	/** The type of line sepator being used */
	protected static final String NL = System.getProperty("line.separator");

	public final static int NAVIGATION_IMAGE_HEIGHT = 22;

	public final static int V_BROWSER_TOOLBAR_HEIGHT   = 180;
	public final static int H_BROWSER_SCROLLBAR_WIDTH = 20;

	//this many characters should be contained in each slide image file name
	public final static int MIN_FILE_NAME_CHAR = 3;

	/** Should the image and all ImageLinks be centered in the HTML page */
	protected static final boolean CENTER_SLIDE_CONTENTS = true;

	/** The initial size of the StringBuffer */
	protected static final int STRBUF_SIZE = 2500;

	/** This object is notified when the export completes */
	protected PrintExportHandler printExportHandler;

	/**
	 * Convenience method for writing debug messages to the error output stream.
	 * @param pMessage	The debug message to display to the user.
	 */
	public static void debugOut(String pMessage)
	{
		debugOut(pMessage, Debug.MEDIUM);
	}

	/**
	 * Convenience method for writing debug messages to the error output stream.
	 * @param pMessage	The debug message to display to the user.
	 * @param pLevel		The error level for this message.
	 */
	public static void debugOut(String pMessage, int pLevel)
	{
		Debug.debugOut("PresentationExporter: " + pMessage, pLevel);
	}

	/**
	 * Appends an appropriate line separator to the given text.
	 * @param text  The text to write
	 * @return	  The text followed by the line separator
	 */
	protected static String writeLine(String text)
	{
		if ( text != null ) {
			return text + NL;
		}
		else {
			return NL;
		}
	}

	/**
	 * Returns an appropriate line separator.
	 * @return	  The line separator
	 */
	protected static String writeLine()
	{
		return writeLine(null);
	}

	/**
	 * Checks to see if the automatically generated HTML file exists.
	 * It does this by trying to open the file as a File object.
	 * If the file does exist, then it is deleted
	 * @param pPath		The string representation of the file to open
	 * @return			The File object that was generated
	 */
	protected static File checkFile(String pPath)
	{
		// An existing file is deleted but not recreated; the caller writes it later. A failed
		// delete is ignored.
		File htmlFile = new File(pPath);
		if ( htmlFile.exists() )
			htmlFile.delete();

		return htmlFile;
	}

	protected TrinityCollectionInfo getTCIForPEI(PresentationExportImage pei)
	{
		// The key is built from the slide's institution, collection and VC IDs, and is looked up
		// among the selected collections.
		CollectionKeyWrapper key =
			new CollectionKeyWrapper(pei.getSlide().getInstitutionID(), pei.getSlide().getCollectionID(), pei.getSlide().getVCID());

		return TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, key);
	}


	/**
	 * Checks to see if the directory exists and creates it if needed.
	 * @param pDir The string representing the File to open
	 * @return The File object that was either created or open
	 */
	protected static File checkDir(String pDir)
	{
		File mkDir = new File(pDir);

		if ( mkDir.exists() == false )
			mkDir.mkdirs();

		return mkDir;
	}



	/**
	 * Takes a vector of LinkData and separates them to just AnnotationLinkData objects
	 * @param linkData	The vector containing all of the LinkData objects
	 * @return		A vector containing just AnnotationLinkData objects
	 */
	public static Vector getAnnotations(Vector linkData)
	{
		Vector v = new Vector();
		for(Iterator iter = linkData.iterator(); iter.hasNext();)
		{
			LinkData d = (LinkData)iter.next();
			if ( d instanceof AnnotationLinkData) {
				v.add(d);
			}
		}

		return v;
	}

	/**
	 * Takes a vector of LinkData and separates them to just WebLinkData objects
	 * @param linkData	The vector containing all of the LinkData objects
	 * @return		A vector containing just WebLinkData objects
	 */
	public static Vector getLinks(Vector linkData)
	{
		Vector v = new Vector();
		for(Iterator iter = linkData.iterator(); iter.hasNext();)
		{
			LinkData d = (LinkData)iter.next();
			if ( d instanceof WebLinkData) {
				v.add(d);
			}
		}

		return v;
	}

	/** The name of the InsightImageSeries */
	protected String mPresentationName = "";

	/** The original Dimension object detailing the Author's screen size */
	protected Dimension mAuthorScreenSize = null;

	/** The target Dimension object detailing the Export screen size */
	protected Dimension mTargetScreenSize = null;

	/** The X screen resolution */
	protected int mScreenWidth = 0;

	/** The Y screen resolution */
	protected int mScreenHeight = 0;

	/** This is the root directory where the HTML pages will be created */
	protected String mDestinationPath = null;
	/** This is the parent directory of the generated files */
	protected String mParentDirectoryPath = null;
	/** This is the directory where all of the Images will be placed */
	protected String mImageDirectoryPath = null;
	/** This is the directory where all of the XML is placed */
	protected String mXmlDirectoryPath = null;

	/** The ImageSeries used to get the slide elements */
	protected ImageSeries mImageSeries = null;

	/** The list of slides to export **/
	protected List exportSlides = null;
	/**
	 * This is the ProgressListener that tracks how much work has been done
	 * and how much is left to do.
	 */
	protected ProgressListener mProgressListener = null;

	/** This is how many steps we have completed **/
	protected int mProgressStep = 0;

	/** Set to the reference of the MutableBoolean provided by the progress
	 * dialog. If the user cancels the export, it sets the value of this
	 * boolean to true, which stops file generation within this class
	 * as soon as routines check for its setting. */
	protected MutableBoolean mIsCancelled = null;

	/** Include Descriptive Data - Author, Caption, Creation Date, Description, Source etc. */
	protected boolean includeDescriptiveData = false;
	/** Include Annotations */
	protected boolean includeAnnotations = false;

	/**
	 * This creates an instance of one of the extensions of this abstract class
	 * @param pImageSeries The ImageSeries to be converted/exported
	 * @param pResolution The ID describing the target resolution
	 * @param pDirectoryPath The directory where the converted files will be saved
	 * @param pProgressListener This is the listener that gets notified of changes to the status of the conversion
	 */
	public PresentationExporter(ImageSeries					pImageSeries,
								int								pResolution,
								String							pDirectoryPath,
								ProgressListener				pProgressListener,
								MutableBoolean 				  pIsCancelled,
								PrintExportHandler      printHandler)
	{
		printExportHandler = printHandler;
		mDestinationPath = pDirectoryPath;
		mImageSeries = pImageSeries;
		mPresentationName = mImageSeries.getSeriesName();
		// Use the desktop dimensions of the media workspace when it is available
		mAuthorScreenSize = mImageSeries.getScreenSize( (InsightConstants.main.getMediaWorkspace()!=null) ? 
														InsightConstants.main.getMediaWorkspace().getDesktop().getSize() : 
														InsightConstants.screenSize);
		// pResolution is an index into EXPORT_PRESENTATION_SIZES and must be within its bounds.
		mTargetScreenSize = adjustForNavigation(InsightConstants.EXPORT_PRESENTATION_SIZES[pResolution]);
		mScreenWidth = (int)mTargetScreenSize.getWidth();
		mScreenHeight = (int)mTargetScreenSize.getHeight();
		mProgressListener = pProgressListener;
		mIsCancelled = pIsCancelled;
	}

	/**
	 * Adjusts the width and height of the target size to account for
	 * taskabars and such.
	 *
	 * @param pTargetResolution	The target export resolution
	 * @return					The desired resolution, less space
	 *							for the browser toolbar and scrollbar
	 */
	protected Dimension adjustForNavigation(Dimension pTargetResolution)
	{
		// Room is taken off for the scrollbar width and for the navigation bar plus the browser
		// toolbar. Example: 1024x768 becomes 1004x566. If a result would be zero or less, the
		// unadjusted size is kept for that axis.
		int width	= (int) pTargetResolution.getWidth()  - H_BROWSER_SCROLLBAR_WIDTH;
		int height	= (int) pTargetResolution.getHeight() - NAVIGATION_IMAGE_HEIGHT - V_BROWSER_TOOLBAR_HEIGHT;

		if (width  <= 0) width	= (int) pTargetResolution.getWidth();
		if (height <= 0) height = (int) pTargetResolution.getHeight();

		return new Dimension(width, height);
	}

	/**
	 * Gets the position of the link within the generated image
	 * Links are based on a 10000 x 10000 co-ordinate grids so need
	 * to be translated to relative position prior to be used for export.
	 *
	 * @param linkData      The Web or Annotation link.
	 * @param imageSize     The actual dimensions of the image
	 * @param totalSize     The virtual dimensions of the target
	 * @return the position of the top left corner of the object within the image
	 */
	protected Point calculateLinkPositionXXX(LinkData linkData, Dimension imageSize, Dimension totalSize)
	{

		// These multipliers and the image ratios are computed but never used in the result.
		double pptWMultiplier = mScreenWidth  > 720 ? 720.0 / mScreenWidth  : 1;
		double pptHMultiplier = mScreenHeight > 720 ? 720.0 / mScreenHeight : 1;

		//this is the relationship between the image and the screen
		double hMult = (double) imageSize.height / (double) totalSize.height;
		double wMult = (double) imageSize.width  / (double) totalSize.width;

		int left = 0;
		int top  = 0;

		Dimension maxdim = InsightConstants.SIZES[InsightConstants.SIZES.length-1];

		wMult = linkData.getRegion().x / (double) maxdim.width;
		hMult = linkData.getRegion().y / (double) maxdim.height;

		left =  mScreenWidth  + (int) ((linkData.getRegion().x ) * wMult);
		top  =  mScreenHeight + (int) ((linkData.getRegion().y ) * hMult);

		return new Point(left, top );
	}

	protected Point calculateLinkPosition(LinkData linkData, Dimension imageSize, Dimension totalSize)
	{
		// The marker box is 10x10 pixels, placed above and to the left of the link's corner and
		// clamped inside the image. On an image smaller than 10 pixels the zero clamp wins.
		Rectangle actualImageRect = PresentationExporter.translateToActual(linkData.getRegion(), imageSize.width, imageSize.height);

		int width = 10;
		int height = 10;

		int xPos = actualImageRect.x - width;
		int yPos = actualImageRect.y - height;

		if (xPos + width > imageSize.width) {
			xPos = imageSize.width - width;
		}

		if (yPos + height > imageSize.height) {
			yPos = imageSize.height - height;
		}

		if (xPos < 0) {
			xPos = 0;
		}

		if (yPos < 0) {
			yPos = 0;
		}
		return new Point(xPos, yPos);
	}

	public static Rectangle translateToActual(Rectangle virtualRect, int maxWidth, int maxHeight)
	{
		return new Rectangle(
			PresentationExporter.translateToActual(virtualRect.x, maxWidth),
			PresentationExporter.translateToActual(virtualRect.y, maxHeight),
			PresentationExporter.translateToActual(virtualRect.width, maxWidth),
			PresentationExporter.translateToActual(virtualRect.height, maxHeight)
		);
	}

	// Virtual coordinates run from 0 to 10000
	public static int translateToActual(int virtual, int maximum)
	{
		// Maps a coordinate on the 0 to 10000 grid onto 0..maximum, rounding to the nearest pixel.
		// Example: 2500 on a 640 wide image gives 160.
		return Math.round((float)virtual * maximum / 10000.0F);
	}

	public static Dimension resizedImageDimension(
		Rectangle          topAxis,
		PresentationExportImage onePEI)
	{
		// Scales the generated image so its width equals topAxis width while the aspect ratio is
		// kept. Example: a 400x300 image with topAxis width 200 gives 200x150.
		float ratio = (float)topAxis.width / (float)onePEI.genImageSize.width;

		int newWidth = (int)(onePEI.genImageSize.width * ratio);
		int newHeight = (int)(onePEI.genImageSize.height * ratio);

		return new Dimension(newWidth, newHeight);
	}

	/**
	 * Starts the presentation export.
	 */
	public void export()
	{
		// The export runs off the caller's thread at minimum priority; results are reported only
		// through the progress listener and finalizeExport.
		Thread exportThread = new Thread(getRunnable());
		exportThread.setPriority(Thread.MIN_PRIORITY);
		exportThread.start();
	}

	/**
	 * Gets the runnable for the export.
	 * @return	  The runnable to start this process.
	 */
	protected Runnable getRunnable()
	{
		return new Runnable()
		{
			public void run()
			{
				doExport();
			}
		};
	}

	/**
	 * Get the - Include annotations.
	 * @return	  The value to include annotations.
	 */
	public boolean isIncludeAnnotations()
	{
		return includeAnnotations;
	}

	/**
	 * Set the value to render annotations with other data .
	 * @param includeAnnotations			Render value
	 */
	public void setIncludeAnnotations(boolean includeAnnotations)
	{
		this.includeAnnotations = includeAnnotations;
	}

	/**
	 * Get the - Include descriptive data - Author, Caption, Creation Date, Description, Source etc.
	 * @return	  The value to include descriptive data.
	 */
	public boolean isIncludeDescriptiveData()
	{
		return includeDescriptiveData;
	}

	/**
	 * Set the value to render descriptive data - Author, Caption, Creation Date, Description, Source etc.
	 * @param includeDescriptiveData			Render value
	 */
	public void setIncludeDescriptiveData(boolean includeDescriptiveData)
	{
		this.includeDescriptiveData = includeDescriptiveData;
	}

	/**
	 * This is the runnable body that does all of the work associated with
	 * exporting the presentation.  This method breaks down the process of
	 * exporting into the various smaller steps.
	 */
	protected void doExport()
	{
		boolean isSuccessful = false;
		long	startTime	= System.currentTimeMillis();

		try
		{
			// The two extra steps are building the slide list and writing the start page, and each
			// of them bumps mProgressStep once below.
			int preProcessingSteps = getPreprocessStepCount() + 2; //2 is for building the slide list plus the start page
			int totalSlides = mImageSeries.getSlides().size();

			debugOut("Total slides: " + totalSlides);

			mProgressStep = 0;

			int totalProgress = totalSlides + preProcessingSteps;

			mProgressListener.setProgressEnd(totalProgress);
			mProgressListener.setProgressVisible(true);

			for ( int stepIndex = 0; stepIndex < getPreprocessStepCount(); stepIndex++ ) {
				preprocess(stepIndex);
				mProgressListener.setProgress(++mProgressStep);
			}

			exportSlides = constructExportSlides();

			mProgressListener.setProgress(++mProgressStep);

			int exportImagesCount = 0;

			for ( int i=0; exportSlides != null && i < exportSlides.size(); i++ ) {
				PresentationExportSlide exportSlide = (PresentationExportSlide)exportSlides.get(i);
				if ( InsightUtilities.isNonEmpty(exportSlide.getExportImages()) ) {
					exportImagesCount += exportSlide.getExportImages().size();
				}
			}

			// The progress total is recomputed once the slide list is known: one step per export
			// page plus one per image placed on a page. The first estimate only used the raw slide
			// count.
			totalProgress = preProcessingSteps + exportSlides.size() + exportImagesCount ;

			debugOut("Total progress: " + totalProgress);

			mProgressListener.setProgressEnd(totalProgress);

			processStartPage();

			mProgressListener.setProgress(++mProgressStep);

			processFileList();

			processEndofExport();

			mProgressListener.setProgressVisible(false);
			// An export with no pages counts as unsuccessful, even when no exception occurred.
			if (exportSlides.size() == 0)
				isSuccessful = false;
			else
				isSuccessful = true;

			debugOut("Time spent exporting presentation: " + (int)((System.currentTimeMillis() - startTime) / 1000) + " seconds");
		}
		catch (Exception e)
		{
			isSuccessful = false;
			debugOut("Exception in doExport():\n" + InsightUtilities.getStackTrace(e));
		}
		catch(Error e)
		{
			isSuccessful = false;
			debugOut("Exception in doExport():\n" + InsightUtilities.getStackTrace(e));
		}
		finally
		{
			// This runs on every path, including after an Error, so the subclass is always told
			// the outcome; mIsCancelled must not be null here.
			finalizeExport(isSuccessful, mIsCancelled.getValue());
		}
	}

	/**
	 *	You need to be able to do pre-checking of the slides to insert IID values
	 *  This method needs to be implemented somewhere, preferable at the very begining, so
	 *  a list of steps is created inside this list of steps
	 * @param pStepIndex
	 */
	protected abstract void preprocess(int pStepIndex);
	protected abstract int getPreprocessStepCount();
	protected abstract void processFileList();
	protected abstract void processEndofExport();
	protected abstract void constructDestinationDirectories();

	/**
	 * Copy all of the navigation images needed to view the HTML export
	 * properly.
	 */
	protected void copyNavigationImages()
	{
		byte[] originalBack	 		= InsightUtilities.importResourceFileBytes("images/" + BACK_PRESENTATION_IMAGE_FILE_NAME);
		byte[] originalFinal 		= InsightUtilities.importResourceFileBytes("images/" + FINAL_SLIDE_PRESENTATION_IMAGE_FILE_NAME);
		byte[] originalFirst 		= InsightUtilities.importResourceFileBytes("images/" + FIRST_SLIDE_PRESENTATION_IMAGE_FILE_NAME);
		byte[] originalForward		= InsightUtilities.importResourceFileBytes("images/" + FORWARD_PRESENTATION_IMAGE_FILE_NAME);
		byte[] originalStart 		= InsightUtilities.importResourceFileBytes("images/" + START_PRESENTATION_IMAGE_FILE_NAME);
		byte[] originalStop  		= InsightUtilities.importResourceFileBytes("images/" + STOP_PRESENTATION_IMAGE_FILE_NAME);

		InsightUtilities.exportFileBytes(mImageDirectoryPath 		+ File.separator + BACK_PRESENTATION_IMAGE_FILE_NAME, originalBack);
		InsightUtilities.exportFileBytes(mImageDirectoryPath 		+ File.separator + FINAL_SLIDE_PRESENTATION_IMAGE_FILE_NAME, originalFinal);
		InsightUtilities.exportFileBytes(mImageDirectoryPath 		+ File.separator + FIRST_SLIDE_PRESENTATION_IMAGE_FILE_NAME, originalFirst);
		InsightUtilities.exportFileBytes(mImageDirectoryPath 		+ File.separator + FORWARD_PRESENTATION_IMAGE_FILE_NAME, originalForward);
		InsightUtilities.exportFileBytes(mImageDirectoryPath 		+ File.separator + START_PRESENTATION_IMAGE_FILE_NAME, originalStart);
		InsightUtilities.exportFileBytes(mImageDirectoryPath 		+ File.separator + STOP_PRESENTATION_IMAGE_FILE_NAME, originalStop);
	}

	/**
	 * Copies the given image File to a new directory.
	 * @param pImage  The Source image we want to copy.
	 * @param pImageDir	The destination directory
	 */
	protected void copyImage(File pImage, File pImageDir)
	{
		try
		{
			copyFileToDirectory(pImage, pImageDir);
		}
		catch (IOException ioe)
		{
			debugOut("Error copying image " +
					 pImage.getName() + ":\n" + InsightUtilities.convertStackTraceToString(ioe));
		}
	}

	/**
	 * Takes a vector of ImageSeriesSlide and converts the data into a vector of
	 * ExportSlides.
	 * @return A vector of ExportSlides
	 */
	protected Vector constructExportSlides()
	{
		Vector        issSlides   = mImageSeries.getSlides();
		Vector        imageDetailsList = new Vector();
		ImageInGroup  iig		 = null;
		ImageSeriesSlide     nextSlide   = null;
		boolean	   found	   = false;

		//Before we can worry about anything else, we need to populate
		//the details of the slides
		for (int i = 0; i < issSlides.size(); i ++)
		{
			// A missing institution ID is filled in from the collection ID before keysAgree is
			// used, which compares collection keys.
			nextSlide = (ImageSeriesSlide)issSlides.get(i);
			if ( nextSlide.getInstitutionID() == null ) {
				nextSlide.setInstitutionID(CollectionConfiguration.getInstitutionID(nextSlide.getCollectionID()));
			}

			// Lookups are only queued for enabled slides that lack details, and each object, image
			// and collection triple is queued once. Disabled slides without details are therefore
			// dropped further down.
			if ( nextSlide.isEnabled() && nextSlide.getImageDetails() == null )
			{
				found = false;
				for (int j = 0; j < imageDetailsList.size(); j ++)
				{
					iig = (ImageInGroup)imageDetailsList.get(j);
					if (nextSlide.getObjectID() == iig.getObjectID() &&
						nextSlide.getImageID() == iig.getImageID() &&
						CollectionKeyDistributor.keysAgree(nextSlide, iig) )
					{
						found = true;
						break;
					}
				}
				if (found == false)
					imageDetailsList.addElement(new ImageInGroup(nextSlide.getObjectID(),
						nextSlide.getImageID(), false, nextSlide,
						null));
			}
		}

		/**
		 * Get the image and object details for the slide just to make sure they exist in the
		 * datastore
		 */
		if ( imageDetailsList.size() > 0 ) {
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
			imageDetailsList = isc.getSelectedImagesInGroup(imageDetailsList);
			isc.closeConnections();
		}

		//Take that ImageInGroup object and matches it to the correct ImageSeriesSlides
		for (int i = 0; i < imageDetailsList.size(); i ++)
		{
			iig = (ImageInGroup)imageDetailsList.get(i);
			for (int slide = 0; slide < issSlides.size(); slide ++)
			{
				nextSlide = (ImageSeriesSlide)issSlides.get(slide);
				// An object ID of 0 acts as a wildcard here: any looked-up image with the same
				// image ID and agreeing collection keys matches it, and the slide then takes that
				// object ID.
				if( (nextSlide.getObjectID() == 0 || nextSlide.getObjectID() == iig.getObjectID() ) &&
					nextSlide.getImageID()  == iig.getImageID() &&
					CollectionKeyDistributor.keysAgree(nextSlide, iig) )
				{
					if(nextSlide.getObjectID() == 0)
						nextSlide.setObjectID(iig.getObjectID());
					nextSlide.setImageDetails(iig);
				}
			}
		}

		// this counts the number of ISSSlides which are turned 'on' and have IGI's attached
		int activeImageSeriesSlideCount = 0;

		// remove slides without image details, so that all remaining ISSlides have a valid IGI
		for (int i = 0; i < issSlides.size(); )
		{
			nextSlide = (ImageSeriesSlide)issSlides.get(i);

			if(nextSlide.getImageDetails() == null)
			{
				debugOut("Removing slide [oid: " + nextSlide.getObjectID() +
						 ", iid: " + nextSlide.getImageID() + "]" + ", Enabled= " + nextSlide.isEnabled() +
						 " image details: " + nextSlide.getImageDetails());
				// This removes the slide from the series' own vector, not from a copy, so the
				// ImageSeries loses these slides for good.
				issSlides.remove(i);
				continue;
			}

			// disabled slides are kept in the list but not counted
			if(nextSlide.isEnabled() )
			{
				activeImageSeriesSlideCount++;
			}
			i++;
		}

		Vector exportSlides = new Vector(activeImageSeriesSlideCount);
		PresentationExportSlide oneES = null;
		String fileName = null;

		int exportIndex = 0;

		// One page is created per enabled slide that kept its image details; the names are zero
		// padded to MIN_FILE_NAME_CHAR digits, so the third page is "003.html". From page 1000 on,
		// the names grow to four digits.
		while( exportIndex < activeImageSeriesSlideCount )
		{
			oneES = new PresentationExportSlide();
			fileName = InsightUtilities.zeroPad(exportIndex + 1, MIN_FILE_NAME_CHAR) + ".html";
			oneES.setName(fileName);
			exportSlides.add(oneES);
			exportIndex++;
		}

		ImageSeriesSlide oneISS = null;
		PresentationExportImage onePEI = null;
		int enabledCount = 0;
		int linkLimits = 0;

		// Each enabled slide with N links is added to its own export page and to the next N pages,
		// so a slide stays visible while later slides build up on top of it. Example: slide A with
		// 2 links and slide B with 0 give page 1 = [A], page 2 = [A, B], page 3 = [A]. Entries
		// that would land past the last page are dropped.
		for( int issIndex = 0; issIndex < issSlides.size(); issIndex++ )
		{
			oneISS = (ImageSeriesSlide)issSlides.get(issIndex);

			if( oneISS.isEnabled() )
			{
				linkLimits = oneISS.getLinkCount() + 1;

				for( int j = 0; j < linkLimits; j++ )
				{
					// This bound stops the trailing entries of the last slides from running off
					// the end of the page list.
					if( (enabledCount + j) < exportSlides.size() )
					{
						oneES  = (PresentationExportSlide)exportSlides.get(enabledCount + j);
						onePEI = new PresentationExportImage(oneISS);
						oneES.addExportImage(onePEI);
					}
				}
				enabledCount++;
			}
		}

		PresentationExportSlide tempES = null;
		PresentationExportImage tempEI = null;
		List	images = null;

		// The position in each page's image list becomes its z-index, so images added earlier sit
		// lower and the newest slide is drawn on top.
		for( int esIndex = 0; esIndex<exportSlides.size(); esIndex++ )
		{
			tempES = (PresentationExportSlide)exportSlides.get(esIndex);
			images = tempES.getExportImages();

			for( int j=0; j<images.size(); j++ )
			{
				tempEI = (PresentationExportImage)images.get(j);
				tempEI.setZIndex(j);
			}
		}

		return exportSlides;
	}

	protected String getResourceString(String key, String altValue)
	{
		InsightResourceBundleManager irbm = InsightResourceBundleManager.getInstance();
		return irbm.getResourceString(key, null, null, altValue);
	}

	protected abstract String processStartPage();

	protected void markProcessedImage(ImageSeriesSlide slide, String genFilename, Dimension genImageSize)
	{
		// Every export image that refers to the same slide instance gets the generated file,
		// because a slide is repeated across several pages.
		for (int i=0; exportSlides != null && i < exportSlides.size(); i++ ) {
			List exportImages = ((PresentationExportSlide)exportSlides.get(i)).getExportImages();
			for ( int j=0; exportImages != null && j < exportImages.size(); j++ ) {
				PresentationExportImage	exportImage = (PresentationExportImage)exportImages.get(j);
				if ( exportImage.getSlide() == slide ) {
					exportImage.setProcessedImageAttribs(genFilename, genImageSize);
				}
			}
		}
	}

	/**
	 * Write the provided page code to the HTML file.
	 * @param pString The String that contains all of the page code.
	 * @param pFile The File path that we want to write the data to
	 */
	protected void writeToDisk(String pString, File pFile)
	{
		// Writing the content with the configured encoding (UTF-8 by default) keeps
		// non-ascii characters (Accents, Chinese etc) intact in the HTML Page

		InsightResourceBundleManager irbm = InsightResourceBundleManager.getInstance();
		// D_CHAR_ENCODING can override the output charset. An unsupported name throws an
		// IOException, which is only logged, so the page is then not written.
		String encoding = irbm.getResourceString("D_CHAR_ENCODING", null, null, "UTF-8");
		try
		{
			FileOutputStream fos = new FileOutputStream(pFile);
			OutputStreamWriter osw = new OutputStreamWriter(fos, encoding) ;
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(pString);
			bw.flush();
			bw.close();
		}
		catch (IOException ioe)
		{
			debugOut("Error writing to file[" + pFile.getAbsolutePath()
				+ "]:\n" + InsightUtilities.convertStackTraceToString(ioe));
		}

	}


	/**
	 * After the export is complete, check to see if the export was
	 * cancelled.  If not, perform any finishing touches if the export
	 * was successful.
	 *
	 * @param pIsSuccessful	Was the export process without errors?
	 * @param pIsCancelled	Was the export cancelled by the user?
	 */
	protected abstract void finalizeExport(boolean pIsSuccessful, boolean pIsCancelled);

	/**
	 * Notifies the export handler that the export is complete, unless
	 * the export was cancelled.
	 *
	 * @param pIsSuccessful	Was the export process without errors?
	 * @param pIsCancelled	Was the export cancelled by the user?
	 */
	protected void finalizeExport(boolean pIsSuccessful, boolean pIsCancelled, int exportType, String exportName)
	{
		// Handlers hear about completed or failed exports only; a cancelled export ends silently,
		// whatever pIsSuccessful says.
		if (pIsCancelled == false) {
			if ( printExportHandler != null )
				printExportHandler.presentationExportComplete(exportType, pIsSuccessful, exportName);
		}
	}

	/**
	 * Utility function for the copyFile() and copyDirectory(). Puts a file
	 * in the specified directory.
	 *
	 * @param inputFile Existing file to copy.
	 * @param outputDirectory Resulting copy directory.
	 * @throws IOException on out of space, file being created etc.
	 */
	public void copyFileToDirectory(File inputFile, File outputDirectory)
			throws IOException
	{
		//the target directory must already exist
		if (outputDirectory.isDirectory() == true)
		{
			//build the new target of the file
			String filename = inputFile.getName();
			// An existing file with the same name in the directory is overwritten.
			File outputFile = new File(outputDirectory.getAbsolutePath() + File.separator + filename);

			//do the actual copy
			copyFile(inputFile, outputFile);
		}
		else
		{
			throw new IOException("outputDirectory is not a directory.");
		}
	}

	/**
	 * Utility function for copying the content of one file to another.
	 *
	 * @param inputFile Existing file to copy.
	 * @param outputFile Resulting copy.
	 * @throws IOException on out of space, file being created etc.
	 */
	public void copyFile(File inputFile, File outputFile)
			throws IOException
	{
		//open streams
		FileInputStream fis = new FileInputStream(inputFile);
		// Streams are only closed on success; an exception during the copy leaves both of them
		// open.
		FileOutputStream fos = new FileOutputStream(outputFile);

		//do the copy, copy 0 bytes to copy the entire input stream
		copyStreamContents(fis, fos, 0);

		//close streams
		fis.close();
		fos.close();
	}

	/**
	 * Utility function for copying the content of an input stream to an output stream.
	 *
	 * @param inputStream contains the contents of the source.
	 * @param outputStream receives the contents for the destination.
	 * @param length Amount of bytes to transfer. 0 transfers all bytes.
	 * @throws IOException on out of space, file being created etc.
	 */
	public void copyStreamContents(InputStream inputStream, OutputStream outputStream,
			long length)
			throws IOException
	{
		//set up local values
		int BUFFER_SIZE = 1024 * 4;
		long copied = 0;
		long fileRemaining;
		// With length 0 the copy runs until available() reports 0. This assumes a file stream
		// reports all of its remaining bytes through available().
		if (length == 0)
			fileRemaining = inputStream.available();
		else
			fileRemaining = length;
		byte[] buffer = new byte[BUFFER_SIZE];

		//do the copy
		while (fileRemaining > 0)
		{
			//how much to read into the buffer
			int toRead = BUFFER_SIZE;
			if (toRead > fileRemaining)
				toRead = (int) fileRemaining;

			//read in, write out
			int read = inputStream.read(buffer, 0, toRead);
			// read() returns -1 at end of stream, so the copy relies on toRead never going past
			// the real remaining length.
			outputStream.write(buffer, 0, read);

			//work out the amount of stuff to copy
			fileRemaining -= read;
			if (length == 0)
				fileRemaining = inputStream.available();
		}

		//flush, clear resources
		outputStream.flush();
		buffer = null;
	}


	protected class PresentationExportSlide
	{
		protected String slideName = "";
		protected List  images = null;

		public PresentationExportSlide()
		{
			images = new Vector();
		}

		public List getExportImages()
		{
			return images;
		}

		public String getName()
		{
			return slideName;
		}

		public void setName(String pName)
		{
			slideName = pName;
		}

		public void addExportImage(PresentationExportImage pImage)
		{
			if( pImage != null )
			{
				images.add(pImage);
			}
		}
	}

	/**
	 * This will keep track of generated files for each slide and the related
	 * composition and image meta-data
	 **/
	protected class PresentationExportImage
	{
		protected ImageSeriesSlide mISS  = null;
		protected int mZIndex = 0;

		protected boolean   isProcessed = false;
		protected String	genFilename	= null;
		protected Dimension genImageSize	= null;

		public PresentationExportImage(ImageSeriesSlide pISS)
		{
			mISS = pISS;
		}

		public ImageSeriesSlide getSlide()
		{
			return mISS;
		}

		public int getZIndex()
		{
			return mZIndex;
		}

		public boolean isProcessed()
		{
			return isProcessed;
		}

		public String getGenFilename()
		{
			return genFilename;
		}

		public Dimension getGenImageSize()
		{
			return genImageSize;
		}

		public void setZIndex(int pZIndex)
		{
			mZIndex = pZIndex;
		}

		public void setProcessedImageAttribs(String filename, Dimension size)
		{
			isProcessed = true;
			genFilename = filename;
			genImageSize = size;
		}
	}
}
