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

public class MediaGenerator
{
	private static final String SIZE_DIR_PREFIX = "Size",
								AUDIO_DIR 		= "Audio",
								VIDEO_DIR 		= "Video";

	public static final String A_BUNCH_OF_ZEROS = "000000000000000000000000000000";

	/** The length of the batch number that is stored in generated image files **/
	public static int BATCH_NUM_LENGTH = 4;

	/** The length of the sequential number that is stored in generated image files. **/
	public static int SEQ_NUM_LENGTH = 3;

	/** Name of the data file storing the maximum seq and batch numbers. **/
	public static final String STORE_FILE = "PersonalCollectionMediaGenerationStore.dat";

	/** String used as the last batch ID key in the data file. **/
	public static final String STORE_MAX_BATCH_ID = "MaxBatch";

	/** Prefix used on batch entries in the data file. **/
	public static final String STORE_MAX_SEQ_ID_PREFIX = "MaxSeq";

	/** Constant for using JAI as the processing library. **/
	private static final int METHOD_JAI = 0;

	/** Constant for using ImageJ as the processing library. **/
	private static final int METHOD_IMAGEJ = 1;

	protected List sourceFiles = null;
	protected String destDirectory = null;
	protected String lpsPath = null;
	protected int processingMethod = METHOD_IMAGEJ;
	protected boolean resampleDuringResize = true;
	//for audio, video, epub, pdf, etc...
	protected String miscFileExts[] = CoreConstants.DEFAULT_MISC_FILE_EXTS;
	protected boolean uploadSourceImage = false;
	protected boolean paused = false;
	protected boolean stopped = false;
	/** Listener to report processing progress to. **/
	protected ProgressListener progressListener = null;
	protected MediaGeneratorListener mediaGeneratorListener;
	protected String metadataCommandInstallationDir = null;
	protected String metadataToolName = null;
	//the source image that is currently being processed
        private SourceMediaItem currentSourceMediaItem = null;

	/**
	 * convenience method
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg,  0);
	}


	/**
	 * Print a message to stdout if debugging is turned on.
	 */
    public static void debugOut(String msg, int lvl)
    {
        Debug.debugOut("MediaGenerator: " + msg, lvl);
    }


	/**
	 * Creates a new MediaGenerator.
	 */
	public static MediaGenerator getInstance()
	{
		MediaGenerator mg = new MediaGenerator();

		return mg;
	}


	/**
	 * Creates a zero padded string from the batch code,
	 * based on the number of characters that the BATCH_NUM_LENGTH
	 * is set to.
	 */
	private static String generateBatchCode(int batchNumber)
	{
		// Pads the number on the left with zeros to BATCH_NUM_LENGTH digits, by reversing it,
		// appending zeros and reversing it back. With the default of 4, batch 37 becomes "0037".
		StringBuffer numString = new StringBuffer(batchNumber + "");

		numString = numString.reverse();

		// A number wider than BATCH_NUM_LENGTH raises the static length for good, so every later
		// batch code is padded to that width too. 12345 sets the length to 5, and 37 then becomes
		// "00037".
		if (BATCH_NUM_LENGTH < numString.length())
		{
			BATCH_NUM_LENGTH = numString.length();
		}

		// The pad count is never negative because the check above has already raised the length. A
		// length above 30 would run past A_BUNCH_OF_ZEROS, and append would then throw.
		numString.append(A_BUNCH_OF_ZEROS.toCharArray(),
						 0,
						 BATCH_NUM_LENGTH - numString.length());

		numString = numString.reverse();

		return numString.toString();
	}


	/**
	 * Creates a zero padded string from the sequence code,
	 * based on the number of characters that the SEQ_NUM_LENGTH
	 * is set to.
	 */
	private static String generateSequenceCode(int sequenceNumber)
	{
		// Works the same way as generateBatchCode, but with SEQ_NUM_LENGTH. With the default of 3,
		// sequence 7 becomes "007".
		StringBuffer numString = new StringBuffer(sequenceNumber + "");

		numString = numString.reverse();

		if (SEQ_NUM_LENGTH < numString.length())
		{
			// This widening is kept in the static field, so it carries over to every later call
			// and every instance.
			SEQ_NUM_LENGTH = numString.length();
		}

		numString.append(A_BUNCH_OF_ZEROS.toCharArray(),
						 0,
						 SEQ_NUM_LENGTH - numString.length());

		numString = numString.reverse();

		return numString.toString();
	}


