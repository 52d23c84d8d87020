/*
 * Holds the state shared by the personal collection wizard panes: the collection building manager,
 * its metadata template, the collection building object being edited or created, and the choices
 * the panes make along the way (selected entities, search query, theme, template, data import
 * settings, media batches). The constructor sets the manager's static settings, obtains a manager
 * for the collection's server address and port, and then loads either an existing or a new
 * building object. The UI configuration and search view are created lazily on first request and
 * are handed this same object, so they read and write the same state. Setting the selected entity
 * list or turning on search reset mode also notifies the registered editor view, if there is one.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.editor.EditorView;
import com.talrabex.insight.client.pcm.editor.SelectedEntityList;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.dataimport.DataImportModule;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

//******************************************************************************
//**  CollectionParameters
//******************************************************************************
/**
*
*  This class is used to store parameters shared by the PersonalCollection
*  wizard models.
*
/*****************************************************************************/
public class CollectionParameters {

	// CollectionBuildingManager.  It's created here.
	CollectionBuildingManager manager = null;

	// The template of metadata fields available on the server.
	CollectionBuildingTemplate template = null;

	// This is the data for the collection currently being built.
	CollectionBuildingObject data = null;

	// Media processing elements used when there is no current media batch.
	private List mediaProcessingElements = new ArrayList();

	// Entities selected for the collection.
	SelectedEntityList selectedEntityList = null;

	// The last entity search.
	EntitySearchQuery entitySearchQuery = null;

	// Reset the search results
	boolean entitySearchResetMode = true;

	// Remembers the state of the search view.
	PersonalCollectionsSearchView searchView;

	// Same thing for the Editor as SelectedEntityList and Search View.
	EditorView editorView = null;

	/**
	 * Set to true by the editing constructor or by editData; nothing here sets it back to false.
	 */
	protected boolean editMode;
	protected boolean catalogTemplateMode;
	/**
	 * Starts as true and is only stored and returned here.
	 */
	protected boolean mostRecentlyEditedTemplateIsNew = true;
	protected UIConfiguration uiConfig;
	protected BaseTemplate selectedTemplate;
	protected DefaultTheme selectedTheme;
	/**
	 * Only stored and returned here; other panes decide what it means.
	 */
	protected boolean exiting = false;
	protected File dataImportSourceFile = null;
	/**
	 * The import source type, delimiter and encoding codes default to zero and are stored exactly
	 * as the panes pass them in.
	 */
	protected int dataImportSourceType = 0;
	protected int dataImportCSVDelimiter = 0;
	protected String dataImportOtherDelimiterValue = null;
	protected List dataImportDataMappings = null;
	protected DataImportModule dataImportModule = null;
	protected int dataImportFileEncoding = 0;

	/**
	 * Only stored and returned here; no work in this class checks it.
	 */
	protected boolean processing = false;

	// Attributes for the BulkMedia pane
	protected IMediaBatch currentMediaBatch = null;

	/**
	 * Kept separately from currentMediaBatch; only currentMediaBatch affects
	 * getMediaProcessingElements.
	 */
	protected List mediaBatchList = null;

	// Published and unpublished media lists.
	protected DefaultTableElement [] publishableMedia = null;
	/**
	 * Both media arrays are stored and returned by reference, not copied.
	 */
	protected DefaultTableElement [] unPublishedMedia = null;

	/**
	 * Defaults to false until setUploadSourceImage is called.
	 */
	protected boolean uploadSourceImage = false;

	/**
	 * Stays null until setCollectionMappingStandards is called.
	 */
	protected List collectionMappingStandards = null;

	//__________________________________________________________________________
	public CollectionParameters(TrinityCollectionInfo collection) throws CollectionBuildingIOException
	{
		// Passing false means a new building object is created and editMode keeps its default of
		// false.
		this(collection, false);
	}

