/*
 * Turns a list of media import elements into generated media, one SourceMediaItem per element, and
 * reports to an optional MediaGeneratorListener and ProgressListener. Setters configure the
 * instance before generateDestinationMedia runs; that method copies processing method, resampling,
 * misc extensions and source-upload flag onto each item and collects each item's
 * ProcessedMediaResults. pause() and cancel() change shared flags that the loop polls between
 * elements. When the run is cancelled, the collected results go to the listener and then every
 * file they list is deleted. Zero-padded batch codes come from static helpers whose padding width
 * can grow, and main drives a whole run from the command line.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.client.pcm.MediaImportElement;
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
 * Generates the media for the Personal Collection Manager.
 * This class generates one or more resolutions for the list of Media Import
 * elements passed into it.
 */
public class MediaGenerator
{
	private static final String SIZE_DIR_PREFIX = "Size";
	private static final String AUDIO_DIR = "Audio";
	private static final String VIDEO_DIR = "Video";

    /**
     * Supplies the pad characters for the code generators; a code can be padded by at most thirty
     * zeros.
     */
    public static final String A_BUNCH_OF_ZEROS = "000000000000000000000000000000";
    /**
     * Not final: generateBatchCode widens it when a longer number shows up, and every later batch
     * code is then padded to that new width.
     */
    public static int BATCH_NUM_LENGTH = 4;
    public static int SEQ_NUM_LENGTH = 3;

	/* Filename and keys for the store file which holds the batch/sequence codes */
    public static final String STORE_FILE = "PersonalCollectionMediaGenerationStore.dat";
    public static final String STORE_MAX_BATCH_ID = "MaxBatch";
    public static final String STORE_MAX_SEQ_ID_PREFIX = "MaxSeq";
	/* Static final definition for the different method of processing methods */
	private static final int METHOD_JAI = 0;
	private static final int METHOD_IMAGEJ = 1;

