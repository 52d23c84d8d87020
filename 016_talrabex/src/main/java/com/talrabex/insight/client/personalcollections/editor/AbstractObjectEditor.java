package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.TextStatusFlasher;
import com.talrabex.insight.client.personalcollections.TabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.insight.server.FieldStandard;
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
 * <p>The base of the object editors of the PCE.  It holds a form of fields and field groups inside a scroller,
 * a vocabulary panel and a bottom panel with the action status.</p>
 */
public abstract class AbstractObjectEditor extends AbstractEditorView implements KeyListener, FocusListener {
	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
	static public void debugOut(String s, int level) {
		Debug.debugOut(new StringBuffer("EditorView: ").append(s).toString(), level);
	}

	protected static int VOCAB_WIDTH = 242;
	protected static int MINIMUM_LEFT_WIDTH = 300;
	protected static int TOP_PANEL_HEIGHT = 40;
	protected static int BOTTOM_PANEL_HEIGHT = 110;
	protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;

	protected static String COMMAND_FIRST_RECORD = "command-goto-first-record";
	protected static String COMMAND_PREV_RECORD = "command-goto-prev-record";
	protected static String COMMAND_NEXT_RECORD = "command-goto-next-record";
	protected static String COMMAND_LAST_RECORD = "command-goto-last-record";

	protected static String COMMAND_SAVE = "command-editor-view-save";
	protected static String COMMAND_DELETE = "command-editor-view-delete";
	protected static String COMMAND_RESTORE = "command-editor-view-restore";

	protected static String COMMAND_ADD_FIELD_GROUPING = "command-editor-add-field-grouping";
	protected static String COMMAND_REMOVE_FIELD_GROUPING = "command-editor-remove-field-grouping";


	/**
	 * The scroller which holds the formPanel's panels.
	 */
	protected JScrollPane formScroller = null;

	/**
	 * The bottom panel - action status and required field label.
	 */
	protected EditorViewBottomPanel bottomPanel = null;

	protected AbstractObjectFormPanel formPanel = null;

	protected JPanel vocabPanel = null;

	/**
	 * The center splitPane
	 */
	protected JSplitPane splitPane = null;

	/**
	 * The speed search list of the vocabulary panel.
	 */
	protected SpeedSearchTabPanel speedScrollPane = null;

	protected boolean showVocab = false;

	protected boolean isChangesSaved = true;

	protected Vector entityFields = null;

	protected com.talrabex.insight.server.ObjectDataRecord currentObjectDataRecord = null;

	/**
	 * The current thumbnail that was clicked
	 */
	protected PCThumbnail currentThumbnail = null;

	/**
	 * The current object index
	 */
	protected int currentObjectIndex = 0;

	/**
	 * The total number of records
	 */
	protected int totalRecords = 0;

	/**
	 * The panel where focus last occured.
	 */
	protected SearchListController lastFocusedPanel = null;



	/**
	 * Tab manager to handle JTextArea tab traversal
	 */
	protected TabFocusManager tabFocusManager = null;


	/**
	 * Holds the last panel size
	 */
	protected Dimension lastSize = new Dimension();

	/**
	 * The PersonalCollectionEditor parent
	 */
	protected PersonalCollectionEditor personalCollectionEditor = null;

	protected boolean requiredFieldPresent = false;

	protected boolean inErrorDialog = false;

	protected boolean isMultipleSelected = false;

	protected TextStatusFlasher statusFlasher;

	protected Vector selectedObjectList = null;


	/**
	 * A constructor
	 */
	public AbstractObjectEditor(PersonalCollectionEditor personalCollectionEditor, String name) {
		super(name);
		this.personalCollectionEditor = personalCollectionEditor;

		this.tabFocusManager = new TabFocusManager();

		bottomPanel = new EditorViewBottomPanel(this);

		formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// With no horizontal scrolling, form panels must lay out within the viewport width.
		formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}

	protected void getSelectedSearchObjects() {
		// This reloads the selection and total count. The current index is adjusted only when it
		// is past the end.
		selectedObjectList = personalCollectionEditor.getSelectedCollectionObjects();

		debugOut("selected object list "+selectedObjectList);

		totalRecords = 0;
		if (selectedObjectList != null) {
			totalRecords += selectedObjectList.size();
		}

		// Clamp the index only when it has run past the end of a non-empty list. With 3 records
		// and an index of 5, the index becomes 2. An empty list leaves the index as it is.
		if ((totalRecords > 0) && (currentObjectIndex >= totalRecords) && (currentObjectIndex != 0)) {
			currentObjectIndex = totalRecords -1;
		}
		debugOut("total records is "+totalRecords);
	}


