package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.DisplayTableModel;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.EntitySearchController;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.ResultsProgressPanel;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ResultsProgressListener;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Creates a JPanel ready for display; implementation of the AbstractEntityEditor
 * for displaying Table View of the form fields of the entityView.
 */
public class TableView extends AbstractEntityEditor implements SearchListener, ResultsProgressListener, ListSelectionListener
{
    protected static String COMMAND_FIRST_PAGE = "command-goto-first-page";
    protected static String COMMAND_PREV_PAGE = "command-goto-prev-page";
    protected static String COMMAND_NEXT_PAGE = "command-goto-next-page";
    protected static String COMMAND_LAST_PAGE = "command-goto-last-page";

    public static void debugOut(String message)
    {
        debugOut(message, Debug.MEDIUM);
    }

    public static void debugOut(String message, int level)
    {
        Debug.debugOut("TableView: " + message, level);
    }

    /* panels to display */
    protected JScrollPane tableScroller = null;

    /* control panels */
    protected TableViewMainPanel mainPanel = null;
    protected TableViewTopPanel topPanel = null;

    /* data fields displayed/manipulated */
    protected JTable entityTable = null;

    protected List entityColumns = null;
    protected EntitySearchController entitySearchController = new EntitySearchController();
    protected Object[] entitySearchResults = null;

    /** Current page user in viewing. Zero based*/
    protected int currentPage = 0;

    /** Total pages in current the current search. */
    protected int totalPages = 0;

    /** The progress panel used by search to show the progress of a search*/
    protected ResultsProgressPanel resultsProgressPanel = null;

    /** The controller showing the progress of a search. */
    protected ResultsController resultsController = null;

    protected JPanel progressPanel = null;

    //data holders used by this
    protected Vector selectedThumbnails = new Vector();
    protected Vector selectedEntities = new Vector();

    protected boolean updateNow = false;

    /*
     * Constructor
     */
    public TableView(DataEditorWindow dew)
    {
        super(dew, MedeResources.TABLE_VIEW_TITLE);

        setLayout(new BorderLayout());

        entityColumns = entityManager.getOrderedEntityFieldsGrouped(getEntityType());
        resultsController = new ResultsController("image");
        resultsProgressPanel = new ResultsProgressPanel(resultsController);

        tableScroller = new JScrollPane();
        tableScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        /* Top Panel */
        topPanel = new TableViewTopPanel(this);

        /* add the table as the middle component */
        mainPanel = new TableViewMainPanel(this, formScroller, topPanel, bottomPanel, tableScroller);
        // The layout is set to null after BorderLayout so that doLayout positions the split pane
        // by hand. The BorderLayout constraint used when adding is then ignored.
        setLayout(null);
        initializeFields();
    }

    public void formatTabbedComponent()
    {
        lastFocusedPanel = null;
        if (!isInitialized)
        {
            initializeFields();
        }
        else
        {
            if (currentEntity != null)
            {
                lockEntity(currentEntity);
                mainPanel.doLayout();
            }
        }
    }

    public void initializeFields()
    {
        speedScrollPane = new SpeedSearchTabPanel(dataEditorWindow.getClearMessageManager());
        splitPane = new JSplitPane();
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainPanel, speedScrollPane);
        splitPane.setDividerSize(1);

        add(splitPane, BorderLayout.CENTER);

        // set the buttons to default settings
        topPanel.setButtonStates();

        populateFields();

