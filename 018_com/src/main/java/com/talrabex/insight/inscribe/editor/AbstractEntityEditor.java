package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.TextStatusFlasher;
import com.talrabex.insight.client.hierarchy.HierarchyManager;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeEntityLockException;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.inscribe.SearchListController;
import com.talrabex.insight.inscribe.SearchListener;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityKey;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The top level entity editor view class. Contains the fields EditorView and TableView have in
 * common.
 */
public abstract class AbstractEntityEditor extends AbstractEditorView implements SearchListener, KeyListener, FocusListener {
	// PROPERTIES
	protected static int VOCAB_WIDTH = 242;
	protected static int MINIMUM_LEFT_WIDTH = 300;
	protected static int TOP_PANEL_HEIGHT = 40;
	protected static int BOTTOM_PANEL_HEIGHT = 110;
	protected static int MIDDLE_PANEL_MIN_HEIGHT = 22;

	// COMMAND STRINGS
	protected static String COMMAND_FIRST_RECORD = "command-goto-first-record";
	protected static String COMMAND_PREV_RECORD = "command-goto-prev-record";
	protected static String COMMAND_NEXT_RECORD = "command-goto-next-record";
	protected static String COMMAND_LAST_RECORD = "command-goto-last-record";
	protected static String COMMAND_SAVE = "command-editor-view-save";
	protected static String COMMAND_DELETE = "command-editor-view-delete";
	protected static String COMMAND_NEW = "command-editor-view-new";
	protected static String COMMAND_RESTORE = "command-editor-view-restore";
	protected static String COMMAND_NEW_RELATED_ENTITY = "command-editor-new-related-entity";
	protected static String COMMAND_REMOVE_RELATED_ENTITY = "command-editor-remove-related-entity";
	protected static String COMMAND_REMOVE_DEPENDENT_ENTITY = "command-editor-remove-dependent-entity";
	protected static String COMMAND_ADD_DEPENDENT_ENTITY = "command-editor-add-dependent-entity";

	// UI COMPONENT VARIABLES
	protected JScrollPane formScroller = null;			//scroll pane containing Entity Forms
	protected EditorViewBottomPanel bottomPanel = null;	// EditorViewBottomPanel that contains restore, save and new buttons
	protected AbstractEntityFormPanel formPanel = null; 		// EntityFormPanel representing a complete Entity
	protected JPanel vocabPanel = null; 				// JPanel used to display vocabulary list components
	protected JSplitPane splitPane = null;		    	// Frame split between Editor View and Selected records list
	protected SpeedSearchTabPanel speedScrollPane  = null;	// Speed Search panel
	protected boolean showVocab = false; 				// flag that indicates if vocabulary list should be shown
	protected boolean isChangesSaved = true;			// flag indicating if changes have been saved
	protected boolean entityLockedOut = false;			// flag indicating if current entity is locked out
	protected EntityType entityType = null;						// type of entity being displayed
	protected List entityFields = null;						// list of EntityFields for this entity type
	protected Entity currentEntity = null;						// currently displayed entity
	protected EntityThumbnail currentThumbnail = null;			// currently displayed enity thumbnail
	protected int currentEntityIndex = 0;				// index of current entity match in List of matches
	protected int totalRecords = 0;						// number of matches in current entity search

	protected SearchListController lastFocusedPanel = null; 		// last SearchListController (or EntityFormElementPanel) that had focus
	protected MedeTabFocusManager tabFocusManager = null;		// used to manage tab focus traversal
	protected Dimension lastSize = new Dimension();		// last known size used when relayout is performed

	protected EntityManager entityManager = null;			// singleton returning Entity Manager
	protected DataEditorWindow dataEditorWindow = null; 		// DataEditorWindow that owns this EditorView

	protected boolean requiredFieldPresent = false;		// indicates presence of required field
	protected boolean inErrorDialog = false;		// indicates presence of an error dialog
	protected boolean isMultipleSelected = false;	// indicates whether or not we're handling a multiple selection

	protected TextStatusFlasher statusFlasher;

	// STATIC LOGGING METHODS
	public static void debugOut(String str)             { debugOut(str, Debug.MEDIUM); }
	public static void debugOut(String str, int level)  {
		Debug.debugOut("EditorView: " + str, level);
	}

	//--------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------

	/**
	 * Constructor.
	 * @param dataEditorWindow the DataEditorWindow.
	 * @param entityTypeName the name of the entity type being displayed.
	 */
	public  AbstractEntityEditor(DataEditorWindow dataEditorWindow, String entityTypeName) {
		super(entityTypeName);
		this.dataEditorWindow = dataEditorWindow;
		entityType = dataEditorWindow.getEntityType();
		entityFields = entityType.getEntityFields();
		tabFocusManager = new MedeTabFocusManager();
		entityManager = EntityManager.getInstance();

		bottomPanel = new EditorViewBottomPanel(this);
		formScroller = new JScrollPane();
		formScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		formScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}

	// METHODS
	//--------------------------------------------------------------------