	//__________________________________________________________________________
	public CollectionParameters(TrinityCollectionInfo collection, boolean edit) throws CollectionBuildingIOException
	{
		// Set the misc static variables for the manager.
		CollectionBuildingManager.setCollectionManagementDirectory(InsightConstants.COLLECTION_DATA_PATH);
		// These static settings are applied on every construction, before the manager instance is
		// obtained below.
		CollectionBuildingManager.setResampleDuringResize(InsightConstants.RESAMPLE_DURING_RESIZE);
		CollectionBuildingManager.setMiscFileExtension(InsightConstants.MISC_FILE_EXTS);

		// Get the manager instance.
		manager = CollectionBuildingManager.getInstance(
				collection.getServerAddress(), collection.getServerPort());

		// Initialize the template.  This can be used to access the
		// metadata fields available on the current server.
		template = manager.getCollectionBuildingTemplate();

		// Initialize the CollectionBuildingObject.
		if (edit)
		{
			// In edit mode the existing building object for this collection and the current
			// Insight user is loaded, and the edit flag is set to match.
			data = manager.getCollectionBuildingObject(collection,
				Insight.getInsightUser());
			editMode = true;
		}
		else // new collection
		{
			// A new building object is created for the collection and user; editMode stays false
			// unless editData is called later.
			data = manager.getNewCollectionBuildingObject(collection,
					Insight.getInsightUser());
		}
	}

	//__________________________________________________________________________
	public UIConfiguration getUIConfiguration()
	{
		// Created on the first call and reused after that; it receives this object so it works
		// from the same shared wizard state.
		if (uiConfig == null)
			uiConfig = new PersonalCollectionsUIConfiguration(this);

		return uiConfig;
	}

	//__________________________________________________________________________
	public CollectionBuildingManager getCollectionBuildingManager()
	{
		return manager;
	}

	//__________________________________________________________________________
	public CollectionBuildingObject getCollectionBuildingObject()
	{
		return data;
	}

	//__________________________________________________________________________
	public CollectionBuildingTemplate getCollectionBuildingTemplate()
	{
		return template;
	}

	//__________________________________________________________________________
	public List getMediaProcessingElements()
	{
		// If a current batch exists and its element list is not null, a new list is built on every
		// call by wrapping each batch element. For example, a batch with 3 elements gives a fresh
		// list of 3 MediaImportElement objects, so changes to that list do not reach the batch.
		// Otherwise the stored mediaProcessingElements list itself is returned, and callers that
		// change it change the shared state.
		if ((currentMediaBatch != null) && (currentMediaBatch.getBatchElements() != null))
		{
			List retVal = new ArrayList();
			Iterator iter = currentMediaBatch.getBatchElements().iterator();

			while (iter.hasNext())
			{
				// Each element must be a MediaBatchElement; any other type makes the cast throw
				// ClassCastException.
				retVal.add(new MediaImportElement((MediaBatchElement)iter.next()));
			}

			return retVal;
		}
		else
			return mediaProcessingElements;
	}

	//__________________________________________________________________________
	public SelectedEntityList getSelectedEntityList()
	{
		return selectedEntityList;
	}

	//__________________________________________________________________________
	public void setSelectedEntityList(SelectedEntityList list)
	{
		this.selectedEntityList = list;

		// The editor view is told about the new list only if one has been registered; any
		// exception from it is swallowed, so the list stays set even if the update fails.
		if (editorView != null)
		{
			try
			{
				editorView.searchEntitiesUpdateAlert(false);
			}
			catch (Exception allBetUponABlackBetWackedDown) {}
		}
	}

	//__________________________________________________________________________
	public boolean getEntitySearchResetMode()
	{
		return entitySearchResetMode;
	}

	//__________________________________________________________________________
	public EntitySearchQuery getEntitySearchQuery()
	{
		return entitySearchQuery;
	}

	//__________________________________________________________________________
	public void setEntitySearchResetMode(boolean mode)
	{
		this.entitySearchResetMode = mode;
		// Only a true value clears the editor's results; setting false just records the flag.
		if (this.entitySearchResetMode && (editorView != null))
			editorView.resetResults();
	}

	//__________________________________________________________________________
	public void setEntitySearchQuery(EntitySearchQuery query)
	{
		this.entitySearchQuery = query;
	}

	//__________________________________________________________________________
	public void setAllSearchEntities(Vector tiers)
	{
		// Replaces the selected list without notifying the editor view, unlike
		// setSelectedEntityList; getSearchView may create the search view here as a side effect.
		selectedEntityList = new SelectedEntityList(tiers, getSearchView());
	}

	//__________________________________________________________________________
	public void setEditorView(EditorView view)
	{
		this.editorView = view;
	}

