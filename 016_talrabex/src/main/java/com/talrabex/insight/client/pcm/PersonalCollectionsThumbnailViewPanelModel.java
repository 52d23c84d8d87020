package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.PageCalculator;
import com.talrabex.insight.client.pcm.editor.EntityThumbnail;
import com.talrabex.insight.client.pcm.editor.SelectedEntityList;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;

import java.util.Vector;

/**
 * This panel displays a thumbnail view of the results of a search.
 * It contains 3 buttons; Select None, Select all on this page
 * and Select Everything, plus paging controls.
 *
 */

public class PersonalCollectionsThumbnailViewPanelModel extends PersonalCollectionsBasePaneModel
{
    /**
     * PAGE_SIZE is how many thumbnails to display per page.
     *
     */
    protected static final int PAGE_SIZE = 50;

    /**
     *  Debug output routine.
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, Debug.MEDIUM);
    }

    /**
     *  Debug output routine.
     */
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("PersonalCollectionsThumbnailViewPanelModel: " + msg, debugLevel);
    }

    // ===================================================================
    //                           V A R I A B L E S
    // ===================================================================

    /**
     *  Flag indicating whether or not components are initialized.
     */
    private boolean initialized = false;

    /**
     * Holds the ID of the event that last activated this panel. postEventNotification() clears it
     * and refreshes the paging buttons once, so the refresh happens only on the first event after
     * an activation.
     */
    private String activationID = null;


    /**
     * The thumbnail view object that rests within this UI Node
     */
    protected PersonalCollectionsThumbnailView thumbnailView = null;

    /**
     * A reference to the child model that displays the individual thumbnail images
     */
    protected PersonalCollectionsThumbnailViewerModel tv;

    /**
     * Set while results are being populated; prevents a second populateResults() from starting
     */
    protected boolean populating = false;

    /**
     * Paging controls center around this object.  This is an object created specifically
     * to calculate paging information.  We can change the start and end indexes of a
     * pages here, and this object will tell us what the correct sub-set of superset should be.
     */
    protected PageCalculator tvPagePosition = null;

    // =========================================
    //               Paging stuff
    // =========================================

    protected PageCalculator pCalculator;

    /**
     * Page size used by pCalculator. The constructor sets it to PAGE_SIZE, so both calculators
     * split results into pages of 50.
     */
    protected int pageSize;


    /**
     * Display format for the page label when there is exactly one page. It is filled with the page
     * number and the page count.
     */
    protected String pageData;

    /**
     * Display format for the page label when there is more than one page. It takes the same two
     * arguments as pageData.
     */
    protected String pageDataPlural;

    /**
     * Display format for the record range label. It is filled with the first record number, the
     * last record number and the total.
     */
    protected String rangeData;

    /**
     * Text shown instead of the range label when the result count is zero.
     */
    protected String noRangeData;


    //================================================================================
    //                                C O N S T R U C T O R
    //================================================================================
    /**
     * Constructor; calls super class for initialization then sets up the thumbnail view
     * paging controls.
     *
     * @param node This is passed up to the super class.
     * @param collectionParameters This is passed up to the super class.
     */
    public PersonalCollectionsThumbnailViewPanelModel(UINode node, CollectionParameters collectionParameters)
    {
        super(node, collectionParameters);

        // Create and set up paging
        tvPagePosition = new PageCalculator(PAGE_SIZE);

        // Create and init thumbnailView object
        thumbnailView = new PersonalCollectionsThumbnailView(this);

        // Reset mode makes the child viewer rerun the search on its next activation. The viewer
        // then turns the flag off.
        setEntitySearchResetMode(true);

        // The thumbnail view listens to search events so it can fill this panel when results
        // arrive.
        getSearchView().entitySearchController.addSearchListener(thumbnailView);

        // =========================================================================
        //                  PAGING SECTION
        // =========================================================================
        pageSize = PAGE_SIZE;

        pageData = getUINode().getUIManager().getDisplayResource("pcm:PAGE_DATA");

        pageDataPlural = getUINode().getUIManager().getDisplayResource("pcm:PAGE_DATA_PLURAL");

        rangeData = getUINode().getUIManager().getDisplayResource("pcm:RECORD_DATA");

        noRangeData = getUINode().getUIManager().getDisplayResource("pcm:NO_RECORDS");

        // pCalculator drives the paging buttons and labels. tvPagePosition is a separate
        // calculator that tracks the page position used when filling the thumbnail view.
        pCalculator = new PageCalculator(pageSize);
        // -------------------------------------------------------------------------
    }

    /**
     * Called when this UINode is activated
     *
     * @param event
     *
     * @throws InsightWizardException
     */
    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        super.onActivate(event);

        // The current task's name is published as CURRENT_TASK_ID only for personal collections,
        // so resources can refer to the active step.
        if (getCollectionBuildingObject().isPersonalCollection())
        {
            String stepID = getUINode().getUIManager().getWizard().getNavigationMap().getCurrentTask().getName();

            UIManager.getResourceManager().addDictionaryEntry("CURRENT_TASK_ID", stepID);
        }

        activationID = event.getEventID();

        // Make sure components are initialized.
        if (!initialized)
        {
            showInfoStatus("pcm:LOADING");

            try {
                // If the viewer lookup fails, tv stays null and later calls such as
                // populateResults() and getShownElements() will throw.
                tv = (PersonalCollectionsThumbnailViewerModel)getUINode().getChildModelByID("viewer");
            }
            catch (InsightWizardException iwe) {
                logException("Failed getting the Viewer", iwe);
            }
            // Puts the pager on page 1 with a placeholder count of one page. This happens before
            // any results exist, so the buttons start in a consistent state.
            pagingControlReset();

            // Make the buttons invisible -- they'll be shown later.
            setSelectNoneButtonVisible(false);
            setSelectAllButtonVisible(false);
            setSelectEverythingButtonVisible(false);

            // updateStatus() is called again after the if/else below, so on the first activation
            // the status is refreshed twice.
            updateStatus();

            initialized = true;
        }

        // Resetting the search window (query part)
        else if (getEntitySearchResetMode())
        {
            // A search rerun is pending because the viewer reruns the search while reset mode is
            // on, so the panel shows the loading message.
            showInfoStatus("pcm:LOADING");
        }
        else
        {
            showInfoStatus("pcm:MSG_INFO_CLICK_TO_SELECT");
        }

        updateStatus();
    }

    /**
     * overridden to call the deactivate() method before the exit event may be performed.
     *
     * @param iweb passed up to super class
     */
    public boolean preEventNotification(IWEventBase iweb)
    {
        if (!super.preEventNotification(iweb))
        {
            return false;
        }

        String id = iweb.getEventID();

        // If trying to exit, run the deactivate section
        if (id.equals("event_exit"))	{
            // Exit goes ahead only if the editor view agrees to deactivate. A false return cancels
            // the event.
            return deactivate();
        }

        return true;
    }

    /**
     * Called when exit has been pressed.
     * Calls the editor view's deactivate method if it exists.
     */
    private boolean deactivate()
    {
        // call the editor view panel deactivate() method
        if (initialized && getEditorView() != null) {
            // The editor view is asked only after the first activation has completed. Before that,
            // exit is always allowed.
            return getEditorView().deactivate();
        }
        return true;
    }

    public void onExit(IWEventBase iweb) throws InsightWizardException
    {
    }

    /**
     * Called when events are complete.
     *
     * @param iweb Ignored in this method.
     */
    public void postEventNotification(IWEventBase iweb, boolean wasDelivered)
    {
        // Runs at most once per activation. The paging buttons are refreshed after the activation
        // event has been delivered.
        if (activationID != null)	{
            activationID = null;
            pagingControlUpdatePageControls();
        }
    }



    // ===================================================================
    //                        T H U M B N A I L   V I E W
    // ===================================================================

    /**
     * This is a kind of "un-populate" method; clears screen, and prepares for repopulation.
     *
     * @param newSearch True if a new search is being run
     * @param newPage The page to go to when not running a new search
     */
    public void populateResults(boolean newSearch, int newPage)
    {
        // If populating is already set, the call is ignored. The flag is cleared only at the end
        // of populate(), so a page change made before results arrive is dropped.
        if (!populating)
        {
            // Set this flag to avoid recursion
            populating = true;


            // Reset paging controls
            pagingControlSetEnabled(false);

            // Clear out the view
            tv.removeAllThumbnails(); // << doesn't matter if we're running a new search or repopulating.

            // Running a new query/search?
            if (newSearch)
            {
                // yes -- Set the result count to max hits per page
                tvPagePosition.setResultCount(PAGE_SIZE, true);

                // Set the current page to be the first page
                tvPagePosition.setPage(1);

                // A new search puts the visible pager back on page 1 with a placeholder count. The
                // real count is set in populate().
                pagingControlReset();
            }
            // not running a new query/search
            else
            {
                // Set the page position to whatever is passed in
                tvPagePosition.setPage(newPage);
            }

            positionComponents();
            updateStatus();

            // Tell the thumbnail view to either go to the next page, or first page
            thumbnailView.goToPage(pagingControlGetStart());
        }
    }


    /**
     *  Populates the window with the thumbnails of the given search results.
     *
     * @param searchResults This is the list of results records from which we get the list of thumbnails.
     * @param totalHits     This is the total # of thumbnails to be rendered.
     */
    public void populate(EntitySearchResult[] searchResults, int totalHits)
    {
        // set the calculator's result count
        tvPagePosition.setResultCount(totalHits, false);

        // Get rid of status label in footer
        clearStatus();

        // Clear out whatever may be there as thumbs
        tv.removeAllThumbnails();

        positionComponents();

        // Determine if there are thumbnails to be dealt with or not.
        boolean thumbsFound = false;

        // The scan stops at the first result that has any thumbnail files. If no result on the
        // page has images, every thumbnail is created without one.
        for (int i = 0; !thumbsFound && searchResults != null && i < searchResults.length; i++)
        {
            EntitySearchResult sr = searchResults[i];

            if ( sr.getThumbnailFiles().size() > 0 )
            {
                thumbsFound = true;
            }
        }


        // This loop creates the thumbnails and adds them to the scroll pane.
        for (int i = 0; searchResults != null && i < searchResults.length; i++)
        {
            EntityThumbnail newThumbnail = tv.addThumbnail(searchResults[i], thumbsFound);

            // Caps concurrent image loads at SIMULTANEOUS_GW_LOADS. The remaining thumbnails are
            // started later through loadNextImage() as earlier loads finish.
            if (tv.getLoadingCount() < CollectionConfiguration.SIMULTANEOUS_GW_LOADS)
            {
                tv.loadNextImage();
            }

            // Associate existing 'new' thumbnails with its corresponding 'old search result' objects
            SelectedEntityList allEnts = getSearchEntities();
            // The selection list may still hold an entry for this entity from an earlier page or
            // search. It is replaced by the new thumbnail unless it is already a thumbnail.
            int ind = allEnts.indexOf(newThumbnail);
            if (ind > -1)
            {
                Object e = allEnts.get(ind, false);
                if (!(e instanceof EntityThumbnail))
                    allEnts.replace(newThumbnail);
            }

        }

        positionComponents();

        // Update status
        updateStatus();

        // Update pager controls
        pagingControlSetEnabled(true);
        // Setting the count re-applies the current page. That recalculates which paging buttons
        // are enabled for the real total.
        pagingControlSetResultCount(totalHits);
        positionComponents();

        // We're done populating
        populating = false;
    }


    /**
     * Gets the record range (# of entities out of total) data
     *
     * @return A String formatted appropriately for the thumbnail view.
     */
    public String getRangeData()
    {
        StringBuffer toReturn = new StringBuffer(30);

        int totalThumbs = tvPagePosition.getResultCount();

        if ( getShownElements() > 0 )
        {
            int position = tvPagePosition.getPosition();

            // A total of zero is treated as unknown, so the number of thumbnails shown is used as
            // the total. For example, at position 51 with 20 shown the label reads "Records 51 -
            // 70 of 20".
            if ( totalThumbs == 0 )
            {
                // The last record number is position + shown - 1. For example, position 1 with 50
                // shown gives "1 - 50".
                String[] recordNumbers = { position + "", (position + getShownElements() - 1) + "", getShownElements() + "" };
                toReturn.append(InsightResourceBundleManager.getInstance().getResourceString(
                    "T_THUMBNAIL_VIEW_RECORD_STATUS_LABEL", null, recordNumbers,
                    new StringBuffer().append("Records ").append(position).append(" - ").
                        append((position + getShownElements() - 1)).append(" of  ").append(getShownElements()).toString()));
            }
            else
            {
                String[] recordNumbers = { position + "", (position + getShownElements() - 1) + "", totalThumbs + "" };
                toReturn.append(InsightResourceBundleManager.getInstance().getResourceString(
                        "T_THUMBNAIL_VIEW_RECORD_STATUS_LABEL", null, recordNumbers, "Records $S1 - $S2 of $S3"));
            }
        }
        else
        {
            toReturn.append(InsightResourceBundleManager.getInstance().getResourceString(
                "T_THUMBNAIL_VIEW_NO_RECORDS_STATUS_LABEL", null, null, "No images"));
        }

        return toReturn.toString();
    }

    /**
     * Returns the count of entities this panel is currently showing.
     *
     * @return
     */
    public int getShownElements()
    {
        // Counts the components in the viewer panel, so it is 0 before any populate.
        return tv.getThumbnailCount();
    }

    /**
     * Updates the status label in the tool bar.  This could be a status msg or range data
     *
     */
    public void updateStatus()
    {
        super.updateStatus();
    }

    /**
     *  Shows the selection buttons and calls refreshSelectedRecordsLabel();
     */
    public void positionComponents()
    {
        if (isActive()) {
            // Shows the loading message while the layout runs. refreshSelectedRecordsLabel() below
            // replaces it when there is a selection.
            showInfoStatus("pcm:LOADING");
        }

        setSelectAllButtonVisible(true);
        setSelectEverythingButtonVisible(true);
        setSelectNoneButtonVisible(true);

        refreshSelectedRecordsLabel();
    }

    /**
     * Sets info label displaying total selected objects.
     *
     */
    public void refreshSelectedRecordsLabel()
    {
        if (getSelectionVector() != null && getSelectionVector().size() > 0)
        {
            String entityTypeName = "";
            // The entity type is used only for display. Any failure leaves the name empty, and the
            // message is still shown.
            try
            {
                EntityType entityType =
                        getCollectionBuildingManager().getPersonalCollectionEntityType(
                            getCollectionBuildingObject());

                if (entityType != null)
                    entityTypeName = entityType.getDisplayName();
            }
            catch(Exception e)
            {

            }

            String selectedRecordsText = "";
            Object[] args;
            // Picks singular or plural wording from the size of the selection list. "Selected" is
            // used when any index is marked selected, otherwise "available".
            if (getSelectionVector().size() > 1)
            {
                args = new Object[] {getSelectionVector().size() + "", entityTypeName};

                if (getSelectionVector().getSelectedIndices().size() == 0)
                    selectedRecordsText = "MSG_INFO_RECORDS_AVAILABLE";
                else
                    selectedRecordsText = "MSG_INFO_RECORDS_SELECTED";

            }
            else
            {
                args = new Object[] { entityTypeName };

                if (getSelectionVector().getSelectedIndices().size() == 0)
                    selectedRecordsText = "MSG_INFO_RECORD_AVAILABLE";
                else
                    selectedRecordsText = "MSG_INFO_RECORD_SELECTED";
            }

            if (isActive())
            {
                String msg = PersonalCollectionsWizard.getDisplayResource(selectedRecordsText);

                showInfoStatus(msg, args);
            }

        }
        else
        {
            clearStatus();
        }
    }

    /**
     * Does nothing
     *
     * @param newActive Ignored in this method.
     */
    public void setActive(boolean newActive)
    {
    }

    // =====================================================================
    // Selection code
    // =====================================================================

    /**
     * Determines if this component's selection list contains a specific selected thumbnail
     * based on the entity key.
     *
     * @param thumb This is the specific thumbnail to be searched for
     *
     * @return Returns true if the specific thumbnail was found, false if not.
     */
    public boolean selectionContains(EntityThumbnail thumb)
    {
        return getSelectionVector().contains(thumb);
    }


    /**
     *  Adds the thumbnail to the class's selection vector and notifies the editor view.
     *
     * @param thumb  This is the specific thumbnail to be added.
     */
    public void addSelection(EntityThumbnail thumb)
    {
        addSelection(thumb, true);
    }


    /**
     *  Adds the thumbnail to the class's selection vector.
     *
     * @param thumb  This is the specific thumbnail to be added.
     * @param doSelectionChanged If true, update the associated rig types with the selected entities.
     */
    public void addSelection(EntityThumbnail thumb, boolean doSelectionChanged)
    {
        // The list's own equality rules decide matches. selectionContains() and removeSelection()
        // look up thumbnails the same way.
        getSelectionVector().add( thumb );

        if (doSelectionChanged)
            selectionChanged();
    }

    /**
     * Associates the current selection list with the current rig type(s);
     * make sure that the associated SearchEditorViewPanel exists (won't cause
     * a force creation of it).
     */
    public void selectionChanged()
    {
        // Only an editor view that already exists is notified. Exceptions from it are ignored so
        // selection keeps working.
        if (getEditorView() != null)
        {
            try
            {
                // Update the rig types list to the currently selected records list.
                getEditorView().searchEntitiesUpdateAlert(false);
            }
            catch (Exception e){}
        }
    }

    /**
     *  Changes the selection object associate with the given thumbnail.
     *  Note:  the caller is responsible for updating the selected index of the new thumbnail.
     */
    public void resetSelection(EntityThumbnail thumb)
    {
        // The caller must mark the thumbnail selected. This method only swaps the stored object.
        getSelectionVector().replace( thumb );
    }

    /**
     *  Removes the thumbnail from the class's selection vector and notifies the editor view.
     *
     * @param thumb This is the specific thumbnail to be removed.
     */
    public void removeSelection(EntityThumbnail thumb)
    {
        removeSelection(thumb, true);
    }

    /**
     *  Removes the thumbnail from the class's selection vector.
     *
     * @param thumb This is the specific thumbnail to be removed.
     * @param doSelectionChanged If true, update the associated rig types with the selected entities.
     */
    public void removeSelection(EntityThumbnail thumb, boolean doSelectionChanged)
    {
        getSelectionVector().remove( thumb );

        if (doSelectionChanged)
            selectionChanged();
    }


    /**
     *  De-selects all currently-selected thumbnails, clears the selections vector and then
     *  deselects the thumbnails in the viewer.
     */
    public void deselectAllSelections()
    {
        getSelectionVector().clearSelection();
        selectionChanged();
        // Storing the cleared list also calls selectionChanged() a second time.
        setSelectedSearchEntities(getSelectionVector());

        tv.deselectAllThumbnails();
    }

    /**
     *  Makes all thumbnails either all selected or all <b>un</B>selected.
     *
     * @param select true to select all thumbnails, false to de-select all thumbnails.
     */
    protected void selectAll(boolean select)
    {
        // Clears every selection, including those from other pages, before selecting or
        // deselecting this page.
        deselectAllSelections();

		tv.selectAllThumbnails(select);
    }


    protected void selectEverything()
    {
        tv.selectEverything();

        // Adds all entries to the selection, not just this page's. The selection list must already
        // hold the full set of search entities.
        getSearchEntities().addAll();

        selectionChanged();
        refreshSelectedRecordsLabel();
    }

    // =====================================================================
    //                              Paging Stuff
    // =====================================================================

    /**
     * Goes to the first page and sends a page change notification.
     *
     */
    public void onFirstPage(IWEventBase iweb)
    {
        pagingControlSetPage(1, true);
    }

    /**
     * Goes to the previous page and sends a page change notification.
     *
     */
    public void onPrevPage(IWEventBase iweb)
    {
        // If this would go below page 1 or above the page count, pagingControlSetPage() ignores
        // it.
        pagingControlSetPage(pCalculator.getPageNumber() - 1, true);
    }

    /**
     * Goes to the next page and sends a page change notification.
     *
     */
    public void onNextPage(IWEventBase iweb)
    {
        pagingControlSetPage(pCalculator.getPageNumber() + 1, true);
    }

    /**
     * Goes to the last page and sends a page change notification.
     *
     */
    public void onLastPage(IWEventBase iweb)
    {
        pagingControlSetPage(pCalculator.getPageCount(), true);
    }

    public void onSelectNone(IWEventBase iweb)
    {
        selectNone();
    }

    public void onSelectAll(IWEventBase iweb)
    {
        selectAll(true);
    }

    public void onSelectEverything(IWEventBase iweb)
    {
        selectEverything();
    }

    public String getPageDataText()
    {
        return pagingControlGetPageData();
    }

    public String getRangeDataText()
    {
        return pagingControlGetRangeData();
    }

    public void addResultsController()
    {
    }

    /**
     * Clears all selections.
     *
     */
    protected void selectNone()
    {
        deselectAllSelections();
    }

    /*
     * Returns the entity keys of the manually selected entities.
     */
    public Vector getManuallySelectedEntityKeys()
    {
        return getSelectionVector().getManuallySelectedEntityKeys();
    }


    /* Returns the list of thumbnails currently selected.
     */
    protected SelectedEntityList getSearchEntities()
    {
        return getSelectedEntityList();
    }

    /* Sets the list of thumbnails currently selected.
     */
    protected void setSelectedSearchEntities(SelectedEntityList selectedEntityList)
    {
        setSelectedEntityList(selectedEntityList);

        //force selection changed so the rig types list gets updated with all selected entities
        selectionChanged();
    }


    /**
     * Getter for the selection vector that is used to create the
     * entire drawable list of entities (live).  Called by a
     * number of methods to determine selection.
     */
    protected SelectedEntityList getSelectionVector()
    {
        return getSearchEntities();
    }


    /**
     * Getter for the thumbnail view component.
     */
    public PersonalCollectionsThumbnailView getThumbnailView()
    {
        return thumbnailView;
    }



    private void enableButton(boolean enableFlag, String buttonId)
    {
        createAndFireEnableEvent( buttonId, enableFlag );
    }

    public void setSelectNoneButtonVisible(boolean visibleFlag)
    {
        enableButton(visibleFlag, "event_btn_selectnone");
    }

    public void setSelectAllButtonVisible(boolean visibleFlag)
    {
        enableButton(visibleFlag, "event_btn_selectall");
    }

    public void setSelectEverythingButtonVisible(boolean visibleFlag)
    {
        enableButton(visibleFlag, "event_btn_selecteverything");
    }

    public void setFirstButtonButtonEnabled(boolean enableFlag)
    {
        enableButton(enableFlag, "event_btn_firstpage");
    }

    public void setPrevButtonButtonEnabled(boolean enableFlag)
    {
        enableButton(enableFlag, "event_btn_prevpage");
    }

    public void setNextButtonButtonEnabled(boolean enableFlag)
    {
        enableButton(enableFlag, "event_btn_nextpage");
    }

    public void setLastButtonButtonEnabled(boolean enableFlag)
    {
        enableButton(enableFlag, "event_btn_lastpage");
    }


    /**
     * Resets the entire paging navigator to it's inital state.  This method should
     * be called before the initial setup and/or when the data set is modified.
     *
     */
    public void pagingControlReset()
    {
        // A placeholder count of one page size gives exactly one page, so page 1 is valid.
        pCalculator.setResultCount(pageSize, true);

        pagingControlSetPage(1);
    }

    /**
     * Sets the enabled property of all of the paging buttons.
     *
     * @param enabled Flag that controls whether or not this component is enabled.
     */
    public void pagingControlSetEnabled(boolean enabled)
    {
        if (enabled)
        {
            setFirstButtonButtonEnabled(true);
            setPrevButtonButtonEnabled(true);
            setNextButtonButtonEnabled(true);
            setLastButtonButtonEnabled(true);

            refreshUI();
        }
        else
        {
            setFirstButtonButtonEnabled(false);
            setPrevButtonButtonEnabled(false);
            setNextButtonButtonEnabled(false);
            setLastButtonButtonEnabled(false);

            refreshUI();
        }
    }

    /**
     * Sets result (entity or image) count and updates the visual component.
     *
     * @param count The total number of Objects in the resultSet
     */
    public void pagingControlSetResultCount(int count)
    {
        pCalculator.setResultCount(count, true);

        // Re-applies the current page so the buttons match the new count. If the page is now out
        // of range, nothing changes.
        pagingControlSetPage(pagingControlGetPageNumber());
    }

    /**
     * Sets page number and updates the visual display.  This method does
     * not send an action event.
     *
     * @param page Page number to be displayed
     */
    public void pagingControlSetPage(int page)
    {
        pagingControlSetPage(page, false);
    }

    /**
     * Sets page number and updates the visual display.
     *
     * @param page Page number to be displayed
     * @param sendNotification If true, pageChanged() is called.
     */
    public void pagingControlSetPage(int page, boolean sendNotification)
    {
        //only go foward if the page is valid (bad page number are ignored)
        if (page > 0 && page <= pCalculator.getPageCount())
        {
            pCalculator.setPage(page);

            pagingControlUpdatePageControls();

            if (sendNotification)
                pageChanged(pagingControlGetPageNumber());
        }
    }

    public int pagingControlGetPosition()
    {
        return pCalculator.getPosition();
    }

    public int pagingControlGetResultCount()
    {
        return pCalculator.getResultCount();
    }

    public int pagingControlGetPageNumber()
    {
        return pCalculator.getPageNumber();
    }

    public int pagingControlGetPageCount()
    {
        return pCalculator.getPageCount();
    }

    public int pagingControlGetStart()
    {
        return pCalculator.getStart();
    }

    public int pagingControlGetLength()
    {
        return pCalculator.getLength();
    }

    /**
     * Updates the enabled state of the paging buttons.
     *
     */
    protected void pagingControlUpdatePageControls()
    {
        refreshUI();

        // First and Prev are enabled only past page 1. Next and Last are enabled only before the
        // last page.
        setFirstButtonButtonEnabled((pCalculator.getPageNumber() > 1));
        setPrevButtonButtonEnabled((pCalculator.getPageNumber() > 1));

        setNextButtonButtonEnabled((pCalculator.getPageNumber() < pCalculator.getPageCount()));
        setLastButtonButtonEnabled((pCalculator.getPageNumber() < pCalculator.getPageCount()));
    }

    /**
     * Generates the Range display info string.
     *
     * @return
     */
    public String pagingControlGetRangeData()
    {
        StringBuffer toReturn = new StringBuffer(30);

        if ( pagingControlGetResultCount() > 0 )
        {
            int position = pagingControlGetPosition();

            // The range runs from position to position + length - 1. For example, position 51 with
            // length 50 of 120 gives "51 - 100 of 120".
            String[] recordNumbers = { position + "", (position + pagingControlGetLength() - 1) + "",
                                         pagingControlGetResultCount() + "" };

            toReturn.append(InsightResourceBundleManager.get(rangeData, recordNumbers));
        }
        else
        {
            toReturn.append( noRangeData );
        }

        return toReturn.toString();
    }


    /**
     * Generates the Page display info string.
     *
     * @return
     */
    public String pagingControlGetPageData()
    {
        StringBuffer toReturn = new StringBuffer(30);

        if ( pagingControlGetResultCount() > 0 )
        {
            int pageNumber = pagingControlGetPageNumber();

            int totalPages = pagingControlGetPageCount();

            // One page uses the singular format. Any other count uses the plural format. With no
            // results the label is empty.
            if (totalPages == 1)
            {
                String[] pageNumAndCount = { pageNumber + "", totalPages + "" };

                toReturn.append(InsightResourceBundleManager.get(pageData, pageNumAndCount));
            }
            else
            {
                String[] pageNumAndCount = { pageNumber + "", totalPages + "" };

                toReturn.append(InsightResourceBundleManager.get(pageDataPlural, pageNumAndCount));
            }
        }

        return toReturn.toString();
    }


    /**
     * Called when the page is changed.
     *
     */
    public void pageChanged(int newPageNumber)
    {
        populateResults(false, newPageNumber);
    }

}
