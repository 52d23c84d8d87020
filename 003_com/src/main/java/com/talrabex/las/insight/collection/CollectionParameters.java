/*
 * Holds the working state of one collection-building session: the building manager, template and
 * building object fetched at construction, plus editor, theme, data-import and media-batch
 * settings that callers store and read back. The constructor either loads the existing building
 * object for edit mode or requests a new one from the manager. Most setters only store a value,
 * but a few have side effects: the selected entity list and the reset mode push updates to a
 * registered editor view, and the theme name is kept on the building object rather than in a field
 * here. Media processing elements are rebuilt from the current media batch whenever that batch has
 * elements.
 */
package com.talrabex.las.insight.collection;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.pcm.editor.EditorView;
import com.talrabex.insight.client.pcm.editor.SelectedEntityList;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.dataimport.DataImportModule;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.iface.UIConfiguration;
import com.talrabex.insight.core.util.DefaultTheme;
import com.talrabex.insight.server.InsightUser;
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

public class CollectionParameters {

    /**
     * These three are assigned in the constructor and no method here replaces them; the template
     * comes from this manager, and data is either loaded or created through it.
     */
    CollectionBuildingManager manager = null;
    CollectionBuildingTemplate template = null;
    CollectionBuildingObject data = null;

    /**
     * Fallback list that getMediaProcessingElements returns when there is no current batch or the
     * batch has no element list.
     */
    private List mediaProcessingElements = new ArrayList();
    /* the list of entities selected in the Search Entities editor */
    SelectedEntityList selectedEntityList = null;
    /* a copy of the SearchQuery used in the Search Entities editor */
    EntitySearchQuery entitySearchQuery = null;
    /* flag indicating if the search results need to be reset */
    boolean entitySearchResetMode = true;
    /* the SearchQuery editor view - this is so we can reset it if needed */
    EditorView editorView = null;

    /**
     * Only the edit branch of the three-argument constructor sets this to true, and there is no
     * setter, so sessions built for a new collection keep it false.
     */
    protected boolean editMode;
    protected boolean catalogTemplateMode;

    protected boolean mostRecentlyEditedTemplateIsNew = true;
    protected UIConfiguration uiConfig;
    protected BaseTemplate selectedTemplate;
    protected DefaultTheme selectedTheme;

    protected boolean exiting = false;

    protected File dataImportSourceFile = null;
    /**
     * The int import settings default to 0 and, like the other import fields, change only through
     * their setters.
     */
    protected int dataImportSourceType = 0;
    protected int dataImportCSVDelimiter = 0;
    protected String dataImportOtherDelimiterValue = null;
    protected List dataImportDataMappings = null;
    protected DataImportModule dataImportModule = null;
    protected int dataImportFileEncoding = 0;

    protected boolean processing = false;

    /**
     * When non-null and holding a non-null element list, this batch takes precedence over
     * mediaProcessingElements in getMediaProcessingElements.
     */
    protected IMediaBatch currentMediaBatch = null;
    protected List mediaBatchList = null;

    protected DefaultTableElement[] publishableMedia = null;
    protected DefaultTableElement[] unPublishedMedia = null;

    protected boolean uploadSourceImage = false;

    protected List collectionMappingStandards = null;

    /**
     * Creation mode: delegates with editMode false, so the manager is asked for a new building
     * object.
     */
    public CollectionParameters(InsightUser insightUser, TrinityCollectionInfo tci) throws CollectionBuildingIOException {
        this(insightUser, tci, false);
    }

    /**
     * tci must be non-null because its server address and port are read first; a
     * CollectionBuildingIOException from the manager calls propagates to the caller.
     */
    public CollectionParameters(InsightUser insightUser, TrinityCollectionInfo tci, boolean editMode) throws CollectionBuildingIOException {
        manager = CollectionBuildingManager.getInstance(tci.getServerAddress(), tci.getServerPort());
        template = manager.getCollectionBuildingTemplate();
        // Edit mode loads the existing building object for this collection and user; otherwise a
        // new one is obtained and editMode keeps its default of false.
        if (editMode) {
            data = manager.getCollectionBuildingObject(tci, insightUser);
            this.editMode = true;
        } else {
            data = manager.getNewCollectionBuildingObject(tci, insightUser);
        }
    }

    public CollectionBuildingManager getCollectionBuildingManager() {
        return manager;
    }

    public CollectionBuildingObject getCollectionBuildingObject() {
        return data;
    }

    public CollectionBuildingTemplate getCollectionBuildingTemplate() {
        return template;
    }

    /**
     * With a populated batch, each call builds a new list of new MediaImportElement wrappers, so
     * changes to the returned list do not reach the batch. For example, a batch with three
     * elements yields a fresh three-item list in the batch's iteration order.
     */
    public List getMediaProcessingElements() {
        if (currentMediaBatch != null && currentMediaBatch.getBatchElements() != null) {
            List rc = new ArrayList();
            Iterator it = currentMediaBatch.getBatchElements().iterator();
            while (it.hasNext()) {
                rc.add(new MediaImportElement((MediaBatchElement) it.next()));
            }
            return rc;
        }
        // Returned by reference, so callers share this list with the instance.
        return mediaProcessingElements;
    }

    public SelectedEntityList getSelectedEntityList() {
        return selectedEntityList;
    }

    public void setSelectedEntityList(SelectedEntityList list) {
        // The list is stored before the alert so the editor view sees the new selection when
        // notified.
        selectedEntityList = list;
        if (editorView != null) {
            /* notify the editor view that the selected entities have changed */
            try {
                // Any exception from the alert is ignored, so the assignment above stands even if
                // notification fails.
                editorView.searchEntitiesUpdateAlert(false);
            } catch (Exception e) {
            }
        }
    }

