package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.LongDocument;
import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.client.SearchListController;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * An abstract class that represents the visual element
 * used to edit/display a entity field for a specific
 * entity.
 */
public abstract class AbstractEntityElementPanel 
	extends JPanel
	implements ActionListener, SearchListController, FocusListener, EditorViewFieldSizer, KeyListener
{
	protected static int SPACING = 10;

        protected static ImageIcon VOCAB_IMAGE = CoreUtilities.getIcon("images/vocab-icon.gif");
        protected static ImageIcon ROLLOVER_VOCAB_IMAGE = CoreUtilities.getIcon("images/rollover-vocab-icon.gif");
        protected static ImageIcon HEIRARCHY_IMAGE = CoreUtilities.getIcon("images/heirarchy-icon.gif");
        protected static ImageIcon ROLLOVER_HEIRARCHY_IMAGE = CoreUtilities.getIcon("images/rollover-heirarchy-icon.gif");

	protected static String COMMAND_VOCABULARY = "command-vocabulary";

	protected JComponent fieldNameLabel;
	protected JTextArea inputComponent;

	protected JButton vocabButton;

	protected Field field;
	protected EntityFieldValue fieldValue;
	protected EntityType entityType;
	protected String fieldValueText;

	protected AbstractEntityEditor editorView;

    protected Entity vocabularyEntity;

	public static void debugOut(String msg) {
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level) {
		Debug.debugOut("AbstractEntityElementPanel: " + msg, level);
	}

	/**
	 * Creates the panel for the given field value, showing the field label.
	 */
	public AbstractEntityElementPanel(CollectionParameters parameters, EntityFieldValue fieldValue,
		EntityType entityType,
		AbstractEntityEditor editorView)
		throws CollectionBuildingIOException
	{
		this(parameters, fieldValue, fieldValue.getValue(), true, entityType, editorView);
	}

	public AbstractEntityElementPanel(CollectionParameters params, EntityFieldValue fieldValue, String fieldValueText,
		boolean showFieldLabel,
		EntityType entityType,
		AbstractEntityEditor editorView)
		throws CollectionBuildingIOException
	{
		// A null layout means the panel uses absolute positioning, so doLayout in a subclass has
		// to place every child.
		super(null);
		this.entityType = entityType;
		this.fieldValue = fieldValue;
		this.fieldValueText = fieldValueText;
		field = fieldValue.getField();
		this.editorView = editorView;

		this.showFieldLabel = showFieldLabel;
		this.params = params;

		setOpaque(false);

        fieldNameLabel = MedeComponentFactory.createTextAreaLabel(fieldValue.getField().fieldDisplayName+":");
		fieldNameLabel.setVisible(this.showFieldLabel);
		inputComponent = MedeComponentFactory.createTextArea();
		inputComponent.addFocusListener(this);

		// The hierarchy button is offered only when the field names a hierarchy and this panel
		// edits the editor's own entity type; otherwise the vocabulary button is used.
		boolean sameEntityType = entityType.equals(editorView.getEntityType());
		if(field.hierarchyName != null && field.hierarchyName.length() > 0 && sameEntityType) {
			vocabButton = SimpleComponent.createImageButton(HEIRARCHY_IMAGE, ROLLOVER_HEIRARCHY_IMAGE, ROLLOVER_HEIRARCHY_IMAGE, COMMAND_VOCABULARY);
			vocabButton.setToolTipText(MedeResources.ENTITY_EDITOR_HIERARCHY_ICON_TOOL_TIP_TEXT);
			isHierarchy = true;
		} else {
			vocabButton = SimpleComponent.createImageButton(VOCAB_IMAGE, ROLLOVER_VOCAB_IMAGE, ROLLOVER_VOCAB_IMAGE, COMMAND_VOCABULARY);
			vocabButton.setToolTipText(MedeResources.ENTITY_EDITOR_SPEED_SEARCH_ICON_TOOL_TIP_TEXT);
		}
		vocabButton.addActionListener(this);

		inputComponent.addKeyListener(this);

		// long text fields use a LongDocument
		if(field.fieldType == 2) {

			inputComponent.setDocument(new LongDocument());

		}

		// Children are added in input, label, button order, and component-index lookups depend on
		// that order.
		add(inputComponent);
		add(fieldNameLabel);
		add(vocabButton);

		CollectionBuildingManager collectionBuildingManager = params.getCollectionBuildingManager();
		EntityType pcEntityType = collectionBuildingManager.getPersonalCollectionEntityType(params.getCollectionBuildingObject());
		// The read-only and value-list flags come from the personal collection entity type's
		// definition of this field, not from the field value itself. A missing entity field makes
		// the checks below throw.
		entityField = collectionBuildingManager.getEntityField(pcEntityType, fieldValue.getFieldID());

		// Disable a component that represents a read-only field
		if(entityField.isReadOnly()) {

			// A read-only field disables the input and hides the button whatever the hierarchy
			// setting is.
			inputComponent.setEnabled(false);
			vocabButton.setVisible(false);
			vocabButton.setEnabled(false);
		}

		// Hide vocabulary button if this field is not a vocab field
		if(!entityField.isValueListAllowed() && !isHierarchy) {

			// The button stays only for fields that allow value lists or hierarchies; this check
			// runs after the read-only check, so either one can hide it.
			vocabButton.setVisible(false);
			vocabButton.setEnabled(false);
		}
	}

	/**
	 * Fills the input component with the field value text.
	 */
	protected void populateFields() {
		if(fieldValueText != null) {
			inputComponent.setText(fieldValueText);
		}
	}

	/**
	 * Layout all of the components of the panel.
	 */
	public void doLayout() {
	}

	/**
	 * Handle actions performed on the button(s).
	 */
	public void actionPerformed(ActionEvent ae) {
	}

	/**
	 * Returns the text of the input component.
	 */
	public String getSearchText() {
		return inputComponent.getText();
	}

	public void setSearchText(String searchText) {
	}

	public Field getField() {
		return field;
	}

	public void closeSpeedSearch() {
	}

	/////////////
	// FocusListener
	/////////////
	public void focusLost(FocusEvent fe) {
	}

	public void focusGained(FocusEvent fe) {	
	}


	/////////////
	// EditorViewFieldSizer
	/////////////
	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	public int getFieldWidth() {
		// The value is the label's preferred width, rounded down to an int.
		return new Double(fieldNameLabel.getPreferredSize().getWidth()).intValue();
	}
	// changing label width
	public void setFieldWidth(int fieldWidth) {
		// This only records the label width. Nothing is resized until the next layout.
		setLabelWidth(fieldWidth);
	}

	/////////////
	// KeyListener
	/////////////
	/**
	 * Method called when a key is released on the input component.
	 */
	public void keyReleased(KeyEvent ke) {
	}

	/**
	 * Method called when a key is pressed on the keyboard.
	 */
	public void keyPressed(KeyEvent ke) {
	}

	/**
	 * Method called when a key is typed on the input component.
	 */
	public void keyTyped(KeyEvent ke) {
	}

	private void addAdditionalFieldValue() {
	}

	public void removeAdditionalFieldValue() {
	}

	public String getText() {
		return inputComponent.getText();
	}

	public void setText(String text) {
		inputComponent.setText(text);
	}

	public JTextArea getInputComponent() {
		return inputComponent;
	}

	/**
	 * Get the last component that should be focusable via
	 * keyboard in this panel.
	 */
	public JComponent getLastFocusableComponent() {
		return getInputComponent();
	}

	public void disableComponents() {
	    inputComponent.setEnabled(false);
	    vocabButton.setVisible(false);
	    vocabButton.setEnabled(false);
	}

	/**
	 * Set this field to be an additional field.
	 */
	public void setIsAdditionalField(boolean isAddtionalField) {
		this.isAddtionalField = isAddtionalField;
	}

	/**
	 * Gets the "Is Additional Field" property.
	 */
	public boolean getIsAdditionalField() {
		return isAddtionalField;
	}

	/**
	 * Store the vocabulary entity of this field if it exists
	 */
	public void setVocabularyEntity(Entity ent) {
		this.vocabularyEntity = ent;
	}

	public Entity getVocabularyEntity() {
		return vocabularyEntity;
	}

	/**
	 * Turns on and off the field name label for a field
	 */
	public void setShowLabel(boolean show) {
		// Only the flag changes here; the label's visibility set in the constructor stays as it
		// was.
		this.showFieldLabel = show;
	}

	/**
	 * Get the entity type for this fields entity value
	 */
	public EntityType getEntityType() {
		return entityType;
	}

	public boolean isNextAdditionalField(AbstractEntityElementPanel elementPanel)
	{
		boolean isAdditional = false;
		if (getParent() instanceof AbstractEntityFormPanel)
		{
			// The next sibling counts as an additional value only if it is an
			// EntityFormElementPanel with the same field ID. If elementPanel is the last child,
			// the result is false.
			int index = InsightUtilities.getObjectIndex(getParent().getComponents(), elementPanel);
			Component[] fields = getParent().getComponents();
			// If getObjectIndex returns a negative value for a missing panel, index+1 may point at
			// the first child, so a caller should pass a child of this panel's parent.
			if (index+1 >= fields.length)
			{
				return false;
			}
			if (!(fields[index+1] instanceof EntityFormElementPanel))
				return false;
			AbstractEntityElementPanel nextElement = (AbstractEntityElementPanel)fields[index+1];
			if (elementPanel.getField().fieldID == nextElement.getField().fieldID)
				isAdditional = true;
		}
		return isAdditional;
	}

	public void setMetaData(Map metaData)
	{
		this.metaData = metaData;
	}

	public Map getMetaData()
	{
		return metaData;
	}


	////////////////////////////
	// Protected instance data.
	///////////////////
	protected int labelWidth = 0;
	protected boolean showFieldLabel = true;

	protected EntityField entityField = null;

	protected boolean isHierarchy = false;

	protected boolean isAddtionalField = false;

	protected boolean isReadOnly = false;

	protected Map metaData = null;

	protected CollectionParameters params = null;
}
