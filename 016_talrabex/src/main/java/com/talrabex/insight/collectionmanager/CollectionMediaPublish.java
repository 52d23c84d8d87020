/*
 * Drives a publish tab that keeps two tables of media rows, unpublished and publishable, cached as
 * arrays in the shared parameters object. The two getters build each array lazily from the base
 * class's batch elements when the cache is null. Selection handlers record the chosen rows in the
 * static selection arrays, and the move handlers then shift those rows between the two cached
 * arrays without contacting the server. Publish-all sends the resulting publish and unpublish
 * requests and saves the batch, then nulls both caches so the next refresh rebuilds them. Every
 * state change ends in updateButtonStates, which recomputes button enablement and refreshes the
 * view and status.
 */
package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.dnd.iface.TransferableFlavor;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseModelAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.DropPane;
import com.talrabex.insight.core.insightwizard.gui.iface.SwingViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
* <code>CollectionMediaPublish</code> manages the publish tab panel and publish process.
**/
public class CollectionMediaPublish extends CollectionMediaBase implements CollectionConstants, DropPane
{

	private static final String UNPUB_TITLE_BASE = CollectionManager.getDisplayResource("PUBLISH_UNPUBLISHED_MEDIA");
	private static final String PUB_TITLE_BASE = CollectionManager.getDisplayResource("PUBLISH_PUBLISHED_MEDIA");

	/**
	 * Static, so every instance of this tab shares one selection: rows picked in the unpublished
	 * table and waiting to be moved to the publishable table. The companion array below holds rows
	 * picked in the publishable table. Both must stay non-null because the enable checks and move
	 * loops read their length.
	 */
	protected static DefaultTableElement [] publishableItems;
	protected static DefaultTableElement [] unPublishableItems;

	/**
	 * Clears any local State for this tab
	 */
	protected void newBatch(IMediaBatch batch)
	{
		// Resetting to empty arrays rather than null keeps the length reads in the move handlers
		// and fireSelectAllEnableEvent from failing; the constructor calls this for that reason.
		publishableItems = CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY;
		unPublishableItems = CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY;

		clearStatus();
	}

	/**
	 * Constructor
	 */
	public CollectionMediaPublish(UINode node, CollectionParameters params)
	{
		super(node, params);

		newBatch(null);

		List unpubStringList = new ArrayList();
		List pubStringList = new ArrayList();
	}

	protected String getOwnerTabName()
	{
		return "publish_tab";
	}

	/**
	 * Event handling for select all
	 */
	public void onSelectAll(IWEventBase e)
		throws InsightWizardException
	{
		logInfo("onSelectAll: " + e);

		// Marks every unpublished row selected and makes that same array the pending selection.
		// Because the lengths then match, fireSelectAllEnableEvent disables the select-all button,
		// e.g. 5 rows and 5 selected.
		if (params.getUnPublishedMedia() != null &&
			params.getUnPublishedMedia().length != 0)
		{
			for (int i = 0; i < params.getUnPublishedMedia().length; i++)
			{
				params.getUnPublishedMedia()[i].setSelected(true);
			}

			publishableItems = params.getUnPublishedMedia();
			updateButtonStates();
		}
	}

