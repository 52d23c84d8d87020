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
import java.util.List;
import java.util.Vector;

/**
 * Defines the functionality for exporting presentations in a given format.  This class should
 * be extended to provide for export to the desired format.
 */
public abstract class PresentationExporter
{
    /** Sub directory of HTML and JS export directories for the images. */
    public static final String INSIGHT_IMAGES_DIRECTORY_NAME = "images";

    /** Navigation image files. */
    public static final String BACK_PRESENTATION_IMAGE_FILE_NAME = "export-pres-back.gif";
    public static final String FINAL_SLIDE_PRESENTATION_IMAGE_FILE_NAME = "export-pres-finalslide.gif";
    public static final String FIRST_SLIDE_PRESENTATION_IMAGE_FILE_NAME = "export-pres-firstslide.gif";
    public static final String FORWARD_PRESENTATION_IMAGE_FILE_NAME = "export-pres-forward.gif";
    public static final String START_PRESENTATION_IMAGE_FILE_NAME = "export-pres-start.gif";
    public static final String STOP_PRESENTATION_IMAGE_FILE_NAME = "export-pres-stop.gif";

    /** The presentation's introductory html page. */
    public static final String HTML_START_FILE_NAME = "pres.html";

    /** The suffix of the exported presentations' HTML directories. */
    public static final String EXPORT_HTML_DIRECTORY_NAME = "pres_files";

    /** The suffix of the exported presentations' image directories. */
    public static final String EXPORT_IMAGE_DIRECTORY_NAME = "pres_files";

    /** The suffix of the exported presentations' javascript imgArray directories. */
    public static final String EXPORT_JS_DIRECTORY_NAME = "pres_files";

    /** The system's current new line separator. */
    protected static final String NL = System.getProperty("line.separator");

    /** The height of the presentation navigation images. */
    public static final int NAVIGATION_IMAGE_HEIGHT = 22;

    /** The height of the area above the presentation display area within a standard cobrowse window. **/
    public static final int V_BROWSER_TOOLBAR_HEIGHT = 180;
    
    /** The width of the vertical scroll bar. */
    public static final int H_BROWSER_SCROLLBAR_WIDTH = 20;

    /** Minimum character length of image file names. */
    public static final int MIN_FILE_NAME_CHAR = 3;

    /** If true, images are centered on their / slide / divs. */
    protected static final boolean CENTER_SLIDE_CONTENTS = true;

    /** Default for string buffer used in html and js files. */
    protected static final int STRBUF_SIZE = 2500;

    /** Whether descriptive data should be included in the presentation. */
    protected boolean includeDescriptiveData = false;
    
    /**
     * Print Export Handler used with the Print History.  
     * The Print Export Handler is notified when the presentation export process has completed.
     */
    protected PrintExportHandler printExportHandler = null;
    
    /**
     * Writes the given message to std out at debug level 2.
     */
    public static void debugOut(String s)
    {
    	debugOut(s, 2);
    }
    
    /**
     * Writes the given message to std out with the specified debug level 
     * @param debugLevel Debug level to use  
     * @see Debug#CRITICAL 
     * @see Debug#NONCRITICAL 
     * @see Debug#DEBUG 
     */
    public static void debugOut(String message, int debugLevel)
    {		
		Debug.debugOut("PresentationExporter: " + message, debugLevel);
    }

	/**
	 * Appends a new line separator to a  string.
	 * @param	s String to append the new line separator to.
	 * @return Original String passed in appended with a new line separator
	 */
	protected static String writeLine(String s)
	{
		// A null argument yields only the separator. writeLine() relies on this.
		return s == null ? NL : s + NL;
	}

	/**
	 * Returns a new line separator.
	 * @return Returns a new line separator.
	 */
	protected static String writeLine()
	{
		return writeLine(null);
	}

    /**
     * Returns a File object for the given fileName, deleting the file if it already exists.
     * @param fileName name of file to utilize.
     * @return File utilized within this class.
     */
    protected static File checkFile(String fileName)
    {
        File file = new File(fileName);
        if (file.exists())
        {
            // A stale file of the same name is removed, so new output never appends to old
            // contents.
            file.delete();
        }

        return file;
    }