	/**
	 * Removes the generated media files for the source item in question.
	 */
	public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] generatedResolutions){
		removeGeneratedResolutions(generatedResolutions,false);
	}
	public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] generatedResolutions, boolean preserveThumbnails)
	{
		if (generatedResolutions == null)
		{
			// Nothing to do
			return;
		}

		debugOut("Removing generated resolutions for " + generatedResolutions.length + " source resolutions.");

		for (int j = 0; j < generatedResolutions.length; j++)
		{
			ProcessedMediaResolutionResults generatedResolution = generatedResolutions[j];

			// resolution number 0 is the thumbnail
			if (preserveThumbnails && generatedResolution.resolution.getResolutionNumber()==0){
				continue;
			}

			try
			{
				debugOut("... Deleting \"" + generatedResolution.generatedFilepath + "\"");

				File resolutionFile = new File(generatedResolution.generatedFilepath);

				// A failed delete is only logged and never thrown, so cleanup carries on with the
				// remaining files.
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
				debugOut("Exception caught while deleting generated media file: " + e);
			}
		}
	}


	/**
	 * Set the ProgressListener that will be used to report progress during creation of media.
	 */
	public void setProgressListener(ProgressListener pl)
	{
		progressListener = pl;
	}

	public void setMediaGeneratorListener(MediaGeneratorListener listener)
	{
		mediaGeneratorListener = listener;
	}

	/**
	 * Toggles pausing of the media creation process. This can not be immediate because we
	 * would need to have access to mid-processing data from ImageJ or JAI.
	 * Calling this merely toggles a boolean that is checked at regular intervals
	 * during media generation, and acts accordingly.
	 */
	public void pause()
	{
		debugOut("in pause()");

		// Each call flips the flag, so calling it twice resumes work. The generation loops check
		// it only between source items.
		paused = ! paused;
	}


	/**
	 * Stops media processing and cancels the source item currently being processed.
	 * This can not be immediate because we
	 * would need to have access to mid-processing data from ImageJ or JAI.
	 * Calling this merely sets a boolean that is checked at regular intervals
	 * during media generation, and acts accordingly.
	 */
	public void cancel()
	{
		debugOut("in cancel()");

		// Set before the current item is cancelled. The loop sees the flag before it starts the
		// next item, and the partial results are then deleted.
		stopped = true;
		// Only the item in progress is cancelled. Between items this field is null, and the
		// stopped flag alone ends the run.
		if(currentSourceMediaItem!=null)	currentSourceMediaItem.cancel(); //cancel the current source item
	}


	/**
	* Sets the list of image files to be converted for a study.
	*/
	public void setSourceFileList(List files)
	{
		sourceFiles = files;
	}


	/**
	 * Sets the base destination directory that will contain the media folders.
	 */
	public void setDestinationDirectory(String dir)
	{
		destDirectory = dir;
	}
	
	
	/**
	 * Sets the LPS path.
	 * 
	 * @param path The LPS path.
	 */
	public void setLpsPath(String path)
	{
		lpsPath = path;
	}
	
	
	/**
	 * Sets the processing method that will be used to resize and compress
	 * the source files provided. This can either be JAI (0) or ImageJ (1).
	 */
	public void setProcessingMethod(int processingMethod)
	{
		this.processingMethod = processingMethod;
	}


	/**
	 * If set to true, the resize operation will run bi-cubic resampling on the
	 * image which produces a smoother image at the cost of processing time.
	 * If set to false, simple resize without resampling will occur, which produces an
	 * image with more jaggies but in less time.
	 */
	public void setResampleDuringResize(boolean resampleDuringResize)
	{
		this.resampleDuringResize = resampleDuringResize;
	}


	/**
	 *	The miscelaneous file extensions that should be uploaded v.s. processed
	 */
	public void setMiscFileExtension(String[] miscFileExts)
	{
                this.miscFileExts = miscFileExts;
	}


	/**
	 *	Sets whether the source image should be uploaded.
	 */
	public void setUploadSourceImage(boolean uploadSourceImage)
	{
                this.uploadSourceImage = uploadSourceImage;
	}

        /**
         * Gets the directory where the metadata extracting command is installed.
         */
    	public String getMetadataCommandInstallationDir(){
    		return metadataCommandInstallationDir;
    	}

        /**
         * Sets the directory where the metadata extracting command is installed.
         *
         * @param dir The new directory where the metadata extracting command is installed.
         */
    	public void setMetadataCommandInstallationDir(String dir) {
    		metadataCommandInstallationDir = dir;
    	}

    	/**
    	 *	Gets the name of the metadata extracting command to be used.
    	 */
    	public String getMetadataToolName() {
    		return metadataToolName;
    	}

    	/**
    	 *	Sets the name of the metadata extracting command to be used.
    	 *
    	 *	@param toolName The name of the metadata extracting command to be used.
    	 */
    	public void setMetadataToolName(String toolName) {
    		this.metadataToolName = toolName;
    	}


        public void generateDestinationMedia(List mediaImportList)
        {
	    	List mediaGenerationResults = new Vector();

		//update the total progress - steps (+1 for load/save progress)
		int progressStep = 1;
		// The total is the item count plus one, for load/save. When the list is null, size() in
		// the loop below throws a NullPointerException despite this check.
		if (mediaImportList != null && mediaImportList.size() > 0 && mediaGeneratorListener != null)
	    {
	    	mediaGeneratorListener.processingStarted(progressStep, mediaImportList.size() + 1);
	    }

		for(int i=0; i< mediaImportList.size(); i++)
		{
			// The stop check comes before each item. Results gathered so far go to the listener
			// first, and then their files are deleted.
			if (stopped)
			{
				if (mediaGeneratorListener != null)
				{
					mediaGeneratorListener.setResults(mediaGenerationResults);
					mediaGeneratorListener.processingCancelled();
				}
				removeGeneratedFiles(mediaGenerationResults);
				return;
			}

			// Don't do any work if it has been paused.
			while (paused && !stopped)
			{
				try
				{
					// By sleeping only 500ms we might miss some progress,
					// but we also won't appear to be frozen.
					Thread.sleep(500);
				}
				catch (Exception exc)
				{
					debugOut("Pause: Interrupted while trying to sleep: " + exc);
				}
			}
			if (stopped)
			{
				continue;
			}

			MediaImportInterface importElement = (MediaImportInterface)mediaImportList.get(i);
			SourceMediaItem sourceItem = new SourceMediaItem(importElement);
			// Kept so that cancel() can reach the item that is running.
			currentSourceMediaItem = sourceItem; //save the currently-processing SourceMediaItem so it can be cancelled if needed
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.processingSourceStarted(importElement.getFullPath());
			}


			// Every item takes its batch code from its own batch ID, padded by generateBatchCode.
			sourceItem.setBatchCode(generateBatchCode(importElement.getMediaBatchElement().getMediaBatch().getBatchID()));
			sourceItem.setProcessingMethod(processingMethod);
			sourceItem.setResampleDuringResize(resampleDuringResize);

			sourceItem.setMiscFileExtenstion(miscFileExts);
			sourceItem.setUploadSourceImage(uploadSourceImage);

			if (metadataCommandInstallationDir != null) {
				sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
			}
			debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = "+metadataCommandInstallationDir);
			if (metadataToolName != null) {
				sourceItem.setMetadataToolName(metadataToolName);
			}
			debugOut("generateDestinationMedia(..): metadataTool = "+metadataToolName);
			// If generateMedia throws, this empty result is added instead, so the results list
			// keeps one entry per item processed.
			ProcessedMediaResults itemResults = new ProcessedMediaResults(sourceItem);
			try
			{
				itemResults = sourceItem.generateMedia();
			}
			catch (Exception e)
			{
				debugOut("Exception occurred generating media for " + i + "th source item: \"" +
					importElement.getFullPath() + "\"" + "\n" +
						 InsightUtilities.getStackTrace(e));
			}

			currentSourceMediaItem = null;
			mediaGenerationResults.add(itemResults);

			//update progress listener
			if (progressListener != null)
			{
				// Starts from 1 and counts up to the total of size() + 1 given in
				// processingStarted.
				progressListener.setProgress(++progressStep);
			}
		}

		// This catches a cancel that arrived during the last item, so its files are removed as
		// well.
		if (stopped)
		{
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.setResults(mediaGenerationResults);
				mediaGeneratorListener.processingCancelled();
			}
			removeGeneratedFiles(mediaGenerationResults);
			return;
		}

		//update the results
	    if (mediaGeneratorListener != null)
	    {
	    	mediaGeneratorListener.setResults(mediaGenerationResults);

			// If the processing is complete then we can stop it as well.
		    try{
                        // InsightWizardException from the listener is swallowed on purpose, so it
                        // never reaches the caller.
                        mediaGeneratorListener.processingFinished();
                    }catch(InsightWizardException exc){
                        //eaten- understood that this can occur
                    }
	    }

        }


	/**
	 * Does the same as generateDestinationMedia, but with BookMediaItem and generateBookMedia. It
	 * also records the book name on non-web elements.
	 */
	public void generateDestinationBookMedia(List mediaImportList, boolean isBuildBook)
	{
    	List mediaGenerationResults = new Vector();
		//update the total progress - steps (+1 for load/save progress)
		int progressStep = 1;
		if (mediaImportList != null && mediaImportList.size() > 0 && mediaGeneratorListener != null)
		{
			mediaGeneratorListener.processingStarted(progressStep, mediaImportList.size() + 1);
		}

		for(int i=0; i< mediaImportList.size(); i++)
		{
			if (stopped)
			{
				if (mediaGeneratorListener != null)
				{
					mediaGeneratorListener.setResults(mediaGenerationResults);
					mediaGeneratorListener.processingCancelled();
				}
				removeGeneratedFiles(mediaGenerationResults);
				return;
			}

			// Don't do any work if it has been paused.
			while (paused && !stopped)
			{
				try
				{
					// By sleeping only 500ms we might miss some progress,
					// but we also won't appear to be frozen.
					Thread.sleep(500);
				}
				catch (Exception exc)
				{
					debugOut("Pause: Interrupted while trying to sleep: " + exc);
				}
			}
			if (stopped)
			{
				continue;
			}

			MediaImportInterface importElement = (MediaImportInterface)mediaImportList.get(i);
			BookMediaItem sourceItem = new BookMediaItem(importElement, isBuildBook);
			currentSourceMediaItem = sourceItem; //save the currently-processing SourceMediaItem so it can be cancelled if needed
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.processingSourceStarted(importElement.getFullPath());
			}

			sourceItem.setBatchCode(generateBatchCode(importElement.getMediaBatchElement().getMediaBatch().getBatchID()));
			sourceItem.setProcessingMethod(processingMethod);
			sourceItem.setResampleDuringResize(resampleDuringResize);
			sourceItem.setMiscFileExtenstion(miscFileExts);
			sourceItem.setUploadSourceImage(uploadSourceImage);

			if (metadataCommandInstallationDir != null) {
				sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
			}
			debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = "+metadataCommandInstallationDir);
			if (metadataToolName != null) {
				sourceItem.setMetadataToolName(metadataToolName);
			}
			debugOut("generateDestinationMedia(..): metadataTool = "+metadataToolName);

			ProcessedMediaResults itemResults = new ProcessedMediaResults(sourceItem);
			try
			{
				itemResults = sourceItem.generateBookMedia(mediaGeneratorListener);
				// Runs only after generateBookMedia succeeds. If either call throws, the empty
				// result is kept.
				if (!importElement.isWebElement())
					importElement.getMediaBatchElement().updateBookName(sourceItem.getBookName());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				debugOut("Exception occurred generating media for the book  source item: " + sourceItem.sourcePath + "\n" +
						 e.toString());
			}

			finally
			{
				// Resets sourcePath to the import element's path whether the item succeeded or
				// not, so the stored results carry that path.
				sourceItem.sourcePath = sourceItem.getImportElement().getFullPath();
			}

			currentSourceMediaItem = null;
			mediaGenerationResults.add(itemResults);

			//update progress listener
			if (progressListener != null)
			{
				progressListener.setProgress(++progressStep);
			}
		}

		if (stopped)
		{
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.setResults(mediaGenerationResults);
				mediaGeneratorListener.processingCancelled();
			}
			removeGeneratedFiles(mediaGenerationResults);
			return;
		}
		//update the results
		if (mediaGeneratorListener != null)
		{
			mediaGeneratorListener.setResults(mediaGenerationResults);

			// If the processing is complete then we can stop it as well.
			try{
					mediaGeneratorListener.processingFinished();
				}
			catch(InsightWizardException exc){
					//eaten- understood that this can occur
				}
		}

	}

	/**
	 * Removes the generated media files for the source items in question.
	 */
	protected void removeGeneratedFiles(List generatedFiles)
	{
		if (generatedFiles == null)
		{
			// Nothing to do
			return;
		}

		debugOut("Removing generated media for " + generatedFiles.size() + " source files.");

			// Each item's resolutions are deleted, thumbnails included, because preserveThumbnails
			// is false here. A null entry or null resolution array is skipped.
			for (int i = 0; i < generatedFiles.size(); i++)
		{
			ProcessedMediaResults sourceItemResults = (ProcessedMediaResults) generatedFiles.get(i);

			if (sourceItemResults != null && sourceItemResults.getGeneratedResolutions() != null)
			{
				ProcessedMediaResolutionResults[] generatedResolutions = sourceItemResults.getGeneratedResolutions();

				removeGeneratedResolutions(generatedResolutions);
			}
		}
	}

	/**
	 * Test main driver class that can be run from the command line.
	 **/
	public static void main(String[] args)
	{
		// Needs the destination, the LPS path, the method, and at least one source file.
		if (args.length < 4)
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
		catch (NumberFormatException nfexc)
		{
			System.out.println("Invalid processingMethod");
			System.exit(0);
		}

		
		// check jp2k encoding license
		InsightLicenseClientManager licenseManager =
			new InsightLicenseClientManager("License-Files");
		// The license result is passed to the shared batch profile through setLicensedJp2kEncoder
		// below. Without a license, a warning is printed.
		final boolean LICENSED_JP2K_ENCODER = licenseManager.checkInsightJp2kEncoderLicense(false);
		
		//
		//display a warning if no jp2k license found
		//
		if (!LICENSED_JP2K_ENCODER)
		{
			System.out.println(" No Jpeg2000 Files will be generated during image processing.");
		}
		
		// create media batch
		IMediaBatchProfile mediaBatchProfile = IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE;
		mediaBatchProfile.setLicensedJp2kEncoder(LICENSED_JP2K_ENCODER);
		
		// A throwaway batch with ID -1 and placeholder collection keys, used only by this test
		// driver.
		IMediaBatch batch = new MediaBatch(new Integer(-1), mediaBatchProfile,
						new CollectionKeyWrapper("test", "test", "test"), "Test Batch", destDir, "");
		batch.setLpsDir(lpsPath);
		
		// set source files
		List sources = new ArrayList();
		for (int i = 3; i < args.length; i++)
		{
			File file = new File(args[i]);
			sources.add(new MediaImportElement(new MediaBatchElement(batch,
					file.getParent(), file.getName())));
		}

		// A listener that only keeps the results list, so main can print it after the run.
		class MediaGeneratorListenerImpl implements MediaGeneratorListener
		{
			public List results;

			public void processingStarted(int currentProgress, int progressTotal)
			{
			}

			public void processingSourceStarted(String sourcePath)
			{
			}

			public void processingFinished()
			{
			}

			public void processingCancelled()
			{
			}

			public void setResults(List mediaGenerationResults)
			{
				results = mediaGenerationResults;
			}
		};
		MediaGeneratorListenerImpl listener = new MediaGeneratorListenerImpl();

		MediaGenerator mg = MediaGenerator.getInstance();
		mg.setSourceFileList(sources);
		mg.setDestinationDirectory(destDir);
		mg.setLpsPath(lpsPath);
		mg.setProcessingMethod(processingMethod);
		mg.setResampleDuringResize(true);
		mg.setMediaGeneratorListener(listener);

		System.out.println("\n[" + (new Date()) + "] Calling generateDestinationMedia()...");

		// Runs on the calling thread and returns only once every file is processed.
		mg.generateDestinationMedia(sources);

		List results = listener.results;

		System.out.println("\n[" + (new Date()) + "] generateDestinationMedia() returned...");

		System.out.println("Results:\n");
		System.out.println(results);
	}

}
