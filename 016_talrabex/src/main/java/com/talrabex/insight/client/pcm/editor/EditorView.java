/*
 * An editor view that steps through one combined run of entities: entries from the search view's
 * selected list come first, then unsaved entities kept in newEntities. It shows the current entity
 * in a freshly built form panel and saves or deletes it under an entity lock. The search results
 * callback and formatTabbedComponent build the split pane once and pick an entity to show. Each
 * navigation method refreshes the record count, checks for unsaved changes, moves
 * currentEntityIndex and repopulates the form. A successful save or delete turns on search reset
 * mode, so the next formatTabbedComponent reruns the search and the following results callback
 * re-syncs the index.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.Insets;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * currentEntityIndex and totalRecords cover the selected list and newEntities as one range, so any
 * index at or above the selected list's size points into newEntities.
 */
public class EditorView extends AbstractEntityEditor implements SearchListener
{
    /**
     * Utility method for outputing debug messages.
     *
     * @param message The message to be output.
     */
    public static void debugOut(String message) { debugOut(message, Debug.MEDIUM); }

    /**
     * Utility method for outputing debug messages with the appropriate level
     * of importance.
     *
     * @param message The message to be output.
     * @param level One of the Debug.LEVEL_ constant values indicating the
     *              severity level of the message (see Debug).
     */
    public static void debugOut(String message, int level)
    {
        Debug.debugOut("EditorView: " + message, level);
    }

    /**
     * Both panels are created in the constructor, and mainPanel also gets the inherited
     * formScroller and bottomPanel.
     */
    protected EditorViewMainPanel mainPanel = null;
    protected EditorViewTopPanel topPanel = null;

    /**
     * These follow the selected entries in the combined index: with 3 selected and 2 new, indexes
     * 3 and 4 are the new entities.
     */
    protected Vector newEntities = new Vector();             // unsaved/new entities that the user has started editing
    protected Vector copyForwardList = new Vector();

    /**
     * Replaced by a container built from the current form before moving forward or saving;
     * populateWithCurrentEntity marks all its entries unused whenever a new form is built.
     */
    protected CopyForwardListContainer copyForwardListContainer = new CopyForwardListContainer();
    /**
     * Set to true before moving to the next or last entity and before saving; other code reads it
     * through isOkayToCopyForward.
     */
    protected boolean okayToCopyForward = false;

    /**
     * A snapshot of params' selected list, taken by getSelectedSearchEntities and null until its
     * first call.
     */
    protected SelectedEntityList selectedEntityList = null;
    /**
     * Lets receiveResults reformat the view only for the first result batch after a reset;
     * resetResults and the search rerun in formatTabbedComponent clear it.
     */
    private boolean initializedResults;

    public EditorView(CollectionParameters params)
    {
        super(params, "Editor View");

        // Puts this view on the search controller's listener list, so the SearchListener callbacks
        // below are what it reaches.
        params.getSearchView().entitySearchController.addSearchListener(this);

        topPanel = new EditorViewTopPanel(this);
        mainPanel = new EditorViewMainPanel(this,
            formScroller, topPanel, bottomPanel);

        // With no layout manager, the "Center" constraint used in initializeFields has no effect,
        // and doLayout(boolean) sets the split pane's bounds itself.
        this.setLayout(null);
        this.setBackground(UIMapManager.getStyle("default").getBackground());
    }

    public void formatTabbedComponent()
    {
        // The default form re-acquires the lock on the entity already being edited.
        formatTabbedComponent(true);
    }

    public void formatTabbedComponent(boolean locking)
    {
        try
        {
            // Reset mode is set after a successful save or delete; clearing initializedResults
            // lets the rerun search's first result batch reach receiveResults and re-sync the
            // index.
            if (params.getEntitySearchResetMode())
            {
                // need to redo the search
                params.setEntitySearchResetMode(false);
                initializedResults = false;
                params.getSearchView().rerunSearch();
            }

            lastFocusedPanel = null;

            // pick the first entity in the list
            if (currentEntity == null && params.getSelectedEntityList() != null &&
                params.getSelectedEntityList().size() > 0)
            {
                // Runs only when no entity is shown yet and the selection is not empty; on the
                // first call isInitialized is still false, so initializeFields does the populating
                // instead.
                getSelectedSearchEntities();

                if (isInitialized)
                    populateFields();
            }

            if (!isInitialized)
            {
                initializeFields();
            }
            else
            {
                // re-acquire the lock on the entity currently being edited
                if (locking && currentEntity != null)
                {
                    // receiveResults passes locking as false here, because
                    // searchEntitiesUpdateAlert(true) runs right after and takes care of locking.
                    lockEntity(currentEntity);
                    mainPanel.doLayout();
                }
            }
        }
        catch (CollectionBuildingIOException exc)
        {
            // Only a debug line is written; receiveResults, by contrast, shows the exception
            // message to the user.
            debugOut("Exception populating fields.");
        }
    }

