package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
* <code>EditorView</code> Implements the main view for the data editor.
* This class is responsible of diplaying the correct entity form, rendering
* and coordinating the navigation around the fields on that form.
*
*/
public class EditorView extends AbstractEntityEditor
							  implements SearchListener
{
	/**
	* Print out a debug string
	* @param msg the message to print
	*/
	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	* Print out a debug string
	* @param msg the message to print
	* @param level the debug level for the message
	*/
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("EditorView: " + msg, level);
	}


	protected EditorViewMainPanel mainPanel = null;
	protected EditorViewTopPanel topPanel = null;

	/** New entities added but not saved in this session. They are counted
	  * after the search results. <br>
	  * Objects: Entity <br>
	  */
	protected Vector newEntities = new Vector();


	protected Vector copyForwardList = new Vector();

	protected CopyForwardListContainer copyForwardListContainer
										   = new CopyForwardListContainer();

	protected boolean okayToCopyForward = false;

	protected SelectedEntityList selectedEntityList = null;

	/**
	* Constructor
	*
	* @param dataEditor the DataEditorWindow for this view
	*/
	public EditorView(DataEditorWindow dataEditor)
	{
		super(dataEditor, MedeResources.EDITOR_VIEW_TITLE);

		topPanel = new EditorViewTopPanel(this);

		mainPanel = new EditorViewMainPanel(this, formScroller, topPanel, bottomPanel);


        // With a null layout, the children are placed only by the setBounds calls in doLayout.
        setLayout(null);
	}

	public void formatTabbedComponent()
	{
		// set this to null says this is the first tab to get focus
		lastFocusedPanel = null;

		// pick up the search results if no entity is shown yet
		if (currentEntity == null &&
			dataEditorWindow.getSearchEntities() != null &&
			dataEditorWindow.getSearchEntities().size() > 0)
		{
			// Load the search results before populating, so populateFields sees the current list
			// and total.
			getSelectedSearchEntities();

			if (isInitialized)
			{
				populateFields();
			}
		}

		// make sure this tab has been inited before trying to display
		if (!isInitialized)
		{
			// The first display builds the split pane and populates the form, so populateFields is
			// not needed here as well.
			initializeFields();
		}
		else if (currentEntity != null)
		{
			// When the tab is shown again, the lock on the displayed entity is reacquired.
			lockEntity(currentEntity);
			mainPanel.doLayout();
		}
	}

	/**
	* Make configurations necessary for the main UI components
	*/
	public void initializeFields()
    {
		speedScrollPane =
			new SpeedSearchTabPanel(dataEditorWindow.getClearMessageManager());


		splitPane = new JSplitPane();

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
								   mainPanel,
								   speedScrollPane);

		splitPane.setDividerSize(1);
		add(splitPane, BorderLayout.CENTER);


		topPanel.setButtonStates();

		populateFields();
		isInitialized = true;

        }


	/**
	* Perform layout adjustments needed before the components sizes
	* are valid. (Like updating the display of the edit form.)
	*/
	public void doLayout()
    {
		doLayout(false);
	}

	/**
	* Perform layout adjustments needed before the components sizes
	* are valid. (Like updating the display of the edit form.)
	*/
	public void doLayout(boolean forceIt)
	{
		// nothing to lay out until the fields have been initialized
		if (!isInitialized)
		{
			return;
		}

		// lastSize is the last size we were laid out with.

		if (!forceIt && getSize().equals(lastSize))
		{
			return;
		}



		Insets insets = getInsets();
		int left = insets.left;
		int right = getWidth() - insets.left - insets.right;
		int top = insets.top;
		int bottom = getHeight() - insets.top - insets.bottom;

		splitPane.setBounds(left, top, right, bottom);
		splitPane.validate();

		int divLoc = getWidth();

		if (showVocab)
		{
			if (getWidth() - VOCAB_WIDTH > MINIMUM_LEFT_WIDTH)
			{
				divLoc = getWidth() - VOCAB_WIDTH;
			}
			else
			{
				// This always yields MINIMUM_LEFT_WIDTH, so the left side never narrows below that
				// minimum. For example, with a width of 500, VOCAB_WIDTH of 300 and
				// MINIMUM_LEFT_WIDTH of 250, 500 - 300 = 200 is not above 250, so the divider goes
				// at 250.
				divLoc = getWidth() - (getWidth()
							- MINIMUM_LEFT_WIDTH);
			}

			splitPane.setDividerLocation(divLoc);
		}
		else
		{
			// When the vocabulary is hidden, the divider sits at the full width and is given zero
			// size, so the left panel takes the whole view.
			splitPane.setDividerLocation(divLoc);

			splitPane.setDividerSize(0);

		}

		mainPanel.doLayout();
		splitPane.doLayout();
		formScroller.doLayout();

		// The size is recorded so the next unforced doLayout at this size returns early.
		lastSize = getSize();
	}


	private void getSelectedSearchEntities()
	{
		// check for search results
		selectedEntityList = dataEditorWindow.getSearchEntities();

		// clear out the old values
		totalRecords = 0;

		// Count the search results if there are any.
		if (selectedEntityList != null)
		{
			totalRecords = totalRecords + selectedEntityList.size();
		}

		// add in the new entities if there are any
		if (newEntities != null)
		{
			totalRecords = totalRecords + newEntities.size();
		}


		// move the current entity index back to the end if the search result size
		// has shrunk below it
		if (totalRecords > 0 && currentEntityIndex >= totalRecords
			&& currentEntityIndex != 0)
		{
			currentEntityIndex = totalRecords -1;
		}
	}

	private void setCurrentEntity(int index,
								  SelectedEntityList selectedEntityList)
	{
		EntityManager em = EntityManager.getInstance();

		if (selectedEntityList.size() > 0)
		{
			EntityKey entityKey = selectedEntityList.get(index);

			// Keep the previous entity so its lock can be released once the new one is fetched. It
			// is unlocked only when it differs from the new one, so reselecting the same entity
			// keeps its lock.
			Entity oldEntity = currentEntity;

			currentEntity = em.getEntity(entityKey);
			// The list elements are EntityThumbnail instances. A copy is kept so
			// searchEntitiesUpdateAlert can look it up again with indexOf after the results
			// change.
			currentThumbnail = ((EntityThumbnail)selectedEntityList.get(index)).getCopy();

			// unlock the old guy to keep things in sync
			if (oldEntity != null && oldEntity != currentEntity)
			{
				em.unlockEntityIntraLock(dataEditorWindow,
										 oldEntity,
										 false);
			}


			// The lock is taken on the newly shown entity after the old one is released.
			lockEntity(entityKey);
		}
	}

	protected void populateFields()
	{
		if (selectedEntityList != null && selectedEntityList.size() > 0)
		{
			if (currentEntityIndex < selectedEntityList.size())
			{
				setCurrentEntity(currentEntityIndex, selectedEntityList);

				populateWithCurrentEntity();
			}
			else
			{
				// Indexes past the search results address the unsaved new entities, which are
				// counted after them. For example, with 10 search results an index of 12 selects
				// newEntities element 2.
				int newEntityIndex = currentEntityIndex - selectedEntityList.size();

				populateFields((Entity)newEntities.get(newEntityIndex));
			}

		}
		else if (newEntities.size() > 0)
		{
			populateFields((Entity)newEntities.get(currentEntityIndex));
        }
	}

	protected void populateFields(Entity entity)
	{
		currentEntity = entity;

		//not a search result so this should be null
		currentThumbnail = null;

		populateWithCurrentEntity();
	}

	private void populateWithCurrentEntity()
	{
		// Each form gets its own focus manager, and focus starts again at the first panel.
		tabFocusManager = new MedeTabFocusManager();

		// set this to null says this is the first tab to get focus
		lastFocusedPanel = null;

		if (currentEntity != null)
		{
			if (copyForwardListContainer != null)
			{
				// Copy-forward markers are reset for every newly built form.
				copyForwardListContainer.markAllUnUsed();
			}

			formPanel = new EntityFormPanel(currentEntity,
											 this,
											 tabFocusManager);



			if (currentEntity != null && formScroller != null)
			{
				formScroller.setViewportView(formPanel);
			}

			formPanel.doLayout();


			// A null thumbnail is passed when the entity is a new one rather than a search result.
			bottomPanel.setThumbnail(currentThumbnail);

			showVocab = false;

			topPanel.setButtonStates();

			mainPanel.doLayout();
			doLayout();
		}




		// The restore button starts disabled on every repopulate, even when no entity is shown.
		setRestoreButtonState(false);
	}


	/**
	* Move the viewer to the next entity in the data set
	*/
	public void getNextEntity()
	{
		if (!isEntityLockedOut())
		{
			// The current form values are captured for copy-forward before leaving the entity, but
			// only when the entity is not locked out.
			copyForwardListContainer = ((EntityFormPanel)formPanel).buildCopyForwardListContainer();
		}

		getSelectedSearchEntities();

		// is there a next entity?
		if (totalRecords > 0)
		{
			// Only a cancel in the saved-changes warning stops the move; any other answer goes on
			// to the next record.
			if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
			{
				setEntityLockedOut(false);

			    // At the last record the index does not move and the form is not reloaded.
			    if (currentEntityIndex < totalRecords - 1)
				{
					setOkayToCopyForward(true);

					currentEntityIndex++;

					populateFields();

					bottomPanel.setActionStatusLabel("");
				}
			}
		}
	}

	/**
	* Move the viewer to the previous entity in the data set
	*/
	public void getPreviousEntity(){

		setEntityLockedOut(false);
		getSelectedSearchEntities();


		// is there a previous entity?
		if (totalRecords > 0)
		{
			// this is where we want to check for changes and give the option
			// to save before proceeding
			if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
			{

			    // At index 0 there is no previous record, so nothing is reloaded.
			    if (currentEntityIndex != 0)
				{


					currentEntityIndex--;

					populateFields();

					bottomPanel.setActionStatusLabel("");
				}
			}
		}
	}

	/**
	* Move the viewer to the first entity on the data set
	*/
	public void getFirstEntity(){

		setEntityLockedOut(false);
		getSelectedSearchEntities();

		if (totalRecords > 0)
		{
			if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
			{
				if (currentEntityIndex != 0)
				{


					currentEntityIndex = 0;

					populateFields();

					bottomPanel.setActionStatusLabel("");
				}

			}
		}

	}

	/**
	* Move the viewer to the last entity on the data set
	*/
	public void getLastEntity(){

		setEntityLockedOut(false);
		getSelectedSearchEntities();

		if (totalRecords > 0)
		{
			// this is where we want to check for changes and give the option
			// to save before proceeding
			if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
			{


				if (currentEntityIndex != totalRecords - 1)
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
	* Saves the current entity.
	*/
	public boolean saveEntityClicked()
	{
		if (formPanel != null && !isEntityLockedOut())
		{
			setOkayToCopyForward(true);
			// The form is snapshotted for copy-forward before saving, since populateFields after a
			// successful save rebuilds the form.
			copyForwardListContainer = ((EntityFormPanel)formPanel).buildCopyForwardListContainer();
		}

		return saveEntity(getEntityChangeList(currentEntity));
	}


	/**
	* Saves the current entity.
	* @param entityChangeList the changes that will be sent to the server
	*/
	public boolean saveEntity(EntityChangeList entityChangeList)
	{
		boolean rv = false;


		bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVING);
		Repainter.repaintImmediately();

		// The lock must be held before anything is validated or sent. If it cannot be had, false
		// is returned and the server is never called.
		if (!lockEntity(currentEntity))
		{
			debugOut("Could not get a lock, not saving");
			bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
			bottomPanel.setButtonStates();

			return rv;
		}

		boolean validated = isFormValid(formPanel, entityChangeList);

		if (validated)
		{
			if (entityManager.saveEntity(entityChangeList))
			{
				entityManager.replaceEntity(currentEntity);

				// The table view is only refreshed when it shows this same entity instance.
				if (dataEditorWindow.getTableView().getCurrentEntity() == currentEntity)
				{

					// update the selected row in the table if this was
					// not an unsaved new entity
					if (getNewEntitiesList().indexOf(currentEntity) < 0)
					{
						dataEditorWindow.getTableView().refreshCurrentRow();
					}
					dataEditorWindow.getTableView().populateFields();

				}


				populateFields();
				bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_SUCCESS);
				rv = true;
			}
			else
			{
				bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
			}
		}
		else
		{
			debugOut("Validation failed, not saving");
			// The failure label is posted to the event queue, so it is set after the current event
			// has finished.
			SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_SAVE_FAIL);
				}
			});
		}

		return rv;
	}

	/**
	* Create a new entity
	*/
	public void newEntity()
	{
		if (formPanel != null && !isEntityLockedOut())
		{
			// The values of the form being left are captured so they can be copied into the new
			// entity.
			copyForwardListContainer = ((EntityFormPanel)formPanel).buildCopyForwardListContainer();
		}


		if (isSavedChangesWarning() != JOptionPane.CANCEL_OPTION)
		{
			setOkayToCopyForward(true);
			setEntityLockedOut(false);

			Entity newEntity = entityManager.getNewEntity(entityType.getEntityTypeID());
			newEntities.add(newEntity);

			getSelectedSearchEntities();
			// A new entity is appended after the search results and the earlier new entities, so
			// it is always the last record.
			currentEntityIndex = totalRecords - 1;

			populateFields(newEntity);

			bottomPanel.setActionStatusLabel("");
		}
	}

	/**
	* Delete an entity
	*/
	public void deleteEntity()
	{
		bottomPanel.setActionStatusLabel("");

		Repainter.repaintImmediately();

		if (!lockEntity(currentEntity))
		{
			debugOut("Could not get a lock, not deleting");
			bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);
			bottomPanel.setButtonStates();
		} else {
			// give the user feedback about the way they are going to delete an
			// entity. Also, offer a chance to cancel the delete. We wouldn't want
			// any users to do something they didn't mean to do
			if (deleteWarnDialog(entityType.getDisplayName()) == 0)
			{
			    // deleteWarnDialog returning 0 means the user confirmed. Anything else abandons
			    // the delete.
			    if (shouldPerformReferencedEntityDeletion(currentEntity))
			    {
					bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETING);
                    Repainter.repaintImmediately();

				    // only done once it is known the entity is going to be really deleted
				    if (newEntities.indexOf(currentEntity) > -1)
				    {
					    // An entity with a temporary ID was never stored on the server, so it is
					    // only removed from the local list. Any other entity must be deleted on
					    // the server first, and a failure leaves it in the list.
					    if (!Entity.isTempEntityID(currentEntity.getEntityID()))
					    {
						    // attempt to delete the entity
						    if (!entityManager.deleteEntity(currentEntity))
						    {
							    bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);
							    return;
						    } // end, false delete
					    } // end, not a temp id

					    newEntities.remove(currentEntity);
                        getSelectedSearchEntities();

                        // With no records left there is nothing to show, so the form view is
                        // cleared instead of being repopulated.
                        if (totalRecords < 1)
                        {
							currentEntity = null;
                            formScroller.getViewport().setView(null);
				        }

						populateFields();

						topPanel.setButtonStates();
				        bottomPanel.setButtonStates();

						bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_SUCCESS);
				    }
				    // delete an entity that already exists
				    else
				    {
					    // attempt to delete the entity
					    if (entityManager.deleteEntity(currentEntity))
					    {
						    bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_SUCCESS);
						    populateFields();
					    } else {
						    bottomPanel.setActionStatusLabel(MedeResources.ENTITY_EDITOR_DELETE_FAIL);
					    } // end, false delete
				    } // end, existing entity delete
                } // end, delete referenced entities warning
			} // end, delete warning
		} // end, entity lock
	}


	/**
	 * Gets the copyForwardList attribute of the EditorView object
	 *
	 * @return   The copyForwardList value
	 */
	public Vector getCopyForwardList()
	{
		return copyForwardList;
	}


	public void searchEntitiesUpdateAlert()
	{
		bottomPanel.setActionStatusLabel("");

		getSelectedSearchEntities();

		if (currentEntity != null)
		{
			// current entity is a search result...
			if (currentThumbnail != null)
			{
				// is it still a search result
				if (selectedEntityList.indexOf(currentThumbnail) > -1)
				{
					// just need to update the index
					currentEntityIndex = selectedEntityList.indexOf(currentThumbnail);
				}
				// current entity is no longer a search result and therefore,
				// we don't need to keep chasing it. It is no longer in view.
				else
				{
					// The entity left the results, so the view falls back to the first record.
					currentEntityIndex = 0;

					// go back to the first element
					populateFields();
				}
			}
			// current entity was not a search result
			else if (newEntities.indexOf(currentEntity) > -1)
			{
				// just need to update the index
				currentEntityIndex = (selectedEntityList != null ? selectedEntityList.size() : 0)
									 + newEntities.indexOf(currentEntity);
			}
		}

		topPanel.setButtonStates();
	}

	public void addNewEntity(Entity newEntity)
	{
		newEntities.add(newEntity);
	}

	public Vector getNewEntitiesList()
	{
		return newEntities;
	}

	public void setLockExceptionText(MedeEntityLockException lockEx)
	{
		mainPanel.setLockExceptionText(lockEx);
	}

	public void setLockExceptionText(String lockMessage)
	{
		mainPanel.setLockExceptionText(lockMessage);
	}

	public void setLockExceptionText(String lockMessage, EntityKey tryToLockKey)
	{
		mainPanel.setLockExceptionText(lockMessage, tryToLockKey);
	}

	public boolean isOkayToCopyForward()
	{
		return okayToCopyForward;
	}

	public void setOkayToCopyForward(boolean okayToCopyForward)
	{
		this.okayToCopyForward = okayToCopyForward;
	}

	protected void setRestoreButtonState(boolean enabled)
	{
		bottomPanel.setRestoreEnable(enabled);
	}

	public CopyForwardListContainer getCopyForwardListContainer()
	{
		return copyForwardListContainer;
	}


	public void setBottomButtonStates()
	{
		bottomPanel.setButtonStates();
	}

	public void reset()
	{
		// Clearing the flag makes the next formatTabbedComponent call initializeFields again.
		isInitialized = false;
	}


}
