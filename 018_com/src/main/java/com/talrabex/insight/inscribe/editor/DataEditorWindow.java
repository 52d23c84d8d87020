package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeDesktopPane;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntitySearchResult;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the Data Editor window itself.
 * <p>Insight Media Manager User Interface Client</p>
 */

public class DataEditorWindow
    extends MedeWindow
    implements ChangeListener, MedeWindowListener
{
    /** Boilerplate method for debugging. */
    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }

    /** Boilerplate method for debugging. */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut(new StringBuffer()
            .append("DataEditorWindow: ")
            .append(msg)
            .toString(), level);
    }

    /** Sets whether the auto-selection screen should be the default open view. */
    public static void autoSelectionScreen(boolean autoSelect)
    {
        // Only writes when the value differs; the end state is the same either way.
        if(AUTO_SELECTION_SCREEN != autoSelect)
            AUTO_SELECTION_SCREEN = autoSelect;
    }

    // How big the window will be upon opening. A user can certainly resize
    // the window to their liking. This is just so we have some reasonable
    // default dimensions.
    public static Dimension DEFAULT_SIZE = new Dimension(700, 600);
    /**
     * The window cannot be resized below this size.
     */
    protected static Dimension MINIMUM_SIZE = new Dimension(500, 367);

    // Should the Data Editor auto-selection screen be the default open view for the Data Editor
    public static boolean AUTO_SELECTION_SCREEN = false;

    // Tab ID's
    protected static int SEARCH_VIEW_TAB_INDEX = 0;
    protected static int SELECTION_VIEW_TAB_INDEX = 1;
    protected static int EDITOR_VIEW_TAB_INDEX = 2;
    protected static int TABLE_VIEW_TAB_INDEX = 3;
    protected static int PREFS_VIEW_TAB_INDEX = 4;

    // Entity type whose data is edited in this window
    protected EntityType entityType;

    // Tabbed pane that holds the various views for this window
    protected JTabbedPane tabbedPane;
    protected EditorView editorView;
    protected SearchView searchView;
    protected ThumbnailView thumbnailView;
    protected TableView tableView;
    protected EntityPreferencesView entityPrefView;

    // Manages informative message common to all tabs of the window
    protected ClearMessageManager clearMessageManager = new ClearMessageManager();


    // The current list of entities selected from the search results
    protected SelectedEntityList selectedSearchEntities;

    // The entity search query that was last used in this window
    protected EntitySearchQuery entitySearchQuery;

    // The view that was opened prior to the new view
    protected AbstractEditorView lastTabViewed = null;

    // All open child windows
    protected List childWindows = new Vector(0);

    /**
     * @param parent The workspace that holds this window.
     * @param entityType The entity type whose data is edited in this window.
     */
    public DataEditorWindow(MedeWorkspace parent, EntityType entityType)
    {
        super(parent, MedeResources.DATA_EDITOR_WND_TITLE+entityType.getDisplayName(), true);
        addWindowListener(this);
        getContentPane().setLayout(new BorderLayout());
        addMouseListener(clearMessageManager.getClearMessageMouseListener());
        this.entityType = entityType;

        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.addChangeListener(this);

        // Add all the tabs
        editorView = new EditorView(this);
        searchView = new SearchView(this);
        thumbnailView = new ThumbnailView(this);
        tableView = new TableView(this);
        entityPrefView = new EntityPreferencesView(this);

        // The add order sets each view's tab index and must match the *_VIEW_TAB_INDEX constants:
        // search 0, thumbnail 1, editor 2, table 3, preferences 4. Reordering these calls makes
        // enableEntityTabs and resetEditViews act on the wrong tabs.
        tabbedPane.add(searchView);
        tabbedPane.add(thumbnailView);
        tabbedPane.add(editorView);
        tabbedPane.add(tableView);
        tabbedPane.add(entityPrefView);

        // Initialize the selected search entities array
        selectedSearchEntities = new SelectedEntityList(new Vector(0), searchView);

        // Disable the selection, editor and table tabs initially
        enableEntityTabs(false);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        // Set our size
        this.setSize(DEFAULT_SIZE);
        // The size is set before the first layout so the views are laid out at the default size.
        this.setMinimumSize(MINIMUM_SIZE);

        doLayout();
    }

    public void setFullWindowDim(boolean showDim)
    {
        // The window is only dimmed when no child window is open; with any child open, dimming is
        // forced off.
        if(getOpenChildWindowCount() == 0)
            super.setFullWindowDim(showDim);
        else
            super.setFullWindowDim(false);
    }

    public EditorHierarchyWindow openHierarchyWindow(AbstractEntityElementPanel element, Field elementField, EntityType entityType)
    {
        InsightConstants.main.showWaitCursor(true);
        this.showWaitCursor(true);
        EditorHierarchyWindow ehw = null;
        boolean isNewWindow = false;

        // create the window if it doesn't exist
        for(int i=0; childWindows != null && i<childWindows.size(); i++)
        {
            if(childWindows.get(i) instanceof EditorHierarchyWindow)
            {
                ehw = (EditorHierarchyWindow)childWindows.get(i);
                break;
            }
        }

        if(ehw == null)
        {
            ehw = new EditorHierarchyWindow(getWorkspace(), elementField, element, this);
            isNewWindow = true;
            childWindows.add(ehw);
        }
        else
        {
            // The hierarchy names are compared by reference with !=, not equals. A different name
            // triggers a full reload of the window; the same name only retargets the element panel
            // and runs a find.
            if(element.getField().hierarchyName != ehw.getHierarchyName())
                ehw.load(elementField, element);
            else
            {
                ehw.setEntityFormElementPanel(element);
                ehw.loadFind(elementField, element);
            }
        }

        // decide how to place the window in the desktop
        if(isNewWindow)
            ((MedeDesktopPane)getDesktopPane()).addWindow(ehw);

        else if(ehw.getParent()==null)
            ((MedeDesktopPane)getDesktopPane()).addWindow(ehw, false);

        // show the window
        ehw.toFront();

        updateWindowDimness();
        InsightConstants.main.showWaitCursor(false);
        this.showWaitCursor(false);

        return ehw;
    }

    public EntityFieldValueSearchWindow openFieldValueSearchWindow()
    {
        InsightConstants.main.showWaitCursor(true);
        this.showWaitCursor(true);
        EntityFieldValueSearchWindow efvsw = null;
        boolean isNewWindow=false;

        // Only one field value search window is kept; an existing one is reused.
        for(int i=0; childWindows != null && i<childWindows.size(); i++)
        {
            if(childWindows.get(i) instanceof EntityFieldValueSearchWindow)
            {
                efvsw = (EntityFieldValueSearchWindow)childWindows.get(i);
                break;
            }
        }

        if(efvsw == null)
        {
            efvsw = new EntityFieldValueSearchWindow(getWorkspace(), this);
            isNewWindow=true;
            childWindows.add(efvsw);
        }

        // decide how to place the window in the desktop
        if(isNewWindow)
            ((MedeDesktopPane)getDesktopPane()).addWindow(efvsw);

        else if(efvsw.getParent()==null)
            ((MedeDesktopPane)getDesktopPane()).addWindow(efvsw, false);

        // show the window
        efvsw.toFront();

        updateWindowDimness();
        InsightConstants.main.showWaitCursor(false);
        this.showWaitCursor(false);

        return efvsw;
    }

    public SearchQueryWindow openSearchQueryWindow(SearchView searchView, int searchType, EntityType entityType)
    {
         InsightConstants.main.showWaitCursor(true);
        this.showWaitCursor(true);
        SearchQueryWindow sqw = null;
        boolean isNewWindow = false;
        // Holds the list position of the found SearchQueryWindow so it can be removed by index if
        // it has to be replaced.
        int windowIndex = 0;

        for(int i=0; childWindows != null && i<childWindows.size(); i++)
        {
            if(childWindows.get(i) instanceof SearchQueryWindow)
            {
                sqw = (SearchQueryWindow)childWindows.get(i);
                windowIndex = i;
                break;
            }
        }

        if(sqw == null)
        {
            sqw = new SearchQueryWindow(getWorkspace(), searchType, entityType, searchView);
            isNewWindow = true;
            childWindows.add(sqw);
        }
        else if(sqw.getMode() != searchType)
        {
            // A query window already open in a different mode is closed and replaced rather than
            // reused, so at most one SearchQueryWindow is kept in childWindows.
            childWindows.remove(windowIndex);
            sqw.closeWindow();

            sqw = new SearchQueryWindow(getWorkspace(), searchType, entityType, searchView);
            isNewWindow = true;
            childWindows.add(sqw);
        }

        // decide how to place the window in the desktop
        if(isNewWindow)
            ((MedeDesktopPane)getDesktopPane()).addWindow(sqw);

        else if(sqw.getParent()==null)
            ((MedeDesktopPane)getDesktopPane()).addWindow(sqw, false);

        // show the window
        sqw.toFront();

        updateWindowDimness();
        InsightConstants.main.showWaitCursor(false);
        this.showWaitCursor(false);

        return sqw;
    }

    public int getOpenChildWindowCount()
    {
        int retVal = 0;
        for(int i=0; childWindows != null && i<childWindows.size(); i++)
        {
            // A child counts as open only while it sits in a container; hideChildWindows removes
            // children from the desktop but keeps them in the list, so they count as closed here
            // yet can be shown again.
            if(((MedeWindow)childWindows.get(i)).getParent() != null)
                retVal++;
        }

        return retVal;
    }

    public void updateWindowDimness()
    {
        // reapply the global dim setting, taking open child windows into account
        setFullWindowDim(MedeWindow.FULL_WINDOW_DIM);
    }

    public void hideChildWindows()
    {
        // Children are taken off the desktop but kept in childWindows, so the open* methods can
        // reuse them later.
        for(int i=0; childWindows != null && i<childWindows.size(); i++)
            getDesktopPane().remove((MedeWindow)childWindows.get(i));

        getDesktopPane().repaint();
        updateWindowDimness();
    }

    /** Closes all child windows. */
    public void closeChildWindows()
    {
        // Call closeWindow on each child window and remove it from its parent
        for(int i=0; childWindows != null && i<childWindows.size(); i++)
        {
            MedeWindow mw = (MedeWindow)childWindows.get(i);
            mw.closeWindow();
            getDesktopPane().remove(mw);
        }

        getDesktopPane().repaint();

        // Remove all child windows referenced by this window
        childWindows.clear();

        updateWindowDimness();
    }

    /** Gets the EntityType specific to the data linked to this window. */
    public EntityType getEntityType()
    {
        return entityType;
    }

    /** Returns the last entity search query that was used to populate the search results table(the search entities). */
    public EntitySearchQuery getEntitySearchQuery()
    {
        return entitySearchQuery;
    }

    /**
     * Sets the entity search query for this window.
     * This window's entity search query is whatever query it last used to populate the search entities.
     */
    public void setEntitySearchQuery(EntitySearchQuery query)
    {
        entitySearchQuery = query;
    }


    /**
     * Retrieves the sort fields that the user selected on the preferences tab.
     */
    public Vector getSortFields()
    {
        return entityPrefView.getEntityPreferencesPanel().getSortFields();
    }

     /**
     * Retrieves the caption fields that the user selected on the preferences tab.
     */
    public Vector getCaptionFields()
    {
        return entityPrefView.getEntityPreferencesPanel().getCaptionFields();
    }

    /** Initializes the fields on this window's entity preference view. */
    public void initializeEntityPreferences()
    {
        entityPrefView.initializeFields();
    }


    // tab-specific-types accessors

    public EditorView getEditorView() { return editorView; }
    public SearchView getSearchView() { return searchView; }
    public EntityPreferencesView getEntityPreferencesView() { return entityPrefView; }
    public ThumbnailView getThumbnailView() { return thumbnailView; }
    public TableView getTableView() { return tableView; }

    public boolean isEditorViewSelected() { return (tabbedPane.getSelectedComponent()==getEditorView()); }

    public boolean isTableViewSelected(){ return (tabbedPane.getSelectedComponent()==getTableView()); }

    /** Returns the list describing this windows's selected search results. */
    public SelectedEntityList getSearchEntities() { return selectedSearchEntities; }

    /**
     * Sets the current entity that the editor view is viewing.
     * The entity is loaded in a background thread and becomes the only entry of the search entities.
     * The table view is updated right away only if it is the selected view.
     * @param finalKey the key of the entity whose data will be loaded into the editor
     */
    public void setCurrentEntity(final EntityKey finalKey)
    {
        if(finalKey != null)
        {
            enableEntityTabs(true);
            tabbedPane.setSelectedComponent(getEditorView());

            String entityTypeName = "";
            EntityType et = EntityManager.getInstance().getEntityType(finalKey.getEntityTypeID());
            if(et != null)
                entityTypeName = et.getName();

            getEditorView().flashMessages(MedeResources.get(MedeResources.LOAD_ENTITY_STATUS_FLASHER, entityTypeName));
            getTableView().flashMessages(MedeResources.get(MedeResources.LOAD_ENTITY_STATUS_FLASHER, entityTypeName));

            // Loading runs on a new thread so the window stays responsive while the entity is
            // fetched; the tab and view updates below are posted back to the Swing event thread.
            Runnable editEntityThread = new Runnable(){
                public void run()
                {
                    final EntitySearchResult newEntity;
                    // A key that is already a search result is used as is, with no fetch; any
                    // other key is looked up using the search view's current query.
                    if(finalKey instanceof EntitySearchResult)
                        newEntity = (EntitySearchResult)finalKey;
                    else
                        newEntity = EntityManager.getInstance().getEntitySearchResult(finalKey, searchView.getEntitySearchQuery());

                    SwingUtilities.invokeLater(new Runnable(){ public void run() {
                    // No entity for the key sends the user back to the search view and disables
                    // the entity tabs again, undoing the enable done before the thread started.
                    if(newEntity == null)
                    {
                        tabbedPane.setSelectedComponent(getSearchView());
                        enableEntityTabs(false);
                    }
                    else
                    {
                        // turn our ordinary entity search result into an array and vector required by the following methods
                        Vector list = new Vector(1);
                        list.add(newEntity);
                        // The loaded entity replaces the whole search entity list, so it becomes
                        // its only entry.
                        setAllSearchEntities(list);

                        // shouldn't have any selected once we set all entities
                        if(getSearchEntities()!=null) //make sure we actually have a list to work with
                        {
                            getSearchEntities().clearSelection();
                        }

                        // The thumbnail view receives the same single result, so it shows only
                        // this entity as well.
                        thumbnailView.receiveResults(list.toArray(new EntitySearchResult[0]),list.size(), null);

                        selectionChanged();

                        getEditorView().stopFlashingMessages();
                        getTableView().stopFlashingMessages();

                        // format the selected view, updating the table view only if it is the one visible
                        if(tabbedPane.getSelectedComponent() instanceof AbstractEditorView)
                        {
                            /* no need to update thumb view because it was updated above */
                            if(tabbedPane.getSelectedComponent() == getTableView())
                                getTableView().updateNow();

                            ((AbstractEditorView)tabbedPane.getSelectedComponent()).formatTabbedComponent();
                        }
                    }

                    // Flashing is stopped here as well so it also ends on the failure path, where
                    // the else branch is skipped; on success this repeats the calls above.
                    getEditorView().stopFlashingMessages();
                    getTableView().stopFlashingMessages();
                    }});
                }
            }; // end of Runnable editEntityThread = new Runnable()

            Thread th = new Thread(editEntityThread);
            th.start();
        }
    }

    public void setSelectedSearchEntities(SelectedEntityList entities)
    {
        selectedSearchEntities = entities;
        editorView.searchEntitiesUpdateAlert();
        tableView.searchEntitiesUpdateAlert();
    }

    public void setSelectedSearchEntities(Vector entities)
    {
        selectedSearchEntities = new SelectedEntityList(entities, searchView);
        editorView.searchEntitiesUpdateAlert();
        tableView.searchEntitiesUpdateAlert();
    }

    public void selectionChanged()
    {
        editorView.searchEntitiesUpdateAlert();
        tableView.searchEntitiesUpdateAlert();
    }

    /**
     * Sets this window's list of selected search results.
     * Use this method when setting a brand new list of search results.
     */
    public void setAllSearchEntities(Vector entities)
    {
        // Unlike setSelectedSearchEntities, this does not alert the editor or table views; callers
        // such as setCurrentEntity call selectionChanged themselves.
        selectedSearchEntities = new SelectedEntityList(entities, searchView);
    }

    /**
     * Selects the tab containing the given view component.
     * @param panel The component that is at the tab index we want to select.
     */
    public void setSelectedTab(JPanel panel)
    {
        tabbedPane.setSelectedComponent(panel);
    }

    /**
     * Sets the enabled/disabled state of the views that require a current entity to be useful.
     * For instance, if the window has just been opened, it will have no current entity, so disable them until the user specifies an entity from the search view(by a search query or by doing a "new record" action).
     * @param enable whether to enable or disable these views.
     */
    public void enableEntityTabs(boolean enable)
    {
        // The search and preferences tabs are never disabled here; only tabs that need a current
        // entity are.
        tabbedPane.setEnabledAt(SELECTION_VIEW_TAB_INDEX, enable);
        tabbedPane.setEnabledAt(EDITOR_VIEW_TAB_INDEX, enable);
        tabbedPane.setEnabledAt(TABLE_VIEW_TAB_INDEX, enable);
    }

    public void newRecord()
    {
        editorView.newEntity();
        tabbedPane.setSelectedComponent(editorView);

        // Restore edit page if it is not already enabled
        tabbedPane.setEnabledAt(EDITOR_VIEW_TAB_INDEX, true);
    }

    /**
     * Doing this will cause the screen to show the auto selection screen instead of the search view screen.
     */
    public void doAutoSelectionScreen()
    {
        // Only the selection tab is enabled; the editor and table tabs stay as they were.
        tabbedPane.setEnabledAt(SELECTION_VIEW_TAB_INDEX, true);
        tabbedPane.setSelectedComponent(thumbnailView);
    }


    public void refreshCurrentEntity(String entKeyString)
    {
        // The intra lock is inherited only by a view whose current entity has the same key string;
        // each view is checked on its own.
        if(editorView.getCurrentEntity() != null)
        {
            if(editorView.getCurrentEntity().getEntityKeyString().equals(entKeyString))
                editorView.inheritIntraLock();
        }

        if(tableView.getCurrentEntity() != null)
        {
            if(tableView.getCurrentEntity().getEntityKeyString().equals(entKeyString))
                tableView.inheritIntraLock();
        }
    }


    public ClearMessageManager getClearMessageManager()
    {
        return clearMessageManager;
    }

    //------------------------------------- MedeWindowListener --------------------------------------------------------------------

    /**
     * Called when this window is closing. Closes the child windows, warns about
     * unsaved changes in the editor and table views and returns whether the
     * window may close.
     */
    public boolean windowClosing(MedeWindow window)
    {
        boolean canClose = false;

        // Child windows are closed before the unsaved-change prompts and before it is known
        // whether the close goes ahead, so they stay closed even if the close is cancelled.
        closeChildWindows();

        int userInput = 0;

        // Prompt about unsaved changes; a result of 2 cancels the close
        if(editorView.isSavedChangesWarning() == 2)
            canClose = false;
        else
        {
            if(tableView.isSavedChangesWarning() == 2)
                canClose = false;
            else
                canClose = true;
        }

        // Clear the intra locks held by this window when the close goes ahead
        if(canClose)
            EntityManager.getInstance().clearAllIntraLocks(this);

        return canClose;
    }


    //------------------------------- ChangeListener -------------------------------------------------------------------------------------

    /**
     * When leaving the table or editor view, warns about unsaved changes and may return to that view,
     * then formats the selected view according to the requirements of that view.
     */
    public void stateChanged(ChangeEvent e)
    {
        clearMessageManager.alert();
        debugOut("state changed!");

        if(tabbedPane.getSelectedComponent() instanceof AbstractEditorView)
        {
            AbstractEditorView selectedTab = (AbstractEditorView)tabbedPane.getSelectedComponent();

            // Leaving the table or editor view asks about unsaved changes; a result of 2 returns
            // to the view being left. Because setSelectedTab changes the selection, this listener
            // can be entered again from inside itself.
            if(!(selectedTab instanceof TableView) && lastTabViewed instanceof TableView)
            {
                if(tableView.isSavedChangesWarning() == 2)
                    setSelectedTab(tableView);

                else
                    setSelectedTab(selectedTab);
            }

            else if(!(selectedTab instanceof EditorView) && lastTabViewed instanceof EditorView)
            {
                if(editorView.isSavedChangesWarning() == 2)
                    setSelectedTab(editorView);

                else
                    setSelectedTab(selectedTab);
            }

            // Updating the table can be slow, so wait cursors wrap it and are only cleared after
            // formatting at the end.
            if(selectedTab instanceof TableView)
            {
                InsightConstants.main.showWaitCursor(true);
                this.showWaitCursor(true);
                tableView.updateNow();
            }

            debugOut("format editor view!");
            // format the currently selected view
            ((AbstractEditorView)tabbedPane.getSelectedComponent()).formatTabbedComponent();
            ((AbstractEditorView)tabbedPane.getSelectedComponent()).setBottomButtonStates();

            // remember which one you viewed
            lastTabViewed = (AbstractEditorView)tabbedPane.getSelectedComponent();

            if(selectedTab instanceof TableView)
            {
                InsightConstants.main.showWaitCursor(false);
                this.showWaitCursor(false);
            }
        }
    }

    public String getSelectedTab()
    {
        String tab = "";
        Component comp = tabbedPane.getSelectedComponent();

        // Returns an empty string if the selected component is none of the five views; a null
        // selection throws here.
        if(comp.equals(searchView))
            tab = MedeResources.SEARCH_VIEW_ID;

        else if(comp.equals(editorView))
            tab = MedeResources.EDITOR_VIEW_ID;

        else if(comp.equals(thumbnailView))
            tab = MedeResources.THUMB_VIEW_ID;

        else if(comp.equals(entityPrefView))
            tab = MedeResources.PREFERENCES_VIEW_ID;

        else if(comp.equals(tableView))
            tab = MedeResources.TABLE_VIEW_ID;

        return tab;
    }

    public void showWaitCursor(boolean wait)
    {
        if(wait)
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        else
            setCursor(Cursor.getDefaultCursor());
    }

    public void resetEditViews()
    {
        // Fresh views replace the old ones at fixed indexes 2 and 3, and the fields are updated
        // too, so accessors and change handling use the new instances. lastTabViewed may still
        // point to a replaced view.
        editorView = new EditorView(this);
        tabbedPane.setComponentAt(EDITOR_VIEW_TAB_INDEX, editorView);

        tableView = new TableView(this);
        tabbedPane.setComponentAt(TABLE_VIEW_TAB_INDEX, tableView);
    }
}
