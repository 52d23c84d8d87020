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
 * This class represents an engine for generating media files for a list of
 * {@link MediaImportInterface} objects and their
 * associated {@link IMediaBatch}* and {@link IMediaBatchProfile} data.  An
 * instantiation of this class is capable of various forms of media generation,
 * generally all based upon data stored in {@link IMediaBatch}
 * and {@link IMediaBatchProfile} objects.
 *
 * <p> The user can specify the job for the MediaGenerator along with various
 * scheduling abilities through these methods:
 *
 * <PRE><CODE>
 *  setSourceFileList(..);
 *  setDestinationDirectory(..);
 *  setLpsPath(..);
 *  setProcessingMethod(..);
 *  setResampleDuringResize(..);
 *  setProgressListener(..);
 *  setMediaGeneratorListener(..);
 * </CODE></PRE>
 *
 */
public class MediaGenerator {

  private static final String SIZE_DIR_PREFIX = "Size";

  private static final String AUDIO_DIR = "Audio";

  private static final String VIDEO_DIR = "Video";
  /**
   * Padding source for the batch and sequence codes; its 30 zeros cap the padding at 30, and a
   * longer pad would make StringBuffer.append throw.
   */
  public static final String A_BUNCH_OF_ZEROS = "000000000000000000000000000000";

  //these are public for debugging purposes only
  public static int BATCH_NUM_LENGTH = 4;

  /**
   * Grows when a longer sequence id is seen and never shrinks, so every later code in the same JVM
   * is padded to the new width.
   */
  public static int SEQ_NUM_LENGTH = 3;
  public static final String STORE_FILE = "PersonalCollectionMediaGenerationStore.dat";

  public static final String STORE_MAX_BATCH_ID = "MaxBatch";

  public static final String STORE_MAX_SEQ_ID_PREFIX = "MaxSeq";

  /** Use Java Advanced Imaging for image processing. */
  private static final int METHOD_JAI = 0;

  /** Use ImageJ for image processing. */
  private static final int METHOD_IMAGEJ = 1;

  /**
   * A list of {@link MediaImportInterface} objects that
   * reference each source file to be used in this process.
   */
  protected List sourceFiles = null;

  /** The root directory to write the generated media files to. */
  protected String destDirectory = null;

  /** The root directory to read existing media or write completed, fuzzy videos to. */
  protected String lpsPath = null;

  /** The method to use to read and process source images. */
  protected int processingMethod = METHOD_IMAGEJ;

  /** Whether or not to resample image resolutions down to smaller sizes. */
  protected boolean resampleDuringResize = true;
  protected String[] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;

  protected boolean uploadSourceImage = false;

  /**
   * This boolean works with a {@link ProgressListener} to pause the media
   * generation process.
   */
  protected boolean paused = false;

  /**
   * This boolean works with a {@link ProgressListener} to stop the media
   * generation process.
   */
  protected boolean stopped = false;

  /**
   * This {@link ProgressListener} should generally be a UI client that
   * wishes to track the progress of this class while it runs.
   */
  protected ProgressListener progressListener = null;

  /**
   * This {@link MediaGeneratorListener} should generally be a UI client that
   * wishes to track the progress of this class while it runs.
   */
  protected MediaGeneratorListener mediaGeneratorListener;

  protected String metadataCommandInstallationDir = null;

  protected String metadataToolName = null;

  private SourceMediaItem currentSourceMediaItem = null;

  public static void debugOut(String s) {
    debugOut(s, 0);
  }

  public static void debugOut(String s, int level) {
    Debug.debugOut("MediaGenerator: " + s, level);
  }

  /**
   * Gets a new instance of this class.
   *
   * @return	A new instance of this class.
   */
  public static MediaGenerator getInstance() {
    return new MediaGenerator();
  }

