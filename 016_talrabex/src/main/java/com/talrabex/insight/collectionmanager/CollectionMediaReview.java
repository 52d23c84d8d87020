package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsWizard;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Title:        InsightWizard
 * Description:  Wizard file for Collection Manager
 */
public class CollectionMediaReview
	extends CollectionMediaBase
	implements CollectionConstants
{
	//////////////// keys /////////////////////////////////////////

	private static final String REVIEW_NOT_LINKED = CollectionManager.getDisplayResource("REVIEW_NOT_LINKED");
	private static final String REVIEW_NOT_PROCESSED = CollectionManager.getDisplayResource("REVIEW_NOT_PROCESSED");
	private static final String CONFIRM_DELETE_TITLE = CollectionManager.getDisplayResource("DELETE_MEDIA");

    protected static final String DELETE_MEDIA_ELEMENTS = PersonalCollectionsWizard.getDisplayResource("DELETE_MEDIA_ELEMENTS_TITLE");

	//////////////// parameters ///////////////////////////////////

	/** Hold the currently selected media from the review list.
	 */
	protected SelectionItem selected[];

	/** Keep track of "do not ask this again" checkbox
	 */
	protected boolean remember_action = false;

	//////////////// consts ////////////////////////////////////////////////

	public static final String CONFIRM_DELETION_SOURCE = "${PCM_PANEL_DIR}/confirm_element_deletion";

	//////////////// constructor/init//////////////////////////////////////

	protected void newBatch(IMediaBatch batch)
	{
		// An empty array rather than null, so the loops in onRemoveFile and onRemoveLink run zero
		// times before any selection.
		selected = new SelectionItem[0];
		clearStatus();
	}

	/** Creates a new CollectionMediaReview
	 */
	public CollectionMediaReview(UINode uinode, CollectionParameters input_params)
	{
		super(uinode, input_params);
		newBatch(null);
	}

	/** Sets up a checkbox listener.
	 */
	public void onActivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onActivate(event);
		listenOnEvent("event_remember_action", "onRememberAction");
	}

	/** Unlistens from the checkbox event.
	 */
	public void onDeactivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onDeactivate(event);
		deregisterEvent("event_remember_action");
	}

	public void onRememberAction(IWEventBase event)
	{
		// The checkbox sends exactly one item, so only the first element is read.
		SelectionItem[] selection = (SelectionItem[]) ((IWSelectEvent) event).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);
		// there will only be one item as this will be a checkbox
		remember_action = selection[0].isSelected();
	}

	public Boolean getRememberAction()
	{
		return new Boolean(remember_action);
	}

	//////////////// interface to get selection ///////////////////

	/** Gets paths of all selected items.
	 */
	public List getSelectionList()
	{
		List selection_list = new ArrayList();
		if(selected != null)
		{
			for(int i = 0; i < selected.length; i++)
			{
				IMediaBatchElement media_elem = (IMediaBatchElement) ((DefaultTableElement) selected[i].getListObject()).getApplicationData();
				// Each path is the source directory joined with the file name by the platform
				// separator, e.g. "C:\in" and "a.tif" give "C:\in\a.tif" on Windows.
				selection_list.add(
				    new SelectionItem(media_elem.getSourceDirectory() + File.separator + media_elem.getSourceFilename()));
			}
		}

		return selection_list;
	}

	//////////////// generic ui listeners //////////////////////////////

	protected String getOwnerTabName()
	{
		return("review_tab");
	}

	//////////////// remove file and link //////////////////////////////////

	/** Remove the actual file that is selected from the source directory.
	 *  OK to delete it if you want but we won't reference it anymore.
	 */
	public void onRemoveFile(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("onRemoveFile: " + event);
		for (int i = 0; i < selected.length; i++)
		{
			IMediaBatchElement media_elem = (IMediaBatchElement) ((DefaultTableElement) selected[i].getListObject()).getApplicationData();
			getCollectionBuildingManager().removeMediaElementMedia(media_elem);
		}
	}

	/** Remove the link for the selected media file to the TCI only if the MediaFile still exists.
	 *  This is equivalent to refreshing this TCI without a MediaFile for this file.
	 */
	public void onRemoveLink(IWEventBase event)
		throws InsightWizardException
	{
		logInfo("onRemoveLink: " + event);
		for (int i = 0; i < selected.length; i++)
		{
			IMediaBatchElement media_elem = (IMediaBatchElement) ((DefaultTableElement) selected[i].getListObject()).getApplicationData();
			getCollectionBuildingManager().removeMediaElementLink(media_elem);
		}
	}

	////////////////////////////// selection field methods//////////////////

	public void onSelectMedia(IWEventBase event)
	{
	    IWSelectEvent select_event = (IWSelectEvent) event;

		if (!isChangingBatch() && !select_event.getValueIsAdjusting())
		{ // this is a user selection

			//Note: only need selected when doing an update
			selected = (SelectionItem[]) select_event.getSelectedObjects().toArray(new SelectionItem[select_event.size()]);
			fireDeleteEnableEvent();
		}
	}

    /** Creates and displays the Confirm Element Deletion dialog.<p>
     * @return true if the user confirmed deleting the selected elements,
     * false otherwise.
     */
    protected boolean showConfirmDeletionDialog() throws InsightWizardException
    {
        // The dialog result 0 counts as confirmation; any other result counts as a cancel.
        return (getUINode().getUIManager().createAndShowDialog(
            getUINode(), CONFIRM_DELETION_SOURCE, DELETE_MEDIA_ELEMENTS, null, null, true, false, 420, 320)
            == 0);
    }

	/**
	* Extracts from the given image files the relative media paths that the
	* mediamanager should delete after a deletemedia request command is sent
	*/
	List relativeURLtoDelete(Vector imageFiles)
	{
		List deleteUrls = new Vector();
		for(int i = 0; i< imageFiles.size(); i++)
		{
			ImageFile imageFile = (ImageFile)imageFiles.get(i);
			String url = imageFile.URL;
			String mediafileCheck = "mediafile=";
			String userIdCheck = "&userid=";
			if(url != null )
			{
				// URLs without "mediafile=" are skipped, so the returned list can be shorter than
				// the input and is empty for an empty or all-null input.
				int mediaindex = url.indexOf(mediafileCheck);
				if(mediaindex > -1 )
				{
					String modifiedUrl = "";
					if(url.indexOf(userIdCheck) > -1)
					{
						// The path is the text between "mediafile=" and "&userid=", or to the end
						// when there is no "&userid=". Example: "...?mediafile=a/b.jpg&userid=7"
						// gives "a/b.jpg". The "&userid=" position is searched from the start of
						// the URL, so it is taken to follow "mediafile=".
						modifiedUrl = url.substring( mediaindex + mediafileCheck.length(), url.indexOf(userIdCheck));
					}
					else
					{
					    modifiedUrl = url.substring( mediaindex + mediafileCheck.length());
					}
				  deleteUrls.add(modifiedUrl);
				}
			}
		}
		return deleteUrls;
	}

	/**
	 *Sends an HTTP POST to the mediamanager requesting the deletion of some media
	 *@param urlString - request parameters to be posted
	 *@param url - the remote mediamanager url willing to accept the request to delete
	 */
	void deleteFromMediaManager(String urlString, String url)
	{
		DataOutputStream output = null ;
		try
		{
			// Send parameter to the Http URL connection
	    	URL externalURL = new URL( url );
			HttpURLConnection con = ( HttpURLConnection )externalURL.openConnection();
			con.setDoOutput( true );
			con.setDoInput( true );
			con.setUseCaches( false );

			con.setRequestMethod( "POST" );
			con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
			System.out.println( "Before DataOutputStream" );
			output = new DataOutputStream( con.getOutputStream());
			// The body is sent as bytes in the platform default charset; the parameter values were
			// URL-encoded by the caller.
			output.write( urlString.getBytes() );
			output.flush();
			output.close();
			// Opening and closing the input stream is what makes the request complete and the
			// response be read.
			con.getInputStream().close();
			System.out.println( "After https stream close" );
			System.out.println( "Http Post Done." );
		}
		catch ( Exception e )
		{
			System.out.println( "Exception in removeSelectedProcessListElements(): \n"
								+ InsightUtilities.getStackTrace( e ));
		}
		finally
		{
			if(output != null)
			{try{output.flush();output.close();}catch(Exception f){}}
		}
	}
	//////////////// delete media method /////////////////////////////////

	/** Remove the selected media from the current Media Batch.
	 */
	public void onDeleteMedia(IWEventBase event)
		throws InsightWizardException
	{
		// Ask the user ok delete
		if (remember_action || showConfirmDeletionDialog())
		{
			boolean saved = false;
			List deleteThumbnails = new ArrayList();
			// Processing stays set until the finally block below, which always turns it off and
			// refreshes the process buttons.
			params.setProcessing(true);

			try
			{
				if (selected != null)
				{
					StringBuffer request = new StringBuffer("cmd=deletemedia");
					int deleteIndex = 0 ;
				    for (int i = 0; i < selected.length; i++)
					{
						// Delete the Images from the Files table
						IMediaBatchElement media_elem = (IMediaBatchElement) ((DefaultTableElement) selected[i].getListObject()).getApplicationData();
						// The flag set here is what saveMediaBatchElements acts on; if the save
						// fails, the finally block clears it again on every element of the batch.
						media_elem.setDeleteRequested(true);
						deleteThumbnails.add(getThumbnailFilePath(media_elem));
						long dest_mediafile_id = media_elem.getDestMediaID();
						List remoteURLPath = relativeURLtoDelete(params.getCollectionBuildingManager().getMediaFiles(
													params.getCollectionBuildingObject(),
													params.getCollectionBuildingObject().getTCI(), dest_mediafile_id));
						for(int deleteI = 0; deleteI < remoteURLPath.size();deleteI++ )
						{
							// deleteIndex runs across all selected elements, not per element, so
							// every file in the one request gets a distinct key: deletefile0,
							// deletefile1, and so on.
							request.append( "&deletefile" + deleteIndex + "=" + URLEncoder.encode(( String ) remoteURLPath.get( deleteI )));
							deleteIndex ++ ;
						}
					}
					String mediaSecurityKey = params.getCollectionBuildingManager().getMediaSecurityKey(
							params.getCollectionBuildingObject());
					request.append("&mediasecuritykey=" + URLEncoder.encode(mediaSecurityKey));
					// Get MediaManager URL for Letting it know mediafile table changed
					if(deleteIndex > 0 )
					{
						String deleteRequestURL = params.getCollectionBuildingManager().getMediaSecurityServletBaseUrl(
							params.getCollectionBuildingObject());
						// Failures inside deleteFromMediaManager are caught and printed there, so
						// a failed post does not stop the save or reset the deletion flags.
						deleteFromMediaManager(request.toString(), deleteRequestURL);
					}
					// Mark the items for deletion and send commit signal
					saved = params.getCollectionBuildingManager().saveMediaBatchElements(
						params.getCollectionBuildingObject(), params.getCurrentMediaBatch());
					params.setUnPublishedMedia(null);
					params.setPublishableMedia(null);
				}
			}
			catch(CollectionBuildingIOException ex)
			{
				// A save that throws is treated like one that returned false, so the rollback in
				// the finally block runs.
				saved = false;
			}
			finally
			{
				// On failure the flag is cleared on all batch elements, not just the selected
				// ones, and the thumbnails are kept.
				if(!saved)
				{  // if we failed saving then reset the deletion flag
					List _allElements = params.getCurrentMediaBatch().getBatchElements();

					if (_allElements != null)
					{
						Iterator _allElementsIter = _allElements.iterator();
						IMediaBatchElement _element = null;

						while(_allElementsIter.hasNext())
						{
							_element = (IMediaBatchElement) _allElementsIter.next();
							_element.setDeleteRequested(false);
						}
					}
				}
				else
				{ // delete the thumbnails for deleted files
					// Thumbnails are removed only after a successful save, so a failed save leaves
					// their images in place.
					deleteFiles(deleteThumbnails);
				}

				// The selection is cleared whether or not the save succeeded, so the next delete
				// needs a fresh user selection.
				selected = CoreConsts.EMPTY_SELECTION_ARRAY;
				fireRefreshEvent();
				params.setProcessing(false);
				processingModel.updateProcessButtons();
			}
		}
		else
		{  // user chose not to delete
			// Cancelling the dialog turns the "do not ask again" option back off, so the next
			// delete asks again.
			remember_action = false;  // reset to default
		}
	}

	//////////////// get review list overide //////////////////////////////

	/** Get contents of this Media Batch List.
	 */
	public List getMediaListElements()
	{
		List retList = new ArrayList();

		DefaultTableElement tableRow;
		String processTime;
		String linkWarningFlag;
		boolean alreadyFoundLinkChange = false;

		if (params.getCurrentMediaBatch() != null && params.getCurrentMediaBatch().getBatchElements() != null)
		{
			for(Iterator it = params.getCurrentMediaBatch().getBatchElements().iterator(); it.hasNext(); )
			{
				IMediaBatchElement media_batch_elem = (IMediaBatchElement) it.next();
				boolean linkingInfoIsComplete = media_batch_elem.linkingInfoIsComplete();
				getBatchElementThumbnail(media_batch_elem);

				// do linked columns
				String path_name = null;
				String file_name = media_batch_elem.getSourceFilename();
				boolean is_linked = false;

                SimpleDate spTS = media_batch_elem.getProcessedTimestamp();
                if(spTS == null)
                {
                    processTime = REVIEW_NOT_PROCESSED;
                }
                else
                {
                    processTime = spTS.getFull();
                }

				if (linkingInfoIsComplete)
				{
					path_name = media_batch_elem.getLinkIdentifier();
					// Only elements with complete linking info can be flagged as modified; the
					// rest show the not-linked text.
					is_linked = media_batch_elem.isLinkModified();

				}
				else
				{
					path_name = REVIEW_NOT_LINKED;
				}

				// A "* " prefix in the path column marks a modified link.
				if (is_linked) linkWarningFlag = "* ";
				else linkWarningFlag = "";

				// create tableRow
				tableRow = new DefaultTableElement(
					new Object[]
			    	{
						media_batch_elem.getThumbnailImage(),
						file_name,
						linkWarningFlag + path_name,
						processTime
					}
				);

				tableRow.setApplicationData(media_batch_elem);
			 	retList.add(tableRow);

				// remember whether any link modification was found
				if (!alreadyFoundLinkChange && is_linked)
				{
					alreadyFoundLinkChange = true;
				}
			}
		}

		// enable the apply button only if there is a link modification
		fireApplyEnableEvent(alreadyFoundLinkChange);
		return(retList);
	}

	protected void fireApplyEnableEvent(boolean flag)
	{
		createAndFireEnableEvent("event_apply_enable", flag);
	}

	protected void fireDeleteEnableEvent()
	{
		// Delete is enabled only for a non-empty selection.
		createAndFireEnableEvent("event_delete_from_review_enable", selected != null && selected.length > 0);
	}

	public void onLateActivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onLateActivate(event);
		// Called for its side effects; the returned list is not used.
		getMessageList();  // don't need the return

		fireRefreshEvent();
		fireDeleteEnableEvent();
	}

	/** Sets up no drop target.
	 */
	public void setupDropTarget()
		throws InsightWizardException
	{
		// do nothing do not allow file drags for reviewing
	}

	public void updateStatus()
	{
		// Status is only updated while this review tab is the current tab model.
		if(getCurrentTabModel() instanceof CollectionMediaReview)
		{
			super.updateStatus();
		}
	}

    public void fireRefreshEvent()
	{
		refreshUI();
		updateStatus();
	}
}