    public boolean getEntitySearchResetMode() {
        return entitySearchResetMode;
    }

    public EntitySearchQuery getEntitySearchQuery() {
        return entitySearchQuery;
    }

    public void setEntitySearchResetMode(boolean entitySearchResetMode) {
        this.entitySearchResetMode = entitySearchResetMode;
        // Only a true value with a registered editor view triggers resetResults; setting false, or
        // any call made before setEditorView, just stores the flag.
        if (this.entitySearchResetMode && editorView != null) {
            editorView.resetResults();
        }
    }

    public void setEntitySearchQuery(EntitySearchQuery entitySearchQuery) {
        this.entitySearchQuery = entitySearchQuery;
    }

    public void setEditorView(EditorView editorView) {
        // Registers the view that setSelectedEntityList and setEntitySearchResetMode notify;
        // passing null turns those notifications off.
        this.editorView = editorView;
    }

    public EditorView getEditorView() {
        return editorView;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    public boolean getExiting() {
        return exiting;
    }

    public boolean isEditMode() {
        return editMode;
    }

    // accessors to the catalog UI template
    public BaseTemplate getSelectedTemplate() {
        return selectedTemplate;
    }

    public void setSelectedTemplate(BaseTemplate template) {
        selectedTemplate = template;
    }

    public BaseTemplate getBaseTemplate(String templateName) {
        // Fetches a catalog template by name through the manager on each call; unlike
        // setSelectedTemplate, the result is not stored here.
        return getCollectionBuildingManager().getCatalogTemplate(templateName, true, true);
    }

    // accessors to the UI theme
    public String getSelectedThemeName() {
        // Reads the name from the building object rather than from selectedTheme, so it reflects
        // the last name passed to either setSelectedTheme overload.
        return getCollectionBuildingObject().getCollectionTheme();
    }

    public DefaultTheme getSelectedTheme() {
        return selectedTheme;
    }

    public void setSelectedTheme(String theme) {
        // Updates only the building object and leaves selectedTheme unchanged, so getSelectedTheme
        // may afterwards return a theme whose name differs from getSelectedThemeName.
        getCollectionBuildingObject().setCollectionTheme(theme);
    }

    public void setSelectedTheme(DefaultTheme theme) {
        // theme must be non-null because its name is read next; the object is kept here and its
        // name is written to the building object through the String overload.
        selectedTheme = theme;
        setSelectedTheme(theme.getName());
    }

    public File getDataImportSourceFile() {
        return this.dataImportSourceFile;
    }

    public void setDataImportSourceFile(File dataImportSourceFile) {
        this.dataImportSourceFile = dataImportSourceFile;
    }

    public int getDataImportSourceType() {
        return this.dataImportSourceType;
    }

    public void setDataImportSourceType(int dataImportSourceType) {
        this.dataImportSourceType = dataImportSourceType;
    }

    public int getDataImportCSVDelimiter() {
        return this.dataImportCSVDelimiter;
    }

    public void setDataImportCSVDelimiter(int dataImportCSVDelimiter) {
        this.dataImportCSVDelimiter = dataImportCSVDelimiter;
    }

    public String getDataImportOtherDelimiterValue() {
        return this.dataImportOtherDelimiterValue;
    }

    public void setDataImportOtherDelimiterValue(String dataImportOtherDelimiterValue) {
        this.dataImportOtherDelimiterValue = dataImportOtherDelimiterValue;
    }

    public List getDataImportDataMappings() {
        return this.dataImportDataMappings;
    }

    public void setDataImportDataMappings(List dataImportDataMappings) {
        this.dataImportDataMappings = dataImportDataMappings;
    }

    public DataImportModule getDataImportModule() {
        return this.dataImportModule;
    }

    public void setDataImportModule(DataImportModule dataImportModule) {
        this.dataImportModule = dataImportModule;
    }

    public IMediaBatch getCurrentMediaBatch() {
        return currentMediaBatch;
    }

    public void setCurrentMediaBatch(IMediaBatch currentMediaBatch) {
        // Replacing or clearing this changes what getMediaProcessingElements returns; null makes
        // it fall back to mediaProcessingElements.
        this.currentMediaBatch = currentMediaBatch;
    }

    public DefaultTableElement[] getPublishableMedia() {
        return publishableMedia;
    }

    public void setPublishableMedia(DefaultTableElement[] publishableMedia) {
        // Both media arrays are stored and returned by reference, so changes made through one
        // holder are visible through the other.
        this.publishableMedia = publishableMedia;
    }

    public DefaultTableElement[] getUnPublishedMedia() {
        return unPublishedMedia;
    }

    public void setUnPublishedMedia(DefaultTableElement[] unPublishedMedia) {
        this.unPublishedMedia = unPublishedMedia;
    }

    public boolean isProcessing() {
        return this.processing;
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
        // Stored by reference and not used by getMediaProcessingElements, which reads only
        // currentMediaBatch.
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

    public boolean isMostRecentlyEditedTemplateIsNew() {
        return mostRecentlyEditedTemplateIsNew;
    }

    public void setMostRecentlyEditedTemplateIsNew(boolean mostRecentlyEditedTemplateIsNew) {
        // Starts true when the instance is created and changes only through this setter.
        this.mostRecentlyEditedTemplateIsNew = mostRecentlyEditedTemplateIsNew;
    }

    public void setUploadSourceImage(boolean uploadSourceImage) {
        // This class stores the flag without acting on it; only getUploadSourceImage reads it
        // back.
        this.uploadSourceImage = uploadSourceImage;
    }

    public boolean getUploadSourceImage() {
        return uploadSourceImage;
    }

}
