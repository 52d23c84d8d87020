package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.TextStatusFlasher;
import com.talrabex.insight.client.personalcollections.TabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.FieldValueGroup;
import com.talrabex.insight.server.ObjectDataRecord;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * This class serves as the base for all object views
 */

public abstract class AbstractObjectEditor extends AbstractEditorView implements KeyListener, FocusListener
{
	/** The width to make the vocabulary panel in pixels. */
	protected static int VOCAB_WIDTH = 242;

	/** The minimum width of the left portion of the split pane. */
	protected static int MINIMUM_LEFT_WIDTH = 300;

	/** The height of the top panel which houses the navigational
	    controls for multi-record editing and single record editing. */
	protected static int TOP_PANEL_HEIGHT = 40;

	/** The height of the bottom panel which houses the action status
	    label and command buttons. */
	protected static int BOTTOM_PANEL_HEIGHT = 110;

	/** The minimum height of the middle panel. */
	protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;

	/* The following strings are action commands for the object editor
	   and its associated components. */
	protected static String COMMAND_FIRST_RECORD = "command-goto-first-record";
	protected static String COMMAND_PREV_RECORD = "command-goto-prev-record";
	protected static String COMMAND_NEXT_RECORD = "command-goto-next-record";
	protected static String COMMAND_LAST_RECORD = "command-goto-last-record";
	protected static String COMMAND_SAVE = "command-editor-view-save";
	protected static String COMMAND_DELETE = "command-editor-view-delete";
	protected static String COMMAND_RESTORE = "command-editor-view-restore";
	protected static String COMMAND_ADD_FIELD_GROUPING = "command-editor-add-field-grouping";
	protected static String COMMAND_REMOVE_FIELD_GROUPING = "command-editor-remove-field-grouping";

	public static void debugOut(String text){ debugOut(text, 2); }
	public static void debugOut(String text, int debugLevel){ Debug.debugOut("EditorView: " + text, debugLevel); }

	protected JScrollPane formScroller = null;		// Since the user can resize the object editor view,
													// this scroll pane allows a resized form to be used.
													// It is scrollable vertically.
	protected EditorViewBottomPanel bottomPanel = null;
													// The object editor's bottom panel.
	protected AbstractObjectFormPanel formPanel = null;
													// The panel that houses the layout for the field mapping
													// items and fielded value items.
	protected JPanel vocabPanel = null;				// The vocabulary panel.
	protected JSplitPane splitPane = null;			// This split pane holds the left and right halves of the
													// view.

	protected SpeedSearchTabPanel speedScrollPane = null;
													// This panel houses the vocabulary lookup list.

	protected boolean showVocab = false;					// specifies that the vocabulary panel is to be displayed
	protected boolean isChangesSaved = true;		// specifies that the user changes are saved
	protected Vector entityFields = null;			// holds the entity being populated in the current form
	protected ObjectDataRecord currentObjectDataRecord = null;	// holds the object record being populated in the current form
	protected PCThumbnail currentThumbnail = null;
	protected int currentObjectIndex = 0;		// the current object in the collection list
	protected int totalRecords = 0;				// the total # of records
	protected SearchListController lastFocusedPanel = null;
	protected TabFocusManager tabFocusManager = null;

	protected Dimension lastSize = new Dimension();	// The last captured size of the object editor view.

	protected PersonalCollectionEditor personalCollectionEditor = null;
													// The Personal Collections editor view.
	protected boolean requiredFieldPresent = false;		// this tells the editor view and form panel whether or not a required field is present and drawn
	protected boolean inErrorDialog = false;		// used when an error dialog is showing
	protected boolean isMultipleSelected = false;	// if more than one object is selected
	protected TextStatusFlasher statusFlasher;		// used to flash messages in the status line
	protected Vector selectedObjectList = null;		// holds users selected objects