	/**
	 * checks if all fields values in the entity grouping are valid.  Handles the first check for empty groupings (just
	 * a top level check)
	 */
	public boolean isFormValid(AbstractObjectFormPanel formPanel, ObjectDataRecord odr){

		StringBuffer errorMessage = new StringBuffer();
		boolean foundValues = false;

		Component[] components = formPanel.getComponents();
		for (int i=0; i<components.length; i++) {
			if (components[i] instanceof AbstractObjectElementPanel) {

				AbstractObjectElementPanel elementPanel = (AbstractObjectElementPanel) components[i];

				String value = elementPanel.getInputComponent().getText();

				// keep track of when we find one that is NOT empty.
				if ((value != null) && (value.length() > 0)) {
					foundValues = true;
				}

				if (!personalCollectionEditor.getPersonalCollectionManager().isFieldValueValid(elementPanel.getFieldMapping(), value, errorMessage)) {
					debugOut("show warning");
					validateErrorDialog(errorMessage.toString());
					elementPanel.getInputComponent().requestFocus();
					// Stop at the first invalid field, after its error is shown and focus is moved
					// back to it.
					return false;
				}

			} else if (components[i] instanceof AbstractObjectFormPanel) {
				// we have found the another field grouping instance which needs to be checked.
				// the fews found values at the top level (ie for empty check) can be ignored.
				if (!((AbstractObjectFormPanel) components[i]).areAllFieldElementsEmpty()) {
					foundValues = true;
					if (!isFormValid((AbstractObjectFormPanel)components[i], odr)) {
						return false;
					}
				}
			}
		}

		// if all fields valid, then check if any are empty.  if none are
		// not empty then we have nothing to add.  Can only be the top
		// level call where foundValues is false.
		if (!foundValues) {
			String noValueError = InsightResourceBundleManager
				.getInstance()
				.getResourceString("T_OBJECT_EDITOR_VALIDATION_ERROR_NO_DATA",
								   null, null, "You cannot save an object that contains no data.");
			validateErrorDialog(noValueError);
			return false;
		}

		return true;
	}


	/**
	 * Validates the data for this element.
	* @param   elementPanel  the elementPanel which is part of the form.
	* @return 'true' if the data is valid, 'false' if the data is not valid.
	 */

	public boolean isSingleElementValid(ObjectFormElementPanel elementPanel) {

		// test if parent panel has any data - if not then don't
		// bother asking if field data is valid until one field has data
		if (elementPanel.getParent() instanceof AbstractObjectFormPanel) {
			// An element in a group with no data is treated as valid, so moving through an empty
			// group does not bring up errors.
			if (((AbstractObjectFormPanel)elementPanel.getParent())
				.areAllFieldElementsEmpty()) {
				inErrorDialog = false;
				return true;
			}
		}

		StringBuffer errorMessage = new StringBuffer();

		// get value from this element
		String value = elementPanel.getInputComponent().getText();

		if (!personalCollectionEditor.getPersonalCollectionManager().isFieldValueValid(elementPanel.getFieldMapping(), value, errorMessage)) {

			validateErrorDialog(errorMessage.toString());
			// This flag tells the next focusGained not to validate again, so focus returning to
			// the bad field does not reopen the dialog.
			elementPanel.setFocusOnError(true);
			elementPanel.getInputComponent().requestFocus();

			return false;
		}

		inErrorDialog = false;
		return true;
	}



	/**
	 * displays a validation error dialog with the given message
	 */
	public int validateErrorDialog(String errorMessage) {
		Object[] choices = {"OK"};

		// A single "OK" choice means the result is 0, or -1 if the dialog is closed.
		int dialog = showOptionDialog(this,
				errorMessage,
				InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VALIDATION_ERROR_TITLE", null, null, "Validation error"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						choices,
						"OK");
		// The error dialog is modal, so this runs once it is dismissed. It clears the flag that
		// focusGained set before validating.
		inErrorDialog = false;
		return dialog;

	}