	/**
	 * Event handling for the publish all message selection
	 */
	public void onPublishAll(IWEventBase e)
		throws InsightWizardException
	{
		logInfo("onPublishAll: " + e);

		List publishMediaIds = new ArrayList();
		List publishMediaBatchList = new ArrayList();

		List unpublishMediaIds = new ArrayList();
		List unpublishMediaBatchList = new ArrayList();


		// Gathers rows in the publishable table that have a destination id and are not yet
		// published. Their ids go to the server and the elements are kept so their status can be
		// updated only after the call succeeds.
		for (int i = 0; i < params.getPublishableMedia().length; i++)
		{
			IMediaBatchElement item = (IMediaBatchElement) params.getPublishableMedia()[i].getApplicationData();

			// status 3 means already published
			if (item == null ||
				item.getDestMediaID() == -1 ||
				item.getStatus() == 3)
			{
				continue;
			}

			publishMediaIds.add(new Long(item.getDestMediaID()));
			publishMediaBatchList.add(item);
		}

		// The reverse case: rows sitting in the unpublished table are resolved back to batch
		// elements by source filename (column 1 of the row). Only those still marked published are
		// sent for unpublishing, i.e. rows moved back from the publishable side.
		for (int i = 0; i < params.getUnPublishedMedia().length; i++)
		{
			Object[] objects = (Object[]) params.getUnPublishedMedia()[i].getListObject();
			IMediaBatchElement interMediaElem = params.getCurrentMediaBatch().getBatchElementBySourceFilename((String) objects[1]);
			if (interMediaElem == null ||
				interMediaElem.getDestMediaID() == -1 ||
				interMediaElem.getStatus() != 3)
			{
				continue;
			}

			unpublishMediaIds.add(new Long(interMediaElem.getDestMediaID()));
			unpublishMediaBatchList.add(interMediaElem);
		}


		try
		{
			if (publishMediaIds.size() > 0)
			{
				// Publishing runs before unpublishing. On a false result the method returns early,
				// and the finally block still clears the caches and refreshes, but the trailing
				// updateButtonStates is skipped.
				if (!params.getCollectionBuildingManager().publishMedia(
						params.getCollectionBuildingObject(),
						params.getCollectionBuildingObject().getTCI().getInitialGroupOpen(),
						publishMediaIds))
				{
					showErrorStatus(CollectionManager.getDisplayResource("PUBLISH_ERROR"));

					return;
				}

				// Statuses change only after the server accepted the ids. If the later unpublish
				// or save fails, these elements stay marked published in memory.
				for (Iterator i = publishMediaBatchList.iterator(); i.hasNext();)
				{
					IMediaBatchElement item = (IMediaBatchElement) i.next();
					item.setPublishedSinceLastCommit(true);
					item.setStatus(3);
				}
			}

			if (unpublishMediaIds.size() > 0)
			{
				if (!params.getCollectionBuildingManager().unpublishMedia(
						params.getCollectionBuildingObject(),
						params.getCollectionBuildingObject().getTCI().getInitialGroupOpen(),
						unpublishMediaIds))
				{
					showErrorStatus(CollectionManager.getDisplayResource("PUBLISH_ERROR"));

					return;
				}

				for (Iterator i = unpublishMediaBatchList.iterator(); i.hasNext();)
				{
					IMediaBatchElement item = (IMediaBatchElement) i.next();
					item.setStatus(1);
				}
			}

			// The batch is saved once, after both requests, so the status changes made above are
			// persisted together.
			if (!params.getCollectionBuildingManager().saveMediaBatchElements(params.getCollectionBuildingObject(), params.getCurrentMediaBatch()))
			{
				showErrorStatus(CollectionManager.getDisplayResource("PUBLISH_ERROR"));

				return;
			}

			showInfoStatus(CollectionManager.getDisplayResource("PUBLISH_SUCCESS"));

			getUINode().getUIManager().showMessageDialog(
					CollectionManager.getDisplayResource("PUBLISH_SUCCESS_TITLE"),
					CollectionManager.getDisplayResource("PUBLISH_SUCCESS_PROMPT"),
					JOptionPane.INFORMATION_MESSAGE);

		}
		catch (CollectionBuildingIOException cbioe)
		{
			// After this error path, control falls through the finally block to
			// updateButtonStates, unlike the early returns.
			showErrorStatus(CollectionManager.getDisplayResource("PUBLISH_ERROR"));
		}
		finally
		{
			//Make sure we reload
			params.setUnPublishedMedia(null);
			// Nulling both caches makes getUnpublishedMedia and getPublishedMedia rebuild their
			// rows from the base class on the refresh that follows.
			params.setPublishableMedia(null);
			refreshUI();
		}

		updateButtonStates();
	}

	/**
	 * Event handling for the unpublised message selection
	 */
	public void onSelectUnPublished(IWEventBase e)
		throws InsightWizardException
	{
		// Assumes the event is an IWSelectEvent whose selected objects wrap table elements.
		SelectionItem[] items = (SelectionItem[])((IWSelectEvent) e).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

		// Every unpublished row is deselected first, then the selection array is replaced
		// wholesale, so an empty selection yields a zero-length array and disables the publish
		// button.
		for (int i = 0; i < params.getUnPublishedMedia().length; i++)
		{
			params.getUnPublishedMedia()[i].setSelected(false);
		}

		publishableItems = new DefaultTableElement[items.length];
		for (int i = 0; i < publishableItems.length; i++)
		{
			publishableItems[i] = (DefaultTableElement)items[i].getListObject();
			publishableItems[i].setSelected(true);
		}

		updateButtonStates();
	}