	public AbstractObjectEditor(PersonalCollectionEditor personalCollectionEditor, String title)
	{
        super(title);

		this.personalCollectionEditor = personalCollectionEditor;

		tabFocusManager = new TabFocusManager();
		bottomPanel = new EditorViewBottomPanel(this);

		formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * This method builds the list of objects that the user has selected and determines the total number
	 * of selected objects. If the current object index is beyond the bounds of the range of objects, we reset
	 * the index to be the last object in the list.
	 */
	protected void getSelectedSearchObjects()
	{
		selectedObjectList = personalCollectionEditor.getSelectedCollectionObjects();
		debugOut("selected object list " + selectedObjectList);
		totalRecords = 0;
		if (selectedObjectList != null) totalRecords += selectedObjectList.size();
		// The index is clamped only when the list is non-empty, so an empty selection leaves the
		// old index as is. With 3 records and an index of 5, the index becomes 2.
		if (totalRecords > 0 && currentObjectIndex >= totalRecords && currentObjectIndex != 0)
		{
			currentObjectIndex = totalRecords - 1;
		}
		debugOut("total records is " + totalRecords);
	}

	/*
	 * For required fields. Validation of data using PC Manager's data object field value validation methods.
	 */
	public boolean isFormValid(AbstractObjectFormPanel formPanel, ObjectDataRecord objectDataRecord)
	{
		// The same buffer is handed to every field check; it is shown only when a check fails, so
		// it holds that field's message.
		StringBuffer errorMessage = new StringBuffer();
		AbstractObjectElementPanel objectElementPanel;
		boolean dataPresent = false;

		Component[] c =  formPanel.getComponents();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] instanceof AbstractObjectElementPanel)
			{
				objectElementPanel = (AbstractObjectElementPanel) c[i];

				String fieldText = objectElementPanel.getInputComponent().getText();
				if (fieldText != null && fieldText.length() > 0)
				{
					dataPresent = true;
				}
				if (!personalCollectionEditor.getPersonalCollectionManager().
					isFieldValueValid(objectElementPanel.getFieldMapping(), fieldText, errorMessage))
				{
					debugOut("show warning");
					validateErrorDialog(errorMessage.toString());
					objectElementPanel.getInputComponent().requestFocus();
					return false;
				}
			}
			else if (c[i] instanceof AbstractObjectFormPanel)
			{
				//if sub form not complete return false
				if (!((AbstractObjectFormPanel) c[i]).areAllFieldElementsEmpty())
				{
					dataPresent = true;
					if (!isFormValid((AbstractObjectFormPanel) c[i], objectDataRecord))
					{
						return false;
					}
				}
			}
		}
		// if all panels are empty, return error
		if (!dataPresent)
		{
			validateErrorDialog(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VALIDATION_ERROR_NO_DATA", null, null,
																				"You cannot save an object that contains no data."));
			return false;
		}
		return true;
	}

	/*
	 * Validates a single element panel.
	 */
	public boolean isSingleElementValid(ObjectFormElementPanel objectElementPanel)
	{
		if (objectElementPanel.getParent() instanceof AbstractObjectFormPanel)
		{
			if (((AbstractObjectFormPanel)objectElementPanel.getParent()).areAllFieldElementsEmpty())
			{
				inErrorDialog = false;
				return true;
			}
		}

		StringBuffer errorMessage = new StringBuffer();

		String fieldText = objectElementPanel.getInputComponent().getText();

		if (!personalCollectionEditor.getPersonalCollectionManager().
						isFieldValueValid(objectElementPanel.getFieldMapping(), fieldText, errorMessage))
		{
			validateErrorDialog(errorMessage.toString());
			// This flag makes the next focusGained on this element skip validation once, so moving
			// focus back to the bad field does not raise the same dialog again.
			objectElementPanel.setFocusOnError(true);
			objectElementPanel.getInputComponent().requestFocus();

			return false;
		}
		// The error-dialog flag is cleared on every exit path.
		inErrorDialog = false;

		return true;
	}


	public int validateErrorDialog(String message)
	{
		Object[] options = {"OK"};

		int choice = showOptionDialog(
			this,
			message,
			InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VALIDATION_ERROR_TITLE", null, null, "Validation error"),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
			null, options, "OK");

		// The dialog is modal, so the flag is cleared only after the user has closed it.
		inErrorDialog = false;

		return choice;

	}

	/**
	 * Use to query the user for a YES or NO answer before the object is deleted.
	 */
	public int deleteWarnDialog()
	{
		Object[] options = {"Yes", "No"};

		return showOptionDialog(
			this,
			InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_DELETE_WARNING", null, null,
																		"Are you sure you want to delete this object from the collection?"),
			InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_DELETE_TITLE", null, null, "Delete"),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
			null, options, "No");
	}

	/**
	 * Use to query the user for a YES or NO answer before a group is removed.
	 */
	public int removeGroupWarnDialog()
	{
		Object[] options = {"Yes", "No"};

		return showOptionDialog(
			this,
			InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_REMOVE_GROUP_WARNING", null, null,
																		"Are you sure you want to remove this group?"),
			InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_REMOVE_GROUP_TITLE", null, null, "Remove Group"),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
			null, options, "No");
	}
	
	/**
	 * Use to query the user for a YES or NO answer before the object is restored.
	 */
	public int restoreWarnDialog()
	{
		Object[] options = {"Yes", "No"};

		return showOptionDialog(
			this,
			InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_RESTORE_WARNING", null, null,
																		"Are you sure you want to erase the changes you\njust made for this object and revert to the original data?"),
			InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_RESTORE_TITLE", null, null, "Restore"),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
			null, options, "No");
	}

	/**
	 * Shows an option dialog with the supplied text, title, options and icon.
	 *
	 * @param parent The parent component of the dialog.
	 * @param text The text to display in the dialog.
	 * @param title The title of the dialog box.
	 * @return An integer indicating the option selected.
	 */
	public int showOptionDialog(Component parent, Object text, String title,
								int optionType, int messageType, Icon callBackIcon,
								Object[] callBackOptions, Object callBackOptionSelected)
	{
		// The result is the index of the chosen option in callBackOptions, or
		// JOptionPane.CLOSED_OPTION if the dialog is closed. With the arrays used here, index 0
		// ("Yes"/"OK") equals YES_OPTION and index 1 equals NO_OPTION.
		return JOptionPane.showOptionDialog(parent, text, title,
											optionType, messageType, callBackIcon,
											callBackOptions, callBackOptionSelected);
	}

	/**
	 * Refreshes the scroll pane.
	 */
	public void refreshScrollPane()
	{
		// The view is laid out first, then the scroll pane is revalidated so its extents match the
		// new form size. Only then are the pane and both scrollbars repainted.
		formScroller.getViewport().getView().doLayout();
		formScroller.invalidate();
		formScroller.validate();
		formScroller.repaint();
		formScroller.getVerticalScrollBar().repaint();
		formScroller.getHorizontalScrollBar().repaint();
	}

	protected void showMessage(Component parent, String title, String message)
	{
		JOptionPane.showMessageDialog(parent, message, title,
										JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Restores the object in the form.
	 */
	public void restoreObject()
	{
		if (restoreWarnDialog() == JOptionPane.YES_OPTION)
		{
			// With no last-focused panel, focusGained skips validation, so focus moves caused by
			// repopulating the fields do not validate the old panel.
			lastFocusedPanel = null; // make sure we don't mess things up
			// repopulate the fields with the current object data record
			populateFields();
		}
	}

	/**
	 * Populates the form fields from the current object. Does nothing at this level.
	 */
	protected void populateFields()
	{
	}

	public PCThumbnail getCurrentThumbnail()
	{
		return currentThumbnail;
	}

	public int getTotalRecords()
	{
		return totalRecords;
	}

	public int getCurrentObjectIndex()
	{
		return currentObjectIndex;
	}

	public void setRequiredFieldPresent(boolean requiredFieldPresent)
	{
		this.requiredFieldPresent = requiredFieldPresent;
		bottomPanel.setRequiredLabelVisible(requiredFieldPresent);
	}

	public boolean getRequiredFieldPresent(){ return requiredFieldPresent; }

	/**
	 * Does nothing here.
	 */
	public void searchStarted(Object source)
	{

	}

    /**
	 * Does nothing here.
     */
	public void searchFinished(Object source)
	{

	}

	/**
	 * Not used.
	 */
	public void receiveResults(Object[] results, int totalResultsCount, Object source)
	{

	}

	public SearchListController getLastFocusedPanel()
	{
		return lastFocusedPanel;
	}

	public void setLastFocusedPanel(SearchListController lastFocusedPanel)
	{
		this.lastFocusedPanel = lastFocusedPanel;
	}

	/** Opens the vocabulary repository panel so users can choose a
	 *	vocabulary to perform lookups.
	 *
	 */
	public void openVocabPanel(AbstractObjectElementPanel objectElementPanel)
	{
		showVocab = true;
		speedScrollPane.startSpeedSearch(objectElementPanel);
		doLayout(true);
		refreshScrollPane();
	}

	/** Closes the vocabulary repository panel.
	 *
	 */
	public void closeVocabPanel()
	{
		showVocab = false;
		doLayout(true);
	}

	/** Clears the vocabulary panel of search results.
	 *
	 */
	public void clearVocabPanel()
	{
		speedScrollPane.clearList();
		doLayout(true);
	}

	/**
	 * Layout method.
	 */
	public void doLayout(boolean doDebugOut)
	{
	}

	/**
	 * Removes a panel from the formPanel given that multiple groupings of the same
	 * grouping type exist. If only one group of a type exists it is replaced by an
	 * empty group of the same type.
	 * @param removePanel a form panel with a known grouping type.
	 */
	public void removeGroup(AbstractObjectFormPanel removePanel, JComponent lastFocusableComponent, Vector fieldsToRemove)
	{
		// A grouping that already exists in the saved record needs a "Yes" before it is removed. A
		// grouping added only in the form is removed without asking.
		int removeGroupID = removePanel.getGroupID();
		int removeGroupingInstanceID = removePanel.getGroupingInstanceID();
		debugOut("fg exist? " + formPanel.getObjectDataRecord().doesFieldGroupExist(removeGroupID, removeGroupingInstanceID));
		// a saved group is only removed after the user confirms
		if (formPanel.getObjectDataRecord().doesFieldGroupExist(removeGroupID, removeGroupingInstanceID)
				&& removeGroupWarnDialog() != JOptionPane.YES_OPTION)
		{
			return;
		}
		boolean updateFocus = false;
		AbstractObjectFormPanel focusPanel = null;

		int removeIndex = 0;
		if (formPanel != null)
		{
			Component[] components = formPanel.getComponents();

			for (int i = 0; i < components.length; i++)
			{
				if (components[i] instanceof AbstractObjectFormPanel)
				{
					AbstractObjectFormPanel compPanel = (AbstractObjectFormPanel)components[i];
					if (compPanel.getGroupID() == removePanel.getGroupID() && compPanel != removePanel)
					{
						// Another panel of the same group type remains, so the removed panel is
						// simply dropped. Otherwise an empty replacement is inserted at the same
						// index, so each group type always keeps at least one panel.
						updateFocus = true;
						if (i > 0 && i > removeIndex)
						{
							focusPanel = compPanel;
						}
					}

					if (compPanel == removePanel)
					{
						removeIndex = i;
					}
				}
			}
		}

		// remove the removed fields from the tab focus order
		for (int i = 0; i < fieldsToRemove.size(); i++)
		{
			// Fields are removed from the tab order before the panel leaves the form, with
			// lastFocusableComponent as the link passed to the tab manager.
			tabFocusManager.remove((JComponent)fieldsToRemove.get(i), lastFocusableComponent);
		}

		formPanel.remove(removePanel);

		if (!updateFocus)
		{
			JComponent lastFocusable = null;
			if ((removeIndex - 1) > -1)
			{
				// After the removal, index removeIndex-1 still refers to the component that came
				// before the removed panel. Its last focusable component becomes the tab
				// predecessor of the replacement group. When the removed panel was first, the
				// replacement gets no predecessor.
				lastFocusable = ((EditorViewFieldSizer)formPanel.getComponents()[removeIndex-1]).getLastFocusableComponent();
			}
			ObjectDataRecord objectRecord = new ObjectDataRecord();

			// The replacement's instance ID is taken after the removal, so it comes from the
			// remaining panels of that type, or is 1 if none remain.
			int insertionIndex = getNewGroupingInstanceID(removeGroupID);

 			ObjectFormPanel groupingFormPanel = new ObjectFormPanel(objectRecord,
 														this,
 														tabFocusManager,
 														lastFocusable,
 														true,
 														removeGroupID,
 														insertionIndex);

 			formPanel.add(groupingFormPanel, removeIndex);

		}
		// The preferred size is recomputed before layout so that the scroll pane sees the new form
		// height.
		formPanel.getPreferredSize(true);
		formPanel.doLayout();
		refreshScrollPane();
	}

	/** Walks the element panels of the given form; currently records nothing.
	 *
	 */
	public void registerEntityChanges(AbstractObjectFormPanel formPanel)
	{
		if (formPanel != null)
		{
			Component[] components = formPanel.getComponents();
			for (int i = 0; i < components.length; i++)
			{
				if (components[i] instanceof AbstractObjectElementPanel)
				{
					AbstractObjectElementPanel objectComponent = (AbstractObjectElementPanel)components[i];
					int fieldID = objectComponent.getFieldMapping().fieldID;

					String fieldValue = objectComponent.getInputComponent().getText();

				}
				else if (components[i] instanceof AbstractObjectFormPanel)
				{

				}
			}
		}
	}

	public boolean isObjectChanged()
	{
		// This needs a loaded currentObjectDataRecord, because the form snapshot copies its object
		// ID.
		return isObjectChanged(currentObjectDataRecord, getObjectDataRecordFromForm(formPanel));
	}

	/*
	 *	Value checking of object data records. return true if they have been changed
	 */
	public boolean isObjectChanged(ObjectDataRecord oldOR, ObjectDataRecord newOR)
	{
		return personalCollectionEditor.getPersonalCollectionManager().isObjectChanged(oldOR, newOR);
	}

	/**
	 * Poses a "save changes" question to the user in the form of a
	 * JOptionPane if there are unsaved changes in the form.
	 * On Yes the object is saved, on No the fields are repopulated.
	 *
	 * @return An <code>int</code> JOptionPane result (YES_OPTION, NO_OPTION, CANCEL_OPTION).
	 */
	public int isSavedChangesWarning()
	{
		debugOut("inSavedChangesWarning()");

		// When there is no form, or the form matches the stored record, NO_OPTION is returned
		// without showing a dialog.
		int result = JOptionPane.NO_OPTION;
		if (formPanel != null)
		{
			ObjectDataRecord newObjectRecord = getObjectDataRecordFromForm(formPanel);

			boolean isChanged = isObjectChanged(currentObjectDataRecord, newObjectRecord);
			debugOut("CHANGED? " + isChanged);
			// If they are different ask the user whether to save them.
			if (isChanged)
			{
				Object[] options = {"Yes", "No", "Cancel"};

				// The editor tab is brought to the front first, so the user sees the form the
				// question refers to.
				personalCollectionEditor.requestFocus();
				personalCollectionEditor.setSelectedTab(this);

				result = showOptionDialog(
					this, InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SAVE_CHANGES_WARNING", null, null,
																	"Save changes to this object?"),
					InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SAVE_CHANGES_TITLE", null, null, "Save changes"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
					null, options, "No");

				if (result == JOptionPane.YES_OPTION)
				{
					if (!saveObject(newObjectRecord))
					{
						// A failed save is reported as CANCEL, so callers treat it like a
						// cancelled action and do not move away from the object.
						result = JOptionPane.CANCEL_OPTION;
					}
				}
				else if (result == JOptionPane.NO_OPTION)
				{
					// "No" discards the edits by reloading the fields from the stored record.
					populateFields();
				}
			}
		}
		return result;
	}

	/**
     * Saves the data in the form.
	 * This toplevel implementation just returns false; subclasses override it.
	 *
	 * @return Whether or not the object was successfully saved.
	 */
    protected boolean saveObject()
	{
		return false;
	}

	/**
     * Saves the given record.
	 * This toplevel implementation just returns false; subclasses override it.
	 *
	 * @param aDataRecord An <code>ObjectDataRecord</code> version of the data currently
     *		  represented in the Form Panel.
	 * @return A boolean indicating the object was saved.
	 */
    protected boolean saveObject(ObjectDataRecord aDataRecord)
	{
		return false;
	}

    /**
     * Saves the object when the save button is clicked.
     *
     * @return <b>true</b> if the object was saved successfully; <b>false</b> otherwise.
     */
    protected boolean saveObjectClicked() {
        return saveObject();
    }

	/**
     * Get the fieldvalues from the various groupings in this object panel.
     *
	 * @param aFormPanel An <code>AbstractObjectFormPanel</code> to get and return the
     *		  fieldvalued <code>ObjectDataRecord</code> from.
	 * @return An <code>ObjectDataRecord</code> from the data currently in the form.
     */
	public ObjectDataRecord getObjectDataRecordFromForm(AbstractObjectFormPanel aFormPanel)
	{
		ObjectDataRecord newObjectRecord = new ObjectDataRecord();
		newObjectRecord.setObjectID(currentObjectDataRecord.getObjectID());

		Vector fieldValues = new Vector();
		Vector groupings = new Vector();

		if (aFormPanel != null)
		{
			Component[] components = aFormPanel.getComponents();
			AbstractObjectFormPanel objectFormPanel = null;
			FieldValueGroup groupingFV = null;
			FieldMappingGroup mappingGroup = null;
			FieldValue adHocFV = null;
			String fieldValue = null;
			int origFieldID = -1;

			for (int i = 0; i < components.length; i++)
			{
				// The previous field ID and field value are reset unless this component and the one
				// before it are both top-level element panels.
				if (i == 0 || !(components[i] instanceof AbstractObjectElementPanel)
						|| !(components[i - 1] instanceof AbstractObjectElementPanel))
				{
					origFieldID = -1;
					adHocFV = null;
				}

				// Handles fields that are not associated to grouping type.
				if (components[i] instanceof AbstractObjectElementPanel)
				{
					AbstractObjectElementPanel objectComponent = (AbstractObjectElementPanel)components[i];
					int fieldID = objectComponent.getFieldMapping().fieldID;
					fieldValue = objectComponent.getInputComponent().getText();

					if (fieldValue != null && fieldValue.length() > 0)
					{
						// a repeated field id adds another value to the previous field value
						if (origFieldID != fieldID)
						{
							FieldMapping fieldMapping = objectComponent.getFieldMapping();
							adHocFV = new FieldValue(fieldID, fieldMapping.getDisplayName(), fieldValue, false);
							adHocFV.setFieldMapping(fieldMapping);
							fieldValues.add(adHocFV);
						}
						else
						{
							adHocFV.addValue(fieldValue);
						}
						origFieldID = fieldID;
					}
				}
				// Handles fields associated to grouping type.
				else if (components[i] instanceof AbstractObjectFormPanel)
				{
					objectFormPanel = (AbstractObjectFormPanel)components[i];
					// empty groupings are skipped
					if (objectFormPanel.areAllFieldElementsEmpty()) continue;

					// Gets grouping specific metadata.
					int fieldGroupID = objectFormPanel.getGroupID();
					int groupingInstanceID = objectFormPanel.getGroupingInstanceID();
					mappingGroup = personalCollectionEditor.getPersonalCollectionManager().
															getFieldStandard().
															getFieldMappingGroupByID(fieldGroupID);

					groupingFV = new FieldValueGroup(fieldGroupID, mappingGroup.getFieldGroupDisplayName(),
													mappingGroup.getFieldGroupType(), mappingGroup.getDisplayOrder(),
													groupingInstanceID);
					// Gets grouping specific data.
					Component[] formComponents = objectFormPanel.getComponents();
					for (int j = 0; j < formComponents.length; j++)
					{
						if (formComponents[j] instanceof AbstractObjectElementPanel)
						{
							AbstractObjectElementPanel objectComponent = (AbstractObjectElementPanel)formComponents[j];
							int fieldID = objectComponent.getFieldMapping().fieldID;

							fieldValue = objectComponent.getInputComponent().getText();

							if (fieldValue != null && fieldValue.length() > 0)
							{
								// a repeated field id adds another value to the previous field value
								if (origFieldID != fieldID)
								{
									FieldMapping fieldMapping = objectComponent.getFieldMapping();
									adHocFV = new FieldValue(fieldID, fieldMapping.getDisplayName(),
															fieldValue, false);
									adHocFV.setFieldMapping(fieldMapping);
									groupingFV.addFieldValue(adHocFV);
								}
								else
								{
									adHocFV.addValue(fieldValue);
								}
								origFieldID = fieldID;
							}
						}
					}
					groupings.add(groupingFV);
				}
			}
		}
		if (groupings != null) newObjectRecord.setGroupedFieldValues(groupings);
		if (fieldValues != null) newObjectRecord.setFieldValues(fieldValues);

		return newObjectRecord;
	}

	/**
	 * Deletes the object from the database. If successful we remove the object from the collection.
	 */
	public void deleteObject()
	{
		// The status label is cleared and painted right away, before the modal confirmation dialog
		// blocks the thread.
		bottomPanel.setActionStatusLabel("");
		Repainter.repaintImmediately();
		if (deleteWarnDialog() == JOptionPane.YES_OPTION)
		{
			bottomPanel.setActionStatusLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_DELETING", null, null,
									"Deleting..."));
			Repainter.repaintImmediately();
			long objectID = currentObjectDataRecord.getObjectID();
			long imageID = currentThumbnail.getImageID();
			if (personalCollectionEditor.getPersonalCollectionManager().deleteObject(objectID, imageID))
			{
				// The thumbnail is taken from the selection at the current index, which is then
				// refreshed and re-clamped below. With 3 selected objects and index 2, deleting
				// leaves 2 objects and the index moves to 1.
				personalCollectionEditor.removeObject((PCThumbnail)selectedObjectList.get(currentObjectIndex));
				bottomPanel.setActionStatusLabel(
					InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_DELETE_SUCCESS", null, null, "Delete Successful"));
				Repainter.repaintImmediately();

				getSelectedSearchObjects();
				if (selectedObjectList.size() > 0)
				{
					if (currentObjectIndex >= selectedObjectList.size())
					{
						currentObjectIndex = selectedObjectList.size() - 1;
					}
					populateFields();
				}
				else
				{
					// disable the editor
					try{Thread.sleep(1500);}catch(Exception e){}
					currentObjectIndex = 0;
					personalCollectionEditor.enableEditorView(false);
					// With no objects left in the collection, the view switches to media import
					// instead of thumbnails.
					if (personalCollectionEditor.getCollectionObjects().size() > 0)
					{
						personalCollectionEditor.setSelectedTab(personalCollectionEditor.getThumbnailView());
					}
					else
					{
						personalCollectionEditor.setSelectedTab(personalCollectionEditor.getMediaImportView());
					}
				}
			}
			else
			{
				bottomPanel.setActionStatusLabel(
					InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_DELETE_FAIL", null, null, "Delete Failed"));
				Repainter.repaintImmediately();
			}
		}
	}

	/**
	 * Creates a new grouping when the user clicks the add button. At this point we know
	 * the grouping type.
	 * @param groupID the grouping type to create.
	 */
	public void createNewGrouping(int groupID)
	{
		Component[] components = formPanel.getComponents();
		// If no panel of this group type exists, the index stays -1 and the new grouping is
		// inserted at position 0 with no tab predecessor. Otherwise it goes right after the last
		// panel of that type.
		int components_index = -1;
		JComponent lastFocusableComponent = null;
		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof AbstractObjectFormPanel)
			{
				AbstractObjectFormPanel compPanel = (AbstractObjectFormPanel)components[i];
				if (compPanel.getGroupID() == groupID)
				{
					components_index = i;
					lastFocusableComponent = compPanel.getLastFocusableComponent();
				}
			}
		}

		ObjectDataRecord objectRecord = new ObjectDataRecord();
		// The instance ID is computed before the new panel is added, so the panel does not count
		// itself.
		int insertGroupingInstanceID = getNewGroupingInstanceID(groupID);

		ObjectFormPanel newPanel = new ObjectFormPanel(objectRecord, this, tabFocusManager, lastFocusableComponent, true, groupID, insertGroupingInstanceID);
		formPanel.add(newPanel, components_index + 1);
		formPanel.getPreferredSize(true);
		formPanel.doLayout();
		refreshScrollPane();
		((JTextArea)newPanel.getFirstFocusableComponent()).requestFocus();

		//after new grouping added need to update the restore button state
		setRestoreButton();
	}

	public PersonalCollectionEditor getPersonalCollectionEditor()
	{
		return personalCollectionEditor;
	}

	public void keyReleased(KeyEvent evt)
	{
		//if inside of an element (grouped or not) set the restore state
		if (evt.getSource() instanceof JTextArea && ((JTextArea)evt.getSource()).getParent() instanceof ObjectFormElementPanel)
		{
			// Only text areas directly inside form elements update the restore button state.
			setRestoreButton();
		}
	}

	/**
	 * Not used.
	 */
	public void keyPressed(KeyEvent evt)
	{
	}

	/**
	 * Not used.
	 */
	public void keyTyped(KeyEvent evt)
	{
	}

	//FocusListener

	/**
	 * Fired when a component gains focus.
     * This is used for setting the restoreButton state and validating
     * the previously focused element panel.
	 */
	public void focusGained(FocusEvent evt)
	{
		if (evt.getSource() instanceof JComponent)
		{
			if (evt.getSource() instanceof JTextArea)
			{
				JTextArea fieldArea = (JTextArea) evt.getSource();
				if (fieldArea.getParent() instanceof ObjectFormElementPanel)
				{
					ObjectFormElementPanel objPanel = (ObjectFormElementPanel) fieldArea.getParent();
					setRestoreButton();
				}
			}

        	// When focus arrives in a different element than the last focused one, the last
        	// focused element is validated. Within the same element, focus reaching anything other
        	// than its vocabulary button or input component also triggers validation. An element
        	// flagged by a validation error skips this once and has its flag cleared.
        	if (lastFocusedPanel != null)
			{
				JComponent src = ((JComponent)evt.getSource());
				if (src.getParent() instanceof ObjectFormElementPanel)
				{
					ObjectFormElementPanel focusComponent = (ObjectFormElementPanel)src.getParent();
					if (!focusComponent.getFocusOnError())
					{
						if (lastFocusedPanel instanceof ObjectFormElementPanel)
						{
							if (focusComponent.equals(lastFocusedPanel))
							{
								if (!evt.getSource().equals(focusComponent.vocabButton) &&
									!evt.getSource().equals(focusComponent.getInputComponent()))
								{
									inErrorDialog = true;
									isSingleElementValid((ObjectFormElementPanel)lastFocusedPanel);
								}
							}
							else
							{
								inErrorDialog = true;
								isSingleElementValid((ObjectFormElementPanel)lastFocusedPanel);
							}
						}
						else if (lastFocusedPanel instanceof ObjectFormElementPanel)
						{
							if (focusComponent.equals(lastFocusedPanel))
							{
								if (!evt.getSource().equals(focusComponent.vocabButton) &&
									!evt.getSource().equals(focusComponent.getInputComponent()))
								{
									inErrorDialog = true;
								}
							}
							else
							{
								inErrorDialog = true;
							}
						}
					}
					else
					{
						focusComponent.setFocusOnError(false);
					}
				}
			}
        }
	}

    /**
	 * Fired when a component loses focus.
     * Does nothing in the top level.
	 */
	public void focusLost(FocusEvent evt)
	{
	}

	/**
     * A callback for how to activate/deactivate the restore button.
     *
	 * @param newState A <code>boolean</code> stating the state to set it to.
	 */
	protected void setRestoreButtonState(boolean newState)
	{
	}

	/**
	 * The top level version.
	 * Compares the current ObjectDataRecord with the form's data
     * and returns the result of the comparison.
	 *
	 * @return A <code>boolean</code> that is true if the object changed.
	 */
	protected boolean setRestoreButton()
	{
		return setRestoreButton(formPanel, currentObjectDataRecord);
	}

	/**
     *
	 * Compare the given object data record to
	 * the object data record captured from the input form.
	 *
	 * @param formPanel An <code>AbstractObjectFormPanel</code> to get the current object
	 *		  data record from.
	 * @param objRecord The current <code>ObjectDataRecord</code>.
	 * @return A <code>boolean</code> that is true if the object changed.
	 */
	protected boolean setRestoreButton(AbstractObjectFormPanel formPanel, ObjectDataRecord objRecord)
	{
		// Every call builds a full record from the form and compares it with the stored one, so
		// this work happens on each key release and focus gain.
		boolean isChanged = personalCollectionEditor.getPersonalCollectionManager()
				.isObjectChanged(objRecord, getObjectDataRecordFromForm(formPanel));

		setRestoreButtonState(isChanged);

		return isChanged;
	}

	public boolean isMultipleSelected()
	{
		return isMultipleSelected;
	}

	public void setMultipleSelected(boolean isMultipleSelected)
	{
		this.isMultipleSelected = isMultipleSelected;
	}

	public JTextArea getActionStatusLabel()
	{
		return bottomPanel.getActionStatusLabel();
	}

	public void flashMessages(String[] msgs)
	{
		flashMessages(msgs, false);
	}

    /**
     * Flash a set of messages in the action status label.
     *
	 * @param msgs An array of <code>String</code>s to flash.
	 * @param quick A <code>boolean</code> passed on to the flasher.
     */
	public void flashMessages(String[] msgs, boolean quick)
	{
		// One flasher is created and reused. Later calls swap in the new messages and restart it,
		// and the quick flag is used only when the flasher is first created.
		if (statusFlasher == null)
		{
			statusFlasher = new TextStatusFlasher(getActionStatusLabel(), msgs, 500, quick);
		}
		else
		{
			statusFlasher.setMessages(msgs);
			statusFlasher.setKeepGoing(true);
		}
	}

	/**
     * Stops the status Label text flasher, sets the display to empty.
	 */
	public void stopFlashingMessages()
	{
		if (statusFlasher != null) statusFlasher.stopFlasher();
		// The label is cleared even if no flasher was ever created.
		getActionStatusLabel().setText("");
	}

	/**
     * Finds the last <code>ObjectFormPanel</code> of the given group type in <code>formPanel</code>
     * and returns one more than its <code>groupingInstanceID</code>, or 1 if none exists.
     *
     * @param groupID An <code>int</code> indicating the group type.
     * @return An <code>int</code> to use as a new grouping instance ID.
     */
	public int getNewGroupingInstanceID(int groupID)
	{
		// The result is one more than the ID of the last panel of this type in form order, not of
		// the highest ID. Panels with IDs 1, 3 and 2 give 3, and no matching panel gives 1. The
		// form panel must be an ObjectFormPanel, because it is cast to one here.
		int insertGroupingInstanceID = 1;
		Component[] components = ((ObjectFormPanel)formPanel).getComponents();
		for (int i = 0; i < components.length; ++i)
		{
			if (components[i] instanceof ObjectFormPanel)
			{
				ObjectFormPanel compPanel = (ObjectFormPanel)components[i];
				if (compPanel.getGroupID() == groupID)
				{
					insertGroupingInstanceID = compPanel.getGroupingInstanceID()+1;
				}
			}
		}
		debugOut("returning new id " + insertGroupingInstanceID + " for group type " + groupID);
		return insertGroupingInstanceID;
	}
}