	/**
	 * This method displays a dialog to warn the user that the delete action is irreversible.
	 */
	public int deleteWarnDialog() {

		Object[] choices = {"Yes", "No"};

		String warningMessage = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_DELETE_WARNING", null, null, "Are you sure you want to delete this object from the collection?");
		return showOptionDialog(this,
				warningMessage,

				InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_DELETE_TITLE", null, null, "Delete"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				choices,
				"No");
	}



	/**
	 * This method displays a dialog asking the user to confirm removing a group.
	 */
	public int removeGroupWarnDialog() {

		Object[] choices = {"Yes", "No"};

		String warningMessage = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_REMOVE_GROUP_WARNING", null, null, "Are you sure you want to remove this group?");
		return showOptionDialog(this,
				warningMessage,

				InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_REMOVE_GROUP_TITLE", null, null, "Remove Group"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				choices,
				"No");
	}



	/**
	 * This method displays a dialog to warn the user that the restore action is irreversible
	 */
	public int restoreWarnDialog() {

		Object[] choices = {"Yes", "No"};

		String warningMessage = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_RESTORE_WARNING", null, null, "Are you sure you want to erase the changes you\njust made for this object and revert to the original data?");
		return showOptionDialog(this,
				warningMessage,

				InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_VIEW_RESTORE_TITLE", null, null, "Restore"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				choices,
				"No");
	}



	/**
	 * Shows an option dialog through the static option pane.
	 */
	public int showOptionDialog(Component parentComponent,
                               Object message,
                               String title,
                               int optionType,
                               int messageType,
                               Icon icon,
                               Object[] options,
                               Object initialValue) {
		return JOptionPane.showOptionDialog(parentComponent,
											message,
											title,
											optionType,
											messageType,
											icon,
											options,
											initialValue);
	}



	/**
	 * This method forces the scrollPane to resize the viewport and repaint all children.  This is complicated by the
	 * multi-layered nested panels.
	 */
	public void refreshScrollPane() {
		// The view is laid out first so the viewport sees the new nested panel sizes before the
		// scroller validates.
		formScroller.getViewport().getView().doLayout();
		formScroller.invalidate();
		formScroller.validate();
		formScroller.repaint();
		formScroller.getVerticalScrollBar().repaint();
		formScroller.getHorizontalScrollBar().repaint();
	}



