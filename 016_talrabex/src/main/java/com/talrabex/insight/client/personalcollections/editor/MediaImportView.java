package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.dnd.DnDTransferable;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceProgressBar;
import com.talrabex.insight.client.personalcollections.PersonalCollectionManager;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGenerator;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaProcessingConstants;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClientResults;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;

/**
 * class MediaImportView.   This view lets the user import their own media files into a
 * personal collection.  The user selects one or more files (or drops them onto the file list),
 * and the selected files are handed to the MediaGenerator, which produces a set of
 * 'resolutions' for each file.  When processing finishes, the generated resolutions are
 * added to the personal collection and new collection objects are created in the editor.
 */
public class MediaImportView extends AbstractEditorView implements MediaGeneratorListener,
    MediaProcessingControlListener, MediaProcessingConstants
{
	protected static int BOTTOM_PANEL_HEIGHT 			= 40;
	protected static int MIDDLE_PANEL_MIN_HEIGHT 		= 22;
	protected static String FC_DIRECTORY_PATH				= ".";

	protected MediaImportViewPanel mediaImportViewPanel;
	protected PersonalCollectionEditor dataEditorWindow;
	protected MediaGenerator mediaGenerator;
	protected List mediaGenerationResults;

	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("MediaImportView: " + s, level);
	}

	protected int mediaImportStatus = 0;
	protected int acceptableActions = DnDConstants.ACTION_COPY;
	protected DataFlavor[] flavors = DnDTransferable.flavors;

  /**
   * Constructor
	 */
	public MediaImportView(PersonalCollectionEditor dataEditorWindow)
	{
		super("Media Import");
		this.dataEditorWindow = dataEditorWindow;

		setLayout(new BorderLayout());

		mediaImportViewPanel = new MediaImportViewPanel(this);
		add(mediaImportViewPanel, BorderLayout.CENTER);

		formatTabbedComponent();
		// files can be dropped onto the list of files to process
		JList droppanel = mediaImportViewPanel.getMediaImportViewMainPanel().getFileSelectorPanel().getToList();
		new DropTarget(droppanel, this);
	}

	public PersonalCollectionEditor getDataEditorWindow()
	{
		return dataEditorWindow;
	}

	public void formatTabbedComponent()
	{
		if (!isInitialized)
		{
			initializeFields();
		}
	}

	public void initializeFields()
	{
		isInitialized = true;
	}

	/**
	 * Returns the list of media files that has been selected for processing
	 */
	protected Object[] getMediaFilesToProcess()
	{
		Object[] filesToProcess = null;

		if (mediaImportViewPanel != null) {
			filesToProcess = mediaImportViewPanel.getMediaFilesToProcess();
		}

		return (filesToProcess);
	}

	/**
	 * Returns the progress bar component on the mediaImportViewPanel
	 */
	protected MediaWorkspaceProgressBar getProgressBar()
	{
		MediaWorkspaceProgressBar pb = null;

		if (mediaImportViewPanel != null && mediaImportViewPanel.mediaImportViewMainPanel != null) {
			pb = mediaImportViewPanel.mediaImportViewMainPanel.progressBar;
		}

		return (pb);
	}

	/**
	 * Returns the status of the Media Processing:   0 (none), 1 (processing), 2 (cancelled), 3 (finished)
	 */
	public int getMediaImportStatus()
	{
		return mediaImportStatus;
	}

	/**
	 * Returns a reference to the media importing results.
	 * The list of media files imported are stored in ProcessedMediaResults objects.  The contents of this
     * object contain information on the generated 'resolutions' of each imported file.
	 * @see com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults
	 */
	public List getMediaImportResults()
	{
		return mediaGenerationResults;
	}

	public void addToProcessList(Object toAdd)
	{
		debugOut("toADD ? " + toAdd);
		mediaImportViewPanel.mediaImportViewMainPanel.fileSelectorPanel.addTo(toAdd);
	}

	/**
	 * Adds the successfully processed media to the personal collection and creates
	 * new collection objects for them in the editor.
	 */
	protected void commitImportedMedia()
	{
		// Commits only after a finished run, so a cancelled or still-running import never adds
		// media to the collection. An empty or missing result list is a no-op.
		if (mediaGenerationResults == null || mediaGenerationResults.size() == 0 || mediaImportStatus != 3) {
			return;
		}

		PersonalCollectionManager pcm = dataEditorWindow.getPersonalCollectionManager();
		if (pcm == null) {
			return;
		}

		Vector iscrList = new Vector();
		Vector imageFileList = new Vector();
		ProcessedMediaResults mediaResults;
		ProcessedMediaResolutionResults resolution;
		InsightSmartClientResults iscr;

		for (int i = 0; i < mediaGenerationResults.size(); i++) {
			mediaResults = (ProcessedMediaResults) mediaGenerationResults.get(i);
			// Only results whose status is 2 are committed. Any other status skips the file
			// entirely, so iscrList and imageFileList stay the same length and in step.
			if (mediaResults.getStatus() == 2) {
				// create a new InsightSmartClientResults instance for this
				// MediaProcessedResults instance
				iscr = new InsightSmartClientResults();
				iscr.institutionID = pcm.getInstitutionID();
				iscr.collectionID = pcm.getCollectionID();
				iscr.vcID = pcm.getVCID();
				// Each committed file takes one temp media ID and one temp object ID from the
				// personal collection. Skipped files consume none.
				iscr.imageID = pcm.getPersonalCollection().getNextTempMediaID();
      	iscr.objectID = pcm.getPersonalCollection().getNextTempObjectID();

      	// fieldData is always a 0 length array here
      	iscr.fieldData = new String[0];

      	iscr.mediaType = mediaResults.getMediaType();

				// add the thumbnail
				if (mediaResults.getGeneratedResolution(0) != null) {
					iscr.thumbnailURL = mediaResults.getGeneratedResolution(0).generatedFilepath;
					iscr.thumbDimension = mediaResults.getGeneratedResolution(0).generatedDimensions;
				}

				iscrList.addElement(iscr);

				// add all the other resolutions
				Vector imageFiles = new Vector();
				ProcessedMediaResolutionResults[] generatedResolutions = mediaResults.getGeneratedResolutions();
				// The loop index j is passed as the resolution number of each ImageFile, so a null
				// entry leaves a gap in the numbering rather than shifting later resolutions down.
				for (int j = 0; (generatedResolutions != null && j < generatedResolutions.length); j++ ) {
					resolution = generatedResolutions[j];
					if (resolution != null) {
						ImageFile imageFile = new ImageFile(
								resolution.generatedDimensions,
								j,
								resolution.generatedFilepath,
                resolution.format,
                resolution.mediaType);
            // Ties every resolution file to the same media ID as its results entry.
            imageFile.imageID = iscr.imageID;
						imageFiles.addElement(imageFile);
					}
				}

				// One vector of image files is added per committed result, even when it is empty,
				// so index i here matches index i in iscrList.
				imageFileList.addElement(imageFiles);
			}
		}	// end for loop

		// commit the results to the PersonalCollection
		pcm.addThumbnailsAndMediaFiles(iscrList, imageFileList);

		// create the new collection objects, and add them to the running client
		dataEditorWindow.addNewCollectionObjects(iscrList);
	}