	/**
	 * Event handling for the publised message selection
	 */
	public void onSelectPublished(IWEventBase e)
		throws InsightWizardException
	{
		SelectionItem[] items = (SelectionItem[])((IWSelectEvent) e).getSelectedObjects().toArray(CoreConsts.EMPTY_SELECTION_ARRAY);

		if (params.getPublishableMedia() != null)
		{
			for (int i = 0; i < params.getPublishableMedia().length; i++)
			{
				params.getPublishableMedia()[i].setSelected(false);
			}
		}

		// Same replacement as in onSelectUnPublished, but for the publishable table; an empty
		// selection disables the unpublish button.
		unPublishableItems = new DefaultTableElement[items.length];
		for (int i = 0; i < unPublishableItems.length; i++)
		{
			unPublishableItems[i] = (DefaultTableElement)items[i].getListObject();
			unPublishableItems[i].setSelected(true);
		}

		updateButtonStates();
	}

	/**
	 * Move the selected items to the unpublished list
	 */
	public void onMovePublished(IWEventBase e)
		throws InsightWizardException
	{
		List unPublishedList = new ArrayList();
		List publishedList = new ArrayList();

		copyArrayToList(unPublishedList, params.getUnPublishedMedia());
		copyArrayToList(publishedList, params.getPublishableMedia());

		// Moves the rows picked in the publishable table into the unpublished table. Column 2 is
		// rewritten to the link text the unpublished table shows, matching the layout built in
		// getUnpublishedMedia. Only the cached arrays change here; the server is contacted by
		// onPublishAll.
		for (int i = 0; i < unPublishableItems.length; i++)
		{
			DefaultTableElement elem = unPublishableItems[i];
			Object[] objects = (Object[]) elem.getListObject();

			IMediaBatchElement interMediaElem = (IMediaBatchElement) elem.getApplicationData();

			objects[2] = (interMediaElem.linkingInfoIsComplete() ?
					interMediaElem.getLinkIdentifier() : CollectionManager.getDisplayResource("REVIEW_NOT_LINKED"));

			elem.setSelected(false);
			unPublishedList.add(elem);

			publishedList.remove(elem);
		}

		// The selection is emptied after the move so the unpublish button disables and moved rows
		// are not moved twice.
		unPublishableItems = CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY;
		params.setUnPublishedMedia((DefaultTableElement[])unPublishedList.toArray(CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY));
		params.setPublishableMedia((DefaultTableElement[])publishedList.toArray(CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY));

		updateButtonStates();
		refreshUI();
	}

	/**
	 * Move the selected items to the published list
	 */
	public void onMoveUnPublished(IWEventBase e)
		throws InsightWizardException
	{
		List unPublishedList = new ArrayList();
		List publishedList = new ArrayList();

		copyArrayToList(unPublishedList, params.getUnPublishedMedia());
		copyArrayToList(publishedList, params.getPublishableMedia());

		// Mirror of onMovePublished: rows picked in the unpublished table move to the publishable
		// table and column 2 gets the date-or-not-published text used there.
		for (int i = 0; i < publishableItems.length; i++)
		{
			DefaultTableElement elem = publishableItems[i];
			Object[] objects = (Object[]) elem.getListObject();

			IMediaBatchElement interMediaElem = (IMediaBatchElement) elem.getApplicationData();

			SimpleDate newPublishDate = interMediaElem.getProcessedTimestamp();
			SimpleDate oldPublishDate = interMediaElem.getLastPublishedTimestamp();

			//show the processed date only if the item is published and has one,
			//otherwise mark as not published
			objects[2] = (interMediaElem.getStatus() == 3 &&
					newPublishDate != null) ?
							newPublishDate.getFull() : CollectionManager.getDisplayResource("REVIEW_NOT_PUBLISHED");


			// Rows are deselected before moving so they do not appear selected in their new table.
			elem.setSelected(false);
			unPublishedList.remove(elem);
			publishedList.add(elem);
		}

		publishableItems = CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY;
		params.setUnPublishedMedia((DefaultTableElement[])unPublishedList.toArray(CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY));
		params.setPublishableMedia((DefaultTableElement[])publishedList.toArray(CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY));

		updateButtonStates();
		refreshUI();
	}

