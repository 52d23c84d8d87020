package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.TextStatusFlasher;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.EntitySearchController;
import com.talrabex.insight.inscribe.EntitySearchQueryFileManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

/******************************************************************************
 ** This is the page view which is part of the tabbed editor window for Inscribe.
 ** The SearchView is the page that provides a way for search inscribe entities using the EntitySearchQuery.
 ** The searching window in Inscribe has two smaller views within, the top one is referred to as simple view
 ** and the bottom is advanced view.
 ******************************************************************************/
public class SearchView extends AbstractEditorView
    implements SearchListener
{
    /*****************************************************************************
     * Static Fields and Constants
     ****************************************************************************/

    /** Default size of the panel */
    protected static Dimension DEFAULT_SIZE = new Dimension(700,600);

    /** Width of the vocab panel */
    protected static int VOCAB_WIDTH = 242;
    /** Width to make sure left width is preserved */
    protected static int MINIMUM_LEFT_WIDTH = 300;

    /** Height for the bottom button panel */
    protected static int BOTTOM_PANEL_HEIGHT = 50;
    protected static int TOP_PANEL_HEIGHT = 100;

    /** Path to the search queries directory under the hidden luna imaging directory. */
    protected static String SEARCH_QUERY_DIR =
        InsightUtilities.getUserHomeDirFilepath("searchqueries","SelmeVia");

    /*****************************************************************************
     * Method used to print debug output.
     * @param msg The debugging message.
     ****************************************************************************/
    public static void debugOut(String msg) {
        debugOut(msg,Debug.MEDIUM);
    }

        /*****************************************************************************
     * Method used to print debug output.
     * @param msg The debugging message.
     * @param level The level of verbosity.
     ****************************************************************************/
    public static void debugOut(String msg, int level) {
        Debug.debugOut("SearchView: "+msg,level);
    }

    /*****************************************************************************
     * Object Fields
     ****************************************************************************/

    /** JSplitPane */
    protected JSplitPane splitPane = null;

    /** Scroll pane holding the advanced search tab panel */
    protected JScrollPane searchScrollPane = null;

    /** Right side of the splitpane, containing the vocab */
    protected SpeedSearchTabPanel speedScrollPane = null;

    /** A tabbed panel the static form view (for field and its search criteria) */
    protected SearchAdvancedTabPanel searchTabPanel = null;

    protected SearchAdvancedMainPanel searchAdvancedMainPanel = null;
    protected SearchAdvancedTopPanel searchAdvancedTopPanel = null;
    protected SearchAdvancedBottomPanel searchAdvancedBottomPanel = null;
    /** This is a placeholder */
    protected JPanel vocabPanel = null;

    /** The callback to the editor window */
    protected DataEditorWindow dataEditorWindow = null;

    /** Fields from entity */
    protected List entityFields = null;

    /** Flag for vocab */
    protected boolean showVocab = false;

    /** Manager to handle tabs */
    protected MedeTabFocusManager tabManager = null;

    /** Holds the selected EntityType */
    protected EntityType entityType = null;

    /** Holds the last focused component */
    protected SearchListController lastFocusedPanel = null;

    /** The simple search panel at the top */
    protected SearchSimplePanel topPanel = null;

    /** The bottom panel */
    protected SearchViewBottomPanel bottomPanel = null;

    /** Used for loading and saving searches */
    protected EntitySearchQueryFileManager entitySearchQueryFileManager = null;

    /** Last size before layout */
    protected Dimension lastSize = new Dimension();

    /** The last entity search query to be executed for this view */
    protected EntitySearchQuery entitySearchQuery = null;

    /** Flasher object for text message area */
    protected TextStatusFlasher statusFlasher;

    /** Runs the searches and notifies the registered listeners */
    protected EntitySearchController entitySearchController;
    
    /** find all, simple search, advanced search */
    protected boolean findAllQuery = false;
    
    /******************************************************************************
     * Constructor
     ******************************************************************************/
    public SearchView(DataEditorWindow dataEditorWindow)
    {
        super(MedeResources.SEARCH_VIEW_TITLE);

        entitySearchController = new EntitySearchController();

        this.dataEditorWindow = dataEditorWindow;

        tabManager = new MedeTabFocusManager();

        entityType = dataEditorWindow.getEntityType();

        // The cast to Vector assumes the manager returns a Vector; the list is later passed whole
        // to the advanced tab panel as its field set.
        entityFields = (Vector)EntityManager.getInstance().getOrderedEntityFieldsDeep(entityType.getEntityTypeID());

        entitySearchQueryFileManager = new EntitySearchQueryFileManager(SEARCH_QUERY_DIR, InsightMede.MEDE_COLLECTION);

        // With a null layout, doLayout places the split pane by hand; the BorderLayout constraint
        // passed when adding it is ignored.
        setLayout(null);
    }

    public void doLayout()
    {
        doLayout(false);
    }

    public void doLayout(boolean forceLayout)
    {
        // Layout runs only after initializeFields has built the split pane, and is skipped when
        // the size is unchanged unless forced, so toggling the vocab panel must pass true.
        if (isInitialized && (forceLayout || !getSize().equals(lastSize))) {

            // Allocate space fot the SplitPane
            Insets in = getInsets();
            splitPane.setBounds(in.left,
                            in.top,
                            getWidth() - in.left - in.right,
                            getHeight() - in.top - in.bottom);

            splitPane.validate();

            int dividerLoc = getWidth();

            if (showVocab)
            {
                if (getWidth() - VOCAB_WIDTH > MINIMUM_LEFT_WIDTH)
                {
                    //ensure that the vocab panel will be within the width of the screen
                    dividerLoc =  getWidth() - VOCAB_WIDTH;
                }
                else
                {
                    // This reduces to MINIMUM_LEFT_WIDTH, so on a narrow view the divider sits at
                    // 300 and the vocab panel gets whatever is left, possibly nothing. For
                    // example, a width of 500 leaves 258, over 300, so the divider goes to 258; a
                    // width of 450 gives 208, under 300, so the divider goes to 300.
                    dividerLoc =  getWidth() - ((getWidth() - MINIMUM_LEFT_WIDTH));
                }
                // The divider size is not reset here, so after a close (which sets it to 0) the
                // reopened vocab panel shows no visible divider.
                splitPane.setDividerLocation(dividerLoc);
            }

            else
            {
                // Placing the divider at the full width and hiding it gives the whole width to the
                // search form while the vocab panel stays in the split pane.
                splitPane.setDividerLocation(getWidth());
                splitPane.setDividerSize(0);
            }

            // layout components
            splitPane.doLayout();
            searchScrollPane.doLayout();

            // Recording the size here lets the next unforced call skip layout until the view is
            // actually resized.
            lastSize = getSize();
        }
    }

    //=========================================================================================
    // VOCAB FUNCTIONS
    //=========================================================================================
    /****************************************************************************
    * Displays the vocab panel.
    ****************************************************************************/
    public void openVocabPanel(SearchTabFieldElementPanel searchTabFieldElementPanel, EntityType entityType)
    {
        showVocab = true;

        // The speed search is started before the forced layout so the vocab panel has its content
        // when it first becomes visible.
        speedScrollPane.startSpeedSearch(searchTabFieldElementPanel, entityType);
        doLayout(true);
    }

    /****************************************************************************
    * Closes the vocab panel.
    ****************************************************************************/
    public void closeVocabPanel()
    {
        showVocab = false;
        doLayout(true);
    }

    //=========================================================================================
    // CALLBACK FUNCTIONS
    //=========================================================================================
    /****************************************************************************
    * Sets the search list that is active for type-ahead lookups
    ****************************************************************************/
    public void setLastFocusedPanel(SearchListController activeSearchList)
    {
        lastFocusedPanel = activeSearchList;
    }

    /****************************************************************************
    * Gets the last component that was in focus
    ****************************************************************************/
    public SearchListController getLastFocusedPanel()
    {
        return lastFocusedPanel;
    }

    /****************************************************************************
    * Returns the manager used to switch focus between tabs
    ****************************************************************************/
    public MedeTabFocusManager getTabManager()
    {
        return tabManager;
    }

    //=========================================================================================
    // PAGE VIEW FUNCTIONS
    //=========================================================================================
    public void formatTabbedComponent()
    {
        // Components are built lazily on first formatting, and only once.
        if (!isInitialized) initializeFields();
    }

    /**allows the components of this page view to be valid*/
    public void initializeFields()
    {
        // the top display
        topPanel = new SearchSimplePanel(entityType, this);

        // the bottom display
        bottomPanel = new SearchViewBottomPanel(this);

        JViewport jViewport = new JViewport()
        {
            protected boolean computeBlit(int dx, int dy, Point blitFrom, Point blitTo, Dimension blitSize, Rectangle blitPaint)
            {
                return super.computeBlit(dx,dy,blitFrom,blitTo,blitSize,blitPaint);
            }
        };

        searchScrollPane = new JScrollPane();
        searchScrollPane.setViewport(jViewport);

        searchTabPanel = new SearchAdvancedTabPanel(entityType, entityFields, this);

        searchScrollPane.setViewportView(searchTabPanel);
        searchScrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

        // the main advanced panel
        searchAdvancedTopPanel = new SearchAdvancedTopPanel(this);
        searchAdvancedBottomPanel = new SearchAdvancedBottomPanel(this);

        searchAdvancedMainPanel = new SearchAdvancedMainPanel(this, searchScrollPane, searchAdvancedTopPanel, searchAdvancedBottomPanel);

        // The main panel that holds the simple, advanced and bottom panels together
        SearchViewMainPanel searchViewMainPanel = new SearchViewMainPanel(this, searchAdvancedMainPanel, topPanel, bottomPanel);

        // the speed search (vocab) panel
        speedScrollPane = new SpeedSearchTabPanel();

        splitPane = new JSplitPane();
        // The split pane built on the line above is replaced at once; only this one is added to
        // the view.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT
                                , searchViewMainPanel
                                , speedScrollPane);
        splitPane.setDividerSize(1);
        add(splitPane,BorderLayout.CENTER);

        isInitialized = true;
    }//end initializeFields

    /**callback to the main window, allowing the window to get the values from the form */
    public DataEditorWindow getDataEditorWindow()
    {
        return dataEditorWindow;
    }

    /**
     *  Clears all the entries in the advanced search screen
     */
    public void clear()
    {
        searchTabPanel.clear();
        searchAdvancedBottomPanel.setEnableSearchButton(false);
    }

    /*****************************************************************************
     * Used to re-run the search with same query, refreshing its
     * caption and sort fields first.
     ****************************************************************************/
    public void rerunSearch() {
    	// if there is no entity query set, create one
    	if (entitySearchQuery == null) {
    		// With no query yet, a re-run falls back to a find-all for the current entity type.
    		entitySearchQuery = buildEntitySearchQuery(null);
    		findAllQuery = true;
    	}
    	// update the caption fields of the entity query and execute
    	dataEditorWindow.initializeEntityPreferences();
    	entitySearchQuery.setCaptionFields(dataEditorWindow.getCaptionFields());
    	entitySearchQuery.setSortFields(dataEditorWindow.getSortFields());
        executeSearch(findAllQuery, entitySearchQuery);
    }
    
    /**called by the search button, runs the search of the search tab panel */
    public void search()
    {
    	debugOut("focus " + searchTabPanel.hasFocus());
        searchTabPanel.runSearch();
    }

    public void advancedSearch()
    {
        searchTabPanel.runSearch();
    }

    /**runs a search for all entities of the current entity type*/
    public void searchFindAll()
    {
        executeFindAllSearch();
    }

    /**creates a new, blank record and updates the bottom button states */
    public void newRecord()
    {
        dataEditorWindow.newRecord();
        bottomPanel.setButtonStates();
    }

    /*****************************************************************************
     * @return the name of the loaded advanced query
     ****************************************************************************/
    public String getSelectedQueryName() {
    	return getAdvancedQueryName();
    }

    /**
     * @return Returns the advancedQueryName.
     */
    public String getAdvancedQueryName()
    {
        return advancedQueryName;
    }

    public EntitySearchQuery createQuery()
    {
        return searchTabPanel.createQuery();
    }

    public EntitySearchQueryFileManager getEntitySearchQueryFileManager()
    {
        return entitySearchQueryFileManager;
    }

    public void setRecordsFoundLabel(String countMsg) {
        bottomPanel.setRecordsFoundLabel(countMsg);
        
        // don't set the one in the top panel if
        // it was a find all query
        if (!findAllQuery) {
        	// Keyword queries come from the simple panel, so the count goes there and the advanced
        	// label is blanked, and the reverse for other queries; this needs entitySearchQuery to
        	// be non-null.
        	if (entitySearchQuery.isKeywordSearch())
        	{
        		searchAdvancedTopPanel.setRecordsFoundLabel("");
        		topPanel.setRecordsFoundLabel(countMsg);
        	}
        	else 
        	{
        		searchAdvancedTopPanel.setRecordsFoundLabel(countMsg);
        		topPanel.setRecordsFoundLabel("");
        	}
        }
    }

    public SearchAdvancedTabPanel getSearchTabPanel()
    {
        return searchTabPanel;
    }

    /** Name of the loaded advanced query */
    protected String advancedQueryName = "";

    public void searchCriteriaChanged()
    {
        // The bottom panel may not exist yet when criteria change during initialization, so the
        // check avoids a null dereference.
        if (searchAdvancedBottomPanel != null)
        {
            searchAdvancedBottomPanel.setEnableSearchButton(searchTabPanel.checkSearchCriteriaChanged());
        }
    }

    public EntitySearchQuery getEntitySearchQuery()
    {
        return searchTabPanel.getEntitySearchQuery();
    }

    public SearchViewBottomPanel getSearchViewBottomPanel()
    {
        return bottomPanel;
    }

    public boolean hasNewUnsavedEntities()
    {
        // Any one entity with a temporary ID in the editor's new-entity list counts as unsaved; a
        // missing window, view or list counts as none.
        if (dataEditorWindow != null && dataEditorWindow.getEditorView() != null && dataEditorWindow.getEditorView().getNewEntitiesList() != null)
        {
            for (int i = 0; i < dataEditorWindow.getEditorView().getNewEntitiesList().size(); i++)
            {
                if ( Entity.isTempEntityID(((Entity)dataEditorWindow.getEditorView().getNewEntitiesList().elementAt(i)).getEntityID()) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    public void setBottomButtonStates()
    {
        if (bottomPanel != null)
        {
            bottomPanel.setButtonStates();
        }
    }

    /*****************************************************************************
     * Fetches the keys of all entities matching the query and hands them
     * to the editor window.
     ****************************************************************************/
    public void getAllEntityKeys(EntitySearchQuery query)
    {
        // Each call opens its own client on the collection and closes it right after fetching the
        // keys.
        MedeSmartClient nsc = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
        Vector v =  nsc.getAllEntityKeys(query, false);
        nsc.closeConnections();

        dataEditorWindow.setAllSearchEntities(v);
    }

    /*****************************************************************************
     * Public interface method for SearchListener
     * 
     * @param result
     ****************************************************************************/
    public void searchStarted(Object result) {
    	searchAdvancedTopPanel.setRecordsFoundLabel("");
    	topPanel.setRecordsFoundLabel("");
	    // Pending new entities are discarded when a search starts, which also lets
	    // hasNewUnsavedEntities report false again.
	    dataEditorWindow.getEditorView().getNewEntitiesList().clear();
        dataEditorWindow.enableEntityTabs(false);
        dataEditorWindow.resetEditViews();      
        flashMessages(MedeResources.SEARCH_STATUS_FLASHER);
        
        if (DataEditorWindow.AUTO_SELECTION_SCREEN) {
            dataEditorWindow.doAutoSelectionScreen();
        }
    }
    
    /*****************************************************************************
     * Public interface method for SearchListener
     * 
     * @param result
     ****************************************************************************/
    public void searchFinished(Object result) {
        debugOut("SEARCH VIEW assemble results");
    	// This assumes flashMessages already created the flasher in searchStarted.
    	statusFlasher.setMessages(MedeResources.SEARCH_ASSEMBLING_RESULTS_FLASHER);
    }

    /*****************************************************************************
     * Public interface method for SearchListener
     * 
     * @param result
     ****************************************************************************/
    public void receiveResults(Object[] result, int resultCount, Object searchQuery) {
        debugOut("SEARCH VIEW received results, doing all entity keys");
    	// The keys are fetched for this view's stored query, not the searchQuery argument the
    	// controller passed in.
    	getAllEntityKeys(entitySearchQuery);
    	stopFlashingMessages();
    	dataEditorWindow.enableEntityTabs(true);
    	String searchLabel = (resultCount == 1) ? MedeResources.SEARCH_TAB_SEARCH_RECORDS_FOUND_LABEL :
    		MedeResources.SEARCH_TAB_SEARCH_RECORDS_FOUND_LABEL_PL;
    	setRecordsFoundLabel(resultCount + " " + searchLabel);
    	
        if(dataEditorWindow.getSearchEntities()!=null)
            dataEditorWindow.getSearchEntities().clearSelection();
        
        // Notify the table view that the resultset has changed.
        dataEditorWindow.getTableView().searchEntitiesUpdateAlert();
    }

    /*****************************************************************************
     * Public interface method for SearchListener
     * 
     * @param query
     ****************************************************************************/
    public void setEntitySearchQuery(EntitySearchQuery query) {
        debugOut("search view setting entity search query");
        this.entitySearchQuery = query;
    }

    /*****************************************************************************
     * Flash the given messages in the records found label
     * 
     * @param messages
     ****************************************************************************/
    protected void flashMessages(String[] messages) {
        if (statusFlasher == null) {
            // The flasher is created once, on the bottom panel's label, and reused for later
            // searches by swapping its messages and restarting it.
            statusFlasher = new TextStatusFlasher(bottomPanel.getRecordsFoundLabel(), messages, 500, false);
        }
        else {
            statusFlasher.setMessages(messages);
            statusFlasher.setKeepGoing(true);
        }
    }
    
    /*****************************************************************************
     * Stops flashing messages - this method is called
     * when the search results are received.
     ****************************************************************************/
    protected void stopFlashingMessages() {
        if (statusFlasher != null) {
            statusFlasher.stopFlasher();
        }
    }

    /*****************************************************************************
     * Runs the given query, registering this view and the editor window's
     * views as search listeners.
     ****************************************************************************/
    public void executeSearch(boolean isFindAllQuery, EntitySearchQuery query) {
    	entitySearchQuery = query;
    	findAllQuery = isFindAllQuery;
    	dataEditorWindow.setEntitySearchQuery(entitySearchQuery);
        entitySearchController.setSearchQuery(entitySearchQuery);
        // Results are requested as page 0 with a page size of 50.
        entitySearchController.setPage(0, 50);
        // Listeners are added on every execution through the same controller; whether it drops
        // duplicates is decided by the controller.
        entitySearchController.addSearchListener(this);
        entitySearchController.addSearchListener(dataEditorWindow.getEditorView());
        entitySearchController.addSearchListener(dataEditorWindow.getThumbnailView());
        entitySearchController.addSearchListener(dataEditorWindow.getTableView());
        entitySearchController.addSearchListener(dataEditorWindow.getEntityPreferencesView().entityPreferencesPanel);
        entitySearchController.startSearch();
    }
    
    /*****************************************************************************
     * Runs a search without criteria for the current entity type.
     ****************************************************************************/
    public void executeFindAllSearch() {
    	entitySearchQuery = buildEntitySearchQuery(null);
        executeSearch(true, entitySearchQuery);
    }
    
    public EntitySearchQuery buildEntitySearchQuery(Vector fields)
    {
        EntitySearchQuery query = new EntitySearchQuery();
        // A null or empty vector gives a query with no criteria, which is how a find-all is built;
        // non-FieldCriterion elements are skipped silently.
        if (fields != null && fields.size() > 0) {
            for (int i = 0; i < fields.size(); i++) {
                // Only FieldCriterion elements are added
                if (fields.get(i) instanceof FieldCriterion) {
                    query.addFieldCriterion((FieldCriterion) fields.get(i));
                }
            }
        }
        
        query.setEntityTypeID(entityType.getEntityTypeID());
        // Set the caption fields
        dataEditorWindow.initializeEntityPreferences();
        query.setCaptionFields(dataEditorWindow.getCaptionFields());
        query.setSortFields(dataEditorWindow.getSortFields());
        
        return query;
    }
    
    /*****************************************************************************
     * Opens the search query window in the given mode.
     * 
     * @param mode
     ****************************************************************************/
    protected void openSearchQueryWindow(int mode) {
        dataEditorWindow.openSearchQueryWindow(this,mode,entityType);
    }

    /*****************************************************************************
     * Returns a query object constructed from the state of the UI
     * used to create the query passed to the search controller
     * @return
     ****************************************************************************/
    public EntitySearchQuery getCurrentQuery() {
    	// The query built from the form is also stored as this view's current query, so later
    	// re-runs and label updates use it.
    	entitySearchQuery = searchTabPanel.createQuery();
        return entitySearchQuery;
	}

    public void loadSelectedQuery(EntitySearchQuery newQuery) {
        
        if (newQuery != null)
        {
            searchTabPanel.populateFields(newQuery);
            // The name is kept only when a query is given; a null argument leaves both the form
            // and the name unchanged.
            advancedQueryName = newQuery.getName();
        }
    }
}