  /**
   * Generates a batch code for the given batch id.  This value is used as a
   * directory root for the image files.
   *
   * @param	batchId	The id of the batch to generate the batch code for.
   *
   * @return	A zero-padded string rendering of the generated batch code.
   */
  private static String generateBatchCode(int batchId) {
    //
    // reverse an unpadded string copy of the number
    // this guards against our code having to get fancy/complicated w/ padding as
    // the batch code gets longer and longer
    //
    StringBuffer num = new StringBuffer(batchId + "").reverse();

    // Widening the shared width keeps diff non-negative for long ids; later codes in this JVM are
    // padded to the same wider length.
    if (BATCH_NUM_LENGTH < num.length()) {
      BATCH_NUM_LENGTH = num.length();
    }

    //
    // find the difference in our length total and the current length of the
    // string, pad that difference with that many zeros and reverse again
    //
    int diff = BATCH_NUM_LENGTH - num.length();
    // Example: batchId 7 reverses to "7", gains three zeros to make "7000", and reverses back to
    // "0007" with the default width of 4.
    char[] array = A_BUNCH_OF_ZEROS.toCharArray();

    // Zeros are appended to the reversed digits so that reversing again puts them in front of the
    // number.
    num.append(array, 0, diff);
    num = num.reverse();

    return num.toString();
  }

  /**
   * Generates a sequence code for the given sequence id.  This value is used in
   * the filename for particular resolution levels of an image within a
   * directory.
   *
   * @param	seqId	The id of the sequence to generate the sequence code for.
   *
   * @return	A zero-padded string rendering of the generated sequence code.
   */
  private static String generateSequenceCode(int seqId) {
    //
    // reverse an unpadded string copy of the number
    // this guards against our code having to get fancy/complicated w/ padding as
    // the sequence code gets longer and longer
    //
    StringBuffer num = new StringBuffer(seqId + "").reverse();

    // Same widening rule as the batch code: a five-digit id raises SEQ_NUM_LENGTH to 5 for every
    // later call.
    if (SEQ_NUM_LENGTH < num.length()) {
      SEQ_NUM_LENGTH = num.length();
    }

    //
    // find the difference in our length total and the current length of the
    // string, pad that difference with that many zeros and reverse again
    //
    int diff = SEQ_NUM_LENGTH - num.length();
    // Example: seqId 42 becomes "24", then "240", then "042" with the default width of 3.
    char[] array = A_BUNCH_OF_ZEROS.toCharArray();

    num.append(array, 0, diff);
    num = num.reverse();

    return num.toString();
  }

