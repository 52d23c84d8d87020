package com.talrabex.insight.inscribe.mediaprocessing;

import com.talrabex.insight.client.dnd.DnDTransferable;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceProgressBar;
import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.personalcollections.editor.MediaProcessingControlListener;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGenerator;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaProcessingConstants;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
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
import javax.swing.JPanel;

/**
 * Contains the user interface for selecting the source media and a progress bar
 * to display progress on generating resolutions from the selected media.
 */
public class MediaProcessingView extends JPanel
	implements MediaGeneratorListener,
			   MediaProcessingControlListener,
			   MediaProcessingConstants
{
	/**
	 * Logs at debug level 2 with this class's name as the prefix.
	 */
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("MediaProcessingView: " + msg, debugLevel);
	}

	protected static int BOTTOM_PANEL_HEIGHT = 40;
	protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;
	protected static String FC_DIRECTORY_PATH = ".";
	protected static String PROCESSED_MEDIA_DIR = "Processed-Media";

	protected MediaProcessingViewPanel mediaProcessingViewPanel;

	protected MediaProcessingWindow mediaProcessingWindow;

	protected MediaGenerator mediaGenerator;

	/**
	 * Each element is a ProcessedMediaResults. Set through setResults and read by
	 * commitProcessedMedia once processing finishes.
	 */
	protected List mediaGenerationResults;

	/**
	 * Used to determine whether or not we can commit.
	 * 0 = ready, 1 = processing, 2 = cancelled, 3 = finished.
	 */
	protected int mediaImportStatus = MEDIA_IMPORT_NOT_STARTED;

	/**
	 * Drags and drops are accepted only when the source offers a copy action.
	 */
	protected int acceptableActions = DnDConstants.ACTION_COPY;
	protected DataFlavor[] flavors = DnDTransferable.flavors;

	/**
	 * Builds the user interface.
	 */
	public MediaProcessingView(MediaProcessingWindow mediaProcessingWindow)
	{
		// The null layout is replaced by a BorderLayout right after the super call.
		super((LayoutManager)null);

		this.mediaProcessingWindow = mediaProcessingWindow;

		setLayout(new BorderLayout());

		mediaProcessingViewPanel = new MediaProcessingViewPanel(this);

		add(mediaProcessingViewPanel, BorderLayout.CENTER);

		JList toList = mediaProcessingViewPanel.getMediaImportViewMainPanel().getFileSelectorPanel().getToList();
		// The drop target is attached to the destination list, so only drops onto that list reach
		// the DnD methods below.
		new DropTarget(toList, this);
	}

	/**
	 * Returns the MediaProcessingWindow this view is in.
	 */
	public MediaProcessingWindow getMediaProcessingWindow()
	{
		return mediaProcessingWindow;
	}

    /**
     * Gets the media files to process.
     */
    protected Object[] getMediaFilesToProcess()
    {
    	Object[] mediaFiles = null;

    	if(mediaProcessingViewPanel != null)
    	{
			mediaFiles = mediaProcessingViewPanel.getMediaFilesToProcess();
		}

		return mediaFiles;
    }

	/**
	 * Gets the progress bar.
	 * @return MediaWorkspaceProgressBar the progress bar used.
	 */
	protected MediaWorkspaceProgressBar getProgressBar()
	{
		MediaWorkspaceProgressBar progressBar = null;

		if((mediaProcessingViewPanel != null) && (mediaProcessingViewPanel.mediaImportViewMainPanel != null))
		{
			progressBar = mediaProcessingViewPanel.mediaImportViewMainPanel.getProgressBar();
		}

		return progressBar;
	}

	/**
	 * Gets the mediaImportStatus for knowing if the stuff is done or not.
	 */
	public int getMediaImportStatus()
	{
		return mediaImportStatus;
	}

	public List getMediaImportResults()
	{
		return mediaGenerationResults;
	}

	public void addToProcessList(Object toAdd)
	{
		debugOut("toADD ? " +toAdd);

		mediaProcessingViewPanel.mediaImportViewMainPanel.getFileSelectorPanel().addTo(toAdd);
	}

    /**
     *  Routine to commit the generated media to the server.
     *  When the generation process is complete, this will be called to tell the
     *  MediaProcessingManager object who the source MediaItem object and
     *  resolutions are.  This code will take this grouped data and send it to the
     *  manager object as ImageFile objects to be saved.
     */
    protected void commitProcessedMedia()
    {
		debugOut("in commitProcessedMedia()");

		//fail out if no results
		if((mediaGenerationResults == null) || (mediaGenerationResults.size() == 0)) { return; }
		//fail out if processing did not finish
		if(mediaImportStatus != MEDIA_IMPORT_FINISHED) { return; }


		MediaProcessingManager manager = MediaProcessingManager.getInstance();

		// The LPS record is created from the first result's source item only, and every group
		// below is saved under it.
		ProcessedMediaResults curProcMedia = (ProcessedMediaResults)mediaGenerationResults.get(0);
		ProcessedMediaResolutionResults[] resolutions = null;

		int lpsID = manager.createLpsRecord(curProcMedia.getSourceMediaItem());
		// the media server paths of the generated sizes, which the saved files are served from
		manager.createSpsRecords(mediaGenerationResults);

		ProcessedMediaResults resultsLevelVector = null;
		Vector perGroupMediaFiles = null;
		Vector forWholeExportMediaFiles = new Vector();

		for(int i=0; i<mediaGenerationResults.size(); i++)
		{
			resultsLevelVector = (ProcessedMediaResults)mediaGenerationResults.get(i);

			// 2 = fully processed
			if(resultsLevelVector.getStatus() == ProcessedMediaResults.STATUS_COMPLETE)
			{
				long tempMediaID = manager.getNextTempMediaID();
				perGroupMediaFiles = new Vector();

				resolutions = resultsLevelVector.getGeneratedResolutions();
				// A null resolutions array yields an empty group for this result.
				for(int j=0; (resolutions != null)&&(j<resolutions.length); j++)
				{
					if(resolutions[j] != null)
					{
						ImageFile file;
						//j is the res ID
						file =
							new ImageFile(
								resolutions[j].generatedDimensions,
								j,
								resolutions[j].generatedFilepath,
								resolutions[j].format,
								resolutions[j].mediaType);

						// All resolutions of one source share a single temporary media ID.
						file.imageID = tempMediaID;
						perGroupMediaFiles.addElement(file);
					}
				}
				forWholeExportMediaFiles.addElement(perGroupMediaFiles);
			}
		}

		//save the vector of per-group ImageFile vectors.
		manager.saveMediaFileRecords(forWholeExportMediaFiles, lpsID);

	}

	/**
	 * Called when processing has started.
	 * @param currentFileCount the current progress value.
	 * @param totalFileCount the progress end value.
	 */
	public void processingStarted(int currentFileCount, int totalFileCount)
	{
		// Status 1 means processing. commitProcessedMedia refuses to run in this state.
		mediaImportStatus = MEDIA_IMPORT_STARTED;

		if(mediaProcessingViewPanel != null)
				mediaProcessingViewPanel.processingStarted(currentFileCount, totalFileCount);
	}

	public void processingSourceStarted(String generationFilepath)
	{
	}

	/**
	 * Called when processing has finished; commits the processed media.
	 */
	public void processingFinished()
	{
		// The status must be set to 3 before the commit below, because commitProcessedMedia
		// returns early unless the status is finished.
		mediaImportStatus = MEDIA_IMPORT_FINISHED;

		if(mediaProcessingViewPanel != null)
				mediaProcessingViewPanel.processingFinished();

		//commit media!!!
		commitProcessedMedia();
	}

	/**
	 * Called when processing has been cancelled.
	 */
	public void processingCancelled()
	{
		mediaImportStatus = MEDIA_IMPORT_CANCELLED;

		if(mediaProcessingViewPanel != null)
				mediaProcessingViewPanel.processingCancelled();
	}

	/**
	 * Sets the list of processed media.
	 * @param mediaGenerationResults List of ProcessedMediaResults objects.
	 */
	public void setResults(List mediaGenerationResults)
	{
		this.mediaGenerationResults = mediaGenerationResults;
	}

	/**
	 * Sets up the media generator and starts the generation thread.
	 * Action listener for process button.
	 */
	public void processClicked()
	{
		Object[] selectedSrcMedia = getMediaFilesToProcess();

		if((selectedSrcMedia != null) && (selectedSrcMedia.length > 0))
		{
			// maybe prompt for LPS path?
			String lpsPath = MediaProcessingManager.PLACEHOLDER_LPS;

			List sourceFileList = Arrays.asList(selectedSrcMedia);

			String destinationDirectory = PROCESSED_MEDIA_DIR;

			// The generator is a shared instance, and each click overwrites its listener, source
			// list, destination and LPS path.
			mediaGenerator = MediaGenerator.getInstance();
			mediaGenerator.setProgressListener(getProgressBar());
			mediaGenerator.setMediaGeneratorListener(this);
			mediaGenerator.setSourceFileList(sourceFileList);
			mediaGenerator.setDestinationDirectory(destinationDirectory);
			mediaGenerator.setLpsPath(lpsPath);

			// The chosen files become the elements of one media batch, as MediaGenerator.main builds
			// them; the generator reports back to this view, which commits the results.
			Runnable generationRunnable =
				new Runnable()
				{
					public void run()
					{
						//jpeg2000 files are only generated with a licensed encoder
						IMediaBatchProfile profile = IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE;
						profile.setLicensedJp2kEncoder(new InsightLicenseClientManager(InsightMede.licenseFilePath).checkInsightJp2kEncoderLicense(false));
						IMediaBatch batchInfo = new MediaBatch(new Integer(-1), profile,
							CollectionKeyWrapper.createCollectionKeyWrapper(InsightMede.MEDE_COLLECTION), "Media Processing", destinationDirectory, "");
						batchInfo.setLpsDir(lpsPath);
						List mediaImports = new Vector();
						for(int i=0; i<sourceFileList.size(); i++)
						{
							File file = new File(sourceFileList.get(i).toString());
							mediaImports.add(new MediaImportElement(new MediaBatchElement(batchInfo, file.getParent(), file.getName())));
						}
						mediaGenerator.generateDestinationMedia(mediaImports);
					}
				};

			Thread generationThread = new Thread(generationRunnable);
			// Runs at minimum priority so the user interface stays responsive.
			generationThread.setPriority(Thread.MIN_PRIORITY);
			generationThread.start();
		} else
		{
			debugOut("processClicked(): no files selected.");
		}
	}

	/**
	 * "Cancels" the generation process.  Action listener for cancel button.
	 */
	public void cancelClicked()
	{
		// Does nothing if Process has never been clicked.
		if(mediaGenerator != null)
		{
			mediaGenerator.cancel();
		}
	}

	/* region DND methods */
	private boolean isDragOk(final DropTargetDragEvent e)
	{
		try
		{
			DataFlavor flavor = null;

			// The first non-null flavor the drag supports is used. If flavors is null, the drag is
			// rejected.
			for(int i=0; (flavors != null) && i < flavors.length; i++)
			{
				if(flavors[i] != null && e.isDataFlavorSupported(flavors[i]))
				{
					flavor = flavors[i];
					break;
				}
			}

			if(flavor == null) { return false; }

			if((e.getSourceActions() & acceptableActions) == 0) { return false; }
		}
		catch(Exception ex)
		{
			return false;
		}
		return true;
	}

	protected void processDrops(final Object data)
	{
		debugOut("processDrops(): data received " +data);

		// List entries that are Files are added by absolute path. Any other entry is added as its
		// toString text.
		if(data instanceof List)
		{
			List list = (List)data;
			for(int i=0; i<list.size(); i++)
			{
				if( list.get(i) instanceof File )
				{
					File file = (File)list.get(i);
					debugOut("file " +file.getAbsoluteFile());
					addToProcessList(file.getAbsoluteFile());
				} else {
					addToProcessList( list.get(i).toString() );
				}
			}
		} else if(data instanceof File) {
			addToProcessList( ((File)data).getAbsoluteFile() );
		} else {
			addToProcessList( data.toString() );
		}
	}

	public void dragEnter(final DropTargetDragEvent e)
	{
		if(!isDragOk(e))
		{
			e.rejectDrag();
		} else
		{
			e.acceptDrag(acceptableActions);
		}
	}

	public void dragOver(final DropTargetDragEvent e)
	{
		if(!isDragOk(e))
		{
			e.rejectDrag();
		} else
		{
			e.acceptDrag(acceptableActions);
		}
	}

	public void dropActionChanged(final DropTargetDragEvent e)
	{
		if(!isDragOk(e))
		{
			e.rejectDrag();
		} else
		{
			e.acceptDrag(acceptableActions);
		}
	}

	public void dragExit(final DropTargetEvent e)
	{
	}

	/**
	 * Local drops try this view's flavors in order. External drops always ask for the platform
	 * file-list flavor.
	 */
	public void drop(final DropTargetDropEvent e)
	{
		DataFlavor flavor = null;
		if(e.isLocalTransfer())
		{
			for(int i=0; i<flavors.length; i++)
			{
				if(e.isDataFlavorSupported(flavors[i]))
				{
					flavor = flavors[i];
					break;
				}
			}
		} else {
			flavor = DataFlavor.javaFileListFlavor;
		}

		if(flavor == null)
		{
			e.rejectDrop();
			return;
		}

		if((e.getSourceActions() & acceptableActions) == 0)
		{
			e.rejectDrop();
			return;
		}

		Object transferredObject = null;

		try
		{
			// The drop must be accepted before getTransferData is called. A null payload is turned
			// into an exception so it takes the failure path.
			e.acceptDrop(acceptableActions);
			transferredObject = e.getTransferable().getTransferData(flavor);
			if(transferredObject == null)
			{
				throw new NullPointerException();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			e.dropComplete(false);
			return;
		}

		// Only List payloads are processed. Any other payload completes the drop as failed and is
		// not added.
		if(transferredObject instanceof List)
		{
			e.dropComplete(true);
			processDrops(transferredObject);
		} else {
			e.dropComplete(false);
		}
	}
	/* endregion */

}