	//__________________________________________________________________________
	public EditorView getEditorView()
	{
		return editorView;
	}

	//__________________________________________________________________________
	public void setExiting(boolean exiting)
	{
		this.exiting = exiting;
	}

	//__________________________________________________________________________
	public boolean getExiting()
	{
		return exiting;
	}

	//__________________________________________________________________________
	public PersonalCollectionsSearchView getSearchView()
	{
		// Created lazily with this object, so the search view state persists across panes until
		// this object is discarded.
		if (searchView == null)
			searchView = new PersonalCollectionsSearchView(this);

		return searchView;
	}

	//__________________________________________________________________________
	public boolean isEditMode()
	{
		return editMode;
	}

	//__________________________________________________________________________
	public void editData(CollectionBuildingObject data)
	{
		// Replacing the data always forces edit mode, whatever the constructor chose.
		this.data = data;
		editMode = true;

		// update the CollectionConfiguration's list of
		// TrinityCollectionInfo's
		TrinityCollectionInfo collection = data.getTCI();
		// A static list shared across the client; entries in it are changed in place below.
		List selectedCollections = CollectionConfiguration.SELECTED_COLLECTIONS;

		if (selectedCollections != null)
		{
			Iterator iter = selectedCollections.iterator();
			Object next;
			TrinityCollectionInfo nextInfo;

			while (iter.hasNext())
			{
				next = iter.next();

				// Entries that are not TrinityCollectionInfo objects are skipped.
				if (next instanceof TrinityCollectionInfo)
				{
					nextInfo = (TrinityCollectionInfo)next;
					// Only the first entry whose keys agree with the edited collection receives
					// both privilege values; the break leaves any later matching entries
					// unchanged.
					if (CollectionKeyDistributor.keysAgree(collection, nextInfo))
					{
						nextInfo.setPcUsrGrpMemberPrivs(collection.getPcUsrGrpMemberPrivs());
						nextInfo.setPcNonUsrGrpMemberPrivs(collection.getPcNonUsrGrpMemberPrivs());
						break;
					}
				}
			}
		}
	}

	//__________________________________________________________________________
	public BaseTemplate getSelectedTemplate()
	{
		return selectedTemplate;
	}

	//__________________________________________________________________________
	public void setSelectedTemplate(BaseTemplate bt)
	{
		selectedTemplate = bt;
	}

	//__________________________________________________________________________
	/**
	*  Load the template the user chose to make from.
	/**/
	public BaseTemplate getBaseTemplate(String tempName)
	{
		// Delegates to the manager with both boolean flags set to true; the returned template is
		// not stored in selectedTemplate.
		return getCollectionBuildingManager().getCatalogTemplate(tempName, true, true);
	}

	//__________________________________________________________________________
	/**
	* Get the name of the selected Theme.
	*/
	public String getSelectedThemeName()
	{
		// The theme name is read from the building object, not from selectedTheme, so it reflects
		// the last name set by either setSelectedTheme overload.
		return getCollectionBuildingObject().getCollectionTheme();
	}

	//__________________________________________________________________________
	public DefaultTheme getSelectedTheme()
	{
		return selectedTheme;
	}

	//__________________________________________________________________________
	/**
	* Set the name of the selected Theme.
	*/
	public void setSelectedTheme(String aThemeName)
	{
		// Only the building object's theme name changes; selectedTheme keeps its old value, so
		// getSelectedTheme may return a theme with a different name.
		getCollectionBuildingObject().setCollectionTheme(aThemeName);
	}

	//__________________________________________________________________________
	public void setSelectedTheme(DefaultTheme theme)
	{
		selectedTheme = theme;
		// A null theme is stored in the field before getName throws NullPointerException, so the
		// name on the building object stays unchanged.
		setSelectedTheme(theme.getName());
	}

	//__________________________________________________________________________
	public File getDataImportSourceFile()
	{
		return dataImportSourceFile;
	}

	//__________________________________________________________________________
	public void setDataImportSourceFile(File sourceFile)
	{
		dataImportSourceFile = sourceFile;
	}

	//__________________________________________________________________________
	public int getDataImportSourceType()
	{
		return dataImportSourceType;
	}

	//__________________________________________________________________________
	public void setDataImportSourceType(int newSourceType)
	{
		dataImportSourceType = newSourceType;
	}

