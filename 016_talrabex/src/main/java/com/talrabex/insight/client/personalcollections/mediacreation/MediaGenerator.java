package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The MediaGenerator class is responsible for processing a list of original source media
 * files for a media batch into the set of destination resolution media files used for
 * display in the Insight client.
 */
public class MediaGenerator
{

    private static final String SIZE_DIR_PREFIX = "Size";

    private static final String AUDIO_DIR = "Audio";
    private static final String VIDEO_DIR = "Video";

	public static final String A_BUNCH_OF_ZEROS	= "000000000000000000000000000000";
	public static int	BATCH_NUM_LENGTH	= 4;
	public static int	SEQ_NUM_LENGTH		= 3;

	public static final String STORE_FILE			= "PersonalCollectionMediaGenerationStore.dat";
	public static final String STORE_MAX_BATCH_ID 	= "MaxBatch";
	public static final String STORE_MAX_SEQ_ID_PREFIX	= "MaxSeq";
	
	// constants for selecting processing method to use when resizing images
	private static final int METHOD_JAI = 0;
	private static final int METHOD_IMAGEJ = 1;	
	
	
	/**
	* for debugging
	*/
	public static void debugOut(String msg)
	{
		debugOut(msg, 0);
	}

	/**
	* for debugging, does the appropriate conversions and then calls Debug.debugOut(..)
	*/
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaGenerator: " + msg, debugLevel);
	}

	// static methods
	/**
	 * Get an instance of MediaGenerator.
	 *
	 * @return a new MediaGenerator instance
	 */
	public static MediaGenerator getInstance()
	{
		return new MediaGenerator();
	}

	/**
	*	Returns a string of the passed int padded to a particular length
	*/
	private static String generateBatchCode( int batchNumber )
	{
		// Pads by reversing the digits, appending zeros, and reversing back. For example, 42
		// becomes "24", then "2400", then "0042" with a length of 4.
		StringBuffer numString = new StringBuffer(batchNumber + "");
		numString = numString.reverse();

		// Numbers longer than the current width permanently widen the static width. Every later
		// code is then padded to the new length, so codes from one run can differ in width.
		if ( BATCH_NUM_LENGTH < numString.length() )
		{
			BATCH_NUM_LENGTH = numString.length();
		}


		// The append count is always zero or more because the width was just raised to at least
		// the digit count. Widths over 30 would overrun A_BUNCH_OF_ZEROS.
		numString.append(A_BUNCH_OF_ZEROS.toCharArray(), 0, BATCH_NUM_LENGTH - numString.length());

		numString = numString.reverse();

		return numString.toString();
	}

	/**
	*	Returns a string of the passed int padded to a particular length
	*/
	private static String generateSequenceCode( int sequenceNumber )
	{
		StringBuffer numString = new StringBuffer(sequenceNumber + "");
		numString = numString.reverse();

		// This uses the same widening rule as generateBatchCode, applied to the separate sequence
		// width.
		if ( SEQ_NUM_LENGTH < numString.length() )
		{
			SEQ_NUM_LENGTH = numString.length();
		}


		numString.append(A_BUNCH_OF_ZEROS.toCharArray(), 0, SEQ_NUM_LENGTH - numString.length());

		numString = numString.reverse();

		return numString.toString();
	}

	/**
	 * Removes the resolution files generated for the given source media file resolutions.
	 *
	 * @param generatedResolutions The set of media file resolutions generated for a source media
	 * file to be removed.
	 */
	public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] generatedResolutions)
	{
		removeGeneratedResolutions(generatedResolutions, false);
	}

	/**
	 * Removes the resolution files generated for the given source media file resolutions.
	 *
	 * @param generatedResolutions The set of media file resolutions generated for a source media file to be removed.
	 * @param preserveThumbnails Will preserve the Size0 thumbnails if set to true.
	 */
	public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] generatedResolutions, boolean preserveThumbnails)
	{
		if (generatedResolutions == null)
		{
			return;
		}

		debugOut("Removing generated resolutions for " + generatedResolutions.length + " source resolutions.");

		for (int j = 0; j < generatedResolutions.length; j++)
		{
			ProcessedMediaResolutionResults generatedResolution = generatedResolutions[j];

			// Size 0 files are the thumbnails. Skipping them lets a caller keep previews while
			// discarding the larger derivatives.
			if (preserveThumbnails && generatedResolution.resolution.getResolutionNumber() == 0)
			{
				continue;
			}

			// Failures are logged per file so one undeletable file does not stop removal of the
			// rest.
			try
			{
				debugOut("... Deleting \"" + generatedResolution.generatedFilepath + "\"");

				File resolutionFile = new File(generatedResolution.generatedFilepath);
				boolean deleted = resolutionFile.delete();

				if (!deleted)
				{
					debugOut("... Unable to delete file.");
				}
				else
				{
					debugOut("... Successfully deleted file.");
				}
			}
			catch (Exception e)
			{
				debugOut("Exception caught while deleting generated media file: "+e);
			}
		}
	}

    protected List /* of MediaImportInterface */				sourceFiles		= null;
    protected String					      		destDirectory	= null;
	protected String								lpsPath			= null;

	protected int processingMethod = METHOD_IMAGEJ;
	protected boolean resampleDuringResize = true;
	protected String [] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;
	
	protected boolean uploadSourceImage = false;

	// flags for stopping and pausing
	protected boolean					 		paused = false;
	protected boolean							stopped = false;

	protected ProgressListener 					progressListener = null;
	protected MediaGeneratorListener			mediaGeneratorListener;

	protected String							metadataCommandInstallationDir = null;
	protected String							metadataToolName = null;
	
	private SourceMediaItem						currentSourceMediaItem = null;

	public void setProgressListener(ProgressListener pl)
	{
		this.progressListener = pl;
	}

	public void setMediaGeneratorListener(MediaGeneratorListener mgl)
	{
		this.mediaGeneratorListener = mgl;
	}

	/**
	 * Pauses or unpauses media generation.
	 *
	 */
	public void pause()
	{
		debugOut("in pause()");
		// This toggles rather than sets, so two calls resume generation. The generation loop polls
		// the flag without synchronization.
		paused = !paused;
	}

	/**
	 * Stops media generation.
	 *
	 */
	public void cancel()
	{
		debugOut("in cancel()");
		stopped = true;
		// Cancels the item in progress immediately; otherwise the stop flag is only noticed
		// between items.
		if (currentSourceMediaItem != null) {
			currentSourceMediaItem.cancel();
		}
	}

	/**
	 * Set the list of source media files used to generate destination media files.
	 *
	 * @param files A list of source media files
	 */
	public void setSourceFileList(List files)
	{
		this.sourceFiles = files;
	}

	/**
	 * Sets the directory where the generated media files will be saved to.
	 *
	 * @param dir The destination directory
	 */
	public void setDestinationDirectory(String dir)
	{
		this.destDirectory = dir;
	}

	/**
	 * Sets the lps path.
	 * @param path
	 */
	public void setLpsPath(String path)
	{
		this.lpsPath = path;
	}

	/**
	 * Sets the method used to resize images.
	 *
	 * @param processingMethod
	 */
	public void setProcessingMethod(int processingMethod)
	{
		this.processingMethod = processingMethod;
	}

	/**
	 * Sets whether image resampling is used during image resizes.
	 * 
	 * @param resampleDuringResize
	 */
	public void setResampleDuringResize(boolean resampleDuringResize)
	{
		this.resampleDuringResize = resampleDuringResize;
	}
	
	/**
	 * Sets whether original source media files are to be uploaded.
	 * 
	 * @param uploadSourceImage
	 */
	public void setUploadSourceImage(boolean uploadSourceImage)
	{
		this.uploadSourceImage = uploadSourceImage;
	}

	/**
	 * Metadata command installation directory
	 */
	public String getMetadataCommandInstallationDir()
	{
		return metadataCommandInstallationDir ;
	}

	/**
	 * Metadata command installation directory
	 *
	 * @param m
	 */
	public void setMetadataCommandInstallationDir(String m)
	{
		this.metadataCommandInstallationDir = m;
	}

	/**
	 * Metadata Tool name
	 */
	public String getMetadataToolName()
	{
		return metadataToolName;
	}

	/**
	 * Metadata Tool name
	 *
	 * @param s
	 */
	public void setMetadataToolName(String s)
	{
		this.metadataToolName = s;
	}

	public void setMiscFileExtension(String [] miscFileExts) {
		this.miscFileExts = miscFileExts;
	}

	/**
	 * Generates generation resolutions for the set of specified source media files.
	 *
	 */
	public void generateDestinationMedia(List mediaImportList)
	{
		List mediaGenerationResults = new Vector(); // of ProcessedMediaResults

		SourceMediaItem sourceItem = null;
		int progressStep = 1;

		if (mediaImportList != null && mediaImportList.size() > 0 && mediaGeneratorListener != null)
		{
			// The total is the item count plus one, and progress starts at step 1. Each finished
			// item advances progressStep by one, reaching total on the last item.
			mediaGeneratorListener.processingStarted(progressStep, mediaImportList.size() + 1);
		}

		// mediaImportList must not be null here, even though the check above tolerates null.
		// sourceFiles set through setSourceFileList is not what drives this loop.
		for(int i=0; i<mediaImportList.size(); i++)
		{
			if (stopped)
			{
				// Send processing results for items already processed.
				if (mediaGeneratorListener != null)
				{
					mediaGeneratorListener.setResults(mediaGenerationResults);
					mediaGeneratorListener.processingCancelled();
				}

				// Remove generated files.
				removeGeneratedFiles(mediaGenerationResults);

				return;
			}
			else
			{
				// The loop blocks while paused. A cancel during the pause is only seen once
				// generation is unpaused.
				while(paused)
				{
					try {
						Thread.sleep(500);
					}
					catch (Exception exc) {
						debugOut("Pause: Interrupted while trying to sleep: " + exc);
					}

				}
			}

			MediaImportInterface importElement = (MediaImportInterface) mediaImportList.get(i);

			sourceItem = new SourceMediaItem(importElement);
			
			currentSourceMediaItem = sourceItem;

			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.processingSourceStarted(importElement.getFullPath());
			}

			sourceItem.setBatchCode(generateBatchCode(importElement.getMediaBatchElement().getMediaBatch().getBatchID()));
			sourceItem.setProcessingMethod(processingMethod);
			sourceItem.setResampleDuringResize(resampleDuringResize);
			sourceItem.setMiscFileExtenstion(miscFileExts);
			sourceItem.setUploadSourceImage(uploadSourceImage);
			
			if(metadataCommandInstallationDir != null) {
				sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
			}
			debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = " + metadataCommandInstallationDir);
			
			if(metadataToolName != null) {
				sourceItem.setMetadataToolName(metadataToolName);
			}
			debugOut("generateDestinationMedia(..): metadataTool = " + metadataToolName);

			// The placeholder result is kept if generateMedia throws. A failed item still gets an
			// entry, so results stay aligned with the input list.
			ProcessedMediaResults itemResults = new ProcessedMediaResults(sourceItem);

			try
			{
				itemResults = sourceItem.generateMedia();
			}
			catch(Exception e)
			{
				debugOut("Exception occurred generating media for "+i+"th source item: \""+importElement.getFullPath()+"\"\n"+InsightUtilities.getStackTrace(e));
			}
			
			// This is cleared so a cancel arriving between items does not reach a finished item.
			currentSourceMediaItem = null;

			// Add to list of results.
			mediaGenerationResults.add(itemResults);

			if (progressListener != null)
			{
				progressListener.setProgress(++progressStep);
			}
		}

		// Pass back final list of results.
		if (stopped)
		{
			// Send processing results for items already processed.
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.setResults(mediaGenerationResults);
				mediaGeneratorListener.processingCancelled();
			}

			// Remove generated files.
			removeGeneratedFiles(mediaGenerationResults);

			return;
		}
		else
		{
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.setResults(mediaGenerationResults);

				try
				{
					// A wizard exception raised by the listener's finish handling is ignored. The
					// results have already been delivered by then.
					mediaGeneratorListener.processingFinished();
				}
				catch (InsightWizardException exc)
				{

				}
			}
		}

	}

	/**
	 * Removes the resolution files generated for the given source media files.
	 *
	 * @param generatedFiles The list of media files generated from the specified source files
	 */
	protected void removeGeneratedFiles(List generatedFiles)
	{
		if (generatedFiles == null)
		{
			return;
		}

		debugOut("Removing generated media for " + generatedFiles.size() + " source files.");

		for (int i = 0; i < generatedFiles.size(); i++)
		{
			ProcessedMediaResults sourceItemResults = (ProcessedMediaResults) generatedFiles.get(i);

			if (sourceItemResults != null && sourceItemResults.getGeneratedResolutions() != null)
			{
				ProcessedMediaResolutionResults[] generatedResolutions = sourceItemResults.getGeneratedResolutions();
				// This never preserves thumbnails, so a cancelled run removes every generated
				// size, Size0 included.
				removeGeneratedResolutions(generatedResolutions);
			}
		}
	}

	/**
	 * Main method for CLI testing. Expects a list of source files to
	 * test with.
	 *
	 */

	public static void main(String[] args)
	{
		// At least one source file is required after the three fixed arguments.
		if ( args.length < 4 )
		{
			System.out.println("\nUSAGE: java MediaGenerator destDirectory lpsPath processingMethod srcfile01 [srcfile02, srcfile03, ...]");
			System.out.println("\n\n       processingMethod = 0 for JAI, 1 for ImageJ");
			System.exit(0);
		}

		String destDir = args[0];
		String lpsPath = args[1];

		int processingMethod = METHOD_IMAGEJ;
		try
		{
			processingMethod = Integer.parseInt(args[2]);
		}
		catch(NumberFormatException nfexc)
		{
			System.out.println("Invalid processingMethod");
			System.exit(0);
		}

		InsightLicenseClientManager licenseManager = new InsightLicenseClientManager("License-Files");

		// Without the JPEG 2000 encoder license, the default profile is told so and JPEG 2000
		// output is skipped.
		boolean LICENSED_JP2K_ENCODER = licenseManager.checkInsightJp2kEncoderLicense(false);

		if(!LICENSED_JP2K_ENCODER)
		{
			System.out.println(" No Jpeg2000 Files will be generated during image processing.");
		}

		IMediaBatchProfile mediaBatchProfile = IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE; // Default

		// This sets the flag on the shared default profile object, not on a copy.
		mediaBatchProfile.setLicensedJp2kEncoder(LICENSED_JP2K_ENCODER);

		IMediaBatch batch = new MediaBatch(new Integer(-1), mediaBatchProfile,
		                                   new CollectionKeyWrapper("test", "test", "test"),
	                                       "Test Batch", destDir, "");

		batch.setLpsDir(lpsPath);

    	List sources = new ArrayList(); // of MediaImportInterface

        for(int i = 3; i < args.length; i++)
        {
        	File file = new File( args[i] );

        	sources.add( // create a MediaImportElement
        		new MediaImportElement(
        			new MediaBatchElement(batch, file.getParent(), file.getName())
                )
            );
        }

        // This listener only captures the results so they can be printed after the run; every
        // other event is ignored.
        class MediaGeneratorListenerImpl implements MediaGeneratorListener
        {
        	public List results;

			public void processingStarted(int currentProgress, int progressTotal) {}

			public void processingSourceStarted(String sourcePath) {}


			public void processingFinished() {}

			public void processingCancelled() {}

            public void setResults(List mediaGenerationResults)
            {
            	this.results = mediaGenerationResults;
            }

        }

        MediaGeneratorListenerImpl mgl = new MediaGeneratorListenerImpl();

        MediaGenerator mg = getInstance();

        mg.setSourceFileList(sources);
        mg.setDestinationDirectory(destDir);
		mg.setLpsPath(lpsPath);
		mg.setProcessingMethod(processingMethod);
		mg.setResampleDuringResize(true);
        mg.setMediaGeneratorListener(mgl);

		System.out.println("\n[" + new Date() + "] Calling generateDestinationMedia()...");

		// The call runs synchronously, so the listener has received its results by the time it
		// returns.
		mg.generateDestinationMedia(sources);

        List results = mgl.results;

		System.out.println("\n[" + new Date() + "] generateDestinationMedia() returned...");

        System.out.println("Results:\n");
        System.out.println(results);

	}

}