	/**
	 * Load the unpublised media items and put them in the table elements
	 */
	public List getUnpublishedMedia()
	{
		// A null cache is the signal to rebuild; any non-null array, even an empty one, is
		// returned as is.
		if (params.getUnPublishedMedia() == null)
		{
			List unpublishedMedia = new ArrayList();

			for (Iterator i = super.getUnpublishedMedia().iterator(); i.hasNext();)
			{
				IMediaBatchElement item = (IMediaBatchElement) i.next();

				getBatchElementThumbnail(item);

				String linkInfo = (item.linkingInfoIsComplete() ?
						item.getLinkIdentifier() : CollectionManager.getDisplayResource("REVIEW_NOT_LINKED"));

				// Row layout is thumbnail, source filename, link text. onPublishAll reads index 1
				// and the move handlers overwrite index 2, so the order must be kept.
				DefaultTableElement elem = new DefaultTableElement(
						new Object[] {
						rescaleImage(item.getThumbnailImage(), 0.5f),
						item.getSourceFilename(),
						linkInfo
				});

				// The batch element is stored on the row so the move handlers and onPublishAll can
				// cast it back.
				elem.setApplicationData(item);

				unpublishedMedia.add(elem);
			}

			//we've retrieved a new list, so update actual list
			params.setUnPublishedMedia((DefaultTableElement[])unpublishedMedia.toArray(CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY));

			updateButtonStates();

			return unpublishedMedia;
		}
		else
		{
			// Arrays.asList gives a fixed-size view backed by the cached array, not a copy.
			return Arrays.asList(params.getUnPublishedMedia());
		}
	}

	/**
	 * Load the publised media items and put them in the table elements
	 */
	public List getPublishedMedia()
	{
		if (params.getPublishableMedia() == null)
		{
			List publishedMedia = new ArrayList();

			for (Iterator i = super.getPublishedMedia().iterator(); i.hasNext();)
			{
				IMediaBatchElement item = (IMediaBatchElement) i.next();

				getBatchElementThumbnail(item);

				// Published rows show the processed timestamp when present, otherwise the
				// not-published text; the same column is rewritten by onMoveUnPublished.
				String processedDate = (item.getProcessedTimestamp() != null ?
						item.getProcessedTimestamp().getFull() : CollectionManager.getDisplayResource("REVIEW_NOT_PUBLISHED"));

				Image image = item.getThumbnailImage().getImage();

				DefaultTableElement elem = new DefaultTableElement(
						new Object[] {
							rescaleImage(item.getThumbnailImage(), 0.5f),
							item.getSourceFilename(),
							processedDate
				});

				elem.setApplicationData(item);

				publishedMedia.add(elem);
			}

			//we've retrieved a new list, so update actual list
			params.setPublishableMedia((DefaultTableElement[])publishedMedia.toArray(CoreConsts.EMPTY_TABLE_ELEMENT_ARRAY));

			updateButtonStates();

			return publishedMedia;
		}
		else
		{
			return Arrays.asList(params.getPublishableMedia());
		}
	}

	/**
	 * Rescale the thumbnail image prior to use in the list
	 * @param imageIcon to scale
	 * @param scale by which to scale the image
	 * @return re-scaled image icon
	 */
	protected ImageIcon rescaleImage(ImageIcon imageIcon, float scale)
	{
		//need to resize the image so it looks nice
		Image image = imageIcon.getImage();
		int width, height;
		// Target size is half of each icon dimension, and a dimension that halves to zero falls
		// back to 48. For example, a 100 by 60 icon becomes 50 by 30, while a 1 by 1 icon becomes
		// 48 by 48.
		width = imageIcon.getIconWidth() / 2;
		height = imageIcon.getIconHeight() / 2;
		if (width == 0)
		{
			width = 48;
		}
		if (height == 0)
		{
			height = 48;
		}
		Image altImage = image.getScaledInstance(width, height, Image.SCALE_FAST);
		// The MediaTracker blocks until the scaled image is fully produced, so the returned icon
		// reports its real size when the table lays it out.
		MediaTracker tracker = new MediaTracker(((SwingViewAdapter) getPeerView()).getJComponent());
		tracker.addImage(altImage, 0);
		try
		{
			tracker.waitForAll();
		}
		catch (Exception e)
		{
		}
		return new ImageIcon(altImage);
	}