    public void initializeFields()
        throws CollectionBuildingIOException
    {
        speedScrollPane = new SpeedSearchTabPanel(params.getSearchView());

        // setup the split pane that contains both the editor view panels and
        //   the speed search panels
        splitPane = new JSplitPane();
        // The main editor panel is on the left and the speed search panel on the right; doLayout
        // sets the right side's width through the divider location.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainPanel, speedScrollPane);
        splitPane.setDividerSize(1);
        add(splitPane, "Center");

        topPanel.setButtonStates();
        populateFields();

        // Set only after populateFields returns, so if it throws, the next formatTabbedComponent
        // runs initialization again.
        isInitialized = true;
    }

    public void doLayout()
    {
        doLayout(false);
    }

    public void doLayout(boolean override)
    {
        // Nothing happens before initializeFields; after that a pass runs only when the size has
        // changed since the last pass, unless override forces it.
        if (isInitialized && (override || !getSize().equals(lastSize)))
        {
            Insets insets = getInsets();
            splitPane.setBounds(insets.left, insets.top,
                getWidth() - insets.left - insets.right,
                getHeight() - insets.top - insets.bottom);
            splitPane.validate();

            // The divider position is measured from the left edge and starts at the full width.
            int vocabLocation = getWidth();
            if (showVocab)
            {
                // If width were 1000, VOCAB_WIDTH 200 and MINIMUM_LEFT_WIDTH 500, then 800 > 500
                // and the divider goes to 800. At width 600, 400 is not above 500, so the else
                // branch reduces to MINIMUM_LEFT_WIDTH and the divider goes to 500.
                if ((getWidth() - VOCAB_WIDTH) > MINIMUM_LEFT_WIDTH)
                    vocabLocation -= VOCAB_WIDTH;
                else
                    vocabLocation = getWidth() - (getWidth() - MINIMUM_LEFT_WIDTH);

                splitPane.setDividerLocation(vocabLocation);
            }
            else
            {
                // With the divider at the full width and a divider size of 0, the right-hand panel
                // gets no visible space.
                splitPane.setDividerLocation(getWidth());
                splitPane.setDividerSize(0);
            }

            mainPanel.doLayout();
            splitPane.doLayout();
            formScroller.doLayout();

            // Saved so the next pass at the same size is skipped.
            lastSize = getSize();
        }
    }

    /**
     *  Get the list of thumbnails (converted to SearchableObjects)
     */
    private void getSelectedSearchEntities()
    {
        // Recomputes totalRecords as the selected list's size plus the number of new entities,
        // treating a null list as empty.
        selectedEntityList = params.getSelectedEntityList();
        totalRecords = 0;
        if (selectedEntityList != null)
            totalRecords += selectedEntityList.size();

        if (newEntities != null)
            totalRecords += newEntities.size();

            // if deleting entity
        if (totalRecords > 0 && (currentEntityIndex >= totalRecords) && currentEntityIndex != 0)
            currentEntityIndex = totalRecords - 1;

    }

    /**
     *  Sets the current entity using list of thumbnails using search results
     *
     */
    private void setCurrentEntity(int index, SelectedEntityList entities)
        throws CollectionBuildingIOException
    {
        setCurrentEntity(index, entities, true);
    }

    private void setCurrentEntity(int index, SelectedEntityList entities, boolean locking)
        throws CollectionBuildingIOException
    {
        CollectionBuildingManager cbm = params.getCollectionBuildingManager();
        CollectionBuildingObject cbo = params.getCollectionBuildingObject();

        if (entities.size() > 0)
        {
            // Callers must pass an index below entities.size(); populateFields checks this before
            // calling.
            EntityKey entityKey = entities.get(index);
            Entity previousEntity = currentEntity;

            currentEntity = cbm.getEntity(cbo, entityKey);
            // List entries are cast to EntityThumbnail, so the entries double as keys. The
            // thumbnail from getCopy is kept, and searchEntitiesUpdateAlert later looks it up in
            // the refreshed list with indexOf.
            currentThumbnail = ((EntityThumbnail)entities.get(index)).getCopy();

            if (previousEntity != null && previousEntity != currentEntity)
            {
            }

            // The lock is requested by key after the entity has been loaded from the collection
            // building manager.
            if (locking)
                lockEntity(entityKey);
        }
    }

