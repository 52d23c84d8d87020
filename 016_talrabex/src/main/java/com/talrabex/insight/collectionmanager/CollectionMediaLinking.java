package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.collectionmanager.util.MediaBatchLinkingInfo;
import com.talrabex.insight.core.catalog.iface.BaseEntityField;
import com.talrabex.insight.core.catalog.iface.IEntityField;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.DefaultTableElement;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchElement;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CollectionMediaLinking extends CollectionMediaBase implements CoreUtilities.TextConsumer, CollectionConstants {
    private static final String FILE_NOT_THERE = CollectionManager.getDisplayResource("cmm:FILE_NOT_THERE");
    private static final String FILE_NOT_FILE = CollectionManager.getDisplayResource("cmm:FILE_NOT_FILE");

    // This is the warning for if the mapping file is valid but isn't a recognizable format
    private static final String FILE_NOT_COMPAT = CollectionManager.getDisplayResource("cmm:FILE_NOT_COMPAT");
    private static final String LINKING_SUCCESS = CollectionManager.getDisplayResource("LINKING_SUCCESS");
    private static final String LINKING_PROGRESS = CollectionManager.getDisplayResource("LINKING_PROGRESS");
    private static final String LINKING_ERROR = CollectionManager.getDisplayResource("LINKING_ERROR");

    // Linked fields of the collection template, sorted by display name
    protected List linkedFieldList;
    protected Map linkingInfoMap = new HashMap();
    protected MediaBatchLinkingInfo linkingInfo;


    // Constructors -----------------
    public CollectionMediaLinking(UINode uiNode, CollectionParameters params) {
        super(uiNode, params);

        // Registers the null-keyed linking state that is used until a real batch is selected; this
        // must run before any getter reads linkingInfo.
        newBatch(null);

        linkedFieldList = new ArrayList(getCollectionBuildingObject().getCollectionTemplate().getLinkedFields());
        // Sorting by display name fixes the choice order in getMappingFieldName, where the first
        // entry gets auto-selected; a null display name would throw here.
        Collections.sort(linkedFieldList, new Comparator() {
            public int compare(Object o1, Object o2) {
                BaseEntityField f1 = (BaseEntityField)o1;
                BaseEntityField f2 = (BaseEntityField)o2;
                String name1 = f1.getDisplayName();
                String name2 = f2.getDisplayName();
                return name1.compareTo(name2);
            }
        });
    }

    /**
     * Keeps one MediaBatchLinkingInfo per batch, including null, so switching back to a batch
     * restores its mode, mapping file and field choice.
     */
    public void newBatch(IMediaBatch batch) {
        linkingInfo = (MediaBatchLinkingInfo) linkingInfoMap.get(batch);
        if (linkingInfo == null) {
            linkingInfo = new MediaBatchLinkingInfo();
            if (batch != null) {
                // A new batch starts with the field named by the batch's stored mapping field ID;
                // if the template has no field for that ID, the name keeps its default.
                IEntityField field = params.getCollectionBuildingObject().getCollectionTemplate().getEntityFieldByID(batch.getMappingFieldID());
                if (field != null) {
                    linkingInfo.setMappingFieldName(field.getDisplayName());
                }
            }
            linkingInfoMap.put(batch, linkingInfo);
        }
        clearStatus();
    }

    protected String getOwnerTabName() {
        return "linking_tab";
    }

    // Lets us link by filename
    public void onMediaFilename(IWEventBase uiEvent)
            throws InsightWizardException {
        IWSelectEvent sEvent = (IWSelectEvent) uiEvent;
        List objs = sEvent.getSelectedObjects();
        // Only the first selected object is read; an empty selection throws here.
        SelectionItem item = (SelectionItem) objs.get(0);

        if (item.isSelected()) {
            linkingInfo.setMediaNoMap(false);
            linkingInfo.setExternalMapping(false);
            // Deselecting this option does nothing; the option being selected sets the other
            // flags.
            fireMappingEnableEvent(false);
        }
    }

    // Lets us link by external file
    public void onMediaExternalFile(IWEventBase uiEvent)
            throws InsightWizardException {
        IWSelectEvent sEvent = (IWSelectEvent) uiEvent;
        List objs = sEvent.getSelectedObjects();
        SelectionItem item = (SelectionItem) objs.get(0);

        linkingInfo.setExternalMapping(item.isSelected());

        // The stored path is applied again so that the mapping file and status are checked anew
        // when the user returns to this mode.
        if (linkingInfo.isExternalMapping()) {
            linkingInfo.setMediaNoMap(false);
            fireMappingEnableEvent(true);
            setMappingFilePath(linkingInfo.getMappingFilePath());
        }
    }

    // Turns off linking and clears the link identifiers of the current batch
    public void onMediaNoMap(IWEventBase uiEvent)
            throws InsightWizardException {
        IWSelectEvent sEvent = (IWSelectEvent) uiEvent;
        List objs = sEvent.getSelectedObjects();
        SelectionItem item = (SelectionItem) objs.get(0);

        linkingInfo.setMediaNoMap(item.isSelected());

        // Clearing the link identifiers also puts each element's object key field ID back, so
        // earlier links are undone in memory; nothing is saved until onApplyMappings.
        if (linkingInfo.isMediaNoMap()) {
            IMediaBatch batch = params.getCurrentMediaBatch();
            Iterator iter = batch == null ? Collections.EMPTY_LIST.iterator() : batch.getBatchElements().iterator();
            IMediaBatchElement element = null;

            while (iter.hasNext()) {
                element = (IMediaBatchElement) iter.next();
                element.setLinkIdentifier(null);
                ((MediaBatchElement)element).restoreObjectKeyFieldID();
            }

            linkingInfo.setExternalMapping(false);
            fireMappingEnableEvent(false);

            clearStatus();
        }
    }

    // This method is called when the BrowseMapFiles button is pressed
    public void onBrowseMapFiles(IWEventBase uiEvent)
            throws InsightWizardException {
        File files[] = ((IWFilePickEvent) uiEvent).getFilePicks();
        String filePath = "";

        // A cancelled or empty pick leaves the path empty, and then nothing changes.
        if (files.length != 0 && files[0] != null) {
            filePath = files[0].getAbsolutePath();
        }

        if (!filePath.equals("")) {
            setMappingFilePath(filePath);
            fireRefreshEvent();
        }
    }

    public Boolean getMediaNoMap() {
        // This getter also pushes the enable state to the mapping controls, because the UI reads
        // it on refresh; an enable failure is ignored so that the value is still returned.
        try {
            fireMappingEnableEvent(!linkingInfo.isMediaNoMap());
        } catch (InsightWizardException e) {
            // Nothing to do
        }

        return new Boolean(linkingInfo.isMediaNoMap());
    }

    public Boolean getFileMapping() {
        // Filename linking is the default mode, meaning neither external mapping nor no-map is
        // set.
        return new Boolean(!linkingInfo.isExternalMapping() && !linkingInfo.isMediaNoMap());
    }

    public Boolean getExternalMapping() {
        return new Boolean(linkingInfo.isExternalMapping());
    }

    public String getMappingFilePath() {
        return linkingInfo.getMappingFilePath();
    }

    public String getPreviewColumnName() {
        return linkingInfo.getMappingFieldName();
    }

    /*
     * We set the mapping file path, then we check the file to make sure it
     * exists.  If the file doesn't exist, then we clear the List of mappings and
     * set the current mapping file to null.  If the file does exist, then we
     * use it as the mapping file.
     *
     * @param String filePath		This is the new path of the mapping file.
     */
    public void setMappingFilePath(String filePath)
            throws InsightWizardException {
        // The path is stored even if it is invalid, so the field shows what was typed; only the
        // mapping file itself is reset.
        linkingInfo.setMappingFilePath(filePath);

        // If passed in path is empty, then we only clear the status
        if (filePath.equals("")) {
            clearStatus();
            return;
        }

        File file = new File(filePath);

        // Make sure that the file is there
        if (file.exists() && file.canRead()) {
            // Make sure that the file is not a directory, if it is a directory, then we show a warning
            if (file.isDirectory()) {
                linkingInfo.setMappingRelationList(Arrays.asList(CoreConsts.EMPTY_STRING_ARRAY));
                linkingInfo.setMappingFile(null);
                showWarningStatus(FILE_NOT_FILE);
            } else {
                linkingInfo.setMappingFile(file);
            }
        } else {
            linkingInfo.setMappingRelationList(Arrays.asList(CoreConsts.EMPTY_STRING_ARRAY));
            linkingInfo.setMappingFile(null);
            showWarningStatus(FILE_NOT_THERE);
        }

        updateStatus();
    }

    /*
     * This method is used by the readFile method to add various items to the
     * List named tableList.
     *
     * @param String line			This is the line of text read in from the file.
     * @param Object object			This is the List that receives the table elements.
     */
    public boolean consumeLine(String line, Object tableListObj) {
        // Every branch returns true, so lines that are blank, malformed or unmatched are skipped
        // without stopping the read.
        if (line == null || (line = line.trim()).equals("")) {
            return true;
        }

        StringTokenizer tokens = new StringTokenizer(line, "\t");

        // Only lines with exactly two tab-separated fields, a source filename and a key, are used;
        // lines with more or fewer are ignored.
        if (tokens.countTokens() != 2) {
            return true;
        }

        IMediaBatch batch = params.getCurrentMediaBatch();

        if (batch == null || batch.getBatchElements() == null) {
            return true;
        }

        String fileName = tokens.nextToken().trim();
        String keyField = tokens.nextToken().trim();

        IMediaBatchElement element = batch.getBatchElementBySourceFilename(fileName);

        if (element != null) {
            int status = element.getStatus();

            // Only elements with status 1 or 3 are linkable; any other status is skipped before
            // the link identifier is touched.
            if (status == 1 || status == 3) {
                linkingInfo.setLinkableElementsExist(true);
            } else {
                return true;
            }

            // The first line for a filename wins; later duplicates neither overwrite its link nor
            // add a second row.
            if (linkingInfo.getPreviewFilenames().contains(fileName)) {
                // We have seen this file already
                return true;
            }

            // Found the source file, so set the link identifier
            element.setLinkIdentifier(keyField);

            // Generate an entry in the table to display...
            String keyDisplay = keyField; // assume equal if linking info is incomplete...

            // For example, file "a.tif" with key "K2" shows as "* K2" when the element's link is
            // complete and changed.
            if (element.linkingInfoIsComplete() && element.isLinkModified()) {
                keyDisplay = "* " + keyField; // indicate that this is a new value...
            }

            ((List) tableListObj).add(new DefaultTableElement(new String[]{ fileName, keyDisplay }));
            linkingInfo.getPreviewFilenames().add(fileName); // remember that we have seen this file in the link file...
        }

        return true;
    }

    /*
     * This method creates and returns a List of the linked field display names
     * in the current collection building object.
     *
     * @return 				This is the List of entity field display names.
     */
    public List getMappingFieldName() {
        SelectionItem selectedItem = null;
        String fieldName = null;
        List mappingFieldNames = new ArrayList();
        boolean gotSelectedMapping = false;

        for (int i = 0; i < linkedFieldList.size(); i++) {
            fieldName = ((BaseEntityField) linkedFieldList.get(i)).getDisplayName();

            if (gotSelectedMapping) {
                // Already selected a mapping...
                selectedItem = new SelectionItem(fieldName, false);
            } else if (!linkingInfo.getMappingFieldName().equals("") || i != 0) {
                // If this field name is already selected
                if (linkingInfo.getMappingFieldName().equals(fieldName)) {
                    selectedItem = new SelectionItem(fieldName, true);
                    gotSelectedMapping = true;
                } else {
                    selectedItem = new SelectionItem(fieldName, false);
                }
            } else { // current mapping field name is empty and i is 0..., auto-select first fieldName...
                gotSelectedMapping = true;
                selectedItem = new SelectionItem(fieldName, true);
                // Stores the auto-selected name so that later getMappingRelations calls pass a
                // non-empty name.
                linkingInfo.setMappingFieldName(fieldName);
            }

            mappingFieldNames.add(selectedItem);
        }

        return mappingFieldNames;
    }

    /*
     * This method sets the entity field display name using the name found in the
     * selection item.
     *
     * @param SelectionItem	selectedItem	This is the current selected item, using the mappingFieldNames list.
     */
    public void setMappingFieldName(SelectionItem selectedItem)
            throws InsightWizardException {
        linkingInfo.setMappingFieldName((String) selectedItem.getListObject());

        logInfo("onFieldNameSelected: " + linkingInfo.getMappingFieldName());

        fireRefreshEvent();
    }

    /*
     * This method returns a List of the mapping relations for the mapping file
     * that is currently selected.
     *
     * @return 				This is the List of mapping relations.
     */
    public List getMappingRelations()
            throws InsightWizardException {
        // Return an empty list while processing...
        if (params.isProcessing()) {
            return Arrays.asList(CoreConsts.EMPTY_STRING_ARRAY);
        }

        if (!linkingInfo.getMappingFieldName().equals("") && params.getCurrentMediaBatch() != null) {
            // The display name must resolve to a field, or getID throws; this writes the field
            // choice onto the batch every time relations are read.
            params.getCurrentMediaBatch().setMappingFieldID(params.getCollectionBuildingObject().getCollectionTemplate()
                    .getEntityFieldByDisplayName(linkingInfo.getMappingFieldName()).getID());
        }

        // Only try to read the file if there is one and mapping is enabled
        if (linkingInfo.getMappingFile() == null || linkingInfo.isMediaNoMap()) {
            linkingInfo.setMappingRelationList(new ArrayList());
            return linkingInfo.getMappingRelationList();
        }

        List displayList = new ArrayList();

        // Resets the duplicate tracking and the linkable flag before each reread, because
        // consumeLine updates both.
        linkingInfo.getPreviewFilenames().clear();
        linkingInfo.setLinkableElementsExist(false);
        // If the read fails, the old relation list stays in place, unless nothing was collected.
        if (CoreUtilities.readFile(linkingInfo.getMappingFile(), this, displayList)) {
            linkingInfo.setMappingRelationList(displayList);
        }

        // The incompatible-file warning needs at least one linkable element; otherwise an empty
        // result may only mean the batch has no processed media yet.
        if (displayList.size() == 0) {
            linkingInfo.setMappingRelationList(Arrays.asList(CoreConsts.EMPTY_STRING_ARRAY));

            // If there is at least one image that could be linked,
            // then this means we have an invalid file
            // otherwise, we are under the assumption that we havn't read the collection yet
            // and until we do that we don't know if the mapping is valid or not.
            if (linkingInfo.isLinkableElementsExist()) {
                showWarningStatus(FILE_NOT_COMPAT);
            }
        }

        return linkingInfo.getMappingRelationList();
    }

    public String[] getMappingBrowseTypes() {
        String strs[] = new String[1];
        strs[0] = "txt";
        return strs;
    }

    /*
     * This method fires the mapping enable event, then the refresh event.
     */
    protected void fireMappingEnableEvent(boolean enable) throws InsightWizardException {
        // guard against latent/continuation events by causing no-op
        if (linkingInfo.isFiringEnableEvent()) {
            return;
        }

        linkingInfo.setFiringEnableEvent(true);

        // If this throws, the firing flag stays true and every later call becomes a no-op.
        createAndFireEnableEvent("event_media_mapping_enable", enable);

        linkingInfo.setFiringEnableEvent(false);

        // We know that if this event changed anything, then we should fire a refresh event, so we do that
        fireRefreshEvent();
    }

    public void onApplyMappings(IWEventBase uiEvent)
            throws InsightWizardException {
        try {
            // Set current status to be processing
            showInfoStatus(LINKING_PROGRESS);

            // Database...Update!
            boolean rval = params.getCollectionBuildingManager().saveMediaBatchElements(
                    params.getCollectionBuildingObject(), params.getCurrentMediaBatch());

            if (rval) {
                showInfoStatus(LINKING_SUCCESS);
            } else {
                showErrorStatus(LINKING_ERROR);
            }

            // Clears the cached media lists so that they are rebuilt after the save.
            params.setUnPublishedMedia(null);
            params.setPublishableMedia(null);

            // Force disable immediately
            fireApplyEnableEvent(false);
            fireRefreshEvent();
        } catch (CollectionBuildingIOException e) {
            // Any failure while saving is reported as a linking error
            showErrorStatus(LINKING_ERROR);
        }
    } // end of onApplyMappings

    protected void fireApplyEnableEvent(boolean enable) {
        createAndFireEnableEvent("event_apply_enable", enable);
    }

    public void onLateActivate(IWEventBase uiEvent)
            throws InsightWizardException {
        super.onLateActivate(uiEvent);

        // force rebuild of the message cache...
        getMessageList();

        // force update of messages again. latent events corrupt things...
        fireMappingEnableEvent(!linkingInfo.getMappingFilePath().equals(""));
        fireRefreshEvent();
    }

    // Do nothing that the base class would do
    public void setupDropTarget()
            throws InsightWizardException {
    }

    public void updateStatus() {
        // Status is drawn only while this tab is the current one, so refreshes for a hidden tab do
        // not overwrite another tab's status.
        if (CollectionMediaBase.getCurrentTabModel() instanceof CollectionMediaLinking) {
            super.updateStatus();
        }
    }

    public void fireRefreshEvent() {
        refreshUI();
        updateStatus();
    }
}

// End of class CollectionMediaLinking