        // This is set last, after populateFields, so that the doLayout calls made during
        // population do nothing until now.
        isInitialized = true;
    }

    public void doLayout()
    {
        doLayout(false);
    }

    public void doLayout(boolean forceLayout)
    {
    	// Layout is skipped until the fields are built, and again when the size has not changed,
    	// unless it is forced.
    	if (isInitialized && (forceLayout || !getSize().equals(lastSize)))
    	{

    		Insets insets = getInsets();
    		splitPane.setBounds(insets.left, insets.top, getWidth() - insets.left
    				- insets.right, getHeight() - insets.top - insets.bottom);

    		splitPane.validate();

    		int dividerLoc = getWidth();

    		if (showVocab)
    		{
                

    			if(getWidth() - VOCAB_WIDTH > MINIMUM_LEFT_WIDTH)
    			{
    				dividerLoc = getWidth() - VOCAB_WIDTH;
    			}
    			else
    			{
    				// This works out to MINIMUM_LEFT_WIDTH, so the left side keeps its minimum
    				// width and the vocabulary panel gets what is left.
    				dividerLoc = getWidth() - (getWidth() - MINIMUM_LEFT_WIDTH);
    			}

    			splitPane.setDividerLocation(dividerLoc);
    		}
    		else
    		{
    			splitPane.setDividerLocation(getWidth());
    			splitPane.setDividerSize(0); // 0 turns off the dragger.
    		}

    		mainPanel.doLayout();
    		splitPane.doLayout();
    		formScroller.doLayout();
    		lastSize = getSize();
    	}
    }

    /**
     * Set the current entity from the selected entity in the table, and update the current thumbnail.
     * The currentIndex is the index of the JTable row selected.
     * @param currentIndex
     * @param selectedThms the list of EntityKeys of the current page from the entire search results in the current EditorView.
     */
    private void setCurrentEntity(int currentIndex, Vector selectedThms)
    {
        EntityManager manager = EntityManager.getInstance();
        if (selectedThms.size() > 0)
        {
            if (entityTable != null)
            {
                Entity theEntity = null;
                int n = 0;
                // Cells that are not TableRowEntity, such as null cells for related fields with no
                // match, throw here. The loop moves on to the next column until one cell yields
                // the row's entity.
                while(theEntity == null && n < entityTable.getColumnCount())
                {
                    try
                    {
                        theEntity = ((TableRowEntity)entityTable.getValueAt(currentIndex, n)).getEntity();
                    }
                    catch(Exception e){} //empty stringed
                    n++;
                }

                int entityIndex = 0;

                Vector ents =  selectedEntities;

                //Now need to set the block and unlock to the right one

                //TODO this would be really nice to store in a better structure
                
                for(int i = 0; i < selectedThms.size(); i++)
                {
                    if((Entity)ents.get(i) == theEntity)
                    {
                        entityIndex = i;
                    }
                }

                EntityKey selKey = (EntityKey)selectedThms.get(entityIndex);
                Entity lastEntity = currentEntity;

                currentEntity = (Entity)ents.get(entityIndex);
                // The thumbnail comes from the whole search result, so the page offset is added to
                // the index within the page.
                currentThumbnail = ((EntityThumbnail)dataEditorWindow.getSearchEntities().get(entityIndex + getPageIndexOffset())).getCopy();
                currentThumbnail.showCaptionData(false);

                // The intra lock on the previous entity is released only when the selection really
                // changes, so that reselecting the same row keeps its lock.
                if (lastEntity != null && lastEntity != currentEntity)
                {
                    manager.unlockEntityIntraLock(dataEditorWindow, lastEntity, false);
                }
                currentEntityIndex = currentIndex;
                lockEntity(selKey);
            }
            else
            {
                // With no table yet, the row index is taken directly as the index into the page
                // lists.
                EntityKey selKey = (EntityKey)selectedThms.get(currentIndex);
                Entity lastEntity = currentEntity;
                currentEntity = (Entity)selectedEntities.get(currentIndex);
                currentEntityIndex = currentIndex;
                currentThumbnail = ((EntityThumbnail)dataEditorWindow.getSearchEntities().get(currentIndex + getPageIndexOffset())).getCopy();
                currentThumbnail.showCaptionData(false);

                if (lastEntity != null && lastEntity != currentEntity )
                {
                    manager.unlockEntityIntraLock(dataEditorWindow, lastEntity, false);
                }
                lockEntity(selKey);
            }
        }
    }

    /**
    * Populate the fields from the selected entity
    * All sub forms need to cope with the currentEntity being null.
    * Get the EntityKey at the currentEntityIndex from dataEdiotorWindow's search result.
    */
    protected void populateFields()
    {
        // The index is checked against the page size first, so that a stale index left over from a
        // longer page cannot go out of bounds.
        if (selectedThumbnails != null && selectedThumbnails.size() > 0 && currentEntityIndex < selectedThumbnails.size())
        {
            setCurrentEntity(currentEntityIndex, selectedThumbnails);
        }
        populateWithCurrentEntity();
    }

    protected void populateFields(Entity theEntity)
    {
        currentEntity = theEntity;
        currentThumbnail = null;
        populateWithCurrentEntity();
    }

    private void populateWithCurrentEntity()
    {
        tabFocusManager = new MedeTabFocusManager();
        lastFocusedPanel = null;

        if (currentEntity != null)
        {
            formPanel = new TableFormPanel(currentEntity, this, tabFocusManager);
            formScroller.setViewportView(formPanel);
            formPanel.doLayout();
            bottomPanel.setThumbnail(currentThumbnail);
            // make sure the speech bubble panel is closed
            showVocab = false;
            mainPanel.doLayout();
            doLayout();
        }
        setRestoreButtonState(false);
        topPanel.setButtonStates();
        doLayout();

    }

    /**
     * This is the index in the list of the entities of the current page, in selected thumbnail and selected entities.  Not index in
     * the entire search result.
     * @param i
     */
    public void setCurrentEntityIndex(int i)
    {
        currentEntityIndex = i;
    }

    /**
     * Go to the given page of the search result.
     * @param i
     */
    public void goToPage(int i)
    {
        if(dataEditorWindow != null)
        {
            // The upper clamp is the last page, the total page count minus one, so the index never
            // passes the end of the results.
            if(i > getTotalPages() - 1)
            {
                i = getTotalPages() - 1;
            }

            if(i < 0)
            {
                i = 0;
            }

            // The index is reset before loading, so the first row of the new page becomes the
            // current entity.
            currentEntityIndex = 0; //"reset" the table for this page
            currentPage = i;

            // The column order is rebuilt from the live table, so a reordering of columns by the
            // user carries over to the next page's table. This assumes entityTable is not null.
            entityColumns = new Vector();
            for(int a = 0; a < entityTable.getColumnCount(); a++)
            {  
                entityColumns.add(entityTable.getColumnModel().getColumn(a).getIdentifier());
            }
           
            bottomPanel.setActionStatusLabel("");
            repaint();
            Repainter.repaintImmediately();
            loadPage();
            
            
        }
    }

    public void getNextPage()
    {
        setEntityLockedOut(false);
        if(isSavedChangesWarning()==JOptionPane.CANCEL_OPTION)
        {
            return;
        }
        goToPage(currentPage +1) ;
    }


    /**
     * Gets the search result index of the first entity on the current page.
     * @return
     */
    public int getPageIndexOffset()
    {
        // This is the page size times the zero based page number. Page 3 starts at search index
        // 150.
        return currentPage * 50;
    }

    public void getPreviousPage()
    {
        setEntityLockedOut(false);
        // The unsaved-changes prompt is shown twice here, so the user may be asked two times
        // before the previous page is loaded.
        if(isSavedChangesWarning()== JOptionPane.CANCEL_OPTION)
        {
            return;
        }
        if(isSavedChangesWarning()==JOptionPane.CANCEL_OPTION)
        {
            return;
        }
        goToPage(currentPage -1) ;
    }

    public void getFirstPage()
    {
        setEntityLockedOut(false);
        if(isSavedChangesWarning()==JOptionPane.CANCEL_OPTION)
        {
            return;
        }
        goToPage(0) ;
    }

    public void getLastPage()
    {
        setEntityLockedOut(false);
        if(isSavedChangesWarning()==JOptionPane.CANCEL_OPTION)
        {
            return;
        }
        // totalPages of 0 gives -1, which goToPage clamps to 0.
        goToPage(totalPages -1) ;
    }

    public boolean saveEntity()
    {
        return saveEntity(this.getEntityChangeList(currentEntity));
    }

    /**
     * @param  thingsToDo
     * @return                   true if the save succeed, false otherwise.
     */
    public boolean saveEntity(EntityChangeList thingsToDo)
    {
        bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVING);
        Repainter.repaintImmediately();

        //locks the entity before saving
        if(!lockEntity(currentEntity))
        {
            debugOut("Could not get a lock, not saving");
            bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
            bottomPanel.setButtonStates();
            return false;
        }

        //check that everything is valid
        if(isFormValid(formPanel, thingsToDo))
        {
            if(entityManager.saveEntity(thingsToDo))
            {
                //get refreshed data from cache for this entity
                
                entityManager.replaceEntity(currentEntity);

                //refresh the table row unless this is a new entity
                if(dataEditorWindow.getEditorView().getNewEntitiesList().indexOf(currentEntity) < 0)
                {
                    refreshCurrentRow();
                }

                // The editor view is refreshed only if it shows this same entity object.
                if(dataEditorWindow.getEditorView().getCurrentEntity() == currentEntity)
                {
                    dataEditorWindow.getEditorView().populateFields();
                }

                populateFields();
                bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_SUCCESS);
                return true;
            }
            else
            {
                bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
                return false;
            }
        }
        else
        {
            debugOut("Validation failed, not saving");
            // The failure label is set later on the event thread so that it is painted after any
            // repaint caused by the validation messages.
            SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                         bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
                    }
                });
           
            return false;
        }
    }

    public void newEntity()
    {
        if(isSavedChangesWarning()==JOptionPane.CANCEL_OPTION)
        {
            return;
        }

        //picks the new entity
        setEntityLockedOut(false);
        Entity newEntity = entityManager.getNewEntity(entityType.getEntityTypeID());

        //adds it to the list
        dataEditorWindow.getEditorView().addNewEntity(newEntity);

        //refreshes fields
        populateFields(newEntity);
        dataEditorWindow.getEditorView().searchEntitiesUpdateAlert();

        //deselects the selected row
        entityTable.getSelectionModel().removeSelectionInterval(entityTable.getSelectedRow(), entityTable.getSelectedRow());
    }

    public void deleteEntity()
    {
        bottomPanel.setActionStatusLabel("");
        Repainter.repaintImmediately();//to make sure its repainted

        //locks the entity before deleting
        if(!lockEntity(currentEntity))
        {
            debugOut("Could not get a lock, not deleting");
            bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);
            bottomPanel.setButtonStates();
  
            return;
        }

        //asks the user to confirm the deletion
        if(deleteWarnDialog(entityType.getDisplayName(), entityTable.getSelectedRows().length)!=JOptionPane.YES_OPTION)
        {
            return; 
        }//determines if the entity can be deleted

        if (!shouldPerformReferencedEntityDeletion(currentEntity)) { return; }

        Repainter.repaintImmediately();
        repaint();

        //this checks if there are selected rows to delete
        if(entityTable.getSelectedRows().length > 0)
        {
            int[] selectedRows = entityTable.getSelectedRows();
            for(int i = 0; i < selectedRows.length; i++)
            {
                bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETING);
                Repainter.repaintImmediately(); //to make sure the message is painted no matter how busy the server is

                // The selected rows are read once before the loop, so selection changes made
                // during the loop do not shift the indices.
                int selectedRow = selectedRows[i]; //TODO: should really keep track of these and reselect next one down
                int n = 0;
                Entity row = null;
                 while(row == null && n < entityTable.getColumnCount())
                    {
                        try
                        {
                            row = ((TableRowEntity)entityTable.getValueAt(selectedRow, n)).getEntity(); 
                        }
                        catch(Exception e){} //empty stringed
                        n++;
                    }
                
                //now find which one it is
                int entityIndex = 0;
                Vector ents =  selectedEntities;
                
                for(int t = 0; t < selectedThumbnails.size(); t++)
                {
                    if((Entity)ents.get(t) == row)
                    {
                        entityIndex = t;
                    }
                }

                
                Entity ent = (Entity)selectedEntities.get(entityIndex);
                
                //if this is in the getNewEntitiesList, then is was a new entity
                if(dataEditorWindow.getEditorView().getNewEntitiesList().indexOf(ent) >= 0)
                {
                    dataEditorWindow.getEditorView().getNewEntitiesList().remove(ent);
                    //clear searchEntities results as the search result is outdated.
                    dataEditorWindow.getEditorView().searchEntitiesUpdateAlert();
                    entityTable.getSelectionModel().setSelectionInterval(currentEntityIndex, currentEntityIndex);
                   bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_SUCCESS);
                    continue;
                }

                boolean tryToDelete = true;

                //dont lock if it is the current entity (entity selected in the table)
                if(selectedRows[i] != currentEntityIndex)
                {
                    try{
                        entityManager.lockEntity(ent);
                    }
                    catch(MedeEntityLockException me)
                    {
                        debugOut("Could not get a lock.  The entity will not be deleted "+me);
                        tryToDelete = false;
                        //show a message saying it wont be deleted
                        bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);

                    }
                }

                //shows either the success or failure message depending on the result of the delete method
                if(tryToDelete)
                {
                    if(entityManager.deleteEntity(ent))
                    {
                        bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_SUCCESS);
                    }
                    else
                    {
                        bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);
                    }

                    //dont unlock if it is the current entity
                    if(selectedRows[i] != currentEntityIndex)
                    {
                        entityManager.unlockEntity(ent);
                    }
                 }
            }
        }
        else
        {
            // When no row is selected, the current entity is only taken off the new entities list.
            dataEditorWindow.getEditorView().getNewEntitiesList().remove(currentEntity);
        }
        populateFields();
    }


    /** Want called after changes to the datamodel of the table.*/
    public void refreshTableScrollPane()
    {
        tableScroller.getViewport().getView().doLayout();
        tableScroller.invalidate();
        tableScroller.validate();
        tableScroller.repaint();

        tableScroller.getVerticalScrollBar().repaint();
        tableScroller.getHorizontalScrollBar().repaint();
    }


    /**
     * @param results Are EntityKeys that match the search.
     * @param todoType Should be SearchListener.TODO_FIRST_SEARCH_READY
     */
    public void receiveResults(Object[] results, int todoType, Object source)
    {
        debugOut("table view recieve results");
    }

    public void searchStarted(Object source)
    {
        debugOut("table view  search started");
        currentPage = 0;
        totalPages = 0;
        currentEntityIndex = 0;
        selectedThumbnails.removeAllElements();
    }

    public void searchFinished(Object source)
    {
    }


    /**
     * This should get the page's worth of entities from EntityManager's cache.
     * @param todoLoad the EntityKey for the entity to get from EntityManager's cache.
     * @return Entities in todoLoad.
     */
    protected Vector getFullEntities(Vector todoLoad)
    {
        return (Vector)entityManager.getEntities(todoLoad);
    }

    public int getTotalPages()
    {
        return totalPages;
    }

    /**
     * called when the array of current search results has become changed
     *
     */
    public void setTotalPages()
    {
        // This stays 0 when there is no controller or no results yet.
        int pages = 0;
        if(entitySearchController != null)
        {
            if(entitySearchController.getResults() != null)
            {
                int foundEntities = entitySearchController.getTotalRecordCount();

                // This is a ceiling division by the page size of 50. For 101 results it gives 2
                // full pages plus 1 partial page, so 3 in all; for 0 results it gives 0.
                pages = foundEntities / 50;
                if ((foundEntities % 50) > 0)
                {
                    pages++;
                }
            }
        }
        totalPages = pages;
    }


    public void setTotalPages(SelectedEntityList entityArray)
    {
        int pages = 0;
        if(entityArray != null && entityArray.size() > 0)
        {
            int foundEntities = entityArray.size();
            // The same ceiling division as above, taken over the list size; a null or empty list
            // gives 0 pages.
            pages = foundEntities / 50;
            if ((foundEntities % 50) > 0)
            {
                pages++;
            }
        }
        totalPages = pages;
    }



    public int getCurrentPageNumber()
    {
        return currentPage;
    }

    /**
     * Create a Jtable from the entity data provided
     * @return JTable
     */
    public JTable createTable()
    {
        return createTable(selectedThumbnails, selectedEntities, entityColumns);
    }//createTable

    /**
     * Create a Jtable from the entity data provided
     * @param theKeys a list of EntityKeys (representing the entities to show on the current page).
     * @param entities The entities of theKeys
     * @param theFields are added to the TableModel TODO: this should get all fields for entity, and put order in the tableModel
     * @return A table displaying entities and fields.
     */
    public JTable createTable(Vector theKeys, Vector entities,  List theFields)
    {
        Object headers[] = new Object[theFields.size()];

        for(int i = 0; i < theFields.size(); i++)
        {
            headers[i] = (EntityField)theFields.get(i);
        }

        Object rowData[][] = new Object[entities.size()][theFields.size()];

        for(int i = 0; i < entities.size(); i++)
        {
            Entity dest = (Entity)entities.get(i);
            Vector values = (Vector)dest.getFieldValues();
            List relations = dest.getEntityList();

            if(relations == null)
            {
                relations = new Vector();
            }

            for(int w = 0; w< theFields.size(); w++)
            {

                EntityField field = (EntityField)theFields.get(w);
                Field theField = field.getField();

                // for fields other than this main entity field.
                //try get the value from its relation's entity.
                if (field.getEntityTypeID() != dest.getEntityTypeID())
                {
                    //loop through the entity's relation for an entity whose entity type id match field's entity type id.
                    for(int v = 0; v < relations.size(); v++)
                    {
                        Entity relEnt = (Entity)relations.get(v);
                        if (field.getEntityTypeID() == relEnt.getEntityTypeID())
                        {
                            EntityFieldValue ev = relEnt.getFieldValue(theField.fieldID, false);
                            String value = ev.getValue();
                            rowData[i][w] = value;
                            // Every cell is wrapped together with its row entity, so any column
                            // can lead back to the entity even after the table is sorted.
                            TableRowEntity row = new TableRowEntity(dest, value);
                            rowData[i][w] = row;
                            break;
                        }
                    }
                }
                else
                {
                    EntityFieldValue ev = dest.getFieldValue(theField.fieldID, false);
                    String value = ev.getValue();
                    rowData[i][w] = value;
                    TableRowEntity row = new TableRowEntity(dest, value);
                    rowData[i][w] = row;
                }
             }//for w
        }

        DisplayTableModel model = new DisplayTableModel();
        model.setDataVector(rowData,headers);
        EntitiesTable theJTable = new EntitiesTable(model, this);

        //sets the identifiers that link the EntityField to the column (not sure why not done in tableModel)
        for (int index = 0; index < theJTable.getColumnCount(); index++)
        {
            EntityField field = (EntityField)theFields.get(index);
            theJTable.getColumnModel().getColumn(index).setIdentifier(field);
        }
        theJTable.setSelectionModel(new ListSelectionAlerter(this));
        theJTable.setForeground(Color.black);
        // The initial row is selected before this view is added as a listener, so building the
        // table does not fire valueChanged or change the current entity.
        theJTable.getSelectionModel().setSelectionInterval(currentEntityIndex, currentEntityIndex);

        //note listener added later is done afterwards too so that the current entity does not change by selection initially
        theJTable.getSelectionModel().addListSelectionListener(this);

        theJTable.addMouseListener(dataEditorWindow.getClearMessageManager().getClearMessageMouseListener());
        return theJTable;
    }//createTable


    /* Recreates the Jtable from the data within locked entities and sets the scroller to display this table.*/
    public void refreshTable()
    {
        tableScroller.setViewportView(createTable());
    }

    /**
     * Refresh the current data in the currentEntity into the entityTable.
     * This only works when the current entity relation does not change.
     */
    public void refreshCurrentRow()
    {
        if(currentEntity != null)
        {
            ((EntitiesTable)entityTable).setDisableSort(true);
            int selectedRow = entityTable.getSelectedRow();
            List relations = currentEntity.getEntityList();

            if(relations == null)
            {
                relations = new Vector();
            }

            for(int i = 0; i < entityTable.getColumnCount(); i++)
            {
                EntityField field = (EntityField)entityTable.getColumnModel().getColumn(i).getIdentifier();
                int fieldIndex = field.getFieldID();
                EntityFieldValue value = currentEntity.getFieldValue(fieldIndex, false);
                String val = "";

                // When the main entity has no value for a field, getValue fails here and the value
                // is looked up in the first related entity of the field's type.
                try
                {
                    val = value.getValue();
                }
                catch(Exception e)
                {
                    for(int w = 0; w < relations.size(); w++)
                    {
                        Entity ent = (Entity)relations.get(w);
                        if(field.getEntityTypeID() == ent.getEntityTypeID())
                        {
                            val =  ent.getFieldValue(fieldIndex, false).getValue();
                            break;
                        }
                    }

                }
                TableRowEntity row = new TableRowEntity(currentEntity, val);
                entityTable.setValueAt(row, selectedRow, i);
            }
            ((EntitiesTable)entityTable).setDisableSort(false);
        }
        refreshTableScrollPane();
    }


    //this replaces a preview and replaces it with the search panel
    public void addResultsController(EntitySearchController sc)
    {
        if (resultsController != null)
        {
            this.remove(resultsController);
        }
         resultsController = new ResultsController(MedeResources.THUMBNAIL_VIEW_PROGRESS_LABEL, false, false);
         sc.addResultsProgressListener(resultsController.getResultsProgressPanel());


        JPanel panel = new TableViewClosure2(this);
        panel.add(resultsController);
        resultsController.doLayout();
        //getting the current Location before change for proper display
        int trackHeight = mainPanel.getSplitPane().getDividerLocation();
        mainPanel.getSplitPane().setTopComponent(panel);
        mainPanel.getSplitPane().setBottomComponent(new JScrollPane());//hiding the form 

        // The current entity is cleared and its intra lock released, because the form is hidden
        // while a search runs.
        currentThumbnail = null;
        Entity theEntity = currentEntity;
        currentEntity = null;
        entityManager.unlockEntityIntraLock(dataEditorWindow, theEntity, false);
        bottomPanel.setThumbnail(null);
        bottomPanel.disableAll();
        mainPanel.getSplitPane().setDividerLocation(trackHeight);
    }
    /**
     * ResultsProgressListener methods
     */
    public GroupInformation getGroupInfo()
    {
        return null;
    }


    public void serverContacted(boolean gotContacted){}

    public void findingPage(){}

    public void setResultCounts(int resultCount, int totalCount)
    {
    }

    public void setResultProgress(int currentIndex){}
    public void resultLoadComplete(){}
    public void resultLoadFailed(){}

    /**
    * Set the current entity edition editor by table row index.
    * @param entityPosition The current selected row in the entityTable.
    */
    public void userSelectedEntity(int entityPosition)
    {
        setCurrentEntity(entityPosition, selectedThumbnails);
        currentEntityIndex = entityPosition;
        populateWithCurrentEntity();
    }

    public void bringIntoMedeWorkspace(int theView)
    {
        if(getMedeWorkspace() != null)
        {
            // The copy is made on the calling thread; the workspace load runs on a separate thread
            // and then triggers a load command after a 300 ms delay.
            final EntityThumbnail entityThumbCopy = currentThumbnail.getCopy(theView);

            Runnable m = new Runnable()
            {
                public void run()
                {
                    getMedeWorkspace().addMedia(entityThumbCopy, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

                    CommandTimer ct = new CommandTimer(
                        300, (InsightMede)InsightConstants.main, "workspace-load-images");
                    ct.setRepeats(false);
                    ct.start();
                }
            };
            Thread now = new Thread(m, "EntityThumbnail bringIntoMedeWorkspace");
            now.start();
        }
    }

    //returns null if no workspace has been opened yet
    public MedeWorkspace getMedeWorkspace()
    {
        MedeWorkspace theSpace = null;

        // Any failure here, such as no workspace being open yet, is treated as having no
        // workspace.
        try
        {
            theSpace = dataEditorWindow.getWorkspace();
        }
        catch(Exception e){}

        return theSpace;
    }


     // ENTITY LOCK MANAGEMENT /////////////////////////////////////////////////

    /**
    * This is called as a result of a lock exception and passes it to the
    * main panel for display.
    * @param lockExct a MedeEntityLockException that has been caught by the calling method
    */
    protected void setLockExceptionText(MedeEntityLockException lockExct)
    {
       mainPanel.setLockExceptionText(lockExct);
    }

    public void setLockExceptionText(String errMS)
    {
       mainPanel.setLockExceptionText(errMS);
    }

    public void setLockExceptionText(String errMS, EntityKey theKey)
    {
        mainPanel.setLockExceptionText(errMS, theKey);
    }

    protected void setRestoreButtonState(boolean state)
    {
        bottomPanel.setRestoreEnable(state);
    }


    public void loadPage()
    {   //DOES A RELOAD OF THE PAGE
        // A page holds 50 entities; the end index is clipped to the search size, so the last page
        // may be shorter. With 120 results, page 2 covers indices 100 to 119.
        int endIndex  = this.getPageIndexOffset() + 50;
        if( dataEditorWindow.getSearchEntities().size() < endIndex)
        {
            endIndex = dataEditorWindow.getSearchEntities().size();
        }

        selectedThumbnails.removeAllElements();
        for(int i = this.getPageIndexOffset(); i < endIndex;  i++)
        {
            EntityKey eKey = dataEditorWindow.getSearchEntities().get(i, false);
            selectedThumbnails.add(eKey);
        }

        // The full entities must be fetched before setCurrentEntity runs, because it reads the
        // current entity from selectedEntities by index.
        selectedEntities = getFullEntities(selectedThumbnails);

        // sets the current entity for this page
        setCurrentEntity(currentEntityIndex, selectedThumbnails);
        entityTable = this.createTable(selectedThumbnails, selectedEntities, entityColumns);

        // Swapping the split pane components moves the divider, so its position is saved here and
        // restored afterwards.
        int trackHeight = mainPanel.getSplitPane().getDividerLocation();
        if(selectedThumbnails.size()>0)
        {
            mainPanel.getSplitPane().setTopComponent(tableScroller);
            mainPanel.getSplitPane().setBottomComponent(formScroller);
        }
        else
        {
            // On an empty page the table is replaced by a blank panel, but the form scroller stays
            // as the bottom component.
            mainPanel.getSplitPane().setTopComponent(new JPanel());
        }

        //restoring the divider location from before the change
        mainPanel.getSplitPane().setDividerLocation(trackHeight);
        tableScroller.setViewportView(entityTable);
        refreshTableScrollPane();
        populateWithCurrentEntity();
    }

    /**
     * the entity search results has updated, so need to change the page we currently viewing
     * however can't do the actually worek now, because it might be happening while a lock.
     * Instead.. we just set a flag saying we need to do it, then do it at our leasr
     * opertunity that we can update the entities being displayed
     */
    public void searchEntitiesUpdateAlert()
    {
        // This only sets a flag; the reload happens in updateNow, because a lock may be held at
        // this point.
        updateNow = true;
    }

    public void updateNow()
    {
        // The reload goes back to the first page and recounts pages, since the result list may
        // have changed anywhere.
        if(updateNow == true)
        {
            //need to go to first page... something could have changed
            currentPage = 0;
            currentEntityIndex = 0;
            setTotalPages(dataEditorWindow.getSearchEntities());
            loadPage();
            updateNow = false;
        }
    }


    /*Listener Methods */
    /**
    * Method called everytime a different row in the table is selected.
    * This updates the multiple selection state and the bottom panel buttons.
    * @param e
    */

    public void valueChanged(ListSelectionEvent e)
    {
        // Selecting more than one row switches on the multiple selection state, which affects the
        // bottom buttons.
        if(entityTable.getSelectedRowCount()>1)
        {
            this.setMultipleSelected(true);
        }
        else
        {
            this.setMultipleSelected(false);
        }
        bottomPanel.setButtonStates();
    }

    public void setBottomButtonStates()
    {
        bottomPanel.setButtonStates();
    }
}// end of class
