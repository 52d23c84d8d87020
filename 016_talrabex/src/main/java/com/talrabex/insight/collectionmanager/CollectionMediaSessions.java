/*
 * Manages the media batch sessions of a collection in a wizard pane. On late activation it loads
 * the batches once from the collection building manager, keeps only those with profile ID -2, and
 * caches them in mediaBatches. Selecting, creating and deleting a batch each go through
 * setWorkingBatch, which stores the current batch in params and notifies CollectionMediaBase.
 * updateMediaBatchButtonStates then fires enable events for the delete and create buttons and the
 * media pane. mediaBatchDisplayList is a lazily built cache over mediaBatches that every changing
 * handler sets to null so getMediaBatchList rebuilds it. Deleting also posts the batch's server
 * file keys to the media security servlet before removing the batch record.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.gui.view.swing.ListPaneViewAdapter;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.awt.Cursor;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class CollectionMediaSessions
	extends PersonalCollectionsBasePaneModel
	implements CollectionConstants, LateActivator {

	protected static Object IMAGE_LOADER_LOCK = new Object();

	protected static final String MSG_SESSION_NO_SERVER =
		CollectionManager.getDisplayResource("SESSION_NO_SERVER");

	protected static final String MSG_CONFIRM_DELETE =
		CollectionManager.getDisplayResource("BATCH_DELETE");

	protected static boolean LICENSED_JP2K_ENCODER =
		CollectionManager.LICENSED_JP2K_ENCODER;

	/**
	 * Set by the first instance to run onLateActivate and never replaced by later ones, so it is
	 * null until some pane has been late-activated.
	 */
	protected static CollectionMediaSessions instance = null;

	/**
	 * Runs once at class load, so the shared JP2 profile carries the licence flag before
	 * onCreateMediaBatch builds any batch with it.
	 */
	static
	{
		IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE.setLicensedJp2kEncoder(
			LICENSED_JP2K_ENCODER);
	}

	public CollectionMediaSessions(UINode parentNode, CollectionParameters parameters)
	{
		super(parentNode, parameters);
	}

	public static CollectionMediaSessions getInstance()
	{
		return instance;
	}

	protected IMediaBatch currentBatch;

	public void onLateActivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onLateActivate(event);

		if (instance == null)
		{
			instance = this;
		}

		try
		{
			// Batches are fetched only on the first activation of this instance; later activations
			// reuse the cached list without asking the server again.
			if (mediaBatches == null)
			{
				List batches = getMediaBatches();

				// A null result becomes an empty list so mediaBatches is non-null and
				// fireEnableMediaBatchNewButton still enables the create button.
				if (batches == null)
				{
					mediaBatches = new ArrayList();
				}
				else
				{
					Iterator i = batches.iterator();
					while (i.hasNext())
					{
						IMediaBatch batch = (IMediaBatch)i.next();

						// Filters in place through Iterator.remove; for profile IDs [-2, 5, -2]
						// two batches remain, and only those get the licence setting below.
						if (batch.getBatchProfileID() != -2)
						{
							i.remove();
							continue;
						}

						// apply the encoder license setting to the batch profile
						batch.getBatchProfile().setLicensedJp2kEncoder(
							CollectionManager.LICENSED_JP2K_ENCODER);
					}

					mediaBatches = batches;
				}
			}

			// Cleared even when the batches were already cached, so the display list is rebuilt
			// with fresh selection flags.
			mediaBatchDisplayList = null;
		}

		catch (CollectionBuildingIOException cbe)
		{
			// On a server failure mediaBatches stays null, which leaves the create button disabled
			// after updateMediaBatchButtonStates.
			showErrorStatus(MSG_SESSION_NO_SERVER);
		}

		updateMediaBatchButtonStates();

	} // END onLateActivate()

	protected List mediaBatches;
	protected List mediaBatchDisplayList;

	public void onSelectMediaBatch(IWEventBase event)
		throws InsightWizardException
	{
		try
		{
			// Raised for the whole batch change and lowered in the finally block, so an exception
			// cannot leave it set.
			CollectionMediaProcessing.setChangingBatch(true);

			setCursor(Cursor.WAIT_CURSOR);

			logInfo("onSelectMediaBatch: " + event);

			IWSelectEvent selectEvent = (IWSelectEvent)event;

			// Only the first selected item is used; an empty selection leaves mediaBatch null and
			// clears the working batch.
			SelectionItem[] selectedArray =
				(SelectionItem[])selectEvent.getSelectedObjects().toArray(
					CoreConsts.EMPTY_SELECTION_ARRAY);

			IMediaBatch mediaBatch = null;

			if (selectedArray != null && selectedArray.length != 0)
			{
				mediaBatch = (IMediaBatch)selectedArray[0].getApplicationData();
			}

			if (mediaBatch != null)
			{
				// Elements are fetched lazily once per batch; if the fetch fails they stay null
				// and are tried again on the next selection.
				if (mediaBatch.getBatchElements() == null)
				{
					try
					{
						mediaBatch.setBatchElements(
							params.getCollectionBuildingManager().getMediaBatchElements(
								params.getCollectionBuildingObject(),
								mediaBatch));
					}
					catch (CollectionBuildingIOException ce)
					{
					}
				}

				mediaBatchDisplayList = null; // this will force a reset since this session is "current"

				setWorkingBatch(mediaBatch);
			}
			else
			{
				setWorkingBatch(null);
			}

			updateMediaBatchButtonStates();
		}

		finally
		{
			// When a tab other than the processing tab is current, the status is cleared and the
			// flag records that a new batch was chosen since that tab was shown.
			if (CollectionMediaBase.getCurrentTabModel() != null
				&& !(CollectionMediaBase.getCurrentTabModel() instanceof CollectionMediaProcessing))
			{
				clearStatus();

				CollectionMediaBase.setNewBatchSinceProcessTabDisplayed(true);
			}

			setCursor(Cursor.DEFAULT_CURSOR);

			CollectionMediaProcessing.setChangingBatch(false);
		}

	} // END onSelectMediaBatch()

	public void onDeleteMediaBatch(IWEventBase event)
		throws InsightWizardException
	{
		try
		{
			// Relies on a current batch; fireEnableMediaBatchDeleteButton enables the delete
			// button only while params holds one.
			IMediaBatch batch = params.getCurrentMediaBatch();
			String confirmDelete =
				ResourceBundleManager.get(MSG_CONFIRM_DELETE, batch.getBatchName());
			Object[] options =
				{
					CollectionManager.getDisplayResource("DELETE"),
					CollectionManager.getDisplayResource("CANCEL")};

			// Only index 0 (Delete) proceeds; Cancel (1) or closing the dialog (-1) returns before
			// any change. Cancel is the default button.
			if (JOptionPane.showOptionDialog(
				getUINode().getUIManager().getWizard().getMainWizardWindow(),
				confirmDelete,
				"",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]) != 0)
			{
				return;
			}

			setCursor(Cursor.WAIT_CURSOR);

			List elements =
				params.getCollectionBuildingManager().getMediaBatchElements(
					params.getCollectionBuildingObject(),
					batch);

			if (elements != null)
			{
                int fileCount = 0;
                // Form body in url-encoded form; fileCount is not reset per element, so keys are
                // numbered deletefile0, deletefile1, … across all elements of the batch.
                StringBuffer deleteFilesBuffer = new StringBuffer("cmd=deletemedia");

				for (int i = 0; i < elements.size(); i++)
				{
					MediaBatchElement element = (MediaBatchElement)elements.get(i);
					long destMediaID = element.getDestMediaID();

					Vector mediaFiles =
						params.getCollectionBuildingManager().getMediaFiles(
							params.getCollectionBuildingObject(),
							params.getCollectionBuildingObject().getTCI(),
							destMediaID);

					// collect the server-side file keys from the media file URLs
					List deleteFileList = new java.util.Vector();
					for (int t=0; t<mediaFiles.size(); t++)
					{
						ImageFile imageFile = (ImageFile)mediaFiles.get(t);
						String url = imageFile.URL;
						String fileString = "mediafile=";
						String userString = "&userid=";

						if (url != null)
						{											
							// Takes the text after "mediafile=" up to "&userid=" or to the end;
							// for "...?mediafile=abc123&userid=7" the key is "abc123". URLs
							// without "mediafile=" add nothing.
							int start = url.indexOf(fileString);
							if (start > -1)
							{
								String keyString = "";								
								if (url.indexOf(userString) > -1)
								{
									keyString = url.substring(start + fileString.length(), url.indexOf(userString));									
								}
								else
								{
									keyString = url.substring(start + fileString.length());
								}
								deleteFileList.add(keyString);
							}
						}								
					} // match, loop t files

					for (int f=0; f<deleteFileList.size(); f++)
					{
						// Each key is URL-encoded so characters such as & or = inside a key cannot
						// split the form fields.
						deleteFilesBuffer.append("&deletefile"+fileCount+"="+URLEncoder.encode((String)deleteFileList.get(f)));
						fileCount++;
					}

				} // loop i elements


                String securityKey = params.getCollectionBuildingManager().getMediaSecurityKey(
                                        params.getCollectionBuildingObject());
                deleteFilesBuffer.append("&mediasecuritykey="+URLEncoder.encode(securityKey));

                // With no file keys no request is sent, but the batch record is still deleted
                // below.
                if (fileCount > 0)
                {
                    String mediaURL = params.getCollectionBuildingManager().getMediaSecurityServletBaseUrl(
                                        params.getCollectionBuildingObject());                                
                    
                    DataOutputStream printout = null;

                    try {
                        URL url = new URL(mediaURL);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                        // Set connectivity, with no caching
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                        // Send request
                        System.out.println("Before DataOutputStream");
                        printout = new DataOutputStream(connection.getOutputStream());
                        printout.write(deleteFilesBuffer.toString().getBytes());
                        printout.flush();
                        // close connections
                        printout.close();
                        // Getting the input stream completes the exchange and closing it releases
                        // the connection; the response body is not read.
                        connection.getInputStream().close();
                        System.out.println("After https stream close");
                        System.out.println("Http Post Done.");
                    }
                    catch (Exception e) {
                        // A failed POST is only logged, and deletion of the batch record goes on
                        // regardless.
                        System.out.println("Exception in onDeleteMediaBatch(): \n"+InsightUtilities.getStackTrace(e));
                    } finally {
                        if (printout != null)
                        {
                            try {
                                printout.flush();
                                printout.close();
                            } catch (Exception ne) {}
                        }
                    }           
                } // END if we have a file to delete on server
            } // END if elements

			// delete batch from database
			params.getCollectionBuildingManager().deleteMediaBatch(
				params.getCollectionBuildingObject(),
				batch);

			// reset current batch to null and a null event
			setWorkingBatch(null);

			// update the lists to reflect the deleted batch
			mediaBatches.remove(batch);
			mediaBatchDisplayList = null;
		}

		catch (CollectionBuildingIOException cbe)
		{
		}

		finally
		{
			// Restores the cursor on every exit; the early return after Cancel also passes through
			// here but skips the updates below.
			setCursor(Cursor.DEFAULT_CURSOR);
		}

		// Reached after normal completion and after a CollectionBuildingIOException, so button
		// states follow whatever list state remains.
		updateMediaBatchButtonStates();

		clearStatus();

	} // END onDeleteMediaBatch()

	public void onCreateMediaBatch(IWEventBase event)
		throws InsightWizardException
	{
		// Names the batch by the current date and time in the default locale format, cut to at
		// most 50 characters.
		String batchName =
			SimpleDateFormat.getDateTimeInstance().format(new Date());
		if(batchName.length() > 50)
		{
			batchName= batchName.substring(0, 50);
		}
		MediaBatch batch =
			new MediaBatch(
				params.getCollectionBuildingObject().getUniqueCollectionID(),
				IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE,
				CollectionKeyWrapper.createCollectionKeyWrapper(
					params.getCollectionBuildingObject()),
				batchName,
				getPersonalCollectionMediaDirectoryPath(),
				null);

		try
		{
			setCursor(Cursor.WAIT_CURSOR);
			// Saved on the server before the local list changes, so a failed save leaves
			// mediaBatches and the selection untouched; the finally block still runs after that
			// return.
			params.getCollectionBuildingManager().saveMediaBatch(
				params.getCollectionBuildingObject(),
				batch);
			mediaBatches.add(batch);
			mediaBatchDisplayList = null;
			setWorkingBatch(batch);
			updateMediaBatchButtonStates();
		}

		catch (CollectionBuildingIOException cbe)
		{
			return;
		}

		finally
		{
			if (CollectionMediaBase.getCurrentTabModel() != null
				&& !(CollectionMediaBase.getCurrentTabModel() instanceof CollectionMediaProcessing))
			{
				clearStatus();

				CollectionMediaBase.setNewBatchSinceProcessTabDisplayed(true);
			}

			setCursor(Cursor.DEFAULT_CURSOR);
		}

	} // END onCreateMediaBatch()

	protected IMediaBatch getMediaBatch()
	{
		return params.getCurrentMediaBatch();
	}

	protected List getMediaBatches()
		throws CollectionBuildingIOException
	{
		return getCollectionBuildingManager().getMediaBatches(
			params.getCollectionBuildingObject());
	}

	/**
	 * Fires delete, create and media pane enable events in turn, then refreshes the UI once.
	 */
	protected void updateMediaBatchButtonStates()
		throws InsightWizardException
	{
		fireEnableMediaBatchDeleteButton();
		fireEnableMediaBatchNewButton();
		fireEnableMediaPane();
		refreshUI();
	} // END updateMediaBatchButtonStates()

	protected void fireEnableMediaBatchDeleteButton()
	{
		createAndFireEnableEvent(
			"event_btn_batch_delete",
			(params.getCurrentMediaBatch() != null));
	}

	/**
	 * Unlike the fire methods above, enables the list and all three controls without checking for
	 * a current batch.
	 */
	protected void fireEnableSessionsList()
	{
		try {
		((ListPaneViewAdapter)getUINode().getChildViewByID("outer_list.temp_list")).getJList().setEnabled(true);
		} catch (InsightWizardException ie)
		{
			logException(ie);
		}
		createAndFireEnableEvent("event_btn_batch_delete", true);
		createAndFireEnableEvent("event_btn_batch_create", true);
		createAndFireEnableEvent("event_session_enable", true);
	}
	
	
    protected void fireDisableSessionList()
    {
        try {
        ((ListPaneViewAdapter)getUINode().getChildViewByID("outer_list.temp_list")).getJList().setEnabled(false);
        } catch (InsightWizardException ie)
        {
            logException(ie);
        }
        createAndFireEnableEvent("event_btn_batch_delete", false);
        createAndFireEnableEvent("event_btn_batch_create", false);
        createAndFireEnableEvent("event_session_enable", false);
    }

	protected void fireEnableMediaBatchNewButton()
	{
		// Create is enabled whenever the batch list has loaded, even when it is empty.
		createAndFireEnableEvent("event_btn_batch_create", (mediaBatches != null));

	}

	protected void fireEnableMediaPane()
	{
		createAndFireEnableEvent(
			"event_enable_media_pane",
			(params.getCurrentMediaBatch() != null));

	}

	protected String getPersonalCollectionMediaDirectoryPath()
	{
		return CollectionBuildingManager.getCollectionManagementMediaDirectory(getCollectionBuildingObject());
	}

	/**
	 * Builds one SelectionItem per batch, marked selected when its batch ID equals the current
	 * batch's ID; the list is reused until a handler sets it to null.
	 */
	public List getMediaBatchList()
	{
		if (mediaBatchDisplayList == null)
		{
			mediaBatchDisplayList = new ArrayList();

			Iterator i = (mediaBatches != null) ? mediaBatches.iterator() : new ArrayList().iterator();
			while (i.hasNext())
			{
				IMediaBatch batch = (IMediaBatch)i.next();

				mediaBatchDisplayList.add(
					new SelectionItem(
						batch.getBatchName(),
						(
							params.getCurrentMediaBatch() != null
								&& params.getCurrentMediaBatch().getBatchID()
									== batch.getBatchID()),
						batch));
			}
		}

		return mediaBatchDisplayList;

	}

	/**
	 * Clears the unpublished and publishable media in params because they belong to the previous
	 * batch, then tells CollectionMediaBase about the change.
	 */
	protected void setWorkingBatch(IMediaBatch mediaBatch)
	{
		params.setCurrentMediaBatch(mediaBatch);
		params.setUnPublishedMedia(null);
		params.setPublishableMedia(null);
		CollectionMediaBase.onBatchChange(mediaBatch);

	} // END setWorkingBatch()

} // END class CollectionMediaSessions