	/**
	 * Count the number of unpublished items and update the table list label
	 * @return Fully constructed label
	 */
	public String getUnpublishedMediaTitle()
	{
		// A null cache counts as zero, and the count is inserted into the resource pattern to form
		// the table header.
		int numUnpublished = (params.getUnPublishedMedia() != null ? params.getUnPublishedMedia().length : 0);

		return ResourceBundleManager.get(CollectionManager.getDisplayResource("PUBLISH_UNPUBLISHED_MEDIA"), new String[] {"" + numUnpublished});
	}

	/**
	 * Count the number of published items and update the table list label
	 * @return Fully constructed label
	 */
	public String getPublishedMediaTitle()
	{
		int numPublished = (params.getPublishableMedia() != null ? params.getPublishableMedia().length : 0);

		return ResourceBundleManager.get(CollectionManager.getDisplayResource("PUBLISH_PUBLISHED_MEDIA"), new String[] {"" + numPublished});
	}

	/**
	 * Sets the enable properties of buttons based on valid selections
	 */
	protected void updateButtonStates()
	{
		// The four enable checks read the selection arrays and cached lists, so this must run
		// after they change; the refresh at the end repaints the view and status.
		fireSelectAllEnableEvent();
		firePublishButtonEnable();
		firePublishAllButtonEnable();
		fireUnPublishButtonEnable();

	    fireRefreshEvent();
	}

	/**
	 * Sets the enable properties of Select All buttons based on valid selections
	 */
	protected void fireSelectAllEnableEvent()
	{
		// Enabled only when unpublished rows exist and not all of them are already selected. Only
		// counts are compared, so publishableItems must be non-null.
		createAndFireEnableEvent("event_btn_select_all",
								(params.getUnPublishedMedia() != null &&
								 params.getUnPublishedMedia().length > 0 &&
								 params.getUnPublishedMedia().length != publishableItems.length));
	}

	/**
	 * Sets the enable properties of Publish All button
	 */
	protected void firePublishAllButtonEnable()
	{
		// Publish-all stays enabled regardless of selection or list contents.
		createAndFireEnableEvent("event_btn_publish_all",
								true);
	}

	/**
	 * Sets the enable properties of Publish button based on valid selections
	 */
	protected void firePublishButtonEnable()
	{
		// Enabled when at least one unpublished row is waiting to move; the null check guards the
		// shared static field.
		createAndFireEnableEvent("event_btn_move_publish",
								  (publishableItems != null &&
								   publishableItems.length > 0));
	}

	/**
	 * Sets the enable properties of UnPublish button based on valid selections
	 */
	protected void fireUnPublishButtonEnable()
	{
		// Enabled when at least one publishable row is waiting to move back.
		createAndFireEnableEvent("event_btn_move_unpublish",
								 (unPublishableItems != null &&
								  unPublishableItems.length > 0));
	}

	public void onLateActivate(IWEventBase b) throws InsightWizardException
	{
		// After the base activation, the refresh recomputes the view and status for this tab.
		super.onLateActivate(b);
		List messages = getMessageList();
		fireRefreshEvent();
	}

	//========== DROP TARGET METHODS ============//

	public void setupDropTarget()
		throws InsightWizardException
	{

	}

	/**
	 * The tab accepts no drops: no target, and empty flavor and action arrays, with the setters
	 * and processDrops ignoring their input.
	 */
	public BaseModelAdapter getDropTarget()
	{
		return null;
	}

	public TransferableFlavor[] getTransferableFlavors()
	{
		return new TransferableFlavor[0];
	}

	public void setTransferableFlavors(TransferableFlavor[] flavors)
	{
	}

	public int[] getDragActions()
	{
		return new int[0];
	}

	public void setDragActions(int[] dragActions)
	{
	}

	public void setDropTypes(Class[] dropTypes)
	{
	}

	public void processDrops(Object dropObject)
	{
	}

//============== END DROP TARGET METHODS ==========//

	/**
	 * Overrides the updateStatus call in the BaseModel to keep the status from changing
	 * .. as long as the current tab is the publish tab we dont overwrite it
	 */
	public void updateStatus()
	{
		// Passes through to the base status update only while the current tab model is a publish
		// tab, so a background refresh from this tab leaves another tab's status text alone.
		if (CollectionMediaBase.getCurrentTabModel() instanceof CollectionMediaPublish)
		{
			super.updateStatus();
		}
	}

	public void fireRefreshEvent()
	{
		// Refresh first, then status, so the status reflects the redrawn tables.
		refreshUI();
		updateStatus();
	}

}