    protected TrinityCollectionInfo getTCIForPEI(PresentationExportImage pei)
    {
    	CollectionKeyWrapper ckw = new CollectionKeyWrapper(pei.getSlide().getInstitutionID(),
                pei.getSlide().getCollectionID(), pei.getSlide().getVCID());
        // Looks up the collection info by the slide's institution, collection and VC IDs among the
        // selected collections.
        return TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, ckw);
    }

    /**
     * Returns a new File object for the given name, creating the directory if it does not exist.
     * @param dirName name of directory to utilize.
     * @return New File object for the given name.
     */
    protected static File checkDir(String dirName)
    {
        File dir = new File(dirName);
        if (!dir.exists())
        {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }

        return dir;
    }
    
    
    /**
     * Iterates thru a Vector of LinkData objects, extrating annotations and returning a clean Vector instance containing
     * only AnnotationLinkData objects.  If there are no annotations available, an empty Vector is returned.
     * @return Vector of AnnotationLinkData objects or empty Vector if no annotations exist.
     */
    public static Vector getAnnotations(Vector insightLinks)
    {
    	Vector annotations = new Vector();
    	
        // Elements must all be LinkData, or the unchecked cast fails with ClassCastException
        // during iteration. A null Vector throws.
        for (LinkData ld : (Vector<LinkData>)insightLinks)
        {
        	if ( ld instanceof AnnotationLinkData)
        	{
        		annotations.add(ld);
        	}
        }
    	
    	return annotations;
    }
   
    /**
     * Iterates thru a Vector of LinkData objects, extracting web links and returning a clean Vector instance containing
     * only WebLinkData objects.  If there are no web links available, an empty Vector is returned.
     * @return Vector of WebLinkData objects or empty Vector if no web links exist.
     */
    public static Vector getLinks(Vector insightLinks)
    {
    	Vector webLinks = new Vector();
    	
        for (LinkData ld : (Vector<LinkData>)insightLinks)
        {
        	if ( ld instanceof WebLinkData)
        	{
        		webLinks.add(ld);
        	}
        }
    	
    	return webLinks;
       
    }  
    
    /** Name of the presentation being exported. */
    protected String mPresentationName = "";

    /** Size of author's screen. */
    protected Dimension mAuthorScreenSize = null;

    /** Size of screen intended to view presentation. */
    protected Dimension mTargetScreenSize = null;

    /** Screen widt of the intended viewer's monitor. */
    protected int mScreenWidth = 0;

    /** Screen height of the intended viewer's monitor. */
    protected int mScreenHeight = 0;

    /** File Path to the destination location for the exported files (slide html, linkjs, images). */
    protected String mDestinationPath = null;

    /** File Path to the location containing the exported presentations image and resource files. */
    protected String mParentDirectoryPath = null;

    /** File Path to the location containing all images (original, scaled, html-friendly). */
    protected String mImageDirectoryPath = null;

    /** File Path to the location of the xml files. */
    protected String mXmlDirectoryPath = null;

    /** The exported presentation's image series. */
    protected ImageSeries mImageSeries = null;

    /** The presentation content being exported. */
    protected List exportSlides = null;

    /** The progress listener for this export. */
    protected ProgressListener mProgressListener = null;

    /** The current export step. */
    protected int mProgressStep = 0;

    /** Holds the value of whether the user cancelled or not. */
    protected MutableBoolean mIsCancelled = null;

    /**
     * Constructs a PresentationExporter.
     * @param iSeries The ImageSeries that backs the presentation being exported.
     * @param presExportIndex The export resolution size index.
     * @param destinationPath The destination where the output files will be exported.
     * @param progressListener A listener for the export progress.
     * @param isCancelled Set to true if the user issues a cancel.
     */
    public PresentationExporter(ImageSeries iSeries, int presExportIndex, String destinationPath,
                                ProgressListener progressListener, MutableBoolean isCancelled,
                                PrintExportHandler printExportHandler)
    {
    	this.printExportHandler = printExportHandler;
        this.mDestinationPath = destinationPath;
        this.mImageSeries = iSeries;
        // iSeries must not be null, since its name is read here.
        this.mPresentationName = mImageSeries.getSeriesName();

        // Use the media workspace's desktop size if available, otherwise the screen size
        Dimension webDisplaySize = null;
    	// The media workspace's desktop size is used when a workspace exists. Otherwise the screen
    	// size is used.
    	if(InsightConstants.main.getMediaWorkspace() != null) {
    		webDisplaySize = InsightConstants.main.getMediaWorkspace().getDesktop().getSize();
    	} else {
    		webDisplaySize = InsightConstants.screenSize;
    	}
        this.mAuthorScreenSize = mImageSeries.getScreenSize( webDisplaySize );

        // The navigation image height is removed from the screen size to better emulate the on-screen appearance.
        this.mTargetScreenSize = adjustForNavigation(InsightConstants.EXPORT_PRESENTATION_SIZES[presExportIndex]);

        // Screen dimensions
        this.mScreenWidth = (int) mTargetScreenSize.getWidth();
        this.mScreenHeight = (int) mTargetScreenSize.getHeight();

        // Progess tracking
        this.mProgressListener = progressListener;
        this.mIsCancelled = isCancelled;
    }

    /**
     * Accounts for the space taken up by the navigation buttons.
     * @param dm The target screen size.
     * @return The adjusted size.
     */
    protected Dimension adjustForNavigation(Dimension dm)
    {
        int adjustedWidth,  adjustedHeight;
        // Width loses the scrollbar. Height loses both the navigation image row and the browser
        // toolbar, so 1024x768 becomes 1004x566.
        adjustedWidth = (int) (dm.getWidth() - H_BROWSER_SCROLLBAR_WIDTH);
        adjustedHeight = (int) (dm.getHeight() - NAVIGATION_IMAGE_HEIGHT - V_BROWSER_TOOLBAR_HEIGHT);

        // If a target size is smaller than the removed chrome, the unadjusted dimension is kept,
        // so the result is never zero or negative.
        if ( adjustedWidth <= 0 )
        	adjustedWidth = (int) dm.getWidth();
        
        if ( adjustedHeight <= 0 )
        	adjustedHeight = (int) dm.getHeight();
        
        return new Dimension(adjustedWidth,  adjustedHeight);
    }


    /**
     * Calculates the display location of the given LinkData.
     * @param ld The LinkData being displayed.
     * @param imgBox The image size Dimension.
     * @param screenSize The target screen Dimension size.
     * @return The link displayed location.
     */
    protected Point calculateLinkPositionXXX(LinkData ld, Dimension imgBox, Dimension screenSize)
    {
        double rX,  rY,  scaleFactor,  scaleFactor2;

        // Scale factors limiting the screen size to 720 pixels
        scaleFactor = (mScreenWidth > 720) ? 720.0 / (double) mScreenWidth : 1.0;
        scaleFactor2 = (mScreenHeight > 720) ? 720.0 / (double) mScreenHeight : 1.0;

        // Ratios of the image size to the screen size
        rY = (double) imgBox.height / (double) screenSize.height;
        rX = (double) imgBox.width / (double) screenSize.width;

        int newX = 0,  newY = 0;

        // The region is scaled against the largest entry in SIZES.
        Dimension screenDim = InsightConstants.SIZES[InsightConstants.SIZES.length-1];

        double rGX = (double)ld.getRegion().x / (double)screenDim.width;
        double rGY = (double)ld.getRegion().y / (double)screenDim.height;

        newX = mScreenWidth + (int)( ld.getRegion().x * rGX);
        newY = mScreenHeight + (int)( ld.getRegion().y * rGY);

        return new Point(newX, newY);
    }
    
    /**
     * Calculates the display location of the given LinkData.
     * Adjusts the location if necessary to prevent display area overflow.
     * @param ld The LinkData being displayed.
     * @param imgBox The image size Dimension.
     * @param screenSize The target screen Dimension size.
     * @return The link displayed location.
     */
    protected Point calculateLinkPosition(LinkData ld, Dimension imgBox, Dimension screenSize)
    {
    	int newX,  newY;
    	
    	// Calculate X,Y values translated to pixel positions for actual image.
    	// Image regions and pins are registered to an abstract 1:10000 coordinate space.  Magnification is
    	// accomplished by translating this coordinate to the actual image size.
    	Rectangle actual = translateToActual(ld.getRegion(), imgBox.width, imgBox.height);
    	int pinWidth = 10;
    	int pinHeight = 10;
    	// The pin is drawn up and to the left of the region's origin by its own 10x10 size.
    	// Example: a region at x=2500 in a 640 wide image gives actual.x=160 and newX=150.
    	newX = (actual.x-pinWidth);
    	newY = (actual.y-pinHeight);
    	
    	// Check for and adjust if the pin is out of image bounds
        if (newX+pinWidth>imgBox.width) newX = (imgBox.width-pinWidth);
        if (newY+pinHeight>imgBox.height) newY = (imgBox.height-pinHeight);

        // Regions near the top or left edge give a negative offset once the pin size is
        // subtracted. Clamping keeps the pin inside the image.
        if (newX<0) newX = 0;
        if (newY<0) newY = 0;
        
        return new Point(newX, newY);
    }
    public static Rectangle translateToActual(Rectangle datasetCoordinate, int imgPixWidth, int imgPixHeight)
	{
		return new Rectangle(translateToActual(datasetCoordinate.x, imgPixWidth),
							translateToActual(datasetCoordinate.y, imgPixHeight),
							translateToActual(datasetCoordinate.width, imgPixWidth),
							translateToActual(datasetCoordinate.height, imgPixHeight));
	}

	/**
	 * Calculates the pixel value corresponding to the passed dataset coordinate within an image of the
	 * specified pixel dimensions.  Image regions and pins are registered to an abstract 1:10000
	 * coordinate space.  Magnification is accomplished by translating this coordinate to the actual image size.
	  */
	public static int translateToActual(int datasetCoordinate, int imgPixels)
	{
		// Maps a coordinate in the 0..10000 dataset space to pixels by coordinate * imgPixels /
		// 10000, rounded to the nearest pixel. Example: 2500 in a 640 pixel image gives 160. The
		// float cast makes the division fractional, so values below one pixel are not cut down to
		// zero.
		return Math.round((float) datasetCoordinate * imgPixels / 10000);
	}

    
    /**
     * Calculates the size for this image within the given crop rect, adjusted for the presentation export size.
     * @param cropSize The source crop rectangle.
     * @param imgObj The image details object in this presentation slide.
     * @return The resized image dimension.
     */
    public static Dimension resizedImageDimension(Rectangle cropSize, PresentationExportImage imgObj)
    {
        // Get the (scaled and) cropped size of the generated image
        float factor = (float) cropSize.width / (float) imgObj.genImageSize.width;

        int w = (int) (imgObj.genImageSize.width * factor);
        int h = (int) (imgObj.genImageSize.height * factor);

        Dimension imgDim = new Dimension(w, h);

        return imgDim;
    }

    /** Starts the presentation export process in a new low priority thread.
     * Use the member function getRunnable() to main thread safety.
     */
    public void export()
    {
        // Export runs off the calling thread at minimum priority, so a long image export does not
        // block the caller.
        Thread t = new Thread(getRunnable());
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /** Returns a runnable object to execute doExport().
     * Export presentation utilizes a progress dialog, and many processing operations within this function
     * interact with the GUI interface of the progress dialog. Incorrect thread implementation may result in
     * threading conflicts and runtime exceptions.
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
    
    public boolean isIncludeAnnotations() {
		return includeAnnotations;
	}

	public void setIncludeAnnotations(boolean includeAnnotations) {
		this.includeAnnotations = includeAnnotations;
	}

    /** Flags whether the current presentation export contains annotations. */
    protected boolean includeAnnotations = false;

    /**
	 * @return Whether descriptive data is included in the export.
	 */
	public boolean isIncludeDescriptiveData() {
		return includeDescriptiveData;
	}
	
	 /**
	 * @param includeData Whether descriptive data is included in the export.
	 */
	public void setIncludeDescriptiveData(boolean includeData) {
		this.includeDescriptiveData = includeData;
	}

    /**
     * Main function to implement export presentation logic.  The majority of the process is abstracted from
     * PresentationExporter and overwritten in extended classes.  The getPreprocessStepCount() and preprocess(int stepNumber)
     * functions within PresentationExporter implement operations which may run prior to stepped export.
     */
    protected void doExport()
    {
        boolean exportSuccess = false;

        // Used to determine how long the export process is taking given the resource intensiveness.
        long startTimer = System.currentTimeMillis();

        try
        {
            // Extra progress steps for the user interface, representing steps: start image,  file paths.
            int fixedProgressSteps = getPreprocessStepCount() + 2;

            // Determine the user interface's initial progress end by counting slides.
            int totalSteps = mImageSeries.getSlides().size();
            debugOut("Total slides: " + totalSteps);

            mProgressStep=0;
            // This is a first estimate from the raw slide count. It is replaced once the export
            // slides and their images are known.
            mProgressListener.setProgressEnd(totalSteps + fixedProgressSteps);
            mProgressListener.setProgressVisible(true);

            // Handles whatever preprocessing operations each extending class requires, prior to stepped exporting.
            for (int i = 0; i < getPreprocessStepCount(); i++)
            {
                preprocess(i);
                mProgressListener.setProgress(++mProgressStep);
            }

            // Slides vector incorporates group images and any associated links.
            exportSlides = constructExportSlides();
            mProgressListener.setProgress(++mProgressStep);

            // Add the total export images to fixed progress steps for the user interface.
            // Also, determine the final progress count based upon the number of slides within the presentation.
            int totalLinks = 0;
            // exportSlides is guarded against null here, but line 516 dereferences it without a
            // guard. A null result from constructExportSlides therefore ends in the catch blocks.
            for (int i = 0; (exportSlides != null && i < exportSlides.size()); i++)
            {
                PresentationExportSlide pes = (PresentationExportSlide) exportSlides.get(i);
                if (InsightUtilities.isNonEmpty(pes.getExportImages()))
                {
                    totalLinks += pes.getExportImages().size();
                }
            }

            // The final progress end counts fixed steps, one step per export slide and one per
            // export image. Example: 2 fixed steps, 3 slides and 5 images give 10.
            int totalProgress = fixedProgressSteps + exportSlides.size() + totalLinks;
            debugOut("Total progress: " + totalProgress);
            mProgressListener.setProgressEnd(totalProgress);

            // Extract the presentation's starting page for importing images and javascript.
            processStartPage();
            mProgressListener.setProgress(++mProgressStep);

            // Generate the presentation's list of image files.
            processFileList();

            // Complete the export process.
            processEndofExport();
            mProgressListener.setProgressVisible(false);

            // An export with no slides is reported as unsuccessful, even though no exception
            // occurred.
            if (exportSlides.size() == 0)
            {
                exportSuccess = false;
            }
            else
            {
                exportSuccess = true;
            }
            debugOut("Time spent exporting presentation: " + (int)((System.currentTimeMillis() - startTimer)/1000) + " seconds");
        }
        catch (Exception e)
        {
            exportSuccess = false;
            debugOut("Exception in doExport():\n" + InsightUtilities.getStackTrace(e));
        }
        catch(Error e)
        {
            exportSuccess = false;
            debugOut("Exception in doExport():\n" + InsightUtilities.getStackTrace(e));
        }
        finally
        {
            // This always runs, with the cancel state read at completion. mIsCancelled must
            // therefore be non-null.
            finalizeExport(exportSuccess, mIsCancelled.getValue());
        }
    }

    // ******************************* Abstract methods ******************************
    /**
     * Performs one preprocess step of the export functionality.  Called once for each value
     * 0 through (getPreprocessStepCount() - 1).
     * @param step The preprocess step to perform.
     */
    protected abstract void preprocess(int step);

    /**
     * Indicates the number of preprocess steps to be performed by the export functionality, if any, where each preprocess step will be implemented
     * as a call to preprocess(int step).  If this method returns zero value, a call to preprocess(int step) is guaranteed not to occur.
     * If this method returns a value greater than zero, a call to preprocess(int step) will then be made for each of the passed values
     * 0 through (getPreprocessStepCount() - 1) i.e. if getPreprocessStepCount() == 2 then preprocess() will be called twice, once with value 0 and
     * once with value 1.
     * @return Number of preprocess steps to execute, or zero if no preprocessing is required.
     */
    protected abstract int getPreprocessStepCount();

    /**
     * To be implemented within the specific exportation class, this method specifies what an extending class will incorporate
     * into its style of export for generating a list of images for scrolling across frames within the presentation.
     */
    protected abstract void processFileList();

    /**
     * To be implemented within the specific exportation class, this method specifies what an extending class will do upon
     * completing process of export the presentation deliverables such as html pages.
     */
    protected abstract void processEndofExport();

    /**
     * To be implmented within the specific exportation class, this method specifies what an extending class will incorporate
     * into its menthod of creating directories for its type of presentation export.
     */
    protected abstract void constructDestinationDirectories();

    /**
     * Copies the presentation's navigation images from the resources to the export destination.
     * It is expected the name of each image (in the resources) will be exactly the same as the filename on disk.
     */
    protected void copyNavigationImages()
    {
        // Resource names must match the file names on disk exactly, because the same constant
        // builds both paths.
        byte[] backImage = InsightUtilities.importResourceFileBytes("images/" + BACK_PRESENTATION_IMAGE_FILE_NAME);
        byte[] finalSlideImage = InsightUtilities.importResourceFileBytes("images/" + FINAL_SLIDE_PRESENTATION_IMAGE_FILE_NAME);
        byte[] firstSlideImage = InsightUtilities.importResourceFileBytes("images/" + FIRST_SLIDE_PRESENTATION_IMAGE_FILE_NAME);
        byte[] forwardImage = InsightUtilities.importResourceFileBytes("images/" + FORWARD_PRESENTATION_IMAGE_FILE_NAME);
        byte[] startImage = InsightUtilities.importResourceFileBytes("images/" + START_PRESENTATION_IMAGE_FILE_NAME);
        byte[] stopImage = InsightUtilities.importResourceFileBytes("images/" + STOP_PRESENTATION_IMAGE_FILE_NAME);

        // mImageDirectoryPath must be set by the subclass before this runs, or the paths begin
        // with "null".
        InsightUtilities.exportFileBytes(mImageDirectoryPath + File.separator + BACK_PRESENTATION_IMAGE_FILE_NAME,
                                         backImage);

        InsightUtilities.exportFileBytes(mImageDirectoryPath + File.separator + FINAL_SLIDE_PRESENTATION_IMAGE_FILE_NAME,
                                         finalSlideImage);

        InsightUtilities.exportFileBytes(mImageDirectoryPath + File.separator + FIRST_SLIDE_PRESENTATION_IMAGE_FILE_NAME,
                                         firstSlideImage);

        InsightUtilities.exportFileBytes(mImageDirectoryPath + File.separator + FORWARD_PRESENTATION_IMAGE_FILE_NAME,
                                         forwardImage);

        InsightUtilities.exportFileBytes(mImageDirectoryPath + File.separator + START_PRESENTATION_IMAGE_FILE_NAME,
                                         startImage);

        InsightUtilities.exportFileBytes(mImageDirectoryPath + File.separator + STOP_PRESENTATION_IMAGE_FILE_NAME,
                                         stopImage);
    }

    /**
     * Copies a slide's image file from one export directory to another.
     * @param srcImage The source image file.
     * @param destDir The destination directory file.
     */
    protected void copyImage(File srcImage, File destDir)
    {
        try
        {
            copyFileToDirectory(srcImage, destDir);
        }
        catch (IOException e)
        {
            debugOut("Error copying image " + srcImage.getName() + ":\n" +
                     InsightUtilities.convertStackTraceToString(e));
        }
    }

    /**
     * Returns a Vector of Presentation slide objects for exportation.
     * Depending upon item links, there may not be a one-to-one correspondence between ImageSeriesSlide and PresentationExportSlide.
     */
    protected Vector constructExportSlides()
    {
        // series slides define the group images and links
        Vector seriesSlides = mImageSeries.getSlides();
        Vector groupImages = new Vector();
        ImageSeriesSlide currentSlide = null;
        ImageInGroup img = null;

        // Construct ImageInGroup objects from the series slides so that the image details can be retrieved.
        for (int i = 0; i < seriesSlides.size(); i++)
        {
            currentSlide = (ImageSeriesSlide) seriesSlides.get(i);
            // Slides without an institution get one looked up from their collection ID before any
            // collection keys are compared below.
            if (currentSlide.getInstitutionID() == null)
            {
            	currentSlide.setInstitutionID(CollectionConfiguration.getInstitutionID(currentSlide.getCollectionID()));
            }

            // creating an ImageInGroup for this slide, so that we can download
            // the image details and reuse the images.
            if (currentSlide.isEnabled())
            {
                // Only enabled slides that still lack image details are queued for fetching.
                // Slides that already have details keep them.
                if (currentSlide.getImageDetails() == null)
                {
                    boolean skip = false;
                    for (int j = 0; j < groupImages.size(); j++)
                    {
                        img = (ImageInGroup) groupImages.get(j);
                        // Slides showing the same image in the same collection share one
                        // ImageInGroup, so each image's details are fetched only once.
                        if (currentSlide.getObjectID() == img.getObjectID() && currentSlide.getImageID() == img.getImageID() &&
                                CollectionKeyDistributor.keysAgree(currentSlide, img))
                        {
                            skip = true;
                            break;
                        }
                    }

                    if (!skip)
                    {
                        groupImages.addElement(new ImageInGroup(currentSlide.getObjectID(),
                                currentSlide.getImageID(), false, currentSlide, null));
                    }
                }
            }
        }

        // Add detailed image information to the slide objects
        if (groupImages.size() > 0)
        {
            // The server round trip happens only when at least one image needs details. The
            // connections are closed right after the fetch.
            InsightSmartClient insightClient = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
            groupImages = insightClient.getSelectedImagesInGroup(groupImages);
            insightClient.closeConnections();
        }

        for (int j = 0; j < groupImages.size(); j++)
        {
            img = (ImageInGroup) groupImages.get(j);
            for (int i = 0; i < seriesSlides.size(); i++)
            {
                currentSlide = (ImageSeriesSlide) seriesSlides.get(i);
                // A slide with object ID 0 matches on image ID and collection keys alone, and
                // takes its object ID from the fetched image.
                if ((currentSlide.getObjectID() == 0 || (currentSlide.getObjectID() == img.getObjectID())) &&
                        (currentSlide.getImageID() == img.getImageID()) &&
                        CollectionKeyDistributor.keysAgree(currentSlide, img))
                {
                    if (currentSlide.getObjectID() == 0)
                    {
                        currentSlide.setObjectID(img.getObjectID());
                    }

                    currentSlide.setImageDetails(img);
                }
            }
        }

        // Remove slides that ended up without image details, counting the enabled ones
        // to create a properly sized Vector for the export slides.
        int slideCount = 0;
        // The index advances only when no slide is removed. Removing an element shifts the next
        // slide into the same index.
        for (int i = 0; i < seriesSlides.size(); )
        {
            currentSlide = (ImageSeriesSlide) seriesSlides.get(i);
            if (currentSlide.getImageDetails() == null)
            {
                debugOut("Removing slide [oid: " + currentSlide.getObjectID() +
                         ", iid: " + currentSlide.getImageID() + "], Enabled= " +
                         currentSlide.isEnabled() +
                         " image details: " + currentSlide.getImageDetails());

                // This removes slides from the series' own Vector, not from a copy, so slides
                // without image details leave the ImageSeries itself.
                seriesSlides.remove(i);
                continue;
            }

            if (currentSlide.isEnabled())
            {
                slideCount++;
            }

            i++;
        }

        // One export slide is made per enabled slide that has image details. File names are
        // zero-padded to at least three digits, such as 001.html.
        Vector expSlides = new Vector(slideCount);
        PresentationExportSlide tempSlide = null;
        PresentationExportImage tempSExpImg = null;

        // First create all the slides, then process the image links.
        for (int i = 0; i < slideCount; i++)
        {
            tempSlide = new PresentationExportSlide();
            tempSlide.setName(InsightUtilities.zeroPad(i + 1, MIN_FILE_NAME_CHAR) + ".html");
            expSlides.add(tempSlide);
        }

        PresentationExportImage tExpImg = null;
        ImageSeriesSlide issl = null;
        int count = 0;
        for (int i = 0; i < seriesSlides.size(); i++)
        {
            currentSlide = (ImageSeriesSlide) seriesSlides.get(i);
            if (currentSlide.isEnabled())
            {
                // Each enabled slide adds its image to its own export slide and to as many
                // following export slides as it has links. Example: a slide at position 0 with 2
                // links appears on export slides 0, 1 and 2.
                int nImages = (currentSlide.getLinkCount() + 1);
                for (int n = 0; n < nImages; n++)
                {
                    // Images that would fall past the last export slide are dropped.
                    if (count + n < expSlides.size())
                    {
                        ((PresentationExportSlide) expSlides.get(count + n)).addExportImage(new PresentationExportImage(currentSlide));
                    }
                }
                count++;
            }
        }

        // Set the z-order of each slide's images to their position within the slide
        tExpImg = null;
        PresentationExportSlide expSlide = null;
        List tVExpImg = null;

        for (int i = 0; i < expSlides.size(); i++)
        {
            tVExpImg = ((PresentationExportSlide) expSlides.get(i)).getExportImages();
            for (int n = 0; n < tVExpImg.size(); n++)
            {
                tExpImg = ((PresentationExportImage) tVExpImg.get(n));
                // Z-order follows insertion order, so images from earlier series slides sit below
                // those added later.
                tExpImg.setZIndex(n);
            }
        }

        return expSlides;
    }

    /**
     * Returns the resourceName string, otherwise returns defaultString if the resourceName is not found.
     * @param resourceKey The resource to look up.
     * @param defaultString The default string.
     * @return The resource string.
     */
    protected String getResourceString(String resourceKey, String defaultString)
    {
        return InsightResourceBundleManager.getInstance().getResourceString(resourceKey, null, null, defaultString);
    }

    /**
     * To be implemented within the specific exportation class, this method specifies what an extending class will incorporate
     * into the presentation export menthod for obtaining and defining the starting image for the selected presentation.
     * @return The page name.
     */
    protected abstract String processStartPage();

    /**
     * Records the presentation export image's relevant details after processing.  This means each export
     * image of the given slide stores a copy of its genFilename and genImageSize.
     * @param slide The current presentation slide being processed.
     * @param genFilename, The file name of the image file generated by the current preprocess.
     * @param genImageSize, The image dimensions of the image file generated by the current preprocess.
     */
    protected void markProcessedImage(ImageSeriesSlide slide, String genFilename, Dimension genImageSize)
    {
        List exportImages;
        for (int index = 0; (exportSlides != null && index < exportSlides.size()); index++)
        {
            exportImages = ((PresentationExportSlide) exportSlides.get(index)).getExportImages();
        	for (int imgNum = 0; (exportImages != null && imgNum < exportImages.size()); imgNum++)
            {
        		PresentationExportImage exportImage = ((PresentationExportImage)exportImages.get(imgNum));
        		// Matching uses object identity, so every export image made from the same series
        		// slide receives the same generated file and size.
        		if (exportImage.getSlide() == slide)
            	{
        			exportImage.setProcessedImageAttribs(genFilename, genImageSize);
            	}
            }
        }
    }

    // ******************************* Utilities ******************************

    /**
     * Writes a string to the specified file, using the configured character encoding (UTF-8 by default).
     * @param contents The string to write to disk.
     * @param outputFile The output file.
     */
    protected void writeToDisk(String contents, File outputFile)
    {
        // The encoding comes from the resource bundle, with UTF-8 as the fallback.
        String charEncoding = InsightResourceBundleManager.getInstance().getResourceString("D_CHAR_ENCODING", null, null, "UTF-8");

        try
        {
            FileOutputStream fosSlide = new FileOutputStream(outputFile);
            OutputStreamWriter ofSlide = new OutputStreamWriter(fosSlide, charEncoding);
            BufferedWriter bwSlide = new BufferedWriter(ofSlide);

            // If write throws, the streams are not closed on that path.
            bwSlide.write(contents);

            bwSlide.flush();
            bwSlide.close();
        }
        catch (IOException e)
        {
            debugOut("Error writing to file[" + outputFile.getAbsolutePath() + "]:\n" +
                    InsightUtilities.convertStackTraceToString(e));
        }
    }    

    /**
     * To be implemented within the specific exportation class, this method specifies what an extending class will do upon
     * completion of the export process (i.e. cleanup and printing export history information).
     * @param success True if the export process succeeded without error, false otherwise.
     * @param isCancelled True if the user cancelled the presentation export process early, false otherwise.
     */
    protected abstract void finalizeExport(boolean success, boolean isCancelled);

    /**
     * Finalizes the presentation export process by forwarding the completion parameters and export count to the
     * print export handler.
     * @param success True if the presentation export process completed successfully, false otherwise.
     * @param isCancelled True if the user cancelled the export, false otherwise.
     * @param exportCount Value indicating number of export files generated.
     * @param completionMessageParams Export type-specific completion parameter.
     */
    protected void finalizeExport(boolean success, boolean isCancelled, int exportCount, String completionMessageParams)
    {
        // Do not perform post processing if the user has cancelled the export.
        if (!isCancelled && printExportHandler != null)
            printExportHandler.presentationExportComplete(exportCount, success, completionMessageParams);
    }

    /**
     * Helper funciton to copy a file into a directory.
     * @param srcFile The source file.
     * @param destDir The destination directory.
     * @throws IOException
     */
    public void copyFileToDirectory(File srcFile, File destDir)
            throws java.io.IOException
        {

            // The destination must already exist as a directory. An existing file of the same name
            // in it is overwritten.
            if(destDir.isDirectory())
            {
                String fileName = srcFile.getName();
                copyFile(srcFile, new File(destDir.getAbsolutePath() + File.separator  + fileName));

            }
            else
                throw new IOException("outputDirectory is not a directory.");
        }


        /**
         * Helper method to copy a file to another file.
         * @param srcFile The source file.
         * @param destFile The destination file.
         * @throws IOException
         */
        public void copyFile(File srcFile, File destFile)
            throws IOException
        {
            FileInputStream is = new FileInputStream(srcFile);
            FileOutputStream os = new FileOutputStream(destFile);

            // nBytes of 0 copies while available() reports bytes. This relies on available() for a
            // file stream reflecting the remaining length.
            copyStreamContents(is, os, 0);

            is.close();
            is = null;
            os.close();
            os = null;
        }

        /**
         * Copies the contents of one stream to the other stream.
         * @param is The inputstream from which the data is read.
         * @param os The outputstream that the data is written to.
         * @param nBytes The amount of bytes that should be copied to the ostream from the istream, or 0 for all available bytes.
         * @throws IOException
         */
        public void copyStreamContents(InputStream is, OutputStream os, long nBytes)
            throws IOException
        {
            long nB;
            // In exact-count mode, nBytes must not exceed what the stream holds. A read returning
            // -1 at end of stream would reach os.write with a negative length.
            if ( nBytes == 0 )
                nB  = is.available();
            else
                nB = nBytes;

            long nBA = 0; // Number of bytes -available

            byte[] buff = new byte[4096];

            while ( nB > 0)
            {
                int maxBuff = 4096;

                // Shrink the read length if we want an exact amount of bytes and there are less than max buffer length left to write
                if ( maxBuff > nB )
                    maxBuff = (int)nB;

                // Read from stream and write to stream buff length amount.
                int nRead = is.read(buff, 0, maxBuff);
                os.write(buff, 0, nRead);

                nB -= nRead;

                // If we are not supplying a max amount of bytes to write, then we are writing all bytes available.
                if ( nBytes == 0 )
                    nB = is.available();
            }

            os.flush();
            buff = null;
        }

    // ******************************* Inner classes ******************************

    /** Object container class for each slide presented as part of this classes' presentation ImageSeries. */
    protected class PresentationExportSlide
    {
        /** The exportable images, if depicting group images. */
        protected List images = null;

        /** The filename to utilize or file generated for this slide. Specifies numerical ordering of slides for export. */
        protected String slideName = "";

        /**
         * Constructor. Initializes class member objects with defaults.
         */
        public PresentationExportSlide()
        {
            images = new Vector();
        }

        /**
         * Returns the images container object.
         * @return Images container object.
         */
        public List getExportImages()
        {
            return images;
        }

        /**
         * Returns the filename for this slide.
         * @return Filename for this slide.
         */
        public String getName()
        {
            return slideName;
        }

        /**
         * Sets the filename for this slide.
         * @param name New filename for this slide.
         */
        public void setName(String name)
        {
            slideName = name;
        }

        /**
         * Adds a new (exportable) image object to the list of slide images.
         * @param pei The new export image object.
         */
        public void addExportImage(PresentationExportImage pei)
        {
            // Null images are ignored, so the list holds only non-null entries.
            if (pei != null)
            {
                images.add(pei);
            }
        }
    }

    /** Object container class for each image represented as part of this classes' presentation. */
    protected class PresentationExportImage
    {
        /** The ISS object that defines this exportable image. */
        protected ImageSeriesSlide mISS = null;

        /** The z-order of this image within its slide. */
        protected int mZIndex = 0;

        /** Set to true after this image has completed processing. */
        protected boolean isProcessed = false;

        /** The image file name, generated after processing is complete. */
        protected String genFilename = null;

        /** The image size, generated after processing is complete. */
    	protected Dimension genImageSize = null;

        /**
         * Constructor. Initializes class member objects with defaults.
         * @param iss The ISS object that defines this exportable image.
         */
        public PresentationExportImage(ImageSeriesSlide iss)
        {
            mISS = iss;
        }

        /**
         * Returns the ISS object that defines this exportable image.
         * @return The ISS object that defines this exportable image.
         */
        public ImageSeriesSlide getSlide()
        {
            return mISS;
        }

        /**
         * Returns the z-order for this image link.
         * @return Z-order for this image link.
         */
        public int getZIndex()
        {
            return mZIndex;
        }

        /**
        * Returns true if this image has already been processed, false otherwise.
        * @return True if this image has completed processing, false otherwise.
        */
        public boolean isProcessed()
        {
        	return isProcessed;
        }

    	/**
        * Returns the filename this image has been processed into at export-time.
        * @return The filename this image has been processed into at export-time.
        */
        public String getGenFilename()
        {
    		return genFilename;
    	}

    	/**
        * Returns the image size this image has been processed into at export-time.
        * @return The image size this image has been processed into at export-time.
        */
        public Dimension getGenImageSize()
        {
    		return genImageSize;
    	}

        /**
         * Set the z-order for this image link.
         * @param z The z-order for this image link.
         */
        public void setZIndex(int z)
        {
            mZIndex = z;
        }

        /**
         * Indicates this image has completed processing, records appropriate export state and/or image attributes.
         * @param genFilename The filename this image has been processed into at export-time.
         * @param genImageSize The image size this image has been processed into at export-time.
        */
        public void setProcessedImageAttribs(String genFilename, Dimension genImageSize)
        {
        	// Only this method marks an image processed. The filename and size stay null until it
        	// is called.
        	this.isProcessed = true;
            this.genFilename = genFilename;
            this.genImageSize = genImageSize;
        }
    }
}
