/*
 * Backs a wizard pane where the user collects local media files into the current media batch, has
 * them resized by a MediaGenerator on a background thread, and publishes the results to the
 * collection. Files arrive through onBrowse or processDrops and pass through loadSourceFile into
 * addProcessListElement, which adds a MediaBatchElement to the batch held by params and a matching
 * MediaImportElement to processListElements. onProcess checks both servers, saves the batch if
 * needed and starts the generator, which reports back through processingStarted,
 * processingSourceStarted, setResults and then processingFinished or processingCancelled.
 * processingFinished publishes each generated result through commitImportedMedia and saves the
 * batch. onDelete flags the selected elements, asks the media security servlet to remove their
 * server files, saves the batch and only then deletes local thumbnails, while button states follow
 * the importing flag, params.isProcessing() and per-element status codes 0 to 4.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGenerator;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaGeneratorListener;
import com.talrabex.insight.client.personalcollections.mediacreation.MediaProcessingConstants;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResolutionResults;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.client.personalcollections.mediacreation.SourceMediaItem;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.PaneModel;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;
import com.talrabex.insight.server.mediacreation.ImportMediaResult;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;
import com.talrabex.insight.server.mediacreation.MediaBatchProfileResolution;
import com.talrabex.insight.server.security.MediaSecurityIOException;

import java.awt.dnd.DnDConstants;
import java.io.DataOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The file selection GUI for media processing in personal collections.
 *
 * Files picked in the file browser arrive via onBrowse(), dropped files via processDrops().
 * Each is handed to loadSourceFile(File file); for a directory every accepted file in it is used.
 * Every file becomes a MediaBatchElement of the current media batch and a MediaImportElement
 * in the process list.  Full paths are built with InsightUtilities.concatFilepath.
 */

