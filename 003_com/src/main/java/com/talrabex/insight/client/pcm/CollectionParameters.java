/*
 * Holds the shared state of one collection-building wizard session. The constructor sets static
 * options on CollectionBuildingManager, gets a manager for the collection's server address and
 * port, and reads its template. It then loads either the existing building object or a new one for
 * the current user. The UI configuration and the search view are created on first request and
 * receive this object, so every step reads and writes the same state. Setting the selected entity
 * list or the search reset mode also updates the editor view, if one was registered with
 * setEditorView.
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

public class CollectionParameters
{
	CollectionBuildingManager manager = null;
	CollectionBuildingTemplate template = null;
	CollectionBuildingObject data = null;
	/**
	 * Fallback list that getMediaProcessingElements returns while no current batch with elements
	 * is set.
	 */
	private List mediaProcessingElements = new ArrayList();
	SelectedEntityList selectedEntityList = null;
	EntitySearchQuery entitySearchQuery = null;
	/**
	 * Starts true, so a session begins in reset mode until setEntitySearchResetMode(false) is
	 * called.
	 */
	boolean entitySearchResetMode = true;
	PersonalCollectionsSearchView searchView;
	EditorView editorView = null;
	protected boolean editMode;
	protected boolean catalogTemplateMode;
	protected boolean mostRecentlyEditedTemplateIsNew = true;
	protected UIConfiguration uiConfig;
	protected BaseTemplate selectedTemplate;
	protected DefaultTheme selectedTheme;
	protected boolean exiting = false;
	protected File dataImportSourceFile = null;
	protected int dataImportSourceType = 0;
	protected int dataImportCSVDelimiter = 0;
	protected String dataImportOtherDelimiterValue = null;
	protected List dataImportDataMappings = null;
	protected DataImportModule dataImportModule = null;
	protected int dataImportFileEncoding = 0;
	protected boolean processing = false;
	protected IMediaBatch currentMediaBatch = null;
	protected List mediaBatchList = null;

	protected DefaultTableElement[] publishableMedia = null;
	protected DefaultTableElement[] unPublishedMedia = null;

	protected boolean uploadSourceImage = false;
	protected boolean importBook = false;
	protected boolean buildBook = false;
	
	protected List collectionMappingStandards = null;


	public CollectionParameters(TrinityCollectionInfo tci)
		throws CollectionBuildingIOException
	{
		// Delegates with editMode false, so a new building object is created instead of an
		// existing one being loaded.
		this(tci, false);
	}

	public CollectionParameters(TrinityCollectionInfo tci, boolean editMode)
		throws CollectionBuildingIOException
	{
		// These static settings are applied on every construction, before getInstance is called
		// for the server.
		CollectionBuildingManager.setCollectionManagementDirectory(
			InsightConstants.COLLECTION_DATA_PATH);

		CollectionBuildingManager.setResampleDuringResize(InsightConstants.RESAMPLE_DURING_RESIZE);

		CollectionBuildingManager.setMiscFileExtension(InsightConstants.MISC_FILE_EXTS);

		// make manager, get template
		manager = CollectionBuildingManager.getInstance(tci.getServerAddress(), tci.getServerPort());
		template = manager.getCollectionBuildingTemplate();

		// Only this branch sets the editMode field, so a session built with false stays in create
		// mode until editData is called.
		if (editMode) {
			// get existing data
			data = manager.getCollectionBuildingObject(tci, Insight.getInsightUser());

			this.editMode = true;
		}
		else {
			// set up new data
			data = manager.getNewCollectionBuildingObject(tci, Insight.getInsightUser());
		}
	}

	/**
	 * Gets the UI configuration for the InsightWizard.
	 *
	 * @return The UI configuration for the InsightWizard.
	 */
	public UIConfiguration getUIConfiguration() {
		UIConfiguration rc;

		// Created on first request and passed this object, so the configuration works on the same
		// parameters; later calls return that instance.
		if(uiConfig == null) {
			rc = uiConfig = new PersonalCollectionsUIConfiguration(this);
		} else {
			rc = uiConfig;
		}

		return rc;
	}

	public CollectionBuildingManager getCollectionBuildingManager()
	{
		return manager;
	}

	public CollectionBuildingObject getCollectionBuildingObject()
	{
		return data;
	}

	public CollectionBuildingTemplate getCollectionBuildingTemplate()
	{
		return template;
	}

	public List getMediaProcessingElements() {
		// With a current batch that has an element list, a new list of MediaImportElement wrappers
		// is built on every call, one per batch element. For example, a batch of 3 elements yields
		// 3 new wrappers each time. Because each wrapper's setStatus writes back to its batch
		// element, status changes reach the batch even though the wrappers are not cached.
		if(currentMediaBatch != null && currentMediaBatch.getBatchElements() != null) {
			List rc = new ArrayList();

			for (Iterator it = currentMediaBatch.getBatchElements().iterator();
					it.hasNext(); )
			{
				// Each batch element must be a MediaBatchElement, or the cast throws
				// ClassCastException.
				rc.add(new MediaImportElement((MediaBatchElement) it.next()));
			}

			return rc;
		}

		return mediaProcessingElements;
	}

	public SelectedEntityList getSelectedEntityList()
	{
		return selectedEntityList;
	}

	public void setSelectedEntityList(SelectedEntityList list)
	{
		selectedEntityList = list;
		// Any exception from the editor alert is caught and ignored, so the new list is stored
		// either way.
		if (editorView != null) {
			try {
				editorView.searchEntitiesUpdateAlert(false);
			}
			catch (Exception e) { }
		}
	}

	public boolean getEntitySearchResetMode()
	{
		return entitySearchResetMode;
	}

	public EntitySearchQuery getEntitySearchQuery()
	{
		return entitySearchQuery;
	}

	public void setEntitySearchResetMode(boolean entitySearchResetMode)
	{
		this.entitySearchResetMode = entitySearchResetMode;
		// Only switching reset mode on clears the editor's results; setting it to false just
		// stores the flag.
		if (this.entitySearchResetMode) {
			if (editorView != null) {
				editorView.resetResults();
			}
		}
	}

	public void setEntitySearchQuery(EntitySearchQuery entitySearchQuery)
	{
		this.entitySearchQuery = entitySearchQuery;
	}

	public void setAllSearchEntities(Vector entities)
	{
		// Replaces the selection with a list built from the given entities and the search view,
		// which is created if needed. Unlike setSelectedEntityList, the editor view is not
		// alerted.
		selectedEntityList = new SelectedEntityList(entities, getSearchView());
	}

	public void setEditorView(EditorView editorView)
	{
		this.editorView = editorView;
	}

	public EditorView getEditorView()
	{
		return editorView;
	}

	public void setExiting(boolean exiting)
	{
		this.exiting = exiting;
	}

	public boolean getExiting()
	{
		return exiting;
	}

	public PersonalCollectionsSearchView getSearchView()
	{
		PersonalCollectionsSearchView rc;

		// Created lazily like the UI configuration and given this object; later calls return the
		// same view.
		if(searchView == null) {
			rc = searchView = new PersonalCollectionsSearchView(this);
		} else {
			rc = searchView;
		}

		return rc;
	}

	public boolean isEditMode()
	{
		return editMode;
	}

	public void editData(CollectionBuildingObject data)
	{
		this.data = data;
		// Switches the session into edit mode on the given object, whatever the constructor chose.
		editMode = true;
		TrinityCollectionInfo theTCI = data.getTCI();
		// Copies the object's two privilege settings onto the first globally selected collection
		// whose keys agree with its TCI. Entries that are not TrinityCollectionInfo are skipped,
		// and a null list leaves everything unchanged.
		List list = CollectionConfiguration.SELECTED_COLLECTIONS;
		if (list != null) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof TrinityCollectionInfo) {
					TrinityCollectionInfo tci = (TrinityCollectionInfo) obj;
					if (CollectionKeyDistributor.keysAgree(theTCI, tci)) {
						tci.setPcUsrGrpMemberPrivs(theTCI.getPcUsrGrpMemberPrivs());
						tci.setPcNonUsrGrpMemberPrivs(theTCI.getPcNonUsrGrpMemberPrivs());
						// Stops at the first match, so later matching entries keep their
						// privileges.
						return;
					}
				}
			}
		}
	}

	public BaseTemplate getSelectedTemplate() {
		return selectedTemplate;
	}

	public void setSelectedTemplate(BaseTemplate template) {
		this.selectedTemplate = template;
	}

	public BaseTemplate getBaseTemplate(String templateName) {
		return getCollectionBuildingManager().getCatalogTemplate(templateName, true, true);
	}

	public String getSelectedThemeName () {
		// The theme name lives on the building object, not in this class, so it follows whatever
		// object editData installed.
		return getCollectionBuildingObject().getCollectionTheme();
	}

	public DefaultTheme getSelectedTheme () {
		return selectedTheme;
	}
	public void setSelectedTheme (String theme) {
		getCollectionBuildingObject().setCollectionTheme(theme);
	}
	public void setSelectedTheme (DefaultTheme theme) {
		// Stores the theme object and writes its name to the building object, so getSelectedTheme
		// and getSelectedThemeName agree. A null theme throws NullPointerException at getName
		// after the field is already set.
		this.selectedTheme = theme;
			setSelectedTheme(theme.getName());
	}


	public File getDataImportSourceFile() {
		return dataImportSourceFile;
	}

	public void setDataImportSourceFile(File dataImportSourceFile) {
		this.dataImportSourceFile = dataImportSourceFile;
	}

	public int getDataImportSourceType() {
		return dataImportSourceType;
	}

	public void setDataImportSourceType(int dataImportSourceType) {
		this.dataImportSourceType = dataImportSourceType;
	}

	public int getDataImportCSVDelimiter() {
		return dataImportCSVDelimiter;
	}

	public void setDataImportCSVDelimiter(int dataImportCSVDelimiter) {
		this.dataImportCSVDelimiter = dataImportCSVDelimiter;
	}

	public String getDataImportOtherDelimiterValue() {
		return dataImportOtherDelimiterValue;
	}

	public void setDataImportOtherDelimiterValue(String dataImportOtherDelimiterValue) {
		this.dataImportOtherDelimiterValue = dataImportOtherDelimiterValue;
	}

	public List getDataImportDataMappings() {
		return dataImportDataMappings;
	}

	public void setDataImportDataMappings(List dataImportDataMappings) {
		this.dataImportDataMappings = dataImportDataMappings;
	}

	public DataImportModule getDataImportModule() {
		return dataImportModule;
	}

	public void setDataImportModule(DataImportModule dataImportModule) {
		this.dataImportModule = dataImportModule;
	}


	public IMediaBatch getCurrentMediaBatch() {
		return currentMediaBatch;
	}

	/**
	 * Changes what getMediaProcessingElements returns: a batch with elements takes priority over
	 * the fallback list.
	 */
	public void setCurrentMediaBatch(IMediaBatch currentMediaBatch) {
		this.currentMediaBatch = currentMediaBatch;
	}


	public DefaultTableElement[] getPublishableMedia() {
		return publishableMedia;
	}

	public void setPublishableMedia(DefaultTableElement[] publishableMedia) {
		this.publishableMedia = publishableMedia;
	}

	public DefaultTableElement[] getUnPublishedMedia() {
		return unPublishedMedia;
	}

	public void setUnPublishedMedia(DefaultTableElement[] unPublishedMedia) {
		this.unPublishedMedia = unPublishedMedia;
	}

	public boolean isProcessing() {
		return processing;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}

	public boolean isCatalogTemplateMode() {
		return catalogTemplateMode;
	}

	public void setCatalogTemplateMode(boolean catalogTemplateMode) {
		this.catalogTemplateMode = catalogTemplateMode;
	}

	public List getMediaBatchList() {
		return mediaBatchList;
	}

	public void setMediaBatchList(List mediaBatchList) {
		this.mediaBatchList = mediaBatchList;
	}

	public List getCollectionMappingStandards() {
		return collectionMappingStandards;
	}

	public void setCollectionMappingStandards(List collectionMappingStandards) {
		this.collectionMappingStandards = collectionMappingStandards;
	}

	public int getDataImportFileEncoding() {
		return dataImportFileEncoding;
	}

	public void setDataImportFileEncoding(int dataImportFileEncoding) {
		this.dataImportFileEncoding = dataImportFileEncoding;
	}

	/**
	 * Defaults to true until a step sets it.
	 */
	public boolean isMostRecentlyEditedTemplateIsNew() {
		return mostRecentlyEditedTemplateIsNew;
	}

	public void setMostRecentlyEditedTemplateIsNew(
		boolean mostRecentlyEditedTemplateIsNew)
	{
		this.mostRecentlyEditedTemplateIsNew = mostRecentlyEditedTemplateIsNew;
	}

	public void setUploadSourceImage(boolean uploadSourceImage) {
		this.uploadSourceImage = uploadSourceImage;
	}
	public boolean getUploadSourceImage() {
		return uploadSourceImage;
	}

	public boolean isImportBook() {
		return importBook;
	}

	public void setImportBook(boolean importBook) {
		this.importBook = importBook;
	}
	/**
	 * Like the other flags below the theme methods, the book flags are only stored and returned,
	 * and setting them alerts no view.
	 */
	public boolean getBuildBook() {
		return buildBook;
	}

	public void setBuildBook(boolean buildBook) {
		this.buildBook = buildBook;
	}

}
