/*
 * Shows one selected collection object at a time as a form, inside a split pane with a speed
 * search panel on the right, and lets the user step through the selection and save.
 * getSelectedSearchObjects refreshes the selection, and populateFields takes the thumbnail at
 * currentObjectIndex, loads its record and builds a new ObjectFormPanel. Before moving forward or
 * saving, the current form builds a CopyForwardListContainer. Each new form starts with all of
 * that container's lists marked unused, so values can be carried into it. initializeFields must
 * run once before doLayout does any work.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.personalcollections.TabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ObjectDataRecord;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JSplitPane;

public class EditorView extends AbstractObjectEditor
{
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("EditorView: " + message, debugLevel);
	}

	protected EditorViewMainPanel mainPanel = null;
	protected EditorViewTopPanel topPanel = null;

	protected Vector                                      copyForwardList              = new Vector();
	/**
	 * Replaced by the form's container in getNextObject and saveObjectClicked, and reset to unused
	 * in populateWithCurrentObject.
	 */
	protected CopyForwardListContainer copyForwardListContainer  = new CopyForwardListContainer();
	/**
	 * This class only sets it to true, in getNextObject, getLastObject and saveObjectClicked;
	 * previous and first leave it as it is.
	 */
	protected boolean                           okayToCopyForward    = false;

	public EditorView(PersonalCollectionEditor personalCollectionEditor)
	{
		super(personalCollectionEditor, InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_TITLE", null, null, ("Editor")));

		topPanel = new EditorViewTopPanel(this);
		// topPanel must exist first because the main panel is built around it together with the
		// inherited formScroller and bottomPanel.
		mainPanel = new EditorViewMainPanel(this, formScroller, topPanel, bottomPanel);

		// A null layout, because doLayout places the split pane itself with setBounds.
		setLayout(null);
	}

	public void formatTabbedComponent()
	{
		debugOut("editor view formatTabbedComponent()");

		// Pulls the selection and loads the object only when nothing is loaded yet and the editor
		// has a non-empty selection; on the first call initializeFields builds everything, and
		// later calls just lay out the main panel again.
		if ( (currentThumbnail == null)
						&& (personalCollectionEditor.getSelectedCollectionObjects() != null)
						&& (personalCollectionEditor.getSelectedCollectionObjects().size() > 0) )
		{
			getSelectedSearchObjects();

			if(isInitialized)
			{
				populateFields();
			}
		}

		if(!isInitialized)
		{
			initializeFields();
		}
		else
		if(currentThumbnail != null)
		{
			mainPanel.doLayout();
		}
	}

	public void initializeFields()
	{
		speedScrollPane = new SpeedSearchTabPanel(personalCollectionEditor.getClearMessageManager(), personalCollectionEditor.getPersonalCollectionManager());

		splitPane = new JSplitPane();
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainPanel, speedScrollPane);

		splitPane.setDividerSize(1);

		add(splitPane, BorderLayout.CENTER);

		topPanel.setButtonStates();

		// isInitialized is still false here, so the this.doLayout() reached through populateFields
		// returns early; the first real layout comes on a later pass.
		populateFields();

		isInitialized = true;
	}

	public void doLayout()
	{
		doLayout(false);
	}

	public void doLayout(boolean override)
	{
		if(!isInitialized)
		{
			return;
		}
		else
		if(override || !getSize().equals(lastSize))
		{
			Insets insets = getInsets();

			splitPane.setBounds(insets.left, insets.top,
							getWidth() - insets.left - insets.right,
							getHeight() - insets.top - insets.bottom);

			splitPane.validate();

			int vocabLocation = getWidth();

			// the vocab panel takes VOCAB_WIDTH on the right unless that would
			// leave the left side narrower than MINIMUM_LEFT_WIDTH
			if(showVocab)
			{
				// The divider sits at width minus VOCAB_WIDTH while the left side stays wider than
				// MINIMUM_LEFT_WIDTH; otherwise the expression below reduces to MINIMUM_LEFT_WIDTH
				// itself.
				if(getWidth() - VOCAB_WIDTH > MINIMUM_LEFT_WIDTH)
				{
					vocabLocation = vocabLocation - VOCAB_WIDTH;
				}
				else
				{
					vocabLocation = getWidth() - (getWidth() - MINIMUM_LEFT_WIDTH);
				}

				splitPane.setDividerLocation(vocabLocation);
			}
			else
			{
				// With the vocab panel hidden, the divider goes to the far right and gets zero
				// size, so the right pane gets no space.
				splitPane.setDividerLocation(getWidth());
				splitPane.setDividerSize(0);
			}

			mainPanel.doLayout();

			splitPane.doLayout();
			formScroller.doLayout();

			lastSize = getSize();
		}
	}

	private void setCurrentObject(int index, Vector selObjectList)
	{
		debugOut("setting current object");

		if(selObjectList.size() > 0)
		{
			// The view holds a copy of the selected thumbnail, and its object ID is used to fetch
			// the record that the manager then shows.
			currentThumbnail = ((PCThumbnail)(selObjectList.get(index))).getCopy(false, false);
			currentObjectDataRecord = personalCollectionEditor.getPersonalCollectionManager().getObjectData(currentThumbnail.getObjectID());

			debugOut("loading object data record ========== " + currentObjectDataRecord);
			personalCollectionEditor.getPersonalCollectionManager().showObjectDataRecord(currentObjectDataRecord);
		}
	}

	protected void populateFields()
	{
		// An empty selection or an index past the end leaves the current form as it is.
		if(   (selectedObjectList != null)
			&& (selectedObjectList.size() > 0)
			&& (currentObjectIndex < selectedObjectList.size()))
		{
			setCurrentObject(currentObjectIndex, selectedObjectList);
			populateWithCurrentObject();
		}
	}

	private void populateWithCurrentObject()
	{
		// A new focus manager is made for each object, and lastFocusedPanel is cleared because the
		// old form's panels are thrown away.
		tabFocusManager = new TabFocusManager();
		lastFocusedPanel = null;

		if(currentThumbnail != null)
		{
			if(copyForwardListContainer != null)
			{
				// Lists are reset before the new form is built, so the form can claim them again.
				copyForwardListContainer.markAllUnUsed();
			}

			// A new form is built for every object and is handed this view, whose getters expose
			// the copy-forward container and flag.
			formPanel = new ObjectFormPanel(currentObjectDataRecord, this, tabFocusManager, false, -1, -1);

			if(currentThumbnail != null)
			{
				formScroller.setViewportView(formPanel);
			}

			formPanel.doLayout();

			bottomPanel.setThumbnail(currentThumbnail);
			showVocab = false;

			topPanel.setButtonStates();

			mainPanel.doLayout();

			this.doLayout();
		}

		// Restore is disabled after every populate, even when there is no current thumbnail.
		setRestoreButtonState(false);

	}

	public void getNextObject()
	{
		// Values are taken from the form before navigating, so this happens even when the move is
		// then refused.
		copyForwardListContainer = ((ObjectFormPanel)formPanel).buildCopyForwardListContainer();

		getSelectedSearchObjects();

		// Navigation goes ahead only when there are records and isSavedChangesWarning does not
		// return 2; at the last record nothing changes.
		if((totalRecords > 0) && !(isSavedChangesWarning() == 2))
		{
			if(currentObjectIndex < (totalRecords - 1))
			{
				setOkayToCopyForward(true);
				currentObjectIndex++;

				populateFields();
				bottomPanel.setActionStatusLabel("");
			}
		}
	}

	public void getPreviousObject()
	{
		getSelectedSearchObjects();

		if((totalRecords > 0)  && !(isSavedChangesWarning() == 2))
		{
			if(currentObjectIndex != 0)
			{
				currentObjectIndex--;
				populateFields();
				bottomPanel.setActionStatusLabel("");
			}
		}
	}

	public void getFirstObject()
	{
		getSelectedSearchObjects();

		if((totalRecords > 0)  && !(isSavedChangesWarning() == 2))
		{
			if(currentObjectIndex != 0)
			{
				currentObjectIndex = 0;
				populateFields();
				bottomPanel.setActionStatusLabel("");
			}
		}
	}

	public void getLastObject()
	{
		getSelectedSearchObjects();

		if((totalRecords > 0) && !(isSavedChangesWarning() ==2))
		{
			if(currentObjectIndex != (totalRecords - 1))
			{
				setOkayToCopyForward(true);
				currentObjectIndex = (totalRecords - 1);
				populateFields();
				bottomPanel.setActionStatusLabel("");
			}
		}
	}

	public boolean saveObjectClicked()
	{
		if(formPanel != null)
		{
			setOkayToCopyForward(true);
			// The container is built from the form before saving, so the populateFields that
			// follows a successful save can carry values into the rebuilt form.
			copyForwardListContainer = ((ObjectFormPanel)formPanel).buildCopyForwardListContainer();
		}

		return(saveObject());
	}

	public boolean saveObject()
	{
		ObjectDataRecord savedObjectDataRecord = getObjectDataRecordFromForm(formPanel);
		return(saveObject(savedObjectDataRecord));
	}

	/**
	 *  Attempts to save the passed ObjectDataRecord to a PC.
	 *
	 *  @param savedObjectDataRecord Object to save into the PC
	 *
	 *  @return true if successful, false otherwise
	 */
	public boolean saveObject(ObjectDataRecord savedObjectDataRecord)
	{
		if(isFormValid(formPanel, savedObjectDataRecord))
		{
			bottomPanel.setActionStatusLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SAVING", null, null, ("Saving...")));

			// Repainted at once so the saving message shows before the save call runs.
			Repainter.repaintImmediately();

			// The ID is taken before the save because saving a new object gives the record a new
			// ID; updateObject gets both the old and the new ID.
			long oldObjectID = savedObjectDataRecord.getObjectID();
			String [] newCaptions = personalCollectionEditor.getPersonalCollectionManager().getCaptions(savedObjectDataRecord);

			//This will actually be the new objects object id - if this is a new object
			if( personalCollectionEditor.getPersonalCollectionManager().saveObject(savedObjectDataRecord, newCaptions) )
			{
				personalCollectionEditor.updateObject(savedObjectDataRecord, oldObjectID, savedObjectDataRecord.getObjectID(), newCaptions);
				personalCollectionEditor.refreshGroupWindow();
				populateFields();

				bottomPanel.setActionStatusLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SAVE_SUCCESS", null, null, "Save Successful"));

				return(true);
			}
			else
			{
				bottomPanel.setActionStatusLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SAVE_FAIL", null, null, "Save Failed"));

				return(false);
			}
		}
		else
		{
			debugOut("Validation failed, not saving");

			bottomPanel.setActionStatusLabel("");

			return(false);
		}
	}

	public Vector getCopyForwardList()
	{
		return(copyForwardList);
	}

	public void objectsUpdateAlert()
	{
		bottomPanel.setActionStatusLabel("");

		getSelectedSearchObjects();

		if( (currentThumbnail != null) && (currentThumbnail != null) )
		{
			// After the selection changes, the current object keeps its place if it is still
			// selected; if not, the view goes back to the first object and reloads.
			if(selectedObjectList.indexOf(currentThumbnail) > -1)
			{
				currentObjectIndex = selectedObjectList.indexOf(currentThumbnail);
			}
			else
			{
				currentObjectIndex = 0;
				populateFields();
			}
		}

		topPanel.setButtonStates();
	}

	public boolean isOkayToCopyForward()
	{
		return(okayToCopyForward);
	}

	public void setOkayToCopyForward(boolean okay)
	{
		okayToCopyForward = okay;
	}

	protected void setRestoreButtonState(boolean enable)
	{
		bottomPanel.setRestoreEnable(enable);
	}

	public CopyForwardListContainer getCopyForwardListContainer()
	{
		return(copyForwardListContainer);
	}

	public void setBottomButtonStates()
	{
		bottomPanel.setButtonStates();
	}

} // End EditorView Class