public class PersonalCollectionsMediaProcessingModel extends PersonalCollectionsBaseDropPaneModel
	implements PaneModel.MessageManager,
			   MediaGeneratorListener,
			   MediaProcessingConstants,
			   PersonalCollectionsConsts,
			   LateActivator
{
//== StaticMembers ===============================================================

	protected static final String NL = System.getProperty("line.separator");

    /** A string describing the types of media files which can be browsed when selecting source media files. */
    protected static final String MEDIA_BROWSE_TYPES =
			PersonalCollectionsWizard.getDisplayResource("MEDIA_BROWSE_TYPES");

	/**
	 * Shown for a result whose generation status is not 2, meaning no media was generated for that
	 * source, together with the quoted file name.
	 */
	protected static final String MSG_ERROR_PROCESSING_FAILED =
			PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_PROCESSING_FAILED");

    /**
     * Shown after late activation, whenever mediaImportStatus is 0 and while a batch change is in
     * progress.
     */
    protected static final String MSG_INFO_IMPORT_INSTRUCTIONS =
			PersonalCollectionsWizard.getDisplayResource("MSG_INFO_IMPORT_INSTRUCTIONS");

    /**
     * Warning shown with the full path when addProcessListElement finds the same path already in
     * the list.
     */
    protected static final String MSG_ERROR_FILE_ALREADY_SET =
			PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_FILE_ALREADY_SET");

	/**
	 * Per-item message shown with the source path while commitImportedMedia publishes that item.
	 */
	protected static final String MSG_INFO_PUBLISHING_FILE =
			PersonalCollectionsWizard.getDisplayResource("MSG_INFO_PUBLISHING_FILE");

	/**
	 * Per-item message that replaces the publishing message once the commit for that item
	 * succeeds.
	 */
	protected static final String MSG_INFO_PUBLISHED_FILE =
			PersonalCollectionsWizard.getDisplayResource("MSG_INFO_PUBLISHED_FILE");

	/**
	 * Shown by onProcess when there is no collection building object or manager, or when the
	 * collection is temporary.
	 */
	protected static final String MSG_ERROR_COLLECTION_UNDEFINED =
			PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_COLLECTION_UNDEFINED");

	/**
	 * Shown by onProcess when every listed element is already published (3) or failed (4), or the
	 * list is empty.
	 */
	protected static final String MSG_WARN_NO_MEDIA =
			PersonalCollectionsWizard.getDisplayResource("MSG_WARN_NO_MEDIA");

	/**
	 * Shown for mediaImportStatus 1, set when the generator reports that processing started.
	 */
	protected static final String MSG_INFO_IMPORTING_MEDIA =
			PersonalCollectionsWizard.getDisplayResource("MSG_INFO_IMPORTING_MEDIA");

	/**
	 * Shown for mediaImportStatus 3, and after a run in which every item was published.
	 */
	protected static final String MSG_INFO_IMPORT_FINISHED =
			PersonalCollectionsWizard.getDisplayResource("MSG_INFO_IMPORT_FINISHED");

	/**
	 * Shown at once when the user asks to cancel, before the generator confirms the cancellation.
	 */
	protected static final String MSG_WARN_CANCEL_IMPORT =
			PersonalCollectionsWizard.getDisplayResource("MSG_WARN_CANCEL_IMPORT");

	/**
	 * Shown for mediaImportStatus 2, set when the generator reports the run as cancelled.
	 */
	protected static final String MSG_WARN_CANCELLED_IMPORT =
			PersonalCollectionsWizard.getDisplayResource("MSG_WARN_CANCELLED_IMPORT");

	/**
	 * Shown after a drop that added at least one new element.
	 */
	protected static final String MSG_INFO_IMPORT_ADD_OR_REMOVE =
			PersonalCollectionsWizard.getDisplayResource("MSG_INFO_IMPORT_ADD_OR_REMOVE");

	/**
	 * Shown when the collection server connection test fails, when saving the batch throws, and
	 * when a deletion save throws.
	 */
	protected static final String MSG_SESSION_NO_SERVER =
			PersonalCollectionsWizard.getDisplayResource("MSG_SESSION_NO_SERVER");

	/**
	 * Shown when saving a new batch returns false.
	 */
	protected static final String MSG_SESSION_CREATE_ERROR =
			PersonalCollectionsWizard.getDisplayResource("MSG_SESSION_CREATE_ERROR");

	/**
	 * Shown when the media server upload test fails in onProcess.
	 */
	protected static final String MSG_SESSION_NO_MEDIA_SERVER =
			PersonalCollectionsWizard.getDisplayResource("MSG_SESSION_NO_MEDIA_SERVER");

    /**
     * Per-item error used when publishing throws a MediaSecurityIOException.
     */
    protected static final String MSG_ERROR_UPLOAD_FAILED =
			PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_UPLOAD_FAILED");

    protected static final String MSG_ERROR_IMPORT_FAILED =
			PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_IMPORT_FAILED");

	/**
	 * Dialog text shown at most once per commit when a commit result of 2 is returned for an item.
	 */
	protected static final String MSG_WARN_MEDIA_COUNT =
			PersonalCollectionsWizard.getDisplayResource("MSG_WARN_MEDIA_COUNT");

	protected static final String MSG_WARN_MEDIA_COUNT_TITLE =
			PersonalCollectionsWizard.getDisplayResource("MSG_WARN_MEDIA_COUNT_TITLE");

	protected static final String CONFIRM_DELETE_TITLE =
			PersonalCollectionsWizard.getDisplayResource("DELETE_MEDIA");

	protected static final String REMEMBER_ACTION =
			PersonalCollectionsWizard.getDisplayResource("REMEMBER_ACTION");

	/**
	 * Title passed to the deletion confirmation dialog in showConfirmDeletionDialog.
	 */
	protected static final String DELETE_MEDIA_ELEMENTS =
			PersonalCollectionsWizard.getDisplayResource("DELETE_MEDIA_ELEMENTS_TITLE");

	/**
	 * Display name given to the batch created in onLateActivate when params holds none.
	 */
	protected static final String PC_COLLECTION_BATCH =
			PersonalCollectionsWizard.getDisplayResource("COLLECTION_BATCH");

	/** The filter to use when browsing. */
	protected static final ExtensionFileFilter mediaFileFilter =
			new ExtensionFileFilter(CoreConstants.SUPPORTED_FILE_TYPES_WITH_MULTIMEDIA, MEDIA_BROWSE_TYPES);

	/** Flag to indicate a batch change was requested.  Prevents onSelect from firing unnecessarily. */
	protected static boolean changingBatch = false;

	/** Flag indicating a new batch was created since the process tab was displayed. */
	protected static boolean newBatchSinceProcessTabDisplayed = false;

	/** The resolution whose directory holds the thumbnail images. */
	protected static IMediaBatchProfileResolution thumbnailImageRes =
			new MediaBatchProfileResolution(0,0);

	/** Default directory path from which browsing starts. */
	protected static String FC_DIRECTORY_PATH = ".";

	/** The dialog asking the user to confirm the deletion of media elements. */
	public static final String CONFIRM_DELETION_SOURCE = "${PCM_PANEL_DIR}/confirm_element_deletion";

	/**
	 * Static, so the flag is shared by every instance of this model; while true, onSelect ignores
	 * selection events and getProcessListElements shows the instructions instead of updating the
	 * status.
	 */
	public static void setChangingBatch(boolean changingBatch)
	{
		PersonalCollectionsMediaProcessingModel.changingBatch = changingBatch;
	}
	public static boolean isChangingBatch()
	{
		return changingBatch;
	}
	/**
	 * Deletes each path in the list as a local file; a null list does nothing, the result of
	 * File.delete is ignored so a missing file is passed over, and every entry must be a String or
	 * the cast throws.
	 */
	public static void deleteFiles(List filenames)
	{
		if( filenames != null )
		{
			for(Iterator files = filenames.iterator(); files.hasNext();)
			{
                File tempFile = new File( (String)files.next() );
                tempFile.delete();
			}
		}
	}
	/**
	 * Derives the local thumbnail path of an element: the source filename is given a .jpg
	 * extension, URL-encoded, and placed under the batch destination directory, the thumbnail
	 * resolution's relative directory and the batch's getLpsDir() directory. For example a source
	 * 'beach photo.png' ends in 'beach+photo.jpg'; removeSelectedProcessListElements collects
	 * these paths for later deletion.
	 */
	public static String getThumbnailFilePath(IMediaBatchElement elem)
	{
		String sourcePath = elem.getSourceFilename();
		// Only the last extension is replaced, so 'a.b.tif' becomes 'a.b.jpg' and a name without a
		// dot gets '.jpg' appended; the test is case-sensitive, so 'X.JPG' also becomes 'X.jpg'.
		if(!sourcePath.endsWith(".jpg"))
		{
			int index = sourcePath.lastIndexOf('.');
			if(index != -1)
				sourcePath = sourcePath.substring( 0, index ) + ".jpg";
			else
				sourcePath = sourcePath + ".jpg";
		}
		try
		{
			// Every Java platform must support UTF-8, so the catch branch is not expected to run;
			// if it did, the name would stay unencoded.
			sourcePath = URLEncoder.encode(sourcePath, "UTF-8");
		}
		catch( UnsupportedEncodingException e )
		{

		}

		// return the full path "destDir/resolutionDir/lpsDir/filename.jpg"
		return elem.getMediaBatch().getDestDir() + File.separator +
				thumbnailImageRes.getRelativeDirectoryPath() + File.separator +
				elem.getMediaBatch().getLpsDir() + File.separator + sourcePath;
	}

//== MemberData =================================================================

    /** Current status displayed by this model item, used with the media generator. */
    protected int mediaImportStatus = 0;

    /** Message id provided by message manager for displaying messages in this model. */
    protected int currentMsgID = Integer.MIN_VALUE;

	// Model Data
	protected MediaGenerator mediaGenerator;
	/**
	 * Results handed over by the generator through setResults; null before the first run and while
	 * a new run starts. clearMIEStatus, updateStatusMessage, updateProcessingStatus and
	 * commitImportedMedia search it by source path to reach each item's message id.
	 */
	protected List mediaGenerationResults = null;
	/**
	 * One MediaImportElement per element of the current batch; replaced in the constructor and on
	 * every getProcessListElements call, and read under the synchronized methods below.
	 */
	protected List processListElements = new ArrayList();

	/**
	 * True from the generator start in onProcess until processingFinished or processingCancelled;
	 * while set the browse-triggered and drop-triggered button updates leave delete and process
	 * alone, and updateProcessButtons disables browse, delete and process.
	 */
	protected boolean importing = false;
	/**
	 * Last selection from onSelect; getNewMIE uses it to carry selection over to rebuilt list
	 * entries by comparing full paths.
	 */
	protected SelectionItem[] selectedItems = new SelectionItem[0];
	/**
	 * Mirrors the remember checkbox in the confirmation dialog; when true onDelete skips the
	 * dialog, and a declined deletion resets it to false.
	 */
	protected boolean remember_action = false;
	/**
	 * Guards the drag and drop setup so it happens only on the first activation of this instance.
	 */
	protected boolean dragSet = false;

	/** Thumbnail files to be deleted once the removal of their media elements has been saved. */
	protected List filesToDelete = new ArrayList();

//== CONSTRUCTORS =================================================================

    public PersonalCollectionsMediaProcessingModel(UINode uiNode, CollectionParameters params)
    {
		super(uiNode, params);
		processListElements = getMediaProcessingElements();
    }

    /**
     * setup drop actions
     */
    public void onActivate(IWEventBase eventObject)
		throws InsightWizardException
	{
		super.onActivate(eventObject);
		if( !dragSet )
		{
			dragSet = true;
			// Enables copy, move and link drags and accepts dropped List or File data, the two
			// shapes processDrops handles.
			setDragActions(new int[] { DnDConstants.ACTION_COPY_OR_MOVE,
									   DnDConstants.ACTION_LINK,
									   DnDConstants.ACTION_LINK } );
			setDropTypes( new Class[] { List.class, File.class } );
		}

		// Bound on every activation and removed in onDeactivate, so the remember checkbox only
		// reaches this model while the pane is active.
		listenOnEvent("event_remember_action", "onRememberAction");

		// For personal collections the navigation map's current task name is stored under
		// CURRENT_TASK_ID in the resource manager's dictionary, so it can be looked up from there.
		if(getCollectionBuildingObject().isPersonalCollection())
		{
			String currentTaskID =
				getUINode().getUIManager().getWizard().getNavigationMap().getCurrentTask().getName();
			UIManager.getResourceManager().addDictionaryEntry("CURRENT_TASK_ID", currentTaskID);
		}
   }

    public void onDeactivate(IWEventBase eventObject)
		throws InsightWizardException
	{
		super.onDeactivate(eventObject);
		// Unbinds the handler added in onActivate so a later activation can bind it again.
		deregisterEvent("event_remember_action");
	}

	public void onLateActivate(IWEventBase eventObject)
		throws InsightWizardException
	{
		// Creates a batch on first display so later adds have one to attach to;
		// addProcessListElement calls addBatchElement on it without a null check.
		if(params.getCurrentMediaBatch() == null)
		{
			params.setCurrentMediaBatch(new MediaBatch(params.getCollectionBuildingObject().getUniqueCollectionID(),
												   IMediaBatchProfile.INSIGHT_PERSONAL_COLLECTIONS_BATCH_PROFILE,
												   CollectionKeyWrapper.createCollectionKeyWrapper
											(params.getCollectionBuildingObject()),
												   PC_COLLECTION_BATCH,
												   getPersonalCollectionMediaDirectoryPath(), null));
		}
		// display instructional message
		displayInstructionsMessage();

		// Buttons are computed only after the batch exists, since their state depends on the list
		// built from it.
		updateProcessButtons();
	}


//-------------------------------------------------------------------------------------
	//-- UTILITIES

	public void updateProcessButtons()
		throws InsightWizardException
	{
		// Nothing can be importing when the list is empty
		if(this.processListElements == null || this.processListElements.size() == 0)
			this.importing = false;

		// Decide which buttons are enabled
		setBrowseButtonEnabled(!this.importing && !(params.isProcessing()));
		// Delete needs a selected element and process needs an element that is neither published
		// (3) nor failed (4); browse, delete and process are all off while importing or while
		// params reports processing, and cancel is on exactly in those cases.
		setDeleteButtonEnabled(!this.importing && !(params.isProcessing()) &&
				this.haveMediaFilesSelectedCanDelete());
		setProcessButtonEnabled(!this.importing && !(params.isProcessing()) &&
				this.haveMediaFilesToProcess());
		setCancelProcessingButtonEnabled(this.importing || (params.isProcessing()));

	} // updateProcessButtons

	/**
	 * Each general status overload first clears the message it showed last, so only one general
	 * message is visible; the new id is kept in currentMsgID for the next call.
	 */
	public int showInfoStatus(String msg)
	{
    	clearMessage(currentMsgID);
    	currentMsgID = super.showInfoStatus(msg);
		return currentMsgID;
    } // showInfoStatus

    /**
     * Per-item variant: the item's own previous message is cleared and the new id stored on the
     * SourceMediaItem, so messages for different files replace only their own.
     */
    protected void showInfoStatus(SourceMediaItem source_media_item, String msg, String arg)
	{
    	clearMessage(source_media_item.getCurrentMsgID());
		source_media_item.setCurrentMsgID(showInfoStatus(msg, arg));
    } // showInfoStatus

    public int showWarningStatus(String msg)
    {
    	clearMessage(currentMsgID);
    	currentMsgID = super.showWarningStatus(msg);
		return currentMsgID;
    } // showWarningStatus

    public int showWarningStatus(String msg, String arg)
    {
    	clearMessage(currentMsgID);
    	currentMsgID = super.showWarningStatus(msg, arg);
		return currentMsgID;
    } // showWarningStatus

    protected void showWarningStatus(SourceMediaItem source_media_item, String msg, String arg)
    {
    	clearMessage(source_media_item.getCurrentMsgID());
		source_media_item.setCurrentMsgID(showWarningStatus(msg, arg));
    } // showWarningStatus

    public int showErrorStatus(String msg)
    {
    	clearMessage(currentMsgID);
    	currentMsgID = super.showErrorStatus(msg);
		return currentMsgID;
    } // showErrorStatus

    /**
     * Adds a reason chosen from the item's processing status: 1 gives the file-too-large text, 2
     * the no-decoder text, and 0 or any other value the unknown-error text; file name and reason
     * go to the base class as two detail arguments.
     */
    protected void showErrorStatus(SourceMediaItem source_media_item, String msg, String arg)
    {
    	int status = -1;
    	clearMessage(source_media_item.getCurrentMsgID());
    	String msgCode = "";

    	status = source_media_item.getProcessingStatus();

		switch(status)
		{
			case 1:
				msgCode = PersonalCollectionsWizard.getDisplayResource("MSG_FILE_TOO_LARGE");
				break;

			case 2:
				msgCode = PersonalCollectionsWizard.getDisplayResource("MSG_NO_FILE_DECODER");
				break;

			case 0:
			default:
				msgCode = PersonalCollectionsWizard.getDisplayResource("MSG_UNKNOWN_PROCESSING_ERROR");
				break;
		}

        String details[] = new String[] { arg, msgCode };
		source_media_item.setCurrentMsgID(showErrorStatus(msg, details));
    } // showErrorStatus

	/**
	 * Rebuilds processListElements from scratch out of the current batch's elements, carrying
	 * selections over through getNewMIE; a missing batch or element list yields an empty list. It
	 * also refreshes the status line and the buttons, and an exception from updateProcessButtons
	 * is dropped so the list is still returned.
	 */
	public List getProcessListElements()
	{
		processListElements = new ArrayList();

		//  Converted the current MediaBatchElements to MIE objects
		if( ((params.getCurrentMediaBatch() != null) &&
			 (params.getCurrentMediaBatch().getBatchElements() != null)))
		{
		  List batchElements = params.getCurrentMediaBatch().getBatchElements();

		  for( Iterator i = batchElements.iterator(); i.hasNext(); )
		  {
			  MediaImportElement mie = getNewMIE((MediaBatchElement)i.next());
			  processListElements.add( mie );
		   }
		  }

		// During a batch change only the instructions are shown, since any earlier status belongs
		// to the previous batch's list.
		if(isChangingBatch())
			displayInstructionsMessage();
		else
			updateStatus();

		// The list was rebuilt, so update the buttons
		try {
					updateProcessButtons();
		}
		catch(InsightWizardException iwe)
		{
		}

		return processListElements;
	} // getProcessListElements

	/**
	 * Wraps a batch element and marks the wrapper selected when any entry of selectedItems has the
	 * same full path; for example after the user selected '/pics/a.jpg', a rebuild gives the new
	 * wrapper for that path a selected state.
	 */
	protected MediaImportElement getNewMIE(MediaBatchElement elem)
	{
	    MediaImportElement new_mie = new MediaImportElement(elem);

		// check if this one is selected
		if(selectedItems != null)
		{
			for(int i = 0; i < selectedItems.length; i++)
			{
				MediaImportElement mie = (MediaImportElement)(selectedItems [i].getListObject());
				if (new_mie.getFullPath().equals (mie.getFullPath()))
				{
					new_mie.setSelected(true);
					return new_mie;
				}
			}
		}//if - there are selected items
		return new_mie;
	}//getNewMIE

	/**
	 * Builds one SelectionItem per selected element from its filepath, the platform separator and
	 * its filename, so '/pics' and 'a.jpg' give '/pics/a.jpg' on a Unix system.
	 */
	public List getSelectionList()
	{
		List list = new ArrayList();
		if(selectedItems != null)
		{
			for(int i = 0; i < selectedItems.length; i++)
			{
				MediaImportElement mie = (MediaImportElement)(selectedItems [i].getListObject());
         	    list.add(new SelectionItem( mie.filepath + File.separator + mie.filename ) );
			}
		}
		return list;
	}

	public String[] getBrowseTypes()
		{ return CoreConstants.SUPPORTED_FILE_TYPES_WITH_MULTIMEDIA; }

	/**
	 * Adds one file to both the batch and the visible list unless an element with the same full
	 * path is already listed, in which case it logs, warns and returns false. A null directory is
	 * treated as an empty string, and the method is synchronized like the other methods that read
	 * or change processListElements.
	 */
	protected synchronized boolean addProcessListElement(String filename, String filepath)
	{
	  	if(filepath == null)
		  	filepath = "";

		// check for duplicates
		MediaBatchElement newElement = new MediaBatchElement(params.getCurrentMediaBatch(), filepath, filename);
		// Duplicates are found by exact string equality of full paths, so the same path added by
		// browse and then by drop is rejected the second time.
		String fullPath = InsightUtilities.concatFilepath(filepath, filename);

		for (int i=0; i<processListElements.size(); i++)
		{
			MediaImportElement elem = (MediaImportElement)processListElements.get(i);
			if (elem.getFullPath().equals (fullPath))
			{
				logError("File is already in the processing list: " + fullPath);
                showWarningStatus(MSG_ERROR_FILE_ALREADY_SET, fullPath);
				return false;
			}
		}
		// If this path isn't in the list of files, then add it
		params.getCurrentMediaBatch().addBatchElement(newElement);
		processListElements.add( getNewMIE( newElement ) );

		// Reset the unPublishedMedia List since we just changed that list.
		params.setUnPublishedMedia(null);
		params.setPublishableMedia(null);

		return true;
	} // addProcessListElement


	/**
	 * Flags every selected element for deletion and records its thumbnail path; if any was
	 * flagged, asks the media security servlet to delete the server files of flagged, published
	 * elements and then saves the batch. Returns the save result, or true when nothing was
	 * selected. onDelete withdraws the flags when this does not return true.
	 */
	protected synchronized boolean removeSelectedProcessListElements() throws CollectionBuildingIOException
	{
		boolean afterally = false;
		for (Iterator elements = processListElements.iterator(); elements.hasNext();)
		{
			MediaImportElement elem = (MediaImportElement)elements.next();
			if (elem.isSelected())
			{
				elem.getMediaBatchElement().setDeleteRequested(true);
				clearMIEStatus(elem);

				afterally = true;
				// Thumbnails are only collected here; onDelete deletes them locally once the save
				// has succeeded and empties the list afterwards.
				filesToDelete.add(getThumbnailFilePath(elem.getMediaBatchElement()));
			}//if is selected
		}//for
		if(afterally)
		{
			List vec = params.getCurrentMediaBatch().getBatchElements();
			// Builds a form-encoded body that starts with cmd=deletemedia and numbers each file
			// parameter, so two files give deletefile0 and deletefile1.
			StringBuffer query = new StringBuffer();
			query.append("cmd=deletemedia");
			int numFilesSet = 0;
			if(vec != null)
			{
				for(int i = 0; i < vec.size(); i++)
				{
					if(((MediaBatchElement)vec.get(i)).isDeleteRequested() &&
						((MediaBatchElement)vec.get(i)).getDestMediaID() > -1)
					{
						long mediaID = ((MediaBatchElement)vec.get(i)).getDestMediaID();
						Vector mediaImageFiles =
							params.getCollectionBuildingManager().getMediaFiles(params.getCollectionBuildingObject(),
						params.getCollectionBuildingObject().getTCI(), mediaID);
						List fileNamesToDelete = new Vector();

						for(int j = 0; j < mediaImageFiles.size(); j++)
						{
							// Each image URL names its server file in a 'mediafile=' parameter,
							// ending at '&userid=' when present: '...?mediafile=ab12.jpg&userid=7'
							// yields 'ab12.jpg', and a URL without '&userid=' yields everything
							// after 'mediafile='.
							String URL = ((ImageFile)mediaImageFiles.get(j)).URL;
							String keyStr = "mediafile=";
							String key2 = "&userid=";

							if(URL != null)
							{
								int index = URL.indexOf(keyStr);
								if(index > -1)
								{
									String mediaFile = "";
									if(URL.indexOf(key2) > -1)
										mediaFile = URL.substring(index + keyStr.length(), URL.indexOf(key2));
									else
										mediaFile = URL.substring(index + keyStr.length());

									fileNamesToDelete.add(mediaFile);
								}//if has the mediafile key str
							}//if URL not null

						}//for all mediaImageFiles

						for(int k = 0; k < fileNamesToDelete.size(); k++)
						{
							query.append("&deletefile" + numFilesSet + "=" +
									URLEncoder.encode((String)fileNamesToDelete.get(k)));
							numFilesSet++;
						}
					}//if the item is to be removed and its destmediaID has been set

					String mediaKey =
						params.getCollectionBuildingManager().getMediaSecurityKey(
												params.getCollectionBuildingObject());

					query.append("&mediasecuritykey=" +
							(java.net.URLEncoder.encode(mediaKey)));
				}//for each element
				// The POST is sent only when at least one server file name was collected;
				// otherwise only the batch save below runs.
				if(numFilesSet > 0)
				{
					String mediaSecurityServletBaseUrl = params.getCollectionBuildingManager()
						.getMediaSecurityServletBaseUrl( params.getCollectionBuildingObject() );
					DataOutputStream outStream = null;
					try
					{
						URL url = new URL( mediaSecurityServletBaseUrl );

						// A plain form POST with output enabled and caching disabled, sent to the
						// media security servlet base URL of the collection.
						HttpURLConnection connection = (HttpURLConnection)url.openConnection();
						connection.setDoOutput( true );
						connection.setDoInput( true );
						connection.setUseCaches( false );
						connection.setRequestMethod("POST");
						connection.setRequestProperty( "Content-Type",
										   	   "application/x-www-form-urlencoded" );


						System.out.println("Before DataOutputStream");
						outStream = new DataOutputStream( connection.getOutputStream() );

						 //write whole http post data to buffer first
						 byte[] data = query.toString().getBytes();
						 outStream.write( data );

						 outStream.flush();
						 outStream.close();

						// Read the response so the request is completed
						connection.getInputStream().close();
						System.out.println("After https stream close");

						System.out.println("Http Post Done.");
					}
					catch( Exception e )
					{
						System.out.println( "Exception in " +
							"removeSelectedProcessListElements(): \n" +
							InsightUtilities.getStackTrace( e ) );
					}
					finally
					{
						// Closes the stream again after a failure; after a successful write it was
						// already closed, and any exception from the repeated close is ignored.
						if( outStream != null )
						{
							try
							{
								outStream.flush();
								outStream.close();
							}
							catch( Exception e )
							{

							}
						}
					}
				}
			}//if there are batch elements
			// Save the current media batch to the server
			return params.getCollectionBuildingManager().saveMediaBatchElements
				(params.getCollectionBuildingObject(), params.getCurrentMediaBatch());
		}
		return true;
	} // removeSelectedProcessListElements

	/**
	 * Returns the batch elements currently flagged for deletion, not the list's UI selection; a
	 * batch without an element list gives an empty list.
	 */
	protected List getSelectedProcessListElements()
	{
		List removeList = new ArrayList();
		List batchElements = params.getCurrentMediaBatch().getBatchElements();

		if( batchElements != null )
		{
			for(Iterator elements = batchElements.iterator(); elements.hasNext();)
			{
				IMediaBatchElement elem = (IMediaBatchElement) elements.next();
				if(elem.isDeleteRequested())
					removeList.add(elem);
			} // for
		}

		return removeList;
	} // getSelectedProcessListElements

	/**
	 * Clears the per-item message of every generation result whose import element has the same
	 * full path, so a removed element leaves no stale message; whatever clearMessage returns is
	 * stored back on the item.
	 */
	protected void clearMIEStatus(MediaImportElement elem)
	{
		String path = elem.getFullPath();
		if(mediaGenerationResults != null)
		{
			for (int i=0; i < mediaGenerationResults.size(); i++)
			{
				ProcessedMediaResults p = (ProcessedMediaResults)mediaGenerationResults.get(i);
				SourceMediaItem item = p.getSourceMediaItem();
				if(item != null)
				{
					String listItemPath = item.getImportElement().getFullPath();
					if(listItemPath.equals(path))
					{
						item.setCurrentMsgID(clearMessage(item.getCurrentMsgID()));
					}
				}
			}
		}
	}

	/**
	 * Shows the stored message of the first result whose path matches the element; with no results
	 * or no match the status line is erased. onSelect calls it when exactly one element is
	 * selected.
	 */
	protected void updateStatusMessage(MediaImportElement elem)
	{
		String path = elem.getFullPath();
		if(mediaGenerationResults != null)
		{
			for (int i=0; i < mediaGenerationResults.size(); i++)
			{
				ProcessedMediaResults p = (ProcessedMediaResults)mediaGenerationResults.get(i);
				SourceMediaItem item = p.getSourceMediaItem();
				if(item != null)
				{
					String listItemPath = item.getImportElement().getFullPath();
					if(listItemPath.equals(path))
					{
						updateStatus(item.getCurrentMsgID());
						return;
					}
				}
			}
		}

		eraseStatus();
	} // updateStatusMessage

	/**
	 * Prefers the message of the first result item that still holds one (id not
	 * Integer.MIN_VALUE); otherwise shows the message for mediaImportStatus, 0 instructions, 1
	 * importing, 2 cancelled, 3 finished. An empty list forces 0, so a cleared list shows the
	 * instructions.
	 */
	protected void updateProcessingStatus()
	{
		boolean displayStatus = false;
		if(mediaGenerationResults != null)
		{
			for (int i=0; i < mediaGenerationResults.size(); i++)
			{
				ProcessedMediaResults p = (ProcessedMediaResults)mediaGenerationResults.get(i);
				SourceMediaItem item = p.getSourceMediaItem();
				if(item != null && item.getCurrentMsgID() != Integer.MIN_VALUE)
				{
					updateStatus(item.getCurrentMsgID());
					displayStatus = true;
					break;
				}
			}
		}

		if(!displayStatus)
		{
			if((processListElements == null) || (processListElements.size() == 0))
				mediaImportStatus = 0;

			switch(mediaImportStatus)
			{
				case 0:
					displayInstructionsMessage();
					break;

				case 1:
					displayImportingMessage();
					break;

				case 2:
					displayCancelledImportingMessage();
					break;

				case 3:
					displayDoneImportingMessage();
					break;
			}
		}
	} // updateProcessingStatus

	/**
	 * Sets the status of the first element whose full path equals this_path and refreshes the UI
	 * only if one matched; used by the generator's per-source callback and by commitImportedMedia
	 * for publishing, published and failed.
	 */
	protected synchronized void changeProcessListElementStatus(String this_path, int newStatus)
	{
		// nothing to change without a process list
		if(processListElements == null)
			return;

		boolean changed = false;
		for(int i = 0; i < processListElements.size(); i++)
		{
			 MediaImportElement mie = (MediaImportElement)processListElements.get(i);
			 String elemPath = mie.getFullPath();
			 if(elemPath.equals(this_path))
			 {
				 mie.setStatus( newStatus );
				 changed = true;
				 break;
			 }
		}
		if (changed)
		{
			refreshUI();
		}
	} // changeProcessListElementStatus

	/**
	 * Runs after a cancellation so no element stays shown as in process or publishing; published
	 * and failed elements keep their status.
	 */
	private synchronized void cancelProcessListElements()
	{
		// nothing to cancel without a process list
		if(processListElements == null)
			return;

		boolean changed = false;
		for( int i = 0; i < processListElements.size(); i++ )
		{
			 MediaImportElement mie = (MediaImportElement)processListElements.get( i );
			 // reset elements in process (1) or publishing (2) to not started (0)
			 if( mie.getStatus() == 1 ||
					 mie.getStatus() == 2 )
			 {
				 mie.setStatus( 0 );
				 changed = true;
			 }
		}

		if(changed)
			refreshUI();
	} // cancelProcessListElements

	/**
	 * Full paths of the elements still to handle, meaning neither published (3) nor failed (4);
	 * null when there is no list.
	 */
	protected synchronized List getMediaFilesToProcess()
	{
		if(processListElements == null)
			return null;
		List sources = new ArrayList();
		for(int i = 0; i < processListElements.size(); i++)
		{
			 MediaImportElement mie = (MediaImportElement)processListElements.get(i);
			 // skip failed (4) and published (3) elements
			 if((mie.getStatus() != 4) &&
             (mie.getStatus() != 3))
			 	sources.add(mie.getFullPath());
		}
		return sources;
	} // getMediaFilesToProcess

	protected synchronized boolean haveMediaFilesSelected()
	{
		if(processListElements == null)
			return false;

		for(int i = 0; i < processListElements.size(); i++)
		{
			 MediaImportElement mie = (MediaImportElement)processListElements.get(i);
			 if (mie.isSelected())
			 	return true;
		}
		return false;
	} // haveMediaFilesSelected

	/**
	 * Returns true as soon as one element is selected; the delete button follows this result in
	 * every place it is updated.
	 */
	protected synchronized boolean haveMediaFilesSelectedCanDelete()
	{
		if(processListElements == null)
			return false;

		for(int i = 0; i < processListElements.size(); i++)
		{
			 MediaImportElement mie = (MediaImportElement)processListElements.get(i);
			 if (mie.isSelected())
			    return true;
		}
		return false;
	} // haveMediaFilesSelectedCanDelete

	/**
	 * True when at least one element is neither published (3) nor failed (4), so a run would have
	 * work; drives the process button.
	 */
	protected synchronized boolean haveMediaFilesToProcess()
	{
		// check if all files have been processed
		if((processListElements == null))
			return false;

		for(int i = 0; i < processListElements.size(); i++)
		{
			 MediaImportElement mie = (MediaImportElement)processListElements.get(i);
			 if((mie.getStatus() != 4) &&
             (mie.getStatus() != 3))
			 	return true;
		}
		return false;
	} // haveMediaFilesToProcess


	public int getMediaImportStatus()
	{
		return mediaImportStatus;
	} // getMediaImportStatus

	/**
	 * Returns the list from the last setResults call, which is null before any run and while a new
	 * run starts.
	 */
	public List getMediaImportResults()
	{
		return mediaGenerationResults;
	} // getMediaImportResults

	/**
	 * Publishes each generation result once the run finished (mediaImportStatus 3): results with
	 * status 2 are committed through the collection building manager with their resolution files,
	 * all others are marked failed. Returns true only when no item failed, and false without work
	 * when there are no results or the status is not 3. params reports processing for the whole
	 * call, reset in finally also on early return.
	 */
	protected boolean commitImportedMedia()
	{
        boolean clearPreviousErrors = false;
		String full_path = null;
		params.setProcessing(true);
		try
		{
			logInfo("in commitImportedMedia");
			if((mediaGenerationResults == null) ||
			   (mediaGenerationResults.size() == 0) ||
			   (mediaImportStatus != 3))
				return false;

			int errorCount = 0;
			boolean dupeMediaCountWarned = false;
			setCancelProcessingButtonEnabled(false);

			for (int i = 0; i < mediaGenerationResults.size(); i++)
			{
				ProcessedMediaResults genResults = (ProcessedMediaResults)mediaGenerationResults.get(i);
				SourceMediaItem source_media_item = genResults.getSourceMediaItem();
				// Quoted name for error messages, so '/pics/a.jpg' is shown as 'a.jpg' inside
				// single quotes.
				String fileName = "'" + (new File(source_media_item.getSourcePath()).getName()) +  "'";
				// The batch's LPS id is passed to the commit so the media lands in that batch's
				// location on the server.
				int lpsID = source_media_item.getImportElement().getMediaBatchElement().getMediaBatch().getLpsId();

				// 2: the media was generated
				if (genResults.getStatus() == 2)
				{
					// publish the media
					full_path = source_media_item.getSourcePath();
					showInfoStatus(source_media_item, MSG_INFO_PUBLISHING_FILE, full_path);

				  List required_size_files = new Vector();

					ProcessedMediaResolutionResults[] resolution_results = genResults.getGeneratedResolutions();

					// Null slots in the resolution array are skipped, but each ImageFile keeps its
					// array index j, so resolution positions stay as the generator produced them.
					for (int j = 0; (resolution_results != null) && (j < resolution_results.length); j++)
					{
						ProcessedMediaResolutionResults rr = resolution_results[j];
						if (rr!=null)
					    required_size_files.add(new ImageFile(rr.generatedDimensions, j, rr.generatedFilepath, rr.format, rr.mediaType, rr.filename));
					}

					boolean processed = true;
					try
					{
						// 2: publishing
						changeProcessListElementStatus(source_media_item.getSourcePath(), 2);
						ImportMediaResult metadata = getCollectionBuildingManager().commitImportedMedia(
							getCollectionBuildingObject(), required_size_files, lpsID);
						// The returned media id is stored on the batch element;
						// removeSelectedProcessListElements later uses it to fetch the server
						// files to delete.
						source_media_item.getImportElement().getMediaBatchElement().setDestMediaID(metadata.getMediaID());
						// Check to see if we've reached/exceeded the max allotted medias in this collection:
						if((!dupeMediaCountWarned) &&
							(metadata.getResult() == 2))
						{
							dupeMediaCountWarned = true;
							getUINode().getUIManager().showMessageDialog(MSG_WARN_MEDIA_COUNT_TITLE, MSG_WARN_MEDIA_COUNT,
									JOptionPane.WARNING_MESSAGE);
						}
						logInfo("Finished publishing " + required_size_files);
						// Any one successful publish sets this, which switches entity search into
						// reset mode after the loop.
						clearPreviousErrors = true;
						// 3: published
						changeProcessListElementStatus(source_media_item.getSourcePath(), 3);
						showInfoStatus(source_media_item, MSG_INFO_PUBLISHED_FILE, full_path);
					}
					catch (Exception e)
					{
						// 4: failed
						changeProcessListElementStatus(source_media_item.getSourcePath(), 4);
						logException("Exception from publishMedia", e);
						// Only the two IO exception types produce a per-item message; any other
						// exception marks the item failed and is logged.
						if (e instanceof MediaSecurityIOException)
						{
							showErrorStatus(source_media_item, MSG_ERROR_UPLOAD_FAILED, fileName);
						}

						else if (e instanceof CollectionBuildingIOException)
							showErrorStatus(source_media_item, ((CollectionBuildingIOException)e).getMessage(), fileName);

						++errorCount;
						processed = false;
					}

					// Called for every generated result, with processed set to false when
					// publishing threw.
					MediaGenerator.removeGeneratedResolutions(resolution_results, processed);
				}
				else
				{
					// Results whose generation failed are marked failed (4) so later runs and
					// haveMediaFilesToProcess skip them.
					changeProcessListElementStatus(source_media_item.getSourcePath(), 4);
					showErrorStatus(source_media_item, MSG_ERROR_PROCESSING_FAILED, fileName);
					++errorCount;
				}
			}

			if(clearPreviousErrors)
			{
				setEntitySearchResetMode(true);
			}

			// One failure among several items is enough to return false, which keeps the per-item
			// errors visible in processingFinished.
			return (errorCount == 0);
		}
		finally
		{
			params.setProcessing(false);
		}
	} // commitImportedMedia

	protected String getPersonalCollectionMediaDirectoryPath()
	{
		// Used as the media directory of the batch created in onLateActivate.
		return CollectionBuildingManager.getCollectionManagementMediaDirectory(getCollectionBuildingObject());
	} // getPersonalCollectionMediaDirectoryPath

	//-----------------------------------------------------------------------
	// EVENTS


	public void onSelect(IWEventBase eventObject)
	{
		// Skipped while changingBatch is set, leaving element selections untouched.
		if(isChangingBatch())
			return;

		// Every element is deselected first so only the items in this event end up selected.
		for (Iterator elemIt = processListElements.iterator(); elemIt.hasNext();)
		{
			 MediaImportElement mie = (MediaImportElement)elemIt.next();
		    mie.setSelected(false);
		}
		SelectionItem [] items =
			(SelectionItem[])((IWSelectEvent)eventObject).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

		// select the chosen items
		this.selectedItems = items;
		for(int i = 0; i < items.length; i++)
		{
			SelectionItem item = items[i];
			MediaImportElement mie = (MediaImportElement)item.getListObject();
		    mie.setSelected(true);
		}
		// With exactly one selection its stored processing message, if any, replaces the status
		// line.
		if (selectedItems.length==1)
		{
			updateStatusMessage((MediaImportElement)selectedItems[0].getListObject());
		}
		// While importing the delete button is left as processingStarted set it.
		if(!importing)
		{
			setDeleteButtonEnabled(haveMediaFilesSelectedCanDelete());
		}
	} // onSelect



	/**
		Run the sources through the MediaGenerator to transform the source
		into the correct size.
	*/
	public void onProcess(IWEventBase eventObject)
	{
		// The processing flag covers only the checks, the batch save and the thread start; finally
		// clears it once the thread is started, while generation continues on that thread.
		params.setProcessing(true);
		try
		{
			logInfo("In PersonalCollectionsMediaProcessingModel.OnProcess");

			// A temporary collection is rejected the same way as a missing collection or manager.
			if(getCollectionBuildingObject() == null || getCollectionBuildingManager() == null ||
				getCollectionBuildingObject().isTemporary() )
			{
				logError("Collection is not defined yet");
				showErrorStatus(MSG_ERROR_COLLECTION_UNDEFINED);
				return;
			}

            // Test the connection to the collection server:
			if( !params.getCollectionBuildingManager().testCollectionServerConnection(params.getCollectionBuildingObject()) )
			{
				logError("error communicating with collection server");
				showErrorStatus(MSG_SESSION_NO_SERVER);
				return;
			}

            // Test the connection to the media server:
			if( ! params.getCollectionBuildingManager().testMediaServerUpload(params.getCollectionBuildingObject(), null) )
			{
				logError("error communicating with media server");
				showErrorStatus(MSG_SESSION_NO_MEDIA_SERVER);
				return;
			}

			// Elements that are published (3) or failed (4) are left out, so a second run
			// processes only what remains.
			final List importList = getMediaImportElementsToProcess();

			// With nothing to process the buttons are set directly: browse on, delete by
			// selection, process and cancel off.
			if ((importList == null) || (importList.size() == 0))
			{
				logInfo("onProcess(): no media to process.");
				showWarningStatus(MSG_WARN_NO_MEDIA);
				setBrowseButtonEnabled(true);
				setDeleteButtonEnabled(haveMediaFilesSelectedCanDelete());
				setProcessButtonEnabled(false);
				setCancelProcessingButtonEnabled(false);
				importing = false;
				return;
			}

			IMediaBatch currentMediaBatch = params.getCurrentMediaBatch();

			try
			{
				// Save the batch first if it has not been saved yet
				if (!currentMediaBatch.hasBeenSaved())
				{
					if (!params.getCollectionBuildingManager().saveMediaBatch(
						 params.getCollectionBuildingObject(), currentMediaBatch))
					{
						logInfo("Unable to create media batch");
						showErrorStatus(MSG_SESSION_CREATE_ERROR);
						return;
					}
				}
			}
			catch (CollectionBuildingIOException e)
			{
				//  Any type of communications error is caught here.
				logException("error communicating with server", e);
				showErrorStatus(MSG_SESSION_NO_SERVER);
				return;
			}

			importing = true;

			// The shared generator instance is reconfigured on every run with this model as its
			// listener and the current resample, file extension and upload settings.
			mediaGenerator = MediaGenerator.getInstance();
			mediaGenerator.setMediaGeneratorListener(this);
			mediaGenerator.setResampleDuringResize( CollectionBuildingManager.getResampleDuringResize() );
			mediaGenerator.setMiscFileExtension( CollectionBuildingManager.getMiscFileExtension() );
			mediaGenerator.setUploadSourceImage(params.getUploadSourceImage());

			// Generation runs on a minimum-priority thread so the UI event handler returns at
			// once; old results and their messages are cleared first through setResults(null), and
			// progress then arrives through the listener callbacks.
			Runnable run = new Runnable()
				{
					public void run()
					{
						setResults(null);
						mediaGenerator.generateDestinationMedia(importList);
					} // run
				}; // new Runnable()
			Thread t = new Thread(run);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
		finally
		{
			params.setProcessing(false);
		}
	} // onProcess

	/**
	 * Same filter as getMediaFilesToProcess but returns the MediaImportElement objects, which is
	 * what the generator receives.
	 */
	protected synchronized List getMediaImportElementsToProcess()
	{
		if(processListElements == null)
			return null;
		List sources = new ArrayList();
		for(int i = 0; i < processListElements.size(); i++)
		{
			 MediaImportElement mie = (MediaImportElement)processListElements.get(i);
			 if((mie.getStatus() != 4) &&
             (mie.getStatus() != 3))
			 	sources.add(mie);
		}
		return sources;
	} // getMediaImportElementsToProcess

	public void onRememberAction(IWEventBase eventObject)
	{
		// Takes the selected state of the first item in the checkbox event as the remember flag.
		remember_action = ((SelectionItem[])(((IWSelectEvent)eventObject).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY)))[0].isSelected();
	}//onRememberAction

	/**
	  * A Boolean whether the user has selected remember action or not
	  */
	public Boolean getRememberAction()
	{
		// Boxed so it can be read as an object value by the dialog resources.
		return new Boolean(remember_action);
	}

	public void onCancelProcessing(IWEventBase eventObject)
	{
		logInfo("In PersonalCollectionsMediaProcessingModel.onCancelProcessing");
		// Only asks the generator to stop; element statuses and buttons are reset when
		// processingCancelled is called back.
		if(mediaGenerator != null)
			mediaGenerator.cancel();
		displayCancelingImportingMessage();
		setCancelProcessingButtonEnabled(false);
	} // onCancelProcessing

	public void onDelete(IWEventBase eventObject)
		throws InsightWizardException
		{
			// if remember action is false, show warning confirm dialog
			if(remember_action || showConfirmDeletionDialog())
			{
				// remove the selected list elements
				boolean success = false;
				// With remember_action set the dialog is skipped. During removal all four buttons
				// are disabled and params reports processing.
				params.setProcessing(true);
				try
				{
					setBrowseButtonEnabled(false);
					setDeleteButtonEnabled(false);
					setProcessButtonEnabled(false);
					setCancelProcessingButtonEnabled(false);

					try
					{
						// success stays false when the save fails or throws, which triggers the
						// rollback in finally.
						success = removeSelectedProcessListElements();

						// Reset the unPublishedMedia List since we just changed that list.
						params.setUnPublishedMedia(null);
						params.setPublishableMedia(null);
					}//try
					catch(CollectionBuildingIOException cbioe)
					{
						showErrorStatus(MSG_SESSION_NO_SERVER);
					}//catch

					// The UI is refreshed and the status recomputed whether or not the removal was
					// saved.
					refreshUI();
					updateProcessingStatus();
				}//try - remove the selected list elements
				finally
				{
					// The removal was not saved, so withdraw the delete requests
					if(!success)
					{
						// On failure the delete flag of every batch element is cleared, not only
						// the selected ones, so nothing stays flagged for a later save.
						List selectedItems = params.getCurrentMediaBatch().getBatchElements();
						if(selectedItems != null)
						{
							for(java.util.Iterator i = selectedItems.iterator(); i.hasNext();)
							{
								((IMediaBatchElement)i.next()).setDeleteRequested(false);
							}//for
						}//if selected items is not null
					}//if the 'save' did not happen
					else
					{
						// Local thumbnails are removed only after a successful save, so a failed
						// save keeps them.
						deleteFiles(filesToDelete);
					}//else - we left with save() and appropriate files should be deleted
					// Cleared in both cases so paths from this attempt never carry over to the
					// next deletion.
					filesToDelete.clear();

					params.setProcessing(false);

					updateProcessButtons();

				}//finally - return state to expected operation
			}//if all is OK
			else
				remember_action = false;
		} // onDelete

	/*
	   The generic method for showing the confirm delete dialog
	 */
	protected boolean showConfirmDeletionDialog() throws InsightWizardException
	{
		// show the dialog
		int result =
			getUINode().getUIManager().createAndShowDialog(
			getUINode(),
			CONFIRM_DELETION_SOURCE,
			DELETE_MEDIA_ELEMENTS,
			null,null,true,false,420,320);

		// A result of 0 from the dialog counts as confirmation; any other result cancels the
		// deletion.
		return result == 0;
	}

	public void onBrowse(IWEventBase eventObject)
		throws InsightWizardException
	{
		// Each picked file or directory goes through loadSourceFile; the UI and buttons are
		// refreshed only if at least one new element was added.
		clearStatus();
		File[] files = ((IWFilePickEvent)eventObject).getFilePicks();
		boolean changed = false;
		for (int i = 0; i < files.length; i++)
		{
			if(loadSourceFile(files[i]))
				changed = true;
		}

		if (changed)
		{
			refreshUI();
			setBrowseButtonEnabled(true);
			if(!importing)
			{
				setDeleteButtonEnabled(haveMediaFilesSelectedCanDelete());
				setProcessButtonEnabled(true);
				setCancelProcessingButtonEnabled(false);
			}
		}
	}

	private boolean loadSourceFile(File this_file)
	{
		// Returns true when at least one new element was added. A directory contributes only its
		// direct files that pass mediaFileFilter, without entering subdirectories; a single file
		// is added without the filter.
		if (this_file==null)
			return false;

		boolean changed = false;
		if (this_file.isDirectory())
		{
			// listFiles returns null when the directory cannot be read, which the loop condition
			// treats as empty.
			File tmpFiles[] = this_file.listFiles();
			for (int j=0; (tmpFiles!=null)&&(j<tmpFiles.length); j++)
			{
				File sub_file = tmpFiles[j];
				 if((this.mediaFileFilter.accept(sub_file)) && (!sub_file.isDirectory()))
				 {
					String filename = sub_file.getName();
					String filepath = this_file.getAbsolutePath();
					logInfo("Selected subfile: " + filepath + ": " + filename);

					boolean canProcess = addProcessListElement (filename, filepath);
					// changed stays true once any file was added, so later duplicates in the same
					// directory do not reset it.
					if(!changed)
						changed = canProcess;
				}
			}
		}
		else
		{
			logInfo("Selected file: " + this_file.getParent() + ": " + this_file.getName());
			boolean canProcess = addProcessListElement(this_file.getName(), this_file.getParent());
			if (!changed)
				changed = canProcess;
		}

		return changed;
	}

	//-----------------------------------------------------------------------
	// HOOK FOR DYNAMIC UPDATES


	public void displayImportingMessage()
	{
		showInfoStatus(MSG_INFO_IMPORTING_MEDIA);
	} // displayImportingMessage

	public void displayInstructionsMessage()
	{
        showInfoStatus(MSG_INFO_IMPORT_INSTRUCTIONS);
	} // displayInstructionsMessage

	public void displayDoneImportingMessage()
	{
		showInfoStatus(MSG_INFO_IMPORT_FINISHED);
	} // displayDoneImportingMessage

	public void displayCancelingImportingMessage()
	{
		showWarningStatus(MSG_WARN_CANCEL_IMPORT);
	} // displayCancelingImportingMessage

	public void displayCancelledImportingMessage()
	{
		showWarningStatus(MSG_WARN_CANCELLED_IMPORT);
	} // displayCancelledImportingMessage

	private void enableButton(boolean enabled, String button)
	{
		// Buttons are switched by firing an enable event named after the button, such as
		// event_btn_delete.
		createAndFireEnableEvent(button, enabled);
	} // enableButton

	public void setDeleteButtonEnabled(boolean deleteEnabled)
	{
		enableButton(deleteEnabled, "event_btn_delete");
	} // setDeleteButtonEnabled

	public void setBrowseButtonEnabled(boolean browseEnabled)
	{
		enableButton(browseEnabled, "event_btn_browse");
	} // setBrowseButtonEnabled

	public void setProcessButtonEnabled(boolean processEnabled)
	{
		enableButton(processEnabled, "event_btn_process");
	} // setProcessButtonEnabled

	public void setCancelProcessingButtonEnabled(boolean cancelProcessingEnabled)
	{
		enableButton(cancelProcessingEnabled, "event_btn_cancelprocessing");
	} // setCancelProcessingButtonEnabled

	/**
	 * Generator callback at the start of a run: sets mediaImportStatus to 1 and importing,
	 * disables delete and process and enables cancel, leaving browse as it was.
	 */
	public void processingStarted(int numItems, int numElements)
	{
		logInfo("In PersonalCollectionsMediaProcessingModel.processingStarted");
		mediaImportStatus = 1;
		importing = true;

		displayImportingMessage();

		setDeleteButtonEnabled(false);
		setProcessButtonEnabled(false);
		setCancelProcessingButtonEnabled(true);
	} // processingStarted

	public void processingSourceStarted(String sourcePath)
	{
		// 1: in process
		changeProcessListElementStatus(sourcePath, 1);
	}

	/**
	 * Generator callback after a completed run: commits the results, saves the batch and clears
	 * the cached media lists; finally always clears importing, recomputes the buttons and resets
	 * the processing flag.
	 */
	public void processingFinished()
		throws InsightWizardException
	{
		params.setProcessing(true);


		try
		{


			logInfo("In PersonalCollectionsMediaProcessingModel.processingFinished");

			// Must be set before commitImportedMedia, which returns false for any other status.
			mediaImportStatus = 3;
			boolean success = commitImportedMedia();
			IMediaBatch currentMediaBatch = params.getCurrentMediaBatch();

			// Save the current media batch to the server
			try
			{
				// Saved after the commit so the destination media ids set there reach the server;
				// a failure of this save is ignored.
				params.getCollectionBuildingManager().saveMediaBatchElements(
					params.getCollectionBuildingObject(), currentMediaBatch);
			}
			catch (CollectionBuildingIOException e)
			{
			}

			// After a failed item the per-item error stays on screen instead of the finished
			// message.
			if(success)
			{
			   displayDoneImportingMessage();
			}
			// Reset the unPublishedMedia List since we just changed that list.
		   params.setUnPublishedMedia(null);
       params.setPublishableMedia(null);
			refreshUI();

		}
		finally
		{
			importing = false;
			updateProcessButtons();
			params.setProcessing(false);
		}
	} // processingFinished

	/**
	 * Generator callback after a cancellation: sets mediaImportStatus to 2, resets in-process and
	 * publishing elements to 0 and enables browse, delete and process as the list allows.
	 */
	public void processingCancelled()
	{
		logInfo("In PersonalCollectionsMediaProcessingModel.processingCancelled");
		mediaImportStatus = 2;

		displayCancelledImportingMessage();
		cancelProcessListElements();
		setBrowseButtonEnabled(true);
		setDeleteButtonEnabled(haveMediaFilesSelectedCanDelete());
		setProcessButtonEnabled(haveMediaFilesToProcess());
		setCancelProcessingButtonEnabled(false);

		importing = false;
	} // processingCancelled

	/**
	 * Replaces the result list after clearing the message of each old result's source item; the
	 * worker thread calls it with null just before generation starts.
	 */
	public void setResults(List mediaGenerationResults)
	{
		logInfo("In PersonalCollectionsMediaProcessingModel.setResults");
		if (this.mediaGenerationResults!=null)
		{
			for (int j=0; j < this.mediaGenerationResults.size(); j++)
			{
				ProcessedMediaResults p = (ProcessedMediaResults)this.mediaGenerationResults.get(j);
				SourceMediaItem item = p.getSourceMediaItem();
				clearMessage(item.getCurrentMsgID());
			}
		}
		this.mediaGenerationResults = mediaGenerationResults;



	} // setResults

	/**
	 * Accepts a dropped List or a single object: File entries go through loadSourceFile, anything
	 * else is split by InsightUtilities into file name and directory from its string form and
	 * added directly, without the media filter.
	 */
	public void processDrops(Object data)
	{
		logInfo("processDrops(): data received " + data );
		boolean changed = false;
		// split into parts
		if(data instanceof List)
		{
			List list = (List)data;
			for( int i = 0; i < list.size(); i++ )
			{
				if(list.get(i) instanceof File)
				{
					boolean canProcess = loadSourceFile((File)list.get(i));
					if(!changed)
						changed = canProcess;
				}
				else
				{
					if(addProcessListElement(InsightUtilities.getFilenameInPath(list.get(i).toString()),
											 InsightUtilities.getDirInPath(list.get(i).toString())))
						changed = true;
				}
			}
		}
		else
		{
			if(data instanceof File)
			{
				changed = loadSourceFile((File)data);
			}
			else
			{
				if(addProcessListElement(InsightUtilities.getFilenameInPath(data.toString()),
                     					 InsightUtilities.getDirInPath(data.toString())))
					changed = true;
			}
		}

		if (changed)
		{
			// A successful drop replaces the status line with the add-or-remove hint before the
			// list is redrawn.
			showInfoStatus(MSG_INFO_IMPORT_ADD_OR_REMOVE);

			refreshUI();
			setBrowseButtonEnabled(true);
			if(!importing)
			{
				setDeleteButtonEnabled(haveMediaFilesSelectedCanDelete());
				setProcessButtonEnabled(true);
				setCancelProcessingButtonEnabled(false);
			} // if
		} // if
	} // processDrops

	protected List getMediaBatches() throws CollectionBuildingIOException
	{
		// Asks the collection building manager for every batch of the current collection; IO
		// failures reach the caller.
		return getCollectionBuildingManager().getMediaBatches(params.getCollectionBuildingObject());
	} // getMediaBatches

	public static boolean isNewBatchSinceProcessTabDisplayed()
	{
		// Static like changingBatch, so the flag is shared by every instance of this model.
		return newBatchSinceProcessTabDisplayed;
	}//isNewBatchSinceProcessTabDisplayed

	public static void setNewBatchSinceProcessTabDisplayed(boolean newBatchSinceProcessTabDisplayedParam)
	{
		newBatchSinceProcessTabDisplayed = newBatchSinceProcessTabDisplayedParam;
	}//setNewBatchSinceProcessTabDisplayed
} // class PersonalCollectionsMediaProcessingModel