    /**
     * Populate the interface with information about the current entity
     *
     * @throws CollectionBuildingIOException
     */

    protected void populateFields()
        throws CollectionBuildingIOException
    {
        populateFields(true);
    }

    protected void populateFields(boolean locking)
        throws CollectionBuildingIOException
    {
        // The index is resolved in the combined order. With 3 selected and 2 new, index 4 fails
        // the first check and gives newIndex 1. If both lists are empty, nothing changes.
        if (selectedEntityList != null && selectedEntityList.size() > 0)
        {
            if (currentEntityIndex < selectedEntityList.size())
            {
                setCurrentEntity(currentEntityIndex, selectedEntityList, locking);
                populateWithCurrentEntity();
            }
            else
            {
                int newIndex = currentEntityIndex - selectedEntityList.size();
                populateFields((Entity)newEntities.get(newIndex));
            }
        }
        else if (newEntities.size() > 0)
            populateFields((Entity)newEntities.get(currentEntityIndex));
    }

    protected void populateFields(Entity entity)
        throws CollectionBuildingIOException
    {
        currentEntity = entity;
        // Unsaved entities have no thumbnail, so the bottom panel is given null.
        currentThumbnail = null;

        populateWithCurrentEntity();
    }

    private void populateWithCurrentEntity()
        throws CollectionBuildingIOException
    {
        lastFocusedPanel = null;

        if (currentEntity != null)
        {
            if (copyForwardListContainer != null)
                copyForwardListContainer.markAllUnUsed();

            // Every call builds a new form panel, which replaces the previous one in the
            // scroller's viewport.
            formPanel = new EntityFormPanel(params, currentEntity, this);

            if (currentEntity != null && formScroller != null)
                formScroller.setViewportView(formPanel);

            formPanel.doLayout();
            // change thumbnail
            bottomPanel.setThumbnail(currentThumbnail);
            // The vocabulary side panel is hidden each time another entity is shown.
            showVocab = false;

            topPanel.setButtonStates();
            mainPanel.doLayout();
            doLayout();
        }

        // The restore button is disabled even when there is no current entity.
        setRestoreButtonState(false);
    }

    public boolean deactivate()
    {
        // Returns false only when the user cancels at the unsaved-changes warning; with no form or
        // no entity in it, deactivation goes ahead.
        if (formPanel != null)
        {
            Entity currentEntity = formPanel.getEntity();

            if (currentEntity != null)
                return (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION);
        }

        return true;
    }

    public void relock()
    {
        // Uses the entity held by the form panel, so a form must already have been built.
        Entity currentEntity = formPanel.getEntity();

        if (currentEntity != null)
            lockEntity(currentEntity);
    }

    public void getNextEntity()
        throws CollectionBuildingIOException
    {
        // Copy-forward values are taken from the entity being left, before the warning, and only
        // if it is not locked out.
        if (!isEntityLockedOut())
            copyForwardListContainer = ((EntityFormPanel)formPanel).buildCopyForwardListContainer();

        getSelectedSearchEntities();

        if (totalRecords > 0)
        {
            if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
            {
                setEntityLockedOut(false);

                // At the last index nothing moves, although the lock-out flag has already been
                // cleared.
                if (currentEntityIndex < totalRecords - 1 )
                {
                    setOkayToCopyForward(true);
                    currentEntityIndex++;
                    populateFields();
                    bottomPanel.setActionStatusLabel("");
                }
            }
        }
    }

    public void getPreviousEntity()
        throws CollectionBuildingIOException
    {
        // The lock-out flag is cleared before the warning, so it stays cleared even if the user
        // cancels.
        setEntityLockedOut(false);

        getSelectedSearchEntities();

        if (totalRecords > 0)
        {
            if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
            {
                if (currentEntityIndex != 0)
                {
                    currentEntityIndex--;
                    populateFields();
                    bottomPanel.setActionStatusLabel("");
                }
            }
        }
    }