	//__________________________________________________________________________
	public int getDataImportCSVDelimiter()
	{
		return dataImportCSVDelimiter;
	}

	//__________________________________________________________________________
	public void setDataImportCSVDelimiter(int csvDelimiter)
	{
		dataImportCSVDelimiter = csvDelimiter;
	}

	//__________________________________________________________________________
	public String getDataImportOtherDelimiterValue()
	{
		return dataImportOtherDelimiterValue;
	}

	//__________________________________________________________________________
	public void setDataImportOtherDelimiterValue(String otherDelimiter)
	{
		dataImportOtherDelimiterValue = otherDelimiter;
	}

	//__________________________________________________________________________
	public List getDataImportDataMappings()
	{
		return dataImportDataMappings;
	}

	//__________________________________________________________________________
	public void setDataImportDataMappings(List dataMappings)
	{
		dataImportDataMappings = dataMappings;
	}

	//__________________________________________________________________________
	public DataImportModule getDataImportModule()
	{
		return dataImportModule;
	}

	//__________________________________________________________________________
	public void setDataImportModule(DataImportModule importModule)
	{
		dataImportModule = importModule;
	}

	//__________________________________________________________________________
	public IMediaBatch getCurrentMediaBatch()
	{
		return currentMediaBatch;
	}

	//__________________________________________________________________________
	public void setCurrentMediaBatch(IMediaBatch batch)
	{
		// Setting a batch, or null, changes what getMediaProcessingElements returns from now on.
		currentMediaBatch = batch;
	}

	//__________________________________________________________________________
	public DefaultTableElement [] getPublishableMedia()
	{
		return publishableMedia;
	}

	//__________________________________________________________________________
	public void setPublishableMedia(DefaultTableElement [] pM)
	{
		// The array is kept by reference, so later changes by the caller are visible through
		// getPublishableMedia.
		publishableMedia = pM;
	}

	//__________________________________________________________________________
	public DefaultTableElement [] getUnPublishedMedia()
	{
		return unPublishedMedia;
	}

	//__________________________________________________________________________
	public void setUnPublishedMedia(DefaultTableElement [] uPM)
	{
		unPublishedMedia = uPM;
	}

	//__________________________________________________________________________
	public boolean isProcessing()
	{
		return processing;
	}

	//__________________________________________________________________________
	public void setProcessing(boolean processing)
	{
		this.processing = processing;
	}

	//__________________________________________________________________________
	public boolean isCatalogTemplateMode()
	{
		return catalogTemplateMode;
	}

	//__________________________________________________________________________
	public void setCatalogTemplateMode(boolean catalogTemplateMode)
	{
		this.catalogTemplateMode = catalogTemplateMode;
	}

	//__________________________________________________________________________
	public List getMediaBatchList()
	{
		return mediaBatchList;
	}

	//__________________________________________________________________________
	public void setMediaBatchList(List mediaList)
	{
		mediaBatchList = mediaList;
	}

	//__________________________________________________________________________
	public List getCollectionMappingStandards()
	{
		return collectionMappingStandards;
	}

	//__________________________________________________________________________
	public void setCollectionMappingStandards(List standards)
	{
		this.collectionMappingStandards = standards;
	}

	//__________________________________________________________________________
	public int getDataImportFileEncoding()
	{
		return dataImportFileEncoding;
	}

	//__________________________________________________________________________
	public void setDataImportFileEncoding(int encoding)
	{
		dataImportFileEncoding = encoding;
	}

	//__________________________________________________________________________
	public boolean isMostRecentlyEditedTemplateIsNew()
	{
		return mostRecentlyEditedTemplateIsNew;
	}

	//__________________________________________________________________________
	public void setMostRecentlyEditedTemplateIsNew(boolean mostRecent)
	{
		mostRecentlyEditedTemplateIsNew = mostRecent;
	}

	//__________________________________________________________________________
	/**
	*  Sets whether the source image should be uploaded.
	*
	/**/
	public void setUploadSourceImage(boolean value)
	{
		// Only stored and returned by this class.
		uploadSourceImage = value;
	}

	//__________________________________________________________________________
	/**
	*  Returns whether the source image should be uploaded.
	*
	/**/
	public boolean getUploadSourceImage()
	{
		return uploadSourceImage;
	}

}
