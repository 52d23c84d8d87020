package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsMediaProcessingModel;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.TabModel;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * The base class for Collection Building wizard media processing panels (Processing, Linking,
 * Review and Publishing panels). Shared media processing behaviour lives in
 * PersonalCollectionsMediaProcessingModel.
 *
 * If the panel extending this is last selected in the main tab node, it becomes the current tab model.
 *
 * <b>Note:</b> Extending Panel Models must implement the <code>getOwnerTabName()</code> method.
 */
abstract public class CollectionMediaBase extends PersonalCollectionsMediaProcessingModel
													implements CollectionConstants, LateActivator
{
	//////////////////////////////////////////    Constants    //////////////////////////////////////////

	/** Used to prevent possible multiple thread read issues when loading scaled thumb images. */
	protected static Object IMAGE_LOADER_LOCK = new Object();

	/** Displayed when trying to edit media in a collection whose collection server is not running. */
	protected static final String MSG_SESSION_NO_SERVER	= CollectionManager.getDisplayResource("SESSION_NO_SERVER");
	
	//////////////////////////////////////////   Static Members  //////////////////////////////////////////

	/** The panel model whose owner tab was last selected. */
	protected static Object currentTabModel = null;

	
	/* For now, we use static links */
	protected static CollectionMediaProcessing processingModel = null;
	/**
	 * Each of these holds the most recently built instance of its panel type. The constructor sets
	 * them and onBatchChange reads them.
	 */
	protected static CollectionMediaLinking linkingModel = null;
	protected static CollectionMediaReview reviewModel = null;
	protected static CollectionMediaPublish publishModel = null;


	//////////////////////////////////////////   Public Methods  //////////////////////////////////////////


	/**
	 * Get the panel model which "thinks" it's owner tab currently has the selection.
	 * @return The panel model of the currently selected tab
	 */
	protected static Object getCurrentTabModel()
	{
		return currentTabModel;
	}
	

	/**
	 * Registering this in a static field means a newer panel of the same type replaces the earlier
	 * one.
	 */
	public CollectionMediaBase(UINode node, CollectionParameters params)
	{
		super(node, params);
		
		/* For now we use static links */
		
		if (this instanceof CollectionMediaProcessing)
		{
			processingModel = ((CollectionMediaProcessing)this);
		}
		else
		if (this instanceof CollectionMediaLinking)
		{
			linkingModel = ((CollectionMediaLinking)this);
		}
		else
		if (this instanceof CollectionMediaReview)
		{
			reviewModel = ((CollectionMediaReview)this);
		}
		else
		if (this instanceof CollectionMediaPublish)
		{
			publishModel = ((CollectionMediaPublish)this);
		}
	}

	
	public void onTabSelect(IWEventBase e) throws InsightWizardException
	{
		// Only the first selected object is used; it must be a SelectionItem that wraps a
		// TabModel.
		TabModel selectTab = (TabModel)((SelectionItem)((IWSelectEvent)e).getSelectedObjects().toArray()[0]).getListObject();
		if (selectTab.getAttribute("id").equals(getOwnerTabName()))
		{
			currentTabModel = this;
			// Becomes the current tab model only when the selected tab's id matches this panel's
			// owner tab name.
			updateStatus();
		}
	}
	
	
	protected abstract String getOwnerTabName();

	
	/**
	 * Throws NullPointerException for a null array; an empty array adds nothing.
	 */
	protected void copyArrayToList(List list, Object[] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			list.add(array[i]);
		}
	}
	

	/**
	 * Returns elements with status 1. The result is empty when there is no batch or the batch has
	 * no element list.
	 */
	public List getUnpublishedMedia()
	{
		List retList = new ArrayList();
		if (  (params.getCurrentMediaBatch() != null)
			&&(params.getCurrentMediaBatch().getBatchElements() != null))
		{
			for (IMediaBatchElement batchElement : (List<IMediaBatchElement>)params.getCurrentMediaBatch().getBatchElements())
			{
				if (batchElement.getStatus() == 1)
				{
					retList.add(batchElement);
				}
			}
		}
		
		return retList;
	}
	
	
	/**
	 * Same as above, but for status 3.
	 */
	public List getPublishedMedia()
	{
		List retList = new ArrayList();
		if (  (params.getCurrentMediaBatch() != null)
		&&(params.getCurrentMediaBatch().getBatchElements() != null))
		{
			for (IMediaBatchElement batchElement : (List<IMediaBatchElement>)params.getCurrentMediaBatch().getBatchElements())
			{
				if (batchElement.getStatus() == 3)
				{
					retList.add(batchElement);
				}
			}
		}
		
		return retList;
	}
	
	
	public void onLateActivate(IWEventBase e) throws InsightWizardException
	{
		clearStatus();
	}

	
	/**
	 * Failed elements (status 2) always get the error thumbnail. Otherwise a thumbnail is loaded
	 * only when none is set or the previous load ERRORED.
	 */
	protected void getBatchElementThumbnail(IMediaBatchElement batchElement)
	{
		// Status 2: processing failed
		if (batchElement.getStatus() == 2)
		{
			batchElement.setThumbnailImage(CollectionConstants.PROCESSED_ERROR_THUMB_IMAGE);
			return;
		}

		if (  (batchElement.getThumbnailImage() == null)
			|| ((batchElement.getThumbnailImage().getImageLoadStatus() == MediaTracker.ERRORED)))
		{
			if (batchElement.getThumbnailImage() != null)
			{
				// Flushes the failed image before it is replaced, to free its resources.
				Image image = batchElement.getThumbnailImage().getImage();
				
				if (image != null)
				{
					image.flush();
				}
			}
				
			ImageIcon newIcon = null;
			String sourceFileName = batchElement.getSourceFilename();

			if (CoreUtilities.isFileTypeAudio(sourceFileName))
			{
				batchElement.setThumbnailImage(CollectionConstants.AUDIO_MINI_THUMB_IMAGE);
				return;
			}
			else
			if (CoreUtilities.isFileTypeVideo(sourceFileName))
			{
				batchElement.setThumbnailImage(CollectionConstants.VIDEO_MINI_THUMB_IMAGE);
				return;
			}
			else
			if (  !CoreUtilities.isFileTypeAudio(sourceFileName)
				&&!CoreUtilities.isFileTypeVideo(sourceFileName)
				&&!CoreUtilities.isFileTypeImage(sourceFileName))
			{
				batchElement.setThumbnailImage(CollectionConstants.MISC_MINI_THUMB_IMAGE);
				return;
			}
			else
			{
				String thumbStagePath = getThumbnailFilePath(batchElement);

				// The file read and icon build happen under a shared static lock, so only one
				// panel loads a thumbnail at a time.
				synchronized (IMAGE_LOADER_LOCK)
				{
					newIcon = new ImageIcon(CoreUtilities.importFileBytes(thumbStagePath.replace(File.separatorChar, '/')), batchElement.getSourceFilename());
				}
				batchElement.setThumbnailImage(newIcon);
			}
		}
		return;
	}
	
	public static void onBatchChange(IMediaBatch newBatch)
	{
		// All four panel models must already have been built; a null one throws
		// NullPointerException here.
		processingModel.newBatch(newBatch);
		linkingModel.newBatch(newBatch);
		reviewModel.newBatch(newBatch);
		publishModel.newBatch(newBatch);			
	}
	
	protected abstract void newBatch(IMediaBatch newBatch);
}