	/**
	 * Shows a warning message dialog.
	 */
	protected void showMessage(Component parentComponent, String title, String message) {
		JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.WARNING_MESSAGE);
	}



	/**
	 *  This method restores the Object by populating the fields
	 */
	public void restoreObject() {
		// Only "Yes" (index 0) restores. Closing the dialog leaves the edits in place.
		if (restoreWarnDialog() == 0) {
			// reset the lastFocus so PCE doesn't try to validate.
			this.lastFocusedPanel = null;

			this.populateFields();
		}
	}

	/**
	 * Subclasses fill the form from the current record. The restore and "No" save paths both rely
	 * on this.
	 */
	protected void populateFields(){
		// to be overridden in extending classes
	}

	/**
	 * Get the current thumbnail
	 */
	public PCThumbnail getCurrentThumbnail() {
		return this.currentThumbnail;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public int getCurrentObjectIndex() {
		return this.currentObjectIndex;
	}

	public void setRequiredFieldPresent(boolean present) {
		this.requiredFieldPresent = present;
		bottomPanel.setRequiredLabelVisible(present);
	}

	public boolean getRequiredFieldPresent() {
		return requiredFieldPresent;
	}

	/* STUBS */
	public void searchStarted(Object notifier) {

	}
	public void searchFinished(Object notifier) {

	}
	public void receiveResults(Object[] results, int totalResults, Object notifier) {

	}


	public SearchListController getLastFocusedPanel() {
		return lastFocusedPanel;
	}

	public void setLastFocusedPanel(SearchListController panel) {
		this.lastFocusedPanel = panel;
	}

	/**
	 * speedScrollPane must be set before the vocabulary panel is opened or cleared. The layout
	 * then widens to show it.
	 */
	public void openVocabPanel(AbstractObjectElementPanel panel) {
		showVocab = true;
		speedScrollPane.startSpeedSearch(panel);
		doLayout(true);
		refreshScrollPane();

	}
	public void closeVocabPanel() {
		showVocab = false;
		doLayout(true);
	}

	public void clearVocabPanel() {
		speedScrollPane.clearList();
		doLayout(true);
	}

	/**
	 * Subclasses lay out the split pane here. The flag and showVocab decide whether the vocabulary
	 * panel is shown.
	 */
	public void doLayout(boolean set){

	}


	public void removeGroup(AbstractObjectFormPanel groupDeleteEntityPanel, JComponent prevComponent, Vector focusableComponents) {

		int groupTypeID = groupDeleteEntityPanel.getGroupID();
		int instanceID = groupDeleteEntityPanel.getGroupingInstanceID();

		debugOut("fg exist? "+formPanel.getObjectDataRecord().doesFieldGroupExist(groupTypeID, instanceID));

		// only ask for confirmation if the grouping instance already exists in the record
		if (formPanel.getObjectDataRecord().doesFieldGroupExist(groupTypeID, instanceID)) {
			if (removeGroupWarnDialog() != 0) {
				// don't remove group!
				return;
			}
		}

		boolean foundOther = false;
		int deleteIndex = 0;
		AbstractObjectFormPanel nextGroupPanel = null;

		if (formPanel != null) {

			// test if this is the last group of grouping or one of multiple
			Component[] components = formPanel.getComponents();

			for (int i=0; i<components.length; i++) {
				if (components[i] instanceof AbstractObjectFormPanel) {
					AbstractObjectFormPanel foundPanel = (AbstractObjectFormPanel)components[i];
					// if you find a panel and it's not the delete one then this
					// instance of group does not need to record the fact that
					// we deleted all of the fields...
					if (foundPanel.getGroupID() == groupDeleteEntityPanel.getGroupID() && foundPanel != groupDeleteEntityPanel) {
						foundOther = true;
						if (i > 0) {
							if (i > deleteIndex) {
								nextGroupPanel = foundPanel;
							}
						}
					}
					// if this is the group we are deleting then save it's
					// current index.
					if (foundPanel == groupDeleteEntityPanel) {
						deleteIndex = i;
					}
				}
			}
		}

		// remove stuff from the tabFocusManager
		for (int i=0; i<focusableComponents.size(); i++) {
			// Take the group's fields out of tab traversal before the panel leaves the form, so
			// tabbing does not reach removed components.
			tabFocusManager.remove((JComponent)focusableComponents.get(i), prevComponent);
		}


		// delete the grouping from the gui
		formPanel.remove(groupDeleteEntityPanel);

		// if no other instances of this type exist,
		// add an empty group to the view
		if (!foundOther) {
			//create a new odr and add it to the new grouping and grouping branch
			JComponent prevFocusableComponent = null;
			// The group has already been removed, so the component at deleteIndex-1 is the one
			// before the deleted group. It must be an EditorViewFieldSizer for this cast to work.
			// The empty replacement group is inserted at the deleted group's old index.
			if ((deleteIndex -1) > -1) {
				prevFocusableComponent = ((EditorViewFieldSizer)formPanel.getComponents()[deleteIndex-1]).getLastFocusableComponent();
			}
			ObjectDataRecord groupODR = new ObjectDataRecord();
			int newInstanceID = getNewGroupingInstanceID(groupTypeID);

			ObjectFormPanel newGroupedPanel = new ObjectFormPanel(groupODR, this, tabFocusManager, prevFocusableComponent, true, groupTypeID, newInstanceID);
			formPanel.add(newGroupedPanel, deleteIndex);
		}

		// force layout calculations
		formPanel.getPreferredSize(true);
		formPanel.doLayout();

		refreshScrollPane();
	}

	/**
	 * goes through the fields of the form and reads their values
	 */
	public void registerEntityChanges(AbstractObjectFormPanel formPanel){
		if(formPanel!=null){
			Component[] components = formPanel.getComponents();
			for(int i=0; i<components.length; i++){
				if(components[i] instanceof AbstractObjectElementPanel){
					AbstractObjectElementPanel entityElementPanel= (AbstractObjectElementPanel) components[i];
					int fieldID = entityElementPanel.getFieldMapping().fieldID;

					String value = entityElementPanel.getInputComponent().getText();
				}else if(components[i] instanceof AbstractObjectFormPanel){
				}
			}

		}
	}


	/**
	 *  checks if any changes were made to the panel elements compared to
	 *  the data in the DB.
	 */
	public boolean isObjectChanged() {
		return isObjectChanged(currentObjectDataRecord, getObjectDataRecordFromForm(formPanel));
	}


	/**
	 * Simply asks the personal collection manager to compare the two object data records for changes.
	 */
	public boolean isObjectChanged(ObjectDataRecord beforeObject, ObjectDataRecord afterObject) {
		return personalCollectionEditor.getPersonalCollectionManager().isObjectChanged(beforeObject, afterObject);
	}




	/**
	 *  this method checks if any changes have been made and asks if they want to save them.
	 *  returns the chosen option, or NO when there is nothing to save
	 *
	 * JOptionPane.YES_OPTION = 0;
	 * JOptionPane.NO_OPTION      = 1;
	 * JOptionPane.CANCEL_OPTION  = 2;
	 * JOptionPane.CLOSED_OPTION = -1;
	 */
	public int isSavedChangesWarning() {

		debugOut("inSavedChangesWarning()");
		if (formPanel != null) {
			ObjectDataRecord saveRecord = getObjectDataRecordFromForm(formPanel);
			boolean isChanged = isObjectChanged(currentObjectDataRecord, saveRecord);

			debugOut("CHANGED? "+isChanged);

			if (isChanged) {
				Object[] choices = {"Yes", "No", "Cancel"};
				personalCollectionEditor.requestFocus();
				personalCollectionEditor.setSelectedTab(this);
				String warningMessage = InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SAVE_CHANGES_WARNING", null, null, "Save changes to this object?");
				int choice = showOptionDialog(this,
										warningMessage,
										InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_SAVE_CHANGES_TITLE",
																		  null, null, "Save changes"),

										JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.WARNING_MESSAGE,
										null,
										choices,
										"No");
				// Index 0 is "Yes" in the choices array. A failed save is reported as CANCEL, so
				// callers do not move on and throw away the edits.
				if (choice == 0) {
					if (!saveObject(saveRecord)) {
						// make cancel if save failed, so we don't loose changes
						choice = JOptionPane.CANCEL_OPTION;
					}
				} else if (choice == 1) {
					// re-populate fields to erase changes and keep
					// current selected
					populateFields();
				}
				// A closed dialog returns -1. Callers must treat that as neither save nor discard.
				return choice;
			}
		}
		// Don't need to save changes
		return JOptionPane.NO_OPTION;
	}





	/**
	 * This method does nothing.  It is overridden by child classes that save objects.
	 */
	protected boolean saveObject() {
		// This base version always reports failure, so a save through a class that does not
		// override it keeps the edits.
		return false;
	}


	/**
	 * As saveObject(), this method does nothing.  It is overridden by child classes that save objects.
	 */
	protected boolean saveObject(ObjectDataRecord objectDataRecord) {
		return false;
	}


	/**
	 * This method is just a convenience.  Comments would belong in saveObject().
	 */
	protected boolean saveObjectClicked() {
		return saveObject();
	}



	public ObjectDataRecord getObjectDataRecordFromForm(AbstractObjectFormPanel formPanel) {

		// The data objects that will make up the objectDataRecord
		ObjectDataRecord odr = new ObjectDataRecord();
		// need to copy the object ID so the PCM doesn't dump it.
		odr.setObjectID(currentObjectDataRecord.getObjectID());

		Vector odrFieldValues = new Vector();
		Vector odrFieldValueGroups = new Vector();

		if (formPanel!=null) {

			//loop through the items of the formPanel
			Component[] components = formPanel.getComponents();

			// need to keep track of the last fieldID so we know if a new fv should be created
			int lastFieldID = -1;
			FieldValue fieldValue = null;

			for (int i=0; i<components.length; i++) {

				// only neighbouring fields on the form share a multi-valued fv
				if (!(components[i] instanceof AbstractObjectElementPanel))
					lastFieldID = -1;

				//handle the fields on the form
				if (components[i] instanceof AbstractObjectElementPanel) {

					AbstractObjectElementPanel objectElementPanel= (AbstractObjectElementPanel) components[i];
					int fieldID = objectElementPanel.getFieldMapping().fieldID;
					String value = objectElementPanel.getInputComponent().getText();
					// test if the data field has a value.  if not, it does not need to sent to the server
					if (value != null && value.length()>0) {
						//test the fieldID to see if we have a new field or the next value for a multi
						if (lastFieldID != fieldID) {
							FieldMapping mapping = objectElementPanel.getFieldMapping();
							fieldValue = new FieldValue(fieldID, mapping.getDisplayName(), value, false);
							fieldValue.setFieldMapping(mapping);
							odrFieldValues.add(fieldValue);
						} else {
							fieldValue.addValue(value);
						}
						lastFieldID = fieldID;
					}
				}

				//handle the entities
				else if (components[i] instanceof AbstractObjectFormPanel) {
					AbstractObjectFormPanel objectFormPanel = (AbstractObjectFormPanel) components[i];
					// Groups whose fields are all empty add no FieldValueGroup. A non-empty group
					// is always added below.
					if (!objectFormPanel.areAllFieldElementsEmpty()) {
						int groupID = objectFormPanel.getGroupID();
						int grouping = objectFormPanel.getGroupingInstanceID();

						FieldStandard standard = personalCollectionEditor.getPersonalCollectionManager().getFieldStandard();
						FieldMappingGroup fmg = standard.getFieldMappingGroupByID(groupID);
						FieldValueGroup newFVG = new FieldValueGroup(groupID, fmg.getFieldGroupDisplayName(), fmg.getFieldGroupType(), fmg.getDisplayOrder(), grouping);

						// empty values of the group are skipped
						Component[] groupedComponents = objectFormPanel.getComponents();
						// The last field ID is kept across the whole group, so neighbouring
						// element panels with the same field ID build one FieldValue with several
						// values. For field 7 with "a", "" and "b", one FieldValue holds "a" then
						// "b", because the empty panel leaves the last ID as it was.
						int lastGroupFieldID = -1;
						FieldValue fieldValueForGroup = null;

						for (int k=0; k<groupedComponents.length; k++) {

							if (groupedComponents[k] instanceof AbstractObjectElementPanel) {

								AbstractObjectElementPanel objectElementPanel= (AbstractObjectElementPanel) groupedComponents[k];
								int fieldID = objectElementPanel.getFieldMapping().fieldID;
								String value = objectElementPanel.getInputComponent().getText();

								if (value != null && value.length()>0) {
									//test the fieldID to see if we have a new field
									if (lastGroupFieldID != fieldID) {
										FieldMapping mapping = objectElementPanel.getFieldMapping();
										fieldValueForGroup = new FieldValue(fieldID, mapping.getDisplayName(), value, false);
										fieldValueForGroup.setFieldMapping(mapping);
										newFVG.addFieldValue(fieldValueForGroup);
									} else {
										// another value for the same field
										fieldValueForGroup.addValue(value);
									}
									lastGroupFieldID = fieldID;
								}
							}
						}
						// don't set anything if no data was entered
						odrFieldValueGroups.add(newFVG);
					}
				}
			}
		}

		// now set the fieldValues and fieldValueGroups in the odr
		if (odrFieldValueGroups != null) {
			odr.setGroupedFieldValues(odrFieldValueGroups);
		}

		if (odrFieldValues != null) {
			odr.setFieldValues(odrFieldValues);
		}

		return odr;
	}





	/**
	 * This method prompts the user with a dialog warning them that this action is irreversible.
	 */
	public void deleteObject() {

		bottomPanel.setActionStatusLabel("");
		Repainter.repaintImmediately();

		// Index 0 is "Yes". Any other answer, including closing the dialog, cancels the delete.
		if (deleteWarnDialog() == 0) {

			bottomPanel.setActionStatusLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_DELETING", null, null, "Deleting..."));
			Repainter.repaintImmediately();

			long objectID = currentObjectDataRecord.getObjectID();
			long mediaID  = currentThumbnail.getImageID();

			if (personalCollectionEditor.getPersonalCollectionManager().deleteObject(objectID, mediaID)) {

				// The thumbnail is looked up in the list that existed before the delete. The list
				// is only reloaded afterwards, so this call must come before
				// getSelectedSearchObjects.
				personalCollectionEditor.removeObject((PCThumbnail)selectedObjectList.get(currentObjectIndex));

				bottomPanel.setActionStatusLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_DELETE_SUCCESS", null, null, "Delete Successful"));
				Repainter.repaintImmediately();
				getSelectedSearchObjects();

				if (selectedObjectList.size() > 0) {
					// The list is now one shorter. If the last object was deleted, step back to
					// the new last index.
					if (currentObjectIndex >= selectedObjectList.size()) {
						currentObjectIndex = selectedObjectList.size()-1;
					}
					populateFields();

				} else {
					try {
						// This pause keeps the success message visible before the editor is
						// disabled and the tab changes. It blocks the calling thread for 1.5
						// seconds.
						Thread.sleep(1500);
					} catch(Exception e) {}

					currentObjectIndex = 0;

					// no objects are now selected so disable the editor
					// and switch to another tab.
					personalCollectionEditor.enableEditorView(false);

					// Go to the thumbnails if the collection still has objects, and to media
					// import if it has none.
					if (personalCollectionEditor.getCollectionObjects().size() > 0) {
						personalCollectionEditor.setSelectedTab(personalCollectionEditor.getThumbnailView());

					} else {
						personalCollectionEditor.setSelectedTab(personalCollectionEditor.getMediaImportView());
					}
				}

			} else {
				bottomPanel.setActionStatusLabel(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_DELETE_FAIL", null, null, "Delete Failed"));
				Repainter.repaintImmediately();
			}
		}
	}





	/**
	 * Creates a new grouping of any type.
	 */
	public void createNewGrouping(int groupTypeID) {

		// use the groupID to find where the new grouping goes.

		Component[] components = formPanel.getComponents();
		// If no grouping of this type exists, -1 makes the new grouping go in at index 0.
		int lastIndexofID = -1;  // using -1 will put in position 0 if cannot find one.
		JComponent lastFocusableComponent = null;
		for (int i=0; i<components.length; i++) {
			if (components[i] instanceof AbstractObjectFormPanel) {
				if (((AbstractObjectFormPanel)components[i]).getGroupID() == groupTypeID) {
					lastIndexofID = i;
					// The new grouping is chained after the last focusable field of the last
					// existing grouping of the same type, so tab order follows the layout.
					lastFocusableComponent = ((AbstractObjectFormPanel)components[i]).getLastFocusableComponent();
				}
			}
		}

		//create a new odr and add it to the new grouping and grouping branch
		ObjectDataRecord groupODR = new ObjectDataRecord();
		int instanceID = getNewGroupingInstanceID(groupTypeID);

		ObjectFormPanel newGroupedPanel = new ObjectFormPanel(groupODR, this, tabFocusManager, lastFocusableComponent, true, groupTypeID, instanceID);
		// add at right position in form
		formPanel.add(newGroupedPanel, lastIndexofID+1);

		// tell form to relayout itself.
		formPanel.getPreferredSize(true);
		formPanel.doLayout();

		refreshScrollPane();

		// put cursor in first field of the new grouping
		((JTextArea)newGroupedPanel.getFirstFocusableComponent()).requestFocus();

		// Adding a grouping alone does not enable restore, because empty groups are left out of
		// the record built from the form.
		setRestoreButton();
	}

	/**
	 *  returns the currently used PersonalCollectionEditor
	 */
	public PersonalCollectionEditor getPersonalCollectionEditor() { return personalCollectionEditor; }

	/**
	 * Updates the restore button when text is typed into a form field.
	 */
	public void keyReleased(KeyEvent e) {

		if (e.getSource() instanceof JTextArea) {

			JTextArea inputComponent = (JTextArea) e.getSource();
			if (inputComponent.getParent() instanceof ObjectFormElementPanel) {
				// Only typing in form element input areas can change the record, so only those
				// update the restore button.
				setRestoreButton();
			}
		}
	}

	/**
	 * Required by listener - unused.
	 */
	public void keyPressed(KeyEvent e) {}

	/**
	 * Required by listener - unused.
	 */
	public void keyTyped(KeyEvent e) {
	}



	/**
	 * Required by listener.  Allows an error flag on a field.  If a field fires an error (bad data)
	 *    the next focus change does not validate again.
	 */
	public void focusGained(FocusEvent e) {
		if (e.getSource() instanceof JComponent) {

			if (e.getSource() instanceof JTextArea) {

				JTextArea inputComponent = (JTextArea) e.getSource();
				if (inputComponent.getParent() instanceof ObjectFormElementPanel) {
					ObjectFormElementPanel parent = (ObjectFormElementPanel)inputComponent.getParent();

					setRestoreButton();
				}
			}

			// Validation only happens once a panel has been focused. The previous element is
			// checked when focus moves to a different element, or to a component of the same
			// element other than its input area or vocabulary button.
			if (lastFocusedPanel != null) {

				JComponent component = (JComponent)e.getSource();
				if (component.getParent() instanceof ObjectFormElementPanel) {
					ObjectFormElementPanel parent = (ObjectFormElementPanel)component.getParent();

					if (!parent.getFocusOnError()) {

						// validate the last focused element when focus moves away from its input
						if (lastFocusedPanel instanceof ObjectFormElementPanel) {

							ObjectFormElementPanel lastFocusedElement = (ObjectFormElementPanel) lastFocusedPanel;

							if (parent.equals(lastFocusedElement)) {
								if (!(e.getSource().equals(parent.vocabButton) || e.getSource().equals(parent.getInputComponent()))) {
									inErrorDialog = true;
									isSingleElementValid((ObjectFormElementPanel) lastFocusedPanel);
								}
							} else {
								inErrorDialog = true;
								isSingleElementValid((ObjectFormElementPanel) lastFocusedPanel);
							}
						} else if (lastFocusedPanel instanceof ObjectFormElementPanel) {
							ObjectFormElementPanel lastFocusedElement = (ObjectFormElementPanel) lastFocusedPanel;
							if (parent.equals(lastFocusedElement)) {
								if (!(e.getSource().equals(parent.vocabButton) || e.getSource().equals(parent.getInputComponent()))) {
									inErrorDialog = true;
								}
							} else {
								inErrorDialog = true;
							}

						}
					} else {
						// The error flag is used up by a single focus gain, so later focus changes
						// validate as normal.
						parent.setFocusOnError(false);
					}

				}
			}
		}
	}

	/**
	 * Required by listener - unused.
	 */
	public void focusLost(FocusEvent e) {}


	/**
	 * This method needs to be implemented in order for the restore button to be active.
	 */
	protected void setRestoreButtonState(boolean enable) {

	}


	protected boolean setRestoreButton(){
		return setRestoreButton(formPanel, currentObjectDataRecord);
	}

	protected boolean setRestoreButton(AbstractObjectFormPanel restorePanel, ObjectDataRecord objectDataRecord){
		// The button is enabled only when the form's current contents differ from the given
		// record.
		boolean restore = personalCollectionEditor.getPersonalCollectionManager().isObjectChanged(objectDataRecord, getObjectDataRecordFromForm(restorePanel));
		setRestoreButtonState(restore);
		return restore;
	}

	public boolean isMultipleSelected() {
		return isMultipleSelected;
	}

	public void setMultipleSelected(boolean multi) {
		isMultipleSelected = multi;
	}


	public JTextArea getActionStatusLabel(){
		return bottomPanel.getActionStatusLabel();
	}

	public void flashMessages(String[] messages){
		flashMessages(messages, false);
	}
	public void flashMessages(String[] messages, boolean repaintImmediately){
		// The flasher is created on the first call, using the status label. Later calls reuse it
		// with new messages and restart it instead of creating another.
		if(statusFlasher==null){
			statusFlasher = new TextStatusFlasher(getActionStatusLabel(), messages, 500, repaintImmediately);
		}
		else{
			statusFlasher.setMessages(messages);
			statusFlasher.setKeepGoing(true);
		}
	}
	public void stopFlashingMessages(){
		if(statusFlasher!=null){
			statusFlasher.stopFlasher();
		}

		// The label is cleared even if no flasher was ever created.
		getActionStatusLabel().setText("");
	}

	/**
	 *   examines all existing field groupings of type groupTypeID and returns the next ID,
	 *   or 1 if there are no groupings of that type.
	 */
	public int getNewGroupingInstanceID(int groupTypeID) {

		int id = 1;

		// This cast requires the form panel to be an ObjectFormPanel. Only ObjectFormPanel
		// children are counted here, while other methods look at any AbstractObjectFormPanel.
		Component[] components = ((ObjectFormPanel)formPanel).getComponents();

		for (int i=0; i<components.length; i++) {
			if (components[i] instanceof ObjectFormPanel) {
				ObjectFormPanel ofp = ((ObjectFormPanel)components[i]);
				if (ofp.getGroupID() == groupTypeID) {
					// The result is one more than the last matching grouping in component order,
					// not the highest. For instances in the order 1, 3 this gives 4; in the order
					// 3, 1 it gives 2.
					id = ofp.getGroupingInstanceID() + 1;
				}
			}
		}
		debugOut("returning new id "+id+" for group type "+groupTypeID);
		return id;
	}

}