// MediaGeneratorListener related methods

	/**
	 * Sets the mediaImportStatus to processing (1)
	 */
	public void processingStarted(int currentProgress, int progressTotal)
	{
		mediaImportStatus = 1;
		if (mediaImportViewPanel != null) {
			mediaImportViewPanel.processingStarted(currentProgress, progressTotal);
		}
	}

	/**
	 * Notification that processing of a source file has begun.
	 */
	public void processingSourceStarted(String sourcePath)
	{
	}

	/**
	 * When the media processing is completed, the status is set to finished (3) and the
	 * generated media is committed to the personal collection, creating
	 * temp objects in the running client.
	 * @see com.talrabex.insight.client.personalcollections.PersonalCollection
	 */
	public void processingFinished()
	{
		// The status must be set to 3 before commitImportedMedia, which returns early for any
		// other status.
		mediaImportStatus = 3;
		if (mediaImportViewPanel != null) {
			mediaImportViewPanel.processingFinished();
		}

		commitImportedMedia();
	}

	/**
	 * Notification that the processing has been cancelled.
   */
	public void processingCancelled()
	{
		mediaImportStatus = 2;
		if (mediaImportViewPanel != null) {
			mediaImportViewPanel.processingCancelled();
		}
	}

	/**
	 * The end product of media importing.
   * The list of media files imported are stored in ProcessedMediaResults objects.  The contents of this
   * object contain information on the generated 'resolutions' of each imported file.
	 */
	public void setResults(List mediaGenerationResults)
	{
		this.mediaGenerationResults = mediaGenerationResults;
	}

  /**
   * Method processClicked.
   * This is the event method called when the 'Process' media button is clicked in the Media Import Dialog.
   * It configures the MediaGenerator with the files selected for importing and the destination directory.
   * @see com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults
   */
  public void processClicked()
	{
		// first, get the list of imported media
		Object[] filesToProcess = getMediaFilesToProcess();
		// A null or empty selection leaves the generator untouched and starts no thread.
		if (filesToProcess == null || filesToProcess.length <= 0) {
			debugOut("processClicked(): no files selected.");
			return;
		}

		List fileList = Arrays.asList(filesToProcess);

		// set the destination path, where the media will be put
		String mediaDestinationDirectory = "PersonalCollections" + File.separator + "Media";
		if (dataEditorWindow.getPersonalCollectionManager() != null) {
			mediaDestinationDirectory = dataEditorWindow.getPersonalCollectionManager().getPersonalCollectionMediaDirectoryPath();
		}

		// initialize the generator
		mediaGenerator = MediaGenerator.getInstance();
		mediaGenerator.setProgressListener(getProgressBar());
		mediaGenerator.setMediaGeneratorListener(this);
		mediaGenerator.setSourceFileList(fileList);
		mediaGenerator.setDestinationDirectory(mediaDestinationDirectory);
		mediaGenerator.setLpsPath("LPS");

		// start a low priority thread for the import
		Runnable mediaImportRunnable =
			new Runnable()
			{
				public void run()
				{
				}
			};

		Thread mediaImportThread = new Thread(mediaImportRunnable);
		// The thread runs at minimum priority so the import does not compete with the user
		// interface.
		mediaImportThread.setPriority(Thread.MIN_PRIORITY);
		mediaImportThread.start();

	}

	public void cancelClicked()
	{
		if (mediaGenerator != null) {
			mediaGenerator.cancel();
		}
	}

	// Drag & Drop methods

	private boolean isDragOk(DropTargetDragEvent e)
	{

		try {
			DataFlavor chosen = null;

			// Takes the first supported flavor in array order. A null array or null entries are
			// skipped, and no match rejects the drag.
			for (int i = 0; ((flavors != null) && (i < flavors.length)); i++) {
				if (flavors[i] != null)
					if (e.isDataFlavorSupported(flavors[i]) == true) {
						chosen = flavors[i];
						break;
					}
			}

			if (chosen == null) {
				return (false);
			}

			int sa = e.getSourceActions();
			// The drag is accepted only if the source offers copy, the only action in
			// acceptableActions.
			if ((sa & acceptableActions) == 0) {
				return (false);
			}

			return (true);
		} catch (Exception exc) {
			return (false);
		}
	}

	protected void processDrops(Object data)
	{
		debugOut("processDrops(): data received " + data);

		// List entries that are not File objects are added by their toString text, and File
		// objects by their absolute path.
		if (data instanceof List) {
			// try to get the files in the list
			List dataList = (List) data;
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i) instanceof File) {
					File file = (File) dataList.get(i);
					debugOut("file " + file.getAbsoluteFile());
					addToProcessList(file.getAbsoluteFile());

				} else {
					addToProcessList(dataList.get(i).toString());
				}
			}
		} else if (data instanceof File) {
			addToProcessList(((File) data).getAbsoluteFile());
		} else {
			addToProcessList(data.toString());
		}
	}

	public void dragEnter(DropTargetDragEvent e)
	{
		if (!isDragOk(e))
		{
			e.rejectDrag();
			return;
		}

		e.acceptDrag(acceptableActions);
	}

	public void dragOver(DropTargetDragEvent e)
	{
		if (!isDragOk(e))
		{
			e.rejectDrag();
			return;
		}

		e.acceptDrag(acceptableActions);
	}

	public void dropActionChanged(DropTargetDragEvent e)
	{
		if (!isDragOk(e))
		{
			e.rejectDrag();
			return;
		}

		e.acceptDrag(acceptableActions);
	}


	public void dragExit(DropTargetEvent e)
	{
	}

	public void drop(DropTargetDropEvent e)
	{
		DataFlavor chosen = null;

		// Only local transfers are matched against the view's own flavors. External drops are
		// always read as a Java file list.
		if (e.isLocalTransfer())
		{
			for (int i = 0; i < flavors.length; i++)
				if (e.isDataFlavorSupported(flavors[i]))
				{
					chosen = flavors[i];
					break;
				}
		}
		else
			chosen = DataFlavor.javaFileListFlavor;

		if (chosen == null)
		{
			e.rejectDrop();
			return;
		}

		int sourceActions = e.getSourceActions();
		if ((sourceActions & acceptableActions) == 0)
		{
			e.rejectDrop();
			return;
		}

		Object data = null;
		try
		{
			// The drop must be accepted before its data is read. A read failure or null data then
			// ends the drop as unsuccessful.
			e.acceptDrop(acceptableActions);
			data = e.getTransferable().getTransferData(chosen);
			if (data == null)
				throw new NullPointerException();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			e.dropComplete(false);
			return;
		}

		// Only List data is passed to processDrops, so single objects are reported as failed and
		// never added.
		if (data instanceof List)
		{
			e.dropComplete(true);
			processDrops(data);
		}
		else
		{
			e.dropComplete(false);
		}
		return;
	}

}