	protected List sourceFiles = null;
	protected String destDirectory = null;
	protected String lpsPath = null;
	protected int processingMethod = METHOD_IMAGEJ;
	protected boolean resampleDuringResize = true;
    protected String [] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;
    protected boolean uploadSourceImage = false;
	protected boolean paused = false;
	protected boolean stopped = false;
	protected ProgressListener progressListener = null;
	protected MediaGeneratorListener mediaGeneratorListener;
	/** The source item currently being processed; cancel() is forwarded to it.
	 */
	private SourceMediaItem currentSourceMediaItem = null;
    public static void debugOut(String msg)
    {
        debugOut(msg, 0);
    }

    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("MediaGenerator: " + msg, level);
    }

	public static MediaGenerator getInstance()
	{
		return new MediaGenerator();
	}

	// zero-pad the number to at least BATCH_NUM_LENGTH digits
	private static String generateBatchCode(int code)
    {
        // The digits are reversed, zeros are appended, and the whole is reversed back, so the
        // zeros land in front. For 42: "42" becomes "24", then "2400", then "0042". For 12345 the
        // width first grows to 5, no zeros are added, and a later 7 comes out as "00007".
        StringBuffer sb = new StringBuffer(code+"");
        sb.reverse();
        if(BATCH_NUM_LENGTH < sb.length())
            BATCH_NUM_LENGTH = sb.length();

        sb.append(A_BUNCH_OF_ZEROS.toCharArray(), 0, (BATCH_NUM_LENGTH-sb.length()));
        sb.reverse();
        return sb.toString();
    }

	// zero-pad the number to at least SEQ_NUM_LENGTH digits
	private static String generateSequenceCode(int code)
    {
        // Works the same way as generateBatchCode but uses SEQ_NUM_LENGTH, so 7 gives "007" and a
        // four-digit number widens every later sequence code.
        StringBuffer sb = new StringBuffer(code+"");
        sb.reverse();
        if(SEQ_NUM_LENGTH < sb.length())
			SEQ_NUM_LENGTH = sb.length();

        sb.append(A_BUNCH_OF_ZEROS.toCharArray(), 0, (SEQ_NUM_LENGTH-sb.length()));
        sb.reverse();
        return sb.toString();
    }

     /**
     * Remove all generated files for the given source results.
     * @param resolutionResults resolutions to remove.
     */
    public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] resolutionResults) {
        removeGeneratedResolutions(resolutionResults, false);
    }

    /**
     * Remove all generated resolutions for the given source results.
     * @param resolutionResults resolutions to remove.
     * @param doNotRemoveSourceResolution if this is true, then the original source file resolution is not deleted.
     */
    public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] resolutionResults, boolean doNotRemoveSourceResolution) {
        // A null array is ignored. Each file is handled on its own, and a failed delete or an
        // exception is only logged, so the remaining files are still tried.
        if(resolutionResults == null) return;
        debugOut( "Removing generated resolutions for " + resolutionResults.length + " source resolutions.");
        for(int i=0; i < resolutionResults.length; i++) {
            ProcessedMediaResolutionResults nextresults = resolutionResults[i];
            // Resolution number 0 counts as the source file itself and is skipped only when the
            // caller asks for that.
            if(doNotRemoveSourceResolution && (nextresults.resolution.getResolutionNumber()==0)) continue;
            try {
                debugOut("... Deleting \""+nextresults.generatedFilepath+"\"");
                File fp = new File(nextresults.generatedFilepath);
                if(! fp.delete()) debugOut("... Unable to delete file.");
                else debugOut("... Successfully deleted file.");
            } catch(Exception e) { debugOut("Exception caught while deleting generated media file: "+e); }
        }
    }

	public void setProgressListener(ProgressListener pl)
	{
		progressListener=pl;
	}

	public void setMediaGeneratorListener(MediaGeneratorListener mediaGeneratorListener)
	{
		this.mediaGeneratorListener=mediaGeneratorListener;
	}

	public void pause()
	{
		debugOut("in pause()");
		// This is a toggle, so a second call resumes. The generation loop sees the change only at
		// its next element.
		paused = !paused;
	}

	public void cancel()
	{
		debugOut("in cancel()");
		// The stop flag is never cleared, so after a cancel this instance reports every later run
		// as cancelled. Forwarding the cancel lets the item in progress end early instead of
		// finishing its element.
		stopped = true;
		if (currentSourceMediaItem != null) {
			currentSourceMediaItem.cancel();
		}
	}

	public void setSourceFileList(List sourceFiles)
	{
		this.sourceFiles = sourceFiles;
	}

	public void setDestinationDirectory(String destDirectory)
	{
		this.destDirectory = destDirectory;
	}

	public void setLpsPath(String lpsPath)
	{
		this.lpsPath = lpsPath;
	}

	public void setProcessingMethod(int method)
	{
		this.processingMethod = method;
	}

	public void setResampleDuringResize(boolean resampleDuringResize)
	{
		this.resampleDuringResize = resampleDuringResize;
	}

    public void setMiscFileExtension(String [] miscFileExts)
    {
        this.miscFileExts = miscFileExts;
    }

    public void setUploadSourceImage(boolean uploadSourceImage)
    {
        this.uploadSourceImage = uploadSourceImage;
    }

	public void generateDestinationMedia(List importMedia)
	{
		// Holds one entry per element that was attempted, including elements whose generation
		// threw; this is the list that cleanup and the listener receive.
		List results = new Vector();
		int count=0;

		if (importMedia != null && importMedia.size() > 0 && mediaGeneratorListener != null)
		{
			// The progress range runs from 1 to size+1, and each finished element sets progress to
			// count+1. With 3 elements the range is 1..4, and progress goes 2, 3, 4.
			mediaGeneratorListener.processingStarted(count+1, importMedia.size()+1);
		}
		for (int i =0; i < importMedia.size(); i++)
		{
			// Cancellation is checked before each element starts, so the element that was running
			// when cancel() came in has already added its results and is cleaned up along with the
			// rest.
			if (stopped)
			{
				if (mediaGeneratorListener != null)
				{
					//send what we processed so it can be removed.
					mediaGeneratorListener.setResults(results);
					mediaGeneratorListener.processingCancelled();
				}
				removeGeneratedFiles(results);
				return;
			}
            else
            {
                // Waits in 500 ms sleeps while paused; a cancel ends the wait, and an interrupt is
                // only logged.
                while(paused && !stopped)
                {
                    try { Thread.sleep(500); }
                    catch(Exception e) { debugOut("Pause: Interrupted while trying to sleep: "+e); }
                }
            }

			MediaImportElement mediaImportElement = ((MediaImportElement)importMedia.get(i));
			SourceMediaItem mediaItem = new SourceMediaItem(mediaImportElement);
			// Published so that cancel() can reach the item while it runs; it is set back to null
			// once the item returns or throws.
			currentSourceMediaItem = mediaItem;
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.processingSourceStarted(mediaImportElement.getFullPath());
			}
            IMediaBatch batch = mediaImportElement.getMediaBatchElement().getMediaBatch();
			// Every element takes its batch code from its own batch's ID, padded by
			// generateBatchCode.
			mediaItem.setBatchCode(MediaGenerator.generateBatchCode(batch.getBatchID()));

			mediaItem.setProcessingMethod(processingMethod);
			mediaItem.setResampleDuringResize(resampleDuringResize);
			mediaItem.setMiscFileExtenstion(miscFileExts);
            mediaItem.setUploadSourceImage(uploadSourceImage);

			// This placeholder is kept when generateMedia throws, so a failed element still takes
			// one slot in the results list.
			ProcessedMediaResults processedMediaResults = new ProcessedMediaResults(mediaItem);
			try {
				processedMediaResults = mediaItem.generateMedia();
                } catch(Exception e) {
                debugOut("Exception occurred generating media for "+i+"th source item: \""+mediaImportElement.getFullPath()+"\"\n"+InsightUtilities.getStackTrace(e));
                }

			currentSourceMediaItem = null;
			results.add(processedMediaResults);

  		    if (progressListener != null)
            {
                progressListener.setProgress(++count+1);
            }

		}
		// Covers a cancel that arrives during the last element, or a flag that was already set
		// when the list was empty.
		if (stopped)
		{
			if (mediaGeneratorListener != null)
			{
				mediaGeneratorListener.setResults(results);
				mediaGeneratorListener.processingCancelled();
			}
			removeGeneratedFiles(results);
			return;
		}
		if (mediaGeneratorListener != null)
		{
			mediaGeneratorListener.setResults(results);
			try
			{
				// The listener's InsightWizardException is swallowed, so finishing always returns
				// normally to the caller.
				mediaGeneratorListener.processingFinished();
			}
			catch (InsightWizardException iwe)
			{
				// ignored
			}
		}
	}


	/**
	 * This removes all of the generated files for the given results. This is
	 * called when processing is cancelled. For a set of source media items, there
	 * can be >0 generated resolutions for each source media item.
	 */
	protected void removeGeneratedFiles(List resultsList)
	{
        // Null entries and results with no generated resolutions are skipped. The single-argument
        // remover is used, so the source resolution file is deleted as well.
        if(resultsList == null) return;

        debugOut("Removing generated media for "+ resultsList.size()+" source files.");

		for (int i = 0; i < resultsList.size(); i++)
		{
			ProcessedMediaResults results = (ProcessedMediaResults)resultsList.get(i);
			if(results!= null)
				if (results.getGeneratedResolutions() != null)
				{
                    removeGeneratedResolutions( results.getGeneratedResolutions() );
                }
		}
	}

	public static void main(String[] args)
	{
		// Needs the destination directory, LPS path, processing method and at least one source
		// file, in that order; with fewer arguments it prints usage and exits.
		if(args.length < 4)
		{
			System.out.println("\nUSAGE: java MediaGenerator destDirectory lpsPath processingMethod srcfile01 [srcfile02, srcfile03, ...]");
			System.out.println("\n\n       processingMethod = 0 for JAI, 1 for ImageJ");
			System.exit(0);
		}
		String destDir = args[0];
		String lpsPath = args[1];

        int processType = METHOD_IMAGEJ;
        // Any integer is accepted here; text that does not parse ends the program.
        try { processType = Integer.parseInt(args[2]); }
        catch(NumberFormatException nfe) { System.out.println("Invalid processingMethod"); System.exit(0); }

        // The JPEG 2000 encoder license check decides the profile's licensed-encoder flag, and an
        // unlicensed run says that no JPEG 2000 files will be made.
        boolean licensedJp2Encoder = (new InsightLicenseClientManager("License-Files")).checkInsightJp2kEncoderLicense(false);
        if(!licensedJp2Encoder) { System.out.println(" No Jpeg2000 Files will be generated during image processing."); }

        IMediaBatchProfile batchProfile = IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE;
        batchProfile.setLicensedJp2kEncoder(licensedJp2Encoder);

        // Simulate the creation of a mediaBatch object.
        IMediaBatch currentMediaBatch = new MediaBatch(new Integer(-1), batchProfile,
                                                              new CollectionKeyWrapper("test", "test", "test"),
                                                              "Test Batch",
                                                              destDir,
                                                              "");
		currentMediaBatch.setLpsDir(lpsPath);

		// build up the MediaImportElements
		List importList = new ArrayList();
		// Arguments from index 3 on are source files, and each one is split into parent directory
		// and file name for its batch element.
		for(int i=3; i < args.length; i++)
		{
            File srcfile = new File(args[i]);

            // Simulate the creation of a mediaBatchElement
			MediaBatchElement batchElement = new MediaBatchElement(currentMediaBatch,
                                                                        srcfile.getParent(),
                                                                        srcfile.getName());

            // Simulate the creation of a MediaImportElement
			MediaImportElement newImportItem = new MediaImportElement(batchElement);
			importList.add(newImportItem);
		}

		// A listener that ignores every event and only keeps the results list, so main can print
		// it after the run.
		class MediaGeneratorListenerImpl implements MediaGeneratorListener
		{
			public List pcResults;
			public void processingStarted(int progressStart, int progressEnd){}
			public void processingSourceStarted(String fullPathToSource) {}
			public void processingFinished()
			{}
			public void processingCancelled() {}
			public void setResults(List results)
			{
				pcResults = results;
			}
		}

		MediaGeneratorListenerImpl mediaGeneratorListenerImpl = new MediaGeneratorListenerImpl();
		MediaGenerator mediaGenerator = MediaGenerator.getInstance();
		mediaGenerator.setSourceFileList(importList);
		mediaGenerator.setDestinationDirectory(destDir);
		mediaGenerator.setLpsPath(lpsPath);
		mediaGenerator.setProcessingMethod(processType);
		mediaGenerator.setResampleDuringResize(true);
		mediaGenerator.setMediaGeneratorListener(mediaGeneratorListenerImpl);

		System.out.println("\n["+(new Date())+"] Calling generateDestinationMedia()...");
		mediaGenerator.generateDestinationMedia(importList);
		List results = mediaGeneratorListenerImpl.pcResults;

		System.out.println("\n["+(new Date())+"] generateDestinationMedia() returned...");
		System.out.println("Results:\n");
		System.out.println(results);
	}
}
