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
 * Implements a media generation view that uses a MediaGenerator to create
 * media files, and display these files.<br>
 */
public class MediaImportView extends AbstractEditorView implements MediaGeneratorListener,
                                                                   MediaProcessingControlListener,
                                                                   MediaProcessingConstants {

    /************************************ DEBUG METHODS *************************************/

    /** Print debug output for this class. */
    public static void debugOut(String msg) {debugOut(msg, 2);}
    /** Print debug output for this class if appropriate. */
    public static void debugOut(String msg, int errLevel) {Debug.debugOut("MediaImportView: " + msg, errLevel);}

    /********************************** CLASS CONSTANTS **********************************/

    /** The height of the progressBar panel in the bottom left corner of the UI. */
    protected static int BOTTOM_PANEL_HEIGHT = 40;

    /** The minimum height of the middle panel that contains the source and process lists. */
    protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;

    /** The last directory location selected by the file choosers. */
    protected static String FC_DIRECTORY_PATH = ".";

    /************************************* MEMBER DATA *************************************/

    /** The PersonalCollectionEditor that this object was instantiated by. */
    protected PersonalCollectionEditor dataEditorWindow;

    /** The media generator used to run the processing job. */
    protected MediaGenerator mediaGenerator;

    /** A List of ProcessedMediaResults that detail the results of the completed processing job. */
    protected List mediaGenerationResults;

    /** A reference to the ViewPanel used by this class. */
    protected MediaImportViewPanel mediaImportViewPanel;

    /** The importer's processing state: 0 not started, 1 running, 2 cancelled, 3 finished. */
    protected int mediaImportStatus = 0;

    /**
     *  implements dnd
     */
    protected int acceptableActions = DnDConstants.ACTION_COPY;
    /**
     * Only these flavors are accepted for local transfers; drops from outside the application
     * always use the Java file list flavor instead.
     */
    protected java.awt.datatransfer.DataFlavor[] flavors = DnDTransferable.flavors;

    /**
     * Builds the panel, marks the view initialized, and registers this view as the drop target of
     * the process list, so files dropped there go through drop().
     */
    public MediaImportView(PersonalCollectionEditor pc) {
        super("Media Import");

        // Initialize member data
        dataEditorWindow = pc;

        // The inherited null layout is replaced so the single view panel fills the whole area.
        setLayout(new BorderLayout());
        mediaImportViewPanel = new MediaImportViewPanel(this);

        add(mediaImportViewPanel, BorderLayout.CENTER);

        // Initialize the fields if not done yet
        formatTabbedComponent();

        // implements DND
        JList list = mediaImportViewPanel.getMediaImportViewMainPanel().getFileSelectorPanel().getToList();
        // The DropTarget attaches itself to the list, so the reference does not need to be kept.
        new DropTarget(list, this);
    }

    /**
     * Accessor method.
     */
    public PersonalCollectionEditor getDataEditorWindow() {
        return dataEditorWindow;
    }

    /**
     * Initialize the fields if this view has not been initialized yet.
     */
    public void formatTabbedComponent() {
        if(!isInitialized) {initializeFields();}
    }

    /**
     * Marks this view as initialized.
     */
    public void initializeFields() {
        isInitialized = true;
    }

    /**
     * Convenience method to get currently selected files to process.
     */
    protected Object[] getMediaFilesToProcess() {
        Object[] files = null;
        if(mediaImportViewPanel != null) {
            files = mediaImportViewPanel.getMediaFilesToProcess();
        }
        return files;
    }

    /**
     * Convenience method to get the progressBar for this instance.
     */
    protected MediaWorkspaceProgressBar getProgressBar() {
        MediaWorkspaceProgressBar bar = null;
        if(mediaImportViewPanel != null) {
            if(mediaImportViewPanel.mediaImportViewMainPanel != null) {
                bar = mediaImportViewPanel.mediaImportViewMainPanel.progressBar;
            }
        }
        return bar;
    }

    /**
     * Accessor method for the mediaImportstatus.
     */
    public int getMediaImportStatus() {
        return mediaImportStatus;
    }


    /**
     * Conveneince method
     */
    public List getMediaImportResults() {
        return mediaGenerationResults;
    }

    /**
     * Implements DND
     */
    public void addToProcessList(Object object) {
        debugOut("toADD ? " + object);

        // Assumes the view panel and its main panel already exist, which the constructor ensures
        // before any drop can arrive.
        mediaImportViewPanel.mediaImportViewMainPanel.fileSelectorPanel.addTo(object);
    }

    /**
     * Once we have generated media, if the importing job is successful, and
     * they are currently editting a personalCollection, we call into the
     * personalCollectionManager to handle integrating this media into the
     * current PersonalCollection.
     */
    protected void commitImportedMedia() {
        // Sanity check ...
        if (mediaGenerationResults == null || mediaGenerationResults.size() == 0 ||
                mediaImportStatus != 3) {
            // Nothing is committed unless processing reached the finished state (3) and produced
            // results, so a cancelled or empty job leaves the collection untouched.
            return;
        }

        PersonalCollectionManager pcm = dataEditorWindow.getPersonalCollectionManager();
        if (pcm == null) {
            // When no personal collection is being edited, the generated files stay on disk and
            // are not added anywhere.
            return;
        }

        // Construct a list of objects that can be handed onto the PersonalCollectionManager
        Vector threadNails = new Vector();
        Vector imageFiles = new Vector();
        for (int i = 0; i < mediaGenerationResults.size(); i++) {
            ProcessedMediaResults results = (ProcessedMediaResults)mediaGenerationResults.get(i);
            // Only results with status 2 are imported; any other status is skipped without
            // creating a thumbnail or media entry.
            if (results.getStatus() == 2) {
                // Setup the thumbnail...
                InsightSmartClientResults smartClientResults = new InsightSmartClientResults();
                smartClientResults.institutionID = pcm.getInstitutionID();
                smartClientResults.collectionID = pcm.getCollectionID();
                smartClientResults.vcID = pcm.getVCID();
                // Each imported item gets fresh temporary image and object IDs from the personal
                // collection, and its media files reuse the same image ID.
                smartClientResults.imageID = pcm.getPersonalCollection().getNextTempMediaID();
                smartClientResults.objectID = pcm.getPersonalCollection().getNextTempObjectID();
                smartClientResults.fieldData = new String[0];
                smartClientResults.mediaType = results.getMediaType();
                // Resolution 0 is used as the thumbnail; if it is missing, the thumbnail URL and
                // dimension stay unset.
                if (results.getGeneratedResolution(0) != null) {
                    smartClientResults.thumbnailURL = results.getGeneratedResolution(0).generatedFilepath;
                    smartClientResults.thumbDimension = results.getGeneratedResolution(0).generatedDimensions;
                }
                threadNails.addElement(smartClientResults);

                // Setup the media files...
                Vector mediaFiles = new Vector();
                ProcessedMediaResolutionResults[] mediaResults = results.getGeneratedResolutions();
                for (int j = 0; mediaResults != null && j < mediaResults.length; j++) {
                    ProcessedMediaResolutionResults mediaResult = mediaResults[j];
                    if (mediaResult != null) {
                        // The loop index j is passed as the resolution index, so null slots leave
                        // gaps in numbering rather than shifting later entries down.
                        ImageFile mediaFile = new ImageFile(mediaResult.generatedDimensions, j,
                                                            mediaResult.generatedFilepath, mediaResult.format,
                                                            mediaResult.mediaType);
                        mediaFile.imageID = smartClientResults.imageID;
                        mediaFiles.addElement(mediaFile);
                    }
                }
                // imageFiles stays parallel to threadNails: entry i holds the media file vector
                // for thumbnail i, which addThumbnailsAndMediaFiles relies on.
                imageFiles.addElement(mediaFiles);
            }
        }
        // Add these results into the PersonalCollectionManager
        pcm.addThumbnailsAndMediaFiles(threadNails, imageFiles);

        // Update the CollectionPanel to display these thumbnails....
        dataEditorWindow.addNewCollectionObjects(threadNails);
    }


    /************************************ MEDIAGENERATORLISTENER IMPL *************************************/


    /**
     * Process has started.
     */
    public void processingStarted(int numberFiles, int numberSteps) {
        mediaImportStatus = 1;
        if(mediaImportViewPanel != null) {
            mediaImportViewPanel.processingStarted(numberFiles, numberSteps);
        }
    }

    public void processingSourceStarted(String fileLoc) {
        // not currently used
    }

    /**
     * Processing has finished - all source files have been, processed.
     */
    public void processingFinished() {
        // The status must be set to finished before commitImportedMedia runs, because that method
        // returns early on any other status.
        mediaImportStatus = 3;
        if(mediaImportViewPanel != null) {
            mediaImportViewPanel.processingFinished();
        }

        // Before we bail,  if we're editting a current collection,
        // lets get these files into the collection....
        commitImportedMedia();
    }

    /**
     * Processing was cancelled.
     */
    public void processingCancelled() {
        mediaImportStatus = 2;
        if(mediaImportViewPanel != null) {
            mediaImportViewPanel.processingCancelled();
        }
    }


    /**
     * Set the mediaGenerationResults to the List passed in.
     */
    public void setResults(List results) {
        mediaGenerationResults = results;
    }

    /**
     * Initiate the media processing job - called by the MediaProcessingControlListeners
     * processing button.
     */
    public void processClicked() {
        Object[] files = getMediaFilesToProcess();
        if(files != null && files.length > 0) {
            List sourceFiles = Arrays.asList(files);
            // Default output directory, used only when no personal collection manager is
            // available.
            String outputDirLoc = "PersonalCollections" + File.separator + "Media";

            // Get the personalCollection directory if appropriate
            if(dataEditorWindow.getPersonalCollectionManager() != null) {
                outputDirLoc = dataEditorWindow.getPersonalCollectionManager().getPersonalCollectionMediaDirectoryPath();
            }

            mediaGenerator = MediaGenerator.getInstance();
            mediaGenerator.setProgressListener(getProgressBar());
            mediaGenerator.setMediaGeneratorListener(this);
            mediaGenerator.setSourceFileList(sourceFiles);
            mediaGenerator.setDestinationDirectory(outputDirLoc);
            // This is a relative path, resolved against the working directory.
            mediaGenerator.setLpsPath("LPS");

            // Init the processing job in a separate thread....
            MediaImportViewClosure doit = new MediaImportViewClosure(this);

            // The job runs on a low-priority background thread so the UI stays responsive.
            // Listener callbacks may therefore arrive off the event thread.
            Thread t = new Thread(doit);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        } else {
            debugOut("processClicked(): no files selected.");
        }
    }


    /**
     * Attempt to cancel the media processing job.
     */
    public void cancelClicked() {
        if(mediaGenerator != null) {
            // Cancellation is only requested here; the status changes to 2 only when
            // processingCancelled is called back.
            mediaGenerator.cancel();
        }
    }

    /**
     * A drag is accepted only if it offers one of our flavors and allows a copy. Any exception
     * from the event counts as a rejection.
     */
    private boolean isDragOk(java.awt.dnd.DropTargetDragEvent e) {
        try {
            DataFlavor choosen = null;
            for (int i = 0; flavors != null && i < flavors.length; i++) {
                if ( (flavors[i] != null) && (e.isDataFlavorSupported(flavors[i]))) {
                    choosen = flavors[i];
                    break;
                }
            }
            if (choosen == null) {
                return false;
            }
            if ( (e.getSourceActions() & acceptableActions) == 0)
                return false;
        } catch(Exception ex) {
            return false;
        }



        return true;
    }

    /**
     * Files are added as absolute paths; any other dropped element is added as its string form.
     */
    protected void processDrops(Object data) {
        debugOut("processDrops(): data received " + data);

        if (data instanceof List) {
            List filez = (List)data;
            for (int i = 0; i < filez.size(); i++) {
                if (filez.get(i) instanceof File) {
                    File f = (File)filez.get(i);
                    debugOut("file " + f.getAbsoluteFile());
                    addToProcessList(f.getAbsoluteFile());
                } else
                    addToProcessList(filez.get(i).toString());
            }

        } else if (data instanceof File) {
            addToProcessList(((File)data).getAbsoluteFile() );
        } else {
            addToProcessList(data.toString());
        }

    }


    public void dragEnter(DropTargetDragEvent e) {
        if (!isDragOk(e)) {
            e.rejectDrag();
            return;
        } else
            e.acceptDrag(acceptableActions);
    }

    public void dragOver(DropTargetDragEvent e) {
        if (!isDragOk(e)) {
            e.rejectDrag();
            return;
        } else
            e.acceptDrag(acceptableActions);
    }

    public void dropActionChanged(DropTargetDragEvent e) {
        if (!isDragOk(e)) {
            e.rejectDrag();
            return;
        } else
            e.acceptDrag(acceptableActions);
    }

    public void dragExit(DropTargetEvent e) {}

    public void drop(final DropTargetDropEvent e) {
        DataFlavor choosen = null;
        // A local transfer must match one of our flavors. An external drop is assumed to carry a
        // file list; if it does not, getTransferData fails and the catch rejects the drop.
        if ( e.isLocalTransfer() ) {
            for (int i = 0; i < flavors.length; i++) {
                if (e.isDataFlavorSupported(flavors[i])) {
                    choosen = flavors[i];
                    break;
                }
            }
        } else {
            choosen = DataFlavor.javaFileListFlavor;
        }

        if ( (choosen == null) ) {
            e.rejectDrop();
            return;
        }


        if ( (e.getSourceActions() & acceptableActions) == 0) {
            e.rejectDrop();
            return;
        }


        Object data = null;

        try {
            // The drop must be accepted before the transfer data can be read.
            e.acceptDrop(acceptableActions);

            data = e.getTransferable().getTransferData(choosen);
            if (data == null) {
                // A null payload goes through the same failure path as a transfer error.
                throw (new NullPointerException());
            }

        } catch ( Throwable t) {
            t.printStackTrace();
            e.dropComplete(false);
            return;
        }


        // Only a list payload is processed. The drop is reported complete before the files are
        // added to the process list.
        if (data instanceof List) {
            e.dropComplete(true);
            processDrops(data);
        } else {
            e.dropComplete(false);
        }
    }
}