  /**
   * Removes all generated resolutions on the given array.
   *
   * @param	resolutionResults	The array of {@link ProcessedMediaResolutionResults}*
   * 			objects that represent each media file to be deleted.
   */
  public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] resolutionResults) {
    removeGeneratedResolutions(resolutionResults, false);
  }

  /**
   * Removes all generated resolutions on the given array.
   *
   * @param	resolutionResults	The array of {@link ProcessedMediaResolutionResults}*
   * 			objects that represent each media file to be deleted.
   * @param	excludeSourceResolution	Whether or not to exclude the source image
   * 			from the deletion process.
   */
  public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] resolutionResults,
      boolean excludeSourceResolution) {
    // A null array is a no-op, so callers can pass a result that never produced any resolutions.
    if (resolutionResults == null) {
      return;
    }

    debugOut("Removing generated resolutions for "
        + resolutionResults.length + " source resolutions.");

    for (int i = 0; i < resolutionResults.length; i++) {
      ProcessedMediaResolutionResults res = resolutionResults[i];

      // Resolution number 0 is the source resolution; it is kept only when excludeSourceResolution
      // is true.
      if (excludeSourceResolution && res.resolution.getResolutionNumber() == 0) {
        continue;
      }

      // Failures are logged per file and never stop the loop, so one locked or missing file does
      // not block removal of the rest.
      try {
        debugOut("... Deleting \"" + res.generatedFilepath + "\"");
        File file = new File(res.generatedFilepath);
        boolean deleted = file.delete();

        if (deleted == false) {
          debugOut("... Unable to delete file.");
        }
        else {
          debugOut("... Successfully deleted file.");
        }
      }
      catch (Exception e) {
        debugOut("Exception caught while deleting generated media file: " + e);
      }
    }
  }

  /**
   * Sets the {@link ProgressListener} that is listening to this
   * {@link MediaGenerator}'s media conversion process.
   *
   * @param	progressListener	The {@link ProgressListener} that is
   * 			listening to this class.
   */
  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  /**
   * Sets the {@link MediaGeneratorListener} that is listening to this
   * {@link MediaGenerator}'s media conversion process.
   *
   * @param	mediaGeneratorListener	The {@link MediaGeneratorListener} that is
   * 			listening to this class.
   */
  public void setMediaGeneratorListener(MediaGeneratorListener mediaGeneratorListener) {
    this.mediaGeneratorListener = mediaGeneratorListener;
  }

  /**
   * Optional method to pause the media generation process.
   */
  public void pause() {
    debugOut("in pause()");
    // Each call toggles the flag, so a second call resumes a paused run.
    paused = !paused;
  }

  /**
   * Optional method to cancel/stop the media generation process.
   */
  public void cancel() {
    debugOut("in cancel()");
    // Only sets a flag; the generation loops check it before each item, so the current item
    // finishes unless its own cancel() stops it.
    stopped = true;

    //in case the current SourceMediaItem is doing some video conversions.
    if (currentSourceMediaItem != null) {
      // Forwarded so that a long conversion inside the current item can stop without waiting for
      // the next loop pass.
      currentSourceMediaItem.cancel();
    }
  }

  /**
   * Sets the list of source files to use during media conversion.
   *
   * @param	sourceFiles	The list of {@link MediaImportElement} objects that
   * 			reference each source file to be used in this process.
   */
  public void setSourceFileList(List sourceFiles) {
    this.sourceFiles = sourceFiles;
  }

  /**
   * The root directory to write generated media files to.
   *
   * @param	destDirectory	The root directory to write the generated media
   * 			files to.
   */
  public void setDestinationDirectory(String destDirectory) {
    this.destDirectory = destDirectory;
  }

  /**
   * LPS path to write directory to.
   *
   * @param	lpsPath	The root directory to read existing media or write
   * 			completed, fuzzy videos to.
   */
  public void setLpsPath(String lpsPath) {
    this.lpsPath = lpsPath;
  }

  /**
   * Sets the method to use to read and process source images.  Currently, there
   * are two valid values for this parameter: {@link #METHOD_JAI} (for Java
   * Advanced Imaging) and {@link #METHOD_IMAGEJ} (for ImageJ).
   *
   * @param	method	METHOD_JAI for Java Advanced imaging or METHOD_IMAGEJ
   * 			for ImageJ.
   */
  public void setProcessingMethod(int method) {
    processingMethod = method;
  }

  /**
   * Sets whether or not to resample all resolutions but the the source
   * resolution.
   *
   * @param	b	true to resample, false to stream source file bits directly.
   */
  public void setResampleDuringResize(boolean b) {
    resampleDuringResize = b;
  }

  public void setMiscFileExtension(String[] miscFileExts) {
    this.miscFileExts = miscFileExts;
  }

  public void setUploadSourceImage(boolean anUploadSourceImage) {
    uploadSourceImage = anUploadSourceImage;
  }

  public String getMetadataCommandInstallationDir() {
    return metadataCommandInstallationDir;
  }

  /**
   * Sets the directory where the metadata extraction command is installed.
   *
   * @param path the path to where the metadata command is installed
   */
  public void setMetadataCommandInstallationDir(String path) {
    metadataCommandInstallationDir = path;
  }

  public String getMetadataToolName() {
    return metadataToolName;
  }

  /**
   * Sets which metadata extracting tool to use.
   *
   * @param toolname the name of the metadata tool
   */
  public void setMetadataToolName(String toolname) {
    metadataToolName = toolname;
  }

  /**
   * Generates all media files for each source file and hands the list of
   * {@link ProcessedMediaResults} objects to the listener.
   *
   * @param	mediaImports	The list of {@link MediaImportInterface} objects
   * 			to generate media for.
   */
  public void generateDestinationMedia(List mediaImports) {
    // Collects one result per processed item, including failed ones, so a cancel can remove
    // everything produced so far.
    List result = new Vector();

    //tell listener that we are starting
    int totalSize = 1;

    // mediaImports must not be null: this guard only skips the start event, and the loop below
    // dereferences it anyway.
    if (mediaImports != null && mediaImports.size() > 0) {
      if (mediaGeneratorListener != null) {
        // The maximum is size + 1 because progress starts at 1 and rises by one per item. For
        // example, 3 items report 1, then 2, 3 and 4.
        mediaGeneratorListener.processingStarted(totalSize, mediaImports.size() + 1);
      }
    }

    //get the source media items
    for (int i = 0; i < mediaImports.size(); i++) {
      //Check if we were cancelled
      if (stopped) {
        //Process was stopped, notify listener and remove files
        if (mediaGeneratorListener != null) {
          mediaGeneratorListener.setResults(result);
          mediaGeneratorListener.processingCancelled();
        }

        removeGeneratedFiles(result);

        return;
      }

      //wait while paused
      while (paused && !stopped) {
        try {
          // Busy-waits in 500 ms steps; an interrupt is logged and the wait goes on while paused
          // stays true and no cancel has come.
          Thread.sleep(500);
        }
        catch (Exception e) {
          debugOut("Pause: Interrupted while trying to sleep: " + e);
        }
      }
      if (stopped) {
        continue;
      }

      MediaImportInterface mie = (MediaImportInterface) mediaImports.get(i);

      //create new source media item
      SourceMediaItem sourceItem = new SourceMediaItem(mie);
      // Kept so that cancel() from another thread can reach the item currently converting.
      currentSourceMediaItem = sourceItem;

      if (mediaGeneratorListener != null) {
        mediaGeneratorListener.processingSourceStarted(mie.getFullPath());
      }

      //set the batch code
      String batchCode = generateBatchCode(mie.getMediaBatchElement().getMediaBatch().getBatchID());

      sourceItem.setBatchCode(batchCode);

      //set the processing method
      sourceItem.setProcessingMethod(processingMethod);

      //set the resample during resize flag
      sourceItem.setResampleDuringResize(resampleDuringResize);

      sourceItem.setMiscFileExtenstion(miscFileExts);

      sourceItem.setUploadSourceImage(uploadSourceImage);

      if (metadataCommandInstallationDir != null) {
        sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
      }

      debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = "
          + metadataCommandInstallationDir);

      if (metadataToolName != null) {
        sourceItem.setMetadataToolName(metadataToolName);
      }

      debugOut("generateDestinationMedia(..): metadataTool = " + metadataToolName);

      //generateMedia() returns a ProcessedMediaResults object that contains
      //the results of media processing. If a single item fails, the exception
      //is logged and processing moves on to the next item.
      ProcessedMediaResults pmr = new ProcessedMediaResults(sourceItem);

      // A failure in one item is logged and the loop moves on to the next item.
      try {
        //run the conversion process
        pmr = sourceItem.generateMedia();
      }
      catch (Exception e) {
        debugOut("Exception occurred generating media for " + i
            + "th source item: \"" + mie.getFullPath() + "\"\n"
            + InsightUtilities.getStackTrace(e));
      }

      //cancel() no longer needs to reach this item
      currentSourceMediaItem = null;

      // Added even when stopped became true during this item, so its files are also removed by the
      // cancel path below.
      result.add(pmr);

      // Progress is only counted while a ProgressListener is set; without one, totalSize stays at
      // 1.
      if (progressListener != null) {
        totalSize = totalSize + 1;
        progressListener.setProgress(totalSize);
      }
    }

    //Tell the listener and set the list of items generates if finished
    if (stopped) {
      //Process was stopped, notify listener and remove files
      if (mediaGeneratorListener != null) {
        mediaGeneratorListener.setResults(result);
        mediaGeneratorListener.processingCancelled();
      }

      removeGeneratedFiles(result);

      return;
    }
    else if (mediaGeneratorListener != null) {
      mediaGeneratorListener.setResults(result);

      // An exception from the listener's finish handling is swallowed, so it never reaches the
      // caller.
      try {
        mediaGeneratorListener.processingFinished();
      }
      catch (InsightWizardException e) {
      }
    }
  }

  /**
   * Same flow as generateDestinationMedia, but each item is a BookMediaItem and fullArchive is
   * passed to it.
   */
  public void generateDestinationBookMedia(List mediaImports, boolean fullArchive) {
    List result = new Vector();
    //tell listener that we are starting
    int totalSize = 1;

    if (mediaImports != null && mediaImports.size() > 0) {
      if (mediaGeneratorListener != null) {
        mediaGeneratorListener.processingStarted(totalSize, mediaImports.size() + 1);
      }
    }

    //get the source media items
    for (int i = 0; i < mediaImports.size(); i++) {
      //Check if we were cancelled
      if (stopped) {
        //Process was stopped, notify listener and remove files
        if (mediaGeneratorListener != null) {
          mediaGeneratorListener.setResults(result);
          mediaGeneratorListener.processingCancelled();
        }

        removeGeneratedFiles(result);

        return;
      }

      //wait while paused
      while (paused && !stopped) {
        try {
          Thread.sleep(500);
        }
        catch (Exception e) {
          debugOut("Pause: Interrupted while trying to sleep: " + e);
        }
      }
      if (stopped) {
        continue;
      }

      MediaImportInterface mie = (MediaImportInterface) mediaImports.get(i);

      //create new source media item with the full set flag
      BookMediaItem sourceItem = new BookMediaItem(mie, fullArchive);
      currentSourceMediaItem = sourceItem;

      if (mediaGeneratorListener != null) {
        mediaGeneratorListener.processingSourceStarted(mie.getFullPath());
      }

      //set the batch code
      String batchCode = generateBatchCode(mie.getMediaBatchElement().getMediaBatch().getBatchID());

      sourceItem.setBatchCode(batchCode);

      //set the processing method
      sourceItem.setProcessingMethod(processingMethod);

      //set the resample during resize flag
      sourceItem.setResampleDuringResize(resampleDuringResize);

      sourceItem.setMiscFileExtenstion(miscFileExts);

      sourceItem.setUploadSourceImage(uploadSourceImage);

      if (metadataCommandInstallationDir != null) {
        sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
      }

      debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = "
          + metadataCommandInstallationDir);

      if (metadataToolName != null) {
        sourceItem.setMetadataToolName(metadataToolName);
      }

      debugOut("generateDestinationMedia(..): metadataTool = " + metadataToolName);

      //generateBookMedia() returns a ProcessedMediaResults object that contains
      //the results of media processing. If a single item fails, the exception
      //is logged and processing moves on to the next item.
      ProcessedMediaResults pmr = new ProcessedMediaResults(sourceItem);

      try {
        //run the conversion process
        pmr = sourceItem.generateBookMedia(mediaGeneratorListener);

        //only the book name is updated here; non-web elements keep it for
        //later use
        if (!mie.isWebElement()) {
          // Only non-web elements get the book name written back to their batch element, and only
          // when generation did not throw.
          mie.getMediaBatchElement()
              .updateBookName(sourceItem.getBookName());
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        debugOut("Exception occurred generating media for the book "
            + " source item: " + sourceItem.sourcePath + "\n" + e.toString());
      }
      finally {
        // Runs on success and on failure, resetting sourcePath to the import element's full path.
        sourceItem.sourcePath = sourceItem.getImportElement().getFullPath();
      }

      //cancel() no longer needs to reach this item
      currentSourceMediaItem = null;
      // Added whether or not generation failed, so the cancel cleanup covers every item that was
      // started.
      result.add(pmr);

      if (progressListener != null) {
        totalSize = totalSize + 1;
        progressListener.setProgress(totalSize);
      }
    }

    //Tell the listener and set the list of items generates if finished
    if (stopped) {
      //Process was stopped, notify listener and remove files
      if (mediaGeneratorListener != null) {
        mediaGeneratorListener.setResults(result);
        mediaGeneratorListener.processingCancelled();
      }

      removeGeneratedFiles(result);

      return;
    }
    else if (mediaGeneratorListener != null) {
      mediaGeneratorListener.setResults(result);

      try {
        mediaGeneratorListener.processingFinished();
      }
      catch (InsightWizardException e) {
      }
    }
  }

  /**
   * Removes the generated media of every given result from the disk.
   */
  protected void removeGeneratedFiles(List results) {
    if (results == null) {
      return;
    }

    debugOut("Removing generated media for " + results.size() + " source files.");

    for (int i = 0; i < results.size(); i++) {
      ProcessedMediaResults pmr = (ProcessedMediaResults) results.get(i);

      // A null entry is skipped, so a missing result does not stop cleanup of the others.
      if (pmr == null) {
        continue;
      }

      ProcessedMediaResolutionResults[] resolutionResults = pmr.getGeneratedResolutions();

      if (resolutionResults != null) {
        removeGeneratedResolutions(resolutionResults);
      }
    }
  }

  public static void main(String args[]) {
    // Needs at least one source file after the three fixed arguments.
    if (args.length < 4) {
      System.out.println("\nUSAGE: java MediaGenerator destDirectory"
          + " lpsPath processingMethod srcfile01 [srcfile02, srcfile03, ...]");
      System.out.println("\n\n" + "       processingMethod = 0 for JAI,"
          + " 1 for ImageJ");

      System.exit(0);
    }

    String destDirectory = args[0];
    String lpsPath = args[1];
    int processingMethod = METHOD_IMAGEJ;

    try {
      // Any integer is accepted; values other than 0 or 1 are passed through unchecked.
      processingMethod = Integer.parseInt(args[2]);
    }
    catch (NumberFormatException nfe) {
      System.out.println("Invalid processingMethod");
      System.exit(0);
    }

    //jpeg2000 files are only generated with a licensed encoder
    InsightLicenseClientManager licenseManager = new InsightLicenseClientManager("License-Files");
    // The license check result decides whether the profile may use the JPEG 2000 encoder.
    boolean hasJ2kLicense = licenseManager.checkInsightJp2kEncoderLicense(false);

    if (!hasJ2kLicense) {
      System.out.println(" No Jpeg2000 Files will be generated during image processing.");
    }

    IMediaBatchProfile profile = IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE;
    // This changes the shared static profile for the whole JVM, not a copy.
    profile.setLicensedJp2kEncoder(hasJ2kLicense);

    //construct list of source file names
    List sourceFileList = new ArrayList();

    // Batch id -1 with placeholder collection keys; it gives generateBatchCode the string "-1",
    // padded to "00-1".
    IMediaBatch batchInfo = new MediaBatch(new Integer(-1), profile,
        new CollectionKeyWrapper("test", "test", "test"), "Test Batch", destDirectory, "");

    batchInfo.setLpsDir(lpsPath);

    for (int i = 3; i < args.length; i++) {
      File file = new File(args[i]);
      MediaImportElement sif;

      sif = new MediaImportElement(new MediaBatchElement(batchInfo, file.getParent(),
          file.getName()));
      sourceFileList.add(sif);
    }

    /**
     * Class used to test if the interface is actually being called.
     */
    class MediaGeneratorListenerImpl
        implements MediaGeneratorListener {
      /**
       * The list of generated media results.
       */
      public List results;

      /**
       * Informs the listener that the processing has started.
       *
       * @param	currentProgress	The value that represents the current process
       * 			location.
       * @param	maximumProgress	The value that represents the maximum number
       * 			of counts for this process.
       */
      public void processingStarted(int currentProgress, int maximumProgress) {
      }

      /**
       * Informs the listener that processing on a particular source file has
       * started.
       *
       * @param	sourcePath	The absolute path to the source file for which
       * 			processing has started on.
       */
      public void processingSourceStarted(String sourcePath) {
      }

      /**
       * Informs the listeneer that the process has finished.
       */
      public void processingFinished() {
      }

      /**
       * Informs the listener that the processing has been cancelled.
       */
      public void processingCancelled() {
      }

      /**
       * Sets the generated list of results for this process.
       *
       * @param	results	The generated list of results.
       */
      public void setResults(List results) {
        this.results = results;
      }
    }

    MediaGeneratorListenerImpl listener = new MediaGeneratorListenerImpl();
    MediaGenerator mediaGenerator = MediaGenerator.getInstance();

    mediaGenerator.setSourceFileList(sourceFileList);
    mediaGenerator.setDestinationDirectory(destDirectory);
    mediaGenerator.setLpsPath(lpsPath);
    mediaGenerator.setProcessingMethod(processingMethod);
    mediaGenerator.setResampleDuringResize(true);
    mediaGenerator.setMediaGeneratorListener(listener);

    System.out.println("\n[" + new Date() + "] Calling generateDestinationMedia()...");

    // Runs synchronously on this thread; results come back through listener.setResults.
    mediaGenerator.generateDestinationMedia(sourceFileList);

    List results = listener.results;

    System.out.println("\n[" + new Date() + "] generateDestinationMedia() returned...");
    System.out.println("Results:\n");
    System.out.println(results);
  }

}