    public void getFirstEntity()
        throws CollectionBuildingIOException
    {
        setEntityLockedOut(false);
        getSelectedSearchEntities();

        if (totalRecords > 0)
        {
            if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
            {
                // Moving to the first entity does not set the copy-forward flag, unlike
                // getNextEntity and getLastEntity.
                if (currentEntityIndex != 0)
                {
                    currentEntityIndex = 0;
                    populateFields();
                    bottomPanel.setActionStatusLabel("");
                }
            }
        }
    }

    public void getLastEntity()
        throws CollectionBuildingIOException
    {
        setEntityLockedOut(false);
        getSelectedSearchEntities();

        if (totalRecords > 0)
        {
            if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
            {
                if (currentEntityIndex != totalRecords-1)
                {
                    setOkayToCopyForward(true);
                    currentEntityIndex = totalRecords - 1;
                    populateFields();
                    bottomPanel.setActionStatusLabel("");
                }
            }
        }
    }

    /**
     * Saves the current entity.  This function sets some things up, then calls
     * the saveEntity() function to actually do the save.
     */
     public boolean saveEntityClicked()
        throws CollectionBuildingIOException
    {
        // get all of the information about the users current open entry
        if (formPanel != null && !isEntityLockedOut())
        {
            setOkayToCopyForward(true);
            copyForwardListContainer = ((EntityFormPanel)formPanel).buildCopyForwardListContainer();
        }

        // The change list is always built from currentEntity, even when the form is missing or
        // locked out and the copy-forward step above is skipped.
        EntityChangeList entityChanges = getEntityChangeList(currentEntity);
        return saveEntity(entityChanges);
    }

    public boolean saveEntity(EntityChangeList entityChanges)
        throws CollectionBuildingIOException
    {
        // update the saved status field with Saving...
        bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVING);
        // Repaints at once so "saving" is shown before the blocking lock and save calls.
        Repainter.repaintImmediately(); // force the label to be refreshed

        // The lock has to be held before validation and the save; if it cannot be had, the label
        // and buttons are updated and nothing is sent.
        boolean entityLockAcquired = lockEntity(currentEntity);

        if (!entityLockAcquired)
        {
            debugOut("Could not get a lock, not saving");

            bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
            bottomPanel.setButtonStates();
            return false;
        }

        // make sure the User entered data is valid
        if (isFormValid(formPanel, entityChanges))
        {
            boolean saveResult = false;
            CollectionBuildingManager cbm = params.getCollectionBuildingManager();
            CollectionBuildingObject cbo = params.getCollectionBuildingObject();

            saveResult = cbm.saveEntity(cbo, entityChanges);

            if (saveResult)
            {
                // Repopulating reloads the entity by key and locks it again, so the form shows the
                // stored values.
                populateFields();
                bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_SUCCESS);

                // need to re-perform the search
                params.setEntitySearchResetMode(true);

                return true;
            }

            bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);

            return false;
        }

        debugOut("Validation failed, not saving");

        // update the saved status field to Not Saved
        Runnable r = new Runnable()
        {
            public void run()
            {
                bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
            }
        };
        // Queued on the event dispatch thread, so the label is set after the current event ends,
        // unlike the immediate updates above.
        SwingUtilities.invokeLater(r);

        return false;
    }

    public void newEntity()
    {
    }


    public void deleteEntity()
        throws CollectionBuildingIOException
    {
        bottomPanel.setActionStatusLabel("");
        Repainter.repaintImmediately();

        // Deletion also needs the lock, and it is requested before the confirmation dialog is
        // shown.
        if (!lockEntity(currentEntity))
        {
            debugOut("Could not get a lock, not deleting");

            bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);
            bottomPanel.setButtonStates();
            return;
        }

        // warn the user first so they can cancel the process
        int warnResult = deleteWarnDialog(entityType.getDisplayName());
        if (warnResult == JOptionPane.YES_OPTION)
        {
            // A false result stops the delete with no status change.
            if( !shouldPerformReferencedEntityDeletion(currentEntity))
            {
                return;	// Don't delete the entity, the user cancelled something...
            }

            // update the saved status field with deleting
            bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETING);
            Repainter.repaintImmediately();	// force the label to be refreshed

            // if the entity is unsaved/new the delete it locally now
            if (newEntities.indexOf(currentEntity) > -1)
            {
                newEntities.remove(currentEntity);

                // Recounting also pulls the index back when the removed entity was the last one.
                getSelectedSearchEntities();

                // set to null if its the last record being deleted
                if (totalRecords < 1)
                {
                    // With no records left, the form is cleared from the viewport; populateFields
                    // then finds both lists empty and shows nothing.
                    currentEntity = null;
                    formScroller.getViewport().setView(null);
                }


                populateFields();

                topPanel.setButtonStates();
                bottomPanel.setButtonStates();

                // update the saved status field with saved not saved
                bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_SUCCESS);
            }
            else	// entity exists in DB so call delete function for entity
            {
                boolean deleteResult = false;
                CollectionBuildingManager cbm = params.getCollectionBuildingManager();
                CollectionBuildingObject cbo = params.getCollectionBuildingObject();

                deleteResult = cbm.deleteEntity(cbo, currentEntity, currentThumbnail);
                if (deleteResult)
                {
                    bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_SUCCESS);
                    // This runs on the snapshot taken before the delete. Clearing currentEntity
                    // and setting reset mode then lets the next formatTabbedComponent rerun the
                    // search and pick the entry at the current index.
                    populateFields();
                    currentEntity = null;
                    params.setEntitySearchResetMode(true);

                    bottomPanel.setButtonStates();
                }
                else
                    bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);
            }
        }	// end of if warn dialog results in yes
    }

    public Vector getCopyForwardList() { return copyForwardList; }

    /**
     * Listens for changes to the speed search entity results
     */
    public void searchEntitiesUpdateAlert(boolean locking)
        throws CollectionBuildingIOException
    {
        bottomPanel.setActionStatusLabel("");
        // Refreshes the snapshot and count before the current entity is looked up in it.
        getSelectedSearchEntities();

        if (currentEntity != null)
        {
            if (currentThumbnail != null)
            {
                // indexOf matches the stored thumbnail copy by equals. When it is found, only the
                // index moves and the form is kept.
                if (selectedEntityList.indexOf(currentThumbnail) > -1)
                    currentEntityIndex = selectedEntityList.indexOf(currentThumbnail);
                else
                {
                    // When the thumbnail is no longer among the results, the view jumps to the
                    // first entry and rebuilds the form.
                    currentEntityIndex = 0;

                    populateFields(locking);
                }
            }
            else if (newEntities.indexOf(currentEntity) > -1)
                currentEntityIndex = (selectedEntityList != null ? selectedEntityList.size() : 0)
                                     + newEntities.indexOf(currentEntity);
        }

        topPanel.setButtonStates();
    }

    public void addNewEntity(Entity entity)
    {
        // The new entity goes after all selected entries; totalRecords is not updated until the
        // next getSelectedSearchEntities call.
        newEntities.add(entity);
    }

    public Vector getNewEntitiesList() { return newEntities; }

    public void setLockExceptionText(MedeEntityLockException exc) { mainPanel.setLockExceptionText(exc); }

    public void setLockExceptionText(String message) { mainPanel.setLockExceptionText(message); }

    public void setLockExceptionText(String message, EntityKey entityKey)
    {
        mainPanel.setLockExceptionText(message, entityKey);
    }

    public boolean isOkayToCopyForward() { return okayToCopyForward; }

    public void setOkayToCopyForward(boolean ok) { okayToCopyForward = ok; }

    protected void setRestoreButtonState (boolean enable) { bottomPanel.setRestoreEnable(enable); }

    public CopyForwardListContainer getCopyForwardListContainer() { return copyForwardListContainer; }

    public void setBottomButtonStates() { bottomPanel.setButtonStates(); }

    /**
     * The next formatTabbedComponent then goes through initializeFields again.
     */
    public void reset() { isInitialized = false; }

    public void resetResults() { initializedResults = false; }

  // these callbacks are related to speed search -- ignore them all but one
    public void searchFinished(Object notifier) {}
    /**
     * The result arguments are not read; the entities come from params' selected list.
     */
    public void receiveResults(Object[] results, int totalResults, Object notifier)
    {
        if (!initializedResults)
        {
            initializedResults = true;

            // Formats without locking, because searchEntitiesUpdateAlert(true) below may
            // repopulate and lock.
            formatTabbedComponent(false);

            try
            {
                searchEntitiesUpdateAlert(true);
            }
            catch (CollectionBuildingIOException exc)
            {
                debugOut("Exception populating fields: " + exc.getMessage());
                showMessage(this, "Editor View", exc.getMessage());
            }
        }
    }
}