	/**
	 * Validate the entity being gathered from field panel.
	 * <code>EntityFormPanel</code> panel contains an AbstractEntityElementPanel
	 * validate each <code>EntityFormPanel</code> recursively.
	 * @param entityFormPanel the EntityFormPanel containing values to validate.
	 * The <code>EntityFormPanel</code> may contain sub <code>EntityFormPanel</code> components.
	 * @param changeList the EntityChangeList representing changes made to the EntityFormPanel.
	 * @return boolean indicating if the form is valid.
	 */
	public boolean isFormValid (AbstractEntityFormPanel entityFormPanel, EntityChangeList changeList) {
		StringBuffer errorBuffer = new StringBuffer();
		Component comps[] = entityFormPanel.getComponents();

		// Each element panel that is not a vocab record is validated against the database; any
		// failure shows a dialog, focuses the offending input and returns false before the
		// remaining panels are checked.
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractEntityElementPanel) {
				AbstractEntityElementPanel elementPanel = (AbstractEntityElementPanel)comps[i];

				//only process element panels that aren't related vocab records.  entities represented
				//by vocab records are processed as separate records
				if(elementPanel.getVocabularyEntity() == null) {
					// The flag passed on to isEntityFieldValueValid is the inverse of
					// getIsAdditionalField, and it is cleared below when another panel with the
					// same field ID already holds text, so an empty required field passes as long
					// as one sibling value is filled.
					boolean isAdditionalField = !elementPanel.getIsAdditionalField();
					String txt = elementPanel.getInputComponent().getText();
					EntityType type = entityFormPanel.getEntity().getEntityType();
					EntityField entityField = entityManager.getEntityField(
							type.getEntityTypeID(), elementPanel.getField().fieldID);

					//check if field is required. If necessary, check all fields
					//with same field ID
					if (txt.length() == 0 && entityField.isRequired()) {
						Component compsForField[] = entityFormPanel.getComponents();

						// The inner loop is bounded by comps.length while it indexes
						// compsForField; both arrays come from getComponents on the same panel, so
						// they have the same length unless the panel changes in between.
						for (int j = 0; j < comps.length; j++) {
							if (compsForField[j] instanceof AbstractEntityElementPanel &&
									((AbstractEntityElementPanel)compsForField[j]).getVocabularyEntity() == null) {
								AbstractEntityElementPanel compsForElement = (AbstractEntityElementPanel)compsForField[j];
								if (compsForElement.getField().fieldID == elementPanel.getField().fieldID &&
										compsForElement != elementPanel) {
									if (compsForElement.getInputComponent().getText().length() > 0) {
										isAdditionalField = false;
									}
								}
							}
						}
					}

					//validate the field with the db.  If it fails, show warning and return false
					if (!entityManager.isEntityFieldValueValid(
							type.getEntityTypeID(),
							elementPanel.getField().fieldID,
							txt,
							isAdditionalField,
							errorBuffer,
							true)) {
						// Date field messages are shown through the HTML dialog; all other fields
						// get the plain-text dialog.
						boolean fieldIsDate = elementPanel.getField().isDate();
						debugOut("show warning for entity type " + type);
						//show warning for field
						if (!fieldIsDate) {
							validateErrorDialog(errorBuffer.toString());
						} else {
							validateHtmlErrorDialog(errorBuffer.toString());
						}
						elementPanel.getInputComponent().requestFocus();
						return false;
					} else if (txt != null && !txt.trim().equals("") &&
							entityManager.isEntityFieldInChangeList(entityField, changeList) &&
							entityManager.hasHierarchyAssociation(entityField)) {
						if (entityManager.hasHierarchyAdditionPermission(entityField)) {
							Field field = entityField.getField();
							String hierarchyName = field.hierarchyName;
							HierarchyManager hierarchyManager = HierarchyManager.getInstance();

							// A term missing from the hierarchy is added under the local
							// vocabulary root only after the user agrees; answering No aborts
							// validation with focus returned to the field.
							if (!hierarchyManager.isTermInHierarchy(hierarchyName, txt)) {
								if (getHierarchyNodeCreationWarning(
									txt,
									hierarchyName,
									field.fieldDisplayName) == JOptionPane.NO_OPTION) {
									elementPanel.getInputComponent().requestFocus();
									return false;
								}

								hierarchyManager.addLocalVocabularyBranch(
									hierarchyName,
									MedeResources.HIERARCHY_LOCAL_VOCABULARY_ROOT_NAME,
									field,
									txt);
							}
						}
					}
				} else {
					//panel represents a vocab record.  validate it
					if (!isSingleRelatedElementValid(((EntityFormElementPanel)elementPanel))) {
						return false;
					}
				}
			} else if (comps[i] instanceof AbstractEntityFormPanel) {
				//recursively check each abstract form panel - ignore if all are empty
				if (!((AbstractEntityFormPanel)comps[i]).areAllFieldElementsEmpty()) {
					if (!isFormValid((AbstractEntityFormPanel)comps[i], changeList)) {
						return false;
					}
				}
			} else if (comps[i] instanceof RelatedEntityPanel) {
				Component relatedComps[] = ((RelatedEntityPanel)comps[i]).getComponents();

				for (int j = 0; j < relatedComps.length; j++) {
					if (relatedComps[j] instanceof EntityFormElementPanel) {
						if(!isSingleRelatedElementValid(((EntityFormElementPanel)relatedComps[j]))) {
							return false;
						}
					}
				}
			}
		}

		// Duplicate detection runs only after every field has passed, only with a change list, and
		// only for non-dependent types with duplicate checking enabled.
		boolean isDuplicate = false;
		if(changeList != null) {
			//check for duplicate entities only if the entity type is not dependent
			//and duplicate checking is enabled
			if(!entityFormPanel.getEntity().getEntityType().isDependent() &&
					entityFormPanel.getEntity().getEntityType().isDupeCheckEnabled()) {
				isDuplicate = entityManager.isDuplicateEntity(changeList);
			}
		}

		//display warning and abort save if entity is a duplicate
		if (isDuplicate) {
			// The duplicate message names the type of currentEntity rather than the entity of the
			// panel being validated; for nested panels the two can differ.
			errorBuffer.append(MedeResources.get(
				MedeResources.ENTITY_EDITOR_DUPLICATE_RECORD,
				currentEntity.getEntityType().getDisplayName()));
			validateErrorDialog(errorBuffer.toString());
			return false;
		}

		//entity is valid, so return true
		return true;
	}

	/**
	 * Validate a single element.  This must be a stand-alone field element. That is,
	 * it cannot be a vocab entity or related entity.
	 * @param elementPanel the single field element panel to validate.
	 * @return boolean indicating if the single field is valid.
	 */
	public boolean isSingleElementValid(EntityFormElementPanel elementPanel) {
		// A field inside a form panel whose elements are all empty is treated as valid, so tabbing
		// through an unused dependent panel raises no errors.
		if (elementPanel.getParent() instanceof AbstractEntityFormPanel &&
				((AbstractEntityFormPanel)elementPanel.getParent()).areAllFieldElementsEmpty()) {
			inErrorDialog = false;
			return true;
		}

		StringBuffer errorBuffer = new StringBuffer();
		EntityType type = elementPanel.getEntityType();
		String txt = null;
		boolean isAdditionalField = !elementPanel.getIsAdditionalField();
		txt = elementPanel.getInputComponent().getText();
		// The looked-up EntityField is discarded; only the validity check below affects the
		// result.
		entityManager.getEntityField(type.getEntityTypeID(), elementPanel.getField().fieldID);

		if (!entityManager.isEntityFieldValueValid(
				type.getEntityTypeID(),
				elementPanel.getField().fieldID,
				txt,
				isAdditionalField,
				errorBuffer,
				false)) {
			boolean fieldIsDate = elementPanel.getField().isDate();

			//show warning for field, as html if the field is a date
			if (!fieldIsDate) {
				validateErrorDialog(errorBuffer.toString());
			} else {
				validateHtmlErrorDialog(errorBuffer.toString());
			}
			// setFocusOnError marks this panel so that the focus change requested here is not
			// itself validated again in focusGained.
			elementPanel.setFocusOnError(true);
			elementPanel.getInputComponent().requestFocusInWindow();
			return false;
		}

		inErrorDialog = false;
		return true;
	}

	/**
	 * Validate a single related vocab element.  This must be a vocab record.
	 * @param elementPanel the single vocab element panel to validate.
	 * @return boolean indicating if the single field is valid.
	 */
	public boolean isSingleRelatedElementValid(EntityFormElementPanel elementPanel) {
		return isSingleRelatedElementValid(elementPanel, true);
	}

	/**
	 * Validate a single related vocab element.  This must be a vocab record.
	 * @param elementPanel the single vocab element panel to validate.
	 * @param shouldOpenVocabPanel should open the appropriate vocab panel based on the field type.
	 * @return boolean indicating if the single field is valid.
	 */
	public boolean isSingleRelatedElementValid(EntityFormElementPanel elementPanel, boolean shouldOpenVocabPanel) {
		// An empty field is always valid here; only entered text must match an existing value.
		String txt = elementPanel.getInputComponent().getText();
		Entity cEntity = null;
		int fieldID = elementPanel.getField().fieldID;
		boolean exists = false;

		//if text is entered in field, validate it with db (related entity should exist already)
		if (txt.length() > 0) {
			//if the element is not a vocab record, validate against its parent's related entity
			if(elementPanel.getVocabularyEntity() == null) {
				//get the parent RelatedEntityPanel and fetch the appropriate vocab record to validate against
				RelatedEntityPanel parent = (RelatedEntityPanel)elementPanel.getParent();
				cEntity = parent.getRelatedEntity();
				// The text counts as existing when it equals any value of this field anywhere in
				// the related entity, including nested values returned by getFieldValuesDeep.
				Vector entityFieldValues = (Vector)cEntity.getFieldValuesDeep(fieldID);

				//compare entity value with possible values already in db for field
				for (int i = 0; entityFieldValues != null && i < entityFieldValues.size(); i++) {
					String entityValue = ((EntityFieldValue)entityFieldValues.get(i)).getValue();
					if (txt.equals(entityValue)) {
						exists = true;
						break;
					}
				}
			} else {
				//vocab related entity already exists, so simply validate it with the elementPanel
				cEntity = elementPanel.getVocabularyEntity();
				// For a vocab record the text has to equal the vocab entity's stored value
				// exactly; getFieldValue must return a non-null value here, or the next line
				// throws.
				EntityFieldValue fieldValue = cEntity.getFieldValue(fieldID, false);
				exists = txt.equals(fieldValue.getValue());
			}

			//open the vocabulary and return false if a non-dependent entity doesn't match
			if(!cEntity.getEntityType().isDependent() && !exists) {
				// The non-short-circuit & still evaluates both sides, which has no side effects
				// here. The vocabulary opens only once per error: a panel already flagged
				// focusOnError just fails quietly.
				if (shouldOpenVocabPanel & !elementPanel.getFocusOnError()) {
					inErrorDialog = false;
					elementPanel.setFocusOnError(true);
					elementPanel.openVocabulary(true);
				} else {
					inErrorDialog = false;
				}
				return false;
			}
		}

		inErrorDialog = false;
		return true;
	}

	/**
	 * Shows warning dialog asking question.
	 * @param message the message to display.
	 * @return the user's choice (as int).
	 */
	public int validateErrorAndAskDialog(String message) {
		// The Yes/No strings stay hard-coded while the title comes from MedeResources. "No" is the
		// default, so the answer is 0 for Yes and 1 for No, matching YES_OPTION and NO_OPTION.
		Object[] options = {"Yes","No"};
		int answer = showOptionDialog(this,
				message,
				MedeResources.ENTITY_EDITOR_VALIDATION_ERROR_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"No");
		inErrorDialog = false;
		return answer;
	}

	/**
	 * Shows warning dialog.
	 * @param message the message to display.
	 * @return the user's choice (as int).
	 */
	public int validateErrorDialog(String message) {
		// With only one option, pressing OK returns 0 and closing the dialog returns CLOSED_OPTION
		// (-1). Callers here ignore the result.
		Object[] options = {"OK"};
		int answer = showOptionDialog(this,
				message,
				MedeResources.ENTITY_EDITOR_VALIDATION_ERROR_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"OK");
		inErrorDialog = false;
		return answer;
	}

	/**
	 * Shows warning dialog that displays text as html.
	 * @param message the html message to display.
	 * @return the user's choice (as int).
	 */
	public int validateHtmlErrorDialog(String message) {
		Object[] options = {"OK"};
		// setTextAppearance is static, so it changes the appearance for every InsightHtmlLabel
		// created afterwards, not only this one.
		InsightHtmlLabel.setTextAppearance(MedeMetalTheme.TEXT_FONT, MedeMetalTheme.TEXT_COLOR);
		InsightHtmlLabel htmlLabel = new InsightHtmlLabel(message);
		// The fixed 300x100 bounds keep long HTML messages from stretching the dialog.
		htmlLabel.setBounds(0, 0, 300, 100);

		int answer = showOptionDialog(this,
				htmlLabel,
				MedeResources.ENTITY_EDITOR_VALIDATION_ERROR_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"OK");
		inErrorDialog = false;
		return answer;
	}

	/**
	 * Shows warning dialog for deletion of a record.
	 * @param displayName the display name of the field to delete.
	 * @return the user's choice (as int).
	 */
	public int deleteWarnDialog(String displayName) {
		return deleteWarnDialog(displayName, 1);
	}

	/**
	 * Shows warning dialog for deletion of a record.
	 * @param displayName the display name of the field to delete.
	 * @param numSelected the number of records selected.
	 * @return the user's choice (as int).
	 */
	public int deleteWarnDialog(String displayName, int numSelected) {
		Object[] options = {"Yes","No"};
		int answer = -1;
		String message = "";

		if (numSelected > 1) {
			 // Above one selected record the message shows the count instead of the display name,
			 // so displayName is ignored for multi-deletes.
			 message = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_DELETE_WARNING_MULTI, new Integer(numSelected).toString());
		} else {
			message = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_DELETE_WARNING, displayName);
		}

		answer = showOptionDialog(this,
				message,
				MedeResources.ENTITY_EDITOR_VIEW_DELETE_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"No");

		return answer;
	}

	/**
	 * Shows warning dialog for deletion of a referenced record.
	 * @param displayName the display name of the field to delete.
	 * @param numSelected the number of records selected.
	 * @return the user's choice (as int).
	 */
	public int deleteReferencedEntityDialog(String displayName, int numSelected) {
		Object[] options = {"Yes", "No"};
		int answer = -1;
		String message = "";

		if (numSelected > 1) {
			// The multi message takes two arguments in this order: the type display name, then the
			// count.
			String[] args = {displayName, new Integer(numSelected).toString()};
			message = MedeResources.get(MedeResources.ENTITY_EDITOR_DELETE_REFERENCED_ENTITY_WARNING_MULTI, args);
		} else {
			message = MedeResources.get(MedeResources.ENTITY_EDITOR_DELETE_REFERENCED_ENTITY_WARNING, displayName);
		}

		answer = showOptionDialog(this,
				message,
				MedeResources.ENTITY_EDITOR_DELETE_REFERENCED_ENTITY_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"No");

		return answer;
	}

	/**
	 * Shows warning dialog for removing related entity.
	 * @param relatedEntityName the display name of the related entity to remove.
	 * @param currentEntityName the display name of the current entity.
	 * @return the user's choice (as int).
	 */
	public int removeRelatedEntityWarnDialog(String relatedEntityName, String currentEntityName) {
		Object[] options = {"Yes","No"};
		int answer = -1;

		String[] args = {relatedEntityName, currentEntityName};

		answer = showOptionDialog(this,
				MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_REMOVE_RELATED_WARNING, args),
				MedeResources.ENTITY_EDITOR_VIEW_REMOVE_RELATED_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"No");

		return answer;
	}

	/**
	 * Shows warning dialog for restoring a record.
	 * @param displayName the display name of the field to delete.
	 * @return the user's choice (as int).
	 */
	public int restoreWarnDialog(String displayName) {
		Object[] options = {"Yes","No"};
		int answer = -1;

		answer = showOptionDialog(this,
				MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_RESTORE_WARNING, displayName),
				MedeResources.ENTITY_EDITOR_VIEW_RESTORE_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"No");

		return answer;
	}

	/**
	 * Utility method for showing dialog.
	 * @param parentComponent the parent component.
	 * @param message the message to be displayed.
	 * @param title the dialog title.
	 * @param optionType the option type.
	 * @param messageType the type of the message.
	 * @param icon the icon displayed in the dialog.
	 * @param options the options displayed in the dialog.
	 * @param iValue the initial value.
	 * @return the users choice (as int).
	 */
	public int showOptionDialog(Component   parentComponent,
			Object      message,
			String      title,
			int         optionType,
			int         messageType,
			Icon        icon,
			Object[]    options,
			Object      iValue) {
		return JOptionPane.showOptionDialog(parentComponent,
	                                     message,
	                                     title,
	                                     optionType,
	                                     messageType,
	                                     icon,
	                                     options,
	                                     iValue);
	}

	/**
	 * Returns the EntityType for the EntityEditor  represents.
	 * @return the EntityType for the EntityEditor.
	 */
	public EntityType getEntityType() { return entityType; }

	/**
	 * Forces recalculation and update to the scroll pane.
	 */
	public void refreshScrollPane() {
		formScroller.getViewport().getView().doLayout();
		formScroller.invalidate();
		formScroller.validate();
		formScroller.repaint();
		formScroller.getVerticalScrollBar().repaint();
		formScroller.getHorizontalScrollBar().repaint();
	}

	/**
	 * Returns whether or not the current entity is locked out for editing.
	 * @return true if the current entity is locked out for editing.
	 */
	public boolean isEntityLockedOut() {
		return entityLockedOut;
	}

	/**
	 * Sets the lock flag denoting whether or not we're locked out for editing.
	 * @param isLockedOut flag denoting if current entity is locked out.
	 */
	public void setEntityLockedOut(boolean isLockedOut) {
		entityLockedOut = isLockedOut;
	}

	/**
	 * Convenience method for shoving message dialog.
	 * @param parentComponent the parent component.
	 * @param title the title for the dialog.
	 * @param message the message to be displayed.
	 */
	protected void showMessage(Component parentComponent, String title, String message) {
		JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Restores the entities to their original state.
	 */
	public void restoreEntity() {
		// Restoring discards the remembered focus panel before repopulating, so focusGained does
		// not validate a panel from the previous state.
		if (restoreWarnDialog(entityType.getDisplayName()) == JOptionPane.YES_OPTION) {
			lastFocusedPanel = null;
			populateFields();
		}
	}

	/**
	 * Populates the fields displayed by the EditorView, using the current entity.
	 */
	protected void populateFields() {};

	/**
	 * Populates the entities fields using the specified entity.
	 * @param entity the entity whose fields are to be used to populate.
	 */
	protected void populateFields(Entity entity) {};

	/**
	 * Returns the current EntityThumbnail being edited.
	 * @return the current EntityThumbnail being edited.
	 */
	public EntityThumbnail getCurrentThumbnail() {
		return currentThumbnail;
	}

	/**
	 * Returns the current Entity being edited.
	 * @return the current Entity being edited.
	 */
	public Entity getCurrentEntity() {
		return currentEntity;
	}

	/**
	 * Returns the total number of entities in this search.
	 * @return the total number of entities in this search.
	 */
	public int getTotalRecords() {
		return totalRecords;
	}

	/**
	 * Returns the index of the entity being edited in the entity list.
	 * @return the index of the entity being edited in the entity list.
	 */
	public int getCurrentEntityIndex() {
		return currentEntityIndex;
	}

	/**
	 * Sets the required field present flag for display in the bottom panel for Entity Editors.
	 * @param flag true if required fields present, false otherwise.
	 */
	public void setRequiredFieldPresent(boolean flag) {
		requiredFieldPresent = flag;
		bottomPanel.setRequiredLabelVisible(flag);
	}

	/**
	 * Returns the required field present flag for display in the bottom panel for Entity Editors.
	 * @return true if required fields present, false otherwise.
	 */
	public boolean getRequiredFieldPresent() {
		return requiredFieldPresent;
	}

	//--------------------------------------------------------------------
	// BEGIN LISTENING METHODS
	//--------------------------------------------------------------------

	/**
	 * Notification that a search is starting.
	 * @param provider searchable object.
	 */
	public void searchStarted(Object provider) {}

	/**
	 * Notification that a search is finished.
	 * @param provider searchable object.
	 */
    	public void searchFinished(Object provider) {}

	/**
	 * Receives results from SearchListController components.
	 * @param results the results.
	 * @param labelNumID the fieldID associated to the results.
	 * @param provider SearchListController that is receiving results
	 */
	public void receiveResults(Object results[], int labelNumID, Object provider) {}

	//--------------------------------------------------------------------
	// GETTER / SETTER METHODS
	//--------------------------------------------------------------------

	/**
	 * Gets the last focused search list controller.
	 * @return the last focused search list controller.
	 */
	public SearchListController getLastFocusedPanel() {
		return lastFocusedPanel;
	}

	/**
	 * Sets the last focused search list controller.  This is usually an EntityFormElementPanel.
	 * @param panel the last focused search list controller.
	 */
	public void setLastFocusedPanel(SearchListController panel) {
		lastFocusedPanel =  panel;
	}

	//--------------------------------------------------------------------
	// OVERRIDDEN LISTENING METHODS
	//--------------------------------------------------------------------

	/**
	 * Opens vocabulary panel.
	 * @param component the component that has focus.
	 * @param entityType the entity type for the component.
	 * @param focusOnError indicates if we should be focused on an error.
	 */
	public void openVocabPanel(AbstractEntityElementPanel component, EntityType entityType, boolean focusOnError) {
		// showVocab has to be set before layout so that doLayout allots width to the vocabulary
		// panel. speedScrollPane must already exist; nothing in this class creates it.
		showVocab = true;
		speedScrollPane.startSpeedSearch(component, entityType, focusOnError);
		this.doLayout(true);
		refreshScrollPane();
	}

	/**
	 * Closes vocabulary panel.
	 */
	public void closeVocabPanel() {
		showVocab = false;
		this.doLayout(true);
	}

	/**
	 * Clears the vocab panel in the speed search component.
	 */
	public void clearVocabPanel() {
		speedScrollPane.clearList();
		this.doLayout(true);
	}

	/**
	 * Used to control layout of member components.
	 * @param layout should layout
	 */
	public void doLayout (boolean layout) {}

	/**
	 * Locks the Entity represented by <code>key</code> for editing.
	 * @param key the EntityKey that represents the given Entity.
	 * @return true if he Entity represented by <code>key</code> was locked.
	 */
	protected boolean lockEntity(EntityKey key) {
		boolean locked = true;
		// A new entity that still has a temporary ID exists only in this client, so no server lock
		// is taken and true is returned without changing entityLockedOut.
		if(dataEditorWindow.getEditorView().getNewEntitiesList().indexOf(key) >= 0 &&
				Entity.isTempEntityID(key.getEntityID())) {
			return locked;
		}

		try {
			entityManager.lockEntity(key);
			setEntityLockedOut(false);
		} catch(MedeEntityLockException lex) {
			setLockExceptionText(lex);
			setEntityLockedOut(true);
			locked = false;
		}

		// After a server lock succeeds, a second check makes sure no other editor in this same
		// window holds the intra lock; if one does, the entity is still reported as locked out.
		if(!entityLockedOut) {
			//does the editor in this window already have a lock?
			setEntityLockedOut(!entityManager.getEntityIntraLock(dataEditorWindow, key));
			if(entityLockedOut) {
				// The warning uses currentEntity rather than the key argument, so currentEntity
				// must be set before lockEntity is called.
				setLockExceptionText(MedeResources.get(MedeResources.ENTITY_EDITOR_INTRA_LOCK_WARNING,
						currentEntity.getEntityType().getName()), currentEntity);
				locked = false;
			}
		}

		return locked;
	}

	/**
	 * Removes the specified RelatedEntityPanel from it's parent
	 * EntityFormPanel or DependentEntityEnclosurePanel.
	 * @param relatedEntityPanel the RelatedEntityPanel to remove.
	 * @param lastFocusableComponent the last focusable component on the panel that was removed.
	 * @param compsToRemove the vector of component that should be removed.
	 */
	public void removeRelatedEntity(RelatedEntityPanel relatedEntityPanel, JComponent lastFocusableComponent, Vector compsToRemove) {
		removeRelatedEntity(relatedEntityPanel, lastFocusableComponent, compsToRemove, formPanel);
	}

	/**
	 * Removes the specified RelatedEntityPanel from it's parent
	 * EntityFormPanel or DependentEntityEnclosurePanel.
	 * @param relatedEntityPanel the RelatedEntityPanel to remove.
	 * @param lastFocusableComponent the last focusable component on the panel that was removed.
	 * @param compsToRemove the vector of component that should be removed.
	 * @param parent the parent fram panel that relatedEntityPanel lives in.
	 */
	public void removeRelatedEntity(RelatedEntityPanel relatedEntityPanel, JComponent lastFocusableComponent, Vector compsToRemove, AbstractEntityFormPanel parent) {
		// Entities with a temporary ID were never saved, so they are removed without asking; saved
		// entities need the user to confirm.
		if (Entity.isTempEntityID(relatedEntityPanel.getRelatedEntity().getEntityID()) ||
				(removeRelatedEntityWarnDialog(relatedEntityPanel.getRelatedEntity().getEntityType().getDisplayName(),
				entityType.getDisplayName()) == JOptionPane.YES_OPTION)) {
			// Should not remove all RelatedEntityPanels since the EntityFormPanel
			// has FieldSizers in it with the tab ordering info
			RelatedEntityPanel dupRelatedEntityPanel = null;
			boolean foundDup = false;
			int panelIndex = 0;

			// This scan records the removed panel's index and whether another panel of the same
			// related type remains. dupRelatedEntityPanel is assigned but never read.
			if (parent != null) {
				Component[] comps = parent.getComponents();
				// Loop through components and check whether there is at least one duplicate RelatedEntityPanel
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof RelatedEntityPanel) {
						RelatedEntityPanel rep = (RelatedEntityPanel)comps[i];
						if (rep.getRelatedEntityTypeID() == relatedEntityPanel.getRelatedEntityTypeID() &&
							rep != relatedEntityPanel) {
							foundDup = true;
							// Select the previous related entity panel if not the first one
							if (i > 0 && i > panelIndex)
								dupRelatedEntityPanel = rep;
						}

						if (rep == relatedEntityPanel) {
							panelIndex = i;
						}
					}
				}
			}

			// Focus entries are removed before the panel itself so the tab order is re-linked to
			// lastFocusableComponent.
			for (int i = 0; i < compsToRemove.size(); i++) {
				tabFocusManager.remove((JComponent)compsToRemove.get(i), lastFocusableComponent);
			}

			// parent is dereferenced here even when the null check above skipped the scan, so a
			// null parent throws a NullPointerException at this point.
			parent.remove(relatedEntityPanel);

			// When the last panel of a type is removed, a blank one of that type goes back in the
			// same slot, so the form keeps a place to enter that relation and its FieldSizer tab
			// ordering stays intact.
			if (!foundDup) {
				JComponent lastFieldFocus = null;

				Component[] comps = parent.getComponents();
				int lastFSindex = panelIndex - 1;
				// The component just before the removed slot, when it is an EditorViewFieldSizer,
				// supplies the focus anchor for the blank replacement.
				if (lastFSindex > -1 && lastFSindex < comps.length &&
						comps[lastFSindex] instanceof EditorViewFieldSizer)
					lastFieldFocus = ((EditorViewFieldSizer)comps[lastFSindex]).getLastFocusableComponent();

				Entity newEntity = entityManager.getNewEntity(relatedEntityPanel.getRelatedEntityTypeID());
				RelatedEntityPanel relatedPanel = new RelatedEntityPanel(newEntity, newEntity.getFieldValues(), this, parent, tabFocusManager, lastFieldFocus);
				parent.add(relatedPanel, panelIndex);
			}

			// The boolean overload of getPreferredSize is called before doLayout, presumably to
			// recompute a cached size, so the scroller sees the new height.
			parent.getPreferredSize(true);
			parent.doLayout();
			refreshScrollPane();
		}
	}

	/**
	 * Removes the specified DependentEntity's enclosure panel from Editor.
	 * @param enclosurePanel the DependentEntityEnclosurePanel to remove.
	 * @param lastFocusableComponent the last focusable component on the panel that was removed.
	 * @param compsToRemove the vector of component that should be removed.
	 */
	public void removeDependentEntity(AbstractEntityFormPanel enclosurePanel, JComponent lastFocusableComponent, Vector compsToRemove) {
		if (Entity.isTempEntityID(enclosurePanel.getEntity().getEntityID()) ||
				(removeRelatedEntityWarnDialog(enclosurePanel.getEntity().getEntityType().getDisplayName(),
				entityType.getDisplayName()) == JOptionPane.YES_OPTION)) {
			// Should not remove all DependentEntityEnclosurePanels since the EntityFormPanel
			// has FieldSizers in it with the tab ordering info
			AbstractEntityFormPanel dupEnclosurePanel = null;
			boolean foundDup = false;
			int panelIndex = 0;

			// This is the same duplicate scan as removeRelatedEntity, but over formPanel;
			// dupEnclosurePanel is likewise never read.
			if (formPanel != null) {
				Component[] comps = formPanel.getComponents();
				// Loop through components and check whether there is at least one duplicate DependentEntityEnclosurePanel
				for (int i = 0; i < comps.length; i++) {
					if (comps[i] instanceof AbstractEntityFormPanel) {
						AbstractEntityFormPanel rep = (AbstractEntityFormPanel)comps[i];
						if (rep.getEntity().getEntityType().getEntityTypeID() ==
								enclosurePanel.getEntity().getEntityType().getEntityTypeID() &&
								rep != enclosurePanel) {
							foundDup = true;
							// Select the previous related entity panel if not the first one
							if (i > 0 && i > panelIndex)
								dupEnclosurePanel = rep;
						}

						if (rep == enclosurePanel) {
							panelIndex = i;
						}
					}
				}
			}

			for (int i = 0; i < compsToRemove.size(); i++) {
				tabFocusManager.remove((JComponent)compsToRemove.get(i), lastFocusableComponent);
			}

			formPanel.remove(enclosurePanel);

			if (!foundDup) {
				JComponent lastFieldFocus = null;

				int lastFSindex = panelIndex - 1;
				// Unlike removeRelatedEntity, the type of the previous component is not checked
				// here, so anything other than an EditorViewFieldSizer at that index throws
				// ClassCastException.
				if (lastFSindex > -1)
					lastFieldFocus = ((EditorViewFieldSizer)formPanel.getComponents()[lastFSindex]).getLastFocusableComponent();

				Entity newEntity = entityManager.getNewEntity(enclosurePanel.getEntity().getEntityType().getEntityTypeID());
				AbstractEntityFormPanel newEnclosurePanel = null;

				// An editor that is neither an EditorView nor a TableView leaves newEnclosurePanel
				// null, and it is still added below.
				if (this instanceof EditorView)
					newEnclosurePanel = new EntityFormPanel(newEntity, this, tabFocusManager, lastFieldFocus);
				else if (this instanceof TableView)
					newEnclosurePanel = new TableFormPanel(newEntity, this, tabFocusManager, lastFieldFocus);

				formPanel.add(newEnclosurePanel, panelIndex);
			}
			formPanel.getPreferredSize(true);
			formPanel.doLayout();
			refreshScrollPane();
		}
	}

	/**
	 * Returns a EntityChangeList instance representing changes made to fields.
	 * @param entity the Entity being represented by the EntityChangeList.
	 * @return an EntityChangeList instance representing changes made to fields.
	 */
	public EntityChangeList getEntityChangeList(Entity entity) {
		EntityChangeList changeList = new EntityChangeList(entity);

		// Field values are registered first; detectChanges then compares them with the entity to
		// set isChanged.
		registerEntityChanges(changeList, formPanel);

		changeList.detectChanges();

		return changeList;
	}

	/**
	 * Registers current entity's field changes in passed change list.
	 * @param changeList the EntityChangeList into which changes are to be registered.
	 * @param parent the parent EntityFormPanel of components to register.
	 */
	public void registerEntityChanges(EntityChangeList changeList, AbstractEntityFormPanel parent) {
		if(parent == null) {
			return;
		}

		Component comps[] = parent.getComponents();

		for (int i = 0; i < comps.length; i++) {
			//register the new values if a known entity field
			if (comps[i] instanceof AbstractEntityElementPanel &&
					((AbstractEntityElementPanel)comps[i]).getVocabularyEntity() == null) {
				AbstractEntityElementPanel elementPanel = ((AbstractEntityElementPanel)comps[i]);
				int fieldID = elementPanel.getField().fieldID;
				String value = elementPanel.getInputComponent().getText();
				// Metadata is passed only when the panel has some; otherwise null is registered
				// with the value.
				Hashtable meta = null;
				if (elementPanel.getMetaData() != null) {
					meta = (Hashtable)elementPanel.getMetaData();
				}

				// The top-level changeList is null-checked only for plain fields; the vocab,
				// related and nested branches below call it directly.
				if(changeList != null) {
					changeList.registerFieldValue(fieldID, value, meta);
				}
			} else if(comps[i] instanceof AbstractEntityElementPanel &&
					((AbstractEntityElementPanel)comps[i]).getVocabularyEntity() != null) {
				//if this panel is a vocab record and it has value associated with it
				if (InsightUtilities.isNonEmpty(((AbstractEntityElementPanel)comps[i]).getInputComponent().getText())) {
					Entity vocabEntity = ((AbstractEntityElementPanel)comps[i]).getVocabularyEntity();
					changeList.registerRelatedEntity(vocabEntity);
				}
			} else if(comps[i] instanceof RelatedEntityPanel) {
				//register any related entities if a RelatedEntityPanel
				Entity relatedEntity = ((RelatedEntityPanel)comps[i]).getRelatedEntity();
				changeList.registerRelatedEntity(relatedEntity);
			} else if(comps[i] instanceof AbstractEntityFormPanel) {
				//if this panel is an EntityFormPanel, recursively register changes for it
				//ignore if all components are empty
				AbstractEntityFormPanel enclosurePanel = (AbstractEntityFormPanel)comps[i];
				// Only nested panels with some content are registered; their fields go into the
				// related entity's own change list, recursively.
				if (!enclosurePanel.areAllFieldElementsEmpty()) {
					Entity relatedEntity = enclosurePanel.getEntity();
					changeList.registerRelatedEntity(relatedEntity);
					registerEntityChanges(changeList.getRelatedChangeList(relatedEntity), enclosurePanel);
				}
			}
		}
	}

	/**
	 * Gives user the option to save changes to the Entity.
	 * Raises warning dialog, asking whether to Save current changes, before
	 * populating the EditFormPanel with the specified Entity.
	 * @return the choice the user made in response to the warning
	 */
	public int isSavedChangesWarning() {
		int answer = -1;

		if(formPanel != null) {
			EntityChangeList changeList = getEntityChangeList(formPanel.getEntity());
			//if there have been changes to the panel's entity or any sub-entities
			if(changeList.isChanged() || detectRelatedEntityFieldChanges(formPanel)){
				Object[] options = {"Yes", "No", "Cancel"};

				// The window is brought to the front first so the modal dialog appears over the
				// editor the question is about.
				dataEditorWindow.requestFocus();
				dataEditorWindow.toFront();

				answer = showOptionDialog(this,
						MedeResources.get(MedeResources.ENTITY_EDITOR_SAVE_CHANGES_WARNING,
						entityType.getDisplayName()),
						MedeResources.ENTITY_EDITOR_SAVE_CHANGES_TITLE,
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						"No");

				//if we're saving changes and we were unable to do so, abort processing
				if (answer == JOptionPane.YES_OPTION) {
					if(!saveEntity(changeList)) {
						answer = JOptionPane.CANCEL_OPTION;
					} else {
						entityManager.unlockEntity(currentEntity);
					}
				} else if (answer == JOptionPane.NO_OPTION) {
					//restore the pre-edited state of the panel
					populateFields(currentEntity);
					//unlock the entity that was changed
					entityManager.unlockEntity(currentEntity);
				} else {
					answer = JOptionPane.CANCEL_OPTION;
				}
			} else {
				answer = JOptionPane.NO_OPTION;
				entityManager.unlockEntity(currentEntity);
			}
		} else {
			//there was no form panel, so just unlock
			//and return NO_OPTION
			answer = JOptionPane.NO_OPTION;
			entityManager.unlockEntity(currentEntity);
		}

		return answer;
	}

	/**
	 * Asks the user whether a new node should be created in the field's hierarchy.
	 * This warning only appears if there have been changes to the current entity.
	 * @param fieldValue the value entered in the field.
	 * @param fieldHierarchy the name of the field's hierarchy.
	 * @param fieldName the display name of the field.
	 * @return the choice the user made in response to the warning
	 */
	public int getHierarchyNodeCreationWarning(String fieldValue, String fieldHierarchy, String fieldName) {
		// With no pending change, YES_OPTION is returned without asking, so validation adds the
		// hierarchy term silently.
		int answer = JOptionPane.YES_OPTION;
		//if there have been changes to the panel's entity
		if(formPanel != null && getEntityChangeList(formPanel.getEntity()).isChanged()) {
			dataEditorWindow.requestFocus();
			dataEditorWindow.toFront();
			// The tab is selected so the user can see which editor is asking.
			dataEditorWindow.setSelectedTab(this);

			String[] args = {fieldName, fieldHierarchy};
			String message = MedeResources.get(MedeResources.ENTITY_EDITOR_NEW_HIERARCHY_NODE_WARNING, args);
			Object[] options = {"Yes", "No"};
			answer = showOptionDialog(
				this,
				message,
				MedeResources.ENTITY_EDITOR_SAVE_CHANGES_TITLE,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				"No");
		}

		return answer;
	}

	/**
	 * Sets the lock exception text, displayed to user when we have lock exception.
	 * @param lockException the MedeEntityLockException that occurred on current entity.
	 */
	protected void setLockExceptionText(MedeEntityLockException lockException) {}

	/**
	 * Sets the lock exception text, displayed to user when we have lock exception.
	 * @param lockExceptionMessage the exception message.
	 */
	public void setLockExceptionText(String lockExceptionMessage) {};

	/**
	 * Sets the lock exception text, displayed to user when we have lock exception.
	 * @param lockExceptionMessage the exception message
	 * @param recordName the name of the currently displayed record.
	 */
	public void setLockExceptionText(String lockExceptionMessage, EntityKey recordName) {}

	/**
	 * Saves the Entity that's currently displayed.
	 * @return a boolean indicating if the entity was saved
	 */
	protected boolean saveEntity() {
		// saveEntity and saveEntityClicked build the same change list from currentEntity; the base
		// saveEntity(EntityChangeList) always reports success.
		return saveEntity(getEntityChangeList(currentEntity));
	}

	/**
	 * Saves the Entity that's currently displayed.
	 * @param changeList the EntityChangeList representing the changes that have been made.
	 * @return a boolean indicating if the entity was saved
	 */
	protected boolean saveEntity(EntityChangeList changeList) { return true; }

	/**
	 * Saves the Entity that's currently displayed.
	 */
	protected boolean saveEntityClicked() {
		return saveEntity(getEntityChangeList(currentEntity));
	}

	/**
	 * Deletes the Entity that's currently displayed.
	 */
	protected void deleteEntity() {}


	/**
	 * Creates a new entity for the data set and restores all fields and components to blank state
	 */
	protected void newEntity() {}

	/**
	 * Creates a new related entity for the specified EntityType of this related entity type
	 * @param entityType the new entity's EntityType
	 */
	public void createNewRelatedEntity(EntityType entityType) {
		createNewRelatedEntity(entityType, formPanel);
	}

	/**
	 * Creates a new related entity for the specified EntityType of this related entity type
	 * @param entityType the new entity's EntityType
	 */
	public void createNewRelatedEntity(EntityType entityType, AbstractEntityFormPanel parent) {
		int entityTypeID = entityType.getEntityTypeID();
		Component[] comps = parent.getComponents();
		// The new panel goes right after the last same-type RelatedEntityPanel, or after its
		// header when none exists; with neither present, -1 + 1 puts it at index 0.
		int relatedIndex = -1;
		int rid = -1;
		JComponent lastFieldFocus = null;

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof RelatedEntityPanel) {
				RelatedEntityPanel tempPanel = (RelatedEntityPanel)comps[i];
				rid = tempPanel.getRelatedEntityTypeID();
				if (rid == entityTypeID) {
					relatedIndex = i;
					// This branch only runs if a RelatedEntityPanel is also an
					// EditorViewFieldSizer; otherwise lastFieldFocus stays null.
					if (comps[i] instanceof EditorViewFieldSizer) {
						lastFieldFocus = ((EditorViewFieldSizer)comps[i]).getLastFocusableComponent();
					}
				}
			} else if (comps[i] instanceof RelatedEntityHeaderPanel) {
				RelatedEntityHeaderPanel headerPanel = (RelatedEntityHeaderPanel)comps[i];
				rid = headerPanel.getRelatedEntityTypeID();
				if (rid == entityTypeID) {
					relatedIndex = i;
				}
			}
		}

		Entity newRelatedEntity = entityManager.getNewEntity(entityTypeID);
		RelatedEntityPanel relatedPanel =
				new RelatedEntityPanel(newRelatedEntity,
						newRelatedEntity.getFieldValues(),
						this,
						parent,
						tabFocusManager,
						lastFieldFocus);
		parent.add(relatedPanel, relatedIndex + 1);
		parent.getPreferredSize(true);
		parent.doLayout();
		refreshScrollPane();
		((JTextArea)relatedPanel.getFirstFocusableComponent()).requestFocus();

		// flag the restore button if it needs to be flagged
		setRestoreButton();
	}

	/**
	 * Creates a new dependent entity for the specified EntityType of this dependent entity type
	 * @param entityType the new entity's EntityType
	 */
	public void createNewDependentEntity(EntityType entityType) {
		int entityTypeID = entityType.getEntityTypeID();
		Component[] comps = formPanel.getComponents();
		// With no existing dependent panel of this type, the new one is inserted at index 0.
		int relatedIndex = -1;
		int tid = -1;
		JComponent lastFieldFocus = null;

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractEntityFormPanel) {
				AbstractEntityFormPanel formComponent = (AbstractEntityFormPanel)comps[i];
				tid = formComponent.getEntity().getEntityType().getEntityTypeID();
				if (tid == entityTypeID) {
					relatedIndex = i;
					// The new panel chains its tab order after the last focusable component of the
					// previous same-type panel.
					lastFieldFocus = formComponent.getLastFocusableComponent();
				}
			}
		}

		Entity newEntity = entityManager.getNewEntity(entityTypeID);
		AbstractEntityFormPanel newPanel = null;

		if (this instanceof EditorView)
			newPanel = new EntityFormPanel(newEntity, this, tabFocusManager, lastFieldFocus);
		else if (this instanceof TableView)
			newPanel = new TableFormPanel(newEntity, this, tabFocusManager, lastFieldFocus);

		formPanel.add(newPanel,
					  relatedIndex + 1);
		formPanel.getPreferredSize(true);
		formPanel.doLayout();
		refreshScrollPane();

		if (newPanel != null && newPanel.getFirstFocusableComponent() != null)
			newPanel.getFirstFocusableComponent().requestFocus();

		// flag the restore button if it needs to be flagged
		setRestoreButton();
	}

	/**
	 * Getter for the data editor window.
	 * @return the data editor window
	 */
	public DataEditorWindow getDataEditorWindow() {
		return dataEditorWindow;
	}

	/**
	 * Removes the related vocab entity in <code>component</code> from Editor.
	 * @param vocabEntityPanel the <code>EntityFormElementPanel</code> containing the vocab entity to remove.
	 * @param lastFocusableComponent the last focusable component on the panel that was removed.
	 */
	public void removeRelatedVocabEntity(AbstractEntityElementPanel vocabEntityPanel, JComponent lastFocusableComponent) {}

	/**
	 * Adds a related entity for the specified EntityType, representing a related vocab entity.
	 * @param entityType the new entity's EntityType
	 */
	public void createNewVocabRelatedEntity(EntityType entityType, boolean focusOnError, AbstractEntityFormPanel parent) {
		int entityTypeID = entityType.getEntityTypeID();
		Component[] comps = parent.getComponents();
		int relatedIndex = -1;
		JComponent lastFieldFocus = null;

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractEntityElementPanel &&
					((AbstractEntityElementPanel)comps[i]).getVocabularyEntity() != null &&
					((AbstractEntityElementPanel)comps[i]).getVocabularyEntity().getEntityTypeID() == entityTypeID) {
				relatedIndex = i;
				// Every matching vocab element panel must also be an EditorViewFieldSizer, or this
				// cast throws.
				lastFieldFocus = ((EditorViewFieldSizer)comps[i]).getLastFocusableComponent();
			}
		}

		Entity newRelatedEntity = entityManager.getNewEntity(entityTypeID);
		// The new vocab entity has to have at least one field value; firstElement throws on an
		// empty Vector.
		EntityFieldValue fieldValue = (EntityFieldValue)(((Vector)newRelatedEntity.getFieldValues()).firstElement());
		String fieldValName = fieldValue.getValue();
		EntityFormElementPanel relatedPanel =
				new EntityFormElementPanel(fieldValue,
				this,
				fieldValName,
				false,
				focusOnError,
				entityType);

		//indicate that this is a related vocab panel to the app
		relatedPanel.setVocabularyEntity(newRelatedEntity);
		// The input goes into the tab order before the panel is added, right after the previous
		// same-type vocab field.
		tabFocusManager.insert(relatedPanel.getInputComponent(), lastFieldFocus);
		parent.add(relatedPanel, relatedIndex + 1);
		parent.getPreferredSize(true);
		parent.doLayout();
		refreshScrollPane();
		relatedPanel.getInputComponent().requestFocus();
	}

	//--------------------------------------------------------------------
	// EVENT HANDLING TO DETECT FIELD CHANGES
	//--------------------------------------------------------------------

	/**
	 * Detect JTextAreas being changed
	 */
	public void keyReleased(KeyEvent ke) {
		//restore button flagged when key released.  exclude related entity
		//panels, since they will flag the restore button themselves
		if (ke.getSource() instanceof JTextArea) {
			JTextArea t = (JTextArea) ke.getSource();

			// Fields inside a RelatedEntityPanel are skipped, since those panels flag the restore
			// button themselves.
			if (t.getParent() instanceof EntityFormElementPanel && 
				!(((EntityFormElementPanel)t.getParent()).getParent() instanceof RelatedEntityPanel)) {
				setRestoreButton();
			}
		}
	}

	/**
	 * Detect JTextAreas being changed
	 */
	public void keyPressed(KeyEvent ke) {}

	/**
	 * Detect JTextAreas being changed
	 */
	public void keyTyped(KeyEvent ke) {}

	/**
	 * Focus has been gained by an element, either through the tab sequence
	 * or by clicking the element with the mouse.
	 * @param fe the FocusEvent representing the focus gain.
	 */
	public void focusGained(FocusEvent fe) {
		if(fe.getSource() instanceof JComponent) {
			//restore button flagged when focus gained.  exclude related entity
			//panels, since they will flag the restore button themselves
			if (fe.getSource() instanceof JTextArea) {
				JTextArea t = (JTextArea) fe.getSource();
	
				if (t.getParent() instanceof EntityFormElementPanel &&
					!(((EntityFormElementPanel)t.getParent()).getParent() instanceof RelatedEntityPanel)) {
						setRestoreButton();
				}
			}
			// validate the previously focused element unless the newly focused
			// element is being focused because of an error
			if (lastFocusedPanel != null) {
				JComponent src = (JComponent)fe.getSource();

				if (src.getParent() instanceof EntityFormElementPanel) {
					EntityFormElementPanel curFEFP = (EntityFormElementPanel)src.getParent();

					if (!curFEFP.getFocusOnError()) {
						// Plain fields, those neither in a RelatedEntityPanel nor vocab records,
						// use isSingleElementValid; all other panels use the related-value check.
						if (lastFocusedPanel instanceof EntityFormElementPanel &&
							!(((EntityFormElementPanel)lastFocusedPanel).getParent() instanceof RelatedEntityPanel) &&
							((EntityFormElementPanel)lastFocusedPanel).getVocabularyEntity() == null) {
							// Within the same panel, moving between its own parts validates only
							// when the focus lands on something other than the vocab button or the
							// input component.
							if (curFEFP.equals(lastFocusedPanel) &&
								!(curFEFP.getParent() instanceof RelatedEntityPanel)) {
								if (!fe.getSource().equals(curFEFP.vocabButton)) {
									if (!fe.getSource().equals(curFEFP.getInputComponent())) {
										inErrorDialog = true;
										isSingleElementValid(((EntityFormElementPanel)lastFocusedPanel));
									}
								}
							} else {
								inErrorDialog = true;
								boolean shouldClose = isSingleElementValid(((EntityFormElementPanel)lastFocusedPanel));
								// After a valid field is left for an empty one, the vocabulary
								// panel is closed, so it does not stay open for the wrong field.
								if (shouldClose &&
									(curFEFP.getInputComponent().getText() == null || curFEFP.getInputComponent().getText().length() == 0) &&
									((((EntityFormElementPanel)lastFocusedPanel).getInputComponent().getText().length() > 0))) {
									closeVocabPanel();
								}
							}
						} else if (lastFocusedPanel instanceof EntityFormElementPanel) {
							if (curFEFP.equals(lastFocusedPanel)) {
								if (!fe.getSource().equals(curFEFP.vocabButton)) {
									if (!fe.getSource().equals(curFEFP.getInputComponent())) {
										inErrorDialog = true;
										isSingleRelatedElementValid(((EntityFormElementPanel)lastFocusedPanel));
									}
								}
							} else {
								inErrorDialog = true;
								boolean shouldClose = isSingleRelatedElementValid(((EntityFormElementPanel)lastFocusedPanel));
								if (shouldClose &&
									(curFEFP.getInputComponent().getText() == null || curFEFP.getInputComponent().getText().length() == 0) &&
									((((EntityFormElementPanel)lastFocusedPanel).getInputComponent().getText().length() > 0))) {
									closeVocabPanel();
								}
							}
						}
					} else {
						curFEFP.setFocusOnError(false);
					}
				}
			}
		}
	}

	/**
	 * Focus has been removed from an element, either by tabbing out or by
	 * clicking on another element.
	 * @param fe the FocusEvent representing the focus loss.
	 */
	public void focusLost(FocusEvent fe) {}

	//--------------------------------------------------------------------
	// MISC EDITOR TOOLS
	//--------------------------------------------------------------------

	/**
	 * Determines of this EditorView has new entities that are unsaved
	 * @return if there are unsaved entities
	 */
	public boolean hasNewUnsavedEntities() {
		boolean hasUnsavedEntities = false;

		if (dataEditorWindow != null && dataEditorWindow.getEditorView() != null && 
			dataEditorWindow.getEditorView().getNewEntitiesList() != null) {
			for (int i = 0; i < dataEditorWindow.getEditorView().getNewEntitiesList().size(); i++) {
				// Every element of getNewEntitiesList is cast to Entity here, while lockEntity
				// passes an EntityKey to indexOf on the same list.
				if (Entity.isTempEntityID(((Entity)dataEditorWindow.getEditorView().getNewEntitiesList().elementAt(i)).getEntityID())) {
					hasUnsavedEntities = true;
					break;
				}
			}
		}

		return hasUnsavedEntities;
	}

	/**
	 * Sets the enabled state of the restore button.
	 * @param state true to enable the restore button.
	 */
	protected void setRestoreButtonState(boolean state) {}

	/**
	 * Checks whether the related, dependent and vocab entities shown in the form
	 * differ from those of the current entity.
	 * @return true if they differ.
	 */
	protected boolean setRestoreButtonForRelatedEntities() {
		Component comps[] = formPanel.getComponents();
		int relatedEntities = 0;
		int usedEntities = 0;

		for (int i = 0; i < comps.length; i++) {
			// Saved related, dependent and vocab entities shown in the form are counted; temporary
			// ones are excluded. The count is then compared with the current entity's related
			// entities, and any difference in count marks the form dirty.
			if (comps[i] instanceof RelatedEntityPanel) {
				RelatedEntityPanel relatedPanel = (RelatedEntityPanel)comps[i];
				if (!Entity.isTempEntityID(relatedPanel.getRelatedEntity().getEntityID())) {
					usedEntities++;
				}
			}

			// Even a RelatedEntityPanel also goes through this check, so a panel that is both
			// types is counted twice.
			if (comps[i] instanceof AbstractEntityFormPanel) {
				AbstractEntityFormPanel dependentPanel = (AbstractEntityFormPanel)comps[i];
				if (!Entity.isTempEntityID(dependentPanel.getEntity().getEntityID())) {
					usedEntities++;
				}
			} else if (comps[i] instanceof EntityFormElementPanel) {
				EntityFormElementPanel vocabPanel = (EntityFormElementPanel)comps[i];
				if (vocabPanel.getVocabularyEntity() != null && 
						!Entity.isTempEntityID(vocabPanel.getVocabularyEntity().getEntityID())) {
					usedEntities++;
				}
			}
		}

		Vector cEntities = (Vector)currentEntity.getRelatedEntities();

		if (cEntities != null) {
			relatedEntities = cEntities.size();
		}

		if (relatedEntities != usedEntities) {
			return true;
		} else if (cEntities != null && cEntities.size() > 0) {
			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof RelatedEntityPanel) {
					RelatedEntityPanel relatedPanel = (RelatedEntityPanel)comps[i];

					Entity relatedEntity = relatedPanel.getRelatedEntity();

					if (relatedEntity == null ||
						(!Entity.isTempEntityID(relatedEntity.getEntityID()) &&
						!cEntities.contains(relatedEntity))) {
						return true;
					}
				} else if (comps[i] instanceof EntityFormElementPanel) {
					EntityFormElementPanel vocabPanel = (EntityFormElementPanel)comps[i];

					if (vocabPanel.getVocabularyEntity() != null) {
 						Vector v = (Vector)vocabPanel.getVocabularyEntity().getFieldValues();
						EntityFieldValue fieldValue = (EntityFieldValue)v.firstElement();
						String value = fieldValue.getValue();
						String compValue = vocabPanel.getInputComponent().getText();

						if (!compValue.equals(value)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * This function goes through the edit view and checks to see if
	 * any of the current values in the field are different from those
	 * of the entity. If they are, then the restore button is
	 * enabled, otherwise it is disabled.
	 */
	protected boolean setRestoreButton() {
		return setRestoreButton(formPanel, currentEntity);
	}

	/**
	 * This function goes through the edit view and checks to see if
	 * any of the current values in the field are different from those
	 * of the entity. If they are, then the restore button is
	 * enabled, otherwise it is disabled.
	 */
	protected boolean setRestoreButton(AbstractEntityFormPanel formPanel, Entity entity) {
		// The related-entity check runs first, but field-level differences return early; isDirty
		// only settles the button state when no field differs.
		boolean isDirty = false;

		if (formPanel != null) {
			Component comps[] = formPanel.getComponents();

			isDirty = setRestoreButtonForRelatedEntities();
			Field currentField = null;
			int elementCount = 0;

			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof EntityFormElementPanel) {
					EntityFormElementPanel elementPanel = (EntityFormElementPanel)comps[i];
					if(elementPanel.getVocabularyEntity() == null) {
						String cText = elementPanel.getInputComponent().getText();
						Field elementField = elementPanel.getField();

						EntityFieldValue fieldValue = entity.getFieldValue(elementField.fieldID, false);

						if (fieldValue == null || fieldValue.getValues() == null ||
							((Vector)fieldValue.getValues()).size() == 0) {
							if (cText.length() > 0) {
								setRestoreButtonState(true);
								return true;
							}
						} else {
							Vector possValues = (Vector)fieldValue.getValues();
							// Consecutive element panels for the same field line up with that
							// field's values in order. Example: with values [a, b], a third panel
							// gives elementCount 2 >= 2, which counts as dirty.
							if (currentField == elementField) {
								elementCount++;
								if (elementCount >= possValues.size()) {
									setRestoreButtonState(true);
									return true;
								} else if (!((String)possValues.get(elementCount)).equals(cText)) {
									setRestoreButtonState(true);
									return true;
								}
							} else {
								if (!((String)possValues.get(0)).equals(cText)) {
									setRestoreButtonState(true);
									return true;
								}
							}
						}

						// When the field changes, fewer panels than stored values means a value
						// was removed. Example: 3 values but only 2 panels gives elementCount+1 =
						// 2 < 3, so the form is dirty.
						if (currentField != null && 
							currentField != elementField) {
							// check to see if there are other values that need to be shown still...
							EntityFieldValue oldFV = entity.getFieldValue(currentField.fieldID, false);
							if (oldFV != null && oldFV.getValues() != null &&
								((Vector)oldFV.getValues()).size() > 0 &&
								elementCount+1 < ((Vector)oldFV.getValues()).size()) {
								setRestoreButtonState(true);
								return true;
							}
							elementCount = 0;
						}

						currentField = elementField;
					}
				}

				if (comps[i] instanceof AbstractEntityFormPanel) {
					Entity relatedEntity = ((AbstractEntityFormPanel)comps[i]).getEntity();
					// Nested form panels are checked against their own entity; a dirty child
					// returns at once, before this level's button state is set.
					if (setRestoreButton((AbstractEntityFormPanel)comps[i], relatedEntity) == true) {
						return true;
					}
				}
			}

			if (isDirty) {
				setRestoreButtonState(true);
			} else {
				setRestoreButtonState(false);
			}
		}

		return isDirty;
	}

	/**
	 * Inherit the current intra lock.
	 */
	public void inheritIntraLock() {
		// Taking over the intra lock clears the lockout flag before repopulating, so the fields
		// come back editable.
		setEntityLockedOut(false);
		populateFields();
	}

	/**
	 * Returns the isMultipleSelected flag for checking if we are editing a multiple selection.
	 * @return the isMultipleSelected flag for checking if we are editing a multiple selection.
	 */
	public boolean isMultipleSelected() {
		return isMultipleSelected;
	}

	/**
	 * Sets the isMultipleSelected flag for checking if we are editing a multiple selection.
	 * @param flag the flag to set.
	 */
	public void setMultipleSelected(boolean flag) {
		isMultipleSelected = flag;
	}

	/**
	 * Get the action status label below the edit view
	 * @return the action status label below the edit view
	 */
	public JTextArea getActionStatusLabel () {
		return bottomPanel.getActionStatusLabel();
	}

	/**
	 * Flash messages in the action status label on the bottom of the edit
	 * view for Entities
	 */
	public void flashMessages (String[] messages) {
		flashMessages(messages, false);
	}

	/**
	 * Flash messages in the action status label, starting a new flasher
	 * or updating the messages of the running one.
	 */
	public void flashMessages (String[] messages, boolean longWait) {
		// A flasher is created only once and then reused; later calls swap its messages and keep
		// it running. stopFlashingMessages never clears the reference, so a stopped flasher is
		// restarted instead of being recreated.
		if (statusFlasher == null) {
			stopFlashingMessages();
			// Messages alternate every 500 ms, the interval passed to TextStatusFlasher.
			statusFlasher = new TextStatusFlasher(getActionStatusLabel(), messages, 500, longWait);
		} else {
			statusFlasher.setMessages(messages);
			statusFlasher.setKeepGoing(true);
		}
	}

	/**
	 * Stops the flasher, if any, and clears the action status label.
	 */
	public void stopFlashingMessages () {
		if (statusFlasher != null) {
			statusFlasher.stopFlasher();
		}
		getActionStatusLabel().setText("");
	}

	/**
	 * Determines whether the deletion of the specified entity should be performed.
	 * If reference checking is enabled for the entity type and the entity is
	 * referenced, the user is asked to confirm the deletion.
	 *
	 * @param entity the Entity being considered for deletion.
	 *
	 * @return whether or not the deletion of the specified entity should be performed.
	 */
	protected boolean shouldPerformReferencedEntityDeletion (Entity entity) {
		boolean performDeletion = false;
		EntityType entityType = entity.getEntityType();

		if (entityType.isRefCheckEnabled()) {
			int count = EntityManager.getInstance().getReferencedEntityCount(entity);

			if (count > 0) {
				int response = deleteReferencedEntityDialog(entityType.getDisplayName(), count);
				// 0 is the index of "Yes" in the dialog's options; closing the dialog returns -1
				// and cancels the deletion.
				if (response == 0) {
					performDeletion = true;
				}
			} else {
				performDeletion = true;
			}
		} else {
			performDeletion = true;
		}

		return performDeletion;
	}

	/**
	 * Detects potential field changes for new related entity that wasn't added
	 * to change list yet, but will cause user to prompt for saving changes.
	 * @return true if new entity has changes, false otherwise.
	 */
	protected boolean detectRelatedEntityFieldChanges(AbstractEntityFormPanel formPanel) {
		// Unlike isFormValid, this runs with shouldOpenVocabPanel false, so probing for changes
		// never opens the vocabulary; any unmatched related or vocab text counts as a change.
		Component comps[] = formPanel.getComponents();

		for (int i = 0; i < comps.length; i++) {
			//check entity in related panel for changes
			if (comps[i] instanceof RelatedEntityPanel) {
				RelatedEntityPanel relatedEntityPanel = (RelatedEntityPanel)comps[i];
				Component relatedComps[] = relatedEntityPanel.getComponents();

				for (int j = 0; j < relatedComps.length; j++) {
					if (relatedComps[j] instanceof EntityFormElementPanel) {
						if (!isSingleRelatedElementValid(((EntityFormElementPanel)relatedComps[j]), false)) {
							return true;
						}
					}
				}
			} else if(comps[i] instanceof EntityFormElementPanel &&
					((EntityFormElementPanel)comps[i]).getVocabularyEntity() != null){
				EntityFormElementPanel elementvocabPanel = (EntityFormElementPanel)comps[i];

				if (!isSingleRelatedElementValid(elementvocabPanel, false)) {
					return true;
				}
			}
		}

		return false;
	}
}
